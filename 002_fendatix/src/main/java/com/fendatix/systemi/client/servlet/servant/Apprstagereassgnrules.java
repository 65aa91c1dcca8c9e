/*
 * Lists the reassignment rules of one lifecycle stage, ten to a page, and deletes the rules a user
 * ticks. producePageData reads the request parameters and looks up the lifecycle and stage names.
 * It builds a rule-type filter list, then queries the stage's rules and turns type codes, infolet
 * ids and activity ids into display names using lookup lists loaded beforehand. Ticks survive
 * paging because put_in_hash copies each shown row's "delete"+n checkbox into session key "ref"+n,
 * and gettemp/getflag turn those keys back into "checked". validateFormData gathers the ticked
 * ids, deletes each through a stored procedure, renumbers the remaining rules, commits or rolls
 * back, and then rebuilds the page with producePageData.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * This class implements the "Business Logic" to display Stage reassignment rules for an Application Lifecycle
 * Stage
 */
public final class Apprstagereassgnrules extends BaseFormProcessor {

	static final String HV_ERROR = "error";
	/**
	 * Resource key for the message shown when no connection is available; it is formatted with the
	 * current error text as its argument.
	 */
	static final String ERR_MSG_NOTCONNECTED = "not_connected";
	static final String HV_SEARCH_NAME = "SEARCH_NAME";

	/**
	 * A unique string used to identify logging messages.
	 */
	private static final String CLASS_ID = "Apprstagereassgnrules";

