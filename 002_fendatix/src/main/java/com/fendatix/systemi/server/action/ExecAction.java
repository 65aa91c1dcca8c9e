/*
 * Runs a corrective action's program, which it looks up by ID in SI_CORRECTIVE_ACTIONS.
 * performAction fetches that row and hands it to executeCommand, which runs the program once or
 * once per parameter instance. It uses a telnet session when a shell host is set, and otherwise
 * sends an XML EXECUTE message on a named SQL channel. Failures go to reportError and make the
 * boolean result false. The telnet work runs on its own daemon thread, and the caller waits for it
 * with a timeout.
 */
package com.fendatix.systemi.server.action;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.channel.CommunicationChannel;
import com.fendatix.systemi.server.channel.Utils;
import com.fendatix.systemi.server.common.Metricparameters;
import com.fendatix.systemi.server.common.Metricparameterstore;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundString;
import com.fendatix.util.HttpUtils;

import de.mud.telnet.TelnetWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * EXEC Action runs the corrective action's program either on a remote host
 * via telnet or, when no host is given, by sending an EXECUTE message over
 * the SQL channel.
 */

public final class ExecAction extends Action {
    private static final String CLASS_ID = "ExecAction";
    protected Properties properties;
    protected String dtdUrl;

    public ExecAction(ResultSet resultset_, Connection connection_,
            Properties properties_) throws SQLException {
        this(resultset_, connection_, properties_, null);
    }

    /**
     * When either the result set or the connection is null, the given parameter store is used as
     * is and no corrective action ID is read; otherwise a given store is kept, and only a null one
     * is built from the row's ACTION_ID.
     */
    public ExecAction(ResultSet resultset_, Connection connection_,
            Properties properties_,
            Metricparameterstore parameters) throws SQLException {
        super(resultset_, connection_);
        if ((resultset_ == null) || (connection_ == null))
            this.parameters = parameters;
        else {
            correctiveActionID = resultset_.getInt("CORRECTIVE_ACTION_ID");
            this.parameters = (parameters != null) ? parameters
                                                   : Metricparameterstore
                    .createParameterStore(connection_
                            , resultset_.getInt("ACTION_ID")
                            , "ACTION_ID");
        }

        this.properties = properties_;
    }

    /**
     * Reads the row by column position, so it relies on the column order of performAction's
     * SELECT: 1 program, 2 parameter flag, 3 shell host. Any Throwable from either path, including
     * the exceptions thrown here when a run returns false, is logged and reported and gives false.
     */
    boolean executeCommand(final Connection connection_
            , final ResultSet rs_
            , final long instanceID_
            , final long transferID_
            , final long objectID_) throws SQLException {
        final String _program = rs_.getString(1);
        // Parameters are added unless the flag is exactly "N"; a null flag counts as yes.
        final boolean addParams = !"N".equals(rs_.getString(2));
        final String host = rs_.getString(3);
        try {
            // With a store, the callback runs per parameter instance and receives that instance's
            // store; if the flag says yes but there is no store, the else branch still runs the
            // program once without parameters.
            if (addParams && parameters != null)
                // loop over all parameter instances
                parameters.doForAllParameterInstances(connection_
                        , new Metricparameterstore.DoableForParametersSet() {
                            public void doForSet(Connection connection_
                            , Metricparameterstore set) throws Throwable {
                                if ((host != null) && (host.length() > 0)) {
                                    if (!executeViaTelnet(_program
                                            , host
                                            , addParams, rs_, set))
                                        throw new Exception("Problem in "
                                                + "execution of "
                                                + _program
                                                + " at host " + host);
                                } else {
                                    if (!executeViaLiteAgent(_program
                                            , addParams, rs_, set))
                                        throw new Exception("Problem in "
                                                + "execution of "
                                                + _program);
                                }
                            }
                        }
                , instanceID_, transferID_, objectID_, true);
            else {	// run it once
                // A null or empty host selects the SQL channel instead of telnet.
                if ((host != null) && (host.length() > 0)) {
                    if (!executeViaTelnet(_program, host
                            , false, rs_, null))
                        throw new Exception("Problem in execution of "
                                + _program + " at host " + host);
                } else {
                    if (!executeViaLiteAgent(_program, false, rs_, null))
                        throw new Exception("Problem in execution of "
                                + _program);
                }
            }
        } catch (java.lang.Throwable t) {
            Logger.error(CLASS_ID, "", t);
            reportError(t.getMessage());
            return false;
        }

        return true;
    }

