package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.reports.ReportColumn;
import com.fendatix.systemi.interfaces.NLSHolder;
import com.fendatix.systemi.server.common.Controller;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Reportskind
{
    private static final String CLASS_ID = "Reportskind";

    public static final int KIND_TEXT        = 1;
    public static final int KIND_HTML_BASIC  = 2;
    public static final int KIND_HTML_SCREEN = 3;
    public static final int KIND_XML         = 4;
    public static final int KIND_CSV         = 5;
    public static final int KIND_XLS         = 6;
    public static final int KIND_PDF         = 7;
    public static final int KIND_RTF         = 8;

    public static final String GROUPBY_SUM   = "Total : ";
    public static final String GROUPBY_COUNT = "Count : ";
    public static final String GROUPBY_AVG   = "Average : ";
    public static final String GROUPBY_MAX   = "Maximum : ";
    public static final String GROUPBY_MIN   = "Minimum : ";

    public static final int TABLE_CELL                           = 1;
    public static final int VERT_INDEX_CELL                      = 2;
    public static final int COL_TOTAL_CELL                       = 3;
    public static final int ROW_TOTAL_CELL                       = 4;
    public static final int MATRIX_CELL                          = 5;
    public static final int ROW_TOTAL_LABEL_CELL                 = 6;

    public static final String HK_NE_TABLE_DATA                  = ".TABLE_DATA";
    public static final String HK_NE_TABLE_DATA_WITH_TAGS        = ".TABLE_DATA_WITH_TAGS";
    public static final String HK_MAIN_ROW                       = "MAIN_ROW";
    public static final String HK_USER_NAME                      = "USER_NAME";
    public static final String HK_HEADER_ROW                     = "HEADER_ROW";
    public static final String HK_DISPLAY_ROWS_HM                = "DISPLAY_ROWS_HM";
    public static final String HK_REPORT_DETAILS                 = "REPORT_DETAILS";
    public static final String HK_DISPLAY_SETS                   = "DISPLAY_SETS";
    public static final String HK_CONTEXT_SENS_OFF               = "CONTEXT_SENS_OFF";
    public static final String HK_AROW                           = "AROW";
    public static final String HK_HEADER_INFO                    = "HEADER_INFO";
    public static final String HK_NE_USER_NAME                   = ".USER_NAME";
    public static final String HK_REPORT_TOTAL                   = "REPORT_TOTAL";
    public static final String HK_REPORT_FOOTER                  = "REPORT_FOOTER";
    public static final String HK_NE_REPORT_NAME                 = ".REPORT_NAME";
    public static final String HK_NE_SET_TITLE                   = ".SET_TITLE";
    public static final String HK_DISPLAY_SET_TITLE              = "DISPLAY_SET_TITLE";


    protected Reportsdetails repDetails   = null;
    protected ScrollHelper scroller = null;
    protected int reportType  = Reportskind.KIND_TEXT;

    public Reportskind()
    {
        this.repDetails = new Reportstabulardetails();
    }

    public Reportskind(int reportType)
    {
        // Only KIND_HTML_BASIC and KIND_XML get their own details class; every other kind,
        // including unknown values, is tabular.
        if(reportType == Reportskind.KIND_HTML_BASIC)
            this.repDetails = new Reportscrosstabdetails();
        else if(reportType == KIND_XML)
            this.repDetails = new Reportsgroupdetails();
        else
        	this.repDetails = new Reportstabulardetails();
        this.reportType = reportType;

    }

    /**
     build data for a given report
     */
    public void buildReportData( Connection con, HashMap params,
                                 NLSHolder nls )
        throws ReportsrunException
    {
        buildReportData( con, params, true, nls, null );
    }

    /**
     build data for a given report
     */
    public void buildReportData( Connection con, HashMap params,
                                 NLSHolder nls, ScrollHelper scroller )
        throws ReportsrunException
    {
        buildReportData( con, params, true, nls, scroller );
    }
    /**
     build data for a given report
     */
    public void buildReportData( Connection con, HashMap params,
                                 boolean applyColorConditions,
                                 NLSHolder nls, ScrollHelper scroller )
        throws ReportsrunException
    {
        // A scroller is kept in the field for later use. Without one, a new scroller is created
        // with page -1.
        if (scroller != null)
            this.scroller = scroller;
        else{
            this.scroller = new ScrollHelper();
            this.scroller.setPage(-1);
        }

        repDetails.buildReportData( con, params, nls, this.scroller );

        // Colour conditions run only after the data has been built.
        if(applyColorConditions)
            repDetails.applyColorConditions(con, params, nls);
    }


    /**
     get msg from resource
     */
    public String getResourceMsg( String key )
    {
        String ret = "";
        boolean status = false;
        try {
            Logger.debug( CLASS_ID,
                          "Attempt to get resource message from -this-..."+this,
                          null );
            // Any exception is swallowed, so a failed lookup returns "" and is only logged; a null
            // from the lookup is returned as null.
            ret = Controller.getResourceText( this, key, null );
        }
        catch ( Exception e){}

        if ( ret != null && ret.length() > 0 )
            status = true;

        if ( !status )
            Logger.debug( CLASS_ID,
                          "Failed to get item(" + key + ")" +
                          "from Resource file(" + CLASS_ID + ")",
                          null );
        return ret;

    }


    /**
     Resolves the template to use for a report. The template is looked up
     in CUSTOM_TEMPLATEROOT first, then in TEMPLATEROOT; if neither has it,
     the default template "report/Default" with the given extension under
     TEMPLATEROOT is returned.
     @param pathName template name
     @param templateName extension of the template
     @return resolved template path
     */
    public static String resolveTemplatePath(String pathName,String templateName){

        String resolvedTemplateName = null;
        String strTemplateName = pathName;
        String displayTemplatePath = null;

        // Only a non-".html" extension rewrites the name: the text from the first dot is replaced,
        // so "sales.html" with ".pdf" becomes "sales.pdf". ".html" in any case keeps pathName
        // unchanged, and a null templateName throws here.
        if(!templateName.equalsIgnoreCase(".html"))
            strTemplateName = getFileNamewithoutExtension(pathName) + templateName;

        Logger.debug(CLASS_ID, "Template name after conversion is :" + strTemplateName
                + ", extension " +templateName,null);

        //check if template file exists in custom template root if available.
        String customTemplateRoot = Controller.getProperties()
                .getProperty("CUSTOM_TEMPLATEROOT","");

        // The custom root is tried before the standard one, so a template there takes precedence;
        // an empty or unset root yields null and falls through.
        resolvedTemplateName  = getTemplateAbsoluteName(strTemplateName,customTemplateRoot);
        if(resolvedTemplateName != null)
            return resolvedTemplateName;

        //check if template file exists in the template root, as a file or http url.
        String templateRoot = Controller.getProperties().
        getProperty("TEMPLATEROOT","");

        resolvedTemplateName = getTemplateAbsoluteName(strTemplateName,templateRoot);
        if(resolvedTemplateName != null)
            return resolvedTemplateName;

        // The default path is built without a lookup, so it is returned even if no such file
        // exists. With an empty TEMPLATEROOT it is the relative "report/Default" plus the
        // extension.
        if(templateRoot!=null && templateRoot.length()>0 &&
           templateRoot.charAt(templateRoot.length()-1) != '/')
            templateRoot = templateRoot + "/";

        //use default template if no other file matches
        displayTemplatePath = templateRoot + "report/Default" + templateName;

        return  displayTemplatePath;

    }
    /**
     check file exists and return template file reference in report folder
     */
    public static String getTemplateAbsoluteName(String templateName,
                                                 String templateRoot){

        // An unset root means nothing can be found there; callers read null as "try the next
        // root".
        if(templateRoot == null || templateRoot.equals(""))
            return null;


        if(templateRoot.length()>0 &&
           templateRoot.charAt(templateRoot.length()-1) != '/')
            templateRoot = templateRoot + "/";
        //check file exists in local file system
        String absoluteName = templateRoot + "report/" + templateName;
        File file = new File(absoluteName);
        // The local file system is checked before any network request.
        if(file.exists()){
                Logger.debug(CLASS_ID, "Template found in custom template file url: " +
                    absoluteName,null);
                return absoluteName;
        }

        //check file exists in http server if url specified
        URL url = null;
        URLConnection connection = null;
        try
        {
            // A root that is a plain directory path is not a valid URL, so this throws
            // MalformedURLException, an IOException, and the method returns null.
            url = new URL(absoluteName);
            connection = url.openConnection();
            // Only HTTP connections are checked; any other URL scheme falls through to null.
            if (connection instanceof
                HttpURLConnection)
            {
                HttpURLConnection httpConnection =  (HttpURLConnection)connection;
                // Any status below 300 counts as found, so informational and 2xx answers qualify
                // but redirects do not.
                if ( httpConnection.getResponseCode() < 300)
                {
                    Logger.debug(CLASS_ID, "Template found in custom template http url: " +
                        absoluteName,null);
                    return absoluteName;
                }
            }

        }
        catch (IOException e)
        {
            return null ;
        }
        finally
        {
            if (connection instanceof HttpURLConnection)
                ((HttpURLConnection) connection).disconnect();
        }

        return null;
    }

    /*
     function to get file name without extension.
     */
    static String getFileNamewithoutExtension(String filename){

        String strFileName = "";

        if(filename == null){
            return strFileName;
        }
        strFileName = filename;
        // Cuts at the first dot, and only when the dot is not the first character: "a.b.c" gives
        // "a", while ".cfg" stays ".cfg".
        if (filename.indexOf(".") > 0){
            strFileName = strFileName.substring(0, strFileName.indexOf(".") );
        }

        return strFileName;
    }


    /**
     get the cumulative number of rows within each group
     */
    static int[][] getGroupByRowsCount (List rows) {
        // Each inner list holds one group per entry, with the group's row count as a String in
        // position 0. The counts become running totals, so "3", "2", "4" give 3, 5, 9. A
        // non-numeric count throws NumberFormatException.
        ArrayList row = null;
        int[][] groupByRowsCount = null;

        if ((rows != null) && (rows.size() != 0)) {
            groupByRowsCount = new int[rows.size()][];

            for (int i = 0; i < rows.size(); i ++) {
                row = (ArrayList) rows.get(i);
                if (row != null) {
                    groupByRowsCount[i] = new int[row.size()];
                    int prevRowCount = 0;

                    for (int count = 0; count < groupByRowsCount[i].length; count ++) {
                        prevRowCount += Integer.parseInt((String)
                                ((ArrayList) row.get(count)).get(0));
                        groupByRowsCount[i][count] = prevRowCount;
                    }
                }
                else {
                    // A null level gets an empty array, so callers can index every level without
                    // null checks.
                    groupByRowsCount[i] = new int[0];
                }
            }

            return groupByRowsCount;
        }
        else {
            return new int[0][0];
        }
    }

    /**
     get group by columns
     */
    static int [][] getGroupByColumnIndexes(int[] groupByLevels, int groupLevelsCount) {
        int[][] grpColInds = new int[groupLevelsCount][];
        ArrayList aGrpInds = null;

        // Levels are 1-based; columns with level 0 or above groupLevelsCount are not included.
        // Levels {1,0,2,1} with count 2 give [[0,3],[2]].
        for (int i = 1; i <= groupLevelsCount; i ++) {
            aGrpInds = new ArrayList();
            for (int j = 0; j < groupByLevels.length; j ++) {
                if (i == groupByLevels[j]) {
                    aGrpInds.add(new Integer(j));
                }
            }
            /* Now initialize this group by level */
            grpColInds[i - 1] = new int[aGrpInds.size()];
            for (int j = aGrpInds.size() - 1; j >= 0; j --) {
                grpColInds[i - 1][j] = ((Integer) aGrpInds.get(j)).intValue();
            }
        }
        return grpColInds;
    }

    /**
     * The list contains int[], 1st elem contains the aggregation type encoded
     * as number. 2nd : index of the col on which the aggr is calculated. There may
     * be multiple aggregation on the same column.
     * @param cols ReportColumns
     * @param colTypes column types; columns of type 3 are not counted in the index
     * @return List of int[]
     */
    static List getGroupByAggrIndexes(List cols, int[] colTypes){
        List ret = new ArrayList();
        int decrIndex = 0;
        ReportColumn aReportColumn = null;

        for (int count = 0; count < cols.size(); count ++) {
            aReportColumn = (ReportColumn) cols.get(count);
            // The shift is applied before the current column is indexed, so a type 3 column also
            // shifts itself. With colTypes {1,3,1}, column 2 maps to index 1. colTypes must be at
            // least as long as cols.
            if (colTypes[count] == 3) {
                decrIndex ++;
            }
            // The codes 0 to 4 follow the order of the GROUPBY_ labels: sum, count, average,
            // maximum, minimum. One column can add several entries.
            if (aReportColumn.isSumAggr()) {
                ret.add(new int[] {0, count - decrIndex});
            }
            if (aReportColumn.isCountAggr()) {
                ret.add(new int[] {1, count - decrIndex});
            }
            if (aReportColumn.isAvgAggr()) {
                ret.add(new int[] {2, count - decrIndex});
            }
            if (aReportColumn.isMaxAggr()) {
                ret.add(new int[] {3, count - decrIndex});
            }
            if (aReportColumn.isMinAggr()) {
                ret.add(new int[] {4, count - decrIndex});
            }
        }
        return ret;

    }


    /**
     * Blanks the group by columns of type 2 for every row of a group
     * except its first one.
     */
    public static void hideRepeatColumns(int i, ArrayList l, int[][] groupByR, int[][] groupByC, int[] colTypes) {
            int grpLen;
            int temp = 0;
        
            // groupByR holds cumulative row ends per level, so group q spans rows temp+1 to
            // grpLen. With {3,5}, rows 4 and 5 form group 2: row 5 is blanked and row 4 keeps its
            // values. Only columns of type 2 are cleared, and l is changed in place.
            for (int p = 0; p < groupByR.length; p++ ){
                temp = 0;
                for(int q =0; q< groupByR[p].length ;q++)
                {
                    if(q >0)
                      temp = groupByR[p][q-1];
                    grpLen = groupByR[p][q];
                    
                    if (i > temp)
                    {
                        if(i <= grpLen && i != (temp + 1)){
                            for(int r =0; r< groupByC[p].length; r++){
                                      if (colTypes[groupByC[p][r]] == 2){
                                          Logger.debug("Reportskind", "setting the value of column" + groupByC[p][r] + "to empty" , null);
                                          l.set(groupByC[p][r], "");
                                      }
                            }
                        }  
                    }
                    else if (i > grpLen)
                    {
                        break;
                    }
                }
             }
        }

    /**
     * Returns the value of number of rows added
     * for group by totals if more than one group by present
     * @param grpByR
     * @param rowsPerGrpTotal
     * @return number of rows added for group by totals
     */
    static int getAllLevelsGroupFootersCount(int[][] grpByR, int rowsPerGrpTotal) {
        // One footer block per group at every level. Levels with 3 and 2 groups and 2 rows per
        // total give (3+2)*2 = 10.
        int retVal = 0;
        
        for (int i = 0; i < grpByR.length; i ++) {
            retVal += grpByR[i].length;
        }
        retVal = retVal * rowsPerGrpTotal;
        Logger.debug("Reportskind", "No. of new rows added for group by totals: " + retVal, null);
        return retVal; 
        
    }

	static int getGroupSetIndex(int i, boolean displayGroupBySets, int[] flattenGroupBy) {
		// Returns 0 when sets are displayed or for row 1. Otherwise it returns j+1 for the first
		// entry where flattenGroupBy[j]+1 equals i, and -1 when none matches. With {4,9}, row 10
		// gives 2.
		if (! displayGroupBySets && i != 1) {
		    for (int j = 0; j < flattenGroupBy.length; j ++) {
		        if ((flattenGroupBy[j] + 1) == i) {
		            Logger.debug("Reportskind", "Group set index for row " + i + " is " + j, null);
		            return j + 1;
		        }
		    }
		    return -1;
		} else {
			return 0; 
		}
	}

	/**
	 * Resets the group by type to 0 for every entry whose group by level is <= 0.
	 * @param gpLevels an int [] which contains the group by levels
	 * @param gpTypes an int [] of same length above; each value indicates the group by type
	 */
	public static void normalizeGroupTypes(int[] gpLevels, int[] gpTypes) {
		// normalize each group type with respect to its level
		for (int i = 0; i < gpTypes.length; i ++) {
			// gpTypes is changed in place, and gpLevels must be at least as long as gpTypes.
			if (gpLevels[i] <= 0) {
				gpTypes[i] = 0;
			}
		}
	}
	
}
