/*
 * Inserts a new module record with a stored procedure and reports the result back to the form.
 * validateFormData fills a map with the posted name and description, the mode "INSERT" and the
 * enterprise and user ids from the session. It then binds that map to the procedure through the
 * parallel si_modules and si_modules_types arrays. It commits on a zero error code and returns
 * null, or it rolls back and returns the map with error tags.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

public class Createmodules extends BaseFormProcessor {       
    static final Object[] ALLOWED_RESPS = {ResponsibilitiesHelper.MANAGE_COMPANIES};
    
    protected Object[] getAllowences() {
        return ALLOWED_RESPS;
    }
    
    protected static String CLASS_ID="Createmodules";
    private final String X_MODE_INSERT="INSERT";

    public Createmodules() {
        setUseWrapper(true);
    }

    /**
     * Only sets the menu marker, so the create form always opens empty.
     */
    HashMap producePageData() {
        HashMap data = new HashMap();
        data.put("SYS_MNG", "_on");
        return data;
    }

    HashMap validateFormData() {
        HashMap data = new HashMap();
        int flag = 0;
        Connection con=null;
        CallableStatement cst=null;
        
        
        // mark the menu and reset the error tags
        data.put("APP_ADM", "_on");
        data.put("error_alert", "");
        data.put(".start_date_err", "");
        data.put(".end_date_err", "");
        // This branch only records the error messages and does not return. Control still goes on
        // to the procedure call, whose error code decides the result.
        if ((getStringParameterValue("module_name") == null)
                || (getStringParameterValue("module_name").equals(""))) {
            data.put("error_alert", getResource().getString("error_valid_module_name"));
            data.put(".module_name_err", getResource().getString("error_star"));
            flag = 0;
        }
              
        data.put("module_name", getStringParameterValue("module_name"));
        data.put("module_desc",getStringParameterValue("module_desc"));              
       //default values
        data.put("x_mode", X_MODE_INSERT);        
        data.put("enterprise_id", getSession().getValue("enterpriseid"));
        data.put("created_by", getSession().getValue("userid"));
        data.put("last_updated_by", getSession().getValue("userid"));               
        
        try
        {
	        con=getDefaultConnection(CLASS_ID,false);
	        cst= SQLHelper.prepareCallableStatement(con,si_modules,si_modules_types,
	                "call Si_iup_Sv.process_modules(?,?,?,?,?,?,?,?,?)",
	                data,false);
	        cst.execute();
	        // Positions 8 and 9 are the error_code and error_message OUT entries, the last two
	        // rows of si_modules_types.
	        int err=cst.getInt(8);
	        String errmsg=cst.getString(9);
	        Logger.debug(CLASS_ID,"The Proc Result In Modules Creation="+errmsg+" error code=="+err,null);
	        if(err!=0)
	        {
	        	// some error has occured, put the error message and the tagname to which
				// the message has to be printed in the reqHashMap.
				// do a rollback
				con.rollback();
				data.put("error_alert", errmsg);
	        	data.put(".module_name_err",getResource().getString("error_star"));
	        }
	        else
	        {
	        	con.commit();
	        	// A null result means success, matching Createmetrics.validateFormData when the
	        	// form is valid.
	        	data=null;
	        }
        }
        catch(SQLException e)
		{
			Logger.error(CLASS_ID,"SQL Exception:"+e.getMessage(),null);
			try
			{
				if(con!=null)
					con.rollback();
			}
			catch(SQLException re)
			{
				Logger.error(CLASS_ID,"SQL Exception on rollback:"+re.getMessage(),null);
			}
			data.put("error_alert", e.getMessage());
        	return data;
			}
		catch(Exception ex)
		{
			// Other exceptions are only logged, and the map goes back without the exception text
			// in error_alert.
			Logger.error(CLASS_ID,"Exception:"+ex.getMessage(),null);
        	return data;
        	}
		finally
		{
			// This runs on every path, including the returns inside the catch blocks, so the
			// statement is closed and the connection handed back.
			SQLHelper.closeStatement(cst);
			returnConnection(con);
		}
        
        return data;
    }

    String getTemplateName() {
        return "create_modules_template.htmp";
    }

    String getSubmitPage() {
        return "Registerapps";
    }

    // on the cancel, redirect to the application registration page
    String getCancelPage() {
            return "Registerapps";
    }

	/**
	 * Row i gives the SQL type and the mode flag for the i-th name in si_modules and the i-th
	 * placeholder, so the two arrays must stay the same length and order.
	 */
	private int[][] si_modules_types = { { java.sql.Types.VARCHAR, 0 },//x_mode
			{ java.sql.Types.INTEGER, 0 },//module_id
			{ java.sql.Types.INTEGER, 2 },//enterprise_id
			{ java.sql.Types.VARCHAR, 0 },//module_name
			{ java.sql.Types.VARCHAR, 0 },//module_desc
			{ java.sql.Types.INTEGER, 0 },//created_by
			{ java.sql.Types.INTEGER, 0 },//last_updated_by
			{ java.sql.Types.INTEGER, 2 },//error_code flag =2 means OUT Variable
			{ java.sql.Types.VARCHAR, 2 }//error_messgae flag =2 means OUT Variable
	};

	private String si_modules[] = { "x_mode",
									"module_id", 
									"enterprise_id",
									"module_name", 
									"module_desc", 
									"created_by", 
									"last_updated_by",									
									"error_code",
									"error_message" };
}
