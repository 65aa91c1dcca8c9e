/*
 * Serves a popup page for picking partner records from the result table of an infolet run. Each
 * request carries the running selection as a "*"-joined list of record numbers, which is merged
 * with the checkbox state of the page just shown before the page action is handled. The infolet is
 * found by id or by name, and it is run to create a new instance when no instance id is passed.
 * Its rows in the SI_<id>_T table are then listed page by page, mapped back to record numbers from
 * an earlier result, or turned into the "$"-separated result string on submit. All output goes
 * into a HashMap of template values, and one database connection is taken and returned around the
 * work.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.access.InfoletRunner;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class Associatedistributors extends BaseFormProcessor {

	private String templateName = "associate_distributors_template.htmp";
	
	private static final String CLASS_ID = "Associatedistributors";

	/**
	 * Ends each selected item in the submitted result; ITEM_PROP_SEPARATOR ends each column value
	 * within an item and also each record number in the "selecteditems" list.
	 */
	static final String ITEM_SEPARATOR = "$";
	static final String ITEM_PROP_SEPARATOR = "*";
	
	public Associatedistributors() {
		setPopup(true);
	}

	HashMap validateFormData() {
		return null;
	}

	HashMap producePageData() {
		HashMap result = new HashMap();

		// With no action given the request is treated as "doselection", so the first visit shows
		// the selection list.
		String tempAction = getStringParameterValue("pageaction");
		if (tempAction == null || tempAction.trim().length() == 0) {
			tempAction = "doselection";
		}

		List selection = null;

		String infoletNameIncoming = getStringParameterValue("infoletname");
		String infoletIdIncoming = getStringParameterValue("infoletid");
		String instanceId = getStringParameterValue("instanceid");
		String selected = getStringParameterValue("selecteditems");
		int page = getIntParameterValue("nextpage", 1, 0);
		
		// Checkbox changes on the page just shown are applied before any action, so a submit also
		// includes items ticked on the last page viewed.
		selection = prepareSelectedList(selected);
		processCurrentSelection(selection);
		if (tempAction.equalsIgnoreCase("doclearall")) {
			selection.clear();
			page = 1;
		}
		// A new search starts again at page 1, because the old page number may lie past the end of
		// the filtered rows.
		if (tempAction.equalsIgnoreCase("dosearch")) {
			page = 1;
		}
		Connection lConn = null;
		try {
			lConn = getDefaultConnection(CLASS_ID, false);

			long infoletId = -1;

			// A blank id falls back to a name lookup, and the resolved id is written back so later
			// queries and the page output both use it.
			if (infoletIdIncoming == null || infoletIdIncoming.trim().length() == 0) {
				infoletId = getInfoletId(lConn, infoletNameIncoming);
				infoletIdIncoming = "" + infoletId;
			} else {
				try {
					infoletId = Long.parseLong(infoletIdIncoming);
				} catch (NumberFormatException e) {
					Logger.error(CLASS_ID, "Error : ", e);
					// This is caught by the outer handler below, so the text ends up in
					// "errormessage" rather than leaving the method.
					throw new Exception("Invalid Infolet Instance.");
				}
			}

			String pType = getStringParameterValue("partnertype");
			String specId = getStringParameterValue("specId");
			
			// Without an instance id the infolet is run now and its rows are read under the new
			// instance. Null parameters become empty strings before they are passed to the run.
			if (instanceId == null || instanceId.trim().length() == 0){
				
				if(pType == null) pType = "";
				if(specId == null) specId = "";					
				instanceId = executeInfolet(lConn, infoletId, new String[]{pType, specId});
				
			}
			if (pType != null && pType.length() > 0) {
				// Capitalises only the first letter, e.g. "rESELLER" becomes "Reseller".
				result.put("partnertype", pType.substring(0,1).toUpperCase() + pType.substring(1, pType.length()).toLowerCase());
			}

			// "multiselectresult" holds an earlier submitted result; it replaces the posted
			// selection with the record numbers of the matching rows.
			if (tempAction.equalsIgnoreCase("doinitialselection")) {
				String temp = getStringParameterValue("multiselectresult");
				if (temp != null && temp.trim().length() != 0) {
					selection = getInitialSelectList(lConn, infoletIdIncoming, instanceId, temp);
				}
			}

			if (tempAction.equalsIgnoreCase("dosubmit")) {
				result.put("pageaction", "dosubmit");
				String text = getSelection(lConn, infoletIdIncoming, instanceId, selection);
				Vector v = new Vector();
				v.addElement(new HashMap());
				result.put("hidepage", v);
				// The template receives the "$"-separated text as "multiselectresult", and
				// "hidepage" is filled with one empty row.
				result.put("multiselectresult", text);
			} else if (tempAction.equalsIgnoreCase("dogetlist")) {
				result.put("pageaction", "dogetlist");
		
				String[] columns = getColumnNames();
				Vector v = new Vector();
				for (int k = 0; k < columns.length; k++) {
					HashMap map = new HashMap();
					map.put("columnameindctr", "columnname" + k);
					map.put("actualcolumnname", columns[k]);
					v.addElement(map);
				}
				result.put("columns", v);
				result.put("columncount", "" + columns.length);
				
				Vector v1 = new Vector();
				v1.addElement(new HashMap());
				result.put("hidepage", v1);
				
			} else {
				result.put("pageaction", "doselection");
				produceSelectionPage(lConn, infoletIdIncoming, instanceId, selection, result, page);
				result.put("selecteditems", getListString(selection));
				result.put("currentpage", "" + page);
			}

		} catch (Exception e) {
			result.put("errormessage", e.getMessage());
			return result;
		} finally {
			// The finally block returns the connection on every path, including the early return
			// in the catch.
			if (lConn != null) {
				returnConnection(lConn);
			}
		}

		result.put("infoletname", infoletNameIncoming);
		result.put("infoletid", infoletIdIncoming);
		result.put("instanceid", instanceId);

		return result;
	}

	private long createInstanceId(Connection lConn) throws SQLException {
		return SQLHelper.getInstanceId(lConn, "SI_METRIC_RESULTS_S.NEXTVAL");
	}

	/**
	 * Draws a new instance number from the database sequence, runs the infolet under it, and
	 * returns that number as text for the request parameters.
	 */
	private String executeInfolet(Connection lConn, long infoletId, String[] params) throws Exception {
		long instanceId = createInstanceId(lConn);
		InfoletRunner.run(infoletId, instanceId, -1L, -1, params, null, true, Controller.getThis(), null, false, null);
		return "" + instanceId;
	}

	private long getInfoletId(Connection lConn, String infoletName) throws Exception {
		PreparedStatement stmt = null;
		ResultSet results = null;
		try {
			String queryText = "SELECT METRIC_ID FROM SI_METRICS WHERE METRIC_NAME = ?";
			stmt = lConn.prepareStatement(queryText);
			stmt.setString(1, infoletName);
			Logger.debug(CLASS_ID, "DB Access : " + queryText, null);
			results = stmt.executeQuery();
			// Only the first matching row is used; no row at all is reported as a missing infolet,
			// and SQL errors are rewrapped with the name.
			if (results.next()) {
				return results.getLong(1);
			}
			throw new Exception("Infolet " + infoletName + " not found.");
		} catch (SQLException sql) {
			Logger.error(CLASS_ID, "Error in DB Access : ", sql);
			throw new Exception("Error in fetching Infolet ID for  " + infoletName);
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (results != null) {
				results.close();
			}
		}
	}

	/**
	 * Collects the "cachedspecid<id>" parameters that are present for the given ids, keyed by
	 * their full parameter names.
	 */
	private HashMap processSpecIds(List idList) {
		HashMap map = new HashMap();
		String temp = null;
		for (Iterator i = idList.iterator(); i.hasNext();) {
			String id = (String) i.next();
			temp = getStringParameterValue("cachedspecid" + id);
			if (temp != null) {
				map.put("cachedspecid" + id, temp);
			}
		}
		return map;
	}

	/**
	 * Reverses getSelection. A submitted text "P7*$Q2*$" is split on "$" into "P7*" and "Q2*",
	 * each row's key is built the same way from PARTNER_ID plus "*", and the INSTANCE_REC_NUM of
	 * each matching row is returned.
	 */
	private List getInitialSelectList(Connection lConn, String infoletId, String instanceId, String idList) throws Exception {
		List result = new ArrayList();
		
		String[] columns = {"PARTNER_ID"};
		
		List ids = new ArrayList();
		StringTokenizer tokenizer = new StringTokenizer(idList, ITEM_SEPARATOR);
		HashMap check = new HashMap();
		while (tokenizer.hasMoreTokens()) {
			String temp = tokenizer.nextToken();
			ids.add(temp);
		}

		String columnsPart =  "SELECT INSTANCE_REC_NUM ";
		for (int i = 0; i < columns.length; i++) {
			columnsPart = columnsPart + ", " + columns[i];
		}
		// Record number 0 is excluded from all row queries on this table.
		String queryText = columnsPart + " FROM SI_" + infoletId + "_T" + " WHERE " + "INSTANCE_ID = ?" + " AND INSTANCE_REC_NUM != 0 ";

		Logger.debug(CLASS_ID, "DB Access : " + queryText, null);

		PreparedStatement stmt = null;
		ResultSet results = null;
		try {
			stmt = lConn.prepareStatement(queryText);
			stmt.setString(1, instanceId);
			results = stmt.executeQuery();
			String temp = null;
			String key = null;
			while (results.next()) {
				temp = null;
				StringBuffer keyBuffer = new StringBuffer();
				key = results.getString(1);
				for (int i = 0; i < columns.length; i++) {
					temp = results.getString(i + 2);
					keyBuffer.append(temp == null ? "" : temp);
					keyBuffer.append(ITEM_PROP_SEPARATOR);
				}
				if (ids.contains(keyBuffer.toString())) {
					result.add(key);
				}
			}

		} catch (Exception e) {
			throw e;
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (results != null) {
				results.close();
			}
		}

		return result;
	}

	/**
	 * For each row whose INSTANCE_REC_NUM is in the selection, appends each column value followed
	 * by "*", then a "$". Partner "P7" gives "P7*$". A null value gives an empty field.
	 */
	private String getSelection(Connection lConn, String infoletId, String instanceId, List idList) throws Exception {
		StringBuffer buffer = new StringBuffer();
		
		String[] columns = {"PARTNER_ID"};

		String columnsPart =  "SELECT INSTANCE_REC_NUM ";
		for (int i = 0; i < columns.length; i++) {
			columnsPart = columnsPart + ", " + columns[i];
		}
		String queryText = columnsPart + " FROM SI_" + infoletId + "_T" + " WHERE " + "INSTANCE_ID = ?" + " AND INSTANCE_REC_NUM != 0 ";

		Logger.debug(CLASS_ID, "DB Access : " + queryText, null);

		PreparedStatement stmt = null;
		ResultSet results = null;
		try {
			stmt = lConn.prepareStatement(queryText);
			stmt.setString(1, instanceId);
			results = stmt.executeQuery();

			String temp = null;
			while (results.next()) {
				temp = results.getString(1);
				if (idList.contains(results.getString(1))) {
					for (int i = 0; i < columns.length; i++) {
						temp = results.getString(i+2);
						buffer.append(temp == null ? "" : temp);
						buffer.append(ITEM_PROP_SEPARATOR);
					}
					buffer.append(ITEM_SEPARATOR);
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (results != null) {
				results.close();
			}
		}
		return buffer.toString();
	}

	/**
	 * Builds the paged list. The sort column and every display column are checked against the real
	 * table columns before they are joined into the SQL text. Search text goes into a LIKE
	 * parameter as typed, so "%" and "_" act as wildcards, and it is compared without regard to
	 * case.
	 */
	private void produceSelectionPage(Connection conn, String infoletId, String instanceId, List idList, HashMap result, int nextPage) throws Exception {
		String[] columns = getColumnNames();

		String sortBy = getStringParameterValue("sortby");
		String sortOrder = getStringParameterValue("sortorder");
		String searchBy = getStringParameterValue("searchby");

		if (sortBy == null || sortBy.trim().length() == 0) {
			// The default sort column is the first display column.
			sortBy = columns[0];
		}

		if (sortOrder != null && sortOrder.trim().equalsIgnoreCase("desc")) {
			sortOrder = "desc";
		} else {
			sortOrder = "asc";
		}

		Set tableColumns = getTableColumns(conn, infoletId);
		for (int i = 0; i < columns.length; i++) {
			if (!tableColumns.contains(columns[i].trim().toUpperCase())) {
				throw new Exception("Invalid Infolet column specified.");
			}
		}
		if (!tableColumns.contains(sortBy.trim().toUpperCase())) {
			throw new Exception("Invalid sort column specified.");
		}

		// With no search text the pattern "%" matches every partner name.
		String actualSearchStr = "%";
		if (searchBy != null && searchBy.trim().length() != 0) {
			result.put("searchby", searchBy);
			actualSearchStr = searchBy;
		}

		String columnsPart =  "SELECT INSTANCE_REC_NUM ";
		for (int i = 0; i < columns.length; i++) {
			columnsPart = columnsPart + ", " + columns[i];
		}
		String queryText = columnsPart + " FROM SI_" + infoletId + "_T" + " WHERE " + "INSTANCE_ID = ?" + " AND INSTANCE_REC_NUM != 0 "
				+ " AND UPPER(PARTNER_NAME) LIKE UPPER(?) ORDER BY UPPER(" + sortBy + ") " + sortOrder;

		Logger.debug(CLASS_ID, "DB Access : " + queryText, null);

		PreparedStatement stmt = null;
		ResultSet results = null;
		try {
			stmt = conn.prepareStatement(queryText);
			stmt.setString(1, instanceId);
			stmt.setString(2, actualSearchStr);
			results = stmt.executeQuery();
			int itemsPerPage = getIntParameterValue("itemsperpage", 10, 0);
			result.put("itemsperpage", "" + itemsPerPage);
			// The helper decides through next() which rows fall on the requested page. A request
			// for all items switches it to page -1.
			ScrollHelper helper = new ScrollHelper(itemsPerPage, 5);
			helper.setPage(nextPage);

			boolean getAllItemsRequested = "true".equalsIgnoreCase(getStringParameterValue("getallitems", "false", 0));
			if (getAllItemsRequested) {
				helper.setPage(-1);
			}

			Vector rows = new Vector();
			HashMap rowMap = null;

			Vector v = null;
			HashMap map = null;
			String temp = null;
			boolean isOnlyHeader = true;
			while (results.next()) {
				// Set for any row at all, not only rows on this page, so "No Items available."
				// appears only when the query finds nothing.
				isOnlyHeader = false;
				rowMap = new HashMap();
				if (helper.next()) {
					temp = results.getString(1);
					rowMap.put("instancenum", temp);
					v = new Vector();
					for (int i = 0; i < columns.length; i++) {
						map = new HashMap();
						map.put("column", results.getString(i + 2));
						v.addElement(map);
						rowMap.put("column" + i, results.getString(i + 2));
					}
					rowMap.put("columns", v);
					// Rows already in the selection are shown ticked, so ticks survive paging and
					// searching.
					if (idList.contains(temp)) {
						rowMap.put("checked", "checked");
					}
					triggerRowColor(rowMap);
					rows.addElement(rowMap);
				}
			}
			helper.apply(result);
			
			if (getAllItemsRequested) {
				result.put("getallitems", "true");
			}
			
			if (isOnlyHeader) {
				result.put("errormessage", "No Items available.");
			} else {
				Vector hidev = new Vector();
				hidev.addElement(new HashMap());
				result.put("showcheckall", hidev);
			}

			result.put("itemlist", rows);
			result.put("columncount", "" + columns.length);
			// Widths grow by 80 per column. With 3 columns the outer table is 310 and the inner
			// one 290.
			result.put("outertablesize", "" + (columns.length * 80 + 70));
			result.put("innertablesize", "" + (columns.length * 80 + 50));

			Vector columnv = new Vector();
			HashMap tempMap = null;
			for (int i = 0; i < columns.length; i++) {
				tempMap = new HashMap();
				tempMap.put("columnameindctr", "columnname" + i);
				tempMap.put("actualcolumnname", columns[i]);
				columnv.addElement(tempMap);
			}
			result.put("columns", columnv);
			result.put("sortby", sortBy);
			result.put("sortorder", sortOrder);
		} catch (Exception e) {
			throw e;
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (results != null) {
				results.close();
			}
		}
	}

	/**
	 * The query matches no rows but still yields column metadata. Names are upper-cased to match
	 * the upper-cased checks in produceSelectionPage. A non-numeric id fails in parseLong before
	 * any SQL runs.
	 */
	private Set getTableColumns(Connection conn, String infoletId) throws Exception {
		Set names = new HashSet();
		PreparedStatement stmt = conn.prepareStatement("SELECT * FROM SI_" + Long.parseLong(infoletId.trim()) + "_T WHERE 1 = 0");
		try {
			ResultSet rs = stmt.executeQuery();
			try {
				ResultSetMetaData md = rs.getMetaData();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					names.add(md.getColumnName(i).toUpperCase());
				}
			} finally {
				rs.close();
			}
		} finally {
			stmt.close();
		}
		return names;
	}

	/**
	 * Needs "columncount" of at least 1 and a non-blank "columnname0" up to "columnname<n-1>", or
	 * it throws.
	 */
	private String[] getColumnNames() throws Exception {
		int columnCount = getIntParameterValue("columncount", 0, 0);
		if (columnCount < 1) {
			throw new Exception("Infolet Column count to use not specified.");
		}

		String[] result = new String[columnCount];
		String temp = null;
		for (int i = 0; i < result.length; i++) {
			temp = getStringParameterValue("columnname" + i);
			if (temp == null || temp.trim().length() == 0) {
				throw new Exception("All Infolet columns to use not specified");
			}
			result[i] = temp;
		}
		return result;
	}

	/**
	 * "currentpageitems" names every checkbox on the page shown. A name whose own parameter is
	 * present was ticked and is added once; an absent one was unticked and is removed.
	 */
	void processCurrentSelection(List currentSelection) {
		String[] names = getStringParameterValues("currentpageitems");
		if (names == null) {
			return;
		}
		String temp = null;
		for (int i = 0; i < names.length; i++) {
			temp = getStringParameterValue(names[i]);
			if (temp != null) {
				if (!currentSelection.contains(names[i])) {
					currentSelection.add(names[i]);
				}
			} else {
				if (currentSelection.contains(names[i])) {
					currentSelection.remove(names[i]);
				}
			}
		}
	}
	
	/**
	 * Splits on "*" and skips empty tokens: "12*15*" gives ["12", "15"], and null or "" gives an
	 * empty list.
	 */
	List prepareSelectedList(String selected) {
		List result = new ArrayList();
		if (selected == null) {
			return result;
		}
		StringTokenizer tokenizer = new StringTokenizer(selected, ITEM_PROP_SEPARATOR);
		while (tokenizer.hasMoreTokens()) {
			result.add(tokenizer.nextToken());
		}
		return result;
	}

	/**
	 * The inverse of prepareSelectedList: ["12", "15"] gives "12*15*", and a null list gives "".
	 */
	String getListString(List selection) {
		if (selection == null) {
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < selection.size(); i++) {
			buffer.append((String)selection.get(i));
			buffer.append(ITEM_PROP_SEPARATOR);
		}
		return buffer.toString();
	}

	String getTemplateName() {
		return templateName;
	}

	String getSubmitPage() {
		return null;
	}

	String getCancelPage() {
		return null;
	}
}
