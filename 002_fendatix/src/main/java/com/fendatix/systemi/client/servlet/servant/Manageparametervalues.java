/*
 * Builds and saves the page for editing the values of every parameter under one parameter type. On
 * an "init" request, producePageData loads the type's attributes, derives an edit-access flag from
 * the user's role, collects the type's parameters into a default map stored under "param_details"
 * keyed by parameter id, and then either lists organizations (scope "2") or loads enterprise-level
 * values at once. setOrgparamvalues overlays values already stored for one organization onto those
 * defaults, and setselectedOrg marks the chosen organization. validateFormData reads the numbered
 * form fields back and sends each parameter to a stored procedure, committing only if every call
 * reports a zero error code. All state passes through the session data map, so "param_details"
 * must be stored by an init request before an organization's values can be loaded.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.helper.AppsetupHelper;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Manageparametervalues extends BaseFormProcessor {

    /**
     * Tag passed to every log call and to getDefaultConnection.
     */
    private String CLASS_ID = "Manageparametervalues";
    private final static String DB_ACTION = "db_action";
    private final static String DB_ACTION_INSERT = "INSERT";
    private final static String DB_ACTION_UPDATE = "UPDATE";
    private final static String DB_ACTION_DELETE = "DELETE";
    private final static String PARAM_DETAILS = "param_details";
    private final static String PARAM_TYPE = "param_type";
    private final static String PARAM_PLAIN_TEXT = "plain_text";
    private final static String PARAM_LOV = "lov";
    /**
     * Session key read by the template; holds "Y" or "N" depending on role, parameter-type scope
     * and editable flag.
     */
    private static String EDIT_ACCESS = "caneditthis";

    /**
     * The twelve placeholders match, in order, the twelve names in pvalues_params and the twelve
     * rows of pvales_paramtypes; positions 11 and 12 are read back after execution as the error
     * code and message.
     */
    private static final String pvalueProcstring = "call si_multiorg_sv.process_qs_parameter_value(?,?,?,?,?,?,?,?,?,?,?,?)";

    // SQL type and parameter mode of each procedure argument
    private static int[][] pvales_paramtypes = {{Types.VARCHAR, 0},
            {Types.INTEGER, 0},
            {Types.INTEGER, 2},
            {Types.VARCHAR, 0},
            {Types.INTEGER, 0},
            {Types.INTEGER, 0},
            {Types.INTEGER, 0},
            {Types.INTEGER, 0},
            {Types.VARCHAR, 0},
            {Types.VARCHAR, 0},
            {Types.INTEGER, 2},
            {Types.VARCHAR, 2}
    };

    /**
     * Keys looked up in each per-parameter value map to fill the procedure arguments, in
     * placeholder order; "created by" and "updated" are filled with the user id just before each
     * call.
     */
    private static String[] pvalues_params = {"x_mode", "ptype_id", "param_id", "param_value", "param_orgid", "param_lovvalueid",
            "created by", "updated", "xml", "comments", "x_error_code", "x_error_message"};


    public Manageparametervalues() {
        setUseWrapper(true);
    }

    /**
     * Fills the session map for display; returns early with "erroralert" when no parameter type is
     * given or any query fails.
     */
    HashMap producePageData() {
        HashMap sessData = getSessionData();
        Connection con = null;
        PreparedStatement pstmt = null, pstmt_params = null, pstmt_orgs = null;
        ResultSet rset = null, prset = null, orgset = null;

        String ptype_scope = null, editable = null;

        int i = 0;

        String lov_id = "", param_description_short = "";
        // The session must hold both ids as Integer objects, since they are cast directly.
        int enterpriseid = ((Integer) getSession().getValue("enterpriseid")).intValue();
        int userid = ((Integer) getSession().getValue("userid")).intValue();
        HashMap param_details = new HashMap();

        // Returns before any connection is opened, so a missing type id costs no database work.
        if ((getStringParameterValue("ptype_id") == null) || (getStringParameterValue("ptype_id").equals(""))) {
            sessData.put("erroralert", getResource().getString("error_alert"));
            return sessData;
        }


        try {
            // A non-numeric ptype_id throws here and is caught by the general Exception handler,
            // which sets the error alert.
            int param_type_id = Integer.parseInt(getStringParameterValue("ptype_id"));
            con = getDefaultConnection(CLASS_ID, false);
            if ((getStringParameterValue("init") != null) && getStringParameterValue("init").equals("Y")) {
                // Clearing drops data left by a previously edited type; search and page values are
                // then put back so getSubmitPage can return the user to the same list position.
                sessData.clear();
                sessData.put("ptype_id", getStringParameterValue("ptype_id"));
                sessData.put(":search_ptype", getStringParameterValue("search_ptype"));
                sessData.put("page_ptype", getStringParameterValue("page_ptype"));
                sessData.put("error_alert", "");
                sessData.put("APP_ADM", "_on");


                pstmt = SQLHelper.prepareStatement(con, "select PARAMETER_TYPE, EDITABLE, PARAMETER_SCOPE,TYPE_DESCRIPTION  from MS_QS_PARAMETER_TYPES_V  where PARAMETER_TYPE_ID=" + param_type_id + " and enterprise_id=" + enterpriseid + "");
                if (pstmt != null) {
                    rset = SQLHelper.executeQuery(con, pstmt);
                    // If several rows match, the last one's values remain in ptype_scope and
                    // editable.
                    while (rset.next()) {
                        sessData.put("ptype_name", rset.getString("PARAMETER_TYPE"));
                        editable = rset.getString("EDITABLE");
                        sessData.put("ptype_editable", rset.getString("EDITABLE"));

                        ptype_scope = rset.getString("PARAMETER_SCOPE");
                        sessData.put("ptype_scope", rset.getString("PARAMETER_SCOPE"));

                        sessData.put("ptype_desc", rset.getString("TYPE_DESCRIPTION"));
                    }
                }
                String user_role = AppsetupHelper.setUserrole(con, userid, enterpriseid);
                sessData.put("user_role", user_role);

                // Worked cases: app_developer always gets "Y"; enterprise_admin gets "N" only for
                // scope "1" with editable "0"; orgn_admin gets "Y" only for scope "2" with
                // editable "1"; any other role leaves the key unset.
                if (user_role.equals("app_developer"))
                    sessData.put(EDIT_ACCESS, "Y");
                else if (user_role.equals("enterprise_admin"))
                    if (ptype_scope.equals("1") && editable.equals("0")) sessData.put(EDIT_ACCESS, "N");
                    else sessData.put(EDIT_ACCESS, "Y");
                else if (user_role.equals("orgn_admin"))
                    if (ptype_scope.equals("2") && editable.equals("1")) sessData.put(EDIT_ACCESS, "Y");
                    else sessData.put(EDIT_ACCESS, "N");

                String param_query = "select PARAMETER_ID, PARAMETER_NAME, NAME_DESCRIPTION, LOV_ID, LOV_NAME from MS_QS_PARAMETER_NAMES_V " +
                        " where PARAMETER_TYPE_ID=" + param_type_id + " and " +
                        " enterprise_id=" + enterpriseid + "";

                param_query = param_query + " order by PARAMETER_NAME";

                Logger.debug(CLASS_ID, "PARAM QUERY" + param_query, null);

                pstmt_params = SQLHelper.prepareStatement(con, param_query);
                if (pstmt_params != null) {
                    prset = SQLHelper.executeQuery(con, pstmt_params);

                    // Parameters arrive ordered by name, and i numbers them 0,1,2,…; that number
                    // becomes the suffix of the form fields that validateFormData reads back.
                    while (prset.next()) {
                        HashMap subParamvalues = new HashMap();
                        HashMap lov = new HashMap();

                        subParamvalues.put("param_id", prset.getString("PARAMETER_ID"));
                        subParamvalues.put("param_name", prset.getString("PARAMETER_NAME"));

                        param_description_short = "";
                        String param_description = prset.getString("NAME_DESCRIPTION");
                        if (param_description != null) {
                            // Example: a 60-character description becomes its first 50 characters
                            // plus "..." (53 in all); 50 characters or fewer are kept whole, and
                            // null gives "".
                            if (param_description.length() > 50) {
                                param_description_short = param_description.substring(0, 50) + "...";
                            } else {
                                param_description_short = param_description;
                            }
                        }
                        subParamvalues.put("param_description", EscapeHelper.rolloverString(param_description));
                        subParamvalues.put("param_descript", param_description_short);
                        param_description_short = ""; //reset

                        lov_id = prset.getString("LOV_ID");
                        subParamvalues.put("param_lovid", lov_id);
                        subParamvalues.put("param_num", i + "");
                        // Defaults are marked INSERT; setOrgparamvalues replaces the entries that
                        // already have stored values with UPDATE entries.
                        subParamvalues.put(DB_ACTION, DB_ACTION_INSERT);

                        // A LOV_ID of "0" selects plain-text entry with an empty starting value;
                        // any other id selects entry from a list of values identified by LOV_ID
                        // and LOV_NAME.
                        if (prset.getString("LOV_ID").equals("0")) {
                            lov.put("param_num", i + "");

                            lov.put("param_value", "");
                            lov.put("param_type", PARAM_PLAIN_TEXT);

                            subParamvalues.put(PARAM_PLAIN_TEXT, lov);
                        } else {
                            lov.put("param_num", i + "");

                            lov.put("param_type", PARAM_LOV);
                            lov.put("param_lovid", prset.getString("LOV_ID"));
                            lov.put("param_lovname", prset.getString("LOV_NAME"));

                            subParamvalues.put(PARAM_LOV, lov);


                        }

                        i++;

                        // Keyed by parameter id so setOrgparamvalues can match stored values to
                        // these defaults.
                        param_details.put(prset.getString("PARAMETER_ID"), subParamvalues);

                    }
                }

                sessData.put("param_count", i + "");

                // A type without parameters is never editable, whatever the role.
                if (i == 0) sessData.put(EDIT_ACCESS, "N");

                sessData.put(PARAM_DETAILS, param_details);

                // Organization-level types only fill the drop-down here; their values load later
                // through a get_orgparams request once an organization is picked.
                if (ptype_scope.equals("2")) {
                    String orgquery = "select ORG_ENTITY_ID, ORG_ENTITY_NAME from si_org_entities" +
                            " where  enterprise_id=" + enterpriseid + " order by org_entity_name";

                    Logger.debug(CLASS_ID, "INSIDE TYPE==1 org query" + orgquery, null);

                    pstmt_orgs = SQLHelper.prepareStatement(con, orgquery);
                    if (pstmt_orgs != null) {
                        orgset = SQLHelper.executeQuery(con, pstmt_orgs);
                        ArrayList al_orgs = new ArrayList();
                        while (orgset.next()) {
                            HashMap org_details = new HashMap();
                            org_details.put("org_id", orgset.getString("ORG_ENTITY_ID"));
                            org_details.put("org_name", orgset.getString("ORG_ENTITY_NAME"));
                            al_orgs.add(org_details);
                        }
                        sessData.put("orgs", al_orgs);
                    }
                    sessData.put("ptype_display", "Organization Level");
                } else {
                    int org_id = 1; // For enterprise we send value as 1
                    sessData.put("ptype_display", "Enterprise Level");
                    // Enterprise-level types have no organization choice, so values load
                    // immediately; setselectedOrg does nothing here because the init branch
                    // cleared "orgs".
                    setOrgparamvalues(con, sessData, param_type_id, org_id);
                    setselectedOrg(sessData, org_id);
                }
            }

            // Can run alone, without init in the same request; it then depends on "param_details"
            // and "orgs" left in the session by the earlier init request.
            if ((getStringParameterValue("get_orgparams") != null) && getStringParameterValue("get_orgparams").equals("Y")) {
                int org_id = Integer.parseInt(getStringParameterValue("org_id"));

                Logger.debug(CLASS_ID, "INSIDE GET VALUES FOR ORG" + org_id, null);
                setOrgparamvalues(con, sessData, param_type_id, org_id);
                setselectedOrg(sessData, org_id);
            }

        } catch (SQLException se) {
            Logger.error(CLASS_ID, "SQLException:" + se.getMessage(), null);
            sessData.put("erroralert", getResource().getString("error_alert"));
            return sessData;
        } catch (Exception e) {
            Logger.error(CLASS_ID, "exception:" + e.getMessage(), null);
            sessData.put("erroralert", getResource().getString("error_alert"));
            return sessData;
        } finally {
            SQLHelper.closeStatement(pstmt);
            SQLHelper.closeResultSet(rset);
            SQLHelper.closeStatement(pstmt_params);
            SQLHelper.closeResultSet(prset);
            SQLHelper.closeStatement(pstmt_orgs);
            SQLHelper.closeResultSet(orgset);
            returnConnection(con);
        }

        return sessData;
    }

    /**
     * Handles the form post: returns null after a commit, and the session map when it stops early,
     * when any procedure call reports an error, or when an exception occurs.
     */
    HashMap validateFormData() {

        HashMap sessData = getSessionData();
        String dbaction = "";
        ArrayList al_params = new ArrayList();
        ArrayList al_pvalues = new ArrayList();
        Connection con = null;
        HashMap params1 = null;
        CallableStatement csmt = null;
        int err_flag = 0;

        int userid = ((Integer) getSession().getValue("userid")).intValue();
        sessData.put(":search_ptype", getStringParameterValue("search_ptype"));
        sessData.put("page_ptype", getStringParameterValue("page_ptype"));


        // Choosing an organization is only a reload: it delegates to producePageData without
        // saving anything.
        if ((getStringParameterValue("get_orgparams") != null) && getStringParameterValue("get_orgparams").equals("Y")) {
            sessData.put("get_orgparams", "Y");
            return producePageData();
        }

        if ((getStringParameterValue("ptype_id") == null) || getStringParameterValue("ptype_id").equals("")) {
            return sessData;
        }

        int param_count = getIntParameterValue("param_count", 0, 0);

        // Zero rows (or a missing count, which falls back to 0) means there is nothing to save.
        if (param_count == 0) return sessData;

        try {
            String param_id = "", param_value = "", param_name = "", param_type = "", param_type_id = "";
            String param_lovdvalue = "", param_lovsvalue = "", param_lovvalueid = "", org_id = "";

            param_type_id = getStringParameterValue("ptype_id");
            org_id = getStringParameterValue("org_id");

            sessData.put("ptype_id", param_type_id);
            sessData.put("org_id", org_id);
            sessData.put("param_count", param_count + "");

            // Fields are read by suffix k from 0 to param_count-1, matching the param_num values
            // assigned by producePageData; a missing param_type_k makes the equals call below
            // throw, which the general handler reports as an error.
            for (int k = 0; k < param_count; k++) {

                param_id = getStringParameterValue("param_id_" + k);
                param_name = getStringParameterValue("param_name_" + k);
                dbaction = getStringParameterValue("param_db_action_" + k);
                param_type = getStringParameterValue("param_type_" + k);

                param_value = getStringParameterValue("param_value_" + k);
                getStringParameterValue("param_lovid_" + k);
                param_lovvalueid = getStringParameterValue("param_lov_valueid_" + k);
                param_lovdvalue = getStringParameterValue("param_lov_dvalue_" + k);
                param_lovsvalue = getStringParameterValue("param_lov_svalue_" + k);


                HashMap pvalues = new HashMap();

                pvalues.put("x_mode", dbaction);
                pvalues.put("ptype_id", param_type_id);
                pvalues.put("param_id", param_id);
                pvalues.put("param_value", param_value);
                pvalues.put("param_orgid", org_id);
                pvalues.put("param_lovvalueid", param_lovvalueid);
                pvalues.put("param_storedvalue", param_lovsvalue);

                // For list-of-values parameters the value sent is the stored value of the chosen
                // list entry, replacing the text field's value.
                if (param_type.equals(PARAM_LOV)) pvalues.put("param_value", param_lovsvalue);
                al_pvalues.add(pvalues);

                // Rebuilds the display rows from the submitted values so the page can be redrawn
                // with the user's input if saving fails.
                params1 = new HashMap();
                params1.put("param_num", k + "");
                params1.put("param_id", param_id);
                params1.put("param_name", param_name);
                params1.put("db_action", dbaction);

                if (param_type.equals(PARAM_PLAIN_TEXT)) {
                    HashMap plain_text = new HashMap();

                    plain_text.put("param_num", k + "");
                    plain_text.put("param_value", param_value);
                    plain_text.put("param_type", PARAM_PLAIN_TEXT);

                    params1.put(PARAM_PLAIN_TEXT, plain_text);
                } else {
                    HashMap lov = new HashMap();

                    lov.put("param_num", k + "");
                    lov.put("param_type", PARAM_LOV);

                    lov.put("param_lovvalueid", param_lovvalueid);

                    lov.put("param_lov_stored_value", param_lovsvalue);
                    lov.put("param_lov_display_value", param_lovdvalue);

                    params1.put(PARAM_LOV, lov);
                }

                al_params.add(params1);
            }
            sessData.put("params", al_params);

            // The connection is taken only after all fields are read, so form parsing never holds
            // a connection.
            con = getDefaultConnection(CLASS_ID, false);

            for (int i = 0; i < al_pvalues.size(); i++) {

                Logger.debug(CLASS_ID, "INSIDE DB ACTION", null);

                HashMap pvalues = (HashMap) al_pvalues.get(i);
                pvalues.put("created by", userid + "");
                pvalues.put("updated", userid + "");

                // Closes the previous call's statement before preparing the next, so at most one
                // callable statement is open; the last one is closed in finally.
                SQLHelper.closeStatement(csmt);
                csmt = SQLHelper.prepareCallableStatement(con, pvalues_params, pvales_paramtypes, pvalueProcstring, pvalues, false);
                csmt.execute();
                Logger.debug(CLASS_ID, "AFTER DB ACTION  " + csmt.getInt(11), null);
                Logger.debug(CLASS_ID, "AFTER DB ACTION MESSAGE " + csmt.getString(12), null);

                // A non-zero code sets the flag and overwrites "erroralert", so after the loop the
                // message shown is that of the last failing parameter; later parameters are still
                // sent.
                if (csmt.getInt(11) != 0) {
                    err_flag = 1;
                    sessData.put("erroralert", csmt.getString(12));
                }

            }
            // Saves are all-or-nothing: any failure rolls back every call made in this request,
            // while success commits them together.
            if (err_flag != 0) {
                con.rollback();
                return sessData;
            } else {
                con.commit();
                return null;
            }

        } catch (SQLException se) {
            Logger.error(CLASS_ID, "SQLException:" + se.getMessage(), null);
            sessData.put("erroralert", getResource().getString("error_alert"));
            return sessData;
        } catch (Exception e) {
            Logger.error(CLASS_ID, "exception:" + e.getMessage(), null);
            sessData.put("erroralert", getResource().getString("error_alert"));
            return sessData;
        } finally {
            SQLHelper.closeStatement(csmt);
            returnConnection(con);
        }
    }


    String getTemplateName() {
        return "parameter_manage_pvalues_template.htmp";
    }

    /**
     * Example: search_ptype "abc" with no page_ptype gives
     * "Manageparametertypes?search1=abc&page=1"; with neither present it gives "search1=&page=1".
     */
    String getSubmitPage() {
        String param = "";
        String param_value = "1";
        if (getStringParameterValue("search_ptype") != null) {
            param = getStringParameterValue("search_ptype");
        }
        if (getStringParameterValue("page_ptype") != null) {
            param_value = getStringParameterValue("page_ptype");
        }
        return "Manageparametertypes?search1=" + param + "&page=" + param_value;
    }

    /**
     * Cancelling returns to the same list page as a successful submit.
     */
    String getCancelPage() {
        return getSubmitPage();
    }

    /**
     * Puts the display rows for one organization into "params"; the caller owns the connection, so
     * it is not closed here, and failures only set "erroralert".
     */
    private void setOrgparamvalues(Connection con, HashMap sessData, int param_type_id, int org_id) {
        PreparedStatement pstmt_org_params = null;
        ResultSet orgprset = null;
        ArrayList al_params = new ArrayList();
        String param_description_short = "";
        ArrayList <String> al_exiting_params = new ArrayList<String>();
        String param_num = "";

        int enterpriseid = ((Integer) getSession().getValue("enterpriseid")).intValue();

        // Stored as a string so setselectedOrg and the template compare it as text.
        sessData.put("org_id", String.valueOf(org_id));

        HashMap p_details = (HashMap) sessData.get("param_details");

        try {
            // With no default parameters nothing is queried and "params" is not replaced.
            if (p_details.size() > 0) {
                Logger.debug(CLASS_ID, "Inside set org params  query==" + p_details.size() + "", null);
                String org_params_query = "select PARAMETER_ID,PARAMETER_NAME,PARAMETER_VALUE,NAME_DESCRIPTION,LOV_ID,LOV_NAME,LOV_VALUE_ID from MS_QS_PARAMETERS_ORG_VALUES_V " +
                        " where PARAMETER_TYPE_ID=" + param_type_id + " and " +
                        " ORG_ENTITY_ID=" + org_id + "";

                pstmt_org_params = SQLHelper.prepareStatement(con, org_params_query);
                if (pstmt_org_params != null) {
                    orgprset = SQLHelper.executeQuery(con, pstmt_org_params);
                    while (orgprset.next()) {
                        // Rows for parameters absent from the defaults are ignored, so only
                        // parameters of this type and enterprise appear.
                        if (p_details.containsKey(orgprset.getString("PARAMETER_ID"))) {
                            HashMap p_details_each = (HashMap) p_details.get(orgprset.getString("PARAMETER_ID"));
                            // Reuses the default's row number so form field suffixes stay aligned
                            // with producePageData's numbering.
                            param_num = (String) p_details_each.get("param_num");

                            Logger.debug(CLASS_ID, "Inside exiting parameter==" + orgprset.getString("PARAMETER_ID") + "", null);
                            al_exiting_params.add(orgprset.getString("PARAMETER_ID"));

                            HashMap p_subvalues = new HashMap();
                            p_subvalues.put("param_num", param_num);
                            p_subvalues.put("param_id", orgprset.getString("PARAMETER_ID"));
                            p_subvalues.put("param_name", orgprset.getString("PARAMETER_NAME"));

                            param_description_short = ""; //reset
                            String param_description = orgprset.getString("NAME_DESCRIPTION");
                            if (param_description != null) {
                                if (param_description.length() > 50) {
                                    param_description_short = param_description.substring(0, 50) + "...";
                                } else {
                                    param_description_short = param_description;
                                }
                            }
                            p_subvalues.put("param_description", EscapeHelper.rolloverString(param_description));
                            p_subvalues.put("param_descript", param_description_short);
                            param_description_short = "";

                            p_subvalues.put("param_lovid", orgprset.getString("LOV_ID"));
                            // Existing values are marked UPDATE, so the procedure receives that
                            // mode for them.
                            p_subvalues.put(DB_ACTION, DB_ACTION_UPDATE);

                            if (orgprset.getString("LOV_ID").equals("0")) {
                                HashMap lov = new HashMap();
                                lov.put("param_num", param_num);

                                // Stored plain-text values go under "static_value", while defaults
                                // from producePageData carry an empty "param_value".
                                lov.put("static_value", orgprset.getString("PARAMETER_VALUE"));
                                lov.put("param_type", PARAM_PLAIN_TEXT);

                                p_subvalues.put(PARAM_PLAIN_TEXT, lov);
                            } else {
                                HashMap lov = new HashMap();
                                lov.put("param_num", param_num);
                                lov.put("param_type", PARAM_LOV);
                                lov.put("param_lovid", orgprset.getString("LOV_ID"));
                                lov.put("param_lovname", orgprset.getString("LOV_NAME"));

                                lov.put("param_lovvalueid", orgprset.getString("LOV_VALUE_ID"));

                                // One extra query per list-backed row to fetch the chosen entry's
                                // stored and displayed values.
                                String[] lov_details = getLOVdisplayvalue(con, orgprset.getString("LOV_VALUE_ID"));

                                lov.put("param_lov_stored_value", lov_details[0]);
                                lov.put("param_lov_display_value", lov_details[1]);

                                p_subvalues.put(PARAM_LOV, lov);

                            }
                            al_params.add(p_subvalues);
                        }
                    }
                }
                // parameters without a stored value for this org keep their defaults
                Iterator param_iter = p_details.keySet().iterator();
                // Defaults come after stored rows in HashMap key order, so their display order is
                // not the name order used in producePageData.
                while (param_iter.hasNext()) {
                    Object param_obj = param_iter.next();
                    if (!al_exiting_params.contains((String) param_obj)) {
                        HashMap p_values = (HashMap) p_details.get(param_obj);
                        al_params.add(p_values);
                    }
                }
                sessData.put("params", al_params);
            }

        } catch (SQLException se) {
            Logger.error(CLASS_ID, "SQLException:" + se.getMessage(), null);
            sessData.put("erroralert", getResource().getString("error_alert"));
            return;
        } catch (Exception e) {
            Logger.error(CLASS_ID, "exception:" + e.getMessage(), null);
            sessData.put("erroralert", getResource().getString("error_alert"));
            return;
        } finally {
            SQLHelper.closeResultSet(orgprset);
            SQLHelper.closeStatement(pstmt_org_params);

        }

    }

    /**
     * Marks the matching organization "selected" and clears the mark on all others, editing the
     * same maps in place; example: org_id 7 marks the entry whose "org_id" is "7".
     */
    private void setselectedOrg(HashMap sessData, int org_id) {

        // Enterprise-level types never store "orgs", so nothing happens for them.
        if (sessData.get("orgs") != null) {
            ArrayList al_org_details = new ArrayList();
            HashMap org_details = new HashMap();
            ArrayList al_orgs = (ArrayList) sessData.get("orgs");

            for (int i = 0; i < al_orgs.size(); i++) {
                org_details = (HashMap) al_orgs.get(i);
                org_details.put("selected", "");
                if (((String) org_details.get("org_id")).equals(String.valueOf(org_id))) {
                    org_details.put("selected", "selected");
                }
                al_org_details.add(org_details);
            }

            sessData.put("orgs", al_org_details);
        }
    }

    /**
     * Returns a two-element array of stored value then displayed value from the first matching
     * list entry; both stay null when no row matches or a query fails.
     */
    private String[] getLOVdisplayvalue(Connection con, String lov_valueid) {
        String values[] = new String[2];

        PreparedStatement lov_pstmt = null;
        ResultSet lov_rset = null;

        try {
            lov_pstmt = SQLHelper.prepareStatement(con, "select STORED_VALUE,DISPLAYED_VALUE from MS_QS_LIST_OF_VALUES " +
                    " where LOV_VALUE_ID=" + lov_valueid + "");
            if (lov_pstmt != null) {
                lov_rset = SQLHelper.executeQuery(con, lov_pstmt);
                if (lov_rset.next()) {
                    values[0] = lov_rset.getString("STORED_VALUE");
                    values[1] = lov_rset.getString("DISPLAYED_VALUE");
                }
            }
        } catch (SQLException se) {
            Logger.error(CLASS_ID, "SQLException:" + se.getMessage(), null);
            return values;
        } catch (Exception e) {
            Logger.error(CLASS_ID, "exception:" + e.getMessage(), null);
            return values;
        } finally {
            SQLHelper.closeResultSet(lov_rset);
            SQLHelper.closeStatement(lov_pstmt);

        }

        return values;


    }

    /**
     * Uses the same permission list as Appsetup.
     */
    protected Object[] getAllowences() {
        return Appsetup.ALLOWED_RESPS;
    }

}