    boolean executeViaTelnet(final String _program_
                           , String host_, boolean addParams_
                           , ResultSet rs_
                           , Metricparameterstore parameters_)
                            throws SQLException {
        // Column 4 is the shell port; an SQL NULL falls back to 23, the standard telnet port.
        int port_ = rs_.getInt(4);
        if (rs_.wasNull())
            port_ = 23;

        String paramString = "";
        // Each non-null parameter adds one space and its value, quoted and trimmed by AroundString
        // as needed, so two parameters give the program name followed by two space-separated
        // values.
        if (addParams_)
            for (int j = 0; j < parameters_.size(); j++) {
                Metricparameters parameter =
                        (Metricparameters) parameters_.get(j);
                if (parameter != null)
                    paramString += ' ' + AroundString
                            .quoteAndTrimAsNeeded(parameter.getParameterValue()
                                    , true);
            }

        final TelnetWrapper telnet
                = new TelnetWrapper();
        final String shellCommand
                = _program_ + paramString;
        final int tPort = port_;
        final String tHost = host_;
        // User and password are read here on the calling thread, so the telnet thread works only
        // with captured final values and never touches the result set.
        final String user = rs_.getString(5);
        final String password = rs_.getString(6);

        // Without properties the prompt stays null; with them it defaults to "$", and the login
        // and password patterns replace TelnetWrapper's own only when they are set.
        String prompt = null;
        if (properties != null) {
            String loginPattern_ = properties.getProperty("LOGINPATTERN");
            if (loginPattern_ != null)
                telnet.setLoginPattern(loginPattern_);
            String passwordPattern_ = properties.getProperty("PASSWDPATTERN");
            if (passwordPattern_ != null)
                telnet.setPasswordPattern(passwordPattern_);

            prompt = properties.getProperty("TELNETPROMPT"
                    , "$");
        }

        final String prompt1 = prompt;
        Thread toBeJoined = new Thread(new Runnable() {
                    public void run() {
                        try {
                            final String loginFailed = "Login incorrect";
                            telnet.connect(tHost, tPort);
                            telnet.login(user, password);
                            telnet.setPrompt(prompt1);
                            // Waits for either the prompt or the failure text; a null reply, or
                            // one that contains the failure text, counts as a failed login.
                            String login
                                    = telnet.waitfor(new String[] { prompt1
                                            , loginFailed }
                                        , 4096);

                            if ((login == null)
                                    || (login.indexOf(loginFailed) >= 0)) {
                                throw new IOException("Incorrect login info "
                                        + user);
                            }
                            tellLoggedIn();

                            // The transcript gathered up to this point is fetched and dropped
                            // before the command is sent.
                            telnet.getTranscript();

                            telnet.send(shellCommand);

                            /*
                             * Success is judged by the absence of anything
                             * in the transcript beyond the prompt and the
                             * echoed command.
                             */
                            String moreStuff = readFromStream(telnet.getTranscript()
                                    , 5000);
                            // readFromStream takes at most 5000 bytes and only what is already
                            // available, so later output is not seen. Prompt and command are
                            // stripped, and any other leftover text is reported but does not stop
                            // the exit and disconnect below.
                            if (isMoreThanThese(moreStuff
                                    , new String [] { prompt1, shellCommand }))
                                reportError(moreStuff);

                            telnet.send("exit");
                            telnet.disconnect();
                            tellCompleted();
                        } catch (Exception exc) {
                            Logger.error(CLASS_ID, "Telnet:", exc);
                            reportError(exc.getMessage() != null
                                    ? exc.getMessage() : exc.toString());
                            try {
                                telnet.disconnect();
                            } catch (IOException ignored) {}
                        }
                    }
                }, "Telnet thread");
        // As a daemon, the thread cannot keep the JVM alive if it hangs.
        toBeJoined.setDaemon(true);
        toBeJoined.start();
        // The wait is in milliseconds and defaults to 300000. TELNETTIMEOUT overrides it; a
        // non-numeric value or a null properties object leaves the default, because the exception
        // is swallowed.
        int telnetAllowance = 5 * 60000;	// 5 minutes of allowance
        try {
            telnetAllowance = Integer.parseInt(properties
                    .getProperty("TELNETTIMEOUT", "" + telnetAllowance));
        } catch (Exception ignored) {}
        // wait till the telnet thread will exit
        try {
            toBeJoined.join(telnetAllowance);
        } catch (InterruptedException ignored) {
            Logger.warning(CLASS_ID, "Telnet:", ignored);
            reportError(ignored.getMessage());
        }
        // If the thread is still alive after the wait, the session hung: the connection is closed
        // first so blocked I/O can end, then the thread is interrupted and stopped and a timeout
        // is reported.
        if (toBeJoined.isAlive()) {
            try {
                telnet.disconnect();
            } catch (IOException exc) {
                Logger.error(CLASS_ID, "Telnet:", exc);
                reportError(exc.getMessage());
            }
            toBeJoined.interrupt();
            toBeJoined.stop();
            reportError("Timeout reached at telneting shell script.");
        }
        // The thread returns nothing itself, so its outcome is read back through
        // getErrorDetails(), where null means success.
        return (getErrorDetails() == null);
    }

