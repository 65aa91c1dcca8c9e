/*
 * Fills a bookmark editing popup from a single request string and returns the values entered in
 * the form from the session. producePageData picks the user id, reads x_param_string_<pos> and
 * splits it into numbered name and value pairs for the template. "#*" stands for an empty value,
 * the same placeholder that BookmarkInfoport writes.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Class to process bookmark. Takes in name,value and provides name,value
 */

public class Bookmarkpopup extends BaseFormProcessor {

   static final String CLASS_ID = "Bookmarkpopup";
   public static final String BOOKMARKS = "bookmarks";
   public static final String TITLE = "title";
   public static final String TITLEVAL = "titleval";
   public static final String LINK = "link";
   public static final String LINKVAL = "linkval";

   private final int NUM_ROWS = 6;

   private String userId = "";

   public Bookmarkpopup() {
      setPopup(true);
   }

   HashMap producePageData() {

      HashMap data = new HashMap();      
      // A Userid request parameter overrides the session; if the session has no userid either,
      // String.valueOf yields "null".
      String reqUserId=getStringParameterValue("Userid");     
      if (reqUserId!=null){
         Logger.debug(CLASS_ID, "usernameid: "+reqUserId, null);
         userId = reqUserId;
      }else {
         userId = String.valueOf(getSession().getValue("userid"));
      }

      String pos = getStringParameterValue("pos");     

      StringTokenizer strTokens=null;

      String str = getStringParameterValue("x_param_string_"+pos); 
      // pos must be an integer or parseInt throws NumberFormatException; the parsed value is only
      // logged, while the string form selects the parameter.
      int pos_int = Integer.parseInt(pos);    

      Logger.debug(CLASS_ID, "pos, str: " + pos_int + " " + str, null);

      data.put("pos",pos);

      // Rows are separated by '$', name and value by '^'
      strTokens = new StringTokenizer(str, "$");
	   StringTokenizer sTokensPair;
      int k=1;

		String name;
		String value;
      while(strTokens.hasMoreTokens()) {
			sTokensPair = new StringTokenizer(strTokens.nextToken(), "^");
         
			if(sTokensPair.hasMoreTokens()) {
				name = sTokensPair.nextToken();
				// A row without '^' gets an empty value.
				value = sTokensPair.hasMoreTokens() ? sTokensPair.nextToken() : "";
				if (name.equals("#*"))
					name = "";
				if (value.equals("#*"))
					value = "";
				
				data.put("x_parm_name"+k, name);
				data.put("x_parm_value"+k, value);
			} else {
				// Reached only for a row made solely of '^' characters, e.g. "^^", which still
				// takes a numbered slot with empty name and value.
				data.put("x_parm_name"+k, "");
				data.put("x_parm_value"+k, "");
			}
			Logger.debug(CLASS_ID, "pair: "+sTokensPair.toString(), null);
         // Slots are numbered from 1 and count only non-empty rows.
         k++;
      }

      return data;
   }


   HashMap validateFormData() {
      // The form data would have been entered in the session. 
      return getSessionData();       
   }

   void putXMLInfoInDB(int layout, String details){
   }


   String getTemplateName() {
      return "bookmark_popup.htmp";
   }

   String getSubmitPage() {
      return "";
   }

   /**
    * return the page to be shown on pressing cancel
    */
   String getCancelPage() {
      return "";
   }

   /**
    * return the page expired error page to be shown
    */   
   String getExpiredPage() {
      return "Expiredpopup";
   }

}
