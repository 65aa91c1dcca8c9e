package com.fendatix.systemi.constant;

/**
 * Holds configuration key names as String constants, plus one int. As static final compile-time
 * constants, javac copies their values into each class that uses them, so a changed value takes
 * effect there only after those classes are recompiled. Changing a value changes which entry is
 * read; renaming a constant changes only the source.
 */
public class Property {

	// JDBC Driver props
	public static final String FENDATIX_HOME = "FENDATIX.HOME";
	public static final String FENDATIX = "FENDATIX";

	public static final String DTD_URL = "DTDURL";

	public static final String DBURL = "DBURL";
	/**
	 * Unlike its neighbours, this value is a file name, not a key to look up.
	 */
	public static final String DEFAULT_CFG_NAME = "config.xml";

	public static final String DBUSER = "DBUSER";
	public static final String DBPASSWD = "DBPASSWD";
	public static final String MAXCONNECTIONS = "MAXCONNECTIONS";
	public static final String NUMOFWORKERS = "NUMOFWORKERS";
	public static final String MAXTHREADS = "MAXTHREADS";
	public static final String DBDRIVER = "DBDRIVER";
	public static final String DATAACCESS = "DATAACCESS";
	public static final String TERMINATE_ON_VM_ERROR = "TERMINATE_ON_VM_ERROR";
	public static final String MAX_WAITING_REQUESTS = "MAX_WAITING_REQUESTS";
	public static final String MAX_REQUEST_WAITING_TIME = "MAX_REQUEST_WAITING_TIME";
	public static final String MAX_PERFORMANCE_WEIGHT = "MAX_PERFORMANCE_WEIGHT";

	// Max number of concurrent PDF generation allowed
	public static final String CONCURRENT_PDF_GENERATORS = "CONCURRENT_PDF_GENERATORS";

	/**
	 * The key carries a "_LOCATION" suffix that the constant name lacks. Code reads the value, not
	 * the name.
	 */
	public static final String PDF_FONT_CONFIG_FILE = "PDF_FONT_CONFIG_FILE_LOCATION";

	public static final String MAX_ATTACHMENT_FILE_SIZE = "MAX_ATTACHMENT_FILE_SIZE";

	// Error message for LOV rows count exceeds
	public static final String MAX_LOV_ROWS_ERROR = "max_lov_rows_error";

	// Demo Mode
	public static final String DEMO_MODE = "DEMO_MODE";

	// Default User Preferences & Logging Properties
	public static final String USER_PREFERENCES = "User_Preferences";
	public static final String WRAP_TABLE_DATA_IN_CDATA = "WRAP_TABLE_DATA_IN_CDATA";

	public static final String CONTROL_PORT = "control.port";
	/**
	 * Like CONTROL_PORT, this value is lowercase and dotted rather than upper-case with
	 * underscores. Keep its exact text when editing.
	 */
	public static final String SERVICE_PORT = "service.port";

	public static final String LOGLEVEL = "LOGLEVEL";
	public static final String NAMEREFURL = "NAMEREFURL";
	public static final String NAMING = "NAMING";
	public static final String LOCALE = "LOCALE";
	/**
	 * Pairs with MAX_LOV_ROWS_ERROR above, whose value is lowercase while this one is upper-case.
	 */
	public static final String MAX_LOV_ROWS = "MAX_LOV_ROWS";
	public static final String ENABLE_OUT_OF_OFFICE = "ENABLE_OUT_OF_OFFICE";
	public static final String USE_CUSTOM_TEMPLATES_IN_INFOPORT_REPORT = "USE_CUSTOM_TEMPLATES_IN_INFOPORT_REPORT";
	public static final String OVERRIDE_LOCALE = "OVERRIDE_LOCALE";
	public static final String CHARACTER_SET = "CHARACTER_SET";
	public static final String TIMEZONE = "TIMEZONE";
	public static final String LOGFILE = "LOGFILE";
	public static final String ROLL_LOG = "ROLL_LOG";
	public static final String ROLL_LOG_INTERVAL = "ROLL_LOG_INTERVAL";
	public static final String ERROR_TO_LOG = "ERROR_TO_LOG";
	public static final String LOG_ENCODING = "LOG_ENCODING";
	/**
	 * The constant name and its value do not match. Callers refer to ENCODING, but the entry read
	 * is "SYSTEMI".
	 */
	public static final String ENCODING = "SYSTEMI";
	/**
	 * The value ends in "_URL", which the constant name omits.
	 */
	public static final String ISSUING_AUTHORITY = "ISSUING_AUTHORITY_URL";
	public static final String SYSTEM_ALLOWED_INVALID_COMMAND = "SYSTEM_ALLOWED_INVALID_COMMAND";
	public static final String TEMPLATE_ENGINE_FACTORY = "TEMPLATE_ENGINE_FACTORY";

