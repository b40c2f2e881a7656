/*
 * Maps an integer action code, fixed when the listener is built, to one of the camera screen's
 * button behaviours, each acting directly on the owning CameraFragment's fields, view binding and
 * GL renderer. Most branches call hideOptionCard first, so an open option card closes before the
 * action runs. Settings that persist are written to MMKV alongside the in-memory field, under keys
 * such as NINE_GRID, LENS_FACING, FILTER_SWITCH and SAVE_RAW. The filter popup built by code 7
 * attaches new instances with codes 4 and 5 to its close and clear buttons, so those codes only
 * run once the popup exists.
 */
package app.camera.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import app.camera.options.CameraOption
import app.camera.options.CameraOptions
import app.camera.options.FilterType
import doka.ui.DispatchRunnable
import app.res.DrawableResources
import app.res.StyleIds
import app.res.ViewIds
import app.ui.SelectionClickListener
import com.obrilix.doka.camerabase.CameraFactory
import com.obrilix.doka.camerabase.CameraType
import com.obrilix.doka.camerabase.consts.RatioType
import com.obrilix.doka.camerasdk.xiaomi.XiaomiCameraService
import com.obrilix.doka.databinding.LayoutCameraFilterBinding
import com.obrilix.doka.library.util.MMKVUtil
import com.obrilix.doka.library.util.ToastUtil

/**
 * One instance is attached per clickable view, and the action code passed by the creator alone
 * decides what a click does.
 */
