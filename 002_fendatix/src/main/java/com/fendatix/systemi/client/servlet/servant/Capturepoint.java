/*
 * Builds the data map behind a data-capture form page. producePageData loads the form's metric row
 * and checks access. It then walks the form's columns in the order getDependencyList gives,
 * choosing each field's type and seeding its value from source-metric results, user data,
 * constants, defaults, saved rows or x_v URL parameters, before filling the field templates
 * through Substitutor. The queryResults map carries preloaded column lists, cached query results
 * and the storage_ value of every placed field, which later columns read as parameters, so that
 * order matters. Field metadata also goes into the HTTP session under keys built from a name, the
 * reference id, "_OBJ" and the column sequence.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.servlet.Subretain;
import com.fendatix.systemi.client.servlet.Subskip;
import com.fendatix.systemi.client.servlet.Substitutor;
import com.fendatix.systemi.client.servlet.docviewer.DocAccess;
import com.fendatix.systemi.client.servlet.docviewer.DocLocation;
import com.fendatix.systemi.client.servlet.docviewer.DocUserRoles;
import com.fendatix.systemi.client.util.DocumentPluginManager;
import com.fendatix.systemi.constant.Sql;
import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.interfaces.ViewerAdapter;
import com.fendatix.systemi.server.access.InfoletRunner;
import com.fendatix.systemi.server.agent.MetricRunner;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.exception.ViewerAdapterException;
import com.fendatix.systemi.sql.FieldCoder;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundData;
import com.fendatix.systemi.util.DateConverterImpl;
import com.fendatix.systemi.util.RepositoryManager;
import com.fendatix.systemi.util.StringDelimiter;
import com.fendatix.systemi.util.StringFormat;
import com.fendatix.systemi.util.SystemThread;
import com.fendatix.util.HttpUtils;
import com.fendatix.workflow.ui.FormUtil;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.security.AccessControlException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Drives the rendering of a Form. The method producePageData() performs the bulk of the rendering:
 * multi row processing, data distribution, row sequences, date handling, etc.
 */
public class Capturepoint extends BaseFormProcessor {		
	// Maximum number of rows to display in a drop-down list ...
    public static final int MAX_DROPDOWN_ROWS     = 1000;   
    
    // Default number of rows for an KPI text area (in multiple-line mode) ...
    public static final String DEF_ROWS = "3";
    
    // Default number of columns for an KPI text (in single-line mode) ...
    public static final int DEF_COLS = 40;
    
    // Number of attributes of an KPI name ...
    public static final int NUM_FIELD_ATTRIBUTES = 2;
    
    // Constants of the capture point KPI names ...
    public static final String N_NAME							= "name";
	/**
	 * These names are keys and values shared with the templates; producePageData and the helpers
	 * mostly write the same texts as literals rather than through these constants.
	 */
	public static final String N_DESCRIPTION					= "description";
    public static final String N_DATE_FIELD     				= "date-field";
	/**
	 * Key under which put_in_date stores the date converter's HTML for a date field.
	 */
	public static final String N_DATE_VALUE     				= ".date_value";
	public static final String N_VALUE							= "value";	
	public static final String N_LABEL							= "label";
	public static final String N_TOOL 							= "x_tool_tip";
	/**
	 * Key that CONSTANT sources fill with the input value; getUserProfile and getUserInformation
	 * would prefix later column names with it, but their one-column loops never get past the first
	 * column.
	 */
	public static final String N_EXTRA							= "extra-";
	public static final String N_COLUMN                        	= "column";
	public static final String N_COLUMN_TITLE					= "column_label";
	public static final String N_COLUMN_FIELD					= "column_field";
	public static final String N_COLUMN_SPECIAL					= "column_special";
	/**
	 * The field-type names from here on are the values producePageData gives field_type_string,
	 * and each field's data map is handed to the templates under that one name as key.
	 */
	public static final String N_TEXT     						= "text";
	public static final String N_AREA     						= "area";
	public static final String N_FIELD_TYPE     				= "field_type";
	public static final String N_TEXT_DUAL 						= "text-with-dual";
	public static final String N_AREA_DUAL 						= "area-with-dual";
	
	public static final String N_DATE  		 					= "date";		
	public static final String N_LOV     						= "lov";		
	public static final String N_MLOV     						= "mlov";		
	/**
	 * A result column ending in __mlc turns an LOV field into a multi-select (mlov) field in
	 * producePageData.
	 */
	public static final String N_MLOV_SUFFIX 					= "__mlc";
	/**
	 * Fallback delimiter for multi-select values when a column row gives none.
	 */
	public static final String N_MLOV_DELIMITER 				= ",";
	public static final String N_TIMESTAMP						= "timestamp";
	public static final String N_PLIST							= "pick-list";
	public static final String N_PASSWD     					= "password";	
	public static final String N_SIGNATURE_MEANING 				= "xxsignature_meaning";
	public static final String N_SIGNATURE 						= "xxsignature";
	/**
	 * Resolves to "xxsignature_required", the key put_in_signature sets to Y or N.
	 */
	public static final String N_SIGNATURE_REQ 					= N_SIGNATURE + "_required";
	public static final String N_SIGNATURE_SECTION 				= "signature_section";

	public static final String N_ATTACHMENT						= "attachment";
	public static final String N_DOCUMENT						= "document";
	/**
	 * An attachment field becomes attachment-edit-display when its column is editable for the user
	 * and attachment-display otherwise.
	 */
	public static final String N_ATTACHMENT_DISPLAY				= "attachment-display";	
	public static final String N_ATTACHMENT_EDIT_DISPLAY		= "attachment-edit-display";
	
	public static final String N_MULTIPLE_ATTACHMENT			= "multiple-attachment";
	public static final String N_MULTIPLE_ATTACHMENT_NON_EDIT	= "multiple-attachment-non-edit";

	public static final String N_HIDDEN     					= "hidden";
	public static final String N_VIEWONLY 						= "view-only";		
	public static final String N_SIZE 	  						= "size"; 	
	public static final String N_MAX_LENGTH	                	= "maxlength";
	public static final String N_ROWS							= "rows";
	public static final String N_REFRER							= "referer";
	public static final String N_REDIRECT_OK					= "redirect-ok";
	public static final String N_REDIRECT_ERR					= "redirect-err";	
	public static final String N_HOST							= "host";                      
    public static final String N_PORT                       	= "port";
	/**
	 * Same markup producePageData appends to the label of a required, editable field.
	 */
	public static final String N_RED_STAR						= "<font color=\"red\">*</font>";	        

    // The corresponding page request value ...
    public static final String P_TEMPLATE  				 = "tmpl";
    /**
     * Request parameter names; producePageData reads the same texts as literals, with -1 as the
     * fallback for the numeric ones.
     */
    public static final String P_ID  					 = "id";
    public static final String P_INSTANCE  				 = "inst";
    public static final String P_PROCESS 				 = "proc";
    public static final String P_ATTACH_STR				 = "attach_str";
    public static final String P_ASGN_ID				 = "asgn_id";		
    public static final String P_USEWRAPPER				 = "wrapper";
    public static final String P_REASSIGNMAIN			 = "infoletId";
	/**
	 * convertRichTextHashMap moves a field's map from its field-type key to rich_text, or to
	 * rich_text_lov for an lov field.
	 */
	public static final String N_RICH_TEXT						= "rich_text";
	public static final String N_RICH_TEXT_LOV					= "rich_text_lov";
	public static final String N_READONLY 						= "readonly";

    // KPI data types ...
    public static final int VARCHAR2   		= 1;
    /**
     * COLUMN_TYPE values. DATE (2) is also the type translateCondition treats as a date column,
     * and the two attachment types below decide attachment fields.
     */
    public static final int DATE       		= 2;
    public static final int NUMBER     		= 3;
    public static final int LONGVARCHAR		= 4;
	public static final int SINGLE_ATTACH	= 8;	
	public static final int MULTIPLE_ATTACH	= 10;

	// Field types ...
	public static final int TEXTFIELD 		= 1;
	/**
	 * FIELD_TYPE values. LOV, DROPDOWN and MLOV choose the list kinds, and a TEXTFIELD whose
	 * source yields more than one row is shown as an LOV.
	 */
	public static final int LOV       		= 2;
	public static final int DROPDOWN  		= 3;
	public static final int DOCUMENT  		= 4;
	public static final int MLOV		  	= 5;

    // Special field types ...
    public static final int PUSH_INFOLET	= 1;
    /**
     * INPUT_TYPE and DEFAULT_INPUT_TYPE values naming where a field's data comes from:
     * PUSH_INFOLET and INFOLET go through getColumnData, USER_PROFILE and USER_INFORMATION query
     * the user's data, and CONSTANT uses the column's own input value.
     */
    public static final int USER_PROFILE	= 2;	
    public static final int INFOLET			= 3; 	
    public static final int USER_INFORMATION= 4;
    public static final int CONSTANT		= 5;	

	// Prefix for the multirow block placeholder name
	public static final String MULTIROW_SAMPLE_BLOCK_PH = "multirow_sample_row";

	// The default number of multirow rows in one form page ...
	public static final int DEFAULT_NUMBER_MULTIROWS_PER_PAGE = 5;

	// The number of multirow rows in one form page ...
	protected int multiRowsPerPage; 
	
	/**
	 * Instance field reset on every producePageData call from the MULTIROW_SORT_COLUMN form
	 * property. construct_inherit_query orders saved rows by it, and when it is not
	 * instance_rec_num getMultirowDefaultSortColumn maps it to the source column that orders
	 * default rows.
	 */
	protected String N_MULTIROW_SORT_COLUMN="instance_rec_num" ;	

	/**
	 * Resource keys: not_allowed is formatted with the user login when access is refused, and the
	 * LOCKED_OFFLINE text is raised when the user's event is locked for offline use.
	 */
	protected static final String ERR_SECURITY = "not_allowed";
	protected static final String NOT_LOCKED_OFFLINE = "NOT_LOCKED_OFFLINE";
	protected static final String LOCKED_OFFLINE = "LOCKED_OFFLINE";
    /**
     * Form resource bundles are looked up under the template root, then Resource/, then optionally
     * the locale, then the form name.
     */
    public  static final String INFOLET_TEMPL_PATH= "infolet/";		
    public  static final String INFOLET_RESOURCE_PATH= "Resource/";			

	/**
	 * Key under which each field map carries the user's assignment id.
	 */
	public static final String USER_ASSIGN_ID = "user_asgn_id";
    /**
     * Name of the property the field templates resolve against. producePageData switches it to
     * CUSTOM_TEMPLATEROOT when PF_HTML_ENCODE_FIELDS is "no", and nothing in this class switches
     * it back on the same object.
     */
    private String  TEMPL_ROOT="TEMPLATEROOT";
    
    /**
     * Also serves as the marker for "no template requested": producePageData compares formTemplate
     * with it to decide whether to fall back to the form's db_template or the
     * PUSH_INFOLET_TEMPLATE property.
     */
    protected String  ERROR_TEMPLATE="push_infolet_error_template.htm";	
    protected String  INFOLET_ERROR_TEMPLATE="push_infolet_error_template.htm";		
    
        
    private static final String CLASS_ID = "Capturepoint";
    /**
     * Strict US-locale capture format; setLenient(false) in the static block makes parse reject
     * out-of-range parts such as month 13 instead of rolling them over.
     */
    public static final SimpleDateFormat CAPTURE_DATE_FORMAT = 
    	new SimpleDateFormat ("MM/dd/yyyy hh:mm aa", Locale.US);   
    /**
     * Same pattern as MetricRunner.CSV_DATE_FORMAT but fixed to Locale.US. Date values are written
     * into value strings with it, and getDate uses it as the second parser; SimpleDateFormat keeps
     * parse state, which is why most uses lock it first.
     */
    public static final SimpleDateFormat CAPTURE_INTERNAL_DATE_FORMAT = 
        new SimpleDateFormat ( MetricRunner.CSV_DATE_FORMAT.toPattern(), Locale.US);  
    /**
     * Dates substituted into filter SQL by applyToByName are written as a three-letter month,
     * two-digit day and four-digit year, dash-separated.
     */
    public static final SimpleDateFormat  FILTER_DATE_FORMAT = 
        new SimpleDateFormat ("MMM-dd-yyyy", Locale.US);   
    static {  CAPTURE_DATE_FORMAT.setLenient (false); }

	/**
	 * Target format of changeParamValue's date conversion.
	 */
	protected static DateFormat dateFormat = Sql.DATE_FMT;
    
    // The template file name ...
    protected String formTemplate;

	// Constants of template mode    
    public static final int DYNAMIC_TEMPLATE       = 100; // Dynamic mode (Default)
    public static final int STATIC_TEMPLATE        = 200; // Static with template
    public static final int STATIC_GENERATE  	   = 300; // Static with generate
    public static final int OFFLINE_GENERATE  	   = 400; // Offline mode
	/**
	 * Reset to DYNAMIC_TEMPLATE at the start of each producePageData call and then chosen from
	 * request flags and the form's template_type. substitute_html_pattern,
	 * substitute_js_and_common and putInMultirowFields branch on it, so they only work after
	 * producePageData has set it.
	 */
	protected int template_mode = DYNAMIC_TEMPLATE;   	   // Default mode is Dynamic

    // Document Repository Instance        
    protected DocRepository docRepository;
    
    // Delimiter of multi-select LOV values
    protected static String multiSelectLovDelimiter = N_MLOV_DELIMITER;

    // Delimiter of multi-select LOV values for the column being rendered on this thread
    private static final ThreadLocal<String> THREAD_LOV_DELIMITER = new ThreadLocal<String>();

    /**
     * Returns the delimiter set for the column this thread is rendering, falling back to the
     * static one shared by all threads. put_match_lov and getMatchValuesList split and join
     * multi-select values with it.
     */
    private static String threadLovDelimiter() {
        String delimiter = THREAD_LOV_DELIMITER.get();
        return (delimiter != null) ? delimiter : multiSelectLovDelimiter;
    }
    
    // SQL null value
    public static final String SQL_NULL = "NULL";
    
    /**
     * Starts with the wrapper on; producePageData then sets it from the wrapper parameter and
     * turns it off for zaplet requests and for static or offline generation.
     */
    public Capturepoint() { 
        super();
        setUseWrapper(true);
    }
    
    protected String getNoParametersPage(){
        return "Connectionerror";
    }

    protected boolean isOutFilterRequired() {
        return true;
    }
    
    protected boolean runGCAtEnd() {
        return true;
    }
    

  // TODO Split and modularize

