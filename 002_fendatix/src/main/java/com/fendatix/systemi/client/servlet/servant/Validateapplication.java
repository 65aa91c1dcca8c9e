/*
 * Checks the database settings or SQL expression posted from an application form by sending an XML
 * METRIC request over the SQL communication channel and turning the reply into a valid or invalid
 * popup page. producePageData resolves the channel and DTD URL and copies the request parameters
 * into session data. validateFormData then calls sendResponse, which builds and sends the request
 * with this object as listener. receive parses each reply with a MetricResultHandler, which stores
 * EXCEPTION text in the shared errormessage buffer. validateFormData chooses the page flags from
 * whatever errormessage holds when sendResponse returns.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.channel.ChannelEvent;
import com.fendatix.systemi.interfaces.channel.ChannelListener;
import com.fendatix.systemi.interfaces.channel.CommunicationChannel;
import com.fendatix.systemi.interfaces.channel.DisconnectedException;
import com.fendatix.systemi.server.channel.Utils;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.util.HttpUtils;

import java.io.IOException;
import java.sql.Connection;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

public class Validateapplication extends BaseFormProcessor implements ChannelListener
{
	private CommunicationChannel communicationChannel = null;
	private boolean valid = false;
	/**
	 * Reply state shared between sendResponse, the inner result handler and validateFormData;
	 * errormessage stays null unless a send fails or an EXCEPTION element arrives.
	 */
	int length = 0;
	private boolean empty = false;

	static final String RESULT_TAG = "RESULT";
	static final String FIELD_TAG = "FIELD";
	static final String META_TAG = "META";
	static final String EXCEPTION_TAG = "EXCEPTION";
	static final String ROWDATA_TAG = "ROWDATA";

	static final String NAME_ATTR = "NAME";
	static final String ORDER_ATTR = "ORDER";
	static final String TYPE_ATTR = "TYPE";
	static final String CODE_ATTR = "CODE";
	static final String METRIC_TAG = "METRIC";
	StringBuffer errormessage;

	String dtdUrl;

	/**
	 * Resolving can fail; the exception is only logged and communicationChannel keeps its earlier
	 * value, which on a fresh object is null.
	 */
	private void getChannel()
	{
		// look up the SQL channel by its configured name
		try
		{
			communicationChannel = Utils.resolveChannel(null, Controller.getProperty("SQL_CHANNELNAME"), "SQL channel", true,
				false);
		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "", e);
		}

		dtdUrl = Controller.getProperty("DTDURL");
	}

	public Validateapplication()
	{
		this.setPopup(true);

	}

	/**
	 * Builds the waiting page, and is the only place getChannel runs, so validateFormData depends
	 * on this having run first on the same object.
	 */
	HashMap producePageData()
	{
		getChannel();

		HashMap data = getSessionData();
		// Clearing first means no key from an earlier form is left behind; put_in_hash then
		// refills the connection fields from the request.
		data.clear();

		empty = false;

		HashMap temp = put_in_hash(data);

		temp.put("just", "SOMETHING");

		temp.put("x_error_message", "Validating Application.  Please wait...");

		temp.put(".buttons", "");

		temp.put(".err_alert", "");

		// For Internet Explorer the page gets meta tags that stop it being cached; other browsers
		// get an empty value.
		if (isIE())
		{
			temp.put(".cache", "<meta http-equiv=\"Expires\" content=\"0\"> \n <meta http-equiv=\"pragma\" content=\"no-cache\">");
		}else{
			temp.put(".cache", "");
		}
		
		return temp;
	}

	/**
	 * Outcomes: no error message gives valid Y and flag Y; an error message gives valid N, flag E
	 * and an OK button that closes the window; an exception gives valid U and flag E.
	 */
	HashMap validateFormData()
	{

		HashMap data = getSessionData();

		Connection db = null;

		try
		{

			// The connection is only tested for null and handed back in finally; the request
			// itself goes over the channel.
			db = getDefaultConnection(CLASS_ID, false);

			if (db == null)
			{

				Logger.debug(CLASS_ID, "ERROR in VALIDATE , connection=null!", null);

			}
			//send out the request
			data = sendResponse(data);

			if (errormessage != null)
			{
				Logger.debug(CLASS_ID, "debug mess=" + errormessage, null);

				//drop the exception class names and ORA- codes from the message
				errormessage = normalize(errormessage);
			}

			if (errormessage == null)
			{

				data.put("x_error_message", getResource().getString("valid"));

				data.put("valid", "Y");

				data.put(".buttons", "");

				data.put("flag", "Y");

				data.put(".err_alert", "");

			}
			else
			{

				data.put("x_error_message", getResource().getString("invalid"));

				data.put(".err_alert", "" + errormessage);

				data.put(".buttons", "<td colspan=\"7\">  <div align=\"right\">"
						+ "&nbsp;&nbsp; <a href=\"#\" onClick=\"window.close()\"><img src=\"" + imgRoot
						+ "/buttons/button_ok.gif\" border=\"0\" width=\"56\" height=\"21\"></a></div> </td>");

				data.put("valid", "N");

				data.put("flag", "E");
			}

		}
		catch (Exception x)
		{

			data.put("x_error_message", x);

			Logger.debug(CLASS_ID, "ERROR in VALIDATE", x);

			data.put(".err_alert", "");

			data.put("valid", "U");

			data.put("flag", "E");

		}
		finally
		{

			returnConnection(db);
		}

		return data;

	}

	String getTemplateName()
	{

		return "validate_application_popup_template.htm";
	}

	String getSubmitPage()
	{

		return "Submitnclose";
	}

	String getCancelPage()
	{
		return "Submitnclose";
	}

	String getExpiredPage()
	{
		return "Expiredpopup";
	}

	/**
	 * Reads the raw request parameters; any missing one is stored as whatever
	 * getStringParameterValue returns. x_expression is always reset to an empty string here.
	 */
	HashMap put_in_hash(HashMap data)
	{

		data.put("DATABASETYPE", getStringParameterValue("database_type"));
		data.put("URL", getStringParameterValue("database_url"));
		data.put("LOGIN", getStringParameterValue("db_login"));
		data.put("PASSWORD", getStringParameterValue("db_password"));
		data.put("x_expression", "");
		data.put("flag", "N");
		data.put("VALIDATE_CONNECTION", getStringParameterValue("validate_connection"));
		return data;
	}

	/**
	 * The metric name is fixed, and every attribute value passes through htmlEncode before it goes
	 * into the XML.
	 */
	private HashMap sendResponse(HashMap data)
	{

		String metricName = "DUMMYNAME";

		try
		{
			StringBuffer sqlXML = new StringBuffer(400);

			sqlXML.append("<?xml version=\"1.0\"?>");

			String sql = (String) data.get("x_expression");

			if (dtdUrl != null)
				sqlXML.append("<!DOCTYPE METRIC SYSTEM \"").append(dtdUrl).append("\">");

			String databaseType = (String) data.get("DATABASETYPE");
			if (databaseType != null)
			{
				boolean validate_connection = false;
				String validate_connection_str = (String) data.get("VALIDATE_CONNECTION");
				if (validate_connection_str != null)
				{
					// Only a case-insensitive "yes" turns on connection validation; a missing or
					// other value leaves the SQL branch.
					validate_connection = validate_connection_str.equalsIgnoreCase("yes") ? true : false;
				}
				// if the connection is to be validated then validate the
				// db-login ,pwd,url.
				// else validate the sql passed
				if (validate_connection)
				{
					Logger.debug(CLASS_ID, "validating the db connection", null);

					String dieUrl = (String) data.get("URL");
					String dieUser = (String) data.get("LOGIN");
					String diePasswd = (String) data.get("PASSWORD");

					// Falls back to the configured DBUSER and DBPASSWD only when the URL is empty
					// and the login or password is missing too; a given URL keeps whatever
					// credentials were posted.
					if ((dieUrl == null || dieUrl.equals(""))
							&& (dieUser == null || diePasswd == null || dieUser.equals("") || diePasswd.equals("")))
					{
						// fall back to the configured database user
						dieUser = Controller.getProperties().getProperty("DBUSER");
						diePasswd = Controller.getProperties().getProperty("DBPASSWD");
					}

					sqlXML.append(
							"<METRIC NAME=\"" + metricName + "\">").append(
							"<CONNECTION URL=\"" + HttpUtils.htmlEncode("" + dieUrl) + "\"\n").append("USER=\"").append(
							HttpUtils.htmlEncode("" + dieUser) + "\"\n").append("PSWD=\"").append(HttpUtils.htmlEncode("" + diePasswd) + "\"\n").append(
							">").append("</CONNECTION></METRIC>");
				}
				else
				{
					sqlXML.append(
							"<METRIC NAME=\"" + metricName + "\">").append("<SQL ").append(
							"URL=\"" + HttpUtils.htmlEncode("" + data.get("URL")) + "\"\n").append(
							"USER=\"" + HttpUtils.htmlEncode("" + data.get("LOGIN")) + "\"\n").append(
							"PSWD=\"" + HttpUtils.htmlEncode("" + data.get("PASSWORD")) + "\"\n").append(">").append(
							HttpUtils.htmlEncode(sql)).append("</SQL>").append("</METRIC>");
				}
			}
			else
			{
				// With no database type the same SQL element is built as in the non-validating
				// branch.
				sqlXML.append(
						"<METRIC NAME=\"" + metricName + "\">").append("<SQL ").append(
						"URL=\"" + HttpUtils.htmlEncode("" + data.get("URL")) + "\"\n").append(
						"USER=\"" + HttpUtils.htmlEncode("" + data.get("LOGIN")) + "\"\n").append(
						"PSWD=\"" + HttpUtils.htmlEncode("" + data.get("PASSWORD")) + "\"\n").append(">").append(
						HttpUtils.htmlEncode(sql)).append("</SQL>").append("</METRIC>");
			}

			if (communicationChannel != null)
			{
				// Cleared before sending, so a message left from an earlier call cannot mark this
				// request invalid.
				errormessage = null;

				//Verify that the channel is connected, and reconnect if not.
				if (false == communicationChannel.isConnected())
				{
					Logger.warning(CLASS_ID,
							"Communication channel is disconnected, an attempt to connect it will have been made.", null);
					// Reconnects before sending; if the channel is still down, send may throw
					// DisconnectedException, which is mapped to the "disconnect" message.
					communicationChannel.connect(true);
				}

				communicationChannel.send(sqlXML.toString(), this);

				Logger.debug(CLASS_ID, "Sent command for DBType: " + databaseType, null);
			}
			else
				errormessage = new StringBuffer(getResource().getString("no-channel"));
		}
		catch (DisconnectedException e)
		{
			data.put("Errmsg", e);
			errormessage = new StringBuffer(getResource().getString("disconnect"));
		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "Exception caught", e);
			data.put("Errmsg", e);
			errormessage = new StringBuffer(getResource().getString("noconnect"));
		}

		return data;
	}

	/**
	 * Tokens are split on single spaces and every kept token gets a leading space. For
	 * "java.sql.SQLException: ORA-01017: invalid username" the first two tokens are dropped and
	 * the result is " invalid username".
	 */
	StringBuffer normalize(StringBuffer expression)
	{
		StringTokenizer tokenizer = null;
		String expr = expression + "";

		if (expr == null || expr == "")
			return expression;

		tokenizer = new StringTokenizer(expr, " ");

		if (tokenizer == null)
			return null;

		String tok = "";
		String newexpr = "";

		while (tokenizer.countTokens() > 0)
		{
			tok = tokenizer.nextToken();
			if (tok.indexOf("xception") == -1 && tok.indexOf("ORA-") == -1)
			{
				Logger.error(CLASS_ID, "STUFF " + tok, null);
				newexpr = newexpr + " " + tok;
			}
		}
		return new StringBuffer(newexpr);
	}

	/**
	 * Returns -1 for non-numeric or null input, so a real "-1" can't be told apart from a failure.
	 */
	public int parseInt(String value)
	{

		int result = -1;

		try
		{
			result = Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
		return result;
	}

	/**
	 * SAX handler for one reply document: text is collected only while rowData is non-null, which
	 * happens from a ROWDATA or EXCEPTION start tag until an EXCEPTION end tag.
	 */
	class MetricResultHandler implements DocumentHandler
	{
		StringBuffer rowData;

		String name;

		boolean firstField = true;

		int maxField = 1;

		int exceptionCode;

		HashMap map;

		public MetricResultHandler()
		{

		}

		public void setDocumentLocator(Locator locator)
		{

		}

		public void startDocument() throws SAXException
		{

			Logger.debug(CLASS_ID, "A new result set arrived from Metric Agent.", null);

		}

		public void endDocument() throws SAXException
		{

		}

		public void startElement(String tagName, AttributeList attrs) throws SAXException
		{

			if (METRIC_TAG.equals(tagName))
			{
				name = attrs.getValue(NAME_ATTR);
			}
			else
			{
				if (ROWDATA_TAG.equals(tagName))
				{

					// The ROWDATA buffer is not cleared at its end tag, so later text keeps being
					// appended to it until an EXCEPTION start tag replaces it.
					rowData = new StringBuffer(100);
				}
				else
				{
					if (FIELD_TAG.equals(tagName) || META_TAG.equals(tagName))
					{
					}
					else
					{
						if (RESULT_TAG.equals(tagName))
						{

							valid = true;
						}
						else
						{
							if (EXCEPTION_TAG.equals(tagName))
							{

								valid = false;

								rowData = new StringBuffer(100);
								try
								{
									// A missing or non-numeric CODE attribute gives a
									// NumberFormatException, caught below, and the code becomes 0.
									exceptionCode = Integer.parseInt(attrs.getValue(CODE_ATTR));
								}
								catch (NumberFormatException e)
								{
									exceptionCode = 0;
								}
							}
						}
					}
				}
			}
		}

		public void endElement(String tagName) throws SAXException
		{

			if (ROWDATA_TAG.equals(tagName) || META_TAG.equals(tagName))
			{
			}
			else
			{
				if (EXCEPTION_TAG.equals(tagName))
				{
					// Hands the collected exception text to the outer class as the error message
					// that validateFormData reads.
					errormessage = rowData;

					rowData = null;
				}
			}
		}

		public void characters(char[] ch, int start, int length) throws SAXException
		{

			if (rowData == null)
			{
				return;
			}
			rowData.append(ch, start, length);
		}

		public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
		{
			// Whitespace is kept in the collected text just like other characters.
			characters(ch, start, length);
		}

		public void processingInstruction(String target, String data) throws SAXException
		{
		}

		public String getRowData()
		{

			return rowData.toString();
		}

	}

	/**
	 * Each reply gets a fresh parser handler, so no row or exception text carries over between
	 * replies.
	 */
	public void receive(ChannelEvent event)
	{

		if (event != null)
		{
			Parser parser = Controller.getXmlParser(true);

			parser.setDocumentHandler(new MetricResultHandler());

			Logger.debug(CLASS_ID, "Event Data= " + event, null);

			try
			{
				parser.parse(new InputSource(event.getReader()));
			}
			catch (SAXException e)
			{
				Logger.error(CLASS_ID, "Metric Agent sent not well or valid formed document.", e);
			}
			catch (IOException e)
			{
				//expected when the underlying socket is closed
			}
			catch (Exception x)
			{
				Logger.error(CLASS_ID, "Exception!", x);
			}

		}
	}

	private String[] SEP = new String[] { "+", "-", "*", "/", "|", "=", "!", "<", ">", "\n", "\r", "\n\r" };

	static final String CLASS_ID = "Validateapplication";

	public Exception getLastException()
	{

		return null;
	}
}