    /** Checks if there are anything rather than specified */
    boolean isMoreThanThese(String buffer, String [] list) {
        for (int j = 0; j < list.length; j++) {
            for (int indIndex = -1;
                    (indIndex = buffer.indexOf(list[j])) >= 0;) {
                Logger.debug(CLASS_ID, "removing: " + list[j], null);
                buffer = buffer.substring(0, indIndex)
                        + buffer.substring(indIndex + list[j].length());
            }
        }
        Logger.debug(CLASS_ID, "rest: [" + buffer.trim() + ']', null);
        return (buffer.trim().length() > 0);
    }

    /**
     * A negative limit returns an empty string at once, and a zero limit skips the loop. Reading
     * goes on only while available() reports bytes, in chunks of at most 1024, so it never waits
     * for data. Example: a limit of 5000 with 3000 bytes ready reads 1024, 1024 and 952. Bytes are
     * decoded with the platform default charset, and an IOException ends the read, keeping what
     * was gathered.
     */
    public static String readFromStream(InputStream stream_
            , int howMuch_) {
        String result = new String();
        if (howMuch_ < 0) return result;
        int total = 0;
        byte [] buffer = new byte [1024];
        int read = 0;

        try {
            for (; (total < howMuch_) && (stream_.available() > 0);) {
                int nextRead = howMuch_ - total;
                if (nextRead > buffer.length)
                    nextRead = buffer.length;
                if ((read = stream_.read(buffer, 0, nextRead)) > 0) {
                    total += read;
                    result += new String(buffer, 0, read);
                } else
                    break;
            }
        } catch (IOException ignore) {
        }
        return result;
    }

    void tellLoggedIn() {
        // hook called after a successful telnet login
    }

    void tellCompleted() {
        // hook called after the shell command has been sent
    }

