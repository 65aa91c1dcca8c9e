package com.fendatix.dataaccess.derby.ver10.sp;

import java.io.StringWriter;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Java version of the SI_IUP_SV package (export/import of applications). Its functions give the
 * names that the export writes for ids, and the ids for names on import.
 */
public class SI_IUP_SV {

    public static String si_xml_get_metric_name(Connection conn, Long metricId) throws SQLException {
        return Generic.lookupString(conn, "SELECT METRIC_NAME FROM SI_METRICS WHERE METRIC_ID = ?", new Object[] { metricId });
    }

    public static String si_xml_get_metric_column_name(Connection conn, Long metricId, Long sequence) throws SQLException {
        return Generic.lookupString(conn, "SELECT RESULT_COLUMN_NAME FROM SI_METRIC_COLUMNS WHERE METRIC_ID = ? AND COLUMN_SEQUENCE = ?",
            new Object[] { metricId, sequence });
    }

    /**
     * Meaning of a lookup code of the given type (SI_LOOKUPS).
     */
    public static String si_xml_get_display_value(Connection conn, String lookupType, String code) throws SQLException {
        return Generic.lookupString(conn, "SELECT MEANING FROM SI_LOOKUPS WHERE LOOKUP_TYPE = ? AND LOOKUP_CODE = ?",
            new Object[] { lookupType, code });
    }

    public static String si_xml_get_filter_name(Connection conn, Long filterId) throws SQLException {
        return Generic.lookupString(conn, "SELECT FILTER_NAME FROM SI_METRIC_FILTERS WHERE FILTER_ID = ?", new Object[] { filterId });
    }

    public static String si_xml_get_filter_param_name(Connection conn, Long filterId, Long sequence) throws SQLException {
        return Generic.lookupString(conn, "SELECT PARAMETER_NAME FROM SI_FILTER_PARAMETERS WHERE FILTER_ID = ? AND PARAMETER_SEQ = ?",
            new Object[] { filterId, sequence });
    }

    /**
     * Name of a parameter data type (Text, Date, Number ...: the meaning of its METRIC_COLUMN_TYPE), from its code.
     */
    public static String si_xml_get_ms_data_type(Connection conn, Long typeId) throws SQLException {
        return si_xml_get_display_value(conn, "METRIC_COLUMN_TYPE", typeId == null ? null : typeId.toString());
    }

    /**
     * Code of a parameter data type, from its name.
     */
    public static Long si_xml_get_ms_data_type_value(Connection conn, String type) throws SQLException {
        return Generic.lookupLong(conn, "SELECT MIN(CAST(LOOKUP_CODE AS INT)) FROM SI_LOOKUPS WHERE LOOKUP_TYPE = 'METRIC_COLUMN_TYPE' AND MEANING = ?",
            new Object[] { type });
    }

    /**
     * Name of the user owning a platform object (a report, dashboard, infocenter or infolet group),
     * by its id and type (Report, Dashboard, ...).
     */
    public static String si_get_object_user_name(Connection conn, Long objectId, String objectType) throws SQLException {
        return Generic.lookupString(conn, "SELECT MIN(U.USER_NAME) FROM SI_PLATFORM_OBJECTS_V O, SI_USERS U"
            + " WHERE O.OBJECT_ID = ? AND O.OBJECT_TYPE = ? AND U.USER_ID = O.USER_ID", new Object[] { objectId, objectType });
    }

    public static String si_get_role_user_name(Connection conn, Long objectId, Long objectType) throws SQLException {
        return si_get_object_user_name(conn, objectId, objectType == null ? null : objectType.toString());
    }

    /**
     * Name of a registered object.
     */
    public static String si_get_role_obj_name(Connection conn, Long objectId, Long objectType) throws SQLException {
        return Generic.lookupString(conn, "SELECT MIN(OBJECT_NAME) FROM SI_REGISTER_MODULE_OBJECTS WHERE OBJECT_ID = ? AND OBJECT_TYPE = ?",
            new Object[] { objectId, objectType });
    }

