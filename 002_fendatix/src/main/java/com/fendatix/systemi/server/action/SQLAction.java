/*
 * Runs a stored SQL statement through a lite agent over a communication channel. performAction
 * first loads the action's database settings, SQL text and agent name, then resolves the channel
 * and sends one XML EXECUTE command per parameter instance, naming this action as listener.
 * Replies arrive later in receive, where a SAX handler reports any EXCEPTION element through
 * reportError. performAction must load the definition before building commands, because
 * prepareCommand and the channel lookup read the loaded fields.
 */
package com.fendatix.systemi.server.action;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.channel.ChannelEvent;
import com.fendatix.systemi.interfaces.channel.ChannelListener;
import com.fendatix.systemi.interfaces.channel.CommunicationChannel;
import com.fendatix.systemi.server.channel.Utils;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.Metricparameterstore;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

public class SQLAction extends Action implements ChannelListener {

    public static String CLASS_ID = "SQLAction";

    private static String EVENTASSIGN_PROC="si_ems_sv.process_event_assignments";

    /** Default select for SQL actions */
    public static final String ACTIONS = "select  db_login,db_password,database_url ," +
            "max_lite_agent_connections,  " +
            "si_ent_applications.database_version, program_name," +
            "lite_agent_name, ms_sql from si_ent_applications, si_corrective_actions " +
            "where si_corrective_actions.application_id=si_ent_applications.application_id ";

    /** Parameter set for actions*/
    protected Metricparameterstore parameterStore;

    /**
     * getActionInformation fills these connection fields from the application row, and
     * prepareCommand reads them. They stay null or zero until performAction has loaded the
     * definition.
     */
    protected String dbURL;
    protected String dbLogin;
    protected String dbPassword;
    protected int maxConnections;

    /**
     * Passed to Utils.resolveChannel as the first argument when the channel is looked up.
     */
    protected String liteAgentName;

    /**
     * Resolved again on every performAction call. The anonymous parameter callback reads this
     * field to send each command.
     */
    protected com.fendatix.systemi.interfaces.channel.CommunicationChannel communicationChannel;

    /** Used as command for lite agent*/
    protected String ms_Sql="";
    private ArrayList eventAssignParams = new ArrayList();
    final boolean messengerEnabled = true;

    /**CTOR*/
    public SQLAction(ResultSet rs, Connection conn) throws SQLException{
        // Passes a null store, so a store is built from the row's ACTION_ID when a row and
        // connection are given.
        this(rs, conn, null);
    }

    /**CTOR*/
    public SQLAction(ResultSet rs, Connection conn, Metricparameterstore parmSet) throws SQLException {
        super(rs, conn);

	    // With no row or connection, only the given store is kept, and correctiveActionID stays as
	    // the superclass left it.
	    if (rs == null || conn == null) {
            parameterStore = parmSet;
            return;
        }

	    correctiveActionID = rs.getInt("CORRECTIVE_ACTION_ID");

	    // A store passed in is used as is; otherwise one is built for the row's ACTION_ID, keyed
	    // by the "ACTION_ID" column name.
	    parameterStore = (parmSet != null) ? parmSet :
            Metricparameterstore.createParameterStore(conn, rs.getLong("ACTION_ID"),
                "ACTION_ID");
    }

 //********************************Main virtual *********************************************************
    /** Retrives additional information about action; false, with the error reported, if it cannot be read */
    private boolean getActionInformation(Connection conn){
        PreparedStatement pstmt;

        // The ID is appended as a number. For correctiveActionID 42 the filter becomes "... AND
        // SI_CORRECTIVE_ACTIONS.CORRECTIVE_ACTION_ID=42".
        String lcomm = new StringBuffer(ACTIONS).append(" AND SI_CORRECTIVE_ACTIONS.CORRECTIVE_ACTION_ID=").append(correctiveActionID).toString();

        pstmt = null;
	    ResultSet rs = null;
        pstmt = SQLHelper.prepareStatement(conn, lcomm);
   	    rs = SQLHelper.executeQuery(conn, pstmt);
        try
        {
            // there should be one loop run
            if (rs != null)
            {
                // If several rows match, the last row's values win. If no row matches, the fields
                // keep their earlier values and the method still returns true.
                while(rs.next()){
                    ms_Sql = rs.getString("MS_SQL");
                    dbLogin = rs.getString("DB_LOGIN");
                    dbURL = rs.getString("DATABASE_URL");
                    dbPassword = rs.getString("DB_PASSWORD");
                    maxConnections = rs.getInt("MAX_LITE_AGENT_CONNECTIONS");
                    liteAgentName = rs.getString("LITE_AGENT_NAME");
                }
                return true;
            }
            // A query that could not run gives no result set; SQLHelper has logged why.
            reportError("Definition of action " + correctiveActionID + " could not be read.");
        }
        catch(Exception ex)
        {
            // Errors are logged and reported, and performAction sends nothing.
            Logger.error(CLASS_ID, "Exception...", ex);
            reportError(ex.getMessage());
        }
        finally
        {
	        // Closing in finally releases the result set and statement on the success path and
	        // after an exception alike.
	        SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(pstmt);
        }
        return false;
    }


