/*
 * Shows recommended filter elements as a horizontal row of tags whose look follows each element's
 * IsSelected flag. onBindViewHolder picks the background color, close icon visibility and text
 * color from that flag, applies first, last or normal margins by position, and on tap hands the
 * element to the shared FilterListener. The adapter never changes IsSelected itself, so a new look
 * appears only after the data changes and the item is bound again.
 */
package com.pelmeren.marketplace.support.search;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelmeren.marketplace.App;
import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.api.PelnoVelAPI;

import java.util.ArrayList;

public class RecommendationsTagAdapter extends RecyclerView.Adapter<RecommendationsTagAdapter.RecommendationViewHolder> {

    /**
     * Public and assigned by reference, so outside code can change the elements; the list redraws
     * only when the adapter is notified.
     */
    public ArrayList<PelnoVelAPI.SearchFilterElement> data;
    public FilterListener filterListener;

    public RecommendationsTagAdapter(ArrayList<PelnoVelAPI.SearchFilterElement> data, FilterListener filterListener){
        this.data = data;
        this.filterListener = filterListener;
    }

    @Override
    public RecommendationViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.tag_item, parent, false);
        return new RecommendationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecommendationViewHolder holder, final int position) {

        final PelnoVelAPI.SearchFilterElement element = data.get(position);

        holder.tagText.setText(element.Name);
        // One flag drives three settings: selected tags get the checked color, a visible close
        // icon and white text, while unselected ones get the plain tag color, no icon and the
        // label text color. All three are set on every bind so recycled holders never keep the
        // previous element's look.
        boolean isSelected = element.IsSelected;

        holder.setBackgroundColor(isSelected ? R.color.color_tag_checked : R.color.color_tag);
        holder.closeImg.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        holder.tagText.setTextColor(isSelected ? holder.itemView.getResources().getColor(R.color.white) : holder.itemView.getResources().getColor(R.color.label_new_text_color));


        // With one element, position 0 takes the first-item margins; with four, 0 is first, 1 and
        // 2 are normal and 3 is last.
        if(position == 0){
            holder.setFirstMargin();
        } else if(position == data.size()-1) {
            holder.setLastMargin();
        } else {
            holder.setNormalMargin();
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the element captured at bind time, not a fresh lookup by position.
                filterListener.recommendationFilter(element);
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class RecommendationViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.tag_item_context)
        RelativeLayout tagContext;
        @BindView(R.id.tag_text)
        TextView tagText;
        @BindView(R.id.tag_close)
        ImageView closeImg;
        @BindView(R.id.tag_context)
        CardView cardView;

        public RecommendationViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Mutates the background before recoloring so the color affects only this tag and not
         * other views sharing the drawable's state. Backgrounds that are null or of another
         * drawable type keep their color.
         */
        private void setBackgroundColor(int colorId){
            Drawable drawable = tagContext.getBackground() != null ? tagContext.getBackground().mutate() : null;
            if (drawable instanceof ShapeDrawable) {
                ((ShapeDrawable)drawable).getPaint().setColor(ContextCompat.getColor(tagContext.getContext(),colorId));
            } else if (drawable instanceof GradientDrawable) {
                ((GradientDrawable)drawable).setColor(ContextCompat.getColor(tagContext.getContext(),colorId));
            } else if (drawable instanceof ColorDrawable) {
                ((ColorDrawable)drawable).setColor(ContextCompat.getColor(tagContext.getContext(),colorId));
            }

        }
        public void setNormalMargin(){
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            lp.setMargins(App.convertDpToPixel(7, itemView.getContext()),App.convertDpToPixel(16, itemView.getContext()),App.convertDpToPixel(7, itemView.getContext()),App.convertDpToPixel(16, itemView.getContext()));
            cardView.setLayoutParams(lp);
        }
        /**
         * Margins in dp as left, top, right, bottom: 16/16/7/16 here, 7/16/7/16 for normal and
         * 7/16/16/16 for last, so tags sit 14 dp apart and the row has 16 dp at each end.
         */
        public void setFirstMargin(){
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            lp.setMargins(App.convertDpToPixel(16, itemView.getContext()),App.convertDpToPixel(16, itemView.getContext()),App.convertDpToPixel(7, itemView.getContext()),App.convertDpToPixel(16, itemView.getContext()));
            cardView.setLayoutParams(lp);
        }
        public void setLastMargin(){
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            lp.setMargins(App.convertDpToPixel(7, itemView.getContext()),App.convertDpToPixel(16, itemView.getContext()),App.convertDpToPixel(16, itemView.getContext()),App.convertDpToPixel(16, itemView.getContext()));
            cardView.setLayoutParams(lp);
        }

    }

}
