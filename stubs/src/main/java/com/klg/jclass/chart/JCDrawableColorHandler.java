/*
 * Stand-in for JClass charts (com.klg.jclass.chart.JCDrawableColorHandler): lets the caller colour
 * a point (bar, marker) or a line segment by its values; null keeps the series colour.
 * Not the vendor's code.
 */
package com.klg.jclass.chart;

import java.awt.Color;

public interface JCDrawableColorHandler {
	Color getColor(double x, double y);

	Color getColor(double x1, double y1, double x2, double y2);
}
