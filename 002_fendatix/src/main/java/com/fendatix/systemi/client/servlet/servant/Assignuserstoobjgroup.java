/*
 * Serves a form that shows which users belong to an object group and lets an administrator add or
 * remove them. producePageData builds two paged lists from the database: users already in the
 * group, and active enterprise users not in it. It marks as checked the rows whose ids the session
 * remembers. validateFormData merges the checkboxes posted for the current page into those session
 * id lists; a search or produce action only rebuilds the page, a scroll saves the lists and
 * rebuilds, and any other action removes the checked assigned users and adds the checked available
 * ones. The searchm and pagem values are carried along so the submit page returns to the same
 * search and page of the management list.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.StoredProcException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Responsible for assigning and removing user and object group association.
 */
public final class Assignuserstoobjgroup extends BaseFormProcessor {
    /**
     * Tag for every log line and the name passed when a pooled connection is taken.
     */
    static final String CLASS_ID = "Assignuserstoobjgroup";

    static final String SEARCH = "search";

    static final String PAGE = "page";

    static final String REMOVE = "remove";

    static final String ADD = "add";

    static final String ASSIGNED_LIST = "assigned_list";

    static final String AVAIL_LIST = "avail_list";

    static final String USR_NAME = "username";

    static final String LAST_NAME = "lastname";

    static final String FIRST_NAME = "firstname";

    static final String USR_ID = "userid";

    /**
     * Checkbox parameter prefixes, each followed by _k for the k-th row on the page; the parameter
     * is present only when that row is checked.
     */
    static final String USR_ID_ADD = "userid_add";

    static final String USR_ID_REMOVE = "userid_remove";

    static final String ENT_ID = "entid";

    static final String OBJ_GROUP_NAME = "groupname";

    static final String OBJ_NAME = "objname";

    static final String OBJ_TYPE = "objtype";

    static final String OBJ_ID = "objid";

    /**
     * Pages the assigned-users list; scrollerl pages the available-users list.
     */
    ScrollHelper scrolleru;

    ScrollHelper scrollerl;

    static final String PAGE_U = "pageu";

    static final String PAGE_L = "pagel";

    static final String SCROLL = "scroll";

    /**
     * Request parameter naming the action: search, produce or scroll, with any other value treated
     * as the add/remove submit.
     */
    static final String ACT_FLG = "act";

    /**
     * Session keys for the checked user ids of the available (l) and assigned (u) lists, kept
     * while the user scrolls between pages.
     */
    static final String ID_LIST_L = "idlist_l";

    static final String ID_LIST_U = "idlist_u";

    static final String CHECKED = "checked";

    static final String PRODUCE = "produce";

    static final String NUM = "num";

    /**
     * Parameter prefixes whose _k variant carries the user id shown in row k, so posted checkboxes
     * can be matched back to ids.
     */
    static final String USR_ID_L = "useridl";

    static final String USR_ID_U = "useridu";

    /**
     * Paging state of the calling management page, passed through to getSubmitPage.
     */
    static final String SEARCH_M = "searchm";

    static final String PAGE_M = "pagem";

    static final String ALERT_MSG = "alertmsg";

    public Assignuserstoobjgroup() {
        setUseWrapper(true);

        // One helper per list, told apart by the "u" and "l" suffix.
        scrolleru = new ScrollHelper(4, 5, "u");
        scrollerl = new ScrollHelper(4, 5, "l");
    }

