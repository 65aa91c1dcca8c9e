package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.reports.Report;
import com.fendatix.systemi.client.reports.Reportsparameter;
import com.fendatix.systemi.client.reports.Reportsparameterstore;
import com.fendatix.systemi.client.servlet.fastform.DataLayer;
import com.fendatix.systemi.client.util.DateUtils;
import com.fendatix.systemi.interfaces.channel.DisconnectedException;
import com.fendatix.systemi.server.access.InfoletRunner;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundNumber;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Builds the parameter input form for a report and validates the values posted back from it.
 */
public class Reportsgetparampopup  {

  public final static String SOURCE_INSTANCE_ID = "SOURCE_INSTANCE_ID";

  public static void debugOut (String s)
  {
    Logger.debug (CLASS_ID, s, null);
  }

  private static final String CLASS_ID = "Reportsgetparampopup";  
  /**
   * Positions accepted by addValueToList; any value other than ADD_AT_END inserts at the front.
   */
  final static int ADD_AT_BEGINNING = 1;
  final static int ADD_AT_END = 2;
  /**
   * Entry that a lookup list holds in place of values when access to the source data is denied.
   */
  final static String ACCESS_DENIED = "**ACCESS DENIED**";
  public Reportsgetparampopup()
  {
  }

  public static void doProducePageData(HashMap<String,Object> data, Report reportDetails, Reportsstart btl,
  		Connection con) throws Exception
  {
 	// Initialize the submit target
    data.put("NAME_OF_SUBMIT_TARGET", "Reportsstart");
    // Set the popup flag
    data.put("POPUP_STATE", "open");
    
    data.put("REPORT_NAME", reportDetails.getReportName());    
	data.put("METRIC_ID",String.valueOf(reportDetails.getMetricId()));
	data.put("REPORT_LAYOUT",String.valueOf(reportDetails.getReportType()));
	data.put("RECORDS_PER_PAGE",String.valueOf(reportDetails.getRecordsPerPage()));
	Reportsparameterstore paramList = reportDetails.getParams();
    Logger.debug(CLASS_ID,
		     "--doProducePageData-- PARAMS SIZE " + paramList.size(),
		     null);
    // Value lists and access flags must be loaded before loadHashMap, which reads both.
    lookUpParamDefaultsAll(paramList, btl,null,con);
    data.put("loop", loadHashMap(paramList, btl));
  }
  
  static public String getUserId(BaseFormProcessor btl){
	  // A missing session attribute fails with a NullPointerException here.
	  return btl.getSession().getValue("userid").toString();
  }
  static public String getEnterpriseId(BaseFormProcessor btl){
	  return btl.getSession().getValue("enterpriseid").toString();
  }