    /**
     * The given name when no registered object of the type has it, else the name with the first
     * free suffix _1, _2, ...
     */
    public static String si_get_unique_object_name(Connection conn, String name, Long objectType) throws SQLException {
        String unique = name;
        for (int i = 1; Generic.lookup(conn, "SELECT 1 FROM SI_REGISTER_MODULE_OBJECTS WHERE OBJECT_NAME = ? AND OBJECT_TYPE = ?",
                new Object[] { unique, objectType }) != null; i++)
            unique = name + '_' + i;
        return unique;
    }

    /**
     * The PL/SQL source of a package: the packages are Java classes here, so there is none.
     */
    public static String si_get_package_body(String name, String type) {
        return null;
    }

    public static String si_view_source(Connection conn, String viewName) throws SQLException {
        return Generic.lookupString(conn, "SELECT VIEW_DEFINITION FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_SCHEMA = SCHEMA() AND TABLE_NAME = UPPER(?)",
            new Object[] { viewName });
    }

    public static Long si_get_parent_entity_id(Connection conn, Long orgEntityId) throws SQLException {
        return Generic.lookupLong(conn, "SELECT PARENT_ORG_ENTITY_ID FROM SI_ORG_ENTITIES WHERE ORG_ENTITY_ID = ?", new Object[] { orgEntityId });
    }

    public static Long si_get_parent_org_id(Connection conn, Long orgHierarchyId) throws SQLException {
        return Generic.lookupLong(conn, "SELECT PARENT_ORG_LEVEL_ENTRY_ID FROM SI_ORG_HIERARCHY_LEVELS_T WHERE ORG_HIERARCHY_ID = ?",
            new Object[] { orgHierarchyId });
    }

    public static String si_xml_get_action_name(Connection conn, Long actionId) throws SQLException {
        return Generic.lookupString(conn, "SELECT ACTION_NAME FROM SI_ACTIONS WHERE ACTION_ID = ?", new Object[] { actionId });
    }

    public static String si_xml_get_activity_name(Connection conn, Long activityId) throws SQLException {
        return Generic.lookupString(conn, "SELECT ACTIVITY_NAME FROM SI_ACTIVITIES WHERE ACTIVITY_ID = ?", new Object[] { activityId });
    }

    public static String si_xml_get_dashboard_name(Connection conn, Long dashboardId) throws SQLException {
        return Generic.lookupString(conn, "SELECT DASHBOARD_NAME FROM SI_DASHBOARDS WHERE DASHBOARD_ID = ?", new Object[] { dashboardId });
    }

    /**
     * Description of a user's locale (SI_USERS.LOCALE, e.g. en_US), as the user's XML holds it.
     */
    public static String si_xml_get_locale(Connection conn, String locale) throws SQLException {
        return Generic.lookupString(conn, "SELECT DESCRIPTION FROM SI_LOCALES WHERE LOCALE_STRING = ?", new Object[] { locale });
    }

    /**
     * Name of an object of a process flow layout.
     */
    public static String si_xml_get_object_name(Connection conn, Long objectId) throws SQLException {
        return Generic.lookupString(conn, "SELECT MIN(OBJECT_NAME) FROM SI_PROCESS_FLOW_LAYOUT WHERE OBJECT_ID = ?", new Object[] { objectId });
    }

    /**
     * Type name of an object of a process flow layout.
     */
    public static String si_xml_get_object_type(Connection conn, Long objectId) throws SQLException {
        return Generic.lookupString(conn, "SELECT MIN(DECODE(OBJECT_TYPE, 30, 'Connector', 50, 'Push Infolet', 61, 'Standard Rule',"
            + " 62, 'Escalation Rule', 71, 'Email Action', 78, 'Run Infolet Action', 79, 'Template Email Action'))"
            + " FROM SI_PROCESS_FLOW_LAYOUT WHERE OBJECT_ID = ?", new Object[] { objectId });
    }

