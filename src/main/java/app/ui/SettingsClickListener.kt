/*
 * Handles settings navigation taps: mode 0 closes the screen, mode 1 opens the user agreement, and
 * any other mode opens the privacy policy. Each page opens through an ACTION_VIEW intent, so the
 * system chooses the app that shows it.
 */
package app.ui

import android.view.View
import com.obrilix.doka.activity.SettingsActivity

/**
 * 设置中心导航分发点击器
 */
class SettingsClickListener(private val activity: SettingsActivity, private val mode: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                activity.finish()
            }
            1 -> {
                val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("https://www.appsite.example/wise/user-policy?docType=user-agreement"))
                activity.startActivity(intent)
            }
            else -> {
                val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("https://www.appsite.example/web/android/privacy_policy"))
                activity.startActivity(intent)
            }
        }
    }
}
