package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;

/**
 * Creates one org role through PROCESS_ROLE in INSERT mode. After a successful submit or a cancel,
 * control goes to Manageorgroles.
 */
public class Createorgroles extends BaseFormProcessor {
    protected static String CLASS_ID = "Createorgroles";
    private final String X_MODE_INSERT = "INSERT";

    // {sql type, parameter direction}: 0 = in, 2 = out
    private int[][] si_org_roles = {
        {java.sql.Types.VARCHAR, 0},//x_mode
        {java.sql.Types.INTEGER, 0},//ent_id
        {java.sql.Types.INTEGER, 2},//org_role_id
        {java.sql.Types.VARCHAR, 0},//org_role_name
        {java.sql.Types.VARCHAR, 0},//org_role_type
        {java.sql.Types.INTEGER, 0},//org_role_hierechy level
        {java.sql.Types.VARCHAR, 0},//org_role_desc
        {java.sql.Types.DATE, 0},//start_date
        {java.sql.Types.DATE, 0},//end date
       
        {java.sql.Types.INTEGER, 0},//creted by
        {java.sql.Types.INTEGER, 0},//updated by
        {java.sql.Types.VARCHAR, 0},//xml defaults
        {java.sql.Types.VARCHAR, 0},//comments
        {java.sql.Types.INTEGER, 2},//err_code
        {java.sql.Types.VARCHAR, 2}//err_message

    };
    private String[] si_roles =
        {
        "x_mode",
        "ent_id",
        "org_role_id",
        "org_role_name",
        "org_role_type",
        "org_role_hierarchy_level",
        "org_role_desc",
        "start_date",
        "end_date",
       
        "created_by",
        "last_updated_by",
        "xml",
        "comments",
        "error_code",
        "error_message"
    };

    public Createorgroles () {

        setUseWrapper(true);
    }

    /**
     * Fresh form: the start date defaults to the database sysdate and the end date is blank. If
     * date formatting fails, the error is only logged, and the page still gets org_role_type N.
     */
    HashMap producePageData () {
        // Default the date for this one, it does not have any individual fields.
        // Whenever there is an error, this called to display the message.
        // return this back to the JSP page in a Hash Map.
        HashMap coll = new HashMap();
        coll.put("APP_ADM", "_on");

        java.util.Date parsedstartDate = null;
        java.util.Date parsedendDate = null;

       

        try {
            Date sysdate = SQLHelper.getSysdate();
           
            DateConverter DSTART_DCONV =
            DateConvFactory.getInstance("DATE_ONLY");
            // put the values in the original fields.
            coll.put(".start_date", DSTART_DCONV.dateToHtml(sysdate, "start"));
            coll.put(".end_date", DSTART_DCONV.dateToHtml(null, "end"));
        } catch (Exception ex) {
            Logger.error(CLASS_ID, "Exception:" + ex.getMessage(), null);
        }

        // put this back as default value.
        coll.put ("org_role_type","N");

        return coll;
    }

