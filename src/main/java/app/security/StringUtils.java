/*
 * Null-or-empty test, plus javaHash, which equals String.hashCode because (hash << 5) - hash is
 * hash * 31.
 */
package app.security;

public abstract class StringUtils {
  public static boolean isNullOrEmpty(String string) {
    return string == null || string.length() <= 0;
  }

  public static int javaHash(String string) {
    int hash = 0;
    if (string.length() > 0) {
      char[] stringArray = string.toCharArray();
      for (char c : stringArray) {
        hash = (hash << 5) - hash + c;
      }
    }
    return hash;
  }
}
