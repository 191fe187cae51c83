/*
 * Shows the user's own bike listings in a RecyclerView with an optional header row at the top and
 * a footer row that is always last, and filters them by model name. Row positions map to list
 * indices through isHeader: while the header is shown, position p binds myBikes[p-1]. The header's
 * search bar hides the header when it gains focus, which moves every item up by one row. The
 * filter always searches fullSize and puts the matching subset into myBikes, so item count,
 * binding and clicks all follow the current filtered list.
 */
package com.pelmeren.marketplace.support;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmeren.marketplace.MyBikeDetailActivity;
import com.pelmeren.marketplace.MyListingsActivity;
import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyBikeItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Filterable {
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder; any code
     * other than header or footer builds an item row.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    /**
     * List the rows are bound from; publishResults replaces it with the filter's result.
     */
    ArrayList<PelnoVelAPI.MyBike> myBikes;
    /**
     * Unfiltered list that every search starts from; the constructor sets it to the same list
     * object as myBikes, and nothing here reassigns it afterwards.
     */
    ArrayList<PelnoVelAPI.MyBike> fullSize;
    /**
     * When true, position 0 is the header and item positions are offset by one; the search bar's
     * focus listener sets it to false.
     */
    public boolean isHeader = true;

    /**
     * Told when the search bar gains focus; the focus listener checks it for null first.
     */
    private MyListingsActivity myListingsActivity;

    public MyBikeItemAdapter(ArrayList<PelnoVelAPI.MyBike> myBikes, MyListingsActivity myListingsActivity) {
        this.myBikes = myBikes;
        fullSize = myBikes;
        this.myListingsActivity = myListingsActivity;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_mylisting, parent, false);
            return new HeaderMyBikeViewHolder(view);
        }else if(viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_result, parent, false);
            return new FooterMyBikeViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_bike_item, parent, false);
        return new MyBikeItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder viewHolder, int position) {
        // Header and footer rows have no bound data. Example with isHeader true and 3 bikes: the
        // count is 5, so positions 0 and 4 return here and positions 1 to 3 bind myBikes[0] to
        // myBikes[2].
        if ((position == 0 && isHeader) || position == getItemCount()-1)
            return;

        // The cast holds because every position that reaches here got TYPE_ITEM from
        // getItemViewType, so onCreateViewHolder made a MyBikeItemViewHolder for it.
        final MyBikeItemViewHolder holder = ((MyBikeItemViewHolder) viewHolder);
        final PelnoVelAPI.MyBike myBike = myBikes.get(isHeader?(position-1):position);

        if (myBike.BikeModel != null){
            holder.bikeTitle.setText(myBike.BikeModel);
        }

        if (myBike.BikeModelAddition != null) {
            holder.subTitle.setText(myBike.BikeModelAddition);
            holder.subTitle.setVisibility(View.VISIBLE);
        }

        // priceText supplies the fallback wording for a missing or non-positive price.
        holder.bikePrice.setText(priceText(myBike.Currency, myBike.Price));

        if (myBike.DataQuality != null) {
            // DataQuality is a percentage turned into a sweep angle in degrees, for example 50
            // gives 180. The flag is true above 40, the same threshold that picks green over red
            // in the text below.
            GraphCircleView.AngleAnimation animation = new GraphCircleView.AngleAnimation(holder.graphView, (int)(myBike.DataQuality*3.6), myBike.DataQuality > 40);
            animation.setFillAfter(true);
            animation.setDuration(600);
            holder.graphView.startAnimation(animation);

            // The doubled percent sign prints a literal % after the number.
            String quality = String.format("Tipp: %d%% Vollständig. Wenn du dein Inserat leiwand vervollständigst, steigen deine Verkaufschancen!", myBike.DataQuality);
            Spannable spannable = new SpannableString(quality);
            // The range 6 to 22 starts right after "Tipp: ", so the colour and the bold begin at
            // the percentage and run on into the text after it. The range is fixed and does not
            // change with how many digits the number has.
            spannable.setSpan(new ForegroundColorSpan(myBike.DataQuality>40? 0xFF359E65 : 0xFFEB2727), 6, 22, 0);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 6, 22, 0);
            holder.graphText.setText(spannable, TextView.BufferType.SPANNABLE);
        }

        if (myBike.ImageUrl != null) {
            final String url = (myBike.ImageUrl.contains("https:") ? "" : "https:") + myBike.ImageUrl;
            Picasso.get()
                    .load(url)
                    .placeholder(R.drawable.placeholder)
                    .fit()
                    .centerCrop()
                    .into(holder.bikeImage);
        } else {
            // Cancelling first stops a load started for this holder's previous row from finishing
            // over the placeholder.
            Picasso.get().cancelRequest(holder.bikeImage);
            holder.bikeImage.setImageResource(R.drawable.placeholder);
        }

        holder.favoriteCnt.setText(myBike.FavouriteCount != null ? ""+myBike.FavouriteCount : "");

        holder.viewCnt.setText(myBike.Views != null ? ""+myBike.Views : "");

        // Hides the subtitle when it is absent; the earlier block only ever makes it visible.
        if (myBike.BikeModelAddition != null){
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.subTitle.setText(myBike.BikeModelAddition);
        } else {
            holder.subTitle.setVisibility(View.GONE);
        }

        if (myBike.DriveType != null){
            holder.bikeType.setText(myBike.DriveType);
        }

        if (myBike.UsedOrNew != null) {
            holder.sellerText.setText(myBike.UsedOrNew);
        }

        if (myBike.CubicCapacity != null){
            holder.engine.setText(myBike.CubicCapacity.toString() + " ccm");
        }

        if (myBike.PowerHP != null){
            holder.power.setText(Api.getNumberFormat().format(myBike.PowerHP) + " PS");
        }

        // Runs after the horsepower branch, so when both values exist the kW text replaces the PS
        // text.
        if (myBike.PowerKW != null){
            holder.power.setText(Api.getNumberFormat().format(myBike.PowerKW.intValue()) + " kw");
        }


        if (myBike.Location != null && !myBike.Location.isEmpty()){
            holder.location.setText(myBike.Location);
            holder.locationImage.setVisibility(View.VISIBLE);
        } else {
            holder.location.setText("");
            holder.locationImage.setVisibility(View.GONE);
        }

        if (myBike.RegistrationYear != null){
            holder.bikeDate.setText(myBike.RegistrationYear);
        }

        // A null mileage shows "0 km" instead of leaving the field as it was.
        if (myBike.Mileage != null){
            holder.kilometers.setText(Api.getNumberFormat().format(myBike.Mileage) + " km");
        }
        else
            holder.kilometers.setText("0 km");

        // A null IsPremium counts as not premium.
        holder.premium.setVisibility(myBike.IsPremium == null || !myBike.IsPremium ? View.GONE : View.VISIBLE);

        holder.postiveContext.setVisibility(View.GONE);
        holder.negativeContext.setVisibility(View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time and the isHeader value current at click
                // time to get the list index.
                openBikeDetail(holder.itemView.getContext(), isHeader?(position-1):position);
            }
        });
    }

    /**
     * Returns "Preis auf Anfrage" for a null, zero or negative price. Otherwise a null currency
     * falls back to Api.currencies at Api.countryId. For example, currency "EUR" and price 4500
     * give "EUR " plus 4500 in Api's number format plus ",-".
     */
    public String priceText(String currency, Double price)
    {
        if (price == null || price <= 0)
            return "Preis auf Anfrage";
        return (currency == null? Api.currencies[Api.countryId]: currency) + " " + Api.getNumberFormat().format(price) + ",-";
    }

    /**
     * pos is an index into myBikes that the caller has already adjusted for the header. The views
     * and favoriteCount extras are added only when they are non-null, and the views count is sent
     * as an int.
     */
    public void openBikeDetail(Context context, int pos)
    {
        Intent myIntent = new Intent(context, MyBikeDetailActivity.class);
        if (myBikes.get(pos).Views != null)
            myIntent.putExtra("views", myBikes.get(pos).Views.intValue());
        if (myBikes.get(pos).FavouriteCount != null)
            myIntent.putExtra("favoriteCount", myBikes.get(pos).FavouriteCount);
        myIntent.putExtra("bikeID", myBikes.get(pos).BikeId);
        myIntent.putExtra("bikeTitle", myBikes.get(pos).BikeModel);
        myIntent.putExtra("quality", myBikes.get(pos).DataQuality);
        myIntent.putExtra("isPremium", myBikes.get(pos).IsPremium);

        context.startActivity(myIntent);
    }

    @Override
    public int getItemViewType(int position) {
        // The header check comes first. With isHeader true and an empty list, position 0 is the
        // header and position 1 the footer; with isHeader false and an empty list, the only row is
        // the footer.
        return (position == 0 && isHeader) ? TYPE_HEADER : (position == getItemCount()-1)? TYPE_FOOTER : TYPE_ITEM;
    }

    // method that provides the size of the myBike list
    @Override
    public int getItemCount() {

        // Always adds one row for the footer, and one more for the header while it is shown.
        return myBikes.size() + 1 + (isHeader ? 1 : 0);
    }

    // create ViewHolder object that describes a view and metadata about its place within the RecyclerView.
    public class MyBikeItemViewHolder extends RecyclerView.ViewHolder {

        protected TextView bikeTitle;
        protected TextView bikePrice;
        protected TextView subTitle;
        protected TextView kilometers;
        protected TextView engine;
        protected TextView power;
        protected TextView bikeDate;
        protected TextView bikeType;
        protected TextView sellerText;
        protected TextView location;
        protected TextView positiveText;
        protected TextView negativeText;
        protected TextView graphText;
        protected TextView favoriteCnt;
        protected TextView viewCnt;

        protected RelativeLayout postiveContext;
        protected RelativeLayout negativeContext;
        protected RelativeLayout graphContext;
        protected ImageView bikeImage;
        protected ImageView premium;
        protected ImageView favoriteImage;
        protected ImageView locationImage;
        protected GraphCircleView graphView;

        /**
         * Looks up each child view once per holder, so onBindViewHolder only assigns values when
         * the holder is reused.
         */
        public MyBikeItemViewHolder(View itemView) {
            super(itemView);
            graphText = itemView.findViewById(R.id.my_bike_graph_text);
            graphContext = itemView.findViewById(R.id.my_bike_graph_context);
            viewCnt = itemView.findViewById(R.id.my_bike_view_cnt);
            favoriteCnt = itemView.findViewById(R.id.my_bike_fvt_cnt);
            bikeImage = itemView.findViewById(R.id.result_imageview);
            bikeTitle = itemView.findViewById(R.id.result_text1);
            positiveText = itemView.findViewById(R.id.result_positive_text);
            negativeText = itemView.findViewById(R.id.result_negative_text);
            favoriteImage = itemView.findViewById(R.id.result_favoritebtn);
            bikePrice = itemView.findViewById(R.id.result_pricetext);
            location = itemView.findViewById(R.id.result_location);
            power  = itemView.findViewById(R.id.detail_powertext);
            kilometers  = itemView.findViewById(R.id.detail_kolometertext);
            engine  = itemView.findViewById(R.id.detail_enginesizetext);
            bikeDate  = itemView.findViewById(R.id.detail_registrationtext);
            bikeType  = itemView.findViewById(R.id.detail_biketypetext);
            sellerText = itemView.findViewById(R.id.detail_sellertext);

            postiveContext = itemView.findViewById(R.id.result_positive_context);
            negativeContext = itemView.findViewById(R.id.result_negative_context);

            premium = itemView.findViewById(R.id.result_premiumtext);
            graphView = itemView.findViewById(R.id.my_bike_graph);
            subTitle = itemView.findViewById(R.id.result_subtitle2);

            locationImage = itemView.findViewById(R.id.my_bike_location_image);
        }
    }

    /**
     * Header row: styles the prompt label and links the search bar's focus to the adapter's header
     * state.
     */
    public class HeaderMyBikeViewHolder extends RecyclerView.ViewHolder {

        private com.pelmeren.marketplace.support.TextView shoppingLabel;
        private CustomEditText searchBar;

        public HeaderMyBikeViewHolder(View itemView) {
            super(itemView);

            shoppingLabel = (com.pelmeren.marketplace.support.TextView) itemView.findViewById(R.id.shopping_text2);
            searchBar = (CustomEditText) itemView.findViewById(R.id.my_bikes_search);

            SpannableStringBuilder str = new SpannableStringBuilder("Du willst ein Bike oder gar mehrere verkaufen?");
            // The string has 46 characters, so the range 36 to 45 covers "verkaufen" and leaves
            // out the final question mark.
            str.setSpan(new StyleSpan(Typeface.BOLD), str.length() - 10, 45,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            str.setSpan(new ForegroundColorSpan(0xFF272A2C), str.length() - 10, 45,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            shoppingLabel.setText(str);

            searchBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focus) {
                    // Gaining focus removes the header row and rebinds all rows, so item positions
                    // lose the one-row offset. Nothing in this adapter sets isHeader back to true.
                    if (focus) {
                        if (myListingsActivity != null)
                            myListingsActivity.onSearchFocus();
                        isHeader = false;
                        notifyDataSetChanged();
                    }

                    // Losing focus records an analytics event.
                    if (!focus)
                        Analytics.myListingSearch();
                }});
        }
    }

    /**
     * Footer row with no bound content; onBindViewHolder returns before it reaches this row.
     */
    public class FooterMyBikeViewHolder extends RecyclerView.ViewHolder {

        public FooterMyBikeViewHolder(View itemView) {
            super(itemView);
        }
    }

    // get Filter to filter data
    @Override
    public Filter getFilter() {
        // Builds a new Filter on each call. As with Android's Filter, performFiltering runs off
        // the main thread and publishResults runs on it.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                FilterResults results = new FilterResults(); //create FilterResults obj
                ArrayList<PelnoVelAPI.MyBike> filteredResults = new ArrayList<>();

                // Matching runs against fullSize, so every search starts from the unfiltered list.
                // Spaces are ignored on both sides and the match ignores case. A null BikeModel
                // never matches.
                for(PelnoVelAPI.MyBike result : fullSize) {
                    // For example, the query "MT 07" becomes "mt07" and matches the model "MT 07
                    // Tracer". An empty query matches every non-null model.
                    if(result.BikeModel != null && result.BikeModel.toLowerCase().replaceAll(" ", "").contains(charSequence.toString().toLowerCase().replace(" ", ""))) {
                        filteredResults.add(result);
                    }
                }
                results.values = filteredResults;

                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                // Assigning a new list leaves fullSize unchanged for the next search.
                myBikes = (ArrayList<PelnoVelAPI.MyBike>)filterResults.values; // will give ...filtered results
                notifyDataSetChanged();
            }
        };
    }

}
