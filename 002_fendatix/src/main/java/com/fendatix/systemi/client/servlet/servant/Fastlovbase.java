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
import com.fendatix.workflow.ui.SQLMisc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * <p>
 * <code>Fastlovbase</code> class
 * </p>
 * <p>
 * Base class to support functionality of both single and multi select list of
 * values.
 * </p>
 */
public abstract class Fastlovbase extends BaseFormProcessor {

	/** Name of this class. */
	protected String CLASS_ID = "Fastlovbase";

	/** Key for error message. */
	protected static final String ERR_ALERT = "err_alert";

	/** Key for reference value. */
	protected static final String X_REFERENCE = "x_reference";

	/** Message for form not found error. */
	protected static final String ERR_FORM_NOT_FOUND = "Form not found";

	/** Key for stored values. */
	protected static final String STORED_VALUES = "stored_values";

	/** Key for showing warnings for duplicated values. */
	private static final String DUPLICATES_WARNING = "duplicates_warning";

	/**
	 * Constructs a fastlovbase instance.
	 */
	protected Fastlovbase() {
		// The LOV page always opens as a popup.
		setPopup(true);
	}

	/**
	 * Reads the LOV request parameters and puts them into the given map.
	 * 
	 * @param colValues
	 *            HashMap containing values entered by the calling form which
	 *            are passed to the magazine as hidden fields.
	 * @param helper
	 *            ScrollHelper.
	 */
	protected void populateHash(HashMap colValues, ScrollHelper helper) {
		// Following information about the LOV is passed in the link URL
		String pageAction = getStringParameterValue("pageaction", "", 0);
		String reference = getStringParameterValue(X_REFERENCE, "", 0); // The form details that is used in pushSession
		Logger.debug(CLASS_ID, "Request on form - " + reference, null);
		String colName = getStringParameterValue("x_col_name"); // Name of the column (main page's)  for which this LOV is invoked
		int seq = getIntParameterValue("x_seq", -1, 0);            // sequence number of metric for given column
		int colSeq = getIntParameterValue("x_col_seq", -1, 0);     // column sequence for the given column
		int rowSeq = getIntParameterValue("x_row_seq", -1, 0);     // This is basically the row of parameter column
		// that is having text box for this LOV. Since this
		// page is a popup, store seq passed on the link so
		// that actual element can be created when parent is
		// populated.
		long procId = getLongParameterValue("x_proc_id", -1, 0);   // Procedure Id
		int colType = getIntParameterValue("x_col_type", -1, 0);
		String searchName = getStringParameterValue("search_name", "", 0);
		// Defaults to the first page.
		int page = getIntParameterValue("page", 1, 0);
		helper.setPage(page);

		// Populate the hashtable which is used to generate dynamic content page
		colValues.put("x_seq", String.valueOf(seq));
		colValues.put("x_col_seq", String.valueOf(colSeq));
		colValues.put("x_row_seq", String.valueOf(rowSeq));
		colValues.put("x_proc_id", String.valueOf(procId));
		colValues.put("x_col_type", String.valueOf(colType));
		colValues.put("x_col_name", colName);
		colValues.put("page", String.valueOf(page));
		colValues.put("search_name", searchName);
		colValues.put(X_REFERENCE, reference);
		colValues.put("pageaction", pageAction);

		// The header text is built from the available_entries resource with the column name as its
		// argument.
		colValues.put("available_entries", MessageFormat.format(getResource().getString("available_entries"),
				new Object[] { colName }));
	}

	protected PushSession getPushSession(HashMap colValues) {
		// The calling form stores its PushSession in the HTTP session under the x_reference value.
		// The result is null when nothing is stored there.
		return (PushSession) getSession().getAttribute((String) colValues.get(X_REFERENCE));
	}

