package com.fendatix.dataaccess.derby.ver10.sp;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import static com.fendatix.dataaccess.derby.ver10.sp.TableProcedure.*;

/**
 * Java version of the SI_METRIC_SV package functions.
 */
public class SI_METRIC_SV {

    public static String get_metric_column_name(Connection conn, Long metricId, Long sequence) throws SQLException {
        return SI_IUP_SV.si_xml_get_metric_column_name(conn, metricId, sequence);
    }

    /** The result table of an infolet: SI_METRICS.RESULT_TABLE_NAME, else SI_<id>_T. */
    static String resultTable(Connection conn, Object metricId) throws SQLException {
        String table = Generic.lookupString(conn, "SELECT RESULT_TABLE_NAME FROM SI_METRICS_T WHERE METRIC_ID = ?", args(metricId));
        return name(table != null ? table : "SI_" + TableProcedure.num(metricId) + "_T");
    }

    /** A name for SQL text: letters, digits, _ and $ only. */
    static String name(String name) throws SQLException {
        if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_$#]*"))
            throw TableProcedure.failure("Invalid name " + name);
        return name.toUpperCase();
    }

    /** The columns of each run in a result table, ahead of the infolet's own. */
    static final java.util.List<String> RUN_COLUMNS = java.util.Arrays.asList("INSTANCE_ID", "METRIC_ID", "METRIC_RUN_DATE",
        "LATEST_FLAG", "METRIC_COMPLETED_DATE", "CREATION_DATE", "CREATED_BY", "INSTANCE_REC_NUM", "PROCESS_INSTANCE_ID",
        "PROCESS_FLOW_STATUS", "MULTIROW_REGION_ID");

    /** The result column name for a column's user name: upper case, other signs as _, unique in the infolet. */
    static String resultColumn(Connection conn, Object metricId, Object sequence, String userName) throws SQLException {
        String base = (userName == null ? "COLUMN" + sequence : userName).toUpperCase().replaceAll("[^A-Z0-9_]", "_");
        if (!Character.isLetter(base.charAt(0)))
            base = "C_" + base;
        if (base.length() > 25)
            base = base.substring(0, 25);
        String name = base;
        for (int i = 2; RUN_COLUMNS.contains(name) || Generic.lookup(conn, "SELECT 1 FROM SI_METRIC_COLUMNS WHERE METRIC_ID = ? AND UPPER(RESULT_COLUMN_NAME) = ?"
                + " AND COLUMN_SEQUENCE <> ?", args(metricId, name, sequence)) != null; i++)
            name = base + "_" + i;
        return name;
    }

    /** The SQL type of a column type (1 text, 2 date, 3 number, 4 long text). */
    static String sqlType(Object columnType) {
        switch ((int)TableProcedure.num(columnType)) {
        case 2:
            return "DATE";
        case 3:
            return "NUMBER";
        case 4:
            return "CLOB";
        default:
            return "VARCHAR2(4000)";
        }
    }

    /**
     * Implements the infolet: its result table (the run columns, then one column per infolet
     * column) is created, or given the columns it lacks, its view SI_<id>_V reads it (the columns
     * also by their labels, see labels), and the infolet is ready.
     */
    static void implement(Connection conn, Object metricId) throws SQLException {
        List<Map<String, Object>> columns = SI_REPORT_SV.select(conn, "SELECT COLUMN_SEQUENCE, RESULT_COLUMN_NAME, USER_COLUMN_NAME,"
            + " COLUMN_TYPE FROM SI_METRIC_COLUMNS WHERE METRIC_ID = ? ORDER BY COLUMN_SEQUENCE", metricId);
        if (Generic.lookup(conn, "SELECT 1 FROM SI_METRICS_T WHERE METRIC_ID = ?", args(metricId)) == null)
            throw TableProcedure.failure("Infolet " + metricId + " does not exist");
        String table = resultTable(conn, metricId);
        java.util.Set existing = columnsOrNull(conn, table);
        StringBuffer sql = new StringBuffer();
        for (Map<String, Object> column : columns) {
            String name = (String)column.get("RESULT_COLUMN_NAME");
            if (name == null) {
                name = resultColumn(conn, metricId, column.get("COLUMN_SEQUENCE"), (String)column.get("USER_COLUMN_NAME"));
                TableProcedure.exec(conn, "UPDATE SI_METRIC_COLUMNS SET RESULT_COLUMN_NAME = ? WHERE METRIC_ID = ? AND COLUMN_SEQUENCE = ?",
                    args(name, metricId, column.get("COLUMN_SEQUENCE")));
            }
            name = name(name);
            if (existing == null)
                sql.append(", ").append(name).append(' ').append(sqlType(column.get("COLUMN_TYPE")));
            else if (!existing.contains(name))
                TableProcedure.exec(conn, "ALTER TABLE " + table + " ADD " + name + " " + sqlType(column.get("COLUMN_TYPE")), args());
        }
        if (existing == null)
            TableProcedure.exec(conn, "CREATE TABLE " + table + " (INSTANCE_ID NUMBER(19), METRIC_ID NUMBER(19), METRIC_RUN_DATE DATE,"
                + " LATEST_FLAG VARCHAR2(1), METRIC_COMPLETED_DATE DATE, CREATION_DATE DATE, CREATED_BY NUMBER(19),"
                + " INSTANCE_REC_NUM NUMBER(19), PROCESS_INSTANCE_ID NUMBER(19), PROCESS_FLOW_STATUS NUMBER(19),"
                + " MULTIROW_REGION_ID NUMBER(19)" + sql + ")", args());
        TableProcedure.exec(conn, "CREATE OR REPLACE VIEW SI_" + TableProcedure.num(metricId) + "_V AS SELECT T.*" + labels(conn, metricId, table,
            new StringBuffer()) + " FROM " + table + " T", args());
        TableProcedure.exec(conn, "UPDATE SI_METRICS_T SET METRIC_READY_FLAG = 'Y', RESULT_TABLE_NAME = ? WHERE METRIC_ID = ?",
            args(table, metricId));
        // the view, as Oracle's, takes an update (a process flow marks its runs processed, ComponentManager) on the result table
        TableProcedure.exec(conn, "CREATE TRIGGER IF NOT EXISTS SI_" + TableProcedure.num(metricId) + "_W INSTEAD OF UPDATE ON SI_"
            + TableProcedure.num(metricId) + "_V FOR EACH ROW CALL 'com.fendatix.dataaccess.h2.ver2.util.ViewTrigger'", args());
        // the enterprise's alerts that wait for it (no query infolet yet) get their query; one that the database refuses waits on
        for (Object[] alert : TableProcedure.rows(conn, "SELECT A.ALERT_ID FROM SI_ALERTS A, SI_METRICS_T M WHERE M.METRIC_ID = ? AND M.ALERT_ID IS NULL"
                + " AND A.ENTERPRISE_ID = M.ENTERPRISE_ID AND NOT EXISTS (SELECT 1 FROM SI_METRICS_T Q WHERE Q.ALERT_ID = A.ALERT_ID AND Q.THRESHOLD_ID IS NULL)", metricId))
            try {
                SI_ALERT_SV.alertQuery(conn, alert[0]);
            } catch (SQLException e) {
            }
    }