    HashMap validateFormData () {

        // This method is called whenever the page is submitted.
        // Returns null on success, otherwise the data to display again.
        HashMap coll = new HashMap();
        int alertcount = 0;
        java.util.Date parsedstartDate = null;
        java.util.Date parsedendDate = null;
        Connection con = null;

        CallableStatement call_stmt = null;
        coll.put("APP_ADM", "_on");

        // clear the session errors
        coll.put ("error_alert", "");
        coll.put (".start_date_err", "");
        coll.put (".end_date_err", "");
        coll.put (".org_role_name_err","");

        // A role name is required; null and empty are both rejected.
        if  (getStringParameterValue("org_role_name") == null || getStringParameterValue("org_role_name").equals("")) {

            // There is an error on some field.
            alertcount++;
            coll.put ("error_alert", getResource().getString("error_valid_role_name"));
            coll.put (".org_role_name_err", getResource().getString("error_star")); // paas it along the hashmap
        }

        // for org_role_type .........
        coll.put ("org_role_type", "N");

        // getting values of the fields in case of error to put them back to the page;
        coll.put ("org_role_name", getStringParameterValue("org_role_name"));
        coll.put ("org_role_desc", getStringParameterValue("org_role_desc"));
        coll.put ("org_role_hierarchy_level", getStringParameterValue("org_role_hierarchy_level"));
        coll.put ("org_role_hierarchy_name",getStringParameterValue ("org_role_hierarchy_level_name"));

        //get the date for calculations, had to move the date validations before because
        // if there are errors theses need to be thrown to user.
        coll.put ("start_DAY", getStringParameterValue("start_DAY"));
        coll.put ("start_MONTH", getStringParameterValue("start_MONTH"));
        coll.put ("start_YEAR", getStringParameterValue("start_YEAR"));

        Date startDtObject = null;
        DateConverter DSTART_DCONV =
            DateConvFactory.getInstance("DATE_ONLY");

        DSTART_DCONV.dateToHtml(".start_date", "start", coll);

        // A null result means the start date fields are missing or invalid. A start date is
        // required.
        parsedstartDate =
                DSTART_DCONV.fieldsToDate("start_DAY", "start_MONTH", "start_YEAR",
                                          req, coll);

        if  (parsedstartDate == null) {
        // There is an error on some field.
            alertcount++;
            coll.put (".start_date_err", getResource().getString("error_star")); // paas it along the hashmap
            coll.put ("error_alert", getResource().getString("error_start_date")); // paas it along the hashmap
        } else {
            Logger.debug(CLASS_ID, "start date=" + parsedstartDate, null);

        }
   
        //get the date for calculations
        coll.put ("end_MONTH", getStringParameterValue("end_MONTH"));
        coll.put ("end_DAY", getStringParameterValue("end_DAY"));
        coll.put ("end_YEAR", getStringParameterValue("end_YEAR"));

        Date endDtObject = null;
        DateConverter DEND_DCONV =
            DateConvFactory.getInstance("DATE_ONLY");

        DEND_DCONV.dateToHtml(".end_date", "end", coll);

        // user can input end date. to be validated. only if it is filled in.
        if  (getStringParameterValue("end_MONTH").equals("") && getStringParameterValue("end_DAY").equals("") &&
             getStringParameterValue("end_YEAR").equals("")) {
            parsedendDate = null;
            Logger.debug(CLASS_ID, "no ending date...", null);

        } else {

            parsedendDate =
                    DEND_DCONV.fieldsToDate("end_DAY", "end_MONTH", "end_YEAR",
                                            req, coll);

            if  (parsedendDate == null) {
            // There is an error on some field.
                alertcount++;
                coll.put ("error_alert", getResource().getString("error_valid_date")); // paas it along the hashmap
                coll.put (".end_date_err", getResource().getString("error_star")); // paas it along the hashmap
            } else {

                Logger.debug(CLASS_ID, "end date=" + parsedendDate, null);

            }
        }

        //  If Ending date is sooner then starting date
        if (parsedstartDate != null && parsedendDate != null) {

            // Only a start date later than the end date is rejected; equal dates pass. When
            // several checks fail, error_alert keeps the last message set, but each failing field
            // gets its own star.
            if (parsedstartDate.compareTo(parsedendDate) > 0) {
                alertcount++;
                coll.put("error_alert", getResource().getString("error_date_mismatch"));
                coll.put (".end_date_err", getResource().getString("error_star"));
                coll.put (".start_date_err", getResource().getString("error_star"));
            }
        }

        if  (alertcount != 0) {
            // there are errors put them back on the page
            return coll;
        }

        // saving data
        coll.put("x_mode", X_MODE_INSERT);

        // end_date stays null when no end date was entered, and it is passed to the procedure that
        // way.
        coll.put("start_date", parsedstartDate);
        coll.put("end_date", parsedendDate);   // could be null
        coll.put ("ent_id", getSession().getValue("enterpriseid"));
        coll.put ("created_by", getSession().getValue("userid"));
        coll.put ("last_updated_by", getSession().getValue("userid"));

        try {

            // saving the data first time
            int ret_error = 0;

           
            String delete_message = "";

            // saving data into db.
            con = getDefaultConnection(CLASS_ID, false);
            String sql_statement = "call SI_MULTIORG_SV.PROCESS_ROLE(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            call_stmt =
                    SQLHelper.prepareCallableStatement(con, si_roles, si_org_roles,
                                                       sql_statement, coll,
                                                       false);
            call_stmt.execute();
            ret_error = call_stmt.getInt(14);
            delete_message = call_stmt.getString(15);

            Logger.debug(CLASS_ID, "The PROC RESULT IN ROLES CREATION=" +
                        delete_message + " error code==" + ret_error, null);

            // Any procedure error is rolled back and flagged on the name field, and the entered
            // values are returned for redisplay.
            if (ret_error != 0) {
                con.rollback();
                // put errors and details associated with that.
                coll.put("error_alert", delete_message);
                coll.put (".org_role_name_err", getResource().getString("error_star")); // paas it along the hashmap
                return coll;
            } else {
                con.commit();
                // null signals success to the caller.
                coll = null;
            }

        } catch (SQLException ex) {
            Logger.error(CLASS_ID, "SQL Exception:" + ex.getMessage(), null);
            rollbackQuietly(con);
            coll.put("error_alert", String.valueOf(ex.getMessage()));
            return coll;
        } catch (Exception ex) {
            Logger.error(CLASS_ID, "Exception:" + ex.getMessage(), null);
            rollbackQuietly(con);
            coll.put("error_alert", String.valueOf(ex.getMessage()));
            return coll;
        } finally {
           
           
            SQLHelper.closeStatement(call_stmt); 
            returnConnection(con);
        }

        return coll;
    } //end of function

    private void rollbackQuietly(Connection con) {
        if (con == null) {
            return;
        }
        try {
            con.rollback();
        } catch (SQLException e) {
            Logger.error(CLASS_ID, "Rollback failed:" + e.getMessage(), null);
        }
    }

    String getTemplateName() {
        return "org_create_roles_template.htmp";
    }

    String getSubmitPage() {

        return "Manageorgroles";
    }

    String getCancelPage() {

        return "Manageorgroles";
    }

    protected Object[] getAllowences() {
        return Appsetup.ALLOWED_RESPS;
    }
    
}
