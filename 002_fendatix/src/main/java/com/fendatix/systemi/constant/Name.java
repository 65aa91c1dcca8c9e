package com.fendatix.systemi.constant;

/**
 * Fields built by ImageHelper are not compile-time constants. The first use of any of them runs
 * this class's static initializer, which reads IMGROOT through Controller.getProperties(), so
 * those properties must be loaded by then. Using only the literal constants does not initialize
 * the class.
 */
public final class Name {

	/**
	 * Default Name of the Configuration File for all Systemi Servers and
	 * Clients.
	 * 
	 */
	public static final String DEFAULT_CFG_NAME = "config.xml";

	/**
	 * To represent metric scheduler.
	 */
	public static final String METRICSCHEDULER = "MetricScheduler";
	/**
	 * To represent alert scheduler.
	 */
	public static final String ALERTSCHEDULER = "AlertScheduler";

	/**
	 * To represent EventChannelService.
	 */
	public static final String EVENT_SERVICE = "EventService";

	/**
	 * To represent nameservice.
	 */
	public static final String NAME_SERVICE = "NameService";

	/**
	 * To represent services.
	 */
	public static final String SERVICES = "Services";

	/**
	 * Name of the file containing the Server Access Code.
	 */
	public static final String ACCESS_CODE_FILE = ".access.ac";

	/**
	 * This is the default port on which Services bind to.
	 */
	public static final String DEFAULT_SRVC_PORT = "9001";

	/**
	 * This is the default port on which Controller binds to.
	 */
	public static final String DEFAULT_CTRL_PORT = "9980";

	/**
	 * Prop Name For default Date Format
	 */
	public static final String DEFAULT_FORMAT = "DEFAULT_FORMAT";

	/**
	 * Prop Name For Date Only Format
	 */
	public static final String DATE_ONLY = "DATE_ONLY";

	/**
	 * Prop Name For Time Stamp Format
	 */
	public static final String TIMESTAMP_WITH_SECS = "TIMESTAMP_WITH_SECS";
	/**
	 * Prop Name For push form default Date Format
	 */
	public static final String PUSH_FORM_DATE = "PUSH_FORM_DATE";

	/**
	 * Prop Name For push form Time Stamp Format
	 */
	public static final String PUSH_FORM_TIMESTAMP = "PUSH_FORM_TIMESTAMP";

	/**
	 * Prop Name for chart run date format
	 */
	public static final String CHART_RUN_DATE_FORMAT = "CHART_RUN_DATE_FORMAT";

	/**
	 * Prop Name for chart tooltip date format
	 */
	public static final String CHART_TOOLTIP_DATE_FORMAT = "CHART_TOOLTIP_DATE_FORMAT";

	/**
	 * Prop Name for chart filter date format
	 */
	public static final String CHART_FILTER_DATE_FORMAT = "CHART_FILTER_DATE_FORMAT";

	/**
	 * Name of Event Channel which delivers ProcessFlow Events
	 */
	public static final String PROCESSFLOW_EVENTCHANNEL = "Process Flow Channel";

	/**
	 * Name of Event Channel which delivers Entity/Attribute Change Events
	 */
	public static final String ENTITYCHANGE_EVENTCHANNEL = "Entity Change Channel";

	// --------------------------Internally used across Framework MBeans names--

	public static final String MESSENGER_CONNECTOR = "Messenger Connector";

	public static final String METRIC_CONTROLLER = "Metric Controller";

	public static final String ALERT_CONTROLLER = "Alert Controller";

	public static final String NON_SQL_COMM_CHANNEL_SRV = "Non SQL channel server";

	public static final String SQL_COMM_CHANNEL_SRV = "SQL channel server";

	public static final String NON_SQL_COMM_CHANNEL = "Non SQL channel";

	public static final String SQL_COMM_CHANNEL = "SQL channel";

	public static final String PASSWORD_CHECKER = "Password Checker";

	// --------------------------Document management MBeans names--

	public static final String FILE_REPOSITORY = "File Doc Repository";

	public static final String DOCUMENTUM_REPOSITORY = "Documentum Doc Repository";

	public static final String DCTM_SESSION_MANAGER = "Documentum Session Manager";

	public static final String DOC_SEARCH_ADAPTER = "Doc Content Search Adapter";

	// --------------------------Administration MBeans names-------------------
	public static final String STATUS_MONITOR = "Status Monitor";

	public static final String SYSTEMI_MONITOR = "Systemi Monitor";

	public static final String SCHEDULER_MANAGER = "Scheduler Manager";