    /**
     * The columns that the result view of the infolet gives after its result table's: its columns by their labels as the
     * filter wizard offers them (blanks as _), where a label names no other column; the filter check's row is given the
     * columns and these labels (check).
     */
    static String labels(Connection conn, Object metricId, String table, StringBuffer check) throws SQLException {
        List<Object[]> columns = TableProcedure.rows(conn, "SELECT RESULT_COLUMN_NAME, COLUMN_TYPE, USER_COLUMN_NAME FROM SI_METRIC_COLUMNS"
            + " WHERE METRIC_ID = ? AND RESULT_COLUMN_NAME IS NOT NULL ORDER BY COLUMN_SEQUENCE", metricId);
        java.util.Set tableColumns = columnsOrNull(conn, table), names = new java.util.HashSet(RUN_COLUMNS);
        if (tableColumns != null)
            names.addAll(tableColumns);
        for (Object[] column : columns)
            names.add(name((String)column[0]));
        StringBuffer labels = new StringBuffer();
        for (Object[] column : columns) {
            check.append(", CAST(NULL AS ").append(sqlType(column[1])).append(") AS ").append(name((String)column[0]));
            String label = column[2] == null ? "" : ((String)column[2]).trim().replace(' ', '_').toUpperCase();
            if (label.matches("[A-Z][A-Z0-9_$#]*") && names.add(label)) {
                check.append(", CAST(NULL AS ").append(sqlType(column[1])).append(") AS \"").append(label).append('"');
                labels.append(", T.").append(name((String)column[0])).append(" AS \"").append(label).append('"');
            }
        }
        return labels.toString();
    }

    /** Takes the infolet back: its view and result table go, the infolet is no longer ready. */
    static void unimplement(Connection conn, Object metricId) throws SQLException {
        TableProcedure.exec(conn, "DROP VIEW IF EXISTS SI_" + TableProcedure.num(metricId) + "_V", args());
        TableProcedure.exec(conn, "DROP TABLE IF EXISTS " + resultTable(conn, metricId), args());
        TableProcedure.exec(conn, "UPDATE SI_METRICS_T SET METRIC_READY_FLAG = 'N' WHERE METRIC_ID = ?", args(metricId));
    }

    /**
     * The procedures that change tables (DDL, which commits as in Oracle): the infolet id first,
     * the error code and message last; on a failure the code and message go back.
     */
    abstract static class Ddl extends TableProcedure {
        public boolean execute(Connection conn, com.fendatix.dataaccess.generic.ver00.util.JavaCallableStatement cs) throws SQLException {
            this.cs = cs;
            int n = count();
            try {
                run(conn, cs.getObject(1));
                cs.setInt(n - 1, 0);
                cs.setString(n, null);
            } catch (SQLException e) {
                conn.rollback();
                cs.setInt(n - 1, e.getErrorCode() != 0 ? e.getErrorCode() : TableProcedure.APPLICATION_ERROR);
                cs.setString(n, e.getMessage());
            }
            return false;
        }

        abstract void run(Connection conn, Object metricId) throws SQLException;
    }

    /** Creates the result table and view of the infolet (metric id, error code, error message). */
    public static class process_ready extends Ddl {
        void run(Connection conn, Object metricId) throws SQLException {
            implement(conn, metricId);
        }
    }

    /** The result view of a composite infolet, as process_ready. */
    public static class create_metric_view extends process_ready {
    }

    /** Unimplements the infolet (metric id, user, error code, error message). */
    public static class unimplement_metric extends Ddl {
        void run(Connection conn, Object metricId) throws SQLException {
            unimplement(conn, metricId);
        }
    }

    /** unimplement_metric of the installer (metric id, error code, error message). */
    public static class unimplement_metric_import extends unimplement_metric {
    }

    /** Saves a column of the infolet, kept by infolet and sequence; its result column name is made from its user name. */
    static void saveColumn(Connection conn, Map values) throws SQLException {
        if (values.get("RESULT_COLUMN_NAME") == null && Generic.lookup(conn, "SELECT RESULT_COLUMN_NAME FROM SI_METRIC_COLUMNS WHERE"
                + " METRIC_ID = ? AND COLUMN_SEQUENCE = ?", args(values.get("METRIC_ID"), values.get("COLUMN_SEQUENCE"))) == null)
            values.put("RESULT_COLUMN_NAME", resultColumn(conn, values.get("METRIC_ID"), values.get("COLUMN_SEQUENCE"),
                (String)(values.get("USER_COLUMN_NAME") != null ? values.get("USER_COLUMN_NAME") : values.get("COLUMN_NAME"))));
        if (values.get("RESULT_COLUMN_NAME") == null)
            values.remove("RESULT_COLUMN_NAME");
        TableProcedure.save(conn, "SI_METRIC_COLUMNS", new String[] { "METRIC_ID", "COLUMN_SEQUENCE" }, null, values, false);
    }

