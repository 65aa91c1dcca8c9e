/*
 * Builds the data for a popup that lists the email actions a lifecycle stage can pick.
 * producePageData stores the stage name and ids, then queries the enterprise's actions whose
 * ACTION_TYPE lookup meaning is 'Email' or 'Template Email', optionally filtered by name. It
 * appends a 'none' row with id -1 and walks the list through the scroller to build the page rows
 * and the first, last and total counters. validateFormData reruns producePageData only when
 * submit_flag is "produce".
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * A popup listing the email actions that can be chosen for a lifecycle stage.
 */
public class Appremailactions extends BaseFormProcessor
{

    private static final String CLASS_ID = Appremailactions.class.getSimpleName();

    static final String HV_SEARCH_NAME = "SEARCH_NAME";

    static final String ERR_NO_ACTIONS = "no_email_actions";
    static final String ERR_NO_CONN = "no_connection";

    /**
     * Created once per instance in the constructor and reused on every call: producePageData sets
     * it from the request before counting rows and applies it to the session at the end.
     */
    private ScrollHelper scroller;

    public Appremailactions()
    {
        super();
        setPopup(true);
        scroller = new ScrollHelper(10, 5);
    }

    HashMap producePageData()
    {
        // The scroller must be set from the current request before any next() call, so the loop
        // below counts against this request's page.
        scroller.setPage(req);
        HashMap currentSession = getSessionData();
        Connection conn = null;
        try
        {
            conn = getDefaultConnection(CLASS_ID, false);
            // Without a connection the page shows only the ERR_NO_CONN alert; the finally block
            // still runs on this early return.
            if (conn == null)
            {
                currentSession.put("erroralert", getResource().getString(ERR_NO_CONN));
                return currentSession;
            }

            // Both ids default to "-1" when absent and are passed as they are to
            // Apprlifecyclestageedit.getLCStageName to look up the stage's display name.
            String stage_id = getStringParameterValue("stageid", "-1", false);
            String lifecycle_id = getStringParameterValue("lifecycleid", "-1", false);
            
            String stage_name = Apprlifecyclestageedit.getLCStageName(conn, lifecycle_id, stage_id);
            currentSession.put("stagename", stage_name);
            currentSession.put("lifecycleid", lifecycle_id);
            currentSession.put("stageid", stage_id);
            
            String search_name = getStringParameterValue(HV_SEARCH_NAME, "", false);
            currentSession.put(HV_SEARCH_NAME, search_name); // for search

            final Vector temp_v = new Vector();

            // The action types come from a subquery on si_lookups rows of type 'ACTION_TYPE'; the
            // name filter is added only when search_name is non-empty, compared case-insensitively
            // with LIKE, and ORDER BY 1 sorts by ACTION_NAME.
            String qlStr = "SELECT ACTION_NAME, ACTION_ID, DESCRIPTION  FROM SI_ACTIONS  WHERE ENTERPRISE_ID = "
            + getSession().getValue("enterpriseid").toString() + " and ACTION_TYPE in ("
            + "select lookup_code from si_lookups where lookup_type =  'ACTION_TYPE' and ("
            + "meaning = 'Email' or  meaning= 'Template Email'))"
            + ((search_name.length() == 0) ? "" : (" AND UPPER(ACTION_NAME) LIKE UPPER('"
            + SQLHelper.stringQuote(search_name) + "')")) + " ORDER BY 1";
            
            Logger.debug(CLASS_ID, "all email actions qlStr: " + qlStr, null);
            final ArrayList results = new ArrayList();
            // Columns are read by position, so the SELECT order (name, id, description) must match
            // the three keys stored here.
            SQLHelper.executeQuery(conn, qlStr, new ResultHandler()
            {
                public void handle(ResultSet rs) throws SQLException
                {
                    while (rs.next())
                    {
                        HashMap r = new HashMap();
                        r.put("ACTION_NAME", rs.getString(1));
                        r.put("ACTION_ID", rs.getString(2));
                        r.put("DESCRIPTION", rs.getString(3));

                        results.add(r);
                    }
                }
            });

            // add line item 'none' - at the end

            HashMap noAction = new HashMap();
            // Appended after the query, so 'none' is always the last row and is paged and counted
            // in the total like any action; its empty description gives an empty short_desc.
            noAction.put("ACTION_NAME", getResource().getString("none"));
            noAction.put("ACTION_ID", "-1");
            noAction.put("DESCRIPTION", "");
            results.add(noAction);
            currentSession.put("nonameinfolet", getResource().getString("none"));

            int totalSize = 0;

            ArrayList actions = new ArrayList();
            int initRX = 0;
            int finalRX = 0;

            boolean bRXR = false;
            // Every row raises totalSize, but only rows the scroller accepts become page rows.
            // initRX keeps the 1-based position of the first accepted row and finalRX that of the
            // last. For example, if rows 11 to 20 of 25 are accepted, initnum is 11, finalnum is
            // 20 and total is 25.
            for (int i = 0; i < results.size(); i++)
            {
                totalSize++;

                if (scroller.next())
                {
                    if (bRXR == false)
                    {
                        initRX = totalSize;
                        bRXR = true;
                    }

                    HashMap update_action_map = new HashMap();
                    HashMap action_map = (HashMap) results.get(i);
                    update_action_map.put("action_id", action_map.get("ACTION_ID"));
                    update_action_map.put("action_name", action_map.get("ACTION_NAME"));

                    String desc = "";
                    String short_desc = "";
                    if (action_map.get("DESCRIPTION") != null)
                    {
                        desc = action_map.get("DESCRIPTION").toString().trim();
                    }

                    short_desc = desc;
                    // short_desc is cut from the trimmed raw text before rolloverString changes
                    // desc; a 40-character description becomes its first 36 characters plus "...".
                    if (desc.length() > 36)
                    {
                        short_desc = desc.substring(0, 36) + "...";
                    }
                    desc = EscapeHelper.rolloverString(desc);

                    update_action_map.put("short_desc", short_desc);
                    update_action_map.put("desc", desc);

                    triggerRowColor(update_action_map);

                    actions.add(update_action_map);
                    finalRX = totalSize;
                }
            }

            temp_v.addElement("" + initRX);
            temp_v.addElement("" + finalRX);
            temp_v.addElement("" + totalSize);

            currentSession.put("action_list", actions);

            // temp_v always holds exactly three entries here, since they were added just above.
            if (temp_v.size() == 3)
            {
                currentSession.put("total", temp_v.get(2));
                currentSession.put("initnum", temp_v.get(0));
                currentSession.put("finalnum", temp_v.get(1));
            }

            scroller.apply(currentSession);
        }
        catch (Exception e)
        {
            Logger.error(CLASS_ID, "Exception: " + e, e);
        }
        finally
        {
            // Runs on the early return, on success and after a logged exception alike.
            returnConnection(conn);
        }
        return currentSession;
    }

    HashMap validateFormData()
    {
        SessionHelper currentSession = getSessionData();
        String hv_submit_flag = getStringParameterValue("submit_flag");
        // Any other submit_flag value, including none, returns null without building page data.
        if ("produce".equals(hv_submit_flag))
        {
            producePageData();
            return currentSession;
        }
        return null;
    }

    String getTemplateName()
    {
        return "appr_email_actions.htmp";
    }

    String getSubmitPage()
    {
        return "";
    }

    String getCancelPage()
    {
        return getSubmitPage();
    }

    protected Object[] getAllowences()
    {
        return Appsetup.ALLOWED_RESPS;
    }

}
