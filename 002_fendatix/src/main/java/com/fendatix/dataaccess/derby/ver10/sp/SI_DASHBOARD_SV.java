package com.fendatix.dataaccess.derby.ver10.sp;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import static com.fendatix.dataaccess.derby.ver10.sp.TableProcedure.*;

/**
 * Java version of the SI_DASHBOARD_SV package functions.
 */
public class SI_DASHBOARD_SV {

    /**
     * Y when an infolet related to one on the dashboard's charts (its parent is charted there)
     * exists, else N (the dashboard list offers the related infolets then).
     */
    public static String dashboard_related_metrics(Connection conn, Long enterpriseId, Long dashboardId, Long userId) throws SQLException {
        return Generic.lookup(conn, "SELECT 1 FROM SI_DASHBOARD_PRESENTATIONS DP, SI_PRESENTATION_COLUMNS PC, SI_METRICS_T M"
            + " WHERE DP.DASHBOARD_ID = ? AND PC.PRESENTATION_ID = DP.PRESENTATION_ID AND M.PARENT_METRIC_ID = PC.METRIC_ID",
            args(dashboardId)) != null ? "Y" : "N";
    }

    /** The tables of a dashboard's rows, with the column that names the dashboard. */
    static final String[][] DASHBOARD_TABLES = {
        { "SI_DASHBOARD_PRESENTATIONS", "DASHBOARD_ID" }, { "SI_PRESENTATION_PROPERTIES", "DASHBOARD_ID" },
        { "SI_PRESENTATION_STATISTICS", "DASHBOARD_ID" }, { "SI_PRESENTATION_REPORTS", "DASHBOARD_ID" },
        { "SI_CHART_DASH_RELATIONSHIPS", "PARENT_DASHBOARD_ID" }, { "SI_CHART_DASH_PARAM_MAPPING", "PARENT_DASHBOARD_ID" },
        { "SI_CHART_REPORT_PARAM_MAPPING", "PARENT_DASHBOARD_ID" } };

    /** The tables of a presentation's (chart's) rows. */
    static final String[] PRESENTATION_TABLES = { "SI_PRESENTATION_COLUMNS", "SI_PRESENTATION_FILTERS",
        "SI_CHART_COL_COLOR_CONDITIONS", "SI_PRESENTATION_DATA_FILTERS", "SI_PRESENTATION_PROPERTIES",
        "SI_PRESENTATION_STATISTICS", "SI_PRESENTATION_REPORTS", "SI_DASHBOARD_PRESENTATIONS", "SI_PRESENTATIONS_T" };

    /** Deletes a presentation with all its rows. */
    static void deletePresentation(Connection conn, Object presentationId) throws SQLException {
        for (int i = 0; i < PRESENTATION_TABLES.length; i++)
            TableProcedure.exec(conn, "DELETE FROM " + PRESENTATION_TABLES[i] + " WHERE PRESENTATION_ID = ?", args(presentationId));
    }

    /**
     * Deletes the dashboard with its rows, the links to it and the presentations that no other
     * dashboard shows.
     */
    static void deleteDashboard(Connection conn, Object dashboardId) throws SQLException {
        List<Map<String, Object>> charts = SI_REPORT_SV.select(conn, "SELECT PRESENTATION_ID FROM SI_DASHBOARD_PRESENTATIONS"
            + " WHERE DASHBOARD_ID = ?", dashboardId);
        for (int i = 0; i < DASHBOARD_TABLES.length; i++)
            TableProcedure.exec(conn, "DELETE FROM " + DASHBOARD_TABLES[i][0] + " WHERE " + DASHBOARD_TABLES[i][1] + " = ?", args(dashboardId));
        String[] links = { "SI_CHART_DASH_RELATIONSHIPS.CHILD_DASHBOARD_ID", "SI_CHART_DASH_PARAM_MAPPING.CHILD_DASHBOARD_ID",
            "SI_USER_DASHBOARDS.DASHBOARD_ID", "SI_DASHBOARD_VIEW_FILTERS.DASHBOARD_VIEW_ID IN (SELECT DASHBOARD_VIEW_ID FROM"
            + " SI_DASHBOARD_VIEWS WHERE DASHBOARD_ID", "SI_DASHBOARD_VIEWS.DASHBOARD_ID", "SI_DASHBOARDS_T.DASHBOARD_ID" };
        for (int i = 0; i < links.length; i++) {
            int dot = links[i].indexOf('.');
            TableProcedure.exec(conn, "DELETE FROM " + links[i].substring(0, dot) + " WHERE " + links[i].substring(dot + 1) + " = ?"
                + (links[i].indexOf('(') > 0 ? ")" : ""), args(dashboardId));
        }
        for (Map<String, Object> chart : charts)
            if (Generic.lookup(conn, "SELECT 1 FROM SI_DASHBOARD_PRESENTATIONS WHERE PRESENTATION_ID = ?",
                    args(chart.get("PRESENTATION_ID"))) == null)
                deletePresentation(conn, chart.get("PRESENTATION_ID"));
    }

