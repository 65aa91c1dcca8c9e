package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

public final class IupXMLInfolet extends IupXMLlayer implements ObjectImportIf {
    public static int createdby = 1;
    public static int lastupdatedby = 1;
    ConvertData convert = new ConvertData();

    /**
     * The stored procedure takes 16 placeholders, one per entry in insertschedule_params. The
     * names and insertschedule_paramtypes share positions, so reordering or inserting an entry
     * shifts the indexes read back with getInt(1), getInt(15) and getString(16).
     */
    private static String STORED_PROC_NAME_SCHEDULE =
        "call si_metric_sv.process_metric_schedules(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    static String[] insertschedule_params =
        { "metric_schedule_id","metric_id", "display_interval", "metric_interval_type",
          "display_interval_type", "metric_time_of_run", "metric_day_of_run",
          "start_date", "end_date", "created_by", "last_updated_by",
          "timezone_id", "comments", "xml", "error_code", "error_message" };
    // second column: parameter direction (0 = in, 2 = out)
    public static int[][] insertschedule_paramtypes =
        {{Types.INTEGER, 2}, 
	 {Types.INTEGER, 0}, {Types.INTEGER, 0},
         {Types.INTEGER, 0}, {Types.INTEGER, 0},
         {Types.DATE, 0}, {Types.INTEGER, 0},
         {Types.DATE, 0}, {Types.DATE, 0},
         {Types.INTEGER, 0}, {Types.INTEGER, 0},
         {Types.VARCHAR, 0}, {Types.VARCHAR, 0},
         {Types.VARCHAR, 0}, {Types.INTEGER, 2}, {Types.VARCHAR, 2}};


   
    /**
     * Maps a schedule type name to the numeric interval type passed to the procedure. Any
     * unrecognised text, including the string "null" produced from a missing map entry, gives 0.
     */
    public int getMetricIntervalType(String type) {
        int metricType = 0;
        if (type.equals("FIXED_FROM_START_TIME")) {
            metricType = 1;
        } else if (type.equals("FIXED_FROM_RUN_COMPLETION")) {
            metricType = 2;
        } else if (type.equals("DAILY")) {
            metricType = 3;
        } else if (type.equals("FIXED_BY_DAY_TIME")) {
            metricType = 4;
        } else if (type.equals("MONTHLY")) {
            metricType = 5;
        } else if (type.equals("SPECIFIC_DATE_TIME")) {
            metricType = 6;
        } else if (type.equals("HOURLY")) {
            metricType = 7;
        }
        return metricType;
    }

