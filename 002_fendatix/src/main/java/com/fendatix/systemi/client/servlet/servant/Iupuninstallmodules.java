/*
 * Lists and uninstalls one installed module version as a form servant. producePageData counts the
 * version's objects per object type from si_module_object_versions and stores the rows, with the
 * module id, name and version, in the page data. validateFormData runs the uninstall: it empties a
 * per-session work directory, refuses when a higher version is installed, then takes the types in
 * platform_objects order. For each object of a type it writes the uninstall XML to that directory
 * and passes it to IupXMLDriver. If nothing threw, it deletes the module version record. Progress
 * goes into HTTP session values under uninstall_progress_* keys, and the listing is rebuilt at the
 * end.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.migrate.iup.IupExportApplication;
import com.fendatix.systemi.migrate.iup.IupXMLDriver;
import com.fendatix.systemi.migrate.iup.Iupmoduleversion;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public final class Iupuninstallmodules  extends BaseFormProcessor {

  /**
   * Page-data key that holds the refusal message when the uninstall is not performed.
   */
  static final String HV_ERROR = "error";
  static final Object ALLOWED_RESPS [] = { ResponsibilitiesHelper.MANAGE_COMPANIES
                                         };
  static final String ERR_MSG_NOTCONNECTED = "not_connected";
  static final String HV_SEARCH_NAME = "SEARCH_NAME";
  private static final String CLASS_ID          = "Iupuninstallmodules";
  static final String DEPENDENCY_STR            = "dependency_str";
  static final String DEPENDENCIES              = "dependencies";
  private ScrollHelper scroller;
  /**
   * Set to true on each refusal path and to false after a complete uninstall run.
   */
  boolean refreshpage=true;
  int transaction_id=0;
  static String currentmodulename="";
  /**
   * Read once, when the class loads. The session id and "/" are appended to it directly, so the
   * property must end in a path separator for each session's folder to land inside IUPROOT.
   */
  static String UNINSTALLPATH=Controller.getProperties().getProperty("IUPROOT");
  /**
   * Each row is used as follows: column 0 is the object type, column 1 is the process type and
   * column 2 the execution type, both handed to the driver, and column 3 is the progress message.
   * The row order is the order in which types are uninstalled.
   */
  static String platform_objects[][]=Iupimport.platform_objects;
  
  /**
   * Direction flag passed as the last argument of getStringParameterValue; only IN is used here.
   */
  private static final int IN = 0;
  private static final int OUT = 1;
  private static final int INOUT = 2;

  /**
   * The main constructor to be used.
   */
  public Iupuninstallmodules()
  {
    super ();
    setUseWrapper( true );
  }

  /**
  * Fills the page data with the object types and object counts of the selected module version.
  *
  * @return Hashmap session
  */
  HashMap producePageData() {
    Connection connection = null;
    HashMap session = getSessionData();
    try {
    	  connection=getDefaultConnection(CLASS_ID,false);

      PreparedStatement stmt = null;
      ResultSet rs = null;
     
      // Removes every earlier entry, including a previous error, before the page data is refilled.
      session.clear();
      session.put("helppage","");
      session.put("SYS_MNG","_on");
      String currentmodulename=getStringParameterValue("modulename", "DefaultAllModules", IN);
      String moduleid=getStringParameterValue("moduleid", "0", IN);
      String moduleversion=getStringParameterValue("module_version", "0", IN);
      String sessionid = getSession().getId();
       ArrayList object=new ArrayList();
       // Gives one row per object type with its object count, for example two form objects and
       // three report objects become two rows. Both parameters are bound as strings.
       String query="select object_type,count(*) as no_of_objects "+
       			"  from si_module_object_versions where module_id=?"+
				" and module_version=?"+
				" group by object_type";
     Logger.debug(CLASS_ID,"Import object query:"+query,null);
     try
     {
    	 stmt=SQLHelper.prepareStatement(connection, query);
    	 if(stmt!=null)
    	 	{
		    	 Logger.debug(CLASS_ID,"statement for object type obtained...",null);
		    	 stmt.setString(1, moduleid);
		    	 stmt.setString(2, moduleversion);
		    	 rs=SQLHelper.executeQuery(connection, stmt);
		   	     int ind=0;
		   	     while(rs.next())
		   	        {
		  	    	 ind=ind+1;
		   	    	HashMap h=new HashMap();
		   	    	h.put("module_id", moduleid);
		   	    	h.put("module_name",currentmodulename);
		        	h.put("module_version", moduleversion);
		   	    	h.put("iupobjecttype", rs.getString(1));
		        	h.put("no_of_objects",rs.getString(2));
		        	triggerRowColor(h);
		   	    	object.add(h);
		   	        }
		  	 SQLHelper.closeResultSet(rs);
		    	 SQLHelper.closeStatement(stmt);
		    	 Logger.debug(CLASS_ID,"statement for Import  closed...",null);
    	 	 }
    	 }
    	 catch(SQLException e)
		 {
		  Logger.error(CLASS_ID,"SQL Exception:"+e.getMessage(),null);
		 }
		 catch(Exception e)
		 {
			 Logger.error(CLASS_ID,"Exception:"+e.getMessage(),null);
		 }
		 finally
		 {
			 try
			 {	
				 SQLHelper.closeResultSet(rs);
		    	 SQLHelper.closeStatement(stmt);
			 }
			 catch(Exception ee)
			 {
				 Logger.error(CLASS_ID,"Exception: In Finally:"+ee.getMessage(),null);
			 }
			 
		 }  
	     // Stored even when the query failed, so the page then gets an empty list rather than a
	     // missing key.
	     session.put("listobjects",object);
	     session.put("modulename",currentmodulename); 
	     session.put("moduleid", moduleid);  
	     session.put("module_version",moduleversion);   
    }
    catch(Exception ex)
    {
    	Logger.error("Iupuninstallmodules","Exception..."+ex,null);
    	
    }
    finally
    {
   	 // The connection is returned on every path, including after an exception.
   	 returnConnection(connection);
    }
    return session;
  }

  /**
   * Deletes everything below the given directory, keeping the directory itself.
   */
  void recursiveDelete(File dir) 
  {  
	  // Each subdirectory is emptied by the recursive call before its own delete, because a
	  // non-empty directory cannot be deleted. Failed deletes are ignored.
	  String[] files = dir.list();  
	  for (int i = 0; i < files.length; i++) 
	  {     
		  File f = new File(dir, files[i]);  
		  if (f.isDirectory()) 
		  {       
			  recursiveDelete(f);     
		  }       
		  f.delete();  
	  }
  } 
  
  /**
   * Uninstalls the selected module version: every platform object of the module version is
   * processed with its uninstall xml, then the module version record is deleted.
   * Refuses when a higher version of the module is installed.
   *
   * @return Hashmap session
   */
  HashMap validateFormData() {
	  HashMap session = getSessionData();
	    Connection connection = null;
	    try
	    {
	    PreparedStatement stmt = null;
	    ResultSet rs = null;

	    // Progress values are reset before any check, so a new run always starts from status
	    // "start".
	    getSession().putValue("uninstall_progress_status","start");
	    getSession().putValue("uninstall_progress_message","Processing dependency List");
	    getSession().putValue("uninstall_progress_object_type","");
	    getSession().putValue("uninstall_progress_object_name","");

	    int enterpriseidid=0;
	    // A missing enterpriseid becomes the text "null", and parseInt then throws. The outer
	    // catch records the failure message and sets the status to End.
	    enterpriseidid=Integer.parseInt(String.valueOf(getSession().getValue("enterpriseid")));
	    String sessionid = getSession().getId();
	   
	    // For example, IUPROOT "/iup/" with session id "ABC" gives "/iup/ABC/".
	    String UNINSTALLPATH_NEW= UNINSTALLPATH+sessionid+"/";
	    // clear files left in the session's uninstall directory
	    try
	    {
	    	// mkdir only returns false when the folder already exists. Errors in this cleanup are
	    	// swallowed, so the uninstall still goes on.
	    	new File(UNINSTALLPATH_NEW).mkdir();
	    	recursiveDelete(new File(UNINSTALLPATH_NEW));
	    }
	    catch(Exception ex)
	    	{
	    	}

	    connection=getDefaultConnection(CLASS_ID,false);
	    Iupmoduleversion imv=new Iupmoduleversion();
	    int moduleid = 0;
	    double moduleversion = 0.0;
	    // Both values default to "0" when the request parameter is absent.
	    moduleid=Integer.parseInt(getStringParameterValue("moduleid", "0", IN));
	    Logger.debug(CLASS_ID,"Module id obtained..."+moduleid,null);
	    moduleversion=Double.parseDouble(getStringParameterValue("module_version", "0", IN));
	    Logger.debug(CLASS_ID,"Module version obtained..."+moduleversion,null);

	    IupExportApplication iup=new IupExportApplication();
	    Logger.debug(CLASS_ID,"chek version history....",null);

		  // higher versions of the module must be uninstalled first
		  try
		  {
			 // A return of 1 refuses the uninstall. An exception here also refuses it.
			 if(imv.checkLastVersionRecord(connection,moduleid, moduleversion)==1)
			 {
				  session.put(HV_ERROR,"Higher version for this module is detected.Please unintall the Higher Versions First");
				  getSession().putValue("uninstall_progress_status","End");
				  refreshpage=true;
				 return session;
			 }
			 
		  }
		  catch(Exception ex)
		  {
			 Logger.error(CLASS_ID,"Exception:"+ex,null) ;
			 session.put(HV_ERROR,"Unable to check for higher versions of this module. Uninstall not performed");
			 getSession().putValue("uninstall_progress_status","End");
			 refreshpage=true;
			 return session;
		  }
		  
		  finally
		  {
			  try
			  {	
			    SQLHelper.closeResultSet(rs);
			    SQLHelper.closeStatement(stmt);
			  }
			  catch(Exception ee)
			  {
		    	Logger.error(CLASS_ID,"Exception: in finally:"+ee,null);
			  }
		  }  

      boolean uninstall_failed=false;
      try
      {
        for(int ind=0;ind<platform_objects.length;ind++)
        {
				  Logger.debug(CLASS_ID,"Checking the Object Exection Details...Object.."+platform_objects[ind][0],null);
				  Logger.debug(CLASS_ID,"processing Details...Object.."+platform_objects[ind][0],null);
			      getSession().putValue("uninstall_progress_object_type",platform_objects[ind][0]);
			      Logger.debug(CLASS_ID,"processing Details...Type of process(Only for Infolets)..."+platform_objects[ind][1],null);
			      Logger.debug(CLASS_ID,"processing Details...Type of Execution..."+platform_objects[ind][2],null);
			      String type_of_object=platform_objects[ind][0];

			     // moduleversion is a double, so version 1 is written into this text as '1.0' and
			     // compared as text with module_version.
			     String query1="select object_id,object_type,object_name,object_version  from si_module_object_versions where module_id="+(moduleid)+" and "+
		     	       			" module_version='"+(moduleversion)+"' and object_type='"+type_of_object+"'";
		           Logger.debug(CLASS_ID,"Executing the Query..."+query1,null);
		           stmt=SQLHelper.prepareStatement(connection, query1);

            	   if(stmt!= null)                                                               
            	   { 
                    rs= SQLHelper.executeQuery(connection, stmt); 
                    while(rs.next())
                    {
                // Column 4 is object_version, column 1 object_id and column 3 object_name.
                double objectversion=rs.getDouble(4);
        		int module_object_id=rs.getInt(1);
        		String objectname=rs.getString(3);
        		Logger.debug(CLASS_ID,"getting the Before Image Data...Version..."+objectversion,null);
        	 	getSession().putValue("uninstall_progress_message",platform_objects[ind][3]);
			    getSession().putValue("uninstall_progress_object_type",type_of_object);
			    getSession().putValue("uninstall_progress_object_name",objectname);

        		// Writes the stored uninstall XML for this object into the session directory and
        		// returns a reference to it, which the driver then executes.
        		String xml_file_ref=	iup.getUninstallXmlfromDatabase(connection, module_object_id,  objectversion,  moduleid,  type_of_object,UNINSTALLPATH_NEW);
        			Logger.debug(CLASS_ID,"Processing for ..."+xml_file_ref,null);
        			IupXMLDriver iupxmldriver=new IupXMLDriver();
        			// Runs with the same connection used for the listing query, the session's
        			// enterprise id and the row's process and execution types.
        			iupxmldriver.processUninstallDriver(connection, xml_file_ref,type_of_object,platform_objects[ind][1],enterpriseidid,moduleid,moduleversion,platform_objects[ind][2],xml_file_ref,module_object_id,objectversion);
                     }
                    SQLHelper.closeResultSet(rs);
                    SQLHelper.closeStatement(stmt);
                    Logger.debug(CLASS_ID,"statement for import closed...",null);
            	   }
        }
      }
      catch(SQLException e)
      {
        // Any failure ends processing of the remaining types. The module version record below is
        // then kept.
        uninstall_failed=true;
        Logger.error(CLASS_ID,"SQL Exception:"+e.getMessage(),null);
      }
      catch(Exception e)
      {
        uninstall_failed=true;
        Logger.error(CLASS_ID,"Exception:"+e.getMessage(),null);
      }
      finally
      {
     	  try
     	  {	
  	    	SQLHelper.closeResultSet(rs);
  	    	SQLHelper.closeStatement(stmt);
     	  }
     	  catch(Exception ex)
     	  {
     		      Logger.error(CLASS_ID,"Exception: in finally:"+ex.getMessage(),null) ;
     	  }
      }

	    // The record is removed only when every type was processed without an exception.
	    if(!uninstall_failed)
	    {
	      imv.deleteModuleVersion(connection, moduleid, moduleversion);
	    }
	    // The status reaches End on this path, on both refusal paths and in the outer catch.
	    getSession().putValue("uninstall_progress_status","End");
	    }
        catch(Exception ex)
        {
          	Logger.error(CLASS_ID,"Exception:"+ex.getMessage(),null);
          	// Failures before the type loop, such as a bad module id or version, are reported here
          	// instead of through HV_ERROR.
          	getSession().putValue("uninstall_progress_message","Uninstall failed: "+ex.getMessage());
          	getSession().putValue("uninstall_progress_status","End");
        }
      finally
      {
        returnConnection(connection);
      }
     refreshpage=false;
     // Rebuilds the listing from the table's current contents after the run. The refusal paths
     // return earlier and skip this rebuild.
     producePageData();
      Logger.debug(CLASS_ID,"return to screen",null);
    return session;
   }
   /**method returning the template file to use for this page
    * @return String pointing to the template file taking care of this request
    ***/
   String getTemplateName(){
     // Template that renders the object-type listing and the uninstall form.
     return "iup_uninstall_list_object_types.htmp";
   }
   /**method returning the default page that should be used after submit
    * @return String submit page name
    ***/
   String getSubmitPage(){
     // After submit, the same servant handles the page again.
     return "Iupuninstallmodules";
   }
   /**method returning the default page that should be used after cancel
    * @return String cancel page link
    ***/
   String getCancelPage(){
   	
     // An empty link means no cancel page is set.
     return "";
   }
   /**method returning an array containing the allowed responsibilities for the servant
   * @return an array containing the allowed responsibilities for the servant
   **/
   protected Object[] getAllowences(){
     // Access is checked against the responsibilities list kept by Iup.
     return Iup.ALLOWED_RESPS;
   }
}
