/*
 * Screen with the app's version text and a rating link; onResume records a screen view on each
 * visit.
 */
package com.pelmeren.marketplace;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.pelmeren.marketplace.support.Analytics;
import com.pelmeren.marketplace.support.MyActivity;

public class AppInfosActivity extends MyActivity {

    @BindView(R.id.appinfos_versiontext)
    TextView versiontext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_infos);

        fixTabbar();

        // The version is a fixed string appended to the localized prefix, not one read from the
        // package.
        versiontext.setText(getString(R.string.app_version_prefix) + "3.3.7");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.trackScreen("App infos");
    }

    /**
     * Click handler that records the event and opens url_rating; when no installed app can handle
     * that link, it opens url_rating_old the same way.
     */
    public void openRating(View view) {
        Analytics.moreReview();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.url_rating)));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_rating_old))));
        }
    }
}
