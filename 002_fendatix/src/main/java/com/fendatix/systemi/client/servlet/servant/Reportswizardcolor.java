/*
 * Runs the colour step of the report wizard, where each colour condition on a selected column gets
 * a text colour, a fill colour and an entire-row flag. producePageData lists the non-deleted
 * conditions of the selected columns in a fixed order and numbers them. updateColumnConditions
 * walks the same order, so the posted parameters textColor0, fillColor0, entire_row=0 and so on
 * land on the right condition. validateFormData first applies the posted values to the session
 * bean, then re-renders, rejects or saves depending on the button and the condition count.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.helper.ColorCondition;
import com.fendatix.systemi.client.servlet.helper.ColumnColorCondition;
import com.fendatix.systemi.client.servlet.helper.ReportswizardBean;
import com.fendatix.systemi.client.util.ArrayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Reportswizardcolor extends Reportswizard {
	private static final String CLASS_ID = "Reportswizardcolor";
	private static final String ERROR_COLUMN_COND = "ERROR_COLUMN_COND";

	public Reportswizardcolor() {
		setUseWrapper(true);
	}

	/**
	 * Builds COLUMNS_LIST rows for the conditions of each selected column, in column order and
	 * then list order, skipping deleted ones.
	 */
	HashMap producePageData() {

		ReportswizardBean wizardBean;
		wizardBean = getWizardBean();
		HashMap formPageData = new HashMap();
		setWizardTabs(wizardBean, formPageData);

		int[] arrColSel = wizardBean.getColumnSeqArr();
		String[] arrMetricName = wizardBean.getMetricColumnNameArr();
		List columnConds = wizardBean.getColumnCondsList();

		ArrayList columnCondsData = new ArrayList();
		int index = 0;
		for (int j = 0; j < arrColSel.length; j++) {

			// Column sequences are 1-based, so sequence 3 reads metric name index 2.
			String colName = arrMetricName[arrColSel[j] - 1];

			ArrayList thisCondList = getCondsForThisColumn(arrColSel[j], columnConds);

			if (thisCondList == null || thisCondList.size() <= 0) {
				continue;
			}

			for (int k = 0; k < thisCondList.size(); k++) {
				ColumnColorCondition thisCond = (ColumnColorCondition) thisCondList.get(k);

				if (thisCond.isDeleted()) {
					continue;
				}

				HashMap m = new HashMap();
				m.put("condition_id", String.valueOf(thisCond.getConditionId()));
				m.put("condition_name", thisCond.getConditionName());
				m.put("text_color", String.valueOf(thisCond.getTextColor()));
				m.put("fill_color", String.valueOf(thisCond.getFillColor()));
				m.put("entire_row", thisCond.isEntireRow() ? "checked" : "");
				m.put("column_name", colName);
				// The running index counts only the rows shown and matches the id that
				// updateColumnConditions uses to read the posted values back.
				m.put("index", String.valueOf(index++));
				triggerRowColor(m);
				columnCondsData.add(m);
			}
			Logger.debug(CLASS_ID, "Adding conditions for " + colName, null);
		}

		formPageData.put("COLUMNS_LIST", columnCondsData);

		formPageData.put("x_metric_id", String.valueOf(wizardBean.getMetricId()));
		return formPageData;
	}

	/**
	 * Applies the posted colours, then re-renders on UPDATE_CONDITON, errors on too many
	 * conditions, or saves on a save button. null is returned only when no check failed and any
	 * save succeeded.
	 */
	HashMap validateFormData() {
		getSession();
		ReportswizardBean wizardBean = getWizardBean();
		HashMap formPageData = new HashMap();
		int[] arrColSel = wizardBean.getColumnSeqArr();
		List reportColumnColorConds = wizardBean.getColumnCondsList();

		Logger.debug(CLASS_ID, "ValidateFormData()", null);
		String used_button = getStringParameterValue("button", "", 0);

		if (reportColumnColorConds != null) {
			// One textColor and fillColor parameter is read per condition in the bean's list,
			// which covers every displayed index. A missing parameter takes the default colour.
			updateColumnConditions(getIntParameterValues("entire_row", -1), getIntIncParameterValues(reportColumnColorConds.size(), "textColor",
					DEFAULT_TEXT_COLOR), getIntIncParameterValues(reportColumnColorConds.size(), "fillColor", DEFAULT_FILL_COLOR),
					reportColumnColorConds, arrColSel);
		}

		// This return comes after the update, so the page shows the colours just posted.
		if ("UPDATE_CONDITON".equals(used_button)) {
			return producePageData();
		}

		// check if there are too many conditions.
		// if yes - return back to the page with error message.
		if (null != reportColumnColorConds && null != wizardBean.getColorCondsList()
				&& wizardBean.getColorCondsList().size() > wizardBean.getColumnCondsList().size()) {

			// calculate the original number of column conditions
			// (number includes the number of 'new' and 'saved' conditions)
			wizardBean = getWizardBean();
			// Example: 5 colour conditions with 1 deleted gives 4. Against 3 column conditions,
			// that is an error.
			List originalColorConds = wizardBean.getColorCondsList();
			int originalNumber = originalColorConds.size();
			for (int i = 0; i < originalColorConds.size(); i++) {
				if (((ColorCondition) originalColorConds.get(i)).isDeleted()) {
					originalNumber--;
				}
			}

			if (originalNumber > wizardBean.getColumnCondsList().size()) {
				formPageData = producePageData();
				formPageData.put(ERROR_MSG, getResourceMsg(ERROR_COLUMN_COND));
				return formPageData;
			}
		}

		// if we get here - everything is alright.
		if (isSaveWizard(used_button)) {
			// write the whole wizardbean to db
			if (!saveWizardBean(formPageData, "")) {
				// The message is kept aside because producePageData returns a new map.
				String errmsg = (String) formPageData.get(ERROR_MSG);
				formPageData = producePageData();
				formPageData.put(ERROR_MSG, errmsg);
				return formPageData;
			}
		}

		return null;
	}

	protected String getWizardCurrentPage() {
		return PAGE_COLORS;
	}

	protected String getWizardPreviousPage() {
		return PAGE_FILTERS;
	}

	protected String getWizardNextPage() {
		return PAGE_DISPLAY;
	}

	String getTemplateName() {
		return "myreports_wizard_color_template.htmp";
	}

	/**
	 * Reads paramName0 to paramName(count-1); with count 3 and "textColor", it reads textColor0,
	 * textColor1 and textColor2, each falling back to defaultValue.
	 */
	private int[] getIntIncParameterValues(int count, String paramName, int defaultValue) {
		int[] result = new int[count];
		for (int i = 0; i < count; i++) {
			result[i] = getIntParameterValue(paramName + i, defaultValue, 0);
		}

		return result;
	}

	/**
	 * Writes the posted values into the conditions by display index. An index found in arrEntRows
	 * sets entire row, and its absence clears it.
	 */
	private static void updateColumnConditions(int[] arrEntRows, int[] arrTxtColors, int[] arrFillColors, List reportColumnColorConds, int[] arrColSel) {

		int id = 0;
		for (int j = 0; j < arrColSel.length; j++) {

			ArrayList thisCondList = getCondsForThisColumn(arrColSel[j], reportColumnColorConds);

			if (thisCondList == null || thisCondList.size() <= 0) {
				continue;
			}

			for (int k = 0; k < thisCondList.size(); k++) {
				ColumnColorCondition thisCond = (ColumnColorCondition) thisCondList.get(k);

				if (thisCond.isDeleted()) {
					continue;
				}

				if (ArrayUtils.indexOf(arrEntRows, id) >= 0) {
					thisCond.setEntireRow(true);
				} else {
					thisCond.setEntireRow(false);
				}
				thisCond.setTextColor(arrTxtColors[id]);
				thisCond.setFillColor(arrFillColors[id]);
				// Advanced only for non-deleted conditions, which keeps it in step with the index
				// in producePageData.
				id++;
			}
		}
	}

	/**
	 * Returns the conditions whose column sequence matches, in list order. The result is null for
	 * a null or empty list and may be empty otherwise.
	 */
	private static ArrayList getCondsForThisColumn(int columnSeq, List columnCondsList) {

		if (columnCondsList == null || columnCondsList.size() == 0) {
			return null;
		}

		ArrayList result = new ArrayList();

		for (int i = 0; i < columnCondsList.size(); i++) {
			ColumnColorCondition thisCond = (ColumnColorCondition) columnCondsList.get(i);
			if (columnSeq == thisCond.getColumnSeq()) {
				result.add(thisCond);
			}
		}

		return result;
	}
}
