/*
 * Backs the form for editing one metric filter. producePageData loads the filter row chosen by
 * FILTER_ID into the session map for the template, along with the search and paging values needed
 * to return to the filter list. validateFormData copies the submitted fields back into that map
 * and checks that the name and expression are not blank. It then stores the parameter string in
 * the HTTP session and passes a field map built by loadDatabaseHM to Filtersdatabase. It returns
 * null when the save succeeds, and otherwise the map with an error message. getSubmitPage and
 * getCancelPage both build the same Managefilters URL back to the list.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
* Edit Filters
*/

public class Filtersedit extends BaseFormProcessor {
  
   private static final String CLASS_ID = "Filtersedit";

   public Filtersedit() {
       super();
       this.setUseWrapper(true);
   } 

   public static void debugOut(String msg) {
      Logger.debug(CLASS_ID, msg, null);
   }
   /**
    * Same single responsibility that Filtersdelete requires.
    */
   static final Object[] ALLOWED_RESPS =
      new Object[] {
           ResponsibilitiesHelper.MANAGE_METRICS 
   };

   protected Object[] getAllowences() { return ALLOWED_RESPS; }
 
   protected String getNoParametersPage() {
        return "Connectionerror";
   }
   
    /**
     * Always returns the session map, even on failure. Exceptions are caught and turned into the
     * generic ERROR resource message, which the finally block stores under ERR_MSG. On success
     * ERR_MSG is the empty string.
     */
    HashMap producePageData() {
        Connection     conn = null;
        PreparedStatement stmt = null;
        ResultSet      rslt = null;
        String errorMsg = ""; 
        HashMap session = this.getSessionData();
        session.put("MTR_MNG","_on");

        session.put("title", "Welcome to SYSTEMi Edit Filters");
        session.put("helppage", "Edit_Filter.htm");
                                                                                                                                                    
        //Retaining search string
        session.put(":x_metric_list_page",
                     getStringParameterValue("x_metric_list_page"));

        // The colon-prefixed keys carry the list page's search context through the edit form so
        // getSubmitPage and getCancelPage can rebuild it.
        session.put(":x_search_name1", 
                  getStringParameterValue("x_search_name1", "", 0));

        session.put(":x_search_name2", 
                  getStringParameterValue("x_search_name2", "", 0));
                                                                                
        session.put(":x_filter_search_name",
                     getStringParameterValue("x_filter_search_name"));  

        String fPage    = getStringParameterValue("fpage");
        debugOut("Filtersedit - producePageData- _page.." + fPage);

        String fPageM    = getStringParameterValue("pagem");
        debugOut("Filtersedit - producePageData- _mpage.." + fPageM);

        ((Integer) this.getSession().getValue("userid")).intValue();
      
        session.put("ENTERPRISE_ID", this.getSession().getValue("enterpriseid").toString());                                                                                
        try {
	    
            // The connection is taken inside the try so the finally block always returns it, and
            // processhash below shares it.
            conn = getDefaultConnection(CLASS_ID, false);
            String metric_id = getStringParameterValue("METRIC_ID");
            String metric_name = getStringParameterValue("METRIC_NAME");
            String filter_id = getStringParameterValue("FILTER_ID");
            
            debugOut("metric_id....." + metric_id); 
            debugOut("metric_NAME....." + metric_name); 
            debugOut("filter_id....." + filter_id);
            
            session.put("METRIC_ID", metric_id); 
            session.put("METRIC_NAME", metric_name);
            // validateFormData later reads x_param_string back from the request and keeps it in
            // the HTTP session.
            session.put("x_param_string", FilterParamUtils.processhash(filter_id, conn));
            String query = "select metric_id,filter_id,filter_name,description,expression"+
                           ", mandatory_flag, mask_flag, mask_value from si_metric_filters where filter_id = ?";
            
            debugOut("producePageData- _quer.." + query);
            stmt = conn.prepareStatement(query);
            stmt.setString(1, filter_id);
            rslt = stmt.executeQuery();
	            
            // If no row matches, the filter fields stay unset, METRIC_ID keeps the request value
            // and only an error is logged. ERR_MSG then stays empty.
            if (rslt.next()) {
                // This overwrites the METRIC_ID taken from the request with the stored value.
                // getInt yields 0 for an SQL NULL, so the key would then be "0".
                session.put("METRIC_ID", "" +rslt.getInt("METRIC_ID"));
                session.put("FILTER_ID", "" +rslt.getInt("FILTER_ID"));
                session.put("FILTER_NAME", rslt.getString("FILTER_NAME"));
                session.put("MANDATORY_FLAG", rslt.getString("MANDATORY_FLAG"));
                session.put("FILTER_DESCRIPTION", rslt.getString("DESCRIPTION"));
                session.put("FILTER_EXPRESSION", rslt.getString("EXPRESSION"));
                session.put("MASK_FLAG", rslt.getString("MASK_FLAG"));
                session.put("MASK_VALUE", rslt.getString("MASK_VALUE"));
              
	    }
	    else {
                Logger.error(CLASS_ID, "Cannot retrieve filters from DB.", null);
	    }

	    session.put("fpage", fPage);

           session.put("pagem",     getStringParameterValue("pagem"));

            // Resets the lowercase field-error keys so a freshly loaded form shows no markers.
            session.put("filter_name_err",  "");
            session.put("filter_description_err", "");
            session.put("filter_expression_err", "");
	  
	}
	catch (SQLException sqle) {
	  errorMsg = getResourceMsg("ERROR"); 
          Logger.error(CLASS_ID, "SQLException...", sqle);
	}
        catch (Exception e){
          errorMsg = getResourceMsg("ERROR");
	  Logger.error(CLASS_ID,"Exception...",e); 
        }
	finally {
            // The result set, statement and connection are released in reverse order of
            // acquisition before ERR_MSG is set.
            SQLHelper.closeResultSet(rslt);
            SQLHelper.closeStatement(stmt);
            returnConnection(conn);
            session.put("ERR_MSG", errorMsg);
	}
       
        return session;
      }
    
