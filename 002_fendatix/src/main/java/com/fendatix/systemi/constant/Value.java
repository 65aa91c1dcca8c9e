package com.fendatix.systemi.constant;

public class Value
{

    /**
     * Thread priorities.
     */
    public final static int THREAD_PRIORITY_HIGH = 10;

    /**
     * 10 and 5 equal Thread.MAX_PRIORITY and Thread.NORM_PRIORITY.
     */
    public final static int THREAD_PRIORITY_MEDIUM = 5;

    public final static int THREAD_PRIORITY_LOW = 1;

    /**
     * Charset names are matched case-insensitively, so this lower-case spelling resolves the same
     * as "ISO-8859-1".
     */
    public final static String ISO_8859_1 = "iso-8859-1";

    public final static String UTF_8 = "UTF-8";

    /**
     * Properties file extension.
     */
    public final static String PROP_EXT = ".properties";

    /**
     * Maximum number of rows allowed from the internal core api query service.
     */
    public final static int MAX_ROWS_ALLOWED = 1000;

    /**
     * size of the Database column that holds the script out.
     */
    public final static int MAX_SCRIPT_OUT_SIZE = 5000;

    /**
     * Maximum CLOB size in bytes (4 MB).
     */
    public static final long MAX_CLOB_SIZE = 1024L * 1024L * 4;

    /**
     * The default number of threads that a given server supports.
     */
    public final static int DEF_MAX_POOLED_THREAD = 20;

    /**
     * Yes and NO constants
     */
    public final static String YES = "yes";

    public final static String NO = "no";

    public final static String DEFERRED = "deferred";

    /**
     * Value used to denote that the task is currently running
     */
    public final static String RUNNING_NOW = "{r}";

    /**
     * Status
     */
    public final static int TASK_STATUS_WAIT = 0;

    /**
     * Only the suspended state is negative; wait is 0 and run is 1.
     */
    public final static int TASK_STATUS_SUSPENDED = -1;

    public final static int TASK_STATUS_RUN = 1;

    public static final String REPORT_FORMAT_HTML = "html";

    public static final String REPORT_FORMAT_TEXT = "text";

    public static final String REPORT_FORMAT_XML = "xml";

    public static final String REPORT_FORMAT_PDF = "pdf";

    public static final String SQL_EXCEPTION_INFO_CLASS_ROOT = "com.fendatix.systemi.sql.vendor";

    /**
     * Same text as DATE_FORMAT_STR_DB. Z writes the offset as a sign and four digits, e.g.
     * "+0530".
     */
    public static final String DATEDEFORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS Z";

    public static final String DEFAULT_REPORT_DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss Z";

    /**
     * Carries no zone, so parsing with this pattern uses the JVM default time zone.
     */
    public static final String DEFAULT_REPORT_INTERNAL_DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Same pattern as DATE_FORMAT_STR_USER.
     */
    public static final String DEFAULT_REPORT_PARAM_DATE_FORMAT_PATTERN = "MMM-dd-yyyy";

    /** This is the default date format used in the client and the server **/
    public static final String DATE_FORMAT_STR_USER = "MMM-dd-yyyy";

    /** This is the default date format used in the DB */
    public static final String DATE_FORMAT_STR_DB = "yyyy-MM-dd HH:mm:ss.SSS Z";

    /**
     * Upper-case mask, not SimpleDateFormat syntax. In SimpleDateFormat, DD means day of year and
     * YYYY means week year, so this text gives wrong dates there.
     */
    public static final String DATE_FORMAT_STR_USER_SEARCH = "MON-DD-YYYY";

    /**
     * A single H leaves the hour unpadded (9:30, not 09:30); parsing accepts either form.
     */
    public static final String DATE_FORMAT_START_END_PATTERN = "MM dd yyyy H:mm";

    public static final String DEFAULT_JNDI_ORB_WRAPPER = "com.fendatix.systemi.ext.jndi.WLJndiOrbWrapperImpl";

    public final static String RTF_FIELD_SUFFX = "_htm";

    public final static String ORACLE_DA_DRIVER = "com.fendatix.dataaccess.oracle.ver9205.driver.Driver";

    public final static String DEFAULT_TEMPLATE_ENGINE_FACTORY = "com.fendatix.systemi.client.util.SubstitutorAdapterImpl";

    public static final int DEFAULT_URL_HISTORY_SIZE = 20;// keeping URL_HISTORY_SIZE as 20
    
    
    public static final String DEFAULT_CONTENT_SEARCH_ADAPTER = "com.fendatix.systemi.client.util.SimpleContentSearchAdapterImpl";
    
    public final static String ENTERPRISE_NAME = "enterprise_name";
    
    public final static String ENTERPRISE_EMAIL_ID = "enterprise_email_id";
    /**
     * Source of generation
     */
    public interface SourceOfGeneration
    {
        public final static int FORM_SUBMISSION = 1;

        public final static int JAVA_INFOLET = 2;
    }

    /**
     * Attachment Source
     */
    public interface AttachmentSource
    {
        public final static int FILE_DOC_REPOSITORY = 1;

        public final static int DCTM_DOC_REPOSITORY = 2;
    }

}
