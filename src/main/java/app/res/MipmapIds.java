/*
 * Named int aliases for Android mipmap resource ids in R.
 */
package app.res;

public abstract class MipmapIds {
  public static final int icLauncher = R.mipmap.ic_launcher;
  public static final int tsd = R.mipmap.tsd;
}