    /**
     * Returning null signals a successful save. Returning the session map means the form is shown
     * again with the user's input and an error, since the submitted values are copied into the map
     * before any check.
     */
    HashMap validateFormData() {
 
        HashMap    session          = this.getSessionData();
	String        paramString  = getStringParameterValue("x_param_string");            
                                
        String 	    x_filter_expression = getStringParameterValue("FILTER_EXPRESSION");
        String    x_filter_description   = getStringParameterValue("FILTER_DESCRIPTION");
        String    x_filter_name   = getStringParameterValue("FILTER_NAME");
        String    x_mandatory_flag   = getStringParameterValue("MANDATORY_FLAG");

        session.put("FILTER_NAME", x_filter_name);

        session.put("MANDATORY_FLAG", x_mandatory_flag);
        session.put("FILTER_DESCRIPTION", x_filter_description);
        session.put("FILTER_EXPRESSION", x_filter_expression);
        session.put("x_param_string", paramString);

        boolean error_flag = false;

        // blank filter name or expression
        error_flag = errorCheck(session) ;

        try {
            // On a blank name or expression the method stops here, before any session or database
            // work.
            if (error_flag)
                return session;

            //Storing the parameter string as a session object
            //keyed by the filter expression and the metric id.
            this.getSession().putValue("FILTERS_" + x_filter_expression +
                getStringParameterValue("METRIC_ID") + "_PARAMS", paramString);

            // The key built just above joins expression and metric id directly. For example,
            // expression "A>1" with METRIC_ID "7" gives "FILTERS_A>17_PARAMS". The new map is
            // filled from the request by loadDatabaseHM and given to Filtersdatabase.serve
            // together with this processor.
            HashMap hm = new HashMap();
            hm = loadDatabaseHM(hm);
            Filtersdatabase ob = new Filtersdatabase();
            ob.serve(hm, this);
            // An error code of 0 from the procedure call means the edit was saved. Any other code
            // puts the procedure's own message into ERR_MSG.
            int error = ob.getErrorCodeOut();

            if (error == 0) {
                return null; // edit success
            } else {
                String procErrorMsg = ob.getErrorMsgOut();
                Logger.error(CLASS_ID, "-validateFormData- procErrorMsg...." + procErrorMsg, null);
                session.put("ERR_MSG", procErrorMsg);
                return session;
            }
        } // end try
        catch (SQLException sqle) {
            // Exceptions are reduced to the generic ERROR message and the form is shown again.
            session.put("ERR_MSG", getResourceMsg("ERROR"));
            Logger.error(CLASS_ID, "SQLException...", sqle);
            return session;
        } catch (Exception e) {
            session.put("ERR_MSG", getResourceMsg("ERROR"));
            Logger.error(CLASS_ID, "Exception....", e);
            return session;
        }
    }

    String getTemplateName() {
        return "metricmgr_edit_filter.htmp";
    }

