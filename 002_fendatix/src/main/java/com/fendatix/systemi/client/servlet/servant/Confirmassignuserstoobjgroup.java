/*
 * Confirms assigning users to an object group in a popup. producePageData shows the list of users
 * left in the session under "noaccesslist", numbers each row and removes the list so it is shown
 * only once; the page posts back the count and one userid_N field per row. validateFormData then
 * assigns each distinct posted user to the posted group through UserObjectAdminHelper on one
 * pooled connection. getSubmitPage sends the parent back to Manageuserobjectgroups at the page and
 * search it came from.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.StoredProcException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

public final class Confirmassignuserstoobjgroup extends BaseFormProcessor {
	String CLASS_ID="Confirmassignuserstoobjgroup";

	public Confirmassignuserstoobjgroup(){
		setPopup(true);
	}

	HashMap producePageData() {
		HashMap map = new HashMap();
		map.put("groupid",getStringParameterValue("groupid","",0));

		// Without a list in the session, the page gets only the group id, with no size and no
		// rows.
		ArrayList noAccessList = (ArrayList)getSession().getValue("noaccesslist");
		if(null==noAccessList){
			return map;
		}
		HashMap recordmap = null;
		for(int i = 0;i < noAccessList.size();i ++){
			recordmap = (HashMap)noAccessList.get(i);
			// Rows are numbered from 1, so a list of three gets num 1, 2 and 3, matching the
			// userid_1 to userid_3 fields read back on submit.
			recordmap.put(NUM,(i+1)+"");
			triggerRowColor(recordmap);
		}

		getSession().removeValue("noaccesslist");
        map.put(SIZE,noAccessList.size() + "");
		map.put("noaccesslist",noAccessList );
		map.put(SEARCH_M,getStringParameterValue(SEARCH_M,"",0));
		map.put(PAGE_M,getStringParameterValue(PAGE_M,"1",0));
		log("list size:" + noAccessList.size());
		return map;
	}

	HashMap validateFormData() {
		HashMap map = null;
		// A missing size defaults to -1, so the loop below does nothing and the method returns
		// null.
		int size = getIntParameterValue(SIZE,-1,0);
		log("size:" + size);
		Connection conn = null;
		try {

			conn = getDefaultConnection(CLASS_ID,false);
			String uid = "";
			ArrayList uids = new ArrayList();
			for (int i=0;i<size;i++){
				uid = getStringParameterValue("userid_"+(i+1),"",0);
				String uid_creator = String.valueOf((Integer) getSession().getValue("userid"));
				// Repeated ids, blank ones included, are assigned only once.
				if (uids.contains(uid)){
					// user already processed, skip
					continue;
                } else{
					log("uid:" + uid);
					UserObjectAdminHelper.assignUserToGroup(conn, getStringParameterValue("groupid","",0),uid,uid_creator);
					// remember the processed uid
					uids.add(uid);
				}
			}//for
		}
		catch(StoredProcException e){
			// The first failing assignment ends the loop, and the returned map carries the
			// exception and its escaped message.
			Logger.error(CLASS_ID,"stored proc exception occured:" + e,null);
			map = new HashMap();
			map.put( "erroralert", e);
			map.put( ERR_ALERT_ESC,EscapeHelper.rolloverString(e.getMessage()) );
			return map;
		}
		catch(Exception e){
			Logger.error(CLASS_ID,"exception occured:" + e,null);
			map = new HashMap();
			map.put( "erroralert", e);
			map.put( ERR_ALERT_ESC, EscapeHelper.rolloverString(e.toString()) );
		} finally {
			if (conn != null) {
				this.returnConnection(conn);
			}
		}
		return map;
	}

	String getTemplateName() {
		return "confirm_assignusers_to_objgroup_popup.html";
	}

	String getSubmitPage() {
		return "Submittoparent?refreshpage=Manageuserobjectgroups&page=" +
		getStringParameterValue(PAGE_M,"1",0)+ "&search=" +getStringParameterValue(SEARCH_M,"1",0);
	}

	String getCancelPage() {
		return null;
	}

	void log(String s) {
		Logger.debug(CLASS_ID,"-> " + s,null);
	}

	static final String ALERT_MSG = "alertmsg";
	static final String NUM = "num";
	static final String SIZE = "size";
	static final String SEARCH_M = "searchm";
	static final String PAGE_M = "pagem";
	static final String ERR_ALERT_ESC = "erroralert_esc";
}
