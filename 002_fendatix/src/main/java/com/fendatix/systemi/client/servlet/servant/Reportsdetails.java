package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.reports.Report;
import com.fendatix.systemi.client.reports.ReportColumn;
import com.fendatix.systemi.client.reports.ReportsDataLayer;
import com.fendatix.systemi.client.servlet.helper.ReportOutputSection;
import com.fendatix.systemi.client.util.DateUtils;
import com.fendatix.systemi.client.util.GPFormatter;
import com.fendatix.systemi.interfaces.NLSHolder;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the data and layout state for building one report: headings, one or two data sets with
 * timestamps, column widths and alignment, and colour arrays. The base build and colour methods do
 * nothing, so a subclass overrides them for a real build.
 */
public class Reportsdetails {

	private static final String CLASS_ID = "Reportsdetails";
	
	ArrayList exportHdg; // Exported data heading
	ArrayList dataVec2d_1 = null; // Exported data
	ArrayList dataVec2d_2 = null; // For diff reports
	
	List groupByVec2d_1 = null;
	
	String exportTimestamp_1 = null; // For displaying on screen & printing
	String exportTimestamp_2 = null; // For diff reports

	List exportColWidths = null; // For export
	List cellAlign = null; // For screen display

	List colSeqNosInUserOrder = null; // Seq numbers in order specified by user
	List isContextSensitiveCols = null;
	
	// Placeholder of view of the data to map report-instances and 
	// original record numbers
	ArrayList instanceRecNums_1 = new ArrayList();
	/**
	 * The "_2" fields hold the second data set of a report that compares two instances.
	 */
	ArrayList    instanceRecNums_2 = new ArrayList(); // For diff reports

	int[][][] reportColorArray = null;
	int[][][] reportColorArray_2 = null;


	ArrayList pageTotal       = new ArrayList(); 
	  ArrayList reportTotal  = null; 
	Map       userProfiles = null; // User profiles
 
	public static final int PIX_PER_CHAR = 8;
	
	static final int BUILD_SUCCESS  = 1;
	static final int BUILD_ERROR    = 2;
	static final int BUILD_EMPTY    = 3;

	public static final String REPORT_PARAMETER = "REPORT PARAMETER";
	public static final String INFOLET_PARAMETER = "INFOLET PARAMETER";
	public static final String MANDATORY_PARAMETER = "MANDATORY PROFILE";
	
	public static final String PARA_NAME = "PARA_NAME";
	public static final String PARA_EXP = "PARA_EXP";
	public static final String FILTER_TYPE = "FILTER_TYPE"; 
	
	public static final String ERR_MSG_ERROR = "ERR_MSG_ERROR";
	public static final String ERR_MSG_BAD_REPORT_IDENTIFIER = 
		"ERR_MSG_BAD_REPORT_IDENTIFIER";
	public static final String ERR_MSG_NO_DETAILS = "ERR_MSG_NO_DETAILS";

	
	public static final String SEARCH_QUERY_ERROR = "SEARCH_QUERY_ERROR";
	public static final String SEARCH_RENDER_ERROR = "SEARCH_RENDER_ERROR";
	public static final String COLOR_QUERY_ERROR = "COLOR_QUERY_ERROR";
	public static final String COLOR_RENDER_ERROR = "COLOR_RENDER_ERROR";
	public static final String ERR_MSG_INVALID_COLS = "ERR_MSG_INVALID_COLS";

	/**
	 * Report type codes. The no-argument constructor uses TABULAR_REPORT.
	 */
	public static final int CROSSTAB_REPORT = 2;
	public static final int TABULAR_REPORT = 1;
	public static final int GROUP_REPORT = 4;
	
	protected int reportType = TABULAR_REPORT;

    protected Report report;
    protected long metric_id, instance_id, instance_id2, report_id;
    protected String enterprise_id = null, user_id = null, 
      filterExpressions = null, mandatoryFilterExpressions = null;

    public Reportsdetails() 
    {
        super();
        reportType = TABULAR_REPORT;
    }
    
    public Reportsdetails(int reportType)
    {
        super();
        this.reportType = reportType;
    }

	public ArrayList getExportHdg() {         
         return exportHdg; 
    }
	
	public String getExportTimestamp_1() { 
		return exportTimestamp_1; 
   }
	
