/*
 * Stand-in for JClass charts (com.klg.jclass.chart.JCAxis): an axis with a title, an annotation
 * method (VALUE 0, VALUE_LABELS 1, TIME_LABELS 2, POINT_LABELS 3), optional limits, and for time
 * labels a time base and a time unit: a value v stands for the date timeBase + v units
 * (SECONDS, the default, ... YEARS; a month is 30 days, a year 365). Not the vendor's code.
 */
package com.klg.jclass.chart;

import java.io.Serializable;
import java.util.Date;

public class JCAxis implements Serializable {
	public static final int VALUE = 0, VALUE_LABELS = 1, TIME_LABELS = 2, POINT_LABELS = 3;
	public static final String[] TIME_UNITS = { "SECONDS", "MINUTES", "HOURS", "DAYS", "WEEKS", "MONTHS", "YEARS" };
	static final long[] UNIT_MILLIS = { 1000L, 60000L, 3600000L, 86400000L, 7 * 86400000L, 30 * 86400000L, 365 * 86400000L };

	private final JCAxisTitle title = new JCAxisTitle();
	private int annotationMethod = VALUE;
	private Date timeBase = new Date(0);
	private int timeUnit = 0;
	private Double min, max;
	private String timeFormat;

	public JCAxisTitle getTitle() {
		return title;
	}

	public int getAnnotationMethod() {
		return annotationMethod;
	}

	public void setAnnotationMethod(int method) {
		annotationMethod = method;
	}

	public Date getTimeBase() {
		return timeBase;
	}

	public void setTimeBase(Date timeBase) {
		this.timeBase = timeBase == null ? new Date(0) : timeBase;
	}

	/** Index into TIME_UNITS. */
	public int getTimeUnit() {
		return timeUnit;
	}

	public void setTimeUnit(int unit) {
		timeUnit = Math.max(0, Math.min(TIME_UNITS.length - 1, unit));
	}

	public double dateToValue(Date d) {
		return (d.getTime() - timeBase.getTime()) / (double) UNIT_MILLIS[timeUnit];
	}

	public Date valueToDate(double v) {
		return new Date(timeBase.getTime() + Math.round(v * UNIT_MILLIS[timeUnit]));
	}

	public Double getMin() {
		return min;
	}

	public void setMin(Double min) {
		this.min = min;
	}

	public Double getMax() {
		return max;
	}

	public void setMax(Double max) {
		this.max = max;
	}

	public String getTimeFormat() {
		return timeFormat;
	}

	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}
}
