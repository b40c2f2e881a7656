package com.obrilix.doka.account

import android.os.Looper
import com.obrilix.doka.activity.LoginActivity
import com.obrilix.doka.library.util.MMKVUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Password login through the login screen and the app's local sign-in check (test password
 * 123456): the request must carry the typed password as its password.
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
        MMKVUtil.putString("TOKEN", "")
        val binding = activity.binding
        binding.switchLoginModeText.performClick()
        binding.phoneInput.setText("13800138000")
        binding.passwordInput.setText("123456")
        binding.agreementCheckBox.isChecked = true

        binding.actionButton.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))

        assertEquals("mock_token_123", MMKVUtil.getString("TOKEN", ""))
        assertEquals("10000001", MMKVUtil.getString("USER_ID", ""))
        assertTrue(activity.isFinishing)
    }
}
