/*
 * Runs a stored procedure once for each dashboard id set that an earlier page left in the HTTP
 * session, all inside one database transaction. serve takes a connection from the controller's
 * private pool, walks the session entries refa1 to refaN, and hands each one to InsertRelation.
 * InsertRelation builds the call text with prepareSQLQuery, binds parameters through
 * prepareCallableStatement and reads the procedure's error code back. The connection field is
 * state shared by these methods, so serve must assign it before any call is prepared. A failing
 * entry turns the whole batch into a rollback, and error text collects in message for getresult.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.interfaces.ConnectionPool;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundDate;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Writedashaddpopup extends AbstractPageServant {

    private static final String CLASS_ID = "Writedashaddpopup";

    /**
     * Key under which the session holds the HashMap of values to process; it is set once by the
     * constructor.
     */
    private String sessionClassName = null;

    public Writedashaddpopup(String sessionClassName) {
        this.sessionClassName = sessionClassName;
    }

    public void serve(HttpServletRequest req, HttpServletResponse res,
                      HttpServlet srv) throws IOException, ServletException {
        ConnectionPool cp = null;
        // Starts true and is ANDed with each entry's result. With no entries, or when the session
        // map is missing, the finally block still commits.
        boolean commit = true;
        try {
            //
            // Obtain a connection to the database. Use the ConnectionPool
            // interface to free up the connection when no longer required.
            //
            Controller theServer = ((Dispatcher)srv).getController();
            //Obtain a connection pool
            cp = theServer.getPrivateConnectionPool();

            // The pool connection is fetched with the URL, user and password from the controller's
            // private properties. It is kept in the field so the helper methods can prepare calls
            // on it.
            Properties props = theServer.getPrivateProperties();
            //Get the database credentials for this type of transaction.
            connection = cp.getConnection("Createaction", props.getProperty("DBURL"), props.getProperty("DBUSER"),
                        props.getProperty("DBPASSWD"));


            PrintWriter out = res.getWriter();
            String[] Valuesdkb = null;
            int x=0;
            HashMap pvalues = null;
            //Obtain back from session
            HttpSession pagesession = req.getSession(false);
            // getSession(false) does not create a session; a missing session and a missing map
            // under sessionClassName both lead to the early return below.
            pvalues = (pagesession == null) ? null : (HashMap) pagesession.getValue(sessionClassName);

            if (pvalues == null) {
                Logger.debug(CLASS_ID, "Could not get back from session", null);
                message = "Cannot obtain the values from session";
                // Returning here still runs the finally block, which commits and gives the
                // connection back to the pool.
                return;
            }
            // refmaxa holds the highest index as a string: "3" checks refa1, refa2 and refa3, and
            // indexes with no entry are skipped. A missing or non-numeric refmaxa throws a
            // NumberFormatException, which the SQLException handler does not catch.
            for (x = 1; x <= Integer.parseInt((String)pvalues.get("refmaxa")); x++) {
                if (pvalues.get("refa" + (new Integer(x)).toString()) != null) {
                    Valuesdkb = (String[])pvalues.get("refa" + (new Integer(x)).toString());
                } else {
                    Valuesdkb = null;
                }
                // &= does not short-circuit, so entries after a failure are still executed even
                // though the transaction will then be rolled back.
                if (!(Valuesdkb == null))
                    commit &= InsertRelation(req, out, x, IN, Valuesdkb);
            }
        } catch (SQLException e) {
            //
            // Catch SQLExceptions thrown while obtaining the connection.
            //
            message = message + e;
        }finally {
            //
            // Make sure the transaction is committed or rolled back. The boolean
            // variable 'commit' should be set to true if you want to commit the
            // changes made in this transaction.
            //
            try {
                // A single failed entry rolls back every entry of this request, including the ones
                // whose procedure call succeeded.
                if (commit) {
                    Logger.debug(CLASS_ID, "DB commit.....", null);
                    connection.commit();
                } else {
                    Logger.debug(CLASS_ID, "DB rollback.....", null);
                    connection.rollback();
                }
            } catch (Exception e) {
                Logger.debug(CLASS_ID, "" + e, e);
                message = message + e;
            }

            //
            // Always return the JDBC Connection to the ConnectionPool
            //
            cp.returnConnection(connection);
        }
    }

    /**
     * Returns the accumulated error text, or null when nothing was recorded, so callers read it
     * after serve has finished.
     */
    public String getresult() {
        return message;

    }

    /**
         * Prepares a SQL call statement which could be passed
         * to the database for execution. The SQL call statement is constructed
         * from the name of procedure and names of parameters
         * expected by the procedure.
         * @return String The SQL call statement as a string.
         */
     private String prepareSQLQuery(String[] varr, String proc) {
            // For the six names in si_relationships this yields "call
            // si_dashboard_sv.process_copy_dashboard (?,?,?,?,?,?)"; an empty array yields "call
            // proc ()".
            String query = "call " + proc + " (";
            for (int i = 0; i < varr.length; i++) {
                query += "?";
                if (i < varr.length - 1)
                    query += ",";
            }
            query += ")";
            return query;
        }

     /**
      * Binds and runs one procedure call for the session entry kvalues, and returns true only when
      * the procedure's x_error_code output is 0.
      */
     private boolean InsertRelation(HttpServletRequest req,PrintWriter out, int x , int mode, String[] kvalues) {
	  CallableStatement cs = null;
	  String query = null;

	  query = prepareSQLQuery(si_relationships, CREATE_RELATIONSHIP);
	  try {
	     cs = prepareCallableStatement(si_relationships, si_relationship_types, query, req,out, x,mode, kvalues );
	     cs.execute();
		 // findPos maps names to 1-based JDBC indexes: 5 for x_error_code and 6 for
		 // x_error_message. The outputs are read before the finally block closes the statement.
		 if(cs.getInt(findPos(si_relationships, "x_error_code")) == 0) {
		   Logger.debug(CLASS_ID, "zero!", null);
		   return true;
		   }
		 else {
		   // Replaces, rather than appends to, any earlier text in message, so only the most
		   // recent procedure error is kept.
		   message = cs.getString(findPos(si_relationships, "x_error_message"));
		   return false;
		   }
	  } catch (SQLException sqle) {
            message = message + sqle;
			return false;

	  } catch (Exception e) {
            // Also catches the NullPointerException from cs.execute when prepareCallableStatement
            // could not create the statement and returned null.
            message = message + e;
			return false;
           } finally {
               SQLHelper.closeStatement(cs);
           }
     }


     private void postCreation(HttpServletRequest req,
                  HttpServletResponse res) {
        }

     /**
      * Returns the 1-based position of pname, because JDBC parameter indexes start at 1. A name
      * not found in varr gives 1, the same as the first name.
      */
     private int findPos(String[] varr, String pname) {
	  int pos =0;
	  int i=0;
	  for(i=0; i<varr.length;i++)
	    if(varr[i].equals(pname)) {pos=i; break;}
          return pos+1;
      }

     /**
      * Prepares the call on the shared connection and binds one parameter per entry of varr. Row i
      * of typearr supplies the SQL type in column 0 and the direction in column 1.
      */
     private CallableStatement prepareCallableStatement(String[] varr,int[][] typearr,
                  String query,HttpServletRequest req,PrintWriter out, int x ,int mode, String[] kvalues) {
          CallableStatement cs=null;
          String mod[] = new String[2];

          try {
                cs = connection.prepareCall(query);
                for (int i = 0; i < varr.length; i++) {
                    String[] vals = null;
                    //x_mode is ADD or DELETE depending on mode
			if(mode==IN)
				mod[0] = "ADD";
			else
				mod[0] = "DELETE";
                    // The dashboard id comes from the session entry kvalues, not from the request.
                    // Every other name is looked up as a request parameter of the same name.
                    if(varr[i] =="x_dashboard_id" && mod[0].equals("ADD"))
                    	vals = kvalues;
		    else if (varr[i] =="x_dashboard_id" && mod[0].equals("DELETE"))
		    	vals = kvalues;
		    else
			vals = UnicodeHelper.getStringParameterValues(req, varr[i]);
			// A parameter named x_mode receives mod, whose first slot is ADD when mode is IN and
			// DELETE otherwise.
			if (varr[i].equals("x_mode"))
				vals = mod;

                    // Every SQL type binds only the first value; any further values in vals are
                    // ignored.
                    switch (typearr[i][0]) {
                    case Types.DATE:
                        if (UnicodeHelper.getStringParameterValues(req, varr[i]) !=
                                    null) {
                            // The x_start_date0 value is built from the request fields
                            // x_start_date0 to x_start_date4, joined as "0 1 2 3:4", plus
                            // x_start_dateampm. Any other DATE parameter is built from the
                            // x_end_date fields instead.
                            if (varr[i].equals("x_start_date0")) {
                                String name = "x_start_date";
                               String mm = UnicodeHelper.getStringParameterValue(req,
                                    name + new Integer(0).toString());
                                String dd = UnicodeHelper.getStringParameterValue(req,
                                    name + new Integer(1).toString());
                                String yy = UnicodeHelper.getStringParameterValue(req,
                                    name + new Integer(2).toString());
                                int hh = Integer.parseInt(UnicodeHelper.
                                        getStringParameterValue(req,
                                        name + new Integer(3).toString()));
                                String ampm = UnicodeHelper.
                                        getStringParameterValue(req,
                                        name + "ampm");
                                // Converts a 12-hour clock to 24 hours: AM 12 becomes 0, PM 0 to
                                // 11 gain 12 (PM 3 becomes 15), and PM 12 stays 12.
                                if (ampm.equals("AM")) {
                                    if (hh == 12) {
                                        hh = 0;
                                    }
                                } else {
                                    if (hh >= 0 && hh <= 11) {
                                        hh += 12;
                                    }
                                }
                                String h = (new Integer(hh)).toString();
                                String mi = UnicodeHelper.getStringParameterValue(req,
                                    name + new Integer(4).toString());
                                //Now start the formatting of the date String
                                Date d = AroundDate.formatDateFromString(mm + " " +
                                        dd + " " + yy + " " + h +
                                        ":" + mi);
                                cs.setTimestamp(i + 1, new java.sql.Timestamp(d.getTime()));

                            } else {
                                String name = "x_end_date";
                                String mm = UnicodeHelper.getStringParameterValue(req,
                                    name + new Integer(0).toString());
                                String dd = UnicodeHelper.getStringParameterValue(req,
                                    name + new Integer(1).toString());
                                String yy = UnicodeHelper.getStringParameterValue(req,
                                    name + new Integer(2).toString());
                                int hh = Integer.parseInt(UnicodeHelper.
                                        getStringParameterValue(req,
                                        name + new Integer(3).toString()));
                                String ampm = UnicodeHelper.
                                        getStringParameterValue(req,
                                        name + "ampm");
                                if (ampm.equals("AM")) {
                                    if (hh == 12) {
                                        hh = 0;
                                    }
                                } else {
                                    if (hh >= 0 && hh <= 11) {
                                        hh += 12;
                                    }
                                }
                                String h = (new Integer(hh)).toString();
                                String mi = UnicodeHelper.getStringParameterValue(req,
                                    name + new Integer(4).toString());
                                //Now start the formatting of the date String
                                Date d = AroundDate.formatDateFromString(mm + " " +
                                        dd + " " + yy + " " + h +
                                        ":" + mi);
                                cs.setTimestamp(i + 1, new java.sql.Timestamp(d.getTime()));
                            }
                        } else {
                            // When the request has no such parameter, the timestamp is bound as
                            // SQL NULL.
                            cs.setTimestamp(i + 1, null);
                        }
                        // OUT and INOUT parameters are also registered as outputs of the same SQL
                        // type so their values can be read after execute. IN rows need no
                        // registration.
                        switch(typearr[i][1]) {
                                case OUT:
                                    cs.registerOutParameter(i + 1, typearr[i][0]);
                                    break;
                                case INOUT:
                                    cs.registerOutParameter(i + 1, typearr[i][0]);
                                    break;
                        }
                        break;
                    case Types.VARCHAR:
                        if (vals != null) {
                            cs.setString(i + 1, vals[0]);
                        } else {
                            cs.setString(i + 1, null);
                        }
                        switch(typearr[i][1]) {
                                case OUT:
                                    cs.registerOutParameter(i + 1, typearr[i][0]);
                                    break;
                                case INOUT:
                                    cs.registerOutParameter(i + 1, typearr[i][0]);
                                    break;
                        }
                        break;
                    case Types.INTEGER:
                        // A missing or non-numeric value binds 0; for example, an absent
                        // x_new_dashboard_id goes to the procedure as 0.
                        if (vals != null) {
                            int num = 0;
                            try {
                                       num =Integer.parseInt(vals[0]);
                            } catch(NumberFormatException nfe) {
                                      num = 0;
                            }
                            cs.setInt(i + 1, num);
                        } else
                            cs.setInt(i + 1, 0);

                        switch(typearr[i][1]) {
                                case OUT:
                                    cs.registerOutParameter(i + 1, typearr[i][0]);
                                    break;
                                case INOUT:
                                    cs.registerOutParameter(i + 1, typearr[i][0]);
                                    break;
                           }
                        break;
                    }
                }
                return cs;
            } catch (SQLException sqle) {
                message = message + sqle;
                return cs;
            } catch (java.lang.Exception e) {
                message = message + e;
            }
            return cs;
      }

	/**
	 * Name of the stored procedure that InsertRelation calls for each session entry.
	 */
	private static String CREATE_RELATIONSHIP = "si_dashboard_sv.process_copy_dashboard";

	/**
	 * Set by serve and read by prepareCallableStatement, so it is shared by every call made on
	 * this servant instance.
	 */
	private Connection connection;
	/**
	 * Parameter names in procedure order. Position i here is JDBC index i+1 and must line up with
	 * row i of si_relationship_types.
	 */
	private String[] si_relationships = new String[] {
	    "x_dashboard_id",
        "x_created_by",
        "x_xml",
		"x_new_dashboard_id",
	    "x_error_code",
		"x_error_message"
	};

	/**
	 * Rows of {SQL type, direction}. The last three are INOUT, so they are bound from the request
	 * and also read back after execution.
	 */
	private int[][] si_relationship_types = new int[][] {
	  {Types.INTEGER, IN},
	  {Types.INTEGER, IN},
	  {Types.VARCHAR, IN},
	  {Types.INTEGER, INOUT},
	  {Types.INTEGER, INOUT},
	  {Types.VARCHAR, INOUT}
	};

	/**
	 * Direction codes used in the type table. IN is also the mode passed to InsertRelation, and it
	 * selects ADD.
	 */
	private static final int IN = 0;

	private static final int OUT = 1;

	private static final int INOUT = 2;

    /**
     * Collects error text from every step; getresult returns it to the caller.
     */
    private String message = null;
}
