/*
 * Maps drawable names to integer identifiers through mutable public static int fields. The fields
 * are listed in alphabetical name order, and their values rise in that same order. The class holds
 * no logic and no state beyond these values. Every field is a plain int, so the compiler accepts a
 * drawable identifier where a color or dimension identifier from the sibling classes is expected.
 * The name is the only guard against mixing them.
 */
package app.res;

public abstract class DrawableResources {
  /**
   * The bg_ fields run in steps of one from 2131165330 to 2131165340, eleven values with no gap.
   */
  public static int bg_ai_scan_hud = 2131165330;

  public static int bg_ai_scan_optimize = 2131165331;

  public static int bg_btn_update_cancel = 2131165332;

  public static int bg_btn_update_confirm = 2131165333;

  public static int bg_date_badge = 2131165334;

  public static int bg_dialog_card = 2131165335;

  public static int bg_dialog_update = 2131165336;

  public static int bg_dialog_update_top = 2131165337;

  public static int bg_seekbar_progressbar = 2131165338;

  public static int bg_tab_slider = 2131165339;

  public static int bg_trial_button = 2131165340;

  /**
   * Values jump here from 2131165340 to 2131165352, and again to 2131165358 before the filter
   * block. An identifier cannot be reached by adding an offset to another across such a jump.
   */
  public static int circle_background = 2131165352;

  /**
   * Each filter family has exactly five fields in a fixed order: example_1, example_2, film,
   * selected and unselect. Together they hold five consecutive values, which for this first family
   * run from 2131165358 to 2131165362.
   */
  public static int filter_agfa_ap_100_example_1 = 2131165358;

  public static int filter_agfa_ap_100_example_2 = 2131165359;

  /**
   * Within a family, film is example_1 plus two and selected is film plus one, as in 2131165360
   * and 2131165361 here. This holds only because each family's five values are contiguous.
   */
  public static int filter_agfa_ap_100_film = 2131165360;

  public static int filter_agfa_ap_100_selected = 2131165361;

  public static int filter_agfa_ap_100_unselect = 2131165362;

  public static int filter_agfa_vista_800_example_1 = 2131165363;

  public static int filter_agfa_vista_800_example_2 = 2131165364;

  public static int filter_agfa_vista_800_film = 2131165365;

  public static int filter_agfa_vista_800_selected = 2131165366;

  public static int filter_agfa_vista_800_unselect = 2131165367;

  /**
   * Families follow each other with no gap: this one starts at 2131165368, exactly five past the
   * previous family's start at 2131165363.
   */
  public static int filter_doka_s100_example_1 = 2131165368;

  public static int filter_doka_s100_example_2 = 2131165369;

  public static int filter_doka_s100_film = 2131165370;

  public static int filter_doka_s100_selected = 2131165371;

  public static int filter_doka_s100_unselect = 2131165372;

  public static int filter_doka_s160_example_1 = 2131165373;

  public static int filter_doka_s160_example_2 = 2131165374;

  public static int filter_doka_s160_film = 2131165375;

  public static int filter_doka_s160_selected = 2131165376;

  public static int filter_doka_s160_unselect = 2131165377;

  public static int filter_doka_s200_example_1 = 2131165378;

  public static int filter_doka_s200_example_2 = 2131165379;

  public static int filter_doka_s200_film = 2131165380;

  public static int filter_doka_s200_selected = 2131165381;

  public static int filter_doka_s200_unselect = 2131165382;

  public static int filter_doka_s400_example_1 = 2131165383;

  public static int filter_doka_s400_example_2 = 2131165384;

  public static int filter_doka_s400_film = 2131165385;

  public static int filter_doka_s400_selected = 2131165386;

  public static int filter_doka_s400_unselect = 2131165387;

  /**
   * Ordering follows the name text, not the number inside the name. So the s50 family comes after
   * s400 and takes 2131165388 to 2131165392.
   */
  public static int filter_doka_s50_example_1 = 2131165388;

  public static int filter_doka_s50_example_2 = 2131165389;

  public static int filter_doka_s50_film = 2131165390;

  public static int filter_doka_s50_selected = 2131165391;

  public static int filter_doka_s50_unselect = 2131165392;

  public static int filter_doka_x100_example_1 = 2131165393;

  public static int filter_doka_x100_example_2 = 2131165394;

  public static int filter_doka_x100_film = 2131165395;

