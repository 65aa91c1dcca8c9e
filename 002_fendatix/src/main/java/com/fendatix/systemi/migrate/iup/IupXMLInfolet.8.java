package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * This is the Infolet Object Importer Class
 */

final public class IupXMLInfolet extends IupXMLlayer implements ObjectImportIf
{
  /**
   * Public statics shared by every instance. Both methods set them to 1 before use.
   */
  public static int createdby = 1;
  public static int lastupdatedby = 1;

  ConvertData convert = new ConvertData();

  private static String   STORED_PROC_NAME_INFOLET_COLUMNS =
	  "call si_metric_sv.replace_metric_column(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  /**
   * Each of the 17 pairs matches one placeholder of STORED_PROC_NAME_INFOLET_COLUMNS, in order.
   * Only the last two carry 2 as their second value, and they are the positions read back by
   * getInt(16) and getString(17).
   */
  public static int[][] paramTypes_infoletColumns = {{12, 0}, {4, 0}, {12, 0}, {4, 0}, {4, 0}, {4, 0}, {12, 0},
	  {12, 0}, {4, 0}, {4, 0}, {4, 0}, {12, 0}, {12, 0}, {12, 0}, {12, 0}, {4, 2}, {12, 2}};

  private static String   STORED_PROC_NAME_PARAMETERS =
	  "call si_metric_sv.insert_parameter_import(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  /**
   * These 22 names are bound in order to the 22 placeholders of STORED_PROC_NAME_PARAMETERS.
   * error_code and error_message are 21st and 22nd, which is why the results are read back with
   * getInt(21) and getString(22).
   */
  static String[] insert_params = {"metric_id", "corrective_action_id", "start_date", "end_date", "created_by",
	  "last_updated_by", "comments", "xml", "sequence", "param_name", "param_type", "param_value", "param_mode",
	  "incremental_key", "source_metric_name", "source_display_name", "source_column_name", "drop_down",
	  "param_desc", "param_mandatory", "error_code", "error_message"};