  public static HashMap[] loadHashMap(ArrayList paramList, BaseFormProcessor btl)
  {
    HashMap [] parameterHM;
    Vector parameterList = new Vector(paramList.size());

    int i = 0;
    
    Reportsparameter param = null;
    int type = 0; /* 1 = TEXT 2 = POPUP 3 NORMAL DROP DOWN */
    
    HashMap paramModelHM = null;
    ArrayList paramDefaultsList = null;
    String prevValue = "";
    
    // Resetting the row colour makes the alternating colours start the same way on every render.
    btl.setDarkRowColor(false); // Initialize for starters.
      
    for (i=0; i<paramList.size(); i++) {
	    param = (Reportsparameter)paramList.get(i); 
    	
	    // Only input parameters get a row, so the array can be shorter than paramList.
	    if(!param.isInParameter())  
	    	continue;
	    
	    Logger.debug(CLASS_ID, "Reportsparameter["+i+"]"+param.toString(), null);

    	paramModelHM = new HashMap();

    	paramDefaultsList = (ArrayList)param.getParamValueOptions();
        Logger.debug(CLASS_ID,	
  		     "param defaults..."+paramDefaultsList,
  		     null);          
    	//paramDefaultsList may be NULL in some cases.
    	if(paramDefaultsList == null) {
    		paramDefaultsList = new ArrayList();
    	}

    	if (param.getParameterValue() == null)
    	    prevValue = "";
    	else
    		prevValue = param.getParameterValue();	
	
	    // PARAMS THAT ARE SHOWN IN INPUT WINDOW.
	    // ------------------------------------------------------------
		paramModelHM.put("paramSel", prevValue);
	
	    paramModelHM.put("PARAMETER_NAME", param.getParameterName());	
	    paramModelHM.put("PARAMETER_DESC", param.getParameterDesc());
	    //JSP currently renders DEFAULT_VALUE as a hidden entity for popupwindow functionality.
	    paramModelHM.put("DEFAULT_VALUE", prevValue);	

	    paramModelHM.put("SOURCE_METRIC_ID", String.valueOf(param.getDataSourceId()));
	    paramModelHM.put("SOURCE_DISPLAY_SEQ", String.valueOf(param.getDisplaySourceSeq()));
	    paramModelHM.put(SOURCE_INSTANCE_ID, String.valueOf(param.getSourceInstanceId()));
	    paramModelHM.put("SEQUENCE_NUMBER", String.valueOf(param.getSequenceNumber()));
	    paramModelHM.put("FILTER_ID", String.valueOf(param.getFilterId()));	    
	    paramModelHM.put("ERR_VALUE", param.getErrValue());	    

	    if (param.isParameterMandatory()) {
	    	paramModelHM.put("MANDATORY", "*");
	    }
	    else {
	    	paramModelHM.put("MANDATORY", "");
	    }	                	                
	    /* Cases Where a Calendar drop down will be displayed */
	    if(param.getParameterType()==2 && param.getDisplaySourceSeq()<=0 
	    		&& param.getDataSourceSeq() <= 0){
	       	HashMap calendarDisplayHashMap = new HashMap();
	    	calendarDisplayHashMap.put("FILTER_ID", String.valueOf(param.getFilterId()));
	    	calendarDisplayHashMap.put("PARAMETER_NAME", param.getParameterName());
  		    paramModelHM.put("CALENDER_DISPLAY", calendarDisplayHashMap);
	    }

    	//Determine the type (1-2-3) i.e. (TEXT-POP-SEL) for default value.	    
    	//Set the default type of the drop down...
	    type = 1;	    
	    boolean tempFlag = false; //access control implemented; set this as true, if access is denied.
	    
	    // Parameters without a data source are always text fields. Only sourced ones take the
	    // configured drop-down kind.
	    if(param.getDataSourceId()>0) {
	    	type = param.getDropDown();
	    }
	    Logger.debug(CLASS_ID,	
	    	   	     "...input field type option (1-2-3 TEXT-POP-SEL)...defaultOption..."+type,
	    	   	     null);	    

		//If data source field is access control implemented, then ensure displayed as TEXT.			
		if ( type != 1 && param.isAccessDenied() ) {
	      	type = 1;
	      	prevValue = "";
	      	tempFlag = true;
	    }
    	
		Logger.debug(CLASS_ID,	
    	   	     "...after access denied check...defaultOption..."+type, null);
		// Determine whether there is only option for the dropdown and option is not to add blank..
		// If so, then define it as TEXT as this enables for
		// optimized use by user to enter the same value and be successful.
		// For EXAMPLE: a popup or dropdown default value of MONEY will not
		// be successful if there are multiple results in the server db for
		// MO%.
		if(type == 3 || type == 2) { //Determine if defaultOption can be a TEXT field.
			StringBuffer sb = new StringBuffer();
			// With one choice the field becomes text holding that value. Otherwise the previous
			// value is moved to the front and a blank is appended so the user can clear the
			// selection.
			if(isOnlyOneChoice(paramDefaultsList,prevValue, sb)) {
				paramModelHM.put("DEFAULT_VALUE",sb.toString());
				prevValue = sb.toString();
				type = 1;
			}
			else {
				//Add the prevValue at the beginning and a blank value at the end.
				addToDefaults (prevValue, "", paramDefaultsList,true);		
			}
		}
		
	    Logger.debug(CLASS_ID,	
	       		     "...after adjustment (1-2-3 TEXT-POP-SEL)...defaultOption..."+type,
	    			     null);	    
	    
	    Logger.debug(CLASS_ID,	
	       		     "param defaults (after adding single and blank)..."+paramDefaultsList.size()+"..."+paramDefaultsList,
	    			     null);

	    //Init for all models to null.
	    paramModelHM.put("DEFAULT_VALUE_SELECTOR", null);
        paramModelHM.put("DEFAULT_VALUE_POPUP", null);
        paramModelHM.put("DEFAULT_VALUE_TEXT", null);

        switch(type){
	        case 1 : {	        
	            	HashMap<String,Object>defaultValueTextHashMap = new HashMap<String,Object>();
	    		    defaultValueTextHashMap.put("DEFAULT_VALUE", prevValue);
	    		    defaultValueTextHashMap.put("ERR_VALUE", paramModelHM.get("ERR_VALUE"));
	    		    if (tempFlag) {
	    		    	Logger.debug(CLASS_ID,	
	    		    		"Acces denied for this parameter",
	    		    		null);
	    		    	// An empty map marks the denied state for the page; only its presence
	    		    	// matters.
	    		    	defaultValueTextHashMap.put("ACCESS_DENIED",new HashMap<String,Object> ());
	    		    }
	    		    paramModelHM.put("DEFAULT_VALUE_TEXT",defaultValueTextHashMap);
	    		    break;
	    		    }
	        case 2 : {
			/* Document Popup */

		    	HashMap<String,String>popupDisplayHashMap = new HashMap<String,String>();
			    popupDisplayHashMap.put("paramSel", prevValue);	
			    popupDisplayHashMap.put("PARAMETER_NAME", param.getParameterName());
			    popupDisplayHashMap.put("PARAMETER_SEQ", String.valueOf(param.getSequenceNumber()));
			    popupDisplayHashMap.put("DEFAULT_VALUE", prevValue);
			    popupDisplayHashMap.put("SOURCE_METRIC_ID", String.valueOf(param.getDataSourceId()));
			    popupDisplayHashMap.put("SOURCE_DISPLAY_SEQ", String.valueOf(param.getDisplaySourceSeq()));
			    popupDisplayHashMap.put(SOURCE_INSTANCE_ID, String.valueOf(param.getSourceInstanceId()));
			    popupDisplayHashMap.put("SOURCE_ARCHIVE_MODE", param.getDataSourceArchiveType()); 
			    popupDisplayHashMap.put("ERR_VALUE", param.getErrValue());	    
			    popupDisplayHashMap.put("FILTER_ID", String.valueOf(param.getFilterId()));
			    //Metric runtype added to refresh the dropdown at request time
			    popupDisplayHashMap.put("METRIC_RUN_MODE", String.valueOf(param.getDataSourceRunType()));
			    paramModelHM.put("DEFAULT_VALUE_POPUP", popupDisplayHashMap);
			    break;
			}
	        case 3 : {
			/* Document Drop Down */
          
				Vector defaultListVec = new Vector();
		      	for (int j = 0; j < paramDefaultsList.size(); j++) {
		      			      	
		    		HashMap<String,Object> defaultListHashMap = new HashMap<String,Object>();
		    		defaultListHashMap.put("DEFAULT_LIST_VALUE", paramDefaultsList.get(j));
		    		// Every entry equal to the previous value is marked SELECTED, and all others
		    		// get "".
		    		if (prevValue.equals(paramDefaultsList.get(j)))
		    			defaultListHashMap.put("SELECTED", "SELECTED");
		    		else 
		    			defaultListHashMap.put("SELECTED", "");	    	      
		    		defaultListVec.add(defaultListHashMap);
		    	}
	
			    HashMap<String,Object>defaultListHM = new HashMap<String,Object>();
			    defaultListHM.put("DEFAULT_LIST", defaultListVec);        	
			    paramModelHM.put("DEFAULT_VALUE_SELECTOR", defaultListHM);      	
		      	
			    break;			    
	        }
	    }//end of switch
				
	    btl.triggerRowColor (paramModelHM);
	    parameterList.add(paramModelHM);
    	} // end of looping for of parameters.
    
    /* Put the loop as data */
    parameterHM = new HashMap[parameterList.size()];
    parameterList.copyInto(parameterHM);
    
    return parameterHM;
      
  } // end of method loadHashMap..

