package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Numeric helpers of the dashboard charts, and the statistical (control chart) lines that
 * Dashboardstatistics stores in SI_PRESENTATION_STATISTICS (LOOKUP_TYPE 'STATISTICAL_PLOT').
 * The lines are drawn over the first series of the first chart of a presentation; the lookup
 * codes are:
 * <pre>
 *  1 constant line (CONSTANT, LABEL)         6 S chart (SUBGROUP_SIZE): S-bar, UCL, LCL
 *  2 mean line                              7 individuals chart: mean +/- 2.66 MR-bar
 *  3 control limits mean +/- 3 sigma        8 moving range chart: MR-bar, UCL
 *  4 X-bar chart (SUBGROUP_SIZE): X-bar-bar, UCL, LCL
 *  5 R chart (SUBGROUP_SIZE): R-bar, UCL, LCL
 *  9 process capability (SUBGROUP_SIZE, LOWER/UPPER_SPEC_LIMIT): spec limit lines, and Cp/Cpk
 *    in the chart's "capabilityResult" (shown by Dashboardproccapdetails)
 * </pre>
 * For the charts 4 to 8, TEST1..TEST3 = 'Y' mark the points that fail the run tests: 1 a point
 * beyond a control limit, 2 nine points in a row on one side of the center line, 3 six points
 * in a row steadily rising or falling.
 */
public class Dashboardcontrolchartutil {

	private static final String CLASS_ID = "Dashboardcontrolchartutil";

	static final String HOLE = "HOLE";

	/** Control chart factors by subgroup size 2..9: A2, D3, D4, d2, B3, B4. */
	static final double[][] FACTORS = {
		{ 1.880, 0, 3.267, 1.128, 0, 3.267 },
		{ 1.023, 0, 2.574, 1.693, 0, 2.568 },
		{ 0.729, 0, 2.282, 2.059, 0, 2.266 },
		{ 0.577, 0, 2.114, 2.326, 0, 2.089 },
		{ 0.483, 0, 2.004, 2.534, 0.030, 1.970 },
		{ 0.419, 0.076, 1.924, 2.704, 0.118, 1.882 },
		{ 0.373, 0.136, 1.864, 2.847, 0.185, 1.815 },
		{ 0.337, 0.184, 1.816, 2.970, 0.239, 1.761 } };

	static final int A2 = 0, D3 = 1, D4 = 2, SMALL_D2 = 3, B3 = 4, B4 = 5;

	/** E2 of the individuals chart and D4 of the moving range (n = 2). */
	static final double E2 = 2.66, MR_D4 = 3.267;

	static final int DEFAULT_STAT_COLOR = 17;

