/*
 * Lists the logged-in user's active dashboards one page at a time and deletes the ones the user
 * ticks. producePageData runs the list query, with an optional name search bound as a parameter.
 * Each row the scroller accepts becomes a map of template values: row number, page number and
 * sub-maps that act as conditional sections. validateFormData either rebuilds the list or collects
 * the ticked dashboard ids, runs one stored call per id on a single connection, and then commits
 * or rolls back the whole batch. A successful delete reaches the next list render through the
 * "deletesuccess" session value.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Vector;

/**
 * The servlet to display all the dashboards of the user.<br>
 * 
 */
public final class Dashnavig extends BaseFormProcessor {

	/** define the constant for error message */
	static final String HV_ERROR = "error";

	/**
	 * Only users holding the dashboard-management responsibility may use this processor;
	 * getAllowences returns this array.
	 */
	static final Object[] ALLOWED_RESPS ={ResponsibilitiesHelper.MANAGE_DASHBOARDS};

    /**
     * Returns id, name, position flag and related-metrics flag for each dashboard. It keeps only
     * dashboards and user assignments whose start date has passed and whose end date is null or
     * not yet reached. The text ends with "USER_ID=", so the session user id must be appended
     * directly after it.
     */
    static final String USR_DASHBRD_LIST_QRY =
        "SELECT SI_DASHBOARDS.DASHBOARD_ID, SI_DASHBOARDS.DASHBOARD_NAME, SI_USER_DASHBOARDS.DASHBOARD_POSITION, "
        + " si_dashboard_sv.dashboard_related_metrics(si_dashboards.enterprise_id, "
        + "si_dashboards.dashboard_id, si_user_dashboards.user_id) "
        +" FROM SI_USER_DASHBOARDS, SI_DASHBOARDS "
        +" WHERE SI_USER_DASHBOARDS.DASHBOARD_ID=SI_DASHBOARDS.DASHBOARD_ID "
        +	"AND SI_DASHBOARDS.START_DATE <= SYSDATE AND "
        +		"(SI_DASHBOARDS.END_DATE >= SYSDATE OR SI_DASHBOARDS.END_DATE IS NULL) "
        +	"AND SI_USER_DASHBOARDS.START_DATE <= SYSDATE AND "
        +		"(SI_USER_DASHBOARDS.END_DATE >= SYSDATE OR SI_USER_DASHBOARDS.END_DATE IS NULL) "
        +	"AND SI_USER_DASHBOARDS.USER_ID=";

	/** define the constant error message not connected */
    static final String ERR_MSG_NOTCONNECTED = "not_connected";

  /** define the constant  for the use of <code>search dashboard</code> */
  static final String HV_SEARCH_NAME = "SEARCH_NAME";

  /** define the class ID */
  private static final String CLASS_ID = "Dashnavig";

  /** define the scroller parameter - the next sub page */
  private ScrollHelper scroller;

  private static final int IN = 0;
  private static final int OUT = 1;
  private static final int INOUT = 2;

  public Dashnavig() {
    setUseWrapper(true);
    this.scroller = new ScrollHelper(10, 5);
  }