    public static String si_xml_get_parameter_name(Connection conn, Long metricId, Long sequence, String kind) throws SQLException {
        return Generic.lookupString(conn, "SELECT MIN(PARAMETER_NAME) FROM SI_PARAMETERS WHERE METRIC_ID = ? AND SEQUENCE_NUMBER = ?",
            new Object[] { metricId, sequence });
    }

    public static String si_xml_get_presentation_name(Connection conn, Long presentationId) throws SQLException {
        return Generic.lookupString(conn, "SELECT PRESENTATION_NAME FROM SI_PRESENTATIONS WHERE PRESENTATION_ID = ?",
            new Object[] { presentationId });
    }

    public static String si_xml_get_processflow_name(Connection conn, Long processFlowId) throws SQLException {
        return Generic.lookupString(conn, "SELECT NAME FROM SI_PROCESS_FLOWS WHERE PROCESS_FLOW_ID = ?", new Object[] { processFlowId });
    }

    public static Long si_xml_get_report_metric_id(Connection conn, Long reportId) throws SQLException {
        return Generic.lookupLong(conn, "SELECT METRIC_ID FROM SI_REPORTS WHERE REPORT_ID = ?", new Object[] { reportId });
    }

    public static String si_xml_get_report_name(Connection conn, Long reportId) throws SQLException {
        return Generic.lookupString(conn, "SELECT REPORT_NAME FROM SI_REPORTS WHERE REPORT_ID = ?", new Object[] { reportId });
    }

    public static String si_xml_get_timezone(Connection conn, Long timezoneId) throws SQLException {
        return Generic.lookupString(conn, "SELECT CODE FROM SI_TIMEZONES WHERE TIMEZONE_ID = ?", new Object[] { timezoneId });
    }

    public static String si_xml_get_user_name(Connection conn, Long userId) throws SQLException {
        return Generic.lookupString(conn, "SELECT USER_NAME FROM SI_USERS WHERE USER_ID = ?", new Object[] { userId });
    }

    public static String si_xml_get_usergroup_name(Connection conn, Long userGroupId) throws SQLException {
        return Generic.lookupString(conn, "SELECT USER_GROUP_NAME FROM SI_USER_GROUPS WHERE USER_GROUP_ID = ?", new Object[] { userGroupId });
    }

    /**
     * The escalation time in its unit (see si_escalation_time_type): the hours when set, else
     * the minutes, else the interval.
     */
    public static Long si_escalation_interval_time(Long interval, Long hours, Long minutes) {
        if (hours != null && hours.longValue() > 0)
            return hours;
        if (minutes != null && minutes.longValue() > 0)
            return minutes;
        return interval;
    }

    /**
     * The unit of the escalation time: "Hours" when hours are set, else "Minutes".
     */
    public static String si_escalation_time_type(Long hours, Long minutes) {
        return hours != null && hours.longValue() > 0 ? "Hours" : "Minutes";
    }

    /**
     * A module of applications: 1 mode, 2 module id IN OUT (new for INSERT), 3 enterprise id, 4
     * name, 5 description, 6 created by, 7 last updated by, 8 error code, 9 error message. A name
     * is required and unique in its enterprise; DELETE also removes the module's objects.
     */
    public static class process_modules extends TableProcedure {
        protected void run() throws SQLException {
            char mode = mode(1);
            if (mode != 'D' && str(4) == null)
                throw failure("Module name is missing");
            if (mode != 'D' && exists("SELECT 1 FROM SI_REGISTER_APPLICATION WHERE ENTERPRISE_ID = ? AND UPPER(MODULE_NAME) = UPPER(?)"
                    + " AND MODULE_ID <> ?", num(3), str(4), new Long(mode == 'I' ? -1 : cs.getLong(2))))
                throw failure("Module " + str(4) + " already exists");
            if (mode == 'D')
                exec("DELETE FROM SI_REGISTER_MODULE_OBJECTS WHERE MODULE_ID = ?", num(2));
            save(mode, "SI_REGISTER_APPLICATION", "SI_REGISTER_APPLICATION_S", 2, "MODULE_ID, ENTERPRISE_ID, MODULE_NAME, MODULE_DESC,"
                + " CREATION_DATE", null, num(3), str(4), str(5), now());
        }
    }

