/*
 * Builds the data for the composite_metric_wizard_2 template from the metrics chosen earlier. For
 * each request parameter whose name contains x_ddk, the first value is taken as a metric id and
 * that metric's result columns are read. Each column becomes a loop entry valued
 * metric.column.type, and each metric becomes a tableloop entry holding its name and column count.
 * number holds the total column count across all metrics. Results are added to the session data
 * map.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class Getcompwiz2 extends BaseFormProcessor

{



	private Connection connection;
	 PreparedStatement csmt			=	null;
	 ResultSet rs			=	null;

	public Getcompwiz2()
	{
		setPopup(true);
	}



	// template method pattern

	// Produce page-specific data in hashtable

	HashMap producePageData()
	{


		HashMap data = (HashMap)getSessionData();

		data.put("ALR_MNG", "_on");
		data.put("title", "Welcome to SYSTEMi User address book");
		int num	 = 0;

		try
		{
			connection = getDefaultConnection("Getcompwiz2", false);
			Enumeration e = req.getParameterNames();
			String name = null;
			int hh = 0;
			Vector V2 = new Vector();
			HashMap m4 = null;

			Vector VP = new Vector();
			HashMap mp = null;



			while (e.hasMoreElements())

			{

				name = (String)e.nextElement();


				// Matches x_ddk anywhere in the name, so x_ddk1, x_ddk2 and so on are each
				// processed; request parameter order decides the order of metrics.
				if (name.indexOf("x_ddk") != -1)
				{

			// A fresh statement per selected metric, closed together with its result set before
			// the next parameter is examined.
			csmt = connection.prepareStatement("select t.metric_name met, lower(c.result_column_name) col,c.column_type type  from si_metric_columns c, si_met_check_active_v  t where t.metric_id=c.metric_id and c.metric_id=?  order by c.result_column_name");

			String[]	ss 		= getStringParameterValues(name);

					Logger.debug("Getcompwiz2","METRIC ID:" + ss[0],null);
		csmt.setString(1,ss[0] );
					rs 		=  csmt.executeQuery();
					int	number=0;
					mp = new HashMap();

	while (rs.next())
	{
		// Every row carries the same metric name, so the value is simply overwritten; a metric
		// with no columns gets a tableloop entry with only valuer "0".
		mp.put("value",rs.getString("met"));
		m4 = new HashMap();
		// For metric ORDERS, column total and type N the entry is "ORDERS.total.N".
		m4.put("value", rs.getString("met") + "." + rs.getString("col") + "." + rs.getString("type"));
		Logger.debug("Getcompwiz2","METRIC COLUMNS:" + rs.getString("met") + "." + rs.getString("col") + "." + rs.getString("type"),null);
		num +=1;
		number +=1;
		V2.add(m4);
	}

		 // number counts this metric's columns, num the running total across all metrics.
		 mp.put("valuer",number+"");
		 VP.add(mp);
		 SQLHelper.closeResultSet(rs);
		 SQLHelper.closeStatement(csmt);


				}


			}
		 // loop is one flat list in metric order; each tableloop valuer gives how many consecutive
		 // loop entries belong to that metric.
		 HashMap[] rs_client = new HashMap[V2.size()];
			 V2.copyInto(rs_client);
			data.put("loop", rs_client);
			HashMap[] rs_tables = new HashMap[VP.size()];
			 VP.copyInto(rs_tables);
			data.put("tableloop", rs_tables);

				data.put("number",(new Integer(num)).toString());
		}catch (SQLException e)
		{
			// Only SQLException is caught; since the three arrays are stored at the end of the
			// try, a failure leaves none of them in the data map.
			data.put("err_alert", e);
		 }  finally
		{
		 SQLHelper.closeStatement(csmt);
		 SQLHelper.closeResultSet(rs);
		}

		returnConnection(connection);
		return data;
	}

    // Validate form data. It must return null if there are no errors in the form data.
	HashMap validateFormData()
	{
			return getSessionData();
	}


	// String representing the template name.

	String getTemplateName()
	{
		return "composite_metric_wizard_2_template.htm";
	}




	// Page to navigate to when the submit button is clicked.

	String getSubmitPage()
	{

		return "";

	}







	// Page to navigate to when the cancel button is clicked.

	String getCancelPage()
	{
		return "";
	}
}
