/*
 * Lists one user's infocenters, each joined to its hierarchy link if it has one, and lets the page
 * delete them through the UserObjectAdminHelper procedure and save edited display orders.
 * beginProducePage resolves the user from the request or session and computes infocenEnabled,
 * which getFieldDescriptors reads. It also chooses whether the page links back to user management
 * or to profile editing. endValidateForm calls update_infocen_disp_order once for each submitted
 * row, endProducePage numbers rows that lack a valid order, and getCancelLink picks the done link
 * from pages visited earlier.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.helper.managescreen.FieldDescriptor;
import com.fendatix.systemi.client.servlet.helper.managescreen.QueryExprBool;
import com.fendatix.systemi.client.servlet.helper.managescreen.QueryExprEq;
import com.fendatix.systemi.client.servlet.helper.managescreen.QueryExprOr;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.StoredProcException;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Manageinfocenters extends Manageservant {

    static final String CLASS_ID = "Manageinfocenters";
    static final String USR_NAME = "Username";

    private String userId = "";
    /**
     * Starts false; only beginProducePage sets it, and it decides whether the link in field 4
     * shows.
     */
    boolean infocenEnabled;

    public Manageinfocenters() {
        super();
        setUseWrapper(true);
    }

    String getTemplateName() {
        return "manage_infocenters.htm";
    }

    String getSubmitPage() {
        return "Manageinfocenters?Userid=" + userId;
    }

    String getCancelPage() {
        return null;
    }

    ScrollHelper getScroller() {
        return new ScrollHelper(10,5);
    }

    String getClassID() {
        return CLASS_ID;
    }

    /**
     * The Integer arguments line up with getBaseQuery's columns: 4 is default_infocenter_flag, 5
     * is hierarchial_flag and 7 is the child id or -1. Field 8, the display order box, therefore
     * shows for hierarchical infocenters and for those not linked as any parent's child.
     */
    FieldDescriptor[] getFieldDescriptors(Connection c) {
        return new FieldDescriptor[] {
            FieldDescriptor.create(1, CHECKBOX, 1, null, null),
            FieldDescriptor.create(2, NAME_LINK, -1, new QueryExprBool(true), "INFOCENTER_NAME"),
            FieldDescriptor.create(4, LINK, -1, new QueryExprBool(infocenEnabled), null),
            FieldDescriptor.create(5, FLAG, -1, new QueryExprEq(new Integer(4),"Y"), null),
            FieldDescriptor.create(6, FLAG, -1, new QueryExprEq(new Integer(5),"Y"), null),
            FieldDescriptor.create(7, LINK, -1, new QueryExprEq(new Integer(5),"Y"), null),
            FieldDescriptor.create(8, TEXT_FIELD, -1, new QueryExprOr(new QueryExprEq(new Integer(5),"Y"),new QueryExprEq(new Integer(7),"-1")), null)
        };
    }

    /**
     * The (+) outer join keeps infocenters with no hierarchy link, whose child id then reads -1; a
     * null display order also reads -1.
     */
    String getBaseQuery(Map persistent) {
        return "SELECT a.infocenter_id, a.infocenter_name, a.description, a.default_infocenter_flag, a.hierarchial_flag, nvl(a.display_order, -1) display_order, nvl(b.child_infocenter_id, -1)"
        + " FROM si_user_infocenter a, SI_HIERARCHIAL_INFOCENTERS b WHERE a.infocenter_id = b.child_infocenter_id (+) and a.user_id = "
        + sqlNumber(getUserId(persistent));
    }

    /**
     * In an Oracle ascending sort, null display orders come last; ties go to the most recently
     * updated row.
     */
    String getQueryOrderBy() {
        return " order by a.display_order asc, a.last_update_date desc";
    }

    /**
     * The action string itself is passed as the infocenter id for the delete procedure.
     */
    Map getProcMap(Connection c, String action, int i) {
        Map m = new HashMap();
        m.put("x_infocenter_id",action);
        return m;
    }

    String getProcName() {
        return UserObjectAdminHelper.infocenDeleteProcName;
    }

    String[] getParams() {
        return UserObjectAdminHelper.infocenDeleteParams;
    }

    int[][] getParamTypes() {
        return UserObjectAdminHelper.infocenDeleteParamTypes;
    }

    /**
     * Walks hiddenid_1_0, hiddenid_1_1 and so on, stopping at the first missing index, and saves
     * each row's DISPLAY_ORDER_8 value through update_infocen_disp_order.
     */
    void endValidateForm(Connection conn, Map persistentData) {
        //clear tabs and their children list
        InfocenterHelper.clearTabListFromSession(getSession());
        userId = getUserId(persistentData);

        String infocenterId = "";

        Map m;
        int i = 0;

        while ((infocenterId = getStringParameterValue(
                "hiddenid_1_" + i,
                null,
                0)) != null) {
            Logger.debug(CLASS_ID,"disp ord:" + getStringParameterValue("DISPLAY_ORDER_8_" + i,null,0),null);
            m = new HashMap();
            m.put("x_user_id", getUserId(persistentData));
            m.put("x_infocenter_id", infocenterId);
            m.put("x_display_order",getStringParameterValue("DISPLAY_ORDER_8_" + i,null,0));
            // A failed call stores its message in erroralert and the loop goes on, so only the
            // message from the last failure remains.
            try {
                SQLHelper.callStoredProcedure(
                        conn,
                        updateDispOrderProcName,
                        updateDispOrderParams,
                        updateDispOrderParamTypes,
                        (HashMap) m);
            } catch (StoredProcException e) {
                persistentData.put("erroralert",e.getMessage());
                Logger.error(getClassID(), "SP exception", e);
            }
            i++;
        }
    }

    Map beginProducePage(Connection conn, Map persistentData) {
        persistentData.put("USR_MNG","_on");

        userId = getStringParameterValue("Userid","",0);
        // Without a Userid parameter the session's userid is used, which this code casts to
        // Integer.
        if ("".equals(userId)) {
            userId = ((Integer) getSession().getValue("userid")).toString();
        }
        infocenEnabled = InfocenterHelper.getInfocenFlagForUser(conn,userId);

        Map m = new HashMap();
        Logger.debug(CLASS_ID, "storing user_id " + userId + " in result map", null);
        m.put("Userid",userId);
        m.put(":search_INFOCENTER_NAME", getStringParameterValue("search_INFOCENTER_NAME", "", 0));
        m.put(
                USR_NAME,
                SQLHelper.executeQuery(
                        conn,
                        "select user_name from si_users where user_id=" + sqlNumber(userId),
                        1,
                        ""));
        // The same map from applyUniqueId goes under mng_user or under edit_prf, depending on
        // whether the session's allowance grants MANAGE_USERS.
        HashMap uniq = new HashMap();
        BaseFormProcessor.applyUniqueId(uniq);

        //chech allowance and set link
        //ManageUsers or EditProfile
        Map allowance = (Map) getSession().getValue("allowance");
        if (allowance.get(ResponsibilitiesHelper.MANAGE_USERS) != null) {
            //manage users
            m.put("mng_user",uniq);
        } else {
            //edit prfl
            m.put("edit_prf",uniq);
        }

        return m;
    }

    /**
     * Gives rows whose display order is unparsable or below 1 the next numbers after the user's
     * stored maximum. Example: maximum 3 and orders "2", "-1", "x" become 2, 4 and 5.
     */
    void endProducePage(Connection conn, Map persistentData) {
        Logger.debug(CLASS_ID,"end produce page",null);
        if (persistentData.get("list") != null) {
            Map m;
            List lst = (ArrayList) persistentData.get("list");

            int disp = SQLHelper.executeQuery(
                    conn,
                    "select max(display_order) from si_user_infocenter where user_id = " + sqlNumber(getUserId(persistentData)),
                    1,1);
            for (int i = 0; i < lst.size(); i++) {
                m = (HashMap) lst.get(i);
                if (m.get("display_8") != null) {
                    m = (HashMap) m.get("display_8");
                    if (m.get("DISPLAY_ORDER") != null) {
                        int d = -1;
                        try {
                            d = Integer.parseInt((String) m.get("DISPLAY_ORDER"));
                            Logger.debug(CLASS_ID, "d:" + d, null);
                        } catch (NumberFormatException e) {
                        }
                        if (d < 1) {
                            m.put("DISPLAY_ORDER","" + (++disp));
                        }
                    }
                }
            }

        }

        // The done link is stored whether or not a list was present.
        persistentData.put(".donelink",getCancelLink(persistentData));
    }

    void beginValidateForm(Connection conn, Map persistentData) {
    }

    /**
     * Name, parameter names and types for the display-order update. The three entries match by
     * position, and the error entries carry 2 in the second slot where the inputs carry 0.
     */
    static String updateDispOrderProcName = "si_dashboard_sv.update_infocen_disp_order";
    static String[] updateDispOrderParams = {
            "x_user_id",
            "x_infocenter_id",
            "x_display_order",
            "x_error_code",
            "x_error_message" };
    static int[][] updateDispOrderParamTypes = {
            { Types.INTEGER, 0 },
            { Types.INTEGER, 0 },
            { Types.INTEGER, 0 },
            { Types.INTEGER, 2 },
            { Types.VARCHAR, 2 } };

    /**
     * Looks through visited-page entries 1 to 19 for the first Editprofile or Manageusers page and
     * returns its URL. Failing that, it names Manageusers when persistentData holds mng_user and
     * Editprofile otherwise.
     */
    String getCancelLink(Map persistentData) {
        for (int i = 1; i < 20; i++) {
            if (getVisitedInfo(i) != null) {
                if (getVisitedInfo(i).getServant().equals("Editprofile")
                        || getVisitedInfo(i).getServant().equals("Manageusers")) {
                    return getVisitedInfo(i).getUrl().toString();
                }
            }
        }
        return (persistentData.get("mng_user") != null ? "Manageusers" : "Editprofile");
    }

    /**
     * Prefers the Userid in persistentData; otherwise uses the session's userid, which must be an
     * Integer for this cast.
     */
    private String getUserId(Map m) {
        if (m != null) {
            String retval = (String) m.get("Userid");
            if (retval != null){
                return retval;
            }
        }
        return ((Integer) getSession().getValue("userid")).toString();
    }

    /**
     * Returns the value when it is a plain integer, otherwise the SQL literal null,
     * so that it can be placed into query text.
     */
    private static String sqlNumber(String value) {
        // For example "42" passes through, while "" or "4a" becomes null, so a query on such an id
        // finds no row.
        if (value != null && value.matches("-?\\d+")) {
            return value;
        }
        return "null";
    }

}
