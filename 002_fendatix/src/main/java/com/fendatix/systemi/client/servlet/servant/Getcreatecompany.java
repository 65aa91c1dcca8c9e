/*
 * Drives the screen that creates a new enterprise (company) record. producePageData fills the
 * session map with the form's field definitions, defaults taken from the controller's private
 * properties and the Windows environment, and locale settings, and keeps the ScreenHelper it
 * builds in sh. validateFormData then reuses that sh to check the posted form, runs extra HTTPS
 * and LDAP checks, and writes through the stored procedure described by PROC_ARRAY. sendEvent
 * pushes an enterprise-created event onto a CORBA event channel, connecting and disconnecting
 * around each push.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.client.interfaces.ScreenInter;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.servlet.helper.LocaleHelper;
import com.fendatix.systemi.distributed.eventflow.Event;
import com.fendatix.systemi.distributed.eventflow.EventHelper;
import com.fendatix.systemi.distributed.eventflow.EventSource;
import com.fendatix.systemi.distributed.eventflow.EventType;
import com.fendatix.systemi.server.common.Controller;

import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.omg.CORBA.Any;
import org.omg.CosEventChannelAdmin.EventChannel;
import org.omg.CosEventChannelAdmin.EventChannelHelper;
import org.omg.CosEventChannelAdmin.ProxyPushConsumer;
import org.omg.CosEventChannelAdmin.SupplierAdmin;
import org.omg.CosEventComm.Disconnected;
import org.omg.CosEventComm.PushConsumer;

public class Getcreatecompany extends BaseFormProcessor implements ScreenInter
{
  /**
   * Assigned only in producePageData; validateFormData, getSubmitPage and getCancelPage
   * dereference it, so producePageData must run first on the same instance.
   */
  private ScreenHelper sh;
  public Getcreatecompany()
	{
		setUseWrapper(true);
	}
  
  
  HashMap producePageData(){
    HashMap m=getSessionData();
   	// Assumes the session holds "userid" as an Integer; the value becomes the created-by and
   	// updated-by defaults below.
   	uid = ( (Integer)(getSession().getValue("userid"))).intValue();
   	
    Controller controller = ((Dispatcher) servlet).getController();

    Properties props = controller.getPrivateProperties();
    URL url=null;
    try
    {
      // A missing or malformed SERVLET_URL leaves url null, and host then stays null.
      url = new URL( props.getProperty("SERVLET_URL") );
    } catch( Exception e ){}

  String host=null;
  if (url!=null)
  {
    host=url.getHost();
  }     
   getDomain(host);
  // add default systemi db 
    String db_url = props.getProperty( "DBURL" );
    String db_user = props.getProperty( "DBUSER" );
    String db_passwd = props.getProperty( "DBPASSWD" );
    String startLdap=null;
    String ldapServer=null;
    String loggedOnDomain=null;
    String ldapDomainPrfx="";
    try{
      
    	 // Either lookup may yield null when the variable is not set; the catch handles an Error
    	 // raised by the lookup itself.
    	 startLdap =System.getenv("LOGONSERVER");
    	 loggedOnDomain = System.getenv("USERDOMAIN" );    	
     }
    catch(Error err){}
    if(startLdap!=null)
      ldapServer=startLdap.substring(2);
    if(loggedOnDomain!=null)
    {
      // Turns the dotted logon domain into a distinguished-name prefix; "a.b.c" becomes
      // "DC=a,DC=b,DC=c", with commas only between parts. With no domain the prefix stays the
      // empty string.
      StringTokenizer tokenizer
	= new StringTokenizer( loggedOnDomain, "." );
      while( tokenizer.hasMoreTokens() )
	{
	  ldapDomainPrfx=ldapDomainPrfx+"DC="+tokenizer.nextToken();
	  if( tokenizer.hasMoreTokens() )
	    ldapDomainPrfx=ldapDomainPrfx+",";
	}
    }
    // Both unit poplists get the same lazily built label/code table and the same default unit, so
    // the two interval fields offer identical choices.
    Poplist poplistInvalidAttemptsCnt = new Poplist("x_failed_pwd_repeat_int_unit",getPasswordPropsIntervalUnits()); 
    poplistInvalidAttemptsCnt.setDefaultValue(getPasswordPropsIntervalDefaultUnit());
    Poplist poplistPwdNonChngblInervalCnt = new Poplist("x_pwd_nonchangeable_int_unit",getPasswordPropsIntervalUnits());
    poplistPwdNonChngblInervalCnt.setDefaultValue(getPasswordPropsIntervalDefaultUnit());
    // Each entry names a form field and its rules; the hidden entries carry defaults such as the
    // LDAP values found above, the database login from the properties, and the current user id.
    ObjectInter obj[] = {
    	 new Poplist("x_systemi_db_type",DATABASE_TYPE_QUERY)
    	,new Poplist("x_archive_interval_type",INTERVAL_FLAG_QUERY) 
			,new Textfld("x_enterprise_name", "_REQ_")   
    	,new Textfld("x_archive_interval", "_REQ__POS_") 
    	,new Textfld("x_comments", "_NRQ_")
    	,new Textfld("x_enterprise_url", "_NRQ_")
    	,new Hiddenv("x_domain_name",ldapDomainPrfx,"_LIT_")
    	,new Hiddenv("x_ldap_server",ldapServer,"_LIT_")
    	,new Hiddenv("x_ldap_server_port",String.valueOf(LDAP_PORT),"_LIT_")
    	,new Textfld("x_ldap_root_passwd","_PWD_")
    	,new Textfld("x_mail_host_name","_REQ_")
    	,new Textfld("x_mail_user_name","_REQ_")
    	,new Textfld("x_password_exp_days", "_NRQ__POS__NMY_")
      ,new Textfld("x_signature_expiration_days", "_NRQ__POS__NMY_")
      ,new Textfld("x_allowed_failed_login_attempts", "_NRQ__POS__NMY_") 
      ,new Textfld("x_allowed_failed_sig_attempts", "_NRQ__POS__NMY_") 
      ,new Hiddenv("x_password_reusable", "Y", "_LIT_")
      ,new Hiddenv("x_sig_password_reusable", "Y", "_LIT_")
      ,new Hiddenv("x_disable_reassignment", "N", "_COL_")
      ,new Hiddenv("x_fendatix_db_name", db_url, "_LIT_")
      ,new Hiddenv("x_fendatix_dblogin", db_user, "_LIT_")
      ,new Hiddenv("x_fendatix_dbpassword", db_passwd, "_LIT__PWD_")
      ,new Datefld("x_start_date", "_REQ_")
      ,new Datefld("x_end_date", "_NRQ_")
      ,new Hiddenv("x_systemi_db_type_hidden","","_LIT_") 
      ,new Hiddenv("x_version_hidden","","_LIT_") 
      ,new Hiddenv("x_created_by",""+uid,"_LIT_")   
    	,new Hiddenv("x_updated_by",""+uid,"_LIT_")     
    	,new Hiddenv("x_locale","","_COL_")
    	,new Hiddenv("x_override_flag","","_COL_")
    	,new Hiddenv("x_passwd_sig_match_flag", "", "_COL_")
      
      ,new Textfld("x_failed_pwd_repeat_int", "_NRQ__POS__NMY_")
			,poplistInvalidAttemptsCnt
      ,new Textfld("x_security_alert_email_id","_NRQ_")
      ,new Textfld("x_pwd_nonchangeable_int", "_NRQ__POS__NMY_")
      ,poplistPwdNonChngblInervalCnt
      ,new Textfld("x_inactivity_period_int_days", "_NRQ__POS__NMY_")
      ,new Hiddenv("x_validate_myprofile_with_pwd","N","_COL_")
      ,new Hiddenv("x_enforce_myprofile_pwd_lockout","N","_COL_")
      ,new Hiddenv("x_ldap_root_acnt","","_COL_")
      ,new Hiddenv("x_ldap_provider_class","","_COL_")
      ,new Hiddenv("x_ldap_domain_prfx",loggedOnDomain,"_LIT_")
      ,new Hiddenv("x_ldap_ssl","N","_LIT_")
      ,new Hiddenv("x_ldap_pwd_as_sig","Y","_LIT_")
      };

    // The "_CRT_" mode and PROC_ARRAY tie the form fields to the parameters of the procedure named
    // by PROC_NAME.
    sh = new ScreenHelper( obj, TAGS, PROC_NAME,PROC_ARRAY, "_CRT_");
    sh.fill(req, m,this);
		sh.setEvent("x_enterprise_id");  	
		//short name of the database on which systemi is installed
		
    getSystemiDB( db_url,m );  
    
    initial_display( m );
    Connection conn=null;

    try
      {
	conn = getDefaultConnection( CLASS_ID, false );
	LocaleHelper.displayLocale
	  ( conn, m, Controller.getProperties().getProperty("LOCALE") );
	//check whether enterprise leval locale overwrite is allowed or not
	//seting hidden variable x_override_flag
	String override_locale=Controller.getProperties().getProperty("OVERRIDE_LOCALE");
	// Only an explicit "N" (trimmed, any case) disables the enterprise-level locale override; an
	// absent property or any other value leaves it on with flag "Y".
	if(override_locale!=null&&override_locale.trim().equalsIgnoreCase("N"))
	  {
	    m.put("enterprise_level","DISABLED");
	    m.put("x_override_flag", "N");
	  }
	else
	{
	  m.put("x_override_flag", "Y");
	}
      }
    catch( Exception e )
      {
	// A failed connection or locale lookup is only logged, and the map is still returned; the
	// finally returns any connection that was obtained.
	Logger.error( CLASS_ID, "Exception " + e, null );
      }
    finally
      { if( conn != null ){ returnConnection( conn );} }
    
    return m;
  }

	/**
	 * Returns null on success and the refilled map when any check fails, so the caller can
	 * redisplay the form with its values and error markers.
	 */
	HashMap validateFormData(){
	  HashMap m=getSessionData();
	  m.put("err_alert","");
	  m.put("x_enterprise_url_err","");
	  m.put("x_enterprise_name_err", "");
	  try{
	    // If SECURE_OPTION is absent, toLowerCase throws, the catch logs it, and the HTTPS rule is
	    // skipped while the other checks still run.
	    if (Controller.getProperties().getProperty("SECURE_OPTION").toLowerCase().equals("yes")){
	      String parameterValue = getStringParameterValue("x_enterprise_url", null, 0);
	      
             if (parameterValue != null && parameterValue.length() > 0) {
			if ((parameterValue.length() < 5) || (!(parameterValue.substring(0,5).toLowerCase().equals("https")))) {
				sh.putback(req,m);
		    		m.put("err_alert", getResource().getString("not_secure"));
		  		m.put("x_enterprise_url_err", "*");
				return m;
			}
		}
		
	    }
	  }
	  catch(Exception e){
	    Logger.info("Getcreatecompany", "Secure option not set", null);
	  }
	  boolean flag = !sh.validate(req,m,this);
		// The non-short-circuit | makes doAdditionalValidate run even after sh.validate fails, so
		// every field error is flagged in one pass.
		flag = flag | !doAdditionalValidate(req,m);
	  if(flag){
	    sh.putback(req,m);
	    return m;
	  }
	  // A failed write (sh.write returning false) is handled like a validation failure: the values
	  // go back into the map for redisplay.
	  if(!sh.write(req,m,this)){
	    sh.putback(req,m);
	    return m;
	  }
	  return null;
	}

	String getTemplateName() {
		return "sysadmin_create_company_template.htm" ;
	}
	String getSubmitPage(){

		// Both submit and cancel lead back to the company list, with the request's TAGS values
		// appended by sh.
		return sh.addtags(req, "Managecompanies?");
	}
	String getCancelPage(){

		return sh.addtags(req, "Managecompanies?");
	}	
  void initial_display( HashMap m){
    m.put("SYS_MNG","_on");
    m.put("at","@");
    m.put("helppage",  "Creating_New_Companies.htm");
  }
	/**
	 * An id that does not parse as an integer leaves enterpriseId at 0, and the event is still
	 * sent with "0" as its key.
	 */
	public void sendEvent(String id ) {
		
		int enterpriseId = 0 ;
		try
		{
			enterpriseId  = Integer.parseInt(id);		
		}
		catch(Exception ex)
		{	
		}
		//** Notify runtime server of new enterprise
		PushConsumer toEntityChannel = getEntityChangeConsumer();
		Any any = Controller.getORB().create_any();
		EventHelper.insert( any,
			new Event( EventType.created, EventSource.enterprise, 
			""+enterpriseId , enterpriseId,
			0, 0 ) );
		
		try {
			// A null consumer means the channel lookup failed; the push is then skipped without
			// any further error.
			if( toEntityChannel != null )

				toEntityChannel.push( any );

		} 
		catch( Disconnected ex ) {

			Logger.error( CLASS_ID, 
				"cannot push event to entity channel", ex );
		}
		finally {
			// Disconnecting in finally releases the consumer whether or not the push succeeded,
			// because each call obtains a fresh one.
			try {
				if( toEntityChannel != null )
					toEntityChannel.disconnect_push_consumer();
			}
			catch( Exception ex ) {
				Logger.error( CLASS_ID, 
					"cannot disconnect from entity channel", ex );
			}
		}
	}
	/**
	 * Looks up the named channel, narrows it to an EventChannel, and obtains and connects a push
	 * consumer with no supplier callback. Any failure along the way is logged, and the method
	 * returns null if it fails before a consumer is obtained.
	 */
	PushConsumer getEntityChangeConsumer(){
	
	String channelName = "Entity Change Channel";
		ProxyPushConsumer toEventChannel = null;
		try
		{
			org.omg.CORBA.Object channel = 
				Controller.getDistributedComponent( channelName );
			EventChannel eventChannel = EventChannelHelper.narrow( channel );
			SupplierAdmin supplier = eventChannel.for_suppliers();
			toEventChannel = supplier.obtain_push_consumer();
			toEventChannel.connect_push_supplier(null);
		}
		catch( Exception e )
		{
			Logger.error( CLASS_ID, 
				"Event channel [" + channelName + 
				"] can't be connected, check config and restart."
				, e);
		}

		return toEventChannel;
	}	

	public static void getSystemiDB(String db_url, HashMap m)
    {
      int strIndx;
      strIndx=db_url.indexOf("@");
      if ((strIndx!=-1))
	{
	  String oracl_url=db_url.substring(0,strIndx); 
	  oracl_url=oracl_url.toUpperCase(); 
	  int orc_db = oracl_url.indexOf(ORACLE);
	  if(orc_db!=-1)
	    {
	      String lcase_short=ORACLE.toLowerCase();
	      String serv_ver=db_url.substring(strIndx);
	      String new_short_nm=lcase_short+serv_ver;
	      m.put("x_systemi_db_name_short", new_short_nm);
	    }
	}
    }

	public String getDomain(String hostname)
  {
    if (hostname==null) 
      return null;
    int index=0;
    index=hostname.indexOf("."); 
    if (index!=-1)
      {
        return hostname.substring(index+1);
      }
    else
      return hostname;
  }

	/**
	 * Both interface methods are satisfied with fixed results: no query, and a flag that is always
	 * true.
	 */
	public String prepareQuery(){
		return null;
	}
	public boolean getFlag( ResultSet rs,HashMap m, String tag ){
		return true;
	}
	
	/**
	 * LDAP checks apply only when an LDAP server is given: the port must parse as a positive
	 * integer and the domain must be non-empty. Each failure marks its field with "*" and sets the
	 * general alert.
	 */
	public boolean doAdditionalValidate(HttpServletRequest req, HashMap m) {
		boolean rc = true; 
		String ldapServer = getStringParameterValue("x_ldap_server");
		if (ldapServer != null &&  ldapServer.length() > 0) {
			String ldapPort = getStringParameterValue("x_ldap_server_port");
			String domain =  getStringParameterValue("x_domain_name");
			try {
				if (Integer.parseInt(ldapPort) <= 0) {
					rc = false;
					m.put("x_ldap_server_port_err", "*");
					m.put("err_alert", getResource().getString("general") );
				}				
			}
			catch (NumberFormatException nfe) {
				rc = false;
				m.put("x_ldap_server_port_err", "*");
				m.put("err_alert", getResource().getString("general") );				
			}
			if (domain == null || domain.length() == 0) {
				rc = false;
				m.put("x_domain_name_err", "*");
				m.put("err_alert", getResource().getString("general") );				
			}			
		}
		return rc;
	}
	
  
  /**
   * Each query array holds the SQL first, followed by the column names that Poplist reads from
   * each row.
   */
  private String INTERVAL_FLAG_QUERY [] ={
    "select distinct meaning,lookup_code from si_lookups where lookup_type = 'ARCHIVE_DISP_IN_TYPE'","meaning","lookup_code"
  };
	private String CONNECTION_MODEL_QUERY[]={
			"select lookup_code, meaning from si_lookups where lookup_type='CONNECTION_MODEL'","meaning","lookup_code"
	};


  private String DATABASE_TYPE_QUERY[]={
    "select  database_type,  database_version from si_database_drivers_active_v","database_type","database_version", ", Version :"
  };

	private String TAGS[] ={			
	 "x_enterprise_list_page","x_search_name"
	};

	/**
	 * Names the procedure that sh.write calls with the parameters listed in PROC_ARRAY.
	 */
	private String PROC_NAME = "Si_ent_sv.process_enterprise";

	/**
	 * Each row gives a form field, its SQL type and its direction; the enterprise id and the two
	 * error fields are INOUT so the procedure can return values through them.
	 */
	private String PROC_ARRAY[][] ={
				{"x_enterprise_id","INTEGER","INOUT"},
				{"x_enterprise_name","VARCHAR","IN"},
				{"x_domain_name","VARCHAR","IN"},
				{"x_port","INTEGER","IN"},
				{"x_systemi_host_name","VARCHAR","IN"},
				{"x_fendatix_db_name","VARCHAR","IN"},
				{"x_version_hidden","VARCHAR","IN"},
				{"x_systemi_db_type_hidden","VARCHAR","IN"},
			    {"x_connection_model","VARCHAR","IN"},
				{"x_ldap_server","VARCHAR","IN"},
				{"x_ldap_server_port","INTEGER","IN"},
				{"x_ldap_root_passwd","VARCHAR","IN"},
				{"x_workers","INTEGER","IN"},
				{"x_enterprise_url","VARCHAR","IN"},
				{"x_archive_interval","INTEGER","IN"},
				{"x_archive_interval_type","INTEGER","IN"},
				{"x_password_exp_days","INTEGER","IN"},
				{"x_signature_expiration_days","INTEGER","IN"},
				{"x_allowed_failed_login_attempts","INTEGER","IN"},
				{"x_allowed_failed_sig_attempts","INTEGER","IN"},
				{"x_password_reusable","VARCHAR","IN"},
				{"x_sig_password_reusable","VARCHAR","IN"},
				{"x_disable_reassignment","VARCHAR","IN"},
				{"x_start_date","DATE","IN"},
				{"x_end_date",	"DATE","IN"},
			    {"x_created_by","INTEGER","IN"},
				{"x_updated_by","INTEGER","IN"},
				{"x_comments","VARCHAR","IN"},
				{"x_xml","VARCHAR","IN"},
				{"x_mail_host_name","VARCHAR","IN"},
				{"x_mail_user_name","VARCHAR","IN"},
			        {"x_fendatix_dblogin","VARCHAR","IN"},
				{"x_fendatix_dbpassword","ENCODE","IN"},
				{"x_locale", "INTEGER","IN"},
				{"x_override_flag","VARCHAR","IN"},
				{"x_passwd_sig_match_flag", "VARCHAR", "IN"},

				{"x_failed_pwd_repeat_int", "INTEGER", "IN"},
				{"x_failed_pwd_repeat_int_unit", "VARCHAR", "IN"},
        {"x_security_alert_email_id", "VARCHAR", "IN"},
        {"x_pwd_nonchangeable_int", "INTEGER", "IN"},
        {"x_pwd_nonchangeable_int_unit", "VARCHAR", "IN"},
        {"x_inactivity_period_int_days", "INTEGER", "IN"},
        {"x_validate_myprofile_with_pwd", "VARCHAR", "IN"},
        {"x_enforce_myprofile_pwd_lockout", "VARCHAR", "IN"},
				{"x_ldap_root_acnt", "VARCHAR", "IN"},
				{"x_ldap_provider_class", "VARCHAR", "IN"},
        {"x_ldap_domain_prfx", "VARCHAR", "IN"},
        {"x_ldap_ssl", "VARCHAR", "IN"},
        {"x_ldap_pwd_as_sig", "VARCHAR", "IN"},
				{"x_error_code","INTEGER","INOUT"},
				{"x_error_message","VARCHAR","INOUT"}	
	};
	
	/**
	 * Built on first use and cached in an instance field, so the resource bundle is read only once
	 * per instance. Each row pairs a localized label with its numeric code, 1 for seconds through
	 * 4 for days.
	 */
	private String[][] getPasswordPropsIntervalUnits() {
	  if (PWD_PROPS_INT_UNITS == null) {
	    ResourceBundle resources = getResource();
	    PWD_PROPS_INT_UNITS = new String[4][2];
	    PWD_PROPS_INT_UNITS[0][0] = resources.getString(PWD_PROPS_INT_UNITS_RB_SECONDS);
	    PWD_PROPS_INT_UNITS[0][1] = Integer.toString(PWD_PROPS_INT_FLAG_SECONDS);
	    PWD_PROPS_INT_UNITS[1][0] = resources.getString(PWD_PROPS_INT_UNITS_RB_MINUTES);
	    PWD_PROPS_INT_UNITS[1][1] = Integer.toString(PWD_PROPS_INT_FLAG_MINUTES);
	    PWD_PROPS_INT_UNITS[2][0] = resources.getString(PWD_PROPS_INT_UNITS_RB_HOURS);
	    PWD_PROPS_INT_UNITS[2][1] = Integer.toString(PWD_PROPS_INT_FLAG_HOURS);
      PWD_PROPS_INT_UNITS[3][0] = resources.getString(PWD_PROPS_INT_UNITS_RB_DAYS);
      PWD_PROPS_INT_UNITS[3][1] = Integer.toString(PWD_PROPS_INT_FLAG_DAYS);
	  }
	  return PWD_PROPS_INT_UNITS;
	}
	
	/**
	 * Cached the same way as the unit table; a missing bundle key makes getString throw.
	 */
	private String getPasswordPropsIntervalDefaultUnit() {
	  if (PWD_PROPS_INT_DEFAULT_UNIT == null) {
	    ResourceBundle resources = getResource();
	    PWD_PROPS_INT_DEFAULT_UNIT = resources.getString(PWD_PROPS_INT_UNITS_RB_DEFAULT);
	  }
	  return PWD_PROPS_INT_DEFAULT_UNIT;
	}

	
  private static final String CLASS_ID = "Getcreatecompany" ;
	public static final  String ORACLE="ORACLE";//for finding "oracle" string
  private int     uid = 0;
