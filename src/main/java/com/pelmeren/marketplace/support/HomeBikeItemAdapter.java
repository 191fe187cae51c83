/*
 * Binds bike cards for a RecyclerView in one of two modes chosen by the constructor: server search
 * results, or locally saved sell drafts when isSell is true. In result mode each card shows price,
 * title, year and a favourite heart. Tapping a result opens the detail screen. The heart adds or
 * removes a server favourite, and the entry flag, the activity badge and the icon change only
 * after the call succeeds. In draft mode a tap hands the draft back to the listing activity, and a
 * long press deletes it after confirmation. favoriteFrom and similiar, set by the host, only
 * choose which analytics events are logged.
 */
package com.pelmeren.marketplace.support;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeren.marketplace.BikeDetailActivity;
import com.pelmeren.marketplace.NewListingActivity;
import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.model.SellBike;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import net.pelnovel.client.AsyncResult;

public class HomeBikeItemAdapter extends RecyclerView.Adapter<HomeBikeItemAdapter.HomeBikeItemViewHolder>{

    /**
     * Looks up the card's child views once, when the layout is inflated, so each rebind of a
     * recycled holder reuses them.
     */
    public class HomeBikeItemViewHolder extends RecyclerView.ViewHolder{

        protected TextView bikeDate;
        protected TextView bikeTitle;
        protected ImageView bikeImage;
        protected TextView bikePrice;
        protected ImageView favoriteBtn;
        protected ImageView premiumText;

        public HomeBikeItemViewHolder(View v){
            super(v);

            bikeDate = v.findViewById(R.id.bike_date);
            bikeTitle = v.findViewById(R.id.bike_title);
            bikeImage = v.findViewById(R.id.bike_image);
            bikePrice = v.findViewById(R.id.bike_price);
            favoriteBtn = v.findViewById(R.id.bike_favorite_btn);
            premiumText = v.findViewById(R.id.bike_premiumtext);

        }

    }

    /**
     * Search results shown when isSell is false; in draft mode it stays null, and getItemCount
     * then reads sellBikes instead.
     */
    ArrayList<PelnoVelAPI.BikeSearchResultEntry> itemList;
    MyActivity myActivity;
    /**
     * Drafts shown when isSell is true; the delete dialog shrinks this list in place and then
     * persists it through the activity.
     */
    ArrayList<SellBike> sellBikes;
    boolean isSell = false;
    /**
     * Chooses the analytics events for favourite changes and detail opens; the default 0 and any
     * value outside 1 to 4 log nothing.
     */
    private int favoriteFrom = 0;
    boolean similiar = false;
    /**
     * Set only by the draft constructor; it receives the dialog, loadDataFromBike and
     * saveArrayList calls.
     */
    NewListingActivity activity;


    /**
     * Result-mode constructor: isSell stays false and activity stays null, so only the
     * search-result branch runs for this instance.
     */
    public HomeBikeItemAdapter(ArrayList<PelnoVelAPI.BikeSearchResultEntry> itemList, MyActivity myActivity) {
        this.itemList = itemList;
        this.myActivity = myActivity;
    }

    /**
     * Draft-mode constructor: the same NewListingActivity is stored twice, as activity for draft
     * callbacks and as myActivity for the login check, which works because it is assignable to
     * MyActivity.
     */
    public HomeBikeItemAdapter(ArrayList<SellBike> sellBikes, boolean isSell, NewListingActivity myActivity) {
        this.sellBikes = sellBikes;
        this.isSell = isSell;
        this.activity = myActivity;
        this.myActivity = myActivity;
    }

