/*
 * Shows one or more bike listings in a swipeable pager and handles the actions a viewer can take
 * on the current one. onCreate builds the list of SimpleBike summaries from saved state, from
 * static fields set by the caller, from a link path or from a notification extra, and BikesAdapter
 * then makes one BikeFragment per entry. Each fragment fills its page from the summary at once,
 * then from the full Bike. It takes that Bike from the shared loadedBikes cache or fetches it and
 * stores it there, then requests similar bikes. The menu and button handlers read the current
 * page's summary, look up its Bike in that same cache and mostly return early while it is still
 * absent.
 */
package com.pelmeren.marketplace;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.pelmeren.marketplace.model.Bike;
import com.pelmeren.marketplace.model.SimpleBike;
import com.pelmeren.marketplace.support.Analytics;
import com.pelmeren.marketplace.support.Api;
import com.pelmeren.marketplace.support.BottomSheetLoginFragment;
import com.pelmeren.marketplace.support.MyActivity;
import com.pelmeren.marketplace.support.MyScrollView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extends MyActivity, whose helpers showProgress, showErrorMessage, showNetworkError, showAlert,
 * customizeAlertDialog and fixTabbar are used here.
 */
public class DetailActivity extends MyActivity {

    /**
     * Pager entries in page order: index i backs page i, and getCount returns its size. The list
     * is saved across recreation, so its entries must be serializable.
     */
    ArrayList<SimpleBike> simpleBikes;

    BikesAdapter bikesAdapter;

    /**
     * Hand-off from the starting screen: a caller sets one of these statics before starting the
     * activity, since no intent extra carries them. onCreate clears openWithBikes and openWithBike
     * after reading them. openPosition selects the first page shown.
     */
    public static ArrayList<SimpleBike> openWithBikes;
    public static int openPosition;
    public static Bike openWithBike;
    public static SimpleBike openWithSimpleBike;
    /**
     * Makes the automatic Facebook share run at most once per screen. Every fragment in the
     * pager checks and sets this same static flag.
     */
    public static Boolean fbshared = false;

    /**
     * Bike cache keyed by bike id, read by the fragments and by the action handlers. It is
     * assigned only to ownBikes of whichever screen last ran onCreate, onResume or
     * onActivityResult.
     */
    static HashMap<Integer, Bike> loadedBikes;
    /**
     * This screen's own cache. It is final, so clearing it after an edit affects only this screen.
     */
    private final HashMap<Integer, Bike> ownBikes = new HashMap<>();

    @BindView(R.id.detail_pager)
    ViewPager pager;

    private ShareActionProvider mShareActionProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        fixTabbar();
        // opened from a bike link: take id and title from the path
        String dataString = getIntent().getDataString();
        // Example: once the fixed prefix is removed, a path of 123-honda-cb splits into the id 123
        // and the slug honda-cb, which gives infoText1 "Honda Cb". The split limit of 2 keeps
        // later dashes inside the slug.
        if (dataString != null) {
            Log.d("detailintent", getIntent().getDataString());
            String path = getIntent().getData().getEncodedPath();
            path = path.replace("/gebrauchtes-motorrad-", "");
            String[] parts = path.split("-",2);
            // matches() must cover the whole string. An id part containing any non-digit skips
            // link handling and leaves openWithSimpleBike as it was.
            if (parts[0].matches("^[0-9]+")) {

                int bikeId = Integer.valueOf(parts[0]);
                Log.d("detail", "bike id "+bikeId);

                SimpleBike sb = new SimpleBike();
                sb.bikeId = bikeId;
                // A path with no slug gives an empty array and so an empty infoText1, which
                // showBikeInfo later replaces with brand and model.
                String[] partsText = parts.length > 1 ? parts[1].split("-") : new String[0];
                for (int i=0; i<partsText.length; ++i) {
                    // Empty pieces, from doubled or trailing dashes, are skipped because
                    // substring(0,1) would throw on an empty string.
                    if (partsText[i].isEmpty()) continue;
                    partsText[i] = partsText[i].substring(0,1).toUpperCase() + partsText[i].substring(1);
                }
                sb.infoText1 = TextUtils.join(" ", partsText);
                sb.infoText2 = "";
                // infoText3 fills the price text until the full bike arrives. A null imageUrl lets
                // showBikeInfo load the bike's first image instead.
                sb.infoText3 = "-";
                sb.imageUrl = null;

                // Stored in the static so the SimpleBike branch below picks it up, unless saved
                // state, a list or a full bike is present and checked first.
                openWithSimpleBike = sb;
            }
        } else if (getIntent().getExtras() != null) {
            Log.d("detailextras", getIntent().getExtras().keySet().toString());
        }

        // Reset for every new screen so it can auto-share again, but not when a shared screen is
        // recreated. The shared cache points at this screen's own map, here and on resume, so
        // earlier screens keep their bikes.
        if (savedInstanceState == null) fbshared = false;
        loadedBikes = ownBikes;
        simpleBikes = new ArrayList<>();

