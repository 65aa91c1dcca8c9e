package com.fendatix.systemi.util;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * String helpers: splitting, "key=value" pairs, locale and time-zone names, replacing,
 * CSV records and command-line quoting.
 */
public class AroundString {

  private AroundString() {
  }

  /**
   * Splits at every character of <code>delimiters</code>. Empty tokens are kept, so n
   * delimiters always give n+1 tokens ("@A@ B" split by "@" is ["", "A", " B"]).
   * A null string gives an empty array.
   */
  public static String[] split(String s, String delimiters) {
    if (s == null)
      return new String[0];
    ArrayList list = new ArrayList();
    int start = 0;
    for (int i = 0; i < s.length(); i++) {
      if (delimiters.indexOf(s.charAt(i)) >= 0) {
        list.add(s.substring(start, i));
        start = i + 1;
      }
    }
    list.add(s.substring(start));
    return (String[])list.toArray(new String[list.size()]);
  }

  /**
   * Tokens of <code>s</code> between the characters of <code>delimiters</code>, empty tokens
   * dropped; null gives an empty list.
   */
  public static List stringToList(String s, String delimiters) {
    ArrayList list = new ArrayList();
    if (s == null)
      return list;
    StringTokenizer st = new StringTokenizer(s, delimiters);
    while (st.hasMoreTokens())
      list.add(st.nextToken());
    return list;
  }

  /**
   * Puts the comma-separated "key=value" pairs of <code>pairs</code> into <code>map</code>;
   * keys and values are trimmed, empty entries skipped.
   * @throws ParseException at the first entry without '=' or with an empty key
   */
  public static void pairsToMap(Map map, String pairs) throws ParseException {
    if (pairs == null)
      return;
    int offset = 0;
    String[] entries = split(pairs, ",");
    for (int i = 0; i < entries.length; i++) {
      String entry = entries[i];
      if (entry.trim().length() > 0) {
        int eq = entry.indexOf('=');
        if (eq < 0 || entry.substring(0, eq).trim().length() == 0)
          throw new ParseException("'key=value' expected: " + entry, offset);
        map.put(entry.substring(0, eq).trim(), entry.substring(eq + 1).trim());
      }
      offset += entry.length() + 1;
    }
  }

  /**
   * The integer value of a property, or <code>def</code> when it is missing or not a number.
   */
  public static int getIntProperty(Properties props, String name, int def) {
    return props == null ? def : parseIntWithDefault(props.getProperty(name), def);
  }

  public static int parseIntWithDefault(String s, int def) {
    if (s == null)
      return def;
    try {
      return Integer.parseInt(s.trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }

  /**
   * "ll", "ll_CC" or "ll_CC_variant" ('-' also separates); null or blank gives the default locale.
   */
  public static Locale localeFromString(String s) {
    if (s == null || s.trim().length() == 0)
      return Locale.getDefault();
    String[] parts = split(s.trim().replace('-', '_'), "_");
    if (parts.length == 1)
      return new Locale(parts[0]);
    if (parts.length == 2)
      return new Locale(parts[0], parts[1]);
    return new Locale(parts[0], parts[1], parts[2]);
  }

  /**
   * A time zone by its id ("GMT+02:00", "Europe/Berlin"); null or blank gives the default zone.
   */
  public static TimeZone timeZoneFromString(String s) {
    if (s == null || s.trim().length() == 0)
      return TimeZone.getDefault();
    return TimeZone.getTimeZone(s.trim());
  }

  /**
   * true when one of the array's entries equals <code>s</code>.
   */
  public static boolean contains(String[] array, String s, boolean ignoreCase) {
    if (array == null || s == null)
      return false;
    for (int i = 0; i < array.length; i++) {
      if (ignoreCase ? s.equalsIgnoreCase(array[i]) : s.equals(array[i]))
        return true;
    }
    return false;
  }

  /**
   * true when <code>s</code> contains one of the given parts.
   */
  public static boolean contains(String s, String[] parts) {
    if (s == null || parts == null)
      return false;
    for (int i = 0; i < parts.length; i++) {
      if (parts[i] != null && s.indexOf(parts[i]) >= 0)
        return true;
    }
    return false;
  }

  /**
   * Replaces every occurrence of <code>what</code> by <code>with</code> (plain text, no pattern).
   */
  public static String replaceAll(String s, String what, String with) {
    return replaceAllPlain(s, what, with);
  }

  public static String replaceAllPlain(String s, String what, String with) {
    if (s == null || what == null || what.length() == 0)
      return s;
    return s.replace(what, with == null ? "" : with);
  }

  /**
   * Makes a name usable as a file name: every character other than letters, digits, '.', '-'
   * and '_' becomes '_'.
   */
  public static String replaceSpecialCharsInString(String s) {
    if (s == null)
      return null;
    StringBuffer buf = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      buf.append(Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_' ? c : '_');
    }
    return buf.toString();
  }

  /**
   * Cuts <code>s</code> to at most <code>max</code> characters, marking a cut with "...".
   */
  public static String assureLength(String s, int max) {
    if (s == null || s.length() <= max)
      return s;
    return max > 3 ? s.substring(0, max - 3) + "..." : s.substring(0, max);
  }

  /**
   * Splits one CSV line into its fields: fields are separated by ',', a field in double quotes
   * may hold ',' and doubled quotes stand for one quote. An empty line gives an empty list.
   */
  public static List parseCsvRecord(String line) throws ParseException {
    ArrayList list = new ArrayList();
    if (line == null || line.length() == 0)
      return list;
    StringBuffer field = new StringBuffer();
    int i = 0;
    int len = line.length();
    while (true) {
      field.setLength(0);
      if (i < len && line.charAt(i) == '"') {
        int start = i;
        i++;
        while (true) {
          if (i >= len)
            throw new ParseException("unterminated quote", start);
          char c = line.charAt(i++);
          if (c == '"') {
            if (i < len && line.charAt(i) == '"') {
              field.append('"');
              i++;
            } else
              break;
          } else
            field.append(c);
        }
        if (i < len && line.charAt(i) != ',')
          throw new ParseException("',' expected after a quoted field", i);
      } else {
        while (i < len && line.charAt(i) != ',')
          field.append(line.charAt(i++));
      }
      list.add(field.toString());
      if (i >= len)
        break;
      i++; // the ','
    }
    return list;
  }

  /**
   * Trims a command-line argument and quotes it when it is empty or holds blanks or shell
   * characters, in the way of the platform this JVM runs on.
   */
  public static String quoteAndTrimAsNeeded(String s) {
    return quoteAndTrimAsNeeded(s, File.separatorChar == '/');
  }

  /**
   * Trims a command-line argument and quotes it when it is empty or holds blanks or shell
   * characters: in single quotes for a Unix shell, in double quotes otherwise.
   */
  public static String quoteAndTrimAsNeeded(String s, boolean unix) {
    s = s == null ? "" : s.trim();
    String special = unix ? " \t\r\n'\"\\$`;&|<>*?()[]{}!#~" : " \t\r\n\"&|<>^";
    boolean quote = s.length() == 0;
    for (int i = 0; !quote && i < s.length(); i++)
      quote = special.indexOf(s.charAt(i)) >= 0;
    if (!quote)
      return s;
    if (unix)
      return "'" + s.replace("'", "'\\''") + "'";
    return "\"" + s.replace("\"", "\\\"") + "\"";
  }
}
