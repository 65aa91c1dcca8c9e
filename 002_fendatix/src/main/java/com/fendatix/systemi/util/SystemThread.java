package com.fendatix.systemi.util;

import com.fendatix.systemi.interfaces.NLSHolder;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds a locale and time zone per thread. Each thread gets its own instance the first time any
 * static accessor runs.
 */
public class SystemThread implements NLSHolder {

	static final ThreadLocal LOCALE_FOR_THREAD = new ThreadLocal() {
		protected Object initialValue() { return new SystemThread(); }
	};

  // this object is contained in the ThreadLocal variable thereby each thread have a single storage
  // to access this from outside instead of doing ThreadLocal.set and ThreadLocal.get we provide static methods.

	private SystemThread() {}

	public static SystemThread getInstance() {
		return (SystemThread) LOCALE_FOR_THREAD.get();
	}

	/**
	 * Defaults are taken when a thread's instance is created. A later change to the JVM default
	 * does not reach it, and a reused thread keeps earlier settings until they are set again.
	 */
	private Locale locale = Locale.getDefault();
	private void setLocale(Locale value) { locale = value; }
	public Locale getLocale() { return locale; }

	private TimeZone timeZone = TimeZone.getDefault();
	private void setTimeZone(TimeZone value) { timeZone = value; }
	public TimeZone getTimeZone() { return timeZone; }

	public static Locale getThreadLocale() { // static for convinience
		return ((SystemThread)LOCALE_FOR_THREAD.get()).getLocale();
	}
	public static void setThreadLocale(Locale locale) {
		((SystemThread)LOCALE_FOR_THREAD.get()).setLocale(locale);
	}
	public static void setThreadLocale(String localeStr) {
		((SystemThread)LOCALE_FOR_THREAD.get()).setLocale(AroundString.localeFromString(localeStr));
	}

	public static TimeZone getThreadTimeZone() {
		return ((SystemThread)LOCALE_FOR_THREAD.get()).getTimeZone();
	}
	public static void setThreadTimeZone(TimeZone timeZone) {
		((SystemThread)LOCALE_FOR_THREAD.get()).setTimeZone(timeZone);
	}

}
