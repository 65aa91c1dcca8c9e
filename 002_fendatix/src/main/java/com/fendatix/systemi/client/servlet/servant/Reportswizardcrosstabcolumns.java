/*
 * Drives the crosstab variant of the column page, where each chosen metric column takes one role:
 * horizontal, vertical or data. Horizontal and vertical choices are posted as "seq,sortDir"
 * strings, data choices as plain sequences. validateFormData filters each list against the bean's
 * metric columns and merges them into parallel sequence, meaning and sort-direction arrays. It
 * then validates the mix and stores the arrays in the bean. producePageData loads metric info if
 * needed, and fillCrosstabResult turns the bean's arrays back into the three role lists plus the
 * remaining offerable columns.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.helper.ReportswizardBean;
import com.fendatix.systemi.client.servlet.helper.ReportswizardDataAccess;
import com.fendatix.systemi.client.util.ArrayUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class Reportswizardcrosstabcolumns extends Reportswizard
{
	private static final String CLASS_ID = "Reportswizardcrosstabcolumns";
	private static final String NO_COLUMNS = "NO_COLUMNS";
	private static final String NO_HORI_COLUMNS = "NO_HORI_COLUMNS";
	private static final String NO_VERT_COLUMNS = "NO_VERT_COLUMNS";
	private static final String NO_DATA_COLUMNS = "NO_DATA_COLUMNS";
	private static final String EXTRA_DATA_COLUMNS = "EXTRA_DATA_COLUMNS";

	/**
	 * The parallel arrays are read by index: meaning i decides which list entry i joins.
	 * sortDirArr is read only for horizontal and vertical entries, which getColumnMeanings places
	 * before all data entries, so it may be shorter than the sequence array.
	 */
	@SuppressWarnings("unchecked")
    private static void fillCrosstabResult(HashMap result, int[] reportColSeqArr, int[] reportColMeaningArr,
                                           int[] seqArr, String[] nameArr, int[] typeArr, int[] sortDirArr)
	{
		if (reportColSeqArr != null)
		{
            ArrayUtils.print(sortDirArr, "sortDirArr");

            ArrayList hori = new ArrayList();
            ArrayList vert = new ArrayList();
            ArrayList data = new ArrayList();

            for (int i = 0; i < reportColSeqArr.length; i++) {
                HashMap map = new HashMap();
                int seq = reportColSeqArr[i];
                map.put("name", nameArr[reportColSeqArr[i] - 1]);

                // meaning: 1 = horizontal, 2 = vertical, 3 = data
                switch (reportColMeaningArr[i]) {
                    case HORIZONTAL_COLUMN:
                        int sortDir = sortDirArr[i];
                        // The value is rebuilt in the same "seq,sortDir" form the page posts back,
                        // e.g. sequence 3 with direction 2 becomes "3,2".
                        map.put("value", seq + "," + sortDir);
                        hori.add(map);
                        break;
                    case VERTICAL_COLUMN:
                        sortDir = sortDirArr[i];
                        map.put("value", seq + "," + sortDir);
                        vert.add(map);
                        break;
                    case DATA_COLUMN:
                        // Data columns carry no sort direction, so only the sequence is sent.
                        map.put("value", String.valueOf(seq));
                        data.add(map);
                        break;
                    // Any other meaning is left out of all three lists.
                    default:
                        break;
                }
            }

            result.put("HORIZONTAL_COLUMNS", hori);
            result.put("VERTICAL_COLUMNS", vert);
            result.put("DATA_COLUMNS", data);
        }

        // As on the plain column page, the array follows nameArr's length, is filled by seqArr
        // position and keeps null slots for columns that are skipped or already used.
        HashMap[] maps = new HashMap[nameArr.length];
        for (int i = 0; i < seqArr.length; i++) {
            // columns of type 4 are never offered
            if (typeArr[i] != 4) {
                boolean displayPerm = true;
                if (reportColSeqArr != null) {
                    // check each string manually....
                    for (int j = 0; j < reportColSeqArr.length; j++) {
                        if (reportColSeqArr[j] == seqArr[i]) {
                            // already in the report, don't display.
                            displayPerm = false;
                            break;
                        }
                    }
                }

                if (displayPerm) {
                    HashMap map = new HashMap();
                    map.put("name", nameArr[seqArr[i] - 1]);
                    map.put("value", String.valueOf(seqArr[i]));
                    maps[i] = map;
                }
            }
        }

        result.put("METRIC_COLUMNS", maps);
    }

    HashMap producePageData()
    {
	    HashMap result = null;
	    Connection conn = null;
	    ReportswizardBean wizard = getWizardBean();

	    result = new HashMap();

	    setWizardTabs(wizard, result);

	    String[] nameArr = wizard.getMetricColumnNameArr();
	    if (nameArr == null) {
		    try {
			    conn = getDefaultConnection(CLASS_ID, false);
                wizard.loadMetricInfoFromDB(conn);
		    } catch (SQLException e) {
			    Logger.error(CLASS_ID, "Cannot obtain database connection " + e.getMessage(), null);
			    // On a database error the page returns with only the tabs set; the finally block
			    // still returns the connection first.
			    return result;
		    } finally {
			    returnConnection(conn);
		    }
            nameArr = wizard.getMetricColumnNameArr();
	    }

        int[] seqArr = wizard.getMetricColumnSeqArr();
        int[] typeArr = wizard.getMetricColumnTypeArr();

        int[] hdmRepColSeqArr = wizard.getColumnSeqArr();
        Logger.debug(CLASS_ID, "REPORT TYPE :" + wizard.getReportType(), null);

        fillCrosstabResult(result, hdmRepColSeqArr, wizard.getColumnMeaningArr(), seqArr, nameArr, typeArr,
                           wizard.getColumnSortDirArr());

        return result;
    }

    HashMap validateFormData()
    {
	    ReportswizardBean wizardBean = getWizardBean();
	    HashMap result = null;
	    result = new HashMap();
	    setWizardTabs(wizardBean, result);

        int[] seqArr = wizardBean.getMetricColumnSeqArr();
        String[] nameArr = wizardBean.getMetricColumnNameArr();
        int[] typeArr = wizardBean.getMetricColumnTypeArr();

        // Horizontal and vertical values arrive as "seq,sortDir" strings and are filtered as text;
        // data values arrive as integers.
        String[] horizontalColSeqSortDirArr = knownColumns(getStringParameterValues("HORIZONTAL_COLUMNS"), seqArr, nameArr);
        String[] verticalColSeqSortDirArr = knownColumns(getStringParameterValues("VERTICAL_COLUMNS"), seqArr, nameArr);
        int[] dataColSeqArr = knownColumns(getIntParameterValues("DATA_COLUMNS", -1), seqArr, nameArr);

        int horiLen = (horizontalColSeqSortDirArr == null ? 0 : horizontalColSeqSortDirArr.length);
        int vertLen = (verticalColSeqSortDirArr == null ? 0 : verticalColSeqSortDirArr.length);
        int dataLen = (dataColSeqArr == null ? 0 : dataColSeqArr.length);
        // Each kept column fills one slot of the merged arrays; sort directions exist only for the
        // horizontal and vertical ones.
        int totalLen = horiLen + vertLen + dataLen;

        int[] reportColMeaningArr = new int[totalLen];
        int[] reportColSortDirArr = new int[horiLen + vertLen];
        // For hori ["3,1"], vert ["5,2"] and data [7], getColumnMeanings fills seq [3, 5, 7],
        // meaning [horizontal, vertical, data] and sortDir [1, 2].
        int[] reportColSeqArr = new int[totalLen];

        // combine all elements into the above arrays
        getColumnMeanings(horizontalColSeqSortDirArr, verticalColSeqSortDirArr, dataColSeqArr,
                          reportColSeqArr, reportColMeaningArr, reportColSortDirArr);

	    // Get button click, if any....
	    String button = getStringParameterValue("button", "", 0);

        // Validation checks the filtered role lists rather than the merged arrays, so each missing
        // role can get its own message.
        if (validateCurrPage(horizontalColSeqSortDirArr, verticalColSeqSortDirArr, dataColSeqArr, result))
        {
            // Put the data in the bean, if validated OK.
            if (wizardBean.getColLabelArr() == null) {
                // default formatting
	            wizardBean.setColumnSeqArr(reportColSeqArr);
                wizardBean.setColumnMeaningArr(reportColMeaningArr);
                wizardBean.setColumnSortDirArr(reportColSortDirArr);
                // Sequence, meaning and sort arrays are all stored before default formatting is
                // loaded, keeping the three in step in the bean.
                ReportswizardDataAccess.getReportColumnDefaults(wizardBean);
            } else {
                // Check whether all column seq. are the same. If yes don't reset the formatting arrays
                if (!Arrays.equals(wizardBean.getColumnSeqArr(), reportColSeqArr)) {
                    // Formatting resets only when the sequence list changes; a change of role or
                    // sort direction alone, with the same sequences in the same order, keeps it.
                    wizardBean.resetFormatting(reportColSeqArr);
                }
                wizardBean.setColumnSeqArr(reportColSeqArr);
                wizardBean.setColumnMeaningArr(reportColMeaningArr);
                wizardBean.setColumnSortDirArr(reportColSortDirArr);
            }

            Logger.debug(CLASS_ID, "Saved report column to the bean.", null);
        } else
        {
	        // Only BACK skips the validation error here; the plain column page also accepts "1".
	        if (button.equals("BACK"))
	        {
                // someone clicked back, no validation, continue
                return null;
	        } else
            {
                // Something wrong with input data, return with error.
	            fillCrosstabResult(result, reportColSeqArr, reportColMeaningArr,
                               seqArr, nameArr, typeArr, reportColSortDirArr);
                // The page is redisplayed from the merged arrays, so the user's valid choices stay
                // in their roles next to the error.
                return result;
            }
        }

        if (Reportswizard.isSaveWizard(button))
        {
            // Unlike the plain column page, saving here has no group-column check.
            if (!saveWizardBean(result, button))
            {
                // failure in saving the wizard
		        fillCrosstabResult(result, reportColSeqArr, reportColMeaningArr,
                               seqArr, nameArr, typeArr, reportColSortDirArr);
                return result;
            }
        }

	    // displays next / previous pages here....
	    return null;
    }

	protected String getWizardCurrentPage()
	{
		return "Reportswizardcrosstabcolumns";
	}

	protected String getWizardPreviousPage()
	{
		return "Reportswizardtitle";
	}

    protected String getWizardNextPage()
    {
        String retVal = "Reportswizardtotals";
        ReportswizardBean wizard = getWizardBean();

        // Group reports continue to the grouping page; all other types go straight to totals.
        if (wizard.getReportType() == GROUP_REPORT)
        {
            retVal = "Reportswizardgroup";
            Logger.debug(CLASS_ID, "type: " + wizard.getReportType(), null);
        }

        return retVal;
    }

    String getTemplateName()
    {
	    return "myreports_wizard_crosstab_columns_template.htmp";
    }

    boolean validateCurrPage(String[] horizontalReportColSeqSortDirArr, String[] verticalReportColSeqSortDirArr,
                             int[] dataReportColSeqArr, HashMap result)
    {
	    boolean retVal = true;

        // Checks run in order and only the first failure sets ERROR_MSG: nothing at all, then no
        // horizontal, no vertical, no data, then more than one data column. A valid crosstab
        // therefore has at least one horizontal, at least one vertical and exactly one data
        // column.
        if ((horizontalReportColSeqSortDirArr == null) && (verticalReportColSeqSortDirArr == null) &&
            (dataReportColSeqArr == null)) {
	        Logger.error(CLASS_ID, "No hori columns in the report.", null);
            result.put("ERROR_MSG", getResourceMsg(NO_COLUMNS));
	        retVal = false;
        } else if ((horizontalReportColSeqSortDirArr == null) || (horizontalReportColSeqSortDirArr.length == 0)) {
	        Logger.error(CLASS_ID, "No hori columns in the report.", null);
            result.put("ERROR_MSG", getResourceMsg(NO_HORI_COLUMNS));
	        retVal = false;
        } else if ((verticalReportColSeqSortDirArr == null) || (verticalReportColSeqSortDirArr.length == 0)) {
	        Logger.error(CLASS_ID, "No vert columns in the report.", null);
            result.put("ERROR_MSG", getResourceMsg(NO_VERT_COLUMNS));
	        retVal = false;
        } else if ((dataReportColSeqArr == null) || (dataReportColSeqArr.length == 0)) {
            Logger.error(CLASS_ID, "No data columns in the report.", null);
            result.put("ERROR_MSG", getResourceMsg(NO_DATA_COLUMNS));
            retVal = false;
        } else if (dataReportColSeqArr.length > 1) {
            Logger.error(CLASS_ID, "More than one data column in the report.", null);
            result.put("ERROR_MSG", getResourceMsg(EXTRA_DATA_COLUMNS));
            retVal = false;
        }

        return retVal;
    }

    /**
     * Get the horiz, vert and data column seq. and their column meanings.
     *
     */
    private static void getColumnMeanings(String[] horizColSeqSortDirArr, String[] vertColSeqSortDirArr,
                                          int[] dataColSeqArr, int[] reportColSeqArr,
                                          int[] reportColMeaningArr, int[] reportColSortDirArr)
    {
        // *** Assume all arrays are of correct length *** //
        int index = 0;

        // fill hori columns first
        if (horizColSeqSortDirArr != null)
        {
            // The running index carries across the three loops, so horizontal entries come first,
            // vertical next and data last, which lets the shorter sort array share the same
            // indices.
            for (int i = 0; i < horizColSeqSortDirArr.length; i++) {
                int seq = parseSeq(horizColSeqSortDirArr[i]);
                int sortDir = parseDir(horizColSeqSortDirArr[i]);

                reportColSeqArr[index] = seq;
                reportColSortDirArr[index] = sortDir;
                reportColMeaningArr[index] = HORIZONTAL_COLUMN;
                index++;
            }
        }

        // fill vert columns next
        if (vertColSeqSortDirArr != null)
        {
            for (int i = 0; i < vertColSeqSortDirArr.length; i++) {
                int seq = parseSeq(vertColSeqSortDirArr[i]);
                int sortDir = parseDir(vertColSeqSortDirArr[i]);

                reportColSeqArr[index] = seq;
                reportColSortDirArr[index] = sortDir;
                reportColMeaningArr[index] = VERTICAL_COLUMN;
                index++;
            }
        }

        // finally, fill data column
        if (dataColSeqArr != null)
        {
            // Data entries get a meaning but no sort direction; their indices lie past the end of
            // reportColSortDirArr and are never written there.
            for (int i = 0; i < dataColSeqArr.length; i++) {
                reportColSeqArr[index] = dataColSeqArr[i];
                reportColMeaningArr[index] = DATA_COLUMN;
                index++;
            }
        }
    }

    /**
     * Same rule as on the plain column page: known only if within 1..nameArr.length and listed in
     * seqArr.
     */
    private static boolean isKnownColumn(int seq, int[] seqArr, String[] nameArr)
    {
        if (seqArr == null || nameArr == null || seq < 1 || seq > nameArr.length) {
            return false;
        }
        for (int s : seqArr) {
            if (s == seq) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps posted order and drops unknown sequences; null stays null, and input with no known
     * entries becomes an empty array.
     */
    private static int[] knownColumns(int[] colSeqArr, int[] seqArr, String[] nameArr)
    {
        if (colSeqArr == null) {
            return null;
        }
        int count = 0;
        int[] known = new int[colSeqArr.length];
        for (int seq : colSeqArr) {
            if (isKnownColumn(seq, seqArr, nameArr)) {
                known[count++] = seq;
            }
        }
        return Arrays.copyOf(known, count);
    }

    /**
     * Keeps an entry only if it is non-null, has a comma after at least one character, both parts
     * parse as integers and the sequence is known. E.g. "3,1" is kept when 3 is known, while ",1",
     * "3" and "3,x" are dropped.
     */
    private static String[] knownColumns(String[] colSeqSortDirArr, int[] seqArr, String[] nameArr)
    {
        if (colSeqSortDirArr == null) {
            return null;
        }
        ArrayList<String> known = new ArrayList<String>();
        for (String s : colSeqSortDirArr) {
            if (s != null && s.indexOf(',') > 0) {
                try {
                    if (isKnownColumn(parseSeq(s), seqArr, nameArr)) {
                        // The direction is parsed only so a malformed one throws and drops the
                        // entry; getColumnMeanings can then parse every kept string without
                        // failing.
                        parseDir(s);
                        known.add(s);
                    }
                } catch (NumberFormatException e) {
                    // skip malformed entries
                }
            }
        }
        return known.toArray(new String[known.size()]);
    }

    private static int parseDir(String colSeqSortDir)
    {
        // The default of 1 applies only to a null input; otherwise the text after the first comma
        // must parse, e.g. "3,2" gives 2 while "3,1,0" throws.
        int dir = 1;
        if (colSeqSortDir != null) {
            // seq, direction in format
            dir = Integer.parseInt(colSeqSortDir.substring(colSeqSortDir.indexOf(',') + 1));
        }
        return dir;
    }

    private static int parseSeq(String colSeqSortDir)
    {
        // The text before the first comma must parse, e.g. "12,1" gives 12; -1 is returned only
        // for null.
        int seq = -1;
        if (colSeqSortDir != null) {
            // seq, direction in format
            seq = Integer.parseInt(colSeqSortDir.substring(0, colSeqSortDir.indexOf(',')));
        }
        return seq;
    }
}
