/*
 * Lists the columns of one data table and saves the order and hidden state the user sets for them.
 * producePageData copies the table context from the request into the session data and turns each
 * row of the prepareQuery result into a map with an edit link. validateFormData rereads the
 * table's columns, checks each posted sequence and checkbox, and batches one UPDATE per column,
 * committing only after all checks pass. Each refusal goes through reprdoucePageData, which sets
 * err_alert and rebuilds the page, so a null result means the form was accepted.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class Managedatacolumns extends BaseFormProcessor 
{
    
    public Managedatacolumns() {
    	setUseWrapper(true);
    }

	/**
	 * Builds the column list of the selected table and leaves it in the
	 * session data. Errors are logged and the session data is returned as far
	 * as it was filled.
	 */
	HashMap producePageData() 
	{
		HashMap session = getSessionData();
		ArrayList column_arr = new ArrayList();

		session.put("DAT_MNG", "_on");

		String strReferer = req.getHeader("Referer");
		// An alert left by a failed save survives only when the Referer names this page, compared
		// in upper case. Arriving from another page clears it, and a request with no Referer keeps
		// it.
		if (strReferer != null && strReferer.toUpperCase().indexOf("MANAGEDATACOLUMNS") == -1) {
			session.put("err_alert", "");
		}

		session.put("helppage","Creating_Table_Columns.htm");
		session.put("x_column_list", column_arr);
		session.put("x_table_id", getStringParameterValue("x_table_id"));
		session.put("x_table_name", getStringParameterValue("x_table_name"));
		session.put("x_table_list_page",getStringParameterValue("x_table_list_page"));
		session.put(".x_search_name", getStringParameterValue("x_search_name"));
		session.put("x_column_search_name",getStringParameterValue("x_column_search_name"));
		session.put(".x_sort_by", getStringParameterValue("x_sort_by"));
		session.put(".x_sort_order", getStringParameterValue("x_sort_order"));
		

		Connection con = null;
		Statement stmt = null;
		Statement stmt2 = null;
		ResultSet grs = null;

		try {
			con = getDefaultConnection(CLASS_ID, false);
			stmt = con.createStatement();
			grs = stmt.executeQuery(prepareQuery());

			String sequence = null;

			HashMap column_map = new HashMap();
			while (grs.next()) {
				column_map = new HashMap();
				String colID = grs.getString("column_id");

				column_map.put("x_column_type", grs.getString("column_type"));
				column_map.put("x_column_id", colID);

				// A parameter named by the column id holds a sequence posted from this form. When
				// present, as on a redisplay after a failed save, it replaces the stored
				// column_sequence so the user's entries stay.
				sequence = getStringParameterValue(colID, null, 0);
				column_map.put("x_column_sequence", sequence == null ? grs.getString("column_sequence"): sequence);
				String hideFlag = grs.getString("hide_flag");
				// Ticked when the stored hide_flag is "Y" or a checkbox<column id> parameter was
				// posted; validateFormData reads a ticked box as hidden.
				if ((hideFlag != null && hideFlag.equals("Y")) || getStringParameterValue(new StringBuffer("checkbox").append(colID).toString()) != null)
					column_map.put("hide_checked", "checked");
				column_map.put("x_column_name", grs.getString("column_name"));
				column_map.put("x_column_size", grs.getString("width"));
				column_map.put("link",new StringBuffer()
						    .append("Editdatacolumns?").append("x_column_type=")
							.append(HttpUtils.urlEncode(grs.getString("column_type")))
							.append("&x_column_size=")
						    .append(grs.getString("width"))
							.append("&x_column_name=")
							.append(HttpUtils.urlEncode(grs.getString("column_name")))
							.append("&x_column_id=")
							.append(colID)
							.append("&x_column_sequence=")
							.append(grs.getString("column_sequence"))
							.append("&x_table_id=")
							.append(getStringParameterValue("x_table_id"))
							.append("&x_table_name=")
							.append(HttpUtils.urlEncode(getStringParameterValue("x_table_name")))
							.append("&x_table_list_page=").append(getStringParameterValue("x_table_list_page"))
							.append("&x_column_list_page=1").toString());
				
				triggerRowColor(column_map);
				column_arr.add(column_map);
			}
		} catch (Exception e) {
			// Failures are only logged, and the page still shows the rows read before them.
			Logger.error(CLASS_ID, "Exception ", e);
		} finally {
			SQLHelper.closeResultSet(grs);
			SQLHelper.closeStatement(stmt);
			SQLHelper.closeStatement(stmt2);
			if (con != null)
				returnConnection(con);
		}
		return session;
	}

	/**
	 * Validates the column sequences and visibility flags and stores them. If
	 * it returns null, the data was valid and has been saved; otherwise the
	 * page data with an error alert is returned.
	 */
	HashMap validateFormData() {
		if (getStringParameterValue("produce","false", 0).equals("true"))
			return producePageData();

		HashMap session = getSessionData();
		session.put("err_alert", "");

		Connection con = null;
		Statement stmt = null;
		Statement stmt2 = null;
		ResultSet grs = null;

		try {
			con = getDefaultConnection(CLASS_ID, false);
			stmt = con.createStatement();
			stmt2 = con.createStatement();
			// Without x_table_id the id "-1" is searched. If no column has it, the loop adds
			// nothing and the empty check below returns null without saving.
			grs = stmt
					.executeQuery(new StringBuffer().append(
							"SELECT COLUMN_ID, "
									+ " REQUIRED_FLAG, UNIQUE_FLAG FROM  SI_DATA_COLUMNS WHERE TABLE_ID='")
							.append(SQLHelper.stringQuote(getStringParameterValue("x_table_id", "-1", 0)))
							.append("'").toString());

			String colID = null;
			String unique_flag = null;
			String required_flag = null;
			String hide_flag = null;
			String sequence = null;
			Vector seqCol = new Vector();
			int col_count = 0;

			while (grs.next()) {
				colID = grs.getString(1);
				// A missing sequence becomes "0". Since n values holding a "0" cannot cover 1..n,
				// the save fails with "column_sequence".
				sequence = getStringParameterValue(colID, "0", 0);
				hide_flag = getStringParameterValue(new StringBuffer().append(
						"checkbox").append(colID).toString());
				if (hide_flag != null) {
					col_count++;
					hide_flag = "Y";

				} else {
					hide_flag = "N";
				}

				// The first hidden required or unique column ends the method with the "required"
				// alert before executeBatch, so updates queued for earlier rows are never sent.
				required_flag = grs.getString(2);
				// error out if any of the required & unique is invisible
				if (required_flag != null && required_flag.equals("Y")
						&& hide_flag.equals("Y"))
					return reprdoucePageData(session, "required");

				unique_flag = grs.getString(3);
				if (unique_flag != null && unique_flag.equals("Y")
						&& hide_flag.equals("Y"))
					return reprdoucePageData(session, "required");

				// Example: sequence "2", no checkbox and column 15 queue "UPDATE SI_DATA_COLUMNS
				// SET  COLUMN_SEQUENCE = 2 , HIDE_FLAG = 'N' WHERE COLUMN_ID=15".
				stmt2.addBatch(new StringBuffer().append(
						"UPDATE SI_DATA_COLUMNS SET  COLUMN_SEQUENCE = ")
						.append(sequence).append(" , HIDE_FLAG = '").append(
								hide_flag).append("' WHERE COLUMN_ID=").append(
								colID).toString());

				seqCol.add(sequence);
			}

			if (seqCol.size()==0)
				return null;
			
			// col_count equals the row count only when every column is ticked hidden, e.g. 3 of 3,
			// and that case is refused.
			if (col_count == seqCol.size())
				return reprdoucePageData(session, "column_visible");

			if (!isValidColumnSeq(seqCol))
				return reprdoucePageData(session, "column_sequence");

			// Updates are sent only after every row passed every check. A failure while sending
			// lands in the catch with the "error" alert.
			stmt2.executeBatch();
			con.commit();
			return null;

		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception ", e);
			return reprdoucePageData(session, "error");

		} finally {
			SQLHelper.closeResultSet(grs);
			SQLHelper.closeStatement(stmt);
			SQLHelper.closeStatement(stmt2);
			if (con != null)
				returnConnection(con);
		}
	}

	
	/**
	 * Returns the name of the template to be processed for this servlet.
	 */
	String getTemplateName() {
		return "datamgr_manage_columns.htm";
	}

	/**
	 * Returns the servlet to which this form should be submitted to.
	 */
	String getSubmitPage() {
	    // Submit and cancel lead to the same Managedatatables address, carrying the search text,
	    // list page and table name so the list reopens where the user left it.
	    return new StringBuffer()
		.append("Managedatatables?x_search_name=")
	    .append(HttpUtils.urlEncode(getStringParameterValue("x_search_name"))).append("&x_table_list_page=")
		.append(getStringParameterValue("x_table_list_page")).append("&x_table_name=")
		.append(HttpUtils.urlEncode(getStringParameterValue("x_table_name"))).toString();
	}

	
	/** Returns the servlet to which submit page should be cancelled to.
	 */
	String getCancelPage() {
        return new StringBuffer()
		.append("Managedatatables?x_search_name=")
        .append(HttpUtils.urlEncode(getStringParameterValue("x_search_name"))).append("&x_table_list_page=")
		.append(getStringParameterValue("x_table_list_page")).append("&x_table_name=")
		.append(HttpUtils.urlEncode(getStringParameterValue("x_table_name"))).toString();
	}

	/**
	 * With no x_table_id the text reads "table_id = null", which matches no row in SQL. Example:
	 * x_sort_by "width" and x_sort_order "desc" end the query with "order by width desc", while
	 * x_sort_by "width desc" fails the \w+ test and falls back to column_sequence.
	 */
	public String prepareQuery() {
		String sort_by = getStringParameterValue("x_sort_by");
		String sort_order = getStringParameterValue("x_sort_order");
		String table_id = getStringParameterValue("x_table_id");
		String query = null;

		// sort column and direction are written into the SQL text, so only plain names and ASC/DESC are taken
		if (sort_by == null || sort_by.length() == 0 || !sort_by.matches("\\w+"))
			sort_by = "column_sequence";
		if (sort_order == null || sort_order.trim().length() == 0
				|| !(sort_order.trim().equalsIgnoreCase("ASC") || sort_order.trim().equalsIgnoreCase("DESC")))
			sort_order = "ASC";

		query = new StringBuffer().append(
				"select column_name, column_id , width, column_type, "
						+ " column_sequence, hide_flag from si_data_columns "
						+ " where table_id = ")
				.append(table_id == null ? "null" : "'" + SQLHelper.stringQuote(table_id) + "'")
				.append(" order by ").append(sort_by).append(" ").append(sort_order).toString();
		return query;
	}

	/**
	 * Method to return the array of responsibilities which a user must have, in
	 * order to view this page. Returns an array of objects which will be used in
	 * check for valid user.
	 */
	protected Object[] getAllowences() {
		return ALLOWED_RESPS;
	}

	protected String getNoParametersPage() {
		return "Connectionerror";
	}

	// true if the sequences are exactly the numbers 1..size
	private boolean isValidColumnSeq(Vector vStr) {
		// Stops at the first missing number and compares text, so ["3","1","2"] passes,
		// ["1","1","3"] fails at 2, and "01" does not count as 1.
		boolean valid = true;
		for (int i = 1; i <= vStr.size() && valid; i++) {
			valid = vStr.contains(String.valueOf(i).trim());
		}
		return valid;
	}

	/**
	 * Uses the bundle text for key, or the key itself when the lookup throws. producePageData then
	 * keeps that alert only if the Referer names this page.
	 */
	private HashMap reprdoucePageData(HashMap session, String key) {
		try {
			session.put("err_alert",getResource().getString(key));
		} catch (Exception e) {
			Logger.debug(CLASS_ID,new StringBuffer()
					.append("Failed to get item("+key+")")
					.append("from Resource file(")
					.append(CLASS_ID)
					.append(")").toString(), null);
			session.put("err_alert", key);
		}

		return producePageData();
	}

	/**
	 * Class ID, for use in diagnosis, etc
	 */
	private final static String CLASS_ID = "Managedatacolumns";
	private static final Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_DATA };

}
