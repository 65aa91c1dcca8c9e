/*
 * Shows the forms linked to a report in the current window, one scrollable page at a time.
 * producePageData reads REPORT_ID and the search and history parameters, looks up the report's
 * name, and asks loadRelatedForms for the linked forms. Each row that the ScrollHelper admits
 * becomes a template row, with a truncated description, a rollover description, and flag keys for
 * active state and required parameters. loadRelatedForms runs a parameterised join over the
 * related-forms and metrics tables, optionally filtered by name and by the absence of mapped
 * parameters. Submit and cancel both return to the Reports list, restoring the earlier search name
 * and page.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/** for the related forms page. will open this in the current window,
    not as a popup.
*/
public class Reportsrelatedforms extends BaseFormProcessor {

    // class id for debugging
    private static final String CLASS_ID = "Reportsrelatedforms";

    /**
     * Decides which rows of the result fall on the requested page and adds the paging data to the
     * output map. It is created once per processor instance and reset from each request in
     * producePageData.
     */
    private ScrollHelper scroller;


    // default constructor.
    public Reportsrelatedforms() {
	setUseWrapper(true);

	scroller = new ScrollHelper(10, 5);
    }

    public void debugOut(String debugString) {
        Logger.debug(CLASS_ID, debugString, null);
    }
    
    protected String getNoParametersPage() {
	return "Connectionerror";
    }    

