/*
 * Lists the stages of one approval lifecycle as a paged table and applies the user's edits to
 * them: new sequence numbers and stage deletions. producePageData reads request parameters into
 * the session map and queries the stage view, filtered by lifecycle and an optional name search.
 * It builds one row map per stage on the current page and records each stage's stored sequence
 * under two prefixed keys. validateFormData validates the edited sequences with
 * isSequenceInputValid, writes changed ones with updateStageSequences, deletes checked stages
 * through a stored procedure and closes numbering gaps with reOrderStageSequence, then commits or
 * rolls back the whole batch. It then flags the session map so the next producePageData call
 * clears it and rebuilds the table from the database.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 *  Display a list of appr stages for a particular appr lifecycle in a table
 *
 *
 */

public final class Apprlifecyclestages extends BaseFormProcessor {
    /**
     * Session key under which error text is placed for the template; validateFormData sets it to
     * an empty string on success.
     */
    static final String HV_ERROR = "ERROR";

    /**
     * Negative codes returned by isSequenceInputValid, each mapped in validateFormData to its own
     * resource message; the method returns 1 when the input passes.
     */
    static final int SEQUENCE_NOT_UNIQUE = -1;
    static final int SEQUENCE_NOT_FROM_ONE = -2;
    static final int SEQUENCE_NOT_VALID = -3;
    static final int SEQUENCE_NOT_POSITIVE_INTEGER = -4;
    /**
     * Session keys are these prefixes followed by a stage id: sequence_ holds the current,
     * possibly edited, number and seqorig_ the number last read from the database;
     * updateStageSequences compares the two.
     */
    static final String STAGE_SEQ_PREFIX = "sequence_";
    static final String STAGE_SEQ_ORIG_PREFIX = "seqorig_";

    static final String ERR_MSG_NOTCONNECTED = "not_connected";
    static final String HV_SEARCH_NAME = "SEARCH_NAME";
    private static final String CLASS_ID = "Apprlifecyclestages";
    /**
     * Shared within producePageData by setPage, the per-row next() calls inside the result handler
     * and the final apply, so those calls must stay in that order within one request.
     */
    private ScrollHelper scroller;
    static final int MAX_DESC_CHARS = 50;

    public Apprlifecyclestages() {
        setUseWrapper(true);
        scroller = new ScrollHelper(10, 5);
    }