    @NonNull
    @Override
    public HomeBikeItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_bike_item, viewGroup, false);
        return new HomeBikeItemViewHolder(v);

    }

    @Override
    public void onBindViewHolder(@NonNull HomeBikeItemViewHolder holder, int position) {

        // The mode flag decides which list position indexes; getItemCount tests the same flag, so
        // the position always falls within the list being read.
        if (isSell){

            final SellBike bike = sellBikes.get(position);

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The neutral button only dismisses. The positive one logs the brand (an empty
                    // string when unknown), removes the draft, redraws every row and saves the
                    // shortened list.
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.draft_title)
                            .setMessage(R.string.draft_message)
                            .setNeutralButton(R.string.cancel, null)
                            .setPositiveButton(R.string.deletephoto_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String brandName = "";
                                    if(bike.brandData != null && bike.brandData.Name != null) brandName = bike.brandData.Name;
                                    Analytics.editDeleteFromLocal(brandName);
                                    sellBikes.remove(position);
                                    notifyDataSetChanged();
                                    // Saving after the removal keeps the stored drafts equal to
                                    // what the list now shows.
                                    activity.saveArrayList(sellBikes);
                                }
                            }).create().show();
                    // Returning true consumes the long press, so no normal click fires after it.
                    return true;
                }
            });
            // Drafts have no favourite state, so the heart is hidden.
            holder.favoriteBtn.setVisibility(View.GONE);

            if (bike.dateString != null){
                holder.bikeDate.setText(bike.dateString);
            }

            // Visibility is reset before the null check because a recycled holder may still be
            // invisible from an earlier draft without a price.
            holder.bikePrice.setVisibility(View.VISIBLE);
            // A null or empty draft currency falls back to Api.default_currency, so priceText's
            // own null fallback is never reached from this branch.
            if(bike.bike.Price == null) holder.bikePrice.setVisibility(View.INVISIBLE);
            else holder.bikePrice.setText(priceText(bike.bike.Currency != null && !bike.bike.Currency.isEmpty() ? bike.bike.Currency : Api.default_currency, bike.bike.Price));

            // The title is the brand, then a space and the model, each only if present; with only
            // a model "X" the text is " X", with a leading space.
            String title = "";

            if (bike.brandData != null && bike.brandData.Name != null) title = title + bike.brandData.Name;
            if (bike.modelData != null && bike.modelData.Name != null) title = title + " " + bike.modelData.Name;

            holder.bikeTitle.setText(title);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a draft hands it back to the listing activity, which loads its data.
                    activity.loadDataFromBike(bike);
                }
            });

            // Only the first gallery photo is used as the card image.
            if (bike.gallery != null && !bike.gallery.isEmpty()){

                NewListingActivity.PhotoItem photoItem = bike.gallery.get(0);

                // Local files are loaded directly, protocol-relative paths as remote URLs
                if (photoItem != null && !photoItem.filename.startsWith("//")){

                    Picasso.get().load(new File(photoItem.filename)).placeholder(R.drawable.placeholder).fit().centerCrop().into(holder.bikeImage);
                    holder.bikeImage.setVisibility(View.VISIBLE);

                } else if (photoItem != null) {

                    String startString = "";
                    if (!photoItem.filename.contains("https:")) startString = startString + "https:";

                    Picasso.get().load(startString + photoItem.filename).placeholder(R.drawable.placeholder).fit().centerCrop().into(holder.bikeImage);
                    holder.bikeImage.setVisibility(View.VISIBLE);

                }

                // Every draft bind sets the image fully opaque (255).
                holder.bikeImage.setImageAlpha(255);

            }
        }
        else {

        // Result mode: each listener below captures this entry and this holder.
        final PelnoVelAPI.BikeSearchResultEntry item = itemList.get(position);

            // Set both ways on every bind because holders are recycled between premium and normal
            // entries.
            holder.premiumText.setVisibility(item.IsPremium ? View.VISIBLE : View.GONE);

            // Show bike price
            holder.bikePrice.setText(priceText(item.Currency, item.Price));

            // Set bike title
            if (item.BikeModel != null) holder.bikeTitle.setText(item.BikeModel);

            // Set bike registration year
            if (item.RegistrationYear != null) holder.bikeDate.setText(item.RegistrationYear);

            // Check if bike is favorite and set button image
            holder.favoriteBtn.setImageResource(item.IsFavorite ? R.drawable.ic_hearth : R.drawable.ic_heart_empty);

            String bikeImageUrl = item.ImageUrl;

            // Show bike image
            if (bikeImageUrl != null){
                String path = "";
                // Same prefixing rule as for drafts: only URLs lacking "https:" get it prepended.
                if (!bikeImageUrl.contains("https:")) path = path + "https:";

                Picasso.get().load(path + bikeImageUrl).placeholder(R.drawable.placeholder).fit().centerCrop().into(holder.bikeImage);

            }

            // If clicked on Bike Item, open Bikedetail with selected Bike
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Passes the bind-time position, which openBikeDetail uses to read the entry
                    // again from itemList.
                    openBikeDetail(holder.itemView.getContext(), position);

                }
            });

            // If Button in item pressed, add or remove to/from favorite
            holder.favoriteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The heart acts on the entry's current flag, and the flag flips only inside
                    // the success callbacks, so it follows what the server accepted.
                    if (!item.IsFavorite) addToFavorite(item, holder);
                    else removeFromFavorite(item, holder);

                }
            });
        }
    }


    /**
     * Returns the fixed "Preis auf Anfrage" text when price is null or not above 0. Otherwise it
     * returns the currency, a space, the formatted price and ",-". A null currency is taken from
     * Api.currencies at index Api.countryId, while an empty one is kept and yields a leading
     * space. E.g. "EUR" with 1500.0 gives "EUR ", the formatter's output for 1500, and ",-".
     */
    public String priceText(String curr, Double price){

        String currency = curr;
        String priceString = "Preis auf Anfrage";

        if (price != null && price > 0){

            if (currency == null) currency = Api.currencies[Api.countryId];

            priceString = currency + " " + Api.getNumberFormat().format(price) + ",-";

        }

        return priceString;

    }

    /**
     * First shows the login sheet if needed, then sends a PUT with the bike id; the request is
     * issued either way. On success it logs analytics, marks the entry, raises the activity's
     * favourite badge and redraws the heart on the holder captured at click time.
     */
    private void addToFavorite(final PelnoVelAPI.BikeSearchResultEntry entry, final HomeBikeItemViewHolder holder){

        check();

        PelnoVelAPI.UserBikeFavoritesEntryAdd req = new PelnoVelAPI.UserBikeFavoritesEntryAdd();
        req.BikeId = entry.BikeId;

        Api.put(req, new AsyncResult<PelnoVelAPI.UserBikeFavoritesEntryAddResponse>() {
            @Override
            public void success(PelnoVelAPI.UserBikeFavoritesEntryAddResponse response) {
                super.success(response);

                analiticFavoriteAdd(entry.BikeModel);

                entry.IsFavorite = true;

                myActivity.increaseFavBadge();

                holder.favoriteBtn.setImageResource(entry.IsFavorite ? R.drawable.ic_hearth : R.drawable.ic_heart_empty);
            }

            @Override
            public void error(Exception e) {
                super.error(e);
            }
        });

    }

    /**
     * The delete request needs a FavoriteId, so this method first fetches the bike's details to
     * read it from resp1.Entry and then sends the DELETE. Entry, badge and icon change only after
     * both calls succeed.
     */
    private void removeFromFavorite(final PelnoVelAPI.BikeSearchResultEntry entry, final HomeBikeItemViewHolder holder){

        check();

        final PelnoVelAPI.BikeDetailsGet requestDetails = new PelnoVelAPI.BikeDetailsGet();
        requestDetails.CountryId = Api.countryId;
        requestDetails.BikeId = entry.BikeId;

        Api.send(requestDetails, new AsyncResult<PelnoVelAPI.BikeGetDetailsResponse>() {
            @Override
            public void success(PelnoVelAPI.BikeGetDetailsResponse resp1) {
                super.success(resp1);

                PelnoVelAPI.UserBikeFavoritesEntryDelete req = new PelnoVelAPI.UserBikeFavoritesEntryDelete();
                req.FavoriteId = resp1.Entry.FavoriteId;

                Api.delete(req, new AsyncResult<PelnoVelAPI.UserBikeFavoritesEntryDeleteResponse>() {
                    @Override
                    public void success(PelnoVelAPI.UserBikeFavoritesEntryDeleteResponse response) {
                        super.success(response);

                        analiticFavoriteRemove(entry.BikeModel);

                        entry.IsFavorite = false;

                        myActivity.decreaseFavBadge();

                        holder.favoriteBtn.setImageResource(entry.IsFavorite ? R.drawable.ic_hearth : R.drawable.ic_heart_empty);

                    }

                    @Override
                    public void error(Exception e) {
                        super.error(e);

                    }
                });

            }

        });

    }

    /**
     * Values 1 and 4 share one add event, 2 and 3 each have their own, and any other value logs
     * nothing.
     */
    private void analiticFavoriteAdd(String buke){
        switch (favoriteFrom) {
            case 1:
            case 4:
                Analytics.homeSpionBikesAddFavoriteItem(buke);
                break;
            case 2:
                Analytics.homeLastVisitedAddFavoriteItem(buke);
                break;
            case 3:
                Analytics.detailSimiliarAddFavoriteItem(buke);
                break;
            default:
                break;
        }
    }

    /**
     * Same mapping of favoriteFrom values as analiticFavoriteAdd, using the remove events.
     */
    private void analiticFavoriteRemove(String buke){
        switch (favoriteFrom) {
            case 1:
            case 4:
                Analytics.homeSpionBikesRemoveFavoriteItem(buke);
                break;
            case 2:
                Analytics.homeLastVisitedRemoveFavoriteItem(buke);
                break;
            case 3:
                Analytics.detailSimiliarRemoveFavoriteItem(buke);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the login bottom sheet when Api.isSigned is false and an activity is available. It
     * neither blocks nor returns anything, so callers go on right away.
     */
    private void check() {

        if (!Api.isSigned && myActivity != null) {
            BottomSheetLoginFragment bottomSheetLoginFragment = new BottomSheetLoginFragment();
            bottomSheetLoginFragment.myActivity = myActivity;
            bottomSheetLoginFragment.show(myActivity.getSupportFragmentManager(), bottomSheetLoginFragment.getTag());
        }

    }

    /**
     * Logs the select event chosen by favoriteFrom (4, 2 or 1; 3 and every other value log
     * nothing) and, when similiar is set, the similar-open event. It then starts the detail
     * screen, passing the whole itemList through the static BikeDetailActivity.withIDs together
     * with the position extra.
     */
    public void openBikeDetail(Context context, int position) {

        switch (favoriteFrom) {
            case 4:
                Analytics.bikeSpionBikeSelect(itemList.get(position).BikeId);
                break;
            case 2:
                Analytics.homeLastSeenBikeSelect(itemList.get(position).BikeId);
                break;
            case 1:
                Analytics.homeSpionBikeSelect(itemList.get(position).BikeId);
                break;
            default:
                break;
        }

        if (similiar) Analytics.detailOpenSimilar(itemList.get(position).BikeModel);

        Intent showDetail = new Intent(context, BikeDetailActivity.class);
        showDetail.putExtra("position", position);
        // The static field is assigned before startActivity, so it is in place when the detail
        // screen starts.
        BikeDetailActivity.withIDs = itemList;
        context.startActivity(showDetail);

    }

    @Override
    public int getItemCount() {
        // Counts whichever list the mode selects; a null list counts as 0 rows.
        if (isSell) {
            return sellBikes == null ? 0 : sellBikes.size();
        }
        else return itemList == null ? 0 : itemList.size();
    }


    public int getFavoriteFrom() {
        return favoriteFrom;
    }

    /**
     * Read at click and callback time, so a new value applies to later taps even on rows already
     * bound.
     */
    public void setFavoriteFrom(int favoriteFrom) {
        this.favoriteFrom = favoriteFrom;
    }

    public void setSimiliar(boolean sim) {
        this.similiar = sim;
    }

}