  // Check whether the ACCESS DENIED marker is in the lookup list.
  // This can happen when the metric query blocks data that the user is denied access to;
  // the lookup list then holds the ACCESS DENIED value, which must not be presented as a value.
  public static boolean isAccessDenied(ArrayList paramDefaultsList) {
	  boolean result = false;
	  // Elements are cast to String and must not be null. The marker must match the whole entry
	  // exactly.
	  for(int z=0;z < paramDefaultsList.size();z++) {
		  String val = (String)paramDefaultsList.get(z);
		  if(val.equals(ACCESS_DENIED)) {
			  result = true;
			  break;
		  }
	  }
	  return result;
  }

  //Determine if defaultOption is a TEXT field.
  public static boolean isOnlyOneChoice(ArrayList paramDefaultsList, String prevValue,StringBuffer sb) {
	boolean result = false;  
	// Filter out blanks and just see what is the actual number of choices...
	// THIS functionality is not completely flushed out as yet because we must
	// determine
	// if we want to select any one of a number of blanks...one blank row is
	// always
	// there for all lists
	if(paramDefaultsList.size()==0) {
		//Go directly to text field...predefined list like date will have an empty list.
	  	sb.append(prevValue);
	  	result = true;
	}	
	if(paramDefaultsList.size()==1 && prevValue.length()==0) {
		//Go directly to text field..	  
	  	sb.append((String)paramDefaultsList.get(0));
	  	result = true;
	}
	return result;
  }

  public static void addToDefaults (String prevValue, String defaultValue,
				    ArrayList paramDefaultsList)
  {
	  String d1 = (prevValue==null?"":prevValue);
	  String d2 = (defaultValue==null?"":defaultValue);				    

      if (d1.length() > 0) addValueToList (d1, ADD_AT_BEGINNING, paramDefaultsList );
      // Same ordering as the overload below. The blank is always appended, and it is skipped only
      // when "" is already in the list.
      if (d2.length() > 0) addValueToList (d2, ADD_AT_BEGINNING, paramDefaultsList );      
      //Always add a blank at the end of the list (for non-default drop down fields) so users can 
      //choose an unpopulated option for a dropdown to override the default.
      addValueToList ("", ADD_AT_END, paramDefaultsList );      
  } // end addToDefaults ()

  public static void addToDefaults (String prevValue, String defaultValue,
		    ArrayList paramDefaultsList, boolean addBlank)
{
	  String d1 = (prevValue==null?"":prevValue);
	  String d2 = (defaultValue==null?"":defaultValue);				    

  // Both values go to the front, so when both are non-empty the default ends up before the
  // previous value. For example, prev "P", default "D" and [A] give [D, P, A, ""].
  if (d1.length() > 0) addValueToList (d1, ADD_AT_BEGINNING, paramDefaultsList );
  if (d2.length() > 0) addValueToList (d2, ADD_AT_BEGINNING, paramDefaultsList );      
  //Always add a blank at the end of the list (for non-default drop down fields) so users can 
  //choose an unpopulated option for a dropdown to override the default.  
  if(addBlank)
	  addValueToList ("", ADD_AT_END, paramDefaultsList );      
} // end addToDefaults ()

  public static void addValueToList (String value, int position, ArrayList defaultsList)
  {
    if (defaultsList == null) return;
    boolean found = false;

    // A value already in the list is never added again, so repeated calls keep one copy. The value
    // must not be null, because equals is called on it.
    for (int i=0; i<defaultsList.size(); i++)
    {
      if (value.equals (defaultsList.get(i)))
           found = true;
      if (found) break;
    }

    if (!found)
    {
      if (position == ADD_AT_END)
        defaultsList.add (value);
      else
      {
        defaultsList.add ("");
        // Inserting at the front appends a placeholder, then shifts every element up by one and
        // writes the value at index 0. For example, [A, B] plus X gives [A, B, ""], then [A, A,
        // B], then [X, A, B].
        for (int j=defaultsList.size()-2; j>-1; j--)
        {
          defaultsList.set(j+1,defaultsList.get(j));
        }
        defaultsList.set(0,value);
      }
    }
  } // end addValueToList ()

