package com.fendatix.dataaccess.derby.ver10.sp;

import java.io.StringWriter;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Java version of the SI_XML_SV package: its functions (migration import), and the procedures
 * that write the XML of configuration objects into SI_CATALOG_EXPORT (FILENAME, TYPE_NAME,
 * XMLDATA), in the form that the Import* classes of workflow/migrate read back: the
 * &lt;TYPE&gt;_ALL procedures every object of a type of an enterprise (ExportApplication), the
 * SI_&lt;TYPE&gt;_XML procedures one object (ImportDriver, the old image before an import).
 */
public class SI_XML_SV {

    public static Long si_xml_get_ms_data_type_value(Connection conn, String type) throws SQLException {
        return SI_IUP_SV.si_xml_get_ms_data_type_value(conn, type);
    }

    public static String si_xml_get_user_name(Connection conn, Long userId) throws SQLException {
        return SI_IUP_SV.si_xml_get_user_name(conn, userId);
    }

    /*
     * The XML form of the object types. The first row of a type: the folder (TYPE_NAME), the root
     * element, and the query of the objects of an enterprise (its parameter); its first column is
     * the object's id, its second the file name (without .xml), the others the elements of the
     * root, named by their labels (null values are left out). Each further row: the path of a
     * part and its query, whose parameters are the first column of the row it belongs to (the
     * nearest row before it whose path and "/" begin its path, else the object); its first column
     * is the part's key, the others its elements. A path "A" makes an element A of each row, "A/B"
     * one element A holding an element B of each row, "A/" one element A holding the elements of
     * all rows, "A/*" an element named by each row's second column; a path ending in "+" repeats
     * the part inside each of its rows (a hierarchy). Names stand for ids, meanings for lookup
     * codes, dates as DD-MON-YYYY, as the importers read them.
     */

    static final String D = "'DD-MON-YYYY'";

    /** START_DATE and END_DATE of the table of that alias. */
    static String dates(String alias) {
        return "TO_CHAR(" + alias + ".START_DATE, " + D + ") START_DATE, TO_CHAR(" + alias + ".END_DATE, " + D + ") END_DATE";
    }

    /** The meaning of a lookup code. */
    static String lookup(String type, String code) {
        return "SI_IUP_SV.SI_XML_GET_DISPLAY_VALUE('" + type + "', " + code + ")";
    }

    /**
     * The VERSION_NUMBER element: the file and the last version of the object installed in the
     * enterprise (SI_OBJECT_VERSION), in the form the import takes the version from.
     */
    static String version(String type, String name) {
        return "(SELECT MAX(V.OBJECT_NAME) || '.xml,v ' || MAX(V.OBJECT_VERSION) FROM SI_OBJECT_VERSION V WHERE V.OBJECT_TYPE = '" + type
            + "' AND V.OBJECT_NAME = " + name + " AND V.ENTERPRISE_ID = E.ENTERPRISE_ID HAVING MAX(V.OBJECT_VERSION) IS NOT NULL) VERSION_NUMBER";
    }

    static final String METRIC = "SI_IUP_SV.SI_XML_GET_METRIC_NAME";
    static final String ZONE = "(SELECT T.CODE || ' - ' || T.DESCRIPTION FROM SI_TIMEZONES T WHERE T.TIMEZONE_ID = ";
    static final String RESPONSIBILITY = "DECODE(R.RESPONSIBILITY_ID, 10, 'Client Administrator', 20, 'Alert Manager', 40, 'Infolet Manager',"
        + " 50, 'Task Manager', 60, 'Dashboards', 70, 'On Demand', 80, 'Process Flow Designer', 90, 'Data Manager', 100, 'Assignment Manager',"
        + " 140, 'Application Administrator') RESPONSIBILITY";
    static final String PROFILE = "SELECT P.PROFILE_ID, S.PROFILE_NAME, P.PROFILE_VALUE, S.MANDATORY_FLAG, P.XML, P.COMMENTS FROM ";

    static final String[][] APPLICATIONS = {
        { "APPLICATION", "APPLICATION_SPEC", "SELECT E.APPLICATION_ID, E.APPLICATION_NAME, E.APPLICATION_NAME, " + version("APPLICATION", "E.APPLICATION_NAME")
            + ", (SELECT A.APPLICATION_NAME FROM SI_VENDOR_APPLICATIONS A WHERE A.VENDOR_APPLICATION_ID = E.VENDOR_APPLICATION_ID) APPLICATION_TYPE,"
            + " E.MAX_LITE_AGENT_CONNECTIONS MAXIMUM_NUMBER_OF_CONNECTIONS, E.DATABASE_URL, E.DB_LOGIN DATABASE_LOGIN, E.DB_PASSWORD DATABASE_PASSWORD,"
            + " E.PROPERTY_XML, E.DATABASE_TYPE, E.DATABASE_VERSION, E.LITE_AGENT_NAME, E.ARCHIVE_PERIOD_INTERVAL DEFAULT_ARCHIVE_PERIOD, "
            + lookup("ARCHIVE_DISP_IN_TYPE", "E.ARCHIVE_PERIOD_INTERVAL_TYPE") + " ARCHIVE_PERIOD_TYPE, " + dates("E") + ", E.COMMENTS, E.XML"
            + " FROM SI_ENT_APPLICATIONS E WHERE E.ENTERPRISE_ID = ? ORDER BY E.APPLICATION_ID" } };

    static final String[][] USERS = {
        { "USER", "USER_SPEC", "SELECT E.USER_ID, E.USER_NAME, E.USER_NAME, " + version("USER", "E.USER_NAME") + ", E.PASSWORD, E.FIRST_NAME,"
            + " E.MIDDLE_INITIAL, E.LAST_NAME, E.EMAIL_ADDRESS, E.PAGER_NUMBER PAGER_EMAIL_ADDRESS, E.PHONE_NUMBER, E.LOCATION, E.ELECTRONIC_SIGNATURE,"
            + " " + lookup("REPORT_FORMAT", "E.REPORT_FORMAT") + " REPORT_FORMAT, " + lookup("INFOPORT_TYPE", "E.DEFAULT_FIRST_PAGE") + " DEFAULT_FIRST_PAGE,"
            + " DECODE(E.INFOCENTER_FLAG, 'Y', 'Enable', 'Disable') INFOCENTER, DECODE(E.SERVER_GENERATED_CHARTS, 'Y', 'Image Chart', 'Applet Chart')"
            + " CHART_FORMAT, " + ZONE + "E.TIMEZONE) TIME_ZONE, (SELECT L.DESCRIPTION FROM SI_LOCALES L WHERE L.LOCALE_STRING = E.LOCALE) LOCALE, "
            + dates("E") + ", E.COMMENTS, E.XML FROM SI_USERS E WHERE E.ENTERPRISE_ID = ? ORDER BY E.USER_ID" },
        { "RESPONSIBILITIES/", "SELECT R.RESPONSIBILITY_ID, " + RESPONSIBILITY + " FROM SI_USER_RESPS R WHERE R.USER_ID = ? AND R.END_DATE IS NULL"
            + " AND NVL(R.STATUS, 1) = 1 ORDER BY R.RESPONSIBILITY_ID" },
        { "PROFILES/PROFILE", PROFILE + "SI_USER_PROFILES P, SI_PROFILES S WHERE S.PROFILE_ID = P.PROFILE_ID AND P.USER_ID = ?" } };

    static final String[][] USER_GROUPS = {
        { "USER_GROUP", "USER_GROUP_SPEC", "SELECT E.USER_GROUP_ID, E.USER_GROUP_NAME, E.USER_GROUP_NAME, " + version("USERGROUP", "E.USER_GROUP_NAME")
            + ", E.DESCRIPTION, " + ZONE + "E.TIMEZONE_ID) TIME_ZONE, (SELECT L.DESCRIPTION FROM SI_LOCALES L WHERE L.LOCALE_ID = E.LOCALE_ID) LOCALE, "
            + dates("E") + ", E.COMMENTS, E.XML FROM SI_USER_GROUPS E WHERE E.ENTERPRISE_ID = ? ORDER BY E.USER_GROUP_ID" },
        { "RESPONSIBILITIES/", "SELECT R.RESPONSIBILITY_ID, " + RESPONSIBILITY + " FROM SI_USER_GROUP_RESPS R WHERE R.USER_GROUP_ID = ?"
            + " AND R.END_DATE IS NULL ORDER BY R.RESPONSIBILITY_ID" },
        { "PROFILES/PROFILE", PROFILE + "SI_USER_GROUP_PROFILES P, SI_PROFILES S WHERE S.PROFILE_ID = P.PROFILE_ID AND P.USER_GROUP_ID = ?" },
        { "ASSIGNED_USERS/ASSIGNED_USER", "SELECT U.USER_ID, U.USER_NAME FROM SI_USER_GROUP_USERS G, SI_USERS U WHERE U.USER_ID = G.USER_ID"
            + " AND G.USER_GROUP_ID = ? ORDER BY U.USER_NAME" } };

