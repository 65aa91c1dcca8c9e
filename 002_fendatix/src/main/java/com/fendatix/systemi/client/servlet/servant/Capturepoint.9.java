package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.agent.MetricRunner;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundData;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Capturepoint extends BaseFormProcessor {

	public static String getreportinputparamFlag (final Connection _connection,final String _repId,final long _infoletId) {
		try {
			final StringBuffer strReturnValue = new StringBuffer();

			String sql = "SELECT count(*)" + " from si_report_ems_parameters" + " where report_id=" + _repId + "  and metric_id=" + _infoletId;
			Logger.info("Capturepoint", "DB Access for report param flag:" + sql,null);
			SQLHelper.executeQuery(_connection, sql,
					new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					while (rs.next() )
					{
						strReturnValue.append(rs.getString(1));
					}
				}
			});
			return strReturnValue.toString();
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/**
	 * Obtain the data necessary for submission in a capture point. 
	 */
	public void put_in_submit(final Connection _connection,final HashMap result , final long _process_instance_id,
			final long _infoletId, boolean clearcdf, boolean requester_mode, boolean viewer_mode) {
		try {

			String SUBMIT_BUTTON = "<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr><td width=\"15\">"+
			"<img src=" + imgRoot + "/clear_spacer.gif" +
			"\" width=\"15\" height=\"1\" alt=\"\"></td>" +
			"<td width=\"56\" class=\"main_navigtab\"><a "+
			"href=\"javascript:checknsubmit()\" class=\"main\" tabindex=\"1\">"+
			getResource().getString("xx_submit_link")+
			"</a></td></tr></table>";

			String saveButton = "";
			String saveNCloseButton = "";
			if ("Y".equals(result.get("allow_save_option"))) {
				saveButton+= "<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr><td width=\"15\">"+
				"<img src=" + imgRoot + "/clear_spacer.gif" +
				"\" width=\"15\" height=\"1\" alt=\"\"></td>" +
				"<td width=\"56\" class=\"main_navigtab\"><a "+
				"href=\"javascript:checknsave()\" class=\"main\" tabindex=\"1\">"+
				getResource().getString("xx_save_link")+
				"</a></td></tr></table>";
				saveNCloseButton+= "<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr><td width=\"15\">"+
				"<img src=" + imgRoot + "/clear_spacer.gif" +
				"\" width=\"15\" height=\"1\" alt=\"\"></td>" +
				"<td width=\"86\" class=\"main_navigtab\"><a "+
				"href=\"javascript:checknsaveclose()\" class=\"main\" tabindex=\"1\">"+
				getResource().getString("xx_savenclose_link")+
				"</a></td></tr></table>";
			}
			final String SAVE_BUTTON = saveButton;
			final String SAVENCLOSE_BUTTON = saveNCloseButton;
			result.put(".submit",SUBMIT_BUTTON);
			result.put(".save",SAVE_BUTTON);
			result.put(".savenclose",SAVENCLOSE_BUTTON);
			final int uid = (Integer) getSession().getValue("userid");


			if (_process_instance_id == -1)
			{
				result.put(".submit",SUBMIT_BUTTON);
				result.put(".save",SAVE_BUTTON);
				result.put(".savenclose",SAVENCLOSE_BUTTON);
				result.put(".x_view_only",getResource().getString("required_fields"));
			}
			else
			{        
				String read_only = getStringParameterValue("x_view_only", "no",  0);
				if ("yes".equalsIgnoreCase(read_only))
				{
					result.put(".submit","");
					result.put(".save","");
					result.put(".savenclose","");
					result.put(".x_view_only",getResource().getString("view_only_mode"));
					result.put("view_only_mode","Y");
					return;
				}

				String assignmentSQL = "SELECT "+
				"si_event_assignments.CAPTURED_BY,"+
				"si_event_assignments.assignment_id"+
				" from  si_event_assignments " +
				"where si_event_assignments.process_instance_id=" + _process_instance_id +
				"  and si_event_assignments.infolet_id=" + _infoletId +
				"  and si_event_assignments.user_id=" + uid;
				Logger.info("Capturepoint", "DB Access for submission1:" + assignmentSQL,null);
				SQLHelper.executeQuery(_connection, assignmentSQL,
						new ResultHandler() {
					public void handle(ResultSet rs) throws SQLException {
						if ( rs.next() )
						{
							result.put("#!assignment",rs.getString(2));
							if (rs.getInt(1) == uid) {
								result.put(".submit",SUBMIT_BUTTON);
								result.put(".save",SAVE_BUTTON);
								result.put(".savenclose",SAVENCLOSE_BUTTON);
								result.put(".x_view_only",getResource().getString("required_fields"));
								result.put("view_only_mode","N");
							}
							else {
								result.put("#!assignment","-1");
							}
						}
						else {
							result.put("#!assignment","-1");
						}
					}
				});

				if ("Y".equals(result.get("allow_concurrent_update_flag"))) {
					result.put(".submit",SUBMIT_BUTTON);
					result.put(".save",SAVE_BUTTON);
					result.put(".savenclose",SAVENCLOSE_BUTTON);
					result.put(".x_view_only",getResource().getString("required_fields"));
					result.put("view_only_mode","N");
				}
				int url_form_status = getIntParameterValue("x_form_status",-1, 0);
				String assignmentSQLM1 = "SELECT  B.status FROM si_ems_event_assignments_v B"+
				" WHERE B.PROCESS_INSTANCE_ID="+_process_instance_id+
				" AND B.INFOLET_ID="+_infoletId;
				Logger.info("Capturepoint", "DB Access for submission query3:" + assignmentSQLM1,null);
				SQLHelper.executeQuery(_connection, assignmentSQLM1,
						new ResultHandler() { 
					public void handle(ResultSet rs) throws SQLException {
						if (rs.next()) {
							String status = rs.getString(1);
							if (url_form_status!=-1) {
								status = url_form_status + "";
								result.put("#!assignment","0");
							}
							if ("2".equals(status)){
								result.put("#!assignment","0");
								result.put(".submit",SUBMIT_BUTTON);
								result.put(".save",SAVE_BUTTON);
								result.put(".savenclose",SAVENCLOSE_BUTTON);
								result.put("view_only_mode","N");
								result.put(".x_view_only","");
							}
						}
					}
				});

				if (requester_mode) {
					result.put(".submit",SUBMIT_BUTTON);
					result.put(".save",SAVE_BUTTON);
					result.put(".savenclose",SAVENCLOSE_BUTTON);
					result.put(".x_view_only",getResource().getString("required_fields"));
					result.put("view_only_mode","N");
				}
				if (viewer_mode) {
					result.put(".submit","");
					result.put(".save","");
					result.put(".savenclose","");
					result.put(".x_view_only","");
					result.put("view_only_mode","Y");
				}
				
				if (clearcdf) {
					result.put("#!assignment","");
				}
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}




	/**
	 * Load up the reports for this metric into the capture point.
	 */   
	public void put_in_reports(Connection _connection,final HashMap _result,final long _infoletId) {
		try {
			final List l1 = new ArrayList();
			final List l2 = new ArrayList();
			String sql;
			int uid = (Integer) getSession().getValue("userid");
			long original_user_id = toLong((String)_result.get("original_user_id"));
			Logger.debug("Capturepoint", "Original User Id: "+ original_user_id, null);
			final String userid = original_user_id > 0 ? String.valueOf(original_user_id) : String.valueOf(uid);
			

			sql = "SELECT "+
			"mer.report_id, "+
			"sr.report_name, "+
			"sr.metric_id, "+
			"sm.metric_run_mode, "+
			"sm.parameter_flag, "+
			"mer.layout_mode " + 
			" from si_metric_ems_reports mer, si_reports sr, si_metrics sm"+
			" where sr.metric_id =sm.metric_id "+
			"and mer.report_id= sr.report_id"+
			" and mer.metric_id="+_infoletId+" order by mer.display_order";

			Logger.info("Capturepoint", "DB Access for reports:" + sql,null);
			SQLHelper.executeQuery(_connection, sql,
					new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {

					int num_reps = 0;
					while ( rs.next() )
					{
						int reportUserCount = toInt(getreportuserCount(_connection,rs.getString(1),userid));
						if (reportUserCount == 0 || toInt(getreportDateeffect(_connection,rs.getString(1),userid)) == 0) {
							continue;
						}
						num_reps++;

						HashMap reps = new HashMap();
						reps.put("rep_id",""+rs.getString(1));
						reps.put("metric_id",""+_infoletId);
						reps.put("rep_metric_id",""+rs.getString(3));
						reps.put("rep_name",""+rs.getString(2));
						reps.put("rep_mode",""+rs.getString(6));
						loadParammap(_connection,rs.getString(1),""+_infoletId,reps);

						if (rs.getInt(4) == 1)
						{
							if (toInt(getreportinputparamFlag(_connection,rs.getString(1),_infoletId)) > 0 ) {
								reps.put("param_flag","1");
							} else {
								reps.put("param_flag","3");
							}
						}
						else {
							reps.put("param_flag","4");
						}

						if (rs.getInt(6)==2) {
							l2.add(reps);
						} else 
						{
							l1.add(reps); 
						}
						
					} //while loop for reports.
				} //handle
			}); //obtain reports.

			if (l1.size() > 0) {
				HashMap reps_full = new HashMap();
				reps_full.put("reports",(Object) l1);
				_result.put("reports_full",reps_full);
			}


			if (l2.size() > 0) {
				HashMap reps_inline = new HashMap();
				reps_inline.put("reports",(Object) l2);
				_result.put("inline_reports",reps_inline);
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}

	}

	public static String getreportuserCount(final Connection _connection,final String _repId,final String _user_id) {
		try {
			final StringBuffer strReturnValue = new StringBuffer();

			String sql = "SELECT count(*)" +
			" from SI_MET_CHECK_REPORT_USER_V" +
			" where report_id=" + _repId +
			"  and user_id=" + _user_id;
			Logger.info("Capturepoint", "DB Access for report nums:" + sql,null);
			SQLHelper.executeQuery(_connection, sql,
					new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					while (rs.next() )
					{
						strReturnValue.append(rs.getString(1));
					}
				}
			});
			return strReturnValue.toString();
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/**
	 * Count the rows in which the report is date-effective today.
	 */
	public static String getreportDateeffect(final Connection _connection,final String _repId, final String _userId ) {
		try {
			final StringBuffer strReturnValue = new StringBuffer();

			String sql = "SELECT count(*)" +
			" from si_user_reports_v" +
			" where report_id=" + _repId +
			" and (start_date <= sysdate AND (end_date >= sysdate or end_date is NULL))";

			Logger.info("Capturepoint", "DB Access for report date effectivity:" + sql,null);
			SQLHelper.executeQuery(_connection, sql,
					new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					while (rs.next() )
					{
						strReturnValue.append(rs.getString(1));
					}
				}
			});
			return strReturnValue.toString();
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	public static HashMap loadParammap(final Connection _connection,final String _repId,final String _infoletId,final HashMap _result)
	{
		try {
			final ArrayList arrlst_col_inputs = new ArrayList();
			_result.put("number_of_report_params","0");

			SQLHelper.executeQuery(_connection, "SELECT "+
					"parameter_column_seq,"+
					"input_column_seq "+
					" from si_report_ems_parameters"+
					" where metric_id=input_metric_id and "+
					" report_id="+_repId+" and metric_id="+_infoletId,
					new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					int j = 0;
					while ( rs.next() )
					{
						j++;
						HashMap cols = new HashMap();
						arrlst_col_inputs.add(cols);
						cols.put("par_seq",""+rs.getString(1));
						cols.put("col_seq",""+rs.getString(2));
					}
					_result.put("number_of_report_params",""+j);
				}
			});
			_result.put("COLUMN_INPUTS",arrlst_col_inputs);
			return(_result);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	public List getUserProfile(Connection _connection,final String _oracle_col_name, final boolean edit_mode, final String _cols,final boolean populateQuery, final String _call_id) {
		try {

			final List lProfile = new ArrayList();

			int uid = (Integer) getSession().getValue("userid");
			// quotes are doubled so the profile name stays inside the SQL literal
			String profileName = _oracle_col_name == null ? null : _oracle_col_name.replace("'", "''");
			String sql = "SELECT PROFILE_VALUE" +
			" FROM SI_EMS_USER_PROFILE_VALUES_V where USER_ID="+uid +
			" and PROFILE_NAME='"+profileName+"'";

			Logger.info("Capturepoint", "DB Access for User Profile:" + sql,null);

			SQLHelper.executeQuery(_connection, sql,
					new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					int numberOfColumns = 1;
					ResultSetMetaData meta = rs.getMetaData();
					for (int i = 0; (rs.next() && i < 1000); i++)
					{
						if (!edit_mode) {

							Map rp = new HashMap();
							for (int j = 0 ; j < numberOfColumns ; j++)
							{
								String d = "";
								if (meta.getColumnType(j+1) == Types.CLOB && rs.getClob(j+1) != null) {
									d = "" + rs.getClob(j+1).getSubString(1,toInt(""+rs.getClob(j+1).length()));
								} else {
									d = rs.getString(j+1);
								}

								if (j == 0)
								{
									rp.put("value",d);
								}
								else if (j == 1)
								{
									rp.put("label",d);
								}
								else
								{
									rp.put("extra-" + meta.getColumnName(j+1),d);
								}
							}
							lProfile.add(rp);
						}
						else {
							try {
								String d = rs.getString(1);
								lProfile.add(MetricRunner.CSV_DATE_FORMAT.parse(d));
							}
							catch (Exception e) {
								// values that are not dates are skipped
							}	
						}
					}
				} //handle
			});

			// count query left open after '=' and kept in the session for later completion
			sql = "SELECT count(*)" +
			" FROM SI_EMS_USER_PROFILE_VALUES_V where USER_ID=" + uid +
			" and PROFILE_NAME='"+profileName+"' and upper(PROFILE_VALUE)=";

			if (populateQuery){
				getSession().putValue("QUERY"+_call_id+"_OBJ"+_cols,sql);
			}			

			return lProfile;
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}

	}

	public List getUserInformation(Connection _connection,final String _oracle_col_name, final boolean edit_mode, final String _cols,final boolean shouldPopulateQuery, final String _call_id) {
		try {

			final List lProfile = new ArrayList();
			int uid = (Integer) getSession().getValue("userid");
			
			String queryPart = AroundData.substituteAllEntries(_oracle_col_name, "CURRENT_DATE", "sysdate CURRENT_DATE", false);

			String sql = "SELECT " + queryPart +
			" FROM SI_EMS_USER_DATA_V where USER_ID="+uid;

			Logger.info("Capturepoint", "DB Access for user Information:" + sql,null);

			SQLHelper.executeQuery(_connection, sql,
					new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					int numberOfColumns = 1;
					ResultSetMetaData meta = rs.getMetaData();
					for (int i = 0; (rs.next() && i < 1000); i++)
					{
						if (!edit_mode) {

							Map rp = new HashMap();
							for (int j = 0 ; j < numberOfColumns ; j++)
							{
								String d = "";
								if (meta.getColumnType(j+1) == Types.CLOB && rs.getClob(j+1) != null) {
									d = "" + rs.getClob(j+1).getSubString(1,toInt(""+rs.getClob(j+1).length()));
								} else {
									d = rs.getString(j+1);
								}

								if (j == 0)
								{
									rp.put("value",d);
								}
								else if (j == 1)
								{
									rp.put("label",d);
								}
								else
								{
									rp.put("extra-" + meta.getColumnName(j+1),d);
								}
							}
							lProfile.add(rp);
						}
						else {
							try {
								String d = rs.getString(1);
								lProfile.add(MetricRunner.CSV_DATE_FORMAT.parse(d));
							}
							catch (Exception e) {
								// values that are not dates are skipped
							}	
						}
					}
				} //handle
			});

			// count query left open after '=' and kept in the session for later completion
			sql = "SELECT count(*)" +
			" FROM SI_EMS_USER_DATA_V where USER_ID=" + uid +
			" and upper("+queryPart+")=";

			if (shouldPopulateQuery){
				getSession().putValue("QUERY"+_call_id+"_OBJ"+_cols,sql);
			}

			return lProfile;
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}

	}

}
