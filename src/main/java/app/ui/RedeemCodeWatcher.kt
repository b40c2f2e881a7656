/*
 * Allows the redeem button only while the code input holds text, and dims it to half opacity when
 * the input is empty.
 */
package app.ui

import android.text.Editable
import android.text.TextWatcher
import com.obrilix.doka.activity.RedeemVipActivity

/**
 * 兑换激活码输入框状态监听器
 */
class RedeemCodeWatcher(private val activity: RedeemVipActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Whitespace counts as text here, while the click handler trims the input and ignores a
        // blank code.
        val isValid = !s.isNullOrEmpty()
        activity.mBinding.redeemButton.isEnabled = isValid
        activity.mBinding.redeemButton.alpha = if (isValid) 1.0f else 0.5f
    }

    override fun afterTextChanged(s: Editable?) {}
}