  public static void doValidateFormData(HashMap<String,Object> data, Report reportDetails, HttpServletRequest request, Reportsstart btl,
		  	Connection con) throws Exception
  {
	    String paramNames[] = null;
	    String paramValues[] = null;
	    String paramTypes[] = null;
	    String paramSourceInstanceIds[] = null;
	    //Will be TRUE if there is an error in the data for any one of the parameters
	    boolean errFlg = false;
	    String errMsg;
	    String colName = "";
	    String filterId[] = null;
	    
	    Enumeration pNames = request.getParameterNames();

	    while (pNames.hasMoreElements())
	  {
	      String pName = pNames.nextElement ().toString ();
	      debugOut ("Param names/size... " + pName + "   " + UnicodeHelper.getStringParameterValue(request, pName));
	  }
	    
	    	    
	    String strarr[] = UnicodeHelper.getStringParameterValues( request, "DEFAULT_VALUE");
	    if(strarr!=null) {
		    	for(int i=0;i<strarr.length;i++) {
			    	debugOut("strarr[i]... "+strarr[i]);
		    	}
	    }else {
	    	debugOut("strarr is NULL.........");		    	    	
	    }
	    

    try
    {
	  int paramsCount = 0;
      data.put("REPORT_NAME", UnicodeHelper.getStringParameterValue(request, "REPORT_NAME"));
      data.put("OUTPUT_WINDOW", UnicodeHelper.getStringParameterValue(request, "OUTPUT_WINDOW"));

      Reportsparameterstore reportsparamlist = reportDetails.getParams();
      
      if(reportsparamlist.size()>0) {
  	        paramNames = UnicodeHelper.getStringParameterValues(request, "PARAMETER_NAME");
  	        paramValues = UnicodeHelper.getStringParameterValues(request, "DEFAULT_VALUE");
  	        paramTypes = UnicodeHelper.getStringParameterValues(request, "PARAMETER_TYPE");
  	        filterId = UnicodeHelper.getStringParameterValues(request, "FILTER_ID");
	        paramSourceInstanceIds = UnicodeHelper.getStringParameterValues(request, SOURCE_INSTANCE_ID);
  
  	        // load the parameter store with the values...
  	        
  	        for(int i=0;i<paramNames.length; i++) {
  	        	
  	        	int feedbackRequest = -1;
	        	try {
	        		// A missing or non-numeric filter id leaves -1 for the lookup by name.
	        		feedbackRequest = Integer.parseInt(filterId[i]);
	        	} 
	        	catch(NumberFormatException nfe)
	        	{
	        		//do nothing
	        	}
  	        	
	            Reportsparameter param = reportsparamlist.getParameterByName(paramNames[i],
	      										    feedbackRequest);	      
  	        	
  	            String clientPrevValue = "";
	         
	            // When fewer values than names were posted, the remaining parameters keep their
	            // earlier values.
	            if (i < paramValues.length) {      		      		      
	      		    if(paramValues[i] != null && paramValues[i].trim().length() > 0 ){
	      		    	clientPrevValue = paramValues[i];
	      		    }else{
	      		    	// A blank entry is stored as "" so the length checks below never see null.
	      		    	paramValues[i] = "";//if it was previously null it should be stored in the param
	      		    }
	      		    param.setParameterValue(clientPrevValue);	            
	            
			          param.setSourceInstanceId(AroundNumber.parseLong(paramSourceInstanceIds[i]));
	              
			          //Determine if the inputValue is one of the archived values...
		              //If so, then ensure the displayed value matches the session archived value.
		              //OTHERWISE THE USER WILL OPT for an archived value that results in a query failure.
			          
		              //1a.  When input DefaultValues came from an archived set.
			          //We assume that paramValues[i] is the archived output data value NOT the 
			          //data source's source data value for that metric's column in server tables.
			          if ( param.getDisplaySourceSeq()> 0 && 
	                    	   param.getDataSourceSeq() > 0 && 
	                    	   paramValues[i].length() > 0 &&
		                        (param.getDisplaySourceSeq() != param.getDataSourceSeq()) )
	  	                    	paramValues[i] = getStoredValue(con, param, btl);
	            }
  	        }
  	        
  	        int[] binParamPos = null;
  	        StringTokenizer strParamToks = null;
  	        for(int i=0;i<paramValues.length; i++) {
  	        	// Detects a date range sent as one value, such as "SEP-01-2010,SEP-30-2010": a '-'
  	        	// at positions 3 and 6 plus a comma. The loop runs over the posted values (the
  	        	// input parameters; the store also holds the output ones). If several values
  	        	// match, the last one found is split.
  	        	if(null != paramValues[i] &&
          			paramValues[i].trim().length() > 6 &&
          			paramValues[i].charAt(3) == '-' &&
          			paramValues[i].charAt(6) == '-' &&
          			paramValues[i].indexOf(",") != -1) {
  	        		Logger.debug(CLASS_ID, "--doValidateFormData--values[i] " + paramValues[i], null);
  	        		binParamPos = new int[1];
  	        		binParamPos[0] = i;
  	        		strParamToks = new StringTokenizer(paramValues[i], ",");
  	        	}
  	        }
  	        
  	        //This is to handle binding when date range parameter and end date is also passed, essentially this will handle multiple parameter condition
  	        //even though it's a single parameter
  	        //example: values=SEP-01-2010,SEP-30-2010, types etc..
  	        if(null != strParamToks){
  		        	// The split value's slot is dropped and one slot is added per token. For
  		        	// example, 3 parameters with index 1 holding two dates gives arrays of 2 + 3 -
  		        	// 1 = 4: [v0, v2, SEP-01-2010, SEP-30-2010].
  		        	String[] newParamValues= new String[strParamToks.countTokens()+paramValues.length-1];
  		        	String[] newParamNames=new String[strParamToks.countTokens()+paramValues.length-1];
  		        	String[] newParamTypes= new String[strParamToks.countTokens()+paramValues.length-1];	        	
  		        	String[] newFeedbackIds= new String[strParamToks.countTokens()+paramValues.length-1];
  		        	
  		         	int k = 0;
  		         	//k is index for newParamValues and i is index for paramValues
  		         	for(int i=0;i<paramValues.length;i++) {
  		         		if (i == binParamPos[0])
  		         			continue;
  		         		
  		         		newParamValues[k] = paramValues[i];
  			        	newParamNames[k] = paramNames[i];
  			        	newParamTypes[k] = paramTypes[i];
  			        	newFeedbackIds[k] = filterId[i];
  		         		
  		         		k++;
  		         	}
  		         	
  		         	// Each token is appended after the remaining values and repeats the split
  		         	// parameter's name, type and filter id. The later checks and
  		         	// makeCompoundParamStr therefore treat it as one more parameter.
  		         	while(strParamToks.hasMoreTokens()){
  		         		newParamValues[k] = strParamToks.nextToken();
  			        	newParamNames[k] = paramNames[binParamPos[0]];
  			        	newParamTypes[k] = paramTypes[binParamPos[0]];
  			        	newFeedbackIds[k] = filterId[binParamPos[0]];
  		         		k++;
  		         	}
  		         	
  		         	paramNames = newParamNames;
  	         		paramValues = newParamValues;
  	         		paramTypes = newParamTypes;
  	         		filterId = newFeedbackIds;
  	         	}

  	        errFlg = checkMandatoryFields(reportsparamlist, paramNames, paramValues, filterId);
  
	        if (errFlg) {//some values are blank
	      	    		errMsg = btl.getResource().getString("PROVIDE_MANDATORY_VALUES");
	      	    		data.put("ERR_MSG", errMsg);
	              } else {
	            		  errFlg = getParamForReq(con, data, reportsparamlist, paramNames, paramValues, paramTypes, filterId, btl);//referesh input screen with err msg,if some error
	      	              if (errFlg) {
		          				// ERR_PARAM_TYPE is always set when getParamForReq returns true,
		          				// so this parse has a value. The message is formatted with the
		          				// parameter name as its first argument.
		          				int parType = Integer.parseInt((String)data.get("ERR_PARAM_TYPE"));
		          				errMsg = ""; 
		          				
		          				if(parType == 2) {
		          					errMsg = btl.getResource().getString("PROVIDE_DATE_VALUES");
		          				}
		          				else if( parType == 3) {
		          					errMsg = btl.getResource().getString("PROVIDE_NUMBER_VALUES");
		          				}
		          				else {
		          					errMsg = btl.getResource().getString("PROVIDE_VALUES");
		          				}
		          		        
		          		        Logger.debug(CLASS_ID, "errMsg/paramName " + errMsg +
		          		             		 "/" + (String)data.get("ERR_PARAM_NAME"), null);			
		    	    			data.put("ERR_MSG", MessageFormat.format(errMsg,(String)data.get("ERR_PARAM_NAME")));
	    	              }
	            		  
	              } 
	            
	            //forward to parameter screen if there is some error.
	            if ( errFlg) {
	         	        data.put("ERR_FLAG", "true");	         	        
	        	        // On error the value lists are looked up again and the rows rebuilt, so
	        	        // the form shows the values just stored on each parameter with their error
	        	        // markers.
	        	        lookUpParamDefaultsAll(reportsparamlist, btl,null,con);
	              	    data.put("loop", loadHashMap(reportsparamlist, btl));
	            } else {
	            	        colName = null;
	         	        // Built from the possibly expanded arrays, so a date range is passed as
	         	        // separate values.
	         	        data.put("PARAMETERS_FOR_REQ", Reportsparameters.makeCompoundParamStr(paramNames, paramValues,  paramTypes, filterId));
	         	        data.put("ERR_FLAG", "false");               	        
	            } 
      }
    }  	    
    catch(Exception e)
    {
    	// Any failure leaves only ERR_MSG set. ERR_FLAG and PARAMETERS_FOR_REQ are not written in
    	// that case.
    	data.put("ERR_MSG", btl.getResourceMsg("ERR_MSG_ERROR"));
      Logger.error(CLASS_ID, "-validateFormData- Exception... ",e);
    }
    Logger.debug(CLASS_ID, "-validateFormData- ______err_msg____... "+data.get("ERR_MSG"), null);    
  }

