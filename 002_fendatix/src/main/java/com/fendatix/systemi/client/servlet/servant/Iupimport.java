/*
 * Builds a paged, searchable checkbox list of the objects in an uploaded import package and turns
 * the user's selection into an import plan stored in the session. producePageData takes a
 * transaction id from a database sequence when the request has none, records the package's
 * objects, reads the definition file name for that transaction, checks platform compatibility and
 * fills the template map with one row per matching object on the current page. Checkbox state
 * survives paging as "ref<index>" entries in the session data map, written by put_in_hash and read
 * by getflag and getSelectedCount. On submit, validateFormData checks the platform again and
 * collects each selected object into a map keyed by object type; getSubmitPage then links to the
 * progress page using fields that validateFormData set.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.migrate.iup.IupListobjects;
import com.fendatix.systemi.migrate.iup.Iupmoduleversion;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.workflow.ui.SQLMisc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public final class Iupimport extends BaseFormProcessor {
    static final Object[] ALLOWED_RESPS = new Object[]{ResponsibilitiesHelper.MANAGE_COMPANIES};

    static final String HV_ERROR = "error";

    static final String ERR_MSG_NOTCONNECTED = "not_connected";

    //Hv for Search

    final static String HV_SEARCH_NAME = "SEARCH_NAME";

    /**
     * Used as the tag of every log line and as the label when a connection is taken.
     */
    private static final String CLASS_ID = "Iupimport";
    final static String DEPENDENCY_STR = "dependency_str";
    final static String DEPENDENCIES = "dependencies";
    final static String  SEPORATOR_TEXT = "~";
    private ScrollHelper scroller;
    /**
     * Session key of the flag that tells producePageData whether to clear the session data map
     * before building.
     */
    private static final String REFRESH_PAGE_KEY = "iup_refreshpage";

    /**
     * Set by producePageData from the request, or from the sequence when the request carries 0,
     * and then used for every history lookup and row of that page build.
     */
    int  transaction_id=0;
    static String currentmodulename="";

    /**
     * Each row holds an object type, a subtype, a part and a progress description. Type names
     * repeat across rows, and the shown code reads only the first column, to seed one map entry
     * per distinct type in getNestedHashMap.
     */
    static String[][] platform_objects = {
    	{"Application","All","All","Importing Application Objects"},
    	{"User","All","All","Importing User Objects"},
    	{"UserGroup","All","All","Importing User Group Objects"},
    	{"Infolet","All","Basic","Importing Infolets (Definition and Columns)"},
    	{"Infolet","All","Parameters","Importing Infolets (Parameters,Filters and Filter Prameters)"},
    	{"Infolet","Composite","Basic","Importing Composite Infolets (Definition and Columns)"},
    	{"Infolet","Composite","Parameters","Importing Composite  Infolets (Parameters,Filters and Filter Prameters)"},
    	{"Report","All","All","Importing Reports"},
    	{"Dashboard","All","All","Importing Dashboards"},
    	{"PushInfolet","All","Basic","Importing PushInfolets(Definition and Columns)"},
    	{"Infolet","Composite","Basic","Importing Composite Infolets (Definition and Columns) (Push form Based if any)"},
    	{"Infolet","Composite","Parameters","Importing Composite Infolets (Definition and Columns) (Push form Based if any)"},
    	{"Report","All","All","Importing Reports (Any Composite Based Infolet Reports)"},
    	{"PushInfolet","All","Parameters","Importing PushInfolet (Input/Default Parameters,Input/Default Filters and Input/Default Filter Prameters)"},
      	{"Report","All","RelationShip","Importing Report to Report Relationship"},
        {"Dashboard","All","RelationShip","Importing Dashboard to DashboardRelationship"},
    	{"MetricGroup","All","All","Importing MetricGroup"},
    	{"Threshold","All","All","Importing Threshold"},
    	{"Action","All","All","Importing Action"},
    	{"EmailAction","All","All","Importing EmailAction"},
    	{"RunInfoletAction","All","All","Importing RunInfoletAction"},
    	{"Alert","All","All","Importing Alert"},
    	{"EscalationAlert","All","All","Importing EscalationAlert"},
    	{"OrgLevel","All","All","Importing OrgLevel"},
    	{"Location","All","All","Importing Location"},
    	{"OrgEntity","All","All","Importing OrgEntity"},
    	{"Activity","All","All","Importing Activity"},
    	{"Infocenter","All","Basic","Importing Infocenter"},
    	{"Infocenter","All","Hier","Importing Infocenter (Hierarical)"},
      	{"Role","All","All","Importing Role"},
    	{"OrgRole","All","All","Importing OrgRole"},
    	{"ProcessFlow","All","All","Importing ProcessFlow"},
    	{"ListOfValues","All","All","Importing Lovs"},
    	{"ParameterType","All","All","Importing Parameter Types"},
    	{"DataTable","All","All","Importing Data Tables"},
    	{"TABLE","All","All","Importing Tables"},
    	{"TABLE","All","RelationShip","Importing Tables(Foreign Key)"},
    	{"TABLE","All","Data","Importing Tables"},
    	{"VIEW","All","All","Importing View"},
    	{"SEQUENCE","All","All","Importing Sequence"},
    	{"PROCEDURE","All","All","Importing Procedures"},
    	{"FUNCTION","All","All","Importing Functions"},
    	{"PACKAGE","All","All","Importing Package"}
    };

    public Iupimport() {
        setUseWrapper(true);
        scroller = new ScrollHelper(10, 5);
    }

    /**
     * Rounds a count up to whole pages of ten, a size fixed in the arithmetic: 20 gives 2, and 23
     * gives 2 + 1 = 3.
     */
    public int getPageNo(int noofobjects,int num_per_page){
		     int page;
			 if ((noofobjects%10) == 0)
				page = noofobjects / 10;
			 else
			    page = (noofobjects / 10) + 1;
		  return page;
	    }
    /**
     * Reads the next value of SI_IUP_TRANSACTION_S through dual. Errors are only logged, so 0
     * comes back when no row is read or any exception is caught, and producePageData treats 0 as
     * no transaction.
     */
    public int getIUPtrasactionId(Connection con){
   	 PreparedStatement  stmt      = null;
   	   ResultSet          rs        = null;
   	   String             temp;
   	   int transaction_id=0;
   	   try {

   		   temp = "SELECT SI_IUP_TRANSACTION_S.NEXTVAL from dual";
   		   stmt = SQLHelper.prepareStatement(con, temp);

   		   if (stmt != null) {
   			Logger.debug(CLASS_ID, "query..." + temp, null);
   			rs = SQLHelper.executeQuery(con, stmt);
   			if (rs.next()) transaction_id =rs.getInt(1);
   			SQLHelper.closeResultSet(rs);
   			SQLHelper.closeStatement(stmt);
   		   }
   	   } catch (SQLException e) {
   	      Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======" + e.toString(), null);
   	   } catch (Exception e) {
   		  Logger.error(CLASS_ID, "EXCEPTION IN EXECUTE======" + e.toString(), null);
   	   } finally {
   		 SQLHelper.closeResultSet(rs);
   		 SQLHelper.closeStatement(stmt);
   	   }
   		  return transaction_id;
   	 }
    /**
     * Looks up the XML file recorded in the import history for one object of a transaction. An
     * owner that is null or the literal text "null" drops the owner condition, which moves the
     * transaction id from parameter 4 to parameter 3. Returns "" when no row matches or an
     * exception is logged; producePageData stores that case as a null xmlpath.
     */
    public String getXMLFileName(Connection con,String object_name,String object_type,String owner, int transaction_id){
    	 PreparedStatement  stmt      = null;
  	     ResultSet          rs        = null;
  	     String             temp;
  	     String xmlFileName ="";
  	   try {
  		   boolean hasOwner = (owner != null) && !(owner.equals("null"));
  		   if (hasOwner) {
  			   	temp = "SELECT XML_FILE_NAME from SI_IMPORT_TRANSACTION_HISTORY where object_name=?" +
  			   			" and object_type=? and owner=?" +
  			   			" and transaction_id=?";
  		   } else {
  			   temp = "SELECT XML_FILE_NAME from SI_IMPORT_TRANSACTION_HISTORY where object_name=?" +
  	   			   	   " and object_type=? and transaction_id=?";
  		   }
  		   stmt = SQLHelper.prepareStatement(con, temp);

  		   if (stmt != null) {
  			// bind the values instead of concatenating them into the query
  			stmt.setString(1, object_name);
  			stmt.setString(2, object_type);
  			if (hasOwner) {
  				stmt.setString(3, owner);
  				stmt.setInt(4, transaction_id);
  			} else {
  				stmt.setInt(3, transaction_id);
  			}
  			Logger.debug(CLASS_ID, "query..." + temp, null);
  			rs = SQLHelper.executeQuery(con, stmt);
  			if (rs.next()) xmlFileName =rs.getString(1);
  			SQLHelper.closeResultSet(rs);
  			SQLHelper.closeStatement(stmt);
  		   }
  	   } catch (SQLException e) {
  	      Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======" + e.toString(), null);
  	   } catch (Exception e) {
  		  Logger.error(CLASS_ID, "EXCEPTION IN EXECUTE======" + e.toString(), null);
  	   } finally {
  		 SQLHelper.closeResultSet(rs);
  		 SQLHelper.closeStatement(stmt);
  	   }
  		  return xmlFileName;
  	 }

  // an empty search matches everything, '%' switches to pattern matching
  boolean doesSearchMatch(String search, String name) {
    // A null search matches nothing, and a null name fails the plain comparison. Plain text must
    // equal the whole name ignoring case, so "emp" matches "EMP" but not "EMPLOYEE"; with '%' the
    // name and the pattern go to SQLMisc.patternMatch.
    if (search != null) {
      if (search.length() == 0) return true;
      if (search.indexOf('%') == -1) {
        if (search.equalsIgnoreCase(name)) return true;
      } else {
        if (SQLMisc.patternMatch(name, search, true)) return true;
      }
    }
    return false;
  }
    /**
     * Fills the session data map for the template and returns it. The normal end and the catch
     * both set the refresh flag to true. Parse failures of enterpriseid or transaction_id land in
     * the catch, which logs and returns the map as built so far.
     */
    HashMap producePageData() {
        Connection con = null;
        HashMap map            = getSessionData();
        try 
		{
            con        = getDefaultConnection(CLASS_ID, false);
        PreparedStatement  stmt      = null;
        ResultSet          rs        = null;
		// The refresh flag is kept in the user's session. It is true
		// after any completed page build, which clears the session data here. validateFormData
		// sets it false first, so checkbox selections stored by put_in_hash survive paging.
		if (Boolean.TRUE.equals(getSession().getValue(REFRESH_PAGE_KEY)))
			map.clear();
	    int entid = Integer.parseInt( String.valueOf(getSession().getValue("enterpriseid")));
		map.put("helppage","Intro_Dashboards.htm");
		map.put("SYS_MNG","_on"); // add the tab for system management
		// store the module name and module id which will be used standardly across the imports
		String lstModuleName = getStringParameterValue("modulename", "DefaultAllModules", 0);
		String lstModule_Id = getStringParameterValue("module_id", "0", 0);
		String lstfilename = getStringParameterValue("filename", "", 0);
		String lstErrorMessage = getStringParameterValue("file_error_message", null, 0);
		String lstFileStatus = getStringParameterValue("file_status", "valid", 0);
		String lstUnzipDir = getStringParameterValue("impDir", "", 0);
		// A request value of 0 means the package has not been recorded yet. A non-zero id from an
		// earlier page is reused, so paging does not record the objects again.
		transaction_id = Integer.parseInt(getStringParameterValue("transaction_id", "0", 0));

		// get page parameters
		String lst_Object_Type = getStringParameterValue("lstObject_Type", "All", 0);
		Logger.debug(CLASS_ID, "Get the Selected Object_Type ..." + lst_Object_Type, null);		
		String sessionId = getSession().getId();

		//local variables
		ArrayList arr_ObjectList = new ArrayList();
		int obj_count = 0;
		map.put("err_alert","");
		IupListobjects iuplist= new IupListobjects();
			if (!lstFileStatus.equals("invalid")) {
				if (transaction_id==0){
					// processAllObjects receives the new id, and every history lookup below
					// filters on the same id.
					transaction_id=getIUPtrasactionId(con);
					iuplist.processAllObjects(lstfilename, lstModuleName, lstModule_Id, sessionId, con,transaction_id);
				}

				String xmldeffile= getStringParameterValue("xmldeffile", "", 0);
				String object_query= "select XML_FILE_NAME from si_import_transaction_history" +
	   		   " where transaction_id="+transaction_id+"  and object_type='IUP'";
				Logger.debug(CLASS_ID, "Import object query:" +object_query , null);
				// look up the definition file recorded for this transaction
				if (xmldeffile.equals("")) {


					try {
						stmt = SQLHelper.prepareStatement(con, object_query);
							if (stmt != null) {
								Logger.debug(CLASS_ID, "statement for object type obtained..." , null);
								rs = SQLHelper.executeQuery(con, stmt);
								// Only the first 'IUP' row is read. If there is none, xmldeffile
								// stays "" and the object list stays empty.
								if (rs.next()) {
								  xmldeffile = rs.getString(1);
								}
							SQLHelper.closeResultSet(rs);
							SQLHelper.closeStatement(stmt);
							Logger.debug(CLASS_ID, "statement for Import  closed..." , null);
							}
					} 	catch (SQLException sqlEx){
						Logger.error(CLASS_ID, "SQL Exception:" + sqlEx.getMessage(), null);
					} catch (Exception e) {
					    Logger.error(CLASS_ID, "Exception:" + e.getMessage(), null);
				    } finally {
						try{
							SQLHelper.closeResultSet(rs);
							SQLHelper.closeStatement(stmt);
						}
						catch(Exception e){
							Logger.error(CLASS_ID, "Exception: In Finally:" + e.getMessage(), null);
						}

				    }
				}
				ArrayList patchDetails = null;
				// Without a definition file name, the compatibility check and the object list are
				// skipped, so the page shows no rows.
				if (!xmldeffile.equals("")) 	{
					patchDetails = iuplist.getPlatformCompatibleDetails(con,xmldeffile);
					// On an incompatible platform the page gets only the platform details, a zero
					// count and the alert. Returning here skips the refresh flag update at the
					// end, while finally still returns the connection.
					if(!iuplist.importAllowed){
						map.put("platformDetails", patchDetails);
						map.put("noofobjects",String.valueOf("0"));
						map.put("err_alert","Platform/DB Version is  Different. Can not continue the Import utility");
						return map;
					}
					map.put("platformDetails", patchDetails);
					arr_ObjectList = iuplist.getexportedList(con,xmldeffile);
					// A warning is shown, but the listing goes on.
					if(iuplist.importWarningMesssage != null){
							map.put("err_alert",iuplist.importWarningMesssage);
					}
				}

				map.put("xmldeffile", xmldeffile);
				// Get the search value from the request if it is present there
				String search = "";

				// :x_search carries the search text to the template only when the request had
				// search1.
				if (getStringParameterValue("search1") != null) {
	              	map.put(":x_"+"search", getStringParameterValue("search1"));
	      		}

				search = (getStringParameterValue("search1") == null ? "" : getStringParameterValue("search1"));
				//Search text will be without any escape quotes for special char.That would be added only in SQL with escape
				String searchText = search;
				if(searchText.indexOf(39) != -1) {
				   searchText = EscapeHelper.addChar(search, '\'', '\'');
				}

				map.put("Search",search);

				String page = "";

				// A non-empty page parameter lets the scroller take its position from the request;
				// otherwise the list starts again at page 1.
				if (getStringParameterValue("page") != null && !getStringParameterValue("page").equals("")) {
					scroller.setPage(req);
					page = getStringParameterValue("page");
				} else {
						scroller.setPage(1);
						page = "1";
				}

				map.put("page", page);

				String customizer = new StringBuffer().append("").append("").toString();
				map.put(".customizer", customizer);
				// numberrows counts every object and gives each one its zero-based index; refmax
				// is the one-based position of the current object. initnum and finalnum end as the
				// positions of the first and last rows shown on this page, and stay 0 when none is
				// shown.
				int numberrows = 0;
				int initnum = 0;
				int finalnum = 0;
				int refmax = 0;
				int row_num = 0;
				int page_ind = 0;
				int first_match = 0;

				ArrayList objecttypelist = new ArrayList();		//used to populate the object type drop down
				HashMap objecttypeval = new HashMap();
				objecttypeval.put("object_type","All");
				// The "All" entry is always first in the drop-down and is marked selected when it
				// is the current filter.
				if ("All".equals(lst_Object_Type)){
					objecttypeval.put("comboselected","selected");
				}
				objecttypelist.add(objecttypeval);
				ArrayList temp_objecttype_List = new ArrayList();

				ArrayList showobjects = new ArrayList();

				for (int i=0; i<=(arr_ObjectList.size()-1); i++ ) {
					refmax++;
					HashMap hmap = (HashMap)arr_ObjectList.get(i);
					HashMap obj_type_cmb = new HashMap();
					// Each type enters the drop-down once, at its first place in the package
					// order, whatever the search or filter, so the list of types does not shrink
					// while filtering.
					if (!temp_objecttype_List.contains((String)hmap.get("TYPE"))) {
						obj_type_cmb.put("object_type",(String)hmap.get("TYPE"));
						if (lst_Object_Type.equals((String)hmap.get("TYPE"))){
							obj_type_cmb.put("comboselected","selected");
						}
						objecttypelist.add(obj_type_cmb);
						temp_objecttype_List.add((String)hmap.get("TYPE"));

					}

	              	// A row is shown only when it matches the search, matches the selected type or
	              	// "All", and scroller.next() accepts it. Objects that are filtered out still
	              	// advance refmax and numberrows, so indexes stay tied to the full list.
	              	if (doesSearchMatch(search,(String)hmap.get("NAME"))) {
		 	    	   if (("All".equals(lst_Object_Type))||(lst_Object_Type.equals((String)hmap.get("TYPE")))) {
				 	    if (scroller.next()) {
							// The first shown row is recorded once; if the page starts at the 11th
							// object, initnum is 11.
							if (first_match==0) {
							  initnum = refmax;
							  first_match = 1;
							}
							page_ind++;
							obj_count++;
							HashMap temp_hash = new HashMap();

							temp_hash.put("NAME",(String)hmap.get("NAME"));
							temp_hash.put("TYPE", (String)hmap.get("TYPE"));
							temp_hash.put("OWNER", (String)hmap.get("USER"));

							temp_hash.put("module_name", lstModuleName);
	    					temp_hash.put("module_id", new StringBuffer().append("").append(lstModule_Id).toString());
	    					temp_hash.put("transaction_id", new StringBuffer().append("").append(transaction_id).toString());

	    					// obj_count counts only the rows shown in this build, so the 11th
	    					// shown row gets page 2.
	    					int pageno = getPageNo(obj_count,1);
	    					// The checkbox suffix is the zero-based index numberrows, equal to
	    					// refmax-1 here. put_in_hash reads checkname(i-1) for i from initnum
	    					// to finalnum, and getflag reads the same index.
	    					temp_hash.put("checkname", new StringBuffer().append("checkname").append(numberrows).toString());
	   	   				    String key_val = "";
	   	   				    String xmlpath="";
	   	   				 	xmlpath=getXMLFileName(con,(String)hmap.get("NAME"),(String)hmap.get("TYPE"),(String)hmap.get("USER"),transaction_id);
	   	   				    // The check value joins name, type and owner with "~", and
	   	   				    // validateFormData splits it back in that order. A null owner is
	   	   				    // written as the text "null".
	   	   				    key_val = (String)hmap.get("NAME") + "~" + (String)hmap.get("TYPE") +"~"+(String)hmap.get("USER");

	   	   				    temp_hash.put("check_value", key_val);
	   	   				    temp_hash.put("xmlpath", "".equals(xmlpath) ? null : xmlpath);
	   	   				    temp_hash.put("lst_object_type", (String)hmap.get("TYPE"));
	   	   				    temp_hash.put("object_name", (String)hmap.get("NAME"));
	   	   				    temp_hash.put("object_owner", (String)hmap.get("USER"));
	   	   				    temp_hash.put("checkflag", getflag(map, refmax-1));
	   	   				    temp_hash.put("page", new StringBuffer().append("").append(pageno).toString());
	   	   				    // Each shown row costs two more database lookups, this one and
	   	   				    // getXMLFileName above.
	   	   				    temp_hash.put("process_required",iuplist.getObjectActionPlan(con,(String)hmap.get("TYPE"),entid,
	   	   				    							(String)hmap.get("NAME"),(String)hmap.get("USER"), transaction_id));
	   	   				    triggerRowColor(temp_hash);
	   	   				    showobjects.add(temp_hash);
	   	   				    finalnum = refmax;
		   	    		}
		 	    	   }
	              	}
					numberrows = numberrows + 1;
				}

				map.put("objecttypelist",objecttypelist);
				map.put("showobjects",showobjects);

				map.put("listobjects",arr_ObjectList);
				map.put("modulename", lstModuleName);
				map.put("moduleid", lstModule_Id);
				map.put("filename", lstfilename);
				map.put("impDir", lstUnzipDir);
				map.put("transaction_id", new StringBuffer().append("").append(transaction_id).toString());
				// These positions go back to the form, and on the next request put_in_hash uses
				// initnum and finalnum to know which checkboxes the page carried.
				map.put("initnum",String.valueOf(initnum));
				map.put("finalnum",String.valueOf(finalnum));
				map.put("refmax",String.valueOf(refmax));
				map.put("numberrows",String.valueOf(numberrows));
				// Counts selections held on other pages so the template can report them beside the
				// visible checkboxes.
				map.put("otherPageSelected",String.valueOf(getSelectedCount(numberrows,map,initnum,finalnum)));
				row_num  = 0;
				scroller.apply(map,customizer);
			} else {												//File has errors and loading was not done correctly at all
				if (lstErrorMessage != null) {
					// Backslashes in the message become forward slashes before it is shown.
					lstErrorMessage = lstErrorMessage.replace('\\','/');
					map.put("err_alert","Error Occured..." + lstErrorMessage);
					Logger.debug(CLASS_ID, "Error Occured..." + lstErrorMessage, null);
				} else
					map.put("err_alert","Invalid Input Zip File");
			}
		// noofobjects is the number of rows shown on this page, and 0 for an invalid file.
		map.put("noofobjects",String.valueOf(obj_count));
        } 
		catch (Exception e) 
		{
	      Logger.error(CLASS_ID, "Exception in producePageData:" + e.toString(), null);
	      getSession().putValue(REFRESH_PAGE_KEY, Boolean.TRUE);
	      return map;
      	}
		finally
		{
		  returnConnection(con);
		}
	    getSession().putValue(REFRESH_PAGE_KEY, Boolean.TRUE);
      	return map;
    }




  	int currentModuleId = 0;
	String currentModuleName = null;
	int currentTransactionId = 0;

    private static final int IN = 0;
    private static final int OUT = 1;
    private static final int INOUT = 2;


    /**
     * Handles a post from the list. Returns the session map when the page is rebuilt, nothing is
     * selected, the platform check fails or an exception is logged. Returns null once
     * Import_Object_List is stored in the session.
     */
    HashMap validateFormData() {
		HashMap map = getSessionData();
		Connection con   = null;

		try {
		  HashMap Import_Object_List = null;
		  ArrayList platformDetails = null;
		  // adding the checked ones into the map
		  map = put_in_hash(map);
		  // Paging or listing again sets the refresh flag false first, so producePageData keeps
		  // the ref entries just saved and does not clear them.
		  if(getStringParameterValue("process", "", 0).equals("GETPAGE") || getStringParameterValue("submit_flag", "", 0).equals("produce") ){
			  getSession().putValue(REFRESH_PAGE_KEY, Boolean.FALSE);
			  producePageData();
			  return map;
		  }
		map.put("err_alert","");
		// The progress values in the session start over on each submit; the stop paths below
		// overwrite the status and message.
		getSession().putValue("import_progress_status","start");
		getSession().putValue("import_process_no","0");
		getSession().putValue("import_progress_message","Processing Dependency List");
		getSession().putValue("import_progress_object_type","");
		getSession().putValue("import_progress_object_name","");

		int entid = Integer.parseInt( String.valueOf(getSession().getValue("enterpriseid")));
		// numberrows is the total object count sent by the page, so indexes 0 to noofobs cover
		// every ref entry. A missing parameter throws, and the catch logs it.
		int noofobs =Integer.parseInt(getStringParameterValues("numberrows")[0]);
		Logger.debug(CLASS_ID, "No of records..." + noofobs, null);
		String object_type = null;
		Logger.debug(CLASS_ID, "Selected Object type..." + object_type, null);
		int transaction_id=Integer.parseInt(getStringParameterValue("transaction_id", "0", 0));

        con        = getDefaultConnection(CLASS_ID, false);

		Iupmoduleversion moduleversion = new Iupmoduleversion();

		int module_id =	Integer.parseInt(getStringParameterValue("currentmoduleid", "0", 0));
		Logger.debug(CLASS_ID, "Module id obtained..." + module_id , null);

		/*
		* Count the checked boxes; for each checked object the import object list
		* is collected further below
		*/
       	int itrate_count = 0;
       	int selected_count = 0;
       	HashMap tempIUPObject =null;
	
       	// Counts selected entries across all pages, not only the current one; the loop bound is
       	// inclusive.
       	while (itrate_count<=noofobs) {
       		String name = (String)map.get("ref" + itrate_count);
       		if(name!=null){
	       		selected_count++;
				Logger.debug(CLASS_ID, "Selected object name:"+name , null);
       		}
       		itrate_count++;
       	}
       	Logger.debug(CLASS_ID, "No of objects selected:"+selected_count , null);
       	if(selected_count == 0){
       		getSession().putValue("import_progress_message","No Object is Selected for Import");
			getSession().putValue("import_progress_status","noobjectselected");
			return map;
       	}
       	getSession().putValue("import_progress_status","Start");

       	// Starts with an empty TreeMap per object type for getImportObjectList to fill.
       	Import_Object_List=getNestedHashMap();

		int rowcount = 0;
		int selectedrow = 0;

		String xmldefFile=getStringParameterValue("xmldeffile","",0);
		IupListobjects iuplist=new IupListobjects();
		// The compatibility check runs again on submit. Any result other than "Success" stops
		// before any object is collected.
		String patchStatus = iuplist.validatePlatformForImport(con,xmldefFile);
		if(!patchStatus.equals("Success")){
			getSession().putValue("import_progress_message","Import is stopped Due to "+patchStatus);
			getSession().putValue("import_progress_status","noobjectselected");
			map.put("err_alert","Import is stopped Due to "+patchStatus);
			return map;
		}
		// getSubmitPage builds its link from these fields, so they must be set before the redirect
		// is built.
		currentModuleId = module_id;
		currentModuleName=getStringParameterValue("currentmodulename","",0);
		currentTransactionId = transaction_id;
		while (rowcount<=noofobs) {
   			String name = (String)map.get("ref" + rowcount);
   			if(name!=null){
	            String key = name;
	            // The key is "NAME~TYPE~OWNER" from producePageData. A key without a third part
	            // leaves owner null, because the index error is caught.
	            String[] split_val = key.split("~");
	            String obj_name=null;
	            String  obj_type=null;
	            String owner=null;
	            if (split_val.length > 0) {
	            		obj_name=split_val[0];
	    				obj_type=split_val[1];
	    				try {
	    				owner=split_val[2];
	    				}
	    				catch(Exception e){}
	            }
   				// Each call receives the map built so far and returns it, so the map gathers all
   				// selected objects.
   				Import_Object_List=iuplist.getImportObjectList(con,transaction_id,obj_name,obj_type,owner,xmldefFile,Import_Object_List);
   			}

   			rowcount++;
  		}
       	getSession().putValue("Import_Object_List",Import_Object_List);
       	return null;
		} catch (SQLException sql) {
		    Logger.error(CLASS_ID, "Error in SQL Exception:" + sql, null);
		}  catch (Exception e1) { 
		    Logger.error(CLASS_ID, "Error in Exception:" + e1, null);
		}finally {
			returnConnection(con);
		}
		Logger.debug(CLASS_ID,"return to screen",null);
    	return map;
    }

    String getSubmitPage() {
    	  // Module name is URL-encoded. The values come from the last validateFormData call on
    	  // this instance, and the ids are 0 before any submit.
    	  return "Iupimportprogress?moduleid="+currentModuleId+"&modulename="+com.fendatix.util.HttpUtils.urlEncode(currentModuleName)+"&transaction_id="+currentTransactionId;
    }

     HashMap getNestedHashMap(){

        // Type names repeat in platform_objects, so a later put replaces the TreeMap for the same
        // type and the map ends with one entry per distinct type.
        HashMap hash_obs_pres = new HashMap(platform_objects.length);
        for(int i=0;i<platform_objects.length;i++){
        	hash_obs_pres.put(platform_objects[i][0],new TreeMap());
        }

    	return hash_obs_pres;
    }

    HashMap put_in_hash(HashMap map) {
    	// Without initnum, as on the first visit, the map is left unchanged. Otherwise every
    	// checkbox index the page showed is written: a checked box stores its "NAME~TYPE~OWNER"
    	// value and an unchecked one stores null, which clears an earlier selection.
    	String[] str = getStringParameterValues("initnum");
		if (str == null) return map;
		int initnum = Integer.parseInt(str[0]);
		int finalnum = Integer.parseInt((getStringParameterValues("finalnum"))[0]);

		for(int i=initnum;i<=finalnum;i++) {
		   str = getStringParameterValues("checkname" + (i-1));
		   if (str != null){
		    map.put("ref" + (i-1),str[0]);
		   } else {
		    map.put("ref" + (i-1),null);
		   }

		}
		return map;
	}

  /**
   * Counts ref entries from 0 to numberrows, then subtracts the checked ones on the current page,
   * which gives the selections on other pages. With refs 0, 3 and 12 set and the page covering
   * positions 11 to 20, the total of 3 minus ref12 gives 2. An exception returns the count reached
   * so far.
   */
  public int getSelectedCount(int numberrows,HashMap map,int initnum,int finalnum){

	  int selrows = 0;
	  try {
		  String selnum = null;
		  for(int i=0;i<=numberrows;i++) {
			  selnum = (String)map.get("ref" + i);
			  if (selnum != null) selrows++;
		  }
		  for(int i=initnum;i<=finalnum;i++) {
			  if (getflag(map, i-1).equals("checked")) selrows--;
		  }
	  } catch (Exception e) {
		  return selrows;
	  }
	  return selrows;
  }

   	String getflag(HashMap map, int ref) {

		String flag = "";

		// Any non-null ref entry means the checkbox was ticked on some earlier request.
		if (map.get("ref" + ref) != null) flag = "checked";
		return flag;

	}


    String getTemplateName() {
        return "iup_import_list_object_types.htmp";
    }

    String getCancelPage() {
        return "";
    }

    protected Object[] getAllowences() {
        return Iup.ALLOWED_RESPS;
    }
}
