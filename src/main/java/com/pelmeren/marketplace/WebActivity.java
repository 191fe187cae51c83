/*
 * Shows one web page in the bound WebView, with its title and address taken from the intent's
 * "title" and "url" extras. It then sends one Analytics screen name chosen by the string resource
 * id passed as "urlid". The webView field must be non-null once setContentView returns, because it
 * is used right after that.
 */
package com.pelmeren.marketplace;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import butterknife.BindView;

import com.pelmeren.marketplace.support.Analytics;
import com.pelmeren.marketplace.support.MyActivity;

public class WebActivity extends MyActivity {

    @BindView(R.id.web_webview)
    WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        fixTabbar();


        // A missing "title" or "url" extra gives null here, and that null is passed straight on to
        // setTitle and loadUrl.
        setTitle(getIntent().getStringExtra("title"));
        String url = getIntent().getStringExtra("url");

        webView.setWebChromeClient(new WebChromeClient());


        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        webView.getSettings().setLightTouchEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);

        // Remote inspection of the page is switched on only when the app is built debuggable,
        // meaning the FLAG_DEBUGGABLE bit is set in the application flags.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        webView.loadUrl(url);

        // A missing "urlid" defaults to 0, which matches no case, so no screen is tracked. The
        // three regional privacy and imprint variants each share one screen name.
        switch (getIntent().getIntExtra("urlid",0)) {
            case R.string.url_agb :
                Analytics.trackScreen("Terms and Conditions");
                break;
            case R.string.url_datenschutz_at:
            case R.string.url_datenschutz_ch:
            case R.string.url_datenschutz_de:
                Analytics.trackScreen("Data Protection Regulations");
                break;
            case R.string.url_impressum_at:
            case R.string.url_impressum_ch:
            case R.string.url_impressum_de:
                Analytics.trackScreen("Impressum");
                break;
        }

    }
}
