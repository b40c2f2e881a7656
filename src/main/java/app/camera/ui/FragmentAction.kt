/*
 * Carries out one step of the camera screen's flow as a function object with no arguments. The
 * scan branch reads fragment.scanResult and a stored flag and looks the suggested filter up in
 * fragment.filters. On a match it saves the user's filter for a later restore and adds a pulsing
 * glow behind the filter button. It also copies the live preview with PixelCopy, hands the frame
 * and target index to PixelCopyListener, and shows a tappable tip. It shares state with the
 * fragment through restoreFilterPending, the saved filter fields, overlayView and
 * filterIconPulseAnimator. The two permission branches pass their results to
 * PermissionResultHandler tagged 1 for the camera and 2 for location.
 */
package app.camera.ui

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.PixelCopy
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.res.DrawableResources
import com.hjq.permissions.XXPermissions
import com.obrilix.doka.library.util.MMKVUtil

/**
 * Dispatches on mode: 0 shows the AI scan result, 1 requests the camera permission, and any other
 * value requests fine location. Every binding access uses !!, so invoking this after the
 * fragment's binding is cleared throws.
 */
class FragmentAction(
    val fragment: CameraFragment,
    val mode: Int
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            // Show the scan result and, when it matches a known filter, apply and highlight it.
            0 -> {
                // These three view changes run on every mode-0 path, including the ones that end
                // in finishSuccess right away.
                fragment.binding.ivAiScanState.visibility = View.GONE
                // The action row is shown and made tappable for every result, before any filter
                // matching takes place.
                fragment.binding.llAiScanAction.visibility = View.VISIBLE
                fragment.binding.llAiScanAction.isClickable = true
                // The safe calls mean a null scanResult leaves all three values null, which fails
                // the check below and ends in finishSuccess.
                val composeReason = fragment.scanResult?.composeReason
                val filterName = fragment.scanResult?.aiCameraFilter?.filterName
                val reason = fragment.scanResult?.aiCameraFilter?.reason
                // The flag is read anew on every invocation, so a change to it applies from the
                // next scan result on.
                val enableFilter = MMKVUtil.getBoolean("AI_FILTER_ENABLED", false)
                // A recommendation needs the AI_FILTER_ENABLED flag (false when unset) and both a
                // non-empty name and reason. Otherwise only finishSuccess runs and the current
                // filter is left alone.
                val hasRecommendedFilter = enableFilter
                        && !filterName.isNullOrEmpty()
                        && !reason.isNullOrEmpty()
                // It is created before the check so that every exit, immediate or delayed,
                // finishes with the same composeReason.
                val finishSuccess = BackgroundTaskLambda(0, composeReason, fragment)
                if (hasRecommendedFilter) {
                    // Turns the name into its name-style form, e.g. "Warm Tone" becomes
                    // "warm_tone".
                    val normalizedTarget = filterName!!
                        .replace(" ", "_")
                        .lowercase()
                    // Four spellings are tried and the first filter in list order wins. For
                    // example, "Warm Tone" matches code "WARM_TONE" because both reduce to
                    // "warmtone". With no match the index is -1 and nothing is applied.
                    val targetFilterIndex = fragment.filters.indexOfFirst { item ->
                        item.name.lowercase() == normalizedTarget
                                || item.code.replace("_", "").lowercase() ==
                                filterName.replace(" ", "").lowercase()
                                || item.code.lowercase() == filterName.lowercase()
                                || item.name.lowercase() == filterName.lowercase()
                    }
                    // A matching index points into fragment.filters and goes unchanged to
                    // applyFilter or PixelCopyListener.
                    if (targetFilterIndex != -1) {
                        // The user's own filter is saved only once per pending restore, so a
                        // second recommendation cannot overwrite it with the first recommended
                        // filter.
                        if (!fragment.restoreFilterPending) {
                            // The current switch and index are copied before applyFilter changes
                            // them further down, so the user's own choice is kept for the restore.
                            fragment.savedFilterSwitch = fragment.filterSwitch
                            fragment.savedFilterIndex = fragment.filterIndex
                            fragment.restoreFilterPending = true
                        }
                        // The highlight is set on every match, even when a glow from an earlier
                        // result already exists.
                        fragment.setFilterButtonHighlighted(true)
                        // The glow is built only while overlayView is null. If filterIcon's parent
                        // is not a ConstraintLayout, no glow is added, but the snapshot, filter
                        // and tip below still run.
                        if (fragment.overlayView == null) {
                            // The cast is a safe cast, so an unexpected parent type yields null
                            // instead of throwing.
                            val actionParent =
                                fragment.binding.ivFilter.parent as? ConstraintLayout
                            // When the cast yields null, overlayView stays null, so the next
                            // matching result tries to build the glow again.
                            if (actionParent != null) {
                                // Density converts every dp size below to pixels; for example, 11
                                // dp of elevation is 33 px at density 3.
                                val density = fragment.resources.displayMetrics.density
                                // The container holds the three glow layers and is the single view
                                // placed into the icon's parent.
                                val container = FrameLayout(fragment.requireContext()).apply {
                                    id = View.generateViewId()
                                }
                                // The outer ring has the highest elevation, 11 dp against 6 and 5
                                // dp for the inner layers, so it casts the largest shadow.
                                val outerRing = View(fragment.requireContext()).apply {
                                    background = GradientDrawable().apply {
                                        shape = GradientDrawable.RECTANGLE
                                        // Each layer's inset plus corner radius is 22 dp
                                        // (6.5+15.5, 7.5+14.5 and 9.5+12.5), so the three rounded
                                        // corners share one centre.
                                        cornerRadius = density.times(15.5f)
                                        setColor(Color.parseColor("#0DFFFFFF"))
                                        setStroke(
                                            (density * 1.1f).toInt(),
                                            Color.parseColor("#2EFFFFFF")
                                        )
                                    }
                                    elevation = density.times(11f)
                                    outlineAmbientShadowColor = Color.parseColor("#83EAFF")
                                    outlineSpotShadowColor = Color.parseColor("#83EAFF")
                                }
                                // Each layer fills the container except for its own inset, which
                                // is applied equally on all four sides.
                                container.addView(
                                    outerRing,
                                    FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT,
                                        FrameLayout.LayoutParams.MATCH_PARENT
                                    ).apply {
                                        // Insets are measured inside the 74 dp square and
                                        // truncated to whole pixels. At density 3 the square is
                                        // 222 px and this inset is 19 px (19.5 truncated).
                                        val inset = (density * 6.5f).toInt()
                                        setMargins(inset, inset, inset, inset)
                                    }
                                )
                                // With a 9.5 dp inset the shimmer is the innermost layer, and the
                                // border at 7.5 dp lies between it and the ring.
                                val innerShimmer = View(fragment.requireContext()).apply {
                                    background = GradientDrawable().apply {
                                        shape = GradientDrawable.RECTANGLE
                                        cornerRadius = density.times(12.5f)
                                        setColor(Color.parseColor("#149BF4FF"))
                                        setStroke(
                                            (density * 0.9f).toInt(),
                                            Color.parseColor("#47D8FBFF")
                                        )
                                    }
                                    elevation = density.times(6f)
                                    outlineAmbientShadowColor = Color.parseColor("#B8A6FF")
                                    outlineSpotShadowColor = Color.parseColor("#B8A6FF")
                                }
                                container.addView(
                                    innerShimmer,
                                    FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT,
                                        FrameLayout.LayoutParams.MATCH_PARENT
                                    ).apply {
                                        // At density 3 this inset is 28 px, which is 28.5
                                        // truncated.
                                        val inset = (density * 9.5f).toInt()
                                        setMargins(inset, inset, inset, inset)
                                    }
                                )
                                val innerBorder = View(fragment.requireContext()).apply {
                                    background = GradientDrawable().apply {
                                        shape = GradientDrawable.RECTANGLE
                                        cornerRadius = density.times(14.5f)
                                        setColor(Color.parseColor("#05FFFFFF"))
                                        setStroke(
                                            (density * 1.15f).toInt(),
                                            Color.parseColor("#3DFFFFFF")
                                        )
                                    }
                                    elevation = density.times(5f)
                                    outlineAmbientShadowColor = Color.parseColor("#83EAFF")
                                    outlineSpotShadowColor = Color.parseColor("#83EAFF")
                                }
                                container.addView(
                                    innerBorder,
                                    FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT,
                                        FrameLayout.LayoutParams.MATCH_PARENT
                                    ).apply {
                                        // At density 3 this inset is 22 px, which is 22.5
                                        // truncated.
                                        val inset = (density * 7.5f).toInt()
                                        setMargins(inset, inset, inset, inset)
                                    }
                                )
                                val glowSize = (density * 74f).toInt()
                                // Inserting at the icon's child index puts the container before
                                // the icon in drawing order among siblings of equal elevation.
                                actionParent.addView(
                                    container,
                                    actionParent.indexOfChild(fragment.binding.ivFilter),
                                    ConstraintLayout.LayoutParams(glowSize, glowSize).apply {
                                        // Pinning all four edges to the icon centres the 74 dp
                                        // square on it.
                                        topToTop = fragment.binding.ivFilter.id
                                        bottomToBottom = fragment.binding.ivFilter.id
                                        startToStart = fragment.binding.ivFilter.id
                                        endToEnd = fragment.binding.ivFilter.id
                                    }
                                )
                                // The overlayView null check above tests this assignment, so the
                                // glow is built at most once while the field stays set.
                                fragment.overlayView = container
                                // Scale and alpha rise together, so the glow grows and brightens
                                // over each 1600 ms half-cycle and then reverses.
                                val pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(
                                    container,
                                    PropertyValuesHolder.ofFloat(View.SCALE_X, 0.98f, 1.06f),
                                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.98f, 1.06f),
                                    PropertyValuesHolder.ofFloat(View.ALPHA, 0.72f, 0.98f)
                                ).apply {
                                    duration = 1600
                                    repeatCount = ValueAnimator.INFINITE
                                    repeatMode = ValueAnimator.REVERSE
                                    interpolator = AccelerateDecelerateInterpolator()
                                }
                                pulseAnimator.start()
                                // The local variable goes out of scope here, so this tag is the
                                // only reference kept for later cancelling the endless pulse.
                                container.tag = pulseAnimator
                                // This scales the icon between 1 and 1.05 on the same 1600 ms
                                // reverse cycle as the pulse, so both stay in step.
                                fragment.filterIconPulseAnimator = ObjectAnimator.ofPropertyValuesHolder(
                                    fragment.binding.ivFilter,
                                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.05f),
                                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.05f)
                                ).apply {
                                    duration = 1600
                                    repeatCount = ValueAnimator.INFINITE
                                    repeatMode = ValueAnimator.REVERSE
                                    interpolator = AccelerateDecelerateInterpolator()
                                }
                                fragment.filterIconPulseAnimator?.start()
                            }
                        }
                        // The size is read at this moment, so the snapshot matches the preview as
                        // it is currently laid out.
                        val glView = fragment.binding.glSurfaceView
                        val glWidth = glView.width
                        val glHeight = glView.height
                        // Bitmap.createBitmap throws on a zero dimension, which a view that is not
                        // laid out yet reports. In that case the filter is applied directly with
                        // no snapshot.
                        if (glWidth > 0 && glHeight > 0) {
                            // ARGB_8888 uses 4 bytes per pixel, so a preview of 1080 by 2400
                            // pixels takes 10,368,000 bytes.
                            val bmp =
                                Bitmap.createBitmap(glWidth, glHeight, Bitmap.Config.ARGB_8888)
                            // The listener receives both the bitmap and the target index. Its
                            // callback is delivered on the main looper.
                            PixelCopy.request(
                                glView, bmp,
                                PixelCopyListener(fragment, bmp, targetFilterIndex),
                                Handler(Looper.getMainLooper())
                            )
                        } else {
                            // No cover layer exists on this path, so the filter change shows at
                            // once instead of fading in.
                            fragment.applyFilter(targetFilterIndex)
                        }
                        // The newline separates the name from the reason and marks where the
                        // coloured span ends.
                        val recommendText =
                            "推荐滤镜: $filterName\n$reason"
                        // The builder starts from the plain text so that spans can be laid over
                        // character ranges of it.
                        val styledText = SpannableStringBuilder().append(recommendText)
                        // This prefix must match the start of recommendText exactly. Otherwise
                        // indexOf returns -1, and valueStart becomes the prefix length minus one.
                        val labelPrefix = "推荐滤镜: "
                        // The text starts with the prefix, so indexOf returns 0 and valueStart is
                        // the prefix length, 6 characters. The coloured span then runs from there
                        // to the first newline, which covers the filter name.
                        val valueStart = recommendText.indexOf(labelPrefix) + labelPrefix.length
                        val valueEnd =
                            recommendText.indexOf("\n")
                        // This keeps setSpan from getting an empty or inverted range.
                        if (valueEnd > valueStart) {
                            // The colour span covers only the name, and SPAN_EXCLUSIVE_EXCLUSIVE
                            // keeps it from spreading to text inserted at either of its ends.
                            styledText.setSpan(
                                ForegroundColorSpan(
                                    Color.parseColor("#99F1FF")
                                ),
                                valueStart,
                                valueEnd,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                        val returnIcon = ContextCompat.getDrawable(
                            fragment.requireContext(),
                            DrawableResources.ic_tip_return
                        )
                        // getDrawable may return null, and then the tip shows as text only, with
                        // no icon.
                        if (returnIcon != null) {
                            // 16 dp, e.g. 48 px at density 3.
                            val iconSize = (16 * fragment.resources.displayMetrics.density).toInt()
                            // The image span draws the drawable at these bounds, a square that
                            // starts at the origin.
                            returnIcon.setBounds(0, 0, iconSize, iconSize)
                            val imageSpan = CenteredImageSpan(returnIcon, fragment)
                            // Two spaces are appended and the image span covers only the last one,
                            // so the first space stays as a gap before the icon.
                            styledText.append("  ")
                            styledText.setSpan(
                                imageSpan,
                                styledText.length - 1,
                                styledText.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                        // The new text replaces whatever tip was shown before.
                        fragment.binding.tvAiFilterTip.text = styledText
                        fragment.binding.tvAiFilterTip.visibility = View.VISIBLE
                        // A tap on the tip goes to ActionClickListener with code 13, and the
                        // listener is set again on every match.
                        fragment.binding.tvAiFilterTip.setOnClickListener(
                            ActionClickListener(fragment, 13)
                        )

                        // Unlike the no-match paths, finishSuccess is not invoked now. It is
                        // passed to a task posted 2000 ms later, while the tip and glow stay
                        // visible.
                        fragment.mainHandler.postDelayed(DispatchRunnable(23, fragment, finishSuccess), 2000)
                    } else finishSuccess.invoke()
                } else finishSuccess.invoke()
            }

            // Camera Permission
            1 -> XXPermissions.with(fragment)
                .permission("android.permission.CAMERA")
                .request(PermissionResultHandler(fragment, 1))

            // Location Permission
            else -> XXPermissions.with(fragment)
                .permission("android.permission.ACCESS_FINE_LOCATION")
                .request(PermissionResultHandler(fragment, 2))
        }
    }
}
