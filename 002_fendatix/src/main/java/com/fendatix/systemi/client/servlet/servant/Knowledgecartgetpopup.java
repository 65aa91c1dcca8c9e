/*
 * Builds the data for a popup page that lists every category in the lookup table with type
 * METRIC_CATEGORY, each with an installed status for the vendor application named in the request.
 * producePageData starts from the session map, sets default title and message keys, and runs one
 * bound query. It stores the rows as an array under "loop" and their count under "number". Any
 * failure sets "ERR_MSG" instead, and the finally block releases the result set, statement and
 * connection whether or not the query succeeded.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

public class Knowledgecartgetpopup extends BaseFormProcessor {

	/**
	 * An instance field rather than a local, so it keeps the resource message of the most recent
	 * failure.
	 */
	String errorMsg = "";
    static final String	CLASS_ID				= "Knowledgecartgetpopup";
	
	public Knowledgecartgetpopup () {
		setPopup(true);
	}
	// =======================================================================
	// override methods from BaseFormProcessor
	// =======================================================================

	public void debugOut(String s) {
       	Reportsutils.debugOut(s);
    }
	/*******************************************************************
	 * 
	 * Method - producePageData: Obtain the page data and return the HashMap object
	 * return page data back to template
	 * 
	 ********************************************************************/
	HashMap producePageData() {
		Connection con = null;
		PreparedStatement call = null;
		ResultSet rs = null;
		HashMap retVal = getSessionData();
		retVal.put("title", "Welcome to FendaTix, Inc.");
		retVal.put("ERR_MSG", "");
		retVal.put("ALERT_MSG", "INIT");
		String sApplicationId = getStringParameterValue("x_vendor_application_id");
		
		String pname = null;
		try {
			
			con = getDefaultConnection(CLASS_ID, false);
			
			// The (+) markers make this an Oracle outer join from lookups to installed categories,
			// so each METRIC_CATEGORY row appears even when this application has no matching row.
			// The vendor application test is part of the join, so it limits which rows match
			// rather than which lookup rows are returned.
			String strQuery = new StringBuffer().append("select look.meaning, DECODE(kc.category_id,'','Not Installed','Installed') from si_lookups look, si_installed_kc_app_category kc where look.lookup_type = 'METRIC_CATEGORY' and look.lookup_code = kc.category_id(+) and kc.vendor_application_id(+) =")
				.append("?")
				.append(" order by look.meaning").toString();
			
			debugOut(new StringBuffer().append("-Knowledgecartgetpopup-  query string... ").append(strQuery).toString());				  
			
			call = con.prepareStatement(strQuery);
			// the application id comes from the request, so it is bound rather than concatenated
			call.setString(1, sApplicationId);
			rs = call.executeQuery();
			
			int number = 0;
 
            Vector vcLoop = new Vector();
			
			// Each row becomes a two-key map of category meaning and the status text produced by
			// DECODE, so number always ends equal to the vector size.
			while (rs.next()) {
				
				HashMap mpLoop = new HashMap();
				mpLoop.put("KC_COMPONENT", rs.getString(1));
				mpLoop.put("KC_INSTALLED_STATUS", rs.getString(2));
				vcLoop.add(mpLoop);
				number++;
			
			}
			
			// The template gets a typed array instead of the Vector; with no rows it is an empty
			// array and number is 0.
			HashMap[] loop = new HashMap[vcLoop.size()];
            vcLoop.copyInto(loop);
            retVal.put("loop", loop);
			retVal.put("number", new Integer(number));
			
		} catch (SQLException e) {
			
			// All three handlers report the same generic resource message to the page and differ
			// only in the log text.
			errorMsg = getResourceMsg("ERROR");
		
			retVal.put("ERR_MSG", errorMsg);
			Logger.error(CLASS_ID, "-producePageData- SQLException... ", e);
			
		} catch (NullPointerException e) {
			
			errorMsg = getResourceMsg("ERROR");
		
			retVal.put("ERR_MSG", errorMsg);
			Logger.error(CLASS_ID, "-producePageData- NullPointerException... ", 			e);
		
		} catch (Exception e) {
			
			errorMsg = getResourceMsg("ERROR");
			retVal.put("ERR_MSG", errorMsg);
			debugOut(new StringBuffer().append("Testing the error message....")
				.append(errorMsg).toString());
			Logger.error(CLASS_ID, "-producePageData- Exception... ", e);
			
		} finally {
			
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(call);
			returnConnection(con);
		}
		return retVal;
    }
	
	
	/**
	 * Performs no checks and hands back the session map as it is.
	 */
	HashMap validateFormData() {		
		return getSessionData();   		        
	}

	// ==================================================================
	//	Methods to supply page specific information
	// ==================================================================
	
	String  getTemplateName()	{ return "knowledge_cart_popup_template.htmp"; }
	String  getSubmitPage()		{ return "";                  }
	String  getCancelPage()		{ return "";                  }
	String getExpiredPage() 	{ return "Expiredpopup"; }
		
} // end Knowledgecartgetpopup class