	/**
	 * populates the values on LOV page with all available entries.
	 * 
	 * @param colValues
	 *            HashMap containing values entered by the calling form which
	 *            are passed to the magazine as hidden fields.
	 * @param pushSession
	 *            PushSession containing the cached input source metadata.
	 * @param helper
	 *            ScrollHelper.
	 */
	protected void populateResults(HashMap colValues, PushSession pushSession, ScrollHelper helper) {

		Connection con = null;
		int maxRows = getMaxRowsToShow();
		int colSeq = parseInt((String) colValues.get("x_col_seq"));
		int seq = parseInt((String) colValues.get("x_seq"));
		String searchName = (String) colValues.get("search_name");

		long procId = parseLong((String) colValues.get("x_proc_id"));
		int colType = parseInt((String) colValues.get("x_col_type"));
		// x_col_seq and x_seq are 1-based in the request. The push session indexes them from 0.
		long infoletId = pushSession.getInputInfolet(colSeq - 1);
		int infoletType = pushSession.getInputInfoletType(colSeq - 1);
		int infoletRunMode = pushSession.getInputInfoletRunMode(colSeq - 1);
		String parameterSql = pushSession.getArchive(colSeq - 1);
		String storedColumn = pushSession.getStoredColumn(colSeq - 1);
		String displayColumn = pushSession.getDisplayColumn(colSeq - 1);
		String displayColSequences = pushSession.getDisplayColSeqs(colSeq - 1);

		long instanceId = pushSession.getInputInstance(seq - 1, colSeq - 1);
		String filter = pushSession.getFilterClause(seq - 1, colSeq - 1);
		Logger.debug(CLASS_ID, "filter retrieved from session: " + filter, null);
		boolean isServiceRequest = false;
		boolean isPersistentService = false;

		// Type 1 ignores the instance. Type 3 ignores the procedure, and in run mode 2 it also
		// ignores the instance.
		if (infoletType == 1) {
			instanceId = -1;
		} else if (infoletType == 3) {
			procId = -1;
			if (infoletRunMode == 2) {
				instanceId = -1;
			}
			if (FormElement.isNonPersistent(parameterSql)) {
				isServiceRequest = true;
			}
			if (FormElement.isMSNonPersistent(parameterSql)) {
				isPersistentService = true;
			}
		}

		// Check if user has defined some filter.
		if (searchName.length() > 0) {
			// searchName goes into LIKE as given, so any wildcards typed by the user take effect.
			// The match ignores case.
			filter += " AND upper(" + displayColumn + ") like upper('" + SQLHelper.stringQuote(searchName) + "')";
		}

		List storedValues = new ArrayList(); // this will be used for populating result
		List displayValues = new ArrayList(); // this will be used for populating result and user feedback
		String[] dispCols = null;
		String[] colLabels = null;
		int displayColIndex = 0;
		ResultSet rs = null;

		try {
			con = getDefaultConnection(CLASS_ID, false);

			colLabels = getDisplayColumnLabels(con, displayColSequences, infoletId, displayColumn);
			dispCols = getDisplayColumns(con, displayColSequences, infoletId, displayColumn);
			displayColIndex = getDisplayColIndex(dispCols, displayColumn);

			String cols = storedColumn;
			if (dispCols != null) {
				for (int i = 0; i < dispCols.length; i++) {
					cols += ", " + dispCols[i];
				}
			}
			Logger.debug(CLASS_ID, "Column names:" + cols, null);

			// A service request runs the infolet directly with the parameters cached for this
			// cell.
			if (isServiceRequest) {
				// The session holds the user id as an Integer.
				long userId = ((Integer) getSession().getValue("userid")).intValue();
				Object[] paramArr = pushSession.getParamArr(seq - 1, colSeq - 1);
				if (paramArr == null) {
					paramArr = new String[0];
				}
				rs = InfoletRunner.run(con, infoletId, instanceId, procId, (int) userId, paramArr, null, true,
						Controller.getThis(), null, false, null, isServiceRequest);
			}
			// Falls back to readLOV when this is not a service request or the run returned no
			// result set.
			if (rs == null) {
				if (isPersistentService) {
					// A persistent service is read without a procedure or instance.
					procId = -1;
					instanceId = -1;
				}
				rs = DataLayer.readLOV(con, infoletId, procId, instanceId, cols, filter, isPersistentService);
			}
			int nrows = 0;
			ResultSetMetaData rsmd = rs.getMetaData();

			while (rs.next()) {
				// The SQL filter is not applied to an InfoletRunner result, so the search name is
				// matched here instead. Rows from readLOV were already filtered by the query and
				// are always accepted.
				if (!isServiceRequest || SQLMisc.patternMatch(rs.getString(displayColumn), searchName, true)) {
					// helper.next() returns false for rows outside the current page. Rows before
					// the page are skipped until the first row is stored. After that, a false
					// result means the page is full. The rest of the result set is then counted so
					// the helper knows the total. For example, if the page fills at row 26 of 40,
					// rows 27 to 40 make 14 more next() calls.
					if (!helper.next()) {
						/*
						 * Row is before the current page. Once a page has been
						 * filled, advance the helper over the remaining rows so
						 * it knows the total count.
						 */
						if (isServiceRequest || storedValues.size() <= 0) {
							continue;
						}
						int index = rs.getRow();
						// This needs a scrollable result set. The service request path never
						// reaches it.
						rs.last();
						int totalRows = rs.getRow();
						for (int i = index + 1; i <= totalRows; i++) {
							helper.next();
						}
						break;
					}
					nrows++;
					// nrows counts only rows on the current page. The row that goes past maxRows
					// is not stored, and the alert replaces the list's tail.
					if (nrows > maxRows) {
						String warning = MessageFormat.format(getResource().getString("max_lov_rows_error"),
								new Object[] { new Integer(maxRows) });
						colValues.put(ERR_ALERT, warning);
						break;
					}

					// column type 2 holds dates
					if (colType == 2) {
						storedValues.add(DateElement.getDateString(rs.getTimestamp(storedColumn)));
					} else {
						storedValues.add(DataLayer.getDbColumnValue(rs, rsmd, storedColumn));
					}

					Object[] values = new Object[dispCols.length];
					for (int i = 0; i < dispCols.length; i++) {
						values[i] = DataLayer.getDbColumnValue(rs, rsmd, dispCols[i]);
					}
					displayValues.add(values);
				}
			}
			// The duplicate check runs only on the stored values collected for this page.
			if (checkForDuplicates(storedValues)) {
				String warning = MessageFormat.format(getResource().getString("duplicates_warning"),
						new Object[] { getStringParameterValue("x_col_name") });
				colValues.put(DUPLICATES_WARNING, warning);

			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "Error occured while retrieving LOV data ", e);
		} catch (Exception ex) {
			Logger.error(CLASS_ID, "Error occured while retrieving LOV data ", ex);
		} finally {
			SQLHelper.closeAll(rs);
			returnConnection(con);
		}
		Logger.debug(CLASS_ID, "stored Values :" + storedValues, null);
		Logger.debug(CLASS_ID, "display values :" + displayValues, null);

		List selectedValues = getListFromStr(colValues);
		List completeList = new ArrayList();
		int tseq = 0;
		Iterator storedIter = storedValues.iterator();
		Iterator displayIter = displayValues.iterator();

		// The stored and display lists are parallel and are filled once per row. The loop stops at
		// the shorter list, so a row that failed between the two adds is dropped.
		while (storedIter.hasNext() && displayIter.hasNext()) {
			Object storedValue = storedIter.next();
			Object[] displayValue = (Object[]) displayIter.next();
			HashMap currRow = new HashMap();
			// Two cells per display column plus three fixed cells. For example, 2 display columns
			// give 7.
			currRow.put("colspan", (displayValue.length * 2 + 3) + "");
			currRow.put("tvalue", storedValue);
			currRow.put("^tname", displayValue[displayColIndex]);

			ArrayList _currRowList = new ArrayList();
			currRow.put("columns", _currRowList);

			for (int j = 0; j < displayValue.length; j++) {
				HashMap _currCell = new HashMap();
				_currCell.put("tname", displayValue[j]);
				_currRowList.add(_currCell);
			}
			currRow.put("tseq", tseq + "");
			// A row is pre-checked when its stored value is among the values the subclass reports
			// as selected.
			if (storedValue != null && selectedValues.contains(storedValue)) {
				currRow.put("checked", "checked");
			}
			tseq++;
			triggerRowColor(currRow);
			completeList.add(currRow);
		}

		// Paging data is applied only when there are rows. An empty result shows the no-records
		// block instead.
		if (completeList.size() > 0) {
			helper.apply(colValues);
			colValues.put("loop", completeList);
		} else {
			HashMap noInfo = new HashMap();
			addLabelNames(noInfo);
			colValues.put("no_rec_loop", noInfo);
		}
		ArrayList nLabels = new ArrayList();
		for (int i = 0; i < colLabels.length; i++) {
			HashMap _whatever = new HashMap();
			_whatever.put("entry_name", colLabels[i]);
			Logger.debug(CLASS_ID, "display label[" + i + "]=" + colLabels[i], null);
			nLabels.add(_whatever);
		}
		colValues.put("columnLabels", nLabels);
		// This matches the per-row colspan, so the header spans the same width.
		colValues.put("colspan", (dispCols.length * 2 + 3) + "");
		// The stored values are kept for the caller even when none were found.
		colValues.put(STORED_VALUES, storedValues);

	}