	public static final String INFOLET_EXECUTION_LOGGING = "INFOLET_EXECUTION_LOGGING";

	// Corba Props
	public static final String CORBA_INIT_ARGUMENTS = "CORBA_INIT_ARGUMENTS";

	public static final String CORBA_INIT_PROPERTIES = "CORBA_INIT_PROPERTIES";

	// JNDI Props

	public static final String JNDI_FACTORY = "JNDI_FACTORY";

	public static final String JNDI_URL = "JNDI_URL";

	public static final String JNDI_ENVIRONMENT = "JNDI_ENVIRONMENT";

	public static final String JNDI_ORB_WRAPPER = "JNDI_ORB_WRAPPER";

	public static final String COSNAMING_PROVIDER = "COSNAMING_PROVIDER";

	public static final String CONNECTIONPOOL_PROVIDER = "CONNECTIONPOOL_PROVIDER";

	public static final String DATA_SOURCE_LOOKUP_PREFIX = "DATA_SOURCE_LOOKUP_PREFIX";

	// Common Labels
	public static final String COMMON_LABELS = "COMMON_LABELS";

	public static final String SINGLE_SIGNON_DOMAIN = "SINGLE_SIGNON_DOMAIN";
	public static final String SINGLE_SIGNON_PORTAL_LINK = "SINGLE_SIGNON_PORTAL_LINK";

	public static final String SYSDATE_CUSTOM_CLASS = "SYSDATE_CUSTOM_CLASS";

	// User Property file entry
	public static final String SERV_CHANNEL_NAME = "CHANNELNAME";
	public static final String SQL_CHANNEL = "SQL_CHANNELNAME";
	public static final String NON_SQL_CHANNEL = "NON_SQL_CHANNELNAME";
	/**
	 * The value is plural ("CHANNELNAMES"), unlike the singular SQL_CHANNEL and NON_SQL_CHANNEL
	 * keys above.
	 */
	public static final String COMM_CHANNELS = "COMM_CHANNELNAMES";
	public static final String CONNECT_RETRY_ATTEMPTS = "CONNECT_RETRY_ATTEMPTS";
	public static final String SEND_RETRY_ATTEMPTS = "SEND_RETRY_ATTEMPTS";
	/**
	 * The name and value differ: the entry read is "THREADSINPOOL", not "MAXNOTHREAD".
	 */
	public static final String MAXNOTHREAD = "THREADSINPOOL";
	public static final String COMMIT_CHUNK_SIZE = "COMMIT_CHUNK_SIZE";

	// Share Connecion if autocommit is set
	public static final String SHARE_AUTO_COMMIT_CONNECTIONS = "SHARE_AUTO_COMMIT_CONNECTIONS";

	// Database Connection Timeout
	public static final String DB_CONNECTION_TIMEOUT = "DB_CONNECTION_TIMEOUT";

	// Database Get Connection Timeout
	public static final String DB_GET_CONNECTION_TIMEOUT = "DB_GET_CONNECTION_TIMEOUT";

