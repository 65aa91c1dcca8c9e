/*
 * Serves a form for creating or editing one stage of an approval lifecycle and saves it through a
 * stored procedure. producePageData fills the session page map for display. In edit mode it loads
 * the stage row and marks the matching approval requirement and email action; in create mode it
 * sets defaults such as the database's current date and the next sequence number. validateFormData
 * reads the submitted fields back into the same map and checks the name, the dates and their
 * order. On success it calls the procedure in INSERT or UPDATE mode, then commits or rolls back
 * according to a fatal flag, while the static helpers run the lookup queries.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import lombok.SneakyThrows;

import java.security.AccessControlException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/** 
 * Lifecycle stage creation and edit page
 */
public final class Apprlifecyclestageedit extends BaseFormProcessor {


  /**
   * Each name is used both as a request parameter and as a key in the page map, so a value read
   * from the request is written back under the same key.
   */
  static final String LIFECYCLEID = "lifecycleid",
                       STAGEID = "stageid";

  public Apprlifecyclestageedit() {
    setUseWrapper(true);
  }

/**
 * Processor implementation
 */
  protected String getNoParametersPage() {
    return "Connectionerror";
  }

/**
 * Processor implementation
 */
  HashMap producePageData() throws AccessControlException {
    // The session map is cleared first so that values from an earlier form, such as a previous
    // stage's name, do not show on this page.
    HashMap pageData = getSessionData();
    pageData.clear();
    String[] tmp = null;
    tmp = getStringParameterValues(STAGEID);
    pageData.put("APP_ADM", "_on");

    // The mode depends on whether the stageid parameter is present, not on its value, so a request
    // with stageid=-1 still opens in edit mode.
    final boolean iscreate = (tmp == null)?true:false;
    final ArrayList emailActions ;
    Connection con = null;

    pageData.put("page", getStringParameterValue("page", "1", false));
    // A missing lifecycle id becomes -1; in create mode this -1 also goes into the max-sequence
    // query.
    final int lifecycleid = getIntParameterValue(LIFECYCLEID, -1, false);
    pageData.put(LIFECYCLEID, lifecycleid + "");
    final int stageid = getIntParameterValue(STAGEID, -1, false);
    pageData.put(STAGEID, stageid + "");
    int metric_id = -1;
    metric_id = getIntParameterValue("metric_id", -1,false);
    pageData.put("metric_id", metric_id + "");

    try {
      con = getDefaultConnection("Apprlifecyclestageedit", true);
    } catch(SQLException se) {
      Logger.error("Apprlifecyclestageedit", "SQL exception at getting connection: " + se, se);
      throw new RuntimeException(se);
    }

    try {
      pageData.put("page_lcs", getStringParameterValue("page_lcs", "1", false));
      pageData.put("search_lcs", getStringParameterValue("search_lcs", "", false));

      pageData.put("page_stages", getStringParameterValue("page_stages", "1", false));
      pageData.put("search_stages", getStringParameterValue("search_stages", "", false));

// these are used in both create/edit modes
      final HashMap[] apprReqs = SQLHelper.getLookupTable(con, "APROVAL_REQUIREMENT_CODE");
      pageData.put("approval_requirement", apprReqs);
      emailActions = getEmailActions(con, getSession().getValue("enterpriseid").toString());
      DateConverter converter = DateConvFactory.getInstance("DATE_ONLY");
      // Only one of isedit and iscreate holds the label map; the other is set to null, and that is
      // how the two modes are told apart in the page data.
      if ( !iscreate ) {
        HashMap labels = new HashMap();
        addLabelNames(labels);
        addLocalizedLabels(labels);
        pageData.put("isedit", labels);
        pageData.put("iscreate", null);
        pageData.put("heading", getResource().getString("actedit")+ " "+ getResource().getString("subheading"));
        pageData.put("actmode", getResource().getString("actedit"));
        pageData.put(LIFECYCLEID, lifecycleid + "");
        // The selected columns are read by position in the handler below (1 is the stage name, 15
        // is the percentage), so a change in column order must also change the getXxx indexes.
        String str = "SELECT STAGE_NAME, PURPOSE, APPROVAL_REQUIREMENT_CODE, ESCALATION_TIME_INTERVAL, EMAIL_ACTION_ID, " + // 5 col
                             " ASSIGNMENT_TEXT, FORM_TITLE, FORM_HELP, START_DATE, END_DATE, STAGE_SKIP_CONDITION," +
                             " SEQUENCE_NUMBER, NUMBER_OF_USERS_FOR_APPR, NUMBER_OF_USER_TOTAL, PERCENTAGE_OF_USERS_FOR_APPR " + // only 4 col
                             "  FROM SI_APPROVAL_LIFECYCLE_STAGES_V " +
                             " WHERE APPROVAL_LIFECYCLE_ID = " + lifecycleid +
                             " AND STAGE_ID = " + stageid ;
        Logger.debug("Apprlifecyclestageedit", "query: " + str, null);
        SQLHelper.executeQuery(con,str, new ResultHandler() {
          public void handle(ResultSet dig) throws SQLException {
            // Only the first row is used. If no row matches the lifecycle and stage ids, an
            // AccessControlException is thrown, and the catch below rethrows it rather than
            // logging it.
            if(dig.next()) {
              pageData.put("stage_name", dig.getString(1));
              pageData.put("purpose", dig.getString(2));
              int reqCode = dig.getInt(3);

              // The numeric code is compared as text with each lookup row's lucode. For example,
              // code 2 selects the row whose lucode is "2", and every other row gets a null
              // selected flag.
              for(int i = 0;i<apprReqs.length;i++) {
                if((reqCode + "").equals(apprReqs[i].get("lucode"))) {
                  apprReqs[i].put("selected", "selected");
                } else {
                  apprReqs[i].put("selected", null);
                }
              }

              pageData.put("escalation_time", dig.getString(4));

              int action_id = -1;
              action_id = dig.getInt(5);
              String action_name = "";

              // The stored action id is turned back into its display name by a linear search. If
              // no action matches, the email_action field stays empty.
              for(int i = 0;i<emailActions.size();i++) {
                HashMap data = (HashMap)emailActions.get(i);
                if((action_id + "").equals(data.get("action_id").toString())) {
                  action_name = data.get("action_name").toString();
                  break;
                }
              }
              pageData.put("email_action", action_name);

              pageData.put("assignment_text", dig.getString(6));
              pageData.put("form_title", dig.getString(7));
              pageData.put("help_file", dig.getString(8));

              java.sql.Date d = dig.getDate(9);
              java.sql.Date sd = dig.getDate(10);
              pageData.put(".x_start_date", converter.dateToHtml(d,"start"));
              pageData.put(".x_end_date", converter.dateToHtml(sd,"end"));

              pageData.put("skip_condition", dig.getString(11));

              pageData.put("sequence", dig.getString(12));
              pageData.put("x_number", dig.getString(13));
              pageData.put("y_number", dig.getString(14));
              pageData.put("percent_of_users", dig.getString(15));

            } else {
              throw new AccessControlException("Invalid or not allowed db id specified");
            }
          }
        });
      } else {
        pageData.put("isedit", null);
        HashMap labels = new HashMap();
        addLabelNames(labels);
        addLocalizedLabels(labels);
        pageData.put("iscreate", labels);
        pageData.put("heading", getResource().getString("actcreate")+ " "+ getResource().getString("subheading"));
        pageData.put("actmode", getResource().getString("actcreate"));
        pageData.put("stage_name", getResource().getString("newstage"));
        // The default start date comes from the database clock rather than the web server's, and
        // the end date starts empty.
        java.util.Date d = SQLHelper.getSysdate(con);
        Logger.debug("Apprlifecyclestageedit", "syddate: " + d, null);
        pageData.put(".x_start_date", converter.dateToHtml(d,"start"));
        pageData.put(".x_end_date", converter.dateToHtml(null,"end"));

        // getMaxStageSequence returns 0 for a lifecycle with no stages, so a new stage is offered
        // sequence 1; with stages up to 4 it is offered 5.
        int maxSequence = getMaxStageSequence(con, lifecycleid + "");
        pageData.put("sequence", (maxSequence +1) + "");
      }
    } catch (AccessControlException ace) {
      throw ace;
    } catch (Exception e) {
      Logger.error("Apprlifecyclestageedit", "Exception: " + e.toString(), null);
    } finally {
      returnConnection(con);
    }

    // The title is set after the try block, so it is present even when loading failed.
    pageData.put("title",   "FendaTix Enterprise Compliance Platform - "+
                            getResource().getString("managername") + " - "+
                            (iscreate? getResource().getString("actcreate"):getResource().getString("actedit")));
    return pageData;
  }

/**
 * Processor implementation
 */
  HashMap validateFormData() {
    HashMap pageData = getSessionData();
    final String stage_name = getStringParameterValue("stage_name", "", false).trim();
    final long stageid = getLongParameterValue(STAGEID, -1, false);
    final long lifecycleid = getLongParameterValue(LIFECYCLEID, -1, false);
    final String enterpriseid = getSession().getValue("enterpriseid").toString();
    final String gbluserid = getSession().getValue("userid").toString();

    final ArrayList emailActions ;
    Connection con = null;
    boolean fatal = false;
    CallableStatement cstmt = null;

    try {
      // If no connection is available, the method returns the map with an error alert; a non-null
      // return tells the caller that the form has errors.
      con = getDefaultConnection("Apprlifecyclestageedit", false);
    } catch(SQLException se) {
      Logger.error("Apprlifecyclestageedit", "SQL exception at getting connection: " + se, se);
      pageData.put("erroralert", se.toString());
      return pageData;
    }

// data holders
    String purpose, sequence;

    pageData.put("stage_name", stage_name);
    // A negative id means the stage is new, so no stage id is put in the map.
    if(stageid >= 0)
      pageData.put(STAGEID, stageid + "");

    purpose =  getStringParameterValue("purpose", "", false);
    pageData.put("purpose", purpose);

    String action_id;
    emailActions = getEmailActions(con, enterpriseid);

    // If no approval requirement is sent, the default is "0". Each lookup row is marked selected
    // or not so the dropdown shows the submitted choice again.
    String approvalRequirement = getStringParameterValue("approval_requirement", "0", false);
    final HashMap[] approvalRequirements = SQLHelper.getLookupTable(con, "APROVAL_REQUIREMENT_CODE");
    for(int k = 0;k<approvalRequirements.length;k++) {
      if(approvalRequirement.equals(approvalRequirements[k].get("lucode"))) {
        approvalRequirements[k].put("selected", "selected");
      } else {
        approvalRequirements[k].put("selected", null);
      }
    }

    pageData.put("approval_requirement", approvalRequirements);

    String escalationTime = getStringParameterValue("escalation_time", "", false);
    pageData.put("escalation_time", escalationTime);

    String x_number = getStringParameterValue("x_number", "", false);
    String y_number = getStringParameterValue("y_number", "", false);
    String percent_of_users = getStringParameterValue("percent_of_users", "", false);
    pageData.put("x_number", x_number);
    pageData.put("y_number", y_number);
    pageData.put("percent_of_users", percent_of_users);

    String email_action = getStringParameterValue("email_action", "", false);
    // The submitted action name is mapped to its id. A row with no name is skipped, and a name
    // with no match leaves "-1", which is later bound as SQL NULL.
    if(email_action == null)
      email_action = "";
    action_id = "-1";
    for(int i = 0;i<emailActions.size();i++) {
      HashMap data = (HashMap)emailActions.get(i);
      if(data.get("action_name")!= null && email_action.equals(data.get("action_name").toString())) {
        action_id = data.get("action_id").toString();
        break;
      }
    }
    pageData.put("email_action", email_action);

    String assignmentText =  getStringParameterValue("assignment_text", "", false);
    String formTitle = getStringParameterValue("form_title", "", false);
    String helpFile =  getStringParameterValue("help_file", "", false);
    String skipCondition =  getStringParameterValue("skip_condition", "", false);

    pageData.put("assignment_text", assignmentText);
    pageData.put("form_title", formTitle);
    pageData.put("help_file", helpFile);
    pageData.put("skip_condition", skipCondition);

    // The sequence defaults to "-1" and is later parsed with Long.parseLong. Text that is not a
    // number throws there and is reported through the catch block.
    sequence =  getStringParameterValue("sequence", "-1", false);

    try {
      String errMsg = "";
      // The name was trimmed on input, so a name of only spaces counts as empty. Each later check
      // overwrites errMsg, so only the last failing check is shown; an empty name with a bad start
      // date shows the date message.
      if(stage_name == null || stage_name.length()==0) {
        errMsg = getResource().getString("name_empty");
      } else {
    		// The duplicate check is limited to this lifecycle. When editing, the stage's own id
    		// is excluded, so saving under its current name does not count as a duplicate.
    		String sql = "select STAGE_ID from SI_APPROVAL_LIFECYCLE_STAGES_V where APPROVAL_LIFECYCLE_ID = " + lifecycleid +
                                                                             " and STAGE_NAME = '" + SQLHelper.stringQuote(stage_name) +"'";
         if(stageid > 0) {
           sql += " and STAGE_ID != " + stageid;
         }
        if(hasDuplicateName(con, sql)) {
          errMsg = getResource().getString("name_duplicate");
        }
      }

      // The raw day, month and year fields are echoed into the map first, so the user's input
      // shows again if validation fails.
      pageData.put("start_DAY", getStringParameterValue("start_DAY"));
      pageData.put("start_MONTH", getStringParameterValue("start_MONTH"));
      pageData.put("start_YEAR", getStringParameterValue("start_YEAR"));
      java.util.Date start_date = null;
      DateConverter converter = DateConvFactory.getInstance("DATE_ONLY");

      converter.dateToHtml(".x_start_date", "start", pageData);
      start_date = converter.fieldsToDate("start_DAY", "start_MONTH", "start_YEAR", req, pageData);

      // The start date is required. A null result from fieldsToDate always sets an error, so the
      // save path below can assume start_date is non-null.
      if ( start_date == null ) {
        errMsg = getResource().getString("error_start_date");
        pageData.put(".start_date_err", getResource().getString("error_star"));
      }

      pageData.put("end_MONTH", getStringParameterValue("end_MONTH"));
      pageData.put("end_DAY", getStringParameterValue("end_DAY"));
      pageData.put("end_YEAR", getStringParameterValue("end_YEAR"));
      java.util.Date end_date = null;
      DateConverter converter1 = DateConvFactory.getInstance("DATE_ONLY");
      // The end date is optional and is parsed only when at least one of its three fields is
      // non-empty. If all three are blank, end_date stays null and is later bound as a null
      // timestamp.
      if ( !getStringParameterValue("end_MONTH").equals("") || !getStringParameterValue("end_DAY").equals("")
           || !getStringParameterValue("end_YEAR").equals("") ) {
        converter1.dateToHtml(".x_end_date", "end", pageData);
        end_date = converter1.fieldsToDate("end_DAY", "end_MONTH", "end_YEAR", req, pageData);
        if ( end_date == null ) {
          errMsg = getResource().getString("error_valid_date");
          pageData.put(".end_date_err", getResource().getString("error_star"));
        }
      } else  {
        Logger.debug("Apprlifecyclestageedit", "no ending date...", null);
      }
      pageData.put(".x_start_date", converter.dateToHtml(start_date,"start"));
      pageData.put(".x_end_date", converter1.dateToHtml(end_date,"end"));
      pageData.put("start_date", start_date);
      pageData.put("end_date", end_date);

      // Equal dates are allowed; only a start later than the end is rejected, for example a start
      // one day after the end, and both date fields are then flagged.
      if ( start_date != null && end_date != null && start_date.compareTo(end_date)>0) {
        errMsg = getResource().getString("error_date_mismatch");
        pageData.put(".end_date_err", getResource().getString("error_star"));
        pageData.put(".start_date_err", getResource().getString("error_star"));
      }
      Logger.debug("Apprlifecyclestageedit", " startDate... "+start_date, null);
      Logger.debug("Apprlifecyclestageedit", " endDate... "+end_date, null);
      if(errMsg != null && errMsg.length() > 0) {
        pageData.put("erroralert", errMsg);
        return pageData;
      }
      
      // handover to routine
      String strSQLQuery = Dashboardedit.prepareSQLQuery(si_relationships, PROCESS_APPROVAL_LC_STAGES);
      String dummy = null;
      String mode = "UPDATE";
      // A negative stage id selects INSERT and any other value selects UPDATE; this is the same
      // test that decided whether to put the id into the map.
      if(stageid < 0 ) {
        mode = "INSERT";
      }
      Logger.debug("Apprlifecyclestageedit", "mode, seq, name, purpose, appreqcode, esca time, email, assign txt, form title, form_help, skip_cond, startdate, enddate: ", null);
      Logger.debug("Apprlifecyclestageedit", mode + ", " + sequence + ", " + stage_name + ", " + purpose + ", " +approvalRequirement + ", " +escalationTime+ ", " +
           action_id + ", " +assignmentText + ", " + formTitle + ", " +  helpFile + ", " + skipCondition + ", " + start_date+", "+end_date, null);
      // Positions 1 to 27 follow the order of si_relationships. For example, position 8 is
      // X_APPROVAL_REQUIREMENT_CODE and 26 and 27 are the error outputs.
      cstmt = con.prepareCall(strSQLQuery);
      cstmt.setString(1, mode);
      cstmt.setLong(2, lifecycleid);
      if(mode.equalsIgnoreCase("INSERT")) {
        // For an insert, position 3 is bound and also registered as an INTEGER output, so the
        // procedure can return a value in the stage id slot.
        cstmt.setInt(3, 1);
        cstmt.registerOutParameter(3, Types.INTEGER);
      } else {
        cstmt.setLong(3, stageid);
      }
      cstmt.setLong(4, Long.parseLong(sequence));
      cstmt.setString(5, stage_name);
      cstmt.setString(6, purpose);
      // The next-stage id (7), the reassignment ids (17, 19) and the comments (25) are always sent
      // as null from this form.
      cstmt.setString(7, dummy);
      cstmt.setInt(8, Integer.parseInt(approvalRequirement));
      cstmt.setString(9, x_number);
      cstmt.setString(10, y_number);
      cstmt.setString(11, percent_of_users);
      // An empty escalation time makes Integer.parseInt throw a NumberFormatException; the catch
      // turns it into an error alert and a rollback.
      cstmt.setInt(12, Integer.parseInt(escalationTime));
      if(action_id.equals("-1")) {
        cstmt.setNull(13, Types.INTEGER);
      } else {
        cstmt.setInt(13, Integer.parseInt(action_id));
      }
      cstmt.setString(14, assignmentText);
      cstmt.setString(15, formTitle);
      cstmt.setString(16, helpFile);
      cstmt.setNull(17, Types.INTEGER);
      cstmt.setString(18, skipCondition);
      cstmt.setNull(19, Types.INTEGER);
      long tmp = start_date.getTime();
      cstmt.setTimestamp(20, new Timestamp(tmp));
      if(end_date != null) {
        long end = end_date.getTime();
        cstmt.setTimestamp(21, new Timestamp(end));
      } else {
        cstmt.setTimestamp(21, null) ;
      }
      // The session user id must be numeric and is recorded as both the creator and the last
      // updater.
      cstmt.setInt(22, (Integer.valueOf(gbluserid)).intValue());
      cstmt.setInt(23, (Integer.valueOf(gbluserid)).intValue());
      cstmt.setString(24, "'<?xml version=\"1.0\" encoding=\"UTF-8\"?>',");
      cstmt.setString(25, dummy);
      cstmt.registerOutParameter(26, Types.INTEGER);
      cstmt.registerOutParameter(27, Types.VARCHAR);
      // Now run the query
      cstmt.execute();
      // Read the status
      int status = cstmt.getInt(26);
      // A status of 0 means success. Any other status shows the procedure's message from position
      // 27 and sets fatal, so the finally block rolls back.
      if(status == 0) { // normal
        // everything seems to be fine
      } else {
        fatal = true;
        pageData.put("erroralert", cstmt.getString(27));
        return pageData;
      }
    } catch (Exception e) {
    	// Any exception, including a parse failure while binding, marks the work fatal so it is
    	// rolled back and reports the exception text as the alert.
    	fatal = true;
      Logger.error("Apprlifecyclestageedit", "Exception: " + e, e);
      pageData.put("erroralert", e.toString());
      return pageData;
    } finally {
    	try {
    		// Commit happens whenever fatal is false, which also includes the early return after a
    		// validation error, before any statement ran.
    		if(!fatal) {
    			con.commit();
    			Logger.debug("Apprlifecyclestageedit", "committed.....", null);
    		} else {
    			con.rollback();
    			Logger.debug("Apprlifecyclestageedit", "rolledback.....", null);
    		}
    	} catch(SQLException se) {
    		Logger.error("Apprlifecyclestageedit","SQL exception at updating commit/rollback :" +se, se);
    	}
    	SQLHelper.closeStatement(cstmt);
      returnConnection(con);
    }

    // A null return signals success; a non-null map signals that the form should be shown again
    // with errors.
    return null; // no error
  }

/**
 * Processor implementation
 */
  String getTemplateName() {
    return "appr_life_cycle_stage_edit.htmp";
  }

/**
 * Processor implementation
 */
  String getSubmitPage() {
    
    String page_stages = getStringParameterValue("page_stages", "1",false);
    String search_stages = getStringParameterValue("search_stages", "",false);
    String page_lcs = getStringParameterValue("page_lcs", "1",false);
    String search_lcs = getStringParameterValue("search_lcs", "",false);

    // Builds the return link to the stage list and carries both lists' paging and search state.
    // The stage page goes out as page, and the stage search goes out as SEARCH_NAME; both search
    // strings are URL-encoded.
    String ret = "Apprlifecyclestages?init=1&metric_id=" + getIntParameterValue("metric_id", -1, false) +
                 "&"+LIFECYCLEID+"=" + getStringParameterValue(LIFECYCLEID,"-1",false) +
                 "&page=" + page_stages + "&" + "SEARCH_NAME" + "=" + HttpUtils.urlEncode(search_stages) +
                 "&page_lcs=" + page_lcs + "&search_lcs=" + HttpUtils.urlEncode(search_lcs);
    return ret;
  }

/**
 * Processor implementation
 */
  String getCancelPage() {
    return getSubmitPage();
  }

/**
 * Processor implementation
 */
  protected Object[] getAllowences() {
    return Appsetup.ALLOWED_RESPS;
  }

/**
 * Processor implementation
 */
  protected boolean isTransactional() {
	  return true;
  }

