/*
 * Builds and processes the form that adds an application to an enterprise, on top of
 * BaseFormProcessor. producePageData prepares the first display: it looks up the enterprise id by
 * name, sets up archive-interval fields, and lists database type/version pairs and vendor
 * application types as selectable entries. It also pre-fills the start date from a database
 * procedure. validateFormData rebuilds the same lists from the posted values, counts empty
 * required fields in the shared emptyFieldCount and checks the start and end dates. Only when
 * everything passes does it call submitData, which binds the form to
 * SI_APP_SV.PROCESS_ENT_APPLICATION and commits or rolls back by the procedure's error code. The
 * connection, statements and result sets are instance fields, so each form method opens the
 * connection first and hands it back through returnConnection on its normal exits.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.StringFormat;
import com.fendatix.util.HttpUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

public class Createapplications extends BaseFormProcessor {

  public Createapplications() { super(); setUseWrapper(true); }
  
  
  /**
   * Lists only the manage-companies responsibility; the array is handed back through
   * getAllowences.
   */
  static final Object [] ALLOWED_RESPS = new Object[] {
      ResponsibilitiesHelper.MANAGE_COMPANIES};
  
  protected Object[] getAllowences() { return ALLOWED_RESPS; }

  protected String getTextResourceName() { return "Editapplications"; }

	HashMap producePageData() {

		// Empty defaults mean no database type/version is marked Selected on first display, and
		// loadApptype marks the NONE entry.
		String Db_Type = "", Db_Version = "", Apptype = "";

		HashMap page_data = getSessionData();
		page_data.put("helppage", "Creating_New_Applications.htm");
		// A missing or unreadable ENTERPRISENAME is ignored, so entName keeps its earlier value
		// (empty on a fresh instance) and the page still renders.
		try {
			entName = getStringParameterValue("ENTERPRISENAME");
			page_data.put("ENTERPRISENAME", entName);
		} catch (Exception e) {
		}

		page_data.put("SYS_MNG", "_on");

		// If no connection can be had, the exception object itself becomes ErrorMsg and the page
		// returns without any lists; connection stays null, so nothing is handed back.
		try {
			connection = getDefaultConnection(CLASS_ID, false);
		} catch (SQLException s) {
			connection = null;
			page_data.put("ErrorMsg", s);
			return page_data;
		}
		String enterprise_id = "";

		ResultSet rset = null;
		PreparedStatement stmt = null;

		Logger.debug(CLASS_ID, "enterprise name... " + entName, null);

		String enterprisequery = "Select enterprise_id from si_ent where "
				+ "enterprise_name=?";

		try {
			stmt = connection.prepareStatement(enterprisequery);
			stmt.setString(1, entName);
			rset = stmt.executeQuery();
			// Keeps the id of the last matching row; with no match or an SQL error enterprise_id
			// stays empty, and that empty id is what ArchiveInterval receives.
			while (rset.next()) {
				enterprise_id = rset.getString("enterprise_id");
			}
			// Closing here and again in finally does no harm, because closing an already closed
			// JDBC ResultSet or Statement has no effect.
			rset.close();
			stmt.close();
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL error", e);
		} finally {
			try {
				if (rset != null)
					rset.close();
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
				Logger.error(CLASS_ID, "SQL error", e);
			}
		}


		// ******************* Archiving changes ***************
		ArchiveInterval intervalObj =new ArchiveInterval();
		// ArchiveInterval gets the open connection, the request and page_data, so it must run
		// before returnConnection.
		intervalObj.prepareArchiveInterval(true,true,"0","Application",enterprise_id,connection,req,page_data);

		// Both lookups run on the shared connection; a null application-type result set is
		// tolerated below, while loadDBType is handed dbtypeset as is.
		dbtypes = SQLHelper.prepareStatement(connection, DBTYPES);
		dbtypeset = SQLHelper.executeQuery(connection, dbtypes);

		apptypestmt = SQLHelper.prepareStatement(connection, APPTYPE);
		apptypers = SQLHelper.executeQuery(connection, apptypestmt);

		page_data = loadDBType(dbtypeset, page_data, Db_Type, Db_Version);
		if (apptypers != null)
			page_data = loadApptype(apptypers, page_data, Apptype, true);
		// Runs after the lists because it still needs the connection, which goes back only after
		// all statements are closed.
		page_data = setStartDateAndTime(page_data);

		SQLHelper.closeResultSet(dbtypeset);
		SQLHelper.closeStatement(dbtypes);
		SQLHelper.closeResultSet(dbversionset);
		SQLHelper.closeStatement(dbversion);
		SQLHelper.closeResultSet(apptypers);
		SQLHelper.closeStatement(apptypestmt);
		SQLHelper.closeResultSet(systimeSet);
		SQLHelper.closeStatement(systime);
		returnConnection(connection);

		return page_data;
		

	}

    HashMap validateFormData() {
    	
    	HashMap page_data = getSessionData();

    	// Reset on each submission because validateEmptyFields, validateEmptyDateFields and the
    	// connection check below all add to this shared counter.
    	emptyFieldCount = 0;
    	
    	// APPTYPE carries the vendor application id, which is why loadApptype is called with init
    	// false below.
    	String Apptype = getStringValue("APPTYPE");
    	
    	try{
    		connection = getDefaultConnection(CLASS_ID,false);
    	}catch(SQLException s){
    		connection = null;
    		page_data.put("ErrorMsg",s);
    		return page_data;
    	}
    	
    	// ******************* Archiving changes ***************
    	ArchiveInterval intervalObj =new ArchiveInterval();
    	intervalObj.prepareArchiveInterval(true,false,"0","Application","0",connection,req, page_data);
    	intervalObj.getArchiveMsg();
    	

		dbtypes =SQLHelper.prepareStatement(connection,DBTYPES);
		dbtypeset=SQLHelper.executeQuery(connection,dbtypes);
		
		apptypestmt =SQLHelper.prepareStatement(connection,APPTYPE);
		apptypers=SQLHelper.executeQuery(connection,apptypestmt);
	
		// The chosen database entry is posted as separate type and version values; passing them to
		// loadDBType marks the same entry Selected again when the form is redisplayed.
		String dbtype=getStringValue("type");
		String dbversionValue=getStringValue("version");
    	
		page_data=loadDBType(dbtypeset,page_data,dbtype,dbversionValue);
		SQLHelper.closeResultSet(dbtypeset);
		SQLHelper.closeStatement(dbtypes);
		SQLHelper.closeResultSet(dbversionset);
		SQLHelper.closeStatement(dbversion);
		
		if (apptypers != null) {			
			page_data=loadApptype(apptypers,page_data,Apptype,false);
			SQLHelper.closeResultSet(apptypers);
		}
		SQLHelper.closeStatement(apptypestmt);

		page_data.put("COMMENTS",getStringValue("COMMENTS"));
    				
		// Only the side effects are used here: each value is copied into page_data, the asterisk
		// markers are set, and emptyFieldCount grows.
		if(validateEmptyFields(ERROR, page_data) > 0){
		}

        // Empty field validation.
        int connections=getIntegerValue("MAX_LITE_AGENT_CONNECTIONS");
         if(connections <=0) {
         	page_data.put("ErrorMsg",getResource().getString("EMPTY_FIELDS"));
         	page_data.put("NULL_CONNECTIONS", "*");
         	emptyFieldCount++;
		}

    	// Start date parts count as required (doIncrCount true) and add to emptyFieldCount;
    	// NULL_START flags the start date on the page.
    	if (validateEmptyDateFields(STARTDATE, page_data, true)>0) {
    		page_data.put("ErrorMsg",getResource().getString("NULL_START_DATE"));
    		page_data.put("NULL_START", "*");
    	} else {
    		page_data.put("NULL_START", "");
    	}
    	// End date parts are copied into page_data but not counted, since an end date is optional.
    	if (validateEmptyDateFields(ENDDATE, page_data, false)>0) {
    	}
    	
    	// Any missing required value stops here with the general EMPTY_FIELDS message, replacing
    	// the NULL_START_DATE text, and the connection goes back before returning.
    	if(emptyFieldCount > 0){
    		page_data.put("ErrorMsg",getResource().getString("EMPTY_FIELDS"));
            returnConnection(connection);
            return page_data;
                
    	}else{
		  // do we need to add html elements like "start_date" (from system date)
		  // and next_date in the case of empty fields?

	    	boolean validation = false;	
	    	DateConverter dateTimeUtil_object = DateConvFactory.getInstance();	             

            // mp refers to the same map as page_data, so the put_back_in_date calls below change
            // page_data itself.
            HashMap mp=page_data;

        // A null timestamp means the seven start fields do not form a valid date; unlike the end
        // date, the start date has no all-blank exemption.
        if (dateTimeUtil_object.fieldsToTimestamp("x_start_DAY", "x_start_MONTH", "x_start_YEAR",
            "x_start_HOUR", "x_start_MINUTE", "x_start_SECOND", "x_start_AMPM",
            req, page_data) == null) {
            	validation = true;
                page_data.put("x_start_date_err","*");
        } else {
	                page_data.put("x_start_date_err","");
        }

            // Computed first so an entirely blank end date is accepted: a null timestamp counts as
            // an error only if at least one of day, month, year, hour, minute or second was
            // filled.
            boolean end_blanks = check_for_all_blanks("x_end");
            
	    			// check if all are blank. if yes skip validation and put date as blank input fields
            if (dateTimeUtil_object.fieldsToTimestamp("x_end_DAY", "x_end_MONTH", "x_end_YEAR",
            "x_end_HOUR", "x_end_MINUTE", "x_end_SECOND", "x_end_AMPM",
            req, page_data) == null && !end_blanks)
        {
		page_data.put("x_end_date_err","*");
           validation = true;   
           }
        else page_data.put("x_end_date_err","");


          // Copies the user's raw date inputs back and re-renders both dates, end first and then
          // start, so the form shows what was typed next to the INVALID_DATES message.
          if (validation){
            	mp=put_back_in_date("x_end", page_data);
            	dateTimeUtil_object.dateToHtml(".x_end_date", "x_end", mp);
            	
            	mp=put_back_in_date("x_start", mp);
            	dateTimeUtil_object.dateToHtml(".x_start_date", "x_start", mp);
            	
            	
            	mp.put("ErrorMsg",getResource().getString("INVALID_DATES"));
    	       	returnConnection(connection);
    	       	return mp;
            } 


			// submitData commits or rolls back and hands the connection back itself; null is
			// returned only when the procedure reported success, otherwise page_data carries
			// ErrorMsg.
			if (submitData(page_data))
				return null;
		
    	}
    	
    	return page_data;
    }

  String getTemplateName() { return "sysadmin_create_company_applications.htm"; } 
    
    /**
     * The enterprise name is URL-encoded so names with spaces or reserved characters stay one
     * query parameter when Manageapplications reads it.
     */
    String getSubmitPage(){
    	return "Manageapplications?ENTERPRISENAME=" + HttpUtils.urlEncode(getStringParameterValue("ENTERPRISENAME"));
    }
    
    /**
     * Cancel leads back to the same application list as submit.
     */
    String getCancelPage(){
    	return "Manageapplications?ENTERPRISENAME=" + HttpUtils.urlEncode(getStringParameterValue("ENTERPRISENAME"));
    }


    /**
     * fields and error_fields are parallel arrays. An empty value for fields[i] sets
     * error_fields[i] to an asterisk and adds one to both the local count and emptyFieldCount; for
     * example, a blank DBLOGIN sets NULL_LOGIN to *. Every value is also copied into mp for
     * redisplay. Any exception, such as a missing parameter, ends the loop silently and returns
     * the count so far.
     */
    private int validateEmptyFields(String[] error_fields,HashMap mp){
    	
    	int count=0;
    	
    	try{
    		
    		for(int i=0;i < error_fields.length; i++){
		    	String[] error_values = getStringParameterValues(fields[i]);
		    	mp.put(fields[i],error_values[0]);
		    	if(error_values[0].length() == 0){
		    		   	mp.put(error_fields[i], "*");
		    		   	emptyFieldCount++;
		    		   	count++;
		    		   	
		    	}else{
		    		   	mp.put(error_fields[i], "");
		    	}
    		}
    	}catch(Exception e){
    	}
    	
    	return count;
    	
    }
    
    
    /**
     * Unlike validateEmptyFields, the field names themselves are the keys in mp and no asterisk
     * markers are written; doIncrCount decides whether empties also add to emptyFieldCount. The
     * local count is returned either way, so the caller can show a date-specific message.
     */
    private int validateEmptyDateFields(String[] error_fields,HashMap mp, boolean doIncrCount){
    	
    	int count=0;
    	
    	try{
    		
    		for(int i=0;i < error_fields.length; i++){
		    	String[] error_values = getStringParameterValues(error_fields[i]);
		    	mp.put(error_fields[i],error_values[0]);
		    	if(error_values[0].length() == 0){
		    		   	count++;
		    		   	if (doIncrCount)
		    		   		emptyFieldCount++;
		    		   	}
    		}
    	}catch(Exception e){
    	}
    	
    	return count;
    	
    }
    
    
    /**
     * Builds the call text from PROCEDURE_FIELDS and PROC_NAME and binds parameters by position,
     * so the binding order below must match the procedure's parameter order. Returns true only
     * after a zero error code and a successful commit. Each path hands the connection back, so
     * callers must not use it afterwards.
     */
    private boolean submitData(HashMap page_data){
    	
      boolean returnValue = false;
    
      String stringquery = SQLHelper.prepareSQLQuery(1 ,PROCEDURE_FIELDS,PROC_NAME);

      CallableStatement callable = SQLHelper.prepareCallableStatement(connection, ACTUAL_FIELDS, paramTypes, stringquery);
		page_data.put("STATEMENT",callable);
      // A null statement means preparation failed; the connection is still handed back and false
      // is returned without an ErrorMsg.
      if (callable != null )
      {
        try {
          
          callable.setString(1, (String)page_data.get("ENTERPRISENAME"));
          // Position 2 carries the application id out of the procedure; 0 is only the input value
          // before it is registered as an INTEGER out parameter.
          callable.setInt(2, 0);                  // APPLICATIONID
          callable.registerOutParameter(2, Types.INTEGER);
          callable.setString(3, getStringValue("APPLICATIONNAME"));
          page_data.put("APPLICATIONNAME",  getStringValue("APPLICATIONNAME"));
          callable.setInt(4, getIntegerValue("MAX_LITE_AGENT_CONNECTIONS"));          
		  callable.setString(5, getStringValue("DATABASEURL"));
		  callable.setString(6, getStringValue("DBLOGIN"));          
          StringFormat formatter = new StringFormat();
          // The value bound is the result of StringFormat.format, not the raw DBPASSWORD field.
          callable.setString(7, formatter.format(getStringValue("DBPASSWORD")));
          callable.setString(8, "");
          callable.setString(9, getStringValue("type"));
          callable.setString(10, getStringValue("version"));          
          callable.setString(11, getStringValue("LITEAGENTNAME"));          
          callable.setString(12, getStringValue("APPTYPE"));
          // Both archive values are read as integers, so blank or non-numeric input is sent as 0.
          callable.setInt(13, getIntegerValue("x_archive_period_interval"));
          callable.setInt(14, getIntegerValue("x_archive_period_interval_type"));          
          callable.setString(15, getStringValue("COMMENTS"));

		//date modifying code
                
          DateConverter dateTimeUtil_object = DateConvFactory.getInstance();	             
            Date startDate;
            Date endDate;
        HashMap mp = new HashMap();

    	
		      // The conversions write into a scratch map so page_data is left untouched;
		      // validateFormData has already checked these fields, and an all-blank end date comes
		      // back null and is sent as SQL NULL.
		      startDate = dateTimeUtil_object.fieldsToTimestamp("x_start_DAY", "x_start_MONTH", 
                 "x_start_YEAR", "x_start_HOUR", "x_start_MINUTE","x_start_SECOND", "x_start_AMPM",
                  req, mp); 

		      endDate = dateTimeUtil_object.fieldsToTimestamp("x_end_DAY", "x_end_MONTH", 
                 "x_end_YEAR", "x_end_HOUR", "x_end_MINUTE","x_end_SECOND", "x_end_AMPM",
                  req, mp); 

        if (startDate != null)
		        callable.setTimestamp(16, new Timestamp(startDate.getTime()));
		        else callable.setTimestamp(16,null);

            if (endDate != null)
                  callable.setTimestamp(17, new Timestamp(endDate.getTime()));
                  else callable.setTimestamp(17,null);

          // Both creator and last updater are the session's userid, which must be stored in the
          // session as an Integer for this cast.
          callable.setInt(18, ((Integer)getSession().getValue("userid")).intValue()); 
          callable.setInt(19, ((Integer)getSession().getValue("userid")).intValue()); 
          callable.setString(20, "");   // XML
          // Positions 21 and 22 get placeholder inputs and are then registered as out parameters
          // that return the procedure's error code and message.
          callable.setInt(21, 0);   // Error code if any.
          callable.setString(22, "");   
          callable.registerOutParameter(21, Types.INTEGER);   // Error code if any.
          callable.registerOutParameter(22, Types.VARCHAR);   // Error message if any.

          callable.execute();
          page_data.put("EXECUTED","EXECUTED");          

          // A nonzero code is the procedure's own failure report: its message becomes ErrorMsg and
          // the transaction is rolled back; only code 0 commits.
          if (callable.getInt(21) != 0 ) {
            returnValue = false;
			page_data.put("ErrorMsg",callable.getString(22));          
            connection.rollback();
          }
          else {
              connection.commit();
              returnValue = true;
          }
		// SUCCESS is set whenever execute returned, even with a nonzero error code, so the outcome
		// is given by the return value and not by this key.
		page_data.put("SUCCESS","SUCCESS");					
        } catch (SQLException sqle) {
          page_data.put("ErrorMsg",sqle);          
          returnValue = false;
	        try {
	          connection.rollback();
	        }catch(Exception e) {
			page_data.put("ErrorMsg",e);
	        }
        } finally {
            if(callable != null) SQLHelper.closeStatement(callable);
            returnConnection(connection);
        }
      } else {
        returnConnection(connection);
      }
        return returnValue;
    }
	
    private void setSelectedDriver(String comp_id,String database_type,HashMap mp){
    	mp.put(comp_id,database_type);
		
    }
    
    /**
     * Reads request fields named in date_array in the order first, second, third, hour, AM/PM and
     * minute. It joins the first three with spaces and then adds hour:minute. AM/PM sits at index
     * 5 and is read as date_array[h+1] while h is 4, before the minute at index 4, so a six-entry
     * array such as STARTDATE is needed. Hours become 24-hour values: 12 AM gives 00, 12 PM stays
     * 12, 3 PM gives 15, and 9 AM stays 9 with no padding. Any exception stops the build and
     * returns the string so far.
     */
    private String getDateString(String[] date_array){
	
	int h=0;
        String datestring="";   		
    	try{    
              String[] daystring = getStringParameterValues(date_array[h++]);
	      datestring = datestring + daystring[0];
		
              String[] monthstring = getStringParameterValues(date_array[h++]);
	     
	      datestring = datestring + " " + monthstring[0];
              String[] yearstring = getStringParameterValues(date_array[h++]);
			datestring = datestring + " " + yearstring[0];
			
			String inputValue1 = getStringParameterValues(date_array[h++])[0];
			int hour = Integer.parseInt(inputValue1);   
			String[] entries = getStringParameterValues(date_array[h+1]); //Get the value of AM Or PM here.	           
			if( (hour == 12) && (entries[0].trim().equals("AM"))) {
			  	datestring = datestring + " " + "00" + ":";
			} else if ((hour == 12) && (entries[0].trim().equals("PM"))) {
			      datestring = datestring + " " + hour + ":";
			} else if ((hour > 0) && (hour <= 11) && (entries[0].trim().equals("PM"))) {
			      hour = hour + 12;
			      datestring=datestring+" "+hour+":";
        	    } else {
				datestring=datestring+" "+hour+":";
			}	
		
			String[] minutestring=getStringParameterValues(date_array[h++]);
			datestring=datestring+minutestring[0];
		
    }catch(Exception e){
    }
    	return datestring;	                            
    }
    
    /**
     * Builds the application-type choices as an array of maps under ApptypeCode, with a NONE entry
     * first that is selected when Apptype is empty. With init true a row matches on
     * APPLICATION_NAME; with init false it matches on VENDOR_APPLICATION_ID, the value the form
     * posts. A matching row gets its id followed by Selected, so id 7 gives 7 Selected. On an SQL
     * error ErrorMsg is set and ApptypeCode is not stored.
     */
    HashMap loadApptype(ResultSet apptypers,HashMap page_data, String Apptype, boolean init) {
    			HashMap[] hm = null;
    			Vector vctr = new Vector();
    			String apptypeId="";
    			
    			try {
    				HashMap hm1 = new HashMap();
    				
    				hm1.put("APPTYPE", getResource().getString("NONE"));

    				if (Apptype.equals(""))
    					hm1.put(".ApptypeSelected", "\"\"  Selected");
    				else
    					hm1.put(".ApptypeSelected", "");
    					
    				vctr.add(hm1);
    				
    				while(apptypers.next()) {
    					HashMap hm2 = new HashMap();
    					String AppName=apptypers.getString("APPLICATION_NAME");
    					apptypeId=apptypers.getString("VENDOR_APPLICATION_ID");
    					if ((AppName.equals(Apptype) && init) || (apptypeId.equals(Apptype) && !init))
    					{
    						hm2.put(".ApptypeSelected", apptypeId + " Selected");
    						hm2.put("APPTYPE", AppName );
    					}
    					else {
    						hm2.put("APPTYPE", AppName );
    						hm2.put(".ApptypeSelected",apptypeId );
    					}
    					vctr.add(hm2);
    				}
    				
    				hm = new HashMap[vctr.size()];
    				vctr.copyInto(hm);
    				page_data.put("ApptypeCode", hm);			
    			}catch(SQLException s) {
    				page_data.put("ErrorMsg",s);			
    			}
    			
    			return page_data;
			}
    			

	/**
	 * Left-pads a one-character result with a zero: 5 gives 05 and 12 stays 12, while -3 already
	 * has two characters and is returned unchanged.
	 */
	private String getDoubleFigure(int i){
			
		String myStr=new StringBuffer().append("").append(i).toString();
		if(myStr.length() == 1){
			return "0"+myStr;
		}else{		 
			return myStr;
		}	

	}
