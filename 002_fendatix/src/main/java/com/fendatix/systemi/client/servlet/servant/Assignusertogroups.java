/*
 * Drives a page that moves users into and out of one user group. producePageData builds two paged
 * lists: members of the group, and available users of the enterprise narrowed by an optional name
 * pattern. Each row's checkbox state comes from two Vectors of user ids kept in the session map:
 * deluser_v for ticked members and adduser_v for ticked available users. validateFormData first
 * merges the ticks submitted on the current page into those Vectors. On a paging or search action
 * it redraws the page. On "gosp" it runs the group stored procedure once per ticked id and commits
 * only if no call reported an error code.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.ExternalUser;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.StoredProcException;
import com.fendatix.util.HttpUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class Assignusertogroups extends BaseFormProcessor {

 	private static final String CLASS_ID = "Assignusertogroups";

	/**
	 * Stored procedure called with nine placeholders, once per user being removed or added.
	 */
	private static final String UPDATE_USER = "SI_USER_SV.process_user_grp_users";

    /**
     * scrolleru pages the assigned-members list and scrollerl the available-users list; their page
     * numbers are mirrored in the data as x_pageu and x_pagel.
     */
    private ScrollHelper scrolleru;
	private ScrollHelper scrollerl;

    private static final int IN = 0;
	private static final int OUT = 1;
	private static final int INOUT = 2;
	/**
	 * Pairs a JDBC type with one of the IN/OUT/INOUT codes for each of the nine procedure
	 * arguments, in the order validateFormData binds them; si_relationships gives the matching
	 * names.
	 */
	private int[][] si_relationship_types = {
										{ Types.VARCHAR, IN },   // x_mode
										{ Types.INTEGER, IN },   // x_user_group_id
										{ Types.INTEGER, IN },   // x_user_id
										{ Types.INTEGER, IN },   // x_created_by
										{ Types.INTEGER, IN },   // x_last_updated_by
										{ Types.VARCHAR, IN },   // x_comments
										{ Types.VARCHAR, IN },   // x_xml
										{ Types.INTEGER, INOUT },   // x_error_code
										{ Types.VARCHAR, INOUT }   // x_error_message
									};
	private String[] si_relationships = { "x_mode",
										"x_user_group_id",
										"x_user_id",
										"x_created_by",
										"x_last_updated_by",
										"x_comments",
										"x_xml",
										"x_error_code",
										"x_error_message"
										};

	/**
	 * The only entry handed back by getAllowences.
	 */
	static final Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_USERS };

	protected Object[] getAllowences() {
		return ALLOWED_RESPS;
	}

	public Assignusertogroups() {
		setUseWrapper(true);
        scrolleru = new ScrollHelper(4, 5, "u");
        scrollerl = new ScrollHelper(4, 5, "l");
	}


    /**
     * Builds the page from the session map, so checkbox Vectors and page numbers stored here are
     * what validateFormData later reads and updates.
     */
    HashMap producePageData() {
        Logger.debug(CLASS_ID, "Produce page data", null);

		HashMap data = getSessionData();

		Connection connection = null;

		PreparedStatement stmt_v = null;
		PreparedStatement stmt_g = null;
		ResultSet rs_v = null;
		ResultSet rs_g = null;

		String search_name = "";
		// The search box value is echoed back into the data, and is set to an empty string when it
		// is absent, so the template always has the key.
		if (getStringParameterValue("search_name1") != null){
			search_name = getStringParameterValue("search_name1");
			data.put("search_name1", search_name);
		}else{
			data.put("search_name1", "");
		}

		data.put("USR_MNG", "_on");
        data.put("helppage", "Assign_Users_to_User_Group.htm");

		String user_id = this.getSession().getValue("userid").toString();
        int enterprise_id = ((Integer) this.getSession().getValue("enterpriseid")).intValue();

		//set the cretaed_by, updated_by
        data.put("x_updated_by", user_id);
        data.put("x_created_by", user_id);

        data.put("grp_id", getStringParameterValue("x_user_group_id"));

		data.put("search_name", getStringParameterValue("search_name"));
        data.put("page", getStringParameterValue("page"));
        data.put("execute_action", "search");

		/**
		 * Here is scroll bar logic
		 */
		String x_pageu = "";
		String x_pagel = "";
		if ( getStringParameterValue("x_pageu") != null){
			x_pageu = getStringParameterValue("x_pageu");
		}

		if ( getStringParameterValue("x_pagel") != null){
			x_pagel = getStringParameterValue("x_pagel");
		}

		//scrool bar action
		String execute_action = "";
		if (getStringParameterValue("execute_action") != null){
			execute_action = getStringParameterValue("execute_action");
		}

		// A search keeps the member list on its stored page but sends the available list back to
		// page 1, because the filter changes that list.
		if (execute_action.equals("search")){
			Logger.debug(CLASS_ID, " seach...", null);
			if ( data.containsKey("x_pageu")&&data.containsKey("x_pagel") ){
				int pageu = Integer.parseInt((String)data.get("x_pageu"));
				int pagel = Integer.parseInt((String)data.get("x_pagel"));

				scrolleru.setPage(pageu);
				scrollerl.setPage(1);

			}else{
				data.put("x_pageu", "1");
				data.put("x_pagel", "1");
			}

		}else{
			// Neither page parameter present means a fresh entry: both scrollers take their page
			// from the request, and the selection Vectors are created unless both already exist.
			if (x_pageu.equals("")&&x_pagel.equals("")){
				Logger.debug(CLASS_ID, " pageu pagel is null", null);

				scrolleru.setPage(req);
				scrollerl.setPage(req);

				data.put("x_pageu", "1");
				data.put("x_pagel", "1");

				//create the delete user and create
				if (! (data.containsKey("deluser_v")&&data.containsKey("adduser_v")) ){
					Vector deluser_v = new Vector();
					Vector adduser_v = new Vector();

					data.put("deluser_v", deluser_v);
					data.put("adduser_v",adduser_v);
				}

			}else{
				//pagu action
				if (!x_pageu.equals("")){
					data.put("x_pageu", this.getStringParameterValue("x_pageu") );
					int pageu = Integer.parseInt(this.getStringParameterValue("x_pageu"));
					int pagel = Integer.parseInt((String)data.get("x_pagel"));

					Logger.debug(CLASS_ID, " pageu is="+pageu+" pagel is="+pagel, null);

					scrolleru.setPage(pageu);
					scrollerl.setPage(pagel);

				}else{ //pagel action

					data.put("x_pagel", this.getStringParameterValue("x_pagel") );
					int pageu = Integer.parseInt((String)data.get("x_pageu"));
					int pagel = Integer.parseInt(this.getStringParameterValue("x_pagel"));

					Logger.debug(CLASS_ID, " pageu is="+pageu+" pagel is="+pagel, null);

					scrolleru.setPage(pageu);
					scrollerl.setPage(pagel);

				}
			}

		}

		Vector deluser_v = (Vector)data.get("deluser_v");
		Vector adduser_v = (Vector)data.get("adduser_v");

		try{
			// The connection is only read from here and is released in the finally block.
			connection = this.getDefaultConnection(CLASS_ID, false);

			// May be null; member rows that need a directory lookup are then dropped, and
			// available rows of that kind are skipped.
			ExternalUser external_user = (ExternalUser)this.getSession().getValue("ldapuid");

			getusergroupname(connection, getStringParameterValue("x_user_group_id"), data);

			List users = null;

			//available users
			String sql_v = null;
			// The pattern is used as typed: LIKE only widens the match if the user supplies % or
			// _. Example: "ab%" matches "ABC", but "ab" matches only a name equal to it, ignoring
			// case.
			if (!search_name.equals("")){
				sql_v = "select * from SI_USER_GROUP_USERS_AVAIL_V where enterprise_id = ?"
					+" and upper(user_name) like upper(?)";
				data.put("search_name1", search_name);
			}else{
				sql_v = "select * from SI_USER_GROUP_USERS_AVAIL_V where enterprise_id = ?";
			}

			stmt_v = connection.prepareStatement(sql_v);
			stmt_v.setInt(1, enterprise_id);
			if (!search_name.equals("")){
				stmt_v.setString(2, search_name);
			}
			rs_v = stmt_v.executeQuery();

			String sql_g = "select * from SI_USER_GROUP_USERS_V where user_group_id = ?";
			stmt_g = connection.prepareStatement( sql_g );
			stmt_g.setString(1, getStringParameterValue("x_user_group_id"));
			rs_g = stmt_g.executeQuery();

			ArrayList assign_user_groups = new ArrayList();
			while( rs_g.next() ){

				//local loging users
				if (rs_g.getString("first_name") != null){
					//scrollbar limit
					if ( scrolleru.next() ){
						HashMap temp = new HashMap();
						temp.put("sname", rs_g.getString("user_name"));
						temp.put("sfname",rs_g.getString("first_name"));
						temp.put("slname",rs_g.getString("last_name"));
						//checkbox on and off
						if ( deluser_v.contains(rs_g.getInt("user_id")+"")){
							temp.put("assign_user_id_checkflag","checked");
						}else{
							temp.put("assign_user_id_checkflag","");
						}

						temp.put("assign_user_id",rs_g.getInt("user_id")+"");
						this.triggerRowColor(temp);
						assign_user_groups.add(temp);
					}

				}else{

					//scrollbar limit
					if ( scrolleru.next() ){
						int userId = rs_g.getInt("user_id");
						users = external_user == null ? null : external_user.searchUser(userId, getSession().getValue("enterprisename").toString());


						Logger.debug(CLASS_ID, "Looking for user id "+userId+" found "+
							(users!=null && users.size()>0), null);
							if (users!=null && users.size()>0){

								HashMap temp = new HashMap();
								// Only the first match is used; the directory keys uid, givenname
								// and sn fill the same slots as user_name, first_name and
								// last_name.
								HashMap y= (HashMap)users.get(0);

								temp.put("sname", y.get("uid"));
								temp.put("sfname",y.get("givenname"));
								temp.put("slname",y.get("sn"));
								//checkbox on and off
								if ( deluser_v.contains(userId+"")){
									temp.put("assign_user_id_checkflag","checked");
								}else{
									temp.put("assign_user_id_checkflag","");
								}

								temp.put("assign_user_id",userId+"");
								this.triggerRowColor(temp);
								assign_user_groups.add(temp);
							}//end of if
					}//end of if

				}//end of else
			}//end while
			data.put("assigned_user_groups", assign_user_groups);

			// Applied only after the loop, once the scroller has seen every row.
			scrolleru.apply( data, null );

			// Resets the row shading that triggerRowColor alternates, so the second list starts
			// fresh.
			this.setDarkRowColor( false );
			//available users
			ArrayList available_users = new ArrayList();
			while( rs_v.next() ){

				//local login
				if (rs_v.getString("first_name") != null){
					if ( scrollerl.next() ){
						HashMap temp = new HashMap();
						temp.put("aname", rs_v.getString("user_name"));
						temp.put("afname", rs_v.getString("first_name"));
						temp.put("alname", rs_v.getString("last_name"));
						//checkbox action
						if ( adduser_v.contains(rs_v.getInt("user_id")+"")){
							temp.put("available_user_id_checkflag","checked");
						}else{
							temp.put("available_user_id_checkflag","");
						}

						temp.put("available_user_id", rs_v.getInt("user_id")+"");
						this.triggerRowColor(temp);
						available_users.add(temp);
					}

				}else{ // ldap login
					// Directory rows are looked up by user_name before the page check, so each one
					// queries the directory even when it falls off the current page. When no
					// directory is running, such rows never reach scrollerl.next() and are left
					// out of the paging.
					if (external_user != null && external_user.isRunning()){
						//get the user id from the user name

						users = external_user.searchUser(rs_v.getString("user_name"), getSession().getValue("enterprisename").toString());

						if ( scrollerl.next() ) {
							if (users!=null&&users.size()>0){
								HashMap temp = new HashMap();
								HashMap y= (HashMap)users.get(0);

								Logger.debug(CLASS_ID,"Adding user id "+y.get( "employeenumber" )+" to available list", null);
								temp.put("aname", y.get("uid"));
								temp.put("afname", y.get("givenname"));
								temp.put("alname", y.get("sn"));
								//checkbox action
								if ( adduser_v.contains(y.get("employeenumber")+"")){
									temp.put("available_user_id_checkflag","checked");
								}else{
									temp.put("available_user_id_checkflag","");
								}

								temp.put("available_user_id", y.get("employeenumber")+"");
								this.triggerRowColor(temp);
								available_users.add(temp);
							}

						}
					}
				}

			}//end while
			data.put("available_users", available_users);
			scrollerl.apply( data, null );

		}catch (SQLException se){
			data.put("err_alert", getResource().getString("ERROR_ALERT"));
			Logger.error(CLASS_ID, " SQL exception : " + se.getMessage(), null);
			return data;

		} catch (Exception e) {
			data.put("err_alert", getResource().getString("ERROR_ALERT"));
			Logger.error(CLASS_ID, " exception : " + e.getMessage(), null);
			return data;

		} finally {

			SQLHelper.closeResultSet(rs_v);
            SQLHelper.closeResultSet(rs_g);
			SQLHelper.closeStatement(stmt_v);
			SQLHelper.closeStatement(stmt_g);
			returnConnection(connection);
		}

		return data;
	}

    /**
     * Returns null only after a commit. Every other path, including errors, a rollback and paging,
     * returns the session data.
     */
    HashMap validateFormData() {
        HashMap data = getSessionData();

		Connection connection = null;
		CallableStatement callstmt = null;

		boolean isSuccess = false;
		boolean hasFailed = false;

        Logger.debug(CLASS_ID, "Validate page data", null);

		String action = this.getStringParameterValue("execute_action");

		Vector deluser_v = (Vector)data.get("deluser_v");
		Vector adduser_v = (Vector)data.get("adduser_v");

		// Vectors are missing if the page was never built in this session; empty ones stand in so
		// the merge below works.
		if (deluser_v == null) deluser_v = new Vector();
		if (adduser_v == null) adduser_v = new Vector();

		// assign user
		String[] v = new String[0];
		// assign_user_id lists every member id shown on this page; a ticked checkbox arrives as a
		// parameter named after the id itself. Example: ids {"12","15"} with only "12" present
		// adds "12" to deluser_v and drops "15". Ids from other pages are left untouched.
		if (this.getStringParameterValues("assign_user_id") != null){
			v = this.getStringParameterValues("assign_user_id");
		}

		// available
		String[] g = new String[0];
		if (this.getStringParameterValues("available_user_id") != null){
			g = this.getStringParameterValues("available_user_id");
		}

		Logger.debug(CLASS_ID, " user in groups size in this page ="+v.length+" available users size in this page ="+g.length,
						null);

		//check the Vector in session
		for(int i=0; i<v.length; i++){

			//jump out from this page
			if (this.getStringParameterValue((v[i])) == null ){
				if ( deluser_v.contains(v[i]) ){
					Logger.debug(CLASS_ID, " vector deluser remove this one...", null);
					deluser_v.remove(v[i]);
				}
			}else{ //in this page
				if ( !deluser_v.contains(v[i]) ){
					Logger.error(CLASS_ID, " vecotr deluser add this one", null);
					deluser_v.add(v[i]);
				}
			}
		}

		for(int i=0; i<g.length; i++){
			if (this.getStringParameterValue((g[i])) == null ){

				if ( adduser_v.contains(g[i]) ){
					adduser_v.remove(g[i]);
				}

			}else{
				if ( !adduser_v.contains(g[i]) ){
					adduser_v.add(g[i]);
				}

			}
		}

		// Put back so the merged selection survives paging.
		data.put("deluser_v", deluser_v);
		data.put("adduser_v", adduser_v);

		//check action
		if ( action == null ){
			data.put("err_alert", getResource().getString("ERROR_ALERT"));
				Logger.error(CLASS_ID, "action is null ",null);
				return data;

		}else{
			// These actions only redraw. producePageData's return value is not kept, so the
			// refresh depends on it writing into the same session map.
			if (action.equals("scrollerbaru")
				||action.equals("scrollerbarl")
				||action.equals("search")){
				producePageData();
				return data;

			}else{
				// Only "gosp" falls through to the database writes; any other action returns the
				// data unchanged.
				if (action.equals("gosp")){

				}else{

					return data;

				}
			}
		}

		// x_user_group_id must be a numeric string; it is parsed before the try block.
		int user_group_id = Integer.parseInt(getStringParameterValue("x_user_group_id"));
		Logger.debug(CLASS_ID, "user group id =" + user_group_id,null);

		int login_user_id = Integer.parseInt(this.getSession().getValue("userid").toString());
		Logger.debug(CLASS_ID, "login user id=" + login_user_id,null);

		String sql = "";

		try {
			connection = this.getDefaultConnection(CLASS_ID,false);

			Logger.debug(CLASS_ID, "deluser_v size ="+deluser_v.size(), null);
			Logger.debug(CLASS_ID, "adduser_v size ="+adduser_v.size(), null);

			// With nothing ticked, no call is made and hasFailed stays false, so the method still
			// commits and returns null.
			if (deluser_v.size()>0 || adduser_v.size()>0){

				// Group id, created_by, updated_by and the two null text arguments are bound once
				// and reused; only the mode (1) and user id (3) change per call. Arguments 8 and 9
				// are registered as outputs for the error code and message.
				sql = "call " + UPDATE_USER  +"(?,?,?,?,?,?,?,?,?)";
				callstmt = connection.prepareCall(sql);

				callstmt.setInt(2,user_group_id);
				callstmt.setInt(4, login_user_id);
				callstmt.setInt(5, login_user_id);
				callstmt.setNull(6, java.sql.Types.VARCHAR);
				callstmt.setNull(7, java.sql.Types.VARCHAR);

				callstmt.setInt(8, 0);
				callstmt.registerOutParameter(8, java.sql.Types.INTEGER);
				callstmt.setString(9, "");
				callstmt.registerOutParameter(9, java.sql.Types.VARCHAR);

				// process delete user first
				for(int i=0; i<deluser_v.size(); i++){
					callstmt.setString(1,"N"); //mode

					Logger.debug(CLASS_ID, " del user id="+deluser_v.get(i).toString(), null);
					callstmt.setInt(3,Integer.parseInt( deluser_v.get(i).toString() ));
					callstmt.execute();

					int error_code = callstmt.getInt(8);
					String error_message = callstmt.getString(9);

					// An error code of 0 means the procedure succeeded. The follow-up object-group
					// change is then attempted, but a StoredProcException from it is only logged
					// and does not count as a failure.
					if (error_code == 0){
						Logger.debug(CLASS_ID, " error code = "+error_code, null);
						try{
							UserObjectAdminHelper.deleteObjGrpsForUserInUsrGrp( connection, deluser_v.get(i).toString(),
																						(""+user_group_id), getSession().getValue("enterpriseid")+"" );

						}catch (StoredProcException spex) {
							Logger.error(CLASS_ID, "error while assigning objects to user in user group:"
												+ user_group_id + ", " + spex, null);
						}

						isSuccess = true;
					}else{
						isSuccess = false;
						hasFailed = true;
						// A later failure overwrites this message, so only the last error is
						// shown.
						data.put("err_alert", error_message);
					}
				}

				// add users
				for(int i=0; i<adduser_v.size(); i++){
					callstmt.setString(1,"Y"); //mode
					Logger.debug(CLASS_ID, " add user id="+adduser_v.get(i).toString(), null);
					callstmt.setInt(3,Integer.parseInt( adduser_v.get(i).toString() ));
					callstmt.execute();

					int error_code = callstmt.getInt(8);

					if (error_code == 0){
						Logger.debug(CLASS_ID, " error code = "+error_code, null);
						try{
							UserObjectAdminHelper.assignObjGrpsToUserInUsrGrp( connection, adduser_v.get(i).toString(),
																						(""+user_group_id), getSession().getValue("enterpriseid")+"" );

						}catch (StoredProcException spex) {
							Logger.error(CLASS_ID, "error while assigning objects to user in user group:"
										+ user_group_id + ", " + spex, null);
						}

						isSuccess = true;
					}else{
						isSuccess = false;
						hasFailed = true;
						String error_message = callstmt.getString(9);
						Logger.error(CLASS_ID, "stored procedure fail: "+error_message, null);
						data.put("err_alert", error_message);
					}
				}
			}
            // One failed call marks the whole batch failed, so every earlier successful call is
            // rolled back too.
            isSuccess = !hasFailed;
		} catch (SQLException se) {
			isSuccess = false;
			data.put("err_alert", getResource().getString("ERROR_ALERT"));
			Logger.error(CLASS_ID, " SQL exception : " + se.getMessage(), null);

		} catch (Exception e) {
			isSuccess = false;
			data.put("err_alert", getResource().getString("ERROR_ALERT"));
			Logger.error(CLASS_ID, " exception : " + e.getMessage(), null);

		} finally {
			try{

				// Commit or rollback covers every procedure call and object-group change made on
				// this connection.
				if (isSuccess){
					connection.commit();
					Logger.debug(CLASS_ID, "success to call all stored procedure", null);
					// Null is returned after a successful commit; the other paths leave the map
					// set.
					data = null;
				}else{
					connection.rollback();
					Logger.error(CLASS_ID, " roll back !", null);

				}

				if (callstmt != null) callstmt.close();
			}catch (SQLException e) {
				Logger.error(CLASS_ID, " sql exception: " + e.getMessage(), null);
			}catch (Exception e) {
				Logger.error(CLASS_ID, " error before commit or rollback! " + e.getMessage(), null);
			}finally {
				returnConnection(connection);
			}
		}

		return data;
    }

	String getTemplateName() {
		return "usergroup_assign_users_to_group_template.htm";
	}

	/**
	 * Returns to the group list, carrying the search text URL-encoded and the page number as
	 * received; getCancelPage builds the same URL.
	 */
	String getSubmitPage(){
        String search_name = this.getStringParameterValue("search_name");
        String page = this.getStringParameterValue("page");

		return "Manageusergroups?"+"search1="+HttpUtils.urlEncode(search_name)+"&page="+page;
	}

	String getCancelPage(){
        String search_name = this.getStringParameterValue("search_name");
        String page = this.getStringParameterValue("page");

		return "Manageusergroups?"+"search1="+HttpUtils.urlEncode(search_name)+"&page="+page;
	}

	/**
	 * Writes x_user_group_name into data, or sets err_alert when the id matches no row or the
	 * query fails. It closes only its own statement; the caller owns and releases the connection.
	 */
	void getusergroupname(Connection connection, String user_group_id, HashMap data){
		PreparedStatement stmt = null;
		ResultSet rs = null;

		String sql = " select user_group_name from si_user_groups where user_group_id = ?";

		try{
			stmt = connection.prepareStatement(sql);
			stmt.setString(1, user_group_id);
			rs = stmt.executeQuery();

			if (rs.next()){
				data.put("x_user_group_name", rs.getString("user_group_name"));
			}else{
				Logger.error(CLASS_ID, "There is no this user group id ", null);
				data.put("err_alert", getResource().getString("ERROR_ALERT"));
				return;
			}

		}catch (SQLException se){
			data.put("err_alert", getResource().getString("ERROR_ALERT"));
			Logger.error(CLASS_ID, " SQL exception : " + se.getMessage(), null);
			return;

		} catch (Exception e) {
			data.put("err_alert", getResource().getString("ERROR_ALERT"));
			Logger.error(CLASS_ID, " exception : " + e.getMessage(), null);
			return;

		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

	}

}