    /**
     * An object of a module: 1 mode (INSERT, DELETE), 2 module id, 3 object id, 4 object type, 5
     * object name (out: the name of the platform object or database object of that id and type, else
     * the one given),
     * 6 created by, 7 last updated by, 8 enterprise id, 9 error code, 10 error message. The
     * object keeps the user who owns it (reports, dashboards, infocenters, infolet groups).
     */
    public static class process_module_objects extends TableProcedure {
        protected void run() throws SQLException {
            exec("DELETE FROM SI_REGISTER_MODULE_OBJECTS WHERE MODULE_ID = ? AND OBJECT_ID = ? AND OBJECT_TYPE = ?", num(2), num(3), str(4));
            if (mode(1) == 'D')
                return;
            List<Object[]> found = rows("SELECT OBJECT_NAME, USER_ID FROM SI_PLATFORM_OBJECTS_V WHERE OBJECT_ID = ? AND OBJECT_TYPE = ?"
                + " AND ENTERPRISE_ID = ? UNION ALL SELECT OBJECT_NAME, NULL FROM USER_OBJECTS WHERE OBJECT_ID = ? AND OBJECT_TYPE = ?",
                num(3), str(4), num(8), num(3), str(4));
            Object[] object = found.isEmpty() ? new Object[] { str(5), null } : found.get(0);
            write('I', "SI_REGISTER_MODULE_OBJECTS", 0, "MODULE_ID, OBJECT_ID, OBJECT_TYPE, OBJECT_NAME, USER_ID", num(2), num(3), str(4),
                object[0], object[1]);
            cs.setString(5, (String) object[0]);
        }
    }

    /**
     * The XML of one object, which the installer keeps as the object's old image before it
     * changes it (Iupmoduleversion), and which the package export writes (IupExportApplication): 1
     * transaction id, 2 object id, 3 enterprise id, 4 the file name (out, as the export names the
     * object's file), 5 the XML (out, in the form the export writes; infolets and e-mail actions as the installer reads
     * them, see installed), 6 error code, 7 error message.
     */
    static class ObjectXml extends TableProcedure {
        private final String[][] type;

        ObjectXml(String[][] type) {
            this.type = type;
        }

        protected void run() throws SQLException {
            String[] named = SI_XML_SV.named(conn, type, cs.getLong(2));
            if (named == null)
                throw failure("No " + type[0][1] + " " + cs.getLong(2));
            Clob clob = conn.createClob();
            clob.setString(1, named[1]);
            cs.setString(4, named[0]);
            cs.setClob(5, clob);
        }
    }

    /** The form of a type that the installer reads: the export's, each text given in its queries replaced by the one after it. */
    static String[][] installed(String[][] type, String... texts) {
        String[][] form = new String[type.length][];
        for (int i = 0; i < type.length; i++) {
            form[i] = type[i].clone();
            for (int t = 0; t < texts.length; t += 2)
                form[i][form[i].length - 1] = form[i][form[i].length - 1].replace(texts[t], texts[t + 1]);
        }
        return form;
    }