	public String getExportTimestamp_2() { 
		return exportTimestamp_2; 
   }

	public ArrayList getExportData2d_1() { 
		return dataVec2d_1; 
   }

	public ArrayList getExportData2d_2() { 
		return dataVec2d_2; 
   }
	
	public void setExportData2d_1(ArrayList data) { 
		 dataVec2d_1 = data; 
	}

	public void setExportData2d_2(ArrayList data) { 
		 dataVec2d_2 = data; 
	}

	public String getExportDataLabel_1() { 
		StringBuffer buff = new StringBuffer();
		buff.append("Timestamp of First Report: ");
		buff.append(getExportTimestamp_1());
		return buff.toString();
	}
	
	public String getExportDataLabel_2() { 
		StringBuffer buff = new StringBuffer();
		buff.append("Timestamp of Second Report: ");
		buff.append(getExportTimestamp_2());
		return buff.toString();
	}
	
	/**
	 * exportTimestamp_2 must be set before this is called, to an empty string for a single data
	 * set. A null value throws NullPointerException.
	 */
	public boolean isTwoSetsOfData() { 
		if ( getExportTimestamp_2().length() > 0)
			return true;
		else
			return false;
   }
	
	/**
	 * Widths are stored as strings, so an entry that is not numeric throws NumberFormatException.
	 */
	public int getColWidth(int inx) { 
		return Integer.parseInt( (String) exportColWidths.get(inx)); 
   }

	public List getExportColWidths() { 
		return exportColWidths; 
   }

	public List getCellAlign() { 
		return cellAlign; 
   }
	
	public int[][][] getReportColorArray(){
		return reportColorArray;
	}
	
	/**
	 * The base class always reports no horizontal or vertical columns and no data-column
	 * aggregate.
	 */
	public int getHorizontalColsCount() {
        return 0;
	}
    
    public int getVerticalColsCount() {
      return 0;
    }
    
    public boolean isDataColHasAggr() {
      return false;
    }
	 	
	/**
	 * The base implementation builds nothing and returns the request map unchanged.
	 */
	public HashMap buildReportData(Connection conn, HashMap reqFields,
			    NLSHolder locale, ScrollHelper scrollHelper) 
			throws ReportsrunException { 
	      return (reqFields); 
	} 
	
	public void applyColorConditions(Connection conn, HashMap reqFields,
			    NLSHolder locale) {
    } 

