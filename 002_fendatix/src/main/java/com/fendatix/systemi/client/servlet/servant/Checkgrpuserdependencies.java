/*
 * Lists document dependencies for a set of users within one group in a popup. producePageData
 * joins the repeated "u" request parameters into a comma-separated userlist and passes it, with
 * groupid, to the page. The form then sends userlist back, and validateFormData turns it into a
 * quoted IN list. It queries the dependency view for that group and returns one map per row under
 * "dep_list", plus "hasdep" when any row exists.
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
import java.util.List;

public class Checkgrpuserdependencies extends BaseFormProcessor {
    final static String CLASS_ID = "Checkgrpuserdependencies";

    public Checkgrpuserdependencies() {
        setPopup(true);
    }

    /** Main data code goes here. */
    HashMap producePageData() {
        HashMap hm = new HashMap();

        hm.put("message", getResource().getString("chk_message"));
        hm.put("checking", "true");

        String _auid = "";
        String auid = "";
        String userlist = "";
        // The loop stops at the first empty "u" value. For example, u=7 and u=9 give "7,9"; no "u"
        // parameter leaves userlist empty.
        for (int i = 0; (auid = getStringParameterValue("u", "", i)).length() > 0; i++) {
            Logger.debug(CLASS_ID, "auid:" + auid, null);
            if (i == 0) {
                userlist = auid;
            } else {
                userlist = userlist + ',' + auid;
            }
        }
        hm.put("userlist", userlist);
        // The group id is passed through as a string, defaulting to "-1" when absent.
        hm.put("groupid", getStringParameterValue("groupid", "-1", 0));

        return hm;
    }

    HashMap validateFormData() {
        HashMap hm = new HashMap();

        // This is the list built by producePageData. An empty list splits into one empty string,
        // so the query becomes user_id in ('').
        String userlist = getStringParameterValue("userlist", "", 0);
        if (userlist == null)
            userlist = "";
        // Quote each user id so the list cannot alter the query
        String[] users = userlist.split(",");
        StringBuffer inList = new StringBuffer();
        for (int i = 0; i < users.length; i++) {
            if (i > 0)
                inList.append(',');
            inList.append(sqlLiteral(users[i]));
        }

        StringBuffer sb = new StringBuffer(
                "select user_name, document_name, lifecycle_name, lifecycle_stage, document_stage, document_status from ms_dms_user_dependency_v where user_id in (");
        // The group id is read as an int here, so a missing or default value appends -1.
        sb.append(inList).append(")").append(" and group_id = ").append(getIntParameterValue("groupid", -1, 0));
        sb.append(" order by upper(user_name)");

        String query = sb.toString();
        Logger.debug(CLASS_ID, "query:" + query, null);

        HashMap header = new HashMap();
        // Column labels go under "valid" before the query runs, so they are present even if the
        // query fails.
        addLabelNames(header);
        hm.put("valid", header);

        Connection co = null;
        try {
            co = getDefaultConnection(CLASS_ID, false);
        } catch (Exception e) {
            Logger.error(CLASS_ID, "exception obtaining connection.." + e, null);
        }

        try {
            final List depList = new ArrayList();
            // Each row is copied into a map keyed by column name, coloured by triggerRowColor, and
            // appended to depList in user-name order.
            SQLHelper.executeQuery(co, query.toString(), new ResultHandler() {
                public void handle(ResultSet rs) throws SQLException {
                    while (rs.next()) {
                        HashMap hmRow = new HashMap();
                        // Get rs value
                        hmRow.put("user_name", rs.getString(1));
                        hmRow.put("document_name", rs.getString(2));
                        hmRow.put("lifecycle_name", rs.getString(3));
                        hmRow.put("lifecycle_stage", rs.getString(4));
                        hmRow.put("document_stage", rs.getString(5));
                        hmRow.put("document_status", rs.getString(6));

                        triggerRowColor(hmRow);
                        depList.add(hmRow);
                    }
                }
            });

            hm.put("dep_list", depList);
            // On a query exception, "dep_list" is never set and the error is only logged, so the
            // page sees no list at all rather than an empty one.
            if (depList.size() > 0)
                hm.put("hasdep", "yes");
        } catch (Exception e) {
            Logger.error(CLASS_ID, "exception occured:" + e, null);
        } finally {
            // The connection is returned only if getDefaultConnection succeeded.
            if (co != null)
                returnConnection(co);
        }
        return hm;
    }

    String getTemplateName() {
        return "check_grp_user_dependencies.htm";
    }

    String getSubmitPage() {
        return "";
    }

    String getCancelPage() {
        return null;
    }

    /** Quotes a value as an SQL string literal, doubling embedded quotes. */
    private static String sqlLiteral(String value) {
        // Null becomes the bare SQL keyword null. Otherwise embedded quotes are doubled, for
        // example O'Neil becomes 'O''Neil'.
        if (value == null)
            return "null";
        return "'" + value.replace("'", "''") + "'";
    }
}
