/*
 * Named int alias for one Android style resource id in R.
 */
package app.res;

public abstract class StyleIds {
  public static final int themeCalculator = R.style.Theme_calculator;
}
