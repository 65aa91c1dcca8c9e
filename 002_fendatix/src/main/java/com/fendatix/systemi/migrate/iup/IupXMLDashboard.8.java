package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Imports dashboard presentation records from parsed IUP data, one record per call, through PL/SQL
 * procedures, then normalises stored zero values to NULL.
 */
public final class IupXMLDashboard extends IupXMLlayer  implements ObjectImportIf
{

	ConvertData convert = new ConvertData();
	/**
	 * Nineteen placeholders; the statistics method reads the error number and message from the
	 * last two, positions 18 and 19.
	 */
	private static String STORED_PROC_NAME_STATISTICS  = "call SI_DASHBOARD_SV.process_chart_statistics(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	
	/**
	 * Imports one presentation's display properties. The record must hold IUP_MESSAGE and
	 * PRESENTATION_NAME. The dashboard id is returned unchanged, even on failure, and errors are
	 * only logged. No commit or rollback is done here, so the caller owns the transaction.
	 */
	public int processDashboardPresentationPropertiesDetails(Connection con, HashMap hm,int contextid,int userid,int dashboardid) {
		String idooperation = "IUP-PRESENTATION-PROPERTIES";
		CallableStatement cs = null; //prepared call to PL/SQL
		String operation = null;
		int presentationid =0;
		
		try 
		{

			// The "" prefix turns a null result into the text "null". That is neither "No Change"
			// nor a known mode, so such a record does nothing after the presentation lookup.
			operation = ""+getOperationdetails(con,idooperation,""+hm.get("IUP_MESSAGE" )); 
			if (!operation.equals("No Change")){

				 presentationid = convert.getPresentationId(con,contextid,dashboardid,""+hm.get("PRESENTATION_NAME" ),userid);   
				if (operation.equals("INSERT")||operation.equals("UPDATE") ||operation.equals("DELETE"))
				{
					int creatbyuserid = userid;
					int lastupdated = userid;
					HashMap ph = new HashMap();
					ph.put("x_mode", operation );
					ph.put("x_dashboard_id", String.valueOf(dashboardid));
					ph.put("x_presentation_id", String.valueOf(presentationid));
					ph.put("x_user_id", String.valueOf(userid));
					ph.put("x_background", hm.get("BACKGROUND"));
					ph.put("x_plot_area_color", hm.get("PLOT_AREA_COLOR"));
					ph.put("x_border_type",hm.get("BORDER_TYPE"));
					// String.valueOf turns a missing key into the text "null", while plain puts
					// such as x_background pass a real null. Keep each key's form as it is when
					// editing this list.
					ph.put("x_border_width",String.valueOf(hm.get("BORDER_WIDTH")));
					ph.put("x_grid_color",hm.get("GRID_COLOR"));
					ph.put("x_grid_showing",hm.get("GRID_SHOWING"));
					ph.put("x_y_lable_rotation",String.valueOf(hm.get("Y_LABLE_ROTATION")));
					ph.put("x_y_title_adjust",hm.get("Y_TITLE_ADJUST"));
					ph.put("x_y_title_showing",hm.get("Y_TITLE_SHOWING"));
					ph.put("x_y_title_rotation",String.valueOf(hm.get("Y_TITLE_ROTATION")));
					ph.put("x_y_title_text",hm.get("Y_TITLE_TEXT"));
					ph.put("x_y_min",String.valueOf(hm.get("Y_MIN")));
					ph.put("x_y_max",String.valueOf(hm.get("Y_MAX")));
					ph.put("x_x_lable_rotation",String.valueOf(hm.get("X_LABLE_ROTATION")));
					ph.put("x_x_title_adjust",hm.get("X_TITLE_ADJUST"));
					ph.put("x_x_title_showing",hm.get("X_TITLE_SHOWING"));
					ph.put("x_x_title_rotation",String.valueOf(hm.get("X_TITLE_ROTATION")));
					ph.put("x_x_title_text",hm.get("X_TITLE_TEXT"));
					ph.put("x_threshold_high",String.valueOf(hm.get("THRESHOLD_HIGH")));
					ph.put("x_threshold_low",String.valueOf(hm.get("THRESHOLD_LOW")));
					ph.put("x_created_by",String.valueOf(hm.get("CREATED_BY")));
					ph.put("x_last_updated_by",String.valueOf(hm.get("LAST_UPDATED_BY")));
					ph.put("x_xml",hm.get("XML"));
					ph.put("x_comments",hm.get("COMMENTS"));
					ph.put("x_x_min",hm.get("X_MIN"));
					ph.put("x_x_max",hm.get("X_MAX"));
					ph.put("x_y_origin",hm.get("Y_ORIGIN"));
					ph.put("x_y2_lable_rotation",String.valueOf(hm.get("Y2_LABLE_ROTATION")));
					ph.put("x_y2_title_adjust",hm.get("Y2_TITLE_ADJUST"));
					ph.put("x_y2_title_showing",hm.get("Y2_TITLE_SHOWING"));
					ph.put("x_y2_title_rotation",String.valueOf(hm.get("Y2_TITLE_ROTATION")));
					ph.put("x_y2_title_text",hm.get("Y2_TITLE_TEXT"));
					ph.put("x_y2_min",String.valueOf(hm.get("Y2_MIN")));
					ph.put("x_y2_max",String.valueOf(hm.get("Y2_MAX")));
					ph.put("x_sort_axis_num",String.valueOf(hm.get("SORT_AXIS_NUM")));
					ph.put("x_sort_order",hm.get("SORT_ORDER"));
					ph.put("x_scroller_records",String.valueOf(""+hm.get("SCROLLER_RECORDS")));
					ph.put("x_v_grid_color",hm.get("V_GRID_COLOR"));
					ph.put("x_v_grid_showing",hm.get("V_GRID_SHOWING"));
					ph.put("x_y_lable_color",hm.get("Y_LABLE_COLOR"));
					ph.put("x_y_lable_font",hm.get("Y_LABLE_FONT"));
					ph.put("x_y_title_color",hm.get("Y_TITLE_COLOR"));
					ph.put("x_y_title_font",hm.get("Y_TITLE_FONT"));
					ph.put("x_y2_lable_color",hm.get("Y2_LABLE_COLOR"));
					ph.put("x_y2_lable_font",hm.get("Y2_LABLE_FONT"));
					ph.put("x_y2_title_color",hm.get("Y2_TITLE_COLOR"));
					ph.put("x_y2_title_font",hm.get("Y2_TITLE_FONT"));
					ph.put("x_x_lable_color",hm.get("X_LABLE_COLOR"));
					ph.put("x_x_lable_font",hm.get("X_LABLE_FONT"));
					ph.put("x_x_title_color",hm.get("X_TITLE_COLOR"));
					ph.put("x_x_title_font",hm.get("X_TITLE_FONT"));
					ph.put("x_outline_color",hm.get("OUTLINE_COLOR"));

					debuglog("IupXMLDashboard", "Executing the Properties procedure" );
					cs = SQLHelper.prepareCallableStatement(con, properties_param, properties_paramtypes, STORED_PROC_NAME_PROPERTIES, ph,  false);
					cs.execute();
					//extracting error number and message from the plsql output
					int err_type_num = cs.getInt(56);
					String err_message = cs.getString(57);
					if (err_type_num != 0 ) 
					{
						errorlog("IupXMLDashboard", "Importing  Dashboard Presentations Color Properties.. Presentation Name.."+hm.get("PRESENTATION_NAME"),operation,""+err_message);
					}
					debuglog("IupXMLDashboard", "error code no.:"+err_type_num);

					cs.close();
				}

			}

		} 
		
		catch(SQLException e) {
			errorlog("IupXMLDashboard", "Importing  Dashboard Presentations Color Properties.. Presentation Name.."+hm.get("PRESENTATION_NAME"),operation,""+e);

		}  
		catch(Exception e ) {
			errorlog("IupXMLDashboard", "Importing  Dashboard Presentations Color Properties.. Presentation Name.."+hm.get("PRESENTATION_NAME"),operation,""+e);
		}	
		finally {
			try{   
				// cs is still null when the mode is "No Change" or unknown, or when preparing
				// failed. The empty catch absorbs what close throws then, and after the earlier
				// close.
				cs.close();
			}catch(Exception e) {
				
			}
		}
		return dashboardid;
	}

