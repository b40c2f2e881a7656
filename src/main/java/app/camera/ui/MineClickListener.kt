/*
 * Routes clicks on the mine page by the type fixed at construction: type 0 opens the user info
 * screen when a non-empty TOKEN is stored and the login screen otherwise, and type 1 opens the
 * redeem screen. Any other type animates the footer and counts quick taps, keeping the count and
 * last tap time on the fragment.
 */
package app.camera.ui

import android.content.Intent
import android.view.View
import com.obrilix.doka.activity.LoginActivity
import com.obrilix.doka.activity.RedeemVipActivity
import com.obrilix.doka.activity.UserInfoActivity
import com.obrilix.doka.library.util.MMKVUtil
import com.obrilix.doka.library.util.ToastUtil

/**
 * 我的页面点击处理器
 */
class MineClickListener(private val fragment: MineFragment, private val type: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            0 -> {
                val token = MMKVUtil.getString("TOKEN", "")
                // A null token and an empty token both lead to login.
                if (!token.isNullOrEmpty()) {
                    fragment.startActivity(Intent(fragment.requireContext(), UserInfoActivity::class.java))
                } else {
                    fragment.startActivity(Intent(fragment.requireContext(), LoginActivity::class.java))
                }
                return
            }

            1 -> {
                fragment.startActivity(Intent(fragment.requireContext(), RedeemVipActivity::class.java))
                return
            }
        }

        // 底部信息：轻微的按压动画，连点三次切换兑换入口
        fragment.binding.llFooter.animate()
            .scaleX(0.96f).scaleY(0.96f)
            .setDuration(120)
            .withEndAction { fragment.binding.llFooter.animate().scaleX(1f).scaleY(1f).setDuration(120).start() }
            .start()

        val now = System.currentTimeMillis()
        // A gap over 500 ms restarts the count at 1, so taps at 0, 400 and 800 ms reach 3.
        fragment.clickCount = if (now - fragment.lastClickTime > 500) 1 else fragment.clickCount + 1
        fragment.lastClickTime = now
        if (fragment.clickCount >= 3) {
            // After a toggle, the next tap counts from 1 whatever the gap.
            fragment.clickCount = 0
            val visible = fragment.binding!!.llRedeemContainer.visibility == View.VISIBLE
            fragment.binding!!.llRedeemContainer.visibility = if (visible) View.GONE else View.VISIBLE
            ToastUtil.show(if (visible) "已隐藏兑换入口" else "已解锁兑换入口")
        }
    }
}
