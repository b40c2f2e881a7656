/*
 * Routes taps on the login screen by mode: 0 closes it, 1 and 2 toggle the activity's loginMode, 3
 * starts the SMS code countdown, and any other value checks and submits the form. The listener
 * keeps no state of its own. It reads inputs from activity.binding, writes activity.loginMode and
 * activity.countDownTimer, and calls updateUi after each mode change. Login is passed to
 * activity.login. Registration is posted to the main looper together with an AuthCallback in mode
 * 1, and that callback restores the button afterwards.
 */
package app.ui

import android.os.Handler
import android.os.Looper
import android.view.View
import com.obrilix.doka.activity.LoginActivity
import com.obrilix.doka.entity.RegisterReq
import com.obrilix.doka.entity.SendCodeReq
import com.obrilix.doka.library.util.ToastUtil
import com.obrilix.doka.library.util.ValidatorUtil

/**
 * 登录页点击监听器，按 mode 区分不同按钮
 */
class LoginClickListener(private val activity: LoginActivity, private val mode: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> { // 关闭按钮
                activity.finish()
            }
            1 -> { // 密码登录快捷切换
                // Password login switches to code login, and any other mode switches to password
                // login. From REGISTER, a tap therefore lands on password login.
                activity.loginMode = if (activity.loginMode == LoginMode.LOGIN_PASSWORD) {
                    LoginMode.LOGIN_CODE
                } else {
                    LoginMode.LOGIN_PASSWORD
                }
                activity.updateUi()
            }
            2 -> { // 注册快捷切换
                // From REGISTER this returns to code login, and from either login mode it enters
                // registration.
                activity.loginMode = if (activity.loginMode == LoginMode.REGISTER) {
                    LoginMode.LOGIN_CODE
                } else {
                    LoginMode.REGISTER
                }
                activity.updateUi()
            }
            3 -> { // 获取验证码
                val phoneStr = activity.binding.phoneInput.text.toString().trim()
                // The phone number is checked before the label is disabled, so a bad number leaves
                // the label and any running countdown untouched.
                if (!ValidatorUtil.isPhoneNumber(phoneStr)) {
                    ToastUtil.show("请输入正确的手机号")
                    return
                }

                // 60 秒倒计时
                activity.binding.getCodeText.isEnabled = false
                // Any running timer is cancelled first, so two countdowns never write to the same
                // label. The new timer re-enables getCodeText in its onFinish.
                activity.countDownTimer?.cancel()
                activity.countDownTimer = SmsCountdownTimer(activity).start()

                // Registration uses code type 1, and both login modes use type 2.
                val codeType = if (activity.loginMode == LoginMode.REGISTER) 1 else 2
                val sendCodeReq = SendCodeReq(phone = phoneStr, type = codeType)

                Handler(Looper.getMainLooper())
                    .postDelayed({ ToastUtil.show("验证码已发送") }, 1000L)
            }
            else -> { // 提交登录/注册主按钮
                // The agreement checkbox is checked before the phone number, so its toast takes
                // priority when both are wrong.
                if (!activity.binding.agreementCheckBox.isChecked) {
                    ToastUtil.show("请先阅读并勾选《用户协议》和《隐私政策》")
                    return
                }
                val phoneStr = activity.binding.phoneInput.text.toString().trim()
                if (!ValidatorUtil.isPhoneNumber(phoneStr)) {
                    ToastUtil.show("请输入正确的手机号")
                    return
                }

                // Both fields are read in every mode; which of them must be non-empty depends on
                // loginMode below.
                val codeStr = activity.binding.codeInput.text.toString().trim()
                val pwdStr = activity.binding.passwordInput.text.toString().trim()

                when (activity.loginMode) {
                    LoginMode.LOGIN_CODE -> {
                        if (codeStr.isEmpty()) {
                            ToastUtil.show("请输入验证码")
                            return
                        }
                        activity.login(phoneStr, code = codeStr, password = null)
                    }
                    LoginMode.LOGIN_PASSWORD -> {
                        if (pwdStr.isEmpty()) {
                            ToastUtil.show("请输入密码")
                            return
                        }
                        activity.login(phoneStr, code = null, password = pwdStr)
                    }
                    LoginMode.REGISTER -> {
                        if (codeStr.isEmpty() || pwdStr.isEmpty()) {
                            ToastUtil.show("请完整填写验证码和密码")
                            return
                        }
                        // The button is disabled before posting so repeat taps cannot queue a
                        // second registration; AuthCallback's onSuccess and onError both
                        // re-enable it.
                        activity.binding.actionButton.isEnabled = false
                        activity.binding.actionButton.text = "注册中..."
                        val registerReq = RegisterReq(phone = phoneStr, code = codeStr, password = pwdStr)
                        val callback = AuthCallback(activity, mode = 1)
                        // The request runs after a 1500 ms delay. Because the callback uses mode
                        // 1, the result goes to AuthCallback's registration branch.
                        Handler(Looper.getMainLooper())
                            .postDelayed(app.camera.ui.DispatchRunnable(27, registerReq, callback), 1500L)
                    }
                }
            }
        }
    }
}