    /**
     * Gives the user a copy of the dashboard (its charts stay shared) and returns its id; the
     * copy keeps the name and marks its source.
     */
    static long copyDashboard(Connection conn, long dashboardId, long userId) throws SQLException {
        List<Map<String, Object>> dashboard = SI_REPORT_SV.select(conn, "SELECT * FROM SI_DASHBOARDS_T WHERE DASHBOARD_ID = ?",
            new Long(dashboardId));
        if (dashboard.isEmpty())
            throw TableProcedure.failure("Dashboard " + dashboardId + " does not exist");
        Map<String, Object> row = dashboard.get(0);
        if (Generic.lookup(conn, "SELECT 1 FROM SI_DASHBOARDS_T D, SI_USER_DASHBOARDS U WHERE U.USER_ID = ? AND"
                + " U.DASHBOARD_ID = D.DASHBOARD_ID AND D.DASHBOARD_NAME = ?", args(new Long(userId), row.get("DASHBOARD_NAME"))) != null)
            throw TableProcedure.failure("Dashboard " + row.get("DASHBOARD_NAME") + " already exists");
        Long id = new Long(TableProcedure.nextVal(conn, "SI_DASHBOARDS_S"));
        row.put("DASHBOARD_ID", id);
        row.put("SOURCE_DASHBOARD_ID", new Long(dashboardId));
        TableProcedure.insert(conn, "SI_DASHBOARDS_T", row);
        for (int i = 0; i < DASHBOARD_TABLES.length; i++)
            SI_REPORT_SV.copy(conn, DASHBOARD_TABLES[i][0], DASHBOARD_TABLES[i][1], new Long(dashboardId), id, null, null);
        TableProcedure.exec(conn, "UPDATE SI_PRESENTATION_PROPERTIES SET USER_ID = ? WHERE DASHBOARD_ID = ?", args(new Long(userId), id));
        TableProcedure.exec(conn, "INSERT INTO SI_USER_DASHBOARDS (DASHBOARD_ID, USER_ID, DASHBOARD_POSITION, START_DATE)"
            + " VALUES (?, ?, 0, ?)", args(id, new Long(userId), new java.sql.Timestamp(System.currentTimeMillis())));
        return id.longValue();
    }

    /**
     * A dashboard of the user: INSERT gives it a new id (SI_DASHBOARDS_S) and its name must be
     * new among the user's dashboards; its place, refresh interval and tree display for the user
     * are kept in SI_USER_DASHBOARDS. DELETE removes it.
     */
    public static class process_dashboards extends TableProcedure {
        public process_dashboards() {
            super("SI_DASHBOARDS_T", "DASHBOARD_ID", "SI_DASHBOARDS_S", MODE + ",ENTERPRISE_ID,DASHBOARD_ID,DASHBOARD_NAME,"
                + "DASHBOARD_TITLE,DASHBOARD_TYPE,DASHBOARD_COLUMNS,DASHBOARD_ROWS,DASHBOARD_POSITION,DASHBOARD_REFRESH_INTERVAL,"
                + "TREE_DISPLAY,USER_ID,START_DATE,END_DATE,CREATED_BY,LAST_UPDATED_BY,COMMENTS,XML" + END);
        }

