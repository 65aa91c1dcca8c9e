/*
 * Drives a popup page that edits the parameters of one report filter, five at a time.
 * producePageData reads parameter names and types from PARAM_STRING and finds the filter in the
 * wizard bean's report filter list. It then builds one row map per slot, filled from the stored
 * ReportFilterParameter of the same name when one exists. validateFormData writes the submitted
 * rows back into that filter's parameter list by position, creating the filter or the list when
 * missing, and on BACK or NEXT rebuilds the page through producePageData. Both methods use the
 * bean held in the session under "WIZARD_BEAN" plus the report id.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.helper.ReportFilter;
import com.fendatix.systemi.client.servlet.helper.ReportFilterParameter;
import com.fendatix.systemi.client.servlet.helper.ReportswizardBean;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpSession;

public class Reportswizardfilterparams extends BaseFormProcessor
{
	//Constants.
	private static final String CLASS_ID = "Reportswizardfilterparams";
	/**
	 * Rows per page; page p covers parameter positions p*5 to p*5+4, so page 2 shows sequences 11
	 * to 15.
	 */
	private static final int PARAMS_PER_PAGE = 5;
	/**
	 * Feeds the display-type drop-down; nvl turns a null meaning into a single space, and rows
	 * come back ordered by lookup_code.
	 */
	private static final String LOOKUP_QUERY = "select nvl(meaning,' ') meaning,lookup_code from si_lookups "
	+"where lookup_type ='FIELD_TYPE' and lookup_code in ('2','3','5') order by lookup_code  ";

	public Reportswizardfilterparams()
	{
		// Runs as a popup: submit and cancel both go to Submitnclosewithoutrefresh.
		setPopup(true);
	}

  /**
   *Method responsible for producing the HashMap that contains the data to be displayed on the page.
   */
	HashMap producePageData()
	{
    Connection conn = null;
		HashMap data = new HashMap();

		HttpSession session = getSession();

		// REPORT_ID is read twice: as the string echoed back to the page and as the int used to
		// build the session key.
		String reportid = getStringParameterValue("REPORT_ID", "-1", 0);
		data.put("REPORT_ID",reportid);
		int reportID = getIntParameterValue("REPORT_ID", -1, 0);

		String paramsStr = getStringParameterValue("PARAM_STRING", "", 0);
		data.put("PARAM_STRING",paramsStr);
		ArrayList paramNames = new ArrayList();
		ArrayList paramTypes = new ArrayList();
		// parseParams fills paramNames and paramTypes from the string; later code reads paramTypes
		// at the same index as paramNames, so the two lists are expected to stay in step.
		Reportsfilterwizard.parseParams(paramsStr,paramNames,paramTypes);

		// The bean is shared with the other wizard pages through the session and must already
		// exist, since its filter list is read without a check on the bean.
		ReportswizardBean wizardBean = (ReportswizardBean)session.getValue("WIZARD_BEAN"+reportID);

		//Retrieve the filter list.
		List filterList = wizardBean.getReportFiltersList();
		// A missing list is replaced with an empty one stored on the bean, so later reads and adds
		// work on the list the bean holds.
		if(filterList == null){
			//Must create an empty list.
			filterList = new ArrayList();
			wizardBean.setReportFiltersList(filterList);
		}

		//determine what we need to work with.
		int filterIndex = getIntParameterValue("FILTER_INDEX", -1, 0);

		int pageIndex = getIntParameterValue("param_page", 0, 0);
		int filterCount = getIntParameterValue("filter_count", 0, 0);
		String expression = getStringParameterValue("expression", "", 0);
		// With no FILTER_INDEX, a list longer than filter_count selects the entry at position
		// filter_count; e.g. filter_count 2 with 3 filters selects index 2, the last one.
		if(filterCount < filterList.size() && filterIndex == -1){
			filterIndex = filterCount;
		}
	
		Logger.debug(CLASS_ID,"filterIndex, pageIndex :"+filterIndex +"," 
						+ pageIndex,null);
		//A button clicked.
		String navBtn = getStringParameterValue("action");
		if(navBtn != null){
			// BACK never takes the page below 0; NEXT has no upper bound, so pages past the last
			// name show empty rows.
			if(navBtn.equals("BACK") && pageIndex > 0){
				pageIndex--;
			}else if(navBtn.equals("NEXT")){
				pageIndex++;
			}
		}
		int opening_seq = pageIndex*PARAMS_PER_PAGE;

		//Filter is in the filters list if filterIndex >= 0.
		List paramList = null;
		// A filterIndex of -1 leaves paramList null, so every row falls back to the names and
		// types from PARAM_STRING.
		if(filterIndex >= 0){
			ReportFilter theFilter = (ReportFilter)filterList.get(filterIndex);
			paramList = theFilter.getParameters();
			if(paramList != null){
				Logger.debug(CLASS_ID,"Parameters count :"+paramList.size(),null);
			}
		}

		//Initialize the drop down.
		ArrayList paramTypeArr = new ArrayList();
		ArrayList paramValuesArr = new ArrayList();
		// On a SQL error only the log records it and the drop-down lists stay empty; the
		// connection is returned in finally either way.
		try{
			conn = getDefaultConnection(CLASS_ID, false);
			SQLHelper.getDropDownFromLookups(conn, LOOKUP_QUERY, paramTypeArr, paramValuesArr);
		}catch(SQLException se){
			Logger.error(CLASS_ID,se.getMessage(),null);
		}finally{
			returnConnection(conn);
		}

		ArrayList pageParamList = new ArrayList();
		// Always five rows, whether or not a parameter name exists for each slot.
		for(int i = 0; i < PARAMS_PER_PAGE ; i++){
			HashMap paramData = new HashMap();
			addLabelNames(paramData);
			// x_sequence is 1-based across pages, while index is the row's 0-based slot, which
			// validateFormData uses as the field-name suffix.
			paramData.put("x_sequence",String.valueOf(opening_seq + i + 1));
			paramData.put("index", String.valueOf(i));

			ReportswizardUtils.checkList(expression, paramTypeArr, paramValuesArr);
			ReportswizardUtils.loadList(paramTypeArr, paramValuesArr,
						null, "list_x_check", paramData);

			if(paramNames != null){
				if(opening_seq + i < paramNames.size()){ //name
					String fullyQualifiedName = (String)paramNames.get(opening_seq + i);
					Logger.debug(CLASS_ID,"Retrieving parameter :"+fullyQualifiedName,null);
					// Stored parameters are matched by full name, not by position, so the row
					// picks up its saved settings wherever the name sits in PARAM_STRING.
					ReportFilterParameter theParam = getParamWithName(fullyQualifiedName, paramList);
					if(theParam != null){
						paramData.put("x_param_name",theParam.getName());
						paramData.put("x_param_desc",theParam.getDescripton());
						paramData.put("x_param_value",theParam.getValue());
						if(theParam.isMandatory()){
							paramData.put("x_param_mandatory_checked","checked");
						}

						String source_infolet = theParam.getSourceInfolet();
						// Source fields are filled only when a source infolet is set; they come
						// back through hidden fields on submit.
						if(source_infolet != null && source_infolet.length() > 0){
							paramData.put("x_param_source",theParam.getSourceDisplay());
							paramData.put("x_param_store",theParam.getSourceMetric());
							paramData.put("x_source_infolet",source_infolet);
						}
						
						paramData.put("x_param_type",String.valueOf(theParam.getType()));
						paramData.put("x_param_seq",String.valueOf(theParam.getSeq()));
						//Set the previous selected value in the check drop down.
						if(theParam.getDisplayType() != 0){
							ReportswizardUtils.loadList(paramTypeArr, paramValuesArr,
								String.valueOf(theParam.getDisplayType()), "list_x_check", paramData);
						}

					}else{
						// Without a stored parameter, the row shows only the name and the type
						// parsed from PARAM_STRING.
						paramData.put("x_param_name",fullyQualifiedName);
						paramData.put("x_param_type",paramTypes.get(opening_seq + i));
					}
				}
			}
			pageParamList.add(paramData);
		}
		// FILTER_INDEX and param_page are echoed so the next submit addresses the same filter and
		// page.
		data.put("FILTER_INDEX",String.valueOf(filterIndex));
		data.put("param_page",String.valueOf(pageIndex));
		data.put("PARAMS_LIST",pageParamList);

		//Always have a submit button.		
		data.put("HAS_SUBMIT", data);
		// HAS_BACK is set only past the first page, matching the rule that BACK cannot go below
		// page 0.
		if(pageIndex > 0){
			data.put("HAS_BACK", data);
		}
		
		return data;
	}

	/**
	* Returns the parameter with the given name from the list of parameters.
	*/
	private static ReportFilterParameter getParamWithName(String name, List paramList)
	{
		ReportFilterParameter theParam = null;
		// Returns the first parameter whose name equals the given one, or null when the list is
		// null or nothing matches.
		if(paramList != null){
			for(Iterator i = paramList.iterator(); i.hasNext();){
				ReportFilterParameter currParam = (ReportFilterParameter)i.next();
				if(name.equals(currParam.getName())){
					theParam = currParam;
					break;
				}
			}
		}
		return theParam;
	}
  /**
   *Method responsible for validating form data and decide the page to go back to.
   */
  HashMap validateFormData()
  {
    HttpSession session = getSession();

    int reportID = getIntParameterValue("REPORT_ID", -1, 0);
    // Same session bean as producePageData; here a FILTER_INDEX of -1 creates a new filter and
    // appends it to the bean's list.
    ReportswizardBean wizardBean = (ReportswizardBean)session.getValue("WIZARD_BEAN" + reportID);

    //Retrieve the filter list.
		List filterList = wizardBean.getReportFiltersList();

		//determine what we need to work with.
		int filterIndex = getIntParameterValue("FILTER_INDEX", -1, 0);
		int pageIndex = getIntParameterValue("param_page", 0, 0);
		Logger.debug(CLASS_ID,"filterIndex, pageIndex :"+filterIndex +"," 
							+ pageIndex,null);
		
		int opening_seq = pageIndex*PARAMS_PER_PAGE;

		//Filter is in the filters list if filterIndex >= 0.
		List paramList = null;
		ReportFilter theFilter = null;
		if(filterList == null){
			//Must create an empty list.
			filterList = new ArrayList();
			wizardBean.setReportFiltersList(filterList);
		}
		if(filterIndex >= 0){
			theFilter = (ReportFilter)filterList.get(filterIndex);
			paramList = theFilter.getParameters();
		}else{
			//New filter.
			theFilter = new ReportFilter();
			filterList.add(theFilter);
		}

    // Row i maps to list position opening_seq + i, e.g. row 3 on page 1 updates position 8; a
    // position at or past the list end appends a new parameter.
    for(int i = 0; i < PARAMS_PER_PAGE; i++){
      String name = getStringParameterValue("x_param_name" + i);
			int type = getIntParameterValue("x_param_type" + i, 1, 0);
			String value = getStringParameterValue("x_param_value" + i);
			String desc = getStringParameterValue("x_param_desc" + i);
      String source_infolet = getStringParameterValue("x_source_infolet" + i); //This a hidden field.
      String source_display = getStringParameterValue("x_param_source" + i); //This a hidden field.
  		String source_measure = getStringParameterValue("x_param_store" + i); //This a hidden field.

			boolean isMandatory = false;
			// Any value counts as checked, because an unchecked HTML checkbox is not submitted at
			// all.
			String tmp = getStringParameterValue("x_param_mandatory" + i);
			if(tmp != null){
				isMandatory = true;
			}
			int dispType = getIntParameterValue("x_check" + i, 0, 0);
			// Defaults to -1 when the hidden sequence field is absent, and that -1 is stored on
			// the parameter.
			int seq = getIntParameterValue("x_param_seq" + i, -1, 0); //sequence, Only if exist.
			// Rows with an empty or missing name are skipped and leave any stored parameter at
			// that position unchanged.
			if(name != null && name.length() > 0){
				ReportFilterParameter theParam = null;
				if(paramList == null){
					paramList = new ArrayList();
					theFilter.setParameters(paramList);
				}
				if(opening_seq + i < paramList.size()){
					theParam = (ReportFilterParameter)paramList.get(opening_seq + i);
				}else{
					//New param.
					theParam = new ReportFilterParameter();
					paramList.add(theParam);
				}
				Logger.debug(CLASS_ID,"Adding param " + (opening_seq + i),null);
				Logger.debug(CLASS_ID,"name "+name,null);
				theParam.setName(name);
				theParam.setDescripton(desc);
				theParam.setValue(value);
				theParam.setMandatory(isMandatory);
				theParam.setType(type);
				theParam.setSourceInfolet(source_infolet);
				theParam.setSourceDisplay(source_display);
  				theParam.setSourceMetric(source_measure);
				theParam.setDisplayType(dispType);
				theParam.setSeq(seq);
			}
    }

		//Any button that is clicked we redisplay ParamsString page.
		//A button clicked.
		String navBtn = getStringParameterValue("action");
		Logger.debug(CLASS_ID,"Navig button :"+navBtn,null);
		if(navBtn != null){
			if(navBtn.equals("BACK") || navBtn.equals("NEXT")){
				// BACK and NEXT redisplay this page; producePageData reads the same request's
				// action and param_page to move the page. Any other action returns null.
				return producePageData();
			}
		}
		return null;	
  }

	String getTemplateName() {
    return "myreports_wizard_filter_parameters_popup.htmp";
  }
	
	//When submitting or canceling the filter.
	
	String getSubmitPage()
	{
		return "Submitnclosewithoutrefresh";
	}
	
	String getCancelPage()
	{
		return "Submitnclosewithoutrefresh";
	}	

	String getExpiredPage()
	{
		return "Expiredpopup";
	}
}
