package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.helper.ReportFilter;
import com.fendatix.systemi.client.servlet.helper.ReportswizardBean;
import com.fendatix.systemi.client.util.ArrayUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Filters tab of the report wizard, between the headers and color pages.
 */
public class Reportswizardfilters extends Reportswizard
{
	//Constants.
	private static final String CLASS_ID = "Reportswizardfilters";
	static final String ERROR_BLANK = "ERROR_BLANK";

  /**
   *Method responsible for producing the HashMap that contains the data to be displayed on the 1st page
   * The data includes:
   * 1. Report filters
	 * 2. Infolet filters
	 * 3. Mandatory filters
   */
  HashMap producePageData()
  {
  	ReportswizardBean wizardBean = getWizardBean();
    HashMap data = new HashMap();
    this.setWizardTabs(wizardBean, data);
		
		Logger.debug(CLASS_ID, "",null);
    addReportFilters(data, wizardBean.getReportFiltersList());
    addInfoletFilters(data, wizardBean.getInfoletFiltersList());
    addMandatoryFilters(data, wizardBean.getMandatoryFiltersList());
    data.put("x_metric_id", String.valueOf(wizardBean.getMetricId()));

    return data;
  }

  /**
   * Validate the data in the page.
   */
  HashMap validateFormData()
  {
  	ReportswizardBean wizardBean = getWizardBean();

  	//Check which button was clicked.
		String adminClicked = getStringParameterValue("button", "", 0);
		
		List filtersList = wizardBean.getReportFiltersList();
		int[] deleteFiltersValues = getIntParameterValues("reportFilter", -1);
		if(deleteFiltersValues != null){
			//Delete from the highest index down so removals don't shift the remaining indexes.
			Arrays.sort(deleteFiltersValues);
			for(int delIndex = deleteFiltersValues.length - 1; delIndex >= 0; delIndex--){
				deleteFilter(deleteFiltersValues[delIndex], filtersList); 	
			}
		}
  	
  	//Update the active state of the infolet filters.
		int[] activeInfoletFilters =  getIntParameterValues("infoletFilter", -1);
		// Unchecked boxes are not posted, so every infolet filter whose index is missing from the
		// array is marked deleted. Checking it again on a later post restores it.
		updateInfoletFilters(activeInfoletFilters,wizardBean.getInfoletFiltersList());
		
		HashMap errors = new HashMap();
		boolean dataValidationOkay = validateCurrPage(errors);
  	if(dataValidationOkay){
  		//nothing here.		
  	}
  	//Determine the page to go to here.
  	if(adminClicked.equals("DELETE_FILTERS")){
  		// Deleting only redisplays the page; nothing is saved.
  		return producePageData();
  	}
  	if(isSaveWizard(adminClicked)){
			if(!saveWizardBean(errors, adminClicked)){
				// On a failed save only the message is kept. It goes onto freshly built page data
				// so the page shows again with the error.
				String msg = (String)errors.get("ERROR_MSG");
				errors = producePageData();
				errors.put("ERROR_MSG", msg);
				return errors;
			}
		}
  	return null;
  }

  protected String getWizardCurrentPage() {
    return "Reportswizardfilters";
  }

  protected String getWizardPreviousPage() {
    return "Reportswizardheaders";
  }

  protected String getWizardNextPage() {
    return "Reportswizardcolor";
  }

	String getTemplateName() {
    return "myreports_wizard_filters_template.htmp";
  }

	//////////////////////////////////////////////////////////////////////
  //Private helper functions.
  //////////////////////////////////////////////////////////////////////

