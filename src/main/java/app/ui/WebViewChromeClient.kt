/*
 * Mirrors a WebView's loading progress and page title into WebViewActivity's binding. The progress
 * bar is visible below 100, hides at 100, and the title text tracks the page's reported title.
 */
package app.ui

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.obrilix.doka.activity.WebViewActivity

class WebViewChromeClient(
    private val activity: WebViewActivity,
) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        activity.mBinding.progressBar.visibility =
            if (newProgress < 100) View.VISIBLE else View.GONE
        activity.mBinding.progressBar.progress = newProgress
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        activity.mBinding.titleText.text = title
    }
}
