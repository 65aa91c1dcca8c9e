/*
 * Exposes a Locale and a TimeZone through two getters.
 */
package com.fendatix.systemi.interfaces;

import java.util.Locale;
import java.util.TimeZone;

public abstract interface NLSHolder
{
  public abstract Locale getLocale();
  
  public abstract TimeZone getTimeZone();
}
