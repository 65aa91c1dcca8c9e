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
 * Imports one push infolet input parameter row into SI_METRIC_PARAMETER_INPUTS, through a stored
 * procedure or, for deletes, a direct DELETE.
 */
public final class IupXMLPushInfolet extends IupXMLlayer implements ObjectImportIf
{

	/**
	 * These are public, static and mutable, and are reset to 1 before every procedure call.
	 */
	public static int createdby = 1;
	public static int lastupdatedby = 1;
	/**
	 * The 16 placeholders must match insert_params and insert_paramtypes one for one. Positions 15
	 * and 16 are the procedure's outputs.
	 */
	private static String STORED_PROC_NAME_PARAMETERS = "call si_ems_sv.process_ems_met_param_import(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * The order here fixes each value's placeholder position. "comments" and "xml" are never put
	 * into the bindings map by this class.
	 */
	static String insert_params[] =
	{ "mode", "metric_id", "column_seq", "parameter_seq", "input_metric_id", "input_column_seq", "input_parameter_type", "default_input_metric_id", "default_input_column_seq", "default_input_parameter_type", "created_by", "last_updated_by", "comments", "xml", "error_code", "error_message" };
	// { SQL type, direction flag } per parameter; the last two are the procedure's outputs
	public static int insert_paramtypes[][] =
	{
	{ Types.VARCHAR, 0 },
	{ Types.INTEGER, 0 },
	{ Types.INTEGER, 0 },
	{ Types.INTEGER, 0 },
	{ Types.INTEGER, 0 },
	{ Types.INTEGER, 0 },
	{ Types.INTEGER, 0 },
	{ Types.INTEGER, 0 },
	{ Types.INTEGER, 0 },
	{ Types.INTEGER, 0 },
	{ Types.INTEGER, 0 },
	{ Types.INTEGER, 0},
	{ Types.VARCHAR, 0 },
	{ Types.VARCHAR, 0 },
	{ Types.INTEGER, 2 },
	{ Types.VARCHAR, 2 }

	};

	/**
	 * Returns metricid on every path, including failures. Errors are logged, not thrown. Each call
	 * commits or rolls back on dbConn by itself.
	 */
	public int processMetricInputParametersDB(Connection dbConn, HashMap row, int metricid, int iupid)
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;


