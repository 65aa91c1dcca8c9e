/*
 * Backs the dashboard create and edit form. producePageData fills the session data map for the
 * template: with no dashboard id parameter it sets create defaults, and otherwise it loads the
 * current user's dashboard row and turns its rows, columns and refresh minutes into the form's
 * grid choice and hour and minute fields. validateFormData writes the posted values back into the
 * same map and reports the first empty or negative field. Otherwise it calls the
 * SI_DASHBOARD_SV.process_dashboards procedure in INSERT or UPDATE mode on a connection whose
 * transaction it commits or rolls back itself. Submit and cancel both lead back to Dashnavig,
 * keeping the list page and search text.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.security.AccessControlException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;

public final class Dashboardedit extends BaseFormProcessor
{


    /**
     * Grid choices are numbered row by row, five per row, so choice = (rows-1)*5 + columns; for
     * example choice 8 gives columns 8%5=3 and rows (8+4)/5=2, and 2 rows by 3 columns gives back
     * (2-1)*5+3=8.
     */
    public static final int GRID_BASE = 5;

    /**
     * Request parameter names; several of them are also keys in the template map.
     */
    public static final String DASHBOARD_ID_P = "dashboardid";
    public static final String DASHBOARD_NAME = "dashboardname";
    public static final String DASHBOARD_TITLE = "dashboardtitle";
    public static final String DASHBOARD_COMMENT = "comment";
    public static final String DASHBOARD_TYPE = "dashboardtype";
    public static final String DASHBOARD_DEFAULT = "dashboarddef";
    public static final String DASHBOARD_SHARED = "dashboardshare";
    public static final String DASHBOARD_REFRESH_HOUR = "intervalhour";
    public static final String DASHBOARD_REFRESH_MINUTES = "intervalminutes";    


    private static final String CLASS_ID = "Dashboardedit";
    
    /**
     * Stored procedure called by validateFormData through a statement built by prepareSQLQuery.
     */
    static String PROCESS_DASHBOARDS = "SI_DASHBOARD_SV.process_dashboards";
    
    /**
     * One entry per procedure parameter, in call order; entry i is JDBC parameter i+1, and only
     * the array length is used, to make the twenty placeholders. Parameters 19 and 20 come back as
     * error code and message.
     */
    static String[] si_relationships =
      {"x_mode",//1
	"x_enterprise_id",//2
	"x_dashboard_id", //3
	"x_dashboard_name",//4
	"x_dashboard_title",//5
	"x_dashboard_type",//6
	"x_dashboard_columns",//7
	"x_dashboard_rows",//8
	"x_dashboard_position",//9
	"x_dashboard_refresh_interval",//10
	"x_tree_display",//11
	"x_user_id",//12
	"x_start_date",//13
	"x_end_date",//14
	"x_created_by",//15
	"x_last_updated_by",//16
	"x_comments",//17
	"x_xml",//18
	"x_error_code",//19
	"x_error_message"//20
	
      };




    public Dashboardedit(  )
      {
	setUseWrapper( true );
      }



    /**
     * Returns the page to show when the parameters are missing
     *
     * @return java.lang.String
     */

    protected String getNoParametersPage()
      {
	return  "Connectionerror";
      }


    /**
     * Produces the HashMap used by the Servlet to fill the template
     */

    HashMap producePageData(  )
      {
	// The shared session map is cleared first so values left by an earlier form or error alert do
	// not show on this page.
	HashMap map = getSessionData();
	map.clear();
	map.put( "DSH_MNG", "_on" );
	String[] dbId = getStringParameterValues( DASHBOARD_ID_P );
	// Create mode means the dashboardid parameter is absent; any value, even one that is not a
	// number, means edit mode.
	final boolean isCreateDashboard = dbId == null;
	// Stays -1 when the first id value is not an integer, and the query then looks up id -1.
	int db_index = -1;    
	Connection conn = null;

	map.put( "page", getStringParameterValue( "page" , "1" , 0 ) );

	try
	  {
	    // A connection failure is ignored here and leaves conn null.
	    conn = getDefaultConnection( CLASS_ID, true );
	  }
	catch( SQLException se )
	  {}

	try
	  {
	    // For IE Color
	    if( isIE() )
	      map.put( "iecolor", new HashMap() );

	    // For Find
	    map.put( "SEARCH_NAME", getStringParameterValue( "SEARCH_NAME", "", 0 ) );
	
	    // Edit
	    if( !isCreateDashboard )
	      {
		HashMap edit_ht = new HashMap();
		// Exactly one of isedit and iscreate holds a label map and the other is set to null, which
		// tells the template which mode to render.
		addLocalizedLabels( edit_ht );
		addLabelNames( edit_ht );
		map.put( "isedit", edit_ht );
		map.put( "iscreate", null );

		// DID
		try
		  {
		    db_index = Integer.parseInt( dbId[0] );
		  }
		catch( NumberFormatException nfe)
		  {}
	    
		map.put( DASHBOARD_ID_P, db_index + "" );
		// The map itself is stored under deletebtn, so this key is non-null only in edit mode.
		map.put( "deletebtn", map );

		// Navigate Selected Page Store in Session!
		map.put( "page", getStringParameterValue( "page" , "1" , 0 ) );

		// The join on the session user id finds the dashboard only when it is linked to this user;
		// with no row the handler throws AccessControlException, which the catch below rethrows.
		SQLHelper.executeQuery(conn,
				       "SELECT "+
				       "A.DASHBOARD_NAME, A.DASHBOARD_TYPE, A.DASHBOARD_ROWS, A.DASHBOARD_COLUMNS, A.COMMENTS, B.DASHBOARD_REFRESH_INTERVAL, B.DASHBOARD_POSITION, B.TREE_DISPLAY, A.DASHBOARD_TITLE " +
				       " FROM SI_DASHBOARDS A, SI_USER_DASHBOARDS B "+
				       "WHERE A.DASHBOARD_ID="+db_index+" AND A.DASHBOARD_ID = B.DASHBOARD_ID AND B.USER_ID = "+getSession().getValue("userid").toString(),
				       new ResultHandler()
			{
			  public void handle(ResultSet rs)
			    throws SQLException
			  {
			    if(rs.next())
			      {
				map.put( DASHBOARD_NAME, rs.getString( 1 ) );
				map.put( DASHBOARD_TITLE, rs.getString( 9 ) );
				map.put( "dashboardsharechecked", ( rs.getInt( 2 ) > 0 ) ? "checked" : null );
				// Reverses the grid numbering: a stored 2 rows and 3 columns selects gridcheck8.
				map.put( "gridcheck" + ( ( ( rs.getInt( 3 ) - 1 )*GRID_BASE  +  rs.getInt( 4 ) ) ),
					 "checked" );
				map.put( DASHBOARD_COMMENT, rs.getString( 5 ) );
				// Stored minutes are split for the form, so 135 becomes hours 2 and minutes 15; a
				// zero part is not put in the map and its field shows empty.
				int interval = Integer.valueOf( rs.getString( 6 ) );
				int hours = interval/60;
				int minutes = interval - hours*60;
				if( hours > 0 )	
				  map.put( "intervalhour", "" + hours);
				if( minutes > 0 )
				  map.put( "intervalminutes", "" + minutes);
				// A positive position marks the default checkbox, and a positive tree display
				// value marks the tree checkbox.
				map.put( "dashboarddefchecked", ( rs.getInt( 7 ) > 0 ) ? "checked" : null );
				map.put( "displayintreechecked", ( rs.getInt( 8 ) > 0 ) ? "checked" : null );
			    }
			    else
			      throw new AccessControlException("Invalid or not allowed db id specified");
			  }
			}
					   );

		map.put( "helppage", "Edit_Dashboard.htm" );
	      }

	    else				// Create
	      {
		map.put( "isedit", null );
		HashMap create_ht = new HashMap();
		addLocalizedLabels( create_ht );
		addLabelNames( create_ht );
		map.put( "iscreate", create_ht );

		// default value;
		map.put( "gridcheck8", "checked" );
		map.put( "dashboarddefchecked", null );
		map.put( "dashboardsharechecked", "selected" );
		map.put( "refreshselected5", "selected" );

		map.put( "helppage", "Create_New_Dashboards.htm" );

	      }


	    // When the FENDATIX private property is set, the title ends with its value plus the
	    // platform wording; otherwise a fixed product name is used.
	    String allianceName = ((Dispatcher)servlet).getController().getPrivateProperty( "FENDATIX" );
	    if(allianceName != null)
	      allianceName += " Enterprise Compliance Platform";

	    map.put( "title",
		     (isCreateDashboard?getResource().getString("title_create"):getResource().getString("title_edit")) +
		     " - " +
		     (allianceName != null ? allianceName : "FendaTix Enterprise Compliance Platform" ) );
	    
	  }
	catch( AccessControlException ace )
	  {
	    // Rethrown so that a dashboard the user may not access reaches the caller, instead of
	    // being logged like the other exceptions.
	    throw ace;
	  }
	catch( Exception aioobe )
	  {
	    Logger.error(CLASS_ID,"Exception: "+aioobe.toString(), null);
	  }
	finally
	  {
	    // The connection is returned on every path, including the rethrow.
	    returnConnection( conn );
	  }
	return map;
      }




    HashMap validateFormData()
      {
	HashMap map = getSessionData();
	String db_name = getStringParameterValue( DASHBOARD_NAME , null , 0 );
	String db_title = getStringParameterValue( DASHBOARD_TITLE , null , 0 );
	String comments = getStringParameterValue( DASHBOARD_COMMENT , null , 0 );
	// An id of -1, used when the parameter is missing, selects INSERT mode below.
	long dboardId = getLongParameterValue(  DASHBOARD_ID_P, -1, 0 );


	final int selectedGrid = getIntParameterValue( "gridsize", 8 , 0 );
	int interval = 0;
	int minutes = 0, hours = 0;
	// An empty hour or minute field counts as 0; a non-empty one is read with default -1, and any
	// negative result is rejected by the check below.
	if( ! getStringParameterValue( DASHBOARD_REFRESH_HOUR, "", 0).equals( "" ) )
	  hours = getIntParameterValue( DASHBOARD_REFRESH_HOUR, -1 , 0 );
	if( ! getStringParameterValue( DASHBOARD_REFRESH_MINUTES, "", 0).equals( "" ) )
	  minutes = getIntParameterValue( DASHBOARD_REFRESH_MINUTES, -1 , 0 );
	// Total refresh interval in minutes, for example 1 hour and 30 minutes gives 90.
	interval = hours*60 + minutes;
	
	// Any non-zero integer value counts as ticked.
	final boolean dashboardDefault = getIntParameterValue( DASHBOARD_DEFAULT, 0 , 0 ) != 0;
	final boolean dashboardShare =  getIntParameterValue( DASHBOARD_SHARED, 0 , 0 ) != 0;
	final boolean displayInTree =  getIntParameterValue( "displayintree", 0 , 0 ) != 0;


	final String eid = getSession().getValue("enterpriseid").toString();
	final String uid = getSession().getValue("userid").toString();


	Connection conn = null;
	CallableStatement cstmt = null;
       
	try
	  {
	    // The transaction on this connection is ended by the commit or rollback in the finally
	    // block below.
	    conn = getDefaultConnection( CLASS_ID, false );
	  }
	catch( SQLException se )
	  {
	    Logger.error( CLASS_ID, "Exception: "+ se, se );
	  }

	// Posted values go back into the map so the form shows the user's input again when an error is
	// reported.
	map.put( "comment", comments );
	map.put( DASHBOARD_NAME , db_name );
	map.put( DASHBOARD_TITLE , db_title );
	map.put("gridcheck"+selectedGrid, "checked"); 
	map.put( "dashboarddefchecked", dashboardDefault ? "checked" : null );
	map.put( "dashboardsharechecked", dashboardShare ? "checked" : null );
	map.put( "displayintreechecked", displayInTree ? "checked" : null);


	map.put( DASHBOARD_REFRESH_HOUR, getStringParameterValue( DASHBOARD_REFRESH_HOUR, "", 0 ) );
	map.put( DASHBOARD_REFRESH_MINUTES, getStringParameterValue( DASHBOARD_REFRESH_MINUTES, "", 0 ) );
	if( dboardId >= 0 )
	  map.put( "dashboardid", dboardId + "" );

	// Checked in order name, title, then hours and minutes; only the message for the first failure
	// is shown.
	if( db_name == null || db_name.length() == 0 || hours < 0  || minutes < 0 || db_title == null || db_title.length() == 0  )
	  {
	    try
	      {
		String erroralert = "";
		if( db_name == null || db_name.length() == 0 )
		  erroralert =  getResource().getString( "name_empty" );
		else if( db_title == null || db_title.length() == 0 )
		  erroralert = getResource().getString( "title_empty" );
		else
		  if( hours < 0 || minutes < 0 )
		    erroralert =  getResource().getString( "hour_minute_invalid" );
		map.put( "erroralert", erroralert );
	    
	      }
	    catch( Exception aioobe )
	      {
		Logger.error( CLASS_ID, "Exception: "+ aioobe, aioobe );
	      }
	    finally
	      {
		// On a validation failure the connection is returned without any database work.
		returnConnection( conn );
	      }
	    return map;
	  }

	else		// ok.  Update
	  {
	    boolean success = true;	// use for commit/rollback
	    try
	      {

		// Making this dashboard the default first sets position 0 on all of the user's dashboards
		// in the same transaction, so that the procedure call below, given 1 for this one, leaves
		// one default.
		if( dashboardDefault)
		  {
		    success = success && SQLHelper.executeUpdate( conn,
								  "UPDATE SI_USER_DASHBOARDS SET " +
								  " DASHBOARD_POSITION=0 WHERE USER_ID="+getSession().getValue("userid").toString(),
								  false );
		  }
		Logger.debug( CLASS_ID," after clear default dash, success=" + success, null );


		String raw_sql = prepareSQLQuery( si_relationships,
						  PROCESS_DASHBOARDS);
		String mode = "UPDATE", start_date = null;
		// A negative id means a new dashboard.
		if( dboardId < 0 )
		  mode = "INSERT";

		else			// mode == "UPDATE"
		  {

		    // For an update the existing start date is read so it can be passed back unchanged; it
		    // is kept as epoch milliseconds in a string and parsed again when bound.
		    String sql_start_date = "SELECT START_DATE FROM SI_USER_DASHBOARDS " +
		      "WHERE DASHBOARD_ID = " + dboardId +
		      " AND USER_ID = " + uid;

		    final HashMap result = new HashMap();
		    SQLHelper.executeQuery( conn,
					    sql_start_date,
					    new ResultHandler()
			{
			  public void handle(ResultSet rs) throws SQLException
			  {
			    if( rs.next() )
			      {
				result.put( "START_DATE",  rs.getTimestamp( 1 ).getTime() + "" );
			      }
			  }
			}
					    );

		    if( result.get( "START_DATE" ) != null )
		      start_date = result.get("START_DATE").toString();

		  }

		Logger.debug(CLASS_ID,"1: mode "+mode, null );
		Logger.debug(CLASS_ID,"2: eid: "+eid, null );
		Logger.debug(CLASS_ID,"3: did: "+dboardId, null );
		Logger.debug(CLASS_ID,"4: dname: "+db_name, null );
		Logger.debug(CLASS_ID,"5: dtitle: "+db_title, null );
		Logger.debug(CLASS_ID,"6: dtype: "+(dashboardShare?"1":"0"), null );
		Logger.debug(CLASS_ID,"7: dcolumns: "+(selectedGrid%  GRID_BASE == 0 ? GRID_BASE : selectedGrid%  GRID_BASE), null );
		Logger.debug(CLASS_ID,"8: drows: "+((selectedGrid+GRID_BASE-1)/ GRID_BASE), null );
		Logger.debug(CLASS_ID,"9: dpos: "+(dashboardDefault?"1":"0"), null );
		Logger.debug(CLASS_ID,"10: dinterval: "+interval, null );
		Logger.debug(CLASS_ID,"11: tree display: "+(displayInTree?"1":"0"), null );
		Logger.debug(CLASS_ID,"12: uid: "+uid, null );
		Logger.debug(CLASS_ID,"13: start date: "+start_date, null );
		Logger.debug(CLASS_ID,"14: end date: ", null );
		Logger.debug(CLASS_ID,"15: create by: 1", null );
		Logger.debug(CLASS_ID,"16: last updated by: 1", null );
		Logger.debug(CLASS_ID,"17: comments: "+comments, null );
		Logger.debug(CLASS_ID,"18: xml: '<?xml version=\"1.0\" encoding=\"UTF-8\"?>',", null );

		cstmt = conn.prepareCall( raw_sql );
		// In INSERT mode parameter 3 gets a placeholder 1 and is registered as output, but its
		// returned value is not read in this method.
		if( mode.equalsIgnoreCase("INSERT") )
		  {
		    cstmt.setString( 1, mode );
		    cstmt.setInt( 2, Integer.valueOf( eid ).intValue() );
		    cstmt.setInt( 3, 1 );
		    cstmt.registerOutParameter( 3, Types.INTEGER );

		  }
		else
		  {
		    cstmt.setString( 1, mode );
		    cstmt.setInt( 2, Integer.valueOf( eid ).intValue() );
		    cstmt.setLong( 3, dboardId );
		  }

		cstmt.setString( 4, db_name );
		cstmt.setString( 5, db_title );
		cstmt.setInt( 6, dashboardShare ? 1 : 0 );
		// Columns are the remainder with 0 mapped to 5, and rows round up: choice 10 gives 5
		// columns and (10+4)/5=2 rows.
		cstmt.setInt( 7, selectedGrid% GRID_BASE == 0 ? GRID_BASE : selectedGrid% GRID_BASE );
		cstmt.setInt( 8, (selectedGrid+GRID_BASE-1)/ GRID_BASE );
		cstmt.setInt( 9, dashboardDefault ? 1 : 0 );
		cstmt.setInt( 10, interval );
		cstmt.setInt( 11, displayInTree ? 1 : 0 );
		cstmt.setInt( 12, Integer.valueOf( uid ).intValue()  );

		// No stored start date, as on insert or when no row was found, binds SQL NULL.
		if( start_date == null )
		  cstmt.setTimestamp(13, null);
		else
		  {
		    long time = Long.valueOf( start_date );
		    cstmt.setTimestamp( 13, new Timestamp( time ) );
		  }


		cstmt.setDate( 14, null );
		cstmt.setInt( 15, 1 );
		cstmt.setLong( 16, 1 );
		cstmt.setString( 17, comments );
		cstmt.setString( 18, "'<?xml version=\"1.0\" encoding=\"UTF-8\"?>'," );
		cstmt.registerOutParameter( 19, Types.INTEGER );
		cstmt.registerOutParameter( 20, Types.VARCHAR );


		cstmt.execute();

		// A non-zero error code puts the procedure's message in the map; returning here still runs
		// the finally block, which rolls back because success is false.
		if( cstmt.getInt( 19 ) != 0)
		  {

		    success = false;

		    map.put("erroralert", cstmt.getString( 20 ) );



		    // Returning if error
	    
		    return map;
		  }
		success = true;

	      }
	    catch( Exception aioob )
	      {
		// Any exception, including a null connection, is shown to the user and leads to a
		// rollback.
		success = false;
		map.put( "erroralert", aioob.toString() );
		Logger.error(CLASS_ID, "Exception: "+aioob, aioob);	    
	      }
	    finally
	      {
		try
		  {
		    // Only a run with no failure commits; the other runs roll back when a connection
		    // exists.
		    if( success )
		      {
			conn.commit();
			Logger.debug( CLASS_ID,"committed.....", null);
		      }
		    else if( conn != null )
		      {
			conn.rollback();
			Logger.debug( CLASS_ID, "rolledback.....", null);
		      }
	      
		  }
		catch( SQLException se )
		  {
		    Logger.error( CLASS_ID, "SQL exception at updating commit/rollback :"+ se, se );
		  }
		
		// The statement is closed and the connection returned only after the commit or rollback.
		SQLHelper.closeStatement(cstmt);
		returnConnection(conn);
	      }

	    // After a failure the map is returned so the form is shown again with the error alert.
	    if( !success )
	      return map;
	    // Runs only after a commit, so the
	    // session dashboard tree is rebuilt.
	    DashBrdListHelper.removeDashboardTree( getSession() );
	    Logger.debug( CLASS_ID, "tree removed in dash edit" , null );

	  }

	// Null is returned after a save. The map is returned for validation or procedure errors and
	// for a caught exception.
	return null;
      }






    /**
     * Gets the template name
     * @return java.lang.String
     */
    String getTemplateName( )
      {
	return "dashboard_create_ns.htmp";
      }



    /**
     * Returns the next page to visit in case we successfully
     * processed the form
     * @return java.lang.String
     */
    String getSubmitPage( )
      {
	// The list page number and the URL-encoded search text are carried back to the dashboard list.
	String page = getStringParameterValue( "page", "1", 0 );
	return "Dashnavig?"+"page"+"="+page+"&"+"SEARCH_NAME"+"="+HttpUtils.urlEncode( getStringParameterValue("SEARCH_NAME", "", 0 ) );
      }




    /**
     * Returns the next page to visit in case we cancel
     * processing the form.
     * In other word, just get back to the result page.
     * @return java.lang.String
     */
    String getCancelPage( )
      {
	// Cancel leads to the same list page as a successful submit.
	return getSubmitPage();
      }


    /**
     * Returns the allowed responsabilities for this page
     */

    protected Object[] getAllowences()
      {
	  // The same responsibilities as the dashboard list page are allowed here.
	  return Dashnavig.ALLOWED_RESPS;
      }


    /**
     * Tells whether the user name should be added in the title bar
     */

    protected boolean isTitleNeeded()
      {
	return false;
      }

  
    /**
     * Builds the "call name (?,?,...)" statement with one placeholder per parameter
     */
    static String prepareSQLQuery(String[] aRelationships, String aStored_name)
      {
	// For three entries and name X this gives "call X (?,?,?)"; an empty array gives "call X ()".
	String raw_sql = "call "+aStored_name+" (";
	for(int i = 0 ; i < aRelationships.length ; i++ )
	  {
	    raw_sql += "?";
	    if( i < (aRelationships.length-1) )
	      raw_sql += ",";
	  }
	raw_sql += ")";
        	

	return raw_sql;

      }


    /**
     * Row i gives the JDBC type and direction code of procedure parameter i+1, in the same order
     * as si_relationships.
     */
    private int[][] si_relationship_types = new int[][]{
			{Types.VARCHAR, IN}, //mode
			{Types.INTEGER, IN}, //eid
			{Types.INTEGER, INOUT},	//did
			{Types.VARCHAR, IN}, //dname
			{Types.VARCHAR, IN},		// dtitle
			{Types.INTEGER, IN},	//dtype
			{Types.INTEGER, IN},	//dcolunms
			{Types.INTEGER, IN},	//drows
			{Types.INTEGER, IN},		//dpos
			{Types.INTEGER, IN},		// dinterval
			{Types.INTEGER, IN},		// treeDisplay
			{Types.INTEGER, IN},		//uid
			{Types.DATE, IN},		//startd
			{Types.DATE, IN},		//endd
			{Types.INTEGER, IN},		//createby
			{Types.INTEGER, IN},		//lastupdateby
			{Types.VARCHAR, IN},		//comment
			{Types.VARCHAR, IN},		//xml
			{Types.INTEGER, INOUT},		//errcode
			{Types.VARCHAR, INOUT}		//errmsg 

				};

    /**
     * Direction codes used in the parameter type table above.
     */
    private static final int IN = 0;
    private static final int OUT = 1;
    private static final int INOUT = 2;

}