	// Database Connection Life Time
	public static final String DBC_LIFETIME = "DBC_LIFETIME";

	// Database Connection Inactivity Timeout
	public static final String DBC_INACTIVITY_TIMEOUT = "DBC_INACTIVITY_TIMEOUT";

	// Agent Configuration Props
	public static final String LOGINPATTERN = "LOGINPATTERN";
	public static final String PASSWDPATTERN = "PASSWDPATTERN";
	public static final String TELNETPROMPT = "TELNETPROMPT";
	/**
	 * The value says "WIN32", where the constant name says "WIN".
	 */
	public static final String WIN_TELNETPROMPT = "WIN32_TELNETPROMPT";
	/**
	 * Despite the constant name, the key text is "TELNETTIMEOUT".
	 */
	public static final String EXECUTIONTIMEOUT = "TELNETTIMEOUT";
	public static final String CORRECTIVECHANNEL = "CORRECTIVECHANNEL";
	public static final String SIGNON_AGENT = "SIGNON_AGENT";
	public static final String SIGNON_AGENT_PARAM = "SIGNON_AGENT_PARAM";

	// User Validation Props
	public static final String HIDE_ENT = "HIDE_ENTERPRISES";
	public static final String MAINTENANCE_MODE = "MAINTENANCE_MODE";

	// Logon Servant
	public static final String DEFAULT_SERVANT = "DEFAULT_SERVANT";

	// Max Users
	public static final String MAX_USERS = "MAX_USERS";

	// Multiple Login Property
	public static final String MULTIPLE_LOGIN = "MULTIPLE_LOGIN";

	// Template Root
	public static final String TEMPLATE_ROOT = "TEMPLATEROOT";

	// Custom Template Root
	public static final String CUSTOM_TEMPLATE_ROOT = "CUSTOM_TEMPLATEROOT";

	// Custom Resource Root
	public static final String CUSTOM_RESOURCE_ROOT = "CUSTOM_RESOURCE_ROOT";

	// Wrapper Name
	public static final String WRAPPER_NAME = "WRAPPERNAME";
	public static final String POPUP_WRAPPER_NAME = "POPUP_WRAPPER_NAME";
	/**
	 * The value spells out "SUBSYSTEMS" in full; only the constant name is shortened.
	 */
	public static final String ALLOWED_SUBS = "ALLOWED_SUBSYSTEMS";

	// Resource Root
	public static final String RESOURCE_ROOT = "RESOURCEROOT";

	// Img Root
	public static final String IMAGE_ROOT = "IMGROOT";
	public static final String IMAGE_PATH_ROOT = "IMAGE_PATH_ROOT";

	// Web Service
	public static final String WEBSERVICE_HOST = "WEBSERVICE_HOST";
	public static final String WEBSERVICE_PORT = "WEBSERVICE_PORT";

	// Admin property
	public static final String PROXY_TARGET_URL = "PROXY_TARGET_URL";

	// Admin property
	public static final String PROXY_TRUSTSTORE = "PROXY_TRUSTSTORE";

	// Admin property
	public static final String PROXY_TRUSTSTOREPASSWORD = "PROXY_TRUSTSTOREPASSWORD";

	// Servlet URL
	public static final String SERVLET_URL = "SERVLET_URL";
	public static final String SERVLET_INSTANCE_URL = "SERVLET_INSTANCE_URL";

	// Web root
	public static final String WEBROOT = "WEBROOT";

	// UI Host Server
	public static final String WEBUI_HOST = "WEBUI_HOST";

	// See base
	public static final String SI_BASE = "SI_BASE";

	public static final String DYNAMIC_ASSIGNMENT_TITLE = "DYNAMIC_ASSIGNMENT_TITLE";

	// --------mobile------------
	// Part 11 and authentication
	public static final String PART_11 = "PART_11";