  /**
   * Builds the page data of a form. Columns flagged as multirow are processed row by row.
   *
   * @return the datasource/hashmap holding everything processed from the query results
   */
  HashMap producePageData() {

    // Everything the templates read is collected here. Error paths clear it and refill it through
    // put_in_error, and the finally block still adds the form's resource strings.
    HashMap result = new HashMap();

    // PF_HTML_ENCODE_FIELDS set to "no" makes the field templates resolve against
    // CUSTOM_TEMPLATEROOT instead of TEMPLATEROOT.
    Properties privateProperties = ((Dispatcher) servlet).getController().getPrivateProperties();
    String htmlEncodeFields = privateProperties.getProperty("PF_HTML_ENCODE_FIELDS");
    if (htmlEncodeFields != null && "no".equals(htmlEncodeFields)) {
      TEMPL_ROOT = "CUSTOM_TEMPLATEROOT";
    }

    Connection conn = null;
    PropertyResourceBundle infoProperties = null;
    result.clear();

    // Page source, -1 when absent. Flags 1 and 3 add InfocenterTabs highlighting and the tag
    // strings, 2 sets EVT_MNG, and 4 sets bare_referer; put_in_error repeats the same switch for
    // error pages.
    int flag = getIntParameterValue("flag", -1, 0); // Specifies page source

    // Owner instance and process instance ids; -1 means none was passed, and both are created from
    // database sequences later when not positive.
    long ownerInstanceId = getLongParameterValue("inst", -1, 0);
    // The process instance id
    long processInstanceId = getLongParameterValue("proc", -1, 0);

    // What is the infolet id passed in.
    long id = getLongParameterValue("id", -1, 0);

    // The session attribute userid must hold an Integer; without it this line fails with a
    // NullPointerException before any try block.
    long usid = ((Integer) getSession().getAttribute("userid")).intValue();

    // Find out the Doc-repository ...
    docRepository = RepositoryManager.getDocRepository(id, processInstanceId, ownerInstanceId, null);

    // Would it need authentication ?

    boolean needAuthentication = RepositoryManager.authenticationNeeded(id, processInstanceId, ownerInstanceId, null);

    // needAuthentication is later handed to applyAttachmentAuthentication for every non-sample
    // row.
    com.fendatix.log.Logger.debug("Capturepoint", "rep auth:" + needAuthentication, null);

    // Which template to use to display this infolet.
    formTemplate = getStringParameterValue("tmpl", ERROR_TEMPLATE, 0);

    // Any wrapper value other than yes turns the wrapper off.
    setUseWrapper("yes".equals(getStringParameterValue("wrapper", "yes", 0)));

    result.put("refering_page", getReferingPage());

    // Decided before ids are created, so it stays true for the rest of the call even after
    // processInstanceId receives a new id; put_in_submit and put_in_document receive it.
    boolean newProcess = (processInstanceId == -1);
    boolean savedInstance = false;

    // multirowFlag becomes 1 once any column is multirow. The two any_ flags record whether
    // multirow rows came from default sources (list) or saved results (result),
    // mulitrow_column_count counts multirow columns, and real_multi_num_member_sequence numbers
    // multirow columns as their first row is built and feeds getAuxColSeq.
    int multirowFlag = 0;
    int any_multirow_columns_from_list_flag = 0;
    int any_multirow_columns_from_result_flag = 0;
    int guard_fake_multirow = 0;
    int mulitrow_column_count = 0;
    int real_multi_num_member_sequence = 0;

    /* TODO ........... Must take off after testing */
    boolean indirectly_triggered_zaplet = this.isRequestFromZapletEmail();
    // x_zaplet tells the templates whether the request came from a zaplet email; such requests are
    // rendered without the wrapper.
    result.put("x_zaplet", indirectly_triggered_zaplet ? "true" : "false");
    if (indirectly_triggered_zaplet) {
      setUseWrapper(false);
    }

    // The field lives on the object, so it is reset on every call before the mode is chosen again.
    template_mode = DYNAMIC_TEMPLATE;

    // The back link to the info center comes from the visit history when an entry exists,
    // otherwise the default info center view.
    com.fendatix.log.Logger.debug("Capturepoint", "lookupVisitedInfo:" + lookupVisitedInfo("Infocenterview", 0, true), null);
    if (lookupVisitedInfo("Infocenterview", 0, true) != null) {
      result.put(".lastvisitedinfocen", lookupVisitedInfo("Infocenterview", 0, true).getUrl());
    } else {
      result.put(".lastvisitedinfocen", "Infocenterview?inflg=def");
    }

    // This outer try only sees failures to get the connection. Everything inside the inner try,
    // including the SQLException thrown when the form row is missing, is caught by the inner catch
    // blocks.
    try {
      /* -------- get Connection ---------- */
      conn = getDefaultConnection("Capturepoint", false);

      infoProperties = null;

      try {
        // Loads the form definition: the row with METRIC_TYPE 10 and this id in the session's
        // enterprise, joined with its si_metrics_t row by METRIC_ID.
        String sql = "SELECT A.METRIC_NAME, A.DESCRIPTION, A.form_name, A.template_name, "
        + "A.HELP_FILE, A.ENTERPRISE_ID, A.data_setup_form, A.template_type,  B.METRIC_NAME, B.electronic_signature_required, "

        + " B.allow_concurrent_update_flag,  A.allow_save_option ";

        sql = sql + " FROM si_metrics A, si_metrics_t B" + " WHERE A.METRIC_TYPE = 10 AND" + " A.METRIC_ID =" + id + " AND A.ENTERPRISE_ID="
        + getSession().getValue("enterpriseid").toString() + " AND A.METRIC_ID = B.METRIC_ID ";

        com.fendatix.log.Logger.info("Capturepoint", "DB Access to get metric details:" + sql, null);

        // The handler copies the first row into result and returns; with no row it throws
        // SQLException 1002, which the inner catch below turns into the form_load_error page.
        SQLHelper.executeQuery(conn, sql, new ResultHandler() {
          public void handle(ResultSet resultset) throws SQLException {

            while (resultset.next()) {
              result.put("#!name", resultset.getString(3));
              result.put("INFO_NAME", resultset.getString(1));
              result.put("INFO_NAME_En_US", resultset.getString(9));

              if (resultset.getString(3) != null) {
                // .#!name is the URL-encoded copy of the form name, set only when the name is not
                // null.
                result.put(".#!name", HttpUtils.urlEncode(resultset.getString(3)));
              }

              result.put("description", resultset.getString(2));
              // In the case of dbtemplate being specified
              result.put("db_template", resultset.getString(4));
              result.put("helppage", resultset.getString(5));
              result.put("enterprise_id", resultset.getString(6));
              result.put("data_setup_form", resultset.getString(7));

              result.put("template_type", resultset.getString(8));

              result.put("electronic_signature_required", resultset.getString(10)); // ESig flag
              result.put("allow_concurrent_update_flag", resultset.getString(11)); // 'Y'/'N'
              result.put("allow_save_option", resultset.getString(12)); // 'Y'/'N'

              // A form without its own help page gets a default anchor chosen by flag; flags 2 and
              // 3 share the same anchor, and other flags leave helppage empty.
              if (resultset.getString(5) == null || "".equals(resultset.getString(5))) {
                if (flag == 1) {
                  result.put("helppage", "Using_the_InfoCenter_to_Manage_Events.htm#InputForms");
                }
                if (flag == 2) {
                  result.put("helppage", "Using_the_InfoCenter_to_Manage_Events.htm#AssignedEvents");
                }
                if (flag == 3) {
                  result.put("helppage", "Using_the_InfoCenter_to_Manage_Events.htm#AssignedEvents");
                }
              }
              return;
            }
            throw new SQLException("1002:Infolet " + getStringParameterValue("id", "undefined", 0) + " can not be used or found.");
          }
        });

        // B.METRIC_NAME, the name the form's resource bundles are stored under.
        String infoName = (String) result.get("INFO_NAME_En_US");
        boolean offlineGen = "yes".equalsIgnoreCase(getStringParameterValue("x_static_generate", "no", 0));
        boolean autoPublishData = "yes".equalsIgnoreCase(getStringParameterValue("x_offline_generate", "no", 0));
        // x_offline_generate wins over x_static_generate; with neither, template_type 2 means
        // dynamic rendering and any other value, null included, the static template.
        if (autoPublishData) {
          template_mode = OFFLINE_GENERATE;
        } else {
          if (offlineGen) {
            template_mode = STATIC_GENERATE;
          } else {
            template_mode = "2".equals(result.get("template_type")) ? DYNAMIC_TEMPLATE : STATIC_TEMPLATE;
          }
        }

        // data_setup_form Y marks a default form: it skips the assignment check and forces the
        // buttons on in put_in_submit.
        boolean default_infolet = "Y".equalsIgnoreCase(((String) result.get("data_setup_form")));

        // Form specific properties, looked up per locale first

        if (infoName != null && !"".equals(infoName)) {

          // CUSTOM_TEMPLATEROOT, when set, is searched instead of TEMPLATEROOT for the bundles.
          String templRoot = privateProperties.getProperty("CUSTOM_TEMPLATEROOT");
          if (templRoot == null || "".equals(templRoot)) {
            templRoot = privateProperties.getProperty("TEMPLATEROOT");
          }

          try {

            // The locale-specific bundle is tried first; any failure leaves infoProperties null
            // and the locale-free path is tried. When both fail the form runs without properties
            // and every getFormPropertyFromFile call returns null.
            if (userLocale != null) {
              try {
                infoProperties = (PropertyResourceBundle) getController().getResource(3, templRoot + "/" + "Resource/" + userLocale + "/" + infoName);
              } catch (Exception ex) {
                // Ignore exception
                infoProperties = null;
              }
            }

            if (infoProperties == null) {
              try {
                infoProperties = (PropertyResourceBundle) getController().getResource(3, templRoot + "/" + "Resource/" + infoName);
              } catch (Exception ex) {
                // Ignore exception
                infoProperties = null;
              }
            }

          } catch (Exception e) {
            infoProperties = null;
          }

        }
        /* Multirow and other resource overrides */
        String multirow_num_rows_per_page = getFormPropertyFromFile(infoProperties, "MULTIROW_NUMBER_OF_ROWS_PER_PAGE");

        // MULTIROW_NUMBER_OF_ROWS_PER_PAGE sets the page size putInMultirowFields uses; without it
        // five rows show per page, and a non-numeric value becomes -1 through toInt.
        if (multirow_num_rows_per_page == null) {
          multiRowsPerPage = 5;
        } else {
          multiRowsPerPage = toInt(multirow_num_rows_per_page);
        }

        // MULTIROW_SORT_COLUMN names a result column of this form; it is kept on the instance for
        // construct_inherit_query and getMultirowDefaultSortColumn, which both run later in this
        // call.
        String temp_multirow_sort_column = getFormPropertyFromFile(infoProperties, "MULTIROW_SORT_COLUMN");
        if (temp_multirow_sort_column != null) {
          N_MULTIROW_SORT_COLUMN = temp_multirow_sort_column;
        } else {
          N_MULTIROW_SORT_COLUMN = "instance_rec_num";
        }

        HttpSession session = getSession();
        // The handlers below compare userlogin with the assignee, so a missing session would fail
        // there.
        final String userlogin = (session == null) ? null : (String) session.getValue("userlogin");

        // -1 stays when no assignment row matches, which leaves status_event at -1 and
        // savedInstance false below.
        result.put("status_event", "-1");

        // Reads the assignment rows of this process and form: status, assignee, offline status (N
        // when null) and ORIGINAL_USER_ID. With several rows the last one's status wins, while
        // assigned_flag is set if any row names this user.
        sql = "SELECT  B.status, B.ASSIGNED_TO_USERNAME, B.ENTERPRISE_ID,   NVL(B.OFFLINE_STATUS, 'N'), B.ORIGINAL_USER_ID" +

        " FROM si_ems_event_assignments_v B" + " WHERE B.PROCESS_INSTANCE_ID=" + processInstanceId + " AND B.INFOLET_ID=" + id;

        com.fendatix.log.Logger.info("Capturepoint", "DB Access to get assignment details:" + sql, null);

        SQLHelper.executeQuery(conn, sql, new ResultHandler() {
          public void handle(ResultSet rs) throws SQLException {
            while (rs.next()) {
              result.put("status_event", rs.getString(1));
              // A null ORIGINAL_USER_ID is stored as 0; put_in_reports then falls back to the
              // session user.
              long originalUserId = rs.getLong("ORIGINAL_USER_ID");
              if (rs.wasNull()) {
                originalUserId = 0L;
              }
              result.put("original_user_id", String.valueOf(originalUserId));

              if (userlogin.equals(rs.getString(2))) {

                result.put("assigned_flag", "yes");
                // offline_flag is only set from rows assigned to this user, so another user's
                // offline lock does not block this page here.
                if ("Y".equals(rs.getString(4))) {
                  result.put("offline_flag", "yes");
                }
              }
            }
          }
        });

        // infoletId names a main form; being assigned to the main form for this process also
        // counts as assigned to this one.
        long ownerInfolet_id = getLongParameterValue("infoletId", -1, 0);

        // Both 0 and -1 mean no main form was given.
        if (ownerInfolet_id == -1 || ownerInfolet_id == 0) {

        } else {
          sql = "SELECT  B.status, B.ASSIGNED_TO_USERNAME, B.ENTERPRISE_ID  " + " FROM si_ems_event_assignments_v B" + " WHERE B.PROCESS_INSTANCE_ID=" + processInstanceId
          + " AND B.INFOLET_ID=" + ownerInfolet_id;

          com.fendatix.log.Logger.info("Capturepoint", "DB  Access to get main assignment details:" + sql, null);

          SQLHelper.executeQuery(conn, sql, new ResultHandler() {
            public void handle(ResultSet rs) throws SQLException {
              while (rs.next()) {
                if (userlogin.equals(rs.getString(2))) {
                  result.put("assigned_flag", "yes");
                }
              }
            }
          });
        }

        // An event this user locked for offline use cannot be opened online; offline generation
        // itself is allowed through. The exception reaches the AccessControlException handler
        // below and is shown as an error page.
        if (template_mode != OFFLINE_GENERATE) {
          if ("yes".equals(result.get("offline_flag"))) {
            com.fendatix.log.Logger.info("Capturepoint", "Event locked for offline use.", null);
            throw new AccessControlException(getResourceMsg("LOCKED_OFFLINE"));
          }
        }

        String enterpriseId;
        enterpriseId = (session == null) ? null : session.getValue("enterpriseid").toString();
        final String enterprise_id = (String) result.get("enterprise_id");

        // roles is null without a session; noManageAssignments is true only when the
        // responsibilities map has no MANAGE_ASSIGNMENTS entry.
        Map roles = (session == null) ? null : ResponsibilitiesHelper.buildAllowance(session, this);
        boolean noManageAssignments = (roles != null) && (roles.get(ResponsibilitiesHelper.MANAGE_ASSIGNMENTS) == null);
        boolean assigned = "yes".equals(result.get("assigned_flag"));
        int zaplet_not_assigned = 0;
        // A new process needs the user in an active metric group that includes this form. An
        // existing one needs an assignment unless the form is a default form or the user may
        // manage assignments.
        boolean initial_failure = newProcess && !metric_group_check(conn, id + "", userlogin);
        boolean assigned_failure = !default_infolet && !newProcess && noManageAssignments && !assigned;
        boolean enterprise_failure = !enterpriseId.equals(enterprise_id);

        com.fendatix.log.Logger.debug("Capturepoint", "Initial_failure,assigned_filure,enterprise_failure=" + initial_failure + "," + assigned_failure + ","
        + enterprise_failure, null);
        // Zaplet requests are also redirected to Noaccess with the form name and process id before
        // the exception is thrown.
        if (initial_failure || assigned_failure) {
          if (indirectly_triggered_zaplet) {
            String no_access_url = new StringBuffer("Noaccess?").append("assetType").append("=").append("form").append('&').append(
            "assetName").append("=").append(result.get("#!name")).append('&').append("assetID").append("=").append(
            processInstanceId).toString();
            redirect(req, resp, no_access_url);
          }
          throw new AccessControlException(MessageFormat.format(getResource().getString("not_allowed"), userlogin));
        }

        // A zaplet user who may manage assignments but holds no assignment gets the viewer mode of
        // put_in_submit, with the buttons removed.
        if (indirectly_triggered_zaplet && !noManageAssignments && !assigned) {
          zaplet_not_assigned = 1;
        }

        // x_info=yes skips field rendering and returns the data of /Pushforminfo for this form
        // instead.
        if (!"yes".equals(getStringParameterValue("x_info"))) {
          int status_event = -1;
          try {
            // A null or non-numeric status leaves -1.
            status_event = Integer.parseInt((String) result.get("status_event"));
          } catch (Exception ex) {
          }

          // x_form_status on the request overrides the stored status.
          int passed_in_status_event = getIntParameterValue("x_form_status", -1, 0);
          if (passed_in_status_event != -1) {
            status_event = passed_in_status_event;
          }

          // Status 1 makes the page load saved values: every column is filled from the saved row,
          // and getQueryResults reads it from the _ts table.
          if (1 == status_event) {
            savedInstance = true; // TODO Revisit for multirow forms
            com.fendatix.log.Logger.info("Capturepoint", "Loading a saved form.", null);

          }

          // Template choice: an explicit tmpl parameter wins; otherwise the form's db_template,
          // with _static inserted for static templates, then the PUSH_INFOLET_TEMPLATE property,
          // and finally the error template.
          if (ERROR_TEMPLATE.equals(formTemplate)) {
            if (result.get("db_template") != null && !"".equals(result.get("db_template"))) {
              formTemplate = (String) result.get("db_template");
              if (template_mode == STATIC_TEMPLATE) {
                formTemplate = getStaticTemplateName(formTemplate);
              }
            } else {
              formTemplate = ERROR_TEMPLATE;
            }
          }

          if (ERROR_TEMPLATE.equals(formTemplate)) {
            String temp2 = privateProperties.getProperty("PUSH_INFOLET_TEMPLATE");
            if (temp2 != null && !"".equals(temp2)) {
              formTemplate = temp2;
            } else {
              formTemplate = ERROR_TEMPLATE;
            }
          }
          // infid holds the CP_par value and par the CP_infocenid value, in the order
          // InfocenterTabs.init receives them.
          if (flag == 1) {
            InfocenterTabs info = new InfocenterTabs();
            int infid = getIntParameterValue("CP_par", -1, 0);
            int par = getIntParameterValue("CP_infocenid", -1, 0);
            info.init(infid, par, result, this);
            info.highlight(result, this);

            // event_params turns the CP_ request parameters into link strings: without the CP_
            // prefix and leading ?, with it, and with the full names.
            result.put(".event_manage_tags", event_params(false, false));
            result.put(".inf_tags", event_params(true, false));
            result.put(".form_inf_tags", event_params(true, true));
          }
          if (flag == 2) {
            result.put("EVT_MNG", "_on");
            result.put(".event_manage_tags", event_params(false, false));
          }
          if (flag == 3) {
            InfocenterTabs info = new InfocenterTabs();
            int infid = getIntParameterValue("CP_par", -1, 0);
            int par = getIntParameterValue("CP_infocenid", -1, 0);
            info.init(infid, par, result, this);
            info.highlight(result, this);

            result.put(".event_manage_tags", event_params(false, false));
            result.put(".inf_tags", event_params(true, false));
            result.put(".form_inf_tags", event_params(true, true));
          }

          if (flag == 4) {
            result.put("bare_referer", "Infocenterview");
          }

          // #!originator is the session user id.
          result.put("#!id", id + "");
          result.put("#!originator", getSession().getValue("userid").toString());

          // j counts rendered rows other than multirow sample rows and ends up in number.
          int j = 0;
          int instance_id_created = 0;
          int process_id_created = 0;
          // Missing ids are drawn from database sequences: the owner instance from
          // SI_METRIC_RESULTS_S and the process from SI_PROCESS_INSTANCE_ID_S, since createId's
          // flag is true only for the process id.
          if (ownerInstanceId <= 0) {
            ownerInstanceId = createId(conn, false);
            instance_id_created = 1;
          }
          if (processInstanceId <= 0) {
            processInstanceId = createId(conn, true);
            process_id_created = 1;
          }

          long init_process_instance = processInstanceId;
          // The form id and instance id joined as text, e.g. form 12 and instance 345 give
          // "12345"; every session key for this page's fields contains it.
          String x_reference_id = id + "" + ownerInstanceId;

          result.put("x_reference_id", x_reference_id);

          // A freshly created instance id is not passed on as an existing instance
          long tempInitInstance = (instance_id_created != 0) ? -1 : ownerInstanceId;

          // A freshly created instance is reported as -1 in x_instance_id while #!instance shows
          // the new id.
          result.put("#!instance", ownerInstanceId + "");
          result.put("#!process", processInstanceId + "");
          result.put("x_instance_id", tempInitInstance + "");
          result.put("x_process_id", processInstanceId + "");
          result.put("form_infolet_id", id + "");
          result.put("form_intiator_infolet_id", "" + 0);

          // Sets the submit, save and save-and-close buttons and #!assignment: a new process
          // clears the assignment, a default form forces the buttons on, and a zaplet viewer hides
          // them.
          put_in_submit(conn, result, processInstanceId, id, newProcess, default_infolet, (zaplet_not_assigned == 1));

          // Get the results of infolet query.
          HashMap queryResults = getQueryResults(conn, id + "", processInstanceId + "", status_event);

          // Only the first of the user's groups is used for the hidden and read-only counts in the
          // column query; -1 when the user is in no group.
          long user_group_id = getUserGroupId(conn);
          //putting these for conditional attachment functionality
          queryResults.put("STORAGE_MANDATORY_HASHMAP", get_mandatory_hashmap(getSession(), conn));

          // Column sequences 1 to the highest one, ordered so a column's input columns come before
          // it.
          int[] dependencyList = getDependencyList(conn, id);
          // One row per column with its label in the user's locale, or en_US when userLocaleId is
          // 0. The two counts are non-zero when the user's group hides the column or makes it
          // read-only.
          sql = "SELECT COLUMN_TYPE,INPUT_METRIC_ID,NUMBER_OF_ROWS,EDITABLE,STORED_COLUMN_SEQ,ROW_SIZE,B.VALUE USER_COLUMN_NAME,RESULT_COLUMN_NAME,DISPLAY_COLUMN_SEQ,INPUT_TYPE,COLUMN_SEQUENCE,"
          + "INPUT_VALUE,FIELD_TYPE,REQUIRED_FLAG,VALIDATE_FLAG,COLUMN_TYPE,SELF_INHERITED,DEFAULT_INPUT_TYPE,DEFAULT_INPUT_VALUE,DEFAULT_METRIC_ID,DEFAULT_COLUMN_SEQ,"
          + "ORDERING_COLUMN_SEQUENCE, VISIBLE_ROW_SIZE, MULTIROW_FLAG, RICH_TEXT, SPELL_CHECK, "
          + "(select count(*) from SI_COLUMN_HIDDEN_USER_GROUPS where USER_GROUP_ID = " + user_group_id
          + " and metric_id=" + id
          + " and column_sequence=A.COLUMN_SEQUENCE) USER_GROUP_HIDDEN, "
          + "(select count(*) from SI_COLUMN_NONEDIT_USER_GROUPS where "
          + "USER_GROUP_ID = " + user_group_id + " and metric_id = " + id
          + " and column_sequence=A.COLUMN_SEQUENCE) USER_GROUP_EDITABLE, " + " DISPLAY_FORMAT, MULTI_SELECT_LOV_DELIMITER "
          + " FROM SI_METRIC_COLUMNS A, SI_LABELS B"
          // label from SI_LABELS based on the user's locale, English (en_US, as the designer writes them) if it cannot be determined
          + " WHERE METRIC_ID =" + id
          + " AND B.PAGE_ID = A.METRIC_ID"
          + " AND B.LOCALE_ID = " + (userLocaleId == 0 ? "(SELECT LOCALE_ID FROM SI_LOCALES WHERE LOCALE_STRING = 'en_US')" : "" + userLocaleId)
          + " AND B.PAGE_TYPE = 'PushInfolet'"
          + " AND A.RESULT_COLUMN_NAME = B.KEY"
          + " ORDER BY COLUMN_SEQUENCE";

          com.fendatix.log.Logger.info("Capturepoint", "DB Access for the big list of columns" + sql, null);

          // Row maps are keyed by upper-case column names.
          List queryListCaps = getQueryListCaps(conn, sql, new String[22]);

          for (int j1 = 0; j1 < dependencyList.length; j1++) {

            // queryListCaps is indexed by sequence minus one, so column sequences must run from 1
            // without gaps and every column needs a label row in the chosen locale for the right
            // row to be found.
            if ("Y".equalsIgnoreCase((String) ((Map) queryListCaps.get(dependencyList[j1] - 1)).get("MULTIROW_FLAG"))) {
              mulitrow_column_count++;
            }
          }
          // With the default sort column the same name orders default rows; otherwise the form's
          // sort column is mapped to the default-source column of the form column that carries it.
          String temp_multi_sort_column = "instance_rec_num";
          if (!"instance_rec_num".equals(N_MULTIROW_SORT_COLUMN)) {
            temp_multi_sort_column = getMultirowDefaultSortColumn(queryResults, queryListCaps, dependencyList);
          }
          // These lists are put into result now and filled while the columns are processed; result
          // holds the same list objects, so later additions are visible there.
          ArrayList PARAM_COLUMN = new ArrayList();
          result.put("PARAM_COLUMN", PARAM_COLUMN);
          ArrayList column_values = new ArrayList();
          result.put("column_values", column_values);
          ArrayList column_properties = new ArrayList();
          result.put("column_properties", column_properties);
          ArrayList skipped_column = new ArrayList();
          result.put("skipped_column", skipped_column);
          ArrayList multirow_JS = new ArrayList();
          result.put("multirow_javascript", multirow_JS);
          // foo_multirow_result_rows receives the sample-row fields. multirow_sequence_columns
          // holds one map per multirow row, shared by all multirow columns, so each row map
          // collects that row's fields.
          HashMap foo_multirow_result_rows = new HashMap();
          ArrayList multirow_sequence_columns = new ArrayList();
          ArrayList spell_check_list = new ArrayList();

          // One entry per date column, handed to the templates as date_col_loop.
          ArrayList date_column_loop = new ArrayList();

          com.fendatix.log.Logger.debug("Capturepoint", "COLUMN LIST:" + queryListCaps, null);
          
          // Columns are visited in dependency order, so every stored value a column needs as a
          // parameter or filter value is already in queryResults.
          for (int j1 = 0; j1 < dependencyList.length; j1++) {
            Map queryVec = (Map) queryListCaps.get(dependencyList[j1] - 1);

            /* Proceed column by column into the form creation
               * Linear progression of columns in the order of ordinal
               */

            long input_metric_id = parseL((String) queryVec.get("INPUT_METRIC_ID"));

            // toInt and parseL give -1 for a null or non-numeric column value.
            int number_of_rows = toInt((String) queryVec.get("NUMBER_OF_ROWS"));
            String editable_string = (String) queryVec.get("EDITABLE");
            int col_seq = toInt((String) queryVec.get("STORED_COLUMN_SEQ"));
            int row_size = toInt((String) queryVec.get("ROW_SIZE"));
            String column_name = (String) queryVec.get("USER_COLUMN_NAME");
            String result_column = (String) queryVec.get("RESULT_COLUMN_NAME");
            int display_col_seq = toInt((String) queryVec.get("DISPLAY_COLUMN_SEQ"));
            int input_type = toInt((String) queryVec.get("INPUT_TYPE"));
            int column_sequence = toInt((String) queryVec.get("COLUMN_SEQUENCE"));
            String input_value = (String) queryVec.get("INPUT_VALUE");
            int field_type = toInt((String) queryVec.get("FIELD_TYPE"));
            String required_flag = (String) queryVec.get("REQUIRED_FLAG");
            String validate_flag = (String) queryVec.get("VALIDATE_FLAG");
            int c_type = toInt((String) queryVec.get("COLUMN_TYPE"));
            String self_inherited = (String) queryVec.get("SELF_INHERITED");
            int default_input_type = toInt((String) queryVec.get("DEFAULT_INPUT_TYPE"));
            String default_input_value = (String) queryVec.get("DEFAULT_INPUT_VALUE");
            long default_metric_id = parseL((String) queryVec.get("DEFAULT_METRIC_ID"));
            int default_column_seq = toInt((String) queryVec.get("DEFAULT_COLUMN_SEQ"));

            int ordering_column_sequence = toInt((String) queryVec.get("ORDERING_COLUMN_SEQUENCE"));
            // Might be used for hidden and textbox , others may ignore it
            int visible_row_size = toInt((String) queryVec.get("VISIBLE_ROW_SIZE"));

            String multirow_flag = (String) queryVec.get("MULTIROW_FLAG");
            if (multirow_flag == null) {
              multirow_flag = "N";
            }

            String display_format = (String) queryVec.get("DISPLAY_FORMAT");
            String rich_text = (String) queryVec.get("RICH_TEXT");
            String spell_check = (String) queryVec.get("SPELL_CHECK");

            boolean multirow_flag_col = ("Y".equalsIgnoreCase(multirow_flag));
            multirowFlag = multirow_flag_col ? 1 : multirowFlag;
            // 1 hides the column from the user's group; it is then only listed in skipped_column
            // and never rendered.
            int os_hidden_flag = (toInt((String) queryVec.get("USER_GROUP_HIDDEN")) == 0) ? 0 : 1;
            // A column whose stored and display sequences differ is dual: it stores one source
            // column but shows another as label, and is rendered with the -with-dual types.
            boolean dual = col_seq != display_col_seq;

            String shadow_param = self_inherited;

            // Status 2 makes every column inherit its saved value, as if SELF_INHERITED were Y.
            if (2 == status_event) {
              shadow_param = "Y";
            }

            int new_c_type = c_type;
            long tempInput_metric_id = input_metric_id;
            int tempNumber_of_rows = number_of_rows;
            String tempEditable = editable_string;

            // A read-only entry for the user's group makes the column read-only whatever EDITABLE
            // says.
            int pseudo_readonly = toInt((String) queryVec.get("USER_GROUP_EDITABLE"));
            tempEditable = (pseudo_readonly == 0) ? tempEditable : "N";

            int tempInput_type = input_type;
            int field_type_to_user = field_type;

            // Date columns are listed by their column sequence for date_col_loop.
            if (c_type == DATE) {
              HashMap tempTemplate = new HashMap();
              tempTemplate.put("col_seq", "" + column_sequence);
              date_column_loop.add(tempTemplate);
            }
            // The delimiter is set on the thread for put_match_lov and getMatchValuesList and also
            // written to the static field, so the last column processed on any thread sets the
            // shared fallback.
            String lovDelimiter = (String) queryVec.get("MULTI_SELECT_LOV_DELIMITER");
            THREAD_LOV_DELIMITER.set(lovDelimiter != null ? lovDelimiter : ",");
            if (lovDelimiter != null) {
              multiSelectLovDelimiter = lovDelimiter;
            }
            else
            {
              multiSelectLovDelimiter = ","; 
            }

            // A TIMESTAMP*no entry at the start of the column's form property turns the time part
            // off for its date field; anything else keeps it.
            boolean needTimeStamp = !("no".equalsIgnoreCase(getResourceProperty(getFormPropertyFromFile(infoProperties, result_column), "TIMESTAMP")));

            if (os_hidden_flag == 0) // If user group not restricted
            {
              // The loop bound can grow while the loop runs: a multirow column whose defaults or
              // saved values have n rows sets upto_row_number to n during row 1, so rows 2..n
              // follow. Example: three saved rows give ir = 0 (sample), 1, 2, 3.
              int upto_row_number = 1;
              int ir = (multirow_flag_col) ? 0 : 1; // row zero is the sample row of a multirow column
              
              for (/* null */; ir <= upto_row_number; ir++) {
                boolean unit_multi_first_row = (multirow_flag_col) && ir == 1;
                boolean unit_multi_sample_row = (multirow_flag_col) && ir == 0; // UI sample row
                
                if (unit_multi_first_row) {
                  // Counts multirow columns in the order their first row is reached, giving each
                  // its place among the extra rows' column sequences.
                  real_multi_num_member_sequence++;
                } // for multirow primary rows
                
                if (unit_multi_sample_row == false) {
                  j++;
                }
                
                // Rows 0 and 1 keep the column's own sequence; later rows get synthetic sequences
                // above the real columns, as computed in getAuxColSeq.
                int corresponding_auxiliary_col_seq =  getAuxColSeq(dependencyList.length, mulitrow_column_count, ir,
                                                                    real_multi_num_member_sequence, column_sequence
                );
                
                int real_col_seq = column_sequence; 
                HashMap foo_multirow_result = null;
                
                // Row n of every multirow column writes into the nth map of
                // multirow_sequence_columns; the first column to reach row n creates that map.
                if (multirow_flag_col && ir >= 1)
                {
                  if (multirow_sequence_columns.size() < ir) {
                    foo_multirow_result = new HashMap();
                    multirow_sequence_columns.add(foo_multirow_result);
                  } else {
                    foo_multirow_result = (HashMap) multirow_sequence_columns.get(ir - 1);
                  }
                  foo_multirow_result.put("row_sequence", "" + ir);
                  // Static generation keeps @row_sequence@ as a placeholder in place of the row
                  // number.
                  if (template_mode == STATIC_GENERATE) {
                    foo_multirow_result.put("row_sequence", "@row_sequence@");
                  }
                }
                
                String sort_column_used = "instance_rec_num";
                if (multirow_flag_col) {
                  sort_column_used = temp_multi_sort_column;  
                }
                
                // METRIC_RUN_FLAG for this field's sequence is reset to NO on every row.
                queryResults.put("METRIC_RUN_FLAG" + corresponding_auxiliary_col_seq, "NO");

                String disco_support = "";
                
                if (multirow_flag_col && ir > 0) {
                  disco_support = " ROW " + (ir);
                } else {
                  if (unit_multi_sample_row) {
                    disco_support = " SAMPLE ROW ";
                  }
                }

                com.fendatix.log.Logger.info("Capturepoint", "STARTING PROCESSING FOR COLUMN SEQUENCE:" + real_col_seq + disco_support + "***************************", null);

                // fieldType maps the chosen field-type name to the field's data map; the templates
                // read the field under that single key.
                HashMap fieldType = new HashMap();
               
                // the mega col tags
                HashMap param_tags = new HashMap();
                // param_tags receives PARAM_INPUTS for this row; put_in_dependencies reads them
                // back through PARAM_COLUMN.
                PARAM_COLUMN.add(param_tags);

                // Starts as text, view-only for read-only columns or area for more than one row,
                // then is refined below. Every value assigned is a string literal, which is why
                // the tests below can compare with == and !=; a built string would not match them.
                String field_type_string = "text";

                if ("N".equalsIgnoreCase(tempEditable)) {
                  field_type_string = "view-only";
                } else if (tempNumber_of_rows > 1) {
                  field_type_string = "area";
                }
                
                // Single attachments are document fields when FIELD_TYPE is DOCUMENT and
                // attachment fields otherwise.
                if (new_c_type == SINGLE_ATTACH)
                {
                  //If it is a document, $this flag is called document
                  if (field_type == DOCUMENT) {
                    field_type_string = "document";
                  } else {
                    field_type_string = "attachment";
                  }
                }
                
                if (new_c_type == MULTIPLE_ATTACH) {
                  field_type_string = "multiple-attachment";
                }

                List column_data = null;
                List lov_data = null; // two different vars corresponding to two different things

                HashMap temp_data_holder = new HashMap();
                int number_of_rows_db = row_size;

                // A ROW_SIZE of zero or less hides the field, whatever else applies.
                if (number_of_rows_db <= 0) {
                  field_type_string = "hidden";
                }
                
                Object date_val_holder = null;

                int dependency_col_caressf = 0;
                // A date column becomes a date-field only when editable and not hidden; other date
                // columns show their value as text.
                boolean is_form_date = (c_type == DATE) && "Y".equalsIgnoreCase(tempEditable) && ("hidden" != field_type_string);
                
                String inherited_stored_value = null;
                String matchvalue = null;

                // On saved or inheriting pages a dual text or number column passes its saved value
                // to getColumnData, narrowing the source query to that row. The multirow sample
                // row, which has no saved value, passes "is NULL" instead, which becomes an IS
                // NULL condition.
                if (processInstanceId != -1 && (("Y".equalsIgnoreCase(shadow_param)) || savedInstance)) {
                  com.fendatix.log.Logger.debug("Capturepoint", "inherited_stored_value block: ", null);

                  if (unit_multi_sample_row == false && dual && field_type_to_user != DROPDOWN && (c_type == NUMBER || c_type == VARCHAR2) && field_type_to_user != MLOV) {
                    List full_list = getInheritedInfoletResult(queryResults, result_column, is_form_date);

                    if (full_list != null && full_list.size() > 0) {
                      if (!is_form_date) {
                        // Saved rows are indexed from zero while rows count from one.
                        matchvalue = (String) full_list.get(ir - 1);
                        com.fendatix.log.Logger.debug("Capturepoint", "matchvalue: " + matchvalue, null);

                        if (matchvalue != null) {
                          inherited_stored_value = matchvalue;
                          com.fendatix.log.Logger.debug("Capturepoint", "inherited_stored_value: " + inherited_stored_value, null);
                          
                        }
                      }
                    }
                  } else if (dual && field_type_to_user != DROPDOWN && (c_type == NUMBER || c_type == VARCHAR2) && field_type_to_user != MLOV) {
                    inherited_stored_value = "is NULL";
                  }
                }

                /* data_holder - List  - of independently built HashMaps comprising key value pairs  */
                
                if (tempInput_type == PUSH_INFOLET || tempInput_type == INFOLET) {
                  column_data = getColumnData(conn, tempInput_metric_id, col_seq + "", display_col_seq + "", tempInitInstance, processInstanceId, tempInput_type, id, corresponding_auxiliary_col_seq, real_col_seq, temp_data_holder, unit_multi_first_row, is_form_date, x_reference_id,
                      true, queryResults, "instance_rec_num", multirow_flag_col, ir, inherited_stored_value);
                  
                  String anotherparent = (String) temp_data_holder.get("flagh");
                  String flagdepcheck = (String) temp_data_holder.get("flagdependency");
                  // A column whose parameters or filter values come from this form's own fields is
                  // a dependency column; an LOV of that kind is shown as text below.
                  dependency_col_caressf = (flagdepcheck != null && flagdepcheck.equals("DEPENDENCY")) ? 1 : 0;
                  
                } else if (tempInput_type == USER_PROFILE) {
                  column_data = getUserProfile(conn, input_value, is_form_date, corresponding_auxiliary_col_seq + "", true, x_reference_id);
                  
                } else if (tempInput_type == USER_INFORMATION) {
                  column_data = getUserInformation(conn, input_value, is_form_date, corresponding_auxiliary_col_seq + "", true, x_reference_id);
                  
                } else if (tempInput_type == CONSTANT
                ) {
                  column_data = new ArrayList();
                  HashMap foo = new HashMap();
                  input_value = (input_value == null) ? "" : input_value;
                  foo.put("value", input_value);
                  foo.put("label", input_value);
                  foo.put("extra-", input_value);
                  column_data.add(foo);
                }
                // Offline forms render dependency and dual columns as plain fields.
                if (template_mode == OFFLINE_GENERATE) {
                  dual = false; // Make text as READONLY
                  dependency_col_caressf = 0;
                }

                // Field type from the column's data: a dependency LOV becomes text unless it is an
                // area; an independent LOV takes the source rows as its list and becomes mlov for
                // __mlc columns; a dropdown that is neither hidden nor view-only becomes a
                // pick-list; a text field with more than one source row becomes an LOV; MLOV
                // follows the LOV rules.
                if (field_type_to_user == LOV && dependency_col_caressf != 0) {
                  
                  if (field_type_string != "area") {
                    field_type_string = "text";
                  }
                  
                } else if (field_type_to_user == LOV && dependency_col_caressf == 0) {
                  lov_data = column_data; //directly assigns to lov var to reflect it that way
                  column_data = null;
                  field_type_string = "lov";
                  if (result_column.endsWith("__mlc")) {
                    field_type_string = "mlov";
                  }

                } else if (field_type_to_user == DROPDOWN && "hidden" != field_type_string && "view-only" != field_type_string) {
                  field_type_string = "pick-list";
                  
                } 
                else if (column_data != null && column_data.size() > 1 && (field_type_to_user == TEXTFIELD) && dependency_col_caressf == 0) {
                  field_type_string = "lov";
                  lov_data = column_data;
                  if (result_column.endsWith("__mlc")) {
                    field_type_string = "mlov";
                  }
                }
                 else if (field_type_to_user == MLOV && dependency_col_caressf != 0) {
                  
                  if (field_type_string != "area") {
                    field_type_string = "text"; 
                  }
                  
                } else if (field_type_to_user == MLOV && dependency_col_caressf == 0) {
                  
                  lov_data = column_data;
                  column_data = null;
                  field_type_string = "mlov";
                }
                
                // Dual text and area fields keep the source rows as lov_data so the stored value
                // can be matched to its label.
                if (field_type_string == "text" && dual) {
                  field_type_string = "text-with-dual";
                  lov_data = column_data;
                }

                if (field_type_string == "area" && dual) {
                  field_type_string = "area-with-dual";
                  lov_data = column_data;
                }

                // Offline forms turn list and dual fields back into plain text or area.
                if (template_mode == OFFLINE_GENERATE) {
                  if (field_type_string == "area-with-dual") {
                    field_type_string = "area";
                  }
                  if (field_type_string == "text-with-dual" || field_type_string == "lov" || field_type_string == "mlov") {
                    field_type_string = "text";
                  }
                }

                if (field_type_string == "attachment") {
                  if ("Y".equalsIgnoreCase(tempEditable)) {
                    field_type_string = "attachment-edit-display";
                  } else {
                    field_type_string = "attachment-display";
                  }
                }
               // date-field overrides every earlier choice for editable, visible date columns.
               if (is_form_date) {
                  field_type_string = "date-field";
                }

                int default_exists = 0;

                // categorically readonly column flag - just to deliver a newlined text
                if ("N".equals(tempEditable) && (field_type_string == "lov" || field_type_string == "mlov" || field_type_string == "pick-list")) {
                  field_type_string = "view-only";
                }

                // FIELD_TYPE, MULTIROW_FLAG and REAL_COLUMN_SEQUENCE are kept in the session per
                // field, keyed with x_reference_id, "_OBJ" and the auxiliary sequence, e.g.
                // FIELD_TYPE12345_OBJ7.
                getSession().putValue("FIELD_TYPE" + x_reference_id + "_OBJ" + corresponding_auxiliary_col_seq, field_type_string);
                getSession().putValue("MULTIROW_FLAG" + x_reference_id + "_OBJ" + corresponding_auxiliary_col_seq, multirow_flag);

                getSession().putValue("REAL_COLUMN_SEQUENCE" + x_reference_id + "_OBJ" + corresponding_auxiliary_col_seq, "" + real_col_seq);

                HashMap temp_result;

                temp_result = new HashMap();
                fieldType.put(field_type_string, temp_result);
                // Only row 1 of each column is listed in column_properties and column_values;
                // sample rows and later multirow rows are not.
                if (ir == 1) {
                  column_properties.add(temp_result);
                  column_values.add(fieldType);
                }

                // Sets default_flag and PARAM_INPUTS for the field and stores its stored sequence,
                // input type, process and display sequence in the session.
                putParaminTemplate(temp_result, param_tags, temp_data_holder, corresponding_auxiliary_col_seq, tempInput_metric_id, tempInitInstance, init_process_instance, col_seq, display_col_seq,
                                    tempInput_type, x_reference_id, field_type_string);


                // The name is passed through HttpUtils.htmlEncode for .label and additionally
                // through toJavaString for label.
                String user_column = HttpUtils.htmlEncode(column_name);

                // The condition reduces to: status 2 on a form that is not a default form, or not
                // required, or not editable; only otherwise does the label get the red star.
                if ((2 == status_event && (2 != status_event || !default_infolet)) || !"Y".equals(required_flag) || !"Y".equalsIgnoreCase(tempEditable)) {
                  temp_result.put(".label", user_column);
                } else {
                  temp_result.put(".label", user_column + "<font color=\"red\">*</font>");
                }

                temp_result.put("label", HttpUtils.toJavaString(user_column));
                temp_result.put("field_type", field_type_string);
                temp_result.put("ordering_column_sequence", "" + ordering_column_sequence);
                temp_result.put("col_seq", "" + corresponding_auxiliary_col_seq);

                temp_result.put("source_id", "" + input_metric_id);
                temp_result.put("original_name", result_column);

                // The delimiter set for this column on this thread above.
                temp_result.put(".mlov_delimiter", threadLovDelimiter());
                temp_result.put("field_type_as_num", "" + field_type);

                // display_format is a date profile key; the field gets the display pattern it
                // resolves to, or an empty string.
                temp_result.put("display_format", (display_format != null) ? getDateDisplayFormat(display_format) : "");
                
                temp_result.put("rich_text", (rich_text != null) ? rich_text : "N");
                
                temp_result.put("spell_check", (spell_check != null) ? spell_check : "N");

                temp_result.put("multirow_flag", multirow_flag);
                
                // An empty readonly map marks MLOV fields.
                if (field_type_to_user == MLOV)
                {
                  temp_result.put("readonly", new HashMap());
                }

                if (getSession() != null) {
                  temp_result.put("session_id", getSession().getId());
                }

                // Looked up again for every rendered row of every column.
                long user_asgn_id = FormUtil.findUserAssignmentId(conn, processInstanceId, id, usid);
                temp_result.put("user_asgn_id", String.valueOf(user_asgn_id));

                // Same reduction as the label: status 2 on a non-default form drops the required
                // flag.
                if ((2 == status_event && (2 != status_event || !default_infolet))) {
                  temp_result.put("req_flag", "N");
                } else {
                  temp_result.put("req_flag", "" + required_flag);
                }

                if (c_type == NUMBER) {
                  temp_result.put("num_flag", "Y");
                }

                if (is_form_date == true) {
                  temp_result.put("date_flag", "Y");
                }

                if (dual) {
                  temp_result.put("duality", "Y");
                } else {
                  temp_result.put("duality", "N");
                }

                temp_result.put("validate_flag", "" + validate_flag);
                // maxlength is the column's ROW_SIZE; size falls back to it when VISIBLE_ROW_SIZE
                // is below 1.
                temp_result.put("maxlength", "" + number_of_rows_db);

                if (visible_row_size < 1) {
                  visible_row_size = number_of_rows_db;
                }

                temp_result.put("size", "" + visible_row_size);

                // Adds x_bundle with the tool tip stored in the form properties under the result
                // column, when there is one.
                put_in_tool_tip(temp_result, infoProperties, result_column);

                // Multiple attachments start with the no-attachments list, which is replaced when
                // files are found below.
                if (field_type_string == "multiple-attachment")
                {
                  doforattach(temp_result);
                }

                // The first row of each multirow column also feeds multirow_javascript with its
                // real sequence and its place among multirow columns.
                if (unit_multi_first_row) {
                  temp_result.put("real_col_seq", real_col_seq + ""); // row_number
                  temp_result.put("multirow_internal_sequence", real_multi_num_member_sequence + ""); // multirow sequence number
                  multirow_JS.add(temp_result);
                  
                }
                
                String columnAudit = result_column;

                String aseq = "" + corresponding_auxiliary_col_seq;
                
                // field names of the multirow rows
                String field_name;
                // Field names: the result column for ordinary columns and the first multirow row,
                // _x__COL for the sample row (whose col_seq becomes xcol_seqNx), and _(n-1)__COL
                // for row n, e.g. row 3 of AMOUNT is _2__AMOUNT.
                if (multirow_flag_col && !unit_multi_first_row) {
                  if (unit_multi_sample_row) {
                    field_name = "_x__" + columnAudit;
                    aseq = "xcol_seq" + corresponding_auxiliary_col_seq + "x";
                    
                  } else {
                    field_name = "_" + (ir - 1) + "__" + columnAudit;
                  }
                } else {
                  field_name = result_column;
                }

                temp_result.put("name", field_name);

                // Rich-text fields take their HTML value from the saved row with the same index.
                if (rich_text != null && rich_text.equalsIgnoreCase("Y")) {
                  putRtfValue(temp_result, queryResults, result_column, ir);
                }

                // Spell-checked fields are listed for processSpellCheckContent and
                // needsSpellCheckAll.
                if (spell_check != null && spell_check.equalsIgnoreCase("Y")) {
                  HashMap spell_holder = new HashMap();
                  spell_holder.put("result_column_name", result_column);
                  spell_holder.put("rich_text", rich_text);
                  spell_holder.put("spell_check", spell_check);
                  spell_holder.put("name", temp_result.get("name"));
                  spell_check_list.add(spell_holder);
                }

                // no default, inherited or URL values for the sample row
                if (!unit_multi_sample_row) {
                  // Adds repository login details to result for each non-sample row.
                  applyAttachmentAuthentication(result, temp_result, needAuthentication);
                  // Default sources apply to ordinary columns always, and to multirow columns only
                  // while no earlier multirow column has taken rows from saved results.
                  if (default_input_type != 0 && (!multirow_flag_col || any_multirow_columns_from_result_flag == 0)) {
                    List tempdata = null;
                    if (default_input_type == USER_PROFILE) {
                      tempdata = getUserProfile(conn, default_input_value, is_form_date, corresponding_auxiliary_col_seq + "", false, x_reference_id);
                    } else if (default_input_type == USER_INFORMATION) {
                      tempdata = getUserInformation(conn, default_input_value, is_form_date, corresponding_auxiliary_col_seq + "", false, x_reference_id);
                    } else if (default_input_type == CONSTANT
                    ) {
                      tempdata = new ArrayList();
                      HashMap foo = new HashMap();
                      default_input_value = (default_input_value == null) ? "" : default_input_value;
                      foo.put("value", default_input_value);
                      foo.put("label", default_input_value);
                      foo.put("extra-", default_input_value);
                      tempdata.add(foo);
                    } else if (default_input_type == PUSH_INFOLET) {
                      // The source column name for a PUSH_INFOLET default; rich text also selects
                      // its COL_htm column so the HTML value comes back.
                      String tempoutput_column = getResultcolumn(conn, default_metric_id, default_column_seq);
                      boolean html_flag = false;
                      if (rich_text != null && rich_text.equalsIgnoreCase("Y"))
                      {
                        tempoutput_column = tempoutput_column + ", " + tempoutput_column + "_htm";
                        html_flag = true;
                      }
                      // getPushInfoletResult returns row maps, or a single process id string when
                      // the source column is PROCESS_INSTANCE_ID.
                      tempdata = getPushInfoletResult(conn, default_metric_id, -1, processInstanceId, tempoutput_column, is_form_date, sort_column_used, html_flag);
                    } else if (default_input_type == INFOLET) {
                      HashMap default_data_holder = new HashMap();
                      // INFOLET defaults go through getColumnData with the default column as both
                      // stored and display column, instance -1, the DEFAULT source rows and no
                      // narrowing value.
                      tempdata = getColumnData(conn, default_metric_id, default_column_seq + "", default_column_seq + "", -1, processInstanceId, default_input_type, id, corresponding_auxiliary_col_seq, real_col_seq, default_data_holder, unit_multi_first_row, is_form_date, x_reference_id,
                          false, queryResults, sort_column_used, multirow_flag_col, ir, null);
                    }

                    // A multirow column takes as many rows as its default source returns.
                    if (tempdata != null && tempdata.size() > 0) {
                      if (multirow_flag_col) {
                        any_multirow_columns_from_list_flag = 1;
                        upto_row_number = tempdata.size();
                      }

                      default_exists = 1;

                      // Non-date values are stored for later columns, then matched against the
                      // list (lov, mlov and dual fields) or set as the value; attachment and
                      // document fields load their file details from the default source column.
                      if (!is_form_date) {
                        String storage_default = null;

                        if (default_input_type == PUSH_INFOLET) {
                          if (tempdata.get(ir - 1) instanceof HashMap) {
                            storage_default = (String) ((Map) tempdata.get(ir - 1)).get("value");
                            temp_result.put("value_htm", (String) ((Map) tempdata.get(ir - 1)).get("value_htm"));
                          } else {
                            storage_default = (String) tempdata.get(ir - 1);
                          }
                        } else {
                          storage_default = (String) ((Map) tempdata.get(ir - 1)).get("value");
                        }

                        // Stored before matching so columns that depend on this one see the value.
                        putInStorage(ir, queryResults, column_sequence, multirow_flag_col, storage_default);

                        com.fendatix.log.Logger.debug("Capturepoint", "STORING: for" + corresponding_auxiliary_col_seq + " and values=" + storage_default, null);
                        if (field_type_string == "lov" || field_type_string == "mlov" || field_type_string == "text-with-dual" || field_type_string == "area-with-dual") {
                          column_data = put_match_lov(lov_data, storage_default, field_type_to_user);
                        } else {
                          column_data = put_match_value(column_data, storage_default, field_type_string, field_type_to_user, dual);
                        }

                        if (field_type_string == "attachment-display" || field_type_string == "attachment-edit-display")
                        {
                          put_in_attachment(conn, temp_result, default_metric_id, default_column_seq, ir, processInstanceId, multirow_flag_col, false);
                        }
                        if (field_type_string == "document")
                        {
                          put_in_document(conn, temp_result, default_metric_id, default_column_seq, processInstanceId, id, newProcess, false, user_asgn_id);
                        }

                        if (field_type_string == "multiple-attachment" || field_type_string == "multiple-attachment-non-edit") {
                          boolean changed = put_in_multiple_attachment(conn, temp_result, default_metric_id, default_column_seq, processInstanceId, column_data, false, user_asgn_id);
                          if (changed == false) {
                            doforattach(temp_result);
                          }
                          column_data = null;
                        }

                      } else {
                        // Date fields take the row's date as their single value.
                        column_data = put_match_date(column_data, (Date) tempdata.get(ir - 1));
                      }
                    }
                  }

                  // Saved values of inheriting columns come after defaults and override them;
                  // attachments then come from this form's own column.
                  if (processInstanceId != -1 && "Y".equalsIgnoreCase(shadow_param)) {
                    List tempdata = getInheritedInfoletResult(queryResults, result_column, is_form_date);
                    if (tempdata != null && tempdata.size() > 0) {
                      if (multirow_flag_col) {
                        any_multirow_columns_from_result_flag = 1;
                        upto_row_number = tempdata.size(); // TODO assert same size for all multi columns
                      }
                      
                      default_exists = 1;
                      
                      if (!is_form_date) {
                        String storage_default = (String) tempdata.get(ir - 1);
                        putInStorage(ir, queryResults, column_sequence, multirow_flag_col, storage_default);
                        
                        com.fendatix.log.Logger.debug("Capturepoint", "Inherited STORING: for" + corresponding_auxiliary_col_seq + " and values=" + storage_default, null);
                        
                        if (field_type_string == "lov" || field_type_string == "mlov" || field_type_string == "text-with-dual" || field_type_string == "area-with-dual") {
                          column_data = put_match_lov(lov_data, storage_default, field_type_to_user);
                        } else {
                          column_data = put_match_value(column_data, storage_default, field_type_string, field_type_to_user, dual);
                        }

                        if (field_type_string == "attachment-display" || field_type_string == "attachment-edit-display") {
                          // savedInstance makes put_in_attachment read the _ts table.
                          put_in_attachment(conn, temp_result, id, column_sequence, ir, processInstanceId, multirow_flag_col, savedInstance);
                        }
                        if (field_type_string == "document") {
                          put_in_document(conn, temp_result, id, column_sequence, processInstanceId, id, newProcess, savedInstance, user_asgn_id);
                        }

                        if (field_type_string == "multiple-attachment" || field_type_string == "multiple-attachment-non-edit") {
                          boolean changed = put_in_multiple_attachment(conn, temp_result, id, column_sequence, processInstanceId, column_data, savedInstance, user_asgn_id);
                          if (changed == false) {
                            doforattach(temp_result);
                          }
                          column_data = null;
                        }

                      } else {
                        column_data = put_match_date(column_data, (Date) tempdata.get(ir - 1));
                      }
                    }
                  }

                  // x_v<sequence> URL parameters override defaults and saved values for ordinary
                  // columns. The value is matched with the dual flag true, so an unmatched value
                  // is not added as an extra option.
                  if (!multirow_flag_col && getUrlFlag(column_sequence) == true) {
                    List final_col_data = getUrlResult(column_sequence, is_form_date);
                    if (final_col_data != null && final_col_data.size() > 0) {
                      default_exists = 1;
                      if (!is_form_date) {
                        String current_value = (String) final_col_data.get(0);
                        putInStorage(ir, queryResults, column_sequence, multirow_flag_col, current_value);

                        com.fendatix.log.Logger.debug("Capturepoint", "URL value STORING: for" + column_sequence + " and values=" + current_value, null);

                        if (field_type_string == "lov" || field_type_string == "mlov" || field_type_string == "text-with-dual" || field_type_string == "area-with-dual") {
                          column_data = put_match_lov(lov_data, current_value, field_type_to_user);
                        } else {
                          column_data = put_match_value(column_data, current_value, field_type_string, field_type_to_user, true);
                        }

                        if (field_type_string == "attachment-display" || field_type_string == "attachment-edit-display") {
                          put_in_attachment(conn, temp_result, id, column_sequence, 1, processInstanceId, multirow_flag_col, false);
                        }
                        if (field_type_string == "document") {
                          put_in_document(conn, temp_result, id, column_sequence, processInstanceId, id, newProcess, false, user_asgn_id);
                        }

                        if (field_type_string == "multiple-attachment" || field_type_string == "multiple-attachment-non-edit") {
                          boolean changed = put_in_multiple_attachment(conn, temp_result, id, column_sequence, processInstanceId, column_data, false, user_asgn_id);
                          if (changed == false) {
                            doforattach(temp_result);
                          }
                          column_data = null;
                        }

                      } else {
                        column_data = put_match_date(column_data, (Date) final_col_data.get(0));
                      }
                    }
                  }
                }

                // With no seeded value, attachments fall back to the column's own input metric and
                // stored column.
                if (input_metric_id != 0 && default_exists == 0) {
                  if (field_type_string == "attachment-display" || field_type_string == "attachment-edit-display")
                  {
                    put_in_attachment(conn, temp_result, input_metric_id, col_seq, 1, processInstanceId, multirow_flag_col, false);
                  }
                  if (field_type_string == "multiple-attachment" || field_type_string == "multiple-attachment-non-edit")
                  {
                    boolean changed = put_in_multiple_attachment(conn, temp_result, input_metric_id, col_seq, processInstanceId, column_data, false, user_asgn_id);
                    if (changed == false) {
                      doforattach(temp_result);
                    }
                    column_data = null;
                  }
                }

                //Separately consider the case no value was seeded for this field.
                if (field_type_string == "document" && default_exists == 0) {
                  // With input_metric_id 0 put_in_document only sets the upload and download
                  // rights.
                  put_in_document(conn, temp_result, input_metric_id, col_seq, processInstanceId, id, newProcess, false, user_asgn_id);
                }

                // Final value: a multiple-attachment field keeps its first entry's value; a
                // pick-list gets the select-one entry in front through addSelect; other fields
                // take the single seeded entry, or the first of several when view-only.
                if (field_type_string == "multiple-attachment" || field_type_string == "multiple-attachment-non-edit") {
                  temp_result.put("value", ((column_data != null) && (column_data.size() != 0)) ? (String) ((Map) column_data.get(0)).get("value") : null);
                } else if (field_type_string == "pick-list") {
                  if (field_type_string == "pick-list") {
                    column_data = addSelect(column_data, temp_result, queryResults, column_sequence, ir, multirow_flag_col, getResource().getString("select_one"));
                  }
                  temp_result.put("value", column_data);
                } else {
                  // A list of one entry, or any non-empty list for view-only, gives the field its
                  // value; longer lists for other types stay as option lists.
                  if ((column_data != null) && ((column_data.size() == 1) || (column_data.size() > 0) && (field_type_string == "view-only"))) {
                    if (field_type_string == "date-field") {
                      put_in_date(temp_result, (column_data == null) ? null : (Date) column_data.get(0), field_name, aseq, needTimeStamp, display_format);
                           
                      // Date fields also store their value as CAPTURE_INTERNAL_DATE_FORMAT text
                      // for dependent columns.
                      putInStorage(ir, queryResults, column_sequence, multirow_flag_col, dateString((column_data == null) ? null : (Date) column_data.get(0)));
                    } else {
                      String storage_default = (column_data == null) ? null : (String) ((Map) column_data.get(0)).get("value");

                      putInStorage(ir, queryResults, column_sequence, multirow_flag_col, storage_default);

                      com.fendatix.log.Logger.debug("Capturepoint", "STORING: for" + corresponding_auxiliary_col_seq + " and values=" + storage_default, null);

                      temp_result.put("value", storage_default);
                      if (field_type_string == "lov" || field_type_string == "mlov" || field_type_string == "text-with-dual" || field_type_string == "area-with-dual") {
                        // value_lov is the label shown for a dual field and the raw value
                        // otherwise.
                        if (dual) {
                          temp_result.put("value_lov", ((Map) column_data.get(0)).get("label"));
                        } else {
                          temp_result.put("value_lov", storage_default);
                        }
                      }

                      // View-only text gets each newline turned into <br>; a value that parses as
                      // a date is instead shown in the user's time zone and the column's display
                      // format.
                      if (field_type_string == "view-only") {
                        
                        String grid_value = storage_default;
                        
                        if (dual) {
                          grid_value = (String) ((Map) column_data.get(0)).get("label");
                        }
                        
                        temp_result.put(".value_display", addLine(grid_value));
                        temp_result.put("value_display", addLine(grid_value));
                        Date temp_date = getDate(storage_default);

                        if (temp_date != null) {
                          //Date is shown in the user's time zone
                          temp_result.put("value", getStringInUserTimeZone(temp_date));
                          String formatted_date = dateView(temp_date, display_format);
                          temp_result.put(".value_display", formatted_date);
                          temp_result.put("value_display", formatted_date);
                        }
                      } else if (field_type_string == "hidden" && c_type == DATE) {
                        Date temp_date = getDate(storage_default);
                        if (temp_date != null) {
                          //Date is shown in the user's time zone
                          temp_result.put("value", getStringInUserTimeZone(temp_date));
                        }
                      }
                    }
                  }
                }

                // Each date-field gets its day, month, year and time parts, or empty parts when no
                // date was found.
                if ((column_data != null) && (column_data.size() != 0) && field_type_string == "date-field") {
                  put_in_date(temp_result, (column_data == null) ? null : (Date) column_data.get(0), field_name, aseq, needTimeStamp, display_format);
                }

                if (((column_data == null) || (column_data.size() == 0)) && field_type_string == "date-field") {
                  put_in_date(temp_result, null, field_name, aseq, needTimeStamp, display_format);
                }

                // rows falls back to 3 when NUMBER_OF_ROWS is not positive.
                if (tempNumber_of_rows > 0) {
                  temp_result.put("rows", "" + tempNumber_of_rows);
                } else {
                  temp_result.put("rows", "3");
                }

                com.fendatix.log.Logger.info("Capturepoint", "FIELD_TYPE decided on: =" + field_type_string +" .and values=" + column_data + " size=" , null);

                // The sample row is copied with placeholder names (xcol_seqNx, _x__COL and
                // xrow_seqx) so new rows can be cloned from it on the page; its default_flag, when
                // present, gets the placeholder sequence too.
                if (unit_multi_sample_row) {
                  HashMap sample_row_fields = new HashMap();
                  sample_row_fields.putAll(temp_result);
                  HashMap sample_fieldType = new HashMap();
                  sample_fieldType.putAll(fieldType);
                  sample_row_fields.put("col_seq", "xcol_seq" + column_sequence + "x");
                  sample_row_fields.put("name", "_x__" + columnAudit);
                  sample_fieldType.put(field_type_string, sample_row_fields);
                  HashMap default_flag = (HashMap) sample_row_fields.get("default_flag");
                  if (default_flag != null) {
                    default_flag.put("col_seq", "xcol_seq" + column_sequence + "x");
                    sample_row_fields.put("default_flag", default_flag);
                  }
                  foo_multirow_result_rows.put("row_sequence", "xrow_seqx");
                  if (template_mode == STATIC_GENERATE) {
                    foo_multirow_result_rows.put("row_sequence", "@row_sequence@");
                  }
                  // Rendered fields go into the sample-row map, the row's map for multirow rows,
                  // or result for ordinary fields, under keys numbered by the ordering sequence.
                  substitute_html_pattern(foo_multirow_result_rows, sample_fieldType, sample_row_fields, ordering_column_sequence, field_type_string);
                } else {
                  if (multirow_flag_col) {
                    substitute_html_pattern(foo_multirow_result, fieldType, temp_result, ordering_column_sequence, field_type_string);
                  } else {
                    substitute_html_pattern(result, fieldType, temp_result, ordering_column_sequence, field_type_string);
                  }
                }
              }
            } else {
            	// Columns hidden from the user's group are only recorded here by sequence.
            	HashMap skipped = new HashMap();
        		skipped.put("col_seq", "" + column_sequence);
        		skipped_column.add(skipped);
            }
          }

          // number is the count of rendered rows, sample rows excluded.
          result.put("number", "" + j);
          applyPositiveUniqueId(result);
          result.put(".sysdate", SQLHelper.getSysdate(conn));
          result.put("!template_name!", formTemplate);
          result.put("refering_page", getReferingPage());
          result.put("no_of_multirow_columns", "" + mulitrow_column_count);
          result.put("is_multirow_form", multirowFlag != 0 ? "true" : "false");
          // true when any multirow column took rows from defaults or saved results.
          result.put("multirow_input_available", (any_multirow_columns_from_list_flag == 0 && any_multirow_columns_from_result_flag == 0) ? "false" : "true");
          result.put("real_no_of_columns", "" + dependencyList.length);

          // Builds DEPENDENCIES and DEPENDENCY_ARRAY from the PARAM_INPUTS gathered above; it
          // reads real_no_of_columns, so that key is set first.
          put_in_dependencies(result);
          put_in_signature(conn, result, id);
          // Reports are left out of offline forms.
          if (template_mode != OFFLINE_GENERATE) {
            put_in_reports(conn, result, id);
          }
          // Custom rules need queryListCaps to translate column names into sequences.
          put_in_custom_form_actions(conn, result, id, queryListCaps);

          // submit_back swaps which redirect key each submit path uses.
          if ("yes".equalsIgnoreCase(getStringParameterValue("submit_back", "no", 0))) {
            result.put(".normal_submit_page", "#!redirect-ok-old");
            result.put(".referer_submit_page", "#!redirect-ok");
            result.put("#!submit_back", "yes");
          } else {
            result.put(".normal_submit_page", "#!redirect-ok");
            result.put(".referer_submit_page", "#!redirect-ok-old");
          }
          
          // Values for single-row forms; putInMultirowFields replaces them for multirow forms.
          result.put("no_logical_rows", "1");
          result.put("no_of_hidden_pages", "1");
          result.put("no_of_logical_rows_per_page", "" + multiRowsPerPage);

          if (multirowFlag != 0)
          {
            putInMultirowFields(result, multirow_sequence_columns, foo_multirow_result_rows);
          }
          
          result.put("spell_check_list", spell_check_list);
          result.put("date_col_loop", date_column_loop);
          // Runs last, since the JavaScript and the common template sections read the finished
          // map.
          substitute_js_and_common(result);
          
        } else {
          // The info page gets the form id as infoletid and its data is merged into result.
          HashMap pageInfo = new HashMap();
          pageInfo.put("infoletid", "" + id);
          result.putAll(include("/Pushforminfo", pageInfo));
        }
      } catch (AccessControlException ace) {
        // Access refusals show their message on the not-found page; in offline generation the
        // response is also sent as 409 Conflict with the message.
        put_in_error(result, flag, ace.getMessage());
        if (template_mode == OFFLINE_GENERATE) {
        	try
			{
        		resp.sendError(HttpServletResponse.SC_CONFLICT, "" + ace.getMessage());
			} catch (IOException e)
			{
        		throw new RuntimeException("Unexpected " + e + " at sendError.");
			}
        }

        return result;
      } catch (Exception e) {
        // Other failures log the cause and show the form_load_error text, again with a 409 in
        // offline generation.
        com.fendatix.log.Logger.error("Capturepoint", "An exception happened in infolet processing.", e);

        put_in_error(result, flag, getResource().getString("form_load_error"));
        if (template_mode == OFFLINE_GENERATE) {
        	try
			{
        		resp.sendError(HttpServletResponse.SC_CONFLICT, "" + e.getMessage());
			} catch (IOException ee)
			{
        		throw new RuntimeException("Unexpected " + ee + " at sendError.");
			}
        }

        return result;

      }
    } catch (SQLException ex) {
      // Reached only when the connection itself cannot be obtained.
      com.fendatix.log.Logger.error("Capturepoint", "Problem in getting connection.", ex);

      put_in_error(result, flag, getResource().getString("db_error"));
     
      if (template_mode == OFFLINE_GENERATE) {
    	  try
			{
        	  resp.sendError(HttpServletResponse.SC_CONFLICT, "" + ex.getMessage());
			} catch (IOException e)
			{
        		throw new RuntimeException("Unexpected " + e + " at sendError.");
			}
      }


      return result;
    } finally {
      // Runs on every path, error pages included: the form's resource strings are copied into
      // result after it was built or cleared, and the caller sees them because result is the same
      // map returned above.
      putAll(result, infoProperties);
      returnConnection(conn);
      com.fendatix.log.Logger.info("Capturepoint", "afterwards" + (String) result.get("no_logical_rows"), null);
    }

    return result;
  }

