/*
 * Renders one page of a name/value popup from the x_param_string parameter, five pairs to a page.
 * Entries are separated by "¢", and within an entry the name is separated from the value by "£".
 * The page index in count picks which entries become x_parm_name1..5 and x_parm_value1..5. A
 * Submit button appears only on the last page, while the Next button is always present.
 * validateFormData hands back the session map unchanged.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.StringTokenizer;

public class Bringheaderpopup extends BaseFormProcessor{
  private Connection connection;//Connection object
  PreparedStatement csmt = null;
  ResultSet rs = null;

  public Bringheaderpopup(){
      setPopup(true);
  }

  HashMap producePageData(){
    	HashMap h = getSessionData();
    	h.clear();
        String flag_sj2 ="fas";
    	h.put("ALR_MNG" ,"_on");  
    	h.put("title","Welcome to SYSTEMi " + "User address book"); 
		String test_count = null ;
		String flag1 = null; 
		
		// x_flag "1" or "2" selects the header title, and any other value leaves header_title
		// unset.
		if("1".equals(getStringParameterValue("x_flag")))
		h.put("header_title","Environment Variables");
		
		if("2".equals(getStringParameterValue("x_flag")))
		h.put("header_title","Headers for Infolet");
		
		
		// toInt turns a non-numeric count into -1. With -1 the sequence numbers run from -4 to 0,
		// and no entry can fall inside the page range.
		int pageNo = toInt(getStringParameterValues("count")[0]);
	
    	h.put("count",""+pageNo);
		for(int i=1; i<=5; i++)
			h.put("x_sequence" + i ,""+ (pageNo*5+i));
		String prev_key = null;
		String[] u_key = getStringParameterValues("x_param_string");
		int myint=1;
		int count =1;
        
        StringTokenizer st = new StringTokenizer(Bringparammetricpopup.replacewithdecoded(u_key[0]),"¢");
        if(!Bringparammetricpopup.replacewithdecoded(u_key[0]).equals("¢")) {
            while(st.countTokens()>0) {
                prev_key = st.nextToken();
                // count is the 1-based position of the entry. For example, pageNo 1 takes entries
                // 6 to 10, and entry 7 maps to slot ((7-1)%5)+1 = 2.
                if((pageNo*5+1 <= count) && ((pageNo*5+5) >= count)) {
                    StringTokenizer st1 = new StringTokenizer(prev_key,"£");
                    int j = ((count-1)%5)+1;
                    String value = new StringBuffer().append("").append(j).toString();
                    // A token on the page with no value after "£" gets an empty value.
                    h.put("x_parm_name"+value,st1.nextToken());
                    flag_sj2 = st1.hasMoreTokens() ? st1.nextToken() : "";
                    h.put("x_parm_value"+value,flag_sj2);
                }
                count++;
            }
        }
        // store_count is the total number of non-empty entries in the string.
        int store_count = count-1;		

        int flag = 0;
		// flag 1 marks the last page, where the entry total does not exceed pageNo*5+5; for
		// example, 10 entries on page 1 is the last page.
		if((store_count) > (pageNo*5)+5)
           flag = 0;
		else
           flag = 1;

        String flag_array[] = getStringParameterValues("flag");	
		// On the last page, the Submit link is added when no "flag" parameter was sent or when its
		// first value is "Y"; otherwise .flag stays unset.
		if((flag_array == null)&&(flag == 1)) 
        h.put(".flag","<a href=\"#\"  onClick=\"addinpop(0)\"><img src=\"" + imgRoot + "/buttons/button_submit.gif\" width=\"56\" height=\"21\" border=\"0\" alt=\"Submit\"></a>");
        else
		if((flag_array != null)&&(flag_array[0].equals("Y"))&&(flag == 1))
		h.put(".flag","<a href=\"#\"  onClick=\"addinpop(0)\"><img src=\"" + imgRoot + "/buttons/button_submit.gif\" width=\"56\" height=\"21\" border=\"0\" alt=\"Submit\"></a>");
		
		h.put(".next","<a href=\"#\"  onClick=\"addinpop(1)\"><img src=\"" + imgRoot + "/buttons/button_next.gif\" width=\"56\" height=\"21\" border=\"0\" alt=\"Submit\"></a>" );

    	// submitbtn mirrors .flag and stays null when no Submit link was added.
    	h.put("submitbtn",h.get(".flag")==null ? null : h.get(".flag"));
		return h;		
	  }
	
	/**
	 * Returns -1 when the value is not a valid integer.
	 */
	int toInt (String value) {
		int i=-1;
		try {
			i = Integer.parseInt(value);
		}catch (NumberFormatException e) { }
		return i;
    }

    HashMap validateFormData(){
        return getSessionData();
    }

    String getTemplateName(){
     return "bring_metricmgr_header_popup_template.htm";
    } 
    String  getSubmitPage(){
     return "";              
    } 
    String  getCancelPage(){
     return "";              
    }    
    
    String getExpiredPage(){
     return "Expiredpopup";              
    }
}
