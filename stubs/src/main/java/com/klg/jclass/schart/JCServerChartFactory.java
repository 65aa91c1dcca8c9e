/*
 * Stand-in for JClass server charts (com.klg.jclass.schart.JCServerChartFactory): builds a chart
 * from a string of HTML applet parameters <param name="..." value="...">. A value runs to the
 * last "> before the next <param (or the end), so values may hold HTML such as font tags.
 * Not the vendor's code. The parameters this stand-in reads (names are case-sensitive):
 *
 *   width, height                 image size in pixels (setSize overrides them)
 *   background, foreground        colours, #rrggbb or a java.awt.Color field name
 *   header.text, footer.text      text above and below the plot
 *   legend.visible                true shows the series labels at the right
 *   elevation                     non-zero draws bars and pies with a 3-D depth
 *   xaxis.* and yaxis.*           title.text, title.visible (true/false), min, max,
 *                                 annotationMethod (VALUE, VALUE_LABELS, TIME_LABELS, POINT_LABELS
 *                                 or 0..3), timeBase (a date java.util.Date(String) reads),
 *                                 timeUnit (SECONDS ... YEARS), timeFormat (SimpleDateFormat)
 *   [viewN.]chartType             PLOT (or LINE), SCATTER_PLOT, BAR, STACKING_BAR, AREA,
 *                                 STACKING_AREA, PIE, or the number of ChartDataView
 *   [viewN.]colors                series colours, comma separated
 *   [viewN.]data                  the data of view N (view 0 needs no prefix):
 *       ARRAY 'name' S P [POINT-LABELS 'l1' ... 'lP'] [SERIES-LABELS 's1' ... 'sS']
 *             x1 ... xP  y1,1 ... y1,P  ...  yS,1 ... yS,P       (one x row shared)
 *       GENERAL 'name' S P [labels as above]
 *             then per series: x1 ... xP y1 ... yP                 (own x values)
 *     Quoted texts use single quotes ('' is a quote). HOLE marks a missing value.
 * Views are numbered from 0 without gaps; parameters the stand-in does not know are ignored.
 */
package com.klg.jclass.schart;

