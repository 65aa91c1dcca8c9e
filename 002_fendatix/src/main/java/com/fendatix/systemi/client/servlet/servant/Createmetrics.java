/*
 * Shows the first step of creating a metric. The flow runs in order: producePageData builds or
 * restores a ScreenHelper, validateFormData checks the posted form, and getSubmitPage sends the
 * user to a type-specific creation page. All three share the helper through the session key
 * "ScreenHelperCreatemetrics", so producePageData with x_flag "initial" must run before the others
 * in that session. The put_in_arch_dates methods fill a "list_arch" array from rows of the
 * enterprise's archive settings.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.client.interfaces.ScreenInter;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Vector;

public class Createmetrics extends BaseFormProcessor implements ScreenInter {
    public Createmetrics() {
        setUseWrapper(true);
    }

    protected String getNoParametersPage() {
        return "Connectionerror";
    }

    /**
     * Returns the page data map for a render, or null when x_flag is neither "initial" nor "back".
     */
    HashMap producePageData() {
        SessionHelper data = getSessionData();
        String x_flag = getStringParameterValue("x_flag");
        ScreenHelper scr = null;
        ObjectInter MTR_MNG_INTERS[] = null;
        // The casts expect "enterpriseid" and "userid" to be stored as Integer values. eid is kept
        // in a field because the archive queries below build their SQL from it.
        eid = ((Integer) getSession().getValue("enterpriseid")).intValue();
        ename = (String) getSession().getValue("enterprisename");
        uid = ((Integer) getSession().getValue("userid")).intValue();
        if (x_flag.equals("initial")) {
            // x_metric_type must stay first in this array, because getSubmitPage reads the chosen
            // type from SCREEN_OBJS[0].
            MTR_MNG_INTERS = new ObjectInter[] {
            new Poplist("x_metric_type", TYPE_QUERY),
            new Textfld("infolet_result_size", "xml", "_NRQ__POS__NUM__XML_"),
            new Poplist("x_category", CATEGORY_QUERY),
            new Poplist("x_output_type", OUTPUT_QUERY),
            new Textfld("x_description", "_NRQ_"),
            new Textfld("x_metric_name", "_REQ_"),
            new Datefld("x_start_date", "_REQ_"),
            new Datefld("x_end_date", "_NRQ_")};
            scr = new ScreenHelper(MTR_MNG_INTERS, TAGS, "_CRT_");
            scr.fill(req, data, this);
        }
        else if (x_flag.equals("back")) {        
            // "back" reuses the helper that an earlier render or validation stored, and passes
            // true to fill so it keeps the values already entered.
            scr = (ScreenHelper) getSession().getValue("ScreenHelperCreatemetrics");
            scr.fill(req, data, this,true);
        } else {
            return null;
        }
        
        
        // The memory flag is cleared on each render and set again only after a successful
        // validation, and the helper is then stored back for the later steps.
        scr.unsetMemflag();
        getSession().putValue("ScreenHelperCreatemetrics", scr);
        initial_display(data);
        return data;
    }

    HashMap validateFormData() {
        SessionHelper data = getSessionData();
        ScreenHelper scr = (ScreenHelper) getSession().getValue("ScreenHelperCreatemetrics");
        // if the form is invalid, (i.e. there are some missing required
        // fields), put the data back into hashMap
        if (!scr.validate(req, data, this)) {
            // On failure the posted values are put back into the map so the page shows them again,
            // and the returned map signals that the form must be shown again.
            scr.putback(req, data);
            scr.unsetMemflag();
            getSession().putValue("ScreenHelperCreatemetrics", scr);
            return data;
        } else {
            // On success the request values are read into the stored helper and null is returned,
            // so the values are kept for getSubmitPage.
            scr.read(req);
            scr.setMemflag();
            getSession().putValue("ScreenHelperCreatemetrics", scr);
            return null;
        }
    }

    String getTemplateName() {
        return "metricmgr_create_metric_template_main.htm";
    }

    String getSubmitPage() {
        // depending on the selected metric type
        // go to proper mtr creation page
        int button;
        ScreenHelper scr = (ScreenHelper) getSession().getValue("ScreenHelperCreatemetrics");
        // The selected type code picks the next page. For example, "3" gives "Createprocmetrics?"
        // passed through scr.addtags.
        button = toInt((String) scr.SCREEN_OBJS[0].getValue(req, "x_metric_type"));
        switch (button) {
        case 1:
            return scr.addtags(req, "Createsqlmetrics?");
        case 2:
            return scr.addtags(req, "Createcompositemetrics?");
        case 3:
            return scr.addtags(req, "Createprocmetrics?");
        case 4:
            return scr.addtags(req, "Createscriptmetrics?");
        case 5:
            return scr.addtags(req, "Createjavametrics?");
        case 6:
            return scr.addtags(req, "Createtextmetrics?");
        case 7:
            return scr.addtags(req, "Createhttpmetrics?");
        case 8:
            return scr.addtags(req, "Createadvancedmetrics?");
        case 9:
            return scr.addtags(req, "Createosexecmetrics?");
        case 10: 
        	return scr.addtags(req,"Createinfometrics?");
        // A type that is missing or not numeric makes toInt give -1, and so does any code outside
        // 1 to 10; these all return null.
        default:
            return null;
        }
    }

    String getCancelPage() {
        return "Managemetricstest?";
    }

    void initial_display(HashMap data) {
        data.put("MTR_MNG", "_on");
        data.put("helppage", "Creating_New_Metrics.htm");
        data.put(":x_enterprise_name", (String) getSession().getValue("enterprisename"));
    }

    /**
     * Builds "list_arch" as one map per SI_ENT row for this enterprise, each with "inter" and
     * "type" taken from the two selected columns in order.
     */
    void put_in_arch_dates_enter(HashMap data) {
        String elem_array[] = null;
        String sqlString = "Select  archive_period_interval, "
                + "archive_period_interval_type from SI_ENT  where enterprise_id=" + eid;
        ScreenHelper scr = (ScreenHelper) getSession().getValue("ScreenHelperCreatemetrics");
        Vector ans = scr.getResult(data, this, sqlString, 2);
        int len = ans.size();
        Vector tag_data = new Vector();
        for (int i = 0; i < len; i++) {
            HashMap tag;
            elem_array = (String[]) ans.elementAt(i);
            tag = new HashMap();
            tag.put("inter", elem_array[0]);
            tag.put("type", elem_array[1]);
            tag_data.add(tag);
        }
        HashMap tag_array[] = new HashMap[tag_data.size()];
        tag_data.copyInto(tag_array);
        data.put("list_arch", tag_array);
    }

    void put_in_arch_dates(HashMap data) {
        String elem_array[] = null;
        String sqlString = "Select APPLICATION_ID, "
                + "archive_period_interval, archive_period_interval_type from SI_ENT_APPLICATIONS "
                + " where enterprise_id=" + eid;
        ScreenHelper scr = (ScreenHelper) getSession().getValue("ScreenHelperCreatemetrics");
        // The last argument matches the three selected columns, so each row comes back as a String
        // array of length 3.
        Vector ans = scr.getResult(data, this, sqlString, 3);
        int len = ans.size();
        Vector tag_data = new Vector();
        for (int i = 0; i < len; i++) {
            HashMap tag;
            elem_array = (String[]) ans.elementAt(i);
            // skip rows without a valid application id
            if (toInt(elem_array[0]) >= 0) {
                tag = new HashMap();
                tag.put("app_id", elem_array[0]);
                tag.put("inter", elem_array[1]);
                tag.put("type", elem_array[2]);
                tag_data.add(tag);
            }
        }
        HashMap tag_array[] = new HashMap[tag_data.size()];
        tag_data.copyInto(tag_array);
        data.put("list_arch", tag_array);
    }

    /**
     * Parses str as an int and returns -1 when parsing fails. Integer.parseInt throws
     * NumberFormatException for null as well, so null also gives -1.
     */
    int toInt(String str) {
        int val = -1;
        try {
            val = Integer.parseInt(str);
        } catch (NumberFormatException e) {
        }
        return val;
    }

    public void sendEvent(String arg) {
    }

    public String prepareQuery() {
        return null;
    }

    public boolean getFlag(ResultSet rs, HashMap row, String flag) {
        return true;
    }

    public void hiddenArray(ResultSet rs, HashMap data) {
    }

    /**
     * Each query array holds the SQL, then the label column, then the value column. OUTPUT_QUERY
     * has an extra "_NMM_" entry and offers only the codes 1, 2 and 6.
     */
    private String[] OUTPUT_QUERY = {
            "select distinct meaning,lookup_code from si_lookups where lookup_type = 'METRIC_OUTPUT_TYPE' and "
                    + "lookup_code in ('1','2','6')", "meaning", "lookup_code", "_NMM_"};
    private String[] CATEGORY_QUERY = {
            "select distinct meaning,lookup_code from si_lookups where lookup_type = 'METRIC_CATEGORY'", "meaning",
            "lookup_code"};
    private String[] INTERVAL_FLAG_QUERY = {
            "select distinct meaning,lookup_code from si_lookups where lookup_type = 'ARCHIVE_DISP_IN_TYPE'",
            "meaning", "lookup_code", };
    /**
     * Lookup code '10' is left out of the type list, and the list is ordered by code.
     */
    private String[] TYPE_QUERY = {
            "select distinct meaning,lookup_code from si_lookups where lookup_type = 'METRIC_TYPE' and "
                    + "lookup_code not in ('10') order by lookup_code", "meaning", "lookup_code"};
    private String[] TAGS = { "x_flag"};
    private static final String CLASS_ID = "Createmetrics";
    private int eid = 0;
    private String ename = null;
    private int uid = 0;
    static final Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_METRICS};

    protected Object[] getAllowences() {
        return ALLOWED_RESPS;
    }
}