    /**
     * Returns the map from getSessionData, filled with request echoes, the lifecycle name, the
     * stage_list row array and the initnum, finalnum and total counters that put_in_hash reads
     * back on the next submit.
     */
    HashMap producePageData() {
        scroller.setPage(req);
        HashMap result = getSessionData();
        // A session without this flag is treated as "false", so form input is copied in as usual.
        String pageCallproFlag = result.get("valPageCallproPage") != null ? result.get("valPageCallproPage").toString()
                : "false";
        // The map is emptied on a fresh entry (init=1) or right after validateFormData saved
        // changes, which sets valPageCallproPage to true; this drops stale sequence_, seqorig_ and
        // ref keys so they are re-read from the database.
        if ("1".equals(getStringParameterValue("init")) || pageCallproFlag.equals("true")) {
            Logger.debug(CLASS_ID, "result[] has been cleared....", null);
            result.clear();
        }
        result.put("APP_ADM", "_on");

        Connection connection = null;
        try {
            // On failure the error text is returned without running the query or reaching the
            // finally block, since no connection was obtained.
            connection = getDefaultConnection(CLASS_ID, false);
        } catch (Exception exp) {
            Logger.error(CLASS_ID, "exception obtaining connection.." + exp, null);
            result.put(HV_ERROR, exp.getMessage());
            return result;
        }

        // get lifecycleid from request
        int ac_id = getIntParameterValue("lifecycleid", -1, 0);
        int infoletId;
        result.put("lifecycleid", "" + ac_id);

        // get infolet Id from request
        infoletId = getIntParameterValue("metric_id", -1, 0);
        result.put("metric_id", "" + infoletId);

        String search_lcs = getStringParameterValue("search_lcs", "", 0);
        result.put("search_lcs", search_lcs);
        result.put(":search_lcs", search_lcs);

        // Page of the lifecycle list the user came from, carried through to each row and to
        // getSubmitPage so returning lands on the same page.
        String page_lcs = "" + getIntParameterValue("page_lcs", 1, 0);
        result.put("page_lcs", page_lcs);

        try {
            Connection conn = connection;
            final Vector resVec = new Vector();
            final Vector temp_v = new Vector();
            DateConverter dcon1 = DateConvFactory.getInstance("DATE_ONLY");

            String search;
            search = getStringParameterValue("SEARCH_NAME", "", 0);
            result.put(HV_SEARCH_NAME, search);
            result.put(":" + HV_SEARCH_NAME, search);

            // get the appr lifecycle description
            String enterpriseId = getSession().getValue("enterpriseid").toString();
            result.put(
                "lifecyclename",
                Apprlifecycleedit.getLifeCycleDesc(connection, "" + ac_id, enterpriseId));

            // get a list of appr stages of this lifecycle
            String sql = "SELECT STAGE_ID, STAGE_NAME, PURPOSE, SEQUENCE_NUMBER, START_DATE, END_DATE " +
                " FROM SI_APPROVAL_LIFECYCLE_STAGES_V " +
                " WHERE APPROVAL_LIFECYCLE_ID = " + ac_id +
                (search.length() == 0
                    ? ""
                    : " AND UPPER(STAGE_NAME) LIKE UPPER('" + SQLHelper.stringQuote(search) + "')") +
                " order by SEQUENCE_NUMBER";

            Logger.debug(CLASS_ID, "appr life cycle stages list sqlStr: " + sql, null);

            // Posted checkboxes and sequences are copied in only when this is not the rebuild
            // after a save, so edits survive paging or a failed validation.
            if (pageCallproFlag.equalsIgnoreCase("false")) {
                Logger.debug(CLASS_ID, "\nPushing results into hashmap", null);
                put_in_hash(result);
            } else {
                Logger.debug(CLASS_ID, "\nNO...  From valpagecallpropage", null);
            }
            // Reset so that the next request reads form input instead of clearing the map again.
            result.put("valPageCallproPage", "false");

            SQLHelper.executeQuery(connection, sql, new ResultHandler() {
                public void handle(ResultSet res) throws SQLException {
                    int initNum = 0, lastNum = 0, flag = 0;
                    HashMap map;
                    int num_int = 0;

                    // Every row of the lifecycle is walked: num_int counts all rows for the total,
                    // while only rows for which scroller.next() is true get a row map.
                    while (res.next()) {
                        num_int++;

                        if (scroller.next()) {
                            // flag marks the first visible row; initNum and lastNum end up as the
                            // 1-based numbers of the first and last rows shown, for example 11 and
                            // 20 on the second page of 23 stages.
                            if (flag == 0) {
                                initNum = num_int;
                                flag = 1;
                            }

                            map = new HashMap();

                            map.put("num", (new Integer(num_int)).toString());
                            // Re-checks the delete box when the session already holds a ref entry
                            // for this row number.
                            map.put("checkflag", gettemp(num_int));
                            map.put("stageid", res.getString(1));
                            map.put("lifecycleid", "" + ac_id);
                            map.put("stagename", res.getString(2));
                            map.put("metric_id", "" + infoletId);

                            // get purpose field
                            String desc = res.getString(3) != null ? res.getString(3) : "";
                            String desc2 = "";
                            // Purposes longer than 36 characters are cut to 36 and given "...", so
                            // a 40-character purpose shows as 39 characters, while the full text
                            // goes to the rollover comment.
                            if (desc.length() > 36) {
                                desc2 =
                                    desc.substring(0, 36) +
                                        "...";
                            } else {
                                desc2 = desc;
                            }
                            String comment = EscapeHelper.rolloverString(desc);

                            map.put("short_comment", desc2);
                            map.put("comment", comment);
                            // A sequence entered earlier in this session takes precedence over the
                            // stored one, so an invalid edit is shown back to the user instead of
                            // being lost.
                            if (result.get(STAGE_SEQ_PREFIX + res.getString(1)) == null) {
                                map.put("sequence", res.getString(4));
                            } else {
                                map.put(
                                    "sequence",
                                    result.get(STAGE_SEQ_PREFIX + res.getString(1)));
                            }

                            // Page of the stage list this row falls on, at ten rows per page: row
                            // 20 gives 20/10 = 2, row 23 gives 23/10 + 1 = 3.
                            int pages = 1;
                            if (num_int % 10 == 0) {
                                pages = num_int / 10;
                            } else {
                                pages = (num_int / 10) + 1;
                            }
                            // The search text is passed through Dashboardutil.jsSingleQuote before
                            // it is placed in the row map.
                            map.put("search_stages", Dashboardutil.jsSingleQuote(search));
                            map.put("page_stages", "" + pages);
                            map.put("search_lcs", search_lcs);
                            map.put("page_lcs", page_lcs);
                            applyUniqueId(map);
                            Date start_date = res.getDate(5);
                            Date end_date = res.getDate(6);
                            map.put("start_date", dcon1.dateToString(start_date));
                            map.put("end_date", dcon1.dateToString(end_date));
                            map.put("dependentflag", "0");
                            triggerRowColor(map);
                            resVec.addElement(map);
                            lastNum = num_int;
                        }

                        // Always keep the original sequence if not modified yet.
                        if (result.get(STAGE_SEQ_PREFIX + res.getString(1)) == null) {
                            result.put(STAGE_SEQ_PREFIX + res.getString(1), res.getString(4));
                            result.put(STAGE_SEQ_ORIG_PREFIX + res.getString(1), res.getString(4));
                        }
                    }

                    // Filled only when the handler finishes; if the query throws, temp_v stays
                    // empty and the counters below are not written.
                    temp_v.addElement("" + initNum);
                    temp_v.addElement("" + lastNum);
                    temp_v.addElement("" + num_int);
                }
            });

            HashMap[] maps = new HashMap[resVec.size()];
            resVec.copyInto(maps);
            result.put("stage_list", maps);

            // Screen numbers
            if (temp_v.size() == 3) {
                result.put("total", temp_v.get(2));
                result.put("initnum", temp_v.get(0));
                result.put("finalnum", temp_v.get(1));
            }
            scroller.apply(result);

        } catch (Exception ex) {
            String error = ex.getMessage();
            Logger.error(CLASS_ID, "Exception: " + error, null);
        } finally {
            // Runs also when the query fails; that failure is caught above and only logged, so the
            // caller gets a map without HV_ERROR set.
            returnConnection(connection);
        }

        return result;
    }

