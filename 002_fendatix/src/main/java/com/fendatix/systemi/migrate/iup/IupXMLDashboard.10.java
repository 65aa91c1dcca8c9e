package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

/**
 * Imports a Presentation and Infolet object instance
 * 
 */
public final class IupXMLDashboard extends IupXMLlayer implements ObjectImportIf {

    public static int createdby = 1;
    public static int lastupdatedby = 1;
    ConvertData convert = new ConvertData();
    
    private static String STORED_PROC_NAME_FILTERS =
        "call SI_DASHBOARD_SV.process_presentation_filter(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static String STORED_PROC_NAME_COLOR_CONDITION =
        "call SI_DASHBOARD_SV.process_chart_color_condition(?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Order sets parameter positions and must match the 14 placeholders of
     * STORED_PROC_NAME_FILTERS, so x_error_code is read back as index 13 and x_error_message as
     * 14.
     */
    static String[] filter_infolet =
    { "x_mode",
      "x_presentation_id",
      "x_metric_id",
      "x_column_sequence",
      "x_filter_id",
      "x_filter_name",
      "x_expression",
      "x_created_by",
      "x_last_updated_by",
      "x_xml",
      "x_comments",
      "x_presentation_column_id",
      "x_error_code",
      "x_error_message"};
      
      /**
       * Each row pairs with the filter_infolet name at the same index as a SQL type and a mode
       * flag; keep both arrays the same length and order.
       */
      public static int[][] filterTypes_infolet =
    { { Types.VARCHAR , 0 },
      { Types.INTEGER , 0 },
      { Types.INTEGER , 2 },
      { Types.INTEGER , 0 },
      { Types.INTEGER , 2 },
      { Types.VARCHAR , 0 },
      { Types.VARCHAR , 2 },
      { Types.INTEGER , 2 },
      { Types.INTEGER , 2 },
      { Types.VARCHAR , 0},
      { Types.VARCHAR , 0},
      { Types.INTEGER , 0}, //x_presentation_column_id
      { Types.INTEGER , 2},
      { Types.VARCHAR , 2}
    };
 /**
  * Order sets parameter positions for the 13 placeholders of STORED_PROC_NAME_COLOR_CONDITION;
  * x_error_code is index 12 and x_error_message 13.
  */
 static String[] insertcolor_conditions =
    { "x_mode",
      "x_presentation_id",
      "x_condition_id",
      "x_condition_name",
      "x_presentation_column_id",
      "x_condition",
      "x_fill_color",
      "x_created_by",
      "x_last_updated_by",
     "x_xml",
      "x_comments",
      "x_error_code",
      "x_error_message"};
 
