/*
 * Named int aliases for Android menu resource ids in R.
 */
package app.res;

public abstract class MenuIds {
  public static final int mainMenu = R.menu.main_menu;
  public static final int menu = R.menu.menu;
}
