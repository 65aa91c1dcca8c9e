/*
 * Creates a new list-of-values name from a form. producePageData fills the blank form with today's
 * date as the default start date and an empty end date. validateFormData gathers the posted fields
 * and the session's enterprise and user ids into one map and checks the name and the dates. Only
 * when every check passes does it call procName with that map. The arrays lov_params and
 * lov_paramtypes describe the procedure parameters by position, so they must keep the same order
 * and length.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.StoredProcException;

import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

public class Createlovnames extends BaseFormProcessor {

	/*
		Name       :  Createlovnames
		Desc       :  Add a new LOV when FORMDATA is presented.
		Def Form   :  lov_create_lovnames_template.htmp
	*/


	protected static String CLASS_ID = "Createlovnames"; //Used for logging purposes
	/**
	 * Value put under x_mode on every request, so this processor only ever submits this one mode.
	 */
	private static final String X_MODE_INSERT = "INSERT";
	private static final String procName = "SI_MULTIORG_SV.process_qs_lov_name";

	/**
	 * One row per procedure parameter, at the same position as its name in lov_params: the SQL
	 * type, then a flag. The rows flagged 2 line up with lov_id, x_error_code and x_error_message.
	 */
	private int[][] lov_paramtypes = {
		{ Types.VARCHAR,        0 },
		{ Types.VARCHAR,        0 },
		{ Types.INTEGER,        2 },
		{ Types.VARCHAR,        0 },
		{ Types.VARCHAR,        0 },
		{ Types.VARCHAR,        0 },
		{ Types.INTEGER,        0 },
		{ Types.DATE,           0 },
		{ Types.DATE,           0 },
		{ Types.INTEGER,        0 },
		{ Types.INTEGER,        0 },
		{ Types.VARCHAR,        0 },
		{ Types.VARCHAR,        0 },
		{ Types.INTEGER,        2 },
		{ Types.VARCHAR,        2 }
		};

	private String[] lov_params = {
		"x_mode",
		"lov_name",
		"lov_id",
		"lov_desc",
		"lov_type",
		"lov_editable",
		"ent_id",
		"start_date",
		"end_date",
		"created_by",
		"last_updated_by",
		"xml",
		"comments",
		"x_error_code",
		"x_error_message"
		};

	/*---------------------------------------------------------
		Constructor: Createlovnames
		Sets the flag to use wrapper.
	---------------------------------------------------------*/

    public Createlovnames() {
        setUseWrapper(true);
    }

	/*---------------------------------------------------------
		Function: producePageData()
		Displays the new LOV name definition page
	---------------------------------------------------------*/	


   HashMap producePageData() 
	{
		// The start date defaults to SQLHelper.getSysdate and the end date to an empty field. If
		// the lookup or conversion throws, the error is only logged and the page gets no date
		// fields.
		HashMap retMap = new HashMap();
        retMap.put("erroralert", "");

		retMap.put("APP_ADM","_on");
		DateConverter dateConv = null;

		try {
			java.util.Date today = SQLHelper.getSysdate();
			dateConv = DateConvFactory.getInstance("DATE_ONLY");
	        
			retMap.put(".start_date", dateConv.dateToHtml(today, "start"));
			retMap.put(".end_date", dateConv.dateToHtml(null, "end"));
		} catch(Exception ex) {
			Logger.error(CLASS_ID, "Exception:" + ex.getMessage(), null);
		}
	
		return retMap;

	}

	/*---------------------------------------------------------
		Function: validateFormData()
		Validates data from the new LOV name definition page
	---------------------------------------------------------*/


   HashMap validateFormData() {

		// retMap serves as both the redisplay data and the parameter source for the stored
		// procedure. A failed check sets err, but the later checks still run, so every bad field
		// gets its marker. The last failing check's message wins in erroralert.
		HashMap retMap = new HashMap();
		int err = 0;

		Connection conn = null;
		retMap.put("APP_ADM","_on");

		retMap.put("error_alert", "");
		retMap.put(".lov_name_err","");
		retMap.put(".start_date_err","");
		retMap.put(".end_date_err","");

        retMap.put("x_mode", X_MODE_INSERT);
        retMap.put("lov_name", this.getStringParameterValue("lov_name"));
        retMap.put("lov_desc", this.getStringParameterValue("lov_desc"));
        retMap.put("lov_type", this.getStringParameterValue("lov_type")); 
        retMap.put("lov_editable", this.getStringParameterValue("lov_editable"));
        retMap.put("ent_id", this.getSession().getValue("enterpriseid"));
        retMap.put("created_by", this.getSession().getValue("userid"));

		// Check LOV_NAME

		if(	(this.getStringParameterValue("lov_name") == null) ||
			(this.getStringParameterValue("lov_name").equals("")) ){

			// Null and empty names are rejected, but a name made only of spaces passes.
			retMap.put("erroralert", this.getResource().getString("error_valid_lov_name"));
			retMap.put(".lov_name_err", this.getResource().getString("error_star"));
			err = 1;

		}


		// Check Start Date
					
		retMap.put("start_DAY", this.getStringParameterValue("start_DAY"));
		retMap.put("start_MONTH", this.getStringParameterValue("start_MONTH"));
		retMap.put("start_YEAR", this.getStringParameterValue("start_YEAR"));
		java.util.Date start_date = null;
		DateConverter dateConv1 = DateConvFactory.getInstance("DATE_ONLY");
		dateConv1.dateToHtml(".start_date", "start", retMap);
		// The start date is mandatory, and fieldsToDate gives null when the three fields do not
		// form a date.
		start_date = dateConv1.fieldsToDate("start_DAY", "start_MONTH", "start_YEAR", req, retMap);
						
		if(start_date == null) {
			retMap.put("erroralert", this.getResource().getString("error_start_date"));	
			retMap.put(".start_date_err",this.getResource().getString("error_star"));
			err = 1;
		}
		else {
			Logger.debug(CLASS_ID, "start date=" + start_date,null);
		}

				
		// Check end date
		// No intelligence here;  end date is not a mandatory field
		retMap.put("end_MONTH", this.getStringParameterValue("end_MONTH"));
		retMap.put("end_DAY", this.getStringParameterValue("end_DAY"));
		retMap.put("end_YEAR", this.getStringParameterValue("end_YEAR"));
		java.util.Date end_date = null;
		DateConverter dateConv2 = DateConvFactory.getInstance("DATE_ONLY");

		// If all three end fields are empty, the end date stays null and that is legal. Any filled
		// end field means the whole end date must parse.
		if(	(this.getStringParameterValue("end_MONTH").equals("")) &&
			(this.getStringParameterValue("end_DAY").equals("")) &&
			(this.getStringParameterValue("end_YEAR").equals("")) ) {
			end_date = null;
			Logger.debug(CLASS_ID, "no ending date...",null);
		} else {
			dateConv2.dateToHtml(".end_date", "end", retMap);
			end_date = dateConv2.fieldsToDate("end_DAY", "end_MONTH", "end_YEAR", req, retMap);
			if(end_date == null) {
				retMap.put("erroralert", this.getResource().getString("error_valid_date"));	
				retMap.put(".end_date_err",this.getResource().getString("error_star"));
				err = 1;
			}
			else {
				Logger.debug(CLASS_ID, "end date=" + end_date,null);
			}
		}
						
		// Set dates in form for displaying back to the user
		retMap.put(".start_date", dateConv1.dateToHtml(start_date, "start"));
		retMap.put(".end_date", dateConv2.dateToHtml(end_date, "end"));

		retMap.put("start_date", start_date);
		retMap.put("end_date", end_date);

		// Make sure end_date is not before start_date
		if( start_date != null && end_date != null ) {
			// compareTo gives more than 0 only when the start is after the end, so equal dates
			// pass. Example: a start one day after the end gives 1, and both fields are flagged.
			if( start_date.compareTo(end_date) > 0 ) {
				retMap.put("erroralert", this.getResource().getString("error_date_mismatch"));
				retMap.put(".end_date_err", this.getResource().getString("error_star"));
				retMap.put(".start_date_err", this.getResource().getString("error_star"));
				err = 1;
			}
		}
						

		// Return if error exists
		if(err != 0) {
			// On any validation error the method returns before a connection is taken, so the
			// procedure never runs.
			return retMap;
		}

		try {

			conn = this.getDefaultConnection(CLASS_ID,false);
			
			SQLHelper.callStoredProcedure(conn, procName , lov_params, lov_paramtypes, retMap, false);
					

			//LOV name is added

		} catch(StoredProcException spex) {

			Logger.debug(CLASS_ID, "StoredProcException Exception:" + spex.getMessage(), null);
			// Only this case shows the procedure's message to the user. The SQL and generic cases
			// below only log it.
			retMap.put("erroralert",spex.getMessage());
			err = 1;

		} catch(java.sql.SQLException sqle) {

			Logger.error(CLASS_ID, "SQL Exception:" + sqle.getMessage(), null);
			err = 1;

		} catch(Exception ex) {

			Logger.error(CLASS_ID, "Exception:" + ex.getMessage(), null);
			err = 1;

		} finally {

			this.returnConnection(conn);

		}

		if(err == 0) {
			// Null is returned only after the call succeeds. Every failure returns the filled map.
			retMap = null;
		}
 
		return retMap;

	}

	String getTemplateName() { return "lov_create_lovnames_template.htmp"; }
	String getSubmitPage() { return "Managelovs"; }
	String getCancelPage() { return "Managelovs"; }
	protected Object[] getAllowences() { return Appsetup.ALLOWED_RESPS; }
}