	/**
	 * Helper that encapsulates all scrolling logic.
	 */
	private ScrollHelper scroller;

/**
 * Constructor for Apprstagereassgnrules.
 */
public Apprstagereassgnrules() {
	super();

	setUseWrapper(true);

	// Scroller configuration
	scroller = new ScrollHelper(10, 5);
}

/**
 * Implementation of BaseFormProcessor.producePageData
 */
HashMap producePageData() {
	// Synchronize scroller with request parameters
	scroller.setPage(req);

	// Results go into the map from getSessionData; validateFormData writes valPageCallproPage into
	// its own getSessionData map and relies on this method reading it back here. ERROR and
	// SUCC_MSG are reset so an earlier message is not shown again.
	final HashMap resultData = getSessionData();
	resultData.put("ERROR", "");
	resultData.put("SUCC_MSG", "");
	resultData.put(HV_ERROR, null);
	resultData.put("APP_ADM", "_on");

	// Establish database connection
	Connection conn = null;
	try {
		// If no connection can be obtained, the page returns at once with only the exception
		// message set.
		conn = getDefaultConnection(CLASS_ID, false);
	} catch (final Exception e) {
		Logger.error(CLASS_ID, "exception obtaining connection.." + e, null);
		resultData.put("ERROR", e.getMessage());
		return resultData;
	}
	
	// A missing id falls back to -1, and that value is echoed to the template as the string "-1".
	int lifecycleId =  getIntParameterValue("lifecycleid", -1, 0);
	resultData.put("lifecycleid", "" + lifecycleId);
	int stageId =  getIntParameterValue("stageid", -1, 0);
	resultData.put("stageid", "" + stageId);
	int infoletId = getIntParameterValue("metric_id", -1, 0);
	resultData.put("metric_id", "" + infoletId);
	String page_lcs = getStringParameterValue("page_lcs","1", 0);
	resultData.put("page_lcs", page_lcs);
	String search_lcs = getStringParameterValue("search_lcs", "", 0);
	resultData.put("search_lcs", search_lcs);	
	resultData.put(":search_lcs", search_lcs);
	String page_stages = getStringParameterValue("page_stages", "1", 0);
	resultData.put("page_stages", page_stages);
	String search_stages = getStringParameterValue("search_stages", "", 0);
	resultData.put("search_stages", search_stages);		
	resultData.put(":search_stages", search_stages);
	
	try {
		final Connection con = conn;		
		final Vector rdata = new Vector();
		final Vector finaldata = new Vector();
		// If the session has no enterpriseid, toString throws, and the catch below reports it as
		// ERROR.
		final String enterpriseId = getSession().getValue("enterpriseid").toString();
		// get Lifecycle/Stage names
		resultData.put("lifecyclename",Apprlifecycleedit.getLifeCycleDesc(con,"" + lifecycleId, enterpriseId));
		resultData.put("stagename", Apprlifecyclestageedit.getLCStageName(con,"" + lifecycleId, "" + stageId) );
		
		// reassignment rule type list
		final HashMap[] field_code_list = SQLHelper.getLookupTable(con, "REASSIGNMENT_TYPE_CODE");
		// reassignment infolet metric list		
		final ArrayList reassignmentInfoletList = Apprstagereassgnruleedit.getReassignInfolets(con, enterpriseId);
		// Activity list
		final ArrayList activityList = Apprstagereassgnruleedit.getAllActivities(con, enterpriseId);
		
		//date format
        final DateConverter dateFormat = DateConvFactory.getInstance("DATE_ONLY"); 
        
		// search rule by type
		final int search_name = getIntParameterValue(HV_SEARCH_NAME, -1, 0); //choose type

		// The first entry uses code "-1" for "all", which matches the default SEARCH_NAME of -1,
		// so an unfiltered request lists every rule type.
		HashMap lifecycleDropdown;
		// reassignment rule type list, starting with the "all" entry
		final ArrayList reassignmentTypeList = new ArrayList(); 
			lifecycleDropdown =  new HashMap();
			lifecycleDropdown.put("lucode","-1");
			lifecycleDropdown.put("lumeaning",getResource().getString("all"));
			reassignmentTypeList.add(lifecycleDropdown);
		for(int i =0; i<field_code_list.length; i++) 
		{			
			field_code_list[i].put("selected","");
			// Only a positive filter marks an entry. For example, SEARCH_NAME=3 marks the lookup
			// row whose lucode is the string "3"; the number is turned into a string first because
			// lucode is compared as a string.
			if((search_name > 0) && ("" + search_name).equals(field_code_list[i].get("lucode")))
				field_code_list[i].put("selected","selected");
			reassignmentTypeList.add(field_code_list[i]);
		}

		resultData.put("rule_type", reassignmentTypeList);
		
		// populate reassignment rule list
		final String sqlStr = 
			"SELECT SEQUENCE_NUMBER, REASSIGNMENT_TYPE_CODE, REASSIGNMENT_INFOLET_ID, START_DATE, END_DATE, ACTIVITY_ID " + 
			" FROM SI_APPR_STAGE_REASSIGN_V " +
			" WHERE STAGE_ID = " + stageId + " and enterprise_id = " +
			getSession().getValue("enterpriseid").toString() +
			((search_name > 0) ? " AND REASSIGNMENT_TYPE_CODE = " + search_name : "") + 
			" order by SEQUENCE_NUMBER";

		// The type condition is added only when search_name is positive, so -1 returns every rule
		// of the stage. Rows come back ordered by sequence number, which the numbering below
		// depends on.
		Logger.debug(CLASS_ID, "appr stage reassign list sqlStr: " + sqlStr, null);		
		boolean valPageCallproPage1 = false;
		// A missing or "false" flag means a normal page request, so the ticks posted for the rows
		// just shown are saved. validateFormData sets the flag to "true" because it has already
		// run put_in_hash and cleared the ticks.
		String valPageCallproPage1__ = resultData.get("valPageCallproPage") != null? resultData.get("valPageCallproPage").toString() : "false";
		valPageCallproPage1 = valPageCallproPage1__.equalsIgnoreCase("false") ? false : true;
		if(!valPageCallproPage1)
		{
		  Logger.debug(CLASS_ID, "\nPushing results into hashmap", null);
		  put_in_hash(resultData);
		}
		else
		  Logger.debug(CLASS_ID, "\nNO...  From valpagecallpropage", null);
		// The flag is reset so the next ordinary request saves its ticks again.
		resultData.put("valPageCallproPage", "false");
		// Every row is counted, but only rows that scroller.next() accepts for the current page
		// are built. initnum and finalnum record the first and last shown row numbers. For
		// example, 25 rows with rows 11 to 20 accepted give initnum 11, finalnum 20 and a total of
		// 25.
		SQLHelper.executeQuery(conn,sqlStr, new ResultHandler() {
			public void handle(ResultSet rst) throws SQLException {
				int iFoundRows = 0;
				
				int initnum = 0, finalnum = 0;
				boolean first = true;
				while(rst.next()) {
					++iFoundRows;
					if (scroller.next()){
						if (first) 
						{
							initnum = iFoundRows;
							first = false;
						}
						HashMap rowData = new HashMap();	
						
						// row number
						rowData.put("num", (new Integer(iFoundRows)).toString());		
						// A row is marked "checked" when the session holds a non-null "ref" entry
						// for this row number, which restores ticks made on an earlier visit.
						rowData.put("checkflag", gettemp(iFoundRows));
						rowData.put("stageid", "" + stageId);
						rowData.put("lifecycleid", "" + lifecycleId);
						rowData.put("metric_id", "" + infoletId);						
						// get reassignment rule type
						int ruletype = rst.getInt(2); 
						String rule_type = "";
						// A linear search of the lookup table. If no code matches, the type name
						// stays empty.
						for(int j = 0; j < field_code_list.length; j++) {
							if(("" + ruletype).equals(field_code_list[j].get("lucode")))
							{
								rule_type = field_code_list[j].get("lumeaning").toString();			
								break;
							}
						}
						rowData.put("rule_type", rule_type);
						
						// get reassignment infolet
						int riid = rst.getInt(3);
						String reassignInfoletName = "";
						for(int l=0; l<reassignmentInfoletList.size();l++) {
								HashMap infoletRow = (HashMap)reassignmentInfoletList.get(l);
								if(("" + riid).equals(infoletRow.get("metric_id").toString()))
								{
									reassignInfoletName = infoletRow.get("metric_name").toString();									
									break;
								}								
							}
						rowData.put("reassignment_infolet", reassignInfoletName);	
						// An empty map under no_infolet marks rows whose infolet id matched no
						// entry in the infolet list. The activity check below works the same way.
						if (reassignInfoletName == null || reassignInfoletName.length() == 0 ) {
							rowData.put("no_infolet", new HashMap());
						}						
						
						// get activity
						int activity_id = rst.getInt(6);
						String myActivityName = "";
						for (int q=0; q < activityList.size(); q++) {
							HashMap activityRow = (HashMap)activityList.get(q);
							if (("" + activity_id).equals(activityRow.get("activity_id").toString()))
							{
								myActivityName = activityRow.get("activity_name").toString();
								break;
							}
						}
						rowData.put("activity", myActivityName);						
						if (myActivityName == null || myActivityName.length() == 0) {
							rowData.put("no_activity", new HashMap()); 
						}
						
						
						// get sequence number
						rowData.put("sequence", rst.getString(1));
						
						// This uses the running row count, not the final total, so page_rules is
						// the page holding this row. Row 20 gives 20/10 = 2, and row 23 gives
						// 23/10 + 1 = 3.
						int totalPages = 1;
						if (iFoundRows % 10 == 0)
							totalPages = iFoundRows/10;
						else
							totalPages = (iFoundRows/10) + 1;
						
						rowData.put("search_rules", "" + search_name);
						rowData.put("page_rules",""+totalPages);
						rowData.put("search_stages", search_stages);
						rowData.put("page_stages", page_stages);
						rowData.put("search_lcs",search_lcs);
						rowData.put("page_lcs", page_lcs);
						applyUniqueId(rowData);
						
						// The dates are formatted with the date-only converter obtained earlier.
						final Date startDate = rst.getDate(4);
						final Date endDate = rst.getDate(5);
						rowData.put("start_date",dateFormat.dateToString(startDate));
						rowData.put("end_date",dateFormat.dateToString(endDate));
						rowData.put("dependentflag","0");
						triggerRowColor(rowData);
						rdata.addElement(rowData);
				
						finalnum = iFoundRows;
				  }
			  }
			  // After the loop, finaldata holds exactly three strings: the first shown row, the
			  // last shown row and the total. If no row fell on the page, the first two are "0".
			  finaldata.addElement("" + initnum);
			  finaldata.addElement("" + finalnum);
			  finaldata.addElement("" + iFoundRows);
		  }});

		// The rows are copied into an array for the template's rule_list.
		final HashMap[] ruleList = new HashMap[rdata.size()];
		rdata.copyInto(ruleList);
		resultData.put("rule_list", ruleList);
		
		// finaldata is filled only inside the handler, so this check skips the counters if the
		// handler never ran.
		if(finaldata.size() == 3)
		{
			resultData.put("total", finaldata.get(2));
			resultData.put("initnum", finaldata.get(0));
			resultData.put("finalnum", finaldata.get(1));
		  }
			
		scroller.apply(resultData);
	} catch (final Exception e) {
		final String msg = e.getMessage();
		Logger.error(CLASS_ID, "Exception: " + msg, null);
		resultData.put("ERROR", msg);
	} finally {
		// Return the connection back into the connection pool
		returnConnection(conn);
	}

	return resultData;
}

/**
 * Implementation of BaseFormProcessor.validateFormData
 */
  HashMap validateFormData() {  	
	final HashMap hashData = getSessionData();  	
  	// A "produce" submission only redisplays the page, for example when paging, and deletes
  	// nothing. It returns the session map, not the map producePageData returns.
  	if("produce".equals(getStringParameterValue("submit_flag"))) {
	  producePageData();
	  return hashData;
  	}
  	
	boolean flag = true;
	int noOfRules = 0;
	// A holds the error text. It is the argument of the not-connected message and becomes the page
	// error if a step fails.
	String A = "";	
	Connection conn = null;	
	CallableStatement cs = null;	

	int stageId =  getIntParameterValue("stageid", -1, 0);
	
	try {
		// The ticks on the page being submitted are saved first, so they are included along with
		// ticks kept from other pages.
		final HashMap sessiondata = put_in_hash(hashData);	
		String total_number = getStringParameterValue("total");
		String[] tickedElements = null;
		// When "total" is posted, the session entries ref1 to refTotal are gathered and removed,
		// so ticks from every page are deleted and none remain afterward. For example, with
		// total=25 and only ref3 and ref17 set, two ids are collected. A non-numeric total throws
		// and is handled as a failure. Without "total", the plain "delete" parameters are used.
		if((total_number!=null) && (!total_number.equals("")))
	  {
	  		// collect the rule ids ticked on all pages
	  		Vector a = new Vector(); 	  
	  		for(int i = 1; i <= Integer.parseInt(total_number); i++)
      {
		  		if(sessiondata.get("ref" + i) != null) {
						a.add((String)sessiondata.get("ref" + i));		  				  		
		  			sessiondata.remove("ref" + i);
		  		}
		  }
		  tickedElements = new String[a.size()];
		  for(int i = 0; i < a.size(); i++)
		  {
			  tickedElements[i] = (String)a.get(i);
			  }
			}  
    else
 	    tickedElements = getStringParameterValues("delete");
	
		// With nothing ticked, no connection is opened. flag stays true and noOfRules stays 0, so
		// both messages are cleared later.
		if (tickedElements != null){
			// Establish database connection		
			conn = getDefaultConnection(CLASS_ID, false);
			final Connection con = conn;
			// This return skips the redisplay. The finally block still runs and closes the null
			// statement.
			if(conn == null) {
				final String ERROR_MSG = MessageFormat.format(getResource().getString(ERR_MSG_NOTCONNECTED), A);
				hashData.put(HV_ERROR, ERROR_MSG);						
				return hashData;
			}			
			
			// Start to deleteStageRule
			cs = con.prepareCall(Dashboardedit.prepareSQLQuery(Apprstagereassgnruleedit.si_relationships, Apprstagereassgnruleedit.PROCESS_APPR_STAGE_REASSIGN));			
			
			for(int i = 0; i < tickedElements.length; i ++) {					
					// call procedure
					flag &= deleteStageRule(con, ""+ stageId, tickedElements[i], cs);
					noOfRules++;									
			}
			
			// reArrange the sequence number
			if (noOfRules > 0) {			
				// Renumbering runs only when at least one deletion was attempted, in the same
				// transaction as the deletions.
				flag &= reOrderRuleSequence(con, "" + stageId);
			
			}						
		}				
	} catch(final Exception e) {
		final String msg = e.getMessage();
		flag = false;
		A = msg;
		Logger.error(CLASS_ID, "Exception: " + msg, null);
	} finally {		
		// The deletions and renumbering are committed only if every step succeeded; otherwise all
		// of them are rolled back. A failed commit or rollback also sets flag to false.
		if (conn != null) {
		try {
			if(flag) {	
				Logger.debug(CLASS_ID+"????? ", "commited", null);
				conn.commit();
			}
			else {
				Logger.debug(CLASS_ID+"????? ", "rolled back", null);
				conn.rollback();
			}		
		} catch (SQLException e) {
			flag = false;
			Logger.error(CLASS_ID+"sql exception: ", e.toString(), e);
		}
		}
		SQLHelper.closeStatement(cs);
		returnConnection(conn);		
	}
	// This tells producePageData not to run put_in_hash again, because the ticks were already
	// gathered and removed above.
	hashData.put("valPageCallproPage", "true");
	final HashMap resultData = producePageData();	
	// On success the message comes from the resource key "ERROR_DELETE". If nothing was ticked,
	// both messages are blanked so the page shows no result message.
	if (flag) {
		A = getResource().getString("ERROR_DELETE");
		Logger.debug("Apprstagereassgnrules", "validateFormData..." + A, null);
		resultData.put("SUCC_MSG", A);	
		if (noOfRules == 0) {
			resultData.put("ERROR", "");
			resultData.put("SUCC_MSG", "");
		}
	} else {
		resultData.put("ERROR", A);
	}
	return resultData;
}

/**
 * Returns "checked" when the session map holds a non-null "ref"+i entry, and "" otherwise.
 */
String gettemp(final int i)
{
	return getflag(getSessionData(), i);  	
}  

/**
 * Uses the posted initnum and finalnum, the row range of the page just shown. For each row n in
 * that range it stores the posted "delete"+n value as "ref"+n, or null if the box was unticked, so
 * removed ticks are cleared. For example, with initnum 11, finalnum 20 and only delete13 posted,
 * ref13 gets a value and ref11 to ref20 otherwise become null. With no initnum nothing changes.
 */
HashMap put_in_hash(HashMap sessiondata)
{
	int i=0;	
	String[] initnum = getStringParameterValues("initnum");
	if(initnum == null)
		return sessiondata;
	int init_number = Integer.parseInt(initnum[0]);
	String[] finalnum = getStringParameterValues("finalnum");
	int final_number = Integer.parseInt(finalnum[0]);
	
	for(i = init_number; i <= final_number; i++)
	{
		String[] temp_deletenumbers = getStringParameterValues("delete" + i);	  		
		if(temp_deletenumbers != null)
 	     sessiondata.put("ref" + i, temp_deletenumbers[0]);
 	   else
 	   	 sessiondata.put("ref" + i, null);
	}
	return sessiondata;
 }
 
