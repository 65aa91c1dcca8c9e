package com.fendatix.dataaccess.derby.ver10.sp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.fendatix.dataaccess.derby.ver10.sp.TableProcedure.*;

/**
 * Java version of the SI_ALERT_SV package procedures: alerts, thresholds, actions and their log.
 * Each nested class is one procedure; its layout names the parameters in the callers' order
 * (see TableProcedure).
 */
public class SI_ALERT_SV {

    private static final String ALERT = "ALERT_ID,ENTERPRISE_NAME,ALERT_NAME,ALERT_DESCRIPTION,ALERTING_CONDITION,START_DATE,END_DATE,"
        + "CREATED_BY,LAST_UPDATED_BY,XML,COMMENTS,PREVIOUS_RUN_STATUS,EXECUTION_MODE";

    /** A named object (alert, threshold, action): the name is required and unique in the enterprise. */
    static class Named extends TableProcedure {
        final String nameColumn;

        Named(String table, String key, String nameColumn, String layout) {
            super(table, key, table + "_S", layout);
            this.nameColumn = nameColumn;
        }

        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            if (v.get(nameColumn) == null)
                throw failure(nameColumn + " is required");
            if (Generic.lookup(conn, "SELECT " + keys[0] + " FROM " + table + " WHERE UPPER(" + nameColumn + ") = UPPER(?) AND ENTERPRISE_ID = ?"
                    + " AND " + keys[0] + " <> ?", new Object[] { v.get(nameColumn), v.get("ENTERPRISE_ID"), new Long(num(v.get(keys[0]))) }) != null)
                throw failure("The name " + v.get(nameColumn) + " is taken");
            super.perform(conn, mode, v);
        }
    }

    /** An alert; it is linked to the thresholds its condition names. */
    public static class process_alert extends Named {
        public process_alert() {
            this(ALERT + ",x_error_code,x_error_message");
        }

        process_alert(String layout) {
            super("SI_ALERTS", "ALERT_ID", "ALERT_NAME", layout);
        }

        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            super.perform(conn, mode, v);
            linkThresholds(conn, v.get("ALERT_ID"), v.get("ENTERPRISE_ID"), v.get("ALERTING_CONDITION"));
            alertQuery(conn, v.get("ALERT_ID"));
        }
    }

    /** An escalation alert: an alert with its escalation interval and infolets. */
    public static class process_escalationalert extends process_alert {
        public process_escalationalert() {
            super(ALERT + ",ESCALATION_INTERVAL,ESCALATION_HOURS,ESCALATION_MINUTES,ESCALATION_DAYS,ESCALATION_INFOLET,ESCALATION_INFOLET2,"
                + "x_error_code,x_error_message");
        }
    }

    public static class process_threshold extends Named {
        public process_threshold() {
            super("SI_THRESHOLDS", "THRESHOLD_ID", "THRESHOLD_NAME",
                "THRESHOLD_ID,ENTERPRISE_NAME,THRESHOLD_NAME,THRESHOLD_CONDITION,START_DATE,END_DATE,CREATED_BY,LAST_UPDATED_BY,XML,"
                + "COMMENTS,x_error_code,x_error_message");
        }

        /** The alerts that hold the threshold query its new condition. */
        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            super.perform(conn, mode, v);
            for (Object[] alert : rows(conn, "SELECT ALERT_ID FROM SI_ALERT_THRESHOLDS WHERE THRESHOLD_ID = ?", v.get("THRESHOLD_ID")))
                alertQuery(conn, alert[0]);
        }
    }

    public static class process_action extends Named {
        public process_action() {
            super("SI_ACTIONS", "ACTION_ID", "ACTION_NAME",
                "ACTION_ID,ENTERPRISE_NAME,ACTION_NAME,ACTION_TYPE,RECIPIENT_NAME,COMMENTS,RECIPIENT_EMAIL,RECIPIENT_PHONE,RECIPIENT_FAX,"
                + "RECIPIENT_PAGE,RECIPIENT_USERNAME,METRIC_ID,EXECUTABLE_ID,MESSAGE_TEXT,MESSAGE_SUBJECT,CORRECTIVE_ACTION_ID,START_DATE,"
                + "END_DATE,CREATED_BY,LAST_UPDATED_BY,XML,DESCRIPTION,TASK_ID,ACTION_RUN_TYPE,x_error_code,x_error_message");
        }
    }

    /**
     * The details of an existing action (recipients, message, attachments); the infolet that it
     * runs and the task that it assigns come by name and are kept by their ids (the server runs
     * METRIC_ID). A recipient, message text or corrective action not given keeps the one written before.
     */
    public static class process_action_details extends TableProcedure {
        public process_action_details() {
            super("SI_ACTIONS", "ACTION_ID", null,
                "ACTION_ID,ENTERPRISE_ID,RECIPIENT_NAME,RECIPIENT_EMAIL,RECIPIENT_PHONE,RECIPIENT_FAX,RECIPIENT_PAGE,RECIPIENT_USERNAME,"
                + "METRIC_NAME,ASSOCIATED_METRIC_ID,ASSOCIATED_REPORT_ID,ASSOCIATED_REPORT_USER_ID,EXECUTABLE_ID,MESSAGE_TEXT,MESSAGE_SUBJECT,"
                + "MESSAGE_PRIORITY,CORRECTIVE_ACTION_ID,LAST_UPDATED_BY,TASK_NAME,ACTION_RUN_TYPE,COMMENTS,ATTACHMENT_OPTION,ATTACHMENT_TYPE,"
                + "x_error_code,x_error_message");
        }

        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            Object enterprise = v.remove("ENTERPRISE_ID");
            for (String column : new String[] { "RECIPIENT_NAME", "RECIPIENT_EMAIL", "RECIPIENT_PHONE", "RECIPIENT_FAX", "RECIPIENT_PAGE", "RECIPIENT_USERNAME", "MESSAGE_TEXT", "CORRECTIVE_ACTION_ID" })
                if (v.get(column) == null)
                    v.remove(column);
            byName(conn, v, "METRIC_ID", "SELECT MIN(METRIC_ID) FROM SI_METRICS_T WHERE METRIC_NAME = ? AND ENTERPRISE_ID = ?", "METRIC_NAME",
                enterprise, "No infolet ");
            byName(conn, v, "TASK_ID", "SELECT MIN(TASK_ID) FROM SI_TASKS WHERE TASK_NAME = ? AND ENTERPRISE_ID = ?", "TASK_NAME",
                enterprise, "No task ");
            if (update(conn, table, keys, v) == 0)
                throw failure("No action " + v.get("ACTION_ID"));
        }

        /** Keeps the id of the object named by the name column (none when no name is given); an unknown name is refused. */
        void byName(Connection conn, Map v, String id, String sql, String name, Object enterprise, String unknown) throws SQLException {
            Object found = v.get(name) == null || "".equals(v.get(name)) ? null : Generic.lookup(conn, sql, new Object[] { v.get(name), enterprise });
            if (found == null && v.get(name) != null && !"".equals(v.get(name)))
                throw failure(unknown + v.get(name));
            v.put(id, found);
        }
    }

    public static class process_action_attachment extends TableProcedure {
        public process_action_attachment() {
            super("SI_ACTION_ATTACHMENTS", "ACTION_ID,ASSOCIATED_REPORT_ID", null,
                "x_mode,ACTION_ID,ASSOCIATED_REPORT_ID,DISPLAY_ORDER,CREATED_BY,LAST_UPDATED_BY,XML,x_error_code,x_error_message");
        }
    }

    /** The actions an alert runs, in SEQ_NUM order. */
    public static class process_alert_action extends TableProcedure {
        public process_alert_action() {
            super("SI_ALERT_ACTIONS", "ALERT_ID,ACTION_ID", null,
                "ENTERPRISE_ID,ALERT_ID,ACTION_ID,START_DATE,END_DATE,CREATED_BY,LAST_UPDATED_BY,XML,COMMENTS,x_error_code,x_error_message,"
                + "x_mode,SEQ_NUM");
        }

        /** An action added has no end; one updated with its end (Writeactionstoalert's removal) is taken off the alert. */
        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            if ("INSERT".equals(mode))
                v.put("END_DATE", null);
            super.perform(conn, "UPDATE".equals(mode) && v.get("END_DATE") != null ? "DELETE" : mode, v);
        }
    }

    /**
     * The log of the actions an alert ran (EventLogHelper.reportAction): the status code and
     * message come in where the error code and message go back.
     */
    public static class insert_alert_actions_log extends TableProcedure {
        public insert_alert_actions_log() {
            super("SI_ALERT_ACTIONS_LOG", "LOG_ID", "SI_ALERT_ACTIONS_LOG_S",
                "ALERT_ID,ACTION_ID,PROCESS_INSTANCE_ID,USER_ID,ACTION_START_TIME,ACTION_END_TIME,ADDITIONAL_DETAIL,DESTINATION,"
                + "x_error_code,x_error_message");
        }

        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            v.put("STATUS_CODE", v.get(CODE));
            v.put("STATUS_MESSAGE", v.get(MESSAGE));
            save(conn, table, keys, sequence, v, true);
        }
    }

    /**
     * Links an alert to the thresholds of its enterprise whose names its condition holds (as
     * words), in place of the links it had.
     */
    static void linkThresholds(Connection conn, Object alertId, Object enterpriseId, Object condition) throws SQLException {
        exec(conn, "DELETE FROM SI_ALERT_THRESHOLDS WHERE ALERT_ID = ?", new Object[] { alertId });
        if (condition == null)
            return;
        String text = " " + condition.toString().toUpperCase().replaceAll("[^A-Z0-9_$#]+", " ") + " ";
        PreparedStatement st = conn.prepareStatement("SELECT THRESHOLD_ID, THRESHOLD_NAME FROM SI_THRESHOLDS WHERE ENTERPRISE_ID = ?");
        try {
            st.setObject(1, enterpriseId);
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                String name = rs.getString(2) == null ? "" : rs.getString(2).toUpperCase().replaceAll("[^A-Z0-9_$#]+", " ").trim();
                if (name.length() > 0 && text.indexOf(" " + name + " ") >= 0)
                    exec(conn, "INSERT INTO SI_ALERT_THRESHOLDS (ALERT_ID, THRESHOLD_ID) VALUES (?, ?)", new Object[] { alertId, rs.getObject(1) });
            }
            rs.close();
        } finally {
            st.close();
        }
    }

    /** The placeholder of the instance the alert scheduler checks (AlertTask), as conditions end in it. */
    private static final Pattern INSTANCE_CLAUSE = Pattern.compile("(?i)\\s*and\\s+:instance_clause");

    /**
     * The query infolet of an alert: the SI_METRICS row of its ALERT_ID that the alert scheduler
     * loads and runs on the server's database when the infolet it watches has run. Its SQL reads
     * the rows of that infolet's results (its view SI_<id>_V; a condition names an infolet's
     * column as Infolet.column) that meet the alert's condition, in which each threshold's name
     * stands for the threshold's condition; the process instance and the instance first, then the
     * infolet's columns (over two infolets, those of the first, from a subquery of the join, which
     * gives them for the run of each infolet with the latest runs of the others, an instance that
     * the first also ran only for the first's), and ends in "and :instance_clause" for the instance checked. Its own
     * results go to its result table, its schedules (an alert that is not run on demand) are its.
     * A condition that names no infolet, or one not ready, makes no query (until the last is made ready).
     */
    static void alertQuery(Connection conn, Object alertId) throws SQLException {
        Object[] alert = row(conn, "SELECT ENTERPRISE_ID, ALERTING_CONDITION, EXECUTION_MODE FROM SI_ALERTS WHERE ALERT_ID = ?", alertId);
        if (alert == null || alert[1] == null)
            return;
        Map<String, String> thresholds = new HashMap<String, String>();
        for (Object[] t : rows(conn, "SELECT T.THRESHOLD_NAME, T.THRESHOLD_CONDITION FROM SI_THRESHOLDS T, SI_ALERT_THRESHOLDS A"
                + " WHERE A.THRESHOLD_ID = T.THRESHOLD_ID AND A.ALERT_ID = ?", alertId))
            if (t[0] != null && t[1] != null)
                thresholds.put(t[0].toString().toUpperCase(), "(" + INSTANCE_CLAUSE.matcher(t[1].toString()).replaceAll("") + ")");
        // an escalation's own threshold is met in its infolet's query (over the assignments), which the designer joins to this one
        for (Object[] t : rows(conn, "SELECT T.THRESHOLD_NAME FROM SI_THRESHOLDS T, SI_ALERT_THRESHOLDS A, SI_METRICS_T M WHERE A.THRESHOLD_ID = T.THRESHOLD_ID"
                + " AND M.THRESHOLD_ID = T.THRESHOLD_ID AND M.METRIC_CATEGORY = ? AND A.ALERT_ID = ?", "ESCALATION", alertId))
            thresholds.put(t[0].toString().toUpperCase(), "(1 = 1)");
        String condition = replaceNames(INSTANCE_CLAUSE.matcher(alert[1].toString()).replaceAll(""), thresholds, "(?![A-Za-z0-9_$#])", null);
        Map<String, String> views = new HashMap<String, String>();
        for (Object[] m : rows(conn, "SELECT METRIC_ID, METRIC_NAME, METRIC_READY_FLAG FROM SI_METRICS_T WHERE ENTERPRISE_ID = ? AND ALERT_ID IS NULL"
                + " AND TASK_ID IS NULL AND THRESHOLD_ID IS NULL", alert[0]))
            views.put(m[1].toString().toUpperCase(), "Y".equals(m[2]) ? "SI_" + num(m[0]) + "_V" : "");
        List<String> named = new ArrayList<String>();
        condition = replaceNames(condition, views, "(?=\\.)", named);
        if (named.isEmpty() || named.contains(""))
            return;
        String view = named.get(0), head = view + ".PROCESS_INSTANCE_ID, " + view + ".INSTANCE_ID";
        StringBuffer sql = new StringBuffer("SELECT ").append(head);
        for (Object[] c : rows(conn, "SELECT RESULT_COLUMN_NAME FROM SI_METRIC_COLUMNS WHERE METRIC_ID = ? AND RESULT_COLUMN_NAME IS NOT NULL"
                + " ORDER BY COLUMN_SEQUENCE", new Long(view.substring(3, view.length() - 2))))
            sql.append(", ").append(view).append('.').append(c[0]);
        String columns = sql.substring("SELECT ".length()).replace(view + ".", "");
        java.util.Set<String> joined = new java.util.LinkedHashSet<String>(named);
        sql.append(" FROM ").append(String.join(", ", joined));
        sql.append(" WHERE (").append(condition).append(")");
        // the instance clause names its columns unqualified: over two infolets, the first's come from a subquery of the join,
        // once with each infolet's run (its instance, process instance and status) over the latest runs of the others
        if (joined.size() > 1) {
            StringBuffer runs = new StringBuffer();
            for (String each : joined) {
                runs.append(runs.length() == 0 ? "SELECT " : " UNION ALL SELECT ").append(each).append(".PROCESS_FLOW_STATUS, ")
                    .append(head.replace(view, each)).append(sql.substring(7 + head.length()));
                for (String other : joined)
                    if (!other.equals(each))
                        runs.append(" AND ").append(other).append(".INSTANCE_ID = (SELECT MAX(INSTANCE_ID) FROM ").append(other).append(')');
                // an instance that the first infolet also ran (steps of one process flow) is answered by the first's branch only
                if (!each.equals(view))
                    runs.append(" AND NOT EXISTS (SELECT 1 FROM ").append(view).append(" F WHERE F.INSTANCE_ID = ").append(each).append(".INSTANCE_ID)");
            }
            sql = new StringBuffer("SELECT ").append(columns).append(" FROM (").append(runs).append(") R WHERE 1 = 1");
        }
        sql.append(" and :instance_clause");

        // a query the database refuses (a column the infolet lacks) refuses the alert; its columns,
        // as the query gives them (SI_METRIC_SV.edit_metric_sql), and its result table
        Object id;
        PreparedStatement st = conn.prepareStatement(INSTANCE_CLAUSE.matcher(sql.toString()).replaceAll(" and 1 = 1"));
        try {
            java.sql.ResultSetMetaData md = st.getMetaData();
            Map<String, Object> metric = new HashMap<String, Object>();
            id = Generic.lookup(conn, "SELECT METRIC_ID FROM SI_METRICS_T WHERE ALERT_ID = ? AND THRESHOLD_ID IS NULL", new Object[] { alertId });
            if (id == null)
                metric.put("METRIC_NAME", "ALERT_" + num(alertId));
            else
                metric.put("METRIC_ID", id);
            metric.put("ENTERPRISE_ID", alert[0]);
            metric.put("ALERT_ID", alertId);
            metric.put("METRIC_TYPE", new Long(1));
            // run on demand (1) when its infolet has run (execution mode 2), else on its schedules (2)
            metric.put("METRIC_RUN_MODE", new Long(num(alert[2]) == 2 ? 1 : 2));
            metric.put("METRIC_CATEGORY", "ALERT");
            metric.put("PARAMETER_FLAG", "N");
            metric.put("METRIC_SQL", sql.toString());
            SI_METRIC_SV.saveMetric(conn, metric);
            id = metric.get("METRIC_ID");

            for (int i = 1; i <= md.getColumnCount(); i++) {
                int type = md.getColumnType(i);
                Map<String, Object> column = new HashMap<String, Object>();
                column.put("METRIC_ID", id);
                column.put("COLUMN_SEQUENCE", new Long(i));
                column.put("COLUMN_NAME", md.getColumnLabel(i));
                column.put("USER_COLUMN_NAME", md.getColumnLabel(i));
                column.put("COLUMN_TYPE", new Long(type == java.sql.Types.DATE || type == java.sql.Types.TIMESTAMP ? 2 : type == java.sql.Types.CLOB ? 4
                    : type == java.sql.Types.NUMERIC || type == java.sql.Types.DECIMAL || type == java.sql.Types.INTEGER || type == java.sql.Types.BIGINT
                    || type == java.sql.Types.DOUBLE ? 3 : 1));
                SI_METRIC_SV.saveColumn(conn, column);
            }
            exec(conn, "DELETE FROM SI_METRIC_COLUMNS WHERE METRIC_ID = ? AND COLUMN_SEQUENCE > ?", new Object[] { id, new Long(md.getColumnCount()) });
        } finally {
            st.close();
        }
        SI_METRIC_SV.implement(conn, id);
    }

    /**
     * The text with each of the names (upper case keys, as words, in any case; the longest first)
     * replaced by its value; ahead is what must follow a name. The values put in are added to found
     * (unless null).
     */
    static String replaceNames(String text, Map<String, String> names, String ahead, List<String> found) {
        if (names.isEmpty())
            return text;
        List<String> keys = new ArrayList<String>(names.keySet());
        keys.sort((a, b) -> b.length() - a.length());
        StringBuffer alternatives = new StringBuffer();
        for (String key : keys)
            alternatives.append(alternatives.length() == 0 ? "" : "|").append(Pattern.quote(key));
        Matcher m = Pattern.compile("(?i)(?<![A-Za-z0-9_$#])(" + alternatives + ")" + ahead).matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String value = names.get(m.group(1).toUpperCase());
            if (found != null)
                found.add(value);
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        m.appendTail(out);
        return out.toString();
    }
}