  /**
   * Builds the page data listing the user's dashboards for the current page.
   */
  HashMap producePageData() {
	// Sets the scroller from the request before the result handler calls scroller.next on each
	// row.
	scroller.setPage(req);

    HashMap sessionData = getSessionData();
    // Clearing drops values left from an earlier render; put_in_hash adds the checkbox entries
    // back below.
    sessionData.clear();

      String delete_success = "";

      // validateFormData stores "true" here after a delete. The message and the empty "success"
      // section map are shown once, and the value is then reset to an empty string so later
      // renders do not repeat them.
      if (getSession().getValue("deletesuccess") != null){
           delete_success = (String)getSession().getValue("deletesuccess");
      }

      if (delete_success.equals("true")){
           sessionData.put (HV_ERROR, getResource().getString("delete_success"));
           sessionData.put ("success",new HashMap());

       	getSession().putValue("deletesuccess","");
      }

	sessionData.put("helppage", "Intro_Dashboards.htm");

    sessionData.put("DSH_MNG", "_on");

    Connection conn = null;
	String result = "";
    try {
      conn = getDefaultConnection(CLASS_ID, false);
      if (conn == null) {
        // result is empty at this point, so the message pattern gets an empty argument.
        sessionData.put(HV_ERROR, MessageFormat.format(getResource().getString(ERR_MSG_NOTCONNECTED), result));
        return sessionData;
      }
      // The anonymous handler can only use a final variable, and it needs the connection for
      // Dashboarddetails.isPopupNeeded.
      final Connection _conn = conn;

      // resVec collects one map per shown row. temp_v gets the first shown row number, the last
      // shown row number and the total row count, in that order.
      final Vector resVec = new Vector();
      final Vector temp_v = new Vector();

      String search = getStringParameterValue(HV_SEARCH_NAME, "", IN);

      sessionData.put(HV_SEARCH_NAME, search);
      // The search text is stored under both the plain key and a colon-prefixed key.
      sessionData.put(":" + HV_SEARCH_NAME, search);

	  // The name filter adds a placeholder only when a search was typed, which is why the
	  // parameter below is bound only for a non-empty search. The match is case-insensitive, and
	  // no wildcards are added around the text. The newest assignments come first.
	  String sqlStr = new StringBuffer().append(USR_DASHBRD_LIST_QRY).append(getSession().getValue("userid").toString()).append(
          search.length() == 0 ? "" :
              " AND UPPER(SI_DASHBOARDS.DASHBOARD_NAME) LIKE UPPER(?)")
          .append(" order by si_user_dashboards.creation_date desc").toString();
      Logger.debug(CLASS_ID, new StringBuffer().append("dashboardlist sqlStr: ").append(sqlStr).toString(), null);

      // Adds the refN entries from this request's checkboxes so that gettemp can keep those rows
      // ticked.
      sessionData = put_in_hash(sessionData);
      final ResultHandler handler = new ResultHandler() {
        public void handle(ResultSet rs) throws SQLException {
        	// count numbers every result row, shown or not, so row numbers, the total and the page
        	// number are absolute positions. initCount is the first count the scroller accepts and
        	// endCount the last.
        	int count = 0;
        	int initCount = 0;
        	int endCount = 0;
        	boolean wasSet = false;
          while (rs.next()) {
        	count++;
            // Rows the scroller rejects are still counted but produce no map.
            if (scroller.next()) {
	            endCount = count;
	            if (!wasSet) {
	            	initCount = count;
	                wasSet = true;
	            }
	            HashMap cachedEnt = new HashMap();
				cachedEnt.put("num", new Integer(count).toString());
                cachedEnt.put("checkflag", gettemp(count));

        		cachedEnt.put("dashboardid", rs.getString(1));
				cachedEnt.put("dashboard", Dashboardutil.formatParamNames(rs.getString(2)));

                int curp = 1;

                 // This rounds count/10 up. Rows 1 to 10 give page 1 (row 10 gives 10/10 = 1), and
                 // row 11 gives 11/10 + 1 = 2.
                 if (count % 10 == 0)
                     curp = count/10;
                  else
                     curp = (count/10)+1;

                 cachedEnt.put("page", new StringBuffer().append("").append(curp).toString());
                 cachedEnt.put(HV_SEARCH_NAME, HttpUtils.urlEncode(search));

                 applyUniqueId(cachedEnt);

                HashMap cachedEnt1 = new HashMap();
                // A value of 1 in column 3 marks the default dashboard; the empty map only turns
                // on the template section.
                if (rs.getInt(3) ==1){
				     cachedEnt.put("defaultdashboard", cachedEnt1);
				}

			      HashMap cachedEnt2 = new HashMap();
                 cachedEnt2.put("dashboardid",rs.getString (1));
                 applyUniqueId(cachedEnt2);

                 addLabelNames (cachedEnt2);

                 // Exactly one of hasParam and noParam gets the id map and the other is set to
                 // null, so the template shows one of two link forms depending on whether a popup
                 // is needed for this dashboard.
                 if (Dashboarddetails.isPopupNeeded(_conn, rs.getInt(1), -1, -1)) {
                         cachedEnt.put("hasParam", cachedEnt2);
                         cachedEnt.put("noParam", null);
                 }
                 else {
                     cachedEnt.put("noParam", cachedEnt2);
                     cachedEnt.put("hasParam", null);
                 }

                String rel = rs.getString(4);

				// Column 4 is the related-metrics function result. "Y" in any case fills "related"
				// with id, search and page and adds an "edittip" map. Any other value, including
				// null, sets related to null and adds "edittipna" with localized labels.
				if (rel !=null && rel.equalsIgnoreCase("Y")) {
	              	HashMap cachedEntRel = new HashMap();
                    cachedEntRel.put("dashboardid", rs.getString(1));
                    cachedEntRel.put(HV_SEARCH_NAME, HttpUtils.urlEncode(search));
                    cachedEntRel.put("page", new StringBuffer().append("").append(curp).toString());

	              	cachedEnt.put("related", cachedEntRel);

					HashMap cachedEntEdit = new HashMap();
					addLabelNames (cachedEntEdit);

					cachedEnt.put("edittip", cachedEntEdit);

				}else {
					cachedEnt.put("related", null);

					HashMap cachedEntEdit = new HashMap();
					addLocalizedLabels(cachedEntEdit);
					addLabelNames (cachedEntEdit);

					cachedEnt.put("edittipna", cachedEntEdit);

				}

				 triggerRowColor(cachedEnt);

				 addLabelNames (cachedEnt);
	             resVec.addElement(cachedEnt);
            }
          }
          // These three values are added after the loop even when no row was shown; first and last
          // are then 0.
          temp_v.addElement(new StringBuffer().append("").append(initCount).toString());
          temp_v.addElement(new StringBuffer().append("").append(endCount).toString());
          temp_v.addElement(new StringBuffer().append("").append(count).toString());
        }
      };

      PreparedStatement ps = conn.prepareStatement(sqlStr);
      ResultSet listRs = null;
      // The finally block closes the result set and the statement even if the handler throws; the
      // connection is returned in the outer finally.
      try {
        if (search.length() > 0) {
          ps.setString(1, search);
        }
        listRs = ps.executeQuery();
        handler.handle(listRs);
      }
      finally {
        if (listRs != null) {
          listRs.close();
        }
        SQLHelper.closeStatement(ps);
      }

      // The collected row maps become the "dashboard" array the template iterates over.
      HashMap[] results = new HashMap[resVec.size()];
      resVec.copyInto(results);
      sessionData.put("dashboard", results);

      // put_in_hash reads request parameters with the names initnum and finalnum as the range of
      // rows whose checkboxes were shown.
      if (temp_v.size() == 3) {
        sessionData.put("total", temp_v.get(2));
        sessionData.put("initnum", temp_v.get(0));
        sessionData.put("finalnum", temp_v.get(1));
      }


      // Runs after all row data is in the map.
      scroller.apply(sessionData);
    }
    catch (SQLException e) {
      // On error the partly filled map is still returned, with a list_error message added.
      Logger.error(CLASS_ID, new StringBuffer().append("SQLException ").append(e).toString(), null);
      sessionData.put(HV_ERROR, getResource().getString("list_error"));
    }
    catch (Exception e) {
      String err_msg = e.getMessage();
      Logger.error(CLASS_ID, new StringBuffer().append("Exception: ").append(err_msg).toString(), null);
      sessionData.put(HV_ERROR, getResource().getString("list_error"));
    }
    finally {
      returnConnection(conn);
    }
    return sessionData;
  }


