/*
 * Search screen that suggests brands and models as the user types and shows trending tags while
 * the field is empty. The model list is fetched once and kept in the static MODELS field, so later
 * launches reuse it, while trending tags are requested on every launch. Typing filters the
 * suggestion adapter, and the search key opens ResultsActivity with the query handed over through
 * its static withAPIParams field.
 */
package com.pelmeren.marketplace;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.support.AutoQueryAdapter;
import com.pelmeren.marketplace.support.CustomEditText;
import com.pelmeren.marketplace.support.MyActivity;
import com.pelmeren.marketplace.support.TagItemAdapter;

import java.util.ArrayList;

import net.pelnovel.client.AsyncResult;

public class AutoSuggestActivity extends MyActivity {

    RecyclerView mAutoRecycler;
    LinearLayout mTrendContext;
    RecyclerView mTrendRecycler;
    CustomEditText mSearchBar;
    /**
     * Model list shared by every instance of this screen; when it is null or empty, onCreate
     * requests it again.
     */
    public static ArrayList<PelnoVelAPI.BrandAndModelAndCount> MODELS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_suggest);

        mAutoRecycler = findViewById(R.id.auto_suggest_recycler);
        mAutoRecycler.setLayoutManager(new LinearLayoutManager(this));
        // An empty AutoQueryAdapter is set at once, so the recycler and the cast in onTextChanged
        // have an adapter before the models arrive.
        mAutoRecycler.setAdapter(new AutoQueryAdapter(new ArrayList<PelnoVelAPI.BrandAndModelAndCount>()));
        DividerItemDecoration itemDecor = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecor.setDrawable(ContextCompat.getDrawable(getBaseContext(), R.drawable.item_decorator));
        mAutoRecycler.addItemDecoration(itemDecor);

        mTrendContext = findViewById(R.id.auto_trend_context);
        mTrendRecycler = findViewById(R.id.auto_trend_tag_recycler);
        mTrendRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // An empty tag adapter fills the row until the trending tags arrive.
        mTrendRecycler.setAdapter(new TagItemAdapter(new ArrayList<PelnoVelAPI.BikeSearchTag>(), this));

        if (MODELS != null && !MODELS.isEmpty()) {
            mAutoRecycler.setAdapter(new AutoQueryAdapter(MODELS));
        } else {
            // The progress dialog covers only the model request; both success and error close it.
            final ProgressDialog dlg = showProgress("");

            PelnoVelAPI.ReferenceDataMotorcycleModelsForAutosuggestGet request = new PelnoVelAPI.ReferenceDataMotorcycleModelsForAutosuggestGet();
            request.CountryId = Api.countryId;

            Api.send(request, new AsyncResult<PelnoVelAPI.ReferenceDataMotorcycleModelsForAutosuggestGetResponse>() {
                @Override
                public void success(PelnoVelAPI.ReferenceDataMotorcycleModelsForAutosuggestGetResponse res) {
                    super.success(res);
                    if (res.Models != null) {
                        mAutoRecycler.setAdapter(new AutoQueryAdapter(res.Models));
                    }

                    // The list is stored even when null, and in that case the next launch requests
                    // it again.
                    MODELS = res.Models;

                    if (dlg != null && dlg.isShowing()) {
                        dlg.cancel();
                    }
                }

                @Override
                public void error(Exception e) {
                    super.error(e);
                    if (dlg != null && dlg.isShowing()) {
                        dlg.cancel();
                    }
                }
            });
        }

        // Trending tags load without a dialog; if the request fails, the empty tag list stays.
        PelnoVelAPI.TagsHomescreenGet request = new PelnoVelAPI.TagsHomescreenGet();
        request.CountryId = Api.countryId;

        Api.send(request, new AsyncResult<PelnoVelAPI.TagsHomescreenGetResponse>() {
            @Override
            public void success( PelnoVelAPI.TagsHomescreenGetResponse res) {
                super.success(res);
                mTrendRecycler.setAdapter(new TagItemAdapter(res.Trend, AutoSuggestActivity.this));
            }

            @Override
            public void error(Exception e) {
                super.error(e);
            }
        });

        mSearchBar = findViewById(R.id.auto_suggest_search_bar);
        mSearchBar.requestFocus();

        mSearchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text shows the trending tags and hides the suggestions; any text does the
                // opposite.
                mTrendContext.setVisibility(s.toString().isEmpty() ? View.VISIBLE : View.GONE);
                mAutoRecycler.setVisibility(s.toString().isEmpty() ? View.GONE : View.VISIBLE);
                // Filtering runs on whichever AutoQueryAdapter is current, whether it holds the
                // cached list or the fetched one.
                if (((AutoQueryAdapter)mAutoRecycler.getAdapter()).getFilter() != null)
                    ((AutoQueryAdapter)mAutoRecycler.getAdapter()).getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mSearchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled; returning false leaves other actions to the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    mSearchBar.clearFocus();
                    String query = mSearchBar.getText().toString();

                    Intent intent = new Intent(AutoSuggestActivity.this, ResultsActivity.class);
                    // The params go through ResultsActivity's static field and are set before that
                    // activity starts; only Query is filled in.
                    ResultsActivity.withAPIParams = new PelnoVelAPI.BikeSearchParams();
                    ResultsActivity.withAPIParams.Query = query;
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });
    }
}
