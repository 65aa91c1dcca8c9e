/*
 * Runs a report inside a popup. producePageData copies request arguments and session ids into a
 * data map, checks access, and loads the report's metadata, then either fills the parameter popup
 * or builds the report output. validateFormData handles a submitted parameter popup: it builds the
 * report when validation leaves ERR_FLAG at "false" and otherwise shows the popup again. Both
 * methods record the form to show in currentForm and a template choice in templateName, which
 * getTemplateName reads afterwards. Errors collect in the map through manageErrorMessage, and each
 * call takes one database connection that its finally block returns.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.reports.Report;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A form processor put into popup mode by its constructor; currentForm and templateName carry
 * state from the page-data or validation call to the later getTemplateName call.
 */
public class Reportsstart extends BaseFormProcessor {

	public static final String                REPORT_ID                   = "REPORT_ID";
	private static final String              PARAMETERS_FOR_REQ          = "PARAMETERS_FOR_REQ";
	private static final String              ERR_MSG                     = "ERR_MSG";
	private static final String              REPORT_DETAILS              = "REPORT_DETAILS";
	private static final String              CURRENT_FORM                = "CURRENT_FORM";
	
	/**
	 * Tag passed to every Logger call and to getDefaultConnection.
	 */
	private static final String			 CLASS_ID					 = "Reportsstart";

	/**
	 * Prefix joined to a custom template name in getTemplateName, only after staysInReportsPath
	 * accepts the name.
	 */
	public static final String               REPORTS_PATH                = "report/";

	//template file names
	public static final String             REPORT_PAR_POPUP_TEMP        = "myreports_parameter_popup_template.htmp";
	public static final String              REPORT_ERROR_TEMP           = "myreports_error_template.htmp";
    public static final String             REPORT_IN_DISABLED_TEMP      = "infoport_report_output_inline_disabled.htmp";
    public static final String             REPORT_DETAILS_TEMP          = "myreports_report_details_template.htmp";


	//request arguments copied into the data map
	public static final String[] argNames = {REPORT_ID,
											 "METRIC_ID",
											 "INSTANCE_ID",
											 "HISTORY_DATE1",
											 "HISTORY_DATE2",
											 "INSTANCE_ID_2",
											 "REP_ACTION",
											 "REP_MODE",
											 "HISTORY_DATE_ERR",
											 ERR_MSG,
											 "COMPARE_OPTION",
											 "IS_RESTRICT_REL_REPS",
											 "REPORT_TYPE",
											 "PARAMS_CODE",
											 CURRENT_FORM,
											 "DATE_CODE",
											 "POPUP_FOR_BLANK_PARAMS",
											 "DISPLAY_SET_NUM",
										 	 "RUNTIME_SORT_COL_SEQ",
										 	 "RUNTIME_SORT_DIR",
										 	 "RECORDS_PER_PAGE",
											 "templ",
											 "REPORT_LAYOUT",
											 "SEARCH_COND",
											 "x_zaplet",
											 "output"}; // infoport output

	/**
	 * Form codes kept in currentForm and mapped to templates by getTemplateName; any other value,
	 * including the starting -1, takes its default branch.
	 */
	public static final int                   REPORT_DETAILS_POPUP       = 1;
	public static final int                   PARAM_POPUP                = 2;
	public static final int                   ERROR_POPUP                = 3;
	public static final int                   INFOPORT_INLINE_DISABLED	 = 4;
	
	
	public static final String 			  MODE_COMPARE				 = "MODE_COMPARE";

	// report actions
	public static final String				ACTION_NEW					= "ACTION_NEW";
	public static final String				ACTION_SCROLL				= "ACTION_SCROLL";

	//error levels for our error messages
	public static final String                ERR_LEVEL_ERROR              = "ERROR";
	public static final String                ERR_LEVEL_INFO               = "INFO";
	/**
	 * NONE is the level manageErrorMessage writes into a map that has none yet; once ERROR is set,
	 * later messages no longer replace ERR_MSG.
	 */
	public static final String                ERR_LEVEL_NONE               = "NONE";

	// resource keys of the error messages

	public static final String                ERR_MSG_ERROR                =   "ERR_MSG_ERROR";

