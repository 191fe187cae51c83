/*
 * Shows a horizontal row of tag chips drawn from one of three sources: search tags (itemList),
 * plain model names (tagList), or brand/model pairs (mixList, used whenever isAdditional is set).
 * Tapping a search tag opens ResultsActivity with that tag's search params. Tapping a model name
 * or pair records it in models (and brands), wraps it in a SearchCheckedTag and, when a target
 * adapter is set, moves it into that adapter and out of this list. In keyboard mode with pairs, a
 * header row sits at position 0, and getItemCount, getItemViewType and onBindViewHolder all
 * account for that one-row shift. Helpers are attached through setters after construction, and the
 * click handlers skip any that are null.
 */
package com.pelmeren.marketplace.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeren.marketplace.App;
import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.ResultsActivity;
import com.pelmeren.marketplace.SearchActivity;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.model.SearchCheckedTag;

import java.util.ArrayList;
import java.util.HashMap;

public class TagItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Search tags from the first two constructors; clicking one runs a search. Stays null with the
     * other constructors.
     */
    ArrayList<PelnoVelAPI.BikeSearchTag> itemList = null;
    /**
     * Plain model names from the single-list constructor; itemList is null then, so getItemCount
     * falls through to this list.
     */
    ArrayList<String> tagList;
    /**
     * Brand/model pairs, read only while isAdditional is true; setNewAdditional replaces the whole
     * list.
     */
    ArrayList<PelnoVelAPI.BrandAndModel> mixList;
    /**
     * When true, itemList chips use the checked colours and show a close icon that deletes the
     * tag.
     */
    private boolean isChecked = false;
    private boolean isAdditional = false;
    /**
     * Only takes effect together with isAdditional, where it adds the header row.
     */
    private boolean isKeyboard = false;
    /**
     * Model names gathered from clicks in click order, duplicates kept; callers read and clear
     * them through getModels and clearModels.
     */
    private ArrayList<String> models = new ArrayList<>();
    /**
     * Brand names of clicked pairs; addBrandAndModel removes one matching entry when a pair
     * returns to this list.
     */
    private ArrayList<String> brands = new ArrayList<>();
    private TagSearchItemAdapter helpChechAdapter;
    private RecyclerView helpCheckRecycler;
    private SearchActivity searchActivity;
    /**
     * SearchCheckedTag objects keyed by model name, so repeated clicks on one name reuse the same
     * object; the pair handler drops the entry once the tag is handed on.
     */
    private HashMap<String, SearchCheckedTag> tagHolders = new HashMap<>();
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    SearchCheckItemAdapter checkAdapter;
    /**
     * Optional params whose Models list also receives each clicked pair's model name.
     */
    private PelnoVelAPI.BikeSearchParams cloneParams;
    /**
     * Set to 1 or 2 to choose which Analytics call a search-tag click makes; any other value makes
     * none.
     */
    public int flag = 0;

    public TagItemAdapter(ArrayList<PelnoVelAPI.BikeSearchTag> itemList, Context context) {
        this.itemList = itemList;
    }

    public TagItemAdapter(ArrayList<PelnoVelAPI.BikeSearchTag> itemList, Context context, boolean isChecked) {
        this.itemList = itemList;
        this.isChecked = isChecked;
    }

    public TagItemAdapter(ArrayList<String> tagList) {
        this.tagList = tagList;
    }

    public TagItemAdapter(ArrayList<PelnoVelAPI.BrandAndModel> mixList, boolean isAdditional) {
        this.mixList = mixList;
        this.isAdditional = isAdditional;
    }


    /**
     * TYPE_HEADER only arrives for position 0 in keyboard mode with pairs, so every other row gets
     * the tag chip layout.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.similiar_header, parent, false);
            return new TagHeaderViewHolder(v);
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_item, parent, false);
        return new TagItemiewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int adapterPosition) {
        if (viewHolder instanceof TagHeaderViewHolder) {
            // The header has no data to bind.
            return;
        }
        TagItemiewHolder holder = (TagItemiewHolder) viewHolder;
        int realPosition = adapterPosition;
        // the header row shifts every item by one
        if (isAdditional && isKeyboard) {
            realPosition = realPosition - 1;
        }
        // Final so the click listeners can capture it; it is the index at bind time, and removals
        // call notifyDataSetChanged so remaining rows rebind with fresh indexes.
        final int position = realPosition;

        // Holders are recycled, so colour and margin are reset before row-specific styling.
        holder.setBackgroundColor(R.color.color_tag);

        holder.setNormalMargin();

        // The outer chips get 16dp instead of 7dp on their outer side: with three items, position
        // 0 gets a 16dp left margin and position 2 a 16dp right margin.
        if (position == 0) {
            holder.setFirstMargin();
        } else if (position == getItemCount() - 1) {
            holder.setLastMargin();
        } else {
            holder.setNormalMargin();
        }

        if (isAdditional) {
            PelnoVelAPI.BrandAndModel item = mixList.get(realPosition);
            holder.text.setText(item.ModelName);
            holder.setBackgroundColor(R.color.color_tag);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The names are recorded on every click, whether or not a target adapter
                    // exists.
                    models.add(item.ModelName);
                    brands.add(item.BrandName);

                    SearchCheckedTag checkedTag;
                    // Reuses a cached tag for a repeated model, otherwise builds a "Models" tag
                    // that keeps the pair.
                    if (!tagHolders.containsKey(item.ModelName)) {
                        checkedTag = new SearchCheckedTag("Models", new PelnoVelAPI.BikeSearchTag());
                        checkedTag.tag.Name = item.ModelName;
                        checkedTag.brandAndModel = item;
                        tagHolders.put(item.ModelName, checkedTag);
                    } else {
                        checkedTag = tagHolders.get(item.ModelName);
                    }
                    if (cloneParams != null) {
                        cloneParams.Models.add(item.ModelName);
                    }

                    // Only with a target adapter is the pair moved: added there, removed here,
                    // redrawn, dropped from the cache, and the target scrolled to its last, newly
                    // added entry.
                    if (helpChechAdapter != null) {
                        helpChechAdapter.addTag(checkedTag);
                        mixList.remove(position);
                        notifyDataSetChanged();
                        tagHolders.remove(checkedTag.brandAndModel.ModelName);
                        if (helpCheckRecycler != null)
                            helpCheckRecycler.smoothScrollToPosition(helpChechAdapter.getItemCount() - 1);
                    }
                }
            });
            return;
        }

        if(tagList != null) {
            holder.text.setText(tagList.get(realPosition));
            holder.setBackgroundColor(R.color.color_tag);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read again at click time through the bound index.
                    String currentTag = tagList.get(position);
                    models.add(currentTag);

                    SearchCheckedTag checkedTag;
                    if(!tagHolders.containsKey(currentTag)) {
                        checkedTag = new SearchCheckedTag("Models",new PelnoVelAPI.BikeSearchTag());
                        checkedTag.tag.Name = currentTag;
                    } else {
                        checkedTag = tagHolders.get(currentTag);
                    }


                    // Mirrors the choice into SearchActivity's previous params and its
                    // selected-tag adapter.
                    if(searchActivity != null) {
                        searchActivity.prevParams.Models.add(currentTag);
                        searchActivity.selectedTagAdapter.addTag(checkedTag);
                    }

                    // Same move as for pairs, but the tag was never cached, so nothing is removed
                    // from tagHolders.
                    if(helpChechAdapter != null) {
                        helpChechAdapter.addTag(checkedTag);
                        helpChechAdapter.notifyDataSetChanged();
                        tagList.remove(position);
                        notifyDataSetChanged();
                        if(helpCheckRecycler != null)
                            helpCheckRecycler.smoothScrollToPosition(helpChechAdapter.getItemCount() - 1);
                    }

                }
            });
            return;
        }

        // Remaining case: itemList search tags.
        Context context = holder.itemView.getContext();

        holder.setBackgroundColor(R.color.color_tag);

        if (isChecked) {
            holder.setBackgroundColor(R.color.color_tag_checked);
            holder.closeImg.setVisibility(View.VISIBLE);

            // Checked chips invert the scheme: the tag colour moves from background to text.
            holder.text.setTextColor(context.getColor(R.color.color_tag));

            holder.closeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the element found at the bound index, then redraws so later rows
                    // shift down one index.
                    itemList.remove(itemList.get(position));
                    notifyDataSetChanged();
                }
            });
        }

        holder.text.setText(itemList.get(realPosition).Name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Report the click first, then search with the tag's own params.
                if (flag == 1) {
                    Analytics.homeTrendTagSelect(itemList.get(position).Name);
                } else if(flag == 2) {
                    Analytics.homeBrandTagSelect(itemList.get(position).Name);
                }
                doSearch(view, itemList.get(position).SearchParams);
            }
        });
    }

    /**
     * Hands the params over through static fields of ResultsActivity rather than intent extras, so
     * they are set before the start call; the view's context must be an Activity or the cast
     * throws ClassCastException.
     */
    public void doSearch(View view, PelnoVelAPI.BikeSearchParams withAPIParams) {
        Intent intent = new Intent(view.getContext(), ResultsActivity.class);
        ResultsActivity.fromLastSearch = true;
        ResultsActivity.withAPIParams = withAPIParams;
        ((Activity) view.getContext()).startActivity(intent);
    }


    @Override
    public int getItemCount() {
        // Keyboard mode with 4 pairs gives 5 rows (header plus 4); with 0 pairs the header is left
        // out and the count is 0.
        int tempSize = 0;

        if(isAdditional) {
            if(mixList != null)
                tempSize = (isKeyboard && mixList.size() > 0) ? mixList.size() + 1 : mixList.size();
        } else {
            if(itemList != null) {
                tempSize = itemList.size();
            } else if(tagList != null) {
                tempSize = tagList.size();
            }
        }

        return tempSize;
    }

    /**
     * Does not notify the RecyclerView; callers must refresh it themselves.
     */
    public void addTag(PelnoVelAPI.BikeSearchTag tag) {
        itemList.add(tag);
    }

    public void removeTag(PelnoVelAPI.BikeSearchTag tag) {
        itemList.remove(tag);
    }

    /**
     * Puts a pair back in the list, undoes one recorded brand, and redraws.
     */
    public void addBrandAndModel(PelnoVelAPI.BrandAndModel model) {
        mixList.add(model);
        brands.remove(model.BrandName);
        notifyDataSetChanged();
    }

    /**
     * The row count and view types both depend on this flag, so the whole list is redrawn.
     */
    public void setKeyboard(boolean isKeyboard) {
        this.isKeyboard = isKeyboard;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // A header is possible only when both flags are set.
        if(!isAdditional || !isKeyboard) {
            return TYPE_ITEM;
        } else if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    public void setNewAdditional(ArrayList<PelnoVelAPI.BrandAndModel> additionalList) {
        mixList = additionalList;
        notifyDataSetChanged();
    }

    public ArrayList<String> getModels() {
        return models;
    }

    public void setModels(ArrayList<String> models) {
        this.models = models;
    }

    public TagSearchItemAdapter getHelpChechAdapter() {
        return helpChechAdapter;
    }

    public void setHelpChechAdapter(TagSearchItemAdapter helpChechAdapter) {
        this.helpChechAdapter = helpChechAdapter;
    }

    public SearchActivity getSearchActivity() {
        return searchActivity;
    }

    public void setSearchActivity(SearchActivity searchActivity) {
        this.searchActivity = searchActivity;
    }

    public void setHelpCheckRecycler(RecyclerView helpCheckRecycler) {
        this.helpCheckRecycler = helpCheckRecycler;
    }

    public ArrayList<String> getBrands() {
        return brands;
    }

    public void clearBrands() {
        brands.clear();
    }

    public void clearModels() {
        models.clear();
    }

    public void setSearchCheckItemAdapter(SearchCheckItemAdapter checkAdapter) {
        this.checkAdapter = checkAdapter;
    }

    public void setCloneParams(PelnoVelAPI.BikeSearchParams cloneParams) {
        this.cloneParams = cloneParams;
    }

    /**
     * Holds the views of one chip and applies its colour and margins.
     */
    public class TagItemiewHolder extends RecyclerView.ViewHolder {
        protected android.widget.TextView text;
        protected ImageView closeImg;
        protected CardView cardView;
        protected RelativeLayout cardContext;
        protected Drawable background;

        public TagItemiewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tag_text);
            closeImg = itemView.findViewById(R.id.tag_close);
            cardView = itemView.findViewById(R.id.tag_context);

            cardContext = itemView.findViewById(R.id.tag_item_context);
            // Kept from inflation; setBackgroundColor reads the current background again instead
            // of using this field.
            background = cardContext.getBackground();
        }

        private void setBackgroundColor(int color) {
            // mutate() gives this view its own drawable state, so recolouring one chip leaves
            // other views that share the drawable unchanged.
            Drawable background = cardContext.getBackground() != null ? cardContext.getBackground().mutate() : null;
            // Backgrounds of any other drawable type keep their colour.
            if (background instanceof ShapeDrawable) {
                ((ShapeDrawable) background).getPaint().setColor(ContextCompat.getColor(cardContext.getContext(), color));
            } else if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setColor(ContextCompat.getColor(cardContext.getContext(), color));
            } else if (background instanceof ColorDrawable) {
                ((ColorDrawable) background).setColor(ContextCompat.getColor(cardContext.getContext(), color));
            }
        }

        /**
         * Margins are given in dp and converted to pixels for the current screen; the outer
         * variants below differ only on one horizontal side.
         */
        public void setNormalMargin() {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            params.setMargins(App.convertDpToPixel(7, itemView.getContext()), App.convertDpToPixel(16, itemView.getContext())
                    , App.convertDpToPixel(7, itemView.getContext()), App.convertDpToPixel(16, itemView.getContext()));
            cardView.setLayoutParams(params);
        }

        public void setFirstMargin() {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            params.setMargins(App.convertDpToPixel(16, itemView.getContext()), App.convertDpToPixel(16, itemView.getContext())
                    , App.convertDpToPixel(7, itemView.getContext()), App.convertDpToPixel(16, itemView.getContext()));
            cardView.setLayoutParams(params);
        }

        public void setLastMargin() {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
            params.setMargins(App.convertDpToPixel(7, itemView.getContext()), App.convertDpToPixel(16, itemView.getContext())
                    , App.convertDpToPixel(16, itemView.getContext()), App.convertDpToPixel(16, itemView.getContext()));
            cardView.setLayoutParams(params);
        }
    }

    /**
     * Blank holder for the keyboard-mode header row.
     */
    public class TagHeaderViewHolder extends RecyclerView.ViewHolder {
        public TagHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
