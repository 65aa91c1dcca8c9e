/*
 * Shows and saves the edit form for one enterprise application, and can announce changes to it on
 * a CORBA event channel. producePageData builds the form fields, including an agent list from the
 * controller's configuration, and passes them to a ScreenHelper that fills them for the requested
 * application. It then adds URL pattern data through a borrowed database connection.
 * validateFormData validates and writes through that same helper, and the submit and cancel pages
 * both lead back to Manageapplications. sendEvent obtains a push consumer from the entity change
 * channel, pushes one changed event for the given application id, and disconnects the consumer
 * again.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.client.interfaces.ScreenInter;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.util.ConfigHelper;
import com.fendatix.systemi.distributed.eventflow.Event;
import com.fendatix.systemi.distributed.eventflow.EventHelper;
import com.fendatix.systemi.distributed.eventflow.EventSource;
import com.fendatix.systemi.distributed.eventflow.EventType;
import com.fendatix.systemi.server.common.Controller;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;

import org.omg.CORBA.Any;
import org.omg.CosEventChannelAdmin.SupplierAdmin;
import org.omg.CosEventChannelAdmin.EventChannel;
import org.omg.CosEventChannelAdmin.EventChannelHelper;
import org.omg.CosEventChannelAdmin.ProxyPushConsumer;
import org.omg.CosEventComm.Disconnected;
import org.omg.CosEventComm.PushConsumer;

/**
* This class is used for edit Application tags page
*
* 
*/

public class Editapplication extends BaseFormProcessor implements ScreenInter{

	/**
	 * Built by producePageData and used by validateFormData and by the submit and cancel pages,
	 * which all assume it is already set.
	 */
	private ScreenHelper sh;


  /**
  * Constructor for this class
  */
  public Editapplication() {

      setUseWrapper(true);
  }


  /**
  * This returns the page shown when no parameters are given.
  *
  * @return java.lang.String
  */
  protected String getNoParametersPage() {

      return "Connectionerror";
  }


