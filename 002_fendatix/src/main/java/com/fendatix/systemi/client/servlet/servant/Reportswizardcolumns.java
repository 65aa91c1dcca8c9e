/*
 * Drives the report wizard page where the user picks which metric columns go into an ordinary or
 * group report. producePageData loads the metric column names and sequence numbers into the shared
 * wizard bean if they are absent. fillResult then splits them into the chosen list and the
 * still-available list for the template. validateFormData reads the posted REPORT_COLUMNS and
 * drops any sequence not among the bean's metric columns. It stores the rest in the bean, adjusts
 * formatting and saves when a save button was used. If the bean holds no metric info when the form
 * is posted, every posted sequence is dropped and the page fails with the no-columns error.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.helper.ReportswizardBean;
import com.fendatix.systemi.client.servlet.helper.ReportswizardDataAccess;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;

public class Reportswizardcolumns extends Reportswizard
{
	private static final String CLASS_ID = "Reportswizardcolumns";
	private static final String NO_COLUMNS = "NO_COLUMNS";
	private static final String ERROR_BLANK = "ERROR_BLANK";
    private static final String NO_GROUP_COLUMNS = "NO_GROUP_COLUMNS";

    /**
     * A sequence counts as known only if it lies in 1..nameArr.length, because it is later used as
     * a 1-based index into nameArr, and also appears in seqArr; a null array makes every sequence
     * unknown.
     */
    private static boolean isKnownColumn(int seq, int[] seqArr, String[] nameArr) {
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
     * Keeps submitted order and drops unknown sequences; e.g. input [4, 0, 2] with three names and
     * seqArr [1, 2, 3] gives [2]. A null input stays null, but input with no known entries becomes
     * an empty array, which validateCurrPage rejects as well.
     */
    private static int[] knownColumns(int[] colSeqArr, int[] seqArr, String[] nameArr) {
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
     * Fills two template lists: REPORT_COLUMNS in report order, and METRIC_COLUMNS with the metric
     * columns not yet chosen. Each entry maps name to the column's name and value to its sequence
     * number as text.
     */
    private static void fillResult(HashMap result, int[] reportColSeqArr, int[] seqArr, String[] nameArr) {

        if (reportColSeqArr != null) {
            HashMap[] maps = new HashMap[reportColSeqArr.length];
            for (int i = 0; i < reportColSeqArr.length; i++) {
                Logger.debug(CLASS_ID, "reportColSeqArr[" + i + "]=" + reportColSeqArr[i], null);
		        HashMap map = new HashMap();
		        // Sequence n names nameArr[n-1], so each sequence here must lie within
		        // 1..nameArr.length, as knownColumns ensures for posted data.
		        map.put("name", nameArr[reportColSeqArr[i] - 1]);
		        map.put("value", String.valueOf(reportColSeqArr[i]));
		        maps[i] = map;
	        }
	        result.put("REPORT_COLUMNS", maps);
        }

        // The array is sized by nameArr but filled by position in seqArr, and slots for columns
        // already in the report stay null, so the template receives gaps rather than a shorter
        // list.
        HashMap[] maps = new HashMap[nameArr.length];
        for (int i = 0; i < seqArr.length; i++)
        {
	        boolean displayPerm = true;
	        if (reportColSeqArr != null)
	        {
                // check each string manually....
		        for (int j = 0; j < reportColSeqArr.length; j++)
		        {
			        if (reportColSeqArr[j] == seqArr[i])
			        {
				        // already in the report, don't display.
				        displayPerm = false;
				        break;
			        }
		        }
	        }

	        if (displayPerm)
	        {
		        HashMap map = new HashMap();
		        map.put("name", nameArr[seqArr[i] - 1]);
		        map.put("value", String.valueOf(seqArr[i]));
		        maps[i] = map;
	        }
        }

        result.put("METRIC_COLUMNS", maps);
    }

    HashMap producePageData()
    {
	    HashMap result = null;
	    Connection conn = null;
	    ReportswizardBean wizardBean = getWizardBean();

	    result = new HashMap();

	    setWizardTabs(wizardBean, result);

	    String[] nameArr = wizardBean.getMetricColumnNameArr();
	    // Metric info is loaded from the database only when the bean has no names yet; later
	    // visits reuse what the bean holds.
	    if (nameArr == null)
	    {
		    try
		    {
			    conn = getDefaultConnection(CLASS_ID, false);
                wizardBean.loadMetricInfoFromDB(conn);
		    } catch (SQLException e)
		    {
			    Logger.error(CLASS_ID, "Cannot obtain database connection " + e.getMessage(), null);
		    } finally
		    {
			    // Runs even when getting the connection failed, so conn may still be null here.
			    returnConnection(conn);
		    }
            nameArr = wizardBean.getMetricColumnNameArr();
            // If loading failed, the page is returned with only the wizard tabs set.
            if (nameArr == null)
            {
                return result;
            }
	    }

        int[] seqArr = wizardBean.getMetricColumnSeqArr();

        int[] reportColSeqArr = wizardBean.getColumnSeqArr();
        Logger.debug(CLASS_ID, "REPORT TYPE :" + wizardBean.getReportType(), null);

        fillResult(result, reportColSeqArr, seqArr, nameArr);

        return result;
    }

    HashMap validateFormData()
    {
	    getSession();
	    ReportswizardBean wizardBean = getWizardBean();
	    HashMap result = null;

	    result = new HashMap();
	    setWizardTabs(wizardBean, result);

        int[] seqArr = wizardBean.getMetricColumnSeqArr();
        String[] nameArr = wizardBean.getMetricColumnNameArr();
	    // Unknown sequences are filtered out before validation, so a post holding only unknown
	    // values fails as if nothing were chosen.
	    int[] reportColSeqArr = knownColumns(getIntParameterValues("REPORT_COLUMNS", -1), seqArr, nameArr);

        // Get button click, if any....
        String button = getStringParameterValue("button", "", 0);

	    // On failure, a BACK or 1 button returns null and skips the error, while any other button
	    // redisplays the page with validateCurrPage's message.
	    if (validateCurrPage(reportColSeqArr, result))
        {
            // Put the data in the bean, if validated OK.
            if (wizardBean.getColLabelArr() == null) {
                // default formatting
                wizardBean.setColumnSeqArr(reportColSeqArr);
                // The new column list is stored before this call so the bean handed to it already
                // carries the new columns.
                ReportswizardDataAccess.getReportColumnDefaults(wizardBean);
            } else {
                // Check whether all column seq. are the same. If yes don't reset the formatting arrays
                if (!Arrays.equals(wizardBean.getColumnSeqArr(), reportColSeqArr)) {
                    // Arrays.equals also compares order, so reordering [2, 5] to [5, 2] resets
                    // formatting too; only an identical list keeps the user's formatting.
                    wizardBean.resetFormatting(reportColSeqArr);
                }
                wizardBean.setColumnSeqArr(reportColSeqArr);
            }

            Logger.debug(CLASS_ID, "Saved report column to the bean.", null);
	    } else
        {
            // double check to see if we should not show validation errors...
	        if (button.equals("BACK") || button.equals("1"))
	        {
                // someone clicked back, no validation, continue
                return null;
	        } else
            {
                // Something wrong with input data, return with error.
                fillResult(result, reportColSeqArr, seqArr, nameArr);
                return result;
            }
	    }

	    /*
	     * if save AND group chosen AND no group columns chosen
	     * THEN warn that group columns are required
	     */
        if (Reportswizard.isSaveWizard(button))
        {
            // A group report cannot be saved while it has no group-by levels; the page is
            // redisplayed with that warning instead.
            if ((wizardBean.getReportType() == GROUP_REPORT) && (wizardBean.getGroupByLevelArr() == null))
            {
                Logger.error(CLASS_ID, "Please add atleast one grouping column.", null);
                // warn the user that there's no grouping column specified
                fillResult(result, reportColSeqArr, seqArr, nameArr);
                result.put("ERROR_MSG", getResourceMsg(NO_GROUP_COLUMNS));
                return result;
            } else
	        {
	            // On a false return the page is rebuilt with the column lists alongside whatever
	            // saveWizardBean put into the result map.
	            if (!saveWizardBean(result, button))
	            {
		            // failure in saving the wizard
		            fillResult(result, reportColSeqArr, seqArr, nameArr);
		            return result;
	            }
	        }
        }

	    // displays next / previous pages here....
	    return null;
    }

	protected String getWizardCurrentPage()
	{
		return "Reportswizardcolumns";
	}

	protected String getWizardPreviousPage()
	{
		return "Reportswizardtitle";
	}

    protected String getWizardNextPage()
    {
        String retVal = "Reportswizardtotals";
        ReportswizardBean wizardBean = getWizardBean();

        // Group reports continue to the grouping page; all other types go straight to totals.
        if (wizardBean.getReportType() == GROUP_REPORT)
        {
            retVal = "Reportswizardgroup";
            Logger.debug(CLASS_ID, "type: " + wizardBean.getReportType(), null);
        }

        return retVal;
    }

    String getTemplateName()
    {
	    return "myreports_wizard_columns_template.htmp";
    }

    boolean validateCurrPage(int[] reportCols, HashMap result)
    {
	    boolean retVal = true;

        // Both null and an empty array count as no columns.
        if ((reportCols == null) || (reportCols.length == 0))
        {
	        Logger.error(CLASS_ID, "No columns in the report.", null);

            result.put("ERROR_MSG", getResourceMsg(NO_COLUMNS));

	        retVal = false;
        }

        return retVal;
    }
}