    static final String LEVEL = " E.ORG_HIERARCHY_NAME LEVEL_NAME, " + version("ORG_LEVEL", "E.ORG_HIERARCHY_NAME") + ", E.ORG_LEVEL, E.DESCRIPTION, "
        + dates("E") + ", E.COMMENTS, E.XML FROM SI_ORG_HIERARCHY_LEVELS_T E WHERE ";

    static final String[][] ORG_LEVELS = {
        { "ORG_LEVEL", "ORG_LEVEL_SPEC", "SELECT E.ORG_HIERARCHY_ID, E.ORG_HIERARCHY_NAME," + LEVEL
            + "E.ENTERPRISE_ID = ? AND NVL(E.PARENT_ORG_LEVEL_ENTRY_ID, 1) = 1 AND E.ORG_HIERARCHY_ID <> 1 ORDER BY E.ORG_HIERARCHY_ID" },
        { "ORG_LEVEL_SPEC+", "SELECT E.ORG_HIERARCHY_ID," + LEVEL + "E.PARENT_ORG_LEVEL_ENTRY_ID = ? AND E.ORG_HIERARCHY_ID <> E.PARENT_ORG_LEVEL_ENTRY_ID"
            + " ORDER BY E.ORG_HIERARCHY_ID" } };

    static final String ENTITY = " E.ORG_ENTITY_NAME ORGANIZATION_NAME, " + version("ORG_ENTITY", "E.ORG_ENTITY_NAME")
        + ", (SELECT H.ORG_HIERARCHY_NAME FROM SI_ORG_HIERARCHY_LEVELS_T H WHERE H.ORG_HIERARCHY_ID = E.ORG_HIERARCHY_ID) ORGANIZATION_HIERARCHY,"
        + " (SELECT L.LOCATION_NAME FROM SI_ORG_LOCATIONS_T L WHERE L.LOCATION_ID = E.LOCATION_ID) LOCATION,"
        + " (SELECT C.CALENDAR_NAME FROM SI_CALENDARS_T C WHERE C.CALENDAR_ID = E.CALENDAR_ID) WORKDAY_CALENDER, E.USE_PARENT_ORG_CALENDAR,"
        + " E.DESCRIPTION, " + dates("E") + ", E.COMMENTS, E.XML FROM SI_ORG_ENTITIES_T E WHERE ";

    static final String[][] ORG_ENTITIES = {
        { "ORG_ENTITY", "ORG_ENTITY_SPEC", "SELECT E.ORG_ENTITY_ID, E.ORG_ENTITY_NAME," + ENTITY
            + "E.ENTERPRISE_ID = ? AND NVL(E.PARENT_ORG_ENTITY_ID, 1) = 1 AND E.ORG_ENTITY_ID <> 1 ORDER BY E.ORG_ENTITY_ID" },
        { "ORG_ENTITY_SPEC+", "SELECT E.ORG_ENTITY_ID," + ENTITY + "E.PARENT_ORG_ENTITY_ID = ? AND E.ORG_ENTITY_ID <> E.PARENT_ORG_ENTITY_ID"
            + " ORDER BY E.ORG_ENTITY_ID" } };

    static final String SCOPE = "(SELECT H.ORG_HIERARCHY_NAME FROM SI_ORG_HIERARCHY_LEVELS_T H WHERE H.ORG_HIERARCHY_ID = ";

    static final String[][] ACTIVITIES = {
        { "ACTIVITY", "ACTIVITY_SPEC", "SELECT E.ACTIVITY_ID, E.ACTIVITY_NAME, E.ACTIVITY_NAME, " + version("ACTIVITY", "E.ACTIVITY_NAME")
            + ", E.ACTIVITY_SHORT_NAME, " + SCOPE + "E.SCOPE) SCOPE, " + METRIC + "(E.INFOLET_ID) INPUT_FORM, E.SYSTEM_LEVEL, E.INCLUDE_ALL_ORGS_AT_SCOPE,"
            + " E.DESCRIPTION, " + dates("E") + ", E.COMMENTS, E.XML FROM SI_ACTIVITIES_T E WHERE E.ENTERPRISE_ID = ? ORDER BY E.ACTIVITY_ID" } };

    static final String[][] ROLES = {
        { "ROLE_ACTIVITY", "ROLE_SPEC", "SELECT E.ROLE_ID, E.ROLE_NAME, E.ROLE_NAME, " + version("ROLES", "E.ROLE_NAME") + ", " + SCOPE
            + "E.ORG_LEVEL_ENTRY_ID) SCOPE, E.SYSTEM_LEVEL, E.DESCRIPTION, " + dates("E") + ", E.COMMENTS, E.XML FROM SI_ROLES_T E"
            + " WHERE E.ENTERPRISE_ID = ? ORDER BY E.ROLE_ID" },
        { "ASSIGNED_ACTIVITIES", "SELECT A.ACTIVITY_ID, A.ACTIVITY_NAME, R.COMMENTS, R.XML FROM SI_ROLE_ACTIVITIES R, SI_ACTIVITIES_T A"
            + " WHERE A.ACTIVITY_ID = R.ACTIVITY_ID AND R.ROLE_ID = ? ORDER BY A.ACTIVITY_NAME" },
        { "ASSIGNED_OBJECTS", "SELECT O.OBJECT_ID, NVL(O.OBJECT_NAME, SI_IUP_SV.SI_GET_ROLE_OBJ_NAME(O.OBJECT_ID, O.OBJECT_TYPE)) ASSIGN_OBJECT_NAME, "
            + lookup("ROLE_OBJECT", "O.OBJECT_TYPE") + " ASSIGN_OBJECT_TYPE, NVL(O.USER_NAME, SI_IUP_SV.SI_GET_ROLE_USER_NAME(O.OBJECT_ID, O.OBJECT_TYPE))"
            + " USER_NAME, O.COMMENTS, O.XML FROM SI_ROLE_OBJECTS O WHERE O.ROLE_ID = ?" } };

    static final String[][] ORG_ROLES = {
        { "ORG_ROLE", "ORG_ROLE_PAIR_SPEC", "SELECT R.ORG_ROLE_ID, 'org_role_' || R.ORG_ROLE_ID, O.ORG_ENTITY_NAME ORG_NAME, L.ROLE_NAME, R.COMMENTS,"
            + " R.XML FROM SI_ORG_ROLES R, SI_ORG_ENTITIES_T O, SI_ROLES_T L WHERE O.ORG_ENTITY_ID = R.ORG_ENTITY_ID AND L.ROLE_ID = R.ROLE_ID"
            + " AND L.ENTERPRISE_ID = ? ORDER BY R.ORG_ROLE_ID" },
        { "ASSIGNED_USERS/ASSIGNED_USER", "SELECT U.USER_ID, U.USER_NAME, R.COMMENTS, R.XML FROM SI_USER_ORG_ROLES R, SI_USERS U"
            + " WHERE U.USER_ID = R.USER_ID AND R.ORG_ROLE_ID = ? ORDER BY U.USER_NAME" } };

    static final String[][] THRESHOLDS = {
        { "THRESHOLD", "THRESHOLD", "SELECT E.THRESHOLD_ID, E.THRESHOLD_NAME, E.THRESHOLD_NAME, " + version("THRESHOLD", "E.THRESHOLD_NAME")
            + ", E.APPLICATION_CODE, E.THRESHOLD_CONDITION, TO_CHAR(E.START_DATE, " + D + ") THRESHOLD_START_DATE, TO_CHAR(E.END_DATE, " + D + ")"
            + " THRESHOLD_END_DATE, E.COMMENTS THRESHOLD_DESCRIPTION, E.XML THRESHOLD_XML FROM SI_THRESHOLDS E WHERE E.ENTERPRISE_ID = ?"
            + " ORDER BY E.THRESHOLD_ID" } };

