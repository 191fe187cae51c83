/*
 * Shows bike-type filter entries in a RecyclerView: position 0 is a fixed "Alle" entry, followed
 * by the filter's selected elements and then its unselected elements. setBikeFilter stores the
 * filter and an image map keyed by element value, drops elements without an image and redraws the
 * list. It must run before rows are bound, because onBindViewHolder reads bikeTypes without a null
 * check. Taps go to the WidgetListener: resetBikeTypes for the first entry and onBikeTypeClick
 * with the element and its selection state for the rest.
 */
package com.pelmeren.marketplace.support.search.widget;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.imageview.ShapeableImageView;
import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.support.search.WidgetListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.stream.Collectors;

public class SearchWidgetAdapter extends RecyclerView.Adapter<SearchWidgetAdapter.SearchWItemViewHolder>
{
    /**
     * Supplies positions 1 onward from its SelectedElements and Elements lists; null until
     * setBikeFilter runs.
     */
    PelnoVelAPI.SearchFilter bikeTypes;
    /**
     * Maps an element value, or the key "Alle", to an image URL; its keys also decide which
     * elements setBikeFilter keeps.
     */
    HashMap<String, String> images;
    WidgetListener widgetListener;
    public SearchWidgetAdapter(WidgetListener widgetListener)
    {
        this.widgetListener = widgetListener;
    }

    /**
     * Changes the given filter in place: each non-null list is replaced by a new ArrayList holding
     * only elements whose value is a key in images, and a null list stays null. Example: values a,
     * b, c with image keys a and c leave a and c. A null images map throws while filtering a
     * non-empty list.
     */
    public void setBikeFilter(PelnoVelAPI.SearchFilter bikeTypes, HashMap<String, String> images)
    {
        this.images = images;
        if (bikeTypes.getSelectedElements() != null)
        {
            bikeTypes.setSelectedElements(bikeTypes.getSelectedElements().stream().filter(x -> images.containsKey(x.getValue())).collect(Collectors.toCollection(ArrayList::new)));
        }
        if (bikeTypes.getElements() != null)
        {
            bikeTypes.setElements(bikeTypes.getElements().stream().filter(x -> images.containsKey(x.getValue())).collect(Collectors.toCollection(ArrayList::new)));
        }
        this.bikeTypes = bikeTypes;
        // The whole list is redrawn because both the item count and the selected/unselected split
        // can change.
        this.notifyDataSetChanged();
    }

