/*
 * Saves the filter rows posted from a presentation-filter form by calling the stored procedure
 * named in CREATE_RELATIONSHIP once for each row it selects. serve takes a pooled connection,
 * keeps it in the connection field, and walks first the newly added rows and then the existing
 * ones, asking InsertRelation to bind and run the call. prepareCallableStatement maps request
 * parameters onto the names in si_relationships and the types in si_relationship_types. After a
 * successful add or update, postCreation passes the values the call returned to
 * Processfilterparams on the same connection, and only then is the row committed. A failure rolls
 * back, stops the walk and leaves its text in message, which getresult returns.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.interfaces.ConnectionPool;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundDate;

import java.io.PrintWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Instances keep the connection and the values returned by the last successful call in fields,
 * which the helper methods read during one serve run.
 */
public class Writefilters extends AbstractPageServant {

    private static final String CLASS_ID = "Writefilters";

    public void serve(HttpServletRequest request, HttpServletResponse response, HttpServlet servlet) throws java.io.IOException, javax.servlet.ServletException {
        Connection con = null;
        ConnectionPool connectionPool = null;

        try {
           
            Dispatcher disp = (Dispatcher) servlet;
            Controller controller = disp.getController();

            connectionPool = controller.getPrivateConnectionPool();
            Properties prop = controller.getPrivateProperties();

            // The connection is stored in a field because InsertRelation and
            // prepareCallableStatement use this.connection instead of taking it as a parameter.
            con = connectionPool.getConnection("Createaction",
                prop.getProperty("DBURL"),
                prop.getProperty("DBUSER"),
                prop.getProperty("DBPASSWD")
                );
            this.connection = con;

            PrintWriter out = response.getWriter();

            
            int appflag = 0;
            String[] strRows = null;
            String[] delrows = null;
            // The first value of numbera and numberr is the count of added and existing rows; rows
            // are numbered from 1 up to that count.
            strRows = UnicodeHelper.getStringParameterValues(request, "numbera");
            delrows = UnicodeHelper.getStringParameterValues(request, "numberr");
            boolean insert = true;
            String checkboxflag = null;
            int flag = 0;
            for (int rownum = 1; rownum <= Integer.parseInt(strRows[0]); ++rownum) 

            {
                // Row n counts as checked when the request carries checknamea plus n, for example
                // checknamea3; unchecked added rows are skipped entirely.
                String[] checkboxid = 
                    UnicodeHelper.getStringParameterValues(request, "checknamea" + new Integer(rownum).toString());
                // The flag sets the ADD mode and the "a" suffix on the first pass only; they stay
                // the same for the rest of the loop.
                if (flag == 0) {
                    appflag = 0;
                    checkboxflag = "a";
                    flag = 1;
                }

                if (checkboxid != null) {
                    // Order per row: run the procedure, then store the filter parameters, then
                    // commit, so both steps for a row are committed together.
                    if (InsertRelation(request, out, rownum, appflag, checkboxflag) != false) {
                        if (postCreation(connection, request) == false) {
                            // Commits happen per row, so rows committed before a failure are not
                            // undone by this rollback; the loop stops at the first failing row.
                            this.connection.rollback();
                            insert = false;
                            break;
                        } else {
                            this.connection.commit();
                        }
                    } else {
                        this.connection.rollback();
                        insert = false;
                        break;
                    }
                }


            }

            flag = 0;
            // Existing rows are processed only when every checked added row succeeded.
            if (insert != false) {


                for (int delrow = 1; delrow <= Integer.parseInt(delrows[0]); ++delrow) 

                {
                    String[] checkboxid = 
                        UnicodeHelper.getStringParameterValues(request, "checknamer" + new Integer(delrow).toString());
                    if (flag == 0) {
                        appflag = 0;
                        checkboxflag = "r";
                        flag = 1;
                    }
                    // Each existing row is sent: a checked one is deleted (mode 1) with no
                    // parameter step, an unchecked one is updated (mode 2) and then its filter
                    // parameters are stored.
                    if (checkboxid != null) {
                        /* This is for delete */

                        if (InsertRelation(request, out, delrow, 1, checkboxflag) == false) {
                            this.connection.rollback();
                            insert = false;
                            break;
                        } else {
                            this.connection.commit();
                        }

                    } else {

                        if (InsertRelation(request, out, delrow, 2, checkboxflag) != false) {
                            if (postCreation(connection, request) == false) {
                                this.connection.rollback();
                                insert = false;
                                break;
                            }
                            this.connection.commit();
                        } else {
                            this.connection.rollback();
                            insert = false;
                            break;
                        }

                    }


                }


            }

        }

        catch (SQLException e) {
            // Only SQLException is caught here, such as one from commit or rollback; its text goes
            // into message instead of being thrown.
            this.message = "" + e;

        } finally {
            // The connection goes back to the pool on every path; the null check covers a failure
            // before the pool was obtained.
            if (connectionPool != null) {
                connectionPool.returnConnection(con);
            }
        }
    }