	/*
	This method is executed before buildReportData 
	to initialize the data. For e.g., 
	
	instance_id, report_id, metric_id, enterprise_id, user_id
	filterexpression etc.
	
	This method should not be repeated in sub-classes
	*/
	protected void buildCommonData(Connection queryCon, HashMap reqFields) 
		throws SQLException, Exception {
        // Build report and read report columns
        report = (Report) reqFields.get("REPORT");
        
        // The loaded Report is cached in reqFields under "REPORT", so later calls on the same
        // request reuse it. REPORT_ID is only needed when nothing is cached yet.
        if (report == null)
        {
            report_id = Long.parseLong(reqFields.get("REPORT_ID").toString());
            report = Reportsstart.getReportMetaData(queryCon, report_id);
            reqFields.put("REPORT",report);
        }
        // Columns and filters are read again on every call, even when the Report came from the
        // cache.
        report.readReportColumns(queryCon);
        report.readReportFilters(queryCon);
        // Request parameter values must be applied before replaceParamsInTitle, or the title keeps
        // the stored values.
        String params = (String)reqFields.get("PARAMETERS_FOR_REQ");
        if (params!=null)
        {
            report.getParams().setParameterValues(params);
        }
        
        report.replaceParamsInTitle();
        
        report_id = report.getReportID();
        metric_id = report.getMetricId();

		// INSTANCE_ID, ENTERPRISE_ID and USER_ID must all be present, or toString throws
		// NullPointerException. USER_ID must also parse as a long for the profile lookup.
		instance_id =  Long.parseLong(reqFields.get("INSTANCE_ID").toString());
		enterprise_id = reqFields.get("ENTERPRISE_ID").toString();
		user_id = reqFields.get("USER_ID").toString();
		
		userProfiles = ReportsDataLayer.readUserProfiles(queryCon, 
											Long.parseLong(user_id));

		Logger.info(CLASS_ID, report.toString(), null);
		Logger.debug(CLASS_ID, " instance_id... " + instance_id
				+ " user_id " + user_id, null);
				
		// The message is stored in reqFields before throwing, so the caller can show it after
		// catching the exception.
		if (report_id < 0 || metric_id < 0) {
			manageErrorMessage(reqFields, "ERROR", 
									ERR_MSG_BAD_REPORT_IDENTIFIER);
			throw new Exception("Invalid input parameter(s)");
		}
		reqFields.put("REPORT_NAME", report.getReportTitle());
		reqFields.put(".REPORT_NAME", report.getReportTitle());
		reqFields.put("ACTUAL_REPORT_NAME", report.getReportName());
		reqFields.put("SYSDATE_STR", DateUtils.getSysdateStr(queryCon));
		
		String outputType = (String)reqFields.get("output");
		String outputWindow  = (String)reqFields.get("OUTPUT_WINDOW");

		List outputSections = report.getOutputSections();
		
		boolean printFiltersOnReport = false;
		
		// determine from output section option if to print filters
		if (outputSections != null && outputSections.size() > 0)
		{
		    ReportOutputSection appropriateSection = null;
            
	        // In an IFRAME, infoport output follows output section type 2 and any other output
	        // prints filters. Outside an IFRAME, output section type 1 decides. A matching
	        // section's flag replaces the earlier value. If the report has no output sections,
	        // printFiltersOnReport stays false.
	        if ("IFRAME".equals(outputWindow))
            {
	            if ("infoport".equalsIgnoreCase(outputType))
	            {
	                appropriateSection = ReportOutputSection
	                        .findOutputSectionByOutputType(
	                                2, 
	                                outputSections);
	            }
	            else
	            {
	                printFiltersOnReport = true;
	            }
	    
	        } else
	        {
	            appropriateSection = ReportOutputSection
	                    .findOutputSectionByOutputType(
	                            1,
	                            outputSections);
	        }
	        if (appropriateSection != null)
	        {
	            printFiltersOnReport = "Y"
	                    .equalsIgnoreCase(appropriateSection
	                            .getShowFiltersSection());
	        }
		}
		
		// show filters if explicitly requested, or if the output section
		// shows filters and the global flag is set

		if ("YES".equals(reqFields.get("PRINT_FILTERS"))
				|| (printFiltersOnReport && "YES".equals(
						reqFields.get("PRINT_FILTERS_FLAG")))) {
			// Set normal filter expression
			
			String mandatoryParaExp = report
					.getMandatoryFilterExpression(
							userProfiles, 
							Long.parseLong(user_id));
			String filterExpression = report.getFilterExpression();
			String infoletPara = report.getInfoletParameters();

			// All three expressions must be non-null. An empty string means there is no such
			// filter.
			if (filterExpression.length() > 0 || mandatoryParaExp.length()>0 ||
			        infoletPara.length()>0)
            {
				List normalParamList = new ArrayList();

				if (filterExpression.length() > 0) {
					HashMap tempHashMap = new HashMap();
					tempHashMap.put(Reportsdetails.PARA_NAME, REPORT_PARAMETER);
					// The first four characters of the stored expression are dropped, so an
					// expression shorter than four characters throws. The same applies to the
					// mandatory expression. Infolet parameters are used as they are.
					tempHashMap.put(Reportsdetails.PARA_EXP, filterExpression
									.substring(4));
					tempHashMap.put(Reportsdetails.FILTER_TYPE,
									REPORT_PARAMETER);
					normalParamList.add(tempHashMap);
				}
				if (infoletPara.length()>0)
                {
                    HashMap tempHashMap = new HashMap();
                    tempHashMap.put(Reportsdetails.PARA_NAME, INFOLET_PARAMETER);
                    tempHashMap.put(Reportsdetails.PARA_EXP, infoletPara);
                    tempHashMap.put(Reportsdetails.FILTER_TYPE,
                                    INFOLET_PARAMETER);
                    normalParamList.add(tempHashMap);
                }
				// NORMAL_FILTER is set even when only the mandatory expression is non-empty, in
				// which case the list is empty.
				reqFields.put("NORMAL_FILTER", normalParamList);

				if (mandatoryParaExp.length() > 0) {
					HashMap tempHashMap = new HashMap();
					List mandatoryParamList = new ArrayList();
					tempHashMap.put(Reportsdetails.PARA_NAME, 
										MANDATORY_PARAMETER);
					tempHashMap.put(Reportsdetails.PARA_EXP, mandatoryParaExp
									.substring(4));
					tempHashMap.put(Reportsdetails.FILTER_TYPE,
									MANDATORY_PARAMETER);
					mandatoryParamList.add(tempHashMap);
					reqFields.put("MANDATORY_FILTER", mandatoryParamList);
				}
				reqFields.put("FILTER_BLOCK",reqFields);
			}
		}
	}
	
