package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.helper.ReportswizardBean;
import com.fendatix.systemi.client.util.ArrayUtils;

import java.util.HashMap;

/**
 * Class that implements the form, application and validation logic for
 * report wizard's Sort Page.
 */
public class Reportswizardsort extends Reportswizard {
	private static final String CLASS_ID = "Reportswizardsort";

	// ************************************************************************
	// Fill Page Logic
	//
	// Fills some internal data structures and provide the templating module
	// with HashMap objects necessary to display a form pre-filled with the
	// correct values to begin with.
	// ************************************************************************
	HashMap producePageData() {
		ReportswizardBean bean = getWizardBean();
		HashMap templateData = new HashMap();
		setWizardTabs(bean, templateData);

		// Load initial values into the page controls
		fillList(templateData, bean.getMetricColumnNameArr(),
				bean.getMetricColumnTypeArr(), bean.getColumnSeqArr(),
				bean.getColumnSortArr(), bean.getColumnSortDirArr(),
				bean.getGroupBySeqArr());

		return (templateData);
	}

	/**
	 * Populates the values of the sort list and reports list boxes on the sort
	 * page.
	 */
	private static void fillList(HashMap templateData, String[] metricCol,
			int[] metricColType, int[] columnSeqArr, int[] colSortArr,
			int[] colSortDirArr, int[] groupBy) {

		// Populate the sort list
		if (colSortArr != null) {
			// The array is sized for every sort column, so group-by columns leave null slots at
			// their positions.
			HashMap result[] = new HashMap[colSortArr.length];
			for (int i = 0; i < colSortArr.length; i++) {
				// Do not want to include group by columns in the sort list
				if (ArrayUtils.indexOf(groupBy, colSortArr[i]) == -1) {
					HashMap m = new HashMap();
					m.put("name", metricCol[colSortArr[i] - 1]);
					int aux = colSortArr[i];
					// Descending sort is sent as a negative sequence
					if (colSortDirArr[i] == 2)
						aux *= -1;
					m.put("value", String.valueOf(aux));
					result[i] = m;
				}
			}
			templateData.put("SORT_COLUMNS", result);
		}

		// What is available in the report? (Columns of type 4 are left out)
		if (columnSeqArr != null) {
			// REPORT_COLUMNS offers report columns that are not already in the sort list. Columns
			// of type 4 and columns already sorted leave null slots.
			HashMap result[] = new HashMap[columnSeqArr.length];
			for (int i = 0; i < columnSeqArr.length; i++) {
				if (metricColType[columnSeqArr[i] - 1] != 4) {
					// Let's check sort columns first
					boolean colFound = false;
					for (int j = 0; colSortArr != null && j < colSortArr.length; j++) {
						if (colSortArr[j] == columnSeqArr[i]) {
							colFound = true;
							break;
						}
					}
					// Is not in sort list, just add it to this list
					if (!colFound) {
						HashMap m = new HashMap();
						m.put("name", metricCol[columnSeqArr[i] - 1]);
						m.put("value", String.valueOf(columnSeqArr[i]));
						result[i] = m;
					}
				}
			}
			templateData.put("REPORT_COLUMNS", result);
		}
	}

	// ************************************************************************
	// Form Validation Logic
	//
	// Validates the correctness of form input entered by the user on the Sort
	// Page. If the input is incorrect controls are populated with the
	// corrected data and an error message is shown to the user highlighting
	// the missing field(s). If the input is valid then the user is either
	// directed to the next page of the report wizard or directed to the
	// detailed report page whichever the user requested.
	// ************************************************************************
	HashMap validateFormData() {
		getSession();
		ReportswizardBean bean = getWizardBean();
		HashMap templateData = new HashMap();
		setWizardTabs(bean, templateData);

		String[] metricCol = bean.getMetricColumnNameArr();
		int[] metricColType = bean.getMetricColumnTypeArr();
		int[] columnSeqArr = bean.getColumnSeqArr();
		int[] groupBy = bean.getGroupBySeqArr();
		int[] groupByDir = bean.getColumnSortDirArr();
		int[] groupDirs = null;
		// The group-by directions are taken as the first groupBy.length entries of the stored sort
		// direction array. That array must therefore be non-null and at least that long, or
		// arraycopy throws.
		if (groupBy != null) {
			groupDirs = new int[groupBy.length];
			System.arraycopy(groupByDir, 0, groupDirs, 0, groupBy.length);
		}

		int[] sortColSeqsAndDirs = getIntParameterValues("SORT_COLUMNS", 0);
		int[] sortColSeqs = null;
		int[] sortColDirs = null;
		if (sortColSeqsAndDirs != null && sortColSeqsAndDirs.length > 0) {
			sortColSeqs = new int[sortColSeqsAndDirs.length];
			sortColDirs = new int[sortColSeqsAndDirs.length];
			Logger.debug(CLASS_ID, "sortColSeqsAndDirs length :"
					+ sortColSeqsAndDirs.length, null);
			for (int i = 0; i < sortColSeqsAndDirs.length; i++) {
				Logger.debug(CLASS_ID, "sortColSeqsAndDirs[" + i + "]:"
						+ sortColSeqsAndDirs[i], null);
				// Negative values decode back to a sequence and direction 2; for example, -5
				// becomes sequence 5, descending. Values of zero or above are ascending.
				if (sortColSeqsAndDirs[i] < 0) {
					sortColSeqs[i] = sortColSeqsAndDirs[i] * -1;
					sortColDirs[i] = 2;
				} else {
					sortColSeqs[i] = sortColSeqsAndDirs[i];
					sortColDirs[i] = 1;
				}
			}
		}

		// Has to merge group by columns into sort list
		if (groupBy != null) {
			int[] grSeq = ArrayUtils.mergeArrays(groupBy, sortColSeqs);
			int[] grDirs = ArrayUtils.mergeArrays(groupDirs, sortColDirs);
			sortColSeqs = grSeq;
			sortColDirs = grDirs;
		}
		ArrayUtils.print(sortColSeqs, "sortColSeqs");
		ArrayUtils.print(sortColDirs, "sortColDirs");

		// On failure the lists are refilled from the posted, merged values, and the bean is not
		// changed.
		if (!validateCurrPage(templateData)) {
			fillList(templateData, metricCol, metricColType, columnSeqArr,
					sortColSeqs, sortColDirs, groupBy);
			return (templateData);
		}

		// Set user edited changes to the bean
		bean.setColumnSortArr(sortColSeqs);
		bean.setColumnSortDirArr(sortColDirs);

		String btnVal = getStringParameterValue("button", "", 0);
		if (isSaveWizard(btnVal)) {
			if (!saveWizardBean(templateData, btnVal)) {
				// producePageData returns a new map, so the save error is carried over by hand.
				String errMsg = (String) templateData.get("ERROR_MSG");
				templateData = producePageData();
				templateData.put("ERROR_MSG", errMsg);
				return templateData;
			}
		}
		// Returning null tells the caller to move to the next page.
		return null; // Redirect to the next page
	}

	// ************************************************************************
	// Configuration Methods
	// ************************************************************************
	String getTemplateName() {
		return "myreports_wizard_sort_template.htmp";
	}

	protected String getWizardCurrentPage() {
		return CLASS_ID;
	}

	protected String getWizardPreviousPage() {
		return "Reportswizardtotals";
	}

	protected String getWizardNextPage() {
		return "Reportswizardheaders";
	}
}
