/* Stand-in for JClass charts (com.klg.jclass.chart.ChartDataViewSeries): one series of a data view. Not the vendor's code. */
package com.klg.jclass.chart;

import java.io.Serializable;

public class ChartDataViewSeries implements Serializable {
	/** A missing value. */
	public static final double HOLE = Double.MAX_VALUE;

	private final String label;
	private final double[] x, y;

	public ChartDataViewSeries(String label, double[] x, double[] y) {
		this.label = label;
		this.x = x;
		this.y = y;
	}

	public String getLabel() {
		return label;
	}

	public int getLastPoint() {
		return y.length - 1;
	}

	public double getX(int point) {
		return x[point];
	}

	public double getY(int point) {
		return y[point];
	}
}
