/*
 * Hosts a single in-app web page whose address arrives in the "URL" intent extra, which openUrl
 * sets. onCreate styles a white status bar with dark icons, configures the WebView and attaches
 * its chrome and page clients before loading the URL. Back first walks the page history, and
 * onDestroy releases the WebView.
 */
package com.obrilix.doka.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsetsController
import android.view.WindowManager
import android.webkit.WebSettings
import androidx.appcompat.app.AppCompatActivity
import com.obrilix.doka.databinding.ActivityWebviewBinding
import app.ui.WebViewChromeClient
import app.ui.WebViewUrlClient

class WebViewActivity : AppCompatActivity() {
    lateinit var mBinding: ActivityWebviewBinding

    companion object {
        /** Opens [url] in this in-app web view, passed under the "URL" extra. */
        @JvmStatic
        fun openUrl(context: Context, url: String) {
            context.startActivity(Intent(context, WebViewActivity::class.java).putExtra("URL", url))
        }
    }

    override fun onBackPressed() {
        // Back steps through the page history first and only closes the activity once no earlier
        // page remains.
        if (mBinding.webView.canGoBack()) {
            mBinding.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mBinding = ActivityWebviewBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        // The draws-system-bar-backgrounds flag must be set and the translucent flag cleared for
        // statusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = Color.WHITE

        // Dark status bar icons on the white status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // API 30 and later use WindowInsetsController; older versions set the deprecated
            // light-status-bar visibility flag instead.
            val controller = window.insetsController
            controller?.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            )
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        mBinding.backButton.setOnClickListener {
            finish()
        }

        with(mBinding.webView.settings) {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = true
            allowContentAccess = true
            setSupportZoom(false)
            // Wide viewport together with overview mode scales the page to fit the screen width,
            // and zoom is turned off.
            loadWithOverviewMode = true
            useWideViewPort = true
            cacheMode = WebSettings.LOAD_DEFAULT

            // On Android 10 and later, scripts loaded from file URLs are blocked from reading
            // other files or other origins.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                @Suppress("DEPRECATION")
                allowFileAccessFromFileURLs = false
                @Suppress("DEPRECATION")
                allowUniversalAccessFromFileURLs = false
            }
        }

        mBinding.webView.webChromeClient = WebViewChromeClient(this)
        mBinding.webView.webViewClient = WebViewUrlClient()

        // getStringExtra returns null when the extra is missing, and toString() then yields the
        // text "null".
        val url = intent.getStringExtra("URL").toString()
        mBinding.webView.loadUrl(url)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroying the WebView after the activity's own teardown releases its internal
        // resources.
        mBinding.webView.destroy()
    }
}
