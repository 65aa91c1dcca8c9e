/*
 * Builds the data for a popup that lets the user assign color conditions to a report's metric
 * columns, then saves the user's checkbox choices. producePageData and validateFormData both read
 * the wizard bean kept in the HTTP session under "WIZARD_BEAN" plus the report id, so that bean is
 * the state shared between showing the page and submitting it. producePageData emits one row per
 * metric column with a checkbox entry for each non-deleted condition, tagged as
 * "columnSeq.conditionIndex". validateFormData parses the same pairs from "cond_check", marks
 * column conditions that are no longer selected as deleted, and appends the newly selected ones.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.helper.ColorCondition;
import com.fendatix.systemi.client.servlet.helper.ColumnColorCondition;
import com.fendatix.systemi.client.servlet.helper.ReportswizardBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpSession;

public class Reportsapplycolorconds extends BaseFormProcessor {

	private static final String CLASS_ID = "Reportsapplycolorconds";
	/**
	 * Resource key passed to getResourceMsg for the message shown when the bean holds no color
	 * conditions.
	 */
	private static final String NO_COLOR_CONDS = "NO_COLOR_CONDS";

    public Reportsapplycolorconds() {
        // This page is a popup window
		setPopup(true);
	}

	HashMap producePageData() {
		HttpSession session = getSession();
        int reportID = getIntParameterValue("REPORT_ID", -1, 0);

		// The key is the prefix joined with the numeric report id, so report 12 reads
		// "WIZARD_BEAN12" and each report's popup works on its own wizard state.
		ReportswizardBean wizardBean = (ReportswizardBean)session.getValue("WIZARD_BEAN" + reportID);

		HashMap outPutDataMap = new HashMap();

        // The raw string is echoed rather than the parsed int, so the page gets back exactly what
        // was sent, or "-1" by default.
        outPutDataMap.put("REPORT_ID", getStringParameterValue("REPORT_ID", "-1", 0));
		int[] metricColumnIndexArr = wizardBean.getColumnSeqArr();
        String[] metricColNamesArr = wizardBean.getMetricColumnNameArr();

		List colorCondList = wizardBean.getColorCondsList();
		List columnCondList = wizardBean.getColumnCondsList();

		// This early return leaves only REPORT_ID, ERROR_MSG and COLSPAN in the map, and neither
		// condition list is produced.
		if ((colorCondList == null) || (colorCondList.size() == 0)) {
			Logger.info(CLASS_ID, "No color conditions to apply.",null);

			outPutDataMap.put("ERROR_MSG", getResourceMsg(NO_COLOR_CONDS));
            // Default colspan
            outPutDataMap.put("COLSPAN", String.valueOf(3));

			return outPutDataMap;
		}

        // Count the number of colors to determine the colspan of the "conditions" header column
        int colorCount = 0;

        // The color conditions names are needed to draw the column titles
        HashMap[] colorCondNamesList = new HashMap[colorCondList.size()];
        // The array is as long as the full condition list, so slot i matches condition index i;
        // slots for deleted conditions stay null and are not counted.
        for (int i = 0 ; i < colorCondList.size() ; i++) {
            HashMap colorCondNameMap = new HashMap();

            ColorCondition colorCond = (ColorCondition)colorCondList.get(i);
            if (!colorCond.isDeleted()) {
                colorCondNameMap.put("CONDITION_NAME", (colorCond.getConditionName()));
                colorCondNamesList[i] = colorCondNameMap;

                colorCount++;
            }
        }
        outPutDataMap.put("COND_NAMES_LIST", colorCondNamesList);

        // Two columns per color plus three fixed columns
        int colspan = colorCount*2 + 3;
        outPutDataMap.put("COLSPAN", String.valueOf(colspan));

        HashMap[] columnColorCondList = new HashMap[metricColumnIndexArr.length];
		for (int col = 0; col < metricColumnIndexArr.length; col++) {

            // The conditions checklist marks the conditions already assigned to the column
            HashMap[] condsChecklist = new HashMap[colorCondList.size()];

			HashMap rowMap = new HashMap();
			int metricColIndex = metricColumnIndexArr[col];

			// Column sequence numbers are used as 1-based positions, so sequence 3 reads the name
			// at array index 2.
			rowMap.put("COLUMN_NAME", metricColNamesArr[metricColIndex-1]);

            // Display checkbox to the user to enable the selection of color condition
			for (int colorCondListIndex = 0; colorCondListIndex < colorCondList.size(); colorCondListIndex++) {
                HashMap conditionMap = new HashMap();

				ColorCondition colorCond = (ColorCondition)colorCondList.get(colorCondListIndex);
                if (!colorCond.isDeleted()) {
                    // The checked state comes from the bean's saved column-condition list, so a
                    // pairing saved earlier shows as checked when the popup opens again.
                    if (isColHasCond(metricColIndex, colorCond.getConditionName(), columnCondList)) {
                        conditionMap.put("COND_CHECKED", "CHECKED");
                    }

                    // Joins the column sequence and the condition's list index, so column 3 with
                    // condition 1 gives "3.1", the format parseColsAndConds splits.
                    String colCondId = String.valueOf(metricColIndex) + "." +
                                            String.valueOf(colorCondListIndex);
                    conditionMap.put("seqNcondid", colCondId);

                    // conditionMap has the column sequence and condition as a pair
                    condsChecklist[colorCondListIndex] = conditionMap;
                }
			}
			rowMap.put("COND_CHECK_LIST", condsChecklist);
            rowMap.put("COLSPAN", String.valueOf(colspan));

            // Set the row color
            triggerRowColor(rowMap);

            columnColorCondList[col] = rowMap;
		}
        outPutDataMap.put("COLUMN_COND_LIST", columnColorCondList);

        return outPutDataMap;
    }

	/**
	 * Returns null on every path and works only by changing the bean's column-condition list in
	 * place.
	 */
	HashMap validateFormData() {
		HttpSession session = getSession();
        int reportID = getIntParameterValue("REPORT_ID", -1, 0);
		ReportswizardBean wizardBean = (ReportswizardBean)session.getValue("WIZARD_BEAN" + reportID);
		HashMap outPutDataMap = new HashMap();
		List colorCondList = wizardBean.getColorCondsList();
        List columnCondList = wizardBean.getColumnCondsList();

		String[] checkedCond = getStringParameterValues("cond_check");

        // With no boxes checked, each existing column condition is marked deleted rather than
        // removed, and a null list stays null.
        if ((checkedCond == null) || (checkedCond.length == 0)) {
            if (columnCondList == null) {
                // No condition selected, do nothing
            }
            else {
                // Nothing got checked, clear all previous selections
                for (int i = 0 ; i < columnCondList.size() ; i++) {
                    ColumnColorCondition columnCond = (ColumnColorCondition)columnCondList.get(i);
                    columnCond.setDeleted(true);
                }
            }
            return null;
        }

        int[] colSeq = new int[checkedCond.length];
        int[] condId = new int[checkedCond.length];
        // Fills the arrays in parallel, so index j of colSeq, condId, selCondName and selCondValue
        // all describe the same checked box.
        parseColsAndConds(checkedCond, colSeq, condId);

        String[] selCondName = new String[checkedCond.length];
        String[] selCondValue = new String[checkedCond.length];

        for (int j = 0; j < condId.length; j++) {
            // condId is a position in the bean's color-condition list, as written by
            // producePageData, and the name and condition text are copied from that entry.
            ColorCondition colorCon = (ColorCondition)colorCondList.get(condId[j]);
            String conditionName = colorCon.getConditionName();
            String conditionValue = colorCon.getCondition();

            selCondName[j] = conditionName;
            selCondValue[j] = conditionValue;
        }

        // An existing entry is marked deleted when its column and condition name pair is absent
        // from this submission, and entries still selected are left untouched.
        if (columnCondList != null) {
            // Delete all the selections that are not selected in the current pass to the server
            for (int i = 0 ; i < columnCondList.size() ; i++) {
                ColumnColorCondition colCond = (ColumnColorCondition)columnCondList.get(i);
                int columnSeq = colCond.getColumnSeq();
                String condName = colCond.getConditionName();
                if(!isConditionSelected(columnSeq, condName, colSeq, selCondName)) {
                    // Mark existing condition as deleted instead of removing it from the list
                    colCond.setDeleted(true);
                }
            }
        }
        else {
            // The new list is stored on the bean before anything is added, so the additions below
            // land in the bean's list.
            columnCondList = new ArrayList();
            wizardBean.setColumnCondsList(columnCondList);
        }

        // Unselected items have already been marked "deleted", this loop adds the selected ones
        for (int i = 0 ; i < colSeq.length ; i++) {
            boolean condAssigned = false;

            // Column cond already selected, do not add it to list
            for (int secondLoop = 0 ; secondLoop < columnCondList.size() ; secondLoop++) {
                ColumnColorCondition oldColCond = (ColumnColorCondition)columnCondList.get(secondLoop);
                if (oldColCond.isColHasColorCondition(colSeq[i], selCondName[i])) {
                    condAssigned = true;
                    break; // the condition is already found do not add it again
                }
            }

            if (!condAssigned) {
				// The column has a brand new condition, add it now
                ColumnColorCondition newColCond = new ColumnColorCondition(colSeq[i], -1, selCondName[i], selCondValue[i]);
                Logger.debug(CLASS_ID, "Adding new column color condition " + selCondName[i], null);

                columnCondList.add(newColCond);
            }
        }

		return null;
	}

    String getTemplateName() {
        return "myreports_wizard_apply_colorconds_popup.htmp";
	}

	protected String getSubmitPage() {
        return "Submitnclose";
	}

	protected String getCancelPage() {
		return "";
	}

    String getExpiredPage() {
        return "Expiredpopup";
    }

    /**
     * Linear scan that returns true at the first entry matching both column and condition name; a
     * null or empty list gives false.
     */
    private static boolean isColHasCond(int colSeq, String condName, List columnCondList){
        if (columnCondList == null)
            return false;

        if (columnCondList.size() == 0)
            return false;

        int size = columnCondList.size();
        for (int i = 0; i < size; i++) {
            ColumnColorCondition colCond = (ColumnColorCondition)columnCondList.get(i);
            if (colCond.isColHasColorCondition(colSeq, condName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits each value at its first dot into the same slot of colSeq and condId, so "3.1" gives 3
     * and 1. A value without a dot is only logged, and its slots keep the zeros of the fresh
     * arrays.
     */
    private static void parseColsAndConds(String[] checkedCond, int[] colSeq, int[] condId) {
        for (int i = 0; i < checkedCond.length; i++) {
            String oneCheckedCond = checkedCond[i];
            int sepIndex = oneCheckedCond.indexOf(".");
            if (sepIndex != -1) {
                colSeq[i] = Integer.parseInt(oneCheckedCond.substring(0, sepIndex));
                condId[i] = Integer.parseInt(oneCheckedCond.substring(sepIndex+1));
            }
            else {
                Logger.error(CLASS_ID, "Invalid seq and index combination.", null);
            }
        }
    }

    /**
     * True when some submitted index carries both the same condition name and the same column
     * sequence; both arrays are read by one index, so they must be parallel.
     */
    private static boolean isConditionSelected(int columnSeq, String condName, int[] colSeq, String[] selectedCondName) {

        for (int i = 0 ; i < selectedCondName.length ; i++) {
            if (selectedCondName[i].equals(condName)) {
                if (colSeq[i] == columnSeq) {
                    return true;
                }
            }
        }
        return false;
    }
}
