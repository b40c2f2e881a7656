/*
 * Each run eases the level gauge's tilt one step toward a target angle. It picks the nearest
 * equivalent angle so the needle never swings the long way round.
 */
package app.camera.ui

import kotlin.math.abs

/** 水平仪动画更新 Runnable */
internal class LevelGaugeUpdater(
    private val fragment: CameraFragment,
    private val targetAngle: Float
) : Runnable {
    override fun run() {
        val b = fragment._binding ?: return
        val levelCam = b.cameraLevelGaugeView
        val normalizedTarget = if (abs(targetAngle) >= abs(0f)) targetAngle else 0f
        var best = normalizedTarget
        var minDiff = abs(normalizedTarget - levelCam.tilt)
        for (offset in intArrayOf(-360, -180, 180, 360)) {
            val candidate = normalizedTarget + offset
            val d = abs(candidate - levelCam.tilt)
            if (d < minDiff) { minDiff = d; best = candidate }
        }
        var step = best - levelCam.tilt
        // Folds the step into -90..90, so a 150-degree gap becomes -30 and angles half a turn
        // apart count as the same level.
        while (step >  90f) step -= 180f
        while (step < -90f) step += 180f
        levelCam.tilt += step * levelCam.alignRatio
        levelCam.postInvalidateOnAnimation()
    }
}
