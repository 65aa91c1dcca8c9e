/*
 * Drives the metric-creation form for a Java class metric, built on the same session-held
 * ScreenHelper flow as the other screens of this base. On "initial" it adds method, URL, class
 * name, result type and agent fields, with the agent choices read from the controller's
 * configuration, to the shared process_metric fields. On "back" it refills the stored helper.
 * validateFormData either saves the input, or validates, merges the "Createmetrics" helper, sets
 * the helper type and writes. Data moves between requests only through the session key
 * "ScreenHelperCreatejavametrics".
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.util.ConfigHelper;
import com.fendatix.systemi.constant.Name;

import java.util.HashMap;

// Referenced classes of package com.fendatix.systemi.client.servlet.servant:
//            Createinfoletdetails, BaseFormProcessor, ScreenHelper, Hiddenx, 
//            Hiddenv, Textfld, Poplist, Radiobn, 
//            HiddenA

public class Createjavametrics extends Createinfoletdetails
{
    public Createjavametrics()
    {
        setUseWrapper(true);
        // This value makes the session key "ScreenHelperCreatejavametrics".
        CLASS_ID = "Createjavametrics";
    }

    HashMap producePageData()
    {
        SessionHelper sessionhelper = getSessionData();
        ScreenHelper screenhelper = null;
        // The casts expect Integer enterprise and user ids in the session; a missing value fails
        // on intValue.
        eid = ((Integer)getSession().getValue("enterpriseid")).intValue();
        ename = (String)getSession().getValue("enterprisename");
        uid = ((Integer)getSession().getValue("userid")).intValue();
        new ConfigHelper();
        // Agent names come from the configuration of the controller behind this servlet, and the
        // cast requires the servlet to be a Dispatcher. The names are read on every call, even
        // when x_flag leads to an early null.
        String agentNames[] = ConfigHelper.getAgentNames(((Dispatcher)servlet).getController());
        int count = agentNames.length;
        // Each name becomes a pair with the label and value both equal to it, so agent "east"
        // gives {"east", "east"}. An empty name list gives a poplist with no options.
        String agentOptions[][] = new String[count][2];
        for(int i = 0; i < count; i++)
        {
            agentOptions[i][0] = agentNames[i];
            agentOptions[i][1] = agentNames[i];
        }

        String flag = getStringParameterValue("x_flag");
        if(flag.equals("initial"))
        {
            // Apart from the shared process_metric fields, this form adds the Java-specific text
            // and poplist fields and a Hiddenx for x_xml, which is also an argument in PROC_ARRAY.
            // Hidden literals turn uid 42 into "42" and a null ename into "null".
            ObjectInter fields[] = {
                new Textfld("x_method_xml", "_REQ__XML_"), new Textfld("x_url_xml", "_REQ__XML_"), new Textfld("x_classname_xml", "_REQ__XML_"), new Poplist("x_resulttype_xml", RESULT_TYPE_ARRAY, "_XML_"), new Poplist("x_agent_name_xml", agentOptions, "_XML_"), new Hiddenx("x_xml"), new HiddenA("x_param_string", "Si_metric_sv.insert_parameter", PARAM_PROC_ARRAY), new Hiddenv("x_incremental", "", "_LIT_"), new Hiddenv("x_param_flag", "Y", "_LIT_"), new Textfld("x_comments", "_NRQ_"), 
                new Poplist("x_mode", MODE_QUERY), new Poplist("x_interval_flag", INTERVAL_FLAG_QUERY), new Textfld("x_arch_interval", "_REQ__POS_"), new Radiobn("x_archive", "Y", "_LIT_"), new Hiddenv("x_page", "2", "_LIT_"), new Hiddenv("x_ready_flag", "N", "_LIT_"), new Hiddenv("x_enterprise_name", (new StringBuffer()).append("").append(ename).toString(), "_LIT_"), new Hiddenv("x_validate_flag", "Y", "_LIT_"), new Hiddenv("x_created_by", (new StringBuffer()).append("").append(uid).toString(), "_LIT_"), 
                new Hiddenv("x_updated_by", (new StringBuffer()).append("").append(uid).toString(), "_LIT_")
            };
            // A new helper is built only on "initial", with the shared procedure table and this
            // class's FLAG_BASED_BUTTONS; the column procedure is registered next.
            screenhelper = new ScreenHelper(fields, TAGS, "Si_metric_sv.process_metric", PROC_ARRAY, FLAG_BASED_BUTTONS, "_CRT_");
            screenhelper.fill(req, sessionhelper, this);
            screenhelper.setEvent("x_metric_id");
            screenhelper.setColumnVar(COLUMN_PROC_ARRAY, COLUMN_PROC_NAME);
        } else
        if(flag.equals("back"))
        {
            screenhelper = (ScreenHelper)getSession().getValue((new StringBuffer()).append("ScreenHelper").append(CLASS_ID).toString());
            // The extra true argument is the only difference from the initial fill. The helper
            // reused here is the one a previous request stored in the session.
            screenhelper.fill(req, sessionhelper, this, true);
        } else
        {
            // Any other x_flag value returns null without touching the session.
            return null;
        }
        // Clears the mark that validateFormData sets when it saves input that was not submitted,
        // then stores the helper. initial_display must follow the store, because
        // put_in_arch_dates_enter reads the helper back from the session.
        screenhelper.unsetMemflag();
        getSession().putValue((new StringBuffer()).append("ScreenHelper").append(CLASS_ID).toString(), screenhelper);
        initial_display(sessionhelper);
        return sessionhelper;
    }

    HashMap validateFormData()
    {
        SessionHelper sessionhelper = getSessionData();
        ScreenHelper screenhelper = (ScreenHelper)getSession().getValue((new StringBuffer()).append("ScreenHelper").append(CLASS_ID).toString());
        if(getStringParameterValue("x_submit").equals("yes"))
        {
            // The "Createmetrics" helper is fetched before validation, but the chain is validate,
            // merge, then write. Any failure restores the input, stores the helper again and
            // returns the page data.
            ScreenHelper createHelper = (ScreenHelper)getSession().getValue("ScreenHelperCreatemetrics");
            if(!screenhelper.validate(req, sessionhelper, this))
            {
                screenhelper.putback(req, sessionhelper);
                getSession().putValue((new StringBuffer()).append("ScreenHelper").append(CLASS_ID).toString(), screenhelper);
                return sessionhelper;
            }
            if(!screenhelper.merge(createHelper, sessionhelper, this))
            {
                screenhelper.putback(req, sessionhelper);
                getSession().putValue((new StringBuffer()).append("ScreenHelper").append(CLASS_ID).toString(), screenhelper);
                return sessionhelper;
            }
            // setType(1) runs only after validation and merge succeed, just before write; the
            // infolet screen makes no such call.
            screenhelper.setType(1);
            if(!screenhelper.write(req, sessionhelper, this))
            {
                screenhelper.putback(req, sessionhelper);
                getSession().putValue((new StringBuffer()).append("ScreenHelper").append(CLASS_ID).toString(), screenhelper);
                return sessionhelper;
            } else
            {
                // Returns null once write succeeds; getSubmitPage then routes this request to
                // "Managemetricstest?".
                return null;
            }
        } else
        {
            // Without a submit, the current input is read into the helper and marked with
            // setMemflag before it is stored; getSubmitPage then sends the request to
            // "Createmetrics?".
            screenhelper.read(req);
            screenhelper.setMemflag();
            getSession().putValue((new StringBuffer()).append("ScreenHelper").append(CLASS_ID).toString(), screenhelper);
            return null;
        }
    }

    String getTemplateName()
    {
        return "metricmgr_create_metric_java_class.htm";
    }

    void initial_display(HashMap hashmap)
    {
        // Fixed display keys are set on every call, but only an "initial" request loads
        // "list_arch".
        hashmap.put("MTR_MNG", "_on");
        hashmap.put("helppage", "Creating_Java_Class_Metrics.htm");
        hashmap.put(":x_enterprise_name", (String)getSession().getValue("enterprisename"));
        String flag = getStringParameterValue("x_flag");
        if(flag.equals("initial"))
            put_in_arch_dates_enter(hashmap);
    }

    /**
     * Argument table for create_col_from_params, handed to the helper through setColumnVar on the
     * initial display.
     */
    private String COLUMN_PROC_ARRAY[][] = {
        {
            "x_metric_id", "INTEGER", "IN"
        }, {
            "x_error_code", "INTEGER", "INOUT"
        }, {
            "x_error_message", "VARCHAR", "INOUT"
        }
    };
    private String COLUMN_PROC_NAME = "si_metric_sv.create_col_from_params";
    /**
     * Labels and values are the same strings, so the value posted for x_resulttype_xml is one of
     * these six names.
     */
    private String RESULT_TYPE_ARRAY[][] = {
        {
            "MAP", "MAP"
        }, {
            "ARRAY", "ARRAY"
        }, {
            "ARRAYARRAY", "ARRAYARRAY"
        }, {
            "ARRAYMAP", "ARRAYMAP"
        }, {
            "RESULTSET", "RESULTSET"
        }, {
            "SINGLEVALUE", "SINGLEVALUE"
        }
    };
    /**
     * Same entries as the infolet screen. The IEX and NNV suffixes are the ones getFlag tests, and
     * the left and top keys hold numeric text such as "-190".
     */
    private String FLAG_BASED_BUTTONS[][] = {
        {
            ".expression_button", Name.EXPRESSION_BUTTON
        }, {
            ".validate_button", Name.VALIDATE_BUTTON
        }, {
            ".exp_box_fn", "onFocus=\"this.blur()\""
        }, {
            ".key_press_IEX", "onKeyDown=\"javascript:setpending()\""
        }, {
            ".on_focus_NNV", "onFocus=\"javascript:setpending()\""
        }, {
            "left1IEX", "10"
        }, {
            "left2IEX", "-90"
        }, {
            "left3IEX", "-190"
        }, {
            "top1IEX", "0"
        }, {
            "top2IEX", "0"
        }, {
            "top3IEX", "0"
        }, {
            "left1NNV", "0"
        }, {
            "left2NNV", "0"
        }, {
            "left3NNV", "0"
        }, {
            "top1NNV", "30"
        }, {
            "top2NNV", "15"
        }, {
            "top3NNV", "0"
        }
    };
    private String FIELDS_ARRAY[] = {
        "p-name", "p-type", "p-order", "p-value"
    };

}
