/*
 * Answers XML requests that arrive as channel events by running database work on pooled JDBC
 * connections and writing XML replies to the event's writer. receive hands the event's reader to a
 * SAX parser driven by a new MetricHandler. That handler's startElement records METRIC attributes
 * and connection settings, characters gathers element text into its query field while inSQL is
 * set, and endElement runs the operation for the closing tag: a query, an update, a stored
 * procedure call, a dbms_sql parse check or a connection test. The outer instance holds only
 * settings read once from startup properties: the default connection, the DTD location, the row
 * cap and the CLOB cap. The result2Xml and count2Xml helpers turn result sets and update counts
 * into RESULT elements.
 */
package com.fendatix.systemi.server.agent;

import com.fendatix.log.LogReporter;
import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.channel.ChannelEvent;
import com.fendatix.systemi.interfaces.channel.ChannelListener;
import com.fendatix.systemi.interfaces.channel.DisconnectedException;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.FieldCoder;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.StringFormat;
import com.fendatix.util.HttpUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Handler for Systemi channel events.
 *
 */
public final class MetricProducer implements ChannelListener {

	/**
	 * Name of property used to find DTD location
	 */
	public static final String DTD_URL = "DTDURL";
	/**
	 * Element and attribute names that startElement and endElement match against incoming names,
	 * and that the reply writers reuse for the elements they emit.
	 */
	static final String METRIC_TAG = "METRIC";
	static final String SQL_TAG = "SQL";
	static final String EXECUTE_TAG = "EXECUTE";
	static final String VALIDATE_TAG = "VALIDATE";
	static final String STORE_TAG = "STORE";
	static final String CONNECTION_TAG = "CONNECTION";
	static final String PARAMETER_TAG = "PARAMETER";
	static final String NAME_ATTR = "NAME";
	static final String ID_ATTR = "ID";
	static final String NOTIFY_ATTR = "NOTIFY";
	static final String URL_ATTR = "URL";
	static final String USER_ATTR = "USER";
	static final String PSWD_ATTR = "PSWD";
	static final String CONN_ATTR = "CONNECTIONS";
	static final String ENCRYPT_PSWD_ATTR = "PSWDENC";
	static final String ORDER_ATTR = "ORDER";
	static final String INSTANCE_ATTR = "INSTANCE";
	static final String PROCESS_ATTR = "PROCESS";
	static final String SOURCE_ATTR = "SOURCE";
	static final String TYPE_ID_ATTR = "TYPE_ID";
	static final String DIRECTION_ATTR = "DIRECTION";
	static final String MODE_ATTR = "MODE";
	static final String ATT_MAX_RESULT = "MAX_RESULT_SIZE";
	static final String ATT_VAL_NO = "NO";
	/**
	 * Used as the logger source and as the requester id handed to the connection pool.
	 */
	private static final String CLASS_ID = "MetricProducer";



	/** Default database URL.
	 */
	private String defaultUrl;

	/** Default database schema.
	 */
	private String defaultSchema;

	/** Default password.
	 */
	private String defaultPass;
	/** URL of DTD, if specified.
	 */
	private String dtdUrl;

	/** Default max number of rows to be returned (supported by infolets).
	 */
	private int maxRowsAllowed;
	/** Default size of the largest CLOB object (infolets).
	 */
	private long maxClobSize;

	/** Parameters of the connection for JDBC (default connection)
         *	@param props Startup configuration.
	 */
	MetricProducer(Properties props) {
		// These defaults replace the connection settings of any request element that has no URL
		// attribute, and they decide in checkForConnection whether a requested pool size is
		// ignored.
		defaultUrl = props.getProperty ("DBURL");
		defaultSchema = props.getProperty ("DBUSER");
		defaultPass= props.getProperty ("DBPASSWD");
		Logger.info (CLASS_ID, "Default connection parameters: " + defaultUrl + ';' +
			defaultSchema + ";*********.", null);
		dtdUrl= props.getProperty(DTD_URL);
		try {
			// A missing property makes parseInt throw NumberFormatException, and so does a
			// non-numeric one; the broad catch covers both and falls back to 1000 rows.
			maxRowsAllowed = Integer.parseInt (props.getProperty ("RESULTSETSIZE"));
		}
		catch (Exception npe) {
			Logger.warning (CLASS_ID, "Maximum number of records property RESULTSETSIZE in result set is not specified." +
				" Default 1000 is used.", null);
			maxRowsAllowed = 1000;
		}
		try {
			maxClobSize = Long.parseLong (props.getProperty ("MAX_CLOB_SIZE"));
		}
		catch (Exception npe) {
			Logger.warning (CLASS_ID, "Maximum size of CLOB data in bytes, property - MAX_CLOB_SIZE was not specified." +
				" Default 4194304 is used.", null);
			// 4194304 is 4 * 1024 * 1024; CLOB reads stop once they reach this count of
			// characters.
			maxClobSize = 4194304; //4M
		}
	}

    	/**
      	 * @return Always null, no exception is kept.
     	 */
	public Exception getLastException(){
		return null;
	}

