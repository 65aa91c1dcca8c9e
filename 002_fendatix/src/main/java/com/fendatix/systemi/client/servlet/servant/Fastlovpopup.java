/*
 * Builds the page data for a popup that lists the entries of one form field's value source, one
 * page at a time, optionally narrowed by a search pattern. producePageData reads the request
 * parameters and finds the form's PushSession under the x_reference session attribute. It then
 * reads the field's source id, service type, run mode, stored and display columns and filter
 * clause by column and row index. Rows come either from InfoletRunner for non-persistent sources,
 * matched in memory, or from DataLayer.readLOV with a SQL search clause added to the filter. A
 * ScrollHelper decides which rows are kept for the current page. The static helpers turn a list of
 * column sequences into result column names and user labels read from SI_METRIC_COLUMNS.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.fastform.DataLayer;
import com.fendatix.systemi.client.servlet.fastform.DateElement;
import com.fendatix.systemi.client.servlet.fastform.FormElement;
import com.fendatix.systemi.client.servlet.fastform.PushSession;
import com.fendatix.systemi.server.access.InfoletRunner;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundNumber;
import com.fendatix.workflow.ui.SQLMisc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class Fastlovpopup extends BaseFormProcessor {
	private static final String CLASS_ID = "Fastlovpopup";;
	private static final String SEARCH_ON = "search_on";
	private static final String ANY_COLUMN = "any_column";
	private static final String ALL_COLUMNS = "all_columns";

	public Fastlovpopup() {
		setPopup(true);
	} // default constructor

	/**
	 * Returns the map the template is rendered from. The request parameters are copied into it
	 * first, so even the early return for an unknown form, which adds only err_alert, still
	 * carries them.
	 */
	HashMap producePageData() {
		Connection con = null;

		boolean nonPersistent = false, msNonPersistent = false;
		HashMap hmPageData = new HashMap();

		ScrollHelper sh = new ScrollHelper(10, 5);
		int scrlRowsIncr = -1;
		int rowsRetrivd = 0;
		// MAX_LOV_ROWS overrides the default of 10000. It is parsed outside the try block, so a
		// non-numeric value throws NumberFormatException out of this method.
		String lovMaxRows = Controller.getProperties().getProperty("MAX_LOV_ROWS");
		int maxRowsInt = 10000;
		if (lovMaxRows != null) {
			maxRowsInt = Integer.parseInt(lovMaxRows);
		}

		String pageAction = getStringParameterValue("pageaction", "", 0);
		String formId = getStringParameterValue("x_reference", "", 0);

		Logger.debug(CLASS_ID, new StringBuffer().append(" LOV Request on form - ").append(formId).toString(), null);

		String colName = getStringParameterValue("x_col_name");
		int seqNo = getIntParameterValue("x_seq", -1, 0);
		int colSeq = getIntParameterValue("x_col_seq", -1, 0);
		int rowSeq = getIntParameterValue("x_row_seq", -1, 0);
		long procId = getLongParameterValue("x_proc_id", -1, 0);
		int colType = getIntParameterValue("x_col_type", -1, 0);
		String searchOnVal = getStringParameterValue("search_name", "", 0);
		int pageNo = getIntParameterValue("page", 1, 0);
		String storedval = getStringParameterValue("storedval", "", 0);
		String displayval = getStringParameterValue("displayval", "", 0);

		// The page number must be set before any sh.next() call, because next() decides per row
		// whether it falls on this page.
		sh.setPage(pageNo);
		hmPageData.put("x_seq", String.valueOf(seqNo));
		hmPageData.put("x_col_seq", String.valueOf(colSeq));
		hmPageData.put("x_row_seq", String.valueOf(rowSeq));
		hmPageData.put("x_proc_id", String.valueOf(procId));
		hmPageData.put("x_col_type", String.valueOf(colType));
		hmPageData.put("x_col_name", colName);
		hmPageData.put("page", String.valueOf(pageNo));
		hmPageData.put("search_name", searchOnVal);
		hmPageData.put("x_reference", formId);

		hmPageData.put("pageaction", pageAction);
		hmPageData.put("storedval", storedval);
		hmPageData.put("displayval", displayval);

		// Retrieve the reference to the form in session
		PushSession pushSession = (PushSession) getSession().getAttribute(formId);

		if (pushSession == null) {
			Logger.error(CLASS_ID, new StringBuffer().append("LOV request on invalid form-").append(formId).toString(), null);
			hmPageData.put("err_alert", "Form not found");
			return hmPageData;
		}

		hmPageData.put("available_entries", MessageFormat.format(getResource().getString("available_entries"), colName));

		// retrieve stored and display column names from session

		long lovMetricId = -1;
		int serviceType;
		int runAt;
		String runAsUser;
		String storedColName;
		String displayColName;
		String displayColumnList;
		String filter;
		long instanceId;

		// Request sequences are one-based and the session getters take zero-based indexes, so
		// x_col_seq=3 reads column entry 2. Instance and filter are kept per row and column, so
		// they also take the row index from x_seq.
		lovMetricId = pushSession.getInputInfolet(colSeq - 1);
		serviceType = pushSession.getInputInfoletType(colSeq - 1);
		runAt = pushSession.getInputInfoletRunMode(colSeq - 1);
		runAsUser = pushSession.getArchive(colSeq - 1);
		storedColName = pushSession.getStoredColumn(colSeq - 1);
		displayColName = pushSession.getDisplayColumn(colSeq - 1);
		displayColumnList = pushSession.getDisplayColSeqs(colSeq - 1);

		instanceId = pushSession.getInputInstance(seqNo - 1, colSeq - 1);
		filter = pushSession.getFilterClause(seqNo - 1, colSeq - 1);

		Logger.debug(CLASS_ID, new StringBuffer().append("filter retrieved from session: ").append(filter).toString(), null);

		// service type 1 is an infolet, 3 a metric service
		if (serviceType == 1) {
			// An infolet source ignores the instance. A metric service ignores the process id, and
			// with run mode 2 the instance as well. Only a metric service can set either
			// non-persistent flag, and both flags are derived from the runAsUser value.
			instanceId = -1L;
		} else if (serviceType == 3) {
			procId = -1L;
			if (runAt == 2) {
				instanceId = -1L;
			}
			if (FormElement.isNonPersistent(runAsUser)) {
				nonPersistent = true;
			}
			if (FormElement.isMSNonPersistent(runAsUser)) {
				msNonPersistent = true;
			}
		}

		// form buffer for passing display column data
		List<String> storedData = new ArrayList(2);
		List<String[]> displayData = new ArrayList(2);
		String[] lovColumnList = null;
		String[] lovColumnLabels = null;
		int index = 0;
		try {
			// The connection is obtained inside the try so the finally block returns it whatever
			// happens while reading.
			con = getDefaultConnection(CLASS_ID, false);
			// Labels and column names are both resolved from the same sequence list and emitted in
			// that list's order, so label i describes column i.
			lovColumnLabels = getDisplayColumnLabels(con, displayColumnList, lovMetricId, displayColName);
			lovColumnList = getDisplayColumns(con, displayColumnList, lovMetricId, displayColName);

			// This position picks which display value becomes the row's ^tname. It is 0 when the
			// display column is not among the list.
			index = getDisplayColIndex(lovColumnList, displayColName);

			processSearchOn(hmPageData, lovColumnLabels);

			// The select list starts with the stored column, followed by every display column. For
			// example, stored ID with display columns NAME, CODE gives "ID, NAME, CODE".
			String keyFieldStr = storedColName;
			if (lovColumnList != null) {
				for (int i = 0; i < lovColumnList.length; i++) {
					keyFieldStr += ", " + lovColumnList[i];
				}
				// The SQL search clause only reaches DataLayer.readLOV. The InfoletRunner path
				// never sees filter, which is why those rows are matched one by one in the loop
				// below.
				filter += getSearchClause(lovColumnList, displayColName, searchOnVal);
			}

			Logger.debug(CLASS_ID, new StringBuffer().append("Column names of LOV :").append(keyFieldStr).toString(), null);

			ResultSet rs = null;
			if (nonPersistent) {
				// The session attribute userid must hold an Integer, or the cast throws and the
				// error is caught and logged below.
				long userId = ((Integer) getSession().getValue("userid")).intValue();

				Object argParamArr[] = pushSession.getParamArr(seqNo - 1, colSeq - 1);
				// Parameters stored for this row and column are passed through, with an empty
				// array when none are stored.
				rs = InfoletRunner.run(con, lovMetricId, instanceId, procId, (int) userId, argParamArr == null ? new String[0] : argParamArr, (java.util.Properties) null, true, Controller.getThis(), null,
						false, null, nonPersistent);
			}
			// readLOV is used for every persistent source, and also when the runner returns no
			// result set.
			if (null == rs) {
				if (msNonPersistent) {
					instanceId = procId = -1;
				}
				rs = DataLayer.readLOV(con, lovMetricId, procId, instanceId, keyFieldStr, filter, msNonPersistent);
			}

			while (rs.next())

			{
				// Rows from a non-persistent run were not filtered in SQL, so the search pattern
				// is applied here, before the row is counted by the scroll helper.
				if (nonPersistent) {
					if (!patternMatches(rs, lovColumnList, displayColName, searchOnVal)) {
						continue;
					}
				}

				if (sh.next()) {
					// rowsRetrivd counts only kept rows, so MAX_LOV_ROWS limits one page. When a
					// row would exceed it, the error message is set and reading stops without
					// keeping that row.
					rowsRetrivd++;
					if (rowsRetrivd > maxRowsInt) {
						hmPageData.put("max_lov_rows_error", MessageFormat.format(getResource().getString("max_lov_rows_error"), new Integer(maxRowsInt)));
						break;
					}
					// Stored column, column type 2 is a date
					if (colType == 2) {
						storedData.add(DateElement.getDateString(rs.getTimestamp(storedColName)));
					} else {
						storedData.add(rs.getString(storedColName));
					}

					// store the display columns in an an array
					String[] rowStr = new String[lovColumnList.length];
					for (int i = 0; i < lovColumnList.length; i++) {
						rowStr[i] = rs.getString(lovColumnList[i]);
					}
					displayData.add(rowStr);
				} else if (storedData.size() > 0 && !nonPersistent) {
					// Once the current page is full and at least one row is kept, the remaining
					// rows of a persistent list are counted by calling sh.next() once for each row after this one to the
					// last one. This lets the scroll helper know the total. It needs a scrollable
					// result set, because rs.last() is called on it.
					int s = rs.getRow();
					rs.last(); // go to end
					int e = rs.getRow();
					// For example, if the page filled at row 25 of 40, the loop calls sh.next() 15
					// more times, for rows 26 to 40.
					for (int n = s + 1; n <= e; n++) {
						sh.next();
					}
					break;
				}
			}

		} catch (SQLException se) {
			Logger.error(CLASS_ID, "Error occured while retrieving LOV data ", se);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Error occured while retrieving LOV data ", e);

		} finally {
			returnConnection(con);
		}

		Logger.debug(CLASS_ID, new StringBuffer().append("stored Values :").append(storedData).toString(), null);

		List alPageContent = new ArrayList();

		int count = 0;
		Iterator itrStored = storedData.iterator();
		Iterator itrDisplay = displayData.iterator();
		// Stored values and display arrays were added in pairs, so both iterators run out
		// together.
		while (itrStored.hasNext() && itrDisplay.hasNext()) {
			String s = (String) itrStored.next();
			String[] display = (String[]) itrDisplay.next();
			HashMap content = new HashMap();
			// Each row spans two cells per display column plus three. For example, two display
			// columns give 7.
			content.put("colspan", new StringBuffer().append("").append(display.length * 2 + 3).toString());
			content.put("tvalue", s);
			content.put("^tname", display[index]);
			// set the display columns
			ArrayList alDisplayColumns = new ArrayList();
			content.put("columns", alDisplayColumns);

			for (int i = 0; i < display.length; i++) {
				HashMap hmDisplayColumns = new HashMap();
				hmDisplayColumns.put("tname", display[i]);
				alDisplayColumns.add(hmDisplayColumns);
			}

			// tseq is the zero-based position within the current page, not within the whole list.
			content.put("tseq", new StringBuffer().append("").append(count).toString());
			count++;

			triggerRowColor(content);
			alPageContent.add(content);
		}

		// Scroll data is applied only when the page has rows. Otherwise no_rec_loop is set to the
		// page map itself.
		if (alPageContent.size() > 0) {
			sh.apply(hmPageData);
			hmPageData.put("loop", alPageContent);
		} else {
			hmPageData.put("no_rec_loop", hmPageData);
		}

		ArrayList colList = new ArrayList();
		for (int i = 0; lovColumnLabels != null && i < lovColumnLabels.length; i++) {
			HashMap<String, String> columns = new HashMap();
			columns.put("entry_name", lovColumnLabels[i]);
			Logger.debug(CLASS_ID, new StringBuffer().append("display label[").append(i).append("]=").append(lovColumnLabels[i]).toString(), null);
			colList.add(columns);
		}
		hmPageData.put("columnLabels", colList);

		// The header uses the same span formula, so it gives 3 when there are no display columns.
		hmPageData.put("colspan", new StringBuffer().append("").append((lovColumnList == null ? 0 : lovColumnList.length) * 2 + 3).toString());

		return hmPageData;
	}

	/**
	 * Builds the search-on dropdown from the options any_column and all_columns, then one option
	 * per label whose value is its zero-based index. For example, the labels Name and Code give
	 * the values any_column, all_columns, "0" and "1". any_column is preselected only when
	 * search_on is absent. With no labels or a single label, only noSearchOn is set and no
	 * dropdown is offered.
	 */
	protected void processSearchOn(HashMap hmPageData, String[] displayLabel) {
		if (hmPageData == null) {
			return;
		}

		if (displayLabel == null || displayLabel.length == 1) {
			hmPageData.put("noSearchOn", new HashMap());
			return;
		}
		int i = 0;

		String searchOn = getStringParameterValue("search_on", null, 0);
		int elementsCnt = displayLabel.length;
		List oList = new ArrayList();
		HashMap hm = new HashMap();

		hm.put("value", ANY_COLUMN);
		hm.put("label", getResourceMsg("any_column"));
		if (searchOn == null) {
			hm.put("selected", "selected");
		}
		oList.add(hm);

		hm = new HashMap();
		hm.put("value", ALL_COLUMNS);
		hm.put("label", getResourceMsg("all_columns"));
		if ((searchOn != null) && searchOn.equals(ALL_COLUMNS)) {
			hm.put("selected", "selected");
		}
		oList.add(hm);

		for (i = 0; i < elementsCnt; i++) {
			hm = new HashMap();
			hm.put("value", String.valueOf(i));
			hm.put("label", displayLabel[i]);
			if ((null != searchOn) && (searchOn.equals(String.valueOf(i)))) {
				hm.put("selected", "selected");
			}
			oList.add(hm);
		}

		HashMap opts = new HashMap();
		addLabelNames(opts);
		opts.put("options", oList);
		hmPageData.put("searchOn", opts);
	}

	/**
	 * Returns a SQL fragment starting with " AND " that is appended to the filter. It returns ""
	 * for an empty pattern, and also for several columns when search_on is absent. The pattern
	 * goes through SQLHelper.stringQuote and is otherwise used as typed, so wildcards in it keep
	 * their LIKE meaning. For example, NAME and CODE with any_column and the pattern A% give " AND
	 * ( (upper(NAME) like upper('A%')) OR (upper(CODE) like upper('A%')) ) ".
	 */
	protected String getSearchClause(String[] columns, String displayCol, String searchPattern) {
		if ((searchPattern == null) || (searchPattern.length() == 0)) {
			return "";
		}

		if ((columns == null) || columns.length == 1) {
			return " AND upper(" + displayCol + ") like upper('" + SQLHelper.stringQuote(searchPattern) + "')";
		} else {
			int colNum = columns.length;

			String searchOn = getStringParameterValue(SEARCH_ON, null, 0);

			if (searchOn != null) {
				StringBuffer buf = new StringBuffer(" AND ( ");
				if (searchOn.equals(ANY_COLUMN)) {
					for (int i = 0; i < colNum; i++) {
						buf.append("(upper(").append(columns[i]).append(") like upper('").append(SQLHelper.stringQuote(searchPattern)).append("'))");
						if (i < colNum - 1) {
							buf.append(" OR ");
						}
					}
				} else if (searchOn.equals(ALL_COLUMNS)) {
					for (int i = 0; i < colNum; i++) {
						buf.append(" (upper(").append(columns[i]).append(") like upper('").append(SQLHelper.stringQuote(searchPattern)).append("'))");
						if (i < colNum - 1) {
							buf.append(" AND ");
						}
					}
				} else {
					// Any other search_on value is read as an index into columns, as produced by
					// the dropdown from processSearchOn.
					buf.append(" upper(").append(columns[AroundNumber.parseInt(searchOn, 0)]).append(") like upper('").append(SQLHelper.stringQuote(searchPattern)).append("')");
				}

				buf.append(" ) ");
				return buf.toString();
			} else {
				return "";
			}
		}
	}

	/**
	 * In-memory counterpart of getSearchClause for rows that were not filtered in SQL. It uses the
	 * same search_on choices. Without search_on it tests only displayCol, where getSearchClause
	 * would add no condition for several columns. columns must be non-null whenever the pattern is
	 * non-empty, because its length is read first.
	 */
	protected boolean patternMatches(ResultSet rs, String[] columns, String displayCol, String searchPattern) throws SQLException {
		if ((searchPattern == null) || (searchPattern.length() == 0)) {
			return true;
		} else {
			int colNum = columns.length;

			String searchOn = getStringParameterValue(SEARCH_ON, null, 0);

			if (searchOn != null) {
				if (searchOn.equals(ANY_COLUMN)) {
					for (int i = 0; i < colNum; i++) {
						if (SQLMisc.patternMatch(rs.getString(columns[i]), searchPattern, true)) {
							return true;
						}
					}
					return false;
				} else if (searchOn.equals(ALL_COLUMNS)) {
					boolean result = true;
					for (int i = 0; i < colNum; i++) {
						if (!SQLMisc.patternMatch(rs.getString(columns[i]), searchPattern, true)) {
							result = false;
							break;
						}
					}
					if (result) {
						return true;
					} else {
						return false;
					}
				} else {
					if (SQLMisc.patternMatch(rs.getString(columns[AroundNumber.parseInt(searchOn, 0)]), searchPattern, true)) {
						return true;
					} else {
						return false;
					}
				}
			} else if (SQLMisc.patternMatch(rs.getString(displayCol), searchPattern, true)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Returns the position of the first entry equal to displayCol. It returns 0 when the array is
	 * null or holds no such entry, so callers then fall back to the first column.
	 */
	public static int getDisplayColIndex(String[] columns, String displayCol) {
		int i = 0;
		String col = null;

		if (columns != null) {
			for (i = 0; i < columns.length; i++) {
				col = columns[i];
				if (col != null && col.equals(displayCol)) {
					Logger.debug(CLASS_ID, new StringBuffer().append("display column index: ").append(i).toString(), null);
					return i;
				}
			}
		}
		Logger.debug(CLASS_ID, "display column index not found. returning 0", null);
		return 0;
	}

	/**
	 * Returns null because the popup has nothing to validate.
	 */
	HashMap validateFormData() {
		// validation not required
		return null;
	}

	String getTemplateName() {
		return "push_fast_lov_popup.htmp";
	}

	String getSubmitPage() {
		// not used
		return null;
	}

	String getCancelPage() {
		// not used
		return null;
	}

	/**
	 * Turns a sequence list such as "2;1" into result column names in the listed order. Semicolons
	 * count as commas, and tokens that are not numbers are not used for ordering. Query rows fill
	 * the arrays in arrival order, then each requested sequence pulls its match. For example, the
	 * rows (NAME,1) and (CODE,2) with "2;1" give [CODE, NAME]. A sequence listed twice appears
	 * twice. A null list yields only defColName. Any Throwable is rethrown unchecked through
	 * sneakyThrow, so callers get it without declaring it.
	 */
	protected static String[] getDisplayColumns(Connection con, String columnSeqs, long metricId, String defColName) {
		try {
			final ArrayList al = new ArrayList();
			ArrayList alColTemp = new ArrayList();
			if (columnSeqs == null) {
				al.add(defColName);
				return (String[]) al.toArray(new String[0]);
			} else {
				columnSeqs = columnSeqs.replace(';', ',');

				StringTokenizer st = new StringTokenizer(columnSeqs, ",");

				while (st.countTokens() > 0) {
					try {
						String s = st.nextToken();
						alColTemp.add(Integer.valueOf(s.trim()));
					} catch (Exception e) {
					}
				}

				final int n = alColTemp.size();
				final String[] colNames = new String[n];
				final Integer[] colSeqs = new Integer[n];

				SQLHelper.executeQuery(con, (new StringBuffer().append(
						"SELECT RESULT_COLUMN_NAME, COLUMN_SEQUENCE " + " FROM SI_METRIC_COLUMNS WHERE METRIC_ID = ").append(metricId).append(" AND COLUMN_SEQUENCE IN (").append(columnSeqs)
						.append(") ").toString()), new ResultHandler() {
					public void handle(ResultSet rs) throws SQLException {
						int i = 0;
						while (rs.next()) {
							colNames[i] = rs.getString("RESULT_COLUMN_NAME");
							colSeqs[i] = new Integer(rs.getInt("COLUMN_SEQUENCE"));
							i++;
						}
					}
				});

				while (!alColTemp.isEmpty()) {
					Integer tempCol = (Integer) alColTemp.remove(0);
					for (int i = 0; i < n; i++) {
						if ((colSeqs[i] != null) && (tempCol.intValue() == colSeqs[i].intValue())) {
							al.add(colNames[i]);
						}
					}
				}
				return (String[]) al.toArray(new String[0]);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Same ordering as getDisplayColumns, but returns USER_COLUMN_NAME labels. With a null
	 * sequence list it looks up labels by RESULT_COLUMN_NAME equal to defColName. That array can
	 * be empty when no row matches.
	 */
	protected static String[] getDisplayColumnLabels(Connection con, String columnSeqs, long metricId, String defColName) {
		try {
			final ArrayList al = new ArrayList();
			ArrayList alColTemp = new ArrayList();
			final String baseQuery = new StringBuffer().append("SELECT USER_COLUMN_NAME, COLUMN_SEQUENCE FROM SI_METRIC_COLUMNS WHERE METRIC_ID = ").append(metricId).toString();
			if (columnSeqs == null) {
				SQLHelper.executeQuery(con, new StringBuffer().append(baseQuery).append(" AND RESULT_COLUMN_NAME = '").append(defColName).append("' ").toString(), new ResultHandler() {
					public void handle(ResultSet rs) throws SQLException {
						while (rs.next()) {
							al.add(rs.getString("USER_COLUMN_NAME"));
						}
					}
				});

				return (String[]) al.toArray(new String[0]);
			} else {
				columnSeqs = columnSeqs.replace(';', ',');

				StringTokenizer st = new StringTokenizer(columnSeqs, ",");

				while (st.countTokens() > 0) {
					try {
						alColTemp.add(Integer.valueOf(st.nextToken().trim()));
					} catch (Exception e) {
					}
				}

				final String qry = new StringBuffer().append(baseQuery).append(" AND COLUMN_SEQUENCE IN (").append(columnSeqs).append(") ").toString();
				final int n = alColTemp.size();
				final String[] colNames = new String[n];
				final Integer[] colSeqs = new Integer[n];

				SQLHelper.executeQuery(con, qry, new ResultHandler() {
					public void handle(ResultSet rs) throws SQLException {
						int i = 0;
						while (rs.next()) {
							colNames[i] = rs.getString("USER_COLUMN_NAME");
							colSeqs[i] = new Integer(rs.getInt("COLUMN_SEQUENCE"));
							i++;
						}
					}
				});

				while (!alColTemp.isEmpty()) {
					Integer tempCol = (Integer) alColTemp.remove(0);
					for (int i = 0; i < n; i++) {
						// Slots left null are those the query did not fill, when it returned fewer
						// rows than sequences were parsed, and they are skipped.
						if ((colSeqs[i] == null)) {
						} else if (tempCol.intValue() == colSeqs[i].intValue()) {
							al.add(colNames[i]);
						}
					}
				}
				return (String[]) al.toArray(new String[0]);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// rethrows any throwable, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