	// Web Service Destination to check certificates
	public static final String WEBSERVICES_DESTINATION = "WEBSERVICES_DESTINATION";

	// Locales Supported in Class Selector
	public static final String SUPPORTED_LOCALES = "SUPPORTED_LOCALES";

	/**
	 * List of fields in PF that are stored HTMLEncoded.
	 */
	public static final String PF_HTML_ENCODE_FIELDS = "PF_HTML_ENCODE_FIELDS";

	// Maximum history size for URLs stored in Web UI history dropdown
	public static final String URL_HISTORY_SIZE = "URL_HISTORY_SIZE";

	// Enterprise Home Infolet GUID
	public static final String ENTERPRISE_HOME_PAGE = "ENTERPRISE_HOME_PAGE";

	// used in the mobile UI for circles
	public static final String ZAPLET_FORM_URI_PATTERN = "ZAPLET_FORM_URI_PATTERN";
	// used in the mobile UI for circles notification
	public static final String ZAPLET_FORM_URI_PARAMETERS = "ZAPLET_FORM_URI_PARAMETERS";

	// GUIDs of servants used in the mobile UI for login and logout
	public static final String LOGIN_SERVANT_URI = "LOGIN_SERVANT_URI";
	public static final String LOGOUT_SERVANT_URI = "LOGOUT_SERVANT_URI";
	// used in the mobile UI for dashboards
	public static final String ZAPLET_DASHBOARD_URI_PARAMETERS = "ZAPLET_DASHBOARD_URI_PARAMETERS";

	// used in the mobile UI for reports
	public static final String ZAPLET_REPORT_URI_PARAMETERS = "ZAPLET_REPORT_URI_PARAMETERS";

	// Enables zaplet links on dashboard, chart, and report page
	public static final String ENABLE_DASHBOARD_SEND_AS_ZAPLET_LINK = "ENABLE_DASHBOARD_SEND_AS_ZAPLET_LINK";

	// Service objects wait X millisecond before they if request is not
	// attached to a connection, we discard it, where X is this value
	public static final String CLIENT_WAIT_FOR_CONNECTION_MS = "CLIENT_WAIT_FOR_CONNECTION_MS";

	// Sets the Cache-Control Header. If Header is not set, browser will cache
	// pages while email from Infoport
	public static final String SECURE_OPTION = "SECURE_OPTION";

	// Implementation Class for Scheduler Task Manager. If not provided,
	// Fendatix Default implementation will be used
	public static final String SCHEDULER_MANAGER = "SCHEDULER_MANAGER";

	public static final String PUSH_INFOLET_TEMPLATE = "PUSH_INFOLET_TEMPLATE";

	// This is used to store the size of the message as
	// a large object. Anything below this size will be stored as a simple text.
	public static final String MAX_CLOB_SIZE = "MAX_CLOB_SIZE";
	// Specify the default loader java class for the form that does not have separate entry
	public static final String FORM_LOADER = "FORM_LOADER";

	public static final String SMTP_TIMEOUT = "SMTP_TIMEOUT";
	public static final String MAXROWSIZE_EMAIL = "MAXROWSIZE_EMAIL";
	public static final String REPORT_AUTOWRAP = "REPORT_AUTOWRAP";

	/*
	 * Processflow Properties
	 */
	// Agent Property
	public static final String ENTERPRISE_PROP = "ENTERPRISE";

	// ------------- connections-----------------
	// EntityChange Property
	public static final String COMPONENT = "COMPONENT";
	public static final String TASKNAME = "TASKNAME";
	public static final String COLUMNNAME = "COLUMNNAME";
	public static final String PERSISTENT = "PERSISTENT";
	// Timeout for synchronous stored procedures
	public static final String STORE_RESULT_TIMEOUT = "STORE_RESULT_TIMEOUT";

