/*
 * Five tabs whose ids run from 1 to 5 without gaps, with label as each tab's text.
 */
package app.camera.options

/**
 * The series tabs of the filter panel. `id` is the seriesId that FilterItem carries.
 */
enum class FilterType(val id: Int, val label: String) {
    F_SERIES(1, "F"),
    K_SERIES(2, "K"),
    AGFA_SERIES(3, "Agfa"),
    DOKA_S_SERIES(4, "Doka S"),
    DOKA_X_SERIES(5, "Doka X")
}
