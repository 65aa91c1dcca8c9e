/*
 * Declares the database-specific layer used beside JDBC: it looks up query and function text by
 * id, manages sequences on a caller's connection, reads and writes CLOB and BLOB values, maps SQL
 * nulls and describes the driver itself. It extends Sysdate and ConnectionPool.DBExceptionInfo, so
 * each implementation must also supply a date and the connection-failure checks. The nested types
 * hold string constants, a connection paired with a DataAccess, and a plain query descriptor.
 */
package com.fendatix.systemi.interfaces;

import com.fendatix.systemi.sql.DataAccessException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;

public abstract interface DataAccess
  extends Sysdate, ConnectionPool.DBExceptionInfo
{
  /**
   * The one-argument form takes only an id, and the two-argument form adds a namespace. Both
   * report failures as DataAccessException, not SQLException.
   */
  public abstract String getQueryString(String queryId)
    throws DataAccessException;
  
  public abstract String getQueryString(String namespace, String queryId)
    throws DataAccessException;
  
  /**
   * Returns the whole QueryDescriptor rather than just its text, so callers can also read its id,
   * description, flag and int array.
   */
  public abstract QueryDescriptor getQueryDescriptor(String namespace, String queryId)
    throws DataAccessException;
  
  public abstract String getFunctionString(String functionName)
    throws DataAccessException;
  
  public abstract String getSysdateString();
  
  /**
   * The sequence methods work on a Connection passed in by the caller and report errors as
   * DataAccessException; this one returns the next value as a long.
   */
  public abstract long nextValSequence(Connection connection, String sequenceName)
    throws DataAccessException;
  
  public abstract void createSequence(Connection connection, String sequenceName)
    throws DataAccessException;
  
  public abstract void dropSequence(Connection connection, String sequenceName)
    throws DataAccessException;
  
  /**
   * Takes the new value as a long, the same type that nextValSequence returns.
   */
  public abstract void resetSequence(Connection connection, String sequenceName, long value)
    throws DataAccessException;
  
  /**
   * Declares both SQLException and DataAccessException, so callers must handle either one.
   */
  public abstract CallableStatement prepareCall(Connection connection, String sql)
    throws SQLException, DataAccessException;
  
  public abstract String getEmptyxLob();
  
  public abstract boolean supportTransaction();
  
  public abstract String getConnectionNLSSetup(int option, String language, String territory);
  
  /**
   * isNullable and getNull both take an int type code; getNull returns a plain Object for the
   * caller to use.
   */
  public abstract boolean isNullable(int sqlType);
  
  public abstract Object getNull(int sqlType);
  
  /**
   * getSQLNull has a no-argument form and a form taking an int type code, and both return a
   * String.
   */
  public abstract String getSQLNull();
  
  public abstract String getSQLNull(int sqlType);
  
  public abstract String getTimeStampAsString(Date date);
  
  public abstract boolean isURLSupported(String url);
  
  /**
   * The put and get methods declare only SQLException, so an IOException from reading a given
   * InputStream must be caught or wrapped inside the implementation.
   */
  public abstract void put(Clob clob, String value)
    throws SQLException;
  
  public abstract void put(Blob blob, byte[] data)
    throws SQLException;
  
  /**
   * The Clob stream form takes an encoding name for turning the bytes into characters; the Blob
   * stream form needs none.
   */
  public abstract void put(Clob clob, InputStream in, String encoding)
    throws SQLException;
  
  public abstract void put(Blob blob, InputStream in)
    throws SQLException;
  
  /**
   * Both get forms take an int length and return a String for a Clob or a byte array for a Blob.
   */
  public abstract String get(Clob clob, int length)
    throws SQLException;
  
  public abstract byte[] get(Blob blob, int length)
    throws SQLException;
  
  /**
   * read writes into the given OutputStream and declares only IOException, which is the reverse of
   * put and get: a SQLException from the LOB must be caught or wrapped by the implementation.
   */
  public abstract void read(Clob clob, OutputStream out, String encoding)
    throws IOException;
  
  public abstract void read(Blob blob, OutputStream out)
    throws IOException;
  
  /**
   * getVersion returns a float while getTargetDBVersion returns a String, so the two can't be
   * compared directly.
   */
  public abstract String getName();
  
  public abstract float getVersion();
  
  public abstract String getDescription();
  
  public abstract String getTargetDBVersion();
  
  /**
   * Fields in an interface are implicitly static and final, so these are compile-time constants
   * inlined into callers; changing a value requires the callers to be recompiled.
   */
  public static abstract interface NS
  {
    public static final String QUERIES = "queries";
    public static final String CREATES = "creates";
    public static final String SEEDS = "seeds";
    public static final String UTIL = "util";
    public static final String SEQUENCES = "sequences";
    public static final String INDEXES = "indexes";
    public static final String FUNCTIONS = "functions";
    public static final String DRIVER = "driver";
    public static final String STOREDPROCEDURES = "storedprocedures";
    public static final String VIEWS = "views";
  }
  
  /**
   * The constant name NLV differs from its value, nvl; code that compares strings sees only the
   * value.
   */
  public static abstract interface Functions
  {
    public static final String SYSDATE = "sysdate";
    public static final String NLV = "nvl";
  }
  
  /**
   * Holds a Connection and a DataAccess together in two public, non-final fields that any holder
   * can reassign.
   */
  public static class DataAccessConn
  {
    public DataAccess dataAccess;
    public Connection connection;
    
    /**
     * The arguments come connection first and DataAccess second, the reverse of the field order.
     */
    public DataAccessConn(Connection conn, DataAccess da)
    {
      this.dataAccess = da;
      this.connection = conn;
    }
  }
  
  /**
   * A plain holder with public fields and no constructor, so a new instance starts with null
   * strings, a null array and a false flag until its creator fills them in.
   */
  public static class QueryDescriptor
  {
    public String queryId;
    public String description;
    public boolean idAppended;
    /**
     * Left null by default; nothing in this class ties its length to the query text.
     */
    public int[] typeParams;
    public String query;
  }
  
  /* Queries for the getQueryString functionality
   */
  public static abstract interface Queries
  {
	  /**
	   * Several values don't match their constant names: for example, GET_USER_ID_BY_NAME_2P holds
	   * get_user_id_2p and GET_USER_PROFILE_ALL_A1 holds get_user_profile_p1. When tracing a
	   * query, search by the string value.
	   */
	  public static final String LOG_USER_ACTIVITY = "log_user_activity";
	  public static final String GET_ACTIVE_ENTERPRISE_LIST_ORDERED = "get_active_ent_names";
	  public static final String REMOVE_OPEN_LOGIN_AUDIT_2P = "remove_open_user_login_audit_2p";
	  public static final String GET_USER_ID_BY_NAME_2P = "get_user_id_2p";
	  public static final String GET_USERS_COUNT = "get_users_count";
	  public static final String AUTHENTICATE_USER_GET_PROFILE_3P = "authenticate_user_get_profile_3p";
	  public static final String CAN_PASSWD_CHANGE_2P = "is_password_chage_allowed_2p";
	  public static final String GET_NUM_FAILED_LOGINS_1P = "get_num_failed_logins_1p";
	  public static final String CAN_PASSWORD_REUSE_P4 = "is_password_allowed_p4";
	  public static final String LOG_PASSWORD_CHANGE_P2 = "log_passwd_change_p2";
	  public static final String IS_USER_IN_DISABLED_GROUP = "is_user_in_disabled_group";
	  public static final String GET_USER_RESPS = "get_user_reponsibilities";
	  public static final String GET_ACTIVE_SCHEDULED_INFOLETS = "get_active_infolet_to_schedule";
	  public static final String COUNT_INFOLETS = "get_infolet_count";
	  public static final String COUNT_READY_INFOLETS = "count_ready_infolets";
	  public static final String GET_ACTIVE_SCHEDULED_ALERTS = "get_active_alert_to_schedule";
	  public static final String LOG_USER_LOGS = "log_user_logs";
	  public static final String GET_USER_PROFILE_ALL_A1 = "get_user_profile_p1";
	  public static final String GET_ACTIVE_USERS_INTIME_P1 = "get_list_active_mesg_users_1p";
	  public static final String GET_LIST_AVAILABLE_TIMEZONES ="get_timezones_all";
	  public static final String GET_ENTERPRISES_LIKE_NAME_P1 ="get_enterprises_like_p1";
	  public static final String IS_RESPONSIBILITY_P2 ="is_responsibility_p2";
	  public static final String GET_USERS_P5 ="get_users_ent_search_p5";
	  public static final String GET_READY_INFOLET_LIST_P3A ="get_infolet_list_p3a";
	  public static final String GET_USERS_DATA_Q1 ="get_users_data_q1";
	  public static final String GET_USERS_DATA_Q2 ="get_users_data_q2";
   	// Schedule queries
      public static final String GET_INFOLET_DEFINITION_1P ="get_infolet_definition_1p";
	  public static final String GET_SHARED_REPORTS_USER_SC_1P = "get_shared_reports_user_sc_1p";
	  public static final String GET_SHARED_REPORTS_REPORT_SC_1P ="get_shared_reports_report_sc_1p";
	  public static final String GET_SHARED_REPORTS_1P ="get_shared_reports_1p";
	  public static final String INSERT_SHCEDULE_4P ="insert_to_schedule_queue_4p";
	  public static final String DELETE_SCHEDULE_1P ="delete_schedule_1p";
	  public static final String UPDATE_SCHEDULE_PS ="update_schedule_ps";
	  public static final String GET_ACTIVE_SCHEDULES ="get_active_schedules";
	  public static final String GET_SCHEDULE_RUNTIME_P1 ="get_schedule_runtime_p1";
	  public static final String GET_SCHEDULE_INFO_2P ="get_schedule_info_2p";
	  public static final String SET_LOCK_SCHEDULE_4P ="set_schedule_lock_4p";
	  public static final String RELEASE_LOCK_SCHEDULE_4P ="release_schedule_lock_4p";
	  public static final String GET_ALERT_ACTIONS_2P ="get_alert_actions_2p";
	  public static final String GET_PARAMETERS_NONPUSH_INST_4P ="get_parameters_nonpush_inst_4p";
	  public static final String GET_PARAMETERS_NONPUSH_4P ="get_parameters_nonpush_4p";
	  public static final String GET_PARAMETERS_PUSH_4P ="get_parameters_push_4p";
	  public static final String GET_ALL_PUSHFORM_PROVIDERS ="get_all_pushform_providers";
	  public static final String INSERT_RUNLOG_3P ="insert_runLog_3p";
	  public static final String INSERT_RUNLOG_PARAM_PS ="insert_runLog_param_ps";
	  public static final String UPDATE_RUNLOG_3P ="update_runLog_3p";
	  public static final String UPDATE_RUNLOG_ERROR_3P ="update_runLog_error_3p";
	  public static final String GET_PQA_QUERY = "get_pqa_query";
	  public static final String INSERT_DUMMY_EXTERNAL_USER_5P ="insert_dummy_external_user_5p";
	  public static final String INSERT_DUMMY_EXTERNAL_USER_TL_2P ="insert_dummy_external_user_tl_2p";
	  public static final String UPDATE_EXTERNAL_USER_TL_6P ="update_external_user_tl_6p";
	  public static final String UPDATE_EXTERNAL_USER_8P ="update_external_user_8p";      
      public static final String GET_ACTIVITY_USERS_LIST_1P = "get_activity_users_list_1p";	
	  public static final String GET_USERNAME_FROM_ID_1P = "get_username_from_id_1p";	
	  public static final String GET_USER_ACTIVITY_LIST_2P = "get_user_activity_list_2p";	
	  /**
	   * Despite its similar name, this holds a different key from GET_USER_ID_BY_NAME_2P.
	   */
	  public static final String GET_USERID_FROM_NAME_2P = "get_userid_from_name_2p";	
	  public static final String GET_OUTOFOFFICE_FROM_USERID_1P = "get_outofoffice_from_userid_1p";	
	  public static final String GET_OUTOFOFFICE_ACTIVE_FROM_USERID_1P = "get_outofoffice_active_from_userid_1p";	
	  /**
	   * The three tree info center keys use select, update and insert prefixes in their values,
	   * while their names say GET, UPDATE and ADD.
	   */
	  public static final String GET_TREEINFOCENTER_DEFINITION_1P = "select_treeinfocenter_definition_1p";
	  public static final String UPDATE_TREEINFOCENTER_DEFINITION_2P = "update_treeinfocenter_definition_2p";
	  public static final String ADD_TREEINFOCENTER_DEFINITION_2P = "insert_treeinfocenter_definition_2p";	
	   // Queries for the Document Management (DMS)
	  public static final String DMS_DOCMNG_ALL_VERSION_DOCS = "dms_docmng_all_version_docs";
	  public static final String DMS_MY_ALL_VERSION_PROD_DOCS = "dms_my_all_version_prod_docs";
	  public static final String DMS_DOCMNG_LATEST_DOCS = "dms_docmng_latest_docs";
	  public static final String DMS_DOCMNG_LATEST_DOCS_STAUTS = "dms_docmng_latest_docs_status";
	  public static final String DMS_MY_LATEST_PROD_DOCS = "dms_my_latest_prod_docs";
	  public static final String DMS_MY_LATEST_PROD_DOCS_CATAGERY = "dms_my_latest_prod_docs_catagery";
	  public static final String DMS_MORE_DOC_DETAILS = "dms_more_doc_details";
	  public static final String DMS_SIGN_OBSOLETE = "dms_sign_obsolete";
	  public static final String DMS_SIGN_PROD = "dms_sign_prod";
	  public static final String DMS_SIGN_IN_PROCESS = "dms_sign_in_process";
	  public static final String DMS_TREE_DOCS ="dms_tree_docs";
	  
  }
}
