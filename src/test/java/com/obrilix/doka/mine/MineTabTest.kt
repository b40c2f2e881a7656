/*
 * Drives the mine tab fragment in a bare Robolectric activity and checks what it shows and which
 * activity it starts. Each test seeds the key-value store with login values, or leaves them unset,
 * before calling openMine. openMine commits the fragment synchronously and drains the main looper,
 * so the bound views are ready when the assertions read them. nextStarted then reads the intent
 * that a header click produced.
 */
package com.obrilix.doka.mine

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.camera.ui.MineFragment
import com.obrilix.doka.activity.LoginActivity
import com.obrilix.doka.activity.UserInfoActivity
import com.obrilix.doka.library.util.MMKVUtil
import com.obrilix.doka.library.util.ToastUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The mine tab's header by login state, and the footer taps that reveal the redeem row. */
@RunWith(RobolectricTestRunner::class)
class MineTabTest {
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        // The store is initialised in every test before openMine, because the fragment reads the
        // stored login values as soon as it binds its views.
        MMKVUtil.init(RuntimeEnvironment.getApplication(), true)
        ToastUtil.init(RuntimeEnvironment.getApplication())
    }

    private fun openMine(): MineFragment {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set on the activity before setup() creates it, so the AppCompat views in
        // the fragment's layout inflate under an AppCompat theme.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        activity = controller.setup().get()
        val fragment = MineFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // commitNow builds the view, but anything the fragment posts to the main looper only runs
        // after this idle.
        shadowOf(Looper.getMainLooper()).idle()
        return fragment
    }

    /**
     * nextStartedActivity is null when no activity was started, so a click that opened nothing
     * fails the test here.
     */
    private fun nextStarted() = shadowOf(activity).nextStartedActivity.component!!.className

    @Test
    fun signedInHeaderShowsTheStoredUserAndOpensUserInfo() {
        MMKVUtil.putString("TOKEN", "token")
        MMKVUtil.putString("NICKNAME", "Ann")
        MMKVUtil.putString("USER_ID", "42")
        val fragment = openMine()

        assertEquals("Ann", fragment.binding.tvNickname.text.toString())
        assertEquals("Doka ID: 42", fragment.binding.tvUserId.text.toString())
        fragment.binding.clUserInfo.performClick()
        assertEquals(UserInfoActivity::class.java.name, nextStarted())
    }

    @Test
    fun signedOutHeaderInvitesToLogIn() {
        val fragment = openMine()

        // With no TOKEN stored, the header shows the signed-out placeholder, and the same click
        // leads to login instead of user info.
        assertEquals("未登录", fragment.binding.tvNickname.text.toString())
        fragment.binding.clUserInfo.performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted())
    }

    @Test
    fun threeQuickTapsOnTheFooterRevealTheRedeemRow() {
        val fragment = openMine()
        assertEquals(View.GONE, fragment.binding.llRedeemContainer.visibility)

        // Two taps leave the row hidden and the third, made straight after, shows it, so the
        // reveal happens on the third consecutive tap.
        repeat(2) { fragment.binding.llFooter.performClick() }
        assertEquals(View.GONE, fragment.binding.llRedeemContainer.visibility)
        fragment.binding.llFooter.performClick()
        assertEquals(View.VISIBLE, fragment.binding.llRedeemContainer.visibility)
    }
}
