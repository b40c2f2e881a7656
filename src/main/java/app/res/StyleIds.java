/*
 * Holds style IDs as public static ints in name order with rising values; an underscore stands
 * where the style name has a dot, so Theme_Doka names the style Theme.Doka.
 */
package app.res;

/**
 * 样式资源ID映射
 */
public abstract class StyleIds {
    public static int Animation_Design_BottomSheetDialog = 2131951621;
    public static int BottomNavText = 2131951903;
    public static int BottomSheetDialogTheme = 2131951904;
    public static int CenteredTextAppearance = 2131951908;
    public static int CustomBottomSheetStyle = 2131951909;
    public static int Theme_Doka = 2131952176;
    public static int Theme_SplashTheme = 2131952254;
    public static int Theme_UpdateDialog = 2131952255;
}
