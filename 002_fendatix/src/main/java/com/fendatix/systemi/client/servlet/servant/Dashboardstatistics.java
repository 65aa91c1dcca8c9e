/*
 * Lets a user pick which statistical plot lines appear on one dashboard presentation, and saves
 * that choice. producePageData reads the plot types from si_lookups and the saved rows from
 * si_presentation_statistics. It merges them into a list of row maps, built by addIntoList, and
 * stores that list in the session under the statlist key. validateFormData copies the submitted
 * fields back into those session rows through saveUserInput and checks each checked row. It then
 * deletes the saved rows and inserts one row per checked entry through a stored procedure, with a
 * single commit or rollback at the end. Form field suffix i is paired with list row i, so both
 * requests rely on the same list order.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import lombok.SneakyThrows;

public final class Dashboardstatistics extends BaseFormProcessor {

	/**
	 * Each key serves as a row-map key and, with the row position appended, as a request parameter
	 * name; for example, constantvalue0 is the constant of the first row.
	 */
	static final String HV_NAME = "name";
	static final String HV_CHECKBOX = "checkbox";
	static final String HV_STATLIST = "statlist";
	static final String HV_NEED_VALUE = "needvalue";
	static final String HV_NEED_LABEL = "needlabel";
	static final String HV_NEED_SUBGROUP_SIZE = "needsubgroupsize";

	static final String HV_NEED_LSL = "needlsl";
	static final String HV_NEED_USL = "needusl";
	static final String HV_LSL = "lsl";
	static final String HV_USL = "usl";
	static final String HV_SUBGROUP_SIZE = "subgroupsize";

	static final String HV_NUM = "num";
	static final String HV_STAT_COLOR = "statcolor";
	static final String HV_COLOR_BUTTON = "colorbutton";

	static final String HV_CONSTANT_VALUE = "constantvalue";
	static final String HV_CONSTANT_LABEL = "constantlabel";

	static final String HV_NUM_PARAMS = "numparams";
	static final String HV_TEST1 = "test1";
	static final String HV_TEST2 = "test2";
	static final String HV_TEST3 = "test3";

	static final String HV_NEED_LINE = "needline";

	/**
	 * Filled by producePageData with button_color_1.gif to button_color_40.gif; color number n
	 * uses index n-1, so colors must lie in 1..40.
	 */
	String [] legendImages = new String[40];

	public Dashboardstatistics() {
		setPopup(true);
	}

	HashMap producePageData() {
		// Results go into the session map itself, so the statlist built here is still there when
		// validateFormData and saveUserInput run.
		final HashMap result = getSessionData();
		result.put("erroralert", null);
		final int dashboardId = getIntParameterValue("dashboardid", -1, 0);
		final int presentId = getIntParameterValue("presentid", -1, 0);
		final int pid = getIntParameterValue("pid", -1, 0);
		result.put("dashboardid", dashboardId + "");
		result.put("presentid", presentId + "");
		result.put("pid", pid + "");
		Connection connection = null;
		try {
			connection = this.getDefaultConnection(CLASS_ID, true);
			// Refilled on every call; saveUserInput reads these names later.
			for(int i = 0; i < 40; i++)
				legendImages[i] = "button_color_" + new Integer(i + 1).toString() + ".gif";

			SQLHelper.executeQuery(connection,
			"SELECT SI_PRESENTATIONS.PRESENTATION_NAME "
			+ "FROM SI_PRESENTATIONS, SI_DASHBOARD_PRESENTATIONS "
			+ "WHERE SI_PRESENTATIONS.PRESENTATION_ID=SI_DASHBOARD_PRESENTATIONS.PRESENTATION_ID "
			+ "AND SI_DASHBOARD_PRESENTATIONS.DASHBOARD_ID=" + dashboardId
			+ " AND SI_DASHBOARD_PRESENTATIONS.PRESENTATION_POSITION=" + presentId,
			new ResultHandler() {
				@Override
				public void handle(final ResultSet set) throws SQLException {
					// Only the first matching row is used; with no match, pid 7 gives the name
					// "Current 7".
					if (set.next()) {
						result.put("presentname", set.getString(1));
					} else {
						result.put("presentname", "Current "+pid);
					}
				}
			});
			final ArrayList statListFromDB;
			statListFromDB = getStatListFromDB(connection, dashboardId,	pid+"");
			final HashMap lookupNameMap;
			// Maps each lookup code to its display meaning; each code becomes one row of the form.
			lookupNameMap = getLookupNameMap(connection, "STATISTICAL_PLOT", "", "LOOKUP_CODE ASC");
			// Row order follows the HashMap key-set iteration, and the loop below walks it from
			// last to first.
			final Iterator iterator = lookupNameMap.keySet().iterator();
			ArrayList statList = new ArrayList();
			boolean exist_measure_value = false;
			boolean exist = false;
			final ArrayList codes = new ArrayList();
			while(iterator.hasNext()) {
				codes.add(iterator.next().toString());
			}
			for(int i = codes.size() - 1; i >= 0; i--) {
				// all codes includes:
				// 1, 2, 3/ 4, 5, 6 (7, 8, 9)
				String code = codes.get(i).toString();
				String color = "";
				String constant = "";
				String label = "";
				String subgroupSize = "";
				String lowerSpecLimit = "";
				String upperSpecLimit = "";
				boolean set_defined = false;
				// A code can match several saved rows; each match becomes its own checked row, and
				// the test marks end up taken from the last match.
				for(int j = 0; j < statListFromDB.size(); j++) {
					HashMap map = (HashMap)statListFromDB.get(j);
					if(code.equals(map.get("LOOKUP_CODE").toString())) {
						if(code.equals("1"))
							exist_measure_value =	true;
						set_defined = true;
						color = map.get("COLOR").toString();
						constant = map.get("CONSTANT").toString();
						label = map.get("LABEL").toString();
						subgroupSize = map.get("SUBGROUP_SIZE").toString();
						lowerSpecLimit = map.get("LOWER_SPEC_LIMIT").toString();
						upperSpecLimit = map.get("UPPER_SPEC_LIMIT").toString();
						String test1 = map.get("TEST1").toString();
						String test2 = map.get("TEST2").toString();
						String test3 = map.get("TEST3").toString();
						// The three tests are offered whenever any saved row matches; the checked
						// marks reflect that row's stored Y values.
						result.put("test1", "Y");
						result.put("test2", "Y");
						result.put("test3", "Y");
						result.put("test1checked", "");
						result.put("test2checked", "");
						result.put("test3checked", "");
						if(test1.equalsIgnoreCase("Y"))
							result.put("test1checked", "checked");
						if(test2.equalsIgnoreCase("Y"))
							result.put("test2checked", "checked");
						if(test3.equalsIgnoreCase("Y"))
							result.put("test3checked", "checked");
						// Removing row j shifts the following rows down by one, so j is stepped
						// back to avoid skipping the row that moves into slot j.
						statListFromDB.remove(j);
						j--;
						addIntoList(statList, lookupNameMap, code, color, constant, label, subgroupSize, lowerSpecLimit, upperSpecLimit, true);
					}
				}
				if (!set_defined) {
					// A code with no saved row gets an unchecked row with empty fields and the
					// default color 17.
					addIntoList(statList, lookupNameMap, code, color, constant, label, subgroupSize, lowerSpecLimit, upperSpecLimit, false);
				}
				// once code 1 has been stored, add one extra unchecked entry for it
				if(exist_measure_value && !exist) {
					addIntoList(statList, lookupNameMap, "1", "", "", "", "", "", "", false);
					// exist_measure_value becomes true only when a saved row has code 1, and exist
					// limits the extra row to one even though the flag stays true for the
					// remaining codes.
					exist = true;
				}
			}
			result.put(HV_STATLIST, statList);
			// validateFormData reads this count to know how many indexed checkbox fields to look
			// at.
			result.put(HV_NUM_PARAMS, statList.size() + "");
			return result;
		} catch(Exception ex) {
			// On failure the session map is still returned, without a fresh statlist if the
			// failure came before it was stored.
			Logger.error(CLASS_ID, "exception: " + ex, ex);
		} finally {
			this.returnConnection(connection);
		}
		return result;
	}

	HashMap validateFormData() {
		final HashMap sessionData = this.getSessionData();
		// A produce submit rebuilds the list from the database and redisplays it without saving
		// anything.
		if ("produce".equals(this.getStringParameterValue("submit_flag"))) {
			this.producePageData();
			return sessionData;
		}
		final int dashboardId = getIntParameterValue("dashboardid", -1, 0);
		getIntParameterValue("presentid", -1, 0);
		final int pid = getIntParameterValue("pid", -1, 0);
		final int numParams = getIntParameterValue(HV_NUM_PARAMS, -1, 0);
		// Passed to the procedure as x_user_id.
		final String userId = this.getSession().getValue("userid").toString();

		// Runs before any check, so a redisplay after an error keeps what the user typed; it needs
		// the statlist that producePageData put in the session.
		saveUserInput(sessionData);
		int commit_flag = 0;
		Connection connection = null;
		CallableStatement statement = null;
		boolean delete_flag = true;
		boolean insert_flag = true;
		try {
			connection = this.getDefaultConnection(CLASS_ID, false);
			// Removes every saved plot row for this dashboard and presentation; the commit or
			// rollback in the finally block decides whether this removal is kept.
			delete_flag = SQLHelper.executeUpdate(connection,
			"DELETE FROM si_presentation_statistics  where DASHBOARD_ID = " + dashboardId +
			" and PRESENTATION_ID  = " + pid + " and LOOKUP_TYPE = 'STATISTICAL_PLOT'",
			false
			);
			// Holds the codes checked so far, so the combination check fails at the first row that
			// makes the set invalid.
			final Vector checkedValue = new Vector();
			for(int i = 0; i < numParams; i++) {

				String checkedValueStr = getStringParameterValue(HV_CHECKBOX + i, "", 0);
				Logger.debug(CLASS_ID, "checkedValue[]: " + checkedValueStr, null);
				// An empty checkbox field means the row is unchecked; a checked row carries its
				// lookup code.
				if(checkedValueStr != null && checkedValueStr.length() > 0) {
					String checkedV = checkedValueStr;
					checkedValue.addElement(checkedV);
					final String lookupType = "STATISTICAL_PLOT";

					String constant = getStringParameterValue(HV_CONSTANT_VALUE + i, "", 0);
					final String color = getStringParameterValue(HV_STAT_COLOR + i, "", 0);
					String label = getStringParameterValue(HV_CONSTANT_LABEL + i, "", 0);

					final String subgroupSize = getStringParameterValue(HV_SUBGROUP_SIZE + i, "", 0);
					final String lowerSpecLimit = getStringParameterValue(HV_LSL + i, "", 0);
					final String upperSpecLimit = getStringParameterValue(HV_USL + i, "", 0);

					Logger.debug(CLASS_ID, "code, constant, color," +
					" label: " + checkedV + ", " + constant + ", " + color + ", " + label + ", " +
					"subgroup size: " + subgroupSize, null);

					// test constant

					if(checkedV.equals("1")) {
						// Code 1 needs a numeric constant and a non-empty label.
						if(! Dashboardutil.isNumber(constant)) {
							sessionData.put("erroralert", getResource().getString("constant_not_number"));
							commit_flag = 0;
							// These early returns still pass through finally, which rolls back
							// because commit_flag is 0; they skip the save_error message, so the
							// more specific alert stays.
							return sessionData;
						} else if(label.length() == 0) {
							sessionData.put("erroralert", getResource().getString("label_empty"));
							commit_flag = 0;
							return sessionData;
						}
					}
					if(checkedV.equals("4") || checkedV.equals("5") || checkedV.equals("6") || checkedV.equals("9")) {
						if(! Dashboardutil.isNumber(subgroupSize)) {
							sessionData.put("erroralert", getResource().getString("subgroupsize_not_number"));
							commit_flag = 0;
							return sessionData;
						} else if(Integer.parseInt(subgroupSize) < 2 || Integer.parseInt(subgroupSize) > 9) {
							sessionData.put("erroralert", getResource().getString("subgroupsize_out_of_range"));
							commit_flag = 0;
							return sessionData;
						}
					}
					if(checkedV.equals("9")) {
						// Code 9 needs both spec limits to be numeric; no check compares the two
						// limits.
						if(!Dashboardutil.isNumber(lowerSpecLimit) || !Dashboardutil.isNumber(upperSpecLimit)) {
							sessionData.put("erroralert", getResource().getString("spec_limit_not_number"));
							commit_flag = 0;
							return sessionData;
						}
					}
					if(!this.isValidCombination(checkedValue)) {
						sessionData.put("erroralert", getResource().getString("not_valid_combination"));
						commit_flag = 0;
						return sessionData;
					}
					String t1 = "";
					String t2 = "";
					String t3 = "";
					// Test flags are sent only for codes 4 to 8; every other code stores empty
					// strings.
					if(checkedV.equals("4") || checkedV.equals("5") || checkedV.equals("6") || checkedV.equals("7") || checkedV.equals("8")) {
						t1 = getStringParameterValue(HV_TEST1, "", 0);
						t2 = getStringParameterValue(HV_TEST2, "", 0);
						t3 = getStringParameterValue(HV_TEST3, "", 0);
					}
					// The previous statement is closed before the next one is prepared, so only
					// one is open at a time; the last one is closed in finally.
					SQLHelper.closeStatement(statement);
					// The call text comes from the procedure name and the nineteen parameter
					// names; the positions set below follow the si_relationships order.
					statement = connection.prepareCall(Dashboardedit.prepareSQLQuery(si_relationships, PROCESS_CHART_STATISTICS));
					statement.setString(1, "INSERT");    // mode
					statement.setString(2, dashboardId + "");    // dashboard id
					statement.setString(3, pid + "");  // present id
					statement.setString(4, checkedV);    // lookup code
					statement.setString(5, lookupType);  // lookup type
					statement.setString(6, constant);    // constant
					statement.setString(7, subgroupSize);    // subgroup size
					statement.setString(8, color); // color
					statement.setString(9, lowerSpecLimit);  // lsl
					statement.setString(10, upperSpecLimit);  // usl
					statement.setString(11, label); // label
					statement.setString(12, t1); // test1
					statement.setString(13, t2); // test2
					statement.setString(14, t3); // test3
					statement.setString(15, userId); // user id
					// x_xml and x_comments are always sent empty.
					statement.setString(16, "");
					statement.setString(17, "");
					statement.registerOutParameter(18, java.sql.Types.NUMERIC);
					statement.registerOutParameter(19, java.sql.Types.NUMERIC);
					statement.execute();
					// A non-zero x_error_code stops the loop and forces a rollback; the message in
					// parameter 19 is registered but not read here.
					if(statement.getInt(18) != 0) {
						insert_flag = false;
						break;
					} else
						insert_flag = true;
				}
			}
			// With no checked rows, insert_flag stays true, so only the delete is committed and
			// the presentation is left with no saved plots.
			if (delete_flag && insert_flag)
				commit_flag = 1;
		} catch (Exception ex) {
			Logger.error(CLASS_ID, "exception: " + ex.toString(), null);
			commit_flag = 0;
		} finally {
			try {
				if (commit_flag != 0) {
					connection.commit();
					Logger.debug(CLASS_ID, "add statistics committed.", null);
				} else {
					connection.rollback();
					Logger.debug(CLASS_ID, "add statistics rollback.", null);
				}
			} catch (SQLException e) {
				Logger.error(CLASS_ID, "SQL exception at inserting commit/rollback :" + e, e);
			}
			SQLHelper.closeStatement(statement);
			this.returnConnection(connection);
		}
		if (commit_flag == 0) {
			sessionData.put("erroralert", getResource().getString("save_error"));
			return sessionData;
		}
		// Returns null on success and the session map with an alert on any failure.
		return null;
	}

	String getTemplateName() {
		return "dashboard_statistics.htmp";
	}

	String getSubmitPage() {
		return  "Saacsm" + "?" + "dashboardid" + "=" + getIntParameterValue("dashboardid", -1, 0) +
		"&" + "pid" + "=" + getIntParameterValue("pid", -1, 0);
	}

	String getCancelPage() {
		return this.getSubmitPage();
	}

	protected Object[] getAllowences() {
		return Dashnavig.ALLOWED_RESPS;
	}

	protected boolean needUniqueId() {
		return true;
	}

	/**
	 * Valid when at most one code from 4 to 9 is present and codes 1 to 3 are not mixed with it;
	 * {1,2,3} and {4} pass, while {1,4} and {4,5} fail.
	 */
	boolean isValidCombination(final Vector checkedValue) {
		boolean hasRelation = false;
		boolean hasBasic = false;
		int relationCount = 0;
		for(int i = 0; i < checkedValue.size(); i++) {
			String codeV = checkedValue.elementAt(i).toString();
			if(codeV.equals("1") || codeV.equals("2") || codeV.equals("3"))
				hasBasic = true;
			if(codeV.equals("4") || codeV.equals("5") || codeV.equals("6") || codeV.equals("7") || codeV.equals("8") || codeV.equals("9"))
			{
				hasRelation = true;
				relationCount += 1;
			}
		}
		if((!hasRelation || !hasBasic) && relationCount <= 1)
			return true;
		else
			return false;
	}

	/**
	 * Writes the submitted values into the session rows so the page can be redisplayed as entered;
	 * row i takes the fields that end in i.
	 */
	void saveUserInput(final HashMap sessionData) {
		String t1 = getStringParameterValue(HV_TEST1, "", 0);
		String t2 = getStringParameterValue(HV_TEST2, "", 0);
		String t3 = getStringParameterValue(HV_TEST3, "", 0);
		// A Y only adds a checked mark and never clears one, so earlier marks stay set.
		if(t1.equalsIgnoreCase("Y"))
			sessionData.put("test1checked", "checked");
		if(t2.equalsIgnoreCase("Y"))
			sessionData.put("test2checked", "checked");
		if(t3.equalsIgnoreCase("Y"))
			sessionData.put("test3checked", "checked");
		ArrayList statList = (ArrayList)sessionData.get(HV_STATLIST);

		for(int i = 0; i < statList.size(); i++) {
			HashMap statRow = (HashMap)statList.get(i);
			String subgroupSize = getStringParameterValue(HV_SUBGROUP_SIZE + i, "", 0);
			String constant = getStringParameterValue(HV_CONSTANT_VALUE + i, "", 0);
			String color = getStringParameterValue(HV_STAT_COLOR + i, "", 0);
			String label = getStringParameterValue(HV_CONSTANT_LABEL + i, "", 0);
			String checkbox = getStringParameterValue(HV_CHECKBOX + i, "", 0);
			String lowerSpecLimit = getStringParameterValue(HV_LSL + i, "", 0);
			String upperSpecLimit = getStringParameterValue(HV_USL + i, "", 0);
			// An empty color falls back to 17, which is button_color_17.gif; any value outside
			// 1..40 throws on the array index.
			int colorInt = 17;
			if(color != null && color.length() > 0) {
				colorInt = Integer.valueOf(color).intValue();
			}

			statRow.put(HV_COLOR_BUTTON, legendImages[colorInt - 1]);
			statRow.put(HV_STAT_COLOR, colorInt + "");
			// Only rows built with these nested maps are updated, and the maps are changed in
			// place.
			if(statRow.get(HV_NEED_LABEL) != null && statRow.get(HV_NEED_VALUE) != null) {
				HashMap valueMap = (HashMap)statRow.get(HV_NEED_VALUE);
				HashMap labelMap = (HashMap)statRow.get(HV_NEED_LABEL);

				valueMap.put(HV_CONSTANT_VALUE, constant);
				labelMap.put(HV_CONSTANT_LABEL, label);
				statRow.put(HV_NEED_LABEL, labelMap);
				statRow.put(HV_NEED_VALUE, valueMap);
			}
			if(statRow.get(HV_NEED_SUBGROUP_SIZE) != null) {
				HashMap sizeMap = (HashMap)statRow.get(HV_NEED_SUBGROUP_SIZE);
				sizeMap.put(HV_SUBGROUP_SIZE, subgroupSize);
				statRow.put(HV_NEED_SUBGROUP_SIZE, sizeMap);
			}
			if(statRow.get(HV_NEED_LSL) != null && statRow.get(HV_NEED_USL) != null) {
				HashMap lslMap = (HashMap)statRow.get(HV_NEED_LSL);
				HashMap uslMap = (HashMap)statRow.get(HV_NEED_USL);
				lslMap.put(HV_LSL, lowerSpecLimit);
				uslMap.put(HV_USL, upperSpecLimit);
				statRow.put(HV_NEED_LSL, lslMap);
				statRow.put(HV_NEED_USL, uslMap);
			}
			// The checked mark is only added here, so a row that was already checked stays
			// checked.
			if(checkbox != null && checkbox.length() > 0)
				statRow.put("checked", "checked");
			statList.set(i, statRow);
		}
		sessionData.put(HV_STATLIST, statList);
	}
	/**
	 * Builds one row map, marks which input sections it needs by nested maps or nulls, and appends
	 * it to statList.
	 */
	void addIntoList(final ArrayList statList, final HashMap lookupNameMap, final String code, final String color,
	String constant, String label, final String subgroupSize, final String lowerSpecLimit, final String upperSpecLimit, final boolean checked) {
		HashMap statParam = new HashMap();

		// The code must be a key in lookupNameMap, or toString on the null result throws.
		String lookupName = lookupNameMap.get(code).toString();
		final int listSize = statList.size();
		// The row's position becomes its index; the template field names use it, and the nested
		// maps repeat it.
		statParam.put(HV_NUM, listSize + "");
		statParam.put(HV_NAME, lookupName);

		int colorInt = 17;
		if(color != null && color.length() > 0) {
			colorInt = Integer.valueOf(color).intValue();
		}
		statParam.put(HV_COLOR_BUTTON, legendImages[colorInt - 1]);
		statParam.put(HV_STAT_COLOR, colorInt + "");
		statParam.put(HV_CHECKBOX, code + "");

		// Code 1 carries a constant value and a label.
		if(code.equals("1")) {
			HashMap constantValMap = new HashMap();
			HashMap constantLabelMap = new HashMap();

			constantValMap.put(HV_CONSTANT_VALUE, constant);
			constantValMap.put(HV_NUM, listSize + "");
			constantLabelMap.put(HV_CONSTANT_LABEL, label);
			constantLabelMap.put(HV_NUM, listSize + "");
			statParam.put(HV_NEED_LABEL, constantLabelMap);
			statParam.put(HV_NEED_VALUE, constantValMap);
		} else {
			// Other codes store explicit nulls so these sections are absent for them.
			statParam.put(HV_NEED_LABEL, null);
			statParam.put(HV_NEED_VALUE, null);
		}
		// Codes 4, 5, 6 and 9 carry a subgroup size, matching the range check in validateFormData.
		if(code.equals("4") || code.equals("5") || code.equals("6") || code.equals("9")) {
			HashMap sizeMap= new HashMap();
			sizeMap.put(HV_SUBGROUP_SIZE, subgroupSize);
			sizeMap.put(HV_NUM, listSize + "");
			statParam.put(HV_NEED_SUBGROUP_SIZE, sizeMap);
		} else {
			statParam.put(HV_NEED_SUBGROUP_SIZE, null);
		}
		// Only code 9 carries the lower and upper spec limits.
		if(code.equals("9")) {
			HashMap uslMap = new HashMap();
			HashMap lslMap = new HashMap();
			uslMap.put(HV_USL, upperSpecLimit);
			uslMap.put(HV_NUM, listSize + "");
			lslMap.put(HV_LSL, lowerSpecLimit);
			lslMap.put(HV_NUM, listSize + "");
			statParam.put(HV_NEED_LSL, lslMap);
			statParam.put(HV_NEED_USL, uslMap);
		} else {
			statParam.put(HV_NEED_LSL, null);
			statParam.put(HV_NEED_USL, null);
		}
		if(code.equals("3")) {
			// Code 3 gets an empty map as a marker; other rows have no needline key.
			statParam.put(HV_NEED_LINE, new HashMap());
		}
		if(checked)
			statParam.put("checked", "checked");
		statList.add(statParam);
	}

	/**
	 * Returns code-to-meaning pairs for one lookup type; an empty filter or orderBy is left out of
	 * the query.
	 */
	static HashMap getLookupNameMap(final Connection conn, final String lookupType, String filter, final String orderBy)
	{
		HashMap map = new HashMap();
		Statement statement = null;
		ResultSet rset = null;
		try {
			String sqlStr = ("select lookup_code, meaning"
					+ " from si_lookups"
					+ " where lookup_type = '"
					+ lookupType + "'");
			if (filter.length() > 0) {
				// The filter is added as a raw SQL condition after AND.
				sqlStr += (" AND " + filter);
			}
			if (orderBy.length() > 0) {
				sqlStr += (" ORDER BY " + orderBy);
			}
			Logger.debug(CLASS_ID, "getLookupNameMap sql: " + sqlStr, null);
			statement = conn.createStatement();
			rset = statement.executeQuery(sqlStr);
			while (rset.next()) {
				// If a code appears twice, the later row replaces the earlier one.
				map.put(rset.getString(1), rset.getString(2));
			}
		} catch (Exception ex) {
			// On error the map holds whatever rows were read before the failure, possibly none.
			Logger.error(CLASS_ID, "exception: " + ex, ex);
		} finally {
			SQLHelper.closeResultSet(rset);
			SQLHelper.closeStatement(statement);
		}
		return map;
	}

	/**
	 * Lombok rethrows any checked exception without a throws clause; each saved row becomes one
	 * map keyed by column name.
	 */
	@SneakyThrows
	public static ArrayList getStatListFromDB(final Connection conn, final int dashboardId, final String presentationId)
	{
		final ArrayList list =  new ArrayList();
		final String sqlStr = "select LOOKUP_CODE, COLOR, CONSTANT, LABEL, SUBGROUP_SIZE, LOWER_SPEC_LIMIT, UPPER_SPEC_LIMIT, TEST1, TEST2, TEST3 "
		+ " from si_presentation_statistics "
		+ " where DASHBOARD_ID = " + dashboardId + " and PRESENTATION_ID  = " + presentationId + " and LOOKUP_TYPE = 'STATISTICAL_PLOT'";
		Logger.debug(CLASS_ID, "sqlStr: " + sqlStr, null);
		SQLHelper.executeQuery(conn, sqlStr, new ResultHandler() {
			public void handle(final ResultSet set) throws SQLException {
				while (set.next()) {
					HashMap map = new HashMap();
					map.put("LOOKUP_CODE", set.getString(1));
					map.put("COLOR", set.getString(2));
					// Every column except LOOKUP_CODE and COLOR turns null into an empty string.
					map.put("CONSTANT", set.getString(3) == null ? "" : set.getString(3));
					map.put("LABEL", set.getString(4) == null ? "" : set.getString(4));
					map.put("SUBGROUP_SIZE", set.getString(5) == null ? "" : set.getString(5));
					map.put("LOWER_SPEC_LIMIT", set.getString(6) == null ? "" : set.getString(6));
					map.put("UPPER_SPEC_LIMIT", set.getString(7) == null ? "" : set.getString(7));
					map.put("TEST1", set.getString(8) == null ? "" : set.getString(8));
					map.put("TEST2", set.getString(9) == null ? "" : set.getString(9));
					map.put("TEST3", set.getString(10) == null ? "" : set.getString(10));
					list.add(map);
				}
			}
		});
		return list;
	}

	/**
	 * Tag for log messages and connection requests.
	 */
	private static final String CLASS_ID = "Dashboardstatistics";

	/**
	 * Stored procedure that validateFormData calls for each insert.
	 */
	static String PROCESS_CHART_STATISTICS = "SI_DASHBOARD_SV.process_chart_statistics";
	/**
	 * Parameter names in call order; positions 1 to 19 in validateFormData follow this list, and
	 * 18 and 19 are the out parameters.
	 */
	static String [] si_relationships
	= { "x_mode", "x_dashboard_id", "x_presentation_id", "x_lookup_code", "x_lookup_type",
			"x_constant", "x_subgroup_size", "x_color", "x_lower_spec_limit", "x_upper_spec_limit",
			"x_label", "x_test1", "x_test2", "x_test3", "x_user_id", "x_xml",
			"x_comments", "x_error_code", "x_error_message" };

	//parameter types for stored procedures
	private static final int IN = 0;
	private static final int OUT = 1;
	private static final int INOUT = 2;

}
