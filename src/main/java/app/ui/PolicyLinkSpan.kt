/*
 * A clickable text span that opens a policy page in WebViewActivity: mode 0 opens the user
 * agreement page and any other mode opens the privacy policy page.
 */
package app.ui

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.obrilix.doka.activity.LoginActivity
import com.obrilix.doka.activity.WebViewActivity

/**
 * 可点击 Span，打开内嵌协议网页
 */
class PolicyLinkSpan(private val activity: LoginActivity, private val mode: Int) : ClickableSpan() {
    override fun onClick(widget: View) {
        when (mode) {
            0 -> {
                WebViewActivity.openUrl(activity, "https://www.appsite.example/wise/user-policy?docType=user-agreement")
            }
            else -> {
                WebViewActivity.openUrl(activity, "https://www.appsite.example/web/android/privacy_policy")
            }
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        // Both branches turn the underline off, so neither link is underlined whatever the mode.
        if (mode == 0) {
            ds.isUnderlineText = false
        } else {
            ds.isUnderlineText = false
        }
    }
}
