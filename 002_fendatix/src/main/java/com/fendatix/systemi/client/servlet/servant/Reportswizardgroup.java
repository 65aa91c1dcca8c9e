/*
 * Builds and reads the group-by step of the report wizard. producePageData takes the column and
 * grouping arrays from the wizard bean and fills three lists: the current group columns, the
 * report columns still open for grouping, and one level choice per report column. validateFormData
 * parses each submitted GROUP_COLUMNS value, "sequence,level,sortDirection,groupType", into four
 * parallel arrays, realigns sorting with them, checks the levels, and only then stores the arrays
 * on the bean. Column sequences are 1-based positions into the bean's metric column name and type
 * arrays.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.helper.ReportswizardBean;
import com.fendatix.systemi.client.util.ArrayUtils;

import java.util.HashMap;
import java.util.StringTokenizer;

public class Reportswizardgroup extends Reportswizard
{
	//Constants.
	private static final String VALUE = "value";
	private static final String NAME = "name";
	private static final String CLASS_ID = "Reportswizardgroup";
	/**
	 * Resource keys for the messages placed under ERROR_MSG.
	 */
	private static final String NO_GROUP_COLUMN = "NO_GROUP_COLUMN";
	private static final String LEVEL_SEQUENCE_ERROR = "LEVEL_SEQUENCE_ERROR";

  /**
   *Method responsible for producing the HashMap that contains the data to be displayed on the 1st page
   * The data includes:
   * 1. Column names
   */
  HashMap producePageData()
  {
  	ReportswizardBean wizardBean = getWizardBean();
    HashMap data = new HashMap();
    this.setWizardTabs(wizardBean, data);

  	int[] colSequenceArr = wizardBean.getColumnSeqArr();
    String[] columnNames = wizardBean.getMetricColumnNameArr();
    int[] columnTypes = wizardBean.getMetricColumnTypeArr();

    int[] sortDirectionArr = wizardBean.getColumnSortDirArr(); 
    int[] groupSequenceArr = wizardBean.getGroupBySeqArr();
    int[] groupLevelArr = wizardBean.getGroupByLevelArr();
    int[] groupTypeArr = wizardBean.getGroupTypeArr();

    addGroupColumns(data, columnNames, sortDirectionArr,
                    groupSequenceArr, groupLevelArr, groupTypeArr);
    addReportColumns(data, colSequenceArr, columnNames, columnTypes, groupSequenceArr);
    addGroupLevels(data, colSequenceArr);
    return data;
  }

  /**
   *Method responsible for validating form data
   *and decide the page to go back to.
   */
  HashMap validateFormData()
  {
    getSession();
    ReportswizardBean wizardBean = getWizardBean();
		HashMap errors = new HashMap();
    // Tabs go into the map returned on a failed check, so the redisplayed page still has them.
    this.setWizardTabs(wizardBean, errors);

  	int[] colSequenceArr = wizardBean.getColumnSeqArr();
    String[] columnNames = wizardBean.getMetricColumnNameArr();
    int[] columnTypes = wizardBean.getMetricColumnTypeArr();

    int[] groupSequenceArr = null;
    int[] groupLevelArr = null;
		int[] sortDirectionArr = null;

    int[] groupTypeArr = null;

    //Need to retrieve selected values.
    String[] seqAndGroupNum = getStringParameterValues("GROUP_COLUMNS");
    // The four arrays are sized to the number of selected values, so index i in each describes the
    // same group column.
    if((seqAndGroupNum != null)	&&	(seqAndGroupNum.length > 0)){
      groupSequenceArr = new int[seqAndGroupNum.length];
      groupLevelArr = new int[seqAndGroupNum.length];
			sortDirectionArr = new int[seqAndGroupNum.length];
      groupTypeArr = new int[seqAndGroupNum.length];
      extractSeqAndFuncArrays(seqAndGroupNum, groupSequenceArr, groupLevelArr, sortDirectionArr, groupTypeArr);
    }

		//Must rearrange group and sort columns.
		if(groupSequenceArr != null){
			// Runs before the level check, so the bean's sort settings are realigned even when the
			// page is redisplayed with an error.
			wizardBean.realignSortWithGroup(groupSequenceArr, sortDirectionArr);
		}
		
		//levels must be in sequence.
		if(validateCurrPage(groupLevelArr, errors)){
			// The group arrays reach the bean only after the levels pass.
			wizardBean.setGroupBySeqArr(groupSequenceArr);
			wizardBean.setGroupByLevelArr(groupLevelArr);
			wizardBean.setGroupTypeArr(groupTypeArr);

			//Check which button was clicked.
			String adminClicked = getStringParameterValue("button", "", 0);
			if(isSaveWizard(adminClicked)){
				if(!saveWizardBean(errors, adminClicked)){
					// producePageData returns a new map, so the save error message is carried over
					// by hand; the rebuilt page reflects the group arrays just stored.
					String msg = (String)errors.get("ERROR_MSG");
					errors = producePageData();
					errors.put("ERROR_MSG", msg);
					return errors;
				}
			}
			return null;
		}else{
			//Set it again.
			addGroupColumns(errors, columnNames, sortDirectionArr,
                    groupSequenceArr, groupLevelArr, groupTypeArr);
	    // Redisplay uses the submitted arrays, not the bean; with nothing submitted the group list
	    // is left out and every column not of type 4 is offered.
	    addReportColumns(errors, colSequenceArr, columnNames, columnTypes, groupSequenceArr);
	    addGroupLevels(errors, colSequenceArr);
			return errors;
		}
  }

	private boolean validateCurrPage(int[] groupLevelArr, HashMap errors)
	{
		// A null array means no GROUP_COLUMNS were submitted, so at least one group column is
		// needed to pass.
		if(groupLevelArr != null){
			boolean moveNextOk = ArrayUtils.isNumSequenceAnyOrder(groupLevelArr);
			if(!moveNextOk){
				Logger.error(CLASS_ID, "Group levels are not in sequence." , null);
				errors.put("ERROR_MSG", getResourceMsg(LEVEL_SEQUENCE_ERROR));
				return false;
			}
		}else{
			errors.put("ERROR_MSG", getResourceMsg(NO_GROUP_COLUMN));
			return false;
		}
		return true;
	}

  /*
  * Splits each "sequence,level,sortDirection,groupType" value into the given arrays.
  */
  private static void extractSeqAndFuncArrays(String[] seqAndGroupNumArray, int[] groupSequenceArr, int[] groupLevelArr,
  														int[] sortDirectionArr,int[] groupTypeArr)
  {
    for(int i = 0 ; i < seqAndGroupNumArray.length ; i++){
      String seqAndFunc = seqAndGroupNumArray[i];
			Logger.debug(CLASS_ID,"seqAndFunc :"+seqAndFunc, null);
      StringTokenizer strTokenizer = new StringTokenizer(seqAndFunc,",");
      // Each value holds four comma-separated integers, e.g. "3,1,0,2" gives sequence 3, level 1,
      // sort direction 0 and group type 2; a value with no tokens leaves that slot at 0.
      if(strTokenizer.hasMoreTokens()){
	      String seq = strTokenizer.nextToken();
	      String groupNum = strTokenizer.nextToken();
				String sortDir = strTokenizer.nextToken();
				String groupType = strTokenizer.nextToken();

				groupSequenceArr[i] = Integer.parseInt(seq);
				groupLevelArr[i] = Integer.parseInt(groupNum);
				sortDirectionArr[i] = Integer.parseInt(sortDir);
				groupTypeArr[i] = Integer.parseInt(groupType);
			}
    }
  }

  protected String getWizardCurrentPage() {
    return "Reportswizardgroup";
  }

  protected String getWizardPreviousPage() {
    return "Reportswizardcolumns";
  }

  protected String getWizardNextPage() {
    return "Reportswizardtotals";
  }

	String getTemplateName() {
    return "myreports_wizard_group_template.htmp";
  }


  //////////////////////////////////////////////////////////////////////
  //Private helper functions.
  //////////////////////////////////////////////////////////////////////

	/*
  * Produces the levels list.
  */
  private static void addGroupLevels(HashMap data, int[] colSequenceArr)
  {
  	// One option per report column, valued 1 to n; e.g. four columns give levels 1 to 4, enough
  	// for each column to sit on its own level.
  	HashMap[] levels_arr = new HashMap[colSequenceArr.length];
		for(int i = 0; i < colSequenceArr.length; i++){
 			HashMap per_level_map = new HashMap(1);
 			per_level_map.put(VALUE, String.valueOf(i+1));
 			levels_arr[i] = per_level_map;
 		}
 		data.put("level", levels_arr);			
  }

  /*
  * Produces the Columns list.
  * Columns of type 4 and columns already grouped must not show up.
  */
  private static void addReportColumns(HashMap data, int[] colSequenceArr, String[] columnNames, 
  																int[] columnTypes, int[] groupSequenceArr)
  {
  	if(colSequenceArr != null){
    	HashMap[] colsMap_arr = new HashMap[colSequenceArr.length];
 			for(int i = 0; i < colSequenceArr.length; i++){
 				// Sequences are 1-based, hence the -1; the array keeps one slot per report column,
 				// so excluded or grouped columns leave null slots, e.g. sequences {2,5,1} with 5
 				// grouped leave slot 1 null.
 				if(columnTypes[colSequenceArr[i] - 1] != 4){
	 				boolean aggCol = false;
	 				for(int k = 0; groupSequenceArr != null && k < groupSequenceArr.length; k++){
	 					if(groupSequenceArr[k] == colSequenceArr[i]){
	 						aggCol = true;
	 						break;
	 					}
	 				}
	 				//Skip columns that are already in the group list.
	 				if(aggCol){
	 					continue;
	 				}
 					HashMap per_cols_map = new HashMap();
					per_cols_map.put(NAME, columnNames[colSequenceArr[i] - 1]);
					per_cols_map.put(VALUE, String.valueOf(colSequenceArr[i]));
 					colsMap_arr[i] = per_cols_map;	
 				}
 			}
 			data.put("REPORT_COLUMNS_G", colsMap_arr);
  	}			
  }

  /*
  * Produces the group columns list.
  */
  private static void addGroupColumns(HashMap data, String[] columnNames, int[] sortDirectionArr,
    int[] groupSequenceArr, int[] groupLevelArr, int[] groupTypeArr)
  {
  	if(groupSequenceArr != null){
  		HashMap[] totalsMap_arr = new HashMap[groupSequenceArr.length];
 			for(int i = 0; i < groupSequenceArr.length; i++){
 				HashMap per_totals_map = new HashMap();
				// groupLevelArr, sortDirectionArr and groupTypeArr are read at the same index, so
				// all must be at least as long as groupSequenceArr.
				String tmpColName = columnNames[groupSequenceArr[i] - 1];
				String tmpGroupLevel = String.valueOf(groupLevelArr[i]);
				int tmpSortDir = sortDirectionArr[i];
				int tmpTotalOp = groupTypeArr[i];

				per_totals_map.put(NAME, tmpColName + "(" + tmpGroupLevel + ")");
				// The value is rebuilt in the same four-field form extractSeqAndFuncArrays parses,
				// so a resubmitted list reads back unchanged; the name shows the level in
				// brackets, e.g. level 2 appends "(2)".
				per_totals_map.put(VALUE, groupSequenceArr[i] + "," + tmpGroupLevel + "," + tmpSortDir + "," + tmpTotalOp);
 				totalsMap_arr[i] = per_totals_map;	
 			}
 			data.put("GROUP_COLUMNS", totalsMap_arr);
  	}			
  }
}
