package com.obrilix.doka.update

import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.camera.session.AppUpdater
import app.camera.session.UpdateDialog
import app.res.ViewIds
import com.obrilix.doka.activity.MainActivity
import com.obrilix.doka.testing.HostSetup
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The update check against the stand-in backend, the dialog it leads to, the download and the install. */
@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val backend get() = HostSetup.backend()
    /**
     * A new AppUpdater per test, since JUnit builds a new instance of the class for each test.
     */
    private val updater = AppUpdater()
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // Set before setup runs onCreate, or AppCompat refuses to build its views.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        activity = controller.setup().get()
    }

    /** Runs a check (automatic, as MainActivity starts it, or started by the user) to its answer. */
    private fun check(userStarted: Boolean = false) {
        updater.checkForUpdate(activity, userStarted)
        // Waits for one answer per check; a second check in the same test waits for the next
        // answer.
        HostSetup.awaitAnswer()
    }

    /**
     * getShownDialogs keeps dialogs that have since been dismissed, so its size counts every
     * dialog ever shown.
     */
    private fun updateDialogs() = ShadowDialog.getShownDialogs().filterIsInstance<UpdateDialog>()

    private fun UpdateDialog.text(id: Int) = findViewById<TextView>(id)!!

    @Test
    fun mainScreenStartChecksAndANewerVersionOffersTheDialog() {
        // Version code 101 is above the 100 the app reports in its request, so a dialog is
        // expected.
        backend.offerVersion(101, "1.0.1", 2, "1. 新增胶片滤镜")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        HostSetup.awaitAnswer()

        assertEquals(
            mapOf("platform" to "android", "versionCode" to "100", "versionName" to "1.0.0", "channel" to "official"),
            backend.lastRequest("api/app/checkUpdate"))
        val dialog = updateDialogs().single()
        assertTrue(dialog.isShowing)
        assertEquals("V1.0.1 新版本特性", dialog.text(ViewIds.tv_title).text.toString())
        assertEquals("1. 新增胶片滤镜", dialog.text(ViewIds.tv_update_desc).text.toString())
        // With 2 as the offer's third argument the cancel button shows; the forced test below
        // offers 3 and expects it gone.
        assertEquals(View.VISIBLE, dialog.text(ViewIds.btn_cancel).visibility)
    }

    @Test
    fun sameVersionOffersNoneAndAUserCheckSaysSo() {
        backend.offerVersion(100, "1.0.0", 2, "")
        check(userStarted = true)

        assertTrue(updateDialogs().isEmpty())
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast())
        // getLatestDialog gives null when no dialog was shown, so this needs the user-started
        // check to have shown some dialog, and needs that dialog dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun ignoredVersionStaysSilentOnLaterChecks() {
        backend.offerVersion(101, "1.0.1", 2, "")
        check()
        val dialog = updateDialogs().single()
        dialog.text(ViewIds.btn_cancel).performClick()
        assertFalse(dialog.isShowing)
        assertNull(updater.downloader)
        // Cancel stores the offered version name under no_alert_version, which the second check
        // must honour.
        assertEquals("1.0.1", MMKV.defaultMMKV().getString("no_alert_version", ""))

        check()

        // Still one UpdateDialog ever shown, so the second check opened none; checking false shows
        // that it finished.
        assertEquals(1, updateDialogs().size)
        assertFalse(updater.checking)
    }

    @Test
    fun aStoreListingOnThisPhoneOpensTheStoreInsteadOfDownloading() {
        backend.offerVersion(101, "1.0.1", 2, "")
        backend.listInStore("tencent")
        // Puts the listed store's app on the shadow device, so the app can find it there.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.android.qqdownloader" })
        check()
        val dialog = updateDialogs().single()

        dialog.text(ViewIds.btn_update).performClick()

        val store = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=${app.packageName}", store.data.toString())
        assertFalse(dialog.isShowing)
        assertNull(updater.downloader)
    }

    @Test
    fun forcedUpdateDownloadsShowsProgressAndStartsTheInstall() {
        backend.offerVersion(102, "1.0.2", 3, "")
        check()
        val dialog = updateDialogs().single()
        assertEquals(View.GONE, dialog.text(ViewIds.btn_cancel).visibility)

        dialog.text(ViewIds.btn_update).performClick()

        val manager = shadowOf(app.getSystemService(DownloadManager::class.java))
        val id = updater.downloader!!.downloadId
        val request = shadowOf(manager.getRequest(id))
        assertEquals(backend.baseUrl() + "apk/doka_1.0.2.apk", request.uri.toString())
        assertTrue(request.destination.path!!.endsWith("/Download/doka_update_1.0.2.apk"))
        // The shadow DownloadManager reports whatever status the test sets; await keeps idling the
        // looper until the button label reaches 100%.
        request.status = DownloadManager.STATUS_SUCCESSFUL
        HostSetup.await { dialog.text(ViewIds.btn_update).text.toString() == "正在下载(100%)" }

        // The completion broadcast carries the download id, and idling delivers it to the app's
        // receiver.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        shadowOf(Looper.getMainLooper()).idle()

        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The install intent points at the download's content URI, with read permission granted so
        // the installer can open it.
        assertEquals("content://downloads/all_downloads/$id", install.data.toString())
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertEquals("请在接下来的设置中允许安装应用", ShadowToast.getTextOfLatestToast())
        assertFalse(updater.downloader!!.downloading)
    }
}