    /** Prepare sql for transmition to agent using parameterset */
    private String prepareCommand(Metricparameterstore pStore){
        StringBuffer buf = new StringBuffer();
        // The command is an XML prolog, then a DOCTYPE only when the DTDURL property is set, then
        // an EXECUTE element with connection attributes and the SQL as its text.
        buf.append("<?xml version=\"1.0\"?>\n");
        if(Controller.getProperty("DTDURL") != null)
        {
            buf.append("<!DOCTYPE METRIC SYSTEM \"");
            buf.append(Controller.getProperty("DTDURL"));
            buf.append("\">");
        }
        // The "" + concatenation turns a null field into the string "null" before
        // HttpUtils.htmlEncode sees it.
        buf.append("<EXECUTE  URL=\"").append(HttpUtils.htmlEncode("" + dbURL))
            .append("\" ").append("USER=\"")
            .append(HttpUtils.htmlEncode("" + dbLogin))
            .append("\" ").append("PSWDENC=\"")
            .append(HttpUtils.htmlEncode("" + dbPassword))
            .append("\" ").append("CONNECTIONS=\"")
            .append(maxConnections)
            .append("\"")
            .append(">");
        String sql = ms_Sql;
        // With a store, the SQL is replaced by what applyToByName returns for it. Without a store,
        // the loaded SQL is sent as is.
        if(pStore != null)
            sql = pStore.applyToByName(sql, true, null, null);

        // The SQL text is encoded the same way as the attribute values before it is placed inside
        // EXECUTE.
        buf.append(HttpUtils.htmlEncode("" + sql)).append(" </EXECUTE>");

        return buf.toString();
    }

    /**
     * Returns Communication channel
     */
    private CommunicationChannel getCommunicationChannel() {
        CommunicationChannel channel = null;
        // Looks up the channel by agent name, with the SQL_CHANNELNAME property as the second
        // argument. A null result makes performAction report an error and return false.
        channel = Utils.resolveChannel(liteAgentName, Controller.getProperty("SQL_CHANNELNAME"),
            "SQL channel", true, true);
        return channel;
    }

    /* Virtual perform*/
    public boolean performAction(Connection conn, long eventId, long evTime, long targetTime) {
        boolean result = false;

        // This must run first, because the channel lookup and prepareCommand read liteAgentName,
        // the connection fields and the SQL it loads. An action whose definition cannot be read
        // sends nothing.
        if (!getActionInformation(conn))
            return false;
        communicationChannel = getCommunicationChannel();
	    if (communicationChannel != null) {
            try {
		        // A disconnected channel gets a connect(true) call and a warning before any send.
		        if (!communicationChannel.isConnected()) {
		            Logger.warning(CLASS_ID, "An attempt to send a message to disconnected channel. " +
				    "A step to connect it will have been done.", null);
		            communicationChannel.connect(true);
		        }

		        // With a store, doForAllParameterInstances calls the callback once per parameter
		        // set, so one command is sent per instance, each prepared from that instance's
		        // store.
		        if (parameterStore != null) {
                	// populate these parameters prior to sending
                	parameterStore.doForAllParameterInstances(conn,
                    	new Metricparameterstore.DoableForParametersSet() {
                        	public void doForSet(Connection conn, Metricparameterstore pStore)
                            throws Throwable {
                                Logger.debug(CLASS_ID, "Doing the parameters -inside loop", null);
                                // SQLAction.this is needed here because a plain this inside the
                                // anonymous class would be the callback, not the listener.
                                communicationChannel.send(prepareCommand(pStore), SQLAction.this);
                        	}
                    	}, evTime, targetTime, eventId, true);
		        } else {
		            Logger.debug(CLASS_ID, "Doing No Parameters found for this action. continuing without them", null);
		            communicationChannel.send(prepareCommand(null), this);
		        }

                // True only means every send returned without throwing. The SQL's own outcome
                // comes back later through receive.
                result = true;
            }
	        catch (Throwable th) {
                // Any Throwable from connect, the parameter loop or send is logged and reported,
                // and the result is false.
                Logger.error(CLASS_ID, "", th);
                reportError(th.getMessage());
                result = false;
	        }
        }
	    else {
            reportError("commChannel was NULL");
	    }

        return result;
    }

