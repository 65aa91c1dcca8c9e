/*
 * Creates or updates an alert action from an HTTP request by calling a stored procedure and then
 * committing or rolling back. serve borrows a connection from the controller's private pool and
 * keeps it in the connection field, which the helper methods use. InsertRelation builds the call
 * text from si_relationships, binds request values through prepareCallableStatement, runs the call
 * and reads the error code. When that code is zero, sendevent notifies every alert linked to the
 * action. Failure text goes into message, which getresult returns, and the connection goes back to
 * the pool in a finally block.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.util.CallEventChannel;
import com.fendatix.systemi.interfaces.ConnectionPool;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Createactions extends AbstractPageServant {
    public void serve(HttpServletRequest req, HttpServletResponse res,
        HttpServlet disp) throws IOException, ServletException {
        ConnectionPool cp = null;
        Connection con = null;

        try {
            Controller c = ((Dispatcher) disp).getController();
            cp = c.getPrivateConnectionPool();
            Properties p = c.getPrivateProperties();
            con = cp.getConnection("Createactions", p.getProperty("DBURL"),
                    p.getProperty("DBUSER"), p.getProperty("DBPASSWD"));
            // The field must be set before InsertRelation runs, because prepareCallableStatement
            // and sendevent read connection rather than the local variable.
            connection = con;

            // The commit happens only when the procedure reports code zero and nothing threw.
            // Otherwise the rollback undoes whatever the procedure wrote. sendevent has already
            // run by the time the commit is made.
            if (InsertRelation(req, res.getWriter())) {
                connection.commit();
            } else {
                connection.rollback();
            }
        } catch (SQLException e) {
            // SQLExceptions from getConnection, commit or rollback are recorded in message and not
            // rethrown, so serve completes normally.
            message = "sql ex: " + e;
        } finally {
            cp.returnConnection(connection);
        }
    }

    public String getresult() {
        return message;
    }

    /**
     * Builds JDBC call syntax with one placeholder per name. For example, three names and method P
     * give "call P (?,?,?)". The 26 entries of si_relationships give 26 placeholders.
     */
    private String prepareSQLQuery(String[] paramArray, String method) {
        String methodCall = "call " + method + " (";

        for (int i = 0; i < paramArray.length; i++) {
            methodCall = methodCall + "?";

            if (i < paramArray.length - 1) {
                methodCall = methodCall + ",";
            }
        }

        methodCall = methodCall + ")";

        return methodCall;
    }

    /**
     * Runs only when the first "change" value is "1" and x_action_id is present. It reads every
     * alert id that uses the action from si_alert_actions_edit_v and sends a CHANGED notice of
     * kind ALERT for each one, passing the id both as a string and as a long.
     */
    public void sendevent(HttpServletRequest req) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        String ActionType = "";
        String[] st = UnicodeHelper.getStringParameterValues(req, "change");
        ActionType = st[0];

        try {
            st = UnicodeHelper.getStringParameterValues(req, "x_action_id");

            // Notify every alert that uses this action when it has changed
            if (ActionType.equals("1") && (st != null)) {
                ps = connection.prepareStatement(
                        "select alert_id from si_alert_actions_edit_v where action_id=?");
                // A non-numeric action id throws NumberFormatException. That exception skips the
                // SQLException handler here and reaches the generic catch in InsertRelation, which
                // turns it into a failed result and a rollback.
                ps.setInt(1,
                    Integer.parseInt(
                        UnicodeHelper.getStringParameterValue(req, "x_action_id")));
                rs = ps.executeQuery();

                while (rs.next()) {
                    long alert_id = rs.getLong("ALERT_ID");
                    CallEventChannel cec = new CallEventChannel();

                    Logger.debug("Createactiondetails",
                        "Calling Channel...with AlertID=" + alert_id, null);
                    cec.notifyParties(CallEventChannel.CHANGED, CallEventChannel.ALERT,
                        alert_id + "", alert_id);
                }
            }
        } catch (SQLException ex) {
            message = "" + ex;
        } finally {
            SQLHelper.closeStatement(ps);
            SQLHelper.closeResultSet(rs);
        }
    }

    /**
     * Returns true only when the procedure runs and its x_error_code output is 0. The positions
     * come from the name list: x_error_code is at index 24, so findPos gives position 25, and
     * x_error_message gives 26.
     */
    private boolean InsertRelation(HttpServletRequest req, PrintWriter out) {
        boolean flag = true;
        final int X_ERROR_CODE_POS = findPos(si_relationships,
            "x_error_code");
        final int X_ERROR_MESSAGE_POS = findPos(si_relationships,
            "x_error_message");
        int error_code = -1;
        CallableStatement cs = prepareCallableStatement(si_relationships,
                si_relationship_types,
                prepareSQLQuery(si_relationships, CREATE_RELATIONSHIP), req,
                out);

        // A null statement means binding already failed, and prepareCallableStatement has already
        // written the reason into message.
        if (cs == null) {
            return false;
        }

        try {
            cs.execute();

            error_code = cs.getInt(X_ERROR_CODE_POS);

            if (error_code == 0) {
                flag = true;
                // The notices go out on the same connection before serve commits.
                sendevent(req);
            } else {
                flag = false;
                // The procedure's own error text replaces message, and its code is kept in code.
                message = cs.getString(X_ERROR_MESSAGE_POS);
                code = error_code;
            }
        } catch (SQLException e) {
            message = "sql ex: " + e;

            flag = false;
        } catch (Exception e) {
            message = "exception " + e;

            flag = false;
        } finally {
            SQLHelper.closeStatement(cs);
        }

        return flag;
    }

    // Returns the 1-based JDBC parameter position of target (1 if not found)
    private int findPos(String[] s, String target) {
        int pos = 0;

        for (int i = 0; i < s.length; i++) {
            if (s[i].equals(target)) {
                pos = i;

                break;
            }
        }

        return pos + 1;
    }

    /**
     * For each index i, the method binds parameter i+1 from the request parameter
     * si_param_name[i], using the SQL type in si_param_type[i][0]. When the mode in [1] is OUT or
     * INOUT, it also registers an output parameter of that type. Both arrays must be parallel and
     * of equal length. Types other than INTEGER, DATE and VARCHAR are left unbound. On any
     * exception the statement is closed and null is returned.
     */
    private CallableStatement prepareCallableStatement(String[] si_param_name,
        int[][] si_param_type, String methodCall, HttpServletRequest req,
        PrintWriter out) {
        CallableStatement cs = null;

        String[] temp = null;
        int tempint = 0;
        Timestamp timestamp = null;

        try {
            cs = connection.prepareCall(methodCall);

            for (int i = 0; i < si_param_name.length; i++) {
                UnicodeHelper.getStringParameterValue(req, si_param_name[i]);

                switch (si_param_type[i][0]) {
                    case Types.INTEGER:
                        temp = UnicodeHelper.getStringParameterValues(req, si_param_name[i]);

                        if (temp != null) {
                            tempint = 0;

                            try {
                                // Only the first value is used. "12" binds 12, while "abc" binds
                                // 0, and so does an absent parameter.
                                tempint = Integer.parseInt(temp[0]);
                            } catch (NumberFormatException n) {
                                tempint = 0;
                            }

                            cs.setInt(i + 1, tempint);
                        } else {
                            cs.setInt(i + 1, 0);
                        }

                        switch (si_param_type[i][1]) {
                            case IN:
                                break;

                            case OUT:
                                cs.registerOutParameter(i + 1,
                                    si_param_type[i][0]);

                                break;

                            case INOUT:
                                cs.registerOutParameter(i + 1,
                                    si_param_type[i][0]);

                                break;

                            default:
                                break;
                        }

                        temp = null;

                        break;

                    case Types.DATE:

                        DateConverter dc = DateConvFactory.getInstance();
                        HashMap message = new HashMap();
                        // The timestamp is assembled from seven request fields named after the
                        // parameter, such as x_start_DAY, x_start_MONTH, up to x_start_AMPM. When
                        // the converter returns null, SQL NULL is bound.
                        Date date = dc.fieldsToTimestamp(
                                si_param_name[i] + "_DAY",
                                si_param_name[i] + "_MONTH",
                                si_param_name[i] + "_YEAR",
                                si_param_name[i] + "_HOUR",
                                si_param_name[i] + "_MINUTE",
                                si_param_name[i] + "_SECOND",
                                si_param_name[i] + "_AMPM", req, message);

                        if (date != null) {
                            timestamp = new Timestamp(date.getTime());
                            cs.setTimestamp(i + 1, timestamp);
                        } else {
                            cs.setTimestamp(i + 1, null);
                        }

                        switch (si_param_type[i][1]) {
                            case IN:
                                break;

                            case OUT:
                                cs.registerOutParameter(i + 1,
                                    si_param_type[i][0]);

                                break;

                            case INOUT:
                                cs.registerOutParameter(i + 1,
                                    si_param_type[i][0]);

                                break;

                            default:
                                break;
                        }

                        date = null;

                        break;

                    case Types.VARCHAR:
                        temp = UnicodeHelper.getStringParameterValues(req, si_param_name[i]);

                        if (temp != null) {
                            cs.setString(i + 1, temp[0]);
                        } else {
                            // An absent text parameter is bound as an empty string, not as NULL.
                            cs.setString(i + 1, "");
                        }

                        switch (si_param_type[i][1]) {
                            case IN:
                                break;

                            case OUT:
                                cs.registerOutParameter(i + 1,
                                    si_param_type[i][0]);

                                break;

                            case INOUT:
                                cs.registerOutParameter(i + 1,
                                    si_param_type[i][0]);

                                break;

                            default:
                                break;
                        }

                        temp = null;

                        break;

                    default:
                        break;
                }
            }

            return cs;
        } catch (SQLException s) {
            message = "sql ex: " + s;
        } catch (Exception e) {
            message = "exception " + e;
        }

        // This line is reached only after an exception, so the half-built statement is closed here
        // before null is returned.
        SQLHelper.closeStatement(cs);
        return null;
    }

    private void postCreation(HttpServletRequest req,
        HttpServletResponse res) {
        try {
            res.sendRedirect("/servlets/systemi/Managerelationships");
        } catch (Exception e) {
        }
    }

    /**
     * The stored procedure that InsertRelation calls.
     */
    private static String CREATE_RELATIONSHIP = "Si_alert_sv.process_action";
    private Connection connection;
    /**
     * The order of these names fixes the placeholder order. It must match the procedure's
     * parameter list and si_relationship_types row for row.
     */
    private String[] si_relationships = {
            "x_action_id", "x_enterprise_name", "x_action_name",
            "x_action_type", "x_recipient_name", "x_comments",
            "x_recipient_email", "x_recipient_phone",
            "x_recipient_fax", "x_recipient_page",
            "x_recipient_username", "x_metric_id",
            "x_executable_id", "x_message_text",
            "x_message_subject", "x_corrective_action_id", "x_start",
            "x_end", "x_created_by", "x_updated_by", "x_xml", "x_description",
            "x_task_id", "x_action_run_type", "x_error_code",
            "x_error_message"
        };
    /**
     * Row i holds the SQL type and the mode for si_relationships[i]. The action id and the two
     * trailing status fields are INOUT, so the procedure can hand values back.
     */
    private int[][] si_relationship_types = {
            { Types.INTEGER, INOUT }, { Types.VARCHAR, IN },
            { Types.VARCHAR, IN }, { Types.INTEGER, IN },
            { Types.VARCHAR, IN }, { Types.VARCHAR, IN },
            { Types.VARCHAR, IN }, { Types.VARCHAR, IN },
            { Types.VARCHAR, IN }, { Types.VARCHAR, IN },
            { Types.VARCHAR, IN }, { Types.INTEGER, IN },
            { Types.INTEGER, IN }, { Types.VARCHAR, IN },
            { Types.VARCHAR, IN }, { Types.INTEGER, IN },
            { Types.DATE, IN }, { Types.DATE, IN },
            { Types.INTEGER, IN }, { Types.INTEGER, IN },
            { Types.VARCHAR, IN }, { Types.VARCHAR, IN },
            { Types.INTEGER, IN }, { Types.INTEGER, IN },
            { Types.INTEGER, INOUT }, { Types.VARCHAR, INOUT }
        };
    /**
     * These mode codes fill the second column of si_relationship_types and are tested in
     * prepareCallableStatement.
     */
    private static final int IN = 0;
    private static final int OUT = 1;
    private static final int INOUT = 2;
    /**
     * message holds the most recent failure text and stays null when no step has failed.
     */
    private String message = null;
    private int code = 0;
}