        protected void perform(Connection conn, String mode, Map values) throws SQLException {
            if ("DELETE".equals(mode)) {
                deleteDashboard(conn, values.get("DASHBOARD_ID"));
                return;
            }
            boolean insert = "INSERT".equals(mode) || isNew(values.get("DASHBOARD_ID"));
            if (Generic.lookup(conn, "SELECT 1 FROM SI_DASHBOARDS_T D, SI_USER_DASHBOARDS U WHERE U.USER_ID = ? AND"
                    + " U.DASHBOARD_ID = D.DASHBOARD_ID AND D.DASHBOARD_NAME = ? AND D.DASHBOARD_ID <> ?", args(values.get("USER_ID"),
                    values.get("DASHBOARD_NAME"), new Long(insert ? 0 : num(values.get("DASHBOARD_ID"))))) != null)
                throw failure("Dashboard " + values.get("DASHBOARD_NAME") + " already exists");
            if (insert)
                values.put("DASHBOARD_ID", null);
            if (values.get("START_DATE") == null)
                values.put("START_DATE", new java.sql.Timestamp(System.currentTimeMillis()));
            save(conn, table, keys, sequence, values, false);
            save(conn, "SI_USER_DASHBOARDS", new String[] { "DASHBOARD_ID", "USER_ID" }, null, values, false);
        }
    }

    /** Takes the dashboard from the user; it goes when no user has it any more. */
    public static class delete_dashboard extends TableProcedure {
        protected void run() throws SQLException {
            exec("DELETE FROM SI_USER_DASHBOARDS WHERE DASHBOARD_ID = ? AND USER_ID = ?", num(1), num(2));
            if (!exists("SELECT 1 FROM SI_USER_DASHBOARDS WHERE DASHBOARD_ID = ?", num(1)))
                deleteDashboard(conn, num(1));
        }
    }

    /** Gives the user (second value) a copy of the dashboard; its id comes back fourth. */
    public static class process_copy_dashboard extends TableProcedure {
        protected void run() throws SQLException {
            cs.setLong(4, copyDashboard(conn, num(1).longValue(), num(2).longValue()));
        }
    }

    static final String PRESENTATION = MODE_ + "DASHBOARD_ID,PRESENTATION_ID,ENTERPRISE_ID,DESCRIPTION,PRESENTATION_NAME,"
        + "PRESENTATION_TYPE,DISPLAY_INTERVAL,DISPLAY_INTERVAL_TYPE,BASE_INTERVAL,ASSOCIATED_REPORT_ID,DISPLAY_DATE,START_DATE,"
        + "END_DATE,CREATED_BY,LAST_UPDATED_BY,XML,COMMENTS,PRESENTATION_POSITION" + END;


    /**
     * A chart of a dashboard: the presentation (a new one gets its id from SI_PRESENTATIONS_S)
     * and its place on the dashboard (SI_DASHBOARD_PRESENTATIONS). DELETE removes the chart.
     */
    public static class process_presentations extends TableProcedure {
        public process_presentations() {
            super("SI_PRESENTATIONS_T", "PRESENTATION_ID", "SI_PRESENTATIONS_S", PRESENTATION);
        }

        protected void perform(Connection conn, String mode, Map values) throws SQLException {
            if ("DELETE".equals(mode)) {
                deletePresentation(conn, values.get("PRESENTATION_ID"));
                return;
            }
            save(conn, table, keys, sequence, values, false);
            if (values.get("DASHBOARD_ID") != null)
                save(conn, "SI_DASHBOARD_PRESENTATIONS", new String[] { "DASHBOARD_ID", "PRESENTATION_ID" }, null, values, false);
        }
    }

    /** process_presentations of the workflow importer. */
    public static class si_insert_presentations extends process_presentations {
    }

    static final String PRESENTATION_COLUMN = MODE_ + "METRIC_ID,PRESENTATION_ID,COLUMN_SEQUENCE,DISPLAY_NAME,COLUMN_NAME,"
        + "AXIS_NUM,COLOR,START_DATE,END_DATE,CREATED_BY,LAST_UPDATED_BY,LAST_UPDATE_DATE,XML,COMMENTS,PRESENTATION_COLUMN_ID,"
        + "DISPLAY,PRESENTATION_TYPE" + END;

    /** An infolet column a chart shows; a new one gets its id from SI_PRESENTATION_COLUMNS_S. */
    public static class process_presentation_columns extends Keep {
        public process_presentation_columns() {
            super("SI_PRESENTATION_COLUMNS", "PRESENTATION_COLUMN_ID", "SI_PRESENTATION_COLUMNS_S", PRESENTATION_COLUMN);
        }
    }