    	/**
     	 * Gets ChannelEvent from communication channel and processes the request it carries.
     	 * @param message Raw message as defined in {@link ChannelEvent}
     	 * @see ChannelEvent
     	 */
	public void receive (ChannelEvent message){
		// A new handler is created for each message, so parse state such as query, connInfo and
		// outParamsMap is never shared between requests. The handler writes its own replies, so
		// receive writes only when parsing ends with an exception.
		Parser parser= Controller.getXmlParser (true);
		parser.setDocumentHandler (new MetricHandler (message));
		String respText= null;
		// No path changes respCode, so the error document below always carries CODE="0".
		int respCode= 0;
		try {
    			parser.parse (new InputSource (message.getReader()));
		}
		catch (SAXException xpe) {
			// A wrapped exception comes from the handler, for example a PARAMETER without a
			// numeric ORDER or a stored procedure argument that cannot be converted, so its text
			// is reported instead of the wrapper's.
			if (xpe.getException() != null){
				respText= xpe.getException().toString();
				Logger.error (CLASS_ID, "Exception in processing of request\n" + message,  xpe.getException());
			}
			else {
				Logger.error (CLASS_ID, "Received document not well formed or other problem happened\n" + message, xpe);
				// Only SAXParseException carries a position; it is added as line:column, for
				// example " The problem happened at 3:17.".
				if (xpe instanceof SAXParseException) {
					respText=  xpe + " The problem happened at " + ((SAXParseException)xpe).getLineNumber() + ':' +
						((SAXParseException)xpe).getColumnNumber() + '.';
					Logger.debug (CLASS_ID, "A problem happened at " + ((SAXParseException)xpe).getLineNumber() + ':' +
						((SAXParseException)xpe).getColumnNumber() + '.', null);

				}
				else
					respText= xpe.toString();
			}
		}
		catch (Throwable xpe) {
			// Catches runtime exceptions and errors thrown from handler callbacks, so the peer
			// still gets an error document.
			respText= "Unexpected problem in an infolet processing " + xpe;
			Logger.error (CLASS_ID, "Unexpected problem in an infolet processing " + xpe,  xpe);
		}
		// Example reply with no DTD set: <?xml version="1.0"?><METRIC NAME="Exception"><EXCEPTION
		// CODE="0">escaped text</EXCEPTION></METRIC>. Anything a handler branch already wrote
		// stays on the writer ahead of it.
		if (respText != null)
			try {
				message.getWriter().write (new StringBuffer ("<?xml version=\"1.0\"?>").
					append (dtdUrl != null?  new StringBuffer("<!DOCTYPE " + METRIC_TAG + " SYSTEM \"").
						append (dtdUrl).append ("\">").toString(): "").
					append ("<METRIC NAME=\"Exception\">").append("<EXCEPTION CODE=\"").append (respCode).
					append ("\">").append (HttpUtils.htmlEncode(respText)).append ("</EXCEPTION></METRIC>").
					toString());
			}
			catch (IOException ioe) {
				Logger.error (CLASS_ID, "Problem in sending an exception notification back." , null);
			}
			catch (DisconnectedException de) {
				Logger.error (CLASS_ID, "Problem in sending an exception notification back." , null);
			}
	}
		
	/**
	 * Buffered form used by the stored procedure branch. It emits one RESULT element holding a
	 * META list with one FIELD per column, then one ROWDATA per row; each cell is encoded by
	 * FieldCoder.encodeField.
	 */
	static StringBuffer result2Xml (ResultSet rs, Date dt, long maxRowsAllowed, long maxClobSize) throws SQLException {
		StringBuffer result= new StringBuffer(100);
		result.append ("<RESULT RUN_DATE=\"");
		// The shared date formatter is locked at every use in this file, since threads handling
		// other requests use the same instance.
		synchronized (FieldCoder.DATEDEFORMAT) {
			result.append (FieldCoder.DATEDEFORMAT.format(dt));
		}
		result.append ("\"><META>");
		ResultSetMetaData meta=null;
		// A metadata failure becomes an SQLException so callers handle it in their SQL error path
		// and reply with an EXCEPTION element.
		try {
			meta= rs.getMetaData();
		} catch (Exception se) {
			Logger.error (CLASS_ID, "An exception happened at requesting metadata, result set was probaly closed.",se);
			throw new SQLException ("Metadata not available for result set " + rs + ", exception " + se +
				" happened, result set can be closed.");
		}
    		int columns=meta.getColumnCount();

		// JDBC column indexes start at 1. Column names are URL-encoded so they fit inside the
		// attribute quotes; ORDER repeats the index, TYPE_ID is the java.sql.Types code.
		for (int i=1; i <= columns ; i++ ) {
			result.append ("<FIELD NAME=\"");
			result.append (HttpUtils.urlEncode(meta.getColumnName (i))).append ("\" ORDER=\"");
			result.append (i).append ("\" TYPE=\"");
			result.append (meta.getColumnTypeName (i)).append ("\" TYPE_ID=\"");
			result.append (meta.getColumnType (i)).append ("\"/>");
		}
		result.append ("</META>");
		int rownum=1;
		// The cap is checked only after next() finds one more row, so exactly maxRowsAllowed rows
		// pass. With a cap of 1000, rows 1 to 1000 are appended and the 1001st throws, which drops
		// the whole buffer. A cap of 0 still lets an empty result through.
		while (rs.next()) {
			if (rownum > maxRowsAllowed) {
				throw new SQLException ("Result set contains more than " + maxRowsAllowed + " and will be discarded.");
			}
			result.append ("<ROWDATA ORDER=\"").append (rownum).append ("\">");
			for (int i=1; i <= columns; i++) {
				FieldCoder.encodeField (result, rs, meta, i, maxClobSize);
			}
			result.append ("</ROWDATA>");
			rownum++;
		}
		result.append ("</RESULT>");
		return result;
	}

