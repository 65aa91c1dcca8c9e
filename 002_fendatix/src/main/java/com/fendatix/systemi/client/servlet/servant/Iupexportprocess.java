/*
 * Runs an IUP export for the current session and packages the result as a zip file, publishing
 * progress in the session as it goes. producePageData prepares a per-session folder under the
 * IUPROOT path and empties it. It then reads the session list Export_object_List and, depending on
 * the servantFrom request parameter, exports either individual objects or whole modules through
 * one IupExportApplication instance that builds up a default XML index. After the loop it deletes
 * objects through that instance, saves the index, zips the folder and records the zip location in
 * both the returned map and the session. Progress, error and end-of-run status are written under
 * fixed session keys, and the finally block sets the end status on every path.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.migrate.iup.ConvertData;
import com.fendatix.systemi.migrate.iup.IupExportApplication;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Has no HTML template, since getTemplateName returns an empty string, and submits to Iupimport;
 * the work happens in producePageData.
 */
public final class Iupexportprocess extends BaseFormProcessor {



	/*-------------------------------------------------------------------------------------------------------------------------------------
	Name					:	Iupexportprocess
	Description				:	This Servant is the Controller for the IUP export process functionality.

	--------------------------------------------------------------------------------------------------------------------------------------*/


	/*===========================================================================================*/
	/*                            Final variable Declaration                                     */
	/*===========================================================================================*/
	static final String HV_ERROR="error";
	/**
	 * getAllowences returns Iup.ALLOWED_RESPS rather than this array, so access checks use that
	 * one.
	 */
	static final Object[] ALLOWED_RESPS = new Object[] {
			ResponsibilitiesHelper.MANAGE_COMPANIES
	};
	static final String ERR_MSG_NOTCONNECTED="not_connected";
	static final String HV_SEARCH_NAME = "SEARCH_NAME";
	private final static String CLASS_ID = "Iupexportprocess";
	static final String DEPENDENCY_STR= "dependency_str";
	static final String DEPENDENCIES= "dependencies";


	/*===========================================================================================*/
	/*                             Global variable Declaration                                   */
	/*===========================================================================================*/
	private ScrollHelper scroller;
	boolean refreshpage = true;
	/**
	 * Separates the parts of list entries such as id~type; it is also passed to String.split as a
	 * regex, where the tilde has no special meaning.
	 */
	final static String SEPORATOR_TEXT = "~";
	static String currentmodulename = "";
	/**
	 * Holds the same array reference as Iupimport.platform_objects, assigned when this class is
	 * loaded.
	 */
	static String[][] platform_objects = Iupimport.platform_objects;
	/**
	 * Read once when the class loads; producePageData appends the session id with no separator in
	 * between, so the property value must end in a path separator for each session folder to sit
	 * under it.
	 */
	public static final String EXPORTPATH = Controller.getProperties().getProperty("IUPROOT");

	/*===========================================================================================*/
	/*                            Final variable Declaration                                     */
	/*===========================================================================================*/
	private static final int IN		= 0;
	private static final int OUT	= 1;
	private static final int INOUT	= 2;

	//Constructor
	public Iupexportprocess()
	{
		setUseWrapper(false);
	}

	/*-------------------------------------------------------------------------------------------------------------------------------------
	Method Name				:	getPageNo
	Description				:	This method is used to get the page count.		
	--------------------------------------------------------------------------------------------------------------------------------------*/ 
	public int getPageNo(int recCount, int maxsize)
	{
		// Rounds the record count up to pages of ten: 25 gives 2 full pages plus 1, so 3; 30 gives
		// 3; 0 gives 0.
		int maxPageNo=0;
		if (recCount%10==0)
		{
			maxPageNo = (recCount/10);
		}
		else
		{
			maxPageNo = (recCount/10)+1;
		}
		return maxPageNo;
	}

