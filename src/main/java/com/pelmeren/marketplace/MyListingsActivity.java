/*
 * Shows the signed-in user's own listings in a RecyclerView, with a search box that filters them
 * in place and a search key that sends the query to ResultsActivity. onCreate wires the views and
 * attaches an empty adapter. getUserBikes then swaps in a new adapter built from the server reply.
 * onResume reloads the list, and so does onActivityResult after an edit that succeeds. The static
 * mylistingsAdapter is shared by the loader, the text watcher and the back handler. onSearchFocus
 * opens the search panel; onBackPressed and onPause close it and reset the recycler's top margin.
 */
package com.pelmeren.marketplace;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.support.Analytics;
import com.pelmeren.marketplace.support.BottomSheetLoginFragment;
import com.pelmeren.marketplace.support.CustomEditText;
import com.pelmeren.marketplace.support.DrawableClickListener;
import com.pelmeren.marketplace.support.MyActivity;
import com.pelmeren.marketplace.support.MyBikeItemAdapter;
import com.tubb.smrv.SwipeMenuLayout;

import java.util.ArrayList;

import net.pelnovel.client.AsyncResult;

public class MyListingsActivity extends MyActivity {

    private CustomEditText mSearchBox;

    /**
     * Public and static, so it outlives this instance and can be reached from other classes. It is
     * replaced on every successful load, so a reference taken earlier can point at an older
     * adapter.
     */
    public static MyBikeItemAdapter mylistingsAdapter;

    SwipeMenuLayout lastOpenSML = null;

    private RelativeLayout mSearchContext;

    private RecyclerView myBikeRecycler;

    private ArrayList<PelnoVelAPI.MyBike> bikes = new ArrayList<>();

    public boolean updateDate = false;


    //region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pelmeren.marketplace.R.layout.activity_my_listings);
        super.fixTabbar();

        getSupportActionBar().hide();
        // An empty adapter is attached so the recycler has one before the first server reply
        // arrives.
        mylistingsAdapter = new MyBikeItemAdapter(new ArrayList<>(), MyListingsActivity.this);

        mSearchContext = (RelativeLayout) findViewById(com.pelmeren.marketplace.R.id.my_listing_search_context);
        mSearchBox = (CustomEditText) findViewById(com.pelmeren.marketplace.R.id.my_listing_bikes_search);

        myBikeRecycler = (RecyclerView) findViewById(com.pelmeren.marketplace.R.id.my_bikes_recycler);
        myBikeRecycler.setLayoutManager(new LinearLayoutManager(MyListingsActivity.this));

        myBikeRecycler.setAdapter(mylistingsAdapter);