	// Date Format Property
	public static final String DATE_FORMAT = "DATE_FORMAT";
	public static final String EMAIL_DATE_PARAM_FORMAT = "EMAIL_DATE_PARAM_FORMAT";
	public static final String DEFAULT_FORMAT = "DEFAULT_FORMAT";
	/**
	 * The value is mixed case, unlike the upper-case date keys around it. Keep its case as
	 * written.
	 */
	public static final String DATEDISPLAY = "DateDisplay";

	// Workflow Specific Property
	public static final String PROCESSFLOW_EVENTCHANNEL = "PROCESSFLOW_EVENTCHANNEL";

	// EntityChangeLevel
	public static final String ENTITYCHANGE_EVENTCHANNEL = "ENTITYCHANGE_EVENTCHANNEL";

	// Row Size for Result Set
	public static final String MAX_ROWS_IN_RESULT = "RESULTSETSIZE";

	// Max Size for Script output should be less than this
	public static final String MAX_SCRIPT_OUT_SIZE = "MAX_SCRIPT_OUT_SIZE";

	// Execrunner Property
	public static final String EXEC_RUNNER = "EXECRUNNER";

	/**
	 * From here through SERVER, the values are mixed-case words ("AgentHost", "KeyStorePassword",
	 * "TrustStore"). Keep their exact case when editing, since the value text is the key.
	 */
	public static final String AGENT_HOST = "AgentHost";

	public static final String AGENT_HOST_PORT = "AgentHostPort";

	public static final String PROXY_HOST = "ProxyHost";

	public static final String PROXY_HOST_PORT = "ProxyHostPort";

	public static final String KEYSTORE = "KeyStore";
	public static final String KEYSTOREFORMAT = "KeyStoreFormat";

	public static final String KEYSTORE_PASSWD = "KeyStorePassword";

	public static final String TLS = "TLS";

	public static final String KEYTYPE = "KeyType";

	public static final String TRUSTSTORE = "TrustStore";

	public static final String SERVER = "Server";

	public static final String MAX_MEMORY_USAGE = "MAX_MEMORY_USAGE";

	public static final String ATTACHMENT_STORAGE = "ATTACHMENT_STORAGE";
	public static final String ATTACHMENT_SOURCE = "ATTACHMENT_SOURCE";
	public static final String URL_ATTACHMENT = "URL_ATTACHMENT";

	/**
	 * This value contains spaces. Any edit to it must keep them, because the whole string is the
	 * key.
	 */
	public static final String DOCUMENT_PLUGIN_MANAGER = "Document Plugin Manager";

	// Implementation Class for new DMS framework
	public static final String REFACTORED_DMS = "REFACTORED_DMS";
	// Enable the link to add multiple attachments when more than one document
	// plugin exits
	public static final String ALLOW_MULTIPLE_FORMS = "ALLOW_MULTIPLE_FORMS";

	// Implementation Class for Repository Manager. If not provided, Fendatix
	// Default implementation will be used
	public static final String REPOSITORY_MANAGER = "REPOSITORY_MANAGER";

	public static final String ASAA_PROVIDER = "ASAA_PROVIDER";

	/**
	 * These values are bare generic words with no prefix. Any other constant given the same text
	 * would name the same entry.
	 */
	public static final String HOST = "HOST";
	public static final String PORT = "PORT";
	public static final String MANAGER = "MANAGER";
	public static final String PASSWORD = "PASSWORD";
	public static final String USERDOMAIN = "USERDOMAIN";

	public static final String SSL = "SSL";
	public static final String DOMAINCONTENT = "DOMAINCONTENT";
	public static final String LDAP_PROTOCOL_VERSION = "LDAP_PROTOCOL_VERSION";

	public static final String EXT_USER_DIR_PROVIDER = "EXT_USER_DIR_PROVIDER";

	/**
	 * The value has an underscore ("BACK_LOG") that the constant name lacks.
	 */
	public static final String BACKLOG = "BACK_LOG";

