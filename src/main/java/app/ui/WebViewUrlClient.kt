package app.ui

import android.webkit.WebView
import android.webkit.WebViewClient

class WebViewUrlClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
        // Web pages and in-page links load here; other schemes are not opened.
        !url.startsWith("http://") && !url.startsWith("https://") &&
            !url.startsWith("file://") && !url.startsWith("about:blank")
}