        // The listener is on the whole view tree, so it fires for scroll changes anywhere. It
        // unregisters itself as soon as the recycler's scrollY turns positive.
        myBikeRecycler.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Report the first scroll only once
                if (myBikeRecycler.getScrollY() > 0){
                    Analytics.myListingScroll();
                    myBikeRecycler.getViewTreeObserver().removeOnScrollChangedListener(this);
                }
            }
        });

        mSearchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The filter is looked up on whichever adapter is current at each keystroke, so
                // after a reload typing filters the new list. The whole text is passed each time,
                // not only the change.
                if(mylistingsAdapter!=null){
                    mylistingsAdapter.getFilter().filter(s);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        mSearchBox.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                // Only a tap on the right-hand drawable does anything. Clearing the text fires the
                // watcher above, which runs the filter with an empty query.
                switch (target) {
                    case RIGHT:
                        mSearchBox.setText("");
                        break;
                    default:
                        break;
                }
            }

        });


        mSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId){
                    // The search key does not filter locally. The static
                    // ResultsActivity.withAPIParams must be filled before startActivity, because
                    // the intent carries no extras. Returning true consumes the action; any other
                    // action returns false so the default handling runs.
                    case EditorInfo.IME_ACTION_SEARCH:
                        mSearchBox.clearFocus();
                        String query = mSearchBox.getText().toString();
                        Intent intent = new Intent(MyListingsActivity.this, ResultsActivity.class);
                        ResultsActivity.withAPIParams = new PelnoVelAPI.BikeSearchParams();
                        ResultsActivity.withAPIParams.Query = query;
                        startActivity(intent);
                        return true;
                }
                return false;
            }
        });

        // onResume runs after onCreate and calls loadData as well, so a first launch sends this
        // request twice.
        getUserBikes();
    }

    /**
     * Neither callback does more than the base AsyncResult, so the list is not reloaded here. A
     * deleted row stays on screen until the next getUserBikes.
     */
    public void deleteBike(int bikeId){
        PelnoVelAPI.BikeDelete requestParams = new PelnoVelAPI.BikeDelete();
        requestParams.BikeId = bikeId;
        Api.delete(requestParams, new AsyncResult<PelnoVelAPI.BikeDeleteResponse>() {
            @Override
            public void success(PelnoVelAPI.BikeDeleteResponse response) {
                super.success(response);
            }

            @Override
            public void error(Exception exception) {
                super.error(exception);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackScreen("My Listings");
        loadData();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Undoes onSearchFocus: hides the panel, clears the text (which also re-runs the filter
        // empty), drops the 70dp top margin back to 0 and hides the keyboard.
        mSearchContext.setVisibility(View.GONE);
        mSearchBox.setText("");
        setMargins(myBikeRecycler, 0, 0, 0, 0);
        InputMethodManager imm =  (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }
    //endregion

    //region Click Listeners

    public void openPhone(View view) {

    }

    public void toggleFavorite(View view) {

    }


    /**
     * The login sheet is shown when not signed in; otherwise NewListingActivity is started.
     */
    public void openNewListingActivity(View view) {
        // Api.isSigned is a static flag. When it is false, the login sheet is shown and nothing is
        // started.
        if(!Api.isSigned){
            loginPlease();
            return;
        }
        Analytics.profileNewListing();
        Intent intent = new Intent(this, NewListingActivity.class);
        startActivity(intent);
    }

    //endregion

    // region Api Helpers
    public void getUserBikes() {
        // Requests at most 99 of the user's bikes in the current language id. On success a
        // non-null Bikes list replaces the adapter; a null list keeps what is shown. Errors go to
        // showErrorMessage.
        PelnoVelAPI.UserInsertedBikesGet userInsertedBikesGet = new PelnoVelAPI.UserInsertedBikesGet();
        userInsertedBikesGet.Count = 99;
        userInsertedBikesGet.LanguageId = Api.langaugeId;
        
        Api.send(userInsertedBikesGet, new AsyncResult<PelnoVelAPI.UserInsertedBikesGetResponse>() {
            @Override
            public void success(PelnoVelAPI.UserInsertedBikesGetResponse response) {
                super.success(response);
                if(response.Bikes!=null){
                    // The adapter is replaced rather than updated, so text still in the search box
                    // is not applied to the new list until it changes.
                    mylistingsAdapter = new MyBikeItemAdapter(response.Bikes, MyListingsActivity.this);
                    myBikeRecycler.setAdapter(mylistingsAdapter);
                }
            }

            @Override
            public void error(Exception exception) {
                super.error(exception);
                showErrorMessage(exception);
            }
        });

    }
    // endregion

    public void loginPlease(){
        BottomSheetLoginFragment bottomSheetDialog = new BottomSheetLoginFragment();
        // The sheet gets this activity through its myActivity field, which must be set before
        // show.
        bottomSheetDialog.myActivity = this;
        bottomSheetDialog.show(getSupportFragmentManager(),
                bottomSheetDialog.getTag());

    }

    public void onSearchFocus() {
        mSearchContext.setVisibility(View.VISIBLE);
        // The recycler is pushed down by 70dp so the now-visible search panel does not cover its
        // first rows. onBackPressed and onPause set it back to 0.
        setMargins(myBikeRecycler, 0, App.convertDpToPixel(70, this),0, 0);
        mSearchBox.requestFocus();
        InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void onBackPressed() {
        // While the search panel is open, back only closes it, sets isHeader on the adapter and
        // redraws every row. Otherwise back starts MoreActivity instead of finishing this one.
        if (mSearchContext.getVisibility() == View.VISIBLE) {
            mSearchContext.setVisibility(View.GONE);
            if(mylistingsAdapter!=null){
                mylistingsAdapter.isHeader=true;
                mylistingsAdapter.notifyDataSetChanged();
            }
            setMargins(myBikeRecycler, 0, 0, 0, 0);
        } else {
            Intent intent = new Intent(MyListingsActivity.this, MoreActivity.class);
            startActivity(intent);
        }
    }

    public static void setMargins (View v, int l, int t, int r, int b) {
        // When the layout params are not MarginLayoutParams, the call does nothing. requestLayout
        // is needed because changing the params object alone does not re-measure the view.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    private void loadData() {
        getUserBikes();
    }

    /**
     * addNewListingEmpty and addNewListing differ only in the analytics event. Neither checks
     * Api.isSigned, unlike openNewListingActivity.
     */
    public void addNewListingEmpty(View view){
        Analytics.myListingsNewEmpty();
        Intent intent = new Intent(this, NewListingActivity.class);
        startActivity(intent);
    }

    public void addNewListing(View view){
        Analytics.myListingsNew();
        Intent intent = new Intent(this, NewListingActivity.class);
        startActivity(intent);
    }

    public void openMessage(View view){

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Reloads only after an edit that returns RESULT_OK. Cancelled or other results leave the
        // list as it is.
        if (requestCode == NewListingActivity.REQUESTCODE_EDITBIKE) {
            if (resultCode == Activity.RESULT_OK) {
                loadData();
            }
        }
    }
}
