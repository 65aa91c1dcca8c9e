/*
 * Builds and processes the page for creating a database driver record. producePageData resets the
 * session page data, fills the start date with the current time and leaves the end date blank.
 * validateFormData copies the submitted values back into that same session map, checks the dates
 * and the required fields, then calls one stored procedure with thirteen positional parameters.
 * The parameters are described by the two parallel static arrays, and the transaction is committed
 * on success or rolled back otherwise. It returns null after a commit and returns the page data,
 * carrying error markers, in every other case.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.interfaces.DataAccess;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;

public class Createdbdriver extends BaseFormProcessor { 
	protected final static String CLASS_ID="Createdbdriver";
	protected final static String proce_name="SI_APP_SV.process_database_driver";
	protected final static int IN = 0;
	protected final static int OUT = 1;
	protected final static int INOUT = 2;
	/**
	 * Each row is {SQL type, direction} for one procedure parameter, in the same order as
	 * si_relationships, so row i is JDBC parameter i+1. For example, row 11 (INTEGER, INOUT) is
	 * parameter 12, x_error_code, and the last two rows are read back after execute.
	 */
	protected static int[][] si_relationship_types = { 
		{java.sql.Types.INTEGER,INOUT},		//x_db_driver_id
		{java.sql.Types.VARCHAR,IN},		//x_database_type
		{java.sql.Types.VARCHAR,IN},		//x_database_version
		{java.sql.Types.VARCHAR,IN}, 		//x_driver_name
		{java.sql.Types.VARCHAR,IN}, 		//x_url_pattern
		{java.sql.Types.DATE,IN}, 		//x_start_date
		{java.sql.Types.DATE,IN}, 		//x_end_date
		{java.sql.Types.INTEGER,IN}, 		//x_created_by
		{java.sql.Types.INTEGER,IN}, 		//x_last_updated_by
		{java.sql.Types.VARCHAR,IN}, 		//x_xml
		{java.sql.Types.VARCHAR,IN},  		//x_comments
		{java.sql.Types.INTEGER,INOUT},
		{java.sql.Types.VARCHAR,INOUT}};
	
	/**
	 * Names in the same order as si_relationship_types; the array length (13) is passed with
	 * proce_name to SQLHelper.prepareSQLQuery.
	 */
	protected static String[] si_relationships = {	"x_db_driver_id", 
													"x_database_type", 
													"x_database_version", 
													"x_driver_name", 
													"x_url_pattern", 
													"x_start_date", 
													"x_end_date", 
													"x_created_by",
													"x_last_updated_by", 
													"x_xml", 
													"x_comments", 
													"x_error_code", 
	
													"x_error_message"};
	
	public Createdbdriver(){
		setUseWrapper(true);
	}

	/**
	 * MANAGE_COMPANIES is the only responsibility listed, and getAllowences hands this array out
	 * as is.
	 */
	static final Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_COMPANIES };
	protected Object [] getAllowences(){
		return ALLOWED_RESPS;
	}
	
	    
	HashMap producePageData() {
		HashMap page_data = getSessionData();
		// The session map is shared with validateFormData, so clearing it drops values and error
		// markers left by an earlier submission.
		page_data.clear();
		
		page_data.put("SYS_MNG", "_on");
		page_data.put("helppage", "Creating_A_New_Database_Type.htm"); 
		DateConverter db_date_converter;
		//the starting date would be today
		db_date_converter = DateConvFactory.getInstance(); 
		Date sod = new Date();
		db_date_converter.dateToFields(sod, "x_start_DAY", "x_start_MONTH", "x_start_YEAR", "x_start_HOUR", "x_start_MINUTE", "x_start_SECOND", "x_start_AMPM", page_data);
		db_date_converter.dateToHtml(sod, ".x_start_date", "start", page_data);
		
		//for the end date we leave it 'open'
		db_date_converter = DateConvFactory.getInstance();
		
		// Values follow the order setdatedefault reads them: AMPM, DAY, MONTH, YEAR, HOUR, MINUTE.
		String[] default_date = { "PM", "", "", "", "", "" };  //default date is PM with all other fields empty
		
		//insert the default values
		setdatedefault("end", page_data, default_date);		
		// The overload without a Date builds the end-date control from the blank defaults just
		// stored.
		db_date_converter.dateToHtml(".x_end_date", "end", page_data);
		
		return page_data;
	} 
	
	HashMap validateFormData (){
		
		HashMap page_data = getSessionData();
		boolean error_status = false;
		boolean roll_back_flag = false;
	    CallableStatement cs=null;
		Connection c = null;
		boolean commit_status = false;
		// Error markers are reset first so that markers from a previous attempt do not survive a
		// corrected submission.
		page_data.put("error_alert", "");
		page_data.put("db_driver_name_error", "");
		page_data.put("db_type_error", "");
		page_data.put("db_version_error", "");
		page_data.put("db_urlpattern_err", "");
		// The session must hold an Integer under "userid", or this cast or intValue throws; the
		// value is later sent as both created_by and last_updated_by.
		int current_user = ((Integer) getSession().getValue("userid")).intValue();
		page_data.put("start_MONTH", getStringParameterValue("start_MONTH"));
		page_data.put("start_DAY", getStringParameterValue("start_DAY"));
		page_data.put("start_YEAR", getStringParameterValue("start_YEAR"));
		page_data.put("start_HOUR", getStringParameterValue("start_HOUR"));
		page_data.put("start_MINUTE", getStringParameterValue("start_MINUTE"));
		page_data.put("start_AMPM", getStringParameterValue("start_AMPM"));
		
		DateConverter db_date_converter;
		Date start_date = null;
		Date end_date = null;
		db_date_converter = DateConvFactory.getInstance();
		db_date_converter.dateToHtml(".x_start_date", "start", page_data);
		// A null result is treated as an unusable date, which flags the start date and sets the
		// shared error message.
		start_date = db_date_converter.fieldsToTimestamp("start_DAY", "start_MONTH", "start_YEAR", 
									"start_HOUR", "start_MINUTE", "start_SECOND", "start_AMPM", 
									this.req, page_data);
		if (start_date == null) {
			page_data.put("error_alert", getResource().getString("valid_date"));
			error_status = true;
			page_data.put(".x_start_date_err", "*");
		} else {
			Logger.debug(CLASS_ID, "start date=" + start_date, null);
		}
		
		page_data.put("end_MONTH", getStringParameterValue("end_MONTH"));
		page_data.put("end_DAY", getStringParameterValue("end_DAY"));
		page_data.put("end_YEAR", getStringParameterValue("end_YEAR"));
		page_data.put("end_HOUR", getStringParameterValue("end_HOUR"));
		page_data.put("end_MINUTE", getStringParameterValue("end_MINUTE"));
		page_data.put("end_AMPM", getStringParameterValue("end_AMPM"));
		
		// The end date is optional and counts as open only when month, day, year, hour and minute
		// are all empty; AMPM is not checked, so its default "PM" does not count. If only end_YEAR
		// is filled, the date is parsed and most likely rejected.
		if(getStringParameterValue("end_MONTH").equals("") &&
			  getStringParameterValue("end_DAY").equals("")  &&
			   getStringParameterValue("end_YEAR").equals("") &&
			   getStringParameterValue("end_HOUR").equals("") &&
			   getStringParameterValue("end_MINUTE").equals("")){
			end_date = null;
			Logger.debug(CLASS_ID, "no ending date...", null);
		}else{
			db_date_converter = DateConvFactory.getInstance();
			db_date_converter.dateToHtml(".x_end_date", "end", page_data);
			end_date = db_date_converter.fieldsToTimestamp("end_DAY", "end_MONTH", "end_YEAR", 
										"end_HOUR", "end_MINUTE", "end_SECOND", "end_AMPM", 
										this.req, page_data);
			if (end_date == null) {
				page_data.put("error_alert", getResource().getString("valid_date"));
					error_status = true;
					page_data.put(".x_end_date_err", "*");
			} else {
				Logger.debug(CLASS_ID, "end date=" + end_date, null);
			}
		}
		
		//put the string values from req in order to print back tohtml in case of error
		page_data.put("db_driver_name", getStringParameterValue("db_driver_name","",0));
		page_data.put("db_type", getStringParameterValue("db_type","",0));
		page_data.put("db_version", getStringParameterValue("db_version","",0));
		page_data.put("db_urlpattern", getStringParameterValue("db_urlpattern", "", 0));
		page_data.put("db_xml", getStringParameterValue("db_xml", "", 0));
		page_data.put("db_comment", getStringParameterValue("db_comment", "", 0));
		
		// Each failed check overwrites error_alert, so only the last failure's message appears. If
		// both name and version are empty, both fields get "*", but the version message wins.
		if (getStringParameterValue("db_driver_name")==null || getStringParameterValue("db_driver_name").equals("")) {
			page_data.put("db_driver_name_error", "*");
			page_data.put("error_alert", getResourceMsg("db_name_empty"));
			error_status = true;
		}
		if (getStringParameterValue("db_type")==null || getStringParameterValue("db_type").equals("")) {
			page_data.put("db_type_error", "*");
			page_data.put("error_alert", getResourceMsg("db_type_empty"));
			error_status = true;
		}
		if (getStringParameterValue("db_version")==null || getStringParameterValue("db_version").equals("")) {
			page_data.put("db_version_error", "*");
			page_data.put("error_alert", getResourceMsg("db_version_empty"));
			error_status = true;
		}
		
		try {
			// The connection is taken before the validation check, so the finally block returns it
			// even when validation failed.
			c = getDefaultConnection(CLASS_ID, false);
			// Returning here still runs finally, which takes the error_status branch and only
			// returns the connection, without commit or rollback.
			if(error_status) return page_data;
			//now insert a new db
			cs = SQLHelper.prepareCallableStatement
						(c,
						 si_relationships,
						 si_relationship_types,
						 SQLHelper.prepareSQLQuery(si_relationships.length,proce_name));
						
			DataAccess da = getDefaultDA();
			
			// Parameter 1 is the INOUT driver id. It gets SQL NULL, or the INTEGER value
			// DataAccess.getNull gives when the database cannot take NULL; the optional string and
			// date parameters below follow the same pattern.
			if(da.isNullable(java.sql.Types.INTEGER)){ 
				cs.setNull(1, java.sql.Types.INTEGER); 
			} else { 
				int nullvalue = ((Integer)da.getNull(java.sql.Types.INTEGER)).intValue(); 
				cs.setInt(1, nullvalue); 
			} 
			
			//IN PARAMS
			cs.setString(2,getStringParameterValue("db_type"));
			cs.setString(3,getStringParameterValue("db_version"));
			cs.setString(4,getStringParameterValue("db_driver_name"));
			// An empty URL pattern is sent as null rather than as "".
			String url_pattern = getStringParameterValue("db_urlpattern");
			if (url_pattern != null && !url_pattern.equals("")) {
				cs.setString(5,getStringParameterValue("db_urlpattern"));
			} else {
				if(da.isNullable(java.sql.Types.VARCHAR)){ 
					cs.setNull(5, java.sql.Types.VARCHAR); 
				} else { 
					String nullvalue = (String)da.getNull(java.sql.Types.VARCHAR); 
					cs.setString(5, nullvalue); 
				} 
			}
			// start_date cannot be null here, because a failed start date sets error_status and
			// the method returns before the procedure is prepared.
			cs.setTimestamp(6, new java.sql.Timestamp(start_date.getTime()));
			if (end_date == null) {
				//leave it 'open'
				if(da.isNullable(java.sql.Types.DATE)){ 
					cs.setNull(7, java.sql.Types.DATE); 
				} else { 
					java.sql.Date nullvalue = (java.sql.Date)da.getNull(java.sql.Types.DATE); 
					cs.setTimestamp(7, new java.sql.Timestamp(nullvalue.getTime())); 
				} 
			} else {
				cs.setTimestamp(7, new java.sql.Timestamp(end_date.getTime()));
			}
			cs.setInt(8, current_user);
			cs.setInt(9, current_user);
			String xml = getStringParameterValue("db_xml");
			if (xml != null && !xml.equals("")) {
				cs.setString(10, getStringParameterValue("db_xml"));
			} else {
				if(da.isNullable(java.sql.Types.VARCHAR)){ 
					cs.setNull(10, java.sql.Types.VARCHAR); 
				} else { 
					String nullvalue = (String)da.getNull(java.sql.Types.VARCHAR); 
					cs.setString(10, nullvalue); 
				}  
			}
			
			String comments = getStringParameterValue("db_comment");
			if (comments != null && !comments.equals("")) {
				cs.setString(11, getStringParameterValue("db_comment"));
			} else {
				if(da.isNullable(java.sql.Types.VARCHAR)){ 
					cs.setNull(11, java.sql.Types.VARCHAR); 
				} else { 
					String nullvalue = (String)da.getNull(java.sql.Types.VARCHAR); 
					cs.setString(11, nullvalue); 
				}  
			}
			//initiate OUT PARAMS
			cs.setInt(12,0);
			cs.setString(13,"");
			
			cs.execute();
			
			// A non-zero code means the procedure refused the insert. Its message is shown to the
			// user, and roll_back_flag sends the finally block down the rollback path.
			int error_code = cs.getInt(12);
			String error_text = cs.getString(13);
			if (error_code!=0) {
				Logger.error(CLASS_ID, "stored procedured error=" + error_text, null);
				page_data.put("error_alert", error_text);
				roll_back_flag = true;
				return page_data;
			} else {
				commit_status=true;
			}
		}catch (SQLException e){
			Logger.error(CLASS_ID, "SQL Exception:" + e.getMessage(), null);
			page_data.put("error_alert", getResource().getString("ERROR_ALERT"));
		}catch (Exception e) {
			Logger.error(CLASS_ID, "Exception:" + e.getMessage(), null);
			page_data.put("error_alert", getResource().getString("ERROR_ALERT"));
		} finally {
			// There are three outcomes: a validation failure only returns the connection, a
			// successful procedure call commits, and a procedure error or exception rolls back.
			if (error_status) {
				returnConnection(c);
			} else {
				if (!roll_back_flag && commit_status) {
					try {
						c.commit();
					} catch (Exception e) {
					    Logger.error(CLASS_ID, "commit exception" + e.getMessage(), null);
					    // A failed commit clears commit_status, so the caller gets page_data with
					    // the error instead of null.
					    commit_status = false;
					    page_data.put("error_alert", getResource().getString("ERROR_ALERT"));
					} finally {
					    SQLHelper.closeStatement(cs); 
					    returnConnection(c);
					    cs = null;
					}
				} else {
					try {
		    			Logger.error(CLASS_ID, "roll_back_flag is true", null);
		    			c.rollback();
		    		} catch (Exception e) {
		    			Logger.error(CLASS_ID, "connection rollback Exception:" + e.getMessage(), null);
		    		} finally {
		    			// cs is null if the exception happened before the statement was prepared.
		    			if (cs != null) {
		    				SQLHelper.closeStatement(cs);
		    				cs = null;
		    			}
		    			returnConnection(c);
		    		}
				}
			}
		}
		// null means the record was committed; page_data means the form must be shown again with
		// its markers.
		if (!commit_status) {
			return page_data;
		} else {
			return null;
		}
	}
	
	String getTemplateName(){ return "sysadmin_create_database_driver_template.htm"; }
	/**
	 * Submit and cancel both lead to the same page, Managedbdriver.
	 */
	String getSubmitPage(){ return "Managedbdriver"; }
	String getCancelPage(){  return "Managedbdriver"; }
	
	//inserting a default value for an un-used date
	void setdatedefault(String prefix,HashMap map_dest, String[] default_date)
	{
		// Keys are prefix plus suffix, for example "end" gives end_AMPM = "PM" and end_DAY = "".
		// default_date needs at least six entries, or the array access throws.
		map_dest.put(prefix+"_AMPM",default_date[0]);
		map_dest.put(prefix+"_DAY",default_date[1]);
		map_dest.put(prefix+"_MONTH",default_date[2]);
		map_dest.put(prefix+"_YEAR",default_date[3]);
		map_dest.put(prefix+"_HOUR",default_date[4]);
		map_dest.put(prefix+"_MINUTE",default_date[5]);
	}
}
