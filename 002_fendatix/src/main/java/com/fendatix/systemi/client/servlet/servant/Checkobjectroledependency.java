/*
 * Reports which roles reference a given object, returning the role names as a one-element array
 * literal string. produceCheckObjectRoleDependencyData first collects distinct role ids from
 * si_role_objects for the requested object id and type. It then looks up each role's name in
 * si_roles for the session's enterprise and joins the names with ",\n". constructResponse wraps
 * the object id and names. The form-processor hooks all return null, so this method is the only
 * output.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Checkobjectroledependency extends BaseFormProcessor {
    public static String CLASS_ID = "Checkobjectroledependency";

    public Checkobjectroledependency() {
        setPopup(true);
    }

    /** Main data code goes here. */
    public String produceCheckObjectRoleDependencyData() {
        Logger.debug(CLASS_ID, "call made to method produceCheckObjectRoleDependencyData()", null);
        String result = null;
        // String.valueOf turns a missing session value into the text "null", which then appears in
        // the name queries.
        String enterprise_id = String.valueOf(getSession().getValue("enterpriseid"));
        Connection cn = null;
        ResultSet rs = null;
        String roles_str = "";
        String object_id = getStringParameterValue("object_id", "", 0);
        String object_type = getStringParameterValue("object_type", "", 0);
        Logger.debug(CLASS_ID, "object id=" + object_id + " object type=" + object_type, null);
        try {
            cn = getDefaultConnection(CLASS_ID, false);
            // Both parameters must be non-empty. Otherwise no query runs, roles_str stays empty,
            // and a response is still built.
            if (!"".equals(object_id) && !"".equals(object_type)) {
                StringBuffer queryStringBuffer = new StringBuffer();
                queryStringBuffer.append("select distinct(role_id) from si_role_objects where object_id = ");
                queryStringBuffer.append(sqlLiteral(object_id));
                queryStringBuffer.append(" and object_type = ");
                queryStringBuffer.append(sqlLiteral(object_type));
                String queryString = queryStringBuffer.toString();
                // Each result set is closed before rs is reassigned, so the finally block only has
                // to close the last one opened.
                rs = SQLHelper.getResultSet(cn, queryString);
                List roles_list = new ArrayList();
                while (rs.next()) {
                    String role_id = rs.getString("ROLE_ID");
                    if (role_id != null)
                        roles_list.add(role_id);
                }
                SQLHelper.closeResultSet(rs);
                if (roles_list.size() > 0) {
                    // One name query runs per role id. Every non-null name is appended followed by
                    // ",\n".
                    for (int k = 0; k < roles_list.size(); k++) {
                        String recid = (String) roles_list.get(k);
                        StringBuffer queryStringBuffer2 = new StringBuffer();
                        queryStringBuffer2.append("select role_name from si_roles where role_id = ");
                        queryStringBuffer2.append(recid);
                        queryStringBuffer2.append(" and enterprise_id = ");
                        queryStringBuffer2.append(enterprise_id);
                        String queryString2 = queryStringBuffer2.toString();
                        rs = SQLHelper.getResultSet(cn, queryString2);
                        while (rs.next()) {
                            String role_name = rs.getString("ROLE_NAME");
                            if (role_name != null)
                                roles_str = roles_str + role_name + ",\n";
                        }
                        SQLHelper.closeResultSet(rs);
                    }
                    // The trailing separator is cut off; for example, roles Admin and Viewer yield
                    // "Admin,\nViewer".
                    if (roles_str.endsWith(",\n"))
                        roles_str = roles_str.substring(0, roles_str.length() - 2);
                }
            }
        }

        catch (Exception e) {
            // Errors are only logged. The response is still built from any names gathered before
            // the failure.
            Logger.error(CLASS_ID, "exception while checking role dependencies:", e);
        } finally {
            SQLHelper.closeResultSet(rs);
            returnConnection(cn);
        }
        // The response is built after the finally block, so the connection has already been
        // returned.
        result = constructResponse(object_id, roles_str);
        Logger.debug(CLASS_ID, "returning:" + result, null);
        return result;
    }

    /**
     * These hooks return null because this processor renders no template or form; its output comes
     * from produceCheckObjectRoleDependencyData.
     */
    HashMap producePageData() {
        return null;
    }

    HashMap validateFormData() {
        return null;
    }

    String getTemplateName() {
        return null;
    }

    String getSubmitPage() {
        return null;
    }

    String getCancelPage() {
        return null;
    }

    /**
     * Each value is passed through HttpUtils.toJavaString and placed in double quotes. For
     * example, id 12 with role Admin gives [{object_id:"12",roles_str:"Admin"}].
     */
    private static String constructResponse(String object_id, String roles_str) {
        StringBuffer varb = new StringBuffer();
        varb.append("[{object_id:\"");
        varb.append(HttpUtils.toJavaString(object_id));
        varb.append("\",");
        varb.append("roles_str:\"");
        varb.append(HttpUtils.toJavaString(roles_str));
        varb.append("\"}]");
        return varb.toString();
    }

    /** Quotes a value as an SQL string literal, doubling embedded quotes. */
    private static String sqlLiteral(String value) {
        // Null becomes the bare SQL keyword null; otherwise single quotes are doubled inside the
        // quoted literal.
        if (value == null)
            return "null";
        return "'" + value.replace("'", "''") + "'";
    }
}
