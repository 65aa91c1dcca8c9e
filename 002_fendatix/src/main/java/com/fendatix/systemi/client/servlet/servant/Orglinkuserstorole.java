/*
 * Lets a user assign users to one organisation-role pair. producePageData splits the enterprise's
 * candidate users into an assigned list and an available list. Each list has its own search text
 * and its own ScrollHelper. On the first request the assigned set is read from the database and
 * stored in the session under ORGNL_USERS; later requests rebuild it from the posted
 * assigned_users values and apply the add or remove action. validateFormData saves checkbox state
 * and redraws the form for view-only actions. Any other action deletes and inserts through one
 * stored procedure, then commits once.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.StoredProcException;
import com.fendatix.util.HttpUtils;
import com.fendatix.workflow.ui.SQLMisc;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class Orglinkuserstorole extends BaseFormProcessor {
    static final String CLASS_ID = "Orglinkuserstorole";

    static final String SEARCH_R = "searchr";
    static final String SEARCH_L = "searchl";
    static final String PAGE = "page";
    static final String ORG_ROLE_ID = "orgroleid";
    static final String ROLE_NAME = "rolename";
    static final String ORG_NAME = "orgname";
    static final String REMOVE = "remove";
    static final String ADD = "add";

    static final String ASSIGNED_LIST = "assigned_list";
    static final String AVAIL_LIST = "avail_list";

    /**
     * Session key for a map from each user id assigned when the page first opened to a parameter
     * map holding x_user_id. removeusersFromrole reuses those maps as DELETE parameters, and
     * validateFormData skips inserting any id already in it.
     */
    static final String ORGNL_USERS = "orginal list of users";
    static final String USER_CONCAT_USERNAME = "user_concat_username";
    static final String USER_CONCAT_NAME = "user_concat_name";
    static final String USER_ID = "userid";
    /**
     * Per-row request parameter prefixes. validateFormData appends _0, _1, and so on, and stops at
     * the first missing index, so rows must be numbered from 0 without gaps.
     */
    static final String USER_ID_L = "userid_l";
    static final String USER_ID_R = "userid_r";
    static final String USER_ID_ADD = "userid_add";
    static final String USER_ID_REMOVE = "userid_remove";

    static final String ENT_ID = "entid";
    /**
     * The left scroller pages the available list and the right scroller pages the assigned list.
     * They are instance fields, repositioned from the request on every producePageData call.
     */
    ScrollHelper scrollerl;
    ScrollHelper scrollerr;
    static final String SCROLL_L = "scrollbarl";
    static final String SCROLL_R = "scrollbarr";
    static final String ACT_FLG = "act";
    /**
     * Session keys for ticked ids. The left list holds available users marked for adding and the
     * right list holds assigned users marked for removal; both persist across scroll requests so
     * ticks on other pages survive.
     */
    static final String ID_LIST_L = "idlist_l";
    static final String ID_LIST_R = "idlist_r";

    static final String CHECKED = "checked";
    static final String SELECTED = "selected";
    static final String PRODUCE = "produce";
    static final String NUM = "num";

    static final String SEARCH_M1 = "searchm1";
    static final String SEARCH_M2 = "searchm2";
    static final String PAGE_M = "pagem";

    static final String PAGE_R = "pager";
    static final String PAGE_L = "pagel";

    static final String ALERT_MSG = "alertmsg";
    static final String CURR_ASSIGNED_LIST = "curr_assigned_list";
    static final String ASSIGNED_USERS = "assigned_users";

    /**
     * One stored procedure serves both INSERT and DELETE, chosen by x_mode. Its nine placeholders
     * match params and paramTypes by position, so output 8 is the error code and output 9 is the
     * message read after execute.
     */
    static String procName = "call SI_MULTIORG_SV.process_user_org_role(?,?,?,?,?,?,?,?,?)";
    static String[] params = {"x_mode", "x_org_role_id", "x_user_id", "x_created_by", "x_last_updated_by",
        "x_comments", "x_xml", "x_error_code", "x_error_message"};
    // {sql type, direction: 0 = in, 2 = out}
    public static int[][] paramTypes = new int[][]{
    /*x_mode */{Types.VARCHAR, 0},
            /*x_org_role_id */{Types.INTEGER, 0},
            /*x_user_id */{Types.INTEGER, 0},
            /*x_created_by */{Types.INTEGER, 0},
            /*x_last_updated_by */{Types.INTEGER, 0},
            /*x_comments */{Types.VARCHAR, 0},
            /*x_xml */{Types.VARCHAR, 0},
            /*x_error_code */{Types.INTEGER, 2},
            /*x_error_message */{Types.VARCHAR, 2}};

    /**
     * Each instance creates its own pair of scrollers.
     */
    public Orglinkuserstorole() {
        setUseWrapper(true);
        scrollerl = new ScrollHelper(10, 5, "l");
        scrollerr = new ScrollHelper(10, 5, "r");
    }

    /**
     * Builds the page model in the session map and returns that map. ASSIGNED_LIST and AVAIL_LIST
     * hold only the rows that match their list's search and fall on the current page;
     * CURR_ASSIGNED_LIST holds every assigned row that the availability view returned.
     */
    HashMap producePageData() {
        HashMap tempHash = getSessionData();
        boolean firstTime = false;
        // Any action other than these seven counts as a first visit, so session state from an
        // earlier visit (ticks, the original set, stored lists) is cleared before this role is
        // loaded.
        if (!getStringParameterValue(ACT_FLG, "", 0).equals(ADD)
                && (!getStringParameterValue(ACT_FLG, "", 0).equals(REMOVE))
                && (!getStringParameterValue(ACT_FLG, "", 0).equals(SCROLL_L))
                && (!getStringParameterValue(ACT_FLG, "", 0).equals(SCROLL_R))
                && (!getStringParameterValue(ACT_FLG, "", 0).equals(SEARCH_R))
                && (!getStringParameterValue(ACT_FLG, "", 0).equals(SEARCH_L))
                && (!getStringParameterValue(ACT_FLG, "", 0).equals(PRODUCE))) {
            firstTime = true;
            tempHash.clear();
            tempHash.put("APP_ADM", "_on");
        }

        // These values go into the model so the page can post them back; getSubmitPage reads the
        // same names from the request to build the return link.
        tempHash.put(SEARCH_M1, getStringParameterValue(SEARCH_M1, "", 0));
        tempHash.put(SEARCH_M2, getStringParameterValue(SEARCH_M2, "", 0));
        tempHash.put(PAGE_M, getStringParameterValue(PAGE_M, "", 0));
        tempHash.put(PAGE_R, getStringParameterValue(PAGE_R, "", 0));
        tempHash.put(PAGE_L, getStringParameterValue(PAGE_L, "", 0));

        // Both scrollers must be positioned before any next() call in the loop below.
        scrollerl.setPage(req);
        scrollerr.setPage(req);

        // These are the tick lists saved by validateFormData; they are null until a list has been
        // saved, which the row loop checks before use.
        ArrayList idlistr = (ArrayList) tempHash.get(ID_LIST_R);
        ArrayList idlistl = (ArrayList) tempHash.get(ID_LIST_L);

        Connection con = null;
        try {
            con = getDefaultConnection(CLASS_ID, false);
        } catch (Exception e) {
            Logger.error(CLASS_ID, "exception obtaining connection.." + e, e);
        }
        String org_role_id = getStringParameterValue(ORG_ROLE_ID, "-1", 0);
        tempHash.put(ORG_ROLE_ID, org_role_id);
        tempHash.put(ROLE_NAME, getStringParameterValue(ROLE_NAME, "-1", 0));
        tempHash.put(ORG_NAME, getStringParameterValue(ORG_NAME, "-1", 0));
        String ent_id = String.valueOf(getSession().getValue("enterpriseid"));
        String search1 = getStringParameterValue(SEARCH_R, "", 0);
        String search2 = getStringParameterValue(SEARCH_L, "", 0);

        tempHash.put(SEARCH_R, search1);
        tempHash.put(SEARCH_L, search2);

        final ArrayList assigned_list = new ArrayList();  //all assigned userids
        final ArrayList avai_list = new ArrayList();  // all avail userids
        final List avai_rows = new ArrayList();     //  only the elements in the currently displayed page of the available list
        List assigned_rows = new ArrayList();
        List currAssignedList = new ArrayList();
        String query = "";
        final HashMap orgRelations = new HashMap();

        // If Long.parseLong rejects the id, the NumberFormatException skips every query and the
        // row building below; the catch logs it and both lists render empty.
        try {
            // only a numeric id may go into the query text
            Long.parseLong(org_role_id.trim());
            // order by 2 sorts on USER_NAME, the second selected column.
            query = "select USER_ID, USER_NAME,NAME from SI_AVAILABLE_USER_ORG_ROLES_V where ENTERPRISE_ID=" + ent_id +
                    " and ORG_ROLE_ID=" + org_role_id + " order by 2";
            // Each row becomes one map that is later reused as the display row for whichever list
            // it lands in.
            SQLHelper.executeQuery(con, query, new ResultHandler() {
                public void handle(ResultSet rs) throws SQLException {
                    while (rs.next()) {
                        HashMap tempAvaiList = new HashMap();
                        tempAvaiList.put(USER_ID, rs.getString(1));
                        tempAvaiList.put(USER_CONCAT_USERNAME, rs.getString(2));
                        tempAvaiList.put(USER_CONCAT_NAME, rs.getString(3));
                        avai_list.add(tempAvaiList);
                    }
                }
            });

            // On later requests the assigned set is whatever the page posted as assigned_users,
            // adjusted by the current action.
            if (firstTime == false) {
                log("not first time, get assigned list from hidden param..");

                if (getStringParameterValues(ASSIGNED_USERS) != null) {
                    String[] assignedCat = getStringParameterValues(ASSIGNED_USERS);
                    log("num of assigned cats:" + assignedCat.length);
                    for (int i = 0; i < assignedCat.length; i++)
                        assigned_list.add(assignedCat[i]);
                }
                // ADD appends every ticked available id, including ticks made on other pages, then
                // clears those ticks.
                if (getStringParameterValue(ACT_FLG, "", 0).equals(ADD)) {
                    for (int i = 0; i < idlistl.size(); i++)
                        assigned_list.add((String) idlistl.get(i));
                    idlistl.clear();
                }
                if (getStringParameterValue(ACT_FLG, "", 0).equals(REMOVE)) {
                    // The cast to String selects List.remove(Object), so the first equal id is
                    // removed rather than the value being taken as an index.
                    for (int i = 0; i < idlistr.size(); i++)
                        assigned_list.remove((String) idlistr.get(i));
                    idlistr.clear();
                }
            } else {
                // The database assignment becomes both the working list and the ORGNL_USERS
                // baseline that a later submit compares against.
                String query1 = "select USER_ID from SI_USER_ORG_ROLES_V where ENTERPRISE_ID=" + ent_id +
                        " and ORG_ROLE_ID  = " + org_role_id;
                log("first time, assigned list query:" + query1);
                SQLHelper.executeQuery(con, query1, new ResultHandler() {
                    public void handle(ResultSet rs) throws SQLException {
                        while (rs.next()) {
                            assigned_list.add(rs.getString(1));
                            HashMap tempAssignedUsers = new HashMap();
                            tempAssignedUsers.put("x_user_id", rs.getString(1));
                            orgRelations.put(rs.getString(1), tempAssignedUsers);
                        }
                    }
                });
                tempHash.put(ORGNL_USERS, orgRelations);
            }

            int count1 = 0;
            int count2 = 0;
            String idstr = "";
            String userid = "";
            boolean rightListColor = false;
            boolean leftListColor = false;

            // Only users returned by the availability view are placed; an assigned id that the
            // view does not return appears in neither list.
            for (int i = 0; i < avai_list.size(); i++) {
                HashMap temp = (HashMap) avai_list.get(i);
                String avai_item = (String) temp.get(USER_ID);
                String concat = (String) temp.get(USER_CONCAT_NAME);
                String username = (String) temp.get(USER_CONCAT_USERNAME);

                // Example: assigned_list is ["7"]. User 7 is tested against search1 for the right
                // list, and every other user is tested against search2 for the left list.
                boolean isAssignedList = existsInList(assigned_list, avai_item);

                if (isAssignedList) {
                    // The search is checked before next(), so a row that does not match uses up no
                    // slot on the right page.
                    if (doesSearchMatch(search1, username) && scrollerr.next()) {
                        // Stripes alternate within each list separately, because the flag flips
                        // only for rows actually shown in that list.
                        setDarkRowColor(rightListColor);
                        triggerRowColor(temp);
                        rightListColor = !rightListColor;
                        temp.put(SELECTED, "N");
                        if (idlistr != null) {
                            if (idlistr.contains(avai_item))
                                temp.put(CHECKED, "checked");
                        }
                        // NUM counts from 0 within each list on the current page.
                        temp.put(NUM, "" + count1);
                        assigned_rows.add(temp);
                        count1++;
                    }
                    // Recorded even when the row fails the search or falls off the page, so
                    // CURR_ASSIGNED_LIST holds the whole assigned set from the view.
                    currAssignedList.add(temp);
                } else {
                    if (doesSearchMatch(search2, username) && scrollerl.next()) {
                        setDarkRowColor(leftListColor);
                        triggerRowColor(temp);
                        leftListColor = !leftListColor;
                        temp.put(SELECTED, "N");
                        if (idlistl != null) {
                            if (idlistl.contains(avai_item))
                                temp.put(CHECKED, "checked");
                        }
                        temp.put(NUM, "" + count2);
                        avai_rows.add(temp);
                        count2++;
                    }
                }
            }

        } catch (Exception e) {
            Logger.error(CLASS_ID, "exception occured:" + e, e);
        } finally {
            if (con != null)
                returnConnection(con);
        }

        tempHash.put(ASSIGNED_LIST, assigned_rows);
        tempHash.put(AVAIL_LIST, avai_rows);
        tempHash.put(CURR_ASSIGNED_LIST, currAssignedList);

        // Each scroller is applied with the other passed in, reusing one array slot; the right
        // scroller is applied first, then the left.
        ScrollHelper[] otherScrollers = new ScrollHelper[1];
        otherScrollers[0] = scrollerl;
        scrollerr.apply(tempHash, "", otherScrollers);
        otherScrollers[0] = scrollerr;
        scrollerl.apply(tempHash, "", otherScrollers);

        return tempHash;
    }

    /**
     * Returns the session map to redisplay the form, with erroralert set if the save failed.
     * Returns null once the changes are committed.
     */
    HashMap validateFormData() {
        HashMap tempHash = getSessionData();
        // Search and produce actions need no tick collection; the page is simply rebuilt from the
        // current parameters.
        if (getStringParameterValue(ACT_FLG, "", 0).equals(SEARCH_R)
                || getStringParameterValue(ACT_FLG, "", 0).equals(SEARCH_L)
                || getStringParameterValue(ACT_FLG, "", 0).equals(PRODUCE)) {

            producePageData();
            return tempHash;
        }

        String userid = "";
        ArrayList idlistr = new ArrayList();
        ArrayList idlistl = new ArrayList();
        int i = 0;

        // Saved tick lists are updated in place, so ticks for rows not shown in this request are
        // kept.
        if (tempHash.get(ID_LIST_R) != null)
            idlistr = (ArrayList) tempHash.get(ID_LIST_R);
        if (tempHash.get(ID_LIST_L) != null)
            idlistl = (ArrayList) tempHash.get(ID_LIST_L);

        //first collect all ids from remove list
        while ((userid = getStringParameterValue(USER_ID_R + "_" + i, null, 0)) != null) {
            if (getStringParameterValue(USER_ID_REMOVE + "_" + i, null, 0) != null) {
                if (!idlistr.contains(userid))
                    idlistr.add(userid);
            } else {
                int index = idlistr.indexOf(userid);
                if (index != -1)
                    idlistr.remove(index);
            }
            i++;
        }
        //next  collect all ids from left list
        i = 0;
        // Same scheme for the left list, using userid_add_i as the tick.
        while ((userid = getStringParameterValue(USER_ID_L + "_" + i, null, 0)) != null) {
            if (getStringParameterValue(USER_ID_ADD + "_" + i, null, 0) != null) {
                if (!idlistl.contains(userid))
                    idlistl.add(userid);
            } else {
                int index = idlistl.indexOf(userid);
                if (index != -1)
                    idlistl.remove(index);
            }
            i++;
        }

        Logger.debug(CLASS_ID, "idlistr size:" + idlistr.size(), null);
        Logger.debug(CLASS_ID, "idlistl size:" + idlistl.size(), null);

        // These actions only change the view, so the ticks are saved and the page is rebuilt
        // without writing to the database.
        if (getStringParameterValue(ACT_FLG, "", 0).equals(SCROLL_L)
                || getStringParameterValue(ACT_FLG, "", 0).equals(SCROLL_R)
                || getStringParameterValue(ACT_FLG, "", 0).equals(ADD)
                || getStringParameterValue(ACT_FLG, "", 0).equals(REMOVE)) {

            tempHash.put(ID_LIST_L, idlistl);
            tempHash.put(ID_LIST_R, idlistr);

            producePageData();
            return tempHash;
        }

        String org_role_id = getStringParameterValue(ORG_ROLE_ID, "", 0);

        boolean processed = false;
        Connection con = null;

        try {
            con = getDefaultConnection(CLASS_ID, false);

            // Deletions run first, then inserts, all on one connection. The commit below runs only
            // after every call has succeeded; a failing call rolls back before it throws.
            processed = removeusersFromrole(con, tempHash, org_role_id);

            if (processed) {
                //for the  users assigned-> each of them
                if (getStringParameterValues(ASSIGNED_USERS) != null) {

                    String[] newusers = getStringParameterValues(ASSIGNED_USERS);
                    HashMap tempHash1 = new HashMap();
                    if (tempHash.get(ORGNL_USERS) != null)
                        tempHash1 = (HashMap) tempHash.get(ORGNL_USERS);
                    // Only ids missing from the original set are inserted. Example: original {5,7}
                    // and posted {7,9}: 5 was deleted above, 7 is left alone, and only 9 is
                    // inserted.
                    for (i = 0; i < newusers.length; i++) {
                        if (!tempHash1.containsKey(newusers[i])) {
                            // The session's Integer userid is recorded as both creator and last
                            // updater.
                            assignusersTorole(con, org_role_id, newusers[i], String.valueOf((Integer) getSession().getValue(USER_ID)));
                        }
                    }
                }
                con.commit();
            }
        } catch (StoredProcException se) {
            Logger.error(CLASS_ID, "stored proc exception occured:" + se, se);
            tempHash.put("erroralert", HttpUtils.toJavaString(se.toString()));
            return tempHash;
        } catch (Exception e) {
            Logger.error(CLASS_ID, "exception occured:" + e, e);
            tempHash.put("erroralert", getResource().getString("error_alert"));
            return tempHash;
        } finally {
            if (con != null)
                returnConnection(con);
        }
        return null;
    }

    String getTemplateName() {
        return "org_link_users_to_role_template.htmp";
    }

    /**
     * Builds the link back to the org-role pair list with both search texts URL-encoded; page
     * defaults to 1 when pagem is absent.
     */
    String getSubmitPage() {
        String page = "1";
        String encodedname1 = "";
        String encodedname2 = "";

        if (getStringParameterValue(SEARCH_M1) != null)
            encodedname1 = HttpUtils.urlEncode(getStringParameterValue(SEARCH_M1));
        if (getStringParameterValue(SEARCH_M2) != null)
            encodedname2 = HttpUtils.urlEncode(getStringParameterValue(SEARCH_M2));
        if (getStringParameterValue(PAGE_M) != null)
            page = getStringParameterValue(PAGE_M);

        return ("Manageorgrolepairs?search1=" + encodedname1
                + "&search2=" + encodedname2 + "&page=" + page);
    }

    String getCancelPage() {
        return getSubmitPage();
    }

    static void log(String message) {
        Logger.debug(CLASS_ID, "-> " + message, null);
    }

    /**
     * Inserts one user into the org-role pair by calling the procedure in INSERT mode. A non-zero
     * error code rolls the connection back and throws the procedure's message. Any other failure
     * is logged and rethrown as StoredProcException, and the statement is closed in every case.
     */
    void assignusersTorole(Connection con, String org_role_id, String userid, String mod_user_id) throws StoredProcException {
        CallableStatement cstmt = null;

        try {
            HashMap tempUser = new HashMap();
            tempUser.put("x_org_role_id", org_role_id);
            tempUser.put("x_user_id", userid);
            tempUser.put("x_mode", "INSERT");
            tempUser.put("x_created_by", mod_user_id);
            tempUser.put("x_last_updated_by", mod_user_id);

            log("ORG ROLE ======" + org_role_id);
            log("USER ID  ======" + userid);

            cstmt = SQLHelper.prepareCallableStatement(con, params, paramTypes, procName, tempUser, false);
            cstmt.execute();
            int error_code = cstmt.getInt(8);
            String error_message = cstmt.getString(9);
            if (error_code != 0) {
                con.rollback();
                throw new StoredProcException(error_message);
            }
        } catch (SQLException e) {
            Logger.error(CLASS_ID, "SQL Exception Failed to Assign user " + userid + " to  " + org_role_id, null);
            throw new StoredProcException("SQL Exception in assign user " + userid + " to org role pair org_role_id= " + org_role_id);
        } catch (StoredProcException se) {
            throw new StoredProcException(se.toString());
        } catch (Exception e) {
            Logger.error(CLASS_ID, "Exception Failed to Assign user " + userid + " to  " + org_role_id, null);
            throw new StoredProcException("Exception in assign user " + userid + " to org role pair org_role_id " + org_role_id);
        } finally {
            SQLHelper.closeStatement(cstmt);
        }
    }

    /**
     * Deletes each originally assigned user that is no longer posted in assigned_users. Returns
     * true whenever it does not throw; with no ORGNL_USERS stored, nothing is deleted.
     */
    boolean removeusersFromrole(Connection con, HashMap tempHash, String org_role_id) throws StoredProcException {
        HashMap tempHash1 = new HashMap();
        CallableStatement cstmt = null;
        ResultSet rs = null;

        try {
            String[] newusers = null;
            // The posted ids go into a map used as a set, so each baseline user is looked up by
            // key.
            if (getStringParameterValues(ASSIGNED_USERS) != null) {
                newusers = getStringParameterValues(ASSIGNED_USERS);
                for (int i = 0; i < newusers.length; i++)
                    tempHash1.put(newusers[i], newusers[i]);
            }

            HashMap tempHash2 = new HashMap();
            if (tempHash.get(ORGNL_USERS) != null)
                tempHash2 = (HashMap) tempHash.get(ORGNL_USERS);
            Iterator i = tempHash2.keySet().iterator();

            while (i.hasNext()) {
                String key_user = (String) i.next();
                HashMap temp2 = (HashMap) tempHash2.get(key_user);
                if (!tempHash1.containsKey(key_user)) {
                    // The baseline map from the session is given the role id and DELETE mode here,
                    // then used directly as the call's parameters.
                    temp2.put("x_org_role_id", org_role_id);
                    temp2.put("x_mode", "DELETE");

                    cstmt = SQLHelper.prepareCallableStatement(con, params, paramTypes, procName, temp2, false);
                    Logger.debug(CLASS_ID, "after  removal of user " + temp2.get("x_user_id") + " from org role pair of " + org_role_id, null);
                    cstmt.execute();
                    int error_code = cstmt.getInt(8);
                    String error_message = cstmt.getString(9);
                    // A new statement is prepared for each user, so each one is closed here; the
                    // finally block covers a statement whose execute threw.
                    cstmt.close();

                    if (error_code != 0) {
                        con.rollback();
                        throw new StoredProcException(error_message);
                    }
                }
            }

        } catch (SQLException e) {
            Logger.error(CLASS_ID, "Failed to remove users from orgrole id " + org_role_id + "...", null);
            throw new StoredProcException("SQL Exception In remove users from org role pair (org_role_id=" + org_role_id + ")");
        } catch (StoredProcException se) {
            throw new StoredProcException(se.toString());
        } catch (Exception e) {
            Logger.error(CLASS_ID, "failed to remove user from orgrole id" + org_role_id + "...", null);
            throw new StoredProcException("Exception In remove users from org role pair(org_role_id=" + org_role_id + ")");
        } finally {
            SQLHelper.closeStatement(cstmt);
        }
        return true;
    }

    /**
     * Scans the list in order, comparing with equals. It returns false for an empty list or a null
     * s, and every element must be a String.
     */
    boolean existsInList(ArrayList al, String s) {
        for (int i = 0; i < al.size(); i++)
            if (((String) al.get(i)).equals(s))
                return true;
        return false;

    }

    /**
     * A null search never matches and an empty search always matches. Without '%' the match is a
     * case-insensitive whole-name comparison, so "smith" matches "SMITH" but not "smithers". With
     * '%' the test goes to SQLMisc.patternMatch.
     */
    boolean doesSearchMatch(String search, String name1) {

        if (search != null) {
            if (search.length() == 0)
                return true;
            if (search.indexOf('%') == -1) {
                if (search.equalsIgnoreCase(name1))
                    return true;
            } else {
                if (SQLMisc.patternMatch(name1, search, true))
                    return true;
            }
        }
        return false;
    }

    protected Object[] getAllowences() {
        return Appsetup.ALLOWED_RESPS;
    }

}
