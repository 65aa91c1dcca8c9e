package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundString;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

public final class IupXMLInfolet extends IupXMLlayer implements ObjectImportIf {

    public static int createdby        = 1;
    public static int lastupdatedby    = 1;
    ConvertData convert = new ConvertData();

    // Metric filter insert / update
    private static String STORED_PROC_NAME_FILTERS = "call si_metric_sv.process_metric_filter_import(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Order must match the placeholders of STORED_PROC_NAME_FILTERS; the names are also the keys
     * read from the parameters map.
     */
    static String[] filter_infolet = {"metric_id", "filter_id", "filter_name", "mandatory_flag", "description", "expression", "mask_flag", "mask_value", "created_by", "last_updated_by", "xml", "comments", "x_error_code", "x_error_message"};

    // {SQL type, parameter mode} for each entry of filter_infolet
    public static int[][] filterTypes_infolet = {{Types.INTEGER, ParameterMetaData.parameterModeInOut}, {Types.INTEGER, ParameterMetaData.parameterModeInOut}, {Types.VARCHAR, ParameterMetaData.parameterModeUnknown}, {Types.VARCHAR, ParameterMetaData.parameterModeUnknown}, {Types.VARCHAR, ParameterMetaData.parameterModeUnknown}, {Types.VARCHAR, ParameterMetaData.parameterModeInOut}, {Types.VARCHAR, ParameterMetaData.parameterModeUnknown}, {Types.VARCHAR, ParameterMetaData.parameterModeUnknown}, {Types.INTEGER, ParameterMetaData.parameterModeInOut}, {Types.INTEGER, ParameterMetaData.parameterModeInOut}, {Types.VARCHAR, ParameterMetaData.parameterModeUnknown}, {Types.VARCHAR, ParameterMetaData.parameterModeUnknown}, {Types.INTEGER, ParameterMetaData.parameterModeInOut}, {Types.VARCHAR, ParameterMetaData.parameterModeInOut}};

    // Metric filter delete
    private static String STORED_PROC_NAME_FILTERS_DELETE = "call si_metric_sv.delete_metric_filter(?,?,?)";

    /**
     * Order must match the placeholders of STORED_PROC_NAME_FILTERS_DELETE; outputs are read from
     * positions 2 and 3.
     */
    static String[] filter_delete_infolet = {"filter_id", "x_error_code", "x_error_message"};

    // {SQL type, parameter mode} for each entry of filter_delete_infolet
    public static int[][] filterTypes_delete_infolet = {{Types.INTEGER, ParameterMetaData.parameterModeUnknown}, {Types.INTEGER, ParameterMetaData.parameterModeInOut}, {Types.VARCHAR, ParameterMetaData.parameterModeInOut}};

    // Filter parameter insert
    private static String STORED_PROC_NAME_FILTER_PARAMETERS = "call si_metric_sv.process_filter_parameter(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Order must match the placeholders of STORED_PROC_NAME_FILTER_PARAMETERS; error_code and
     * error_message at positions 17 and 18 are read back after execution.
     */
    static String[] insertfilter_params = {"filter_id", "mode", "parameter_name", "parameter_desc", "parameter_type", "default_value", "parameter_mandatory", "enterprise_id", "source_metric_name", "source_display_name", "drop_down", "created_by", "last_updated_by", "xml", "comments", "source_column_name", "error_code", "error_message"};

    // {SQL type, parameter mode} for each entry of insertfilter_params
    public static int[][] insertfilter_paramtypes = {{Types.INTEGER, ParameterMetaData.parameterModeUnknown}, {Types.VARCHAR, ParameterMetaData.parameterModeUnknown}, {Types.VARCHAR, ParameterMetaData.parameterModeUnknown}, {Types.VARCHAR, ParameterMetaData.parameterModeUnknown}, {Types.INTEGER, ParameterMetaData.parameterModeUnknown}, {Types.VARCHAR, ParameterMetaData.parameterModeUnknown}, {Types.VARCHAR, ParameterMetaData.parameterModeUnknown}, {Types.INTEGER, ParameterMetaData.parameterModeUnknown}, {Types.VARCHAR, ParameterMetaData.parameterModeUnknown}, {Types.VARCHAR, ParameterMetaData.parameterModeUnknown}, {Types.VARCHAR, ParameterMetaData.parameterModeUnknown}, {Types.INTEGER, ParameterMetaData.parameterModeUnknown}, {Types.INTEGER, ParameterMetaData.parameterModeUnknown}, {Types.VARCHAR, ParameterMetaData.parameterModeUnknown}, {Types.VARCHAR, ParameterMetaData.parameterModeUnknown}, {Types.VARCHAR, ParameterMetaData.parameterModeUnknown}, {Types.INTEGER, ParameterMetaData.parameterModeInOut}, {Types.VARCHAR, ParameterMetaData.parameterModeInOut}};

