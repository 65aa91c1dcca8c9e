package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.constant.Sql;
import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.server.agent.MetricRunner;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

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
	public static final String N_DESCRIPTION					= "description";
    public static final String N_DATE_FIELD     				= "date-field";
	public static final String N_DATE_VALUE     				= ".date_value";
	public static final String N_VALUE							= "value";	
	public static final String N_LABEL							= "label";
	public static final String N_TOOL 							= "x_tool_tip";
	public static final String N_EXTRA							= "extra-";
	public static final String N_COLUMN                        	= "column";
	public static final String N_COLUMN_TITLE					= "column_label";
	public static final String N_COLUMN_FIELD					= "column_field";
	public static final String N_COLUMN_SPECIAL					= "column_special";
	public static final String N_TEXT     						= "text";
	public static final String N_AREA     						= "area";
	public static final String N_FIELD_TYPE     				= "field_type";
	public static final String N_TEXT_DUAL 						= "text-with-dual";
	public static final String N_AREA_DUAL 						= "area-with-dual";
	
	public static final String N_DATE  		 					= "date";		
	public static final String N_LOV     						= "lov";		
	public static final String N_MLOV     						= "mlov";		
	public static final String N_MLOV_SUFFIX 					= "__mlc";
	public static final String N_MLOV_DELIMITER 				= ",";
	public static final String N_TIMESTAMP						= "timestamp";
	public static final String N_PLIST							= "pick-list";
	public static final String N_PASSWD     					= "password";	
	public static final String N_SIGNATURE_MEANING 				= "xxsignature_meaning";
	public static final String N_SIGNATURE 						= "xxsignature";
	/**
	 * Derived from N_SIGNATURE, giving "xxsignature_required"; renaming N_SIGNATURE renames this
	 * key as well.
	 */
	public static final String N_SIGNATURE_REQ 					= N_SIGNATURE + "_required";
	public static final String N_SIGNATURE_SECTION 				= "signature_section";

	public static final String N_ATTACHMENT						= "attachment";
	public static final String N_DOCUMENT						= "document";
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
	 * HTML markup rather than a field name; it is emitted as-is.
	 */
	public static final String N_RED_STAR						= "<font color=\"red\">*</font>";	        

    // The corresponding page request value ...
    public static final String P_TEMPLATE  				 = "tmpl";
    public static final String P_ID  					 = "id";
    public static final String P_INSTANCE  				 = "inst";
    public static final String P_PROCESS 				 = "proc";
    public static final String P_ATTACH_STR				 = "attach_str";
    public static final String P_ASGN_ID				 = "asgn_id";		
    public static final String P_USEWRAPPER				 = "wrapper";
    public static final String P_REASSIGNMAIN			 = "infoletId";
	public static final String N_RICH_TEXT						= "rich_text";
	public static final String N_RICH_TEXT_LOV					= "rich_text_lov";
	public static final String N_READONLY 						= "readonly";

    // KPI data types ...
    public static final int VARCHAR2   		= 1;
    public static final int DATE       		= 2;
    public static final int NUMBER     		= 3;
    public static final int LONGVARCHAR		= 4;
	public static final int SINGLE_ATTACH	= 8;	
	public static final int MULTIPLE_ATTACH	= 10;

	// Field types ...
	public static final int TEXTFIELD 		= 1;
	public static final int LOV       		= 2;
	public static final int DROPDOWN  		= 3;
	public static final int DOCUMENT  		= 4;
	public static final int MLOV		  	= 5;

    // Special field types ...
    public static final int PUSH_INFOLET	= 1;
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
	 * An instance field despite the constant-style name, so a subclass can set another sort
	 * column.
	 */
	protected String N_MULTIROW_SORT_COLUMN="instance_rec_num" ;	

	protected static final String ERR_SECURITY = "not_allowed";
	protected static final String NOT_LOCKED_OFFLINE = "NOT_LOCKED_OFFLINE";
	protected static final String LOCKED_OFFLINE = "LOCKED_OFFLINE";
    public  static final String INFOLET_TEMPL_PATH= "infolet/";		
    public  static final String INFOLET_RESOURCE_PATH= "Resource/";			

	public static final String USER_ASSIGN_ID = "user_asgn_id";
    private String  TEMPL_ROOT="TEMPLATEROOT";
    
    /**
     * Both error templates start with the same file; they are separate non-final fields so a
     * subclass can point either one elsewhere.
     */
    protected String  ERROR_TEMPLATE="push_infolet_error_template.htm";	
    protected String  INFOLET_ERROR_TEMPLATE="push_infolet_error_template.htm";		
    
        
    private static final String CLASS_ID = "Capturepoint";
    /**
     * Locale.US keeps the AM/PM marker in English whatever the server locale is; hh runs 1 to 12,
     * so the aa marker is what tells morning from afternoon.
     */
    public static final SimpleDateFormat CAPTURE_DATE_FORMAT = 
    	new SimpleDateFormat ("MM/dd/yyyy hh:mm aa", Locale.US);   
    /**
     * A new format built from the MetricRunner CSV pattern, so editing that pattern changes how
     * captured dates are written here too.
     */
    public static final SimpleDateFormat CAPTURE_INTERNAL_DATE_FORMAT = 
        new SimpleDateFormat ( MetricRunner.CSV_DATE_FORMAT.toPattern(), Locale.US);  
    public static final SimpleDateFormat  FILTER_DATE_FORMAT = 
        new SimpleDateFormat ("MMM-dd-yyyy", Locale.US);   
    static {  CAPTURE_DATE_FORMAT.setLenient (false); }

	/**
	 * Holds the same DateFormat object as Sql.DATE_FMT, not a copy.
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
	 * Every instance starts in dynamic mode until something assigns another of the values above.
	 */
	protected int template_mode = DYNAMIC_TEMPLATE;   	   // Default mode is Dynamic

    // Document Repository Instance        
    protected DocRepository docRepository;
    
    // Delimiter of multi-select LOV values
    protected static String multiSelectLovDelimiter = N_MLOV_DELIMITER;
    
    // SQL null value
    public static final String SQL_NULL = "NULL";
    
    /**
     * The wrapper is on by default for every capture point form.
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
    
}
