/*
 * Named int aliases for Android string resource ids; each constant copies one R.string field, so
 * the ids come from Android resource generation.
 */
package app.res;

public abstract class StringIds {
  public static final int appName = R.string.app_name;
  public static final int acraCrashNotifyText = R.string.acra_crash_notify_text;
  /**
   * Constant names drop underscores and use camel case, so text_800 becomes text800.
   */
  public static final int text800 = R.string.text_800;
  public static final int text801 = R.string.text_801;
  public static final int text99 = R.string.text_99;
  public static final int text90 = R.string.text_90;
  public static final int text9 = R.string.text_9;
  public static final int text8 = R.string.text_8;
  public static final int text100 = R.string.text_100;
  public static final int text7 = R.string.text_7;
}