  public static int filter_doka_x100_selected = 2131165396;

  public static int filter_doka_x100_unselect = 2131165397;

  public static int filter_doka_x400_example_1 = 2131165398;

  public static int filter_doka_x400_example_2 = 2131165399;

  public static int filter_doka_x400_film = 2131165400;

  public static int filter_doka_x400_selected = 2131165401;

  public static int filter_doka_x400_unselect = 2131165402;

  /**
   * Counting through, 19 families of five give 95 fields, spanning 2131165358 to 2131165452
   * because 2131165358 plus 94 is 2131165452.
   */
  public static int filter_f_160c_example_1 = 2131165403;

  public static int filter_f_160c_example_2 = 2131165404;

  public static int filter_f_160c_film = 2131165405;

  public static int filter_f_160c_selected = 2131165406;

  public static int filter_f_160c_unselect = 2131165407;

  public static int filter_f_400h_example_1 = 2131165408;

  public static int filter_f_400h_example_2 = 2131165409;

  public static int filter_f_400h_film = 2131165410;

  public static int filter_f_400h_selected = 2131165411;

  public static int filter_f_400h_unselect = 2131165412;

  public static int filter_f_c200_example_1 = 2131165413;

  public static int filter_f_c200_example_2 = 2131165414;

  public static int filter_f_c200_film = 2131165415;

  public static int filter_f_c200_selected = 2131165416;

  public static int filter_f_c200_unselect = 2131165417;

  public static int filter_f_cc_example_1 = 2131165418;

  public static int filter_f_cc_example_2 = 2131165419;

  public static int filter_f_cc_film = 2131165420;

  public static int filter_f_cc_selected = 2131165421;

  public static int filter_f_cc_unselect = 2131165422;

  public static int filter_f_cn_example_1 = 2131165423;

  public static int filter_f_cn_example_2 = 2131165424;

  public static int filter_f_cn_film = 2131165425;

  public static int filter_f_cn_selected = 2131165426;

  public static int filter_f_cn_unselect = 2131165427;

  public static int filter_f_s100_example_1 = 2131165428;

  public static int filter_f_s100_example_2 = 2131165429;

  public static int filter_f_s100_film = 2131165430;

  public static int filter_f_s100_selected = 2131165431;

  public static int filter_f_s100_unselect = 2131165432;

  public static int filter_f_s400_example_1 = 2131165433;

  public static int filter_f_s400_example_2 = 2131165434;

  public static int filter_f_s400_film = 2131165435;

  public static int filter_f_s400_selected = 2131165436;

  public static int filter_f_s400_unselect = 2131165437;

  public static int filter_k_gold_200_example_1 = 2131165438;

  public static int filter_k_gold_200_example_2 = 2131165439;

  public static int filter_k_gold_200_film = 2131165440;

  public static int filter_k_gold_200_selected = 2131165441;

  public static int filter_k_gold_200_unselect = 2131165442;

  public static int filter_k_portra_160_example_1 = 2131165443;

  public static int filter_k_portra_160_example_2 = 2131165444;

  public static int filter_k_portra_160_film = 2131165445;

  public static int filter_k_portra_160_selected = 2131165446;

  public static int filter_k_portra_160_unselect = 2131165447;

  public static int filter_k_portra_400_example_1 = 2131165448;

  public static int filter_k_portra_400_example_2 = 2131165449;

  public static int filter_k_portra_400_film = 2131165450;

  public static int filter_k_portra_400_selected = 2131165451;

  public static int filter_k_portra_400_unselect = 2131165452;

  /**
   * The four guide_ values are consecutive, 2131165453 to 2131165456, directly after the last
   * filter value. So guide_00n is guide_001 plus n minus one for n from 1 to 4. The guide shape
   * fields further down are separate identifiers.
   */
  public static int guide_001 = 2131165453;

  public static int guide_002 = 2131165454;

  public static int guide_003 = 2131165455;

  public static int guide_004 = 2131165456;

  public static int ic_ai_scan = 2131165457;

  /**
   * Icon values are not contiguous: ic_ai_scan is 2131165457, ic_back_black is 2131165459, and
   * ic_camera jumps to 2131165466. Each icon must therefore be read by its name.
   */
  public static int ic_back_black = 2131165459;

  public static int ic_camera = 2131165466;

  public static int ic_capture = 2131165467;