/**
 * Returns the first submitted value, or null when the lookup returns null or throws, so callers
 * must be ready for null.
 */
private String getStringValue(String fieldName){
    String[] entries = null;
    try{
      entries = getStringParameterValues(fieldName);
    } catch(Exception e) {
    }
    if (entries != null) return entries[0];

    return null;
  }
  
  /**
   * Parses the first submitted value; a missing parameter, blank text or non-numeric text all
   * yield 0.
   */
  private int getIntegerValue(String fieldName){
    int result = 0;
    try{
      String[] entries = getStringParameterValues(fieldName);
      result=Integer.parseInt(entries[0] );
    } catch(Exception e) {
    }
    return result;
    
  }

	/**
	 * Splits an hours:minutes string such as 10:45 into SHOURS 10 and SMINUTES 45; tokens after
	 * the second are ignored, and fewer than two tokens throws NoSuchElementException.
	 */
	public HashMap insertStartTime(String time,HashMap mp){
		StringTokenizer tmp = new StringTokenizer(time,":");
		mp.put("SHOURS",tmp.nextToken()); // this stmt is to be declared first.
		mp.put("SMINUTES",tmp.nextToken());
		return mp;
	}
	/**
	 * Uses the same split as insertStartTime, storing the end time under EHOURS and EMINUTES.
	 */
	public HashMap insertEndTime(String time,HashMap mp){
		StringTokenizer tmpe = new StringTokenizer(time,":");
		mp.put("EHOURS",tmpe.nextToken());
		mp.put("EMINUTES",tmpe.nextToken());
		return mp;
	}
	/**
	  Puts the selected AM/PM values back into the hash map.
	*/
	public HashMap setAMPM(HashMap mp){
	  String sampm = getStringValue("SAMPM");
	  // Only the exact text AM selects the AM option; any other value, including lower-case am,
	  // selects PM.
	  if(sampm.equals("AM")){
	  	mp.put("SAMSelect","value="+sampm+" Selected");
	  	mp.put("SPMSelect","value=PM");
	  }
	  else{
	  	mp.put("SAMSelect","value=AM");
	  	mp.put("SPMSelect","value=PM Selected");
	  }				
	   String eampm = getStringValue("EAMPM");
	  if(eampm.equals("AM")){
	  	mp.put("EAMSelect","value="+eampm+" Selected");
	  	mp.put("EPMSelect","value=PM");
	  }
	  else{
	  	mp.put("EAMSelect","value=AM");
	  	mp.put("EPMSelect","value=PM Selected");
	  }				
	 	
	  return mp;
  	}