 //********************************Channel listener implementation******************************************
    /*Overriden virtual receive.*/
    public void receive(ChannelEvent evt){

	    // A new handler per reply keeps the handler's fields, such as the metric name and buffer,
	    // from carrying over between replies.
	    Parser xmlParser = Controller.getXmlParser(true);
	    xmlParser.setDocumentHandler(new SQLActionResultHandler());
	    // Every external entity, such as a DTD named in a DOCTYPE, resolves to empty input, so
	    // parsing never fetches it.
	    xmlParser.setEntityResolver(new EntityResolver() {
	        public InputSource resolveEntity(String publicId, String systemId) {
	            return new InputSource(new StringReader(""));
	        }
	    });

	    try {
            xmlParser.parse(new InputSource(evt.getReader()));
        }
	    catch (SAXException se) {

            // Logs the exception wrapped inside the SAXException when there is one, otherwise the
            // SAXException itself, together with the event.
            Logger.error(CLASS_ID,
            			"App Agent did not well formed or valid document or another problem's happened, b'cause "+se.getMessage()+
            ".\nReceived XML document:\n" + evt, (se.getException() != null) ? se.getException() : se) ;

	    }
	    catch (IOException ie) {
            Logger.error(CLASS_ID, "IO error while reading agent reply", ie);
        }
	    catch(Exception ex){
            Logger.error(CLASS_ID, "Error while running metric", ex);
        }
    }

    /**
     * SAX handler for results from App Manager Agent
     */
    class SQLActionResultHandler implements DocumentHandler {

	    static final String METRIC_TAG = "METRIC";  static final String RESULT_TAG = "RESULT";
	    static final String FIELD_TAG  = "FIELD";   static final String META_TAG   = "META";
	    static final String EXCEPTION_TAG = "EXCEPTION";	static final String ROWDATA_TAG = "ROWDATA";

	    static final String RUNDATE_ATTR = "RUN_DATE";	static final String NAME_ATTR   = "NAME";
	    static final String ORDER_ATTR   = "ORDER";     static final String TYPE_ATTR   = "TYPE";
	    static final String CODE_ATTR    = "CODE";

	    StringBuffer rowData;     // accumulates FIELDs of the ROWDATA & EXCEPTION tag
	    String    name;		  // metric name
	    int  maxField = 1;  	  // number of fields per ROWDATA
	    int		  exceptionCode;  // exception code or 0 if it can't be parsed

	    /** Receive the document locator */
	    public void setDocumentLocator(Locator locator) {}

	    /** Receive notification of the beginning of a document */
	    public void startDocument() throws SAXException {}

	    /** Receive notification of the end of a document */
	    public void endDocument() throws SAXException {}

	    /** Receive notification of the start of an element. */
	    public void startElement(String name, AttributeList attrs) throws SAXException {

		    // The METRIC name is kept only so the exception log can say which metric failed.
		    if (METRIC_TAG.equals(name))     this.name = attrs.getValue(NAME_ATTR);
		    else if (ROWDATA_TAG.equals(name)) rowData = new StringBuffer(100);
		    else if (FIELD_TAG.equals(name) || META_TAG.equals(name))
		    {
			    ; // nothing to do
		    } else if (EXCEPTION_TAG.equals(name)) {

		   		try {
                    // A missing or non-numeric CODE makes parseInt throw NumberFormatException, so
                    // CODE="x" or no CODE at all gives 0.
                    exceptionCode = Integer.parseInt(attrs.getValue(CODE_ATTR));
		        } catch (NumberFormatException nfe) {
                    exceptionCode = 0;
		        }

		   		// A fresh buffer collects the exception text through characters until the element
		   		// ends.
		   		rowData = new StringBuffer(100);
		   		Logger.error(CLASS_ID, "Exception tag met.", null);

		    } else if (RESULT_TAG.equals(name)) {
		    }
	    }

	    /** Receive notification of the end of an element. */
	    public void endElement(String name) throws SAXException {
		   if (ROWDATA_TAG.equals(name) || META_TAG.equals(name)){
			   ; // nothing to do

		   } else if (EXCEPTION_TAG.equals(name)) {
                // Reports the collected exception text through the enclosing action's reportError,
                // then drops the buffer so later text is not added to it.
                reportError(rowData.toString());
                Logger.error(CLASS_ID, "Exception (" + exceptionCode + ") " + rowData.toString() +
                    " happened for metric " + this.name, null);
				rowData = null;

           }
	    }

	    /** Receive notification of character data inside an element. */
	    public void characters(char[] ch, int offset, int len) throws SAXException {

		    // Text is kept only after a ROWDATA or EXCEPTION start has created the buffer, and
		    // until an EXCEPTION end clears it.
		    if (rowData != null)
		        rowData.append(ch, offset, len);
	    }

	    /** Receive notification of ignorable whitespace in element content.*/
	    public void ignorableWhitespace(char[] ch, int offset, int len)		throws SAXException {
	    	// Ignorable whitespace is added like other text, so the spacing of exception messages
	    	// is kept.
	    	characters(ch, offset, len);
	    }

	    /** Receive notification of a processing instruction. */
	    public void processingInstruction(String target, String data) throws SAXException {

	    }

    } // SQLActionResultHandler class end

 //********************************Inner classes end*****************************************************
}
