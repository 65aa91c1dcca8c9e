/*
 * Checks Dashboardcontrolchartutil against a dashboard map built by hand. chartOf nests one series
 * of y values under chartdata and serdata and adds an empty legend. stat gives one statistic row,
 * and applyStatistic appends its series to that same map. series and y then read the values back
 * as strings, while runTests is called directly with one flag for each of three run rules.
 */
package com.fendatix.systemi.client.servlet.servant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/**
 * The control chart lines drawn over a presentation's first series.
 */
public class DashboardcontrolchartutilTest {

	/**
	 * Every list is a mutable copy because applyStatistic adds series and legend entries to them
	 * and puts the series count into the chart map.
	 */
	private static HashMap chartOf(String[] y) {
		HashMap serie = new HashMap();
		serie.put("ydata", new ArrayList(Arrays.asList(y)));
		serie.put("xdata", new ArrayList());
		HashMap chart = new HashMap();
		chart.put("serdata", new ArrayList(Arrays.asList(new Object[] { serie })));
		chart.put("dataseries", new ArrayList(Arrays.asList(new Object[] { new HashMap() })));
		HashMap dash = new HashMap();
		dash.put("chartdata", new ArrayList(Arrays.asList(new Object[] { chart })));
		dash.put("legend", new ArrayList());
		return dash;
	}

	/**
	 * Only the lookup code, the subgroup size and the first test vary; the colour is fixed and the
	 * other fields are empty strings rather than absent keys.
	 */
	private static HashMap stat(String code, String subgroupSize, String test1) {
		HashMap s = new HashMap();
		s.put("LOOKUP_CODE", code);
		s.put("COLOR", "3");
		s.put("CONSTANT", "");
		s.put("LABEL", "");
		s.put("SUBGROUP_SIZE", subgroupSize);
		s.put("LOWER_SPEC_LIMIT", "");
		s.put("UPPER_SPEC_LIMIT", "");
		s.put("TEST1", test1);
		s.put("TEST2", "");
		s.put("TEST3", "");
		return s;
	}

	private static List series(HashMap dash) {
		return (List) ((HashMap) ((List) dash.get("chartdata")).get(0)).get("serdata");
	}

	private static String y(HashMap dash, int serie, int point) {
		return ((List) ((HashMap) series(dash).get(serie)).get("ydata")).get(point).toString();
	}

	@Test
	public void anXBarChartPlotsSubgroupMeansWithLimitsFromTheMeanRange() {
		HashMap dash = chartOf(new String[] { "1", "3", "2", "4", "HOLE", "3", "5" });
		HashMap chart = (HashMap) ((List) dash.get("chartdata")).get(0);
		List values = (List) ((HashMap) series(dash).get(0)).get("ydata");
		// Statistic code 4 with subgroups of two; the HOLE value is skipped when points are
		// grouped, so the last pair is (3,5).
		Dashboardcontrolchartutil.applyStatistic(dash, chart, values, stat("4", "2", ""));
		// subgroups (1,3) (2,4) (3,5): means 2, 3, 4 at the points 1, 3, 6; ranges 2 -> R-bar 2
		assertEquals("HOLE", y(dash, 1, 0));
		// Series 1 holds each mean at the last point of its subgroup and HOLE at every other
		// point.
		assertEquals("2.0", y(dash, 1, 1));
		assertEquals("4.0", y(dash, 1, 6));
		// Series 2 is the centre line, the mean of 2, 3 and 4. Series 3 and 4 are 3 ± 1.880 × 2,
		// that is 6.76 and −0.76.
		assertEquals(3.0, Double.parseDouble(y(dash, 2, 0)), 1e-9);
		assertEquals(3 + 1.880 * 2, Double.parseDouble(y(dash, 3, 0)), 1e-9);
		assertEquals(3 - 1.880 * 2, Double.parseDouble(y(dash, 4, 0)), 1e-9);
		// One data series plus four added series gives 5.
		assertEquals("5", chart.get("series"));
		assertEquals(4, ((List) dash.get("legend")).size());
	}

	@Test
	public void runTestsMarkPointsBeyondALimitNineOnOneSideAndSixSteadilyRising() {
		double[] v = { 0, 5, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 3, 4, 5, 6 };
		// With limits of ±4 around 0, points 1 (5), 14 (5) and 15 (6) are beyond. Point 13, at
		// exactly 4, is not.
		boolean[] beyond = Dashboardcontrolchartutil.runTests(v, 0, 4, -4, new boolean[] { true, false, false });
		assertTrue(beyond[1] && beyond[14] && beyond[15] && !beyond[13]);
		// The limits are wide, so only the one-side rule acts. Points 1 to 9 are the first nine
		// above 0, so point 9 is marked and point 8 is not.
		boolean[] side = Dashboardcontrolchartutil.runTests(v, 0, 10, -10, new boolean[] { false, true, false });
		assertFalse(side[8]);
		assertTrue(side[9]);
		// Points 10 to 15 rise from 1 to 6. Point 14 closes only five rising points, because
		// points 9 and 10 are equal.
		boolean[] trend = Dashboardcontrolchartutil.runTests(v, 0, 10, -10, new boolean[] { false, false, true });
		assertFalse(trend[14]);
		assertTrue(trend[15]);
	}
}