  /**
  * Produces the data to initialize the page.
  *
  * @return java.util.HashMap
  */
  HashMap producePageData(){

     SessionHelper sd = getSessionData();

     // Unboxing into the int field uid throws a NullPointerException when the session holds no
     // userid.
     uid = (Integer) getSession().getValue("userid");

     // The enterprise name comes from the request, not the session, and becomes the literal value
     // of x_enterprise_name.
     String ename = getStringParameterValue("x_enterprise_name");

     // Unlike the other poplists this one names two columns, database_type and database_version,
     // matching the two columns DATABASE_TYPE_QUERY selects.
     Poplist systemi_db_type_list = new Poplist("x_systemi_db_type", "database_type", "database_version" , DATABASE_TYPE_QUERY);

     Poplist application_type = new Poplist("x_application_type", "VENDOR_APPLICATION_ID", APPLICATION_TYPE_QUERY);


     Poplist interval_flag = new Poplist("x_archive_interval_type", "ARCHIVE_PERIOD_INTERVAL_TYPE",INTERVAL_FLAG_QUERY);

     //agent_names is for populating Agent DropDown list

     String[] agent_names1;

     ConfigHelper configHelper = new ConfigHelper();

     // The servlet is cast to Dispatcher to reach the controller whose configuration supplies the
     // agent names.
     Controller ctrl = ((Dispatcher) servlet).getController();

     agent_names1 = configHelper.getAgentNames(ctrl);
     // Each agent name serves as both label and value, so {"a","b"} becomes {{"a","a"},{"b","b"}}.
     String[][] agent_names = new String[agent_names1.length][2];
     for(int i = 0; i < agent_names1.length; i++ ){
         agent_names[i][0] = agent_names[i][1] = agent_names1[i];
     }

    Poplist lite_agent_name = new Poplist("x_lite_agent", "LITE_AGENT_NAME", agent_names);

    Textfld max_lite_con = new Textfld("x_max_connections",  "MAX_LITE_AGENT_CONNECTIONS", "_REQ__POS_");


     Textfld archive_interval = new Textfld("x_archive_interval", "ARCHIVE_PERIOD_INTERVAL","_REQ__POS_");


     Textfld comments = new Textfld("x_comments", "comments", "_NRQ_");

     Textfld db_url = 

      new Textfld("x_db_url", "DATABASE_URL", "_REQ_");

    Textfld db_login =

      new Textfld("x_db_login", "DB_LOGIN", "_NRQ_");

    // The password field carries the extra "_PWD_" flag besides "_NRQ_".
    Textfld db_password = 

      new Textfld("x_db_password", "DB_PASSWORD", "_NRQ__PWD_");


    Textfld application_name = 
    		
      new Textfld("x_application_name", "application_name", "_REQ_");

    Datefld start_date = 

      new Datefld("x_start_date", "start_date", "_REQ_");

    Datefld end_date = 

      new Datefld("x_end_date", "end_date", "_NRQ_");

    Hiddenv property_xml = 

      new Hiddenv("x_prop_xml", "PROPERTY_XML", "_COL_");

    Hiddenv application_id = 
    		
      new Hiddenv("x_application_id", "application_id", "_COL_");

    Hiddenv enterprise_name = 
    		
      new Hiddenv("x_enterprise_name", ename, "_LIT_");

    // Hidden copies of the stored database type and version; PROC_ARRAY names these, not the
    // poplist x_systemi_db_type.
    Hiddenv systemi_db_type_hidden = new Hiddenv("x_systemi_db_type_hidden", "database_type", "_COL_");

    Hiddenv systemi_db_version_hidden = new Hiddenv("x_version_hidden", "database_version", "_COL_");

    Hiddenv created_by = 
    	
      new Hiddenv("x_created_by", uid + "", "_LIT_");

    Hiddenv updated_by = 
    	
      new Hiddenv("x_updated_by", uid + "", "_LIT_");

    ObjectInter[] _objs = { 

      enterprise_name, application_name, application_type,

      systemi_db_type_list, interval_flag,

      lite_agent_name, max_lite_con, archive_interval,

      comments, db_url, db_login, property_xml, db_password,

      start_date, end_date,application_id , systemi_db_type_hidden,

      systemi_db_version_hidden, created_by, updated_by
      
    };
     
    

    sh = new ScreenHelper(_objs, TAGS, PROC_NAME, PROC_ARRAY, "_EDT_");

    // fill's boolean result is not kept, so getTemplateName returns the same edit template whether
    // or not the application loaded.
    sh.fill(req, sd, this);
    sh.setEvent("x_application_id");
    initial_display(sd);

    Connection dbConn = null;

    try {

    	dbConn = getDefaultConnection("Editapplication", false);
           
       // Adds URL pattern data to sd over the borrowed connection; a failure is logged and the
       // page is still returned without that data.
       Createapplication.getURLPattern(dbConn, sd);

    }

    catch (Exception e) {
      Logger.error(CLASS_ID, "cannot load URL pattern data for edit page", e);
      
      return sd;
      
    }

    finally {

    	// Runs on both the normal and the early return; dbConn is still null here when
    	// getDefaultConnection itself threw.
    	returnConnection(dbConn);
    	
    }
    
    
    return sd;

 }


  /**
  * Validates the form data and writes it to the server.
  *
  * @return java.util.HashMap
  */
  HashMap validateFormData(){

     SessionHelper sd = getSessionData();

     // A validation or write failure puts the submitted values back and returns the map; null
     // comes back only when both steps succeed.
     if (sh.validate(req, sd, this) == false)
     {
       sh.putback(req, sd);
       return sd;
     }
     else
     {
       if (sh.write(req, sd, this) == false)
       {
         sh.putback(req, sd);
         return sd;
       }
     }

     return null;

  }


  /**
  * This method is used to get the Template Name
  *
  * @return java.lang.String
  */
  String getTemplateName()
  {
    return "sysadmin_edit_company_applications.htm";
  }