import com.klg.jclass.chart.ChartDataView;
import com.klg.jclass.chart.ChartDataViewSeries;
import com.klg.jclass.chart.JCAxis;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JCServerChartFactory {
	public static JCServerChart makeServerChartFromString(String params, String base) {
		Map<String, String> p = parseParams(params);
		JCServerChart chart = new JCServerChart();
		chart.setSize(intOf(p.get("width"), 400), intOf(p.get("height"), 300));
		if (p.containsKey("background"))
			chart.background = color(p.get("background"));
		if (p.containsKey("foreground"))
			chart.foreground = color(p.get("foreground"));
		chart.header = p.getOrDefault("header.text", "");
		chart.footer = p.getOrDefault("footer.text", "");
		chart.legend = "true".equalsIgnoreCase(p.get("legend.visible"));
		chart.getChartArea().setElevation(doubleOf(p.get("elevation"), 0));
		axis(chart.getChartArea().getXAxis(0), "xaxis.", p);
		axis(chart.getChartArea().getYAxis(0), "yaxis.", p);
		for (int v = 0; ; v++) {
			String pre = "view" + v + ".";
			String data = p.get(pre + "data");
			if (data == null && v == 0) {
				pre = "";
				data = p.get("data");
			}
			if (data == null)
				break;
			ChartDataView view = parseData(data);
			view.setChartType(chartType(p.getOrDefault(pre + "chartType", p.get("view0.chartType"))));
			String colors = p.get(pre + "colors");
			if (colors != null)
				for (String c : colors.split(","))
					if (c.trim().length() > 0)
						view.getColors().add(color(c.trim()));
			chart.views.add(view);
		}
		return chart;
	}

	static Map<String, String> parseParams(String s) {
		Map<String, String> p = new LinkedHashMap<>();
		String open = "<param name=\"";
		int at = s.indexOf(open);
		while (at >= 0) {
			int nameEnd = s.indexOf('"', at + open.length());
			if (nameEnd < 0)
				break;
			String name = s.substring(at + open.length(), nameEnd);
			int next = s.indexOf(open, nameEnd);
			int stop = next < 0 ? s.length() : next;
			int vs = s.indexOf("value=\"", nameEnd);
			int ve = s.lastIndexOf("\">", stop);
			if (vs >= 0 && vs < stop && ve >= vs + 7)
				p.put(name, s.substring(vs + 7, ve));
			at = next;
		}
		return p;
	}

	private static void axis(JCAxis a, String pre, Map<String, String> p) {
		a.getTitle().setText(p.getOrDefault(pre + "title.text", ""));
		a.getTitle().setVisible("true".equals(p.get(pre + "title.visible")));
		String m = p.get(pre + "annotationMethod");
		if (m != null) {
			String[] names = { "VALUE", "VALUE_LABELS", "TIME_LABELS", "POINT_LABELS" };
			for (int i = 0; i < names.length; i++)
				if (names[i].equalsIgnoreCase(m.trim()))
					m = String.valueOf(i);
			a.setAnnotationMethod(intOf(m, 0));
		}
		String tb = p.get(pre + "timeBase");
		if (tb != null && tb.trim().length() > 0)
			a.setTimeBase(new Date(Date.parse(tb.trim())));
		String tu = p.get(pre + "timeUnit");
		if (tu != null)
			for (int i = 0; i < JCAxis.TIME_UNITS.length; i++)
				if (JCAxis.TIME_UNITS[i].equalsIgnoreCase(tu.trim()))
					a.setTimeUnit(i);
		a.setTimeFormat(p.get(pre + "timeFormat"));
		if (p.containsKey(pre + "min"))
			a.setMin(doubleOf(p.get(pre + "min"), 0));
		if (p.containsKey(pre + "max"))
			a.setMax(doubleOf(p.get(pre + "max"), 0));
	}

	static int chartType(String t) {
		if (t == null)
			return ChartDataView.PLOT;
		switch (t.trim().toUpperCase()) {
		case "PLOT": case "LINE": return ChartDataView.PLOT;
		case "SCATTER_PLOT": return ChartDataView.SCATTER_PLOT;
		case "BAR": return ChartDataView.BAR;
		case "STACKING_BAR": return ChartDataView.STACKING_BAR;
		case "AREA": return ChartDataView.AREA;
		case "STACKING_AREA": return ChartDataView.STACKING_AREA;
		case "PIE": return ChartDataView.PIE;
		default: return intOf(t, ChartDataView.PLOT);
		}
	}

	static ChartDataView parseData(String data) {
		List<String> t = tokens(data);
		boolean general = t.get(0).equalsIgnoreCase("GENERAL");
		if (!general && !t.get(0).equalsIgnoreCase("ARRAY"))
			throw new IllegalArgumentException("Chart data must start with ARRAY or GENERAL: " + data);
		ChartDataView view = new ChartDataView(t.get(1));
		int ns = Integer.parseInt(t.get(2)), np = Integer.parseInt(t.get(3));
		int i = 4;
		String[] seriesLabels = new String[ns];
		while (i < t.size() && (t.get(i).equalsIgnoreCase("POINT-LABELS") || t.get(i).equalsIgnoreCase("SERIES-LABELS"))) {
			boolean points = t.get(i).equalsIgnoreCase("POINT-LABELS");
			i++;
			for (int k = 0; k < (points ? np : ns); k++, i++)
				if (points)
					view.getPointLabels().add(t.get(i));
				else
					seriesLabels[k] = t.get(i);
		}
		double[] sharedX = null;
		if (!general) {
			sharedX = new double[np];
			for (int k = 0; k < np; k++)
				sharedX[k] = number(t.get(i++));
		}
		for (int s = 0; s < ns; s++) {
			double[] x = sharedX;
			if (general) {
				x = new double[np];
				for (int k = 0; k < np; k++)
					x[k] = number(t.get(i++));
			}
			double[] y = new double[np];
			for (int k = 0; k < np; k++)
				y[k] = number(t.get(i++));
			view.getSeries().add(new ChartDataViewSeries(seriesLabels[s] == null ? "Series " + (s + 1) : seriesLabels[s], x, y));
		}
		return view;
	}

	/** Words and 'quoted texts' ('' inside is a quote); a quoted text keeps no quotes. */
	static List<String> tokens(String s) {
		List<String> l = new ArrayList<>();
		int i = 0, n = s.length();
		while (i < n) {
			char c = s.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '\'') {
				StringBuilder b = new StringBuilder();
				i++;
				while (i < n) {
					if (s.charAt(i) == '\'') {
						if (i + 1 < n && s.charAt(i + 1) == '\'') {
							b.append('\'');
							i += 2;
							continue;
						}
						i++;
						break;
					}
					b.append(s.charAt(i++));
				}
				l.add(b.toString());
			} else {
				int st = i;
				while (i < n && !Character.isWhitespace(s.charAt(i)))
					i++;
				l.add(s.substring(st, i));
			}
		}
		return l;
	}

	static double number(String s) {
		return s.equalsIgnoreCase("HOLE") ? ChartDataViewSeries.HOLE : Double.parseDouble(s);
	}

	static int intOf(String s, int dflt) {
		try {
			return s == null ? dflt : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	static double doubleOf(String s, double dflt) {
		try {
			return s == null ? dflt : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	static Color color(String s) {
		s = s.trim();
		if (s.startsWith("#"))
			return Color.decode(s);
		try {
			return (Color) Color.class.getField(s).get(null);
		} catch (Exception e) {
			return Color.decode(s);
		}
	}
}
