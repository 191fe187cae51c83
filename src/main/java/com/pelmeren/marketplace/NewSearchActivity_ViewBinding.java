/*
 * Connects NewSearchActivity's thirty view fields to the search screen's views and nulls them
 * again in unbind. The fields fall into groups: search bar and country header, brand and
 * expandable lists, selected-filter tags, the spion section, the mottorad section, price range and
 * sort. Each section has its header text, arrow and content container where present. Some types
 * are support classes or a range seekbar widget, so each layout view must be that class or a
 * subclass for the typed lookup to succeed.
 */
package com.pelmeren.marketplace;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.pelmeren.marketplace.support.BoldTextview;
import com.pelmeren.marketplace.support.CustomEditText;

/**
 * Binds NewSearchActivity's view fields to layout views by id. Each lookup is
 * required, so a missing view or a wrong type fails at bind time.
 */
public class NewSearchActivity_ViewBinding implements Unbinder {
    /**
     * Null once unbind has run, which guards against a second unbind.
     */
    private NewSearchActivity target;

    /**
     * Binds against the whole window, so the views are looked up in the activity's decor view.
     */
    public NewSearchActivity_ViewBinding(NewSearchActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Fields are assigned in lookup order, so a missing view stops the binding part way, with the
     * earlier fields already set.
     */
    public NewSearchActivity_ViewBinding(NewSearchActivity target, View source) {
        this.target = target;
        // The search bar must be the support CustomEditText, not a plain EditText, or the cast
        // fails.
        target.searchBar = Utils.findRequiredViewAsType(source, R.id.search_search_bar, "field \'searchBar\'", CustomEditText.class);
        // The country header container and the text showing the current country value.
        target.countryHeaderContext = Utils.findRequiredViewAsType(source, R.id.filter_header_country_context, "field \'countryHeaderContext\'", RelativeLayout.class);
        target.countryValue = Utils.findRequiredViewAsType(source, R.id.search_country_value, "field \'countryValue\'", TextView.class);
        target.lastSearchButton = Utils.findRequiredViewAsType(source, R.id.search_last_query_button, "field \'lastSearchButton\'", LinearLayout.class);
        // These two ids lack the search_ prefix: brandsRecycler uses non_expandable_recycler and
        // expandableRecycler uses expandable_recycler.
        target.brandsRecycler = Utils.findRequiredViewAsType(source, R.id.non_expandable_recycler, "field \'brandsRecycler\'", RecyclerView.class);
        target.expandableRecycler = Utils.findRequiredViewAsType(source, R.id.expandable_recycler, "field \'expandableRecycler\'", RecyclerView.class);
        target.submitButton = Utils.findRequiredViewAsType(source, R.id.search_submit_button, "field \'submitButton\'", Button.class);
        // Must be the androidx NestedScrollView, not the framework ScrollView.
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.search_scroll, "field \'scrollView\'", NestedScrollView.class);
        // The selected-filter tags: a content container plus the recycler that lists them.
        target.selectedFilterContent = Utils.findRequiredViewAsType(source, R.id.search_tag_content, "field \'selectedFilterContent\'", LinearLayout.class);
        target.selectedFiltersRecycler = Utils.findRequiredViewAsType(source, R.id.search_tag_recycler, "field \'selectedFiltersRecycler\'", RecyclerView.class);
        // The spion section has a context container, a header, a title and a delete button.
        target.spionContext = Utils.findRequiredViewAsType(source, R.id.search_spion_context, "field \'spionContext\'", RelativeLayout.class);
        target.deleteSpionButton = Utils.findRequiredViewAsType(source, R.id.search_spion_delete_button, "field \'deleteSpionButton\'", Button.class);
        target.spionHeader = Utils.findRequiredViewAsType(source, R.id.search_spion_header, "field \'spionHeader\'", RelativeLayout.class);
        target.spionTitle = Utils.findRequiredViewAsType(source, R.id.search_spion_title, "field \'spionTitle\'", TextView.class);
        // The mottorad section has a header text, an arrow, a row recycler and a content
        // container.
        target.mottoradText = Utils.findRequiredViewAsType(source, R.id.search_mottorad_text, "field \'mottoradText\'", TextView.class);
        target.mottoradArrow = Utils.findRequiredViewAsType(source, R.id.search_mottorad_arrow, "field \'mottoradArrow\'", ImageView.class);
        target.motorradRecycler = Utils.findRequiredViewAsType(source, R.id.search_mottorad_row_recycler, "field \'motorradRecycler\'", RecyclerView.class);
        target.mottoradContent = Utils.findRequiredViewAsType(source, R.id.search_mottorad_content, "field \'mottoradContent\'", LinearLayout.class);
        // The price section has a header text and arrow, an expanded content area, min and max
        // value texts, a content container and the range seekbar.
        target.priceText = Utils.findRequiredViewAsType(source, R.id.search_price_text, "field \'priceText\'", TextView.class);
        target.searchPriceArrow = Utils.findRequiredViewAsType(source, R.id.search_price_arrow, "field \'searchPriceArrow\'", ImageView.class);
        target.priceExpandedContent = Utils.findRequiredViewAsType(source, R.id.search_expanded_content, "field \'priceExpandedContent\'", LinearLayout.class);
        target.minPriceText = Utils.findRequiredViewAsType(source, R.id.search_price_min, "field \'minPriceText\'", TextView.class);
        target.maxPriceText = Utils.findRequiredViewAsType(source, R.id.search_price_max, "field \'maxPriceText\'", TextView.class);
        target.priceContent = Utils.findRequiredViewAsType(source, R.id.search_price_content, "field \'priceContent\'", LinearLayout.class);
        // The seekbar must be a CrystalRangeSeekbar from the range seekbar library.
        target.priceSeekbar = Utils.findRequiredViewAsType(source, R.id.search_price_seekbar, "field \'priceSeekbar\'", CrystalRangeSeekbar.class);
        target.sortText = Utils.findRequiredViewAsType(source, R.id.search_sort_text, "field \'sortText\'", TextView.class);
        // sortPriceArrow is bound to search_sort_arrow, the sort header's arrow, and sortRecycler
        // to search_item_row_recycler.
        target.sortPriceArrow = Utils.findRequiredViewAsType(source, R.id.search_sort_arrow, "field \'sortPriceArrow\'", ImageView.class);
        target.sortRecycler = Utils.findRequiredViewAsType(source, R.id.search_item_row_recycler, "field \'sortRecycler\'", RecyclerView.class);
        target.sortContent = Utils.findRequiredViewAsType(source, R.id.search_sort_content, "field \'sortContent\'", LinearLayout.class);
        // The title is bound as the support BoldTextview.
        target.searchTitle = Utils.findRequiredViewAsType(source, R.id.search_title, "field \'searchTitle\'", BoldTextview.class);
    }

    @Override
    public void unbind() {
        NewSearchActivity target = this.target;
        // A second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears the same thirty fields the constructor sets; keep both lists in step when a view
        // is added.
        target.searchBar = null;
        target.countryHeaderContext = null;
        target.countryValue = null;
        target.lastSearchButton = null;
        target.brandsRecycler = null;
        target.expandableRecycler = null;
        target.submitButton = null;
        target.scrollView = null;
        target.selectedFilterContent = null;
        target.selectedFiltersRecycler = null;
        target.spionContext = null;
        target.deleteSpionButton = null;
        target.spionHeader = null;
        target.spionTitle = null;
        target.mottoradText = null;
        target.mottoradArrow = null;
        target.motorradRecycler = null;
        target.mottoradContent = null;
        target.priceText = null;
        target.searchPriceArrow = null;
        target.priceExpandedContent = null;
        target.minPriceText = null;
        target.maxPriceText = null;
        target.priceContent = null;
        target.priceSeekbar = null;
        target.sortText = null;
        target.sortPriceArrow = null;
        target.sortRecycler = null;
        target.sortContent = null;
        target.searchTitle = null;
    }
}
