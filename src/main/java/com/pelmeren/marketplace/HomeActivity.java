/*
 * Builds and runs the marketplace home screen. It fills a set of horizontal and vertical lists
 * from separate asynchronous server calls, and it runs a quick-search widget whose filter state
 * lives in prevParams and is re-sent to the server after every change. onCreate wires up the views
 * and listeners, then fires the data calls; any calls that need a signed-in user start only once
 * getProfile confirms the profile. Focusing the search box switches the screen into a search mode
 * that hides the home sections and shows recent queries. The back key leaves that mode before it
 * closes the activity. Other screens receive their data through static fields that are set just
 * before startActivity.
 */
package com.pelmeren.marketplace;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crystal.crystalrangeseekbar.interfaces.OnSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.model.BikeSearch;
import com.pelmeren.marketplace.model.Profile;
import com.pelmeren.marketplace.support.Analytics;
import com.pelmeren.marketplace.support.BoldTextview;
import com.pelmeren.marketplace.support.BottomSheetCountryFragment;
import com.pelmeren.marketplace.support.BottomSheetLoginFragment;
import com.pelmeren.marketplace.support.BottomSheetReviewFragment;
import com.pelmeren.marketplace.support.CuriousItemAdapter;
import com.pelmeren.marketplace.support.CustomEditText;
import com.pelmeren.marketplace.support.DrawableClickListener;
import com.pelmeren.marketplace.support.HomeBikeItemAdapter;
import com.pelmeren.marketplace.support.LastQueryAdapter;
import com.pelmeren.marketplace.support.MiniDealerItemAdapter;
import com.pelmeren.marketplace.support.MyActivity;
import com.pelmeren.marketplace.support.ProfileItemAdapter;
import com.pelmeren.marketplace.support.RedactionItemAdapter;
import com.pelmeren.marketplace.support.RegistrationIntentService;
import com.pelmeren.marketplace.support.SpionItemAdapter;
import com.pelmeren.marketplace.support.TagItemAdapter;
import com.pelmeren.marketplace.support.search.FilterActivity;
import com.pelmeren.marketplace.support.search.WidgetListener;
import com.pelmeren.marketplace.support.search.widget.SearchWidgetAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.StringJoiner;

import net.pelnovel.client.AsyncResult;
import net.pelnovel.client.WebServiceException;

/**
 * Implements LocationListener so that a one-shot GPS fix can re-sort the dealer list by distance,
 * and WidgetListener so that the search widget's bike-type adapter can report selection changes
 * back to this activity.
 */
public class HomeActivity extends MyActivity implements LocationListener, WidgetListener {
    private TextView brandText;
    private RecyclerView bikeRecycler;
    private RecyclerView profileRecycler;
    private RecyclerView redactionRecycler;
    private RecyclerView spionRecycler;
    private RecyclerView trendTagRecycler;
    private ImageView adImage;
    private RecyclerView lastBikesRecycler;
    private RecyclerView brandneuTagRecycler;
    private RecyclerView curiousRecycler;
    private LinearLayout redactorContext;
    private RelativeLayout lastAll;
    private View lastDecorator;
    private LinearLayout spionContext;
    private RelativeLayout spionNewContext;
    private RelativeLayout latestContext;
    private View dec1;
    private RecyclerView dealerRecycler;
    private LinearLayout dealerContext;
    private LinearLayout userContext;
    private LinearLayout collectionContext;
    private TextView trendTagTitle;
    private TextView brandTagTitle;
    private LinearLayout kuriosesTitle;
    private LinearLayout lastTitle;
    private RelativeLayout advertisementContext;
    private  RelativeLayout myButton;
    private BoldTextview homeHello;
    private NestedScrollView homeScroll;
    private CustomEditText searchBox;
    private View searchShadow;
    private LinearLayout homeContext;
    private RecyclerView lastQueryRecycler;

    /**
     * Mirrors the last state passed to setSearchFocus. The focus and back handlers decide by
     * checking the visibility of the recent-query panel, not this flag.
     */
    private boolean hasSearchFocus = false;
    private LinearLayout lastQueryContext;
    private TextView countryValue;

    private RelativeLayout headerContext;
    private View context2;
    private RelativeLayout shopContext;

    /**
     * Click target for the advertisement, set only when getAdPhoto receives an image URL.
     * onAdvClick does nothing while it is null or empty.
     */
    private String targeAdURL;




    //Search widget
    private SearchWidgetAdapter widgetAdapter;

    private RecyclerView widgetRecycler;
    private CrystalSeekbar widgetSeekbar;
    private TextView widgetPrice;
    private TextView widgetBrandText;
    private TextView widgetModelText;
    private Button widgetSell;
    private Button widgetBuy;

    private ProgressBar widgetProgressBar;
    private LinearLayout widgetContent;
    private RelativeLayout resetButton;
    private RelativeLayout resetModelButton;
    private Button widgetOpenResultButton;
    private RelativeLayout widgetModelSelector;


    /**
     * Maps each bike type name to its image URL. It is filled by fetchWidgetImages and handed to
     * the widget adapter every time updateMask receives a BikeTypes filter.
     */
    private HashMap<String, String> widgetBikeTypes = new HashMap<>();
    /**
     * Hit count from the latest search-mask response. It is shown on the results button and passed
     * to ResultsActivity and FilterActivity as an extra.
     */
    private int prevHitCount = 0;
    /**
     * Working search parameters for the widget. Every control edits this object in place and then
     * calls updateMask. Copies made with cloneParams are what leave the activity, so other screens
     * do not share this instance.
     */
    public PelnoVelAPI.BikeSearchParams prevParams = new PelnoVelAPI.BikeSearchParams();
    /**
     * The four filters below are cleared at the start of each updateMask and set again from its
     * response. While a mask request is pending they are null, so the brand and model click
     * handlers return without acting.
     */
    private PelnoVelAPI.SearchFilter priceFilter = null;
    private PelnoVelAPI.SearchFilter brandFilter = null;
    private PelnoVelAPI.SearchFilter modelFilter = null;
    private PelnoVelAPI.SearchFilter bikeTypeFilter = null;
    boolean isFirstTime = true;

    //Filter
    private static final int FILTER_REQ = 156;

    /**
     * Declared for a Play Services resolution dialog. checkPlayServices returns false without
     * showing one.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;



    /**
     * Recent searches from getLastQuery. The same list backs the LastQueryAdapter that the search
     * box text filters.
     */
    ArrayList<PelnoVelAPI.BikeSearch> searches;
    /**
     * Static so that another screen can ask for a refresh. onResume refetches the spy data while
     * it is true, and getSpionAndBikes sets it back to false once a spy list arrives.
     */
    public static boolean reloadSpion = false;
    /**
     * First entry supplies the search parameters for onBikeAllClick. It stays null until
     * getSpionAndBikes gets a non-null list.
     */
    ArrayList<PelnoVelAPI.BikeSearch> spyList;

    /**
     * ArrayAdapter for BikeSearch rows that uses a view holder stored in the row's tag, so
     * recycled rows skip findViewById.
     */
    private class Top5Adapter extends ArrayAdapter<BikeSearch> {
        public Top5Adapter(Context context, ArrayList<BikeSearch> users) {
            super(context, 0, users);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            BikeSearch bk = getItem(position);

            ItemHolder holder;

            // A new row is inflated only when the list has no recycled view to offer. Otherwise
            // the holder cached in the tag is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.top5_item, parent, false);

                holder = new ItemHolder();
                holder.box = (ViewGroup) convertView;
                holder.imageView = (ImageView) convertView.findViewById(R.id.result_imageview);
                holder.textView = (TextView) convertView.findViewById(R.id.textView);

                // Storing the holder on the view is what lets the else branch recover it when the
                // row is recycled.
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            holder.item = bk;

            // A null or empty image URL shows the empty picture. The placeholder is used only
            // while a real download is in progress.
            if (bk.imageurl == null || bk.imageurl.isEmpty()) {
                holder.imageView.setImageResource(R.drawable.pic_empty);
            } else {
                Picasso.get().load("https:" + bk.imageurl).placeholder(R.drawable.placeholder).fit().centerCrop().into(holder.imageView);
            }

            holder.textView.setText(bk.infoText1);


            return convertView;
        }

        private class ItemHolder {
            BikeSearch item;
            ViewGroup box;
            ImageView imageView;
            TextView textView;
        }
    }