    /** Infolets: a parameter's data type and list type by their meanings, with its display column, the type also in the type node (IupXMLInfolet). */
    static final String[][] INFOLETS = installed(SI_XML_SV.INFOLETS, "P.PARAMETER_TYPE DATA_TYPE", "SI_IUP_SV.SI_XML_GET_MS_DATA_TYPE(P.PARAMETER_TYPE)"
        + " DATA_TYPE", SI_XML_SV.LOV_TYPE + " LOV_TYPE", SI_XML_SV.lookup("FIELD_TYPE", SI_XML_SV.LOV_TYPE) + " LOV_TYPE", "SOURCE_INFOLET_COLUMN, ",
        "SOURCE_INFOLET_COLUMN, SI_IUP_SV.SI_XML_GET_METRIC_COLUMN_NAME(P.SOURCE_METRIC_ID, P.SOURCE_DISPLAY_SEQ) SOURCE_DISPLAY_COLUMN, ",
        "E.COMPOSITE_EXPRESSION FROM", "E.COMPOSITE_EXPRESSION, " + SI_XML_SV.lookup("METRIC_TYPE", "E.METRIC_TYPE") + " INFOLET_TYPE FROM");

    /**
     * E-mail actions: the priority in the installer's words, the subject in the action, the text as MESSAGE_TEXT, the
     * recipient's fields by their column names (IupXMLAction).
     */
    static final String[][] EMAIL_ACTIONS = installed(SI_XML_SV.EMAIL_ACTIONS, SI_XML_SV.PRIORITY, "DECODE(E.MESSAGE_PRIORITY, 2, 'Medium', 3, 'High',"
        + " 'Low') PRIORITY, E.MESSAGE_SUBJECT", "MESSAGE_TEX,", "MESSAGE_TEXT,", "RECEIPTENT_", "RECIPIENT_", "RECEIPIENT_", "RECIPIENT_");

    public static class SI_APPLICATION_XML extends ObjectXml { public SI_APPLICATION_XML() { super(SI_XML_SV.APPLICATIONS); } }
    public static class SI_USER_XML extends ObjectXml { public SI_USER_XML() { super(SI_XML_SV.USERS); } }
    public static class SI_USER_GROUP_XML extends ObjectXml { public SI_USER_GROUP_XML() { super(SI_XML_SV.USER_GROUPS); } }
    public static class SI_INFOLET_XML extends ObjectXml { public SI_INFOLET_XML() { super(INFOLETS); } }
    public static class SI_REPORT_XML extends ObjectXml { public SI_REPORT_XML() { super(SI_XML_SV.REPORTS); } }
    public static class SI_DASHBOARD_XML extends ObjectXml { public SI_DASHBOARD_XML() { super(SI_XML_SV.DASHBOARDS); } }
    public static class SI_PUSH_INFOLET_XML extends ObjectXml { public SI_PUSH_INFOLET_XML() { super(SI_XML_SV.PUSH_INFOLETS); } }
    public static class SI_METRIC_GROUP_XML extends ObjectXml { public SI_METRIC_GROUP_XML() { super(SI_XML_SV.METRIC_GROUPS); } }
    public static class SI_THRESHOLD_XML extends ObjectXml { public SI_THRESHOLD_XML() { super(SI_XML_SV.THRESHOLDS); } }
    public static class SI_RUN_INFOLET_ACTION_XML extends ObjectXml { public SI_RUN_INFOLET_ACTION_XML() { super(SI_XML_SV.RUN_INFOLET_ACTIONS); } }
    public static class SI_ACTION_XML extends ObjectXml { public SI_ACTION_XML() { super(SI_XML_SV.ACTIONS); } }
    public static class SI_EMAIL_ACTION_XML extends ObjectXml { public SI_EMAIL_ACTION_XML() { super(EMAIL_ACTIONS); } }
    public static class SI_ALERT_XML extends ObjectXml { public SI_ALERT_XML() { super(SI_XML_SV.ALERTS); } }
    public static class SI_ESCALATIONALERT_XML extends ObjectXml { public SI_ESCALATIONALERT_XML() { super(SI_XML_SV.ESCALATION_ALERTS); } }
    public static class SI_ORG_LEVELS_XML extends ObjectXml { public SI_ORG_LEVELS_XML() { super(SI_XML_SV.ORG_LEVELS); } }
    public static class SI_ORG_ENTITY_XML extends ObjectXml { public SI_ORG_ENTITY_XML() { super(SI_XML_SV.ORG_ENTITIES); } }
    public static class SI_LOCATION_XML extends ObjectXml { public SI_LOCATION_XML() { super(SI_XML_SV.LOCATIONS); } }
    public static class SI_DATA_TABLES_XML extends ObjectXml { public SI_DATA_TABLES_XML() { super(SI_XML_SV.DATA_TABLES); } }
    public static class SI_ACTIVITIES_XML extends ObjectXml { public SI_ACTIVITIES_XML() { super(SI_XML_SV.ACTIVITIES); } }
    public static class SI_ROLES_ACTIVITIES_XML extends ObjectXml { public SI_ROLES_ACTIVITIES_XML() { super(SI_XML_SV.ROLES); } }
    public static class SI_ORG_ROLES_XML extends ObjectXml { public SI_ORG_ROLES_XML() { super(SI_XML_SV.ORG_ROLES); } }
    public static class SI_INFOCENTER_XML extends ObjectXml { public SI_INFOCENTER_XML() { super(SI_XML_SV.INFOCENTERS); } }
    public static class SI_PROCESS_FLOW_XML extends ObjectXml { public SI_PROCESS_FLOW_XML() { super(SI_XML_SV.FLOWS_GRAPHICAL); } }
    public static class SI_PROCESS_FLOW_LOGICAL_XML extends ObjectXml { public SI_PROCESS_FLOW_LOGICAL_XML() { super(SI_XML_SV.FLOWS_LOGICAL); } }
    public static class SI_LOV_NAMES_XML extends ObjectXml { public SI_LOV_NAMES_XML() { super(SI_XML_SV.LOVS); } }
    public static class SI_PARAMETER_TYPES_XML extends ObjectXml { public SI_PARAMETER_TYPES_XML() { super(SI_XML_SV.PARAMETERS); } }