    /**
     * Inserts, updates or deletes a filter parameter according to the import operation.
     * @param  connection, managerInfo, filter id, enterprise id
     * @return the filter id passed in.
     */
    public int processMetricFilterParamDBChange(Connection connection, HashMap managerInfo, int filterID, int enterpriseid) {
        CallableStatement procedure = null;

        // Concatenating with "" turns a null result into the text "null", which matches none of
        // the branches below, so no change is made and filterID is returned.
        String operationType = "" + getOperationdetails(connection, "IUP-FILTER_PARAMETERS", "" + managerInfo.get("IUP_MESSAGE"));
        debuglog("IupXMLInfolet", "FILTER PARAM : " + operationType);
        //check whether the value has changed, if not return
        if (operationType.equals("No Change"))
            return filterID;

        // These are static, so every instance and thread shares them; each call resets both to 1
        // before they are copied into the procedure parameters.
        createdby = 1;
        lastupdatedby = 1;
        try {
            HashMap parameters = new HashMap();
            int parameterType = convert.getDataType(connection, "" + managerInfo.get("DATA_TYPE"));
            int parameterDropDown = convert.getLookups(connection, "FIELD_TYPE", "" + managerInfo.get("LOV_TYPE"));
            String sourceColumnId = null;
            String sourceDisplayName = null;
            PreparedStatement pstmt = null;
            ResultSet rs = null;
            String operationDetails = null;
            try {

                // Resolves the user column name of SOURCE_INFOLET_COLUMN in the source metric; the
                // second query repeats this for SOURCE_DISPLAY_COLUMN.
                operationDetails = "SELECT USER_COLUMN_NAME FROM si_metric_columns WHERE METRIC_ID=(select metric_id from si_metrics_t where enterprise_id=? and  metric_name=?) and RESULT_COLUMN_NAME=?";
                pstmt = SQLHelper.prepareStatement(connection, operationDetails);
               
                if (pstmt != null) {
                    pstmt.setInt(1, enterpriseid);
                    pstmt.setString(2, "" + managerInfo.get("SOURCE_INFOLET_NAME"));
                    pstmt.setString(3, "" + managerInfo.get("SOURCE_INFOLET_COLUMN"));
                    debuglog("IupXMLInfolet", "query..." + operationDetails);
                    rs = SQLHelper.executeQuery(connection,pstmt);
                    // Only the first row is used; with no row, or when the statement could not be
                    // prepared, the value stays null and is passed on as null.
                    if (rs.next())
                        sourceColumnId = rs.getString(1);
                   
                    // The finally block closes these again.
                    SQLHelper.closeResultSet(rs);
                    SQLHelper.closeStatement(pstmt);
                }

            } catch (SQLException se) {
                // Lookup failures are only logged, so processing continues with a null column
                // name.
                errorlog("IupXMLInfolet", "Importing  Infolet Filters.." + "Filtername.." + managerInfo.get("FILTER_NAME") + "..ParameterName.." + managerInfo.get("PARAM_NAME"), operationType, "" + se);
            } catch (Exception e) {
                errorlog("IupXMLInfolet", "Importing  Infolet Filters.." + "Filtername.." + managerInfo.get("FILTER_NAME") + "..ParameterName.." + managerInfo.get("PARAM_NAME"), operationType, "" + e);
            } finally {
                SQLHelper.closeResultSet(rs);
                SQLHelper.closeStatement(pstmt);
            }

            try {

                operationDetails = "SELECT USER_COLUMN_NAME FROM si_metric_columns WHERE METRIC_ID=(select metric_id from si_metrics_t where enterprise_id=? and  metric_name=?) and RESULT_COLUMN_NAME=?";
                pstmt = SQLHelper.prepareStatement(connection, operationDetails);
                
                if (pstmt != null) {
                    pstmt.setInt(1, enterpriseid);
                    pstmt.setString(2, "" + managerInfo.get("SOURCE_INFOLET_NAME"));
                    pstmt.setString(3, "" + managerInfo.get("SOURCE_DISPLAY_COLUMN"));
                    debuglog("IupXMLInfolet", "query..." + operationDetails);
                    rs =SQLHelper.executeQuery(connection, pstmt);
                    if (rs.next())
                        sourceDisplayName = rs.getString(1);
                    
                    SQLHelper.closeResultSet(rs);
                    SQLHelper.closeStatement(pstmt);
                }
            } catch (SQLException se) {
                errorlog("IupXMLInfolet", "Importing  Infolet Filters.." + "Filtername.." + managerInfo.get("FILTER_NAME") + "..ParameterName.." + managerInfo.get("PARAM_NAME"), operationType, "" + se);
            } catch (Exception e) {
                errorlog("IupXMLInfolet", "Importing  Infolet Filters.." + "Filtername.." + managerInfo.get("FILTER_NAME") + "..ParameterName.." + managerInfo.get("PARAM_NAME"), operationType, "" + e);
            } finally {
                SQLHelper.closeResultSet(rs);
                SQLHelper.closeStatement(pstmt);
            }

            // Only this branch passes the looked-up column names; UPDATE resolves sequence numbers
            // through convert instead.
            if (operationType.equals("INSERT")) {
                debuglog("IupXMLInfolet", "filter id" + filterID);
                debuglog("IupXMLInfolet", "x_mode " + operationType + " length==" + operationType.length());
                parameters.put("filter_id", String.valueOf(filterID));
                parameters.put("mode", operationType);
                parameters.put("parameter_name", managerInfo.get("PARAM_NAME"));
                parameters.put("parameter_desc", managerInfo.get("PARAM_DESC"));
                parameters.put("parameter_type", String.valueOf(parameterType));
                parameters.put("default_value", managerInfo.get("DEFAULT_VALUE"));
                parameters.put("parameter_mandatory", managerInfo.get("PARAMETER_MANDATORY"));
                parameters.put("enterprise_id", String.valueOf(enterpriseid));
                parameters.put("source_metric_name", managerInfo.get("SOURCE_INFOLET_NAME"));
                debuglog("IupXMLInfolet", "source_column_name:" + sourceColumnId);
                debuglog("IupXMLInfolet", "source_display_name:" + sourceDisplayName);
                parameters.put("source_column_name", sourceColumnId);
                parameters.put("source_display_name", sourceDisplayName);
                parameters.put("drop_down", String.valueOf(parameterDropDown));
                parameters.put("created_by", String.valueOf(createdby));
                parameters.put("last_updated_by", String.valueOf(lastupdatedby));
                parameters.put("xml", managerInfo.get("XML"));
                parameters.put("comments", managerInfo.get("COMMENTS"));

                debuglog("IupXMLInfolet", "Executing the Process_filter_parameter procedure");
                procedure = SQLHelper.prepareCallableStatement(connection, insertfilter_params, insertfilter_paramtypes, STORED_PROC_NAME_FILTER_PARAMETERS, parameters, false);
                procedure.execute();
                // Indexes 17 and 18 are the 1-based positions of error_code and error_message in
                // insertfilter_params, so reordering that array or the placeholders shifts these
                // reads.
                int errorCode = procedure.getInt(17);
                String errorMessage = procedure.getString(18);
                debuglog("IupXMLInfolet", "error code no.:" + errorCode);
                debuglog("IupXMLInfolet", "error :" + errorMessage);
                procedure.close();
                // A non-zero error code rolls back the whole connection, not only this call, and
                // the failure is logged rather than thrown.
                if (errorCode != 0) {
                    connection.rollback();
                    errorlog("IupXMLInfolet", "Importing  Infolet Filters.." + "Filtername.." + managerInfo.get("FILTER_NAME") + "..ParameterName.." + managerInfo.get("PARAM_NAME"), operationType, "" + errorMessage);
                }

                else {
                    connection.commit();
                }
                // Labels are processed after the commit or rollback, whether or not the procedure
                // reported an error.
                convert.processLabels(connection, operationType, filterID, "FilterParameter", "" + managerInfo.get("PARAM_NAME"), "" + managerInfo.get("PARAM_NAME"), 0);
            }

            else if (operationType.equals("UPDATE")) {

                // Source metric and both column sequences are resolved here by name, so a renamed
                // source column changes which sequence is stored.
                int metric_id = convert.getMetricId(connection, enterpriseid, "" + managerInfo.get("SOURCE_INFOLET_NAME"));
                int metric_seq = convert.getMetricSeq(connection, metric_id, "" + managerInfo.get("SOURCE_INFOLET_COLUMN"));
                int source_display_id = convert.getMetricSeq(connection, metric_id, "" + managerInfo.get("SOURCE_DISPLAY_COLUMN"));
                String strupdate_param = "UPDATE SI_FILTER_PARAMETERS SET PARAMETER_DESC=?,PARAMETER_TYPE=?,PARAMETER_MANDATORY=?,DEFAULT_VALUE=?,SOURCE_METRIC_ID=?,SOURCE_METRIC_SEQ=?,SOURCE_DISPLAY_SEQ=?,drop_down=? WHERE FILTER_ID=? AND PARAMETER_NAME=?";
                debuglog("IupXMLInfolet", strupdate_param);

                // prepareCall is used for a plain UPDATE; the CallableStatement is only used
                // through its PreparedStatement methods here.
                procedure = connection.prepareCall(strupdate_param);
                procedure.setString(1, "" + managerInfo.get("PARAM_DESC"));
                procedure.setInt(2, parameterType);
                // A missing mandatory flag is bound as SQL NULL, while the other text fields use
                // "" + value and so bind the text "null" for a missing key.
                if (managerInfo.get("PARAMETER_MANDATORY") != null)
                    procedure.setString(3, "" + managerInfo.get("PARAMETER_MANDATORY"));
                else
                    procedure.setString(3, null);
                procedure.setString(4, "" + managerInfo.get("DEFAULT_VALUE"));
                procedure.setInt(5, metric_id);
                procedure.setInt(6, metric_seq);
                procedure.setInt(7, source_display_id);
                procedure.setInt(8, parameterDropDown);
                procedure.setInt(9, filterID);
                procedure.setString(10, "" + managerInfo.get("PARAM_NAME"));
                procedure.execute();
                // Commits even when no row matched the filter id and parameter name.
                connection.commit();
                procedure.close();
                convert.processLabels(connection, operationType, filterID, "FilterParameter", "" + managerInfo.get("PARAM_NAME"), "" + managerInfo.get("PARAM_NAME"), 0);

            }

            else if (operationType.equals("DELETE")) {
                // Removes the parameter row by filter id and name; the commit follows even if no
                // row matched.
                String strparameterdelete = "DELETE FROM  SI_FILTER_PARAMETERS  WHERE FILTER_ID=? AND PARAMETER_NAME=?";
                debuglog("IupXMLInfolet", "filterid" + filterID + " PARAM " + managerInfo.get("PARAM_NAME"));
                debuglog("IupXMLInfolet", strparameterdelete);
                procedure = connection.prepareCall(strparameterdelete);
                procedure.setInt(1, filterID);
                procedure.setString(2, "" + managerInfo.get("PARAM_NAME"));
                procedure.execute();
                connection.commit();
                procedure.close();
                convert.processLabels(connection, operationType, filterID, "FilterParameter", "" + managerInfo.get("PARAM_NAME"), "" + managerInfo.get("PARAM_NAME"), 0);
            }

        } catch (SQLException e) {
            errorlog("IupXMLInfolet", "Importing  Infolet Filters.." + "Filtername.." + managerInfo.get("FILTER_NAME") + "..ParameterName.." + managerInfo.get("PARAM_NAME"), operationType, "" + e);
        } catch (Exception e) {
            errorlog("IupXMLInfolet", "Importing  Infolet Filters.." + "Filtername.." + managerInfo.get("FILTER_NAME") + "..ParameterName.." + managerInfo.get("PARAM_NAME"), operationType, "" + e);
        } finally {
            // procedure is null when operationType matched no branch and may already be closed;
            // the empty catch absorbs both cases.
            try {
                procedure.close();
            } catch (Exception ex) {
            }
        }
       
        return filterID;
    }