	public static final String PROCESSFLOW_IMAGEPATH = "PROCESSFLOW_IMAGEPATH";
	public static final String PROCESSFLOW_PROPERTYPATH = "PROCESSFLOW_PROPERTYPATH";
	public static final String PROCESSFLOW_HELP_APP_PATH = "PROCESSFLOW_HELP_APP_PATH";
	public static final String PROCESSFLOW_HELP_DOC_PATH = "PROCESSFLOW_HELP_DOC_PATH";
	public static final String PROCESSFLOW_HOME = "PROCESSFLOW_HOME";

	// This property is used by processflowbuilder srv
	public static final String PROCESSFLOW_STYLESHEETPATH = "PROCESSFLOW_STYLESHEETPATH";
	public static final String DEFAULT_ZAPLET_TEMPLATE = "DEFAULT_ZAPLET_TEMPLATE";
	// used by Mobile Zaplet Welcome Page
	public static final String COLUMN_LAYOUT = "COLUMN_LAYOUT";

	/* Properties for Mailbox */
	public static final String MAXQUEUESIZE = "MAXQUEUESIZE";
	public static final String QUEUEOVERFLOW = "QUEUEOVERFLOW";
	public static final String MAXFAILED = "MAXFAILED";
	public static final String POLLDURATION = "POLLDURATION";
	public static final String ALLOW_MULTIPLE_MAILS_TO_SAME_ID = "ALLOW_MULTIPLE_MAILS_TO_SAME_ID";
	public static final String EMAIL_FROM_FORMAT = "EMAIL_FROM_FORMAT";

	// End of Mailbox


	// Subsystem ID specific for getting subsystem specific values
	public static final int PROCESSFLOW_SUBSYSTEM_ID = 910;

	/**
	 * Old style property names
	 * 
	 * VENDOR_OLD
	 */
	public static final String CHART_TOOL_VENDOR = "CHART_TOOL_VENDOR";

	// MAX_POINTS_PER_LINE
	public static final String MAX_POINTS_PER_LINE = "MAX_POINTS_PER_LINE";

	// PRESENTATION_PIE_SIZE_OLD
	public static final String PRESENTATION_PIE_SIZE = "PRESENTATION_PIE_SIZE";

	// PRESENTATION_CHARTS_SIZE
	public static final String PRESENTATION_CHARTS_SIZE = "PRESENTATION_CHARTS_SIZE";

	// PRESENTATION_CHARTS_HEADER_WIDTH
	public static final String PRESENTATION_CHARTS_HEADER_WIDTH_WITHOUT_TIMESTAMP = "PRESENTATION_CHARTS_HEADER_WIDTH_WITHOUT_TIMESTAMP";

	/**
	 * This is the counterpart of the _WITHOUT_TIMESTAMP key above. The two values differ only in
	 * "WITH" versus "WITHOUT".
	 */
	public static final String PRESENTATION_CHARTS_HEADER_WIDTH_WITH_TIMESTAMP = "PRESENTATION_CHARTS_HEADER_WIDTH_WITH_TIMESTAMP";

	// IMGPATH_OLD
	public static final String IMGPATH = "IMGPATH";

	// TEMP_DIRECTORY_OLD
	public static final String TEMP_DIRECTORY = "TEMP_DIRECTORY";

	// HEADER_FONT_OLD
	public static final String HEADER_FONT = "HEADER_FONT";

	// FONT_OLD
	public static final String FONT = "FONT";

	// YAXIS_FONT_OLD
	public static final String YAXIS_FONT = "YAXIS_FONT";

	// YAXIS_TITLE_FONT_OLD
	public static final String YAXIS_TITLE_FONT = "YAXIS_TITLE_FONT";

	// XAXIS_FONT_OLD
	public static final String XAXIS_FONT = "XAXIS_FONT";

	// XAXIS_TITLE_FONT_OLD
	public static final String XAXIS_TITLE_FONT = "XAXIS_TITLE_FONT";

	// YAXIS1_FONT_OLD
	public static final String YAXIS1_FONT = "YAXIS1_FONT";