	/** 
	 * Retrieves the error message from the resource bundle 
	 * and adds it in reqFields.
	 * @param reqFields
	 * @param warningCtxName
	 * @param resource
	 */
	void manageErrorMessage(HashMap reqFields, 
						String warningCtxName, String resource) {
		
		// This generic text is kept if the resource lookup throws. The finally block stores
		// whichever message is current, so a message is always put in reqFields.
		String msg = "An error occurred. Please contact the System Administrator.";
		try {
			msg =  Controller.getResourceText(this, resource, null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "caught error in Reportsdetails.manageErrorMessage...",null);
			Logger.error(CLASS_ID, "Use generic message since resource was not available..." + msg, null);
			Logger.error(CLASS_ID, "Possibly the resource text file was not found...", null);
		}
		finally {
            Reportsstart.manageErrorMessage(reqFields, 
                    warningCtxName, msg);
                
            Logger.debug(CLASS_ID, 
                    "Message from Reportsdetails.manageErrorMessage..."
                    + "msg..." + msg,
                    null);
		}
	}
	
	/*************************************************************
	 * Fills a list of data formatters - one for each column
	 * in the report.  If data formatting is turned on for a column,
	 * creates a formatter for it.  Returns an array where the
	 * ith element tells whether formatting is on for the ith column.
	 *
	 *************************************************************/
	static boolean[] getFormatterList(List colTypes, List colFormats,
						ArrayList formatters, int[] formatType,
						NLSHolder locale)
	{
		// formatters receives exactly one entry per processed column, null where none is needed,
		// so list indexes line up with column numbers in applyDataFormatting. formatType must have
		// at least as many slots as there are columns. The loop stops at the shorter of the two
		// lists, and any remaining formattingOn entries stay false.
		boolean[] formattingOn = new boolean[colTypes.size()];
		String dateFormatPattern = "";
		for (int colNum = 0; colNum < colTypes.size() && colNum < colFormats.size(); colNum++) {
			String colFormat = (String)colFormats.get(colNum);
			int curType = Integer.parseInt((String)colTypes.get(colNum));
			formattingOn[colNum] = isFormattingOn(curType,colFormat);

			if (!formattingOn[colNum]) {
				formatType[colNum] = -1;
				formatters.add(null);
			}
			else {
				// Column type to format code: types 1 and 4 give text (4), type 2 gives date (3),
				// and type 3 gives currency (2) when the format starts with 'C', otherwise decimal
				// (0).
				switch (curType) {
					case 1:
						formatType[colNum] = 4;
						formatters.add(null);	//empty adapter
						break;
					case 2:
						formatType[colNum] = 3;
						dateFormatPattern =
							GPFormatter.getPatternForDate(colFormat, locale);
						formatters.add(GPFormatter.makeDateFormatter(dateFormatPattern, locale));
						break;
					case 3:
						// a format starting with 'C' means currency
						if (colFormat.charAt(0) == 'C') {
							formatType[colNum] = 2;
							formatters.add(GPFormatter.makeCurrencyFormatter(
									locale));
							break;
						}
						formatters.add(GPFormatter.makeDecimalFormatter(
								GPFormatter.convertNumberOptionsToPattern(
										colFormat, locale),
								locale));
						formatType[colNum] = 0;
						break;
					case 4:
						formatType[colNum] = 4;
						formatters.add(null);
						break;
				}
			}
		}
		return formattingOn;
	}


