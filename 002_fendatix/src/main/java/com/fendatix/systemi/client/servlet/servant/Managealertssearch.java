/*
 * Builds the same alert list as the management page, but always as a substring search on alert
 * name within the session's enterprise. The session data map is not cleared, so earlier keys stay
 * unless they are overwritten here. Accepted rows carry plain image attribute strings and a delete
 * image, and they are paged with a ScrollHelper. Errors of any kind put a generic resource message
 * under "error" without logging.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

public class Managealertssearch extends BaseFormProcessor {

  private ScrollHelper scroller = new ScrollHelper(10, 5);

  public Managealertssearch() {
    setUseWrapper(true);
  }

  static final String CLASS_ID = "Managealertssearch";

  HashMap producePageData() {
    scroller.setPage(req);  // tell scroller about the page num
    HashMap data = getSessionData();
      data.put("ALR_MNG","_on");
      data.put("helppage","Intro_Alerts.htm");
      String search = getStringParameterValue("search1");
      data.put("Search",search);
      // "scrollbar" is reset first and is refilled only by scroller.apply after a successful
      // query, so after an error it stays null.
      data.put("scrollbar", null);
      int ent_id = ((Integer)getSession().getValue("enterpriseid")).intValue();
      data.put("eid",ent_id + "");

      Connection con = null;
      ResultSet rs = null;
      Statement st = null;

      try {
          resp.getWriter();
          con = getDefaultConnection(CLASS_ID, false);

          if(search != null){
            PreparedStatement ps = con.prepareStatement("select alert_id,alert_name,alert_status"+
            ",alert_action_status from si_alert_edit_v where upper(alert_name) like"+
            " upper(?) and enterprise_id="+ent_id);
            st = ps;
            // Wrapping the search in % matches the text anywhere in the name; for example "disk"
            // matches "Low Disk Space" regardless of case.
            ps.setString(1, "%" + search + "%");
            rs = ps.executeQuery();
          }
          else{
              // With no search1 parameter, every alert of the enterprise is listed.
              st = con.createStatement();
              rs = st.executeQuery("select alert_id,alert_name,alert_status"+
              ",alert_action_status from si_alert_edit_v where enterprise_id="+ent_id);
          }
          Vector alerts = new Vector();

          while (rs.next()) {
              if ( scroller.next() ) {
                  HashMap alert = new HashMap();
                  alert.put("AlertName", rs.getString("alert_name"));
                  alert.put(":AlertName", rs.getString("alert_name"));
                  alert.put("AlertId", new Integer(rs.getInt("alert_id")).toString());
                  alert.put("AlertEditImg",""+imgRoot+"/pencil.gif");
                  alert.put("AlertStatus", rs.getString("alert_status"));
                  alert.put("search", search);
                  
                  // An action status of 1 gives the edit image string; any other value gives the
                  // assign-now image string.
                  if(rs.getInt("alert_action_status") == 1){
                      alert.put("AssignActionImg", "img src="+imgRoot+"/pencil.gif "+" width=24 height=21 border=0 alt=Edit");}
                  else{
                      alert.put("AssignActionImg", "img src="+imgRoot+"/assign_now.gif width=77 height=21 border=0");}
                  
                  alert.put("EditImg", "img src="+imgRoot+"/pencil.gif "+" width=24 height=21 border=0 alt=Edit");
                  alert.put("DelImg", "img src="+imgRoot+"/trashcan.gif "+" width=24 height=21 border=0");
                  triggerRowColor(alert);
                  alerts.add(alert);
              }
          }

          HashMap vent[] = new HashMap[alerts.size()];
          alerts.copyInto(vent);
          data.put("assigned_alerts", vent);
          // Paging data is applied only here, after the list is built, never on the error paths.
          scroller.apply(data);
      } catch (SQLException sex) {
          data.put("error", getResourceMsg("ERROR"));
      } catch (Exception ex) {
          data.put("error", getResourceMsg("ERROR"));
      } finally {
          SQLHelper.closeResultSet(rs);
          SQLHelper.closeStatement(st);
          returnConnection(con);
      }
      
      return data;
  }

  HashMap validateFormData() {
    return null;
  }

  String getTemplateName() {
    return "alertmgr_manage_alerts_template.htmp";
  }

  String getSubmitPage() {
    return null;
  }

  String getCancelPage() {
    return null;
  }
}
