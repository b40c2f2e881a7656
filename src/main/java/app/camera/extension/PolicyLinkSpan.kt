/*
 * A clickable text span that opens a policy page in WebViewActivity. Type 0 opens the user
 * agreement, and any other value opens the privacy policy.
 */
package app.camera.extension

import android.text.style.ClickableSpan
import android.view.View
import com.obrilix.doka.activity.WebViewActivity

class PolicyLinkSpan(private val type: Int) : ClickableSpan() {
    override fun onClick(view: View) {
        when (type) {
            0 -> WebViewActivity.openUrl(view.context, "https://www.appsite.example/wise/user-policy?docType=user-agreement")
            else -> WebViewActivity.openUrl(view.context, "https://www.appsite.example/web/android/privacy_policy")
        }
    }
}
