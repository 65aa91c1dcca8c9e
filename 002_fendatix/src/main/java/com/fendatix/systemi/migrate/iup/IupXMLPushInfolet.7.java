package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.regex.Pattern;

public final class IupXMLPushInfolet extends IupXMLlayer implements
		ObjectImportIf {

	public static int createdby = 1;
	public static int lastupdatedby = 1;
	
    ConvertData convert = new ConvertData();
	
	
    /**
     * The call has 47 placeholders, which must line up with params_infoletColumns and
     * paramTypes_infoletColumns; positions 46 and 47 are read back as the error code and message.
     */
    private static String STORED_PROC_NAME_INFOLET_COLUMNS = "call si_ems_sv.process_infolet_column(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    private static final Pattern COLUMN_IDENTIFIER = Pattern.compile("[A-Za-z][A-Za-z0-9_$#]*");

    /**
     * The column name is joined into ALTER TABLE text, where bind parameters cannot stand for
     * identifiers, so only a name matching the pattern gets through. Example: " AMOUNT_1 " becomes
     * "AMOUNT_1"; null, "1ABC" or "A B" throw SQLException.
     */
    private static String columnIdentifier(Object name) throws SQLException {
        String column = (name == null) ? null : name.toString().trim();
        if (column == null || !COLUMN_IDENTIFIER.matcher(column).matches()) {
            throw new SQLException("Invalid column name: " + name);
        }
        return column;
    }


	/**
	 * Applies one column change for a metric and always returns Metric_id unchanged. Failures are
	 * logged, not thrown, and an operation other than INSERT, UPDATE or DELETE does nothing.
	 */
	public int processMetricColumnsDBChange(Connection cn, HashMap source,
			int Metric_id, int parentmetric_id, String previousOperation) {
		CallableStatement cstmt_procedure = null;
		int x_error_code = 0;
		int return_value =  Metric_id;
		String x_error_message = null;
		debuglog("IupXMLPushInfolet","Metric id .. "+Metric_id);
		debuglog("IupXMLPushInfolet","column sequence.. "+source.get("COLUMN_SEQUENCE"));
		String query = null;
		String operationtype = "IUP-PUSHINFOLET_COLUMNS";

		PreparedStatement ps = null;
		ResultSet rs = null;

		String operation = null;

		try {

			// Concatenating with "" keeps operation non-null (a null result becomes "null"), so
			// the equals checks below cannot throw.
			operation = "" + getOperationdetails(cn, operationtype, ""+source.get("IUP_MESSAGE"));
			if (operation.equals("No Change")) {
				return return_value;
			}

			//Insert and Update same method
			//_____________________________________________________________________________
			if (operation.equals("INSERT") || operation.equals("UPDATE")) {

				int column_type = 0;
				int field_type = 0;
				int default_input_type = 0;
				int input_type = 0;

				column_type = convert.getLookups(cn,"METRIC_COLUMN_TYPE", ""+source.get("COLUMN_TYPE"));

				field_type = convert.getLookups(cn,"FIELD_TYPE", ""+source
						.get("FIELD_TYPE"));


				default_input_type = convert.getLookups(cn,"INPUT_TYPE", ""+source
						.get("DEFAULT_INPUT_TYPE"));
				//input
				input_type = convert.getLookups(cn,"INPUT_TYPE", ""+source
						.get("INPUT_TYPE"));

				int input_metric_id = 0;
				int default_metric_id = 0;
				int display_column_id = 0;
				int stored_column_id = 0;
				int default_column_id = 0;

				// The input metric id is resolved first because the display and stored column
				// lookups are scoped to it; the default column lookup likewise depends on
				// default_metric_id.
				input_metric_id = convert.getMetricId(cn,parentmetric_id, ""
						+ source.get("DISPLAY_INPUT_SOURCE"));

				display_column_id = convert.getMetricSeq(cn,input_metric_id, ""+source.get("INPUT_DISPLAY_COLUMN"));
				stored_column_id = convert.getMetricSeq(cn,input_metric_id,""+source.get("INPUT_STORED_COLUMN"));

				default_metric_id = convert.getMetricId(cn,parentmetric_id, ""
						+ source.get("DEFAULT_INPUT_SOURCE"));

				default_column_id = convert.getMetricSeq(cn,default_metric_id, ""
						+ source.get("DEFAULT_INPUT_COLUMN"));

				HashMap prop1 = new HashMap();

				prop1.put("x_mode", operation);
				prop1.put("metric_id", String.valueOf(Metric_id));
				prop1.put("column_sequence", source.get("COLUMN_SEQUENCE"));
				prop1.put("ordering_column_sequence", source
						.get("ORDERING_COLUMN_SEQUENCE"));
				prop1.put("user_column_name", source.get("USER_COLUMN_NAME"));
				prop1.put("result_column_name", source.get("COLUMN_NAME"));
				prop1.put("input_type", String.valueOf(input_type));
				prop1.put("input_value", source.get("INPUT_VALUE"));
				prop1.put("field_type", String.valueOf(field_type));
				prop1.put("column_type", String.valueOf(column_type));
				prop1.put("required_flag", source.get("REQUIRED_FLAG"));
				prop1.put("editable", source.get("EDITABLE"));
				prop1.put("validate_flag", source.get("VALIDATE_FLAG"));
				prop1.put("upper_case", source.get("UPPER_CASE"));
				prop1.put("number_of_rows", source.get("NUMBER_OF_ROWS"));
				prop1.put("row_size", source.get("ROW_SIZE"));
				

				
				
				prop1.put("input_metric_id", String.valueOf(input_metric_id));
				prop1.put("display_column_seq", String.valueOf(display_column_id));
				prop1.put("stored_column_seq", String.valueOf(stored_column_id));
				prop1.put("self_inherited", source.get("SELF_INHERITED"));
				prop1.put("default_input_type", String.valueOf(default_input_type));
				prop1.put("default_input_value", source.get("DEFAULT_INPUT_VALUE"));
				
				prop1.put("default_metric_id", String.valueOf(default_metric_id));
				prop1.put("default_column_seq", String.valueOf(default_column_id));
				prop1.put("visible_row_size", source.get("VISIBLE_ROW_SIZE"));
				prop1.put("multirow_flag", source.get("MULTIROW_FLAG"));
				prop1.put("multirow_group_name", source.get("MULTIROW_GROUP_NAME"));
                prop1.put("display_format", source.get("DISPLAY_FORMAT"));
          
                
                debuglog("IupXMLPushInfolet","Operation String: "+operation);
                // A null previousOperation throws here; the outer catch logs it and the procedure
                // is not called.
                if (operation.equals("INSERT") && (!previousOperation.equals("INSERT"))){
				    prop1.put("new_column_added", "Y");
                  
                }
                else{
				    prop1.put("new_column_added", "N");
                                   
                }
				prop1.put("created_by", String.valueOf(createdby));
				prop1.put("last_updated_by", String.valueOf(lastupdatedby));
				prop1.put("xml", source.get("XML"));
				prop1.put("comments", source.get("COMMENTS"));
				
				prop1.put("x_multi_select_lov_delimiter", source.get("MULTI_SELECT_LOV_DELIMITER"));
				prop1.put("spell_check", source.get("SPELL_CHECK"));
				prop1.put("rich_text", source.get("RICH_TEXT"));
				prop1.put("display_column_seqs", source.get("DISPLAY_COLUMNS"));
				
				int multirow_id = 0;
				/* Look up an existing multirow id for the multirow name, or take
				 * a new one from the sequence; a name of -1 means no multirow.
				 */
				debuglog("IupXMLPushInfolet","Multi row name...."+source.get("MULTI_ROW_NAME"));
				// Only ids other than 0 and -1 are reused for a name; otherwise a new one comes
				// from the sequence. If the lookup fails, the error is logged, multirow_id stays 0
				// and the procedure still runs with x_multirow_id null.
				if (source.get("MULTI_ROW_NAME") != null) {
					String multirowname = "" + source.get("MULTI_ROW_NAME");
					if (!multirowname.equals("-1")) {
						String multirowQuery = null;
						try {
							prop1.put("x_multirow_name", multirowname);
							multirowQuery = "SELECT multirow_id FROM si_metric_columns WHERE metric_id="
									+ Metric_id
									+ " and MULTIROW_NAME=?"
									+ " and multirow_id not in (0,-1)";
							debuglog("IupXMLPushInfolet",multirowQuery);
							ps = SQLHelper.prepareStatement(cn, multirowQuery);
							if (ps != null) {
								ps.setString(1, multirowname);
								rs = SQLHelper.executeQuery(cn, ps);
								if (rs.next()) {
									multirow_id = rs.getInt(1);
									
								}
								// The first statement is closed before ps and rs are reused for
								// the sequence query, so neither is left open.
								if (multirow_id == 0) {
									SQLHelper.closeResultSet(rs);
									SQLHelper.closeStatement(ps);
									rs = null;
									ps = null;

									multirowQuery = "SELECT SI_MREGION_NAME_S.nextval as multirow_id FROM dual";
									ps = SQLHelper.prepareStatement(cn, multirowQuery);
									if (ps != null) {
										debuglog("IupXMLPushInfolet", multirowQuery);
										rs = SQLHelper.executeQuery(cn, ps);
										if (rs.next()) {
											multirow_id = rs
													.getInt("multirow_id");

										}
									}
								}
								
								SQLHelper.closeResultSet(rs);
								SQLHelper.closeStatement(ps);
								rs = null;
								ps = null;
							}
						} catch (SQLException SQLEx) {
							errorlog( "IupXMLPushInfolet", "Importing   PushInfolet Columns ColumnName.."+source.get("COLUMN_NAME") , operation, ""+SQLEx);
						} catch (Exception e) {
							errorlog( "IupXMLPushInfolet", "Importing   PushInfolet Columns ColumnName.."+source.get("COLUMN_NAME") , operation, ""+e);
						}

					} else {
						multirow_id = -1;
						// The caller's map is changed here: a name of -1 is cleared from source.
						source.put("MULTI_ROW_NAME",null);
					}
				}
				
				debuglog("IupXMLPushInfolet","multirowid ...."+multirow_id);
				// 0 means no multirow was found or assigned, so null is sent; -1 is passed through
				// as is.
				if (multirow_id != 0){
				    prop1.put("x_multirow_id", String.valueOf(multirow_id));
                    
                 
                }
				else{
				    prop1.put("x_multirow_id", null);
                      
                }
				
				prop1.put("x_display_region_name", source.get("DISPLAY_REGION_NAME"));
				

		   		 
				debuglog ("IupXMLPushInfolet","Executing the process_metric_columns");
				
				cstmt_procedure = SQLHelper.prepareCallableStatement(cn, params_infoletColumns,
						paramTypes_infoletColumns,
						STORED_PROC_NAME_INFOLET_COLUMNS, prop1, false);
				cstmt_procedure.execute();
				x_error_code = cstmt_procedure.getInt(46);
				x_error_message = cstmt_procedure.getString(47);
                debuglog ("IupXMLPushInfolet","error code no.:" + x_error_code);
				cstmt_procedure.close();
				// A nonzero code rolls back the procedure's work, yet processLabels below still
				// runs for both outcomes.
				if (x_error_code != 0) {
					cn.rollback();
					errorlog( "IupXMLPushInfolet", "Importing   PushInfolet Columns ColumnName.."+source.get("COLUMN_NAME") , operation, ""+x_error_message);
	 			}  else {
					cn.commit();
				}
				
			 	convert.processLabels(cn,operation, Metric_id, "PushInfolet", ""+source.get("COLUMN_NAME"),""+source.get("USER_COLUMN_NAME"),0);
		
				
			} else if (operation.equals("DELETE")) {
				// Metric_id is an int, so joining it into the text adds only digits; the sequence
				// is bound.
				query = "DELETE FROM SI_METRIC_COLUMNS WHERE METRIC_ID="
						+ Metric_id + " AND column_sequence=?";
				
				debuglog("IupXMLPushInfolet","delete  the record from SI_METRIC_COLUMNS...COLUMN_SEQUENCE.."+source.get("COLUMN_SEQUENCE"));
                debuglog("IupXMLPushInfolet","query=>"+query);
				ps = SQLHelper.prepareStatement(cn, query);
				if (ps != null) {
					Object columnSequence = source.get("COLUMN_SEQUENCE");
					if (columnSequence == null) {
						// With a null sequence the condition compares with NULL, which matches no
						// row, so nothing is deleted.
						ps.setNull(1, Types.VARCHAR);
					} else {
						ps.setString(1, columnSequence.toString());
					}
					ps.executeUpdate();
					SQLHelper.closeStatement(ps);
					ps = null;
				}
				// dropping the column
				debuglog("IupXMLPushInfolet","Dropping column ...COLUMN_NAME.."+source.get("COLUMN_NAME"));
				
					// The table name is built as si_<Metric_id>_t, for example si_42_t.
					query = "Alter table si_"+Metric_id+
					"_t  drop column "+columnIdentifier(source.get("COLUMN_NAME"));

					debuglog("IupXMLPushInfolet","Query.."+query);
					SQLHelper.executeUpdate(cn, query);
					cn.commit();
			}

		} catch (SQLException se) {
			errorlog( "IupXMLPushInfolet", "Importing   PushInfolet Columns ColumnName.."+source.get("COLUMN_NAME") , operation, ""+se);
		} catch (Exception e) {
			errorlog( "IupXMLPushInfolet", "Importing   PushInfolet Input Parameters  ParameterName.."+source.get("COLUMN_NAME") , operation, ""+e);
		} finally {
			try {
				// On the DELETE and early-error paths cstmt_procedure is still null. The resulting
				// NullPointerException, like a second close after the one above, is swallowed
				// here.
				cstmt_procedure.close();
				cstmt_procedure = null;
			} catch (Exception e) {
			}
		}
		return return_value;
	}
	
	

}