	/**
	 * Streaming form used by the SQL branch; it writes straight to the reply writer and returns
	 * the same writer. When the row cap is exceeded, everything already written stays on the
	 * writer, so the caller's EXCEPTION element follows the rows that were already sent.
	 */
	static Writer result2Xml (Writer w, ResultSet rs, Date dt, long maxRowsAllowed, long maxClobSize) throws SQLException, IOException{
		w.write ("<RESULT RUN_DATE=\"");
		synchronized (FieldCoder.DATEDEFORMAT) {
			w.write (FieldCoder.DATEDEFORMAT.format(dt));
		}
		w.write ("\"><META>");
		ResultSetMetaData meta=null;
		try {
			meta= rs.getMetaData();
		} catch (Exception se) {
			Logger.error (CLASS_ID, "An exception happened at requesting metadata, result set was probaly closed.",se);
			throw new SQLException ("Metadata not available for result set " + rs + ", exception " + se +
				" happened, result set can be closed.");
		}
    		int columns=meta.getColumnCount();

		for (int i=1; i <= columns ; i++ ) {
			w.write ("<FIELD NAME=\"");
			w.write (HttpUtils.urlEncode(meta.getColumnName (i)));
			w.write ("\" ORDER=\"");
			w.write (String.valueOf(i));
			w.write ("\" TYPE=\"");
			w.write (meta.getColumnTypeName (i));
			w.write ("\" TYPE_ID=\"");
			w.write (String.valueOf(meta.getColumnType (i)));
			w.write ("\"/>");
		}
		w.write ("</META>");
		int rownum=1;
		while (rs.next()) {
			if (rownum > maxRowsAllowed) {
				throw new SQLException ("Result set contains more than " + maxRowsAllowed + " and will be discarded.");
			}
			w.write ("<ROWDATA ORDER=\"");
			w.write (String.valueOf(rownum));
			w.write ("\">");
			for (int i=1; i <= columns; i++) {
				FieldCoder.encodeField (w, rs, meta, i, maxClobSize);
			}
			w.write ("</ROWDATA>");
			rownum++;
		}
		w.write ("</RESULT>");
		return w;
	}

	/**
	 * This static method returns a xml formatted buffer to hold a runtime metric returning
	 * only a single count.
	 * @param countResult The count value returned.
	 * @return StringBuffer The result XML frame.
	 */
	public static StringBuffer count2Xml (int countResult) {
		// RUN_DATE here is the local clock time of the call, not the database date that the SQL
		// branch passes to result2Xml. The result is like <RESULT
		// RUN_DATE="..."><UPDATECOUNT>5</UPDATECOUNT></RESULT>.
		StringBuffer result= new StringBuffer (50);
		result.append ("<RESULT RUN_DATE=\"");
		synchronized (FieldCoder.DATEDEFORMAT) {
			result.append (FieldCoder.DATEDEFORMAT.format(new java.util.Date()));
		}
		result.append ("\"><UPDATECOUNT>").append (countResult).append ("</UPDATECOUNT></RESULT>");

		return result;
	}
	/**
	* Implements handling of SystemI system messages formatting text as XML,
	*/
	final class MetricHandler implements DocumentHandler {
		/**
		 * Per-request parse state; it is filled by startElement and characters and consumed by
		 * endElement.
		 */
		ChannelEvent event;
		/**
		 * Text of the element being read (SQL, EXECUTE, VALIDATE or PARAMETER). The branches that
		 * consume it set it back to null so the next element starts empty.
		 */
		String query;
		boolean inSQL;
		/**
		 * Set only by STORE, where it is the call text given to prepareCall. createResultDocument
		 * also writes it as the reply's NAME attribute, so for other request types NAME is left
		 * out.
		 */
		String name;
		String metricName = null;
		long metricId;
		long instanceId;
		long processId;
		/**
		 * Row cap from the METRIC element; 0 means the configured maxRowsAllowed is used.
		 */
		long maxResultRecs;
		boolean noNotification;

		int fieldType;
		int order;
		String direction;

		/**
		 * Every PARAMETER of the current STORE in document order, input and output alike; it is
		 * created anew when STORE starts.
		 */
		ArrayList outParamsMap;
		/**
		 * Set once a METRIC element has been seen. Unknown element names are rejected before that
		 * point and ignored after it.
		 */
		boolean notFirstElement;

		ConnectionInfo connInfo;

		/**
		 * Set by MODE="VALIDATE" on METRIC. The SQL branch then replies with an empty RESULT, and
		 * the STORE branch skips reading results and output parameters.
		 */
		boolean validateFlag= false;
		/**
		* Internal content handler to parse the message and produce the response.
		* @param event Request event as provided by transport layer.
		*/
		 MetricHandler (ChannelEvent event){
			this.event= event;
		}

		public void setDocumentLocator (final Locator locator) {
		}

		public void startDocument() throws SAXException {
			Logger.debug (CLASS_ID, "Starting processing infolet request.", null);
		}

		public void endDocument() throws SAXException {
			Logger.debug (CLASS_ID, "A document has been parsed completely.", null);
		}