	private static boolean checkMandatoryFields(Reportsparameterstore reportsparamlist, String[] paramNames, String[] paramValues, String[] filterId) {
		boolean errFlg = false;
		for(int i=0;i<paramNames.length; i++){
			
  	        int feedbackRequest = -1;
        	try {
        		feedbackRequest = Integer.parseInt(filterId[i]);
        	} 
        	catch(NumberFormatException nfe)
        	{
        		//do nothing
        	}
  	        
            Reportsparameter param = reportsparamlist.getParameterByName(paramNames[i],
      										    feedbackRequest);	      
            	
            String paramValue= ""; 
            
            if (i < paramValues.length) {
            	paramValue = paramValues[i];
            }
        
			if (param.isInParameter() && param.isParameterMandatory()) {
		        //paramValue maybe null if Multivalue popup and users want to have blank....		        
		        if (paramValue == null || paramValue.length() == 0) {
		        	errFlg = true;	
		        	param.setErrValue("*");
		        }
		    	else {
		    		param.setErrValue("");
		    	}
			}
		}
		return errFlg;
	}

	public static boolean getParamForReq(Connection con, HashMap data, ArrayList list, String[] paramNames,
			String[] paramValues, String[] paramTypes, String[] filterId, BaseFormProcessor btl)
			throws SQLException, Exception {
		// Validate Secondary Params
		Reportsparameterstore reportsparamlist = (Reportsparameterstore) list;
		boolean errFlg = false;
		String prevValue = "";
		
		try{

		for (int i = 0; i < paramNames.length; i++){
			
			int feedbackId = -1;
			try {
				feedbackId = Integer.parseInt(filterId[i]);
			} catch (NumberFormatException nfe) {
				// do nothing
			}
			Reportsparameter param = reportsparamlist
					.getParameterByName(paramNames[i], feedbackId);
			boolean typeFlg = false;

			if (i < paramValues.length) {
				prevValue = paramValues[i];
			}
			else
				prevValue = "";

			Logger.debug(CLASS_ID, "PARAMETER value:" + prevValue, null);

			if (prevValue == null)
				prevValue = "";		
			

			if (param.isInParameter()) {
						
				
				switch (param.getParameterType()) {
				case 2: {
					// "sysdate" is replaced by the database date in MMM-dd-yyyy before the check,
					// so it is validated and converted like a typed date.
					if (prevValue.equalsIgnoreCase("sysdate")) {
						prevValue = DateUtils
								.formatDate(SQLHelper.getSysdate(con), "MMM-dd-yyyy");
					}

					// A true result from checkdate is treated as an invalid date here. Valid dates
					// are rewritten to "yyyy-MM-dd HH:mm:ss Z", and that form is what goes into
					// paramValues.
					if (prevValue.length() > 0 && DateUtils.checkdate(prevValue)) {
						typeFlg = true;
						Logger.error(CLASS_ID, "Invalid Date for parameter "
								+ paramNames[i], null);
						data.put("ERR_PARAM_NAME", paramNames[i]);
						data.put("ERR_PARAM_TYPE", String.valueOf(2));
						data.put("ERR_FILTER_ID",filterId[i]);
					} else {
						// convert the date into ISO format for the search
						prevValue = DateUtils.convertDateFormat(prevValue, "MMM-dd-yyyy", "yyyy-MM-dd HH:mm:ss Z", btl);
						
					}			
					break;
				}

				case 3: {
					try {
						prevValue = prevValue.trim();
						// A value containing a comma is not parsed, so comma-separated number
						// lists pass. Only single values must be numeric.
						if(prevValue.length() > 0 && 
							prevValue.indexOf(",") == -1) {
							Double.parseDouble(prevValue);
						}
					} catch (NumberFormatException nfe) {
						typeFlg = true;
						Logger.error(CLASS_ID, "Invalid Number for parameter "
								+ paramNames[i], null);
						data.put("ERR_PARAM_NAME", paramNames[i]);
						data.put("ERR_PARAM_TYPE", String.valueOf(3));
						data.put("ERR_FILTER_ID",filterId[i]);
					}				
					break;
				}
				default:{
					break;
				}				
				}

			}
			if(typeFlg){
				errFlg = true;
				param.setErrValue("*");
				// Stops at the first type error, so ERR_PARAM_NAME, ERR_PARAM_TYPE and
				// ERR_FILTER_ID always describe exactly one parameter. Later parameters keep their
				// unconverted values.
				break;
			}
			else{
				param.setErrValue("");	
	            //paramValues[i]may be NULL if blank has been selected from a 
				//drop down. Convert it to "" so later processing succeeds.
				if (i < paramValues.length)
					paramValues[i] = prevValue;
	            if(i < paramValues.length && paramValues[i].length()==0)
	            	paramValues[i] = "";
			}
		}
	} catch(Exception e) {
		Logger.error(CLASS_ID, "Exception while getting parameters", e);
    	throw e;
    	}
		Logger.debug(CLASS_ID, "errFlag.... " + errFlg, null);
		return errFlg;
  }
	
