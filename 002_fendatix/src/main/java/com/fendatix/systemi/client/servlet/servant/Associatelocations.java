/*
 * Drives a popup page where a user picks rows of partner and location data produced by running an
 * infolet, pages and sorts them, and gets back a packed string of the chosen rows. producePageData
 * reads the request and rebuilds the selection from the previous request's record numbers. It then
 * applies the current page's checkboxes and runs the infolet once to get an instance id, which
 * later requests reuse. It then builds either the selection page, a column list or a submit
 * result. The selection list and the spec-id cache (keys "cachedspecid" plus a record number) are
 * shared by the helper methods and sent back to the page so they survive between requests. One
 * connection is taken per request and returned in a finally block.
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

public class Associatelocations extends BaseFormProcessor {
	

	/**
	 * Template handed out by getTemplateName.
	 */
	private String templateName = "associate_location_template.htmp";
	private static final String CLASS_ID = "Associatelocations";
	/**
	 * ITEM_SEPARATOR ends each item in the multiselect string, and ITEM_PROP_SEPARATOR splits the
	 * fields inside an item; the record-number list in selecteditems uses the same "*" as a
	 * literal.
	 */
	static final String ITEM_SEPARATOR = "$";
	static final String ITEM_PROP_SEPARATOR = "*";

	
	public Associatelocations() {
		setPopup(true);
	}

	
	HashMap validateFormData() {
		return null;
	}

	/**
	 * The order matters: the earlier selection and its spec ids are loaded first, then the current
	 * page's checkboxes are applied, and only then does doclearall empty the list, so a clear wins
	 * over anything checked on the same request.
	 */
	HashMap producePageData() {

		HashMap dataCache = new HashMap();

		String pageaction = getStringParameterValue("pageaction");

		// A missing or blank action is treated as a plain selection request.
		if (pageaction == null || pageaction.trim().length() == 0) {
			pageaction = "doselection";
		}

		String infoletName = getStringParameterValue("infoletname");
		String infoletId = getStringParameterValue("infoletid");
		String instanceId = getStringParameterValue("instanceid");
		String strSelection = getStringParameterValue("selecteditems");
		int currentPageNum = getIntParameterValue("nextpage", 1, 0);

		List selectList = prepareSelectedList(strSelection);
		HashMap cachedSpecIdMap = processSpecIds(selectList);

		processCurrentSelection(selectList, cachedSpecIdMap);

		/**
		 * Clear the existing List
		 */
		if (pageaction.equalsIgnoreCase("doclearall")) {
			selectList.clear();
			currentPageNum = 1;
		}

		/**
		 * Database search is to be done
		 */
		if (pageaction.equalsIgnoreCase("dosearch")) {
			// A new search restarts paging at the first page, since the old page number may not
			// exist in the filtered result.
			currentPageNum = 1;
		}


		Connection conn = null;
		try
		{
			conn = getDefaultConnection(CLASS_ID, false); 
			long infoId = 0;

			// Without an id the infolet is looked up by name; the id is then stored as a string
			// and echoed back, so later requests skip the lookup.
			if (infoletId == null || infoletId.trim().length() == 0) {
				infoId = getInfoletId(conn, infoletName);
				infoletId = infoId + "";
			} else {
				try {
					infoId = Long.parseLong(infoletId);
				} catch (NumberFormatException nfe) {
					Logger.error(CLASS_ID, "Error : ", nfe);
					// A non-numeric id is logged and turned into a message that the outer catch
					// shows to the user.
					throw new Exception("Invalid Infolet Instance.");
				}
			}

			/**
			 * Execute the Infolet after collecting Parameters
			 */

			String partnerType = getStringParameterValue("partnertype");
			String specId = getStringParameterValue("specId");

			// The infolet runs only when no instance id was passed, so paging, sorting and
			// searching all read the same result rows; null parameters become "" before being put
			// into the array.
			if (instanceId == null || instanceId.trim().length() == 0) {

				if (partnerType == null) {
					partnerType = "";
				}

				if (specId == null) {
					specId = "";
				}

				String parambuff[] = { partnerType, specId };

				instanceId = executeInfolet(conn, infoId, parambuff);
			}

			/**
			 * Now the partnerType should be sent back (to display it on the
			 * page)
			 */

			partnerType = (partnerType == null || partnerType.length() == 0) ? "" : partnerType.substring(0, 1).toUpperCase() + partnerType.substring(1, partnerType.length()).toLowerCase();
			// The value stored here was recased to a capital first letter and lowercase rest, so
			// "sUPPLIER" becomes "Supplier"; null or empty becomes "".
			dataCache.put("partnertype", partnerType);

			/**
			 * If the page is initially accessed, then the multiselect values
			 * will have to be selected ahead.
			 */
			if (pageaction.equalsIgnoreCase("doinitialselection")) {
				String multiSelectSet = getStringParameterValue("multiselectresult");

				// On first access the selection is replaced by the rows that match the caller's
				// earlier multiselect result, which also fills their spec ids into
				// cachedSpecIdMap.
				if (multiSelectSet != null && multiSelectSet.trim().length() != 0) {
					selectList = getInitialSelectList(conn, infoletId, instanceId, multiSelectSet, cachedSpecIdMap);
				}
			}

			// Three outcomes: dosubmit builds the result string, dogetlist only lists the
			// requested columns, and every other action renders the selection page.
			if (!pageaction.equalsIgnoreCase("dosubmit")) {

				if (!pageaction.equalsIgnoreCase("dogetlist")) {

					dataCache.put("pageaction", "doselection");

					produceSelectionPage(conn, infoletId, instanceId, selectList, dataCache, currentPageNum, cachedSpecIdMap);

					dataCache.put("selecteditems", getListString(selectList));

					dataCache.put("currentpage", currentPageNum + "");

					// Each cached spec id is sent back as a name/value pair so the page can post
					// it again as a cachedspecid field, which processSpecIds reads on the next
					// request.
					Iterator keySet = cachedSpecIdMap.keySet().iterator();
					Vector addedSpecList = new Vector();
					String name = "";

					while (keySet.hasNext()) {

						HashMap hm = new HashMap();
						name = (String) keySet.next();

						hm.put("name", name);
						hm.put("value", (String) cachedSpecIdMap.get(name));

						addedSpecList.addElement(hm);
					}

					dataCache.put("specidcache", addedSpecList);

				} else {
					/**
					 * Used to display the complete list of columns; the
					 * selection page itself is hidden.
					 */
					dataCache.put("pageaction", "dogetlist");

					String[] colNames = getColumnNames();

					Vector columns = new Vector();

					for (int i = 0; i < colNames.length; i++) {
						HashMap hm = new HashMap();
						hm.put("columnameindctr", "columnname" + i);
						hm.put("actualcolumnname", colNames[i]);

						columns.addElement(hm);
					}

					dataCache.put("columns", columns);

					dataCache.put("columncount", colNames.length + "");

					// A one-entry hidepage list is set, as on submit, for the case where the
					// selection page is hidden.
					Vector hideSelection = new Vector();
					hideSelection.addElement(new HashMap());
					dataCache.put("hidepage", hideSelection);

				}

			} else {
				/**
				 * Do submit to be called... Collect all the required data to
				 * send back
				 */
				dataCache.put("pageaction", "dosubmit");

				// Builds the packed result for the selected rows; see getSelection for its format.
				String multiSelectResult = getSelection(conn, infoletId, instanceId, selectList, cachedSpecIdMap);

				Vector hideSelection = new Vector();
				hideSelection.addElement(new HashMap());

				dataCache.put("hidepage", hideSelection);

				dataCache.put("multiselectresult", multiSelectResult);
			}

		} catch (Exception ex) {
			// On any failure only the message is returned, without infoletname, infoletid or
			// instanceid; the finally block still returns the connection.
			dataCache.put("errormessage", ex.getMessage());
			return dataCache;
		} finally {
			if (conn != null) {
				returnConnection(conn);
			}
		}

		dataCache.put("infoletname", infoletName);
		dataCache.put("infoletid", infoletId);
		dataCache.put("instanceid", instanceId);

		return dataCache;
	}

	private long createInstanceId(Connection conn) throws SQLException {
		// Takes the next value of the SI_METRIC_RESULTS_S sequence as a fresh instance id.
		return SQLHelper.getInstanceId(conn,"SI_METRIC_RESULTS_S.NEXTVAL");
	}

	private String executeInfolet(Connection conn, long infoletId, String[] parameterValues) throws Exception {

		// A new instance id is made for each run, so every call produces a separate set of result
		// rows in the infolet table.
		long instanceId = createInstanceId(conn);
		InfoletRunner.run(infoletId, instanceId, -1L, -1, parameterValues, null, true, Controller.getThis(), null, false, null);

		return instanceId + "";
	}

	/**
	 * Looks up METRIC_ID by METRIC_NAME and uses the first row. An unknown name throws "not
	 * found", which passes the SQLException catch unchanged; an SQLException is logged and
	 * replaced by the generic exception at the end.
	 */
	private long getInfoletId(Connection conn, String infoletName) throws Exception {

		long infoletId = 0;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String query = "SELECT METRIC_ID FROM SI_METRICS WHERE METRIC_NAME = ?";
			Logger.debug(CLASS_ID, "DB Access : " + query, null);
			stmt = conn.prepareStatement(query);
			stmt.setString(1, infoletName);
			rs = stmt.executeQuery();
			if (rs.next()) {
				infoletId = rs.getLong(1);
				return infoletId;
			} else {
				throw new Exception("Infolet " + infoletName + " not found.");
			}
		} catch (SQLException sqlEx) {
			Logger.error(CLASS_ID, "Error in DB Access : ", sqlEx);
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (rs != null) {
				rs.close();
			}
		}

		throw new Exception("Error in fetching Infolet ID for  " + infoletName);
	}

	/**
	 * For each selected record number reads the request field cachedspecid plus that number; for a
	 * list of 12 and 15 that means cachedspecid12 and cachedspecid15. Absent fields are skipped.
	 */
	private HashMap processSpecIds(List selectList) {

		HashMap specIdCache = new HashMap();
		String param = null;
		Iterator iterator = selectList.iterator();
		String value = "";

		while (iterator.hasNext()) {
			param = (String) iterator.next();
			value = getStringParameterValue("cachedspecid" + param);

			if (value != null) {
				specIdCache.put("cachedspecid" + param, value);
			}
		}
		return specIdCache;
	}

	/**
	 * Each token of multiSelectResult is cut at its second "*": the part before it is the row key
	 * and the rest, minus its last character, is the spec id. For "P1*L7*S3*" the key is "P1*L7"
	 * and the spec id is "S3". A token with fewer than two "*" makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	private List getInitialSelectList(Connection conn, String infoletId, String instanceId, String multiSelectResult,
			HashMap cachedSpecIdMap) throws Exception {
		List selectList = new ArrayList();
		String[] columnNames = { "PARTNER_ID", "LOCATION_ID" };

		List multiSelectSet = new ArrayList();

		StringTokenizer strTkz = new StringTokenizer(multiSelectResult, ITEM_SEPARATOR);
		HashMap tempSpecIdCache = new HashMap();

		while (strTkz.hasMoreTokens()) {
			String token = strTkz.nextToken();
			String setKey = token.substring(0, token.indexOf(ITEM_PROP_SEPARATOR, token.indexOf(ITEM_PROP_SEPARATOR) + 1));

			multiSelectSet.add(setKey);
			tempSpecIdCache.put(setKey, token.substring(
					token.indexOf(ITEM_PROP_SEPARATOR, token.indexOf(ITEM_PROP_SEPARATOR) + 1) + 1, token.length() - 1));
		}

		String sql = "SELECT INSTANCE_REC_NUM ";

		for (int i = 0; i < columnNames.length; i++) {
			sql = sql + ", " + columnNames[i];
		}

		sql = sql + " FROM SI_" + "" + infoletId + "_T WHERE " + "INSTANCE_ID = ?"
				+ " AND INSTANCE_REC_NUM != 0 ";

		Logger.debug(CLASS_ID, "DB Access : " + sql, null);

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, instanceId);
			rs = stmt.executeQuery();

			String keyValues = "";
			StringBuffer buffer = null;
			String rec_instance = "";
			String tempValue;

			while (rs.next()) {

				buffer = new StringBuffer();
				rec_instance = rs.getString(1);

				// The key is built as PARTNER_ID "*" LOCATION_ID, with null as "", the same form
				// as setKey. Matching rows are selected by record number, and the parsed spec id
				// is cached under that number.
				for (int i = 2; i < columnNames.length + 2; i++) {
					tempValue = rs.getString(i);
					buffer.append(tempValue == null ? "" : tempValue);
					if (i != columnNames.length + 1) {
						buffer.append(ITEM_PROP_SEPARATOR);
					}
				}

				keyValues = buffer.toString();

				if (multiSelectSet.contains(keyValues)) {
					selectList.add(rec_instance);
					cachedSpecIdMap.put("cachedspecid" + rec_instance, tempSpecIdCache.get(keyValues));
				}
			}
			return selectList;
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Produces the inverse of what getInitialSelectList parses: each selected row adds
	 * "partner*location*specid*" followed by "$", for example "P1*L7*S3*$". A selected row with no
	 * cached spec id contributes the text null, because StringBuffer.append writes null that way.
	 */
	private String getSelection(Connection conn, String infoletId, String instanceId, List selectList, HashMap cachedSpecIdMap)
			throws Exception {

		StringBuffer buffer = new StringBuffer();
		String[] columnNames = { "PARTNER_ID", "LOCATION_ID" };

		String sql = "SELECT INSTANCE_REC_NUM ";

		for (int i = 0; i < columnNames.length; i++) {
			sql = sql + ", " + columnNames[i];
		}

		sql = sql + " FROM SI_" + "" + infoletId + "_T WHERE " + "INSTANCE_ID = ?"
				+ " AND INSTANCE_REC_NUM != 0 ";

		Logger.debug(CLASS_ID, "DB Access : " + sql, null);

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, instanceId);
			rs = stmt.executeQuery();

			String rec_id = "";

			while (rs.next()) {

				rec_id = rs.getString(1);

				// Rows are matched by INSTANCE_REC_NUM only, so the list order does not affect the
				// output, which follows the query's row order.
				if (selectList.contains(rs.getString(1))) {

					for (int i = 2; i < columnNames.length + 2; i++) {
						String tempValue = rs.getString(i);
						buffer.append(tempValue == null ? "" : tempValue);
						buffer.append(ITEM_PROP_SEPARATOR);
					}
					buffer.append((String) cachedSpecIdMap.get("cachedspecid" + rec_id));

					buffer.append(ITEM_PROP_SEPARATOR);
					buffer.append(ITEM_SEPARATOR);
				}
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (rs != null) {
				rs.close();
			}
		}

		return buffer.toString();
	}

	private void produceSelectionPage(Connection conn, String infoletId, String instanceId, List selectList, HashMap dataCache,
			int currentPageNum, HashMap cachedSpecIdMap) throws Exception {

		String[] columnNames = getColumnNames();

		String strSortBy = getStringParameterValue("sortby");
		String strSortOrder = getStringParameterValue("sortorder");
		String searchValue = getStringParameterValue("searchby");

		// With no sort column given, the first requested column is used.
		if (strSortBy == null || strSortBy.trim().length() == 0) {
			strSortBy = columnNames[0];
		}

		// the requested columns must be columns of the infolet table
		List tableColumns = getTableColumns(conn, infoletId);

		for (int i = 0; i < columnNames.length; i++) {
			if (!isTableColumn(tableColumns, columnNames[i])) {
				throw new Exception("Invalid Infolet column " + columnNames[i]);
			}
		}

		if (!isTableColumn(tableColumns, strSortBy)) {
			throw new Exception("Invalid Infolet column " + strSortBy);
		}

		if (strSortOrder == null || strSortOrder.trim().length() == 0) {
			strSortOrder = "asc";
		}

		// only a plain sort direction may go into the query
		if (!"desc".equalsIgnoreCase(strSortOrder.trim())) {
			strSortOrder = "asc";
		}

		if (searchValue != null && searchValue.trim().length() != 0) {

			dataCache.put("searchby", searchValue);
		} else {
			// An empty search becomes "%", which matches every non-null PARTNER_NAME; rows whose
			// PARTNER_NAME is null never match LIKE.
			searchValue = "%";
		}

		String sql = "SELECT INSTANCE_REC_NUM ";

		for (int i = 0; i < columnNames.length; i++) {
			sql = sql + ", " + columnNames[i];
		}

		// Only the instance id and the search text are bound; the column names, the sort column
		// and the direction were checked above before being concatenated.
		sql = sql + " FROM SI_" + "" + infoletId + "_T WHERE " + "INSTANCE_ID = ?"
				+ " AND INSTANCE_REC_NUM != 0 " + " AND UPPER(PARTNER_NAME) LIKE UPPER(?) "
				+ "ORDER BY UPPER(" + strSortBy + ") " + strSortOrder;

		Logger.debug(CLASS_ID, "DB Access : " + sql, null);

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, instanceId);
			stmt.setString(2, searchValue);
			rs = stmt.executeQuery();

			// The page size is sent back so the next request keeps it.
			int pageSize = getIntParameterValue("itemsperpage", 10, 0);
			dataCache.put("itemsperpage", pageSize + "");

			ScrollHelper helper = new ScrollHelper(pageSize, 5);
			helper.setPage(currentPageNum);

			// by default getallitems is set to false
			boolean getAllItems = ("true".equalsIgnoreCase(getStringParameterValue("getallitems", "false", 0)));

			// With getallitems the helper is set to page -1 instead of currentPageNum.
			if (getAllItems)
				helper.setPage(-1);

			Vector content = new Vector();
			HashMap map = null;
			boolean noItems = true;
			String itemId = null;

			while (rs.next()) {
				// noItems is cleared for every row, even rows off the current page, so the "No
				// Items available." message refers to the whole filtered result.
				noItems = false;

				map = new HashMap();
				// Only rows the helper accepts for the current page are added to the content.
				if (helper.next()) {

					itemId = rs.getString(1);
					map.put("instancenum", itemId);

					Vector columns = new Vector();

					for (int i = 0; i < columnNames.length; i++) {
						HashMap hm = new HashMap();
						hm.put("column", rs.getString(i + 2));
						columns.addElement(hm);

						map.put("column" + i, rs.getString(i + 2));
					}

					map.put("columns", columns);

					// Rows already selected are shown checked, together with their cached spec id.
					if (selectList.contains(itemId)) {
						map.put("checked", "checked");
						map.put("newspecid", cachedSpecIdMap.get("cachedspecid" + itemId));
					}

					triggerRowColor(map);

					content.addElement(map);
				}
			}

			helper.apply(dataCache);

			if (getAllItems)
				dataCache.put("getallitems", "true");

			if (noItems) {
				dataCache.put("errormessage", "No Items available.");
			} else {
				// The Select-All option is shown only if there is content
				Vector checkAll = new Vector();
				checkAll.addElement(new HashMap());

				dataCache.put("showcheckall", checkAll);
			}

			dataCache.put("itemlist", content);

			dataCache.put("columncount", columnNames.length + "");
			// Widths grow by 80 per column; for two columns the outer size is 230 and the inner
			// size is 210.
			dataCache.put("outertablesize", (columnNames.length * 80 + 70) + "");
			dataCache.put("innertablesize", (columnNames.length * 80 + 50) + "");

			Vector columns = new Vector();

			for (int i = 0; i < columnNames.length; i++) {
				HashMap hm = new HashMap();
				hm.put("columnameindctr", "columnname" + i);
				hm.put("actualcolumnname", columnNames[i]);
				columns.addElement(hm);
			}

			dataCache.put("columns", columns);

			dataCache.put("sortby", strSortBy);
			dataCache.put("sortorder", strSortOrder);

		} catch (Exception ex) {
			throw ex;
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if (rs != null) {
				rs.close();
			}
		}
	}

	private List getTableColumns(Connection conn, String infoletId) throws SQLException {
		List tableColumns = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// WHERE 1 = 0 returns no rows, but the result metadata still lists every column of the
			// table.
			stmt = conn.prepareStatement("SELECT * FROM SI_" + infoletId + "_T WHERE 1 = 0");
			rs = stmt.executeQuery();
			ResultSetMetaData metaData = rs.getMetaData();
			for (int i = 1; i <= metaData.getColumnCount(); i++) {
				// Names are upper-cased with Locale.ENGLISH so the comparison does not change with
				// the default locale.
				tableColumns.add(metaData.getColumnName(i).toUpperCase(Locale.ENGLISH));
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}
		return tableColumns;
	}

	private boolean isTableColumn(List tableColumns, String name) {
		// A null name is never a column; other names are trimmed and upper-cased the same way as
		// the stored names.
		return name != null && tableColumns.contains(name.trim().toUpperCase(Locale.ENGLISH));
	}

	/**
	 * Reads columncount and then columnname0 onwards from the request. A count below 1, or any
	 * missing or blank name, throws.
	 */
	private String[] getColumnNames() throws Exception {

		int colCount = getIntParameterValue("columncount", 0, 0);

		if (colCount < 1) {
			throw new Exception("Infolet Column count to use not specified.");
		}

		String[] columnNames = new String[colCount];
		String tempValue = null;

		for (int i = 0; i < columnNames.length; i++) {
			tempValue = getStringParameterValue("columnname" + i);
			if (tempValue == null || tempValue.trim().length() == 0) {
				throw new Exception("All Infolet columns to use not specified");
			}
			columnNames[i] = tempValue;
		}

		return columnNames;
	}

	/**
	 * Applies the checkboxes of the page just shown. When the field named by a record number is
	 * present, the row is added once and its spec id is set from newspecid plus that number, or ""
	 * if absent. When it is missing, the row and its spec id are dropped. Rows not on that page
	 * keep their state.
	 */
	void processCurrentSelection(List selectList, HashMap cachedSpecIdMap) {
		String[] currentPageItems = getStringParameterValues("currentpageitems");

		if (currentPageItems == null) {
			return;
		}

		String newSpecId = "";
		for (int i = 0; i < currentPageItems.length; i++) {
			if (getStringParameterValue(currentPageItems[i]) != null) {
				if (!selectList.contains(currentPageItems[i])) {
					selectList.add(currentPageItems[i]);
				}
				newSpecId = getStringParameterValue("newspecid" + currentPageItems[i], "", 0);
				cachedSpecIdMap.put("cachedspecid" + currentPageItems[i], newSpecId);
			} else {
				if (selectList.contains(currentPageItems[i])) {
					selectList.remove(currentPageItems[i]);
				}
				cachedSpecIdMap.remove("cachedspecid" + currentPageItems[i]);
			}
		}
	}

	List prepareSelectedList(String strSelection) {
		List selectedList = new ArrayList();

		if (strSelection == null) {
			return selectedList;
		}

		// StringTokenizer skips empty tokens, so "12*15*" and "*12**15" both give 12 and 15.
		StringTokenizer strTkz = new StringTokenizer(strSelection, "*");

		while (strTkz.hasMoreTokens()) {
			selectedList.add(strTkz.nextToken());
		}
		return selectedList;
	}


	/**
	 * Inverse of prepareSelectedList: each item is followed by "*", so [12, 15] becomes "12*15*"
	 * and an empty or null list becomes "".
	 */
	String getListString(List list) {
		if (list == null) {
			return "";
		}

		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			buffer.append((String) list.get(i));
			buffer.append("*");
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