    /** 
	gather the data for the first page that will be displayed
     */
    HashMap producePageData() {

	Connection dbConn = null;
        PreparedStatement stmt = null;
	ResultSet  rset   = null;

        //get session info
	HashMap data     = getSessionData();
	// Must run before the loop below, because scroller.next() counts rows against the page read
	// here from the request.
	scroller.setPage(req);
	data.put("DSH_RPT","_on");

        //cleanout error message
	data.put("ERR_MSG","");
	data.put("helppage","Related_Forms.htm");

	// The user id must already be in the session, since toString is called on it directly.
	String userid = getSession().getValue("userid").toString();
	StringBuffer qrySelect = new StringBuffer("");
	try {
	    // Every request parameter is logged with its value before any processing.
	    Enumeration myEnum = req.getParameterNames();
	    while (myEnum.hasMoreElements()) {
		String parameter = myEnum.nextElement().toString();
		Logger.debug(CLASS_ID, "-PRODUCEPAGEDATA-Param names/value... " + parameter + "   " + getStringParameterValue(parameter), null);
	    }

	    if(getStringParameterValue("REPORT_ID")==null)
                    Logger.error(CLASS_ID,"Need REPORT_ID passed into servlet!",null);

	    String REPORT_ID = getStringParameterValue("REPORT_ID").toString();
	    String HIST_SEARCH_NAME = getStringParameterValue("HIST_SEARCH_NAME").toString();
	    String HIST_PAGE = getStringParameterValue("HIST_PAGE").toString();
	    String SEARCH_NAME="";
	    if(getStringParameterValue("SEARCH_NAME")!=null)
		SEARCH_NAME = getStringParameterValue("SEARCH_NAME").toString();

	    // Query fragment beginning with "&", handed to scroller.apply so that paging links keep
	    // the report, search and history context. Only the two search names are URL-encoded.
	    String nextpage = new StringBuffer()
		.append("&REPORT_ID=").append(REPORT_ID)
		.append("&SEARCH_NAME=").append(HttpUtils.urlEncode(SEARCH_NAME))
		.append("&HIST_SEARCH_NAME=").append(HttpUtils.urlEncode(HIST_SEARCH_NAME))
		.append("&HIST_PAGE=").append(HIST_PAGE)
	 	.toString();

	    data.put("REPORT_ID",REPORT_ID);
	    data.put("SEARCH_NAME",SEARCH_NAME);
	    data.put(":HIST_SEARCH_NAME",HIST_SEARCH_NAME);
	    data.put("HIST_SEARCH_NAME",HIST_SEARCH_NAME);
	    data.put("HIST_PAGE",HIST_PAGE);

            dbConn = getDefaultConnection("Reportsrelatedforms", false);
	    // Only the first matching row is read. With no match, REF_REPORT_NAME is the empty string.
	    stmt = dbConn.prepareStatement("select report_name, metric_id from si_reports where report_id = ?");
	    stmt.setString(1, REPORT_ID);
            ArrayList myRelatedForms = null;
	    String refreportname = "";
	    rset = stmt.executeQuery();
	    if (rset.next()) {
		refreportname = rset.getString("report_name");
	    }
	    SQLHelper.closeResultSet(rset);
	    data.put("REF_REPORT_NAME",refreportname);

            StringBuffer errbuf = new StringBuffer("");	    
	    // Uses the three-argument form, so every related form is listed, including those with
	    // mapped parameters.
	    myRelatedForms = loadRelatedForms(SEARCH_NAME,REPORT_ID,userid,errbuf, dbConn);

	    // An early return here still runs the finally block, which closes the statement and
	    // returns the connection.
	    if (errbuf.length() >0) {
		errbuf.toString();
		return data;
	    }
	    // An empty result stores FORMS_LIST as null rather than an empty Vector.
	    if (myRelatedForms.size() == 0) {
		data.put("FORMS_LIST",null);
	    }
	    else {
		HashMap myRow = null;
		Vector  myForms = new Vector();
		for (int i=0; i< myRelatedForms.size(); i++) {
		    HashMap thisRelatedForm = (HashMap) myRelatedForms.get(i);
		    // Rows are visited in display order, and only those that scroller.next() admits for
		    // the current page are built, so FORMS_LIST holds at most one page.
		    if (scroller.next()) {
			myRow = new HashMap();
			addLabelNames(myRow);
			myRow.put("FORM_NAME",thisRelatedForm.get("FORM_NAME").toString());
			myRow.put("FORM_DESCRIPTION",thisRelatedForm.get("FORM_DESCRIPTION").toString());
			
			String rolloverdesc = "",rolloverdesc1="";
			if(thisRelatedForm.get("FORM_DESCRIPTION") != null)
			    rolloverdesc = (String) thisRelatedForm.get("FORM_DESCRIPTION");
			
			// Long descriptions are cut to 36 characters plus "...". A 50-character description
			// becomes 39 characters, while the full text is escaped separately for the rollover.
			if(rolloverdesc.length() > 36) {
			    rolloverdesc1 = rolloverdesc.substring(0,36) + "...";
			}
			else { 
                          rolloverdesc1 = rolloverdesc;
                        }
			rolloverdesc = EscapeHelper.rolloverString(rolloverdesc);
			
			myRow.put("MYFORM_DESCRIPTION",rolloverdesc1);
			myRow.put("rolloverdesc", rolloverdesc);

			myRow.put("FORM_ID",   thisRelatedForm.get("FORM_ID").toString());
			myRow.put("METRIC_ID", thisRelatedForm.get("METRIC_ID").toString());

			myRow.put("URL_PARAM", (thisRelatedForm.get("URL_PARAM")));
			myRow.put("METRIC_ID_REF","");
			myRow.put("INSTANCE_ID_REF","");
			myRow.put("REPORT_ID_REF",REPORT_ID);

			// Any value other than exactly "ACTIVE", including a missing one, counts as not
			// active. The row map is then stored under ENABLED_REPORT_YES or ENABLED_REPORT_NO, so
			// the presence of that key marks the case. Only active rows receive a unique id.
			String checkInActive = "ACTIVE".equals((String)thisRelatedForm.get("REPORT_ACTIVE")) ? "ACTIVE" : "NOTACTIVE";		   
			if (!checkInActive.equalsIgnoreCase("NOTACTIVE")) {
			   applyUniqueId(myRow);
			   myRow.put("ENABLED_REPORT_YES",myRow);
			} else {
			   myRow.put("ENABLED_REPORT_NO",myRow);
			}

			// Checked per form with the shared connection. The answer picks REL_HAS_PARAMS_YES or
			// REL_HAS_PARAMS_NO in the same self-keyed way.
			boolean fParamsRequired=ReportsSetupDB.isReportHasParamsForCtxSens(REPORT_ID,
			                                                                   thisRelatedForm.get("METRIC_ID").toString(),
											   dbConn,this);
			   if(fParamsRequired)
			       myRow.put("REL_HAS_PARAMS_YES",myRow);
			   else
			       myRow.put("REL_HAS_PARAMS_NO",myRow);

			triggerRowColor(myRow);
			myForms.add(myRow);
		    }
		}
		data.put("FORMS_LIST",myForms);
	    }
	    scroller.apply(data, nextpage);
	}


	catch (SQLException e) {
            String errorMsg = getResourceMsg("ERROR");
            Logger.error(CLASS_ID, "-producePageData- SQLxception... ", e);
            data.put("ERR_MSG", errorMsg);
	}
	catch (Exception e2 ) {
            String errorMsg = getResourceMsg("ERROR");
            Logger.error(CLASS_ID, "-producePageData- Exception... ", e2);
            data.put("ERR_MSG", errorMsg);
	}
	finally {
	    // Closing the result set again after the earlier close keeps this cleanup correct when the
	    // first query throws before that point.
	    SQLHelper.closeResultSet(rset);
	    SQLHelper.closeStatement(stmt);
	    returnConnection(dbConn);
	}

	return data;
    }