	// YAXIS1_TITLE_FONT_OLD
	public static final String YAXIS1_TITLE_FONT = "YAXIS1_TITLE_FONT";

	// X_LABEL_CHARS_OLD
	public static final String X_LABEL_CHARS = "X_LABEL_CHARS";

	// X_LABEL_CHARS_OLD
	public static final String X_LABEL_CHARS_DETACH = "X_LABEL_CHARS_DETACH";

	/**
	 * New format of property names
	 */
	// ******
	// general chart properties
	public static final String PROP_BACKGROUND = "BACKGROUND";
	/**
	 * As with PROP_BACKGROUND, the "PROP_" prefix exists only on the Java names. The key values
	 * drop it.
	 */
	public static final String PROP_PLOT_AREA_COLOR = "PLOT_AREA_COLOR";
	public static final String PROP_BORDER_TYPE = "BORDER_TYPE";
	public static final String PROP_BORDER_WIDTH = "BORDER_WIDTH";
	// scroller properties
	public static final String PROP_SCROLLER_RECORDS = "SCROLLER_RECORDS";
	// presentation properties
	public static final String PROP_PRESENTATION_TYPE = "PRESENTATION_TYPE";
	public static final String PROP_DISPLAY_NAME = "DISPLAY_NAME";
	/**
	 * These values are short generic words with no axis or chart prefix. Any other constant with
	 * the same text would name the same entry.
	 */
	public static final String PROP_COLOR = "COLOR";
	public static final String PROP_DISPLAY = "DISPLAY";
	public static final String PROP_LINE_WIDTH = "LINE_WIDTH";
	// grid properties
	public static final String PROP_GRID_COLOR = "GRID_COLOR";
	public static final String PROP_GRID_SHOWING = "GRID_SHOWING";
	public static final String PROP_V_GRID_COLOR = "V_GRID_COLOR";
	public static final String PROP_V_GRID_SHOWING = "V_GRID_SHOWING";
	// sort properties
	public static final String PROP_SORT_AXIS_NUM = "SORT_AXIS_NUM";
	public static final String PROP_SORT_ORDER = "SORT_ORDER";
	// x-axis properties
	public static final String PROP_X_LABLE_ROTATION = "X_LABLE_ROTATION";
	public static final String PROP_X_TITLE_SHOWING = "X_TITLE_SHOWING";
	public static final String PROP_X_TITLE_ROTATION = "X_TITLE_ROTATION";
	public static final String PROP_X_TITLE_TEXT = "X_TITLE_TEXT";
	public static final String PROP_X_MIN = "X_MIN";
	public static final String PROP_X_MAX = "X_MAX";
	/**
	 * "LABLE" is part of the key text in these values. Correcting the spelling would change which
	 * entry is read.
	 */
	public static final String PROP_X_LABLE_COLOR = "X_LABLE_COLOR";
	public static final String PROP_X_LABLE_FONT = "X_LABLE_FONT";
	public static final String PROP_X_TITLE_FONT = "X_TITLE_FONT";
	public static final String PROP_X_TITLE_COLOR = "X_TITLE_COLOR";
	public static final String PROP_X_DISPLAY_FORMAT_MASK = "X_DISPLAY_FORMAT_MASK";
	public static final String PROP_DISPLAY_INTERVAL = "DISPLAY_INTERVAL";
	public static final String PROP_DISPLAY_INTERVAL_TYPE = "DISPLAY_INTERVAL_TYPE";
	// y-axis properties
	public static final String PROP_Y_LABLE_ROTATION = "Y_LABLE_ROTATION";
	public static final String PROP_Y_TITLE_SHOWING = "Y_TITLE_SHOWING";
	public static final String PROP_Y_TITLE_ROTATION = "Y_TITLE_ROTATION";
	public static final String PROP_Y_TITLE_TEXT = "Y_TITLE_TEXT";
	public static final String PROP_Y_MIN = "Y_MIN";
	public static final String PROP_Y_MAX = "Y_MAX";
	public static final String PROP_Y_ORIGIN = "Y_ORIGIN";
	/**
	 * The y-axis keys keep the same "LABLE" spelling as the x-axis keys.
	 */
	public static final String PROP_Y_LABLE_COLOR = "Y_LABLE_COLOR";
	public static final String PROP_Y_LABLE_FONT = "Y_LABLE_FONT";
	public static final String PROP_Y_TITLE_FONT = "Y_TITLE_FONT";
	public static final String PROP_Y_TITLE_COLOR = "Y_TITLE_COLOR";
	// y2-axis properties
	public static final String PROP_Y2_LABLE_ROTATION = "Y2_LABLE_ROTATION";
	public static final String PROP_Y2_TITLE_SHOWING = "Y2_TITLE_SHOWING";
	public static final String PROP_Y2_TITLE_ROTATION = "Y2_TITLE_ROTATION";
	public static final String PROP_Y2_TITLE_TEXT = "Y2_TITLE_TEXT";
	public static final String PROP_Y2_MIN = "Y2_MIN";
	public static final String PROP_Y2_MAX = "Y2_MAX";
	/**
	 * The y2-axis keys keep the same "LABLE" spelling too.
	 */
	public static final String PROP_Y2_LABLE_COLOR = "Y2_LABLE_COLOR";
	public static final String PROP_Y2_LABLE_FONT = "Y2_LABLE_FONT";
	public static final String PROP_Y2_TITLE_FONT = "Y2_TITLE_FONT";
	public static final String PROP_Y2_TITLE_COLOR = "Y2_TITLE_COLOR";
	// ******
	public static final String PROP_OUTLINE_COLOR = "OUTLINE_COLOR";

