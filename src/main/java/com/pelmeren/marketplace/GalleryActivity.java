/*
 * Shows a full-screen swipeable gallery of the image URLs passed in the intent, with price, title,
 * arrow buttons and a row of indicator dots. GalleryPagerAdapter inflates one page per URL and
 * loads its image with Picasso. A page-change listener keeps the dot strip scrolled and fades the
 * arrows in or out at the ends. The seller arrives through the static withSeller, which onCreate
 * takes and clears, so callers must set it before starting the activity. onHandleContact passes
 * the seller and bike title on to BottomSheetContactFragment through that fragment's static fields
 * in the same way.
 */
package com.pelmeren.marketplace;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.tabs.TabLayout;
import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.support.Analytics;
import com.pelmeren.marketplace.support.BottomSheetContactFragment;
import com.pelmeren.marketplace.support.MyActivity;
import com.pelmeren.marketplace.support.MyHorizontalScrollView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GalleryActivity extends MyActivity {

    /**
     * This is a one-shot handoff: onCreate copies it into seller and resets it to null, so a later
     * gallery does not inherit it.
     */
    public static PelnoVelAPI.User withSeller;

    @BindView(R.id.gallery_pager)
    ViewPager pager;
    @BindView(R.id.gallery_bike_price)
    TextView bikePrice;
    @BindView(R.id.gallery_bike_title)
    TextView bikeTitle;
    @BindView(R.id.gallery_button)
    Button bikeButton;
    @BindView(R.id.gallery_dots)
    TabLayout dots;
    @BindView(R.id.gallery_arrow_back)
    ImageView leftButton;
    @BindView(R.id.gallery_arrow)
    ImageView rightButton;
    @BindView(R.id.gallery_dots_scroller)
    MyHorizontalScrollView dotScrollView;

    /**
     * Filled from the "urls" extra. Without that extra the activity finishes before anything reads
     * this list.
     */
    ArrayList<String> imageurls;
    public PelnoVelAPI.User seller;
    private String bike_title = "";
    /**
     * width and dotWidth are pixel values set in onCreate from 150 dp and 25 dp.
     */
    public float width;
    public float dotWidth;
    /**
     * Half the number of dots that fit in the visible strip. Forward swipes start scrolling the
     * strip once the page index passes this value.
     */
    public int numberDotsVisibile = 0;
    public int size = 0;
    /**
     * The page to show first, taken from the "position" extra. It is also the starting value of
     * the listener's prevPosition.
     */
    public int position = 0;
    public int animScrollDuration = 400;


    private boolean isfirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        ButterKnife.bind(this);

        // Copying and then nulling the static field ties the seller to this instance only.
        if(withSeller != null) {
            this.seller = withSeller;
            withSeller = null;
        }

        if(getIntent().hasExtra("urls")) {
            imageurls = getIntent().getStringArrayListExtra("urls");
        } else {
           // The return stops onCreate here, so no later line touches the null imageurls.
           finish();
           return;
        }

        // Price is shown only when both extras exist. The -1 default is not above zero, so
        // priceText would turn it into "Preis auf Anfrage".
        if (getIntent().hasExtra("price") && getIntent().hasExtra("currency")) {
            bikePrice.setText(priceText( getIntent().getStringExtra("currency"), Double.valueOf( getIntent().getDoubleExtra("price", -1))));
        }

        if (getIntent().hasExtra("title")) {
            bikeTitle.setText(getIntent().getStringExtra("title"));
        }

        // On the user's own listing the contact button is removed from the layout.
        if (getIntent().hasExtra("my_bike")) {
            boolean myBike = getIntent().getBooleanExtra("my_bike", false);
            bikeButton.setVisibility(myBike ? View.GONE : View.VISIBLE);
        }

        if (getIntent().hasExtra("position")) {
            position = getIntent().getIntExtra("position", 0);
        }

        // This is null when the extra is absent. It is used as the analytics label and passed to
        // the contact sheet.
        bike_title = getIntent().getStringExtra("bike_title");

        GalleryPagerAdapter adapter = new GalleryPagerAdapter();
        pager.setAdapter(adapter);
        // The page-change listener is added after this call, so jumping to the start page triggers
        // none of the dot or arrow animations.
        pager.setCurrentItem(position);

        // Passing autoRefresh true makes the TabLayout build one tab per adapter page, giving one
        // dot per image.
        dots.setupWithViewPager(pager, true);
        width = pxFromDp(this, 150);
        dotWidth = pxFromDp(this, 25);
        // Example at density 2.0: width is 300 px and dotWidth is 50 px, so 300 / 50 = 6 and 6 / 2
        // = 3 dots on each side.
        numberDotsVisibile = (int) (width / dotWidth) / 2;
        size = imageurls.size();

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starts at the initial page, so the first swipe is compared against the page that was
            // actually shown.
            int prevPosition = position;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // A backward swipe scrolls the strip one dot left only inside the middle band.
                // With numberDotsVisibile 3 and size 10, that band is positions 3 to 6.
                if (position < prevPosition && position > numberDotsVisibile-1 && position < size-numberDotsVisibile) {
                    ObjectAnimator animation = ObjectAnimator.ofInt(dotScrollView, "scrollX",
                            dotScrollView.getScrollX() - (int) dotWidth);
                    animation.setDuration(animScrollDuration).start();
                } else if (position > prevPosition && position > numberDotsVisibile) {
                    ObjectAnimator animation = ObjectAnimator.ofInt(dotScrollView, "scrollX",
                            dotScrollView.getScrollX() + (int) dotWidth);
                    animation.setDuration(animScrollDuration).start();
                }

                // The left arrow animates only on crossings of the first page. Leaving page 0
                // fades it in from 0.2 to 1; returning to page 0 fades it to 0.
                if (position > 0 && prevPosition == 0) {
                    leftButton.setVisibility(View.VISIBLE);
                    ObjectAnimator fadein = ObjectAnimator.ofFloat(leftButton, View.ALPHA, 0.2f, 1f);
                    fadein.setDuration(animScrollDuration).start();
                } else if (position == 0 && prevPosition > 0) {
                    ObjectAnimator fadein = ObjectAnimator.ofFloat(leftButton, View.ALPHA, 0.2f, 0f);
                    fadein.setDuration(animScrollDuration).start();
                }

                // The same rule applies to the right arrow and the last page, size - 1.
                if (position < size - 1 && prevPosition == size - 1) {
                    rightButton.setVisibility(View.VISIBLE);
                    ObjectAnimator fadein = ObjectAnimator.ofFloat(rightButton, View.ALPHA, 0.2f, 1f);
                    fadein.setDuration(animScrollDuration).start();
                } else if (position == size - 1 && prevPosition < size - 1) {
                    ObjectAnimator fadein = ObjectAnimator.ofFloat(rightButton, View.ALPHA, 0.2f, 0f);
                    fadein.setDuration(animScrollDuration).start();
                }

                // This must run after all comparisons, since each branch above reads the previous
                // page.
                prevPosition = position;

                Analytics.gallerySwipe(bike_title);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Sets the arrows for the starting page, because the listener reacts only to later
        // changes.
        buttonVisibility();

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing on the first page, so the pager index never goes below zero.
                if (pager.getCurrentItem() - 1 < 0) {
                    return;
                }
                pager.setCurrentItem(pager.getCurrentItem() - 1, true);
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing on the last page, so the index never reaches size.
                if ((pager.getCurrentItem() + 1) >= size) {
                    return;
                }
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
        });

        // This clears the TabLayout's own tab-selected listeners. Together with the touch
        // listeners below, the dots become display-only.
        dots.clearOnTabSelectedListeners();
        //consumes touches on the dot tabs so they can't be tapped
        LinearLayout slidingTabStrip = (LinearLayout) dots.getChildAt(0);
        for (int i = 0; i < slidingTabStrip.getChildCount(); i++) {
            View v = slidingTabStrip.getChildAt(i);
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

        }

        // Example: start position 7 with numberDotsVisibile 3 scrolls 4 dot widths (200 px at 50
        // px per dot) over 800 ms, bringing the selected dot into view.
        if(position > numberDotsVisibile) {
            ObjectAnimator animation = ObjectAnimator.ofInt(dotScrollView, "scrollX",
                    dotScrollView.getScrollX() + ((position - numberDotsVisibile) * (int)dotWidth));
            animation.setDuration(animScrollDuration * 2).start();
            buttonVisibility();
        }

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    public void closeGallery(View view) {
        finish();
    }

    public void onHandleContact(View view) {

        // Without a seller handed over through withSeller, the contact sheet is not opened.
        if(seller == null) {
            return;
        }

        BottomSheetContactFragment sheetFragment = new BottomSheetContactFragment();
        // Both static fields are written before show, so the fragment can read them when it is
        // created.
        BottomSheetContactFragment.withSeller = seller;
        BottomSheetContactFragment.withBikeName = bike_title;
        sheetFragment.show(getSupportFragmentManager(), sheetFragment.getTag());

    }

    /**
     * Example: currency null and price 1500 gives Api.default_currency, a space, 1500 formatted by
     * Api.getNumberFormat(), then ",-". A null, zero or negative price gives "Preis auf Anfrage".
     */
    public String priceText(String currency, Double price) {
        return  price != null && price > 0 ? (currency == null ? Api.default_currency : currency) +" "+  Api.getNumberFormat().format(price) + ",-" : "Preis auf Anfrage";
    }

    /**
     * The adapter returns the GalleryViewHolder itself as each page's key object. isViewFromObject
     * and destroyItem map that key back to the holder's box view.
     */
    class GalleryPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageurls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inflation does not attach the page, so the addView below is what puts it into the
            // pager.
            View pageView = getLayoutInflater().inflate(R.layout.gallery_page, container, false);
            GalleryViewHolder holder = new GalleryViewHolder(pageView);

            holder.position = position;
            holder.url = imageurls.get(position);
            // "https:" is prefixed only when the URL does not already contain it, which turns a
            // URL starting with "//" into an https URL. The placeholder shows until the image
            // loads.
            Picasso.get()
                    .load((holder.url.contains("https:") ? "" : "https:")  + holder.url)
                    .placeholder(R.drawable.placeholder).into(holder.image);

            pageView.setTag(holder);
            container.addView(pageView);

            return holder;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the holder's box, the same view that isViewFromObject matches for this key.
            View view = ((GalleryViewHolder) object).box;
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            View holderView = ((GalleryViewHolder) object).box;
            return (view == holderView);
        }

    }

    /**
     * box and image are bound by GalleryActivity$GalleryViewHolder_ViewBinding. url and position
     * record which image the page shows.
     */
    class GalleryViewHolder {

        @BindView(R.id.gallery_page_box)
        RelativeLayout box;
        @BindView(R.id.gallery_item_image)
        PhotoView image;

        public String url;
        public int position;

        public GalleryViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

    /**
     * Example: 150 dp at density 2.0 gives 300 px.
     */
    public static float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * INVISIBLE hides an arrow but keeps its layout space. With a single image, both arrows are
     * hidden.
     */
    private void buttonVisibility() {

        leftButton.setVisibility(pager.getCurrentItem() == 0 ? View.INVISIBLE : View.VISIBLE);
        rightButton.setVisibility(pager.getCurrentItem() == (size - 1) ? View.INVISIBLE : View.VISIBLE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackScreen("Gallery");
    }
}
