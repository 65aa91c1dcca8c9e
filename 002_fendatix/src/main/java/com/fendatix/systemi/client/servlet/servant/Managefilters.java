/*
 * Lists the filters stored for one metric, one page at a time, and passes delete requests on to a
 * Filtersdelete helper. producePageData reads the metric id, display names and search values from
 * the request and checks that the metric exists. It then loads the matching filter rows with a
 * scrollable statement and builds one map for each row on the current page, using the shared
 * ScrollHelper, before putting everything into the session data map. validateFormData hands the
 * request to Filtersdelete, which gets this instance and can report back through setProcSuccess;
 * the outcome becomes the ERR_MSG entry. The succeeded flag set in producePageData picks the
 * template, and getSubmitPage and getCancelPage rebuild the query strings that carry the metric
 * list's paging and search values between pages.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class Managefilters extends BaseFormProcessor {

    private static final String CLASS_ID = "Managefilters";
    /**
     * Shared paging state: producePageData sets its page from the request, lowers it to the last
     * page when needed, asks it for each row whether that row is on the page, then applies its
     * links to the data map.
     */
    private ScrollHelper scroller;
    /** default number of rows in a page */
    private static final int rowSize = 10;
    /**
     * procSuccess and procErrorMsg are written by setProcSuccess and read by validateFormData to
     * choose the ERR_MSG text.
     */
    boolean procSuccess = false;
    int procErrorCode = 0;
    /**
     * Holds the result of getMetricExist from the last producePageData call; getTemplateName uses
     * it to choose between the list template and the not-found template.
     */
    private boolean succeeded;
    String procErrorMsg = "";
    String metric_id = "";

    String filter_id = "";
    String metric_name = "";
    /**
     * Stays null until a failure sets it to the ERROR resource message; producePageData and
     * validateFormData both copy it into ERR_MSG.
     */
    String errorMsg = null;
    

    public Managefilters() {
    	// Starts true, so getTemplateName returns the filter list template until a metric lookup
    	// fails.
    	succeeded = true;
        setUseWrapper(true);
         scroller = new ScrollHelper(rowSize, 5);
    }

    public static void debugOut(String strLine) {
        Logger.debug(CLASS_ID, strLine, null);
    }
    
    /**
     * The only responsibility returned by getAllowences for this page is MANAGE_METRICS.
     */
    static final Object[] ALLOWED_RESPS = new Object[]{
        ResponsibilitiesHelper.MANAGE_METRICS
    };

    protected Object[] getAllowences() {
        return ALLOWED_RESPS;
    }

    /**
     * Returns the filled session map, or null when the metric is not found for the session's
     * enterprise; database errors are logged and the map is still returned, with ERR_MSG set.
     */
    HashMap producePageData() {
        Connection con = null;
        Statement stmt = null;
        Statement stmtMetric = null;
        ResultSet rs = null;
        ResultSet rsMetrics = null;
        HashMap data = getSessionData();
        // The session map is cleared first so entries from an earlier page do not carry over into
        // this one.
        data.clear();

        //carry forward the query strings from managemetrics to managefilters
        String metric_list_page = getStringParameterValue("x_metric_list_page");
        data.put(":x_metric_list_page", metric_list_page);
        String top_search_name = getStringParameterValue("x_search_name1");
        if (top_search_name == null) {
            top_search_name = "";
        }
        data.put(":x_search_name1", top_search_name);
        String bottom_search_name = getStringParameterValue("x_search_name2");
        if (bottom_search_name == null) {
            bottom_search_name = "";
        }
        data.put(":x_search_name2", bottom_search_name);
        // The search names are URL-encoded but the list page number is inserted as received.
        String requestQueryString = "x_metric_list_page=" + metric_list_page +
                                    "&x_search_name1=" + HttpUtils.urlEncode(top_search_name) +
                                    "&x_search_name2=" + HttpUtils.urlEncode(bottom_search_name);
        data.put(".linker", requestQueryString);
        
        // The page is taken from the request before any rows are counted, so the check after the
        // query can still lower it.
        scroller.setPage(req);

        data.put("MTR_MNG", "_on");
        data.put("ERR_MSG", "");
        data.put("helppage", "Manage_Filters.htm");

        //get all parameter values
        String metric_id = getStringParameterValue("x_metric_id");
        data.put("METRIC_ID", metric_id);

        metric_name = getStringParameterValue("x_metric_name");
        data.put(":METRIC_NAME",metric_name);
        data.put("x_metric_name",metric_name);

        String abridged_metric_name = metric_name;
        // Names longer than 45 characters are cut to their first 44 plus "...", so a 50-character
        // name shows 44 characters and the dots; the full name stays in METRIC_NAME.
        if (metric_name != null && metric_name.length() > 45) {
            abridged_metric_name = metric_name.substring(0, 44) + "...";
            data.put("SHOW_METRIC_NAME",abridged_metric_name);
        }
        else
            data.put("SHOW_METRIC_NAME",metric_name);

        data.put("METRIC_NAME",metric_name);


        filter_id = getStringParameterValue("FILTER_ID");
        data.put("FILTER_ID",filter_id);

        // metricid stays 0 when x_metric_id is missing or not numeric, and both queries below then
        // use 0.
        int metricid = 0;
        try {
            metricid = Integer.parseInt(metric_id);
        } catch (Exception ex) {}
        String page = getStringParameterValue("page");
        if (page == null) {
            page = "1";
        }

      //get the enterprise_id and user_id
        int userid = 0;
        // The session must already hold Integer values for userid and enterpriseid; these reads
        // are outside the try block, so a missing value escapes this method.
        userid = ((Integer)getSession().getValue("userid")).intValue();
        data.put("user_id", new Integer(userid).toString());

        int enterpriseid = 0;
        enterpriseid = ((Integer)getSession().getValue("enterpriseid")).intValue();
        String filterQry="";

        try {
            con = getDefaultConnection(CLASS_ID, false);

			succeeded = true;
			// If the metric is missing, succeeded switches to the not-found template, but the
			// method still runs the queries below; getMetricExist rethrows database errors, which
			// the catch blocks below handle.
			succeeded = getMetricExist(con, metric_id);

            String s_filter_search_name = getStringParameterValue("x_filter_search_name");
            String differentSearchType = null;
            // "%%" matches every filter name in the LIKE clause when no search term is given.
            String filter_search = "%%";

            if (s_filter_search_name != null && !s_filter_search_name.equals("")) {
                // Users type "*" as a wildcard and "+" as a space: "ab*c+d" becomes "ab%c d" for
                // the query, and differentSearchType turns it back into "ab*c+d" for the row
                // links.
                differentSearchType = s_filter_search_name.replace('*','%').replace('+',' ');
                filter_search = differentSearchType;
                differentSearchType = differentSearchType.replace('%','*').replace(' ','+');
                data.put("x_filter_search_name", filter_search);
            }
            // metricid is an int, and the search text goes through SQLHelper.stringQuote before it
            // is added; ordering by filter_id keeps each page's contents the same between
            // requests.
            filterQry = "select filter_id,filter_name,description,expression" +
                        " from si_metric_filters where metric_id=" + metricid +
                        "  and filter_name like '" + SQLHelper.stringQuote(filter_search)+"'"+
                        " order by filter_id";

            debugOut("Filtersedit - producePageData- _quer.." + filterQry);

            // A scroll-insensitive cursor is needed because the row count below uses last() and
            // the loop then rewinds with beforeFirst().
            stmt = con.createStatement (ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);

            rs = stmt.executeQuery(filterQry);

            int i = 0;
            Vector filtervector = new Vector();

            //Check if the page number is still valid.
            if (rs.next()) {
                // The row count is the row number of the last row; 23 rows give ((23 - 1) / 10) +
                // 1 = 3 pages, so a request for page 5 is lowered to page 3. An empty result
                // leaves the page unchanged.
                rs.last();
                int rowCount = rs.getRow();
                int pageCount = ((rowCount - 1) / rowSize) + 1;
                if (pageCount < scroller.getPage()) {
                    scroller.setPage(pageCount);
                }
            }

            // Rewinds because counting left the cursor on the last row.
            rs.beforeFirst();
            while (rs.next()) {
            		// Every matching row is visited, and scroller.next() decides whether it falls
            		// on the current page; i counts all rows, not only the ones shown.
            		if (scroller.next()) {

                    HashMap map = new HashMap();
                    map.put("METRIC_ID", getStringParameterValue("x_metric_id"));
                    map.put("FILTER_ID", new StringBuffer().append("").append(rs.getInt("FILTER_ID")).toString());
                    map.put("FILTER_NAME", rs.getString("FILTER_NAME"));

                    String tempdesc = "";
                    String abridged_desc = "";
                    // read so that wasNull() reflects the description column
                    rs.getString("DESCRIPTION");
                    if (!rs.wasNull()) {
                        tempdesc   =   rs.getString("DESCRIPTION");
                        tempdesc   =   tempdesc.trim();
                    }
                    String rollover_desc = tempdesc;
                    // Descriptions longer than 36 characters are cut to 36 plus "..." for the
                    // table, while the full trimmed text goes to rolloverdesc after
                    // EscapeHelper.rolloverString.
                    if (tempdesc.length() > 36) {
                        abridged_desc = tempdesc.substring(0, 36) + "...";
                    }
                    else
                        abridged_desc = tempdesc;
                    rollover_desc = EscapeHelper.rolloverString(rollover_desc);
                    map.put("FILTER_DESCRIPTION", abridged_desc);
                    map.put("rolloverdesc", rollover_desc);

                    String expression = rs.getString("EXPRESSION");
                    if (expression != null)
                    {
                        // Collapse doubled single quotes into one
                        char[] chars = expression.toCharArray();
                        char[] chars_new = new char[chars.length];
                        int index = 0;
                        int index_new = 0;
                        // The loop stops before the last character so chars[index+1] stays in
                        // range; on a quote pair it skips the second quote, so "a''b" copies 'a'
                        // and one quote and leaves index at 3.
                        while (index < chars.length - 1)
                        {
                            chars_new[index_new] = chars[index];
                            if (chars[index] == '\'' && chars[index+1] == '\'')
                                index ++;
                            index ++;
                            index_new ++;
                        }
                        // index either points at the last character, copied here ('b' in "a''b"),
                        // or is already past the end when the expression ended with a quote pair,
                        // so nothing is left to copy.
                        if (index != chars.length)
                        {
                            chars_new[index_new] = chars[index];
                        }
                        index_new ++;

                        // Fill the remainder with blanks
                        while (index_new < chars_new.length)
                            chars_new[index_new++] = ' ';
                        // The padding from the shorter result is removed by trim, which also
                        // strips any leading or trailing whitespace in the stored expression;
                        // "a''b" ends as "a'b".
                        expression = String.valueOf(chars_new).trim();
                    }
                    map.put("FILTER_EXPRESSION", expression);

                    map.put(":METRIC_NAME", getStringParameterValue("x_metric_name"));
                    // Because i counts across all matching rows, checkbox names are unique across
                    // pages; the twelfth row, which is on page 2, is checkname11.
                    map.put("checkname", new StringBuffer().append("checkname").append(i).toString());
                    map.put("checkvalue", new StringBuffer().append("").append(rs.getInt("FILTER_ID")).toString());
                    map.put("fpage",page);
                    map.put(":x_metric_list_page",metric_list_page);
                    map.put(":x_search_name1",top_search_name);
                    map.put(":x_search_name2",bottom_search_name);
                    map.put(".linker",requestQueryString);
                    // Holds the search in its "*" and "+" form, or null when no search was given.
                    map.put("filter_search", differentSearchType);
                    triggerRowColor(map);
                    
                    filtervector.addElement(map);

                }
                i++;
            }

			// Look up the metric within the enterprise
			stmtMetric = con.createStatement();
			// Confirms that the metric belongs to the session's enterprise; if it does not, the
			// rows built above are dropped and the method returns null.
			rsMetrics = stmtMetric.executeQuery("select * from si_metrics where metric_id=" +
                                                     metricid + " and enterprise_id=" + enterpriseid);
							 
			if (rsMetrics.next()) {
				//a vector is not the same as an array. rather must be stored as a array.
	            HashMap[] filterlist = new HashMap[filtervector.size()];
	            debugOut("Filtersedit - producePageData- _filters.." +filterlist);

	            // copyInto needs a target at least as large as the vector, so the array is sized
	            // exactly to it.
	            filtervector.copyInto(filterlist);
	            data.put("available_filters", filterlist);
	            // number is the total count of matching rows, not the number shown on this page.
	            data.put("number",new Integer(i).toString());
	            data.put("fpage",page);
	            data.put("pagem",getStringParameterValue("pagem"));
	            // The match-all default is cleared so it is not carried into the paging links.
	            if (filter_search.equals("%%")) {
	                    filter_search = "";
	            }
	            scroller.apply(data, "&x_metric_list_page=" + metric_list_page +
	                                 "&x_search_name1=" + HttpUtils.urlEncode(top_search_name) +
	                                 "&x_search_name2=" + HttpUtils.urlEncode(bottom_search_name) +
	                                 "&x_metric_id=" + getStringParameterValue("x_metric_id") +
	                                 "&x_metric_name=" + HttpUtils.urlEncode(getStringParameterValue("x_metric_name")) +
	                                 "&x_filter_search_name=" + HttpUtils.urlEncode(filter_search.replace('%','*').replace(' ','+')));
			} else {
				// Returning from inside the try still runs the finally block, so the cursors are
				// closed and the connection is returned.
				return null;
			}

        } catch (java.sql.SQLException ex) {
            Logger.error(CLASS_ID, "Filters-producePageData- SQLException....", ex);
            errorMsg = getResourceMsg("ERROR");
        } catch (Exception e) {
            Logger.error(CLASS_ID, "Filters-producePageData- Exception....", e);
            errorMsg = getResourceMsg("ERROR");
        } finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
				if (rsMetrics != null) rsMetrics.close();
				if (stmtMetric != null) stmtMetric.close();
            } catch (SQLException se) {
                Logger.error(CLASS_ID, "Filters-producePageData-SQlException after closings...", se);
                errorMsg = getResourceMsg("ERROR");
            }
            // The connection is returned even if closing a cursor failed, and ERR_MSG is written
            // on every path, including the null return.
            returnConnection(con);
            data.put("ERR_MSG",errorMsg);
        }
        return data;
    }

    /**
     * Always returns null. When isProduce is "true" it returns before doing anything; otherwise it
     * logs each request parameter, runs Filtersdelete with this instance, and sets ERR_MSG from
     * the result.
     */
    HashMap validateFormData() {

		String isProduce = getStringParameterValue("isProduce", "false", 0);
		
		if (isProduce.equals("true"))
			return null;
    	
		HashMap data = getSessionData();
		Enumeration rn = req.getParameterNames();
		String pname = "";
		
		while (rn.hasMoreElements()) {
			pname = rn.nextElement().toString();
			debugOut("-validateFormData-Param names/size... " + pname +"   " +getStringParameterValue(pname));
		}
		
        Filtersdelete f = new Filtersdelete(this);
        try {
            f.serve(req, resp, this);
        } catch (java.sql.SQLException sqlex) {
                Logger.error(CLASS_ID, "Filters-validateFormData- SQLException... ", sqlex);
                errorMsg = getResourceMsg("ERROR");
        } catch (java.io.IOException ioex) {
                Logger.error(CLASS_ID, "Filters-validateFormData- IOException... ", ioex);
                errorMsg = getResourceMsg("ERROR");
        } catch (javax.servlet.ServletException servex) {
                Logger.error(CLASS_ID, "Filters-validateFormData- ServletException... ", servex);
                errorMsg = getResourceMsg("ERROR");
        } catch (Exception e) {
                Logger.error(CLASS_ID, "Filters-validateFormData- Exception... ", e);
                errorMsg = getResourceMsg("ERROR");
        }

        data.put("ERR_MSG", errorMsg);
        // A reported success replaces any message with the delete confirmation; otherwise an error
        // caught here takes priority over the message passed to setProcSuccess.
        if (procSuccess == true) {
            data.put("ERR_MSG", "Successfully Deleted Filter(s)");
        } else {
            data.put("ERR_MSG", errorMsg != null ? errorMsg : procErrorMsg);
        }
        return null;
    }
    
    
    /**
     * Returns false when the id is null or not numeric, because trim or parsing then throws and
     * that exception is caught. Otherwise it reads the first column of the first row; any row
     * counts, since a NULL column still appends the text "null".
     */
    public boolean getMetricExist(Connection con, String p_MetricID) {

	    	final StringBuffer buf = new StringBuffer();

			// only numeric ids are placed in the query
			long metricId;
			try {
				metricId = Long.parseLong(p_MetricID.trim());
			} catch (Exception e) {
				return false;
			}
	    	
	    	String query = "SELECT * FROM si_met_edit_v WHERE METRIC_ID = " + metricId;

			try {
				 SQLHelper.executeQuery(con, query, new ResultHandler() {
					 public void handle(ResultSet rs) throws SQLException {

		    			if (rs.next())
							buf.append(rs.getString(1));
					 }
				 });
				
				 if (buf.length() == 0)
					return false;
				 else
					return true;

		} catch (Throwable th) {
			// Database errors are rethrown unchecked, so this method needs no throws clause; the
			// generic catch in producePageData then handles them.
			throw sneakyThrow(th);
		} 
		
    }

    /**
     * Records the delete outcome that validateFormData reads after Filtersdelete has run.
     */
    public void setProcSuccess(boolean success, int errorcode, String errorMsg) {
        procSuccess = success;
        procErrorCode = errorcode;
        procErrorMsg = errorMsg;
    }

    String getTemplateName() {
	    if (succeeded)
	    	return "metricmgr_manage_filters.htmp";
	    else	
	    	return "metricmgr_metric_not_found_template.htm";
    }

    /**
     * Builds the page to go to after a submit, using the form's METRIC_ID and METRIC_NAME fields
     * rather than the x_ parameters. The filter search and list search values are URL-encoded, but
     * the list page number is not.
     */
    String getSubmitPage() {

        String metric_list_page = getStringParameterValue("x_metric_list_page");

        String top_search_name = getStringParameterValue("x_search_name1");
        if (top_search_name == null) {
            top_search_name = "";
        }

        String bottom_search_name = getStringParameterValue("x_search_name2");
        if (bottom_search_name == null) {
            bottom_search_name = "";
        }

        String filter_search_name = getStringParameterValue("x_filter_search_name", "", 0);
        filter_search_name = HttpUtils.urlEncode(filter_search_name);

        String requestQueryString = "&x_metric_list_page=" + metric_list_page +
                                    "&x_search_name1=" + HttpUtils.urlEncode(top_search_name) +
                                    "&x_search_name2=" + HttpUtils.urlEncode(bottom_search_name) +
                                    "&x_filter_search_name=" + filter_search_name;

      return "Managefilters?x_metric_id=" + getStringParameterValue("METRIC_ID") +
             "&x_metric_name=" + HttpUtils.urlEncode(getStringParameterValue("METRIC_NAME")) + requestQueryString;
    }

    /**
     * Cancel goes back to Managemetrics with its list page and both search names, so the user
     * returns to the same place in the metric list.
     */
    String getCancelPage() {

        String metric_list_page = getStringParameterValue("x_metric_list_page");

        String top_search_name = getStringParameterValue("x_search_name1");
        if (top_search_name == null) {
            top_search_name = "";
        }

        String bottom_search_name = getStringParameterValue("x_search_name2");
        if (bottom_search_name == null) {
            bottom_search_name = "";
        }

        String metricListQueryString = "x_metric_list_page=" + metric_list_page +
                                    "&x_search_name1=" + HttpUtils.urlEncode(top_search_name) +
                                    "&x_search_name2=" + HttpUtils.urlEncode(bottom_search_name);

        return "Managemetrics?" + metricListQueryString;
  }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
