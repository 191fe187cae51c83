/*
 * Binds dealer cards showing name, distance in whole kilometres, motorcycle count, premium badge
 * and a title photo. Each row reads a HomeActivity.MyDealer wrapper, taking its dealer entry for
 * display and its distanceFromMe for the distance. Tapping a card builds fresh search parameters
 * limited to that dealer's MemberId and stores them in the static ResultsActivity.withAPIParams.
 * It then marks the intent with isSeller and logs the dealer name before starting the results
 * screen.
 */
package com.pelmeren.marketplace.support;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeren.marketplace.HomeActivity;
import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.ResultsActivity;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MiniDealerItemAdapter extends RecyclerView.Adapter<MiniDealerItemAdapter.MiniDealerItemViewHolder>{

    /**
     * Each element wraps a dealer entry plus its distanceFromMe; getItemCount requires this list
     * to be non-null.
     */
    ArrayList<HomeActivity.MyDealer> items;
    private boolean withoutDistance = false;

    public MiniDealerItemAdapter(ArrayList<HomeActivity.MyDealer> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public MiniDealerItemAdapter.MiniDealerItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dealer_mini_item, viewGroup, false);
        return new MiniDealerItemAdapter.MiniDealerItemViewHolder(v);

    }

    @Override
    public void onBindViewHolder(@NonNull MiniDealerItemAdapter.MiniDealerItemViewHolder miniDealerItemViewHolder, int i) {

        final PelnoVelAPI.DealerListEntry dealer = items.get(i).dealer;

        if (dealer.Name != null) miniDealerItemViewHolder.title.setText(dealer.Name);

        // The distance is divided by 1000 and truncated toward zero, e.g. 2750 shows "2 km" and
        // 999 shows "0 km".
        miniDealerItemViewHolder.kmValue.setText((int)(items.get(i).distanceFromMe / 1000.0F) + " km");

        if (dealer.NumberOfMotorcycles != null) miniDealerItemViewHolder.value.setText(dealer.NumberOfMotorcycles.toString() + " Motorräder");

        miniDealerItemViewHolder.premiumText.setVisibility(dealer.IsPremium ? View.VISIBLE : View.GONE);

        // With an image, the URL gets the same https prefixing as in the other adapters. Without
        // one, any pending Picasso load for this reused view is cancelled first, so a late result
        // cannot replace the placeholder.
        if (dealer.DealerImage != null){

            miniDealerItemViewHolder.titlePhoto.setVisibility(View.VISIBLE);

            String path = "";
            if (!dealer.DealerImage.contains("https:")) path = path + "https:";
            Picasso.get().load(path + dealer.DealerImage).placeholder(R.drawable.placeholder).fit().centerCrop().into(miniDealerItemViewHolder.titlePhoto);

        } else {

            Picasso.get().cancelRequest(miniDealerItemViewHolder.titlePhoto);
            miniDealerItemViewHolder.titlePhoto.setImageResource(R.drawable.placeholder);

        }

        miniDealerItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(v.getContext(), ResultsActivity.class);
                // Each click creates a new parameters object, so no filters from an earlier search
                // carry over; only SellerId is set.
                ResultsActivity.withAPIParams = new PelnoVelAPI.BikeSearchParams();
                ResultsActivity.withAPIParams.SellerId = dealer.MemberId;
                intent.putExtra("isSeller", true);
                // An empty name is logged when the dealer has none.
                Analytics.openDealerDetail(dealer.Name != null ? dealer.Name : "");

                v.getContext().startActivity(intent);

            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public boolean isWithoutDistance() {
        return withoutDistance;
    }

    public void setWithoutDistance(boolean withoutDistance) {
        this.withoutDistance = withoutDistance;
    }

    public class MiniDealerItemViewHolder extends RecyclerView.ViewHolder{

        public ImageView premiumText;
        public TextView title;
        public TextView value;
        public TextView kmValue;
        public CircleImageView dealerPhoto;
        public ImageButton favoriteButton;
        public ImageView titlePhoto;

        /**
         * premiumText is found through itemView, the same view v that was just passed to super.
         */
        public MiniDealerItemViewHolder(@NonNull View v){
            super(v);

            title = v.findViewById(R.id.mini_map_title);
            value = v.findViewById(R.id.mini_map_value);
            kmValue = v.findViewById(R.id.mini_map_km_value);
            dealerPhoto = v.findViewById(R.id.dealer_profile);
            favoriteButton = v.findViewById(R.id.mini_map_favorite_btn);
            premiumText = itemView.findViewById(R.id.minidealer_premium_image);
            titlePhoto = v.findViewById(R.id.mini_map_title_photo);

        }

    }

}
