/*
 * Shows one or more motorcycle listings as swipeable pages, each page filled from the server. The
 * list of bikes comes from a deep-link path, a notification id extra, or the static handoff lists
 * withIDs or withFavorites. Whichever of these onCreate handles last wins, and the static lists
 * are cleared once read. BikeDetailAdapter turns each entry into a BikeDetailFragment and tracks
 * the current primary page. The activity reads that page's title and URL for analytics and
 * sharing, and animates the dot strip and the arrow buttons as pages change. Each fragment loads
 * its details and similar bikes asynchronously when its view is created, and records a
 * last-visited entry when it becomes the current page.
 */
package com.pelmeren.marketplace;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.support.Analytics;
import com.pelmeren.marketplace.support.BikeImageItemAdapter;
import com.pelmeren.marketplace.support.BikeReviewItemAdapter;
import com.pelmeren.marketplace.support.BoldTextview;
import com.pelmeren.marketplace.support.BottomSheetContactFragment;
import com.pelmeren.marketplace.support.BottomSheetInseratFragment;
import com.pelmeren.marketplace.support.BottomSheetLoginFragment;
import com.pelmeren.marketplace.support.HomeBikeItemAdapter;
import com.pelmeren.marketplace.support.MyActivity;
import com.pelmeren.marketplace.support.MyHorizontalScrollView;
import com.pelmeren.marketplace.support.MyScrollView;
import com.pelmeren.marketplace.support.ProductAdAdapter;
import com.pelmeren.marketplace.support.TagItemAdapter;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import net.pelnovel.client.AsyncResult;

/**
 * The adapter reads bikes, favoriteItems and favoriteDetail once, in its constructor, so onCreate
 * must settle those fields before it builds the adapter.
 */
public class BikeDetailActivity extends MyActivity {


    private ViewPager pager;

    private TabLayout dots;
    private BikeDetailAdapter bikeAdapter;

    private ArrayList<PelnoVelAPI.BikeSearchResultEntry> bikes;
    private ArrayList<PelnoVelAPI.FavoriteBike> favoriteItems;

    private ImageView leftButton;
    private ImageView rightButton;

    private MyHorizontalScrollView dotScrollView;

    /**
     * Pixel width of the visible dot area, computed in onCreate from 150dp.
     */
    public float width;
    /**
     * Pixel width of one dot slot, from 25dp. Both values scale by the same density, so their
     * ratio stays at 150 / 25 = 6.
     */
    public float dotWidth;

    /**
     * Index of the page to open first, taken from the "position" extra. It also seeds the page
     * listener's prevPosition.
     */
    private int position = 0;
    /**
     * Number of dots kept before the strip starts scrolling: (int)(6) / 2 = 3 on any density.
     */
    public int numberDotsVisibile;
    public int animScrollDuration = 400;
    /**
     * True when withFavorites was supplied. It makes the adapter and size use favoriteItems
     * instead of bikes.
     */
    private boolean favoriteDetail = false;
    /**
     * Page count used by the arrow guards, the dot scrolling and buttonVisibility. It matches the
     * adapter's count because both are taken from the same list in onCreate.
     */
    private int size = 0;
    /**
     * Set for deep-link and notification launches, which carry a single placeholder entry; when
     * true the dot strip is hidden.
     */
    private boolean isHardLink = false;

    /**
     * Static handoff filled by the caller before starting this activity. onCreate copies it and
     * sets it back to null, so a later launch does not reuse the same list.
     */
    public static ArrayList<PelnoVelAPI.BikeSearchResultEntry> withIDs; // static usage

