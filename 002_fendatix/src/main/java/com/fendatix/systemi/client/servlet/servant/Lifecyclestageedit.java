/*
 * Backs a form for creating or editing one lifecycle stage together with its print-layout
 * settings. On an init request, producePageData loads the stage row and its print layouts, or
 * fills defaults for a new stage, and caches each layout in the HTTP session under a key of the
 * form lifecycle_stage_slot. On an "add" request it appends a blank layout row instead.
 * validateFormData checks the name, inserts or updates the stage, then walks the numbered layout
 * slots, using the session cache to choose insert, update or delete for each, and commits or rolls
 * back everything together. The session list PRINT_LAYOUT_LIST carries layout details from page
 * build to save; it is cleared at each init and after a successful save.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.security.AccessControlException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpSession;

public final class Lifecyclestageedit extends BaseFormProcessor
{
    /**
     * Session attribute holding the cached layouts: a list whose elements are one-entry HashMaps
     * from a layout key to a layout row map.
     */
    public static final String PRINT_LAYOUT_LIST = "PRINT_LAYOUT_LIST";
    public static final String COMMENT = "comment";

    /**
     * Marker put into every layout row map by getPrintLayouts: "1" when both CATEGORY and TYPE are
     * empty, otherwise "0". The row marked "1" is the stage's default layout and always uses slot
     * 1; the other rows become combinations numbered from slot 2.
     */
    static String DEFAULT = "DEFAULT";

    public Lifecyclestageedit()
    {
        setUseWrapper(true);
    }

    protected String getNoParametersPage()
    {
        return "Connectionerror";
    }

    /**
     * Builds the map the template renders; the map is the session data, so values persist between
     * requests unless an init request clears them.
     */
    HashMap producePageData() throws java.security.AccessControlException
    {
        final HashMap hm = getSessionData();

        // Only a positive init value resets; a missing parameter gives -1, so the stored form data
        // is kept and redisplayed.
        int reset = getIntParameterValue("init", -1, 0);
        boolean bReset = reset > 0;
        if (bReset)
            hm.clear();

        darkRowColor = false;
        final String lifeCyleId = getStringParameterValue("lifecycleid", "-1", 0);
        hm.put("lifecycleid", lifeCyleId);

        String[] stageIds = getStringParameterValues("stageid");
        hm.put("DOC_MNG", "_on");
        hm.put("maxseq", getStringParameterValue("maxseq", "0", 0));
        // A request without a stageid parameter means a new stage; this flag also picks the title
        // suffix at the end of the method.
        boolean create = (null == stageIds);
        int stageId = -1;

        Connection connection = null;
        hm.put("page", getStringParameterValue("page", "1", 0));
        try
        {
            // If getting the connection fails, the exception is swallowed, connection stays null,
            // and the finally block still passes it to returnConnection.
            connection = getDefaultConnection(CLASS_ID, true);
        } catch (SQLException sqle)
        {
        }

        try
        {
            hm.put("SEARCH_NAME", getStringParameterValue("SEARCH_NAME", "", 0));
            if (bReset)
            {
                ArrayList printLayouts = new ArrayList();
                if (!create)
                {
                    hm.put("heading", getResource().getString("actedit") + " " + getResource().getString("subheading"));
                    try
                    {
                        // An unparsable id leaves stageId at -1, and that value is used as-is in
                        // the query and in the layout keys.
                        stageId = Integer.parseInt(stageIds[0]);
                    } catch (NumberFormatException nfe)
                    {
                    }
                    hm.put("actmode", getResource().getString("actedit"));
                    hm.put("stageid", "" + stageId);
                    hm.put("deletebtn", hm);
                    hm.put("page", getStringParameterValue("page", "1", 0));

                    // Lifecycle stage name, comment, approval requirement
                    String str = "SELECT STAGE_NAME, COMMENTS, APPROVAL_REQUIREMENT, EMAIL_FLAG, ESIGNATURE_FLAG,ADD_OWNER_FLAG "
                            + " FROM SI_DMS_LIFECYCLE_STAGES" + " WHERE LIFECYCLE_ID = '" + SQLHelper.stringQuote(lifeCyleId) + "' AND stage_id = " + stageId;
                    Logger.debug(CLASS_ID, "query: " + str, null);
                    // Only the first matching row is read. Flags become template markers: an
                    // approval value of "All" is stored as All_selected = selected, and a Y flag
                    // (any case) becomes "checked".
                    SQLHelper.executeQuery(connection, str, new ResultHandler()
                    {
                        public void handle(ResultSet result) throws SQLException
                        {
                            if (result.next())
                            {
                                hm.put("stagename", result.getString(1));
                                hm.put("stagename_title", result.getString(1));
                                hm.put(COMMENT, result.getString(2));
                                String approveString = result.getString(3) == null ? "" : result.getString(3);
                                if (approveString.length() > 0)
                                    hm.put(approveString + "_selected", "selected");

                                String emailFlag = result.getString(4);
                                if ((emailFlag != null) && emailFlag.equalsIgnoreCase("Y"))
                                {
                                    hm.put("emailchecked", "checked");
                                }

                                String eSignatureFlag = result.getString(5);
                                if ((eSignatureFlag != null) && eSignatureFlag.equalsIgnoreCase("Y"))
                                {
                                    hm.put("esignaturechecked", "checked");
                                }

                                String addOwnerFlag = result.getString(6);
                                if ((addOwnerFlag != null) && addOwnerFlag.equalsIgnoreCase("Y"))
                                {
                                    hm.put("addownerflagchecked", "checked");
                                }
                            }
                            else
                            {
                                // lifecycle id is not valid
                                throw new java.security.AccessControlException("Invalid or not allowed db id specified");
                            }
                        }
                    });
                    // Layouts are loaded only after the stage row was found; for a new stage the
                    // list stays empty and nothing is cached.
                    printLayouts = getPrintLayouts(connection, lifeCyleId, "" + stageId);
                }
                else
                {
                    // new lifecycle stage
                    hm.put("heading", getResource().getString("actcreate") + " " + getResource().getString("subheading"));
                    hm.put("stagename", getResource().getString("newstage"));
                    hm.put("stagename_title", getResource().getString("newstage"));
                    hm.put("stageid", "-1");
                    hm.put("actmode", getResource().getString("actcreate"));
                    // New stages start with electronic signature checked and no email or add-owner
                    // flag.
                    hm.put("esignaturechecked", "checked");
                }

                // Clearing first keeps layouts cached for a previously edited stage from being
                // found under matching keys during the save.
                clearPrintLayoutsFromSession(getSession());
                HashMap temp;

                // set the first layout entry
                for (int i = 0; i < printLayouts.size(); i++)
                {
                    temp = (HashMap) printLayouts.get(i);

                    String defaultFlag = "0";
                    if (temp.get(DEFAULT) != null)
                        defaultFlag = temp.get(DEFAULT).toString();

                    if (defaultFlag.equals("1"))
                    {
                        // found the default layout
                        String printLayoutKey = getPrintLayoutKey(lifeCyleId, "" + stageId, "1");
                        addPrintLayoutsIntoSession(getSession(), printLayoutKey, temp);
                        break;
                    }
                }

                // set the default value of the number to process
                hm.put("defaultnum", "1");

                hm.put("LIFECYCLE_ID", lifeCyleId);
                hm.put("STAGE_ID", "" + stageId);
                applyUniqueId(hm);

                // clearCheck true renders every stored combination checked and makes prevlayoutnum
                // equal to the number of combinations.
                populateCominations(printLayouts, hm, lifeCyleId, "" + stageId, true);
            }
            else
            {
                // On a non-init request, only op=add changes the data; any other request
                // redisplays the map as it stands in the session.
                String op = getStringParameterValue("op", "", 0);
                if (op.equalsIgnoreCase("add"))
                {
                    // For a new stage sid stays "-1", so added rows get keys such as 5_-1_2.
                    String sid = "-1";
                    if (stageIds != null)
                        sid = stageIds[0];
                    String name = getStringParameterValue("stagename", null, 0);
                    String comment = getStringParameterValue(COMMENT, null, 0);
                    hm.put(COMMENT, comment);
                    hm.put("stagename", name);

                    // Depends on print_layout_list already being in the map from an earlier init;
                    // if it is absent, the exception is logged inside processAddCombination and
                    // the previous data is shown.
                    processAddCombination("" + lifeCyleId, sid, hm);
                }
            }
        }
        catch (AccessControlException ace)
        {
            throw ace;
        }
        catch (Exception e)
        {
            Logger.error(CLASS_ID, "Exception: " + e.toString(), null);
        }
        finally
        {
            // Runs on every path, including the rethrow, so the connection is always handed back.
            returnConnection(connection);
        }

        // final page
        hm.put("title", "FendaTix Enterprise Compliance Platform - " + getResource().getString("managername") + " - " + (create ? getResource().getString("actcreate") : getResource().getString("actedit")));
        return hm;
    }

    /**
     * Returns null when the stage and its layouts were saved; otherwise returns the session map
     * with "erroralert" set, so the form is shown again with the submitted values.
     */
    HashMap validateFormData()
    {
        final HashMap hm = getSessionData();

        String name = getStringParameterValue("stagename", "", 0).trim();
        String comment = getStringParameterValue(COMMENT, null, 0);
        String approvalString = getStringParameterValue("appreq", "", 0);
        // Each flag is stored exactly as submitted; a missing or empty value becomes "N", and only
        // "N" (any case) renders unchecked.
        String emailFlag = getStringParameterValue("email", "N", 0);
        if ((emailFlag == null) || (emailFlag.length() == 0))
            emailFlag = "N";

        String eSignatureFlag = getStringParameterValue("esignature", "N", 0);
        if ((eSignatureFlag == null) || (eSignatureFlag.length() == 0))
            eSignatureFlag = "N";
        String addOwnerFlag = getStringParameterValue("addowner", "N", 0);
        if ((addOwnerFlag == null) || (addOwnerFlag.length() == 0))
            addOwnerFlag = "N";

        // Unlike producePageData, the ids are parsed as numbers here; a stageId below 0 selects
        // insert mode further down.
        long lifecycleId = getLongParameterValue("lifecycleid", -1, 0);
        long stageId = getLongParameterValue("stageid", -1, 0);
        long ret = -1;

        getSession().getValue("enterpriseid").toString();
        // The user id is passed to the stage and layout procedures; both session attributes are
        // dereferenced outside any try block.
        String userId = getSession().getValue("userid").toString();

        Logger.debug(CLASS_ID, "name: " + name + ", comment: " + comment, null);
        hm.put(COMMENT, comment);
        hm.put("emailchecked", (emailFlag.equalsIgnoreCase("N") ? "" : "checked"));
        hm.put("esignaturechecked", (eSignatureFlag.equalsIgnoreCase("N") ? "" : "checked"));
        hm.put("addownerflagchecked", (addOwnerFlag.equalsIgnoreCase("N") ? "" : "checked"));
        // All three approval options are blanked first, so only the submitted one is marked
        // selected on redisplay.
        hm.put("Any_selected", "");
        hm.put("All_selected", "");
        hm.put("Owner_selected", "");
        hm.put(approvalString + "_selected", "selected");
        hm.put("stagename", name);
        if (stageId >= 0)
            hm.put("stageid", "" + stageId);

        Connection connection = null;
        CallableStatement cs = null;
        try
        {
            // If no connection can be obtained, the method returns at once with an alert and
            // writes nothing.
            connection = getDefaultConnection(CLASS_ID, false);
        } catch (SQLException sqle)
        {
            Logger.error(CLASS_ID, "SQL exception at getting connection :" + sqle, sqle);
            hm.put("erroralert", "The database connection is not available.");
            return hm;
        }

        // check input
        String alert = "";
        // The name was trimmed above, so a whitespace-only name counts as empty.
        if (name == null || name.length() == 0)
            alert = getResource().getString("name_empty");
        else
        {
            // The duplicate check ignores case through UPPER, and when editing it excludes the
            // stage's own row. Renaming stage 7 to "review" conflicts with another stage named
            // "Review", but not with stage 7 itself.
            String str = "select stage_id from SI_DMS_LIFECYCLE_STAGES where Lifecycle_Id = " + lifecycleId
                    + " and UPPER(stage_Name) = '" + SQLHelper.stringQuote(name.toUpperCase())
                    + "'";
            if (stageId > 0)
                str += " and stage_id != " + stageId;
            if (Lifecycleedit.hasDuplicateName(connection, str))
                alert = getResource().getString("name_duplicate");
        }

        // Validation failures return before any write is attempted.
        if (alert != null && alert.length() > 0)
        {
            hm.put("erroralert", alert);
            return hm;
        }

        boolean bSuccess = true;
        try
        {
            String prcName = "UPDATE";
            if (stageId < 0)
                prcName = "INSERT";
            Logger.debug(CLASS_ID, "mode, lid, sid, name, comment: ", null);
            Logger.debug(CLASS_ID, prcName + ", " + lifecycleId + ", " + stageId + ", " + name + ", " + comment, null);
            if (prcName.equals("INSERT"))
            {
                // Insert goes through the stored procedure with sequence maxseq+1, where maxseq
                // comes from the form; a maxseq of 3 gives sequence "4".
                cs = connection.prepareCall(Dashboardedit.prepareSQLQuery(Lifecyclestages.si_relationships, Lifecyclestages.PROCESS_LIFECYCLE_STAGES));
                long maxseq = getLongParameterValue("maxseq", 0, 0);

                bSuccess &= Lifecyclestages.processLifeCycleStage(connection, cs, "" + lifecycleId, "" + stageId, name, "" + (maxseq + 1), "", comment, 0, prcName, userId, approvalString, emailFlag, eSignatureFlag, addOwnerFlag);

                if (bSuccess)
                {
                    // The new stage id is looked up afterwards by exact name; it stays -1 if no
                    // row is found.
                    ret = Lifecyclestageedit.getStageId(connection, "" + lifecycleId, name);
                }
            }
            else if (prcName.equals("UPDATE"))
            {
                // Update is a plain statement that touches only the row matching both the
                // lifecycle and stage ids.
                String updateStr = "UPDATE SI_DMS_LIFECYCLE_STAGES SET STAGE_NAME = '" + SQLHelper.stringQuote(name) + "', COMMENTS = '" + SQLHelper.stringQuote(comment) + "'"
                        + ", APPROVAL_REQUIREMENT = '" + SQLHelper.stringQuote(approvalString) + "'"
                        + ", EMAIL_FLAG = '" + SQLHelper.stringQuote(emailFlag) + "'"
                        + ", ESIGNATURE_FLAG = '" + SQLHelper.stringQuote(eSignatureFlag) + "'"
                        + ", ADD_OWNER_FLAG = '" + SQLHelper.stringQuote(addOwnerFlag) + "'"
                        + " WHERE LIFECYCLE_ID =  " + lifecycleId + " AND STAGE_ID = " + stageId;
                Logger.debug(CLASS_ID, "update str: " + updateStr, null);
                bSuccess = bSuccess && SQLHelper.executeUpdate(connection, updateStr, false);
            }

            // insert print layout setting
            if (bSuccess)
            {
                Logger.debug(CLASS_ID, "begin process layouts...", null);
                // Slot 1 is the default layout, slots 2 to prevNum+1 are existing combinations,
                // and slot prevNum+2 covers a row just added. With prevNum 2, slots 1 to 4 are
                // visited.
                int prevNum = getIntParameterValue("prevlayoutnum", 0, 0);

                for (int i = 1; i <= prevNum + 2; i++)
                {
                    // The key uses the current stageId, which the loop below replaces with the new
                    // id once an insert-mode stage writes its first layout.
                    String printLayoutKey = getPrintLayoutKey("" + lifecycleId, "" + stageId, "" + i);
                    HashMap replyMap = getPrintLayoutFromSession(getSession(), printLayoutKey);

                    String category = getStringParameterValue("type" + i, "", 0);
                    String type = getStringParameterValue("category" + i, "", 0);
                    String printLayoutId = "-1";
                    String maxcopy = "";
                    String manifestations = "";
                    String manipages = "";
                    String printinfo = "";
                    String docinfo = "";
                    String watermark = "";
                    String watermarkastext = "";
                    String usertext = "";
                    String headertext = "";
                    String footertext = "";
                    String headerstyle = "";
                    String footerstyle = "";

                    boolean firstLayout = false;

                    // Without a cached entry, the slot has id -1 and empty settings, so it can
                    // only be inserted, or skipped.
                    if (replyMap != null)
                    {
                        printLayoutId = replyMap.get("PRINTLAYOUT_ID") == null ? "-1" : replyMap.get("PRINTLAYOUT_ID").toString();
                        maxcopy = replyMap.get("MAX_COPIES") == null ? "" : replyMap.get("MAX_COPIES").toString();
                        manifestations = replyMap.get("MANIFESTATION") == null ? "" : replyMap.get("MANIFESTATION").toString();
                        manipages = replyMap.get("MANIFESTATION_PAGES") == null ? "" : replyMap.get("MANIFESTATION_PAGES").toString();
                        printinfo = replyMap.get("PRINT_INFO") == null ? "" : replyMap.get("PRINT_INFO").toString();
                        docinfo = replyMap.get("DOC_INFO") == null ? "" : replyMap.get("DOC_INFO").toString();
                        watermark = replyMap.get("WATERMARK") == null ? "" : replyMap.get("WATERMARK").toString();
                        watermarkastext = replyMap.get("WATERMARK_TEXT") == null ? "" : replyMap.get("WATERMARK_TEXT").toString();
                        usertext = replyMap.get("USER_TEXT") == null ? "" : replyMap.get("USER_TEXT").toString();
                        headertext = replyMap.get("HEADER_TEXT") == null ? "" : replyMap.get("HEADER_TEXT").toString();
                        footertext = replyMap.get("FOOTER_TEXT") == null ? "" : replyMap.get("FOOTER_TEXT").toString();
                        headerstyle = replyMap.get("HEADER_STYLE") == null ? "" : replyMap.get("HEADER_STYLE").toString();
                        footerstyle = replyMap.get("FOOTER_STYLE") == null ? "" : replyMap.get("FOOTER_STYLE").toString();

                        if (i == 1)
                            firstLayout = true;
                    }

                    // For slots 2 and up, a present add checkbox inserts when there is no id and
                    // updates when there is one. An absent checkbox deletes an existing layout and
                    // otherwise does nothing.
                    String addFlag = getStringParameterValue("add" + i, null, 0);
                    String mode = "";
                    if (i > 1)
                    {
                        if (addFlag != null)
                        {
                            if (printLayoutId.equals("-1"))
                            {
                                mode = "INSERT";
                            }
                            else
                            {
                                mode = "UPDATE";
                            }
                        }
                        else
                        {
                            if (!printLayoutId.equals("-1"))
                            {
                                mode = "DELETE";
                            }
                        }
                    }
                    else
                    {
                        // Slot 1 ignores add1 and is never deleted; it is written only when a
                        // default layout was cached for it.
                        if (firstLayout)
                        {
                            if (printLayoutId.equals("-1"))
                            {
                                // insert
                                mode = "INSERT";
                            }
                            else
                            {
                                // update
                                mode = "UPDATE";
                            }
                        }
                    }

                    if (mode.length() > 0)
                    {
                        // The previous statement is closed before a fresh one is prepared for each
                        // slot, so at most one is open and the finally block closes the last.
                        SQLHelper.closeStatement(cs);
                        cs = connection.prepareCall(Dashboardedit.prepareSQLQuery(Lifecycleprintlayout.si_relationships, Lifecycleprintlayout.PROCESS_LIFECYCLE_PRINT_LAYOUT));
                        // Layouts of a newly inserted stage are attached to the id found by
                        // getStageId.
                        if (prcName.equals("INSERT"))
                            // insert stage, then stageId should be updated into new
                            stageId = ret;
                        // After the first failure, the short-circuit skips the remaining procedure
                        // calls, although the loop still runs to its end.
                        bSuccess = bSuccess && Lifecycleprintlayout.processLifeCyclePrintLayout(connection, cs, "" + lifecycleId, "" + stageId, printLayoutId, category, type, maxcopy, manifestations, manipages, printinfo, docinfo, watermark, watermarkastext, usertext, headertext, footertext, headerstyle, footerstyle, mode, userId);
                    }
                }

                // Clearing on success drops the cache; the return still passes through the finally
                // block, which commits.
                clearPrintLayoutsFromSession(getSession());

                // all good then , go to list page
                return null;
            }
        } catch (Exception e)
        {
            // Any exception marks the save as failed, so the finally block rolls back the stage
            // and layout changes together.
            bSuccess = false;
            Logger.error(CLASS_ID, "Exception: " + e, e);
        }
        finally
        {
            // try to commit
            try
            {
                if (connection != null)
                {
                    // The stage write and all layout writes are committed or rolled back as one
                    // unit.
                    if (bSuccess)
                    {
                        connection.commit();
                        Logger.debug(CLASS_ID, "committed.....", null);
                    }
                    else
                    {
                        connection.rollback();
                        Logger.debug(CLASS_ID, "rolledback.....", null);
                    }
                }
            } catch (SQLException sqle)
            {
                Logger.error(CLASS_ID, "SQL exception at updating commit/rollback :" + sqle, sqle);
            }
            SQLHelper.closeStatement(cs);
            returnConnection(connection);
        }
        // Reached when a procedure or update reported failure or an exception occurred; the
        // rollback has already run.
        hm.put("erroralert", "The lifecycle stage could not be saved.");
        return hm;
    }

    String getTemplateName()
    {
        return "life_cycle_stage_edit.htmp";
    }

    String getSubmitPage()
    {
        // Returns to the stage list, keeping the page number and search text; only the search text
        // is URL-encoded.
        String page = getStringParameterValue("page", "1", 0);
        String templateId = getStringParameterValue("lifecycleid", "-1", 0);
        return "Lifecyclestages?" + "page=" + page + "&lifecycleid=" + templateId + "&" +
                "SEARCH_NAME" + "=" + HttpUtils.urlEncode(getStringParameterValue("SEARCH_NAME", "", 0));
    }

    String getCancelPage()
    {
        // Cancel returns to the same list page, with the same paging and search.
        return getSubmitPage();
    }

    protected Object[] getAllowences()
    {
        // Access rights are the same responsibilities used by Documentmanager.
        return Documentmanager.ALLOWED_RESPS;
    }

    protected boolean isTransactional()
    {
        return true;
    }

    public static String getPrintLayoutKey(String lifeCycleId, String stageId, String i)
    {
        // The slot number makes keys unique per stage; lifecycle 5, stage 7, slot 2 gives "5_7_2".
        String printLayoutKey = lifeCycleId + "_" + stageId + "_" + i;
        return printLayoutKey;
    }

    /**
     * Returns one map per layout row, keyed by column name, plus the DEFAULT marker; on any error
     * it logs and returns what was collected, possibly an empty list.
     */
    static ArrayList getPrintLayouts(Connection connection, String lifecycleId, String stageId)
    {
        final ArrayList printLayouts = new ArrayList();
        try
        {
            String str = "SELECT CATEGORY, TYPE, MAX_COPIES, MANIFESTATION, MANIFESTATION_PAGES, PRINT_INFO,"
                    + " DOC_INFO, WATERMARK, "
                    + " LIFECYCLE_ID, STAGE_ID, PRINTLAYOUT_ID,"
                    + " WATERMARK_TEXT, USER_TEXT, "
                    + " HEADER_TEXT, FOOTER_TEXT, HEADER_STYLE, FOOTER_STYLE "
                    + " FROM SI_DMS_PRINTLAYOUT"
                    + " WHERE Lifecycle_Id = '" + SQLHelper.stringQuote(lifecycleId) + "'";
            // A stage id of "-1" selects layouts stored at lifecycle level, whose stage_id is
            // null.
            if (stageId.equals("-1"))
                str += " and stage_id is null";
            else
                str += " AND STAGE_ID = " + stageId;
            // Ordering by id keeps slot numbering the same between building the page and saving
            // it, as long as the rows don't change in between.
            str += " ORDER BY PRINTLAYOUT_ID";

            Logger.debug(CLASS_ID, "query: " + str, null);

            SQLHelper.executeQuery(connection, str, new ResultHandler()
            {
                public void handle(ResultSet result) throws SQLException
                {
                    ResultSetMetaData rsmd = result.getMetaData();
                    int count = rsmd.getColumnCount();
                    while (result.next())
                    {
                        HashMap hm = new HashMap();
                        for (int i = 0; i < count; i++)
                        {
                            // The keys are the metadata column names, and later code reads these
                            // back by name, such as PRINTLAYOUT_ID and MAX_COPIES.
                            hm.put(rsmd.getColumnName(i + 1), result.getString(i + 1));
                            String category = result.getString("CATEGORY");
                            String type = result.getString("TYPE");
                            hm.put(DEFAULT, "0");
                            if ((category == null || category.length() == 0) && (type == null || type.length() == 0))
                                hm.put(DEFAULT, "1");
                        }
                        printLayouts.add(hm);
                    }
                }
            });
        } catch (Exception ex)
        {
            Logger.error("Lifecyclestageedit", "exception :" + ex, ex);
        }
        return printLayouts;
    }

    /**
     * Replaces the value in every list element that already holds the key; if none does, it
     * appends a new one-entry map. The list is then written back to the session.
     */
    static void addPrintLayoutsIntoSession(HttpSession session, String printLayoutKey, HashMap printLayout)
    {
        ArrayList al = new ArrayList(); // ArrayList of HashMap
        if (session.getValue(PRINT_LAYOUT_LIST) != null)
            al = (ArrayList) session.getValue(PRINT_LAYOUT_LIST);

        boolean bInsert = false;
        for (int i = 0; i < al.size(); i++)
        {
            HashMap hm = (HashMap) al.get(i);
            if (hm.get(printLayoutKey) != null)
            {
                hm.put(printLayoutKey, printLayout);
                bInsert = true;
            }
        }

        if (!bInsert)
        {
            HashMap hm = new HashMap();
            hm.put(printLayoutKey, printLayout);
            al.add(hm);
        }
        Logger.debug("Lifecyclestageedit", "addPrintLayoutIntoSession, return size(): " + al.size(), null);
        // Writing back is needed when the list was created here because the session had none.
        session.putValue(PRINT_LAYOUT_LIST, al);
    }

    static void clearPrintLayoutsFromSession(HttpSession session)
    {
        Logger.debug("Lifecyclestageedit", "remove entry from session....", null);
        session.removeValue(PRINT_LAYOUT_LIST);
    }

    /**
     * Returns the layout from the first list element holding the key, or null when the key or the
     * session list is missing; exceptions are logged and yield whatever was found so far.
     */
    static HashMap getPrintLayoutFromSession(HttpSession session, String printLayoutKey)
    {
        HashMap hm = null;
        try
        {
            ArrayList al = new ArrayList(); // ArrayList of HashMap
            if (session.getValue(PRINT_LAYOUT_LIST) != null)
                al = (ArrayList) session.getValue(PRINT_LAYOUT_LIST);

            for (int i = 0; i < al.size(); i++)
            {
                HashMap temp = (HashMap) al.get(i);
                if (temp.get(printLayoutKey) != null)
                {
                    Logger.debug("Lifecyclestageedit", "getPrintLayoutFromSession entry found for key: " + printLayoutKey, null);
                    hm = (HashMap) temp.get(printLayoutKey);
                    break;
                }
            }
        } catch (Exception ex)
        {
            Logger.error("Lifecyclestageedit", "exception: " + ex, ex);
        }

        // The id is derived only for the debug log; the map is returned unchanged.
        String printLayoutId = "-1";
        if (hm != null && hm.get("PRINTLAYOUT_ID") != null)
            printLayoutId = hm.get("PRINTLAYOUT_ID").toString();

        Logger.debug("Lifecyclestageedit", "getPrintLayoutFromSession return printLayoutId: " + printLayoutId, null);
        return hm;
    }

    /**
     * Matches the name exactly, case included, unlike the case-insensitive duplicate check, and
     * reads only the first row; returns -1 when nothing is found or on any error.
     */
    public static long getStageId(Connection connection, String lifecycleId, String stagename)
    {
        long ret = -1;
        // The anonymous handler can only use final locals, so the buffer carries the value out of
        // it.
        final StringBuffer s = new StringBuffer();
        try
        {
            String str = "SELECT STAGE_ID FROM SI_DMS_LIFECYCLE_STAGES" +
                    " WHERE LIFECYCLE_ID = " + lifecycleId +
                    " and STAGE_NAME = '" + SQLHelper.stringQuote(stagename) + "'";

            Logger.debug(CLASS_ID, "getStageId query: " + str, null);

            SQLHelper.executeQuery(connection, str, new ResultHandler()
            {
                public void handle(ResultSet result) throws SQLException
                {
                    if (result.next())
                    {
                        s.append(result.getString(1));
                    }
                }
            });

            Logger.debug(CLASS_ID, "getStageId() strBuf: " + s, null);

            if (s.length() > 0)
            {
                // A non-numeric value throws here, is caught below, and leaves ret at -1.
                ret = Long.valueOf(new String(s));
            }
        } catch (Exception ex)
        {
            Logger.error(CLASS_ID, "exception: " + ex, ex);
        }
        Logger.debug(CLASS_ID, "getStageId() return: " + ret, null);
        return ret;
    }

    /**
     * Skips default rows, numbers the rest from 2, caches each under its slot key, and publishes
     * the visible list with the counters the save loop needs.
     */
    void populateCominations(ArrayList al, HashMap hm, String lifecycleId, String stageId, boolean clearCheck)
    {
        try
        {
            // Resets the alternating row color so the first combination always starts with the
            // same shade.
            setDarkRowColor(true);

            // combination list
            ArrayList camList = new ArrayList();
            int camCount = 0;

            for (int i = 0; i < al.size(); i++)
            {
                HashMap temp = (HashMap) al.get(i);

                String defaultFlag = "0";
                if (temp.get(DEFAULT) != null)
                    defaultFlag = temp.get(DEFAULT).toString();

                if (!defaultFlag.equals("1"))
                {
                    camCount++;

                    // Only the init path forces every stored row to be checked; the add path keeps
                    // earlier row state and relies on the new row's own checked value.
                    if (clearCheck)
                        temp.put("checked", "checked");

                    // add to cache
                    String printLayoutKey = getPrintLayoutKey(lifecycleId, "" + stageId, "" + (camCount + 1)); // layout key start from 2
                    // Keys count only non-default rows, matching the displayed numbers. The first
                    // combination for lifecycle 5, stage 7 is cached as 5_7_2.
                    addPrintLayoutsIntoSession(getSession(), printLayoutKey, temp);

                    // The displayed number equals the slot number in the cache key, so form fields
                    // such as category2 line up with key 5_7_2.
                    temp.put("num", "" + (camCount + 1));

                    applyUniqueId(temp);
                    triggerRowColor(temp);

                    camList.add(temp);
                }
            }
            hm.put("print_layout_list", camList);

            // On the add path, the new blank row is left out of the count. Two stored rows plus
            // one new row give camList size 3, prevlayoutnum 2 and entrynum 4.
            int prevlayoutnum = camList.size();
            if (!clearCheck)
                prevlayoutnum--;

            hm.put("prevlayoutnum", "" + prevlayoutnum);
            // entrynum is the slot number that the next combination would take.
            hm.put("entrynum", "" + (camCount + 1));

        } catch (Exception e)
        {
            Logger.error(CLASS_ID, "exception: " + e, e);
        }
    }

    /**
     * Copies the submitted category and type into each listed row, appends a blank checked row,
     * then rebuilds numbering and cache entries through populateCominations.
     */
    void processAddCombination(String lifeCycleId, String stageId, HashMap hm)
    {
        try
        {
            ArrayList al = (ArrayList) hm.get("print_layout_list");

            // updated user input data
            for (int i = 0; i < al.size(); i++)
            {
                HashMap temp = (HashMap) al.get(i);
                // List row i is form slot i+2, because slot 1 belongs to the default layout.
                temp.put("CATEGORY", getStringParameterValue("category" + (i + 2), "", 0));
                temp.put("TYPE", getStringParameterValue("type" + (i + 2), "", 0));

                Logger.debug(CLASS_ID, "printLayoutId: " + temp.get("PRINTLAYOUT_ID"), null);
                al.set(i, temp);
            }

            int camCount = al.size();

            HashMap temp = new HashMap();
            temp.put("checked", "checked");
            // With two existing rows, the new row is numbered 4; it has no DEFAULT key, so
            // populateCominations treats it as a combination and gives it the same number.
            temp.put("num", "" + (camCount + 2));
            temp.put("LIFECYCLE_ID", lifeCycleId);
            temp.put("STAGE_ID", "" + stageId);

            applyUniqueId(temp);
            triggerRowColor(temp);

            al.add(temp);

            populateCominations(al, hm, lifeCycleId, "" + stageId, false);
            hm.put("print_layout_list", al); // keep the new arraylist

        } catch (Exception e)
        {
            Logger.error(CLASS_ID, "exception: " + e, e);
        }
    }

    /**
     * Tag used in the log calls and passed when the connection is obtained.
     */
    private static final String CLASS_ID = "Lifecyclestageedit";

    private static final int IN = 0;
    private static final int OUT = 1;
    private static final int INOUT = 2;
}
