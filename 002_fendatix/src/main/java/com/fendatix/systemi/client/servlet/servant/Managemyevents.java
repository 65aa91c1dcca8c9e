/*
 * Builds the page data for a paged list of the logged-in user's event assignments. producePageData
 * reads the request filters (status option, date, name search, metric category) and echoes them
 * back into the map. It builds the SQL with createSearchClause and createQuery, binds the date and
 * name placeholders in the order the clause added them, and turns each row on the current page
 * into a record with open and reassign links. createCPTparams and createCustomizer carry the
 * filters into the row links and the scroll bar so later pages keep them. loadMetricCategories
 * fills the category drop-down on the same connection before that connection is returned.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.client.servlet.users.OutOfOfficeDbAccess;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundDate;
import com.fendatix.systemi.util.AroundNumber;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Managemyevents extends BaseFormProcessor {

  /**
   * Tag passed to every Logger call in this class.
   */
  static final String CLASS_ID = "Managemyevents";

  public static final String PROCESS_ID_PARAM = ":process_instance_id";
  protected static final int ATTACHMENT_TYPE = 8;

  protected static final String DATE_CHECK = "datecheck",
      DATE_CHECKED = "DATE_CHECKED",
      ENAME_CHECK = "enamecheck",
      ENAME_CHECKED = "ENAME_CHECKED",
      DATE_OPT_VAL = "3";

  //Key that is passed to the ResorceMsg
  private static final String
    FORWARDING_ACTIVE = "forwarding_active",
    ALL_CATEGORIES = "all_categories";

  //Naming conventions for accessing HTML attributes
  protected static final String SELECTED = "selected",
  CHECKED = "checked",
  ERR_ALERT = "err_alert";

  // Assignment states for display
  public final static int STATE_ALL = 0,
    STATE_OPEN = 1,
    STATE_CLOSED = 2,
    STATE_SAVED = 3;

  protected static final String MSNGR_FLAG = "mflg";

  /**
   * Kept on the instance across calls; producePageData sets its page from the request before
   * reading rows, and apply writes the scroll bar into the page data at the end.
   */
  protected ScrollHelper scroller;

  /**
   * Default for view_category. Only positive codes add a metric_category filter, so this value
   * leaves every category in the list.
   */
  protected static final String ALL_CATEGORIES_CODE = "-1";

  public Managemyevents() {
    super();
    setUseWrapper( true );
    scroller = new ScrollHelper( 10, 5 );
  }

  protected boolean isLabelsNeeded() {
    return false;
  }

  HashMap producePageData() {
    HashMap newdata = new HashMap();
    newdata.put("helppage", "Using_the_InfoCenter_to_Manage_Events.htm");
    newdata.put("INF_ON", "_on");
    newdata.put("scrollbar", null);

    addLabelNames(newdata);
    Connection conn = null;
    ResultSet rs = null;
    PreparedStatement ps = null;
    ArrayList rec = new ArrayList();
    Date evDate = null;
    String dt = null, entid, userid;
    int op_code = 0;
    boolean chkdirectory = false;
    String month=null, day=null, year=null;
    // String.valueOf turns a missing session value into the text "null". Long.parseLong then fails
    // on it inside the try block, which reports the general error.
    entid = String.valueOf( getSession().getValue( "enterpriseid" ) );
    userid = String.valueOf( getSession().getValue( "userid" ) );

    int page = getIntParameterValue( "page", 1, 0 );
    String alert = getStringParameterValue( "ALERT_MSG" );
    String ename_check = getStringParameterValue( ENAME_CHECK );
    String search_name = getStringParameterValue("search_name");
    String[] opt_check = getStringParameterValues( "opt" );
    String[] view_status_check = getStringParameterValues( "view_status" );
    String view_category = getStringParameterValue("view_category", ALL_CATEGORIES_CODE, 0);

    String [] datecheck = getStringParameterValues( DATE_CHECK );
    String [] month_list = getStringParameterValues("month");
    String [] day_list = getStringParameterValues("day");
    String [] year_list = getStringParameterValues("year");

    newdata.put("page",String.valueOf(page));
    scroller.setPage(page);


	if (alert !=null && alert.length() > 0)
		newdata.put("ALERT_MSG",alert);
	else
		newdata.put("ALERT_MSG",getResourceMsg("ALERT_INIT"));

    // Echoed with '*' as '%' and '+' as a space; createCPTparams and createCustomizer turn '%'
    // back into '*' for the links.
    if( search_name != null ) {

      newdata.put( "search_name",
                   search_name.replace('*', '%').replace('+', ' ') );
    }

    if( ename_check != null ) {
      newdata.put( ENAME_CHECKED, CHECKED );
    }
    // When no status option or view status was submitted, the date filter defaults to today.
    // chkdirectory records that createSearchClause adds an unconditional date placeholder for this
    // case.
    if( opt_check == null && view_status_check == null ) {

      Calendar cal = Calendar.getInstance();


      month = ""+(cal.get(Calendar.MONTH)+1);
      day = ""+cal.get(Calendar.DAY_OF_MONTH);
      year = ""+cal.get(Calendar.YEAR);
      chkdirectory=true;


    }
    // Explicit month, day and year fields replace today's date, but chkdirectory keeps its value.
    if(month_list !=null && day_list!=null && year_list!=null){

      month = month_list[0];
      day = day_list[0];
      year = year_list[0];

    }
    if( datecheck != null || chkdirectory ) {

      // Joins month, day and year with spaces plus a fixed 10:10 time. Only the day matters,
      // because the query truncates both sides of the date comparison.
      dt = month + " "+day+" "+year+ " "+"10:10";

      evDate = AroundDate.formatDateFromString(dt);
      Logger.debug( CLASS_ID, "date: " + String.valueOf( evDate ), null );
      newdata.put("month",month);
      newdata.put("day",day);
      newdata.put("year",year);
      newdata.put( DATE_CHECKED, CHECKED );
    }

    // The opt value takes priority over view_status; with neither, op_code stays 0, the unfiltered
    // list.
    if( opt_check != null ) {
      op_code = Integer.parseInt( opt_check[ 0 ] );
    }
    else if ( view_status_check == null ) {
		op_code = 0;
	}
	else{
		op_code = Integer.parseInt(view_status_check[0]);
	}

    // Marks exactly one of select0..select3 as selected for the status drop-down; an op_code
    // outside 0..3 leaves all four empty.
    for( int i = 0; i < 4; ++i ) {
      if( i == op_code ) {
        newdata.put( "select" + i, SELECTED );
      } else {
        newdata.put( "select" + i, "" );
      }
    }
    // A name search with empty text returns before any query, so the page shows only the echoed
    // filters and the verify message.
    if( ename_check != null && search_name != null && search_name.equals( "" ) ) {
      newdata.put( ERR_ALERT, getResource().getString( "verify" ) );
      return newdata;
    }
    // A submitted date whose text did not parse returns the general error without querying.
    if( datecheck != null ) {
      if( evDate == null ) {
        newdata.put( ERR_ALERT, getResourceMsg( "general" ) );

        return newdata;
      }

    }

    //Note: optional parameters to customizer are updated after the form validation is done.
    String customizer_params = createCustomizer(op_code, chkdirectory, month, day, year, ename_check , search_name ,datecheck );

    String allparams = createCPTparams(page, ename_check , search_name, opt_check, view_status_check, datecheck , month_list , day_list, year_list );

    String search_clause =  createSearchClause(ename_check,search_name,opt_check,view_status_check,datecheck,view_category);

    // The order clause goes after all filters, so the newest assignments come first.
    String final_query = createQuery( op_code, userid, search_clause + " order by A.creation_date desc" );
    try {

      conn = getDefaultConnection( CLASS_ID, false );

      boolean is_reassign_disabled = InfocenterHelper.isReassignDisabled(conn, getSession());
      boolean isForwardingActive = OutOfOfficeDbAccess.isOutOfOfficeActive( conn, getDefaultDA(), Long.parseLong( userid ) );

      // isForwardingActive is always queried, but the forwarding alert and OUT_OF_OFFICE block
      // appear only when the ENABLE_OUT_OF_OFFICE property is "yes" in any case.
      if ( "yes".equalsIgnoreCase(Controller.getProperties().getProperty("ENABLE_OUT_OF_OFFICE")))
      {
          if( isForwardingActive )
          {
              Logger.debug( CLASS_ID, "Out of offfice forwarding is in effect for this user.", null );
              newdata.put( ERR_ALERT, getResourceMsg( FORWARDING_ACTIVE ) );

              // put necessary parameters into newdata
              HashMap outOfOfficeData = new HashMap();
              outOfOfficeData.put("user_id", userid);
              newdata.put("OUT_OF_OFFICE", outOfOfficeData);
          }
      }

      // Decides whether closed assignments stay openable and whether reassignment stays available
      // when it is disabled for the session.
      boolean hasMangageAssignmentResponsibility = ResponsibilitiesHelper.hasResp(conn
          , userid
          , ResponsibilitiesHelper.MANAGE_ASSIGNMENTS
          , this);

      ps = conn.prepareStatement( final_query );
      long process_instance_id = 0;

      if( ps != null ) {
        // Bind positions must follow the order createSearchClause adds its placeholders:
        // chkdirectory's date, then datecheck's date, then the name. Example: chkdirectory false,
        // datecheck and ename set gives date at 1 and name at 2; with chkdirectory also true,
        // dates go at 1 and 2 and the name at 3.
        if( datecheck != null ||  chkdirectory) {
          ps.setDate( 1, new java.sql.Date( evDate.getTime() ) );
          if( datecheck != null && chkdirectory )
            ps.setDate( 2, new java.sql.Date( evDate.getTime() ) );
        }
        if( ename_check != null ) {
          int name_index = 1 + ( chkdirectory ? 1 : 0 ) + ( datecheck != null ? 1 : 0 );
          ps.setString( name_index, searchPattern( search_name ) );
        }

        rs = ps.executeQuery();
        int status = 0;
        long infolet_id = 0;
        long assignment_id = 0;
        // Every row is read, but only rows for which scroller.next() returns true become records.
        while( rs.next() ) {
          if( scroller.next() ) {
            String event_name = rs.getString( 1 );
            infolet_id = rs.getInt( 2 );
            process_instance_id = rs.getLong( 3 );
            String captured_by = rs.getString( 10 );
            String form_name = rs.getString( 11 );

			assignment_id = rs.getLong(12);
			status = rs.getInt( 4 );
            String status_desc = rs.getString( 5 );

            HashMap record = new HashMap();
            // The untruncated name, quote-escaped, kept for alternate text.
            record.put(".name_alt", removeIllegalChars( event_name ) );
            // Names over 29 characters are cut before the first "(" or at 26, whichever comes
            // first, then tagged with the process id. Example: a 35-character name with no "("
            // becomes its first 26 characters + "...(" + id + ")".
            if( event_name.length() > 29 ) {
              int index = event_name.indexOf( "(" );
              if( index == -1 || index > 26 ) {
                index = 26;
              }
              String prename = event_name.substring( 0, index );
              event_name = prename + "...(" + process_instance_id + ")";
            }
            record.put( "event_name", event_name );
            record.put( "infolet_id", String.valueOf( infolet_id ) );
            record.put( "process_id", String.valueOf( process_instance_id ) );
            record.put( "assign_id", String.valueOf( assignment_id ) );
            record.put( "page", String.valueOf( page ) );

            record.put( ".openlink" , getOpenLink( allparams , infolet_id , process_instance_id , assignment_id));

            // Column 13 is offline_status. Offline rows get an "offline" block pointing at the
            // record itself; other rows get "online", which is left null for closed rows (status
            // 2) unless the user can manage assignments.
            if( "Y".equals( rs.getString( 13 ) ) ) {
              record.put( "offline_status", "Offlined" );
              record.put( "offline", record );
            } else {
              // status 2: closed
              if( status == 2 && ! hasMangageAssignmentResponsibility ) {
                record.put( "online", null );
              } else {
                record.put( "online", record );
              }

            }
            triggerRowColor( record );
            // status 4: renegotiation
            if( status == 4 ) {
              HashMap changestatus = new HashMap();
              changestatus.put( "infolet_id", infolet_id + "" );
              changestatus.put( "process_id", String.valueOf( process_instance_id ) );
              changestatus.put( "page", String.valueOf( page ) );
              record.put( "changestatus", changestatus );
              record.put( "statusdesc", null );
            } else {
              record.put( "changestatus", null );
              record.put( "statusdesc", status_desc );
            }
            record.put( "event_date", rs.getString( "CREATIONDATE" ) );
            Timestamp dueDate = rs.getTimestamp("DUE_DATE");

            String formatedDate = DateConvFactory.getInstance( "DEFAULT_FORMAT" ).dateToString(dueDate);

            record.put( "due_date", formatedDate );


            String reassign_link = "";

            // No reassign link for closed rows, nor when reassignment is disabled and the user
            // lacks the manage-assignments responsibility.
            if( status == 2 || ( is_reassign_disabled && !hasMangageAssignmentResponsibility ) ) {
              record.put( "noreassign", new HashMap() );
            } else {
              // allparams reaches the page data only when at least one row gets this far.
              newdata.put("allparams",allparams);
              HashMap reassign_data = new HashMap();
              String cap_infolet_id = rs.getString( "reassignment_infolet_id" );
              // status 5: rejected
              if (status == 5) {
                captured_by = rs.getString("captured_by");
                Logger.debug( CLASS_ID, "userid, capturedby: " + userid + " " + captured_by, null );
                if (userid.equals(captured_by)) {
                  reassign_link = getReassignLink( page , infolet_id , process_instance_id ,assignment_id , cap_infolet_id);
                  reassign_data.put( "reassignlink", reassign_link );
                  record.put( "reassign", reassign_data );
                } else {
                  Logger.debug( CLASS_ID,"user id equals capture by for " + event_name, null );
                }
              } else {
                reassign_link = getReassignLink( page , infolet_id , process_instance_id ,assignment_id , cap_infolet_id);
                reassign_data.put( "reassignlink", reassign_link );
                record.put( "reassign", reassign_data );
              }
            }

            rec.add( record );
          }
        }
      }

      // Query metric categories to populate the view_category drop down menu
      loadMetricCategories(conn, newdata, view_category);


    } catch( Exception ee ) {
      Logger.error( CLASS_ID, "exception: " + ee, null );
      newdata.put( ERR_ALERT, getResourceMsg( "general" ) );

    } finally {
      // Closed in reverse order of opening; the connection goes back to the pool even after an
      // exception.
      SQLHelper.closeResultSet( rs );
      SQLHelper.closeStatement( ps );
      returnConnection( conn );
    }

    newdata.put( "events_list", rec );
    newdata.put( "user_id", userid );
    newdata.put( "classname", "Managemyevents" );

    // The scroll bar links receive the filter parameters, so paging keeps the current filters.
    scroller.apply( newdata, customizer_params );

    return newdata;
  }

  protected String getOpenLink(String allparams, long infolet_id , long process_id , long assignment_id) {
	// The proc parameter is left out when process_id is 0 or less. Example: infolet 12, process 0,
	// assignment 7, allparams "&CP_page=1" gives
	// "Pushinfolet?id=12&flag=3&user_asgn_id=7&CP_page=1".
	return  "Pushinfolet?id="+ infolet_id +(process_id>0 ? "&proc="+process_id : "")
		+"&flag="+3 + "&" +
		"user_asgn_id"+"="+assignment_id+allparams;
  }

  protected String getReassignLink(int page ,long infolet_id, long process_id ,long assignment_id, String cap_infolet_id) {
	// A null capture infolet id gives an empty link. "0" opens the address popup; any other id
	// opens the capture-point popup with that id.
	String reassign_link = "";
	if( cap_infolet_id != null ) {
		if( cap_infolet_id.equals( "0" ) ) {
			reassign_link = "javascript:showAddrPop('" + String.valueOf( process_id ) + "', '" +
			String.valueOf( infolet_id ) + "','" +
			String.valueOf( assignment_id ) + "','" +page+
			"')";
		} else {
			reassign_link = "javascript:showCapturePointPop('" +
				String.valueOf( process_id ) + "', '" + cap_infolet_id + "','" + page + "'," +
			"'" + infolet_id + "','" + String.valueOf( assignment_id ) + "')";
		}
    }
    return reassign_link;
  }

  protected String createQuery(int opt_val, String userid,String search_clause) {
    // The user id is appended right after "user_id=". Option 1 keeps statuses 4 and 5, option 2
    // status 2, option 3 status 1, and option 0 adds no status filter.
    String query = "";

    switch( opt_val )
    {
      case 0:
        query = getEventQuery() + userid;
        break;
      case 1:
        query = getEventQuery() + userid + " and status in (" + 4 + "," +
                5 + ") ";
        break;
      case 2:
        query = getEventQuery() + userid + " and status =" + 2;
        break;
      case 3:
        query = getEventQuery() + userid + " and status =" + 1;
        break;
    }
    StringBuffer final_query = new StringBuffer( query );
    final_query.append( search_clause );
    Logger.debug( CLASS_ID, "query: " + final_query.toString(), null );
    return final_query.toString();
  }

  protected String createSearchClause(String ename_check , String search_name,String [] opt_check,String [] view_status_check,String [] datecheck, String view_category)
  {

    String search_clause = "";



    // Each placeholder added here needs a matching bind in producePageData, in this order. nvl
    // makes a null bound date match every creation date.
    if( opt_check == null && view_status_check == null )
  		search_clause += " and trunc(A.creation_date)= trunc(nvl(?,A.creation_date))";

    	if( datecheck != null )
  		search_clause += " and trunc(A.creation_date)= trunc(nvl(?,A.creation_date))";
    	if( ename_check != null )
  		search_clause += " and upper(A.event_name) like upper(?)";

    // Only a positive parsed category code adds the filter, so "-1" shows all categories.
    int iViewCategory = AroundNumber.parseInt(view_category);
     if(iViewCategory >0)
  		search_clause += " and metric_category = " + iViewCategory;

    return search_clause;
  }

  static String searchPattern(String search_name) {
    // Null or empty text becomes "%%", which matches any name. Example: "ab*c+d" becomes "ab%c d",
    // matched case-insensitively by the upper() clause.
    String name = ( search_name != null && !"".equals( search_name ) ) ? search_name : "%%";
    return name.replace('*', '%').replace('+', ' ');
  }

  protected String createCPTparams(int page, String ename_check ,String search_name,String [] opt_check,String [] view_status_check,String [] datecheck,String [] month_list,String [] day_list,String [] year_list)
  {

  String allparams = "";

  	// Each filter is prefixed with CP_ for the open link. Example: page 2 with opt "1" and no
  	// other filters gives "&CP_page=2&CP_opt=1".
  	allparams += "&CP_"+"page"+"="+  page;
		if( ename_check != null )
			allparams += "&CP_"+"enamecheck"+"="+  ename_check;
		if( search_name != null )
			allparams += "&CP_"+"search_name"+"="+  search_name.replace('%','*');
    	if( opt_check != null )
    		allparams += "&CP_"+"opt"+"="+  opt_check[0];
		if( view_status_check != null )
			allparams += "&CP_"+"view_status"+"="+  view_status_check[0];
        if( datecheck != null )
   			allparams += "&CP_"+"datecheck"+"="+  datecheck[0];
		if(month_list !=null && day_list!=null && year_list!=null)
			allparams +=  "&CP_"+"month"+"="+ month_list[0] +"&CP_"+"day"+"="+day_list[0]+"&CP_"+"year"+"="+year_list[0];

    return allparams;

  }

  protected String createCustomizer(int op_code, boolean chkdirectory, String month, String day, String year, String ename_check , String search_name,String [] datecheck )
  {
    String customizer_params = "";
    	// These parameters go to the scroll bar. The default date case also adds datecheck=3, so
    	// later pages send a date filter.
    	if( datecheck != null || chkdirectory ) {
      		customizer_params += "&"+"month"+"="+ month;
      		customizer_params += "&"+"day"+"="+ day;
      		customizer_params += "&"+"year"+"="+ year;
    	}
    	if( chkdirectory ) {
      		customizer_params += "&" + DATE_CHECK + "=" + DATE_OPT_VAL;
    	}
    	if( search_name != null ) {
      		customizer_params += "&search_name=" + search_name.replace('%', '*');
    	}
    		if( ename_check != null ) {
      		customizer_params += "&" + ENAME_CHECK + "=" + ename_check;
    	}
    	if( datecheck != null ) {
      		customizer_params += "&" + DATE_CHECK + "=" + datecheck[0];
    	}

  		// opt is always added, so paged requests skip the default-to-today branch.
  		customizer_params += "&opt=" + op_code;

   return customizer_params;

  }


  protected String getEventQuery() {
    // producePageData reads several columns by position, so this column order must stay as it is.
    // The text ends with "user_id=" for the caller to append the id.
    return "select event_name, infolet_id, process_instance_id," +
      "status, status_desc, creation_date, to_char(creation_date,'MM/DD/YY HH:MI AM') CREATIONDATE, " +
      "captured_by, reassignment_infolet_id, assignment_text, form_name, assignment_id, offline_status, due_date " +
      "from si_ems_event_assignments_v A where user_id=";
  }

  public static String removeIllegalChars( String name ) {
    String ret = "";
    // Apostrophes become backticks and double quotes become &quot;. Example: it's "x" gives it`s
    // &quot;x&quot;.
    String msg = name.replace('\'', '`');
    for( int i = 0; i < msg.length(); i++ ) {
      if( msg.charAt( i ) == '\"' ) {
        ret += "&quot;";
      } else {
        ret += msg.charAt( i );
      }
    }
    return ret;
  }

  HashMap validateFormData() {

    // No validation is done; the stored session data is returned unchanged.
    return getSessionData();
  }

  String getTemplateName() {
    return "my_eventassign_list_template_ns.htm";
  }

  String getSubmitPage() {
    return "Managemyevents";
  }

  String getCancelPage() {
    return "Managemyevents";
  }

  protected boolean needUniqueId() {
    return true;
  }

  void displayLog( String msg ) {
    Logger.debug( CLASS_ID, msg, null );
  }

  void displayLog( String string , Object object ) {
    Logger.debug( CLASS_ID, string + ":\t" + object.toString(), null );
  }

  void displayLog( String string , int number ) {
    Logger.debug( CLASS_ID, string + ":\t" + String.valueOf(number), null );
  }

  /**
   * Load the Metric Categories from the lookups table for the display on the UI.
   *
   * @param conn The JDBC connection to the database.
   * @param parameters The page data map.
   * @param viewCategory The current (previous) selection of the category, if any.
   *     If there is no selection, this parameter will have a value of ALL_CATEGORIES_CODE.
   */
  protected void loadMetricCategories(Connection conn, Map parameters, String viewCategory) {
    // Runs on the caller's connection, and only the result set is closed here.
    String sql = "SELECT LOOKUP_CODE, MEANING FROM SI_LOOKUPS WHERE LOOKUP_TYPE = 'METRIC_CATEGORY' " +
                 "ORDER BY MEANING";
    ResultSet rs = null;
    int iViewCategory = AroundNumber.parseInt(viewCategory);

    BaseFormProcessor processor = this;
    List items = new ArrayList();
    try {
      // The "all categories" entry with code -1 always comes first and is selected when the parsed
      // selection is negative.
      HashMap allCode = new HashMap();
      allCode.put("lookup_code", String.valueOf(-1));
      allCode.put("meaning", processor.getResourceMsg(ALL_CATEGORIES));
      if (iViewCategory < 0) {
        allCode.put(SELECTED, SELECTED);
      }
      items.add(allCode);

      rs = SQLHelper.getResultSet(conn, sql);
      String code = null;
      String meaning = null;
      while (rs.next()) {
        code = rs.getString("LOOKUP_CODE");
        meaning = rs.getString("MEANING");
        // Rows with a null code or meaning are skipped instead of shown as blank options.
        if (code == null || meaning == null) {
          continue;
        }
        HashMap item = new HashMap();
        item.put("lookup_code", code);
        item.put("meaning", meaning);
        // A row is marked selected only when its code equals the positive selection as text.
        if (iViewCategory > 0 && code.equals(String.valueOf(iViewCategory))) {
          item.put(SELECTED, SELECTED);
        }
        items.add(item);
      }
      // Stored only after every row is read, so on an error category_list is not set at all.
      parameters.put("category_list", items);
    }
    catch (Exception e) {
      Logger.error(CLASS_ID, "error while loading metric categories", e);
    }
    finally {
      SQLHelper.closeResultSet(rs);
    }
  }
}