/**
 * Fetches the database's current date and time through Si_common_sv.get_current_date_time, whose
 * nine parameters get placeholder inputs and are all registered as out parameters. Parameter 1 is
 * rendered as the start date, and the end date parts are blanked with AM as the default. Any
 * exception is swallowed and leaves mp without these date fields; csmt is passed to closeStatement
 * in finally.
 */
private HashMap setStartDateAndTime(HashMap mp){
	try {
		csmt = connection.prepareCall("call Si_common_sv.get_current_date_time(?,?,?,?,?,?,?,?,?)");

		csmt.setTimestamp(1,new Timestamp(0)); //Sysdate
		csmt.registerOutParameter(1, Types.TIMESTAMP);
		csmt.setInt(2,0);
		csmt.registerOutParameter(2,Types.INTEGER); 
		csmt.setInt(3,0);
		csmt.registerOutParameter(3, Types.INTEGER);
		csmt.setInt(4,0);
		csmt.registerOutParameter(4,Types.INTEGER); 
		csmt.setInt(5,0);
		csmt.registerOutParameter(5,Types.INTEGER); 
		csmt.setInt(6,0);
		csmt.registerOutParameter(6,Types.INTEGER); 
		csmt.setString(7,"");
		csmt.registerOutParameter(7,Types.VARCHAR);
		csmt.setInt(8,0);
		csmt.registerOutParameter(8,Types.INTEGER);
		csmt.setString(9,"");
		csmt.registerOutParameter(9,Types.VARCHAR);


		csmt.execute();
		
		csmt.getInt(8);
		DateConverter dateTimeUtil_object = DateConvFactory.getInstance();	             
		dateTimeUtil_object.dateToHtml(csmt.getTimestamp(1),".x_start_date","x_start", mp);
		mp = put_empty_in_date("x_end", mp);
		dateTimeUtil_object.dateToHtml(".x_end_date","x_end", mp);

	} catch (Exception e)
	{
	} finally {
		SQLHelper.closeStatement(csmt);
	}
  
    
	return mp;
}  

		/**
		 * Returns the posted type and version as a two-element array, in that order.
		 */
		String[] getseparate()
{
	String separate[]=null;
	String dbtype=getStringParameterValue("type");
	String dbversion=getStringParameterValue("version");
	separate= new String[] {dbtype,dbversion};
	return separate;
}

	/**
	 * Each type/version row becomes a map whose val joins the two with a comma and whose name
	 * reads type, Version:version, so a row X, Y gives val X,Y and name X, Version:Y. A row is
	 * Selected only when both parts equal the passed values. The maps are stored as an array under
	 * TypeCode1; on an SQL error ErrorMsg is set instead.
	 */
	HashMap loadDBType(ResultSet dbtypeset,HashMap page_data, String Dbtypes, String Dbversion) {
			HashMap[] hm = null;
    			Vector vctr = new Vector();
    			
    			try {
    				while(dbtypeset.next())
    				{
    					HashMap hm1 = new HashMap();
    					String Type=dbtypeset.getString("Database_Type");
    					String Version=dbtypeset.getString("Database_version");
    					if (Type.equals(Dbtypes) && Version.equals(Dbversion))
    					{
    				   		hm1.put("Selected", "Selected" );
    						hm1.put("val", Type + "," + Version );
    						hm1.put("name", Type + ", Version:" + Version );
    					}
    					else {
	    				   			hm1.put("Selected", "" );
    						hm1.put("val", Type + "," + Version );
    						hm1.put("name", Type + ", Version:" + Version );
    					}	
    					vctr.add(hm1);
    				}
    				
    				hm = new HashMap[vctr.size()];
    				vctr.copyInto(hm);
    				page_data.put("TypeCode1", hm);			
    			}catch(SQLException s) {
    				page_data.put("ErrorMsg",s);			
    			}
						
			return page_data;
	}

	/**
	 * Clears all date parts for the prefix and defaults AM/PM to AM, giving dateToHtml a blank
	 * date to render.
	 */
	HashMap put_empty_in_date(String prefix,HashMap mp){
		mp.put(prefix+"_DAY", "");
		mp.put(prefix+"_MONTH", "");
		mp.put(prefix+"_YEAR", "");
		mp.put(prefix+"_HOUR", "");
		mp.put(prefix+"_MINUTE", "");
		mp.put(prefix+"_SECOND", "");
		mp.put(prefix+"_AMPM", "AM");
		return mp;
	}

	/**
	 * Returns true only when day, month, year, hour and minute are empty and second is empty or
	 * absent. AM/PM is not checked, so a preset AM/PM value does not count as input.
	 */
	boolean check_for_all_blanks(String prefix)
	{
		String[] x = getStringParameterValues(prefix+"_DAY");
		if (!x[0].equals(""))
		{
			return false;
		}
		x = getStringParameterValues(prefix+"_MONTH");
		if (!x[0].equals(""))
			return false;
		x = getStringParameterValues(prefix+"_YEAR");
		if (!x[0].equals(""))
			return false;
		x = getStringParameterValues(prefix+"_HOUR");
		if (!x[0].equals(""))
			return false;
		x = getStringParameterValues(prefix+"_MINUTE");
		if (!x[0].equals(""))
			return false;
		x = getStringParameterValues(prefix+"_SECOND");
		if (x != null && !x[0].equals(""))
			return false;
		return true;
	}
	
	/**
	 * Copies the raw posted parts back under the prefix so a rejected date redisplays exactly as
	 * typed.
	 */
	HashMap put_back_in_date(String prefix,HashMap mp){

		mp.put(prefix+"_DAY", getStringParameterValue(prefix+"_DAY"));
		mp.put(prefix+"_MONTH", getStringParameterValue(prefix+"_MONTH"));
		mp.put(prefix+"_YEAR", getStringParameterValue(prefix+"_YEAR"));
		mp.put(prefix+"_HOUR", getStringParameterValue(prefix+"_HOUR"));
		mp.put(prefix+"_MINUTE", getStringParameterValue(prefix+"_MINUTE"));
		mp.put(prefix+"_SECOND", getStringParameterValue(prefix+"_SECOND"));
		mp.put(prefix+"_AMPM", getStringParameterValue(prefix+"_AMPM"));
		return mp;
	}
	
  // Class data and members.
  private String applicationID = "";
  /**
   * Set by producePageData and validateFormData and handed back before they finish; submitData
   * uses the one validateFormData obtained.
   */
  private Connection connection = null;
  private PreparedStatement statement = null;
  private PreparedStatement dbtypes = null;
  private ResultSet dbtypeset = null;
  private PreparedStatement dbversion = null;
  private ResultSet dbversionset = null;
  private PreparedStatement apptypestmt = null;
  private ResultSet apptypers = null;

  private CallableStatement callable = null;
  private ResultSet resultSet = null;
  private PreparedStatement systime = null;
  private ResultSet systimeSet = null;
 
  private String APPLICATIONS = " Select SI_ENT_APPLICATIONS.APPLICATION_ID,SI_ENT_APPLICATIONS.APPLICATION_NAME,  "
