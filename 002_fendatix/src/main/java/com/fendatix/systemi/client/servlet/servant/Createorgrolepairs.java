package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows an enterprise's org-role pairs one page at a time. Pairs that are not yet assigned to
 * users can be checked, and the checked ones are deleted together in one transaction.
 */
public class Createorgrolepairs extends BaseFormProcessor {

    private ScrollHelper scroller;
    protected static String CLASS_ID = "Createorgrolepairs";
    private final String X_MODE_INSERT = "INSERT";

    // {sql type, parameter direction}: 0 = in, 2 = out
    private int[][] si_user_org_roles = {
        {java.sql.Types.VARCHAR, 0},//x_mode
        {java.sql.Types.INTEGER, 2},//org role id
        {java.sql.Types.INTEGER, 0},//org Entity id
      
        {java.sql.Types.INTEGER, 0},//role id
        {java.sql.Types.INTEGER, 0},//creted by
        {java.sql.Types.INTEGER, 0},//updated by
        {java.sql.Types.VARCHAR, 0},//xml defaults
        {java.sql.Types.VARCHAR, 0},//comments
        {java.sql.Types.INTEGER, 2},//err_code
        {java.sql.Types.VARCHAR, 2}//err_message

    };
    private String[] si_user_org_roles_params = {
        "x_mode",
        "org_role_id",
        "org_entity_id",
        "role_id",
       
        "created_by",
        "last_updated_by",
        "xml",
        "comments",
        "error_code",
        "error_message"
    };

    public Createorgrolepairs () {

        setUseWrapper(true);
        scroller = new ScrollHelper(10, 5);
    }

    HashMap producePageData () {
        // Whenever there is an error, this called to display the message.
        // return this back to the JSP page in a Hash Map.

        HashMap coll = getSessionData();
        Connection con = null;

        PreparedStatement stmt_role_pairs = null;
        PreparedStatement stmt_org_roles = null;
        ResultSet rs = null;
        ResultSet org_roles_rs = null;
        CallableStatement call_stmt = null;
        String page = "";
        String random = "";
        String s_org_entity_name = "";
        ArrayList orgrolepairs = null;

        // check where this call came from, reset the errors if coming from the dropbox.
        if  (getStringParameterValue("init") != null && getStringParameterValue("init").equals("Y")) {
            coll.clear ();
        }
        //reinitialize only if fromscroller is null.
        if  (getStringParameterValue("fromscroller") == null) {
            String delete_alert = (String) coll.get("delete_alert");//saving the message to display upon updation
            String delete_success = (String) coll.get("delete_success");//saving the message to display upon updation

            coll.clear();
            
            coll.put("delete_alert",delete_alert); // paas it along the hashmap
            coll.put ("delete_success",delete_success); // paas it along the hashmap
        }
        coll.put("helppage","org_create_org_role_pairs.htm");
        coll.put("APP_ADM", "_on");

        // set up for the helper
        String page_s = "";

        // A missing or empty page parameter both mean page 1.
        if  (getStringParameterValue("page") == null)   {
            scroller.setPage(1);
            page = "1";
        } else if (getStringParameterValue("page").equals("")) {
            scroller.setPage(1);
            page = "1";
        } else {
            scroller.setPage(req);
            page =  getStringParameterValue("page");
        }
        coll.put("page", page);
        // A different value is made on each render and passed to the table customizer and the
        // scroller.
        random = "&random=" + BaseFormProcessor.UNIQUE_GEN.nextInt();

        coll.put(".customizer", random);  // set up the customizer for the Table.
                
        int countchk = 0;
        String chkcountval = "";
        // The session must hold enterpriseid as an Integer. This line runs before the try, so a
        // missing or wrong value is not handled by the catches below.
        int enterpriseid = ((Integer) (getSession().getValue("enterpriseid"))).intValue();

        // get the values into selected roles from the session data if any.
        HashMap assignRoles = new HashMap ();
        ArrayList selectedroles = new ArrayList ();

        // Ids checked on other pages are kept in the session, so the checks are restored when the
        // user pages back.
        if (coll.get("selected_roles") != null) {
            selectedroles = (ArrayList) coll.get("selected_roles");
        }
        
        String SQL_ORG_PAIRS = "select ORG_ROLE_ID,ORG_ENTITY_ID, ROLE_ID, ORG_ENTITY_NAME, ROLE_NAME from SI_ORG_ROLE_PAIRS_V where ENTERPRISE_ID=" + enterpriseid + " ORDER BY CREATION_DATE desc";
        String SQL_ORG_ROLES = "select distinct(ORG_ROLE_ID) as org_role_id  from SI_USER_ORG_ROLES_V where ENTERPRISE_ID=" + enterpriseid;

        try {

            con = getDefaultConnection (CLASS_ID, false);
            stmt_org_roles = SQLHelper.prepareStatement (con, SQL_ORG_ROLES);

            if  (stmt_org_roles != null) {

                org_roles_rs = SQLHelper.executeQuery (con, stmt_org_roles);

                while (org_roles_rs.next()) {
                    // These org role ids are already assigned to users. Their pairs show a status
                    // image instead of a checkbox, so they can never be picked for deletion.
                    assignRoles.put (org_roles_rs.getString("org_role_id"), "");
                }
            }

            stmt_role_pairs = SQLHelper.prepareStatement (con, SQL_ORG_PAIRS);

            if  (stmt_role_pairs != null) {
                rs = SQLHelper.executeQuery (con, stmt_role_pairs);
                orgrolepairs = new ArrayList();

                while (rs.next()) {
                    // Only rows that the scroller accepts for the current page become table rows.
                    if  (scroller.next()) {
                        HashMap row = new HashMap();
                        row.put ("page", page);
                        row.put("org_entity_name", rs.getString("ORG_ENTITY_NAME"));
                        row.put("org_role_name",  rs.getString("ROLE_NAME"));

                        // for edit mode of the checkboxes
                        if (assignRoles.containsKey (rs.getString ("ORG_ROLE_ID"))) {
                            HashMap nepairmap =new HashMap();
                            nepairmap.put (".image", "status_checkbox_red.gif\" height=18 width=19 ");
                            row.put ("noteditable", nepairmap);
                        } else {

                            HashMap epairmap =new HashMap();

                            if (selectedroles.contains (rs.getString ("ORG_ROLE_ID"))) {
                                epairmap.put ("checked", "checked");
                            }

                            // Only editable rows are numbered, from 0 with no gaps.
                            // validateFormData reads check_0, check_1, ... and stops at the first
                            // missing index.
                            epairmap.put ("num", String.valueOf (countchk));
                            epairmap.put ("checkvalue", rs.getString ("ORG_ROLE_ID"));
                            row.put ("editable", epairmap);
                            countchk++;
                        }

                        BaseFormProcessor.applyUniqueId (row);
                        triggerRowColor (row);
                        orgrolepairs.add(row);
                    } // scroller if loop

                }
             // while end

                coll.put("orgrolepairs", orgrolepairs);
                scroller.apply(coll, random);

                return coll;
            }  // back from if part for the statement null loop

        }   catch (SQLException ex) {
            Logger.error(CLASS_ID, "SQLException:" + ex.getMessage(), null);

            // A failed load clears the success text, so an error and a success message are never
            // shown together.
            coll.put ("delete_alert", "");//clear the update success message
            coll.put ("error_alert", getResource().getString("error_alert")); // paas it along the hashmap
            return coll;
        } catch (Exception ex) {
            Logger.error(CLASS_ID, "exception:" + ex.getMessage(), null);

            coll.put ("delete_alert", ""); //clear the update success message
            coll.put ("error_alert", getResource().getString("error_alert")); // paas it along the hashmap
            return coll;
        } finally {
             
            SQLHelper.closeResultSet (org_roles_rs);
            SQLHelper.closeStatement (stmt_org_roles);
            SQLHelper.closeResultSet (rs);
            SQLHelper.closeStatement (stmt_role_pairs);
            returnConnection (con);
        }

        // This point is reached only when a statement could not be prepared. The page data is
        // returned with no table rows.
        return coll;
    }

