/*
 * Turns the outcome of a login or registration request into UI changes on the LoginActivity: mode
 * 0 is login and any other mode is registration. Every path re-enables the action button and
 * restores its label. A login success saves the token, user id and nickname in MMKV and closes the
 * screen. A registration success switches the activity to password login and redraws the form.
 */
package app.ui

import com.obrilix.doka.activity.LoginActivity
import com.obrilix.doka.entity.AuthData
import com.obrilix.doka.entity.BaseRespEntity
import com.obrilix.doka.library.util.MMKVUtil
import com.obrilix.doka.library.util.ToastUtil

/**
 * 账号登录与注册的异步结果侦听回调器
 */
class AuthCallback(private val activity: LoginActivity, private val mode: Int) {

    fun onError(error: String) {
        when (mode) {
            0 -> { // 登录失败
                activity.binding.actionButton.isEnabled = true
                activity.binding.actionButton.text = "登录"
                ToastUtil.show("登录失败: $error")
            }
            else -> { // 注册失败
                activity.binding.actionButton.isEnabled = true
                activity.binding.actionButton.text = "注册"
                ToastUtil.show("注册失败: $error")
            }
        }
    }

    fun onSuccess(entity: BaseRespEntity<AuthData>) {
        when (mode) {
            0 -> { // 登录成功
                activity.binding.actionButton.isEnabled = true
                activity.binding.actionButton.text = "登录"

                val authData = entity.data
                val token = authData?.token
                val userId = authData?.user_id

                // Both the token and the user id must be non-empty before anything is saved. If
                // either is missing, nothing is written and the screen stays open.
                if (!token.isNullOrEmpty() && !userId.isNullOrEmpty()) {
                    ToastUtil.show("登录成功")
                    MMKVUtil.putString("TOKEN", token)
                    MMKVUtil.putString("USER_ID", userId)
                    // A null nickname is stored as a default name instead of being skipped.
                    MMKVUtil.putString("NICKNAME", authData?.nickname ?: "Doka用户")
                    activity.finish()
                } else {
                    ToastUtil.show("登录失败：返回数据异常")
                }
            }
            else -> { // 注册成功
                activity.binding.actionButton.isEnabled = true
                activity.binding.actionButton.text = "注册"
                ToastUtil.show("注册成功，请登录")
                // The form moves to password login so the user can sign in with the password just
                // registered. updateUi has to follow so the form matches the new mode.
                activity.loginMode = LoginMode.LOGIN_PASSWORD
                activity.updateUi()
            }
        }
    }
}
