/*
 * Screen of outbound links. Each public open method takes the clicked View, as layout click
 * handlers do, records an analytics event and opens a URL from the string resources with an
 * ACTION_VIEW intent.
 */
package com.pelmeren.marketplace;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.pelmeren.marketplace.support.Analytics;
import com.pelmeren.marketplace.support.MyActivity;

public class BeiActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bei);

        fixTabbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on every return to this screen, so each return counts as a screen view.
        Analytics.trackScreen("1000ps bei...");
    }

    /**
     * The five methods below follow the same pattern; only the analytics event and the URL
     * resource differ.
     */
    public void openFB(View view) {
        Analytics.moreFB();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_facebook))));
    }

    public void openGPlus(View view) {
        Analytics.moreGPlus();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_gplus))));
    }

    public void openTwitter(View view) {
        Analytics.moreTwitter();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_twitter))));
    }

    public void openPinterest(View view) {
        Analytics.morePinterest();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_pinterest))));
    }

    public void openYoutube(View view) {
        Analytics.moreYoutube();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_youtube))));
    }

    public void openInstagram(View view) {
        Analytics.moreInstagram();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_instagram))));
    }
}
