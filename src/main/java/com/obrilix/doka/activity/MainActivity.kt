/*
 * Hosts three tab fragments (camera, gallery and mine) in one container and switches between them
 * by hiding and showing rather than replacing them. Each switch caps every fragment at STARTED and
 * raises only the shown one to RESUMED, so at most one tab is resumed. currentTabIndex is the
 * shared state: selectFragment writes it, onSaveInstanceState stores it, and initFragments
 * restores it after recreation. The tab bar also receives photo URIs from a "capture_result"
 * fragment result, and a back press from a non-camera tab returns to the camera tab.
 */
package com.obrilix.doka.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import app.camera.session.AppUpdater
import app.camera.ui.CameraFragment
import app.camera.ui.GalleryFragment
import app.camera.ui.MineFragment
import app.collections.MultiActionLambda
import app.ui.TrackedActivity
import com.obrilix.doka.databinding.ActivityMainBinding
import com.obrilix.doka.library.util.LogUtil
import app.res.ViewIds

class MainActivity : TrackedActivity() {

    private lateinit var mBinding: ActivityMainBinding
    /**
     * 0 is camera, 1 is gallery and 2 is mine; selectFragment keeps it in sync.
     */
    private var currentTabIndex = 0
    /**
     * The tags let selectFragment find existing instances with findFragmentByTag after recreation
     * instead of adding duplicates.
     */
    private val cameraTag = "camera_fragment"
    private val galleryTag = "gallery_fragment"
    private val mineTag = "mine_fragment"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        initFragments(savedInstanceState)
        mBinding.tabBar.setOnTabSelectedListener(MultiActionLambda(this, 6))
        // The listener is tied to this activity's lifecycle, so results arrive only while the
        // activity is at least started.
        supportFragmentManager.setFragmentResultListener(
            "capture_result",
            this
        ) { _, bundle ->
            val uri = if (Build.VERSION.SDK_INT >= 33) {
                bundle.getParcelable("photo_uri", Uri::class.java)
            } else {
                @Suppress("DEPRECATION")
                bundle.getParcelable<Uri>("photo_uri")
            }
            // If "photo_uri" is absent, the value is null and the tab bar is left unchanged.
            uri?.let {
                runOnUiThread { mBinding.tabBar.setTabGalleryImage(it) }
            }
        }
        // 拦截长按事件
        mBinding.navHostFragment.setOnLongClickListener { true }
        mBinding.toolkitText.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
        // The start-up check runs without the progress dialog.
        AppUpdater.instance.checkForUpdate(this, showProgress = false)
    }

    private fun initFragments(savedInstanceState: Bundle?) {
        // On a fresh start, all three fragments are added in one transaction with only the camera
        // shown and resumed. On recreation the FragmentManager has already restored them, so only
        // visibility and lifecycle caps are reapplied for the saved tab, which defaults to 0.
        if (savedInstanceState == null) {
            val cameraFragment = CameraFragment()
            val galleryFragment = GalleryFragment()
            val mineFragment = MineFragment()

            supportFragmentManager.beginTransaction()
                .add(ViewIds.mainNavHostFragment, cameraFragment, cameraTag)
                .add(ViewIds.mainNavHostFragment, galleryFragment, galleryTag)
                .add(ViewIds.mainNavHostFragment, mineFragment, mineTag)
                .hide(galleryFragment)
                .hide(mineFragment)
                .setMaxLifecycle(cameraFragment, Lifecycle.State.RESUMED)
                .setMaxLifecycle(galleryFragment, Lifecycle.State.STARTED)
                .setMaxLifecycle(mineFragment, Lifecycle.State.STARTED)
                .commit()

            currentTabIndex = 0
            return
        }
        currentTabIndex = savedInstanceState.getInt("current_tab_index", 0)
        selectFragment(currentTabIndex)
    }

    /**
     * 切换到指定Fragment并设置其生命周期为RESUMED
     *
     * @param index Fragment索引 (0=相机, 1=相册, 2=我的)
     */
    fun selectFragment(index: Int) {
        // The ?: fallbacks create a new instance only when no fragment with that tag exists;
        // isAdded then decides whether it still has to be added.
        val cameraFragment =
            supportFragmentManager.findFragmentByTag(cameraTag) ?: CameraFragment()
        val galleryFragment =
            supportFragmentManager.findFragmentByTag(galleryTag) ?: GalleryFragment()
        val mineFragment = supportFragmentManager.findFragmentByTag(mineTag) ?: MineFragment()
        val transaction = supportFragmentManager.beginTransaction()
        if (!cameraFragment.isAdded) {
            transaction.add(ViewIds.mainNavHostFragment, cameraFragment, cameraTag)
        }
        if (!galleryFragment.isAdded) {
            transaction.add(ViewIds.mainNavHostFragment, galleryFragment, galleryTag)
        }
        if (!mineFragment.isAdded) {
            transaction.add(ViewIds.mainNavHostFragment, mineFragment, mineTag)
        }
        // Everything is hidden and capped at STARTED first, then the chosen tab is shown and
        // raised to RESUMED; an index outside 0 to 2 leaves all three hidden.
        transaction.hide(cameraFragment)
        transaction.hide(galleryFragment)
        transaction.hide(mineFragment)
        transaction.setMaxLifecycle(cameraFragment, Lifecycle.State.STARTED)
        transaction.setMaxLifecycle(galleryFragment, Lifecycle.State.STARTED)
        transaction.setMaxLifecycle(mineFragment, Lifecycle.State.STARTED)
        when (index) {
            0 -> {
                transaction.show(cameraFragment)
                transaction.setMaxLifecycle(cameraFragment, Lifecycle.State.RESUMED)
            }
            1 -> {
                transaction.show(galleryFragment)
                transaction.setMaxLifecycle(galleryFragment, Lifecycle.State.RESUMED)
            }

            2 -> {
                transaction.show(mineFragment)
                transaction.setMaxLifecycle(mineFragment, Lifecycle.State.RESUMED)
            }
        }
        transaction.commit()
        currentTabIndex = index
    }

    /**
     * Only moves the tab bar's selection; this method does not call selectFragment itself.
     */
    fun selectTab(i: Int) {
        mBinding.tabBar.setSelectedTab(i)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("current_tab_index", currentTabIndex)
    }

    override fun onBackPressed() {
        // With hide and show, only the shown tab reports isVisible, so this finds the current tab.
        // From gallery or mine, back goes to the camera tab. The default back behaviour runs only
        // from the camera tab or when no fragment is visible.
        val currentFragment =
            supportFragmentManager.fragments.firstOrNull { fragment -> fragment.isVisible }
        if (currentFragment != null) {
            LogUtil.MLogger.d("当前显示的Fragment是 ${currentFragment.javaClass.simpleName}")
            if (currentFragment !is CameraFragment) {
                selectTab(0)
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

}