    static final String[][] METRIC_GROUPS = {
        { "METRIC_GROUP", "METRIC_GROUP_SPEC", "SELECT E.METRIC_GROUP_ID, E.METRIC_GROUP_NAME, E.METRIC_GROUP_NAME, "
            + version("METRIC_GROUP", "E.METRIC_GROUP_NAME") + ", E.DESCRIPTION, " + dates("E") + ", E.COMMENTS, E.XML FROM SI_METRIC_GROUPS E"
            + " WHERE E.ENTERPRISE_ID = ? ORDER BY E.METRIC_GROUP_ID" },
        { "ASSIGNED_INFOLETS_METRIC", "SELECT G.METRIC_ID, M.METRIC_NAME INFOLET_NAME, " + dates("G") + ", G.COMMENTS, G.XML"
            + " FROM SI_METRIC_GROUP_DETAILS G, SI_METRICS_T M WHERE M.METRIC_ID = G.METRIC_ID AND G.METRIC_GROUP_ID = ? ORDER BY M.METRIC_NAME" },
        { "ASSIGNED_USERS/ASSIGNED_USER", "SELECT G.USER_ID, U.USER_NAME, " + dates("G") + ", G.COMMENTS, G.XML"
            + " FROM SI_USER_METRIC_GROUPS G, SI_USERS U WHERE U.USER_ID = G.USER_ID AND G.METRIC_GROUP_ID = ? ORDER BY U.USER_NAME" } };

    static final String ALERT = "SELECT E.ALERT_ID, E.ALERT_NAME, E.ALERT_NAME, " + version("ALERT", "E.ALERT_NAME") + ", E.APPLICATION_CODE,"
        + " E.ALERT_DESCRIPTION, E.ALERTING_CONDITION ALERT_EXPRESSION, TO_CHAR(E.START_DATE, " + D + ") ALERT_START_DATE, TO_CHAR(E.END_DATE, " + D
        + ") ALERT_END_DATE, DECODE(E.EXECUTION_MODE, 2, 'Y', 'N') OVERRIDE_SCHEDULE, E.COMMENTS, E.XML";
    static final String[] ALERT_ACTION = { "ALERT_ACTION", "SELECT A.ACTION_ID, S.ACTION_NAME, A.SEQ_NUM, " + dates("S") + ", S.COMMENTS, S.XML"
        + " FROM SI_ALERT_ACTIONS A, SI_ACTIONS S WHERE S.ACTION_ID = A.ACTION_ID AND A.ALERT_ID = ? ORDER BY A.SEQ_NUM" };

    static final String[][] ALERTS = {
        { "ALERT", "STANDARD_RULE", ALERT + " FROM SI_ALERTS E WHERE E.ENTERPRISE_ID = ? AND NVL(E.PREVIOUS_RUN_STATUS, '1') <> '4' ORDER BY E.ALERT_ID" },
        ALERT_ACTION };

    static final String[][] ESCALATION_ALERTS = {
        { "ESCALATION_ALERT", "ESCALATION_RULE", ALERT + ", " + METRIC + "(E.ESCALATION_INFOLET) INITIATING_INFOLET, " + METRIC
            + "(E.ESCALATION_INFOLET2) TARGET_INFOLET, SI_IUP_SV.SI_ESCALATION_TIME_TYPE(E.ESCALATION_HOURS, E.ESCALATION_MINUTES) ESCALATION_TIME_TYPE,"
            + " SI_IUP_SV.SI_ESCALATION_INTERVAL_TIME(E.ESCALATION_INTERVAL, E.ESCALATION_HOURS, E.ESCALATION_MINUTES) ESCALATION_TIME"
            + " FROM SI_ALERTS E WHERE E.ENTERPRISE_ID = ? AND E.PREVIOUS_RUN_STATUS = '4' ORDER BY E.ALERT_ID" },
        ALERT_ACTION };

    static final String ACTION = ", E.APPLICATION_CODE, " + METRIC + "(E.METRIC_ID) INFOLET_NAME, " + lookup("ACTION_RUN_TYPE", "E.ACTION_RUN_TYPE")
        + " ACTION_RUN_TYPE, E.DESCRIPTION, " + dates("E") + ", E.COMMENTS, E.XML";
    static final String[] PARAMETER = { "PARAMETER", "SELECT P.SEQUENCE_NUMBER, P.PARAMETER_NAME, P.SEQUENCE_NUMBER PARAMETER_SEQ, "
        + lookup("METRIC_COLUMN_TYPE", "P.PARAMETER_TYPE") + " PARAMETER_TYPE, NVL(P.ITERATION_FLAG, 'N') ITERATE, " + METRIC + "(P.SOURCE_METRIC_ID)"
        + " INPUT_INFOLET, SI_IUP_SV.SI_XML_GET_METRIC_COLUMN_NAME(P.SOURCE_METRIC_ID, P.SOURCE_METRIC_SEQ) INPUT_INFOLET_COLUMN, P.DEFAULT_VALUE PARAM_VALUE,"
        + " P.PARAMETER_MODE PARAM_MODE, P.INCREMENTAL_KEY, " + dates("P") + ", P.COMMENTS, P.XML FROM SI_PARAMETERS P WHERE P.ACTION_ID = ?"
        + " AND NVL(P.METRIC_ID, 0) = 0 ORDER BY P.SEQUENCE_NUMBER" };

    static final String[][] ACTIONS = {
        { "ACTION", "ACTION_SPEC", "SELECT E.ACTION_ID, E.ACTION_NAME, E.ACTION_NAME, " + version("ACTION", "E.ACTION_NAME") + ", "
            + lookup("ACTION_TYPE", "E.ACTION_TYPE") + " ACTION_TYPE" + ACTION + " FROM SI_ACTIONS E WHERE E.ENTERPRISE_ID = ?"
            + " AND E.ACTION_TYPE NOT IN (1, 4) AND E.ACTION_NAME IS NOT NULL ORDER BY E.ACTION_ID" },
        PARAMETER };

    static final String[][] RUN_INFOLET_ACTIONS = {
        { "RUN_INFOLET_ACTION", "RUN_INFOLET_ACTION_SPEC", "SELECT E.ACTION_ID, E.ACTION_NAME, E.ACTION_NAME RUN_INFOLET_ACTION_NAME, "
            + version("RUN_INFOLET_ACTION", "E.ACTION_NAME") + ACTION + " FROM SI_ACTIONS E WHERE E.ENTERPRISE_ID = ? AND E.ACTION_TYPE = 4"
            + " ORDER BY E.ACTION_ID" },
        PARAMETER };

    static final String[][] EMAIL_ACTIONS = {
        { "EMAIL_ACTION", "EMAIL_ACTION_SPEC", "SELECT E.ACTION_ID, E.ACTION_NAME, E.ACTION_NAME EMAIL_ACTION_NAME, "
            + version("EMAIL_ACTION", "E.ACTION_NAME") + ACTION + ", DECODE(E.MESSAGE_PRIORITY, 2, 'Medium', 3, 'High', 'Low') PRIORITY,"
            + " DECODE(E.ATTACHMENT_OPTION, 1, 'Email Body', 'Attachment') PUT_REPORT_IN, DECODE(E.ATTACHMENT_TYPE, 5, 'Text (.txt)', 6, 'HTML (.html)',"
            + " 10, 'XML (.xml)', 7, 'EXCEL (.csv)', 9, 'Postscript (.pdf)') ATTACHMENT_TYPE, E.RECIPIENT_NAME RECEIPTENT_NAME, E.RECIPIENT_EMAIL EMAIL_TO,"
            + " E.RECIPIENT_PHONE RECEIPIENT_PHONE, E.RECIPIENT_FAX RECEIPIENT_FAX, E.RECIPIENT_PAGE RECEIPIENT_PAGE, E.RECIPIENT_USERNAME RECEIPIENT_USERNAME"
            + " FROM SI_ACTIONS E WHERE E.ENTERPRISE_ID = ? AND E.ACTION_TYPE = 1 ORDER BY E.ACTION_ID" },
        { "ASSOCIATED_INFOLET", "SELECT E.ACTION_ID, " + METRIC + "(E.ASSOCIATED_METRIC_ID) ASSOCIATED_INFOLET_NAME FROM SI_ACTIONS E"
            + " WHERE E.ACTION_ID = ? AND E.ASSOCIATED_METRIC_ID IS NOT NULL" },
        { "ACTION_TYPE/*", "SELECT E.ACTION_ID, CASE WHEN E.TEMPLATE_NAME IS NULL THEN 'EMAIL_ACTION_TYPE' ELSE 'TEMPLATE_EMAIL_ACTION_TYPE' END,"
            + " E.MESSAGE_SUBJECT, E.MESSAGE_TEXT MESSAGE_TEX, E.TEMPLATE_NAME MESSAGE_TEMPLATE, " + METRIC + "(E.ZAPLET_INFOLET_ID) ZAPLET_INFOLET_NAME,"
            + " E.ZAPLET_STYLE FROM SI_ACTIONS E WHERE E.ACTION_ID = ?" },
        PARAMETER };