    /** process_presentation_columns of the workflow importer. */
    public static class si_insert_presentation_columns extends process_presentation_columns {
    }

    /** A filter of a chart column, kept by chart, column and filter (a new filter id from SI_FILTERS_S). */
    public static class process_presentation_filter extends Keep {
        public process_presentation_filter() {
            super("SI_PRESENTATION_FILTERS", "FILTER_ID,PRESENTATION_ID,PRESENTATION_COLUMN_ID", "SI_FILTERS_S", MODE_
                + "PRESENTATION_ID,METRIC_ID,COLUMN_SEQUENCE,FILTER_ID,FILTER_NAME,EXPRESSION,CREATED_BY,LAST_UPDATED_BY,XML,"
                + "COMMENTS,PRESENTATION_COLUMN_ID" + END);
        }
    }

    static final String COLOR = MODE_ + "PRESENTATION_ID,CONDITION_ID,CONDITION_NAME,PRESENTATION_COLUMN_ID,CONDITION,FILL_COLOR,"
        + "CREATED_BY,LAST_UPDATED_BY,XML,COMMENTS";

    /** A color condition of a chart column (a new one gets its id from SI_COLOR_CONDITIONS_S). */
    public static class process_chart_color_condition extends Keep {
        public process_chart_color_condition() {
            super("SI_CHART_COL_COLOR_CONDITIONS", "CONDITION_ID", "SI_COLOR_CONDITIONS_S", COLOR + END, COLOR + END + ",-");
        }
    }

    /** The report a chart drills down to; DELETE removes its parameter mappings too. */
    public static class process_chart_report extends Keep {
        public process_chart_report() {
            super("SI_PRESENTATION_REPORTS", "DASHBOARD_ID,PRESENTATION_ID,REPORT_ID", null,
                MODE_ + "DASHBOARD_ID,PRESENTATION_ID,REPORT_ID,CREATED_BY,LAST_UPDATED_BY,COMMENTS,XML" + END);
        }

        protected void perform(Connection conn, String mode, Map values) throws SQLException {
            if ("DELETE".equals(mode))
                exec(conn, "DELETE FROM SI_CHART_REPORT_PARAM_MAPPING WHERE PARENT_DASHBOARD_ID = ? AND PARENT_PRESENTATION_ID = ?"
                    + " AND REPORT_ID = ?", args(values.get("DASHBOARD_ID"), values.get("PRESENTATION_ID"), values.get("REPORT_ID")));
            super.perform(conn, mode, values);
        }
    }

    /** The infolet column of a chart that fills a parameter of its drill-down report. */
    public static class process_chart_report_mapping extends Keep {
        public process_chart_report_mapping() {
            super("SI_CHART_REPORT_PARAM_MAPPING", "PARENT_DASHBOARD_ID,PARENT_PRESENTATION_ID,REPORT_ID,PARAMETER_NAME", null,
                MODE_ + "PARENT_DASHBOARD_ID,PARENT_PRESENTATION_ID,REPORT_ID,PARAMETER_NAME,INPUT_METRIC_ID,INPUT_COLUMN_SEQ,-,-,"
                + "CREATED_BY,LAST_UPDATED_BY,XML,COMMENTS" + END);
        }
    }

    /** The dashboard a chart drills down to; DELETE removes its parameter mappings too. */
    public static class process_chart_dash_rel extends Keep {
        public process_chart_dash_rel() {
            super("SI_CHART_DASH_RELATIONSHIPS", "PARENT_DASHBOARD_ID,PARENT_PRESENTATION_ID,CHILD_DASHBOARD_ID", null,
                MODE_ + "PARENT_DASHBOARD_ID,PARENT_PRESENTATION_ID,CHILD_DASHBOARD_ID,CREATED_BY,LAST_UPDATED_BY,COMMENTS,XML" + END);
        }

        protected void perform(Connection conn, String mode, Map values) throws SQLException {
            if ("DELETE".equals(mode))
                exec(conn, "DELETE FROM SI_CHART_DASH_PARAM_MAPPING WHERE PARENT_DASHBOARD_ID = ? AND PARENT_PRESENTATION_ID = ?"
                    + " AND CHILD_DASHBOARD_ID = ?", args(values.get("PARENT_DASHBOARD_ID"), values.get("PARENT_PRESENTATION_ID"),
                    values.get("CHILD_DASHBOARD_ID")));
            super.perform(conn, mode, values);
        }
    }