  /**
   * validate form data
   *
   * @return HashMap
   */

  HashMap validateFormData() {
    final SessionHelper sh = getSessionData();

    // A "produce" submit only rebuilds the list and returns the session data; nothing is deleted.
    if ("produce".equals(getStringParameterValue("submit_flag"))) {
      producePageData();

        return sh;
      }


    HashMap sessionData = sh;

    // myhash is the same map as sessionData, now holding the refN entries for the shown rows.
    HashMap myhash = put_in_hash(sessionData);

	String tot_num = getStringParameterValue("total");

	String[] chkboxes = null;

    // Without a total, the ids come straight from the "delete" checkbox values. With a total, the
    // non-null refN values for 1..total are taken in order. For example, total 3 with ref1="12",
    // ref2 null and ref3="40" gives {"12","40"}.
    if (tot_num == null || tot_num.equals("")){
        chkboxes = getStringParameterValues("delete");
	}else{

	    Vector temp_v = new Vector();
		for (int y = 1; y <= Integer.parseInt(tot_num); y++) {

	      if ( myhash.get ("ref"+y) != null){
	          temp_v.add((String)myhash.get ("ref"+y));
	      }
	    }

	    chkboxes = new String [temp_v.size()];

	    for (int i = 0; i < temp_v.size(); i++){
	      chkboxes [i]  = (String)temp_v.get(i);
          }

    }


    // An empty array still opens a connection, but numDel stays 0, so the success flag is not set.
    if (chkboxes != null) {

      Connection conn = null;
      CallableStatement processCst = null;
      boolean deleteSuccess = true;
      int numDel = 0;
	  String result = "";
      try {

        conn = getDefaultConnection(CLASS_ID, false);
        if (conn == null) {
          sessionData.put(HV_ERROR, MessageFormat.format(getResource().getString(ERR_MSG_NOTCONNECTED), result));
          return sessionData;
        }
        // One prepared call is reused for every id; deleteDashboard rebinds all parameters each
        // time.
        processCst = conn.prepareCall(Dashboardedit.prepareSQLQuery(Dashboardedit.si_relationships, Dashboardedit.PROCESS_DASHBOARDS));

        // &= keeps the loop going after a failure, so every id is attempted and one failure rolls
        // back the whole batch. numDel counts attempts, not successes.
        for (int i = 0; i < chkboxes.length; ++i){
          deleteSuccess &= deleteDashboard(conn, chkboxes[i] , processCst);
          ++numDel;
        }
      }
      catch (Exception e) {
        String err_msg = e.getMessage();
        Logger.error(CLASS_ID, new StringBuffer().append("Exception: ").append(err_msg).toString(), null);
        deleteSuccess = false;
      }
      finally {
        // All deletes are committed together only when every call succeeded; otherwise all are
        // rolled back. An error during commit or rollback is only logged.
        try {
          if (conn != null) {
            if (deleteSuccess) {
              Logger.debug(CLASS_ID + "????? ", "commited" , null);
              conn.commit();
            }
            else {
              Logger.debug(CLASS_ID + "????? ", "rolled back" , null);
              conn.rollback();
            }
          }
        } catch (SQLException sqle3) {
          Logger.debug(CLASS_ID + "sql exception: ", sqle3.toString() , null);
        }

        SQLHelper.closeStatement(processCst);
        returnConnection(conn);
      }

      // On failure the session data is returned with delete_error so the page can show the
      // message.
      if (!deleteSuccess) {
        sessionData.put(HV_ERROR, getResource().getString("delete_error"));
        return sessionData;
      }

      // Sets the flag that producePageData shows once and removes the dashboard tree held in the
      // session.
      if (deleteSuccess && numDel > 0) {
        getSession().putValue("deletesuccess","true");
        DashBrdListHelper.removeDashboardTree(getSession());
         Logger.debug(CLASS_ID, "tree removed in dash navig", null);
      }
    }
    return null;
  }

