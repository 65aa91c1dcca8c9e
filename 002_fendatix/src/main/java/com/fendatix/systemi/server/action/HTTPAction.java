/*
 * Runs a corrective action by requesting a URL stored for it in SI_CORRECTIVE_ACTIONS. The
 * constructors take the corrective action ID and a parameter store from the action row, or use a
 * store the caller supplies. performAction then reads the URL, the parameter flag and the proxy
 * host and port for that ID. If parameters are requested, it issues one request per parameter set,
 * with the parameters appended as an encoded query string; otherwise it requests the URL once.
 * doSingleAction performs each request and records failures through reportError, so the final
 * result covers both thrown and reported errors.
 */
package com.fendatix.systemi.server.action;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Metricparameters;
import com.fendatix.systemi.server.common.Metricparameterstore;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class HTTPAction extends Action {
	public static final String QRYGETACTIONDETAILS = "SELECT PROGRAM_NAME, PARAMETER_FLAG, SHELL_HOST, SHELL_PORT, SHELL_USERNAME, SHELL_PASSWORD, SHELL_SECURITY_CODE FROM SI_CORRECTIVE_ACTIONS WHERE CORRECTIVE_ACTION_ID=";
	private static final String CLASS_ID = "HTTPAction";

	/**
	 * Delegates with a null store, so the store is loaded from the row's ACTION_ID whenever a row
	 * and a connection are given.
	 */
	public HTTPAction(ResultSet resultset, java.sql.Connection connection)
			throws SQLException {
		this(resultset, connection, null);
	}

	public HTTPAction(ResultSet resultset, java.sql.Connection connection,
			Metricparameterstore metricparameterstore) throws SQLException {
		super(resultset, connection);
		// Without a row or connection nothing is read; correctiveActionID keeps whatever the
		// superclass left and the caller's store, possibly null, is used as is.
		if (resultset == null || connection == null) {
			parameters = metricparameterstore;
		} else {
			correctiveActionID = resultset.getInt("CORRECTIVE_ACTION_ID");
			// A caller-supplied store takes precedence; otherwise a store is loaded keyed on the
			// ACTION_ID column value.
			parameters = metricparameterstore == null ? Metricparameterstore
					.createParameterStore(connection, resultset
							.getInt("ACTION_ID"), "ACTION_ID")
					: metricparameterstore;
		}
	}

	public boolean performAction(final java.sql.Connection dbcon,
			final long sourceId, final long instance, long processId) {
		Object obj = null;
		PreparedStatement preparedstatement;
		// The statement is assigned inside the argument list so the finally block can close it
		// along with the result set.
		ResultSet resultset = com.fendatix.systemi.sql.SQLHelper
				.executeQuery(
						dbcon,
						preparedstatement = com.fendatix.systemi.sql.SQLHelper
								.prepareStatement(
										dbcon,
										(new StringBuffer())
												.append(
														"SELECT PROGRAM_NAME, PARAMETER_FLAG, SHELL_HOST, SHELL_PORT, SHELL_USERNAME, SHELL_PASSWORD, SHELL_SECURITY_CODE FROM SI_CORRECTIVE_ACTIONS WHERE CORRECTIVE_ACTION_ID=")
												.append(correctiveActionID)
												.toString()));
		try {
			// A missing or empty result is only logged, not reported, so the method then returns
			// whatever getErrorDetails() already says.
			if (resultset == null || false == resultset.next()) {
				Logger
						.error(
								"HTTPAction",
								(new StringBuffer())
										.append(
												"Query SELECT PROGRAM_NAME, PARAMETER_FLAG, SHELL_HOST, SHELL_PORT, SHELL_USERNAME, SHELL_PASSWORD, SHELL_SECURITY_CODE FROM SI_CORRECTIVE_ACTIONS WHERE CORRECTIVE_ACTION_ID=")
										.append(correctiveActionID).append(
												" did not produce"
														+ " any action details.")
										.toString(), null);
			} else {
				final String url = resultset.getString(1);
				// Any value other than exactly "N", including null, counts as a request to append
				// parameters.
				boolean foundParam = !"N".equals(resultset.getString(2));
				String proxyHost = resultset.getString(3);
				// These are JVM-wide system properties and are not cleared here, so they remain
				// set after this action; the port is taken from column 4 as text.
				if (proxyHost != null && proxyHost.length() > 0) {
					System.getProperties().put("proxySet", "true");
					System.getProperties().put("proxyHost", proxyHost);
					System.getProperties().put("proxyPort",
							resultset.getString(4));
				}

				if (foundParam) {
					// The exception is caught by the outer catch, logged and recorded through
					// reportError, and the method returns false.
					if (parameters == null)
						throw new IllegalStateException(
								"Requested parameters, but not defined.");
					parameters
							.doForAllParameterInstances(
									dbcon,
									new com.fendatix.systemi.server.common.Metricparameterstore.DoableForParametersSet() {

										public void doForSet(
												java.sql.Connection conn,
												Metricparameterstore singleParamStore)
												throws Throwable {
											String singleUrlStr;
											singleUrlStr = url;

											if (singleUrlStr.indexOf('?') > 0) {
												if (singleUrlStr.endsWith("&") == false)
													singleUrlStr = (new StringBuffer())
															.append(
																	singleUrlStr)
															.append('&')
															.toString();
											} else {
												singleUrlStr = (new StringBuffer())
														.append(singleUrlStr)
														.append('?').toString();
											}
											for (int i = 0; i < singleParamStore
													.size(); i++) {
												Metricparameters singleParam = (Metricparameters) singleParamStore
														.get(i);
												if (singleParam != null) {
													singleUrlStr = (new StringBuffer())
															.append(singleUrlStr)
															.append(
																	com.fendatix.util.HttpUtils
																			.urlEncode(singleParam
																					.getParameterName()))
															.append('=')
															.append(
																	com.fendatix.util.HttpUtils
																			.urlEncode(singleParam
																					.getParameterValue()))
															.append('&')
															.toString();
												}
											}
											// A failed request is turned into an exception naming
											// the URL and handed back to
											// doForAllParameterInstances.
											if (doSingleAction(singleUrlStr) == false)
												throw new Exception(
														(new StringBuffer())
																.append(
																		" problem in hit URL ")
																.append(
																		singleUrlStr)
																.toString());
										}
									}, instance, processId, sourceId, true);
				} else if (doSingleAction(url) == false) {
					throw new Exception((new StringBuffer()).append(
							" problem in hit URL ").append(url).toString());
				}
			}
		} catch (Throwable e) {
			// Any Throwable, from the query, the parameter iteration or a failed request, is
			// logged, recorded as the error and ends the action with false.
			Logger.error("HTTPAction", "", e);
			reportError(e.getMessage());
			return false;
		} finally {
			com.fendatix.systemi.sql.SQLHelper.closeResultSet(resultset);
			com.fendatix.systemi.sql.SQLHelper
					.closeStatement(preparedstatement);
		}
		// An error recorded through reportError without an exception, such as an HTTP status from
		// doSingleAction, still makes this false.
		return getErrorDetails() == null;
	}

	/**
	 * Opens the URL; an HTTP status of 400 or above reports the server's message and fails.
	 * Non-HTTP connections skip the status check. The content is then fetched and closed if it is
	 * a stream, and the call returns true only if that finishes without an IOException.
	 */
	protected boolean doSingleAction(String urlString) {
		boolean succeeded = false;
		try {
			URL url = new URL(urlString);
			URLConnection urlconnection = url.openConnection();
			if (urlconnection instanceof HttpURLConnection) {
				if (((HttpURLConnection) urlconnection).getResponseCode() >= 400)
					reportError(((HttpURLConnection) urlconnection)
							.getResponseMessage());
				else
					succeeded = true;
			} else {
				succeeded = true;
			}
			if (succeeded) {
				// Reset first so that an IOException thrown by getContent leaves the result false.
				succeeded = false;
				Object content = urlconnection.getContent();
				if (content instanceof InputStream)
					((InputStream) content).close();
				succeeded = true;
			}
		} catch (MalformedURLException malformedurlexception) {
			Logger.error("HTTPAction",
					(new StringBuffer()).append(urlString).append(" isn't valid URL")
							.toString(), null);
			reportError(malformedurlexception.getMessage());
		} catch (IOException ioexception) {
			Logger.error("HTTPAction", "", ioexception);
			reportError(ioexception.getMessage());
		}
		return succeeded;
	}
}