  /*
  * Produces the mandatory filters list.
  */
  private static void addMandatoryFilters(HashMap data, List mandatoryFiltersList)
  {
  	if(mandatoryFiltersList != null){
    	HashMap[] filters_arr = new HashMap[mandatoryFiltersList.size()];
			for(int i = 0; i < mandatoryFiltersList.size(); i++){
				ReportFilter currFilter = (ReportFilter)mandatoryFiltersList.get(i);
				HashMap filterMap = new HashMap();
				filterMap.put("filter_id",String.valueOf(currFilter.getId()));
				filterMap.put("filter_name",currFilter.getName());
		    filterMap.put("expression", currFilter.getExpression());
		    filterMap.put("filter_index", String.valueOf(i));
		    
		    // Mandatory filters show unchecked exactly when they are flagged deleted.
		    if(!currFilter.isDeleted()){
		    	filterMap.put("filter_checked", "checked");
		    }
				
				filters_arr[i] = filterMap;
			}
			data.put("mandatory_filters_list", filters_arr);
  	}  	
  }

  /*
  * Produces the Infolet filters list.
  */
  private static void addInfoletFilters(HashMap data, List infoletFiltersList)
  {
  	if(infoletFiltersList != null){
    	HashMap[] filters_arr = new HashMap[infoletFiltersList.size()];
   		for(int i = 0; i < infoletFiltersList.size(); i++){
   			ReportFilter currFilter = (ReportFilter)infoletFiltersList.get(i);
   			HashMap filterMap = new HashMap();
   			filterMap.put("filter_id",String.valueOf(currFilter.getId()));
   			filterMap.put("filter_name",currFilter.getName());
		    filterMap.put("expression", currFilter.getExpression());
		    filterMap.put("filter_index", String.valueOf(i));
		    
		    if(!currFilter.isDeleted()){
		    	filterMap.put("filter_checked", "checked");
		    }
   			
   			filters_arr[i] = filterMap;
   		}
   		data.put("infolet_filters_list", filters_arr);
  	}  	
  }

  /*
  * Produces the Report filters for the report that are not deleted.
  */
  private static void addReportFilters(HashMap data, List reportFiltersList)
  {
  	if(reportFiltersList != null){
    	// The array matches the full list size; a deleted filter leaves a null slot so the others
    	// keep their positions.
    	HashMap[] filters_arr = new HashMap[reportFiltersList.size()];
   		for(int i = 0; i < reportFiltersList.size(); i++){
   			ReportFilter currFilter = (ReportFilter)reportFiltersList.get(i);
   			if(!currFilter.isDeleted()){
	   			HashMap filterMap = new HashMap();
	   			filterMap.put("filter_id",String.valueOf(currFilter.getId()));
	   			filterMap.put("filter_name",currFilter.getName());
			    filterMap.put("expression", currFilter.getExpression());
			    // filter_index is the position in the full list, deleted filters included, so
			    // indexes posted back as reportFilter map straight onto filtersList.
			    filterMap.put("filter_index", String.valueOf(i));
					filters_arr[i] = filterMap;
   			}
   		}
   		data.put("report_filters_list", filters_arr);
  	}  	
  }

	/*
	Deletes a new filter from the filter list.
	If it is an old filter it is marked for deletion.
	*/
	private static void deleteFilter(int index, List filterList)
	{
		ReportFilter theFilter = (ReportFilter)filterList.get(index);
		if(theFilter != null){
			// A negative id marks a filter that was never saved, and it is removed outright. A
			// saved filter stays in place, flagged deleted.
			if(theFilter.getId() < 0){ //A new filter.
				// Removal shifts later entries down by one, which is why callers must delete from
				// the highest index.
				filterList.remove(index);
			}else{
				theFilter.setDeleted(true);
			}
		}
	}

	/*
	Marks the filters whose indexes are in activeInfoletFilters active, all other filters deleted.
	*/
	private static void updateInfoletFilters(int[] activeInfoletFilters, List infoletFiltersList)
	{
		if(infoletFiltersList != null){
			for(int  i = infoletFiltersList.size() - 1; i >= 0 ; i--){
				ReportFilter theFilter = (ReportFilter)infoletFiltersList.get(i);
				if(ArrayUtils.indexOf(activeInfoletFilters, i) >= 0){
					theFilter.setDeleted(false);
				}else{
					theFilter.setDeleted(true);
				}
			}
		}
	}
	
}
