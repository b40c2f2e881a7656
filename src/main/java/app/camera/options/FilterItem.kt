/*
 * Each constant binds a filter code to a series number and two drawable ids. The code also names
 * the filter's lookup-table asset, so F_CC resolves to filters/f_cc.png. Matching seriesId against
 * FilterType.id sorts the constants into the panel's tabs. An enum constant is a single instance,
 * so intensity is one value per filter that every reader shares. It starts at 100 in each new
 * process, and this code keeps it only in memory.
 */
package app.camera.options

import app.res.DrawableResources

/**
 * The film filters of the filter panel, one per stock of film.FilmStocks (same codes, same order).
 * iconRes is the panel thumbnail, headerIconRes the camera screen's filter button icon.
 */
enum class FilterItem(val code: String, val seriesId: Int, val iconRes: Int, val headerIconRes: Int) {
    /**
     * The first seven constants form series 1. The code strings are also the asset file names, so
     * renaming a code needs a matching asset.
     */
    F_CC("f_cc", 1, DrawableResources.selector_filter_f_cc, DrawableResources.filter_f_cc_film),
    F_CN("f_cn", 1, DrawableResources.selector_filter_f_cn, DrawableResources.filter_f_cn_film),
    F_C200("f_c200", 1, DrawableResources.selector_filter_f_c200, DrawableResources.filter_f_c200_film),
    F_400H("f_400h", 1, DrawableResources.selector_filter_f_400h, DrawableResources.filter_f_400h_film),
    F_S100("f_s100", 1, DrawableResources.selector_filter_f_s100, DrawableResources.filter_f_s100_film),
    F_S400("f_s400", 1, DrawableResources.selector_filter_f_s400, DrawableResources.filter_f_s400_film),
    F_160C("f_160c", 1, DrawableResources.selector_filter_f_160c, DrawableResources.filter_f_160c_film),
    /**
     * Series 2 starts here, and constants stay grouped by series in declaration order.
     */
    K_PORTRA_160("k_portra_160", 2, DrawableResources.selector_filter_k_portra_160, DrawableResources.filter_k_portra_160_film),
    K_GOLD_200("k_gold_200", 2, DrawableResources.selector_filter_k_gold_200, DrawableResources.filter_k_gold_200_film),
    K_PORTRA_400("k_portra_400", 2, DrawableResources.selector_filter_k_portra_400, DrawableResources.filter_k_portra_400_film),
    AGFA_VISTA_800("agfa_vista_800", 3, DrawableResources.selector_filter_agfa_vista_800, DrawableResources.filter_agfa_vista_800_film),
    AGFA_AP_100("agfa_ap_100", 3, DrawableResources.selector_filter_agfa_ap_100, DrawableResources.filter_agfa_ap_100_film),
    DOKA_S100("doka_s100", 4, DrawableResources.selector_filter_doka_s100, DrawableResources.filter_doka_s100_film),
    DOKA_S50("doka_s50", 4, DrawableResources.selector_filter_doka_s50, DrawableResources.filter_doka_s50_film),
    DOKA_S160("doka_s160", 4, DrawableResources.selector_filter_doka_s160, DrawableResources.filter_doka_s160_film),
    DOKA_S200("doka_s200", 4, DrawableResources.selector_filter_doka_s200, DrawableResources.filter_doka_s200_film),
    DOKA_S400("doka_s400", 4, DrawableResources.selector_filter_doka_s400, DrawableResources.filter_doka_s400_film),
    /**
     * Series 5 is the last one, and a new series number needs a FilterType with the same id before
     * any tab matches it.
     */
    DOKA_X400("doka_x400", 5, DrawableResources.selector_filter_doka_x400, DrawableResources.filter_doka_x400_film),
    DOKA_X100("doka_x100", 5, DrawableResources.selector_filter_doka_x100, DrawableResources.filter_doka_x100_film);

    /** Strength in percent (0..100), set by the panel's seek bar while the app runs. */
    var intensity: Int = 100

    /** The 512x512 lookup-table PNG in the app's assets. */
    val lut: String
        get() = "filters/$code.png"
}
