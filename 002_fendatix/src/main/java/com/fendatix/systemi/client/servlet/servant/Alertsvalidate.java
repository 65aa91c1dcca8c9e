/*
 * Checks a posted create or update alert form and, if it passes, hands the values to Createalerts.
 * doAlertsvalidate reads the fields, parses the start date with the form processor's default
 * converter and the end date with a converter from DateConvFactory, flags missing or bad fields
 * with "*", and builds one message in "Errmsg". Every value, dates included, is written back into
 * dataObject so the form can be shown again. When Errmsg stays empty after the save, the method
 * returns null; otherwise it returns dataObject.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.client.util.DateUtils;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles Functions of Create/Update Alerts <br>
 * <br>
 */
public class Alertsvalidate {

    private final static String CLASS_ID = "Alertsvalidate";
    
    protected final static String MSG_PROCESSING_ERROR = "An error occurred. Please contact the system administrator";

    
    public Alertsvalidate() {

    }

    /**
     * checkStartDate decides whether a missing start date is an error; an end date is optional and
     * is checked only if some END field is filled.
     */
    public HashMap doAlertsvalidate(HttpServletRequest request, HttpServletResponse response, BaseFormProcessor form_processor, HashMap dataObject, boolean checkStartDate) {

        String errmsg = null;
        Object enterprisename = form_processor.getSession().getValue("enterprisename");
        // The session must hold "enterprisename", since toString is called on it directly.
        String Enterprisename = enterprisename.toString();
        
        DateConverter dateConv = null;
        dataObject.put("Errmsg", "");
        String alert_name = "";
        String alert_desc = "";
        String alert_condn = "";
        String alert_id = "";
        String created_by = "";
        String lastupdted_by = "";
        String alert_xml = "";
        String prev_run_status = "";
        String strcomments = "";
        String execution_mode = "";
        
        alert_name = getReqParamVals(request, "AlertName");
        alert_desc = getReqParamVals(request, "AlertDescription");
        alert_condn = getReqParamVals(request, "AlertingCondition");
        alert_id = getReqParamVals(request, "AlertId");
        created_by = getReqParamVals(request, "createdby");
        lastupdted_by = getReqParamVals(request, "lastupdatedby");
        alert_xml = getReqParamVals(request, "xml");
        prev_run_status = getReqParamVals(request, "PreviousRunStatus");
        strcomments = getReqParamVals(request, "Comments");
        execution_mode = getReqParamVals(request, "x_execution_mode");


        Date StartDate = form_processor.getDefaultDateConverter().fieldsToTimestamp("START_DAY", "START_MONTH", "START_YEAR", "START_HOUR", "START_MINUTE", "START_SECOND", "START_AMPM", request, dataObject);
        Date EndDate = null;

        DateConverter htmlDateConv;
        htmlDateConv = form_processor.getDefaultDateConverter("DEFAULT_FORMAT");
        
        dateConv = DateConvFactory.getInstance();

        EndDate = dateConv.fieldsToTimestamp("END_DAY", "END_MONTH", "END_YEAR", "END_HOUR", "END_MINUTE", "END_SECOND", "END_AMPM", request, dataObject);
        
        // A single space marks each field as clean; it is replaced by "*" when that field fails.
        dataObject.put("Aname_err", " ");
        dataObject.put("Acon_err", " ");
        dataObject.put("Stdt_err", " ");
        dataObject.put("Eddt_err", " ");
        
        boolean isDateError = false;
        boolean isAlertrequired = false;
        
        if (alert_name.length() == 0) {
            dataObject.put("Aname_err", "*");
            isAlertrequired = true;
        }
        if (alert_condn.length() == 0) {
            dataObject.put("Acon_err", "*");
            isAlertrequired = true;
        }
        if (checkStartDate && StartDate == null) {
            dataObject.put("Stdt_err", "*");
            isDateError = true;
        }
        // check if the end date fields are all blank
        boolean blank = DateUtils.isDateAllBlank(request, "END");
        if (!blank && EndDate == null) {
            
            dataObject.put("Eddt_err", "*");
            isDateError = true;
        }
        // The start-before-end check runs only when required fields and date formats are all fine,
        // so at most one message group is built.
        if (isAlertrequired == false && isDateError == false) {
            // the format of date is correct. Now check if the dates are
            // valid(start less then end)
            if (EndDate != null && !DateUtils.isStartBeforeEndDate(StartDate, EndDate)) {
                
                dataObject.put("Eddt_err", "*");
                dataObject.put("Stdt_err", "*");
                errmsg = form_processor.getResource().getString("great_date") + " ";
            }
        } else {
            
            // With a missing field alone the message is "empty_invalid"; with a date error the
            // "valid_date" text is appended.
            errmsg = form_processor.getResource().getString("empty_invalid") + " ";
            if (isDateError != false)
                errmsg = errmsg + form_processor.getResource().getString("valid_date") + " ";
        }
        if (errmsg != null) {
            // Each part ends with a space, so the last one is trimmed, e.g. "A B " becomes "A B".
            if (errmsg.endsWith(" ")) {
                errmsg = errmsg.substring(0, errmsg.length() - 1);
            }
            dataObject.put("Errmsg", errmsg);
        }
        dataObject.put("ALR_MNG", "_on");
        dataObject.put("enterprisename", Enterprisename);
        dataObject.put("AlertName", alert_name);
        dataObject.put("Alertdesc", alert_desc);
        dataObject.put("Altcon", alert_condn);
        dataObject.put("x_execution_mode", execution_mode);
		// Only the value "1" leaves the box unticked; any other value, including a missing field
		// read as "", gives "checked".
		if (execution_mode.equals("1")){
			dataObject.put("check_flag", "");
		}else{
			dataObject.put("check_flag", "checked");
		}
			
		
        // Format the date to keep the value in drop down list when validation
        // is not successful
        // StartDate
        htmlDateConv.dateToFields(StartDate, "START_DAY", "START_MONTH", "START_YEAR", "START_HOUR", "START_MINUTE", "START_SECOND", "START_AMPM", dataObject);
        htmlDateConv.dateToString(StartDate, ".START_DATE", "START", dataObject);
        // End Date
        dateConv.dateToFields(EndDate, "END_DAY", "END_MONTH", "END_YEAR", "END_HOUR", "END_MINUTE", "END_SECOND", "END_AMPM", dataObject);
        dateConv.dateToHtml(".END_DATE", "END", dataObject); 
        
        try {
            // An empty Errmsg means validation passed, and only then is the alert saved.
            if (dataObject.get("Errmsg").toString().length() == 0) {
                HashMap alertparams = new HashMap();
                alertparams.put("EnterpriseName", Enterprisename);

                alertparams.put("AlertId", alert_id);
                alertparams.put("AlertName", alert_name);
                alertparams.put("AlertDescription", alert_desc);
                alertparams.put("AlertingCondition", alert_condn);
                Logger.debug("Alertsvalidate", "####### Start: " + StartDate, null);
                Logger.debug("Alertsvalidate", "####### End: " + EndDate, null);

                alertparams.put("StartDate", StartDate);
                alertparams.put("EndDate", EndDate);
                alertparams.put("createdby", created_by);
                alertparams.put("lastupdatedby", lastupdted_by);
                alertparams.put("xml", alert_xml);
                alertparams.put("Comments", strcomments);
                alertparams.put("PreviousRunStatus", prev_run_status);
                alertparams.put("x_execution_mode", execution_mode);
                alertparams.put("errorcode", "0");
                alertparams.put("errormsg", " ");

                // serve runs the save with the gathered parameters; a non-empty message from it
                // replaces Errmsg, which then makes the method return dataObject.
                Createalerts createalerts = new Createalerts();
                createalerts.serve(alertparams, form_processor);
                String res_message = createalerts.getMessage();
                // only when a message is known do we replace the existing
                // message
                if (res_message != null && res_message.length() > 0) {
                    dataObject.put("Errmsg", res_message);
                }
            }

        } catch (ServletException e) {
            	// Both catches replace Errmsg with the fixed text, so after a failure the finally
            	// block keeps dataObject and the form is shown again.
            	dataObject.put("Errmsg", MSG_PROCESSING_ERROR);
            	Logger.error("Alertsvalidate","ServletException in producePageData ",e);
        } catch (Exception e) {
        	dataObject.put("Errmsg", MSG_PROCESSING_ERROR);
        	Logger.error("Alertsvalidate","Exception in doAlertsvalidate ",e);
        } finally {
            // Runs after the catches, so null is returned only when no error message remains.
            if (dataObject.get("Errmsg").toString().length() == 0)
                dataObject = null;
        }

        return dataObject;

    }

    /**
     * Returns the first value of the named parameter, or "" when the request has none.
     */
    public String getReqParamVals(HttpServletRequest request, String parmname) {
        String[] temp = null;
        String reqval = "";
        temp = UnicodeHelper.getStringParameterValues(request, parmname);
        if (temp != null) {
            reqval = temp[0];
        } 
        return reqval;
    }
}