	/**
	 * Returns the maximum number of LOV rows to show.
	 * 
	 * @return the MAX_LOV_ROWS property, or 10000 if it is missing or not a
	 *         number
	 */
	protected int getMaxRowsToShow() {
		String maxEntries = Controller.getProperties().getProperty("MAX_LOV_ROWS");
		int maxRows = 0;
		try {
			maxRows = Integer.parseInt(maxEntries);
		} catch (Exception e) {
			maxRows = 10000;
		}
		return maxRows;
	}

	/**
	 * Finds the position of the display column among the given columns.
	 * 
	 * @param dispCols
	 *            the display column names
	 * @param displayColumn
	 *            the column to look for
	 * @return the index of the column, or -1 if it is not found
	 */
	public static int getDisplayColIndex(String[] dispCols, String displayColumn) {
		// Matching is exact and case-sensitive, and the first match wins.
		int index = -1;
		if (dispCols != null) {
			for (int i = 0; i < dispCols.length; i++) {
				String colum = dispCols[i];
				if (colum != null && colum.equals(displayColumn)) {
					return i;
				}
			}
		}
		return index;
	}

	/**
	 * Not used by the LOV page.
	 * 
	 * @return Always returns null.
	 */
	HashMap validateFormData() {
		return null;
	}

	/**
	 * Not used by the LOV page.
	 * 
	 * @return Always returns null.
	 */
	String getSubmitPage() {
		return null;
	}