 /**
  * Each row pairs with the insertcolor_conditions name at the same index; the two rows flagged 2
  * are the outputs read after execute.
  */
 public static int[][] insertcolor_paramtypes =
    { { Types.VARCHAR , 0 },
      { Types.INTEGER , 0 },
      { Types.INTEGER , 0 },
      { Types.VARCHAR , 0 },
      { Types.INTEGER , 0 },
      { Types.VARCHAR , 0 },
      { Types.INTEGER , 0 },
      { Types.INTEGER , 0 },
      { Types.INTEGER , 0 },
      { Types.VARCHAR , 0 },
      { Types.VARCHAR , 0},
      { Types.INTEGER , 2},
      { Types.VARCHAR , 2}
    };
    public int processDashboardPresentationColorConditionDetails(Connection connection, HashMap valueMap, int enterpriseid,
			int userid, int changeId) 
    {
    	CallableStatement cstmt = null;
    	String operationdetails = "IUP-PRESENTATION-COLOR-CONDITION";
    	String operation= null;
    	try 
    	{
    		//Operation Details from IUP using getOperationDetails method
    		operation = "" +getOperationdetails(connection, operationdetails, "" + valueMap.get("IUP_MESSAGE"));
    		debuglog("IupXMLDashboard", "processDashboardPresentationColorConditionDetails:"+operation); 
    		// "No Change" skips all lookups and writes; the method still returns changeId
    		// unchanged.
    		if (!operation.equals("No Change"))
    		{
    			// A missing map key becomes the literal text "null" in these lookups.
    			int presentation_id=convert.getPresentationId(connection,enterpriseid,changeId,""+ valueMap.get("PRESENTATION_NAME"),userid);
    			int metric_id=convert.getMetricId(connection,enterpriseid,""+ valueMap.get("ASSIGNED_INFOLET_NAME"));
    			int col_seq=convert.getMetricSeq(connection,metric_id,""+valueMap.get("ASSIGNED_INFOLET_COLUMN_NAME"));
				
    			// Any other operation value is dropped without logging.
    			if(operation.equals("INSERT") || operation.equals("UPDATE") || operation.equals("DELETE"))
    			{
    				// These locals hide the static fields of the same name; only userid reaches
    				// the procedure.
    				int createdby = userid;
    				int lastupdatedby = userid;
    				int error_code = 0;

    				int presentation_column_id=convert.getPresentationColumnId(connection,presentation_id,metric_id,col_seq);
    				int condition_id=convert.getPresentationColorConditionId(connection,presentation_column_id,""+valueMap.get("COLOR_CONDITION_NAME"));
    				HashMap params = new HashMap();
    				params.put("x_mode", operation);
    				params.put("x_presentation_id", String.valueOf(presentation_id));
    				params.put("x_condition_id", String.valueOf(condition_id));
    				params.put("x_condition_name", valueMap.get("COLOR_CONDITION_NAME"));
    				params.put("x_presentation_column_id", String.valueOf(presentation_column_id));
    				params.put("x_condition", valueMap.get("COLOR_CONDITION_EXPRESSION"));
    				params.put("x_fill_color", valueMap.get("COLOR_CONDITION_COLOR"));
    				params.put("x_created_by", String.valueOf(createdby));
    				params.put("x_last_updated_by", String.valueOf(lastupdatedby));
    				params.put("x_comments", "");
    				params.put("x_xml", "");
    				// process_chart_color_condition
    				debuglog("IupXMLDashboard", "Procedure input for the Color_condition");
    				//Insert/update call here
    				cstmt = SQLHelper.prepareCallableStatement(connection, insertcolor_conditions, insertcolor_paramtypes,
    						STORED_PROC_NAME_COLOR_CONDITION, params, false);
    				cstmt.execute();
    				// Index 12 is the position of x_error_code in insertcolor_conditions; moving a
    				// name in that array changes this index.
    				error_code = cstmt.getInt(12);
    				String error_mgs = cstmt.getString(13);
    				cstmt.close();
    				// Each record is committed or rolled back on its own, so a failed record
    				// undoes only its own procedure work.
    				if (error_code != 0) 
    				{
    					connection.rollback();
    					errorlog("IupXMLDashboard", "Importing  Dashboard Presentations Color Condition.."+
    							" Presentation Name.." + valueMap.get("PRESENTATION_NAME")+ "..ColorCondition.." + valueMap.get("COLOR_CONDITION_NAME"), operation, ""
    							+ error_mgs);
    				}
    				else
    					connection.commit();
    			}
    		}

    	}	catch (SQLException e) {
    		errorlog("IupXMLDashboard", "Importing  Dashboard Presentations Color Condition.." +
    				" Presentation Name.." + valueMap.get("PRESENTATION_NAME")+ "..ColorCondition.." + valueMap.get("COLOR_CONDITION_NAME"), operation,"" + e);
    	}catch (Exception ef) {
    		errorlog("IupXMLDashboard", "Importing  Dashboard Presentations Color Condition.." +
    				" Presentation Name.." + valueMap.get("PRESENTATION_NAME")+ "..ColorCondition.." + valueMap.get("COLOR_CONDITION_NAME"), operation,"" + ef);
    	} finally {
    		try {
    			// Closes a second time after the normal path; any exception here is ignored,
    			// including when no statement was ever prepared.
    			cstmt.close();
    		} catch (Exception ef) {

    		}
    	}

    	// Returned whether the import succeeded or failed; errors are only logged.
    	return changeId;
    } // end of processDashboardPresentationColorConditionDetails