 /**
  * The row number is turned into the session key, so row 7 checks "ref7".
  */
 String getflag(HashMap sessiondata, int i){  
  String retval = "";
  if(sessiondata.get("ref" + ((new Integer(i)).toString())) != null)
    retval = "checked";
  return retval;
}

/**
 * Calls the prepared procedure with operation "DELETE", the stage id, the rule id, the session's
 * enterprise id and fixed values for the other inputs. Output 14 equal to 0 means success; any
 * other value logs the text from output 15 and returns false. Non-numeric ids throw and are caught
 * as a failure.
 */
private boolean deleteStageRule(final Connection conn,
				final String stageid, 
				final String reassign_rule_id, 
				final CallableStatement cs)

{	
	Logger.debug(CLASS_ID, " deleteStageRule: " + reassign_rule_id, null);
	final String enterpriseId = getSession().getValue("enterpriseid").toString();
	getSession().getValue("userid").toString();
	
	boolean flag = true;
	
  try {
    cs.setString(1, "DELETE");
    cs.setLong(2, (new Long(stageid)).longValue());
    cs.setLong(3, (new Long(reassign_rule_id)).longValue());
    cs.setInt(4, -1);
    cs.setInt(5, -1);
    cs.setInt(6, -1);
    cs.setInt(7, Integer.parseInt(enterpriseId));
    cs.setDate(8, null);
    cs.setDate(9, null);
    cs.setInt(10, 1);
    cs.setInt(11, 1);
    cs.setString(12, "");
    cs.setString(13, "");
	  cs.registerOutParameter(14, java.sql.Types.INTEGER);
	  cs.registerOutParameter(15, java.sql.Types.VARCHAR);
	  cs.execute();
	  
    if(cs.getInt(14) == 0)
    	flag = true;
    else
    {
    	flag = false;
    	Logger.debug(CLASS_ID, "error: " + cs.getString(15), null);
		}
	}
  catch(final Exception e) {
	flag = false;
	Logger.error(CLASS_ID, "Exception: " + e, e);	
  }

	Logger.debug(CLASS_ID, " deleteStageRule return: " + flag, null);
	return flag;
}

// reorder the sequence number
boolean reOrderRuleSequence(final Connection conn, final String stageid)
{
	// Reads the remaining sequence numbers of the stage in ascending order and rewrites them as
	// 1..n. For example, 1, 2, 4, 5 left after deleting 3 become 1, 2, 3, 4: 4 becomes 3 and 5
	// becomes 4. Because the rows are handled in ascending order, each target number has already
	// been freed when it is needed. The loop stops at the first failed update.
	Logger.debug(CLASS_ID, "in reording the rule sequence....", null);
	boolean flag = true;	
	final Vector originalsequence = new Vector();
	
	try {		
		SQLHelper.executeQuery(conn,"SELECT SEQUENCE_NUMBER " + 
			" FROM SI_APPR_STAGE_REASSIGN_V " +
			" WHERE STAGE_ID = " + stageid + " and enterprise_id = " + 
			getSession().getValue("enterpriseid").toString() + 
			" order by SEQUENCE_NUMBER", new ResultHandler() {
				public void handle(ResultSet rst) throws SQLException {
		
					// load the data into Vector
					while(rst.next())
						originalsequence.addElement(rst.getString(1));
					}});
					
	if (originalsequence.size() > 0) {
		final int maxSize = originalsequence.size();
		for (int i=0; i < maxSize; i++) {
			final int seq = (new Integer(originalsequence.elementAt(i).toString())).intValue();
			final int toSeq = i+1;
			if (seq != toSeq) {
	        	flag = SQLHelper.executeUpdate(conn, 
	        		"UPDATE SI_APPR_STAGE_REASSIGN "				  						
	        		+ " SET SEQUENCE_NUMBER = " + toSeq
	        		+ " WHERE STAGE_ID = " + stageid
	        		+ " and SEQUENCE_NUMBER = " + seq
	        		+ " and enterprise_id = " + getSession().getValue("enterpriseid").toString());
            	if (!flag)
            		break;
			 } // end if
		 } // end for loop
	 } // end if
	} catch(Exception e) {
		flag = false;
		Logger.error(CLASS_ID, "exception: " + e, e);
	}
	return flag;
}


String getTemplateName() {
	return "appr_stage_reassgn_rules.htmp";
}
/**
 * Implementation of BaseFormProcessor.getSubmitPage
 */
String getSubmitPage() {
	// Builds the link back to the lifecycle stages list and carries over its paging and search
	// state. The stage page is sent as "page" and the stage search as SEARCH_NAME, and both search
	// texts are URL-encoded.
	String page_stages = getStringParameterValue("page_stages", "1", 0);
	String search_stages = getStringParameterValue("search_stages", "", 0);
	String page_lcs = getStringParameterValue("page_lcs","1", 0);
	String search_lcs = getStringParameterValue("search_lcs", "", 0);
	return "Apprlifecyclestages?" +  "metric_id" + "=" + getIntParameterValue("metric_id", -1, 0) + "&"
									+ "lifecycleid" + "=" + getStringParameterValue("lifecycleid", "" + -1, 0) 
									+ "&" + "page" + "=" + page_stages + "&"
		       						+ HV_SEARCH_NAME + "=" + HttpUtils.urlEncode(search_stages) + "&"
		       						+ "page_lcs" + "=" + page_lcs         						
		       						+ "&" + "search_lcs" + "=" + HttpUtils.urlEncode(search_lcs);		       								
			}
/**
 * Implementation of BaseFormProcessor.getCancelPage
 */
String getCancelPage() {    
  // Cancel returns to the same stages list as submit.
  return getSubmitPage();
}

/**
 * Implementation of BaseFormProcessor.getAllowences
 */
protected Object[] getAllowences() {
	// Access uses the same responsibility list as the Application Setup menu.
	return Appsetup.ALLOWED_RESPS;
}
/**
 * Implementation of BaseFormProcessor.isTransactional
 */
protected boolean isTransactional() {
	return true;
}
}
