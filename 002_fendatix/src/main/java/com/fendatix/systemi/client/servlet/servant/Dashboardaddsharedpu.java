/*
 * Popup that shows the add-shared-dashboard template with one sample dashboard row and takes no
 * form input: validateFormData returns null and no submit or cancel page is set.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;

public final class Dashboardaddsharedpu extends BaseFormProcessor {

   private static final String CLASS_ID = "Dashboardaddsharedpu";

   public Dashboardaddsharedpu() {
      setPopup(true);
   }
   
   HashMap producePageData() {
      HashMap hm = getSessionData();
      hm.put("title", "FendaTix Enterprise Compliance Platform - Add shared dashboard");
      hm.put("erroralert", null);
      hm.put("helppage", "Create_Dashboard_Charts.htm");

      // This single row holds constants, not values read from the database or the request.
      HashMap h = new HashMap();
      h.put("name",  "My dashboard");
      h.put("descr", "Description of it");
      h.put("checkval", "10");
      hm.put("dashboard", new HashMap[] {h});
            
      return hm;
   }   
   
   HashMap validateFormData()  {
      return null;
   }
   
   String getTemplateName() {
      return "dashboard_add_shared.htm";
   }

   String getSubmitPage() {
      return null;
   }

   String getCancelPage() {
      return null;
   }

   protected Object[] getAllowences() {
      return Dashnavig.ALLOWED_RESPS;
   }

}