    /**
     * Builds JDBC call text with one placeholder per name; for names {"a","b"} and "p" it returns
     * "call p (?,?)", and with the fourteen names of si_relationships it yields fourteen
     * placeholders.
     */
    private String prepareSQLQuery(String[] params, String sql) {
        sql = "call " + sql + " (";
        for (int i = 0; i < params.length; i++) {
            sql = sql + "?"; // Add the placeholder
            if (i < (params.length - 1)) {
                sql = sql + ",";
            }
        }
        sql = sql + ")";
        return (sql);
    }


    /**
     * Returns the last stored error text, or null when no step stored one; postCreation may also
     * overwrite it with the filter-parameter result.
     */
    public String getresult()

    {
        return this.message;
    }


    /**
     * Prepares, runs and reads one procedure call for a single row; fl picks the mode and dest
     * picks the "a" or "r" request-name suffix. Returns true only when the procedure reports error
     * code 0.
     */
    private boolean InsertRelation(final HttpServletRequest request, final PrintWriter out, int rownum, int fl, String dest) {
        CallableStatement stmt = null;
        boolean success = false;
        int error_code = -1;

        stmt = 
         prepareCallableStatement(si_relationships, si_relationship_types, prepareSQLQuery(si_relationships, CREATE_RELATIONSHIP), request, out, rownum, fl, dest);
        // A null statement means preparing failed and message already holds the reason.
        if (stmt == null) {
            return false;
        }


        try {
            stmt.execute();
            // findPos gives 13 for x_error_code, its 1-based position in si_relationships.
            error_code = 
                    stmt.getInt(findPos(si_relationships, "x_error_code"));

            if (error_code == 0) {

                success = true;


                // These returned values are kept in fields because postCreation reads them right
                // after this call succeeds.
                this.metric_id = 
                        stmt.getString(findPos(si_relationships, "x_metric_id"));
                this.filter_id = 
                        stmt.getString(findPos(si_relationships, "x_filter_id"));
                this.filter_expression = 
                        stmt.getString(findPos(si_relationships, "x_expression"));
                this.created_by = 
                        stmt.getString(findPos(si_relationships, "x_created_by"));
                this.updated_by = 
                        stmt.getString(findPos(si_relationships, "x_updated_by"));

            } else {
                // A nonzero code is a failure reported by the procedure itself; its message comes
                // from the x_error_message parameter.
                success = false;
                this.message = 
                        stmt.getString(findPos(si_relationships, "x_error_message"));
                Logger.debug(CLASS_ID + "", 
                             "Error:" + message, null);
            }
        } catch (SQLException e) {
            this.message = "" + e;
            return false;

        } catch (Exception e) {
            this.message = "" + e;
            return false;
        } finally {        
        	// The statement is closed on every path once prepared; the needed values have already
        	// been copied out.
        	SQLHelper.closeStatement(stmt);
        }
        return success;
    }

    /**
     * Returns the 1-based JDBC position of a name; for example "x_filter_id" at index 4 gives 5.
     */
    private int findPos(String[] paramsnames, String param) {
        int paramnumber = 0;
        for (int i = 0; i < paramsnames.length; i++) {
            if (paramsnames[i].equals(param)) {
                paramnumber = i;
                break;
            }
        }
        return paramnumber + 1;
    }

