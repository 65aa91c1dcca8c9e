/* Stand-in for JClass charts (com.klg.jclass.chart.JCChartArea): the axes and the 3-D elevation of a chart. Not the vendor's code. */
package com.klg.jclass.chart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JCChartArea implements Serializable {
	private final List<JCAxis> xAxes = new ArrayList<>();
	private final List<JCAxis> yAxes = new ArrayList<>();
	private double elevation;

	private static JCAxis axis(List<JCAxis> l, int i) {
		while (l.size() <= i)
			l.add(new JCAxis());
		return l.get(i);
	}

	public JCAxis getXAxis(int i) {
		return axis(xAxes, i);
	}

	public JCAxis getYAxis(int i) {
		return axis(yAxes, i);
	}

	public double getElevation() {
		return elevation;
	}

	public void setElevation(double elevation) {
		this.elevation = elevation;
	}
}
