/*
 * A sixty-second countdown that ticks once per second and shows the whole seconds left on the
 * dimmed get-code label. For example, 59400 ms shows 59s. On finish it restores the label's text
 * and colour and re-enables it.
 */
package app.ui

import android.graphics.Color
import android.os.CountDownTimer
import com.obrilix.doka.activity.LoginActivity

/**
 * 短信验证码倒计时组件
 */
class SmsCountdownTimer(private val activity: LoginActivity) : CountDownTimer(60000, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        activity.binding.getCodeText.text = "${millisUntilFinished / 1000}s"
        activity.binding.getCodeText.setTextColor(Color.parseColor("#99FFFFFF"))
    }

    override fun onFinish() {
        activity.binding.getCodeText.isEnabled = true
        activity.binding.getCodeText.text = "获取验证码"
        activity.binding.getCodeText.setTextColor(Color.parseColor("#C6F3F7"))
    }
}
