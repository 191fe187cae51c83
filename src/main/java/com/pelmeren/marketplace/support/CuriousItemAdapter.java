/*
 * Feeds a RecyclerView of bike listings in one of four modes, chosen by which constructor ran: a
 * search or collection result list framed by a header and a footer row, a plain list, a favorites
 * list led by one header row, or a single preview card built from a SellBike. getItemCount and
 * getItemViewType place the header and footer rows using two things: which data field is non-null,
 * and the isResultScreen and isAllBikesSCreen flags. onBindViewHolder shifts positions by one past
 * the header before filling the shared CuriousItemViewHolder. Favorite toggles and spion saves go
 * through Api calls whose AsyncResult callbacks update the heart icon, the activity's badge and
 * static reload flags. Header holders read the adapter's public fields only when they are created,
 * so those fields must be set before the list is first laid out.
 */
package com.pelmeren.marketplace.support;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeren.marketplace.App;
import com.pelmeren.marketplace.BikeDetailActivity;
import com.pelmeren.marketplace.BikeSpionActivity;
import com.pelmeren.marketplace.FavoritesActivity;
import com.pelmeren.marketplace.HomeActivity;
import com.pelmeren.marketplace.NewListingActivity;
import com.pelmeren.marketplace.NewSearchActivity;
import com.pelmeren.marketplace.R;
import com.pelmeren.marketplace.WebViewActivity;
import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.model.SellBike;
import com.pelmeren.marketplace.support.search.SelectedFilterTagAdapter;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import net.pelnovel.client.AsyncResult;

