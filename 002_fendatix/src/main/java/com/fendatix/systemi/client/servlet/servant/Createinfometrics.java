/*
 * Drives a metric-creation form whose data goes to the process_metric procedure. On an "initial"
 * request it builds the form fields and a new ScreenHelper. On a "back" request it refills the
 * helper already kept in the session. validateFormData either saves the current input and returns,
 * or, on a submit of "yes", validates, merges the helper stored by the "Createmetrics" screen and
 * writes. The helper passes between requests only through the session key
 * "ScreenHelperCreateinfometrics".
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.constant.Name;

import java.util.HashMap;

// Referenced classes of package com.fendatix.systemi.client.servlet.servant:
//            Createinfoletdetails, BaseFormProcessor, HiddenA,
//            Hiddenv, Textfld, Poplist, Radiobn, 
//            ScreenHelper

public class Createinfometrics extends Createinfoletdetails
{

    public Createinfometrics()
    {
        setUseWrapper(true);
        // This value makes the session key "ScreenHelperCreateinfometrics".
        CLASS_ID = "Createinfometrics";
    }

    HashMap producePageData()
    {
        SessionHelper sessionhelper = getSessionData();
        // The casts expect Integer enterprise and user ids in the session; a missing value fails
        // on intValue.
        eid = ((Integer)getSession().getValue("enterpriseid")).intValue();
        ename = (String)getSession().getValue("enterprisename");
        uid = ((Integer)getSession().getValue("userid")).intValue();
        ScreenHelper screenhelper;
        String flag = getStringParameterValue("x_flag");
        if(flag.equals("initial"))
        {
            // Hidden literal values are built by appending to an empty buffer, so uid 42 becomes
            // "42" and a null ename becomes "null".
            ObjectInter fields[] = {
                new HiddenA("x_param_string", "Si_metric_sv.insert_parameter", PARAM_PROC_ARRAY), new Hiddenv("x_param_flag", "Y", "_LIT_"), new Poplist("x_mode", MODE_QUERY), new Poplist("x_interval_flag", INTERVAL_FLAG_QUERY), new Textfld("x_arch_interval", "_REQ__POS_"), new Radiobn("x_archive", "Y", "_LIT_"), new Hiddenv("x_incremental", "", "_LIT_"), new Hiddenv("x_page", "2", "_LIT_"), new Hiddenv("x_ready_flag", "N", "_LIT_"), 
                new Hiddenv("x_enterprise_name", (new StringBuffer()).append("").append(ename).toString(), "_LIT_"), new Hiddenv("x_validate_flag", "Y", "_LIT_"), new Hiddenv("x_created_by", (new StringBuffer()).append("").append(uid).toString(), "_LIT_"), new Hiddenv("x_updated_by", (new StringBuffer()).append("").append(uid).toString(), "_LIT_")
            };
            // A new helper is created only on "initial"; it carries the argument table of
            // process_metric and this class's FLAG_BASED_BUTTONS.
            screenhelper = new ScreenHelper(fields, TAGS, "Si_metric_sv.process_metric", PROC_ARRAY, FLAG_BASED_BUTTONS, "_CRT_");
            screenhelper.fill(req, sessionhelper, this);
            screenhelper.setEvent("x_metric_id");
            // Registers the create_col_from_params argument table with the new helper.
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
        // then stores the helper. initial_display must run after the store, because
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
        // Only "yes" runs the validate, merge and write chain. Any step that fails restores the
        // input with putback, stores the helper again and returns the page data instead of null.
        if(getStringParameterValue("x_submit").equals("yes"))
        {
            if(!screenhelper.validate(req, sessionhelper, this))
            {
                screenhelper.putback(req, sessionhelper);
                getSession().putValue((new StringBuffer()).append("ScreenHelper").append(CLASS_ID).toString(), screenhelper);
                return sessionhelper;
            }
            // The merge draws on the helper stored under "ScreenHelperCreatemetrics", the screen
            // that getSubmitPage sends non-"yes" requests to.
            ScreenHelper createHelper = (ScreenHelper)getSession().getValue("ScreenHelperCreatemetrics");
            if(!screenhelper.merge(createHelper, sessionhelper, this))
            {
                screenhelper.putback(req, sessionhelper);
                getSession().putValue((new StringBuffer()).append("ScreenHelper").append(CLASS_ID).toString(), screenhelper);
                return sessionhelper;
            }
            if(!screenhelper.write(req, sessionhelper, this))
            {
                screenhelper.putback(req, sessionhelper);
                getSession().putValue((new StringBuffer()).append("ScreenHelper").append(CLASS_ID).toString(), screenhelper);
                return sessionhelper;
            }
            // Returns null once write succeeds; getSubmitPage then routes this request to
            // "Managemetricstest?".
            return null;
        } else
        {
            // Without a submit, the current input is read into the helper and marked with
            // setMemflag before it is stored; getSubmitPage sends this request on to
            // "Createmetrics?" with the helper's tags.
            screenhelper.read(req);
            screenhelper.setMemflag();
            getSession().putValue((new StringBuffer()).append("ScreenHelper").append(CLASS_ID).toString(), screenhelper);
            return null;
        }
    }

    String getTemplateName()
    {
        return "metricmgr_create_metric_infolet.htm";
    }

    void initial_display(HashMap hashmap)
    {
        // Fixed display keys are set on every call, but only an "initial" request loads
        // "list_arch".
        hashmap.put("MTR_MNG", "_on");
        hashmap.put("helppage", "Creating_Stored_Procedure_Metrics.htm");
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
    private String HTTP_METHOD_ARRAY[][] = {
        {
            "GET", "GET"
        }, {
            "PUT", "PUT"
        }
    };
    private String RESULT_TYPE_ARRAY[][] = {
        {
            "somethin", "somethin"
        }, {
            "somethin else", "somethin else"
        }
    };
    /**
     * The suffixes on the ".key_press" and ".on_focus" entries and on the left and top keys are
     * the ones getFlag tests against the browser type. The left and top entries hold numeric text
     * such as "-90".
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