    /**
     * This method is used to Dashboard Presentation Infolet Level Filter Importing Metadata
     * 
     * @param connection
     *          DatabaseConnection object used for query execution
     * @param valueMap
     *          values of the imported filter record
     */
    public int processDashboardPresentationInfoletLevelFiltersDetails(Connection connection, HashMap valueMap, int enterpriseid,
			int userId, int changeId) 
    {
    	CallableStatement cstmt = null;
    	String operationdetails = "IUP-PRESENTATION-INFOLET-FILTERS";
    	String operation= null;
    	try 
    	{
    		//Operation Details from IUP using getOperationDetails method
    		operation = "" +getOperationdetails(connection, operationdetails, "" + valueMap.get("IUP_MESSAGE"));
    		debuglog("IupXMLDashboard", "presentation fiolters"+operation); 
    		if (!operation.equals("No Change"))
    		{
    			int presentation_id=convert.getPresentationId(connection,enterpriseid,changeId,""+ valueMap.get("PRESENTATION_NAME"),userId);
    			int metric_id=convert.getMetricId(connection,enterpriseid,""+ valueMap.get("ASSIGNED_INFOLET_NAME"));
    			int col_seq=convert.getMetricSeq(connection,metric_id,""+valueMap.get("ASSIGNED_INFOLET_COLUMN_NAME"));

    			// These defaults are sent on when no metric filter matches or the lookup fails;
    			// filter_id stays 0 in that case.
    			int filter_id = 0;
    			String expression = null;
    			String xml = null;
    			String comments = null;
    			PreparedStatement psmt1 = null;
    			ResultSet rsmt = null;

    			try {

    				// metric_id is an int and is joined into the text, while the filter name is
    				// bound as a parameter.
    				String sql = "SELECT filter_id,expression,xml,comments FROM si_metric_filters WHERE  metric_id=" + metric_id + " and filter_name=?";
    				psmt1 = SQLHelper.prepareStatement(connection, sql);
    				if (psmt1 != null) {
    					psmt1.setString(1, "" + valueMap.get("FILTER_NAME"));

    					debuglog("IupXMLDashboard", "query..." + sql);
    					rsmt = SQLHelper.executeQuery(connection, psmt1);

    					// Only the first matching row is used.
    					if (rsmt.next()) {

    						filter_id = rsmt.getInt(1);
    						expression = rsmt.getString(2);
    						comments = rsmt.getString(4);
    						xml = rsmt.getString(3);
    					}
    					SQLHelper.closeResultSet(rsmt);
    					SQLHelper.closeStatement(psmt1);
    				}
    			}
    			catch (SQLException e) {
    				// A lookup failure is logged but does not stop the insert, update or delete
    				// below.
    				errorlog("IupXMLDashboard", "Importing  Dashboard Presentations Filters(Infolet Level).." +
    						" Presentation Name.." + valueMap.get("PRESENTATION_NAME") +
    						"..InfoletName.." + valueMap.get("ASSIGNED_INFOLET_NAME")+
    						"..FilterName.." + valueMap.get("FILTER_NAME") , operation,"" + e);
    			} catch (Exception ex) {
    				errorlog("IupXMLDashboard", "Importing  Dashboard Presentations Filters(Infolet Level).." +
    						" Presentation Name.." + valueMap.get("PRESENTATION_NAME") +
    						"..InfoletName.." + valueMap.get("ASSIGNED_INFOLET_NAME")+
    						"..FilterName.." + valueMap.get("FILTER_NAME") , operation, "" + ex);
    			} finally {

    				SQLHelper.closeResultSet(rsmt);
    				SQLHelper.closeStatement(psmt1);
    			}
    			if(operation.equals("INSERT") || operation.equals("UPDATE"))
    			{
    				int createdby = userId;
    				int lastupdatedby = userId;
    				int presentation_column_id=convert.getPresentationColumnId(connection,presentation_id,metric_id,col_seq);

    				HashMap params_err_msg_metric = new HashMap();
    				if(operation.equals("INSERT"))
    				{
    					// The filter procedure receives ADD for an insert, unlike the color
    					// condition procedure, which receives INSERT; later error logs show ADD.
    					operation="ADD";
    				}
    				params_err_msg_metric.put("x_mode", operation);
    				params_err_msg_metric.put("x_presentation_id", String.valueOf(presentation_id));
    				params_err_msg_metric.put("x_metric_id", String.valueOf(metric_id));
    				params_err_msg_metric.put("x_column_sequence", String.valueOf(col_seq));
    				params_err_msg_metric.put("x_filter_id", String.valueOf(filter_id));
    				params_err_msg_metric.put("x_filter_name", valueMap.get("FILTER_NAME"));
    				params_err_msg_metric.put("x_expression", expression);
    				params_err_msg_metric.put("x_created_by", String.valueOf(createdby));
    				params_err_msg_metric.put("x_last_updated_by", String.valueOf(lastupdatedby));
    				params_err_msg_metric.put("x_comments", comments);
    				params_err_msg_metric.put("x_xml",xml);
    				params_err_msg_metric.put("x_presentation_column_id", String.valueOf(presentation_column_id));
    				debuglog("IupXMLDashboard", "Procedure input for the process_presentation_filters");
    				//Insert/update call here
    				cstmt = SQLHelper.prepareCallableStatement(connection, filter_infolet, filterTypes_infolet,
    						STORED_PROC_NAME_FILTERS, params_err_msg_metric, false);
    				cstmt.execute();
    				// Positions 13 and 14 are x_error_code and x_error_message in filter_infolet.
    				int error_code = cstmt.getInt(13);
    				String error_mgs = cstmt.getString(14);
    				cstmt.getInt(5);
    				cstmt.close();
    				if (error_code != 0) 
    				{
    					connection.rollback();
    					errorlog("IupXMLDashboard", "Importing  Dashboard Presentations Filters(Infolet Level).." +
    							" Presentation Name.." + valueMap.get("PRESENTATION_NAME") +
    							"..InfoletName.." + valueMap.get("ASSIGNED_INFOLET_NAME")+
    							"..FilterName.." + valueMap.get("FILTER_NAME") , operation, "" + error_mgs);
    				}
    				else
    					connection.commit();
    			}
    			else if(operation.equals("DELETE"))
    			{

    				// Deletes bypass the procedure and remove rows by presentation and filter id
    				// directly.
    				String deletesql = "";
    				try
    				{
    					deletesql = "delete si_presentation_filters where presentation_id="+presentation_id+
    							" and filter_id="+filter_id+"";
    					debuglog("IupXMLDashboard", deletesql);
    					SQLHelper.executeUpdate(connection, deletesql);

    					// Commits whether or not any row matched.
    					connection.commit();
    				}catch (SQLException e) {
    					errorlog("IupXMLDashboard", "Importing  Dashboard Presentations Filters(Infolet Level).." +
    							" Presentation Name.." + valueMap.get("PRESENTATION_NAME"), operation,"" + e);
    				}catch (Exception e) {
    					errorlog("IupXMLDashboard", "Importing  Dashboard Presentations Filters(Infolet Level).." +
    							" Presentation Name.." + valueMap.get("PRESENTATION_NAME"), operation, "" + e);
    				}
    			}
    		}

    	} catch (SQLException e) {
    		errorlog("IupXMLDashboard", "Importing  Dashboard Presentations Filters(Infolet Level).." +
    				" Presentation Name.." + valueMap.get("PRESENTATION_NAME") +
    				"..InfoletName.." + valueMap.get("ASSIGNED_INFOLET_NAME")+
    				"..FilterName.." + valueMap.get("FILTER_NAME") , operation,"" + e);
    	} catch (Exception ef) {
    		errorlog("IupXMLDashboard", "Importing  Dashboard Presentations Filters(Infolet Level).." +
    				" Presentation Name.." + valueMap.get("PRESENTATION_NAME") +
    				"..InfoletName.." + valueMap.get("ASSIGNED_INFOLET_NAME")+
    				"..FilterName.." + valueMap.get("FILTER_NAME") , operation,"" + ef);
    	} finally {
    		try {
    			cstmt.close();

    		} catch (Exception ef) {

    		}

    	}

    	return changeId;
    } // end of processDashboardPresentationInfoletLevelFiltersDetails

 
  /**
   * Looks up the presentation filter and hands the parameter change to IupXMLInfolet, whose result
   * becomes the return value.
   */
  public int processPresentationFilterParamDBChange(Connection connection, HashMap valueMap, int enterpriseid, int userId,
      int changeId) {
    int metric_filter_id = 0;
    String operation = "IUP-DASHBOARD-FILTER_PARAMETERS";
    debuglog("IupXMLDashboard", "FILTER PARAM : " + valueMap.get("IUP_MESSAGE"));
    operation = "" + getOperationdetails(connection, operation, "" + valueMap.get("IUP_MESSAGE"));
    debuglog("IupXMLDashboard", "FILTER PARAM : " + operation);
    // Returns 0 here, unlike the other methods, which return changeId on "No Change".
    if (operation.equals("No Change")) {
      return 0;
    }
    // These are static, so resetting them affects every instance.
    createdby = 1;
    lastupdatedby = 1;
    
    int presentation_id=convert.getPresentationId(connection,enterpriseid,changeId,""+ valueMap.get("PRESENTATION_NAME"),userId);
    int presentation_filter_id=convert.getPresentationFilterId(connection,presentation_id,""+ valueMap.get("FILTER_NAME"));
    // The presentation filter id is passed on as the metric filter id.
    metric_filter_id=presentation_filter_id;
 		
    IupXMLInfolet xmlInfolet = new IupXMLInfolet();
    // the helper takes this instance's enterprise id, not the parameter
    xmlInfolet.enterpriseid=this.enterpriseid;
    // The operation name from getOperationdetails is passed through unchanged, without the INSERT
    // to ADD mapping used for filters.
    changeId = xmlInfolet.processMetricFilterParamDBChangeOperation(connection, valueMap, metric_filter_id,  enterpriseid,  operation);

    return changeId;

  } // end of processPresentationFilterParamDBChange
}