  public static void lookUpParamDefaultsAll( ArrayList paramList, BaseFormProcessor btl, String srchName,  Connection connection) throws Exception
  {

    Reportsparameter param = null;
    Logger.debug(CLASS_ID, "--lookUpParamDefaultsAll-- PARAMS SIZE " + paramList.size(), null);
    // Read once for the whole loop.
    int maxClobSize = Reportsutils.getPropertyMaxClobSize(Controller.getProperties());
    HashMap metricIdInstanceIdMap = new HashMap();
    
    // Check each input param for needs to look up defaults
    for (int i=0; i<paramList.size(); i++) {
      param = (Reportsparameter)paramList.get(i);
      
      if(!param.isInParameter())  
	    	continue;  
      
      if ( param.getDataSourceId() > 0 )
      {
    	  ArrayList paramDefaultsList = new ArrayList();
    	  long instanceId = param.getSourceInstanceId();
    	  // The returned id may come from a new infolet run or the cache, and it is kept on the
    	  // parameter for later stored-value lookups.
    	  instanceId = lookUpParamDefaults(paramDefaultsList, 
			    		  param.getDataSourceId(), 
			    		  param.getDisplaySourceSeq(), 
			    		  instanceId,
			    		  param.isOnRequest(),
			    		  param.getDataSourceArchiveType(),
			    		  btl,
			    		  srchName, connection,param.isPreLoad(), metricIdInstanceIdMap, maxClobSize);
    	  param.setSourceInstanceId(instanceId);
    	  // If we encounter an ACCESS DENIED attempting to get the list of values...
    	  // ...for this DDL or popup or Multivalue popup object, then just show an empty
    	  // list of values for now. Users can type a value in however.
    	  
      	  if (isAccessDenied(paramDefaultsList)) {
      		param.setAccessDenied(true);
	    	} 
      	  else {
        	  param.setParamValueOptions(paramDefaultsList);    		  
    	  }
      }
    }
  }  // end lookUpParamDefaultsAll();

  public static long lookUpParamDefaults( ArrayList paramList, long metricId, 
		  		   int colSeq , long instanceId, BaseFormProcessor btl, String searchString, Connection con, int maxClobSize,
		  		   String srcArchiveMode) {
	  // Looks up the on-request flag itself and always preloads the full list, without the
	  // instance-id cache.
	  boolean onRequest = ReportsSetupDB.isMetricOnRequest(String.valueOf(metricId), con);
	  return lookUpParamDefaults(paramList,  metricId, colSeq , instanceId, onRequest, 
	  		   srcArchiveMode, btl, searchString, con, true, null, maxClobSize);
  } 
  
  public static long lookUpParamDefaults( final ArrayList paramList, final long metricId, 
      final int colSeq, long instanceId, boolean onRequest, 
      final String srcArchiveMode, BaseFormProcessor btl, 
      String searchString, Connection con, boolean preLoad, Map metricIdInstanceIdMap, int maxClobSize) {
	  
    try {
    /* DIMENSION TABLE refers to look up table */

    final StringBuffer resultCol = new StringBuffer();
    final StringBuffer colType = new StringBuffer();
    String dimQuery = null;
    String instanceIdInfo = null;
    ResultSet rs = null;

	dimQuery =   new StringBuffer().append("SELECT RESULT_COLUMN_NAME, COLUMN_TYPE ")
				.append("FROM SI_METRIC_COLUMNS WHERE METRIC_ID = ").append(metricId)
				.append(" AND COLUMN_SEQUENCE=").append(colSeq).toString();

    Logger.debug(CLASS_ID, "...query..." + dimQuery, null);


    SQLHelper.executeQuery(con, dimQuery, new ResultHandler() {
	public void handle(ResultSet rs) throws SQLException {
		if(rs.next()) {
			resultCol.append(rs.getString(1));
			colType.append(rs.getString(2));
		}
	}
    });

    // The map is shared across all parameters in one lookUpParamDefaultsAll call, so a source
    // metric that was already run reuses its instance id. Entries are keyed by the metric id as a
    // string.
    if (metricIdInstanceIdMap != null && metricIdInstanceIdMap.get(String.valueOf(metricId)) != null) {
    	instanceId = Long.parseLong((String) metricIdInstanceIdMap.get(String.valueOf(metricId)));
    	Logger.debug(CLASS_ID, "Infolet "+metricId + " already ran and retrieved "+instanceId + " from cache.", null);
    }
    else if(instanceId < 0 && onRequest==true) {
    	// Only on-request sources without a known instance are run here. View-band mode ("V")
    	// never runs and uses -1. Active mode ("M") runs but is not cached, so only static result
    	// ids are reused.
    	boolean isActive = "M".equals(srcArchiveMode);
	    boolean isViewBand = "V".equals(srcArchiveMode);
    	try {
    		if (!isViewBand) {
    			instanceId = SQLHelper.getInstanceId(con, "SI_METRIC_RESULTS_S.NEXTVAL");
    			// The result set returned by the run is passed on, and its rows are read in place
    			// of querying the view. When it is null, the view query is run instead.
    			rs = runInfolet(con, metricId, Integer.parseInt(getUserId(btl)), new Object[0], instanceId, isActive);
    		}
    		else
    			instanceId = -1;

    		if (metricIdInstanceIdMap != null && 
    			!isActive &&
    			!isViewBand) { // just to be sure ONLY store static result data ids.
    			metricIdInstanceIdMap.put(String.valueOf(metricId), String.valueOf(instanceId));
    		}
    		Logger.debug(CLASS_ID, "INSTANCE_ID :" + instanceId, null);
        }
        catch(Exception e) {//This will happen if the metric was never run and it has a metric param requesting it
        	Logger.error(CLASS_ID,
        				 "Error while attempting to get instance_id...if this ONDEMAND metric has not been run before there will be no instance_id and an error will occur while looking up a list of values for the parameter that uses this metric as an input source", e);
        }
    }
    instanceIdInfo = Reportsparamdefaultpopup.getInstanceIdClause(srcArchiveMode,
			    			metricId, instanceId, 
			    			getMetricRunType(con, metricId));
    lookupListForThisColName(paramList, metricId, resultCol.toString(), colType.toString(), searchString, btl, con,instanceIdInfo,preLoad, maxClobSize, rs); 

    // clean up the list for unused elements.
    for (int i=paramList.size()-1; i>-1; i--)
    {
      if (paramList.get(i) == null) 
			paramList.remove(i);
    }

    return instanceId;
    } catch (Throwable t) {
      // Rethrows any failure unchanged, checked or not, so the method can omit a throws clause.
      throw sneakyThrow(t);
    }

  } 

