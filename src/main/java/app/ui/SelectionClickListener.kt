/*
 * Handles a tap in one of two lists, chosen by kind, and casts host, target and payload to the
 * types that list needs. A mismatch throws ClassCastException at click time. For kind 0 it moves
 * the watermark selection to the tapped option, persists the style code and redraws the old and
 * new rows. For any other kind it turns the filter on and shows the intensity bar. A tap on an
 * already selected filter opens a bottom sheet describing its film stock. A tap on any other
 * filter makes it current, persists its index and pushes its LUT and intensity to the renderer.
 */
package app.ui

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obrilix.doka.R
import com.obrilix.doka.activity.WatermarkSettingsActivity
import com.obrilix.doka.databinding.LayoutFilterDetailBinding
import com.obrilix.doka.library.util.MMKVUtil
import app.camera.options.FilterItem
import app.camera.ui.BottomSheetShowListener
import app.camera.ui.CameraFragment
import film.FilmStocks

/**
 * Click listener shared by the watermark style list (kind 0) and the camera filter list (any other kind).
 */
class SelectionClickListener(
    private val host: Any,
    private val target: Any,
    private val payload: Any?,
    private val position: Int,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val ctx = host as WatermarkSettingsActivity
                val option = target as WatermarkOption
                val adapter = payload as WatermarkAdapter
                // Stays -1 when no option's style matches the current selection; the scan stops at
                // the first match.
                var prevSelectedIndex = -1
                for ((index, item) in ctx.styleOptions.withIndex()) {
                    if (item.style == ctx.selectedStyle) {
                        prevSelectedIndex = index
                        break
                    }
                }
                // The selection is stored before the notify calls, so both rebinds compare against
                // the new style when deciding which row gets the check mark.
                ctx.selectedStyle = option.style
                MMKVUtil.putInt("WATERMARK_STYLE", option.style.code)
                // Rebinding the previous row clears its highlight, and the next call highlights
                // the tapped row; if both are the same row it is simply rebound twice.
                adapter.notifyItemChanged(prevSelectedIndex)
                adapter.notifyItemChanged(position)
            }

            else -> {
                val ctx = host as CameraFragment
                val imageView = target as ImageView
                val filterItem = payload as FilterItem
                // Runs on every filter tap, before either the detail sheet or the switch.
                ctx.resetCaptureOverlay()
                // 切换滤镜时：重置滤镜开关为已开启，并显示强度调节栏（无论之前状态如何，单击都应显示）
                ctx.filterSwitch = true
                MMKVUtil.putBoolean("FILTER_SWITCH", true)
                // Throws NullPointerException if the fragment's filter panel binding is not set.
                val filterBinding = ctx.filterBinding!!
                filterBinding.seekbar.visibility = View.VISIBLE
                // A tap on the already selected filter shows its details instead of switching
                // again; an unselected filter is applied in the else branch.
                if (imageView.isSelected) {
                    // If no stock matches the code, nothing is shown, but the switch and seekbar
                    // changes above have already been applied.
                    val stock = FilmStocks.findStock(filterItem.code)
                    if (stock != null) {
                        val filmSheet = BottomSheetDialog(
                            ctx.requireContext(),
                            R.style.BottomSheetDialogTheme,
                        )
                        val sheetBinding = LayoutFilterDetailBinding.inflate(ctx.layoutInflater)
                        filmSheet.setContentView(sheetBinding.root)
                        filmSheet.setOnShowListener(BottomSheetShowListener(filmSheet))
                        // Tapping the drag handle closes the sheet.
                        sheetBinding.dragHandle.setOnClickListener { filmSheet.dismiss() }
                        sheetBinding.tvTitle.text = stock.name
                        sheetBinding.tvDesc.text = stock.desc
                        // The pro icon and pro container appear only for pro stocks, and the
                        // diamond image is set only in that case.
                        sheetBinding.ivProIcon.visibility = if (stock.isPro) View.VISIBLE else View.GONE
                        sheetBinding.llProContainer.visibility = if (stock.isPro) View.VISIBLE else View.GONE
                        if (stock.isPro) sheetBinding.ivProIcon.setImageResource(R.drawable.ic_diamond)
                        sheetBinding.ivFilmIcon.setImageResource(stock.filmIconResId)
                        sheetBinding.ivSample1.setImageResource(stock.img1ResId)
                        // The sample layout depends on whether a second sample image exists: a
                        // weighted pair when it does, one wide image when it doesn't.
                        if (stock.img2ResId != null) {
                            sheetBinding.ivSample2.visibility = View.VISIBLE
                            sheetBinding.ivSample2.setImageResource(stock.img2ResId)
                            // For "1:2" the two images share one row, weighted 124 to 278, so the
                            // first takes about 31% of the width. Both ratios use 193 as the
                            // height term, so the two images end up equally tall.
                            if (stock.imgScale == "1:2") {
                                val lp1 = sheetBinding.ivSample1.layoutParams as ConstraintLayout.LayoutParams
                                lp1.endToStart = sheetBinding.ivSample2.id
                                lp1.endToEnd = ConstraintLayout.LayoutParams.UNSET
                                lp1.marginEnd = ctx.dpToPx(4)
                                lp1.dimensionRatio = "124:193"
                                lp1.horizontalWeight = 124f
                                // A width and height of 0 mean match-constraint, which lets the
                                // dimension ratio and the chain weight set the size.
                                lp1.width = 0
                                lp1.height = 0
                                sheetBinding.ivSample1.layoutParams = lp1

                                val lp2 = sheetBinding.ivSample2.layoutParams as ConstraintLayout.LayoutParams
                                lp2.startToEnd = sheetBinding.ivSample1.id
                                lp2.startToStart = ConstraintLayout.LayoutParams.UNSET
                                lp2.marginStart = 0
                                lp2.dimensionRatio = "278:193"
                                lp2.horizontalWeight = 278f
                                lp2.width = 0
                                lp2.height = 0
                                sheetBinding.ivSample2.layoutParams = lp2
                            } else {
                                // Any other scale gives two equal-weight 3:4 images with a 2dp
                                // margin on each facing side, 4dp between them in total.
                                val lp1 = sheetBinding.ivSample1.layoutParams as ConstraintLayout.LayoutParams
                                lp1.endToStart = sheetBinding.ivSample2.id
                                lp1.endToEnd = ConstraintLayout.LayoutParams.UNSET
                                lp1.marginEnd = ctx.dpToPx(2)
                                lp1.dimensionRatio = "3:4"
                                lp1.horizontalWeight = 1f
                                lp1.width = 0
                                lp1.height = 0
                                sheetBinding.ivSample1.layoutParams = lp1

                                val lp2 = sheetBinding.ivSample2.layoutParams as ConstraintLayout.LayoutParams
                                lp2.startToEnd = sheetBinding.ivSample1.id
                                lp2.startToStart = ConstraintLayout.LayoutParams.UNSET
                                lp2.marginStart = ctx.dpToPx(2)
                                lp2.dimensionRatio = "3:4"
                                lp2.horizontalWeight = 1f
                                lp2.width = 0
                                lp2.height = 0
                                sheetBinding.ivSample2.layoutParams = lp2
                            }
                        } else {
                            // With one sample image, the second is hidden and the first is
                            // constrained to the parent's end at a 1218:665 ratio.
                            sheetBinding.ivSample2.visibility = View.GONE
                            val lp1 = sheetBinding.ivSample1.layoutParams as ConstraintLayout.LayoutParams
                            lp1.endToStart = ConstraintLayout.LayoutParams.UNSET
                            lp1.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                            lp1.marginEnd = 0
                            lp1.dimensionRatio = "1218:665"
                            sheetBinding.ivSample1.layoutParams = lp1
                        }
                        // The container is cleared before filling, so each tag appears once.
                        sheetBinding.flowTags.removeAllViews()
                        stock.tags.forEach { tag ->
                            sheetBinding.flowTags.addView(
                                TextView(ctx.requireContext()).apply {
                                    text = tag
                                    textSize = 12f
                                    setTextColor(Color.parseColor("#FFFFFFFF"))
                                    background = ContextCompat.getDrawable(ctx.requireContext(), R.drawable.shape_ff1a1a1a_fill_30)
                                    setPadding(ctx.dpToPx(12), 0, ctx.dpToPx(12), 0)
                                    gravity = Gravity.CENTER
                                    layoutParams = ViewGroup.MarginLayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ctx.dpToPx(28),
                                    ).apply {
                                        setMargins(0, 0, ctx.dpToPx(8), ctx.dpToPx(8))
                                    }
                                },
                            )
                        }
                        sheetBinding.flowNegativeTags.removeAllViews()
                        val negativeList = stock.negativeTags
                        // The negative-tag row is hidden entirely when the stock has no negative
                        // tags.
                        if (negativeList.isEmpty()) {
                            sheetBinding.flowNegativeTags.visibility = View.GONE
                        } else {
                            sheetBinding.flowNegativeTags.visibility = View.VISIBLE
                            negativeList.forEach { tag ->
                                sheetBinding.flowNegativeTags.addView(
                                    LinearLayout(ctx.requireContext()).apply {
                                        orientation = LinearLayout.HORIZONTAL
                                        gravity = Gravity.CENTER_VERTICAL
                                        layoutParams = ViewGroup.MarginLayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ).apply {
                                            setMargins(0, 0, ctx.dpToPx(12), ctx.dpToPx(8))
                                        }
                                        addView(
                                            TextView(ctx.requireContext()).apply {
                                                text = "✕"
                                                textSize = 11f
                                                setTextColor(Color.parseColor("#FFFFFFFF"))
                                            },
                                        )
                                        addView(
                                            TextView(ctx.requireContext()).apply {
                                                text = tag
                                                textSize = 12f
                                                setTextColor(Color.parseColor("#80FFFFFF"))
                                                setPadding(ctx.dpToPx(4), 0, 0, 0)
                                            },
                                        )
                                    },
                                )
                            }
                        }
                        // The sheet is built afresh on each such tap and shown only once it is
                        // fully populated.
                        filmSheet.show()
                    }
                } else {
                    // The index is persisted so the same filter can be restored later.
                    ctx.filterIndex = position
                    MMKVUtil.putInt("FILTER_INDEX", position)
                    // binding must be non-null, or this throws. The renderer may be null, and then
                    // the LUT and intensity calls are skipped while the seekbar, icon and panel
                    // still update.
                    val r = ctx.binding!!.glSurfaceView.renderer
                    r?.pendingLutAsset = filterItem.lut
                    filterBinding.seekbar.seekBar.progress = filterItem.intensity
                    // Intensity is scaled by 100 for the renderer, so an item intensity of 75
                    // becomes 0.75, while the seekbar gets the raw 75.
                    r?.setIntensity(filterItem.intensity / 100f)
                    ctx.binding!!.ivFilter.setImageResource(filterItem.headerIconRes)
                    // Called last, after the index, renderer and icon have been updated.
                    ctx.updateFilterPanel()
                }
            }
        }
    }
}
