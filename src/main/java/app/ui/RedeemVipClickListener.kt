/*
 * Handles the redeem screen's buttons: mode 0 closes the screen, and any other mode sends the
 * trimmed code to the redeem endpoint. The keyboard is hidden, then the button is disabled and
 * relabelled, before the request is queued. The response goes to an ApiCallbackHandler built with
 * this activity.
 */
package app.ui

import android.view.View
import android.view.inputmethod.InputMethodManager
import com.obrilix.doka.http.ApiCallbackHandler
import app.camera.config.ApiServiceInitializer
import com.obrilix.doka.activity.RedeemVipActivity

/**
 * 兑换激活动作点击监听器
 */
class RedeemVipClickListener(private val activity: RedeemVipActivity, private val mode: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                activity.finish()
            }
            else -> {
                val codeStr = activity.mBinding.codeInput.text.toString().trim()
                // An empty trimmed code returns silently, without hiding the keyboard or changing
                // the button.
                if (codeStr.isEmpty()) {
                    return
                }

                // 收起系统键盘
                val imm = activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(activity.mBinding.codeInput.windowToken, 0)

                // 发起网络请求前设置状态
                activity.mBinding.redeemButton.isEnabled = false
                activity.mBinding.redeemButton.text = "兑换中..."

                // 发起兑换请求
                val defaultFilter = ApiServiceInitializer.ApiService
                defaultFilter.redeemVipCode(codeStr).enqueue(ApiCallbackHandler(activity, 5))
            }
        }
    }
}