    // Puts the login info for external systems into the input map
    private void applyAttachmentAuthentication(HashMap inputHMap, HashMap hmap, boolean repository) {
        // When the repository needs authentication the field map is put into itself under
        // repository_authentication, giving that key a non-null entry.
        if (repository)
            hmap.put("repository_authentication", hmap);
        // The doc user name, and the password after StringFormat.format, go into the page map, not
        // the field map; the password entry is skipped when none is known.
        Map m = getLoginInfo();
        inputHMap.put("doc_user_name", (String) m.get("doc_user_name"));
        if (m.get("doc_user_password") != null) {
            String validstrng = (new StringFormat()).format((String) m.get("doc_user_password"));
            inputHMap.put("doc_user_password", validstrng);
        }

    }

    /**
     * Copies every key of the bundle into the map, overwriting same-named entries; nothing happens
     * when either is null.
     */
    static void putAll(Map destination, ResourceBundle source) {
        if (source == null || destination == null)
            return;
        String key;
        Enumeration keys = source.getKeys();
        while (keys.hasMoreElements()) {
            destination.put(key = (String) keys.nextElement(), source.getString(key));
        }

    }


    // To put values in String storage
    static void putInStorage(int recno, HashMap h, int i, boolean multi_row_flag, String value) {
        // Writes storage_<seq>_ROW_<row> for multirow columns and storage_<seq> otherwise, plus
        // storage_TYPE<seq> naming which form was used; getParameters and getFilterExpressions
        // read values back the same way. Example: row 2 of column 7 gives storage_7_ROW_2 and
        // storage_TYPE7 = MULTIROW.
        if (multi_row_flag) {
            h.put(new StringBuffer("storage_").append(i).append("_ROW_").append(recno).toString(), value);
            h.put(new StringBuffer("storage_TYPE").append(i).toString(), "MULTIROW");
        } else {
            h.put(new StringBuffer("storage_").append(i).toString(), value);
            h.put(new StringBuffer("storage_TYPE").append(i).toString(), "NON_MULTIROW");
        }

    }

    // To put values in multirow fields
    void putInMultirowFields(HashMap hMultiRowFields, List rowListAll, HashMap sample_row) {
        // Splits the row maps into a visible first page and hidden pages of multiRowsPerPage rows
        // each. Example: 12 rows at 5 per page give 3 pages; rows 0-4 are visible,
        // Multirowhiddenpage1 holds rows 5-9 and Multirowhiddenpage2 rows 10-11.
        int iTotalNoOfLogicalRow = rowListAll.size();
        int iOriginalNoOfLogicalRowsPerPage = multiRowsPerPage;
        int iNoOfHiddenPages = (int) Math.ceil(((double) iTotalNoOfLogicalRow) / iOriginalNoOfLogicalRowsPerPage);

        hMultiRowFields.put("no_logical_rows", "" + iTotalNoOfLogicalRow);
        hMultiRowFields.put("no_of_hidden_pages", "" + iNoOfHiddenPages);
        hMultiRowFields.put("no_of_logical_rows_per_page", "" + iOriginalNoOfLogicalRowsPerPage);

        List list_visilble_rows = new ArrayList();
        List list_hidden_pages = new ArrayList();

        for (int i = 1; i <= iNoOfHiddenPages; i++) {
            if (i == 1) {
                // first page, visible
                int from1Index = 0;
                // Last index of the first page, clipped to the last row.
                int to1Index = (iOriginalNoOfLogicalRowsPerPage - 1) > (iTotalNoOfLogicalRow - 1) ? (iTotalNoOfLogicalRow - 1) : (iOriginalNoOfLogicalRowsPerPage - 1);
                int p = 0;
                for (p = from1Index; p <= to1Index; p++) {
                    Object o1 = rowListAll.get(p);
                    list_visilble_rows.add(o1);
                }
            } else {
                HashMap hHiddenPage = new HashMap();
                list_hidden_pages.add(hHiddenPage);
                int from1Index = (i - 1) * iOriginalNoOfLogicalRowsPerPage;
                int to1Index = (i * iOriginalNoOfLogicalRowsPerPage - 1) > (iTotalNoOfLogicalRow - 1) ? (iTotalNoOfLogicalRow - 1) : (i * iOriginalNoOfLogicalRowsPerPage - 1);

                List savebuff = new ArrayList();
                int p = 0;
                for (p = from1Index; p <= to1Index; p++) {
                    Object o1 = rowListAll.get(p);
                    savebuff.add(o1);
                }

                hHiddenPage.put("multirowhiddenpage", new StringBuffer("Multirowhiddenpage").append(i - 1).toString());
                hHiddenPage.put("multirow", new StringBuffer("Multirow").append(i - 1).toString());
                hHiddenPage.put("multirow_hidden_rows", savebuff);
            }
        }
        hMultiRowFields.put("multirow_visible_rows", list_visilble_rows);
        hMultiRowFields.put("multirow_hidden_pages", list_hidden_pages);
        hMultiRowFields.put("multirow_sample_row", sample_row);

        // Static generation replaces every list with Subretain wrappers around the sample row and
        // @ placeholders, so the generated template holds one sample of each part.
        if (template_mode == STATIC_GENERATE) {
            HashMap sampleHiddenRow = new HashMap();
            sampleHiddenRow.put("multirowhiddenpage", "@multirowhiddenpage@");
            sampleHiddenRow.put("multirow", "@multirow@");
            sampleHiddenRow.put("multirow_hidden_rows", new Subretain(sample_row));
            hMultiRowFields.put("multirow_visible_rows", new Subretain(sample_row));
            hMultiRowFields.put("multirow_hidden_pages", new Subretain(sampleHiddenRow));
            hMultiRowFields.put("multirow_sample_row", new Subretain(sample_row));
        }
    }

    /**
     * Rows 0 and 1 keep the field's own sequence. From row 2 on: itemsPerRow (the number of
     * columns) + (row - 2) * currentAuxCol (the number of multirow columns) + base (this column's
     * place among them). Example: 10 columns, 2 multirow columns, the second of them on row 3
     * gives 10 + 1*2 + 2 = 14.
     */
    int getAuxColSeq(int itemsPerRow, int currentAuxCol, int currentDispCol, int base, int fieldSeq) {
        if (currentDispCol <= 1)
            // col 0 or col 1 returns its own column sequence (primary field)
            return fieldSeq;
        else
            return itemsPerRow + (currentDispCol - 2) * currentAuxCol + base;
    }

    /**
     * True only when rich_text is Y in any case; a missing key counts as N.
     */
    boolean isRichText(HashMap fieldInfoHM) {
        String rich_text_val = "N";
        if (fieldInfoHM.get("rich_text") != null) {
            rich_text_val = fieldInfoHM.get("rich_text").toString();
        }
        boolean is_rich_text = false;
        if (rich_text_val.equalsIgnoreCase("Y")) {
            is_rich_text = true;
        }

        Logger.debug("Capturepoint", "isRichText(): " + is_rich_text, null);
        return is_rich_text;
    }

    /**
     * True only when spell_check is Y in any case; a missing key counts as N.
     */
    boolean isSpellCheck(HashMap fieldInfoHM) {
        String spell_check_val = "N";
        if (fieldInfoHM.get("spell_check") != null) {
            spell_check_val = fieldInfoHM.get("spell_check").toString();
        }
        boolean is_spell_check = false;
        if (spell_check_val.equalsIgnoreCase("Y")) {
            is_spell_check = true;
        }

        Logger.debug("Capturepoint", "isSpell(): " + is_spell_check, null);
        return is_spell_check;
    }

    // check to see if any of the field needs spell check. If yes, then need to generate spell check button
    boolean needsSpellCheckAll(HashMap parentHashmap) {
        // The spell-check-all button is needed when at least one spell-checked field is not rich
        // text; an absent or empty list gives false.
        boolean needs_spell = false;
        ArrayList spell_check_list = (ArrayList) parentHashmap.get("spell_check_list");
        if (spell_check_list == null || spell_check_list.size() <= 0)
            return needs_spell;

        for (int i = 0; i < spell_check_list.size(); i++) {

            HashMap h = (HashMap) spell_check_list.get(i);
            String rich_text_val = "N";
            if (h.get("rich_text") != null) {
                rich_text_val = h.get("rich_text").toString();
            }
            if (!rich_text_val.equalsIgnoreCase("Y")) {
                needs_spell = true;
                break;
            }
        }
        return needs_spell;
    }

    void convertRichTextHashMap(HashMap parentHashmap, HashMap rteHashMap, String coord) {
        // The editor size is 9 per size unit and 20 per row, so 3 rows of size 40 give iwidth 360
        // and iheight 60; rows and size must be present in the map.
        int ROWSIZE = 20;
        int COLSIZE = 9;

        int spillover_rows = Dashboardutil.getIntFromString(rteHashMap.get("rows").toString());
        int spillover_cols = Dashboardutil.getIntFromString(rteHashMap.get("size").toString());
        rteHashMap.put("iwidth", "" + (spillover_cols * COLSIZE));
        rteHashMap.put("iheight", "" + (spillover_rows * ROWSIZE));
        String plainVal = "";
        String htmVal = "";
        if (rteHashMap.get("value") != null) {
            plainVal = rteHashMap.get("value").toString();
        }
        if (rteHashMap.get("value_htm") != null) {
            htmVal = rteHashMap.get("value_htm").toString();
        }

        Logger.debug("Capturepoint", "plainVal: " + plainVal + ", htmlVal: " + htmVal, null);
        // A plain value without an HTML copy becomes the HTML value.
        if (plainVal.length() > 0 && htmVal.length() == 0) {
            rteHashMap.put("value_htm", plainVal);
        }
        // set spell check flag
        rteHashMap.put("isspellcheck", "0");
        if (isSpellCheck(rteHashMap)) {
            rteHashMap.put("isspellcheck", "1");
        }
        // remove from field hashmap the hashmap for regular fields
        parentHashmap.remove(coord);

        // put it in the parent hashmap under "rich_text", or "rich_text_lov" for lov fields
        String rte_key = "rich_text";
        // The map moves from its field-type key to rich_text, or to rich_text_lov when that key is
        // lov.
        if (coord.equals("lov"))
            rte_key = "rich_text_lov";
        parentHashmap.put(rte_key, rteHashMap);
    }

    // put another hashmap holding the field name as value with key "isspell"
    void addSpellInHm(HashMap h) {
        HashMap t = new HashMap();
        t.put("name", (h.get("name") != null) ? h.get("name").toString() : "");
        h.put("isspell", t);

    }

    // put value_htm correctly for multirow field
    void putRtfValue(HashMap rteHashmap, HashMap miscHinfoHashmap, String multiCurrentField, int rowIndex) {
        // Takes COL_htm, in lower case, from the saved row at rowIndex - 1; nothing is set when
        // that row does not exist. getQueryResults always puts the inherit list, so it is present
        // here.
        List list = (List) miscHinfoHashmap.get("preload_input_inherit_list");
        String compose_rtf_colname = multiCurrentField.toLowerCase() + "_htm";
        Logger.debug("Capturepoint", "rtfColName: " + compose_rtf_colname + "muti_row_seq: " + rowIndex, null);
        for (int j = 0; j < list.size(); j++) {
            if (j == (rowIndex - 1)) {
                String value_htm = (String) ((Map) list.get(j)).get(compose_rtf_colname);
                Logger.debug("Capturepoint", "value_htm: " + value_htm, null);
                rteHashmap.put("value_htm", value_htm);
                break;
            }
        }
    }

    void setTargetKey(HashMap fieldinfoHashmap) {
        // Ordinary fields get target_key NAME_rtf; multirow fields get null.
        String multiRowParentFlag = fieldinfoHashmap.get("multirow_flag") != null ? fieldinfoHashmap.get("multirow_flag").toString() : "N";
        String coord = fieldinfoHashmap.get("name") != null ? fieldinfoHashmap.get("name").toString() : "";
        if (multiRowParentFlag.equalsIgnoreCase("Y")) {
            fieldinfoHashmap.put("target_key", null);
        } else {
            fieldinfoHashmap.put("target_key", coord + "_rtf");
        }
    }

    /**
     * Collects the names of spell-checked fields that are not rich text, leaving out sample-row
     * names containing _x__, as spell_check_plain.
     */
    void processSpellCheckContent(HashMap parentHashmap) {
        ArrayList spell_check_list = (ArrayList) parentHashmap.get("spell_check_list");
        ArrayList spell_check_plain = new ArrayList();
        if (spell_check_list == null || spell_check_list.size() <= 0) {
            parentHashmap.put("spell_check_plain", spell_check_plain);
            return;
        }

        for (int i = 0; i < spell_check_list.size(); i++) {

            HashMap h = (HashMap) spell_check_list.get(i);
            String spell_check_val = "N";
            if (h.get("spell_check") != null) {
                spell_check_val = h.get("spell_check").toString();
            }
            String rich_text_val = "N";
            if (h.get("rich_text") != null) {
                rich_text_val = h.get("rich_text").toString();
            }
            if (spell_check_val.equalsIgnoreCase("Y") && !rich_text_val.equalsIgnoreCase("Y")) {
                String coord = h.get("name") != null ? h.get("name").toString() : "";
                if (coord.indexOf("_x__") < 0) {
                    HashMap t = new HashMap();
                    t.put("name", coord);
                    spell_check_plain.add(t);
                }
            }
        }
        parentHashmap.put("spell_check_plain", spell_check_plain);

        // When any remain, spell_include carries the JSPELL_HTML_PATH property, empty when unset.
        if (spell_check_plain.size() > 0) {
            String PROP_KEY = "JSPELL_HTML_PATH";
            String jspell_dotnet = Controller.getProperties().getProperty(PROP_KEY, "");
            HashMap t = new HashMap();
            t.put(PROP_KEY, jspell_dotnet);
            parentHashmap.put("spell_include", t);
        }
    }

    void substitute_html_pattern(HashMap htemp, HashMap hsub, HashMap hsub_rs, int cunt, String dev_mode) {
        // Dynamic and offline modes fill three templates (whole field, label, input) into
        // .column<N>, .column_label<N> and .column_field<N>, where N is the ordering sequence, and
        // keep the field map under .column_special<N>. Spell-check and rich-text handling are
        // applied first, except for view-only fields.
        if ((template_mode == DYNAMIC_TEMPLATE) || (template_mode == OFFLINE_GENERATE)) {
            setTargetKey(hsub_rs);
            if (!dev_mode.equalsIgnoreCase("view-only")) {
                if (isSpellCheck(hsub_rs)) {
                    addSpellInHm(hsub_rs);
                }
                if (isRichText(hsub_rs)) {
                    convertRichTextHashMap(hsub, hsub_rs, dev_mode);
                }
            }
            String tmpl = Substitutor.substitute("infolet/push_infolet_fields_template.htm", hsub, false, ((Dispatcher) servlet).getController().getPrivateProperties(), TEMPL_ROOT, userLocale, userTimeZone);
            htemp.put(new StringBuffer(".column").append(cunt).toString(), tmpl);

            tmpl = Substitutor.substitute("infolet/push_infolet_fields_label_template.htm", hsub, ((Dispatcher) servlet).getController().getPrivateProperties());
            htemp.put(new StringBuffer(".column_label").append(cunt).toString(), tmpl);

            tmpl = Substitutor.substitute("infolet/push_infolet_fields_input_template.htm", hsub, false, ((Dispatcher) servlet).getController().getPrivateProperties(), TEMPL_ROOT, userLocale, userTimeZone);
            htemp.put(new StringBuffer(".column_field").append(cunt).toString(), tmpl);

            htemp.put(new StringBuffer(".column_special").append(cunt).toString(), hsub);

        } else if (template_mode == STATIC_TEMPLATE) {
            // Static templates receive only the field map and produce their own markup.
            htemp.put(new StringBuffer(".column_special").append(cunt).toString(), hsub);

        } else if (template_mode == STATIC_GENERATE) {
            // Static generation fills the templates with the field's own type key replaced by
            // Subskip and wraps each result as @.column_specialN(...)@, leaving a placeholder in
            // the generated template.
            HashMap eva_result = new HashMap();
            eva_result.putAll(hsub);

            eva_result.put(dev_mode, new Subskip());

            //for push field templates
            String tmpl = Substitutor.substitute("infolet/push_infolet_fields_template.htm", eva_result, false, ((Dispatcher) servlet).getController().getPrivateProperties(), TEMPL_ROOT, userLocale, userTimeZone);
            tmpl = new StringBuffer("@").append(".column_special").append(cunt).append("(").append(tmpl).append(")@").toString();
            htemp.put(new StringBuffer(".column").append(cunt).toString(), tmpl);

            //for push field labels
            tmpl = Substitutor.substitute("infolet/push_infolet_fields_label_template.htm", eva_result, ((Dispatcher) servlet).getController().getPrivateProperties());
            tmpl = new StringBuffer("@").append(".column_special").append(cunt).append("(").append(tmpl).append(")@").toString();
            htemp.put(new StringBuffer(".column_label").append(cunt).toString(), tmpl);
            //for push field inputs
            tmpl = Substitutor.substitute("infolet/push_infolet_fields_input_template.htm", eva_result, false, ((Dispatcher) servlet).getController().getPrivateProperties(), TEMPL_ROOT, userLocale, userTimeZone);
            tmpl = new StringBuffer("@").append(".column_special").append(cunt).append("(").append(tmpl).append(")@").toString();
            htemp.put(new StringBuffer(".column_field").append(cunt).toString(), tmpl);

            htemp.put(new StringBuffer(".column_special").append(cunt).toString(), new Subskip());
        }
    }

