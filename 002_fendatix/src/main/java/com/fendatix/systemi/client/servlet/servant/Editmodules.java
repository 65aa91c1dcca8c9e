/*
 * Edits the name and description of one registered module in the session's enterprise.
 * producePageData loads the current values by module_id for display, and validateFormData checks
 * that a name was given, then calls Si_iup_Sv.process_modules in UPDATE mode with values gathered
 * into a map. It commits when the procedure returns error code 0 and rolls back otherwise. Submit
 * and cancel both return to the Registerapps list with the search text and page.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

public class Editmodules extends BaseFormProcessor {
	protected static String CLASS_ID = "Editmodules" ;

	private static final String X_MODE_UPDATE = "UPDATE";
	static final Object[]  ALLOWED_RESPS =  {
                                                ResponsibilitiesHelper.MANAGE_COMPANIES
                                            };
	public Editmodules() { 
		setUseWrapper(true);
	}

	/**
	 * Parallel to si_modules: the n-th name is bound with the n-th type in the order of the nine
	 * placeholders, so both arrays must keep the same length and order. error_code and
	 * error_message are read back from positions 8 and 9.
	 */
	private int si_modules_types [][] =
	{{Types.VARCHAR,0},//x_mode
	{Types.INTEGER,0},//module_id
	{Types.INTEGER,2},//enterprise_id
	{Types.VARCHAR,0},//module_name
	{Types.VARCHAR,0},//module_desc
	{Types.INTEGER,0},//created_by
	{Types.INTEGER,0},//last_updated_by
	{Types.INTEGER,2},//error_code
	{Types.VARCHAR,2}};//error_message

	private String si_modules[] =
	{"x_mode","module_id","enterprise_id","module_name","module_desc","created_by","last_updated_by","error_code","error_message"};

	HashMap producePageData() {
		HashMap map = new HashMap();

		map.put("SYS_MNG", "_on");

		// The alert is set only when module_id is missing or the lookup throws; a valid id with no
		// matching row leaves name and description out of the map without an alert.
		map.put("error_alert", "");
		map.put(":search_name", getStringParameterValue("search_name")); 
		map.put("page",getStringParameterValue("page"));

		Connection connection=null;
		PreparedStatement pstatement=null;
		ResultSet rs=null;
		String query="";
		// module_id must be numeric: a NumberFormatException from parseInt is caught below
		// and shows the error alert.
		if(getStringParameterValue("module_id")!=null
				&& !"".equals(getStringParameterValue("module_id")) ) 
		{
			map.put("module_id",getStringParameterValue("module_id"));
			// The enterprise id from the session and the parsed module id are put into the query,
			// limiting the lookup to the user's enterprise.
			int enterpriseId=((Integer)getSession().getValue("enterpriseid")).intValue();
			try{
				connection=getDefaultConnection(CLASS_ID,false);
				int modId=Integer.parseInt(getStringParameterValue("module_id"));
				query="select module_id,module_name,module_desc" +
						" from SI_REGISTER_APPLICATION " +
						" where ENTERPRISE_ID="+enterpriseId+
						" and module_id="+modId+"";
				pstatement = SQLHelper.prepareStatement(connection, query);
				if(pstatement!=null){
					rs=SQLHelper.executeQuery(connection, pstatement);
					// Only the first row is used.
					if(rs.next()){
					map.put("module_name",rs.getString("module_name"));
					map.put("module_desc",rs.getString("module_desc"));
					}
				}

			}catch(SQLException e){
				Logger.error(CLASS_ID,"SQL Exception:"+e.getMessage(),null);
				map.put("error_alert",getResource().getString("error_alert"));
			}catch(Exception e){
				Logger.error(CLASS_ID,"Exception:"+e.getMessage(),null);
				map.put("error_alert",getResource().getString("error_alert"));
			}finally{
				returnConnection(connection);
				try{
					SQLHelper.closeResultSet(rs);
					SQLHelper.closeStatement(pstatement);
				}catch (Exception ex) {
					Logger.error(CLASS_ID,"Exception: in finally:"+ex.getMessage(),null);
				}

			}
		}else{
			map.put("error_alert", getResource().getString("error_alert"));
		}
		return map;
	}//function

	HashMap validateFormData() {

		// The map serves both as the procedure input and as the page data returned on failure.
		HashMap map = new HashMap();
		int errorCode = 0;
		Connection connection = null;
		CallableStatement cstmt = null;

		map.put("APP_ADM","_on");
		map.put("error_alert","");
		map.put(".start_date_err","" );
		map.put(".end_date_err","" );

		// A missing name sets the alert and the form is returned without the call below.
		if(getStringParameterValue("module_name")==null 
				|| "".equals(getStringParameterValue("module_name")))
		{
			map.put("error_alert",getResource().getString("error_valid_module_name"));

			map.put(".module_name_err",getResource().getString("error_star"));
		}
		// These entries are filled even when the name is missing, so the form comes back with what
		// was entered; created_by and last_updated_by both take the session user id.
		map.put("module_id",getStringParameterValue("module_id"));
		map.put("module_name",getStringParameterValue("module_name"));
		map.put("module_desc",getStringParameterValue("module_desc"));
		map.put("x_mode",X_MODE_UPDATE);
		map.put("enterprise_id" , getSession().getValue("enterpriseid"));
		map.put("created_by" , getSession().getValue("userid"));
		map.put("last_updated_by", getSession().getValue("userid"));
		if(map.containsKey(".module_name_err"))
			return map;

		try {
			connection = getDefaultConnection(CLASS_ID,false);
			cstmt =  SQLHelper.prepareCallableStatement(connection,
					si_modules,
					si_modules_types,
					"call Si_iup_Sv.process_modules(?,?,?,?,?,?,?,?,?)",
					map, 
					false);
			cstmt.execute();

			// Code 0 commits and sets map to null, which the method returns on success; any other
			// code rolls back and shows the procedure's own message.
			errorCode = cstmt.getInt(8);

			String result = cstmt.getString(9);
			Logger.debug(CLASS_ID,"The PROC RESULT IN Modules CREATION="+result+" error code=="+errorCode,null);
			if(errorCode!=0) {
				connection.rollback();
				map.put("error_alert",result);			
				map.put(".module_name_err",getResource().getString("error_star"));
			} else {
				connection.commit();
				map = null;
			}

		} catch(SQLException e) {
			Logger.error(CLASS_ID,"SQL Exception:"+e.getMessage(),null);
			try {
				if(connection!=null) connection.rollback();
			} catch(SQLException ex) {
				Logger.error(CLASS_ID,"SQL Exception in rollback:"+ex.getMessage(),null);
			}
			map.put("error_alert",getResource().getString("error_alert"));
			return map;
		}catch(Exception e){
			Logger.error(CLASS_ID,"Exception:"+e.getMessage(),null);
			return map;
		}finally{

			// Runs on every path, including the returns inside the catch blocks, so the statement
			// is closed and the connection returned.
			SQLHelper.closeStatement(cstmt);
			returnConnection(connection);
		}
		return map;
	}

	String getTemplateName() {
		return "module_edit_template.htmp";
	}

	/**
	 * Missing search_name and page default to empty and 1; for example page 3 with no search gives
	 * Registerapps?&search1=&page=3.
	 */
	String getSubmitPage() {

		String search_name = "";
		String page="1";
		if(getStringParameterValue("search_name")!=null)
	  		search_name = getStringParameterValue("search_name");

		if(getStringParameterValue("page")!=null)
  			page = getStringParameterValue("page");

		return "Registerapps?&search1="+search_name + "&page="+page;
	}

	String getCancelPage() {
		return getSubmitPage();
	}

	protected Object[] getAllowences() {
        return ALLOWED_RESPS;
    }
}
