/*
 * Creates one task from a form and attaches thresholds and users to it in a single transaction.
 * producePageData clears the session data to give an empty form. validateFormData reads the four
 * fields, requires a name, inserts the SI_TASKS row under a sequence id and links every threshold
 * of the enterprise whose name the condition contains as a whole word. It then hands the users to
 * si_task_sv.process_user_tasks. It commits only when that procedure reports status 0, and returns
 * null on success or the map with err_alert otherwise.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.HashMap;

/**
 * A new task (linked from the task thresholds, Managethresholds): its name, description, the
 * condition that names its thresholds (picked in Gettaskwizardpopup) and the users who get it in
 * their task lists (si_task_sv.process_user_tasks, as Createmytasks hands a task on); then the
 * tasks (Managetasks).
 */
public class Createtasks extends BaseFormProcessor {

    private static final String CLASS_ID = "Createtasks";

    public Createtasks(){
       setUseWrapper(true);
    }

    static final Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_TASKS };

    protected Object[] getAllowences(){
        return ALLOWED_RESPS;
    }

    HashMap producePageData(){
        HashMap h = getSessionData();
        // The session map is shared with earlier requests, so clearing it drops any values from a
        // previous submission before the empty form is shown.
        h.clear();
        h.put("TSK_MNG","_on");
        h.put("helppage","Intro_Tasks.htm");
        // Starts empty; validateFormData puts "*" here when the name is missing.
        h.put("x_task_name_err","");
        return h;
    }

    HashMap validateFormData(){
        HashMap h = getSessionData();
        String[] fields = { "x_task_name", "x_description", "x_expression", "x_assign_to_users" };
        // A missing parameter defaults to "" and every value is trimmed, so a name of only spaces
        // fails the check below.
        for (int i = 0; i < fields.length; i++)
            h.put(fields[i], getStringParameterValue(fields[i], "", 0).trim());
        h.put("TSK_MNG","_on");
        // An empty name returns at once with the marker and the general message, before any
        // connection is taken.
        if ("".equals(h.get("x_task_name"))) {
            h.put("x_task_name_err","*");
            h.put("err_alert", getResourceMsg("general"));
            return h;
        }
        h.put("x_task_name_err","");

        Connection con = null;
        PreparedStatement pst = null;
        CallableStatement cs = null;
        ResultSet rs = null;
        PreparedStatement link = null;
        try{
            con = getDefaultConnection(CLASS_ID,false);
            Object enterprise = getSession().getValue("enterpriseid");
            // The id is fetched before the insert so that the same value can be used for the
            // thresholds links and the procedure call.
            long taskId = SQLHelper.executeQuery(con, "SELECT SI_TASKS_S.NEXTVAL FROM DUAL", 1);
            pst = con.prepareStatement("INSERT INTO SI_TASKS (TASK_ID, TASK_NAME, TASK_DESCRIPTION, ENTERPRISE_ID, CREATION_DATE) VALUES (?, ?, ?, ?, SYSDATE)");
            pst.setLong(1, taskId);
            pst.setString(2, (String)h.get("x_task_name"));
            pst.setString(3, (String)h.get("x_description"));
            pst.setObject(4, enterprise);
            pst.executeUpdate();
            SQLHelper.closeStatement(pst);

            // the thresholds of the enterprise whose names the condition holds
            String condition = " " + h.get("x_expression").toString().toUpperCase() + " ";
            pst = con.prepareStatement("SELECT THRESHOLD_ID, THRESHOLD_NAME FROM SI_THRESHOLDS WHERE ENTERPRISE_ID = ?");
            pst.setObject(1, enterprise);
            rs = pst.executeQuery();
            link = con.prepareStatement("INSERT INTO SI_TASK_THRESHOLDS (TASK_ID, THRESHOLD_ID) VALUES (?, ?)");
            while (rs.next()) {
                // The threshold name must sit between two characters outside A-Z, 0-9 and
                // underscore. Example: " T1 AND T2 " matches T2, but not T, because "1" follows
                // the T. Pattern.quote makes any regex characters in a name literal, and (?s) lets
                // the match span line breaks in the condition.
                if (condition.matches("(?s).*[^A-Z0-9_]" + java.util.regex.Pattern.quote(rs.getString(2).toUpperCase()) + "[^A-Z0-9_].*")) {
                    link.setLong(1, taskId);
                    link.setLong(2, rs.getLong(1));
                    link.executeUpdate();
                }
            }
            SQLHelper.closeStatement(link);

            // the users named get the task in their lists
            cs = con.prepareCall("call si_task_sv.process_user_tasks (?,?,?,?,?,?,?,?,?,?,?,?)");
            cs.setLong(1, taskId);
            cs.setInt(2, 0);
            cs.setObject(3, enterprise);
            cs.setString(4, (String)h.get("x_assign_to_users"));
            cs.setString(5, (String)h.get("x_assign_to_users"));
            cs.setInt(6, 1);
            cs.setInt(7, 0);
            cs.setInt(8, 0);
            cs.setString(9, (String)h.get("x_description"));
            cs.setString(10, null);
            cs.setInt(11, 0);
            // Parameters 11 and 12 are set and registered as outputs. After the call, 11 holds the
            // status, where nonzero means failure, and 12 holds the message put into the alert.
            cs.registerOutParameter(11, Types.INTEGER);
            cs.setString(12, "");
            cs.registerOutParameter(12, Types.VARCHAR);
            cs.execute();
            if (cs.getInt(11) != 0) {
                // Nothing has been committed yet, so this rollback also removes the task row and
                // its threshold links.
                con.rollback();
                h.put("err_alert", MessageFormat.format(getResourceMsg("specific"), cs.getString(12)));
                return h;
            }
            con.commit();
            return null;
        }catch(Exception e){
            Logger.error(CLASS_ID, "Exception in validateFormData", e);
            // A failed rollback is ignored, so the alert still carries the first exception's
            // message.
            try { if (con != null) con.rollback(); } catch (Exception e1) {}
            h.put("err_alert", MessageFormat.format(getResourceMsg("specific"), e.getMessage()));
            return h;
        }finally{
            // Runs on every exit, including the early error returns, and closes all statements and
            // gives back the connection.
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(pst);
            SQLHelper.closeStatement(link);
            SQLHelper.closeStatement(cs);
            returnConnection(con);
        }
    }

    String getTemplateName(){
        return "taskmgr_create_task_template.htm";
    }

    String getSubmitPage(){
        return "Managetasks";
    }

    String getCancelPage(){
        return "Managetasks";
    }
}