    /**
     * Builds the return URL from request values. Metric name and search values are URL-encoded,
     * but METRIC_ID, fpage and x_metric_list_page are inserted as sent. For example, METRIC_ID=7,
     * METRIC_NAME=Sales and fpage=2 give
     * "Managefilters?x_metric_id=7&x_metric_name=Sales&page=2&x_metric_list_page=…" followed by
     * the search fields.
     */
    String getSubmitPage() {
      
        String metricListPage =
                getStringParameterValue("x_metric_list_page");
                String searchName1 = getStringParameterValue("x_search_name1", "", 0);
                String searchName2 =  getStringParameterValue("x_search_name2", "", 0);
                String searchString =  "&x_metric_list_page="+metricListPage+
                               "&x_search_name1="+HttpUtils.urlEncode(searchName1)+               
                               "&x_search_name2="+HttpUtils.urlEncode(searchName2);   

                //get search Value
                String searchValue = getStringParameterValue("x_filter_search_name", "", 0);
                searchString = searchString + "&x_filter_search_name="+HttpUtils.urlEncode(searchValue);
  

      String url = "Managefilters?x_metric_id="
                      + getStringParameterValue("METRIC_ID")+
                      "&x_metric_name="+HttpUtils.urlEncode(getStringParameterValue("METRIC_NAME"))
                      + "&page=" + getStringParameterValue("fpage")+searchString;
       return url;
    } 
     
   /**
    * Builds exactly the same URL as getSubmitPage, so cancelling and saving both return to the
    * same list state.
    */
   String getCancelPage() {	
      String metricListPage =
                getStringParameterValue("x_metric_list_page");
 
           String searchName1 = getStringParameterValue("x_search_name1", "", 0);
           String searchName2 =  getStringParameterValue("x_search_name2", "", 0);
           String searchString =  "&x_metric_list_page="+metricListPage+
                                  "&x_search_name1="+HttpUtils.urlEncode(searchName1)+
                                  "&x_search_name2="+HttpUtils.urlEncode(searchName2);   

           String searchValue = getStringParameterValue("x_filter_search_name", "", 0);
           searchString = searchString + "&x_filter_search_name="+HttpUtils.urlEncode(searchValue);

           String url = "Managefilters?x_metric_id="
                  + getStringParameterValue("METRIC_ID")+
                  "&x_metric_name="+HttpUtils.urlEncode(getStringParameterValue("METRIC_NAME"))
                  + "&page=" + getStringParameterValue("fpage")+searchString;                                                                                                                          
 
        return url;
     }
      
       /**
        * Every value is read from the current request, not the session. The logged-in user id
        * fills both CREATED_BY and LAST_UPDATED_BY. The mask values come from the maskFlag and
        * maskValue parameters. XML, COMMENTS, ERROR_CODE and ERROR_MESSAGE are sent as empty
        * strings.
        */
       public HashMap loadDatabaseHM(HashMap hm) {
           int userId = ((Integer) this.getSession().getValue("userid")).intValue();

           hm.put("METRIC_ID", getStringParameterValue("METRIC_ID"));
           hm.put("FILTER_ID", getStringParameterValue("FILTER_ID"));
           hm.put("FILTER_NAME", getStringParameterValue("FILTER_NAME"));
           hm.put("MANDATORY_FLAG", getStringParameterValue("MANDATORY_FLAG"));
           hm.put("FILTER_DESCRIPTION", getStringParameterValue("FILTER_DESCRIPTION"));
           hm.put("FILTER_EXPRESSION", getStringParameterValue("FILTER_EXPRESSION"));
           hm.put("CREATED_BY", "" + userId);
           hm.put("LAST_UPDATED_BY", "" + userId);
           hm.put("XML", "");
           hm.put("COMMENTS", "");
           hm.put("ERROR_CODE", "");
           hm.put("ERROR_MESSAGE", "");
           hm.put("MASK_FLAG", getStringParameterValue("maskFlag"));
           hm.put("MASK_VALUE", getStringParameterValue("maskValue"));
           hm.put("MASK_ERR_MSG", getResourceMsg("ERROR"));
           return hm;
        } // end loadDatabaseHM

        /**
         * Only name and expression are required. The description marker is always written as "".
         * Each marker is written on every call, so markers from an earlier attempt are cleared.
         * For example, an empty name with expression "x" sets FILTER_NAME_ERR to "*", sets ERR_MSG
         * to the ERROR_BLANK message and returns true.
         */
        private boolean errorCheck(HashMap s) {
            boolean err_flag = false;
                                                                                                                                                    
            String filter_name_err = "";
                                    //empty string
           String filter_description_err = "";
           String filter_expression_err = "";

          if (getStringParameterValue("FILTER_NAME","",0).length() == 0){

             filter_name_err = "*";
             err_flag = true;
          }
          if (getStringParameterValue("FILTER_EXPRESSION","",0).length() == 0){

             filter_expression_err = "*";
             err_flag = true;
          }
                                                                                
          if (err_flag)     {
             s.put("ERR_MSG", getResourceMsg("ERROR_BLANK"));
          }

          s.put("FILTER_NAME_ERR", filter_name_err);
          s.put("FILTER_DESCRIPTION_ERR", filter_description_err);
          s.put("FILTER_EXPRESSION_ERR", filter_expression_err);
                                                                                                                                                
          return err_flag ;
      }
  }