public class CuriousItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Search results in display order. When non-null, this list wins over favoriteList and
     * sellBike in getItemCount. openBikeDetail indexes it directly, so positions passed there must
     * already have the header offset removed.
     */
    ArrayList<PelnoVelAPI.BikeSearchResultEntry> itemList;
    /**
     * Hosting activity, used for the favorite badge, the login sheet and error messages. The
     * sellBike constructor leaves it null. The delete in favorites mode casts it to
     * FavoritesActivity.
     */
    MyActivity myActivity;
    /**
     * Favorites shown below a single header row, so adapter position p maps to favoriteList.get(p
     * - 1).
     */
    ArrayList<PelnoVelAPI.FavoriteBike> favoriteList;
    /**
     * Listing preview. When it is the only data source set, getItemCount reports exactly one row.
     */
    SellBike sellBike;

    /**
     * Called by the result header's sort box; while null, sort taps do nothing.
     */
    public SortListener sortListener = null;

    /**
     * Picks the Analytics calls. For detail opens and removals, 1 uses the homeCurious calls, 2
     * the favorite calls, and anything else the search calls. For adds, 0 logs search, 1 logs
     * home, and every other value logs nothing.
     */
    private int favoriteFrom = 0;

    /**
     * Result count for the header title. The default -1, and any negative other than -2, keeps the
     * layout's own title text. Any value of 0 or more is formatted into title_activity_results. -2
     * shows that string with 0.
     */
    public int totalCount = -1;
    /**
     * When true, adapter position 0 is the result header and the last position is the result
     * footer. getItemCount adds 2, and bike rows sit at index position - 1. Set by the first
     * constructor.
     */
    public boolean isResultScreen = false;
    private boolean isCollection = false;
    /**
     * Same framing as isResultScreen, but with the all-bikes header and footer layouts. If both
     * flags are true, getItemCount still adds only 2, position 0 becomes the result header and the
     * last position becomes the all-bikes footer.
     */
    public boolean isAllBikesSCreen = false;
    /**
     * Only when true does the result header attach tagRecyclerItems to its tag row. Read once,
     * when that header is created.
     */
    public boolean hasSelectedTags = true;

    /**
     * These instances are attached directly to the result header's two horizontal rows. The header
     * keeps these same objects, so changes made through them reach a header that already exists,
     * unlike the other header inputs.
     */
    public TagItemAdapter modelRecyclerItems = new TagItemAdapter(new ArrayList<String>());
    public SelectedFilterTagAdapter tagRecyclerItems = new SelectedFilterTagAdapter();

    /**
     * Collection shown in the result header when isCollection is true. Its title, description,
     * video link, external link, images and share URL feed that header and onShareClick.
     */
    private PelnoVelAPI.BikeCollectionListEntry collection;
    /**
     * Current search parameters. They are sent with every spion save and handed to
     * NewSearchActivity by the filter tap.
     */
    public PelnoVelAPI.BikeSearchParams params;
    /**
     * Existing saved search. When non-null, onSaveToSpion(String) updates it by id instead of
     * creating a new one, and its InfoText1 is passed to the name prompt.
     */
    private PelnoVelAPI.BikeSearch spion = null;

    /**
     * If non-null when the result header is created, its description, video link, InfoText1 and
     * image fill that header; if null, the hardlink blocks are hidden.
     */
    public PelnoVelAPI.BikeSearch hardlinkSpion;

    /**
     * Tags and title for the all-bikes header, read when that header holder is built.
     */
    public ArrayList<PelnoVelAPI.BikeSearchTag> allBikeTags = new ArrayList<>();
    public String allBikeTagTitle = "";

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder. Any type not
     * listed falls to the results_item branch, the same as TYPE_ITEM.
     */
    private static final int TYPE_HEADER = 0;

    private static final int TYPE_ITEM = 1;

    private static final int TYPE_RESULT_HEADER = 2;
    private static final int TYPE_RESULT_FOOTER = 3;
    private static final int TYPE_ALL_HEADER = 4;
    private static final int TYPE_ALL_FOOTER = 5;

    /**
     * Result-screen mode: sets isResultScreen so the list gets a header and a footer row.
     * isCollection and collection pick the collection header, and spion makes saving update rather
     * than create.
     */
    public CuriousItemAdapter(MyActivity myActivity, ArrayList<PelnoVelAPI.BikeSearchResultEntry>  itemList, boolean isCollection, PelnoVelAPI.BikeCollectionListEntry collection, PelnoVelAPI.BikeSearchParams params, PelnoVelAPI.BikeSearch spion) {
        this.itemList = itemList;
        this.myActivity = myActivity;
        this.isCollection = isCollection;
        this.collection = collection;
        this.isResultScreen = true;
        this.params = params;
        this.spion = spion;
    }

    /**
     * Plain list mode. There is no header or footer unless isResultScreen or isAllBikesSCreen is
     * set afterwards.
     */
    public CuriousItemAdapter(MyActivity myActivity, ArrayList<PelnoVelAPI.BikeSearchResultEntry>  itemList) {
        this.itemList = itemList;
        this.myActivity = myActivity;
    }

    /**
     * Favorites mode: one header row, then one row per favorite. itemList stays null, so
     * getItemCount uses favoriteList.size() + 1.
     */
    public CuriousItemAdapter(ArrayList<PelnoVelAPI.FavoriteBike> favoriteList, MyActivity myActivity) {
        this.favoriteList = favoriteList;
        this.myActivity = myActivity;
    }

    /**
     * Preview mode for one SellBike. myActivity stays null here, and the preview row sets no click
     * listeners that would need it.
     */
    public CuriousItemAdapter(SellBike sellBike) {
        this.sellBike = sellBike;
    }

    /**
     * Inflates the layout for the type from getItemViewType. Every type other than the five header
     * and footer types gets results_item and a CuriousItemViewHolder, which all three bind
     * branches cast to.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header_favorite,
                    viewGroup, false);
            return new HeaderFavoriteView(v);
        } else if (viewType == TYPE_RESULT_HEADER) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header_result,
                    viewGroup, false);
            return new HeaderResultView(v);
        } else if (viewType == TYPE_RESULT_FOOTER) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.footer_result,
                    viewGroup, false);
            return new FooterResultView(v);
        }  else if (viewType == TYPE_ALL_HEADER) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header_all_bikes,
                    viewGroup, false);
            return new HeaderAllView(v);
        }  else if (viewType == TYPE_ALL_FOOTER) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.footer_all_bikes,
                    viewGroup, false);
            return new FooterAllView(v);
        } else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.results_item,
                    viewGroup, false);
            return new CuriousItemViewHolder(v);
        }
    }

    /**
     * Fills one row. The branch is chosen by which data source is set, checked in the order
     * favoriteList, sellBike, then itemList; getItemCount checks itemList first. Header and footer
     * positions return early because their holders set themselves up in their constructors.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {

        if (this.favoriteList != null) {
            // Position 0 is the favorites header, set up entirely in HeaderFavoriteView.
            if (i==0)
                return;
            final CuriousItemViewHolder holder = (CuriousItemViewHolder) viewHolder;
            // Resets the image first so a recycled row doesn't keep the previous bike's picture
            // while Picasso loads the new one.
            holder.bikeImage.setImageResource(R.drawable.placeholder);
            // Shift past the header: position 3 shows favoriteList.get(2).
            final PelnoVelAPI.FavoriteBike favoriteBike = this.favoriteList.get(i-1);

            final PelnoVelAPI.BikeSearchResultEntry bike = favoriteBike.BikeData;
            if (bike.BikeModelAddition != null) {
                holder.subTitle.setVisibility(View.VISIBLE);
                holder.subTitle.setText(bike.BikeModelAddition);
            }
            if (bike.DriveType != null) {
                holder.chainValue.setText(bike.DriveType);
            }
            if (bike.UsedOrNew != null) {
                holder.usedValue.setText(bike.UsedOrNew);
            }
            if (bike.CubicCapacity != null) {
                // Formatted with Api's shared NumberFormat plus a unit, so a capacity of 690 shows
                // as "690 ccm".
                holder.engine.setText(Api.getNumberFormat().format(bike.CubicCapacity) + " ccm");
            }
            if (bike.PowerHP != null) {
                holder.power.setText(String.format("%s PS", Api.getNumberFormat().format(bike.PowerHP)));
            }
            // Null and empty locations both clear the text and hide the pin icon.
            if (bike.Location != null && !bike.Location.isEmpty()) {
                holder.location.setText(bike.Location);
                holder.locationImage.setVisibility(View.VISIBLE);
            } else {
                holder.location.setText("");
                holder.locationImage.setVisibility(View.GONE);
            }
            if (bike.RegistrationYear != null) {
                holder.bikeDate.setText(bike.RegistrationYear);
            }
            if (bike.Mileage != null) {
                holder.kilometers.setText(Api.getNumberFormat().format(bike.Mileage) + " km");
            } else {
                // A missing mileage shows as "0 km" rather than blank.
                holder.kilometers.setText("0 km");
            }
            if (bike.BikeModel != null) {
                holder.bikeTitle.setText(bike.BikeModel);
            }

            // Uses the bike's own currency here; priceText falls back to the country currency when
            // it is null.
            holder.bikePrice.setText(priceText(bike.Currency, bike.Price));

            holder.premium.setVisibility(bike.IsPremium ? View.VISIBLE : View.GONE);

            // Image URLs that don't contain "https:" get it prefixed, so a scheme-less value
            // starting with "//" becomes a full https URL; others are used as they are. resize
            // with width 0 makes Picasso scale to the fixed height while keeping the aspect ratio.
            String cutUrl = "https:";
            String url = bike.ImageUrl;
            if (url != null) {
                if (url.contains(cutUrl)) {
                    cutUrl = "";
                }
                Picasso.get().load(cutUrl+url).placeholder(R.drawable.placeholder).resize(0, App.PICASSO_RESIZE_CONST).into(holder.bikeImage);
            } else {
                holder.bikeImage.setImageResource(R.drawable.placeholder);
            }

            // In favorites mode the heart always removes. It deletes by the FavoriteId the list
            // already holds; only on success does it lower the badge, empty the heart and reload
            // through getFavorites. That reload needs myActivity to be a FavoritesActivity.
            holder.favoriteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PelnoVelAPI.UserBikeFavoritesEntryDelete delete = new PelnoVelAPI.UserBikeFavoritesEntryDelete();
                    delete.FavoriteId = favoriteBike.FavoriteId;
                    Api.delete(delete , new AsyncResult<PelnoVelAPI.UserBikeFavoritesEntryDeleteResponse>() {
                        @Override
                        public void success(PelnoVelAPI.UserBikeFavoritesEntryDeleteResponse response) {
                            super.success(response);
                            Analytics.favoriteRemoveFavoriteItem(bike.BikeModel);
                            myActivity.decreaseFavBadge();
                            holder.favoriteImage.setImageResource(R.drawable.ic_heart_empty);
                            ((FavoritesActivity)myActivity).getFavorites();
                        }

                        @Override
                        public void error(Exception exception) {
                            super.error(exception);
                        }
                    });
                }
            });

            // The pro and con boxes appear only when their text is non-empty.
            if (bike.FazitPositive != null && !bike.FazitPositive.isEmpty()) {
                holder.positiveText.setText(bike.FazitPositive);
                holder.postiveContext.setVisibility(View.VISIBLE);
            } else {
                holder.postiveContext.setVisibility(View.GONE);
            }

            if (bike.FazitNegative != null && !bike.FazitNegative.isEmpty()) {
                holder.negativeText.setText(bike.FazitNegative);
                holder.negativeContext.setVisibility(View.VISIBLE);
            } else {
                holder.negativeContext.setVisibility(View.GONE);
            }

            // Opens details for this favorite. The whole list goes through the static
            // BikeDetailActivity.withFavorites, and the "position" extra picks the entry using i
            // captured at bind time, minus the header offset.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Analytics.searchOpenDetail(favoriteList.get(i-1).BikeData.BikeModel);
                    Intent in = new Intent(view.getContext(), BikeDetailActivity.class);
                    in.putExtra("position", i-1);
                    BikeDetailActivity.withFavorites = favoriteList;
                    view.getContext().startActivity(in);
                }
            });

        } else if (this.sellBike != null){
            // Preview of a listing: no click listeners are set here, and the heart is always drawn
            // empty.
            final CuriousItemViewHolder holder = (CuriousItemViewHolder) viewHolder;
            holder.bikeImage.setImageResource(R.drawable.placeholder);

            holder.premium.setVisibility(this.sellBike.isPremium ? View.VISIBLE : View.GONE);

            // Image source order: the first gallery photo, otherwise the first ImageUrls entry of
            // sellBike.bike. With neither, the placeholder set above stays.
            if (this.sellBike.gallery != null && !this.sellBike.gallery.isEmpty()) {

                String cutUrl = "https:";
                NewListingActivity.PhotoItem item = this.sellBike.gallery.get(0);

                // Filenames containing "http" load as remote URLs as they are. Those not starting
                // with "//" load as local files. The rest are scheme-less URLs that get "https:"
                // prefixed unless they already contain it.
                if (item!= null && item.filename.contains("http")) {

                    Picasso.get().load(item.filename)
                            .placeholder(R.drawable.placeholder).fit().centerCrop().
                            into(holder.bikeImage);
                    holder.bikeImage.setVisibility(View.VISIBLE);

                } else if (item != null && !item.filename.startsWith("//")) {

                    Picasso.get().load(new File(item.filename))
                            .placeholder(R.drawable.placeholder).fit().centerCrop().
                            into(holder.bikeImage);
                    holder.bikeImage.setVisibility(View.VISIBLE);

                } else if (item != null) {

                    if (item.filename.contains(cutUrl)) {
                        cutUrl = "";
                    }

                    Picasso.get().load(cutUrl+ item.filename)
                            .placeholder(R.drawable.placeholder).fit().centerCrop().
                            into(holder.bikeImage);
                    holder.bikeImage.setVisibility(View.VISIBLE);

                }

                // Full opacity (255) is applied whenever a gallery photo exists, whichever of the
                // three load paths ran.
                holder.bikeImage.setImageAlpha(255);

            } else if (this.sellBike.bike != null && this.sellBike.bike.ImageUrls != null &&
                    !this.sellBike.bike.ImageUrls.isEmpty()) {

                String cutUrl = "https:";
                if (this.sellBike.bike.ImageUrls.get(0).contains(cutUrl)) {
                    cutUrl = "";
                }

                Picasso.get().load(cutUrl+this.sellBike.bike.ImageUrls.get(0))
                        .placeholder(R.drawable.placeholder).fit().centerCrop().
                        into(holder.bikeImage);
            }

            // Without a city, only the pin icon is hidden; the location text is not changed.
            if (this.sellBike.city != null && !this.sellBike.city.isEmpty()) {
                holder.location.setText(this.sellBike.city);
            } else {
                holder.locationImage.setVisibility(View.GONE);
            }

            // Power and capacity are read from sellBike.bike, so this branch expects that object
            // to be present.
            if (this.sellBike.bike.PowerHp != null) {
                holder.power.setText(Api.getNumberFormat().format(this.sellBike.bike.PowerHp) + " PS");
            }

            if (this.sellBike.bike.CubicCapacity != null) {
                holder.engine.setText(Api.getNumberFormat().format(this.sellBike.bike.CubicCapacity) + " ccm");
            }

            // The title becomes "brand model", and only when both lookups are present.
            if (this.sellBike.brandData != null && this.sellBike.modelData != null) {
                holder.bikeTitle.setText(String.format("%s %s", this.sellBike.brandData.Name, this.sellBike.modelData.Name));
            }

            if (this.sellBike.dateString != null) {
                holder.bikeDate.setText(this.sellBike.dateString);
            }

            if (this.sellBike.driveData != null) {
                holder.chainValue.setText(this.sellBike.driveData.Name);
            }

            // IsNewBike is a nullable Boolean. Null counts as used, so only an explicit true shows
            // "neufahrzeug".
            holder.usedValue.setText(this.sellBike.bike.IsNewBike != null &&
                    this.sellBike.bike.IsNewBike ? "neufahrzeug" : "gebraucht");

            holder.favoriteImage.setImageResource(R.drawable.ic_heart_empty);

            // A null price shows "Preis auf Anfrage" directly; a zero or negative price reaches
            // priceText, which returns the same text.
            if (this.sellBike.bike.Price != null) {
                holder.bikePrice.setText(priceText(this.sellBike.bike.Currency, this.sellBike.bike.Price));
            } else {
                holder.bikePrice.setText("Preis auf Anfrage");
            }

            holder.bikeDate.setText(this.sellBike.dateString);

            // Null mileage falls back to "0 km", as in the other branches.
            if (this.sellBike.bike.getKilometers() != null) {
                holder.kilometers.setText(Api.getNumberFormat().format(this.sellBike.bike.Kilometers) + " km");
            } else {
                holder.kilometers.setText("0 km");
            }

            // Preview rows never show the pro and con boxes.
            holder.postiveContext.setVisibility(View.GONE);
            holder.negativeContext.setVisibility(View.GONE);

        } else  {
            // Header and footer positions on a framed screen are filled by their own holders, so
            // they are skipped here.
            if ((isResultScreen && i == 0) || (isResultScreen && i==getItemCount() - 1)) {
                return;
            }

            if ((isAllBikesSCreen && i == 0) || (isAllBikesSCreen && i==getItemCount() - 1)) {
                return;
            }

            final CuriousItemViewHolder holder = (CuriousItemViewHolder) viewHolder;
            holder.bikeImage.setImageResource(R.drawable.placeholder);
            // On framed screens, items sit one below the header. With 10 results getItemCount is
            // 12: positions 1 to 10 map to indexes 0 to 9, and 11 is the footer.
            final PelnoVelAPI.BikeSearchResultEntry bike = itemList.get(isResultScreen || isAllBikesSCreen ? i-1 : i);
            // Unlike the favorites branch, each field here has an else that clears or hides it, so
            // a recycled row shows nothing from the bike it held before.
            if (bike.BikeModelAddition != null) {
                holder.subTitle.setVisibility(View.VISIBLE);
                holder.subTitle.setText(bike.BikeModelAddition);
            } else {
                holder.subTitle.setVisibility(View.GONE);
            }
            if (bike.DriveType != null) {
                holder.chainValue.setText(bike.DriveType);
            } else {
                holder.chainValue.setText("");
            }
            if (bike.UsedOrNew != null) {
                holder.usedValue.setText(bike.UsedOrNew);
            } else {
                holder.usedValue.setText("");
            }
            if (bike.CubicCapacity != null) {
                holder.engine.setText(Api.getNumberFormat().format(bike.CubicCapacity) + " ccm");
            } else {
                holder.engine.setText("");
            }
            if (bike.PowerHP != null) {
                // Power is rounded to a whole number with %.0f instead of Api's NumberFormat, so
                // 47.6 shows as "48 PS".
                holder.power.setText(String.format("%.0f PS", bike.PowerHP.doubleValue()));
            } else {
                holder.power.setText("");
            }
            if (bike.Location != null && !bike.Location.isEmpty()) {
                holder.location.setText(bike.Location);
                holder.locationImage.setVisibility(View.VISIBLE);
            } else {
                holder.location.setText("");
                holder.locationImage.setVisibility(View.GONE);
            }
            if (bike.RegistrationYear != null) {
                holder.bikeDate.setText(bike.RegistrationYear);
            } else {
                holder.bikeDate.setText("");
            }
            if (bike.Mileage != null) {
                holder.kilometers.setText(Api.getNumberFormat().format(bike.Mileage) + " km");
            } else {
                holder.kilometers.setText("0 km");
            }
            if (bike.BikeModel != null) {
                holder.bikeTitle.setText(bike.BikeModel);
            } else {
                holder.bikeTitle.setText("");
            }

            // Always uses the currency for Api.countryId here, not bike.Currency.
            holder.bikePrice.setText(priceText(Api.currencies[Api.countryId], bike.Price));


            // When ImageUrl is null, the placeholder set at the start of this branch stays.
            String cutUrl = "https:";
            String url = bike.ImageUrl;
            if (url != null) {
                if (url.contains(cutUrl)) {
                    cutUrl = "";
                }
                Picasso.get().load(cutUrl+url).placeholder(R.drawable.placeholder).resize(0, App.PICASSO_RESIZE_CONST).into(holder.bikeImage);
            }

            // The listener captures i from this bind and removes the header offset on framed
            // screens, because openBikeDetail indexes itemList directly.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openBikeDetail(holder.itemView.getContext(), isResultScreen || isAllBikesSCreen ? i-1 : i);
                }
            });

            holder.premium.setVisibility(bike.IsPremium ? View.VISIBLE : View.GONE);

            // The heart mirrors bike.IsFavorite. The add and remove success callbacks flip that
            // flag and redraw the heart on this same holder.
            holder.favoriteImage.setImageResource(bike.IsFavorite ? R.drawable.ic_hearth : R.drawable.ic_heart_empty);

            holder.favoriteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads IsFavorite at tap time, so after a successful add the next tap
                    // removes. Until a request succeeds, the flag and the heart stay as they were.
                    if (!bike.IsFavorite) {
                        addToFavorite(bike, holder);
                    } else {
                        removeFromFavorite(bike, holder);
                    }
                }
            });

            if (bike.FazitPositive != null && !bike.FazitPositive.isEmpty()) {
                holder.positiveText.setText(bike.FazitPositive);
                holder.postiveContext.setVisibility(View.VISIBLE);
            } else {
                holder.postiveContext.setVisibility(View.GONE);
            }

            if (bike.FazitNegative != null && !bike.FazitNegative.isEmpty()) {
                holder.negativeText.setText(bike.FazitNegative);
                holder.negativeContext.setVisibility(View.VISIBLE);
            } else {
                holder.negativeContext.setVisibility(View.GONE);
            }
        }
    }

    /**
     * position must be an itemList index, not an adapter position. favoriteFrom picks the
     * Analytics call: 1 and 2 log BikeId, anything else logs BikeModel. The list goes through the
     * static BikeDetailActivity.withIDs, and the index goes in the "position" extra.
     */
    public void openBikeDetail(Context context, int position) {
        if (favoriteFrom == 1) {
            Analytics.homeCuriousBikeSelect(itemList.get(position).BikeId);
        } else if (favoriteFrom == 2) {
            Analytics.favoriteBikeSelect(itemList.get(position).BikeId);
        } else {
            Analytics.searchOpenDetail(itemList.get(position).BikeModel);
        }
        Intent in = new Intent(context, BikeDetailActivity.class);
        in.putExtra("position", position);
        BikeDetailActivity.withIDs = itemList;
        context.startActivity(in);
    }

    /**
     * Shows the login bottom sheet when Api.isSigned is false. It returns nothing, and both
     * favorite methods send their request right after calling it.
     */
    private void check() {
        if (!Api.isSigned) {
            BottomSheetLoginFragment bottomSheet = new BottomSheetLoginFragment();
            bottomSheet.myActivity = myActivity;
            bottomSheet.show(myActivity.getSupportFragmentManager(), bottomSheet.getTag());
        }
    }

    /**
     * Builds the display price. A null or non-positive price gives "Preis auf Anfrage". Otherwise
     * the result is the currency (or, when null, the one for Api.countryId), a space, the price
     * through Api's NumberFormat and ",-". For example, "EUR" with a price of 0 still gives "Preis
     * auf Anfrage".
     */
    public String priceText(String currency, Double price) {
        if (price !=null && price > 0) {
            return (currency == null ? Api.currencies[Api.countryId] : currency) + " " + Api.getNumberFormat().format(price) + ",-";
        } else {
            return "Preis auf Anfrage";
        }
    }

    /**
     * Sends the add request for bike.BikeId. Only on success is IsFavorite set, the badge raised
     * and this holder's heart filled, so a failed request leaves the row as it was.
     */
    private void addToFavorite(final PelnoVelAPI.BikeSearchResultEntry bike, final CuriousItemViewHolder holder) {
        check();
        PelnoVelAPI.UserBikeFavoritesEntryAdd put = new PelnoVelAPI.UserBikeFavoritesEntryAdd();
        put.BikeId = bike.BikeId;
        Api.put(put , new AsyncResult<PelnoVelAPI.UserBikeFavoritesEntryAddResponse>() {
            @Override
            public void success(PelnoVelAPI.UserBikeFavoritesEntryAddResponse response) {
                super.success(response);

                switch (favoriteFrom) {
                    case 0:
                        Analytics.searchAddFavoriteItem(bike.BikeModel);
                        break;
                    case 1:
                        Analytics.homeCuriousAddFavoriteItem(bike.BikeModel);
                        break;
                    case 2:
                        break;
                }

                bike.IsFavorite = true;
                // myActivity is null in preview mode, hence the check before touching the badge.
                if (myActivity != null)
                    myActivity.increaseFavBadge();
                holder.favoriteImage.setImageResource(bike.IsFavorite ? R.drawable.ic_hearth : R.drawable.ic_heart_empty);
            }

            @Override
            public void error(Exception exception) {
                super.error(exception);
            }
        });
    }

    /**
     * Two chained requests. If the details fetch fails, no delete is sent. Only a successful
     * delete clears IsFavorite, lowers the badge and empties the heart.
     */
    private void removeFromFavorite(final PelnoVelAPI.BikeSearchResultEntry bike, final CuriousItemViewHolder holder) {
        check();
        PelnoVelAPI.BikeDetailsGet get = new PelnoVelAPI.BikeDetailsGet();
        get.CountryId = Api.countryId;
        get.BikeId = bike.BikeId;
        // The favorite id is only known from the bike details, so fetch them before deleting
        Api.send(get , new AsyncResult<PelnoVelAPI.BikeGetDetailsResponse>() {
            @Override
            public void success(final PelnoVelAPI.BikeGetDetailsResponse response) {
                super.success(response);
                PelnoVelAPI.UserBikeFavoritesEntryDelete delete = new PelnoVelAPI.UserBikeFavoritesEntryDelete();
                delete.FavoriteId = response.Entry.FavoriteId;
                Api.delete(delete , new AsyncResult<PelnoVelAPI.UserBikeFavoritesEntryDeleteResponse>() {
                    @Override
                    public void success(PelnoVelAPI.UserBikeFavoritesEntryDeleteResponse response) {
                        super.success(response);
                        // Unlike the add path, removal has a default case, so unknown favoriteFrom
                        // values still log as a search removal.
                        switch (favoriteFrom) {
                            case 0:
                                Analytics.searchRemoveFavoriteItem(bike.BikeModel);
                                break;
                            case 1:
                                Analytics.homeCuriousRemoveFavoriteItem(bike.BikeModel);
                                break;
                            case 2:
                                Analytics.favoriteRemoveFavoriteItem(bike.BikeModel);
                                break;
                            default:
                                Analytics.searchRemoveFavoriteItem(bike.BikeModel);
                                break;
                        }
                        bike.IsFavorite = false;
                        if (myActivity != null)
                            myActivity.decreaseFavBadge();

                        holder.favoriteImage.setImageResource(bike.IsFavorite ? R.drawable.ic_hearth : R.drawable.ic_heart_empty);
                    }

                    @Override
                    public void error(Exception exception) {
                        super.error(exception);
                    }
                });

            }
        });
    }

    /**
     * Header checks run before footer checks. Example: a result screen with 3 bikes has 5 rows
     * typed 2, 1, 1, 1, 3. In favorites mode only position 0 is special, and everything after it
     * is TYPE_ITEM.
     */
    @Override
    public int getItemViewType(int position) {
        if (this.favoriteList != null && isPositionHeader(position)) {
            return TYPE_HEADER;
        } else if (isResultScreen && position==0) {
            return TYPE_RESULT_HEADER;
        } else if (isAllBikesSCreen && position==0) {
            return TYPE_ALL_HEADER;
        } else if (isAllBikesSCreen && getItemCount() - 1== position) {
            return TYPE_ALL_FOOTER;
        }
        else if (isResultScreen && getItemCount() - 1==position) {
            return TYPE_RESULT_FOOTER;
        }else {
            return TYPE_ITEM;
        }
    }

    /**
     * Appends to itemList and announces the range starting one past the old size, the + 1 covering
     * the header row. With 10 items plus 5 new, the size becomes 15 and 5 rows are inserted at
     * position 11, right after the old last item at position 10 and before the footer.
     */
    public void addAll(ArrayList<PelnoVelAPI.BikeSearchResultEntry> list) {
        this.itemList.addAll(list);
        this.notifyItemRangeInserted(this.itemList.size()-list.size()+1, list.size());
    }

    /**
     * Refills the same list object instead of assigning a new one, so any other holder of this
     * reference, such as BikeDetailActivity.withIDs after openBikeDetail, sees the new results.
     * Then it redraws every row.
     */
    public void deleteAndAdd(ArrayList<PelnoVelAPI.BikeSearchResultEntry> list) {
        this.itemList.clear();
        this.itemList.addAll(list);
        this.notifyDataSetChanged();
    }

    /**
     * Counts data rows from the first non-null source: itemList, then favoriteList plus its
     * header, then one preview row. It adds 2 on a framed screen. With no data source, the count
     * is 0, or 2 when framed.
     */
    @Override
    public int getItemCount() {

        int additionalResults = 0;

        if (this.itemList != null) {
            additionalResults = this.itemList.size();
        } else if (this.favoriteList != null) {
            additionalResults = this.favoriteList.size() + 1;
        } else if (this.sellBike != null){
            additionalResults = 1;
        }

        if (isAllBikesSCreen || isResultScreen) {
            additionalResults = additionalResults + 2;
        }
        return additionalResults;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    public void setParams(PelnoVelAPI.BikeSearchParams params) {
        this.params = params;
    }

    /**
     * Set before the user acts, because both the favorite callbacks and openBikeDetail read it
     * when they run.
     */
    public void setFavoriteFrom(int favoriteFrom) {
        this.favoriteFrom = favoriteFrom;
    }

    public int getFavoriteFrom() {
        return favoriteFrom;
    }

    public void setMyActivity(MyActivity myActivity) {
        this.myActivity = myActivity;
    }

    /**
     * Replaces the first "Star-" in the header text with a tinted star icon. The drawable is
     * mutated before tinting so the filter doesn't change other users of the same resource. It
     * gets explicit bounds because ImageSpan draws at those bounds. start > 0 means a marker at
     * index 0, or no marker (-1), leaves the text unchanged.
     */
    public class HeaderFavoriteView extends RecyclerView.ViewHolder {

       public HeaderFavoriteView(View headerView) {
            super(headerView);
           TextView textView = (TextView) headerView.findViewById(R.id.favorite_text);
           String textString = textView.getText().toString();

           Drawable favoriteStar = headerView.getResources().getDrawable(R.drawable.ic_favorite_black);
           favoriteStar.mutate();
           favoriteStar.setColorFilter(new PorterDuffColorFilter(0xffC6CACD, PorterDuff.Mode.SRC_ATOP));
           favoriteStar.setBounds(0,0,favoriteStar.getIntrinsicWidth(), favoriteStar.getIntrinsicHeight());
           ImageSpan iconStar = new ImageSpan(favoriteStar, DynamicDrawableSpan.ALIGN_BOTTOM);

           Spannable spannablContent = new SpannableString(textString);
           int start = textString.indexOf("Star-");
           if (start > 0) {
               spannablContent.setSpan(iconStar,start,start+5,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

               textView.setText(spannablContent);
           }
        }
    }

    /**
     * Sets up the whole result header in its constructor, reading adapter fields at that moment.
     * totalCount feeds the title, hardlinkSpion the hardlink block, and isCollection with
     * collection the collection block. Taps on sort, filter, spion, share and the description
     * expanders route to the methods below.
     */
    public class HeaderResultView extends RecyclerView.ViewHolder {

        RelativeLayout resultHeaderFilter;
        ImageView collectionTitlePhoto;
        LinearLayout collectionHeader;
        RelativeLayout alleContext;
        RelativeLayout shareContext;
        ImageView textExpander;
        TextView description;
        CircleImageView profilePhoto;
        BoldTextview authorName;
        android.widget.TextView authorText;
        BoldTextview collectionTitle;
        LinearLayout spionBox;
        LinearLayout sortBox;
        CardView emptyCard;
        android.widget.TextView title;
        android.widget.TextView spionText;
        LinearLayout redactorProfilecontent;
        LinearLayout hardlinkContext;
        RelativeLayout hardlinkVideoContext;
        ImageView hardlinkPlayImage;
        TextView hardlinkDescription;
        ImageView hardlinkDescriptionMore;

        /**
         * One expanded state shared by both description expanders, so toggling one also flips the
         * state the other acts on next.
         */
        private boolean isMoreText = false;

        private RelativeLayout videoContext;
        private RecyclerView modelRecycler;
        private RecyclerView tagRecycler;

        public HeaderResultView(View headerView) {
            super(headerView);

            resultHeaderFilter = (RelativeLayout)headerView.findViewById(R.id.result_header_filter);
            collectionTitlePhoto = (ImageView)headerView.findViewById(R.id.result_title_photo);
            collectionHeader = (LinearLayout)headerView.findViewById(R.id.result_collection_header);
            alleContext = (RelativeLayout)headerView.findViewById(R.id.result_alle_context);
            shareContext = (RelativeLayout)headerView.findViewById(R.id.result_share_context);
            textExpander = (ImageView) headerView.findViewById(R.id.result_header_description_more);
            description = (TextView)headerView.findViewById(R.id.result_header_description);
            profilePhoto = (CircleImageView)headerView.findViewById(R.id.result_profile_image);
            authorName = (BoldTextview)headerView.findViewById(R.id.result_author_name);
            authorText = (android.widget.TextView)headerView.findViewById(R.id.result_author_text);
            collectionTitle = (BoldTextview)headerView.findViewById(R.id.result_collection_title);
            spionBox = (LinearLayout)headerView.findViewById(R.id.result_spion_box);
            sortBox = (LinearLayout)headerView.findViewById(R.id.result_sort_box);
            emptyCard = (CardView)headerView.findViewById(R.id.result_empty_context);
            title = (android.widget.TextView)headerView.findViewById(R.id.result_text_count);
            spionText = (android.widget.TextView)headerView.findViewById(R.id.result_spion_text);
            redactorProfilecontent = (LinearLayout)headerView.findViewById(R.id.readactor_profile_content);
            hardlinkContext = (LinearLayout)headerView.findViewById(R.id.hardlink_context);
            hardlinkVideoContext = (RelativeLayout)headerView.findViewById(R.id.hardlink_video_context);
            hardlinkPlayImage = (ImageView)headerView.findViewById(R.id.hardlink_play_image);
            hardlinkDescription = (TextView)headerView.findViewById(R.id.hardlink_description);
            hardlinkDescriptionMore = (ImageView)headerView.findViewById(R.id.hardlink_description_more);


            if (totalCount >= 0) {
                title.setText(headerView.getContext().getString(R.string.title_activity_results, Api.getNumberFormat().format(totalCount)));
            }
            if (totalCount==-2) {
                title.setText(headerView.getContext().getString(R.string.title_activity_results, 0));
            }
            videoContext = (RelativeLayout)headerView.findViewById(R.id.result_video_context);

            modelRecycler = (RecyclerView) headerView.findViewById(R.id.result_model_recycler);
            modelRecycler.setLayoutManager(new LinearLayoutManager(headerView.getContext(), LinearLayoutManager.HORIZONTAL,false));
            modelRecycler.setAdapter(modelRecyclerItems);
            if (modelRecyclerItems != null)
                modelRecyclerItems.notifyDataSetChanged();

            // Without selected tags, the tag recycler gets no layout manager or adapter.
            if (hasSelectedTags) {
                tagRecycler = (RecyclerView) headerView.findViewById(R.id.result_tag_recycler);
                tagRecycler.setLayoutManager(new LinearLayoutManager(headerView.getContext(), LinearLayoutManager.HORIZONTAL,false));
                tagRecycler.setAdapter(tagRecyclerItems);
            }


            sortBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sortListener != null)
                        sortListener.onSortClick();
                }
            });

            resultHeaderFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFilterClick();
                }
            });

            spionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSaveToSpion();
                }
            });

            spionBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSaveToSpion();
                }
            });

            shareContext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShareClick();
                }
            });

            textExpander.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMoreTextHeaderClick();
                }
            });

            description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMoreTextHeaderClick();
                }
            });

            hardlinkDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMoreHardlinkTextHeaderClick();
                }
            });

            hardlinkDescriptionMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMoreHardlinkTextHeaderClick();
                }
            });

            // The hardlink block shows the collection header area. It only sets the description
            // when it is non-empty, and shows the video row only when a video URL exists, which
            // then opens in WebViewActivity under the "videoURL" extra.
            if (hardlinkSpion != null) {
                collectionHeader.setVisibility(View.VISIBLE);
                if (hardlinkSpion.Description != null && !hardlinkSpion.Description.isEmpty()) {
                    hardlinkDescription.setText(hardlinkSpion.Description);
                }
                if (hardlinkSpion.YoutubeVideoUrl != null && !hardlinkSpion.YoutubeVideoUrl.isEmpty()) {
                    hardlinkVideoContext.setVisibility(View.VISIBLE);
                    hardlinkVideoContext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(itemView.getContext(), WebViewActivity.class);
                            intent.putExtra("videoURL", hardlinkSpion.YoutubeVideoUrl);
                            itemView.getContext().startActivity(intent);
                        }
                    });
                } else {
                    hardlinkVideoContext.setVisibility(View.GONE);
                }

                // Hardlink headers hide the editor profile; the collection block below fills it
                // instead.
                redactorProfilecontent.setVisibility(View.GONE);

                collectionTitle.setText(hardlinkSpion.InfoText1);
                if (hardlinkSpion.Imageurl != null) {
                    String cutUrl = "https:";
                    if (hardlinkSpion.Imageurl.contains(cutUrl)) {
                        cutUrl = "";
                    }
                    collectionTitlePhoto.setVisibility(View.VISIBLE);
                    Picasso.get().load(cutUrl+hardlinkSpion.Imageurl)
                            .placeholder(R.drawable.placeholder).fit().centerCrop().
                            into(collectionTitlePhoto);
                }
            } else {
                hardlinkContext.setVisibility(View.GONE);
                hardlinkVideoContext.setVisibility(View.GONE);
            }

            // Runs after the hardlink block, so when both apply, the collection's title, and its
            // title image when present, replace the hardlink's.
            if (CuriousItemAdapter.this.isCollection) {
                // A collection screen without collection data keeps the layout's default header.
                if (CuriousItemAdapter.this.collection == null)
                    return;

                spionBox.setVisibility(View.GONE);
                shareContext.setVisibility(View.VISIBLE);
                collectionHeader.setVisibility(View.VISIBLE);
                collectionTitle.setText(CuriousItemAdapter.this.collection.Title);
                if (CuriousItemAdapter.this.collection.Description != null &&
                        !CuriousItemAdapter.this.collection.Description.isEmpty()) {
                    description.setVisibility(View.VISIBLE);
                    description.setText(CuriousItemAdapter.this.collection.Description);
                } else {
                    // No description hides both the text and its expander arrow.
                    hideMoreTextVisibility();
                }

                if (CuriousItemAdapter.this.collection.VideoLink != null && !CuriousItemAdapter.this.collection.VideoLink.isEmpty()) {
                    videoContext.setVisibility(View.VISIBLE);
                    videoContext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(itemView.getContext(), WebViewActivity.class);
                            intent.putExtra("videoURL", CuriousItemAdapter.this.collection.VideoLink);
                            itemView.getContext().startActivity(intent);
                        }
                    });
                }
                // An external link shows the share and alle areas. The alle tap opens the link
                // with ACTION_VIEW in whichever app handles that URI.
                if (CuriousItemAdapter.this.collection.ExternalLink != null && !CuriousItemAdapter.this.collection.ExternalLink.isEmpty()) {
                    shareContext.setVisibility(View.VISIBLE);
                    alleContext.setVisibility(View.VISIBLE);
                    alleContext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            itemView.getContext().startActivity(
                                    new Intent(Intent.ACTION_VIEW, Uri.parse(CuriousItemAdapter.this.collection.ExternalLink)));
                        }
                    });
                }

                if (CuriousItemAdapter.this.collection.TitleImage != null) {
                    String cutUrl = "https:";
                    if (CuriousItemAdapter.this.collection.TitleImage.contains(cutUrl)) {
                        cutUrl = "";
                    }
                    Picasso.get().load(cutUrl+CuriousItemAdapter.this.collection.TitleImage).placeholder(R.drawable.placeholder).fit().centerCrop().into(collectionTitlePhoto);

                }

                if (CuriousItemAdapter.this.collection.EditorImage != null) {
                    String cutUrl = "https:";
                    if (CuriousItemAdapter.this.collection.EditorImage.contains(cutUrl)) {
                        cutUrl = "";
                    }
                    Picasso.get().load(cutUrl+CuriousItemAdapter.this.collection.EditorImage).placeholder(R.drawable.placeholder).fit().centerCrop().into(profilePhoto);
                }

                // The editor name falls back to empty text when null.
                authorName.setText(CuriousItemAdapter.this.collection.EditorName != null ?
                        CuriousItemAdapter.this.collection.EditorName : "");
            }
        }

        private void hideMoreTextVisibility() {
            description.setVisibility(View.GONE);
            textExpander.setVisibility(View.GONE);
        }

        /**
         * Toggles the description by animating maxLines over 200 ms, with ObjectAnimator calling
         * setMaxLines through the "maxLines" property name. Expanding goes to 100 lines and hides
         * the arrow. Collapsing goes back to 3, shows the arrow and ellipsizes the end.
         */
        public void onMoreTextHeaderClick() {
            this.isMoreText = !this.isMoreText;

            if (this.isMoreText) {
                ObjectAnimator animation = ObjectAnimator.ofInt(description, "maxLines", 100);
                animation.setDuration(200);
                animation.start();

                textExpander.setVisibility(View.GONE);

            } else {
                ObjectAnimator animation = ObjectAnimator.ofInt(description, "maxLines", 3);
                animation.setDuration(200);
                animation.start();

                textExpander.setVisibility(View.VISIBLE);

                description.setEllipsize(TextUtils.TruncateAt.END);
            }
        }

        /**
         * Same toggle for the hardlink description, driven by the same isMoreText flag as the
         * collection description.
         */
        public void onMoreHardlinkTextHeaderClick() {
            this.isMoreText = !this.isMoreText;

            if (this.isMoreText) {
                ObjectAnimator animation = ObjectAnimator.ofInt(hardlinkDescription, "maxLines", 100);
                animation.setDuration(200);
                animation.start();

                hardlinkDescriptionMore.setVisibility(View.GONE);

            } else {
                ObjectAnimator animation = ObjectAnimator.ofInt(hardlinkDescription, "maxLines", 3);
                animation.setDuration(200);
                animation.start();

                hardlinkDescriptionMore.setVisibility(View.VISIBLE);

                hardlinkDescription.setEllipsize(TextUtils.TruncateAt.END);
            }
        }

        /**
         * Handles both spion taps. Signed-out users get the login sheet and nothing is saved.
         * Otherwise a name prompt opens, passing the existing spion's InfoText1 (or null), and the
         * entered value goes to onSaveToSpion(String).
         */
        public void onSaveToSpion() {
            if (!Api.isSigned) {
                BottomSheetLoginFragment bottomSheet = new BottomSheetLoginFragment();
                bottomSheet.myActivity = CuriousItemAdapter.this.myActivity;
                bottomSheet.show(CuriousItemAdapter.this.myActivity.getSupportFragmentManager(),
                        bottomSheet.getTag());
                return;
            }

            PromptDialogBuilder.OnClickListener onPromptClickListener = new PromptDialogBuilder.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int actionId, String value) {
                    onSaveToSpion(value);
                }
            };

            PromptDialogBuilder promptDialog = PromptDialogBuilder.promptDialog(itemView.getContext(), R.string.bikespion_prompttitle,
                    CuriousItemAdapter.this.spion != null ? CuriousItemAdapter.this.spion.InfoText1 : null, onPromptClickListener);

            promptDialog.dialog.show();
        }

        /**
         * Confirmation after either save path. OK only closes the dialog.
         */
        public void successSaving() {
            new AlertDialog.Builder(itemView.getContext())
                    .setTitle(R.string.spion_added_title)
                    .setMessage(R.string.spion_added_message)
                    .setPositiveButton(R.string.ok, null).create().show();
        }

        /**
         * With an existing spion, updates it by id with the current params and returns; otherwise
         * creates one for Api.countryId. A null or whitespace-only name leaves the name unset in
         * either request. Failures show through myActivity when it is present.
         */
        private void onSaveToSpion(String name) {
            
            if (CuriousItemAdapter.this.spion != null) {
                PelnoVelAPI.UserBikeSpionEntryUpdate update = new PelnoVelAPI.UserBikeSpionEntryUpdate();
                update.setBikeSpionId(CuriousItemAdapter.this.spion.getId());
                update.setSearchParams(CuriousItemAdapter.this.params);

                if (name != null && !name.trim().isEmpty()) {
                    update.setName(name);
                }

                Api.send(update, new AsyncResult<PelnoVelAPI.UserBikeSpionEntryUpdateResponse>() {
                    @Override
                    public void success(PelnoVelAPI.UserBikeSpionEntryUpdateResponse response) {
                        super.success(response);
                        Analytics.searchSaveSpion();
                        // After an update, only the spion screen is flagged for reload; the create
                        // path below also flags HomeActivity.
                        BikeSpionActivity.reloadSpion = true;

                        successSaving();
                    }

                    @Override
                    public void error(Exception exception) {
                        super.error(exception);
                        if (myActivity != null)
                            myActivity.showErrorMessage(exception);
                    }
                });

                // Returning here keeps an update from also creating a second spion.
                return;
            }
                
            // This local spion shadows the adapter field for the rest of the method, which is why
            // the field is reached through CuriousItemAdapter.this above.
            PelnoVelAPI.BikeSearchSaveSearchIntoBikeSpion spion = new PelnoVelAPI.BikeSearchSaveSearchIntoBikeSpion();
            spion.CountryId = Api.countryId;
            spion.SearchParams = CuriousItemAdapter.this.params;
            if (name != null && !name.trim().isEmpty()) {
                spion.setName(name);
            }
            Api.send(spion, new AsyncResult<PelnoVelAPI.BikeSearchSaveSearchIntoBikeSpionResponse>() {
                @Override
                public void success(PelnoVelAPI.BikeSearchSaveSearchIntoBikeSpionResponse response) {
                    super.success(response);
                    Analytics.searchSaveSpion();
                    HomeActivity.reloadSpion = true;
                    BikeSpionActivity.reloadSpion = true;

                    successSaving();
                }

                @Override
                public void error(Exception exception) {
                    super.error(exception);
                    if (myActivity != null)
                        myActivity.showErrorMessage(exception);
                }
            });
        }

        /**
         * Hands params to NewSearchActivity through its static withParams rather than an extra,
         * set before startActivity so the new screen finds them.
         */
        public void onFilterClick() {
            Intent in = new Intent(itemView.getContext(), NewSearchActivity.class);
            NewSearchActivity.withParams = CuriousItemAdapter.this.params;
            itemView.getContext().startActivity(in);
        }

        /**
         * Shares only on a collection screen whose collection has a TPSFrontendUrl, and does
         * nothing otherwise. It sends that URL as plain text, with the title as both subject and
         * chooser title.
         */
        public void onShareClick() {

            if (!CuriousItemAdapter.this.isCollection || CuriousItemAdapter.this.collection == null ||
                    CuriousItemAdapter.this.collection.TPSFrontendUrl == null) {
                return;
            }

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, CuriousItemAdapter.this.collection.Title);
            sendIntent.putExtra(Intent.EXTRA_TEXT, CuriousItemAdapter.this.collection.TPSFrontendUrl);
            itemView.getContext().startActivity(Intent.createChooser(
                    sendIntent, CuriousItemAdapter.this.collection.Title));
        }
    }

    /**
     * Footer with nothing to bind; its layout alone is shown.
     */
    public class FooterResultView extends RecyclerView.ViewHolder {

        public FooterResultView(View footerView) {
            super(footerView);
        }
    }

    /**
     * Reads allBikeTagTitle and allBikeTags once, when created, building a new TagItemAdapter each
     * time a holder is made.
     */
    public class HeaderAllView extends RecyclerView.ViewHolder {

        public BoldTextview title;
        public RecyclerView tagRecycler;

        public HeaderAllView(View headerView) {
            super(headerView);

            title = (BoldTextview)headerView.findViewById(R.id.all_bikes_tag_title);
            title.setText(CuriousItemAdapter.this.allBikeTagTitle);

            tagRecycler = (RecyclerView) headerView.findViewById(R.id.all_bike_tag_recycler);
            tagRecycler.setLayoutManager(
                    new LinearLayoutManager(headerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            TagItemAdapter tagRecyclerItems = new TagItemAdapter(
                    CuriousItemAdapter.this.allBikeTags, headerView.getContext());
            tagRecycler.setAdapter(tagRecyclerItems);

        }
    }

    /**
     * The button opens NewSearchActivity with no extras and without setting
     * NewSearchActivity.withParams.
     */
    public class FooterAllView extends RecyclerView.ViewHolder {

        public FooterAllView(View footerView) {
            super(footerView);

            Button searchButton = (Button)footerView.findViewById(R.id.all_bikes_button);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemView.getContext().startActivity(new Intent(itemView.getContext(), NewSearchActivity.class));
                }
            });
        }
    }


    /**
     * Looks up every results_item view once per inflated row. Some fields differ from their ids:
     * chainValue is detail_sellertext and usedValue is detail_biketypetext, which the bind code
     * fills with the drive type and the used/new text.
     */
    public class CuriousItemViewHolder extends RecyclerView.ViewHolder {
        protected ImageView bikeImage;
        protected android.widget.TextView bikeTitle;
        protected android.widget.TextView positiveText;
        protected android.widget.TextView negativeText;
        protected ImageView favoriteImage;
        protected android.widget.TextView bikePrice;
        protected android.widget.TextView location;
        protected android.widget.TextView power;
        protected android.widget.TextView kilometers;
        protected android.widget.TextView engine;
        protected android.widget.TextView bikeDate;
        protected android.widget.TextView usedValue;
        protected android.widget.TextView chainValue;
        protected RelativeLayout postiveContext;
        protected RelativeLayout negativeContext;
        protected ImageView premium;
        protected ImageView locationImage;
        protected android.widget.TextView subTitle;
        protected RelativeLayout resultItemContext;

        public CuriousItemViewHolder(View itemView) {
            super(itemView);
            bikeImage = (ImageView)itemView.findViewById(R.id.result_imageview);
            bikeTitle = (android.widget.TextView)itemView.findViewById(R.id.result_text1);
            positiveText = (android.widget.TextView)itemView.findViewById(R.id.result_positive_text);
            negativeText = (android.widget.TextView)itemView.findViewById(R.id.result_negative_text);
            favoriteImage = (ImageView)itemView.findViewById(R.id.result_favoritebtn);
            bikePrice = (android.widget.TextView)itemView.findViewById(R.id.result_pricetext);
            location = (android.widget.TextView)itemView.findViewById(R.id.result_location);
            power = (android.widget.TextView)itemView.findViewById(R.id.detail_powertext);
            kilometers = (android.widget.TextView)itemView.findViewById(R.id.detail_kolometertext);
            engine = (android.widget.TextView)itemView.findViewById(R.id.detail_enginesizetext);
            bikeDate = (android.widget.TextView)itemView.findViewById(R.id.detail_registrationtext);
            usedValue = (android.widget.TextView)itemView.findViewById(R.id.detail_biketypetext);
            chainValue = (android.widget.TextView)itemView.findViewById(R.id.detail_sellertext);
            postiveContext = (RelativeLayout)itemView.findViewById(R.id.result_positive_context);
            negativeContext = (RelativeLayout)itemView.findViewById(R.id.result_negative_context);
            premium = (ImageView)itemView.findViewById(R.id.result_premiumtext);
            locationImage = (ImageView) itemView.findViewById(R.id.result_location_image);
            subTitle = (android.widget.TextView)itemView.findViewById(R.id.result_subtitle);
            resultItemContext = (RelativeLayout)itemView.findViewById(R.id.result_item_context);

        }
    }
}
