/*
 * Lists the corrective actions of the session's enterprise and user, newest first, optionally
 * narrowed by an action-name search, and pages them through a ScrollHelper. producePageData opens
 * a connection and runs one prepared query. It builds one map per row the scroller accepts, plus
 * the total row count and an alert or error message for the template. The result set, statement
 * and connection are released in finally on every path. Submitting returns to this same page.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

public class Myactions extends BaseFormProcessor {

  private static final String CLASS_ID = "Myactions";
  private ScrollHelper scroller;

  public Myactions() {
    super();
    setUseWrapper(true);
    scroller = new ScrollHelper(9, 5);
   }

  protected Object[] getAllowences() {
    return Reports.ALLOWED_RESPS;
  }

  HashMap producePageData() {

    Connection con = null;
    ResultSet rs = null;
    HashMap hashmap = null;
    PreparedStatement stmt = null;
            
    hashmap = new HashMap();
    // This must run before the row loop, because scroller.next() decides for each row whether it
    // falls on the requested page.
    scroller.setPage(req);
    hashmap.put("DSH_RPT", "_on");
    hashmap.put("ERR_MSG", "");
    hashmap.put("helppage","My_Actions.htm");
    // An alert passed in the request wins; otherwise the ALERT_INIT resource text is shown.
    String alert_msg = getStringParameterValue("ALERT_MSG");
    if (alert_msg != null && alert_msg.length() > 0) {
      hashmap.put("ALERT_MSG", alert_msg);
    } else {
      alert_msg = getResourceMsg("ALERT_INIT");
      hashmap.put("ALERT_MSG", alert_msg);
    }
    // Both session values must be present; these lines sit outside the try, so a missing one
    // throws out of producePageData instead of setting ERR_MSG.
    String userid = getSession().getValue("userid").toString();
    String enterpriseid = getSession().getValue("enterpriseid").toString();
    
	try {
	  con = getDefaultConnection(CLASS_ID, false);

	  String[] search_name = null;
	  search_name = getStringParameterValues("search_name");
    
	  // Echoes the first search value back to the form, or an empty string when none was sent.
	  if(search_name != null && search_name[0] != null) {
         hashmap.put("search_name",search_name[0]);
	  } else {
         hashmap.put("search_name","");
	  }
    
    
	  String query = "select corrective_action_id, action_name, description, parameter_flag, action_type_id from si_actions_list_v "
    			+"where enterprise_id = "+enterpriseid+ " and user_id = "+ userid;
	  // If the user requested a search then add it to the query
	  String searchStr = null;
	  if(search_name != null) {
		// An empty search leaves the query unfiltered; otherwise a bound, case-insensitive LIKE is
		// added, so any % or _ typed by the user acts as a wildcard.
		if(!search_name[0].equals("")) {
			searchStr = search_name[0];
			query += " and upper(action_name) like upper(?)";
		}
	  }       
	  query +=" order by creation_date desc";
	  Logger.debug(CLASS_ID, "-Myactions-  query string... "+ query, null);

      stmt = con.prepareStatement(query);
      if (searchStr != null) {
        stmt.setString(1, searchStr);
      }
      rs = stmt.executeQuery();
	  // i counts every row of the result, not only the rows on the shown page, and becomes the
	  // "number" entry.
	  int i = 0;
	  int page = scroller.getPage();

      Vector available_actions = new Vector();
       while (rs.next()) {
		    if (scroller.next()) {
			   Logger.debug(CLASS_ID, "-Myactions-   action_name... "+ rs.getString("action_name"), null);
			   Logger.debug(CLASS_ID, "-Myactions-   corrective_action_id... "+ rs.getInt("corrective_action_id"), null);
			   Logger.debug(CLASS_ID, "-Myactions-   parameter_flag... "+ rs.getString("parameter_flag"), null);
			   HashMap dMap = new HashMap();
			   // The id is stored twice, once read as a string and once read through getInt.
			   dMap.put("CORR_ACTION_ID",rs.getString("corrective_action_id"));
			   dMap.put("ACTION_TYPE_ID",rs.getString("action_type_id"));
			   dMap.put("PARAMETER_FLAG",rs.getString("parameter_flag"));
			   dMap.put("page",page+"");
			   dMap.put("ACTION_NAME", rs.getString("action_name"));
			   dMap.put("CORRECTIVE_ACTION_ID", rs.getInt("corrective_action_id")+"");
			   String description = "";
               String full_description = "";
			   // read the column so that wasNull() applies to it
			   rs.getString("description");
			   if(!rs.wasNull()) {
				    description = rs.getString("description").trim();
               }
			   String short_description;
			   // A 50-character description becomes its first 36 characters plus "...", 39 in all,
			   // while the full escaped text goes to rolloverdesc.
			   if(description.length() > 36) {
					short_description =  description.substring(0,36) + "...";
			   } else {
					short_description = description;
			   }
		       full_description = EscapeHelper.rolloverString(description);
			   dMap.put("ACTION_DESCRIPTION", short_description);
			   dMap.put("rolloverdesc", full_description);
			   triggerRowColor(dMap);
			   applyUniqueId(dMap);
			   available_actions.add(dMap);
			}	
		 ++i;
       }
       hashmap.put("available_actions", available_actions);
       hashmap.put("number", (new Integer(i)).toString());
	   // This runs after the loop, so the scroller has passed over every row before it receives
	   // the page map.
	   scroller.apply(hashmap);
       return hashmap;
    } catch (SQLException sqle) {
        //set the error message
        hashmap.put("ERR_MSG", getResourceMsg("ERROR"));
        Logger.error(CLASS_ID, "-producePageData- SQLxception... ", sqle);
        return hashmap;

    }catch (Exception e) {
  	    //set the error message
        hashmap.put("ERR_MSG", getResourceMsg("ERROR"));
        Logger.error(CLASS_ID, "-producePageData- Exception... ", e);
        return hashmap;
    }finally {
	  SQLHelper.closeResultSet(rs);
      SQLHelper.closeStatement(stmt);
      returnConnection(con);
    }
  }

  HashMap validateFormData() {
    return null;
  }
  
  protected boolean needUniqueId() {
	   return true;
  }
  
  String getTemplateName(){
    return "ondemand_myactions_list_template.htmp";
  }

  String getSubmitPage() {
    return "Myactions";
  }

  String getCancelPage() {
    return "lookatme";
  }

}
