package com.fendatix.systemi.util;

import java.util.ArrayList;
import java.util.NoSuchElementException;

/**
 * Like java.util.StringTokenizer, but the delimiter is a whole string (such as
 * "#ms_attach_delimiter#"). Empty tokens (between two delimiters, before the first, after the
 * last) are skipped.
 */
public class StringDelimiter {

  private final ArrayList tokens = new ArrayList();
  private int next = 0;

  public StringDelimiter(String s, String delimiter) {
    if (s == null)
      return;
    if (delimiter == null || delimiter.length() == 0) {
      if (s.length() > 0)
        tokens.add(s);
      return;
    }
    int start = 0;
    int i;
    while ((i = s.indexOf(delimiter, start)) >= 0) {
      if (i > start)
        tokens.add(s.substring(start, i));
      start = i + delimiter.length();
    }
    if (start < s.length())
      tokens.add(s.substring(start));
  }

  public boolean hasMoreTokens() {
    return next < tokens.size();
  }

  /**
   * @throws NoSuchElementException when no token is left
   */
  public String nextToken() {
    if (next >= tokens.size())
      throw new NoSuchElementException();
    return (String)tokens.get(next++);
  }

  /**
   * The number of tokens not read yet.
   */
  public int countTokens() {
    return tokens.size() - next;
  }
}