    /**
     * Brand-new bikes from the most recent spy or brand-new response. Each success path replaces
     * it with the new list.
     */
    ArrayList<PelnoVelAPI.BikeSearchResultEntry> brandBikes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        fixTabbar(0);
        getSupportActionBar().hide();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        // Registration for push messages starts only when Play Services reports SUCCESS. If the
        // service cannot be started in the current app state, the IllegalStateException is
        // swallowed and the screen carries on without it.
        if (checkPlayServices()) {

            try {
                // Start IntentService to register this application with GCM.
                Intent intent = new Intent(this, RegistrationIntentService.class);
                startService(intent);
            } catch (IllegalStateException e) {
            }

        }

        //REFS

        lastAll = (RelativeLayout) findViewById(R.id.last_bikes_all);
        lastDecorator = findViewById(R.id.last_bikes_decorator);
        redactorContext = (LinearLayout) findViewById(R.id.home_redactor_context);
        lastQueryContext = (LinearLayout) findViewById(R.id.home_last_query_context);
        lastQueryRecycler = (RecyclerView) findViewById(R.id.home_last_query_recycler);
        homeScroll = (NestedScrollView) findViewById(R.id.home_scroll);
        spionContext = findViewById(R.id.home_spion_context);
        spionNewContext = findViewById(R.id.home_new_content);
        userContext = (LinearLayout) findViewById(R.id.home_user_context);
        dec1 = findViewById(R.id.home_bike_dec1);
        collectionContext = (LinearLayout) findViewById(R.id.home_collection_context);
        homeContext = findViewById(R.id.home_context);
        dealerContext = findViewById(R.id.home_dealer_context);
        dealerRecycler = findViewById(R.id.home_dealer_recycler);
        lastTitle = (LinearLayout) findViewById(R.id.last_title);
        trendTagTitle = (TextView) findViewById(R.id.trend_tag_title);
        brandTagTitle = (TextView)findViewById(R.id.brandenu_tag_title);
        kuriosesTitle = (LinearLayout) findViewById(R.id.kurioses_title);
        advertisementContext = findViewById(R.id.advertisement_context);
        myButton = findViewById(R.id.home_my_bikes_button);
        brandText = (TextView)findViewById(R.id.home_bike_brand_text);
        bikeRecycler = (RecyclerView)findViewById(R.id.bike_recycler);
        profileRecycler = (RecyclerView)findViewById(R.id.profile_recycler);
        redactionRecycler = (RecyclerView)findViewById(R.id.redaction_recycler);
        spionRecycler = (RecyclerView)findViewById(R.id.bikespione_recycler);
        trendTagRecycler = (RecyclerView)findViewById(R.id.trend_tag_recycler);
        brandneuTagRecycler = (RecyclerView)findViewById(R.id.brandneu_tag_recycler);
        curiousRecycler = (RecyclerView)findViewById(R.id.curious_recycler);
        lastBikesRecycler = (RecyclerView)findViewById(R.id.last_bikes_recycler);
        adImage = findViewById(R.id.advertisement_img);
        latestContext = findViewById(R.id.last_bikes_all);
        homeHello = findViewById(R.id.home_hello);
        searchBox = findViewById(R.id.home_searchfield);
        searchShadow = findViewById(R.id.home_shadow);
        countryValue = findViewById(R.id.country_value);
        headerContext = findViewById(R.id.home_header_context);
        context2 = findViewById(R.id.home_context2);
        shopContext = findViewById(R.id.home_shop_context);

        //SPAN
        SpannableStringBuilder str = new SpannableStringBuilder("Du willst ein Bike oder gar mehrere verkaufen?");
        // The text is 46 characters long, so the span from length minus 10 (36) to 45 covers the
        // final word and leaves the trailing question mark unstyled. The same range is used for
        // bold and for colour.
        str.setSpan(new StyleSpan(Typeface.BOLD), str.length() - 10, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new ForegroundColorSpan(0xFF272A2C), str.length() - 10, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);




        //COUNTRY THING
        int countryId = Api.getPref("apiCountryId", -1);
        // A missing preference reads as -1. Clamping to at least 1 gives every request a valid
        // country while the country sheet that opens below is still unanswered.
        Api.countryId = Math.max(countryId, 1);

        // With no saved country, the picker opens at once. Its dismiss listener restarts the
        // activity, so the home data reloads with the chosen country.
        if (countryId == -1) {
            countryDialog(null);
        }
        else {
            // Ids 1, 2 and 3 map to the labels shown. Any other saved id leaves the label at its
            // layout default. Id 3 also switches the widget's currency to CHF.
            switch (countryId) {
                default:
                    break;
                case 1:
                    countryValue.setText("AT");
                    break;
                case 2:
                    countryValue.setText("DE");
                    break;
                case 3:
                    countryValue.setText("CH");
                    break;
            }
        }

