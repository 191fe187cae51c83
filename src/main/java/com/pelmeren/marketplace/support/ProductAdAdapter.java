/*
 * Binds a list of product ads to rows that each show a title, a logo and an arrow, and opens the
 * ad's external link when the row is tapped. The caller's list is held by reference and read on
 * every bind and count, so it decides what the rows show. A logo comes from the ad's image URL.
 * Four fixed title values instead get a bundled icon. A row is tappable only when its ad has a
 * link, and the tap logs an analytics event before starting a view intent.
 */
package com.pelmeren.marketplace.support;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProductAdAdapter extends RecyclerView.Adapter<ProductAdAdapter.ProductAdItemHolder> {

    /**
     * Backing list, kept as the same reference the caller passed in; getItemCount and
     * onBindViewHolder both index into it.
     */
    ArrayList<PelnoVelAPI.ProductAd> items;

    public ProductAdAdapter(ArrayList<PelnoVelAPI.ProductAd> items) {
        this.items = items;
    }

    @Override
    public ProductAdItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // gives the row its layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_ad_item, parent, false);

        return new ProductAdAdapter.ProductAdItemHolder(v);
    }

    @Override
    public void onBindViewHolder(final ProductAdItemHolder holder, int position) {
        // Views are recycled, so each field below is reset when its value is absent, and a row
        // does not keep the title, logo or click listener of an item it showed before.
        final PelnoVelAPI.ProductAd item = items.get(position);

        if (item.Title != null) {
            holder.title.setText(item.Title);
        } else {
            holder.title.setText("");
        }

        if (item.Image != null) {
            holder.logo.setVisibility(View.VISIBLE);

            // The prefix is added only when "https:" appears nowhere in the value. A scheme-less
            // value starting with "//" becomes an https URL, while any value already containing
            // "https:" is loaded unchanged.
            String accept = item.Image.contains("https:") ? "" : "https:";

            Picasso.get()
                    .load(accept + item.Image)
                    .placeholder(R.drawable.placeholder)
                    .fit().centerCrop()
                    .into(holder.logo);
        } else {
            // Cancelling first stops a download still pending from this row's previous item from
            // landing after the logo is cleared.
            Picasso.get().cancelRequest(holder.logo);
            holder.logo.setImageDrawable(null);
        }

        // These title checks run after the image branch, so a matching title replaces any remote
        // image with a bundled icon. Lower-casing makes a capitalised title match, but only an
        // exact name does, with no spaces or extra words.
        if (item.Title != null && item.Title.toLowerCase().equals("facebook")) {
            holder.logo.setVisibility(View.VISIBLE);

            Picasso.get()
                    .load(R.drawable.ic_facebook)
                    .placeholder(R.drawable.ic_facebook)
                    .fit().centerCrop()
                    .into(holder.logo);
        }

        if (item.Title != null && item.Title.toLowerCase().equals("twitter")) {
            holder.logo.setVisibility(View.VISIBLE);

            Picasso.get()
                    .load(R.drawable.ic_twitter)
                    .placeholder(R.drawable.ic_twitter)
                    .fit().centerCrop()
                    .into(holder.logo);
        }

        if (item.Title != null && item.Title.toLowerCase().equals("instagram")) {
            holder.logo.setVisibility(View.VISIBLE);

            Picasso.get()
                    .load(R.drawable.instagram)
                    .placeholder(R.drawable.instagram)
                    .fit().centerCrop()
                    .into(holder.logo);
        }

        if (item.Title != null && item.Title.toLowerCase().equals("youtube")) {
            holder.logo.setVisibility(View.VISIBLE);

            Picasso.get()
                    .load(R.drawable.ic_youtube)
                    .placeholder(R.drawable.ic_youtube)
                    .fit().centerCrop()
                    .into(holder.logo);
        }

        // The arrow is shown only when the row has a link to open.
        if (item.ExternalLink != null) {
            holder.arrow.setVisibility(View.VISIBLE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event is logged before the intent starts, so it is recorded even when no
                    // app can open the link.
                    Analytics.detailOpenProduct(item.Title);
                    openURL(v, item.ExternalLink);
                }
            });
        } else {
            holder.arrow.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
        }
    }

    private void openURL(View v, String link) {
        // A null or empty link returns without starting anything.
        if (link != null && !link.isEmpty()) {
            Uri uri = Uri.parse(link);
            if (uri != null) {
                // This starts a plain ACTION_VIEW with no chooser, so a link that no installed app
                // can open is ignored.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                try {
                    v.getContext().startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    // No app can open this link.
                }
            }
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the three child views once per inflated row, so binds reuse them instead of
     * searching the layout again.
     */
    public class ProductAdItemHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView arrow;
        public ImageView logo;

        public ProductAdItemHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.ad_title);
            logo = (ImageView) itemView.findViewById(R.id.ad_image);
            arrow = (ImageView) itemView.findViewById(R.id.ad_arrow);
        }
    }
}
