/*
 * Lists an enterprise's document life cycles one page at a time and deletes the ones the user
 * ticks. producePageData runs one query for the enterprise's life cycles, optionally filtered by
 * name. It turns each row on the current page into a map for the template, with a status, a
 * shortened comment and a dependent flag from hasLCDependent. validateFormData gathers ticked ids
 * from the ref<n> entries that put_in_hash records in the session data and sends each id to a
 * stored procedure through deleteLifeCycle. It commits only if every delete succeeded, then calls
 * producePageData again to rebuild the list, with the ScrollHelper field carrying paging state
 * between calls.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Vector;

public final class Documentmanager extends BaseFormProcessor {
    static final String HV_ERROR = "error";

    /**
     * Responsibilities required for this page; returned by getAllowences here and also by
     * Documentroleedit.
     */
    static final Object[] ALLOWED_RESPS = new Object[] { 
        ResponsibilitiesHelper.MANAGE_DOCUMENTS
    };

    static final String ERR_MSG_NOTCONNECTED = "not_connected";
    static final String HV_SEARCH_NAME = "SEARCH_NAME";
    private static final String CLASS_ID = "Documentmanager";
    
    /**
     * Paging state: producePageData sets its page from the request, asks next() for each row
     * whether that row belongs on the page, and applies its control values to the session data.
     */
    private ScrollHelper scroller;
    
    public Documentmanager() {
        setUseWrapper(true);
        //Instantiate the scroll helper
        scroller = new ScrollHelper(10,5);
    }

    // Callable from FormProcessor during initial form load
    HashMap producePageData() {

        //Current page for the Scroll Helper API.
        scroller.setPage(req);

        // Each render starts with the message keys cleared so an earlier success or error text is
        // not shown again; validateFormData sets its own messages after this returns.
        HashMap hv = getSessionData();
        
        hv.put("ERROR", "");
        hv.put("SUCC_MSG", "");
        hv.put(HV_ERROR, null);	
        hv.put("DOC_MNG", "_on");

        String sqlStr = null;
        String qstring = "";
        Connection con = null;
		
        try {
            con = getDefaultConnection(CLASS_ID, false);
			
            // Fatal error - Exit, just display	
        } catch(Exception e) { 
            // Without a connection nothing can be listed, so the exception text goes into ERROR
            // and the map is returned with no life_cycle_list.
            Logger.error(CLASS_ID, "exception obtaining connection.." + e, 
                null); hv.put("ERROR", e.getMessage());
            return hv;
        } 
		
        // Get life cycle from the database
        try {
			
            Vector resultsVector = new Vector();
            Vector cntrlVector = new Vector();
            // The anonymous result handler can only read a final local, and con is reassigned
            // above, so this copy is how the handler passes the connection to hasLCDependent.
            final Connection con2 = con;

            // Get values from the UI
            final String search_name = getStringParameterValue(HV_SEARCH_NAME, "", 0);
            // The search text is stored under both its plain key and a colon-prefixed key for the
            // template.
            hv.put(HV_SEARCH_NAME, search_name);
            hv.put(":" + HV_SEARCH_NAME, search_name);

			
            // Set the Query
            sqlStr = "SELECT slc.LIFECYCLE_ID, slc.LIFECYCLE_NAME, " +
                "slc.start_date, su.first_name || ' ' || su.last_name, " +
                "slc.TYPE, slc.COMMENTS, slc.end_date, sysdate " +
                " FROM SI_DMS_LIFECYCLES slc, si_users su " +
                " WHERE slc.ENTERPRISE_ID = " + getSession().getValue("enterpriseid").toString() +
		(search_name.length() == 0 ? "" : " AND UPPER(slc.LIFECYCLE_NAME) LIKE UPPER('" +
					SQLHelper.stringQuote(search_name) + "')") +
                " AND slc.last_updated_by = su.user_id " +
                " order by slc.creation_date desc";
						
            // The name filter is added only when search text was given and upper-cases both sides,
            // so matching ignores case; the join to si_users supplies the name of the last
            // updater, and sysdate comes back as column 8 so status is judged on the database
            // clock.
            Logger.debug(CLASS_ID, "life cycle list sqlStr: " + sqlStr, null);

            // validateFormData sets this flag to "true" before calling here, because it has
            // already run put_in_hash and removed the ref entries of deleted rows; running
            // put_in_hash again would restore them from the request. A missing flag counts as
            // "false", so a normal load records the boxes ticked on the previous page.
            String valPageCallproPage = hv.get("valPageCallproPage") != null ? hv.get("valPageCallproPage").toString() : "false";
            if(valPageCallproPage.equalsIgnoreCase("false")) {
                Logger.debug(CLASS_ID, "\nPushing results into hashmap", null);
                hv = put_in_hash(hv);
            }
            else {
                Logger.debug(CLASS_ID, "\nNO...  From valpagecallpropage", null);
            }
			
            // Reset indicator
            hv.put("valPageCallproPage", "false");

            // Callback handler function to process the result set
            ResultHandler resultsHandler = new ResultHandler() {
                public void handle(ResultSet rs) throws SQLException {
				
                    HashMap h = null;

                    // Set index
                    int reccount = 0;
                    // initnum and finalnum become the 1-based numbers of the first and last rows
                    // shown on this page, while reccount ends as the total row count, rows on
                    // other pages included.
                    int initnum = 0;
                    int finalnum = 0;
                    boolean go_incomment = false;
										
                    while(rs.next()) {
                        reccount++;
                        if(scroller.next()){
                            if(go_incomment == false){
                                initnum = reccount;
                                go_incomment = true;
                            }

                            h = new HashMap();
                            h.put("num", reccount+"");
                            // "checked" when the session data holds a non-null ref entry for this
                            // row number, so ticks made earlier stay visible.
                            h.put("checkflag", gettemp(reccount));
                            h.put("lifecycleid", rs.getString(1));
                            h.put("lifecyclename", rs.getString(2));
                            h.put("lcname_esc", EscapeHelper.rolloverString(rs.getString(2)));
                            
                            //Page the record falls on
                            int pageNum = 1;
                            // Pages hold 10 rows: record 20 gives 20/10 = page 2, record 21 gives
                            // 21/10+1 = page 3.
                            if(reccount%10 == 0)
                                pageNum = reccount/10;
                            else    
                                pageNum = (reccount/10)+1;    
                            h.put("page", pageNum+"");                            
                            //JS escaped version of the search value.
                            h.put("SEARCH_NAME", Dashboardutil.jsSingleQuote(search_name));
                            applyUniqueId(h);
                            // Status
                            java.sql.Timestamp ts_start = rs.getTimestamp(3);
                            java.sql.Timestamp ts_end = rs.getTimestamp(7);
                            java.sql.Timestamp ts_now = rs.getTimestamp(8);
						
                            // Active (instatus set) when there is no end date or the database time
                            // lies strictly between start and end; otherwise outstatus is set, so
                            // exactly one of the two holds a map.
                            if(ts_end == null
                                || (ts_now.after(ts_start) && ts_now.before(ts_end))) {
                                h.put("instatus", new HashMap());
                                h.put("outstatus", null);	
                            }
                            else {
                                h.put("instatus", null);
                                h.put("outstatus", new HashMap());
                            }
							
                            h.put("modifier", rs.getString(4));
                            h.put("type", rs.getString(5));		

                            String qstring = (rs.getString(6) != null ? rs.getString(6) : "");
                            String short_comment = "";
                            // Comments over 36 characters are cut for the list: a 40-character
                            // comment shows its first 36 characters plus "...", 39 in all, while
                            // the full escaped text goes under comment.
                            if(qstring.length() > 36) {
                                short_comment = qstring.substring(0, 36)
                                    + "...";
                            } else {
                                short_comment = qstring;
                            }

                            qstring = EscapeHelper.rolloverString(qstring);
                            h.put("short_comment", short_comment);
                            h.put("comment", qstring);
							
                            // Flag life cycles that have dependent documents
                            h.put("dependentflag", "0");
							
                            // One extra query runs per shown row; the flag is 1 when documents use
                            // this life cycle as their approval process.
                            if (Documentmanager.hasLCDependent(con2, rs.getString(1)) == true) 
                                h.put("dependentflag", "1");

                            //	Trigger alternate row color formatting.
                            triggerRowColor(h);

                            // Add...						
                            resultsVector.addElement(h);
                            finalnum = reccount;                            
                        }
                    }
                    // The three values are added in this order and read back by position: first
                    // shown, last shown, total.
                    cntrlVector.addElement(""+initnum);
                    cntrlVector.addElement(""+finalnum);
                    cntrlVector.addElement(""+reccount);
                }
            };

            // Query SQL, results handled by a callback
            SQLHelper.executeQueryX(con, sqlStr, resultsHandler);

            // Put vector results in hash (Easy to post process that way for the caller)			
            HashMap[] ret =  new HashMap[resultsVector.size()];
            // The rows become an array for the template; an empty result gives an empty array.
            resultsVector.copyInto(ret);
            hv.put("life_cycle_list", ret);
			
            // These three values exist only when the handler reached its end, so a failed query
            // leaves total, initnum and finalnum unset.
            if(cntrlVector.size() == 3){
                hv.put("total", cntrlVector.get(2));
                hv.put("initnum", cntrlVector.get(0));
                hv.put("finalnum", cntrlVector.get(1));
            }                        

            //Apply control variables to hash for Scroll Helper API.
            scroller.apply(hv);
			
        } catch (Exception e) {
            // Query errors reach the user through ERROR, and whatever was already put in hv is
            // still returned.
            qstring = e.getMessage();
            hv.put("ERROR", qstring);
            // Log & continue	
            Logger.error(CLASS_ID, "Exception: " + qstring, null);
        } finally {
            returnConnection(con);
        }

        // Return results
        return hv;
    }

    // Callable from FormProcessor during validation
    HashMap validateFormData() {

        HashMap hv = getSessionData();
		
        // Mask validate call if invoked from page refresh
        if ("produce".equals(getStringParameterValue("submit_flag"))){
			
            //Adding a call to push pager for Scroll Helper API implementation.
            producePageData();
            // A page refresh (submit_flag "produce") deletes nothing; the list is rebuilt and the
            // session map returned.
            return hv;
        }
		
        int count = 0;
        Connection con = null;
        CallableStatement cstmt=null;		
        // Stays true only while every delete succeeds; a refused delete or an exception turns it
        // false and the whole batch is rolled back.
        boolean commitFlag = true;
        String qstring = "";
		
        // Parse stuff out of the UI
        try {
			
            String deleteAry[] = null;
 
            // Records this page's checkboxes first, so ticks here join ref entries kept from
            // earlier pages.
            hv = put_in_hash(hv);
            String total=getStringParameterValue("total");

            // With a posted total, ids come from ref1 to ref<total>, and each one taken is removed
            // so the rebuilt list does not show it ticked; without total, the raw delete parameter
            // values are used.
            if (total!=null && !total.equals("")){

                Vector comIdVec = new Vector();

                for (int i = 1; i <= Integer.parseInt(total); i++) {
					
                    if (hv.get("ref" + i) != null) {
                        comIdVec.add((String)hv.get("ref" + i));
                        hv.remove("ref" + i);
                    }
                }
				
                deleteAry = new String[comIdVec.size()];

                for (int i=0; i < comIdVec.size(); i++) {
                    deleteAry[i] = (String)comIdVec.get(i);			
                }
            }
            else{
                deleteAry = getStringParameterValues("delete");
            }
						
            // With no ids nothing is opened and count stays 0, which later clears both messages.
            if(deleteAry != null) {
                con = getDefaultConnection(CLASS_ID, false);
				
                // On a null connection the not_connected message goes into HV_ERROR and the method
                // returns without rebuilding the list.
                if (con == null) {
                    hv.put(HV_ERROR, MessageFormat.format(getResource().getString(ERR_MSG_NOTCONNECTED), qstring));
                    return hv;
                }

                // One callable statement serves the whole batch; deleteLifeCycle rebinds all its
                // parameters for each id.
                cstmt = con.prepareCall( Dashboardedit.prepareSQLQuery(Lifecycleedit.si_relationships, Lifecycleedit.PROCESS_LIFECYCLES));
                for(int i=0; i<deleteAry.length; i++) {
                    // &= does not short-circuit, so every id is still tried after a failure; count
                    // counts attempts, not successes.
                    commitFlag &= deleteLifeCycle(con, deleteAry[i], cstmt);
                    count++;
                }
            }
        }catch (Exception e) {
            // An exception, such as a non-numeric total, marks the batch failed so the finally
            // block rolls back.
            qstring = e.getMessage();
            commitFlag = false;
            // Log & continue	
            Logger.error(CLASS_ID, "Exception: " + qstring, null);
        } finally {
            // For subsequent queries & updates	
            try {
                if (con != null) {
                    if ( commitFlag == true ) {
                        Logger.debug("Documentmanager????? ", "commited", null);
                        con.commit();
                    }
                    else {
                        Logger.debug("Documentmanager????? ", "rolled back", null);
                        con.rollback();
                    }
                }
            } catch(SQLException sqle2) {
                Logger.debug("Documentmanagersql exception: ", sqle2.toString(), null);
            }
                
                
            //Close the Db objects
            SQLHelper.closeStatement(cstmt);
            returnConnection(con);
        }

		
        //Adding a call to push pager for Scroll Helper API implementation.
        hv.put("valPageCallproPage", "true");
        // The list is rebuilt after the commit or rollback so it shows the rows that remain; the
        // messages below go into this new map.
        HashMap hv2 = producePageData();

        // Prompt on success
        if(commitFlag) {
            String success = getResource().getString("ERROR_DELETE");
            Logger.debug(CLASS_ID, "validateFormData..." + success, null);
            hv2.put("SUCC_MSG", success);
			
            // If there is no delete record.
            if (count == 0){
                // With nothing selected commitFlag is still true, so both messages are cleared
                // instead of showing success.
                hv2.put("ERROR", "");
                hv2.put("SUCC_MSG", "");
            }
        } else {
            // A refused delete or an exception rolled the whole batch back.
            hv2.put("ERROR", getResource().getString("not_deleted"));
        }
        
        return hv2;
    }

    /**
     * Looks up the tick state of row i in the session data; the result handler calls it once per
     * shown row.
     */
    String gettemp(int i) {
        HashMap hv = getSessionData();
        return getflag(hv, i);
    }

    //Capture state to enable delete.
    HashMap put_in_hash(HashMap hv) {
        // initnum and finalnum are the posted first and last row numbers of the page just shown;
        // for 11 and 20 with only delete13 ticked, ref13 gets that box's value and ref11 to ref20
        // otherwise become null, clearing earlier ticks on that page. Without initnum, as on a
        // first visit, hv is returned unchanged.
        String str[] = null;
        str = getStringParameterValues("initnum");
        if(str == null) return hv;
        int init = Integer.parseInt(str[0]);
        String str0[] = getStringParameterValues("finalnum");
        int fin = Integer.parseInt(str0[0]);

        for(int i = init; i <= fin; i++){
			
            str = getStringParameterValues("delete" + i);
            if(str != null){
                hv.put("ref" + i, str[0]);
            }else{
                hv.put("ref" + i, null);
            }
        }
        return hv;
    }

    /**
     * A ref entry stored as null counts as unticked, the same as a missing one.
     */
    String getflag(HashMap hash, int a1) {
        String h = new Integer(a1).toString();
        if(hash.get("ref" + h) != null) {
            return "checked";
        } else {
            return "";
        }
    }

    /**
     * Runs the shared statement in DELETE mode for one id and returns true only when out parameter
     * 16 is 0; a non-zero status logs the text from parameter 17, and any exception, such as a
     * non-numeric id, gives false. The enterprise name is looked up again for every id.
     */
    private boolean deleteLifeCycle(Connection con, String lifeCycleId, CallableStatement cstmt) {
        int result = 0;
				
        boolean status = true;

        Logger.debug(CLASS_ID, " deleteLifeCycle: " + lifeCycleId, null);

        String enterpriseId = getSession().getValue("enterpriseid").toString();
        String userId = getSession().getValue("userid").toString();

        String enterpriseName = Lifecycleedit.getEnterpriseName(con, enterpriseId);

        try {
            cstmt.setString( 1, enterpriseName );
            cstmt.setLong (2, new Long(lifeCycleId).longValue() );
            cstmt.setString(3, "");
            cstmt.setString(4, "");
            cstmt.setString(5, "");
            cstmt.setString(6, "DELETE");
            cstmt.setString(7, "");
            cstmt.setString(8, "");		
            cstmt.setString(8, "");
            cstmt.setInt(9, Integer.parseInt( userId ) );
            cstmt.setInt(10, Integer.parseInt( userId ) );
            cstmt.setString(11, "");
            cstmt.setString(12, "");

            cstmt.setString(13, "");
            cstmt.setString(14, "");

            // No XML input
            cstmt.setString(15, "");
			
            // Parameters 16 returned here
            cstmt.registerOutParameter(16, Types.INTEGER);

            // Parameter 17 -> Status Text (Out)	
            cstmt.registerOutParameter(17, Types.VARCHAR);
            cstmt.execute();

            // Check results if any
            result = cstmt.getInt(16); 	
			
            if ( result == 0 ) {
                status = true;
            } else {
                status = false;
                Logger.debug(CLASS_ID, "error: " + cstmt.getString(17), null);
            }

        } catch( Exception e ) {
            status = false;
            Logger.error(CLASS_ID, "Exception: " + e, e);
        }

        Logger.debug(CLASS_ID, " deleteLifeCycle return: " + status, null);
        return status;
    }

    /**
     * Counts documents whose approval_process_id equals the life cycle id; the (+) outer join with
     * nvl keeps the life cycle row with count 0 when none exist. Returns true when any row has a
     * count above 0, and false otherwise or when the query throws, which is only logged.
     */
    public static boolean hasLCDependent(Connection con, String lifeCycleId) {

        boolean status = false;

        try {
            String strSQLQuery = "select nvl(num,0), LIFECYCLE_NAME " +
                " from SI_DMS_LIFECYCLES a, " +
                " (select count(*) num ,approval_process_id " +
                "from ms_dms_documents b group by b.approval_process_id) b " +
                " where b.approval_process_id(+) = a.LIFECYCLE_ID " +
                " and a.lifecycle_id = " + lifeCycleId + 
                " group by LIFECYCLE_NAME, num";

            Logger.debug(CLASS_ID, "find lifecycle dependent query: " + strSQLQuery, null);

            // A final StringBuffer lets the handler report back, since it cannot assign a local;
            // any appended text means a dependent was found.
            final StringBuffer resultSB = new StringBuffer();

            // Callback handler marking dependent documents
            ResultHandler r = new ResultHandler() {
                public void handle(ResultSet rs) throws SQLException {	
				
                    while(rs.next()) {
                        if( rs.getInt(1) > 0) {
                            resultSB.append("true");
                        }
                    }
                }
            };
			
            //Query the SQL
            SQLHelper.executeQuery(con, strSQLQuery, r);

            if( resultSB.length() > 0) 
                status = true;

        } catch(Exception e) {
            Logger.error(CLASS_ID, "Exception: " + e, e);
        }
        return status;
    }
	
    /**
     * Identifies the template to be used for this page.
     **/
    String getTemplateName() {
        return "life_cycle_manage.htmp";
    }

    String getSubmitPage() {

        // Math.random gives each submit URL a different query value.
        return "Documentmanager?random=" + Math.random();
    }

    String getCancelPage() {

        return "Managedocuments?random=" + Math.random();
    }

    /**
     * isTransactional returns true; validateFormData still commits or rolls back itself.
     */
    protected Object[] getAllowences() { return ALLOWED_RESPS; }
    protected boolean isTransactional() { return true; }
}