    /**
     * Applies one infolet schedule according to the operation mode reported for
     * IUP-METRIC-SCHEDULES. Each branch commits or rolls back on con, so the connection must not
     * be in auto-commit mode. Errors are logged, never thrown, and temp, the metric id, is always
     * returned unchanged.
     */
    public int processMetricScheduleDB(Connection con, HashMap infolet, int temp) {

        CallableStatement stmt_sched_Id = null;
        String sql = null;
        String tableName = "IUP-METRIC-SCHEDULES";
        String lOptype = null;
        try {
            // The "" + prefix turns a null result into "null", which matches no branch below, so
            // nothing is written for it.
            lOptype =
                    "" + getOperationdetails(con, tableName, "" + infolet.get("IUP_MESSAGE"));
            if (lOptype.equals("No Change")) {
                return temp;
            } else {
                debuglog("IupXMLInfolet", "Operation Mode : " + lOptype);
            }

            if (lOptype.equals("INSERT")) {
                try {
		   
                    int schtype =
                            getMetricIntervalType("" + infolet.get("INFOLET_SCHEDULE_TYPE"));
                    int disp_type =
                            convert.getLookupsUpper(con, "DISP_IN_TYPE", ""
                                    + infolet.get("INFOLET_DISPLAY_INTERVAL_TYPE"));

                    String sdate = convert.getDate(con, "" + infolet.get("START_DATE"));
                    String edate = convert.getDate(con, "" + infolet.get("END_DATE"));
                    String stime = null;
                    String dateformat = null;
                    // Values read through "" + become the string "null" when absent, which is why
                    // "null" is tested alongside Java null here.
                    String dateStr = (String)infolet.get("DATE_FORMAT");
                    String ampm = (String)infolet.get("AMPM");
                    
                    if(!(dateStr == null || "null".equals(dateStr)))
                    	dateformat = dateStr;
                    // AMPM is appended with no separator and only when a DATE_FORMAT is present.
                    // For example, "10:30" and "PM" give "10:30PM".
                    if(!(dateformat == null || ampm == null || "null".equals(ampm)))
                    	dateformat  = dateformat+ampm;
                    debuglog("IupXMLInfolet", "date format"+ dateformat);
                    if (!(dateformat == null || dateformat.length()<=0 || "null".equals(dateformat)))
                    	stime = convert.getDateTime(con, dateformat);

                    
                    int weekday = convert.getLookups(con, "DAY_OF_WEEK", "" + infolet.get("WEEKDAYS"));
                    int timezoneid =
                            convert.getTimeZoneId(con, "" + infolet.get("TIME_ZONE"));

                    // These are static fields, shared by every instance, and are reset to 1 on
                    // each call.
                    createdby = 1;
                    lastupdatedby = 1;
                    
                    HashMap in = new HashMap();
                    in.put("metric_id",String.valueOf(temp));
                    in.put("metric_id",String.valueOf(temp));
                    in.put("display_interval",String.valueOf(infolet.get("INFOLET_DISPLAY_INTERVAL")));
                    in.put("metric_interval_type",String.valueOf(schtype));
                    in.put("display_interval_type",String.valueOf(disp_type));
                    in.put("metric_time_of_run",stime);
                    in.put("metric_day_of_run",String.valueOf(weekday));
                    in.put("start_date",sdate);
                    in.put("end_date",edate);
                    in.put("timezone_id",String.valueOf(timezoneid));
                    in.put("xml",infolet.get("XML"));
                    in.put("comments",infolet.get("COMMENTS"));
                    in.put("created_by",String.valueOf(createdby));
                    in.put("last_updated_by",String.valueOf(lastupdatedby));

                    debuglog("IupXMLInfolet", "executing the process_metric_schedule procedure");
                    stmt_sched_Id = SQLHelper.prepareCallableStatement(con, insertschedule_params,
                                insertschedule_paramtypes, STORED_PROC_NAME_SCHEDULE, in, true);
		    stmt_sched_Id.execute();
	            int errcode = stmt_sched_Id.getInt(15);
		    int scheduleId = stmt_sched_Id.getInt(1);
		    String sstr = stmt_sched_Id.getString(16);
                    debuglog("IupXMLInfolet", "Metric Schedule No.:"+ scheduleId);
                    debuglog("IupXMLInfolet", "error code no.:"+ errcode);
		    stmt_sched_Id.close();
		
                    // A non-zero error code from the procedure rolls back everything uncommitted
                    // on this connection, not only this schedule.
                    if(errcode!=0) {
		       con.rollback();
                       errorlog("IupXMLInfolet", "Importing  Infolet schedules.." + infolet.get("INFOLET_SCHEDULE_TYPE"),lOptype, "" + sstr);
		     } else {
		       con.commit();
	             }
		
		} catch (SQLException sqle) {
                    errorlog("IupXMLInfolet", "Importing  Infolet schedules.." + infolet.get("INFOLET_SCHEDULE_TYPE"),lOptype, "" + sqle);
		} catch (Exception e) {
                    errorlog("IupXMLInfolet", "Importing  Infolet schedules.." + infolet.get("INFOLET_SCHEDULE_TYPE"),lOptype, "" + e);
		} finally {
		   // Closes again after the close in the try block. Any exception is swallowed, including
		   // the one raised when the statement was never created.
		   try {
		     
		     stmt_sched_Id.close();		
		   } catch(Exception e){} //ignore		
		}
	    } else if (lOptype.equals("UPDATE")) {
                try {
                    int schtype =
                            getMetricIntervalType("" + infolet.get("INFOLET_SCHEDULE_TYPE"));
                    int disp_type =
                            convert.getLookupsUpper(con, "DISP_IN_TYPE", ""
                                    + infolet.get("INFOLET_DISPLAY_INTERVAL_TYPE"));

                    String sdate = convert.getDate(con, "" + infolet.get("START_DATE"));
                    String edate = convert.getDate(con, "" + infolet.get("END_DATE"));
                    String stime = null;
                    String dateformat = null;
                    String dateStr = (String)infolet.get("DATE_FORMAT");
                    String ampm = (String)infolet.get("AMPM");
                    
                    if(!(dateStr == null || "null".equals(dateStr)))
                    	dateformat = dateStr;
                    if(!(dateformat == null || ampm == null || "null".equals(ampm)))
                    	dateformat  = dateformat+ampm;
                    debuglog("IupXMLInfolet", "date format"+ dateformat);
                    if (!(dateformat == null || dateformat.length()<=0 || "null".equals(dateformat)))
                    	stime = convert.getDateTime(con, dateformat);

                    
                    int weekday = convert.getLookups(con, "DAY_OF_WEEK", "" + infolet.get("WEEKDAYS"));
                    int timezoneid =
                            convert.getTimeZoneId(con, "" + infolet.get("TIME_ZONE"));
                    // The existing schedule is found by metric id, interval type, raw START_DATE
                    // text, METRIC_INTERVAL and DISPLAY_INTERVAL. These keys differ from the
                    // INFOLET_DISPLAY_INTERVAL value sent to the procedure.
                    int schedId =
                            convert.getScheduleId(con, temp, schtype,
                                    "" + infolet.get("START_DATE"), "" + infolet.get("METRIC_INTERVAL"),
                                    "" + infolet.get("DISPLAY_INTERVAL"));
                    createdby = 1;
                    lastupdatedby = 1;
                    
                    HashMap in = new HashMap();
                    in.put("metric_schedule_id",String.valueOf(schedId));
                    in.put("metric_id",String.valueOf(temp));
                    in.put("display_interval",String.valueOf(infolet.get("INFOLET_DISPLAY_INTERVAL")));
                    in.put("metric_interval_type",String.valueOf(schtype));
                    in.put("display_interval_type",String.valueOf(disp_type));
                    in.put("metric_time_of_run",stime);
                    in.put("metric_day_of_run",String.valueOf(weekday));
                    in.put("start_date",sdate);
                    in.put("end_date",edate);
                    in.put("timezone_id",String.valueOf(timezoneid));
                    in.put("xml",infolet.get("XML"));
                    in.put("comments",infolet.get("COMMENTS"));
                    in.put("created_by",String.valueOf(createdby));
                    in.put("last_updated_by",String.valueOf(lastupdatedby));

                    debuglog("IupXMLInfolet", "executing the process_metric_schedule procedure");
                    stmt_sched_Id = SQLHelper.prepareCallableStatement(con, insertschedule_params,
                                insertschedule_paramtypes, STORED_PROC_NAME_SCHEDULE, in, true);
		    stmt_sched_Id.execute();
	            int errcode = stmt_sched_Id.getInt(15);
		    int scheduleId = stmt_sched_Id.getInt(1);
		    stmt_sched_Id.getString(16);
                    debuglog("IupXMLInfolet", "Metric Schedule No.:"+ scheduleId);
                    debuglog("IupXMLInfolet", "error code no.:"+ errcode);
		    

                    stmt_sched_Id.close();
                    if(errcode!=0) {
		       con.rollback();
                       errorlog("IupXMLInfolet", "Importing  Infolet schedules.." + infolet.get("INFOLET_SCHEDULE_TYPE"),lOptype, "" + errcode);
		     } else {
		       con.commit();
	             }
		} catch (SQLException sqle) {
                    errorlog("IupXMLInfolet", "Importing  Infolet schedules.." + infolet.get("INFOLET_SCHEDULE_TYPE"),lOptype, "" + sqle);
		} catch (Exception e) {
                    debuglog("IupXMLInfolet", "error in processMetricDetails-- " + e);
		} finally {
		   try {
		     
		     stmt_sched_Id.close();		
		   } catch(Exception e){} //ignore		
		}
            } else if (lOptype.equals("DELETE")) {
                int schtype =
                        getMetricIntervalType("" + infolet.get("INFOLET_SCHEDULE_TYPE"));
                // The schedule lookup runs outside the inner try, so its failures reach the outer
                // catch.
                int schedId =
                        convert.getScheduleId(con, temp, schtype, "" + infolet.get("START_DATE"),
                                "" + infolet.get("METRIC_INTERVAL"),
                                "" + infolet.get("DISPLAY_INTERVAL"));
                int sucessfl = 0;
                String error_msg = "";
	      try {	
                // schedId is an int, so the concatenated statement holds only a number.
                sql =
                        "DELETE FROM SI_METRIC_SCHEDULES where metric_schedule_id="
                                + String.valueOf(schedId);
                debuglog("IupXMLInfolet", sql);
                
                SQLHelper.executeUpdate(con, sql);
                con.commit(); 
                

             } catch (SQLException sqle) {
	         errorlog("IupXMLInfolet", "Importing  Infolet schedules.." + infolet.get("INFOLET_SCHEDULE_TYPE"),lOptype, "" + sqle);
	      } catch (Exception e) {
	         errorlog("IupXMLInfolet", "Importing  Infolet schedules.." + infolet.get("INFOLET_SCHEDULE_TYPE"),lOptype, "" + e);
	      } 
            }

        } catch (Exception e) {
            errorlog("IupXMLInfolet", "Importing  Infolet schedules.." + infolet.get("INFOLET_SCHEDULE_TYPE"),lOptype, "" + e);
        }
        return temp;
    }

  
}
