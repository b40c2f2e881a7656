/*
 * Maps each integer mode to one action on a captured target and runs it when the function is
 * invoked with one argument. Simple modes call a callback, test an indexed value, resume a
 * continuation, render a collection element or switch a fragment. Larger ones rebuild the
 * camera-extension settings rows from a supported set, open a full-screen pager of gallery photos
 * with a counter and a delete button, or show download progress on an update dialog. The mode must
 * match the types of the target and the argument, because each branch casts both without checks.
 */
package app.collections

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager2.widget.ViewPager2
import app.camera.session.UpdateDialog
import app.camera.ui.GalleryFragment
import app.res.LayoutIds
import app.res.ViewIds
import com.obrilix.doka.activity.MainActivity
import com.obrilix.doka.activity.SettingsActivity
import com.obrilix.doka.adapter.LookPictureAdapter
import com.obrilix.doka.camerabase.consts.CameraExtensionMode
import com.obrilix.doka.camerabase.helper.CameraExtensionPrefs
import com.obrilix.doka.entity.GalleryImageItem
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Lambda

// One-argument function whose behaviour is chosen by [mode]; [target] is the captured value it acts on.
class MultiActionLambda(
    private val target: Any?,
    private val mode: Int,
) : Lambda<Any?>(1), (Any?) -> Any? {

    /**
     * Mode 1 wrapper: the callback becomes the target, so invoke ignores its argument and returns
     * whatever the callback returns.
     */
    constructor(callback: () -> Any?) : this(callback, 1)

    /**
     * A mismatch between mode, target and argument surfaces as a ClassCastException from the casts
     * below. Every branch except 0, 1 and 2 returns Unit.
     */
    override operator fun invoke(p1: Any?): Any? {
        return when (mode) {

            0 -> {
                // Returning a placeholder when an element is the collection itself stops toString
                // on a self-containing collection from recursing forever.
                if (p1 === target as Collection<*>) "(this Collection)" else p1.toString()
            }

            1 -> {
                (target as () -> Any?)()
            }

            2 -> {
                // Splits the indexed value so the two-argument predicate gets the position and the
                // element; the predicate's Boolean is the result.
                val item = p1 as IndexedValue<*>
                (target as (Int, Any?) -> Boolean)(item.index, item.value)
            }

            // Resumes the suspended caller with Unit, ignoring the argument.
            4 -> {
                (target as Continuation<Unit>).resumeWith(Result.success(Unit))
                Unit
            }

            // The argument may be any Number; it is truncated to Int before being passed as the
            // fragment selector.
            6 -> {
                (target as MainActivity).selectFragment((p1 as Number).toInt())
                Unit
            }

            7 -> {
                val supportedModes = p1 as Set<CameraExtensionMode>
                val activity = target as SettingsActivity
                // Skips the whole update, views and stored preference alike, when the activity is
                // finishing or destroyed, so a late result touches no dead binding.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    val empty = supportedModes.isEmpty()
                    // Each extension's row and divider are shown only when the device supports
                    // that mode, so unsupported modes take no space in the layout.
                    activity.mBinding.cameraXExtensionAutoLayout.visibility =
                        if (supportedModes.contains(CameraExtensionMode.AUTO)) View.VISIBLE else View.GONE
                    activity.mBinding.cameraXExtensionAutoDivider.visibility =
                        if (supportedModes.contains(CameraExtensionMode.AUTO)) View.VISIBLE else View.GONE
                    activity.mBinding.cameraXExtensionBokehLayout.visibility =
                        if (supportedModes.contains(CameraExtensionMode.BOKEH)) View.VISIBLE else View.GONE
                    activity.mBinding.cameraXExtensionBokehDivider.visibility =
                        if (supportedModes.contains(CameraExtensionMode.BOKEH)) View.VISIBLE else View.GONE
                    activity.mBinding.cameraXExtensionHdrLayout.visibility =
                        if (supportedModes.contains(CameraExtensionMode.HDR)) View.VISIBLE else View.GONE
                    activity.mBinding.cameraXExtensionHdrDivider.visibility =
                        if (supportedModes.contains(CameraExtensionMode.HDR)) View.VISIBLE else View.GONE
                    activity.mBinding.cameraXExtensionNightLayout.visibility =
                        if (supportedModes.contains(CameraExtensionMode.NIGHT)) View.VISIBLE else View.GONE
                    activity.mBinding.cameraXExtensionNightDivider.visibility =
                        if (supportedModes.contains(CameraExtensionMode.NIGHT)) View.VISIBLE else View.GONE
                    activity.mBinding.cameraXExtensionFaceRetouchLayout.visibility =
                        if (supportedModes.contains(CameraExtensionMode.FACE_RETOUCH)) View.VISIBLE else View.GONE
                    activity.mBinding.cameraXExtensionFaceRetouchDivider.visibility =
                        if (supportedModes.contains(CameraExtensionMode.FACE_RETOUCH)) View.VISIBLE else View.GONE
                    // The section title and divider depend only on whether any mode is supported
                    // at all.
                    activity.mBinding.cameraXExtensionTitle.visibility =
                        if (!empty) View.VISIBLE else View.GONE
                    activity.mBinding.sectionDivider.visibility =
                        if (!empty) View.VISIBLE else View.GONE
                    if (empty) {
                        // With no supported modes, no switch is bound and the stored mode is
                        // reset.
                        CameraExtensionPrefs.enabledMode = CameraExtensionMode.NONE
                    } else {
                        // All five switches are bound, including those whose rows were just
                        // hidden.
                        SettingsActivity.bindModeSwitch(
                            activity,
                            activity.mBinding.cameraXExtensionAutoLayout,
                            activity.mBinding.cameraXExtensionAutoSwitch,
                            CameraExtensionMode.AUTO
                        )
                        SettingsActivity.bindModeSwitch(
                            activity,
                            activity.mBinding.cameraXExtensionBokehLayout,
                            activity.mBinding.cameraXExtensionBokehSwitch,
                            CameraExtensionMode.BOKEH
                        )
                        SettingsActivity.bindModeSwitch(
                            activity,
                            activity.mBinding.cameraXExtensionHdrLayout,
                            activity.mBinding.cameraXExtensionHdrSwitch,
                            CameraExtensionMode.HDR
                        )
                        SettingsActivity.bindModeSwitch(
                            activity,
                            activity.mBinding.cameraXExtensionNightLayout,
                            activity.mBinding.cameraXExtensionNightSwitch,
                            CameraExtensionMode.NIGHT
                        )
                        SettingsActivity.bindModeSwitch(
                            activity,
                            activity.mBinding.cameraXExtensionFaceRetouchLayout,
                            activity.mBinding.cameraXExtensionFaceRetouchSwitch,
                            CameraExtensionMode.FACE_RETOUCH
                        )
                        // Fall back to NONE when the stored mode is not supported on this device
                        val enabledMode = CameraExtensionPrefs.enabledMode
                            .takeIf { supportedModes.contains(it) } ?: CameraExtensionMode.NONE
                        // Example: a stored HDR with supported {AUTO, NIGHT} gives NONE, which is
                        // written back and then used to set the switches.
                        CameraExtensionPrefs.enabledMode = enabledMode
                        activity.updateModeSwitches(enabledMode)
                    }
                }
                Unit
            }

            8 -> {
                val clickedItem = p1 as GalleryImageItem
                val fragment = target as GalleryFragment

                // Matches by URI or by path, so an item counts as found when either field agrees.
                // Example: with items a, b, c and b clicked, the index is 1 and the counter later
                // reads 2/3.
                fragment.currentIndex =
                    fragment.items.indexOfFirst {
                        it.uri == clickedItem.uri ||
                                it.path == clickedItem.path
                    }

                // An unmatched item (index -1) opens nothing.
                if (fragment.currentIndex < 0) return Unit

                // The URIs are copied into a new list shared by the adapter, the page callback and
                // the delete listener, so changes made through them do not alter the fragment's
                // item list.
                val uris = ArrayList(
                    fragment.items
                        .map { it.uri }
                )

                // The page index is shared by the counter and the delete button.
                val currentPosition = kotlin.jvm.internal.Ref.IntRef().apply { element = fragment.currentIndex }

                if (uris.isEmpty()) return Unit

                // ========= 核心：手动装配 PopupWindow =========
                val popupView = LayoutInflater.from(fragment.requireContext())
                    .inflate(LayoutIds.popup_look_picture, null)

                popupView.findViewById<View>(ViewIds.bgView)
                val tvIndex: TextView = popupView.findViewById(ViewIds.tvPicIndex)
                val viewPager: ViewPager2 = popupView.findViewById(ViewIds.vpLookPicture)
                val ivDeletePic: ImageView = popupView.findViewById(ViewIds.ivDeletePic)
                val ivBackPic: ImageView = popupView.findViewById(ViewIds.ivBackPic)

                val viewPagerAdapter = LookPictureAdapter(
                    layoutResId = LayoutIds.adapter_look_picture,
                    data = uris
                )
                viewPager.adapter = viewPagerAdapter

                // Opens on the clicked photo without a scroll animation. The counter is one-based,
                // so position 0 of 5 reads 1/5.
                viewPager.setCurrentItem(currentPosition.element, false)
                tvIndex.text = "${currentPosition.element + 1}/${uris.size}"

                // Full-screen, focusable popup with a transparent background, so the inflated
                // layout supplies all visible content.
                val window = PopupWindow(popupView).apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                    isFocusable = true
                    isOutsideTouchable = true
                    softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
                    softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    update()
                    setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                }

                val activity = fragment.requireActivity()
                val lp = activity.window.attributes
                // Alpha 0 makes the activity's own window fully transparent behind the viewer;
                // this branch does not reset it itself.
                lp.alpha = 0.0f
                activity.window.attributes = lp

                // Centred with zero offsets; because the popup matches the parent in both
                // directions, it covers the whole window.
                window.showAtLocation(
                    popupView,
                    Gravity.CENTER,
                    0,
                    0
                )

                // 恢复 Activity 的透明度
                window.setOnDismissListener(app.camera.ui.PopupDismissListener(fragment, 1))

                // Turning clipping off lets the popup extend past the screen bounds, and animation
                // style 0 shows and hides it with no animation.
                window.isClippingEnabled = false
                window.animationStyle = 0
                // Deleting uses this position, so the callback keeps it on the visible page.
                viewPager.registerOnPageChangeCallback(app.camera.ui.PageCounterCallback(currentPosition, tvIndex, uris))

                // 关闭按钮：直接 dismiss
                ivBackPic.setOnClickListener {
                    // Closing also fires the dismiss listener set above.
                    window.dismiss()
                }

                // ========== 删除逻辑 ==========
                // Deletes the shown photo (system confirmation where needed), then updates the
                // pager and the counter, closing the viewer when none is left.
                ivDeletePic.setOnClickListener(
                    app.camera.ui.DeletePictureClickListener(fragment, uris, currentPosition, viewPagerAdapter, window, viewPager, tvIndex)
                )
                Unit
            }

            else -> {
                // Any mode not handled above, such as 3 or 5, lands here and treats the argument
                // as a download percentage for the update dialog.
                val progress = (p1 as Number).toInt()
                val dialog = target as UpdateDialog
                // Nothing is written when the dialog is hidden or has no update button. Example:
                // progress 42 puts "(42%)" after the fixed label text.
                if (dialog.isShowing) {
                    val button: TextView? = dialog.findViewById(ViewIds.btn_update)
                    if (button != null) {
                        button.text = "\u6b63\u5728\u4e0b\u8f7d($progress%)"
                    }
                }
                Unit
            }
        }
    }
}
