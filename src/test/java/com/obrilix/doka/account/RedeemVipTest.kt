/*
 * Tests the redeem button of RedeemVipActivity against the backend reached through HostSetup,
 * which records each request body by path. setUp builds a fresh activity for each test. A blank
 * code is never sent. Any other code is sent trimmed and disables the button until
 * HostSetup.awaitAnswer lets the response arrive. A code succeeds only after the test has called
 * acceptCode for it.
 */
package com.obrilix.doka.account

import com.obrilix.doka.activity.RedeemVipActivity
import com.obrilix.doka.testing.HostSetup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Redeem VIP against the stand-in backend: it refuses every code unless the test itself accepts one. */
@RunWith(RobolectricTestRunner::class)
class RedeemVipTest {
    private lateinit var activity: RedeemVipActivity
    private val binding get() = activity.mBinding

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(RedeemVipActivity::class.java).setup().get()
    }

    @Test
    fun emptyCodeIsNotSent() {
        // The button starts disabled on an empty field and is enabled by any text, even spaces.
        // The blank check happens on click.
        assertFalse(binding.redeemButton.isEnabled)
        binding.codeInput.setText("   ")
        assertTrue(binding.redeemButton.isEnabled)

        binding.redeemButton.performClick()

        assertTrue(binding.redeemButton.isEnabled)
        // Having no request recorded for the path proves the blank code was never sent.
        assertNull(HostSetup.backend().lastRequest("api/vip/redeem"))
    }

    @Test
    fun codeIsSentTrimmedAndTheRefusalShows() {
        binding.codeInput.setText("  DOKA-2025 ")
        binding.redeemButton.performClick()
        assertFalse(binding.redeemButton.isEnabled)
        assertEquals("兑换中...", binding.redeemButton.text.toString())

        HostSetup.awaitAnswer()

        // The recorded body holds the code with its surrounding spaces removed.
        assertEquals(mapOf("code" to "DOKA-2025"), HostSetup.backend().lastRequest("api/vip/redeem"))
        assertEquals("兑换码无效或已被使用", ShadowToast.getTextOfLatestToast())
        assertTrue(binding.redeemButton.isEnabled)
        assertEquals("立即兑换", binding.redeemButton.text.toString())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun codeAcceptedByTheTestRedeemsAndCloses() {
        HostSetup.backend().acceptCode("DOKA-2025")
        binding.codeInput.setText("DOKA-2025")
        binding.redeemButton.performClick()

        HostSetup.awaitAnswer()

        assertEquals("兑换成功，已为您开通 Doka Pro", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
