/*
 * Shared base for the metric-creation screens. It holds the enterprise id, enterprise name and
 * user id that subclasses load from the session. It also holds the argument tables of the
 * process_metric and insert_parameter procedures, which subclasses hand to their ScreenHelper and
 * HiddenA fields. Each screen's ScreenHelper lives in the HTTP session under "ScreenHelper" plus
 * CLASS_ID, so getSubmitPage and put_in_arch_dates_enter work only after a subclass has stored it
 * there. Cancel and a submit of "yes" lead to "Managemetricstest?", and any other submit leads to
 * "Createmetrics?".
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.ScreenInter;
import com.fendatix.systemi.client.util.CallEventChannel;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Vector;

// Referenced classes of package com.fendatix.systemi.client.servlet.servant:
//            BaseFormProcessor, ScreenHelper, ResponsibilitiesHelper

public abstract class Createinfoletdetails extends BaseFormProcessor
    implements ScreenInter
{

    /**
     * Subclass constructors run after this one and overwrite CLASS_ID, so the session key is built
     * from the subclass's value, not from this default.
     */
    protected Createinfoletdetails()
    {
        eid = 0;
        ename = null;
        uid = 0;
        CLASS_ID = "Createinfoletdetails";
    }

    /**
     * The list holds only MANAGE_METRICS.
     */
    protected Object[] getAllowences()
    {
        return ALLOWED_RESPS;
    }

    protected String getNoParametersPage()
    {
        return "Connectionerror";
    }

    protected String getSubmitPage()
    {
        // The helper is fetched before the test, but only the non-"yes" branch uses it, to add its
        // tags to the "Createmetrics?" target.
        ScreenHelper screenhelper = (ScreenHelper)getSession().getValue((new StringBuffer()).append("ScreenHelper").append(CLASS_ID).toString());
        if("yes".equals(getStringParameterValue("x_submit")))
            return "Managemetricstest?";
        else
            return screenhelper.addtags(req, "Createmetrics?");
    }

    protected String getCancelPage()
    {
        return "Managemetricstest?";
    }

    protected void put_in_arch_dates_enter(HashMap hashmap)
    {
        // eid is concatenated straight into the SQL, so it must already hold the session's
        // enterprise id; the subclasses' producePageData sets it before initial_display calls this
        // method.
        String query = (new StringBuffer()).append("Select  archive_period_interval, archive_period_interval_type from SI_ENT  where enterprise_id=").append(eid).toString();
        ScreenHelper screenhelper = (ScreenHelper)getSession().getValue((new StringBuffer()).append("ScreenHelper").append(CLASS_ID).toString());
        Vector vector = screenhelper.getResult(hashmap, this, query, 2);
        int i = vector.size();
        Vector archRows = new Vector();
        for(int j = 0; j < i; j++)
        {
            // Each element of the result is cast to String[]; slots 0 and 1 map to the two
            // selected columns, in the order of the SELECT list.
            String row[] = (String[])vector.elementAt(j);
            HashMap archRow = new HashMap();
            archRow.put("inter", row[0]);
            archRow.put("type", row[1]);
            archRows.add(archRow);
        }

        // An empty result still yields a zero-length array, so the "list_arch" key is always set.
        HashMap archList[] = new HashMap[archRows.size()];
        archRows.copyInto(archList);
        hashmap.put("list_arch", archList);
    }

    /**
     * Parses a decimal int and returns -1 when s is null or not a number. For example, "12" gives
     * 12 and "12a" gives -1. An input of "-1" also gives -1, so the result alone cannot tell it
     * from a failure.
     */
    static int toInt(String s)
    {
        int i = -1;
        try
        {
            i = Integer.parseInt(s);
        }
        catch(NumberFormatException e) { }
        return i;
    }

    public void sendEvent(String s)
    {
        // The same text is sent both as a string and as a long, so s must be a decimal number;
        // otherwise Long.parseLong throws NumberFormatException before any party is notified.
        CallEventChannel calleventchannel = new CallEventChannel();
        calleventchannel.notifyParties(CallEventChannel.CHANGED, CallEventChannel.INFOLET, s, Long.parseLong(s));
    }

    public String prepareQuery()
    {
        return null;
    }

    /**
     * Returns false only for a name containing "IEX" when the browser is not IE, or for a name
     * containing "NNV" when it is IE; any other name gives true. The "IEX" test is checked first,
     * so it wins for a name holding both. For example, "left1NNV" on IE gives false. The
     * subclasses' FLAG_BASED_BUTTONS keys carry these two suffixes.
     */
    public boolean getFlag(ResultSet resultset, HashMap hashmap, String name)
    {
        boolean flag = true;
        if(name.indexOf("IEX") != -1)
        {
            if(isIE())
                flag = true;
            else
                flag = false;
        } else
        if(name.indexOf("NNV") != -1)
            if(!isIE())
                flag = true;
            else
                flag = false;
        return flag;
    }

    /**
     * Each row gives an argument name, its SQL type, and IN or INOUT for the procedure in
     * PARAM_PROC_NAME. The last two rows are the INOUT error code and message.
     */
    protected static final String PARAM_PROC_ARRAY[][] = {
        {
            "x_metric_id", "INTEGER", "IN"
        }, {
            "x_corrective_action_id", "INTEGER", "IN"
        }, {
            "x_start_date", "DATE", "IN"
        }, {
            "x_end_date", "DATE", "IN"
        }, {
            "x_created_by", "INTEGER", "IN"
        }, {
            "x_updated_by", "INTEGER", "IN"
        }, {
            "x_comments", "VARCHAR", "IN"
        }, {
            "x_xml", "VARCHAR", "IN"
        }, {
            "SEQUENCE", "INTEGER", "IN"
        }, {
            "x_parameters_name", "VARCHAR", "IN"
        }, {
            "x_parameters_type", "INTEGER", "IN"
        }, {
            "x_parameters_value", "VARCHAR", "IN"
        }, {
            "x_parameters_mode", "INTEGER", "IN"
        }, {
            "INCREMENT", "VARCHAR", "IN"
        }, {
            "x_param_metric_name", "VARCHAR", "IN"
        }, {
            "x_param_display_column", "VARCHAR", "IN"
        }, {
            "x_param_store_column", "VARCHAR", "IN"
        }, {
            "x_parameters_drop", "VARCHAR", "IN"
        }, {
            "x_parameters_desc", "VARCHAR", "IN"
        }, {
            "x_parameters_mandatory", "VARCHAR", "IN"
        }, {
            "x_error_code", "INTEGER", "INOUT"
        }, {
            "x_error_message", "VARCHAR", "INOUT"
        }
    };
    protected static final String PARAM_PROC_NAME = "Si_metric_sv.insert_parameter";
    /**
     * Pairs of display text and the "N" or "Y" value it stands for.
     */
    protected static final String PARAM_FLAG_ARRAY[][] = {
        {
            "Without Parameters", "N"
        }, {
            "With Parameters", "Y"
        }
    };
    /**
     * Argument table for process_metric in the same three-column form. Besides the error pair,
     * x_metric_id, x_table_name and x_database_name are INOUT. Subclasses point setEvent at
     * x_metric_id.
     */
    protected static final String PROC_ARRAY[][] = {
        {
            "x_metric_id", "INTEGER", "INOUT"
        }, {
            "x_metric_name", "VARCHAR", "IN"
        }, {
            "x_description", "VARCHAR", "IN"
        }, {
            "x_enterprise_name", "VARCHAR", "IN"
        }, {
            "x_application", "INTEGER", "IN"
        }, {
            "x_metric_type", "INTEGER", "IN"
        }, {
            "x_mode", "INTEGER", "IN"
        }, {
            "x_expression", "VARCHAR", "IN"
        }, {
            "x_output_type", "INTEGER", "IN"
        }, {
            "x_table_name", "VARCHAR", "INOUT"
        }, {
            "x_database_name", "VARCHAR", "INOUT"
        }, {
            "x_validate_flag", "VARCHAR", "IN"
        }, {
            "x_ready_flag", "VARCHAR", "IN"
        }, {
            "x_task_id", "INTEGER", "IN"
        }, {
            "x_threshold_id", "INTEGER", "IN"
        }, {
            "x_task_condition", "INTEGER", "IN"
        }, {
            "x_alert_id", "INTEGER", "IN"
        }, {
            "x_incremental", "VARCHAR", "IN"
        }, {
            "x_archive", "VARCHAR", "IN"
        }, {
            "x_arch_interval", "INTEGER", "IN"
        }, {
            "x_interval_flag", "INTEGER", "IN"
        }, {
            "x_start_date", "DATE", "IN"
        }, {
            "x_end_date", "DATE", "IN"
        }, {
            "x_created_by", "INTEGER", "IN"
        }, {
            "x_updated_by", "INTEGER", "IN"
        }, {
            "x_comments", "VARCHAR", "IN"
        }, {
            "x_xml", "VARCHAR", "IN"
        }, {
            "x_category", "VARCHAR", "IN"
        }, {
            "x_param_flag", "VARCHAR", "IN"
        }, {
            "x_page", "VARCHAR", "IN"
        }, {
            "x_error_code", "INTEGER", "INOUT"
        }, {
            "x_error_message", "VARCHAR", "INOUT"
        }
    };
    protected static final String PROC_NAME = "Si_metric_sv.process_metric";
    /**
     * Each query array holds the SQL followed by the names of the columns it selects; MODE_QUERY
     * limits run modes to lookup codes 1, 2 and 5 and adds one more flag string.
     */
    protected static final String INTERVAL_FLAG_QUERY[] = {
        "select distinct meaning,lookup_code from si_lookups where lookup_type = 'ARCHIVE_DISP_IN_TYPE'", "meaning", "lookup_code"
    };
    protected static final String MODE_QUERY[] = {
        "select distinct meaning,lookup_code from si_lookups where lookup_type = 'METRIC_RUN_MODE' and lookup_code in ('1','2','5') order by lookup_code", "meaning", "lookup_code", "_NMM_"
    };
    /**
     * The SQL ends at "enterprise_id=", so any user of this array must append the enterprise id
     * before running it.
     */
    protected static final String APP_QUERY[] = {
        "select application_name,application_id, database_type from si_ent_applications_active_v where enterprise_id=", "application_name", "application_id"
    };
    /**
     * Zero and null are the constructor defaults; subclasses overwrite eid, ename and uid from the
     * session at the start of producePageData.
     */
    protected int eid;
    protected String ename;
    protected int uid;
    protected String CLASS_ID;
    static final Object ALLOWED_RESPS[] = {
        ResponsibilitiesHelper.MANAGE_METRICS
    };
    /**
     * Passed to each subclass's ScreenHelper; x_flag is the request parameter whose value,
     * "initial" or "back", decides how producePageData builds the screen.
     */
    protected static final String TAGS[] = {
        "x_flag"
    };

}
