package com.fendatix.dataaccess.derby.ver10.sp;

import com.fendatix.dataaccess.generic.ver00.util.JavaCallableStatement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Java version of the SI_REPORT_SV package: a report (SI_REPORTS_T) with its columns, filters,
 * color conditions, output sections and links to related reports and forms; each user reaches
 * his reports through SI_USER_REPORTS. Sharing or copying a report gives the user a copy of it.
 * Also the instance lookups of the report pages: the result rows of an infolet are kept in its
 * view SI_<metric id>_V, one INSTANCE_ID per run, with METRIC_COMPLETED_DATE.
 */
public class SI_REPORT_SV {

    /** The tables that hold a report's rows, with the column that names the report. */
    static final String[][] REPORT_TABLES = {
        { "SI_REPORT_COLUMNS", "REPORT_ID" }, { "SI_REPORT_FILTERS", "REPORT_ID" },
        { "SI_REPORTS_OUTPUT_SECTIONS", "REPORT_ID" }, { "SI_REPORTS_RELATED_REPORTS", "PARENT_REPORT_ID" },
        { "SI_REPORTS_RELATED_FORMS", "PARENT_REPORT_ID" }, { "SI_REPORT_REPORT_PARAM_MAPPING", "PARENT_REPORT_ID" },
        { "SI_REPORT_FORM_PARAM_MAPPING", "PARENT_REPORT_ID" } };