		/**
		 * Element start only collects state; all database work waits for the matching endElement,
		 * by which time the element text is complete.
		 */
		public void startElement (final String name, final AttributeList atts)
		throws SAXException {
			if (SQL_TAG.equals (name) || EXECUTE_TAG.equals (name)) {
				inSQL=true;
				connInfo= checkForConnection (atts);
			}
			else if (PARAMETER_TAG.equals (name)) {
				inSQL=true;
				// ORDER is required. A missing attribute gives parseInt(null), which throws
				// NumberFormatException and aborts the whole parse with a SAXException.
				try {
					order= Integer.parseInt (atts.getValue(ORDER_ATTR));
				}
				catch (NumberFormatException ne) {
					throw new SAXException ("Parameter without a valid " + ORDER_ATTR + " attribute.", ne);
				}
				// A missing or non-numeric TYPE_ID keeps VARCHAR, so the value is bound as a
				// string.
				fieldType=java.sql.Types.VARCHAR;					//by default use string
				try{
					fieldType= Integer.parseInt (atts.getValue(TYPE_ID_ATTR));
				}
				catch (Exception npe) {
					//nothing. Use predefined values
				}
				// endElement tests for the substring "OUT", so both "OUT" and "INOUT" register an
				// output parameter, while the default "IN" does not.
				direction= atts.getValue(DIRECTION_ATTR);
				if (direction == null)
					direction="IN";
			}
			else if (STORE_TAG.equals (name)) {
				// STORE itself does not set inSQL; its text between PARAMETER elements is not
				// collected.
				connInfo= checkForConnection (atts);
				this.name= atts.getValue (NAME_ATTR);
				outParamsMap= new ArrayList(10);
			}
			else if (METRIC_TAG.equals (name)) {
				// Long.parseLong throws NumberFormatException on both null and bad text, so a
				// missing or malformed id leaves the field at 0 and the reply header omits it.
				if (atts != null) {
					metricName= atts.getValue (NAME_ATTR);
					try	{
						metricId= Long.parseLong (atts.getValue (ID_ATTR));
					}
					catch (NumberFormatException nfe){
					}
					try	{
						instanceId= Long.parseLong (atts.getValue (INSTANCE_ATTR));
					}
					catch (NumberFormatException nfe){
					}
					try	{
						processId= Long.parseLong (atts.getValue (PROCESS_ATTR));
					}
					catch (NumberFormatException nfe){
					}
					try	{
						maxResultRecs= Long.parseLong (atts.getValue (ATT_MAX_RESULT));
					}
					catch (NumberFormatException nfe){
					}
					// Only the exact value "NO" turns notification off; any other value or a
					// missing attribute leaves it on.
					noNotification= ATT_VAL_NO.equals (atts.getValue (NOTIFY_ATTR));
					validateFlag=VALIDATE_TAG.equals (atts.getValue(MODE_ATTR));
				}
				notFirstElement= true;
			}
			else if (VALIDATE_TAG.equals (name)) {
				inSQL= true;
				connInfo= checkForConnection (atts);
			}
			else if (CONNECTION_TAG.equals (name)) {
				connInfo= checkForConnection (atts);
			}
			else if (!notFirstElement) {
				throw new SAXException ("Wrong XML document headed by " + name + " has been received. " +
					"Check communication channel settings.");
			}
		}
		
