/*
 * Codes run from 0 to 3 in declaration order, and fromValue scans the constants one by one, so a
 * stored 7 gives OFF.
 */
package app.camera.options

/**
 * The watermark drawn on saved photos; `code` is the value stored under "WATERMARK_STYLE".
 */
enum class WatermarkStyle(val code: Int) {
    OFF(0),
    SIMPLE_WHITE(1),
    VINTAGE_ORANGE(2),
    CAMERA_INTERFACE(3);

    companion object {
        /** An unknown stored value means no watermark. */
        @JvmStatic
        fun fromValue(value: Int): WatermarkStyle = values().find { it.code == value } ?: OFF
    }
}
