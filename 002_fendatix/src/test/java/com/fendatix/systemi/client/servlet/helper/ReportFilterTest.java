/*
 * Unit-tests plain filter objects without a database or server. It covers how addNewParams
 * reconciles a filter's parameter list with the names and types taken from an edited expression.
 * It also covers how the static addParameter attaches a parameter to the filter whose id matches.
 * Last, it checks how ColorCondition.isExists counts only conditions that are not deleted,
 * optionally leaving one out.
 */
package com.fendatix.systemi.client.servlet.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The report wizard's filter list: the parameters follow the names in the edited expression.
 */
public class ReportFilterTest {

	/**
	 * Sets only the name and sequence; type and deleted flag keep their defaults.
	 */
	private static ReportFilterParameter param(String name, int seq) {
		ReportFilterParameter p = new ReportFilterParameter();
		p.setName(name);
		p.setSeq(seq);
		return p;
	}

	@Test
	public void newParamsKeepTheSameNamesAddNewOnesAndDeleteTheRest() {
		ReportFilter filter = new ReportFilter();
		ReportFilterParameter region = param("region", 1);
		ReportFilterParameter year = param("year", 2);
		// Wrapped in an ArrayList because addNewParams is expected to append to the list, growing
		// it from 2 to 3.
		filter.setParameters(new ArrayList(Arrays.asList(new Object[] { region, year })));

		// Names and types pair by position: "region" keeps its object and sequence 1 and gets type
		// 2. "year" is absent, so it stays in the list marked deleted. "site" is appended with
		// sequence -1.
		filter.addNewParams(new ArrayList(Arrays.asList(new Object[] { "region", "site" })),
			new ArrayList(Arrays.asList(new Object[] { "2", "1" })));

		List params = filter.getParameters();
		assertEquals(3, params.size());
		assertTrue(params.get(0) == region && !region.isDeleted() && region.getType() == 2 && region.getSeq() == 1);
		assertTrue(year.isDeleted());
		ReportFilterParameter site = (ReportFilterParameter) params.get(2);
		assertEquals("site", site.getName());
		assertEquals(-1, site.getSeq());
		assertFalse(site.isDeleted());
	}

	@Test
	public void parametersReadFromTheDatabaseJoinTheirFilterById() {
		ReportFilter a = new ReportFilter();
		a.setId(10);
		ReportFilter b = new ReportFilter();
		b.setId(11);
		List filters = Arrays.asList(new Object[] { a, b });
		// Id 11 matches filter b. Id 12 matches no filter, so q is attached nowhere, and a's
		// parameter list stays null rather than empty.
		ReportFilter.addParameter(11, param("p", 1), filters);
		ReportFilter.addParameter(12, param("q", 1), filters);
		assertEquals(null, a.getParameters());
		assertEquals(1, b.getParameters().size());
	}

	@Test
	public void aConditionNameIsTakenOnlyByAnotherLiveCondition() {
		ColorCondition red = new ColorCondition(1, "Red", "x > 1");
		ColorCondition old = new ColorCondition(2, "Old", "x < 0");
		old.setDeleted(true);
		List conds = Arrays.asList(new Object[] { red, old });
		// "Red" belongs to a live condition, so it counts as taken. Excluding red itself frees it,
		// and the deleted "Old" never counts.
		assertTrue(ColorCondition.isExists("Red", conds));
		assertFalse(ColorCondition.isExists("Red", conds, red));
		assertFalse(ColorCondition.isExists("Old", conds));
	}
}