		public void endElement (final String name) throws SAXException {
			// Unlike the other branches, the reply is streamed: header first, then the result or
			// an EXCEPTION element, then the closing METRIC tag, all on the event writer.
			if (SQL_TAG.equals (name)) {
				try {
					Writer w= event.getWriter();
					writeHeader (w);

					// The database date is taken before execution and becomes RUN_DATE of the
					// result.
					Date dt= SQLHelper.getSysdate();
					Statement statement= null;
					ResultSet rs= null;
					Connection conn= null;
					// Without query text, only the header and the closing tag are sent.
					if (query != null) {
						try {
							conn= getConnection (connInfo);
							statement= conn.createStatement();
							try{
								// In JDBC, 0 means no limit; drivers that reject these calls are
								// tolerated because the exception is ignored.
								statement.setMaxFieldSize (0);
								statement.setMaxRows (0);
							}
							catch (Exception dke) {
							}
							try {
								// Asks for 100 rows per round trip. Errors are caught as well as
								// exceptions, so a driver that lacks the method does not fail the
								// request.
								statement.setFetchSize (100);
							}
							catch (Error ee) {
								//ignored if the driver does not support it
							}
							catch (Exception ne) {
								//ignored if the driver does not support it
							}
							Logger.debug (CLASS_ID, "Executing infolet: " + metricName, null);
							rs= statement.executeQuery (query);
							if (!validateFlag) {
								// Row cap choice: MAX_RESULT_SIZE="50" gives 50, while a missing
								// value leaves 0 and the configured default (1000 unless
								// RESULTSETSIZE is set) applies.
								result2Xml (w, rs, dt, maxResultRecs > 0? maxResultRecs : maxRowsAllowed, maxClobSize);
							}
							else
								w.write("<RESULT/>");
							Logger.debug (CLASS_ID, "Completed infolet: " + metricName, null);
						}
						catch (SQLException se) {
							// The driver's vendor error code becomes the CODE attribute, and the
							// escaped exception text becomes the body.
							w.write ("<EXCEPTION CODE=\"");
							w.write (se.getErrorCode() + "\">");
							w.write (HttpUtils.htmlEncode(se.toString()) + "</EXCEPTION>");

							Logger.error (CLASS_ID, "SQL exception: " + se + " for infolet: " + metricName + ", query: " + query, null, LogReporter.CTGRY_INFOLET_RUN, metricId, 0, 0);
						}
						catch (Exception e) {
							w.write("<EXCEPTION CODE=\"000\">" + HttpUtils.htmlEncode (e.toString()) + "</EXCEPTION>");
							Logger.error (CLASS_ID, "Exception: " + e + ", for infolet: " + metricName, e, LogReporter.CTGRY_INFOLET_RUN, metricId, 0, 0);
						}
						finally {
							if (rs != null)
								try {
									rs.close();
								}
								catch (Exception e) {
									Logger.error (CLASS_ID, "Exception at closing result set: " + e +
										"Infolet: " + metricName, null);
								}

							if (statement != null) {
								try {
									statement.close();
								}
								catch (Exception e) {
									Logger.error (CLASS_ID, "Exception at closing statement: " + e +
										"Infolet: " + metricName, null);
								}
							}
							// Reached on success and on failure, so the pooled connection goes
							// back each time a query was present. Resetting inSQL and query keeps
							// later text out of this statement.
							Controller.getConnectionPool().returnConnection (conn);
							inSQL=false;
							query= null;
						}
					}
					else {
						Logger.warning (CLASS_ID, "No query specified for infolet " + metricName + ", skipped.", null);
					}
					w.write ("</" + METRIC_TAG + '>');
				}
				catch (IOException ioe) {
					Logger.error (CLASS_ID, "Problem sending result back for infolet '" + metricName + "'. I/O exception." , ioe);
				}
				catch (DisconnectedException de) {
					Logger.error (CLASS_ID, "A comm channel got disconnected while running  '" + metricName +
						"'. The channel is disconnected." , de);
				}
			}
			else if (EXECUTE_TAG.equals (name)) {
				// The whole reply is built in a buffer and written in one call after the
				// connection has been returned.
				StringBuffer result= createResultDocument (400);
				SQLHelper.getSysdate();
				Statement statement= null;
				Connection conn= null;
				try {
					conn= getConnection (connInfo);
					statement= conn.createStatement();
					int number=-1;
			
					if (query != null){
						// The affected row count is wrapped by count2Xml, and the commit happens
						// only after executeUpdate succeeded; without query text, only the header
						// and closing tag are sent.
						result.append (count2Xml(statement.executeUpdate (query)));
						conn.commit();
					}
				}
				catch (SQLException se){
					result.append ("<EXCEPTION CODE=\"");
					result.append (se.getErrorCode() + "\">");
					result.append (HttpUtils.htmlEncode(se.toString()) + "</EXCEPTION>");
					Logger.error (CLASS_ID, "SQL exception: " + se + "\nfor query: " + query, null, LogReporter.CTGRY_INFOLET_RUN, metricId, 0, 0);
				}
				catch (Exception ne) {
					result.append ("<EXCEPTION CODE=\"000\">");
					result.append (HttpUtils.htmlEncode(ne.toString()) + "</EXCEPTION>");
					Logger.error (CLASS_ID, "Exception: " + ne,  ne);
				}
				finally {
					if (statement != null) {
						try {
							statement.close();
						}
						catch (Exception dke1) {
							Logger.error (CLASS_ID, "Exception at closing statement: " + dke1,  null);
						}
					}
					Controller.getConnectionPool().returnConnection (conn);
					result.append ("</" + METRIC_TAG + '>');
					inSQL=false;
					query= null;
				}
				try {
					event.getWriter().write (result.toString());
					Logger.info (CLASS_ID , "SQLAction  executed and sent back.", null);
				}
				catch (IOException se) {
					Logger.error (CLASS_ID, "Can't send result for SQLAction back. I/O exception.", se);
				}
				catch (DisconnectedException de) {
					Logger.error (CLASS_ID, "Can't send result for SQLAction back. The channel is disconnected.", de);
				}
			}
			else if (PARAMETER_TAG.equals (name)) {
				// The element text collected in query becomes the parameter value; an empty
				// PARAMETER element leaves the value null.
				outParamsMap.add (new SPParameter (order, fieldType, direction.indexOf ("OUT") >= 0, query));
				inSQL=false;
				query= null;
			}
			else if (STORE_TAG.equals (name)) {
				Connection conn= null;

				CallableStatement cs= null;
				StringBuffer result= createResultDocument (2048);
				ResultSet rs= null;
				try {
					conn= getConnection (connInfo);
					
					// name holds the full JDBC call text, such as {call proc(?, ?)}, whose
					// placeholders are numbered by the ORDER attributes.
					cs= conn.prepareCall (this.name);
					Object value;
					for (int i=0; i < outParamsMap.size(); i++) {
						SPParameter param= (SPParameter) outParamsMap.get(i);
						// Output parameters are registered with their declared type, and an input
						// value is bound for every parameter as well, output ones included.
						if (param.out) {
							cs.registerOutParameter (param.order, param.type);
						}
						// DATE, TIME and TIMESTAMP are all bound as TIMESTAMP; a null or empty
						// value binds SQL NULL.
						if (param.type == java.sql.Types.TIMESTAMP ||
							param.type == java.sql.Types.DATE ||
							param.type == java.sql.Types.TIME) {
							if ((param.value == null) || (param.value.length() <= 0)) {
								cs.setNull (param.order, java.sql.Types.TIMESTAMP);
							}
							else {
								synchronized (FieldCoder.DATEDEFORMAT){
									try {
										value= FieldCoder.DATEDEFORMAT.parse (param.value);
										cs.setTimestamp (param.order, new Timestamp(((java.util.Date)value).getTime()));
									}
									catch (ParseException pe) {
										Logger.error (CLASS_ID, "Invalid date format " + param.value + ", " + pe, null);
									// This SAXException is not caught by the SQLException handler
									// below. It leaves endElement after the finally block has
									// closed the statement and returned the connection, so no
									// reply is built here and receive sends its error document
									// instead.
									throw new SAXException ("Cannot convert parameter " + param.order + " of type " + param.type + " value " +
										param.value + " to TIMESTAMP (Date).", pe);
									}
								}
							}
						}
						else if ((param.type == java.sql.Types.NUMERIC) ||
							 (param.type == java.sql.Types.INTEGER)) {
							try {
								cs.setLong(param.order, Long.parseLong(param.value.trim()));
							}
							catch (NumberFormatException num) {
								throw new SAXException ("Cannot convert parameter " + param.order + " of type " + param.type + " value " +
								param.value + " to NUMERIC (long).", num);
							}
						}
						else
							//default is going to be a string
							cs.setString (param.order, param.value);
					}
					Logger.debug (CLASS_ID, "Prepared call for '" + this.name + '\'', null);
					boolean hasResult;
					// The assignment takes the whole condition, so hasResult is false in validate
					// mode or when the first result is not a result set. That path sends only the
					// update count and skips the output parameters.
					if (hasResult= cs.execute() && !validateFlag) {
						int retval= -1;
		
						rs= cs.getResultSet();
						// In JDBC, results are exhausted when getMoreResults() is false and
						// getUpdateCount() is -1. Example: a result set, then 3 rows updated: the
						// first pass writes a RESULT; then getMoreResults is false and the update
						// count is 3, so UPDATECOUNT 3 follows; then the count is -1 and the loop
						// stops.
						for (; hasResult || retval >= 0; hasResult= cs.getMoreResults(), rs= hasResult? cs.getResultSet() : null, retval= cs.getUpdateCount()) {
							if (rs != null) {
								// Each result set is closed as soon as it is serialized, and rs is
								// cleared so the finally block does not close it a second time.
								result.append (result2Xml (rs, new Date(), maxResultRecs > 0? maxResultRecs : maxRowsAllowed, maxClobSize));
								rs.close();
								rs=null;
							}
							else {
								result.append (count2Xml(retval));
							}
						}
						// The STORE wrapper depends on the total parameter count, so a call with
						// only input parameters still gets an empty STORE element.
						int elements= outParamsMap.size();
						if (elements > 0) {
							result.append ("<" + STORE_TAG + " NAME=\"").append(this.name).append ("\">");
							for (int i=0; i < elements; i++) {
								SPParameter param= (SPParameter) outParamsMap.get(i);
								if (!param.out)
									continue;
								result.append ("<PARAMETER ORDER=\"").append(param.order).append ("\" TYPE_ID=\"").append (param.type);
								result.append ("\" DIRECTION=\"OUT\">");
								if ((param.type == java.sql.Types.TIMESTAMP) ||
									(param.type == java.sql.Types.DATE) || (param.type == java.sql.Types.TIME)){
									// Output dates are formatted with the same shared pattern used
									// to parse input dates, under the same lock.
									Timestamp outValue= cs.getTimestamp(param.order);
									if (!cs.wasNull() && outValue != null) {
										synchronized (FieldCoder.DATEDEFORMAT) {
											result.append (FieldCoder.DATEDEFORMAT.format(outValue));
										}
									}
								}
								else if (param.type == java.sql.Types.CLOB){
									// The CLOB is copied in 12288-character chunks until the
									// stream ends or the total reaches maxClobSize. The check runs
									// before each append, so one chunk past the limit can be
									// appended. With the default 4194304: 341 chunks give 4190208,
									// then the 342nd takes the total to 4202496 and the loop
									// stops.
									Clob clob= cs.getClob (param.order);
									if (!cs.wasNull() && clob != null) {
										long size=0;
										Reader r= null;
										try {
											r= clob.getCharacterStream();
											int bufSize= 12*1024;
											char[] buffer= new char[bufSize];
											int bytes= r.read (buffer);
											while (bytes > 0 && size < maxClobSize) {
												// CLOB text is appended as read, without the
												// htmlEncode applied to string output values.
												result.append (buffer, 0, bytes);
												size += bytes;
												bytes= r.read (buffer);
											}
											if (size >= maxClobSize) {
												Logger.warning (CLASS_ID, "Possible lost of data for CLOB value.", null);
											}
										}	catch (IOException ie) {
											// Read failures become SQLException so the rollback
											// path below handles them.
											throw new SQLException ("IO exception at reading CLOB data " + ie);
										}
										finally {
											if (r != null)
												try {
													r.close();
												}
												catch (IOException ce) {
												}
										}
									}
								}
								else {
									String outValue= cs.getString(param.order);
									if (!cs.wasNull() && outValue != null) {
										result.append (HttpUtils.htmlEncode(outValue));
									}
								}
								result.append ("</PARAMETER>");
							}
							result.append ("</" + STORE_TAG + '>');
						}
					}
					else	{
						result.append (count2Xml(cs.getUpdateCount()));
					}
					// Commits only after every result and output value has been read.
					conn.commit();
				}
				catch (SQLException se) {
					// A failed rollback is passed to the pool together with the connection, then
					// the SQL error is still reported as an EXCEPTION element.
					if (conn != null)
					try {
						conn.rollback();
					}
					catch (SQLException inre) {
						Controller.getConnectionPool().reportThrownException (conn, inre);
					}
					Logger.error (CLASS_ID, "Exception in stored procedure " + this.name + " execution." , se);
					result.append ("<EXCEPTION CODE=\"");
					result.append (se.getErrorCode() + "\">");
					result.append (HttpUtils.htmlEncode(se.toString()) + "</EXCEPTION>");
				}
				finally {
					if (rs != null)
						try {
							rs.close();
						}
						catch (SQLException rse) {
							Logger.error (CLASS_ID, "SQL exception at closing result set of stored procedure. " + rse, null);
						}
					try {
						if (cs != null)
							cs.close();
					}
					catch (SQLException rse) {
					}
					// Runs after any outcome, including the SAXException from argument conversion,
					// so the connection is always handed back.
					Controller.getConnectionPool().returnConnection (conn);
				}
				result.append ("</" + METRIC_TAG + '>');
				try {
					event.getWriter().write (result.toString());
					Logger.info (CLASS_ID , "Stored procedure " + this.name + " executed and sent back.", null);
				}
				catch (IOException se) {
					Logger.error (CLASS_ID, "Can't send result for stored procedure '" + this.name + "' back. I/O exception.",
						se);
				}
				catch (DisconnectedException de) {
					Logger.error (CLASS_ID, "Can't send result for stored procedure '" + this.name + "' back. The channel is disconnected." ,
						de);
				}
			}
			else if (VALIDATE_TAG.equals (name)) {
				// Checks the query's syntax with the database package dbms_sql: open a cursor,
				// parse the text with language flag 1, then close the cursor. Every failure ends
				// as one EXCEPTION element, and a clean parse gives an empty RESULT.
				StringBuffer result= createResultDocument (160);
				int cursor= 0;
				int languageFlag= 1;
				SQLException lastError=null;
				Connection conn= null;
				CallableStatement stm= null;
				try {
					conn= getConnection (connInfo);
					stm= conn.prepareCall ("{?= call dbms_sql.open_cursor}");
					stm.registerOutParameter (1, java.sql.Types.INTEGER);
					stm.execute();
					// The cursor id returned by open_cursor is reused for both parse and
					// close_cursor.
					cursor= stm.getInt (1);
					stm.close();
					stm=null;

					stm=conn.prepareCall ("{call dbms_sql.parse(?, ?,?)}");
					stm.setInt(1, cursor);
					stm.setString(2, query);
					stm.setInt(3, languageFlag);
					// A parse failure is kept in lastError instead of ending the try at once, so
					// close_cursor is still called.
					try {
						stm.execute();
					} catch (SQLException parseSE) {
						Logger.error (CLASS_ID, "Exception in SQL validation procedure dbms_sql.parse for '" + metricName + "', problem="
							+ parseSE.getMessage(), parseSE);
						lastError= parseSE;
					}
					finally {
						try {
							stm.close();
						}catch (SQLException closeSE) {
						}
						stm=null;
						//if parse stage worked we have valid connection here
						if (lastError != null) {
							try	{
								conn.close();
							}catch (SQLException closeCE) {}
							conn= null;
						}
					}

					if (conn == null)	//get new connection 
						conn= getConnection (connInfo);

					//close cursor
					stm= conn.prepareCall ("{call dbms_sql.close_cursor(?)}");
					// Once the cursor is closed, a stored parse error is rethrown so the single
					// catch below builds the reply.
					stm.setInt (1, cursor);
					stm.execute();
					//there will be a common exception thrown at this point
					if (lastError != null)
						throw lastError;
					result.append ("<RESULT/>");
				}
				catch (SQLException se) {
					// The parse error was logged when it happened, so only other failures are
					// logged here. The parse error takes priority for the reply: if parse and
					// close_cursor both fail, the parse message is sent.
					if (lastError != se)
						Logger.error (CLASS_ID, "Exception in close cursor procedure execution " + ", cursor " + cursor + ". =" + se.getMessage(), se);
					if (lastError == null)
							lastError= se;
					result.append ("<EXCEPTION CODE=\"");
					result.append (lastError.getErrorCode() + "\">");
					result.append (HttpUtils.htmlEncode(lastError.getMessage()) + "</EXCEPTION>");
				}
				finally {
					inSQL=false;
					query= null;
					if (stm != null) {
						try{
							stm.close();
						}catch (SQLException closeRE) {
						}
					}
					// conn may be the replacement obtained after a parse failure, or null if
					// getConnection threw.
					Controller.getConnectionPool().returnConnection (conn);
				}
				result.append ("</" + METRIC_TAG + '>');
				try {
					event.getWriter().write (result.toString());
					Logger.info (CLASS_ID , "Validation for '" + metricName + "' done and sent back.", null);
				}
				catch (IOException se) {
					Logger.error (CLASS_ID, "Can't send result for validation of '" + metricName + "' back. I/O exception.",
						se);
				}
				catch (DisconnectedException de) {
					Logger.error (CLASS_ID, "Can't send result for validation of '" + metricName + "' back. The channel is disconnected." ,
						de);
				}
			}
			else if (CONNECTION_TAG.equals (name)) {
				// Tests connection settings directly through DriverManager, outside the pool, and
				// replies with an empty RESULT or an EXCEPTION.
				StringBuffer result= createResultDocument (160);
				Connection conn= null;
				try {
					//i.e. testing default connection parameters. Both 'user' and 'password' are ignored
					if (connInfo.user == null){
						// checkForConnection sets user to "" when a URL is given, so user is null
						// only when the request had no URL and DBUSER is unset; then only the
						// driver lookup is tried. getDriver throws SQLException when no registered
						// driver accepts the URL.
						Driver d= DriverManager.getDriver (connInfo.url);
						if (d == null)
							throw new SQLException ("There is no driver for " + connInfo.url);
						else if (!d.acceptsURL (connInfo.url))
							throw new SQLException ("JDBC driver doesn't accept " + connInfo.url);
					}
					else {
						// Opens a real session with the given credentials to prove they work; the
						// session is closed in the finally block.
						conn= DriverManager.getConnection (connInfo.url, connInfo.user, connInfo.password);
						if (conn == null)
							throw new SQLException ("Can't obtain a connection for " + connInfo.url + ';' + connInfo.user +
								';' + (connInfo.password == null? "null" : "*****"));
					}
					result.append ("<RESULT/>");
				}
				catch (SQLException e) {
					result.append ("<EXCEPTION CODE=\"");
					result.append (e.getErrorCode() + "\">");
					result.append (HttpUtils.htmlEncode(e.getMessage()) + "</EXCEPTION>");
				}
				finally {
					// When only the driver was checked, conn is still null; the catch also absorbs
					// that case.
					try {
						conn.close();
					}
					catch (Exception e) {}
				}
				result.append ("</" + METRIC_TAG + '>');
				try {
					event.getWriter().write (result.toString());
					Logger.info (CLASS_ID , "Connection checking for '" + connInfo.url + "' done and sent back.", null);
				}
				catch (IOException se) {
					Logger.error (CLASS_ID, "Can't send result for a connection check of '" + connInfo.url + "' back. I/O exception.",
						se);
				}
				catch (DisconnectedException de) {
					Logger.error (CLASS_ID, "Can't send result for a connection check of '" + connInfo.url + "' back. The channel is disconnected." ,
						de);
				}
			}
		}