  /**
  * This returns the submit page if the form was validated successfully.
  *
  * @return java.lang.String
  */
  String getSubmitPage()
  {
    // Builds the return link through the helper from the request, so it depends on producePageData
    // having set sh.
    return sh.addtags(req, "Manageapplications?");
  }


  /**
  * This returns the cancel page.
  *
  * @return java.lang.String
  */
  String getCancelPage()
  {
    // Leads to the same target as the submit page, whether or not anything was saved.
    return sh.addtags(req, "Manageapplications?");
  }


  /**
  * This method is used for the initial display of the page.
  *
  * @param data java.util.HashMap
  */
  void initial_display(HashMap data){

       data.put("SYS_MNG","_on");
	
	data.put("helppage","Edit_Applications.htm");    
	
    }


    /**
    * Pushes an application change event to the entity change channel.
    *
    * @param eid java.lang.String
    */
    public void sendEvent(String eid)
     {

         // A non-numeric id falls back to 0: "12" gives 12, while "abc", " 12" or null give 0,
         // since parseInt does not trim and throws on null.
         int i_eid = 0;
        try
        {
                i_eid = Integer.parseInt(eid);
        }
        catch (Exception e)
        {
                i_eid = 0;
        }



            PushConsumer entity_consumer = getEntityChangeConsumer();

            Any entity_any = Controller.getORB().create_any();

            // The id appears both as text and as a number, so eid "12" yields "12" and 12, with
            // the last two values fixed at 0.
            EventHelper.insert(entity_any, new Event(EventType.changed, EventSource.application, i_eid + "", i_eid, 0, 0));

            try
            {

                // A null consumer means the channel could not be reached; the event is then
                // dropped, and getEntityChangeConsumer has already logged why.
                if (entity_consumer != null)
                {
                    entity_consumer.push(entity_any);
                }

            }
            catch (Disconnected d)
            {
                // Only Disconnected is caught here; any other exception from push still passes
                // through the finally block.
                Logger.error(CLASS_ID, "cannot push event to entity channel", d);
            }
            finally
            {
                // The consumer is disconnected after each push attempt, so each call to sendEvent
                // connects to the channel once and releases that connection.
                if (entity_consumer != null)
                {
                    try
                    {
                        entity_consumer.disconnect_push_consumer();
                    }
                    catch (Exception e)
                    {
                        Logger.error(CLASS_ID, "cannot disconnect from entity channel", e);
                    }
                }
            }
      }



    /**
    * This method helps to track the entity channel.
    *
    * @return org.omg.CosEventComm.PushConsumer
    */
    PushConsumer getEntityChangeConsumer() {

        // Stays null if looking up, narrowing or obtaining from the channel fails; the error is
        // logged instead of thrown.
        ProxyPushConsumer consumer = null;

        String channelName = "Entity Change Channel";



        try
        {

            EventChannel channel = EventChannelHelper.narrow(Controller.getDistributedComponent(channelName));

            SupplierAdmin admin = channel.for_suppliers();

             consumer = admin.obtain_push_consumer();
             // The CORBA event service allows a null supplier, which means the proxy will not call
             // back when it is disconnected.
             consumer.connect_push_supplier(null);

        }
        catch (Exception e)
        {
             Logger.error(CLASS_ID, "Event channel [" + channelName + "] can't be connected, check config and restart.", e);
        }

        return consumer;

    }



    /**
    * This method is for gathering all the data of the application from the SI_ENT_APPLICATIONS_V table for the given application id.
    *
    * @return java.lang.String
    */
    public String prepareQuery()
           {

       // Example: "15" gives application_id=15, while a missing or non-numeric id gives
       // application_id=null, which matches no row.
       String Application_id = getStringParameterValue("x_application_id");

       // only a numeric id is put into the query
       if (Application_id == null || !Application_id.trim().matches("-?\\d+")) Application_id = "null";
 
       String query = "select COMMENTS, PROPERTY_XML,DB_PASSWORD, DB_LOGIN , "+

                     "   DATABASE_URL,APPLICATION_NAME, APPLICATION_ID,PROPERTY_XML, ";

       query += "ARCHIVE_PERIOD_INTERVAL,ARCHIVE_PERIOD_INTERVAL_TYPE,DATABASE_VERSION, DATABASE_TYPE, ";
            
       query += "START_DATE, END_DATE, VENDOR_APPLICATION_ID,  LITE_AGENT_NAME, MAX_LITE_AGENT_CONNECTIONS ";

       query += "from SI_ENT_APPLICATIONS_V where application_id=" + Application_id.trim();

       
       
       return query;

    }