    void substitute_js_and_common(HashMap hSub) {
        // put back the place holders for field update
        if (template_mode == STATIC_GENERATE) {
            // Static generation puts @name@ placeholders back for page-level values and drops the
            // wrapper.
            resubstitutePH(hSub);
            setUseWrapper(false);
        }

        // offline forms
        if (template_mode == OFFLINE_GENERATE) {
            // Offline forms get their offline values and submit section and drop the wrapper.
            resubstituteOfflinePH(hSub);
            setUseWrapper(false);
        }

        // For every mode but STATIC_TEMPLATE the JavaScript part is filled first, then each
        // section of the common template: header, hidden fields, cancel button, and the
        // spell-check button when needsSpellCheckAll; zaplet requests get only header and hidden
        // fields.
        if (template_mode == DYNAMIC_TEMPLATE || template_mode == STATIC_GENERATE || template_mode == OFFLINE_GENERATE) {
            String firstPart = "push_infolet_javascript_template.htm";

            //adding label names
            addLabelNames(hSub);

            //process the spell check list for FIELDIDs for nonrichtext only
            processSpellCheckContent(hSub);

            hSub.put(".javascript", Substitutor.substitute("infolet/" + firstPart, hSub, ((Dispatcher) servlet).getController().getPrivateProperties()));

            // add the cancel button and spell check all button info
            hSub.put("xx_cancel_link", getResource().getString("xx_cancel_link"));
            hSub.put("xx_spell_check_all", getResource().getString("xx_spell_check_all"));
            String secondPart = null;
            String retString = null;
            String currentPart = null;

            String[] wrap_zaplet = { "header_content", "hidden_content", "cancel_button", "spellcheck_button" };
            String[] wrap_zaplet_email = { "header_content", "hidden_content", "cancel_button" };
            String spellFlag = "N";
            spellFlag = hSub.get("spellcheck_flag") != null ? hSub.get("spellcheck_flag").toString() : "N";
            String[] wrap_type;
            if (needsSpellCheckAll(hSub)) {
                wrap_type = wrap_zaplet;
            } else {
                wrap_type = wrap_zaplet_email;
            }

            String[] wrap_zaplet_offline = { "header_content", "hidden_content" };
            if (isRequestFromZapletEmail()) {
                wrap_type = wrap_zaplet_offline;
            }

            // Each section is filled with the page map under the section's name and stored as
            // .<section>.
            secondPart = "push_infolet_common_template.htm";
            for (int i = 0; i < wrap_type.length; i++) {
                currentPart = wrap_type[i];
                HashMap temp = new HashMap();
                temp.put(currentPart, hSub);

                retString = Substitutor.substitute("infolet/" + secondPart, temp, ((Dispatcher) servlet).getController().getPrivateProperties());

                hSub.put(new StringBuffer(".").append(currentPart).toString(), retString);
            }

        }

        else if (template_mode == STATIC_TEMPLATE) {

        }
    }

    void resubstitutePH(HashMap hSub) {
        // Each listed key is replaced by @key@, e.g. #!id becomes "@#!id@", so the generated page
        // keeps placeholders instead of this request's values; reports_full becomes Subskip.
        String[] place_order = { ".normal_submit_page", "SERVLET_URL", "#!name", "#!process", ".#!name", ".referer_submit_page", "refering_page", ".event_manage_tags", "#!id", "#!originator", "#!instance", "#!process", "#!assignment", "", "CHARACTER_SET", "WEBROOT", "IMGROOT", "WEBSERVICES_DESTINATION", ".sysdate", "x_reference_id", "#!instance", "x_instance_id", "#!process", "x_process_id", ".submit", "uniqueid", "multirow_input_available", "no_logical_rows", "no_of_hidden_pages" };
        for (int i = 0; i < place_order.length; i++) {
            hSub.put(place_order[i], new StringBuffer("@").append(place_order[i]).append("@").toString());
        }
        hSub.put("reports_full", new Subskip());
    }

    void resubstituteOfflinePH(HashMap hSub)
    {
        // Offline pages carry the x_offline_action and x_offline_cancel_link parameters and a
        // .submit section filled from the common template's submit part.
        hSub.put("is_offline_form", "true");

        hSub.put("offline_action", getStringParameterValue("x_offline_action", "", 0));

        hSub.put("offline_cancel_link", getStringParameterValue("x_offline_cancel_link", "", 0));

        String currentPart = "submit";
        String secondPart = "push_infolet_common_template.htm";
        HashMap temp = new HashMap();
        temp.put(currentPart, hSub);

        String retString = Substitutor.substitute("infolet/" + secondPart, temp, ((Dispatcher) servlet).getController().getPrivateProperties());
        hSub.put(new StringBuffer(".").append(currentPart).toString(), retString);
    }

    static String getStaticTemplateName(String s) {
        String pre = "";
        String go = null;
        String post = null;
        String flipped = null;
        // Inserts _static before the first dot: form.htm gives form_static.htm and form gives
        // form_static. Only the first two dot-separated parts are kept, so a.b.c gives a_static.b.
        if (s.indexOf(".") == -1) {
            return new StringBuffer().append(s).append("_static").toString();
        }

        StringTokenizer st = new StringTokenizer(s, ".");
        if (st.countTokens() > 0) {
            go = st.nextToken();
            post = st.nextToken();
        }

        flipped = new StringBuffer().append(go).append("_static").append(".").append(post).toString();
        return new StringBuffer().append(pre).append(flipped).toString();
    }

    void put_in_error(HashMap h, int type, String reason) {
        // Clears everything built so far, then fills the not-found page with the flag-dependent
        // tabs, the tag strings, the reason as .err_alert and the admin contact; formTemplate is
        // switched so that page is used.
        h.clear();
        h.put("refering_page", getReferingPage());
        if (type == 1) {
            //full error template

            InfocenterTabs it = new InfocenterTabs();
            it.init(getIntParameterValue("CP_par", -1, 0), getIntParameterValue("CP_infocenid", -1, 0), h, this);
            it.highlight(h, this);
            h.put(".event_manage_tags", event_params(false, false));
            h.put(".inf_tags", event_params(true, false));
            h.put(".form_inf_tags", event_params(true, true));

        } else if (type == 2) {
            h.put("EVT_MNG", "_on");
        } else if (type == 3) {
            InfocenterTabs it = new InfocenterTabs();
            it.init(getIntParameterValue("CP_par", -1, 0), getIntParameterValue("CP_infocenid", -1, 0), h, this);
            it.highlight(h, this);
            h.put(".event_manage_tags", event_params(false, false));
            h.put(".inf_tags", event_params(true, false));
            h.put(".form_inf_tags", event_params(true, true));

        } else if (type == 4) {
            h.put("bare_referer", "Infocenterview");

        }

        h.put(".event_manage_tags", event_params(false, false));
        h.put(".inf_tags", event_params(true, false));
        h.put(".form_inf_tags", event_params(true, true));
        h.put(".err_alert", reason);
        h.put("admin_contact", getResource().getString("admin_contact"));
        formTemplate = "push_infolet_not_found_template.htm";

    }

    void putParaminTemplate(HashMap hParam, HashMap hSub, HashMap inParam, int iCounter, long colID, long colSeqID, long z, int col_seq, int acc_seq, int type_flag, String acc, String field_type) {

        // DEF (a parameter or filter value comes from another field) gives the field a
        // default_flag and hands its input_params to PARAM_INPUTS for put_in_dependencies; a RUN
        // date field gets default_date_flag instead; otherwise both are cleared.
        String flag_h = (String) inParam.get("flagh");

        String flag_def = (String) inParam.get("flagdef");
        if (flag_def != null && flag_def.equals("DEF")) {
            hSub.put("PARAM_INPUTS", (List) inParam.get("input_params"));
            HashMap hFlagDef = new HashMap();
            hParam.put("default_flag", hFlagDef);
            hFlagDef.put("col_seq", "" + iCounter);

        } else if (flag_h != null && flag_h.equals("RUN") && "date-field".equals(field_type)) {
            hSub.put("PARAM_INPUTS", null);
            hParam.put("default_flag", null);
            HashMap hFlagDef = new HashMap();
            hParam.put("default_date_flag", hFlagDef);
            hFlagDef.put("col_seq", "" + iCounter);

        } else {
            hSub.put("PARAM_INPUTS", null);
            hParam.put("default_flag", null);
        }
        List savebuff = new ArrayList();
        // Only indices 1 to 4 go to the session, as STORED_COLUMN_SEQUENCE, TYPE_FLAG, PROCESS and
        // DISPLAY_COLUMN_SEQUENCE, each keyed with the reference id and _OBJ<seq>.
        savebuff.add("" + colSeqID);
        savebuff.add("" + col_seq);
        savebuff.add("" + type_flag);
        savebuff.add("" + z);
        savebuff.add("" + acc_seq);

        getSession().putValue(new StringBuffer("STORED_COLUMN_SEQUENCE").append(acc).append("_OBJ").append(iCounter).toString(), savebuff.get(1));
        getSession().putValue(new StringBuffer("TYPE_FLAG").append(acc).append("_OBJ").append(iCounter).toString(), savebuff.get(2));
        getSession().putValue(new StringBuffer("PROCESS").append(acc).append("_OBJ").append(iCounter).toString(), savebuff.get(3));
        getSession().putValue(new StringBuffer("DISPLAY_COLUMN_SEQUENCE").append(acc).append("_OBJ").append(iCounter).toString(), savebuff.get(4));

    }

     private long createId(final Connection connection, boolean isInstanceId)
	{
		// true picks SI_PROCESS_INSTANCE_ID_S and false SI_METRIC_RESULTS_S; the sequence
		// expression is handed to SQLHelper.getInstanceId.
		String sql = null;
		if(isInstanceId)
		{
			sql = "SI_PROCESS_INSTANCE_ID_S.NEXTVAL";
		} else
		{
			sql = "SI_METRIC_RESULTS_S.NEXTVAL" ;
		}
		return SQLHelper.getInstanceId(connection, sql);
	}
     /**
      * getColumnData
      * Gives the infolet inputs for a particular column of the infolet, for a particular process and sequence.
      * The preloaded default list decides the result column and run mode of the column.
      * flagh holds the "flagh" entry ("RUN" fetches the results) and the "flagdef" entry ("DEF" stores the parameters in the session).
      * Based on the run mode the infolet is run before its results are read.
      */
    public List getColumnData(final Connection connection, long metricId, String processInstanceId,String lineage, long instanceId, 
    							long processId, int runMode, long sourceId, int sequence, int real_column_sequence, 
    							HashMap flagh, boolean flagdef, boolean verbose, String x_explorer_type, boolean mapflag, 
    							HashMap storage_hash, final String defaultSortColumn, boolean is_new_method, 
    							final int multirow_sequence , final String multirow_val) throws Exception
    {
    	// Callers pass the stored column sequence as processInstanceId, the display sequence as
    	// lineage, the first-multirow-row flag as flagdef, the date-field flag as verbose, the
    	// reference id as x_explorer_type, queryResults as storage_hash, the multirow flag as
    	// is_new_method, the row as multirow_sequence and a saved value to narrow on as
    	// multirow_val.
    	List resultList = new ArrayList();
    	String metricResultColname = null;
    	String createdForDropdown = null;
    	String table = null;
    	String whereClause = null;
    	boolean archiveMerge = false;
    	boolean archiveVersion = false;
    	// Without mapflag the DEFAULT source row gives both value and label column; with it
    	// INPUT_STORED gives the value column and INPUT_DISPLAY the label column. The run mode and
    	// archive flag (M or V) come from the row that set the value column.
    	List inputColumns1 = (List)storage_hash.get("preload_input_default_list");
    	for (int i = 0; i < inputColumns1.size(); i ++)
    	{
    		Map defaultMap = (Map)inputColumns1.get(i);
    		  String column_sequence = (String)defaultMap.get("column_sequence");
    		  String nam = (String)defaultMap.get("nam");
    		  if (column_sequence.equals("" + real_column_sequence))
    		  {
    			  if (mapflag == false)
    			  {
    				  if (nam.equals("DEFAULT"))
    				  {
			    		  metricResultColname = (String)defaultMap.get("result_column_name");
			    		  createdForDropdown = (String)defaultMap.get("result_column_name");
	    				  table = (String)defaultMap.get("column_type");
	    				  String no_charset = (String)defaultMap.get("column_type");
	    				  resultList.add(defaultMap.get("metric_run_mode"));
	    				  archiveMerge = ("M".equalsIgnoreCase((String)defaultMap.get("archive_flag")))?true:false;
    					  archiveVersion = ("V".equalsIgnoreCase((String)defaultMap.get("archive_flag")))?true:false;
    				  }
    			  } else
    			  {
    				  if (nam.equals("INPUT_STORED"))
    				  {
	    				  metricResultColname = (String)defaultMap.get("result_column_name");
	    				  table = (String)defaultMap.get("column_type");
	    				  resultList.add(defaultMap.get("metric_run_mode"));
	    				  archiveMerge = ("M".equalsIgnoreCase((String)defaultMap.get("archive_flag")))?true:false;
    					  archiveVersion = ("V".equalsIgnoreCase((String)defaultMap.get("archive_flag")))?true:false;
    				  }
    				  else if (nam.equals("INPUT_DISPLAY"))
    				  {
    					  createdForDropdown = (String)defaultMap.get("result_column_name");
	    				  String no_charset = (String)defaultMap.get("column_type");
    				  }
    				  
    			  }
    		  }
    	}
    	
    	// No matching source row gives an empty list and a warning.
    	if (metricResultColname == null)
    	{
    		Logger.warning("Capturepoint", "No result column names for " + metricId + " for sequence =" + real_column_sequence, null);
    		return new ArrayList();
    	}
    	boolean runMode1 = false;
    	boolean runModeAll = false;
    	boolean runMode2 = false;
    	try
    	{
	    	String arrRunMode = (String)resultList.get(0); 
			runMode1 = "1".equals(arrRunMode);
			runModeAll = "3".equals(arrRunMode);
			runMode2 = "2".equals(arrRunMode);
			// get inputs or prompt
			List inputs = null;
			// Fills flagh with the run, definition and dependency flags and returns the parameter
			// values, or null when the column has no parameters.
			Object[] input_params = getParameters(connection, processId, metricId, sourceId, sequence, real_column_sequence, flagh, flagdef, multirow_sequence, mapflag, storage_hash);
			List array_for_dd = getFilterExpressions(connection, processId, metricId, sourceId, sequence, real_column_sequence, flagh, flagdef, multirow_sequence, mapflag, storage_hash);
			String query_append = "";
			// A saved value narrows the source query to its row: number columns (type 3) compare
			// with the value rewritten by BigDecimal, text columns (type 1) with the quoted value
			// with quotes doubled, e.g. O'Hara gives AND COL='O''Hara', and "is NULL" appends an
			// IS NULL test. Other types add nothing; a non-numeric value on a number column ends
			// in the generic exception.
			if  ( multirow_val != null && ! "is NULL".equals(multirow_val))
			{
				if ("3".equalsIgnoreCase(table) ) // number column types dont need quotes
				{
					query_append = " AND " + metricResultColname + "=" + toNumberLiteral(multirow_val) + "";
				}
				else if ("1".equalsIgnoreCase(table) )
				{
					query_append = " AND " + metricResultColname + "='" + multirow_val.replace("'", "''") + "'";
				}				
			}
			else if ("is NULL".equals(multirow_val))
			{
				query_append = " AND " + metricResultColname + " " + multirow_val;
			}
			// With mapflag the filter list, and for DEF columns the parameters, are kept in the
			// session under FILTER_LIST and PARAM keys.
			if (mapflag == true)
			{
				getSession().putValue("FILTER_LIST" + x_explorer_type + "_OBJ" + sequence, array_for_dd);
			}
			String flagh1 = (String)flagh.get("flagh");
			String flagdef1 = (String)flagh.get("flagdef");
			if (flagdef1 != null && flagdef1.equals("DEF") && mapflag == true && input_params != null)
			{
				getSession().putValue("PARAM" + x_explorer_type + "_OBJ" + sequence, input_params);
			}
			// Only RUN fetches; NO_RUN, set when a parameter from another field is still empty,
			// gives an empty list.
			if (flagh1 != null && flagh1.equals("RUN"))
	    	{
					Logger.debug("Capturepoint", "Getting from result table for" + metricId + " for sequence =" + sequence + " using instance id=" + instanceId + " and process_id= " + processId, null);
					// runMode is the column's input type; 0 gives nothing.
					if (runMode == 0)
					{
						return new ArrayList();
					}
					long runnerId = 0;
					// Run mode 1 reuses the runner id cached for this metric and parameter set;
					// otherwise a new result id is made, the source is run unless it merges or
					// versions archives, and the id is cached under its runnerKey.
					if (runMode1)
					{
						runnerId = compare_runner(storage_hash, metricId, input_params, array_for_dd);
						if (runnerId == -1)
						{
							  runnerId = createId(connection, false);
							  if ( ! archiveMerge && ! archiveVersion)
							  {
									// infolet merge or archive when adding row will not execute at this stage
								  InfoletRunner.run(connection, metricId, runnerId, processId, -1, input_params, null, 
										  		true, Controller.getThis(), null, false, null, false);
							  }
							put_in_storage(storage_hash, metricId, input_params, array_for_dd, runnerId);
						}
						// INSTANCE keys record the runner id, or -1 in other modes; multirow rows
						// also get a per-row key with the zero-based row.
						if (mapflag == true)
						{
							getSession().putValue("INSTANCE" + x_explorer_type + "_OBJ" + sequence, runnerId + "");
							if (is_new_method && multirow_sequence > 0)
							{
								getSession().putValue("INSTANCE" + x_explorer_type + "_OBJ" + real_column_sequence + "_ROW" + (multirow_sequence-1), runnerId + "");
							}
						}
					} else
					{
						if (mapflag == true)
						{
							getSession().putValue("INSTANCE" + x_explorer_type + "_OBJ" + sequence, "-1" );
							if (is_new_method && multirow_sequence > 0)
							{
								getSession().putValue("INSTANCE" + x_explorer_type + "_OBJ" + sequence + "_ROW" + (multirow_sequence -1), "-1");
							}
						}
					}
					// Which results are read: mode 1 the runner id within the process; mode 2 the
					// latest instance of the process for a PUSH_INFOLET column and the latest
					// overall for an INFOLET column; mode 3 the latest of the process.
					if (runMode1)
					{
						inputs = getInfoletResult(connection, metricId, array_for_dd, runnerId, processId, metricResultColname, createdForDropdown, 
						verbose, sequence, x_explorer_type, mapflag, storage_hash, true, defaultSortColumn, is_new_method, multirow_sequence, query_append, archiveVersion);
					}
					else if (runMode == 1 && runMode2)
					{
						inputs = getInfoletResult(connection, metricId, array_for_dd, -1, processId, metricResultColname, createdForDropdown, 
						verbose, sequence, x_explorer_type, mapflag, storage_hash, true, defaultSortColumn, is_new_method, multirow_sequence, query_append, archiveVersion);
					}
					else if (runMode == 3 && runMode2)
					{
						inputs = getInfoletResult(connection, metricId, array_for_dd, -1, -1, metricResultColname, createdForDropdown, 
						verbose, sequence, x_explorer_type, mapflag, storage_hash, true, defaultSortColumn, is_new_method, multirow_sequence, query_append, archiveVersion);
					}
					else if (runModeAll)
					{
						inputs = getInfoletResult(connection, metricId, array_for_dd, -1, processId, metricResultColname, createdForDropdown, 
						verbose, sequence, x_explorer_type, mapflag, storage_hash, true, defaultSortColumn, is_new_method, multirow_sequence, query_append, archiveVersion);
					}
					// An empty mode-2 read is retried without the result cache, across all
					// processes for a PUSH_INFOLET column and within the process otherwise.
					if  (inputs.size() == 0 && runMode2)
					{
						Logger.debug("Capturepoint", "Infolet runner for " + metricId + " processing." , null);
						// run for result DB again
						if (runMode == 1)
							return getInfoletResult(connection, metricId, array_for_dd, -1, -1, metricResultColname, createdForDropdown, 
							verbose, sequence, x_explorer_type, mapflag, storage_hash, false, defaultSortColumn, is_new_method, multirow_sequence, query_append, archiveVersion);
						else
							return getInfoletResult(connection, metricId, array_for_dd, -1, processId, metricResultColname, createdForDropdown, 
							verbose, sequence, x_explorer_type, mapflag, storage_hash, false, defaultSortColumn, is_new_method, multirow_sequence, query_append, archiveVersion);
					}
				} else
					return new ArrayList();
				Logger.debug("Capturepoint", "Got from result table and returning for sequence =" + sequence , null);
				return inputs;
			} catch (Exception e)
				{
					Logger.error("Capturepoint", "An exception happened in infolet " + metricId + " processing." , e);
		    		throw new Exception("An error happened in processing infolet.");
				}
    }
    
    /**
     * Finds the result column of the default input whose metric column is the multirow sort column.
     * @param storage_hash
     * @param input_columns
     * @param input_columns1
     * @return
     */
    public String getMultirowDefaultSortColumn(HashMap storage_hash, List input_columns, int[] input_columns1)
    {
    	 // The last form column whose result name equals N_MULTIROW_SORT_COLUMN wins; its DEFAULT
    	 // source row then gives the result column, with instance_rec_num when either lookup finds
    	 // nothing. The column list is indexed by sequence minus one as in producePageData.
    	 int real_column_sequence = 0;
    	 for (int i = 0; i < input_columns1.length; i ++)
    	 {
    		 int index = -1;
    		 index = input_columns1[i];
    		 Map defaultMap = (Map)input_columns.get(index-1);
    		 int column_sequence2 = toInt((String)defaultMap.get("COLUMN_SEQUENCE"));
    		 if (N_MULTIROW_SORT_COLUMN.equals(defaultMap.get("RESULT_COLUMN_NAME")))
    		 {
    			 real_column_sequence = column_sequence2;
    		 }
    	 }
    	List inputColumns1 = (List)storage_hash.get("preload_input_default_list");
    	String multirow_sort_colum = "instance_rec_num";
    	for (int i = 0; i < inputColumns1.size(); i ++)
    	{
    		  String column_sequence = (String)((Map)inputColumns1.get(i)).get("column_sequence");
    		  String nam = (String)((Map)inputColumns1.get(i)).get("nam");
    		  if (column_sequence.equals("" + real_column_sequence) && nam.equals("DEFAULT"))
    		  {
    			  multirow_sort_colum =  (String)((Map)inputColumns1.get(i)).get("result_column_name");
    		  }
    	}
    	 return multirow_sort_colum;
    }
    
    public boolean getUrlFlag(int metric_seq)
    {
    	// True when the request carries x_v followed by the column sequence.
    	String x_v1 = getStringParameterValue("x_v" + metric_seq, null, 0);
        if (x_v1 != null)
        return true;
        else
        return false;
    }
    
    
    public List getUrlResult(int row, boolean mapflag)
    {
    	List url_result = new ArrayList();
    	// Returns the x_v<seq> value as a one-entry list, or its parsed Date when the flag named
    	// mapflag (the date-field flag) is set; an unparsable date or an absent parameter gives an
    	// empty list.
    	String x_v1 = getStringParameterValue("x_v" + row, null, 0);
        if (x_v1 != null)
        {
        	if (mapflag)
        	{
        		Date url_date = getDate(x_v1);
        		if (url_date != null)
        			url_result.add(url_date);
        	}
        	else
        		url_result.add(x_v1);
        }
        return url_result;
    }
    
    public static void put_in_dependencies(HashMap storage_hash)
    {
    	// From the PARAM_INPUTS entries gathered in PARAM_COLUMN, records which columns each
    	// dependent column reads (input_list) and which columns share the same source and inputs
    	// (output_list). Arrays are indexed by column sequence 1..real_no_of_columns, so every
    	// index and col_seq must lie in that range.
    	int column_c = toInt((String)storage_hash.get("real_no_of_columns"));
    	List[] ArrayForDependency = new List[column_c+1];
        int[] dep_indicator = new int[column_c+1];
        List[] dep_cols = new List[column_c+1];
        List[] dep_out_cols = new List[column_c+1];
        int[] linkToWhichSource = new int[column_c+1];
        int[][] matrix = new int[column_c+1][column_c+1];
        int[][] matrix1 = new int[column_c+1][column_c+1];
        for (int i = 1; i < column_c+1; i ++)
        {
        	dep_indicator[i] = 0;
        	linkToWhichSource[i] = 0;
            dep_cols[i] = new ArrayList();
            dep_out_cols[i] = new ArrayList();
        }
        for (int i = 1; i < column_c+1; i ++)
        {
        	for (int j = 1; j < column_c+1; j ++)
        	{
        		matrix[i][j] = 0;
        		matrix1[i][j] = 0;
        	}
        }
        List input_params_results1 = (List)storage_hash.get("PARAM_COLUMN");
        if (input_params_results1 != null)
        {
	        // this can be taken care in createUI itself
	        for (int i = 0; i < input_params_results1.size(); i++)
	        {
	        	// Each entry says column index reads column col_seq as parameter par_seq from
	        	// source source_id; the parameter number is kept in matrix1.
	        	HashMap take_map = (HashMap)input_params_results1.get(i);
	        	List results = (List)take_map.get("PARAM_INPUTS");
	        	if (results != null)
	        	for (int z = 0; z < results.size(); z++)
	        	{
	        		HashMap value_map = (HashMap)results.get(z);
	        		String col_seq = (String)value_map.get("index");
	        		String par_seq = (String)value_map.get("par_seq");
	        		String real_column_sequence = (String)value_map.get("col_seq");
		    	    String scr = (String)value_map.get("source_id");
	        		dep_indicator[toInt(col_seq)] = 1;
	        		matrix[toInt(col_seq)][toInt(real_column_sequence)] = 1;
	        		matrix1[toInt(col_seq)][toInt(real_column_sequence)] = toInt(par_seq);
	        		linkToWhichSource[toInt(col_seq)] = toInt(scr);
	        	}
	        }
        }
        if (input_params_results1 != null)
        	for (int i = 0; i < input_params_results1.size(); i++)
	        {
	        	HashMap take_map = (HashMap)input_params_results1.get(i);
	        	List results = (List)take_map.get("PARAM_INPUTS");
	        	if (results != null)
	        	for (int z = 0; z < results.size(); z++)
	        	{
	        		HashMap value_map = (HashMap)results.get(z);
	        		String col_seq = (String)value_map.get("index");
		    	    String par_seq = (String)value_map.get("par_seq");
		    	    String real_column_sequence = (String)value_map.get("col_seq");
		    	    String scr = (String)value_map.get("source_id");
		    	    Logger.info("Capturepoint", "removing maxcolumn:" + col_seq, null);
		    	}
	        }
        // For each dependent column, lists the columns it reads in sequence order, and the same as
        // "col,par" strings for comparison.
        for (int i = 1; i < column_c+1; i++)
        {
        	if (dep_indicator[i] == 1)
        	{
        		int input_col = i;
	        	int output_col = i;
	        	ArrayForDependency[input_col] = new ArrayList();
	        	int scr_id = linkToWhichSource[output_col];
        		for (int calc_seq = 1; calc_seq < column_c+1; calc_seq ++)
        		{
        			int cols_needed = calc_seq;
        			if (matrix[input_col][cols_needed] == 1)
        			{
        				dep_cols[output_col].add("" + (cols_needed));
        			    int par_seq_here = matrix1[input_col][cols_needed];
        			    ArrayForDependency[input_col].add("" + (cols_needed)+","+par_seq_here);
        			}
        		}
        	}
        }
        // Merges dependent columns with the same source and the same input set: the later one
        // joins the earlier one's output list and stops counting as its own set. Example: columns
        // 4 and 6 both read column 2 as parameter 1 from source 30, so the output list of 4 holds
        // 4 and 6.
        for (int i = 1; i < column_c+1; i++)
        {
        	// columns with the same source and the same inputs are merged into one dependency
        	if (dep_indicator[i] == 1)
        	{
        		dep_out_cols[i].add("" + (i));
        		for (int j = 1; j < column_c+1; j++)
        		{
        			if (dep_indicator[j] == 1 && i != j)
        			{
        				boolean result = compareInput(ArrayForDependency[i], ArrayForDependency[j]);
        				if (linkToWhichSource[i] == linkToWhichSource[j] && result)
        				{
        					dep_out_cols[i].add("" + (j));
        					dep_indicator[j] = 0;
        				}
        			}
        		}
        	}
       }
       // One entry per remaining set, numbered from 0; DEPENDENCY_ARRAY holds dependency_list as
       // "dep_set0,dep_set1,..." and is set only when there is at least one set.
       List dep_list = new ArrayList();
       storage_hash.put("DEPENDENCIES",dep_list);
       int counter = 0;
       String set_seq = "";
       String sep = "";
       for (int i = 1; i < column_c+1; i ++)
       {
       	if (dep_indicator[i] == 1)
       	{
       		List sources = new ArrayList(); sources.add("" + linkToWhichSource[i]);
       	    HashMap dep_map = new HashMap();
       	    dep_map.put("input_size","" + dep_cols[i].size());
       	    dep_map.put("dep_index","" + counter);
       	    dep_map.put("output_size","" + dep_out_cols[i].size());
       	    dep_map.put("source_id","" + linkToWhichSource[i]);
       	    dep_map.put("input_list", getDepList(2, counter, dep_cols[i]));
       	    dep_map.put("output_list", getDepList(0, counter, dep_out_cols[i]));
       	    set_seq += sep + "dep_set" + counter;
       	    sep = ",";
       		dep_list.add(dep_map);
       		counter ++;
       	}
       }
       HashMap map = new HashMap();
       if (dep_list.size() > 0)
       {
       	storage_hash.put("DEPENDENCY_ARRAY", map);
       	map.put("dependency_list", set_seq);
       }
    }
       
     public static List getDepList(int type, int dep_index, List source_list)
     {
    	 // One map per item with the set index, position and type; put_in_dependencies uses type 2
    	 // for inputs and 0 for outputs.
    	 List dep_list = new ArrayList();
    	 for (int i = 0; i < source_list.size(); i ++)
    	 {
    		 HashMap dep_map = new HashMap();
    		 dep_map.put("dep_index", "" + dep_index);
    		 dep_map.put("arr_index", "" + i);
    		 dep_map.put("type_index", "" + type);
    		 dep_map.put("value", "" + (String)source_list.get(i));
    		 dep_list.add(dep_map);
    	 }
    	 return dep_list;
     }
    
    public static boolean compareInput(List input_columns, List columns) 
    {
    	// Same size and each element of one found in the other, so order is ignored: [1,2] and
    	// [2,1] match, and so do [1,1,2] and [1,2,2].
    	if (input_columns.size() != columns.size())
    	{
    		return false;
    	}
    	for (int i = 0; i < input_columns.size(); i ++)
    	{
    		if (columns.contains(input_columns.get(i)) && input_columns.contains(columns.get(i)))
    		{
    		} else
    		{
    			return false;
    		}
    	}
    	return true;
    }
    
    public static void put_in_storage(HashMap storage_hash, long metricId, Object[] _object, List array_for_dd, long server_id)
    {
    	// Stores the runner id as text under the metric's runnerKey, where compare_runner finds it
    	// on later columns of the same page.
    	storage_hash.put(runnerKey(metricId, _object), "" + server_id);
    }
    
    /**
     * The runner cache key shared by put_in_storage and compare_runner: the metric id and '|',
     * followed by every non-null, non-empty input in order, each after its length. For example,
     * metric 12 with inputs {"A", null, "B"} gives "12|1:A1:B". The filter list never changes
     * the key.
     */
    private static String runnerKey(long metricId, Object[] _object)
    {
    	String input_part = "";
	    if (_object != null)
		{
			for (int i = 0; i < _object.length; i ++)
			{
				String partial_input = (String)_object[i];
				if (partial_input != null && ! "".equals(partial_input))
					input_part += partial_input.length() + ":" + partial_input;
			}
		}
    	return metricId + "|" + input_part;
    }
    
    public long compare_runner(HashMap storage_hash, long metricId, Object[] _object, List array_for_dd)
	{
    	// -1 when nothing was cached, since parseL turns null into -1.
    	String result = (String)storage_hash.get(runnerKey(metricId, _object));
    	return parseL(result);
	}
    
    static boolean check_storage(String query, HashMap storage_hash)
    {
    	// A key holding null counts as absent.
    	if (storage_hash.get(query) == null)
    		return false;
    	else
    		return true;
    }
    
    static List retrieve_storage(String query, HashMap storage_hash)
    {
    	return (List)storage_hash.get(query);
    }
    
    public static void push_storage(String query, List nodes, HashMap storage_hash)
    {
	   // Stores a shallow copy, so later changes to the list passed in do not reach the cache
	   // while the row maps stay shared; nodes must be an ArrayList.
	   storage_hash.put(query, (List)((ArrayList)nodes).clone());
    }
    
    private static String toNumberLiteral(String value)
    {
    	// Trims and rewrites the text through BigDecimal, so only a number comes out: " 7.50 "
    	// gives 7.50 and 1e3 gives 1E+3; anything else throws NumberFormatException.
    	return new BigDecimal(value.trim()).toString();
    }
    
    public static long parseL(String result)
    {
    	// -1 for null or non-numeric text.
    	long instance_id = -1;
    	try {
    	instance_id = Long.parseLong(result);
    	} catch (NumberFormatException e) {instance_id = -1;}
    	return instance_id;
    }
    
    public static String getResultcolumn(final Connection conn, long metric_id, int column_id)
	{
		try
		{
			final StringBuffer sb = new StringBuffer();
			// Column 0 stands for PROCESS_INSTANCE_ID; otherwise the first matching result column,
			// or null when none.
			if (column_id == 0)
			{
				return "PROCESS_INSTANCE_ID";
			} 
			String query = "SELECT RESULT_COLUMN_NAME FROM SI_METRIC_COLUMNS WHERE METRIC_ID = " + metric_id + " AND COLUMN_SEQUENCE IN " + column_id;
			Logger.info("Capturepoint","DB Access for result column name" + query, null);
			SQLHelper.executeQuery(conn, query, new ResultHandler()
			{
				public void handle(ResultSet rs) throws SQLException
				{
					if(rs.next())
				   	{
						sb.append(rs.getString(1));
				   	}
				}
			});
			if (sb.length() == 0)
				return null;
		    return sb.toString();
		} catch (Throwable t)
		{
			throw rethrow$(t);
		}
	}
    
	public static void put_in_tool_tip(HashMap map, PropertyResourceBundle prompt_prop, String metric_ID)
	{
		// No bundle, no entry or an empty entry adds nothing; otherwise x_bundle becomes a
		// one-element list holding x_tool_tip.
		if (prompt_prop == null) return;
		String Value = null;
		  try
		  {
		     Value = prompt_prop.getString(metric_ID);
		  } catch (MissingResourceException e){ Value = null; }
		  if (Value == null || "".equals(Value)) return;
		  try
		{
			List map_vector = new ArrayList();
		    HashMap inputs = new HashMap();
		    inputs.put("x_tool_tip", Value);
		    map.put("x_bundle", map_vector);
		    map_vector.add(inputs);
		} catch (Exception e)
		{
	    	map.put("x_bundle", null);
		}
	}
    
    public String getFormPropertyFromFile(PropertyResourceBundle prompt_prop, String in_text)
    {
    	// null for no bundle, a missing key or an empty value.
    	if (prompt_prop == null) return null;
		String Value = null;
		  try
		  {
		     Value = prompt_prop.getString(in_text);
		  } catch (MissingResourceException e){ Value = null; }
		  if (Value == null || "".equals(Value)) return null;
		  return Value;
    }
    