	public static int getMetricRunType(Connection con, long metricId) {
		return SQLHelper.executeQuery(con, new StringBuffer().append(
				"select metric_run_mode from si_metrics where metric_id=")
				.append(metricId).toString(), 1, 1);
	}
  public static ArrayList lookupListForThisColName( ArrayList paramList, long metricId, String resultCol,
		   String colType, String searchString, BaseFormProcessor btl, Connection con,String instanceIdInfo, boolean preLoad, int maxClobSize
		    , ResultSet originalResultSetFromInfolet) {
    String dimQuery = "SELECT "+resultCol+" FROM SI_"+metricId+"_V" +
          		      " WHERE "+instanceIdInfo;

    boolean hasSearch = searchString != null && searchString.length() > 0;
    if(hasSearch) {
       Logger.debug(CLASS_ID, " Parameter data type is " + colType, null);
       if(Integer.parseInt(colType) == 2) {
    	   //For the search convert the date to the format shown on the screen 'MON-DD-YYYY' and then do like over it to get the elements.
    	   dimQuery = dimQuery + " and upper(TO_CHAR(" + resultCol + ", '"+ "MON-DD-YYYY" + "' ) )" ;	       	    		
       }
       else {
    	   dimQuery = dimQuery + " and upper("+resultCol+")";    		    			      
       }
	  	// The search text is bound, not concatenated, and both sides are upper-cased. Wildcards
	  	// must come with searchString. Date columns are matched against their MON-DD-YYYY text.
	  	dimQuery = dimQuery +" like upper(?)";
    }

    PreparedStatement ps = null;
    try
    {
		ArrayList filterClauses = new ArrayList();
		ArrayList tableNames = new ArrayList();
		String mandatoryFilters = ReportsdetailsDB.getMandatoryFilterExpressions(con,String.valueOf(metricId),
				getUserId(btl),getEnterpriseId(btl),filterClauses,tableNames);
		// Mandatory filter expressions must come before ORDER BY. INSTANCE_REC_NUM ordering keeps
		// the source's row order in the list.
		dimQuery = dimQuery + mandatoryFilters;
		dimQuery = dimQuery + " ORDER BY INSTANCE_REC_NUM ASC";
		Logger.debug(CLASS_ID, "...query..." + dimQuery, null);
    	
		String localColType = new String(colType);

    	SimpleDateFormat dateTime = (SimpleDateFormat)DateUtils.DATE_FORMATTER_USER.clone(); 
    	TimeZone timeZone = btl.getTimeZone();
    	if(timeZone == null) {
    		timeZone = TimeZone.getDefault();
    	}
    	dateTime.setTimeZone(timeZone);
    	// A result set from an infolet run is read as is. The search string and mandatory filters
    	// in dimQuery are then not applied.
    	if(originalResultSetFromInfolet == null){
    		ps = SQLHelper.prepareStatement(con, dimQuery);
    		if(hasSearch) {
    			ps.setString(1, searchString);
    		}
    		originalResultSetFromInfolet = SQLHelper.executeQuery(con, ps);
    	}
       	lookUpResult(paramList, preLoad, maxClobSize, resultCol, localColType,
				dateTime, originalResultSetFromInfolet);
       	
    }
    catch(SQLException se)
    {
      // A SQL failure is logged and returns whatever was collected so far. The finally block still
      // closes the result set, whether it came from the infolet or from this query.
      Logger.error(CLASS_ID, "Error while looking up the list of values for metric " + metricId, se);
      return paramList;
  	} finally {
  		SQLHelper.closeAll(originalResultSetFromInfolet);
  		SQLHelper.closeStatement(ps);
  	}
    return paramList;
  } // end lookupListForThisColName()

	private static void lookUpResult(ArrayList paramList, boolean preLoad,
			int maxClobSize, String resultCol, String localColType,
			SimpleDateFormat dateTime, ResultSet originalResultSetFromInfolet)
			throws SQLException {
		int rowCount = 0;
		while(originalResultSetFromInfolet.next()) {
	    	      String val = null;
	    	      Timestamp ts = null;
	    	      Clob clob=null;
	    	      
	    		// Column type 2 is read as a timestamp and formatted in the user's time zone; a
	    		// null timestamp becomes "". Types 1 and 3 are read as strings, and type 4 as a
	    		// CLOB capped at maxClobSize. Null strings and CLOBs add null, which
	    		// lookUpParamDefaults removes afterwards. Any other type adds nothing but still
	    		// counts as a row.
	    		switch(Integer.parseInt(localColType))
	    		{
	    		case 1:
	    		case 3:
	    			paramList.add ( originalResultSetFromInfolet.getString(resultCol));  
	    			break;	
	    		case 2:
	    			ts = originalResultSetFromInfolet.getTimestamp(resultCol);
	    			if(ts!=null)
	    				paramList.add(dateTime.format(ts));
	    			else
	    				paramList.add("");
	    			break;
	    		case 4:
	    			clob = null;
	    			clob = originalResultSetFromInfolet.getClob(resultCol);
	    			Logger.debug(CLASS_ID, "getting clob" + val, null);	
	    			if (!originalResultSetFromInfolet.wasNull())
	    				val = Reportsutils.putCLOBInString(clob,maxClobSize);
	    			paramList.add(val);
	    		}
                    
	    		rowCount++;	    		
	    		//Break now if the query was made for getting all the data (always in case of pre-load param)
	    		//Else Break if we got 2 rows(Used only in case of ondemand parameter) 
	    		if(!preLoad && rowCount == 2)
	    			break;
	    	}
	}

