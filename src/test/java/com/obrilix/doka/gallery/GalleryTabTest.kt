/*
 * Runs GalleryFragment inside a bare AppCompatActivity against FakeMediaStore, whose SQLite images
 * table is filled per test and read back to see what the fragment listed or deleted. setUp
 * installs the provider and initialises MMKV. openGallery then optionally grants read permissions,
 * builds the host, commits the fragment synchronously and idles so the query results are already
 * in items and imageAdapter. The three delete tests walk the same viewer flow under different
 * SDK_INT values, which tearDown restores along with closing the database. One test re-initialises
 * Glide with a queueing executor so loads run only after a cell is rebound.
 */
package com.obrilix.doka.gallery

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.camera.ui.GalleryFragment
import app.res.ViewIds
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.engine.executor.GlideExecutor
import com.obrilix.doka.library.util.MMKVUtil
import com.obrilix.doka.testing.FakeMediaStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

/**
 * The gallery tab through its own code: MediaStore query and grouping, the app-only filter, the
 * permission request, and the delete path for each Android version (MediaStore is testing.FakeMediaStore).
 */
@RunWith(RobolectricTestRunner::class)
class GalleryTabTest {

    private lateinit var provider: FakeMediaStore
    private lateinit var activity: AppCompatActivity
    private lateinit var controller: ActivityController<AppCompatActivity>
    /**
     * Captured when the test instance is built, before any test overrides it, so tearDown restores
     * the runner's own level.
     */
    private val sdk = Build.VERSION.SDK_INT

    @Before
    fun setUp() {
        provider = FakeMediaStore.install()
        MMKVUtil.init(RuntimeEnvironment.getApplication(), true)
    }

    @After
    fun tearDown() {
        // Without this the Q and P overrides would leak into later tests in the same JVM.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        provider.db.close()
    }

    private fun addImage(id: Long, path: String, width: Int, height: Int, orientation: Int = 0) =
        provider.add(id, path, width, height, orientation)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openGallery(granted: Boolean = true): GalleryFragment {
        if (granted) {
            // Both the media-images and the legacy storage permission are granted. The fragment's
            // check then passes whichever one it asks for at the running SDK level.
            shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup so AppCompat views inflate under an AppCompat theme.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        activity = controller.setup().get()
        val fragment = GalleryFragment()
        // commitNow makes the fragment's view exist on return. The idle that follows lets posted
        // query results reach items and the adapter.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return fragment
    }

    /**
     * Only file names are compared, so the assertions do not depend on directories.
     */
    private fun paths(fragment: GalleryFragment) = fragment.items.map { File(it.path).name }

    @Test
    fun photosAreListedNewestFirstInTheFourRowTypes() {
        // newest first: 9..7 portraits, 6 portrait by orientation, 5 landscape, 4-3 landscapes,
        // 2-1 portraits
        addImage(1, "/sdcard/DCIM/Doka/i.jpg", 3000, 4000)
        addImage(2, "/sdcard/DCIM/Doka/h.jpg", 3000, 4000)
        addImage(3, "/sdcard/DCIM/Doka/g.jpg", 4000, 3000)
        addImage(4, "/sdcard/DCIM/Doka/f.jpg", 4000, 3000)
        addImage(5, "/sdcard/DCIM/Doka/e.jpg", 4000, 3000)
        // Stored as 4000 × 3000 but rotated 90 degrees, so d counts as a portrait.
        addImage(6, "/sdcard/DCIM/Doka/d.jpg", 4000, 3000, orientation = 90)
        addImage(7, "/sdcard/DCIM/Doka/c.jpg", 3000, 4000)
        addImage(8, "/sdcard/DCIM/Doka/b.jpg", 3000, 4000)
        addImage(9, "/sdcard/DCIM/Doka/a.jpg", 3000, 4000)

        val fragment = openGallery()

        // Highest id comes first, so the list is the reverse of the insertion order.
        assertEquals(listOf("a.jpg", "b.jpg", "c.jpg", "d.jpg", "e.jpg", "f.jpg", "g.jpg", "h.jpg", "i.jpg"), paths(fragment))
        val rows = fragment.imageAdapter.data
        assertEquals(listOf(1, 2, 3, 4), rows.map { it.type })
        // a-c fill a three-photo portrait row, d pairs with the landscape e, f-g form a landscape
        // pair and h-i a portrait pair: nine photos in four rows.
        assertEquals(listOf(3, 2, 2, 2), rows.map { it.images.size })
        assertEquals(View.VISIBLE, fragment.binding.recyclerView.visibility)
        assertEquals(View.GONE, fragment.binding.emptyView.visibility)
    }

    @Test
    fun appTabListsOnlyDokaPhotosAndAllTabListsEveryPhoto() {
        addImage(1, "/sdcard/DCIM/Doka/own.jpg", 3000, 4000)
        addImage(2, "/sdcard/DCIM/Camera/other.jpg", 3000, 4000)
        addImage(3, "/sdcard/Pictures/doka_saved.jpg", 3000, 4000)
        // a row the store lists without a file path (a pending or scoped item)
        provider.db.execSQL("INSERT INTO images (_id, datetaken, _display_name, width, height) VALUES (4, 4000, 'pending.jpg', 3000, 4000)")

        // Neither other.jpg from DCIM/Camera nor the pathless row appears in the default scope.
        // doka_saved.jpg, id 3, sorts ahead of own.jpg, id 1.
        val fragment = openGallery()
        // the app's own photos are the default scope; the match ignores case
        assertEquals(listOf("doka_saved.jpg", "own.jpg"), paths(fragment))

        fragment.binding.allTab.performClick()
        idle()
        // The all tab adds other.jpg and the pathless row, which sorts first.
        assertEquals(listOf("", "doka_saved.jpg", "other.jpg", "own.jpg"), paths(fragment))
        assertTrue(fragment.binding.allTab.isSelected)
        assertFalse(fragment.binding.appTab.isSelected)
    }

    @Test
    fun explanationIsStoredAsShownAndDenialShowsTheEmptyState() {
        // Without grants the fragment shows its explanation at once. The flag is stored while the
        // dialog is still open, before any answer.
        val fragment = openGallery(granted = false)
        val explanation = ShadowDialog.getLatestDialog()
        assertTrue(explanation.isShowing)
        assertTrue(MMKVUtil.getBoolean("STORAGE_PERMISSION_EXPLAINED", false))

        explanation.findViewById<View>(ViewIds.btnConfirm)!!.performClick()
        val request = shadowOf(activity).lastRequestedPermission
        // Only READ_MEDIA_IMAGES is asked for at the SDK level this runner uses.
        assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES), request.requestedPermissions.toList())

