/*
 * Builds and checks the report wizard's Headers page. producePageData takes the column arrays from
 * the wizard bean and passes them to loadHeadersResult, which makes one template map per selected
 * column and a list of totals rows. validateFormData reads the posted labels, sizes, alignments,
 * display codes and URL labels, and checks them with validateCurrPage. If a check fails, it
 * redraws the page with the user's input, or from the bean when no labels were posted. If all
 * checks pass, it writes the input to the bean, saves the wizard if the button asks for it, and
 * returns null so the caller moves on.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.helper.ReportswizardBean;
import com.fendatix.systemi.client.servlet.helper.ReportswizardDataAccess;
import com.fendatix.systemi.client.util.GPFormatter;

import java.util.HashMap;

/**
 * Class that implements the form, application and validation logic for
 * report wizard's Headers Page.
 */
public class Reportswizardheaders extends Reportswizard {
	/**
	 * Returned as this page's wizard name and used as the log tag.
	 */
	private static final String CLASS_ID = "Reportswizardheaders";
	static final String ERROR_BLANK = "ERROR_BLANK";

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
		int[] columnSeqArr = bean.getColumnSeqArr();
		int[] colTypeArr = bean.getMetricColumnTypeArr();
		String[] metricColumnNameArr = bean.getMetricColumnNameArr();
		String[] colLabelArr = bean.getColLabelArr();
		int[] colSizeArr = bean.getColSizeArr();
		int[] colAlignArr = bean.getColAlignArr();
		String[] displayCodeArr = bean.getDisplayFormatArr();
		String[] urlLabelsArr = bean.getUrlLabelsArr();

		// Column sequences are 1-based indexes into the metric names, so sequences {3,1} over
		// names {A,B,C} give cols {C,A}.
		String[] cols = new String[columnSeqArr.length];
		for (int i = 0; i < columnSeqArr.length; i++)
			cols[i] = metricColumnNameArr[columnSeqArr[i] - 1];