    @Override
    public SearchWItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_widget_item, parent, false);
        return new SearchWItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SearchWItemViewHolder holder, int position) {
        boolean isSelected;
        String imageUrl = "";
        // The first item is the "Alle" entry; it is shown as selected while nothing else is selected.
        if (position == 0)
        {
            // A null and an empty selection both count as nothing selected.
            isSelected = bikeTypes.SelectedElements == null || bikeTypes.SelectedElements.isEmpty();
            // Every bind sets all four visibilities, so a recycled holder never keeps the state of
            // the position it showed before.
            holder.imageUnselected.setVisibility(isSelected ? View.GONE : View.VISIBLE);
            holder.imageSelected.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            holder.bikeTypeName.setVisibility(isSelected ? View.GONE : View.VISIBLE);
            holder.bikeTypeNameSelected.setVisibility(isSelected ? View.VISIBLE : View.GONE);

            holder.bikeTypeName.setText("Alle");
            holder.bikeTypeNameSelected.setText("Alle");
            // If images is null the exception is swallowed and imageUrl stays empty, which leads
            // to the logo fallback below.
            try {
                imageUrl = this.images.get("Alle");
            }
            catch (Exception e) {}
            // A missing or empty URL puts the bundled logo into whichever image view is visible.
            if (imageUrl == null || imageUrl.isEmpty()) {
                if (isSelected) {
                    holder.imageSelected.setImageResource(R.drawable.ic_1000ps_logo);
                }
                else {
                    holder.imageUnselected.setImageResource(R.drawable.ic_1000ps_logo);
                }
            }
            else {
                Log.d("Image", imageUrl);
                // The image loads only into the visible view, with the placeholder shown until the
                // download finishes.
                Picasso.get()
                        .load(imageUrl)
                        .placeholder(R.drawable.placeholder)
                        .noFade()
                        .into(isSelected ? holder.imageSelected : holder.imageUnselected);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (widgetListener == null)
                    {
                        return;
                    }
                    widgetListener.resetBikeTypes();
                }
            });
            return;
        }
        // From here on position counts from the first selected element instead of from the "Alle"
        // entry.
        position--;
        // Indices below the selected count are selected elements; the rest are unselected ones
        // after that count.
        isSelected = bikeTypes.SelectedElements == null || position >= bikeTypes.SelectedElements.size() ? false : true;
        int selctionLimit = bikeTypes.SelectedElements == null ? 0 : bikeTypes.SelectedElements.size();

        // Example: 2 selected and 3 unselected elements, adapter position 4 becomes index 3, which
        // is not below 2, so it reads Elements.get(3 - 2) = Elements.get(1).
        PelnoVelAPI.SearchFilterElement bikeType = isSelected ? bikeTypes.SelectedElements.get(position) : bikeTypes.Elements.get(position - selctionLimit);

        Log.d("Widget", "IsSelected: " + isSelected);
        holder.imageUnselected.setVisibility(isSelected ? View.GONE : View.VISIBLE);
        holder.imageSelected.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        holder.bikeTypeName.setVisibility(isSelected ? View.GONE : View.VISIBLE);
        holder.bikeTypeNameSelected.setVisibility(isSelected ? View.VISIBLE : View.GONE);

        holder.bikeTypeName.setText(bikeType.Name);
        holder.bikeTypeNameSelected.setText(bikeType.Name);

        try {
            imageUrl = this.images.get(bikeType.getValue());
        }
        catch (Exception e) {}
        if (imageUrl == null || imageUrl.isEmpty()) {
            if (isSelected) {
                holder.imageSelected.setImageResource(R.drawable.ic_1000ps_logo);
            }
            else {
                holder.imageUnselected.setImageResource(R.drawable.ic_1000ps_logo);
            }
        }
        else {
            Log.d("Image", imageUrl);
            Picasso.get()
                    .load(imageUrl)
                    .placeholder(R.drawable.placeholder)
                    .noFade()
                    .into(isSelected ? holder.imageSelected : holder.imageUnselected);
        }

        // bikeType and isSelected are captured at bind time, so a tap reports the element and
        // state shown when the row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (widgetListener == null)
                {
                    return;
                }
                widgetListener.onBikeTypeClick(bikeType, isSelected);
            }
        });
    }

    @Override
    public int getItemCount() {
        // No rows are bound before setBikeFilter, which keeps onBindViewHolder from reading a null
        // filter.
        if (bikeTypes == null)
        {
            return 0;
        }
        // Selected plus unselected plus one for the "Alle" entry, with null lists counted as zero;
        // 2 selected and 3 unselected give 6.
        return (bikeTypes.SelectedElements == null ? 0 : bikeTypes.SelectedElements.size()) + (bikeTypes.Elements == null ? 0 : bikeTypes.Elements.size()) + 1;
    }

    /**
     * Holds one row's selected and unselected image/text pairs, of which onBindViewHolder shows
     * exactly one pair.
     */
    public class SearchWItemViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.widget_image_unseelcted)
        ShapeableImageView imageUnselected;

        @BindView(R.id.widget_image_selected)
        ShapeableImageView imageSelected;

        @BindView(R.id.widget_biketype_name)
        TextView bikeTypeName;

        @BindView(R.id.widget_biketype_name_selected)
        TextView bikeTypeNameSelected;

        public SearchWItemViewHolder(View v)
        {
            super(v);
            // Fills the @BindView fields from v; without this call they stay null and binding a
            // row throws.
            ButterKnife.bind(this, v);
        }
    }
}