	/**
	 * Imports one statistical plot line for a presentation. Unlike the properties import, it
	 * commits or rolls back per record on the procedure's error code.
	 */
	public int processDashboardPresentationStatisticsDetails(Connection con, HashMap hm,int contextid,int userid,int dashboardid) {
		String idooperation = "IUP-PRESENTATION-STATISTICS";
		CallableStatement cs = null; //prepared call to PL/SQL
		String operation = null;
		int presentationid =0;
		int lookupcode  =0;
		
		try 
		{

			operation = ""+getOperationdetails(con,idooperation,""+hm.get("IUP_MESSAGE" )); 
			debuglog("IupXMLDashboard", "x_mode :"+operation);
			if (!operation.equals("No Change")){
				presentationid = convert.getPresentationId(con,contextid,dashboardid,""+hm.get("PRESENTATION_NAME" ),userid);   
				/* statistic type -> lookup code:
					CONSTANT_PLOT     1
					MEDIAN_PLOT      2
					MEAN_PLOT        3
					XBAR_PLOT        4
					S_CHART_PLOT     5
					R_CHART_PLOT     6
					INDIVIDUAL_CHART_PLOT 7
					MOVING_RANGE_CHART_PLOT 8
					PROCESS_CAPABILITIES_CHART_PLOT   9
				 */
				String stattype = ""+hm.get("STATISTIC_TYPE");
					
				// An unlisted or missing STATISTIC_TYPE leaves lookupcode at 0, and 0 is still
				// sent as x_lookup_code. The type names are compared case-sensitively.
				if(stattype.equals("CONSTANT_PLOT")) lookupcode = 1;
				else if(stattype.equals("MEDIAN_PLOT")) lookupcode = 2;
				else if(stattype.equals("MEAN_PLOT")) lookupcode = 3;
				else if(stattype.equals("XBAR_PLOT")) lookupcode = 4;
				else if(stattype.equals("S_CHART_PLOT")) lookupcode = 5;
				else if(stattype.equals("R_CHART_PLOT")) lookupcode = 6;
				else if(stattype.equals("INDIVIDUAL_CHART_PLOT")) lookupcode = 7;
				else if(stattype.equals("MOVING_RANGE_CHART_PLOT")) lookupcode = 8;
				else if(stattype.equals("PROCESS_CAPABILITIES_CHART_PLOT")) lookupcode = 9;
				if (operation.equals("INSERT")||operation.equals("UPDATE") ||operation.equals("DELETE"))
				{
					// An UPDATE is carried out as a delete of this presentation's rows from
					// SI_PRESENTATION_PROPERTIES, then the call runs as INSERT. That delete is
					// inside the same transaction, so a failed procedure rolls it back too.
					if (operation.equals("UPDATE"))
					{
						SQLHelper.executeUpdate(con,"delete from SI_PRESENTATION_PROPERTIES WHERE presentation_id="+presentationid+"");
						operation = "INSERT";
					}
					int creatbyuserid = userid;
					int lastupdated = userid;
					HashMap ph = new HashMap();                  
					ph.put("x_mode", operation );
					ph.put("x_dashboard_id", String.valueOf(dashboardid));
					ph.put("x_presentation_id", String.valueOf(presentationid));
					ph.put("x_lookup_type", "STATISTICAL_PLOT");
					debuglog("IupXMLDashboard", "lookupcode :"+lookupcode);
					ph.put("x_constant", String.valueOf(hm.get("CONSTANT_VALUE")));
					ph.put("x_label", String.valueOf(hm.get("LABEL")));
					ph.put("x_lookup_code", String.valueOf(lookupcode));
					ph.put("x_subgroup_size", String.valueOf(hm.get("SUBGROUP_SIZE")));
					debuglog("IupXMLDashboard", ""+hm.get("LOWER_SPEC_LIMIT"));
					debuglog("IupXMLDashboard", ""+hm.get("UPPER_SPEC_LIMIT"));
					ph.put("x_color", String.valueOf(hm.get("COLOR")));
					ph.put("x_lower_spec_limit", String.valueOf(hm.get("LOWER_SPEC_LIMIT")));
					ph.put("x_upper_spec_limit", String.valueOf(hm.get("UPPER_SPEC_LIMIT")));
					ph.put("x_label", hm.get("LABEL"));
					ph.put("x_test1", hm.get("INCLUDE_TEST1"));
					ph.put("x_test2", hm.get("INCLUDE_TEST2"));
					ph.put("x_test3", hm.get("INCLUDE_TEST3"));
					ph.put("x_user_id", String.valueOf(userid));

					debuglog("IupXMLDashboard", "Executing the Statistics details procedure" );
					cs = SQLHelper.prepareCallableStatement(con, statistics_param, statistics_paramtypes, STORED_PROC_NAME_STATISTICS, ph,  false);
					cs.execute();
					//extracting error number and message from the plsql output
					int err_type_num = cs.getInt(18);
					String err_message = cs.getString(19);
					debuglog("IupXMLDashboard", "error code no.:"+err_type_num);
					cs.close();
					if (err_type_num != 0 ) 
					{

						// The rollback undoes all uncommitted work on this connection, not only
						// this record.
						con.rollback();
						errorlog("IupXMLDashboard", "Importing  Dashboard Presentations Statistics.. Presentation Name.."+hm.get("PRESENTATION_NAME"),operation,""+err_message);

					}
					else
					{	
						con.commit();
					}
				}

			}

		}
		 catch(SQLException e) {
			 errorlog("IupXMLDashboard", "Importing  Dashboard Presentations Statistics.. Presentation Name.."+hm.get("PRESENTATION_NAME"),operation,""+e);

		 }
		 catch(Exception e ) {
			 errorlog("IupXMLDashboard", "Importing  Dashboard Presentations Statistics.. Presentation Name.."+hm.get("PRESENTATION_NAME"),operation,""+e);
		 }	
		finally {
			try{   
				cs.close();
			}catch(Exception e) {
					
			}
		}
		return dashboardid;
	}
	/**
	 * Runs once after import across whole tables, not just imported rows. Zero in
	 * SCROLLER_RECORDS, thresholds, axis limits and associated_report_ID becomes NULL. Columns
	 * with AXIS_NUM -1 get PRESENTATION_COLUMN_ID -1.
	 */
	public void processDashboard(Connection con )
	{
    	String sql = null;
		
		try {
	    	sql = "UPDATE SI_PRESENTATION_PROPERTIES SET SCROLLER_RECORDS=NULL WHERE SCROLLER_RECORDS=0" ;
	    	debuglog("IupXMLDashboard", sql);
	    	SQLHelper.executeUpdate( con, sql);  
	    	sql = "UPDATE SI_PRESENTATIONS_T SET  associated_report_ID=NULL WHERE associated_report_ID=0" ;
	    	debuglog("IupXMLDashboard", sql);
	    	SQLHelper.executeUpdate( con, sql);  
	    	sql = "UPDATE SI_PRESENTATION_PROPERTIES SET THRESHOLD_HIGH=NULL WHERE THRESHOLD_HIGH=0" ;
	    	debuglog("IupXMLDashboard", sql);
	    	SQLHelper.executeUpdate( con, sql);  
	    	sql = "UPDATE SI_PRESENTATION_PROPERTIES SET THRESHOLD_LOW=NULL WHERE THRESHOLD_LOW=0" ;
	    	debuglog("IupXMLDashboard", sql);
	    	SQLHelper.executeUpdate( con, sql);  
	    	sql = "UPDATE SI_PRESENTATION_PROPERTIES SET Y_MAX=NULL WHERE Y_MAX=0" ;
	    	debuglog("IupXMLDashboard", sql);
	    	SQLHelper.executeUpdate( con, sql);  
	    	sql = "UPDATE SI_PRESENTATION_PROPERTIES SET Y_MIN=NULL WHERE Y_MIN=0" ;
	    	debuglog("IupXMLDashboard", sql);
	    	SQLHelper.executeUpdate( con, sql);  
	    	sql = "UPDATE SI_PRESENTATION_PROPERTIES SET Y2_MAX=NULL WHERE Y2_MAX=0" ;
	    	debuglog("IupXMLDashboard", sql);
	    	SQLHelper.executeUpdate( con, sql);  
	    	sql = "UPDATE SI_PRESENTATION_PROPERTIES SET Y2_MIN=NULL WHERE Y2_MIN=0" ;
	    	debuglog("IupXMLDashboard", sql);
	    	SQLHelper.executeUpdate( con, sql);
	    	// This keys on AXIS_NUM, not on the column being changed, unlike the updates above.
	    	sql = "UPDATE SI_PRESENTATION_COLUMNS  SET  PRESENTATION_COLUMN_ID=-1 WHERE AXIS_NUM=-1" ;
	    	debuglog("IupXMLDashboard", sql);
	    	SQLHelper.executeUpdate( con, sql);  
	    	// There is a single commit for all nine updates. An exception in any one skips the
	    	// rest and the commit, and it is only logged.
	    	con.commit();
		}catch(Exception e) {
			errorlog("IupXMLDashboard", "Updating All Dashboard Tables","Update",""+e);
		}
	}
}