  /**
   * Returns "checked" when this row's ref entry in the session data is set.
   */
  String gettemp(int count)
  {
      return getflag(getSessionData(),count);
  }



  /**
   * Stores the value of each "delete" checkbox of the shown rows under "ref" plus the row number.
   */
  HashMap put_in_hash (HashMap cached)
  {

	  // With no initnum parameter (as on a first render) the map is returned unchanged.
	  if(getStringParameterValues("initnum") == null)
	  {
		  return cached;
	  }
      int init_num = Integer.parseInt(getStringParameterValues("initnum")[0]);
      int final_num = Integer.parseInt(getStringParameterValues("finalnum")[0]);

      // The range is inclusive. With initnum 11, finalnum 20 and delete13="57", ref13 becomes "57"
      // and ref11..ref20 otherwise become null.
      for(int i = init_num; i <= final_num; i++)

      {
          String [] del_val = getStringParameterValues("delete"+i);
          String ref = "";

 		   if (del_val != null){
	          ref = "ref"+i;
   	          cached.put (ref, del_val[0]);
          }else{
      		  ref = "ref"+i;
      	      cached.put (ref, null);
        }

	  }
       return cached;
   }


  /**
   * Returns "checked" when the entry "ref" + cnt is non-null, otherwise an empty string.
   */
  String getflag(HashMap cached, int cnt)
  {
      String check="";
      if ( cached.get ("ref"+(new Integer(cnt)).toString()) != null){
          check = "checked";

 	  }
 	  return check;
  }

