/*
 * Renders and saves the form for editing one existing enterprise row, plus a helper that announces
 * enterprise changes on an event channel. producePageData lists the form fields, gives them to a
 * ScreenHelper together with the stored procedure name and its parameter table, and fills the
 * session map from the row selected by prepareQuery; it then adds the enterprise's locale and
 * locale-override state. validateFormData checks the secure-URL option, the helper's field rules
 * and the LDAP rules, and only then lets the helper write through the procedure. The sh field is
 * assigned only in producePageData, so validateFormData, getSubmitPage and getCancelPage rely on
 * it having run first on the same instance. sendEvent opens a fresh push consumer on the entity
 * change channel for each event and always disconnects it afterwards.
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
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.omg.CORBA.Any;
import org.omg.CosEventChannelAdmin.EventChannelHelper;
import org.omg.CosEventChannelAdmin.ProxyPushConsumer;
import org.omg.CosEventComm.Disconnected;
import org.omg.CosEventComm.PushConsumer;

public class Editcompany extends BaseFormProcessor implements ScreenInter {

    public Editcompany() {

		setUseWrapper(true);
	}
	
	protected String getNoParametersPage(){
		return "Connectionerror";
	}
    /**
     * Returns the session map with the form field values, the locale display data and fixed
     * template keys; when the locale lookup fails, it logs the error and returns the map as filled
     * up to that point.
     */
    HashMap producePageData()
    {
        HashMap m = getSessionData();
        
        Object id = getSession().getAttribute("userid");
        // The session must hold an Integer under userid; a missing attribute throws
        // NullPointerException here, outside the try block below, and a value of another type
        // throws ClassCastException.
        uid = ((Integer)id).intValue();
        	Controller controller = ((Dispatcher)servlet).getController();
    
        	Properties pro = controller.getPrivateProperties();
    			String DBURL = pro.getProperty("DBURL");
    			String DBUSER = pro.getProperty("DBUSER");
    			String DBPASSWD =  pro.getProperty("DBPASSWD");
        
        
        // create a drop down value for interval type 
        Poplist poplist = new Poplist("x_failed_pwd_repeat_int_unit",
			"failed_pwd_repeat_int_unit",
			 getPasswordPropsIntervalUnits() 
		);
		// Both unit poplists share one list of units and one default unit, each read once from the
		// resource bundle and then cached in instance fields.
		poplist.setDefaultValue(getPasswordPropsIntervalDefaultUnit());         		
        Poplist poplist1 = new Poplist("x_pwd_nonchangeable_int_unit",
			"pwd_nonchangeable_int_unit",
			 getPasswordPropsIntervalUnits() 
		);
		poplist1.setDefaultValue(getPasswordPropsIntervalDefaultUnit());    			
        // Each entry pairs a form field with a column name or a literal value, plus a flag string;
        // the entries flagged _LIT_ carry values built here, such as DBURL and the current user id
        // as text, rather than column names.
        ObjectInter screen[] = {
                new Poplist("x_systemi_db_type", "systemi_db_type", "systemi_db_version", DATABASE_TYPE_QUERY),
                new Poplist("x_archive_interval_type", "ARCHIVE_PERIOD_INTERVAL_TYPE", INTERVAL_FLAG_QUERY),
                new Textfld("x_enterprise_name","enterprise_name", "_REQ_"),
                new Textfld("x_archive_interval","ARCHIVE_PERIOD_INTERVAL", "_REQ__POS_"),               
                new Textfld("x_comments", "comments", "_NRQ_"),
                new Textfld("x_domain_name", "domain_name", "_NRQ_"),
                new Textfld("x_enterprise_url", "ENTERPRISE_LOGO_URL", "_NRQ_"),                
                new Textfld("x_ldap_server", "LDAP_SERVER", "_NRQ_"),
                new Textfld("x_ldap_server_port", "LDAP_SERVER_PORT", "_NRQ__POS_"),        
                new Textfld("x_ldap_root_passwd", "LDAP_ROOT_PASSWD", "_PWD_"),
                new Textfld("x_mail_host_name", "mail_host_name", "_REQ_"),
                new Textfld("x_mail_user_name", "mail_user_name", "_REQ_"),
                new Textfld("x_password_expiration_days", "password_expiration_days", "_NRQ__POS__NMY_"),
                new Textfld("x_signature_expiration_days", "signature_expiration_days", "_NRQ__POS__NMY_"),
                new Textfld("x_allowed_failed_login_attempts", "allowed_failed_login_attempts", "_NRQ__POS__NMY_"),
                new Textfld("x_allowed_failed_sig_attempts", "allowed_failed_sig_attempts", "_NRQ__POS__NMY_"),
                new Hiddenv("x_password_reusable", "PASSWORD_REUSABLE", "_COL_"),
                new Hiddenv("x_sig_password_reusable", "ELECTRONIC_SIGNATURE_REUSABLE", "_COL_"),
                new Hiddenv("x_disable_reassignment", "disable_reassignment", "_COL_"),
                new Hiddenv("x_fendatix_db_name", DBURL, "_LIT_"),
                new Hiddenv("x_fendatix_dblogin", "fendatix_dblogin", "_LIT_"),
                new Hiddenv("x_fendatix_dbpassword", "fendatix_dbpassword", "_LIT__PWD_"),
                new Datefld("x_start_date", "start_date", "_REQ_"),
                new Datefld("x_end_date", "end_date", "_NRQ_"),
                new Hiddenv("x_enterprise_id", "enterprise_id", "_COL_"),
                new Hiddenv("x_systemi_db_type_hidden", "systemi_db_type", "_COL_"),
                new Hiddenv("x_version_hidden", "systemi_db_version", "_COL_"),                
             new Hiddenv("x_created_by", (new StringBuffer()).append("").append(uid).toString(), "_LIT_"),
             new Hiddenv("x_updated_by", (new StringBuffer()).append("").append(uid).toString(), "_LIT_"),
             new Hiddenv("x_locale", "locale_id", "_COL_"),
             new Hiddenv("x_override_flag", "override_locale", "_COL_"),
                new Hiddenv("x_passwd_sig_match_flag", "password_sig_match", "_COL_"),
                		       		
                		new Textfld("x_failed_pwd_repeat_int", "failed_pwd_repeat_int", "_NRQ__POS__NMY_"),
                poplist,
                new Textfld("x_security_alert_email_id", "security_alert_email_id", "_NRQ_"),
                new Textfld("x_pwd_nonchangeable_int", "pwd_nonchangeable_int", "_NRQ__POS__NMY_"),
                poplist1,
                new Textfld("x_inactivity_period_int_days", "inactivity_period_int_days", "_NRQ__POS__NMY_"),
                new Hiddenv("x_validate_myprofile_with_pwd", "validate_myprofile_with_pwd", "_COL_"),
                new Hiddenv("x_enforce_myprofile_pwd_lockout", "enforce_myprofile_pwd_lockout", "_COL_"),
                
                				new Hiddenv("x_ldap_root_acnt", "ldap_root_acnt", "_COL_"),
				new Hiddenv("x_ldap_provider_class", "ldap_prov_class", "_COL_"),
				new Hiddenv("x_ldap_domain_prfx", "ad_login_prefx", "_COL_"),				
				new Hiddenv("x_ldap_ssl", "ldap_ssl_flag", "_COL_"),
				new Hiddenv("x_ldap_pwd_as_sig", "ldap_password_as_sig", "_COL_")			
                
        };
        // The helper is kept in a field because the validate, submit and cancel paths reuse it
        // after this call.
        sh = new ScreenHelper(screen, TAGS, PROC_NAME, PROC_ARRAY, "_EDT_");
        sh.fill(req, m,this);
        sh.setEvent("x_enterprise_id");
        Getcreatecompany.getSystemiDB(DBURL, m);
        m.put("x_systemi_db_name", DBURL);
        // Adds fixed template keys only, so it is safe to call before the database query below.
        initial_display(m);
        Connection c = null;
        PreparedStatement s = null;
        ResultSet r = null;
        try
        {
            // The connection is released in the finally block through returnConnection, and only
            // when it was obtained.
            c = getDefaultConnection(CLASS_ID, false);
            
            // take the default locale of the enterprise
            StringBuffer sb = new StringBuffer();
            String locale = null;
            String orFlag = null; // override_locale flag from si_ent
            sb.append("SELECT L.LOCALE_STRING, E.OVERRIDE_LOCALE FROM SI_LOCALES  L,  SI_ENT E WHERE L.LOCALE_ID = E.LOCALE_ID AND E.ENTERPRISE_ID = ?");
            s = c.prepareStatement(sb.toString());
            // The enterprise id is bound as a parameter. When no row matches, locale and orFlag
            // stay null, and null is what displayLocale receives.
            s.setString(1, getStringParameterValue("x_enterprise_id"));
            r = s.executeQuery();
            if (r.next())
            {
                locale = r.getString(1);
                orFlag = r.getString(2);              
            }
            // Add the locale to the output stream
            LocaleHelper.displayLocale(c,m,locale);
            
            // Check if locale can be overridden and if the corresponding flag is set for the enterprise
            Properties prop = Controller.getProperties();
            // The global OVERRIDE_LOCALE property wins over the enterprise flag. For example, a
            // value of "n " trims to "n" and matches N, so the result is DISABLED even when the
            // enterprise's flag is Y; the checkbox is checked only when the property is not N and
            // the flag is Y.
            String enterpriseOverrideFlag = prop.getProperty("OVERRIDE_LOCALE");
            if(enterpriseOverrideFlag != null && enterpriseOverrideFlag.trim().equalsIgnoreCase("N"))
                m.put("enterprise_level","DISABLED" );
            else if(orFlag != null && orFlag.trim().equalsIgnoreCase("Y"))
                m.put("entOverrideFlag","checked" );            
        }
        catch(Exception ex)
        {
            // The finally block still runs before this return, so the result set, statement and
            // connection are released.
            Logger.error(CLASS_ID, (new StringBuffer()).append("Exception ").append(ex).toString(), null);
            return m;
        }
        finally
        {
            SQLHelper.closeResultSet(r);
            SQLHelper.closeStatement(s);
            if(c != null)
                super.returnConnection(c);
        }
        return m;
    }

    /**
     * Returns null when the data was validated and written, or the session map with error keys and
     * the submitted values put back so the form can be shown again.
     */
    HashMap validateFormData()
    {
        HashMap map;
        boolean retval = true;
        map = getSessionData();
        // Error keys are reset first so that messages from an earlier submit do not remain in the
        // reused session map.
        map.put("err_alert", "");
        map.put("x_enterprise_url_err", "");
        map.put("x_enterprise_name_err", "");
        
     try{
        Properties prop = Controller.getProperties();
        // When SECURE_OPTION is not set, getProperty returns null and toLowerCase throws; the
        // catch below logs this at info level, and the URL check is skipped.
        String secureFlag = prop.getProperty("SECURE_OPTION").toLowerCase();
        if (secureFlag.equals("yes")){            
            String enterpriseUrl = getStringParameterValue("x_enterprise_url", null, 0);
            if (enterpriseUrl!=null) {
                if (enterpriseUrl.length()>0){
                    if (enterpriseUrl.length()<5|| !enterpriseUrl.substring(0,5).toLowerCase().equals("https")){
                        sh.putback(req, map);
                        map.put("err_alert", getResource().getString("not_secure"));
                        map.put("x_enterprise_url_err","*");
                        return map;
                    }
                }
            }
        }
      } catch (Exception ex){
         Logger.info(CLASS_ID, "Secure option not set", null);
      }
        // Non-short-circuit & makes both validations run, so field errors and LDAP errors are all
        // marked in one pass.
        retval = sh.validate(req, map, this) & retval;
        retval = doAdditionalValidate(req, map) & retval;
        if(!retval) 
        {
            Logger.debug(CLASS_ID, "--validateFormData-- Error in input ", null);
            sh.putback(req, map);
            return map;
        }  
     
	    // Write is tried only after all validation has passed; when it fails, the submitted values
	    // go back into the map for redisplay.
	    if (!sh.write(req, map,this))
        {
            sh.putback(req, map);
            return map;
        } else {
            return null;    
        }
    }
				
    String getTemplateName()
    {
        return "sysadmin_edit_existing_company_template.htm";
    }

    String getSubmitPage()
    {
        // Submit and cancel lead to the same list page; sh.addtags completes the query string,
        // using the helper that was built with TAGS.
        String sndPg = "Managecompanies?";
        return sh.addtags(req, sndPg);
    }

    String getCancelPage()
    {
        String sndPg = "Managecompanies?";
        return sh.addtags(req, sndPg);
    }

    /**
     * Fixed template keys: the menu marker, a literal @ character and the help page name.
     */
    void initial_display(HashMap map)
    {
        map.put("SYS_MNG", "_on");
        map.put("at", "@");
        map.put("helppage", "Edit_Company.htm");

    }

	
	/**
	 * Pushes an enterprise change event for the given enterprise id to the entity change channel.
	 * A value that is not a number is sent as id 0.
	 */
	public void sendEvent(String entName)
	{
	
		// entId keeps 0 when parsing fails, because the empty catch block swallows the exception.
		int entId = 0;
		try{
			entId = Integer.parseInt(entName);
		}catch(Exception ex){}
		
		// A new consumer is obtained on each call and disconnected in the finally block, so no
		// channel connection outlives one event.
		PushConsumer pushConsumer = getEntityChangeConsumer();
		Any any = Controller.getORB().create_any();
		// The same id goes into the event twice, once as text and once as a number.
		Event ename = new  Event(EventType.changed,EventSource.enterprise,entId+"",entId, 0, 0);
		EventHelper.insert(any,ename);
		try
		{
		    // A null consumer means the channel could not be reached; getEntityChangeConsumer has
		    // already logged that, and the event is not sent.
		    if(pushConsumer != null)
		        pushConsumer.push(any);
		}
		catch(Disconnected ex)
		{
		    Logger.error(CLASS_ID, "cannot push event to entity channel", ex);
		}
		finally
		{
		    if(pushConsumer != null)
		    {
		        try
		        {
		            // Disconnect is attempted even after a failed push, and its own failures are
		            // only logged, so sendEvent never throws for channel errors caught here.
		            pushConsumer.disconnect_push_consumer();
		        }
		        catch(Exception ex)
		        {
		            Logger.error(CLASS_ID, "cannot disconnect from entity channel", ex);
		        }
		    }
		}
	}
		