        // The sources are checked in a fixed order: the saved pages of a recreated screen, list,
        // full bike, SimpleBike, then notification extra. Only the first one present is used.
        if (savedInstanceState != null) {
            // The cast assumes the bundle holds the list written by onSaveInstanceState.
            simpleBikes = (ArrayList<SimpleBike>) savedInstanceState.getSerializable("simpleBikes");
        } else if (openWithBikes != null) {
            simpleBikes = new ArrayList<>(openWithBikes);
            openWithBikes = null;
            // ArrayList.remove(Object) drops only the first null entry, if there is one.
            simpleBikes.remove(null);
        } else if (openWithBike != null) {
            // A full Bike goes straight into the cache, so its page shows without a network call.
            // The summary is derived from it; for example, a price of 4500 gives infoText3 "4500".
            // openPosition is reset because there is only one page.
            Bike bike = openWithBike;
            openWithBike = null;
            SimpleBike sb = new SimpleBike();
            sb.bikeId = bike.id;
            sb.imageUrl = (bike.imageUrls != null && !bike.imageUrls.isEmpty()) ? bike.imageUrls.get(0) : null;
            sb.infoText3 = String.valueOf(bike.price);
            sb.infoText1 = bike.brandName + " " + ((bike.modelName != null) ? bike.modelName : "") ;
            simpleBikes.add(sb);
            loadedBikes.put(bike.id, bike);
            openPosition = 0;
        } else if (openWithSimpleBike != null) {
            simpleBikes = new ArrayList<>();
            SimpleBike sb = openWithSimpleBike;
            simpleBikes.add(sb);
            openWithBikes = null;
        } else if (getIntent().getStringExtra("got_notification") != null) {
            // The extra is parsed as a bike id, and a non-numeric value gives id 0. showBikeInfo
            // replaces the "-" title with brand and model once the bike loads.
            simpleBikes = new ArrayList<>();
            SimpleBike sb = new SimpleBike();
            try {
                sb.bikeId = Integer.parseInt(getIntent().getStringExtra("got_notification"));
            } catch (NumberFormatException e) {
                sb.bikeId = 0;
            }
            sb.imageUrl = null;
            sb.infoText1 = "-";
            sb.infoText2 = "-";
            sb.infoText3 = "-";
            simpleBikes.add(sb);

        }

        // If no source was present, simpleBikes stays empty, the pager has no pages and
        // onCreateOptionsMenu returns false.
        bikesAdapter = new BikesAdapter(getSupportFragmentManager());

        pager.setAdapter(bikesAdapter);

        // false jumps to the page without animation. ViewPager clamps a position past the last
        // page to the last page.
        pager.setCurrentItem(openPosition, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A similar-bike click opens another DetailActivity, which points the static at its own
        // map. Resetting it here makes this screen's handlers and fragments read their own cache
        // again after returning.
        loadedBikes = ownBikes;
        Analytics.trackScreen("Detail");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only summaries are saved. Full Bike objects are not, so after recreation each page
        // fetches its bike again.
        outState.putSerializable("simpleBikes", simpleBikes);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate menu resource file.
        getMenuInflater().inflate(R.menu.menu_detail, menu);

        MenuItem item = menu.findItem(R.id.menu_action_edit);

        // Return true to display menu
        int position = pager.getCurrentItem();
        // Returning false when the current position has no entry, as with an empty pager, keeps
        // the menu from showing.
        if (position >= simpleBikes.size()) return false;
        SimpleBike sb = simpleBikes.get(position);

        // Edit stays hidden until the current bike is in the cache. After that it shows only if
        // the bike's seller id equals Api.userid. setPrimaryItem re-runs this through
        // invalidateOptionsMenu on each page change.
        if (loadedBikes.get(sb.bikeId)!=null && loadedBikes.get(sb.bikeId).sellerId == Api.userid) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }

