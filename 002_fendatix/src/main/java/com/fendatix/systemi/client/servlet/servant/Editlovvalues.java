/*
 * Lets a user edit one list-of-values entry through a form. producePageData fills a map for the
 * template with the entry's org name, stored and displayed values, date range and its translations
 * in every non-default locale. validateFormData reads the submitted fields back, checks the dates
 * against each other and against the parent list's range, then calls one stored procedure to
 * update the entry and another for each non-empty translation, committing only when all succeed.
 * Locale rows travel between the two methods as indexed request fields (localeid_N, localename_N,
 * locale_dvalue_N) bounded by the locale_count field, and getSubmitPage and getCancelPage both
 * send the user back to the list's detail page.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Editlovvalues extends BaseFormProcessor {
        
        /**
         * Used as the tag for every log call and passed to getDefaultConnection when a connection
         * is taken.
         */
        protected static String CLASS_ID = "Editlovvalues";
        /**
         * Map and request key holding the number of translation rows; validateFormData loops from
         * 0 to this count minus one to read the indexed locale fields back.
         */
        protected static String LOCALE_COUNT = "locale_count";
	protected static String DEFAULT_LOCALE = "default_locale";	
	
        /**
         * Has 16 placeholders, one per entry of lov_values_params and lov_values_paramtypes in the
         * same order; after execute, positions 15 and 16 hold x_error_code and x_error_message.
         */
        private static final String procstring =        
        "call si_multiorg_sv.process_qs_list_of_values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        /**
         * Has 8 placeholders matching locale_values_params in order; positions 7 and 8 are read
         * back as the error code and message.
         */
        private static final String procUpdatelocalestring = 
            "call si_multiorg_sv.update_qs_lov_values_locale(?,?,?,?,?,?,?,?)";
      
      
        // second column: 0 = IN, 2 = INOUT
        private static int[][] lov_values_paramtypes = {          
	 					      {Types.VARCHAR,0},//x_mode
					      {Types.INTEGER,0},//lov_id
					      {Types.INTEGER,2},//lov_value_id
					      {Types.INTEGER,0},//org_id
					      {Types.VARCHAR,0},//lov_svalue
					      {Types.VARCHAR,0},//lov_dvalue
					      {Types.DATE,0},//start_date
					      {Types.DATE,0},//end_date
					      {Types.INTEGER,0},//ent_id  	
					      {Types.INTEGER,0},//updated
					      {Types.INTEGER,0},//created by
					      {Types.VARCHAR,0},//xml
					      {Types.VARCHAR,0},//comments
					      {Types.INTEGER,0},//last_updated_by
					      {Types.INTEGER,2},//x_error_code
					      {Types.VARCHAR,2},//x_error_message
					    };	
	/**
	 * Parameter names paired index by index with lov_values_paramtypes; validateFormData fills
	 * insertData under these keys, so a rename or reorder here must be matched there, in the types
	 * array and in the placeholder count.
	 */
	private static String lov_values_params[] = {   
						"x_mode",  
						"lov_id" ,    
						"lov_value_id" , 
						"org_id" ,    
						"lov_svalue" , 
						"lov_dvalue",    
						"start_date",  
						"end_date" ,    
						"ent_id" , 
						"updated",    
						"created by" , 
						"xml" , 
						"comments",
						 "last_updated_by",
						"x_error_code",
						"x_error_message"
						};
	/**
	 * Names for the locale procedure; locale_id and locale_dvalue come from the rebuilt form rows,
	 * and lov_valueid, lov_id and org_id are added to each row map just before the call.
	 */
	private static String locale_values_params[]={
							"locale_dvalue",
							"lov_valueid",
							"lov_id",
							"updated by",						
							"org_id",
							"locale_id",
							"x_error_code" ,
							"x_error_message",												
						};						
	/**
	 * Kept in the same order as locale_values_params; here locale_dvalue and lov_id are marked
	 * INOUT (2) as well as the two error outputs.
	 */
	private static int[][]locale_values_paramtypes = {
							/*"locale_dvalue" */{Types.VARCHAR,2},
							/*"lov_valueid" */ {Types.INTEGER,0},
							/*"lov_id" */{Types.INTEGER,2},
							/*"updated by" */ {Types.INTEGER,0},
							/*"org_id" */{Types.INTEGER,0},
							/*"locale_id" */{Types.INTEGER,0},
							/*"x_error_code" */{Types.INTEGER,2},
							/*"x_error_message" */{Types.VARCHAR,2},												
							};
	
       public Editlovvalues() {
	  super();
	  setUseWrapper(true);     
	}


      /**
       * Builds the page data for one entry; an absent or empty lov_valueid returns a map holding
       * only erroralert, and any exception during the queries returns the map with erroralert plus
       * whatever had been filled so far.
       */
      HashMap producePageData(){
       HashMap processData=new HashMap();
       Connection connection=null;
       PreparedStatement statement=null;
       ResultSet resultSet = null;
       String orgID = "";
       String lovType = "";
       String query = "";
       DateConverter converter = DateConvFactory.getInstance("DATE_ONLY");
       
  	  // These casts run before the try block, so a session without Integer enterpriseid or userid
  	  // values throws out of the method instead of producing erroralert.
  	  int entID = ((Integer)getSession().getValue("enterpriseid")).intValue();
  	  int userId=((Integer)getSession().getValue("userid")).intValue();      
          
      if ((getStringParameterValue("lov_valueid") == null) || (getStringParameterValue("lov_valueid")).equals("")) {
      		processData.put("erroralert",getResource().getString("error_alert"));
      		return processData;
      }		
      else 
      {  
			
	    orgID = getStringParameterValue("org_id");
            lovType = getStringParameterValue("lov_type");
            String lovValue = getStringParameterValue("lov_valueid");
	    	    
	    // Request values are echoed into the map so the rendered form can carry them on to the
	    // next submit.
	    processData.put("org_id", getStringParameterValue("org_id"));				
	    processData.put("lov_id",getStringParameterValue("lov_id"));	
	    processData.put("lov_name",getStringParameterValue("lov_name"));
	    processData.put(":lov_name",getStringParameterValue("lov_name"));
	    processData.put("lov_valueid",getStringParameterValue("lov_valueid"));
	    processData.put(":search1",getStringParameterValue("search1"));
 	    processData.put(":search2",getStringParameterValue("search2"));  

      	try{
		connection = getDefaultConnection(CLASS_ID, false);
	    
	    //get the org entity name
	    query = "select ORG_ENTITY_NAME  from si_org_entities"+
	    " where enterprise_id="+entID +" and org_entity_id=?";
	    
	    statement = SQLHelper.prepareStatement(connection, query);
	    if(statement!=null)
	    {
		    statement.setString(1, orgID);
		    resultSet = SQLHelper.executeQuery(connection, statement);
		    // If no org row matches, org_name is simply left out of the map.
		    if(resultSet.next())
		    {
		      processData.put("org_name",resultSet.getString("ORG_ENTITY_NAME"));
		    }
            }
            // Each query reuses statement and resultSet, so they are closed before the next one;
            // setting resultSet to null keeps the finally block from closing the same result set
            // twice.
            SQLHelper.closeResultSet(resultSet);
            SQLHelper.closeStatement(statement);
            resultSet = null;
            
            //get locale info of all locales except default locale  for this lov

            statement = SQLHelper.prepareStatement(connection, "SELECT lov.LOCALE_ID,loc.DESCRIPTION,lov.DISPLAYED_VALUE"+
						" FROM MS_QS_LIST_OF_VALUES_TL lov, SI_ENABLED_LOCALES loc"+ 
						" WHERE  loc.locale_id=lov.locale_id"+
						" AND lov_value_id=?"+
						" AND loc.locale_id NOT IN ( SELECT Getdeflocaleid FROM dual) ");
                        
            if(statement!=null)
	    {	    	
	    	// If prepareStatement returns null, neither locales nor locale_count is put into the
	    	// map.
	    	int localeCount=0;
	    	statement.setString(1, lovValue);
	    	resultSet = SQLHelper.executeQuery(connection, statement);	    	
	    	ArrayList empList = new ArrayList();	    	
	    	HashMap getMap;
	    	int empCount=0;
	        while (resultSet.next()) 
	        {        		        			
			getMap = new HashMap();		         	
	        	getMap.put("locale_id", resultSet.getString("LOCALE_ID"));			
	        	getMap.put("locale_name", resultSet.getString("DESCRIPTION"));							
	        	getMap.put("locale_dvalue",resultSet.getString("DISPLAYED_VALUE"));							
	        	// Post-increment makes the first row num "0", the second "1" and so on, the same
	        	// 0-based suffixes validateFormData reads back.
	        	getMap.put("num",empCount+++"");    //Add the counter				
	        	empList.add(getMap);        			        					                    
	        	localeCount++;                               
	        }	       
		processData.put("locales", empList); //To list ArrayList in html
	        // localeCount always equals the number of rows added, so three translations give
	        // locale_count "3".
	        processData.put(LOCALE_COUNT,localeCount+"");	        		        
            }
            SQLHelper.closeResultSet(resultSet);
            SQLHelper.closeStatement(statement);
            resultSet = null;
            
           //get the stored and displayed values and the dates of this lov value
	   statement = SQLHelper.prepareStatement(connection, "SELECT lov.lov_name,lov.lov_type,STORED_VALUE,DISPLAYED_VALUE,lovt.start_date,lovt.end_date"+
						" FROM MS_QS_LOV_NAMES_V LOV,"+ 
                                                 "  MS_QS_LIST_OF_VALUES_T lovt"+
                                                 " WHERE  lov.lov_id=lovt.lov_id"+
                                                 " AND lov_value_id=?");
	    
            if(statement!=null)
	    {	    	
	    	statement.setString(1, lovValue);
	    	resultSet = SQLHelper.executeQuery(connection, statement);
	        if (resultSet.next()) 
	        {        	        		
	        	processData.put("lov_svalue",resultSet.getString("STORED_VALUE"));			
	        	processData.put("default_dvalue",resultSet.getString("DISPLAYED_VALUE"));	
	        	processData.put("lov_type",resultSet.getString("LOV_TYPE"));
	        	processData.put("lov_name",resultSet.getString("LOV_NAME"));				
	        	// The DATE_ONLY converter turns the timestamps into the form's date fields under
	        	// the "start" and "end" prefixes.
	        	processData.put(".start_date",converter.dateToHtml(resultSet.getTimestamp("START_DATE"),"start"));		
			processData.put(".end_date",converter.dateToHtml(resultSet.getTimestamp("END_DATE"),"end"));	        			        			        
	        } 
	                  
            }            
         }

       catch(SQLException sqlExe) 
       {
	 // The catch returns early, but finally still closes the statement and result set and returns
	 // the connection.
	 Logger.error(CLASS_ID,"SQLException:"+sqlExe.getMessage(),null);
         processData.put("erroralert",getResource().getString("error_alert"));
	 return processData;
		}
       catch(Exception e)
       {
       	 Logger.error(CLASS_ID,"exception:"+e.getMessage(),null);
	 processData.put("erroralert",getResource().getString("error_alert"));
	 return processData;
      }
       finally{
 	 SQLHelper.closeResultSet(resultSet); 
         SQLHelper.closeStatement(statement);
	 returnConnection(connection);
          
        }
      }   
	          
      return processData;
  }

  /**
   * Returns null after a successful commit; every other path returns errorData, which holds
   * erroralert and the echoed form values so the form can be shown again.
   */
  HashMap validateFormData(){

    HashMap errorData= new HashMap();
    boolean valError=false;
    DateConverter converter = DateConvFactory.getInstance("DATE_ONLY");    
    Connection connection=null;
    PreparedStatement statement=null;
    ResultSet rs=null;
    CallableStatement cstatement=null,localeStmt=null;
    int i=0;
    boolean localeError = false;
      
  	  int entID1 = ((Integer)getSession().getValue("enterpriseid")).intValue();       
  	  int userId=((Integer)getSession().getValue("userid")).intValue();
      String lovId = getStringParameterValue("lov_id");
      String orgID = getStringParameterValue("org_id");
           
      errorData.put("lov_id",lovId); 
      errorData.put("org_id",orgID);
					

     // lov_valueid is parsed below outside the try block, so a non-numeric value throws
     // NumberFormatException out of the method rather than setting erroralert.
     if ((getStringParameterValue("lov_svalue") == null) || (getStringParameterValue("lov_valueid") == null)) {
      		errorData.put("erroralert",getResource().getString("error_alert"));
      		return errorData;
     } 
     else 
     {  
	   errorData.put("lov_name",getStringParameterValue("lov_name"));
	   errorData.put(":lov_name",getStringParameterValue("lov_name"));
	   int lovValueId = Integer.parseInt(getStringParameterValue("lov_valueid"));
	   errorData.put("lov_valueid",getStringParameterValue("lov_valueid"));
	   String lovSValue = getStringParameterValue("lov_svalue");
	   // An empty stored value is sent as a single space, so "" becomes " "; the displayed value
	   // below is treated the same way.
	   if(lovSValue!=null&&lovSValue.equals(""))
	    	lovSValue =" ";
	    	
	   errorData.put("lov_svalue",lovSValue);
	   String defaultDValue = getStringParameterValue("default_dvalue");
	   if(defaultDValue!=null&&defaultDValue.equals(""))
	    	defaultDValue =" ";
	   errorData.put("default_dvalue",defaultDValue);			
	   errorData.put("lov_type",getStringParameterValue("lov_type"));					 				
	   errorData.put("org_name",getStringParameterValue("org_name"));	 
	   errorData.put(":search1",getStringParameterValue("search1"));
 	   errorData.put(":search2",getStringParameterValue("search2"));
	   
	   //read start date
	   errorData.put("start_DAY",getStringParameterValue("start_DAY"));
	   errorData.put("start_MONTH",getStringParameterValue("start_MONTH"));
           errorData.put("start_YEAR",getStringParameterValue("start_YEAR"));
	   Date start_date = null;
	   converter.dateToHtml(".start_date","start",errorData);
	   // A date counts as absent only when all three fields are empty; if any one is filled, all
	   // three are parsed. A missing parameter here makes equals throw before the try block is
	   // reached.
	   if(getStringParameterValue("start_MONTH").equals("")&& 
	   	getStringParameterValue("start_DAY").equals("")&&
	  	getStringParameterValue("start_YEAR").equals(""))
	  	{		
		  start_date = null;
		  Logger.debug(CLASS_ID,"no start date...", null);
	  	}
	   else
	   {
		  // A null result means the fields do not form a valid date; the flag is set but checking
		  // continues, so every error is collected in one pass.
		  start_date = converter.fieldsToDate("start_DAY","start_MONTH","start_YEAR",req,errorData);
		  if(start_date==null)
		  {
		      errorData.put("erroralert",getResource().getString("error_valid_date"));
		      errorData.put(".start_date_err",getResource().getString("error_star"));
		      valError = true;
		  } 
		  else
		    Logger.debug(CLASS_ID,"start date="+start_date, null);	
	   }      
	   
	   //read end date
	   errorData.put("end_MONTH",getStringParameterValue("end_MONTH"));
	   errorData.put("end_DAY",getStringParameterValue("end_DAY"));
	   errorData.put("end_YEAR",getStringParameterValue("end_YEAR"));
	   converter.dateToHtml(".end_date","end",errorData);
	   Date end_date = null;
	   if(getStringParameterValue("end_MONTH").equals("")&&
	      getStringParameterValue("end_DAY").equals("")&&
	      getStringParameterValue("end_YEAR").equals(""))
	       {	
	       end_date = null;
	       Logger.debug(CLASS_ID,"no ending date...", null);
	       }
	   else
	   {
	        end_date = converter.fieldsToDate("end_DAY","end_MONTH","end_YEAR",req,errorData);
	        if(end_date==null)
	        {
		      errorData.put("erroralert",getResource().getString("error_valid_date"));
		      errorData.put(".end_date_err",getResource().getString("error_star"));
		      valError = true;
		} 
		else
			Logger.debug(CLASS_ID,"end date="+end_date, null);	
	   }
	   
	  
	    errorData.put("start_date",start_date);
	    errorData.put( "end_date",end_date);     	
	    
           // For example, a start of 10 March with an end of 1 March is rejected and both date
           // fields are starred.
           if(start_date!=null&&end_date!=null&&
           	(start_date.compareTo(end_date))>0) 
	      {			       	
	           errorData.put("erroralert",getResource().getString("error_date_mismatch"));
		   errorData.put(".end_date_err",getResource().getString("error_star"));
		   errorData.put(".start_date_err",getResource().getString("error_star")); 	        
	           valError = true;
	      }
              //end date must be null if start date is null
              if(start_date==null&&end_date!=null)  {
           		errorData.put("erroralert",getResource().getString("error_date_mismatch"));
		   	errorData.put(".end_date_err",getResource().getString("error_star"));
		   	errorData.put(".start_date_err",getResource().getString("error_star"));        		               
           		valError = true;
              }
              
              try
              {
		//get connection
		connection = getDefaultConnection(CLASS_ID, false);
							 
         	//read other locale fields set by the user              
        	ArrayList empList = new ArrayList();
        	// The locale rows are rebuilt before any check can fail, so the form shows the entered
        	// translations again even on a validation error. A non-numeric count ends up in the
        	// generic catch.
        	if(getStringParameterValue(LOCALE_COUNT)!=null)
        	{
        		errorData.put(LOCALE_COUNT,getStringParameterValue(LOCALE_COUNT));
	        	for(int locRes=0;locRes<Integer.parseInt(getStringParameterValue(LOCALE_COUNT));locRes++) {							
				String locId=getStringParameterValue("localeid_"+locRes);													
				String locName=getStringParameterValue("localename_"+locRes);;	
										
				String locValue=getStringParameterValue("locale_dvalue_"+locRes);								
				HashMap getValuesMap = new HashMap();
	        		getValuesMap.put("locale_id",locId);
	        		getValuesMap.put("locale_name",locName);	        				       		
	       			getValuesMap.put("locale_dvalue",locValue);
		        	getValuesMap.put("num",locRes+"");    //Add the counter
		        	empList.add(getValuesMap);
									
	        	}//loop ends
	        	errorData.put("locales", empList);		        			        					                			        
	    }                 	  
	    
	    //check the dates against the start and end dates of the lov
	    if (start_date != null || end_date!= null)
             {	
		      			        
			  // checking start and end dates
			   	String query="select start_date,end_date from MS_QS_LOV_NAMES_V where lov_id=? and enterprise_id="+entID1;

			   	statement = SQLHelper.prepareStatement(connection, 
			   	query);
					if(statement!=null) {
					  statement.setString(1, lovId);
					  rs = SQLHelper.executeQuery(connection, statement);
					  if(rs.next()) {
						   if(rs.getTimestamp(1) != null)  {
							java.util.Date lovstartdate = rs.getTimestamp(1);
							// before and after are strict, so a date equal to the list's own
							// boundary is accepted.
							if( start_date != null && start_date.before(lovstartdate) ) {
									    errorData.put("erroralert",getResource().getString("error_lov_startdate_mismatch"));
									    valError = true;
							     }
						    }
						    if(rs.getTimestamp(2) != null)  {
							java.util.Date lovenddate = rs.getTimestamp(2);
							if(end_date != null && end_date.after(lovenddate) ) {
									    errorData.put("erroralert",getResource().getString("error_lov_enddate_mismatch"));
									    valError = true;
							     }
						    }
						   					   
					   }
					}
			    
		  }
      
                // Nothing is written unless every check passed; on a validation error the method
                // returns errorData without calling any procedure.
                if (!valError) 
		{
		  // Now if everything is honky dory start processing
		  HashMap insertData=new HashMap();
		  // Keys match lov_values_params; the names this map leaves out are not set here.
		  insertData.put("x_mode","UPDATE");
		  insertData.put("last_updated_by",userId+"");
		  insertData.put("ent_id",entID1+""); 
	          insertData.put("org_id", orgID);	           				
	          insertData.put("lov_id",lovId);	  
	          insertData.put("lov_value_id", String.valueOf(lovValueId));  
		  insertData.put("lov_svalue", lovSValue);
		  insertData.put("lov_dvalue", defaultDValue);            				
		  insertData.put("start_date", start_date);		 
		  insertData.put("end_date", end_date);
		  //editLovValue details
		    cstatement = SQLHelper.prepareCallableStatement(connection, lov_values_params, lov_values_paramtypes, procstring, insertData, false);
		    cstatement.execute();
			
		    // Positions 15 and 16 are the INOUT error code and message in lov_values_paramtypes.
		    int errorCode = cstatement.getInt(15);
		    String errorMessage  = cstatement.getString(16);
		    Logger.debug(CLASS_ID,"LOV VALUE ERROR CODE ====" + errorCode, null);
		        // A code of 0 is success; any other code skips the locale updates and returns the
		        // procedure's message as the alert.
		        if(errorCode==0)
		        {	                                
		            //EDITING  LOCALE for LOV VALUE
		            for(i=0;i<empList.size();i+=1) {
		          		Logger.debug(CLASS_ID, "inside update part", null);			           
		           	HashMap insertDataLocale =new HashMap();
		            	// The map is taken from empList, which is also stored in errorData, so the
		            	// keys added below also show up in the rows returned with errors.
		            	insertDataLocale = (HashMap)empList.get(i);
		          	
		          		// Empty translations are skipped and left unchanged; a null locale_dvalue
		          		// would throw here and lead to the generic error_alert.
		          		if(!insertDataLocale.get("locale_dvalue").equals("")) {
							insertDataLocale.put("lov_valueid",lovValueId+"");
							insertDataLocale.put("lov_id", lovId);
				            insertDataLocale.put("org_id", orgID);
							// The previous locale statement is closed before the variable is
							// reassigned, so finally only has to close the last one.
							SQLHelper.closeStatement(localeStmt);
							localeStmt = SQLHelper.prepareCallableStatement(connection,locale_values_params, locale_values_paramtypes,procUpdatelocalestring, insertDataLocale, false);
							localeStmt.execute();
						/* check the error code returned for this locale */
							int localeErrorCode = localeStmt.getInt(7);
							// A failing locale does not stop the loop; later locales are still
							// sent, and the last failure's message becomes the alert.
							if(localeErrorCode!=0) {
							localeError = true;
							String localeErrorMsg  = localeStmt.getString(8);	
							errorData.put("erroralert",localeErrorMsg);
							}
							localeStmt.clearParameters();
		       
					}		
		              }//end of for
                        }
		        else {
		         errorData.put("erroralert",errorMessage);
		         localeError = true;
		        }
        
		// The rollback discards the main value update as well as any locale updates made on this
		// connection, so a partial edit is not kept.
		if(localeError) {
		
		   Logger.debug(CLASS_ID,"insert failed ERROR CODE"+errorCode+ " ERROR MESSAGE =="+errorMessage, null);
		    connection.rollback();
		    return errorData; 
		}
		//editing LOCALE for LOV VALUE completed
		connection.commit();
		// A null return signals success; every error path returns a non-null map.
		errorData = null; //No need to pass anything
            }
	  }
      
         catch(SQLException sqlExe) 
         {
		 // Both catches return errorData with the generic alert after the finally block has
		 // released the statements and the connection.
		 Logger.error(CLASS_ID,"SQLException:"+sqlExe.getMessage(),null);
		 errorData.put("erroralert",getResource().getString("error_alert"));
		 return errorData;
	  }
         catch(Exception e)
         {
		 Logger.error(CLASS_ID,"exception:"+e.getMessage(),null);
		  errorData.put("erroralert",getResource().getString("error_alert"));
		  return errorData;
         }
         finally{
		 // All four statements and the result set share one finally, so resources are released on
		 // success, error and early return alike.
		 SQLHelper.closeResultSet(rs); 
		 SQLHelper.closeStatement(statement);
		 SQLHelper.closeStatement(cstatement);
		 SQLHelper.closeStatement(localeStmt);
	 	 returnConnection(connection);
          
        }
     }      
    return errorData;
}
  String getTemplateName(){
    return "lov_edit_lovvalues_template.htmp";
  }
  /**
   * Parameters that are absent become empty strings, so the URL always carries all four keys plus
   * init=Y.
   */
  String getSubmitPage(){
    String lovId="";
    String orgID="";
    String search1="";
    String search2="";
    if(getStringParameterValue("org_id")!=null)
    orgID=getStringParameterValue("org_id");
    if(getStringParameterValue("lov_id")!=null)
    lovId = getStringParameterValue("lov_id");
    if(getStringParameterValue("search1")!=null)
     search1 = getStringParameterValue("search1");
    if(getStringParameterValue("search2")!=null)
     search2 = getStringParameterValue("search2");
    return "Managelovdetails?lov_id="+lovId+"&init=Y&org_id="+orgID+"&search1="+search1+"&search2="+search2;
  }
  /**
   * Cancel and submit both lead to the same detail page.
   */
  String getCancelPage(){
    return getSubmitPage();
  }
                    
/**
 * Returns the same allowed list as Appsetup, so this page accepts exactly the entries accepted
 * there.
 */
protected Object[] getAllowences() {
		
		return Appsetup.ALLOWED_RESPS ;
	    }


}