    /**
     * Returns null on success, otherwise the map to redisplay. Entering this method also updates
     * the sticky selection from the submitted checkboxes.
     */
    HashMap validateFormData () {

        // This method is called whenever the page is submitted.
        // Returns null on success, otherwise the data to display again.
        int alertcount = 0;
        HashMap coll = getSessionData();
        Connection con = null;
        CallableStatement call_stmt = null;
        String message = "";
        int successcount = 0;
        ArrayList selectedroles = new ArrayList ();

        if (coll.get("selected_roles") != null) {
            selectedroles = (ArrayList) coll.get("selected_roles");
        }

        // set the sticky check values into the selected roles if already not there

        String checkvalue = "";
        int t = 0;

        // check_t carries a row's id; checkname_t is present only when that box is checked. A
        // checked box adds the id once, and an unchecked one removes it, so the list holds no
        // duplicates.
        while ((checkvalue = getStringParameterValue ("check_" + t, null, 0)) != null) {
            String checkvalueName = getStringParameterValue ("checkname_" + t, null, 0);

            if (checkvalueName != null) {
                if (!selectedroles.contains (checkvalue)) {
                    selectedroles.add (checkvalue);
                }
            } else {
                int x = selectedroles.indexOf (checkvalue);

                if (x != -1) {
                    selectedroles.remove (x);
                }
            }

            t++;
        }

        // support for the scroller page
        if  (getStringParameterValue("fromscroller") != null && getStringParameterValue("fromscroller").equals("Y")) {
            coll.put ("selected_roles", selectedroles);
            producePageData ();
            return coll;
        }

        if  (getStringParameterValue("formaction") == null || getStringParameterValue("formaction").equals("")) {

            //something is wrong, load the default data
            alertcount++;
            coll.put("error_alert", getResource().getString("error_alert"));
        }

        // put some default date in case of errors.
        if  (alertcount != 0) {
            return producePageData();
        }

        String formaction = getStringParameterValue("formaction");

        // for initial creation, set all the role details
        if (formaction.equals ("A")) {
            // saving the data so that if an error occurs can be sent back.
            String entityname = getStringParameterValue ("org_entity");

            //get the org role id and the org entity id.
            String orgrolename = getStringParameterValue ("org_role");
            coll.put ("org_entity_id", entityname);
            coll.put ("role_id", orgrolename);
            coll.put ("created_by", getSession().getValue("userid"));
            coll.put ("last_updated_by", getSession().getValue("userid"));
            
        } else if (formaction.equals ("U")) {
            if (selectedroles == null) {
                return producePageData  ();
            }
        }

        Logger.debug(CLASS_ID, "The CREATE ORG-ROLE PAIR CREATION ORG " + "FORMACTION == "
                    + (getStringParameterValue("formaction")) + "ENTITY===" + getStringParameterValue("org_entity") + " role id===" + getStringParameterValue("org_role"), null);

        try {
           
            int ret_error = 0;
            int deletetotal = 0;
            String delete_message = "";
            // saving data into db.
            con = getDefaultConnection (CLASS_ID, false);
            // Ten placeholders, one for each entry in si_user_org_roles.
            String sql_statement = "call SI_MULTIORG_SV.PROCESS_ORG_ROLE(?,?,?,?,?,?,?,?,?,?)";

            if  (formaction.equals ("A")) {
                coll.put ("x_mode", X_MODE_INSERT);
                call_stmt = SQLHelper.prepareCallableStatement (con, si_user_org_roles_params, si_user_org_roles, sql_statement, coll, false);
                call_stmt.execute();
                ret_error = call_stmt.getInt(9);
                delete_message = call_stmt.getString(10);

                // A non-zero err_code rolls back the insert, and the procedure's message becomes
                // the page alert.
                if (ret_error != 0) {
                    con.rollback();
                    // put errors and details associated with that.
                    //clear the session data for the success message.
                    coll.put("delete_alert", "");
                    coll.put("delete_success", "");
                    producePageData();
                    coll.put("error_alert", delete_message);
                    return coll;
                } else {
                    coll.put("delete_alert", "");
                    coll.put("delete_success", "");
                    con.commit();
                    // null tells the caller the submit succeeded. The delete branch is skipped
                    // because formaction is "A".
                    coll = null;
                }
            }
            // For deleting the roles from the edit page. when some roles have been unassigned
            if (formaction.equals ("U") && (selectedroles.size() != 0)) {
                coll.put ("x_mode", "DELETE");
                call_stmt = SQLHelper.prepareCallableStatement (con, si_user_org_roles_params, si_user_org_roles, sql_statement, coll, false);

                // loop through all the ids and delete them
                for (int d = 0; d < selectedroles.size(); d++) {
                    Logger.debug(CLASS_ID, "The INSIDE THE DELETE LOOP====="
                                + (String) selectedroles.get(d), null);
                    call_stmt.setInt(2, Integer.parseInt ((String) selectedroles.get(d)));
                    call_stmt.execute();
                    ret_error = call_stmt.getInt(9);
                    delete_message= call_stmt.getString(10);

                    if (ret_error == 0) {
                        deletetotal++;
                    }
                }   // delete loop end.

                // if errors in any deletion roll back everything
                Logger.debug(CLASS_ID,
                            "The PROC RESULT AFTER DELETION delete totals=" +
                            deletetotal + "  total roles for delete==" +
                            selectedroles.size(), null);

                // Deletions are all or nothing: if any call returns an error code, every deletion
                // in this transaction is rolled back. The alert shows the message from the last
                // call made.
                if (deletetotal != selectedroles.size()) {
                    // roll back everything
                    con.rollback();
                    coll = producePageData();
                    coll.put("error_alert", delete_message);
                    return coll;
                } else {
                    // return success.
                    con.commit();
                    // The selection is cleared so that deleted ids are not checked again on the
                    // next render.
                    coll.put("selected_roles", null);
                    coll.put("delete_success", "Y"); // for invoking the alert to be displayed again.
                    coll.put("error_alert", null);
                    coll.put ("delete_alert", "Successfully Deleted  " +
                                deletetotal + " Role(s)");
                    producePageData();
                    return coll;
                }
            }
            // Also reached for "U" with nothing selected. In that case no call is made and null is
            // returned.
            return null;
        } catch (SQLException ex) {
            Logger.error(CLASS_ID, "SQL Exception:" + ex.getMessage(), null);
            return coll;
        } catch (Exception ex) {
            Logger.error(CLASS_ID, "Exception:" + ex.getMessage(), null);
            return coll;
        } finally {
            SQLHelper.closeStatement(call_stmt);
            returnConnection(con);
        }
    } //end of validate function

    String getTemplateName() {
        return "org_create_orgrolepairs_template.htmp";
    }

    String getSubmitPage() {
        return "Createorgrolepairs";
    }

    String getCancelPage() {
        return "Createorgrolepairs";
    }

    protected Object[] getAllowences() {
        return Appsetup.ALLOWED_RESPS;
    }
}
