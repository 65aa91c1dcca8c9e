package com.fendatix.dataaccess.derby.ver10.sp;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.fendatix.dataaccess.derby.ver10.sp.TableProcedure.*;

/**
 * Java version of the SI_TASK_SV package procedures: corrective actions, tasks and the users of
 * both. Each nested class is one procedure; its layout names the parameters in the callers' order
 * (see TableProcedure).
 */
public class SI_TASK_SV {

    /**
     * A corrective action (the program an action runs, the SQL text of an SQL action, or the XML of a
     * Java-class action) with up to five parameters; a given action is pointed at it. The new id goes back to the caller.
     * Createcorrectiveactions passes the parameters (40 values); the editors pass the SQL text
     * instead and keep the parameters through Si_metric_sv.insert_parameter (21 values).
     */
    public static class process_corrective_action extends TableProcedure {
        public process_corrective_action() {
            super("SI_CORRECTIVE_ACTIONS", "CORRECTIVE_ACTION_ID", "SI_CORRECTIVE_ACTIONS_S",
                "CORRECTIVE_ACTION_ID,ACTION_ID,APPLICATION_ID,DESCRIPTION,PROGRAM_TYPE,PROGRAM_NAME,PARAMETER_FLAG,SHELL_USERNAME,"
                + "SHELL_PASSWORD,SHELL_HOST,SHELL_PORT,SHELL_SECURITY_CODE,START_DATE,END_DATE,CREATED_BY,LAST_UPDATED_BY,XML,COMMENTS,"
                + "P1_NAME,P1_TYPE,P1_VALUE,P1_MODE,P2_NAME,P2_TYPE,P2_VALUE,P2_MODE,P3_NAME,P3_TYPE,P3_VALUE,P3_MODE,P4_NAME,P4_TYPE,"
                + "P4_VALUE,P4_MODE,P5_NAME,P5_TYPE,P5_VALUE,P5_MODE,x_error_code,x_error_message",
                "CORRECTIVE_ACTION_ID,ACTION_ID,APPLICATION_ID,DESCRIPTION,PROGRAM_TYPE,PROGRAM_NAME,PARAMETER_FLAG,SHELL_USERNAME,"
                + "SHELL_PASSWORD,SHELL_HOST,SHELL_PORT,SHELL_SECURITY_CODE,START_DATE,END_DATE,CREATED_BY,LAST_UPDATED_BY,MS_SQL,XML,"
                + "COMMENTS,x_error_code,x_error_message");
        }

        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            if (v.get("PROGRAM_NAME") == null && v.get("MS_SQL") == null && v.get("XML") == null)
                throw failure("The corrective action needs a program");
            boolean withParameters = v.containsKey("P1_NAME");
            if (!isNew(v.get("ACTION_ID")) && isNew(v.get("CORRECTIVE_ACTION_ID")))
                v.put("CORRECTIVE_ACTION_ID", Generic.lookup(conn, "SELECT CORRECTIVE_ACTION_ID FROM SI_ACTIONS WHERE ACTION_ID = ?",
                    new Object[] { v.get("ACTION_ID") }));
            save(conn, table, keys, sequence, v, false);
            Object id = v.get("CORRECTIVE_ACTION_ID");
            if (withParameters)
                exec(conn, "DELETE FROM SI_PARAMETERS WHERE CORRECTIVE_ACTION_ID = ?", new Object[] { id });
            for (int i = 1; withParameters && i <= 5; i++) {
                if (v.get("P" + i + "_NAME") == null)
                    continue;
                Map p = new HashMap();
                p.put("CORRECTIVE_ACTION_ID", id);
                // the server reads an action's parameters by its ACTION_ID (CorrectiveAction)
                p.put("ACTION_ID", isNew(v.get("ACTION_ID")) ? null : v.get("ACTION_ID"));
                p.put("SEQUENCE_NUMBER", new Integer(i));
                p.put("PARAMETER_NAME", v.get("P" + i + "_NAME"));
                p.put("PARAMETER_TYPE", v.get("P" + i + "_TYPE"));
                p.put("DEFAULT_VALUE", v.get("P" + i + "_VALUE"));
                p.put("PARAMETER_MODE", v.get("P" + i + "_MODE"));
                insert(conn, "SI_PARAMETERS", p);
            }
            if (!isNew(v.get("ACTION_ID")))
                exec(conn, "UPDATE SI_ACTIONS SET CORRECTIVE_ACTION_ID = ? WHERE ACTION_ID = ?", new Object[] { id, v.get("ACTION_ID") });
        }
    }

    /** The users a corrective action is assigned to. */
    public static class process_corr_action_users extends TableProcedure {
        public process_corr_action_users() {
            super("SI_CORR_ACTION_USERS", "CORRECTIVE_ACTION_ID,USER_ID", null,
                "CORRECTIVE_ACTION_ID,USER_ID,START_DATE,END_DATE,CREATED_BY,LAST_UPDATED_BY,XML,COMMENTS,x_mode,x_error_code,x_error_message");
        }
    }

    /** The actions of a task. */
    public static class process_task_corrective_action extends TableProcedure {
        public process_task_corrective_action() {
            super("SI_TASK_ACTIONS", "TASK_ID,ACTION_ID", null, "TASK_ID,ACTION_ID,CREATED_BY,XML,COMMENTS,x_error_code,x_error_message,x_mode");
        }
    }

    /**
     * A user's work on a task instance (Createmytasks): the new state and comment, and the users
     * it is assigned to, each of whom gets the instance in his list. A new instance gets its id.
     */
    public static class process_user_tasks extends TableProcedure {
        public process_user_tasks() {
            super("SI_USER_TASK_LISTS", "TASK_INSTANCE_ID", "SI_USER_TASK_LISTS_S",
                "TASK_ID,USER_ID,ENTERPRISE_ID,ASSIGN_TO_USERS,ASSIGN_TO_USER_IDS,TASK_STATUS_ID,TASK_NEW_STATUS_ID,TASK_INSTANCE_ID,"
                + "TASK_COMMENT,TASK_NEW_COMMENT,x_error_code,x_error_message");
        }

        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            if (isNew(v.get("TASK_ID")))
                throw failure("No task given");
            if (isNew(v.get("TASK_INSTANCE_ID")))
                v.put("TASK_INSTANCE_ID", new Long(nextVal(conn, sequence)));
            Object status = isNew(v.get("TASK_NEW_STATUS_ID")) ? v.get("TASK_STATUS_ID") : v.get("TASK_NEW_STATUS_ID");
            Object comment = v.get("TASK_COMMENT");
            if (v.get("TASK_NEW_COMMENT") != null)
                comment = comment == null ? v.get("TASK_NEW_COMMENT") : comment + "\n" + v.get("TASK_NEW_COMMENT");
            List users = SI_EMS_SV.users(conn, v.get("ENTERPRISE_ID"), v.get("ASSIGN_TO_USER_IDS"));
            if (!isNew(v.get("USER_ID")) && !users.contains(new Long(num(v.get("USER_ID")))))
                users.add(0, new Long(num(v.get("USER_ID"))));
            for (int i = 0; i < users.size(); i++) {
                Map row = new HashMap();
                row.put("TASK_ID", v.get("TASK_ID"));
                row.put("TASK_INSTANCE_ID", v.get("TASK_INSTANCE_ID"));
                row.put("USER_ID", users.get(i));
                row.put("ASSIGNED_TO", v.get("ASSIGN_TO_USERS"));
                row.put("ASSIGNED_TO_IDS", v.get("ASSIGN_TO_USER_IDS"));
                row.put("STATUS_ID", status);
                row.put("TASK_STATUS", Generic.lookup(conn, "SELECT STATUS_NAME FROM SI_STATUSES WHERE STATUS_ID = ?", new Object[] { status }));
                row.put("TASK_COMMENT", comment);
                save(conn, table, new String[] { "TASK_INSTANCE_ID", "USER_ID" }, null, row, false);
            }
        }
    }
}