		// loadHeadersResult reads labels, sizes, alignments, display codes and URL labels by
		// position, so each bean array must be at least as long as columnSeqArr.
		HashMap result[] = loadHeadersResult(cols, colLabelArr, colTypeArr,
				colSizeArr, colAlignArr, displayCodeArr, urlLabelsArr,
				columnSeqArr, bean.getColumnTotalsSeqArr(), bean
						.getColumnTotalsFuncArr(), bean
						.getColumnTotalsLabelArr(), metricColumnNameArr,
				templateData);
		templateData.put("COLUMNS_LIST", result);
		// Sample number and currency patterns for the format popups on the page.
		templateData.put("baseNumberPattern", GPFormatter
				.getBaseExampleNumber(this));
		templateData.put("currencyPattern", GPFormatter
				.getExampleCurrency(this));
		return (templateData);
	}

	// ************************************************************************
	// Form Validation Logic
	//
	// Validates the correctness of form input entered by the user on the
	// Headers Page. If the input is incorrect controls are populated with the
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

		int[] funcs = bean.getColumnSeqArr();
		String[] metricColumnNameArr = bean.getMetricColumnNameArr();
		int[] metricColTypeArr = bean.getMetricColumnTypeArr();

		String[] colLabel = getStringParameterValues("COLUMN_LABEL");
		// The number of posted labels sets how many sizes and alignments are read.
		int colCount = (colLabel == null) ? 0 : colLabel.length;
		int[] colSize = new int[colCount];
		int[] colAlign = new int[colCount];

		for (int i = 0; i < colCount; i++) {
			// A missing size becomes -1, which validation rejects and the template shows as an
			// empty field; a missing alignment becomes 1, which is left.
			colSize[i] = getIntParameterValue("COLUMN_SIZE", -1, i);
			colAlign[i] = getIntParameterValue("COLUMN_ALIGN", 1,
					i);
		}

		String[] displayCode = getStringParameterValues("DISPLAY_CODE");
		String[] urlLabel = getStringParameterValues("URL_LABEL");

		// Column names come from the bean's column order, not from posted data, so the posted
		// arrays must follow the same order.
		String[] cols = new String[funcs.length];
		// These are the totals rows' column sequences (COLUMN_SEQ) and function codes (TOTAL_SEQ),
		// as loadHeadersResult wrote them, so the form round-trips them.
		int[] columnSeqArr = getIntParameterValues("COLUMN_SEQ", -1);
		int[] totalsSeq = getIntParameterValues("TOTAL_SEQ", -1);
		String[] totalLabel = getStringParameterValues("TOTAL_LABEL");

		for (int i = 0; i < funcs.length; i++)
			cols[i] = metricColumnNameArr[funcs[i] - 1];

		// On failure, validateCurrPage has already put ERROR_MSG and a field marker into
		// templateData.
		if (!validateCurrPage(colLabel, colSize, colAlign, displayCode,
				templateData, totalLabel)) {
			if (colLabel == null) {
				// No labels were posted, so the page is rebuilt from the bean with the error.
				String errMsg = (String) templateData.get("ERROR_MSG");
				// producePageData returns a new map, so the error message is saved first and put
				// back afterwards.
				templateData = producePageData();
				templateData.put("ERROR_MSG", errMsg);
				return templateData;
			}
			// The posted values are shown again. Because TOTAL_LABEL_ERR may already be in
			// templateData, blank total labels stay blank instead of taking default values.
			HashMap result[] = loadHeadersResult(cols, colLabel, metricColTypeArr,
					colSize, colAlign, displayCode, urlLabel, funcs,
					columnSeqArr, totalsSeq, totalLabel, metricColumnNameArr,
					templateData);
			templateData.put("COLUMNS_LIST", result);
			templateData.put("baseNumberPattern", GPFormatter
					.getBaseExampleNumber(this));
			templateData.put("currencyPattern", GPFormatter
					.getExampleCurrency(this));
			return (templateData);
		}

		// Set user edited changes to the bean
		bean.setColAlignArr(colAlign);
		// The bean is changed only after every check has passed.
		bean.setColLabelArr(colLabel);
		bean.setColSizeArr(colSize);
		bean.setDisplayFormatArr(displayCode);
		bean.setUrlLabelsArr(urlLabel);
		ReportswizardDataAccess.populateTotalLabels(bean, columnSeqArr, totalsSeq, totalLabel);

		// The button value defaults to an empty string when it is not posted.
		String btnVal = getStringParameterValue("button", "", 0);
		if (isSaveWizard(btnVal)) {
			if (!saveWizardBean(templateData, btnVal)) {
				String errMsg = (String) templateData.get("ERROR_MSG");
				// The bean already holds the user's edits at this point, so the rebuilt page shows
				// them along with the save error.
				templateData = producePageData();
				templateData.put("ERROR_MSG", errMsg);
				return templateData;
			}
		}

		// A null result tells the caller to go to the next page rather than redraw this one.
		return null; // Redirect to the next page
	}

	// ************************************************************************
	// Configuration Methods
	// ************************************************************************
	protected String getWizardCurrentPage() {
		return CLASS_ID;
	}

	protected String getWizardPreviousPage() {
		// Crosstab reports go back to the totals page; all other report types go back to the sort
		// page.
		if (getWizardBean().getReportType() == CROSSTAB_REPORT) {
			return "Reportswizardtotals";
		} else {
			return "Reportswizardsort";
		}
	}

	protected String getWizardNextPage() {
		return "Reportswizardfilters";
	}

	String getTemplateName() {
		return "myreports_wizard_headers_template.htmp";
	}

	/**
	 * Runs the checks in order: every total label must be non-blank, every column label must be
	 * non-blank and at most 100 characters after trimming, and every size must be from 1 to 200.
	 * The first failure stores a message and a marker and returns false. Null colLabels fails, but
	 * an empty array passes. colSize must not be null when colLabels is not null.
	 */
	public boolean validateCurrPage(String[] colLabels, int[] colSize,
			int[] colAlign, String[] displayCode, HashMap templateData,
			String[] totalsLabels) {

		// Total labels are checked first, so only their error is reported when both kinds are
		// wrong.
		if (totalsLabels != null && totalsLabels.length > 0) {
			for (int i = 0; i < totalsLabels.length; i++) {
				if (totalsLabels[i] == null || totalsLabels[i].trim().length() == 0) {
					templateData.put("ERROR_MSG", getResource().getString("EMPTY_TOTAL_LABEL"));
					templateData.put("TOTAL_LABEL_ERR", "*");
					return false;
				}
			}
		}

		if (colLabels != null) {
			for (int i = 0; i < colLabels.length; i++) {
				if (colLabels[i] == null || colLabels[i].trim().length() == 0) {
					templateData.put("ERROR_MSG", getResourceMsg("EMPTY_COL_LABEL"));
					templateData.put("COL_LABEL_ERR", "*");
					Logger.error(CLASS_ID, "Column label is empty.", null);
					return false;
				}
					// Length is measured after trimming, so a 102-character label that ends in two
					// spaces passes.
					if(colLabels[i]!=null&&colLabels[i].trim().length() >100){
	        	templateData.put("ERROR_MSG", getResourceMsg("COL_MAXSIZE_ERR"));
	        	templateData.put("COL_MAXSIZE_ERR", "*");
						Logger.error(CLASS_ID,"Label cannot be greater than 100 characters..",null);
	        	return false;
	        }

			}


			for (int i = 0; i < colSize.length; i++) {
				if (colSize[i] <= 0) {
					templateData.put("ERROR_MSG", getResourceMsg("NEG_COL_SIZES"));
					templateData.put("COL_SIZE_ERR", "*");
					Logger.error(CLASS_ID, "Column size must be greater than zero.", null);
					return false;
				}

				// A size of 200 is accepted and 201 is rejected.
				if (colSize[i] > 200){
					templateData.put("ERROR_MSG", getResourceMsg("LARGE_COL_SIZES"));
					templateData.put("COL_SIZE_ERR", "*");
					Logger.error(CLASS_ID, "Column size cannot be greater than 200.", null);
					return false;
				}

			}
			return true;
		} else {
			// No field marker is set here, only the message.
			templateData.put("ERROR_MSG", getResourceMsg("ERR_NO_COLUMNS"));
			Logger.error(CLASS_ID, "There should be atleast one column in report.",
					null);
			return false;

		}
	}

	// ************************************************************************
	// Helper Methods
	// ************************************************************************

	/**
	 * Generates the list of columns (cols) as an array of HashMap objects -
	 * populates data for template module.
	 */
	HashMap[] loadHeadersResult(String cols[], String colLabels[],
			int[] colType, int[] colSize, int[] colAlign, String[] displayCode,
			String[] urlLabels, int[] colSeq, int[] totalsSeq, int[] totalsFunc,
			String[] totalsLabel, String[] metricColumnNames, HashMap templateData) {
		// Each map takes its type from the 1-based sequence in colSeq; every other per-column
		// array is read at position i.
		HashMap result[] = new HashMap[cols.length];

		for (int i = 0; i < result.length; i++) {
			HashMap m = new HashMap();
			addLabelNames(m);
			// Keeping the actual column name and label in separate keys
			// COLUMN_LABEL is user editable where as COLUMN_NAME is not
			m.put("COLUMN_NAME", cols[i]);
			m.put("COLUMN_LABEL", colLabels[i]);
			m.put("COLUMN_TYPE", String.valueOf(colType[colSeq[i] - 1]));
			// The -1 default from parsing is shown as an empty size field.
			m.put("COLUMN_SIZE", (colSize[i] == -1) ? "" : String.valueOf(colSize[i]));
			m.put("COLUMN_INDEX", String.valueOf(i));

			// An alignment outside 1 to 3 leaves all three selection keys unset.
			switch (colAlign[i]) {
			case 1:
				m.put("LEFT_CHECKED", "selected");
				m.put("CENTER_CHECKED", null);
				m.put("RIGHT_CHECKED", null);
				break;
			case 2:
				m.put("LEFT_CHECKED", null);
				m.put("CENTER_CHECKED", "selected");
				m.put("RIGHT_CHECKED", null);
				break;
			case 3:
				m.put("LEFT_CHECKED", null);
				m.put("CENTER_CHECKED", null);
				m.put("RIGHT_CHECKED", "selected");
				break;
			}
			// Types 1 and 4 use the text popup, 2 the date popup and 3 the number popup; any other
			// type gets neither showfunct nor DISPLAY_FORMAT.
			switch (colType[colSeq[i] - 1]) {
			case 1:
			case 4:
				m.put("showfunct", "showPopupText");
				m.put("DISPLAY_FORMAT", GPFormatter
						.getPatternForText(displayCode[i], this));
				break;
			case 2:
				m.put("showfunct", "showPopupDate");
				m.put("DISPLAY_FORMAT", GPFormatter
						.getDisplayPatternForDate(displayCode[i], this));
				break;
			case 3:
				m.put("showfunct", "showPopupNum");
				m.put("DISPLAY_FORMAT", GPFormatter
						.getDisplayPatternForNumber(displayCode[i], this));
				break;
			}
			m.put("DISPLAY_CODE", displayCode[i]);
			m.put("URL_LABEL", urlLabels[i]);
			result[i] = m;
		}
		// With no totals, TOTAL_COLUMNS is never set, so the template gets no totals rows.
		if (totalsSeq == null || totalsFunc == null
				|| totalsSeq.length <= 0 || totalsFunc.length <= 0) {
			return result;
		}

		boolean populateTotalLabels = true;
		// After an empty-total-label error, blanks are left empty so the user can see what to fill
		// in; otherwise a blank label defaults to the function name.
		if (templateData.get("TOTAL_LABEL_ERR") != null) {
			populateTotalLabels = false;
		}

		HashMap[] totalColResult = new HashMap[totalsSeq.length];
		for (int i = 0; i < totalsSeq.length; i++) {
			String colName = metricColumnNames[totalsSeq[i] - 1];
			String func = Reportswizard.getTotalFuncName(totalsFunc[i]);
			// The read-only name has the form func(column), built from the function code and the
			// 1-based column sequence.
			String tColName = func + "(" + colName + ")";
			HashMap totalCol = new HashMap();
			totalCol.put("TOTAL_COLUMN_NAME", tColName);
			totalCol.put("COLUMN_SEQ", String.valueOf(totalsSeq[i]));
			totalCol.put("TOTAL_SEQ", String.valueOf(totalsFunc[i]));
			// totalsLabel is read in parallel with totalsSeq, so when it is not null it must be at
			// least as long.
			if (totalsLabel != null && totalsLabel[i] != null && totalsLabel[i].length() > 0) {
				totalCol.put("TOTAL_LABEL", totalsLabel[i]);
			} else {
				if (populateTotalLabels) {
					totalCol.put("TOTAL_LABEL", func);
				}
			}
			totalColResult[i] = totalCol;
		}

		templateData.put("TOTAL_COLUMNS", totalColResult);
		templateData.put("CUSTOMIZE_LABELS", templateData);

		return result;
	}

}
