/*
 * Serves the form for creating or editing a slide show owned by the current user and enterprise.
 * producePageData picks create mode when no rollid parameter is posted and edit mode otherwise,
 * loads the stored name and description into a cleared session map, and sets the help page and
 * title. validateFormData requires a non-empty name that no other slide show of the same user and
 * enterprise uses, then calls the process_slide_shows procedure with mode INSERT or UPDATE and
 * commits or rolls back according to the outcome. It returns null on success and otherwise the
 * session map with err_alert set.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

public final class Dashboardrollingedit extends BaseFormProcessor {
    static final String HV_ROLL_ID = "rollid";
    static final String HV_ROLL_NAME = "rollname";
    static final String HV_DESCRIPTION = "description";
    private static final String CLASS_ID = "Dashboardrollingedit";

    public Dashboardrollingedit() {
        setUseWrapper(true);
    }

    HashMap producePageData() {
        Logger.debug(CLASS_ID, "enter producePageData()....", null);
        HashMap result = getSessionData();
        // Clearing first keeps entries from an earlier create or edit from leaking into this page.
        result.clear();
        result.put("DSH_MNG", "_on");
        String[] stringParameterValues = getStringParameterValues("rollid");
        // Mode depends on whether rollid was posted at all, not on its value; a posted but
        // non-numeric rollid stays -1 and is still handled as an edit.
        int isCreate = stringParameterValues == null ? 1 : 0;
        int rollId = -1;
        Connection connection = null;
        result.put("pagef", getStringParameterValue("pagef", "1", 0));
        String helpPage = "Managing_Slide_Shows.htm#Edit";
        if (isCreate != 0) {
            helpPage = "Managing_Slide_Shows.htm#Create";
        }
        result.put("helppage", helpPage);
        try {
            connection = getDefaultConnection(CLASS_ID, true);
        } catch (SQLException e) {
        }
        try {
            if (isCreate == 0) {
                try {
                    rollId = Integer.parseInt(stringParameterValues[0]);
                } catch (NumberFormatException e) {
                }
                result.put(HV_ROLL_ID, new StringBuffer().append("").append(rollId).toString());
                // Limited to the session's user and enterprise, so an id they do not own finds no
                // row and the edit entries stay unset.
                String groupSql = new StringBuffer().append("SELECT SLIDE_SHOW_NAME, DESCRIPTION ").append(" FROM SI_SLIDESHOWS_V ").append(" WHERE SLIDE_SHOW_ID = ").append(rollId).append(" AND USER_ID = ").append(getSession().getValue("userid").toString()).append(" AND ENTERPRISE_ID = ").append(getSession().getValue("enterpriseid").toString()).toString();
                Logger.debug(CLASS_ID, new StringBuffer().append("get existing roll group: ").append(groupSql).toString(), null);
                SQLHelper.executeQuery(connection, groupSql, new ResultHandler() {
                    public void handle(ResultSet set) throws SQLException {
                        // A found row clears createmode and groupname and puts the name and label
                        // names into editmode, so only the edit entries carry data.
                        if (set.next()) {
                            result.put("createmode", null);
                            HashMap map1 = new HashMap();
                            map1.put(HV_ROLL_NAME, set.getString(1));
                            result.put(HV_DESCRIPTION, set.getString(2));
                            result.put(HV_ROLL_NAME, set.getString(1));
                            Dashboardrollingedit.this.addLabelNames(map1);
                            result.put("editmode", map1);
                            result.put("groupname", null);
                        }
                    }
                });
            } else {
                // In create mode the roles swap: editmode is null, createmode holds the label
                // names and groupname is an empty map that validateFormData later fills with the
                // typed name.
                result.put("editmode", null);
                HashMap map = new HashMap();
                addLabelNames(map);
                result.put("createmode", map);
                result.put("groupname", new HashMap());
            }
            // The title suffix is the controller's FENDATIX private property followed by a fixed
            // phrase, or a built-in default text when the property is absent; create mode with the
            // property set gives "<title_create> - <property> <phrase>".
            String privateProperty = ((Dispatcher) servlet).getController().getPrivateProperty("FENDATIX");
            if (privateProperty != null) {
                privateProperty = new StringBuffer().append(privateProperty).append(" Enterprise Compliance Platform").toString();
            }
            result.put("title", new StringBuffer().append(isCreate != 0 ? getResource().getString("title_create") : getResource().getString("title_edit")).append(" - ").append(privateProperty != null ? privateProperty : "Acme Enterprise Compliance Platform").toString());
        } catch (Exception e) {
            Logger.error(CLASS_ID, new StringBuffer().append("Exception: ").append(e).toString(), e);
        } finally {
            returnConnection(connection);
        }
        Logger.debug(CLASS_ID, "leaving producePageData()....", null);
        return result;
    }

    /**
     * Name and description go back into the session map before any check, so a redisplayed form
     * keeps what the user typed.
     */
    HashMap validateFormData() {
        Logger.debug(CLASS_ID, "enter validateFormData()....", null);
        HashMap sessionData = getSessionData();
        String rollName = getStringParameterValue(HV_ROLL_NAME, "", 0);
        int rollId = getIntParameterValue(HV_ROLL_ID, -1, 0);
        String description = getStringParameterValue(HV_DESCRIPTION, "", 0);
        String enterpriseId = getSession().getValue("enterpriseid").toString();
        String userId = getSession().getValue("userid").toString();
        Connection connection = null;
        CallableStatement statement = null;
        try {
            connection = getDefaultConnection(CLASS_ID, false);
        } catch (SQLException e) {
        }
        // A rollid of 0 or less, including -1 when the parameter is absent, means a new slide
        // show.
        int isNew = rollId <= 0 ? 1 : 0;
        sessionData.put(HV_ROLL_NAME, rollName);
        sessionData.put(HV_DESCRIPTION, description);
        // groupname exists only after a create-mode page, so only then does the typed name get
        // copied into it.
        if (sessionData.get("groupname") != null) {
            HashMap map = (HashMap) sessionData.get("groupname");
            map.put(HV_ROLL_NAME, rollName);
            sessionData.put("groupname", map);
        }
        String errorMsg = "";
        // The duplicate check still runs after an empty name, and its message, if any, replaces
        // this one.
        if (rollName == null || rollName.length() == 0) {
            errorMsg = getResource().getString("err_alert");
        }
        // Looks for the same name among the user's slide shows in this enterprise; when editing,
        // the slide show's own row is excluded so saving under an unchanged name passes.
        String dupSql = new StringBuffer().append("select SLIDE_SHOW_NAME from SI_SLIDESHOWS_V where user_id = ").append(getSession().getValue("userid").toString()).append(" and enterprise_id = ").append(getSession().getValue("enterpriseid").toString()).append(" and SLIDE_SHOW_NAME = '").append(SQLHelper.stringQuote(rollName)).append("'").toString();
        if (isNew == 0) {
            dupSql = new StringBuffer().append(dupSql).append(" and SLIDE_SHOW_ID != ").append(rollId).toString();
        }
        if (Lifecycleedit.hasDuplicateName(connection, dupSql)) {
            errorMsg = getResource().getString("name_duplicate");
        }
        // On a validation error the connection is returned and the form comes back without calling
        // the procedure.
        if (errorMsg.length() > 0) {
            try {
                sessionData.put("err_alert", errorMsg);
            } catch (Exception e) {
                Logger.error(CLASS_ID, new StringBuffer().append("Exception: ").append(e).toString(), e);
                return sessionData;
            } finally {
                returnConnection(connection);
            }
            return sessionData;
        }
        int success = 1;
        try {
            // Built with Dashboardedit.prepareSQLQuery from the nine names in si_relationships;
            // the indexes set below follow that order.
            String procCall = Dashboardedit.prepareSQLQuery(si_relationships, PROCESS_ROLLING_DASHBOARDS);
            String updateKeyword = "UPDATE";
            Object unused = null;
            String mode;
            if (isNew != 0) {
                mode = "INSERT";
            } else {
                mode = "UPDATE";
            }
            Logger.debug(CLASS_ID, new StringBuffer().append("1: mode ").append(mode).toString(), null);
            Logger.debug(CLASS_ID, new StringBuffer().append("2: eid: ").append(enterpriseId).toString(), null);
            Logger.debug(CLASS_ID, new StringBuffer().append("3: uid: ").append(userId).toString(), null);
            Logger.debug(CLASS_ID, new StringBuffer().append("4: did: ").append(rollId).toString(), null);
            Logger.debug(CLASS_ID, new StringBuffer().append("5: roll name: ").append(rollName).toString(), null);
            Logger.debug(CLASS_ID, new StringBuffer().append("6: desc: ").append(description).toString(), null);
            statement = connection.prepareCall(procCall);
            statement.setString(1, mode);
            statement.setInt(2, Integer.valueOf(enterpriseId).intValue());
            statement.setInt(3, Integer.valueOf(userId).intValue());
            // For INSERT the fourth parameter is sent as 1 and also registered as an output,
            // matching its INOUT slot; for UPDATE it carries the existing id.
            if (mode.equalsIgnoreCase("INSERT")) {
                statement.setInt(4, 1);
                statement.registerOutParameter(4, Types.INTEGER);
            } else {
                statement.setLong(4, (long) rollId);
            }
            statement.setString(5, rollName);
            statement.setString(6, description);
            statement.setString(7, "'<?xml version=\"1.0\" encoding=\"UTF-8\"?>',");
            statement.registerOutParameter(8, Types.INTEGER);
            statement.registerOutParameter(9, Types.VARCHAR);
            statement.execute();
            // A nonzero code in parameter 8 puts the procedure's own message from parameter 9 into
            // err_alert; the early return still runs the finally block, which rolls back because
            // success is 0.
            if (statement.getInt(8) != 0) {
                success = 0;
                String spError = statement.getString(9);
                Logger.debug(CLASS_ID, new StringBuffer().append("error msg from sp: ").append(spError).toString(), null);
                sessionData.put("err_alert", spError);
                return sessionData;
            }
            success = 1;
        } catch (Exception e) {
            // Any other failure ends here, including prepareCall on a null connection, and leads
            // to the generic save_error message below.
            success = 0;
            Logger.error(CLASS_ID, new StringBuffer().append("Exception: ").append(e).toString(), e);
        } finally {
            try {
                if (connection == null) {
                    Logger.debug(CLASS_ID, "no connection.....", null);
                } else if (success != 0) {
                    connection.commit();
                    Logger.debug(CLASS_ID, "committed.....", null);
                } else {
                    connection.rollback();
                    Logger.debug(CLASS_ID, "rolledback.....", null);
                }
            } catch (SQLException e) {
                Logger.error(CLASS_ID, new StringBuffer().append("SQL exception at updating commit/rollback :").append(e).toString(), e);
            }
            // Closed only after the commit or rollback, then the connection is handed back.
            SQLHelper.closeStatement(statement);
            returnConnection(connection);
        }
        if (success == 0) {
            sessionData.put("err_alert", getResource().getString("save_error"));
            return sessionData;
        }
        Logger.debug(CLASS_ID, "leaving validateFormData()....", null);
        return null;
    }

    String getTemplateName() {
        return "dashboard_rolling_edit.htmp";
    }

    String getSubmitPage() {
        // Submit and cancel both return to the slide-show list at the page carried in pagef,
        // default 1, e.g. "Dashnavigrolling?page=3".
        return new StringBuffer().append("Dashnavigrolling?page=").append(getStringParameterValue("pagef", "1", 0)).toString();
    }

    String getCancelPage() {
        return getSubmitPage();
    }

    protected Object[] getAllowences() {
        return Dashnavig.ALLOWED_RESPS;
    }

    protected boolean isTitleNeeded() {
        return false;
    }

    static String PROCESS_ROLLING_DASHBOARDS = "SI_DASHBOARD_SV.process_slide_shows";
    /**
     * Order of the procedure's nine parameters; statement indexes 1 to 9 in validateFormData
     * follow it.
     */
    static String[] si_relationships = {"x_mode", "x_enterprise_id", "x_user_id", "x_slide_show_id", "x_slide_show_name", "x_description", "x_xml", "x_error_code", "x_error_message"};
    private int[][] si_relationship_types = {new int[]{Types.VARCHAR, IN}, new int[]{Types.INTEGER, IN}, new int[]{Types.INTEGER, IN}, new int[]{Types.INTEGER, INOUT}, new int[]{Types.VARCHAR, IN}, new int[]{Types.VARCHAR, IN}, new int[]{Types.VARCHAR, IN}, new int[]{Types.INTEGER, INOUT}, new int[]{Types.VARCHAR, INOUT}};
    private static final int IN = 0;
    private static final int OUT = 1;
    private static final int INOUT = 2;
}
