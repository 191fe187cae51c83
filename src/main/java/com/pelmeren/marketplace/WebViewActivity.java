/*
 * Shows either a plain web page or an embedded YouTube player, depending on whether the intent
 * carries "url" or "videoURL". For video, a video id taken from the address is put into an HTML
 * template, which is loaded as inline data. A WebViewClient created with click=true then sends a
 * tap to the middle of the view once the page finishes loading. The same client cancels the dlg
 * progress dialog on every finished page, if that dialog is showing.
 */
package com.pelmeren.marketplace;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.pelmeren.marketplace.support.MyActivity;

public class WebViewActivity extends MyActivity  {

    @BindView(R.id.web_view)
    WebView webView;

    /**
     * Only read here: onPageFinished cancels it when it is non-null and showing.
     */
    ProgressDialog dlg;

    private String URL = "";
    private String embededVideoScript = "<html>\n" +
            "<head>\n" +
            "    <script src=\"https://www.youtube.com/iframe_api\"></script>\n" +
            "    <script type=\"text/javascript\">\n" +
            "var player;\n" +
            "function onYouTubeIframeAPIReady() {\n" +
            "  player = new YT.Player('ytplayer', {\n" +
            "    width: '100%',\n" +
            "    height: '100%',\n" +
            "    videoId: 'HERE_VIDEO_ID',\n" +
            "    playerVars: {rel: 0, fs: 1, showinfo: 0},\n" +
            "    events: {\n" +
            "      'onReady': onPlayerReady,\n" +
            "      'onStateChange': onPlayerStateChange\n" +
            "    }\n" +
            "  });\n" +
            "    goFullscreen()\n" +
            "}\n" +
            "function onPlayerReady(event) {\n" +
            "    var player = event.target;\n" +
            "    player.playVideo();\n" +
            "}\n" +
            "\n" +
            "function goFullscreen() {\n" +
            "    var iframe = document.getElementsByTagName('iframe')[0];\n" +
            "    iframe.webkitRequestFullScreen();\n" +
            "}\n" +
            "function onPlayerStateChange(event) {\n" +
            "    if (event.data == YT.PlayerState.ENDED) {\n" +
            "        location.href='ytactivity://ended';\n" +
            "    }\n" +
            "    if (event.data == YT.PlayerState.PLAYING) {\n" +
            "    }\n" +
            "}\n" +
            "    </script>\n" +
            "</head>\n" +
            "<body style='padding:0px;margin:0px;background-color:transparent'>\n" +
            "<div id='ytplayer' style='width:100%; height:100%'></div>\n" +
            "<!--<iframe id='ytplayer' width='100%' height='100%' frameborder=0 src='https://www.youtube.com/embed/JUGBEgzVs08?rel=0&fs=1&enablejsapi=1' allowfullscreen=''></iframe>-->\n" +
            "</body>\n" +
            "</html>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        // The view is looked up directly, so webView is set here whether or not a binding ran
        // first.
        webView = (WebView) findViewById( R.id.web_view);
        WebSettings s = webView.getSettings();
        s.setDefaultZoom(WebSettings.ZoomDensity.FAR);

        s.setSupportZoom(true);
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setBuiltInZoomControls(true);
        s.setLightTouchEnabled(true);
        s.setDisplayZoomControls(false);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);

        // If both extras are present, "url" wins. If neither is present, nothing is loaded and URL
        // stays "".
        if (getIntent().hasExtra("url")) {
            webView.setWebViewClient(new MyWebViewClient(false));
            URL = getIntent().getStringExtra("url");
            webView.loadUrl(URL);
        } else if (getIntent().hasExtra("videoURL")) {
            URL = getIntent().getStringExtra("videoURL");
            embededVideoScript = embededVideoScript.replace("HERE_VIDEO_ID",URL.substring(URL.indexOf("=") + 1));
            webView.loadData(embededVideoScript,"text/html","UTF-8");
            webView.setWebViewClient(new MyWebViewClient(true));
            webView.setWebChromeClient(new WebChromeClient());
        }

    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * True only for the video page, where it turns on the simulated tap.
         */
        private boolean click = false;

        public MyWebViewClient(boolean click) {
            super();
            this.click = click;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (dlg != null && dlg.isShowing()) {
                dlg.cancel();
            }

            // simulate a tap in the middle of the view so the video starts
            if (click) {
                // The down and up events share downTime, with event times 100 and 102 ms later, so
                // they form one short tap.
                final long downTime = SystemClock.uptimeMillis();
                // The tap point is the midpoint of the view's bounds, using integer halving. For
                // example, left 0 and width 1081 give x = 540.
                float x = view.getLeft() + view.getWidth() / 2;
                float y = view.getTop() + view.getHeight() / 2;
                MotionEvent event = MotionEvent.obtain(
                        downTime, downTime + 100, MotionEvent.ACTION_DOWN, x, y, 0);
                event.setSource(InputDevice.SOURCE_CLASS_POINTER);
                MotionEvent event1 = MotionEvent.obtain(
                        downTime, downTime + 100 + 2, MotionEvent.ACTION_UP, x, y, 0);
                event1.setSource(InputDevice.SOURCE_CLASS_POINTER);
                // The events go straight to the view's dispatch method, so the tap reaches the
                // page without passing through the system input queue.
                view.dispatchTouchEvent(event);
                view.dispatchTouchEvent(event1);
            }
        }
    }
}
