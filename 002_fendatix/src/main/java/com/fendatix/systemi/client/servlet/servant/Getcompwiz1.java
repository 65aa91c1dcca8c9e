package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

public class Getcompwiz1 extends BaseFormProcessor

{



	private Connection connection;
	 PreparedStatement csmt			=	null;
	 ResultSet rs			=	null;

	public Getcompwiz1()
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

		 try
		 {
			 connection  =getDefaultConnection("Gettaskwizardpopup", false);
			csmt = connection.prepareStatement("select metric_name, description, metric_id  from si_met_check_active_v  where enterprise_id=? and metric_ready_flag='Y'");
			csmt.setString(1,getSession().getValue("enterpriseid").toString() );
			rs  		=  csmt.executeQuery();
		 }catch (SQLException e)
		 {
			 data.put("err_alert", e);
		 }catch (Exception e)
		 {
			 data.put("err_alert", e);

		 }

		   Vector V = new Vector();
		   try {
		   while (rs != null && rs.next())
		   {
			   HashMap m1 = new HashMap();
			   m1.put("description", rs.getString("metric_id") + "*" + (rs.getString("description")==null?"":rs.getString("description")) );
			   m1.put ("name", rs.getString("metric_name"));
			   V.add(m1);
		   }
		   } catch (SQLException e)
		  {
		 	 data.put("err_alert", e);
		  }  finally
		  {
		 	 SQLHelper.closeStatement(csmt);
		 	 SQLHelper.closeResultSet(rs);
		 	 returnConnection(connection);
		  }



			HashMap[] rs_client = new HashMap[V.size()];
			V.copyInto(rs_client);

			data.put("loop", rs_client);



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
		return "composite_metric_wizard_1_template.htm";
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
