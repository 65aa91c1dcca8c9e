/*
 * Serves the page that assigns users to a metric group and removes them from it. producePageData
 * lists available users, optionally filtered by a name pattern, and assigned users, each paged by
 * its own ScrollHelper. Rows with no local first name are filled from the external directory.
 * Checkbox choices are kept in session data across pages through put_in_hash and getflag. On
 * submit, validateFormData records the final choices, clears removals listed in rem_ids when
 * rem_flag is 1, and checks each user marked for removal for dependencies; only when none has any
 * does it hand the request to Writeuserstogroups, otherwise it raises the dependency popup flag.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.ExternalUser;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Handle assign/remove user to/from metric group operations
 */
public class Manageuserstogroups extends BaseFormProcessor {
	/**
	 * The connection and JDBC objects are instance fields shared by producePageData and
	 * check_depend, and check_depend reuses availableStmt and availableRs, so the two must not run
	 * interleaved on one instance.
	 */
	Connection connection;
	ResultSet availableRs = null;
	ResultSet assignedRs = null;
	PreparedStatement availableStmt = null;
	PreparedStatement assignedStmt = null;
	/**
	 * scrollerl pages the available-user list and scrolleru the assigned-user list; each decides,
	 * row by row through next(), which rows fall on the current page.
	 */
	private ScrollHelper scrolleru, scrollerl;
	
	final static String CLASS_ID = "Manageuserstogroups";

	public Manageuserstogroups() {
		super();
		setUseWrapper(true);
		scrolleru = new ScrollHelper(4, 5, "u");
		scrollerl = new ScrollHelper(4, 5, "l");
	}

