/*
 * Opens watermark settings when the tapped row's title matches one fixed string. Any other row
 * shows its title as a toast only if showToast is set; otherwise the tap does nothing.
 */
package app.camera.ui

import android.content.Intent
import android.view.View
import com.obrilix.doka.activity.WatermarkSettingsActivity
import com.obrilix.doka.library.util.ToastUtil

class WatermarkItemClickListener(private val title: String, private val owner: MineFragment, private val showToast: Boolean) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (title == "时间水印") {
            owner.startActivity(Intent(owner.requireContext(), WatermarkSettingsActivity::class.java))
        } else if (showToast) {
            ToastUtil.show(title)
        }
    }
}