    //This method updates the stage sequences and deletes the selected stages
    HashMap validateFormData() {
        HashMap result = getSessionData();

        // A submit_flag of produce only refreshes the session data, for example on paging, without
        // writing to the database.
        if ("produce".equals(getStringParameterValue("submit_flag"))) {
            producePageData();
            return result;
        } else {
            String[] delete_array = null;
            String error = "";
            int rowCount = 0;
            boolean noerror = true;
            Connection connection = null;
            CallableStatement statement = null;
            String succ_msg = "";
            int lifecycleId;

            lifecycleId = getIntParameterValue("lifecycleid", -1, 0);

            try {
                // Must run before validation so the posted sequences replace the session values
                // that isSequenceInputValid inspects.
                put_in_hash(result);

                String total = getStringParameterValue("total");

                int sequenceOK = isSequenceInputValid(result);

                Logger.debug(
                    CLASS_ID,
                    "isSequenceInputValid() returns: " + sequenceOK,
                    null);

                error = "";

                if (sequenceOK == SEQUENCE_NOT_UNIQUE) {
                    error = getResource().getString("sequences_not_unique");
                } else if (sequenceOK == SEQUENCE_NOT_FROM_ONE) {
                    error = getResource().getString("sequences_not_from_one");
                } else if (sequenceOK == SEQUENCE_NOT_VALID) {
                    error = getResource().getString("sequences_not_valid");
                } else if (sequenceOK == SEQUENCE_NOT_POSITIVE_INTEGER) {
                    error =
                        getResource().getString(
                            "sequence_not_positive_integer_number");
                }

                // Returning here skips the database; no connection exists yet, so there is nothing
                // to undo.
                if (sequenceOK < 0) {
                    result.put(HV_ERROR, error);
                    result.put("SUCC_MSG", "");
                    noerror = false;
                    return result;
                }

                connection = getDefaultConnection(CLASS_ID, false);
                if (connection == null) {
                    result.put(
                        HV_ERROR,
                        MessageFormat.format(
                            getResource().getString(ERR_MSG_NOTCONNECTED),
                            error));
                    result.put("SUCC_MSG", "");
                    return result;
                }

                // Step 1: update the stage sequence if any changes
                noerror = updateStageSequences(connection, result);

                // Step 2: delete all the dependencies for the given list of stages

                //get deleted or selected stages
                if (total != null && !total.equals("")) {
                    // When the form posts total, checked rows are read from the ref1..refN session
                    // keys written by put_in_hash, which include boxes checked on other pages.
                    // Each key is removed so the box is not re-checked afterwards. Without total,
                    // the raw delete parameters are used.
                    Vector delete_names = new Vector();
                    int i;

                    for (i = 1;
                        i <= Integer.parseInt(total);
                        i++) {
                        if (result.get("ref" + i) != null) {
                            delete_names.add(
                                (String) result.get("ref" + i));
                            result.remove("ref" + i);
                        }
                    }

                    delete_array = new String[delete_names.size()];

                    for (i = 0; i < delete_names.size(); i++) {
                        delete_array[i] = (String) delete_names.get(i);
                    }

                } else {
                    delete_array = getStringParameterValues("delete");

                }

                if (delete_array != null) {
                    // One callable statement is prepared and reused for every stage; deleteLCStage
                    // rebinds all parameters on each call.
                    statement =
                        connection.prepareCall(
                            Dashboardedit.prepareSQLQuery(
                                Apprlifecyclestageedit.si_relationships,
                                Apprlifecyclestageedit.PROCESS_APPROVAL_LC_STAGES));

                    for (int i = 0; i < delete_array.length; i++) {

                        // The call comes before && noerror so every selected stage is still
                        // attempted after an earlier failure, while any single false keeps noerror
                        // false and forces the rollback.
                        noerror = deleteLCStage(
                                connection,
                                ""+lifecycleId,
                                delete_array[i],
                                statement) && noerror;
                        
                        // Counts attempted deletions, not successful ones; any attempt triggers
                        // renumbering and the success message.
                        rowCount++;
                    } //end for

                    // Reorder the sequence numbers if there are any deletions
                    if (rowCount > 0) {
                        // Deleting stage 2 of 1,2,3,4 leaves 1,3,4, which renumbering turns into
                        // 1,2,3, so the next validation, which requires 1..N, can pass.
                        noerror = reOrderStageSequence(connection, ""+lifecycleId) && noerror;
                    }

                }
            } catch (Exception exp) {
                // Exceptions such as a non-numeric total also end in rollback, with the exception
                // text shown as the error.
                error = exp.getMessage();
                noerror = false;
                Logger.error(CLASS_ID, "Exception: " + error, null);
            } finally {
                try {
                    // commit or roll back depending on the outcome
                    if (connection != null) {
                        // Every sequence update and deletion since the connection was obtained is
                        // committed or rolled back together.
                        if (noerror == true) {
                            Logger.debug(
                                (CLASS_ID + "????? "),
                                "commited",
                                null);
                            connection.commit();
                        } else {
                            Logger.debug(
                                (CLASS_ID + "????? "),
                                "rolled back",
                                null);
                            connection.rollback();
                        }
                    }
                } catch (SQLException sqlexp) {
                    Logger.debug(
                        CLASS_ID + "sql exception: ",
                        sqlexp.toString(),
                        null);
                }

                SQLHelper.closeStatement(statement);
                returnConnection(connection);
            }

            // Makes the following producePageData clear the session map and rebuild it, so the
            // table and the seqorig_ values match the database after the commit or rollback.
            result.put("valPageCallproPage", "true");
            HashMap map = producePageData();
            if (noerror == true) {
                succ_msg = getResource().getString("ERROR_DELETE");
                Logger.debug(CLASS_ID, "validateFormData..." + succ_msg, null);
                map.put("SUCC_MSG", succ_msg);
                map.put(HV_ERROR, "");
                // When nothing was deleted, no message is shown even if sequences were updated.
                if(rowCount==0)
                {
                    map.put(HV_ERROR, "");
                    map.put("SUCC_MSG", "");
                }
            } else {
                // A stage procedure or update that fails without an exception leaves no error text.
                map.put(HV_ERROR, error == null || error.length() == 0 ? getResource().getString("not_saved") : error);
                map.put("SUCC_MSG", "");
            }
            return map;
        } //end else
    } //end validateFormData

