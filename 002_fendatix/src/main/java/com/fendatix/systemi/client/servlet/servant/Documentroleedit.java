/*
 * Shows a form to create or edit a document role, a name plus a set of access rights, and saves it
 * through a stored procedure. producePageData fills the session data with right names by code.
 * When a roleid parameter is posted, it loads that role from the current enterprise and ticks its
 * rights through checkRightBox. validateFormData checks the name and ticked rights, turns the
 * ticks into a 31-character string of 0s and 1s with getRightsInput, and calls the procedure in
 * INSERT or UPDATE mode. It returns null when the role is saved, and otherwise the session data
 * with erroralert set.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;
import com.fendatix.workflow.ui.Userroledefine;

import java.security.AccessControlException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

public final class Documentroleedit extends BaseFormProcessor {

    final int COLS_PER_ROW = 2;
    private static final String CLASS_ID = "Documentroleedit";
    
    public Documentroleedit() {
        setUseWrapper(true);
    }
    
    HashMap producePageData() {
        int Roleid = -1;
        Connection con = null;

        // Cleared so values from an earlier role do not carry into this form.
        final HashMap hv = getSessionData();
        hv.clear();

	// Get role ID
        String Ridstr[] = getStringParameterValues("roleid");

        // Any posted roleid, even a non-numeric one, selects edit mode.
        int mode = 1; // 0: Edit; 1: Create
		
        if (Ridstr != null )
            mode = 0;

        hv.put("DOC_MNG", "_on");

        // Current page for the return link.
        hv.put("page", getStringParameterValue("page", "1", 0));
        hv.put("SEARCH_NAME", getStringParameterValue("SEARCH_NAME", "", 0));
        
        try {
            con = getDefaultConnection(CLASS_ID, false);
            if (con == null){
                Logger.error(CLASS_ID, "no valid db connection obtained.", null);
                return hv;
            }
			
            // Populate access right strings
            final ArrayList role_rights = Userroledefine.getRightsLookup(con); 
			
            //Populate the access right names by code
            for(int g = 0; g < role_rights.size(); g++) {
                HashMap hv2 = (HashMap) (role_rights.get(g));
                int rightcode =	Integer.valueOf(hv2.get("ACCESS_RIGHT_CODE").toString()).intValue();
                String rightname = hv2.get("ACCESS_RIGHT_NAME").toString();
                // Each right's display name is stored under rightCode_<code>; code 3 gives key
                // rightCode_3.
                hv.put("rightCode_"+rightcode, rightname);
            }
			
            if(mode == 0) {

                hv.put("heading", getResource().getString("actedit") + " " + 
                    getResource().getString("subheading"));
                try {
                    // A roleid that doesn't parse leaves Roleid at -1, which matches no row, so
                    // the handler below throws.
                    Roleid = Integer.parseInt(Ridstr[0]);
                }catch (NumberFormatException e) {}

                hv.put("actmode",getResource().getString("actedit"));
                hv.put("roleid", Roleid+"");
                hv.put("page", getStringParameterValue("page", "1", 0));
				
                // Query the database for role if editing existing role
                String sql0 = "SELECT role_name, access_rights  "+
                    "FROM SI_DMS_ROLES " +
                    " WHERE ROLE_ID = " + Roleid + 
                    " AND enterprise_id = " + getSession().getValue("enterpriseid").toString() ;

                Logger.debug(CLASS_ID, "query: " + sql0, null);

                // Load the role's name and rights
                SQLHelper.executeQuery(con, sql0, new ResultHandler() {
                    public void handle(ResultSet rs) throws SQLException { 
				
					
                        String qstring;
                        String qstring1;

                        // No row means the id is unknown or belongs to another enterprise; the
                        // AccessControlException is caught by the outer catch and only logged, so
                        // the form comes back without role values.
                        if(rs.next()) {
                            qstring = rs.getString(1);
                            qstring1 = qstring;
                            hv.put("rolename", qstring1);
                            qstring = rs.getString(2);
                            // An empty rights string leaves every box unticked.
                            if(qstring != null && qstring.length() > 0) {
                                checkRightBox(hv, role_rights, qstring);	// check right boxes
                            }
                        } else {
                            // Role not found for this enterprise
                            throw new AccessControlException("Invalid or not allowed db id specified");
                        }
                    }
                });
            } else {
                // Load the new role page values
                hv.put("heading", getResource().getString("actcreate") + " " + 
                    getResource().getString("subheading"));
					
                hv.put("role", getResource().getString("newrole"));
                hv.put("actmode",getResource().getString("actcreate"));
            }

        } catch(Exception e) {
            Logger.error(CLASS_ID, "Exception: " + e.toString(), null);
            // Log & continue
        } finally {
            // Return connection
            returnConnection(con);
        }

        // The title is set in both modes, even after an error above.
        hv.put("title", "Examplecorp Enterprise Compliance Platform - " + getResource().getString("managername") + " - " + 
            ((mode != 0)? getResource().getString("actcreate"):getResource().getString("actedit"))); //Update the title portion.        
        return hv;
    }

    // Returns null on success, else the session data carrying the error alert

    HashMap validateFormData() {

        HashMap hv = getSessionData();

        String error_alert = "";
        boolean commitFlag = true;
        // Trimmed first, so a name of only spaces counts as empty.
        String rolename = getStringParameterValue("rolename", "", 0).trim();

        // A missing roleid gives -1, which later selects INSERT mode.
        long Roleid = getLongParameterValue("roleid", -1, 0);

        String userId = getSession().getValue("userid").toString();
        String enterpriseId = getSession().getValue("enterpriseid").toString();

        Connection con = null;
        CallableStatement cstmt=null;

        try{
            con = getDefaultConnection(CLASS_ID, false);
        }
        catch(SQLException se){
            Logger.error(CLASS_ID, "SQL exception obtaining connection: " + se, se);
            hv.put("erroralert", se.toString());
            return hv;
        }

        // The posted name, id and ticked rights are written back before validation, so a form
        // returned with an error keeps what the user entered.
        hv.put("rolename", rolename);
        if(Roleid >= 0) {
            hv.put("roleid", Roleid+"");
        }
		
        // Validate action rights
        ArrayList role_rights = Userroledefine.getRightsLookup(con);
		
        // Get status
        String rights = getRightsInput(role_rights);

        // Status checkbox inputs from jsp checkbox		
        checkRightBox(hv, role_rights, rights);
		
        try {
            // Validate Role Name
		
            if (rolename != null && rolename.length() != 0) {

                // Duplicates are matched on upper-cased names within the enterprise.
                String query = "select role_id from SI_DMS_ROLES where enterprise_id = " + enterpriseId
                    + " and UPPER(role_Name) = '" + SQLHelper.stringQuote(rolename.toUpperCase()) + "'";

                // If we are editing we need to look for duplicates other than the current role.
                if (Roleid > 0) {
                    // When editing, the role's own row is excluded; Roleid 0 is not excluded,
                    // though it still runs in UPDATE mode.
                    query += " and role_id != " + Roleid;
                }
                if ( Lifecycleedit.hasDuplicateName(con, query) ) {
                    error_alert = getResource().getString("name_duplicate");
                }
                // This check runs after the duplicate check, so with no rights ticked access__null
                // replaces any duplicate message.
                if ( getStringParameterValues("rights") == null) {
                    error_alert = getResource().getString("access__null");
                }
			
            } else {
                error_alert = getResource().getString("name_empty");
            }
            // Returning here still passes through finally, where commitFlag is true, so a commit
            // with no changes is issued.
            if (error_alert != null && error_alert.length() > 0) {
                hv.put("erroralert", error_alert);
                return hv;
            }
		
            // Process user role

            String sqlstr = "";

            String mode = "UPDATE";
            // -1 (no roleid posted) gives INSERT; 0 or more gives UPDATE.
            if(Roleid < 0) {
                mode = "INSERT";
            } else {
                mode = "UPDATE";
            }

            Logger.debug(CLASS_ID, "mode,  rid, name, access rights: ", null);
            Logger.debug(CLASS_ID, mode + ", " + Roleid + ", " + rolename 
                + ", " + rights, null);
			
            sqlstr = Dashboardedit.prepareSQLQuery(si_relationships, PROCESS_ROLES);

            cstmt = con.prepareCall(sqlstr);
            cstmt.setString(1, mode);
				
            if( mode.equalsIgnoreCase("INSERT") ) {
                //New role: placeholder id, also registered as out parameter
                cstmt.setInt(2, 1);
                cstmt.registerOutParameter(2, Types.INTEGER);
            } else {
                cstmt.setLong (2, Roleid);
            }
				
            cstmt.setString(3, rolename);
            // rights is the 31-character string from getRightsInput.
            cstmt.setString(4, rights);
            cstmt.setString(5, enterpriseId);
            cstmt.setInt(6, Integer.valueOf(userId).intValue());
            cstmt.setInt(7, Integer.valueOf(userId).intValue());
            cstmt.setString(8, "");
            cstmt.setString(9, "'<?xml version=\"1.0\" encoding=\"UTF-8\"?>',");
				
            // Parameters 10 - Status (Out)	
            cstmt.registerOutParameter(10, Types.INTEGER);
					
            // Parameter 11 -> Status Text (Out)	
            cstmt.registerOutParameter(11, Types.VARCHAR);
				
            // Execute
            cstmt.execute();

            // Check results if any
            if ( cstmt.getInt(10) == 0 ) {
                // Status 0 means saved: null tells the caller there is no error, and finally
                // commits.
                return null;
            } else {
                // A non-zero status rolls back and shows the procedure's message text from
                // parameter 11.
                commitFlag = false;
					
                error_alert = cstmt.getString(11);
                hv.put("erroralert", error_alert);
                return hv;
            }
				
        } catch( Exception e ) {
            // Any exception, a failed bind included, rolls back and shows the exception text.
            commitFlag = false;
            Logger.error(CLASS_ID, "Exception: " + e, e);
            hv.put("erroralert", e.toString());
            return hv;
        }	finally {
			
            try {
                if ( commitFlag == true ) {
                    con.commit();
                    Logger.debug(CLASS_ID, "committed.....", null);
                }
                else {
                    con.rollback();
                    Logger.debug(CLASS_ID, "rolledback.....", null);
                }
            } catch(SQLException sqle2) {
                Logger.error(CLASS_ID, "SQL exception at updating commit/rollback :" + sqle2, sqle2);
            }
            //Close the Db objects
            SQLHelper.closeStatement(cstmt);
            returnConnection(con);
        }
    }

    String getTemplateName() {
        return "document_role_edit.htmp";
    }

    String getSubmitPage() {
        // Return to the Documentroles page with the current page and search value.
        String temppage_no = getStringParameterValue("page", "1", 0);
        // The return URL carries the page number and the URL-encoded search text, so submit and
        // cancel both reach the same Documentroles list view.
        return "Documentroles" + "?" +
            "page" + "=" + temppage_no + "&" +
            "SEARCH_NAME" + "=" + HttpUtils.urlEncode(getStringParameterValue("SEARCH_NAME", "", 0));
    }
    
    String getCancelPage() {
        return getSubmitPage();
    }


    /**
     * For the right at list position i with code c, character c-1 of rightString decides: '1' sets
     * checkflag_i to "checked". With "0100…" and code 2 at position 0, checkflag_0 is ticked.
     * Codes past the string's end and other characters leave the key untouched, so ticks already
     * in hv are not cleared.
     */
    void checkRightBox(HashMap hv, ArrayList role_rights, String rightString) {

        String flag = "";
        int rightcode = 0;
        for (int i = 0; i < role_rights.size(); i++) {
            HashMap h = (HashMap)role_rights.get(i);
            rightcode = Integer.valueOf(h.get("ACCESS_RIGHT_CODE").toString()).intValue()-1;
            if(rightString.length() >= rightcode+1){	
                if(rightString.charAt(rightcode) == '1') {
                    flag = "checked";
                    hv.put("checkflag_" + i, flag);
                }
            }
        }
    }

    /**
     * Starts from 31 '0' characters and sets a '1' at value-1 for each posted rights value;
     * posting 1 and 3 gives "101" followed by 28 zeros. Values must fall in 1 to 31, since
     * setCharAt throws outside the string.
     */
    String getRightsInput(ArrayList rights_names) {

        StringBuffer s = new StringBuffer();
		
        for (int i=0; i<31; i++) {
            s.append("0");
        }
		
        String input[] = getStringParameterValues("rights");
		
        if ( input != null ) {

            for ( int i=0 ; i< input.length ; i++ ) {
                Logger.debug(CLASS_ID, "chekec input[]: " + input[i], null);	
            }	
		
            for ( int i=0; i < input.length; i++) {
                int index = Dashboardutil.getIntFromString(input[i]) - 1;
                s.setCharAt(index, '1');
            }
        }	
		
        Logger.debug(CLASS_ID, "getRightsInput() returns: " + s, null);
		
        return new String(s);
    }

    /**
     * Stored procedure called for role saves; together with si_relationships it goes to
     * Dashboardedit.prepareSQLQuery to build the call text.
     */
    static String PROCESS_ROLES = "SI_EMS_SV.process_user_roles";
	
    /**
     * Procedure parameter names in bind order, from x_mode at position 1 to x_error_message at 11,
     * matching the indexes bound in validateFormData.
     */
    static String si_relationships[] = new String[] {
        "x_mode",
        "x_role_id",
        "x_role_name",
        "x_access_rights",
        "x_enterprise_id",
        "x_created_by",
        "x_last_updated_by",
        "x_xml",
        "x_comments",
        "x_error_code",
        "x_error_message"
    };
	
    /**
     * Reuses Documentmanager's responsibilities, so the same users can reach both pages.
     */
    protected Object[] getAllowences() { return Documentmanager.ALLOWED_RESPS; }
    protected boolean isTransactional() { return true; }
}