	/**
	 * Resource keys read through getResourceMsg in loadErrorMessage, each paired with the
	 * ReportsrunException code of the same name.
	 */
	public static final String               PARAM_RETRIVE_ERROR          = "PARAM_RETRIVE_ERROR";
	public static final String               PARAM_APPLY_ERROR            = "PARAM_APPLY_ERROR";
	public static final String               REPORT_INFOLET_RUN_ERROR     = "REPORT_INFOLET_RUN_ERROR";
	public static final String               RUNNING_ILLEGAL_REPORT_ERR   = "RUNNING_ILLEGAL_REPORT_ERR";
	public static final String               RUNONDEMAND_ERROR            = "RUNONDEMAND_ERROR"; 
	public static final String               SCHDINFOLET_DID_NOT_RUN      = "SCHDINFOLET_DID_NOT_RUN";
	public static final String               INVALID_DATE                 = "INVALID_DATE";
	public static final String               NO_DB_CONNECTION             = "NO_DB_CONNECTION";
	public static final String               INVALID_PARAM_DETAILS        = "INVALID_PARAM_DETAILS";
    public static final String               RUNNING_DISABLED_REPORT_ERR  = "RUNNING_DISABLED_REPORT_ERR";
    public static final String               NON_PERSISTENT_INFOLET_ERROR = "NON_PERSISTENT_INFOLET_ERROR";
    public static final String               GROUP_REPORT_ERROR           = "GROUP_REPORT_ERROR";
    
   

	//variables
	private int                             currentForm                 = -1;
	/**
	 * Set from the "templ" argument or the report's own template in producePageData, or from
	 * "templ" (default "Default") in validateFormData; getTemplateName uses it only for
	 * REPORT_DETAILS_POPUP.
	 */
	private String                          templateName                = null;

	public Reportsstart()
	{
		setPopup(true);

	}

	//producePageData - puts together the output page.
    HashMap producePageData()
    {
    	// The map collects every value the templates use, and its own reference is stored under
    	// flag keys such as REPORT_DETAILS, ENABLE_JS and DO_NOT_RESIZE to mark them as present.
    	HashMap hm = new HashMap();
		Connection con = null;
		String dsh_rpt;
		String output_window;

		// Logs every request parameter name and value at debug level before any processing.
		Enumeration eParams = this.req.getParameterNames();
		while (eParams.hasMoreElements() )
		{
			String paramName = eParams.nextElement().toString();
			Logger.debug(CLASS_ID, "Input Args... Param names/value... " + paramName + "   " + getStringParameterValue(paramName), null);
		}

		// REPORT_DETAILS stays null unless the popup or build path finishes or a
		// ReportsrunException is handled; the SQLException and generic handlers leave it null.
		hm.put(REPORT_DETAILS, null);


	    //Mark as a dashboard report
	    dsh_rpt = "_on";
	    hm.put ("DSH_RPT",dsh_rpt);

		//Check if output should be displayed in a parent iframe
	    output_window = getStringParameterValue("OUTPUT_WINDOW");
	    hm.put ("OUTPUT_WINDOW",output_window);

		// get database connection
		try
		{
			// If no connection is obtained, the method returns before installArgs, so the map
			// holds only DSH_RPT, OUTPUT_WINDOW, REPORT_DETAILS and the error keys, and
			// addZapletParams is skipped.
			con = getDefaultConnection(CLASS_ID, false);
			
			
		} catch (SQLException e)
		{
			Logger.error(CLASS_ID, "Unable to get Database connection", e);
			manageErrorMessage(hm,ERR_LEVEL_ERROR, e.getMessage());
			currentForm = ERROR_POPUP;

		    return hm;
		}

		try
		{
			// Must run before reportAccessCheck, which reads REPORT_ID, ENTERPRISE_ID and USER_ID
			// from the map.
			installArgs(hm);

			// Check for user access to the report
			reportAccessCheck(con, hm);

			// A REPORT_ID that is still blank or non-numeric here throws NumberFormatException,
			// which ends in the generic Exception handler with ERR_MSG_ERROR.
			Report report = getReportMetaData(con, Long.parseLong(hm.get(REPORT_ID).toString()));

			// Encoded parameter values are applied to the report before checkForParamPopup, which
			// itself looks only at whether this string is empty.
			String parameters = (String) hm.get(PARAMETERS_FOR_REQ);
			if (parameters != null && parameters.length() > 0)
				report.getParams().setParameterValues(parameters);

			// check if running report requires displaying the parameter values
			boolean paramPopup = checkForParamPopup(report, parameters,  "true".equals(hm.get("POPUP_FOR_BLANK_PARAMS")) );

			if (paramPopup)
			{
				// fill in the parameter popup
				hm.put("REP_ACTION", getStringParameterValue("REP_ACTION"));
				hm.put("RELATED_MODE", getStringParameterValue("RELATED_MODE"));
				hm.put(".required_fields", getResourceMsg("required_fields"));
				Reportsgetparampopup.doProducePageData(hm, report, this, con);
				currentForm = PARAM_POPUP;
				// When the output window is not exactly "IFRAME", the map is flagged so the popup
				// is not resized.
				if( !"IFRAME".equals(getStringParameterValue("OUTPUT_WINDOW")))
					hm.put("DO_NOT_RESIZE", hm);
			}
			else
			{
				buildReport(hm, report, con);
				currentForm = REPORT_DETAILS_POPUP;
			}


			hm.put(REPORT_DETAILS, hm);

			// JavaScript is enabled unless the ACTION_SCROLL parameter carries the value
			// ACTION_SCROLL, the output window is "IFRAME" in any case, or output is "infoport".
			if(!ACTION_SCROLL.equals(getStringParameterValue(ACTION_SCROLL)) && !"IFRAME".equalsIgnoreCase(output_window) && !"infoport".equalsIgnoreCase(getStringParameterValue("output")))
			{
				hm.put("ENABLE_JS", hm);
			}

			// The "templ" argument comes from argNames, so it is "" when absent, and then the
			// report's own template is used.
			templateName = (String)hm.get("templ");

			//Default template
			if (templateName == null ||"".equals(templateName))
			{
				templateName = report.getTemplateName();
			}
			hm.put("templatename", templateName);

		}
		catch(ReportsrunException e)
		{
			currentForm = ERROR_POPUP;
			hm.put( REPORT_DETAILS, hm );

		    // Only an exact "IFRAME" output window switches to the inline-disabled form instead of
		    // the error popup.
		    if( !"IFRAME".equals(output_window))
		    	 currentForm = ERROR_POPUP;
		    else
		    	currentForm = INFOPORT_INLINE_DISABLED;

			// Turns the exception's code into a resource message at ERROR level.
			loadErrorMessage(e.getErrorCode(), hm);
		}
		catch (SQLException sqle)
		{
			// SQL and other exceptions record the generic message but leave currentForm at
			// whatever value it already had.
			manageErrorMessage(hm, ERR_LEVEL_ERROR,
							   getResourceMsg(ERR_MSG_ERROR));
			Logger.error(CLASS_ID, "-producePageData- SQLException... ", sqle);
		}
		catch (Exception e)
		{
			manageErrorMessage(hm,ERR_LEVEL_ERROR,
							   getResourceMsg(ERR_MSG_ERROR));
			Logger.error(CLASS_ID, "-producePageData- Exception... ", e);
		}
		finally
		{
			// Runs on every path that got past the connection step, including the exception
			// handlers.
			returnConnection(con);
		}

		// Zaplet keys are added after the connection is returned, on success and on handled errors
		// alike.
		addZapletParams(hm);

		return hm;
    }

