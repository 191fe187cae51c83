/*
 * Shows sort options as a row of tags with at most one selected, tracked by its Id in
 * selectedSort, where -1 means none. Each bind sets the tag's name, edge margins, and checked or
 * unchecked background, text colour and close-icon visibility from that one field. Tapping a tag
 * toggles the selection, reports the resulting Id and the tapped tag's Name to
 * filterListener.onSortChange, then redraws every row. setSelectedSort changes the selection from
 * outside without notifying the listener.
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

public class SortTagAdapter extends RecyclerView.Adapter<SortTagAdapter.SortTagViewHolder> {
    public ArrayList<PelnoVelAPI.NameAndId> data = new ArrayList<>();
    /**
     * Holds an option Id, not a list position.
     */
    public int selectedSort = -1;
    public FilterListener filterListener;


    public SortTagAdapter(ArrayList<PelnoVelAPI.NameAndId> data, FilterListener filterListener) {
        this.data = data;
        this.filterListener = filterListener;
    }

    public void setSelectedSort(int id) {
        this.selectedSort = id;
        // A full refresh is needed because the row that was selected before is not tracked and
        // must also be redrawn.
        this.notifyDataSetChanged();
    }

    @Override
    public SortTagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_item, parent, false);
        return new SortTagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SortTagViewHolder holder, int position) {
        PelnoVelAPI.NameAndId sort = data.get(position);
        holder.tagText.setText(sort.Name);
        // Position 0 is tested first, so a one-item list gets the first-item margins. With 4
        // items, 0 is first, 3 is last and 1 to 2 are normal.
        if (position == 0) {
            holder.setFirstMargin();
        } else if (position == data.size() - 1) {
            holder.setLastMargin();
        } else {
            holder.setNormalMargin();
        }
        // Selection is compared by Id, so all three styling lines agree on which tag is checked.
        holder.setBackgroundColor(sort.Id == selectedSort ? R.color.color_tag_checked : R.color.color_tag);
        holder.closeImg.setVisibility(sort.Id == selectedSort ? View.VISIBLE : View.GONE);
        holder.tagText.setTextColor(sort.Id == selectedSort ? holder.itemView.getResources().getColor(R.color.white) : holder.itemView.getResources().getColor(R.color.label_new_text_color));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // tapping the selected sort again clears it
                if (sort.Id == selectedSort) {
                    selectedSort = -1;
                } else {
                    selectedSort = sort.Id;
                }
                filterListener.onSortChange(selectedSort, sort.Name);
                // Redraws all rows so the previously selected tag loses its checked style as well.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class SortTagViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tag_text)
        TextView tagText;
        @BindView(R.id.tag_item_context)
        RelativeLayout tagContext;
        @BindView(R.id.tag_close)
        ImageView closeImg;
        @BindView(R.id.tag_context)
        CardView cardView;

        public SortTagViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }


        /**
         * mutate() keeps the colour change from spreading to other views that share the same
         * drawable state. Backgrounds that are not a shape, gradient or colour drawable, or are
         * null, are left unchanged.
         */
        private void setBackgroundColor(int colorId) {
            Drawable background = tagContext.getBackground() != null ? tagContext.getBackground().mutate() : null;

            if (background instanceof ShapeDrawable) {
                ((ShapeDrawable) background).getPaint().setColor(ContextCompat.getColor(tagContext.getContext(), colorId));
            } else if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setColor(ContextCompat.getColor(tagContext.getContext(), colorId));
            } else if (background instanceof ColorDrawable) {
                ((ColorDrawable) background).setColor(ContextCompat.getColor(tagContext.getContext(), colorId));
            }
        }

        /**
         * Expects the card's layout params to be MarginLayoutParams, otherwise the cast throws.
         * Middle tags get 7dp left and right and 16dp top and bottom, converted through
         * App.convertDpToPixel.
         */
        public void setNormalMargin() {
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            mp.setMargins(App.convertDpToPixel(7, itemView.getContext()), App.convertDpToPixel(16, itemView.getContext()), App.convertDpToPixel(7, itemView.getContext()), App.convertDpToPixel(16, itemView.getContext()));
            cardView.setLayoutParams(mp);
        }

        /**
         * Same as normal except for a 16dp left margin, so the first tag lines up with the list's
         * edge.
         */
        public void setFirstMargin() {
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            mp.setMargins(App.convertDpToPixel(16, itemView.getContext()), App.convertDpToPixel(16, itemView.getContext()), App.convertDpToPixel(7, itemView.getContext()), App.convertDpToPixel(16, itemView.getContext()));
            cardView.setLayoutParams(mp);
        }

        /**
         * Same as normal except for a 16dp right margin after the last tag.
         */
        public void setLastMargin() {
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            mp.setMargins(App.convertDpToPixel(7, itemView.getContext()), App.convertDpToPixel(16, itemView.getContext()), App.convertDpToPixel(16, itemView.getContext()), App.convertDpToPixel(16, itemView.getContext()));
            cardView.setLayoutParams(mp);

        }
    }
}
