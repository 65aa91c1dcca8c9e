/*
 * Builds the data for the document management page: it clears the session map, marks the DOC_MNG
 * section on, and opens a pooled connection that is returned in a finally block. It picks the page
 * template from the Documentum search setting and Docsearch.usesDMSRefactoredCode(), and reads a
 * per-user profile value to set the navigation tree entry. A MANAGE_DOCUMENTS responsibility check
 * sets the admin marker and decides which of four control bar templates getControlBar renders from
 * the /Doccontrolbar include. Any failure is reported as an errmsg map with an erroralert text.
 * templName is static, so each request overwrites the value shared by all instances, and
 * getTemplateName returns whatever was last stored.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.servlet.Substitutor;
import com.fendatix.systemi.constant.DMSConstants;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

public final class Managedocuments extends BaseFormProcessor implements
    DMSConstants {
    
    private static final String className = "Managedocuments";
    
    final static String CONTROL_BAR = "controlbar";
    final static String N_CONTENT = ".content";
    final static String DOC_MNG = "DOC_MNG";

    final static String DOC_CONTROL_BAR_TMPL = "doc_control_bar.htmp";
    final static String DOC_CONTROL_BAR_TMPL_NONDOCMNG =
        "doc_control_bar_nondocmng.htmp";
    final static String DOC_CONTROL_BAR_TMPL_NR = "doc_control_bar_nr.htmp";
    final static String DOC_CONTROL_BAR_TMPL_NONDOCMNG_NR =
        "doc_control_bar_nondocmng_nr.htmp";
    
    final static String ADMIN_RESP = "adminresp";
    final static String EDMS = "edms";
    
    /**
     * Default template, replaced inside producePageData on every request that gets a connection;
     * on a connection failure the last stored value stays in effect.
     */
    static String templName = "manage_documents_template.htm";
    
    public Managedocuments() {
        setUseWrapper(true);
    }
    
    HashMap producePageData() {
        HashMap data = getSessionData();
        // The session map is emptied first, so keys from an earlier request, such as navig_tree or
        // adminresp, cannot leak into this page.
        data.clear();
        data.put(DOC_MNG, "_on");
        Connection conn = null;
        // The session userid is turned into text here because it is concatenated into the profile
        // query in isNavigationHIde.
        String userid = getSession().getValue("userid").toString();
        try {
            try {
                conn = getDefaultConnection(className, false);
            } catch (SQLException e) {
                Logger.error(className, "Exception: " + e.toString(), null);
                HashMap map = new HashMap();
                map.put("erroralert", e.getMessage());
                data.put("errmsg", map);
                // Returning inside the outer try still runs the finally block, which skips
                // returnConnection because conn is still null.
                return data;
            }
            
            // The Documentum template is chosen without the refactored-code check or the
            // navigation tree entry, so navig_tree stays unset for it.
            if(isDocumentumOn(conn)){
                templName = "manage_docs_dctm.htmp";
            }else{
            
                templName = "manage_documents_template.htm";
                boolean isNRAvailable = Docsearch.usesDMSRefactoredCode();
                if (!isNRAvailable)
                  templName = "manage_documents_template_nr.htm";
                // A true result, from a profile value of "true", stores navig_tree with a null
                // value; any other value stores an empty map.
                boolean showDocTree=isNavigationHIde(conn, userid);
                if (showDocTree)
                    data.put("navig_tree",null);
                else
                    data.put("navig_tree",new HashMap());
            }
                 
            boolean isDocManager = false;
            if (ResponsibilitiesHelper.hasResp(conn, userid,
                ResponsibilitiesHelper.MANAGE_DOCUMENTS, this)) {
                data.put(ADMIN_RESP, new HashMap());
                isDocManager = true;
            }
            
            // The control bar is built only after the responsibility check, because the template
            // choice depends on isDocManager.
            data.put(CONTROL_BAR, getControlBar(isDocManager));

        } catch (Exception e) {
            Logger.error(className, "exception: " + e, e);
            HashMap map = new HashMap();
            map.put("erroralert", e.getMessage());
            data.put("errmsg", map);
        } finally {
            if (conn != null)
                returnConnection(conn);
        }
        return data;
    }
    
    
    /**
       * Checks whether Documentum search is enabled in the document search properties.
       *
       */
      private boolean isDocumentumOn(Connection conn) {
            HashMap docProperties = Dctmsearch.getDocSearchProperties(this);           
              // The property must be present and equal "YES" ignoring case, so "yes" enables the
              // Documentum template and a missing key disables it.
              if((docProperties.get("DCTM_SEARCH_ENABLED")!=null)&&
                             ((String)docProperties.get("DCTM_SEARCH_ENABLED")).equalsIgnoreCase("YES")){
                      return true;
              }
              return false;
      }
      
      /**
       * To check if the Hide_Doc_Nav_Tree profile value is set to true for the user
       *
       * @param conn
       * @param userid
       * @return true if the navigation tree is to be hidden
       */
      private boolean isNavigationHIde(Connection conn, String userid) {
        String query =
          "SELECT  a.profile_value" + " FROM si_user_profiles a, si_profiles b "
            + "WHERE a.profile_id = b.profile_id " + "AND a.user_id =" + userid
            + " AND b.PROFILE_NAME='Hide_Doc_Nav_Tree'";
        Logger.debug(className, "query for Hide_Doc_Nav_Tree :" + query, null);
        String showNavigation =
          SQLHelper.executeQuery(conn, query, 1, "");
        // The profile value is compared ignoring case, so "TRUE" also hides the tree.
        if (showNavigation.equalsIgnoreCase("true")) {
            return true;
        }
        return false;
    } 
    
    HashMap validateFormData() {
        return null;
    }
    
    String getTemplateName() {
        return templName;
    }
    
    String getSubmitPage() {
        return null;
    }
    
    String getCancelPage() {
        return null;
    }
    
    HashMap getControlBar(boolean isDocManager) {
        HashMap data = new HashMap();
        String path = "/Doccontrolbar";
        HashMap infoMap = new HashMap();
        infoMap.put("is_doc_manager", String.valueOf(isDocManager));
        // The /Doccontrolbar include receives is_doc_manager as the text "true" or "false", and
        // its resulting map feeds the substitution below.
        HashMap map = (HashMap) include(path, infoMap);
        // Worked choice: a document manager with refactored code gets doc_control_bar.htmp, and
        // without it doc_control_bar_nr.htmp. A non-manager gets doc_control_bar_nondocmng.htmp,
        // or the _nr variant when the refactored code is absent.
        String tmplName = DOC_CONTROL_BAR_TMPL;
        boolean isNRAvailable = Docsearch.usesDMSRefactoredCode();
        if (!isNRAvailable)
            tmplName = DOC_CONTROL_BAR_TMPL_NR;
        if (!isDocManager) {
             tmplName = DOC_CONTROL_BAR_TMPL_NONDOCMNG;
             if (!isNRAvailable)
                 tmplName = DOC_CONTROL_BAR_TMPL_NONDOCMNG_NR;
        }
        // The substituted template is HTML-decoded and stored under .content, using the
        // controller's private properties, the template root, and the user's locale and time zone.
        data.put(N_CONTENT, HttpUtils
                .htmlDecode(Substitutor.substitute(
                                tmplName, map, false,
                                ((Dispatcher) servlet).getController()
                                    .getPrivateProperties(),
                                getTemplateRootProperty(), userLocale,
                                userTimeZone)));

        return data;
    }
    
    String getExpiredPage() {
        // WAP clients are sent to Lookatme with their wap_session echoed back and expired=1; other
        // clients go to the bare Lookatme page.
        if (isWapDevice()) {
            return getDirectory()
                    + "Lookatme?wap_session="
                    + getStringParameterValue("wap_session", null, 0)
                    + "&expired=1";

        } else {
            return "Lookatme";
        }
    }
    
    //To get allowed responsibilities
    protected static final Object[] ALLOWENCES = { ResponsibilitiesHelper.USE_DOCUMENTS,
            ResponsibilitiesHelper.MANAGE_DOCUMENTS };

    /**
     * {@inheritDoc}
     */
    protected Object[] getAllowences() {
        return ALLOWENCES;
    }
}