	public static final String DOCUMENT_SERVER_HOST = "DOCUMENT_SERVER_HOST";

	// Word Service Extension Properties
	public static final String WORDSERVICE_HOST = "WORDSERVICE_HOST";
	public static final String WORDSERVICE_PORT = "WORDSERVICE_PORT";

	// WIZE BEAN conf variables
	public static final String WB_SERVER_LOG = "ModuleInstance00";
	/**
	 * This pairs with WB_SERVER_LOG above. The two values differ only in their last digit, so a
	 * typo there would swap which entry each constant names.
	 */
	public static final String WB_CLIENT_LOG = "ModuleInstance01";
	/**
	 * The constant name ends in "_INSTANCE_ID", but the value is "WB_CLIENT_LOG_ID".
	 */
	public static final String WB_CLIENT_LOG_INSTANCE_ID = "WB_CLIENT_LOG_ID";
	public static final String READ_TIMEOUT = "READ_TIMEOUT";
	public static final String PROVIDER = "PROVIDER";

	public static final String JSPELL_HTML_PATH = "JSPELL_HTML_PATH";
	public static final String JSPELL_IFRAME_PATH = "JSPELL_IFRAME_PATH";

	public static final String UPS_PROTOCOL = "UPS_PROTOCOL";
	public static final String UPS_HOST_NAME = "UPS_HOST_NAME";
	public static final String UPS_URL_PREFIX = "UPS_URL_PREFIX";
	public static final String UPS_KEYRING = "UPS_KEYRING";

	public static final String UPS_PROXY_HOST = "UPS_PROXY_HOST";
	public static final String UPS_PROXY_PORT = "UPS_PROXY_PORT";

	public static final String UPS_PROXY_USER = "UPS_PROXY_USER";
	public static final String UPS_PROXY_PASSWORD = "UPS_PROXY_PASSWORD";

	public static final String IUPROOT = "IUPROOT";
	//Variable to be used in by Infolet Hub to get the JVUE Server Version detail
	public static final String JVUE_SERVER_VERSION = "JVUE_SERVER_VERSION";
}