    /**
     * Static, so it needs no instance; removeScheduledParams runs after readParams because it
     * works on the parameters just loaded, and output sections are read last.
     */
    public static Report getReportMetaData(Connection con, long report_id) throws SQLException
    {
		Report report = Report.createReport(con,  report_id);

		// load the report infolet, parameters and output sections
		report.readReportInfolet(con);
		report.readParams(con);
		report.removeScheduledParams();
		report.readOutputSections(con);

		return report;
    }

	/**
	 * Known codes go through manageErrorMessage at ERROR level, so they only take effect when no
	 * ERROR is recorded yet; HISTORY_DATE_ERR reuses the message already in the map.
	 */
	private void loadErrorMessage(int errorCode, HashMap data)
	{

		switch(errorCode)
		{
			case ReportsrunException.RUNONDEMAND_ERROR:
			    manageErrorMessage(data,ERR_LEVEL_ERROR,
							       getResourceMsg(RUNONDEMAND_ERROR));
			     break;

			case ReportsrunException.SCHDINFOLET_DID_NOT_RUN:
			    manageErrorMessage(data,ERR_LEVEL_ERROR,
						    	   getResourceMsg(SCHDINFOLET_DID_NOT_RUN));
			    break;
			case ReportsrunException.HISTORY_DATE_ERR:
			    manageErrorMessage(data,ERR_LEVEL_ERROR,
						           (String)data.get("HISTORY_DATE_ERR"));
			     break;
			case ReportsrunException.PARAM_RETRIVE_ERROR:
				manageErrorMessage(data,ERR_LEVEL_ERROR,
								   getResourceMsg(PARAM_RETRIVE_ERROR));

				break;
			case ReportsrunException.PARAM_APPLY_ERROR:
				manageErrorMessage(data,ERR_LEVEL_ERROR,
								   getResourceMsg(PARAM_APPLY_ERROR));
				break;
			case ReportsrunException.REPORT_INFOLET_RUN_ERROR:
				 //unknown error from the report infolet
				manageErrorMessage(data,ERR_LEVEL_ERROR,
						 	 	   getResourceMsg(REPORT_INFOLET_RUN_ERROR));
				break;
			case ReportsrunException.RUNNING_ILLEGAL_REPORT_ERR:
               //user doesn't have permission to run this report.
				manageErrorMessage(data,ERR_LEVEL_ERROR,
								    getResourceMsg(RUNNING_ILLEGAL_REPORT_ERR));
				break;

			case ReportsrunException.INVALID_PARAM_DETAILS:
				manageErrorMessage(data,ERR_LEVEL_ERROR,
							getResourceMsg(INVALID_PARAM_DETAILS));
				break;

			case ReportsrunException.RUNNING_DISABLED_REPORT_ERR:
				manageErrorMessage(data,ERR_LEVEL_ERROR,
							getResourceMsg(RUNNING_DISABLED_REPORT_ERR));
				break;
			
			case ReportsrunException.NON_PERSISTENT_INFOLET_ERROR: //trying to run a report whose base infolet is not persisted
				manageErrorMessage(data, ERR_LEVEL_ERROR, getResourceMsg(NON_PERSISTENT_INFOLET_ERROR) );
				break;

			case ReportsrunException.GROUP_REPORT_ERROR: //trying to run a group report
				manageErrorMessage(data, ERR_LEVEL_ERROR, getResourceMsg(GROUP_REPORT_ERROR) );
				break;
				
			default:
				// The default branch writes ERR_MSG directly without setting ERR_LEVEL, so it
				// overwrites any earlier message and isError stays false.
				data.put(ERR_MSG, getResource().getString(ERR_MSG_ERROR));
				break;
		}
		Logger.debug(CLASS_ID, "ERR_MSG: " + data.get(ERR_MSG), null);
	}

