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

/** 
 * Servant provides functionality to assign objects to the roles
 *
 */

public class Orglinkobjectstorole extends BaseFormProcessor {

	static final String CLASS_ID = "Orglinkobjectstorole";
	static final String SEARCH_R = "searchr";
	static final String SEARCH_R_USER = "searchr_user";
	static final String SEARCH_R_OBJ_TYPE = "searchr_obj_type";
	static final String SEARCH_R_TYPE_SELECTED = "searchr_type_selected";
	static final String SEARCH_L = "searchl";
	static final String SEARCH_L_USER = "searchl_user";
	static final String SEARCH_L_OBJ_TYPE = "searchl_obj_type";
	static final String SEARCH_L_TYPE_SELECTED = "searchl_type_selected";
	static final String PAGE = "page";
	static final String ROLE_ID = "roleid";
	static final String ROLE_NAME = "rolename";
	static final String ORG_NAME = "orgname";
	static final String REMOVE = "remove";
	static final String ADD = "add";
	static final String ASSIGNED_LIST = "assigned_list";
	static final String AVAIL_LIST = "avail_list";
	static final String NAME = "name";
	static final String OBJ_CONCAT_NAME = "obj_concat_name";
	static final String OBJ_ID = "objid";
	static final String OBJ_TYPE = "objtype";
	static final String USR_NAME = "username";
	static final String OBJ_ID_L = "objid_l";
	static final String OBJ_ID_R = "objid_r";
	static final String OBJ_ID_ADD = "objid_add";
	static final String OBJ_ID_REMOVE = "objid_remove";
	static final String ENT_ID = "entid";
	ScrollHelper scrollerl;
	ScrollHelper scrollerr;
	static final String SCROLL_L = "scrollbarl";
	static final String SCROLL_R = "scrollbarr";

	static final String ACT_FLG = "act";
	static final String ID_LIST_L = "idlist_l";
	static final String ID_LIST_R = "idlist_r";

	static final String CHECKED = "checked";
	static final String SELECTED = "selected";
	static final String PRODUCE = "produce";

	static final String NUM = "num";

	static final String SEARCH_M1 = "searchm1";
	static final String PAGE_M = "pagem";
	static final String PAGE_R = "pager";
	static final String PAGE_L = "pagel";
	static final String ALERT_MSG = "alertmsg";

	static final String CURR_ASSIGNED_LIST = "curr_assigned_list";
	static final String ASSIGNED_OBJS = "assigned_objs";
	static final String ORGNL_OBJECTS = "original_assigned_objects";
	