    //Returns the check flag of the given row
    String gettemp(int num) {
        // Reads the current session map, so boxes checked before a page change stay checked.
        return getflag(getSessionData(), num);
    }

    //This method places the checked delete flags and the entered sequences in the Map
    void put_in_hash(HashMap result) {
        int initnum, finalnum;

        String[] temp_init = getStringParameterValues("initnum");
        // No initnum parameter means the request did not come from the stage table, so there is
        // nothing to copy.
        if (temp_init == null)
            return;

        initnum = Integer.parseInt(temp_init[0]);
        finalnum =
            Integer.parseInt(getStringParameterValues("finalnum")[0]);

        if (initnum == 0)
            return;

        for (int num_pro = initnum; num_pro <= finalnum; num_pro++) {
            String[] chk_name =
                getStringParameterValues("delete" + num_pro);

            if (chk_name != null) {
                result.put("ref" + num_pro, chk_name[0]);
            } else {
                // The key is kept with a null value, which getflag treats as unchecked, so
                // unchecking a box on a later submit clears its earlier selection.
                result.put("ref" + num_pro, null);
            }

            // Check the sequence number if it has been modified
            String stage_id =
                getStringParameterValue("stageid" + num_pro, "", 0);
            String sequence =
                getStringParameterValue("sequence" + num_pro, "", 0);
            // Stored even when unchanged; updateStageSequences later compares it with the seqorig_
            // value to decide whether to write.
            result.put(STAGE_SEQ_PREFIX + stage_id, sequence);
            // Always make sure each item in the stage_list has the correct sequence number
            HashMap[] myArray = (HashMap[])result.get("stage_list");
            if (myArray != null) {
                for (int j = 0; j < myArray.length; j++) {
                    HashMap map = myArray[j];
                    if (stage_id.equals(map.get("stageid").toString())) {
                        map.put("sequence", sequence);
                        break;
                    }
                }
            }
        }

    }

