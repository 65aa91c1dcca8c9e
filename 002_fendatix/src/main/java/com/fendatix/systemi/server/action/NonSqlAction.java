/*
 * Runs a corrective action by sending an XML request over a communication channel and taking the
 * reply through the listener callback. performAction loads the action's XML definition, builds a
 * NonSqlMetric from it and resolves the channel by agent name. It sends the metric's input XML
 * once, or once per parameter set when a store exists. receive parses each reply with
 * ActionResultHandler, which reports every EXCEPTION element as an error on this action. Since
 * replies arrive separately, performAction's boolean reflects only errors recorded before it
 * returns.
 */
package com.fendatix.systemi.server.action;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.channel.ChannelEvent;
import com.fendatix.systemi.interfaces.channel.CommunicationChannel;
import com.fendatix.systemi.server.channel.Utils;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.Metricparameterstore;
import com.fendatix.systemi.server.component.NonSqlMetric;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

public final class NonSqlAction extends Action implements
		com.fendatix.systemi.interfaces.channel.ChannelListener {
	private static final String CLASS_ID = "NonSqlAction";

	public NonSqlAction(ResultSet resultset, java.sql.Connection connection)
			throws SQLException {
		this(resultset, connection, null);
	}

	/**
	 * A caller-supplied store takes precedence; otherwise one is loaded from the row's ACTION_ID,
	 * and without a row or connection the given store is used as is.
	 */
	public NonSqlAction(ResultSet resultset, java.sql.Connection connection,
			Metricparameterstore metricparameterstore) throws SQLException {
		super(resultset, connection);
		if (resultset == null || connection == null) {
			parameters = metricparameterstore;
		} else {
			correctiveActionID = resultset.getInt("CORRECTIVE_ACTION_ID");
			parameters = metricparameterstore == null ? Metricparameterstore
					.createParameterStore(connection, resultset
							.getInt("ACTION_ID"), "ACTION_ID")
					: metricparameterstore;
		}
	}

	public boolean performAction(final Connection con, final long tReportRunId,
			final long rcaInstanceId, long processId) {
		PreparedStatement pstmtQrySel = com.fendatix.systemi.sql.SQLHelper
				.prepareStatement(con, (new StringBuffer())
						.append(
								"SELECT XML FROM SI_CORRECTIVE_ACTIONS WHERE CORRECTIVE_ACTION_ID = ")
						.append(correctiveActionID).toString());
		ResultSet rsetQrySel = com.fendatix.systemi.sql.SQLHelper
				.executeQuery(con, pstmtQrySel);
		try {
			// A missing definition is thrown, caught below, recorded as the error and returns
			// false.
			if (rsetQrySel == null || false == rsetQrySel.next()) {
				throw new Exception((new StringBuffer())
						.append("No definition for action ").append(
								correctiveActionID).append(" found.")
						.toString());
			}

			final NonSqlMetric nsm = NonSqlMetric.createFromXml(rsetQrySel
					.getString("XML"));
			// The metric is named after the action, for example "CorrectiveAction_42" for ID 42,
			// and tagged with the instance and process IDs.
			nsm.setName((new StringBuffer()).append("CorrectiveAction_").append(
					correctiveActionID).toString());
			nsm.setId(correctiveActionID);
			nsm.setInstance(rcaInstanceId);
			nsm.setProcess(processId);

			String agentName = null;
			// The agent name is optional; null is passed on to resolveChannel together with the
			// configured NON_SQL_CHANNELNAME.
			if (null != nsm.getField("x_agent_name_xml")) {
				agentName = (String) nsm.getField("x_agent_name_xml");
			}
			final CommunicationChannel commChannel = Utils.resolveChannel(
					agentName, Controller.getProperty("NON_SQL_CHANNELNAME"),
					"Non SQL channel", true, false);

			// Only this initial check fails the action; later disconnections inside the parameter
			// loop trigger a reconnect instead.
			if (null == commChannel || false == commChannel.isConnected()) {
				Logger.error(CLASS_ID,
						"commChannel not connected or not found.  skiping exec of action "
								+ correctiveActionID, null);
				throw new Exception(
						"commChannel not connected or not found.  skiping exec of action "
								+ correctiveActionID);
			}

			if (parameters != null) {
				parameters
						.doForAllParameterInstances(
								con,
								new com.fendatix.systemi.server.common.Metricparameterstore.DoableForParametersSet() {

									public void doForSet(
											java.sql.Connection conn1,
											Metricparameterstore multiPass)
											throws Throwable {
										// replace values here
										nsm.assignParams(multiPass);
										// The channel can drop between parameter sets, so a
										// reconnect is attempted before each send rather than
										// failing.
										if (!commChannel.isConnected()) {
											Logger
													.warning(CLASS_ID,
															"An attempt to send a message to disconnected channel. A step to connect it will have been done.",
															null);
											commChannel.connect(true);
										}
										// Passing the enclosing action as listener routes the
										// reply for this send to receive.
										commChannel.send(nsm.getInXml(),
												NonSqlAction.this);
									}
								}, rcaInstanceId, processId, tReportRunId,
								true);
			} else {
				commChannel.send(nsm.getInXml(), this);
			}
		} catch (Throwable e) {
			Logger.error(CLASS_ID, "", e);
			reportError(e.getMessage());
			return false;
		} finally {
			com.fendatix.systemi.sql.SQLHelper.closeResultSet(rsetQrySel);
			com.fendatix.systemi.sql.SQLHelper
					.closeStatement(pstmtQrySel);
		}

		return getErrorDetails() == null;
	}

	public void receive(ChannelEvent event) {
		if (event != null) {
			// A new handler per event keeps exception text and code from carrying over between
			// replies.
			Parser xmlParser = Controller.getXmlParser(true);
			xmlParser.setDocumentHandler(new ActionResultHandler(this));
			Logger.error(CLASS_ID, "Channel event= " + event, null);

			try {
				xmlParser.parse(new InputSource(event.getReader()));
			} catch (SAXException e) {
				Logger.error(CLASS_ID,
						"App Agent sent not well or valid formed document.", e);
				reportError("App Agent sent not well or valid formed document."
						+ e.getMessage());
			} catch (Exception ex) {
				reportError("Error in processing action result " + ex.getMessage()); 
				Logger.error(CLASS_ID, "Exception!", ex);
			}
		}
	}

	/**
	 * Collects the text inside each EXCEPTION element and reports it on the owning action when the
	 * element closes; text outside such elements is ignored because rowData is null there.
	 */
	static class ActionResultHandler extends HandlerBase {
		final static String EXCEPTION_TAG = "EXCEPTION";
		final static String CODE_ATTR = "CODE";

		StringBuffer rowData;
		int exceptionCode;

		private final NonSqlAction nonSqlAction;

		ActionResultHandler(NonSqlAction a_NonSqlAction) {
			super();
			this.nonSqlAction = a_NonSqlAction;
		}

		public void startElement(String title, AttributeList attrs)
				throws SAXException {
			if (EXCEPTION_TAG.equals(title)) {
				// A fresh buffer starts collecting; its non-null state is what lets characters()
				// append.
				rowData = new StringBuffer(100);
				Logger.debug(CLASS_ID, "Exception tag met.", null);
				try {
					// A missing CODE attribute makes parseInt receive null, which throws
					// NumberFormatException, so both missing and non-numeric codes give 0.
					exceptionCode = Integer.parseInt(attrs.getValue(CODE_ATTR));
				} catch (NumberFormatException ex) {
					exceptionCode = 0;
				}
			}
		}

		public void endElement(String title) throws SAXException {
			if (EXCEPTION_TAG.equals(title)) {
				// report error
				nonSqlAction.reportError(rowData.toString());
				Logger.error(CLASS_ID, "Exception (" + exceptionCode + ") "
						+ rowData.toString() + " happened for action id "
						+ nonSqlAction.correctiveActionID, null);
				// Clearing the buffer stops text after the element from being collected.
				rowData = null;
			}
		}

		public void characters(char ach[], int i, int j) throws SAXException {
			if (rowData != null) {
				rowData.append(ach, i, j);
			}
		}

		public void ignorableWhitespace(char ach[], int i, int j)
				throws SAXException {
			// Whitespace is kept as part of the exception text, like ordinary characters.
			characters(ach, i, j);
		}
	}

}