  public static int ic_capture_loading = 2131165468;

  public static int ic_check = 2131165469;

  /**
   * The checked and unchecked checkbox icons sit at 2131165470 and 2131165471.
   * selector_checkbox_circle below has its own value, 2131165617, which is distinct from both.
   */
  public static int ic_checkbox_circle_checked = 2131165470;

  public static int ic_checkbox_circle_unchecked = 2131165471;

  public static int ic_clean_filter = 2131165472;

  public static int ic_close = 2131165475;

  public static int ic_conceal = 2131165476;

  public static int ic_dark_circle_back = 2131165477;

  public static int ic_dark_circle_delete = 2131165478;

  public static int ic_dark_circle_share = 2131165479;

  public static int ic_delete_circle_dark = 2131165480;

  public static int ic_delete_circle_light = 2131165481;

  public static int ic_diamond = 2131165482;

  public static int ic_doka_white = 2131165483;

  public static int ic_exit_composition = 2131165484;

  public static int ic_filter = 2131165485;

  /**
   * Five icons come in off and on pairs: flash, gradient, nine_grid, save_raw and touch_shot. In
   * each pair the on value is the off value plus one, as in 2131165486 and 2131165487 here.
   */
  public static int ic_flash_off = 2131165486;

  public static int ic_flash_on = 2131165487;

  public static int ic_folder_open = 2131165488;

  public static int ic_gallery = 2131165489;

  public static int ic_gradient_off = 2131165490;

  public static int ic_gradient_on = 2131165491;

  /**
   * The launcher background and foreground take 2131165493 and 2131165494, after a gap of one
   * following ic_gradient_on at 2131165491.
   */
  public static int ic_launcher_background = 2131165493;

  public static int ic_launcher_foreground = 2131165494;

  public static int ic_location = 2131165495;

  public static int ic_logo_white = 2131165496;

  public static int ic_mapped = 2131165500;

  public static int ic_matching = 2131165501;

  public static int ic_next_white = 2131165506;

  public static int ic_nine_grid_off = 2131165507;

  public static int ic_nine_grid_on = 2131165508;

  public static int ic_no_filter_header = 2131165509;

  public static int ic_pack = 2131165510;

  public static int ic_pro_diamond = 2131165511;

  /**
   * The three ratio icons are consecutive, 2131165512 to 2131165514, in the name order 1_1, 3_4,
   * 9_16.
   */
  public static int ic_ratio_1_1 = 2131165512;

  public static int ic_ratio_3_4 = 2131165513;

  public static int ic_ratio_9_16 = 2131165514;

  public static int ic_rect = 2131165515;

  public static int ic_rectangle_61 = 2131165516;

  public static int ic_save_raw_off = 2131165517;

  public static int ic_save_raw_on = 2131165518;

  public static int ic_scanning = 2131165519;

  public static int ic_setting = 2131165521;

  /**
   * The dark and light share circles take 2131165522 and 2131165523. This matches the
   * dark-then-light order of the delete circles at 2131165480 and 2131165481.
   */
  public static int ic_share_circle_dark = 2131165522;

  public static int ic_share_circle_light = 2131165523;

  public static int ic_sight = 2131165524;

  public static int ic_sun = 2131165525;

  public static int ic_switch = 2131165526;

  public static int ic_tab_bg = 2131165527;

  public static int ic_tab_selection_bg = 2131165528;

  public static int ic_tip_return = 2131165529;

  public static int ic_touch_shot_off = 2131165530;

  public static int ic_touch_shot_on = 2131165531;

  public static int ic_vip_diamond = 2131165532;

  public static int ic_vip_pro_tag = 2131165533;

  /**
   * The two ios_switch_ fields are 2131165535 and 2131165536. After them, values leap to
   * 2131165609 for pic_filter_pro_card, a gap of 73.
   */
  public static int ios_switch_thumb = 2131165535;

  public static int ios_switch_track = 2131165536;

  public static int pic_filter_pro_card = 2131165609;

  public static int seekbar_exposure_thumb = 2131165610;

  public static int seekbar_filter_thumb = 2131165611;

  /**
   * Five selector_camera_ fields follow, 2131165612 to 2131165616: flash, gradient, save_raw,
   * setting and touch_shot. Apart from setting, each matches an off and on icon pair by name.
   */
  public static int selector_camera_flash = 2131165612;

  public static int selector_camera_gradient = 2131165613;

