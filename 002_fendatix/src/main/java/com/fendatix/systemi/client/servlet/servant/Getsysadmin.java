/*
 * Builds the session data for an administration page that starts, stops and refreshes a
 * distributed scheduler and lists the metrics behind its running tasks. producePageData reads the
 * request parameter names to pick an action, calls start or stop on the scheduler from
 * getScheduler, and then fills button HTML and a message according to whether the scheduler runs
 * and whether task ids remain. When ids remain, it reads their metric names from the database into
 * one row per name. validateFormData gives a non-null map while the scheduler runs and null once
 * it is idle.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.distributed.archive.Scheduler;
import com.fendatix.systemi.distributed.archive.SchedulerHelper;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Retrieves the system administer page.
 */
public class Getsysadmin extends BaseFormProcessor {

    /** Class-ID. */
    public static final String CLASS_ID = "Getsysadmin";


    /**
     * Default constructor
     */
    public Getsysadmin() {
        setUseWrapper(true);
    }
    /**
     * Allowed responsibilities...
     * */
    static final Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_COMPANIES
    };


	 /**Overide to indicate which responsibilities are required to access this page 
	 *@see BaseFormProcessor#getAllowences()
	 */
    protected Object[] getAllowences() {
		 // Hands back the shared static array itself, so any change a caller makes to it is seen
		 // by every instance.
		 return ALLOWED_RESPS;
    }


    /**
     * @see BaseFormProcessor#producePageData()
     */
    HashMap producePageData() {
        // The names are read once here and scanned later to find which image button or result flag
        // came in.
        Enumeration req_params = req.getParameterNames();
        String param = null;
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        String query = "select metric_name from si_metrics";
        int count = 0;
        int i = 0;
        HashMap map_st = getSessionData();
        // Clearing the session map drops every key from the previous render, so keys such as
        // schedule_status are absent unless this request sets them again.
        map_st.clear();
        // ERROR is only the starting value; every path that reaches the state block below
        // overwrites it, and the catch sets it again.
        map_st.put(".message", getResource().getString("ERROR"));
        // Counts page loads: no parameter gives "1", and "4" gives "5". The parse runs before the
        // try, so a non-numeric value throws out of this method rather than reaching the catch.
        if (getStringParameterValue("refresh_count") == null) {
            map_st.put("refresh_count_value", "1");
        } else {
            count = Integer.parseInt(getStringParameterValue("refresh_count"));
            map_st.put("refresh_count_value", "" + (count + 1));
        }
        try {
            // The lookup sits inside the try, so a failure to reach the scheduler ends in the
            // catch with the ERROR message.
            Scheduler schedulerRef = getScheduler();
            Scheduler schedulerCfg = null;
            map_st.put("helppage", "Archiving_Metric_Results.htm");
            map_st.put("title", "FendaTix Administer");
            map_st.put(".cancel", "<input type=\"image\" "
                                    + "src=\"" + imgRoot
                                    + "/button_cancel.gif\" " + "name=\"cancel\">");
            map_st.put("SYS_MNG", "_on");
            String starttime = null;
            String endtime = null;
            String failed = null;

            // A clicked image input sends its name with ".x" and ".y" appended, so pressing the
            // stop button gives "stop.x" and "stop.y" and only the ".y" name is kept. If several
            // such names arrive, the last one seen wins.
            while (req_params.hasMoreElements()) {
                param = req_params.nextElement().toString();

                if (param.indexOf(".y") != -1) {
                    starttime = param;
                } else if (param.equalsIgnoreCase("result")) {
                    endtime = param;
                }
            }

            if (starttime != null) {
                // Matching is on upper case, so "Stop.y" and "REFRESH.y" match as well. STOP and
                // REFRESH share this branch, and only STOP actually calls stop.
                if (starttime.toUpperCase().indexOf("STOP") != -1 || starttime.toUpperCase().indexOf("REFRESH") != -1) {
                    if (starttime.toUpperCase().indexOf("STOP") != -1) {
                        schedulerRef.stop();
                    }
                    // Task ids are read after any stop, so the buttons reflect the state the stop
                    // left behind.
                    int[] metric = getRunningTasks(schedulerRef);

                    if (schedulerRef.isRunning() != true) {
                        map_st.put(".start", "<input type=\"image\" "
                                                + "src=\"" + imgRoot
                                                + "/buttons/button_start.gif\" "
                                                + "name=\"start\" border=\"0\" alt=\"Start\">");
                        map_st.put(".stop", "");

                        // Archive stays hidden while task ids are still listed, even though the
                        // scheduler is idle; the user gets Refresh until the list is empty.
                        if (metric.length > 0) {
                            map_st.put(".refresh", "<input type=\"image\" "
                                                    + "name=\"refresh\" "
                                                    + "src=\"" + imgRoot
                                                    +
                                                    "/buttons/button_refresh.gif\" "
                                                    + "width=\"56\" height=\"21\" alt=\"Refresh\" border=\"0\">");
                            map_st.put(".archive", "");
                            map_st.put(".message", getResource().getString(
                                    "REFRESH"));
                        } else {
                            map_st.put(".refresh", "<input type=\"image\" "
                                                    + "name=\"refresh\" "
                                                    + "src=\"" + imgRoot
                                                    +
                                                    "/buttons/button_refresh.gif\" "
                                                    + "width=\"56\" height=\"21\" alt=\"Refresh\" border=\"0\">");
                            map_st.put(".archive", "<input type=\"image\" "
                                                    + "name=\"submit\" src=\"" + imgRoot
                                                    + "/buttons/button_archive.gif\" " + "border=\"0\" alt=\"Archive\">");
                            map_st.put(".message", getResource().getString(
                                    "ARCHIVE"));
                        }
                    } else {
                        map_st.put(".start", "");
                        map_st.put(".stop", "<input type=\"image\" "
                                            + "src=\"" + imgRoot
                                            + "/buttons/button_stop.gif\" "
                                            + "name=\"stop\" border=\"0\" alt=\"Stop\">");
                        map_st.put(".refresh", "<input type=\"image\" "
                                                + "name=\"refresh\" "
                                                + "src=\"" + imgRoot
                                                +
                                                "/buttons/button_refresh.gif\" "
                                                + "width=\"56\" height=\"21\" alt=\"Refresh\" border=\"0\">");
                        map_st.put(".archive", "");

                        // Only the exact name "stop.y" counts as a failed stop. A refresh that
                        // finds the scheduler running gets the START message instead. failed is
                        // kept so it can be applied again after the state block.
                        if (starttime.equalsIgnoreCase("stop.y")) {
                            failed = getResource().getString("NONSTOP");
                            map_st.put(".message", failed);
                        } else {
                            map_st.put(".message", getResource().getString(
                                    "START"));
                        }
                    }
                } else if (starttime.toUpperCase().indexOf("START") != -1) {
                    // The start is checked straight after the call. If isRunning is still false,
                    // NONSTART is saved in failed for the later override.
                    schedulerRef.start();
                    int[] metric = getRunningTasks(schedulerRef);

                    if (schedulerRef.isRunning() == true) {
                        map_st.put(".start", "");
                        map_st.put(".stop", "<input type=\"image\" "
                                            + "src=\"" + imgRoot
                                            + "/buttons/button_stop.gif\" "
                                            + "name=\"stop\" border=\"0\" alt=\"Stop\">");
                        map_st.put(".refresh", "<input type=\"image\" "
                                                + "name=\"refresh\" "
                                                + "src=\"" + imgRoot
                                                +
                                                "/buttons/button_refresh.gif\" "
                                                + "width=\"56\" height=\"21\" alt=\"Refresh\" border=\"0\">");
                        map_st.put(".archive", "");
                        map_st.put(".message", getResource().getString(
                                "START"));
                    } else {
                        map_st.put(".start", "<input type=\"image\" "
                                            + "src=\"" + imgRoot
                                            + "/buttons/button_start.gif\" "
                                            + "name=\"start\" border=\"0\" alt=\"Start\">");
                        map_st.put(".stop", "");
                        map_st.put(".refresh", "<input type=\"image\" "
                                                + "name=\"refresh\" "
                                                + "src=\"" + imgRoot
                                                +
                                                "/buttons/button_refresh.gif\" "
                                                + "width=\"56\" height=\"21\" alt=\"Refresh\" border=\"0\">");
                        map_st.put(".archive", "");
                        failed = getResource().getString("NONSTART");
                        map_st.put(".message", failed);
                    }
                }
            }

            // This block runs on every request and sets all four button keys and .message again,
            // so its result is what the page finally shows. Only a failed stop or start and the
            // SUCCESS check below can still replace the message.
            int[] metric = getRunningTasks(schedulerRef);

            // The ids from this call, not from the earlier branches, decide both the archive
            // button and the metric query further down.
            if (schedulerRef.isRunning() != true) {
                map_st.put(".start", "<input type=\"image\" "
                                    + "src=\"" + imgRoot
                                    + "/buttons/button_start.gif\" "
                                    + "name=\"start\" border=\"0\" alt=\"Start\">");
                map_st.put(".stop", "");

                if (metric.length > 0) {
                    map_st.put(".refresh", "<input type=\"image\" "
                                            + "name=\"refresh\" "
                                            + "src=\"" + imgRoot
                                            +
                                            "/buttons/button_refresh.gif\" "
                                            + "width=\"56\" height=\"21\" alt=\"Refresh\" border=\"0\">");
                    map_st.put(".archive", "");
                    map_st.put(".message", getResource().getString("REFRESH"));
                } else {
                    map_st.put(".refresh", "<input type=\"image\" "
                                            + "name=\"refresh\" "
                                            + "src=\"" + imgRoot
                                            +
                                            "/buttons/button_refresh.gif\" "
                                            + "width=\"56\" height=\"21\" alt=\"Refresh\" border=\"0\">");
                    map_st.put(".archive", "<input type=\"image\" "
                                            + "name=\"submit\" src=\"" + imgRoot
                                            + "/buttons/button_archive.gif\" "
                                            + "border=\"0\" alt=\"Archive\">");
                    map_st.put(".message", getResource().getString("ARCHIVE"));
                }
            } else {
                map_st.put(".start", "");
                map_st.put(".stop",
                            "<input type=\"image\" " + "src=\"" + imgRoot
                                + "/buttons/button_stop.gif\" "
                                + "name=\"stop\" border=\"0\" alt=\"Stop\">");
                map_st.put(".refresh", "<input type=\"image\" "
                                        + "name=\"refresh\" "
                                        + "src=\"" + imgRoot
                                        +
                                        "/buttons/button_refresh.gif\" "
                                        + "width=\"56\" height=\"21\" alt=\"Refresh\" border=\"0\">");
                map_st.put(".archive", "");
                map_st.put(".message", getResource().getString("START"));
            }

            // Reapplies a failed stop or start over the generic state message. For example, stop
            // pressed while tasks keep the scheduler running shows NONSTOP rather than START.
            if (failed != null) {
                map_st.put(".message", failed);
            }

            // Comes last, so SUCCESS wins over any failure message. It needs a parameter named
            // "result" and a value equal to "success", with the value compared case-sensitively.
            if ((endtime != null) && getStringParameterValue("result").equals("success")) {
                map_st.put(".message", getResource().getString("SUCCESS"));
            }

            map_st.put("faded", "System");

            // The query is built only when ids exist. For ids {3, 7} the loop gives "... in (3,7,"
            // and the substring drops the trailing comma, giving "select metric_name from
            // si_metrics where metric_id in (3,7)". The ids are ints, so only numbers enter the
            // text.
            if (metric.length > 0) {
                query = query + " where metric_id in (";

                for (i = 0; i < metric.length; i++) {
                    query = query + metric[i] + ",";
                }

                query = query.substring(0, query.length() - 1);
                query = query + ")";
                Logger.debug(CLASS_ID, "query=" + query,null);
                // A connection is taken only on this path, which is why the finally block checks
                // each resource for null before releasing it.
                connection = getDefaultConnection(CLASS_ID, false);
                statement = SQLHelper.prepareStatement(connection, query);
                rs = SQLHelper.executeQuery(connection, statement);

                ArrayList list = new ArrayList();

                // Every row gets the fixed status "Running", since the ids came from the
                // scheduler's running tasks. triggerRowColor is called on each row before it is
                // added to the list.
                while (rs.next()) {
                    HashMap map_metric = new HashMap();
                    map_metric.put("description", rs.getString("metric_name"));
                    map_metric.put("status", "Running");
                    triggerRowColor(map_metric);
                    list.add(map_metric);
                }

                // Set only when tasks exist; otherwise the template finds no schedule_status key,
                // because the map was cleared at the start.
                map_st.put("schedule_status", list);
            }

            // A non-empty start button means the scheduler is idle. The whole map is then stored
            // under "start" and null under "stop", and the reverse when the scheduler runs, so
            // exactly one of the two keys refers back to the page data.
            String begin = (String) map_st.get(".start");

            if ((begin != null) && (begin.trim().length() > 0)) {
                map_st.put("stop", null);
                map_st.put("start", map_st);

                return map_st;
            } else {
                map_st.put("start", null);
                map_st.put("stop", map_st);

                return map_st;
            }
        } catch (Exception e) {
            // On any exception the map keeps whatever keys were set before the failure, with the
            // message forced to ERROR.
            Logger.error(CLASS_ID, "producepage data:exception:", e);
            map_st.put(".message", getResource().getString("ERROR"));
        } finally {
            // The finally block also runs after the returns inside the try, so the result set,
            // statement and connection are released on every path.
            if (rs != null) {
                SQLHelper.closeResultSet(rs);
            }

            if (statement != null) {
                SQLHelper.closeStatement(statement);
            }

            if (connection != null) {
                returnConnection(connection);
            }
        }

        // Reached only after the catch, because both branches inside the try return earlier.
        return map_st;
    }

    
	/**Returns the scheduler manager component ref.*/
	    protected Scheduler getScheduler() {
		// The component is looked up again on each call, under the SCHEDULER_MANAGER property with
		// "Scheduler Manager" as the default name, and narrowed to the Scheduler type through its
		// helper.
		return SchedulerHelper.narrow(Controller.getDistributedComponent(getProperty("SCHEDULER_MANAGER", "Scheduler Manager")));
    }

   
    /**
     * @see BaseFormProcessor#validateFormData()
     */
     HashMap validateFormData() {
		 // The result depends on the scheduler. While it runs, the session map comes back non-null
		 // with no new message, and only a log entry records the running activities. When it is
		 // idle the result is null. If the lookup or the check throws, the map comes back with the
		 // ERROR message.
		 HashMap map_st = getSessionData();
        
		 try {
			 Scheduler schedulerRef = getScheduler();
			 if (schedulerRef.isRunning() == true) {
                 Logger.error(CLASS_ID, "Activities are still running.",null);
             } else {
				 map_st = null;
			 }
		 } catch (Exception e) {			
			 Logger.error(CLASS_ID, "validatFormData:" + e,e);
			 map_st.put(".message",getResource().getString("ERROR"));
		 }

		 return map_st;
     }
	 
  
    /**
     * @see BaseFormProcessor#getTemplateName()
     */
    String getTemplateName() {
        return "sysadmin_manage_administer_template.htm";
    }

    /**
     * @see BaseFormProcessor#getSubmitPage()
     */
    String getSubmitPage() {
        // The archive button is the input named "submit", so Getarchive is the page that submit
        // leads to.
        return "Getarchive";
    }

    /**
     * @see BaseFormProcessor#getCancelPage()
     */
    String getCancelPage() {
        // Names the page that the cancel button built in producePageData leads back to.
        return "Managecompanies";
    }



    /** Gets a list of the running tasks for a scheduler. */
    int[] getRunningTasks(Scheduler scheduler) {
        // A null scheduler gives an empty array, which every caller reads as no running tasks: the
        // archive button is offered and no metric query runs.
        Object schedulerCfg = null;
        if (scheduler!=null)
            return scheduler.runningTasks();
        else
            return new int[0];
    }
 
	
}





/* eof */