	/**
	 * Expects "userid" and "enterpriseid" values in the session, and stores them as strings.
	 */
	private void installArgs(HashMap data)
	{

		putReqParamsIntoHm(argNames, data);

		data.put("USER_ID", getSession().getValue("userid").toString());
		data.put("ENTERPRISE_ID", getSession().getValue("enterpriseid").toString());


		//page numbers come from the rpage* arguments when called from the infocenter

		if ( getStringParameterValue("repflg","",0).equals("infocenter") )
		{
			// Infocenter requests take page bounds from rpagel and rpageu instead of pagel and
			// pageu; both pairs default to "1".
			data.put("pagel", getStringParameterValue("rpagel","1",0));
			data.put("pageu", getStringParameterValue("rpageu","1",0));
	    }

		else {
			data.put("pagel", getStringParameterValue("pagel","1",0));
			data.put("pageu", getStringParameterValue("pageu","1",0));
		}
	}

	/**
	 * The access check runs first and throws RUNNING_ILLEGAL_REPORT_ERR; the disabled check
	 * follows and needs report_id and user_id to parse as int.
	 */
	private void reportAccessCheck(Connection con, HashMap data) throws ReportsrunException
	{
		String report_id = data.get(REPORT_ID).toString();
		String enterprise_id = (String)data.get("ENTERPRISE_ID");
		String user_id = (String)data.get("USER_ID");

		//check that the user may access the report

		if (!ReportsdetailsDB.isLegalReport(con, enterprise_id, user_id, report_id))
		{
			 Logger.warning(CLASS_ID, "User " + user_id +" does not have access to the report " + report_id, null);
			throw new ReportsrunException( ReportsrunException.RUNNING_ILLEGAL_REPORT_ERR );
		}

		//check if the report is disabled
        if(ReportsdetailsDB.isReportDisabled(con, Integer.parseInt(report_id), Integer.parseInt(user_id)))
        {
        	 Logger.warning(CLASS_ID, "Report " + report_id +" is disabled.", null);
            throw new ReportsrunException( ReportsrunException.RUNNING_DISABLED_REPORT_ERR );
        }
	}

	/**
	 * For example, a true flag returns true at once; parameters "" on a report with parameters
	 * returns true; any non-empty parameters string returns false, even when the report has
	 * parameters.
	 */
	private boolean checkForParamPopup(Report report, String parameters, boolean popupForBlankParams)
	{

		if (popupForBlankParams)
		{
			return true;
		}
		else if ((parameters == null || parameters.length() == 0) && report.hasParams())
		{
			Logger.debug(CLASS_ID, "Report has parameters.", null);
			return true;
		}
		else
		{
		    Logger.debug(CLASS_ID, "Report has no parameters.", null);
		    return false;
		}
	}