	/**
	 * Each image fragment starts with a file name and closes the src quote itself. It must be
	 * appended right after text ending in src=" and an image path, and its width, height and other
	 * attributes then fall inside the same tag.
	 */
	public static final String PENCIL = "new_pencil.gif\" width=18 height=15 border=\"0\" ";

	public static final String PLUS = "pencil_plus.gif\" width=24 height=21 ";

	public static final String CREATE = "create_now.gif\"  width=60 height=9 alt=\"Create Now\"";

	public static final String ASSIGN = "assign_now.gif\" width=60 height=9 border=\"0\" ";

	public static final String N_A = "new_not_required.gif\" width=18 height=9 alt=\"N/A\"";

	public static final String CHECK_BOX = "";

	public static final String GREEN_MARK = "status_checkbox_green.gif\" height=18 width=19 alt=\"Deactivate\"";

	public static final String RED_CROSS = "status_checkbox_red.gif\" height=18 width=19 ";

	/**
	 * Fixed once at class initialization from the IMGROOT value at that moment.
	 */
	public static final String UPDATE_BUTTON = ImageHelper.getUpdateButton();

	public static final String SUBMIT_IMAGE = ImageHelper.getSubmitImage();

	// --------------------------Administration Pages names---------------------
	/**
	 * Static names to help specify validation criteria. Pattern is very
	 * important. Very easy to misuse.
	 */

	public static final String NULL_EMPTY = "_NMY_";

	/**
	 * The validation markers share one shape: an underscore, three letters and an underscore. Each
	 * must stay distinct from the others.
	 */
	public static final String LITERAL = "_LIT_";

	public static final String NOT_REQUIRED = "_NRQ_";

	public static final String REQUIRED = "_REQ_";

	public static final String D2_ARRAY = "_2DA_";

	public static final String INTEGER = "_NUM_";

	public static final String POSITIVE = "_POS_";

	public static final String NON_ZERO = "_NOZ_";

	public static final String PASSWORD = "_PWD_";

	public static final String COLUMN = "_COL_";

	public static final String XML_FIELD = "_XML_";

	public static final String NO_DOT = "_NDT_";

	public static final String EDIT_SCREEN = "_EDT_";

	public static final String CREATE_SCREEN = "_CRT_";

	public static final String MATCH_MEANING = "_NMM_";

	public static final String EXPRESSION_BUTTON = ImageHelper.getExpressionButton();

	public static final String VALIDATE_BUTTON = ImageHelper.getValidateButton();

	/**
	 * Attribute text to place inside an HTML tag. NON_EDIT and ONFOCUS both set onFocus, and HTML
	 * parsers keep only the first of duplicate attributes, so an element can use only one of them.
	 * KEYPRESS and ONFOCUS call setpending(), which the page must define.
	 */
	public static final String NON_EDIT = "onFocus=\"this.blur()\"";

	public static final String KEYPRESS = "onKeyDown=\"javascript:setpending()\"";

	public static final String ONFOCUS = "onFocus=\"javascript:setpending()\"";

	/**
	 * 10 and 5 equal Thread.MAX_PRIORITY and Thread.NORM_PRIORITY.
	 */
	public static final int THREAD_PRIORITY_HIGH = 10;

	public static final int THREAD_PRIORITY_MEDIUM = 5;

	public static final int THREAD_PRIORITY_LOW = Thread.MIN_PRIORITY;

	// Max rows returned in a Big List of Values Query.
	public static final int DEFAULT_MAX_LOV_ROWS = 10000;

	public static final int MAX_VARCHAR_COL_SIZE = 4000;

	/**
	 * A String, not a char. Passed to String.split it is read as regex alternation and must be
	 * escaped to split on the pipe itself.
	 */
	public static final String PIPE_CHAR = "|";

	public static final String PROCESS_FLOW_ID_PARAMETER = ":process_id";

	public static final String ZAPLET_ID_PARAMETER = ":zaplet_id";

	// -------------------------------------------------------------------------

	public static final String DATE_CONV_FACTORY = "Date Conv Factory";

	public static final String CUSTOMIZE_COPYRIGHT = "label.customize_copyright";

	public static final String PRODUCT_NAME = "label.product_name";

	public static final String PRODUCT_BASE_NAME = "label.product_base_name";

	public static final long startTime = 6000L;

	public static final String TOKEN_VALUE = "token";

	public static final String LEFT_NAVIG = "LEFT_NAVIG";

	public static final String NO_LEFT_NAVIG = "NO_LEFT_NAVIG";

	/**
	 * A class name held as text. Moving or renaming that class is not caught at compile time and
	 * only shows up when the name is resolved.
	 */
	public static final String DEFAULT_FILE_ATTACHMENT_PROVIDER = "com.fendatix.systemi.server.component.FileAttachmentProvider";
}
