/*
 * Runs Apple sign-in inside a WebView and hands the final backend URL back to the caller as the
 * activity result. onCreate copies the cookies held by Api into the WebView's CookieManager before
 * loading the authorize URL. The Chrome client watches for pages that finish loading on the
 * backend's apple auth endpoint, then either restarts the flow or finishes with that URL. The
 * WebViewClient lets every navigation proceed inside the WebView and resizes the view after each
 * page load.
 */
package com.pelmeren.marketplace

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.pelmeren.marketplace.api.Api

class AppleSignInActivity : AppCompatActivity() {

    lateinit var appledialog: Dialog
    var appleAccessToken = ""
    lateinit var appleClientSecret: String
    lateinit var appleAuthCode: String
    lateinit var appleAuthURLFull: String
    lateinit var appleWebView : WebView

    inner class AppleWebViewClient : WebViewClient() {


        /**
         * Always returns false, so the WebView loads every URL itself. A redirect to an
         * appleid.apple.com address with a '#' fragment hides the view and calls
         * Api.updateCookies().
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            Log.d("apple", "url ${request?.url}")
            if(request?.url.toString().startsWith("https://appleid.apple.com/#")){
                if(request!!.isRedirect){
                    appleWebView.visibility = View.GONE
                    Api.updateCookies()
                }
            }
            val intent = Intent()
            intent.data = Uri.parse(request?.url!!.toString())
            return false
        }

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val intent = Intent()
            intent.data = Uri.parse(url)
            return false
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            // customize styling after appleSignIn page is loaded
            val rectangle = Rect()
            val window: Window = this@AppleSignInActivity.window
            window.decorView.getWindowVisibleDisplayFrame(rectangle)
            val layoutParams = view?.layoutParams
            if (layoutParams != null) {
                // For example, a visible frame 2000 px tall gives the WebView a height of 1800 px.
                layoutParams.height = (rectangle.height() * 0.9f).toInt() // Use 90% of the visible screen height
            }
            view?.layoutParams = layoutParams
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apple_sign_in)

        // Asks for code and id_token with form_post, so Apple posts the result to the same backend
        // endpoint that onProgressChanged checks for.
        appleAuthURLFull =
            "https://appleid.apple.com/auth/authorize?client_id=YOUR_APPLE_CLIENT_ID&redirect_uri=https%3a%2f%2fservices.marketplace.example%2fmarketplace-app%2fv2%2fauth%2fapple&response_type=code+id_token&scope=email&response_mode=form_post"

        appleWebView = findViewById<WebView>(R.id.appleWebView)
        appleWebView.setVerticalScrollBarEnabled(false)
        appleWebView.setHorizontalScrollBarEnabled(false)

        // Enable remote debugging in debuggable builds
        if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }


        appleWebView.webViewClient = AppleWebViewClient()
        appleWebView.settings.javaScriptEnabled = true
        // The cookies must be in place before the first loadUrl below so that the requests carry
        // them. Each entry is set against Api.COOKIE_URL.
        Api.cookies?.let { list ->
            list.forEach { cookie ->

                CookieManager.getInstance().setCookie(Api.COOKIE_URL, cookie)
                Log.d("apple", "orig cookie set")

            }
        }
        appleWebView.webChromeClient = object :WebChromeClient(){
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Acts only once a page reports full progress. Either originalUrl or url may hold
                // the backend endpoint, so both are checked.
                if(newProgress == 100){
                    Log.d("testing", appleWebView.originalUrl ?: "-")
                    Log.d("testing", appleWebView.url ?: "-")
                    if("https://services.marketplace.example/marketplace-app/v2/auth/apple".let { appleWebView.getOriginalUrl()?.startsWith(it) == true || appleWebView.getUrl()?.startsWith(it) == true }) {
                        Api.updateCookies()
                        // An f=EmailAlreadyExists marker in the URL sends the user back to the
                        // authorize page instead of ending the activity.
                        if (appleWebView.url?.contains("f=EmailAlreadyExists") == true) {
                            appleWebView.loadUrl(appleAuthURLFull)
                        } else {
                            val intent = Intent()
                            intent.data = Uri.parse(appleWebView.url)
                            // The caller receives the endpoint URL as the Intent data. The WebView
                            // is destroyed before finish().
                            setResult(Activity.RESULT_OK, intent)
                            appleWebView.destroy()
                            finish()
                        }
                    }
                }
            }
        }
        appleWebView.loadUrl(appleAuthURLFull)

    }

    /**
     * Back also reports RESULT_OK, but the Intent has no data, unlike the completion path, which
     * sets data to the endpoint URL.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK, Intent())
        appleWebView.destroy()
        finish()
    }


}