	/*-------------------------------------------------------------------------------------------------------------------------------------
	Method Name				:	validateFormData
	Description				:	This method is not used.		
	--------------------------------------------------------------------------------------------------------------------------------------*/ 
	HashMap validateFormData()
	{
		return null;
	}

	/*-------------------------------------------------------------------------------------------------------------------------------------
	Method Name				:	getTemplateName
	Description				:	This method is used to retrieve the name of the html template.		
	--------------------------------------------------------------------------------------------------------------------------------------*/ 

	String getTemplateName()
	{
		return "";
	}
	/*-------------------------------------------------------------------------------------------------------------------------------------
	Method Name				:	getSubmitPage
	Description				:	This method returns the name of the servant on submit.			
	--------------------------------------------------------------------------------------------------------------------------------------*/ 

	String getSubmitPage()
	{
		return "Iupimport";
	}

	/*-------------------------------------------------------------------------------------------------------------------------------------
	Method Name				:	getCancelPage
	Description				:	This method is not used.			
	--------------------------------------------------------------------------------------------------------------------------------------*/ 

	String getCancelPage()
	{
		return "";
	}


	/**
	 * Retrieves the allowed responsibilities.
	 */

	protected Object[] getAllowences()
	{
		return Iup.ALLOWED_RESPS;
	}

	/*-------------------------------------------------------------------------------------------------------------------------------------
	Method Name				:	getObjectNameForDisPlay
	Description				:	This method will process the object by parsing it.								
	--------------------------------------------------------------------------------------------------------------------------------------*/
	private String getObjectNameForDisPlay(String objectname){


		// Drops the leading id from an entry of the form id~owner[~subname]: "12~SCOTT~EMP" gives
		// "SCOTT~EMP" and "12~SCOTT" gives "SCOTT". An entry with no separator makes name[1]
		// throw, which the outer catch swallows, so the result stays the empty string; null input
		// returns null, because objname takes the still-null objowner.
		String objname = "";
		String objowner = null;
		String objtype = null;
		String objsubname = null;
		try 
		{
			if(objectname != null)
			{

				String[] name = objectname.split(SEPORATOR_TEXT);
				if(name.length > 0)
				{
					objowner = name[1];
					try
					{
						// A missing third part is expected and simply leaves objsubname null.
						objsubname = name[2];
					}
					catch(Exception e)
					{
						// ignore exception
					}
				}
			}
			if(objsubname != null)
				objname = objowner + SEPORATOR_TEXT + objsubname;
			else
				objname = objowner;
		}
		catch(Exception e)
		{
			// ignore exception
		}
		return objname;
	}

	/*-------------------------------------------------------------------------------------------------------------------------------------
	Method Name				:	recursiveDelete
	Description				:	This method will delete all the  default directory content which are used for  IUP
								functionality. 								
	--------------------------------------------------------------------------------------------------------------------------------------*/
	void recursiveDelete(File dir) {
		// Deletes everything beneath dir depth-first, so each subdirectory is emptied before its
		// own delete call, while dir itself is kept. dir has to be an existing directory, because
		// list() returns null otherwise.
		String[] contents = dir.list();
		for (int i = 0 ; i < contents.length ; i++) {
			File child = new File(dir, contents[i]);
			if (child.isDirectory()) {
				recursiveDelete(child);
			}
			child.delete();
		}
	}