	/*************************************************************
	 * Formats every cell of the 2d data in place.
	 *************************************************************/
	static void applyDataFormatting(ArrayList vec2d, ArrayList formatters,
					int[] formatType, boolean[] formattingOn,
					List aggrTypeVec, List aggrFormatVec,
					Map reqFields, NLSHolder locale)
	{
		if (vec2d != null)
		{
			String outputText = "";
			for (int rowNum=0; rowNum < vec2d.size(); rowNum++)
			{
                	 	ArrayList row = (ArrayList)vec2d.get(rowNum);
	
				// size of real data
				int sizeUpTo = row == null ? 0 : row.size();
	
				for (int colNum = 0; colNum < sizeUpTo; colNum++) {
					String cellData = (String)row.get(colNum);
					if(formattingOn[colNum]) {
						outputText = formatCell(cellData, formatType[colNum],
								formatters.get(colNum),//would be null if not needed
								(String)aggrTypeVec.get(colNum),
								(String)aggrFormatVec.get(colNum),
								reqFields,
								locale);
					}
					else
						outputText = cellData;
					// The cell is replaced in place, so the caller's list is changed.
					row.set(colNum, outputText);
				}
			}
		}
	}


	static String formatCell(String inputText,
					int formatType,
					Object formatter,//null unless used
					String aggrType,
					String aggrFormat,
					Map reqFields,
					NLSHolder locale)
	{
		String outputText = null;
		// do format based on type of column
		switch (formatType) {
			// Format codes: 4 text, 3 date, 1 percent, 0 decimal, 2 currency. Any other code,
			// including -1, returns the input unchanged. getFormatterList never produces code 1.
			case 4:
				outputText = GPFormatter.doTextFormat(
								inputText,
								aggrType, aggrFormat,
								reqFields,
								locale);
				break;

			case 3:
				outputText = GPFormatter.doDateFormat(
						(SimpleDateFormat)formatter,
						inputText,
						locale);
				break;
			case 1:
				outputText = GPFormatter.doPercentFormat(
						(DecimalFormat)formatter,
						inputText, locale);
				break;
			case 0:
				outputText = GPFormatter.doDecimalFormat(
						(DecimalFormat)formatter,
						inputText, locale);
				break;
			case 2:
				outputText = GPFormatter.doCurrencyFormat(
						(NumberFormat)formatter, inputText, locale);
				break;
			default:
				outputText = inputText;
				break;
		}// end of switch
		return outputText;
	}// end of method





	/***************************************************
	 * This returns if formatting should be on for a column
	 * depending on the column type and format string for the column
	 *
	 * *************************************************/
	public static boolean isFormattingOn(int inCurType, String inColFormat) {
		// Types 1 and 4 always format. Type 2 is off only for the format "0" or "0000". Type 3 is
		// off when the format starts with '0', and an empty format for type 3 throws. Every other
		// type formats.
		boolean formattingOn = true;

		switch (inCurType) {
			case 1:
			case 4:
				formattingOn = true;
			break;
			case 2:
				// off if the format is "0" or "0000"
				if ((inColFormat.length() == 1
							&& inColFormat.charAt(0) == '0')
						|| (inColFormat.length() == 4
							&& inColFormat.equals("0000"))) {
					formattingOn = false;
				}
			break;
			case 3:
				if (inColFormat.charAt(0) == '0') {
					formattingOn = false;
				}
			break;
			default:
			break;
		}

		return formattingOn;
	}

    // a token of a search condition: blanks, a text or number literal, a word (group 1), an
    // operator other than the start of a comment, an opening (group 2) or closing (group 3) bracket
    private static final Pattern CONDITION_TOKEN = Pattern.compile("\\s+|'[^']*'|\\d+(?:\\.\\d+)?"
            + "|([A-Za-z][\\w$#]*+)(?!')|<>|!=|<=|>=|\\|\\||[=<>+*,]|-(?!-)|/(?![*/])|(\\()|(\\))");