    /**
     * Static handoff for favorites. Reading it switches the activity into favorite mode and clears
     * it the same way as withIDs.
     */
    public static ArrayList<PelnoVelAPI.FavoriteBike> withFavorites; // static usage

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bike_detail);
        fixTabbar();
        getSupportActionBar().hide();

        // Deep links only. The path must contain the listing prefix; otherwise bikes stays null
        // and the pager gets zero pages.
        if (getIntent().getDataString() != null) {
            System.out.println("HARDLINK: " + getIntent().getDataString());
            Uri deeplink = getIntent().getData();

            if (deeplink.getPath().contains("gebrauchtes-motorrad-")){
                // Example: the path "/gebrauchtes-motorrad-1234-honda-cbr-600" becomes
                // "1234-honda-cbr-600", and the split with limit 2 yields ["1234",
                // "honda-cbr-600"].
                String bikeID = deeplink.getEncodedPath().replace("/gebrauchtes-motorrad-", "");
                String[] temp;
                String delimiter = "-";
                // split into the numeric id and the remaining model slug
                temp = bikeID.split(delimiter, 2);

                // String.matches checks the whole string, so the first part must be all digits. A
                // digit run too long for an int makes Integer.valueOf throw NumberFormatException.
                if (temp[0].matches("^[0-9]+")) {
                    PelnoVelAPI.BikeSearchResultEntry bikeSearchResultEntry = new PelnoVelAPI.BikeSearchResultEntry();
                    bikeSearchResultEntry.BikeId = Integer.valueOf(temp[0]);
                    bikeSearchResultEntry.IsPremium = false;
                    bikeSearchResultEntry.IsFavorite = false;

                    if (temp.length > 1) {

                        // Builds a placeholder title from the slug until the details arrive.
                        // "honda-cbr-600" becomes "Honda Cbr 600". Words of one letter are left as
                        // they are, and empty pieces from doubled hyphens add extra spaces when
                        // joined.
                        String[] words = temp[1].split(delimiter);

                        for (int i = 0; i < words.length; i++)
                            if (!words[i].isEmpty())
                                if (words[i].length() >= 2)
                                    words[i] = words[i].substring(0, 1).toUpperCase() + words[i].substring(1);

                        bikeSearchResultEntry.BikeModel = TextUtils.join(" ", words);

                    }

                    isHardLink = true;

                    bikes = new ArrayList<PelnoVelAPI.BikeSearchResultEntry>();
                    bikes.add(bikeSearchResultEntry);
                }
            }
        }

        // A notification launch replaces any deep-link list with a single entry. parseInt throws
        // NumberFormatException when the extra is not a plain integer.
        if (getIntent().getStringExtra("got_notification") != null){

            PelnoVelAPI.BikeSearchResultEntry bikeSearchResultEntry = new PelnoVelAPI.BikeSearchResultEntry();
            bikeSearchResultEntry.BikeId = Integer.parseInt(getIntent().getStringExtra("got_notification"));
            bikeSearchResultEntry.IsPremium = false;
            bikeSearchResultEntry.IsFavorite = false;

            isHardLink = true;

            bikes = new ArrayList<PelnoVelAPI.BikeSearchResultEntry>();
            bikes.add(bikeSearchResultEntry);

        }

        // pxFromDp multiplies by the display density. With density 2.0, width is 300px and
        // dotWidth is 50px, which still gives 300 / 50 / 2 = 3 visible dots.
        width = pxFromDp(this, 150);
        dotWidth = pxFromDp(this, 25);
        numberDotsVisibile = (int)(width / dotWidth) / 2;

        if (getIntent().hasExtra("position")) {
            position = getIntent().getIntExtra("position", 0);
        }

        // Checked after the deep-link and notification branches, so a non-null static list
        // overrides the single entry those branches built.
        if (withIDs != null){
            bikes = withIDs;
            withIDs = null;
        }

        // In favorite mode bikes may still be set, but the adapter and size ignore it.
        if (withFavorites != null){
            favoriteItems = withFavorites;
            withFavorites = null;
            favoriteDetail = true;
        }

        pager = findViewById(R.id.bike_detail_pager);
        dots = findViewById(R.id.bike_detail_dots);
        leftButton = findViewById(R.id.bike_detail_arrow_back);
        rightButton = findViewById(R.id.bike_detail_arrow);
        dotScrollView = findViewById(R.id.bike_detail_dots_scroller);

        // The starting position is passed in so the adapter records the initial page.
        bikeAdapter = new BikeDetailAdapter(getSupportFragmentManager(), position);
        pager.setAdapter(bikeAdapter);
        pager.setCurrentItem(position, true);
        // With autoRefresh set to true, TabLayout keeps one dot per adapter page and follows the
        // pager's selection.
        dots.setupWithViewPager(pager, true);

        // Favorite mode requires favoriteItems to be non-null. A null bikes list counts as zero
        // pages.
        if (favoriteDetail){
            size = favoriteItems.size();
        }else{
            size = (bikes != null) ? bikes.size() : 0;
        }

        // Dots are pointless for a single page and are hidden for hard links even if more pages
        // exist.
        if(isHardLink || size <= 1){
            dots.setVisibility(View.GONE);
        }

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Starts at the opening page so the first onPageSelected compares against it.
            int prevPosition = position;

            @Override
            public void onPageSelected(int pos) {

                // Moving back scrolls the strip left by one dot only while pos is at least
                // numberDotsVisibile from both ends. Example with size 10 and 3 visible dots:
                // going from 5 to 4 scrolls because 4 > 2 and 4 < 7, but going from 3 to 2 does
                // not.
                if (pos < prevPosition && pos > numberDotsVisibile - 1 && pos < size - numberDotsVisibile) {
                    ObjectAnimator.ofInt(dotScrollView, "scrollX", dotScrollView.getScrollX() - (int) dotWidth).setDuration(animScrollDuration).start();
                } else if (pos > prevPosition && pos > numberDotsVisibile) {
                    ObjectAnimator.ofInt(dotScrollView, "scrollX", dotScrollView.getScrollX() + (int) dotWidth).setDuration(animScrollDuration).start();
                }

                // The arrow is set VISIBLE before it fades in because buttonVisibility may have
                // left it INVISIBLE. Fading out only drops the alpha to 0 and leaves the view
                // VISIBLE.
                if (pos > 0 && prevPosition == 0) {
                    leftButton.setVisibility(View.VISIBLE);
                    ObjectAnimator.ofFloat(leftButton, View.ALPHA, 0.2F, 1F).setDuration(animScrollDuration).start();
                } else if (pos == 0 && prevPosition > 0) {
                    ObjectAnimator.ofFloat(leftButton, View.ALPHA, 0.2F, 0F).setDuration(animScrollDuration).start();
                }


                // Mirrors the left-arrow logic for the last page, size - 1.
                if (pos < size - 1 && prevPosition == size - 1) {
                    rightButton.setVisibility(View.VISIBLE);
                    ObjectAnimator.ofFloat(rightButton, View.ALPHA, 0.2F, 1F).setDuration(animScrollDuration).start();
                } else if (pos == size - 1 && prevPosition < size - 1) {
                    ObjectAnimator.ofFloat(rightButton, View.ALPHA, 0.2F, 0F).setDuration(animScrollDuration).start();
                }

                // Saved so the next selection can tell forward moves from backward moves.
                prevPosition = pos;

                // The title comes from whatever fragment the adapter last recorded in
                // setPrimaryItem.
                Analytics.detailSwipe(bikeAdapter.getDetailFragment().bikeTitle);
                Analytics.trackScreen("Detail");
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }
        });

        buttonVisibility();


        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Guard for the first page; setCurrentItem would otherwise get -1.
                if (pager.getCurrentItem() - 1 < 0) {
                    return;
                }

                pager.setCurrentItem(pager.getCurrentItem() - 1, true);

            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uses size rather than the adapter count; the two are equal because both come
                // from the same list.
                if (pager.getCurrentItem() + 1 >= size) {
                    return;
                }

                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
        });


        // Removes the listener that setupWithViewPager installed to change pages on tab selection.
        // The pager still moves the dots, but selecting a dot no longer moves the pager.
        dots.clearOnTabSelectedListeners();
        // The first child of a TabLayout is its strip of tab views, one for each page present at
        // this point.
        ViewGroup vg = (ViewGroup)dots.getChildAt(0);
        int tabsCount = vg.getChildCount();

        // swallow touches so the dots cannot be used to change pages
        for (int j=0; j<tabsCount; j++) {
            View vgTab = vg.getChildAt(j);
            vgTab.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }


        // Opening past the threshold needs an initial scroll of (position - numberDotsVisibile)
        // dots. Example: position 7 with 3 visible dots scrolls 4 * dotWidth over 800ms.
        if(position > numberDotsVisibile){
            ObjectAnimator.ofInt(dotScrollView, "scrollX", dotScrollView.getScrollX() + (position - numberDotsVisibile) * (int)dotWidth).setDuration(animScrollDuration * 2).start();
            buttonVisibility();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Tracks the screen each time the activity comes back to the front, not only on creation.
        Analytics.trackScreen("Detail");
    }


    /**
     * Starts the text activity without extras; the fragment's openDesctriptionDetail is the path
     * that fills withBike and the description.
     */
    public void openDetailText(){
        Intent intent = new Intent(this, BikeDetailTextActivity.class);
        startActivity(intent);
    }


    /**
     * Divides by density. With density 3.0, 150px becomes 50dp.
     */
    public static float dpFromPx(final Context context, final float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }


    /**
     * Multiplies by density. With density 2.0, 25dp becomes 50px.
     */
    public static float pxFromDp(final Context context, final float dp){
        return dp * context.getResources().getDisplayMetrics().density;
    }


    /**
     * Builds one BikeDetailFragment per entry on demand. FragmentStatePagerAdapter may destroy
     * off-screen fragments and build new ones through getItem when they come back.
     */
    class BikeDetailAdapter extends FragmentStatePagerAdapter {
        private int prevPosition = 0;
        /**
         * Fixed when the adapter is constructed; later changes to the lists are not reflected in
         * getCount.
         */
        int numberOfBikes;

        /**
         * Fragment of the current page. It stays null until the pager first calls setPrimaryItem,
         * so callers that read it early would get null.
         */
        private BikeDetailFragment detailFragment;

        public BikeDetailFragment getDetailFragment() {
            return detailFragment;
        }

        public BikeDetailAdapter(FragmentManager fm, int pos) {
            super(fm);
            int count = 0;

            if (favoriteDetail){
                count = favoriteItems.size();
            }else if (bikes != null){
                count = bikes.size();
            }

            numberOfBikes = count;
            prevPosition = pos;
        }


        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // setPrimaryItem runs on every pager update. The identity check makes detailOpened
            // fire only when the primary fragment actually changes.
            if (getDetailFragment() != object) {
                detailFragment = (BikeDetailFragment) object;

                Analytics.detailOpened(detailFragment.bikeId);
            }

            // The superclass call is kept because it toggles menu visibility on the old and new
            // pages, which triggers BikeDetailFragment.setMenuVisibility.
            super.setPrimaryItem(container, position, object);
        }


        /**
         * position indexes the same list that getCount was taken from, so it stays within range as
         * long as that list is not shrunk afterward.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (favoriteDetail){
                fragment = BikeDetailFragment.newInstance(BikeDetailActivity.this, favoriteItems.get(position));
            }else{
                fragment = BikeDetailFragment.newInstance(BikeDetailActivity.this, bikes.get(position));
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return numberOfBikes;
        }


        /**
         * POSITION_NONE makes the pager treat every page as removed on notifyDataSetChanged, so
         * all of them are rebuilt.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }


    /**
     * Its data is injected by the newInstance factories through fields rather than arguments.
     * Exactly one of bike or favoriteBike is set, together with the host activity and bikeId.
     */
    public static class BikeDetailFragment extends Fragment {

        private MyScrollView myScrollView;

        public RecyclerView tagRecycler;
        public RecyclerView similiarRecycler;
        public RecyclerView productAdRecycler;
        public RecyclerView reviewRecycler;
        public RecyclerView galleryRecycler;

        public TextView bikeName;
        public TextView price;
        private TextView priceInfo;

        public BoldTextview authorName;
        public TextView authorText;
        public CircleImageView authorPhoto;

        public TextView sellerName;
        public TextView sellerText;
        private TextView sellerStreet;
        private TextView sellerMap;

        public LinearLayout tagsContext;
        public LinearLayout similiarContext;
        public LinearLayout adsContext;
        public LinearLayout ads2Context;
        public RelativeLayout alternativeAll;
        public RelativeLayout moreContext;
        public LinearLayout reviewContext;
        private LinearLayout detailContext;
        private LinearLayout discountAdsContext;
        private LinearLayout productAdsContext;

        public TextView subTitle;

        public RelativeLayout authorMoreContext;
        public RelativeLayout sellerContext;
        public RelativeLayout sellerMoreContext;

        public Button contactButton;

        public CardView favoriteButton;
        public ImageView favoriteImg;

        /**
         * Null until getBikeDetails succeeds with a non-null Entry. The favorite toggle and
         * addToFavorite depend on it.
         */
        private PelnoVelAPI.BikeGetDetailsResponse bikeDetail;

        private PelnoVelAPI.BikeSearchResultEntry bike;
        private PelnoVelAPI.FavoriteBike favoriteBike;

        private boolean hasADS = true;
        private boolean isFirst = true;
        private boolean isPremium = false;
        /**
         * Listing id used by every request this fragment sends, copied from the entry by
         * newInstance.
         */
        private int bikeId = 0;

        /**
         * Host activity from newInstance. It supplies layout managers, string resources, the
         * fragment manager for the sheets, and the favorite badge.
         */
        private BikeDetailActivity context;

        /**
         * Read directly by the activity for swipe and share analytics. It is assigned in
         * onCreateView from the model name.
         */
        private String bikeTitle = "";
        private String bikePrice = "";

        /**
         * Filled from the details response. Until then a share sends an empty text.
         */
        public String bikeURL = "";

        public TextView descriptionValue;
        public TextView registrationValue;
        public TextView ccmValue;
        public TextView psValue;
        public TextView kmValue;

        public CircleImageView sellerPhoto;

        public Button inserateButton;
        public LinearLayout dealerContext;
        private LinearLayout inseratButton;

        /**
         * Null until the similar-bikes response arrives, and the "all alternatives" click does
         * nothing before then.
         */
        ArrayList<PelnoVelAPI.BikeSearchResultEntry> similiarBikes;
        /**
         * Set from the details response and handed to the contact sheet. It stays null if the
         * contact button is tapped before the details load.
         */
        private PelnoVelAPI.User seller;


        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the pager adds the returned view itself.
            View rootView = inflater.inflate(R.layout.bike_detail_page, container, false);

            myScrollView = rootView.findViewById(R.id.bike_detail_scrollview);
            bikeName = rootView.findViewById(R.id.bike_detail_name);
            price = rootView.findViewById(R.id.bike_detail_price);
            tagRecycler = rootView.findViewById(R.id.bike_detail_tag_recycler);
            similiarRecycler = rootView.findViewById(R.id.bike_detail_similiar_recycler);

            discountAdsContext = rootView.findViewById(R.id.bike_detail_ads_context);
            productAdsContext = rootView.findViewById(R.id.bike_detail_productads_context);
            priceInfo = rootView.findViewById(R.id.bike_detail_price_info);

            authorName = rootView.findViewById(R.id.bike_detail_author_name);
            authorText = rootView.findViewById(R.id.bike_detail_author_text);
            authorPhoto = rootView.findViewById(R.id.bike_detail_profile_image);

            reviewRecycler = rootView.findViewById(R.id.bike_detail_review_recycler);
            reviewContext = rootView.findViewById(R.id.bike_detail_review_context);
            similiarContext = rootView.findViewById(R.id.bike_detail_similiar_context);
            tagsContext = rootView.findViewById(R.id.bike_detail_tags_context);

            galleryRecycler = rootView.findViewById(R.id.bike_detail_gallery_recycler);

            sellerContext = rootView.findViewById(R.id.bike_detail_seller_profile_context);
            sellerName = rootView.findViewById(R.id.bike_detail_seller_name);
            sellerText = rootView.findViewById(R.id.bike_detail_seller_text);

            favoriteButton = rootView.findViewById(R.id.bike_detail_favorite_btn);
            favoriteImg = rootView.findViewById(R.id.bike_detail_favorite_btn_img);
            alternativeAll = rootView.findViewById(R.id.alternative_all);
            contactButton = rootView.findViewById(R.id.bike_detail_contact_button);
            inserateButton = rootView.findViewById(R.id.bike_detail_inserate_button);

            moreContext = rootView.findViewById(R.id.bike_detail_more_context);
            subTitle = rootView.findViewById(R.id.bike_detail_subtitle);

            authorMoreContext = rootView.findViewById(R.id.bike_detail_author_more_context);

            productAdRecycler = rootView.findViewById(R.id.bike_detail_productads_recycler);

            descriptionValue = rootView.findViewById(R.id.bike_detail_seller_long_text);
            sellerMoreContext = rootView.findViewById(R.id.bike_detail_seller_more_context);
            detailContext = rootView.findViewById(R.id.bike_detail_detail);
            registrationValue = rootView.findViewById(R.id.bike_detail_registraion_value);
            ccmValue = rootView.findViewById(R.id.bike_detail_ccm_value);
            psValue = rootView.findViewById(R.id.bike_detail_ps_value);
            kmValue = rootView.findViewById(R.id.bike_detail_km_value);
            sellerPhoto = rootView.findViewById(R.id.bike_detail_seller_image);

            adsContext = rootView.findViewById(R.id.bike_detail_ads_context);
            ads2Context = rootView.findViewById(R.id.bike_detail_ads2_context);

            inseratButton = rootView.findViewById(R.id.inserat_button);

            sellerStreet = rootView.findViewById(R.id.bike_detail_seller_street);
            sellerMap = rootView.findViewById(R.id.bike_detail_seller_map);

            // Tags, similar bikes and the gallery scroll horizontally; reviews and product ads use
            // the default vertical layout.
            tagRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            similiarRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

            galleryRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

            productAdRecycler.setLayoutManager(new LinearLayoutManager(productAdRecycler.getContext()));
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(productAdRecycler.getContext(),
                    DividerItemDecoration.VERTICAL);
            productAdRecycler.addItemDecoration(dividerItemDecoration);

            // Empty adapters give every list an adapter before its data arrives; the request
            // callbacks replace them.
            tagRecycler.setAdapter(new TagItemAdapter(new ArrayList<String>()));
            productAdRecycler.setAdapter(new ProductAdAdapter(new ArrayList<>()));
            similiarRecycler.setAdapter(new HomeBikeItemAdapter(new ArrayList<PelnoVelAPI.BikeSearchResultEntry>(), context));

            reviewRecycler.setLayoutManager(new LinearLayoutManager(context));
            reviewRecycler.setAdapter(new BikeReviewItemAdapter(new ArrayList<>(), new ArrayList<>()));

            // bikeTitle is still empty here because it is assigned further down. The gallery
            // adapter is replaced once the details arrive, using -1.0 and an empty currency until
            // then.
            galleryRecycler.setAdapter(new BikeImageItemAdapter(new ArrayList<>(),  false, bikeTitle, Double.valueOf(-1.0), "", null));
            galleryRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                    // Only a rightward scroll counts. The listener removes itself so the event is
                    // sent at most once per created view.
                    if (dx > 0 ){
                        Analytics.detailScrollGallery(bikeTitle);
                        galleryRecycler.removeOnScrollListener(this);
                    }

                }
            });

            inserateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BottomSheetInseratFragment sheet = new BottomSheetInseratFragment();
                    // The sheet receives only the listing id.
                    sheet.bikeID = bikeId;
                    sheet.show(context.getSupportFragmentManager(), sheet.getTag());
                }
            });

            contactButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BottomSheetContactFragment sheet = new BottomSheetContactFragment();
                    // The contact sheet reads these static fields, so they must be set before
                    // show. The name is taken from the view as currently displayed.
                    BottomSheetContactFragment.withSeller = seller;
                    BottomSheetContactFragment.withBikeName = bikeName.getText().toString();
                    BottomSheetContactFragment.withID = bikeId;
                    sheet.show(context.getSupportFragmentManager(), sheet.getTag());
                }
            });


            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The choice follows the server's detail state. A null detail or a null
                    // IsFavorite counts as not favorite, which leads to an add attempt.
                    if (bikeDetail != null && bikeDetail.Entry != null && bikeDetail.Entry.IsFavorite != null && bikeDetail.Entry.IsFavorite) {
                        removeFromFavorite();
                    } else {
                        addToFavorite();
                    }
                }
            });

            alternativeAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(similiarBikes == null)
                        return;

                    Analytics.detailOpenSimilar(bikeName.getText().toString());

                    Intent intent = new Intent(view.getContext(), AllBikesActivity.class);
                    // AllBikesActivity takes the id through a static field, so it is set before
                    // startActivity.
                    AllBikesActivity.withBikeId = bikeId;
                    intent.putExtra("title", "Alternativen");
                    startActivity(intent);
                }
            });


            myScrollView.setOnScrollViewListener(new MyScrollView.OnScrollViewListener() {

                // Sends the scroll event once for the lifetime of this listener, that is, once per
                // created view.
                public boolean reportedScrolling = false;

                @Override
                public void onScrollChanged(MyScrollView v, int l, int t, int oldl, int oldt) {

                    if (!reportedScrolling) {
                        reportedScrolling = true;
                        Analytics.detailScroll(bikeTitle);
                    }
                }
            });

            // The title comes from the search entry's model first, then from the favorite's
            // BikeData model, and falls back to "".
            bikeTitle = (bike != null && bike.BikeModel != null) ? bike.BikeModel : (favoriteBike != null && favoriteBike.BikeData != null && favoriteBike.BikeData.BikeModel != null) ? favoriteBike.BikeData.BikeModel : "";
            // Search entries go through priceText. Favorites use a fixed euro prefix with
            // Double.toString, so a Price of 4500.0 shows as "€ 4500.0", and a missing price shows
            // as "€ -".
            bikePrice = (bike != null) ? priceText(bike.Currency, bike.Price) : "€ " + ((favoriteBike != null && favoriteBike.BikeData != null && favoriteBike.BikeData.Price != null) ? favoriteBike.BikeData.Price.toString() : "-");
            isPremium = (bike != null) ? bike.IsPremium : (favoriteBike != null && favoriteBike.BikeData != null) ? favoriteBike.BikeData.IsPremium : false;

            bikeName.setText(bikeTitle);

            // The subtitle is shown from whichever source has a non-empty model addition and is
            // hidden otherwise.
            if (bike != null && bike.BikeModelAddition != null && !bike.BikeModelAddition.isEmpty()){
                subTitle.setText(bike.BikeModelAddition);
                subTitle.setVisibility(View.VISIBLE);
            } else if (favoriteBike != null && favoriteBike.BikeData != null && favoriteBike.BikeData.BikeModelAddition != null && !favoriteBike.BikeData.BikeModelAddition.isEmpty()){
                subTitle.setText(favoriteBike.BikeData.BikeModelAddition);
                subTitle.setVisibility(View.VISIBLE);
            } else {
                subTitle.setVisibility(View.GONE);
            }


            // Both requests are sent each time the view is created, including when the pager
            // rebuilds a fragment for a page that was destroyed.
            getBikeDetails();
            getSimilarBikes();

            return rootView;
        }


        @Override
        public void onResume() {
            super.onResume();
        }

        /**
         * bikeId comes from the search entry's BikeId.
         */
        public static BikeDetailFragment newInstance(BikeDetailActivity context, PelnoVelAPI.BikeSearchResultEntry bike) {
            BikeDetailFragment detailFragment = new BikeDetailFragment();
            detailFragment.bike = bike;
            detailFragment.context = context;
            detailFragment.bikeId = bike.BikeId;

            return detailFragment;
        }


        /**
         * The favorite's BikeData must be non-null, because bikeId is read from it here.
         */
        public static BikeDetailFragment newInstance(BikeDetailActivity context, PelnoVelAPI.FavoriteBike bike) {
            BikeDetailFragment detailFragment = new BikeDetailFragment();
            detailFragment.favoriteBike = bike;
            detailFragment.context = context;
            detailFragment.bikeId = bike.BikeData.BikeId;

            return detailFragment;
        }

        /**
         * FragmentStatePagerAdapter sets menu visibility to true on the new primary page. As a
         * result, a last-visited entry is sent each time this page becomes the current one.
         */
        @Override
        public void setMenuVisibility(boolean menuVisible) {
            super.setMenuVisibility(menuVisible);

            if (menuVisible) {
                addToLast();
            }
        }


        /**
         * When the user is not signed in, doLogin runs and nothing is sent. The bikeDetail check
         * comes before the request because the success callback writes into bikeDetail.Entry.
         */
        private void addToFavorite() {
            if (!Api.isSigned) {
                doLogin();
                return;
            }

            if (bikeDetail == null) {
                return;
            }

            PelnoVelAPI.UserBikeFavoritesEntryAdd add = new PelnoVelAPI.UserBikeFavoritesEntryAdd();
            add.BikeId = bikeId;

            Api.put(add, new AsyncResult<PelnoVelAPI.UserBikeFavoritesEntryAddResponse>() {
                @Override
                public void success(PelnoVelAPI.UserBikeFavoritesEntryAddResponse response) {
                    super.success(response);

                    if (bike != null){
                        bike.IsFavorite = Boolean.valueOf(true);
                    }
                    // Updates the local state so the next favorite tap chooses removal, and stores
                    // the new FavoriteId from the response.
                    bikeDetail.Entry.IsFavorite = Boolean.valueOf(true);
                    bikeDetail.Entry.FavoriteId = response.Id;

                    favoriteImg.setImageResource(R.drawable.ic_hearth);

                    // The badge is raised only after the server confirms; on error the icon and
                    // badge stay as they were.
                    context.increaseFavBadge();

                    Analytics.detailAddFavorite(bikeName.getText().toString());
                }

                @Override
                public void error(Exception exception) {
                    super.error(exception);
                }
            });

        }


        /**
         * Fetches fresh details first and deletes using the FavoriteId from that response rather
         * than the one cached in bikeDetail. The lookup uses BikeData.Id, not bikeId.
         */
        private void removeFromFavorite() {
            if (!Api.isSigned) {
                doLogin();
                return;
            }

            PelnoVelAPI.BikeDetailsGet get = new PelnoVelAPI.BikeDetailsGet();
            get.CountryId = Api.countryId;
            get.BikeId = bikeDetail.Entry.BikeData.Id;

            Api.send(get, new AsyncResult<PelnoVelAPI.BikeGetDetailsResponse> () {
                @Override
                public void success(PelnoVelAPI.BikeGetDetailsResponse response) {
                    super.success(response);

                    PelnoVelAPI.UserBikeFavoritesEntryDelete delete = new PelnoVelAPI.UserBikeFavoritesEntryDelete();
                    delete.FavoriteId = response.Entry.FavoriteId;

                    Api.delete(delete, new AsyncResult<PelnoVelAPI.UserBikeFavoritesEntryDeleteResponse>() {
                        @Override
                        public void success(PelnoVelAPI.UserBikeFavoritesEntryDeleteResponse response) {
                            super.success(response);

                            // Clears every local copy of the flag that exists, so the heart and
                            // the next tap both read as "not favorite".
                            if (bike != null){
                                bike.IsFavorite = Boolean.valueOf(false);
                            }
                            if (bikeDetail != null){
                                bikeDetail.Entry.IsFavorite = Boolean.valueOf(false);
                            }

                            if (favoriteBike != null){
                                // A FavoriteId of 0 is written into the favorite entry once the
                                // server has confirmed the removal.
                                favoriteBike.FavoriteId = 0;
                            }

                            Analytics.detailRemoveFavorite(bikeName.getText().toString());
                            favoriteImg.setImageResource(R.drawable.ic_heart_empty);

                            context.decreaseFavBadge();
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
         * Returns the distance in km, or -1 when neither location permission is granted or the
         * network provider has no last known fix. The permission check comes first because
         * getLastKnownLocation requires a location permission.
         */
        private float getDistanceKM(double latitude, double longitude){
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location bikeLocation = new Location("");
            bikeLocation.setLatitude(latitude);
            bikeLocation.setLongitude(longitude);

            if(ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return -1.0F;
            }

            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            float distance = -1.0F;

            if (location != null){
                // distanceTo returns meters. For example, 12,345 m becomes 12.345 km, which the
                // caller truncates to 12.
                distance =  bikeLocation.distanceTo(location) / 1000.0F; // in km
            }

            return distance;
        }


        /**
         * The result count, country and language come from the shared Api settings.
         */
        private void getSimilarBikes() {
            PelnoVelAPI.BikeSearchSimilarBikesGet get = new PelnoVelAPI.BikeSearchSimilarBikesGet();
            get.CountryId = Api.countryId;
            get.LanguageId = Api.langaugeId;
            get.BikeId = bikeId;
            get.NumberOfResults = Api.numbersOfResult;

            Api.send(get, new AsyncResult<PelnoVelAPI.BikeSearchSimilarBikesGetResponse>() {

                @Override
                public void success(PelnoVelAPI.BikeSearchSimilarBikesGetResponse response) {
                    super.success(response);

                    if (response == null) {
                        return;
                    }

                    // The section is shown whenever Bikes is non-null, even for an empty list; a
                    // null list leaves the section in its layout state.
                    if (response.Result.Bikes != null) {
                        similiarContext.setVisibility(View.VISIBLE);
                        alternativeAll.setVisibility(View.VISIBLE);

                        // similiarBikes only acts as the loaded flag for the "all" click, while
                        // the adapter is built from the Bikes field.
                        similiarBikes = response.Result.getBikes();

                        HomeBikeItemAdapter adapter = new HomeBikeItemAdapter(response.Result.Bikes, context);
                        adapter.setSimiliar(true);
                        adapter.setFavoriteFrom(3);

                        similiarRecycler.setAdapter(adapter);
                    }
                }
            });
        }


        /**
         * Fire and forget: neither callback changes the UI.
         */
        private void addToLast() {
            PelnoVelAPI.UserLastVisitedBikesAdd add = new PelnoVelAPI.UserLastVisitedBikesAdd();
            add.BikeId = bikeId;

            Api.send(add, new AsyncResult<PelnoVelAPI.UserLastVisitedBikesAddResponse>() {
                @Override
                public void success(PelnoVelAPI.UserLastVisitedBikesAddResponse response) {
                    super.success(response);
                }

                @Override
                public void error(Exception exception) {
                    super.error(exception);
                }
            });
        }


        /**
         * Shows the login sheet only when Api.auth is null. Otherwise the call returns silently,
         * and the favorite action it was called for is not performed.
         */
        private void doLogin() {
            if (Api.auth != null) {
                return;
            }

            BottomSheetLoginFragment sheet = new BottomSheetLoginFragment();
            sheet.myActivity = context;
            sheet.show(context.getSupportFragmentManager(), sheet.getTag());
        }


        /**
         * Null or non-positive prices give the fixed on-request text. Otherwise the result is
         * currency, a space, the amount in Api's number format, and ",-". With a null currency,
         * 12500 becomes Api.default_currency + " " + formatted 12500 + ",-".
         */
        public String priceText(String currency, Double price){
            if (price == null || price <= 0.0){
                return "Preis auf Anfrage";
            }

            return  (((currency == null) ? Api.default_currency : currency) + " " + Api.getNumberFormat().format(price) + ",-");
        }


        /**
         * Requires bikeDetail to be loaded. It is reached only through listeners installed in the
         * details callback. The entry goes through a static field, and the description extra is
         * the text as displayed.
         */
        public void openDesctriptionDetail() {
            Intent intent = new Intent(context, BikeDetailTextActivity.class);
            BikeDetailTextActivity.withBike = bikeDetail.Entry; // static usage

            Analytics.detailShowMore(bikeName.getText().toString());

            if (bikeDetail.Entry.BikeData.Description != null){
                intent.putExtra("description", descriptionValue.getText().toString());
            }

            context.startActivity(intent);
        }


        /**
         * Fills every detail section from one response. Sections without data keep their layout
         * state, since visibility is only switched on when data exists.
         */
        private void getBikeDetails() {

            PelnoVelAPI.BikeDetailsGet get = new PelnoVelAPI.BikeDetailsGet();
            get.CountryId = Api.countryId;
            get.BikeId = bikeId;

            Api.send(get, new AsyncResult<PelnoVelAPI.BikeGetDetailsResponse>() {

                @Override
                public void success(PelnoVelAPI.BikeGetDetailsResponse response) {
                    super.success(response);

                    // With no Entry, nothing is stored and the placeholders remain.
                    if (response.Entry == null) {
                        return;
                    }

                    bikeDetail = response;
                    // Boolean.TRUE.equals treats null as not favorite.
                    favoriteImg.setImageResource(Boolean.TRUE.equals(bikeDetail.Entry.IsFavorite) ? R.drawable.ic_hearth : R.drawable.ic_heart_empty);
                    bikeURL = bikeDetail.Entry.BikeUrl;

                    // Only when no title was shown, for example a notification launch that carries
                    // just an id. It then looks up the brand name, and then the model name, to
                    // build "Brand Model".
                    if (bikeName.getText().toString().isEmpty()){

                        if (response.Entry != null && response.Entry.BikeData != null && response.Entry.BikeData.BrandId != null){

                            PelnoVelAPI.ReferenceDataMotorcycleBrandsGet get = new PelnoVelAPI.ReferenceDataMotorcycleBrandsGet();
                            get.TopBrandsFirst = true;

                            Api.get(get, new AsyncResult<PelnoVelAPI.ReferenceDataMotorcycleBrandsGetResponse>() {
                                @Override
                                public void success(PelnoVelAPI.ReferenceDataMotorcycleBrandsGetResponse response) {
                                    super.success(response);

                                    if (response.Brands != null){

                                        // The loop does not stop at the first match, so a
                                        // duplicated brand id would overwrite the name again.
                                        for(PelnoVelAPI.NameAndIdAndImage brand:  response.Brands){
                                            if (brand.Id != null && brand.Id.intValue() == bikeDetail.Entry.BikeData.BrandId.intValue()){
                                                bikeName.setText(brand.Name);

                                                if (bikeDetail.Entry.BikeData.ModelId != null){

                                                    PelnoVelAPI.ReferenceDataMotorcycleModelsGet get = new PelnoVelAPI.ReferenceDataMotorcycleModelsGet();
                                                    get.BrandId = bikeDetail.Entry.BikeData.BrandId;

                                                    Api.send(get, new AsyncResult<PelnoVelAPI.ReferenceDataMotorcycleModelsGetResponse> (){

                                                        @Override
                                                        public void success(PelnoVelAPI.ReferenceDataMotorcycleModelsGetResponse response) {
                                                            super.success(response);

                                                            // Appends each matching model name to the brand text
                                                            // already shown by the outer callback.
                                                            if(response.Models != null){

                                                                for(PelnoVelAPI.NameAndId option:  response.Models){
                                                                    if (option.Id != null && option.Id.intValue() == bikeDetail.Entry.BikeData.ModelId.intValue()){
                                                                        bikeName.setText(bikeName.getText().toString() + " " + option.Name);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }


                    // Both flags true give a combined note, and a single flag gives its own note.
                    // When neither is true, priceInfo keeps its layout text. A null flag counts as
                    // false.
                    if (bikeDetail.Entry.BikeData.IsPriceNegotiable != null && bikeDetail.Entry.BikeData.AreAdditionalCostsIncluded != null && bikeDetail.Entry.BikeData.IsPriceNegotiable && bikeDetail.Entry.BikeData.AreAdditionalCostsIncluded){
                        if (context != null) {
                            priceInfo.setText("(" + context.getString(R.string.negotiable) + ", " + context.getString(R.string.utilities_included) + ")");
                        }
                    } else if (bikeDetail.Entry.BikeData.IsPriceNegotiable != null &&  bikeDetail.Entry.BikeData.IsPriceNegotiable) {
                        if (context != null) {
                            priceInfo.setText("(" + context.getString(R.string.negotiable) + ")");
                        }
                    } else if (bikeDetail.Entry.BikeData.AreAdditionalCostsIncluded != null && bikeDetail.Entry.BikeData.AreAdditionalCostsIncluded){
                        if (context != null) {
                            priceInfo.setText("(" + context.getString(R.string.utilities_included) + ")");
                        }
                    }

                    // Shown for every loaded entry; more opens the full description screen.
                    detailContext.setVisibility(View.VISIBLE);

                    moreContext.setVisibility(View.VISIBLE);
                    moreContext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openDesctriptionDetail();
                        }
                    });

                    // The description is shown and made tappable only when it is non-empty.
                    if (bikeDetail.Entry.BikeData.Description != null && !bikeDetail.Entry.BikeData.Description.isEmpty()){
                        descriptionValue.setText(bikeDetail.Entry.BikeData.Description);
                        descriptionValue.setVisibility(View.VISIBLE);
                        descriptionValue.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openDesctriptionDetail();
                            }
                        });
                    }

                    Boolean hasAbs = response.Entry.BikeData.HasAbs;
                    Boolean hasKat = response.Entry.BikeData.HasCatalysator;
                    Boolean hasKickStarter = response.Entry.BikeData.HasKickstarter;
                    Boolean hasEStarter = response.Entry.BikeData.HasEStarter;


                    Boolean hasEsp = response.Entry.BikeData.HasESP;
                    Boolean hasSuitecase = response.Entry.BikeData.HasSuitcaseTopcase;
                    Boolean hasAdaptive = response.Entry.BikeData.HasAdaptiveHeadlights;
                    Boolean hasNavigation = response.Entry.BikeData.HasNavigationsSystem;


                    Boolean hasFog = response.Entry.BikeData.HasFogLight;
                    Boolean hasShield = response.Entry.BikeData.HasShieldOrWindshield;
                    Boolean hasHotSeat = response.Entry.BikeData.HasHeatedSeats;
                    Boolean hasSportFahrwerk = response.Entry.BikeData.HasSportSuspension;


                    Boolean hasAutoStartStop = response.Entry.BikeData.HasStartStopAutomatic;
                    Boolean hasFallBow = response.Entry.BikeData.HasFallBow;
                    Boolean hasDayLight = response.Entry.BikeData.HasDaytimeRunningLight;
                    Boolean hasCruiseControl = response.Entry.BikeData.HasCruiseControl;

                    Boolean hasTraktion = response.Entry.BikeData.HasTractionControl;
                    Boolean hasCovering = response.Entry.BikeData.HasCovering;
                    Boolean hasXenon = response.Entry.BikeData.HasXenonHeadlights;

                    final String[] items = {"ABS", "Katalysator", "Kickstarter", "E-Starter", "ESP", "Seiten- oder Top-Koffer", "Kurvenlicht", "Navigationssystem", "Nebelscheinwerfer", "Scheibe oder Windschild", "Sitzheizung", "Sportfahrwerk", "Start/Stop-Automatik", "Sturzbügel", "Tagfahrlicht", "Tempomat", "Traktionskontrolle", "Verkleidung", "Xenon-Scheinwerfer"};

                    // A non-null tag list shows the section even when it is empty.
                    if (response.Entry.Tags != null) {
                        tagsContext.setVisibility(View.VISIBLE);
                        tagRecycler.setAdapter(new TagItemAdapter(response.Entry.getTags(), context));
                    }

                    if (response.Entry.BikeData != null) {
                        PelnoVelAPI.Bike data = response.Entry.BikeData;

                        // Replaces the placeholder price with one formatted from the details data.
                        price.setText(priceText(response.Entry.BikeData.Currency, data.Price));

                        // Replaces the empty placeholder gallery with the listing images, price
                        // and seller data.
                        galleryRecycler.setAdapter(new BikeImageItemAdapter(data.getImageUrls(), isPremium, bikeTitle, data.Price, data.Currency, response.Entry.SellerData));

                        String firstRegistration = "";
                        // Month 3 with year 2018 gives "3/2018". A year alone gives "2018", a
                        // month alone gives "3", and neither gives "".
                        firstRegistration += (data.FirstRegistrationMonth != null) ? data.FirstRegistrationMonth + (data.FirstRegistrationYear != null ? "/" : "") : "";
                        firstRegistration += (data.FirstRegistrationYear != null) ? data.FirstRegistrationYear : "";
                        registrationValue.setText(firstRegistration);

                        // Missing values leave the layout's default text in place.
                        if (data.Kilometers != null){
                            kmValue.setText(Api.getNumberFormat().format(data.Kilometers));
                        }

                        if (data.PowerHp != null){
                            psValue.setText(Api.getNumberFormat().format(data.PowerHp));
                        }

                        if (data.CubicCapacity != null){
                            ccmValue.setText(Api.getNumberFormat().format(data.CubicCapacity));
                        }

                    }

                    if (response.Entry.Fazit != null) {
                        PelnoVelAPI.ModelFazitEntry item = response.Entry.Fazit;

                        reviewContext.setVisibility(View.VISIBLE);

                        String url = (item.AuthorImage != null && !item.AuthorImage.trim().isEmpty()) ? item.AuthorImage : null;
                        Picasso.get().load(url).placeholder(R.drawable.placeholder).fit().centerCrop().into(authorPhoto);

                        // Picasso still runs with a null URL and shows the placeholder. The view
                        // is hidden afterwards when no author image exists.
                        if (item.AuthorImage == null) {
                            authorPhoto.setVisibility(View.GONE);
                        }

                        // Hidden by default and shown only when a test report URL exists.
                        authorMoreContext.setVisibility(View.GONE);

                        if(bikeDetail.Entry.TestReportUrl != null && !bikeDetail.Entry.TestReportUrl.isEmpty()){
                            authorMoreContext.setVisibility(View.VISIBLE);
                            authorMoreContext.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    Analytics.detailOpenReview(bikeTitle);

                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bikeDetail.Entry.TestReportUrl)));
                                }
                            });
                        }

                        // Empty strings are dropped so the review list shows no blank rows.
                        ArrayList<String> plus = new ArrayList<String>();
                        ArrayList<String> minus = new ArrayList<String>();


                        if (item.getPositiveItems() != null) {
                            for (String val : item.getPositiveItems()) {
                                if (!val.isEmpty()) {
                                    plus.add(val);
                                }
                            }
                        }

                        if (item.getNegativeItems() != null) {
                            for (String val : item.getNegativeItems()) {
                                if (!val.isEmpty()) {
                                    minus.add(val);
                                }
                            }
                        }

                        authorName.setText(item.AuthorName != null ? item.AuthorName : "");

                        reviewRecycler.setAdapter(new BikeReviewItemAdapter(plus, minus));
                    }

                    if (response.Entry.SellerData != null) {
                        seller = response.Entry.SellerData;

                        // Company sellers have the inserat button hidden.
                        if (seller.IsCompany != null && seller.IsCompany){
                            inseratButton.setVisibility(View.GONE);
                        }

                        // This final copy is what the click listeners below capture.
                        final PelnoVelAPI.User seller = response.Entry.SellerData;
                        sellerPhoto.setVisibility(View.GONE);

                        // Joins the first name, a space and the last name. A first name alone
                        // leaves a trailing space, and with neither the user name (or "") is used.
                        String userFullname = (seller.FirstName != null) ? seller.FirstName + " " : "";
                        userFullname += (seller.LastName != null) ? seller.LastName : "";

                        if (userFullname.isEmpty()) {
                            sellerName.setText((seller.UserName != null ? seller.UserName : ""));
                        } else {
                            sellerName.setText(userFullname);
                        }

                        // Opens the results screen filtered to this seller. The parameters travel
                        // through a static field that is set before startActivity.
                        if (seller.Id != null){
                            sellerMoreContext.setVisibility(View.VISIBLE);
                            sellerMoreContext.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, ResultsActivity.class);
                                    ResultsActivity.withAPIParams = new PelnoVelAPI.BikeSearchParams(); // Static usage for param
                                    ResultsActivity.withAPIParams.SellerId = seller.Id;
                                    startActivity(intent);
                                }
                            });
                        }

                        // Only a seller explicitly marked as not a company gets this label; with a
                        // null flag the button keeps its layout text.
                        if (seller.IsCompany != null && !seller.IsCompany){
                            contactButton.setText("Anbieter kontaktieren");
                        }

                        // The street is shown only for company sellers with a non-empty street.
                        if (seller.IsCompany != null && seller.IsCompany && seller.AddressStreet != null && !seller.AddressStreet.isEmpty()) {
                            sellerStreet.setVisibility(View.VISIBLE);
                            sellerStreet.setText(seller.AddressStreet);
                        }

                        // Builds text like "1010 City, Country". A known distance is appended with
                        // no space, as in "1010 City, Country(12km)".
                        String sellerLocation = (seller.AddressZip != null && !seller.AddressZip.isEmpty()) ? seller.AddressZip + " " : "";
                        sellerLocation += (seller.AddressCity != null) ? seller.AddressCity : "";
                        sellerLocation += (seller.AddressCountry != null) ? ", " + seller.AddressCountry : "";
                        if (seller.GeoLat != null && seller.GeoLon != null) {
                            float distance = getDistanceKM(seller.GeoLat, seller.GeoLon);
                            // -1 means unknown and adds nothing; (int) truncates, so 12.9 km shows
                            // as 12km.
                            sellerLocation += (distance != -1.0f) ? String.format("(%dkm)", (int) distance) : "";

                            SpannableString spannedStringContent =new SpannableString("Anfahrt");
                            spannedStringContent.setSpan(new UnderlineSpan(),0, spannedStringContent.length(),0);

                            sellerMap.setVisibility(View.VISIBLE);

                            sellerMap.setText(spannedStringContent);

                            sellerMap.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The query is "zip city, country". For companies the street
                                    // goes in front, and before that the URL-encoded contact name,
                                    // from which any "null" text left by missing name parts is
                                    // removed.
                                    String name = seller.AddressZip + " " + seller.AddressCity + ", " + seller.AddressCountry;

                                    if (Boolean.TRUE.equals(seller.IsCompany)) {
                                        name = seller.AddressStreet + ", " + name;

                                        String username = seller.FirstName + " " + seller.LastName + " ";
                                        username = username.replace("null", "").trim();
                                        try {
                                            name = URLEncoder.encode(username, "UTF-8") + " " + name;
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Locale.US keeps a dot as the decimal separator in the
                                    // coordinates, as the geo URI requires. Missing coordinates
                                    // would fall back to 0.0.
                                    Uri gmmIntentUri = Uri.parse(String.format(Locale.US, "geo:%f,%f?q=%s", (seller.GeoLat != null) ? seller.GeoLat : 0.0, (seller.GeoLon != null) ? seller.GeoLon : 0.0, name));
                                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                    // The intent is restricted to the maps package. If that app
                                    // cannot resolve it, the tap does nothing and no analytics
                                    // event is sent.
                                    mapIntent.setPackage("com.google.android.apps.maps");

                                    if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
                                        Analytics.detailOpenMap(bikeTitle);
                                        startActivity(mapIntent);
                                    }
                                }
                            });
                        }

                        if (seller.Homepage != null && !seller.Homepage.isEmpty()) {
                            sellerContext.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    String url = (!seller.Homepage.contains("http")) ? "http://" : "";

                                    try {
                                        Analytics.detailOpenWebsite(bikeName.getText().toString());
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url + seller.Homepage)));
                                    } catch (ActivityNotFoundException exception) {
                                        exception.printStackTrace();
                                        // If no browser can handle the link, the arrow is hidden
                                        // after the first failed tap.
                                        sellerContext.findViewById(R.id.bike_detail_item_arrow2).setVisibility(View.GONE);
                                    }
                                }
                            });
                        } else {
                            // Without a homepage, the arrow is hidden and the seller row gets no
                            // click handler.
                            sellerContext.findViewById(R.id.bike_detail_item_arrow2).setVisibility(View.GONE);
                        }
                        sellerText.setText(sellerLocation);
                    }


                    // Product ads are shown only when the list is non-empty.
                    if (response.Entry.ProductAds != null && !response.Entry.ProductAds.isEmpty()){
                        productAdsContext.setVisibility(View.VISIBLE);
                        productAdRecycler.setAdapter(new ProductAdAdapter(response.Entry.ProductAds));
                    }
                }

                @Override
                public void error(Exception exception) {
                    super.error(exception);

                    // The error is shown only while the fragment is attached, since the response
                    // may arrive after the page has been destroyed.
                    if (isAdded() && getActivity() != null){
                        ((MyActivity) getActivity()).showErrorMessage(exception);
                    }
                }
            });
        }
    }


    /**
     * The URL and title come from the adapter's current primary fragment, so this requires that
     * fragment to exist. Before the details load the shared text is empty.
     */
    public void onBikeShare(View v){
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, bikeAdapter.getDetailFragment().bikeURL);

        Analytics.detailShare(bikeAdapter.getDetailFragment().bikeTitle);

        v.getContext().startActivity(Intent.createChooser(sharingIntent,""));
    }

    /**
     * INVISIBLE keeps the arrows' layout space. With size 1 both arrows hide. With size 0 the left
     * arrow hides, while the right one shows because 0 differs from -1.
     */
    private void buttonVisibility() {
        leftButton.setVisibility(pager.getCurrentItem() == 0 ? View.INVISIBLE : View.VISIBLE);
        rightButton.setVisibility(pager.getCurrentItem() == size - 1 ? View.INVISIBLE : View.VISIBLE);
    }
}