    /** The rows of a query, each a map of its upper-case column names to the values. */
    static List<Map<String, Object>> select(Connection conn, String sql, Object... args) throws SQLException {
        PreparedStatement st = conn.prepareStatement(sql);
        try {
            for (int i = 0; i < args.length; i++)
                st.setObject(i + 1, args[i]);
            ResultSet rs = st.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                for (int c = 1; c <= md.getColumnCount(); c++)
                    row.put(md.getColumnName(c).toUpperCase(), rs.getObject(c));
                rows.add(row);
            }
            rs.close();
            return rows;
        } finally {
            st.close();
        }
    }

    /**
     * Copies the rows of the table whose key column holds from, with to in that column; when
     * idColumn is given each copy gets a new value of the sequence there.
     */
    static void copy(Connection conn, String table, String keyColumn, Object from, Object to, String idColumn,
            String sequence) throws SQLException {
        List<Map<String, Object>> rows = select(conn, "SELECT * FROM " + table + " WHERE " + keyColumn + " = ?", from);
        for (Map<String, Object> row : rows) {
            row.put(keyColumn, to);
            if (idColumn != null)
                row.put(idColumn, new Long(TableProcedure.nextVal(conn, sequence)));
            row.remove("CREATION_DATE");
            row.remove("LAST_UPDATE_DATE");
            TableProcedure.insert(conn, table, row);
        }
    }

    /**
     * Gives the user a copy of the report named newName (the report's own name when null) and
     * returns its id; source marks the report the copy was shared from.
     */
    static long copyReport(Connection conn, long reportId, String newName, long userId, Object source) throws SQLException {
        List<Map<String, Object>> report = select(conn, "SELECT * FROM SI_REPORTS_T WHERE REPORT_ID = ?", new Long(reportId));
        if (report.isEmpty())
            throw TableProcedure.failure("Report " + reportId + " does not exist");
        Map<String, Object> row = report.get(0);
        String name = newName != null ? newName : (String)row.get("REPORT_NAME");
        if (Generic.lookup(conn, "SELECT 1 FROM SI_REPORTS_T R, SI_USER_REPORTS U WHERE U.USER_ID = ? AND U.REPORT_ID = R.REPORT_ID"
                + " AND R.REPORT_NAME = ?", new Object[] { new Long(userId), name }) != null)
            throw TableProcedure.failure("Report " + name + " already exists");
        Long id = new Long(TableProcedure.nextVal(conn, "SI_REPORTS_S"));
        row.put("REPORT_ID", id);
        row.put("REPORT_NAME", name);
        row.put("USER_ID", new Long(userId));
        row.put("CREATED_BY", new Long(userId));
        row.put("SOURCE_REPORT_ID", source);
        row.remove("CREATION_DATE");
        TableProcedure.insert(conn, "SI_REPORTS_T", row);
        for (int i = 0; i < REPORT_TABLES.length; i++)
            copy(conn, REPORT_TABLES[i][0], REPORT_TABLES[i][1], new Long(reportId), id, null, null);
        copy(conn, "SI_REPORT_COL_COLOR_CONDITIONS", "REPORT_ID", new Long(reportId), id, "CONDITION_ID", "SI_COLOR_CONDITIONS_S");
        assign(conn, id.longValue(), userId);
        return id.longValue();
    }

    /** Gives the user the report (SI_USER_REPORTS). */
    static void assign(Connection conn, long reportId, long userId) throws SQLException {
        TableProcedure.exec(conn, "INSERT INTO SI_USER_REPORTS (USER_ID, REPORT_ID, START_DATE) VALUES (?, ?, ?)",
            new Object[] { new Long(userId), new Long(reportId), new Timestamp(System.currentTimeMillis()) });
    }

    /** Deletes the report with all its rows and the links to it. */
    static void deleteReport(Connection conn, Object reportId) throws SQLException {
        for (int i = 0; i < REPORT_TABLES.length; i++)
            TableProcedure.exec(conn, "DELETE FROM " + REPORT_TABLES[i][0] + " WHERE " + REPORT_TABLES[i][1] + " = ?", new Object[] { reportId });
        String[] links = { "SI_REPORT_COL_COLOR_CONDITIONS.REPORT_ID", "SI_REPORTS_RELATED_REPORTS.CHILD_REPORT_ID",
            "SI_REPORT_REPORT_PARAM_MAPPING.CHILD_REPORT_ID", "SI_PRESENTATION_REPORTS.REPORT_ID",
            "SI_CHART_REPORT_PARAM_MAPPING.REPORT_ID", "SI_METRIC_EMS_REPORTS.REPORT_ID", "SI_USER_REPORTS.REPORT_ID",
            "SI_REPORTS_T.REPORT_ID" };
        for (int i = 0; i < links.length; i++) {
            int dot = links[i].indexOf('.');
            TableProcedure.exec(conn, "DELETE FROM " + links[i].substring(0, dot) + " WHERE " + links[i].substring(dot + 1) + " = ?",
                new Object[] { reportId });
        }
    }

    /** The latest instance of the infolet's results completed by the date (any, when null); null when none. */
    static Long instanceAt(Connection conn, long metricId, Timestamp date) throws SQLException {
        String view = "SI_" + metricId + "_V";
        return date == null ? Generic.lookupLong(conn, "SELECT MAX(INSTANCE_ID) FROM " + view, new Object[0])
            : Generic.lookupLong(conn, "SELECT MAX(INSTANCE_ID) FROM " + view + " WHERE METRIC_COMPLETED_DATE <= ?", new Object[] { date });
    }

    /** When the instance of the infolet's results was completed. */
    static Timestamp completed(Connection conn, long metricId, long instanceId) throws SQLException {
        return (Timestamp)Generic.lookup(conn, "SELECT MAX(METRIC_COMPLETED_DATE) FROM SI_" + metricId + "_V WHERE INSTANCE_ID = ?",
            new Object[] { new Long(instanceId) });
    }

    /** The instance offset runs after the starting instance of the infolet. */
    static long offsetInstance(Connection conn, long metricId, long start, int offset) throws SQLException {
        List<Map<String, Object>> ids = select(conn, "SELECT DISTINCT INSTANCE_ID FROM SI_" + metricId + "_V WHERE INSTANCE_ID >= ?"
            + " ORDER BY INSTANCE_ID", new Long(start));
        if (offset >= ids.size())
            throw TableProcedure.failure("No instance " + offset + " after " + start + " of infolet " + metricId);
        return ((Number)ids.get(offset).get("INSTANCE_ID")).longValue();
    }

    /**
     * The instance of the child infolet that goes with the parent's instance: the same one for the
     * same infolet, else the child's latest run completed by the parent's.
     */
    static long matchingInstance(Connection conn, long parentMetric, long parentInstance, long childMetric) throws SQLException {
        if (parentMetric == childMetric)
            return parentInstance;
        Long id = instanceAt(conn, childMetric, completed(conn, parentMetric, parentInstance));
        if (id == null)
            throw TableProcedure.failure("No results of infolet " + childMetric + " for this instance");
        return id.longValue();
    }

    /** The infolet of a report. */
    static long reportMetric(Connection conn, long reportId) throws SQLException {
        Long id = Generic.lookupLong(conn, "SELECT METRIC_ID FROM SI_REPORTS_T WHERE REPORT_ID = ?", new Object[] { new Long(reportId) });
        if (id == null)
            throw TableProcedure.failure("Report " + reportId + " does not exist");
        return id.longValue();
    }

    /**
     * The report row: a new one (id 0) gets its id from SI_REPORTS_S, goes to the user
     * (SI_USER_REPORTS) and shows every column of its infolet until its columns are written.
     * Called with 19 values (import), 20 (the display properties last) or 18 (the work bench's
     * cross-tab report).
     */
    public static class process_reports extends TableProcedure {
        static final String LAYOUT = "ENTERPRISE_ID,REPORT_ID,METRIC_ID,REPORT_NAME,REPORT_TITLE,REPORT_DESCRIPTION,REPORT_TYPE,"
            + "SHARED_FLAG,TEMPLATE_NAME,RECORDS_PER_PAGE,USER_ID,START_DATE,END_DATE,CREATED_BY,LAST_UPDATED_BY,COMMENTS,XML,"
            + CODE + "," + MESSAGE;

        public process_reports() {
            super("SI_REPORTS_T", "REPORT_ID", "SI_REPORTS_S", LAYOUT + ",DISPLAY_PROPERTIES_XML", LAYOUT, "ENTERPRISE_ID,REPORT_ID,"
                + "METRIC_ID,REPORT_NAME,REPORT_DESCRIPTION,CROSS_TAB,METRIC_ID_2,-,USER_ID,START_DATE,END_DATE,CREATED_BY,"
                + "LAST_UPDATED_BY,COMMENTS,XML,SHARED_FLAG," + CODE + "," + MESSAGE);
        }

        protected void perform(Connection conn, String mode, Map values) throws SQLException {
            boolean isNew = isNew(values.get("REPORT_ID"));
            if (values.get("START_DATE") == null && isNew)
                values.put("START_DATE", new Timestamp(System.currentTimeMillis()));
            else if (values.get("START_DATE") == null)
                values.remove("START_DATE");
            save(conn, table, keys, sequence, values, false);
            if (isNew && values.get("USER_ID") != null)
                assign(conn, num(values.get("REPORT_ID")), num(values.get("USER_ID")));
            if (isNew)
                TableProcedure.exec(conn, "INSERT INTO SI_REPORT_COLUMNS (REPORT_ID, METRIC_ID, COLUMN_SEQUENCE, SORT_ORDER, COLUMN_LABEL,"
                    + " COLUMN_SIZE, ALIGNMENT) SELECT R.REPORT_ID, R.METRIC_ID, C.COLUMN_SEQUENCE, C.COLUMN_SEQUENCE, C.USER_COLUMN_NAME,"
                    + " DECODE(C.COLUMN_TYPE, 3, 10, 2, 20, 40), DECODE(C.COLUMN_TYPE, 3, 3, 1) FROM SI_REPORTS_T R, SI_METRIC_COLUMNS C"
                    + " WHERE R.REPORT_ID = ? AND C.METRIC_ID = R.METRIC_ID", new Object[] { values.get("REPORT_ID") });
        }
    }

    /** process_reports of the installer (20 values, the display properties last). */
    public static class process_reports_import extends process_reports {
    }

    static final String COLUMNS = "REPORT_ID,METRIC_ID,COLUMN_SEQUENCE,SORT_ORDER,COLUMN_SIZE,FORMAT_MASK,URL_LABEL,ALIGNMENT,"
        + "COLUMN_LABEL,DATA_SORT_ORDER,DESCENDING,GROUP_BY,GROUP_TYPE,SUMMATION_FLAG,AVG_FLAG,AGGR_AVG_FLAG,AGGR_MAX_FLAG,"
        + "AGGR_MIN_FLAG,-,-,ROW_FIELD_SEQUENCE,COLUMN_FIELD_SEQUENCE,LAST_UPDATED_BY,COMMENTS,XML,"
        + TableProcedure.CODE + "," + TableProcedure.MESSAGE;

    /**
     * A column of the report, kept by report and column sequence (the sum and count flags are
     * SUMMATION_FLAG and AVG_FLAG, as the report pages read them).
     */
    public static class process_report_columns extends TableProcedure {
        public process_report_columns() {
            super("SI_REPORT_COLUMNS", "REPORT_ID,COLUMN_SEQUENCE", null, COLUMNS);
        }
    }

    /** process_report_columns of the installer, the mode first. */
    public static class process_report_columns_import extends TableProcedure {
        public process_report_columns_import() {
            super("SI_REPORT_COLUMNS", "REPORT_ID,COLUMN_SEQUENCE", null, MODE + "," + COLUMNS);
        }
    }

    /** A filter of the report; a new one gets its id (x_filter_id) from SI_FILTERS_S. */
    public static class process_report_filter extends TableProcedure {
        public process_report_filter() {
            super("SI_REPORT_FILTERS", "FILTER_ID,REPORT_ID", "SI_FILTERS_S",
                MODE + ",REPORT_ID,METRIC_ID,FILTER_ID,FILTER_NAME,EXPRESSION,CREATED_BY,LAST_UPDATED_BY,XML,COMMENTS,"
                + CODE + "," + MESSAGE);
        }
    }

    /** A color condition of a report column; a new one gets its id from SI_COLOR_CONDITIONS_S. */
    public static class process_report_color_condition extends TableProcedure {
        public process_report_color_condition() {
            super("SI_REPORT_COL_COLOR_CONDITIONS", "CONDITION_ID", "SI_COLOR_CONDITIONS_S",
                MODE + ",REPORT_ID,CONDITION_ID,CONDITION_NAME,COLUMN_SEQ,CONDITION,TEXT_COLOR,FILL_COLOR,ENTIRE_ROW,"
                + "CREATED_BY,LAST_UPDATED_BY,XML,COMMENTS," + CODE + "," + MESSAGE);
        }
    }

    /** Which sections the report shows, kept by report and output type. */
    public static class process_report_output_sections extends TableProcedure {
        public process_report_output_sections() {
            super("SI_REPORTS_OUTPUT_SECTIONS", "REPORT_ID,REPORT_OUTPUT_TYPE", null,
                "SEQUENCE_ID,REPORT_ID,REPORT_OUTPUT_TYPE,SHOW_HISTORY_SECTION,SHOW_FILTERS_SECTION,SHOW_SEARCH_SECTION,"
                + "SHOW_REL_REPORTS_SECTION,SHOW_REL_FORMS_SECTION,CREATED_BY,LAST_UPDATED_BY,COMMENTS,XML," + CODE + "," + MESSAGE);
        }
    }

    /**
     * The column of the parent report that fills a parameter of a related (child) report, kept by
     * parent, child and parameter.
     */
    public static class process_report_report_mapping extends TableProcedure {
        public process_report_report_mapping() {
            super("SI_REPORT_REPORT_PARAM_MAPPING", "PARENT_REPORT_ID,CHILD_REPORT_ID,PARAMETER_SEQ", null,
                MODE + ",PARENT_REPORT_ID,CHILD_REPORT_ID,PARAMETER_SEQ,INPUT_COLUMN_SEQ,DISPLAY_COLUMN_SEQ,-,CREATED_BY,"
                + "LAST_UPDATED_BY,XML,COMMENTS," + CODE + "," + MESSAGE);
        }

        protected void perform(Connection conn, String mode, Map values) throws SQLException {
            values.put("REPORT_ID", values.get("PARENT_REPORT_ID"));
            super.perform(conn, mode, values);
        }
    }

    /**
     * The values of the call's arguments in order: the caller's parameters, and the literals some
     * callers write into the call text (numbers, quoted strings, '' and NULL as null).
     */
    static Object[] arguments(JavaCallableStatement cs) throws SQLException {
        String call = cs.toString();
        int end = call.lastIndexOf(" -> ");
        call = call.substring(call.indexOf('(') + 1, call.lastIndexOf(')', end < 0 ? call.length() : end));
        List<Object> args = new ArrayList<Object>();
        int q = 0;
        for (int i = 0; i <= call.length();) {
            int next = i;
            boolean quoted = false;
            while (next < call.length() && (quoted || call.charAt(next) != ',')) {
                if (call.charAt(next) == '\'')
                    quoted = !quoted;
                next++;
            }
            String token = call.substring(i, next).trim();
            if (token.equals("?"))
                args.add(cs.getObject(++q));
            else if (token.startsWith("'"))
                args.add(token.length() <= 2 ? null : token.substring(1, token.length() - 1).replace("''", "'"));
            else
                args.add(token.length() == 0 || token.equalsIgnoreCase("NULL") ? null : Long.valueOf(token));
            i = next + 1;
        }
        return args.toArray();
    }

    /**
     * A related report (flag R) or form (F) of a parent report: INSERT adds the link at its
     * display order, UPDATE sets a form's return page and the column that fills one of its
     * parameters (SI_REPORT_FORM_PARAM_MAPPING), DELETE removes the link with its parameter
     * mappings. Arguments: flag, mode, parent, child, updated by, update date, created by,
     * creation date, xml, comments, url parameter, input column, display column, input value,
     * parameter name, infocenter name, [display order,] error code, error message; some callers
     * write the unused ones into the call text.
     */
    public static class process_rep_rel_forms_reports extends TableProcedure {
        protected void run() throws SQLException {
            Object[] a = arguments(cs);
            int n = a.length;
            boolean form = "F".equalsIgnoreCase(String.valueOf(a[0]));
            String mode = TableProcedure.mode(a[1]);
            Object parent = a[2], child = a[3], order = n > 18 ? a[16] : null;
            String links = form ? "SI_REPORTS_RELATED_FORMS" : "SI_REPORTS_RELATED_REPORTS";
            String childColumn = form ? "CHILD_FORM_ID" : "CHILD_REPORT_ID";
            String mappings = form ? "SI_REPORT_FORM_PARAM_MAPPING" : "SI_REPORT_REPORT_PARAM_MAPPING";
            String where = " WHERE PARENT_REPORT_ID = ? AND " + childColumn + " = ?";
            Object[] key = { parent, child };
            if ("DELETE".equals(mode)) {
                TableProcedure.exec(conn, "DELETE FROM " + mappings + where, key);
                TableProcedure.exec(conn, "DELETE FROM " + links + where, key);
            } else if ("INSERT".equals(mode)) {
                if (Generic.lookup(conn, "SELECT 1 FROM " + links + where, key) != null)
                    throw TableProcedure.failure((form ? "Form " : "Report ") + child + " is already related");
                if (order == null)
                    order = new Long(TableProcedure.num(Generic.lookup(conn, "SELECT NVL(MAX(DISPLAY_ORDER), 0) FROM " + links
                        + " WHERE PARENT_REPORT_ID = ?", new Object[] { parent })) + 1);
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("PARENT_REPORT_ID", parent);
                row.put(childColumn, child);
                row.put("DISPLAY_ORDER", order);
                row.put("URL_PARAM", a[10]);
                row.put("INFOCENTER_NAME", a[15]);
                row.put("XML", a[8]);
                row.put("COMMENTS", a[9]);
                TableProcedure.insert(conn, links, row);
            } else if (form) {
                TableProcedure.exec(conn, "UPDATE SI_REPORTS_RELATED_FORMS SET URL_PARAM = ?, INFOCENTER_NAME = ?" + where,
                    new Object[] { a[10], a[15], parent, child });
                if (a[14] != null) {
                    TableProcedure.exec(conn, "DELETE FROM SI_REPORT_FORM_PARAM_MAPPING" + where + " AND PARAMETER_NAME = ?",
                        new Object[] { parent, child, a[14] });
                    if (a[11] != null) {
                        Map<String, Object> row = new LinkedHashMap<String, Object>();
                        row.put("PARENT_REPORT_ID", parent);
                        row.put("CHILD_FORM_ID", child);
                        row.put("PARAMETER_NAME", a[14]);
                        row.put("INPUT_COLUMN_SEQ", a[11]);
                        row.put("DISPLAY_COLUMN_SEQ", a[12]);
                        row.put("CREATED_BY", a[6]);
                        row.put("LAST_UPDATED_BY", a[4]);
                        TableProcedure.insert(conn, "SI_REPORT_FORM_PARAM_MAPPING", row);
                    }
                }
            } else if (order != null)
                TableProcedure.exec(conn, "UPDATE SI_REPORTS_RELATED_REPORTS SET DISPLAY_ORDER = ?" + where,
                    new Object[] { order, parent, child });
        }
    }

    /** Numbers the related reports (flag R) or forms (F) of a parent report 1, 2, ... in their order. */
    public static class process_rel_obj_display_seq extends TableProcedure {
        protected void run() throws SQLException {
            String table = "F".equalsIgnoreCase(str(1)) ? "SI_REPORTS_RELATED_FORMS" : "SI_REPORTS_RELATED_REPORTS";
            String child = table.endsWith("FORMS") ? "CHILD_FORM_ID" : "CHILD_REPORT_ID";
            List<Object[]> links = rows("SELECT " + child + " FROM " + table + " WHERE PARENT_REPORT_ID = ? ORDER BY DISPLAY_ORDER, "
                + child, num(2));
            for (int i = 0; i < links.size(); i++)
                exec("UPDATE " + table + " SET DISPLAY_ORDER = ? WHERE PARENT_REPORT_ID = ? AND " + child + " = ?",
                    new Long(i + 1), num(2), links.get(i)[0]);
        }
    }

    /** Copies a report of the user under a new name: report id, name, user, the new id back. */
    public static class copy_report extends TableProcedure {
        protected void run() throws SQLException {
            if (str(2) == null)
                throw failure("The report needs a name");
            cs.setLong(4, copyReport(conn, num(1).longValue(), str(2), num(3).longValue(), null));
        }
    }

    /** Gives the user his copy of a shared report, unless he has one already. */
    public static class share_report extends TableProcedure {
        protected void run() throws SQLException {
            if (!exists("SELECT 1 FROM SI_REPORTS_T R, SI_USER_REPORTS U WHERE R.SOURCE_REPORT_ID = ? AND U.REPORT_ID = R.REPORT_ID"
                    + " AND U.USER_ID = ?", num(1), num(2)))
                copyReport(conn, num(1).longValue(), null, num(2).longValue(), num(1));
        }
    }

    /** Takes the report from the user; the report goes when no user has it any more. */
    public static class delete_report extends TableProcedure {
        protected void run() throws SQLException {
            exec("DELETE FROM SI_USER_REPORTS WHERE REPORT_ID = ? AND USER_ID = ?", num(1), num(2));
            if (!exists("SELECT 1 FROM SI_USER_REPORTS WHERE REPORT_ID = ?", num(1)))
                deleteReport(conn, num(1));
        }
    }

    /** The infolet's instance of the history date: its latest run completed by then. */
    public static class get_historic_report_instance extends TableProcedure {
        protected void run() throws SQLException {
            Long id = instanceAt(conn, num(1).longValue(), date(2));
            if (id == null)
                throw failure("No results of the infolet up to " + date(2));
            cs.setLong(3, id.longValue());
        }
    }

    /** The instance of a report's infolet that goes with an instance of another infolet (drill down). */
    public static class get_report_instance extends TableProcedure {
        protected void run() throws SQLException {
            cs.setLong(4, matchingInstance(conn, num(3).longValue(), num(2).longValue(), reportMetric(conn, num(1).longValue())));
        }
    }

    /**
     * The instance of a report's infolet for a point of a chart: the chart infolet's instance
     * offset runs after the starting one, then its match.
     */
    public static class get_report_instance_wrapper extends TableProcedure {
        protected void run() throws SQLException {
            long chartMetric = num(4).longValue();
            long instance = offsetInstance(conn, chartMetric, num(2).longValue(), cs.getInt(3));
            cs.setLong(5, matchingInstance(conn, chartMetric, instance, reportMetric(conn, num(1).longValue())));
        }
    }
}
