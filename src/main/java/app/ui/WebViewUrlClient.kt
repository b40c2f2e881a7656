package app.ui

import android.webkit.WebView
import android.webkit.WebViewClient

class WebViewUrlClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
        !url.startsWith("file://") && !url.startsWith("about:blank")
}
