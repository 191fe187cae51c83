/*
 * Binds a list of MyDealer entries (each a dealer record paired with a distance) into dealer_item
 * rows of a RecyclerView. onCreateViewHolder inflates a row, and the holder looks up its views
 * once. onBindViewHolder fills those views from the dealer and wires three tap targets: the row
 * opens the homepage in a browser, the count button opens ResultsActivity filtered to the dealer's
 * MemberId, and the contact button hands the dealer to DealerActivity. addItems swaps the list
 * contents in place, and NameComparator orders dealers by distance.
 */
package com.pelmeren.marketplace.support;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmeren.marketplace.App;
import com.pelmeren.marketplace.DealerActivity;
import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.ResultsActivity;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Comparator;

public class DealerItemAdapter extends RecyclerView.Adapter<DealerItemAdapter.DealerItemViewHolder> {

    /**
     * This is the same list object the constructor received, so addItems and outside changes both
     * act on one list, and getItemCount reads its size.
     */
    public ArrayList<MyDealer> items;

    public DealerItemAdapter(ArrayList<MyDealer> items) {

        this.items = items;
    }

    @Override
    public DealerItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View v = layoutInflater.inflate(R.layout.dealer_item, parent, false);

        return new DealerItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final DealerItemViewHolder holder, int position) {

        final MyDealer dealer = items.get(position);

        if (dealer.dealer.DealerImage != null && !dealer.dealer.DealerImage.isEmpty()) {
            String titleURL = "";

            // Any image value that does not contain "https:" gets that prefix, so a value starting
            // with "//" becomes an https address; a value already holding "https:" is used
            // unchanged.
            if (!dealer.dealer.DealerImage.contains("https:"))
                titleURL = "https:";

            // A row that has not been laid out yet reports height 0, so the request falls back to
            // 150dp in pixels; resize(0, height) lets Picasso derive the width from the aspect
            // ratio before centerCrop.
            Integer height = holder.titlePhoto.getHeight();
            if (height <= 0) {
                height = App.convertDpToPixel(150, App.getApp());
            }

            //Load Image
            Picasso.get().load(titleURL + dealer.dealer.DealerImage).placeholder(R.drawable.placeholder).resize(0, height).centerCrop().into(holder.titlePhoto);

        } else {
            // A recycled holder may still have a load pending from the dealer it showed before,
            // and that load would replace the placeholder when it finished, so it is cancelled
            // first.
            Picasso.get().cancelRequest(holder.titlePhoto);
            holder.titlePhoto.setImageResource(R.drawable.placeholder);
        }

        if (dealer.dealer.IsPremium) {
            holder.premiumText.setVisibility(View.VISIBLE);
        } else {
            holder.premiumText.setVisibility(View.GONE);
        }

        if (dealer.dealer.Name != null) {
            holder.title.setText(dealer.dealer.Name);
        }

        if (dealer.dealer.Homepage != null) {
            holder.web.setText(dealer.dealer.Homepage);
            holder.arrow.setVisibility(View.VISIBLE);
        } else {
            holder.arrow.setVisibility(View.GONE);
        }

        if (dealer.dealer.NumberOfMotorcycles != null) {
            // For a count of 12 this gives "12 Motorräder ansehen"; with a null count the button
            // keeps its previous text.
            holder.numberButton.setText(dealer.dealer.NumberOfMotorcycles.toString() + " Motorräder ansehen");
        }

        holder.address.setText(dealer.dealer.Address);
        holder.location.setText(dealer.dealer.City + " " + dealer.dealer.ZipCode);


        // The whole row acts as the homepage link, and with no homepage a tap does nothing. The
        // name sent to Analytics falls back to an empty string when null.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dealer.dealer.Homepage != null) {
                    Analytics.openDealerWebSite(dealer.dealer.Name != null ? dealer.dealer.Name : "");

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(dealer.dealer.Homepage));
                    v.getContext().startActivity(browserIntent);
                }
            }
        });

        holder.numberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(v.getContext(), ResultsActivity.class);
                PelnoVelAPI.BikeCollectionListEntry collection = new PelnoVelAPI.BikeCollectionListEntry();

                collection.Title = dealer.dealer.Name;
                collection.SubTitle = dealer.dealer.Address + " " + dealer.dealer.City;
                collection.TitleImage = dealer.dealer.DealerImage;

                collection.SearchParameter = new PelnoVelAPI.BikeSearchParams();
                collection.SearchParameter.SellerId = dealer.dealer.MemberId;


                // The search parameters and collection travel through static fields on
                // ResultsActivity, while the intent carries only the "collection" flag, so these
                // assignments must happen before startActivity below.
                ResultsActivity.withAPIParams = collection.SearchParameter;
                ResultsActivity.withCollection = collection;

                intent.putExtra(("collection"), true);
                Analytics.openDealerDetail(dealer.dealer.Name != null ? dealer.dealer.Name : "");
                v.getContext().startActivity(intent);
            }
        });

        holder.contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is an exact class match: contact opens only when the row's context is a
                // DealerActivity itself, not a subclass or a wrapped context; anywhere else the
                // tap is ignored.
                if (v.getContext().getClass().equals(DealerActivity.class)) {
                    ((DealerActivity) v.getContext()).openContact(dealer.dealer);
                }
            }
        });
    }

    /**
     * Replaces the list's contents rather than the list itself, then rebinds every row; an empty
     * newItems leaves the adapter empty.
     */
    public void addItems(ArrayList<MyDealer> newItems) {

        items.clear();
        items.addAll(newItems);

        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Keeps the row's views, found once by id when the row is created, so binding does not search
     * the layout again.
     */
    public class DealerItemViewHolder extends RecyclerView.ViewHolder {

        public Button contactButton;
        public Button numberButton;
        public CircleImageView dealerPhoto;
        public ImageButton favoriteButton;
        public TextView location;
        public TextView address;
        public TextView web;
        public TextView title;
        public View arrow;
        public ImageView titlePhoto;
        public ImageView premiumText;


        public DealerItemViewHolder(View itemView) {
            super(itemView);

            contactButton = itemView.findViewById(R.id.dealer_kontakt_button);
            numberButton = itemView.findViewById(R.id.dealer_number_button);
            dealerPhoto = itemView.findViewById(R.id.dealer_profile);
            favoriteButton = itemView.findViewById(R.id.dealer_favorite_btn);
            location = itemView.findViewById(R.id.dealer_location);
            address = itemView.findViewById(R.id.dealer_address);
            web = itemView.findViewById(R.id.dealer_web);
            title = itemView.findViewById(R.id.dealer_title);
            premiumText = itemView.findViewById(R.id.dealer_premiumtext);
            titlePhoto = itemView.findViewById(R.id.dealer_title_photo);

            arrow = itemView.findViewById(R.id.dealer_arrow);

        }
    }

    /**
     * Compares only distanceFromMe: non-negative distances come first in ascending order, and
     * negative ones go last. For example, 3.0, -1, 1.5 sorts to 1.5, 3.0, -1, while two negatives
     * such as -5 and -1 are still ordered by value.
     */
    public static Comparator<MyDealer> NameComparator = new Comparator<MyDealer>() {

        public int compare(MyDealer obj1, MyDealer obj2) {

            if (obj1.distanceFromMe < 0 && obj2.distanceFromMe >= 0) {
                return 1;
            }
            if (obj1.distanceFromMe >= 0 && obj2.distanceFromMe < 0) {
                return -1;
            }

            if (obj1.distanceFromMe < obj2.distanceFromMe) {
                return -1;
            } else if (obj1.distanceFromMe == obj2.distanceFromMe) {
                return 0;
            } else {
                return 1;
            }

        }
    };


    /**
     * Pairs a dealer record from the API with its distance, which is the value NameComparator
     * sorts on.
     */
    public static class MyDealer {

        public PelnoVelAPI.DealerListEntry dealer;
        public float distanceFromMe;

        public MyDealer(PelnoVelAPI.DealerListEntry dealer, float distance) {
            this.dealer = dealer;
            this.distanceFromMe = distance;
        }

    }


}
