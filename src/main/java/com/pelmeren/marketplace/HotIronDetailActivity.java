/*
 * Lists bike collections in a RecyclerView through a RedactionItemAdapter, loading them from the
 * backend as soon as the activity is created. With an "editorID" extra the request is restricted
 * to that editor; otherwise it is sent without EditorId. Both paths show a progress dialog and ask
 * for Api.numbersOfResult entries. A non-empty result replaces the adapter's contents, and the
 * dialog is cancelled on both success and error.
 */
package com.pelmeren.marketplace;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmeren.marketplace.api.Api;
import com.pelmeren.marketplace.api.PelnoVelAPI;
import com.pelmeren.marketplace.support.MyActivity;
import com.pelmeren.marketplace.support.RedactionItemAdapter;

import java.util.ArrayList;

import net.pelnovel.client.AsyncResult;

public class HotIronDetailActivity extends MyActivity {

    private RecyclerView collectionsRecycler;
    private RedactionItemAdapter mCollectionAdapter;
    private ArrayList<PelnoVelAPI.BikeCollectionListEntry> allCollection;
    public static ArrayList<PelnoVelAPI.BikeCollectionListEntry> withCollections;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_iron_detail);

        super.fixTabbar(0);
        getSupportActionBar().hide();

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        collectionsRecycler = (RecyclerView) findViewById(R.id.hot_collection_recycler);
        collectionsRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with an empty list, so the screen stays empty until a successful,
        // non-empty reply arrives.
        mCollectionAdapter = new RedactionItemAdapter(new ArrayList<PelnoVelAPI.BikeCollectionListEntry>(), this, true);
        collectionsRecycler.setAdapter(mCollectionAdapter);

        // The extra's presence, not its value, picks the filtered request.
        if(getIntent().hasExtra("editorID")) {
            getCollections(getIntent().getIntExtra("editorID", 0));
        } else {
            getCollections();
        }


    }

    public void getCollections() {

        // The dialog is held in a local variable that the callbacks capture, so each request
        // cancels only its own dialog.
        ProgressDialog dlg = showProgress();
        PelnoVelAPI.CollectionListGet collections = new PelnoVelAPI.CollectionListGet();
        collections.Count = Api.numbersOfResult;
        Api.send(collections, new AsyncResult<PelnoVelAPI.CollectionListGetResponse>() {
            @Override
            public void success(PelnoVelAPI.CollectionListGetResponse result) {
                super.success(result);
                // A null or empty result leaves the current list in place instead of clearing it.
                if(result.Results != null && !result.Results.isEmpty()) {
                    mCollectionAdapter.clearAndAdd(result.Results);
                }

                // Cancels the dialog only while it is still showing.
                if(dlg != null && dlg.isShowing()) {
                    dlg.cancel();
                }
            }

            @Override
            public void error(Exception e) {
                super.error(e);
                // The error message is shown before the progress dialog is cancelled.
                showErrorMessage(e);

                if(dlg != null && dlg.isShowing()) {
                    dlg.cancel();
                }

            }
        });
    }

    /**
     * Works the same as getCollections(), except that EditorId limits the results to one editor.
     */
    public void getCollections(int editorID) {

        ProgressDialog dlg = showProgress();
        PelnoVelAPI.CollectionListGet collections = new PelnoVelAPI.CollectionListGet();
        collections.Count = Api.numbersOfResult;
        collections.EditorId = editorID;
        Api.send(collections, new AsyncResult<PelnoVelAPI.CollectionListGetResponse>() {
            @Override
            public void success(PelnoVelAPI.CollectionListGetResponse result) {
                super.success(result);
                // As in the unfiltered request, an empty reply keeps whatever the adapter already
                // shows.
                if(result.Results != null && !result.Results.isEmpty()) {
                    mCollectionAdapter.clearAndAdd(result.Results);
                }
                if(dlg != null && dlg.isShowing()) {
                    dlg.cancel();
                }
            }

            @Override
            public void error(Exception e) {
                super.error(e);
                showErrorMessage(e);
                if(dlg != null && dlg.isShowing()) {
                    dlg.cancel();
                }

            }
        });
    }
}
