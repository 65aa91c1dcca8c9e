/*
 * Loads and updates one list-of-values name record for the current enterprise. producePageData
 * reads the lov_id request parameter, queries MS_QS_LOV_NAMES_V for that id and enterprise, and
 * returns a page map with the name, type, description, editable flag, formatted dates and the
 * count of its values. validateFormData copies the submitted fields into a map and checks the id,
 * the dates and the session's developer flag. Only when every check passes does it call
 * SI_MULTIORG_SV.process_qs_lov_name in UPDATE mode through the parallel lov_params and
 * lov_paramtypes arrays. getSubmitPage and getCancelPage both point back to the Managelovs list,
 * keeping the search text and page.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.StoredProcException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;

public class Editlovnames extends BaseFormProcessor
{

	protected static String CLASS_ID = "Editlovnames";
	private static final String X_MODE_UPDATE = "UPDATE";
	private static final String procName = "SI_MULTIORG_SV.process_qs_lov_name";
	/** The parameter data types for the stored procedure that updates a lov
	*/
	private int[][] lov_paramtypes =
	{
		{ Types.VARCHAR,0},                  // x_mode
		{ Types.VARCHAR,0},                   // lov_name
		{ Types.INTEGER,2},                   // lov_id
		{ Types.VARCHAR,0},                   // lov_desc
		{ Types.VARCHAR,0},                   // lov_type
		{ Types.VARCHAR,0},                   // lov_editable
        { Types.INTEGER,0},                   // ent_id
		{ Types.DATE,0},                      // start date
 		{ Types.DATE,0},                      // end date
        { Types.INTEGER,0},                   // created by
        { Types.INTEGER,0},                   // last_updated by
		{ Types.VARCHAR,0},                   // xml
        { Types.VARCHAR,0},                   // comments
		{ Types.INTEGER,2},                   // error code
		{ Types.VARCHAR,2}                    // error message
	};
    /** The parameter data sources
	*/
	private String[] lov_params =
	{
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

	public Editlovnames()
	{
		setUseWrapper(true);
	}


	/**
	 * Returns the page map. A missing or empty lov_id sets error_alert and returns before any
	 * database access. When no row matches the id and enterprise, the map keeps only the keys set
	 * before the query.
	 */
	HashMap producePageData()
	{
		HashMap ret_hash = new HashMap();
		ret_hash.put("erroralert", "");
		ret_hash.put("APP_ADM","_on");
		Connection dbconn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
	    int lov_id=0;

        int enterpriseid= ((Integer) getSession().getValue("enterpriseid")).intValue();
		ret_hash.put(":search_name",getStringParameterValue("search_name"));
		ret_hash.put("page",getStringParameterValue("page"));
		ret_hash.put("canedit",getStringParameterValue("edit"));
		if(getStringParameterValue("lov_id")==null || getStringParameterValue("lov_id").equals(""))
			{

			 ret_hash.put("error_alert",getResource().getString("error_alert"));
			return ret_hash;
			}
		DateConverter conv = DateConvFactory.getInstance("DATE_ONLY");
		try
		{
			// A non-numeric lov_id throws NumberFormatException here, and the general handler
			// below catches it and sets error_alert. The parsed int is what gets concatenated into
			// the query, together with the session enterprise id.
			lov_id=Integer.parseInt(getStringParameterValue("lov_id"));
			ret_hash.put("lov_id", ""+lov_id);
			dbconn = getDefaultConnection(CLASS_ID,false);
		
			// The subquery counts the rows in ms_qs_list_of_values that share the lov_id and
			// returns the count as lov_count.
			String query_string = "SELECT a.lov_id,a.LOV_NAME, a.DESCRIPTION, a.LOV_TYPE,a.LOV_EDITABLE, a.START_DATE, a.END_DATE,  (SELECT COUNT(lov_id) FROM ms_qs_list_of_values b WHERE a.lov_id=b.lov_id) lov_count " +
						 " FROM MS_QS_LOV_NAMES_V a where  a.LOV_ID="+lov_id+" and a.enterprise_id="+enterpriseid;
			stmt = SQLHelper.prepareStatement(dbconn,query_string);

			if(stmt != null)
			{
				rs = SQLHelper.executeQuery(dbconn,stmt);
				if(rs.next())
				{
					ret_hash.put("lov_name",rs.getString("LOV_NAME"));
                    ret_hash.put("lov_type",rs.getString("LOV_TYPE"));
					ret_hash.put("lov_desc",rs.getString("DESCRIPTION"));
					// Dates go through the DATE_ONLY converter with the start and end prefixes to
					// produce the .start_date and .end_date entries.
					ret_hash.put(".start_date",conv.dateToHtml(rs.getTimestamp("START_DATE"),"start"));
                    ret_hash.put(".end_date",conv.dateToHtml(rs.getTimestamp("END_DATE"),"end"));
                    ret_hash.put("lov_editable",rs.getString("LOV_EDITABLE"));

					ret_hash.put("lov_count",rs.getString("lov_count"));


				}

							}


		}
		catch(SQLException ex)
		{
			Logger.error(CLASS_ID,"SQL Exception:"+ex.getMessage(),null);
			ret_hash.put("error_alert",getResource().getString("error_alert"));
			return ret_hash;
		}
		catch(Exception e)
		{
			Logger.error(CLASS_ID,"Exception:"+e.getMessage(),null);
			ret_hash.put("error_alert",getResource().getString("error_alert"));
			return ret_hash;
		}
		finally
		{
			// Runs on every exit from the try, including the returns inside the catches, so the
			// result set, statement and connection are released.
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
			returnConnection(dbconn);
		}

		return ret_hash;
	}



	/**
	 * Returns null when the update succeeds and the filled map otherwise. number_check_failed
	 * tracks every failed check, not just numeric ones. Each failing check overwrites error_alert,
	 * so only the last message reaches the page.
	 */
	HashMap validateFormData()
    {
		HashMap ret_hash = new HashMap();

		Connection conn = null;
		boolean number_check_failed = false;
	 	ret_hash.put("APP_ADM","_on");
		ret_hash.put("error_alert","");
		ret_hash.put(".lov_name_err","");
		ret_hash.put(".start_date_err","");
		ret_hash.put(".end_date_err","");
		ret_hash.put("x_mode",X_MODE_UPDATE);
		ret_hash.put("lov_id",getStringParameterValue("lov_id"));
		ret_hash.put("lov_name",getStringParameterValue("lov_name"));
		ret_hash.put("lov_desc",getStringParameterValue("lov_desc"));
		ret_hash.put("lov_type",getStringParameterValue("lov_type"));
		ret_hash.put("lov_editable",getStringParameterValue("lov_editable"));
        // ent_id and last_updated_by come from the session, not the form, and are stored under the
        // keys that lov_params names as procedure inputs.
        ret_hash.put("ent_id",getSession().getValue("enterpriseid"));
		ret_hash.put("last_updated_by",getSession().getValue("userid"));
		ret_hash.put("canedit",getStringParameterValue("canedit"));


	if(getStringParameterValue("lov_id")==null || getStringParameterValue("lov_id").equals(""))
		{
			ret_hash.put("error_alert",getResource().getString("error_valid_lov_name"));
			ret_hash.put(".lov_name_err",getResource().getString("error_star"));
			number_check_failed = true;
		}

		ret_hash.put("start_DAY",getStringParameterValue("start_DAY"));
		ret_hash.put("start_MONTH",getStringParameterValue("start_MONTH"));
		ret_hash.put("start_YEAR",getStringParameterValue("start_YEAR"));

        Date start_date=null;
		Date end_date=null;
		DateConverter conv = DateConvFactory.getInstance("DATE_ONLY");
		conv.dateToHtml(".start_date","start",ret_hash);
		// fieldsToDate builds the start date from the day, month and year fields. A null result is
		// treated as an error, so a start date is always required.
		start_date = conv.fieldsToDate("start_DAY","start_MONTH","start_YEAR",req,ret_hash);
		if(start_date == null)
		{
			ret_hash.put("error_alert",getResource().getString("error_start_date"));
			ret_hash.put(".start_date_err",getResource().getString("error_star"));
			number_check_failed = true;
		}
		else
		{
			Logger.debug(CLASS_ID,"start date="+start_date,null);
		}

		ret_hash.put("end_MONTH",getStringParameterValue("end_MONTH"));
	    ret_hash.put("end_DAY",getStringParameterValue("end_DAY"));
		ret_hash.put("end_YEAR",getStringParameterValue("end_YEAR"));
		 DateConverter conv2 = DateConvFactory.getInstance("DATE_ONLY");
		// When all three end fields are empty, the end date is optional: it stays null and a blank
		// end date is rendered. Otherwise the fields must parse just as the start date does.
		if(getStringParameterValue("end_MONTH").equals("") && getStringParameterValue("end_DAY").equals("") && getStringParameterValue("end_YEAR").equals(""))
		{
           ret_hash.put(".end_date",conv2.dateToHtml(null,"end"));
			Logger.debug(CLASS_ID,"no ending date...",null);

		}
		else
		{
			conv2.dateToHtml(".end_date","end",ret_hash);
			end_date = conv2.fieldsToDate("end_DAY","end_MONTH","end_YEAR",req,ret_hash);
			if(end_date == null)
			{
				ret_hash.put("error_alert",getResource().getString("error_valid_date"));
				ret_hash.put(".end_date_err",getResource().getString("error_star"));
				number_check_failed = true;
			}
			else
			{
				Logger.debug(CLASS_ID,"end date="+end_date,null);
			}
		 }
		 
		// A session flag of N stops here with error_invalid_user, before the date order check and
		// the procedure call. A missing flag lets the update continue.
		if(getSession().getValue("application_developer") != null &&  getSession().getValue("application_developer").equals("N") )
				{
				   ret_hash.put("error_alert",getResource().getString("error_invalid_user"));
			 	  return ret_hash;
				}
				 

		// The Date objects go into the map under the start_date and end_date keys that lov_params
		// names for the procedure; end_date may be null.
		ret_hash.put("start_date",start_date);
	 	ret_hash.put("end_date",end_date);


		if(start_date != null && end_date != null)
		{
			// Only a start later than the end fails. Equal dates pass because compareTo returns 0,
			// while start 10 March and end 1 March gives a positive result and marks both fields.
			if (start_date.compareTo(end_date) > 0)
			{

				ret_hash.put("error_alert",getResource().getString("error_date_mismatch"));
				ret_hash.put(".end_date_err",getResource().getString("error_star"));
				ret_hash.put(".start_date_err",getResource().getString("error_star"));
				number_check_failed = true;
			}
		}

		// Any failed check returns before a connection is taken.
		if (number_check_failed)
		return ret_hash;
		try
		{
			conn=getDefaultConnection(CLASS_ID,false);
			// lov_params and lov_paramtypes are matched index by index, 15 entries each, so adding
			// or reordering a parameter means changing both arrays in step.
			SQLHelper.callStoredProcedure(conn,procName,lov_params,lov_paramtypes,ret_hash,false);
		}
		catch(StoredProcException e)
		{

		Logger.debug(CLASS_ID,"StoredProcException Exception in update"+e.getMessage(),null);
		// Any failure of the call keeps the form on screen with error_alert set.
		ret_hash.put("error_alert",e.getMessage());
		number_check_failed = true;
		}
		catch(SQLException e)
		    {
	     		Logger.error(CLASS_ID,"SQL Exception:"+e.getMessage(),null);
			ret_hash.put("error_alert",getResource().getString("error_alert"));
			number_check_failed = true;
		}
		catch(Exception e)
		{
		    Logger.error(CLASS_ID,"Exception:"+e.getMessage(),null);
			ret_hash.put("error_alert",getResource().getString("error_alert"));
			number_check_failed = true;
		}
		finally
		{
		// The connection is returned whether the call succeeded or threw.
		returnConnection(conn);
		}

		if (number_check_failed)
			return ret_hash;

		return null;
	}





		String getTemplateName()
    {
	    return "lov_edit_lovnames_template.htmp";
    }

	/**
	 * Builds the return URL from search_name and page, defaulting to an empty search and page 1.
	 * For example, search_name abc with no page gives Managelovs?search1=abc&page=1.
	 */
	String getSubmitPage()
	{
		String search_val = "";
		String page_val = "1";

		if(getStringParameterValue("search_name") != null)
			{
			  search_val = getStringParameterValue("search_name");
			}
		if(getStringParameterValue("page") != null)
			{
			  page_val = getStringParameterValue("page");
			}
		return "Managelovs?search1="+search_val+"&page="+page_val;
	}

	String getCancelPage()
	{
		// Cancel returns to the same list position as submit.
		return getSubmitPage();
	}

	/**
	 * Returns the ALLOWED_RESPS array from Appsetup, so this screen shares whatever that class
	 * allows.
	 */
	protected Object[] getAllowences()
	{
		return Appsetup.ALLOWED_RESPS;
	}
}
