/*
 * Shows brand-and-model pairs as a row of tappable tags. onCreateViewHolder inflates tag_item.
 * onBindViewHolder styles every tag the same way (tag color, fixed text color, close icon hidden),
 * shows the model name and sends brand and model to the shared FilterListener on tap. The holder's
 * margin helpers widen the outer edge of the first and last tags, and setBackgroundColor recolors
 * whatever drawable backs the tag's container.
 */
package com.pelmeren.marketplace.support.search;

import android.graphics.Color;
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

public class ModelAdditionalTagAdapter extends RecyclerView.Adapter<ModelAdditionalTagAdapter.ModelAdditionalTagViewHolder> {

    /**
     * The empty list is replaced by whatever the constructor receives, which may be null;
     * getItemCount allows for that.
     */
    private ArrayList<PelnoVelAPI.BrandAndModel> models = new ArrayList<>();
    private FilterListener filterListener;

    public ModelAdditionalTagAdapter(ArrayList<PelnoVelAPI.BrandAndModel> models, FilterListener filterListener){
        this.models = models;
        this.filterListener = filterListener;
    }
    @Override
    public ModelAdditionalTagViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.tag_item, viewGroup,false);
        return new ModelAdditionalTagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ModelAdditionalTagViewHolder holder, int position) {
        PelnoVelAPI.BrandAndModel model = models.get(position);

        // Set on every bind even though the color never changes here, so a recycled holder always
        // ends up with the plain tag color.
        holder.setBackgroundColor(R.color.color_tag);
        holder.tagText.setTextColor(Color.parseColor("#272A2C"));
        holder.closeImg.setVisibility(View.GONE);
        holder.tagText.setText(model.ModelName);

        holder.tagContext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses model from the enclosing bind call, so each listener carries the pair for
                // the position it was bound at.
                filterListener.additionalModel(model.BrandName, model.ModelName);
            }
        });

        // Position 0 wins over the last-position check, so a single-item list gets the first-item
        // margins; with three models, 0 gets first, 1 normal and 2 last margins.
        if(position==0){
            holder.setFirstMargin();
        } else if(position == models.size()-1){
            holder.setLastMargin();
        } else {
            holder.setNormalMargin();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return models != null ? models.size() : 0;
    }

    public class ModelAdditionalTagViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.tag_item_context)
        RelativeLayout tagContext;
        @BindView(R.id.tag_text)
        TextView tagText;
        @BindView(R.id.tag_close)
        ImageView closeImg;
        @BindView(R.id.tag_context)
        CardView cardView;

        public ModelAdditionalTagViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
        /**
         * Mutates first so the color change applies only to this tag's drawable, not to others
         * sharing the same constant state. A null background or a drawable of another type is left
         * as is.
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
         * Left 16, top 16, right 7, bottom 16 in dp, so the first tag sits 16 from the list start
         * while neighbouring tags share 7 + 7 = 14 between them.
         */
        public void setFirstMargin(){
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            lp.setMargins(App.convertDpToPixel(16, itemView.getContext()),App.convertDpToPixel(16, itemView.getContext()),App.convertDpToPixel(7, itemView.getContext()),App.convertDpToPixel(16, itemView.getContext()));
            cardView.setLayoutParams(lp);
        }
        /**
         * Mirror of setFirstMargin: 16 dp on the right, so the last tag ends 16 from the list end.
         */
        public void setLastMargin(){
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            lp.setMargins(App.convertDpToPixel(7, itemView.getContext()),App.convertDpToPixel(16, itemView.getContext()),App.convertDpToPixel(16, itemView.getContext()),App.convertDpToPixel(16, itemView.getContext()));
            cardView.setLayoutParams(lp);
        }

    }
}