    		/**
    		 * SAX may deliver one element's text in several calls, so the chunks are joined onto
    		 * query. Text outside SQL, EXECUTE, VALIDATE and PARAMETER is dropped.
    		 */
    		public void characters (final char[] ch, final int start, final int length) throws SAXException {
			if (inSQL) {
				if (query == null) {
					query= new String (ch, start, length);
				}
				else {
					query= new StringBuffer (query).
						append (new String (ch, start, length)).toString();
				}
			}
		}
		
		public void ignorableWhitespace (final char[] ch, final int start, final int length)
		throws SAXException {
			// Whitespace is kept too, so the SQL text and parameter values arrive exactly as
			// written.
			characters (ch, start, length);
		}
		
		public void processingInstruction (final String target, final String data) throws SAXException {
		}

		protected void writeHeader (Writer w) throws IOException {
			// Sends the open METRIC header ahead of the streamed SQL result.
			w.write (createResultDocument (100).toString());
		}
		
		StringBuffer createResultDocument (final int size){
			// Returns an unclosed METRIC start tag, and each branch appends the closing tag
			// itself. Example: name "P", metricId 7 and NOTIFY off give <?xml
			// version="1.0"?><METRIC NAME="P" ID="7" NOTIFY="NO">, with a DOCTYPE between the two
			// when dtdUrl is set.
			StringBuffer result= new StringBuffer (size);
			result.append ("<?xml version=\"1.0\"?>");
			if (dtdUrl != null)
				result.append("<!DOCTYPE " + METRIC_TAG + " SYSTEM \"").
					append (dtdUrl).append ("\">");

			result.append ("<" + METRIC_TAG);
			if (this.name != null && this.name.length() > 0)
				result.append (" " + NAME_ATTR + "=\"").append(this.name).append ('"');
			// Ids that are zero or negative, which includes missing ones, are left out.
			if (metricId > 0)
				result.append (" " + ID_ATTR + "=\"").append(metricId).append ('"');
			if (instanceId > 0)
				result.append (" " + INSTANCE_ATTR + "=\"").append(instanceId).append ('"');
			if (processId > 0)
				result.append (" " + PROCESS_ATTR + "=\"").append(processId).append ('"');
			if (noNotification)
				result.append (" " + NOTIFY_ATTR + "=\"" + ATT_VAL_NO + '\"');
			result.append ('>');
			return result;
		}