    static final String[][] LOVS = {
        { "LOV", "LOV_SPEC", "SELECT E.LOV_ID, E.LOV_NAME FROM MS_QS_LOV_NAMES E WHERE E.ENTERPRISE_ID = ? ORDER BY E.LOV_ID" },
        { "LOV_NAMES_SPEC", "SELECT E.LOV_ID, E.LOV_NAME, DECODE(E.LOV_TYPE, '1', 'Enterprise', 'Organization') LOV_TYPE, DECODE(E.LOV_EDITABLE, '1',"
            + " 'Yes', 'No') LOV_EDITABLE, E.DESCRIPTION, " + dates("E") + ", E.COMMENTS, E.XML FROM MS_QS_LOV_NAMES E WHERE E.LOV_ID = ?" },
        { "LOV_NAMES_SPEC/LIST_OF_VALUES", "SELECT V.LOV_VALUE_ID, V.STORED_VALUE, V.DISPLAYED_VALUE, (SELECT O.ORG_ENTITY_NAME FROM SI_ORG_ENTITIES_T O"
            + " WHERE O.ORG_ENTITY_ID = V.ORG_ENTITY_ID) ORG_ENTITY_NAME, " + dates("V") + ", V.COMMENTS, V.XML FROM MS_QS_LIST_OF_VALUES_T V"
            + " WHERE V.LOV_ID = ? ORDER BY V.DISPLAY_ORDER, V.LOV_VALUE_ID" } };

    static final String[][] PARAMETERS = {
        { "PARAMETER", "QS_PARAMETER_SPEC", "SELECT E.PARAMETER_TYPE_ID, E.PARAMETER_TYPE FROM MS_QS_PARAMETER_TYPES E WHERE E.ENTERPRISE_ID = ?"
            + " ORDER BY E.PARAMETER_TYPE_ID" },
        { "PARAMETER_SPEC", "SELECT N.PARAMETER_ID, T.PARAMETER_TYPE, T.TYPE_DESCRIPTION, DECODE(T.PARAMETER_SCOPE, '1', 'Enterprise', 'Organization')"
            + " PARAMETER_SCOPE, DECODE(T.EDITABLE, '1', 'Yes', 'No') EDITABLE, N.PARAMETER_NAME, N.NAME_DESCRIPTION, L.LOV_NAME, V.PARAMETER_VALUE,"
            + " (SELECT O.ORG_ENTITY_NAME FROM SI_ORG_ENTITIES_T O WHERE O.ORG_ENTITY_ID = V.ORG_ENTITY_ID) ORG_ENTITY_NAME,"
            + " (SELECT S.STORED_VALUE FROM MS_QS_LIST_OF_VALUES_T S WHERE S.LOV_VALUE_ID = V.LOV_VALUE_ID) LOV_VALUE"
            + " FROM MS_QS_PARAMETER_TYPES T JOIN MS_QS_PARAMETER_NAMES N ON N.PARAMETER_TYPE_ID = T.PARAMETER_TYPE_ID"
            + " LEFT JOIN MS_QS_PARAMETER_VALUES V ON V.PARAMETER_ID = N.PARAMETER_ID LEFT JOIN MS_QS_LOV_NAMES L ON L.LOV_ID = N.LOV_ID"
            + " WHERE T.PARAMETER_TYPE_ID = ? ORDER BY N.PARAMETER_ID" } };

    static final String PARAM = " P.PARAMETER_NAME PARAM_NAME, SI_IUP_SV.SI_XML_GET_MS_DATA_TYPE(P.PARAMETER_TYPE) DATA_TYPE, P.DEFAULT_VALUE,"
        + " P.PARAMETER_DESC PARAM_DESC, P.PARAMETER_MANDATORY PARAM_MANDATORY, " + METRIC + "(P.SOURCE_METRIC_ID) SOURCE_INFOLET_NAME,"
        + " SI_IUP_SV.SI_XML_GET_METRIC_COLUMN_NAME(P.SOURCE_METRIC_ID, P.SOURCE_METRIC_SEQ) SOURCE_INFOLET_COLUMN, "
        + lookup("FIELD_TYPE", "DECODE(P.DROP_DOWN, NULL, 2, 0, 2, P.DROP_DOWN)") + " LOV_TYPE, " + dates("P") + ", P.COMMENTS, P.XML";

    static final String[][] INFOLETS = {
        { "INFOLET", "INFOLET_SPEC", "SELECT E.METRIC_ID, E.METRIC_NAME, E.METRIC_NAME INFOLET_NAME, " + version("INFOLET", "E.METRIC_NAME") + ", "
            + lookup("METRIC_TYPE", "E.METRIC_TYPE") + " INFOLET_TYPE, " + lookup("METRIC_OUTPUT_TYPE", "E.METRIC_OUTPUT_TYPE") + " OUTPUT_TYPE, "
            + lookup("METRIC_CATEGORY", "E.METRIC_CATEGORY") + " CATEGORY, (SELECT A.APPLICATION_NAME FROM SI_ENT_APPLICATIONS A"
            + " WHERE A.APPLICATION_ID = E.APPLICATION_ID) APPLICATION_NAME, " + lookup("METRIC_RUN_MODE", "E.METRIC_RUN_MODE") + " METRIC_RUN_MODE,"
            + " E.PARAMETER_FLAG PARAMETERS, E.INCREMENTAL_FLAG INCREMENTAL_DATA, E.ARCHIVE_FLAG HISTORY, E.ARCHIVE_PERIOD_INTERVAL, "
            + lookup("ARCHIVE_DISP_IN_TYPE", "E.ARCHIVE_PERIOD_INTERVAL_TYPE") + " ARCHIVE_PERIOD_INTERVAL_TYPE, E.METRIC_VALIDATED_FLAG, E.DESCRIPTION, "
            + dates("E") + ", E.COMMENTS, E.XML FROM SI_METRICS_T E WHERE E.ENTERPRISE_ID = ? AND NVL(E.METRIC_TYPE, 0) NOT IN (0, 10) ORDER BY E.METRIC_ID" },
        { "METRIC_TYPE/*", "SELECT E.METRIC_ID, CASE WHEN E.COMPOSITE_EXPRESSION IS NULL THEN 'SQL_INFOLET' ELSE 'COMPOSITE_INFOLET' END,"
            + " E.METRIC_SQL METRIC_EXPRESSION, E.COMPOSITE_EXPRESSION FROM SI_METRICS_T E WHERE E.METRIC_ID = ?" },
        { "INFOLET_FIELDS", "SELECT C.COLUMN_SEQUENCE, C.COLUMN_NAME, C.COLUMN_SEQUENCE, C.RESULT_COLUMN_NAME, C.USER_COLUMN_NAME, "
            + lookup("COLUMN_TYPE", "C.COLUMN_TYPE") + " COLUMN_TYPE, " + lookup("AXIS_NUM", "C.AXIS_NUM") + " AXIS_NUM, NVL(C.MASK_COLUMN_FLAG, 'N')"
            + " MASK_COLUMN_FLAG, C.INCREMENTAL_KEY FROM SI_METRIC_COLUMNS C WHERE C.METRIC_ID = ? ORDER BY C.COLUMN_SEQUENCE" },
        { "METRIC_PARAMETER", "SELECT P.SEQUENCE_NUMBER, P.SEQUENCE_NUMBER," + PARAM + ", " + lookup("PARAMETER_MODE", "P.PARAMETER_MODE")
            + " PARAM_MODE, P.INCREMENTAL_KEY FROM SI_PARAMETERS P WHERE P.METRIC_ID = ? AND NVL(P.ACTION_ID, 0) = 0 ORDER BY P.SEQUENCE_NUMBER" },
        { "METRIC_FILTER", "SELECT F.FILTER_ID, F.FILTER_NAME, F.DESCRIPTION FILTER_DESCRIPTION, F.EXPRESSION FILTER_EXPRESSION, F.MANDATORY_FLAG,"
            + " F.MASK_FLAG, F.MASK_VALUE, F.COMMENTS, F.XML FROM SI_METRIC_FILTERS_T F WHERE F.METRIC_ID = ? ORDER BY F.FILTER_ID" },
        { "METRIC_FILTER/METRIC_PARAMETER", "SELECT P.PARAMETER_SEQ, P.PARAMETER_SEQ SEQUENCE_NUMBER," + PARAM + " FROM SI_FILTER_PARAMETERS P"
            + " WHERE P.FILTER_ID = ? ORDER BY P.PARAMETER_SEQ" } };

