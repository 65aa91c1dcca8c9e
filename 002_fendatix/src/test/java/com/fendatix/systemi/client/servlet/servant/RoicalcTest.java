/*
 * Posts the ROI calculator's form from a session that never signs on, then follows the redirect to
 * the result page and checks that the figures arrive unchanged, including one written with a blank
 * inside.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 61, public pages: the ROI calculator opens without a sign-on and hands its figures on to
 * the result page.
 */
public class RoicalcTest {

	@Test
	public void figuresReachTheResultWithoutSignOn() throws Exception {
		WebSession b = WebSession.open();
		WebSession.contains(b.page("Roicalc"), "name=\"a_budget\"", "action=\"Roicalc\"");

		b.post("Roicalc", "a_budget=500&a_spendms=100&a_spendpost=20&a_lose=90&a_save=60&a_benefit=150&a_roi=30&a_roipc=25&submit=Calculate");
		assertEquals(b.body, 302, b.status);
		// The redirect carries the posted figures as query parameters of Roiresult.
		assertTrue(b.location, b.location.contains("Roiresult?a_budget=500&a_spendms=100"));
		WebSession.contains(b.page(b.location), "<td>Benefit</td><td>150</td>", "<td>Return (%)</td><td>25</td>");
	}

	@Test
	public void aFigureWithABlankReachesTheResultWhole() throws Exception {
		WebSession b = WebSession.open();
		// 1+000 is form-encoded, so the server receives "1 000", and the result must show it whole
		// rather than cut at the blank.
		b.post("Roicalc", "a_budget=1+000&a_spendms=100&a_spendpost=20&a_lose=90&a_save=60&a_benefit=150&a_roi=30&a_roipc=25&submit=Calculate");
		WebSession.contains(b.page(b.location), "<td>Yearly compliance budget</td><td>1 000</td>");
	}
}