	static double[] getDoubleArrayFromList(List list) {
		double[] values = new double[list.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = Double.parseDouble(list.get(i).toString());
		return values;
	}

	/** Sorts in place, ascending for "ASC", descending for "DESC". */
	static void sortNumericArray(double[] values, String order) {
		Arrays.sort(values);
		if ("DESC".equalsIgnoreCase(order)) {
			for (int i = 0, j = values.length - 1; i < j; i++, j--) {
				double t = values[i];
				values[i] = values[j];
				values[j] = t;
			}
		}
	}

	static ArrayList getListFromDoubleArray(double[] values) {
		ArrayList list = new ArrayList(values.length);
		for (int i = 0; i < values.length; i++)
			list.add(String.valueOf(values[i]));
		return list;
	}

	/**
	 * Adds the statistical lines chosen for the presentation to the chart data of dash.
	 */
	static void processStatisticsChart(Connection conn, HashMap dash, int dashboardId, long presentationId) {
		try {
			ArrayList stats = Dashboardstatistics.getStatListFromDB(conn, dashboardId, String.valueOf(presentationId));
			if (stats.isEmpty())
				return;
			ArrayList charts = (ArrayList) dash.get("chartdata");
			if (charts == null || charts.isEmpty())
				return;
			HashMap chart = (HashMap) charts.get(0);
			ArrayList serdata = (ArrayList) chart.get("serdata");
			if (serdata == null || serdata.isEmpty())
				return;
			List ydata = (List) ((HashMap) serdata.get(0)).get(Dashboardview.HV_YDATA);
			if (ydata == null || ydata.isEmpty())
				return;
			for (int i = 0; i < stats.size(); i++)
				applyStatistic(dash, chart, ydata, (HashMap) stats.get(i));
		} catch (Exception e) {
			Logger.error(CLASS_ID, "statistics of dashboard " + dashboardId + ", presentation " + presentationId + " failed", e);
		}
	}

	static void applyStatistic(HashMap dash, HashMap chart, List ydata, HashMap stat) {
		int code = Integer.parseInt(stat.get("LOOKUP_CODE").toString().trim());
		int color = DEFAULT_STAT_COLOR;
		if (stat.get("COLOR") != null && stat.get("COLOR").toString().trim().length() > 0)
			color = Integer.parseInt(stat.get("COLOR").toString().trim());
		String label = stat.get("LABEL").toString();
		int[] index = new int[ydata.size()];
		double[] values = getValues(ydata, index);
		if (values.length == 0)
			return;
		int size = 0;
		if (code == 4 || code == 5 || code == 6 || code == 9) {
			size = Integer.parseInt(stat.get("SUBGROUP_SIZE").toString().trim());
			if (size < 2 || size > 9 || values.length < size)
				return;
		}
		boolean[] tests = { "Y".equalsIgnoreCase(stat.get("TEST1").toString()),
			"Y".equalsIgnoreCase(stat.get("TEST2").toString()), "Y".equalsIgnoreCase(stat.get("TEST3").toString()) };
		double mean = mean(values);
		switch (code) {
		case 1:
			addLine(dash, chart, ydata.size(), Double.parseDouble(stat.get("CONSTANT").toString().trim()), label, color);
			break;
		case 2:
			addLine(dash, chart, ydata.size(), mean, or(label, "Mean"), color);
			break;
		case 3: {
			double sigma = stdDev(values);
			addLine(dash, chart, ydata.size(), mean + 3 * sigma, or(label, "UCL"), color);
			addLine(dash, chart, ydata.size(), mean - 3 * sigma, or(label, "LCL"), color);
			break;
		}
		case 4:
		case 5:
		case 6: {
			double[][] groups = subgroups(values, size);
			double[] stat1 = new double[groups.length];
			for (int g = 0; g < groups.length; g++)
				stat1[g] = code == 4 ? mean(groups[g]) : code == 5 ? range(groups[g]) : stdDev(groups[g]);
			double[] f = FACTORS[size - 2];
			double center = mean(stat1);
			double rBar = code == 4 ? mean(ranges(groups)) : 0;
			double ucl = code == 4 ? center + f[A2] * rBar : center * (code == 5 ? f[D4] : f[B4]);
			double lcl = code == 4 ? center - f[A2] * rBar : center * (code == 5 ? f[D3] : f[B3]);
			// each subgroup's value stands at the subgroup's last point
			int[] at = new int[groups.length];
			for (int g = 0; g < groups.length; g++)
				at[g] = index[(g + 1) * size - 1];
			String name = code == 4 ? "X-bar" : code == 5 ? "Range" : "Std Dev";
			addControlChart(dash, chart, ydata.size(), stat1, at, center, ucl, lcl, or(label, name), color, tests);
			break;
		}
		case 7: {
			double mrBar = mean(movingRanges(values));
			addControlChart(dash, chart, ydata.size(), null, Arrays.copyOf(index, values.length), mean, mean + E2 * mrBar, mean - E2 * mrBar,
				or(label, "Individuals"), color, tests);
			break;
		}
		case 8: {
			double[] mr = movingRanges(values);
			int[] at = new int[mr.length];
			System.arraycopy(index, 1, at, 0, mr.length);
			double mrBar = mean(mr);
			addControlChart(dash, chart, ydata.size(), mr, at, mrBar, MR_D4 * mrBar, 0, or(label, "Moving Range"), color, tests);
			break;
		}
		case 9: {
			double lsl = Double.parseDouble(stat.get("LOWER_SPEC_LIMIT").toString().trim());
			double usl = Double.parseDouble(stat.get("UPPER_SPEC_LIMIT").toString().trim());
			double sigma = mean(ranges(subgroups(values, size))) / FACTORS[size - 2][SMALL_D2];
			addLine(dash, chart, ydata.size(), lsl, "LSL", color);
			addLine(dash, chart, ydata.size(), usl, "USL", color);
			dash.put("capabilityResult", capability(values, mean, sigma, lsl, usl, size));
			break;
		}
		default:
			Logger.warning(CLASS_ID, "unknown statistical plot code " + code, null);
		}
	}

	/** Cp, Cpk (with CPL, CPU) of the values against the spec limits; sigma within subgroups. */
	static HashMap capability(double[] values, double mean, double sigma, double lsl, double usl, int size) {
		HashMap result = new HashMap();
		result.put("points", String.valueOf(values.length));
		result.put("subgroupsize", String.valueOf(size));
		result.put("mean", format(mean));
		result.put("sigma", format(sigma));
		result.put("lsl", format(lsl));
		result.put("usl", format(usl));
		if (sigma > 0) {
			double cpl = (mean - lsl) / (3 * sigma);
			double cpu = (usl - mean) / (3 * sigma);
			result.put("cp", format((usl - lsl) / (6 * sigma)));
			result.put("cpl", format(cpl));
			result.put("cpu", format(cpu));
			result.put("cpk", format(Math.min(cpl, cpu)));
		}
		return result;
	}

	/**
	 * Indexes of the points that fail the chosen run tests (tests[0..2] for tests 1..3).
	 */
	static boolean[] runTests(double[] values, double center, double ucl, double lcl, boolean[] tests) {
		boolean[] failed = new boolean[values.length];
		for (int i = 0; i < values.length; i++) {
			if (tests[0] && (values[i] > ucl || values[i] < lcl))
				failed[i] = true;
			if (tests[1] && i >= 8) {
				boolean above = true, below = true;
				for (int k = i - 8; k <= i; k++) {
					above &= values[k] > center;
					below &= values[k] < center;
				}
				failed[i] |= above || below;
			}
			if (tests[2] && i >= 5) {
				boolean up = true, down = true;
				for (int k = i - 4; k <= i; k++) {
					up &= values[k] > values[k - 1];
					down &= values[k] < values[k - 1];
				}
				failed[i] |= up || down;
			}
		}
		return failed;
	}

	private static void addControlChart(HashMap dash, HashMap chart, int points, double[] plotted, int[] at,
			double center, double ucl, double lcl, String label, int color, boolean[] tests) {
		if (plotted != null) {
			ArrayList y = holes(points);
			for (int i = 0; i < plotted.length; i++)
				y.set(at[i], String.valueOf(plotted[i]));
			addSeries(dash, chart, y, label, color);
		} else {
			plotted = new double[at.length];
			List base = (List) ((HashMap) ((ArrayList) chart.get("serdata")).get(0)).get(Dashboardview.HV_YDATA);
			for (int i = 0; i < at.length; i++)
				plotted[i] = Double.parseDouble(base.get(at[i]).toString());
		}
		addLine(dash, chart, points, center, "CL", color);
		addLine(dash, chart, points, ucl, "UCL", color);
		addLine(dash, chart, points, lcl, "LCL", color);
		if (tests[0] || tests[1] || tests[2]) {
			boolean[] failed = runTests(plotted, center, ucl, lcl, tests);
			ArrayList y = holes(points);
			boolean any = false;
			for (int i = 0; i < failed.length; i++) {
				if (failed[i]) {
					y.set(at[i], String.valueOf(plotted[i]));
					any = true;
				}
			}
			if (any)
				addSeries(dash, chart, y, "Out of control", 2);
		}
	}

	private static void addLine(HashMap dash, HashMap chart, int points, double value, String label, int color) {
		ArrayList y = new ArrayList(points);
		for (int i = 0; i < points; i++)
			y.add(String.valueOf(value));
		addSeries(dash, chart, y, label, color);
	}

	/**
	 * Appends a series to the chart: its data beside the first series' x data, its drawing
	 * attributes, and its legend entry.
	 */
	private static void addSeries(HashMap dash, HashMap chart, ArrayList ydata, String label, int color) {
		ArrayList serdata = (ArrayList) chart.get("serdata");
		HashMap first = (HashMap) serdata.get(0);
		HashMap data = new HashMap();
		data.put("compname", label);
		data.put(Dashboardview.HV_POINTS, String.valueOf(ydata.size()));
		data.put(Dashboardview.HV_XDATA, first.get(Dashboardview.HV_XDATA));
		data.put(Dashboardview.HV_YDATA, ydata);
		data.put(Dashboardview.HV_POS_INDEX, first.get(Dashboardview.HV_POS_INDEX));
		serdata.add(data);

		ArrayList dataseries = (ArrayList) chart.get("dataseries");
		int seriesNum = dataseries.size() + 1;
		String colorValue = Dashboardview.legendColors[(color < 1 || color > 40 ? DEFAULT_STAT_COLOR : color) - 1];
		HashMap ser = new HashMap();
		if (!dataseries.isEmpty())
			ser.put("dataindex", ((HashMap) dataseries.get(0)).get("dataindex"));
		ser.put("seriesnum", new Integer(seriesNum));
		ser.put("lineindex", String.valueOf(seriesNum));
		ser.put("fillcolor", colorValue);
		ser.put("linecolor", colorValue);
		ser.put("symbolcolor", colorValue);
		ser.put("linewidth", "1");
		ser.put("seriesisshowing", "true");
		ser.put("serieslabel", label);
		ser.put("DISPLAY_NAME", label);
		dataseries.add(ser);
		chart.put(Dashboardview.HV_SERIES, String.valueOf(serdata.size()));

		ArrayList legend = (ArrayList) dash.get("legend");
		if (legend != null) {
			HashMap leg = new HashMap();
			String image = Dashboardview.legendImages[(color < 1 || color > 40 ? DEFAULT_STAT_COLOR : color) - 1];
			leg.put("legendimagename", image);
			leg.put("legendlabel", label);
			leg.put("unformatedlabel", label);
			legend.add(leg);
		}
	}

	/** The numeric points of the series; index[k] is the position of the k-th value. */
	private static double[] getValues(List ydata, int[] index) {
		double[] values = new double[ydata.size()];
		int n = 0;
		for (int i = 0; i < ydata.size(); i++) {
			Object v = ydata.get(i);
			if (v == null || HOLE.equals(v.toString()))
				continue;
			try {
				values[n] = Double.parseDouble(v.toString());
				index[n++] = i;
			} catch (NumberFormatException e) {
				// not a point
			}
		}
		double[] result = new double[n];
		System.arraycopy(values, 0, result, 0, n);
		return result;
	}

	private static ArrayList holes(int points) {
		ArrayList y = new ArrayList(points);
		for (int i = 0; i < points; i++)
			y.add(HOLE);
		return y;
	}

	/** The complete consecutive subgroups of the given size (a rest is left out). */
	static double[][] subgroups(double[] values, int size) {
		double[][] groups = new double[values.length / size][size];
		for (int g = 0; g < groups.length; g++)
			System.arraycopy(values, g * size, groups[g], 0, size);
		return groups;
	}

	static double mean(double[] values) {
		double sum = 0;
		for (int i = 0; i < values.length; i++)
			sum += values[i];
		return values.length == 0 ? 0 : sum / values.length;
	}

	/** Sample standard deviation (n - 1). */
	static double stdDev(double[] values) {
		if (values.length < 2)
			return 0;
		double mean = mean(values), sum = 0;
		for (int i = 0; i < values.length; i++)
			sum += (values[i] - mean) * (values[i] - mean);
		return Math.sqrt(sum / (values.length - 1));
	}

	static double range(double[] values) {
		double min = values[0], max = values[0];
		for (int i = 1; i < values.length; i++) {
			min = Math.min(min, values[i]);
			max = Math.max(max, values[i]);
		}
		return max - min;
	}

	private static double[] ranges(double[][] groups) {
		double[] r = new double[groups.length];
		for (int g = 0; g < groups.length; g++)
			r[g] = range(groups[g]);
		return r;
	}

	static double[] movingRanges(double[] values) {
		double[] mr = new double[Math.max(0, values.length - 1)];
		for (int i = 0; i < mr.length; i++)
			mr[i] = Math.abs(values[i + 1] - values[i]);
		return mr;
	}

	private static String or(String label, String name) {
		return label == null || label.trim().length() == 0 ? name : label;
	}

	private static String format(double value) {
		return String.valueOf(Math.round(value * 10000) / 10000.0);
	}
}