internal class ActionClickListener(
    private val owner: CameraFragment,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Only codes 0 to 12 have their own branch; any other code, negative ones included, falls
        // through to else and restores the saved filter state.
        when (action) {
            // Hide option card
            0 -> owner.hideOptionCard()
            // Toggle nine-grid overlay
            1 -> {
                // The icon's selected state is flipped first, and both the overlay visibility and
                // the stored flag read it back, so the three always agree.
                owner.binding.ivNineGrid.isSelected = !owner.binding.ivNineGrid.isSelected
                owner.binding.nineGridView.visibility = if (owner.binding.ivNineGrid.isSelected) View.VISIBLE else View.GONE
                MMKVUtil.putBoolean("NINE_GRID", owner.binding.ivNineGrid.isSelected)
            }
            // Cycle preview ratio
            2 -> {
                owner.hideOptionCard()
                // previewRatio holds a RatioType constant name; the !! throws if it is null, and
                // valueOf throws if the name matches no constant.
                val current = RatioType.valueOf(owner.previewRatio!!)
                val values = RatioType.values()
                // The index wraps around: with four values, the last index 3 gives (3 + 1) % 4 =
                // 0, back to the first ratio.
                val nextIdx = (values.indexOf(current) + 1) % values.size
                owner.setPreviewRatio(values[nextIdx])
            }
            // Switch camera lens facing (0 = back, 1 = front)
            3 -> {
                owner.hideOptionCard()
                // Resets the counter that code 10 checks, so a lens switch starts a fresh run of
                // consecutive scans.
                owner.frameIndex = 0
                // Flips 0 to 1 and 1 to 0; any other stored value also maps to 0, the back lens.
                var newLensFacing = if (owner.lensFacing == 0) 1 else 0
                if (newLensFacing == 1) {
                    // On the Xiaomi service, check front camera availability
                    val service = owner.cameraService
                    if (service is XiaomiCameraService && !service.isFrontCameraAvailable()) {
                        ToastUtil.show("\u524d\u7f6e\u6444\u50cf\u5934\u4e0d\u53ef\u7528")
                        // Returning here leaves lensFacing, the open camera and the zoom
                        // unchanged; only the option card and frameIndex have been touched.
                        return
                    }
                    owner.zoomRatio = 1.0f
                    owner.cameraService?.setZoomRatio(1.0f)
                    owner.updateZoomButtons(1.0f)
                }
                // lensFacing is updated before the camera closes and before the per-lens lookups
                // below, which all key on the new value.
                owner.lensFacing = newLensFacing
                owner.cameraService?.closeCamera()
                // Zoom limits are stored per lens, for example MIN_ZOOM_RATIO_1 for the front
                // lens, and default to 1.0 and 10.0 when nothing is stored.
                owner.minZoomRatio = MMKVUtil.getFloat("MIN_ZOOM_RATIO_" + owner.lensFacing, 1.0f)
                owner.maxZoomRatio = MMKVUtil.getFloat("MAX_ZOOM_RATIO_" + owner.lensFacing, 10.0f)
                owner.zoomPresets = loadZoomPresets(owner.lensFacing)
                if (owner.lensFacing == 1) {
                    owner.zoomRatio = 1.0f
                }
                owner.setupRenderer()
                // The AI scan toggle is shown only for the back lens (0).
                owner.binding.llAiScanToggle.visibility = if (owner.lensFacing != 0) View.GONE else View.VISIBLE
                MMKVUtil.putInt("LENS_FACING", owner.lensFacing)
            }
            // Dismiss filter panel
            4 -> {
                owner.popupWindow?.dismiss()
            }
            // Reset filter
            5 -> {
                owner.resetCaptureOverlay()
                // Clearing the filter also turns RAW saving off in three places: the fragment
                // field, MMKV, and the shared option list entry.
                owner.filterSwitch = false
                MMKVUtil.putBoolean("FILTER_SWITCH", false)
                owner.saveRawEnabled = false
                MMKVUtil.putBoolean("SAVE_RAW", false)
                // find returns null when no SAVE_RAW option exists, and the ?. then skips the
                // update.
                CameraOptions.options.find { it.type == CameraOption.SAVE_RAW }?.selected = false
                // Redraws the option card so the SAVE_RAW entry shows as unselected.
                owner.optionAdapter.notifyDataSetChanged()
                // Intensity 0 with a null pending LUT leaves the preview unfiltered, matching the
                // no-filter header icon set next.
                owner.binding.glSurfaceView.renderer.setIntensity(0f)
                owner.binding.glSurfaceView.renderer.pendingLutAsset = null
                owner.binding.ivFilter.setImageResource(DrawableResources.ic_no_filter_header)
                owner.popupWindow?.dismiss()
                owner.updateFilterPanel()
            }
            // Toggle option card
            6 -> {
                // Toggles between VISIBLE and GONE; a card that is INVISIBLE counts as not visible
                // and becomes VISIBLE.
                owner.binding.cameraOptionFloat.cardView.visibility = if (owner.binding.cameraOptionFloat.cardView.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
            // Show filter panel, inflating it on first use
            7 -> {
                owner.hideOptionCard()
                val popup = owner.popupWindow
                val filters = owner.filters
                // The popup and its content are built only while popupWindow is null; later clicks
                // reuse them and go straight to the selection and show steps below.
                if (popup == null) {
                    owner.filterBinding = LayoutCameraFilterBinding.inflate(owner.layoutInflater)
                    owner.popupWindow = PopupWindow(owner.filterBinding!!.root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
                    owner.popupWindow!!.animationStyle = StyleIds.Animation_Design_BottomSheetDialog
                    // A transparent background drawable lets the inflated layout's own background
                    // show.
                    owner.popupWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    owner.popupWindow!!.setOnDismissListener(PopupDismissListener(owner, 0))
                    owner.filterBinding!!.ivFilterConceal.setOnClickListener(ActionClickListener(owner, 4))
                    owner.filterBinding!!.clearFilter.setOnClickListener(ActionClickListener(owner, 5))
                    owner.filterBinding!!.seekbar.setOnSeekBarChangeListener(CameraSeekBarListener(owner, 1))
                    // Populate category tabs
                    owner.filterBinding!!.categoryContainer.removeAllViews()
                    // Builds one tab per FilterType in declaration order; each tab's tag is the
                    // type's id, and its click passes the type to checkedCategoryAt.
                    FilterType.values().forEach { filterType ->
                        val tv = TextView(owner.requireContext())
                        tv.text = filterType.label
                        tv.textSize = 14f
                        tv.tag = filterType.id
                        tv.gravity = Gravity.CENTER
                        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        // Margins and padding go through dpToPx so the spacing scales with screen
                        // density.
                        lp.setMargins(owner.dpToPx(4), 0, owner.dpToPx(4), 0)
                        tv.setPadding(owner.dpToPx(12), 0, owner.dpToPx(12), 0)
                        tv.layoutParams = lp
                        tv.setOnClickListener { _ ->
                            owner.checkedCategoryAt(filterType)
                        }
                        owner.filterBinding!!.categoryContainer.addView(tv)
                    }

                    // Populate filter items grouped by seriesId
                    owner.filterBinding!!.filterContainer.removeAllViews()
                    // groupBy keeps keys in the order each seriesId first appears in filters, so
                    // series are laid out in the order of their first item.
                    val seriesGroups = filters.groupBy { it.seriesId }
                    val seriesIds = seriesGroups.keys.toList()
                    for ((seriesIdx, seriesId) in seriesIds.withIndex()) {
                        val items = seriesGroups[seriesId] ?: emptyList()
                        val startPos = owner.filterBinding!!.filterContainer.childCount

                        for ((itemIdx, filterItem) in items.withIndex()) {
                            // indexOf returns the first equal element, giving the item's position
                            // in the full filters list rather than within its series; tag and
                            // click listener both use it.
                            val originalIndex = filters.indexOf(filterItem)
                            val iv = ImageView(owner.requireContext())
                            iv.setImageResource(filterItem.iconRes)
                            val lp = LinearLayout.LayoutParams(owner.dpToPx(140), owner.dpToPx(180))
                            // These margins are raw pixels, unlike the dp-converted sizes around
                            // them.
                            lp.setMargins(4, 0, 4, 0)
                            iv.layoutParams = lp
                            iv.tag = originalIndex
                            iv.setOnClickListener(SelectionClickListener(owner, iv, filterItem, originalIndex, 1))
                            owner.filterBinding!!.filterContainer.addView(iv)

                            // Record icon position for scroll sync
                            iv.post(PositionRecordRunnable(itemIdx, owner, seriesId, iv))
                        }
                            // A divider goes only between series, never after the last one: with
                            // three series, indices 0 and 1 each add one, giving two dividers.
                            val hasNextGroup = seriesIdx < seriesIds.size - 1
                            if (hasNextGroup) {
                                // The wrapping LinearLayout adds horizontal padding and centres a
                                // 1dp by 60dp line vertically.
                                val divider = LinearLayout(owner.requireContext())
                                val dlp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                                divider.layoutParams = dlp
                                divider.gravity = Gravity.CENTER_VERTICAL
                                divider.setPadding(owner.dpToPx(12), 0, owner.dpToPx(12), 0)
                                val dividerView = View(owner.requireContext())
                                val dvlp = LinearLayout.LayoutParams(owner.dpToPx(1), owner.dpToPx(60))
                                dividerView.layoutParams = dvlp
                                dividerView.setBackgroundColor(Color.parseColor("#33FFFFFF"))
                                divider.addView(dividerView)
                                owner.filterBinding!!.filterContainer.addView(divider)
                        }
                    }

                    // Set scroll listener for category sync
                    owner.filterBinding!!.svFilter.setOnScrollChangeListener(FilterScrollListener(owner, seriesIds))

                    // Set touch listener on the filter scroller
                    owner.filterBinding!!.svFilter.setOnTouchListener(TouchFeedbackListener(owner, 0))
                }

                // If filter is on, show the series tab and scroll to selected position
                if (owner.filterSwitch && owner.filterIndex in filters.indices) {
                    // Runs on every open, not just the first, so the highlighted series follows
                    // the filter currently applied.
                    val seriesId = filters[owner.filterIndex].seriesId
                    // Falls back to F_SERIES when no FilterType has the item's seriesId.
                    owner.filterSeries = FilterType.values().find { it.id == seriesId } ?: FilterType.F_SERIES
                    // The scroll is posted rather than run now, so it happens after this click
                    // handling returns; when the filter is off or filterIndex is out of range,
                    // filterSeries keeps its previous value.
                    owner.filterBinding!!.svFilter.post(FilterScrollRunnable(owner, owner.filterIndex, 0))
                }

                owner.updateSeriesTabs()
                owner.updateFilterPanel()
                // Zoom preset buttons are hidden while the filter panel is open.
                owner.binding.rgZoomRatio.visibility = View.GONE
                // Anchored at the bottom of the fragment's root with zero offset; the popup is
                // full width because of the MATCH_PARENT width set at creation.
                owner.popupWindow?.showAtLocation(owner.binding.root, Gravity.BOTTOM, 0, 0)
            }
            // AI scan start
            8 -> {
                owner.hideOptionCard()
                // AI scanning is offered only when CameraFactory reports a Xiaomi camera; every
                // other camera type gets only a toast.
                if (CameraFactory.getCameraType() == CameraType.XIAOMI) {
                    owner.binding.ivLensFacing.visibility = View.GONE
                    // Re-anchors the ratio button from cof2's start to the parent's end, inside a
                    // copy of the current constraints applied back to the same layout.
                    ConstraintSet().apply {
                        clone(owner.binding.cameraOptionFixed)
                        connect(ViewIds.ivRatio, ConstraintSet.START, ViewIds.cof2, ConstraintSet.START)
                        connect(ViewIds.ivRatio, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                        applyTo(owner.binding.cameraOptionFixed)
                    }
                    owner.binding.llAiScanAction.visibility = View.GONE
                    owner.binding.ivAiScanState.visibility = View.VISIBLE
                    owner.binding.ivAiScanState.setImageResource(DrawableResources.ic_scanning)
                    owner.binding.llAiScanToggle.visibility = View.GONE
                    owner.binding.llAiScanCancel.visibility = View.VISIBLE
                    // performClick runs whatever listener llAiScanAction carries, even though the
                    // view was just set GONE.
                    owner.binding.llAiScanAction.performClick()
                } else {
                    ToastUtil.show("\u5f53\u524d\u8bbe\u5907\u6682\u4e0d\u652f\u6301AI\u6784\u56fe")
                }
            }
            // Exit capture mode
            9 -> {
                owner.exitCaptureMode()
            }
            // AI scan capture, at most 3 consecutive frames
            10 -> {
                owner.hideOptionCard()
                // A missing camera service reads as zoom 1.0.
                val currentZoom = owner.cameraService?.getZoomRatio() ?: 1.0f
                // Zoom is reset only on the first frame with frame analysis off. With no
                // camera service the zoom reads as 1.0, so no reset happens.
                val needResetZoom = !owner.frameAnalysisEnabled && owner.frameIndex == 0 && currentZoom != 1.0f
                if (needResetZoom) {
                    owner.setZoom(1.0f)
                }
                // frameIndex counts the scans already made: 0, 1 or 2 allows another, while 3 or
                // more only shows a toast. Because needResetZoom requires frameIndex 0, this path
                // never changes the zoom.
                if (owner.frameIndex >= 3) {
                    ToastUtil.show("\u76ee\u524d\u6700\u591a\u652f\u63013\u6b21\u8fde\u7eed\u6784\u56fe")
                } else {
                    // Scans always run at 3:4, and the preview ratio is switched only when it
                    // differs.
                    val targetRatio = RatioType.RATIO_3_4
                    val currentRatio = RatioType.valueOf(owner.previewRatio!!)
                    val needChangeRatio = targetRatio != currentRatio
                    if (needChangeRatio) {
                        owner.setPreviewRatio(targetRatio)
                    }
                    // needChangeRatio is passed on so the scan step knows whether the ratio was
                    // just switched.
                    val startScan = ScanStartAction(owner, needChangeRatio)
                    if (needResetZoom) {
                        // After a zoom reset, the scan start waits 400 ms on the glSurfaceView's
                        // queue, wrapped in DispatchRunnable with code 21; otherwise it starts at
                        // once.
                        owner.binding.glSurfaceView.postDelayed(DispatchRunnable(startScan, 21), 400L)
                    } else {
                        startScan.invoke()
                    }
                }
            }
            // Hide option card
            11 -> {
                owner.hideOptionCard()
            }
            // Hide option card
            12 -> {
                owner.hideOptionCard()
            }
            // Restore the saved filter state and hide the filter tip
            else -> {
                owner.resetCaptureOverlay()
                // The flag is cleared before the saved values are applied, so the restore runs
                // once per pending request.
                if (owner.restoreFilterPending) {
                    owner.restoreFilterPending = false
                    owner.filterSwitch = owner.savedFilterSwitch
                    owner.filterIndex = owner.savedFilterIndex
                    MMKVUtil.putBoolean("FILTER_SWITCH", owner.filterSwitch)
                    MMKVUtil.putInt("FILTER_INDEX", owner.filterIndex)
                    // A switched-off filter, or a saved index outside filters, falls back to the
                    // same no-filter state that code 5 sets, so a stale index never reads past the
                    // list.
                    if (owner.filterSwitch && owner.filterIndex >= 0 && owner.filterIndex < owner.filters.size) {
                        val filterItem = owner.filters[owner.filterIndex]
                        // Dividing by 100 maps a stored intensity of 75 to a renderer intensity of
                        // 0.75.
                        owner.binding.glSurfaceView.renderer.setIntensity(filterItem.intensity / 100f)
                        owner.binding.glSurfaceView.renderer.pendingLutAsset = filterItem.lut
                        owner.binding.ivFilter.setImageResource(filterItem.headerIconRes)
                    } else {
                        owner.binding.glSurfaceView.renderer.setIntensity(0f)
                        owner.binding.glSurfaceView.renderer.pendingLutAsset = null
                        owner.binding.ivFilter.setImageResource(DrawableResources.ic_no_filter_header)
                    }
                    owner.updateFilterPanel()
                }
                owner.binding.tvAiFilterTip.visibility = View.GONE
                // Passing null removes every pending callback and message on mainHandler, not only
                // those posted for the filter tip.
                owner.mainHandler.removeCallbacksAndMessages(null)
            }
        }
    }
}