    /** Keeps the columns of infolets: DELETE removes one, any other mode saves it (see saveColumn). */
    abstract static class Columns extends TableProcedure {
        Columns(String... layouts) {
            super("SI_METRIC_COLUMNS", "METRIC_ID,COLUMN_SEQUENCE", null, layouts);
        }

        protected void perform(Connection conn, String mode, Map values) throws SQLException {
            if ("DELETE".equals(mode))
                delete(conn, table, keys, values);
            else
                saveColumn(conn, values);
        }
    }

    /** A column of the infolet (13 values, or 12 without the mask flag). */
    public static class process_metric_columns extends Columns {
        public process_metric_columns() {
            super("METRIC_ID,COLUMN_SEQUENCE,USER_COLUMN_NAME,COLUMN_TYPE,AXIS_NUM,INCREMENTAL_KEY,MASK_COLUMN_FLAG,CREATED_BY,"
                + "LAST_UPDATED_BY,COMMENTS,XML" + END, "METRIC_ID,COLUMN_SEQUENCE,USER_COLUMN_NAME,COLUMN_TYPE,AXIS_NUM,"
                + "INCREMENTAL_KEY,CREATED_BY,LAST_UPDATED_BY,COMMENTS,XML" + END);
        }
    }

    static final String COLUMN = "METRIC_ID,COLUMN_NAME,COLUMN_SEQUENCE,COLUMN_TYPE,AXIS_NUM,MASK_COLUMN_FLAG,INCREMENTAL_KEY,-,"
        + "CREATED_BY,LAST_UPDATED_BY,XML,COMMENTS,RESULT_COLUMN_NAME,USER_COLUMN_NAME" + END;

    /** A column of an imported infolet (16 values, or 17 with the mode first). */
    public static class replace_metric_column extends Columns {
        public replace_metric_column() {
            super(COLUMN, MODE_ + COLUMN);
        }
    }