  public static int selector_camera_save_raw = 2131165614;

  public static int selector_camera_setting = 2131165615;

  public static int selector_camera_touch_shot = 2131165616;

  public static int selector_checkbox_circle = 2131165617;

  /**
   * Each selector_filter_ field matches one filter family by name and in the same order, giving 19
   * values from 2131165618 to 2131165636. They are separate from each family's selected and
   * unselect fields.
   */
  public static int selector_filter_agfa_ap_100 = 2131165618;

  public static int selector_filter_agfa_vista_800 = 2131165619;

  public static int selector_filter_doka_s100 = 2131165620;

  public static int selector_filter_doka_s160 = 2131165621;

  public static int selector_filter_doka_s200 = 2131165622;

  public static int selector_filter_doka_s400 = 2131165623;

  public static int selector_filter_doka_s50 = 2131165624;

  public static int selector_filter_doka_x100 = 2131165625;

  public static int selector_filter_doka_x400 = 2131165626;

  public static int selector_filter_f_160c = 2131165627;

  public static int selector_filter_f_400h = 2131165628;

  public static int selector_filter_f_c200 = 2131165629;

  public static int selector_filter_f_cc = 2131165630;

  public static int selector_filter_f_cn = 2131165631;

  public static int selector_filter_f_s100 = 2131165632;

  public static int selector_filter_f_s400 = 2131165633;

  public static int selector_filter_k_gold_200 = 2131165634;

  public static int selector_filter_k_portra_160 = 2131165635;

  public static int selector_filter_k_portra_400 = 2131165636;

  /**
   * This drawable identifier, 2131165637, differs from selector_main_nav_item in the color fields.
   * Passing one for the other still compiles, because both are int.
   */
  public static int selector_main_nav = 2131165637;

  public static int selector_nine_grid = 2131165638;

  public static int selector_zoom_bg = 2131165639;

  /**
   * The shape_ fields run in steps of one from 2131165640 to 2131165669, 30 values ordered by name
   * text like the rest of the class.
   */
  public static int shape_00000000_fill_20 = 2131165640;

  public static int shape_33ffffff_circle = 2131165641;

  public static int shape_33ffffff_fill_20 = 2131165642;

  public static int shape_b3000000_fill_20 = 2131165643;

  public static int shape_b3000000_fill_30 = 2131165644;

  public static int shape_b3000000_line_30 = 2131165645;

  public static int shape_b34d4d4d_fill_15 = 2131165646;

  public static int shape_b34d4d4d_fill_20 = 2131165647;

  public static int shape_b34d4d4d_line_20 = 2131165648;

  public static int shape_bg_tab_slider = 2131165649;

  public static int shape_ccffffff_circle = 2131165650;

  /**
   * The three shape_dialog_adaptive_ fields are consecutive, 2131165651 to 2131165653, in the name
   * order bg, btn_cancel, btn_confirm.
   */
  public static int shape_dialog_adaptive_bg = 2131165651;

  public static int shape_dialog_adaptive_btn_cancel = 2131165652;

  public static int shape_dialog_adaptive_btn_confirm = 2131165653;

  public static int shape_ff121212_fill_20 = 2131165654;

  public static int shape_ff1a1a1a_fill_30 = 2131165655;

  public static int shape_ff80eeff_fill_30 = 2131165656;

  public static int shape_ffc6f3f7_circle = 2131165657;

  public static int shape_ffc6f3f7_fill_30 = 2131165658;

  public static int shape_ffffffff_fill_20 = 2131165659;

  public static int shape_ffffffff_line_8 = 2131165660;

  /**
   * The guide buttons and indicators take 2131165661 to 2131165664, with next before prev and
   * active before inactive, following name order.
   */
  public static int shape_guide_btn_next = 2131165661;

  public static int shape_guide_btn_prev = 2131165662;

  public static int shape_guide_indicator_active = 2131165663;

  public static int shape_guide_indicator_inactive = 2131165664;

  public static int shape_mine_btn_pro = 2131165665;

  public static int shape_mine_card_bg = 2131165666;

  public static int shape_settings_group = 2131165667;

  public static int shape_tab_bg = 2131165668;

  /**
   * At 2131165669 this is the last and largest value here. It is not the same identifier as
   * transparent in the color fields, which is 2131034902.
   */
  public static int shape_transparent = 2131165669;
}