    /**
     * Returns true for every result set and product code; none of its arguments are read.
     */
    public boolean getFlag(ResultSet rs, HashMap data, String product_code){

            return true;
           }

    




   private String[] INTERVAL_FLAG_QUERY = {

    		"select distinct meaning,lookup_code from si_lookups where lookup_type = 'ARCHIVE_DISP_IN_TYPE'","meaning","lookup_code"};


   /**
    * Query, display column and value column for the application type poplist; the value column,
    * VENDOR_APPLICATION_ID, is the column x_application_type is bound to.
    */
   private String[] APPLICATION_TYPE_QUERY = {

    		"Select DISTINCT * from SI_VENDOR_APPLICATIONS", "APPLICATION_NAME", "VENDOR_APPLICATION_ID"};

   

   private String[] DATABASE_TYPE_QUERY = {"select  database_type,  database_version from si_database_drivers_active_v" , "database_type","database_version",",Version :" };

   private String[] TAGS = { "x_enterprise_list_page", "x_application_list_page", "x_enterprise_id", "x_enterprise_name", "x_search_name" };


  /**
   * Argument list for PROC_NAME as name, type and direction; x_application_id is INOUT so a value
   * can come back from the procedure, and x_db_password is typed "ENCODE" instead of VARCHAR.
   */
  private String[][] PROC_ARRAY = {{ "x_enterprise_name",             "VARCHAR",    "IN"    },

                                   { "x_application_id",               "INTEGER",    "INOUT"   },

                                   { "x_application_name",             "VARCHAR",    "IN"    },

                                   { "x_max_connections",              "INTEGER",    "IN"    },

                                   { "x_db_url",                       "VARCHAR",    "IN"    },

                                   { "x_db_login",                     "VARCHAR",    "IN"    },

                                   { "x_db_password",                  "ENCODE",     "IN"    },

                                   { "x_prop_xml",                     "VARCHAR",     "IN"    },

                                   { "x_systemi_db_type_hidden",            "VARCHAR",    "IN"    },

                                   { "x_version_hidden",               "VARCHAR",     "IN"    },

                                   { "x_lite_agent",                   "VARCHAR",     "IN"    },

                                   { "x_application_type",             "INTEGER",     "IN"    },

                                   { "x_archive_interval",             "INTEGER",     "IN"    },

                                   { "x_archive_interval_type",        "INTEGER",     "IN"    },

                                   { "x_comments",                     "VARCHAR",     "IN"    },

                                   { "x_start_date",                   "DATE",        "IN"    },

                                   { "x_end_date",                     "DATE",        "IN"    },

                                   { "x_created_by",                   "INTEGER",     "IN"    },

                                   { "x_updated_by",                   "INTEGER",     "IN"    },

                                   { "x_xml",                          "VARCHAR",     "IN"    },

                                   { "x_error_code",                   "INTEGER",    "INOUT"   },

                                   { "x_error_message",                "VARCHAR",    "INOUT"   } };


  private String PROC_NAME = "SI_APP_SV.PROCESS_ENT_APPLICATION";

  private static final String CLASS_ID = "Editapplication";

  /**
   * The login id for a user.
   */
  private int uid = 0;



  /**
   * Responsibilities accepted for this servant and returned by getAllowences; only
   * MANAGE_COMPANIES is listed.
   */
  static final Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_COMPANIES };


  /**
   * Get allowences for this servant.
   *
   * @return Object[] an array of allowences
   */
  protected Object[] getAllowences()
  {
     return ALLOWED_RESPS;
  }


}
