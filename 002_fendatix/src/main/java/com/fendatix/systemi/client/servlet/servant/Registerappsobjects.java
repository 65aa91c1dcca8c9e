/*
 * Drives a two-list form for attaching objects to a module: a left list of available objects and a
 * right list of objects assigned to it, each filtered, paged and selectable by checkbox.
 * producePageData queries the candidates, decides which are assigned (from the database on a fresh
 * load, from posted hidden values afterwards), applies add/remove moves and fills the session map
 * the template reads. validateFormData first folds the posted checkboxes into pending id lists
 * kept in that session map. It then either rebuilds the page or saves by deleting dropped objects
 * and inserting new ones through one stored procedure, then committing. Objects are keyed
 * throughout as "id|type" strings, e.g. "42|TABLE".
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.StoredProcException;
import com.fendatix.util.HttpUtils;
import com.fendatix.workflow.ui.SQLMisc;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * State between requests lives in the map from getSessionData: ID_LIST_L and ID_LIST_R hold
 * pending checkbox selections, ORGNL_OBJECTS holds the assignment read at the fresh load,
 * alongside search and paging values.
 */
public class Registerappsobjects
		extends BaseFormProcessor {
	/*
	 ***** this form should process both left/right edit boxes and the search boxes... *****
	 **/
	static final String CLASS_ID="Registerappsobjects";

	/**
	 * Request parameter names for the right (assigned) list filters: name text, user text and a
	 * numeric object-type code; the SEARCH_L names below are the same for the left list.
	 */
	static final String SEARCH_R="searchr";
	static final String SEARCH_R_USER="searchr_user";
	static final String SEARCH_R_OBJ_TYPE="searchr_obj_type";
	static final String SEARCH_R_TYPE_SELECTED="searchr_type_selected";
	static final String SEARCH_L="searchl";
	static final String SEARCH_L_USER="searchl_user";
	static final String SEARCH_L_OBJ_TYPE="searchl_obj_type";
	static final String SEARCH_L_TYPE_SELECTED="searchl_type_selected";

	static final String PAGE="page";
	static final String ROLE_ID="roleid";
	static final String ROLE_NAME="rolename";
	static final String ORG_NAME="orgname";
	static final String REMOVE="remove";
	static final String ADD="add";

	static final String ASSIGNED_LIST="assigned_list";
	static final String AVAIL_LIST="avail_list";
	static final String NAME="name";
	static final String OBJ_CONCAT_NAME="obj_concat_name";
	static final String OBJ_ID="objid";
	static final String OBJ_TYPE="objtype";
	static final String USR_NAME="username";

	/**
	 * Suffixed with "_" and a row index, these name the per-row hidden object ids and the
	 * add/remove checkboxes that validateFormData reads; a non-null checkbox value marks the row.
	 */
	static final String OBJ_ID_L="objid_l";
	static final String OBJ_ID_R="objid_r";
	static final String OBJ_ID_ADD="objid_add";
	static final String OBJ_ID_REMOVE="objid_remove";
	static final String ENT_ID="entid";

	static final Object ALLOWED_RESPS[]={ResponsibilitiesHelper.MANAGE_COMPANIES};
	ScrollHelper scrollerl;
	ScrollHelper scrollerr;
	static final String SCROLL_L="scrollbarl";
	static final String SCROLL_R="scrollbarr";
	/**
	 * Names the parameter holding the action; ADD, REMOVE, SCROLL_L, SCROLL_R, SEARCH_R, SEARCH_L
	 * and PRODUCE each select a path, and any other value or none is treated as a fresh load.
	 */
	static final String ACT_FLG="act";
	static final String ID_LIST_L="idlist_l";
	static final String ID_LIST_R="idlist_r";
	static final String CHECKED="checked";
	static final String SELECTED="selected";
	static final String PRODUCE="produce";
	static final String NUM="num";

	static final String SEARCH_M1="searchm1";
	static final String PAGE_M="pagem";
	static final String PAGE_R="pager";
	static final String PAGE_L="pagel";
	static final String ALERT_MSG="alertmsg";
	static final String CURR_ASSIGNED_LIST="curr_assigned_list";
	static final String ASSIGNED_OBJS="assigned_objs";
	static final String ORGNL_OBJECTS="original_assigned_objects";
	/**
	 * The ten placeholders are bound in the order of params and paramTypes, so the three must keep
	 * the same length and order; results are read back by position, 9 for the error code and 10
	 * for the message.
	 */
	static String procName=
			"call si_iup_sv.process_module_objects(?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Set by each producePageData call and read afterwards by getTemplateName.
	 */
	boolean showAll=false;
	/**
	 * These names are also the keys looked up in the pvals maps built by the two procedure
	 * callers.
	 */
	static String params[]={"x_mode","x_module_id","x_object_id","x_object_type","x_object_name","x_created_by","x_last_updated_by","x_enterprise_id","x_error_code","x_error_message"};
	// {sql type, direction}: direction 0 = in, 2 = out
	public static int paramTypes[][]={
			{Types.VARCHAR,0},
			{Types.INTEGER,0},
			{Types.INTEGER,2},
			{Types.VARCHAR,2},
			{Types.VARCHAR,2},
			{Types.INTEGER,0},
			{Types.INTEGER,0},
			{Types.INTEGER,0},
			{Types.INTEGER,2},
			{Types.VARCHAR,2}

	};
	public Registerappsobjects(){
		super();
		setUseWrapper(true);
		// Each instance gets its own pair of scrollers.
		scrollerl=new ScrollHelper(10,5,"l");
		scrollerr=new ScrollHelper(10,5,"r");
	}
	/**
	 * Builds the session map the template renders. It fetches every candidate object, settles
	 * which ones are assigned and then walks the candidates once, sending each to the left or
	 * right output list. The search filters and the current scroller page decide which rows
	 * appear.
	 */
	HashMap producePageData(){
		HashMap root=getSessionData();
		boolean firstTime=false;
		// Any of these actions means the request continues the same form, so the session map is
		// kept.
		if(getStringParameterValue(ACT_FLG,"",0).equals(ADD)
				||getStringParameterValue(ACT_FLG,"",0).equals(REMOVE)
				||getStringParameterValue(ACT_FLG,"",0).equals(SCROLL_L)
				||getStringParameterValue(ACT_FLG,"",0).equals(SCROLL_R)
				||getStringParameterValue(ACT_FLG,"",0).equals(SEARCH_R)
				||getStringParameterValue(ACT_FLG,"",0).equals(SEARCH_L)
				||getStringParameterValue(ACT_FLG,"",0).equals(PRODUCE)){
			firstTime=false;
		}else {
			firstTime=true;
			// A fresh load wipes the whole session map, dropping the pending id lists and
			// ORGNL_OBJECTS, so left_ids and right_ids read below are null on this path.
			root.clear();
			root.put("SYS_MNG","_on");
		}
		//retrieve paging params and error message passed from server if any.
		root.put(PAGE_M,getStringParameterValue(PAGE_M,"",0));
		root.put(PAGE_R,getStringParameterValue(PAGE_R,"",1));
		root.put(PAGE_L,getStringParameterValue(PAGE_L,"",1));
		root.put(SEARCH_M1,getStringParameterValue(SEARCH_M1,"",0));	
		root.put(":" + SEARCH_M1,getStringParameterValue(SEARCH_M1,"",0));
		root.put("erroralert","");
		//scrollerl
		scrollerl.setPage(req);
		//scrollerr
		scrollerr.setPage(req);
		//get other needed values
		ArrayList right_ids=(ArrayList)root.get(ID_LIST_R);
		ArrayList left_ids=(ArrayList)root.get(ID_LIST_L);
		Connection conn=null;
		try{
			conn=getDefaultConnection(CLASS_ID,false);
		}catch(Exception e){
			Logger.error(CLASS_ID,"exception obtaining connection.."+e,e);
		}
		String module_id=getStringParameterValue("module_id","-1",0);
		// module_id is concatenated into SQL below, so only numeric ids are accepted
		if(module_id==null||!module_id.matches("-?\\d+")){
			// A value such as "12a" fails the pattern and becomes -1.
			module_id="-1";
		}
		root.put("module_id",module_id);
		root.put("module_name",getStringParameterValue("module_name","-1",0));
		// String.valueOf gives the text "null" when the session holds no enterpriseid.
		String enterprise_id=String.valueOf(getSession().getValue("enterpriseid"));

		//Retrieve params
		String search_r=getStringParameterValue(SEARCH_R,"",0);
		String search_r_obj_type=getStringParameterValue(SEARCH_R_OBJ_TYPE,"0",0);
		String search_r_user=getStringParameterValue(SEARCH_R_USER,"",0);
		String search_l=getStringParameterValue(SEARCH_L,"",0);
		String search_l_obj_type=getStringParameterValue(SEARCH_L_OBJ_TYPE,"0",0);
		String search_l_user=getStringParameterValue(SEARCH_L_USER,"",0);
		// x_include=yes (any case) turns show-all on for this request; the resulting Y or N is
		// stored under showall so a later request can carry it forward.
		String showAll_str=getStringParameterValue("x_include","No",0);
		String showAllFlag="N";
		if(showAll_str.equalsIgnoreCase("yes")){
			showAll=true;
			showAllFlag="Y";
		}else {
			showAll=false;
		}
		//fall back to the showall flag carried over from a previous request
		if(showAll==false){
			showAllFlag=getStringParameterValue("showall","N",0);
			if(showAllFlag.equalsIgnoreCase("Y")){
				showAll=true;
				showAllFlag="Y";
			}
		}
		root.put("showall",showAllFlag);
		root.put(SEARCH_R,search_r);
		root.put(SEARCH_R_OBJ_TYPE,search_r_obj_type);
		root.put(SEARCH_R_USER,search_r_user);
		root.put(SEARCH_L,search_l);
		root.put(SEARCH_L_OBJ_TYPE,search_l_obj_type);
		root.put(SEARCH_L_USER,search_l_user);
		ArrayList assigned_list=new ArrayList();
		ArrayList avail_list=new ArrayList();
		List avail_out=new ArrayList();
		List assigned_out=new ArrayList();
		List curr_assigned_out=new ArrayList();
		HashMap original_assigned_objects=new HashMap();
		try{
			String assignedobjectsQuery="";
			// First half: platform objects of the session enterprise, excluding type Module and
			// anything registered to a different module, limited to the enterprise of this
			// module's application.
			String sqlQueryString="SELECT object_id,object_type,object_name,Si_Xml_Sv.si_xml_get_user_name(user_id) as username " 
					+" FROM si_platform_objects_v " 
					+ "  where enterprise_id="
					+enterprise_id
					+" and (object_id,object_type) not in (select object_id,object_type from si_register_module_objects where module_id<>"+ module_id+")"
					+" and object_type not in ('Module')"
					+ " and enterprise_id=(select enterprise_id from si_register_application where module_id="+ module_id+ ")";
			// Second half: database objects of six kinds whose names do not start with SI unless
			// they contain DMS, again excluding those registered to other modules; username is
			// empty for these rows, and UNION drops duplicate rows.
			sqlQueryString=sqlQueryString	+"UNION"
					+" SELECT object_id,object_type,object_name,'' as username " 
					+" FROM user_objects" 
					+ "  where "
					+" (UPPER(object_name) not like 'SI%' OR UPPER(object_name) like '%DMS%')"
					+" and object_type in ('SEQUENCE','FUNCTION','PACKAGE','PROCEDURE','TABLE','VIEW') "
					+ " and (object_id,object_type) not in (select object_id,object_type from si_register_module_objects where module_id<>"+ module_id+")";

			log("Query for Available objects:"+sqlQueryString);
			//retrieve available objects
			SQLHelper.executeQuery(conn, sqlQueryString,new ResultHandler(){
				public void handle(ResultSet rs) throws SQLException{
					while(rs.next()){
						// OBJ_ID is built as "id|type", the same format as the ASSIGNED_OBJS
						// values and the ORGNL_OBJECTS keys, so all three compare as plain
						// strings.
						HashMap avail_map=new HashMap();
						avail_map.put(OBJ_TYPE,rs.getString(2));
						avail_map.put(OBJ_ID,rs.getString(1)+"|"+rs.getString(2));
						avail_map.put(OBJ_CONCAT_NAME,rs.getString(3));
						avail_map.put(USR_NAME,rs.getString(4));
						avail_list.add(avail_map);
					}
				}
			});
			if(firstTime==false){
				log("not first time, get assigned list from hidden param..");
				//Objects previously assigned to the module.
				if(getStringParameterValues(ASSIGNED_OBJS)!=null){
					// The posted ASSIGNED_OBJS values form the starting assigned set for this
					// request.
					String assignedcats[] = getStringParameterValues(ASSIGNED_OBJS);
					log("num of assigned cats:"+assignedcats.length);
					for (int k = 0; k < assignedcats.length; k++) {
						assigned_list.add(assignedcats[k]);
					}
				}
				//If user clicks on add button
				if(getStringParameterValue(ACT_FLG,"",0).equals(ADD)){
					// Every pending left selection joins the assigned set; left_ids is the list
					// stored in the session, so clearing it also resets the stored selection and
					// the ids are not moved twice.
					for(int i=0;i<left_ids.size();i++){
						assigned_list.add((String)left_ids.get(i));
					}
					left_ids.clear();
				}
				if(getStringParameterValue(ACT_FLG,"",0).equals(REMOVE)){
					for(int i=0;i<right_ids.size();i++){
						// ArrayList.remove(Object) drops only the first equal entry.
						assigned_list.remove((String)right_ids.get(i));
					}
					right_ids.clear();
				}
			}else{
				// In this query the type is the third column, unlike the available query, so the
				// key is built from columns 1 and 3.
				sqlQueryString="select OBJECT_ID,OBJECT_NAME,OBJECT_TYPE,Si_Xml_Sv.si_xml_get_user_name(user_id) as username " 
						+" from si_register_module_objects where object_type not in ('Module') and MODULE_ID="+ module_id+"";
				assignedobjectsQuery=sqlQueryString;
				log("First Time, Assigned List Query:"+assignedobjectsQuery);
				SQLHelper.executeQuery(conn,assignedobjectsQuery,new ResultHandler(){
					public void handle(ResultSet rs) throws SQLException{
						while(rs.next()){
							assigned_list.add(rs.getString(1)+"|"+rs.getString(3));
							HashMap temp=new HashMap();
							temp.put("x_object_id",rs.getString(1));
							temp.put("x_object_type",rs.getString(3));
							// Snapshot of the assignment as loaded; at save time it decides which
							// objects to delete and which to skip inserting again.
							original_assigned_objects.put(rs.getString(1)+"|"+rs.getString(3),temp);
						}
					}
				});
				root.put(ORGNL_OBJECTS,original_assigned_objects);
			}
			//split the objects into available and assigned lists
			int lcount=0;
			int rcount=0;
			boolean left_row_color=false;
			boolean right_row_color=false;
			String searchLUser="";
			String searchRUser="";
			String searchLNameObj="";
			String searchRNameObj="";
			// Only objects returned by the available query are shown, so an assigned object
			// missing from it appears in neither list; existsInList scans the assigned set once
			// per row.
			for(int i=0;i <avail_list.size();i++){
				HashMap temp=(HashMap) avail_list.get(i);
				String obj_id=(String)temp.get(OBJ_ID);
				String obj_concat_name=(String)temp.get(OBJ_CONCAT_NAME);
				String obj_type=(String)temp.get(OBJ_TYPE);
				String usr_name=(String)temp.get(USR_NAME);
				//check if the object is already assigned to the module.
				boolean check=existsInList(assigned_list,obj_id);
				//If not already assigned add it to available list.
				if(check==false){
					// Do search
					if(doesSearchMatch(search_l,obj_concat_name,search_l_user,usr_name,search_l_obj_type,obj_type)){
						// next() is consulted only for rows that pass the search, and only rows
						// for which it is true are output; the colour flip and the NUM index
						// advance only for those.
						if(scrollerl.next()){ // left scroller
							setDarkRowColor(left_row_color);
							triggerRowColor(temp);
							left_row_color=!left_row_color;
							temp.put(SELECTED,"N");
							if(left_ids!=null){
								if(left_ids.contains(obj_id)){
									temp.put(CHECKED,CHECKED);
								}
							}
							// NUM counts from 0 on the page; validateFormData stops reading rows
							// at the first missing index, so these numbers must stay contiguous.
							temp.put(NUM,lcount+"");
							avail_out.add(temp);
							lcount++;
						}
					}
				}else{
					// get scrollers/colors for assigned list rows
					if(doesSearchMatch(search_r,obj_concat_name,search_r_user,usr_name,search_r_obj_type,obj_type)){
						if(scrollerr.next()){ // right scroller
							setDarkRowColor(right_row_color);
							triggerRowColor(temp);
							right_row_color=!right_row_color;
							temp.put(SELECTED,"N");
							if(right_ids!=null){
								if(right_ids.contains(obj_id)) temp.put(CHECKED,CHECKED);
							}
							temp.put(NUM,rcount+"");
							assigned_out.add(temp);
							rcount++;
						}
					}
					// Collects every assigned object, whatever the filter or page.
					curr_assigned_out.add(temp);
				}
			}
		}catch(Exception e){
			Logger.error(CLASS_ID,"exception occured:"+e,e);
		}finally{
			// Runs even when getDefaultConnection failed and conn is still null.
			returnConnection(conn);
		}
		root.put(ASSIGNED_LIST,assigned_out);
		root.put(AVAIL_LIST,avail_out);
		root.put(CURR_ASSIGNED_LIST,curr_assigned_out);
		//upldate scroller params
		ScrollHelper temp[]=new ScrollHelper[1];
		temp[0]=scrollerl;
		scrollerr.apply(root,"",temp);
		temp[0]=scrollerr;
		scrollerl.apply(root,"",temp);
		return root;
	}
	/**
	 * Handles a submit. Search actions simply rebuild the page. Every other action first merges
	 * the posted checkboxes into the pending id lists. Scroll and add/remove then redisplay the
	 * page, and the remaining actions save the assignment.
	 */
	HashMap validateFormData(){
		HashMap root=getSessionData();
		if(getStringParameterValue(ACT_FLG,"",0).equals(SEARCH_R)
				||getStringParameterValue(ACT_FLG,"",0).equals(SEARCH_L)
				||getStringParameterValue(ACT_FLG,"",0).equals(PRODUCE)){
			//go to produce method to do the search and rebuild lists
			producePageData();
			return root;
		}else{
			//otherwise save the form data
			String enterpriseId=String.valueOf(getSession().getValue("enterpriseid"));
			ArrayList objs_ids_r=new ArrayList();
			ArrayList objs_ids_l=new ArrayList();
			if(root.get(ID_LIST_R)!=null) objs_ids_r=(ArrayList)root.get(ID_LIST_R);
			if(root.get(ID_LIST_L)!=null) objs_ids_l=(ArrayList)root.get(ID_LIST_L);
			String objs_l="";
			// Reads rows objid_r_0, objid_r_1, … until one is missing; with rows 0 to 9 posted the
			// loop ends at j=10.
			for(int j=0;;j++){ //checks on the right hand side
				objs_l=getStringParameterValue(OBJ_ID_R+"_"+j,null,0);
				if(objs_l==null) break;
				String remove_l=getStringParameterValue(OBJ_ID_REMOVE+"_"+j,null,0);
				// The pending list outlives a scroll, so a row unticked on this page leaves it
				// while rows from other pages keep their state.
				if(remove_l!=null){ // marked for removal
					if(!objs_ids_r.contains(objs_l))objs_ids_r.add(objs_l);
				}else{ // not marked, drop it from the pending list
					int k=objs_ids_r.indexOf(objs_l);
					if(k!=-1)objs_ids_r.remove(k);
				}
			}
			for(int j=0;;j++){ //checks on the left hand side
				objs_l=getStringParameterValue(OBJ_ID_L+"_"+j,null,0);
				if(objs_l==null) break;
				String add_l=getStringParameterValue(OBJ_ID_ADD+"_"+j,null,0);
				if(add_l!=null){
					if(!objs_ids_l.contains(objs_l))objs_ids_l.add(objs_l);
				}else{
					int k=objs_ids_l.indexOf(objs_l);
					if(k!=-1) objs_ids_l.remove(k);
				}
			}
			// These actions keep the merged lists and redisplay without writing anything.
			if(getStringParameterValue(ACT_FLG,"",0).equals(SCROLL_L)
					||getStringParameterValue(ACT_FLG,"",0).equals(SCROLL_R)
					||getStringParameterValue(ACT_FLG,"",0).equals(ADD)
					||getStringParameterValue(ACT_FLG,"",0).equals(REMOVE)){
				root.put(ID_LIST_L,objs_ids_l);
				root.put(ID_LIST_R,objs_ids_r);
				producePageData();
				return root;
			}
			// Unlike producePageData, this value is not checked against the numeric pattern; it
			// goes to the procedure as x_module_id.
			String moduleId=getStringParameterValue("module_id","",0);
			//invoke SP to remove obj from module, then insert the newly assigned ones
			Connection conn=null;
			try{
				conn=getDefaultConnection(CLASS_ID,false);
				// Deletes run before inserts on the same connection, and one commit covers both.
				boolean status = removeObjectsFromRole(conn,root, moduleId, enterpriseId);
				if(status) {
					if(getStringParameterValues(ASSIGNED_OBJS)!=null) {
						String assignedcats[] = getStringParameterValues(ASSIGNED_OBJS);
						log("num of assigned objects== "+assignedcats.length);
						HashMap oldHash = new HashMap();
						if(root.get(ORGNL_OBJECTS)!= null) {
							oldHash = (HashMap)root.get(ORGNL_OBJECTS);
						}
						for (int k = 0; k < assignedcats.length; k++) {
							// Keys already in ORGNL_OBJECTS are skipped, so objects registered at
							// load time are not inserted again.
							if(!oldHash.containsKey(assignedcats[k])) {
								log("OBJECT INSERTED =="+assignedcats[k]);
								assignobjectTorole(conn, moduleId, assignedcats[k], enterpriseId);
							}
						}
					}
					conn.commit();
				}else{
					// A false result means removeObjectsFromRole has already put the message in
					// erroralert.
					conn.rollback();
					return root;
				}
			}catch(StoredProcException e){
				Logger.error(CLASS_ID,"Error in assigning objects to role",e);
				// The message is escaped with HttpUtils.toJavaString before it is shown on the
				// page.
				root.put("erroralert",HttpUtils.toJavaString(e.toString()));
				return root;
			}catch(Exception e){
				Logger.error(CLASS_ID,"exception occured:"+e,e);
				root.put("erroralert",getResource().getString("error_alert"));
				return root;
			}finally{
				returnConnection(conn);
			}
		}
		// Reached only after a commit; every other path returns root.
		return null;
	}
	String getTemplateName(){
		// Depends on showAll as left by the latest producePageData call on this instance.
		if(showAll){
			return "register_module_objects_template.htmp";
		}else{ 
			return "register_module_objects_template_restricted.htmp";
		}
	}
	/** get the redirect location upon successful submit */
	String getSubmitPage(){
		// With neither parameter present this yields "Registerapps?search1=&page=1"; the search
		// text is URL-encoded and the page value is passed as given.
		String searchm="";
		String pagem="1";
		if(getStringParameterValue(SEARCH_M1)!=null)
			searchm=HttpUtils.urlEncode(getStringParameterValue(SEARCH_M1));
		if(getStringParameterValue(PAGE_M)!=null)
			pagem=getStringParameterValue(PAGE_M);
		return "Registerapps?search1="+searchm+"&page="+pagem;
	}
	/** get the redirect location upon cancel */
	String getCancelPage(){
		return getSubmitPage();
	}
	/**
	 * Debug output only, tagged with CLASS_ID.
	 */
	static void log(String msg){
		Logger.debug(CLASS_ID,"-> "+msg,null);
	}
	/**
	 * Inserts one "id|type" key into the module via the procedure in INSERT mode and throws
	 * StoredProcException on any failure.
	 */
	void assignobjectTorole(Connection conn,String moduleId,String objectId,String enterpriseId) throws StoredProcException{
		CallableStatement c=null;
		HashMap pvals=null;
		int objectid =0;
		String objecttype = null;
		try{
			int status=0;
			//obtain objectId and object type 
			log("   object VALUE ======"+objectId);
			if(objectId!= null) {
			    // "42|TABLE" gives 42 and "TABLE"; without a "|" the id stays 0 and the type null,
			    // which String.valueOf sends as "null". A non-numeric id makes parseInt throw,
			    // which the generic catch turns into StoredProcException.
			    if(objectId.indexOf("|")!= -1) {
			        objectid=Integer.parseInt(objectId.substring(0,objectId.indexOf("|")));
				objecttype=objectId.substring(objectId.indexOf("|")+1);
                            }
			}
			log("   object type INSERTED ======"+objecttype);
			log("   object id INSERTED ======"+objectid);
			log("  module id INSERTED ======"+moduleId);
			pvals=new HashMap();
			pvals.put("x_module_id",moduleId);
			pvals.put("x_object_id",String.valueOf(objectid));
			pvals.put("x_object_type",String.valueOf(objecttype));
			pvals.put("x_mode","INSERT");
			// Creator and updater are sent as the fixed value "1".
			pvals.put("x_created_by", "1");
			pvals.put("x_enterprise_id", enterpriseId);
			pvals.put("x_last_updated_by","1");
			c=SQLHelper.prepareCallableStatement(conn,params,paramTypes,procName,pvals,false);
			c.execute();
			// Out parameter 9 is the error code and 0 means success. Otherwise the rollback undoes
			// the whole connection transaction, including the deletes and inserts already done in
			// this save, and the message comes from parameter 10.
			status=c.getInt(9);
			if(status!=0){
				conn.rollback();
				throw new StoredProcException(c.getString(10));
			}
		}catch(SQLException sqlexc){
			Logger.error(CLASS_ID,"Failed to Assign object"+objectId+" to module "+moduleId+"...",null);
			throw new StoredProcException("SQL Exception In Assign objects to module id="+moduleId);
		}catch(StoredProcException spe){
			// Rewrapped using toString, so the caller's alert includes the exception's own
			// toString text.
			throw new StoredProcException(spe.toString());
		}catch(Exception e){
			Logger.error(CLASS_ID," Exception in assign objects to module "+moduleId+"...",null);
			Logger.debug(CLASS_ID,"EXCEPTION"+e,null);
			throw new StoredProcException("Exception in assign objects to module id "+moduleId);
		}finally{
			SQLHelper.closeStatement(c);
		}
	}
	/**
	 * Calls the procedure in DELETE mode for each originally loaded object no longer submitted;
	 * returns true when all succeed and false on a SQL or unexpected error.
	 */
	boolean removeObjectsFromRole(Connection conn,HashMap root,String moduleId,String enterpriseId) throws StoredProcException{
		CallableStatement c=null;
		HashMap pvals=null;
		try{
			//retrieve currently submitted objects
			HashMap currObjects = new HashMap();
			// The map is used as a set of the submitted keys.
			if(getStringParameterValues(ASSIGNED_OBJS)!=null) {
				String assignedObj [] = getStringParameterValues(ASSIGNED_OBJS);
				for(int i=0; i<assignedObj.length; i++) {
					currObjects.put(assignedObj[i],assignedObj[i]);
				}
			}
			//retrieve old assigned objects
			HashMap oldHash = new HashMap();
			if(root.get(ORGNL_OBJECTS)!= null) {
				oldHash = (HashMap)root.get(ORGNL_OBJECTS);
			}
			Set keySet = oldHash.keySet();
			Iterator i = keySet.iterator();
			while(i.hasNext()) {
				String key = (String)i.next();
				// ptemp already holds x_object_id and x_object_type from the fresh load and is
				// updated in place inside the session's ORGNL_OBJECTS map.
				HashMap ptemp = (HashMap)oldHash.get(key);
				if(!(currObjects.containsKey(key)) ) {
					Logger.debug(CLASS_ID," KEY =="+key,null);
					ptemp.put("x_module_id",moduleId);
					ptemp.put("x_mode", "DELETE");
					c=SQLHelper.prepareCallableStatement(conn,params,paramTypes,procName,ptemp,false);
					c.execute();
					int status=c.getInt(9);
					String statusMessage=c.getString(10);
					// A non-zero code rolls back and throws; the StoredProcException catch below
					// rethrows it to validateFormData instead of returning false.
					if(status!=0){
						conn.rollback();
						throw new StoredProcException(statusMessage);
					}
					// Each statement is closed before the next iteration creates another; the
					// finally block covers the one still open when an error escapes.
					c.clearParameters();
					c.close();
					Logger.debug(CLASS_ID,"after "+" removal of object "+ptemp.get("x_object_id")+" type =="+ptemp.get("x_object_type"),null);
				}
			}
			// When ORGNL_OBJECTS is absent nothing is deleted and the result is still true.
			return true;
		}catch(SQLException sex){
			Logger.error(CLASS_ID,"failed to remove objects from module "+moduleId+"...",null);
			root.put("erroralert",HttpUtils.toJavaString(sex.toString()));
			return false;
		}catch(StoredProcException spe){
			throw new StoredProcException(spe.toString());
		}catch(Exception e) {
			Logger.error(CLASS_ID," Exception in removal of objects from module "+moduleId+"...",null);
			root.put("erroralert",getResource().getString("error_allert"));
			return false;
		}finally{
			SQLHelper.closeStatement(c);
		}
	}
	/**
	 * Linear scan with equals, run once per available row, so the split loop costs
	 * available×assigned comparisons.
	 */
	boolean existsInList(ArrayList list,String key){
		for(int i=0;i<list.size();i++){
			String temp=(String) list.get(i);
			if(temp.equals(key)){
				return true;
			}
		}
		return false;
	}
	/**
	 * The row type must equal obj_type. With no name or user search, the row type is compared
	 * exactly, case included. Once either search is non-empty the type is compared ignoring case,
	 * and then every non-empty search must also match.
	 */
	boolean getSearchMatch(String search1,String name1, String search2,String name2, String search3, String name3,String obj_type){
		if(search1!=null&&obj_type!=null&&name3!=null){
			if(search1.length()==0&&search2.length()==0){
				if(name3.equals(obj_type)){
					return true;
				}else{
					return false;
				}
			}else{
				if(doesSearchMatch(obj_type,name3)){
					if(search1.length()==0){
						return doesSearchMatch(search2,name2);
					}else if(search2.length()==0){
						return doesSearchMatch(search1,name1);
					}else if(doesSearchMatch(search2,name2)){
						return doesSearchMatch(search1,name1);
					}else{
						return false;
					}
				}else{
					return false;
				}
			}
		}else{
			return false;
		}
	}
	/**
	 * Maps the numeric type code in search3 to a type name and delegates to getSearchMatch; name1
	 * and name2 are the row's name and user, and name3 is its type.
	 */
	boolean doesSearchMatch(String search1,String name1, String search2, String name2,String search3,String name3){
		Connection conn=null;
		// An empty or missing code excludes every row; the form default "0" instead reaches the
		// final branch.
		if(search3==null||"".equals(search3)){
			return false;
		}
		// A non-numeric code throws NumberFormatException, which producePageData's catch logs,
		// leaving the lists unfilled.
		int search_type=Integer.parseInt(search3);
		if(search_type==1){
			return getSearchMatch(search1,name1,search2,name2,search3,name3,"Dashboard");
		}else if(search_type==2){
			return getSearchMatch(search1,name1,search2,name2,search3,name3,"Report");
		}else if(search_type==3){
			return getSearchMatch(search1,name1,search2,name2,search3,name3,"Infocenter");
		}else if(search_type==4){
			return getSearchMatch(search1,name1,search2,name2,search3,name3,"Infolet");
		}else if(search_type==5){
			return getSearchMatch(search1,name1,search2,name2,search3,name3,"Application");
		}else if(search_type==6){
			return getSearchMatch(search1,name1,search2,name2,search3,name3,"User");
		}else if(search_type==7){
			return getSearchMatch(search1,name1,search2,name2,search3,name3, "UserGroup");
		}else if(search_type==8){
			return getSearchMatch(search1,name1,search2,name2,search3,name3, "TABLE");
		}else if(search_type==9){
			return getSearchMatch(search1,name1,search2,name2,search3,name3,"VIEW");
		}else if(search_type==10){
			return getSearchMatch(search1,name1,search2,name2,search3,name3,"PROCEDURE");
		}else if(search_type==11){
			return getSearchMatch(search1,name1,search2,name2,search3,name3,"FUNCTION");
		}else if(search_type==12){
			return getSearchMatch(search1,name1,search2,name2,search3,name3,"PACKAGE");
		}else if(search_type==13){
			return getSearchMatch(search1,name1,search2,name2,search3,name3,"SEQUENCE");
		}else if(search_type==14){
			return getSearchMatch(search1,name1,search2,name2,search3,name3,"OrgLevel"); 
		}else if(search_type==15){
			return getSearchMatch(search1,name1,search2,name2,search3,name3,"OrgEntity");
		}else if(search_type==16){
			return getSearchMatch(search1,name1,search2,name2,search3,name3, "Activity");
		}else if(search_type==17){
			return getSearchMatch(search1,name1,search2,name2,search3,name3, "Role");
		}else if(search_type==18){
			return getSearchMatch(search1,name1,search2,name2,search3,name3,"OrgRole");
		}else if(search_type==19){
			return getSearchMatch(search1,name1,search2,name2,search3,name3, "ProcessFlow");
		}else if(search_type==20){
			return getSearchMatch(search1,name1,search2,name2,search3,name3, "ListOfValues");
		}else if(search_type==21){
			return getSearchMatch(search1,name1,search2,name2,search3,name3,"ParameterType");
		}else if(search_type==22){
			return getSearchMatch(search1,name1,search2,name2,search3,name3, "DataTable");
		}else if(search_type==23){
			return getSearchMatch(search1,name1,search2,name2,search3,name3, "Threshold");
		}else if(search_type==24){
			return getSearchMatch(search1,name1,search2,name2,search3,name3,"Action");
		}else if(search_type==25){
			return getSearchMatch(search1,name1,search2,name2,search3,name3, "RunInfoletAction");
		}else if(search_type==26){
			return getSearchMatch(search1,name1,search2,name2,search3,name3, "EmailAction");
		}else if(search_type==27){
			return getSearchMatch(search1,name1,search2,name2,search3,name3,"Alert");
		}else if(search_type==28){
			return getSearchMatch(search1,name1,search2,name2,search3,name3,"EscalationAlert");
		}else if(search_type==29){
			return getSearchMatch(search1,name1,search2,name2,search3,name3,"PushInfolet");
		}else if(search_type==30){
			return getSearchMatch(search1,name1,search2,name2,search3,name3,"11");
		}else{
			// Code 0 and any unlisted number ignore the type and apply only the name and user
			// searches, requiring both when both are given.
			if(search1.length()==0&&search2.length()==0){
				return true;
			}else if(search1.length()==0){
				return doesSearchMatch(search2,name2);
			}else if(search2.length()==0){
				return doesSearchMatch(search1,name1);
			}else if(doesSearchMatch(search2,name2)){
				return doesSearchMatch(search1,name1);
			}else{
				return false;
			}
		}
	}
	/**
	 * A null search never matches and an empty one always does. Text without '%' must equal the
	 * whole name ignoring case, so "inv" matches "INV" but not "INVOICES". Text with '%' goes to
	 * SQLMisc.patternMatch.
	 */
	boolean doesSearchMatch(String search,String name){
		if(search!=null){
			if(search.length()==0){
				return true;
			}
			if(search.indexOf('%')==-1){
				if(search.equalsIgnoreCase(name)){
					return true;
				}
			}else if(name!=null&&search!=null&&SQLMisc.patternMatch(name,search,true)){
				return true;
			}
		}
		return false;
	}
	/**
	 * Returns the one-element responsibility array, holding MANAGE_COMPANIES.
	 */
	protected Object[] getAllowences(){
		return ALLOWED_RESPS;
	}
}
