/*
 * Builds and handles the form for creating a metric through a ScreenHelper. producePageData reads
 * the enterprise and user ids from the HTTP session and turns lookup queries and fixed lists into
 * form objects. It passes these, together with TAGS, PROC_NAME, PROC_ARRAY and FLAG_BASED_BUTTONS,
 * to a new ScreenHelper that fills the session map, then adds help data and per-application
 * archive settings. validateFormData, getSubmitPage and getCancelPage reuse that same
 * ScreenHelper, so producePageData must already have run on this instance. The class passes itself
 * to the helper, which gives it access to the ScreenInter and HiddenAInter methods such as getFlag
 * and sendEvent.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.HiddenAInter;
import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.client.interfaces.ScreenInter;
import com.fendatix.systemi.client.util.CallEventChannel;
import com.fendatix.systemi.constant.Name;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Vector;

public class Getcreatemetrics extends BaseFormProcessor implements ScreenInter, HiddenAInter {

    public Getcreatemetrics() {
        super();
        this.setUseWrapper(true);
    }

    /* Produce Page Data - builds the screen objects, fills the session
     * HashMap and sets the help page values */

    private ScreenHelper sh;

    HashMap producePageData() {

        // Returned where a HashMap is expected, so SessionHelper is a HashMap subtype and is used
        // directly as the page map.
        SessionHelper session = getSessionData();

        // The session values must be an Integer for enterpriseid and userid and a String for
        // enterprisename; any other type throws ClassCastException.
        eid = ((Integer) (getSession().getValue("enterpriseid"))).intValue();

        ename = (String) (getSession().getValue("enterprisename"));

        uid = ((Integer) (getSession().getValue("userid"))).intValue();

        // Works on a copy so the APP_QUERY field is never modified. Only entry 0, the SQL, gets
        // the enterprise id appended. For example, eid 42 ends it with "enterprise_id=42", and the
        // column-name entries are copied unchanged.
        String[] APPLICATION_QUERY = new String[APP_QUERY.length];
        APPLICATION_QUERY[0] = new String(APP_QUERY[0] + eid);

        for (int i = 1; i < APPLICATION_QUERY.length; i++) {
            APPLICATION_QUERY[i] = new String(APP_QUERY[i]);
        }

        String PARAM_Q = PARAM_QUERY + getStringParameterValue("x_metric_id");
        // Each poplist gets either a query array (SQL, label column, value column, optional flag)
        // or, for x_param_flag, the fixed label/value pairs.
        Poplist popcat = new Poplist("x_category", CATEGORY_QUERY);
        Poplist popapp = new Poplist("x_application", APPLICATION_QUERY);
        Poplist popmode = new Poplist("x_mode", MODE_QUERY);
        Poplist popout = new Poplist("x_output_type", OUTPUT_QUERY);
        Poplist poppf = new Poplist("x_param_flag", PARAM_FLAG_ARRAY);
        Poplist popif = new Poplist("x_interval_flag", INTERVAL_FLAG_QUERY);

        Textfld x_arch_int = new Textfld("x_arch_interval", "_REQ_");
        Textfld x_desc = new Textfld("x_description", "_NRQ_");
        Textfld x_expr = new Textfld("x_expression", "_REQ_");
        Textfld x_mname = new Textfld("x_metric_name", "_REQ_");
        Datefld x_sdt = new Datefld("x_start_date", "_REQ_");
        Datefld x_edt = new Datefld("x_end_date", "_NRQ_");

        // These hidden values are fixed at creation: ready flag "N", validate flag "A", and
        // creator and updater both set to the current user id as a string.
        Radiobn x_arc = new Radiobn("x_archive", "Y", "_LIT_");
        Hiddenv x_rdg = new Hiddenv("x_ready_flag", "N", "_LIT_");

        Hiddenv x_ent_name = new Hiddenv("x_enterprise_name", "" + ename, "_LIT_");
        Hiddenv x_vfg = new Hiddenv("x_validate_flag", "A", "_LIT_");

        Hiddenv x_createdby = new Hiddenv("x_created_by", "" + uid, "_LIT_");
        Hiddenv x_updatedby = new Hiddenv("x_updated_by", "" + uid, "_LIT_");

        ObjectInter []
                defobjs = { popif,
                x_arch_int,
                popapp,
                poppf,
                x_mname,
                x_rdg,
                x_ent_name,
                x_desc,
                x_sdt,
                x_edt,
                x_expr,
                x_arc,
                popout,
                popcat,
                popmode,
                x_vfg,
                x_createdby,
                x_updatedby };

        // A new helper is built on every producePageData call, replacing any earlier one held in
        // sh.
        sh = new ScreenHelper(defobjs, TAGS, PROC_NAME, PROC_ARRAY, FLAG_BASED_BUTTONS, "_CRT_");

        sh.fill(req, session, this);

        sh.setEvent("x_metric_id");

        // Runs after fill, so its keys overwrite any identical keys fill may have written.
        initial_display(session);
        return session;
    }

    /* Validate Form Data - validates the user inputs and writes them;
     * on failure the submitted values are put back into the session */
    HashMap validateFormData() {

        SessionHelper session = getSessionData();

        //Validate the submitted values
        if (sh.validate(req, session, this) == false) {
            sh.putback(req, session);

            return session;
        }

        if (sh.write(req, session, this) == false) {
            sh.putback(req, session);

            return session;
        }

        return null;
    }

    /* Get Template Name */
    String getTemplateName() {
        return "metricmgr_create_metric_template.htm";
    }

    /* Submit Page */
    String getSubmitPage() {
        String s = "Managemetricstest?";
        // The URL is completed by sh.addtags, which was built with TAGS.
        return sh.addtags(req, s);
    }

    String getCancelPage() {
        String s = "Managemetricstest?";
        return sh.addtags(req, s);
    }

    void initial_display(HashMap session) {

        session.put("MTR_MNG", "_on");

        session.put("helppage", "Creating_New_Metrics.htm");

        // The key begins with a colon and is set separately from the x_enterprise_name hidden
        // field.
        session.put(":x_enterprise_name", (String) getSession().getValue("enterprisename"));
        put_in_arch_dates(session);
    }

    void put_in_arch_dates(HashMap session) {
        // eid is an int, so only digits are concatenated into the SQL.
        String query = "Select APPLICATION_ID, archive_period_interval, "
                + "archive_period_interval_type from SI_ENT_APPLICATIONS  where enterprise_id="
                + eid;
        // Asks for three columns per row; each row comes back as a String[].
        Vector vect = sh.getResult(session, this, query, 3);

        int size = vect.size();

        Vector vc2 = new Vector();

        for (int i = 0; i < size; i++) {
            String[] aR = (String[]) vect.elementAt(i);
            int temp = toInt(aR[0]);
            // Rows whose application id is not a non-negative integer are skipped. For example,
            // "12" is kept, while "abc" (toInt gives -1) and "-5" are dropped.
            if (temp >= 0) {
                HashMap info = new HashMap();
                info.put("app_id", aR[0]);
                info.put("inter", aR[1]);
                info.put("type", aR[2]);
                vc2.add(info);
            }
        }

        // The list is copied into a HashMap array so list_arch holds one map per application, with
        // app_id, inter and type keys.
        HashMap[] appr = new HashMap[vc2.size()];
        vc2.copyInto(appr);

        session.put("list_arch", appr);
    }

    /**
     * Returns -1 for any unparseable input. A null string also gives -1, because
     * Integer.parseInt(null) throws NumberFormatException.
     */
    int toInt(String s) {
        int temp = -1;
        try {
            temp = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            ;
        }

        return temp;
    }

    /** the name parameter is the numeric id passed to the event channel */
    public void sendEvent(String name) {

        CallEventChannel pet = new CallEventChannel();
        // Long.parseLong requires the name to be numeric; otherwise NumberFormatException
        // propagates out of sendEvent.
        pet.notifyParties(CallEventChannel.CHANGED, CallEventChannel.INFOLET, name, Long.parseLong(name));
    }

    public String prepareQuery() {
        return null;
    }

    /** IEX entries apply only to IE, NNV entries only to other browsers */
    public boolean getFlag(ResultSet rs, HashMap session, String name) {
        // Names containing "IEX" are kept only for IE and names containing "NNV" only for other
        // browsers; all other names are kept. IEX is tested first, so a name containing both
        // follows the IEX rule. For example, "top2NNV" gives false in IE.
        boolean flag = true;
        if (name.indexOf("IEX") != -1) {
            if (isIE()) {
                flag = true;
            } else {
                flag = false;
            }
        } else if (name.indexOf("NNV") != -1) {
            if (!isIE()) {
                flag = true;
            } else {
                flag = false;
            }
        }
        return flag;
    }

    public int hiddenArray(ResultSet rs, HashMap session) {
        return 0;
    }

    private String PARAM_QUERY =
            "select  SEQUENCE_NUMBER  ,PARAMETER_NAME, PARAMETER_TYPE ,PARAMETER_MODE,"
                    + " DEFAULT_VALUE from si_metric_parameters_v where metric_id=";

    /**
     * The same twenty names, in the same order, appear as VARCHAR IN entries in PROC_ARRAY, in
     * five groups of name, type, value and mode.
     */
    private String[] PARAM_NAME_ARRAY = { "x_parameters_name1", "x_parameters_type1", "x_parameters_value1",
            "x_parameters_mode1", "x_parameters_name2", "x_parameters_type2", "x_parameters_value2",
            "x_parameters_mode2", "x_parameters_name3", "x_parameters_type3", "x_parameters_value3",
            "x_parameters_mode3", "x_parameters_name4", "x_parameters_type4", "x_parameters_value4",
            "x_parameters_mode4", "x_parameters_name5", "x_parameters_type5", "x_parameters_value5",
            "x_parameters_mode5" };

    /**
     * Limits output types to lookup codes '1', '2' and '6'.
     */
    private String[] OUTPUT_QUERY = { "select distinct meaning,lookup_code from si_lookups"
        + " where lookup_type = 'METRIC_OUTPUT_TYPE' and lookup_code in ('1','2','6')", "meaning", "lookup_code", "_NMM_" };

    private String[] CATEGORY_QUERY = { "select distinct meaning,lookup_code from si_lookups"
                                        + " where lookup_type = 'METRIC_CATEGORY'", "meaning", "lookup_code" };

    private String[] INTERVAL_FLAG_QUERY = { "select distinct meaning,lookup_code from si_lookups"
                                             + " where lookup_type = 'ARCHIVE_DISP_IN_TYPE'", "meaning", "lookup_code" };

    private String[] MODE_QUERY = { "select distinct meaning,lookup_code from si_lookups" + " where lookup_type = 'METRIC_RUN_MODE'",
            "meaning", "lookup_code", "_NMM_" };

    /**
     * Entry 0 deliberately ends at "enterprise_id=" and is completed in producePageData. The query
     * selects three columns, but only the name and id columns are named for the poplist.
     */
    private String[] APP_QUERY =
            { "select application_name,application_id, database_type from " + "si_ent_applications_active_v where enterprise_id=",
                    "application_name", "application_id" };

    private String[][] PARAM_FLAG_ARRAY = { { "Without Parameters", "N" }, { "With Parameters", "Y" } };


  /**
   * Key/value pairs for the page. The entries marked IEX or NNV come in browser-specific pairs,
   * and getFlag chooses between them at runtime.
   */
  private String[][] FLAG_BASED_BUTTONS = { {".expression_button", Name.EXPRESSION_BUTTON },
    {".validate_button",
    Name.VALIDATE_BUTTON},
    {".exp_box_fn", "onFocus=\"this.blur()\""},
    {".key_press_IEX","onKeyDown=\"javascript:setpending()\""},
    {".on_focus_NNV", "onFocus=\"javascript:setpending()\""},
    {"left1IEX","10"},
    {"left2IEX", "-90"},
    {"left3IEX","-190"},
    {"top1IEX","0"},
    {"top2IEX", "0"},
    {"top3IEX","0"},
    {"left1NNV","0"},
    {"left2NNV", "0"},
    {"left3NNV","0"},
    {"top1NNV", "30"},
    {"top2NNV", "15"},
    {"top3NNV", "0"}
  };


    private String[] TAGS = { "x_metric_list_page", "x_search_name1", "x_search_name2" };

    /**
     * Each row gives a field name, its SQL type and its direction, 50 rows in all. Only
     * x_metric_id, x_table_name, x_database_name, x_error_code and x_error_message are INOUT.
     */
    private String[][] PROC_ARRAY = { { "x_metric_id", "INTEGER", "INOUT" }, { "x_metric_name", "VARCHAR", "IN" },
            { "x_description", "VARCHAR", "IN" }, { "x_enterprise_name", "VARCHAR", "IN" }, { "x_application", "INTEGER", "IN" },
            { "x_mode", "INTEGER", "IN" }, { "x_expression", "VARCHAR", "IN" }, { "x_output_type", "INTEGER", "IN" },
            { "x_table_name", "VARCHAR", "INOUT" }, { "x_database_name", "VARCHAR", "INOUT" }, { "x_validate_flag", "VARCHAR", "IN" },
            { "x_ready_flag", "VARCHAR", "IN" }, { "x_task_id", "INTEGER", "IN" }, { "x_threshold_id", "INTEGER", "IN" },
            { "x_task_condition", "INTEGER", "IN" }, { "x_alert_id", "INTEGER", "IN" }, { "x_archive", "VARCHAR", "IN" },
            { "x_arch_interval", "INTEGER", "IN" }, { "x_interval_flag", "INTEGER", "IN" }, { "x_start_date", "DATE", "IN" },
            { "x_end_date", "DATE", "IN" }, { "x_created_by", "INTEGER", "IN" }, { "x_updated_by", "INTEGER", "IN" },
            { "x_comments", "VARCHAR", "IN" }, { "x_xml", "VARCHAR", "IN" }, { "x_category", "VARCHAR", "IN" },
            { "x_param_flag", "VARCHAR", "IN" }, { "x_parameters_name1", "VARCHAR", "IN" }, { "x_parameters_type1", "VARCHAR", "IN" },
            { "x_parameters_value1", "VARCHAR", "IN" }, { "x_parameters_mode1", "VARCHAR", "IN" },
            { "x_parameters_name2", "VARCHAR", "IN" }, { "x_parameters_type2", "VARCHAR", "IN" },
            { "x_parameters_value2", "VARCHAR", "IN" }, { "x_parameters_mode2", "VARCHAR", "IN" },
            { "x_parameters_name3", "VARCHAR", "IN" }, { "x_parameters_type3", "VARCHAR", "IN" },
            { "x_parameters_value3", "VARCHAR", "IN" }, { "x_parameters_mode3", "VARCHAR", "IN" },
            { "x_parameters_name4", "VARCHAR", "IN" }, { "x_parameters_type4", "VARCHAR", "IN" },
            { "x_parameters_value4", "VARCHAR", "IN" }, { "x_parameters_mode4", "VARCHAR", "IN" },
            { "x_parameters_name5", "VARCHAR", "IN" }, { "x_parameters_type5", "VARCHAR", "IN" },
            { "x_parameters_value5", "VARCHAR", "IN" }, { "x_parameters_mode5", "VARCHAR", "IN" },
            { "x_composite_metric", "VARCHAR", "IN" }, { "x_error_code", "INTEGER", "INOUT" },
            { "x_error_message", "VARCHAR", "INOUT" } };

    private String PROC_NAME = "Si_metric_sv.process_metric";

    private static final String CLASS_ID = "Getcreatemetrics";

    /**
     * eid, ename and uid are set at the start of producePageData; put_in_arch_dates reads eid, so
     * it must run after that point.
     */
    private int eid = 0;

    private String ename = null;

    private int uid = 0;
}