  /**
   * SneakyThrows lets checked exceptions from the query pass to the caller without a throws
   * clause.
   */
  @SneakyThrows
  static public int getMaxStageSequence(Connection con, final String lifecycleid) {
   // The anonymous handler can only reach final locals, so the result is passed out through a
   // StringBuffer rather than an int.
   final StringBuffer strBuf = new StringBuffer();
   int ret = 0;
   SQLHelper.executeQuery(con, "SELECT max(sequence_number) FROM SI_APPROVAL_LIFECYCLE_STAGES_V " +
                               "WHERE APPROVAL_LIFECYCLE_ID = " + lifecycleid , new ResultHandler() {
    public void handle(ResultSet rs) throws SQLException {
      if(rs.next()) {
         if(rs.getString(1) != null && rs.getString(1).trim().length() > 0) {
           strBuf.append(rs.getString(1));
         }
      }
    }
   });

   try {
    // A null or blank maximum, as in a lifecycle with no stages, leaves the buffer empty and
    // returns 0. A value Integer.parseInt cannot read is logged, and 0 is returned.
    if(strBuf.length() > 0) {
      ret = Integer.parseInt(strBuf.toString());
    }
   } catch(Exception e) {
    Logger.error("Apprlifecyclestageedit", "exception: " + e, e);
   }
    return ret;
  }

