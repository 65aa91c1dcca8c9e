/*
 * Builds the third wizard page: for each column chosen on the previous page it looks up the column
 * type and lists the value and type under "loop". getConnection must run first. It opens the
 * connection, prepares the type query kept in pstmt and sets metId from the metric name, and
 * getcolType then reuses that state for every column. producePageData closes pstmt and returns the
 * connection in its finally block.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class Getthreshwiz3 extends BaseFormProcessor
{

	public Getthreshwiz3 ()
	{
		 setPopup(true);
	}

	HashMap producePageData()
	{
		HashMap target = getSessionData();
	    target.put("ALR_MNG", "_on");

		try {
			Enumeration e = req.getParameterNames();

			Vector finalvec =new Vector();
			
			getConnection(getStringParameterValue("x_metric_name"));
			
			// every parameter other than the metric name and the unique id names a chosen column
			while(e.hasMoreElements()) {
				
				String strcol = (String)e.nextElement();

				// Only these two parameter names are skipped. The metric name is copied to the
				// page and uniqueid is ignored, while every other parameter contributes its first
				// value as a column name.
				if(strcol.equals("x_metric_name") || strcol.equals("uniqueid"))
				{
					if(strcol.equals("x_metric_name"))
						target.put("x_metric_name", (getStringParameterValues(strcol))[0]);
					continue;
				}


			
					HashMap temp = new HashMap();

					
					String[] dvals = getStringParameterValues(strcol);
						temp.put("value", dvals[0]);
						// A column with no matching row in si_metric_columns gets a null "name".
						temp.put("name", getcolType(dvals[0]));

					finalvec.add(temp);				
			}

			HashMap[] finalArr = new HashMap[finalvec.size()];
			finalvec.copyInto(finalArr);

			target.put("loop",finalArr);
		}
		catch (Exception ex) {
		}
		finally {
			SQLHelper.closeStatement(pstmt);
			if (con != null) {
				returnConnection (con);
			}
		}
		return (target);
	}

	HashMap validateFormData()
	{
		final HashMap target = getSessionData();
		return target;
	}

	String getTemplateName() { return "threshold_wizard_3_template.htm"; }
	

	String getSubmitPage() { return ""; }

	String getCancelPage() { return ""; }

	String getExpiredPage() { return "Expiredpopup"; }

	private String getcolType(String colName) {
		ResultSet rst = null;
		String coltype = null;
		try {
			// This reuses the statement prepared in getConnection, and binding both parameters on
			// each call replaces the previous column's values; the column name is upper-cased to
			// match upper(result_column_name).
			pstmt.setInt(1, metId);
			pstmt.setString(2, colName.toUpperCase());

			rst = pstmt.executeQuery();

			// When several rows match, the type from the last row wins, turned into a string such
			// as "12".
			while (rst.next()) {
				coltype = "" + rst.getInt(1);
			}

			rst.close();
			return coltype;

		} catch (Exception ex) {
			Logger.error(CLASS_ID,("Error while getting on column type "+ex.getMessage()),null);
		}
		return coltype;
	}

	// opens the connection, prepares the column type query and looks up the metric id
	private void getConnection(String metricname) {
		ResultSet rst = null;
		Statement stmt = null;
		try {
			con = getDefaultConnection(CLASS_ID, true);

			pstmt =  con.prepareStatement("select column_type from si_metric_columns where metric_id=? and " +
												"upper(result_column_name)=?");
			stmt = con.createStatement();
			// max picks the highest metric_id when several metrics share the name. With no match,
			// max yields one NULL row, which getInt reads as 0.
			rst =  stmt.executeQuery("select max(metric_id) from si_metrics where metric_name='"+SQLHelper.stringQuote(metricname)+"'");
			while(rst.next()) {
				metId =  rst.getInt(1);
			}

		} catch (Exception ex) {
			Logger.error(CLASS_ID,("Error while getting on metric name "+ex.getMessage()),null);
		}
		finally {
			SQLHelper.closeResultSet(rst);
			SQLHelper.closeStatement(stmt);
		}
	}

	private static final String CLASS_ID = "Getthreshwiz3";
	/**
	 * Shared by getConnection, getcolType and producePageData within one call, and released only
	 * by producePageData.
	 */
	private Connection con = null;
	private PreparedStatement pstmt = null;

	private int metId = 0;
}