  /**
   * Applies one parameter row as INSERT, UPDATE or DELETE, depending on the operation looked up
   * for IUP_MESSAGE. "No Change" or any other value does nothing. Failures are logged, not thrown,
   * and infoletId is always returned unchanged.
   */
  public int processMetricParametersDB(Connection con, HashMap hashmap,
		      int infoletId, int contextId) {
		    CallableStatement cstmt = null;
		    String IupMessage = "IUP-METRIC-PARAMETERS";
		    String IupProperties = null;
		    int error_code = 0;
		    String error_message = "";
		    String operation = null;

		    try {
		      // "" + hashmap.get(...) turns a missing key into the text "null", not a null
		      // reference. The same holds for every field read this way below.
		      IupProperties = getOperationdetails(con, IupMessage, "" + hashmap.get("IUP_MESSAGE"));
		      operation = "" + IupProperties;
		      if (!operation.equals("No Change")) {
		        debuglog("IupXMLInfolet", "Parameter="+operation);
		        String PARAM_MODE = "" + hashmap.get("PARAM_MODE");
		        int param_modeId = convert.getLookups(con, "PARAMETER_MODE", PARAM_MODE);
		        String DATA_TYPE = "" + hashmap.get("DATA_TYPE");
		        int param_datatypeId = convert.getDataType(con, DATA_TYPE);	
		        
		        String SOURCE_INFOLET_NAME = "" + hashmap.get("SOURCE_INFOLET_NAME");
			    // The source infolet is resolved within contextId. Both sequence lookups below
			    // take its id, so it must be resolved first.
			    int SOURCE_INFOLET_ID = convert.getMetricId(con, contextId, SOURCE_INFOLET_NAME);
		        
			    String SOURCE_INFOLET_COLUMN = "" + hashmap.get("SOURCE_INFOLET_COLUMN");
			    int SOURCE_INFOLET_COLUMN_SEQ = convert.getMetricSeq(con, SOURCE_INFOLET_ID, SOURCE_INFOLET_COLUMN);
			    
			    String SOURCE_DISPLAY_COLUMN = "" + hashmap.get("SOURCE_DISPLAY_COLUMN");
			    int SOURCE_DISPLAY_COLUMN_SEQ = convert.getMetricSeq(con, SOURCE_INFOLET_ID, SOURCE_DISPLAY_COLUMN);
		        
		        String LOV_TYPE = "" + hashmap.get("LOV_TYPE");
		        int lov_typeId = convert.getLookups(con, "FIELD_TYPE", LOV_TYPE);
		        
		        // All lookups and dates are resolved before branching, so they also run for
		        // DELETE.
		        String START_DATE = "" + hashmap.get("START_DATE");
		        START_DATE = convert.getDate(con, START_DATE);
		        String END_DATE = "" + hashmap.get("END_DATE");
		        END_DATE = convert.getDate(con, END_DATE);

		        if (operation.equals("INSERT")) {
		          try {
		            createdby = 1;
		            lastupdatedby = 1;
		            
		            HashMap paramsArray = new HashMap();
		          	paramsArray.put("metric_id", String.valueOf(infoletId));
		          	paramsArray.put("corrective_action_id", null);
		          	paramsArray.put("start_date", START_DATE);
		          	paramsArray.put("end_date", END_DATE);
		          	paramsArray.put("created_by", String.valueOf(createdby));
		          	paramsArray.put("last_updated_by", String.valueOf(lastupdatedby));
		          	paramsArray.put("comments", hashmap.get("COMMENTS"));
		          	paramsArray.put("xml", hashmap.get("XML")); 
		          	// String.valueOf on a missing SEQUENCE_NUMBER passes the text "null" to the
		          	// procedure.
		          	paramsArray.put("sequence", String.valueOf(hashmap.get("SEQUENCE_NUMBER")));
		          	paramsArray.put("param_name", hashmap.get("PARAM_NAME"));
		          	paramsArray.put("param_desc", hashmap.get("PARAM_DESC"));
		          	paramsArray.put("param_type", String.valueOf(param_datatypeId));
		          	paramsArray.put("param_value", hashmap.get("DEFAULT_VALUE"));
		          	paramsArray.put("param_mode", String.valueOf(param_modeId));
		          	paramsArray.put("incremental_key", hashmap.get("INCREMENTAL_KEY"));
		          	paramsArray.put("source_metric_name", hashmap.get("SOURCE_INFOLET_NAME"));
		          	paramsArray.put("source_column_name", hashmap.get("SOURCE_INFOLET_COLUMN"));
		          	paramsArray.put("source_display_name", hashmap.get("SOURCE_DISPLAY_COLUMN"));
		          	paramsArray.put("drop_down", String.valueOf(lov_typeId));
		          	paramsArray.put("param_mandatory", hashmap.get("PARAM_MANDATORY"));
		            
		          	debuglog("IupXMLInfolet","Executing the Inser parameters");
		          	cstmt = SQLHelper.prepareCallableStatement(con, insert_params,
		          			insert_paramtypes, STORED_PROC_NAME_PARAMETERS,
		          			paramsArray, true);
		          	cstmt.execute();
		          	error_code = cstmt.getInt(21);
		            error_message = cstmt.getString(22);
		            debuglog("IupXMLInfolet","error code no.:" + error_code);
		            cstmt.close();
		            // A nonzero error code rolls back everything uncommitted on con, not just this
		            // call. Each row is committed on its own.
		            if (error_code != 0) {
		              con.rollback();
		              errorlog("IupXMLInfolet", "Importing  Infolet Parameters.." + hashmap.get("PARAM_NAME"),
		            		  operation, "" + error_message);
		            } else
		              con.commit();
		          } catch (SQLException e) {
		            errorlog("IupXMLInfolet", "Importing  Infolet Parameters.." + hashmap.get("PARAM_NAME"),
		            		operation, "" + e);
		          } catch (Exception e) {
		            errorlog("IupXMLInfolet", "Importing  Infolet Parameters.." + hashmap.get("PARAM_NAME"),
		            		operation, "" + e);
		          } finally {
		            // cstmt is null if preparing the call failed. The resulting exception is
		            // swallowed here, as is a second close.
		            try { cstmt.close(); } catch (Exception ignore) { }
		          }
		          
		          // Runs after the insert attempt whether or not it succeeded, with 0 as the last
		          // argument.
		          convert.processLabels(con, operation, infoletId, "Infolet", ""+hashmap.get("PARAM_NAME"), ""+hashmap.get("PARAM_NAME"), 0);	    	
		        } else if (operation.equals("UPDATE")) {
		          CallableStatement cstmt1 = null;
		          // Parsed outside the inner try. A missing or non-numeric SEQUENCE_NUMBER throws
		          // here, skips the update and is logged by the outer catch.
		          int mSeqNmbr = Integer.parseInt("" + hashmap.get("SEQUENCE_NUMBER"));
		            
		          try {
		        	  String updateStmt= "UPDATE SI_PARAMETERS SET comments=?,xml=?,parameter_name=?,parameter_type=?," +
		          	  		"parameter_desc=?,parameter_mode=?,default_value=?,parameter_mandatory=?,incremental_key=?," +
		          	  		"source_metric_id=?,source_metric_seq=?,source_display_seq=?,drop_down=? " +
		          	  		"where sequence_number=? and metric_id=?";
		            cstmt1 = con.prepareCall(updateStmt);
		            cstmt1.setString(1, getValue(hashmap.get("COMMENTS")));
		            cstmt1.setString(2, getValue(hashmap.get("XML")));
		            cstmt1.setString(3, getValue(hashmap.get("PARAM_NAME")));
		            cstmt1.setInt(4, param_datatypeId);
		            cstmt1.setString(5, getValue(hashmap.get("PARAM_DESC")));
		            cstmt1.setInt(6, param_modeId);
		            cstmt1.setString(7, getValue(hashmap.get("DEFAULT_VALUE")));
		            cstmt1.setString(8, getValue(hashmap.get("PARAM_MANDATORY")));
		            cstmt1.setString(9, getValue(hashmap.get("INCREMENTAL_KEY")));
		            cstmt1.setInt(10, SOURCE_INFOLET_ID);
		            cstmt1.setInt(11, SOURCE_INFOLET_COLUMN_SEQ); // metric source column seq
		            cstmt1.setInt(12, SOURCE_DISPLAY_COLUMN_SEQ); // metric source display seq
		            cstmt1.setInt(13, lov_typeId);
		            // Positions 14 and 15 bind the WHERE clause, so only the row for this sequence
		            // number and infolet changes.
		            cstmt1.setInt(14, mSeqNmbr);
		            cstmt1.setInt(15, infoletId);
		            cstmt1.execute();
		            con.commit();
		            cstmt1.close();
		            
		            // Reached only when the update committed, and passes contextId.
		            convert.processLabels(con, operation, infoletId, "Infolet", ""+hashmap.get("PARAM_NAME"), ""+hashmap.get("PARAM_NAME"), contextId);
		             
		          } catch (SQLException e) {
		            errorlog("IupXMLInfolet", "Importing  Infolet Parameters.." + hashmap.get("PARAM_NAME"),
		            		operation, "" + e);
		          } catch (Exception e) {
		            errorlog("IupXMLInfolet", "Importing  Infolet Parameters.." + hashmap.get("PARAM_NAME"),
		            		operation, "" + e);
		          } finally {
		            try { cstmt1.close(); } catch (Exception ignore) { }
		          }

		          // Runs again after the try, whatever its outcome, this time with 0 as the last
		          // argument.
		          convert.processLabels(con, operation, infoletId, "Infolet", ""+hashmap.get("PARAM_NAME"), ""+hashmap.get("PARAM_NAME"), 0);
		        }
		        else if (operation.equals("DELETE")) {
		          int mSeqNmbr = Integer.parseInt("" + hashmap.get("SEQUENCE_NUMBER"));

		          try {
		            // Both values are ints, so the statement text holds only their digits.
		            String sqlQuery = "DELETE FROM SI_PARAMETERS where sequence_number="
		                    + mSeqNmbr + " and metric_id=" + infoletId + "";

		            debuglog("IupXMLInfolet", sqlQuery);
		            SQLHelper.executeUpdate(con, sqlQuery);
		            con.commit();
		          } catch (SQLException e) {
		            errorlog("IupXMLInfolet", "Importing  Infolet Parameters.." + hashmap.get("PARAM_NAME"),
		            		operation, "" + e);
		          } catch (Exception e) {
		            errorlog("IupXMLInfolet", "Importing  Infolet Parameters.." + hashmap.get("PARAM_NAME"),
		            		operation, "" + e);
		          }
		        }
		      }
		    } catch (Exception e) {
		      errorlog("IupXMLInfolet", "Importing  Infolet Parameters.." + hashmap.get("PARAM_NAME"),
		    		  operation, "" + e);
		    } finally {
		      // For UPDATE and DELETE cstmt stays null, so this close always throws and is
		      // ignored.
		      try { cstmt.close(); } catch (Exception ignore) { }
		    }
		    return infoletId;
		  }

