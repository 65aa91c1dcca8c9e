/*
 * Deletes the reports whose ids are held in a map it shares with the caller, calling
 * si_report_sv.delete_report once per entry and committing or rolling back each on its own. serve
 * takes the user id from the session, a connection from the Dispatcher's controller pool, and the
 * number of slots from the "number" request parameter. For each index i it reads "ref"+i from the
 * map, then removes it after the call. Afterwards the caller can read getCountDeleted and
 * getSuccess, and ERROR_CODE and ERR_MSG from the same map.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.interfaces.ConnectionPool;
import com.fendatix.systemi.server.common.Controller;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Reportsdelete
{
    private final static String CLASS_ID = "Reportsdelete";

    /**
     * The caller's map is changed in place: ref entries are removed and error fields are added.
     */
    HashMap result = null;
    private Reports rptObj = null;
    /**
     * Not reset inside serve, so repeated calls on one instance add to the same count.
     */
    private int countDeleted = 0;
    private boolean success = false;

    /**
     *  Represents a Reports delete operation
     */

    public Reportsdelete(Reports rptO, HashMap result1) {
        rptObj = rptO;
        result = result1;
    }


    /**
     *  Method for generating debug text
     *
     *@param  text  Text to be displayed
     */
    public void debugOut(String text) {
        Logger.debug(CLASS_ID, text, null);
    }

    public int getCountDeleted() {
        return countDeleted;
    }

    public boolean getSuccess() {
        return success;
    }

    /**
     *  Method that produces content
     *
     *@param  req             servlet request
     *@param  resp            servlet response
     *@param  serv            dispatcher servlet
     *@exception  ServletException  if a servlet-specific error occurs
     */
    public void serve(HttpServletRequest req, HttpServletResponse resp, HttpServlet serv)
            throws ServletException, SQLException, Exception {

            java.sql.Connection con = null;
            java.sql.CallableStatement csmt = null;

            boolean error_flag = false;
            int error_code = 0;
            String err_msg = "";
            ConnectionPool pool=null;
        try {

            // The session must hold userid as an Integer, or this throws before any connection is
            // taken.
            int userId = ((Integer) req.getSession().getValue("userid")).intValue();

            // serv must be the Dispatcher, or the cast throws ClassCastException.
            Controller controller = ((Dispatcher) serv).getController();

            pool = controller.getPrivateConnectionPool(); // closed in finally
            Properties props = controller.getPrivateProperties();
            String url = props.getProperty("DBURL");
            String user = props.getProperty("DBUSER");
            String passwd = props.getProperty("DBPASSWD");

            con = pool.getConnection(CLASS_ID, url, user, passwd);

            csmt = con.prepareCall("call si_report_sv.delete_report (?,?,?,?)");

            debugOut("   QUERY... " + "call si_report_sv.delete_report (?,?,?,?)");

            // The user id and the output slots are set once and reused for every call; only the
            // report id changes per loop.
            csmt.setInt(2,userId);
            csmt.registerOutParameter(3,java.sql.Types.INTEGER);
            csmt.registerOutParameter(4,java.sql.Types.VARCHAR);


            // Only the first "number" value is used. A non-numeric value throws
            // NumberFormatException, which the generic handler logs and rethrows.
            String [] count = UnicodeHelper.getStringParameterValues(req,"number");

            int cnt = 0;
            // A missing, zero or negative count makes no calls, so success ends true with a count
            // of 0.
            if (count !=null && (cnt = Integer.parseInt(count[0])) > 0) {

                for(int i = 0; i < cnt; i++ ) {

                   // Missing slots are skipped: with number=3 and only ref0 and ref2 present, two
                   // reports are processed.
                   if ((result.get("ref" + i )) != null)  {

                        csmt.setInt(1, Integer.parseInt((String)result.get("ref"+i)));
                        csmt.execute();

                        int ret_code     = csmt.getInt(3);
                        String ret_msg   = csmt.getString(4);

                        // Each report is committed or rolled back alone, so deletions done before
                        // a failure stay. Codes are summed and messages joined with no separator:
                        // codes 5 and 7 give ERROR_CODE 12.
                        if (ret_code != 0) {
                           error_flag = true;
                           error_code += ret_code;
                           err_msg += ret_msg;
                           con.rollback();
                        } else {
                           // COMMIT...
                           con.commit();
                           countDeleted ++;
                        }

                        // The entry is removed whether the delete succeeded or failed.
                        result.remove("ref" + i);

                    }//if
                }//for
            }//if
        } catch (SQLException e) {
            Logger.error(CLASS_ID, "filtersdelete-producePageData- SQLException... ", e);
            throw e;
        } catch (Exception e) {
            Logger.error(CLASS_ID, "Reportdelete-producePageData- Exception... ", e);
            throw e;
        } finally {
            if (pool != null)
                pool.returnConnection(con);

            try {
                if (csmt != null)
                    csmt.close();
            } catch (SQLException e) {
                Logger.error(CLASS_ID, "Reportdelete-producePageData- SQLException... ", e);
                throw e;
            } finally {
                // success reflects only the procedure return codes. A thrown exception without a
                // failed return code still leaves it true, so callers must also handle the
                // rethrown exception.
                if (error_flag)
                    success = false;
                else
                    success = true;

                debugOut("error_flag... " + error_flag);

                // Always written, so a run with no failures leaves ERROR_CODE "0" and an empty
                // ERR_MSG.
                result.put("ERROR_CODE", String.valueOf(error_code) );
                result.put("ERR_MSG", err_msg );
            }
        }

    }//serve
}
