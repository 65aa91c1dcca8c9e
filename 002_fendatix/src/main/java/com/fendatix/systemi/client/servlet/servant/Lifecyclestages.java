/*
 * Lists the stages of one document lifecycle a page at a time and deletes the stages whose
 * checkboxes were ticked. producePageData runs one query for the lifecycle, optionally filtered by
 * stage name. For each row on the current page it builds a map with link data, the attached group
 * names, a shortened comment and a dependency flag, and it also records the row range, the total
 * and the highest sequence. validateFormData reads the checkboxes through put_in_hash, runs one
 * stored procedure call per ticked row through processLifeCycleStage on a single callable
 * statement, and commits only when every call succeeded; after that it rebuilds the page.
 * put_in_hash writes ref and stageid entries that getflag reads back, and the valPageCallproPage
 * flag tells producePageData whether to copy those entries again.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

public final class Lifecyclestages
    extends BaseFormProcessor
{

    public Lifecyclestages()
    {
        // The row handler in producePageData passes every row through this scroller, and the page
        // number it stores per row divides by 10, the same figure as the first ScrollHelper
        // argument.
        setUseWrapper(true);
        scroller = new ScrollHelper(10, 5);
    }

    /**
     * Builds the template data in the session map: it clears old messages, runs the stage query,
     * fills stage_list with one map per displayed row and sets total, initnum, finalnum and
     * maxseq. It returns the map even on failure, but then stage_list is absent.
     */
    HashMap producePageData()
    {
        // The page is set before the query because the row handler calls scroller.next() once per
        // row to decide whether that row is shown.
        scroller.setPage(req);
        java.util.HashMap thisSessionData = getSessionData();
        // Messages are reset on every call, so text from an earlier request is not shown again
        // unless the caller puts it back afterwards.
        thisSessionData.put("ERROR", "");
        thisSessionData.put("SUCC_MSG", "");
        thisSessionData.put("error", null);
        thisSessionData.put("DOC_MNG", "_on");
        // A missing lifecycleid becomes "-1", which still parses as a number, so the query runs
        // and simply matches no stages.
        String lifecycleid = getStringParameterValue("lifecycleid", "-1", 0);
        java.sql.CallableStatement insertLifeCycleStageStmt = null;
        String stageName = "";
        Connection connection;
        try
        {
            connection = getDefaultConnection("Lifecyclestages", false);
        }
        catch(Exception e)
        {
            // No connection was obtained here, so this return comes before the try whose finally
            // block returns the connection.
            com.fendatix.log.Logger.error("Lifecyclestages", (new StringBuffer()).append("exception obtaining connection..").append(e).toString(), null);
            thisSessionData.put("ERROR", e.getMessage());
            return thisSessionData;
        }
        try
        {
            Connection conn = connection;
            // If enterpriseid is missing from the session, toString throws, and the catch below
            // logs the error and returns the partly filled map.
            String enterpriseid = getSession().getValue("enterpriseid").toString();
            String lifecyclename = Lifecycleedit.getLifeCycleName(connection, lifecycleid, enterpriseid);
            thisSessionData.put("lifecycleid", lifecycleid);
            thisSessionData.put("lifecyclename", lifecyclename);
            Vector resVec = new Vector();
            Vector temp_v = new Vector();
            StringBuffer maxSeqStr = new StringBuffer();
            String search = getStringParameterValue("SEARCH_NAME", "", 0);
            // The same search text is stored under two keys; the FSEARCH_NAME and fpage entries
            // keep the state of the outer document list so the cancel link can return to it.
            thisSessionData.put("SEARCH_NAME", search);
            thisSessionData.put(":SEARCH_NAME", search);
            thisSessionData.put("FSEARCH_NAME", getStringParameterValue("FSEARCH_NAME", "", 0));
            thisSessionData.put("fpage", (new StringBuffer()).append("").append(getIntParameterValue("fpage", 1, 0)).toString());
            // the lifecycle id comes from the request; only a numeric value goes into the query
            final String sqlStr = (new StringBuffer()).append("SELECT STAGE_ID, STAGE_NAME, SEQ, NEXT, COMMENTS,ADD_OWNER_FLAG FROM SI_DMS_LIFECYCLE_STAGES WHERE LIFECYCLE_ID = ").append(Long.parseLong(lifecycleid)).append(search.length() != 0 ? (new StringBuffer()).append(" AND UPPER(STAGE_NAME) LIKE UPPER('").append(com.fendatix.systemi.sql.SQLHelper.stringQuote(search)).append("')").toString() : "").append(" order by creation_date desc").toString();
            com.fendatix.log.Logger.debug("Lifecyclestages", (new StringBuffer()).append("stages list sqlStr: ").append(sqlStr).toString(), null);
            String thisValpagecallProPage = thisSessionData.get("valPageCallproPage") != null ? thisSessionData.get("valPageCallproPage").toString() : "false";
            // validateFormData sets the flag to "true" after it has already copied the checkboxes;
            // in that case the copy is skipped here, and the flag is reset just below so the next
            // plain request copies again.
            if(thisValpagecallProPage.equalsIgnoreCase("false"))
            {
                com.fendatix.log.Logger.debug("Lifecyclestages", "\nPushing results into hashmap", null);
                thisSessionData = put_in_hash(thisSessionData);
            } else
            {
                com.fendatix.log.Logger.debug("Lifecyclestages", "\nNO...  From valpagecallpropage", null);
            }
            thisSessionData.put("valPageCallproPage", "false");
            Object sqlexc = null;
            // The handler passes its results out as side effects on resVec, temp_v and maxSeqStr,
            // which are read after executeQuery returns.
            com.fendatix.systemi.sql.SQLHelper.executeQuery(connection, sqlStr, new com.fendatix.systemi.sql.ResultHandler() {

                public void handle(ResultSet rs)
                    throws SQLException
                {
                    // cnt is the 1-based number of the row among all matches; initrow and finalrow
                    // become the first and last numbers on the displayed page and stay 0 when no
                    // row is shown.
                    int initrow = 0;
                    int finalrow = 0;
                    int flag = 0;
                    int cnt = 0;
                    long maxSeq = 0L;
                    // The loop update runs after every pass, including the continue for hidden
                    // rows, so maxSeq is the highest SEQ over all matching rows, for example 7 for
                    // SEQ values 3, 7 and 5, and 0 when there are none.
                    for(; rs.next(); maxSeq = maxSeq >= rs.getLong(3) ? maxSeq : rs.getLong(3))
                    {
                        cnt++;
                        // Rows the scroller rejects are still counted in cnt and maxSeq but get no
                        // map.
                        boolean firstCheck = scroller.next();
                        if(!firstCheck)
                            continue;
                        if(flag == 0)
                        {
                            initrow = cnt;
                            flag = 1;
                        }
                        HashMap temp = new HashMap();
                        temp.put("num", (new Integer(cnt)).toString());
                        // getflag marks the row "checked" when a ref entry for this row number is
                        // already in the session map, so ticked boxes survive a redisplay.
                        String tempcheck = gettemp(cnt);
                        temp.put("checkflag", tempcheck);
                        temp.put("lifecycleid", lifecycleid);
                        temp.put("stageid", rs.getString(1));
                        temp.put("stagename", rs.getString(2));
                        temp.put("jsstagename", Dashboardutil.jsSingleQuote(rs.getString(2)));
                        temp.put("order", rs.getString(3));
                        String nextStr = rs.getString(4);
                        // A stage with no NEXT value gets an assignstage link map; otherwise it
                        // gets a nextstage map that also carries the NEXT list.
                        if(nextStr == null || nextStr.length() == 0)
                        {
                            HashMap assignStageAliasHashMap = new HashMap();
                            assignStageAliasHashMap.put("lifecycleid", lifecycleid);
                            assignStageAliasHashMap.put("stageid", rs.getString(1));
                            applyUniqueId(assignStageAliasHashMap);
                            temp.put("assignstage", assignStageAliasHashMap);
                        } else
                        {
                            HashMap nextStageAliasHashMap = new HashMap();
                            nextStageAliasHashMap.put("lifecycleid", lifecycleid);
                            nextStageAliasHashMap.put("stageid", rs.getString(1));
                            applyUniqueId(nextStageAliasHashMap);
                            nextStageAliasHashMap.put("next", nextStr);
                            temp.put("nextstage", nextStageAliasHashMap);
                        }
                        temp.put("next", nextStr);
                        temp.put("orignext", nextStr);
                        ArrayList attachedGroups = new ArrayList();
                        // The stage has a groups entry when at least one group is attached, and an
                        // assigngroups entry otherwise; both carry the escaped names and the
                        // ADD_OWNER_FLAG column.
                        attachedGroups = Lifecycleassignrolegroup.getAttachedGroups(conn, lifecycleid, rs.getString(1), enterpriseid, attachedGroups);
                        if(attachedGroups.size() != 0)
                        {
                            HashMap itemAlias1 = new HashMap();
                            itemAlias1.put("lifecycleid", lifecycleid);
                            itemAlias1.put("stageid", rs.getString(1));
                            if(rs.getString(2) != null)
                                itemAlias1.put("stagename", EscapeHelper.rolloverString(rs.getString(2)));
                            if(lifecyclename != null)
                                itemAlias1.put("lifecyclename", EscapeHelper.rolloverString(lifecyclename));
                            applyUniqueId(itemAlias1);
                            String groupStr = "";
                            // Joins the group names with ", ", so groups A and B give "A, B".
                            for(int itr = 0; itr < attachedGroups.size(); itr++)
                            {
                                String groupName = ((HashMap)attachedGroups.get(itr)).get("GROUP_NAME").toString();
                                if(itr == 0)
                                    groupStr = groupName;
                                else
                                    groupStr = (new StringBuffer()).append(groupStr).append(", ").append(groupName).toString();
                            }

                            itemAlias1.put("group", groupStr);
                            itemAlias1.put("addownerflag", rs.getString(6));
                            temp.put("groups", itemAlias1);
                        } else
                        {
                            HashMap itemAlias1 = new HashMap();
                            itemAlias1.put("lifecycleid", lifecycleid);
                            itemAlias1.put("stageid", rs.getString(1));
                            if(rs.getString(2) != null)
                                itemAlias1.put("stagename", EscapeHelper.rolloverString(rs.getString(2)));
                            if(lifecyclename != null)
                                itemAlias1.put("lifecyclename", EscapeHelper.rolloverString(lifecyclename));
                            applyUniqueId(itemAlias1);
                            itemAlias1.put("addownerflag", rs.getString(6));
                            temp.put("assigngroups", itemAlias1);
                        }
                        flag = 1;
                        finalrow = cnt;
                        // Ceiling of cnt / 10: row 20 gives page 2 and row 23 gives 2 + 1 = 3.
                        boolean mod = cnt % 10 == 0;
                        int page = cnt / 10;
                        if(!mod)
                            page++;
                        temp.put("page", (new StringBuffer()).append("").append(page).toString());
                        temp.put("SEARCH_NAME", Dashboardutil.jsSingleQuote(search));
                        applyUniqueId(temp);
                        String displayDescription = rs.getString(5) != null ? rs.getString(5) : "";
                        String shorts = "";
                        // A comment longer than 36 characters is cut to its first 36 characters
                        // plus "...", so a 40-character comment shows 39 characters; the cut is
                        // taken from the text before rolloverString is applied.
                        if(displayDescription.length() > 36)
                            shorts = (new StringBuffer()).append(displayDescription.substring(0, 36)).append("...").toString();
                        else
                            shorts = displayDescription;
                        displayDescription = EscapeHelper.rolloverString(displayDescription);
                        temp.put("short_comment", shorts);
                        temp.put("comment", displayDescription);
                        temp.put("dependentflag", "0");
                        // The SEQ column is passed as the stage order that hasStageDependent looks
                        // for in other stages' NEXT lists.
                        if(Lifecyclestages.hasStageDependent(conn, lifecycleid, rs.getString(3), rs.getString(1)))
                            temp.put("dependentflag", "1");
                        triggerRowColor(temp);
                        resVec.addElement(temp);
                    }

                    // These three values are appended only when the handler reaches its end, which
                    // is why the caller checks for a size of exactly 3.
                    maxSeqStr.append((new StringBuffer()).append("").append(maxSeq).toString());
                    temp_v.addElement((new StringBuffer()).append("").append(initrow).toString());
                    temp_v.addElement((new StringBuffer()).append("").append(finalrow).toString());
                    temp_v.addElement((new StringBuffer()).append("").append(cnt).toString());
                }

            }
);
            // The StringBuffer itself is stored, not a String copy.
            thisSessionData.put("maxseq", maxSeqStr);
            HashMap finalRes[] = new HashMap[resVec.size()];
            resVec.copyInto(finalRes);
            thisSessionData.put("stage_list", finalRes);
            if(temp_v.size() == 3)
            {
                thisSessionData.put("total", temp_v.get(2));
                thisSessionData.put("initnum", temp_v.get(0));
                thisSessionData.put("finalnum", temp_v.get(1));
            }
            // The query-string tail is re-encoded from the raw request values and handed to the
            // scroller with the page data; the random value makes each generated URL different.
            String params = (new StringBuffer()).append("&lifecycleid=").append(HttpUtils.urlEncode(lifecycleid)).append("&fpage=").append(HttpUtils.urlEncode(getStringParameterValue("fpage", "1", 0))).append("&SEARCH_NAME=").append(HttpUtils.urlEncode(getStringParameterValue("SEARCH_NAME", "", 0))).append("&random=").append(Math.random()).toString();
            scroller.apply(thisSessionData, params);
        }
        catch(Exception ex)
        {
            // On any failure the map is returned as built so far, without stage_list or paging
            // totals.
            String msg = ex.getMessage();
            com.fendatix.log.Logger.error("Lifecyclestages", (new StringBuffer()).append("Exception: ").append(msg).toString(), null);
            return thisSessionData;
        }
        finally
        {
            // This runs on every path after the connection was obtained, including the early
            // return in the catch.
            returnConnection(connection);
        }
        return thisSessionData;
    }

    /**
     * Handles a form post. A submit_flag of "produce" only rebuilds the page. Any other post
     * deletes each ticked stage, commits or rolls back as one batch, and returns freshly produced
     * page data with a success or error message.
     */
    HashMap validateFormData()
    {
        BaseFormProcessor.SessionHelper thisSessionData = getSessionData();
        String submitval = getStringParameterValue("submit_flag");
        if("produce".equals(submitval))
        {
            producePageData();
            return thisSessionData;
        }
        boolean rec_save = true;
        String total_memb_ref = "";
        int dele = 0;
        // put_in_hash returns the map it was given, so thisFormData and the session data are the
        // same map and the ref entries it adds stay there.
        HashMap thisFormData = put_in_hash(thisSessionData);
        total_memb_ref = getStringParameterValue("total");
        Connection connection = null;
        CallableStatement insertLifeCycleStageStmt = null;
        try
        {
            connection = getDefaultConnection("Lifecyclestages", false);
            // With no connection, the not_connected message goes under the lowercase "error" key
            // and no page data is rebuilt.
            if(connection == null)
            {
                Object msgValues[] = {
                    ""
                };
                String messageFormatToUse = MessageFormat.format(getResource().getString("not_connected"), msgValues);
                thisFormData.put("error", messageFormatToUse);
                return thisFormData;
            }
            // One callable statement is prepared for the whole loop; processLifeCycleStage rebinds
            // every parameter on each call.
            insertLifeCycleStageStmt = connection.prepareCall(Dashboardedit.prepareSQLQuery(si_relationships, PROCESS_LIFECYCLE_STAGES));
            String lc_ID = getStringParameterValue("lifecycleid", "-1", 0);
            String userid = getSession().getValue("userid").toString();
            // delete every stage whose checkbox was ticked
            for(int i = 1; i <= Integer.parseInt(total_memb_ref); i++)
            {
                // Only rows between the submitted initnum and finalnum got ref and stageid
                // entries, so rows of other pages read null here and are never deleted.
                String ref_cl = (String)thisFormData.get((new StringBuffer()).append("ref").append(i).toString());
                String stageid_temp = (String)thisFormData.get((new StringBuffer()).append("stageid").append(i).toString());
                com.fendatix.log.Logger.debug("Lifecyclestages", (new StringBuffer()).append("ref").append(i).append(" value=").append(ref_cl).toString(), null);
                com.fendatix.log.Logger.debug("Lifecyclestages", (new StringBuffer()).append("stageId").append(i).append(" value=").append(stageid_temp).toString(), null);
                if(thisFormData.get((new StringBuffer()).append("ref").append(i).toString()) != null)
                {
                    // Removing the entry keeps a deleted row from showing as checked when the page
                    // is rebuilt.
                    thisFormData.remove((new StringBuffer()).append("ref").append(i).toString());
                    // The &= operator evaluates every call even after one fails, so later deletes
                    // still run, but a single false result makes rec_save false and the finally
                    // block rolls back all of them.
                    rec_save &= processLifeCycleStage(connection, insertLifeCycleStageStmt, lc_ID, stageid_temp, "", "0", "", "", 0, "DELETE", userid, "", "", "", "");
                    dele++;
                }
            }

        }
        catch(Exception ex)
        {
            // The exception is only logged; rec_save keeps its value, so the finally block commits
            // or rolls back whatever deletes ran before it.
            String errorMessage = ex.getMessage();
            com.fendatix.log.Logger.error("Lifecyclestages", (new StringBuffer()).append("Exception: ").append(ex).toString(), ex);
        }
        finally
        {
            try
            {
                // Commit or rollback sits in finally so that it runs whether or not the loop
                // threw, before the statement is closed and the connection is returned.
                if(connection != null)
                {
                    if(rec_save)
                    {
                        com.fendatix.log.Logger.debug("Lifecyclestages????? ", "commited", null);
                        connection.commit();
                    } else
                    {
                        com.fendatix.log.Logger.debug("Lifecyclestages????? ", "rolled back", null);
                        connection.rollback();
                    }
                }
            }
            catch(SQLException e)
            {
                com.fendatix.log.Logger.debug("Lifecyclestagessql exception: ", e.toString(), null);
            }
            com.fendatix.systemi.sql.SQLHelper.closeStatement(insertLifeCycleStageStmt);
            returnConnection(connection);
        }
        // This flag makes producePageData skip put_in_hash for this request, because the
        // checkboxes have already been copied and the deleted rows' refs removed.
        thisFormData.put("valPageCallproPage", "true");
        java.util.HashMap thisSessionData1 = producePageData();
        if(rec_save)
        {
            String message = getResource().getString("ERROR_DELETE");
            com.fendatix.log.Logger.debug("Lifecyclestages", (new StringBuffer()).append("validateFormData...").append(message).toString(), null);
            thisSessionData1.put("SUCC_MSG", message);
            // With no ticked rows, nothing was deleted, so both messages are cleared rather than
            // reporting success.
            if(dele == 0)
            {
                thisSessionData1.put("ERROR", "");
                thisSessionData1.put("SUCC_MSG", "");
            }
        } else
        {
            // A refused delete rolled the whole batch back.
            thisSessionData1.put("ERROR", getResource().getString("not_deleted"));
        }
        return thisSessionData1;
    }

    /**
     * Checkbox state for row number i, read from the current session data through getflag.
     */
    String gettemp(int i)
    {
        BaseFormProcessor.SessionHelper thisSessionData = getSessionData();
        return getflag(thisSessionData, i);
    }

    // copies the delete checkboxes and stage ids of the displayed rows into the map
    HashMap put_in_hash(HashMap hashparams)
    {
        // Without an initnum parameter (for example, on a first visit), nothing is copied and the
        // map is returned unchanged.
        String tempval[] = getStringParameterValues("initnum");
        if(tempval == null)
            return hashparams;
        String initnum[] = getStringParameterValues("initnum");
        String finalnum[] = getStringParameterValues("finalnum");
        // Only the first value of each parameter is used; a non-numeric value throws
        // NumberFormatException to the caller.
        int init = Integer.parseInt(initnum[0]);
        int fin = Integer.parseInt(finalnum[0]);
        for(int i = init; i <= fin; i++)
        {
            // An unticked box sends no delete parameter, so its ref entry is set to null, which
            // getflag and validateFormData treat the same as absent.
            String temp1[] = getStringParameterValues((new StringBuffer()).append("delete").append(i).toString());
            if(temp1 != null)
                hashparams.put((new StringBuffer()).append("ref").append(i).toString(), temp1[0]);
            else
                hashparams.put((new StringBuffer()).append("ref").append(i).toString(), null);
            String stageidstr = getStringParameterValue((new StringBuffer()).append("stageid").append(i).toString(), "-1", 0);
            hashparams.put((new StringBuffer()).append("stageid").append(i).toString(), stageidstr);
        }

        return hashparams;
    }

    /**
     * Returns "checked" when the map holds a non-null ref entry for i, and the empty string
     * otherwise.
     */
    static String getflag(HashMap thisSessionData, int i)
    {
        if(thisSessionData.get((new StringBuffer()).append("ref").append(new Integer(i).toString()).toString()) != null)
            return "checked";
        return "";
    }

    /**
     * True when another stage of the lifecycle lists this stage's order in its NEXT value, or when
     * this stage's own NEXT value is non-empty. It returns false on any exception, including a
     * non-numeric lifecycleid or stageId.
     */
    public static boolean hasStageDependent(Connection connection, String lifecycleid, String stageorder, String stageId)
    {
        boolean flag = false;
        try
        {
            String sqlStr = (new StringBuffer()).append("select next from SI_DMS_LIFECYCLE_STAGES where lifecycle_id = ").append(Long.parseLong(lifecycleid)).toString();
            com.fendatix.log.Logger.debug("Lifecyclestages", (new StringBuffer()).append("find stage dependent query: ").append(sqlStr).toString(), null);
            final StringBuffer isExist = new StringBuffer();
            // a stage has a dependent when its order appears in the "next" list of any stage
            com.fendatix.systemi.sql.SQLHelper.executeQuery(connection, sqlStr, new com.fendatix.systemi.sql.ResultHandler() {

                public void handle(ResultSet rs)
                    throws SQLException
                {
                    boolean hasDependent = false;
                    while(rs.next())
                    {
                        String dependStr = rs.getString(1);
                        if(dependStr != null && dependStr.length() > 0)
                        {
                            StringTokenizer tokenizer = new StringTokenizer(dependStr, ",");
                            while(tokenizer.hasMoreTokens())
                            {
                                // Tokens are compared exactly and not trimmed: for NEXT "2,13",
                                // order "3" does not match; for "2,3" it does; for "2, 3" the
                                // token is " 3", which does not match.
                                if(tokenizer.nextToken().equals(stageorder))
                                {
                                    hasDependent = true;
                                    isExist.append("true");
                                    break;
                                }
                            }
                        }
                        if(hasDependent)
                            break;
                    }
                }

            }
);
            // The second query runs only when no other stage points at this one; a stage that
            // itself points onward also counts as having a dependent.
            if(isExist.length() == 0)
            {
                sqlStr = (new StringBuffer()).append("select next from SI_DMS_LIFECYCLE_STAGES where lifecycle_id = ").append(Long.parseLong(lifecycleid)).append(" and stage_id = ").append(Long.parseLong(stageId)).toString();
                com.fendatix.systemi.sql.SQLHelper.executeQuery(connection, sqlStr, new com.fendatix.systemi.sql.ResultHandler() {

                    public void handle(ResultSet rs)
                        throws SQLException
                    {
                        if(rs.next())
                        {
                            String dependStr = rs.getString(1);
                            if(dependStr != null && dependStr.length() > 0)
                                isExist.append("true");
                        }
                    }

                }
);
            }
            if(isExist.length() > 0)
                flag = true;
        }
        catch(Exception exp)
        {
            com.fendatix.log.Logger.error("Lifecyclestages", (new StringBuffer()).append("Exception: ").append(exp).toString(), exp);
        }
        return flag;
    }

    /**
     * Binds the 18 parameters of the lifecycle stage procedure on the given statement, executes it
     * and reports success. It returns false when binding or execution throws, or when the
     * error-code out parameter is non-zero. It neither commits nor closes the statement; the
     * caller owns both.
     */
    static boolean processLifeCycleStage(Connection connection, CallableStatement cstmt, String lifecycleId, String stageId, String stageName, String seq, String next, String comments, int printLayoutId, String action, String userId, String approvalStageChecked, String emailChecked, String esignatureChecked, String add_owner_flag)
    {
        int version = 0;
        boolean out = true;
        com.fendatix.log.Logger.debug("Lifecyclestages", " processLifeCycleStage: mode, lid, sid, sname, seq, next, pupose, pid, uid, appReq, emailChecked, esignatureChecked:", null);
        com.fendatix.log.Logger.debug("Lifecyclestages", (new StringBuffer()).append(action).append(", ").append(lifecycleId).append(", ").append(stageId).append(", ").append(stageName).append(", ").append(seq).append(", ").append(next).append(", ").append(comments).append(", ").append(printLayoutId).append(", ").append(userId).append(", ").append(approvalStageChecked).append(", ").append(emailChecked).append(", ").append(esignatureChecked).append(",").append(add_owner_flag).toString(), null);
        try
        {
            // The bind positions follow the order of si_relationships, which was passed to
            // prepareSQLQuery when the statement was prepared.
            cstmt.setLong(1, (new Long(lifecycleId)).longValue());
            // For INSERT no stage id exists yet, so position 2 gets a placeholder value and is
            // also registered as an INTEGER out parameter; every other action binds the given
            // stage id.
            if(action.equalsIgnoreCase("INSERT"))
            {
                cstmt.setInt(2, 1);
                cstmt.registerOutParameter(2, Types.INTEGER);
            } else
            {
                cstmt.setLong(2, (new Long(stageId)).longValue());
            }
            cstmt.setString(3, stageName);
            // seq must parse as a long; the delete path passes "0".
            cstmt.setLong(4, (new Long(seq)).longValue());
            cstmt.setString(5, next);
            cstmt.setString(6, "");
            cstmt.setString(7, approvalStageChecked);
            cstmt.setString(8, emailChecked);
            cstmt.setString(9, esignatureChecked);
            cstmt.setInt(10, printLayoutId);
            cstmt.setString(11, action);
            // The one userId fills both the created-by and last-updated-by positions and must
            // parse as an int.
            cstmt.setInt(12, (Integer.valueOf(userId)).intValue());
            cstmt.setInt(13, (Integer.valueOf(userId)).intValue());
            cstmt.setString(14, comments);
            // A fixed literal is passed as the x_xml value.
            cstmt.setString(15, "\'<?xml version=\"1.0\" encoding=\"UTF-8\"?>\',");
            cstmt.setString(16, add_owner_flag);
            cstmt.registerOutParameter(17, Types.INTEGER);
            cstmt.registerOutParameter(18, Types.VARCHAR);
            // Only after execute() do positions 17 and 18 hold the procedure's error code and
            // message.
            cstmt.execute();
            // a non-zero error code from the procedure means failure
            if(cstmt.getInt(17) != 0)
            {
                com.fendatix.log.Logger.error("Lifecyclestages", (new StringBuffer()).append("procedure error: ").append(cstmt.getString(18)).toString(), null);
                out = false;
            }
        }
        catch(Exception e)
        {
            // A parse failure on lifecycleId, stageId, seq or userId lands here as well, so it
            // shows up only as a false result.
            com.fendatix.log.Logger.error("Lifecyclestages", (new StringBuffer()).append("Exception: ").append(e).toString(), e);
            out = false;
        }
        com.fendatix.log.Logger.debug("Lifecyclestages", (new StringBuffer()).append(" processLifeCycleStage() return: ").append(out).toString(), null);
        return out;
    }

    /**
     * Template used to render the session data built above.
     */
    String getTemplateName()
    {
        return "life_cycle_stages.htmp";
    }

    /**
     * Post target that keeps the lifecycle, outer list page and both search texts, so the list
     * reopens in the same state.
     */
    String getSubmitPage()
    {
        return (new StringBuffer()).append("Lifecyclestages?lifecycleid=").append(getStringParameterValue("lifecycleid", "-1", 0)).append("&fpage=").append(getIntParameterValue("fpage", 1, 0)).append("&SEARCH_NAME=").append(HttpUtils.urlEncode(getStringParameterValue("SEARCH_NAME", "", 0))).append("&FSEARCH_NAME=").append(HttpUtils.urlEncode(getStringParameterValue("FSEARCH_NAME", "", 0))).toString();
    }

    /**
     * Cancel goes back to the document manager, mapping the saved fpage to its page parameter and
     * FSEARCH_NAME to its SEARCH_NAME.
     */
    String getCancelPage()
    {
        return (new StringBuffer()).append("Documentmanager?page=").append(getIntParameterValue("fpage", 1, 0)).append("&SEARCH_NAME=").append(HttpUtils.urlEncode(getStringParameterValue("FSEARCH_NAME", "", 0))).append("&random=").append(Math.random()).toString();
    }

    /**
     * Uses the document manager's responsibility list rather than the ALLOWED_RESPS field declared
     * below.
     */
    protected Object[] getAllowences()
    {
        return com.fendatix.systemi.client.servlet.servant.Documentmanager.ALLOWED_RESPS;
    }

    protected boolean isTransactional()
    {
        return true;
    }

    /**
     * Built once in the constructor and reused by producePageData for each request this instance
     * handles.
     */
    private ScrollHelper scroller;
    private static final String CLASS_ID = "Lifecyclestages";
    static final String HV_ERROR = "error";
    static final Object ALLOWED_RESPS[] = {
        com.fendatix.systemi.client.servlet.servant.ResponsibilitiesHelper.MANAGE_DOCUMENTS
    };
    static final String ERR_MSG_NOTCONNECTED = "not_connected";
    static final String HV_SEARCH_NAME = "SEARCH_NAME";
    public static final String STAGE_ID = "stageid";
    public static final String STAGE_NAME = "stagename";
    /**
     * Procedure name and its parameter names in bind order; processLifeCycleStage binds by
     * position, so positions 1 to 18 there must stay aligned with these 18 names.
     */
    static String PROCESS_LIFECYCLE_STAGES = "SI_DMS_SV.process_dms_lifecycle_stage";
    static String si_relationships[] = {
        "X_lifecycle_ID", "X_stage_ID", "X_stage_NAME", "x_Seq", "x_Next", "x_Purpose", "x_approval_requirement", "x_email_flag", "x_esignature_flag", "x_PrintLayout_Id", 
        "X_Action", "x_created_by", "x_last_updated_by", "x_comments", "x_xml", "x_add_owner_flag", "x_error_code", "x_error_message"
    };
}