        return true;
    }

    private void setShareIntent(Intent shareIntent) {
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(shareIntent);
        }
    }

    private void shareBike(SimpleBike sb) {
        // Sends the cached bike's link as text, with the summary title as subject and chooser
        // title. Nothing happens until the bike is loaded.
        Bike bike = loadedBikes.get(sb.bikeId);
        if (bike==null) return;
        Analytics.detailShare(sb.infoText1);

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, sb.infoText1);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, bike.bikeUrl);
        startActivity(Intent.createChooser(sharingIntent, sb.infoText1));
    }

    private void editBike(SimpleBike sb) {
        // The bike is handed to the edit screen through its static withBike field rather than
        // through the intent.
        Bike bike = loadedBikes.get(sb.bikeId);
        if (bike==null) return;
        Analytics.detailEdit(sb.infoText1);
        Intent myIntent = new Intent(this, NewListingContactsActivity.class);
        NewListingContactsActivity.withBike = bike;
        // The request code is matched in onActivityResult to reload after editing.
        startActivityForResult(myIntent, NewListingActivity.REQUESTCODE_EDITBIKE);
    }

    private void deleteBike(SimpleBike sb) {

        // Asks for confirmation first, and only OK sends the removal. An error body shows the
        // server message and keeps the screen open, success closes the screen, and a network
        // failure shows an error. The progress dialog is cancelled in every outcome.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.delete_confirm)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final ProgressDialog dlg = showProgress();
                        Api.bikeRemove(sb, new Callback() {
                            @Override
                            public void onResponse(Call call, Response response) {
                                dlg.cancel();
                                if (response.errorBody() != null) {
                                    showErrorMessage(response.errorBody());
                                    return;
                                }
                                Analytics.detailDelete(sb.infoText1);
                                DetailActivity.this.finish();
                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                dlg.cancel();
                                showNetworkError();
                            }
                        });
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .setCancelable(true)
                .create();
        dialog.show();

        // Runs after show(), once the dialog's views have been created.
        customizeAlertDialog(dialog);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // After a successful edit the cache is emptied. Because getItemPosition returns
        // POSITION_NONE, every page is then rebuilt, and each new fragment misses the cache and
        // fetches the edited bike.
        if (requestCode==NewListingActivity.REQUESTCODE_EDITBIKE && resultCode==RESULT_OK) {
            loadedBikes = ownBikes;
            loadedBikes.clear();
            bikesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.menu_action_share) {
            int pos = pager.getCurrentItem();
            shareBike(simpleBikes.get(pos));
            return true;
        }
        if (id == R.id.menu_action_edit) {
            int pos = pager.getCurrentItem();
            final SimpleBike sb = simpleBikes.get(pos);
            // The item order fixes the index check below: 0 is delete and any other index is edit.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setItems(new String[]{getString(R.string.delete), getString(R.string.edit)}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which==0) {
                                deleteBike(sb);
                            } else {
                                editBike(sb);
                            }
                        }
                    })
                    .create();
            dialog.show();
            customizeAlertDialog(dialog);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Also called from the fragment's phone-number click, with that view as btn, which is not
     * read. If no app resolves ACTION_DIAL, nothing is started.
     */
    public void doPhone(View btn) {
        Log.d("detail", "open phone");
        int pos = pager.getCurrentItem();
        SimpleBike sb = simpleBikes.get(pos);
        Bike bike = loadedBikes.get(sb.bikeId);
        if (bike==null) return;
        Analytics.detailCallSellerIcon(sb.infoText1);

        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + bike.seller.phone));
        Log.d("detail", "tel:" + bike.seller.phone);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    public void doMessage(View btn) {
        Log.d("detail", "open message");
        int pos = pager.getCurrentItem();
        SimpleBike sb = simpleBikes.get(pos);
        Bike bike = loadedBikes.get(sb.bikeId);
        if (bike==null) return;
        Analytics.detailOpenMessage(sb.infoText1);

        Log.d("detail", "opening message");
        Intent myIntent = new Intent(DetailActivity.this, MessageActivity.class);
        // The bike is handed to the message screen through its static withBike field.
        MessageActivity.withBike = bike;
        startActivity(myIntent);
    }


    /**
     * Opens a fixed web page. The bike only has to be loaded and is not otherwise used. With no
     * app to view the page, the exception is caught and nothing happens.
     */
    public void doReportLink(View btn) {

        int pos = pager.getCurrentItem();
        SimpleBike sb = simpleBikes.get(pos);
        Bike bike = loadedBikes.get(sb.bikeId);
        if (bike == null) return;

        Intent myIntent = new Intent(Intent.ACTION_VIEW);
        myIntent.setData(Uri.parse("https://www.1000ps.at/businessnews-3002576-achtung-gebrauchtkauf"));
        try {
            startActivity(myIntent);
        } catch (ActivityNotFoundException e) {
        }
    }


    public void doReportAction(View btn) {
        Log.d("detail", "open report");
        int pos = pager.getCurrentItem();
        SimpleBike sb = simpleBikes.get(pos);
        Bike bike = loadedBikes.get(sb.bikeId);
        if (bike==null) return;

        Log.d("detail", "opening report");
        Intent myIntent = new Intent(DetailActivity.this, ReportActivity.class);
        // As with messages, the bike reaches the report screen through a static field.
        ReportActivity.withBike = bike;
        startActivity(myIntent);
    }


    public void doFavorite(final View clickView) {
        Log.d("detail", "do favorite");
        int pos = pager.getCurrentItem();
        final SimpleBike sb = simpleBikes.get(pos);
        final Bike bike = loadedBikes.get(sb.bikeId);

        // The sign-in check comes before the bike check, so a signed-out user gets the login sheet
        // even while the bike is still loading.
        if (Api.userid==0) {
            BottomSheetLoginFragment bottomSheetDialogFragment = new BottomSheetLoginFragment();
            bottomSheetDialogFragment.myActivity = this;
            bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
            return;
        }
        if (bike == null) return;
        final ProgressDialog dlg = showProgress();
        // The cached bike's isFavorite decides the direction. Each success updates both the Bike
        // and the SimpleBike so the cache and the pager list agree, and clickView is cast to
        // ImageButton to swap its icon.
        if (bike.isFavorite) {
            Api.favoriteRemove(bike, new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    dlg.cancel();
                    Analytics.detailRemoveFavorite(sb.infoText1);
                    bike.isFavorite = false;
                    bike.favoriteId = 0;
                    sb.isFavorite = false;
                    sb.favoriteId = 0;
                    ((ImageButton) clickView).setImageResource(sb.isFavorite() ? R.drawable.ic_fav_red : R.drawable.ic_favplus);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    dlg.cancel();
                    showNetworkError();
                }
            });
        } else {
            Api.favorite(bike, new Callback<Api.FavoriteResponse>() {
                @Override
                public void onResponse(Call<Api.FavoriteResponse> call, Response<Api.FavoriteResponse> response) {
                    if (response.errorBody() != null) {
                        dlg.cancel();
                        showErrorMessage(response.errorBody());
                        return;
                    }
                    dlg.cancel();
                    Analytics.detailAddFavorite(sb.infoText1);
                    // The server-assigned favorite id is stored in both objects, and removal
                    // resets it to 0.
                    bike.favoriteId = response.body().id;
                    sb.favoriteId = bike.favoriteId;
                    bike.isFavorite = true;
                    sb.isFavorite = true;
                    ((ImageButton) clickView).setImageResource(sb.isFavorite() ? R.drawable.ic_fav_red : R.drawable.ic_favplus);
                    showAlert(getString(R.string.favorite_added_title), getString(R.string.favorite_added_message));
                }

                @Override
                public void onFailure(Call<Api.FavoriteResponse> call, Throwable t) {
                    dlg.cancel();
                    showNetworkError();
                }
            });
        }


    }

    public void openGallery(final View btn) {
        int pos = pager.getCurrentItem();
        SimpleBike sb = simpleBikes.get(pos);
        // The open is logged before the checks, so it is recorded even when the bike has no images
        // and nothing opens.
        Analytics.galleryOpen(sb.infoText1);

        Bike bike = loadedBikes.get(sb.bikeId);
        if (bike==null || bike.imageUrls==null || bike.imageUrls.isEmpty()) return;

        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra("urls", bike.imageUrls);
        intent.putExtra("bike_title",sb.infoText1);
        startActivity(intent);
    }

    public void doTests(View v) {
        int pos = pager.getCurrentItem();
        SimpleBike sb = simpleBikes.get(pos);
        // Returns when the cache is empty, the page has no summary, the bike is not loaded or it
        // has no test report link.
        if (loadedBikes==null || loadedBikes.isEmpty() || sb==null) return;
        Bike bike = loadedBikes.get(sb.bikeId);
        if (bike==null || bike.testReportUrl==null) return;
        Analytics.detailOpenReview(sb.infoText1);

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(bike.testReportUrl));
        startActivity(i);
    }

    /**
     * Builds pages from simpleBikes. FragmentStatePagerAdapter keeps only nearby fragments alive
     * and saves the state of the others.
     */
    class BikesAdapter extends FragmentStatePagerAdapter {
        public BikesAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The pager calls setPrimaryItem repeatedly for the same page, so isfirst and lastid are
         * used to report each page change only once.
         */
        private boolean isfirst = true;
        private int lastid = 0;
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (position>=simpleBikes.size()) return;
            SimpleBike sb = simpleBikes.get(position);
            Log.d("detail", "page "+position+ " sb "+ sb.toString() );
            setTitle(sb.infoText1);
            // Example: opening on a bike with id 7 logs detailOpened(7) only. Swiping to id 9 logs
            // detailOpened(9) and a swipe, and later calls for the same page log nothing.
            if (sb.bikeId!=lastid) {
                Analytics.detailOpened(sb.bikeId);
                lastid = sb.bikeId;
                if (!isfirst) {
                    Analytics.detailSwipe(sb.infoText1);
                }
                isfirst = false;
            }
            // Rebuilds the menu so the edit item matches the bike now shown.
            invalidateOptionsMenu();
        }

        @Override
        public Fragment getItem(int pos) {
            // Each call makes a fresh fragment and passes this activity directly. A fragment the
            // system recreates instead gets the activity from getActivity().
            return BikeFragment.newInstance(simpleBikes.get(pos), DetailActivity.this);
        }

        @Override
        public int getCount() {
            return simpleBikes.size();
        }

        @Override
        public int getItemPosition(Object object){
            // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, which the
            // reload after an edit in onActivityResult relies on.
            return POSITION_NONE;
        }

    }

    /**
     * One pager page. It shows the summary at once, then the full bike, its details, the seller
     * and similar bikes once loaded.
     */
    public static class BikeFragment  extends Fragment {

        /**
         * The owning screen, used as a context and to call its handlers.
         */
        DetailActivity activity;

        /**
         * Null until loaded from the cache or the API; showMore and the seller website click check
         * it.
         */
        private Bike bike = null;
        private SimpleBike simpleBike;
        /**
         * Replaced by the similar-bikes response. Item clicks index into it by list position.
         */
        private ArrayList<SimpleBike> similarBikes = new ArrayList<>();


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        /**
         * Filled by DetailActivity$BikeFragment_ViewBinding when ButterKnife.bind runs in
         * onCreateView, so each id must exist in the detail page layout.
         */
        @BindView(R.id.detail_page)
        public MyScrollView box;

        @BindView(R.id.detail_imageview)
        public ImageView imageView;

        @BindView(R.id.detail_premiumtext)
        public TextView premiumText;

        @BindView(R.id.detail_premiumtriangle)
        public View premiumTriangle;

        @BindView(R.id.detail_titletext)
        public TextView titleText;

        @BindView(R.id.detail_pricetext)
        public TextView priceText;

        @BindView(R.id.detail_kilometertext)
        public TextView kilometerText;

        @BindView(R.id.detail_gallerybtn)
        public ImageButton galleryBtn;

        @BindView(R.id.detail_desctext)
        public TextView descText;

        @BindView(R.id.detail_warning_label)
        public View warningLabel;

        @BindView(R.id.detail_warning_box)
        public View warningBox;

        @BindView(R.id.detail_enginesizetext)
        public TextView enginesizeText;

        @BindView(R.id.detail_enginesizelabel)
        public TextView enginesizeTitle;

        @BindView(R.id.detail_powertext)
        public TextView powerText;

        @BindView(R.id.detail_powerlabel)
        public TextView powerTitle;

        @BindView(R.id.detail_registrationtext)
        public TextView registrationText;

        @BindView(R.id.detail_registrationlabel)
        public TextView registrationTitle;

        @BindView(R.id.detail_sellertext)
        public TextView sellerText;

        @BindView(R.id.detail_sellerlabel)
        public TextView sellerTitle;

        @BindView(R.id.detail_favbtn)
        public ImageButton favBtn;

        @BindView(R.id.detail_testlinkbutton)
        public Button testlinkBtn;

        @BindView(R.id.detail_similarheader)
        public View similarHeader;

        @BindView(R.id.detail_similarlist)
        public ListView similarList;

        @BindView(R.id.detail_morebox)
        public View moreBox;

        @BindView(R.id.detail_moretext)
        public View moreText;

        @BindView(R.id.detail_detailsbox)
        public View detailsBox;

        @BindView(R.id.detail_fueltypetext)
        public TextView fueltypeText;

        @BindView(R.id.detail_fueltypelabel)
        public TextView fueltypeTitle;

        @BindView(R.id.detail_drivetypetext)
        public TextView drivetypeText;

        @BindView(R.id.detail_drivetypelabel)
        public TextView drivetypeTitle;

        @BindView(R.id.detail_transmissiontext)
        public TextView transmissionText;

        @BindView(R.id.detail_transmissionlabel)
        public TextView transmissionTitle;

        @BindView(R.id.detail_colortext)
        public TextView colorText;

        @BindView(R.id.detail_colorlabel)
        public TextView colorTitle;

        @BindView(R.id.detail_seatheighttext)
        public TextView seatheightText;

        @BindView(R.id.detail_seatheightlabel)
        public TextView seatheightTitle;

        @BindView(R.id.detail_weighttext)
        public TextView weightText;

        @BindView(R.id.detail_weightlabel)
        public TextView weightTitle;

        @BindView(R.id.detail_cylinderstext)
        public TextView cylindersText;

        @BindView(R.id.detail_cylinderslabel)
        public TextView cylindersTitle;

        @BindView(R.id.detail_torquetext)
        public TextView torqueText;

        @BindView(R.id.detail_torquelabel)
        public TextView torqueTitle;

        @BindView(R.id.detail_stroketext)
        public TextView strokeText;

        @BindView(R.id.detail_strokelabel)
        public TextView strokeTitle;

        @BindView(R.id.detail_miscellaneoustext)
        public TextView miscellaneousText;

        @BindView(R.id.detail_miscellaneouslabel)
        public TextView miscellaneousTitle;

        @BindView(R.id.detail_biketypetext)
        public TextView biketypeText;

        @BindView(R.id.detail_biketypelabel)
        public TextView biketypeTitle;

        @BindView(R.id.detail_vehicletypetext)
        public TextView vehicletypeText;

        @BindView(R.id.detail_vehicletypelabel)
        public TextView vehicletypeTitle;

        @BindView(R.id.detail_equipmenttext)
        public TextView equipmentsText;

        @BindView(R.id.detail_equipmentlabel)
        public TextView equipmentsTitle;

        @BindView(R.id.detail_sellerfulltext)
        public TextView sellerfullText;

        @BindView(R.id.detail_sellerfulllabel)
        public TextView sellerfullTitle;

        @BindView(R.id.detail_sellerfulladdress)
        public TextView sellerfullAddress;

        @BindView(R.id.detail_sellerfullphone)
        public TextView sellerfullPhone;

        @BindView(R.id.detail_sellerfullweb)
        public TextView sellerfullWeb;

        @BindView(R.id.detail_msgbottombtn)
        public TextView msgBottomBtn;

        /**
         * simpleBike and activity are set as plain fields. The SimpleBike also goes into the
         * arguments, so a fragment recreated by the system takes it from there in onCreateView.
         */
        static BikeFragment newInstance(SimpleBike sb, DetailActivity detailActivity) {
            BikeFragment fragment = new BikeFragment();
            fragment.simpleBike = sb;
            fragment.activity = detailActivity;
            Bundle args = new Bundle();
            args.putSerializable("simpleBike", sb);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.detail_page, container, false);
            // Binding must come before any field use below, since the view fields are null until
            // then.
            ButterKnife.bind(this, view);

            // simpleBike is null for a fragment the system rebuilt without newInstance. Both
            // values then come from the arguments bundle and the host activity.
            if (simpleBike == null) {
                simpleBike = (SimpleBike) getArguments().getSerializable("simpleBike");
                activity = (DetailActivity) getActivity();
            }
            // Without a summary the page keeps the layout's defaults and loads nothing.
            if (simpleBike==null) return view;

            titleText.setText(simpleBike.infoText1);
            if (simpleBike.imageUrl==null || simpleBike.imageUrl.isEmpty()) {
                imageView.setImageResource(R.drawable.pic_empty);
            } else {
                Picasso.get().load("https:"+simpleBike.imageUrl).placeholder(R.drawable.placeholder).fit().centerCrop().into(imageView);
            }


            priceText.setText(simpleBike.infoText3);

            premiumText.setVisibility(simpleBike.isPremium?View.VISIBLE:View.GONE);
            premiumTriangle.setVisibility(simpleBike.isPremium?View.VISIBLE:View.GONE);

            // Placeholders until showBikeInfo fills in the description and the seller.
            descText.setText("...");
            sellerText.setText("...");

            favBtn.setImageResource(simpleBike.isFavorite() ? R.drawable.ic_fav_red : R.drawable.ic_favplus);

            // Starts empty, and getSimilarBikes adds rows when its response arrives. The list is
            // made non-focusable so it does not take focus inside the scroll page.
            similarAdapter = new SimilarAdapter(activity, new ArrayList<SimpleBike>());
            similarList.setFocusable(false);
            similarList.setAdapter(similarAdapter);

            moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMore();
                }
            });

            // Must run after the views are bound and the adapter exists, because a cache hit calls
            // showBikeInfo and getSimilarBikes immediately.
            loadBike();

            box.setOnScrollViewListener(new MyScrollView.OnScrollViewListener() {
                // Kept per view instance, so the scroll is logged once each time the page view is
                // created.
                public boolean reportedScrolling = false;

                @Override
                public void onScrollChanged(MyScrollView v, int l, int t, int oldl, int oldt) {
                    if (reportedScrolling) return;
                    reportedScrolling = true;
                    Analytics.detailScroll(simpleBike.infoText1);
                }
            });

            return view;
        }

        private void showMore() {
            // Does nothing until the bike is loaded. Raising the description to 99 lines lifts its
            // collapsed length. Sellers whose isCompany is null or false also get the warning box,
            // whose text is rendered from HTML.
            if (bike==null) return;
            moreBox.setVisibility(View.GONE);
            detailsBox.setVisibility(View.VISIBLE);
            descText.setMaxLines(99);

            if (bike != null && bike.seller != null && !Boolean.TRUE.equals(bike.seller.isCompany)) {
                warningBox.setVisibility(View.VISIBLE);
                ((TextView)warningBox.findViewById(R.id.detail_warning_colortext)).setText(Html.fromHtml(getString(R.string.detail_warning_part3)));
            }

            Analytics.detailShowMore(simpleBike.infoText1);
        }

        private void loadBike() {

            // Prefers the fragment's own bike, then the shared cache by summary id, and only then
            // the network.
            Bike loadingBike = bike != null ? bike : loadedBikes.get(simpleBike.bikeId);


            if (loadingBike != null) {
                bike = loadingBike;
                showBikeInfo();
                getSimilarBikes();
                return;
            }

            Api.bike(simpleBike.bikeId, new Callback<Api.BikeResponse>() {
                @Override
                public void onResponse(Call<Api.BikeResponse> call, Response<Api.BikeResponse> response) {
                    // The error is shown only while the fragment is attached, because showing it
                    // needs the host activity.
                    if (response.errorBody() != null ) {
                        if (isAdded() && getActivity() != null) {
                            ((MyActivity) getActivity()).showErrorMessage(response.errorBody());
                        }
                        return;
                    }
                    bike = Bike.from(response.body());
                    // Cached under the id from the response, so other pages and the activity's
                    // handlers can find it.
                    loadedBikes.put(bike.id, bike);
                    showBikeInfo();
                    getSimilarBikes();
                }

                @Override
                public void onFailure(Call<Api.BikeResponse> call, Throwable t) {
                    if (isAdded() && getActivity() != null) {
                        ((MyActivity) getActivity()).showNetworkError();
                    }
                }
            });
        }

        /**
         * Fills each field from the loaded bike. The optional rows follow one pattern: empty text
         * makes both value and label invisible and gives the value view zero height, so the row
         * takes less room.
         */
        void showBikeInfo() {
            if (bike == null) return;
            // Pages opened from a link without a slug or from a notification have an empty or "-"
            // title. It is rebuilt from brand and model; for example, brand X with no model gives
            // "X ".
            if (simpleBike.infoText1.isEmpty() || simpleBike.infoText1.equals("-")) {
                simpleBike.infoText1 = bike.brandName + " " + ( bike.modelName==null ? "" : bike.modelName);
                titleText.setText(simpleBike.infoText1);
            }
            // Only pages whose summary had no image load the bike's first image here, so an image
            // already shown from the summary is not replaced.
            if (simpleBike.imageUrl == null && bike.imageUrls != null && !bike.imageUrls.isEmpty()) {

                Context context = getContext();
                if (context == null) {
                    context = App.getApp().getApplicationContext();
                }
                Picasso.get().load("https:" + bike.imageUrls.get(0)).placeholder(R.drawable.placeholder).fit().centerCrop().into(imageView);
            }
            kilometerText.setText(String.valueOf(bike.kilometers));
            // The gallery button shows only when there is at least one image, the same condition
            // openGallery checks.
            galleryBtn.setVisibility(bike.imageUrls==null || bike.imageUrls.size()<=0 ? View.GONE : View.VISIBLE);
            priceText.setText(bike.priceText());

            descText.setText(bike.description);

            powerText.setText(String.valueOf(bike.powerHp)+" PS");
            if (bike.powerHp == 0) {
                powerText.setVisibility(View.INVISIBLE);
                powerTitle.setVisibility(View.INVISIBLE);
                powerText.setHeight(0);
            }

            enginesizeText.setText(String.valueOf(bike.cubicCapacity)+" cm3");

            if (bike.cubicCapacity == 0) {
                enginesizeText.setVisibility(View.INVISIBLE);
                enginesizeTitle.setVisibility(View.INVISIBLE);
                enginesizeText.setHeight(0);
            }

            // No padding is added: month 3 and year 2015 show as 3/2015.
            registrationText.setText(String.valueOf(bike.firstRegistrationMonth)+"/"+String.valueOf(bike.firstRegistrationYear));

            // A null test report link hides the button, which matches doTests returning on a null
            // link.
            testlinkBtn.setVisibility(bike.testReportUrl==null ? View.GONE : View.VISIBLE);
            favBtn.setImageResource(bike.isFavorite ? R.drawable.ic_fav_red : R.drawable.ic_favplus);

            //share it on facebook if it isn't already done
            if (!fbshared && isAdded() && getActivity() != null) {
                // Auto-sharing needs both the "wasnew" extra on the screen's intent and
                // Api.isautoshare(). The flag is set before sharing so other pages of the same
                // screen skip it.
                if(getActivity().getIntent().getBooleanExtra("wasnew",false) && Api.isautoshare()) {
                    fbshared = true;
                    shareToFb();
                }
            }

            // advanced data

            // fuel type
            fueltypeText.setText( bike.fuelTypeName==null || bike.fuelTypeName.isEmpty() ? "" : bike.fuelTypeName );
            if (fueltypeText.getText().toString().isEmpty()) {
                fueltypeText.setVisibility(View.INVISIBLE);
                fueltypeTitle.setVisibility(View.INVISIBLE);
                fueltypeText.setHeight(0);
            }

            // drivetype
            drivetypeText.setText( bike.driveTypeName==null || bike.driveTypeName.isEmpty() ? "" : bike.driveTypeName );
            if (drivetypeText.getText().toString().isEmpty()) {
                drivetypeText.setVisibility(View.INVISIBLE);
                drivetypeTitle.setVisibility(View.INVISIBLE);
                drivetypeText.setHeight(0);
            }

            // transmission
            transmissionText.setText( bike.transmissionTypeName==null || bike.transmissionTypeName.isEmpty() ? "" : bike.transmissionTypeName );
            if (transmissionText.getText().toString().isEmpty()) {
                transmissionText.setVisibility(View.INVISIBLE);
                transmissionTitle.setVisibility(View.INVISIBLE);
                transmissionText.setHeight(0);
            }

            // color
            colorText.setText( bike.colorName==null || bike.colorName.isEmpty() ? "" : bike.colorName );
            if (colorText.getText().toString().isEmpty()) {
                colorText.setVisibility(View.INVISIBLE);
                colorTitle.setVisibility(View.INVISIBLE);
                colorText.setHeight(0);
            }

            // seatheight
            seatheightText.setText( bike.seatHeight==null || bike.seatHeight==0 ? "" : String.valueOf(bike.seatHeight.intValue()) +" mm" );
            if (seatheightText.getText().toString().isEmpty()) {
                seatheightText.setVisibility(View.INVISIBLE);
                seatheightTitle.setVisibility(View.INVISIBLE);
                seatheightText.setHeight(0);
            }

            // weight
            weightText.setText( bike.weight==null || bike.weight==0 ? "" : String.valueOf(bike.weight.intValue())+" kg" );
            if (bike.weight == null || bike.weight==0) {
                weightText.setVisibility(View.INVISIBLE);
                weightTitle.setVisibility(View.INVISIBLE);
                weightText.setHeight(0);
            }

            // number of cylinders
            cylindersText.setText( bike.numberOfCylinders==null || bike.numberOfCylinders==0 ? "" : String.valueOf(bike.numberOfCylinders.intValue()) );
            if (cylindersText.getText().toString().isEmpty()) {
                cylindersText.setVisibility(View.INVISIBLE);
                cylindersTitle.setVisibility(View.INVISIBLE);
                cylindersText.setHeight(0);
            }

            // torque
            torqueText.setText( bike.torque==null || bike.torque==0 ? "" : bike.torque +" Nm" );
            if (torqueText.getText().toString().isEmpty()) {
                torqueText.setVisibility(View.INVISIBLE);
                torqueTitle.setVisibility(View.INVISIBLE);
                torqueText.setHeight(0);
            }

            // stroke
            strokeText.setText( bike.stroke==null || bike.stroke.isEmpty() ? "" : bike.stroke );
            if (strokeText.getText().toString().isEmpty()) {
                strokeText.setVisibility(View.INVISIBLE);
                strokeTitle.setVisibility(View.INVISIBLE);
                strokeText.setHeight(0);
            }

            // miscellaneous
            Boolean[] miscellaneousYesNos = {
                    bike.isDamaged,
                    bike.isColorMetalic,
                    bike.isAllowdToBeUsedOnStreets
            };
            // Labels pair with the three flags by index. For example, with only the last two flags
            // true the text is "Metallic, Straßenzulassung".
            String miscellaneousTexts[] = {"Beschädigt","Metallic","Straßenzulassung"};
            ArrayList<String> miscellaneous = new ArrayList<>();
            for (int i=0; i<miscellaneousYesNos.length; ++i ) {
                if (miscellaneousYesNos[i]) {
                    miscellaneous.add(miscellaneousTexts[i]);
                }
            }
            miscellaneousText.setText( miscellaneous.isEmpty() ? "" : TextUtils.join(", ", miscellaneous));
            if (miscellaneousText.getText().toString().isEmpty()) {
                miscellaneousText.setVisibility(View.INVISIBLE);
                miscellaneousTitle.setVisibility(View.INVISIBLE);
                miscellaneousText.setHeight(0);
            }

            // bike type
            biketypeText.setText( bike.bikeType==null || bike.bikeType.isEmpty() ? "" : bike.bikeType );
            if (biketypeText.getText().toString().isEmpty()) {
                biketypeText.setVisibility(View.INVISIBLE);
                biketypeTitle.setVisibility(View.INVISIBLE);
                biketypeText.setHeight(0);
            }

            // vehicle type
            vehicletypeText.setText( bike.vehicleType==null || bike.vehicleType.isEmpty() ? "" : bike.vehicleType );
            if (vehicletypeText.getText().toString().isEmpty()) {
                vehicletypeText.setVisibility(View.INVISIBLE);
                vehicletypeTitle.setVisibility(View.INVISIBLE);
                vehicletypeText.setHeight(0);
            }

            // equipments
            ArrayList<String> equipments = new ArrayList<>();
            Boolean[] yesNos = {
                    bike.hasAbs,
                    bike.hasCatalysator,
                    bike.hasKickstarter,
                    bike.hasEStarter,
                    bike.hasESP,
                    bike.hasSuitcaseTopcase,
                    bike.hasAdaptiveHeadlights,
                    bike.hasNavigationsSystem,
                    bike.hasFogLight,
                    bike.hasShieldOrWindshield,
                    bike.hasHeatedSeats,
                    bike.hasSportSuspension,
                    bike.hasStartStopAutomatic,
                    bike.hasFallBow,
                    bike.hasDaytimeRunningLight,
                    bike.hasCruiseControl,
                    bike.hasTractionControl,
                    bike.hasCovering,
                    bike.hasXenonHeadlights
            };
            // texts[i] names yesNos[i]. Both arrays hold 19 entries, and a new feature must be
            // added to each at the same index, or the labels shift against the flags.
            String texts[] = {
                "ABS",
                "Katalysator",
                "Kickstarter",
                "E-Starter",
                "ESP",
                "Seiten- oder Top-Koffer",
                "Kurvenlicht",
                "Navigationssystem",
                "Nebelscheinwerfer",
                "Scheibe oder Windschild",
                "Sitzheizung",
                "Sportfahrwerk",
                "Start/Stop-Automatik",
                "Sturzbügel",
                "Tagfahrlicht",
                "Tempomat",
                "Traktionskontrolle",
                "Verkleidung",
                "Xenon-Scheinwerfer"
            };
            for (int i=0; i<yesNos.length; ++i ) {
                if (yesNos[i]) {
                    equipments.add(texts[i]);
                }
            }
            equipmentsText.setText( equipments.isEmpty() ? "" : TextUtils.join(", ", equipments));
            if (equipmentsText.getText().toString().isEmpty()) {
                equipmentsText.setVisibility(View.INVISIBLE);
                equipmentsTitle.setVisibility(View.INVISIBLE);
                equipmentsText.setHeight(0);
            }

            if (bike.seller != null) {
                // A seller whose isCompany is not true is treated as private, and the warning
                // label is shown.
                if (!Boolean.TRUE.equals(bike.seller.isCompany)) {
                    warningLabel.setVisibility(View.VISIBLE);
                }
                sellerText.setText(bike.seller.name());
                sellerfullText.setText(bike.seller.name());
                sellerfullAddress.setText(bike.seller.address());
                sellerfullPhone.setText(bike.seller.phone);
                sellerfullWeb.setText(bike.seller.homepage);

                sellerfullAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Analytics.detailOpenMap(simpleBike.infoText1);
                        Uri gmmIntentUri;

                        // The query joins name and address with a space. It first targets the maps
                        // app's package and, if that app is absent, falls back to a web map URL.
                        // If neither can be resolved, nothing opens.
                        gmmIntentUri = Uri.parse("geo:0,0?q=" + bike.seller.name() + " " + bike.seller.address());
                        if (gmmIntentUri == null) {
                            gmmIntentUri = Uri.parse("geo:0,0?q=" + bike.seller.address());
                        }

                        if (gmmIntentUri != null) {
                            // Create a Uri from an intent string. Use the result to create an Intent.
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            // Make the Intent explicit by setting the Google Maps package
                            mapIntent.setPackage("com.google.android.apps.maps");
                            // Attempt to start an activity that can handle the Intent
                            if (mapIntent.resolveActivity(getContext().getPackageManager()) != null) {
                                activity.startActivity(mapIntent);
                            } else {

                                // get url if no google maps native app available
                                Uri webGmmIntentUri = Uri.parse("https://www.google.com/maps/@?api=1&map_action=map&query=" + bike.seller.name() + " " + bike.seller.address());
                                Intent webMapIntent = new Intent(Intent.ACTION_VIEW, webGmmIntentUri);
                                if (webMapIntent.resolveActivity(getContext().getPackageManager()) != null) {
                                    activity.startActivity(webMapIntent);
                                }

                            }
                        }

                    }
                });
                // send this to the doPhone function with activity as its de facto context
                sellerfullPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Analytics.detailCallSellerNumber(simpleBike.infoText1);
                        // doPhone looks up the bike again from the activity's current pager page,
                        // not from this fragment.
                        activity.doPhone(sellerfullPhone);
                    }
                });

                sellerfullWeb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (bike==null || bike.seller == null || bike.seller.homepage == null) {
                            return;
                        }
                        Analytics.detailOpenWebsite(simpleBike.infoText1);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        String linktext = bike.seller.homepage;
                        if (!linktext.startsWith("http")) {
                            linktext = "http://"+linktext;
                        }
                        i.setData(Uri.parse(linktext));
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                });
            } else {
                // With no seller, the full seller rows are blanked and the message button is
                // hidden while keeping its space.
                sellerfullText.setText("-");
                sellerfullAddress.setText("");
                sellerfullPhone.setText("");
                sellerfullWeb.setText("");
                msgBottomBtn.setVisibility(View.INVISIBLE);
            }
        }

        private SimilarAdapter similarAdapter;

        void getSimilarBikes() {
            // A null or empty result hides the similar header, and so does a failure.
            if (bike == null) return;
            Api.similarBikes(bike, new Callback<Api.ResultsContainer>() {
                @Override
                public void onResponse(Call<Api.ResultsContainer> call, Response<Api.ResultsContainer> response) {
                    if (response.body()==null || response.body().bikes.isEmpty()) {
                        similarHeader.setVisibility(View.GONE);
                        return;
                    } else {
                        similarHeader.setVisibility(View.VISIBLE);
                    }
                    similarBikes = response.body().bikes;
                    Log.d("similar", "similar bikes: "+similarBikes.size());
                    similarAdapter.addAll(similarBikes);
                    ViewGroup.LayoutParams params = similarList.getLayoutParams();
                    // The list is sized to fit all rows: App.dp2px(136) per row times the row
                    // count, rounded up, so 3 rows take three times that value.
                    params.height = (int) Math.ceil(App.dp2px(136)*similarBikes.size());
                    similarList.setLayoutParams(params);
                    similarList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                            SimpleBike sb = similarBikes.get(position);
                            Analytics.detailOpenSimilar(sb.infoText1);
                            Intent intent = new Intent(activity, DetailActivity.class);
                            // The new screen reads openWithSimpleBike in onCreate, and
                            // openPosition 0 opens its single page.
                            openWithSimpleBike = sb;
                            openPosition = 0;
                            startActivity(intent);
                        }
                    });
                }

                @Override
                public void onFailure(Call<Api.ResultsContainer> call, Throwable t) {
                    similarHeader.setVisibility(View.GONE);
                }
            });
        }

        /**
         * Two-line rows, with the title from infoText1 and the price text from infoText3, reusing
         * convertView when one is given.
         */
        private class SimilarAdapter extends ArrayAdapter<SimpleBike> {
            public SimilarAdapter(Context context, List<SimpleBike> simpleBikes) {
                super(context, 0, simpleBikes);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                SimpleBike sb = getItem(position);
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
                }
                ((TextView) convertView.findViewById(android.R.id.text1)).setText(sb.infoText1);
                ((TextView) convertView.findViewById(android.R.id.text2)).setText(sb.infoText3);
                return convertView;
            }
        }

        /**
         * Shares the bike link through the Facebook share dialog on top of the host activity.
         * Results only reach the log, and the dialog is shown whether or not canShow reported
         * true.
         */
        private void shareToFb() {
            FacebookSdk.sdkInitialize(this.activity);
            ShareDialog shareDialog = new ShareDialog(this.activity);
            Analytics.detailShare(this.simpleBike.infoText1);
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(this.bike.bikeUrl))
                    .build();
            Log.d("detail", "fb can show "+shareDialog.canShow(content));
            shareDialog.registerCallback(CallbackManager.Factory.create(), new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    Log.d(getClass().getSimpleName(), "shared successfully");
                }

                @Override
                public void onCancel() {
                    Log.d(getClass().getSimpleName(),"sharing cancelled");
                }

                @Override
                public void onError(FacebookException error) {
                    Log.d(getClass().getSimpleName(),"sharing error");
                }
            });

            shareDialog.show(content);
        }

    }

}