+"ENTERPRISE_ID,DATABASE_URL,DB_LOGIN,DB_PASSWORD,START_DATE,END_DATE  "
+",COMMENTS ,DATABASE_TYPE,DATABASE_VERSION,to_char(START_DATE,'HH:mi:ss'),to_char(END_DATE,'HH:mi:ss'),"
+"to_char(START_DATE,'PM'),to_char(END_DATE,'PM')  "
+"FROM SI_ENT_APPLICATIONS  "
+"WHERE SYSDATE between SI_ENT_APPLICATIONS.START_DATE AND NVL(SI_ENT_APPLICATIONS.END_DATE,  "
+"SYSDATE +1)";

	/**
	 * Request parameters checked for emptiness; they must stay in the same order and length as
	 * ERROR.
	 */
	private String[] fields = new String[]{"APPLICATIONNAME",
																 "MAX_LITE_AGENT_CONNECTIONS",
																 "DATABASEURL",
																 "DATABASETYPE",
																 "DATABASEVERSION",
																 "DBLOGIN",
																 "DBPASSWORD"};

/**
 * Marker keys parallel to fields: ERROR[i] flags fields[i].
 */
private String[] ERROR = new String[]{"NULL_NAME",
																 "NULL_CONNECTIONS",
																 "NULL_URL",
																 "NULL_TYPE",
																 "NULL_VERSION",
																 "NULL_LOGIN",
																 "NULL_PASSWORD"};

	/**
	 * Read by validateEmptyDateFields; STARTDATE entries count as required and ENDDATE entries do
	 * not.
	 */
	private String[] STARTDATE = {"SMONTH" , "SDAY", "SYEAR", "SHOURS", "SMINUTES", "SAMPM" };
	private String[] ENDDATE   = {"EMONTH" , "EDAY", "EYEAR", "EHOURS", "EMINUTES", "EAMPM" };
	private String[] START_DATE = {"SMONTH" , "SDAY", "SYEAR", "SHOURS", "SMINUTES" };
	private String[] END_DATE   = {"EMONTH" , "EDAY", "EYEAR", "EHOURS", "EMINUTES" };

	private String[] ACTUAL_FIELDS = {"ENTERPRISENAME",
																			"APPLICATIONID",
																			"APPLICATIONNAME",
																			"MAX_LITE_AGENT_CONNECTIONS",
																			"DATABASEURL",
																			"DBLOGIN",
																			"DBPASSWORD",
																			"PROPERTYXML",
																			"DATABASETYPE",
																			"DATABASEVERSION",
																			"LITEAGENTNAME",
																			"APPTYPE",
																			"x_archive_period_interval",
																			"x_archive_period_interval_type",
																			"COMMENTS"};




	/**
	 * Has one row per ACTUAL_FIELDS entry, in the same order, with the SQL type first; the second
	 * column is 2 only in the application id row, the one registered as an out parameter in
	 * submitData.
	 */
	private int[][] paramTypes = {
			{Types.VARCHAR, 0}, //enterpriseName
			{Types.INTEGER, 2}, //applicationID
			{Types.VARCHAR, 0}, //applicationName
			{Types.INTEGER, 0}, //connectionInfo
			{Types.VARCHAR, 0}, //applicationURL
			{Types.VARCHAR, 0}, //userName
			{Types.VARCHAR, 0}, //password
			{4002, 0}, //propertyXML
			{Types.VARCHAR, 0}, //dbtype
			{Types.VARCHAR, 0}, //dbversion
			{Types.VARCHAR, 0}, //liteagentname
			{Types.INTEGER, 0}, //apptype
			{Types.INTEGER, 0}, //archive period interval
			{Types.INTEGER, 0}, //archive period interval type
			{Types.VARCHAR, 0} //COMMENTS
	};


	/**
	 * Parameter names used to build the procedure call text; its 22 entries match the 22 positions
	 * bound in submitData.
	 */
	private String[] PROCEDURE_FIELDS = {"ENTERPRISENAME",
																			"APPLICATIONID",
																			"APPLICATIONNAME",
																			"MAX_LITE_AGENT_CONNECTIONS",
																			"DATABASEURL",
																			"DBLOGIN",
																			"DBPASSWORD",
																			"PROPERTYXML",
																			"DATABASETYPE",
																			"DATABASEVERSION",
																			"LITEAGENTNAME",
																			"APPTYPE",
																			"x_archive_period_interval",
																			"x_archive_period_interval_type",																			
																			"START_DATE",
																			"END_DATE",
																			"CREATEDBY",
																			"LASTUPDATEDBY",
																			"COMMENTS",
																			"XML","ERRORCODE","ERRORMESSAGE"};
	private String PROC_NAME = "SI_APP_SV.PROCESS_ENT_APPLICATION";
	
	  /**
	   * Used by setStartDateAndTime, which prepares and closes it within one call.
	   */
	  CallableStatement csmt = null;
		private Date startDate = null;
		private Date endDate = null;
	  /**
	   * DISTINCT keeps one row per type/version pair, so each pair appears once in the list.
	   */
	  private static String DBTYPES = 
	  		"Select DISTINCT DATABASE_TYPE , DATABASE_VERSION from SI_DATABASE_DRIVERS_ACTIVE_V";
	  private static String APPTYPE = 
	  		"Select DISTINCT * from SI_VENDOR_APPLICATIONS";
      private static String TIME = "Select to_char(sysdate,'mm:dd:yy'),to_char(sysdate,'HH:mi:ss'),to_char(sysdate,'PM') from dual";
      /**
       * Set from ENTERPRISENAME in producePageData; stays empty if that lookup fails on a fresh
       * instance.
       */
      private String entName = "";
      private int emptyFieldCount = 0;

    /**
     * Tag passed to Logger calls and to getDefaultConnection.
     */
    static final String CLASS_ID = "CreateApplications";
  
}
