/*
 * Shows the user's recent searches as a vertical list, loaded from the server when the screen is
 * created and loaded again after each successful deletion. getLastQuery asks for
 * Api.numbersOfResult entries in the current language. On success it builds a new adapter from
 * them and passes onDelete as that adapter's delete callback. onDelete opens a progress dialog
 * held in dlg and sends a delete request; when that succeeds it calls getLastQuery, whose
 * callbacks then close the dialog.
 */
package com.pelmeren.marketplace;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.support.DeleteListener;
import com.pelmeren.marketplace.support.MyActivity;
import com.pelmeren.marketplace.support.search.LastQueryPeriodAdapter;

import net.pelnovel.client.AsyncResult;

public class LastQueryActivity extends MyActivity implements DeleteListener{
    @BindView(R.id.last_query_period_recycler)
    RecyclerView lastQueryRecycler;



    /**
     * Set only by onDelete, so it is null during the first load; every callback checks for null
     * before cancelling it.
     */
    ProgressDialog dlg;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last_query);
        super.fixTabbar();
        getSupportActionBar().hide();

        // The layout manager is set before the first request so that the adapter attached later in
        // the callback can lay out its rows.
        lastQueryRecycler.setLayoutManager(new LinearLayoutManager(this));
        getLastQuery();

    }

    public void getLastQuery()
    {

        PelnoVelAPI.UserRecentSearchesGet userRecentSearchesGet = new PelnoVelAPI.UserRecentSearchesGet();
        userRecentSearchesGet.Count = Api.numbersOfResult;
        userRecentSearchesGet.LanguageId = Api.langaugeId;
        Api.send(userRecentSearchesGet,new AsyncResult<PelnoVelAPI.UserRecentSearchesGetResponse>(){
            @Override
            public void success(PelnoVelAPI.UserRecentSearchesGetResponse response) {
                super.success(response);

                // A null list leaves the current adapter in place.
                if (response.RecentSearches == null)
                {
                    if ((dlg != null) && dlg.isShowing() && !isFinishing()) {
                        dlg.cancel();
                    }
                    return;
                }

                // Each load replaces the adapter instead of updating the old one, so the list
                // always matches the latest server response.
                LastQueryPeriodAdapter adapter2 = new LastQueryPeriodAdapter(response.RecentSearches, LastQueryActivity.this::onDelete);
                lastQueryRecycler.setAdapter(adapter2);

                // Closes the dialog that onDelete opened when this load is the reload after a
                // deletion; on the first load dlg is still null.
                if ((dlg != null) && dlg.isShowing() && !isFinishing()) {
                    dlg.cancel();
                }
            }

            @Override
            public void error(Exception e) {
                super.error(e);

                if ((dlg != null) && dlg.isShowing() && !isFinishing()) {
                    dlg.cancel();
                }
            }
        });
    }

    public void onBackClick(View view) {
        finish();
    }


    @Override
    public void onDelete(int position) {
        // The dialog stays open through the delete and the reload that follows, and is closed in
        // one of the reload's callbacks.
        dlg = showProgress();
        PelnoVelAPI.UserRecentSearchDeleteEntry userRecentSearchDeleteEntry = new PelnoVelAPI.UserRecentSearchDeleteEntry();
        // The int the adapter passes to onDelete is sent unchanged as the entry Id.
        userRecentSearchDeleteEntry.Id = position;
        userRecentSearchDeleteEntry.LanguageId = Api.langaugeId;
        Api.send(userRecentSearchDeleteEntry, new AsyncResult<PelnoVelAPI.UserRecentSearchDeleteEntryResponse>(){
            @Override
            public void success(PelnoVelAPI.UserRecentSearchDeleteEntryResponse response) {
                super.success(response);
                // On success the dialog is deliberately left open; getLastQuery's success or error
                // handler cancels it.
                getLastQuery();

            }
            @Override
            public void error(Exception e) {
                super.error(e);
                // A failed delete skips the reload, so it has to close the dialog here itself.
                if ((dlg != null) && dlg.isShowing() && !isFinishing()) {
                    dlg.cancel();
                }
            }
        });
    }
}