    static final String[][] PUSH_INFOLETS = {
        { "PUSH_INFOLET", "PUSH_INFOLET_SPEC", "SELECT E.METRIC_ID, E.METRIC_NAME, E.METRIC_NAME, " + version("PUSHINFOLET", "E.METRIC_NAME") + ", "
            + lookup("METRIC_CATEGORY", "E.METRIC_CATEGORY") + " METRIC_CATEGORY, E.TEMPLATE_TYPE, E.PUSH_PROVIDER, E.FORM_NAME, E.TEMPLATE_NAME,"
            + " " + METRIC + "(E.REASSIGNMENT_INFOLET_ID) REASSIGNMENT_INFOLET_NAME, E.ASSIGNMENT_TEXT, E.USE_FOR_REASSIGNMENT_FLAG,"
            + " E.ALLOW_CONCURRENT_UPDATE_FLAG, E.ELECTRONIC_SIGNATURE_REQUIRED, E.HELP_FILE, E.DATA_SETUP_FORM, E.OFFLINE_FLAG, E.ALLOW_SAVE_OPTION,"
            + " E.DESCRIPTION, " + dates("E") + ", E.COMMENTS, E.XML FROM SI_METRICS_T E WHERE E.ENTERPRISE_ID = ? AND NVL(E.METRIC_TYPE, 0) IN (0, 10)"
            + " ORDER BY E.METRIC_ID" },
        { "PUSH_INFOLET_FIELDS", "SELECT C.METRIC_ID || '-' || C.COLUMN_SEQUENCE, C.RESULT_COLUMN_NAME COLUMN_NAME, C.COLUMN_SEQUENCE,"
            + " C.ORDERING_COLUMN_SEQUENCE, " + lookup("METRIC_COLUMN_TYPE", "C.COLUMN_TYPE") + " COLUMN_TYPE, C.USER_COLUMN_NAME FROM SI_METRIC_COLUMNS C"
            + " WHERE C.METRIC_ID = ? ORDER BY C.COLUMN_SEQUENCE" },
        { "PUSH_INFOLET_FIELDS/COLUMN_ATTRIBUTE/", "SELECT NULL, " + lookup("FIELD_TYPE", "C.FIELD_TYPE") + " FIELD_TYPE, C.UPPER_CASE, C.EDITABLE,"
            + " C.REQUIRED_FLAG, C.VALIDATE_FLAG, C.SELF_INHERITED, C.MULTIROW_FLAG, C.MULTIROW_GROUP_NAME, C.NUMBER_OF_ROWS, C.ROW_SIZE, C.VISIBLE_ROW_SIZE,"
            + " C.DISPLAY_FORMAT, C.NEW_COLUMN_ADDED, C.MULTI_SELECT_LOV_DELIMITER, C.DISPLAY_COLUMN_SEQS DISPLAY_COLUMNS, C.MULTIROW_NAME MULTI_ROW_NAME,"
            + " C.DISPLAY_REGION_NAME FROM SI_METRIC_COLUMNS C WHERE C.METRIC_ID || '-' || C.COLUMN_SEQUENCE = ?" },
        { "PUSH_INFOLET_FIELDS/COLUMN_INPUT/", "SELECT NULL, " + lookup("INPUT_TYPE", "C.INPUT_TYPE") + " INPUT_TYPE, C.INPUT_VALUE, " + METRIC
            + "(C.INPUT_METRIC_ID) DISPLAY_INPUT_SOURCE, SI_IUP_SV.SI_XML_GET_METRIC_COLUMN_NAME(C.INPUT_METRIC_ID, C.DISPLAY_COLUMN_SEQ) INPUT_DISPLAY_COLUMN,"
            + " SI_IUP_SV.SI_XML_GET_METRIC_COLUMN_NAME(C.INPUT_METRIC_ID, C.STORED_COLUMN_SEQ) INPUT_STORED_COLUMN FROM SI_METRIC_COLUMNS C"
            + " WHERE C.METRIC_ID || '-' || C.COLUMN_SEQUENCE = ? AND C.INPUT_TYPE IS NOT NULL" },
        { "PUSH_INFOLET_FIELDS/COLUMN_DEFAULT_INPUT/", "SELECT NULL, " + lookup("INPUT_TYPE", "C.DEFAULT_INPUT_TYPE") + " DEFAULT_INPUT_TYPE,"
            + " C.DEFAULT_INPUT_VALUE, " + METRIC + "(C.DEFAULT_METRIC_ID) DEFAULT_INPUT_SOURCE, SI_IUP_SV.SI_XML_GET_METRIC_COLUMN_NAME(C.DEFAULT_METRIC_ID,"
            + " C.DEFAULT_COLUMN_SEQ) DEFAULT_INPUT_COLUMN FROM SI_METRIC_COLUMNS C WHERE C.METRIC_ID || '-' || C.COLUMN_SEQUENCE = ?"
            + " AND C.DEFAULT_INPUT_TYPE IS NOT NULL" },
        { "REPORTS", "SELECT R.REPORT_ID, SI_IUP_SV.SI_XML_GET_REPORT_NAME(R.REPORT_ID) REPORT_NAME, DECODE(R.LAYOUT_MODE, 2, 'Inline', 'Link')"
            + " LAYOUT_MODE FROM SI_METRIC_EMS_REPORTS R WHERE R.METRIC_ID = ? ORDER BY R.DISPLAY_ORDER" } };

    static final String OWNER = "(SELECT U.USER_NAME FROM SI_USERS U WHERE U.USER_ID = ";

    static final String[][] REPORTS = {
        { "REPORT", "REPORT_SPEC", "SELECT E.REPORT_ID, S.USER_NAME || '-' || E.REPORT_NAME, E.REPORT_NAME, S.USER_NAME, DECODE(E.REPORT_TYPE,"
            + " 1, 'Tabular Report', 2, 'Crosstab Report', 3, 'Vertical Report', 4, 'Group Report') REPORT_TYPE, DECODE(E.SHARED_FLAG, 1, 'Y', 'N')"
            + " SHARED_FLAG, " + METRIC + "(E.METRIC_ID) INFOLET_NAME, E.REPORT_TITLE, E.REPORT_DESCRIPTION, E.TEMPLATE_NAME, E.RECORDS_PER_PAGE,"
            + " (SELECT R.REPORT_NAME FROM SI_REPORTS_T R WHERE R.REPORT_ID = E.SOURCE_REPORT_ID) SOURCE_REPORT_NAME, " + OWNER
            + "(SELECT R.USER_ID FROM SI_USER_REPORTS R WHERE R.REPORT_ID = E.SOURCE_REPORT_ID)) SOURCE_REPORT_USER_NAME, " + dates("E")
            + ", E.COMMENTS, E.XML FROM SI_REPORTS_T E, SI_USER_REPORTS O, SI_USERS S WHERE O.REPORT_ID = E.REPORT_ID AND S.USER_ID = O.USER_ID"
            + " AND S.ENTERPRISE_ID = ? ORDER BY E.REPORT_ID" },
        { "REP_TYPE/COLUMN_DEFINITION", "SELECT C.REPORT_ID || '-' || C.COLUMN_SEQUENCE, C.COLUMN_LABEL FROM SI_REPORT_COLUMNS C WHERE C.REPORT_ID = ?"
            + " ORDER BY C.COLUMN_SEQUENCE" },
        { "REP_TYPE/COLUMN_DEFINITION/ORDERED_COLUMN/", "SELECT NULL, SI_IUP_SV.SI_XML_GET_METRIC_COLUMN_NAME(C.METRIC_ID, C.COLUMN_SEQUENCE)"
            + " ORDERED_COLUMN_NAME, DECODE(C.DESCENDING, 1, 'Ascending', 2, 'Descending') SORT_DIRECTION, C.SORT_ORDER, C.DATA_SORT_ORDER"
            + " FROM SI_REPORT_COLUMNS C WHERE C.REPORT_ID || '-' || C.COLUMN_SEQUENCE = ?" },
        { "REP_TYPE/COLUMN_DEFINITION/FORMAT_COLUMNS/", "SELECT NULL, C.COLUMN_SIZE, C.FORMAT_MASK, C.URL_LABEL, DECODE(C.ALIGNMENT, 2, 'CENTER', 3,"
            + " 'RIGHT', 'LEFT') ALIGNMENT FROM SI_REPORT_COLUMNS C WHERE C.REPORT_ID || '-' || C.COLUMN_SEQUENCE = ?" },
        { "REP_TYPE/COLUMN_DEFINITION/GROUP_REPORTS/", "SELECT NULL, DECODE(C.GROUP_TYPE, 1, 'Group left', 2, 'Group left (suppress repeats)', 3,"
            + " 'Display in header') GROUP_TYPE, C.GROUP_BY GROUP_LEVEL FROM SI_REPORT_COLUMNS C WHERE C.REPORT_ID || '-' || C.COLUMN_SEQUENCE = ?"
            + " AND NVL(C.GROUP_BY, 0) <> 0" } };