  /**
   * INSERT, UPDATE and DELETE all go through the same procedure, with the operation passed as
   * x_mode. Any other operation is skipped. Failures are logged and infoletId is returned
   * unchanged.
   */
  public int processMetricColumnsDBChange(Connection con, HashMap hashmap,
		      int infoletId) {
		    CallableStatement cstmt = null;
		    String IupMessage = "IUP-METRIC-COLUMNS";
		    String operation = null;
		    int error_code = 0;
		    String error_message = "";

		    try {
		      operation = "" + getOperationdetails(con, IupMessage, "" + hashmap.get("IUP_MESSAGE"));
		      if (!operation.equals("No Change")) {
		        if (operation.equals("INSERT") || operation.equals("UPDATE") || operation.equals("DELETE")) {
		          int column_typeId = convert.getLookups(con, "COLUMN_TYPE", "" + hashmap.get("COLUMN_TYPE"));
		          int axis_numId = convert.getLookups(con, "AXIS_NUM", "" + hashmap.get("AXIS_NUM"));
		          createdby = 1;
		          lastupdatedby = 1;

		          HashMap paramsArray = new HashMap();
		          paramsArray.put("x_mode", operation);
		          paramsArray.put("x_metric_id", String.valueOf(infoletId));
		          paramsArray.put("x_column_name", hashmap.get("COLUMN_NAME"));
		          paramsArray.put("x_column_sequence", String.valueOf(hashmap.get("COLUMN_SEQUENCE")));
		          paramsArray.put("x_column_type", String.valueOf(column_typeId));
		          paramsArray.put("x_axis_num", String.valueOf(axis_numId));
		          paramsArray.put("x_mask_column_flag", hashmap.get("MASK_COLUMN_FLAG"));
		          debuglog("IupXMLInfolet", "INCREMENTAL_KEY" + hashmap.get("INCREMENTAL_KEY"));
		          paramsArray.put("x_incremental_key", hashmap.get("INCREMENTAL_KEY"));
		          paramsArray.put("created_by", String.valueOf(10));
		          paramsArray.put("last_updated_by", String.valueOf(10));
		          paramsArray.put("x_user_column_name", hashmap.get("USER_COLUMN_NAME"));
		          paramsArray.put("x_result_column_name", hashmap.get("RESULT_COLUMN_NAME"));

		          debuglog("IupXMLInfolet", "executing the process_metric_columns for column name "
		        		  + hashmap.get("RESULT_COLUMN_NAME"));
		          cstmt = SQLHelper.prepareCallableStatement(con, params_infoletColumns,
		        		  paramTypes_infoletColumns, STORED_PROC_NAME_INFOLET_COLUMNS,
		        		  paramsArray, false);
		          cstmt.execute();
		          // Positions 16 and 17 are the two result entries at the end of
		          // paramTypes_infoletColumns.
		          error_code = cstmt.getInt(16);
		          error_message = cstmt.getString(17);
		          cstmt.close();
		          debuglog("IupXMLInfolet", "error_code2 " + error_code);
		          // A nonzero code rolls back all uncommitted work on con, after logging the
		          // procedure's message.
		          if (error_code != 0) {
		            errorlog("IupXMLInfolet", "Importing  Infolet Columns.." + hashmap.get("RESULT_COLUMN_NAME"),
		            		operation, "" + error_message);
		            con.rollback();
		          } else
		            con.commit();
		        }
		      }
		    } catch (SQLException e) {
		      errorlog("IupXMLInfolet", "Importing  Infolet Columns.." + hashmap.get("RESULT_COLUMN_NAME"),
		    		  operation, "" + e);
		    } catch (Exception e) {
		      errorlog("IupXMLInfolet", "Importing  Infolet Columns.." + hashmap.get("RESULT_COLUMN_NAME"),
		    		  operation, "" + e);
		    } finally {
		      try { cstmt.close(); } catch (Exception ignore) { }
		    }
		    return infoletId;
		  }

}