    /**
     * Prepares the call and binds every parameter in si_relationships order at position k+1,
     * taking values from the request, from the row-specific fields, or from the mode chosen by fl.
     * Returns null after storing the error text if anything throws.
     */
    private CallableStatement prepareCallableStatement(final String[] params, 
                                                       final int[][] paramtypes, 
                                                       final String callablesql, 
                                                       final HttpServletRequest request, 
                                                       final PrintWriter out, final int rownum, int fl, String dest) {
        // These local constants have the same values as the class fields and match the second
        // column of si_relationship_types.
        final int IN = 0;
        final int OUT = 1;
        final int INOUT = 2;
        java.sql.CallableStatement stmt = null;
        String[] param = null;
        // Only element 0 of these arrays is used, because binding always reads param[0].
        String[] sql_mode = new String[2];
        String[] filter_name = new String[2];


        try {


            stmt = this.connection.prepareCall(callablesql);


            for (int k = 0; k < params.length; k++) 
            {
                param = 
                        UnicodeHelper.getStringParameterValues(request, params[k]);



                    // fl 0 means ADD, 1 DELETE, and any other value UPDATE; serve passes 0, 1 or
                    // 2.
                    if (fl == 0) 
                    {
                        sql_mode[0] = "ADD";
                    } else if (fl == 1) 
                    {
                        sql_mode[0] = "DELETE";
                    } else 
                    {
                        sql_mode[0] = "UPDATE";
                    }

                    // Row values come from names built as prefix plus dest plus row number; for
                    // dest "a" and row 3 they are ida3, namea3 and expa3.
                    String id = 
                        UnicodeHelper.getStringParameterValue(request, "id" + dest + rownum);
                    String name = 
                        UnicodeHelper.getStringParameterValue(request, "name" + dest + rownum);
                    String exp = 
                        UnicodeHelper.getStringParameterValue(request, "exp" + dest + rownum);
                    Logger.debug(CLASS_ID + "", "id: " + id + ", name: " + name + ", exp: " + exp, null);

                    if (params[k].equals("x_mode")) {

                        param = sql_mode;
                    }
                    // filter_name is shared by three names, which is sound because each override
                    // writes element 0 and binding reads it in the same iteration.
                    if (params[k].equals("x_filter_name")) {
                        filter_name[0] = name;
                        param = filter_name;
                    }
                    if (params[k].equals("x_expression")) {
                        filter_name[0] = exp;
                        param = filter_name;
                    }

                    if (params[k].equals("x_filter_id")) {
                        filter_name[0] = id;
                        param = filter_name;
                    }

                    if (param != null) {
                        Logger.debug(CLASS_ID + "", "Param is=" + params[k] + " and the value is=" + param[0], null);
                    }

                    // The first column of the type table selects how the value is bound; names not
                    // listed in it keep the value read from the request under the same name.
                    switch (paramtypes[k][0]) {
                    case java.sql.Types.INTEGER:
                        if (param != null) {
                            int i = 0;
                            try {
                                // A non-numeric or empty value binds 0, so a new row with an empty
                                // id is sent with filter id 0.
                                i = Integer.parseInt(param[0]);

                            } catch (NumberFormatException e) {
                                i = 0;
                            }

                            stmt.setInt((k + 1), i);
                        } else {
                            stmt.setInt((k + 1), 0);
                        }
                        switch (paramtypes[k][1]) {
                        case IN:
                            break;
                        case OUT:
                            // OUT and INOUT both register an output of the same JDBC type; the
                            // input value has already been set either way.
                            stmt.registerOutParameter((k + 1), paramtypes[k][0]);
                            break;
                        case INOUT:
                            stmt.registerOutParameter((k + 1), 
                                                      paramtypes[k][0]);
                            break;
                        default:

                        }

                        // param is cleared so the next name starts from its own request lookup.
                        param = null;

                        break;
                    case java.sql.Types.VARCHAR:
                        if (param != null) {
                            stmt.setString((k + 1), param[0]);
                        } else {
                            // A missing request value is sent as SQL NULL.
                            stmt.setString((k + 1), null);
                        }
                        switch (paramtypes[k][1]) {
                        case IN:
                            break;
                        case OUT:
                            stmt.registerOutParameter((k + 1), paramtypes[k][0]);
                            break;
                        case INOUT:
                            stmt.registerOutParameter((k + 1), 
                                                      paramtypes[k][0]);
                            break;
                        default:

                        }

                        param = null;

                        break;
                    case java.sql.Types.DATE:

                        String tmonth, tdate, tyear, thours, tampm, tminutes, 
                            thours1;
                        // the date is set only if the request carries it
                        if (UnicodeHelper.getStringParameterValues(request, params[k]) != 
                            null) {
                            // x_start_date0 reads the start-date fields, any other date name reads
                            // the end-date fields; suffixes 0 to 4 are month, day, year, hour and
                            // minute, and "ampm" holds AM or PM.
                            if (params[k].equals("x_start_date0")) {
                                String su = "x_start_date";
                                tmonth = 
                                        UnicodeHelper.getStringParameterValue(request, su + (new Integer(0)).toString());
                                tdate = 
                                        UnicodeHelper.getStringParameterValue(request, su + (new Integer(1)).toString());
                                tyear = 
                                        UnicodeHelper.getStringParameterValue(request, su + (new Integer(2)).toString());
                                thours = 
                                        UnicodeHelper.getStringParameterValue(request, su + (new Integer(3)).toString());
                                int hours = Integer.parseInt(thours);

                                tampm = 
                                        UnicodeHelper.getStringParameterValue(request, su + ("ampm"));
                                // Need to figure out if it is AM or PM and then convert it to
                                // 24 hour format.

                                if (tampm.equals("AM")) {
                                    // Converts the 12-hour clock: 12 AM becomes 0, 3 PM becomes
                                    // 15, and 12 PM stays 12.
                                    if (hours == 12)
                                        hours = 0;
                                } else {
                                    if ((hours >= 0) && (hours <= 11)) {
                                        hours = hours + 12;
                                    }
                                }

                                thours1 = (new Integer(hours)).toString();
                                tminutes = 
                                        UnicodeHelper.getStringParameterValue(request, su + (new Integer(4)).toString());
                            } else {

                                String su = "x_end_date";
                                tmonth = 
                                        UnicodeHelper.getStringParameterValue(request, su + (new Integer(0)).toString());
                                tdate = 
                                        UnicodeHelper.getStringParameterValue(request, su + (new Integer(1)).toString());
                                tyear = 
                                        UnicodeHelper.getStringParameterValue(request, su + (new Integer(2)).toString());
                                thours = 
                                        UnicodeHelper.getStringParameterValue(request, su + (new Integer(3)).toString());
                                int hours = Integer.parseInt(thours);

                                tampm = 
                                        UnicodeHelper.getStringParameterValue(request, su + ("ampm"));
                                // Need to figure out if it is AM or PM and then convert it to
                                // 24 hour format.

                                if (tampm.equals("AM")) {
                                    if (hours == 12)
                                        hours = 0;
                                } else {
                                    if ((hours >= 0) && (hours <= 11)) {
                                        hours = hours + 12;
                                    }
                                }

                                thours1 = (new Integer(hours)).toString();
                                tminutes = 
                                        UnicodeHelper.getStringParameterValue(request, su + (new Integer(4)).toString());


                            }

                            // The parts are joined as "month day year hour:minute", for example "5
                            // 14 2010 15:30", and parsed by AroundDate.
                            java.util.Date uDate = 
                                AroundDate.formatDateFromString(tmonth + 
                                                                " " + tdate + 
                                                                " " + tyear + 
                                                                " " + thours1 + 
                                                                ":" + tminutes);
                            java.sql.Timestamp tstamp = 
                                new java.sql.Timestamp(uDate.getTime());
                            stmt.setTimestamp((k + 1), tstamp);

                        } // end of date not null

                        else {
                            stmt.setTimestamp((k + 1), null);
                        }


                        switch (paramtypes[k][1]) {
                        case IN:
                            break;
                        case OUT:
                            stmt.registerOutParameter((k + 1), paramtypes[k][0]);
                            break;
                        case INOUT:
                            stmt.registerOutParameter((k + 1), 
                                                      paramtypes[k][0]);
                            break;
                        default:

                        }

                        param = null;
                        break;
                    default:

                    }




            }

        } catch (Exception e) {
            // Any exception closes the half-built statement and returns null, which InsertRelation
            // treats as failure.
            this.message = "" + e;
            SQLHelper.closeStatement(stmt);
            stmt = null;
        }
        return stmt;

    }

