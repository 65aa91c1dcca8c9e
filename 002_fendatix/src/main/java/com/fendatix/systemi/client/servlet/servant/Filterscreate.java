/*
 * Handles the form for creating a metric filter. producePageData fills the session-backed form map
 * with blank filter fields and echoes the navigation values. validateFormData checks the submitted
 * name and expression and stores the parameter string in the session. It then builds the
 * procedure's input map with loadDatabaseHM and hands both to Filtersdatabase.serve. getSubmitPage
 * and getCancelPage build the Managefilters URL that returns the user to the filter list with its
 * paging and search state.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.util.HttpUtils;

import java.sql.SQLException;
import java.util.HashMap;

public class Filterscreate extends BaseFormProcessor
{
    /**
     * Tag passed to every Logger call made by this class.
     */
    static final String CLASS_ID = "Filterscreate";

	public Filterscreate()
	{
        setUseWrapper(true);
	}

	/**
	 * Responsibilities a user needs to reach this form; handed out through getAllowences.
	 */
	static final Object [] ALLOWED_RESPS = {
	    ResponsibilitiesHelper.MANAGE_METRICS
	};

    public void debugOut(String debugStr){
    	Logger.debug(CLASS_ID, debugStr, null);
	}

    /**
     * Builds the blank create form: the list page and search names go back under colon-prefixed
     * keys, the metric id and name are copied from the request, all filter fields and their error
     * markers are reset to empty, and ERR_MSG is always empty on this path.
     */
    HashMap producePageData()
    {
        String errMsg = "";
        HashMap formData = getSessionData();
        
        formData.put("MTR_MNG", "_on");
        formData.put("helppage", "Create_New_Filter.htm");
        // If the session holds no enterpriseid value, toString throws a NullPointerException here.
        String enterpriseID = getSession().getValue("enterpriseid").toString();
        
        /* Store value of x_metric_list_page ***/
        formData.put(":x_metric_list_page", getStringParameterValue("x_metric_list_page"));
        formData.put(":x_search_name1", getStringParameterValue("x_search_name1", "", 0));
        formData.put(":x_search_name2", getStringParameterValue("x_search_name2", "", 0));
        
        formData.put("ENTERPRISE_ID", enterpriseID);
        formData.put("METRIC_ID", getStringParameterValue("METRIC_ID"));
        formData.put(":METRIC_NAME", getStringParameterValue(":METRIC_NAME"));
        formData.put("METRIC_NAME", getStringParameterValue("METRIC_NAME"));
        
        String fpage = getStringParameterValue("fpage");
        debugOut("Filterscreate - producePageData- _page.." + fpage);
        
        // Not used in this method beyond being stored under "pagem" below, so it survives into the
        // next request.
        String pagem = getStringParameterValue("pagem");
        
        // Initialize
        formData.put("FILTER_NAME", "");
        formData.put("FILTER_DESCRIPTION", "");
        formData.put("FILTER_NAME_ERR", "");
        formData.put("FILTER_DESCRIPTION_ERR", "");
        formData.put("FILTER_EXPRESSION", "");
        formData.put("x_param_string", "");
        formData.put("FILTER_DESCRIPTION_ERR", "");
        formData.put("fpage", fpage);
        formData.put("pagem", pagem);
      
        formData.put("ERR_MSG", errMsg);
        return formData;
    }

    /**
     * Returns null when the filter was saved with no error message. Otherwise it returns the form
     * map with the submitted values and ERR_MSG filled in, so the form can be shown again as the
     * user left it.
     */
    HashMap validateFormData()
    {
		HashMap formData = getSessionData();
        // Cleared first so the length check at the end reflects only errors raised during this
        // call.
        formData.put("ERR_MSG", "");
        boolean isError = false;

		String paramstring			= getStringParameterValue("x_param_string");
		String filterexpr 			= getStringParameterValue("FILTER_EXPRESSION");
		String filterdescription 	= getStringParameterValue("FILTER_DESCRIPTION");
		String filtername		 	= getStringParameterValue("FILTER_NAME");
		String mandatoryflag		= getStringParameterValue("MANDATORY_FLAG");

		formData.put("FILTER_NAME", filtername);
		formData.put("MANDATORY_FLAG", mandatoryflag);
		formData.put("FILTER_DESCRIPTION", filterdescription);
		formData.put("FILTER_EXPRESSION", filterexpr);
		formData.put("x_param_string", paramstring);

		// errorCheck may set FILTER_NAME_ERR, FILTER_EXPRESSION_ERR and ERR_MSG in formData.
		isError = errorCheck(formData);

		if(!isError){
			try{
				Logger.debug("PARAM -inside filterscreate", "FILTERS_"+filterexpr+getStringParameterValue("METRIC_ID")+"_PARAMS", null);
				Logger.debug("PARAM -inside filterscreate", "paramstring="+paramstring, null);
				// Key is "FILTERS_" + expression + metric id + "_PARAMS"; e.g. expression "A" and
				// metric 42 give FILTERS_A42_PARAMS. Filtersdatabase.postCreation rebuilds the key
				// from the expression and metric id that the procedure returns, so the two must
				// match for the parameters to be found.
				getSession().putValue("FILTERS_"+filterexpr+getStringParameterValue("METRIC_ID")+"_PARAMS",paramstring);

				Filtersdatabase filtersdatabase = new Filtersdatabase();
            	// Starts from a fresh map; loadDatabaseHM fills it from the request and the
            	// session.
            	HashMap database_param = loadDatabaseHM(new HashMap());
				filtersdatabase.serve(database_param,this);
				// A non-zero code means serve rolled the transaction back; its message becomes the
				// form's error.
				if (filtersdatabase.getErrorCodeOut() != 0){
					String procErrMsg = filtersdatabase.getErrorMsgOut();
					Logger.error(CLASS_ID, "-validateFormData- procErrorMsg...." + procErrMsg , null);
					formData.put("ERR_MSG", procErrMsg);
				}	

			}
			catch(SQLException formE){
        		// The exception text itself is only logged; the user sees the generic "ERROR"
        		// resource message.
        		formData.put("ERR_MSG", this.getResourceMsg("ERROR"));
        		Logger.error(CLASS_ID,"Filterscreate-validateFormData - SQLException....", formE);
			}
			catch(Exception formE){
        		formData.put("ERR_MSG", this.getResourceMsg("ERROR"));
        		Logger.error(CLASS_ID,"Filterscreate-validateFormData - Exception....", formE);
			}
			// no error message means success: return null
			return formData.get("ERR_MSG").toString().length()==0?null:formData;
		}
		else
			return formData;
    }

    String getTemplateName()
    {
        return "metricmgr_create_filter.htmp";
    }

    /**
     * Target after a successful save: Managefilters for the same metric at page fpage, carrying
     * the list page and both search names. Only the metric name and the search names are
     * URL-encoded; the metric id, fpage and list page go in as received.
     */
    String getSubmitPage()
    {	
		String x_met_list_page = getStringParameterValue("x_metric_list_page");
		String x_search_name1 = getStringParameterValue("x_search_name1", "", 0);
		debugOut("s1 = " + x_search_name1);
		String x_search_name2 = getStringParameterValue("x_search_name2", "", 0);
		debugOut("s2 = " + x_search_name2);

		String search_strings = "&x_metric_list_page=" + x_met_list_page + "&x_search_name1=" + HttpUtils.urlEncode(x_search_name1) + "&x_search_name2=" + HttpUtils.urlEncode(x_search_name2);
        return "Managefilters?x_metric_id="+getStringParameterValue("METRIC_ID")+"&x_metric_name="+HttpUtils.urlEncode(getStringParameterValue("METRIC_NAME"))+"&page="+
			getStringParameterValue("fpage")+ search_strings;
    }

    /**
     * Builds the same Managefilters URL as getSubmitPage, so cancel and save land on the same list
     * view.
     */
    String getCancelPage()
    {
		String x_met_list_page = getStringParameterValue("x_metric_list_page");

		String x_search_name1 = getStringParameterValue("x_search_name1", "", 0);
		String x_search_name2 = getStringParameterValue("x_search_name2", "", 0);
		String search_strings = "&x_metric_list_page=" + x_met_list_page + "&x_search_name1=" + HttpUtils.urlEncode(x_search_name1) + "&x_search_name2=" + HttpUtils.urlEncode(x_search_name2);

		return  "Managefilters?x_metric_id="+getStringParameterValue("METRIC_ID")+"&x_metric_name="+HttpUtils.urlEncode(getStringParameterValue("METRIC_NAME"))+"&page="+
			getStringParameterValue("fpage")+ search_strings;
    }

	protected String getNoParametersPage()
		{ return "Connectionerror"; }

	protected boolean needUniqueId()
		{ return true; }

    protected Object []getAllowences()
	{
	    return ALLOWED_RESPS;
	}

	/**
	 * Keys match the names in Filtersdatabase.SI_FILTERS_PARAMS. ENTERPRISE_ID, USER_ID and
	 * MASK_ERR_MSG are not in that list, so the statement never binds them. FILTER_ID is blank,
	 * and an empty INTEGER value is bound as 0.
	 */
	public HashMap loadDatabaseHM(HashMap database_param)
	{
		String enterpriseID 	= getSession().getValue("enterpriseid").toString();
        int userId = 0;
        // The session userid must be an Integer; its text fills USER_ID, CREATED_BY and
        // LAST_UPDATED_BY alike.
        userId = ((Integer) getSession().getValue("userid")).intValue();
      
		database_param.put("ENTERPRISE_ID",enterpriseID);
		database_param.put("FILTER_ID",""); 
		database_param.put("METRIC_ID",getStringParameterValue("METRIC_ID"));
		database_param.put("FILTER_NAME",getStringParameterValue("FILTER_NAME").trim());
		database_param.put("MANDATORY_FLAG", getStringParameterValue("MANDATORY_FLAG"));
		database_param.put("FILTER_DESCRIPTION",getStringParameterValue("FILTER_DESCRIPTION"));
		database_param.put("FILTER_EXPRESSION",getStringParameterValue("FILTER_EXPRESSION"));
		database_param.put("USER_ID",userId+"");
		database_param.put("CREATED_BY",userId+"");
		database_param.put("LAST_UPDATED_BY",userId+"");
		database_param.put("XML","");
		database_param.put("COMMENTS","");
		database_param.put("ERROR_CODE","");
		database_param.put("ERROR_MESSAGE","");
        database_param.put("MASK_FLAG", getStringParameterValue("maskFlag"));
        database_param.put("MASK_VALUE", getStringParameterValue("maskValue"));
        database_param.put("MASK_ERR_MSG", getResourceMsg("ERROR"));

		return database_param;
	}

	/**
	 * Only name and expression are required. Each blank one gets a "*" marker and the shared
	 * blank-field message, so ERR_MSG reads the same whether one or both are blank.
	 * FILTER_DESCRIPTION_ERR is always cleared, because the description is never checked.
	 */
	private boolean errorCheck(HashMap formData)
	{
		boolean error = false;
		String er_msg="",filtername_msg="",filterexpression_msg="",filterdescription_msg="";
		String cantMakeBlank = getResourceMsg("ERROR_BLANK");
		
		if( getStringParameterValue("FILTER_NAME", "", 0).length() == 0 ){
			filtername_msg = "*";
			error = true;
			formData.put("FILTER_NAME_ERR", filtername_msg);
			formData.put("ERR_MSG", cantMakeBlank);
		}
		if( getStringParameterValue("FILTER_EXPRESSION", "", 0).length() == 0 ){
			filterexpression_msg = "*";
			error = true;
			formData.put("FILTER_EXPRESSION_ERR", filterexpression_msg);
			formData.put("ERR_MSG", cantMakeBlank);
		}
		
		formData.put("FILTER_DESCRIPTION_ERR", filterdescription_msg);
		
		return error;
	}
}
