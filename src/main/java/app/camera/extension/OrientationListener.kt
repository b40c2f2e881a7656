/*
 * Turns gravity readings into a smoothed tilt angle in degrees and reports it to
 * listener.onAngleChanged on each gravity or accelerometer event. It uses the gravity sensor if
 * one exists and the accelerometer otherwise. The x and y values are low-pass filtered and
 * converted with atan2. The angle is then shifted to whichever equivalent lies closest to the last
 * reported one, so the output changes smoothly instead of jumping by 360.
 */
package app.camera.extension

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import app.camera.ui.PermissionResultHandler
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.sqrt

class OrientationListener(context: Context, private val listener: PermissionResultHandler) : SensorEventListener {
    val sensorManager = context.applicationContext.getSystemService(android.content.Context.SENSOR_SERVICE) as SensorManager
    /**
     * Null when the device has neither sensor.
     */
    val sensor: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) ?: sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    private var initialized = false
    var registered = false
    private var lastAngle = 0f
    private var filteredX = 0f
    private var filteredY = 0f

    private val smoothingFactor = 0.18f
    private val stillThreshold = 0.2f

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type != Sensor.TYPE_GRAVITY && event.sensor.type != Sensor.TYPE_ACCELEROMETER) return
        val rawX = event.values[0]
        val rawY = event.values[1]
        val rawZ = event.values[2]

        // The first reading seeds the filter, so the output does not ramp up from zero.
        if (!initialized) {
            filteredX = rawX
            filteredY = rawY
            initialized = true
        } else {
            // Exponential smoothing moves each axis 18% of the way toward the new reading, e.g.
            // filtered 0 and raw 10 give 1.8.
            filteredX += (rawX - filteredX) * smoothingFactor
            filteredY += (rawY - filteredY) * smoothingFactor
        }

        val len = sqrt(filteredX * filteredX + filteredY * filteredY)
        // When little gravity lies in the x/y plane, as with the phone lying flat, the direction
        // is unreliable, so the last angle is repeated.
        if (len < 1f) {
            listener.onAngleChanged(lastAngle)
            return
        }

        var angle = Math.toDegrees(atan2(filteredX.toDouble(), filteredY.toDouble())).toFloat()

        // Pick the equivalent angle closest to the previous one to avoid jumps at the wrap-around
        var bestAngle = angle
        var bestDiff = abs(angle - lastAngle)
        // Example: last 170 and new -175 give candidates including 185 (diff 15 against 345), so
        // 185 is kept; the angle can therefore drift past ±180.
        for (base in intArrayOf(-360, -180, 180, 360)) {
            val candidate = base + angle
            val diff = abs(candidate - lastAngle)
            if (diff < bestDiff) {
                bestDiff = diff
                bestAngle = candidate
            }
        }
        angle = bestAngle

        // Angles within ±0.2 degrees snap to exactly 0.
        if (abs(angle) < stillThreshold) angle = 0f

        lastAngle = angle
        listener.onAngleChanged(angle)
    }
}