    /**
     * Redirects to Managesharedmetrics with the first ENTERPRISE_ID and x_relationship_id request
     * values; any exception, including a missing parameter, is swallowed.
     */
    private void postCreation(final HttpServletRequest request, final HttpServletResponse response) {
        String[] entId = null;
        String[] relId = null;
        entId = UnicodeHelper.getStringParameterValues(request, "ENTERPRISE_ID");
        relId = 
                UnicodeHelper.getStringParameterValues(request, "x_relationship_id");
        try {
            String returnstring = 
                "Managesharedmetrics?ENTERPRISE_ID=" + entId[0] + 
                "&x_relationship_id=" + relId[0];
            response.sendRedirect(returnstring);
        } catch (Exception ex) {
        }
    }

    /**
     * Stores the filter parameters for the row just saved, using the returned fields and session
     * data. Returns false with message set if Processfilterparams reports a result or anything
     * throws.
     */
    private boolean postCreation(Connection con, 
                                 final HttpServletRequest request) {
        boolean success = true;

        Processfilterparams addfilterparams = new Processfilterparams();

        try {

            // An exception from a missing session or enterpriseid attribute is caught below and
            // turns into a false result.
            String enid = 
                "" + ((Integer)request.getSession(false).getValue("enterpriseid")).intValue();
            // The session key joins the returned expression and metric id; expression X and metric
            // 42 give FILTERS_X42_PARAMS.
            String filterparams = 
                (String)request.getSession(false).getValue("FILTERS_" + 
                                                           filter_expression + 
                                                           metric_id + 
                                                           "_PARAMS");
            addfilterparams.setvalues(filter_id, metric_id, 
                                      filter_expression, created_by, 
                                      updated_by, filterparams, enid);
            // The same connection is used so these writes are committed or rolled back together
            // with the procedure call in serve.
            addfilterparams.serveit(con);
            this.message = addfilterparams.getresult();
            // A non-null result from Processfilterparams is treated as an error text.
            if (this.message != null) {
                success = false;
            }
        } catch (Exception ex) {
            this.message = "" + ex;
            success = false;
        }

        return success;
    }