    static final String[][] DASHBOARDS = {
        { "DASHBOARD", "DASHBOARD_SPEC", "SELECT E.DASHBOARD_ID, S.USER_NAME || '-' || E.DASHBOARD_NAME, E.DASHBOARD_NAME, S.USER_NAME, E.DASHBOARD_TITLE,"
            + " E.DASHBOARD_ROWS, E.DASHBOARD_COLUMNS, DECODE(E.DASHBOARD_TYPE, '1', 'Y', 'N') SHARE_DASHBOARD, DECODE(O.DASHBOARD_POSITION, 1, 'Y', 'N')"
            + " DEFAULT_DASHBOARD, DECODE(O.TREE_DISPLAY, 1, 'Y', 'N') DISPLAY_IN_TREE, TRUNC(O.DASHBOARD_REFRESH_INTERVAL / 60) REFRESH_DASHBOARD_IN_HOURS,"
            + " MOD(O.DASHBOARD_REFRESH_INTERVAL, 60) REFRESH_DASHBOARD_IN_MINUTES, (SELECT D.DASHBOARD_NAME FROM SI_DASHBOARDS_T D"
            + " WHERE D.DASHBOARD_ID = E.SOURCE_DASHBOARD_ID) SOURCE_DASHBOARD_NAME, " + OWNER + "(SELECT MIN(D.USER_ID) FROM SI_USER_DASHBOARDS D"
            + " WHERE D.DASHBOARD_ID = E.SOURCE_DASHBOARD_ID)) SOURCE_DASHBOARD_USER_NAME, E.COMMENTS, E.XML FROM SI_DASHBOARDS_T E, SI_USER_DASHBOARDS O,"
            + " SI_USERS S WHERE O.DASHBOARD_ID = E.DASHBOARD_ID AND S.USER_ID = O.USER_ID AND S.ENTERPRISE_ID = ? ORDER BY E.DASHBOARD_ID" },
        { "DASHBOARD_CHART", "SELECT P.PRESENTATION_ID, P.PRESENTATION_NAME, D.PRESENTATION_POSITION, " + lookup("PRESENTATION_TYPE", "P.PRESENTATION_TYPE")
            + " PRESENTATION_TYPE, P.BASE_INTERVAL, P.DISPLAY_INTERVAL, " + lookup("DISP_IN_TYPE", "P.DISPLAY_INTERVAL_TYPE") + " DISPLAY_INTERVAL_TYPE,"
            + " DECODE(P.DISPLAY_DATE, 'T', 'Y', 'N') DISPLAY_DATE, P.DESCRIPTION, P.COMMENTS, P.XML FROM SI_DASHBOARD_PRESENTATIONS D, SI_PRESENTATIONS_T P"
            + " WHERE P.PRESENTATION_ID = D.PRESENTATION_ID AND D.DASHBOARD_ID = ? ORDER BY D.PRESENTATION_POSITION" },
        { "DASHBOARD_CHART/CHART_PROPERTIES/", "SELECT NULL, BACKGROUND, PLOT_AREA_COLOR, OUTLINE_COLOR, BORDER_TYPE, BORDER_WIDTH, GRID_COLOR,"
            + " GRID_SHOWING, V_GRID_COLOR, V_GRID_SHOWING, SORT_AXIS_NUM, SORT_ORDER, SCROLLER_RECORDS, THRESHOLD_HIGH, THRESHOLD_LOW, X_MIN, X_MAX,"
            + " X_LABLE_ROTATION, X_LABLE_COLOR, X_LABLE_FONT, X_TITLE_ADJUST, X_TITLE_SHOWING, X_TITLE_ROTATION, X_TITLE_TEXT, X_TITLE_COLOR, X_TITLE_FONT,"
            + " Y_MIN, Y_MAX, Y_ORIGIN, Y_LABLE_ROTATION, Y_LABLE_COLOR, Y_LABLE_FONT, Y_TITLE_ADJUST, Y_TITLE_SHOWING, Y_TITLE_ROTATION, Y_TITLE_TEXT,"
            + " Y_TITLE_COLOR, Y_TITLE_FONT, Y2_MIN, Y2_MAX, Y2_LABLE_ROTATION, Y2_LABLE_COLOR, Y2_LABLE_FONT, Y2_TITLE_ADJUST, Y2_TITLE_SHOWING,"
            + " Y2_TITLE_ROTATION, Y2_TITLE_TEXT, Y2_TITLE_COLOR, Y2_TITLE_FONT FROM SI_PRESENTATION_PROPERTIES WHERE PRESENTATION_ID = ?" },
        { "DASHBOARD_CHART/ASSIGNED_INFOLET", "SELECT C.PRESENTATION_COLUMN_ID, " + METRIC + "(C.METRIC_ID) ASSIGNED_INFOLET_NAME,"
            + " SI_IUP_SV.SI_XML_GET_METRIC_COLUMN_NAME(C.METRIC_ID, C.COLUMN_SEQUENCE) ASSIGNED_INFOLET_COLUMN_NAME, C.DISPLAY_NAME, C.COLUMN_NAME, "
            + lookup("AXIS_NUM", "C.AXIS_NUM") + " AXIS_NUM, DECODE(C.AXIS_NUM, -1, 'Y', 'N') INCLUDE_TOOLTIP, " + lookup("PRESENTATION_TYPE",
            "C.PRESENTATION_TYPE") + " CHART_TYPE, C.COLOR, DECODE(C.DISPLAY, 'T', 'Y', 'N') DISPLAY, C.COMMENTS, C.XML FROM SI_PRESENTATION_COLUMNS C"
            + " WHERE C.PRESENTATION_ID = ? ORDER BY C.PRESENTATION_COLUMN_ID" } };

    static final String ITEM = "DECODE(P.INFOPORT_TYPE_ID, 1, SI_IUP_SV.SI_XML_GET_DASHBOARD_NAME(O.OBJECT_ID), 2,"
        + " SI_IUP_SV.SI_XML_GET_PROCESSFLOW_NAME(O.OBJECT_ID), 5, " + METRIC + "(O.OBJECT_ID), 6, SI_IUP_SV.SI_XML_GET_REPORT_NAME(O.OBJECT_ID), 7,"
        + " SI_IUP_SV.SI_XML_GET_ACTION_NAME(O.OBJECT_ID), 9, SI_IUP_SV.SI_XML_GET_PRESENTATION_NAME(O.OBJECT_ID), 10,"
        + " SI_IUP_SV.SI_XML_GET_REPORT_NAME(O.OBJECT_ID))";