		 protected Connection getConnection (final ConnectionInfo connInfo) throws SQLException {
			Connection conn;		

			// A count of 0 uses the pool's call without a size; any other count also passes the
			// requested pool size.
			if (connInfo.conns == 0) {
				conn= Controller.getConnectionPool().getConnection (CLASS_ID, connInfo.url, connInfo.user, connInfo.password);
			}
			else {
				conn= Controller.getConnectionPool().getConnection (CLASS_ID, connInfo.url, connInfo.user, connInfo.password, connInfo.conns);
			}

			// A null from the pool becomes an SQLException, so callers handle it in their normal
			// SQL error path. The password is masked in the message.
			if (conn == null)	{
				throw new SQLException ("Cannot obtain connection for " + (connInfo.url != null? new StringBuffer ("connection parameters (").
					append (connInfo.url).append(';').append(connInfo.user).append (";******)").toString() : "the default connection") +
					", and pool size " + connInfo.conns + '.');
			}
			return conn;
		}

		protected ConnectionInfo checkForConnection (AttributeList alist)  throws SAXException {
			// Builds a new ConnectionInfo for each element; request values are used when URL is
			// present and non-empty, the startup defaults otherwise.
			ConnectionInfo connInfo= new ConnectionInfo();
			connInfo.url= alist.getValue(URL_ATTR);
			if (connInfo.url != null && connInfo.url.length() > 0) {
				connInfo.user= alist.getValue(USER_ATTR);
				if (connInfo.user == null)
					connInfo.user= "";
				// A plain PSWD wins. Otherwise PSWDENC is passed through StringFormat.parseObject,
				// and if that fails the attribute text is kept unchanged as the password.
				connInfo.password= alist.getValue(PSWD_ATTR);
				if (connInfo.password == null) {
					connInfo.password= alist.getValue(ENCRYPT_PSWD_ATTR);
					if (connInfo.password != null) {
						try {
							connInfo.password= (String) (new StringFormat()).parseObject (connInfo.password);
						}
						catch (ParseException pe) {
						}
					}
				}
				try {
					// A missing or non-numeric CONNECTIONS gives 0, which selects the pool's
					// default path in getConnection.
					connInfo.conns= Integer.parseInt (alist.getValue(CONN_ATTR));
				}
				catch (Exception npe) {
					connInfo.conns=0;
				}
				// A request naming the default URL and user, compared without case, has its pool
				// size reset to 0 so it goes through the default pool path.
				if (connInfo.conns > 0) {
					if (connInfo.url.equalsIgnoreCase (defaultUrl) &&
						connInfo.user.equalsIgnoreCase(defaultSchema)) {
						connInfo.conns=0;
						Logger.debug (CLASS_ID, "Requested default connection " + defaultUrl + ';' + defaultSchema + ";********, number connections ignored.", null);
					}
					else {
						Logger.debug (CLASS_ID, "Requested specific connection " + connInfo.url + ';' + connInfo.user + ";********:" +
							connInfo.conns, null);
					}
				}
			}
			else {
				// Without a URL the request always gets the default URL, user and password, and
				// conns stays 0.
				Logger.debug (CLASS_ID, "No connection parameters are in infolet request. Default connection " + defaultUrl + ';' +
					defaultSchema + ";****** is assumed.", null);
				connInfo.url= defaultUrl;
				connInfo.user= defaultSchema;
				connInfo.password= defaultPass;
			}
			return connInfo;
		}
	}

	/**
	 * Connection settings for one request element; conns 0 selects the pool call without a size.
	 */
	static class ConnectionInfo {
		public String url;
		public String password;
		public String user;
		public int conns;
	}

	static class SPParameter {
		/**
		 * order is the 1-based JDBC placeholder index, type is a java.sql.Types code, out marks
		 * registration as an output, and value is the raw element text, possibly null.
		 */
		int order;
		int type;
		boolean out;
		String value;
		SPParameter (int ord, int type, boolean out, String value) {
			this.order= ord;
			this.type=type;
			this.out=out;
			this.value=value;
		}
	}
}
