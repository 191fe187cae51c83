/*
 * Shows a bike listing's images as a horizontal row of cards loaded with Picasso, and opens a full
 * gallery when one is tapped. The constructor makes sure there is always at least one item by
 * putting in a single "placeholder" marker when the URL list is null or empty. That marker, like
 * an empty string, shows the local placeholder drawable with no tap action. The listing details
 * kept in the fields are passed to GalleryActivity by openGallery, partly as intent extras and
 * partly through a static field.
 */
package com.pelmeren.marketplace.support;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeren.marketplace.App;
import com.pelmeren.marketplace.GalleryActivity;
import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BikeImageItemAdapter extends RecyclerView.Adapter<BikeImageItemAdapter.BikeImageItemHolder> {

    private ArrayList<String> imageURLs;
    private boolean isPremium;
    private Double bikePrice;
    private String bikeTitle;
    private String currency;
    private PelnoVelAPI.User seller;
    /**
     * Read when a card is tapped, so setMyBike must run before that tap to change the "my_bike"
     * extra.
     */
    private boolean isMyBike = false;

    public BikeImageItemAdapter(ArrayList<String> imageURLs, boolean isPremium, String bikeTitle, Double bikePrice, String currency, PelnoVelAPI.User seller) {
        this.imageURLs = imageURLs;
        this.isPremium = isPremium;
        this.bikeTitle = bikeTitle;
        this.bikePrice = bikePrice;
        this.currency = currency;
        this.seller = seller;

        // Ensures getItemCount is at least 1, so the row never collapses to nothing.
        if (this.imageURLs == null || this.imageURLs.isEmpty()) {
            this.imageURLs = new ArrayList<>();
            this.imageURLs.add("placeholder");
        }
    }

    @NonNull
    @Override
    public BikeImageItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.bike_image_item, parent, false);
        return new BikeImageItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final BikeImageItemHolder holder, final int position) {
        String url = imageURLs.get(position);

        // Only real URLs get a Picasso load, the premium badge, a margin and a tap action.
        if (!url.equals("") && !url.equals("placeholder")) {
            String completeURL;
            if (!url.contains("https:")) {
                completeURL = "https:" + url;

                Picasso.get()
                        .load(completeURL)
                        .placeholder(R.drawable.placeholder)
                        .fit()
                        .centerCrop()
                        .into(holder.image);
            } else {
                Picasso.get()
                        .load(url)
                        .placeholder(R.drawable.placeholder)
                        .fit()
                        .centerCrop()
                        .into(holder.image);
            }

            //Only show premiumbutton if this is premium and the first image
            holder.isPremium(isPremium && position == 0);

            // The first card gets 16dp on the left and the last 16dp on the right, while cards in
            // between get 4dp on both sides. With a single image, position 0 takes the first
            // branch, so its right margin stays 4dp.
            if (position == 0) {
                holder.setFirstMargin();
            } else if (position == getItemCount() - 1){
                holder.setLastMargin();
            } else {
                holder.setNormalMargin();
            }

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGallery(holder.itemView, position);
                }
            });
        } else {
            // The placeholder branch sets only the image and leaves the badge, margins and click
            // listener as the recycled holder had them.
            holder.image.setImageResource(R.drawable.placeholder);
        }
    }

    /**
     * The gallery gets the whole URL list and the tapped position, so it can open at the same
     * image.
     */
    public void openGallery(View v, int position) {
        Analytics.galleryOpen(bikeTitle);
        Intent intent = new Intent(v.getContext(), GalleryActivity.class);
        intent.putExtra("urls", imageURLs);
        intent.putExtra("price", bikePrice);
        intent.putExtra("title", bikeTitle);
        intent.putExtra("bike_title", bikeTitle);
        intent.putExtra("currency", currency);
        intent.putExtra("my_bike", isMyBike);
        intent.putExtra("position", position);
        // The seller goes through a static field, which must be set before startActivity so
        // GalleryActivity can read it.
        GalleryActivity.withSeller = seller;
        v.getContext().startActivity(intent);
    }

    public void setMyBike(boolean myBike) {
        isMyBike = myBike;
    }

    @Override
    public int getItemCount() {
        return imageURLs.size();
    }

    public class BikeImageItemHolder extends RecyclerView.ViewHolder {

        protected ImageView premium;
        protected ImageView image;
        protected CardView cardView;

        public BikeImageItemHolder(@NonNull View itemView) {
            super(itemView);

            premium = itemView.findViewById(R.id.bike_image_premiumtext);
            image = itemView.findViewById(R.id.bike_image_item_image);
            cardView = itemView.findViewById(R.id.bike_image_card);
        }

        /**
         * GONE rather than INVISIBLE, so a hidden badge takes no space in the layout.
         */
        public void isPremium(boolean b) {
            if (b) {
                premium.setVisibility(ImageView.VISIBLE);
            } else {
                premium.setVisibility(ImageView.GONE);
            }
        }

        /**
         * Every margin variant is written in dp and converted with App.convertDpToPixel, keeping
         * 16dp above and below; the params are reassigned so the change takes effect.
         */
        public void setNormalMargin() {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            params.setMargins(App.convertDpToPixel(4, itemView.getContext()), App.convertDpToPixel(16, itemView.getContext()), App.convertDpToPixel(4, itemView.getContext()), App.convertDpToPixel(16, itemView.getContext()));
            cardView.setLayoutParams(params);
        }

        public void setFirstMargin() {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            params.setMargins(App.convertDpToPixel(16, itemView.getContext()), App.convertDpToPixel(16, itemView.getContext()), App.convertDpToPixel(4, itemView.getContext()), App.convertDpToPixel(16, itemView.getContext()));
            cardView.setLayoutParams(params);
        }

        public void setLastMargin() {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            params.setMargins(App.convertDpToPixel(4, itemView.getContext()), App.convertDpToPixel(16, itemView.getContext()), App.convertDpToPixel(16, itemView.getContext()), App.convertDpToPixel(16, itemView.getContext()));
            cardView.setLayoutParams(params);
        }

    }
}