    /**
     * Builds the map the template renders, from the request and session, and returns that same
     * session map.
     */
    HashMap producePageData() {
        HashMap hm = getSessionData();

        hm.put(SEARCH_M, getStringParameterValue(SEARCH_M, "", 0));
        hm.put(PAGE_M, getStringParameterValue(PAGE_M, "", 0));

        // Unless scrolling, all session state is dropped, including the remembered checked ids, so
        // a new search or first display starts with nothing checked.
        if (!getStringParameterValue(ACT_FLG, "", 0).equals(SCROLL)) {
            hm.clear();
        }

        // Both are null unless the map survived a scroll that stored them in validateFormData.
        final ArrayList idListU = (ArrayList) hm.get(ID_LIST_U);
        final ArrayList idListL = (ArrayList) hm.get(ID_LIST_L);

        scrolleru.setPage(req);
        scrollerl.setPage(req);

        // Put again because the clear above may have removed them.
        hm.put(SEARCH_M, getStringParameterValue(SEARCH_M, "", 0));
        hm.put(PAGE_M, getStringParameterValue(PAGE_M, "", 0));

        Connection conn = null;

        try {
            // A failure is only logged and leaves conn null; the queries below then run with it
            // and any exception is caught further down.
            conn = getDefaultConnection(CLASS_ID, false);
        } catch (Exception e) {
            Logger.error(CLASS_ID, "exception obtaining connection.." + e, null);
        }

        final String objGroupId = getStringParameterValue("groupid", "", 0);

        applyGroupName(hm, conn, objGroupId);

        final String entId = String.valueOf(getSession().getValue("enterpriseid"));
        // Users type '*' as a wildcard and SQL LIKE needs '%', so "ad*" becomes "ad%"; the links
        // built below turn it back.
        final String search = getStringParameterValue(SEARCH, "", 0).replace('*', '%');

        hm.put("groupid", objGroupId);
        hm.put(SEARCH, search);
        hm.put("USR_MNG", "_on");

        scrolleru.setPage(req);
        scrollerl.setPage(req);

        final ArrayList ual = new ArrayList();
        final ArrayList uul = new ArrayList();

        try {
            String query = "";

            // the group id comes from the request, so it is quoted as a literal
            query = "select u.user_name, u.last_name, u.first_name, u.user_id from "
                    +"SI_OBJECT_GROUP_USERS o, si_users u where o.object_group_id='"
                    + SQLHelper.stringQuote(objGroupId) + "' and o.user_id=u.user_id order by o.last_update_date desc";

            log("query:" + query);

            SQLHelper.executeQuery(conn, query, new ResultHandler() {
                public void handle(ResultSet rs) throws SQLException {
                    // num counts only rows kept for the current page, giving 0, 1, 2… in step with
                    // the useridu_k and userid_remove_k names that validateFormData reads back.
                    int num = 0;

                    while (rs.next()) {
                        // Check the assigned users list, scroll through all the records in this list
                        if (scrolleru.next()) {
                            final HashMap row = new HashMap();
                            row.put(USR_NAME, rs.getString(1));
                            row.put(LAST_NAME, rs.getString(2));
                            row.put(FIRST_NAME, rs.getString(3));
                            row.put(USR_ID, rs.getInt(4) + "");
                            row.put(NUM, num + "");

                            // Ids are remembered as strings, so the int column is turned into a
                            // string before the lookup.
                            if (idListU != null && idListU.contains(rs.getInt(4) + "")) {
                                row.put(CHECKED, CHECKED);
                            }

                            triggerRowColor(row);

                            ual.add(row);

                            num = num + 1;
                        }
                    }
                }
            });

            // Resets the alternating row shading so the second list starts its colors afresh.
            setDarkRowColor(false);

            // Available users are those of the session's enterprise whose start date has passed,
            // whose end date is absent or in the future, and who are not already in this group.
            query = "select u.user_name, u.last_name, u.first_name, u.user_id from si_users u where u.enterprise_id="
                    + entId
                    + " and (u.start_date <= sysdate and (u.end_date is null"
                    + " or u.end_date > sysdate))"
                    + " and not exists (select 1 from SI_OBJECT_GROUP_USERS o"
                    + " where o.user_id = u.user_id"
                    + " and o.object_group_id='" + SQLHelper.stringQuote(objGroupId) + "')";

            // The name filter applies only to a non-empty search, comparing upper-cased values so
            // the match ignores case.
            if (!search.equals("")) {
                query = query + " and upper(u.user_name) like '"
                        + SQLHelper.stringQuote(search.toUpperCase()) + "'";
            }

            query = query + " order by u.creation_date desc";

            log("query:" + query);

            SQLHelper.executeQuery(conn, query, new ResultHandler() {
                public void handle(ResultSet rs) throws SQLException {
                    int num = 0;

                    while (rs.next()) {
                        if (scrollerl.next()) {
                            final HashMap row = new HashMap();
                            row.put(USR_NAME, rs.getString(1));
                            row.put(LAST_NAME, rs.getString(2));
                            row.put(FIRST_NAME, rs.getString(3));
                            row.put(USR_ID, rs.getInt(4) + "");

                            if (idListL != null && idListL.contains(rs.getInt(4) + "")) {
                                row.put(CHECKED, CHECKED);
                            }

                            row.put(NUM, num + "");

                            triggerRowColor(row);

                            uul.add(row);

                            num = num + 1;
                        }
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(CLASS_ID, "exception occured:" + e, null);
            // The page still gets both lists, holding whatever rows were read before the failure.
            hm.put("erroralert", e.toString());
        } finally {
            if (conn != null) {
                returnConnection(conn);
            }
        }

        hm.put(ASSIGNED_LIST, ual);
        hm.put(AVAIL_LIST, uul);

        // Each helper is applied with the other one passed in, and its links carry the group id
        // and the search with '%' turned back into '*'.
        ScrollHelper[] others = new ScrollHelper[1];
        others[0] = scrollerl;

        scrolleru.apply(hm, "&groupid="
                + getStringParameterValue("groupid", "", 0) + "&"
                + SEARCH + "="
                + getStringParameterValue(SEARCH, "", 0).replace('%', '*'),
                others);

        others[0] = scrolleru;

        scrollerl.apply(hm, "&groupid="
                + getStringParameterValue("groupid", "", 0) + "&"
                + SEARCH + "="
                + getStringParameterValue(SEARCH, "", 0).replace('%', '*'),
                others);

        return hm;
    }

    /**
     * Returns the session map when the page must be shown again; returns null only when add and
     * remove finished with no refusal and no exception.
     */
    HashMap validateFormData() {
        final HashMap hm = getSessionData();

        if (getStringParameterValue(ACT_FLG, "", 0).equals(SEARCH)
                || getStringParameterValue(ACT_FLG, "", 0).equals(PRODUCE)) {
            producePageData();

            return hm;
        } else {
            String curr = "";
            ArrayList idListU = new ArrayList();
            ArrayList idListL = new ArrayList();

            if (hm.get(ID_LIST_U) != null) {
                idListU = (ArrayList) hm.get(ID_LIST_U);
            }

            if (hm.get(ID_LIST_L) != null) {
                idListL = (ArrayList) hm.get(ID_LIST_L);
            }

            int k = 0;

            // Reads rows 0, 1, 2… until useridu_k is absent, so row numbers must be contiguous;
            // for example, if useridu_0=7 arrives without userid_remove_0, 7 leaves the list, and
            // if useridu_1=9 arrives with userid_remove_1, 9 joins it. Ids from other pages stay
            // untouched.
            while ((curr = getStringParameterValue(USR_ID_U + "_" + k, null, 0)) != null) {
                if (getStringParameterValue(USR_ID_REMOVE + "_" + k, null, 0) != null) {
                    // Add the user id to the list
                    if (!idListU.contains(curr)) {
                        idListU.add(curr);
                    }
                } else {
                    // Remove the user id from the list if the user is not checked now
                    final int index = idListU.indexOf(curr);

                    // is the user currently in this list?
                    if (index != -1) {
                        // if so remove it
                        idListU.remove(index);
                    }
                }

                k = k + 1;
            }

            k = 0;

            while ((curr = getStringParameterValue(USR_ID_L + "_" + k, null, 0)) != null) {
                if (getStringParameterValue(USR_ID_ADD + "_" + k, null, 0) != null) {
                    // Add the user id to the list
                    if (!idListL.contains(curr))
                        idListL.add(curr);
                } else {
                    // Remove the user id from the list if the user is not checked now
                    final int index = idListL.indexOf(curr);

                    // is the user currently in this list?
                    if (index != -1) {
                        // if so remove it
                        idListL.remove(index);
                    }
                }

                k = k + 1;
            }

            // Scrolling only stores the merged selections and redraws; nothing is written to the
            // database.
            if (getStringParameterValue(ACT_FLG, "", 0).equals(SCROLL)) {
                hm.put(ID_LIST_L, idListL);
                hm.put(ID_LIST_U, idListU);

                producePageData();

                return hm;
            }

            final String objGrpId = getStringParameterValue("groupid", "", 0);

            // Add & Remove pressed
            Connection conn = null;

            try {
                conn = getDefaultConnection(CLASS_ID, false);
                int m = 0;

                // remove the users checked in the 1st list
                for (m = 0; m < idListU.size(); m++) {
                    // Removals run first and are not undone if some additions are refused later.
                    UserObjectAdminHelper.removeUserFromGroup(conn, objGrpId,
                            (String) idListU.get(m), String.valueOf(getSession().getValue(
                                    "enterpriseid")));
                }

                Logger.debug(CLASS_ID, "idlistl size:" + idListL.size(), null);

                // now, assign users found in the 2nd list
                boolean addSucc = true;
                // Collects what the access check reports; if it is non-empty after the loop, the
                // result becomes an alert instead of a finish.
                final ArrayList noAccessList = new ArrayList();

                // Check if the user has access to all the objects in this object group
                for (m = 0; m < idListL.size(); m++) {
                    addSucc = UserObjectAdminHelper.checkObjectsAccessForUser(conn, objGrpId,
                            (String) idListL.get(m), noAccessList);

                    // Only users who pass the access check and are not already in a user group of
                    // this object group are assigned; the session's own userid is passed as the
                    // assigning user.
                    if (addSucc) {
                        Logger.debug(CLASS_ID, "user has access:" + (String) idListL.get(m), null);

                        // Check whether this user already exists in a user group of this object group
                        if (!UserObjectAdminHelper.isUserExistsInUsrGrpOfObjGrp(conn, objGrpId,
                                (String) idListL.get(m))) {
                            // Assign this user if he has access to the all objects in this group
                            UserObjectAdminHelper.assignUserToGroup(conn, objGrpId,
                                    (String) idListL.get(m), String.valueOf((Integer) getSession().getValue(
                                            "userid")));
                        }
                    }
                }

                // The refused entries go into the session for the alert display, while the
                // removals and accepted additions above are already done; returning the map shows
                // the page again with alertmsg set.
                if (noAccessList.size() > 0) {
                    getSession().putValue("noaccesslist", noAccessList);
                    hm.put(ALERT_MSG, "error");

                    return hm;
                }

            } catch (StoredProcException spe) {
                // Any failure is shown as erroralert and the page is shown again; changes already
                // made in the loops stay made.
                Logger.error(CLASS_ID, "stored proc exception occured:" + spe, null);
                hm.put("erroralert", spe.toString());

                return hm;
            } catch (Exception e) {
                Logger.error(CLASS_ID, "exception occured:" + e, null);
                hm.put("erroralert", e.toString());

                return hm;
            } finally {
                if (conn != null) {
                    returnConnection(conn);
                }
            }
        }

        // Reached after add and remove finish without refusals.
        return null;
    }

    String getTemplateName() {
        return "assign_users_to_objgroup.htm";
    }

    /**
     * Returns to the management page at the search and page it came from, so searchm "ab" and
     * pagem "2" give "Manageuserobjectgroups?&search=ab&page=2".
     */
    String getSubmitPage() {
        return "Manageuserobjectgroups?&" + SEARCH + "="
                + getStringParameterValue(SEARCH_M, "", 0)
                + "&"
                + PAGE
                + "="
                + getStringParameterValue(PAGE_M, "", 0);
    }

    String getCancelPage() {
        return "Manageuserobjectgroups";
    }

    /**
     * Looks up the group's name by id and stores it under groupname for the template heading.
     */
    public void applyGroupName(HashMap hm, Connection cn, String objectGroupId) {
        hm.put(OBJ_GROUP_NAME, SQLHelper.executeQuery(cn,
                "select object_group_name from si_object_groups where object_group_id='"
                        + SQLHelper.stringQuote(objectGroupId) + "'", 1, ""));
    }

    /**
     * Debug output tagged with CLASS_ID and prefixed "-> ".
     */
    static void log(String str) {
        Logger.debug(CLASS_ID, "-> " + str, null);
    }

    // Responsibilities allowed to use this page
    static final Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_USERS };

    /**
     * Only holders of the MANAGE_USERS responsibility are allowed to use this page.
     */
    protected Object[] getAllowences() {
        return ALLOWED_RESPS;
    }
}