    //This method returns "checked" if the given row is marked for deletion

    String getflag(HashMap result, int i) {
        if (result.get("ref" + (new Integer(i)).toString()) != null)
            return "checked";
        else
            return "";
    }

    /**
     * Runs the stage procedure in DELETE mode for one stage and returns true only when its integer
     * out parameter is 0. Any exception, including a non-numeric id, is logged and yields false.
     * Nothing is committed here.
     */
    private boolean deleteLCStage(
        Connection connection,
        String lifecycleId,
        String stageId,
        CallableStatement statement) {
        boolean result = false;
        int returnCode = 0;

        Logger.debug(CLASS_ID, " deleteLCStage: " + lifecycleId, null);

        getSession().getValue("enterpriseid").toString();
        getSession().getValue("userid").toString();
        try {
            // Positions 1 to 3 carry the action, lifecycle id and stage id; the other inputs get
            // -1, empty strings, nulls or 1, and positions 26 and 27 return a status code and a
            // message.
            statement.setString(1, "DELETE");
            statement.setLong(2, (new Long(lifecycleId)).longValue());
            statement.setLong(3, (new Long(stageId)).longValue());
            statement.setInt(4, -1);
            statement.setString(5, "");
            statement.setString(6, "");
            statement.setInt(7, -1);
            statement.setInt(8, -1);
            statement.setInt(9, -1);
            statement.setInt(10, -1);
            statement.setInt(11, -1);
            statement.setInt(12, -1);
            statement.setInt(13, -1);
            statement.setString(14, "");
            statement.setString(15, "");
            statement.setString(16, "");
            statement.setInt(17, -1);
            statement.setString(18, "");
            statement.setInt(19, -1);
            statement.setDate(20, null);
            statement.setDate(21, null);
            statement.setInt(22, 1);
            statement.setInt(23, 1);
            statement.setString(24, "");
            statement.setString(25, "");
            statement.registerOutParameter(26, Types.INTEGER);
            statement.registerOutParameter(27, Types.VARCHAR);
            statement.execute();

            // A non-zero code logs the procedure's message and leaves result false, which makes
            // validateFormData roll back.
            returnCode = statement.getInt(26);
            if (returnCode == 0) {
                result = true;
            } else {
                Logger.debug(
                    CLASS_ID,
                    "error: " + statement.getString(27),
                    null);
            }

        } catch (Exception e) {
            Logger.error(CLASS_ID, "Exception: " + e, e);
        }
        Logger.debug(
            CLASS_ID,
            " deleteLCStage return: " + result,
            null);

        return result;
    } // end deleteLCStage