        // The country label reopens the same picker at any time, and it restarts the screen the
        // same way.
        countryValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countryDialog(null);
            }
        });



        //RECYCLERS
        bikeRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        // Every recycler gets an empty adapter here so that the later cast-and-notify calls, such
        // as those in onResume and onLocationChanged, find an adapter before any network response
        // has arrived.
        bikeRecycler.setAdapter(new HomeBikeItemAdapter(new ArrayList<PelnoVelAPI.BikeSearchResultEntry>(), this));

        lastBikesRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        lastBikesRecycler.setAdapter(new HomeBikeItemAdapter(new ArrayList<PelnoVelAPI.BikeSearchResultEntry>(), this));

        profileRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        profileRecycler.setAdapter(new ProfileItemAdapter(new ArrayList<PelnoVelAPI.EditorListEntry>(),true));

        redactionRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        redactionRecycler.setAdapter(new RedactionItemAdapter(new ArrayList<PelnoVelAPI.BikeCollectionListEntry>(),this));

        // Vertical lists get a divider between rows. The horizontal carousels do not.
        spionRecycler.setLayoutManager(new LinearLayoutManager(this));
        spionRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        spionRecycler.setAdapter(new SpionItemAdapter(new ArrayList<>()));

        trendTagRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        trendTagRecycler.setAdapter(new TagItemAdapter(new ArrayList<PelnoVelAPI.BikeSearchTag>(),this));

        brandneuTagRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        brandneuTagRecycler.setAdapter(new TagItemAdapter(new ArrayList<PelnoVelAPI.BikeSearchTag>(),this));


        curiousRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        curiousRecycler.setAdapter(new CuriousItemAdapter(this, new ArrayList<PelnoVelAPI.BikeSearchResultEntry>()));


        lastQueryRecycler.setLayoutManager(new LinearLayoutManager(this));
        lastQueryRecycler.setAdapter(new LastQueryAdapter(new ArrayList<>()));
        lastQueryRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));


        dealerRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        dealerRecycler.setAdapter(new MiniDealerItemAdapter(new ArrayList<>()));

        //CALLS

        loadHomeData();
        // Data calls that need no sign-in run from loadHomeData. getProfile then starts the
        // user-specific calls only after the server confirms a profile. getLastQuery is also sent
        // now, so recent searches are ready when the box is focused.
        getProfile();
        getLastQuery();


        //LISTENERS

        searchBox.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // Trending tags hide while the box has text and come back when it is emptied
                // again.
                trendVisibility(s.toString().isEmpty());

                // Filters the recent-search rows as the user types. This relies on the adapter
                // always being a LastQueryAdapter, which onCreate and getLastQuery both ensure.
                LastQueryAdapter lis = ((LastQueryAdapter)lastQueryRecycler.getAdapter());
                lis.getFilter().filter(s);

            }
        });

        searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Search mode is entered only when the recent-query panel is hidden. Once it is
                // open, losing focus does not restore the home layout; that happens in
                // onBackPressed.
                if (lastQueryContext.getVisibility() != View.VISIBLE) {
                    showKeyboard();
                    setSearchFocus(hasFocus);
                }

                // Analytics records each time the box gains focus, whether or not the layout
                // changes.
                if (hasFocus) {
                    Analytics.homeSearchEnter();
                }
            }
        });

        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        homeScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {

                // Fires homeScroll on the first real scroll and then unregisters itself, so each
                // activity instance reports it at most once.
                if (homeScroll.getScrollY() > 0 ) {
                    Analytics.homeScroll();
                    // Removing the listener from inside its own callback is allowed by
                    // ViewTreeObserver and stops any further calls.
                    homeScroll.getViewTreeObserver().removeOnScrollChangedListener(this);
                }
            }
        });


        EditText editText = (EditText)findViewById(R.id.home_searchfield);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the keyboard's search action starts a search. Other editor actions fall
                // through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    runSearch();
                }
                // Returning false lets the default editor handling run after runSearch as well.
                return false;
            }
        });


        searchBox.setDrawableClickListener(new DrawableClickListener() {

                @Override
                public void onClick(DrawablePosition target) {
                    // Only the right drawable clears the text. That drawable is the close icon,
                    // which setSearchFocus installs only in search mode.
                    switch (target) {
                        case RIGHT:
                            searchBox.setText("");
                            break;

                        default:
                            break;
                    }

                }

            });
        }

    /**
     * Toggles the soft keyboard with SHOW_FORCED. Because it is a toggle, a second call hides the
     * keyboard again.
     */
    public void showKeyboard()
    {
        InputMethodManager imm = (InputMethodManager)this.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Starts all home requests that need no sign-in. They run independently, and each callback
     * updates only its own section.
     */
    public void loadHomeData() {



        getCuriousBike();
        getTags();
        getAdPhoto();
        getDealers();
        getAutosuggestModels();
        getEditors();
        getCollections();

        // initWidget must run after the layout is set, because it looks up the widget views that
        // widgetLoading and updateMask use.
        initWidget();
    }

    /**
     * Called by the widget adapter. state is the element's selection before the tap, so true
     * removes the value and false adds it. The list is created on first use because the params may
     * arrive with BikeTypes null.
     */
    @Override
    public void onBikeTypeClick(PelnoVelAPI.SearchFilterElement element, boolean state) {


        if (prevParams.BikeTypes == null) {
            prevParams.BikeTypes = new ArrayList<>();
        }

        // Removing a value that is not in the list has no effect, so a repeated deselect is
        // harmless.
        if (state) {
            prevParams.BikeTypes.remove(element.Value);
        }
        else {
            prevParams.BikeTypes.add(element.Value);
        }

        updateMask();

    }

    @Override
    public void resetBikeTypes() {
        // Drops every bike type selection and re-queries the mask with the remaining params.
        prevParams.BikeTypes = new ArrayList<>();
        updateMask();
    }

    //Search widget
    //Init

    private void initWidget() {

        //Refs

        widgetRecycler = findViewById(R.id.search_widget_recycler);
        // The adapter reports taps back through this activity's WidgetListener methods.
        widgetAdapter = new SearchWidgetAdapter(this);
        widgetRecycler.setAdapter(widgetAdapter);
        widgetSeekbar = findViewById(R.id.widget_seek);
        widgetPrice = findViewById(R.id.widget_price);
        widgetSell = findViewById(R.id.widget_sell_button);
        widgetBuy = findViewById(R.id.widget_buy_button);
        widgetProgressBar = findViewById(R.id.widget_progress);
        widgetContent = findViewById(R.id.widget_content);
        widgetBrandText = findViewById(R.id.widget_brand_text);
        widgetModelText = findViewById(R.id.widget_model_text);
        widgetOpenResultButton = findViewById(R.id.widget_submit_search);
        widgetModelSelector = findViewById(R.id.widget_model_selector);
        resetButton = findViewById(R.id.reset_button);
        resetModelButton = findViewById(R.id.reset_model_button);

        // The first mask request is chained from the image response, so the bike-type adapter
        // receives the image map when it first gets its filter.
        fetchWidgetImages();

        //Listeners

        widgetOpenResultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ResultsActivity receives a clone, so later widget edits here cannot change the
                // search it shows.
                ResultsActivity.withAPIParams = cloneParams(prevParams);

                // Passes on only the filters from the latest mask response, in the order price,
                // brand, model, bike type. Filters that did not come back are left out.
                ArrayList<PelnoVelAPI.SearchFilter> oo = new ArrayList<>();

                if (priceFilter != null) {
                    oo.add(priceFilter);
                }

                if (brandFilter != null) {
                    oo.add(brandFilter);
                }

                if (modelFilter != null) {
                    oo.add(modelFilter);
                }

                if (bikeTypeFilter != null) {
                    oo.add(bikeTypeFilter);
                }

                ResultsActivity.withSelectedFilters = oo;

                // The hit count goes along so the results screen can show a total before it loads.
                startActivity(new Intent(HomeActivity.this, ResultsActivity.class).putExtra("totalCount", prevHitCount));
            }
        });

        findViewById(R.id.widget_detail_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detailed search screen starts from a copy of the widget's current selection.
                NewSearchActivity.withParams = cloneParams(prevParams);
                startActivity(new Intent(HomeActivity.this, NewSearchActivity.class));
            }
        });

        // Runs while the thumb is dragged and updates only the label. The mask is re-queried in
        // finalValue, once the thumb is released.
        widgetSeekbar.setOnSeekbarChangeListener(new OnSeekbarChangeListener() {
            @Override
            public void valueChanged(Number value) {
                Log.d("SearchWidget", value.toString());

                String ccy = "€";

                // Country 3 uses CHF; every other country id shows the euro sign.
                if (Api.countryId == 3) {
                    ccy = "CHF";
                }

                String yy = Api.getNumberFormat().format(value) + " " + ccy;

                widgetPrice.setText(yy);

            }


        });

        // Clearing a brand also clears the models, since models are chosen within the selected
        // brands.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prevParams.Brands = new ArrayList<>();
                prevParams.Models = new ArrayList<>();
                updateMask();
            }
        });

        // Clears only the models and keeps the brand selection.
        resetModelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prevParams.Models = new ArrayList<>();
                updateMask();
            }
        });

        widgetSeekbar.setOnSeekbarFinalValueListener(new OnSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number value) {
                // Saves the released value as an upper bound that starts from zero; for example,
                // 2500 becomes "0 - 2500".
                prevParams.Price = String.format("%d - %d", 0, value.intValue());

                updateMask();


            }


        });

            //Action buttons


        widgetSell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("SearchWidget", "Sell");
              // Selling requires sign-in, and openSellActivity shows the login sheet when the user
              // is not signed in.
              openSellActivity(null);
            }
        });

        widgetBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("SearchWidget", "Buy");
                // Buy only swaps the button backgrounds and starts nothing.
                widgetSell.setBackgroundResource(R.drawable.widget_select);
                widgetBuy.setBackground(null);
            }
        });



    }

    /**
     * Shows the widget spinner, then loads the bike type images. On success it replaces the
     * name-to-URL map and requests the mask, and that request is what clears the spinner.
     */
    private void fetchWidgetImages() {
        widgetLoading(true);
        Api.send(new PelnoVelAPI.BikeSearchGetBiketypeImages(), new AsyncResult<PelnoVelAPI.BikeSearchGetBiketypeImagesResponse>() {
            @Override
            public void success(PelnoVelAPI.BikeSearchGetBiketypeImagesResponse response) {
                super.success(response);

                // On a missing response or list it returns before updateMask, so the widget keeps
                // showing its loading state.
                if (response == null || response.BiketypeImages == null) {
                    return;
                }

                HashMap<String, String> zz = new HashMap<>();

                // Duplicate type names keep the last URL seen, because HashMap.put overwrites.
                for (PelnoVelAPI.BiketypeImage i : response.BiketypeImages) {
                    zz.put(i.BiketypeName, i.ImageUrl);
                }

                // Assigned before updateMask so the BikeTypes branch of the mask response passes
                // the new map to the adapter.
                widgetBikeTypes = zz;
                updateMask();


            }

            @Override
            public void error(Exception e) {
                super.error(e);
            }
        });
    }
    /**
     * true hides the content with INVISIBLE, which keeps its layout space, and shows the progress
     * bar. false shows the content and removes the progress bar with GONE.
     */
    private void widgetLoading(boolean state) {
        int a1 = View.VISIBLE;
        int a2 = View.GONE;

        if (state) {
            a1 = View.INVISIBLE;
            a2 = View.VISIBLE;
        }

        widgetContent.setVisibility(a1);
        widgetProgressBar.setVisibility(a2);
    }

    /**
     * Sends prevParams for the current country and rebuilds the widget from the returned mask: the
     * result count, brand and model labels with their reset buttons, the price slider and the bike
     * type list.
     */
    private void updateMask() {
        PelnoVelAPI.BikeSearchSearchMaskGet get = new PelnoVelAPI.BikeSearchSearchMaskGet();
        get.CountryId = Api.countryId;
        get.SearchParams = prevParams;
        // Clearing the filters first means a stale filter can never reach FilterActivity or
        // ResultsActivity while the request is in flight.
        modelFilter = null;
        brandFilter = null;
        bikeTypeFilter = null;
        priceFilter = null;
        widgetLoading(true);
        // The spinner is hidden only on error or when the loop finishes. An early return on a null
        // mask or null filters leaves the widget in its loading state.
        Api.send(get, new AsyncResult<PelnoVelAPI.BikeSearchSearchMaskGetResponse>() {
            @Override
            public void success(PelnoVelAPI.BikeSearchSearchMaskGetResponse response) {
                super.success(response);

                if (response == null || response.SearchMask == null) {
                    return;
                }

                // The hit count is stored before the Filters check, so the button label updates
                // even when a response carries no filters.
                prevHitCount = response.SearchMask.HitCount;
                String btnTitle = "Ergebnisse zeigen (" + Api.getNumberFormat().format(prevHitCount) + ")";
                widgetOpenResultButton.setText(btnTitle);

                if (response.SearchMask.Filters == null) {
                    return;
                }

                for (PelnoVelAPI.SearchFilter filter : response.SearchMask.Filters) {


                    // The model reset button appears only when at least one model is selected, and
                    // the label lists the selection through getFilterSelectedText.
                    if (filter.AssociatedFieldName.equals("Models")) {
                        modelFilter = filter;
                        resetModelButton.setVisibility((filter.SelectedElements == null || filter.SelectedElements.isEmpty()) ? View.GONE : View.VISIBLE);
                        widgetModelText.setText(getFilterSelectedText(filter));
                    }
                    else if (filter.AssociatedFieldName.equals("Brands")) {
                        // The model selector and the brand reset button are both shown only when a
                        // brand is selected, so models cannot be picked before a brand.
                        brandFilter = filter;
                        widgetModelSelector.setVisibility((filter.SelectedElements == null || filter.SelectedElements.isEmpty()) ? View.GONE : View.VISIBLE);
                        resetButton.setVisibility((filter.SelectedElements == null || filter.SelectedElements.isEmpty()) ? View.GONE : View.VISIBLE);
                        widgetBrandText.setText(getFilterSelectedText(filter));
                        }
                    else if (filter.AssociatedFieldName.equals("Price")) {

                        // A Price filter with no elements is skipped, and priceFilter stays null
                        // for this response.
                        if (filter.Elements.isEmpty()) {
                            continue;
                        }

                        PelnoVelAPI.SearchFilterElement el = filter.Elements.get(0);

                        // The slider bounds are widened to whole hundreds: the minimum rounds
                        // down, the maximum rounds up. For example, 149 to 12,340 becomes 100 to
                        // 12,400.
                        widgetSeekbar.setMinValue((float)(Math.floor(el.AbsoluteMinimum / 100.0) * 100.0));
                        widgetSeekbar.setMaxValue((float)(Math.ceil(el.AbsoluteMaximum / 100.0) * 100.0));

                        // The thumb sits at the selected maximum rounded up to a hundred, for
                        // example 5,020 becomes 5,100. apply() is needed for the new bounds and
                        // start value to take effect.
                        widgetSeekbar.setMinStartValue((float)(Math.ceil(el.SelectedMaximum / 100.0) * 100.0)).apply();

                        // A step of 100 keeps dragged values on the same hundred grid as the
                        // rounded bounds.
                        widgetSeekbar.setSteps(100);

                        isFirstTime = false;

                        Log.d("Widget", "SelMax: " +  el.SelectedMaximum.toString() + " " + widgetSeekbar.getSelectedMinValue());

                        String ccy = "€";

                        if (Api.countryId == 3) {
                            ccy = "CHF";
                        }

                        // The label shows the unrounded selected maximum, so it can differ from
                        // the thumb position; in the example the label reads 5,020 while the thumb
                        // sits at 5,100.
                        String yy = Api.getNumberFormat().format(el.SelectedMaximum.floatValue()) + " " + ccy;

                        widgetPrice.setText(yy);

                        priceFilter = filter;

                    }
                    else if (filter.AssociatedFieldName.equals("BikeTypes")) {

                        // The adapter gets both the filter and the current image map. Scrolling
                        // back to position 0 shows the start of the rebuilt list.
                        bikeTypeFilter = filter;
                        widgetAdapter.setBikeFilter(filter, widgetBikeTypes);
                        widgetRecycler.scrollToPosition(0);
                    }

                }

                // Reached only when the loop finishes; the early returns above leave the spinner
                // showing.
                widgetLoading(false);
            }

            @Override
            public void error(Exception e) {
                super.error(e);
                widgetLoading(false);
            }
        });
    }

    /**
     * Builds a label from the selected element names. Null selections give an empty string, and so
     * does an empty list, because nothing is added to the joiner.
     */
    private String getFilterSelectedText(PelnoVelAPI.SearchFilter filter) {
        if (filter.SelectedElements == null) {
            return "";
        }

        // Joins at most the first two names with a plain comma. The loop keeps counting past two,
        // but the total is taken from size() below.
        StringJoiner j = new StringJoiner(",");
        int c = 0;

        for (PelnoVelAPI.SearchFilterElement p : filter.SelectedElements) {
            if (c < 2) {
                j.add(p.Name);
            }
            c++;
        }

        // Reports the remaining selections as a count, so the names A, B, C and D produce "A,B,
        // +2".
        if (filter.SelectedElements.size() > 2) {
            return j.toString() + ", +" + (filter.SelectedElements.size() - 2);
        }


        return j.toString();
    }

    /**
     * Opens the brand picker only after a mask response has supplied a brand filter.
     */
    public void onWidgetBrandClick(View view) {

        if (brandFilter == null) {return;}

        openFilterActivity(brandFilter);
    }

    public void onWidgetModelClick(View view) {

        if (modelFilter == null) {return;}
        openFilterActivity(modelFilter);
    }

    //Filter

    public void openFilterActivity(PelnoVelAPI.SearchFilter filter) {
        // Passes clones of the filter and the params through static fields, so the picker can edit
        // them freely. The hit count goes along as an extra, and the request code brings the
        // result back to onActivityResult.
        Intent i = new Intent(this, FilterActivity.class);
        FilterActivity.withFilter = cloneFilter(filter);
        FilterActivity.withParams = cloneParams(prevParams);
        i.putExtra("hit", prevHitCount);

        startActivityForResult(i, FILTER_REQ);
    }



    /**
     * Cancelled or failed child screens leave the widget unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == FILTER_REQ) {
            //Refresh adapter and mask
            prevParams = NewSearchActivity.withParams;
            // The updated params are read from NewSearchActivity's static field, which is then
            // nulled so a later result cannot reuse them. updateMask then rebuilds the widget from
            // them.
            NewSearchActivity.withParams = null;
            updateMask();


        }
    }




    /*
    *
    * CALLS
     */



    public void getSpionAndBikes() {


        // Loads the user's saved spy searches together with matching new bikes. It runs after the
        // profile is confirmed, and again from onResume whenever reloadSpion is set.
        PelnoVelAPI.UserBikeSpionEntryGetAllForHomeScreen req = new PelnoVelAPI.UserBikeSpionEntryGetAllForHomeScreen();
        req.LanguageId = Api.langaugeId;
        Api.send(req, new AsyncResult<PelnoVelAPI.UserBikeSpionEntryGetAllForHomeScreenResponse>() {
            @Override
            public void success(PelnoVelAPI.UserBikeSpionEntryGetAllForHomeScreenResponse response) {
                super.success(response);



                // The "my bikes" button is shown only when the user has at least one saved search.
                myButton.setVisibility((response.BikeSpyList == null || response.BikeSpyList.isEmpty()) ? View.GONE : View.VISIBLE);

                // The list is shared with BikeSpionActivity. Both reload flags are cleared, so
                // neither screen refetches until something sets them again.
                if (response.BikeSpyList != null) {
                    spyList = response.BikeSpyList;
                    spionRecycler.setAdapter(new SpionItemAdapter(response.BikeSpyList));
                    BikeSpionActivity.withBikeSearches = response.BikeSpyList;
                    BikeSpionActivity.reloadSpion = false;
                    reloadSpion= false;
                }
                // The badge updates only when the server sends a count. A null count leaves the
                // previous badge as it was.
                if (response.NumberOfNewResults != null) updateSpionBadge(response.NumberOfNewResults);
                if (response.SearchResultEntries != null && !response.SearchResultEntries.isEmpty()) {
                    brandneuVisibility(true);
                    userContext.setVisibility(View.VISIBLE);
                    brandBikes =  response.SearchResultEntries;
                    // String.valueOf on a null count gives "null", which takes the plural branch
                    // below.
                    String p = String.valueOf(response.NumberOfNewResults);
                    if (response.BikeSpyList != null && !response.BikeSpyList.isEmpty()) brandText.setVisibility(View.VISIBLE);
                    else brandText.setVisibility(View.GONE);
                    // A count of exactly "1" uses the singular string. Any other value is
                    // formatted into the plural string.
                    if (p.equals("1")) brandText.setText(String.format(getResources().getString(R.string.home_today_bike)));
                    else brandText.setText(String.format(getResources().getString(R.string.home_today_bikes), p));

                    // Favourite origin 1 is also used by the curious list. The last visited list
                    // uses 2.
                    HomeBikeItemAdapter adapter = new HomeBikeItemAdapter(response.SearchResultEntries, HomeActivity.this);
                    adapter.setFavoriteFrom(1);
                    bikeRecycler.setAdapter(adapter);

                }
                else {
                    // An empty or missing result hides both the brand-new tags and the user
                    // section.
                    brandneuVisibility(false);
                    userContext.setVisibility(View.GONE);
                }



            }

            @Override
            public void error(Exception e) {
                // A failed request hides the user sections and resets the spy badge to zero.
                super.error(e);
                brandneuVisibility(false);
                userContext.setVisibility(View.GONE);
                updateSpionBadge(0);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 comes from getDealers. Once the first permission in the request is
        // granted, the dealer fetch is retried.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getDealers();
                }
        }
    }

    /**
     * Sends the stored push token and installation id to the server. It runs from getProfile only
     * after getFCMToken and getFirebaseID have both saved their values.
     */
    private void putPushHandle() {
        PelnoVelAPI.UserProfileDataPushDataSettingsSet req = new PelnoVelAPI.UserProfileDataPushDataSettingsSet();
        req.MemberId = 0;
        req.LanguageId = String.valueOf(Api.langaugeId);
        // Platform and MemberId are sent as the constants shown here.
        req.Platform = "1";
        req.PushHandle = com.pelmeren.marketplace.support.Api.getPref("gcm_token", "");
        req.DeviceId = com.pelmeren.marketplace.support.Api.getPref("firebase_id", "");

        // Without a saved token there is nothing to register, so the request is skipped. An empty
        // device id does not stop it.
        if (req.PushHandle== null || req.PushHandle.isEmpty()) return;

        Api.send(req, new AsyncResult<PelnoVelAPI.UserProfileDataPushDataSettingsSetResponse>() {
            @Override
            public void success(PelnoVelAPI.UserProfileDataPushDataSettingsSetResponse response) {
                super.success(response);
            }

            @Override
            public void error(Exception e) {
                super.error(e);
            }
        });
    }




    /**
     * Asks for the token and, on success, saves it and chains to getFirebaseID, which runs
     * callback only after its own step also succeeds. The permission prompt does not block the
     * token request.
     */
    private void getFCMToken(OnCompleteListener<String> callback) {

        // On API 33+ posting notifications needs a runtime permission
        if (Build.VERSION.SDK_INT >= 33)
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissionLauncher.launch(
                        android.Manifest.permission.POST_NOTIFICATIONS);
            }

        // Runs independently of the permission prompt above, so the token is fetched even if
        // notifications are denied.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    // On failure it only logs, and callback is never called, so putPushHandle does
                    // not run.
                    if (!task.isSuccessful()) {
                        Log.w("FCM", "Fetching FCM registration token failed", task.getException());
                        return;
                    }

                    // Get new FCM registration token
                    String token = task.getResult();

                    // Saved under the key that putPushHandle reads.
                    com.pelmeren.marketplace.support.Api.savePref("gcm_token", token);

                    getFirebaseID(callback);
                });


    }

    /**
     * Saves the installation id under the key putPushHandle reads, then passes the task to
     * callback. callback is called only when the id was obtained.
     */
    public void getFirebaseID(OnCompleteListener<String> callback) {
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                com.pelmeren.marketplace.support.Api.savePref("firebase_id", task.getResult());
                Log.d("Installations", "Installation ID: " + task.getResult());
                // The callback receives the installation task, not the token task. The existing
                // callers ignore the task argument.
                callback.onComplete(task);
            }
            else {
               Log.e("Installations", "Unable to get Installation ID");
            }
        });
    }

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the activity is started. A denial only shows a toast.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (!isGranted) {
                    Toast.makeText(this, "You can enable notifications later in system settings.", Toast.LENGTH_LONG).show();
                }
            });


    /**
     * Without location permission, it asks for both permissions under request code 1 and returns
     * without fetching; onRequestPermissionsResult retries. With permission it loads dealers and
     * sorts them by distance from the last known location.
     */
    private void getDealers() {

        // The fetch goes ahead when at least one of fine or coarse location is granted.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    1);
        }


        else {



            // The country and language come from Api, so a country change followed by a restart
            // loads that country's dealers.
            PelnoVelAPI.DealerListGet req = new PelnoVelAPI.DealerListGet();
            req.CountryId = Api.countryId;
            req.LanguageId = Api.langaugeId;
            // getting LocationManager object
            LocationManager mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);





            Api.send(req, new AsyncResult<PelnoVelAPI.DealerListGetResponse>() {
                @Override
                public void success(PelnoVelAPI.DealerListGetResponse response) {
                    super.success(response);

                    // An empty or missing list leaves the current adapter in place.
                    if (response.Dealers == null || response.Dealers.isEmpty()) return;

                    // May be null, for example when no provider has a cached fix yet.
                    Location destination = App.getLastKnownLocation(HomeActivity.this);

                    // With no fix, it asks GPS for updates every 1000 ms at any distance, but only
                    // if both permissions are granted. onLocationChanged then refetches once.
                    if (destination == null) {

                        if (ActivityCompat.checkSelfPermission(HomeActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                ActivityCompat.checkSelfPermission(HomeActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            // Registers this activity as the listener. onLocationChanged and
                            // onDestroy both remove it.
                            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, HomeActivity.this);

                        }

                        else {
                            // When only one permission is granted, it asks again for both; the
                            // list below is still built, without distances.
                            ActivityCompat.requestPermissions(HomeActivity.this,
                                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                                    1);
                        }


                    }

                    // Each dealer with a latitude is paired with its distance in metres from the
                    // fix, or 0 when there is no fix.
                    ArrayList<MyDealer> coords = new ArrayList<>();
                    for (PelnoVelAPI.DealerListEntry p : response.Dealers) {

                        // Dealers without a latitude are left out of the list.
                        if (p.GeoLatitude == null || p == null) continue;

                        Location location = new Location("");
                        location.setLatitude(p.GeoLatitude);
                        location.setLongitude(p.GeoLongitude);

                        // Using 0 for every dealer makes the sort below keep the server's order,
                        // because Collections.sort is stable.
                        if (destination == null) {
                            coords.add(new MyDealer(p, 0));
                        }
                        else {
                            coords.add(new MyDealer(p, location.distanceTo(destination)));
                        }


                    }

                    // Sorts ascending by distance; for example, dealers at 1,200 m and 300 m come
                    // out as 300 first.
                    Collections.sort(coords, NameComparator);

                    MiniDealerItemAdapter adapter = new MiniDealerItemAdapter(coords);
                    // The adapter's flag records whether distances are real. onLocationChanged
                    // checks it to decide whether a refetch is needed.
                    adapter.setWithoutDistance((destination == null) ? true : false);
                    dealerRecycler.setAdapter(adapter);

                }
            });

        }
    }

    /**
     * Holds a dealer entry with its distance in metres from the device, or 0 when no location was
     * known.
     */
    public class MyDealer {
        public PelnoVelAPI.DealerListEntry dealer;
        public float distanceFromMe;

        public MyDealer(PelnoVelAPI.DealerListEntry dealer, float distanceFromMe) {
            this.dealer = dealer;
            this.distanceFromMe = distanceFromMe;
        }
    }

    /**
     * Orders by distanceFromMe ascending and returns 0 for equal distances, so equal entries keep
     * their order in a stable sort.
     */
    public static Comparator<MyDealer> NameComparator = new Comparator<MyDealer>() {

        public int compare(MyDealer s1, MyDealer s2) {
            float StudentName1 = s1.distanceFromMe;
            float StudentName2 = s2.distanceFromMe;

            //ascending order
            if (StudentName1 < StudentName2) return -1;
            else if (StudentName1 == StudentName2) return 0;
            else return 1;
        }
    };

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }

        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);

        // Refetches only while the list is still without distances. The cast relies on onCreate
        // and getDealers always installing a MiniDealerItemAdapter.
        if (((MiniDealerItemAdapter) dealerRecycler.getAdapter()).isWithoutDistance()) {
            getDealers();
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Signs in with fixed request values. On success it reloads the profile, the last visited
     * bikes and the recent searches so that they reflect the session.
     */
    public void getAuth() {
        PelnoVelAPI.Authenticate req = new PelnoVelAPI.Authenticate();
        req.provider = "credentials";
        req.Password = "YOUR_PASSWORD";
        req.UserName = "test.user@mail.example";
        req.RememberMe = true;

        Api.send(req, new AsyncResult<PelnoVelAPI.AuthenticateResponse>() {
            @Override
            public void success(PelnoVelAPI.AuthenticateResponse response) {
                super.success(response);



                // These are the same user-dependent calls that onCreate and getProfile make.
                getProfile();
                getLastVisitedBikes();
                getLastQuery();

            }

            @Override
            public void error(Exception e) {
                super.error(e);
            }
        });
    }

    /**
     * Updates the favourites badge. A null count leaves the badge unchanged.
     */
    public void getFavoriteCount() {
        PelnoVelAPI.UserBikeFavoritesCountGet req = new PelnoVelAPI.UserBikeFavoritesCountGet();
        Api.send(req, new AsyncResult<PelnoVelAPI.UserBikeFavoritesCountGetResponse>() {
            @Override
            public void success(PelnoVelAPI.UserBikeFavoritesCountGetResponse response) {
                super.success(response);

                if (response.Count == null) return;
                updateFavBadge(response.Count);

            }

            @Override
            public void error(Exception e) {
                super.error(e);
            }
        });
    }



    /**
     * Shows the home advertisement. A missing image URL or a failed request hides both the image
     * and its container.
     */
    public void getAdPhoto() {
        Api.send(new PelnoVelAPI.AdGetForHomeScreen(), new AsyncResult<PelnoVelAPI.AdGetForHomeScreenResponse>() {
            @Override
            public void success(PelnoVelAPI.AdGetForHomeScreenResponse response) {
                super.success(response);
                // Returning here leaves targeAdURL unset, so the ad click does nothing.
                if (response.AdImageUrl == null) {
                    adImage.setVisibility(View.GONE);
                    advertisementContext.setVisibility(View.GONE);
                    return;
                }

                Picasso.get().load(response.AdImageUrl).into(adImage);
                // Stored for onAdvClick, which opens it in a browser.
                targeAdURL = response.AdTargetUrl;
            }

            @Override
            public void error(Exception e) {
                super.error(e);
                adImage.setVisibility(View.GONE);
                advertisementContext.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Applies the cached profile first, so the greeting and signed-in state appear before the
     * network answers. It then asks the server and either confirms the profile and starts the user
     * calls, or signs the user out.
     */
    public void getProfile() {

        // Reads the profile saved under "userprofile". A null result means no cached sign-in, and
        // the greeting keeps its layout text.
        PelnoVelAPI.UserProfileData post = (PelnoVelAPI.UserProfileData) Api.readLocalData("userprofile", PelnoVelAPI.UserProfileData.class);

        if (post != null) {
            Api.setProfile(post);
            Api.isSigned = true;
            com.pelmeren.marketplace.support.Api.user = new Profile();
            com.pelmeren.marketplace.support.Api.user.email = post.Email;
            com.pelmeren.marketplace.support.Api.user.firstName = post.FirstName;
            com.pelmeren.marketplace.support.Api.user.lastName = post.LastName;

            if (post.FirstName != null) {
                homeHello.setText("Hey " + post.FirstName);
            }
        }

        // The server response overrides the cached state in either direction.
        Api.send(new PelnoVelAPI.UserProfileDataGet(), new AsyncResult<PelnoVelAPI.UserProfileDataGetResponse>() {
            @Override
            public void success(PelnoVelAPI.UserProfileDataGetResponse response) {
                super.success(response);

            // No profile from the server means signed out: the cache is cleared and both badges
            // are zeroed, so the next launch does not show a stale greeting.
            if (response.getUserProfile() == null) {

                Api.user = null;
                Api.isSigned = false;
                Api.clearLocalData("userprofile");
                updateFavBadge(0);
                updateSpionBadge(0);
                return;
            }
            // Both Api classes are updated, since other screens read the user from either of them.
            Api.isSigned = true;

            Api.setProfile(response.getUserProfile() );
              com.pelmeren.marketplace.support.Api.user = new Profile();
              com.pelmeren.marketplace.support.Api.user.email = response.UserProfile.Email;
              com.pelmeren.marketplace.support.Api.user.firstName = response.UserProfile.FirstName;
              com.pelmeren.marketplace.support.Api.user.lastName = response.UserProfile.LastName;

                if (response.UserProfile.FirstName != null) {
                    homeHello.setText("Hey " + response.UserProfile.FirstName);
                }

                // These calls need a signed-in user, so they start only after the profile is
                // confirmed.
                getSpionAndBikes();
                getLastVisitedBikes();
                getFavoriteCount();


                // Registering the push handle happens only after both the token and the
                // installation id are saved.
                getFCMToken(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        putPushHandle();
                    }
                });

            }

            // Only an exception whose class is exactly WebServiceException with status 401 or 404
            // signs the user out. Other failures keep the cached profile state.
            @Override
            public void error(Exception e) {
                super.error(e);
                if (e.getClass().equals(WebServiceException.class)) {
                    WebServiceException e2 = (WebServiceException) e;

                    if (e2.getStatusCode() == 401 || e2.getStatusCode() == 404) {
                        Api.user = null;
                        Api.isSigned = false;
                        Api.clearLocalData("userprofile");
                        updateFavBadge(0);
                        updateSpionBadge(0);
                    }
                }

                // The token is still fetched and saved on error, but this callback only logs, so
                // no push handle is sent.
                getFCMToken(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        Log.d("FCM", "Token received");
                    }
                });
            }
        });
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * Removing location updates before destroy stops the LocationManager from calling back into
     * this finished activity.
     */
    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }

    /**
     * Fills the editors carousel. An empty list or an error hides the whole editor section.
     */
    public void getEditors() {
        PelnoVelAPI.EditorListGet call = new PelnoVelAPI.EditorListGet();

        Api.send(call, new AsyncResult<PelnoVelAPI.EditorListGetResponse>() {
            @Override
            public void success(PelnoVelAPI.EditorListGetResponse response) {
                super.success(response);

                if (response.Editors == null || response.Editors.isEmpty()) {
                    redactorContext.setVisibility(View.GONE);
                } else {
                    profileRecycler.setAdapter(new ProfileItemAdapter(response.Editors, true));
                }
            }

            @Override
            public void error(Exception e) {
                super.error(e);
                redactorContext.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Loads up to Api.numbersOfResult collections into the collection carousel. An empty result
     * keeps the empty adapter from onCreate.
     */
    public void getCollections() {
        PelnoVelAPI.CollectionListGet call = new PelnoVelAPI.CollectionListGet();
        call.Count = Api.numbersOfResult;
        Api.send(call, new AsyncResult<PelnoVelAPI.CollectionListGetResponse>() {
            @Override
            public void success(PelnoVelAPI.CollectionListGetResponse response) {
                super.success(response);

                if (response.Results == null || response.Results.isEmpty()) return;



                redactionRecycler.setAdapter(new RedactionItemAdapter(response.Results, HomeActivity.this));

                // Writes each non-empty video link to standard output and changes nothing on
                // screen.
                for (PelnoVelAPI.BikeCollectionListEntry p : response.Results) {

                    if (p.VideoLink != null && !p.VideoLink.isEmpty()) {
                        System.out.println(p.VideoLink);
                    }
                }





            }
        });
    }

    /**
     * Loads brand-new bikes for the current country into the same carousel that getSpionAndBikes
     * fills, with a count label. A null list hides the brand-new tags.
     */
    public void getBrandNewBikes() {
        PelnoVelAPI.BikeSearchBrandNewBikesGet call = new PelnoVelAPI.BikeSearchBrandNewBikesGet();
        call.CountryId = Api.countryId;

        Api.send(call, new AsyncResult<PelnoVelAPI.BikeSearchBrandNewBikesGetResponse>() {
            @Override
            public void success(PelnoVelAPI.BikeSearchBrandNewBikesGetResponse response) {
                super.success(response);

                if (response.Result.Bikes == null) {
                    brandneuVisibility(false);
                    return;
                }

                brandBikes = response.Result.getBikes();
                String p = String.valueOf(response.Result.Bikes.size());

                // A count of exactly 100 is shown as "100+", so a full page reads as "at least
                // 100".
                if (p.equals("100")) {
                    p = "100+";
                }

                brandText.setText(String.format(getResources().getString(R.string.home_today_bikes), p));
                bikeRecycler.setAdapter(new HomeBikeItemAdapter(response.Result.getBikes(), HomeActivity.this));
            }

            @Override
            public void error(Exception e) {
                super.error(e);
                brandneuVisibility(false);
            }
        });
    }

    /**
     * Loads five curious bikes for the current country and language. The section's visibility
     * follows whether any came back.
     */
    public void getCuriousBike() {
        PelnoVelAPI.BikeSearchCuriousBikesGet call = new PelnoVelAPI.BikeSearchCuriousBikesGet();

        call.Count = 5;
        call.CountryId = Api.countryId;
        call.LanguageId = Api.langaugeId;

        Api.send(call,
                new AsyncResult<PelnoVelAPI.BikeSearchCuriousBikesGetResponse>() {
                    @Override
                    public void success(PelnoVelAPI.BikeSearchCuriousBikesGetResponse response) {
                        super.success(response);


                        // The section is hidden when the bike list is null or empty.
                        kuriosesVisibility(response.Result.Bikes != null && !response.Result.Bikes.isEmpty());
                        if (response.Result.Bikes == null || response.Result.Bikes.isEmpty()) return;
                        CuriousItemAdapter adapter = new CuriousItemAdapter(HomeActivity.this, response.Result.getBikes());
                        // The adapter gets this activity and favourite origin 1, the same origin
                        // the spy carousel uses.
                        adapter.setMyActivity(HomeActivity.this);
                        adapter.setFavoriteFrom(1);
                        curiousRecycler.setAdapter(adapter);
                    }
                });
    }

    /**
     * Replaces the spy list with all of the user's spy entries, up to Api.numbersOfResult. Errors
     * leave the current list.
     */
    public void getBikeSpionData() {
        PelnoVelAPI.UserBikeSpionEntryGetAll call = new PelnoVelAPI.UserBikeSpionEntryGetAll();
        call.Count = Api.numbersOfResult;
        call.LanguageId = Api.langaugeId;

        Api.send(call, new AsyncResult<PelnoVelAPI.UserBikeSpionEntryGetAllResponse>() {
            @Override
            public void success(PelnoVelAPI.UserBikeSpionEntryGetAllResponse response) {
                super.success(response);

                spionRecycler.setAdapter(new SpionItemAdapter(response.Entries));

            }

            @Override
            public void error(Exception e) {
                super.error(e);
            }
        });
    }

    /**
     * Loads the trending and brand-new tag lists. Each section is shown only when its list is
     * non-empty.
     */
    public void getTags() {
        PelnoVelAPI.TagsHomescreenGet call = new PelnoVelAPI.TagsHomescreenGet();
        call.CountryId = Api.countryId;

        Api.send(call, new AsyncResult<PelnoVelAPI.TagsHomescreenGetResponse>() {
            @Override
            public void success(PelnoVelAPI.TagsHomescreenGetResponse response) {
                super.success(response);



                // If the user is already typing, this can show the trend tags that the text
                // watcher hid; the next keystroke hides them again.
                trendVisibility((response.Trend.isEmpty() ? false : true));
                brandneuVisibility((response.BrandNew.isEmpty() ? false : true));

                // Flag 1 marks the trend adapter and flag 2 the brand-new adapter; TagItemAdapter
                // is what reads them.
                TagItemAdapter trendAdapter = new TagItemAdapter(response.Trend, HomeActivity.this);
                trendAdapter.flag = 1;

                trendTagRecycler.setAdapter(trendAdapter);

                TagItemAdapter brandAdapter = new TagItemAdapter(response.BrandNew, HomeActivity.this);

                brandAdapter.flag = 2;

                brandneuTagRecycler.setAdapter(brandAdapter);


            }



            @Override
            public void error(Exception e) {
                super.error(e);
            }
        });
    }

    /**
     * Fills the last visited carousel and points its "all" row at the full list. An empty result
     * or an error hides the section.
     */
    public void getLastVisitedBikes() {
        PelnoVelAPI.UserLastVisitedBikesGet call = new PelnoVelAPI.UserLastVisitedBikesGet();
        call.Count = Api.numbersOfResult;

        Api.send(call, new AsyncResult<PelnoVelAPI.UserLastVisitedBikesGetResponse>() {
            @Override
            public void success(PelnoVelAPI.UserLastVisitedBikesGetResponse response) {

                super.success(response);



                // Both a null and an empty list hide all four parts of the section.
                if (response.Result.Bikes == null || response.Result.Bikes.isEmpty()) {
                    lastBikesVisibility(false);
                    return;
                }

                // The section is shown only when the recent-query panel is hidden, so a late
                // response does not reappear in search mode.
                boolean p = (lastQueryContext.getVisibility() == View.GONE) ? true : false;

                lastBikesVisibility(p);

                HomeBikeItemAdapter adapter = new HomeBikeItemAdapter(response.Result.Bikes, HomeActivity.this);
                adapter.setFavoriteFrom(2);

                lastBikesRecycler.setAdapter(adapter);

                // The click handler keeps this response's list, so "all" opens the bikes that were
                // loaded here even if a later response replaces the carousel.
                latestContext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.homeLastVisitedAll();
                        Intent ii = new Intent(v.getContext(), AllBikesActivity.class);
                        AllBikesActivity.withBikes = response.Result.Bikes;
                        startActivity(ii);
                    }
                });
            }

            @Override
            public void error(Exception e) {
                super.error(e);
                lastBikesVisibility(false);
            }
        });
    }

    /**
     * Loads recent searches into the panel shown in search mode. The text watcher filters
     * whichever LastQueryAdapter this installs.
     */
    public void getLastQuery() {
        PelnoVelAPI.UserRecentSearchesGet call = new PelnoVelAPI.UserRecentSearchesGet();
        call.Count = Api.numbersOfResult;
        call.LanguageId = Api.langaugeId;

        Api.send(call, new AsyncResult<PelnoVelAPI.UserRecentSearchesGetResponse>() {
            @Override
            public void success(PelnoVelAPI.UserRecentSearchesGetResponse response) {
                super.success(response);

                // A null list keeps the previous adapter and its rows.
                if (response.RecentSearches == null) {
                    return;
                }

                searches = response.RecentSearches;

                lastQueryRecycler.setAdapter(new LastQueryAdapter(searches));
            }

            @Override
            public void error(Exception e) {
                super.error(e);
            }
        });
    }

    /*
    *
    *ONCLICKS
     */

    public void onRedactionAllClick(View view) {
        Analytics.homeAllCollection();
        startActivity(new Intent(this, HotIronDetailActivity.class));
    }

    /**
     * Runs the first spy search and opens the full result list. Without a spy search, the request
     * goes out with no search parameters.
     */
    public void onBikeAllClick(View view) {

        // The dialog is closed in both callbacks, so it never outlives the request.
        ProgressDialog dialog = showProgress("");

            PelnoVelAPI.BikeSearchSearchResultGet req = new PelnoVelAPI.BikeSearchSearchResultGet();
            req.CountryId = Api.countryId;
            req.LanguageId = Api.langaugeId;



            // Takes the first saved search, then sets it to the first page at the standard page
            // size. This is the same object held in spyList.
            if (spyList != null && !spyList.isEmpty()) {
                req.SearchParams = spyList.get(0).SearchParams;
                req.SearchParams.PageSize = Api.numbersOfResult;
                req.SearchParams.PageNum = 1;
            }

            Api.send(req, new AsyncResult<PelnoVelAPI.BikeSearchSearchResultGetResponse>() {
                @Override
                public void success(PelnoVelAPI.BikeSearchSearchResultGetResponse response) {
                    super.success(response);
                    Analytics.homeSpionBikesAll();
                    Intent intent = new Intent(HomeActivity.this, AllBikesActivity.class);

                    // The title is the first search's second info text, or an empty string when
                    // that is null.
                    if (spyList != null && !spyList.isEmpty()) {
                        intent.putExtra("title",(spyList.get(0).InfoText2 != null) ? spyList.get(0).InfoText2 : "");
                    }


                    // The bikes and tags are handed over through static fields, which are set
                    // before startActivity.
                    AllBikesActivity.withBikes = response.Result.Bikes;
                    AllBikesActivity.withTags = response.Result.Tags;

                    startActivity(intent);

                    dialog.cancel();
                }

                @Override
                public void error(Exception e) {
                    super.error(e);

                    // On failure the dialog closes and the error is shown; nothing is opened.
                    dialog.cancel();
                    showErrorMessage(e);
                }
            });



    }

    public void onAdvClick(View view) {
        // Returns early when no ad target was set.
        if (targeAdURL == null || targeAdURL.isEmpty() || Uri.parse(targeAdURL) == null) return;

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targeAdURL)));
        } catch (ActivityNotFoundException e) {
            // No app can open this link.
        }
    }

    public void onAddSpionClick(View view) {
        Analytics.homeCreateSpion();
        startActivity(new Intent(this, NewSearchActivity.class));
    }

    /**
     * Records the screen view and reloads the spy data when another screen has flagged it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackScreen("MainScreen");

        if (reloadSpion) {
            getSpionAndBikes();
        }

        // Forces the curious and brand-new carousels to rebind all rows on every return to this
        // screen.
        curiousRecycler.getAdapter().notifyDataSetChanged();
        bikeRecycler.getAdapter().notifyDataSetChanged();
    }

    public void addNewListing(View view) {
        Analytics.homeNewListing();
        startActivity(new Intent(this, NewListingActivity.class));
    }

    /**
     * Starts a text-only search: the new params carry just the query, so the widget selections are
     * not included.
     */
    public void runSearch() {
        Analytics.homeSearchSubmit();
        searchBox.clearFocus();
        String p = searchBox.getText().toString();

        Intent i = new Intent(this, ResultsActivity.class);
        // The results screen reads these params from a static field, so they must be set before
        // startActivity.
        ResultsActivity.withAPIParams = new PelnoVelAPI.BikeSearchParams();
        ResultsActivity.withAPIParams.Query = p;

        startActivity(i);

    }

    /**
     * Returns true only when Play Services reports SUCCESS. Unresolvable errors are logged, and
     * the method still returns false for every other code.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!apiAvailability.isUserResolvableError(resultCode)) {
                Log.i("gcm", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Each visibility helper below shows or hides a section's title and content together, using
     * GONE so the hidden parts take no space.
     */
    private void trendVisibility(boolean isVisible) {
        trendTagTitle.setVisibility((isVisible == false) ? View.GONE : View.VISIBLE);
        trendTagRecycler.setVisibility((isVisible == false) ? View.GONE : View.VISIBLE);
    }

    private void brandneuVisibility(boolean isVisible) {
        brandneuTagRecycler.setVisibility((isVisible == false) ? View.GONE : View.VISIBLE);
        brandTagTitle.setVisibility((isVisible == false) ? View.GONE : View.VISIBLE);
    }

    private void kuriosesVisibility(boolean isVisible) { kuriosesTitle.setVisibility((isVisible == false) ? View.GONE : View.VISIBLE);
        curiousRecycler.setVisibility((isVisible == false) ? View.GONE : View.VISIBLE);
    }

    private void bikeSpionVisibility(boolean isVisible) { spionRecycler.setVisibility((isVisible == false) ? View.GONE : View.VISIBLE);
        spionContext.setVisibility((isVisible == false) ? View.GONE : View.VISIBLE);
        spionNewContext.setVisibility((isVisible == false) ? View.GONE : View.VISIBLE);
    }

    /**
     * The last visited section has four views: the list, the title, the "all" row and the divider.
     */
    private void lastBikesVisibility(boolean isVisible) {
        lastBikesRecycler.setVisibility((isVisible == false) ? View.GONE : View.VISIBLE);
        lastTitle.setVisibility((isVisible == false) ? View.GONE : View.VISIBLE);
        lastAll.setVisibility((isVisible == false) ? View.GONE : View.VISIBLE);
        lastDecorator.setVisibility((isVisible == false) ? View.GONE : View.VISIBLE);
    }

    private void adsVisibility(boolean isVisible) {
        advertisementContext.setVisibility((isVisible == false) ? View.GONE : View.VISIBLE);
        adImage.setVisibility((isVisible == false) ? View.GONE : View.VISIBLE);
    }

    private void userVisibility(boolean isVisible) {
        userContext.setVisibility((isVisible == false) ? View.GONE : View.VISIBLE);
        bikeRecycler.setVisibility((isVisible == false) ? View.GONE : View.VISIBLE);
        dec1.setVisibility((isVisible == false) ? View.GONE : View.VISIBLE);
    }

    /**
     * Users who are not signed in get the login sheet instead of the listing screen.
     */
    public void openSellActivity(View view) {
        if (Api.isSigned == false) {
            loginPlease();
        }
        else {
            Analytics.homeNewListing();
            startActivity(new Intent(this, NewListingActivity.class));
        }
    }

    public void openDealerActivity(View view) {
        Analytics.openDealerAll();
        startActivity(new Intent(this, DealerActivity.class));
    }

    /**
     * The sheet keeps a reference to this activity in its myActivity field.
     */
    public void loginPlease() {
        BottomSheetLoginFragment bottomSheetDialog = new BottomSheetLoginFragment();
        bottomSheetDialog.myActivity = this;
        bottomSheetDialog.show(getSupportFragmentManager(), bottomSheetDialog.getTag());
    }

    public void onReviewClick(View view) {
        BottomSheetReviewFragment bottomSheetDialog = new BottomSheetReviewFragment();
        bottomSheetDialog.show(getSupportFragmentManager(), bottomSheetDialog.getTag());
    }

    public void onSearchClick(View view) {
        startActivity(new Intent(this, NewSearchActivity.class));
    }

    /**
     * Switches the screen between search mode and the normal home layout by toggling every home
     * section, then restyles the search box to match.
     */
    private void setSearchFocus(boolean focus)
    {

        // The recent-query panel shows exactly when the home sections are hidden. The focus
        // listener and onBackPressed check its visibility to tell which mode the screen is in.
        lastQueryContext.setVisibility(focus ? View.VISIBLE : View.GONE);

        shopContext.setVisibility(focus ? View.GONE : View.VISIBLE);
        headerContext.setVisibility(focus ? View.GONE : View.VISIBLE);
        context2.setVisibility(focus ? View.GONE : View.VISIBLE);

        redactorContext.setVisibility(focus ? View.GONE: View.VISIBLE);
        profileRecycler.setVisibility(focus ? View.GONE: View.VISIBLE);
        collectionContext.setVisibility(focus ? View.GONE : View.VISIBLE);

        // Entering search mode hides every section below. Leaving it sets all of them back to
        // visible.
        adsVisibility(!focus);
        lastBikesVisibility(!focus);

        bikeSpionVisibility(!focus);
        kuriosesVisibility(!focus);
        brandneuVisibility(!focus);
        userVisibility(!focus);



       // Written after the sections are switched, so it always matches the visibility just
       // applied.
       hasSearchFocus = focus;


        // In search mode the box drops its margins and grows to 61dp with 16sp text. It also gains
        // the close icon that the drawable click listener uses to clear the text.
        if (focus) {
            setMargins(searchBox, 0, App.convertDpToPixel(0, this),0,0);
            searchBox.setBackgroundResource(R.drawable.search_lines);
            searchBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_new,0,R.drawable.ic_close, 0);
            ViewGroup.LayoutParams params = searchBox.getLayoutParams();
            params.height = App.convertDpToPixel(61, this);
            searchBox.setLayoutParams(params);
            searchShadow.setVisibility(View.VISIBLE);
            searchBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        else {
            // The normal layout uses 16dp margins on every side, a 45dp height, 14sp text and no
            // right-hand icon.
            setMargins(searchBox, App.convertDpToPixel(16, this),App.convertDpToPixel(16, this),App.convertDpToPixel(16, this),App.convertDpToPixel(16, this));
            searchBox.setBackgroundResource(R.drawable.rounded_search);
            searchBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_new,0,0, 0);
            ViewGroup.LayoutParams params = searchBox.getLayoutParams();
            params.height = App.convertDpToPixel(45, this);
            searchBox.setLayoutParams(params);
            searchShadow.setVisibility(View.GONE);
            searchBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        // The trend title's top margin shrinks from 62dp to 33dp in search mode, and the scroll
        // view jumps to the top so the panel starts in view.
        setMargins(trendTagTitle, App.convertDpToPixel(16, this), focus ? App.convertDpToPixel(33, this): App.convertDpToPixel(62, this), App.convertDpToPixel(16, this),App.convertDpToPixel(0, this));
        if (focus) homeScroll.fullScroll(View.FOCUS_UP);

    }


    /**
     * Changes margins only when the view's layout params support them; any other kind of params
     * leaves the view untouched. requestLayout applies the change.
     */
    public static void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    @Override
    public void onBackPressed() {
        // While search mode is showing, back leaves search mode instead of closing the screen.
        if (lastQueryContext.getVisibility() == View.VISIBLE) {
            headerContext.requestFocus();
            searchBox.clearFocus();
            setSearchFocus(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the country sheet. Dismissing it refreshes the autosuggest models and then restarts
     * this activity with the same intent, so every section reloads for the chosen country.
     */
    public void countryDialog(View view) {
        BottomSheetCountryFragment bottomSheetDialog = new BottomSheetCountryFragment();
        bottomSheetDialog.show(getSupportFragmentManager(), bottomSheetDialog.getTag());
        // The listener is assigned right after show(). Because the fragment transaction commits
        // asynchronously, it is in place before the sheet can be dismissed.
        bottomSheetDialog.mListener = new CountryListener() {
            @Override
            public void onDismiss() {
                getAutosuggestModels();
                // finish() followed by startActivity(getIntent()) rebuilds the screen from
                // scratch, and onCreate reads the newly saved country.
                finish();
                startActivity(getIntent());
            }
        };
    }

    /**
     * Callback that BottomSheetCountryFragment calls through its mListener field when it is
     * dismissed.
     */
    public interface CountryListener {
        void onDismiss();
    }

}