	/**
	 * ReportsrunException is rethrown to the caller; any other exception is recorded with the
	 * generic message and swallowed, so callers still set REPORT_DETAILS_POPUP.
	 */
	private void buildReport(HashMap hm, Report report, Connection con) throws ReportsrunException
	{
		boolean               buildSuccess = false;

		try
		{
			//put labels into hashmap
			addLabelNames(hm);

			// Clears ERR_MSG and HISTORY_DATE_ERR before output is built; ERR_LEVEL is not reset
			// here.
			hm.put(ERR_MSG, "");
			hm.put("HISTORY_DATE_ERR", "");
			hm.put("PRINT_FILTERS_FLAG", "YES");


			hm.put("METRIC_ID", String.valueOf(report.getMetricId()));
			// With no INSTANCE_ID in the request, the report's infolet runs with its on-demand
			// parameters and the returned id is stored as a string.
			String instanceId = (String) hm.get("INSTANCE_ID");
			if (instanceId == null || instanceId.length() == 0)
			{
				List params = report.getParams().getOnDemandParams();
				hm.put("INSTANCE_ID", String.valueOf(report.getReportInfolet().runInfolet(con, getUserId(), params)));
			}

			hm.put("COMPARE_OPTION", "true");
			hm.put("RELATED_REP", "TRUE");
			hm.put("SCROLLTGT", "Reportsstart");
			hm.put("REPORT", report);

			int output_type = report.getReportType();
			int records_per_page = report.getRecordsPerPage();
			// The report's output type and records per page are passed to Reportskindhtmlscreen,
			// whose doKind writes the output values into hm.
			new Reportskindhtmlscreen(output_type, records_per_page).doKind(con, hm, this);
			// the run's filters, which its "Filters" pop-up (Reportsfilterindicator) reads under session_id
			if (hm.get("FILTER_BLOCK") != null)
				getSession().putValue(String.valueOf(hm.get("INSTANCE_ID")), filtersOfRun(hm));
			buildSuccess = true;
		}
		catch(ReportsrunException e)
		{
			throw(e);
		}
		catch (Exception e)
		{
			manageErrorMessage(hm, ERR_LEVEL_ERROR,
							   getResourceMsg(ERR_MSG_ERROR));

			Logger.error(CLASS_ID, "-producePageData- Exception... ", e);
		}
		finally
		{
			// Logs only when the map holds an ERROR level and the try block did not reach its last
			// step.
			if (isError(hm) && buildSuccess == false)
			{
				Logger.error(CLASS_ID, "Failed before the report output could be built...Now build a minimal error report...", null);
			}
		}
	}

	/**
	 * Builds a map holding REPORT_NAME plus, for NORMAL_FILTER and MANDATORY_FILTER, a PARA_NAME
	 * to PARA_EXP map; a missing list gives an empty map and a repeated name keeps its last row.
	 * For example, rows [{PARA_NAME:"Region", PARA_EXP:"= East"}] become {"Region":"= East"}.
	 */
	private static HashMap filtersOfRun(HashMap hm)
	{
		HashMap run = new HashMap();
		run.put("REPORT_NAME", hm.get("REPORT_NAME"));
		String[] kinds = {"NORMAL_FILTER", "MANDATORY_FILTER"};
		for (int k = 0; k < kinds.length; k++)
		{
			HashMap filters = new HashMap();
			List rows = (List) hm.get(kinds[k]);
			for (int i = 0; rows != null && i < rows.size(); i++)
				filters.put(((Map) rows.get(i)).get("PARA_NAME"), ((Map) rows.get(i)).get("PARA_EXP"));
			run.put(kinds[k], filters);
		}
		return run;
	}

	private int getUserId()
	{
		// Expects the session "userid" to parse as an int.
		return Integer.parseInt( getSession().getValue("userid").toString() );
	}