	final static Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_METRICS,};

	protected Object[] getAllowences() {
		return ALLOWED_RESPS;
	}

	protected String getNoParametersPage() {
		return "Connectionerror";
	}

		/**
		 * Builds the page model in session data: two queries, two paged row lists with checkbox
		 * state, the current date fields and the scrollbar links.
		 */
		HashMap producePageData(){
			scrolleru.setPage(req);
			scrollerl.setPage(req);
			String[] name2m = getStringParameterValues("search_namem");
			// name22m is a separate one-element copy, so replacing an empty search with "%%" below
			// leaves name2m alone; name2m's original value is what gets stored as search_namem and
			// put back into the scroll links.
			String[] name22m = {""};
			if (name2m != null)
				name22m[0] = name2m[0];
			else
				name22m = null;
			setDarkRowColor(false);
			HashMap resultss = getSessionData();
			// Unless the initial parameter equals "initial", the session map keeps earlier values,
			// including the ref checkbox states gathered on previous pages; the initial request
			// starts from an empty map.
			if ("initial".equals(getStringParameterValue("initial"))) {
				resultss.clear();
			}
			resultss.put("MTR_MNG", "_on");
			resultss.put("pop_flag", "0");
			resultss.put("knumber", "0");
			resultss.put("helppage", "Assign_Users.htm");
			resultss.put(".subbutton", "");
			String user_id = getSession().getValue("userid").toString();
			resultss.put("x_updated_by", user_id);
			resultss.put("x_created_by", user_id);
			// Parsing and reprinting normalizes the group id; a non-numeric x_metric_group_id
			// throws NumberFormatException here, before the try block, so no query runs.
			resultss.put("grp_id", new Integer(getStringParameterValue("x_metric_group_id")).toString());
			resultss.put("ent_id", getSession().getValue("enterpriseid").toString());
			resultss.put("x_metric_group_name", getStringParameterValue("x_metric_group_name"));
			resultss.put("ent_name", getSession().getValue("enterprisename").toString());
			resultss.put("search_name", getStringParameterValue("search_name"));
			resultss.put("page", getStringParameterValue("pagef"));
			try {
				connection = getDefaultConnection(CLASS_ID, false);
				ExternalUser externalUser = (ExternalUser) getSession().getValue("ldapuid");
	
				int initnuma = 0;
				int finalnuma = 0;
				String querya = null;
				String searchPattern = null;
				if (name22m != null) {
					if ("".equals(name22m[0])){
						name22m[0]="%%";
							}
					// In the typed search, * becomes the SQL LIKE wildcard and + a space, e.g.
					// "jo*+sm*" becomes "jo% sm%"; upper() on both sides makes the match
					// case-insensitive.
					searchPattern = name22m[0].replace('*','%').replace('+',' ');
					querya = new StringBuffer().append("select USER_ID, USER_NAME, first_NAME, last_name from ").append("si_metgrp_avail_users_v where upper(user_name) like upper(?) and ").append("ENTERPRISE_ID=? and ").append("METRIC_GROUP_ID=?").toString();
					resultss.put("search_namem", name2m[0].replace('*','%').replace('+',' '));
					resultss.put(":search_namem", name2m[0].replace('*','%').replace('+',' '));
				} else {
					querya = "select USER_ID, USER_NAME, first_NAME, last_name from si_metgrp_avail_users_v where ENTERPRISE_ID=? and METRIC_GROUP_ID=?";
				}
				availableStmt = connection.prepareStatement(querya);
				// Bind positions shift with the filter: with a pattern they are 1 pattern, 2
				// enterprise, 3 group; without one, 1 enterprise, 2 group.
				int paramIndex = 1;
				if (searchPattern != null)
					availableStmt.setString(paramIndex++, searchPattern);
				availableStmt.setString(paramIndex++,getSession().getValue("enterpriseid").toString());
				availableStmt.setInt(paramIndex, Integer.parseInt(getStringParameterValue("x_metric_group_id")));
				availableRs = availableStmt.executeQuery();
				// Here the group is placeholder 1 and the enterprise placeholder 2, the reverse of
				// the order in the available query.
				assignedStmt = connection.prepareStatement("select USER_ID, USER_NAME, LAST_NAME, FIRST_NAME from si_metric_group_users_active_v where METRIC_GROUP_ID=? and ENTERPRISE_ID=?");
				assignedStmt.setString(2,getSession().getValue("enterpriseid").toString());
				assignedStmt.setInt(1, Integer.parseInt(getStringParameterValue("x_metric_group_id")));
				assignedRs = assignedStmt.executeQuery();
				int num = 0;
				int firstRowSeen = 0;
				Vector arrlista = new Vector();
				// Checkbox states posted from the page just left are merged into the session map
				// before any rows are built, so getflag can mark them checked.
				put_in_hash(resultss, "a");
				put_in_hash(resultss, "r");
				// num counts every row of the result, shown or not, so checkbox names like
				// checknamea7 and the initnuma/finalnuma range refer to positions in the full
				// list. Example: with 12 rows and a page covering rows 6 to 10, initnuma is 6,
				// finalnuma 10 and refmaxa 12.
				while (availableRs.next()) {
					num++;
	
					if (availableRs.getString("first_name") != null) {
						if (scrollerl.next()) {
							if (firstRowSeen == 0) {
								initnuma = num;
								firstRowSeen = 1;
							}
							HashMap hm1 = new HashMap();
							hm1.put("checkname", new StringBuffer().append("checknamea").append(new Integer(num).toString()).toString());
							// For local users checkvalue is the user id reprinted through Integer;
							// a non-integer id throws, and the listing stops with err_alert.
							hm1.put("checkvalue", new Integer(availableRs.getString("user_id")).toString());
							hm1.put("checkflag", getflag(resultss, "a", num));
							hm1.put("aname", availableRs.getString("user_name"));
							hm1.put("afname", availableRs.getString("first_name"));
							hm1.put("alname", availableRs.getString("last_name"));
	
							triggerRowColor(hm1);
							arrlista.add(hm1);
							finalnuma = num;
	
						}
	
					}
					 else {
						// users without a local first name are looked up in the external directory
						if (externalUser != null && externalUser.isRunning()) {
							// Only the first directory match is used, with employeenumber as the
							// checkbox value and uid, givenname and sn as the displayed names. If
							// the lookup finds nothing, scrollerl.next() has still been called for
							// the row but nothing is added, so the page can show fewer rows.
							List ldapuserlist = externalUser.searchUser(availableRs.getString("user_name"),getSession().getValue("enterprisename").toString());
							if (scrollerl.next()) {
								if (firstRowSeen == 0) {
									initnuma = num;
									firstRowSeen = 1;
								}
								if (ldapuserlist != null && ldapuserlist.size() > 0) {
									HashMap hm1 = new HashMap();
									HashMap ldaphash = (HashMap) ldapuserlist.get(0);
									hm1.put("checkname", new StringBuffer().append("checknamea").append(num).toString());
									hm1.put("checkvalue", ldaphash.get("employeenumber"));
									hm1.put("checkflag", getflag(resultss, "a", num));
									hm1.put("aname", ldaphash.get("uid"));
									hm1.put("afname", ldaphash.get("givenname"));
									hm1.put("alname", ldaphash.get("sn"));
									hm1.put("checkflag", getflag(resultss, "a", num));
	
									triggerRowColor(hm1);
									arrlista.add(hm1);
									finalnuma = num;
								}  
	
							}
						} 
					}
	
				} //end of available while
	
				// initnuma and finalnuma are the parameter names put_in_hash reads back for list
				// "a"; refmaxa records the full row count.
				resultss.put("initnuma", new Integer(initnuma).toString());
				resultss.put("finalnuma", new Integer(finalnuma).toString());
				resultss.put("refmaxa", new Integer(num).toString());
	
				HashMap[] structarray1 = new HashMap[arrlista.size()];
				arrlista.copyInto(structarray1);
				resultss.put("available_metrics", structarray1);
				resultss.put("numbera", new Integer(num).toString());
	
				Vector arrlistr = new Vector();
	
				int num1 = 0;
				int initnumr = 0;
				int finalnumr = 0;
				int flag2r = 0;
	
				setDarkRowColor(false);
	
				HashMap hm2;
	
				// The assigned list follows the same scheme with prefix r and scrolleru; ind
				// carries the row number, and refmaxr is the upper bound check_and_put later loops
				// to.
				while (assignedRs.next()) {
					num1 = num1 + 1;
					if (assignedRs.getString("first_name") != null) {
	
						if (scrolleru.next()) {
							if (flag2r == 0) {
								initnumr = num1;
								flag2r = 1;
							}
	
							hm2 = new HashMap();
							hm2.put("checkname", new StringBuffer().append("checknamer").append(new Integer(num1).toString()).toString());
							hm2.put("checkvalue", new Integer(assignedRs.getString("user_id")).toString());
							hm2.put("sname", assignedRs.getString("user_name"));
							hm2.put("ind", new StringBuffer().append("").append(new Integer(num1).toString()).toString());
							hm2.put("checkflag", getflag(resultss, "r", num1));
							hm2.put("sfname", assignedRs.getString("first_name"));
							hm2.put("slname", assignedRs.getString("last_name"));
							triggerRowColor(hm2);
							arrlistr.add(hm2);
							finalnumr = num1;
						}
					} else {
						if (externalUser != null && externalUser.isRunning()) {
	
							List ldapuserlist1 = externalUser.searchUser(assignedRs.getString("user_name"), getSession().getValue("enterprisename").toString());
							if (scrolleru.next()) {
								if (flag2r == 0) {
									initnumr = num1;
									flag2r = 1;
								}
	
								if (ldapuserlist1 != null && ldapuserlist1.size() > 0) {
									HashMap hm1 = new HashMap();
									HashMap ldaphash1 = (HashMap) ldapuserlist1.get(0);
									hm1.put("checkname", new StringBuffer().append("checknamer").append(num1).toString());
									hm1.put("ind", new StringBuffer().append("").append(num1).toString());
									hm1.put("checkvalue", ldaphash1.get("employeenumber"));
									hm1.put("sname", ldaphash1.get("uid"));
									hm1.put("sfname", ldaphash1.get("givenname"));
									hm1.put("slname", ldaphash1.get("sn"));
									hm1.put("checkflag", getflag(resultss, "r", num1));
									finalnumr = num1;
									triggerRowColor(hm1);
									arrlistr.add(hm1);
	
								} 
	
							}
						}
					}
				}
				resultss.put("initnumr", new Integer(initnumr).toString());
				resultss.put("finalnumr", new Integer(finalnumr).toString());
				resultss.put("refmaxr", new Integer(num1).toString());
				HashMap[] structarray = new HashMap[arrlistr.size()];
				arrlistr.copyInto(structarray);
				resultss.put("assigned_metrics", structarray);
				// check_change_list refers to the same array as assigned_metrics.
				resultss.put("check_change_list", structarray);
				resultss.put("numberr", new Integer(num1).toString());
				applyDate(connection, resultss);
			} catch (SQLException e) {
				resultss.put("err_alert", e);
			} catch (Exception nuke) {
				resultss.put("err_alert", nuke);
			} finally {
				SQLHelper.closeResultSet(availableRs);
				SQLHelper.closeResultSet(assignedRs);
				SQLHelper.closeStatement(availableStmt);
				SQLHelper.closeStatement(assignedStmt);
	
				returnConnection(connection);
			}
			// Runs after the connection is returned, since it only builds links from request
			// parameters.
			applyScrollers(resultss, name2m);
			return resultss;
		}
	
		/**
		 * Builds the query string appended to the paging links, so changing page keeps the group
		 * id, group name, outer search and member search. The member search turns % back into *
		 * before URL encoding; "jo%" goes out as "jo*" and becomes "jo%" again through the replace
		 * in producePageData.
		 */
		void applyScrollers(HashMap resultss, String[] name2m) {
			String scrollbarparams = null;
			scrollbarparams = new StringBuffer().append("&x_metric_group_id=").append(getStringParameterValue("x_metric_group_id")).append("&search_name=").append(getStringParameterValue("search_name")).append("&x_metric_group_name=").append(HttpUtils.urlEncode(getStringParameterValue("x_metric_group_name"))).toString();
			if (name2m != null) {
				scrollbarparams = new StringBuffer().append(scrollbarparams).append("&search_namem=").append(HttpUtils.urlEncode(name2m[0].replace('%','*'))).toString();
			}
			scrolleru.apply(resultss, scrollbarparams, new ScrollHelper[]{scrollerl});
			scrollerl.apply(resultss, scrollbarparams, new ScrollHelper[]{scrolleru});
	
		}
	
		/**
		 * Calls Si_common_sv.get_current_date_time and stores its parts as x_start_date0 to
		 * x_start_date4 and x_start_dateampm. Each of the nine positions is bound with a typed
		 * value and registered as output. Position 8 is a status, zero meaning success; otherwise
		 * position 9 holds the message put into err_alert.
		 */
		void applyDate(Connection connection, HashMap h1) throws SQLException {
			CallableStatement csmt = null;
			try {
				csmt = connection.prepareCall("call Si_common_sv.get_current_date_time(?,?,?,?,?,?,?,?,?)");
				csmt.setTimestamp(1, new Timestamp(0));
				csmt.registerOutParameter(1, Types.TIMESTAMP);
				csmt.setInt(2, 0);
				csmt.registerOutParameter(2, Types.INTEGER);
				csmt.setInt(3, 0);
				csmt.registerOutParameter(3, Types.INTEGER);
				csmt.setInt(4, 0);
				csmt.registerOutParameter(4, Types.INTEGER);
				csmt.setInt(5, 0);
				csmt.registerOutParameter(5, Types.INTEGER);
				csmt.setInt(6, 0);
				csmt.registerOutParameter(6, Types.INTEGER);
				csmt.setString(7, "");
				csmt.registerOutParameter(7, Types.VARCHAR);
				csmt.setInt(8, 0);
				csmt.registerOutParameter(8, Types.INTEGER);
				csmt.setString(9, "");
				csmt.registerOutParameter(9, Types.VARCHAR);
				
				csmt.execute();
				if (csmt.getInt(8) == 0) {
	
					// Single-digit parts are zero-padded to two characters, e.g. month 7 becomes
					// "07" and minute 5 becomes "05"; longer values such as a four-digit year are
					// left as they are.
					String month = new Integer(csmt.getInt(2)).toString();
					if (month.length() == 1)
						month = new StringBuffer().append("0").append(month).toString();
	
					String day = new Integer(csmt.getInt(3)).toString();
					if (day.length() == 1)
						day = new StringBuffer().append("0").append(day).toString();
	
					String year = new Integer(csmt.getInt(4)).toString();
					if (year.length() == 1)
						year = new StringBuffer().append("0").append(year).toString();
	
					String hour = new Integer(csmt.getInt(5)).toString();
					if (hour.length() == 1)
						hour = new StringBuffer().append("0").append(hour).toString();
	
					String min = new Integer(csmt.getInt(6)).toString();
					if (min.length() == 1)
						min = new StringBuffer().append("0").append(min).toString();
	
					String ampm = csmt.getString(7);
					h1.put("x_start_date0", month);
					h1.put("x_start_date1", day);
					h1.put("x_start_date2", year);
					h1.put("x_start_date3", hour);
					h1.put("x_start_date4", min);
					
					// Any value other than "AM" is stored as "PM".
					if (ampm.equals("AM"))
						h1.put("x_start_dateampm", "AM");
					else
						h1.put("x_start_dateampm", "PM");
	
				}
	
				else
					h1.put("err_alert", csmt.getString(9));
			} finally {
				SQLHelper.closeStatement(csmt);
			}
		}

	/**
	 * rem_ids holds a comma-separated list of assigned-row numbers, and each one's refr entry is
	 * set to null so that row counts as unchecked. Example: "2,5" clears refr2 and refr5. Without
	 * rem_ids the map is returned unchanged.
	 */
	HashMap clear_out(HashMap h1) {
		String[] rem_id = getStringParameterValues("rem_ids");
		if (rem_id == null)
			return h1;
		StringTokenizer st1 = new StringTokenizer(rem_id[0], ",");
		int knum = st1.countTokens();
		for (int i = 1; i <= knum; i++) {
			String rem_num = st1.nextToken();
			h1.put(new StringBuffer().append("refr").append(rem_num).toString(),null);
		}
		return h1;
	}

	/**
	 * Walks every assigned row number from 1 to refmaxr and, for each whose refr entry holds
	 * posted checkbox values, passes the first value to check_depend. Each dependent user adds an
	 * entry with a running kindex, its row index and its id to index_id_list, and knumber gets the
	 * count. Example: only row 3 checked and dependent gives one entry with kindex 0 and index 3,
	 * and knumber "1". Returns true only when no checked row has a dependency, which includes the
	 * case where none is checked.
	 */
	boolean check_and_put(HashMap h1) {
		boolean allRemovable = true;
		int kindex = 0;
		Vector arrlist = new Vector();
		for (int i = 1; i <= Integer.parseInt((String) h1.get("refmaxr")); i++) {
			String[] id;
			if (h1.get(new StringBuffer().append("refr").append(new Integer(i).toString()).toString()) != null) {
				id = (String[]) h1.get(new StringBuffer().append("refr").append(new Integer(i).toString()).toString());
			}

			else
				id = null;
			if (id != null)
				if (check_depend(id[0])) {
					allRemovable = false;
					HashMap h10 = new HashMap();
					h10.put("kindex", new Integer(kindex).toString());
					h10.put("index", new Integer(i).toString());
					h10.put("id", id[0]);
					arrlist.add(h10);
					kindex++;
				}
		}
		h1.put("knumber", new Integer(kindex).toString());
		HashMap[] structarray1 = new HashMap[arrlist.size()];
		arrlist.copyInto(structarray1);
		h1.put("index_id_list", structarray1);
		return allRemovable;
	}

	/**
	 * Returns true when SI_METRIC_GROUP_USER_METRIC2_V has any row for the user in the current
	 * group. Any failure is logged and also returns true, so a failed check blocks the write
	 * instead of letting the removal through.
	 */
	boolean check_depend(String userId) {
		boolean correct = false;
		try {
			connection = getDefaultConnection("Managemetricstogroups", false);
			String query = "select * from SI_METRIC_GROUP_USER_METRIC2_V where user_id=? and metric_group_id=?";
			availableStmt = connection.prepareStatement(query);
			availableStmt.setString(1, userId);
			availableStmt.setString(2, getStringParameterValue("x_metric_group_id"));
			availableRs = availableStmt.executeQuery();

			if (availableRs.next()) {
				correct = true;
			}

		} catch (Exception nuke) {
			Logger.error(CLASS_ID, "Dependency check failed:", nuke);
			correct = true;
		} finally {
			SQLHelper.closeResultSet(availableRs);
			SQLHelper.closeStatement(availableStmt);
		}
		returnConnection(connection);
		return correct;
	}

	HashMap put_in_hash(HashMap h, String ch) {
		return put_in_hash(h, ch, 0);

	}

	/**
	 * Copies checkbox state for list ch ("a" or "r") from the request into h, and changes nothing
	 * when no initnum<ch> parameter is present. For each i from initnum<ch> to finalnum<ch>,
	 * ref<ch><i> gets the posted values of checkname<ch><i>, or null when that box was not posted.
	 * Unchecking a box on the shown page therefore clears its state, while rows outside the range
	 * keep their earlier state. Example: initnuma 6, finalnuma 10 and only checknamea7 posted set
	 * refa7 and null refa6, refa8, refa9 and refa10. With popup 1 it also lists each posted box
	 * under check<ch>_box_list; otherwise that list is stored empty.
	 */
	HashMap put_in_hash(HashMap h, String ch, int popup) {
		String[] initNums = getStringParameterValues(new StringBuffer().append("initnum").append(ch).toString());
		if (initNums == null)
			return h;
		int initnum = Integer.parseInt(initNums[0]);
		int finalnum = Integer.parseInt((getStringParameterValues(new StringBuffer().append("finalnum").append(ch).toString()))[0]);
		Vector arrlist = new Vector();

		for (int i = initnum; i <= finalnum; i++) {

			if (getStringParameterValues(new StringBuffer().append("checkname").append(ch).append(i).toString()) != null) {

				if (popup == 1) {
					HashMap h1 = new HashMap();
					h1.put("boxname", new StringBuffer().append("checkname").append(ch).append(i).toString());

					arrlist.add(h1);
				}
				h.put(new StringBuffer().append("ref").append(ch).append(i).toString(),getStringParameterValues(new StringBuffer().append("checkname").append(ch).append(i).toString()));
			}
			
			else
				h.put(new StringBuffer().append("ref").append(ch).append(i).toString(),null);
		}
		HashMap[] structarray1 = new HashMap[arrlist.size()];
		arrlist.copyInto(structarray1);
		h.put(new StringBuffer().append("check").append(ch).append("_box_list").toString(), structarray1);
		return h;
	}

	/**
	 * Returns "checked" when ref<str><j> holds a value, otherwise the empty string.
	 */
	String getflag(HashMap h, String str, int j) {
		if (h.get(new StringBuffer().append("ref").append(str).append(new Integer(j).toString()).toString()) != null) {

			return "checked";
		} else
			return "";
	}


	/**
	 * Returns null only when Writeuserstogroups finishes with no error result, or at once, without
	 * writing, when the session has no refmaxr; otherwise it returns the session map for
	 * redisplay.
	 */
	@Override
	HashMap validateFormData() {
		HashMap resultss = getSessionData();
		String errso = null;
		String err = null;
		int sv = 0;

		Logger.debug(CLASS_ID, "Validating page data", null);
		if (resultss.get("refmaxr") == null)
			return null;
		// popup 1 also fills checka_box_list and checkr_box_list with the boxes posted for this
		// page.
		resultss = put_in_hash(resultss, "a", 1);
		resultss = put_in_hash(resultss, "r", 1);

		if (getStringParameterValue("rem_flag").equals("1"))
			resultss = clear_out(resultss);

		// Writeuserstogroups runs only when no user marked for removal has dependencies, and it
		// works on the same request and response.
		if (check_and_put(resultss)) {
			Writeuserstogroups cs = new Writeuserstogroups(this.getClass().getName());
			try {
				cs.serve(req,resp, servlet);
				err = cs.getresult();
				if (err == null)
					sv = 1;

			} catch (Exception nuke) {
				Logger.error(CLASS_ID,"Hashstuff6:",nuke);

			}

			if (sv == 1)
				return null;

			else {
				errso = err;

				resultss.put("err_alert", new StringBuffer().append("Error:").append(errso).toString());
				resultss.put(".subbutton", "");
				return resultss;
			}

		} else {
			// Dependencies were found: pop_flag 1 and a hidden submit.x field in .subbutton go
			// back to the page with index_id_list and knumber from check_and_put.
			resultss.put("pop_flag", "1");
			resultss.put(".subbutton", "<input type=\"hidden\" name=\"submit.x\" value=\"submitdkasj\">");
			return resultss;
		}
		
	}
	@Override
	String getTemplateName() {
		return "metricmgr_assign_users_to_group_template.htm";
	}

	@Override
	String getSubmitPage() {
		// Submit and cancel both return to Managemetricgroups with the search name URL-encoded and
		// the page parameter passed through.
		return new StringBuffer().append("Managemetricgroups?search_name=").append(HttpUtils.urlEncode(getStringParameterValue("search_name"))).append("&page=").append(getStringParameterValue("page")).toString();
	}

	@Override
	String getCancelPage() {
		return new StringBuffer().append("Managemetricgroups?search_name=").append(HttpUtils.urlEncode(getStringParameterValue("search_name"))).append("&page=").append(getStringParameterValue("page")).toString();
	}

}