    /** The infolet column of a chart that fills a parameter of its drill-down dashboard. */
    public static class process_chart_dash_mapping extends Keep {
        public process_chart_dash_mapping() {
            super("SI_CHART_DASH_PARAM_MAPPING", "PARENT_DASHBOARD_ID,PARENT_PRESENTATION_ID,CHILD_DASHBOARD_ID,PARAMETER_NAME", null,
                MODE_ + "PARENT_DASHBOARD_ID,PARENT_PRESENTATION_ID,CHILD_DASHBOARD_ID,PARAMETER_NAME,INPUT_METRIC_ID,INPUT_COLUMN_SEQ,"
                + "-,-,CREATED_BY,LAST_UPDATED_BY,XML,COMMENTS" + END);
        }
    }

    /** A statistics line of a chart, kept by dashboard, chart and lookup. */
    public static class process_chart_statistics extends Keep {
        public process_chart_statistics() {
            super("SI_PRESENTATION_STATISTICS", "DASHBOARD_ID,PRESENTATION_ID,LOOKUP_TYPE,LOOKUP_CODE", null,
                MODE_ + "DASHBOARD_ID,PRESENTATION_ID,LOOKUP_CODE,LOOKUP_TYPE,CONSTANT,SUBGROUP_SIZE,COLOR,LOWER_SPEC_LIMIT,"
                + "UPPER_SPEC_LIMIT,LABEL,TEST1,TEST2,TEST3,USER_ID,XML,COMMENTS" + END);
        }
    }

    /** The look of a chart for a user (colors, borders, axes, titles, sort), kept by dashboard, chart and user. */
    public static class process_chart_properties extends Keep {
        public process_chart_properties() {
            super("SI_PRESENTATION_PROPERTIES", "DASHBOARD_ID,PRESENTATION_ID,USER_ID", null,
                "DASHBOARD_ID,PRESENTATION_ID,USER_ID,BACKGROUND,PLOT_AREA_COLOR,BORDER_TYPE,BORDER_WIDTH,GRID_COLOR,GRID_SHOWING,"
                + "Y_LABLE_ROTATION,Y_TITLE_ADJUST,Y_TITLE_SHOWING,Y_TITLE_ROTATION,Y_TITLE_TEXT,Y_MIN,Y_MAX,X_LABLE_ROTATION,"
                + "X_TITLE_ADJUST,X_TITLE_SHOWING,X_TITLE_ROTATION,X_TITLE_TEXT,THRESHOLD_HIGH,THRESHOLD_LOW,CREATED_BY,"
                + "LAST_UPDATED_BY,XML,COMMENTS,X_MIN,X_MAX,Y_ORIGIN,Y2_LABLE_ROTATION,Y2_TITLE_ADJUST,Y2_TITLE_SHOWING,"
                + "Y2_TITLE_ROTATION,Y2_TITLE_TEXT,Y2_MIN,Y2_MAX,SORT_AXIS_NUM,SORT_ORDER,SCROLLER_RECORDS,V_GRID_COLOR,"
                + "V_GRID_SHOWING,Y_LABLE_COLOR,Y_LABLE_FONT,Y_TITLE_COLOR,Y_TITLE_FONT,Y2_LABLE_COLOR,Y2_LABLE_FONT,"
                + "Y2_TITLE_COLOR,Y2_TITLE_FONT,X_LABLE_COLOR,X_LABLE_FONT,X_TITLE_COLOR,X_TITLE_FONT,OUTLINE_COLOR" + END);
        }
    }

    /** A data filter of a chart (a new one gets its id from SI_PRES_DATA_FILTERS_S). */
    public static class process_pres_data_filters extends Keep {
        public process_pres_data_filters() {
            super("SI_PRESENTATION_DATA_FILTERS", "DATA_FILTER_ID", "SI_PRES_DATA_FILTERS_S",
                MODE_ + "DATA_FILTER_ID,PRESENTATION_ID,FILTER_NAME,FILTER_EXPRESSION,APPLY_FLAG,LABEL_NAME,-,XML,COMMENTS" + END);
        }

