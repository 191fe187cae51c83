/*
 * Feeds a RecyclerView of search filter tags in one of three modes, chosen by the setter called
 * last. setFilteres merges the tags of several filters. setFilter shows one filter, and a slider
 * filter gets a leading header plus generated range tags. setSelectedFilter shows only the
 * selected tags. onBindViewHolder, getItemCount and getItemViewType all read the shared fields
 * filter, hasHeader, inSelectedSection, elements and sliderData, so a setter must run before the
 * list lays out. Taps become FilterListener calls, and the owning filter's style picks which call.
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

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelmeren.marketplace.App;
import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.api.PelnoVelAPI;

import java.util.ArrayList;
import java.util.Arrays;

public class FilterTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Receives every tap: a header tap opens the filter dialog, and a tag tap updates or submits
     * the owning filter.
     */
    private FilterListener filterListener;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * True only after setFilter with a slider filter; it makes position 0 a header and shifts
     * every tag position by one.
     */
    private boolean hasHeader = false;
    /**
     * Set by setSelectedFilter; setFilter and setFilteres leave it as it is, so once true it keeps
     * the header off and gives every tag normal margins.
     */
    private boolean inSelectedSection = false;
    /**
     * In the headerless mode, chooses between the full first-item margin and the variant with no
     * left margin; set through setFirstMargin(boolean).
     */
    private boolean firstMargin = true;
    /**
     * When true, a tapped tag is also removed from elements and the whole list is refreshed.
     */
    public boolean removeOnClick = false;
    /**
     * The filter used for binding; onBindViewHolder and the tap handlers may replace it with the
     * first or second entry of filters.
     */
    PelnoVelAPI.SearchFilter filter;
    /**
     * Generated range tags, shown after the header when a slider filter has nothing selected yet.
     */
    ArrayList<GeneratedSliderData> sliderData = new ArrayList<>();
    ArrayList<PelnoVelAPI.SearchFilterElement> elements = new ArrayList<>();
    ArrayList<PelnoVelAPI.SearchFilter> filters = new ArrayList<>();

    /**
     * Builds the combined list from all filters. Each filter's SelectedElements are inserted at
     * index 0 and its Elements are appended, so selected tags come first, with later filters'
     * selections ahead of earlier ones. For filters A (selected a1, elements a2) and B (selected
     * b1, elements b2) the result is b1, a1, a2, b2. The filter field is left untouched, so
     * binding starts from it, or from filters.get(0) when it is null.
     */
    public void setFilteres(ArrayList<PelnoVelAPI.SearchFilter> filters){
        this.filters.clear();
        this.filters.addAll(filters);
        hasHeader = false;
        this.elements = new ArrayList<>();
        for (PelnoVelAPI.SearchFilter filter : this.filters){
            if(filter.SelectedElements!=null)
                this.elements.addAll(0,filter.SelectedElements);

            if(filter.Elements!=null)
                this.elements.addAll(filter.Elements);
        }
        notifyDataSetChanged();

    }

    /**
     * Shows a single filter: its selected tags, followed by its Elements only for the MultiSelect
     * and Default styles. A Slider filter instead gets a header and generated range tags.
     */
    public void setFilter(PelnoVelAPI.SearchFilter filter){
        this.filter = filter;
        hasHeader = filter.FilterStyle == PelnoVelAPI.SearchFilterStyle.Slider;
        elements = new ArrayList<>();

        if(filter.SelectedElements != null)
            elements.addAll(filter.SelectedElements);

        if(filter.Elements!=null && (filter.FilterStyle == PelnoVelAPI.SearchFilterStyle.MultiSelect
                || filter.FilterStyle == PelnoVelAPI.SearchFilterStyle.Default))
            elements.addAll(filter.Elements);

        // Must run after hasHeader is set, because the generator returns at once when there is no
        // header.
        sliderDefaultDataGenerator();
        notifyDataSetChanged();
    }

    /**
     * Builds range tags from the first element's bounds. min is the smaller of AbsoluteMinimum and
     * SelectedMinimum, and max is the larger of the two maxima, both truncated to int. For
     * SeatHeight three fixed ranges are used, the last ending at AbsoluteMaximum. Otherwise each
     * fixed step between min and max becomes a tag: min 30, max 600 and unit "cm" give steps 50,
     * 100, 150, 200 and 500, so the first tag is "bis 50cm" and submits "0 - 50".
     */
    private void sliderDefaultDataGenerator(){
        if(!hasHeader)
            return;

        if(filter.FilterStyle == PelnoVelAPI.SearchFilterStyle.Slider || filter.Elements.size()==1){
            // A fresh list on each run, so range tags of an earlier slider filter are not mixed
            // in.
            sliderData = new ArrayList<>();
            PelnoVelAPI.SearchFilterElement element = filter.getElements().get(0);
            int min = (int)Math.min(element.AbsoluteMinimum,element.SelectedMinimum );
            int max = (int)Math.max(element.AbsoluteMaximum,element.SelectedMaximum);

            if(filter.getAssociatedFieldName().equals("SeatHeight")){
                sliderData.add(new GeneratedSliderData("niedrig","0 - 799"));
                sliderData.add(new GeneratedSliderData("mittel","800 - 839"));
                sliderData.add(new GeneratedSliderData("hoch","840 - " + element.AbsoluteMaximum.intValue()));
            }
            else {
                // Both ends are inclusive, so a step equal to min or max still yields a tag.
                for (int value : Arrays.asList(10, 20, 50, 100, 150, 200, 500, 1000, 5000, 10000, 50000, 100000, 200000, 5000000)) {
                    if (value >= min && value <= max) {
                        String name = "bis " + value + filter.Unit;
                        String submitValue ="0 - " + value;

                        // For Power and Torque the range opens upward instead: with the numbers
                        // above, the first tag becomes "ab 50" plus the unit and submits "50 -
                        // 600".
                        if (filter.AssociatedFieldName.equals("Power") || filter.AssociatedFieldName.equals("Torque")) {
                            name = "ab " + value + filter.Unit;
                            submitValue =value + " - " + max;
                        }

                        sliderData.add(new GeneratedSliderData(name,submitValue));
                    }
                }
            }
        }
    }

    /**
     * Shows only the filter's selected tags with no header; getItemCount then returns
     * elements.size() directly.
     */
    public void setSelectedFilter(PelnoVelAPI.SearchFilter filter){
        this.filter = filter;
        hasHeader = false;
        inSelectedSection = true;
        elements = new ArrayList<>();

        if(filter.SelectedElements != null)
            elements.addAll(filter.SelectedElements);

        notifyDataSetChanged();
    }

    public FilterTagAdapter(FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Header rows use their own layout and bind no child views; all other rows use the tag
        // layout.
        View context;
        if (viewType==TYPE_HEADER) {
            context = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_tag_header,parent,false);
            return new FilterHeaderTagViewHolder(context);
        }
        else {
            context = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_item, parent, false);
            return new FilterTagViewHolder(context);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vHolder, int position) {
        // In the multi-filter mode set by setFilteres, filter may still be null, so the first
        // filter becomes the starting owner.
        if(filter == null && !filters.isEmpty())
            filter = filters.get(0);

        // Slider header mode: position 0 is the header, and each later position is shifted down by
        // one before any list is indexed.
        if (filter.FilterStyle == PelnoVelAPI.SearchFilterStyle.Slider && hasHeader && !inSelectedSection) {
            if (position == 0) {
                FilterHeaderTagViewHolder headerHolder = (FilterHeaderTagViewHolder) vHolder;
                vHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filterListener.openFilterDialog(filter);

                    }
                });
                return;
            }

            // From here on, position indexes sliderData or elements rather than the adapter's
            // rows.
            position--;

            // With nothing selected, the rows are the generated ranges. Otherwise control falls
            // through, and the shifted position indexes elements, which in slider mode holds only
            // the selected tags.
            if(filter.SelectedElements == null || filter.SelectedElements.isEmpty()){
                GeneratedSliderData item = sliderData.get(position);
                FilterTagViewHolder holder = (FilterTagViewHolder) vHolder;

                if (position == getItemCount() - 1)
                    holder.setLastMargin();
                else
                    holder.setNormalMargin();

                holder.setBackgroundColor(R.color.color_tag);
                holder.tagText.setText(item.name);
                holder.tagContext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Submits the tapped tag's range string, such as "0 - 50", for this
                        // filter.
                        filterListener.submitSliderValue(filter,item.value);
                    }
                });
                return;
            }
        }

        FilterTagViewHolder holder = (FilterTagViewHolder) vHolder;
        PelnoVelAPI.SearchFilterElement element = elements.get(position);
        holder.tagText.setText(element.Name);

        // In the multi-filter mode, an element found in neither list of the current filter is
        // treated as belonging to the second filter; only the first two filters are ever
        // considered.
        if((filter.SelectedElements == null || !filter.SelectedElements.contains(element))
                && (filter.Elements == null || !filter.Elements.contains(element)) && filters.size() > 1){
            filter = filters.get(1);
        }

        holder.tagContext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Re-resolves the owner at tap time from filters.get(0), because binds of other
                // rows may have changed the shared filter field since this row was bound.
                if(!filters.isEmpty())
                    filter = filters.get(0);

                if((filter.SelectedElements == null || !filter.SelectedElements.contains(element))
                        && (filter.Elements == null || !filter.Elements.contains(element)) && filters.size() > 1){
                    filter = filters.get(1);
                }

                // The owner's style picks the listener call; tapping a Slider tag submits an empty
                // value.
                if(filter.FilterStyle == PelnoVelAPI.SearchFilterStyle.MultiSelect){
                    filterListener.updateMultiSelectFilter(filter,element);
                }
                else if(filter.FilterStyle == PelnoVelAPI.SearchFilterStyle.Default){
                    filterListener.updateDefaultFilter(filter,element);
                }
                else if(filter.FilterStyle == PelnoVelAPI.SearchFilterStyle.Slider){
                    filterListener.submitSliderValue(filter,"");
                }

                // Runs after the listener call, and the local removal makes the tag vanish at once
                // on refresh.
                if(removeOnClick){
                    elements.remove(element);
                    notifyDataSetChanged();
                }
            }
        });

        // A selected tag gets the checked background, the close icon and a different text color;
        // an unselected tag gets the plain background and no icon.
        holder.setBackgroundColor(element.IsSelected ? R.color.color_tag_checked : R.color.color_tag);
        holder.closeImg.setVisibility(element.IsSelected ? View.VISIBLE : View.GONE);
        holder.tagText.setTextColor(Color.parseColor(element.IsSelected ? "#FFFFFF" : "#272A2C"));

        // The centering rule is removed first because holders are reused, and a rule added for one
        // tag would otherwise stay on the next.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.tagText.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        holder.tagText.setLayoutParams(layoutParams);

        // Only a one-character unselected name is centered horizontally.
        if(element.Name.length() == 1 && !element.IsSelected){
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            holder.tagText.setLayoutParams(layoutParams);
        }

        // Margin choice: the first tag gets a wide left margin and the last a wide right margin,
        // and all others get normal margins; in header mode the first tag is checked at position
        // 1.
        if(inSelectedSection) {
            holder.setNormalMargin();
        }
        else if (hasHeader && position==1){
            holder.setFirstMargin();
        }
        else  if (!hasHeader && position==0){
            if(firstMargin)
                holder.setFirstMargin();
            else
                holder.setMergedFirstMargin();
        }
        else if(hasHeader && position == elements.size()){
            holder.setLastMargin();
        }
        else if(!hasHeader && position == elements.size()-1){
            holder.setLastMargin();
        }
        else {
            holder.setNormalMargin();
        }
    }

    @Override
    public int getItemCount() {

        // In the selected section the count is the selected tags alone.
        if(inSelectedSection){
            if(elements != null)
                return elements.size();
            else
                return 0;
        }

        // Header mode: one header row plus either the generated ranges or, once something is
        // selected, the selected tags. For example, three range tags with nothing selected give 4.
        if(hasHeader){
            int count=1;
            if(filter.SelectedElements==null || filter.SelectedElements.isEmpty())
                count +=sliderData.size();
            else
                count += filter.SelectedElements.size();

            return count;
        }

        else {
            if(elements != null)
                return elements.size();
            else
                return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same conditions that onBindViewHolder checks before casting to
        // FilterHeaderTagViewHolder, plus a null check on filter, so that cast only meets holders
        // created as headers.
        if (position == 0 && hasHeader && filter != null && filter.FilterStyle == PelnoVelAPI.SearchFilterStyle.Slider
            && !inSelectedSection)
            return TYPE_HEADER;
        else
            return TYPE_ITEM;
    }

    public void setFirstMargin(boolean firstMargin) {
        this.firstMargin = firstMargin;
    }

    public class FilterTagViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.tag_text)
        TextView tagText;
        @BindView(R.id.tag_item_context)
        RelativeLayout tagContext;
        @BindView(R.id.tag_close) ImageView closeImg;
        @BindView(R.id.tag_context) CardView cardView;

        public FilterTagViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }

        /**
         * Takes a color resource id, which ContextCompat resolves. mutate() limits the change to
         * this row's background, so other views sharing the same drawable state keep their color.
         * Backgrounds that are not shape, gradient or plain color drawables are left unchanged.
         */
        private void setBackgroundColor(int color ){
            Drawable background = tagContext.getBackground() != null ? tagContext.getBackground().mutate() : null;
            if (background instanceof ShapeDrawable) {
                ((ShapeDrawable)background).getPaint().setColor(ContextCompat.getColor(tagContext.getContext(), color));
            } else if (background instanceof GradientDrawable) {
                ((GradientDrawable)background).setColor(ContextCompat.getColor(tagContext.getContext(), color));
            } else if (background instanceof ColorDrawable) {
                ((ColorDrawable)background).setColor(ContextCompat.getColor(tagContext.getContext(), color));
            }
        }

        /**
         * Margins are left, top, right and bottom in dp, converted by App.convertDpToPixel. Normal
         * is 7, 16, 7, 16, and each other variant differs on one side only.
         */
        public void setNormalMargin(){
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            p.setMargins(App.convertDpToPixel(7,itemView.getContext()), App.convertDpToPixel(16,itemView.getContext()),App.convertDpToPixel(7,itemView.getContext()),App.convertDpToPixel(16,itemView.getContext()));
            cardView.setLayoutParams(p);
        }
        /**
         * First-tag variant with a left margin of 0, used when firstMargin is false.
         */
        public void setMergedFirstMargin(){
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            p.setMargins(App.convertDpToPixel(0,itemView.getContext()), App.convertDpToPixel(16,itemView.getContext()),App.convertDpToPixel(7,itemView.getContext()),App.convertDpToPixel(16,itemView.getContext()));
            cardView.setLayoutParams(p);
        }
        /**
         * Left margin of 16 for the first tag.
         */
        public void setFirstMargin(){
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            p.setMargins(App.convertDpToPixel(16,itemView.getContext()), App.convertDpToPixel(16,itemView.getContext()),App.convertDpToPixel(7,itemView.getContext()),App.convertDpToPixel(16,itemView.getContext()));
            cardView.setLayoutParams(p);
        }
        /**
         * Right margin of 16 for the last tag.
         */
        public void setLastMargin(){
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            p.setMargins(App.convertDpToPixel(7,itemView.getContext()), App.convertDpToPixel(16,itemView.getContext()),App.convertDpToPixel(16,itemView.getContext()),App.convertDpToPixel(16,itemView.getContext()));
            cardView.setLayoutParams(p);
        }
    }

    /**
     * Header rows need no view lookups; their click listener is attached in onBindViewHolder.
     */
    public class FilterHeaderTagViewHolder extends RecyclerView.ViewHolder{

        public FilterHeaderTagViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * One generated range tag: name is the shown label, and value is the range string passed to
     * submitSliderValue.
     */
    public class GeneratedSliderData{
        String value;
        String name;
        public GeneratedSliderData(String name, String value){
            this.name = name;
            this.value = value;
        }
    }
}