    public String getResourceProperty(String propertyString, String propertyKey2)
	{
	    // Only the first ';'-separated part is read, split at '*' into key and value, and the
	    // value is returned when the key matches ignoring case. Example: "TIMESTAMP*no;X*1" with
	    // TIMESTAMP gives "no", but "X*1;TIMESTAMP*no" gives null.
	    if (propertyString == null)
	        return null;
	    String propertyValue2 = null;
	    StringTokenizer token1 = new StringTokenizer(propertyString, ";");
	    if (token1.countTokens() > 0)
	    {
	        String temp1 = token1.nextToken();
	        StringTokenizer token2 = new StringTokenizer(temp1, "*");
	        if (token2.countTokens() > 0)
	        {
	            String propertyKey1 = token2.nextToken();
	            if (token2.countTokens() > 0)
	            {
	                String propertyValue1 = token2.nextToken();
	                if (propertyKey2.equalsIgnoreCase(propertyKey1))
	                {
	                     propertyValue2 = propertyValue1;
	                }
	            }
	        }
	    }
	    return propertyValue2;
	}

  //Build a select object for the flow.
  public static List addSelect(List list, HashMap field, HashMap map, int i, int j, boolean flag,String default_label) {
    //Create a new List object
    List resultList = new ArrayList();
    //disable the field when the list is empty or holds only one row with a null value
    if (!(((list.size()==1) && (((Map) list.get(0)).get("value")==null)) || (list.size()==0)))  
		field.put("disabled","");
	else
		field.put("disabled", "disabled");
	// The list starts with an entry of empty value and the given label. The field is marked
	// disabled when there are no options or only one with a null value.
	HashMap defaultValue = new HashMap();
	defaultValue.put("value", "");
	defaultValue.put("label", default_label);
	resultList.add(defaultValue);
	// A single non-null option is selected and stored as the field's value through putInStorage,
	// so dependent columns see it.
	for (int k = 0; k < list.size(); k++) { //Add each item in the select
    		Map option = (Map) list.get(k);
    		//if only one (non empty) option, auto select it
    		if((list.size()==1) && option.get("value") != null) {
    			option.put("selected", "selected");
    			putInStorage(j, map, i, flag, (String) option.get("value"));
          	}
          	resultList.add(option);
          }
          return resultList;
      }

      //Build a attach object for the flow.
      public static List addAttach(List list) {
        //Create a new List object
        List resultList = new ArrayList();

        //Add No Attachment default in to attach object.
        Map defaultMap = new HashMap();
        // The no-attachments entry (value *) comes first, followed by the given entries; a null
        // list gives just that entry.
        defaultMap.put("value", "*");
        defaultMap.put("label", "---No Attachments---");
        resultList.add(defaultMap);

        //Add each item in the   attach
        if (list != null) {
          for (int i = 0; i < list.size(); i++) {
            resultList.add(list.get(i));
          }
          return resultList;
        }
        else
          return resultList;
      }

      public static void doforattach(HashMap k) {
        // Sets values_list to only the no-attachments entry.
        List resultList = new ArrayList();

        //Add No Attachment default in to attach object.
        Map defaultMap = new HashMap();
        defaultMap.put("value", "*");
        defaultMap.put("label", "---No Attachments---");
        resultList.add(defaultMap);

        k.put("values_list", resultList);
      }

      public static List put_match_value(List list, String s, String s1, int i, boolean isCaptureChangeForm) {
        //if s1 is not pick-list and s is null
          // return list
        //insert a new object based on s1,s

        List resultList = new ArrayList();
        // Without a value, only a pick-list goes on; other types get the list back unchanged.
        if (!((s1 == "pick-list") || (s != null)))
          return list;

        // Text, area, hidden or an empty list give a single entry holding the value.
        if ((list == null) || (list.size() < 1) || (s1 == "text") || (s1 == "area") || (s1 == "hidden")) {
          Map map = new HashMap();
          map.put("value", s);

          resultList.add(map);
          return resultList;
        }
        // View-only values are matched like an LOV, giving value and label.
        if (s1 == "view-only")
          return put_match_lov(list, s, i);

        //if found an value with DB value
        boolean flag = false;

        //Add each item in the select
        for (int j = 0; j < list.size(); j++) {
          Map map1 = (Map) list.get(j);
          //make the payload value selected
          if ((s != null) && s.equalsIgnoreCase((String) map1.get("value"))) {
            map1.put("selected", "selected");
            flag = true;
          }
          else
            map1.put("selected", "");
          resultList.add(map1);
        }

        // add the db value to the resultList when no option has the same 'value'
        if ((!isCaptureChangeForm) && ((!flag))) {
          Map map2 = new HashMap();
          map2.put("value", s);
          map2.put("label", s);

          //since no option selected ,it's a new value, so make it selected.
          map2.put("selected", "selected");
          resultList.add(map2);
        }

        return resultList;
      }

      //put date to parameter list
      public static List put_match_date(List list, Date datevalue) {
        List resultList = new ArrayList();

        // A null date returns the list as given; otherwise a one-element list holding the date.
        if (datevalue == null) {
          return list;
        }

        resultList.add(datevalue);

        return resultList;
      }


      public static List put_match_lov(List list, String value, int fieldType) {

        List resultList = new ArrayList();
        String label = "";
        String matchedValue = "";

        Map map = null;

        // null for a null value or an empty list; otherwise one entry whose value is as given and
        // whose label is built from the matching options' labels.
        if (value == null) {
          return null;
        }

        if ((list == null) || (list.size() == 0))
          return null;

        List selectedValues = null;

        // For MLOV the value is split on the thread's delimiter and the matched labels joined with
        // it: "A,C" against A to Alpha and C to Gamma gives label "Alpha,Gamma". With no match the
        // label stays empty.
        if (fieldType == MLOV) //multi select LOV
          selectedValues = getMatchValuesList(value);
        else {
          selectedValues = new ArrayList(1);
          selectedValues.add(value);
        }

        if ((selectedValues == null) || (selectedValues.size() <= 0)) {
          label = value;

        }
        else {
          for (int j = 0; j < selectedValues.size(); j++) {
            String selectedValue = (String) selectedValues.get(j);
            String lastMatchedValue = "";
            for (int k = 0; k < list.size(); k++) {
              Map map1 = (Map) list.get(k);
              //collect the label of the matching value
              if ((selectedValue != null) && selectedValue.equals(map1.get("value"))) {
                String currentLabel = (String) map1.get("label");
                matchedValue = (String) map1.get("value");
                if (!lastMatchedValue.equals(matchedValue))
                  label += currentLabel;
                else
                  label = currentLabel;
                lastMatchedValue = matchedValue;
                if (j != (selectedValues.size() - 1))
                  label += threadLovDelimiter();
              }
            }
          }
        }

        map = new HashMap();
        map.put("label", label);
        map.put("value", value);
        resultList.add(map);
        return resultList;
      }

      public static List getMatchValuesList(String delimitatedStringValues) {
        // null for null or empty text; otherwise the parts between delimiter characters, with
        // empty parts dropped as StringTokenizer does and each character of the delimiter acting
        // on its own.
        if ((delimitatedStringValues == null) || delimitatedStringValues.equals(""))
          return null;
        List returnList = new ArrayList();
        StringTokenizer stringTokenizer = new StringTokenizer(delimitatedStringValues, threadLovDelimiter());
        while (stringTokenizer.hasMoreTokens()) {
          returnList.add(stringTokenizer.nextToken());
        }
        return returnList;
      }

      public List getPushInfoletResult(Connection conn, long infolet_metric_id, long instance_id, long p_process_instance_id,
                                       String dept_name, boolean iseditdatefield,String order_by_str,boolean isrtf) {
       // Reads the source metric's view for the given process, from the given instance or, when
       // none (-1 becomes 0), the latest one, ordered by order_by_str.
       try {
        String query = "";
        final List result = new ArrayList();
        final boolean _isRtfCol=isrtf;
        if(instance_id==-1)
          instance_id=0;

        // Asking for PROCESS_INSTANCE_ID returns the process id itself as a plain string, with no
        // query.
        if(dept_name.indexOf("PROCESS_INSTANCE_ID")!=-1){
          result.add(p_process_instance_id+"");
          return result;
        }

        // Rows come back as maps with value (a CLOB read whole) and, for rich text, value_htm from
        // the second column, falling back to value; date fields get the Timestamp instead.
        query = "SELECT " + dept_name + " FROM SI_" + infolet_metric_id + "_V WHERE" +
            ((p_process_instance_id > 0) ? " PROCESS_INSTANCE_ID=" + p_process_instance_id + " AND" : "") +
              " INSTANCE_ID = " + ((instance_id > 0) ? String.valueOf(instance_id) : "(SELECT MAX(INSTANCE_ID) FROM SI_" + infolet_metric_id + "_V " +((p_process_instance_id > 0) ? " WHERE PROCESS_INSTANCE_ID=" + p_process_instance_id : "")  +")")+" order by "+order_by_str;

        Logger.info("Capturepoint", "DB Access for push intolet result:" + query, null);

        SQLHelper.executeQuery(conn, query, new ResultHandler() {
          public void handle(ResultSet rs) throws SQLException {
            ResultSetMetaData rst_meta = rs.getMetaData();
            while (rs.next()) {
              if(!iseditdatefield){
                HashMap row = new HashMap();
                String str = "";
                if((rst_meta.getColumnType(1)== java.sql.Types.CLOB)&&(rs.getClob(1)!=null)){
                  str = str +rs.getClob(1).getSubString(1, toInt(str + rs.getClob(1).length()));
                }else{
                  str = rs.getString(1);
                }
              row.put("value", str);
                if(_isRtfCol) {
                  String tmp_str= rs.getString(2);
                  if(tmp_str==null || tmp_str.length()==0)
                    tmp_str=str;
                  row.put("value_htm", tmp_str);
                }
              result.add(row);
              }else{
                Date date = rs.getTimestamp(1);
                result.add(date);
              }
            }
          }
        });
        if(result.size()==0){
          Logger.debug("Capturepoint", "getPushInfoletResult:No result for " + query, null);
        }else{
          Logger.debug("Capturepoint", "getPushInfoletResult:Result size "+result.size()+" for " + query, null);
        }
        return result;
       } catch (Throwable undeclared$) {
         throw rethrow$(undeclared$);
       }
      }


      public List getInheritedInfoletResult( HashMap all_infolets_map
          , String inherit_result_column, boolean iseditdatefield) {
        // The given column of every saved row, in the saved rows' order, read by its lower-case
        // name. Date values become CAPTURE_INTERNAL_DATE_FORMAT text, null when the value is
        // missing, except for date fields, which get the Date itself.
        List bind_value_list = (List) all_infolets_map.get("preload_input_inherit_list");
        List ret_list = new ArrayList();
        for (int m = 0; m < bind_value_list.size(); m++) {
          if(!iseditdatefield){
            String tmpStr = null;
            if ("DATE".equals((String)((Map) bind_value_list.get(m)).get(
              inherit_result_column.toLowerCase() + "_!type"))){
            Date tmpDate=(Date)((Map) bind_value_list.get(m)).get(inherit_result_column.toLowerCase());
            try{
              tmpStr = this.CAPTURE_INTERNAL_DATE_FORMAT.format(tmpDate);
            }catch(Exception e){
            }
            }else{
            tmpStr = (String)((Map) bind_value_list.get(m)).get(inherit_result_column.toLowerCase());
            }
            ret_list.add(tmpStr);
          }else{
            ret_list.add((Date) ((Map) bind_value_list.get(m)).get(inherit_result_column.toLowerCase()));
          }
        }
        return ret_list;
      }

      public static List getQueryListCaps(Connection conn, String query, String[] col_names) {
        // Each row becomes a map keyed by the upper-case column name, with a NAME_!type entry of
        // CLOB, DATE or STRING; CLOBs are read whole and date and time columns as Timestamps.
        try {
         final List result = new ArrayList();
         Logger.info("Capturepoint", "DB Access for generic query:" + query, null);
         SQLHelper.executeQuery(conn, query, new ResultHandler() {
             public void handle(ResultSet rs) throws SQLException {
               ResultSetMetaData rst_meta = rs.getMetaData();
               int col_cnt = rst_meta.getColumnCount();
               String colName = "";
               Map map = null;
               while (rs.next()) {
                 map = new HashMap();
                 for (int i = 0; i < col_cnt; i++) {
                  colName = rst_meta.getColumnName(i + 1);
                  if((rst_meta.getColumnType(i + 1)== java.sql.Types.CLOB)){
                    if(rs.getClob(i + 1)!=null){
                      map.put(colName.toUpperCase(), "" + rs.getClob(i + 1).getSubString(1, toInt(""+ rs.getClob(i + 1).length())));
                      map.put(colName.toUpperCase() + "_!type", "CLOB");
                    }else{
                      map.put(colName.toUpperCase(), null);
                      map.put(colName.toUpperCase() + "_!type", "CLOB");
                    }
                  }else if (rst_meta.getColumnType(i + 1) == java.sql.Types.TIMESTAMP ||
                      rst_meta.getColumnType(i + 1) == java.sql.Types.DATE ||
                      rst_meta.getColumnType(i + 1) == java.sql.Types.TIME) {
                    map.put(colName.toUpperCase(), rs.getTimestamp(i + 1));
                     map.put(colName.toUpperCase() + "_!type", "DATE");
                  }else{
                    map.put(colName.toUpperCase(), rs.getString(i + 1));
                    map.put(colName.toUpperCase() + "_!type", "STRING");
                  }
                 }
                 result.add(map);
               }
             }
          });
        return result;
        } catch (Throwable undeclared$) {
          throw rethrow$(undeclared$);
        }
      }

      public static List getQueryList(Connection conn, String query, String[] col_names) {
       // Same as getQueryListCaps but with lower-case keys, which is how the preload lists and
       // saved rows are read.
       try {
        final List result = new ArrayList();
        Logger.info("Capturepoint", "DB Access for generic query:" + query, null);
        SQLHelper.executeQuery(conn, query, new ResultHandler() {
          public void handle(ResultSet rs) throws SQLException {
            ResultSetMetaData rst_meta = rs.getMetaData();
            int col_cnt = rst_meta.getColumnCount();
            String colName = "";
            Map map = null;
            while (rs.next()) {
              map = new HashMap();
              for (int i = 0; i < col_cnt; i++) {
                colName = rst_meta.getColumnName(i + 1);
                if((rst_meta.getColumnType(i + 1)== java.sql.Types.CLOB)){
                  if(rs.getClob(i + 1)!=null){
                    map.put(colName.toLowerCase(), "" + rs.getClob(i + 1).getSubString(1, toInt(""+ rs.getClob(i + 1).length())));
                    map.put(colName.toLowerCase() + "_!type", "CLOB");
                  }else{
                    map.put(colName.toLowerCase(), null);
                    map.put(colName.toLowerCase() + "_!type", "CLOB");
                  }
                }else if (rst_meta.getColumnType(i + 1) == java.sql.Types.TIMESTAMP ||
                    rst_meta.getColumnType(i + 1) == java.sql.Types.DATE ||
                    rst_meta.getColumnType(i + 1) == java.sql.Types.TIME) {
                  map.put(colName.toLowerCase(), rs.getTimestamp(i + 1));
                   map.put(colName.toLowerCase() + "_!type", "DATE");
                }else{
                  map.put(colName.toLowerCase(), rs.getString(i + 1));
                  map.put(colName.toLowerCase() + "_!type", "STRING");
                }
              }
              result.add(map);
            }
          }
        });
        return result;
       } catch (Throwable undeclared$) {
         throw rethrow$(undeclared$);
       }
      }


      public static void printout(String param_name, List param_list) {
        Logger.debug("Capturepoint", param_name + " = " + param_list, null);
      }

      public static Vector getRtfResultColumns(Connection conn, String url) {
       try {
        // Names of the metric's rich-text columns in lower case with _htm appended, e.g. NOTES
        // gives notes_htm; url holds the metric id.
        final Vector columns = new Vector();
        SQLHelper.executeQuery(conn, "SELECT RESULT_COLUMN_NAME FROM SI_METRIC_COLUMNS WHERE METRIC_ID = " + url + " AND UPPER(RICH_TEXT) = 'Y'", new ResultHandler() {
          public void handle(ResultSet rs) throws SQLException {
            while (rs.next())
              columns.addElement(rs.getString(1).toLowerCase() + "_htm");
          }
        });
        return columns;
       } catch (Throwable undeclared$) {
         throw rethrow$(undeclared$);
       }

      }


      public HashMap getQueryResults(Connection conn, String mid, String did, int execution_mode) {
        // Preloads what the columns need into one map: parameter sources, input and default
        // filters, the source rows (INPUT_DISPLAY, INPUT_STORED and DEFAULT with run mode, archive
        // flag, result column, column type and the mandatory-filter count in man) and the saved
        // rows of this process.
        HashMap gi_map = new HashMap();
        //create metric info: parameter, stored inputs, default inputs
        //preload_parameter_list	preload_input_filters_list	preload_default_filters_list	preload_input_default_list	preload_input_inherit_list
        List preload_parameter_list = getQueryList(conn,
                                                   "SELECT column_seq, parameter_seq, input_metric_id, input_metric_col_seq, default_input_metric_id, default_input_metric_col_seq FROM SI_METRIC_PARAMETER_INPUTS where METRIC_ID=" +
                                                   mid, new String[] {
                                                   "column_seq", "parameter_seq", "input_metric_id", "input_metric_col_seq",
            "default_input_metric_id", "default_input_metric_col_seq"});
        gi_map.put("preload_parameter_list", preload_parameter_list);
        printout("preload_parameter_list", preload_parameter_list);

        List preload_input_filters_list = getQueryList(conn,
            "select  filter_id,expression,column_seq from  SI_EMS_INPUT_FILTERS where metric_id=" +mid,
            new String[] {
            "column_seq", "filter_id", "expression"});
        gi_map.put("preload_input_filters_list", preload_input_filters_list);
        printout("preload_input_filters_list", preload_input_filters_list);

        List preload_default_filters_list = getQueryList(conn,
            "select  filter_id,expression,column_seq from  SI_EMS_DEFAULT_FILTERS where metric_id=" +mid,
            new String[] {
            "column_seq", "filter_id", "expression"});
        gi_map.put("preload_default_filters_list", preload_default_filters_list);
        printout("preload_default_filters_list", preload_default_filters_list);

        List preload_input_default_list = getQueryList(conn,
                                                    " select 'INPUT_DISPLAY' nam, b.column_sequence, b.input_metric_id, b.display_column_seq, c.metric_run_mode, c.archive_flag, d.result_column_name, d.column_type," +
                                                    "count(decode(e.mandatory_flag,0,'',e.mandatory_flag)) man" +
                                                    " from si_metrics a, si_metric_columns b, si_metrics c, si_metric_columns d, si_metric_filters e" +
                                                    " where a.metric_id = " + mid +
                                                    " and a.metric_id = b.metric_id" +
                                                    " and b.input_metric_id = c.metric_id " +
                                                    " and c.metric_id = d.metric_id" +
                                                    " and b.display_column_seq = d.column_sequence" +
                                                    " and b.input_metric_id = e.metric_id(+)" +
                                                    " group by 'INPUT_DISPLAY', b.column_sequence, b.input_metric_id, b.display_column_seq, c.metric_run_mode,c.archive_flag, d.result_column_name, d.column_type" +
                                                    " union" +
                                                    " select 'INPUT_STORED' nam, b.column_sequence, b.input_metric_id, b.stored_column_seq, c.metric_run_mode,c.archive_flag, d.result_column_name, d.column_type,"+
                                                    "        count(decode(e.mandatory_flag,0,'',e.mandatory_flag)) man" +
                                                    " from si_metrics a, si_metric_columns b, si_metrics c, si_metric_columns d, si_metric_filters e" +
                                                    " where a.metric_id = " + mid +
                                                    " and a.metric_id = b.metric_id" +
                                                    " and b.input_metric_id = c.metric_id " +
                                                    " and c.metric_id = d.metric_id" +
                                                    " and b.stored_column_seq = d.column_sequence" +
                                                    " and b.input_metric_id = e.metric_id(+)" +
                                                    " group by 'INPUT_STORED', b.column_sequence, b.input_metric_id, b.stored_column_seq, c.metric_run_mode,c.archive_flag, d.result_column_name, d.column_type" +
                                                    " union" +
                                                    " select 'DEFAULT' nam, b.column_sequence, b.default_metric_id, b.default_column_seq, c.metric_run_mode,c.archive_flag, d.result_column_name, d.column_type,"+
                                                    "        count(decode(e.mandatory_flag,0,'',e.mandatory_flag)) man" +
                                                    " from si_metrics a, si_metric_columns b, si_metrics c, si_metric_columns d, si_metric_filters e" +
                                                    " where a.metric_id =" + mid +
                                                    " and a.metric_id = b.metric_id" +
                                                    " and b.default_metric_id = c.metric_id " +
                                                    " and c.metric_id = d.metric_id" +
                                                    " and b.default_column_seq = d.column_sequence" +
                                                    " and b.default_metric_id = e.metric_id(+)" +
                                                    " group by 'DEFAULT', b.column_sequence, b.default_metric_id, b.default_column_seq, c.metric_run_mode,c.archive_flag, d.result_column_name, d.column_type",
                                                    new String[] {
            "nam", "column_sequence", "input_metric_id", "display_column_seq", "metric_run_mode"
            , "archive_flag", "result_column_name", "column_type","man"
        });
        gi_map.put("preload_input_default_list", preload_input_default_list);
        printout("preload_input_default_list", preload_input_default_list);

        //create inherited input and default values
        //preload_input_inherit_list
        //preload_input_default_list
        String preload_input_inherit_list_sql = null;
        // Status 1 or 2 loads every column of the saved row; other statuses only self-inherited
        // columns.
        if((2==execution_mode)||(1==execution_mode)){
          //deselct self_inherited.
          preload_input_inherit_list_sql="select result_column_name, column_sequence from si_metric_columns where metric_id="+mid;
        }else{
          preload_input_inherit_list_sql="select result_column_name, column_sequence from si_metric_columns where self_inherited='Y' and metric_id="+mid;
        }
        // construct_inherit_query returns the SQL and its column names, or an empty list when no
        // column qualifies; status 1 reads the _ts table.
        List preload_input_inherit_list_sql_list = construct_inherit_query(conn,
                                                   getQueryList(conn, preload_input_inherit_list_sql,
                                                                new String[] {
            "result_column_name", "column_sequence"}), mid, did, execution_mode);

        // The inherit list is always present, empty when nothing qualifies, so later code can read
        // it without a null check.
        if (preload_input_inherit_list_sql_list.size() != 0) {
          List preload_input_inherit_list = getQueryList(conn,
              (String)preload_input_inherit_list_sql_list.get(0),
              (String[])preload_input_inherit_list_sql_list.get(1));
          gi_map.put("preload_input_inherit_list", preload_input_inherit_list);
          printout("preload_input_inherit_list", preload_input_inherit_list);
        } else {
          List preload_input_inherit_list = new ArrayList();
          gi_map.put("preload_input_inherit_list", preload_input_inherit_list);
          printout("preload_input_inherit_list", preload_input_inherit_list);
        }

        return gi_map;
      }

	// Orders entries by the length of their key, shortest first
	protected static class Entry implements Comparable {
			Object key, value;
			public Entry(Object k, Object v) {
				key = k; value = v;
			}
			public Object getKey() { return key; }
			public Object getValue() { return value; }
			/**
			 * Negative when this key is shorter, so Arrays.sort puts the shortest names first.
			 */
			public int compareTo(Object anEntry) {
				return key.toString().length() - ((Entry)anEntry).getKey().toString().length();
			}
	}


	public List construct_inherit_query(Connection connection, List paramsList, String columnName, String processinstanceid, int isInstance){
		// Builds a SELECT of the given result columns plus the rich-text _htm columns from
		// si_<metric>_v, or _ts when isInstance is 1. columnName holds the metric id and
		// processinstanceid the process id; an empty list comes back when no column is given.
		Vector rtfResultColums = null;
		int instanceid = 0;
		String queryVar = "Select ";
		String sep = "" ;
		List retList  = new ArrayList();
		if (paramsList.size()==0){
			return retList ;
		}

		rtfResultColums = getRtfResultColumns(connection, columnName);
		String[] queryColumns = new String[paramsList.size() + (((rtfResultColums != null) && (rtfResultColums.size() > 0)) ? rtfResultColums.size() : 0)];
		for(int i = 0 ; i < paramsList.size() ; i++){
			String col_seq = (String)((Map)paramsList.get(i)).get("column_sequence");
			String result_column = (String)((Map)paramsList.get(i)).get("result_column_name");
			queryVar = queryVar+sep+result_column;
			queryColumns[i] = result_column;
			sep = ",";
		}

		if ((rtfResultColums != null) && (rtfResultColums.size() > 0)) {
			for (int j = 0; j < rtfResultColums.size(); j++) {
				String rtfResultColum = rtfResultColums.elementAt(j).toString();
				queryVar = queryVar + sep + rtfResultColum;
				queryColumns[(paramsList.size() + j)] = rtfResultColum;
				sep = ",";
			}

		}

		long lProcessInstanceId = parseL(processinstanceid);
		String V = "_v";
		if (isInstance == 1) {
			V = "_ts";
		}


		// The latest instance of the process is read, of any process when the id is not positive,
		// ordered by N_MULTIROW_SORT_COLUMN; the result is [sql, column names].
		String query = queryVar + " from si_" + columnName + V + " WHERE" + ((lProcessInstanceId > 0L) ? new StringBuffer().append(" PROCESS_INSTANCE_ID=").append(lProcessInstanceId).append(" AND").toString() : "") + " INSTANCE_ID = " +

		((instanceid > 0) ? String.valueOf(instanceid) : new StringBuffer().append("(SELECT MAX(INSTANCE_ID) FROM SI_").append(columnName).append(V).append(((lProcessInstanceId > 0L) ? new StringBuffer().append(" WHERE PROCESS_INSTANCE_ID=").append(lProcessInstanceId).toString() : "")).append(")").toString());

		query = query + " order by " + N_MULTIROW_SORT_COLUMN;
		Logger.debug("Capturepoint", new StringBuffer().append("Inherit query :").append(query).toString(), null);
		retList.add(query);
		retList.add(queryColumns);
		return retList ;

		}
             public List getInfoletResult(Connection pcc, long columnSeq, List filterPropList, long instanceId, long lProcessInstanceId, String value_column, String label_column, boolean isDCLEV_VALUE, int capturePointIndex, String lineNum, boolean isClrFilters, HashMap mandatory_hashmap, boolean useStorage, String sortColumn, boolean isCpp, int rowIndex, String whereForCpp_WithDim, boolean ignoreInstance) {
		// columnSeq is the source metric id, isDCLEV_VALUE the date-field flag, lineNum the
		// reference id, capturePointIndex the column sequence, mandatory_hashmap the queryResults
		// map, whereForCpp_WithDim the narrowing condition, and ignoreInstance the version-archive
		// flag, which drops the process and instance limits.
		List columnList = new ArrayList();
		List alist = null;
		// -1 is treated as no instance, so the latest one is read.
		if (instanceId == -1L) instanceId = 0L;
		String keys = value_column.toString()+","+label_column.toString();
		// The filter clause with mandatory profile values filled in.
		String filterClause = getFilterClause(filterPropList,getSession(), ((Dispatcher)this.servlet).getController().getPrivateProperties(),pcc, (HashMap)mandatory_hashmap.get("STORAGE_MANDATORY_HASHMAP"));
		  // Asking for PROCESS_INSTANCE_ID as value or label returns the process id as the single
		  // option.
		  if(keys.indexOf("PROCESS_INSTANCE_ID")!=-1){
	        	Map m = new HashMap();
	        	m.put("value",""+lProcessInstanceId);
	        	m.put("label",""+lProcessInstanceId);
	        	columnList.add(m);
	        	return columnList;
	        }
		// The full SQL text doubles as the cache key, so an identical query within one page is run
		// only once.
		String sql = "SELECT * FROM SI_"+columnSeq+"_V WHERE"+((lProcessInstanceId > 0L && !ignoreInstance)?(" PROCESS_INSTANCE_ID="+lProcessInstanceId+" AND"):"")+" INSTANCE_ID = "+	((instanceId>0 && !ignoreInstance) ? String.valueOf(instanceId):("(SELECT MAX(INSTANCE_ID) FROM SI_"+columnSeq+"_V "+(((lProcessInstanceId>0 && !ignoreInstance))?(" WHERE PROCESS_INSTANCE_ID="+lProcessInstanceId):(""))+")"))+filterClause+ whereForCpp_WithDim+" order by "+sortColumn;
		String key = sql;
		boolean hasStorage = false;
		if (useStorage && check_storage(new StringBuffer().append("STORAGE_INFOLET_RESULTS_").append(key).toString(), mandatory_hashmap)) {
	            	columnList = retrieve_storage(new StringBuffer().append("STORAGE_INFOLET_RESULTS_").append(key).toString(), mandatory_hashmap);
	            	hasStorage = true;
	        	      }
	        	List l = new ArrayList();
	        	if(hasStorage == false){
			alist = getQueryListCaps(pcc, sql, null);
	        	}
	        	else {
	        		alist = columnList;
	        	}
	        	// Options are built from upper-case keys, with date values written in
	        	// CAPTURE_INTERNAL_DATE_FORMAT; date fields get the raw values instead.
	        	for (int i = 0; i < alist.size(); i++) {
	         	if (!isDCLEV_VALUE) {
                String valtyp = ((String)((Map)alist.get(i)).get(new StringBuffer().append(value_column.toUpperCase()).append("_!type").toString()));
                String labtyp = ((String)((Map)alist.get(i)).get(new StringBuffer().append(label_column.toUpperCase()).append("_!type").toString()));
                Map m = new HashMap();
                Date dt = null;
                String val = null;
                String lab = null;
                if ("DATE".equals(valtyp))
                {
                    dt = (Date)((Map)alist.get(i)).get(value_column.toUpperCase());
                    if (dt != null)
                        val = CAPTURE_INTERNAL_DATE_FORMAT.format(dt);
                } else
                {
                    val = (String)((Map)alist.get(i)).get(value_column.toUpperCase());
                }
                if ("DATE".equals(labtyp))
                {
                    dt = (Date)((Map)alist.get(i)).get(label_column.toUpperCase());
                    if (dt != null)
                        lab = CAPTURE_INTERNAL_DATE_FORMAT.format(dt);
                } else
                {
                    lab = (String)((Map)alist.get(i)).get(label_column.toUpperCase());
                }
                m.put("value", val);
                m.put("label", lab);
                l.add(m);
	         	} else {
       	      	        l.add(((Map)alist.get(i)).get(value_column.toUpperCase()));
	              }
	         }
	 		// The count query ends with "upper(col)=" so a value can be appended later, and leaves
	 		// out the narrowing condition. With isClrFilters it and the filter clause go into the
	 		// session as QUERY and FILTERS keys, plus a per-row FILTERS key for multirow rows.
	 		String sql1 = "SELECT count(*) FROM SI_"+columnSeq+"_V WHERE"+((lProcessInstanceId > 0L && !ignoreInstance)?(" PROCESS_INSTANCE_ID="+lProcessInstanceId+" AND"):"")+" INSTANCE_ID = "+	((instanceId>0 && !ignoreInstance) ? String.valueOf(instanceId):("(SELECT MAX(INSTANCE_ID) FROM SI_"+columnSeq+"_V "+(((lProcessInstanceId>0 && !ignoreInstance))?(" WHERE PROCESS_INSTANCE_ID="+lProcessInstanceId):(""))+")"))+filterClause+" and upper("+value_column+")=";
		   	if(isClrFilters) {
   			getSession().putValue( "QUERY"+lineNum+"_OBJ"+capturePointIndex , sql1);
   			getSession().putValue( "FILTERS"+lineNum+"_OBJ"+capturePointIndex, filterClause );
	            if ((isCpp) && (rowIndex > 0)) {
	            getSession().putValue( "FILTERS"+lineNum+"_OBJ"+capturePointIndex+"_ROW"+(rowIndex - 1), filterClause );
	            }
	        	}
	            // Only freshly queried rows are cached.
	            if((useStorage==true) && (hasStorage==false)){
	      		push_storage(new StringBuffer().append("STORAGE_INFOLET_RESULTS_").append(key).toString(), alist, mandatory_hashmap);
	            }
	        	if(l.size()==0){
	            	Logger.debug("Capturepoint","getInfoletResult:No result for "+sql,null);
	        	} else {
	        	Logger.debug("Capturepoint","getInfoletResult:Result size "+l.size()+" for "+sql,null);
	        	}
	        	return l;
        	}