    /**
     * The definition of a database object for the package export (IupExportApplication
     * getExportDBObjects), in the form the installer reads back (IupXMLImportDbobject: the columns of
     * IUP-TABLES, IUP-TABLE-COLUMNS, IUP-PK, IUP-VIEWS, IUP-SEQUENCES), read from the database's
     * INFORMATION_SCHEMA with Oracle's type names: 1 transaction id, 2 object name, 3 object type, 4
     * the file name (out), 5 the XML (out), 6 error code, 7 error message.
     */
    static class DefinitionXml extends TableProcedure {
        /** The root element, then for each part its element (null: the root itself) and its query of the name. */
        private final String[][] parts;

        DefinitionXml(String[][] parts) {
            this.parts = parts;
        }

        protected void run() throws SQLException {
            try {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                Element spec = (Element) doc.appendChild(doc.createElement(parts[0][0]));
                int found = 0;
                for (int p = 1; p < parts.length; p++) {
                    PreparedStatement ps = conn.prepareStatement(parts[p][1]);
                    try {
                        ps.setString(1, str(2));
                        ResultSet rs = ps.executeQuery();
                        ResultSetMetaData md = rs.getMetaData();
                        for (; rs.next(); found++) {
                            Element e = parts[p][0] == null ? spec : (Element) spec.appendChild(doc.createElement(parts[p][0]));
                            for (int c = 1; c <= md.getColumnCount(); c++)
                                if (rs.getString(c) != null)
                                    e.appendChild(doc.createElement(md.getColumnLabel(c))).appendChild(doc.createTextNode(rs.getString(c)));
                        }
                    } finally {
                        ps.close();
                    }
                }
                if (found == 0)
                    throw failure("No " + str(3) + " " + str(2));
                StringWriter xml = new StringWriter();
                TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));
                Clob clob = conn.createClob();
                clob.setString(1, xml.toString());
                cs.setString(4, str(2) + ".xml");
                cs.setClob(5, clob);
            } catch (SQLException e) {
                throw e;
            } catch (Exception e) {
                throw new SQLException(str(3) + " " + str(2) + ": " + e, e);
            }
        }
    }

    static final String ORACLE_TYPE = "DECODE(DATA_TYPE, 'CHARACTER VARYING', 'VARCHAR2', 'CHARACTER', 'CHAR', 'NUMERIC', 'NUMBER', 'DECFLOAT',"
        + " 'NUMBER', 'TIMESTAMP', 'DATE', 'CHARACTER LARGE OBJECT', 'CLOB', 'BINARY LARGE OBJECT', 'BLOB', DATA_TYPE)";

    public static class si_table_definition_xml extends DefinitionXml {
        public si_table_definition_xml() {
            super(new String[][] { { "TABLES_SPEC" },
                { null, "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = SCHEMA() AND TABLE_NAME = ?" },
                { "COLUMN_DETAILS", "SELECT TABLE_NAME, COLUMN_NAME, " + ORACLE_TYPE + " DATA_TYPE, CASE WHEN DATA_TYPE LIKE 'CHARACTER%'"
                    + " AND DATA_TYPE NOT LIKE '%OBJECT' THEN CHARACTER_MAXIMUM_LENGTH END DATA_LENGTH, CASE WHEN DATA_TYPE = 'NUMERIC' THEN"
                    + " NUMERIC_PRECISION END DATA_PRECISION, CASE WHEN DATA_TYPE = 'NUMERIC' THEN NUMERIC_SCALE END DATA_SCALE,"
                    + " DECODE(IS_NULLABLE, 'YES', 'Y', 'N') NULLABLE, COLUMN_DEFAULT DATA_DEFAULT FROM INFORMATION_SCHEMA.COLUMNS"
                    + " WHERE TABLE_SCHEMA = SCHEMA() AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION" },
                { "P_CONSTRAINT_DETAILS", "SELECT 'USER NAME' CONSTRAINT_NAME_GENERATED, C.CONSTRAINT_NAME, K.COLUMN_NAME CONSTRAINT_COLUMN_NAME"
                    + " FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS C JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE K ON K.CONSTRAINT_SCHEMA ="
                    + " C.CONSTRAINT_SCHEMA AND K.CONSTRAINT_NAME = C.CONSTRAINT_NAME WHERE C.TABLE_SCHEMA = SCHEMA() AND C.CONSTRAINT_TYPE ="
                    + " 'PRIMARY KEY' AND C.TABLE_NAME = ? ORDER BY K.ORDINAL_POSITION" } });
        }
    }

    public static class si_view_definition_xml extends DefinitionXml {
        public si_view_definition_xml() {
            super(new String[][] { { "VIEWS_SPEC" }, { null, "SELECT TABLE_NAME VIEW_NAME, VIEW_DEFINITION VIEW_TEXT FROM INFORMATION_SCHEMA.VIEWS"
                + " WHERE TABLE_SCHEMA = SCHEMA() AND TABLE_NAME = ?" } });
        }
    }

    public static class si_sequence_xml extends DefinitionXml {
        public si_sequence_xml() {
            super(new String[][] { { "SEQUENCE_SPEC" }, { null, "SELECT SEQUENCE_NAME, MINIMUM_VALUE MIN_VALUE, MAXIMUM_VALUE MAX_VALUE,"
                + " INCREMENT INCREMENT_BY, DECODE(CYCLE_OPTION, 'YES', 'Y', 'N') CYCLE_FLAG, 'N' ORDER_FLAG, CACHE CACHE_SIZE, BASE_VALUE"
                + " LAST_NUMBER FROM INFORMATION_SCHEMA.SEQUENCES WHERE SEQUENCE_SCHEMA = SCHEMA() AND SEQUENCE_NAME = ?" } });
        }
    }

    /** Frees the XML of a database object's old image: nothing to free here. */
    public static class si_free_clob extends TableProcedure {
    }
}