        protected void perform(Connection conn, String mode, Map values) throws SQLException {
            // an INSERT's id is the caller's placeholder (1): a new row takes the sequence's
            if ("INSERT".equals(mode))
                values.remove("DATA_FILTER_ID");
            super.perform(conn, mode, values);
        }
    }

    /** A view of a dashboard (a new one gets its id from SI_DASHBOARD_VIEWS_S); DELETE removes its filters too. */
    public static class process_dashboard_views extends Keep {
        public process_dashboard_views() {
            super("SI_DASHBOARD_VIEWS", "DASHBOARD_VIEW_ID", "SI_DASHBOARD_VIEWS_S",
                MODE_ + "DASHBOARD_VIEW_ID,DASHBOARD_VIEW_NAME,DASHBOARD_ID,-,XML,COMMENTS" + END);
        }

        protected void perform(Connection conn, String mode, Map values) throws SQLException {
            // an INSERT's id is the caller's placeholder (1): a new view takes the sequence's
            if ("INSERT".equals(mode))
                values.remove("DASHBOARD_VIEW_ID");
            if ("DELETE".equals(mode))
                exec(conn, "DELETE FROM SI_DASHBOARD_VIEW_FILTERS WHERE DASHBOARD_VIEW_ID = ?", args(values.get("DASHBOARD_VIEW_ID")));
            super.perform(conn, mode, values);
        }
    }

    /** A filter of a dashboard view (a new one gets its id from SI_DASHBOARD_VIEW_FILTERS_S). */
    public static class process_dashboard_view_filters extends Keep {
        public process_dashboard_view_filters() {
            super("SI_DASHBOARD_VIEW_FILTERS", "DASHBOARD_VIEW_FILTER_ID", "SI_DASHBOARD_VIEW_FILTERS_S", MODE_
                + "DASHBOARD_VIEW_FILTER_ID,DASHBOARD_VIEW_ID,FILTER_NAME,FILTER_EXPRESSION,APPLY_FLAG,LABEL_NAME,-,XML,COMMENTS" + END);
        }

        protected void perform(Connection conn, String mode, Map values) throws SQLException {
            // an INSERT's id is the caller's placeholder (1): a new row takes the sequence's
            if ("INSERT".equals(mode))
                values.remove("DASHBOARD_VIEW_FILTER_ID");
            super.perform(conn, mode, values);
        }
    }

    /**
     * A slide show of the user (a new one, INSERT, gets its id from SI_SLIDE_SHOWS_S); kept where the
     * slide-show views read it (SI_USER_INFOCENTER_T). DELETE removes it with its dashboards.
     */
    public static class process_slide_shows extends Keep {
        public process_slide_shows() {
            super("SI_USER_INFOCENTER_T", "SLIDE_SHOW_ID", "SI_SLIDE_SHOWS_S",
                MODE_ + "ENTERPRISE_ID,USER_ID,SLIDE_SHOW_ID,SLIDE_SHOW_NAME,DESCRIPTION,XML" + END);
        }

        protected void perform(Connection conn, String mode, Map values) throws SQLException {
            if (!"DELETE".equals(mode) && values.get("SLIDE_SHOW_NAME") == null)
                throw failure("The slide show needs a name");
            if ("INSERT".equals(mode))
                values.put("SLIDE_SHOW_ID", null);
            if ("DELETE".equals(mode) || isNew(values.get("SLIDE_SHOW_ID")))
                super.perform(conn, mode, values);
            else
                exec(conn, "UPDATE SI_USER_INFOCENTER_T SET SLIDE_SHOW_NAME = ?, DESCRIPTION = ? WHERE SLIDE_SHOW_ID = ?"
                    + " AND DASHBOARD_ID IS NULL", args(values.get("SLIDE_SHOW_NAME"), values.get("DESCRIPTION"), values.get("SLIDE_SHOW_ID")));
        }
    }

    /** The instance of a child infolet for a point of a chart of the parent infolet (the start instance, offset runs on). */
    public static class get_dashboard_instance extends TableProcedure {
        protected void run() throws SQLException {
            long parent = num(1).longValue();
            long instance = SI_REPORT_SV.offsetInstance(conn, parent, num(2).longValue(), cs.getInt(3));
            cs.setLong(5, SI_REPORT_SV.matchingInstance(conn, parent, instance, num(4).longValue()));
        }
    }

