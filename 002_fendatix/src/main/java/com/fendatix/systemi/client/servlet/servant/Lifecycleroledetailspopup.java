/*
 * Builds the data for a popup page that lists the user roles of the session's enterprise, passing
 * a search name to the role lookup and showing one page of rows at a time. The constructor marks
 * the processor as a popup and creates the ScrollHelper that producePageData then uses per
 * request. Each role's ACCESS_RIGHTS string is turned into marker entries for the page template,
 * and submit and cancel both lead to the same page.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.workflow.ui.Userroledefine;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

public class Lifecycleroledetailspopup
    extends BaseFormProcessor
{

    public Lifecycleroledetailspopup()
    {
        setPopup(true);
        scroller = new ScrollHelper(10, 5);
    }

    HashMap producePageData()
    {

        // The requested page is read from the request before any row is tested with
        // scroller.next().
        scroller.setPage(req);
        HashMap page_data = getSessionData();
        Connection conn = null;
        String errAlert = "";
        // err_alert starts empty so the key is always present, and is replaced only when an
        // exception is caught.
        page_data.put("err_alert", errAlert);
        // Defaults to an empty string when the parameter is absent; the value is echoed back into
        // the page data.
        String searchName = getStringParameterValue("SEARCH_NAME", "", 0);
        page_data.put("SEARCH_NAME", searchName);

        try
        {
            conn = getDefaultConnection("Lifecycleroledetailspopup", false);

            // The enterprise id comes from the session value "enterpriseid" parsed as an int; a
            // missing or non-numeric value throws and ends in the catch block.
            ArrayList listRoles = Userroledefine.getUserRoleList(conn, Integer.valueOf(getSession().getValue("enterpriseid").toString()).intValue(), searchName);
            ArrayList roleList = new ArrayList();
            int listCount = listRoles.size();
            // Every row passes through scroller.next() in list order, and only rows for which it
            // returns true are decorated and added to roleList.
            for(int i = 0; i < listCount; i++)
                if(scroller.next())
                {
                    HashMap hmData = (HashMap)listRoles.get(i);
                    // The row map from the lookup is changed in place, gaining a lowercase
                    // "rolename" copy of ROLE_NAME.
                    hmData.put("rolename", hmData.get("ROLE_NAME"));
                    String acc = "";
                    if(hmData.get("ACCESS_RIGHTS") != null)
                        acc = hmData.get("ACCESS_RIGHTS").toString();
                    // A null or empty ACCESS_RIGHTS adds no right keys; for "101", positions 1 and
                    // 3 are set, so only "create" and "viewannot" are added, and positions past 9
                    // are ignored.
                    if(acc.length() > 0)
                    {
                        // each position of ACCESS_RIGHTS is a flag; '1' grants the right at that position
                        for(int k = 0; k < acc.length(); k++)
                            if(acc.substring(k, k + 1).equals("1"))
                                switch(k + 1)
                                {
                                case 1:
                                    // The value is an empty map; only the presence of the key
                                    // carries the right.
                                    hmData.put("create", new HashMap());
                                    break;

                                case 2:
                                    hmData.put("viewdoc", new HashMap());
                                    break;

                                case 3:
                                    hmData.put("viewannot", new HashMap());
                                    break;

                                case 4:
                                    hmData.put("updatedoc", new HashMap());
                                    break;

                                case 5:
                                    hmData.put("writeannot", new HashMap());
                                    break;

                                case 6:
                                    hmData.put("print", new HashMap());
                                    break;

                                case 7:
                                    hmData.put("download", new HashMap());
                                    break;

                                case 8:
                                    hmData.put("viewanyannot", new HashMap());
                                    break;

                                case 9:
                                    hmData.put("writeanyannot", new HashMap());
                                    break;
                                }

                    }
                    triggerRowColor(hmData);
                    roleList.add(hmData);
                }

            page_data.put("rolelist", roleList);
            scroller.apply(page_data, "");
        }
        catch(Exception e)
        {
            // Any failure, including a failed connection or lookup, shows the ERROR_ALERT resource
            // text, and rolelist may then be missing.
            page_data.put("err_alert", getResource().getString("ERROR_ALERT"));
            Logger.error("Lifecycleroledetailspopup", (new StringBuffer("Exception: ")).append(e).toString(), e);
        }
        finally
        {
            // Runs on success and failure alike, so conn may still be null here.
            returnConnection(conn);
        }
        return page_data;
    }

    HashMap validateFormData()
    {
        return null;
    }

    String getTemplateName()
    {
        return "life_cycle_role_details.htmp";
    }

    String getSubmitPage()
    {
        return "Submitnclose";
    }

    String getCancelPage()
    {
        // Cancel resolves to the same page as submit.
        return getSubmitPage();
    }

    String getExpiredPage()
    {
        return "Expiredpopup";
    }

    private static final String CLASS_ID = "Lifecycleroledetailspopup";
    /**
     * These values are the 1-based positions in ACCESS_RIGHTS that the switch tests as literal
     * numbers.
     */
    static final int CREATE = 1;
    static final int VIEW_DOC = 2;
    static final int VIEW_ANNOT = 3;
    static final int UPDATE_DOC = 4;
    static final int WRITE_ANNOT = 5;
    static final int PRINT = 6;
    static final int READ_DOC = 7;
    static final int VIEW_ALL_ANNOT = 8;
    static final int WRITE_ALL_ANNOT = 9;
    private ScrollHelper scroller;
}
