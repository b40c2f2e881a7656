/*
 * Plain constants carrying no data; each only identifies one switch.
 */
package app.camera.options

/**
 * The switches of the camera option card, in the order of CameraOptions.options.
 */
enum class CameraOption {
    FLASH,
    TOUCH_SHOT,
    GRADIENT,
    SAVE_RAW
}