    /**
     * An infocenter of the user (a new one, id 0, gets its id from SI_USER_INFOCENTER_S); its
     * name is unique for the user, and the default one makes the user's others not default.
     */
    public static class process_infocenter extends TableProcedure {
        public process_infocenter() {
            super("SI_USER_INFOCENTER_T", "INFOCENTER_ID", "SI_USER_INFOCENTER_S", "USER_ID,INFOCENTER_ID,INFOCENTER_NAME,"
                + "INFOCENTER_ROWS,INFOCENTER_COLUMNS,DESCRIPTION,DEFAULT_INFOCENTER_FLAG,HIERARCHIAL_FLAG,DISPLAY_ORDER,CREATED_BY,"
                + "LAST_UPDATED_BY,XML,COMMENTS" + END);
        }

        protected void perform(Connection conn, String mode, Map values) throws SQLException {
            if (values.get("INFOCENTER_NAME") == null)
                throw failure("The infocenter needs a name");
            if (Generic.lookup(conn, "SELECT 1 FROM SI_USER_INFOCENTER_T WHERE USER_ID = ? AND INFOCENTER_NAME = ? AND INFOCENTER_ID <> ?",
                    args(values.get("USER_ID"), values.get("INFOCENTER_NAME"), new Long(num(values.get("INFOCENTER_ID"))))) != null)
                throw failure("Infocenter " + values.get("INFOCENTER_NAME") + " already exists");
            values.put("ENTERPRISE_ID", Generic.lookup(conn, "SELECT ENTERPRISE_ID FROM SI_USERS WHERE USER_ID = ?", args(values.get("USER_ID"))));
            save(conn, table, keys, sequence, values, false);
            if ("Y".equals(values.get("DEFAULT_INFOCENTER_FLAG")))
                exec(conn, "UPDATE SI_USER_INFOCENTER_T SET DEFAULT_INFOCENTER_FLAG = 'N' WHERE USER_ID = ? AND INFOCENTER_ID <> ?",
                    args(values.get("USER_ID"), values.get("INFOCENTER_ID")));
        }
    }

    /** A port of an infocenter (a new one gets its id from SI_INFOPORT_S). */
    public static class process_infoport extends Keep {
        public process_infoport() {
            super("SI_INFOPORT_T", "INFOPORT_ID", "SI_INFOPORT_S", "INFOCENTER_ID,INFOPORT_ID,INFOPORT_NAME,INFOPORT_TYPE_ID,"
                + "DESCRIPTION,INFOPORT_POSITION,OBJECT_FILTER_EXPRESSION,CREATED_BY,LAST_UPDATED_BY,XML,COMMENTS" + END);
        }

        /** A port of a negative id (one the layout form did not post) is no port: nothing changes. */
        protected void perform(Connection conn, String mode, Map values) throws SQLException {
            if (values.get("INFOPORT_ID") == null || num(values.get("INFOPORT_ID")) >= 0)
                super.perform(conn, mode, values);
        }
    }

    /** An object (report, dashboard, ...) shown in an infoport, kept by port and object. */
    public static class process_infoport_objects extends Keep {
        public process_infoport_objects() {
            super("SI_INFOPORT_OBJECTS", "INFOPORT_ID,OBJECT_ID", null,
                MODE_ + "INFOPORT_ID,OBJECT_ID,-,DISPLAY_ORDER,CREATED_BY,LAST_UPDATED_BY,XML,COMMENTS" + END);
        }
    }

    /** A child infocenter of a hierarchical infocenter (x_action INSERT, UPDATE or DELETE). */
    public static class process_hierarch_infocenters extends Keep {
        public process_hierarch_infocenters() {
            super("SI_HIERARCHIAL_INFOCENTERS", "PARENT_INFOCENTER_ID,CHILD_INFOCENTER_ID", null, "PARENT_INFOCENTER_ID,"
                + "CHILD_INFOCENTER_ID,DEFAULT_INFOCENTER_FLAG,DISPLAY_ORDER," + MODE + ",CREATED_BY,LAST_UPDATED_BY,COMMENTS,XML" + END);
        }

