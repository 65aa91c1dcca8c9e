/*
 * Produces the paged on-screen HTML form of a report by filling a shared parameter map that the
 * form processor's HTML engine later renders. doKind parses the requested page, has the base class
 * build the report data through the upper pager, and then doKindHtmlScreen sets up the pager,
 * buttons, history, search and related reports and forms. Template sections are switched on by
 * mapping a key to the parameter map itself and switched off by mapping it to null. The two pagers
 * write and read their state under keys ending in "u" and "l" ("pageu", "scrollbaru", "pagel",
 * "scrollbarl").
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.reports.Report;
import com.fendatix.systemi.client.reports.Reportsparameterstore;
import com.fendatix.systemi.client.servlet.helper.ReportOutputSection;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

public class Reportskindhtmlscreen extends Reportskindhtmlbasic {

    /**
     * Pager for the main report rows, built with recordsPerPage as its first argument; its key
     * suffix "u" ties it to the "pageu" and "scrollbaru" entries.
     */
    public ScrollHelper scrolleru = null;
    /**
     * Pager for the related-reports list; its key suffix "l" ties it to the "pagel" and
     * "scrollbarl" entries.
     */
    public ScrollHelper scrollerl = null;

    /**
     * Read only when the pagers are built, so changing it after construction does not resize the
     * existing upper pager.
     */
    public int recordsPerPage = 20;

    //html elements.
    private static final String EMPTY_HISTORY_BLOCK = "EMPTY_HISTORY_BLOCK";
    private static final String COMPARE_OPTION      = "COMPARE_OPTION";
    private static final String HISTORY_BLOCK       = "HISTORY_BLOCK";
    private static final String CLASS_ID			= "Reportskindhtmlscreen";

    //CONSTRUCTOR.
    public Reportskindhtmlscreen() {
	// Both constructors set reportScreen, so doKind always adds the screen-display entries to the
	// map.
	scrolleru = new ScrollHelper(recordsPerPage, 5, "u");
	scrollerl = new ScrollHelper(3, 5, "l");
	reportScreen = true;
    }

    public Reportskindhtmlscreen(int _childDReportType, int _recordsPerPage) {
	super(_childDReportType);
	// Assigned before the pagers are created so the upper pager uses the caller's page size
	// instead of the default 20.
	recordsPerPage = _recordsPerPage;
	scrolleru = new ScrollHelper(recordsPerPage, 5, "u");
	scrollerl = new ScrollHelper(3, 5, "l");
	reportScreen = true;
    }

    /********************************************************************************************************

     -doKind- Builds the paginated screen report.

     @param conn - DB connection
     @param paramMap - map with request parameters
     @param _javaFormProcessor - form processor (access to the HTML engine)
     @return htmlResult - html response data
     @exception ReportsrunException - if an exception occurred

     ********************************************************************************************************/
    public StringBuffer doKind(Connection conn, HashMap paramMap, BaseFormProcessor _javaFormProcessor) throws ReportsrunException {

	// Tells the data build that rows are for display and how many go on a page; this must happen
	// before buildReportData reads the map.
	if (reportScreen) {
	    paramMap.put("REPORT_USE", "SCREEN_DISPLAY");
	    paramMap.put("RECORDS_PER_PAGE", String.valueOf(recordsPerPage));
	}

	int reqPg = getPageNumber((String)paramMap.get("pageu"));			// page number from the request

	// The page must be set before buildReportData, because the base class builds the data through
	// this same pager.
	scrolleru.setPage(reqPg);
	super.buildReportData(conn, paramMap, _javaFormProcessor, scrolleru);
	doKindHtmlBasicHm(paramMap);
	return doKindHtmlScreen(conn, paramMap, _javaFormProcessor);
    }


    /********************************************************************************************************
     * -doKindHtmlScreen-
     *
     @param _connection - DB connection
     @param paramMap - map with request parameters
     @param _javaFormProcessor - form processor (access to the HTML engine)
     ********************************************************************************************************/
    public StringBuffer doKindHtmlScreen(Connection _connection, HashMap paramMap, BaseFormProcessor _javaFormProcessor) {

	String customizer = (String) paramMap.get("CUSTOMIZER");
	String scrollTgt = (String) paramMap.get("SCROLLTGT");
	paramMap.put("HIDDEN_FORM", paramMap);
	paramMap.put("CONTEXT_SENSITIVE_FUNC", paramMap);
	// Working copy of the scroll target so the original value can still be passed on to the
	// additional layout.
	String scrollTgt1  = new String(scrollTgt);

	// A build status of 2 replaces the pager with a fresh one, drops the scroll target and forces
	// zero rows, which in turn hides the export, email and print buttons.
	if (((Integer)paramMap.get("REPORT_BUILD_STATUS")).intValue() == 2) {
	    scrolleru = new ScrollHelper(recordsPerPage, 5, "u");
	    scrollTgt1 = "";
	    paramMap.put("INCOMPLETE_FORM","true");
	    paramMap.put("NUMROWS", "0");
	}

	// The upper pager is applied with an empty customizer and leaves its bar under "scrollbaru",
	// whose labels are handed to the form processor.
	scrolleru.apply(paramMap, "", scrollTgt1);
	HashMap scrollBar = (HashMap) paramMap.get("scrollbaru");
	if (scrollBar != null)
	    _javaFormProcessor.addLabelNames(scrollBar);
	Logger.debug (CLASS_ID,"--doKindHtmlScreen-- Current page no is "+scrolleru.getPage(), null);
	// Writes back the page the pager actually settled on, which may differ from the requested one.
	// The related-reports pager links later carry this value.
	paramMap.put("pageu", String.valueOf(scrolleru.getPage()));

	paramMap.put("SCROLL_FORM", paramMap);

	doAdditionalScreenLayout(customizer, scrollTgt, paramMap, _connection, _javaFormProcessor);
				return null;
    }

    // "all" yields -1, an unparsable or missing value yields page 1
    public static int getPageNumber(String reqPgStr)
    {
	// Examples: null or "" gives 1, "ALL" gives -1, "3" gives 3, "x" gives 1. A negative number
	// such as "-5" parses and is returned unchanged.
	int pg = 1;
	if(reqPgStr != null)
	{
		if (reqPgStr.length() > 0){
			if(reqPgStr.equalsIgnoreCase("all")){
				pg = -1;
			}else{
				try{
					pg = Integer.parseInt(reqPgStr);
				}catch(NumberFormatException ignore){}
			}
		}
	}
	
	return pg;
    }
		
    /********************************************************************************************************
     * -doAdditionalScreenLayout-
     * Adds optional screen parts (buttons, history & search widgets, related reports and forms)
     * Displays most of parts as optional depending on Report settings
     * Dependencies: reportType, paramMap, _connection, _javaFormProcessor
     ********************************************************************************************************/
    private void doAdditionalScreenLayout (String customizer, String scrollTgt, HashMap paramMap, Connection _connection, BaseFormProcessor _javaFormProcessor) {


	// The three buttons start visible and the four optional sections start hidden. If the report
	// has no output sections, all four sections stay hidden.
	boolean showExportButton = true;
	boolean showEmailButton  = true;
	boolean showPrintButton  = true;
	boolean showHistorySection = false;
	boolean showSearchSection = false;
	boolean showRelatedRepSection = false;
	boolean showRelatedFrmSection = false;

	// NUMROWS is parsed as an int, so it must be present and numeric; zero rows hides every button
	// except done and customize.
	if (Integer.parseInt(paramMap.get("NUMROWS").toString()) == 0) {
	    showExportButton = false;
	    showEmailButton  = false;
	    showPrintButton  = false;
	}

	Reportskindhtmlscreen.doOptionalButtonLayout(showExportButton, showEmailButton, showPrintButton, paramMap);

	Report report  = (Report)paramMap.get("REPORT");
	String outputType = (String)paramMap.get("output");
	String outputWindow = (String)paramMap.get("OUTPUT_WINDOW");
	List outputSections = report.getOutputSections();
	if (outputSections != null && outputSections.size() > 0) {
	    ReportOutputSection outputSection = null;
	    // In iframe mode, an infoport output uses the type-2 section settings. Any other output
	    // turns on history and the related sections directly, with search off, because
	    // outputSection stays null and nothing overrides these flags.
	    if ("IFRAME".equals(outputWindow)) { // this is iFrame mode

		if ("infoport".equalsIgnoreCase(outputType)){ //If this is a infoport report bring on the corresponding section
		    outputSection = ReportOutputSection.findOutputSectionByOutputType(2, outputSections);
		}else{
		    showHistorySection = true;
		    showSearchSection = false;
		    showRelatedRepSection = true;
		    showRelatedFrmSection = true;
		}
	    } else {
		// Outside iframe mode the type-1 section decides. If no such section exists, all four
		// sections remain hidden.
		outputSection = ReportOutputSection.findOutputSectionByOutputType(1, outputSections);
	    }

	    // Each flag is on only for a "Y" value, compared without regard to case; any other value,
	    // including null, turns it off.
	    if (outputSection != null) {
		showHistorySection    = "Y".equalsIgnoreCase(outputSection.getShowHistorySection());
		showSearchSection     = "Y".equalsIgnoreCase(outputSection.getShowSearchSection());
		showRelatedRepSection = "Y".equalsIgnoreCase(outputSection.getShowRelatedReportsSection());
		showRelatedFrmSection = "Y".equalsIgnoreCase(outputSection.getShowRelatedFormsSection());
	    }

	}

	if (showHistorySection) {
	    // The date cell is built before the history block decides whether the block and its
	    // compare option show.
	    Reportshistoryinput.buildDateCell(paramMap);
	    Reportskindhtmlscreen.doHistoryBlockSection(reportType, paramMap, _connection);
	}

	if (showSearchSection) {
	    paramMap.put("SEARCH_SECTION", paramMap);
	    paramMap.put(":SEARCH_COND", paramMap.get("SEARCH_COND"));
	}

	try {
	    // Cleared first so that a skipped or failed related-reports step leaves no list from
	    // earlier data in the map.
	    paramMap.put("REPORTS_LIST", null);
	    // Concatenation turns a missing RELATED_REP into the string "null", so related items load
	    // only when the value is "true" in any letter case.
	    String relatedReportsRef  = paramMap.get("RELATED_REP")+"";
	    String debugFile = CLASS_ID;
	    if(relatedReportsRef.equalsIgnoreCase("TRUE")) {
		StringBuffer exceptions= new StringBuffer("");
		if (showRelatedRepSection) {
		    ArrayList repRelated = Reportsrelatedreports.loadRelatedReports("", paramMap.get("REPORT_ID").toString(), paramMap.get("USER_ID").toString() , exceptions, _connection, false);
		    // The loaders report problems by appending to the exceptions buffer rather than
		    // throwing. A non-empty buffer shows a generic error message and skips that list.
		    if (exceptions.length() > 0) {
			Reportsstart.manageErrorMessage(paramMap,"ERROR", getResourceMsg("ERR_MSG_ERROR"));
			Logger.error(debugFile,"Error returned from Reportsrelatedreports.loadRelatedReports..." + exceptions.toString(), null);
		    } else {
			appendRelatedReports(paramMap, repRelated, scrollerl, customizer, scrollTgt, _javaFormProcessor);
		    }
		}
		if (showRelatedFrmSection) {
		    exceptions = new StringBuffer("");
		    ArrayList formsRelated = Reportsrelatedforms.loadRelatedForms("", paramMap.get("REPORT_ID").toString(), paramMap.get("USER_ID").toString() ,  exceptions, _connection, false);
		    if (exceptions.length() > 0) {
			Reportsstart.manageErrorMessage(paramMap,"ERROR", getResourceMsg("ERR_MSG_ERROR"));
			Logger.error(debugFile,"Error returned from Reportsrelatedforms.loadRelatedForms..." + exceptions.toString(), null );
		    } else {
			appendRelatedForms(paramMap, formsRelated, customizer, scrollTgt, _javaFormProcessor);
			}
			
		}
	    }
	} catch (SQLException ex) {
	    Logger.error(CLASS_ID, "SQLException... ", ex);
	} catch (Exception ex1) {
	    Logger.error(CLASS_ID, "Exception... ", ex1);
	}

    }
  private void appendRelatedReports (HashMap paramMap, ArrayList repRelated, ScrollHelper scroller, String customizer, String scrollTgt, BaseFormProcessor _javaFormProcessor) {

	HashMap scrollBar = null;
	int reqPg = getPageNumber((String)paramMap.get("pagel"));
	scrollerl.setPage(reqPg);
	paramMap.put("RELATED_REPORT_FUNC", paramMap);
	String addQS = "";
	// The list is treated as empty only when the build status is 2 and there are no related
	// reports.
	boolean withNull = (((Integer)paramMap.get("REPORT_BUILD_STATUS")).intValue() == 2 && repRelated == null);

	if(!withNull) {
	    ArrayList reportItem = new ArrayList();
	    // Packs two reports per row as the A and B slots: 5 reports give the rows (0,1), (2,3) and
	    // (4), the last with only an A slot. A row is added only while scroller.next() allows it.
	    for (int i = 0; i < repRelated.size(); i += 2) {

		if (scroller.next()) {
		    HashMap initReport = (HashMap)repRelated.get(i);
		    HashMap report = new HashMap();
		    report.put("REPORT_NAME_A", initReport.get("REPORT_NAME"));
		    report.put("REPORT_DESCRIPTION_A", initReport.get("REPORT_DESCRIPTION"));
		    report.put("REPORT_ID_A", initReport.get("REPORT_ID"));
		    // Only an "ACTIVE" status switches on the enabled section for that slot; any other
		    // value, null included, switches on the disabled one.
		    if ("ACTIVE".equals((String)initReport.get("REPORT_ACTIVE")))
			report.put("ENABLED_REPORT_YES_A", report);
		    else
			report.put("ENABLED_REPORT_NO_A", report);
		    if ((i + 1) < repRelated.size()) {
			initReport = (HashMap)repRelated.get(i + 1);
			report.put("REPORT_NAME_B", initReport.get("REPORT_NAME"));
			report.put("REPORT_DESCRIPTION_B", initReport.get("REPORT_DESCRIPTION"));
			report.put("REPORT_ID_B", initReport.get("REPORT_ID"));
			if ("ACTIVE".equals((String)initReport.get("REPORT_ACTIVE")))
			    report.put("ENABLED_REPORT_YES_B", report);
			else
			    report.put("ENABLED_REPORT_NO_B", report);
		    }				
								
		    _javaFormProcessor.triggerRowColor (report);
		    reportItem.add(report);
		}
	    } // end of for
	    paramMap.put("REPORTS_LIST", reportItem);

	    if (reportItem.size() > 0)
		paramMap.put("RELATED_REPORTS", paramMap);
	} else {
	    paramMap.put("REPORTS_LIST", null);
	}

	// The lower pager's links carry the customizer plus the current main page, so paging the
	// related reports keeps the report on the same page.
	scroller.apply(paramMap, customizer + "&pageu=" + paramMap.get("pageu"), scrollTgt);
	scrollBar = (HashMap) paramMap.get("scrollbarl");
	if (scrollBar != null)
	    _javaFormProcessor.addLabelNames(scrollBar);

    }

    private void appendRelatedForms (HashMap paramMap, ArrayList repRelated, String customizer, String scrollTgt, BaseFormProcessor _javaFormProcessor) {
	if (repRelated != null) {
	    ArrayList reportItem = new ArrayList();
	    // Uses the same two-per-row pairing as the related reports, but every form goes into a row
	    // and the disabled variant is never set. Only the B slot gets an enabled flag.
	    for (int i = 0; i < repRelated.size(); i += 2) {
		HashMap initForm = (HashMap)repRelated.get(i);
		HashMap formRep = new HashMap();
		formRep.put("FORM_NAME_A", initForm.get("FORM_NAME"));
		formRep.put("FORM_DESCRIPTION_A", initForm.get("FORM_DESCRIPTION"));
		formRep.put("FORM_ID_A", initForm.get("FORM_ID"));
		formRep.put("URL_PARAM_A", initForm.get("URL_PARAM"));
		if ((i + 1) < repRelated.size()) {
		    initForm = (HashMap)repRelated.get(i + 1);
		    formRep.put("FORM_NAME_B", initForm.get("FORM_NAME"));
		    formRep.put("FORM_DESCRIPTION_B", initForm.get("FORM_DESCRIPTION"));
		    formRep.put("FORM_ID_B", initForm.get("FORM_ID"));
		    formRep.put("URL_PARAM_B", initForm.get("URL_PARAM"));
		    formRep.put("ENABLED_FORM_YES_B", formRep);
		}				

		// With both flags true, the carried request parameters keep their "CP_" prefix and get no
		// leading "?".
		formRep.put(".form_inf_tags", event_params(true, true, _javaFormProcessor));
		_javaFormProcessor.triggerRowColor (formRep);
		reportItem.add(formRep);
	    }
	    paramMap.put("FORMS_LIST", reportItem);

	    if (reportItem.size() > 0)
		paramMap.put("RELATED_FORMS", paramMap);

	    // Also publishes one entry per form, unpaired, for layouts that list the forms in a single
	    // column.
	    ArrayList formsList = new ArrayList();
	    for (int i = 0; i < repRelated.size(); i++) {
		HashMap formsListHmp = new HashMap();
		HashMap initForm = (HashMap)repRelated.get(i);
		formsListHmp.put("FORM_NAME", initForm.get("FORM_NAME"));
		formsListHmp.put("FORM_DESCRIPTION", initForm.get("FORM_DESCRIPTION"));
		formsListHmp.put("FORM_ID", initForm.get("FORM_ID"));
		formsListHmp.put("URL_PARAM", initForm.get("URL_PARAM"));
		formsList.add(formsListHmp);
	    }
	    paramMap.put("LINEAR_FORMS_LIST", formsList);						

	} else {
	    paramMap.put("FORMS_LIST", null);
	}

	String addQS=customizer + "&pageu=" + paramMap.get("pageu");

    }

    //event_params begin

    private String event_params (boolean prefix, boolean preventDuplicates, BaseFormProcessor _javaFormProcessor) {

	// Builds a query string from every request parameter whose name starts with "CP_". With prefix
	// false the string starts with "?", and with preventDuplicates false the "CP_" is stripped, so
	// CP_X becomes X. Each pair ends with "&", for example "CP_X=<encoded value>&".
	String result = "";

	if (prefix == false)
	    result = "?";

	try {

	    Enumeration eParms = _javaFormProcessor.req.getParameterNames();

	    for (;eParms.hasMoreElements();) { // dig params out of the request, add to QS
		String parm = (String) eParms.nextElement();
		if (parm.startsWith("CP_")) {
		    String value = _javaFormProcessor.getStringParameterValue(parm);
		    if (preventDuplicates == false) {
			parm = parm.substring(3);   //strip off CP_
		    }
		    if (value != null) {
			value = HttpUtils.urlEncode(value); //each value must be escaped
		    }
		    result += parm + "=" + value + "&";
		}
	    }

	} catch (Exception e) {
	    // Any failure while reading the request gives null instead of a partial string.
	    return null;
	}

	return result;
    }



    //event_params end

    //begin doOptionalButtonLayout
    private static void doOptionalButtonLayout(boolean hasExport, boolean hasEmail, boolean hasPrint, HashMap hmp ) {

	int margin = 5, width = 56; // here width is width of buttons
	int space = 20;

	// Space left after the margin, four button widths and three gaps: a TABLE_WIDTH of 600 gives
	// 600 - 5 - 224 - 60 = 311.
	int pad    = Integer.parseInt(hmp.get("TABLE_WIDTH").toString()) - margin - 4 * width - 3 * space;

	// Each hidden button returns its width and one gap to the padding. With no rows all three are
	// hidden, so 311 grows to 311 + 3 * 76 = 539.
	if (!hasEmail)
	    pad += width + space;
	if (!hasExport)
	    pad += width + space;
	if (!hasPrint)
	    pad += width + space;

	hmp.put("BUTTON_MARGIN", margin + "");
	hmp.put("BUTTON_PAD", pad + "");
	hmp.put("BUTTON_SPACE_WIDTH", space + "");
	hmp.put("BUTTON_WIDTH", width + "");
	hmp.put("NUM_ROWS",  hmp.get("NUMROWS") + "");
	// Every button section is switched on first, and the hidden ones are nulled below, so the
	// order of these two steps matters.
	hmp.put("EMAIL_BUTTON_SECTION", hmp);
	hmp.put("EXPORT_BUTTON_SECTION", hmp);
	hmp.put("PRINT_BUTTON_SECTION", hmp);
	hmp.put("DONE_BUTTON_SECTION", hmp);
	// The customize button is offered for every output except infoport.
	if (!"infoport".equalsIgnoreCase((String)hmp.get("output"))){
	    hmp.put("CUSTOMIZE_BUTTON_SECTION", hmp);
	}
	hmp.put("BUTTON_FORM", hmp);

	if (!hasEmail) {
	    hmp.put("EMAIL_BUTTON_SECTION", null);
	}
	if (!hasExport) {
	    hmp.put("EXPORT_BUTTON_SECTION", null);
	}
	if (!hasPrint) {
	    hmp.put("PRINT_BUTTON_SECTION", null);
	}

    }
    //end doOptionalButtonLayout

    //begin doHistoryBlockSection
    private static void doHistoryBlockSection(int reportType, HashMap paramMap, Connection _connection) {

	// Report type 2 never shows the history block, whatever isShowHistoryBlock says.
	if (isShowHistoryBlock(paramMap) && (reportType != 2)) {
	    paramMap.put(EMPTY_HISTORY_BLOCK, null);
	    // The compare option shows only for report type 1 when the map holds the string "true"
	    // under this key; the key must be present.
	    if (paramMap.get(COMPARE_OPTION).equals("true") && reportType == 1) {
		paramMap.put(COMPARE_OPTION, paramMap);
	    } else {
		paramMap.put(COMPARE_OPTION, null);
	    }
	    paramMap.put(HISTORY_BLOCK, paramMap);
	    Logger.debug(CLASS_ID, "Showing history block.", null);
	} else {
	    // EMPTY_HISTORY_BLOCK and HISTORY_BLOCK are always set as opposites, so the template
	    // renders exactly one of them.
	    paramMap.put(EMPTY_HISTORY_BLOCK, "");
	    paramMap.put(HISTORY_BLOCK, null);
	    Logger.debug(CLASS_ID, "Hiding history block.", null);
	}
    }
    //end doHistoryBlockSection

    //begin isShowHistoryBlock
    public static boolean isShowHistoryBlock(HashMap paramMap) {

	Report report = (Report)paramMap.get("REPORT");
	Reportsparameterstore params = report.getParams();
	// Defaults to showing the block, so an exception raised during the checks below leaves it
	// visible.
	boolean showBlock = true;
	try {
	    //hidden for metric reports with metric input parameters, or when the report is not archived
	    if ((report.getReportType() == 1 && params.hasMetricInputParams())
		    || !"Y".equals(report.getReportInfolet().getArchiveMode())) {
		showBlock = false;
	    }
	} catch (Exception ex) {
	    Logger.error(CLASS_ID, "-producePageData- Exception... ", ex);
	}
	return showBlock;
    }

    //end isShowHistoryBlock
}