	private void putReqParamsIntoHm(String[] arguments, HashMap hm)
	{
		String parameter;

		for(int i = 0; i < arguments.length; i++)
		{
			// Every listed argument is stored, as "" when the request lacks it.
			hm.put( arguments[i], getStringParameterValue(arguments[i], "", 0) );
		}

		// With PARAMETERS_IN_SESSION set to TRUE in any case, the encoded parameters come from the
		// session's PARAMETERS map, keyed by the request's PARAMETERS_FOR_REQ value.
		if (getStringParameterValue("PARAMETERS_IN_SESSION", "", 0).equalsIgnoreCase("TRUE"))
		{
			HashMap parHm = (HashMap)getSession().getValue("PARAMETERS");
			if(parHm !=null)
			{
				parameter =  getStringParameterValue(PARAMETERS_FOR_REQ);

				Logger.debug(CLASS_ID, " found parameters hashmap with key " + parameter, null);
				hm.put(PARAMETERS_FOR_REQ, parHm.get(parameter));
				Logger.debug(CLASS_ID, "PARAMETERS_FOR_REQ in session " + parHm.get(parameter), null);

				// The entry is removed after reading, so it is used once; a repeat request with
				// the same key puts null into PARAMETERS_FOR_REQ.
				parHm.remove(parameter);
			}
			else
			{
				hm.put(PARAMETERS_FOR_REQ,"");
			}
		}
		else
		{
			hm.put(PARAMETERS_FOR_REQ, getStringParameterValue(PARAMETERS_FOR_REQ, "", 0));
		}
	  }

	//validateFormData - validates input data and gives results
    HashMap validateFormData()
    {
    	// Handles a submitted parameter popup: Reportsgetparampopup validates the values and sets
    	// ERR_FLAG, and that flag decides between building the report and showing the popup again.
    	HashMap hm = new HashMap();
		Connection con = null;
		String output_window;

		//put the request parameters into the hash map
		 putReqParamsIntoHm(argNames, hm);

		 //put the user's ids into the hashmap
		 hm.put("USER_ID", getSession().getValue("userid").toString());
		 hm.put("ENTERPRISE_ID", getSession().getValue("enterpriseid").toString());
         //reset params to blank
		 hm.put(PARAMETERS_FOR_REQ, "");
		 // REPORT_DETAILS is set before any check, so even error results carry it.
		 hm.put(REPORT_DETAILS, hm);

		//Check if output should be displayed in a parent iframe
	    output_window = getStringParameterValue("OUTPUT_WINDOW");
	    hm.put ("OUTPUT_WINDOW",output_window);

		//get database connection
		try
		{
			// A connection failure writes ERR_MSG directly without an ERR_LEVEL, then returns
			// before any access check.
			con = getDefaultConnection(CLASS_ID, false);
		}
		catch (SQLException ex)
		{
			Logger.error(CLASS_ID, "Unable to get database connection", null);
			currentForm = ERROR_POPUP;
			hm.put(ERR_MSG, getResourceMsg(NO_DB_CONNECTION));

			return hm;
		}

		try
		{

			// Check for user access to the report
			reportAccessCheck(con, hm);

			Report report = getReportMetaData(con, Long.parseLong(hm.get(REPORT_ID).toString()));
			hm.put("REPORT", report);

			//validate parameter popup values
			Reportsgetparampopup.doValidateFormData(hm, report, this.req, this, con);

			Logger.debug(CLASS_ID, "-validateFormData-AFTER POP.VALIDATE ______err_msg... " + hm.get(ERR_MSG), null);

			//if the window is not an iframe and the report is not accessed in inline Infoport then enable js in hashmap
			if(!"IFRAME".equals(output_window) && !"infoport".equalsIgnoreCase(getStringParameterValue("output")))
			{
				hm.put("ENABLE_JS", hm);
			}

			// doValidateFormData must leave ERR_FLAG as a String; any value other than "false"
			// sends the user back to the popup.
			if(((String)hm.get("ERR_FLAG")).equals("false"))
			{
				//Fetch default template value to be used for the report's default output layout.
				templateName = getStringParameterValue("templ", "Default", 0);

				// apply the encoded parameter values, if any
				String parameters = (String) hm.get(PARAMETERS_FOR_REQ);
				// PARAMETERS_FOR_REQ was reset to blank above, so a value here can only come from
				// doValidateFormData.
				if (parameters != null && parameters.length() > 0)
					report.getParams().setParameterValues(parameters);

				buildReport(hm, report, con);

				currentForm = REPORT_DETAILS_POPUP;

				addZapletParams(hm);

				// Returning inside the try still runs the finally block, which returns the
				// connection.
				return hm;
			}
			else
			{
				//param validation failed; go back to the parameter popup
				Reportsgetparampopup.doProducePageData(hm, report, this, con);

				currentForm = PARAM_POPUP;

				if(! "IFRAME".equals(output_window))
					hm.put("DO_NOT_RESIZE",hm);

				hm.put("templatename",templateName);
			}

		}
		catch(ReportsrunException e)
		{
			 // Unlike producePageData, a ReportsrunException here always shows the error popup,
			 // even for iframe output.
			 currentForm = ERROR_POPUP;
			 if(! "IFRAME".equals(output_window))
					hm.put("DO_NOT_RESIZE",hm);

			loadErrorMessage(e.getErrorCode(), hm);

		}
		catch (SQLException sqle)
		{
			currentForm = ERROR_POPUP;
			manageErrorMessage(hm, ERR_LEVEL_ERROR,
							   getResourceMsg(ERR_MSG_ERROR));
			Logger.error(CLASS_ID, "SQLException... ", sqle);
		}
		catch (Exception e)
		{
			currentForm = ERROR_POPUP;
			manageErrorMessage(hm, ERR_LEVEL_ERROR,
							   getResourceMsg(ERR_MSG_ERROR));
			Logger.error(CLASS_ID, "Exception... ", e);
			Logger.error(CLASS_ID, "Display the error popup...", null);
		}
		finally
		{
			returnConnection(con);
		}


		if(hm != null)
		{
			Logger.debug(CLASS_ID, "-validateFormData- ______err_msg____... " + hm.get(ERR_MSG), null);
		}

		// Only the successful build path called addZapletParams; popup and error results return
		// without zaplet keys.
		return hm;
	}