    /**
     * Closes numbering gaps by reading the remaining sequence numbers in ascending order and
     * setting the i-th, counting from 0, to i+1 wherever they differ. For 1,3,4 the row with 3
     * becomes 2, then 4 becomes 3. Rows are matched by their old number within the lifecycle.
     */
    boolean reOrderStageSequence(Connection connection, final String lifecycleId) {
        Logger.debug(CLASS_ID, "in reording the stage sequence....", null);

        boolean result = true;
        final Vector origSeqVc = new Vector();
        final int iCurSeq = 1; // iCurSeq stands for the Int of the Current Sequence Number.

        try {
            SQLHelper.executeQuery(
                connection,
                "SELECT SEQUENCE_NUMBER " +
                    " FROM SI_APPROVAL_LIFECYCLE_STAGES_V " +
                    " WHERE APPROVAL_LIFECYCLE_ID = " + lifecycleId +
                    " order by SEQUENCE_NUMBER",
                new ResultHandler() {
                    public void handle(ResultSet res) throws SQLException {
                        while (res.next()) {
                            origSeqVc.addElement(res.getString(1));
                        }
                    }
                });

            if (origSeqVc.size() > 0) {
                int i = 0;
                int iOrigSeq = 0;
                for (i = 0; i < origSeqVc.size(); i++) {
                    iOrigSeq = (new Integer(origSeqVc.elementAt(i).toString())).intValue();
                    if (iOrigSeq != ((i + iCurSeq))) {
                        result = SQLHelper.executeUpdate(
                            connection,
                            "UPDATE SI_APPROVAL_LIFECYCLE_STAGES_T" +
                                " SET SEQUENCE_NUMBER = " + (i + iCurSeq) +
                                " WHERE APPROVAL_LIFECYCLE_ID = " + lifecycleId +
                                " and SEQUENCE_NUMBER = " + iOrigSeq, false);
                        // A failed update stops the loop and returns false; an exception is only
                        // logged and keeps the last result.
                        if (!result)
                            break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(CLASS_ID, "exception: " + e, e);
        }
        return result;
    }

    // Return 1, if input is valid.
    int isSequenceInputValid(HashMap result) {
        // Collects every session value whose key contains sequence_ and applies four checks in
        // order, returning the first failure code. Each value must be non-empty and positive, one
        // must be the text "1", all must be distinct, and every number from 1 to the count must be
        // present. For 1,3 the last check fails at 2 and returns SEQUENCE_NOT_VALID; 1,2,3 returns
        // 1.
        int isValid = 1;
        try {
            Iterator resultIT = result.keySet().iterator();
            Vector sequenceVV = new Vector();
            String keyName = "";
            while (resultIT.hasNext()) {
                keyName = resultIT.next().toString();
                if (keyName.indexOf(this.STAGE_SEQ_PREFIX) >= 0) {
                    Object seqObj = result.get(keyName);
                    String seq = seqObj != null ? seqObj.toString() : "";
                    sequenceVV.addElement(seq);
                }
            }
            // If no sequences are available, then return 1.
            if (sequenceVV.size() == 0)
                return isValid;

            // 1. Should not be empty
            for (int i = 0; i < sequenceVV.size(); i++) {
                Object seqObj = sequenceVV.elementAt(i);
                if (seqObj == null || seqObj.toString().length() == 0) {
                    isValid = this.SEQUENCE_NOT_POSITIVE_INTEGER;
                    return isValid;
                }

                if (Dashboardutil.getIntFromString(seqObj.toString()) <= 0) {
                    isValid = this.SEQUENCE_NOT_POSITIVE_INTEGER;
                    return isValid;
                }
            }

            // 2. At least one of the sequence number should be 1
            if (!sequenceVV.contains("1")) {
                isValid = this.SEQUENCE_NOT_FROM_ONE;
                return isValid;
            }

            // 3. The sequence numbers need to be unique
            if (sequenceVV.size() > 1) {
                boolean isUnique = true;
                for (int i = 0; i < sequenceVV.size() - 1; i++) {
                    for (int j = i + 1; j < sequenceVV.size(); j++) {
                        if (Integer.valueOf(sequenceVV.elementAt(i).toString()).intValue() ==
                            Integer.valueOf(sequenceVV.elementAt(j).toString()).intValue()) {
                            isUnique = false;
                            break;
                        }
                    }
                }
                if (!isUnique) {
                    isValid = this.SEQUENCE_NOT_UNIQUE;
                    return isValid;
                }
            }

            // 4. the sequence numbers must be sequential
            for (int i = 1; i <= sequenceVV.size(); i++) {
                boolean isExist = false;
                for (int j = 0; j < sequenceVV.size(); j++) {
                    if (Integer.parseInt(sequenceVV.elementAt(j).toString()) == i) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    Logger.debug(CLASS_ID, "sequence input is not sequential....", null);
                    isValid = this.SEQUENCE_NOT_VALID;
                    return isValid;
                }
            }
        } catch (Exception e) {
            Logger.error(CLASS_ID, "exception: " + e, e);
            isValid = this.SEQUENCE_NOT_VALID;
        }
        return isValid;
    }

    // When this method is called, we already knew that the sequences are isUnique,
    // sequential, from 1 to N.
    boolean updateStageSequences(Connection connection, HashMap result) {
        Logger.debug(CLASS_ID, "in updateStageSequences()....", null);

        boolean result_b = true;
        String keyName = "";
        String stage_id = "";

        try {
            // Step 1: get all sequences from result
            Iterator resultIT = result.keySet().iterator();
            int lifecycleId = getIntParameterValue("lifecycleid", -1, 0);

            while (resultIT.hasNext()) {
                keyName = resultIT.next().toString();
                if (keyName.indexOf(STAGE_SEQ_PREFIX) >= 0) {
                    // The stage id is everything after the prefix, so "sequence_42" gives 42,
                    // which is placed in the update as a number.
                    stage_id = keyName.substring(keyName.indexOf(STAGE_SEQ_PREFIX) + STAGE_SEQ_PREFIX.length(), keyName.length());
                    Object newSeqObj = result.get(keyName);
                    Object origSeqObj = result.get(STAGE_SEQ_ORIG_PREFIX + stage_id);
                    if (newSeqObj != null && origSeqObj != null) {
                        if (!newSeqObj.toString().equals(origSeqObj.toString())) {
                            result_b =
                                SQLHelper.executeUpdate(
                                    connection,
                                    "UPDATE SI_APPROVAL_LIFECYCLE_STAGES_T" +
                                        " SET SEQUENCE_NUMBER = " + newSeqObj.toString() +
                                        " WHERE APPROVAL_LIFECYCLE_ID = " + lifecycleId +
                                        " and STAGE_ID = " + stage_id, false);
                            if (!result_b)
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(CLASS_ID, "exception: " + e, e);
        }
        return result_b;
    }

    String getTemplateName() {
        return ("appr_life_cycle_stages.htmp");
    }
    /**
     * Return URL to the lifecycle list: metric_id 7, page_lcs 2 and search_lcs "abc" give
     * Apprlifecycles?metric_id=7&page=2&SEARCH_NAME=abc.
     */
    String getSubmitPage() {
        String page = getStringParameterValue("page_lcs", "1", 0);
        return "Apprlifecycles?metric_id=" + getIntParameterValue("metric_id", -1, 0) +
            "&page=" + page + "&" + HV_SEARCH_NAME + "=" +
            HttpUtils.urlEncode(getStringParameterValue("search_lcs", "", 0));
    }
    String getCancelPage() {
        return getSubmitPage();
    }

    //Return only admin allowed to access Approval Lifecycle Stage Definition
    protected Object[] getAllowences() {
        return (Appsetup.ALLOWED_RESPS);
    }

    // This is a transactional class to deal with database.
    protected boolean isTransactional() {
        return true;
    }
}