	static String getFilterClause(List filterPropList, HttpSession session, Properties props, Connection c, HashMap mandatory_hashmap){
		if (filterPropList != null){
			for (int j = 0;j < filterPropList.size(); j++) {
				Map filterProp[] = (Map[])filterPropList.get(j);
				for( int m=1;m<filterProp.length;m++ ){
					String val = (String)filterProp[m].get("value");
					filterProp[m].put("value",val);
				}
			}
		}

		// Each filter's expression, with its parameters filled by applyToByName, is appended after
		// " AND ".
		String clause = "";
		if (filterPropList != null){
			for (int j = 0; j < filterPropList.size(); j++) {
				Map filterProp[] = (Map[])filterPropList.get(j);
		             clause = clause + " AND " + applyToByName((String)filterProp[0].get("exp"),filterProp);
			}
		}
		// The joined clause then has its placeholders filled from the user's profile values.
		clause = put_in_mandatory(clause,session, props, c, mandatory_hashmap);
		return clause;
	}

static HashMap get_mandatory_hashmap(HttpSession session, Connection c)
		{
		try {
        // Maps each profile name of the session user in the session enterprise to its value; both
        // session values must be Integers.
        int userid = ((Integer)session.getValue("userid")).intValue();
        int enterpririseid =((Integer)session.getValue("enterpriseid")).intValue();
		 HashMap hm = new HashMap();
        String sql = "select profile_value, profile_name from si_profiles a, si_user_profiles b where user_id ="+userid+" and a.enterprise_id="+enterpririseid+" and a.profile_id = b.profile_id";
        Logger.info("Capturepoint", new StringBuffer().append("DB Access for mandatory filters:").append(sql).toString(), null);
        SQLHelper.executeQuery(c,sql,new ResultHandler(){
        public void handle(ResultSet allResultSet) throws SQLException
	       { while(allResultSet.next()){
	                 hm.put(allResultSet.getString(2),allResultSet.getString(1));
	          }
	       }
	 });
 return hm;
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
}

static String put_in_mandatory(String filterClause,HttpSession session,Properties props,  Connection c,  HashMap mandatory_filters)
	{
	        // Passes the clause through Substitutor with the profile map, the given properties and
	        // the thread's locale and time zone, and returns what comes back.
	        String contextString = filterClause;
	        char contextchars[] = contextString.toCharArray();
	        Locale locale = SystemThread.getInstance().getLocale();
	        contextString = Substitutor.substitute(contextchars, 0, contextchars.length,
	            mandatory_filters, props,
	            locale == null ? null : locale.toString(),
	            SystemThread.getInstance().getTimeZone());
       return contextString;
	}

	public static String applyToByName(String sqlString, Map filterProps[]) {
        // Entry 0 holds the expression and entries 1..n the parameters; each :name is replaced by
        // its formatted value, longest names first. Types 1 and 4 become quoted strings, type 2 a
        // quoted FILTER_DATE_FORMAT date parsed with DATEDEFORMAT or else
        // CAPTURE_INTERNAL_DATE_FORMAT, other types a BigDecimal number or else a quoted string.
        // Missing values become NULL.
        Entry map[] = new Entry[filterProps.length - 1];
        for (int j = 0; j < filterProps.length - 1; j++) {
            String key = (String) filterProps[j + 1].get("name");
            map[j] = new Entry(key, filterProps[j + 1]);
        }
        Arrays.sort(map);
		// Longest names are substituted first so a shorter name cannot replace part of a longer one
		for (int j = map.length-1; j >= 0; j--) {
	            Map props = (Map) map[j].getValue();
	            String name = ":" + map[j].getKey();
	            String value = (String) props.get("value");
                int colType = toInt((String) props.get("type"));
                switch (colType)
                {
                 case 1:
                 case 4:
                     if(value == null)
                         value = "NULL";
                      else
                         value = '\''+SQLHelper.stringQuote(value)+'\'';
                     break;

                 case 2:
                    if(value == null || value.length() == 0)
                    value = "NULL";
                    else
                    try
                    {
                           synchronized(FieldCoder.DATEDEFORMAT)
			    {
                        value = FILTER_DATE_FORMAT.format(FieldCoder.DATEDEFORMAT.parse(value));
			    }
                        if(value == null)
                            value = "NULL";
                        else
                            value = '\''+SQLHelper.stringQuote(value)+'\'';
                    }catch(ParseException pe)
                    {
                        Logger.error("Capturepoint", new StringBuffer().append("Cannot convert date '").append(value).append("' using pattern ").append(FieldCoder.DATEDEFORMAT.toPattern()).append(" So trying with CAPTURE_INTERNAL_DATE_FORMAT").toString(), null);
                            try
                            {
			    synchronized(CAPTURE_INTERNAL_DATE_FORMAT)
			    {
                                value = FILTER_DATE_FORMAT.format(CAPTURE_INTERNAL_DATE_FORMAT.parse(value));
			    }
                                if(value == null){
                                    value = "NULL";
                                } else{
                                    value = '\'' + SQLHelper.stringQuote(value)+'\'';
                                }
                            }catch(ParseException pe2)
                            {
                                Logger.error("Capturepoint", new StringBuffer().append("Cannot convert date '").append(value).append("' using pattern ").append(CAPTURE_INTERNAL_DATE_FORMAT.toPattern()).toString(), null);
                                value = "NULL";
                            }
                    }
                    break;

                 default:
                     if(value == null || value.trim().length() == 0)
                         value = "NULL";
                     else
                         try
                         {
                             value = toNumberLiteral(value);
                         } catch (NumberFormatException nfe)
                         {
                             value = '\''+SQLHelper.stringQuote(value)+'\'';
                         }
                     break;
                 }
                 sqlString = AroundData.substituteAllEntries(sqlString, name, AroundData.replaceATwithATAT(value), false);
		    }
              return sqlString;
	}

	static void put_in_filter_value(List filterPropList,int columnSeq,String value )
{
// Sets the value of the filter parameter whose combined number 1000*(filter index+1)+seq equals
// columnSeq, the numbering getFilterExpressions gives par_seq; e.g. 1002 is parameter 2 of the
// first filter.
if (filterPropList != null){
			for (int j = 0;j < filterPropList.size(); j++) {
				Map filterProp[] = (Map[])filterPropList.get(j);
				for( int m=1;m<filterProp.length;m++ ){
				int seq = 1000*(j+1) + toInt((String)filterProp[m].get("seq"));
				if(columnSeq == seq){
					filterProp[m].put("value",value);
				}
			}
		}
	}
}
 static String changeParamValue(String value, String valueType) {
		// Null or empty values return as given. Types 1, 3 and 4, and unknown ones, pass
		// unchanged; type 2 is reparsed from DATEDEFORMAT into dateFormat, giving null when it
		// does not parse.
		if (value==null||"".equals(value)) return value;
		  String newvalue="";
        if ("3".equals(valueType)) {
            return value;
        } else if("1".equals(valueType)||"4".equals(valueType)) {
            return value;
        } else if ("2".equals(valueType)) {
            try {
            	synchronized(FieldCoder.DATEDEFORMAT)
        	    {
  				newvalue = dateFormat.format(FieldCoder.DATEDEFORMAT.parse(value));
	            return newvalue ;
        	    }
            } catch (ParseException pe) {
                Logger.error("Capturepoint", "Can not convert date '" + value + "' using pattern " + FieldCoder.DATEDEFORMAT.toPattern(), null);
                return null;
            }
        } else {
            return value;
        }

    }

public String[] getParameters( Connection c, long columnSeq, long sourceId, long processInstanceId, int processStepRunId, int stepCapturePointRunId, HashMap filterMap, boolean isClearFilter, int multiRowNumber, boolean hasLastColumnSeq, HashMap copyProperties)
	{	String[] functionParam = null;
		int paramNum = 0;
		List params = (List)copyProperties.get( "preload_parameter_list" );
		// Counts this column's parameter rows to size the array; their parameter_seq values must
		// run 1..count.
		for (int i = 0; i < params.size(); i++) {
		        Map row = (Map) params.get(i);
			String colSeqTmp = ((String)row.get("column_seq"));
			if(colSeqTmp.equals( new StringBuffer().append("").append(stepCapturePointRunId).toString() )) paramNum ++ ;
		}

		// Default flags before any parameter is seen; with no parameters null is returned and
		// these stay.
		filterMap.put("flagdef","NO_DEF");
		filterMap.put("flagh","RUN");
		filterMap.put("flagdependency","NO_DEPENDENCY");

		if (paramNum != 0) functionParam = new String[paramNum];
		else {
			return null;
		}
		List dependList = new ArrayList();
		for (int i = 0; i < params.size(); i++) {
			Map row = (Map) params.get(i);
			String colSeqTmp = ((String)row.get("column_seq"));
			if( colSeqTmp.equals( new StringBuffer().append("").append(stepCapturePointRunId).toString() )){

			String param_seq = (String)row.get("parameter_seq");
			String refmetric_iter_no = (String)row.get("input_metric_id");
			String refmetric_col_seq = (String)row.get("input_metric_col_seq");
			String refmetric_iter_no_def = (String)row.get("default_input_metric_id");
			String refmetric_col_seq_def = (String)row.get("default_input_metric_col_seq");

			String output = null;
			long refmetric_iterno = 0;
			int refmetric_colseq = 0;
			// Input columns take the input-metric source of each parameter, default columns the
			// default one.
			if (hasLastColumnSeq) {
				refmetric_iterno = parseL(refmetric_iter_no);
				refmetric_colseq = toInt(refmetric_col_seq);
			} else {
				refmetric_iterno = parseL(refmetric_iter_no_def);
				refmetric_colseq = toInt(refmetric_col_seq_def);
			}
			// False only when the parameter comes from a field of this same form (matching metric
			// id, non-zero column). Other values are read from the source metric's latest result
			// for the process, column 0 meaning the process id itself.
			boolean isDefOrH = (refmetric_iterno == processInstanceId) && (refmetric_colseq != 0) ? false : true;

			if (isDefOrH) {
				if( refmetric_colseq!= 0) {
					functionParam[toInt(param_seq) - 1] = convertIFdate( getParamValue(c, columnSeq, refmetric_iterno, refmetric_colseq));
				} else {
					functionParam[toInt(param_seq) - 1] = new StringBuffer().append("").append(columnSeq).toString();
				}
			} else {
				filterMap.put( "flagdependency" , "DEPENDENCY");
				// A parameter on the column itself reads the column's own saved value; others read
				// the referenced column's storage_ entry for this row, null when nothing was
				// stored.
				if (refmetric_colseq == stepCapturePointRunId) {
					List lastColumnSeq = getInheritedInfoletResult( copyProperties,  getResultcolumn(c,  processInstanceId, stepCapturePointRunId), false );
					if ((lastColumnSeq != null)&& (lastColumnSeq.size() > 0)) {
						output = (String)lastColumnSeq.get(0);
					}
				} else {
					try {
					String storageType = (String)copyProperties.get(new StringBuffer().append("storage_TYPE").append(refmetric_colseq).toString());
					if ("MULTIROW".equals(storageType))
					output = (String)copyProperties.get(new StringBuffer().append("storage_").append(refmetric_colseq).append("_ROW_").append(multiRowNumber).toString());
					else if("NON_MULTIROW".equals(storageType))
					output = (String)copyProperties.get( new StringBuffer().append("storage_").append(refmetric_colseq).toString());
					else if(storageType==null)
					output = null;
					} catch (Exception e) {
						output = null;
					}
				}
				if (refmetric_colseq != 0) {
					functionParam[toInt(param_seq) - 1] = convertIFdate(output);
				} else {
					functionParam[toInt(param_seq) - 1] = new StringBuffer().append("").append(columnSeq).toString();
				}

				// A parameter from another field marks DEF, and an empty one stops the run with
				// NO_RUN until that field has a value.
				if (refmetric_colseq != stepCapturePointRunId) {
					filterMap.put("flagdef" , "DEF");
					if (output == null) filterMap.put("flagh" , "NO_RUN");
				}
				// Dependencies are recorded once, on row 1 of input columns.
				if ((hasLastColumnSeq) && (multiRowNumber == 1)) {
					HashMap dependMap = new HashMap();
					dependMap.put("par_seq", param_seq);
					dependMap.put("index", new StringBuffer().append("").append(processStepRunId).toString());
					dependMap.put("col_seq", new StringBuffer().append("").append(refmetric_colseq).toString());
					dependMap.put("source_id", new StringBuffer().append("").append(sourceId).toString());
					dependList.add(dependMap);
				}
			}
			}
                        }
			filterMap.put("input_params", dependList);
		    return functionParam;
	}

    public List getFilterExpressions(Connection conn, long parentProcessInstanceId, long metricId, long proNo, int instRecordNo, int popupNo, HashMap flagh, boolean inputDefaultFlag,int multipleNo,boolean isInputField,HashMap storage) {
		// parentProcessInstanceId is the process id, proNo the form's metric id, instRecordNo the
		// auxiliary sequence, popupNo the real column sequence, multipleNo the row and
		// isInputField mapflag.
		List filterIds=getFilterIds(conn,proNo,popupNo,isInputField,storage) ;
		List mandatoryList=(List)storage.get("preload_input_default_list");
		// When the column's source row has mandatory filters (man above 0), the source metric's
		// mandatory filters are appended to the same list.
		for(int k=0;k<mandatoryList.size();k++){
			if(((String)((Map)mandatoryList.get(k)).get("column_sequence")).equals(popupNo+"") && this.toInt((String)((Map)mandatoryList.get(k)).get("man"))>0){
				filterIds=getmandatoryFilterIds(conn,filterIds,metricId);
				break;
			}
		}
		final List inputFilterExpList = new ArrayList();
		List params=(flagh.get("input_params")!=null)?(List)flagh.get("input_params"):new ArrayList();
		for (int i = 0; i < filterIds.size(); i++) {
			final String filterId=(String)((Map)filterIds.get(i)).get("id");
			final String exp=(String)((Map)filterIds.get(i)).get("exp");
			final int filter_idx = i;
			final List seqs;
			// Filter parameter definitions are cached per filter id in the storage map.
			if(check_storage("STORAGE_FILTER__PARAMETERS_"+filterId,storage)){
				seqs=retrieve_storage("STORAGE_FILTER__PARAMETERS_"+filterId,storage);
			}else{
				seqs = getFilterParameterSequence(conn, metricId, filterId);
				push_storage("STORAGE_FILTER__PARAMETERS_"+filterId, seqs, storage);
			}
			if(seqs.size()==0){
			}
			// Index 0 holds the expression and 1..n one parameter each with name, type, seq and,
			// once found, value.
			final HashMap[] temp = new HashMap[seqs.size() + 1];
			temp[0] = new HashMap();
			temp[0].put("exp", exp);
			for (int j = 1; j < seqs.size() + 1; j++) {
				final int seq = j;
				final int parseq = this.toInt((String)((Map)seqs.get(j - 1)).get("seq"));
				final String parName=(String)((Map)seqs.get(j - 1)).get("name");
				final String parTy=(String)((Map)seqs.get(j - 1)).get("type");
				temp[j] = new HashMap();
				temp[j].put("name",parName);
				temp[j].put("type",parTy);
				temp[j].put("seq", parseq + "");
				String sqlquer = "SELECT "
						+ " input_metric_id, input_column_seq " + "FROM"
						+ (isInputField? " SI_EMS_INPUT_FILTER_PARAMS ":" SI_EMS_DEFAULT_FILTER_PARAMS ")
						+ " where METRIC_ID=" + proNo
						+ " and   COLUMN_SEQ=" + popupNo
						+ " and   FILTER_ID=" + filterId
						+ " and   PARAMETER_SEQ=" + parseq;
				Logger.info("Capturepoint","DB Access for filter details:" + sqlquer,null);
				SQLHelper.executeQuery(conn, sqlquer, new ResultHandler() {
					public void handle(ResultSet paramRS) throws SQLException {
						long val_proc_iNO = 0;
						int val_res_seq = 0;
						if (paramRS.next()) {
							val_proc_iNO = paramRS.getLong(1);
							val_res_seq = paramRS.getInt(2);
							boolean flag = false;// false: the value comes from a column of this same metric
							// As in getParameters: a value from another metric is read from its
							// latest result for the process, column 0 meaning the process id,
							// while a value from a field of this form comes from storage and makes
							// the column a dependency.
							if (!(val_proc_iNO == proNo && val_res_seq != 0)) {
								flag = true;
							}
							if (flag) {
								if(val_res_seq!=0){
									temp[seq].put("value",convertIFdate(getParamValue(conn,
										parentProcessInstanceId, val_proc_iNO, val_res_seq)));
								}else{
									String p="";
									p=parentProcessInstanceId+"";
									temp[seq].put("value",p);
								}
							} else {
								flagh.put("flagdependency","DEPENDENCY");
								String store = null;
								if(val_res_seq== popupNo){
									String column_Name=getResultcolumn(conn,proNo,popupNo);
									List inheritedValues=getInheritedInfoletResult(storage,column_Name,false);
									if(inheritedValues!=null &&inheritedValues.size()>0){
										store=(String)inheritedValues.get(0);
									}

								}else{
									try {
										String type = (String) storage.get("storage_TYPE"+val_res_seq);
										if("MULTIROW".equals(type)){
											store = (String) storage.get("storage_"+val_res_seq+"_ROW_"+multipleNo);
										}else if("NON_MULTIROW".equals(type)){
											store = (String) storage.get("storage_"+val_res_seq);
										}else if(type==null){
											store = null; //lenient in case storage_TYPE is not explicitly present
										}

									} catch (Exception L) {
										store = null;
									}

								}
								Logger.debug("Capturepoint",
										"GETTING STORE: for" + val_res_seq
													+ " and values=" + store,null
													);
								if(val_res_seq!=0)
									temp[seq].put("value", convertIFdate(store));
								else
									temp[seq].put("value", parentProcessInstanceId + "");

								if (val_res_seq != popupNo)
									flagh.put("flagdef","DEF");

								 // par_seq here is 1000*(filter index+1) plus the parameter seq,
								 // e.g. parameter 2 of the second filter is 2002, keeping filter
								 // parameters apart from plain ones.
								 if(isInputField && multipleNo==1){
								 HashMap par=new HashMap();
								 par.put("par_seq",""+(1000*(filter_idx+1)+parseq));
								 par.put("index",instRecordNo+"");
								 par.put("col_seq",val_res_seq+"");
								 par.put("source_id",metricId+"");
								 params.add(par);
								 }
							}

						}
					}
				});

			}
			inputFilterExpList.add(temp);
		}
		flagh.put("input_params",params);
		return inputFilterExpList;
	}

	String convertIFdate(String date){
		// Rewrites text that parses with MetricRunner.CSV_DATE_FORMAT into
		// FieldCoder.DATEDEFORMAT, each format locked while used; text that does not parse comes
		// back unchanged and null stays null.
		String ret=date;
		if(date==null){
			return null;
		}
		try{
			Date m;
			synchronized(MetricRunner.CSV_DATE_FORMAT){
				m=MetricRunner.CSV_DATE_FORMAT.parse(date);
			}
			if(m!=null){
				synchronized(FieldCoder.DATEDEFORMAT){
					ret=FieldCoder.DATEDEFORMAT.format(m);
				}
			}
		}catch(Exception e){

		}
		return ret;
	}

	public static List getFilterIds(Connection conn,long metric_id,int col_seq,boolean flag,HashMap storage){
		// Picks one column's filters from the input or default filter list as id and exp maps.
		final List gifilter =new ArrayList();
		List inputl=null;
		if(flag)
			inputl = (List)storage.get("preload_input_filters_list");
		else
			inputl = (List)storage.get("preload_default_filters_list");
		for(int i=0;i<inputl.size();i++){
			if(((String)((Map)inputl.get(i)).get("column_seq")).equals(col_seq+"")){
				Map filter =new HashMap();
				String filt=(String)((Map)inputl.get(i)).get("filter_id");
				String exp=(String)((Map)inputl.get(i)).get("expression");
				filter.put("id",filt);
				filter.put("exp",exp);
				gifilter.add(filter);
			}
		}
		return gifilter;

	}

    public static List getmandatoryFilterIds(Connection conn,List gifilter,long metric_id) {
        // Appends the metric's mandatory filters to the list passed in and returns that same list.
        final List filters = gifilter;
        String sqlquery = "select  filter_id,expression from si_metric_filters where "
            + "metric_id="
            + metric_id
            + " and mandatory_flag=1";
        Logger.info("Capturepoint","DB Access for mandatory filter ids:" + sqlquery,null);
        SQLHelper.executeQuery(conn, sqlquery, new ResultHandler() {
            public void handle(ResultSet rs) throws SQLException {
                while (rs.next()) {
                	Map filter=new HashMap();
                	String filt=rs.getString(1);
                	String exp=rs.getString(2);
                	filter.put("id",filt);
                	filter.put("exp",exp);
                    filters.add(filter);
                }
            }
        });
        return filters;

    }

	public static List getFilterParameterSequence(Connection conn,long metric_id,final String filter_id) {
		// Parameter seq, name and type of one filter, in the order the query returns them.
		final ArrayList I = new ArrayList();
		String sqlquery = "select  PARAMETER_SEQ ,PARAMETER_NAME, PARAMETER_TYPE from  si_filter_parameters  where "
												+ "filter_id=" + filter_id;
		Logger.info("Capturepoint","DB Access for filter parameter seqs:" + sqlquery,null);
		SQLHelper.executeQuery(conn, sqlquery, new ResultHandler() {
			public void handle(ResultSet rs) throws SQLException {
				while (rs.next()) {
					Map temp=new HashMap();
					String parseq=rs.getString(1);
					String parName=rs.getString(2);
					String parTy=rs.getString(3);
					temp.put("seq",parseq);
					temp.put("name",parName);
					temp.put("type",parTy);
					I.add(temp);
				}
			}
		});
		return I;
	}

	public static List getParameterSequence(Connection conn, long metric_id) {
		// Sequence numbers of the metric's parameters in modes 1 and 3, as text.
		final ArrayList I = new ArrayList();
		String sqlquery = "SELECT sequence_number from si_metric_parameters_v where PARAMETER_MODE in('1','3') and metric_ID="
				+ metric_id;

		Logger.info("Capturepoint","DB Access for parameter seqs:" + sqlquery,null);
		SQLHelper.executeQuery(conn, sqlquery, new ResultHandler() {
			public void handle(ResultSet rs) throws SQLException {
				while (rs.next()) {
					I.add(rs.getString(1));
				}
			}
		});
		return I;
	}

	public static String getParamValue(Connection conn, long process_instance_id, long metric_id, int popupNo) {
		// Reads the given column, or the process id for column 0, from the metric's latest
		// instance for the process; CLOBs are read whole and null comes back when there is no row.
		final List temp =new ArrayList();
		String result = null;
		String colVal = getParamResultName(conn, process_instance_id,
				metric_id, popupNo);
		String sql = "SELECT " + colVal+" FROM SI_"+metric_id+ "_V"+ " WHERE "
			+"PROCESS_INSTANCE_ID="+process_instance_id+" AND INSTANCE_ID = (SELECT MAX(INSTANCE_ID) FROM SI_"+metric_id+ "_V "
			+"WHERE PROCESS_INSTANCE_ID="+process_instance_id+")";
		Logger.info("Capturepoint","DB Access for parameter value:" + sql,null);

		SQLHelper.executeQuery(conn, sql, new ResultHandler() {

			public void handle(ResultSet rs) throws SQLException {
				ResultSetMetaData rmd=rs.getMetaData();
				while (rs.next()) {
					String param_val=null;
					if(rmd.getColumnType(1)==java.sql.Types.CLOB && rs.getClob(1)!=null)
						param_val=""+rs.getClob(1).getSubString(1,toInt(""+rs.getClob(1).length()));
					else
						param_val=rs.getString(1);
					temp.add(param_val);
				}
			}
		});
		if (temp.size() == 0) {
			// no value found: result stays null
		} else
			result = (String) temp.get(0);
		return result;

	}

	public static String getParamResultName(Connection conn,
			long process_number, long metric_id, int popupNo) {
		final List L =new ArrayList();
		String pat=null;
		if(popupNo==0){
			return "PROCESS_INSTANCE_ID";
		}
		String sql = "SELECT RESULT_COLUMN_NAME FROM SI_METRIC_COLUMNS WHERE METRIC_ID = "
				+ metric_id
				+ " AND COLUMN_SEQUENCE="
				+ popupNo;
		Logger.info("Capturepoint","DB Access for parameter result name:" + sql,null);
		SQLHelper.executeQuery(conn, sql, new ResultHandler() {
			public void handle(ResultSet rs) throws SQLException {
				while (rs.next()) {
					L.add(rs.getString(1));
				}
			}
		});
		if (L.size() != 0)
			pat = (String) L.get(0);
		return pat;
	}

    public void put_in_attachment(Connection conn, final HashMap attachmentHash, long parentProcessInstanceId, int popupNo, int multipleNo, long processInstanceNo, boolean inside_attach_flag, boolean display_attachments_for_all_processes) {
		// Reads the column's result name, then the stored text of the latest instance, of the
		// process when its id is positive and from the _ts table when
		// display_attachments_for_all_processes is set.
		String sqlst = "SELECT RESULT_COLUMN_NAME FROM SI_METRIC_COLUMNS WHERE METRIC_ID = "
			+ parentProcessInstanceId
			+ " AND COLUMN_SEQUENCE="+ popupNo;
		Logger.info("Capturepoint","DB Access for attachment res col:" + sqlst,null);
		SQLHelper.executeQuery(conn, sqlst, new ResultHandler() {
			public void handle(ResultSet rs) throws SQLException{
				while (rs.next()) {
					attachmentHash.put("result_column", rs.getString(1));
					attachmentHash.put("source_id", parentProcessInstanceId+"");
				}
			}
		});
		// Multirow fields read their own row's instance_rec_num; other fields rows 1 and 0.
		String temp_att_seq_no_str = "AND instance_rec_num=" + multipleNo;
		if(!inside_attach_flag)
			temp_att_seq_no_str = "AND instance_rec_num in ('1','0')";
		String temp_str = "";
		if(processInstanceNo > 0)
			temp_str = " WHERE PROCESS_INSTANCE_ID="+processInstanceNo;
		String temp_view="_V";
		if(display_attachments_for_all_processes)
			temp_view="_ts";
		String sqlst1 = "SELECT "+ (String) attachmentHash.get("result_column")+ ", INSTANCE_ID FROM SI_" +  parentProcessInstanceId + temp_view
		                +" where INSTANCE_ID=(SELECT MAX(INSTANCE_ID) FROM SI_"+parentProcessInstanceId+ temp_view + temp_str + ") "+ temp_att_seq_no_str ;
		Logger.info("Capturepoint","DB Access for attachment details:" + sqlst1,null);
		SQLHelper.executeQuery(conn, sqlst1, new ResultHandler() {
			public void handle(ResultSet rs) throws SQLException	{
				if (rs.next()) {
					attachmentHash.put("name_string", rs.getString(1));
					attachmentHash.put("instance_id", rs.getString(2));
				}
			}
		});
		String name_string = (String) attachmentHash.get("name_string");
		String instance_id = (String) attachmentHash.get("instance_id");
		String file_id = null;
		String actual_file_name = null;
		String original_file_name = null;
		boolean fileNotFound = false;
		if(name_string == null) name_string = "";
		boolean old_flag = false;
		// Text without #ms_attach_delimiter# is the comma form file id,stored name,shown name;
		// with it, shown name then stored name. Missing parts mark the file as not found.
		if(name_string.indexOf("#ms_attach_delimiter#") == -1) old_flag = true;
		if(old_flag){// legacy comma-separated format
			StringTokenizer st = new StringTokenizer(name_string,",");
			if(!name_string.equals(",") && !name_string.equals("") && st.countTokens() > 0){
				try {
					file_id = st.nextToken();
				    actual_file_name = st.nextToken();
				    original_file_name = st.nextToken();
				} catch (Exception e) {
					fileNotFound = true;
				}
			}
		}else {
			StringDelimiter st = new StringDelimiter(name_string,"#ms_attach_delimiter#");
			if(!name_string.equals(",") && !name_string.equals("") && st.countTokens() > 0){
				try {
					original_file_name = st.nextToken();
					actual_file_name = st.nextToken();
				} catch (Exception e) {
					fileNotFound = true;
				}
			}
		}

		attachmentHash.put(".value", HttpUtils.htmlDecode(original_file_name));
		attachmentHash.put("instance_id", instance_id);
		attachmentHash.put("column_seq", popupNo +"");
		attachmentHash.put(".db_value", "" + HttpUtils.urlEncode(name_string));
		attachmentHash.put("multirow_sequence", multipleNo +"");
		attachmentHash.put(".attach_string", name_string);
		attachmentHash.put(".filevalue", HttpUtils.urlEncode(original_file_name));
		if(actual_file_name != null){// to check if the file exists in doc repository
			if (!old_flag){
				if (!docRepository.exists(actual_file_name)) fileNotFound = true;
			} else {
				long pi =  parseL(file_id);
				if(!docRepository.exists(pi + File.separator + actual_file_name)) fileNotFound = true;
			}
		} else fileNotFound = true;

		if(fileNotFound) Logger.error("Capturepoint","Attachment file "+ original_file_name +" was not found. DB column had this value:" + name_string,null);
		String attach_flag = "";
		if(!fileNotFound) attach_flag = "";
		else attach_flag = "\"javascript:alert('File was not found on the server')\" ";
		attachmentHash.put(".attach_flag", attach_flag);
    }

	public void put_in_document(Connection conn,HashMap map,long sourceInfoId,int column_sequence,long process_id,long infolet_id,boolean isMetric,boolean isTransient, long assignmentId) {
		try {
		int userid = ((Integer) (getSession().getValue("userid"))).intValue();
		int enterpriseid = ((Integer) (getSession().getValue("enterpriseid")))
				.intValue();
		// Access rights come from user and enterprise for a new process; otherwise from the
		// assignment when its id is known, falling back to user and enterprise when that query
		// fails. A SQL failure here leaves 0.
		int access_rights = 0;
		
		try {
			if(isMetric)
			{
				access_rights = DocUserRoles.getUserDocumentAccessRights(conn,userid+"",enterpriseid+"", 0L);
			}
			else
			{
				final HashMap temp_map = new HashMap();
				String checkValue = "SELECT si_event_assignments.CAPTURED_BY,si_event_assignments.assignment_id from  si_event_assignments where si_event_assignments.process_instance_id="+process_id+"  and si_event_assignments.infolet_id="+infolet_id+"  and si_event_assignments.user_id="+userid;
				Logger.info("Capturepoint","DB Access for document access rights:"+checkValue, null);
				SQLHelper.executeQuery(conn, checkValue,
				        new ResultHandler() {
						public void handle(ResultSet rs) throws SQLException {
							if (rs.next()) {
								temp_map.put("#!assignment",rs.getString(2));								
							}
						}
					});
				if(assignmentId != 0 && assignmentId != -1){
				    try {
					access_rights = DocUserRoles.getUserDocumentAccessRights(conn,userid+"",null, assignmentId);
				    }
		        	    catch (SQLException sql) {
		        	    	access_rights = DocUserRoles.getUserDocumentAccessRights(conn,userid+"",enterpriseid+"", 0L);
					Logger.debug("Capturepoint","at sql exception..calculated access rights using userid and entid:"+ access_rights, null);					
		        	    }
				}
				else{
				    access_rights = DocUserRoles.getUserDocumentAccessRights(conn,userid+"",enterpriseid+"", 0L);
				    Logger.debug("Capturepoint","assignment id is "+assignmentId+"..calculated access rights using userid and entid:"+ access_rights, null);
				}

			}
		} catch (SQLException sqe) {
			Logger.error("Capturepoint","sql exception:" + sqe, null);
			
		}
		
		map.put("access_rights", access_rights + "");
		boolean rightsViewDoc = DocUserRoles.canViewDocFlag(access_rights);
		boolean rightsUploadDoc = DocUserRoles
				.canUploadDocFlag(access_rights);
		boolean rightsDownloadDoc = DocUserRoles
				.canDownloadDocFlag(access_rights);
		Logger.debug("Capturepoint","Rights: View = " + rightsViewDoc + ", " + "Upload = "
				+ rightsUploadDoc + ", " + "Download = " + rightsDownloadDoc, null);

		Logger.debug("Capturepoint","source infolet id: " + sourceInfoId, null);

		// A source id of 0 sets only the upload and download flags.
		if (sourceInfoId == 0) {
			if (rightsUploadDoc)
				map.put("can_upload", map);
			else
				map.put("can_upload", null);
			if (rightsDownloadDoc)
				map.put("can_download", map);
			else
				map.put("can_download", null);
			return;
		}

		// Get name of output/result column from the metric columns table
		String get_res_col = ("SELECT RESULT_COLUMN_NAME FROM SI_METRIC_COLUMNS WHERE METRIC_ID = "
				+ sourceInfoId + " AND COLUMN_SEQUENCE=" + column_sequence);

		Logger.info("Capturepoint","DB Access for attachment res col:" + get_res_col, null);

		SQLHelper.executeQuery(conn, get_res_col,
		        new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					while (rs.next()) {
						map.put("result_column", rs.getString(1));
						map.put("source_id",sourceInfoId+"");

					}
				}
			});

		// isTransient reads the _ts table; the latest instance of the process is used, of any
		// process when the id is not positive.
		String table_suffix = "_V";
		if (isTransient)
			table_suffix = "_ts";

		String get_query = ("SELECT "+((String) (map.get("result_column"))) + ", INSTANCE_ID FROM SI_"
				+ sourceInfoId + table_suffix+" where INSTANCE_ID=(SELECT MAX(INSTANCE_ID) FROM SI_"+sourceInfoId+table_suffix+ ((process_id>0)?" WHERE PROCESS_INSTANCE_ID="+process_id:"") +")");

		Logger.info("Capturepoint","DB Access for attachment details:" + get_query, null);

		// Get the RESULT column to find filename (with extension),
		// physical doc name and doc dir

		SQLHelper.executeQuery(conn, get_query,
		        new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					if (rs.next()) {
						map.put("name_string", rs.getString(1));
						map.put("instance_id", rs.getString(2));
					}
				}
			});

		String name_string = (String) (map.get("name_string"));
		String instance_id = (String) (map.get("instance_id"));

		map.put("instance_id", instance_id);

		map.put("column_seq", column_sequence + "");
		map.put(".attach_string", name_string);
		map.put("proc", process_id + "");
		boolean file_not_found = false;
		String phys_doc_name = null;
		String orig_doc_name = null;
		String doc_dir = null;
		String doc_id = null;
		boolean isNewDoc = false;
		
		// DocLocation splits the stored text into shown name, storage directory and file, and
		// document id; a parse failure marks the file as not found.
		DocLocation doc_location = new DocLocation(name_string);

		try {
			doc_location.parse();

			orig_doc_name = doc_location.getOriginalFileName();
			doc_dir = doc_location.getStorageDirectory();
			phys_doc_name = doc_location.getStorageFileName();
			isNewDoc = doc_location.isNewDocRepos();
			doc_id = doc_location.getDocId();

			map.put(".value", HttpUtils.htmlDecode(orig_doc_name));
			map.put(".directory", doc_dir);
			map.put(".real_name", phys_doc_name);
			map.put(".filevalue", HttpUtils.urlEncode(orig_doc_name));
			map.put(".db_value", HttpUtils.urlEncode(name_string) + "");
			map.put("doc_id", doc_id);
		} catch (NoSuchElementException e) {
			Logger.error("Capturepoint","exception parsing res_col:" + name_string, e);
			file_not_found = true;
		} catch (Exception e) {
			Logger.error("Capturepoint","exception filling doc location details for res_col :" + name_string, e);
			file_not_found = true;
		}

		if (phys_doc_name != null) {
			if (!isNewDoc) {

				if (!docRepository.exists(phys_doc_name)) {
					file_not_found = true;
				}
			} else {
				long entId = parseL(doc_dir);
				String test_doc_name = entId + File.separator
						+ phys_doc_name;
				if (!docRepository.exists(test_doc_name)) {
					file_not_found = true;
				}
			}
		} else {
			file_not_found = true;
		}

		if (file_not_found) {
			Logger.error("Capturepoint","Attachment file "
					+ orig_doc_name
					+ " was not found. DB column had this value:"
					+ name_string, null);
		}

		if( !file_not_found ) {

			map.put(".attach_flag", "");
			try {
				((Dispatcher)servlet).getController();
				ViewerAdapter adapter = null;
				// The document plugin manager's adapter builds .viewer_args when present; without
				// it the escaped attach string and ids form the viewer arguments.
				Object component = Controller.getComponent("Document Plugin Manager");
				if (component != null) {
					adapter = ((DocumentPluginManager)component).getInstance();
				}

				if(adapter == null) {
					map.put(".viewer_args","'',escape('"+EscapeHelper.rolloverString(doc_location.getDocAttachString()) + "') + '&callsp=yes&source_id="+sourceInfoId+"&process_id="+process_id+"" +
							"&instance_id="+instance_id+"'"
					);

				} else {
					map.put(".viewer_args",adapter.getHtml(new DocAccess(access_rights, sourceInfoId, Long.parseLong(process_id+""), Long
							.parseLong(instance_id), assignmentId, doc_location), Controller.getProperties().getProperty("SERVLET_URL"), getSession().getId(), userid));
				}

			} catch (ViewerAdapterException vae) {
				Logger.error("Capturepoint","exception getting viewer link",vae);
			}

		} else
			map.put(".attach_flag",
					"\"javascript:alert('File was not found on the server')\" ");

		// A document with no stored text cannot be viewed or downloaded, whatever the rights say.
		if (name_string == null || name_string.trim().equals("")) {
			rightsViewDoc = false;
			rightsDownloadDoc = false;
		}



		Logger.debug("Capturepoint","Rights2: View = " + rightsViewDoc + ", "
				+ "Upload = " + rightsUploadDoc + ", " + "Download = "
				+ rightsDownloadDoc, null);


		// Each right is either the map itself or null, so the templates see a non-null entry only
		// when allowed.
		if (rightsViewDoc)
			map.put("can_view", map);
		else
			map.put("can_view", null);

		if (rightsUploadDoc)
			map.put("can_upload", map);
		else
			map.put("can_upload", null);

		if (rightsDownloadDoc)
			map.put("can_download", map);
		else
			map.put("can_download", null);
		return;
		} catch (Throwable undeclared) {
			// passes checked exceptions on without declaring them
			throw rethrow$(undeclared);
		}
	}

	/**
	 * Puts the attachments of a captured column (a list of file names, where
	 * to find them, and if they are present) into the given map. The actual
	 * attachments are not part of the list. Returns false when the list that
	 * was put into the map is empty.
	 */

	public boolean put_in_multiple_attachment(Connection conn,HashMap map,
			long sourceInfoId, int column_sequence, long process_id,
			List doc_details,boolean isTransient, long userAssignmentId) {
		try {

		// Each stored file becomes one entry with value, label, count from 1, ids, URL-encoded
		// .db_value and .attach_flag.
		List filenames_values = new ArrayList();

		// The following section is to get the name of the captured
		// field, so that we can run a select query and fill in the raw
		// values for that column

		String get_res_col = ("SELECT RESULT_COLUMN_NAME FROM SI_METRIC_COLUMNS WHERE METRIC_ID = "
				+ sourceInfoId + " AND COLUMN_SEQUENCE=" + column_sequence);

		Logger.info("Capturepoint","DB Access for multiple attachment res col:" + get_res_col, null);
		SQLHelper.executeQuery(conn, get_res_col,
		       new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					while (rs.next()) {
						map.put("result_column", rs.getString(1));
						map.put("source_id",sourceInfoId+"");
					}
				}
			});

		String table_suffix = "_V";
		if (isTransient)
			table_suffix = "_ts";

		String get_query = ("SELECT " + ((String)(map.get("result_column"))) + ", INSTANCE_ID FROM SI_"
				+ sourceInfoId + table_suffix+" where INSTANCE_ID=(SELECT MAX(INSTANCE_ID) FROM SI_"+sourceInfoId+table_suffix+ ((process_id>0)?" WHERE PROCESS_INSTANCE_ID="+process_id:"") +")");

		Logger.info("Capturepoint","DB Access for multiple attachment details:" + get_query, null);

		// Get the RESULT column to find filename (with extension),
		// physical doc name and doc dir
		SQLHelper.executeQuery(conn, get_query,
		       new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					if (rs.next()) {
						map.put("instance_id", rs.getString(2));
						map.put("actual_result", rs.getString(1));
					}
				}
			});

		boolean file_not_found = false;
		String orig_doc_name = null;
		String doc_dir = null;
		try {
			String phys_doc_name = null;
			String name_string = (String) (map.get("actual_result"));
			String instance_id = (String) (map.get("instance_id"));
			String source_id = (String) (map.get("source_id"));
			
			if(name_string == null) name_string = "";
			int doc_count = 0;
            boolean oldAttachFormat = false;
            
            // values without the attachment delimiter use the old "name,file,dir" format
            if(name_string.indexOf("#ms_attach_delimiter#")==-1){
                // Values without the attachment delimiter use repeated triples shown name,stored
                // name,directory: "a.pdf,p1,12,b.pdf,p2,12" gives two entries with values p1,12
                // and p2,12, checked at 12/p1 and 12/p2 in the repository.
                oldAttachFormat = true;
		}
			file_not_found = false;
            if(oldAttachFormat){
			StringTokenizer tokens = new StringTokenizer(name_string,
                    ",");
			doc_count += 1;
		if (!(name_string).equals(",") && !(name_string).equals("")) {

		while (tokens.countTokens() > 0) {

			orig_doc_name = null;
			phys_doc_name = doc_dir = null;
			file_not_found = false;
			Map sub_map = new HashMap();

			try {
				orig_doc_name = tokens.nextToken();
				phys_doc_name = tokens.nextToken();
				doc_dir = tokens.nextToken();

			} catch (Exception e) {
				break;
			}

			sub_map.put("value", phys_doc_name + "," + doc_dir);
			sub_map.put("label", HttpUtils.htmlDecode(orig_doc_name));

			sub_map.put("count", doc_count + "");
			sub_map.put("source_id",source_id);
			sub_map.put("instance_id", instance_id);
			sub_map.put("column_seq", column_sequence + "");
			sub_map.put(".db_value", HttpUtils.urlEncode(orig_doc_name + "," + phys_doc_name + "," + doc_dir) + "");
			if(getSession() != null) sub_map.put("session_id", getSession().getId());
			sub_map.put("user_asgn_id", String.valueOf(userAssignmentId));
			if (phys_doc_name != null) {
				long entId = parseL(doc_dir);
				if (!docRepository.exists(entId + File.separator
						+ phys_doc_name)) {
					file_not_found = true;
				}
			} else
				file_not_found = true;

			doc_count++;

			if (!file_not_found) {
				sub_map.put(".attach_flag", "");
			}

			if (file_not_found) {
				Logger.error("Capturepoint","Attachment file "
						+ orig_doc_name
						+ " was not found. DB column had this value:"
						+ name_string, null);
				sub_map
						.put(".attach_flag",
								"\"javascript:alert('File was not found on the server')\" ");
			}

			filenames_values.add(sub_map);
		}
		}
            }
            else{
                // Newer values are comma-separated entries of shown
                // name#ms_attach_delimiter#stored name, checked by stored name alone.
                StringDelimiter tokens = new StringDelimiter(name_string,",");
                doc_count += 1;
                if(!(name_string).equals(",") && !(name_string).equals("")) {

                while(tokens.hasMoreTokens()){
                    String token1 =tokens.nextToken();
                    StringDelimiter nameVal=new StringDelimiter(token1, "#ms_attach_delimiter#");

                   orig_doc_name=null;
                   phys_doc_name=doc_dir=null;
                   Map sub_map = new HashMap();

                   try{
                	   orig_doc_name=nameVal.nextToken();
                	   phys_doc_name=nameVal.nextToken();
                   }catch(Exception e){
                       break;
                   }

                   sub_map.put("value", orig_doc_name+"#ms_attach_delimiter#"+phys_doc_name);
                   sub_map.put("label", HttpUtils.htmlDecode(orig_doc_name));

                   sub_map.put("count",doc_count+"");
                   sub_map.put("source_id",source_id);
                   sub_map.put("instance_id",instance_id);
                   sub_map.put("column_seq", column_sequence+"");
                   sub_map.put(".db_value",HttpUtils.urlEncode(orig_doc_name+"#ms_attach_delimiter#"+phys_doc_name));
                   if(getSession() != null) sub_map.put("session_id", getSession().getId());
                   sub_map.put("user_asgn_id", String.valueOf(userAssignmentId));

                   boolean docExists=true;
                   if(phys_doc_name!=null) {
                       if(!docRepository.exists(phys_doc_name))
                           docExists=false;
                   } else
                       docExists=false;

                   doc_count ++;

                   if(docExists) {
                       sub_map.put(".attach_flag","");
                   }
                   if(!docExists) {
                       Logger.error("Capturepoint","Attachment file " + orig_doc_name + " was not found. DB column had this value:" + name_string, null);
                       sub_map.put(".attach_flag","\"javascript:alert('File was not found on the server')\" ");
                   }

                   filenames_values.add(sub_map);
                }
                }

            }
		// filenames holds the found files; values_list gets the no-attachments entry when there
		// are none.
		map.put("filenames", filenames_values);
		if (filenames_values.size() == 0)
			filenames_values = addAttach(filenames_values);
		map.put("values_list", filenames_values);

		} catch (Exception e) {
			Logger.debug("Capturepoint", "## Error "+e, e);
		}

		// An empty list is replaced by the no-attachments entry first, so false comes back only
		// when an exception ended the parsing before any entry was added.
		if (filenames_values.size() == 0)
			return false;

		return true;
		} catch (Throwable undeclared) {
			// passes checked exceptions on without declaring them
			throw rethrow$(undeclared);
		}
	}

	public static String getreportinputparamFlag (final Connection _connection,final String _repId,final long _infoletId) {
		// count(*) of this report's parameter rows for the form, as text.
		try {
			final StringBuffer strReturnValue = new StringBuffer();

			String sql = "SELECT count(*)" + " from si_report_ems_parameters" + " where report_id=" + _repId + "  and metric_id=" + _infoletId;
			Logger.info("Capturepoint", "DB Access for report param flag:" + sql,null);
			SQLHelper.executeQuery(_connection, sql,
					new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					while (rs.next() )
					{
						strReturnValue.append(rs.getString(1));
					}
				}
			});
			return strReturnValue.toString();
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/**
	 * Obtain the data necessary for submission in a capture point. 
	 */
	public void put_in_submit(final Connection _connection,final HashMap result , final long _process_instance_id,
			final long _infoletId, boolean clearcdf, boolean requester_mode, boolean viewer_mode) {
		try {

			// Buttons call checknsubmit, checknsave and checknsaveclose; the save buttons stay
			// empty unless allow_save_option is Y.
			String SUBMIT_BUTTON = "<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr><td width=\"15\">"+
			"<img src=" + imgRoot + "/clear_spacer.gif" +
			"\" width=\"15\" height=\"1\" alt=\"\"></td>" +
			"<td width=\"56\" class=\"main_navigtab\"><a "+
			"href=\"javascript:checknsubmit()\" class=\"main\" tabindex=\"1\">"+
			getResource().getString("xx_submit_link")+
			"</a></td></tr></table>";

			String saveButton = "";
			String saveNCloseButton = "";
			if ("Y".equals(result.get("allow_save_option"))) {
				saveButton+= "<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr><td width=\"15\">"+
				"<img src=" + imgRoot + "/clear_spacer.gif" +
				"\" width=\"15\" height=\"1\" alt=\"\"></td>" +
				"<td width=\"56\" class=\"main_navigtab\"><a "+
				"href=\"javascript:checknsave()\" class=\"main\" tabindex=\"1\">"+
				getResource().getString("xx_save_link")+
				"</a></td></tr></table>";
				saveNCloseButton+= "<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr><td width=\"15\">"+
				"<img src=" + imgRoot + "/clear_spacer.gif" +
				"\" width=\"15\" height=\"1\" alt=\"\"></td>" +
				"<td width=\"86\" class=\"main_navigtab\"><a "+
				"href=\"javascript:checknsaveclose()\" class=\"main\" tabindex=\"1\">"+
				getResource().getString("xx_savenclose_link")+
				"</a></td></tr></table>";
			}
			final String SAVE_BUTTON = saveButton;
			final String SAVENCLOSE_BUTTON = saveNCloseButton;
			result.put(".submit",SUBMIT_BUTTON);
			result.put(".save",SAVE_BUTTON);
			result.put(".savenclose",SAVENCLOSE_BUTTON);
			// Session userid must hold an Integer.
			final int uid = (Integer) getSession().getValue("userid");


			// Taken only for -1; producePageData passes an id it created, so new forms go through
			// the branch below and have their assignment cleared by clearcdf.
			if (_process_instance_id == -1)
			{
				result.put(".submit",SUBMIT_BUTTON);
				result.put(".save",SAVE_BUTTON);
				result.put(".savenclose",SAVENCLOSE_BUTTON);
				result.put(".x_view_only",getResource().getString("required_fields"));
			}
			else
			{        
				// x_view_only=yes empties the buttons and returns before any assignment lookup.
				String read_only = getStringParameterValue("x_view_only", "no",  0);
				if ("yes".equalsIgnoreCase(read_only))
				{
					result.put(".submit","");
					result.put(".save","");
					result.put(".savenclose","");
					result.put(".x_view_only",getResource().getString("view_only_mode"));
					result.put("view_only_mode","Y");
					return;
				}

				// The user's assignment row gives #!assignment, or -1 when there is none or
				// CAPTURED_BY is another user. Later steps override in order: concurrent update,
				// status, default form, zaplet viewer, new process.
				String assignmentSQL = "SELECT "+
				"si_event_assignments.CAPTURED_BY,"+
				"si_event_assignments.assignment_id"+
				" from  si_event_assignments " +
				"where si_event_assignments.process_instance_id=" + _process_instance_id +
				"  and si_event_assignments.infolet_id=" + _infoletId +
				"  and si_event_assignments.user_id=" + uid;
				Logger.info("Capturepoint", "DB Access for submission1:" + assignmentSQL,null);
				SQLHelper.executeQuery(_connection, assignmentSQL,
						new ResultHandler() {
					public void handle(ResultSet rs) throws SQLException {
						if ( rs.next() )
						{
							result.put("#!assignment",rs.getString(2));
							if (rs.getInt(1) == uid) {
								result.put(".submit",SUBMIT_BUTTON);
								result.put(".save",SAVE_BUTTON);
								result.put(".savenclose",SAVENCLOSE_BUTTON);
								result.put(".x_view_only",getResource().getString("required_fields"));
								result.put("view_only_mode","N");
							}
							else {
								result.put("#!assignment","-1");
							}
						}
						else {
							result.put("#!assignment","-1");
						}
					}
				});

				// allow_concurrent_update_flag Y restores the buttons for any user.
				if ("Y".equals(result.get("allow_concurrent_update_flag"))) {
					result.put(".submit",SUBMIT_BUTTON);
					result.put(".save",SAVE_BUTTON);
					result.put(".savenclose",SAVENCLOSE_BUTTON);
					result.put(".x_view_only",getResource().getString("required_fields"));
					result.put("view_only_mode","N");
				}
				int url_form_status = getIntParameterValue("x_form_status",-1, 0);
				String assignmentSQLM1 = "SELECT  B.status FROM si_ems_event_assignments_v B"+
				" WHERE B.PROCESS_INSTANCE_ID="+_process_instance_id+
				" AND B.INFOLET_ID="+_infoletId;
				Logger.info("Capturepoint", "DB Access for submission query3:" + assignmentSQLM1,null);
				SQLHelper.executeQuery(_connection, assignmentSQLM1,
						new ResultHandler() { 
					public void handle(ResultSet rs) throws SQLException {
						if (rs.next()) {
							String status = rs.getString(1);
							// Any x_form_status replaces the stored status and sets the assignment
							// to 0; status 2 also restores the buttons.
							if (url_form_status!=-1) {
								status = url_form_status + "";
								result.put("#!assignment","0");
							}
							if ("2".equals(status)){
								result.put("#!assignment","0");
								result.put(".submit",SUBMIT_BUTTON);
								result.put(".save",SAVE_BUTTON);
								result.put(".savenclose",SAVENCLOSE_BUTTON);
								result.put("view_only_mode","N");
								result.put(".x_view_only","");
							}
						}
					}
				});

				// A default form restores the buttons, but a zaplet viewer coming after removes
				// them again.
				if (requester_mode) {
					result.put(".submit",SUBMIT_BUTTON);
					result.put(".save",SAVE_BUTTON);
					result.put(".savenclose",SAVENCLOSE_BUTTON);
					result.put(".x_view_only",getResource().getString("required_fields"));
					result.put("view_only_mode","N");
				}
				if (viewer_mode) {
					result.put(".submit","");
					result.put(".save","");
					result.put(".savenclose","");
					result.put(".x_view_only","");
					result.put("view_only_mode","Y");
				}
				
				// A new process has no assignment yet.
				if (clearcdf) {
					result.put("#!assignment","");
				}
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}




	/**
	 * Load up the reports for this metric into the capture point.
	 */   
	public void put_in_reports(Connection _connection,final HashMap _result,final long _infoletId) {
		try {
			// Reports are checked against the event's ORIGINAL_USER_ID when positive, else the
			// session user.
			final List l1 = new ArrayList();
			final List l2 = new ArrayList();
			String sql;
			int uid = (Integer) getSession().getValue("userid");
			long original_user_id = toLong((String)_result.get("original_user_id"));
			Logger.debug("Capturepoint", "Original User Id: "+ original_user_id, null);
			final String userid = original_user_id > 0 ? String.valueOf(original_user_id) : String.valueOf(uid);
			

			sql = "SELECT "+
			"mer.report_id, "+
			"sr.report_name, "+
			"sr.metric_id, "+
			"sm.metric_run_mode, "+
			"sm.parameter_flag, "+
			"mer.layout_mode " + 
			" from si_metric_ems_reports mer, si_reports sr, si_metrics sm"+
			" where sr.metric_id =sm.metric_id "+
			"and mer.report_id= sr.report_id"+
			" and mer.metric_id="+_infoletId+" order by mer.display_order";

			Logger.info("Capturepoint", "DB Access for reports:" + sql,null);
			SQLHelper.executeQuery(_connection, sql,
					new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {

					int num_reps = 0;
					while ( rs.next() )
					{
						// Skips reports the user is not set up for or that are not date-effective.
						int reportUserCount = toInt(getreportuserCount(_connection,rs.getString(1),userid));
						if (reportUserCount == 0 || toInt(getreportDateeffect(_connection,rs.getString(1),userid)) == 0) {
							continue;
						}
						num_reps++;

						HashMap reps = new HashMap();
						reps.put("rep_id",""+rs.getString(1));
						reps.put("metric_id",""+_infoletId);
						reps.put("rep_metric_id",""+rs.getString(3));
						reps.put("rep_name",""+rs.getString(2));
						reps.put("rep_mode",""+rs.getString(6));
						loadParammap(_connection,rs.getString(1),""+_infoletId,reps);

						// param_flag is 1 when the report's metric runs in mode 1 and has
						// parameter rows for this form, 3 in mode 1 without them, and 4 otherwise.
						if (rs.getInt(4) == 1)
						{
							if (toInt(getreportinputparamFlag(_connection,rs.getString(1),_infoletId)) > 0 ) {
								reps.put("param_flag","1");
							} else {
								reps.put("param_flag","3");
							}
						}
						else {
							reps.put("param_flag","4");
						}

						// layout_mode 2 reports go to inline_reports, the rest to reports_full;
						// each key is set only when its list is non-empty.
						if (rs.getInt(6)==2) {
							l2.add(reps);
						} else 
						{
							l1.add(reps); 
						}
						
					} //while loop for reports.
				} //handle
			}); //obtain reports.

			if (l1.size() > 0) {
				HashMap reps_full = new HashMap();
				reps_full.put("reports",(Object) l1);
				_result.put("reports_full",reps_full);
			}


			if (l2.size() > 0) {
				HashMap reps_inline = new HashMap();
				reps_inline.put("reports",(Object) l2);
				_result.put("inline_reports",reps_inline);
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}

	}

	public static String getreportuserCount(final Connection _connection,final String _repId,final String _user_id) {
		try {
			// count(*) for the report and user, as text.
			final StringBuffer strReturnValue = new StringBuffer();

			String sql = "SELECT count(*)" +
			" from SI_MET_CHECK_REPORT_USER_V" +
			" where report_id=" + _repId +
			"  and user_id=" + _user_id;
			Logger.info("Capturepoint", "DB Access for report nums:" + sql,null);
			SQLHelper.executeQuery(_connection, sql,
					new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					while (rs.next() )
					{
						strReturnValue.append(rs.getString(1));
					}
				}
			});
			return strReturnValue.toString();
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/**
	 * Count the rows in which the report is date-effective today.
	 */
	public static String getreportDateeffect(final Connection _connection,final String _repId, final String _userId ) {
		try {
			final StringBuffer strReturnValue = new StringBuffer();

			String sql = "SELECT count(*)" +
			" from si_user_reports_v" +
			" where report_id=" + _repId +
			" and (start_date <= sysdate AND (end_date >= sysdate or end_date is NULL))";

			Logger.info("Capturepoint", "DB Access for report date effectivity:" + sql,null);
			SQLHelper.executeQuery(_connection, sql,
					new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					while (rs.next() )
					{
						strReturnValue.append(rs.getString(1));
					}
				}
			});
			return strReturnValue.toString();
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	public static HashMap loadParammap(final Connection _connection,final String _repId,final String _infoletId,final HashMap _result)
	{
		// Adds COLUMN_INPUTS, the par_seq and col_seq pairs whose input metric is this form, and
		// their count to the report map and returns the same map.
		try {
			final ArrayList arrlst_col_inputs = new ArrayList();
			_result.put("number_of_report_params","0");

			SQLHelper.executeQuery(_connection, "SELECT "+
					"parameter_column_seq,"+
					"input_column_seq "+
					" from si_report_ems_parameters"+
					" where metric_id=input_metric_id and "+
					" report_id="+_repId+" and metric_id="+_infoletId,
					new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					int j = 0;
					while ( rs.next() )
					{
						j++;
						HashMap cols = new HashMap();
						arrlst_col_inputs.add(cols);
						cols.put("par_seq",""+rs.getString(1));
						cols.put("col_seq",""+rs.getString(2));
					}
					_result.put("number_of_report_params",""+j);
				}
			});
			_result.put("COLUMN_INPUTS",arrlst_col_inputs);
			return(_result);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	public List getUserProfile(Connection _connection,final String _oracle_col_name, final boolean edit_mode, final String _cols,final boolean populateQuery, final String _call_id) {
		try {

			// Reads the named profile value of the session user, at most 1000 rows; only the first
			// column is read, so each entry holds just value. Date fields get values parsed with
			// CSV_DATE_FORMAT, skipping any that do not parse.
			final List lProfile = new ArrayList();

			int uid = (Integer) getSession().getValue("userid");
			// quotes are doubled so the profile name stays inside the SQL literal
			String profileName = _oracle_col_name == null ? null : _oracle_col_name.replace("'", "''");
			String sql = "SELECT PROFILE_VALUE" +
			" FROM SI_EMS_USER_PROFILE_VALUES_V where USER_ID="+uid +
			" and PROFILE_NAME='"+profileName+"'";

			Logger.info("Capturepoint", "DB Access for User Profile:" + sql,null);

			SQLHelper.executeQuery(_connection, sql,
					new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					int numberOfColumns = 1;
					ResultSetMetaData meta = rs.getMetaData();
					for (int i = 0; (rs.next() && i < 1000); i++)
					{
						if (!edit_mode) {

							Map rp = new HashMap();
							for (int j = 0 ; j < numberOfColumns ; j++)
							{
								String d = "";
								if (meta.getColumnType(j+1) == Types.CLOB && rs.getClob(j+1) != null) {
									d = "" + rs.getClob(j+1).getSubString(1,toInt(""+rs.getClob(j+1).length()));
								} else {
									d = rs.getString(j+1);
								}

								if (j == 0)
								{
									rp.put("value",d);
								}
								else if (j == 1)
								{
									rp.put("label",d);
								}
								else
								{
									rp.put("extra-" + meta.getColumnName(j+1),d);
								}
							}
							lProfile.add(rp);
						}
						else {
							try {
								String d = rs.getString(1);
								lProfile.add(MetricRunner.CSV_DATE_FORMAT.parse(d));
							}
							catch (Exception e) {
								// values that are not dates are skipped
							}	
						}
					}
				} //handle
			});

			// count query left open after '=' and kept in the session for later completion
			sql = "SELECT count(*)" +
			" FROM SI_EMS_USER_PROFILE_VALUES_V where USER_ID=" + uid +
			" and PROFILE_NAME='"+profileName+"' and upper(PROFILE_VALUE)=";

			// The count query is kept under QUERY<call id>_OBJ<cols>.
			if (populateQuery){
				getSession().putValue("QUERY"+_call_id+"_OBJ"+_cols,sql);
			}			

			return lProfile;
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}

	}

	public List getUserInformation(Connection _connection,final String _oracle_col_name, final boolean edit_mode, final String _cols,final boolean shouldPopulateQuery, final String _call_id) {
		try {

			final List lProfile = new ArrayList();
			int uid = (Integer) getSession().getValue("userid");
			
			// Each CURRENT_DATE in the column expression becomes "sysdate CURRENT_DATE", selecting
			// the database date under the name CURRENT_DATE; rows are then read as in
			// getUserProfile.
			String queryPart = AroundData.substituteAllEntries(_oracle_col_name, "CURRENT_DATE", "sysdate CURRENT_DATE", false);

			String sql = "SELECT " + queryPart +
			" FROM SI_EMS_USER_DATA_V where USER_ID="+uid;

			Logger.info("Capturepoint", "DB Access for user Information:" + sql,null);

			SQLHelper.executeQuery(_connection, sql,
					new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					int numberOfColumns = 1;
					ResultSetMetaData meta = rs.getMetaData();
					for (int i = 0; (rs.next() && i < 1000); i++)
					{
						if (!edit_mode) {

							Map rp = new HashMap();
							for (int j = 0 ; j < numberOfColumns ; j++)
							{
								String d = "";
								if (meta.getColumnType(j+1) == Types.CLOB && rs.getClob(j+1) != null) {
									d = "" + rs.getClob(j+1).getSubString(1,toInt(""+rs.getClob(j+1).length()));
								} else {
									d = rs.getString(j+1);
								}

								if (j == 0)
								{
									rp.put("value",d);
								}
								else if (j == 1)
								{
									rp.put("label",d);
								}
								else
								{
									rp.put("extra-" + meta.getColumnName(j+1),d);
								}
							}
							lProfile.add(rp);
						}
						else {
							try {
								String d = rs.getString(1);
								lProfile.add(MetricRunner.CSV_DATE_FORMAT.parse(d));
							}
							catch (Exception e) {
								// values that are not dates are skipped
							}	
						}
					}
				} //handle
			});

			// count query left open after '=' and kept in the session for later completion
			sql = "SELECT count(*)" +
			" FROM SI_EMS_USER_DATA_V where USER_ID=" + uid +
			" and upper("+queryPart+")=";

			if (shouldPopulateQuery){
				getSession().putValue("QUERY"+_call_id+"_OBJ"+_cols,sql);
			}

			return lProfile;
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}

	}

    public void put_in_signature(Connection conn, HashMap map, long metric_id)
    {
        // PART_11 yes replaces the meaning pick-list and password field with hidden empty fields
        // and leaves signature_section null; otherwise signature_section is an empty map. Forms
        // without electronic_signature_required Y get no signature fields.
        boolean bolPart11 = getPart11Flag();

        if (bolPart11)
        {
            map.put("part_11_flag", "Y");
        } else
        {
            map.put("part_11_flag", "N");
        }

        if ("Y".equals(map.get("electronic_signature_required"))) {
            HashMap xxsignatureMeaning = new HashMap();
            HashMap hm_gen = new HashMap();

            if (!bolPart11)
            {
            	xxsignatureMeaning.put("pick-list", hm_gen);
            	// Signature meanings with FACTOR 0, after the select-one entry.
            	hm_gen.put("value", addSelect(getSigMeaning(conn), new HashMap(), new HashMap(), 0, 0, false, getResource().getString("select_one")));
            }
            else 
            {
            	xxsignatureMeaning.put("hidden", hm_gen);
            	hm_gen.put("value", "");
            }
            
            hm_gen.put( ".label", getResource().getString("meaning"));
            hm_gen.put("name", "xxsignature_meaning");
            hm_gen.put("col_seq", "999");

            map.put(".xxsignature", Substitutor.substitute("infolet/push_infolet_fields_template.htm", xxsignatureMeaning, false, ((Dispatcher) servlet).getController().getPrivateProperties(), TEMPL_ROOT, userLocale, userTimeZone));

            HashMap xxSigMap = new HashMap();
            HashMap hm_xxSig = new HashMap();

            if (!bolPart11)
            {
            	xxSigMap.put("password", hm_xxSig);
            }
            else
            {
            	xxSigMap.put("hidden", hm_xxSig);
            	hm_xxSig.put("value", "");
            }

            hm_xxSig.put( ".label", getResource().getString("signature"));
            hm_xxSig.put("name", "xxsignature");
            hm_xxSig.put("value", "");
            hm_xxSig.put("col_seq", "999");
            hm_xxSig.put("size", "20");
            
            map.put(".xxsignature_meaning", Substitutor.substitute("infolet/push_infolet_fields_template.htm", xxSigMap, false, ((Dispatcher) servlet).getController().getPrivateProperties(), TEMPL_ROOT, userLocale, userTimeZone));

            map.put("xxsignature_required", "Y");

            if (!bolPart11)
            {
            	map.put("signature_section", new HashMap());
            }
            else
            {
            	map.put("signature_section", null);
            }
        } else {
            map.put("signature_section", null);
            map.put("xxsignature_required", "N");
        }
    }

    boolean getPart11Flag() {
        // True only for PART_11 yes in any case.
        String getPart11Flag = ((Dispatcher) servlet).getController().getPrivateProperties().getProperty("PART_11");
        if ("yes".equalsIgnoreCase(getPart11Flag))
            return true;
        return false;
    }

    public static List getSigMeaning(Connection conn) {
        return getSigMeaning(conn, -1);
    }

    public static List getSigMeaning(Connection conn, int factor) {
        try {
            final ArrayList result = new ArrayList();

            String qry = null;
            // -1 selects FACTOR 0; at most 1000 meanings, ordered by meaning.
            if (factor == -1) {
                qry = ("select lookup_code, meaning from si_lookups where lookup_type = 'SIGNATURE_MEANING' AND FACTOR = 0 order by meaning");
            } else {
                qry = "select lookup_code, meaning from si_lookups where lookup_type = 'SIGNATURE_MEANING' AND FACTOR = " + factor + " order by meaning";
            }
            Logger.info("Capturepoint", "DB Access for Signature" + qry, null);

            SQLHelper.executeQuery(conn, qry, new ResultHandler() {
                public void handle (ResultSet rs) throws SQLException {
                    for (int i = 0; rs.next() && i < 1000; i++) {
                        Map option = new HashMap();
                        option.put("value", rs.getString(1));
                        option.put("label", rs.getString(2));
                        result.add(option);
                    }
                }
            });
            return result;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Put Date in HashMap
     *
     * @param m HashMap
     * @param date Date
     * @param fldN Field Name
     */
    public static void put_in_date(HashMap m, Date date, String fldN, String colSeqv, boolean dateTime, String profileKey) {
        // Writes NAME_MONTH, NAME_DAY and NAME_YEAR zero-padded to two digits, NAME_HOUR in
        // 12-hour form, NAME_MINUTE, NAME_AMPM and NAME_SECOND 0, in the default time zone of
        // Calendar.getInstance; a null date gives empty parts.
        Calendar c = Calendar.getInstance();
        try {
            if (date != null) {
                c.setTime(date);
                String month = new Integer(c.get(Calendar.MONTH) + 1).toString();
                if (month.length() == 1)
                    month = "0" + month;
                m.put(fldN + "_MONTH", month);
                String day = new Integer(c.get(Calendar.DAY_OF_MONTH)).toString();
                if (day.length() == 1)
                    day = "0" + day;
                m.put(fldN + "_DAY", day);
                String year = new Integer(c.get(Calendar.YEAR)).toString();
                if (year.length() == 1)
                    year = "0" + year;
                m.put(fldN + "_YEAR", year);

                // 13:05 gives hour 01 and PM, 00:30 gives 12 and AM, 12:10 gives 12 and PM.
                int hour24 = c.get(Calendar.HOUR_OF_DAY);
                if (hour24 >= 12)
                    m.put(fldN + "_AMPM", "PM");
                else
                    m.put(fldN + "_AMPM", "AM");
                if (hour24 > 12) {
                    hour24 = hour24 - 12;
                }
                if (hour24 == 0) { // is 12 o'clock
                    hour24 = 12;
                }
                String hour = new Integer(hour24).toString();
                if (hour.length() == 1)
                    hour = "0" + hour;
                m.put(fldN + "_HOUR", hour);

                String minute = new Integer(c.get(Calendar.MINUTE)).toString();
                if (minute.length() == 1)
                    minute = "0" + minute;
                m.put(fldN + "_MINUTE", minute);

                m.put(fldN + "_SECOND", "0");
            } else {
                put_empty_in_date(fldN, m);
            }
        } catch (Exception e) {
            m.put("err_alert", e);
            Logger.error("Capturepoint", "exception in date.", e);
        }
        
        // Without a profile key the converter is PUSH_FORM_TIMESTAMP or PUSH_FORM_DATE depending
        // on dateTime; its HTML for the date, with COL_SEQ set, goes under .date_value even for a
        // null date.
        if (profileKey == null || profileKey.trim().length() == 0){
            if(dateTime)
                profileKey = "PUSH_FORM_TIMESTAMP";
            else
                profileKey = "PUSH_FORM_DATE";        
        }
        DateConverter dateConv = DateConvFactory.getInstance(profileKey);
        HashMap props = new HashMap();
        props.put("COL_SEQ", colSeqv);
        m.put(".date_value", dateConv.dateToHtml(date, fldN, props));
    }

    static void put_empty_in_date(String fldN, HashMap m) {
        // Empty parts with AM as the default meridiem.
        m.put(fldN + "_DAY", "");
        m.put(fldN + "_MONTH", "");
        m.put(fldN + "_YEAR", "");
        m.put(fldN + "_HOUR", "");
        m.put(fldN + "_MINUTE", "");
        m.put(fldN + "_SECOND", "");
        m.put(fldN + "_AMPM", "AM");
    }

    /**
     * Converts String to Integer.
     *
     * @param stringToConv String to convert
     * @return -1 if error in converting
     */
    static int toInt(String stringToConv) {
        int retVal = -1;
        try {
            retVal = Integer.parseInt(stringToConv);
        } catch (NumberFormatException e) {
            //do nothing
        }
        return retVal;
    }

    private static long toLong(String stringToConv) {
        long retVal = -1;
        try {
            retVal = Long.parseLong(stringToConv);
        } catch (Exception e) {
            return -1;
        }
        return retVal;
    }

    static String addLine(String addString) {
        // Replaces every newline with <br>, e.g. a newline between a and b gives a<br>b; null
        // stays null.
        String ret = null;
        if (addString == null)
            return ret;
        while (addString.indexOf("\n") != -1) {
            int ind = addString.indexOf("\n");
            StringBuffer sb = new StringBuffer(addString);
            sb.replace(ind, ind + 1, "<br>");
            addString = sb + "";
        }
        return addString;
    }

    protected boolean needUniqueId()
    {
      return true;
    }

    Date getDate(String dateVal) {
        // Tries MetricRunner.CSV_DATE_FORMAT first, then CAPTURE_INTERNAL_DATE_FORMAT, each under
        // its own lock; null when both fail.
        Date ret = null;
        try {
            // null is returned when dateVal is null
            if (dateVal == null)
                return null;
            synchronized (MetricRunner.CSV_DATE_FORMAT) {
                ret = MetricRunner.CSV_DATE_FORMAT.parse(dateVal);
            }
            if (ret == null){
                return null;
            }
        } catch (Exception pe) {
            try{
                synchronized (CAPTURE_INTERNAL_DATE_FORMAT) {
                    ret = CAPTURE_INTERNAL_DATE_FORMAT.parse(dateVal);
                } 
                return ret;                
            }catch(Exception e){
                return null;
            }
            
        }
        return ret;
    }

    String dateView(Date date, String profileKey) {
        DateConverter dateConv = DateConvFactory.getInstance(profileKey);
        return dateConv.dateToString(date);
 
    }

    
    String getDateDisplayFormat(String profileKey){
        DateConverterImpl dateConv = new DateConverterImpl(profileKey);
        String displayFormat = dateConv.getDisplayFormat();
        return displayFormat;
    }
    
    String getStringInUserTimeZone(Date date){
        // Formats with a copy of CSV_DATE_FORMAT set to the user's time zone, leaving the shared
        // format's zone unchanged; empty for null or on error.
        try {
            if (date == null)
                return "";
            synchronized (MetricRunner.CSV_DATE_FORMAT) {
                SimpleDateFormat sdf = (SimpleDateFormat) MetricRunner.CSV_DATE_FORMAT.clone();
                TimeZone timeZone = getTimeZone();
                sdf.setTimeZone(timeZone);
                return sdf.format(date);
            }
        } catch (Exception e) {
            Logger.error("Capturepoint", "Error formatting", e);
            return "";
        }
    }

    /**
     * Formats the date with CAPTURE_INTERNAL_DATE_FORMAT
     *
     * @param date
     * @return String formatted date, null in case of error.
     */
    String dateString(Date date) {
        String ret = null;
        // A null date makes format throw, which gives null.
        try {
            String dateStr = CAPTURE_INTERNAL_DATE_FORMAT.format(date);
            if (dateStr == null)
                ret = null;
            ret = dateStr;
            return ret;
        } catch (Exception e) {
            ret = null;
        }
        return ret;
    }

    String event_params(boolean getSet, boolean fullName)
    {
        // getSet true leaves off the leading ?.
        String params = "";
        if (!getSet)
        {
            params = "?";
        }
        try
        {
            // Collects every request parameter whose name starts with "CP_". Without fullName the
            // first three characters are dropped. Example: CP_A=x b with getSet false and fullName
            // false gives "?A=x+b&", keeping the trailing "&".
            for (Enumeration it = req.getParameterNames(); it.hasMoreElements();)
            {
                String name = (String) it.nextElement();
                if (name.startsWith("CP_"))
                {
                    String value = getStringParameterValue(name);
                    if (!fullName)
                        name = name.substring(3);
                    name = HttpUtils.urlEncode(name);
                    if (value != null)
                    {
                        value = HttpUtils.urlEncode(value);
                    }
                    params += name + "=" + value + "&";
                }
            }
        } catch (Exception e)
        {
            return null;
        }
        // With no CP_ parameters the result is empty rather than a lone ?.
        if ("?".equals(params))
        {
            return "";
        }
        return params;


    }

    static public int[] getDependencyList(Connection conn, long metric_id) {
        try {
            // Builds, for columns 1..max, the input columns each depends on, then reorders so
            // inputs come first: whenever a column lists a later column as input, that later
            // column is moved in front of it and the scan steps back one place. Example: column 1
            // needing 2 gives [2, 1].
            final HashMap col_maxer = new HashMap();
            String colMaxQuery = "select max(column_sequence) from  SI_METRIC_COLUMNS where metric_id =" + metric_id;
            Logger.info("Capturepoint", "DB Access for max column_seq:" + colMaxQuery, null);
            SQLHelper.executeQuery(conn, colMaxQuery, new ResultHandler() {
                public void handle (ResultSet rs) throws SQLException {
                    while (rs.next()) {
                        col_maxer.put("col_max", rs.getString(1));
                    }
                }
            });
            // A form without columns gives an empty order; every output sequence in the dependency
            // view must be at most the highest column sequence.
            int col_max = toInt((String) col_maxer.get("col_max"));
            final List[] ins = new List[col_max + 1];
            for (int i = 1; i <= col_max; i++) {
                ins[i] = new ArrayList();
            }

            String depQuery = "select output_column_sequence, input_column_sequence from  SI_EMS_COLUMN_DEPENDENCIES_V where metric_id =" + metric_id + " order by output_column_sequence";
            Logger.info("Capturepoint", "DB Access for dependency list:" + depQuery, null);
            SQLHelper.executeQuery(conn, depQuery, new ResultHandler() {
                public void handle (ResultSet rs) throws SQLException {
                    while (rs.next()) {
                        int output = rs.getInt(1);
                        int input = rs.getInt(2);
                        ins[output].add(input + "");
                        Logger.debug("Capturepoint", "OUTPUTS IN QUERY output=(" + output + "): input=" + input, null);
                    }

                }

            });

            // format answer therein
            List plong = new ArrayList();
            for (int i = 1; i <= col_max; i++) {
                Map entry = new HashMap();
                entry.put("output", i + "");
                entry.put("input", ins[i]);
                Logger.debug("Capturepoint", "OUTPUTS IN ENTRY output=(" + i + "): input=" + ins[i], null);
                plong.add(entry);
            }
            // bubble sort into order
            for (int i = 0; i < plong.size() - 1; i++) {
                for (int j = i + 1; j < plong.size(); j++) { // we will do this for each value of j = i+1 to length-1
                    Map given = (Map) plong.get(i);
                    Map checked = (Map) plong.get(j);
                    int byAgo = toInt((String) checked.get("output"));
                    List inList = (List) checked.get("input");
                    int byInput = toInt((String) given.get("output"));
                    List given_inputs = (List) given.get("input"); // these columns need to not precede given column, bubble down

                    // The checked column is an input of the given one, so it moves ahead of it.
                    if (given_inputs.contains(byAgo + "")) { // in list, hop postive or negative
                        plong.remove(j);
                        plong.add(i, checked);
                        i = i > 0 ? (i - 1) : i;
                    }
                }
            }
            // rebuild the int array
            int[] calcOrder = new int[plong.size()];
            for (int i = 0; i < plong.size(); i++) {
                Map out_entry = (Map) plong.get(i);
                int col_seq = toInt((String) out_entry.get("output"));
                calcOrder[i] = col_seq;
                Logger.debug("Capturepoint", "OUTPUTS INORDER (" + i + "):" + col_seq, null);
            }
            return calcOrder;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }
    
    
    public String getgroupEditable(Connection conn, String currEdit, String column_sequence, String metric_id, long user_group_id) {
        // Returns N when the user's group marks the column non-editable, otherwise currEdit; -1
        // means no group and keeps currEdit.
        String edittable = currEdit;
        List out = new ArrayList();
        if (user_group_id == -1){
            return edittable;
        }
        out.add(findEditable(conn, currEdit, user_group_id + "", column_sequence, metric_id));
        if (out.size() > 0) {
            edittable = (String) out.get(0);
        }
        return edittable;
    }

    public long getUserGroupId(Connection conn) {
        // -1 when the user is in no group.
        try {
            List out = new ArrayList();
            long user_group_id = -1;
            int userId = ((Integer) getSession().getValue("userid")).intValue();
            String usrGrp = "select user_group_id from si_user_group_users where user_id = " + userId;
            Logger.info("Capturepoint", "DB Access for user groups:" + usrGrp, null);
            SQLHelper.executeQuery(conn, usrGrp, new ResultHandler() {
                public void handle (ResultSet rs) throws SQLException {
                        while (rs.next()) {
                            out.add(rs.getString(1));
                        }
                    }
                });
                
            if (out.size() > 0) {
                // pick the first of the user groups
                user_group_id = parseL( (String) out.get(0));
            }
            return user_group_id;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }


    public static String findEditable(Connection conn, String currEdit, String user_group, String column_sequence, String metric_id) {
        try {
            // Any matching row makes the answer N.
            String edittable = currEdit;
            final List out = new ArrayList();
            String metricGrp = "select * from SI_COLUMN_NONEDIT_USER_GROUPS where  USER_GROUP_ID = ? and metric_id=? and column_sequence=?";
            Logger.info("Capturepoint", "DB Access for finding editable user groups:" + metricGrp, null);
            queryWithParams(conn, metricGrp, new String[] { user_group, metric_id, column_sequence }, new ResultHandler() {
                public void handle (ResultSet rs) throws SQLException {
                    while (rs.next()) {
                        out.add("N");
                    }
                }
            });
                
            if (out.size() > 0) {
                edittable = (String) out.get(0);
            }
            return edittable;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }
    
    
      public boolean getgroupHiddentable(Connection conn, String column_sequence, String metric_id, long user_group_id) {
                     
        // True when the user's group hides the column; false without a group.
        List out = new ArrayList();
        if (user_group_id == -1){
            return false;
        }
        out.add(findHiddentable(conn, "Y" ,user_group_id + "", column_sequence, metric_id));
        String edittable = "Y";
        if (out.size() > 0) {
            edittable = (String) out.get(0);
        }
        return edittable.equals("N");
     }
      
      
      public static String findHiddentable(Connection conn, String currEdit, String user_group, String column_sequence, String metric_id) {
        try {
            // Any matching row makes the answer N.
            String edittable = currEdit;
            final List out = new ArrayList();
            String metricGrp = "select * from SI_COLUMN_HIDDEN_USER_GROUPS where  USER_GROUP_ID = ? and metric_id=? and column_sequence=?";
            Logger.info("Capturepoint", "DB Access for finding hidden tables:" + metricGrp, null);
            queryWithParams(conn, metricGrp, new String[] { user_group, metric_id, column_sequence }, new ResultHandler() {
                public void handle (ResultSet rs) throws SQLException {
                    while (rs.next()) {
                        out.add("N");
                    }
                }
            });
                
            if (out.size() > 0) {
                edittable = (String) out.get(0);
            }
            return edittable;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }
      
      
      public static boolean metric_group_check(Connection conn, String metric_id, String userName) {
        // True when the user belongs to an active metric group that includes the metric; the
        // values are bound as statement parameters.
        try {
            final List out = new ArrayList();
            String metricGrp = "select * from si_metric_group_users_active_v u, Si_metric_group_details_v m " +
                "where u.metric_group_id=m.metric_group_id and u.user_name=? and m.metric_id=?";
            Logger.info("Capturepoint", "DB Access for metric group check:" + metricGrp, null);
            queryWithParams(conn, metricGrp, new String[] { userName, metric_id }, new ResultHandler() {
                public void handle (ResultSet rs) throws SQLException {
                    while (rs.next()) {
                        out.add("N");
                    }
                }
            });
               
            if (out.size() > 0) {
                return true;
            }
            return false;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static void queryWithParams(Connection conn, String qry, String[] params, ResultHandler handler) throws Exception {
        // Binds each string in order and always closes the result set and statement, even when the
        // handler throws.
        PreparedStatement ps = conn.prepareStatement(qry);
        try {
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            ResultSet rs = ps.executeQuery();
            try {
                handler.handle(rs);
            } finally {
                rs.close();
            }
        } finally {
            ps.close();
        }
    }

	/**
	 * Method put_in_custom_form_actions. Gets all the push form actions (if actions, else actions)
	 * and convert them to JS actions, and then puts these actions in the push_form hashmap for
	 * templates to be used.
	 *
	 * @param loginConnection connection used for DB communication.
	 * @param push_form hashmap containing all the push form data.
	 * @param infolet_id push form infolet id.
	 * @param column_formatting column_formatting list containing all the columns to be displayed in the form.
	 */
	static void put_in_custom_form_actions(
		final Connection loginConnection,
		HashMap push_form,
		final long infolet_id,
		final List column_formatting) {

		// Each rule's condition is translated to JavaScript, its actions sorted into four targets,
		// and the fields named in any condition collected into one change test; a form without
		// rules adds nothing.
		try {
			List rule_list = new ArrayList ();
			SQLHelper.executeQuery(
				loginConnection,
				new StringBuffer()
				.append("select pushform_rule_id, pushform_rule_name, pushform_rule_order, pushform_action_execute, pushform_condition from si_pushform_rules where infolet_id=")
				.append(infolet_id)
				.toString(),
				new ResultHandler() {
					public void handle(ResultSet rs) throws SQLException {
						while (rs.next()) {
							HashMap rule_hash = new HashMap();
							rule_list.add(rule_hash);

							rule_hash.put("pushform_rule_id", rs.getString("pushform_rule_id"));
							rule_hash.put("pushform_rule_name", rs.getString("pushform_rule_name"));
							rule_hash.put("pushform_rule_order",rs.getString("pushform_rule_order"));
							rule_hash.put("pushform_action_execute",rs.getString("pushform_action_execute"));
							rule_hash.put("pushform_condition",rs.getString("pushform_condition"));
						}
					}
				});

			if (rule_list.size() == 0)
				return;

			// Built across all rules, so a field used by several rules is tested once per rule.
			String field_change_condition = "";

			List custoom_rules = new ArrayList ();
			push_form.put("pushform_custom_rules", custoom_rules);

			for (int ima = 0; ima < rule_list.size(); ima++) {
				HashMap rule_hash = (HashMap) rule_list.get(ima);
				long rule_id = parseL((String) rule_hash.get("pushform_rule_id"));
				int rule_order = toInt((String) rule_hash.get("pushform_rule_order"));
				String rule_execute = (String) rule_hash.get("pushform_action_execute");
				String rule_condition = (String) rule_hash.get("pushform_condition");
				// Column names become sequences before the field-change test looks for (n) in the
				// condition.
				rule_condition = translateCondition(rule_condition, column_formatting);
				field_change_condition = getFieldChangeSeqs(rule_condition, field_change_condition, column_formatting.size());

				{
					// having done with condition twisting; let's create the hash structure.
					HashMap casebind = new HashMap ();
					custoom_rules.add(casebind);

					casebind.put(".condition", rule_condition);
					casebind.put("rule_order", (new StringBuffer(""+rule_order)).toString());

					// The four calls sort the same action list into IF, IF-submit, ELSE and
					// ELSE-submit groups and each keeps only its own target.
					List actions_list = getPushFormActions(loginConnection, rule_id, rule_execute);

					// creating individual hashes for each action target.
					HashMap if_action = parseNgetFormActions(actions_list,1,rule_execute,column_formatting);
					HashMap if_submit_action = parseNgetFormActions(actions_list,2,rule_execute,column_formatting);
					HashMap else_action = parseNgetFormActions(actions_list,3,rule_execute,column_formatting);
					HashMap else_submit_action = parseNgetFormActions(actions_list,4,rule_execute,column_formatting);
					// Putting these child hashes to the casebinder hash.
					casebind.put("if_actions",if_action);
					casebind.put("if_submit_actions",if_submit_action);
					casebind.put("else_actions",else_action);
					casebind.put("else_submit_actions",else_submit_action);
				}//casebind
			}//for ima

			if (!"".equals(field_change_condition)) {
				HashMap field_change_condition_hash = new HashMap ();
				push_form.put("pushform_field_change_condition", field_change_condition_hash);
				field_change_condition_hash.put("field_change_condition", field_change_condition);
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}// put_in_custom_form_actions


	static List getPushFormActions(final Connection loginConnection, final long rule_id, String execute) {
		try {
			// Action text and type of one rule; parseNgetFormActions treats type IF as the if
			// branch and anything else as else.
			final ArrayList action_list = new ArrayList();
			SQLHelper.executeQuery(
				loginConnection,
				new StringBuffer()
				.append("select pushform_action_text, pushform_action_type from si_pushform_actions where pushform_rule_id=")
				.append(rule_id)
				.toString(),
				new ResultHandler() {
					public void handle(ResultSet rs) throws SQLException {
						while (rs.next()) {
							HashMap action_hash = new HashMap();
							action_list.add(action_hash);

							action_hash.put("pushform_action_text", rs.getString("pushform_action_text"));
							action_hash.put("pushform_action_type",rs.getString("pushform_action_type"));
							Logger.info("Capturepoint", "pushform_action_text:" + rs.getString("pushform_action_text"), null);
							Logger.info("Capturepoint", "pushform_action_type:" + rs.getString("pushform_action_type"), null);
						}
					}
				});

			return action_list;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}// getPushFormActions



	/** Method translateCondition
	 *  translate the if condition .
	 * @param condition
	 * @return translated condition .
	 */
	static String translateCondition(String condition, List column_formatting) {
		// Column names in parentheses become their sequences, and valueof(n) becomes
		// getDateFieldMillis(n) for date columns or read(n) otherwise; sysdate and the days,
		// months and years constants become JavaScript helper calls.
		String condn = condition;

		for (int ima = 0; ima < column_formatting.size(); ima++) {
			Map rfc = (Map) column_formatting.get(ima);
			String column_name = (String) rfc.get("RESULT_COLUMN_NAME");
			int column_seq = toInt((String) rfc.get("COLUMN_SEQUENCE"));
			int data_type = toInt((String) rfc.get("COLUMN_TYPE"));
			condn = AroundData.substituteAllEntries(condn, "(" + column_name + ")", "(" + column_seq + ")", false);
			condn = AroundData.substituteAllEntries(condn, "sysdate", "getSysDateMillis()", false);
			condn = AroundData.substituteAllEntries(condn, "daysconstant(", "daysMillis(", false);
			condn = AroundData.substituteAllEntries(condn, "monthsconstant(", "monthsMillis(", false);
			condn = AroundData.substituteAllEntries(condn, "yearsconstant(", "yearsMillis(", false);
			// column type 2 is a date column
			if (2 == data_type)
				condn = AroundData.substituteAllEntries(
					condn,
					"valueof(" + column_seq + ")",
					"getDateFieldMillis(" + column_seq + ")",
					false);
			else
				condn = AroundData.substituteAllEntries(
					condn,
					"valueof(" + column_seq + ")",
					"read(" + column_seq + ")",
					false);
		}

		// Example: with AMOUNT as column 3 of type 3, "valueof(AMOUNT) > 5 AND valueof(AMOUNT) <
		// 9" gives "read(3) > 5 && read(3) < 9".
		condn = AroundData.substituteAllEntries(condn, "AND", "&&", false);
		condn = AroundData.substituteAllEntries(condn, "OR", "||", false);
		condn = AroundData.substituteAllEntries(condn, "ANDNOT", "&& !", false);
		condn = AroundData.substituteAllEntries(condn, "ORNOT)", "|| !", false);
		condn = AroundData.substituteAllEntries(condn, "NOT", "!", false);
		condn = AroundData.substituteAllEntries(condn, "is null", "==\"\"", false);

		return condn;
	}// translate


	/** Method parseNgetFormActions
	 * parses the Action array list and builds the action for the given target.
	 */
	static HashMap parseNgetFormActions(List actions, int action_target, String execute, List column_formatting) {
		// mark_required, not_required and stop_submission go to the submit lists, everything else
		// to the plain lists, by whether the action type is IF; form_load_flag is true when the
		// rule's execute flag is Y.
		List if_submit_action = new ArrayList ();
		List else_submit_action = new ArrayList ();
		List if_action = new ArrayList ();
		List else_action = new ArrayList ();

		for (int ima = 0; ima < actions.size(); ima++) {
			HashMap action_text_hash = (HashMap) actions.get(ima);
			String action_text = (String) action_text_hash.get("pushform_action_text");
			String action_type = (String) action_text_hash.get("pushform_action_type");

			// Commas separate actions, split as the designer's rule editor splits them: a comma
			// inside an action's parentheses, as in a stop_submission message, stays in it.
			Vector tok = com.fendatix.workflow.ui.Ifelseactions.parseActions(action_text);
			while (tok.size() > 0)
				try {
					String individual_action = (String) tok.remove(0);
					if (individual_action.indexOf("mark_required(") != -1 || individual_action.indexOf("not_required(") != -1 || individual_action.indexOf("stop_submission(") != -1) {
						if ("IF".equals(action_type))
							if_submit_action.add(individual_action);
						else
							else_submit_action.add(individual_action);
					} else {
						if ("IF".equals(action_type))
							if_action.add(individual_action);
						else
							else_action.add(individual_action);
					}
				} catch (Exception e) {
					break;
				}
		}

		String if_submit_action_string = getCustomSubmitActions(if_submit_action, column_formatting);
		String else_submit_action_string = getCustomSubmitActions(else_submit_action, column_formatting);
		String if_action_string = getCustomActions(if_action, column_formatting);
		String else_action_string = getCustomActions(else_action, column_formatting);

		Logger.info("Capturepoint", "if_submit_action_string:"+if_submit_action_string, null);
		Logger.info("Capturepoint", "else_submit_action_string:"+else_submit_action_string, null);
		Logger.info("Capturepoint", "if_action_string:"+if_action_string, null);
		Logger.info("Capturepoint", "else_action_string:"+else_action_string, null);

		HashMap form_action = new HashMap ();
		form_action.put("form_load_flag", ("Y".equals(execute) ? "true" : "false"));
		// action_target 1 to 4 picks IF, IF-submit, ELSE or ELSE-submit; any other value leaves
		// .action unset.
		if (action_target == 1)
			form_action.put(".action", if_action_string);
		if (action_target == 2)
			form_action.put(".action", if_submit_action_string);
		if (action_target == 3)
			form_action.put(".action", else_action_string);
		if (action_target == 4)
			form_action.put(".action", else_submit_action_string);

		return form_action;
	}//parseNgetFormActions

	Map getLoginInfo() {
		// Session credentials are used only when both name and password are non-blank; otherwise
		// the DCTM_DEFAULT_USER and DCTM_DEFAULT_PASSWORD properties, empty when unset.
		Map login_info = new HashMap ();

		if (getSession().getValue("doc_user_name") != null
			&& ((String) getSession().getValue("doc_user_name")).trim().length() > 0
			&& getSession().getValue("doc_user_password") != null
			&& ((String) getSession().getValue("doc_user_password")).trim().length() > 0) {
			login_info.put("doc_user_name", getSession().getValue("doc_user_name"));
			login_info.put("doc_user_password", getSession().getValue("doc_user_password"));
		} else {
			login_info.put("doc_user_name", getProperty("DCTM_DEFAULT_USER", ""));
			login_info.put("doc_user_password", getProperty("DCTM_DEFAULT_PASSWORD", ""));
		}

		return login_info;
	}// getLoginInfo


	/**
	 * Method getCustomSubmitActions. get Finall Javascript submit action from
	 * list of teh code store for one If condition.
	 * @param submitactionlist
	 * @param column_formatting
	 * @return string containing javascript to be executed on submit.
	 */
	static String getCustomSubmitActions(List submitactionlist, List column_formatting) {
		// mark_required(...) becomes setCustomRequiredFlag(...); and not_required(...) becomes
		// unsetCustomRequiredFlag(...);, with the column names left as written.
		String submit_action_string = "";
		for (int ima = 0; ima < submitactionlist.size(); ima++) {
			String action_string = (String) submitactionlist.get(ima);
			if (action_string.indexOf("mark_required(") != -1) {
				action_string = AroundData.substituteAllEntries(action_string, "mark_required(", "setCustomRequiredFlag(", false);
				action_string = new StringBuffer(action_string).append(";").toString();
			} else if (action_string.indexOf("not_required(") != -1) {
				action_string = AroundData.substituteAllEntries(action_string, "not_required(", "unsetCustomRequiredFlag(", false);
				action_string = new StringBuffer(action_string).append(";").toString();
			} else if (action_string.indexOf("stop_submission(") != -1) {
			// stop_submission(text) becomes an alert with read and getname calls and column
			// sequences, then ;submit_flag=false;. Example with AMOUNT as column 3:
			// stop_submission(Too high valueof(AMOUNT)) gives alert("Too high
			// "+read(3)+"");submit_flag=false;
			action_string = AroundData.substituteAllEntries(action_string, "valueof(", "\"+read(", false);
			action_string = AroundData.substituteAllEntries(action_string, "labelof(", "\"+getname(", false);
			action_string = AroundData.substituteAllEntries(action_string, "stop_submission(", "alert(\"", false);
			for (int jka = 0; jka < column_formatting.size(); jka++) {
				Map rfc = (Map) column_formatting.get(jka);
				String column_name = (String) rfc.get("RESULT_COLUMN_NAME");
				int column_seq = toInt((String) rfc.get("COLUMN_SEQUENCE"));
				action_string = AroundData.substituteAllEntries(action_string, "(" + column_name + ")", "(" + column_seq + ")+\"", false);
			}

			StringBuffer actionbuf = new StringBuffer(action_string);
			Logger.info("Capturepoint", "actionbuf:"+actionbuf, null);
			// The closing quote goes before the last character, which is expected to be the
			// closing parenthesis.
			actionbuf.insert(actionbuf.length() - 1,'"');
			Logger.info("Capturepoint", "actionbuf:"+actionbuf, null);
			action_string = actionbuf.toString();
			Logger.info("Capturepoint", "action:"+action_string, null);

			action_string = new StringBuffer(action_string).append(";submit_flag=false;").toString();
			} //else if command
			submit_action_string = new StringBuffer(submit_action_string).append(action_string).toString();
		} // for ima
		return submit_action_string;
	}// getCustomSubmitActions


	/**
	 * Method getCustomActions. generate final Javascript from list of the stored code segements.
	 * @param actionlist
	 * @param column_formatting
	 * @return String containing final javascript to be available for onload or onclick actions.
	 */
	static String getCustomActions(List actionlist, List column_formatting) {
		// Column names become sequences and disable, enable, hide_field and show_field become
		// disableRow, enableRow, hideRow and showRow, each action ending with ;. Example:
		// hide_field(AMOUNT) with AMOUNT as column 3 gives hideRow(3);.
		String action_string = "";
		for (int ima = 0; ima < actionlist.size(); ima++) {
			String part_action_string = (String) actionlist.get(ima);
			for (int jka = 0; jka < column_formatting.size(); jka++) {
				Map rfc = (Map) column_formatting.get(jka);
				String column_name = (String) rfc.get("RESULT_COLUMN_NAME");
				int column_seq = toInt((String) rfc.get("COLUMN_SEQUENCE"));
				part_action_string = AroundData.substituteAllEntries(part_action_string, "(" + column_name + ")", "(" + column_seq + ")", false);
			}
			part_action_string = AroundData.substituteAllEntries(part_action_string, "disable(", "disableRow(", false);
			part_action_string = AroundData.substituteAllEntries(part_action_string, "enable(", "enableRow(", false);
			part_action_string = AroundData.substituteAllEntries(part_action_string, "hide_field(", "hideRow(", false);
			part_action_string = AroundData.substituteAllEntries(part_action_string, "show_field(", "showRow(", false);
			part_action_string = new StringBuffer(part_action_string).append(";").toString();
			action_string = new StringBuffer(action_string).append(part_action_string).toString();
		}
		return action_string;
	}// getCustomActions

	/**
	 * Method getFieldChangeSeqs.
	 * Finds out for all the fields if they are mention in the condition
	 * and prepares an array of code that will get executed when value of
	 * of that field gets changed
	 * @param condition to be checked for matching
	 * @param field_change_condition containig current javascript for getting executed
	 * in case of any field change
	 * @param formatlength legnth of formating data
	 * @return Updated field_change_condition with new javascript for getting executed
	 * in case of any change in value of fields mentioned in the condition.
	 */
	static String getFieldChangeSeqs(String condition, String field_change_condition, int formatlength) {
		// Checks sequences 0 through formatlength. Matches are OR-ed onto the text carried
		// in from earlier rules, so a field used by two rules appears twice. With (1) and (3) in
		// the condition, the result is i==1 || i==3.
		for (int na = 0; na <= formatlength; na++)
			if (condition.indexOf(new StringBuffer("(").append(na).append(")").toString())!=-1)
				if ("".equals(field_change_condition))
					field_change_condition = new StringBuffer("i==").append(na).toString();
				else
					field_change_condition = new StringBuffer(field_change_condition).append(" || i==").append(na).toString();
				return field_change_condition;
			} //getFieldChangeSeqs

	String getSubmitPage() {
		return null;
	}
	String getCancelPage() {
		return null;
	}

	String  getExpiredPage(){
		return "Lookatme";
	}
	public String getReferingPage() {
		// Defaults to Infocenterview, or Infocenterview?inflg=def& when the bare parameter is
		// empty.
		String bare = getStringParameterValue("bare","Infocenterview", 0);

		if (isRequestFromZapletEmail()) {
			long infolet_id = getLongParameterValue("id", -1L, 0);
			long email_id = getLongParameterValue("proc", -1L, 0);

			// ZAPLET_FORM_URI_PATTERN is formatted with the form id as {0} and the proc value as
			// {1}; a leading / is dropped and the result placed under getDirectory().
			String path = getProperty("ZAPLET_FORM_URI_PATTERN", "");
			path = MessageFormat.format(path, new Object[] { Long.valueOf(infolet_id), Long.valueOf(email_id) });
			if (path != null && path.indexOf('/') == 0)
				path = path.substring(1); //strip the leading /
			bare = new StringBuffer().append(this.getDirectory()).append(path).toString();
		} else if (bare == null || bare.length() == 0)
			bare = "Infocenterview?inflg=def&";

		return bare;
	}


	HashMap validateFormData() {
		return null;
	}

	//Get the template for the form.
	String getTemplateName() {
		Properties props = Controller.getThis().getPrivateProperties();
		String custom_tmplt_root = "";
		String fileseparator = "\\"; // for windows

		// x_info and x_debug replace formTemplate with the info or debug template before the
		// search.
		if ("yes".equals(getStringParameterValue("x_info")))
			formTemplate = "push_inputform_info_template.htm";
		if ("yes".equals(getStringParameterValue("x_debug"))) {
			Logger.debug("Capturepoint", "PF in debug Mode. PF Debug Template Used.", null);
			formTemplate = "push_infolet_debug_info_template.htm";
		}

		custom_tmplt_root = props.getProperty("CUSTOM_TEMPLATEROOT");
		// check for null or empty value
		if (custom_tmplt_root == null || "".equals(custom_tmplt_root)) {
			custom_tmplt_root = "";
			Logger.debug("Capturepoint", "Property CUSTOM_TEMPLATE_ROOT is not set.", null);
		}
		// insure that there is a directory separator at
		// the end of the root string
		if (!custom_tmplt_root.endsWith("\\") && !custom_tmplt_root.endsWith("/"))
			custom_tmplt_root = new StringBuffer(custom_tmplt_root).append("/").toString();

		String root = props.getProperty("TEMPLATEROOT");
		// check for null or empty value
		if (root == null || "".equals(root)) {
			root = "";
			Logger.debug("Capturepoint", "Property TEMPLATE_ROOT is not set.", null);
		}
		// insure that there is a directory separator at
		// the end of the root string
		if (!root.endsWith("\\") && !root.endsWith("/"))
			root = new StringBuffer(root).append("/").toString();

		// Searches CUSTOM_TEMPLATEROOT/infolet/, TEMPLATEROOT/infolet/ and TEMPLATEROOT, each
		// given a trailing /, with backslashes turned into /. A hit in the first two returns
		// infolet// plus the name, one at the root the bare name; a lookup that throws counts as
		// not found, and no hit gives the error template.
		String[] templatePath = new String[] { custom_tmplt_root + "infolet/", root + "infolet/", root };
		String loc = "";
		for (int ima = 0; ima < templatePath.length; ima++) {
		    loc = new StringBuffer(templatePath[ima]).append(formTemplate).toString();
		    if (loc.indexOf(fileseparator) != -1)
		        loc = loc.replace(fileseparator.charAt(0), '/');

		    try {
		    	if (Controller.getResource(0, loc) == null)
					continue;
		        // the name relative to the template roots, as it was found
		        return ima < 2 ? new StringBuffer("infolet//").append(formTemplate).toString() : formTemplate;
		    } catch (Exception ie) {
		    }
		}

		Logger.error("Capturepoint", "Template "+formTemplate+" not found at CUSTOM_TEMPLATE_ROOT or TEMPLATE_ROOT.", null);
		return "push_infolet_error_template.htm";
	}

	public int getLoadWeight() {
		return 25;
	}

	public Object getOverloadRedirect() {
		return "/Serveroverloadpage";
	}

	// rethrows any throwable, checked ones included, without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to T is erased, so the throwable is thrown unchanged, checked or not.
		throw (T) thrown;
	}

	// the form that the catch blocks above use: throw rethrow$(t)
	private static RuntimeException rethrow$(Throwable thrown) {
		// Fixes T to RuntimeException so callers need no throws clause; the return type only lets
		// them write throw rethrow$(t), since the call itself always throws.
		return Capturepoint.<RuntimeException>sneakyThrow(thrown);
	}
}