	/*-------------------------------------------------------------------------------------------------------------------------------------
	Method Name				:	getModuleName
	Description				:	This method will retieve the Module name from with the ' Module ID'.								
	--------------------------------------------------------------------------------------------------------------------------------------*/
	public String getModuleName(Connection conn,int moduleid)
	{
		// Returns the name from the first matching row, or null when no row matches or the query
		// fails; failures are only logged.
		String module_name = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		try
		{
			String qry = "SELECT module_name from si_register_application where module_id="+moduleid;
			statement = SQLHelper.prepareStatement(conn,qry);
			if(statement != null)
			{
				Logger.debug(CLASS_ID,"query..."+qry,null);
				rs = SQLHelper.executeQuery(conn,statement);
				if(rs.next())
				{
					module_name = rs.getString("module_name");
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(statement);
			}
		}
		catch(SQLException e)
		{	
			Logger.error(CLASS_ID, "Exception:" + e.getMessage(), null);
		}
		catch(Exception e)
		{	
			Logger.error(CLASS_ID, "Exception:" + e.getMessage(), null);
		}
		finally
		{
			// Closing again here releases the result set and statement on the error paths as well.
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(statement);
		}
		return module_name;
	}

	/*-------------------------------------------------------------------------------------------------------------------------------------
	Method Name				:	producePageData
	Description				:	This method will produce the page data.								
	--------------------------------------------------------------------------------------------------------------------------------------*/
	HashMap producePageData()
	{
		HashMap dataMap = null;
		Connection conn = null;
		try {
			// The session's data map is emptied so keys from a previous run, such as
			// exportsuccess, do not linger.
			dataMap = getSessionData();
			dataMap.clear();
			conn = getDefaultConnection(CLASS_ID,false);
			// If the session holds no enterpriseid, String.valueOf yields "null" and parseInt
			// throws, so the outer catch skips the whole export.
			int enterpriseid = Integer.parseInt(String.valueOf(getSession().getValue("enterpriseid")));
			String prv_Object_type = null;
			int obj_id;
			String object_type;
			String[] str;
			int i,k;
			String sessionid = getSession().getId();
			// Each session gets its own folder: a root of R/ and session id ABC give R/ABC/, and
			// the zip is written as R/ABC/exportobject.zip inside that same folder.
			String file_path = EXPORTPATH + sessionid + File.separator;
			String des_file = file_path + "exportobject.zip";
			final String defaultxmlfilepath = file_path +"";
			String folder_path = defaultxmlfilepath+"IUP"+ File.separator ;

			// mkdir returns false without throwing when the folder already exists, so repeated
			// runs pass through here.
			try {File folder = new File(defaultxmlfilepath); folder.mkdir();} 
			catch (Exception e) {Logger.debug(CLASS_ID,"Directory Create:" + e,null);}
			try {	File folder = new File(defaultxmlfilepath); folder.mkdir(); } 
			catch (Exception e) {Logger.debug(CLASS_ID,"Directory Create:" + e,null);}
			File dir = new File(defaultxmlfilepath);
			// Clears files left by an earlier export in this session, including an old zip, before
			// new XML is written.
			recursiveDelete(dir);
			String  xmlfilepath;
			xmlfilepath = "" + getStringParameterValue("modulename") ;

			// Entries chosen on an earlier page; when the list is absent nothing is exported, but
			// the finally block still marks the run as ended.
			ArrayList arr = (ArrayList)getSession().getValue("Export_object_List");
			// Defaults to Iupexport and selects which branch runs; any value other than the two
			// compared below exports nothing.
			String servantfrom = getStringParameterValue("servantFrom", "Iupexport",0);

			IupExportApplication iupexportobj = null;
			iupexportobj = new IupExportApplication();
			returnConnection(conn);
			conn = getDefaultConnection(CLASS_ID,false);
			// The transaction id is fetched on the new connection and stored on the exporter
			// before any object is processed.
			iupexportobj.transaction_id = iupexportobj.getIUPtrasactionId(conn);
			if(arr != null)
			{

				if(servantfrom.equals("Iupexportsingleobject")) {
					// Ids of tables whose row data should be exported too, held as strings and
					// matched against obj_id + "".
					ArrayList data_list = (ArrayList)getSession().getValue("Export_data_List");
					int total_count = arr.size();
					int obj_count = 0;
					int moduleid = Integer.parseInt(getStringParameterValue("moduleid","0",0));
					ConvertData cd = new ConvertData();
					int objcnt = 0;
					for(i = objcnt; i <= arr.size()-1; i++)
					{
						String pobject_id = (String)arr.get(i);
						if(pobject_id != null)
						{
							try
							{
								// Written before the counter is incremented, so with three objects
								// the first pass shows "0 of 3", while Progress_Message, set after
								// the work, shows "1 of 3".
								getSession().putValue("export_Progress_Message",obj_count + " of " + total_count + " Objects Exported");
								obj_count++;
								// the object type of the previous entry is reported until this one is parsed
								getSession().putValue("export_progress_object_type",prv_Object_type);			
								// Entries look like "42~TABLE", giving obj_id 42 and type TABLE.
								// An entry without a separator makes str[1] throw; the catch below
								// logs it and the loop moves on to the next entry.
								str = pobject_id.split(SEPORATOR_TEXT); 
								if(str.length > 0)
								{
									obj_id = Integer.parseInt(str[0]);
									object_type = str[1];
									prv_Object_type = object_type;
								}
								else
								{
									obj_id = 0;
									object_type = prv_Object_type;
								}			
								String exportdata = "N";
								// Row data goes along only for TABLE objects whose id is in the
								// data list; every other object gets exportdata N.
								if(data_list != null && data_list.contains(obj_id + "") && object_type.equals("TABLE"))
								{
									exportdata = "Y";
								}
								// The platform id and owner are looked up and recorded in the
								// default XML before the object's own files are written.
								String opid = cd.getPlatformObjectId(conn,obj_id,object_type);					
								String opname = cd.getPlatformObjectOwner(conn,obj_id,object_type);
								iupexportobj.addEntryInDefaultxml(object_type,opid,opname);
								getSession().putValue("export_progress_object_name",opid);
								iupexportobj.getExportObjectsWrapper(defaultxmlfilepath,enterpriseid,conn,obj_id,object_type,exportdata);
								iupexportobj.addXMLListInDefaultxml();
								getSession().putValue("Progress_Message",obj_count + " of " + total_count + " Objects Exported");
								// The exporter's error list is republished after each object, so
								// errors show up in the session while the loop is still running.
								getSession().putValue("export_error_msg",iupexportobj.dataErrorList);
							}
							catch(Exception e)
							{
								Logger.error(CLASS_ID, "Exception:" + e.getMessage(), null);
							}
						}
					}
					// Runs once after all entries, on the same connection used for the exports.
					iupexportobj.deleteObjects(conn);

					dataMap.put("zipfiledir",defaultxmlfilepath);
					dataMap.put("exportfilename",des_file);

					// With an empty list no index or zip is produced, and exportsuccess stays
					// unset.
					if(total_count >0)
					{
						iupexportobj.saveDefaultXMLFile(defaultxmlfilepath,conn);
						// exportsuccess is recorded only when zipping reports success.
						if(iupexportobj.zipXMLfiles(defaultxmlfilepath,des_file))
						{
							getSession().putValue("zipfiledir",defaultxmlfilepath);
							getSession().putValue("exportfilename",des_file);
							dataMap.put("exportsuccess","ok");
							getSession().putValue("exportsuccess","ok");
						}
					}
					getSession().putValue("export_progress_status","End");
				}


				if(servantfrom.equals("Iupexport")) {
					k = 0;
					i=0;
					Object moduleobj ;
					String modulename;
					int totalmodulesized = arr.size();				
					int modulecount = 0;
					ConvertData cd = new ConvertData();
					for(k = i; k <= arr.size()-1; k++)
					{
						moduleobj = (String)arr.get(k);
						if(moduleobj != null)
						{
							try
							{
								getSession().putValue("export_Progress_Message",modulecount + " of " + totalmodulesized + " Modules Exported");
								modulecount++;						
								// Each entry is a module id string; a non-numeric one throws here,
								// and the outer catch skips that module.
								int moduleid = Integer.parseInt((String)arr.get(k));
								modulename = this.getModuleName(conn, moduleid);
								iupexportobj.addEntryInDefaultxml("Module",modulename,"");
								// The module itself is exported first, then each object registered
								// to it, all with data flag N.
								iupexportobj.getExportObjects(defaultxmlfilepath,enterpriseid,conn,moduleid,"Module");									
								// moduleid is an int parsed above, so only its digits reach the
								// SQL text.
								String qry = "select object_id,object_type,si_iup_sv.si_get_object_user_name(object_id,object_type) object_owner  from si_register_module_objects where module_id="+moduleid;							
								boolean export_from_module = false;
								PreparedStatement statement = null;
								ResultSet rs = null;
								try
								{
									statement = SQLHelper.prepareStatement(conn,qry);
									if(statement != null)
									{
										Logger.debug(CLASS_ID,"query..."+qry,null);
										rs = SQLHelper.executeQuery(conn,statement);
										while(rs.next())
										{
											export_from_module = true;
											int object_id = rs.getInt(1);
											object_type = rs.getString(2);
											String opid = cd.getPlatformObjectId(conn,object_id,object_type);
											getSession().putValue("export_progress_object_name",opid);
											getSession().putValue("export_progress_object_type",object_type);				
											iupexportobj.getExportObjectsWrapper(defaultxmlfilepath,enterpriseid,conn,object_id,object_type,"N");
											getSession().putValue("Progress_Message",modulecount + " of " + totalmodulesized + " Modules Exported");
											getSession().putValue("export_error_msg",iupexportobj.dataErrorList);
										}
										SQLHelper.closeResultSet(rs);
										SQLHelper.closeStatement(statement);
									} 
									// A module with no registered objects gets an error entry
									// keyed name~Module~ rather than stopping the run.
									if(!export_from_module)
									{
										Logger.error(CLASS_ID, "No Object Exists to Export :" + modulename, null);
										iupexportobj.setErrormessage(modulename + SEPORATOR_TEXT + "Module" + SEPORATOR_TEXT ,"No Object Exists to Export for this Module");
										getSession().putValue("export_error_msg",iupexportobj.dataErrorList);
									}
								}
								catch(SQLException e)
								{	
									Logger.error(CLASS_ID, "Exception:" + e, null);
								}				
								catch(Exception e)
								{	
									Logger.error(CLASS_ID, "Exception:" + e, null);
								}
								finally
								{
									SQLHelper.closeResultSet(rs);
									SQLHelper.closeStatement(statement);
								}


							}	
							catch(Exception e)
							{
								Logger.error(CLASS_ID, "Exception:" + e.getMessage(), null);
							}
							// Called for every non-null entry, even when that module's export
							// threw.
							iupexportobj.addXMLListInDefaultxml();
						}
					}
					iupexportobj.deleteObjects(conn);

					dataMap.put("zipfiledir",defaultxmlfilepath);
					dataMap.put("exportfilename",des_file);
					if(totalmodulesized >0)
					{
						iupexportobj.saveDefaultXMLFile(defaultxmlfilepath,conn);
						if(iupexportobj.zipXMLfiles(defaultxmlfilepath,des_file))
						{
							getSession().putValue("zipfiledir",defaultxmlfilepath);
							getSession().putValue("exportfilename",des_file);
							// showURL is a static flag on IupExportApplication, shared by every
							// session in the JVM; it decides whether success is reported and is
							// reset to false after each zip.
							if(IupExportApplication.showURL)
							{
								dataMap.put("exportsuccess","ok");
								getSession().putValue("exportsuccess","ok");
							}else{
								dataMap.put("exportsuccess","");
								getSession().putValue("exportsuccess","");
							}
							IupExportApplication.showURL = false;

						}
					}

					getSession().putValue("export_progress_status","End");
				}
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception: in finally:" + e.getMessage(), null);
		} finally {
			returnConnection(conn);
			// Both import and export status are set to End whatever happened, so anything polling
			// these keys sees the run finish even after a failure.
			getSession().putValue("import_progress_status","End");
			getSession().putValue("export_progress_status","End");
		}

		// Null only if getSessionData itself threw.
		return dataMap;
	}

}