        // The denial is delivered straight to the activity under the request's own code, as the
        // system would return it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        assertFalse(explanation.isShowing)
        assertEquals(View.VISIBLE, fragment.binding.emptyView.visibility)
        // After the denial the latest dialog is a new one, distinct from the explanation, and it
        // stays showing.
        val settingsOffer = ShadowDialog.getLatestDialog()
        assertTrue(settingsOffer.isShowing)

        // the system prompt's closing resumes the screen, which does not ask again
        controller.pause().resume()
        idle()
        // assertSame on both the request and the dialog shows that resuming neither asked again
        // nor opened another dialog.
        assertSame(request, shadowOf(activity).lastRequestedPermission)
        assertSame(settingsOffer, ShadowDialog.getLatestDialog())
    }

    @Test
    fun dateTitleSpansTheVisibleRowsDownToTheLast() {
        val day = 86_400_000L
        val noon = 1_749_556_800_000L // 2025-06-10 12:00 UTC
        for (id in 1L..4L) addImage(id, "/sdcard/DCIM/Doka/$id.jpg", 3000, 4000)
        provider.db.execSQL("UPDATE images SET datetaken = ? WHERE _id = 1", arrayOf(noon))
        // Photos 2-4 share one time two days after photo 1. They make up the newest row, and photo
        // 1 sits alone in the last row.
        provider.db.execSQL("UPDATE images SET datetaken = ? WHERE _id > 1", arrayOf(noon + 2 * day))

        val fragment = openGallery()

        // newest row (three photos of the 12th) and the last row (the one photo of the 10th)
        assertEquals(2, fragment.imageAdapter.data.size)
        assertEquals("2025年06月10日 至 06月12日", fragment.binding.dateTitle.text.toString())
    }

    @Test
    fun aCellReboundToASmallerGroupDropsItsPendingLoad() {
        val queued = ArrayList<Runnable>()
        val later = object : AbstractExecutorService() {
            // Loads are queued here instead of run, so nothing reaches an ImageView until the test
            // drains the list.
            override fun execute(command: Runnable) { queued += command }
            override fun shutdown() {}
            override fun shutdownNow() = mutableListOf<Runnable>()
            override fun isShutdown() = false
            override fun isTerminated() = false
            override fun awaitTermination(timeout: Long, unit: TimeUnit) = true
        }
        // GlideExecutor's ExecutorService constructor is not public, so it is opened by
        // reflection. Using it for both source and disk cache keeps every load step in the queue.
        val glideExecutor = GlideExecutor::class.java.getDeclaredConstructor(ExecutorService::class.java)
            .apply { isAccessible = true }.newInstance(later)
        Glide.init(RuntimeEnvironment.getApplication(), GlideBuilder().setSourceExecutor(glideExecutor).setDiskCacheExecutor(glideExecutor))
        val dir = File(RuntimeEnvironment.getApplication().filesDir, "DCIM/Doka").apply { mkdirs() }
        for (id in 1L..4L) {
            val file = File(dir, "$id.jpg")
            // Real 30 × 40 JPEG files give Glide something to decode. The store's 3000 × 4000 size
            // only decides the row shape.
            file.outputStream().use { Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
            addImage(id, file.path, 3000, 4000)
        }
        val fragment = openGallery()
        val adapter = fragment.imageAdapter
        // View type 1 is the three-photo row, as in the grouping test.
        val cell = adapter.createViewHolder(fragment.binding.recyclerView, 1)

        adapter.bindViewHolder(cell, 0) // three photos
        // The second bind happens while the three loads from the first bind are still queued.
        adapter.bindViewHolder(cell, 1) // one photo: the centre and right slots stay empty
        // Each pass takes the oldest task and then rechecks the list, so steps that a load queues
        // while running also run.
        while (queued.isNotEmpty()) queued.removeAt(0).run()
        idle()

        assertNotNull(cell.getView<ImageView>(ViewIds.ivLeft).drawable)
        // The centre and right loads from the first bind must not land on the rebound cell.
        assertNull(cell.getView<ImageView>(ViewIds.ivCenter).drawable)
        assertNull(cell.getView<ImageView>(ViewIds.ivRight).drawable)
    }

    /** Opens the viewer on the newest photo and taps delete; returns the viewer's page counter. */
    private fun deleteNewestFromViewer(fragment: GalleryFragment): TextView {
        // Calling the click callback directly opens the viewer popup on the newest photo, as a tap
        // on its cell would.
        fragment.imageAdapter.onImageClick!!.invoke(fragment.items.first())
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        val counter = popup.contentView.findViewById<TextView>(ViewIds.tvPicIndex)!!
        assertEquals("1/2", counter.text.toString())
        popup.contentView.findViewById<View>(ViewIds.ivDeletePic)!!.performClick()
        idle()
        return counter
    }

    @Test
    fun deleteOnAndroidRAsksTheSystemAndUpdatesTheViewerWhenConfirmed() {
        addImage(1, "/sdcard/DCIM/Doka/old.jpg", 3000, 4000)
        addImage(2, "/sdcard/DCIM/Doka/new.jpg", 3000, 4000)
        val fragment = openGallery()
        // The uri is taken before the delete, which drops the item from the list.
        val newest = fragment.items.first().uri

        val counter = deleteNewestFromViewer(fragment)
        // On the default SDK the fragment asks the store for a system delete request and launches
        // it. Nothing is removed yet, so the counter still reads 1/2.
        assertEquals(listOf(newest), provider.deleteRequests)
        val confirm = shadowOf(activity).lastIntentSenderRequest
        assertNotNull(confirm)
        assertEquals("1/2", counter.text.toString())

        // Dispatching RESULT_OK under the launch's request code confirms the delete. The viewer
        // drops to one photo without any idle.
        activity.activityResultRegistry.dispatchResult(confirm.requestCode, Activity.RESULT_OK, Intent())
        assertEquals("1/1", counter.text.toString())
    }

    @Test
    fun deleteOnAndroidQRemovesTheRowDirectly() {
        // On Q the fragment deletes through the resolver itself, so no system request is recorded.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.Q)
        addImage(1, "/sdcard/DCIM/Doka/old.jpg", 3000, 4000)
        addImage(2, "/sdcard/DCIM/Doka/new.jpg", 3000, 4000)
        val fragment = openGallery()

        val counter = deleteNewestFromViewer(fragment)
        assertEquals("1/1", counter.text.toString())
        assertTrue(provider.deleteRequests.isEmpty())
        // moveToFirst reads the one row that is left.
        val left = provider.db.rawQuery("SELECT _data FROM images", null).use { it.moveToFirst(); it.getString(0) }
        assertEquals("/sdcard/DCIM/Doka/old.jpg", left)
    }

    @Test
    fun deleteBeforeQDeletesTheFile() {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        val dir = File(RuntimeEnvironment.getApplication().filesDir, "DCIM/Doka").apply { mkdirs() }
        // The files hold plain text because only their existence is checked; nothing decodes them.
        val old = File(dir, "old.jpg").apply { writeText("jpeg") }
        val new = File(dir, "new.jpg").apply { writeText("jpeg") }
        addImage(1, old.path, 3000, 4000)
        addImage(2, new.path, 3000, 4000)
        val fragment = openGallery()

        val counter = deleteNewestFromViewer(fragment)
        assertEquals("1/1", counter.text.toString())
        // Before Q the file itself is removed from disk, and only the newest one.
        assertFalse(new.exists())
        assertTrue(old.exists())
    }
}
