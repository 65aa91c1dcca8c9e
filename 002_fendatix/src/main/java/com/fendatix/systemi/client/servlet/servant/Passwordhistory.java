/*
 * Shows two paged histories for one user or for all users: password changes and e-signature
 * changes, each row naming the user whose record changed, who changed it and when.
 * addPasswordDetails first settles the user filter, either from the map or from the request and
 * the caller's rights. It then runs PASSWDQUERY and SIGNQUERY with the same user and enterprise
 * but separate search texts. Each result feeds its own ScrollHelper from the scroller array built
 * in the constructor, and each scroller's apply gets the other one as the one to skip, plus its
 * own search text as an extra link parameter. Errors are logged and the partly filled map is still
 * returned.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

public class Passwordhistory extends BaseFormProcessor {

    private static final String CLASS_ID = "Passwordhistory";

    /**
     * Joins the password archive to users twice: u2 is the user whose password changed, u is the
     * one who made the change. The name search and the enterprise check apply to u, the updater;
     * user_id uses LIKE so "%%" matches everyone.
     */
    private static final String PASSWDQUERY =

    "select u2.user_name,u.user_name, "
                    + " p.last_update_date,  "
                    + " u2.first_name, u2.last_name,  "
                    + " u.first_name, u.last_name  "
                    + " from si_users u, "
                    + " si_user_password_archive p, "
                    + " si_users u2 "
                    + " where u.user_id = p.last_updated_by "
                    + " and p.user_id=u2.user_id "
                    + " and p.user_id like ? "
                    + " and u.enterprise_id = ? "
                    + " and upper(u.user_name) like upper( ? ) order by last_update_date";

    /**
     * Same shape and bind order as PASSWDQUERY, over the e-signature archive instead.
     */
    private static final String SIGNQUERY =

    "select u2.user_name,u.user_name, "
                    + " s.last_update_date,  "
                    + " u2.first_name, u2.last_name,  "
                    + " u.first_name, u.last_name  "
                    + " from si_users u, "
                    + " si_e_signature_archive s, "
                    + " si_users u2 "
                    + " where u.user_id = s.last_updated_by "
                    + " and s.user_id=u2.user_id "
                    + " and s.user_id like ? "
                    + " and u.enterprise_id = ? "
                    + " and upper(u.user_name) like upper( ? ) order by last_update_date";

    public Passwordhistory() {
        setUseWrapper(true);
        // Index 0 drives the password list and index 1 the signature list, matching PASSWORD and
        // SIGNATURE.
        scroller[0] = new ScrollHelper(6, 5, "Passwd");
        scroller[1] = new ScrollHelper(4, 3, "Sig");

    }

    HashMap producePageData() {

        HashMap hmParam = getSessionData();
        addPasswordDetails(hmParam);
        return hmParam;

    }

    HashMap validateFormData() {

        // No validation is done for this page.
        return null;
    }

    String getTemplateName() {

        return "password_history.htmp";
    }

    String getSubmitPage() {

        return "Passwordhistory";
    }

    String getCancelPage() {
        return getStringParameterValue("cancelURL");

    }

    private void addPasswordDetails(HashMap hmParam) {

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        String userName = null;
        String userId = null;
        ArrayList passwordUsersList = new ArrayList();

        String searchtext = getStringParameterValue("searchtext");
        String sigSearchtext = getStringParameterValue("sigSearchtext");

        // If the map already holds a userId, the rights check below is skipped and that value is
        // used.
        userId = (String) hmParam.get("userId");

        try {

            conn = getDefaultConnection(CLASS_ID, false);

            if (userId == null || userId.length() == 0) {

                userId = getStringParameterValue("userId");
                // A missing or non-Integer session value throws here, and the outer catch logs it.
                int sessionUserId = ((Integer) getSession().getValue("userid"))
                        .intValue();

                // A user holding responsibility 10 on his own page sees every user's history
                if (String.valueOf(sessionUserId).equals(userId)) {

                    // A positive result from this check, which looks for an open responsibility 10
                    // row, widens the filter to "%%" (all users).
                    if (SQLHelper
                            .executeQuery(
                                    conn,
                                    "select user_id from  si_user_resps "
                                            + "  where responsibility_id=10"
                                            + " and end_date "
                                            + " is null "
                                            + " and user_id="
                                            + sessionUserId) > 0) {

                        userId = "%%";

                    }

                } else if (!ResponsibilitiesHelper.hasResp(conn, String.valueOf(sessionUserId), ResponsibilitiesHelper.MANAGE_USERS, this)) {
                    userId = String.valueOf(sessionUserId);
                }

                hmParam.put("userId", userId);

            }

            userName = getStringParameterValue("userName");

            if (userName != null) {
                String cancelURL = getStringParameterValue("cancelURL");
                hmParam.put("userName", userName);
                hmParam.put("cancelURL", cancelURL);
                // A cancelURL containing "usersdata" past its first character marks the Edit User
                // path; any other value shows the user name in the path and turns on the profile
                // flag instead.
                if ((cancelURL != null) && (cancelURL.indexOf("usersdata") > 0)) {
                    hmParam.put("navigation_path",
                            "Manage Users  >  Edit User");
                    hmParam.put("USR_MNG", "_on");
                } else {
                    hmParam.put("navigation_path","Manage Users  > " + userName);
                    hmParam.put("PRF_MNG", "_on");
                }
            }

            // The list is put into the map before filling, so rows added later are visible through
            // the same reference.
            hmParam.put("passwordUsersList", passwordUsersList);

            // Both scrollers read their paging state from the request before any row is offered to
            // them.
            scroller[0].setPage(req);
            scroller[1].setPage(req);

            // User query
            int enterpriseId = ((Integer) getSession().getValue("enterpriseid"))
                    .intValue();

            String passwordSearchText = null;

            // '*' becomes '%' and '+' becomes a space for the query, while an empty search shows
            // blank in the form but queries "%%".
            if (searchtext != null && searchtext.length() != 0) {
                passwordSearchText = searchtext.replace('*', '%').replace('+',
                        ' ');
                hmParam.put("searchtext", passwordSearchText);

            } else {
                passwordSearchText = "%%";
                hmParam.put("searchtext", "");
            }

            stmt = conn.prepareStatement(PASSWDQUERY);

            stmt.setString(1, userId);
            stmt.setInt(2, enterpriseId);
            stmt.setString(3, passwordSearchText);

            rs = stmt.executeQuery();

            while (rs.next()) {

                // A row is kept only when the scroller's next() returns true, so the list holds
                // just the rows it accepts.
                if (scroller[0].next()) {
                    HashMap map = new HashMap();
                    map.put("username", rs.getString(1));
                    map.put("updatedby", rs.getString(2));
                    map.put("updatedtime", rs.getString(3));
                    map.put("firstname", rs.getString(4));
                    map.put("lastname", rs.getString(5));
                    map.put("ufirstname", rs.getString(6));
                    map.put("ulastname", rs.getString(7));

                    triggerRowColor(map);
                    passwordUsersList.add(map);

                }
            }

            String searchParams = passwordSearchText;
            // "%%" means no filter, so no search parameter goes into the paging links; otherwise
            // '%' is turned back into '*'. Example: "jo*" is queried as "jo%" and linked as
            // "&searchtext=jo*".
            if (passwordSearchText.equals("%%")) {
                passwordSearchText = null;
            }
            // The shared skip slot is pointed at the signature scroller while the password
            // scroller applies its state.
            skipScroller[0] = scroller[1];
            String extraParamString = "";
            if (passwordSearchText != null) {
                extraParamString = "&searchtext="
                        + passwordSearchText.replace('%', '*');
            }

            scroller[PASSWORD].apply(hmParam, extraParamString, skipScroller);

            // Sig Search
            if (sigSearchtext != null && sigSearchtext.length() != 0) {
                sigSearchtext = sigSearchtext.replace('*', '%').replace('+', ' ');
                hmParam.put("sigsearchtext", sigSearchtext);
            } else {

                sigSearchtext = "%%";
                hmParam.put("sigsearchtext", "");
            }

            ArrayList signatureusers = new ArrayList();
            hmParam.put("signatureUsersList", signatureusers);

            // Setting stmt to null after closing keeps the finally block from closing this
            // statement again if the next prepare fails.
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(stmt);
            stmt=null;

            stmt = conn.prepareStatement(SIGNQUERY);

            stmt.setString(1, userId);
            stmt.setInt(2, enterpriseId);
            stmt.setString(3, sigSearchtext);

            rs = stmt.executeQuery();
            // Resets the row colour left over from the password list before the signature rows are
            // coloured.
            setDarkRowColor(false);
            while (rs.next()) {

                if (scroller[1].next()) {
                    HashMap map = new HashMap();
                    map.put("username", rs.getString(1));
                    map.put("updatedby", rs.getString(2));
                    map.put("updatedtime", rs.getString(3));
                    map.put("firstname", rs.getString(4));
                    map.put("lastname", rs.getString(5));
                    map.put("ufirstname", rs.getString(6));
                    map.put("ulastname", rs.getString(7));

                    triggerRowColor(map);
                    signatureusers.add(map);

                }
            }


            if (sigSearchtext.equals("%%")) {
                sigSearchtext = null;
            }
            // Now the password scroller is the one skipped, so each list's links carry the other
            // list's position.
            skipScroller[0] = scroller[0];
            extraParamString = "";
            if (sigSearchtext != null) {
                extraParamString = "&sigSearchtext="
                        + sigSearchtext.replace('%', '*');
            }
            
            scroller[1].apply(hmParam, extraParamString, skipScroller);
        
        } catch (Exception e) {
            
            // The map keeps whatever was added before the failure and is still returned by
            // producePageData.
            Logger.error(CLASS_ID, "Excepiton ", e);
        
        } finally {
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(stmt);
            if (conn != null) {
                returnConnection(conn);
            }
        }

    }

    /**
     * Two scrollers, one per list, plus a single reusable slot that holds the scroller each apply
     * call should skip.
     */
    private ScrollHelper []scroller=new ScrollHelper[2];
    private ScrollHelper []skipScroller=new ScrollHelper[1];

    private static final int PASSWORD=0;
    private static final int SIGNATURE=1;


}