        protected void perform(Connection conn, String mode, Map values) throws SQLException {
            values.put("INFOCENTER_ID", values.get("CHILD_INFOCENTER_ID"));
            super.perform(conn, mode, values);
        }
    }

    /** Sets where an infocenter of the user shows among his others. */
    public static class update_infocen_disp_order extends TableProcedure {
        protected void run() throws SQLException {
            exec("UPDATE SI_USER_INFOCENTER_T SET DISPLAY_ORDER = ? WHERE INFOCENTER_ID = ? AND USER_ID = ?", num(3), num(2), num(1));
        }
    }

    /** Deletes an infocenter with its ports and their objects, and its places in hierarchies. */
    static void deleteInfocenter(Connection conn, Object infocenterId) throws SQLException {
        TableProcedure.exec(conn, "DELETE FROM SI_INFOPORT_OBJECTS WHERE INFOPORT_ID IN (SELECT INFOPORT_ID FROM SI_INFOPORT_T"
            + " WHERE INFOCENTER_ID = ?)", args(infocenterId));
        TableProcedure.exec(conn, "DELETE FROM SI_INFOPORT_T WHERE INFOCENTER_ID = ?", args(infocenterId));
        TableProcedure.exec(conn, "DELETE FROM SI_HIERARCHIAL_INFOCENTERS WHERE PARENT_INFOCENTER_ID = ? OR CHILD_INFOCENTER_ID = ?",
            args(infocenterId, infocenterId));
        TableProcedure.exec(conn, "DELETE FROM SI_USER_INFOCENTER_TL WHERE INFOCENTER_ID = ?", args(infocenterId));
        TableProcedure.exec(conn, "DELETE FROM SI_USER_INFOCENTER_T WHERE INFOCENTER_ID = ?", args(infocenterId));
    }

    /** Deletes the user's infocenter (any infocenter when no user is given: the infocenter list of a user). */
    public static class delete_infocenter extends TableProcedure {
        protected void run() throws SQLException {
            if (id(2) != null && !exists("SELECT 1 FROM SI_USER_INFOCENTER_T WHERE INFOCENTER_ID = ? AND USER_ID = ?", num(1), num(2)))
                throw failure("Infocenter " + num(1) + " is not the user's");
            deleteInfocenter(conn, num(1));
        }
    }

    /** Gives the user a copy of the infocenter with its ports and their objects; its id comes back third. */
    public static class share_infocenter extends TableProcedure {
        protected void run() throws SQLException {
            List<Map<String, Object>> infocenter = SI_REPORT_SV.select(conn, "SELECT * FROM SI_USER_INFOCENTER_T WHERE INFOCENTER_ID = ?", num(1));
            if (infocenter.isEmpty())
                throw failure("Infocenter " + num(1) + " does not exist");
            Map<String, Object> row = infocenter.get(0);
            if (exists("SELECT 1 FROM SI_USER_INFOCENTER_T WHERE USER_ID = ? AND INFOCENTER_NAME = ?", num(2), row.get("INFOCENTER_NAME")))
                throw failure("Infocenter " + row.get("INFOCENTER_NAME") + " already exists");
            Long id = new Long(nextVal(conn, "SI_USER_INFOCENTER_S"));
            row.put("INFOCENTER_ID", id);
            row.put("USER_ID", num(2));
            row.put("SOURCE_INFOCENTER_ID", num(1));
            row.put("DEFAULT_INFOCENTER_FLAG", "N");
            TableProcedure.insert(conn, "SI_USER_INFOCENTER_T", row);
            for (Map<String, Object> port : SI_REPORT_SV.select(conn, "SELECT * FROM SI_INFOPORT_T WHERE INFOCENTER_ID = ?", num(1))) {
                Object old = port.get("INFOPORT_ID");
                port.put("INFOPORT_ID", String.valueOf(nextVal(conn, "SI_INFOPORT_S")));
                port.put("INFOCENTER_ID", id);
                TableProcedure.insert(conn, "SI_INFOPORT_T", port);
                SI_REPORT_SV.copy(conn, "SI_INFOPORT_OBJECTS", "INFOPORT_ID", old, port.get("INFOPORT_ID"), null, null);
            }
            cs.setLong(3, id.longValue());
        }
    }
}