	/**
	 * Not used by the LOV page.
	 * 
	 * @return Always returns null.
	 */
		String getCancelPage() {
		return null;
	}

	/**
	 * Queries the database and returns the display column names as a string
	 * array.
	 * 
	 * @param parameterColumn
	 *            the name of the column for which LOV is invoked.
	 * @return array of string which has column names which are used for
	 *         displaying the results.
	 */
	protected static String[] getDisplayColumns(Connection con, String displayColSeqs, final long infoletId,
                                                    String parameterColumn) {
		try {
			final ArrayList columns = new ArrayList();
			final ArrayList seqs = new ArrayList();
			// With no display sequences, the parameter column alone is shown.
			if (displayColSeqs == null) {
				// if no display columns are specified wrap parameter column around
				// string array and return this as the display column name.
				columns.add(parameterColumn);
				return (String[]) columns.toArray(new String[] {});
			} else {
				// Semicolons and commas are both accepted as separators.
				displayColSeqs = displayColSeqs.replace(';', ',');
				StringTokenizer st = new StringTokenizer(displayColSeqs, ",");
				while (st.countTokens() > 0) {
					try {
						// Tokens that are not integers are skipped.
						seqs.add(Integer.valueOf(st.nextToken()));
					} catch (Exception t) {
						/* ignore this */
					}
				}
				int maxSeq = seqs.size();
				// The arrays are sized for one row per requested sequence.
				final String[] tempCols = new String[maxSeq];
				final Integer[] tempSeqs = new Integer[maxSeq];
				String query = "SELECT RESULT_COLUMN_NAME, COLUMN_SEQUENCE FROM SI_METRIC_COLUMNS "
						+ "WHERE METRIC_ID = " + infoletId + " AND COLUMN_SEQUENCE IN (" + displayColSeqs + ") ";
				SQLHelper.executeQuery(con, query, new ResultHandler() {
					@Override
					public void handle(ResultSet rs) throws SQLException {
						int i = 0;
						while (rs.next()) {
							tempCols[i] = rs.getString("RESULT_COLUMN_NAME");
							tempSeqs[i] = new Integer(rs.getInt("COLUMN_SEQUENCE"));
							i++;
						}
					}
				});

				// iterate over the display cols sequences and get cols
				while (!seqs.isEmpty()) {
					int seq = ((Integer) seqs.remove(0)).intValue();
					for (int i = 0; i < maxSeq; i++) {
						if (tempSeqs[i] != null && seq == tempSeqs[i].intValue()) {
							columns.add(tempCols[i]);
						}
					}
				}
				return (String[]) columns.toArray(new String[] {});
			}
		} catch (Throwable t) {
			// Rethrows checked exceptions such as SQLException unchanged. The catch (Exception) in
			// populateResults handles them.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Queries the database and returns the user labels of the display columns
	 * as a string array.
	 * 
	 * @param parameterColumn
	 *            the name of the column for which LOV is invoked.
	 * @return array of string which has the labels of the columns which are
	 *         used for displaying the results.
	 */
	protected static String[] getDisplayColumnLabels(Connection con, String displayColSeqs, final long infoletId,
                                                    String parameterColumn) {
		try {
			final ArrayList colums = new ArrayList();

			final ArrayList seqs = new ArrayList();
			final String baseQuery = "SELECT USER_COLUMN_NAME, COLUMN_SEQUENCE FROM SI_METRIC_COLUMNS "
					+ "WHERE METRIC_ID = " + infoletId;
			// With no display sequences, the label is looked up by the parameter column's result
			// name. This can yield no labels or several.
			if (displayColSeqs == null) {
				// if no display columns are specified use the label of the
				// parameter column.
				String query = baseQuery + " AND RESULT_COLUMN_NAME = '" + parameterColumn + "' ";
				SQLHelper.executeQuery(con, query, new ResultHandler() {
					@Override
					public void handle(ResultSet rs) throws SQLException {
						while (rs.next()) {
							colums.add(rs.getString("USER_COLUMN_NAME"));
						}
					}
				});
				return (String[]) colums.toArray(new String[] {});
			} else {
				// split the result columns based on the sequence column
				// and then use them in the application.
				displayColSeqs = displayColSeqs.replace(';', ',');
				StringTokenizer st = new StringTokenizer(displayColSeqs, ",");
				while (st.countTokens() > 0) {
					try {
						seqs.add(Integer.valueOf(st.nextToken()));
					} catch (Exception t) {
						/* ignore this */
					}
				}
				String query = baseQuery + " AND COLUMN_SEQUENCE IN (" + displayColSeqs + ") ";
				int maxSeq = seqs.size();
				final String[] tempColumns = new String[maxSeq];
				final Integer[] tempSeqs = new Integer[maxSeq];

				SQLHelper.executeQuery(con, query, new ResultHandler() {
					@Override
					public void handle(ResultSet rs) throws SQLException {
						int i = 0;
						while (rs.next()) {
							tempColumns[i] = rs.getString("USER_COLUMN_NAME");
							tempSeqs[i] = new Integer(rs.getInt("COLUMN_SEQUENCE"));
							i++;
						}
					}
				});

				// iterate till seqs is exhausted.
				while (!seqs.isEmpty()) {
					int seq = ((Integer) seqs.remove(0)).intValue();
					for (int i = 0; i < tempColumns.length; i++) {
						if (tempSeqs[i] != null && seq == tempSeqs[i].intValue()) {
							colums.add(tempColumns[i]);
						}
					}
				}
				return (String[]) colums.toArray(new String[] {});
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Method to convert a String into int.
	 * 
	 * @param arg
	 *            the String that needs to converted into int
	 * @return Returns -1 as an value when it fails
	 */
	protected int parseInt(String arg) {
		// This is returned for null or non-numeric input, and the failure is logged.
		int result = -1;
		try {
			result = Integer.parseInt(arg);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception in parseInt for:" + arg, e);
		}
		return result;

	}

	/**
	 * Method to convert a String into long.
	 * 
	 * @param arg
	 *            the String that needs to converted into long
	 * @return Returns -1 as an value when it fails
	 */
	protected long parseLong(String arg) {
		// This is returned for null or non-numeric input, and the failure is logged.
		long result = -1;
		try {
			result = Long.parseLong(arg);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception in parseLong for:" + arg, e);
		}
		return result;
	}

	/**
	 * Rethrows the given throwable without wrapping it, even if it is a checked
	 * exception.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Type erasure makes this cast a no-op. The declared RuntimeException return lets callers
		// write "throw sneakyThrow(t)" so the method visibly ends there.
		throw (T) thrown;
	}

	/**
	 * Returns list of selected entries
	 * 
	 * @param colValues
	 *            the colValues hashtable with which the selected values are
	 *            stored
	 * @return List containing selected entries
	 */
	protected abstract List getListFromStr(HashMap colValues);

	/**
	 * Checks if the every element in the given list is distinct or not.
	 * 
	 * @param values
	 *            the list containing selected values.
	 * @return boolean containing true if list contains duplicates and false
	 *         otherwise.
	 */
	protected abstract boolean checkForDuplicates(List values);

}