    /**
     * Whether a search condition that the user typed holds only the columns of the infolet's view,
     * literals, operators, whole brackets and the words of a condition: no other table, statement or
     * comment. The report kinds run no other condition, and tell it as a condition that is not valid.
     */
    static boolean isPlainCondition(Connection conn, long metricId, String cond)
            throws SQLException {
        if (cond == null || cond.trim().length() == 0) {
            return true;
        }
        Set words = new HashSet(Arrays.asList(new String[] {"AND", "OR", "NOT", "LIKE",
                "IN", "IS", "NULL", "BETWEEN", "ESCAPE"}));
        Statement st = conn.createStatement();
        try {
            ResultSetMetaData md = st.executeQuery("SELECT * FROM si_" + metricId
                    + "_v WHERE 1 = 0").getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                words.add(md.getColumnName(i).toUpperCase());
            }
        } finally {
            SQLHelper.closeStatement(st);
        }
        Matcher m = CONDITION_TOKEN.matcher(cond);
        int depth = 0;
        for (int at = 0; at < cond.length() && depth >= 0; at = m.end()) {
            m.region(at, cond.length());
            if (!m.lookingAt() || (m.group(1) != null
                    && !words.contains(m.group(1).toUpperCase()))) {
                return false;
            }
            depth += (m.group(2) != null) ? 1 : (m.group(3) != null) ? -1 : 0;
        }
        return depth == 0;
    }

    /**
     * This method replaces labels in filter expression/targetvalue of report params
     * @param expression - expression for filter or targetvalue of report params
     * @param reportColumns - report column object
     * @return result expression
     */
    protected String replaceLabelsWithResultColumns(String expression, List reportColumns)
    {
        // Labels and result columns are used as literal text. Labels are replaced in
        // list order: with labels "Amt" then "Amt Due", the first pass also rewrites the "Amt"
        // inside "Amt Due".
        if (expression != null)
        {
            for (Iterator iterator = reportColumns.iterator(); iterator
                    .hasNext();)
            {
                ReportColumn reportColumn = (ReportColumn) iterator.next();
                // replace label
                expression = expression.replace(reportColumn.getLabel(),
                        reportColumn.getResultColumn());
            }
            
        }
        return expression;
    }
    
	/** To check if doc needs to be shown with report in infogrid
	*/
	static boolean isReportHasShowDoc(List types, List text) 	{
		// Returns true as soon as any column type is "7", and false for an empty list.
		for (int i = types.size()-1; i >=0 ; i--) {
			if ("7".equals((String)types.get(i))) {
				Logger.debug(CLASS_ID, "-isReportHasShowDoc- Report contains link to jvue", null);
				return true;
			}
		}

		return false;
	}

	/** To get aggregate column types
	*/
	static List getAggrColTypes(List origReportCols) {
		
		// One entry is added per aggregate flag, so a column with both sum and count adds two
		// entries. Example: a type 3 column with sum and count gives types ["3","3"].
		// getAggrColFormats checks the flags in the same order, so the two lists stay parallel.
		List aggrTypeList = new ArrayList();
		ReportColumn aCol = null;
		for (int i=0; i < origReportCols.size(); i++) {
			aCol = (ReportColumn)origReportCols.get(i);
			if (aCol.isSumAggr())
				aggrTypeList.add(String.valueOf(aCol.getType()));
			if (aCol.isCountAggr())
				aggrTypeList.add(String.valueOf(3));
			if (aCol.isAvgAggr())
				aggrTypeList.add(String.valueOf(aCol.getType()));
			if (aCol.isMaxAggr())
				aggrTypeList.add(String.valueOf(aCol.getType()));
			if (aCol.isMinAggr())
				aggrTypeList.add(String.valueOf(aCol.getType()));
		}

		Logger.debug(CLASS_ID, "-getAggrColTypes- aggr col types " + aggrTypeList, null);
		return aggrTypeList;
	}

    /** To get aggregate column formatting information
    */
    static List getAggrColFormats(List origReportCols) {

        List aggrFmtList = new ArrayList();
        ReportColumn aCol = null;
        for (int i = 0; i < origReportCols.size(); i++)
        {
            aCol = (ReportColumn) origReportCols.get(i);
            if (aCol.isSumAggr())
                aggrFmtList.add(aCol.getFormat());
            // Count results always use format "0", matching the type "3" that getAggrColTypes adds
            // for them.
            if (aCol.isCountAggr())
                aggrFmtList.add("0");
            if (aCol.isAvgAggr())
                aggrFmtList.add(aCol.getFormat());
            if (aCol.isMaxAggr())
                aggrFmtList.add(aCol.getFormat());
            if (aCol.isMinAggr())
                aggrFmtList.add(aCol.getFormat());
        }

        Logger.debug(CLASS_ID, "group by aggr col formats " + aggrFmtList, null);
        return aggrFmtList;
    }
}