  /**
   * Binds the 20 call parameters: action "DELETE", enterprise id and dashboard id parsed from
   * strings, 1 for six flags, the session user id, then empty and null fillers and two output
   * parameters. It returns true only when output 19 is 0. Any exception, including a failed number
   * parse, is logged and gives false.
   */
  private boolean deleteDashboard(Connection conn, String dashboardID, CallableStatement processCst) {
    boolean ret;
    int UPD = 1;
    Logger.debug(CLASS_ID, new StringBuffer().append(" deleteDashboard: ").append(dashboardID).toString(), null);
    int return_value;
    String ent_id = getSession().getValue("enterpriseid").toString();
    final String user_id = getSession().getValue("userid").toString();

    try {
      processCst.setString(1, "DELETE");
      processCst.setInt(2, Integer.valueOf(ent_id).intValue());
      processCst.setInt(3, Integer.valueOf(dashboardID).intValue());
      processCst.setString(4, "");
      processCst.setString(5, "");
      processCst.setInt(6, UPD);
      processCst.setInt(7, UPD);
      processCst.setInt(8, UPD);
      processCst.setInt(9, UPD);
      processCst.setInt(10, UPD);
      processCst.setInt(11, UPD);
      processCst.setInt(12, Integer.valueOf(user_id).intValue());
      processCst.setTimestamp(13, null);
      processCst.setDate(14, null);
      processCst.setInt(15, 1);
      processCst.setLong(16, 1);
      processCst.setString(17, "");
      processCst.setString(18, "");
      processCst.registerOutParameter(19, java.sql.Types.INTEGER);
      processCst.registerOutParameter(20, java.sql.Types.VARCHAR);
      processCst.execute();

      return_value = processCst.getInt(19);
      if (return_value == 0) {
        ret = true;
      }
      else {
        ret = false;
      }
    } catch (Exception e) {
      Logger.error(CLASS_ID, new StringBuffer().append("Exception: ").append(e).toString(), e);
      ret = false;
    }


    Logger.debug(CLASS_ID, new StringBuffer().append(" deleteDashboard return: ").append(ret).toString(), null);
    return ret;
  }

  String getTemplateName() {
    return "dashboard_manage.htmp";
  }

  String getSubmitPage() {
	  // Appends a random number so each submit URL is different.
	  return new StringBuffer().append("Dashnavig?random=").append(Math.random()).toString();
    }

  /**
   * Cancel goes to Dashboardview.
   */
  String getCancelPage() {
    return "Dashboardview";
  }

  protected Object[] getAllowences() {
	   return ALLOWED_RESPS;
  }

}
