/*
 * Runs a paged popup that edits a list of report filter parameters, five to a page.
 * producePageData reads the page index and the serialized x_param_string. It loads the field-type
 * lookup, builds five empty rows, and overlays the parameters that fall on that page. The rows,
 * the full list and the lookup lists are left in the session map. validateFormData relies on those
 * session entries, so producePageData must have run first. It validates the five posted rows and
 * splices the named ones into the list at offset count*5, then reserializes it. NEXT or BACK
 * rebuilds a neighbouring page, and SUBMIT swaps the map for a close-popup instruction.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.helper.ReportFilterParameter;
import com.fendatix.systemi.client.util.DateUtils;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class Bringfilterparammetricpopup extends BaseFormProcessor {
    private static final String CLASS_ID = "Bringfilterparammetricpopup";

    /**
     * Lookup rows of type FIELD_TYPE limited to codes 2, 3 and 5 in code order; a null meaning is
     * turned into a single space so the dropdown text is never null.
     */
    private static final String LOOKUP_QUERY = "select nvl(meaning,' ') meaning," + "lookup_code " + "from si_lookups " +
                                               "where lookup_type ='FIELD_TYPE' " + "and lookup_code in ('2','3','5') " +
                                               "order by lookup_code " + " ";


    public Bringfilterparammetricpopup() {
        setPopup(true);
    }

    HashMap producePageData (){
        Connection con = null; 
        HashMap h = getSessionData();
        h.clear();
        
        int count= getIntParameterValue("count", -1, 0);
        Logger.debug (CLASS_ID, "Params page count:" + count, null);
        h.put("count",""+count);
        h.put("x_query_flag",getStringParameterValue("x_query_flag"));
        h.put("x_incremental",getStringParameterValue("increment", "", 0) );
        h.put("x_incremental_name",getStringParameterValue("increment_iname", "", 0) );
        
        String expression = getStringParameterValue("expression", "", 0) ;
        
        ArrayList lookup_list = new ArrayList();
        ArrayList lookup_values = new ArrayList();
        // A SQLException is only logged, so the page is still built, possibly with empty lookup
        // lists.
        try {
            con = getDefaultConnection(CLASS_ID,false);

            //load dropdown lists
            SQLHelper.getDropDownFromLookups(con, LOOKUP_QUERY, lookup_list, 
                                             lookup_values);
            ReportswizardUtils.checkList(expression, lookup_list, lookup_values);
        } catch (SQLException e) {
            Logger.error (CLASS_ID, e.getMessage(), null);
        } finally  {
            returnConnection(con);
        }
        
        //load param search result for display
        HashMap[] paramResult= new HashMap[5];
        loadEmptyPage(count, lookup_list, lookup_values, paramResult);
        
        
        String params_string = getStringParameterValue("x_param_string");
        
        Logger.debug (CLASS_ID, "param string :" + params_string, null);
        
        ArrayList params_list = FilterParamUtils.getParamsFromString(params_string);
        loadResultFromParamsList(count, lookup_list, lookup_values, paramResult, params_list);
        
        h.put("PARAM_LOOP", paramResult);
        h.put("PARAMS_LIST", params_list);
        
        h.put("TEXT_LIST", lookup_list);
        h.put("VALUE_LIST", lookup_values);
        
        hideShowButtons(h, count, params_list);
        
        // Page-wide default that blurs fields so they cannot be focused; rows loaded from existing
        // parameters override it with an empty value.
        h.put(".non_edit", "onFocus=\"this.blur()\"");
        
        return h;
    }

    HashMap validateFormData(){        
        
        HashMap h = getSessionData();
        // These four entries must still be in the session from producePageData; this method reads
        // them without a null check.
        ArrayList params_list = (ArrayList)h.get("PARAMS_LIST");  
        
        HashMap[] paramResult = (HashMap[])h.get("PARAM_LOOP");
        
        ArrayList lookup_list = (ArrayList)h.get("TEXT_LIST");
        ArrayList lookup_values = (ArrayList)h.get("VALUE_LIST");
        
        //pg # starts from 0
        int count= getIntParameterValue("count", -1, 0);
        Logger.debug (CLASS_ID, "Params page count:" + count, null);
        
        boolean validData = true;
        ArrayList params_list_new = new ArrayList();
        // Posted field names are numbered 1 to 5, while the row array is indexed 0 to 4.
        for (int i = 1; i <= 5; i++) {             
             HashMap row = paramResult[i-1];
            
            String name = getStringParameterValue ("x_parm_name" + i);
            int type    = getIntParameterValue    ("x_parm_type" + i, 1, 0);
            String value= getStringParameterValue ("x_parm_value" + i);
            String infolet = getStringParameterValue("x_source_infolet" + i);
            String source   = getStringParameterValue("x_parm_source" + i);
            String metric   = getStringParameterValue("x_parm_store" + i);
            
            int display = getIntParameterValue    ("x_check" + i, 0, 0);
            String descr= getStringParameterValue ("x_parm_desc" + i);    
            boolean mandatory = false;
            String mandatoryStr = getStringParameterValue("x_parm_mandatory" + i);
            // A checkbox is posted only when ticked, so any non-null value means mandatory.
            if (mandatoryStr != null)
                mandatory = true;
             
            ReportFilterParameter newParam = null;
            // A row with a blank name creates no parameter, so it drops out of params_list_new,
            // and later named rows move up one slot when merged.
            if (name != null && name.length() > 0) {
                newParam = new ReportFilterParameter();
                params_list_new.add(newParam);

                newParam.setName(name);
                newParam.setType(type);
                newParam.setValue(value);
                newParam.setDescripton(descr);
                newParam.setDisplayType(display);
                newParam.setSourceInfolet(infolet);
                newParam.setSourceDisplay(source);
                newParam.setMandatory(mandatory);
                newParam.setSourceMetric(metric);
                
                if (value != null && value.length() > 0) {
                    // type 2: date
                    if (type == 2 && 
                        !value.trim().equalsIgnoreCase("sysdate") && 
                        DateUtils.checkdate(value)) 
                    {
                        validData = false;
                        Logger.error(CLASS_ID, 
                                     "Invalid date :" + value, null);
                        h.put("ERR_MSG", "Invalid date.");
                    }
                    // type 3: number
                    if (type == 3) {                        
                        // Anything Double.parseDouble accepts passes, for example "1e3" or "-2.5",
                        // while "12a" fails; if several rows fail, ERR_MSG holds the message from
                        // the last one.
                        try {
                            Double.parseDouble(value);
                        } catch (NumberFormatException e) {
                            validData = false;
                            Logger.error(CLASS_ID, 
                                         "Invalid number :" + value, null);
                            h.put("ERR_MSG", "Invalid number.");
                        }
                    }                    
                }
            }
            
            
            // Every row is rewritten with what was posted, blank or not, so the page redisplays
            // the user's input when validation fails.
            row.put("x_parm_name" , name);
            row.put("x_parm_type" , String.valueOf(type));
            row.put("x_parm_value", value);
            row.put("x_source_infolet", infolet);
            row.put("x_parm_source", source);
            row.put("x_parm_store", metric);

            ReportswizardUtils.loadList(lookup_list, lookup_values, String.valueOf(display), 
                                              "list_x_check", row);
            row.put("x_parm_desc",  descr);     
            if (mandatory)
                row.put("x_parm_mandatory_checked", "checked");
             
        }
        
        // On invalid input the method returns before merging, so params_list and x_param_string
        // keep their previous state.
        if (!validData)
            return h;
        
        Logger.debug (CLASS_ID, "New params size: " + params_list_new.size(), null);
        Logger.debug (CLASS_ID, "Old params size: " + params_list.size(), null);
        
        // Splices the new entries in at count*5. For example, count 1 with an old list of 7 and 3
        // new entries sets indices 5 and 6 and appends the third, giving a list of 8. Old entries
        // past the new ones on the same page are kept.
        for (int i = 0; i < params_list_new.size(); i++) {
            if (count * 5 + i >= params_list.size())
                params_list.add(params_list_new.get(i));
            else
                params_list.set(count * 5 + i, params_list_new.get(i));            
        }
        
        Logger.debug (CLASS_ID, "Old params size after merging: " + params_list.size(), null); 
        
        String paramString = FilterParamUtils.computeParamsString(params_list);        
        h.put("x_param_string", paramString);
        
        String action = getStringParameterValue ("action");
        // NEXT and BACK rebuild the rows for the target page from the merged list, so edits on the
        // current page are kept when moving.
        if ("NEXT".equals(action)) {
            count++;
            HashMap[] paramResult2 = new HashMap[5];
            loadEmptyPage(count, lookup_list, lookup_values, paramResult2);
            loadResultFromParamsList(count, lookup_list, lookup_values, paramResult2, params_list);
            hideShowButtons(h, count, params_list);
            h.put("count", String.valueOf(count));
            h.put("PARAM_LOOP", paramResult2);
        } else if ("BACK".equals(action)) {
            // BACK on the first page only logs the error; count and the current rows stay as they
            // are.
            if (count <= 0) {
                Logger.error(CLASS_ID, "Cannot go back. Invalid action", null);
            } else {
                count--;
                HashMap[] paramResult2 = new HashMap[5];
                loadEmptyPage(count, lookup_list, lookup_values, paramResult2);
                loadResultFromParamsList(count, lookup_list, lookup_values, paramResult2, params_list);
                hideShowButtons(h, count, params_list);   
                h.put("count", String.valueOf(count));
                h.put("PARAM_LOOP", paramResult2);
            }    
        } else if ("SUBMIT".equals(action)) {
            // SUBMIT discards all page state and keeps just the close instruction and the final
            // serialized parameter string.
            h.clear();
            h.put("action", "CLOSE_POPUP");
            h.put("x_param_string", paramString);
        }
        
        return h;
    }

    String getTemplateName(){
      return  "bring_metricmgr_filter_parameters_popup_template.htm";             
    }

    String  getSubmitPage(){
      return  "";
              
    }

    String  getCancelPage(){
      return "";
    }
    
    String getExpiredPage() {
        return "Expiredpopup";
    }
    
    //pg # starts from 0
    private static void loadResultFromParamsList(int count, ArrayList lookup_list, 
                                                 ArrayList lookup_values, 
                                                 HashMap[] paramResult, ArrayList params_list) {
        // Fills at most five rows of the page. For example, count 1 with 7 parameters copies list
        // indices 5 and 6 into rows 0 and 1 and leaves rows 2 to 4 empty.
        if (params_list.size() > 0) {
            for (int i = count * 5; 
                 i < count * 5 + 5 && 
                 i < params_list.size(); i++) 
            {
                HashMap row = paramResult[i - count * 5];
                
                //have to be set to enable editing
                row.put(".non_edit", "");
                
                ReportFilterParameter param = (ReportFilterParameter)params_list.get(i);
                row.put("x_parm_name" , param.getName());
                row.put("x_parm_type" , String.valueOf(param.getType()));
                row.put("x_parm_value", param.getValue());
                row.put("x_parm_source", param.getSourceDisplay());
                row.put("x_parm_store", param.getSourceMetric());
                
                String inflet = param.getSourceInfolet();
                // A null or empty source infolet is stored as an empty string.
                if (inflet != null && !inflet.equals(""))
                    row.put("x_source_infolet", inflet);
                else
                    row.put("x_source_infolet", "");
                
                ReportswizardUtils.loadList(lookup_list, lookup_values, String.valueOf(param.getDisplayType()), 
                                                  "list_x_check", row);
                row.put("x_parm_desc"   , param.getDescripton());            
                 
                if (param.isMandatory())
                    row.put("x_parm_mandatory_checked", "checked");
            }  
        }       
    } 
    
    //pg # starts from 0
    private static void loadEmptyPage(int count, ArrayList lookup_list, 
                                          ArrayList lookup_values, HashMap[] paramResult) {
        // Each row gets its 1-based position and a global sequence number; for example, page count
        // 1 numbers its rows 6 to 10.
        for (int i = 1; i <= 5; i++) {
            HashMap row = new HashMap();
            row.put("index", String.valueOf(i));
            row.put("x_sequence", "" + (count * 5 + i));        
            row.put(".non_edit", "onFocus=\"this.blur()\"");       
          
            ReportswizardUtils.loadList(lookup_list, lookup_values, null, "list_x_check", row); 
          
            paramResult[i -1] = row;
        }    
    }
    
    /**
     * A page is the last one when the list does not reach past it. For example, on page 0 a list
     * of 5 counts as last and a list of 6 does not. The map itself is stored as a non-null marker
     * for HAS_SUBMIT, and HAS_BACK is cleared on page 0.
     */
    private static void hideShowButtons(HashMap h, int count, ArrayList params_list) {
        int maxNoParamsOnPage = count * 5 + 5;
        boolean lastPage = params_list.size() > maxNoParamsOnPage ? false : true;
        
        if (lastPage){
            h.put("HAS_SUBMIT", h);
        }
        
        if (count > 0) {
            h.put("HAS_BACK", h);
        } else {
            h.put("HAS_BACK", null);
        }
    }
}
