/*
 * Serves an address book popup that lists active users of the session's enterprise with a password
 * set. Users can be filtered by a user name pattern. The flag parameter picks which column, user
 * name, email, phone or pager, is sent back as each entry's value. Names already chosen arrive in
 * selname separated by "(" and are listed in selloop apart from the rest. validateFormData only
 * redraws the page.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class Getaddresspopup extends BaseFormProcessor {

	private static final String CLASS_ID = "Getaddresspopup";
	public Getaddresspopup(){
		setPopup(true);
	}

	HashMap producePageData() {
		HashMap hm1 = getSessionData();
		String oflag =
			getStringParameterValue(
				"openerflag");
		if (oflag != null){
			hm1.put("openerflag", oflag);
		} else {
			hm1.put("openerflag", "");
		}
		Logger.debug(CLASS_ID, "oflag: " + oflag, null);
		PreparedStatement st = null;
		ResultSet rs = null;
		String name = null;
		String selra = "";
		
		if (getStringParameterValue("search_name") != null)
			name = getStringParameterValue(
				"search_name");
		if (getStringParameterValue("selname") != null)
			selra = getStringParameterValue(
				"selname");
		
		hm1.put("selname", selra);
		StringTokenizer st2 = new StringTokenizer(selra, "(");		
		
		Vector selrav = new Vector();
		while (st2.hasMoreTokens()){
			selrav.add(st2.nextToken());
		}
		for (int i = 0; i < selrav.size(); i++){
			Logger.debug(CLASS_ID, "sel=" + (String) selrav.get(i), null);
			
		}
		Connection dbconn = null;
		String flag =
			getStringParameterValue(
				"flag");
		try {
			dbconn = getDefaultConnection(CLASS_ID, false); 

			ArrayList list = new ArrayList();
			ArrayList selra2 = new ArrayList();
			HashMap hm = null;
				String enterprise_id =
					getSession().getValue("enterpriseid").toString();
			try {
				if (name == null)
					name = "";
				hm1.put("search_name", name);
				List binds = new ArrayList();

				String quer =
					"select user_name, name, email_address, phone_number, pager_number from " 
						+ "si_user_ent_active_v " 
						+ "where password is not null and enterprise_id ="
						+ enterprise_id;
				// With a search name, the filter is a case-insensitive LIKE plus an exact match
				// for each selected token, so chosen users stay visible. For the example above the
				// binds are the name, jdoe and asmith. With no search name, every enterprise user
				// is listed.
				if (!name.equals("")) {
					quer += " and ( upper(user_name) like upper(?) ";
					// The search text is bound as given, so any % or _ it contains acts as a LIKE
					// wildcard.
					binds.add(name);

					if (!selrav.isEmpty()) {
						for (int ixx = 0; ixx < selrav.size(); ixx++) {
							String temp2 =	(String) selrav.get(ixx);
							quer += " or user_name = ? ";
							binds.add(temp2);
						}
					}
					quer += ")";
				}
				quer += " order by user_name";
				Logger.debug(
					CLASS_ID,
					"quer=" + quer,
					null);
				st = dbconn.prepareStatement(quer);
				for (int bi = 0; bi < binds.size(); bi++) {
					st.setString(bi + 1, (String) binds.get(bi));
				}
				rs = st.executeQuery();

				while (rs.next()) {
					String uname = rs.getString("user_name");
					// Rows without a user name are skipped. A flag outside the four known values
					// leaves value unset but still adds the entry.
					if (uname != null) {
						hm = new HashMap();
						if (flag.equals("name")) {
							hm.put(	"value", uname);
						} else if (flag.equals("email")) {
							hm.put("value", rs.getString("email_address"));
						} else if (flag.equals("fax")) {
							hm.put("value", rs.getString("phone_number"));
						} else if (flag.equals("pager")) {
							hm.put("value", rs.getString("pager_number"));
						}

						hm.put(	"name", uname + " ( " + rs.getString("name") + " ) ");
						// A row goes to selloop only if its user name equals a selname token
						// exactly, otherwise to loop.
						if (selrav.contains(uname)) {
							Logger.error(CLASS_ID, " enter selra=" + uname,null);
							selra2.add(hm);
						} else {
							list.add(hm);
						}
					}
				}
			} catch (SQLException sqle1) {
				hm1.put(
					"err_alert",
					sqle1);
			} finally {
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(st);
			}
			hm1.put(
				"loop",
				list);
			hm1.put(
				"selloop",
				selra2);

			hm1.put(
				"USERNAME", 
				Reportsgetemailpopup.getUserNameFromDB(dbconn, getSession().getValue("userid").toString()));
		} catch (SQLException sqle) {
			Logger.debug(CLASS_ID,"Sql exception ",sqle);
			hm1.put(
				"err_alert",
				sqle);
		} finally {
			returnConnection(dbconn);
		}
		Logger.debug(CLASS_ID,"--producePageData-- flag "+flag,null);
			// flap encodes the flag for the template as email 0, fax 1, pager 2 and name 3.
			if (flag.equals("email")) {
				hm1.put(	"flap", "0");
			}
			if (flag.equals("fax")) {
				hm1.put(	"flap", "1");
			}
			if (flag.equals("pager")) {
				hm1.put(	"flap", "2");
			}
			if (flag.equals("name")) {
				hm1.put(	"flap", "3");
			}

		hm1.put(
			"flag",
			flag);
		return hm1;
	}
	
	HashMap validateFormData() {
		// nothing to validate...so just send back the page
		return this.getSessionData();
	}

	String getTemplateName() {
		return "address_book_popup_template.htm";
	}
	
	
	String getSubmitPage(){
		return "Getaddresspopup";
	}
	
	String getCancelPage(){
		return "Getaddresspopup";
	}

	String getExpiredPage(){
		return "Expiredpopup";
	}
	/**
	 * Removes entries whose uid is not in valid_users_v. The i-- after each removal rechecks the
	 * element shifted into the slot: with [a, b, c] and b invalid, c is checked next.
	 */
	void removeInvalidUsers(	List users,	Vector valid_users_v){
	   Logger.debug(CLASS_ID,"Removing users without responsibilites",null);
	   if (users == null ) {
		   return;
	   }
	   for (int i=0; i<users.size(); i++) {
		 	if (!valid_users_v.contains((String)((HashMap)users.get(i)).get("uid")))	{ 
		 		users.remove(i--);
		 	} 
	   }
	}
}
