/*
 * Stand-in for JClass server charts (com.klg.jclass.schart.JCServerChart): a plain Java2D
 * renderer, not the vendor's. It draws the data views (plot, scatter, bar, stacking bar, area,
 * stacking area, pie) with one shared x and y axis, a header, footer and legend, into PNG or
 * JPEG, and keeps the map area of every drawn point for ImageMapHandler. A view's colour handler
 * may recolour bars, markers and line segments. The chart is kept in the HTTP session, so the
 * model is Serializable and the image is made again when needed.
 */
package com.klg.jclass.schart;

import com.klg.jclass.chart.ChartDataView;
import com.klg.jclass.chart.ChartDataViewSeries;
import com.klg.jclass.chart.JCAxis;
import com.klg.jclass.chart.JCChartArea;
import com.klg.jclass.chart.JCDrawableColorHandler;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class JCServerChart implements Serializable {
	static final Color[] PALETTE = { new Color(0x33, 0x66, 0xCC), new Color(0xDC, 0x39, 0x12), new Color(0xFF, 0x99, 0x00),
			new Color(0x10, 0x96, 0x18), new Color(0x99, 0x00, 0x99), new Color(0x00, 0x99, 0xC6), new Color(0xDD, 0x44, 0x77),
			new Color(0x66, 0xAA, 0x00), new Color(0xB8, 0x2E, 0x2E), new Color(0x31, 0x63, 0x95), new Color(0x99, 0x44, 0x99),
			new Color(0x22, 0xAA, 0x99) };

	/** A drawn point's map area. */
	static class MapArea {
		final int view, series, point;
		final String shape, coords;

		MapArea(int view, int series, int point, String shape, String coords) {
			this.view = view;
			this.series = series;
			this.point = point;
			this.shape = shape;
			this.coords = coords;
		}
	}

	final List<ChartDataView> views = new ArrayList<>();
	private final JCChartArea chartArea = new JCChartArea();
	private String name = "";
	private int width = 400, height = 300;
	Color background = Color.white, foreground = Color.black;
	String header = "", footer = "";
	boolean legend;

	private transient BufferedImage image;
	private transient List<MapArea> areas, bandAreas;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSize(int width, int height) {
		this.width = Math.max(1, width);
		this.height = Math.max(1, height);
		image = null;
	}

	public List getDataView() {
		return views;
	}

	public ChartDataView getDataView(int i) {
		return views.get(i);
	}

	public JCChartArea getChartArea() {
		return chartArea;
	}

	/** Draws the chart now (the argument, an image type, is not used by this stand-in). */
	public void snapshot(int type) {
		render();
	}

	public ImageMapHandler getImageMapHandler() {
		return new ImageMapHandler(this);
	}

	public void encodeAsPNG(OutputStream out) throws IOException {
		render();
		ImageIO.write(image, "png", out);
	}

	public void encodeToJPEGFile(String path) throws IOException {
		render();
		if (!ImageIO.write(image, "jpeg", new File(path)))
			throw new IOException("No JPEG writer");
	}

	List<MapArea> mapAreas(int method) {
		render();
		return method == 1 ? bandAreas : areas;
	}

	// ---- drawing ----

	private Graphics2D g;
	private Rectangle plot;
	private double xMin, xMax, yMin, yMax;

	private static boolean hole(double v) {
		return v == ChartDataViewSeries.HOLE || Double.isNaN(v);
	}

	private static boolean isXY(ChartDataView v) {
		return v.getChartType() != ChartDataView.PIE;
	}

	private static boolean stacking(ChartDataView v) {
		return v.getChartType() == ChartDataView.STACKING_BAR || v.getChartType() == ChartDataView.STACKING_AREA;
	}

	private static boolean bars(ChartDataView v) {
		return v.getChartType() == ChartDataView.BAR || v.getChartType() == ChartDataView.STACKING_BAR;
	}

	static String plain(String html) {
		return html == null ? "" : html.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">");
	}

	private static Color seriesColor(ChartDataView v, int s) {
		return s < v.getColors().size() ? v.getColors().get(s) : PALETTE[s % PALETTE.length];
	}

	private synchronized void render() {
		if (image != null)
			return;
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		areas = new ArrayList<>();
		bandAreas = new ArrayList<>();
		g = image.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(background);
			g.fillRect(0, 0, width, height);
			g.setFont(new Font("Dialog", Font.PLAIN, 11));
			FontMetrics fm = g.getFontMetrics();
			int top = 5, bottom = height - 5, right = width - 5, left = 5;
			g.setColor(foreground);
			if (header.length() > 0) {
				g.drawString(plain(header), (width - fm.stringWidth(plain(header))) / 2, top + fm.getAscent());
				top += fm.getHeight() + 4;
			}
			if (footer.length() > 0) {
				g.drawString(plain(footer), (width - fm.stringWidth(plain(footer))) / 2, bottom - fm.getDescent());
				bottom -= fm.getHeight() + 4;
			}
			if (legend)
				right = drawLegend(fm, top, right);
			boolean xy = false;
			for (ChartDataView v : views)
				xy |= isXY(v);
			if (xy) {
				JCAxis xa = chartArea.getXAxis(0), ya = chartArea.getYAxis(0);
				if (ya.getTitle().isVisible() && ya.getTitle().getText().length() > 0) {
					drawVertical(plain(ya.getTitle().getText()), left + fm.getAscent(), (top + bottom) / 2);
					left += fm.getHeight() + 2;
				}
				if (xa.getTitle().isVisible() && xa.getTitle().getText().length() > 0) {
					String t = plain(xa.getTitle().getText());
					g.drawString(t, (left + right - fm.stringWidth(t)) / 2, bottom - fm.getDescent());
					bottom -= fm.getHeight() + 2;
				}
				ranges();
				int yLabelW = 0;
				for (double t : ticks(yMin, yMax))
					yLabelW = Math.max(yLabelW, fm.stringWidth(number(t)));
				plot = new Rectangle(left + yLabelW + 6, top + 4, Math.max(10, right - left - yLabelW - 10), Math.max(10, bottom - top - fm.getHeight() - 10));
				drawAxes(fm);
			} else
				plot = new Rectangle(left, top, Math.max(10, right - left), Math.max(10, bottom - top));
			for (int v = 0; v < views.size(); v++) {
				ChartDataView view = views.get(v);
				if (!isXY(view))
					drawPies(v, view);
				else if (bars(view))
					drawBars(v, view);
				else
					drawLines(v, view);
			}
		} finally {
			g.dispose();
			g = null;
		}
	}

	private int drawLegend(FontMetrics fm, int top, int right) {
		int w = 0;
		for (ChartDataView v : views)
			for (Object o : v.getSeries())
				w = Math.max(w, fm.stringWidth(plain(((ChartDataViewSeries) o).getLabel())));
		int x = right - w - 16, y = top + 4;
		for (ChartDataView v : views)
			for (int s = 0; s < v.getSeries().size(); s++) {
				g.setColor(seriesColor(v, s));
				g.fillRect(x, y + 2, 10, 10);
				g.setColor(foreground);
				g.drawString(plain(v.getSeries(s).getLabel()), x + 14, y + fm.getAscent());
				y += fm.getHeight() + 2;
			}
		return x - 8;
	}

	private void drawVertical(String s, int x, int cy) {
		Graphics2D r = (Graphics2D) g.create();
		r.rotate(-Math.PI / 2, x, cy);
		r.drawString(s, x - r.getFontMetrics().stringWidth(s) / 2, cy);
		r.dispose();
	}

	/** The x and y ranges over all plotted views, then the axis limits. */
	private void ranges() {
		xMin = Double.MAX_VALUE;
		xMax = -Double.MAX_VALUE;
		yMin = 0;
		yMax = 0;
		boolean anyBar = false, anyY = false;
		for (ChartDataView v : views) {
			if (!isXY(v))
				continue;
			anyBar |= bars(v);
			int n = 0;
			for (Object o : v.getSeries())
				n = Math.max(n, ((ChartDataViewSeries) o).getLastPoint() + 1);
			for (int p = 0; p < n; p++) {
				double sum = 0;
				for (Object o : v.getSeries()) {
					ChartDataViewSeries s = (ChartDataViewSeries) o;
					if (p > s.getLastPoint() || hole(s.getY(p)))
						continue;
					xMin = Math.min(xMin, s.getX(p));
					xMax = Math.max(xMax, s.getX(p));
					double y = stacking(v) ? (sum += s.getY(p)) : s.getY(p);
					if (!anyY) {
						yMin = Math.min(0, y);
						yMax = Math.max(0, y);
						anyY = true;
					}
					yMin = Math.min(yMin, y);
					yMax = Math.max(yMax, y);
				}
			}
		}
		if (xMin > xMax) {
			xMin = 0;
			xMax = 1;
		}
		if (anyBar) {
			double half = minStep() / 2;
			xMin -= half;
			xMax += half;
		}
		if (xMax == xMin) {
			xMin -= 1;
			xMax += 1;
		}
		if (yMax == yMin)
			yMax = yMin + 1;
		else
			yMax += (yMax - yMin) * 0.05;
		JCAxis xa = chartArea.getXAxis(0), ya = chartArea.getYAxis(0);
		if (xa.getMin() != null) xMin = xa.getMin();
		if (xa.getMax() != null) xMax = xa.getMax();
		if (ya.getMin() != null) yMin = ya.getMin();
		if (ya.getMax() != null) yMax = ya.getMax();
	}

	private double minStep() {
		TreeSet<Double> xs = new TreeSet<>();
		for (ChartDataView v : views)
			if (isXY(v))
				for (Object o : v.getSeries()) {
					ChartDataViewSeries s = (ChartDataViewSeries) o;
					for (int p = 0; p <= s.getLastPoint(); p++)
						xs.add(s.getX(p));
				}
		double step = Double.MAX_VALUE, prev = Double.NaN;
		for (double x : xs) {
			if (!Double.isNaN(prev) && x - prev > 0)
				step = Math.min(step, x - prev);
			prev = x;
		}
		return step == Double.MAX_VALUE ? 1 : step;
	}

	private int px(double x) {
		return plot.x + (int) Math.round((x - xMin) / (xMax - xMin) * plot.width);
	}

	private int py(double y) {
		return plot.y + plot.height - (int) Math.round((y - yMin) / (yMax - yMin) * plot.height);
	}

	private static List<Double> ticks(double lo, double hi) {
		double range = hi - lo, raw = range / 5, mag = Math.pow(10, Math.floor(Math.log10(raw)));
		double step = raw / mag < 1.5 ? mag : raw / mag < 3 ? 2 * mag : raw / mag < 7 ? 5 * mag : 10 * mag;
		List<Double> l = new ArrayList<>();
		for (double t = Math.ceil(lo / step) * step; t <= hi + step * 1e-9; t += step)
			l.add(Math.abs(t) < step * 1e-9 ? 0 : t);
		return l;
	}

	private static String number(double v) {
		return new DecimalFormat("#,##0.###").format(v);
	}

	private void drawAxes(FontMetrics fm) {
		g.setColor(foreground);
		g.drawRect(plot.x, plot.y, plot.width, plot.height);
		for (double t : ticks(yMin, yMax)) {
			int y = py(t);
			g.setColor(new Color(0xE0, 0xE0, 0xE0));
			g.drawLine(plot.x + 1, y, plot.x + plot.width - 1, y);
			g.setColor(foreground);
			g.drawLine(plot.x - 3, y, plot.x, y);
			String s = number(t);
			g.drawString(s, plot.x - 5 - fm.stringWidth(s), y + fm.getAscent() / 2);
		}
		JCAxis xa = chartArea.getXAxis(0);
		int ly = plot.y + plot.height + fm.getAscent() + 3;
		if (xa.getAnnotationMethod() == JCAxis.POINT_LABELS) {
			ChartDataView v = firstXY();
			if (v != null && !v.getSeries().isEmpty()) {
				ChartDataViewSeries s = v.getSeries(0);
				int lastEnd = Integer.MIN_VALUE;
				for (int p = 0; p <= s.getLastPoint() && p < v.getPointLabels().size(); p++) {
					String l = plain(String.valueOf(v.getPointLabels().get(p)));
					int x = px(s.getX(p)), w = fm.stringWidth(l);
					g.drawLine(x, plot.y + plot.height, x, plot.y + plot.height + 3);
					if (x - w / 2 > lastEnd) {
						g.drawString(l, x - w / 2, ly);
						lastEnd = x + w / 2 + 4;
					}
				}
			}
			return;
		}
		SimpleDateFormat df = null;
		if (xa.getAnnotationMethod() == JCAxis.TIME_LABELS)
			df = new SimpleDateFormat(xa.getTimeFormat() != null ? xa.getTimeFormat()
					: xa.getTimeUnit() <= 2 ? "MM/dd HH:mm" : xa.getTimeUnit() <= 4 ? "MM/dd/yy" : "MMM yyyy");
		int lastEnd = Integer.MIN_VALUE;
		for (double t : ticks(xMin, xMax)) {
			int x = px(t);
			String l = df != null ? df.format(xa.valueToDate(t)) : number(t);
			int w = fm.stringWidth(l);
			g.drawLine(x, plot.y + plot.height, x, plot.y + plot.height + 3);
			if (x - w / 2 > lastEnd) {
				g.drawString(l, x - w / 2, ly);
				lastEnd = x + w / 2 + 4;
			}
		}
	}

	private ChartDataView firstXY() {
		for (ChartDataView v : views)
			if (isXY(v))
				return v;
		return null;
	}

	private static Color handlerColor(JCDrawableColorHandler h, double x, double y, Color dflt) {
		Color c = h == null ? null : h.getColor(x, y);
		return c == null ? dflt : c;
	}

	private static String rect(int x1, int y1, int x2, int y2) {
		return Math.min(x1, x2) + "," + Math.min(y1, y2) + "," + Math.max(x1, x2) + "," + Math.max(y1, y2);
	}

	private void drawBars(int vi, ChartDataView v) {
		int ns = v.getSeries().size();
		int depth = chartArea.getElevation() != 0 ? 6 : 0;
		double step = minStep();
		double groupW = step * 0.8, barW = stacking(v) ? groupW : groupW / Math.max(1, ns);
		int n = 0;
		for (int s = 0; s < ns; s++)
			n = Math.max(n, v.getSeries(s).getLastPoint() + 1);
		for (int p = 0; p < n; p++) {
			double base = 0;
			for (int s = 0; s < ns; s++) {
				ChartDataViewSeries ser = v.getSeries(s);
				if (p > ser.getLastPoint() || hole(ser.getY(p)))
					continue;
				double x = ser.getX(p), y = ser.getY(p);
				double left = stacking(v) ? x - groupW / 2 : x - groupW / 2 + s * barW;
				double from = stacking(v) ? base : Math.max(0, yMin), to = stacking(v) ? base + y : y;
				if (stacking(v))
					base += y;
				int x1 = px(left), x2 = Math.max(x1 + 1, px(left + barW)), y1 = py(from), y2 = py(to);
				Color c = handlerColor(v.getColorHandler(), x, y, seriesColor(v, s));
				if (depth > 0) {
					g.setColor(c.darker());
					int top = Math.min(y1, y2);
					g.fillPolygon(new int[] { x1, x1 + depth, x2 + depth, x2 }, new int[] { top, top - depth, top - depth, top }, 4);
					g.fillPolygon(new int[] { x2, x2 + depth, x2 + depth, x2 }, new int[] { top, top - depth, Math.max(y1, y2) - depth, Math.max(y1, y2) }, 4);
				}
				g.setColor(c);
				g.fillRect(x1, Math.min(y1, y2), x2 - x1, Math.abs(y2 - y1));
				g.setColor(foreground);
				g.drawRect(x1, Math.min(y1, y2), x2 - x1, Math.abs(y2 - y1));
				MapArea a = new MapArea(vi, s, p, "rect", rect(x1, y1, x2 + depth, y2 - (y2 <= y1 ? depth : 0)));
				areas.add(a);
				bandAreas.add(a);
			}
		}
	}

	private void drawLines(int vi, ChartDataView v) {
		int type = v.getChartType();
		int ns = v.getSeries().size();
		double[] sums = null;
		for (int s = 0; s < ns; s++) {
			ChartDataViewSeries ser = v.getSeries(s);
			int n = ser.getLastPoint() + 1;
			if (sums == null || sums.length < n) {
				double[] bigger = new double[n];
				if (sums != null)
					System.arraycopy(sums, 0, bigger, 0, sums.length);
				sums = bigger;
			}
			double[] lower = sums.clone();
			int[] xs = new int[n], ys = new int[n], ybase = new int[n];
			boolean[] ok = new boolean[n];
			for (int p = 0; p < n; p++) {
				ok[p] = !hole(ser.getY(p));
				double y = ok[p] ? ser.getY(p) : 0;
				double top = type == ChartDataView.STACKING_AREA ? lower[p] + y : y;
				xs[p] = px(ser.getX(p));
				ys[p] = py(top);
				ybase[p] = py(type == ChartDataView.STACKING_AREA ? lower[p] : Math.max(0, yMin));
				if (type == ChartDataView.STACKING_AREA)
					sums[p] = top;
			}
			Color c = seriesColor(v, s);
			if (type == ChartDataView.AREA || type == ChartDataView.STACKING_AREA) {
				Polygon poly = new Polygon();
				for (int p = 0; p < n; p++)
					if (ok[p])
						poly.addPoint(xs[p], ys[p]);
				for (int p = n - 1; p >= 0; p--)
					if (ok[p])
						poly.addPoint(xs[p], ybase[p]);
				g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 200));
				g.fillPolygon(poly);
			}
			if (type != ChartDataView.SCATTER_PLOT) {
				g.setStroke(new BasicStroke(2f));
				for (int p = 1; p < n; p++)
					if (ok[p] && ok[p - 1]) {
						Color sc = v.getColorHandler() == null ? null
								: v.getColorHandler().getColor(ser.getX(p - 1), ser.getY(p - 1), ser.getX(p), ser.getY(p));
						g.setColor(sc == null ? c : sc);
						g.drawLine(xs[p - 1], ys[p - 1], xs[p], ys[p]);
					}
				g.setStroke(new BasicStroke(1f));
			}
			for (int p = 0; p < n; p++) {
				if (!ok[p])
					continue;
				g.setColor(handlerColor(v.getColorHandler(), ser.getX(p), ser.getY(p), c));
				g.fillRect(xs[p] - 3, ys[p] - 3, 7, 7);
				MapArea a = new MapArea(vi, s, p, "rect", rect(xs[p] - 4, ys[p] - 4, xs[p] + 4, ys[p] + 4));
				areas.add(a);
				// the band of a point reaches half way to its neighbours, from its line to its base
				int l = p > 0 && ok[p - 1] ? (xs[p - 1] + xs[p]) / 2 : xs[p] - 4;
				int r = p < n - 1 && ok[p + 1] ? (xs[p] + xs[p + 1]) / 2 : xs[p] + 4;
				int yl = p > 0 && ok[p - 1] ? (ys[p - 1] + ys[p]) / 2 : ys[p], yr = p < n - 1 && ok[p + 1] ? (ys[p] + ys[p + 1]) / 2 : ys[p];
				int bl = p > 0 && ok[p - 1] ? (ybase[p - 1] + ybase[p]) / 2 : ybase[p], br = p < n - 1 && ok[p + 1] ? (ybase[p] + ybase[p + 1]) / 2 : ybase[p];
				bandAreas.add(type == ChartDataView.AREA || type == ChartDataView.STACKING_AREA
						? new MapArea(vi, s, p, "poly", l + "," + yl + "," + xs[p] + "," + ys[p] + "," + r + "," + yr + "," + r + "," + br + "," + xs[p] + "," + ybase[p] + "," + l + "," + bl)
						: a);
			}
		}
	}

	/** One pie per point; its slices are the series. */
	private void drawPies(int vi, ChartDataView v) {
		int ns = v.getSeries().size(), n = 0;
		for (int s = 0; s < ns; s++)
			n = Math.max(n, v.getSeries(s).getLastPoint() + 1);
		if (n == 0)
			return;
		int depth = chartArea.getElevation() != 0 ? 8 : 0;
		int cellW = plot.width / n, d = Math.max(10, Math.min(cellW, plot.height - depth) - 10);
		for (int p = 0; p < n; p++) {
			double total = 0;
			for (int s = 0; s < ns; s++)
				if (p <= v.getSeries(s).getLastPoint() && !hole(v.getSeries(s).getY(p)))
					total += Math.abs(v.getSeries(s).getY(p));
			if (total == 0)
				continue;
			int cx = plot.x + cellW * p + cellW / 2, cy = plot.y + (plot.height - depth) / 2;
			double start = 90;
			for (int s = 0; s < ns; s++) {
				ChartDataViewSeries ser = v.getSeries(s);
				if (p > ser.getLastPoint() || hole(ser.getY(p)))
					continue;
				double extent = Math.abs(ser.getY(p)) / total * 360;
				Color c = handlerColor(v.getColorHandler(), ser.getX(p), ser.getY(p), seriesColor(v, s));
				if (depth > 0) {
					g.setColor(c.darker());
					g.fillArc(cx - d / 2, cy - d / 2 + depth, d, d, (int) Math.round(start), (int) Math.round(extent));
				}
				g.setColor(c);
				g.fillArc(cx - d / 2, cy - d / 2, d, d, (int) Math.round(start), (int) Math.round(extent));
				StringBuilder co = new StringBuilder(cx + "," + cy);
				for (double a = start; ; a += 10) {
					double aa = Math.toRadians(Math.min(a, start + extent));
					co.append(',').append(cx + (int) Math.round(Math.cos(aa) * d / 2)).append(',').append(cy - (int) Math.round(Math.sin(aa) * d / 2));
					if (a >= start + extent)
						break;
				}
				MapArea ma = new MapArea(vi, s, p, "poly", co.toString());
				areas.add(ma);
				bandAreas.add(ma);
				start += extent;
			}
		}
	}
}
