/*
 * Pairs a row title with the WatermarkStyle that row selects.
 */
package app.ui

import app.camera.options.WatermarkStyle

data class WatermarkOption(
    val title: String,
    val style: WatermarkStyle,
) {
    override fun toString(): String = "Option(title=$title, style=$style)"
}