	/**
	 * Traced: on an empty map the level becomes NONE; INFO then sets INFO and its message; a
	 * second INFO is ignored because the level is unchanged; ERROR replaces it; after that,
	 * nothing changes the message.
	 */
	public static void manageErrorMessage(HashMap inputMap, String inputLevel, String inputMsg)
	{

		if(inputMap.get("ERR_LEVEL") == null) {
			inputMap.put("ERR_LEVEL", Reportsstart.ERR_LEVEL_NONE);
		}

		String currentLevel = (String)inputMap.get("ERR_LEVEL");

		//replace the message only if no error is set yet and the level changes
		if(!currentLevel.equals(Reportsstart.ERR_LEVEL_ERROR) && !currentLevel.equals(inputLevel))
		{
			inputMap.put("ERR_LEVEL", inputLevel);
			inputMap.put(Reportsstart.ERR_MSG, inputMsg);
			Logger.debug(CLASS_ID, "--manageErrorMessage-- inputMsg " + inputMsg, null);
		}
	}

	/**
	 * True only when ERR_LEVEL is exactly ERROR; a missing level, NONE or INFO all give false.
	 */
	public static boolean isError(HashMap inputMap)
	{
		boolean isError = false;

		String currentLevel = (String)inputMap.get("ERR_LEVEL");

		if(currentLevel != null && currentLevel.equals(Reportsstart.ERR_LEVEL_ERROR))
		{
			isError = true;
		}
		return isError;
	}

    /**
     * For example, the details form with templateName "sales/q1.htmp" yields
     * "report/sales/q1.htmp", while "../x.htmp" is logged and the details template is kept.
     */
    String getTemplateName()
    {
		String template = "";

		switch(currentForm)
		{
			case REPORT_DETAILS_POPUP:
				template = Reportsstart.REPORT_DETAILS_TEMP;

				if(templateName == null || templateName.length() == 0 || "Default".equals(templateName)) {
					// Do nothing; use the default template
				}
				else if (!staysInReportsPath(templateName))
				{
					Logger.warning(CLASS_ID, "-getTemplateName-- template outside of " + Reportsstart.REPORTS_PATH + " ignored: " + templateName, null);
				}
				else
				{
					template = Reportsstart.REPORTS_PATH + templateName;
				}
				break;
			case PARAM_POPUP:
				template = Reportsstart.REPORT_PAR_POPUP_TEMP;
				break;
			case ERROR_POPUP:
				template = Reportsstart.REPORT_ERROR_TEMP;
				break;
			case INFOPORT_INLINE_DISABLED:
				template = Reportsstart.REPORT_IN_DISABLED_TEMP;
				break;
			default:
				Logger.error(CLASS_ID, "-getTemplateName-- illegal form type :" + currentForm, null);
				template = Reportsstart.REPORT_DETAILS_TEMP;
				break;
		}

		Logger.debug(CLASS_ID, "--getTemplateName-- Name of the template " + template, null);
		return template;
    }

