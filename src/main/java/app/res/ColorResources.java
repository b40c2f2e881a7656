/*
 * Maps color names to integer identifiers through public static int fields that callers read by
 * name. The class holds no logic, and it has no state beyond these values.
 */
package app.res;

public abstract class ColorResources {
  /**
   * These fields are not final, so they are not constant expressions. None can serve as a switch
   * case label, and any assignment changes the value every later reader sees.
   */
  public static int black = 2131034145;

  public static int default_text = 2131034160;

  public static int dialog_bg_color = 2131034199;

  public static int dialog_btn_cancel_bg = 2131034200;

  public static int dialog_btn_cancel_text = 2131034201;

  public static int dialog_btn_confirm_bg = 2131034202;

  public static int dialog_btn_confirm_text = 2131034203;

  public static int dialog_msg_color = 2131034204;

  public static int dialog_title_color = 2131034205;

  public static int doka_brand = 2131034210;

  public static int purple_200 = 2131034882;

  public static int purple_500 = 2131034883;

  public static int purple_700 = 2131034884;

  public static int selector_main_nav_item = 2131034891;

  public static int teal_200 = 2131034898;

  public static int teal_700 = 2131034899;

  public static int transparent = 2131034902;

  public static int white = 2131034903;
}