	public static String getStoredValue(Connection con, Reportsparameter param, BaseFormProcessor btl) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		String displayColumn = "";
		String storedColumn = "";
		StringBuffer storedValues = new StringBuffer();
		long dataSourceId = 0;
		int displayColumnType = 0;
		int storedcolumnType = 0;
		int maxClobSize = Reportsutils.getPropertyMaxClobSize(Controller.getProperties());
		
		try{
			//get details like stored column and display column name from DB.
			dataSourceId = param.getDataSourceId();
			String query = new StringBuffer().append(" SELECT a.result_column_name DISPLAY_COLUMN,b.result_column_name STORED_COLUMN , ")
									.append(" a.column_type , b.column_type ")
									.append(" FROM si_metric_columns a, si_metric_columns b WHERE ") 
									.append(" a.metric_id = ").append(dataSourceId)
									.append(" AND b.metric_id = ").append(dataSourceId)
									.append(" AND a.column_sequence = ").append(param.getDisplaySourceSeq())
									.append(" AND b.column_sequence = ").append(param.getDataSourceSeq()).toString();			
		
			ps = SQLHelper.prepareStatement(con, query);		
			rs = SQLHelper.executeQuery(con, ps);
					
			if(rs.next()){
				displayColumn = rs.getString(1);
				storedColumn = rs.getString(2);
				displayColumnType = rs.getInt(3);
				storedcolumnType = rs.getInt(4);
			}
			
			SQLHelper.closeResultSet(rs);			
			SQLHelper.closeStatement(ps);
				
			
			//Split the parameter value into its individual values (comma separated for Multiselect).
			String parameterValue = param.getParameterValue();
			// Multi-value input is split on commas. The limit of -1 keeps trailing empty values,
			// so "A," yields two placeholders.
			String[] inputValues = param.isMultiValue() ? parameterValue.split(",", -1) : new String[] { parameterValue };
			StringBuffer placeholders = new StringBuffer();
			for (int p = 0; p < inputValues.length; p++) {
				if (p > 0)
					placeholders.append(",");
				placeholders.append("?");
			}
			
			// Date display columns are compared as MON-DD-YYYY text, the same form the user sees
			// and types.
			if(displayColumnType == 2){
				displayColumn = "TO_CHAR("+ displayColumn + ", '" + "MON-DD-YYYY" + "')";
			}
			
			String displayInputRepresentation = "UPPER("+ displayColumn +")" + ( param.isMultiValue()? " IN " : " = ") + "(" + placeholders.toString() + ")";
		 	String instanceIdInfo = Reportsparamdefaultpopup.getInstanceIdClause(
				    param.getDataSourceArchiveType(),
				    			dataSourceId, 
				    			param.getSourceInstanceId(), 
				    			param.getDataSourceRunType());
		 	
			String sql = new StringBuffer().append(" SELECT ").append(storedColumn)
													.append(" FROM ").append("SI_").append(dataSourceId).append("_V")
													.append(" WHERE ").append(instanceIdInfo).append(" AND ")
													.append(displayInputRepresentation)
													.toString();
			
			Logger.debug(CLASS_ID, "Query is : " + sql, null);
			
			SimpleDateFormat dateTime = (SimpleDateFormat)DateUtils.DATE_FORMATTER_USER.clone(); 
	    	TimeZone timeZone = btl.getTimeZone();
	    	if(timeZone == null) {
	    		timeZone = TimeZone.getDefault();
	    	}
	    	dateTime.setTimeZone(timeZone);
			ps = SQLHelper.prepareStatement(con, sql);
			for (int p = 0; p < inputValues.length; p++) {
				// Non-number values are upper-cased to match UPPER(display column). Number columns
				// bind a BigDecimal, and text that does not parse falls back to a string bind.
				if (displayColumnType != 3) {
					//Strings are compared in upper case.
					ps.setString(p + 1, inputValues[p].toUpperCase());
				} else {
					try {
						ps.setBigDecimal(p + 1, new BigDecimal(inputValues[p].trim()));
					} catch (NumberFormatException nfe) {
						ps.setString(p + 1, inputValues[p]);
					}
				}
			}
			rs = SQLHelper.executeQuery(con, ps);
					
			while (rs.next()){
		          String val = null;
		          Timestamp ts = null;
			      Clob clob =null;
					
				switch(storedcolumnType)
				{
					case 1:
					case 3:
						val = rs.getString(1);
						if(rs.wasNull())
						    storedValues.append("");
						else
						    storedValues.append(val);
						break;
					case 2:
						 ts = rs.getTimestamp(1); 
						 if(ts!=null)
							 storedValues.append(dateTime.format(ts));
						 else
							 storedValues.append("");
						break;
						
					case 4:
						clob = rs.getClob(1);
						if(rs.wasNull())
							storedValues.append("");
						else{
							val = Reportsutils.putCLOBInString(clob,maxClobSize);
							storedValues.append(val);
						}							
						break;
					}
				// Each stored value is followed by a comma, and the last comma is cut off below.
				// For example, rows X and Y give "X,Y". A single-value parameter stops after the
				// first row. No rows gives "".
				storedValues.append(",");
				if(!param.isMultiValue())
					break;
			}
			
		} catch(SQLException e){
			Logger.error(CLASS_ID, "Error in executing the query", e);	
			throw sneakyThrow(e);
		}
		
		finally{
			SQLHelper.closeResultSet(rs);			
			SQLHelper.closeStatement(ps);
			}
		
		if(storedValues.length() >0 )
			return storedValues.substring(0,storedValues.length()-1);						
		
		return "";
	}
	
  public static ResultSet runInfolet(Connection con, long metricId, long userId, Object[] parameters, long instanceId, boolean activeMode) throws ReportsrunException{
    try{
    	// Any failure other than a disconnect is logged and returns null, so callers fall back to
    	// querying the view. A disconnect becomes a ReportsrunException.
    	return InfoletRunner.run(con, metricId, instanceId, -1L, (int)userId, parameters, null, true, 
    				Controller.getThis(), null, false, null, activeMode);
    } catch(DisconnectedException de){
      // Disconnects are the only failure raised to the caller.
      throw new ReportsrunException(ReportsrunException.ERROR_SERVER_DOWN);
    } catch(Exception e){
      Logger.error(CLASS_ID, "Error running the Default input infolet "+metricId, e);
    }
    return null;
  }

  // Rethrows any throwable, checked or not, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }

}