    static final String[][] INFOCENTERS = {
        { "INFOCENTER", "INFOCENTER_SPEC", "SELECT E.INFOCENTER_ID, S.USER_NAME || '-' || E.INFOCENTER_NAME, E.INFOCENTER_NAME, S.USER_NAME,"
            + " E.DESCRIPTION, E.INFOCENTER_ROWS, E.INFOCENTER_COLUMNS, E.DISPLAY_ORDER, NVL(E.DEFAULT_INFOCENTER_FLAG, 'N') DEFAULT_INFOCENTER_FLAG,"
            + " E.HIERARCHIAL_FLAG, (SELECT I.INFOCENTER_NAME FROM SI_USER_INFOCENTER_T I WHERE I.INFOCENTER_ID = E.SOURCE_INFOCENTER_ID)"
            + " SOURCE_INFOCENTER_NAME, " + OWNER + "(SELECT I.USER_ID FROM SI_USER_INFOCENTER_T I WHERE I.INFOCENTER_ID = E.SOURCE_INFOCENTER_ID))"
            + " SOURCE_INFOCENTER_USER_NAME, E.COMMENTS, E.XML INFOCENTER_XML FROM SI_USER_INFOCENTER_T E, SI_USERS S WHERE S.USER_ID = E.USER_ID"
            + " AND S.ENTERPRISE_ID = ? ORDER BY E.INFOCENTER_ID" },
        { "CHILD_INFOCENTERS", "SELECT H.CHILD_INFOCENTER_ID, (SELECT I.INFOCENTER_NAME FROM SI_USER_INFOCENTER_T I WHERE I.INFOCENTER_ID ="
            + " H.CHILD_INFOCENTER_ID) CHILD_INFOCENTER_NAME, H.DEFAULT_INFOCENTER_FLAG, H.DISPLAY_ORDER FROM SI_HIERARCHIAL_INFOCENTERS H"
            + " WHERE H.PARENT_INFOCENTER_ID = ? ORDER BY H.DISPLAY_ORDER" },
        { "INFOPORTS", "SELECT P.INFOPORT_ID, P.INFOPORT_NAME, P.INFOPORT_POSITION, " + lookup("INFOPORT_TYPE", "P.INFOPORT_TYPE_ID") + " INFOPORT_TYPE,"
            + " P.OBJECT_FILTER_EXPRESSION INFOPORT_FILTER, P.COMMENTS, P.XML INFOPORT_XML FROM SI_INFOPORT_T P WHERE P.INFOCENTER_ID = ?"
            + " ORDER BY P.INFOPORT_POSITION" },
        { "INFOPORTS/ASSIGNED_ITEMS", "SELECT O.OBJECT_ID, " + ITEM + " ITEM_NAME, DECODE(P.INFOPORT_TYPE_ID, 9, (SELECT D.DASHBOARD_NAME"
            + " FROM SI_DASHBOARDS_T D, SI_DASHBOARD_PRESENTATIONS R WHERE D.DASHBOARD_ID = R.DASHBOARD_ID AND R.PRESENTATION_ID = O.OBJECT_ID))"
            + " PARENT_NAME, O.DISPLAY_ORDER, O.COMMENTS, O.XML FROM SI_INFOPORT_OBJECTS O, SI_INFOPORT_T P WHERE P.INFOPORT_ID = O.INFOPORT_ID"
            + " AND O.INFOPORT_ID = ? ORDER BY O.DISPLAY_ORDER" } };

    static final String FLOW = "SELECT E.PROCESS_FLOW_ID, E.NAME, E.NAME PROCESS_FLOW_NAME, ";
    static final String OBJECT_TYPE = "DECODE(L.OBJECT_TYPE, 30, 'Connector', 50, 'Push Infolet', 61, 'Standard Rule', 62, 'Escalation Rule', 71,"
        + " 'Email Action', 78, 'Run Infolet Action', 79, 'Template Email Action') OBJECT_TYPE, SI_IUP_SV.SI_XML_GET_OBJECT_NAME(L.OBJECT_ID_WIRE_IN)"
        + " OBJECT_NAME_WIRE_IN, SI_IUP_SV.SI_XML_GET_OBJECT_NAME(L.OBJECT_ID_WIRE_OUT) OBJECT_NAME_WIRE_OUT, SI_IUP_SV.SI_XML_GET_OBJECT_TYPE("
        + "L.OBJECT_ID_WIRE_IN) WIREIN_TYPE, SI_IUP_SV.SI_XML_GET_OBJECT_TYPE(L.OBJECT_ID_WIRE_OUT) WIREOUT_TYPE";

    static final String[][] FLOWS_GRAPHICAL = {
        { "PROCESS_FLOW_GRAPHICAL", "PROCESS_FLOW_GRAPHICAL", FLOW + version("PROCESS_FLOW_GRAPHICAL", "E.NAME") + ", E.DESCRIPTION"
            + " FROM SI_PROCESS_FLOWS E WHERE E.ENTERPRISE_ID = ? ORDER BY E.PROCESS_FLOW_ID" },
        { "OBJECT_GRAPHICAL", "SELECT L.OBJECT_ID, L.OBJECT_NAME, " + OBJECT_TYPE + ", L.X_POSITION, L.Y_POSITION, " + METRIC + "(L.METRIC_ID)"
            + " METRIC_NAME, SI_IUP_SV.SI_XML_GET_ACTION_NAME(L.ACTION_ID) ACTION_NAME, (SELECT A.ALERT_NAME FROM SI_ALERTS A WHERE A.ALERT_ID = L.ALERT_ID)"
            + " ALERT_NAME FROM SI_PROCESS_FLOW_LAYOUT L WHERE L.PROCESS_FLOW_ID = ? ORDER BY L.OBJECT_ID" } };

    static final String[][] FLOWS_LOGICAL = {
        { "PROCESS_FLOW_LOGICAL", "PROCESS_FLOW_LOGICAL", FLOW + version("PROCESS_FLOW_LOGICAL", "E.NAME") + ", E.DESCRIPTION"
            + " FROM SI_PROCESS_FLOWS E WHERE E.ENTERPRISE_ID = ? ORDER BY E.PROCESS_FLOW_ID" },
        { "OBJECT", "SELECT L.OBJECT_ID, L.OBJECT_NAME, " + OBJECT_TYPE + ", D.WIRE_NAME CONNECTOR_NAME, " + METRIC + "(D.ASSIGN_METRIC_ID)"
            + " ASSIGN_TO_INFOLET, DECODE(NVL(D.OVERRIDE_METRIC_ID, 0), 0, 'N', 'Y') ADDITIONAL_ASSIGNMENTS, " + METRIC + "(D.OVERRIDE_METRIC_ID)"
            + " ADDITIONAL_ASSIGNMENT_INFOLET, SI_IUP_SV.SI_XML_GET_ACTIVITY_NAME(D.ASSIGNED_ACTIVITY_ID) ASSIGN_TO_ACTIVITY, (SELECT A.ALERT_NAME"
            + " FROM SI_ALERTS A WHERE A.ALERT_ID = NVL(D.ALERT_ID, L.ALERT_ID)) ALERT_NAME, D.DESCRIPTION FROM SI_PROCESS_FLOW_LAYOUT L"
            + " LEFT JOIN SI_PF_OBJECT_DETAILS D ON D.PROCESS_FLOW_ID = L.PROCESS_FLOW_ID AND D.OBJECT_ID = L.OBJECT_ID WHERE L.PROCESS_FLOW_ID = ?"
            + " ORDER BY L.OBJECT_ID" } };

    /**
     * Writes the XML of the objects of a type of the enterprise into SI_CATALOG_EXPORT: all of
     * them, or the one of the id given.
     */
    static void export(Connection conn, String[][] type, long enterpriseId, Long objectId) throws SQLException {
        List<String> labels = new ArrayList<String>();
        for (Object[] row : query(conn, type[0][2], new Long(enterpriseId), labels)) {
            if (objectId != null && TableProcedure.num(row[0]) != objectId.longValue())
                continue;
            TableProcedure.exec(conn, "INSERT INTO SI_CATALOG_EXPORT (FILENAME, TYPE_NAME, XMLDATA) VALUES (?, ?, ?)", row[1] + ".xml", type[0][0],
                xml(conn, type, labels, row));
        }
    }