		CallableStatement cstmt = null;
		String NAME = "IUP-PUSHINFOLET_PARAMETERS";
			String operationdetails = null,suggestion="";
		try
		{
		  ConvertData cData = new ConvertData ();
			// Concatenating with "" turns a null result into the text "null", so operationdetails
			// is never null. Any value other than INSERT, UPDATE or DELETE writes nothing.
			operationdetails = ""+getOperationdetails(dbConn, NAME, ""+row.get("IUP_MESSAGE"));
			if(operationdetails.equals("No Change"))
				return metricid;
			debuglog("IupXMLPushInfolet", "processMetricInputParametersDB ="+operationdetails);
			// A missing key becomes the text "null" here. The DELETE path then fails to parse it,
			// and that failure is logged.
			String column_seq = ""+row.get("COLUMN_SEQUENCE");
			String parameter_name = ""+row.get("INPUT_PARAMETER_NAME");
			String data_feed_name = ""+row.get("DISPLAY_INPUT_SOURCE");
			// The parameter sequence comes from the metric named by DISPLAY_INPUT_SOURCE, not from
			// the metricid argument.
			int paramseq = cData.getParameterSeq(dbConn, cData.getMetricId(dbConn, iupid, data_feed_name), parameter_name);
			String input_infilter_name =""+row.get("INPUT_INPUT_INFOLET");
			int input_metric_id = cData.getMetricId(dbConn,iupid,input_infilter_name);
			String input_column_name = ""+row.get("INPUT_INPUT_INFOLET_COLUMN");
			int input_input_infilter_column_seq = cData.getMetricSeq(dbConn, input_metric_id, input_column_name);
			

			// A parameter that cannot be resolved is skipped without touching the table. The input
			// metric lookups above have already run by this point.
			if(paramseq ==0){
				return metricid;
			}
			int default_infilter_metric_id = 0;
			int default_infilter_column_seq = 0;
			//search for existing record and apply appropriate DB operation.
			try{
			// An existing row with a non-zero DEFAULT_INPUT_METRIC_ID sets suggestion to "UPDATE".
			// Its default ids are carried into every procedure call below.
			String selectRecord="SELECT DEFAULT_INPUT_METRIC_ID,DEFAULT_INPUT_METRIC_COL_SEQ,DEFAULT_INPUT_PARAMETER_TYPE FROM SI_METRIC_PARAMETER_INPUTS WHERE metric_id=? AND column_seq=? and parameter_seq=?";
			debuglog("IupXMLPushInfolet",selectRecord);
			pstmt = SQLHelper.prepareStatement(dbConn, selectRecord);
			if (pstmt != null)
			{
				pstmt.setInt(1, metricid);
				// column_seq is bound as text here, but the DELETE path parses it to an int.
				pstmt.setString(2, column_seq);
				pstmt.setInt(3, paramseq);
				rs = SQLHelper.executeQuery(dbConn, pstmt);
				if(rs.next()){ 
					default_infilter_metric_id = rs.getInt("DEFAULT_INPUT_METRIC_ID");
					default_infilter_column_seq = rs.getInt("DEFAULT_INPUT_METRIC_COL_SEQ");
					rs.getInt("DEFAULT_INPUT_PARAMETER_TYPE");
					if(default_infilter_metric_id!= 0){
						suggestion = "UPDATE";
					}
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(pstmt);
			}
			}
			catch (SQLException sE)
			{
				errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+sE);
			}
			catch (Exception ex)
			{
				errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+ex);
			}	
		// Request and lookup map as follows. INSERT with no row runs mode INSERT. INSERT or UPDATE
		// with an existing row runs mode UPDATE. UPDATE with no row still runs mode UPDATE. DELETE
		// with a row runs UPDATE with the inputs cleared. DELETE with no row runs a direct DELETE.
		debuglog("IupXMLPushInfolet", "Executing the input filter parameters(inupt) operation req :"+operationdetails+" sugession :"+suggestion);
		if(operationdetails.equals("INSERT") && suggestion.equals("")){
			try
			{
					createdby = 1;
					lastupdatedby = 1;

				   
					HashMap parambindings_params = new HashMap();
					parambindings_params.put("mode", "INSERT");
					parambindings_params.put("metric_id", String.valueOf(metricid));
					parambindings_params.put("column_seq", column_seq);
					parambindings_params.put("parameter_seq", String.valueOf(paramseq));
					parambindings_params.put("input_metric_id", String.valueOf(input_metric_id));
					parambindings_params.put("input_column_seq", String.valueOf(input_input_infilter_column_seq));
					parambindings_params.put("input_parameter_type", String.valueOf("0"));
					// These are the defaults read from the existing row, or 0 when no row was
					// found.
					parambindings_params.put("default_input_metric_id", String.valueOf(default_infilter_metric_id));
					parambindings_params.put("default_input_column_seq", String.valueOf(default_infilter_column_seq));
					parambindings_params.put("default_input_parameter_type", String.valueOf("0"));
					parambindings_params.put("created_by", String.valueOf(createdby));
					parambindings_params.put("last_updated_by", String.valueOf(lastupdatedby));
				  	debuglog("IupXMLPushInfolet","Executing the procedure for parameters(input)");
	
					// Every procedure branch uses the same binding arrays, so a change to the
					// parameter list must be made in insert_params, insert_paramtypes and the call
					// text together.
					cstmt = SQLHelper.prepareCallableStatement(dbConn, insert_params, insert_paramtypes, STORED_PROC_NAME_PARAMETERS, parambindings_params, false);
					cstmt.execute();
					// These indexes match the two entries flagged 2 in insert_paramtypes.
					int errorcode = cstmt.getInt(15);
					String message = cstmt.getString(16);

					debuglog("IupXMLPushInfolet","message  "+message);
					debuglog("IupXMLPushInfolet","error code no.:"+errorcode);
					// A non-zero error code from the procedure rolls back the work. Zero commits
					// it. Both need auto-commit off on dbConn, otherwise JDBC raises an
					// SQLException, which is then only logged.
					if (errorcode != 0)
					{
						dbConn.rollback();
						errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+message);
					}
					else
					{
						// commit work
						dbConn.commit();
					}			
			}
			catch (SQLException sE)
			{
			  // print SQL exception information
			  errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+sE);
			}
			catch (Exception ex)
			{
			  errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+ex);
			 
			} 
			finally
			{
				// Close the CallableStatement
				try{cstmt.close();}catch(Exception ex){}
			}	
		}
		else if(operationdetails.equals("UPDATE") && suggestion.equals("UPDATE")){
			try
			{
					createdby = 1;
					lastupdatedby = 1;

				   
					HashMap parambindings_params = new HashMap();
					parambindings_params.put("mode", "UPDATE");
					parambindings_params.put("metric_id", String.valueOf(metricid));
					parambindings_params.put("column_seq", column_seq);
					parambindings_params.put("parameter_seq", String.valueOf(paramseq));
					parambindings_params.put("input_metric_id", String.valueOf(input_metric_id));
					parambindings_params.put("input_column_seq", String.valueOf(input_input_infilter_column_seq));
					parambindings_params.put("input_parameter_type", String.valueOf("0"));
					parambindings_params.put("default_input_metric_id", String.valueOf(default_infilter_metric_id));
					parambindings_params.put("default_input_column_seq", String.valueOf(default_infilter_column_seq));
					parambindings_params.put("default_input_parameter_type", String.valueOf("0"));
					parambindings_params.put("created_by", String.valueOf(createdby));
					parambindings_params.put("last_updated_by", String.valueOf(lastupdatedby));
				  	debuglog("IupXMLPushInfolet","Executing the procedure for parameters(input)");
	
					cstmt = SQLHelper.prepareCallableStatement(dbConn, insert_params, insert_paramtypes, STORED_PROC_NAME_PARAMETERS, parambindings_params, false);
					cstmt.execute();
					int errorcode = cstmt.getInt(15);
					String message = cstmt.getString(16);

					debuglog("IupXMLPushInfolet","message  "+message);
					debuglog("IupXMLPushInfolet","error code no.:"+errorcode);
					if (errorcode != 0)
					{
						dbConn.rollback();
						errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+message);
					}
					else
					{
						// commit work
						dbConn.commit();
					}				
			}
			catch (SQLException sE)
			{
			  // print SQL exception information
			  errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+sE);
			}
			catch (Exception ex)
			{
			  errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+ex);
			 
			} 
			finally
			{
				// Close the CallableStatement
				try{cstmt.close();}catch(Exception ex){}
			}
		}
		else if(operationdetails.equals("INSERT") && suggestion.equals("UPDATE")){ 
			try
			{
					createdby = 1;
					lastupdatedby = 1;

				   
					HashMap parambindings_params = new HashMap();
					// An INSERT request for a row that already has a default runs as UPDATE, so no
					// duplicate row is created.
					parambindings_params.put("mode", "UPDATE");
					parambindings_params.put("metric_id", String.valueOf(metricid));
					parambindings_params.put("column_seq", column_seq);
					parambindings_params.put("parameter_seq", String.valueOf(paramseq));
					parambindings_params.put("input_metric_id", String.valueOf(input_metric_id));
					parambindings_params.put("input_column_seq", String.valueOf(input_input_infilter_column_seq));
					parambindings_params.put("input_parameter_type", String.valueOf("0"));
					parambindings_params.put("default_input_metric_id", String.valueOf(default_infilter_metric_id));
					parambindings_params.put("default_input_column_seq", String.valueOf(default_infilter_column_seq));
					parambindings_params.put("default_input_parameter_type", String.valueOf("0"));
					parambindings_params.put("created_by", String.valueOf(createdby));
					parambindings_params.put("last_updated_by", String.valueOf(lastupdatedby));
				  	debuglog("IupXMLPushInfolet","Executing the procedure for parameters(input)");
				
					cstmt = SQLHelper.prepareCallableStatement(dbConn, insert_params, insert_paramtypes, STORED_PROC_NAME_PARAMETERS, parambindings_params, false);
					cstmt.execute();
					int errorcode = cstmt.getInt(15);
					String message = cstmt.getString(16);

					debuglog("IupXMLPushInfolet","message  "+message);
					debuglog("IupXMLPushInfolet","error code no.:"+errorcode);
					if (errorcode != 0)
					{
						dbConn.rollback();
						errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+message);
					}
					else
					{
						// commit work
						dbConn.commit();
					}				
			}
			catch (SQLException sE)
			{
			  // print SQL exception information
			  errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+sE);
			}
			catch (Exception ex)
			{
			  errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+ex);
			 
			} 
			finally
			{
				// Close the CallableStatement
				try{cstmt.close();}catch(Exception ex){}
			}
		}
		else if(operationdetails.equals("UPDATE") && suggestion.equals("")){
			try
			{
					createdby = 1;
					lastupdatedby = 1;

				   
					HashMap parambindings_params = new HashMap();
					// An UPDATE request is passed to the procedure even when the lookup found no
					// row with a default.
					parambindings_params.put("mode", "UPDATE");
					parambindings_params.put("metric_id", String.valueOf(metricid));
					parambindings_params.put("column_seq", column_seq);
					parambindings_params.put("parameter_seq", String.valueOf(paramseq));
					parambindings_params.put("input_metric_id", String.valueOf(input_metric_id));
					parambindings_params.put("input_column_seq", String.valueOf(input_input_infilter_column_seq));
					parambindings_params.put("input_parameter_type", String.valueOf("0"));
					parambindings_params.put("default_input_metric_id", String.valueOf(default_infilter_metric_id));
					parambindings_params.put("default_input_column_seq", String.valueOf(default_infilter_column_seq));
					parambindings_params.put("default_input_parameter_type", String.valueOf("0"));
					parambindings_params.put("created_by", String.valueOf(createdby));
					parambindings_params.put("last_updated_by", String.valueOf(lastupdatedby));
				  	debuglog("IupXMLPushInfolet","Executing the procedure for parameters(input)");

					cstmt = SQLHelper.prepareCallableStatement(dbConn, insert_params, insert_paramtypes, STORED_PROC_NAME_PARAMETERS, parambindings_params, false);
					cstmt.execute();
					int errorcode = cstmt.getInt(15);
					String message = cstmt.getString(16);

					debuglog("IupXMLPushInfolet","message  "+message);
					debuglog("IupXMLPushInfolet","error code no.:"+errorcode);
					if (errorcode != 0)
					{
						dbConn.rollback();
						errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+message);
					}
					else
					{
						// commit work
						dbConn.commit();
					}				
			}
			catch (SQLException sE)
			{
			  // print SQL exception information
			  errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+sE);
			}
			catch (Exception ex)
			{
			  errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+ex);
			 
			} 
			finally
			{
				// Close the CallableStatement
				try{cstmt.close();}catch(Exception ex){}
			}
		}
		else if(operationdetails.equals("DELETE") && suggestion.equals("UPDATE")){
			try
			{
					createdby = 1;
					lastupdatedby = 1;

				   
					HashMap parambindings_params = new HashMap();
					parambindings_params.put("mode", "UPDATE");
					parambindings_params.put("metric_id", String.valueOf(metricid));
					parambindings_params.put("column_seq", column_seq);
					parambindings_params.put("parameter_seq", String.valueOf(paramseq));
					// A DELETE against a row that has defaults zeroes only the input mapping. The
					// row and its default ids are kept.
					parambindings_params.put("input_metric_id", String.valueOf("0"));
					parambindings_params.put("input_column_seq", String.valueOf("0"));
					parambindings_params.put("input_parameter_type", String.valueOf("0"));
					parambindings_params.put("default_input_metric_id", String.valueOf(default_infilter_metric_id));
					parambindings_params.put("default_input_column_seq", String.valueOf(default_infilter_column_seq));
					parambindings_params.put("default_input_parameter_type", String.valueOf("0"));
					parambindings_params.put("created_by", String.valueOf(createdby));
					parambindings_params.put("last_updated_by", String.valueOf(lastupdatedby));
				  	debuglog("IupXMLPushInfolet","Executing the procedure for parameters(input)");
				
					cstmt = SQLHelper.prepareCallableStatement(dbConn, insert_params, insert_paramtypes, STORED_PROC_NAME_PARAMETERS, parambindings_params, false);
					cstmt.execute();
					int errorcode = cstmt.getInt(15);
					String message = cstmt.getString(16);

					debuglog("IupXMLPushInfolet","message  "+message);
					debuglog("IupXMLPushInfolet","error code no.:"+errorcode);
					if (errorcode != 0)
					{
						dbConn.rollback();
						errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+message);
					}
					else
					{
						// commit work
						dbConn.commit();
					}				
			}
			catch (SQLException sE)
			{
			  // print SQL exception information
			  errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+sE);
			}
			catch (Exception ex)
			{
			  errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+ex);
			 
			} 
			finally
			{
				// Close the CallableStatement
				try{cstmt.close();}catch(Exception ex){}
			}
		}
		else if(operationdetails.equals("DELETE") && suggestion.equals("")){
			try
			{
				// A non-numeric column_seq, including "null", throws NumberFormatException here.
				// The generic catch below logs it.
				int intcolumn_seq = Integer.parseInt(column_seq);

				// This branch bypasses the procedure, so it gets no error code and performs no
				// rollback.
				String sql = "DELETE SI_METRIC_PARAMETER_INPUTS"
			+ "  WHERE METRIC_ID=? AND COLUMN_SEQ=? AND PARAMETER_SEQ=?";
				 cstmt = dbConn.prepareCall(sql);
				 // Binding order does not matter. Each index matches its placeholder in the WHERE
				 // clause.
				 cstmt.setInt(3, paramseq);
				 cstmt.setInt(2,intcolumn_seq);
				 cstmt.setInt(1,metricid);
				 cstmt.execute();
				 // The commit happens even when no row matched.
				 dbConn.commit();
				cstmt.close();
			}  
			catch (SQLException sE)
			{
			  // print SQL exception information
			  errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+sE);
			}
			catch (Exception ex)
			{
			  errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+ex);
			 
			}      
			finally
			{
				// Close the CallableStatement
				try{cstmt.close();}catch(Exception ex){}
			}
		}    
		}
		catch(Exception ex){
		  // Catches failures from the ConvertData lookups and the early steps, so the caller
		  // always gets metricid back.
		  errorlog("IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+row.get("INPUT_PARAMETER_NAME"), operationdetails, ""+ex);
		}

		  return metricid;
	}

}
