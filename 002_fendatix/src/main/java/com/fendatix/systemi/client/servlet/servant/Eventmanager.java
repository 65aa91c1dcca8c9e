/*
 * Builds the model map for the event-assignment list page. It reads the filter request parameters
 * (event name, assignee, status, date and category) and echoes them back so the form keeps its
 * state. It then checks them and runs a paged query whose rows become per-event maps under
 * "events_list". The where clause, the carried-over "CP_" parameter string and the scroller
 * customizer each come from an override that calls the parent's builder and appends the assignee
 * filter. The inherited scroller gets the requested page before any row is read and is applied to
 * the model at the very end.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundDate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class Eventmanager extends Managemyevents 
{
	private static final String  CLASS_ID = "Eventmanager";
	private static final String USRNAME_CHECK = "usrnamecheck";
	private static final String USRNAME_CHECKED = "USERNAME_CHECKED";

	/**
	 * Returns early with only "err_alert" added when a filter fails its check. A database error
	 * also sets "err_alert", but the method still applies the scroller and returns the partly
	 * filled model.
	 */
	HashMap producePageData()
	{
    // Base Return Object.
		HashMap modelData = new HashMap();
        modelData.put("scrollbar",null);

		modelData.put("helppage","Introduction_to_Managing_Events.htm");

		/* LHS Navigation. */
		modelData.put("EVT_MNG","_on");

		/* Labels. */
		addLabelNames(modelData);

		String eventday = null;
		String eventmonth = null;
		String eventyear = null;
     /* Obtain session values. */
		String enterpriseId = String.valueOf(getSession().getValue("enterpriseid"));
		String userId = String.valueOf(getSession().getValue("userid")); 

		int page = getIntParameterValue("page",1,0);

			String alertMsg = getStringParameterValue("ALERT_MSG");                            
			String eventname    = getStringParameterValue("enamecheck");     
			String msgName      = getStringParameterValue("search_name");
			String uNamecheck   = getStringParameterValue("search_name2");
			String radioCheck[] = getStringParameterValues("opt");            
			String checkboxCheck[]=getStringParameterValues("view_status");            						
			String viewCategory = getStringParameterValue("view_category", "-1", 0);
			String[] usernameCheck = getStringParameterValues("usrnamecheck");
			String dateCheckbox[]  = getStringParameterValues("datecheck");            
			String selectedMonth[] = getStringParameterValues("month");            
			String selectedDay[]   = getStringParameterValues("day");            
			String selectedYear[]  = getStringParameterValues("year");            

        /* Set page info. */
		modelData.put("page",String.valueOf(page));
		// Set before the result loop, where each row is offered to scroller.next() and skipped
		// when that returns false.
		scroller.setPage(page);	  

		modelData.put("ALERT_MSG",""); 
		// A missing or empty alert falls back to the "ALERT_INIT" resource message.
		if (alertMsg == null || alertMsg.length() <=0 ) 
		{
			alertMsg = getResourceMsg("ALERT_INIT");  
		}                     
		modelData.put("ALERT_MSG",alertMsg); 

		if ( msgName != null ) 
		{
			// Echoed with '*' turned into '%' and '+' into a space, so typed text "smi*+j" is
			// shown as "smi% j".
			modelData.put("search_name", msgName.replace('*','%').replace('+',' '));
		}
		if ( uNamecheck != null ) 
		{
			modelData.put("search_name2", uNamecheck.replace('*','%').replace('+',' '));
		}    
		if ( eventname != null ) 
		{
			modelData.put("ENAME_CHECKED","checked");
		}
		// With the assignee checkbox unticked, search_name2 is overwritten with an empty string
		// even if a value was stored just above.
		if ( usernameCheck != null ) 
		{
			modelData.put(USRNAME_CHECKED,"checked");
		}    
		else
			modelData.put("search_name2", "");
        
		// Records that today's date was chosen by default, so the date is bound to the query later
		// even without the "datecheck" box.
		boolean defaultCalDate = false;
		if ((radioCheck == null) && (checkboxCheck == null)) { // default to today's date when no filter is selected
			Calendar calDate = Calendar.getInstance();
			eventmonth = "" + ( calDate.get(Calendar.MONTH) + 1 );
			eventday = "" + calDate.get(Calendar.DATE);
			eventyear = "" + calDate.get(Calendar.YEAR);
			defaultCalDate = true;
		}

		// Explicit month, day and year replace today's date only when all three arrays are
		// present, and only their first values are used.
		if (selectedMonth != null && selectedDay != null && selectedYear != null) {
			eventmonth = selectedMonth[0];
			eventday = selectedDay[0];
			eventyear = selectedYear[0];
		}
		java.util.Date eventdate = null;
		if ( (dateCheckbox != null) || (defaultCalDate)) {
			// Joins the parts as "month day year 10:10", e.g. month "3" and day "7" give "3 7
			// <year> 10:10". A null result counts as invalid input in the checks below.
			eventdate = AroundDate.formatDateFromString(eventmonth + " " + eventday + " " + eventyear + " " + "10:10");
			Logger.debug(CLASS_ID, "date: " + eventdate, null);            
			modelData.put("month",eventmonth); 
			modelData.put("day",eventday);
			modelData.put("year",eventyear);			
			modelData.put("DATE_CHECKED","checked");
		}

		// A status radio value takes precedence over the status checkbox, and with neither present
		// the value stays 0.
		int radioCheckVal = 0;
		if (radioCheck == null) {
			if (checkboxCheck != null)  {
				radioCheckVal = Integer.parseInt(checkboxCheck[0]);                    
			}
		}
		else  {
			radioCheckVal = Integer.parseInt(radioCheck[0]);
		}

		// Marks at most one of select0 to select3 as "selected". A value outside 0 to 3 leaves all
		// four blank.
		for (int i=0; i < 4; i++) {
			if (i == radioCheckVal) {
				modelData.put("select"+i,"selected");
			}
			else{
				modelData.put("select"+i,"");
			}                    
		}

		// preliminary validations
		if ( (eventname != null) && (msgName != null )) {
			// A ticked name search with empty text stops with the "verify" message before any
			// query runs.
			if (msgName.equals("")) {
				modelData.put("err_alert",getResource().getString("verify"));
				return modelData;
			}
        }
		if ( (dateCheckbox != null)) {

			if (eventdate == null) {
				modelData.put("err_alert", getResourceMsg("general"));            
				return modelData;
			}
		}
		if ( (usernameCheck != null)) {
			if (uNamecheck != null) {
				if (uNamecheck.equals("")) {
					modelData.put("err_alert",getResource().getString("verify"));
					return modelData;
				}
			}
		}
	/* Create base where clause. */
		String customizer = createCustomizer(radioCheckVal, defaultCalDate, eventmonth, eventday, eventyear, eventname, msgName, uNamecheck, dateCheckbox, usernameCheck);
		String parameters_str = createCPTparams(page, eventname, msgName, uNamecheck,radioCheck, checkboxCheck, dateCheckbox, usernameCheck, selectedMonth, selectedDay, selectedYear);

		String whereCond = createSearchClause(eventname, msgName, uNamecheck, radioCheck, checkboxCheck, dateCheckbox, usernameCheck, viewCategory);

		// Appended after the assignee filter, so the list comes out newest first.
		whereCond += " order by A.creation_date desc";

		String query = createQuery(radioCheckVal, enterpriseId, whereCond);

		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement pStmt = null;

		ArrayList  allevents =  new ArrayList();
		HashMap pageData = null;

		try 
		{
			// Whatever happens later, the finally block hands this connection back through
			// returnConnection.
			conn = getDefaultConnection("Eventmanager", false);
			pStmt = conn.prepareStatement(query);
			if (pStmt != null) {
				if ( (dateCheckbox != null) || defaultCalDate) {
					java.sql.Date sqlEventDate = new java.sql.Date(eventdate.getTime());
					pStmt.setDate(1, sqlEventDate);
					if ((dateCheckbox != null) && defaultCalDate) // the search clause then has two dates
						pStmt.setDate(2, sqlEventDate);
				} 
				if (eventname != null)
					pStmt.setString(1 + (defaultCalDate ? 1 : 0) + (dateCheckbox != null ? 1 : 0), searchPattern(msgName));
				rs = pStmt.executeQuery();

				int infoletId  =  0;
				long processoid = -1;
				long assignmentId;
				while (rs.next())
				{  
					if ( !scroller.next()) 
					 continue; 

					String eventName = rs.getString(1);                                
					infoletId = rs.getInt(2);
					processoid = rs.getLong(3);
					// These positions follow the select list in getEventQuery: 1 event_name, 2
					// infolet_id, 3 process_instance_id, 4 status, 5 status_desc, 13 assignment_id
					// and 14 offline_status.
					assignmentId = rs.getLong(13);

					pageData = new HashMap();

					// The full name is stored for the alt text before it is shortened.
					pageData.put(".name_alt",Managemyevents.removeIllegalChars(eventName));                                                    

					// Names over 33 characters are cut at the first "(" if it falls within the
					// first 30 characters, and otherwise at 30. Then "...(processId)" is appended,
					// so a 40-character name with "(" at index 12 keeps 12 characters plus "...("
					// + id + ")".
					if (eventName.length() > 33) {
						int idx = eventName.indexOf("(");
						if (idx == -1 || idx > 30) {
							idx = 30;
						}
						eventName = eventName.substring(0,idx);
						eventName += "...(" + processoid + ")";
					}
	
					int eventStatus = rs.getInt(4);
					String eventStatusDesc = rs.getString(5);

					pageData.put("event_name",eventName);
					pageData.put("infolet_id",String.valueOf(infoletId));            
					pageData.put("process_id",String.valueOf(processoid));
					pageData.put("assign_id",String.valueOf(assignmentId));            

					pageData.put("page",String.valueOf(page));            
        // Event Actions...
					pageData.put(".openlink",getOpenLink(parameters_str,infoletId,processoid,assignmentId));
					String offlineStatus = rs.getString(14);
					if ("Y".equals(offlineStatus)) {
						pageData.put("offline_status", "Offlined");
						// The row map stores itself under "offline" or "online", so a template
						// section keyed on either name sees the same row values.
						pageData.put("offline", pageData);
					} else {
						pageData.put("online", pageData);
					}
					// status 4: unopened event
					if (eventStatus == 4) {
						HashMap changestatus = new HashMap();
						HashMap startWorkParams = new HashMap();
						startWorkParams.put("infolet_id",new StringBuffer().append(infoletId).append("").toString());
						startWorkParams.put("process_id",String.valueOf(processoid));            
						startWorkParams.put("page",String.valueOf(page));              
						pageData.put("openimg", "Start Work");
					} else {
						pageData.put("changestatus", null);
						pageData.put("statusdesc", eventStatusDesc);
					}
					triggerRowColor(pageData);
	                // These columns are read by name. CREATIONDATE is the alias that the select
	                // list gives a second copy of creation_date.
	                pageData.put("assigned_username", rs.getString("assigned_to_username"));
					Timestamp timeStamp = rs.getTimestamp("CREATIONDATE");
					String fmtDate = DateConvFactory.getInstance("DEFAULT_FORMAT").dateToString(timeStamp);                        
					pageData.put("event_date",fmtDate);
	                timeStamp = rs.getTimestamp("DUE_DATE");
					fmtDate = DateConvFactory.getInstance("DEFAULT_FORMAT").dateToString(timeStamp);
					pageData.put("due_date",fmtDate);
					String reassignStatusDesc="";
					// status 2: completed event, cannot be reassigned
					if (eventStatus != 2) {
						// The page-level "allparams" is set only when at least one row on this
						// page is not completed. Each such row writes the same value.
						modelData.put("allparams",parameters_str);
						HashMap reassign = new HashMap();
						reassign.put("reassignlink",getReassignLink(page,infoletId,processoid,assignmentId,rs.getString("reassignment_infolet_id")));
						addLabelNames(reassign);
						pageData.put("reassign", reassign);
					} else {
						HashMap noreassign = new HashMap();                            
						addLabelNames(noreassign);
						pageData.put("noreassign",noreassign);                        
					}
					allevents.add(pageData);
				} 

				modelData.put("events_list",allevents);
			}

        // call the method to load the metric drop down values
			loadMetricCategories(conn, modelData, viewCategory);
		} 
		catch(SQLException e) 
		{
			Logger.error(CLASS_ID,"SQLException ",e);
			modelData.put("err_alert", getResourceMsg("general"));
		} 
		catch(Exception e1)
		{
			Logger.error(CLASS_ID,"Exception: ",e1);
			modelData.put("err_alert", getResourceMsg("general"));
		} 
		finally
		{
			// Closed in reverse order of opening: result set, then statement, then the connection
			// is returned.
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(pStmt);
			returnConnection(conn);
		}
		modelData.put("classname",CLASS_ID); 
		// Applied on the success path and after a caught database error alike, with the customizer
		// string built before the query.
		scroller.apply(modelData, customizer);
		return modelData;
	}

	/**
	 * Extends the parent's clause with an assignee filter only when the "usrnamecheck" box is
	 * ticked. A null or empty name becomes "%%", which matches any name, and text containing a
	 * quote first goes through EscapeHelper.addChar. Typed "*son" becomes "like upper('%son')".
	 */
	protected String createSearchClause(String eventname, String msgName, String uNamecheck, String[] radioCheck, String[] checkboxCheck, String[] dateCheckbox, String[] usernameCheck, String viewCategory) {
		String whereCond = super.createSearchClause(eventname, msgName, radioCheck, checkboxCheck, dateCheckbox, viewCategory);
		String uname;
		if (uNamecheck != null  && ! "".equals(uNamecheck) ) {
			uname = uNamecheck;
			if (uname.indexOf("'") != -1)  {
				uname = EscapeHelper.addChar(uname, '\'', '\'');
			}
		} else
		    uname = "%%";

		if (usernameCheck != null) {
			whereCond += " and upper(A.assigned_to_username) like upper('" + uname.replace('*', '%').replace('+', ' ') + "')";
		}
        return whereCond;
	}

	/**
	 * Appends the assignee text, with '%' turned back into '*', and the checkbox value under the
	 * "CP_" prefix. Eventofflineunlockpopup.getEventPageParams keeps only parameters with that
	 * prefix.
	 */
	protected String createCPTparams(int page, String eventname, String msgName, String uNamecheck, String[] radioCheck, String[] checkboxCheck, String[] dateCheckbox, String[] usernameCheck, String[] selectedMonth, String[] selectedDay, String[] selectedYear) {
		String ret_params = super.createCPTparams(page, eventname, msgName, radioCheck, checkboxCheck, dateCheckbox, selectedMonth, selectedDay, selectedYear);
		if (uNamecheck != null) {
			ret_params += "&CP_search_name2=" + uNamecheck.replace('%', '*');
		}
		if (usernameCheck != null){
			ret_params +=  "&CP_" + USRNAME_CHECK + "=" + usernameCheck[0];
		}
		return ret_params;
	}

	/**
	 * Carries the same assignee values as createCPTparams but without the "CP_" prefix.
	 */
	protected String createCustomizer(int radiocheck, boolean defaultCalDate, String eventmonth, String eventday, String eventyear, String eventname, String msgName, String uNamecheck, String[] dateCheckbox, String[] usernameCheck){
		String customizer = super.createCustomizer(radiocheck, defaultCalDate, eventmonth, eventday, eventyear, eventname, msgName, dateCheckbox);
		if (uNamecheck != null) {
			customizer += "&search_name2=" + uNamecheck.replace('%', '*');
		}
		if (usernameCheck != null) {
			customizer += "&" + USRNAME_CHECK + "=" + usernameCheck[0];
		}

		return customizer;
	}

	/**
	 * The string ends at "A.enterprise_id=", so any caller must append the enterprise id and the
	 * rest of the clause.
	 */
	protected String getEventQuery() {
	return "select A.event_name, A.infolet_id, A.process_instance_id,A.status, A.status_desc, A.creation_date, A.creation_date CREATIONDATE, A.assigned_to_username, A.captured_by, A.reassignment_infolet_id, A.assignment_text, A.form_name, A.assignment_id, A.offline_status, A.due_date from si_ems_event_assignments_v A where A.enterprise_id=";
	}

	String getSubmitPage() {
		return "Eventmanager";
	}

	String getCancelPage() {
		return "Eventmanager";
	}

	String getTemplateName() {
		return "all_eventassign_list_template_ns.htm";
	}
	
	void displayLog(String str) {
		Logger.debug(CLASS_ID,str,null); 
	}

	void displayLog(String str, Object obj) {
		Logger.debug(CLASS_ID,str + ":\t" + obj.toString(),null); 
	}
	
	void displayLog(String str, int i) {
		Logger.debug(CLASS_ID,str + ":\t" + String.valueOf(i),null); 
	}

	protected boolean isLabelsNeeded()	  {
		return false;
	}

    /**
     * Returned by getAllowences as the only responsibility listed for this page.
     */
    static final Object[] ALLOWED_RESPS = {ResponsibilitiesHelper.MANAGE_ASSIGNMENTS};
	protected Object[] getAllowences()  {
		return ALLOWED_RESPS;
	}

}