/**
 * Convenience method that provides access to the entity change channel.
 * 
 * @return the push consumer of the entity change channel, or null if it can't be connected
 */
	PushConsumer getEntityChangeConsumer()
	{
		    // Looks up the named distributed component, narrows it to an event channel, takes a
		    // proxy push consumer from its supplier admin and connects to it; any exception is
		    // logged and the method continues.
		    ProxyPushConsumer pc=null;
	        String errMessage = "";
	        String chlname = "Entity Change Channel";
	        try 
	        {
	            pc = EventChannelHelper.
	                    narrow(Controller.getDistributedComponent(chlname)).
	                    	for_suppliers().
	                    		obtain_push_consumer();
	            // Passing null as the supplier is allowed by the CORBA event service; it means the
	            // channel has no supplier object to notify on disconnect.
	            pc.connect_push_supplier(null);
	        } 
	        catch (Exception e) 
	        {
	        	errMessage = "Event channel [" + chlname + "] can't be connected, check config and restart." ;
	            Logger.error(CLASS_ID, errMessage, e);
	        }
	        return pc;
	}
		
    /**
     * Builds the SELECT for one si_ent row; the column list lines up with the columns named in the
     * screen array so the helper can fill the fields.
     */
    public String prepareQuery() {

        StringBuffer sbuff = new StringBuffer("select systemi_db_type, mail_host_name, mail_user_name, ");
        String ent_id = getStringParameterValue("x_enterprise_id");
        sbuff.append("ENTERPRISE_LOGO_URL, ");
        sbuff.append("enterprise_name, enterprise_id, domain_name, port, systemi_host_name, ");
        sbuff.append("systemi_db_name, systemi_db_version, ");
        sbuff.append("ARCHIVE_PERIOD_INTERVAL, ARCHIVE_PERIOD_INTERVAL_TYPE, LDAP_ROOT_PASSWD, ");
        sbuff.append("connection_model, LDAP_SERVER,LDAP_SERVER_PORT, ");
        sbuff.append("start_date, end_date,comments, password_expiration_days, ");
        sbuff.append("signature_expiration_days, allowed_failed_login_attempts, allowed_failed_sig_attempts, ");
        sbuff.append("password_reusable, electronic_signature_reusable, locale_id,override_locale, password_sig_match, ");
        sbuff.append("disable_reassignment, ");
        sbuff.append("failed_pwd_repeat_int, failed_pwd_repeat_int_unit, ");
        sbuff.append("security_alert_email_id, ");
        sbuff.append("pwd_nonchangeable_int, pwd_nonchangeable_int_unit, ");
        sbuff.append("inactivity_period_int_days, ");
        sbuff.append("validate_myprofile_with_pwd, enforce_myprofile_pwd_lockout, ");
        
        sbuff.append("ldap_root_acnt, ldap_prov_class, ad_login_prefx, ldap_ssl_flag, ldap_password_as_sig ");
        
        sbuff.append("from si_ent where enterprise_id = ");
        // The id is put into the SQL text only after being normalised to a number, so request text
        // never reaches the query unchanged.
        sbuff.append(toEnterpriseIdLiteral(ent_id));

        return sbuff.toString();
    }

    /**
     * Parses the trimmed value as a long and returns its decimal form. For example, " 007 " gives
     * "7"; null or "abc" gives "null", and then the comparison "enterprise_id = null" matches no
     * row.
     */
    private static String toEnterpriseIdLiteral(String value) {
        if (value != null) {
            try {
                return String.valueOf(Long.parseLong(value.trim()));
            } catch (NumberFormatException nex) {
            }
        }
        return "null";
    }

    /**
     * Extra checks that apply only when an LDAP server is entered; then the port must be a
     * positive integer and the domain name must not be empty. With no server, it returns true.
     */
    public boolean doAdditionalValidate(HttpServletRequest req, HashMap map) {
        boolean retval = false;
		String LDAP_SERVER = getStringParameterValue("x_ldap_server");
		if(LDAP_SERVER!=null && LDAP_SERVER.length()>0){
			retval = true;

			String LDAP_SERVER_PORT = getStringParameterValue("x_ldap_server_port");
			String domain_name = getStringParameterValue("x_domain_name");
	
			int serverPort = 0;
			try{
				// Integer.parseInt throws NumberFormatException for null or empty input too, so a
				// missing port is flagged the same way as text. For example, "0" and "abc" both
				// set the port error.
				serverPort = Integer.parseInt(LDAP_SERVER_PORT);
				if(serverPort <= 0){
					map.put("x_ldap_server_port_err", "*");
					map.put("err_alert",getResource().getString("general"));
					retval = false;
				}
			}catch(NumberFormatException nex){
				map.put("x_ldap_server_port_err", "*");
				map.put("err_alert", getResource().getString("general"));
				retval = false;
			}
	
			if(domain_name == null || domain_name.length() == 0){
				map.put("x_domain_name_err", "*");
				map.put("err_alert", getResource().getString("general"));
				retval = false;
			}	
			
			// All LDAP checks have run at this point, so a bad port and an empty domain are both
			// marked before the method returns.
			return retval;
		} 
		return true;
    }

    public boolean getFlag(ResultSet resultSet, HashMap map, String fName) {
        // Returns true whatever the arguments are.
        return true;
    }

    /**
     * Each query array holds the SQL, then the column shown as the label, then the column used as
     * the value.
     */
    private String INTERVAL_FLAG_QUERY[] = {
            "select distinct meaning,lookup_code from si_lookups where lookup_type = 'ARCHIVE_DISP_IN_TYPE'", "meaning", "lookup_code"
    };
    private String CONNECTION_MODEL_QUERY[] = {
            "select lookup_code, meaning from si_lookups where lookup_type='CONNECTION_MODEL'", "meaning", "lookup_code"
    };
    private String DATABASE_TYPE_QUERY[] = {
            "select  database_type,  database_version from si_database_drivers_active_v", "database_type","database_version", ", Version :"
    };
	
	private String TAGS[] = {
			"x_enterprise_list_page", 
			"x_search_name"
	};
	   
	/**
	 * Each row names a form field, its SQL type and its parameter direction for the procedure
	 * named in PROC_NAME; the id and the two trailing error fields are INOUT, so they can come
	 * back from the call.
	 */
	private String PROC_ARRAY[][] = {
			{"x_enterprise_id", "INTEGER", "INOUT"},
			{"x_enterprise_name", "VARCHAR", "IN"},
			{"x_domain_name", "VARCHAR", "IN"},
			{"x_port", "INTEGER", "IN"},
			{"x_systemi_host_name", "VARCHAR", "IN"},
			{"x_fendatix_db_name", "VARCHAR", "IN"},
			{"x_version_hidden", "VARCHAR", "IN"},
			{"x_systemi_db_type_hidden", "VARCHAR", "IN"},
			{"x_connection_model", "VARCHAR", "IN"},
			{"x_ldap_server", "VARCHAR", "IN"},
			{"x_ldap_server_port", "INTEGER", "IN"},
			{"x_ldap_root_passwd", "VARCHAR", "IN"},
			{"x_workers", "INTEGER", "IN"},
			{"x_enterprise_url", "VARCHAR", "IN"},
			{"x_archive_interval", "INTEGER", "IN"},
			{"x_archive_interval_type", "INTEGER", "IN"},
			{"x_password_expiration_days", "INTEGER", "IN"},
			{"x_signature_expiration_days", "INTEGER", "IN"},
			{"x_allowed_failed_login_attempts", "INTEGER", "IN"},
			{"x_allowed_failed_sig_attempts", "INTEGER", "IN"},
			{"x_password_reusable", "VARCHAR", "IN"},
			{"x_sig_password_reusable", "VARCHAR", "IN"},
			{"x_disable_reassignment", "VARCHAR", "IN"},
			{"x_start_date", "DATE", "IN"},
			{"x_end_date", "DATE", "IN"},
			{"x_created_by", "INTEGER", "IN"},
			{"x_updated_by", "INTEGER", "IN"},
			{"x_comments", "VARCHAR", "IN"},
			{"x_xml", "VARCHAR", "IN"},
			{"x_mail_host_name", "VARCHAR", "IN"},
			{"x_mail_user_name", "VARCHAR", "IN"},
			{"x_fendatix_dblogin", "VARCHAR", "IN"},
			{"x_fendatix_dbpassword", "ENCODE", "IN"},
             {"x_locale", "INTEGER", "IN"},
                        {"x_override_flag", "VARCHAR", "IN"},
                        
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
						
			{"x_error_code", "INTEGER", "INOUT"},
			{"x_error_message", "VARCHAR", "INOUT"}
	};
    
    /********************************** password properties **********************************/
 
	/** 
	 * gets the list of password interval units from the resource bundle
	 */
    private String[][] getPasswordPropsIntervalUnits() {
        // Built on first use and then cached in this instance. Codes 1 to 4 map to seconds,
        // minutes, hours and days, while only the labels come from the bundle, so a later bundle
        // change is not picked up.
        if (PWD_PROPS_INT_UNITS==null) {
			ResourceBundle res = getResource();
        	PWD_PROPS_INT_UNITS = new String[4][2]; 
			PWD_PROPS_INT_UNITS[0][0] = res.getString(PWD_PROPS_INT_UNITS_RB_SECONDS);
			PWD_PROPS_INT_UNITS[0][1] = "1";
			PWD_PROPS_INT_UNITS[1][0] = res.getString(PWD_PROPS_INT_UNITS_RB_MINUTES);
			PWD_PROPS_INT_UNITS[1][1] = "2";
			PWD_PROPS_INT_UNITS[2][0] = res.getString(PWD_PROPS_INT_UNITS_RB_HOURS);
			PWD_PROPS_INT_UNITS[2][1] = "3";
			PWD_PROPS_INT_UNITS[3][0] = res.getString(PWD_PROPS_INT_UNITS_RB_DAYS);
			PWD_PROPS_INT_UNITS[3][1] = "4";
        }
        return PWD_PROPS_INT_UNITS;    
    }
    
	/** 
	 * gets the default interval unit from the resource bundle
	 */
    private String getPasswordPropsIntervalDefaultUnit() {
        // Cached in the same way as the unit list; it is read once per instance from the bundle
        // key for the default unit.
        if (PWD_PROPS_INT_DEFAULT_UNIT==null) {
			ResourceBundle res = getResource();
			PWD_PROPS_INT_DEFAULT_UNIT = res.getString(PWD_PROPS_INT_UNITS_RB_DEFAULT);
        }
        return PWD_PROPS_INT_DEFAULT_UNIT;    
    }
    
	private static String PWD_PROPS_INT_UNITS_RB_SECONDS = "password.props.interval.units.seconds";
	private static String PWD_PROPS_INT_UNITS_RB_MINUTES = "password.props.interval.units.minutes";
	private static String PWD_PROPS_INT_UNITS_RB_HOURS = "password.props.interval.units.hours";
	private static String PWD_PROPS_INT_UNITS_RB_DAYS = "password.props.interval.units.days";
	private static String PWD_PROPS_INT_UNITS_RB_DEFAULT = "password.props.interval.units.default";
	
	/**
	 * Public, non-static caches, filled lazily by the two getters above.
	 */
	public String PWD_PROPS_INT_UNITS[][] = null;
	public String PWD_PROPS_INT_DEFAULT_UNIT = null;
	
    /********************************** end password properties **********************************/
	
	
    private String PROC_NAME = "Si_ent_sv.process_enterprise";
    /**
     * Used as the log source and as the class identifier passed to getDefaultConnection.
     */
    private static final String CLASS_ID = "Editcompany";
    /**
     * Set from the session on each producePageData call and used there for the created_by and
     * updated_by literals.
     */
    private int uid = 0;
    private ScreenHelper sh;
    /*****************for access security**************************************/

   static final Object[] ALLOWED_RESPS = new Object[] {  ResponsibilitiesHelper.MANAGE_COMPANIES };
   /**
    * Access to this page is limited to the responsibilities in ALLOWED_RESPS, which holds only the
    * manage companies responsibility.
    */
   protected Object[] getAllowences(){ return ALLOWED_RESPS;}
}