    /**
     * Sends the program as an EXECUTE metric message over the SQL channel.
     */
    boolean executeViaLiteAgent(String actionName_, boolean addParams_
                              , ResultSet rs_, Metricparameterstore parameters_)
            throws SQLException {
        // sent becomes true only after channel.send returns; any exception inside the try is
        // logged and reported and leaves it false.
        boolean sent = false;
        // The channel is looked up by the name in the SQL_CHANNELNAME property.
        CommunicationChannel channel = Utils
                .resolveChannel(null
                        , properties.getProperty("SQL_CHANNELNAME")
                        , "SQL channel", false, false);

        try {
            if (!channel.isConnected())
                channel.connect(true);
            StringBuffer buffer = new StringBuffer(400);
            buffer.append("<?xml version=\"1.0\"?>");
            // The DOCTYPE line is added only when dtdUrl is set.
            if (dtdUrl != null) {
                buffer.append("<!DOCTYPE METRIC SYSTEM \"");
                buffer.append(dtdUrl);
                buffer.append("\">");
            }
            // The metric name is "CorrectiveAction" followed by the ID, e.g. CorrectiveAction42
            // for ID 42. The program name and the parameter names and values are HTML-encoded so
            // they cannot break the XML attributes or text.
            buffer.append("<METRIC NAME=\"CorrectiveAction");
            buffer.append(correctiveActionID);
            buffer.append("\"><EXECUTE NAME=\"");
            buffer.append(HttpUtils.htmlEncode(actionName_));
            buffer.append("\">");

            if (addParams_) {
                for (int i = 0; i < parameters.size(); i++) {
                    Metricparameters set
                            = (Metricparameters) parameters_.get(i);
                    if (set != null) {
                        // ORDER is the index in the store, so a null entry leaves a gap, e.g.
                        // orders 0 and 2 without 1.
                        buffer.append("\n   <PARAMETER ORDER=\"").append(i)
                            .append("\" TYPE_ID=\"VCHAR\"")
                            .append(" NAME=\"")
                            .append(HttpUtils
                                    .htmlEncode(set.getParameterName()))
                            .append("\" DIRECTION=\"CMD\">")
                            .append(HttpUtils
                                    .htmlEncode(set.getParameterValue()))
                            .append("</PARAMETER>");
                    }
                }
            }

            buffer.append("</EXECUTE><SCHEDULE><START FORMAT=\"DATE\">"
                    + "02/29/00</START></SCHEDULE></METRIC>");
            // The connection is checked again right before sending, since it may have dropped
            // while the message was built.
            if (!channel.isConnected()) {
                Logger.warning(CLASS_ID
                        , "An attempt to send a message to disconnected "
                        + "channel. A step to connect it will have been done."
                        , null);
                channel.connect(true);
            }
            channel.send(buffer.toString());
            sent = true;
        } catch (Exception exc) {
            Logger.error(CLASS_ID, "Exception in execution CA "
                + correctiveActionID, exc);
            reportError(exc.getMessage());
        }
        return sent;
    }

    public boolean performAction(Connection connection_
                               , long objectID_, long instanceID_
                               , long transferID_) {
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            // The column order here is what executeCommand and executeViaTelnet read by position:
            // 1 program, 2 flag, 3 host, 4 port, 5 user, 6 password.
            st = SQLHelper.prepareStatement(connection_, "SELECT "
                    + "PROGRAM_NAME, PARAMETER_FLAG, SHELL_HOST, SHELL_PORT"
                    + ", SHELL_USERNAME, SHELL_PASSWORD, SHELL_SECURITY_CODE"
                    + " FROM SI_CORRECTIVE_ACTIONS WHERE CORRECTIVE_ACTION_ID="
                    + correctiveActionID);
            rs = SQLHelper.executeQuery(connection_, st);
            // Only the first row is used. The finally block closes rs and st only after
            // executeCommand returns, because it and the per-instance callbacks read from rs.
            if ((rs != null) && rs.next())
                return executeCommand(connection_, rs, instanceID_
                        , transferID_, objectID_);

            // A missing row is both logged as a warning and reported as an error, and the method
            // then returns false.
            Logger.warning(CLASS_ID, "Query SELECT PROGRAM_NAME, PARAMETER_"
                    + "FLAG, SHELL_HOST, SHELL_PORT, SHELL_USERNAME, "
                    + "SHELL_PASSWORD, SHELL_SECURITY_CODE FROM "
                    + "SI_CORRECTIVE_ACTIONS WHERE CORRECTIVE_ACTION_ID="
                    + correctiveActionID
                    + " returned empty result set", null);
            reportError("Query SELECT PROGRAM_NAME, PARAMETER"
                    + "_FLAG, SHELL_HOST, SHELL_PORT, SHELL_USERNAME, "
                    + "SHELL_PASSWORD, SHELL_SECURITY_CODE FROM "
                    + "SI_CORRECTIVE_ACTIONS WHERE CORRECTIVE_ACTION_ID="
                    + correctiveActionID
                    + " returned empty result set");
        } catch (Exception exc) {
            Logger.error(CLASS_ID, "", exc);
            reportError(exc.getMessage());
        } finally {
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(st);
        }
        return false;
    }
}
