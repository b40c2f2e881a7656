/*
 * Holds one int per layout name as a public static field, read directly by name, so
 * LayoutIds.activity_main gives 2131492896; nothing here loads or inflates a layout. Names run in
 * character-code order and values strictly increase along that order with gaps (…899 jumps to
 * …901), so no two fields share a value. The whole range, 2131492892 to 2131493020, lies outside
 * the values held in ViewIds, RawIds and StyleIds.
 */
package app.res;

/**
 * 布局资源ID映射
 */
public abstract class LayoutIds {
    /**
     * These fields are static but not final, so they are not compile-time constants: none can
     * serve as a switch case label, and an assignment to one at run time changes the value that
     * every later reader sees.
     */
    public static int activity_about = 2131492892;
    public static int activity_delete_account = 2131492893;
    public static int activity_guide = 2131492894;
    public static int activity_login = 2131492895;
    public static int activity_main = 2131492896;
    public static int activity_redeem_vip = 2131492897;
    public static int activity_settings = 2131492898;
    public static int activity_splash = 2131492899;
    public static int activity_user_info = 2131492901;
    public static int activity_watermark_settings = 2131492902;
    public static int activity_webview = 2131492903;
    public static int adapter_gallery_image = 2131492904;
    public static int adapter_look_picture = 2131492905;
    public static int dialog_agreement = 2131492923;
    public static int dialog_common_confirm = 2131492924;
    public static int dialog_delete_image = 2131492925;
    public static int dialog_permission_explanation = 2131492926;
    public static int dialog_version_update = 2131492927;
    public static int fragment_camera = 2131492928;
    public static int fragment_gallery = 2131492929;
    public static int fragment_mine = 2131492930;
    public static int item_common_setting = 2131492933;
    public static int item_guide_banner = 2131492934;
    public static int item_image = 2131492935;
    public static int item_image_three_vertical = 2131492936;
    public static int item_image_two_horizontal = 2131492937;
    public static int item_image_two_mixed = 2131492938;
    public static int item_image_two_vertical = 2131492939;
    public static int item_watermark_setting = 2131492940;
    public static int layout_camera_filter = 2131492941;
    public static int layout_camera_option_bar = 2131492942;
    public static int layout_camera_option_fixed = 2131492943;
    public static int layout_camera_option_fixed_item = 2131492944;
    public static int layout_camera_option_item = 2131492945;
    public static int layout_filter_detail = 2131492946;
    public static int popup_look_picture = 2131493013;
    public static int view_glass_tabbar = 2131493018;
    public static int view_indicator_seekbar = 2131493019;
    public static int view_tab_bar = 2131493020;
}
