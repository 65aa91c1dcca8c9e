package com.fendatix.systemi.util;

/**
 * Number parsing that gives a default instead of an exception.
 */
public class AroundNumber {

  private AroundNumber() {
  }

  /**
   * The value of <code>s</code> (blanks around it ignored), or 0 when it is null or no integer.
   */
  public static int parseInt(String s) {
    return parseInt(s, 0);
  }

  public static int parseInt(String s, int def) {
    if (s == null)
      return def;
    try {
      return Integer.parseInt(s.trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }

  /**
   * The value of <code>s</code> (blanks around it ignored), or 0 when it is null or no integer.
   */
  public static long parseLong(String s) {
    if (s == null)
      return 0;
    try {
      return Long.parseLong(s.trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  /**
   * true when <code>s</code> is a whole number greater than 0, written in digits only.
   */
  public static boolean checkIsPosInt(String s) {
    if (s == null)
      return false;
    s = s.trim();
    if (s.length() == 0)
      return false;
    for (int i = 0; i < s.length(); i++)
      if (s.charAt(i) < '0' || s.charAt(i) > '9')
        return false;
    try {
      return Integer.parseInt(s) > 0;
    } catch (NumberFormatException e) {
      return false;
    }
  }
}