    /**
     * Lists all related forms, equivalent to passing isAll = true.
     */
    static ArrayList loadRelatedForms(String SEARCH_NAME, String REPORT_ID_REF, String USER_ID,
				      StringBuffer errbuf, Connection conn) throws Exception, SQLException {
        return loadRelatedForms(SEARCH_NAME,REPORT_ID_REF,USER_ID,errbuf,conn,true);
    }

    /**
     * Returns one map per related form, with keys FORM_ID, FORM_NAME, FORM_DESCRIPTION,
     * CREATION_DATE, METRIC_ID and URL_PARAM. Errors are logged and rethrown, and the statement
     * and result set are always closed. The caller owns the connection.
     */
    static ArrayList loadRelatedForms(String SEARCH_NAME, String REPORT_ID_REF, String USER_ID,
				   StringBuffer errbuf, Connection conn, boolean isAll) throws Exception, SQLException {
	ArrayList retarray   = new ArrayList();
	StringBuffer qrySelect = new StringBuffer("");
	String       myError   = "";
	PreparedStatement stmt = null;
	ResultSet      rs = null;

	Logger.debug(CLASS_ID, ".... report_id_ref/user_id...  ... " + REPORT_ID_REF + " ... " + USER_ID, null);

	try {
	    String searchline = "";
	    // The search name is bound as is inside a case-insensitive LIKE, so wildcards apply only
	    // if the caller includes them. "sales" matches only a name equal to "SALES" ignoring case,
	    // while "sal%" matches any name starting with it.
	    boolean hasSearch = SEARCH_NAME.length() >0;
	    if (hasSearch) {
		searchline = " and upper(report_name) like upper(?)";
	    }

	    Logger.debug(CLASS_ID, "........searchline... " + searchline, null);
	    String qrySelProjectForms = new StringBuffer ()
		.append("SELECT AA.CHILD_FORM_ID,A.FORM_NAME,A.DESCRIPTION,AA.CREATION_DATE,A.METRIC_ID,AA.URL_PARAM ")
		.append("FROM si_reports_related_forms AA, si_metrics A ")
		.append("WHERE AA.CHILD_FORM_ID = A.METRIC_ID ")
		.append("AND AA.PARENT_REPORT_ID = ")
		.append("?")
		.append("")
		.append(searchline)
		.toString();
	    // With isAll false, a form is excluded when a parameter-mapping row for this parent report
	    // has an input or display column sequence set.
	    if (!isAll) {
	       qrySelProjectForms = new StringBuffer(qrySelProjectForms)
                       .append(" AND NOT EXISTS (SELECT 'x' FROM si_report_form_param_mapping f")
		       .append(" WHERE AA.child_form_id = f.CHILD_FORM_ID")
		       .append("\tAND parent_report_id =")
		       .append("?")
		       .append("\tAND (INPUT_COLUMN_SEQ IS NOT NULL")
		       .append("\tOR DISPLAY_COLUMN_SEQ IS NOT NULL))")
		       .toString();
	    }
	    qrySelProjectForms = new StringBuffer(qrySelProjectForms)
                    .append(" ORDER BY display_order")
                    .toString();

	    Logger.debug(CLASS_ID, "...related forms quer... "+qrySelProjectForms, null);
	    stmt = conn.prepareStatement(qrySelProjectForms);
	    // the parent report id is bound once, or twice when the mapping filter is added;
	    // the search name is bound in between when given
	    int paramIndex = 1;
	    stmt.setString(paramIndex++, REPORT_ID_REF);
	    if (hasSearch) {
		stmt.setString(paramIndex++, SEARCH_NAME);
	    }
	    if (!isAll) {
		stmt.setString(paramIndex++, REPORT_ID_REF);
	    }
	    rs = stmt.executeQuery();
	    while (rs.next()) {
		HashMap thisForm = new HashMap();
		thisForm.put("FORM_ID", rs.getString("child_form_id"));
		thisForm.put("FORM_NAME", rs.getString("form_name"));
		String description = rs.getString("description");
		// A null description becomes "", so callers can take its length without a null check.
		description = (description == null ? "" : description);
		thisForm.put("FORM_DESCRIPTION",description);
		thisForm.put("CREATION_DATE", rs.getString("creation_date"));
		thisForm.put("METRIC_ID", rs.getString("metric_id"));
		thisForm.put("URL_PARAM", rs.getString("url_param"));
		retarray.add(thisForm);
	    }
	}
	catch (SQLException e)
	    { 
		Logger.error(CLASS_ID, "-loadRelatedForms- SQLxception... ", e);
		throw e;
	    }
	catch (Exception e2)
	    { 
		Logger.error(CLASS_ID, "-loadrelatedForms- Exception... ", e2);
		throw e2;
	    }
	finally {
	    SQLHelper.closeResultSet(rs);
	    SQLHelper.closeStatement(stmt);
	    StringBuffer buf = new StringBuffer(myError);
	}
	return retarray;
    }