    static String procName= "call SI_MULTIORG_SV.process_role_object(?,?,?,?,?,?,?,?,?,?)";
    /**
     * The order must match the ten placeholders of procName. After execution, position 9
     * (x_error_code) is read as the error code and position 10 (x_error_message) as its text.
     */
    static String[] params = {"x_mode", "x_role_id", "x_object_id", "x_object_type", "x_created_by", "x_last_updated_by", "x_comments", "x_xml", "x_error_code", "x_error_message"};
    // JDBC type and parameter direction for each entry of params
    public static int[][] paramTypes = {{Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 2}, {Types.INTEGER, 2}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 2}, {Types.VARCHAR, 2}};

	public Orglinkobjectstorole() {
		setUseWrapper(true);

		scrollerl = new ScrollHelper(10, 5, "l");
		scrollerr = new ScrollHelper(10, 5, "r");
	}

	/**
	 * Prepare the data for the template. This function should not be modifying
	 * data in the database.
	 * 
	 * @return HashMap Data to be set as headers for template
	 */
	
	/* function to produce alll the required data requried by the FM template	*/
	/* checks for any session variables		*/
	/* if required, sets the session variables		*/
	/* checks for the request attributes and set the appropriate session variables		*/
	 
	HashMap producePageData() {
		HashMap sessionData = getSessionData();
		boolean firstTime = false;
		
		// Only an absent or unrecognised act counts as a first visit. Every listed action keeps
		// the id lists and original assignments that earlier requests stored in the session.
		if (!getStringParameterValue(ACT_FLG, "", 0).equals(ADD)
				&& !getStringParameterValue(ACT_FLG, "", 0).equals(REMOVE)
				&& !getStringParameterValue(ACT_FLG, "", 0).equals(SCROLL_L)
				&& !getStringParameterValue(ACT_FLG, "", 0).equals(SCROLL_R)
				&& !getStringParameterValue(ACT_FLG, "", 0).equals(SEARCH_R)
				&& !getStringParameterValue(ACT_FLG, "", 0).equals(SEARCH_L)
				&& !getStringParameterValue(ACT_FLG, "", 0).equals(PRODUCE)) {
			//first time
			firstTime = true;
			sessionData.clear(); //this clears the sessionData of its previous contents..and adds to the sessionData the following
			sessionData.put("APP_ADM", "_on");
		}
		//sets the search and pages from the request parameters to the session
		sessionData.put(SEARCH_M1, getStringParameterValue(SEARCH_M1, "", 0));
		sessionData.put(PAGE_M, getStringParameterValue(PAGE_M, "", 0));
		sessionData.put(PAGE_R, getStringParameterValue(PAGE_R, "", 1));
		sessionData.put(PAGE_L, getStringParameterValue(PAGE_L, "", 1));
		sessionData.put("erroralert", "");
		scrollerl.setPage(req);
		scrollerr.setPage(req);
		ArrayList rgts_list = null;
		ArrayList lft_list = null;
		rgts_list = (ArrayList) sessionData.get(ID_LIST_R);
		lft_list = (ArrayList) sessionData.get(ID_LIST_L);
		Connection c = null;
		try {
			c = getDefaultConnection(CLASS_ID, false);
		} catch (Exception ex) {
			Logger.error(CLASS_ID, "exception obtaining connection.." + ex, ex);
		}
		
		String roleId = getStringParameterValue(ROLE_ID, "-1", 0);
		sessionData.put(ROLE_ID, roleId);
		sessionData.put(ROLE_NAME, getStringParameterValue(ROLE_NAME, "-1", 0));
		sessionData.put(ORG_NAME, getStringParameterValue(ORG_NAME, "-1", 0));
		// If the session has no enterpriseid, String.valueOf turns the null into the text "null".
		final String entId = String.valueOf(getSession().getValue("enterpriseid"));
		String searchR = getStringParameterValue(SEARCH_R, "", 0);
		// A default of "0" selects the branch of doesSearchMatch that accepts every object type.
		String searchT_R = getStringParameterValue(SEARCH_R_OBJ_TYPE, "0", 0);
		String searchU_R = getStringParameterValue(SEARCH_R_USER, "", 0);
		String searchL = getStringParameterValue(SEARCH_L, "", 0);
		String searchT_L = getStringParameterValue(SEARCH_L_OBJ_TYPE, "0", 0);
		String searchU_L = getStringParameterValue(SEARCH_L_USER, "", 0);
		sessionData.put(SEARCH_R, searchR);
		sessionData.put(SEARCH_R_OBJ_TYPE, searchT_R);
		sessionData.put(SEARCH_R_USER, searchU_R);
		sessionData.put(SEARCH_L, searchL);
		sessionData.put(SEARCH_L_OBJ_TYPE, searchT_L);
		sessionData.put(SEARCH_L_USER, searchU_L);

		final ArrayList assigned_objs = new ArrayList();
		final ArrayList infoc_list = new ArrayList();
		final List uAssigned_list = new ArrayList();		
		final List assigned_list = new ArrayList();
		final List assigned_objs_list = new ArrayList();
		final HashMap ORI_ASSIGNED_OBJS = new HashMap();
		int index = 0;
		int indx = 0;
		boolean curr_row_color = false;
		boolean curr_assign_row_color = false;
		try {
			String qry = "select OBJECT_TYPE, OBJECT_ID, OBJECT_NAME, USER_NAME "+
								" from SI_ROLE_OBJECTS_AVAIL_V where ENTERPRISE_ID="+entId; 
			log("avail list query:" + qry);
						
			SQLHelper.executeQuery(c, qry, new ResultHandler() {

				public void handle(ResultSet result_set) throws SQLException {
					while (result_set.next()) {
						HashMap h = new HashMap();
						h.put(OBJ_TYPE, result_set.getString(1));
						// Ids are keyed as "objectId|objectType", for example "42|Report". The
						// same form is used for the assigned keys and is parsed back in
						// assignobjectTorole.
						h.put(OBJ_ID, result_set.getString(2)+"|"+ result_set.getString(1));
						h.put(OBJ_CONCAT_NAME, result_set.getString(3));
						h.put(USR_NAME, result_set.getString(4));
						infoc_list.add(h);
					}
				}
			});
			// On later requests the assigned set comes from the posted ASSIGNED_OBJS values, not
			// from the database.
			if(!firstTime){
		
				log("not first time, get assigned list from hidden param..");
				
				if(getStringParameterValues(ASSIGNED_OBJS)!= null){
					String[] cat = getStringParameterValues(ASSIGNED_OBJS);
					log("num of assigned cats:"+cat.length);			
					for (int i = 0; i < cat.length; i++) {
						assigned_objs.add(cat[i]);				
					}		
				} 
				//if add button was clicked, add to the assigned vector
				//from the left list which ever was checked
		
				if(getStringParameterValue(ACT_FLG, "", 0).equals(ADD)) {
					// For ADD, validateFormData stores ID_LIST_L in the session before calling
					// this method, so lft_list is set here.
					for (int i = 0; i < lft_list.size(); i++){
						assigned_objs.add((String)lft_list.get(i));
					}
					// lft_list is the list held in the session, so clearing it also clears the
					// remembered ticks after the move.
					lft_list.clear();
				}
				//if remove was clicked, remove from the assigned vector
				//which ever was checked in the right list
				
				if(getStringParameterValue(ACT_FLG, "", 0).equals(REMOVE)) {
		
					for(int i=0; i < rgts_list.size(); i++){
						// The String cast selects remove(Object). It drops only the first equal
						// entry, so an id listed twice stays assigned.
						assigned_objs.remove((String)rgts_list.get(i));
					}
					// This also clears the session's right-side list, so ticks do not carry over
					// after the removal.
					rgts_list.clear(); 
				}
			} 
			else {
				//if first time get the objects already assigned to the role
				//from the database and remember them as the original assignments
				String qry2 = "select OBJECT_TYPE, OBJECT_ID, OBJECT_NAME, "+
				"USER_NAME,LOOKUP_CODE from SI_ROLE_OBJECTS_V "+
				" where ROLE_ID = "+Integer.parseInt(roleId); 
				// A non-numeric roleid makes Integer.parseInt above throw. The catch below then
				// leaves both lists empty.
				log("first time, assigned list query:" + qry2);
				
				SQLHelper.executeQuery(c, qry2, new ResultHandler() {
					public void handle(ResultSet result_set) throws SQLException {
						while (result_set.next()) {
														
							assigned_objs.add(result_set.getString(2)+"|"+ result_set.getString(1));
							
							HashMap temp_obj_map = new HashMap();
							temp_obj_map.put("x_object_id" , result_set.getString(2));
							// The type code stored for a later DELETE is LOOKUP_CODE (column 5).
							// The map key uses OBJECT_TYPE (column 1), the same form as the
							// available list.
							temp_obj_map.put("x_object_type" , result_set.getString(5));
							ORI_ASSIGNED_OBJS.put(result_set.getString(2)+"|"+ result_set.getString(1) , temp_obj_map); 
						}
					}
				});	
				// The original assignments are stored only on a first visit. Later saves compare
				// the posted keys against them to pick deletes and inserts.
				sessionData.put(ORGNL_OBJECTS , ORI_ASSIGNED_OBJS);		
			}
		
			// BUilding Assigned and available list here
			
			for (int i = 0; i < infoc_list.size(); i++) {

				HashMap infoc = (HashMap) infoc_list.get(i);
				String oId = (String)infoc.get(OBJ_ID);
				String oName = (String) infoc.get(OBJ_CONCAT_NAME);
				String oType = (String)infoc.get(OBJ_TYPE);
				String usr = (String)infoc.get(USR_NAME);
			
				// Rows split on assigned_objs: an unassigned object goes to the left list and an
				// assigned one to the right list. An assigned key with no matching row in the
				// available view appears in neither list.
				if (!existsInList(assigned_objs, oId)) {					
					boolean chkL = doesSearchMatch(searchL, oName, searchU_L, usr, searchT_L, oType);
					if (chkL) {
						// index counts only the rows actually shown, so NUM stays contiguous from
						// 0. validateFormData relies on that when it reads objid_l_N.
						if (scrollerl.next()) {
							setDarkRowColor(curr_row_color);
							triggerRowColor(infoc);
							curr_row_color = !curr_row_color;
							infoc.put(SELECTED, "N");
							if (lft_list != null && lft_list.contains(oId)) {
								infoc.put(CHECKED, CHECKED);
							}
							infoc.put(NUM, index + "");
							uAssigned_list.add(infoc);
							index++;
						}
					}
				} 
				else { //assigned
					boolean chkR = doesSearchMatch(searchR, oName, searchU_R, usr, searchT_R, oType);
					if (chkR) {
						if (scrollerr.next()) {
							setDarkRowColor(curr_assign_row_color);
							triggerRowColor(infoc);
							curr_assign_row_color = !curr_assign_row_color;
							infoc.put(SELECTED, "N");
							if (rgts_list != null
							&& rgts_list.contains(oId)) {
								infoc.put(CHECKED, CHECKED);
							}
							infoc.put(NUM, indx + "");
							assigned_list.add(infoc);
							indx++;
						}
					}
					// Every assigned row is added here, whatever the right-side search or page.
					// CURR_ASSIGNED_LIST therefore holds the whole current assignment.
					assigned_objs_list.add(infoc);
				}
			}


		} catch (Exception e) {
			Logger.error(CLASS_ID,"exception occured:" +e,e);
		} finally {
			if (c != null)
				returnConnection(c);
		}
		sessionData.put(AVAIL_LIST, uAssigned_list);
		sessionData.put(ASSIGNED_LIST, assigned_list);
		sessionData.put(CURR_ASSIGNED_LIST, assigned_objs_list);

		//set the scrollers of the left and right respectively
		ScrollHelper[] sh = new ScrollHelper[1];
		// Each scroller is applied with the other one passed in, so the array is refilled between
		// the two calls.
		sh[0] = scrollerl;
		scrollerr.apply(sessionData, "", sh);
		sh[0] = scrollerr;
		scrollerl.apply(sessionData, "", sh);
		return sessionData;
	}

	/**
	 * Extract input data from the request and validate the data for significant
	 * content. This method is used to populate the session data based on input
	 * and validate that data is valid to some extent.
	 * 
	 * @return HashMap The data set to contain header data submitted with request
	 */
	
	HashMap validateFormData() {
		HashMap sessionData = getSessionData();
		String roleId = "";

		// Search and produce only re-render the page. The ticked checkboxes of this request are
		// not merged into the id lists.
		if (getStringParameterValue(ACT_FLG, "", 0).equals(SEARCH_R)
				|| getStringParameterValue(ACT_FLG, "", 0).equals(SEARCH_L)
				|| getStringParameterValue(ACT_FLG, "", 0).equals(PRODUCE)) {
			// produce page data again to get the search results
			producePageData();
			return sessionData;

		} else {

			//the id lists of the checked objects on both sides
			ArrayList rgt_objs = new ArrayList();
			ArrayList lft_objs = new ArrayList();

			//set  rgt_objs value only if it is already set in Session
			if (sessionData.get(ID_LIST_R) != null) {
				rgt_objs = (ArrayList) sessionData.get(ID_LIST_R);
			}
			//set  lft_objs value only if it is already set in Session
			if (sessionData.get(ID_LIST_L) != null) {
				lft_objs = (ArrayList) sessionData.get(ID_LIST_L);
			}
			
			int i = 0;
			//Get the obj refr.id absed on the right side selections
			String obj_id;
			// The loop stops at the first missing index, so rows must be numbered from 0 without
			// gaps. The NUM values written in producePageData provide this numbering.
			while ((obj_id = getStringParameterValue(OBJ_ID_R + "_" + i, null, 0)) != null){
				// A checkbox that is not ticked sends no parameter. A missing OBJ_ID_REMOVE_i
				// therefore means the row was unticked, and the object is dropped from the
				// remembered list.
				if ((getStringParameterValue(OBJ_ID_REMOVE + "_" + i, null, 0)) != null){
					//remember the checked object
					if (!rgt_objs.contains(obj_id)) rgt_objs.add(obj_id);
				} else {
					//forget the object if it is no longer checked
					int ob = rgt_objs.indexOf(obj_id);
					// indexOf followed by remove(int) drops one entry. The contains check when
					// adding keeps the list free of duplicates.
					if (ob != -1) rgt_objs.remove(ob);
				}
				++i;
			}
		
			//Get the objects checked on the left side of the screen
			//Will be identified from the prameter list with name as OBJ_ID_L
			//OBJ_ID_L = 'objid_l'
			i = 0;
			while ((obj_id = getStringParameterValue(OBJ_ID_L + "_" + i, null, 0)) != null) {
				if ((getStringParameterValue(OBJ_ID_ADD + "_" + i, null, 0)) != null) {
					if (!lft_objs.contains(obj_id)){
						lft_objs.add(obj_id);
					}
				} else {
					//forget the object if it is no longer checked
					int ob = lft_objs.indexOf(obj_id);
					if (ob != -1){
						lft_objs.remove(ob);
					}
					
				}
				++i;
			}
			// checks when the navigated action is to scroll left side or right side
			if (getStringParameterValue(ACT_FLG, "", 0).equals(SCROLL_L)
					|| getStringParameterValue(ACT_FLG, "", 0).equals(SCROLL_R)
					|| getStringParameterValue(ACT_FLG, "", 0).equals(ADD)
					|| getStringParameterValue(ACT_FLG, "", 0).equals(REMOVE)) {
				//store the id lists back in the session
				sessionData.put(ID_LIST_L, lft_objs);
				sessionData.put(ID_LIST_R, rgt_objs);
				//produce the page data again
				producePageData();
				return sessionData;
			}

			// Reaching this point means act was none of the seven handled actions, so the request
			// saves the assignment to the database.
			roleId = getStringParameterValue(ROLE_ID, "", 0);
			
			//perform the database transfer of modified rows
			Connection c = null;
			try {
				c = getDefaultConnection(CLASS_ID, false);
			
				boolean proceed = true;
				// Deletes run before inserts on the same connection. Both are committed together
				// only below, so a failure in either leaves nothing committed.
				proceed = removeObjectsFromRole(
						c, sessionData, roleId);
				if (proceed) {
					// If no ASSIGNED_OBJS values were posted, removeObjectsFromRole has already
					// deleted every original assignment, and nothing is inserted.
					if (getStringParameterValues(ASSIGNED_OBJS) != null) {
						String[] cat = getStringParameterValues(ASSIGNED_OBJS);
						log("num of assigned objects== " + cat.length);			
						HashMap originalcats = new HashMap();
						if(sessionData.get(ORGNL_OBJECTS)!= null) {
						originalcats = (HashMap)sessionData.get(ORGNL_OBJECTS);
						}
						// assigning the newly added objects to a role
						for (int i1 = 0; i1 < cat.length; i1++) {
							//Assigning the objects to a role
							if(!originalcats.containsKey(cat[i1])){
							// Only keys absent from the original assignments are inserted. An
							// object that was assigned and is still listed is neither deleted nor
							// re-inserted.
							log("OBJECT INSERTED ==" +cat[i1]);
							
							assignobjectTorole(
								c,
								String.valueOf((Integer) getSession().getValue("userid")),
								roleId, cat[i1]);	
							}
						}
					}						
					// Commit runs only when removal succeeded and every insert returned error code
					// 0.
					c.commit();
				} else {
					c.rollback();
					return sessionData;
				}
			} catch (StoredProcException sqe) {
					Logger.error(CLASS_ID,
						"Error in assigning objects to role",
						sqe);
					// The procedure's message is escaped with toJavaString before it is placed in
					// erroralert.
					sessionData.put("erroralert", HttpUtils.toJavaString(sqe
							.toString()));
					return sessionData;
			} catch (Exception ee) {
		
				Logger.error(CLASS_ID, "exception occured:" +ee,ee);
				sessionData.put("erroralert", Orglinkobjectstorole.this.getResource().getString("error_alert"));
				return sessionData;
			} finally{			
				returnConnection(c);
		}
		}

		// null is returned only after a committed save. Every other path returns the session data.
		return null;
	}

	/**
	 * Gets the name of the template based on the requirements.
	 * 
	 * @return String The name of the template for the servant.
	 */
	String getTemplateName() {
		return "org_link_objects_to_role_template.htmp";
	}

	/**
	 * Gets the page that the system should be redirecting upon successful action
	 * 
	 * @return String The address of the success page
	 */
	String getSubmitPage() {
		String search1 = "";
		String page = "1";
		// searchm1 and pagem carry the caller's list state back. For example, search "ab c" on
		// page 2 gives Manageorgroles?search1=ab+c&page=2 when urlEncode follows form encoding.
		if (getStringParameterValue("searchm1") != null) {
			search1 = HttpUtils.urlEncode(getStringParameterValue("searchm1"));
		}
		if (getStringParameterValue("pagem") != null) {
			page = getStringParameterValue("pagem");
		}
		return "Manageorgroles?search1=" + search1 + "&page=" + page;
	}


	/**
	 * Gets the page that the system should be redirecting if the operation is
	 * cancelled
	 * 
	 * @return String The address of the cancel page
	 */
	String getCancelPage() {
		return getSubmitPage();
	}

	static void log(String s) {
		Logger.debug(CLASS_ID, "-> " + s, null);
	}
	
    void assignobjectTorole(	Connection 	jConnection,
							String 		createdBy,
							String 		tRole_id,
							String 		tobjval )
    						throws StoredProcException {
    
    	Object[] tobjparams = null;
    	int tobjindex = 0;
    	CallableStatement cs_objectToRole = null;
    
    	try {
    
			//Creating the list of parameters to be passed.
    		int object_type = 0;
	    	int object_id = 0 ;
	    	String objecttype = null;
	    	log("   object VALUE ======"+tobjval);
	    	// The value is parsed as "id|type", so "42|Report" gives object_id 42 and object_type
	    	// 2. Without a "|", both stay 0. A non-numeric id throws, and the throw ends as a
	    	// StoredProcException below.
	    	if (tobjval!= null && tobjval.indexOf("|") != -1) {
	    		object_id = Integer.parseInt(tobjval.substring(0,tobjval.indexOf("|")));
	    		objecttype = tobjval.substring(tobjval.indexOf("|") + 1);
	    	}
	    	if (objecttype!= null) { 
	    		// object type codes expected by the stored procedure
	   			if (objecttype.equals("Infocenter")) object_type = 1;
	   			// Codes 1 to 4 follow the same order as the type filter cases in doesSearchMatch.
	   			// Any other type name is sent as 0.
	   			if (objecttype.equals("Report")) object_type = 2;
	   			if (objecttype.equals("Dashboard")) object_type = 3;
	   			if (objecttype.equals("Table")) object_type = 4;  
	    	} 
	    	
	    	log("   object type INSERTED ======"+object_type);
	    	log("   object id INSERTED ======"+object_id);
			HashMap h = new HashMap();

        
		  	h.put( "x_role_id",		tRole_id );
		  	h.put( "x_object_id",	String.valueOf(object_id));
		  	h.put( "x_object_type",	String.valueOf(object_type));
		  	h.put( "x_mode",		"INSERT" );
			h.put( "x_created_by", createdBy);
			h.put( "x_last_updated_by", createdBy);
			
			log("ROLE INSERTED ======" +tRole_id);	  

			cs_objectToRole = SQLHelper.prepareCallableStatement(jConnection, params, paramTypes,procName, h, false);
			cs_objectToRole.execute();
			// A non-zero error code rolls back the whole transaction, including deletes already
			// made by removeObjectsFromRole.
			if (cs_objectToRole.getInt(9) != 0) {
				jConnection.rollback();
				throw new StoredProcException(cs_objectToRole.getString(10));
			}                		                        
		} catch (java.sql.SQLException sqe) {
			Logger.error(CLASS_ID, "Failed to Assign object" +tobjval+" to Role " + tRole_id + "...", null);
			throw new StoredProcException("SQL Exception In Assign objects to role id=" + tRole_id);
		} catch(StoredProcException sqe){
			// The StoredProcException thrown above lands here and is rethrown with its toString
			// text as the message.
			throw new StoredProcException(sqe.toString());  
		} catch (Exception e) {
			Logger.error(CLASS_ID, " Exception in assign objects to role " + tRole_id + "...", null);
			Logger.debug(CLASS_ID, "EXCEPTION" +e, null);
			throw new StoredProcException("Exception in assign objects to role id " + tRole_id);
        } finally {
			SQLHelper.closeStatement(cs_objectToRole);
		}
    }

    /**
    * this method removes the object to role assignments that are no longer selected.
    */
	boolean removeObjectsFromRole(Connection c, HashMap sessionData, String roleId) throws StoredProcException{
		HashMap rem_oBj_map = null;
		CallableStatement cs_objectToRole = null;

		try{
	            
			HashMap add_obj_map = new HashMap();
			HashMap temp_obj_map = null; 
			
			if( getStringParameterValues(ASSIGNED_OBJS) != null) {
					String[] tcat = getStringParameterValues(ASSIGNED_OBJS);
						// The map is used as a set of the posted keys; each key maps to itself.
						for ( int j1 = 0 ; j1<tcat.length;j1++ )
							add_obj_map.put(tcat[j1],tcat[j1]);
				}

				HashMap originalobjs = new HashMap();
				if(sessionData.get(ORGNL_OBJECTS)!= null) {
					originalobjs = (HashMap)sessionData.get(ORGNL_OBJECTS);
					}

				Iterator keyValuePairs = originalobjs.keySet().iterator();
				while( keyValuePairs.hasNext() )
				{
					String key = (String) keyValuePairs.next();
					temp_obj_map = (HashMap)originalobjs.get(key);
					
					if(!add_obj_map.containsKey(key)){
						
						Logger.debug(CLASS_ID, " KEY ==" + key, null);
						// These maps are the ones held in the session under ORGNL_OBJECTS, so they
						// keep these added keys.
						temp_obj_map.put( "x_role_id",		roleId );
						temp_obj_map.put( "x_mode",		"DELETE" );
						cs_objectToRole = SQLHelper.prepareCallableStatement(c, params, paramTypes, procName, temp_obj_map, false); 
						cs_objectToRole.execute();
						int rc = cs_objectToRole.getInt(9);
						String errorMessg = cs_objectToRole.getString(10);
						// The rollback undoes every DELETE made earlier in this loop.
						if ( rc != 0 ) {
							c.rollback();
							 throw new StoredProcException(errorMessg);
				    		 }
						cs_objectToRole.clearParameters();
						cs_objectToRole.close();
						Logger.debug(CLASS_ID, "after  removal of object "+temp_obj_map.get("x_object_id")+" type =="+temp_obj_map.get("x_object_type"), null);
				    	
					
					}
					
				}
				
				return true;
			
		} catch (SQLException s) {
			Logger.error(CLASS_ID,"failed to remove objects from role " + roleId + "...", null);
			sessionData.put("erroralert", HttpUtils.toJavaString(s.toString()));
			return false;
		} catch(StoredProcException e){
				throw new StoredProcException(e.toString());  

		} catch (Exception e) {
			Logger.error(CLASS_ID," Exception in removal of objects from role " + roleId + "...", null);
			sessionData.put("erroralert", Orglinkobjectstorole.this.getResource().getString("error_allert"));
			return false;
		} finally {
			SQLHelper.closeStatement(cs_objectToRole);
		}
	}

	/**
	 * Checks if the String name is contained in the list of Strings objs
	 * 
	 * @param objs
	 *            The collection where we are searching for the name
	 * @param name
	 *            The string we are searching for in the collection
	 * 
	 * @return Whether the String name is contained in the list of Strings objs
	 */
	boolean existsInList(ArrayList objs, String name) {
		for (int i = 0; i < objs.size(); i++) {
			String current = (String) objs.get(i);
			if (current.equals(name))
				return true;
		}
		return false;
	}

	/**
	 * Checks if the input search patterns match either to the name or to the
	 * user
	 * 
	 * @param searchw
	 *            The search pattern for the object name
	 * @param objName
	 *            The object name
	 * @param searchu
	 *            The search pattern for the user
	 * @param email
	 *            The user name/loginid
	 * @param searcht
	 *            The search pattern for the objType
	 * @param objType
	 *            The type of object
	 * 
	 * @return True If the input search patters match either to the name or to the user
	 */
	boolean doesSearchMatch(String searchw, String objName, String searchu,
            String email, String searcht, String objType) {
		// An empty type filter always gives false. A non-numeric value makes parseInt throw. Type
		// 0, the default set in producePageData, matches every type.
		if (!searcht.equals("")) {
			switch (Integer.parseInt(searcht)) {
										
				default:
					
					// When both name and user patterns are given, both must match.
					if (searchw.length() == 0 && searchu.length() == 0) {
												return true;
					} else if (searchw.length() != 0) {
						if (searchu.length() == 0){
							return doesSearchMatch(searchw, objName);
						}else {
							if (doesSearchMatch(searchu, email)){
								return doesSearchMatch(searchw, objName);
							}
						}
					} else {
						return doesSearchMatch(searchu, email);
					}
					break;
				
				case 1:
					
					if (searchw.length() == 0 && searchu.length() == 0) {
						if (objType.equals("Infocenter")) {
							return true;
						}
					} else if (doesSearchMatch("Infocenter", objType)) {
						if (searchw.length() != 0) {
							if (searchu.length() == 0) {
								return doesSearchMatch(searchw, objName);
							} else {
								if (doesSearchMatch(searchu, email)) {
									return doesSearchMatch(searchw, objName);
								}
							}
						} else {
							return doesSearchMatch(searchu, email);
						}
					}
					break;
					
			case 2:
			
				if (searchw.length() == 0 && searchu.length() == 0) {
					if (objType.equals("Report")) {
						return true;
					}
				} else if (doesSearchMatch("Report", objType)) {
					if (searchw.length() != 0) {
						if (searchu.length() == 0) {
							return doesSearchMatch(searchw, objName);
						} else {
							if (doesSearchMatch(searchu, email)) {
								return doesSearchMatch(searchw, objName);
							}
						}
					} else {
						return doesSearchMatch(searchu, email);
					}
				}
				break;

			case 3:
				
				if (searchw.length() == 0 && searchu.length() == 0) {
					if (objType.equals("Dashboard")) {
						return true;
					}
				} else if (doesSearchMatch("Dashboard", objType)) {
					if (searchw.length() != 0) {
						if (searchu.length() == 0) {
							return doesSearchMatch(searchw, objName);
						} else {
							if (doesSearchMatch(searchu, email)) {
								return doesSearchMatch(searchw, objName);
							}
						}
					} else {
						return doesSearchMatch(searchu, email);
					}
				}
				break;
				
			case 4:
					
				if (searchw.length() == 0 && searchu.length() == 0) {
					if (objType.equals("Table")) {
						return true;
					}
				} else if (doesSearchMatch("Table", objType)) {
					if (searchw.length() != 0) {
						if (searchu.length() == 0) {
							return doesSearchMatch(searchw, objName);
						} else {
							if (doesSearchMatch(searchu, email)) {
								return doesSearchMatch(searchw, objName);
							}
						}
					} else {
						return doesSearchMatch(searchu, email);
					}
				}
				break;	
				
		 	
			}
		} 
		return false;
	}
	
	/**
	 * helper function to test whether two strings match either in the exact form or
	 * match the pattern and can use the SQL like operators wild card. 
	 * %
	 * @param searchw
	 *            The search pattern for the name
	 * @param catname
	 *            The name
	 * 
	 * 
	 * @return True If the patter and string match (EXACT or SQL like)
	 */	
   	boolean doesSearchMatch(String searchw, String catname) {
		if (searchw != null) {
			// An empty pattern matches any name and a null pattern matches none.
			if (searchw.length() == 0) return true;
			// Without '%', the name must equal the pattern ignoring case, so "report" matches
			// "Report". With '%', for example "Rep%", SQLMisc.patternMatch decides.
			if (searchw.indexOf('%') == -1) {
				if(searchw.equalsIgnoreCase(catname)){
					return true;
					}
			
			} else {
				if (SQLMisc.patternMatch(catname, searchw, true)) return true;
			}
		}
		return false;
	}

	/**
	 * Gets all allowences settings for the servant.
	 * 
	 * @return Object[] List of Allowences
	 */
	protected Object[] getAllowences() {
		return Appsetup.ALLOWED_RESPS;
	}
}
