/*
 * Loads one row of si_database_drivers into an edit form and saves the edited values through the
 * stored procedure SI_APP_SV.process_database_driver. producePageData clears the session map,
 * checks that dbdriver_id is present and lets populatedata copy the row into the map, including
 * the start date as milliseconds under "timestamp". validateFormData echoes the input back into
 * the same map, checks the required fields and the optional end date, then binds thirteen
 * procedure parameters, commits when the procedure reports no error and rolls back otherwise. It
 * returns null on success and the filled map on any error, while getSubmitPage and getCancelPage
 * both rebuild the same Managedbdriver link.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.SQLHelper;

import java.net.URLEncoder;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;

/**
 *	Allows to modify a Database Driver.
 *
 *	this servlet will:
 *
 * 	<OL>
 *		<li> validate user input
 *		<li> If invalid input then generate error page with errors,
 *		<li> else, update the database driver and generate a reply page
 *		<li> exit page will be Managedbdriver
 *	</OL>
 *
 *
 */
public class Editdbdriver extends BaseFormProcessor {

	/**
	 * Used as the tag for every log call and passed to getDefaultConnection.
	 */
	protected String CLASS_ID = "Editdbdriver";	
	
	/**
	 * Only the manage-companies responsibility is listed; getAllowences hands this array to the
	 * base class.
	 */
	static final Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_COMPANIES };
	
	protected Object[] getAllowences() {
		return ALLOWED_RESPS;
	}
	
	public Editdbdriver() {
		setUseWrapper(true);
	}
	
	/**
	 *	Generates page data for edit form 
	 * 
 	 *	@return page data
	 */
	HashMap producePageData(){
		// The map is cleared so that values left by an earlier form in the session do not show up
		// in this one.
		HashMap rev = getSessionData();
		rev.clear();

		rev.put("SYS_MNG","_on");                   // set active page header
		rev.put("helppage","Editing_An_Existing_Database_Type.htm");

		Connection conn = null;
		Statement paramtsmt = null;
		ResultSet paramrset =null;

		try {
			// The connection is taken before the id check, so the finally block returns it even
			// when the id is missing.
			conn = getDefaultConnection(CLASS_ID, false);

			// A missing or empty id yields a map holding only the header, the help page and
			// error_alert; no row is read.
			if ((getStringParameterValue("dbdriver_id") == null)   // no driver id. can not edit
				|| (getStringParameterValue("dbdriver_id").equals(""))
			)
			{
				rev.put("error_alert", getResource().getString("ERROR_ALERT"));
				return rev;
			}
			else
			{	
				// search_name and page are kept in the page data so the form can pass them on, and
				// getSubmitPage and getCancelPage read them back from the request.
				rev.put("dbdriver_id", getStringParameterValue("dbdriver_id"));
				rev.put("search_name", getStringParameterValue("search_name"));
				rev.put("page", getStringParameterValue("page"));
				
				// populatedata catches its own exceptions and sets error_alert itself, so the
				// catch blocks here mainly see connection failures.
				populatedata(conn, getStringParameterValue("dbdriver_id"), rev);
			}
		} catch (SQLException e) {
			Logger.error(
				CLASS_ID, "SQL Exception:" + e.getMessage(), null);
			rev.put("error_alert", getResource().getString("ERROR_ALERT"));
		} catch (Exception e){
			Logger.error(
				CLASS_ID, "Exception:" + e.getMessage(), null);
			rev.put("error_alert", getResource().getString("ERROR_ALERT"));
		} finally {
			SQLHelper.closeResultSet(paramrset);
			SQLHelper.closeStatement(paramtsmt);		
			returnConnection(conn);
		}
		return rev;
	}

	/**
	 *	Validates the user form input,
	 *	then generates an error or success page.
	 *
 	 *	@return FormData
	 */
	HashMap validateFormData(){
		// Unlike producePageData, the map is not cleared, so values loaded for display stay while
		// the submitted input overwrites its own keys.
		HashMap rev = getSessionData();

		boolean break_down = false;
		boolean roll_back_flag = false;
		boolean success = false;
		Date temp_date = null;
		int iresult;

		Connection conn = null;
		CallableStatement cmst = null;
		String csmt = null;

		// Every error marker is reset first so markers from an earlier failed submit are not shown
		// again.
		rev.put("error_alert", "");
		rev.put("db_driver_name_error", "");
		rev.put("db_type_error", "");
		rev.put("db_version_error", "");
		rev.put("db_urlpattern_err", "");

		// The session attribute userid must hold an Integer; it is bound twice below, as
		// parameters 8 and 9.
		int usercode = ((Integer)getSession().getValue("userid")).intValue();

		// validate 
		rev.put("end_MONTH", getStringParameterValue("end_MONTH" ));
		rev.put("end_DAY",   getStringParameterValue("end_DAY"  ));
		rev.put("end_YEAR",  getStringParameterValue("end_YEAR" ));
		rev.put("end_HOUR",  getStringParameterValue("end_HOUR" ));
		rev.put("end_MINUTE",getStringParameterValue("end_MINUTE"));
		rev.put("end_AMPM", getStringParameterValue("end_AMPM"));		
		
		// The end date is open-ended only when all five of these fields are empty; end_AMPM is not
		// checked, so a submitted AM/PM value alone still counts as no date.
		if (getStringParameterValue("end_MONTH").equals("") && getStringParameterValue("end_DAY").equals("") &&
			getStringParameterValue("end_YEAR").equals("") && getStringParameterValue("end_HOUR").equals("") &&
			getStringParameterValue("end_MINUTE").equals("") )

		{
			// allow to be open ended
			temp_date = null;
			Logger.debug(CLASS_ID, "no ending date...", null);			
		}
		else 
		{
			DateConverter dateconv = DateConvFactory.getInstance();
			//convert date to html
	       		    dateconv.dateToHtml( ".x_end_date", "end", rev);
			// fieldsToTimestamp returns null for input it cannot read, which is treated as a bad
			// date format.
			temp_date = dateconv.fieldsToTimestamp("end_DAY", "end_MONTH", "end_YEAR",		
								       "end_HOUR", "end_MINUTE", "end_SECOND", "end_AMPM",
								       this.req, rev);
	
			if(temp_date == null) {//means wrong input format
				rev.put("error_alert", getResource().getString("valid_date"));
				rev.put(".x_end_date_err", "*");
				break_down = true;
			}
                     else {
			   Logger.debug(CLASS_ID, "end date="+temp_date, null);
		       }
		}
			
		

		// The values are echoed back so that a form shown again after an error keeps what the user
		// typed.
		rev.put("dbdriver_id", getStringParameterValue("dbdriver_id", "", 0));
		rev.put("db_driver_name", getStringParameterValue("db_driver_name", "", 0));
		rev.put("db_type", getStringParameterValue("db_type", "", 0));
		rev.put("db_version", getStringParameterValue("db_version", "", 0));
		rev.put("db_urlpattern", getStringParameterValue("db_urlpattern", "", 0));
		rev.put("db_xml", getStringParameterValue("db_xml", "", 0));
		rev.put("db_comment", getStringParameterValue("db_comment", "", 0));
				
		// Each failed check overwrites error_alert, so only the last message survives; with both
		// name and version empty, the markers go on both fields but the alert shows
		// db_version_empty.
		if ((getStringParameterValue("db_driver_name") == null) || 
		(getStringParameterValue("db_driver_name").equals(""))) {
			rev.put("db_driver_name_error", "*");
			rev.put("error_alert", getResourceMsg("db_name_empty"));
			break_down = true;
		}
		
		if ((getStringParameterValue("db_type") == null) || 
		(getStringParameterValue("db_type").equals(""))) {
			rev.put("db_type_error", "*");
			rev.put("error_alert", getResourceMsg("db_type_empty"));
			break_down = true;
		}
		
		if ((getStringParameterValue("db_version") == null) || 
		(getStringParameterValue("db_version").equals(""))) {
			rev.put("db_version_error", "*");
			rev.put("error_alert", getResourceMsg("db_version_empty"));
			break_down = true;
		}		

		try {
			conn = getDefaultConnection(CLASS_ID, false);
			// On a validation failure the connection is opened and then handed straight back in
			// the finally block, with no commit or rollback.
			if (break_down) { return(rev); }
			else {								

				// The number of placeholders comes from Createdbdriver.si_relationships, so this
				// call shares the parameter layout that Createdbdriver uses.
				csmt =  SQLHelper.prepareSQLQuery(Createdbdriver.si_relationships.length,
							"SI_APP_SV.process_database_driver");
									
				cmst = SQLHelper.prepareCallableStatement(conn, 
					Createdbdriver.si_relationships, Createdbdriver.si_relationship_types, csmt);
						// A non-numeric id throws NumberFormatException, which is caught below,
						// sets the generic alert and leads to the rollback branch because success
						// stays false.
						cmst.setInt(1,Integer.parseInt(getStringParameterValue("dbdriver_id"))); 
						cmst.setString(2,getStringParameterValue("db_type"));
						cmst.setString(3,getStringParameterValue("db_version"));
						cmst.setString(4,getStringParameterValue("db_driver_name"));
						
						// The optional text fields URL pattern, XML and comment are sent as SQL
						// NULL when empty rather than as empty strings.
						if ((getStringParameterValue("db_urlpattern") == null) || 
						(getStringParameterValue("db_urlpattern").equals(""))) 
						{
							cmst.setNull(5, Types.VARCHAR);							
						}
						else 
						{
							cmst.setString(5,getStringParameterValue("db_urlpattern"));
						}
						
						// The timestamp parameter is parsed as epoch milliseconds; a missing or
						// non-numeric value throws and ends in the generic alert.
						long ts = Long.parseLong(getStringParameterValue("timestamp"));
						Timestamp ts1 = new Timestamp(ts);
						
						cmst.setTimestamp(6,ts1);
						
						if (temp_date == null) {
							// A null end date is stored as NULL, which leaves the driver
							// open-ended.
							cmst.setNull(7, Types.DATE);
						}
						else 
						{
							cmst.setTimestamp(7,new Timestamp(temp_date.getTime()));  
						}
						cmst.setInt(8,usercode);
						cmst.setInt(9,usercode);
						
						
						if ((getStringParameterValue("db_xml") == null) || 
						(getStringParameterValue("db_xml").equals(""))) 
						{
							cmst.setNull(10, Types.VARCHAR);							
						}
						else 
						{
							cmst.setString(10,getStringParameterValue("db_xml"));
						}
						
						if ((getStringParameterValue("db_comment") == null) || 
						(getStringParameterValue("db_comment").equals(""))) 
						{
							cmst.setNull(11, Types.VARCHAR);							
						}
						else 
						{
							cmst.setString(11,getStringParameterValue("db_comment"));
						}
			
						// Parameters 12 and 13 are given placeholder inputs and read back after
						// execute as the result code and the error message.
						cmst.setInt(12,0); 
						cmst.setString(13,""); 
						cmst.execute(); 
						iresult = cmst.getInt(12); 
						String last_errmsg = cmst.getString(13);	        
				
				// Any nonzero code is a procedure failure; its message is shown to the user as is,
				// and the flag sends the finally block into rollback.
				if (iresult != 0) {
					Logger.error(CLASS_ID, "stored procedured error="+last_errmsg, null);

					rev.put("error_alert", last_errmsg);

					roll_back_flag = true;
					return(rev);
				}
				
				success = true;
			}

		} catch (SQLException e) {
			Logger.error(
				CLASS_ID, "SQL Exception:" + e.getMessage(), null);
			rev.put("error_alert", getResource().getString("ERROR_ALERT"));
		} catch (Exception e){
			Logger.error(
				CLASS_ID, "Exception:" + e.getMessage(), null);
			rev.put("error_alert", getResource().getString("ERROR_ALERT"));
		} finally {
			// Only the validation path lands here; cmst was never created, so only the connection
			// needs returning.
			if(break_down){
				returnConnection(conn);
			}
			else { 
				// commit only when the stored procedure ran and reported no error
				if(!roll_back_flag && success){
					try {
						conn.commit();
					} catch (Exception e){
						Logger.error(CLASS_ID, "commit exception" + e.getMessage(), null);
					} finally {
						returnConnection(conn);

						// In this branch the statement is closed after its connection has already
						// been returned.
						if(cmst != null){
						try{
							cmst.close();
						} catch (Exception e) {
							Logger.error(CLASS_ID, "csmt can't be closed :" + e.getMessage(), null);
						}
						}
						cmst = null;
					}
				} else {
					// This branch covers a procedure error and any exception thrown before success
					// was set, so each failed attempt is rolled back.
					try {
						Logger.error(CLASS_ID, "roll_back_flag is true", null);
						conn.rollback();
					} catch (Exception e2){
						Logger.error(CLASS_ID, "connection rollback Exception:" + e2.getMessage(), null);
					} finally {
						returnConnection(conn);
						SQLHelper.closeStatement(cmst);
					}
				}
			}
		}
		// null is returned only when validation, the procedure call and the commit attempt all got
		// through; a failed commit is only logged.
		if ((break_down)||(roll_back_flag)||(!success)) { 
			return(rev);	
		}
		else return(null);
	}

	/**
	 * 	@inheritDoc
	 */
	String getTemplateName() {

		return "sysadmin_edit_database_driver_template.htm";
	}

	/**
	 *	@inheritDoc
	 */
	String getSubmitPage() {
		String search = "";
		String page = "";
		String page_ptr = "";
		String ret_string = "";
		
		search = getStringParameterValue("search_name", "", 0);
		page = getStringParameterValue("page", "", 0);
		// With search "my db" and page "3" the result is
		// "Managedbdriver?search_name=my+db&page=3"; the search text is encoded with the platform
		// default charset, while page is appended without encoding.
		page_ptr = "Managedbdriver?search_name="+URLEncoder.encode(search);
		if (!page.equals("")) {
			page_ptr = page_ptr + "&page=" + page;
 		}
		ret_string = page_ptr;
		return ret_string;
	}

	/**
	 *	@inheritDoc
	 */
	String getCancelPage() {
		// Cancel returns the same link as submit, so both go back to the same list position.
		String search = "";
		String page = "";
		String page_ptr = "";
		String ret_string = "";
		
		search = getStringParameterValue("search_name", "", 0);
		page = getStringParameterValue("page", "", 0);
		page_ptr = "Managedbdriver?search_name="+URLEncoder.encode(search);
		if (!page.equals("")) {
			page_ptr = page_ptr + "&page=" + page;
 		}
		ret_string = page_ptr;
		return ret_string;
	}
	
	// this method is used to fill up form by database data
	void  populatedata(Connection conn, String id, HashMap rev){
		
		PreparedStatement paramtsmt = null;
		ResultSet rs = null;		
		// The id is bound as a string, even though validateFormData parses it as an int.
		String 	csmt = "select * from si_database_drivers where DB_DRIVER_ID = ?";
			try{
			
					paramtsmt = conn.prepareStatement(csmt);
					paramtsmt.setString(1, id);
					rs = paramtsmt.executeQuery();
								
					// Only the first matching row is used; when none matches, only a log entry is
					// written, with no error_alert and no form fields.
					if (rs.next()) {
						java.sql.Timestamp dy;
						DateConverter dateconv = DateConvFactory.getInstance();
						dy = rs.getTimestamp("START_DATE");
						// save the start date as milliseconds
						rev.put("timestamp", ""+rs.getTimestamp("start_date").getTime());
						
						dateconv.dateToFields( rs.getTimestamp("START_DATE"), 
							"x_start_DAY", "x_start_MONTH",
						    	"x_start_YEAR", "x_start_HOUR",
						    	"x_start_MINUTE", "x_start_SECOND",
						    	"x_start_AMPM", rev);
				    		dateconv.dateToString( dy, ".x_start_date", 
		       				"start", rev);
	
						DateConverter dateconv1 = DateConvFactory.getInstance();
						java.sql.Timestamp endDate = rs.getTimestamp("END_DATE");
						Logger.debug(CLASS_ID, "date2=" + endDate, null);
						if (endDate == null) {
							// With no end date the end fields are set blank, with PM preselected,
							// before the HTML date value is built.
							setdatedefault("end", rev, new String[] {"PM", "", "", "", "", ""});
							dateconv1.dateToHtml( ".x_end_date", "end", rev);
							Logger.debug(CLASS_ID, "ending date is null ", null);

						}
						else {
							dateconv1.dateToFields( endDate, "x_end_DAY", "x_end_MONTH",
								"x_end_YEAR", "x_end_HOUR",
								"x_end_MINUTE", "x_end_SECOND",
								"x_end_AMPM", rev);
							dateconv1.dateToHtml( endDate, ".x_end_date", 
								"end", rev);

						}
						rev.put("db_driver_name", rs.getString("DRIVER_NAME"));
						rev.put("db_type", rs.getString("DATABASE_TYPE"));
						rev.put("db_version", "" + rs.getString("DATABASE_VERSION"));
						
						// read the column so wasNull() reports on it
						rs.getString("URL_PATTERN");
						if (rs.wasNull()) {
							rev.put("db_urlpattern", "");						
						}
						else {
							rev.put("db_urlpattern", rs.getString("URL_PATTERN"));
						}
						// COMMENTS and XML follow the same read-then-wasNull pattern, so NULL
						// columns show as empty fields.
						rs.getString("COMMENTS");
						if (rs.wasNull()) {
							rev.put("db_comment", "");						
						}
						else {
							rev.put("db_comment", rs.getString("comments"));
						}
						
						rs.getString("XML");
						if (rs.wasNull()) {
							rev.put("db_xml", "");						
						}
						else {
							rev.put("db_xml", rs.getString("XML"));
						}
						
					} 
					
					else 
					{
						Logger.error(CLASS_ID, "populatedata error : can not find db_driver_id=" + id, null);
					}
					
			} 
			catch (Exception e) {
					Logger.error(CLASS_ID, "populatedata exception:" + e.getMessage(), null);
					rev.put("error_alert", getResourceMsg("ERROR_ALERT"));	
			} finally {
					SQLHelper.closeResultSet(rs);
					SQLHelper.closeStatement(paramtsmt);
			}
						
	}
	/**
	 * fieldValues must hold at least six values in this order: AMPM, DAY, MONTH, YEAR, HOUR, MINUTE.
	 */
	void setdatedefault(String prex, HashMap rev, String[] fieldValues){

              // Index 0 holds AMPM, not DAY; the call in populatedata passes its values in this
              // order.
              rev.put(prex+"_AMPM", fieldValues[0]);
              rev.put(prex+"_DAY", fieldValues[1]);
              rev.put(prex+"_MONTH", fieldValues[2]);
              rev.put(prex+"_YEAR", fieldValues[3]);
              rev.put(prex+"_HOUR", fieldValues[4]);
              rev.put(prex+"_MINUTE",fieldValues[5]);
		

	}

}