    /** The XML of the object of that row of the type's first query. */
    static String xml(Connection conn, String[][] type, List<String> labels, Object[] row) throws SQLException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = (Element)doc.appendChild(doc.createElement(type[0][1]));
            fields(doc, root, labels, row, 2);
            parts(conn, doc, root, type, 0, row[0]);
            StringWriter xml = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));
            return xml.toString();
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new SQLException("XML of " + type[0][1] + " " + row[1] + ": " + e, e);
        }
    }

    /** The XML of the object of that id, in whichever enterprise it is; null when there is none. */
    static String xml(Connection conn, String[][] type, long objectId) throws SQLException {
        String[] named = named(conn, type, objectId);
        return named == null ? null : named[1];
    }

    /** The file name that the export gives the object of that id (as in SI_CATALOG_EXPORT) and its XML; null when there is none. */
    static String[] named(Connection conn, String[][] type, long objectId) throws SQLException {
        List<String> labels = new ArrayList<String>();
        for (Object[] enterprise : query(conn, "SELECT ENTERPRISE_ID FROM SI_ENT", null, new ArrayList<String>()))
            for (Object[] row : query(conn, type[0][2], enterprise[0], labels))
                if (TableProcedure.num(row[0]) == objectId)
                    return new String[] { row[1] + ".xml", xml(conn, type, labels, row) };
        return null;
    }

    /** The parts of a row of the type's row at (0: the object). */
    static void parts(Connection conn, Document doc, Element parent, String[][] type, int at, Object key) throws SQLException {
        for (int i = at + 1; i < type.length; i++)
            if (parentOf(type, i) == at)
                part(conn, doc, parent, type, i, key);
    }

    /** The row a part belongs to: the nearest before it whose path and "/" begin its path, else 0. */
    static int parentOf(String[][] type, int i) {
        for (int j = i - 1; j > 0; j--)
            if (type[i][0].startsWith(type[j][0] + "/"))
                return j;
        return 0;
    }

    /** The elements of the rows of part i of the row of that key. */
    static void part(Connection conn, Document doc, Element parent, String[][] type, int i, Object key) throws SQLException {
        int at = parentOf(type, i);
        String path = type[i][0].substring(at == 0 ? 0 : type[at][0].length() + 1);
        boolean repeat = path.endsWith("+");
        if (repeat)
            path = path.substring(0, path.length() - 1);
        int slash = path.indexOf('/');
        Element box = null;
        List<String> labels = new ArrayList<String>();
        for (Object[] row : query(conn, type[i][1], key, labels)) {
            Element into = parent;
            String tag = path;
            if (slash >= 0) {
                if (box == null)
                    box = (Element)parent.appendChild(doc.createElement(path.substring(0, slash)));
                into = box;
                tag = path.substring(slash + 1);
            }
            int from = 1;
            if (tag.equals("*")) {
                tag = String.valueOf(row[1]);
                from = 2;
            }
            Element e = tag.length() == 0 ? into : (Element)into.appendChild(doc.createElement(tag));
            fields(doc, e, labels, row, from);
            parts(conn, doc, e, type, i, row[0]);
            if (repeat)
                part(conn, doc, e, type, i, row[0]);
        }
    }

    /** An element of each column from that one on that has a value, named by its label. */
    static void fields(Document doc, Element e, List<String> labels, Object[] row, int from) {
        for (int c = from; c < row.length; c++)
            if (row[c] != null)
                e.appendChild(doc.createElement(labels.get(c))).appendChild(doc.createTextNode(row[c].toString()));
    }

    /** The rows of a query whose parameters all take the value given; its labels into labels. */
    static List<Object[]> query(Connection conn, String sql, Object arg, List<String> labels) throws SQLException {
        PreparedStatement st = conn.prepareStatement(sql);
        try {
            for (int p = st.getParameterMetaData().getParameterCount(); p > 0; p--)
                st.setObject(p, arg);
            ResultSet rs = st.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            labels.clear();
            for (int c = 1; c <= md.getColumnCount(); c++)
                labels.add(md.getColumnLabel(c).toUpperCase());
            List<Object[]> rows = new ArrayList<Object[]>();
            while (rs.next()) {
                Object[] row = new Object[labels.size()];
                for (int c = 0; c < row.length; c++) {
                    row[c] = rs.getObject(c + 1);
                    if (row[c] instanceof Clob)
                        row[c] = ((Clob)row[c]).getSubString(1, (int)((Clob)row[c]).length());
                    else if (row[c] instanceof java.math.BigDecimal)
                        row[c] = ((java.math.BigDecimal)row[c]).stripTrailingZeros().toPlainString();
                }
                rows.add(row);
            }
            rs.close();
            return rows;
        } finally {
            st.close();
        }
    }

    /**
     * The export of every object of the types: 1 enterprise id, 2 error code, 3 error message;
     * the form of one object: 1 object id, 2 enterprise id, 3 error code, 4 error message.
     */
    static class Export extends TableProcedure {
        private final String[][][] types;

        Export(String[][]... types) {
            this.types = types;
        }

        protected void run() throws SQLException {
            boolean one = count() == 4;
            for (int i = 0; i < types.length; i++)
                export(conn, types[i], cs.getLong(one ? 2 : 1), one ? new Long(cs.getLong(1)) : null);
        }
    }

    public static class APPLICATIONS_ALL extends Export { public APPLICATIONS_ALL() { super(APPLICATIONS); } }
    public static class USERS_ALL extends Export { public USERS_ALL() { super(USERS); } }
    public static class USER_GROUP_ALL extends Export { public USER_GROUP_ALL() { super(USER_GROUPS); } }
    public static class INFOLETS_ALL extends Export { public INFOLETS_ALL() { super(INFOLETS); } }
    public static class PUSH_INFOLETS_ALL extends Export { public PUSH_INFOLETS_ALL() { super(PUSH_INFOLETS); } }
    public static class REPORTS_ALL extends Export { public REPORTS_ALL() { super(REPORTS); } }
    public static class DASHBOARDS_ALL extends Export { public DASHBOARDS_ALL() { super(DASHBOARDS); } }
    public static class INFOCENTERS_ALL extends Export { public INFOCENTERS_ALL() { super(INFOCENTERS); } }
    public static class METRIC_GROUP_ALL extends Export { public METRIC_GROUP_ALL() { super(METRIC_GROUPS); } }
    public static class THRESHOLDS_ALL extends Export { public THRESHOLDS_ALL() { super(THRESHOLDS); } }
    public static class ACTIONS_ALL extends Export { public ACTIONS_ALL() { super(ACTIONS); } }
    public static class RUN_INFOLET_ACTIONS_ALL extends Export { public RUN_INFOLET_ACTIONS_ALL() { super(RUN_INFOLET_ACTIONS); } }
    public static class EMAIL_ACTIONS_ALL extends Export { public EMAIL_ACTIONS_ALL() { super(EMAIL_ACTIONS); } }
    public static class ALERTS_ALL extends Export { public ALERTS_ALL() { super(ALERTS); } }
    public static class ESCALATION_ALERTS_ALL extends Export { public ESCALATION_ALERTS_ALL() { super(ESCALATION_ALERTS); } }
    public static class ORG_LEVELS_ALL extends Export { public ORG_LEVELS_ALL() { super(ORG_LEVELS); } }
    public static class ORG_ENTITIES_ALL extends Export { public ORG_ENTITIES_ALL() { super(ORG_ENTITIES); } }
    public static class ORG_ROLES_ALL extends Export { public ORG_ROLES_ALL() { super(ORG_ROLES); } }
    public static class ACTIVITIES_ALL extends Export { public ACTIVITIES_ALL() { super(ACTIVITIES); } }
    public static class ROLES_ACTIVITIES_ALL extends Export { public ROLES_ACTIVITIES_ALL() { super(ROLES); } }
    public static class LOV_NAMES_ALL extends Export { public LOV_NAMES_ALL() { super(LOVS); } }
    public static class PARAEMTER_VALUES_ALL extends Export { public PARAEMTER_VALUES_ALL() { super(PARAMETERS); } }
    public static class PROCESS_FLOW_GRAPHICAL_ALL extends Export { public PROCESS_FLOW_GRAPHICAL_ALL() { super(FLOWS_GRAPHICAL); } }
    public static class PROCESS_FLOW_LOGICAL_ALL extends Export { public PROCESS_FLOW_LOGICAL_ALL() { super(FLOWS_LOGICAL); } }

    public static class SI_APPLICATION_XML extends APPLICATIONS_ALL { }
    public static class SI_USER_XML extends USERS_ALL { }
    public static class SI_USER_GROUP_XML extends USER_GROUP_ALL { }
    public static class SI_INFOLET_XML extends INFOLETS_ALL { }
    public static class SI_PUSH_INFOLET_XML extends PUSH_INFOLETS_ALL { }
    public static class SI_REPORT_XML extends REPORTS_ALL { }
    public static class SI_DASHBOARD_XML extends DASHBOARDS_ALL { }
    public static class SI_INFOCENTER_XML extends INFOCENTERS_ALL { }
    public static class SI_METRIC_GROUP_XML extends METRIC_GROUP_ALL { }
    public static class SI_THRESHOLD_XML extends THRESHOLDS_ALL { }
    public static class SI_ACTION_XML extends Export { public SI_ACTION_XML() { super(ACTIONS, RUN_INFOLET_ACTIONS, EMAIL_ACTIONS); } }
    public static class SI_ALERT_XML extends Export { public SI_ALERT_XML() { super(ALERTS, ESCALATION_ALERTS); } }
    public static class SI_ORG_LEVELS_XML extends ORG_LEVELS_ALL { }
    public static class SI_ORG_ENTITY_XML extends ORG_ENTITIES_ALL { }
    public static class SI_ORG_ROLES_XML extends ORG_ROLES_ALL { }
    public static class SI_ACTIVITIES_XML extends ACTIVITIES_ALL { }
    public static class SI_ROLES_ACTIVITIES_XML extends ROLES_ACTIVITIES_ALL { }
    public static class SI_PROCESS_FLOW_GRAPHICAL_XML extends PROCESS_FLOW_GRAPHICAL_ALL { }
    public static class SI_PROCESS_FLOW_LOGICAL_XML extends PROCESS_FLOW_LOGICAL_ALL { }
}
