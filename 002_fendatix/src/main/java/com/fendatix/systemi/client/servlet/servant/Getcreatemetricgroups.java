/*
 * Builds and handles the form for creating a metric group. producePageData clears the session map
 * and calls a stored procedure for the current date and time. It pre-fills the start date from
 * that timestamp, blanks the end date, and adds defaults taken from the request and the HTTP
 * session. validateFormData checks the start date, the end date (all blank is allowed) and the
 * group name. When they pass, it hands the request to a Createmetricgroups instance and returns
 * null if that instance reports a null result. On any other path it puts the submitted values back
 * and returns the map with an err_alert message. Submit and cancel both lead back to
 * Managemetricgroups with the same search_name and page.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.HashMap;

public class Getcreatemetricgroups extends BaseFormProcessor{
    /**
     * Kept as a field so producePageData can hand it back with returnConnection after the
     * try/catch/finally has finished.
     */
    private Connection connection;
    ResultSet rs = null, rsSecond = null, rsFirst=null;
	public Getcreatemetricgroups() {
		super();
		this.setUseWrapper(true);
	}
    /* ---   Security   --- */

    static final Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_METRICS };
    protected Object[] getAllowences() {
        return ALLOWED_RESPS;
    }

    /* ---   Static Variables   --- */

    private static final String CLASS_ID = "Getcreatemetricgroups";

 


    /* ---   Produce Page Data   --- */
    HashMap producePageData() {

        //Retrieve the session
        HashMap session_values = getSessionData();

        //Remove all objects in the hashmap
        session_values.clear();

        // Declared outside the try so the finally block can close it even when prepareCall or
        // execute throws.
        CallableStatement stmt = null;


        try {
            connection = getDefaultConnection(CLASS_ID,false);
            // Each of the nine parameters is seeded with a placeholder (epoch timestamp, zero or
            // empty string) and then registered as an out parameter, so each one is passed in both
            // directions. Of the results, only the timestamp in position 1 is used to fill the
            // form.
            stmt = connection.prepareCall("call Si_common_sv.get_current_date_time(?,?,?,?,?,?,?,?,?)");
            stmt.setTimestamp(1, new Timestamp(0));
            stmt.registerOutParameter(1, java.sql.Types.TIMESTAMP);
            stmt.setInt(2, 0);
            stmt.registerOutParameter(2, java.sql.Types.INTEGER);
            stmt.setInt(3, 0);
            stmt.registerOutParameter(3, java.sql.Types.INTEGER);
            stmt.setInt(4, 0);
            stmt.registerOutParameter(4, java.sql.Types.INTEGER);
            stmt.setInt(5, 0);
            stmt.registerOutParameter(5, java.sql.Types.INTEGER);
            stmt.setInt(6, 0);
            stmt.registerOutParameter(6, java.sql.Types.INTEGER);
            stmt.setString(7, "");
            stmt.registerOutParameter(7, java.sql.Types.VARCHAR);
            stmt.setInt(8, 0);
            stmt.registerOutParameter(8, java.sql.Types.INTEGER);
            stmt.setString(9, "");
            stmt.registerOutParameter(9, java.sql.Types.VARCHAR);


            stmt.execute();

            stmt.getInt(8);


           com.fendatix.systemi.client.interfaces.DateConverter cnv = DateConvFactory.getInstance();

            // The one timestamp fills the start date twice: through dateToHtml under the
            // .x_start_date/x_start keys, and through dateToFields split into the seven x_start_*
            // fields.
            cnv.dateToHtml(stmt.getTimestamp(1), ".x_start_date","x_start",session_values);

             cnv.dateToFields(stmt.getTimestamp(1),"x_start_DAY","x_start_MONTH","x_start_YEAR","x_start_HOUR","x_start_MINUTE","x_start_SECOND","x_start_AMPM",session_values);
             // The end date gets no default: its seven fields are emptied, with AM/PM set to "AM",
             // before the timestamp-less dateToHtml overload renders x_end.
             session_values=put_empty_in_date("x_end", session_values);
             cnv.dateToHtml(".x_end_date","x_end",session_values);

        } catch (java.sql.SQLException e) {
            // Both catch blocks store the exception object itself under err_alert. Execution then
            // continues, so the defaults below are still added and the connection is still
            // returned.
            session_values.put("err_alert", e);
        } catch (Exception e) {
            session_values.put("err_alert", e);
        } finally {
            SQLHelper.closeStatement(stmt);
        }

                                     //------Default values--------------

/* put default input values */
session_values.put("search_name", getStringParameterValue("search_name"));
// search_name and page are carried into the map so the form can pass them back when building the
// submit and cancel URLs.
session_values.put("page", getStringParameterValue("page"));
// The userid, enterpriseid and enterprisename session values are read with toString(). A missing
// value throws NullPointerException here, outside the try, so it is not caught by the handlers
// above.
String temp = getSession().getValue("userid").toString();
session_values.put("x_updated_by",temp);
session_values.put("x_created_by",temp);
// Getcreatemetrics sets the same MTR_MNG marker in initial_display.
session_values.put("MTR_MNG", "_on");
session_values.put("ent_id",getSession().getValue("enterpriseid").toString());
session_values.put("entname",getSession().getValue("enterprisename").toString());

/* set the help page name for this page */
session_values.put("helppage", "Creating_Metric_Groups.htm");

        // Runs after the finally block on both the success path and the caught-exception path.
        returnConnection(connection);
        return session_values;
    }

    /**
     * Writes seven keys built from the prefix and returns the same map it was given. For example,
     * "x_end" yields x_end_DAY through x_end_SECOND as "" and x_end_AMPM as "AM".
     */
    HashMap put_empty_in_date(String name, HashMap session_values){
            session_values.put(name+"_DAY", "");
            session_values.put(name+"_MONTH", "");
            session_values.put(name+"_YEAR", "");
            session_values.put(name+"_HOUR", "");
            session_values.put(name+"_MINUTE", "");
            session_values.put(name+"_SECOND", "");
            session_values.put(name+"_AMPM", "AM");
            return session_values;
    }


    /**
     * Returns true only when day, month, year, hour and minute are empty strings and the seconds
     * field is either absent or empty. The first five are indexed at [0] without a null check, so
     * a missing parameter throws NullPointerException. AM/PM is not checked, so its value never
     * affects the result.
     */
    boolean check_for_all_blanks(String name){
        if (!getStringParameterValues(name+"_DAY")[0].equals("")) return false;
        if (!getStringParameterValues(name+"_MONTH")[0].equals("")) return false;
        if (!getStringParameterValues(name+"_YEAR")[0].equals("")) return false;
        if (!getStringParameterValues(name+"_HOUR")[0].equals("")) return false;
        if (!getStringParameterValues(name+"_MINUTE")[0].equals("")) return false;
        String[] tmp = getStringParameterValues(name+"_SECOND");
        if ( (tmp!=null) && (!tmp[0].equals("")) ) return false;
        return true;
    }

    /**
     * Copies the raw submitted strings back under the same seven keys, so a redisplayed form shows
     * exactly what the user typed, even when it does not parse as a date.
     */
    HashMap put_back_in_date(String name, HashMap session_values){

            session_values.put(name+"_DAY", getStringParameterValue(name+"_DAY"));
            session_values.put(name+"_MONTH", getStringParameterValue(name+"_MONTH"));
            session_values.put(name+"_YEAR", getStringParameterValue(name+"_YEAR"));
            session_values.put(name+"_HOUR", getStringParameterValue(name+"_HOUR"));
            session_values.put(name+"_MINUTE", getStringParameterValue(name+"_MINUTE"));
            session_values.put(name+"_SECOND", getStringParameterValue(name+"_SECOND"));
            session_values.put(name+"_AMPM", getStringParameterValue(name+"_AMPM"));
            return session_values;
    }


    /* ---   Validate Form Data   --- */
    HashMap validateFormData() {
        // Unlike producePageData, this map is not cleared, so keys set when the page was produced
        // stay in place.
        HashMap session_values = getSessionData();

	boolean failedDB = false;

        boolean error = false;
        Timestamp status_date = null;
        int status = 0;
        int err_code = 0;
        String err_mess = null;
        java.sql.Date arr_date;
        java.sql.Date end_date;
        com.fendatix.systemi.client.interfaces.DateConverter cnv = DateConvFactory.getInstance();


        //This is the case where the form data is validated
        //--------Validate the date---------------
        if (cnv.fieldsToTimestamp("x_start_DAY","x_start_MONTH","x_start_YEAR","x_start_HOUR","x_start_MINUTE","x_start_SECOND","x_start_AMPM",req,session_values)
            == null) {error = true; session_values.put("x_start_date_err","*");}
        else{
            session_values.put("x_start_date_err","");
        }

        // The end date is optional. With every field blank, no error is raised even though no
        // timestamp results. With only some fields filled (for example a day but no month), a null
        // result marks x_end_date_err.
        boolean all_blank = check_for_all_blanks("x_end");
        if ((cnv.fieldsToTimestamp("x_end_DAY","x_end_MONTH","x_end_YEAR","x_end_HOUR","x_end_MINUTE","x_end_SECOND","x_end_AMPM",req,session_values)
         == null) && (!all_blank))  {error = true; session_values.put("x_end_date_err","*");
        }
        else {
            session_values.put("x_end_date_err","");
        }


            // Indexed at [0] without a null check, so this parameter must be present in the
            // request.
            if ( getStringParameterValues("x_metric_group_name")[0].equals(""))  {
                error = true; session_values.put("x_metric_group_name_err","*");
            }
            else {
                session_values.put("x_metric_group_name_err","");
            }




        if (!error) {

        String err_code_temp = null;
	int failedApi=0;

	// create an object of class Createmetricgroups
              Createmetricgroups createmetricgroup = new Createmetricgroups();

              // The actual creation is done by a Createmetricgroups instance served with this
              // request, response and servlet. A null from getresult counts as success, which sets
              // failedApi to 1.
              try{
              createmetricgroup.serve(req,resp,servlet);
              err_code_temp = createmetricgroup.getresult();
              if (err_code_temp == null)
                 {     err_code = 0; failedApi=1;
              }

                        }	catch (Exception runException){
				// The exception text becomes the code shown in the error message below.
				err_code_temp = runException.toString();
			}

            // a null result means the group was created
            if(failedApi==1){
                 // Null is returned instead of a map, as Getcreatemetrics does after a successful
                 // write.
                 return null;
            }
            // otherwise the session values are populated with the submitted values
            //---------Handle non-numeric date case --------
            session_values=put_back_in_date("x_end", session_values);

            cnv.dateToHtml(".x_end_date","x_end",session_values);
            session_values=put_back_in_date("x_start", session_values);
            cnv.dateToHtml(".x_start_date","x_start",session_values);

        /* check for descripton text value enetered by user and copy it to session_values hash
         *                   */
         String[] temp = getStringParameterValues("x_description");
         if (temp!=null) session_values.put("x_description",temp[0]);

                           temp = getStringParameterValues("search_name");
                           if (temp!=null) session_values.put("search_name",temp[0]);

          /* check for comments text value enetered by user and copy it to session_values hash
                                            */
                   temp = getStringParameterValues("x_comments");
                   if (temp!=null) session_values.put("x_comments",temp[0]);


         /* check for metric_group_name text value enetered by user and copy it to session_values hash
         		   */
         	   temp = getStringParameterValues("x_metric_group_name");
         	   if (temp!=null) session_values.put("x_metric_group_name",temp[0]);









            // get the alert message for the error from the resource bundle
                   session_values.put ( "err_alert",MessageFormat.format(getResource().getString("specific"),err_code_temp));

            return session_values;
        }else{
            // Validation failed before anything was created: the same fields are restored, but
            // with the "general" message, which has no code.
            session_values=put_back_in_date("x_end", session_values);
            cnv.dateToHtml(".x_end_date","x_end",session_values);
            session_values=put_back_in_date("x_start", session_values);
            cnv.dateToHtml(".x_start_date","x_start",session_values);

        /* copy the submitted search name and description back to session_values hash
         *                   */
         String[] temp = getStringParameterValues("search_name");
         if (temp!=null) session_values.put("search_name",temp[0]);

                      temp = getStringParameterValues("x_description");
                      if (temp!=null) session_values.put("x_description",temp[0]);

                      /* check for comments text value enetered by user and copy it to session_values hash
                         *                         */
                      temp = getStringParameterValues("x_comments");
                      if (temp!=null) session_values.put("x_comments",temp[0]);


                      /* check for metric group  text value enetered by user and copy it to session_values hash
                                         */
                      temp = getStringParameterValues("x_metric_group_name");
                      if (temp!=null) session_values.put("x_metric_group_name",temp[0]);

            session_values.put ( "err_alert",getResource().getString("general"));
            return session_values;
        }
    }


    /* ---   Get Template Name   --- */
    String getTemplateName() {
        return "metricmgr_create_metric_group_template.htm";
    }

    /* Submit Page */
    String getSubmitPage() {
        // search_name is passed through urlEncode before being placed in the query string, while
        // page is appended without encoding.
        return "Managemetricgroups?search_name="+com.fendatix.util.HttpUtils.urlEncode(getStringParameterValue("search_name"))+"&page="+getStringParameterValue("page");
    }

    /**
     * Cancel goes to the same URL as submit.
     */
    String getCancelPage() {
        return "Managemetricgroups?search_name="+com.fendatix.util.HttpUtils.urlEncode(getStringParameterValue("search_name"))+"&page="+getStringParameterValue("page");
    }


}
