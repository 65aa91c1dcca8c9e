/*
 * Serves the edit form for one alert action. producePageData reads the action's row into the
 * session map, splits the start and end timestamps into month, day, year, hour, minute and AM/PM
 * fields, builds the action-type drop-down, and confirms the action belongs to the user's
 * enterprise. validateFormData checks the submitted fields and hands a valid submission to
 * Createactions. In both outcomes it then rebuilds the form data from the request so the page can
 * be shown again. The drop-down label and code vectors that producePageData stores under dbvector
 * and dbcodevector are read back by validateFormData, so the page load has to run before
 * validation.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

public class Editactions extends BaseFormProcessor {


	/**
	 * Held as a field rather than a local. Each producePageData call sets it, and its finally
	 * block hands it back through returnConnection.
	 */
	private Connection	connection;

  // DB handles
  ResultSet actionRows = null;
  ResultSet unusedResultSet = null;
  ResultSet lookupRows = null; 

  PreparedStatement actionStatement = null;
  PreparedStatement lookupStatement = null;


   	ResultSet actionCheckRows = null;			// checks the action belongs to the user's enterprise

   	PreparedStatement actionCheckStatement = null;	// checks the action belongs to the user's enterprise

	{setUseWrapper(true);}

	/**
	 * The single responsibility a user needs for this page, returned by getAllowences.
	 */
	static final Object[] ALLOWED_RESPS = 
	new Object[]{ResponsibilitiesHelper.MANAGE_ALERTS };

	protected Object[] getAllowences(){return ALLOWED_RESPS;}
   /**
	* Load data from DB into HashMap.
	* As part of this load a drop down list of action types.
	* code to show which drop down should be selected is in here.
	* @return  session data for the edit form, or null if the action is not in the user's enterprise
	*/
   HashMap producePageData() {
     
	
	Vector dblist = null; 
	Vector codelist = null; 
	Vector versionlist = null; 
	Vector typelist = null; 
	// The session map is filled in place and returned. When a step in the try block throws, the
	// exception object itself, not its text, goes into err_alert, and the map is still returned.
	HashMap hm = getSessionData();
	hm.put("ALR_MNG", "_on");
	// The session must hold userid, enterpriseid and enterprisename. These reads sit outside the
	// try block, so a missing value throws to the caller instead of being reported in err_alert.
	String my_userid = getSession().getValue("userid").toString();
	int my_ent_id = ((Integer) getSession().getValue("enterpriseid")).intValue(); 
	hm.put("x_updated_by", my_userid); 
	hm.put("x_created_by", my_userid); 
	hm.put("x_enterprise_name", getSession().getValue("enterprisename").toString()); 
	hm.put("err_alert", "");
	try {
	  connection = getDefaultConnection( "Editactions" ,false);

        // Basic info for this action
        actionStatement = connection.prepareStatement("select action_run_type,recipient_name, "+
                                                    "COMMENTS, RECIPIENT_EMAIL, RECIPIENT_PHONE, RECIPIENT_FAX, "+
                                                    "RECIPIENT_PAGE, RECIPIENT_USERNAME,  METRIC_ID, EXECUTABLE_ID, "+
                                                    "MESSAGE_TEXT, MESSAGE_SUBJECT, CORRECTIVE_ACTION_ID,  "+
                                                    " TASK_ID ,  action_name,description, action_type, "+
                                                    "start_date, start_hours, start_minutes, start_ampm, "+
                                                    "end_date, end_hours, end_minutes, end_ampm "+
                                                    "from si_action_edit_v where action_id=?");

        // This is the action_id passed in
        actionStatement.setString(1,this.getStringParameterValue("x_action_id"));

        // record cursor for the action
        actionRows = actionStatement.executeQuery();
        // No row means no such action id, so null is returned and the page is not shown. The
        // finally block still closes the statements and returns the connection.
        if (!actionRows.next())
        {
             return null;  // does not display this page
        }

        hm.put("x_action_id",this.getStringParameterValue("x_action_id"));	    
		hm.put("x_action_name", actionRows.getString("action_name"));
       	hm.put("x_recipient_name", actionRows.getString("recipient_name"));

		hm.put("x_action_run_type", actionRows.getString("action_run_type"));
       	hm.put("x_comments", actionRows.getString("COMMENTS"));
       	hm.put("x_recipient_email", actionRows.getString("RECIPIENT_EMAIL"));

		hm.put("x_recipient_phone", actionRows.getString("RECIPIENT_PHONE"));
       	hm.put("x_recipient_fax", actionRows.getString("RECIPIENT_FAX"));
       	hm.put("x_recipient_page", actionRows.getString("RECIPIENT_PAGE"));

		hm.put("x_recipient_username", actionRows.getString("RECIPIENT_USERNAME"));
       	hm.put("x_metric_id", actionRows.getString("METRIC_ID"));
       	hm.put("x_executable_id", actionRows.getString("EXECUTABLE_ID"));

		hm.put("x_message_text", actionRows.getString("MESSAGE_TEXT"));
       	hm.put("x_message_subject", actionRows.getString("MESSAGE_SUBJECT"));
       	hm.put("x_corrective_action_id", actionRows.getString("CORRECTIVE_ACTION_ID"));

       	hm.put("x_task_id", actionRows.getString("TASK_ID"));
       	hm.put("x_description", actionRows.getString("description"));
        hm.put("search_name",this.getStringParameterValue("search_name"));
        hm.put("page",this.getStringParameterValue("page"));
	    // One Calendar is reused for both the start and end timestamps; setTime overwrites it
	    // before each use.
	    Calendar thedate = Calendar.getInstance();
	    Timestamp ts;
	    String fieldString;
	    ts = actionRows.getTimestamp("start_date");
	    if(ts != null)
	    {
	       thedate.setTime(ts);
	       // Calendar.MONTH counts from zero, so one is added: a stored value of 0 becomes "01".
	       fieldString = new Integer(1 + thedate.get(Calendar.MONTH)).toString();
	
	       if(fieldString.length() == 1) fieldString = "0" + fieldString;
	       hm.put("x_start_MONTH",fieldString);
	
	       fieldString = new Integer(thedate.get(Calendar.DATE)).toString();
	       if(fieldString.length() == 1) fieldString = "0" + fieldString;
	       hm.put("x_start_DAY",fieldString);
	
	       fieldString = new Integer(thedate.get(Calendar.YEAR)).toString();
	       // Padding only changes a one-digit year; a four-digit year passes through unchanged.
	       if(fieldString.length() == 1) fieldString = "0" + fieldString;
	       hm.put("x_start_YEAR",fieldString);
	
	       // Converts the 24-hour value to a 12-hour field plus AM/PM. For example, 14 gives PM
	       // and 02, 0 gives AM and 12, and 12 gives PM and stays 12, because only hours above 12
	       // are reduced.
	       int hour = thedate.get(Calendar.HOUR_OF_DAY);
	       Logger.debug("DateFactory", "EditDATETHINGY="  + hour, null);
	
	       if(hour >= 12)
	       {
	          hm.put("x_start_AMPM","PM");
	       } 
	       else
	       {
	          hm.put("x_start_AMPM","AM");
	       }
	       if(hour > 12)
	       {
	          hour = hour - 12;
	       } 
	       if(hour == 0)
	       {
	          hour = 12;
	       }
	
	       fieldString = new Integer(hour).toString();
	       if(fieldString.length() == 1) fieldString = "0" + fieldString;
	       hm.put("x_start_HOUR",fieldString);
	
	       fieldString = new Integer(thedate.get(Calendar.MINUTE)).toString();
	       if(fieldString.length() == 1) fieldString = "0" + fieldString;
	       hm.put("x_start_MINUTE",fieldString);
	
	       // Seconds are always shown as "0", unpadded, whatever the stored timestamp holds.
	       hm.put("x_start_SECOND", "0");
	    } 
	    else
	    {
	       // A null start date gives blank fields with AMPM preset to AM, so the form still has
	       // every key it expects.
	       hm = put_empty_in_date("x_start",hm);
	    }
	    DateConverter dtc = DateConvFactory.getInstance(); 
	    // Runs after the x_start fields are in the map, in both the filled and the blank case, and
	    // reads them through the same prefix.
	    dtc.dateToHtml(".x_start_date","x_start",hm);
	
	    // The end date follows the same rules as the start date, including the 12-hour conversion
	    // and the fixed "0" seconds.
	    ts = actionRows.getTimestamp("end_date");
	    if(ts != null)
	    {
	       thedate.setTime(ts);
	       fieldString = new Integer(1 + thedate.get(Calendar.MONTH)).toString();
	       if(fieldString.length() == 1) fieldString = "0" + fieldString;
	       hm.put("x_end_MONTH",fieldString);
	
	       fieldString = new Integer(thedate.get(Calendar.DATE)).toString();
	       if(fieldString.length() == 1) fieldString = "0" + fieldString;
	       hm.put("x_end_DAY",fieldString);
	
	       fieldString = new Integer(thedate.get(Calendar.YEAR)).toString();
	       if(fieldString.length() == 1) fieldString = "0" + fieldString;
	       hm.put("x_end_YEAR",fieldString);
	
	       int hour = thedate.get(Calendar.HOUR_OF_DAY);
	       if(hour >= 12)
	       {
	          hm.put("x_end_AMPM","PM");
	       } 
	       else
	       {
	          hm.put("x_end_AMPM","AM");
	       }
	       if(hour > 12)
	       {
	          hour = hour - 12;
	       } 
	       if(hour == 0)
	       {
	          hour = 12;
	       }
	
	       fieldString = new Integer(hour).toString();
	       if(fieldString.length() == 1) fieldString = "0" + fieldString;
	       hm.put("x_end_HOUR",fieldString);
	
	       fieldString = new Integer(thedate.get(Calendar.MINUTE)).toString();
	       if(fieldString.length() == 1) fieldString = "0" + fieldString;
	       hm.put("x_end_MINUTE",fieldString);
	
	       hm.put("x_end_SECOND", "0");
	    } 
	    else
	    {
	       hm = put_empty_in_date("x_end",hm);
	    }
	    dtc.dateToHtml(".x_end_date","x_end",hm);
	
        // drop down for action
        dblist = new Vector();
        codelist = new Vector();
        versionlist = new Vector();
        typelist = new Vector();
        lookupStatement = connection.prepareStatement("select lookup_code, meaning from si_lookups where lookup_type=?");
        lookupStatement.setString(1,"ACTION_TYPE");
        lookupRows = lookupStatement.executeQuery(); 

        Vector v1 = new Vector();
        HashMap hm2 = null;
        int icount = 0;
        while(lookupRows.next()) {
          // Action types form two groups split at code 6, and only the group of the current action
          // is offered. For example, an action of type 7 lists lookup codes 6 and up, and type 3
          // lists codes below 6. A code that does not parse as a number throws
          // NumberFormatException, which lands in the generic catch and ends the load there.
          if (Integer.parseInt(actionRows.getString("action_type")) >= 6 && Integer.parseInt(lookupRows.getString("lookup_code")) >= 6) {
            dblist.add(lookupRows.getString("meaning"));
            codelist.add(lookupRows.getString("lookup_code"));
          }
          if (Integer.parseInt(actionRows.getString("action_type")) < 6 && Integer.parseInt(lookupRows.getString("lookup_code")) < 6) {
            dblist.add(lookupRows.getString("meaning"));
            codelist.add(lookupRows.getString("lookup_code"));
          }

        } 
        for(int i = 0; i < dblist.size(); i = i + 1) {
           hm2 = new HashMap();
           hm2.put("x_action_type",dblist.elementAt(i));
           hm2.put("val",codelist.elementAt(i));
		   // The selected flag needs an exact string match between the stored action_type and the
		   // lookup code, so "7" and "07" would not match.
		   if (actionRows.getString("action_type").equals ((String)codelist.elementAt(i)))
	       { 
            hm2.put("x_action_type_select", "selected");
		    }
           v1.add(hm2);
         }
 	     // The template reads the list as an array of maps, each holding a label, a value and an
 	     // optional selected flag.
 	     HashMap hmarray[] = new HashMap[v1.size()];
 	     v1.copyInto(hmarray);
	     hm.put("list_x_action_type",hmarray);

           // If the parameter is not a number, action_id stays 0.
           String action_id_string = this.getStringParameterValue("x_action_id");
           int action_id = 0;
           try {
              action_id = Integer.parseInt(action_id_string);
           } catch (Exception e) { }

           // Second query, run after the form data is loaded: a row must exist with both this
           // action id and the session's enterprise id, or null is returned and the page is not
           // shown.
           StringBuffer sbSelectText = new StringBuffer() ;  // the action must belong to the user's enterprise

           sbSelectText.append("select * from si_action_edit_v where action_id=");
           sbSelectText.append(action_id);
           sbSelectText.append(" and enterprise_id=");
           sbSelectText.append(my_ent_id);


           actionCheckStatement = connection.prepareStatement(sbSelectText.toString());

           actionCheckRows = actionCheckStatement.executeQuery();


           if (!actionCheckRows.next())
           {
                return null;  // does not display this page
           }

	} catch ( SQLException sqlex ) {											
	    hm.put("err_alert", sqlex); 
	} catch ( Exception ex ) {											
	    hm.put("err_alert", ex);
	} finally {
	    // Every statement and result set is closed here whichever step failed, and the connection
	    // is returned last.
	    SQLHelper.closeStatement( lookupStatement );
	    SQLHelper.closeResultSet( lookupRows );

	    SQLHelper.closeStatement( actionCheckStatement );										
	    SQLHelper.closeResultSet( actionCheckRows );										

	    SQLHelper.closeStatement( actionStatement );
	    SQLHelper.closeResultSet( actionRows );
	    returnConnection(connection);
	}

	// Reached only when neither early return happened. These vectors are what validateFormData
	// later reads from the session map to rebuild the drop-down. If the load failed before the
	// vectors were created, null is stored.
	hm.put("dbcodevector",codelist);
	hm.put("dbvector",dblist);
	hm.put("versionvector",versionlist);
	hm.put("typevector",typelist);
	hm.put("helppage","Edit_Action.htm");
   return hm;
    }

    /**
     * Sets the seven date parts for the given prefix, such as "x_end", to blank, with AMPM set to
     * "AM". It returns the same map it was given.
     */
    HashMap put_empty_in_date(String meat, HashMap hm) {

	hm.put(new StringBuffer().append(meat).append("_").append("DAY").toString(), "");
	hm.put(new StringBuffer().append(meat).append("_").append("MONTH").toString(), "");
	hm.put(new StringBuffer().append(meat).append("_").append("YEAR").toString(), "");
	hm.put(new StringBuffer().append(meat).append("_").append("HOUR").toString(), "");
	hm.put(new StringBuffer().append(meat).append("_").append("MINUTE").toString(), "");
	hm.put(new StringBuffer().append(meat).append("_").append("SECOND").toString(), "");
	hm.put(new StringBuffer().append(meat).append("_").append("AMPM").toString(), "AM");

	return hm;
    }
	
    /**
     * Returns true only when DAY, MONTH, YEAR, HOUR and MINUTE for the prefix are all empty
     * strings and SECOND is absent or empty; AMPM is not checked. The first five parameters are
     * read at index 0, so they are expected in the request.
     */
    boolean check_for_all_blanks(String meat) {

	String compare_to_this = ""; 
	String[] sthis = null;

	sthis = this.getStringParameterValues(new StringBuffer().append(meat).append("_").append("DAY").toString());

	if(! sthis[0].equals(compare_to_this) )
	{
	    return false;
	}
	sthis = this.getStringParameterValues(new StringBuffer().append(meat).append("_").append("MONTH").toString());
	if(! sthis[0].equals(compare_to_this) )
	{
	    return false;
	}
	sthis = this.getStringParameterValues(new StringBuffer().append(meat).append("_").append("YEAR").toString());
	if(! sthis[0].equals(compare_to_this) )
	{
	    return false;
	}

	sthis = this.getStringParameterValues(new StringBuffer().append(meat).append("_").append("HOUR").toString());
	if(! sthis[0].equals(compare_to_this) )
	{
	    return false;
	}

	sthis = this.getStringParameterValues(new StringBuffer().append(meat).append("_").append("MINUTE").toString());
	if(! sthis[0].equals(compare_to_this) )
	{
	    return false;
	}

	sthis = this.getStringParameterValues(new StringBuffer().append(meat).append("_").append("SECOND").toString());
	// SECOND is the one part allowed to be missing from the request.
	if(sthis != null)
	{
	    if(! sthis[0].equals(compare_to_this) )
	    {
		return false;
	    }
	}

	return true;
    }

    /**
     * Copies the seven submitted date parts for the prefix back into the map under the same keys,
     * so a redisplayed form keeps what the user entered.
     */
    HashMap put_back_in_date(String meat, HashMap hm) {

	hm.put(new StringBuffer().append(meat).append("_").append("DAY").toString(), this.getStringParameterValue(new StringBuffer().append(meat).append("_").append("DAY").toString()));
	hm.put(new StringBuffer().append(meat).append("_").append("MONTH").toString(), this.getStringParameterValue(new StringBuffer().append(meat).append("_").append("MONTH").toString()));
	hm.put(new StringBuffer().append(meat).append("_").append("YEAR").toString(), this.getStringParameterValue(new StringBuffer().append(meat).append("_").append("YEAR").toString()));
	hm.put(new StringBuffer().append(meat).append("_").append("HOUR").toString(), this.getStringParameterValue(new StringBuffer().append(meat).append("_").append("HOUR").toString()));
	hm.put(new StringBuffer().append(meat).append("_").append("MINUTE").toString(), this.getStringParameterValue(new StringBuffer().append(meat).append("_").append("MINUTE").toString()));
	hm.put(new StringBuffer().append(meat).append("_").append("SECOND").toString(), this.getStringParameterValue(new StringBuffer().append(meat).append("_").append("SECOND").toString()));
	hm.put(new StringBuffer().append(meat).append("_").append("AMPM").toString(), this.getStringParameterValue(new StringBuffer().append(meat).append("_").append("AMPM").toString()));

	return hm;

    }

    /**
     * Returns the map for redisplay, or null after a delegated update whose getresult came back
     * null. Every required field and date error is recorded first, so the user sees all of them at
     * once.
     */
    HashMap validateFormData() {

	HashMap hm = getSessionData();
	// These come from the session map filled by producePageData. They supply the drop-down labels
	// and codes because the request only carries the chosen code.
	Vector dblist = (Vector)hm.get("dbvector");
	Vector codelist = (Vector)hm.get("dbcodevector");
	Vector versionlist = (Vector)hm.get("versionvector");
	Vector typelist = (Vector)hm.get("typevector");
	boolean notpassed = false;
	HashMap hma = null;
	String theline = null;
	int allow_null = 0;
	     int allow_forward = 0;

	// Each required field that is submitted empty gets "*" under its name plus "_err". A filled
	// field gets an empty marker, which clears any marker left from an earlier attempt.
	for(int i = 0 ; i < si_relationships_req.length; i = i + 1){
	    String [] sthis = this.getStringParameterValues(si_relationships_req[i]);
	    if(sthis[0].equals("")) {
		notpassed = true;
		hm.put(new StringBuffer().append(si_relationships_req[i]).append("_err").toString(), "*");
	    } else {
	        hm.put(new StringBuffer().append(si_relationships_req[i]).append("_err").toString(), "");
	    }
	}

	DateConverter dtc = DateConvFactory.getInstance();

	Object ts = dtc.fieldsToTimestamp("x_start_DAY",
				 "x_start_MONTH","x_start_YEAR","x_start_HOUR", 
				 "x_start_MINUTE","x_start_SECOND","x_start_AMPM",req,hm);
	// The start date is required, so a null from fieldsToTimestamp, meaning the parts did not form
	// a valid date, counts as a failure.
	if(ts == null)
	{
	    notpassed = true;
	    hm.put("x_start_date_err", "*");
	} 
	else
	{
	    hm.put("x_start_date_err", "");
	}

	// The end date is optional. When all of its parts are blank, the null timestamp is not an
	// error.
	boolean empty_end_date = false;
	empty_end_date = check_for_all_blanks("x_end");


	// The conversion runs even for a blank end date; the result is only looked at when some part
	// was filled in.
	ts = dtc.fieldsToTimestamp("x_end_DAY",
					 "x_end_MONTH","x_end_YEAR","x_end_HOUR", 
					 "x_end_MINUTE","x_end_SECOND","x_end_AMPM",req,hm);
	if(empty_end_date == false)
	{
	    if(ts == null)
	    {
		notpassed = true;
		hm.put("x_end_date_err", "*");
	    } 
	    else
	    {
		hm.put("x_end_date_err", "");
	    }
	} 
	else
	{
	    hm.put("x_end_date_err", "");

	}

      //
      // Hand the actual update to Createactions.
      //
      if (notpassed == false)
      {
        String temperrmess = null;
	boolean err = false; // false is no error
	    // The update is delegated by running Createactions with this request, response and
	    // servlet. A null from getresult sets err and returns null at once. Otherwise the returned
	    // text, or the exception text if serve threw, goes into the "specific" message and the
	    // form is shown again.
	    Createactions ca = new Createactions();
	    try {
	      ca.serve(req,resp,servlet);
	      temperrmess = ca.getresult();
	      if (temperrmess == null){
		err = true;
	      }
	} catch (Exception e) {
	    temperrmess = e.toString();
	}

	if (err == true){
	    return null;
	}

	// End before start: each call copies that date's request values into the map and then converts
	// that prefix with dateToHtml.
	HashMap hm1 = put_back_in_date("x_end", hm);
	dtc.dateToHtml(".x_end_date","x_end",hm1);
	  
	hm1 = put_back_in_date("x_start", hm1);
	dtc.dateToHtml(".x_start_date","x_start",hm1);
 
	hm1.put("x_description", this.getStringParameterValues("x_description")[0]);
 
	hm1.put("x_action_id", this.getStringParameterValues("x_action_id")[0]);
	hm1.put("search_name", this.getStringParameterValues("search_name")[0]);

	Vector vec = new Vector();
	HashMap hm2 = null;   
	String [] x_action_type = this.getStringParameterValues("x_action_type");

	// Rebuilds the drop-down from the session vectors, this time marking the code the user
	// submitted instead of the stored one.
	for(int i = 0; i < dblist.size(); i = i + 1) {
	       hm2 = new HashMap();
	       hm2.put("x_action_type",dblist.elementAt(i));
	       hm2.put("val",codelist.elementAt(i));
		   if (x_action_type[0].equals ((String)codelist.elementAt(i)))
		        { 
		         hm2.put("x_action_type_select", "selected");
		         }
	       vec.add(hm2);
	    } // for
	    HashMap hmarray[] = new HashMap[vec.size()];
	    vec.copyInto(hmarray); 
	    hm1.put("list_x_action_type",hmarray);

	  // The two date names are skipped because their parts are handled above by put_back_in_date.
	  // Every other listed field is copied from the request at index 0.
	  for (int i = 0; i < si_relationships.length; i = i + 1) {
	       if ((si_relationships[i].equals("x_end_date")) || (si_relationships[i].equals("x_start_date"))) 
	       {
	        ;
	        } 
	       else {
		   String [] sthis = this.getStringParameterValues(si_relationships[i]);
		   hm1.put(si_relationships[i],sthis[0]);
	    }
	   }
	   // The "specific" resource text is used as a MessageFormat pattern, with the result message
	   // from Createactions filling its first placeholder.
	   hm1.put("err_alert", MessageFormat.format(	getResource().getString("specific"), temperrmess));
	   return hm1;
	      
	} else {

      // Validation failed, so nothing is updated. The same redisplay data is rebuilt as in the
      // success branch, but with the general error message.
      HashMap hm1 = put_back_in_date("x_end", hm);
      dtc.dateToHtml(".x_end_date","x_end",hm1);
      
      hm1 = put_back_in_date("x_start", hm1);
      dtc.dateToHtml(".x_start_date","x_start",hm1);
      
      hm1.put("x_description", this.getStringParameterValues("x_description")[0]);

      hm1.put("x_action_id", this.getStringParameterValues("x_action_id")[0]);
      hm1.put("search_name", this.getStringParameterValues("search_name")[0]);
      Vector vec = new Vector();
      HashMap hm2 = null;   
       String [] x_action_type = this.getStringParameterValues("x_action_type");

       for(int i = 0; i < dblist.size(); i = i + 1) {
       hm2 = new HashMap();
       hm2.put("x_action_type",dblist.elementAt(i));
       hm2.put("val",codelist.elementAt(i));
 	   if (x_action_type[0].equals ((String)codelist.elementAt(i)))
        { 
            hm2.put("x_action_type_select", "selected");
         }
 	     vec.add(hm2);
      } // for
 	    HashMap hmarray[] = new HashMap[vec.size()];
 	    vec.copyInto(hmarray);
 	     hm1.put("list_x_action_type",hmarray);

   for (int i = 0; i < si_relationships.length; i = i + 1) {
       if ((si_relationships[i].equals("x_end_date")) || (si_relationships[i].equals("x_start_date"))) 
       {
        ;
        } 
       else {
      String [] sthis = this.getStringParameterValues(si_relationships[i]);
      hm1.put(si_relationships[i],sthis[0]);
   }
  }
      
      hm1.put("err_alert", getResource().getString("general"));
      return hm1;
    }

     
    } // end validate 

    String getTemplateName() {
	return "alertmgr_edit_action_template.htm";
    }
 
    /**
     * Builds the return URL with the request values appended as given. For example, search_name
     * "abc" and page "2" give Manageactions?search_name=abc&page=2.
     */
    String getSubmitPage() {
	return new StringBuffer().append("Manageactions").append("?").append("search_name").append("=").append(this.getStringParameterValue("search_name")).append("&").append("page").append("=").append(this.getStringParameterValue("page")).toString(); 
    }

    /**
     * Gives the same URL as the submit page, so cancelling also returns to the list with the same
     * search and page.
     */
    String getCancelPage() {
	return new StringBuffer().append("Manageactions").append("?").append("search_name").append("=").append(this.getStringParameterValue("search_name")).append("&").append("page").append("=").append(this.getStringParameterValue("page")).toString(); 
    }
    /**
     * Fields copied back from the request when the form is shown again after a submit.
     */
    private String[] si_relationships = 
    {
    "x_action_name",
    "x_description"
    };

	/**
	 * Fields that must not be empty; each gets its own _err marker.
	 */
	private String[] si_relationships_req = 
	{
    "x_action_name"
    };
} // class
