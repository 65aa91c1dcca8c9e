/*
 * Lists the current user's reports as a paged table, optionally filtered by name, and on submit
 * copies the selected report under a new name through si_report_sv.copy_report. producePageData
 * rebuilds the session map, runs the user-scoped query, keeps the rows the scroller accepts and
 * stores them as REPORTS_LIST. validateFormData reads that same session list to re-mark the chosen
 * row, so it depends on a prior producePageData in the session. It returns null after a committed
 * copy, or the session map with ERROR_MSG after a rollback or a validation failure.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Reportscopy extends BaseFormProcessor
{
    private static final String ERROR_MSG      = "ERROR_MSG";
    private static final String CLASS_ID       = "Reportscopy";
    /**
     * One scroller lives for the life of this instance; setPage is called at the start of each
     * producePageData, before any row is checked against it.
     */
    private ScrollHelper scroller = null;

    public Reportscopy()
    {
        this.setUseWrapper(true);
        scroller = new ScrollHelper(10, 5);
    } //Constructor

    protected Object[] getAllowences() {
        return Reports.ALLOWED_RESPS;
    }

    HashMap producePageData()
    {
        java.sql.Connection con = null;
        java.sql.PreparedStatement  stmt = null;
        java.sql.ResultSet  rs=null;

		// The session map is cleared so errors and the list from a previous request do not carry
		// over. The later validateFormData call relies on the list stored back into this same map.
		HashMap hmData = getSessionData();
		hmData.clear();
        scroller.setPage(req);
        hmData.put("DSH_RPT","_on");

        String sName = getStringParameterValue("REPORT_NAME_N","", 0);
		String sSearchName = getStringParameterValue("SEARCH","", 0);
		String sSrchName = "";

        // the search text is bound as a statement parameter
        if (sSearchName.length() > 0)
		  sSrchName = " and upper(report_name) like upper(?)";

        // The raw term is encoded for the paging links so characters such as & or spaces do not
        // break the query string.
        String sLinkSrchName = HttpUtils.urlEncode(sSearchName);
        Logger.debug(CLASS_ID, "searchLink :" + sLinkSrchName, null);

        hmData.put("REPORT_NAME_N",sName);
        hmData.put("SEARCH",sSearchName);
        String sSearchLink = "&SEARCH=" + sLinkSrchName;

        try
        {
            con = super.getDefaultConnection(CLASS_ID, false); // closed in finally
        }
        catch(SQLException ex)
        {
            Logger.error(CLASS_ID, ex.getMessage(), null);
            hmData.put(ERROR_MSG, ex.getMessage());
            return hmData;
        } //try

        int iUid= ((Integer)getSession().getValue("userid")).intValue();
        
        // Only reports joined to this user in si_user_reports are listed. The search text is bound
        // as a LIKE pattern exactly as typed with no wildcards added, so "sales" matches only a
        // name equal to SALES ignoring case, and "%sales%" is needed for a partial match.
        String sQuery = "select sr.report_id, report_name, report_description from si_reports sr, si_user_reports ur where sr.report_id = ur.report_id and ur.user_id = " + iUid + sSrchName;

 	    Logger.debug(CLASS_ID, "Copy reports query :" + sQuery, null);
	   	ArrayList listRep = new ArrayList();

        try
        {
            stmt  = con.prepareStatement(sQuery);
            if (sSearchName.length() > 0)
                stmt.setString(1, sSearchName);
            rs =   stmt.executeQuery();

            while(rs.next())
            {
                // Rows the scroller rejects are skipped before any map is built, so REPORTS_LIST
                // holds only the rows it accepts.
                if(!scroller.next()) continue;
                HashMap hmCopyRep = new HashMap();

                hmCopyRep.put("REPORT_ID",rs.getString("REPORT_ID"));
                hmCopyRep.put("REPORT_NAME",rs.getString("REPORT_NAME"));

                String sDesc = "";
                String sDispDesc = "";

                // The column is read once only so wasNull can tell whether it is SQL NULL; a null
                // description stays "".
                rs.getString("report_description");
                if(!(rs.wasNull()))
                    sDesc = rs.getString("report_description").trim();

                // A 40-character description is shown as its first 36 characters plus "...", 39 in
                // all. One of exactly 36 stays whole. The full text still goes to "description".
                if(sDesc.length()  >  36) {
                    sDispDesc = sDesc.substring(0,  36) + "...";
                } else { 
                    sDispDesc = sDesc ;
                }
                String rolloverStr = EscapeHelper.rolloverString(sDesc);
                
                hmCopyRep.put("REPORT_DESCRIPTION", sDispDesc);
                hmCopyRep.put("description", rolloverStr);


                triggerRowColor (hmCopyRep );
                listRep.add(hmCopyRep);
            }
        }
        catch (SQLException ex)
        {
            Logger.error(CLASS_ID, "SQL Exception while getting reports", ex ); 
		    // On a query failure the rows already collected are still stored, and the page shows a
		    // generic error.
		    hmData.put(ERROR_MSG, getResourceMsg("ERROR"));
        }
        finally
        {
            SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
            returnConnection( con );
        }

        // The search link is passed so paging keeps the current filter.
        scroller.apply(hmData, sSearchLink);
        hmData.put("REPORTS_LIST", listRep);

        return hmData;
    } //producePageData

    HashMap validateFormData()
    {
        HashMap hmSubmitData    = getSessionData();

        String 	sUserId     = null;
        String  sRepName    = null;

        java.sql.Connection con                 = null;
        java.sql.CallableStatement csmt         = null;

        int     ierr_code               = 0;
        String  serr_msg                = null;
        boolean bCmpl                   = false;

        sUserId = getSession().getValue("userid").toString();
        sRepName = getStringParameterValue("REPORT_NAME_N","", 0);
        // With no selection the id defaults to -1, which the branch below reports as
        // NO_REPORT_SELECTED.
        int nRepId = getIntParameterValue("COPY_REPORT_ID",-1, 0);

        hmSubmitData.put("REPORT_NAME_N",sRepName);

        // Marks the chosen row in the stored list so a redisplayed form keeps the selection after
        // a validation error.
        if(nRepId >0) {
            ArrayList  copyRepList = (ArrayList)hmSubmitData.get("REPORTS_LIST");
	        if (copyRepList != null)
            {
                for(Iterator rep = copyRepList.iterator(); rep.hasNext(); )
                {
                    HashMap list = (HashMap)rep.next();
                    String val = (String) list.get("REPORT_ID");

                    // REPORT_ID was stored with getString, so the int is compared as text: 42
                    // matches "42".
                    if (String.valueOf(nRepId).equals(val)) {
                        Logger.debug(CLASS_ID, "Selected report id:"+val, null);
                        list.put("checked","checked");
                    }
                }
            }
        }
        // The name is checked before the selection, so with both missing only the name error
        // appears. An id of 0 passes both checks and reaches the procedure.
        if(sRepName.length()  ==  0)
        {
            // All is not filled. return message
            hmSubmitData.put(ERROR_MSG, getResourceMsg("EMPTY_REPORT_NAME"));
            hmSubmitData.put("REPORT_NAME_ERR", "*");
            return hmSubmitData;
        } else if (nRepId < 0) {

            hmSubmitData.put(ERROR_MSG, getResourceMsg("NO_REPORT_SELECTED"));
            return hmSubmitData;

        } else {
            try
            {
                con = this.getDefaultConnection(CLASS_ID, false);
                // Slots 4 to 6 are sent as inputs and then registered as outputs. After execution
                // they are read back as error level, error code and error message.
                csmt = con.prepareCall("call si_report_sv.copy_report(?,?,?,?,?,?)");
                csmt.setInt(1,   nRepId);
                csmt.setString(2,sRepName);
                csmt.setInt(3,   Integer.parseInt(sUserId));
                csmt.setInt(4,   0);                //metric id
                csmt.setInt(5,   0);                      //tab id
                csmt.setString(6,   "");                  //metric_name
                csmt.registerOutParameter(4,java.sql.Types.INTEGER);
                csmt.registerOutParameter(5,java.sql.Types.INTEGER);
                csmt.registerOutParameter(6,java.sql.Types.VARCHAR);

                csmt.execute();

                int ierr_level  = csmt.getInt(4);
                ierr_code       = csmt.getInt(5);
                serr_msg        = csmt.getString(6);
                // Only a zero error code counts as success; the level read from slot 4 is not
                // used.
                if (ierr_code == 0)
                    bCmpl = true;
            }
            catch (SQLException ex)
            {
                // ROLLBACK...
                bCmpl = false;
    		    serr_msg = getResourceMsg("ERROR");
                Logger.error(CLASS_ID, "-validateFormData- SQLException... ", ex );
            }
            catch (Exception ex)
            {
                bCmpl = false;
    		    serr_msg = getResourceMsg("ERROR");
                Logger.error(CLASS_ID, "-validateFormData- Exception... ", ex );
            }
            finally
            {
                try
                {
            	    // Commit or rollback happens in finally, so it follows both a normal run and a
            	    // caught exception. Setting the map to null after the commit is the success
            	    // result this method returns. If no connection was obtained, bCmpl is false
            	    // and the rollback is skipped.
            	    if (bCmpl)// COMMIT or ROLLBACK...
            	    {
                        con.commit();
	                    hmSubmitData=null;
            	    }
                    else
                    {
                        if (con != null)
                            con.rollback();
                       	hmSubmitData.put(ERROR_MSG, serr_msg);
                    }
                }
                catch(SQLException sqlex)
                {
                    // If commit throws, the map has not yet been nulled, so the error can still be
                    // stored in it.
                    Logger.error(CLASS_ID, "-validateFormData- commit/rollback failed... ", sqlex );
                    hmSubmitData.put(ERROR_MSG, getResourceMsg("ERROR"));
                }
                finally
                {
			        // The statement is closed and the connection returned even when commit or
			        // rollback fails.
			        SQLHelper.closeStatement(csmt);
                    returnConnection(con);
                }
            }
		    return hmSubmitData;
        }//else
    }//validateFormData()

    String getTemplateName()
    {
        return "myreports_copy_reports_template.htmp";
    } //getTemplateName()

    String getSubmitPage()
    {
        // Both submit and cancel lead back to the Reports page.
        return "Reports";
    }//getSubmitPage()

    String getCancelPage()
    {
        return "Reports";
    }//getCancelPage()



} //Servant
