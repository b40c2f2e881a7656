/*
 * Exercises the account screens through their view bindings and the values they leave in MMKVUtil.
 * LoginActivity signs in by password or by code, and the value 123456 yields mock_token_123 and
 * user 10000001. The answer arrives after a delay that the tests cover by advancing the main
 * looper 1500 ms. The send-code button counts down one second at a time. UserInfoActivity and
 * DeleteAccountActivity clear TOKEN, USER_ID and NICKNAME only after their confirm dialog is
 * pressed. Helpers seed a signed-in account, assert all three keys empty, and press the latest
 * dialog's confirm button.
 */
package com.obrilix.doka.account

import android.content.Intent
import android.os.Looper
import android.view.Gravity
import android.view.View
import app.ui.LoginMode
import com.obrilix.doka.R
import com.obrilix.doka.activity.DeleteAccountActivity
import com.obrilix.doka.activity.LoginActivity
import com.obrilix.doka.activity.MainActivity
import com.obrilix.doka.activity.UserInfoActivity
import com.obrilix.doka.library.util.MMKVUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Sign-in through the login screen and the app's local check (test code and password 123456),
 * register, and the account screens' logout and delete account.
 */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /** The MMKV stand-in keeps its stores across tests: leave no signed-in account behind. */
    @After
    fun signOut() {
        MMKVUtil.clear()
    }

    @Test
    fun passwordLoginWithTestPasswordStoresTheAccountAndCloses() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Empties the token before the click, so the assertion below can only see one written by
        // this login.
        MMKVUtil.putString("TOKEN", "")
        val binding = activity.binding
        // Switches from the starting mode to password login before the password is entered.
        binding.switchLoginModeText.performClick()
        binding.phoneInput.setText("13800138000")
        binding.passwordInput.setText("123456")
        binding.agreementCheckBox.isChecked = true

        binding.actionButton.performClick()
        // The sign-in answers later on the main looper. Advancing 1500 ms lets that answer land
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))

        assertEquals("mock_token_123", MMKVUtil.getString("TOKEN", ""))
        assertEquals("10000001", MMKVUtil.getString("USER_ID", ""))
        assertTrue(activity.isFinishing)
    }

    /**
     * Advances the main looper's clock, so work posted with a delay up to that time runs now.
     */
    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun signedIn() {
        MMKVUtil.putString("TOKEN", "token")
        MMKVUtil.putString("USER_ID", "42")
        MMKVUtil.putString("NICKNAME", "Ann")
    }

    private fun assertSignedOut() {
        // The empty default makes a missing key and an emptied key both read as signed out.
        assertEquals(listOf("", "", ""), listOf("TOKEN", "USER_ID", "NICKNAME").map { MMKVUtil.getString(it, "") })
    }

    private fun confirmLatestDialog() {
        // The !! turns a dialog without btnConfirm into an immediate failure. The latest dialog
        // must be the confirm dialog just opened.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm)!!.performClick()
    }

    @Test
    fun sendCodeChecksTheNumberThenCountsDownSixtySeconds() {
        val binding = Robolectric.buildActivity(LoginActivity::class.java).setup().get().binding
        // A ten-digit number that the check rejects: a toast appears and the button stays enabled
        // with no countdown.
        binding.phoneInput.setText("2380013800")
        binding.getCodeText.performClick()
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        assertTrue(binding.getCodeText.isEnabled)

        binding.phoneInput.setText("13800138000")
        binding.getCodeText.performClick()
        assertFalse(binding.getCodeText.isEnabled)
        // One second in, the label reads 59s, because the countdown starts from 60 and ticks once
        // a second.
        idleFor(1000)
        assertEquals("59s", binding.getCodeText.text.toString())
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast())
        // 1000 + 59000 ms makes the full 60 s, after which the label and the enabled state come
        // back.
        idleFor(59_000)
        assertTrue(binding.getCodeText.isEnabled)
        assertEquals("获取验证码", binding.getCodeText.text.toString())
    }

    @Test
    fun wrongCodeBringsTheButtonBackAndTheTestCodeSignsIn() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val binding = activity.binding
        binding.phoneInput.setText("13800138000")
        binding.agreementCheckBox.isChecked = true
        binding.codeInput.setText("654321")
        binding.actionButton.performClick()
        // The button stays disabled while the request is pending, which blocks a second submit.
        assertFalse(binding.actionButton.isEnabled)
        idleFor(1500)
        // The refused code brings the button back and writes no token, and the screen stays open
        // for another try.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录失败"))
        assertTrue(binding.actionButton.isEnabled)
        assertEquals("", MMKVUtil.getString("TOKEN", ""))
        assertFalse(activity.isFinishing)

        // The second attempt runs on the same screen, showing that a failure leaves it usable.
        binding.codeInput.setText("123456")
        binding.actionButton.performClick()
        idleFor(1500)
        assertEquals("mock_token_123", MMKVUtil.getString("TOKEN", ""))
        assertTrue(MMKVUtil.getString("NICKNAME", "")!!.isNotEmpty())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun registerSuccessSwitchesToPasswordLogin() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val binding = activity.binding
        // Register mode shows the password field alongside the code field.
        binding.switchRegisterText.performClick()
        assertEquals(View.VISIBLE, binding.passwordInput.visibility)
        binding.phoneInput.setText("13800138000")
        binding.codeInput.setText("123456")
        binding.passwordInput.setText("secret")
        binding.agreementCheckBox.isChecked = true

        binding.actionButton.performClick()
        idleFor(1500)
        // A successful registration switches to password login and hides the code container, but
        // signs no one in.
        assertEquals(LoginMode.LOGIN_PASSWORD, activity.loginMode)
        assertEquals(View.GONE, binding.codeContainer.visibility)
        assertEquals("", MMKVUtil.getString("TOKEN", ""))
    }

    @Test
    fun confirmedLogoutClearsTheAccount() {
        signedIn()
        val activity = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        assertEquals("Ann", activity.binding.nicknameValueText.text.toString())

        activity.binding.logoutButton.performClick()
        // Pressing logout alone changes nothing: USER_ID stays until the dialog is confirmed.
        assertEquals("42", MMKVUtil.getString("USER_ID", ""))
        confirmLatestDialog()
        assertSignedOut()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun deleteAccountAsksAtTheBottomAndClearsTheAccount() {
        signedIn()
        val info = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        info.binding.deleteAccountText.performClick()
        val intent = shadowOf(info).nextStartedActivity
        assertEquals(DeleteAccountActivity::class.java.name, intent.component!!.className)

        // The activity is built from the intent captured from UserInfoActivity, so any extras it
        // carries reach it.
        val activity = Robolectric.buildActivity(DeleteAccountActivity::class.java, intent).setup().get()
        activity.binding.confirmButton.performClick()
        // With the risk box unticked, confirm only shows a toast.
        assertEquals("请先阅读并勾选风险知情同意书", ShadowToast.getTextOfLatestToast())
        activity.binding.agreeCheckBox.isChecked = true
        activity.binding.confirmButton.performClick()
        assertEquals(Gravity.BOTTOM, ShadowDialog.getLatestDialog().window!!.attributes.gravity)
        confirmLatestDialog()
        // idleFor(0) runs work already posted to the main looper, such as the clearing that
        // follows the confirm.
        idleFor(0)
        assertSignedOut()
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        // CLEAR_TASK makes MainActivity the new root and drops the account screens from the back
        // stack.
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}