    /** The query with its parameters (:1, :2 ... outside quoted text) as placeholders, to be described unbound. */
    static String unbound(String sql) {
        StringBuffer sb = new StringBuffer();
        boolean quoted = false;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'')
                quoted = !quoted;
            if (!quoted && c == ':' && i + 1 < sql.length() && Character.isJavaIdentifierPart(sql.charAt(i + 1))) {
                sb.append('?');
                while (i + 1 < sql.length() && Character.isJavaIdentifierPart(sql.charAt(i + 1)))
                    i++;
            } else
                sb.append(c);
        }
        return sb.toString();
    }

    /** The columns of a SQL infolet, one per column of its query (sequence, label, type). */
    public static class edit_metric_sql extends TableProcedure {
        protected void run() throws SQLException {
            String sql = (String)one("SELECT METRIC_SQL FROM SI_METRICS_T WHERE METRIC_ID = ?", num(1));
            if (sql == null)
                throw failure("Infolet " + num(1) + " has no SQL");
            java.sql.ResultSetMetaData md;
            java.sql.PreparedStatement st = conn.prepareStatement(unbound(sql));
            try {
                md = st.getMetaData();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    int type = md.getColumnType(i);
                    Map<String, Object> column = new java.util.LinkedHashMap<String, Object>();
                    column.put("METRIC_ID", num(1));
                    column.put("COLUMN_SEQUENCE", new Long(i));
                    column.put("COLUMN_NAME", md.getColumnLabel(i));
                    if (!exists("SELECT 1 FROM SI_METRIC_COLUMNS WHERE METRIC_ID = ? AND COLUMN_SEQUENCE = ?", num(1), new Long(i)))
                        column.put("USER_COLUMN_NAME", md.getColumnLabel(i));
                    column.put("COLUMN_TYPE", new Long(type == java.sql.Types.DATE || type == java.sql.Types.TIMESTAMP ? 2
                        : type == java.sql.Types.CLOB ? 4 : type == java.sql.Types.NUMERIC || type == java.sql.Types.DECIMAL
                        || type == java.sql.Types.INTEGER || type == java.sql.Types.BIGINT || type == java.sql.Types.DOUBLE ? 3 : 1));
                    saveColumn(conn, column);
                }
                exec("DELETE FROM SI_METRIC_COLUMNS WHERE METRIC_ID = ? AND COLUMN_SEQUENCE > ?", num(1), new Long(md.getColumnCount()));
            } finally {
                st.close();
            }
        }
    }

    /** The columns of an infolet from its OUT and IN OUT parameters, in their order. */
    public static class create_col_from_params extends TableProcedure {
        protected void run() throws SQLException {
            List<Object[]> params = rows("SELECT PARAMETER_NAME, PARAMETER_TYPE FROM SI_PARAMETERS WHERE METRIC_ID = ?"
                + " AND NVL(PARAMETER_MODE, 1) <> 1 ORDER BY SEQUENCE_NUMBER", num(1));
            for (int i = 0; i < params.size(); i++) {
                Map<String, Object> column = new java.util.LinkedHashMap<String, Object>();
                column.put("METRIC_ID", num(1));
                column.put("COLUMN_SEQUENCE", new Long(i + 1));
                column.put("COLUMN_NAME", params.get(i)[0]);
                column.put("USER_COLUMN_NAME", params.get(i)[0]);
                long type = TableProcedure.num(params.get(i)[1]);
                column.put("COLUMN_TYPE", new Long(type >= 1 && type <= 4 ? type : 1));
                saveColumn(conn, column);
            }
            exec("DELETE FROM SI_METRIC_COLUMNS WHERE METRIC_ID = ? AND COLUMN_SEQUENCE > ?", num(1), new Long(params.size()));
        }
    }

    static final String METRIC = "METRIC_ID,METRIC_NAME,DESCRIPTION,ENTERPRISE_NAME,APPLICATION_ID,METRIC_TYPE,METRIC_RUN_MODE,"
        + "METRIC_SQL,METRIC_OUTPUT_TYPE,RESULT_TABLE_NAME,RESULT_DATABASE_NAME,METRIC_VALIDATED_FLAG,METRIC_READY_FLAG,TASK_ID,"
        + "THRESHOLD_ID,-,ALERT_ID,INCREMENTAL_FLAG,ARCHIVE_FLAG,ARCHIVE_PERIOD_INTERVAL,ARCHIVE_PERIOD_INTERVAL_TYPE,START_DATE,"
        + "END_DATE,CREATED_BY,LAST_UPDATED_BY,COMMENTS,XML,METRIC_CATEGORY,PARAMETER_FLAG,COMPOSITE_EXPRESSION" + END;

    /**
     * Saves the infolet (SI_METRICS_T): a new one gets its id from SI_METRICS_S and its result
     * table name, its name must be new in the enterprise; on update the values not given stay.
     */
    static void saveMetric(Connection conn, Map values) throws SQLException {
        for (java.util.Iterator it = values.values().iterator(); it.hasNext();)
            if (it.next() == null)
                it.remove();
        // an infolet of no task, threshold or alert comes with 0 for them; the lists find it by NULL
        for (String key : new String[] { "TASK_ID", "THRESHOLD_ID", "ALERT_ID" })
            if (values.containsKey(key) && TableProcedure.num(values.get(key)) == 0)
                values.remove(key);
        boolean isNew = TableProcedure.isNew(values.get("METRIC_ID"));
        if (values.get("METRIC_NAME") != null && Generic.lookup(conn, "SELECT 1 FROM SI_METRICS_T WHERE METRIC_NAME = ? AND"
                + " NVL(ENTERPRISE_ID, 0) = ? AND METRIC_ID <> ?", args(values.get("METRIC_NAME"), new Long(TableProcedure.num(
                values.get("ENTERPRISE_ID"))), new Long(TableProcedure.num(values.get("METRIC_ID"))))) != null)
            throw TableProcedure.failure("Infolet " + values.get("METRIC_NAME") + " already exists");
        if (isNew) {
            if (values.get("METRIC_NAME") == null)
                throw TableProcedure.failure("The infolet needs a name");
            long id = TableProcedure.nextVal(conn, "SI_METRICS_S");
            values.put("METRIC_ID", new Long(id));
            values.put("RESULT_TABLE_NAME", "SI_" + id + "_T");
            if (values.get("METRIC_READY_FLAG") == null)
                values.put("METRIC_READY_FLAG", "N");
            if (values.get("START_DATE") == null)
                values.put("START_DATE", new java.sql.Timestamp(System.currentTimeMillis()));
            // what the portal's create page always gives, for those saved without (a rule's query infolet): the designer's details read them
            for (Object[] given : new Object[][] { { "METRIC_OUTPUT_TYPE", new Long(2) }, { "ARCHIVE_FLAG", "N" }, { "ARCHIVE_PERIOD_INTERVAL", new Long(12) },
                    { "ARCHIVE_PERIOD_INTERVAL_TYPE", "4" } })
                values.putIfAbsent(given[0], given[1]);
            TableProcedure.insert(conn, "SI_METRICS_T", values);
        } else if (TableProcedure.update(conn, "SI_METRICS_T", new String[] { "METRIC_ID" }, values) == 0)
            TableProcedure.insert(conn, "SI_METRICS_T", values);
    }

    /**
     * The infolet of the create and edit pages: 32 values (with the infolet type; a page number
     * in the last place is no composite expression), or 50 (up to five parameters, name, type,
     * value and mode each, then the composite expression; a new infolet of these is SQL-Based).
     */
    public static class process_metric extends TableProcedure {
        public process_metric() {
            super("SI_METRICS_T", "METRIC_ID", "SI_METRICS_S", METRIC, "METRIC_ID,METRIC_NAME,DESCRIPTION,ENTERPRISE_NAME,"
                + "APPLICATION_ID,METRIC_RUN_MODE,METRIC_SQL,METRIC_OUTPUT_TYPE,RESULT_TABLE_NAME,RESULT_DATABASE_NAME,"
                + "METRIC_VALIDATED_FLAG,METRIC_READY_FLAG,TASK_ID,THRESHOLD_ID,-,ALERT_ID,ARCHIVE_FLAG,ARCHIVE_PERIOD_INTERVAL,"
                + "ARCHIVE_PERIOD_INTERVAL_TYPE,START_DATE,END_DATE,CREATED_BY,LAST_UPDATED_BY,COMMENTS,XML,METRIC_CATEGORY,"
                + "PARAMETER_FLAG,P1,T1,V1,M1,P2,T2,V2,M2,P3,T3,V3,M3,P4,T4,V4,M4,P5,T5,V5,M5,COMPOSITE_EXPRESSION" + END);
        }

        protected void perform(Connection conn, String mode, Map values) throws SQLException {
            Object composite = values.get("COMPOSITE_EXPRESSION");
            if (composite != null && composite.toString().trim().matches("\\d+"))
                values.remove("COMPOSITE_EXPRESSION");
            if (!values.containsKey("METRIC_TYPE") && isNew(values.get("METRIC_ID")))
                values.put("METRIC_TYPE", new Long(1));
            Map metric = new java.util.LinkedHashMap(values);
            saveMetric(conn, metric);
            values.put("METRIC_ID", metric.get("METRIC_ID"));
            values.put("RESULT_TABLE_NAME", metric.get("RESULT_TABLE_NAME"));
            if (values.containsKey("P1")) {
                exec(conn, "DELETE FROM SI_PARAMETERS WHERE METRIC_ID = ?", args(values.get("METRIC_ID")));
                for (int i = 1; i <= 5; i++)
                    if (values.get("P" + i) != null)
                        exec(conn, "INSERT INTO SI_PARAMETERS (METRIC_ID, SEQUENCE_NUMBER, PARAMETER_NAME, PARAMETER_TYPE, DEFAULT_VALUE,"
                            + " PARAMETER_MODE, START_DATE) VALUES (?, ?, ?, ?, ?, ?, ?)", args(values.get("METRIC_ID"), new Long(i),
                            values.get("P" + i), values.get("T" + i), values.get("V" + i), values.get("M" + i),
                            new java.sql.Timestamp(System.currentTimeMillis())));
            }
        }
    }

    /** process_metric of the importers (32 values, the enterprise by name). */
    public static class process_metric_import extends process_metric {
    }

    /** A composite infolet: 19 values, or 21 (with the archive interval and its type) from the wizard. */
    public static class process_composite_metric extends TableProcedure {
        public process_composite_metric() {
            super("SI_METRICS_T", "METRIC_ID", "SI_METRICS_S", "METRIC_ID,METRIC_NAME,DESCRIPTION,ENTERPRISE_NAME,METRIC_RUN_MODE,"
                + "METRIC_OUTPUT_TYPE,METRIC_VALIDATED_FLAG,METRIC_READY_FLAG,ARCHIVE_FLAG,START_DATE,END_DATE,CREATED_BY,"
                + "LAST_UPDATED_BY,COMMENTS,XML,METRIC_CATEGORY,COMPOSITE_EXPRESSION" + END, "METRIC_ID,METRIC_NAME,DESCRIPTION,"
                + "ENTERPRISE_NAME,METRIC_RUN_MODE,METRIC_OUTPUT_TYPE,METRIC_VALIDATED_FLAG,METRIC_READY_FLAG,ARCHIVE_FLAG,"
                + "ARCHIVE_PERIOD_INTERVAL,ARCHIVE_PERIOD_INTERVAL_TYPE,START_DATE,END_DATE,CREATED_BY,LAST_UPDATED_BY,COMMENTS,"
                + "XML,METRIC_CATEGORY,COMPOSITE_EXPRESSION" + END);
        }

        protected void perform(Connection conn, String mode, Map values) throws SQLException {
            Map metric = new java.util.LinkedHashMap(values);
            metric.put("COMPOSITE_FLAG", "Y");
            saveMetric(conn, metric);
            values.put("METRIC_ID", metric.get("METRIC_ID"));
        }
    }

    /** The view a composite or advanced infolet reads (metric id, view name). */
    public static class process_update_comp_met_view extends TableProcedure {
        protected void run() throws SQLException {
            exec("UPDATE SI_METRICS_T SET COMPOSITE_VIEW_NAME = ? WHERE METRIC_ID = ?", str(2), num(1));
        }
    }

    /**
     * Registers (mode ADD) or drops (DELETE) a view an infolet reads, for an application: metric
     * id, view name, application, user, mode; kept where SI_COMP_METRIC_VIEW_EXIST_V reads it.
     */
    public static class process_def_comp_met_view extends TableProcedure {
        protected void run() throws SQLException {
            exec("DELETE FROM SI_UNIMPLEMENT_METRIC_HISTORY WHERE METRIC_ID = ? AND VIEW_NAME = ?", num(1), str(2));
            if (!"DELETE".equals(TableProcedure.mode(str(5))))
                exec("INSERT INTO SI_UNIMPLEMENT_METRIC_HISTORY (METRIC_ID, VIEW_NAME, APPLICATION_ID, LAST_UPDATED_BY, VIEW_EXIST,"
                    + " CREATION_DATE) VALUES (?, ?, ?, ?, 'Y', ?)", num(1), str(2), num(3), num(4), now());
        }
    }

    static final String PARAMETER = "METRIC_ID,CORRECTIVE_ACTION_ID,START_DATE,END_DATE,CREATED_BY,LAST_UPDATED_BY,COMMENTS,XML,"
        + "SEQUENCE_NUMBER,PARAMETER_NAME,PARAMETER_TYPE,DEFAULT_VALUE,PARAMETER_MODE,INCREMENTAL_KEY,INPUT_METRIC_NAME,";

    /**
     * The id of the infolet of that name (in the enterprise of the parameter's infolet or action, where it has one) and the
     * sequence of its column of that (user, result or column) name.
     */
    static void source(Connection conn, Map values, String metric, String[][] columns) throws SQLException {
        Object enterprise = Generic.lookup(conn, "SELECT ENTERPRISE_ID FROM SI_METRICS_T WHERE METRIC_ID = ? UNION SELECT ENTERPRISE_ID FROM SI_ACTIONS"
            + " WHERE CORRECTIVE_ACTION_ID = ?", args(values.get("METRIC_ID"), values.get("CORRECTIVE_ACTION_ID")));
        Object id = values.get(metric) == null ? null : Generic.lookup(conn, "SELECT MIN(METRIC_ID) FROM SI_METRICS_T WHERE METRIC_NAME = ?"
            + " AND ENTERPRISE_ID = NVL(?, ENTERPRISE_ID)", args(values.get(metric), enterprise));
        values.put("SOURCE_METRIC_ID", id);
        for (int i = 0; id != null && i < columns.length; i++)
            if (values.get(columns[i][0]) != null)
                values.put(columns[i][1], Generic.lookup(conn, "SELECT COLUMN_SEQUENCE FROM SI_METRIC_COLUMNS WHERE METRIC_ID = ? AND"
                    + " (USER_COLUMN_NAME = ? OR RESULT_COLUMN_NAME = ? OR COLUMN_NAME = ?)", args(id, values.get(columns[i][0]),
                    values.get(columns[i][0]), values.get(columns[i][0]))));
    }

    static final String[][] PARAMETER_SOURCE = { { "INPUT_DISPLAY_COLUMN", "SOURCE_DISPLAY_SEQ" }, { "INPUT_STORE_COLUMN", "SOURCE_METRIC_SEQ" } };

    /**
     * A parameter of an infolet or corrective action (SI_PARAMETERS, kept by owner and sequence);
     * its list of values comes from the named infolet's display and store columns.
     */
    public static class insert_parameter extends TableProcedure {
        public insert_parameter() {
            super("SI_PARAMETERS", "METRIC_ID,CORRECTIVE_ACTION_ID,SEQUENCE_NUMBER", null, PARAMETER + "INPUT_DISPLAY_COLUMN,"
                + "INPUT_STORE_COLUMN,DROP_DOWN,PARAMETER_DESC,PARAMETER_MANDATORY" + END, PARAMETER
                + "INPUT_STORE_COLUMN,DROP_DOWN,PARAMETER_DESC,PARAMETER_MANDATORY" + END);
        }

        protected void perform(Connection conn, String mode, Map values) throws SQLException {
            if (values.get("PARAMETER_NAME") == null)
                throw failure("The parameter needs a name");
            source(conn, values, "INPUT_METRIC_NAME", PARAMETER_SOURCE);
            values.put("ACTION_ID", isNew(values.get("CORRECTIVE_ACTION_ID")) ? null : Generic.lookup(conn,
                "SELECT MIN(ACTION_ID) FROM SI_ACTIONS WHERE CORRECTIVE_ACTION_ID = ?", args(values.get("CORRECTIVE_ACTION_ID"))));
            exec(conn, "DELETE FROM SI_PARAMETERS WHERE NVL(METRIC_ID, 0) = ? AND NVL(CORRECTIVE_ACTION_ID, 0) = ? AND SEQUENCE_NUMBER = ?",
                args(new Long(num(values.get("METRIC_ID"))), new Long(num(values.get("CORRECTIVE_ACTION_ID"))), values.get("SEQUENCE_NUMBER")));
            insert(conn, table, values);
        }
    }

    /** insert_parameter of the importers (21 values without the display column, or 22). */
    public static class insert_parameter_import extends insert_parameter {
    }

    static final String FILTER_PARAMETER = "FILTER_ID," + TableProcedure.MODE + ",PARAMETER_NAME,PARAMETER_DESC,PARAMETER_TYPE,"
        + "DEFAULT_VALUE,PARAMETER_MANDATORY,ENTERPRISE_ID,SOURCE_METRIC_NAME,";

    /**
     * A parameter of a filter (SI_FILTER_PARAMETERS, kept by filter and name; a new one comes
     * last): 17 values (source metric and column) or 18 (source metric, display column, ..., store column).
     */
    public static class process_filter_parameter extends Keep {
        public process_filter_parameter() {
            super("SI_FILTER_PARAMETERS", "FILTER_ID,PARAMETER_NAME", null, FILTER_PARAMETER + "SOURCE_STORE_COLUMN,DROP_DOWN,"
                + "CREATED_BY,LAST_UPDATED_BY,XML,COMMENTS" + END, FILTER_PARAMETER + "SOURCE_DISPLAY_COLUMN,DROP_DOWN,CREATED_BY,"
                + "LAST_UPDATED_BY,XML,COMMENTS,SOURCE_STORE_COLUMN" + END);
        }

        protected void perform(Connection conn, String mode, Map values) throws SQLException {
            if (!"DELETE".equals(mode)) {
                source(conn, values, "SOURCE_METRIC_NAME", new String[][] { { "SOURCE_DISPLAY_COLUMN", "SOURCE_DISPLAY_SEQ" },
                    { "SOURCE_STORE_COLUMN", "SOURCE_METRIC_SEQ" } });
                if (Generic.lookup(conn, "SELECT 1 FROM SI_FILTER_PARAMETERS WHERE FILTER_ID = ? AND PARAMETER_NAME = ?",
                        args(values.get("FILTER_ID"), values.get("PARAMETER_NAME"))) == null)
                    values.put("PARAMETER_SEQ", new Long(num(Generic.lookup(conn, "SELECT NVL(MAX(PARAMETER_SEQ), 0) + 1 FROM"
                        + " SI_FILTER_PARAMETERS WHERE FILTER_ID = ?", args(values.get("FILTER_ID"))))));
            }
            super.perform(conn, mode, values);
        }
    }

    static final String FILTER = "METRIC_ID,FILTER_ID,FILTER_NAME,MANDATORY_FLAG,DESCRIPTION,EXPRESSION,MASK_FLAG,MASK_VALUE,"
        + "CREATED_BY,LAST_UPDATED_BY,XML,COMMENTS" + END;

    /** A filter of the infolet (a new one gets its id from SI_FILTERS_S); its name is unique in the infolet. */
    public static class process_metric_filter extends Keep {
        public process_metric_filter() {
            super("SI_METRIC_FILTERS_T", "FILTER_ID", "SI_FILTERS_S", FILTER);
        }

        protected void perform(Connection conn, String mode, Map values) throws SQLException {
            if (Generic.lookup(conn, "SELECT 1 FROM SI_METRIC_FILTERS_T WHERE METRIC_ID = ? AND FILTER_NAME = ? AND FILTER_ID <> ?",
                    args(values.get("METRIC_ID"), values.get("FILTER_NAME"), new Long(num(values.get("FILTER_ID"))))) != null)
                throw failure("Filter " + values.get("FILTER_NAME") + " already exists");
            super.perform(conn, mode, values);
        }
    }

    /** process_metric_filter of the importers. */
    public static class process_metric_filter_import extends process_metric_filter {
    }

    /** Deletes a filter of an infolet with its parameters (filter id, error code, error message). */
    public static class delete_metric_filter extends TableProcedure {
        protected void run() throws SQLException {
            exec("DELETE FROM SI_FILTER_PARAMETERS WHERE FILTER_ID = ?", num(1));
            exec("DELETE FROM SI_METRIC_FILTERS_TL WHERE FILTER_ID = ?", num(1));
            exec("DELETE FROM SI_METRIC_FILTERS_T WHERE FILTER_ID = ?", num(1));
        }
    }

    /**
     * Checks a filter expression of an infolet (metric id, expression): it must be a valid
     * condition on the infolet's result columns (and the creation date of its runs), named by
     * their result column names or by their labels as the filter wizard offers them (blanks as
     * _); its parameters (:name) stand for values. The result view then reads the columns by
     * those labels too, so the filter runs with them.
     */
    public static class validate_filter_expression extends TableProcedure {
        protected void run() throws SQLException {
            String table = resultTable(conn, num(1)), view = "SI_" + num(1) + "_V";
            StringBuffer sql = new StringBuffer("SELECT 1 FROM (SELECT 0 AS INSTANCE_ID, SYSDATE AS CREATION_DATE");
            String labels = labels(conn, num(1), table, sql);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("'(?:[^']|'')*'|:[A-Za-z_][A-Za-z0-9_]*").matcher(String.valueOf(str(2)));
            StringBuffer where = new StringBuffer();
            while (m.find())
                m.appendReplacement(where, m.group().startsWith(":") ? "NULL" : java.util.regex.Matcher.quoteReplacement(m.group()));
            m.appendTail(where);
            sql.append(" FROM DUAL) WHERE ").append(where);
            try {
                rows(sql.toString());
            } catch (SQLException e) {
                throw failure("Invalid filter expression: " + e.getMessage());
            }
            if (labels.length() > 0 && columnsOrNull(conn, table) != null && columnsOrNull(conn, view) != null)
                exec("CREATE OR REPLACE VIEW " + view + " AS SELECT T.*" + labels + " FROM " + table + " T");
        }
    }

    /** A group of infolets (a new one gets its id from SI_METRIC_GROUPS_S); its name is unique in the enterprise. */
    public static class process_metric_groups extends TableProcedure {
        public process_metric_groups() {
            super("SI_METRIC_GROUPS", "METRIC_GROUP_ID", "SI_METRIC_GROUPS_S", "METRIC_GROUP_ID,ENTERPRISE_ID,ENTERPRISE_NAME,"
                + "METRIC_GROUP_NAME,DESCRIPTION,START_DATE,END_DATE,CREATED_BY,LAST_UPDATED_BY,COMMENTS,XML" + END);
        }

        protected void perform(Connection conn, String mode, Map values) throws SQLException {
            if (Generic.lookup(conn, "SELECT 1 FROM SI_METRIC_GROUPS WHERE ENTERPRISE_ID = ? AND METRIC_GROUP_NAME = ? AND"
                    + " METRIC_GROUP_ID <> ?", args(values.get("ENTERPRISE_ID"), values.get("METRIC_GROUP_NAME"),
                    new Long(num(values.get("METRIC_GROUP_ID"))))) != null)
                throw failure("Infolet group " + values.get("METRIC_GROUP_NAME") + " already exists");
            if (values.get("START_DATE") == null && isNew(values.get("METRIC_GROUP_ID")))
                values.put("START_DATE", new java.sql.Timestamp(System.currentTimeMillis()));
            save(conn, table, keys, sequence, values, false);
        }
    }

    /** An infolet of a group. */
    public static class process_metric_grp_metrics extends Keep {
        public process_metric_grp_metrics() {
            super("SI_METRIC_GROUP_DETAILS", "METRIC_GROUP_ID,METRIC_ID", null,
                MODE_ + "METRIC_GROUP_ID,METRIC_ID,START_DATE,END_DATE,CREATED_BY,LAST_UPDATED_BY,COMMENTS,XML" + END);
        }
    }

    /** A user of a group. */
    public static class process_metric_grp_users extends Keep {
        public process_metric_grp_users() {
            super("SI_USER_METRIC_GROUPS", "METRIC_GROUP_ID,USER_ID", null,
                MODE_ + "METRIC_GROUP_ID,USER_ID,START_DATE,END_DATE,CREATED_BY,LAST_UPDATED_BY,COMMENTS,XML" + END);
        }
    }

    /**
     * Takes an infolet (or a user) out of a group: group, user, infolet, enterprise; a value
     * of 0 is not given. Without infolet and user the group goes with its members.
     */
    public static class metric_group_cleanup extends TableProcedure {
        protected void run() throws SQLException {
            Long group = id(1), user = id(2), metric = id(3);
            if (metric != null)
                exec("DELETE FROM SI_METRIC_GROUP_DETAILS WHERE METRIC_GROUP_ID = ? AND METRIC_ID = ?", group, metric);
            if (user != null)
                exec("DELETE FROM SI_USER_METRIC_GROUPS WHERE METRIC_GROUP_ID = ? AND USER_ID = ?", group, user);
            if (metric == null && user == null) {
                exec("DELETE FROM SI_METRIC_GROUP_DETAILS WHERE METRIC_GROUP_ID = ?", group);
                exec("DELETE FROM SI_USER_METRIC_GROUPS WHERE METRIC_GROUP_ID = ?", group);
                exec("DELETE FROM SI_METRIC_GROUPS WHERE METRIC_GROUP_ID = ?", group);
            }
        }
    }

    /**
     * A schedule of the infolet (a new one gets its id from SI_METRIC_SCHEDULES_S); it runs
     * first at its start, and then every display interval in the unit of its type (DISP_IN_TYPE,
     * whose factor gives the seconds that the scheduler counts).
     */
    /** The kinds of schedule by METRIC_INTERVAL_TYPE (server.schedule.Schedule: 3 DAILY ... 7 HOURLY). */
    static final String[] SCHEDULE_KINDS = { null, null, null, "Daily", "Weekly", "Monthly", "Once", "Hourly" };

    public static class process_metric_schedules extends TableProcedure {
        public process_metric_schedules() {
            super("SI_METRIC_SCHEDULES", "METRIC_SCHEDULE_ID", "SI_METRIC_SCHEDULES_S", "METRIC_SCHEDULE_ID,METRIC_ID,DISPLAY_INTERVAL,"
                + "METRIC_INTERVAL_TYPE,DISPLAY_INTERVAL_TYPE,METRIC_TIME_OF_RUN,METRIC_DAY_OF_RUN,START_DATE,END_DATE,CREATED_BY,"
                + "LAST_UPDATED_BY,TIMEZONE_ID,COMMENTS,XML" + END);
        }

        protected void perform(Connection conn, String mode, Map values) throws SQLException {
            if (values.get("START_DATE") == null)
                values.put("START_DATE", new java.sql.Timestamp(System.currentTimeMillis()));
            Object factor = values.get("DISPLAY_INTERVAL") == null ? null : Generic.lookup(conn, "SELECT FACTOR FROM SI_LOOKUPS"
                + " WHERE LOOKUP_TYPE = 'DISP_IN_TYPE' AND LOOKUP_CODE = ?", new Object[] { String.valueOf(num(values.get("DISPLAY_INTERVAL_TYPE"))) });
            values.put("METRIC_INTERVAL", factor == null ? values.get("DISPLAY_INTERVAL") : new Long(num(values.get("DISPLAY_INTERVAL")) * num(factor)));
            values.put("METRIC_NEXT_RUN_DATE", values.get("START_DATE"));
            // what the schedule list shows (SI_MET_SCHEDULE_V): the kind, or the unit of an every-N kind, and the time of day
            int kind = (int) num(values.get("METRIC_INTERVAL_TYPE"));
            values.put("INTERVAL_TYPE", kind == 1 || kind == 2 ? Generic.lookup(conn, "SELECT MEANING FROM SI_LOOKUPS WHERE LOOKUP_TYPE"
                + " = 'DISP_IN_TYPE' AND LOOKUP_CODE = ?", new Object[] { String.valueOf(num(values.get("DISPLAY_INTERVAL_TYPE"))) })
                : kind > 2 && kind < SCHEDULE_KINDS.length ? SCHEDULE_KINDS[kind] : null);
            values.put("METRIC_TIME_OF_DAY", values.get("METRIC_TIME_OF_RUN"));
            if ("DELETE".equals(mode))
                delete(conn, table, keys, values);
            else
                save(conn, table, keys, sequence, values, false);
        }
    }

    /** A related (child) infolet of a parent: ADD sets the child's parent, DELETE clears it. */
    public static class process_metric_rel_metrics extends TableProcedure {
        public process_metric_rel_metrics() {
            super("SI_METRICS_T", "METRIC_ID", null, MODE_ + "PARENT_METRIC_ID,METRIC_ID,CREATED_BY,LAST_UPDATED_BY,COMMENTS,XML" + END);
        }

        protected void perform(Connection conn, String mode, Map values) throws SQLException {
            if ("DELETE".equals(mode))
                exec(conn, "UPDATE SI_METRICS_T SET PARENT_METRIC_ID = NULL WHERE METRIC_ID = ? AND PARENT_METRIC_ID = ?",
                    args(values.get("METRIC_ID"), values.get("PARENT_METRIC_ID")));
            else if (exec(conn, "UPDATE SI_METRICS_T SET PARENT_METRIC_ID = ? WHERE METRIC_ID = ?",
                    args(values.get("PARENT_METRIC_ID"), values.get("METRIC_ID"))) == 0)
                throw failure("Infolet " + values.get("METRIC_ID") + " does not exist");
        }
    }

    /** Tables and columns that name the infolet an object is built on. */
    static final String[] METRIC_USES = { "SI_REPORTS_T.METRIC_ID", "SI_REPORT_COLUMNS.METRIC_ID", "SI_REPORT_FILTERS.METRIC_ID",
        "SI_PRESENTATION_COLUMNS.METRIC_ID", "SI_PRESENTATION_FILTERS.METRIC_ID", "SI_CHART_REPORT_PARAM_MAPPING.INPUT_METRIC_ID",
        "SI_CHART_DASH_PARAM_MAPPING.INPUT_METRIC_ID", "SI_METRIC_EMS_REPORTS.METRIC_ID" };

    /**
     * Checks that an infolet (first) can replace another (second): both exist and the first
     * has every column the second has, by sequence and result name.
     */
    public static class metric_replace_validate extends TableProcedure {
        protected void run() throws SQLException {
            for (int i = 1; i <= 2; i++)
                if (!exists("SELECT 1 FROM SI_METRICS_T WHERE METRIC_ID = ?", num(i)))
                    throw failure("Infolet " + num(i) + " does not exist");
            List<Object[]> missing = rows("SELECT S.RESULT_COLUMN_NAME FROM SI_METRIC_COLUMNS S WHERE S.METRIC_ID = ? AND NOT EXISTS"
                + " (SELECT 1 FROM SI_METRIC_COLUMNS D WHERE D.METRIC_ID = ? AND D.COLUMN_SEQUENCE = S.COLUMN_SEQUENCE AND"
                + " UPPER(D.RESULT_COLUMN_NAME) = UPPER(S.RESULT_COLUMN_NAME))", num(2), num(1));
            if (!missing.isEmpty())
                throw failure("The replacing infolet lacks the column " + missing.get(0)[0]);
        }
    }

    /** Moves the reports and charts of an infolet (second) to another one (first). */
    public static class metric_replace extends TableProcedure {
        protected void run() throws SQLException {
            for (int i = 0; i < METRIC_USES.length; i++) {
                int dot = METRIC_USES[i].indexOf('.');
                String column = METRIC_USES[i].substring(dot + 1);
                exec("UPDATE " + METRIC_USES[i].substring(0, dot) + " SET " + column + " = ? WHERE " + column + " = ?", num(1), num(2));
            }
        }
    }
}
