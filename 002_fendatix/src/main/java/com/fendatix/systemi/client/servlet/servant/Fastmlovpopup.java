/*
 * Builds the page data for a popup that lists values from a data source, each row holding one
 * stored value and several display columns. producePageData reads the field's source settings from
 * the PushSession kept under the x_reference session attribute. It gets column names and labels
 * from getDisplayColumns and getDisplayColumnLabels, then reads rows through InfoletRunner or
 * DataLayer.readLOV. The search pattern is pushed into the SQL filter by getSearchClause, or
 * checked per row by patternMatches when InfoletRunner supplies the rows. Rows are paged through a
 * ScrollHelper, capped by the MAX_LOV_ROWS property and checked for repeated stored values before
 * becoming row maps for the push_fast_mlov_popup.htmp template.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.fastform.DataLayer;
import com.fendatix.systemi.client.servlet.fastform.DateElement;
import com.fendatix.systemi.client.servlet.fastform.FormElement;
import com.fendatix.systemi.client.servlet.fastform.PushSession;
import com.fendatix.systemi.server.access.InfoletRunner;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundNumber;
import com.fendatix.workflow.ui.SQLMisc;

import lombok.SneakyThrows;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class Fastmlovpopup extends BaseFormProcessor {
	
   private static final String CLASS_ID = "Fastmlovpopup";

   /**
    * The search_on parameter and its two fixed values; any other value of search_on is read as an
    * index into the display columns.
    */
   private static final String SEARCH_ON ="search_on";
   private static final String ANY_COLUMN ="any_column";
   private static final String ALL_COLUMNS ="all_columns";
   
   public Fastmlovpopup() {
       setPopup(true);
   }
	
   /**
    * Returns the template map. err_alert is set when the form session is missing, when the row cap
    * is passed or when reading fails.
    */
   HashMap producePageData() {
       HashMap pageData = new HashMap();
       Connection dbConn = null;
       ScrollHelper scrollHelper = new ScrollHelper(10, 5);

       String pageAction = getStringParameterValue("pageaction", "", 0);
       String referenceName = getStringParameterValue("x_reference","", 0);

       Logger.debug(CLASS_ID," MLOV Request on form - " + referenceName, null);


       String columnName = getStringParameterValue("x_col_name");
       int formSeq = getIntParameterValue("x_seq", -1, 0);
       int columnSeq = getIntParameterValue("x_col_seq",-1, 0);
       int rowSeq = getIntParameterValue("x_row_seq",-1, 0);
       long processId = getLongParameterValue("x_proc_id",-1L, 0);
       int colType = getIntParameterValue("x_col_type", -1, 0);	
	  String searchPattern = getStringParameterValue("search_name", "", 0);
	  
	  int requiredPage = getIntParameterValue("page", 1, 0);
	  scrollHelper.setPage(requiredPage);
	  	
	  int loopCount = 0;
	  
	  // A missing or non-numeric MAX_LOV_ROWS falls back to 10000, because Integer.parseInt throws
	  // on both null and bad text and the catch resets the value.
	  String maxRows = Controller.getProperties().getProperty("MAX_LOV_ROWS");
	  int maxRowsAllowed = 10000;
	  try
	  {
		 maxRowsAllowed = Integer.parseInt(maxRows);
	  }
	  catch(Exception e)
	  {
		 maxRowsAllowed = 10000;
	  }
	  

       // Request values are copied into the page data first, so they are present even on the early
       // return below.
       pageData.put("x_seq", String.valueOf(formSeq));
       pageData.put("x_col_seq", String.valueOf(columnSeq));	
       pageData.put("x_row_seq", String.valueOf(rowSeq));
       pageData.put("x_proc_id", String.valueOf(processId));
       pageData.put("x_col_type", String.valueOf(colType));
       pageData.put("x_col_name", columnName);
       pageData.put("page", String.valueOf(requiredPage));
       pageData.put("search_name", searchPattern);
	    pageData.put("x_reference", referenceName);
       pageData.put("pageaction", pageAction);		
	    pageData.put("storedlist", getStringParameterValue("storedlist"));
	    pageData.put("displaylist", getStringParameterValue("displaylist"));
	    pageData.put(".mlov_delimiter", getStringParameterValue("mlov_delimiter"));
	    
	 	// getallitems=true hands -1 to the ScrollHelper in place of the requested page, while the
	 	// page key above keeps the requested number.
	 	if("true".equalsIgnoreCase(getStringParameterValue("getallitems", "false", 0)))
	    {
	    	scrollHelper.setPage(-1);
			pageData.put("getallitems", "true");
	    }
	
       // The form's PushSession is looked up in the HTTP session by the x_reference name. Without
       // it no source settings exist, so only the copied values and an alert are returned.
       PushSession session = (PushSession) getSession().getAttribute(referenceName);

       if ( session == null) {
           Logger.error(CLASS_ID, "MLOV request on invalid form-" + referenceName, null);
           pageData.put("err_alert", "Form not found");
           return pageData;
       }

       String displayColumn = null;
       String displayColumnSeqs = null;
       String archiveDir = null;
       String valueColumn = null;
       long storedInput = 0;
       long displayInput = 0;
       int inputType = 0;
       int inputRunOption = 0;
       String filter = null;
       boolean persistentRun = false;


       pageData.put("available_entries", MessageFormat.format(getResource().getString("available_entries"), columnName));


       // x_col_seq and x_seq are 1-based in the request while the PushSession getters take 0-based
       // indexes, so column 1 is index 0. Per-column settings use the column index alone, while
       // the input instance and the filter use both the form and the column index.
       storedInput = session.getInputInfolet(columnSeq-1);
       inputType = session.getInputInfoletType(columnSeq-1);
       inputRunOption = session.getInputInfoletRunMode(columnSeq-1);
       archiveDir = session.getArchive(columnSeq-1);
       valueColumn = session.getStoredColumn(columnSeq-1);
       displayColumn = session.getDisplayColumn(columnSeq-1);
       displayColumnSeqs = session.getDisplayColSeqs(columnSeq-1);
       displayInput = session.getInputInstance(formSeq-1, columnSeq-1);
	    filter = session.getFilterClause(formSeq-1, columnSeq-1);
       Logger.debug(CLASS_ID,"filter retrieved from session: "+filter, null);

	    // Type 1 clears the display input. Type 3 clears the process id, and also clears the
	    // display input when run mode is 2. It then picks the read path from archiveDir:
	    // isNonPersistent selects the InfoletRunner path, and isMSNonPersistent makes the readLOV
	    // call below pass -1 ids and the flag.
	    boolean persistentMetDVP = false;
	    if(inputType == 1)
       {
	       displayInput = -1;
       }
	    else if(inputType == 3)
	    {
	       processId = -1;
	       if(inputRunOption == 2)
		       displayInput = -1;
	       if(FormElement.isNonPersistent(archiveDir))
	         persistentRun = true;
	       if(FormElement.isMSNonPersistent(archiveDir))
			 persistentMetDVP = true;
       }
        
	    // Parallel lists: entry i of valueColumnAll is a row's stored value and entry i of
	    // displayColumnAll is that row's array of display values. Both are appended together, so
	    // they stay equal in length.
	    List valueColumnAll = new ArrayList();
	    List displayColumnAll = new ArrayList();
	
	    String allColumns[] = null;
	    String allDisplayColumns[] = null;
	    int displayIndex = 0;
	    try
	    {
		dbConn = getDefaultConnection(CLASS_ID, false);
	       // Labels and names come from the same metadata filter and the same seq order, so label
	       // i names column i when display seqs are set. Both lookups receive storedInput as the
	       // metric id. SQL errors they rethrow undeclared reach the generic catch below.
	       allDisplayColumns = getDisplayColumnLabels(dbConn, displayColumnSeqs, storedInput, displayColumn);
	       allColumns = getDisplayColumns(dbConn, displayColumnSeqs, storedInput, displayColumn);
		  displayIndex = getDisplayColIndex(allColumns,displayColumn);
		  processSearchOn(pageData, allDisplayColumns);
		  // The select list starts with the stored column and adds each display column; ID with
		  // [NAME, CODE] gives "ID, NAME, CODE". The search clause is appended to the filter here,
		  // and only readLOV receives that filter.
		  String columnsList = valueColumn;
		  if(allColumns != null)
		  {
			for( int colNames = 0;  colNames < allColumns.length; colNames++)
	    		{
	    			columnsList += ", " + allColumns[colNames];
	    		}
	    		filter += getSearchClause(allColumns, displayColumn, searchPattern);
	    	}
	    	Logger.debug(CLASS_ID,"Column names of MLOV :" +	columnsList, null);
	   	ResultSet rs = null;
		// Rows from InfoletRunner are not narrowed by the SQL search clause, which is why the loop
		// checks patternMatches whenever persistentRun is set.
		if(persistentRun)
		{
		   // The userid session attribute must hold an Integer. If it is missing, intValue throws
		   // and the generic catch ends the read.
		   int userId = ((Integer)getSession().getValue("userid")).intValue();
		   Object paramArr[] = session.getParamArr(formSeq - 1, columnSeq - 1);
           if(paramArr == null)
           		paramArr = new String[] {};
		   rs = InfoletRunner.run(dbConn, storedInput, displayInput,
				 			processId, userId, paramArr, 
				 			null, true, Controller.getThis(), 
							null, false, null, persistentRun, true);
		}
		// readLOV runs whenever no runner result exists: for every run that is not on the
		// InfoletRunner path, and when InfoletRunner returns null.
		if(rs == null)
		{
			if(persistentMetDVP)
			{
				processId = -1;
				displayInput = -1;
			}
		   rs = DataLayer.readLOV(dbConn, storedInput, processId, 
						displayInput, columnsList, filter, persistentMetDVP);	
		}
		while(rs.next())
		{
			// A row that fails the pattern is skipped before scrollHelper.next(), so it takes no
			// place in the paging count.
			if(persistentRun && !patternMatches(rs, allColumns, displayColumn, searchPattern))
			continue;
			// Rows before the requested page are skipped but still counted. Once the page is over,
			// the cursor jumps to the last row and next() is called once per row after the current
			// row to the last, so the helper learns the total. rs.last() needs a scrollable
			// ResultSet.
			if(!scrollHelper.next())
			{
			 	// The read ends only after the page has collected rows. While nothing is collected
			 	// the rows lie before the page and continue keeps scanning, so a page past the end
			 	// scans every row. Example: if row 21 is the first after the page and the last row
			 	// is 50, the for loop calls next() for rows 22 to 50, 29 calls.
			 	if(valueColumnAll.size()> 0)
			 	{
			 		// let the scroll helper count the remaining rows
			 		int currentRow = rs.getRow();
			 		// Here the remaining rows are read forward and only matching ones are counted,
			 		// since a jump to the last row cannot tell how many rows match.
			 		if(persistentRun)
			 		{
			 			// only rows matching the pattern count towards the total; this row already counted
			 			while(rs.next())
			 			{
			 				if(patternMatches(rs, allColumns, displayColumn, searchPattern))
			 					scrollHelper.next();
			 			}
			 			break;
			 		}
			 		rs.last();
			 		int lastRow = rs.getRow();
			 		for(int r = currentRow + 1; r <= lastRow; r++)
			 		{
			 			scrollHelper.next();
			 		}
			   		break;
			 	}
			  	continue;
			}
			// loopCount counts only collected rows, and the row that would pass maxRowsAllowed is
			// not added. At most maxRowsAllowed rows are kept, 10000 by default.
			loopCount++;
			if(loopCount > maxRowsAllowed)
			{
				pageData.put("err_alert", MessageFormat.format(getResource().getString("max_lov_rows_error"),
					 new Integer(maxRowsAllowed)));
				break;	
			}
			// Column type 2 is read as a timestamp and formatted by DateElement. Other types are read
			// as strings.
			if(colType == 2)
				valueColumnAll.add(DateElement.getDateString(rs.getTimestamp(valueColumn)));
			else
				valueColumnAll.add(rs.getString(valueColumn));
			
			// Display values are read as strings in allColumns order, the same order as the labels
			// put into columnLabels.
			String[] tempDisplayColumn = new String[allColumns.length];
			
			for(int j = 0; j < allColumns.length; j++)
			{
			   	tempDisplayColumn[j] = rs.getString(allColumns[j]);
			}
			displayColumnAll.add(tempDisplayColumn);
		}

	    	// A non-null stored value appearing twice among the collected rows sets dup_warning,
	    	// naming the x_col_name column.
	    	if(checkForDuplicates(valueColumnAll))
                {
                    pageData.put("dup_warning", MessageFormat.format(getResource().getString("duplicates_warning"),
                        getStringParameterValue("x_col_name")));
                }			
	    	// showcheckall is set to an empty map only when at least one row was collected.
	    	if(valueColumnAll != null && valueColumnAll.size()>0)
                 pageData.put("showcheckall",new HashMap());
		        
	    }
      catch(java.sql.SQLException dbEx)
      {
          Logger.error(CLASS_ID, "MLOV read failed: " + dbEx.getMessage(), null);
          pageData.put("err_alert", "Error reading list values");
      }
	   catch (Exception ex)
	   {
          Logger.error(CLASS_ID, "MLOV read failed: " + ex, null);
          pageData.put("err_alert", "Error reading list values");
      }
	   finally {
          returnConnection(dbConn);
      }
	
	    // Exceptions end the read with an error message. Rows collected until then are still rendered.
	    Logger.debug(CLASS_ID,"stored Values :" +	valueColumnAll, null);
		    
		
    	// Rows are built by walking both parallel lists in step; both have the same length, so
    	// every collected row is used.
    	Iterator valColAllItr = valueColumnAll.iterator();
	    Iterator displayColAllItr = displayColumnAll.iterator();
		    
		List rowArr = new ArrayList();
	    int seq = 0;
	    while(valColAllItr.hasNext() && displayColAllItr.hasNext() )
	    {
		    String valueColumnCurr = (String)valColAllItr.next();
	    	   String[] displayColumnCurr = (String[])displayColAllItr.next();
		    HashMap rowMap = new HashMap();
		    // colspan is two cells per display column plus three, so 2 columns give 7. The header
		    // colspan at the end uses the same formula.
		    rowMap.put("colspan",""+(2 * displayColumnCurr.length + 3));
	   	   rowMap.put("tvalue", valueColumnCurr);
			// ^tname is the value of the column found by getDisplayColIndex, which is index 0 when
			// the display column is not among allColumns.
			rowMap.put("^tname", displayColumnCurr[displayIndex]);	
		    ArrayList colArr = new ArrayList();
		    rowMap.put("columns", colArr);
		    for(int colCounter = 0; colCounter < displayColumnCurr.length; colCounter++)
		    {
				HashMap colMap = new HashMap();
				colMap.put("tname",displayColumnCurr[colCounter]);
			    colArr.add(colMap);
		    }
		    // tseq numbers the rows from 0 within this page.
		    rowMap.put("tseq",""+seq++);
		    
		    triggerRowColor(rowMap);
		    rowArr.add(rowMap);
    	}
	    // Paging data is applied only when rows exist. Otherwise no_rec_loop is set to the page
	    // data map itself.
	    if(rowArr.size() > 0)
	    {
		    scrollHelper.apply(pageData);
	    	pageData.put("loop", rowArr);
	    }
	    else
	    {
		    pageData.put("no_rec_loop", pageData);
	    }
	    ArrayList colLabels = new ArrayList();
	    // The null check covers a failure before the labels were read. The header list then stays
	    // empty and colspan becomes 3.
	    for(int j = 0; allDisplayColumns != null && j < allDisplayColumns.length; j++)
		{
			HashMap tempMap = new HashMap();
			tempMap.put("entry_name", allDisplayColumns[j]);
			Logger.debug(CLASS_ID,"display label["+j+"]="+allDisplayColumns[j], null);
			colLabels.add(tempMap);
    	}
		pageData.put("columnLabels", colLabels);
	    pageData.put("colspan",""+(2 * (allColumns == null ? 0 : allColumns.length) + 3));
	    return pageData;
	}
    
    

	/**
	 * Builds the search-on selector: any_column, all_columns, then one option per label whose
	 * value is its index as text. A null or single-entry label array sets only noSearchOn, and an
	 * empty array gives just the two fixed options. any_column is marked selected only when
	 * search_on is absent; every other option is selected when search_on equals its value.
	 * Example: labels [Name, Code] with search_on=1 give options any, all, 0 and 1, with 1
	 * selected.
	 */
	protected void processSearchOn(HashMap pageData, String[] displayCols){
		if(pageData == null)
			return;
		if(displayCols == null || displayCols.length == 1){
			pageData.put("noSearchOn", new HashMap());
			return;
		}
		String searchOn = getStringParameterValue(SEARCH_ON, null, 0);
		int len = displayCols.length;
		List searchOnEntries = new ArrayList(); 
		
		HashMap searchOnEntry = new HashMap(); 
		searchOnEntry.put("value", ANY_COLUMN);
		searchOnEntry.put("label", getResourceMsg(ANY_COLUMN));
		if(searchOn == null){
			searchOnEntry.put("selected", "selected");
		}
		searchOnEntries.add(searchOnEntry);
		searchOnEntry = new HashMap();
		searchOnEntry.put("value", ALL_COLUMNS);
		searchOnEntry.put("label", getResourceMsg(ALL_COLUMNS));
		if(searchOn != null && searchOn.equals(ALL_COLUMNS)){
			searchOnEntry.put("selected", "selected");
		}
		searchOnEntries.add(searchOnEntry);
		for( int j=0; j<len; j++){
			searchOnEntry = new HashMap();
			searchOnEntry.put("value", String.valueOf(j));
			searchOnEntry.put("label", displayCols[j]);
			if(searchOn!= null && searchOn.equals(String.valueOf(j))){
				searchOnEntry.put("selected", "selected");
			} 
			searchOnEntries.add(searchOnEntry);
		}
		HashMap searchOnMap = new HashMap();
		addLabelNames(searchOnMap);
		searchOnMap.put("options", searchOnEntries);
		pageData.put("searchOn", searchOnMap);
		
	}
    
    /**
     * Returns an AND fragment to append to the filter. The result is empty when the pattern is
     * empty, or when there are several columns and search_on is absent. With no or one column only
     * displayColumn is matched and search_on is ignored. Both sides go through upper, so matching
     * ignores case. Example: columns [A, B], any_column, quoted pattern Q give " AND ( (upper(A)
     * like upper('Q')) OR (upper(B) like upper('Q')) ) ".
     */
    protected String getSearchClause(String[] allColumns, String displayColumn, String searchPattern)
	{
		if(searchPattern == null || searchPattern.length() == 0)
			return "";
		if(allColumns == null || allColumns.length == 1){	//no display columns i.e, no search on field then only show the display column value
			return " AND upper("+displayColumn+") like upper('"+SQLHelper.stringQuote(searchPattern)+"')";
		}
		int length = allColumns.length;
		String searchOn = getStringParameterValue(SEARCH_ON, null, 0);
	    if( searchOn != null){
			StringBuffer filterBuff = new StringBuffer(" AND ( ");
			if(searchOn.equals(ANY_COLUMN)){
				for(int i = 0; i< length; i++){
 					filterBuff.append("(upper("+allColumns[i]+") like upper('"+SQLHelper.stringQuote(searchPattern)+"'))");
 					if(i<length-1) filterBuff.append(" OR ");
				}
			} else if(searchOn.equals(ALL_COLUMNS)){
				for(int i = 0; i< length; i++){
 					filterBuff.append(" (upper("+allColumns[i]+") like upper('"+SQLHelper.stringQuote(searchPattern)+"'))");
 					if(i<length-1) filterBuff.append(" AND ");
				}				
			}else {
				// Any other search_on value is parsed by AroundNumber.parseInt and used as an
				// index into allColumns, the same index processSearchOn gave that option.
				filterBuff.append(" upper("+allColumns[AroundNumber.parseInt(searchOn,0)]+") like upper('"+SQLHelper.stringQuote(searchPattern)+"')");
	 		}
			filterBuff.append(" ) ");
			return filterBuff.toString();
	    }else {
			return "";		
     	}
   	}    
     
    /**
     * The per-row counterpart of getSearchClause for rows read through InfoletRunner, using
     * SQLMisc.patternMatch on string values. An empty pattern accepts the row; any_column needs
     * one matching column, all_columns needs every column, an index checks that column and an
     * absent search_on checks displayColumn. Unlike getSearchClause it gives no special case to a
     * single column.
     */
    protected boolean patternMatches(ResultSet rs, String[] allColumns, String displayColumn, String searchPattern) throws SQLException
	{
		if(searchPattern == null || searchPattern.length() == 0)
			return true;
		int length = allColumns.length;
		String searchOn = getStringParameterValue(SEARCH_ON, null, 0);
	    if( searchOn != null){
			if(searchOn.equals(ANY_COLUMN)){
				for(int i = 0; i< length; i++){
 					if(SQLMisc.patternMatch(rs.getString(allColumns[i]), searchPattern, true)) return true;
				}
				return false;	//none of the columns matched search pattern 
			} else if(searchOn.equals(ALL_COLUMNS)){
				boolean all = true;
				for(int i = 0; i< length; i++){
					if(!SQLMisc.patternMatch(rs.getString(allColumns[i]), searchPattern, true)){
						all = false;
						break;
					}
				}
				return all?true:false;
			}else {
				return SQLMisc.patternMatch(rs.getString(allColumns[AroundNumber.parseInt(searchOn,0)]), searchPattern, true);
			}
 		}else {
			return SQLMisc.patternMatch(rs.getString(displayColumn), searchPattern, true);
		}
    }	
    /**
     * Returns true at the first non-null value already seen earlier in the list, and skips nulls.
     * Example: [a, null, a] gives true, [null, null] gives false, and an empty or null list gives
     * false.
     */
    public boolean checkForDuplicates(List duplicateCheckList){
       if(duplicateCheckList == null || duplicateCheckList.size()==0){
            return false;
       }
       List tempList = new ArrayList();
       String value = new String();
       for(int i=0; i<duplicateCheckList.size(); i++){
            value = (String)duplicateCheckList.get(i);
            if(value!=null){
                 if(tempList.contains(value)){
                     return true;
                 }
                 else{
                     tempList.add(value);
                 }
            }
        }
       return false;
   }
    
   /**
    * Returns the first index whose name equals displayColumn; [NAME, CODE] with CODE gives 1. A
    * null array, a null displayColumn or no match gives 0, which callers cannot tell apart from
    * the first column.
    */
   public static int getDisplayColIndex(String[] allDisplayColumns, String displayColumn){
       if(allDisplayColumns != null){
          for(int i=0; i<allDisplayColumns.length; i++){
               String displayCol = allDisplayColumns[i];
               if(displayCol != null && displayCol.equals(displayColumn)){
                    Logger.debug(CLASS_ID,"display column index: "+i, null);
                    return i;
                   }
           }
       }
       Logger.debug(CLASS_ID,"display column index not found. returning 0", null);
       return 0;
   }

    HashMap validateFormData() {
        return null;
    }

    String getTemplateName() {
        return "push_fast_mlov_popup.htmp";
    }

    String getSubmitPage() {
        return null;
    }

    String getCancelPage() {
        return null;
    }
	
	
	
	@SneakyThrows
	protected static String[] getDisplayColumns(
			final Connection dbConn,
			String displayColumnSeqs,
			long processId, 
			String displayColumn) {
		
		final ArrayList retValues = new ArrayList();
		
		ArrayList seqList = new ArrayList();
		if(displayColumnSeqs == null) {
			retValues.add(displayColumn);
			return (String[]) retValues.toArray(new String[0]);
		}
		// Semicolons count as separators: "3;1" becomes "3,1", and the rewritten string is also
		// the IN list of the query.
		displayColumnSeqs = displayColumnSeqs.replace(';', ',');
		
		StringTokenizer strToken = new StringTokenizer (displayColumnSeqs, ",");
		while (strToken.countTokens() > 0) {
			// A token that fails to parse is left out of seqList without an error.
			try {
				Integer seqInt = Integer.valueOf(strToken.nextToken().trim());
				seqList.add(seqInt);
			}
			catch (Exception e) {
			}
		}
		
		int length = seqList.size();
		// The arrays are sized by the number of parsed seqs, and the handler fills them in the
		// order the database returns the rows.
		final String[] tempName = new String[length];
		final Integer[] tempCol = new Integer [length];
		
		String query =
			"SELECT RESULT_COLUMN_NAME, COLUMN_SEQUENCE " +
			" FROM SI_METRIC_COLUMNS" +
			" WHERE METRIC_ID = " + processId + " AND COLUMN_SEQUENCE IN (" + 
			displayColumnSeqs + ") ";
				
		SQLHelper.executeQuery(dbConn, query, new ResultHandler() {
			public void handle(ResultSet rs) throws SQLException {
				int k=0;
				while(rs.next()) {
					tempName[k] = rs.getString("RESULT_COLUMN_NAME");
					tempCol[k] = new Integer (rs.getInt("COLUMN_SEQUENCE"));
					k++;
				}
			}
		});
				
	    // Reorders by the requested seq list, removing each seq in turn and appending every name
	    // that has it. Example: seqs 3;1;1 with rows (1, A) and (3, C) give [C, A, A]. The
	    // unfilled third slot stays null and the null check skips it. A seq with no metadata row
	    // adds nothing.
	    while(!seqList.isEmpty())
	    {
	       	 int iSeq = ((Integer)seqList.remove(0)).intValue();
		        for(int j = 0; j < length; j++) {
			        if( tempCol[j] != null && iSeq == tempCol[j].intValue()) {
			           	retValues.add(tempName[j]);
	             }
	        }
	    }
	        
	    return (String[]) retValues.toArray(new String[0]);
	}
	
	
	
	
	/**
	 * Does the same lookup as getDisplayColumns but returns USER_COLUMN_NAME labels. With no seqs
	 * it finds the label by RESULT_COLUMN_NAME equal to displayColumn, so the array can hold zero
	 * or several entries, not always one.
	 */
	@SneakyThrows
	protected static String[] getDisplayColumnLabels(
			final Connection dbConn, 
			String displayColumnSeqs, 
			long processId, 
			String displayColumn) {
		
		final ArrayList labelValues = new ArrayList();
		
		final ArrayList seqList = new ArrayList();
		
		String labelQuery = 
				"SELECT USER_COLUMN_NAME, COLUMN_SEQUENCE " +
				"FROM SI_METRIC_COLUMNS WHERE METRIC_ID = " + processId;
		if(displayColumnSeqs == null) {
			SQLHelper.executeQuery(dbConn, 
					labelQuery + " AND RESULT_COLUMN_NAME = '" + displayColumn + "' ",
					new ResultHandler() { 
						public void handle(ResultSet rs) throws SQLException{
							while(rs.next()) {
								labelValues.add(rs.getString("USER_COLUMN_NAME"));
							}
						}
					}
			);
			return (String[]) labelValues.toArray(new String[0]);
		}
		displayColumnSeqs = displayColumnSeqs.replace(';', ',');
		StringTokenizer strToken = new StringTokenizer (displayColumnSeqs, ",");
		while (strToken.countTokens() > 0) {
			try {
				Integer seqInt = Integer.valueOf(strToken.nextToken().trim());
				seqList.add(seqInt);
			}
			catch (Exception e) {
			}
		}
		
		// The query, the parsing and the reorder follow getDisplayColumns step for step, so these
		// labels line up index for index with its names.
		String query = labelQuery + " AND COLUMN_SEQUENCE IN (" + displayColumnSeqs + ") ";
		
		int length = seqList.size();
		final String[] tempName = new String[length];
		final Integer[] tempCol = new Integer [length];
				
		SQLHelper.executeQuery(dbConn, query, new ResultHandler() {
			public void handle(ResultSet rs) throws SQLException {
				int k=0;
				while(rs.next()) {
					tempName[k] = rs.getString("USER_COLUMN_NAME");
					tempCol[k] = new Integer (rs.getInt("COLUMN_SEQUENCE"));
					k++;
				}
			}
		});
				
	    while(!seqList.isEmpty())
	    {
	       	int iSeq = ((Integer)seqList.remove(0)).intValue();
		        for(int j = 0; j < length; j++) {
			        if(tempCol[j] != null && iSeq == tempCol[j].intValue()) {
			           	labelValues.add(tempName[j]);
			        }
	        }
	    }
	        
	    return (String[]) labelValues.toArray(new String[0]);
	}

}
