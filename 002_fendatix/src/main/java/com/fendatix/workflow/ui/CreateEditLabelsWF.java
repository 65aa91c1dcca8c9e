/*
 * Prepares label writes for the stored procedure SI_LABELS_SV.process_label and offers two direct
 * SQL lookups. doDBOperationWrite adds the enterprise, user and audit keys to the caller's map,
 * then hands it to the superclass write. The superclass is given getProcName and getParamInfoAll
 * from this class. The static helpers run their own queries on a connection the caller supplies.
 * They close their result set and statement but leave the connection open.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;

public class CreateEditLabelsWF extends WorkFlowDBIO
{
    protected static final String CLASS_ID = "CreateEditLabelsWF";
    static final String TYPE_PUSHINFOLET = "PushInfolet";

    /**
     * Perform a create/update/delete operation on the database.
     * @param inputMap A hashmap containing information on the values to be operated on.
     * @param connection Database connection
     * @return true if the operation was successful, false otherwise.
     */
    public boolean doDBOperationWrite(HashMap inputMap, Connection connection)
    {
        final int errorCode = 0;

        // Ids are turned into strings with "" concatenation, matching the other string values put
        // into the map.
        inputMap.put("ENTERPRISE_NAME", getEnterpriseName());
        inputMap.put("ENTERPRISE_ID", "" + getEnterpriseId());
        inputMap.put("x_last_updated_by", "" + getUserId());

        // Putting null replaces any value left in a reused map by an earlier write.
        inputMap.put("x_error_code", null);
        inputMap.put("x_error_message", null);

        inputMap.put("x_last_update_date", null);
        // x_mode must be present and a String, or the cast or call throws. The match ignores case,
        // so "insert" also counts. For other modes the created-by keys are left as the caller set
        // them.
        if (((String) inputMap.get("x_mode")).equalsIgnoreCase("INSERT")) {
            inputMap.put("x_created_by", "" + getUserId());
            inputMap.put("x_creation_date", null);
        }

        return super.doDBOperationWrite(inputMap, connection);
    }

    /**
     * Checks whether label already exits for pushinfolet
     * @param connection - Database connection
     * @param labelKey - Key
     * @param pageId - PageId
     * @return true - if exists else false
     */
    static boolean isPushInfoletLabelExist(Connection connection, String labelKey, String pageId)
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean retValue = false;
        try {
            // The page type is fixed to the same text as TYPE_PUSHINFOLET. Only the page id and
            // key are bound.
            String query = "select count(*) from si_labels a where page_id = ?" + " and page_type = 'PushInfolet'" + " and key = ?";
            stmt = connection.prepareStatement(query);
            stmt.setString(1, pageId);
            stmt.setString(2, labelKey);
            rs = stmt.executeQuery();
            int count = 0;
            // count(*) yields one row, so this loop runs once. For example, a count of 0 gives
            // false and a count of 3 gives true.
            while (rs.next()) {
                count = rs.getInt(1);
                if (count > 0)
                    retValue = true;
            }
        } catch (Exception exception) {
            // A failed query also returns false, so the caller cannot tell it apart from a label
            // that is absent.
            retValue = false;
            Logger.error(CLASS_ID, (new StringBuffer()).append("exception: ").append(exception).toString(), exception);
        } finally {
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(stmt);
        }
        return retValue;
    }

    /**
     * Get the locale id of en_US
     * @param connection - Database connection
     * @return locale id, or -1 if not found
     */
    static int getEnLocaleId(Connection connection)
    {
        Statement stmt = null;
        ResultSet rs = null;
        // -1 is returned when no en_US row exists or the query throws.
        int localeId = -1;
        String query = "";
        try {
            query = "SELECT LOCALE_ID FROM SI_LOCALES WHERE locale_string='en_US'";
            stmt = connection.createStatement();
            rs = stmt.executeQuery(query);
            // Only the first matching row is read.
            if (rs.next()) {
                localeId = rs.getInt(1);
            }
        } catch (Exception exception) {
            Logger.error(CLASS_ID, (new StringBuffer()).append("exception: ").append(exception).toString(), exception);
        } finally {
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(stmt);
        }
        return localeId;
    }

    public String[][] getParamInfoAll()
    {
        return param_info_all;
    }

    public String getProcName()
    {
        return STORED_PROC_NAME;
    }

    private static String STORED_PROC_NAME = "SI_LABELS_SV.process_label";
    /**
     * Each row holds a parameter name, a java.sql.Types code written as a decimal string, and two
     * flag columns. The rows are passed to the superclass through getParamInfoAll.
     */
    private String param_info_all[][] = {
        {
            "x_mode", "" + Types.VARCHAR, "0", "W"
        }, {
            "PAGE_ID", "" + Types.INTEGER, "0", "B"
        }, {
            "PAGE_TYPE", "" + Types.VARCHAR, "0", "B"
        }, {
            "KEY", "" + Types.VARCHAR, "0", "B"
        }, {
            "VALUE", "" + Types.VARCHAR, "0", "B"
        }, {
            "LARGE_VALUE", "" + Types.CLOB, "0", "B"
        }, {
            "DESCRIPTION", "" + Types.VARCHAR, "0", "B"
        }, {
            "LOCALE_ID", "" + Types.INTEGER, "0", "B"
        }, {
            "x_created_by", "" + Types.INTEGER, "0", "W"
        }, {
            "x_creation_date", "" + Types.DATE, "0", "W"
        }, {
            "x_last_updated_by", "" + Types.INTEGER, "0", "W"
        }, {
            "x_last_update_date", "" + Types.DATE, "0", "W"
        }, {
            "XML", "" + Types.VARCHAR, "0", "B"
        }, {
            "COMMENTS", "" + Types.VARCHAR, "0", "B"
        }, {
            "x_error_code", "" + Types.INTEGER, "2", "W"
        }, {
            "x_error_message", "" + Types.VARCHAR, "2", "W"
        }
    };
}
