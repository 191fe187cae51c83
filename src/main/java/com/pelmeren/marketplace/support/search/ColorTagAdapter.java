/*
 * Shows the elements of one search filter as chips, each with a Picasso-loaded preview image, a
 * capitalized name and selected or unselected colors. setFilter or setFilterOnlySelected rebuild
 * the backing list from the filter and redraw everything, and onBindViewHolder styles each chip
 * from its IsSelected flag and picks outer margins by position. A tap reports the filter and the
 * tapped element to the FilterListener. When removeOnClick is set, the tap also drops the element
 * from the local list. The adapter never changes IsSelected itself, so a new look needs a new
 * filter passed in.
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
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ColorTagAdapter extends RecyclerView.Adapter<ColorTagAdapter.ColorTagViewHolder> {

    /**
     * Holds the selected elements first, then the rest, each in filter order; every setFilter call
     * replaces the whole list.
     */
    ArrayList<PelnoVelAPI.SearchFilterElement> colors = new ArrayList<>();

    /**
     * Kept only to be handed back to the listener together with each tapped element.
     */
    PelnoVelAPI.SearchFilter colorFilter;
    FilterListener filterListener;
    /**
     * When false, the first chip gets the normal 7dp left margin instead of 16dp; lastMargin does
     * the same for the right side of the last chip.
     */
    public boolean firstMargin = true;
    public boolean lastMargin = true;
    public boolean removeOnClick = false;
    /**
     * Prepended to each element's PreviewImageUrl by plain concatenation, so that value must hold
     * the rest of the URL after the scheme's colon.
     */
    private final String urlPrefix = "https:";


    public class ColorTagViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.color_item_context)
        RelativeLayout colorContext;
        @BindView(R.id.color_circle)
        CircleImageView colorCircle;
        @BindView(R.id.color_text)
        TextView colorText;
        @BindView(R.id.color_close)
        ImageView colorClose;
        @BindView(R.id.color_card)
        CardView cardView;

        public ColorTagViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Takes a color resource id, not a color value. mutate() gives this view its own
         * background state, so recoloring one chip does not repaint others sharing the drawable. A
         * background of any other type, or none, is left unchanged.
         */
        private void setBackgroundColor(int color){
            Drawable background = colorContext.getBackground() != null ? colorContext.getBackground().mutate() : null;
            if (background instanceof ShapeDrawable) {
                ((ShapeDrawable)background).getPaint().setColor(ContextCompat.getColor(colorContext.getContext(),color));
            } else if (background instanceof GradientDrawable) {
                ((GradientDrawable)background).setColor(ContextCompat.getColor(colorContext.getContext(),color));
            } else if (background instanceof ColorDrawable) {
                ((ColorDrawable)background).setColor(ContextCompat.getColor(colorContext.getContext(),color));
            }
        }

        private void setCircleBorderColor(int color){
            colorCircle.setBorderColor(ContextCompat.getColor(colorContext.getContext(),color));
        }

        private void setColorText(int color){
            colorText.setTextColor(ContextCompat.getColor(colorText.getContext(),color));
        }


        /**
         * Margins are given in dp and converted on each call: 7dp left and right, 16dp top and
         * bottom. The first and last variants widen only the outer side to 16dp.
         */
        public void setNormalMargin() {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            mlp.setMargins(App.convertDpToPixel(7, itemView.getContext()), App.convertDpToPixel(16, itemView.getContext()), App.convertDpToPixel(7, itemView.getContext()), App.convertDpToPixel(16, itemView.getContext()));
            cardView.setLayoutParams(mlp);
        }

        public void setFirstMargin() {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            mlp.setMargins(App.convertDpToPixel(16, itemView.getContext()), App.convertDpToPixel(16, itemView.getContext()), App.convertDpToPixel(7, itemView.getContext()), App.convertDpToPixel(16, itemView.getContext()));
            cardView.setLayoutParams(mlp);
        }

        public void setLastMargin() {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            mlp.setMargins(App.convertDpToPixel(7, itemView.getContext()), App.convertDpToPixel(16, itemView.getContext()), App.convertDpToPixel(16, itemView.getContext()), App.convertDpToPixel(16, itemView.getContext()));
            cardView.setLayoutParams(mlp);
        }
    }


    /**
     * filter must be non-null, since setFilter reads its element lists immediately.
     */
    public ColorTagAdapter(PelnoVelAPI.SearchFilter colorFilter, FilterListener filterListener) {
        setFilter(colorFilter);
        this.filterListener = filterListener;
    }

    /**
     * Elements found in both SelectedElements and Elements are not merged and show twice. A null
     * list contributes nothing.
     */
    public void setFilter(PelnoVelAPI.SearchFilter filter){
        this.colorFilter = filter;

        this.colors = new ArrayList<>();
        if (filter.SelectedElements != null) {
            colors.addAll(filter.SelectedElements);
        }
        if (filter.Elements != null) {
            colors.addAll(filter.Elements);
        }

        notifyDataSetChanged();
    }

    /**
     * Like setFilter but skips Elements, leaving only the chips from SelectedElements.
     */
    public void setFilterOnlySelected(PelnoVelAPI.SearchFilter filter){
        this.colorFilter = filter;

        this.colors = new ArrayList<>();
        if (filter.SelectedElements != null) {
            colors.addAll(filter.SelectedElements);
        }

        notifyDataSetChanged();
    }

    @Override
    public ColorTagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.color_item, parent, false);
        return new ColorTagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ColorTagViewHolder holder, final int position) {
        final PelnoVelAPI.SearchFilterElement color = colors.get(position);

        // Name must not be null. For example, "dARK red" becomes "Dark red".
        final String txt = color.Name;
        // Capitalize only names longer than one character
        final String correctTxt = txt.isEmpty() || txt.length() == 1
                ? txt
                : txt.substring(0, 1).toUpperCase() + txt.substring(1).toLowerCase();

        holder.colorText.setText(correctTxt);
        Picasso.get()
                .load(urlPrefix + color.PreviewImageUrl)
                .into(holder.colorCircle);
        // Every visual state is set on each bind because holders are reused. Selected chips get
        // the checked background, a white border, white text and a visible close icon. Unselected
        // ones get the plain background and label_new_text_color for both border and text.
        holder.setBackgroundColor(color.IsSelected ? R.color.color_tag_checked : R.color.color_tag);
        holder.setCircleBorderColor(color.IsSelected ? R.color.white : R.color.label_new_text_color);
        holder.setColorText(!color.IsSelected ? R.color.label_new_text_color : R.color.white);
        holder.colorClose.setVisibility(!color.IsSelected ? View.GONE : View.VISIBLE);

        // The listener captures the element rather than the position, so it still refers to the
        // right element after the list shifts. remove uses equals and deletes only the first
        // match.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                filterListener.updateMultiSelectFilter(colorFilter, color);
                if (removeOnClick){
                    colors.remove(color);
                    // The full refresh re-runs the margin choice, so the new first and last chips
                    // get their outer margins.
                    notifyDataSetChanged();
                }
            }
        });

        // First wins over last, so a single chip with firstMargin set gets only the wide left
        // margin. With firstMargin false, position 0 gets the last margin when it is the only
        // chip.
        if (position==0&&firstMargin){
            holder.setFirstMargin();
        } else if (position==colors.size()-1&&lastMargin)
            holder.setLastMargin();
        else holder.setNormalMargin();


    }

    @Override
    public int getItemCount() {
        return colors.size();
    }
}