    /**
     * Name of the stored procedure that prepareSQLQuery wraps in call text.
     */
    private static String CREATE_RELATIONSHIP = 
        "SI_DASHBOARD_SV.process_presentation_filter";
    private Connection connection;
    /**
     * Order defines placeholder positions; it must match si_relationship_types index for index and
     * is searched by findPos.
     */
    private String[] si_relationships = 
    { "x_mode", "x_presentation_id", "x_metric_id", "x_column_sequence", "x_filter_id", 
      "x_filter_name", "x_expression", "x_created_by", "x_updated_by", "x_xml", 
      "x_comments", "x_presentation_column_id", "x_error_code", "x_error_message" };
    /**
     * Each pair is a JDBC type and a direction: 0 binds input only, 2 also registers an output.
     */
    private int[][] si_relationship_types = 
    { { java.sql.Types.VARCHAR, 0 }, { java.sql.Types.INTEGER, 0 }, { java.sql.Types.INTEGER, 
                                                                      2 }, 
      { java.sql.Types.INTEGER, 0 }, { java.sql.Types.INTEGER, 2 }, 
      { java.sql.Types.VARCHAR, 0 }, { java.sql.Types.VARCHAR, 2 }, 
      { java.sql.Types.INTEGER, 2 }, { java.sql.Types.INTEGER, 2 }, 
      { java.sql.Types.VARCHAR, 0 }, { java.sql.Types.VARCHAR, 0 }, 
      { java.sql.Types.INTEGER, 0 }, { java.sql.Types.INTEGER, 2 }, 
      { java.sql.Types.VARCHAR, 2 } };

    private static final int IN = 0;
    private static final int OUT = 1;
    private static final int INOUT = 2;
    /**
     * Holds the latest error text, or the result string from Processfilterparams after
     * postCreation.
     */
    private String message = null;
    /**
     * These stay empty until a call returns error code 0, then hold that call's returned values
     * for postCreation.
     */
    private String metric_id = "";

    private String filter_id = "";
    private String filter_expression = "";
    private String created_by = "";
    private String updated_by = "";


}