/**
 * Resource-bundle keys for the unit labels and the default unit.
 */
private static String PWD_PROPS_INT_UNITS_RB_SECONDS="password.props.interval.units.seconds";
private static String PWD_PROPS_INT_UNITS_RB_MINUTES="password.props.interval.units.minutes";
private static String PWD_PROPS_INT_UNITS_RB_HOURS="password.props.interval.units.hours";
private static String PWD_PROPS_INT_UNITS_RB_DAYS="password.props.interval.units.days";
private static String PWD_PROPS_INT_UNITS_RB_DEFAULT="password.props.interval.units.default";

/**
 * Codes stored as each poplist option's value, in the order of the rows built above.
 */
private static final int PWD_PROPS_INT_FLAG_SECONDS = 1;
private static final int PWD_PROPS_INT_FLAG_MINUTES = 2;
private static final int PWD_PROPS_INT_FLAG_HOURS = 3;
private static final int PWD_PROPS_INT_FLAG_DAYS = 4;

/**
 * Per-instance caches filled by the two getters above; they stay null until the first call.
 */
public String[][] PWD_PROPS_INT_UNITS = null;
public String PWD_PROPS_INT_DEFAULT_UNIT = null;

// 389 is the default LDAP port
private final static int LDAP_PORT = 389;
    /**
     * Lists the responsibilities returned by getAllowences; here there is a single entry,
     * MANAGE_COMPANIES.
     */
    static final Object[] ALLOWED_RESPS = {ResponsibilitiesHelper.MANAGE_COMPANIES};
    protected Object[] getAllowences() {
        return ALLOWED_RESPS;
    }

}