    private static boolean staysInReportsPath(String name)
    {
		// Splits on both slash and backslash and rejects any segment that is ".." after trimming;
		// "a/ .. /b" is rejected, while "..a" passes.
		String[] segments = name.split("[/\\\\]");
		for (int i = 0; i < segments.length; i++)
		{
			if ("..".equals(segments[i].trim()))
				return false;
		}
		return true;
    }

    String getSubmitPage()
    {
      return("");
    }

    String getCancelPage()
    {
      return("lookatme");
    }

    String getExpiredPage()
    {
      return("Expiredpopup");
    }

    protected boolean needUniqueId()
    {
      return(true);
    }

    /**
     * The two branches set reqFromZaplet or reqNotFromZaplet and remove the other, so the map
     * holds at most one of them.
     */
    private void addZapletParams(HashMap data)
    {
		if (isRequestFromZapletEmail())
		{
			setUseWrapper(false);
			data.put("reqFromZaplet", data);
			data.remove("reqNotFromZaplet");
		}
		else
		{
			addResource(data, "label.zapletlink");
			addResource(data, "zaplet.objectName");
			addResource(data, "zaplet.subjectPrefix");

			// addto data report_id as the ZAPLET_ID and "ZAPLET_REPORT_EMAIL" as the ZAPLET TYPE
			data.put("ztype", "ZAPLET_REPORT_EMAIL");
			data.put("zObjectId", data.get(REPORT_ID));
			data.put("reportName", HttpUtils.toJavaString((String) data.get("REPORT_NAME")));

			String query = generateZapletHttpQuery(data);

			// Each replacement puts a single & in place of a return= or random= argument; for
			// example, "a=1&random=5" becomes "a=1&", and the trailing & is cut on the next line.
			query = query.replaceFirst("([?&]return=.*&)|([?&]return=.*)", "&");
			query = query.replaceFirst("([?&]random=.*&)|([?&]random=.*)", "&");
			data.put("qs", HttpUtils.toJavaString(HttpUtils.urlEncode(query.endsWith("&") ? query.substring(0, query.length() - 1) : query)));

			data.put("reqNotFromZaplet", data);
			data.remove("reqFromZaplet");
		}
    }

	/**
	 * Uses the union of argNames and the extra zaplet names, minus three excluded ones; the order
	 * follows HashSet iteration, so it is not fixed. A request value is preferred, the data map is
	 * the fallback, empty values are dropped, and nothing is encoded until the caller encodes the
	 * whole string.
	 */
	private String generateZapletHttpQuery(HashMap data)
	{
		Logger.debug(CLASS_ID, "Started constructing the Zaplet URL HTTP Params", null);
		String zapletParams[] = {"PARAMETERS_FOR_REQ",
				"pageu", "pagel", "nodeid", "instanceIdOverride", "params"};

		String zapletIgnoreRequestParams[] = {"COMPARE_OPTION", "SEARCH_COND", "ERR_MSG"};
		HashSet noZapletParamsSet = new HashSet(Arrays.asList(zapletIgnoreRequestParams));

		HashSet zapletParamsSet = new HashSet(argNames.length + zapletParams.length);
		zapletParamsSet.addAll(Arrays.asList(argNames));
		zapletParamsSet.addAll(Arrays.asList(zapletParams));

		StringBuffer sbQueryString = new StringBuffer();
		Iterator zapletParamsIter = zapletParamsSet.iterator();
		while (zapletParamsIter.hasNext())
		{
			String paramName = (String) zapletParamsIter.next();
			if (!noZapletParamsSet.contains(paramName))
			{
				String paramVal = getStringParameterValue(paramName);

				// fall back to the data map
				if(paramVal == null) {

					Object val = data.get(paramName);
					// Collections, maps and arrays are left out so only single values are written;
					// their toString would not form a parameter value.
					if(val instanceof Collection || val instanceof Map || val instanceof Object[]) {
						paramVal = null;
					}
					else {
						paramVal = (val == null ? null : val.toString());
					}
				}

				if (paramVal != null && paramVal.length() > 0)
				{
					sbQueryString.append(paramName).append('=');
					sbQueryString.append(paramVal).append('&');
				}
			}
		}

		String reportUrlQueryString = sbQueryString.toString();
		// Drops the separator left after the last pair; for example, "REPORT_ID=42&pagel=1&"
		// becomes "REPORT_ID=42&pagel=1".
		if (reportUrlQueryString.endsWith("&"))
			reportUrlQueryString = reportUrlQueryString.substring(0, reportUrlQueryString.length() - 1);
		Logger.debug(CLASS_ID, "Zaplet Query String for this report is: " + reportUrlQueryString, null);
		return reportUrlQueryString;
	}
}