  @SneakyThrows
  public static ArrayList getEmailActions(Connection con, String enterpriseid) {
    // Each row becomes a map with action_name and action_id, both as strings. Only this
    // enterprise's actions are included, and only those whose type's lookup meaning is Email or
    // Template Email.
    final ArrayList emailActions = new ArrayList();
    String str = "SELECT ACTION_NAME, ACTION_ID " +
                 " FROM SI_ACTIONS " +
                 " WHERE ENTERPRISE_ID = " + enterpriseid +
                 " and ACTION_TYPE in " +
                 "(select lookup_code from si_lookups where lookup_type =  'ACTION_TYPE' and (meaning = 'Email' or  meaning= 'Template Email'))" ;
    Logger.debug("Apprlifecyclestageedit", "get email actions sql: " + str, null);
    SQLHelper.executeQuery(con,str, new ResultHandler() {
      public void handle(ResultSet dig) throws SQLException {
        while(dig.next()) {
          HashMap data = new HashMap();
          data.put("action_name", dig.getString(1));
          data.put("action_id", dig.getString(2));
          emailActions.add(data);
        }
      }
    });
    return emailActions;
  }

  @SneakyThrows
  public static String getLCStageName(Connection con, String lifecycleid, String stageId) {
   // Only the first matching row is read. If no stage matches, the result is an empty string.
   final StringBuffer strBuf = new StringBuffer();
   SQLHelper.executeQuery(con, "SELECT stage_name FROM SI_APPROVAL_LIFECYCLE_STAGES_V " +
                               "WHERE APPROVAL_LIFECYCLE_ID = " + lifecycleid + " and stage_id = " + stageId, new ResultHandler() {
    public void handle(ResultSet rs) throws SQLException {
      if(rs.next()) {
        strBuf.append(rs.getString(1));
      }
    }
   });

    return new String(strBuf);
  }