    /**
     * Performs no field checks: the page data is rebuilt from the request.
     */
    HashMap validateFormData() {
	HashMap data = getSessionData();
	return producePageData();
    }
protected boolean needUniqueId() {
    return true;
  }
    String getTemplateName() {
	return "myreports_related_reports_template.htmp";
    }

    /**
     * HIST_SEARCH_NAME is URL-encoded and HIST_PAGE is passed through. If either is missing, the
     * exception is swallowed and the value stays empty, giving for example
     * "Reports?SEARCH_NAME=&page=".
     */
    String getSubmitPage ()   {
	String myError  ="";
	String HIST_SEARCH_NAME = ""; 
	String HIST_PAGE = "";
	try { 
	    HIST_SEARCH_NAME = HttpUtils.urlEncode(getStringParameterValue("HIST_SEARCH_NAME").toString());
	    HIST_PAGE = getStringParameterValue("HIST_PAGE").toString();
	}
        catch (Exception e) {}
	String nextpage = new StringBuffer("Reports?SEARCH_NAME=").append(HIST_SEARCH_NAME).append("&page=").append(HIST_PAGE).toString();
	Logger.debug(CLASS_ID, "redirect page... " + nextpage, null);
	return nextpage;
    }
    /**
     * Builds the same Reports link as getSubmitPage, so cancelling returns to the same list
     * position.
     */
    String getCancelPage ()   {
	String myError  = "";
	String HIST_SEARCH_NAME = ""; 
	String HIST_PAGE = "";
	try { 
	    HIST_SEARCH_NAME = HttpUtils.urlEncode(getStringParameterValue("HIST_SEARCH_NAME").toString());
	    HIST_PAGE = getStringParameterValue("HIST_PAGE").toString();
	}
        catch (Exception e) {}
	String nextpage = new StringBuffer("Reports?SEARCH_NAME=").append(HIST_SEARCH_NAME).append("&page=").append(HIST_PAGE).toString();
	Logger.debug(CLASS_ID, "redirect page... " + nextpage, null);
	return nextpage;
    }
}
