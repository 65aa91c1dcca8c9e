/*
 * Runs a corrective action by sending an XML command over a SQL channel and handling the XML
 * reply. performAction first loads the procedure name and connection details for
 * correctiveActionID, then resolves the channel and connects it if needed. It then sends one
 * command per parameter set the store yields, or a single parameterless command. prepareCommand
 * builds a STORE element with encoded attributes and one PARAMETER element per entry, and for the
 * event-assignment procedure it also hands the values to the messenger component. receive is the
 * channel callback, and ProcedureResultHandler reports any EXCEPTION element through reportError.
 */
package com.fendatix.systemi.server.action;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.channel.ChannelEvent;
import com.fendatix.systemi.interfaces.channel.ChannelListener;
import com.fendatix.systemi.interfaces.channel.CommunicationChannel;
import com.fendatix.systemi.messenger.MessengerConnector;
import com.fendatix.systemi.server.channel.Utils;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.Metricparameters;
import com.fendatix.systemi.server.common.Metricparameterstore;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

public class CorrectiveAction extends Action implements ChannelListener
	{

	/**
	 * Compared with procedureName by exact, case-sensitive equals, so only this spelling triggers
	 * the messenger step.
	 */
	private static String EVENTASSIGN_PROC = "si_ems_sv.process_event_assignments";

	public CorrectiveAction (ResultSet rs, Connection conn) throws SQLException
		{
		// Passing a null store makes the constructor load the store by ACTION_ID.
		this(rs, conn, null);
		}

	/**
	 *	Uses the given parameter store, or loads the store of the action
	 *	when none is given.
	 */
	public CorrectiveAction (ResultSet rs, Connection conn, Metricparameterstore parmStore) throws SQLException
		{
		super(rs, conn);
		// Without both rs and conn, correctiveActionID is not read and the given store, possibly
		// null, is used as is. A null store makes performAction send a parameterless command.
		if( rs != null && conn != null) {
			correctiveActionID = rs.getInt("CORRECTIVE_ACTION_ID");
			if (parmStore != null) {
				parameterStore = parmStore;
			} else {
				parameterStore = Metricparameterstore.createParameterStore( conn,
				                   rs.getLong("ACTION_ID"), "ACTION_ID" );
			}
		} else {
			parameterStore = parmStore;
		}
	}

	/**
	 * Fills the connection and procedure fields from the first matching row and warns when a
	 * second row exists. Errors are logged, and the fields then keep their previous values.
	 * CLASS_ID is static, so the action name set here becomes the log tag for every instance.
	 */
	private void getActionInformation(Connection conn)
		{
		String query =
		  "select  db_login," +
		  "db_password," +
		  "database_url ," +
		  "max_lite_agent_connections, " +
		  " si_ent_applications.database_version, " +
		  "program_name," +
		  "lite_agent_name" +
		  " from si_ent_applications, si_corrective_actions where si_corrective_actions.application_id=si_ent_applications.application_id " +
		  " AND SI_CORRECTIVE_ACTIONS.CORRECTIVE_ACTION_ID=" + correctiveActionID;

		ResultSet rs = null;

		PreparedStatement pstmt = SQLHelper.prepareStatement(conn, query);
		rs = SQLHelper.executeQuery(conn, pstmt);
		try
			{

			if (rs != null)
				{
				if (rs.next())
					{
					procedureName = rs.getString("PROGRAM_NAME");
					dbLogin = rs.getString("DB_LOGIN");
					dbURL = rs.getString("DATABASE_URL");
					dbPassword = rs.getString("DB_PASSWORD");
					maxConnections = rs.getInt("MAX_LITE_AGENT_CONNECTIONS");
					dbVersion = rs.getString("DATABASE_VERSION");
					liteAgentName = rs.getString("LITE_AGENT_NAME");
					CLASS_ID = getActionName();
					if (CLASS_ID == null) CLASS_ID = "CorrectiveAction";
					}

				if (rs.next()) Logger.warning(CLASS_ID, "Action " + this.toString() +
								" has multiple records in definition.", null);
				}
			}
		catch (Exception ex)
			{
			Logger.error(CLASS_ID, "Exception at getting action info.", ex);
			}
		finally
			{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(pstmt);
			}
		}

	private String prepareCommand(Metricparameterstore pStore)
		{
		StringBuffer commandBuffer = new StringBuffer();

		commandBuffer.append("<?xml version=\"1.0\"?>\n");
		// The DOCTYPE line is added only when the DTDURL property is set.
		if (Controller.getProperty("DTDURL") != null)
			{
			commandBuffer.append("<!DOCTYPE METRIC SYSTEM \"");
			commandBuffer.append(Controller.getProperty("DTDURL"));
			commandBuffer.append("\">");
			}

		String tmp;
		int i;
		// With a store, the call text comes from SQLHelper.prepareSQLQuery using the parameter
		// count. Without one, the name is lowercased, so procedure "P" gives "{call p}".
		if (pStore != null)
			{
			i = pStore.size();
			tmp = "{" + SQLHelper.prepareSQLQuery(i, procedureName) + "}";
			}
		else
			{
			tmp = "{call " + procedureName.toLowerCase() + "}";
			}

		// Each attribute value is concatenated with "" before encoding, so a null field is sent as
		// the text "null".
		commandBuffer.append("<STORE NAME=\"" + tmp + "\" " +
		"URL=\"" +
		HttpUtils.htmlEncode("" + dbURL) + "\" " +
		"USER=\"" + HttpUtils.htmlEncode("" + dbLogin) + "\" " +
		"PSWDENC=\"" + HttpUtils.htmlEncode("" + dbPassword) + "\" " +
		"CONNECTIONS=\"" + maxConnections + "\"" +
		">");
		commandBuffer.append("\n");

		Metricparameters parameter;

		i = 1;
		if (pStore != null)
			{
			for (int ndx = 0; ndx < pStore.size(); ndx++)
				{
				parameter = (Metricparameters)pStore.elementAt(ndx);

				String parameterText = "<PARAMETER ORDER=\"" +
				  parameter.getSequenceNumber() +
				  "\"" +
				  " TYPE_ID=\"" +
				  parameter.getParameterType() +
				  "\"";

				String directionParm = "";
				// A direction other than the three constants leaves DIRECTION empty.
				switch (parameter.getDirection())
					{
					case Metricparameters.IN:
						directionParm = "IN";
						break;
					case Metricparameters.OUT:
						directionParm = "OUT";
						break;
					case Metricparameters.INOUT:
						directionParm = "INOUT";
						break;
					}

				parameterText += " DIRECTION=\"" + directionParm + "\"";
				String val = parameter.getParameterValue();

				// A null value of parameter type 3 or 4 is sent as "0". Other null values become
				// "null" through the "" concatenation below.
				if (val == null && (parameter.getParameterType() == 3 || parameter.getParameterType() == 4))
					val = "0";

				parameterText += ">" + HttpUtils.htmlEncode("" + val) + "</PARAMETER>";

				// Values are collected in store order, including the "0" substitution, for the
				// messenger call after the loop.
				if (procedureName.equals(EVENTASSIGN_PROC)) eventAssignParams.add(val);

				commandBuffer.append(parameterText);
				commandBuffer.append("\n");
				}
			// The list is cleared in both branches, so each parameter set starts with an empty
			// list.
			if (procedureName.equals(EVENTASSIGN_PROC))
				{
				MessengerConnector messengerBean =
				  (MessengerConnector)Controller.getComponent(
				  "Messenger Connector", 0);

				if (messengerBean != null)
					{
					messengerBean.notifyNewEvent(eventAssignParams);
					// The list is cleared after each call, with or without a messenger.
					eventAssignParams.clear();
					}
				else
					{
					Logger.warning(CLASS_ID, "holder value null...", null);
					eventAssignParams.clear();
					}

				}
			}

		commandBuffer.append("</STORE>");

		return commandBuffer.toString();
		}

	private CommunicationChannel getCommunicationChannel()
		{
		return Utils.resolveChannel(
						liteAgentName,
						Controller.getProperty("SQL_CHANNELNAME"),
						"SQL channel",
						true,
						true);
		}

	/**
	 * Returns true only when every send finished without throwing. Any Throwable is logged,
	 * reported and gives false. A null channel is reported and also gives false. iid, start and
	 * end only select the parameter sets through doForAllParameterInstances.
	 */
	public boolean performAction(Connection conn, long iid, long start, long end)
		{
		boolean sent = false;
		// Must run before prepareCommand, which reads procedureName and the connection fields set
		// there.
		getActionInformation(conn);
		communicationChannel = getCommunicationChannel();
		if (communicationChannel != null)
			{
			try
				{
				if (!communicationChannel.isConnected())
					{
					Logger.warning(CLASS_ID,
				   "An attempt to send a message to disconnected channel. A step to connect it will have been done.",
				   null);
				  communicationChannel.connect(true);
					}
				if (parameterStore != null)
					{

					parameterStore.doForAllParameterInstances(conn,
														new Metricparameterstore.DoableForParametersSet()
						{
						public void doForSet(Connection c, Metricparameterstore s) throws Throwable
							{
							// Passing the outer instance as listener routes each reply to receive.
							communicationChannel.send(prepareCommand(s), CorrectiveAction.this);
							}
						}, start, end, iid, true);
					}
				else
					{
					Logger.debug(CLASS_ID, "Execution of parameterless action " + this.toString(), null);
					communicationChannel.send(prepareCommand(null), this);
					}
				sent = true;
				}
			catch (Throwable e)
				{
				Logger.error(CLASS_ID, "", e);
				reportError(e.getMessage());
				return false;
				}
			}
		else
			{
			reportError("commChannel was NULL");
			}

		return sent;
		}

	/**
	 * Parses the reply on the channel. I/O errors during parsing are logged.
	 */
	public void receive(ChannelEvent ce)
		{
		// A SAXException is logged with the exception it wraps, when there is one, instead of the
		// wrapper.
		Parser parser = Controller.getXmlParser(true);
		parser.setDocumentHandler(new ProcedureResultHandler());
		try
			{
			parser.parse(new InputSource(ce.getReader()));
			}
		catch (SAXException ex)
			{
			Logger.error(CLASS_ID,
				   "App Agent did not well formed or valid document or another problem's happened, b'cause " +
				   ex.getMessage() +
				   ".\nReceived XML document:\n" +
				   ce,
				   ex.getException() != null ? ex.getException() : ex);
			}
		catch (IOException ex) { Logger.error(CLASS_ID, "I/O error while reading reply for action " + this.toString(), ex); }
		catch (Exception ex) { Logger.error(CLASS_ID, "Error while running action " + this.toString(), ex); }
		}

	/**
	 * SAX1 handler for the reply. Text is collected only while rowData is non-null, that is from a
	 * ROWDATA or EXCEPTION start until an EXCEPTION end. name holds the NAME attribute of the
	 * METRIC element for log messages.
	 */
	class ProcedureResultHandler implements DocumentHandler
		{
		static final String METRIC_TAG = "METRIC";
		static final String RESULT_TAG = "RESULT";
		static final String FIELD_TAG = "FIELD";
		static final String META_TAG = "META";
		static final String EXCEPTION_TAG = "EXCEPTION";
		static final String ROWDATA_TAG = "ROWDATA";
		static final String RUNDATE_ATTR = "RUN_DATE";
		static final String NAME_ATTR = "NAME";
		static final String ORDER_ATTR = "ORDER";
		static final String TYPE_ATTR = "TYPE";
		static final String CODE_ATTR = "CODE";

		StringBuffer rowData;
		String name;
		int maxField = 1, exceptionCode;

		public void setDocumentLocator(Locator locator) { }
		public void startDocument() throws SAXException { }
		public void endDocument() throws SAXException { }
		public void startElement(String tagName, AttributeList attrs) throws SAXException
			{
			if (METRIC_TAG.equals(tagName))
				name = attrs.getValue(NAME_ATTR);
			else if (ROWDATA_TAG.equals(tagName))
				{
				rowData = new StringBuffer(100);
				}
			else if (FIELD_TAG.equals(tagName) ||
				   META_TAG.equals(tagName)) ;
			else if (EXCEPTION_TAG.equals(tagName))
				{
				rowData = new StringBuffer(100);
				Logger.error(CLASS_ID, "Exception tag met.", null);
				try
					{ exceptionCode = Integer.parseInt(attrs.getValue(CODE_ATTR)); }
				catch (NumberFormatException nfex) { exceptionCode = 0; }
				}
			else if (RESULT_TAG.equals(tagName)) ;
			}

		public void endElement(String tagName) throws SAXException
			{
			if (ROWDATA_TAG.equals(tagName)) ;
			else if (META_TAG.equals(tagName)) ;
			else if (EXCEPTION_TAG.equals(tagName))
				{
				// The collected text becomes the reported error. Setting rowData to null
				// afterwards stops further text from being appended until the next start tag.
				reportError(rowData.toString());
				Logger.error(CLASS_ID, "Exception (" + exceptionCode + ") " + rowData.toString() +
							 " happened for action " + name, null);
				rowData = null;
				}
			}

		public void characters(char buf[], int offset, int length) throws SAXException
			{
			if (rowData != null)
				rowData.append(buf, offset, length);
			}

		/**
		 * Whitespace is kept as text, so the spacing of an exception message survives.
		 */
		public void ignorableWhitespace(char buf[], int offset, int length) throws SAXException { characters(buf, offset, length); }
		public void processingInstruction(String target, String data) throws SAXException { }

		}

	public static String CLASS_ID = "CorrectiveAction";

	/**
	 * The same select that getActionInformation runs, without the filter on CORRECTIVE_ACTION_ID.
	 */
	public final static String ACTIONS =
	  "select  db_login," +
	  "db_password," +
	  "database_url ," +
	  "max_lite_agent_connections, " +
	  " si_ent_applications.database_version, " +
	  "program_name," +
	  "lite_agent_name" +
	  " from si_ent_applications, si_corrective_actions where si_corrective_actions.application_id=si_ent_applications.application_id ";

	protected Metricparameterstore parameterStore;
	protected String dbURL;
	protected String dbLogin;
	protected String dbPassword;
	protected int maxConnections;
	protected String dbVersion;
	protected String liteAgentName;
	protected CommunicationChannel communicationChannel;

	protected String procedureName = "";

	/**
	 * Per instance and reused across parameter sets; prepareCommand empties it after each
	 * messenger step.
	 */
	private ArrayList eventAssignParams = new ArrayList();

	final boolean messengerEnabled = true;
	}
