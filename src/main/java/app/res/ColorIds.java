/*
 * Named int aliases for Android color resource ids in R.
 */
package app.res;

public abstract class ColorIds {
  public static final int appAccent = R.color.app_accent;
  public static final int appWhite = R.color.appwhite;
}
