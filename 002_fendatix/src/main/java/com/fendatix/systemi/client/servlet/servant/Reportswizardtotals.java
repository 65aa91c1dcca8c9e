/*
 * Drives the totals step of the report wizard. producePageData lists the report columns that can
 * be totalled and the totals already chosen, each total encoded as "seq,func". validateFormData
 * parses those pairs back into the two parallel arrays stored on the bean. The previous and next
 * pages depend on the bean's report type.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.helper.ReportswizardBean;
import com.fendatix.systemi.client.util.ArrayUtils;

import java.util.HashMap;

public class Reportswizardtotals extends Reportswizard {

	private static final String CLASS_ID = "Reportswizardtotals";

	HashMap producePageData() {
		// take data from bean and put in hashmap

		ReportswizardBean wizbean = getWizardBean();

		HashMap hmap = new HashMap();

		setWizardTabs(wizbean, hmap);

		// cols holds 1-based column sequence numbers. names and colTypes are indexed by sequence
		// minus one, while colMeanings runs parallel to cols.
		int[] cols = wizbean.getColumnSeqArr();
		String[] names = wizbean.getMetricColumnNameArr();
		int[] grpCols = wizbean.getGroupBySeqArr();
		int[] totCols = wizbean.getColumnTotalsSeqArr();
		int[] totFuncs = wizbean.getColumnTotalsFuncArr();
		int reportType = wizbean.getReportType();

		int[] colMeanings = null;
		if (reportType == CROSSTAB_REPORT) {
			colMeanings = wizbean.getColumnMeaningArr();
			ArrayUtils.print(colMeanings, "colMeanings");
		}
		hmap.put("report_type", String.valueOf(reportType));

		int[] colTypes = wizbean.getMetricColumnTypeArr();

		// colTypes must be non-null here, unlike the other arrays.
		int l1 = colTypes.length;

		HashMap[] type = new HashMap[l1];
		for (int i = 0; i < colTypes.length; i++) {
			HashMap hashmap = new HashMap();
			hashmap.put("type", String.valueOf(colTypes[i]));
			type[i] = hashmap;
		}

		hmap.put("COLUMN_TYPE", type);

		if (cols != null) {
			// The list has one slot per report column; a skipped column leaves its slot null.
			HashMap[] col_list = new HashMap[cols.length];
			L1: for (int i = 0; i < cols.length; i++) {

				// skip columns of type 4; in cross tab reports also skip
				// columns not of meaning 3 or already totalled, in other
				// reports skip the grouping columns

				int colType = colTypes[cols[i] - 1];
				// Columns of type 4 are never offered for totals.
				if (colType != 4) {
					if (reportType == CROSSTAB_REPORT) {
						if (colMeanings[i] != DATA_COLUMN
								|| ArrayUtils.indexOf(totCols, cols[i]) != -1)
							continue;
					} else if (grpCols != null) {
						// The labelled continue drops a grouping column from the list entirely.
						for (int j = 0; j < grpCols.length; j++)
							if (grpCols[j] == cols[i])
								continue L1;
					}

					HashMap check = new HashMap(2);
					check.put("name", names[cols[i] - 1]);
					check.put("value", String.valueOf(cols[i]));
					col_list[i] = check;
				}
			}
			hmap.put("REPORT_COLUMNS", col_list);
		}

		if (totCols != null) {
			// totCols and totFuncs are read in parallel, so they must be the same length. For
			// example, totCols {3} and totFuncs {1} give the name "f(n)" built from column 3's
			// name and the value "3,1".
			HashMap[] tot_list = new HashMap[totFuncs.length];
			for (int i = 0; i < totFuncs.length; i++) {
				String cname = names[totCols[i] - 1];
				String fname = Reportswizard.getTotalFuncName(totFuncs[i]);
				String dispname = new StringBuffer().append(fname).append("(")
						.append(cname).append(")").toString();
				String values = new StringBuffer().append(totCols[i]).append(
						",").append(totFuncs[i]).toString();
				HashMap check = new HashMap(2);
				check.put("name", dispname);
				check.put("value", values);
				tot_list[i] = check;
			}
			hmap.put("TOTAL_COLUMNS", tot_list);
		}

		return hmap;
	}

	HashMap validateFormData() {
		// 1. Get data from parameters and put in wizard bean
		// 2. Validate the data
		// 3. If data is valid redirect to next page
		// 4. If data is not valid redisplay the page

		getSession();

		ReportswizardBean wizbean = getWizardBean();

		// Load tabs
		HashMap hmap = new HashMap();
		setWizardTabs(wizbean, hmap);

		// Each value has the form "seq,func"; for example, "3,1" gives cols[i] = 3 and types[i] =
		// 1. A malformed entry is logged and its slot stays 0.
		String[] secqs_and_types = getStringParameterValues("TOTAL_COLUMNS");
		int[] cols = null, types = null;
		// With no selection, cols and types stay null, and storing them below clears the bean's
		// totals.
		if (secqs_and_types != null && secqs_and_types.length > 0) {
			cols = new int[secqs_and_types.length];
			types = new int[secqs_and_types.length];

			for (int i = 0; i < secqs_and_types.length; i++) {
				String values = secqs_and_types[i];
				Logger.debug(CLASS_ID, "seqAndFunc :" + values, null);
				int pos = values.indexOf(',');
				if (pos != -1) {
					String seq = values.substring(0, pos);
					String chooser = values.substring(pos + 1);
					Logger.debug(CLASS_ID, "seq/func :" + seq
							+ "/" + chooser, null);
					try {
						cols[i] = Integer.parseInt(seq);
						types[i] = Integer.parseInt(chooser);
					} catch (NumberFormatException se) {
						Logger.error(CLASS_ID,
								"Invalid seq and func index", null);
					}
				} else {
					Logger.error(CLASS_ID, "Invalid seq and func index",
							null);
				}
			}
		}

		if (validateCurrPage(hmap)) {
			wizbean.setColumnTotalsSeqArr(cols);
			wizbean.setColumnTotalsFuncArr(types);

			String bclick = getStringParameterValue("button", "", 0);

			if (isSaveWizard(bclick)) {
				// producePageData builds a new map, so the save error is copied into it.
				if (!(saveWizardBean(hmap, bclick))) {
					String msg = (String) hmap.get("ERROR_MSG");
					HashMap namehash = producePageData();
					namehash.put("ERROR_MSG", msg);
					return namehash;
				}
			}
			// redirect to next page
			return null;
		} else {
			// redisplay the page
			return hmap;
		}
	}

	protected String getWizardCurrentPage() {
		return "Reportswizardtotals";
	}

	protected String getWizardPreviousPage() {
		// get report type from bean.
		// if group by then return Reportswizardgroup
		// if cross tab then return Reportswizardcrosstabcolumns
		// else return Reportswizardcolumns

		int reportType = getWizardBean().getReportType();

		if (reportType == GROUP_REPORT)
			return "Reportswizardgroup";
		else if (reportType == CROSSTAB_REPORT)
			return "Reportswizardcrosstabcolumns";
		return "Reportswizardcolumns";
	}

	protected String getWizardNextPage() {
		// Type 2 goes on to the headers page; every other type goes to the sort page.
		if (getWizardBean().getReportType() == 2)
			return "Reportswizardheaders";
		return "Reportswizardsort";
	}

	String getTemplateName() {
		return "myreports_wizard_totals_template.htmp";
	}
}