  @SneakyThrows
  public static boolean hasDuplicateName(Connection con, String str) {
    // The vector only records whether the handler saw a row. Any first row makes the result true,
    // whatever its columns contain.
    final Vector vec = new Vector();
    boolean ret = false;
    Logger.debug("Apprlifecyclestageedit", " hasDuplicateDesc() query: "+ str, null);
    SQLHelper.executeQuery(con, str, new ResultHandler() {
      public void handle(ResultSet rs) throws SQLException {
        if(rs.next()) {
          vec.addElement("1");
        }
      }
    });
    if(vec.size() > 0) {
      ret = true;
    }
    Logger.debug("Apprlifecyclestageedit", "hasDuplicateName() returns: "+ ret, null);
    return ret;
  }
  
  static String PROCESS_APPROVAL_LC_STAGES = "SI_EMS_SV.process_approval_lc_stages";
  /**
   * These are the procedure's parameter names in call order, and validateFormData binds index i+1
   * to entry i. Adding, removing or reordering an entry shifts every later binding.
   */
  static String[] si_relationships = {
	  "x_mode",
	  "X_APPROVAL_LIFECYCLE_ID",
	  "X_STAGE_ID",
	  "X_SEQUENCE_NUMBER",
	  "X_STAGE_NAME",
	  "X_PURPOSE",
	  "X_NEXT_STAGE_ID",
	  "X_APPROVAL_REQUIREMENT_CODE",
	  "X_NUMBER_OF_USERS_FOR_APPR",
	  "X_NUMBER_OF_USER_TOTAL",
	  "X_PERCENTAGE_OF_USERS_FOR_APPR",
	  "X_ESCALATION_TIME_INTERVAL",
	  "X_EMAIL_ACTION_ID",
	  "X_ASSIGNMENT_TEXT",
	  "X_FORM_TITLE",
	  "X_FORM_HELP",
	  "X_REASSIGNMENT_INFOLET_ID",
	  "X_STAGE_SKIP_CONDITION",
	  "X_REASSIGNMENT_ACTION_ID",
	  "x_start_date",
	  "x_end_date",
	  "x_created_by",
	  "x_last_updated_by",
	  "x_xml",
	  "x_comments",
	  "x_error_code",
	  "x_error_message",	  
  };
}
