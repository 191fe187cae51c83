/*
 * Binds a list of color filter values to tag chips on the search screen. Each chip loads its color
 * swatch image as its background and picks black or white text from the swatch's center pixel
 * using birghtness. Tapping a chip adds a Colors tag to the search activity's tag list, appends
 * the value to its stored search parameters and calls getMask. doSearch passes parameters to
 * ResultsActivity through a static field before starting it.
 */
package com.pelmeren.marketplace.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.ResultsActivity;
import com.pelmeren.marketplace.SearchActivity;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.model.SearchCheckedTag;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class ColorTagAdapter extends RecyclerView.Adapter<ColorTagAdapter.ColorTagItemiewHolder> {
    ArrayList<PelnoVelAPI.SearchFilterElement> itemList;
    private SearchActivity searchActivity;
    /**
     * Overwritten on every tap, so it holds only the most recent tag.
     */
    private SearchCheckedTag tag;
    private boolean isChecked = false;

    public ColorTagAdapter(ArrayList<PelnoVelAPI.SearchFilterElement> itemList, SearchActivity searchActivity) {
        this.itemList = itemList;
        this.searchActivity = searchActivity;
    }

    public ColorTagAdapter(ArrayList<PelnoVelAPI.SearchFilterElement> itemList, SearchActivity searchActivity, boolean isChecked) {
        this.itemList = itemList;
        this.isChecked = isChecked;
        this.searchActivity = searchActivity;
    }

    @NonNull
    @Override
    public ColorTagItemiewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_item, parent, false);
        return new ColorTagItemiewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorTagItemiewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a search activity, the chip ignores taps.
                if(searchActivity == null) return;
                // The Colors list is created on the first color chosen.
                if (searchActivity.prevParams.Colors == null)
                    searchActivity.prevParams.Colors = new ArrayList<>();

                TagSearchItemAdapter tagSearchItemAdapter = (TagSearchItemAdapter) searchActivity.tagSearchRecycler.getAdapter();
                tag = new SearchCheckedTag("Colors", new PelnoVelAPI.BikeSearchTag());
                tag.tag.Name = itemList.get(position).Value;
                // Nothing checks for repeats: tapping the same color twice adds two tags and two
                // Colors entries.
                tagSearchItemAdapter.addTag(tag);

                // Setting the adapter again makes the tag recycler lay out its tags anew from that
                // adapter.
                searchActivity.tagSearchRecycler.setAdapter(tagSearchItemAdapter);
                Analytics.searchSelectColor(itemList.get(position).Value);

                searchActivity.prevParams.Colors.add(itemList.get(position).Value);
                // Called after the color is stored, so getMask sees the updated parameters.
                searchActivity.getMask();
            }
        });

        // Rows are recycled, so any load still pending from the previous binding is cancelled
        // first; keeping the target in the holder also gives Picasso, which holds targets only
        // weakly, a strong reference.
        if (holder.target != null) Picasso.get().cancelRequest(holder.target);
        // PreviewImageUrl is treated as protocol-relative, and prefixing https: makes it a full
        // URL.
        Picasso.get()
                .load("https:" + itemList.get(position).PreviewImageUrl)
                .into(holder.target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        holder.context.setBackground(new BitmapDrawable(context.getResources(), bitmap));

                        // pick a readable text color from the center pixel of the swatch
                        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                        int red = Color.red(pixel);
                        int green = Color.green(pixel);
                        int blue = Color.blue(pixel);
                        // Threshold of 0.5 on the weighted sum: a mid gray of 128 on each channel
                        // gives 0.502 × 1.0327 ≈ 0.52, so black text; pure red gives 0.299, so
                        // white text.
                        boolean b = birghtness(red / 255f, green / 255f, blue / 255f) > 0.5;
                        holder.text.setTextColor(b ? Color.BLACK : Color.WHITE);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });

        // Uppercases only the first character, so red becomes Red; Name must be non-empty for
        // substring(0, 1).
        holder.text.setText(itemList.get(position).Name.substring(0, 1).toUpperCase() + itemList.get(position).Name.substring(1));

    }

    /**
     * Stores the parameters in ResultsActivity's static withAPIParams before starting it, so the
     * next screen reads them from there; the view's context must be an Activity for the cast.
     */
    public void doSearch(View view, PelnoVelAPI.BikeSearchParams bikeSearchParams) {

        Intent intent = new Intent(view.getContext(), ResultsActivity.class);

        ResultsActivity.withAPIParams = bikeSearchParams;

        Analytics.searchOpenResults();

        ((Activity)view.getContext()).startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class ColorTagItemiewHolder extends RecyclerView.ViewHolder {

        protected Drawable background;
        protected android.widget.TextView text;
        protected ImageView closeImg;
        protected RelativeLayout context;
        protected Target target;

        /**
         * Looks up the chip's views once per holder; target stays null until the first bind.
         */
        public ColorTagItemiewHolder(@NonNull View itemView) {
            super(itemView);
            text = (android.widget.TextView) itemView.findViewById(R.id.tag_text);
            closeImg = (ImageView) itemView.findViewById(R.id.tag_close);
            background = itemView.getBackground();
            context = (RelativeLayout) itemView.findViewById(R.id.tag_item_context);
        }
    }

    /**
     * Weighted sum of the three channels given as 0–1 values; pure white gives about 1.03.
     */
    public static double birghtness(float r, float g, float b) {
        // With these weights, pure green alone gives 0.5897 and pure blue alone 0.144, so a green
        // swatch gets black text and a blue one white.
        final double RED_WEIGHT = 0.299;
        final double GREEN_WEIGHT = 0.5897;
        final double BLUE_WEIGHT = 0.144;

        return (RED_WEIGHT * r + GREEN_WEIGHT * g + BLUE_WEIGHT * b);
    }
}
