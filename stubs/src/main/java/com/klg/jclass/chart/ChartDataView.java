/*
 * Stand-in for JClass charts (com.klg.jclass.chart.ChartDataView): the series of one data view,
 * its point labels and its chart type (PLOT 0, SCATTER_PLOT 1, BAR 2, STACKING_BAR 3, AREA 8,
 * STACKING_AREA 9, PIE 11). Not the vendor's code.
 */
package com.klg.jclass.chart;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChartDataView implements Serializable {
	public static final int PLOT = 0, SCATTER_PLOT = 1, BAR = 2, STACKING_BAR = 3, AREA = 8, STACKING_AREA = 9, PIE = 11;

	private final String name;
	private int chartType = PLOT;
	private final List<ChartDataViewSeries> series = new ArrayList<>();
	private final List<String> pointLabels = new ArrayList<>();
	private final List<Color> colors = new ArrayList<>();
	private transient JCDrawableColorHandler colorHandler;

	public ChartDataView(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getChartType() {
		return chartType;
	}

	public void setChartType(int chartType) {
		this.chartType = chartType;
	}

	public List getSeries() {
		return series;
	}

	public ChartDataViewSeries getSeries(int i) {
		return series.get(i);
	}

	public List getPointLabels() {
		return pointLabels;
	}

	/** Series colours given by the chart parameters (may be shorter than the series). */
	public List<Color> getColors() {
		return colors;
	}

	public JCDrawableColorHandler getColorHandler() {
		return colorHandler;
	}

	public void setColorHandler(JCDrawableColorHandler handler) {
		colorHandler = handler;
	}
}
