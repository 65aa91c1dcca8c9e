/*
 * Lists the application modules registered for the session's enterprise, for users with the
 * manage-companies responsibility. producePageData clears the session map, queries
 * si_register_application, and returns a list of moduleid/modulename maps together with their
 * count. A failed query records a not_connected error message instead. validateFormData does
 * nothing and returns null.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public final class Iup extends BaseFormProcessor
{

    static final String HV_ERROR = "error";

    /**
     * Returned by getAllowences as the responsibilities that allow access to this page.
     */
    static final Object[] ALLOWED_RESPS = new Object[]
        { ResponsibilitiesHelper.MANAGE_COMPANIES };

    static final String ERR_MSG_NOTCONNECTED = "not_connected";

    static final String HV_SEARCH_NAME = "SEARCH_NAME";

    private static final String CLASS_ID = "Iup";
    
    static final String DEPENDENCY_STR = "dependency_str";
    
    static final String DEPENDENCIES = "dependencies";

    private ScrollHelper scroller;

    int transaction_id = 0;
    
    /**
     * Static, so a single value is shared by every instance and request; each producePageData call
     * overwrites it with the modulename parameter, or DefaultAllModules when that parameter is
     * absent.
     */
    static String currentmodulename = "";
    
    public Iup()
    {
        setUseWrapper(true);
        scroller = new ScrollHelper(10, 5);
    }

    HashMap producePageData()
    {
        scroller.setPage(req);//getting the current page
        HashMap hv = getSessionData();
        hv.clear();
        hv.put("helppage","");
        hv.put("SYS_MNG","_on");
        currentmodulename=getStringParameterValue("modulename","DefaultAllModules",0);
        Connection conn = null;
        String module_id = "IUP";
        PreparedStatement manageModuleSt = null;
        ResultSet manageModulesRS = null;
        String repquery = "";
        int nomodules = 0;
        // A missing enterpriseid session value becomes the string "null", and parseInt then throws
        // NumberFormatException before the try block, so that case is not caught below.
        int enterpriseid = Integer.parseInt(String.valueOf(getSession().getValue("enterpriseid")));
        // module_desc is selected but never read; only the first two columns go into the list.
        repquery = "select module_id,module_name,module_desc from si_register_application where enterprise_id=" + enterpriseid;
        Logger.debug(CLASS_ID,"module query:"+repquery,null);
        final ArrayList manageModHv = new ArrayList();
        try
        {
            conn = getDefaultConnection(CLASS_ID,false);
            manageModuleSt = SQLHelper.prepareStatement(conn, repquery);
            if (manageModuleSt != null)
            {
                Logger.debug(CLASS_ID, "statement for module obtained...", null);
                manageModulesRS = SQLHelper.executeQuery(conn, manageModuleSt);
                while (manageModulesRS.next())
                {
                    // Always equals the size of manageModHv, so noofmodules matches the number of
                    // list entries.
                    nomodules++;
                    HashMap manageMdMap = new HashMap();
                    manageMdMap.put("moduleid", manageModulesRS.getString(1));
                    manageMdMap.put("modulename", manageModulesRS.getString(2));
                    manageModHv.add(manageMdMap);
                }
                SQLHelper.closeResultSet(manageModulesRS);
                SQLHelper.closeStatement(manageModuleSt);
                Logger.debug(CLASS_ID, "statement for module closed...", null);
            }            
        }
        catch (SQLException e)
        {
            Logger.error(CLASS_ID, "SQL Exception:" + e.getMessage(),null);
            // Both catch blocks store the same error message; any modules read before the failure
            // stay in the list.
            hv.put(HV_ERROR, getResourceMsg(ERR_MSG_NOTCONNECTED));
        }
        catch (Exception ex)
        {
            Logger.error(CLASS_ID, "Exception:" + ex.getMessage(),null);
            hv.put(HV_ERROR, getResourceMsg(ERR_MSG_NOTCONNECTED));
        }
        finally
        {
            // The result set and statement are closed again here so they are released on the error
            // path too, and the connection is always returned to its pool.
            try
            {
                SQLHelper.closeResultSet(manageModulesRS);
                SQLHelper.closeStatement(manageModuleSt);
                returnConnection(conn);
            }
            catch (Exception e)
            {
                Logger.error(CLASS_ID, "Exception: in finally:" + e.getMessage(), null);
            }
        }
        hv.put("allmodules", manageModHv);
        hv.put("noofmodules",nomodules+"");
	return hv;
    }

    HashMap validateFormData()
    {
        return null;
    }

    String getTemplateName()
    {
        return "iup_import_manage.htmp";
    }

    String getSubmitPage()
    {
        return "Iup";
    }

    String getCancelPage()
    {
        return "";
    }

    protected Object[] getAllowences()
    {
        return ALLOWED_RESPS;
    }
    
    
    private static final int IN = 0;

    private static final int OUT = 1;

    private static final int INOUT = 2;
    
}