    // Profile names are every second token of an '@'-separated expression, starting at index 1
    public ArrayList getProfileNames(String exprn) {
        ArrayList profilenamecollection = new ArrayList();

        String[] profilecoll = AroundString.split(exprn, "@");

        // The loop also advances i inside its body, so only odd indexes are read: tokens [x, P1,
        // y, P2] give [P1, P2], and fewer than two tokens give an empty list.
        for (int i = 1; i < profilecoll.length; i++) {
            profilenamecollection.add(profilecoll[i]);
            i++;
        }
        return profilenamecollection;
    }

    /**
     * Every profile name in the expression is passed on with mandatory flag "N"; any exception is
     * swallowed, so a failure here never stops the filter import.
     */
    public void createProfilesIfNeeded(Connection conn, int enterpriseid, String profiles) {
        try {
            ArrayList profileNamecoll = getProfileNames(profiles);
            for (int i = 0; i < profileNamecoll.size(); i++) {
                HashMap profilecoll = new HashMap();
                profilecoll.put("PROFILE_NAME", profileNamecoll.get(i));
                profilecoll.put("MANDATORY_FLAG", "N");
                new IupXMLUser().createProfileId(conn, profilecoll, 0, enterpriseid);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Inserts, updates or deletes a metric filter according to the import operation.
     * @param  connection, managerInfo, metric ID
     * @return the filter id.
     */
    public int processMetricFilterDBChange(Connection connection, HashMap managerInfo, int metricId) {
        CallableStatement filterCall = null;
        int filterId = 0;
        String architecturekey = "IUP-METRIC-FILTERS";
        // The id is looked up before the operation type so that a "No Change" import still returns
        // the existing filter id.
        filterId = convert.getFilterId(connection, metricId, "" + managerInfo.get("FILTER_NAME"));

        // A null operation result becomes "null" here and falls through every branch, so the
        // looked-up id is returned with no database change.
        String operationType = "" + getOperationdetails(connection, architecturekey, "" + managerInfo.get("IUP_MESSAGE"));
        if (operationType.equals("No Change"))
            return filterId;

        debuglog("IupXMLInfolet", operationType);
        // Shared static fields, reset to 1 on every call before being bound as created_by and
        // last_updated_by.
        createdby = 1;
        lastupdatedby = 1;

        HashMap parameters = new HashMap();

            try {
                if (operationType.equals("INSERT")) {
                    parameters.put("metric_id", String.valueOf(metricId));
                    parameters.put("filter_name", managerInfo.get("FILTER_NAME"));
                    parameters.put("mandatory_flag", managerInfo.get("MANDATORY_FLAG"));
                    parameters.put("description", managerInfo.get("FILTER_DESCRIPTION"));
                    parameters.put("expression", managerInfo.get("FILTER_EXPRESSION"));
                    // Profiles are created only when the mandatory flag is exactly "1", and before
                    // the procedure call, on the same connection, so a rollback below also covers
                    // any of their work left uncommitted.
                    if (("" + managerInfo.get("MANDATORY_FLAG")).equals("1"))
                        createProfilesIfNeeded(connection, enterpriseid, "" + managerInfo.get("FILTER_EXPRESSION"));

                    parameters.put("mask_flag", managerInfo.get("MASK_FLAG"));
                    parameters.put("mask_value", managerInfo.get("MASK_VALUE"));
                    parameters.put("created_by", String.valueOf(createdby));
                    parameters.put("last_updated_by", String.valueOf(lastupdatedby));
                    parameters.put("comments", managerInfo.get("COMMENTS"));
                    parameters.put("xml", managerInfo.get("XML"));
                    int errorcolumn;
                    String errortext;

                    debuglog("IupXMLInfolet", "Executing the Process_metric_filter procedure");
                    filterCall = SQLHelper.prepareCallableStatement(connection, filter_infolet, filterTypes_infolet, STORED_PROC_NAME_FILTERS, parameters, false);
                    filterCall.execute();
                    // Indexes 13, 14 and 2 are the 1-based positions of x_error_code,
                    // x_error_message and filter_id in filter_infolet; keep them in step with that
                    // array.
                    errorcolumn = filterCall.getInt(13);
                    errortext = filterCall.getString(14);
                    // The procedure writes the filter id back through the in/out second parameter,
                    // and that value replaces the one looked up at the start.
                    filterId = filterCall.getInt(2);
                    debuglog("IupXMLInfolet", "Filter Id Generated is=>:" + filterId);
                    debuglog("IupXMLInfolet", "error code no.:" + errorcolumn);
                    filterCall.close();

                    if (errorcolumn != 0) {
                        connection.rollback();
                        errorlog("IupXMLInfolet", "Importing  Infolet Filters.." + managerInfo.get("FILTER_NAME"), operationType, "" + errortext);
                    }

                    else {
                        connection.commit();
                    }
                } else if (operationType.equals("UPDATE")) {
                    parameters.put("metric_id", String.valueOf(metricId));
                    parameters.put("filter_name", managerInfo.get("FILTER_NAME"));
                    // UPDATE passes the existing filter id in; INSERT leaves it out of the map and
                    // takes the generated id back from position 2.
                    parameters.put("filter_id", String.valueOf(filterId));
                    parameters.put("mandatory_flag", managerInfo.get("MANDATORY_FLAG"));
                    if (("" + managerInfo.get("MANDATORY_FLAG")).equals("1"))
                        createProfilesIfNeeded(connection, enterpriseid, "" + managerInfo.get("FILTER_EXPRESSION"));

                    parameters.put("description", managerInfo.get("FILTER_DESCRIPTION"));
                    parameters.put("expression", managerInfo.get("FILTER_EXPRESSION"));
                    parameters.put("mask_flag", managerInfo.get("MASK_FLAG"));
                    parameters.put("mask_value", managerInfo.get("MASK_VALUE"));
                    parameters.put("created_by", String.valueOf(createdby));
                    parameters.put("last_updated_by", String.valueOf(lastupdatedby));
                    parameters.put("comments", managerInfo.get("COMMENTS"));
                    parameters.put("xml", managerInfo.get("XML"));
                    int errorcolumn;
                    String errortext;

                    debuglog("IupXMLInfolet", "Executing the Process_metric_filter procedure");
                    filterCall = SQLHelper.prepareCallableStatement(connection, filter_infolet, filterTypes_infolet, STORED_PROC_NAME_FILTERS, parameters, false);
                    filterCall.execute();
                    errorcolumn = filterCall.getInt(13);
                    errortext = filterCall.getString(14);
                    filterId = filterCall.getInt(2);
                    debuglog("IupXMLInfolet", "Filter Id Generated is=>:" + filterId);
                    debuglog("IupXMLInfolet", "error code no.:" + errorcolumn);
                    filterCall.close();

                    if (errorcolumn != 0) {
                        connection.rollback();
                        errorlog("IupXMLInfolet", "Importing  Infolet Filters.." + managerInfo.get("FILTER_NAME"), operationType, "" + errortext);
                    }

                    else {
                        connection.commit();
                    }

                }

                else if (operationType.equals("DELETE")) {
                    // This inner try logs DELETE failures itself, so they never reach the outer
                    // catch; the outer finally still closes filterCall.
                    try {

                        parameters.put("filter_id", String.valueOf(filterId));
                        int errorcolumn;
                        String errortext;

                        debuglog("IupXMLInfolet", "Executing the Process_metric_filter procedure");
                        filterCall = SQLHelper.prepareCallableStatement(connection, filter_delete_infolet, filterTypes_delete_infolet, STORED_PROC_NAME_FILTERS_DELETE, parameters, false);
                        filterCall.execute();
                        // Positions 2 and 3 are x_error_code and x_error_message in
                        // filter_delete_infolet.
                        errorcolumn = filterCall.getInt(2);
                        errortext = filterCall.getString(3);
                        filterCall.close();

                        if (errorcolumn != 0) {
                            connection.rollback();
                            errorlog("IupXMLInfolet", "Importing  Infolet Filters.." + managerInfo.get("FILTER_NAME"), operationType, "" + errortext);
                        }

                        else {
                            connection.commit();
                        }

                    } catch (SQLException se) {
                        errorlog("IupXMLInfolet", "Importing  Infolet Filters.." + managerInfo.get("FILTER_NAME"), operationType, "" + se);
                    } catch (Exception e) {
                        errorlog("IupXMLInfolet", "Importing  Infolet Filters.." + managerInfo.get("FILTER_NAME"), operationType, "" + e);
                    }
                }

            } catch (SQLException e) {
                errorlog("IupXMLInfolet", "Importing  Infolet Filters.." + managerInfo.get("FILTER_NAME"), operationType, "" + e);
            } catch (Exception e) {
                errorlog("IupXMLInfolet", "Importing  Infolet Filters.." + managerInfo.get("FILTER_NAME"), operationType, "" + e);
            } finally {
                // filterCall is null when no branch ran or preparing the call failed; the empty
                // catch absorbs that and a repeated close.
                try {
                    filterCall.close();
                } catch (Exception e) {
                }
            }

        return filterId;
        
    }

}
