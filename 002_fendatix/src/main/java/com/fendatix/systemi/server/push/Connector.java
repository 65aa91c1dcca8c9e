package com.fendatix.systemi.server.push;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.ExternalUser;
import com.fendatix.systemi.client.util.LdapHelper;
import com.fendatix.systemi.constant.Protocol;
import com.fendatix.systemi.interfaces.AttachmentSourceAccess;
import com.fendatix.systemi.interfaces.ConnectionHandler;
import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.interfaces.channel.ChannelEvent;
import com.fendatix.systemi.interfaces.channel.ChannelEventImpl;
import com.fendatix.systemi.server.agent.MetricRunner;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.EndPoint;
import com.fendatix.systemi.server.common.EventLogHelper;
import com.fendatix.systemi.server.component.Metric;
import com.fendatix.systemi.server.metric.MetricListener;
import com.fendatix.systemi.sql.FieldCoder;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.SignonHelper;
import com.fendatix.systemi.util.AroundData;
import com.fendatix.systemi.util.AroundString;
import com.fendatix.systemi.util.Convertion;
import com.fendatix.systemi.util.RepositoryManager;
import com.fendatix.util.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.zip.CRC32;

import javax.naming.AuthenticationException;

import org.omg.CosEventChannelAdmin.EventChannel;
import org.omg.CosEventChannelAdmin.EventChannelHelper;
import org.omg.CosEventChannelAdmin.ProxyPushConsumer;
import org.omg.CosEventComm.PushConsumer;

public class Connector extends EndPoint implements ConnectionHandler {
	/**
	 * Tag in the list of parameters which contain infolet's id.
	 */
	final public static String INFOLET_ID_TAG = "#!id";
	/**
	 * Tag in the list of parameters which contain infolet's name.
	 */
	final public static String INFOLET_NAME_TAG = "#!name";
	/**
	 * Tag in the list of parameters which contain infolet's result instance
	 * id.
	 */
	final public static String INFOLET_INSTANCE_ID = "#!instance";
	/**
	 * Tag in the list of parameters which contain infolet's process instance
	 * id.
	 */
	final public static String INFOLET_PROCESS_ID = "#!process";
	/**
	 * Tag in the list of parameters which contain infolet's operator id (ie
	 * user who originated all actions).
	 */
	final public static String INFOLET_ORIGINATOR_ID = "#!originator";

	/**
	 * Tag in the list of parameters which contain infolet assignment id.
	 */
	final public static String ASSIGNMENT_ID = "#!assignment";

	/**
	 * Tag in the list of parameters which contain originator timezone id.
	 */
	final public static String ORIGINATOR_TIMEZONE = "#!timezone";

	/**
	 * Tag added to the redirection parameters when results for the process
	 * already exist.
	 */
	final public static String INFOLET_EXISTING = "#!existing";

	public final static String USER_SESSION = "#!session";

	/**
	 * Tag in the list of parameters which contain infolet's execution flag,
	 * i.e. whether infolet is to be only stored or stored and executed.
	 */
	final public static String STORE_ONLY_FLAG = "#!store_only";

	/**
	 * For carrying signature between processflow and connector module.
	 */
	final public static String DIGITAL_SIGNATURE = "xxsignature";
	/**
	 * For carrying signature_meaning between processflow and connector
	 * module.
	 */
	final public static String SIGNATURE_MEANING = "xxsignature_meaning";

	/**
	 * Form field that may accompany a submission; its value does not affect
	 * verification of the signature.
	 */
	final public static String IGNORE_SIGNATURE = "xx_connector_value";

	/**
	 * Suffix of parameter which points to a maximum allowed rows that can
	 * be filled in a multi-row form.
	 */
	final public static String MULTIROW_MAX_ROWS_SUFF = "xxmultirow_maxrows";

	/**
	 * For carrying reassignment information between processflow and
	 * connector module.
	 */
	final public static String REASSIGN_TO_LIST = "#!reassign_to_list";
	/**
	 * Enterprise ID, used by processflow to send event reassign
	 */
	final public static String ENTERPRISE_ID = "#!enterprise_id";

	final public static String REPOSITORY_USER_NAME = "#!repos_user_name";

	final public static String REPOSITORY_USER_PASSWORD = "#!repos_user_password";
	final public static String REPOSITORY_PARAMETER_FLAG = "#!repos_parameter_flag";

	/**
	 * Sequence of attachment in multi-attach form.
	 */
	final public static String ATTACHMENT_SEQ = "#!att_seq";

	/**
	 * Sequence of column in a form (used for choosing attachment for
	 * redirection to attachment form). -1 if no attachment taken.
	 */
	final public static String COLUMN_SEQ = "#!col_seq";

	/**
	 * Sequence of row in a multi row form
	 */
	final public static String ROW_SEQ = "#!row_seq";

	final public static String ATTACHMENT_UNIQUE_ID = "attach_unique_id";

	final public static String ATTACHMENT_DELIMITER = "#ms_attach_delimiter#";

	/**
	 * Field prefix in the request that indicates whether an attachment has
	 * been uploaded in that form.
	 */
	final public static String UPLOAD_REQUESTED = "selected_attach";

	/**
	 * TAG for point when a HTML page redirection to the push infolet in case
	 * the processing was successful. A relative URL or an absolute URL on the
	 * portal's host (SERVLET_URL)
	 */
	final public static String INFOLET_REDIRECT_OK = "#!redirect-ok";
	/**
	 * TAG for point when a HTML page redirection to the push infolet in case
	 * the processing was not successful. A relative URL or an absolute URL on
	 * the portal's host (SERVLET_URL)
	 */
	final public static String INFOLET_REDIRECT_ERR = "#!redirect-err";

	final public static String INFOLET_REDIRECT_OK_FOR_ATTACH = "#!redirect-ok-old";

	final public static String SUBMIT_BACK = "#!submit_back";

	final public static String DEFAULT_REDIRECT_PAGE = "Pushinfoletstatus";

	final public static String BACK_PAGE_PARAM = "back_page";
	final public static String MULTI_ATTACH_FILE_PREFIX = "attach";
	final public static String INHERIT_ATTACH_FIELD_PREFIX = "__orign_";

	/**
	 * Result constants for storing attempt.
	 */
	public final static int SIGNATURE_FAILED = 2;
	/**
	 * Result constants for storing attempt.
	 */
	public final static int SIGNATURE_APPROVED = 1;

	/**
	 * Web fragment code to be sent as a confirmation of processing.
	 */
	final static String SUCCESS_HTML = "<html><body><h2>Push infolet has been processed</h2><p>.</body></html>";

	/**
	 * Web fragment code to be sent as an error when infolet id is missing or
	 * incorrect.
	 */
	final static String NOT_FOUND_HTML = "<html><body><h2>404: Not found.</h2><p>The infolet id you are looking for has not been found on the server or has not been specified.</body></html>";

	/**
	 * Web fragment code to be sent as an error when the request is not
	 * properly formed.
	 */
	final static String BAD_REQUEST_HTML = "<html><body><h2>400: Bad Request.</h2><p>You have sent not properly formed HTTP request to server.</body></html>";

	/**
	 * Web fragment code to be sent as an error when the request type is not
	 * implemented.
	 */
	final static String NOT_IMPLEMENTED_HTML = "<html><body><h2>501: Not Implemented.</h2><p>This request type is not implemented yet.</body></html>";

	/**
	 * Base name of the push XML infolet processing request handler.
	 */
	final public static String REQ_IN_XML = "/xml_infolet";

	/**
	 * Base name of the push infolet stream processing request handler.
	 */
	final public static String REQ_IN_PAIRS = "/infolet_stream";

	/**
	 * Infolet parallel request to link uploaded attachments to their forms.
	 */
	final public static String REQ_ATTACHMENT = "/infolet_attachment";

	final public static String REQ_VERSION_NUMBER = "/version_number";

	protected static final String FILENAME_EQ_QT = "filename=\"";
	protected static final String NAME_EQ_QT = "name=\"";
	protected static final String FILENAME = "filename";
	private static final byte[] CRLF = { 13, 10 };

	private static final String CLASS_ID = "Connector/$Revision: 1.204.2.22 $";

	/**
	 * Size of memory size that can be used for file upload in process.
	 */
	private static int max_memory_usage = 1024 * 1024;


	/**
	 * Maximum allowed upload attachment file size.
	 */
	private static long ATTACHMENT_MAX_SIZE = 10 * 1024 * 1024;

	private static final boolean debug = false;
	private static final int DEBUG_PRINT_LENGTH = 1000;

	/**
	 * URL of DTD for sending XML files, used for schema validation.
	 */
	protected String dtdUrl;

	/**
	 * Properties defining information source's properties.
	 */
	protected Properties connProps;
	/**
	 * Interface to access attachments.
	 */
	protected AttachmentSourceAccess attachAccess;

	/**
	 * Max size of free text value that can stored in a field.
	 */
	protected long maxClobSize;

	/**
	 * Time out for obtaining a connection.
	 */
	protected long connTimeout;

	/**
	 * Flag indicating whether processing of multiple forms in one connection
	 * is allowed.
	 */
	protected boolean multipleForms;

	/**
	 * Character set encoding for reading POST parameters of a request.
	 */
	protected String encoding;

	/**
	 * Flag that specifies whether URL fields in HTML forms are to be stored
	 * only as a name, without actually storing source of the attachment, ie.
	 * URL.
	 */
	protected boolean storeLink;

	private HashMap instanceIDLock = new HashMap();

	MetricListener infoletListener;

	public void init(Properties props, Object owner) {
		// Any port for a connector's end point is configured as '9922'. If no
		// port number has been specified.
		if( props.get("PORT")==null ) {
			props.put("PORT", "9922");
		}
		super.init(props, owner);

		this.dtdUrl = props.getProperty("DTDURL");
		setHandler(this);
		try {
			max_memory_usage = Integer.parseInt(props.getProperty("MAX_MEMORY_USAGE"));
		} catch (Exception e) {
			Logger.warning(CLASS_ID, "Size of memory used for attachments not specified or invalid, property MAX_MEMORY_USAGE is " + props.getProperty("MAX_MEMORY_USAGE") + ". Default " + max_memory_usage + " used.", null);
		}

		storeLink = "yes".equalsIgnoreCase(props.getProperty("URL_ATTACHMENT"));
		Logger.info(CLASS_ID, "Links will " + (storeLink ? "" : "not") + " be stored as attachment.", null);

		connProps = ((Controller) owner).getPrivateProperties();
		if( props.getProperty("DBURL")!=null &&
			props.getProperty("DBUSER")!=null && props.getProperty("DBPASSWD")!=null) {
				connProps = props;
		}

		infoletListener = new MetricListener(
				new MetricListener.EventProcessorFactory(){
					public PushConsumer createMessageConsumer(){
						EventChannel channel;
						ProxyPushConsumer consumer = null;
						try{
						channel = EventChannelHelper.narrow(Controller.getDistributedComponent(Connector.this.properties.getProperty("PROCESSFLOW_EVENTCHANNEL", "Process Flow Channel")));
						if( channel != null )
						{
							consumer = channel.for_suppliers().obtain_push_consumer();
							consumer.connect_push_supplier(null);
						}
						else
							throw new Exception("No infolet notification channel has been found (" + Connector.this.properties.getProperty("PROCESSFLOW_EVENTCHANNEL", "Process Flow Channel") + ", please check configuration and component priorities.");
						} catch(Exception e){
						Logger.error(CLASS_ID, "Cannot obtain event channel for push infolet completion notification.", e);
						}
						return consumer;
					}
				}, connProps.getProperty("DBURL"), connProps.getProperty("DBUSER"), connProps.getProperty("DBPASSWD"));

		Controller controller = (Controller) owner;
		attachAccess = (AttachmentSourceAccess)Controller.getComponent(((Controller)owner).getPrivateProperties().getProperty("ASAA_PROVIDER"));
		if( attachAccess == null ) {
			try {
				attachAccess = (AttachmentSourceAccess)Class.forName(
					"com.fendatix.systemi.server.component.FileAttachmentProvider").newInstance();
			} catch (Exception e) {
				Logger.error(CLASS_ID, "Default sttachment access provider can't instantiated, attachment in form won't work.", e);
			}
		}
		if( storeLink && attachAccess != null )
			attachAccess.setSpecialLinkProcessing(true);

		try {
			maxClobSize = Long.parseLong(props.getProperty("MAX_CLOB_SIZE"));
		} catch (Exception e) {
			Logger.warning(CLASS_ID, "Maximum size of CLOB data in bytes, property - MAX_CLOB_SIZE was not specified. Default 4194304 is used.", null);
			maxClobSize = 4194304L;
		}

		encoding = properties.getProperty("CHARACTER_SET", "iso-8859-1");

		String size = ((Controller)owner).getPrivateProperty("MAX_ATTACHMENT_FILE_SIZE");
		if( size!=null )
			try {
				ATTACHMENT_MAX_SIZE = Long.parseLong(size) * 1024L;
			} catch(Exception e) {}

		try {
			connTimeout = Long.parseLong(props.getProperty("DB_GET_CONNECTION_TIMEOUT",
					((Controller) owner).getPrivateProperty("DB_GET_CONNECTION_TIMEOUT")));
		} catch (Exception e) {
			Logger.warning(CLASS_ID, "No connection timeout property found or can't be parsed, 0 used. " + e, null);
		}
	}

	public void start() {
		super.start();
		run();
	}

	/**
	 * Handle a request for a push of an infolet.
	 *
	 * Supported requests are a push of an XML infolet, a push of an infolet
	 * sent as name/value pairs, an upload of attachments for a form and a
	 * request for the processflow bootstrapping data.
	 *
	 * When there is any error, the connector returns an error code and an
	 * error message, or redirects to the error page when one was requested.
	 */
	public void handle(Socket socket) throws IOException {
		PushInputStream in = new PushInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();
		PrintWriter pout = new PrintWriter(new OutputStreamWriter(out, encoding), true);

		String requestLine = in.readLine();
		if( requestLine==null ) {
			returnMessage(pout, null, true, true, false, 11, 400, BAD_REQUEST_HTML, null, encoding);
			pout.checkError();
			pout.close();
			in.close();
			throw new IOException("An empty request has been sent to the server from " + socket.getInetAddress() + '.');
		}
		StringTokenizer tok = new StringTokenizer(requestLine);
		String resource = null;
		String method = null;
		int httpVer = 9;
		boolean header = false;
		boolean chunked = false;
		if( tok.hasMoreTokens() ) {
			method = tok.nextToken();
			if( tok.hasMoreTokens() ) {
				resource = tok.nextToken();
				if( tok.hasMoreTokens() ) {
					String ver = tok.nextToken();
					if( Protocol.HTTP_PROTOCOL_VERSIONS[1].equalsIgnoreCase(ver) )
						httpVer = 10;
					else if( Protocol.HTTP_PROTOCOL_VERSIONS[2].equalsIgnoreCase(ver) )
						httpVer = 11;
					else {
						returnMessage(pout, null, true, header, chunked, httpVer, 400, BAD_REQUEST_HTML, null, encoding);
						return;
					}
					header = true;
				}
			}
		}
		/* Here we have valid fully qualified HTTP GET or POST request.
		 * Read it and print response header according to client protocol.
		 */
		String contentType = null;
		String connectionHeader = null;
		long contentLength = 0L;
		String ln;

		while( true ) {
			ln = in.readLine();
			// A blank line or the end of the stream terminates the request headers.
			if( ln == null || ln.length() == 0 ) {
				Logger.debug(CLASS_ID, method+':'+resource+' '+httpVer+';'+connectionHeader+';'+socket.getInetAddress(), null);
				try {
					if( REQ_IN_XML.equalsIgnoreCase(resource) ) {
						StringBuffer buf = new StringBuffer(1024);

						if( ln!=null && contentType!=null ) {
							int p = contentType.indexOf("multipart/form-data; boundary=");
							if( p >= 0 ) {
								String marker = contentType.substring(p+"multipart/form-data; boundary=".length());
								while((ln = in.readLine()) != null && !ln.startsWith("--" + marker)) {}
								ln = in.readLine();
								if( ln!=null && ln.indexOf("Content-Disposition: form-data; name=\"xmldata\"; filename=\"metric.xml\"") >= 0 ) {
									ln = in.readLine();
									// the header is followed by an empty line
									if( ln!=null && ln.indexOf("Content-Type: text/xml") >= 0 && in.readLine()!=null ) {
										String xmldata;
										while((xmldata = in.readLine()) != null && !xmldata.startsWith("--" + marker)) {
											buf.append(xmldata);
											buf.append("\r\n");
										}
									}
								}
							}
						}
						if( buf.length()==0 ) {
							returnMessage(pout, null, true, header, chunked, httpVer, 400, BAD_REQUEST_HTML, null, encoding);
							return;
						}
						ChannelEvent event = new ChannelEventImpl(null, buf.toString(), (Reader) null);
						infoletListener.receive(event);
						if( event.getLastException() != null )
							throw new IOException("Exception in storing push infolet " + event.getLastException());
						returnMessage(pout, null, false, header, chunked, httpVer, 200, SUCCESS_HTML, null, encoding);
						if(pout.checkError())
							throw new IOException("Some error happened at writing back to a requester");
						Logger.debug(CLASS_ID, "An infolet has been processed.", null);
						return;
					} else if( resource.regionMatches(true, 0, REQ_IN_PAIRS, 0, REQ_IN_PAIRS.length()) ) {
						Map crcs = new HashMap(10);
						Map parameters = parseParameters(in, resource, contentType, contentLength, chunked, storeLink, encoding, crcs);
						String msg = "Ok(" + parameters.size() + ')';
						String procId = null;
						String url = expectedRedirect(getStringParameterValue(parameters, INFOLET_REDIRECT_OK, null, 0));
						int responseCode = 200;
						if( url != null )
							responseCode = 302;

						Connection conn = null;
						ResultSet rs = null;
						Statement stmt = null;
						Exception ex = null;
						long iid = -1L, rid = -1L, pid = -1L;
						boolean savenonly = false;
						try {

							StringBuffer description = new StringBuffer(300);
							description.append("<?xml version=\"1.0\"?>");

							iid = getLongParameterValue(parameters, INFOLET_ID_TAG, 0L, 0);
							if (iid <= 0) {
								throw new ConnectorException("NO_INFOLET_ID");
							}

							conn = Controller.getConnectionPool().getTransactionalConnection
									(CLASS_ID, connProps.getProperty("DBURL"), connProps.getProperty("DBUSER"),
									connProps.getProperty("DBPASSWD"), connTimeout);
							if( conn == null )
								throw new ConnectorException("NO_DB_CONNECTION");

							// operator id
							int oid = getIntParameterValue(parameters, INFOLET_ORIGINATOR_ID, -1, 0);
							// result instance id, if >0 then it is expected to be unique.
							rid = getLongParameterValue(parameters, INFOLET_INSTANCE_ID, -1L, 0);
							// process id
							pid = getLongParameterValue(parameters, INFOLET_PROCESS_ID, -1L, 0);

							// action event parameters...
							long assid = getLongParameterValue(parameters, ASSIGNMENT_ID, -2L, 0);
							String subs = getStringParameterValue(parameters, REASSIGN_TO_LIST, "", 0);
							int eid = getIntParameterValue(parameters, ENTERPRISE_ID, -1, 0);
							String reposUserName = getStringParameterValue(parameters, REPOSITORY_USER_NAME, "", 0);
							String reposPassword = getStringParameterValue(parameters, REPOSITORY_USER_PASSWORD, "", 0);
							String reposParamFlag = getStringParameterValue(parameters, REPOSITORY_PARAMETER_FLAG, "", 0);

							Logger.debug(CLASS_ID, "repos user:" + reposUserName + ", repos param flag:" + reposParamFlag, null);
							Logger.debug(CLASS_ID, "calling repository helper..", null);

							// Obtain document repository which is to be used for attachments processing.
							DocRepository docRepository = RepositoryManager.getDocRepository(iid, pid, rid,
								reposUserName, reposPassword, reposParamFlag);

							if (docRepository == null)
								Logger.error(CLASS_ID, "Attachment storage manager (prop:'"+
									Controller.getThis().getPrivateProperties().getProperty("REPOSITORY_MANAGER", "File Doc Repository")+
									"') hasn't been found. Push infolet attachments will be suppressed.", null);

							// User's timezone
							String tzpar = getStringParameterValue(parameters, ORIGINATOR_TIMEZONE, null, 0);
							TimeZone tz;
							if (tzpar == null)
								tz = getUserTimeZone(conn, oid);
							else
								tz = AroundString.timeZoneFromString(tzpar);
							// save option could be 'save' or 'savenclose', means save and stay or save and close
							savenonly = getStringParameterValue(parameters, STORE_ONLY_FLAG, "no", 0).startsWith("save");

							try {
								if (isNumberSubmissionsExceeded(conn, oid, iid)) {
									throw new ConnectorException("TOO_MANY_ATTEMPTS");
								}

								// Verify signature only if the form is not only stored
								if (!savenonly) {
									if (!isSignatureOk(conn, oid, iid,
										getStringParameterValue(parameters, DIGITAL_SIGNATURE, "", 0),
										getStringParameterValue(parameters, SIGNATURE_MEANING, "N/A", 0))) {
										throw new ConnectorException("INVALID_SIGNATURE");
									}
								}
							} catch(Throwable t) {
								String signature = getStringParameterValue(parameters, DIGITAL_SIGNATURE, "", 0);
								logSubmissionAttempt(conn, oid, iid, pid, rid, "", signature, "", SIGNATURE_FAILED,
									getStringParameterValue(parameters, SIGNATURE_MEANING, "N/A", 0), "");
								throw t;
							}
							logSubmissionAttempt(conn, oid, iid, pid, rid, "",
								getStringParameterValue(parameters, DIGITAL_SIGNATURE, "", 0),
								"", SIGNATURE_APPROVED,
								getStringParameterValue(parameters, SIGNATURE_MEANING, "N/A", 0), "");

							if( assid > 0 ) {
								long qid = getLongParameterValue(parameters, "form_infolet_id", iid, 0);
								Logger.debug(CLASS_ID, "si_ems_sv.val_event_owner" + qid + ",  " + pid + ", " + assid + ", " + oid, null);

								SQLHelper.StoredProcedureParameter res;
								SQLHelper.StoredProcedureParameter err;
								SQLHelper.callStoredProcedure(conn, "si_ems_sv.val_event_owner", new SQLHelper.StoredProcedureParameter[] {
									new SQLHelper.StoredProcedureParameter(new Long(qid), Types.INTEGER, 0),   // form infolet
									new SQLHelper.StoredProcedureParameter(new Long(pid), Types.INTEGER, 0),   // process id
									new SQLHelper.StoredProcedureParameter(assid < -1 ? null : new Long(assid), Types.INTEGER, 0),	// assignment id
									new SQLHelper.StoredProcedureParameter(new Long(oid), Types.INTEGER, 0),    // operator id
									res = new SQLHelper.StoredProcedureParameter(null, Types.VARCHAR, 2),	// out
									err = new SQLHelper.StoredProcedureParameter(null, Types.VARCHAR, 2)	// out
								}
								);

								if( res.data != null && err.data != null )
									throw new ConnectorException(""+err.data);
							}

							if( dtdUrl != null ) {
								description.append("<!DOCTYPE METRIC SYSTEM \"");
								description.append(dtdUrl);
								description.append("\">");
							}
							description.append("<METRIC");

							String infoletName = getStringParameterValue(parameters, INFOLET_NAME_TAG, null, 0);
							if( infoletName != null && infoletName.length()>0 )
								description.append(" NAME=\"").append(infoletName).append('"');
							description.append(" ID=\"").append(iid).append('"');		// infolet id
							if (rid > 0) {
								if (!lockInstanceID(conn, iid, rid))
									throw new ConnectorException("DUPLICATE_INSTANCE_ID");
								description.append(" INSTANCE=\"").append(rid).append('"');
							} else {
								rid = SQLHelper.getInstanceId(conn, "SI_METRIC_RESULTS_S.NEXTVAL");
								description.append(" INSTANCE=\"").append(rid).append('"');
							}
							if( pid >= 0 )
								description.append(" PROCESS=\"").append(pid).append('"');
							description.append(" SOURCE=\"").append(oid).append('"');
							// If infolet operation is "save only", i.e. infolet is not to be executed
							// but only saved and processflow not notified.
							if( savenonly ) {
								description.append(" MODE=\"STORE\"");
								description.append(" NOTIFY=\"NO\"");
							}
							description.append('>');

							final ArrayList columns = new ArrayList();
							description.append("<RESULT RUN_DATE=\"");
							synchronized(FieldCoder.DATEDEFORMAT) {
								description.append(FieldCoder.DATEDEFORMAT.format(new Date()));
							}
							description.append("\">\n<META>");
							final StringBuffer hiddenFields = new StringBuffer(100);

							// This is a map of multirow regions for Map ID->null
							final Map mrregions = new HashMap();
							SQLHelper.executeQuery(conn,
								"SELECT RESULT_COLUMN_NAME, COLUMN_TYPE, UPPER_CASE, "
										+"NUMBER_OF_ROWS, ROW_SIZE, SELF_INHERITED, MULTIROW_FLAG, " +
												"RICH_TEXT, MULTIROW_ID FROM SI_METRIC_COLUMNS WHERE METRIC_ID=" + iid
								+ " ORDER BY COLUMN_SEQUENCE",
								new ResultHandler() {
									public void handle(ResultSet rs) throws SQLException {
										int counter = 1; // Start with 1 since 0 is sequence number.
										while( rs.next() ) {
											ColumnInfo ci;

											// rich text columns get an additional "_htm" field
											if(rs.getString(8)!=null && rs.getString(8).equalsIgnoreCase("Y"))
											{
												rs.getObject(9);
												if (!rs.wasNull()) {
													int mrid = rs.getInt(9);
													columns.add(ci = new ColumnInfo(rs.getString(1)+"_htm",
													rs.getInt(2),
													"Y".equals(rs.getString(3)),	// uppercase
													(rs.getInt(4) == 0 || rs.getInt(5) == 0), // hidden
													"Y".equals(rs.getString(6)),    // inherited
													mrid));
													mrregions.put(new Integer(mrid), null);
												} else {
													columns.add(ci = new ColumnInfo(rs.getString(1)+"_htm",
													rs.getInt(2),
													"Y".equals(rs.getString(3)),	// uppercase
													(rs.getInt(4) == 0 || rs.getInt(5) == 0),
													"Y".equals(rs.getString(6)),    // inherited
													"Y".equals(rs.getString(7))));
												}
												description.append("<FIELD NAME=\"").append(ci.name);
												description.append("\" TYPE=\"").append(Metric.convertTypeToString(ci.type));
												description.append("\" ORDER=\"").append(counter).append("\"/>");
											}
											rs.getObject(9);
											if (!rs.wasNull()) {
												int mrid = rs.getInt(9);
												columns.add(ci = new ColumnInfo(rs.getString(1),
												rs.getInt(2),
												"Y".equals(rs.getString(3)),	// uppercase
												(rs.getInt(4) == 0 || rs.getInt(5) == 0),
												"Y".equals(rs.getString(6)),    // inherited
												mrid));
												mrregions.put(new Integer(mrid), null);
											} else {
												columns.add(ci = new ColumnInfo(rs.getString(1),
												rs.getInt(2),
												"Y".equals(rs.getString(3)),	// uppercase
												(rs.getInt(4) == 0 || rs.getInt(5) == 0),
												"Y".equals(rs.getString(6)),    // inherited
												"Y".equals(rs.getString(7))));
											}
											description.append("<FIELD NAME=\"").append(ci.name);
											description.append("\" TYPE=\"").append(Metric.convertTypeToString(ci.type));
											description.append("\" ORDER=\"").append(counter++).append("\"/>");

											if( ci.hidden && ci.inherited ) {
												if( hiddenFields.length() > 0 )
													hiddenFields.append(',');
												hiddenFields.append(ci.name);
											}
										}
									}
								}
							);
							description.append("</META>\n");

							if( columns.size() == 0 )
								throw new ConnectorException("NO_COLUMNS");

							String ins[] = new String[columns.size()];
							StringBuffer row = new StringBuffer(100);

							int maxRows = getIntParameterValue(parameters, MULTIROW_MAX_ROWS_SUFF, -1, 0);
							Logger.debug(CLASS_ID, "multipleForms flag " + multipleForms, null);

							SimpleDateFormat df = (SimpleDateFormat) MetricRunner.CSV_DATE_FORMAT.clone();
							if (tz != null)
								df.setTimeZone(tz);

							int rowOrder = 0;
							if( mrregions.size() == 0 )
								mrregions.put(new Integer(0), null);
							Iterator rowgrpItor = mrregions.keySet().iterator();
							countRow:
							while( rowgrpItor.hasNext() ) {
								int grp = ((Integer) rowgrpItor.next()).intValue();
								if( hiddenFields.length() > 0 ) {
									// Hidden inherited fields take their values from the latest result of the process.
									SQLHelper.closeResultSet(rs);
									rs = null;
									SQLHelper.closeStatement(stmt);
									stmt = null;
									String query = "SELECT " + hiddenFields + " FROM SI_" + iid
										+ "_V WHERE INSTANCE_ID = (SELECT MAX(INSTANCE_ID) FROM SI_" + iid
										+ "_V WHERE PROCESS_INSTANCE_ID = " + pid + ')';
									if( grp != 0 )
										query += " AND MULTIROW_REGION_ID=" + grp;
									Logger.debug(CLASS_ID, "Query to get hidden cols:" + query, null);
									stmt = conn.createStatement();
									rs = stmt.executeQuery(query);
									if( !rs.next() ) {
										SQLHelper.closeResultSet(rs);
										rs = null;
										SQLHelper.closeStatement(stmt);
										stmt = null;
									}
								}
								maxRows = getIntParameterValue(parameters, "_" + grp + "_" + MULTIROW_MAX_ROWS_SUFF, maxRows, 0);
								Logger.debug(CLASS_ID, "Expected row in reg " + grp + " = " + maxRows, null);
								for (int j = 0; j < 1 || j < maxRows; j++) { // 1 because of mandatory record...
									if (getParameterValue(parameters, "_" + grp + "_" + "multirow_deletebox" + (j + 1),
										getParameterValue(parameters, "multirow_deletebox" + (j + 1), null, 0), 0) != null)
										continue;

									int countField = 0;
									row.setLength(0);
									String sfx = (j == 0) ? "" : ("_" + j + "__");
									rowOrder++;
									Logger.debug(CLASS_ID, "entering row  " + j, null);
									row.append("<ROWDATA ORDER=\"").append(rowOrder).append("\" GROUP=\"").append(grp).append("\">");
									for (int i = 0; i < columns.size(); i++) {
										ColumnInfo ci = (ColumnInfo) columns.get(i);
										Object val = (ci.mrId < 0 || ci.mrId == grp) ? getParameterValue(parameters, ((ci.multirow) ? sfx : "") + ci.name, null, 0) : null;
										if (val == null) {
											// An empty attachment field may inherit the attachment passed with a prefixed name.
											if (ci.type == Metric.ATTACHMENT) {
												val = getParameterValue(parameters, INHERIT_ATTACH_FIELD_PREFIX + ((ci.multirow) ? sfx : "") + ci.name, null, 0);
												Logger.debug(CLASS_ID, "Attachment column " + INHERIT_ATTACH_FIELD_PREFIX + ((ci.multirow) ? sfx : "") + ci.name + " value " + val, null);
												if (val != null) {
													countField++;
													if (ci.mrId >= 0 && ci.mrId == grp) {
														saveAttachment(conn, parameters, ci.multirow, j,
														ci.name, val, docRepository, attachAccess, null, iid, rid, getLongParameterValue(parameters, INFOLET_PROCESS_ID, -1L, 0));
													}
												}
											}
											if (val == null && (ci.hidden && ci.inherited) && rs != null) {
												if (ci.type == Metric.DATE) {
													Timestamp ts = rs.getTimestamp(ci.name);
													if (rs.wasNull())
														ts = null;
													synchronized(FieldCoder.DATEDEFORMAT) {
														FieldCoder.encodeField(row, (ts != null) ? FieldCoder.DATEDEFORMAT.format(ts) : null, ci.type);
													}
												} else if (ci.type == Metric.LONG_STRING) {
													FieldCoder.encodeField(row, SQLHelper.putCLOBInString(rs.getClob(ci.name), maxClobSize), ci.type);
												} else
													FieldCoder.encodeField(row, rs.getString(ci.name), ci.type);
											} else {
												FieldCoder.encodeField(row, (val == null) ? null : val.toString(), ci.type);
											}
											continue;
										}
										countField++;

										if (ci.type == Metric.DATE) {
											String arg = val.toString().trim();
											try {
												// First the user's date format is tried, then the default one,
												// and at last the current date/time is assumed.
												if (arg.length() == 0)
													FieldCoder.encodeField(row, null, ci.type);
												else synchronized(FieldCoder.DATEDEFORMAT) {
													FieldCoder.encodeField(row,
														FieldCoder.DATEDEFORMAT.format(df.parse(val.toString())), ci.type);
												}
											} catch (Exception e1) {
												if( arg.indexOf(' ')<0 )
													arg += " 00:00";
												try {
													synchronized(FieldCoder.DATEDEFORMAT) {
														FieldCoder.encodeField(row,
															FieldCoder.DATEDEFORMAT.format(MetricRunner.CSV_DATE_FORMAT.parse(arg)), ci.type);
													}
												} catch (Exception e2) {
													Logger.warning(CLASS_ID, "Not supported date format " + val + ". Current date has been assumed. "+e2+'/'+e1, null);
													synchronized(FieldCoder.DATEDEFORMAT) {
														FieldCoder.encodeField(row,
															FieldCoder.DATEDEFORMAT.format(new Date()), ci.type);
													}
												}
											}
										} else if (ci.type == Metric.ATTACHMENT) { // attachment processing
											String fname = getStringParameterValue(parameters, ((ci.multirow) ? sfx : "") + ci.name + '+' + FILENAME, null, 0);
											if (fname == null || fname.length() == 0) {
												// attachment inheritance
												if (val instanceof String && ((String) val).length() == 0) {
													Object inherited = getParameterValue(parameters, INHERIT_ATTACH_FIELD_PREFIX + ((ci.multirow) ? sfx : "") + ci.name, null, 0);
													FieldCoder.encodeField(row, (String) inherited, ci.type);
													if (inherited != null && ((String) inherited).length() > 0 && (ci.multirow || ins[i] == null)) {
														saveAttachment(conn, parameters, ci.multirow, j,
														ci.name, inherited, docRepository, attachAccess, null, iid, rid, getLongParameterValue(parameters, INFOLET_PROCESS_ID, -1L, 0));
														ins[i] = (String) inherited;
													}
													continue;
												}
												fname = "attachment.dat";
											}
											Logger.debug(CLASS_ID, "docRepository: " + docRepository, null);
											if (docRepository != null) {
												if (!ci.multirow && ins[i] != null)	// if it is single row, the data from previous row is filled
													FieldCoder.encodeField(row, ins[i], ci.type);
												else if (ci.multirow && ci.mrId >= 0 && ci.mrId != grp)	// column of another region
													FieldCoder.encodeField(row, null, ci.type);
												else {
													if (rid <= 0) {
														rid = SQLHelper.getInstanceId(conn, "SI_METRIC_RESULTS_S");	// in case of import instance id might be empty.
														if (rid <= 0)
															throw new ConnectorException("NO_UNIQUE_ID_FOR_ATTACHMENT");
													}
													StringBuffer sb = new StringBuffer(fname);
													String id = saveAttachment(conn, parameters, ci.multirow, j, ci.name, val, docRepository, attachAccess, sb, iid, rid, getLongParameterValue(parameters, INFOLET_PROCESS_ID, -1L, 0));
													String location = sb.toString();
													String attValue = getFileName(location) + ATTACHMENT_DELIMITER + id + '?' + ((Object[]) crcs.get(((ci.multirow) ? sfx : "") + ci.name))[0];
													FieldCoder.encodeField(row, attValue, ci.type);
													Logger.debug(CLASS_ID, "Attachment field filling: " + iid + ',' + id + '_' + ci.name + ',' + getFileName(location), null);
													ins[i] = attValue;
												}
											} else
												FieldCoder.encodeField(row, null, ci.type);
										} else {
											if (ci.normFlag) // normalization for uppercase
												FieldCoder.encodeField(row, val.toString().toUpperCase(), ci.type);
											else
												FieldCoder.encodeField(row, val.toString(), ci.type);
										}
									}

									if (countField == 0) {
										Logger.debug(CLASS_ID, "bound " + countField, null);
										// an empty row is skipped, an empty row of the main region ends that region
										if (grp > 0)
											rowOrder--;
										else
											continue countRow;
									} else {
										row.append("</ROWDATA>");
										description.append(row);
									}
								}
							}

							description.append("</RESULT>");
							description.append("</METRIC>");

							procId = '&' + URLEncoder.encode(INFOLET_ID_TAG) + '=' + iid +
									'&' + URLEncoder.encode(INFOLET_INSTANCE_ID) + '=' + rid +
									'&' + URLEncoder.encode(INFOLET_PROCESS_ID) + '=' + pid;

							if (SQLHelper.executeQuery(conn, "SELECT 1 FROM SI_"+iid+"_V WHERE PROCESS_INSTANCE_ID = "+pid, 1) > 0)
								procId += '&' + URLEncoder.encode(INFOLET_EXISTING) + '=' + "yes";
							ChannelEvent event = new ChannelEventImpl(null, description.toString(), (Writer) null);
							infoletListener.receive(event);
							if( event.getLastException() != null )
								throw new ConnectorException("Exception in storing push infolet " + event.getLastException().getMessage());
							// event type: save only or insertion
							EventLogHelper.actionEvent(conn, savenonly ? 8 : 6, eid, subs.length()>0?subs:null, oid, pid, iid, (int) assid, 0, 0, null);
						} catch (ConnectorException e) {
							msg = e.getMessage();
							ex = e;
						} catch (IOException e) {
							msg = "Error in processing push infolet request. "+e.getMessage();
							ex = e;
						} catch (SQLException e) {
							msg = "DB_FAILURE";
							ex = e;
						} catch (Exception e) {
							msg = "ERROR_PROCESSING";
							ex = e;
						} finally {
							SQLHelper.closeResultSet(rs);
							SQLHelper.closeStatement(stmt);
							try {
								if( ex != null )
									conn.rollback();
								else
									conn.commit();
							} catch (Exception e) {
								Logger.error(CLASS_ID, "Error at " + ((ex != null) ? "rollback" : "commit") + ". " + e, null);
							}
							Controller.getConnectionPool().returnConnection(conn);
							unLockInstanceID(iid, rid);
							if( ex != null ) {
								Logger.error(CLASS_ID, "Error in processing push infolet request. (" + ex, ex);
								url = expectedRedirect(getStringParameterValue(parameters, INFOLET_REDIRECT_ERR, null, 0));
								if( url == null )
									responseCode = 500;
								else {
									responseCode = 302;
									procId = "";
								}
							}
							String bkurl = expectedRedirect(getStringParameterValue(parameters, INFOLET_REDIRECT_OK_FOR_ATTACH, null, 0));
							boolean go_back = "yes".equals(getStringParameterValue(parameters, SUBMIT_BACK, "no", 0));
							if (bkurl != null && (bkurl.indexOf(DEFAULT_REDIRECT_PAGE) != -1))
								bkurl = expectedRedirect(getStringParameterValue(parameters, INFOLET_REDIRECT_OK, null, 0));
							if ((bkurl != null) && (!go_back)) // Get redirect page for go back.
								procId = "&" + BACK_PAGE_PARAM + "=" + URLEncoder.encode(bkurl);

							if( url!=null ) {
								if( go_back ) {
									procId = null;
									msg = "";
								} else {
									if( savenonly ) {
										if ("savenclose".equals(getStringParameterValue(parameters, STORE_ONLY_FLAG, null, 0))) {
											procId += '&' + URLEncoder.encode(STORE_ONLY_FLAG) +"=yes" +  '&';
										} else {
											procId = "";
											if( url.indexOf("&bare=") == -1 && bkurl != null )
												procId = "&bare=" + URLEncoder.encode(bkurl);
											msg = "";
											String toAppend = "proc=" + pid;
											if( url!=null && url.indexOf(toAppend) == -1 )
												procId += "&proc=" + pid;
										}
										Logger.debug(CLASS_ID, "redirect page for save is :" + url + procId, null);
									}
								}
							}
							returnMessage(pout, url, false, header, chunked, httpVer, responseCode, "Push infolet has been processed", msg, procId, encoding);
							if(pout.checkError())
								throw new IOException("Some error happened at writing back to a requester");
						}
						return;
					} else if( resource.regionMatches(true, 0, REQ_ATTACHMENT, 0, REQ_ATTACHMENT.length()) ) {
						Map parameters = parseParameters(in, resource, contentType, contentLength, chunked, storeLink, encoding, null);
						String msg = "Ok(" + parameters.size() + ')';
						String procId = null;
						String url = expectedRedirect(getStringParameterValue(parameters, INFOLET_REDIRECT_OK_FOR_ATTACH, null, 0));
						if( url != null && url.indexOf(DEFAULT_REDIRECT_PAGE) == -1 )
							url = expectedRedirect(getStringParameterValue(parameters, INFOLET_REDIRECT_OK, null, 0));
						int responseCode = 200;
						if( url != null )
							responseCode = 302;

						Connection conn = null;
						long iid = -1L, rid = -1L, pid = -1L;
						try {
							iid = getLongParameterValue(parameters, INFOLET_ID_TAG, -1L, 0);
							if( iid <= 0 )
								throw new Exception("NO_INFOLET_ID");
							pid = getLongParameterValue(parameters, INFOLET_PROCESS_ID, -1L, 0);
							if( pid <= 0 )
								throw new Exception("NO_PROCESS_ID");
							conn = Controller.getConnectionPool().getAutoCommittedConnection
									(CLASS_ID, connProps.getProperty("DBURL"), connProps.getProperty("DBUSER"),
											connProps.getProperty("DBPASSWD"), 0L);

							if( conn == null )
								throw new IOException("NO_DB_CONNECTION");
							rid = getLongParameterValue(parameters, INFOLET_INSTANCE_ID, -1L, 0);
							if( rid <= 0 )	// if >0 then it is expected to be unique.
								rid = SQLHelper.getInstanceId(conn, "SI_METRIC_RESULTS_S.NEXTVAL");
							String reposUserName = getStringParameterValue(parameters, REPOSITORY_USER_NAME, "", 0);
							String reposPassword = getStringParameterValue(parameters, REPOSITORY_USER_PASSWORD, "", 0);
							String reposParamFlag = getStringParameterValue(parameters, REPOSITORY_PARAMETER_FLAG, "", 0);
							Logger.debug(CLASS_ID, "repos user:" + reposUserName, null);
							Logger.debug(CLASS_ID, "calling repository helper..REQ_ATTACHMENT", null);

							// Obtain document repository which is to be used for attachments processing.
							DocRepository docRepository = RepositoryManager.getDocRepository(iid, pid, rid,
								reposUserName, reposPassword, reposParamFlag);
							if (docRepository == null)
								Logger.error(CLASS_ID, "Attachment storage manager (prop:'"+
									Controller.getThis().getPrivateProperties().getProperty("REPOSITORY_MANAGER", "File Doc Repository")+
									"') hasn't been found. Push infolet attachments will be suppressed.", null);

							if (docRepository == null)
								throw new ConnectorException("NO_ATTACHMENT_STORAGE");

							if (SQLHelper.executeQuery(conn, "SELECT 1 FROM SI_"+iid+"_V WHERE INSTANCE_ID = "+rid) > 0)
								throw new IllegalArgumentException("DUPLICATE_INSTANCE_ID");

							// Infolet information
							final ArrayList columns = new ArrayList();
							// This is a map of multirow regions for Map ID->null
							final Map mrids = new HashMap();
							SQLHelper.executeQuery(conn,
								"SELECT RESULT_COLUMN_NAME, COLUMN_TYPE, COLUMN_SEQUENCE, MULTIROW_ID FROM SI_METRIC_COLUMNS WHERE METRIC_ID=" + iid
								+ " AND COLUMN_TYPE IN (" + 10 + ',' + 8 + ") ORDER BY COLUMN_SEQUENCE",
								new ResultHandler() {
									public void handle(ResultSet rs) throws SQLException {
										while( rs.next() ) {
											rs.getObject(4);
											if( !rs.wasNull() ) {
												ColumnInfo ci;
												columns.add(ci = new ColumnInfo(rs.getString(1), rs.getInt(2), rs.getInt(3), rs.getInt(4)));
												mrids.put(new Integer(ci.mrId), null);
											} else {
												columns.add(new ColumnInfo(rs.getString(1), rs.getInt(2), rs.getInt(3), -1));
											}
										}
									}
								}
							);

							if( columns.size() == 0 )
								throw new Exception("NO_COLUMNS");

							String ins[] = new String[columns.size()];

							if( procId == null )
								procId = '&' + URLEncoder.encode(INFOLET_INSTANCE_ID) + '=' + rid + "&x_is_multi_attach=true";
							else
								procId += '&' + URLEncoder.encode(INFOLET_INSTANCE_ID) + '=' + rid + "&x_is_multi_attach=true";
							if( mrids.size() == 0 )
								mrids.put(new Integer(0), null);
							int maxRows = getIntParameterValue(parameters, MULTIROW_MAX_ROWS_SUFF, -1, 0);
							Iterator rowgrpItor = mrids.keySet().iterator();
							boolean wereAttachments = false;
							while( rowgrpItor.hasNext() ) {
								int region = ((Integer)rowgrpItor.next()).intValue();
								maxRows = getIntParameterValue(parameters, "_" + region + "_" + MULTIROW_MAX_ROWS_SUFF, maxRows, 0);
								Logger.debug(CLASS_ID, "Available fields : " + parameters.keySet(), null);
								for (int j = 0; j < 1 || j < maxRows; j++) { // 1 because of mandatory record...
									boolean wereRowAttachment = false;
									String sfx = (j == 0) ? "" : ("_" + j + "__");
									for (int i = 0; i < columns.size(); i++) {
										ColumnInfo ci = (ColumnInfo) columns.get(i);
										Object val = null;
										// only attachments whose check box was selected are taken
										boolean chkd = getStringParameterValue(parameters, ((ci.multirow) ? sfx : "") + UPLOAD_REQUESTED + ci.name, "N", 0).equalsIgnoreCase("Y");
										if( chkd ){

											if ((ci.type == Metric.ATTACHMENT &&
												((val = getParameterValue(parameters, ((ci.multirow) ? sfx : "") + ci.name, null, 0)) != null))) {
												StringBuffer sb = new StringBuffer(getStringParameterValue(parameters,
														((ci.multirow) ? sfx : "") + ci.name + '+' + FILENAME,
														(rid + 95) + ci.name, 0));
												String id = saveAttachment(conn, parameters, ci.multirow, j,
													ci.name, val, docRepository, attachAccess, sb, iid, rid, getLongParameterValue(parameters, INFOLET_PROCESS_ID, -1L, 0));
												String location = sb.toString();
												procId += '&' + URLEncoder.encode(INFOLET_NAME_TAG)
												+ '=' + URLEncoder.encode(getFileName(location))
												+ '&' + URLEncoder.encode(COLUMN_SEQ) + '=' + ci.seq_num;
												procId += '&' + URLEncoder.encode(ATTACHMENT_UNIQUE_ID) + '=' + URLEncoder.encode(id);
												wereRowAttachment = true;
												continue;
											}

											if( (ci.type == Metric.MULTI_ATTACHMENT) &&
												((val = getParameterValue(parameters, ((ci.multirow) ? sfx : "") + MULTI_ATTACH_FILE_PREFIX + ci.name, null, 0)) != null) &&
												(ci.multirow || ins[i] == null)) {
												StringBuffer sb = new StringBuffer(getStringParameterValue(parameters,
													((ci.multirow) ? sfx : "") + MULTI_ATTACH_FILE_PREFIX + ci.name + '+' + FILENAME,
													(rid + 95) + ci.name, 0));
												// Attachment sequence may be sent if user changes it at displaying form
												int aseq = getIntParameterValue(parameters, ((ci.multirow) ? sfx : "") + ATTACHMENT_SEQ, -1, 0);
												Logger.debug(CLASS_ID, "Attach seq " + aseq + " for original file " + sb, null);
												String id = saveAttachment(conn, parameters, ci.multirow, j,
													MULTI_ATTACH_FILE_PREFIX + ci.name, val, docRepository, attachAccess, sb, iid, rid, getLongParameterValue(parameters, INFOLET_PROCESS_ID, -1L, 0));
												String location = sb.toString();
												wereRowAttachment = true;
												procId += '&' + URLEncoder.encode(INFOLET_NAME_TAG)
												+ '=' + URLEncoder.encode(getFileName(location))
												+ '&' + URLEncoder.encode(COLUMN_SEQ) + '=' + ci.seq_num;
												procId += '&' + URLEncoder.encode(ATTACHMENT_UNIQUE_ID) + '=' + URLEncoder.encode(id);
												procId += '&' + URLEncoder.encode(ROW_SEQ) + '=' + (j + 1);
												ins[i] = id;
											}
										}
									}
									if( !wereRowAttachment )
										Logger.warning(CLASS_ID, "No attachment found for row [" + j + "] mr:" + region, null);
									else
										wereAttachments = true;
								}
							}
							if (!wereAttachments) {
								procId += '&' + URLEncoder.encode(COLUMN_SEQ) + "=-1";
								Logger.warning(CLASS_ID, "There was no any attachment found for infolet " + iid, null);
							}
						} catch (Exception e) {
							Logger.error(CLASS_ID, "Error in processing attachment of a push infolet request.", e);
							url = expectedRedirect(getStringParameterValue(parameters, INFOLET_REDIRECT_ERR, null, 0));
							if( url == null ) {
								responseCode = 500;
							} else {
								responseCode = 302;
								procId = "&x_is_multi_attach=true";
							}
							msg = e.getMessage();
						} finally {
							Controller.getConnectionPool().returnConnection(conn);
							returnMessage(pout, url, false, header, chunked, httpVer, responseCode, "Push infolet attachment request has been processed", msg, procId, encoding);
							if( pout.checkError() )
								throw new IOException("Some error happened at writing back to a requester");
						}
						return;
					} else if( resource.regionMatches(true, 0, REQ_VERSION_NUMBER, 0, REQ_VERSION_NUMBER.length()) ) {
						ProcessflowBootstrap bootstrap = new ProcessflowBootstrap();
						String s = bootstrap.getData();
						if(s.equals(""))
							Logger.error(CLASS_ID, "Error in gathering data for processflow bootstrapping", null);
						returnMessage(pout, null, false, false, chunked, httpVer, 200, s, null, encoding);
						if(pout.checkError())
							throw new IOException("Some error happened while sending bootstrapping information back to the processflow");
						Logger.debug(CLASS_ID, "Bootstrap code for processflow has been processed.", null);
						return;
					} else {
						returnMessage(pout, null, true, header, chunked, httpVer, 404, NOT_FOUND_HTML, null, encoding);
						return;
					}
				} finally {
					pout.close();
					out.close();
					in.close();
				}
			}

			// Here we know that we have a properly formed head of request.
			// Quickly parse it by recognizing few protocol tags used by us.
			int p = ln.indexOf(':');
			if( p > 0 ) {
				String ftag = ln.substring(0, p).trim();
				String fval = ln.substring(p + 1).trim();
				if( "TRANSFERENCODING".equalsIgnoreCase(ftag) && "CHUNKED".equalsIgnoreCase(fval) )
					chunked = true;
				else if( "Content-Type".equalsIgnoreCase(ftag) )
					contentType = fval;
				else if( "Content-Length".equalsIgnoreCase(ftag) ) {
					try {
						contentLength = Long.parseLong(fval);
					} catch (NumberFormatException e) {
						// invalid value is ignored
					}
				}
				else if( "Connection".equalsIgnoreCase(ftag) )
					connectionHeader = fval;
			} else
				Logger.warning(CLASS_ID, "Request header field without ':'", null);
		}
	}

	protected static boolean isAllowedPush(Connection conn, String sessionid, int operator) {
		return SQLHelper.executeQuery(conn,
			"SELECT COUNT(*) FROM SI_USER_LOGIN_AUDIT LOGIN WHERE LOGIN.RECORD_TYPE = 1 AND LOGIN.USER_ID = " + operator
			+ " AND LOGIN.SESSION_ID = '" + SQLHelper.stringQuote(sessionid)
			+ "' AND NOT EXISTS (SELECT 1 FROM SI_USER_LOGIN_AUDIT LOGOUT"
			+ " WHERE LOGOUT.RECORD_TYPE = 2" +
			" AND LOGIN.LOGIN_SEQUENCE_ID = LOGOUT.LOGIN_SEQUENCE_ID)",	1) > 0;
	}

	/**
	 * Get a time zone of a user identified by its ID.
	 *
	 * @param id
	 *            id of a user whose time zone id being sought
	 * @return a timezone specified for a user, or <code>null</code> if not found
	 */
	public static TimeZone getUserTimeZone(Connection conn, int id) throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;

		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery("SELECT DAYLIGHTSAVINGSTIME, OFFSET, CODE FROM SI_TIMEZONES TZ, SI_USERS U WHERE TZ.TIMEZONE_ID=U.TIMEZONE AND U.USER_ID="
				+ id);
			if (!rs.next())
				return null;
			return SignonHelper.createTimeZone(rs, new int[] { 1, 2, 3 });
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
	}

	/**
	 * Verify digital signature of the submitting user.
	 *
	 * @param signature
	 *            String containing expected digital signature as it was sent
	 *            from user's fill in form
	 * @param meaning
	 *            signature meaning (what user has intended to mean when signed
	 *            the document
	 * @return <code>true</code> if signature was valid and <code>false</code>
	 *         otherwise
	 */
	protected static boolean isSignatureOk(Connection conn, int ouid, long metricid, String signature, String meaning) throws ConnectorException {
		int createdBy = -1;
		String ldapAuth = "N";
		String enterprise = "";
		String user = "";
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = SQLHelper.prepareStatement(conn,
				"SELECT LDAP_PASSWORD_AS_SIG, " +
				"CREATED_BY, ENTERPRISE_NAME, " +
				" USER_NAME FROM SI_USER_ENT_V WHERE " +
				" USER_ID = " + ouid);
			rs = SQLHelper.executeQuery(conn, ps);
			if (rs.next()) {
				ldapAuth = rs.getString(1);
				createdBy = rs.getInt(2);
				enterprise = rs.getString(3);
				user = rs.getString(4);
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Error " + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(ps);
		}

		if ("Y".equalsIgnoreCase(ldapAuth) && (createdBy == -5)) {
			if (SQLHelper.executeQuery(conn,
				MessageFormat.format("SELECT 1  FROM SI_METRICS M WHERE M.METRIC_ID = {0,number,#} "+
						"AND (NVL(M.ELECTRONIC_SIGNATURE_REQUIRED,''N'') = ''N'' OR NVL(M.USE_FOR_REASSIGNMENT_FLAG,''N'') = ''Y'')",
						new Long(metricid)), 1) == 1)
				return true;

			// The signature is verified as the user's LDAP password
			ExternalUser ldapUser = LdapHelper.newInstance(conn, enterprise,Controller.getThis().getPrivateProperties());
			if (ldapUser != null) {
				try {
					ldapUser.authenticateUser(user, signature, enterprise);
					return true;
				} catch (Exception ex) {
					if (ex instanceof AuthenticationException)
						throw new ConnectorException("INVALID_SIGNATURE");
					else
						throw new ConnectorException("LDAP_SERVER_ERROR");
				}
			} else
				throw new ConnectorException("LDAP_SERVER_ERROR");
		} else {
			return SQLHelper.executeQuery(conn,
				MessageFormat.format("SELECT 1  FROM SI_METRICS M, SI_USERS U WHERE M.METRIC_ID = {1,number,#} AND U.USER_ID = {0,number,#} AND (U.ELECTRONIC_SIGNATURE = ''{2}'' OR "+
						"NVL(M.ELECTRONIC_SIGNATURE_REQUIRED,''N'') = ''N'') "+
						"UNION SELECT 1  FROM SI_METRICS M  WHERE {0,number,#} = -1 AND M.METRIC_ID = {1,number,#} "+
						"AND NVL(M.USE_FOR_REASSIGNMENT_FLAG,''N'') = ''Y''",
						new Integer(ouid), new Long(metricid), Convertion.format(signature), SQLHelper.stringQuote(meaning))
				,1) == 1;
		}
	}

	private synchronized boolean lockInstanceID(Connection conn, long infid, long rid) {
		Integer timestamp = (Integer) instanceIDLock.get(infid + ":" + rid);
		if (timestamp != null) {
			instanceIDLock.put(infid + ":" + rid, new Integer(timestamp.intValue() + 1));
			return false;
		}
		if (SQLHelper.executeQuery(conn, "SELECT 1 FROM SI_"+infid+"_V WHERE INSTANCE_ID = "+rid)>0)
			return false;
		instanceIDLock.put(infid + ":" + rid, new Integer(0));
		return true;
	}

	private synchronized void unLockInstanceID(long infid, long rid) {
		Integer timestamp = (Integer) instanceIDLock.get(infid + ":" + rid);
		if ((timestamp != null) && (timestamp.intValue() > 0)) {
			instanceIDLock.put(infid + ":" + rid, new Integer(timestamp.intValue() - 1));
			return;
		}

		instanceIDLock.remove(infid + ":" + rid);
	}


	/**
	 * Logging submission result.
	 *
	 * @param sessionid
	 *            String that represents current session as per GUI
	 * @param servername
	 *            String identifying current application server
	 * @param result
	 *            SIGNATURE_FAILED or SIGNATURE_APPROVED
	 * @param comment
	 *            String free text comments that is to be added to a log record
	 */
	public static void logSubmissionAttempt(Connection conn, int ouid, long metricid, long procid, long instanceid,
		String sessionid, String signature, String servername, int result, String meaning, String comment) {

		try {
			SQLHelper.executeUpdateX(conn, "INSERT INTO SI_USER_SIGNATURE_AUDIT "+
				"(SIGNATURE_PASSWORD,USER_ID,INFOLET_ID,INSTANCE_ID,PROCESS_INSTANCE_ID,"+
				"TIMESTAMP,SESSION_ID,SERVER_NAME,SIGNATURE_MEANING,SUCCESS_FLAG,XML,COMMENTS) "+
				"VALUES ('"+
				SQLHelper.stringQuote(Convertion.encrypt(signature).toString()) + "'," +
				ouid + "," + metricid + "," + instanceid + "," + procid +
				",SYSDATE,'" + SQLHelper.stringQuote(sessionid) + "','" + SQLHelper.stringQuote(servername) + "','" +
				SQLHelper.stringQuote(meaning) + "'," + ((result == SIGNATURE_FAILED) ? "'N'" : "'Y'") + ",NULL,'" +
				SQLHelper.stringQuote(comment) +	"')", false);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception happened at adding an audit record.", e);
		}
	}

	/**
	 * Check whether number of allowed consecutive failed submission attempts exceeded.
	 */
	public static boolean isNumberSubmissionsExceeded(Connection conn, int ouid, long metricid) throws Exception {
		String sql = "SELECT 1 FROM SI_USERS C, SI_ENT E " +
			"WHERE NOT EXISTS" +
			"(SELECT 1 FROM SI_USER_SIGNATURE_AUDIT A \t\t          WHERE A.USER_ID = C.USER_ID    \t          AND A.INFOLET_ID = " + metricid +
			"  \t          AND A.SUCCESS_FLAG = 'N'" +
			"         AND A.TIMESTAMP > (SELECT NVL(MAX(B.TIMESTAMP),A.TIMESTAMP-1)" +
			" \t   FROM SI_USER_SIGNATURE_AUDIT B" +
			"    WHERE A.USER_ID = B.USER_ID";

		sql += " AND B.INFOLET_ID = A.INFOLET_ID";

		sql += " AND (B.SUCCESS_FLAG = 'Y' OR B.SUCCESS_FLAG = 'R'))" +
			" HAVING COUNT(*) >= E.ALLOWED_FAILED_SIG_ATTEMPTS" +
			" GROUP BY E.ALLOWED_FAILED_SIG_ATTEMPTS)" +
			" AND C.USER_ID = " + ouid +
			" AND C.ENTERPRISE_ID = E.ENTERPRISE_ID" +
			" UNION select 1 FROM SI_METRICS WHERE METRIC_ID =" + metricid + " AND NVL(ELECTRONIC_SIGNATURE_REQUIRED,'N') = 'N'" +
			" UNION SELECT 2 FROM SI_ENT E, SI_USERS U " +
			"WHERE U.USER_ID = " + ouid +
			" AND E.ENTERPRISE_ID = U.ENTERPRISE_ID AND NVL(E.ALLOWED_FAILED_SIG_ATTEMPTS,0) = 0";
		int res = SQLHelper.executeQuery(conn, sql);

		if( res < 0 )
			throw new Exception("DB_FAILURE");

		return res == 0;
	}

	protected static String getFileName(String fname) {
		int pu = fname.lastIndexOf('/');
		int pd = fname.lastIndexOf('\\');
		// add one to get past the last / or \ (whichever is the last one)
		if( pu > pd )
			return fname.substring(pu+1);
		else
			return fname.substring(pd+1);

	}

	protected static String saveAttachment(Connection conn, Map parameters, boolean multirow, int rowNumber, String name, Object val, DocRepository docRepository, AttachmentSourceAccess attachAccess, StringBuffer nameHolder, long metricId, long instanceId, long procid) throws Exception {

		InputStream luxy = attachAccess.getAttachmentStream(parameters, multirow, rowNumber, name, nameHolder, ATTACHMENT_MAX_SIZE);
		if( luxy!=null )
			Logger.debug(CLASS_ID, "Content from attach access available:" + luxy.available(), null);
		else
			Logger.debug(CLASS_ID, "No content available from attach access.", null);
		String location = null;
		if( luxy!=null ) {

			Logger.debug(CLASS_ID, "attach stream available:" + luxy.available(), null);

			try {
				Logger.debug(CLASS_ID, "using doc repository: " + docRepository.getName(), null);
				location = docRepository.newId(conn, (nameHolder == null) ? null : nameHolder.toString(), metricId, instanceId, procid);
				if (location != null)
					location = docRepository.put(luxy, location, (nameHolder == null) ? null : nameHolder.toString());
			} finally {
				luxy.close();
			}
		} else
			Logger.debug(CLASS_ID, "No attachment stream available.", null);
		return location;
	}

	public static Object getParameterValue(Map parameters, String name, Object defval, int index) {
		if (parameters == null || name == null)
			return defval;
		Object[] r = (Object[]) parameters.get(name);
		return ((r != null) && (r.length > index)) ? r[index] : defval;
	}

	public static String getStringParameterValue(Map parameters, String name, String defval, int index) {
		Object[] r = (Object[]) parameters.get(name);
		return ((r != null) && (r.length > index)) ? ((String) r[index]).trim() : defval;
	}

	public static int getIntParameterValue(Map parameters, String name, int defval, int index) {
		Object[] r = (Object[]) parameters.get(name);
		try {
			return ((r != null) && (r.length > index)) ? Integer.parseInt((String) r[index]) : defval;
		} catch (NumberFormatException e) {
			return defval;
		}
	}

	public static long getLongParameterValue(Map parameters, String name, long defval, int index) {
		Object[] r = (Object[]) parameters.get(name);
		try {
			return ((r != null) && (r.length > index)) ? Long.parseLong((String) r[index]) : defval;
		} catch (NumberFormatException e) {
			return defval;
		}
	}

	/**
	 * The page a request names to be redirected to, when it is a relative one or one on the
	 * host of the portal (SERVLET_URL) and holds no line break or other control character;
	 * else null, so that the answer is the message itself.
	 */
	private static String expectedRedirect(String url) {
		if( url == null )
			return null;
		String page = url.trim().replace('\\', '/');
		boolean expected = !page.startsWith("//") && page.matches("[^:/?#]*([/?#].*)?");
		try {
			String portal = Controller.getProperty("SERVLET_URL");
			URL target = new URL(page);
			expected = expected || ((target.getProtocol().equalsIgnoreCase("http") || target.getProtocol().equalsIgnoreCase("https"))
				&& portal != null && target.getHost().equalsIgnoreCase(new URL(portal).getHost()));
		} catch (MalformedURLException e) {
		}
		for( int i = 0; i < url.length(); i++ )
			if( url.charAt(i) < ' ' )
				expected = false;
		if( !expected )
			Logger.warning(CLASS_ID, "A redirect to " + URLEncoder.encode(url) + " refused.", null);
		return expected ? url : null;
	}

	private static void outTopHeaders(PrintWriter out) {
		out.print("Server: Northwind Push Infolet Receiver $Revision: 1.204.2.22 $\r\n");
		out.print("MIME-version: 1.0\r\n");
		synchronized( Protocol.HTTP_DATE_FORMAT ) {
			out.print("Date: "+Protocol.HTTP_DATE_FORMAT.format(new Date())+"\r\n");
		}
		out.print("Connection: keep-alive\r\n");
	}

	protected static void returnMessage(PrintWriter writer, String url, boolean error, boolean headers, boolean chunked, int protver, int retcode, String title, String msg, String procId, String encoding)
	{
		if (url == null)
			returnMessage(writer, url, error, headers, chunked, protver, retcode, "<html><body><h2>" + title + "</h2><p>" + msg + ".</body></html>", null, encoding);
		else
			returnMessage(writer, url, error, headers, chunked, protver, retcode, msg, procId, encoding);
	}

	protected static void returnMessage(PrintWriter writer, String url, boolean error, boolean headers, boolean chunked, int protver, int retcode, String msg, String procId, String encoding)
	{
		if( headers ) {
			writer.print(Protocol.HTTP_PROTOCOL_VERSIONS[protver-9]+" ");
			if( error )
				writer.print(Integer.toString(retcode)+" FAIL\r\n");
			else
				writer.print(((retcode<=0)? 200 : retcode) + " OK\r\n");
			writer.print("Content-Type: text/html"+
				((encoding!=null) ? ("; charset=" + encoding):"")+"\r\n");
			outTopHeaders(writer);

			if( url!=null ) {
				if( msg == null ) {
					Logger.error(CLASS_ID, "No error message defined.", null);
					msg = "UNKNOWN_ERROR";
				}
				msg = URLEncoder.encode(msg) + ((procId != null) ? procId : "");
				writer.print("Location: ");
				writer.print(url);
			} else {
				if( !chunked )
					writer.print("Content-Length: " + (msg.length()+CRLF.length) + "\r\n");
				writer.print("\r\n");
				if( chunked )
					writer.print(Integer.toHexString(msg.length()+CRLF.length)+"\r\n");
			}
		}
		writer.print(msg);
		writer.print("\r\n");
		if( url!=null ){
			String html = "<HTML><HEAD><TITLE>302 Moved</TITLE></HEAD><BODY BGCOLOR=\"#F1D0F2\">"+
				"<H2>302 Moved</H2>"+
				"This document has moved <a href=\""+HttpUtils.htmlEncode(url+msg)+"\">here.<HR>"+
				"Northwind Enterprise Compliance Platform"+"    "+
				"Copyright &copy; Northwind, Inc. 1999-2005 All rights reserved. (patent pending)"+
				"Product version "+"3"+'.'+"7.0"+'.'+"1101.125 : 2007/02/09 07:29:00 "+
				"</BODY></HTML>";

			if( !chunked )
				writer.print("Content-Length: " + (html.length()+CRLF.length) + "\r\n");
			writer.print("\r\n");
			if( chunked )
				writer.print(Integer.toHexString(html.length()+CRLF.length)+"\r\n");

			writer.print(html+"\r\n");
		}
	}

	/**
	 * Parse the the second portion of a request line for a GET method or for a
	 * POST entity body.
	 *
	 * Client is responsible for providing us with the URL properly encoded or
	 * else some of the parts may be garbaged.
	 *
	 * @param reader
	 *            a PushInputStream reader of the request
	 * @param requestURI
	 *            requested resource
	 * @param contentType
	 *            for POSTs, MIME type of a sent content
	 * @param contentLength
	 *            for POSTs, length of the content being sent with request
	 * @exception IOException
	 *                if error reading posted request.
	 */
	public static Map parseParameters(PushInputStream reader, String requestURI, String contentType, long contentLength, boolean chunked, boolean urlAsLinkFlag, String encoding)
		throws IOException {

		return parseParameters(reader, requestURI, contentType, contentLength, chunked, urlAsLinkFlag, encoding, null);
	}

	public static Map parseParameters(PushInputStream reader, String requestURI, String contentType, long contentLength, boolean chunked, boolean urlAsLinkFlag, String encoding, Map crcs)
		throws IOException {

		HashMap result = new HashMap(20);

		int	destPos = 0;
		// URL parameters come after '?'
		if( requestURI!=null )
			destPos = requestURI.indexOf('?');
		if( destPos > 0 )
			parseLine(result, requestURI, destPos);
		if( "application/x-www-form-urlencoded".equalsIgnoreCase(contentType) ) {
			// Read POST to its end.
			ByteArrayOutputStream post = new ByteArrayOutputStream();
			byte[] buff = new byte[(int) Math.max(0L, Math.min(contentLength, (long) max_memory_usage))];
			long pos = 0;
			int bread;

			do {
				if( (bread = reader.read(buff, 0, (int) Math.min((long) buff.length, Math.max(0L, contentLength-pos)))) > 0 ) {
					post.write(buff, 0, bread);
					pos += bread;
				}
			} while( pos<contentLength && bread > 0 );

			// parseLine takes the name after the separator at the given position
			parseLine(result, '&' + post.toString(encoding), 0);
		} else if( contentType != null && contentType.indexOf("multipart/form-data; boundary=") >= 0 ) {
			// The content may contain binary data.
			parseMultipart(result, reader, contentType, contentLength, chunked, urlAsLinkFlag, encoding, crcs);
		}
		return result;
	}

	static void parseMultipart(final Map result, final PushInputStream reader, String contentType, long contentLength, boolean chunked, boolean urlAsLinkFlag, String encoding, Map crcs)
		throws IOException {

		if( contentLength <= 0 )	// No content!
			return;
		if (encoding == null)
			encoding = "iso-8859-1";

		final String boundary = contentType.substring(contentType.indexOf("multipart/form-data; boundary=")+"multipart/form-data; boundary=".length());
		final int blen = boundary.length();
		long usedup = 0;
		String ln;
		byte[] buff = new byte[(int) ((contentLength>max_memory_usage)?max_memory_usage:contentLength)];
		int len;

		content: while( usedup < contentLength ) {
			if( (len = reader.readLine(buff, 0,  Math.min((int) (contentLength-usedup), buff.length))) < 0 )
				break;

			ln = new String(buff, 0, len, encoding);
			usedup += len;
			if( ln.indexOf(boundary) >= 0 ) {
				// the boundary line is followed by the first header of the part
				if( (len = reader.readLine(buff, 0, Math.min((int) (contentLength-usedup), buff.length))) < 0 )
					return;
				ln = new String(buff, 0, len, encoding);
				usedup += len;
			}

			// We are ready to start reading headers of the part
			String formFieldName = null;
			String formFileName = null;
			String formContentType = null;
			header: while( true ) {

				int p = ln.indexOf(':');
				if( p < 0 ) {
					// invalid header - read next part if any
					Logger.warning(CLASS_ID, "Invalid header found "+ln, new Exception());
					continue content;
				}

				String hname = ln.substring(0, p);		// name
				String hval = ln.substring(p+2);	// left out ':' and space.

				if( "Content-Disposition".equalsIgnoreCase(hname) ) {
					StringTokenizer tok = new StringTokenizer(hval, ";");
					if( tok.hasMoreTokens() ) {
						if( tok.nextToken().indexOf("form-data")<0 ) {
							Logger.warning(CLASS_ID, "Invalid content disposition found "+hval, new Exception());
							break; // Unknown content disposition
						}
						while( tok.hasMoreTokens() ) {
							String tk = tok.nextToken();
							int p1 = tk.indexOf(FILENAME_EQ_QT);
							if( p1 >= 0 ) {
								int p2 = tk.indexOf('"', p1+FILENAME_EQ_QT.length());
								if( p2 > 0 && formFileName == null)
									formFileName = tk.substring(p1+FILENAME_EQ_QT.length(), p2);
							} else if( (p1 = tk.indexOf(NAME_EQ_QT)) >= 0 ) {
								int p2 = tk.indexOf('"', p1+NAME_EQ_QT.length());
								if( p2 > p1+NAME_EQ_QT.length() && formFieldName == null)
									formFieldName = tk.substring(p1+NAME_EQ_QT.length(), p2);
								else
									Logger.warning(CLASS_ID, "Found empty name or twice "+formFieldName+" in "+hval, null);
							}
						}
					}
					if( formFileName!=null ) {
						AroundData.insertToMap(result, formFieldName + '+' + FILENAME, formFileName);
					}
				} else if( "Content-Type".equalsIgnoreCase(hname) ) {
					formContentType = hval;	// not used
				} else
					Logger.warning(CLASS_ID, "Unrecognized header "+hname+" in "+hval, null);
				if( (len = reader.readLine(buff, 0, Math.min((int) (contentLength-usedup), buff.length))) < 0 )
					return;
				usedup += len;
				if( len == CRLF.length && buff[0]==13 && buff[1]==10 )
					break header; // This is end of the part's headers
				ln = new String(buff, 0, len, encoding);
			}

			// The part data are kept in memory unless they exceed max_memory_usage,
			// then they are written into a temporary file.
			OutputStream fout = null;
			File tempFile = null;
			byte[] cntnt = new byte[0];
			// checksum of the part data
			CRC32 checksum = new CRC32();
			checksum.update("jdoe".getBytes());
			int boundaryAt;

			do {
				if( contentLength-usedup <= 0 )
					continue content;
				int[] retVal = reader.readByBoundary(buff, 0, Math.min((int) (contentLength-usedup), buff.length), boundary.getBytes());
				int chunkSize = retVal[0];

				// end of stream
				if( chunkSize < 0 )
					return;

				usedup += chunkSize;
				checksum.update(buff, 0, chunkSize);
				if( tempFile!=null && fout!=null ) {
					try {
						fout.write(buff, 0, chunkSize);
					} catch (IOException e) {
						Logger.error(CLASS_ID, "IO error in saving attachment in a file.", e);
					}
				} else if( (cntnt.length+chunkSize) > max_memory_usage) { // switch to loading file
					try {
						fout = new FileOutputStream(tempFile = File.createTempFile("Northwind", "Attachment"));
						fout.write(cntnt);
						fout.write(buff, 0, chunkSize);
						cntnt = null;
					} catch (IOException e) {
						Logger.error(CLASS_ID, "IO error in saving attachment in a file.", e);
					}
				} else
					cntnt = appendToArray(cntnt, buff, 0, chunkSize);

				// position of the boundary in the buffer, -1 if not met yet
				boundaryAt = retVal[1];
			} while( boundaryAt < 0 );

			// Skip the CR/LF preceding the boundary and read the boundary line.
			reader.readLine();
			String trailingChunk = reader.readLine();
			usedup += trailingChunk.length()+2+2;

			// An empty file part is taken as a link to the given file name.
			if( cntnt!=null && cntnt.length<=0 && formFileName!=null ) {
				try {
					AroundData.insertToMap(result, formFieldName, new URL(formFileName));
				} catch(MalformedURLException ex) {
					Logger.warning(CLASS_ID, "File '"+formFileName+"' cannot be considered as URL, empty content is assumed.", null);
					AroundData.insertToMap(result, formFieldName, "");
				}
				continue;
			}
			if( formFieldName!=null ) {
				if (crcs != null)
					AroundData.insertToMap(crcs, formFieldName, new Long(checksum.getValue()));

				if (cntnt != null) {
					if (formFileName != null)
						AroundData.insertToMap(result, formFieldName, cntnt);
					else
						AroundData.insertToMap(result, formFieldName, new String(cntnt, 0, cntnt.length, encoding));
				} else if (tempFile != null) {
					AroundData.insertToMap(result, formFieldName, tempFile);
					fout.close();
				} else
					Logger.warning(CLASS_ID, "No file on direct content for " + formFieldName, null);
			} else {
				Logger.warning(CLASS_ID, "Unnamed form data ignored.", new Exception());
			}

			// The last boundary is terminated with '--'.
			if( trailingChunk.regionMatches(boundaryAt+blen, "--", 0, "--".length()) )
				return;
		}
	}

	/**
	 * Create a byte array that consists of an original array and an extra array
	 * and return it.
	 *
	 * @param dest
	 *            original array
	 * @param src
	 *            array whose part is to be added
	 * @param start
	 *            start index in src
	 * @param len
	 *            number of bytes to add
	 * @return newly created array whose length is bigger than original by
	 *         length of the array requested to be added.
	 */
	private static byte[] appendToArray(byte[] dest, byte[] src, int start, int len) {
		byte newBuf[] = new byte[dest.length+len];
		System.arraycopy(dest, 0, newBuf, 0, dest.length);
		System.arraycopy(src, start, newBuf, dest.length, len);
		return newBuf;
	}

	/**
	 * Parse a string, starting from the given index, expecting to find
	 * parameters in the form X=Y with delimiter & between the values. The
	 * result is then mapped into a supplied map.
	 *
	 * @param result
	 *            parameters map table which will be updated.
	 * @param nameVal
	 *            a String for parsing
	 * @param amp
	 *            index of the character preceding the first parameter
	 */
	private static void parseLine(Map result, String nameVal, int amp) {

		int eq = 0;
		while( amp >= 0 ) {
			int amW = amp;
			eq = nameVal.indexOf('=', amp+1);
			amp = nameVal.indexOf('&', amp+1);
			if( eq <= 0 )
				continue;
			if( eq < amp )
				AroundData.insertToMap(result, URLDecoder.decode(nameVal.substring(amW+1,eq)), URLDecoder.decode(nameVal.substring(eq+1, amp)));
			else if( amp< 0)
				AroundData.insertToMap(result, URLDecoder.decode(nameVal.substring(amW+1,eq)), URLDecoder.decode(nameVal.substring(eq+1)));
		}
	}

	// Input stream reader that cares for boundaries of MIME format multipart.
	public static class PushInputStream {
		byte[] buffer;
		int start;	// index of the next byte waiting to be read
		int end;	// index past the last available byte, -1 at the end of the stream

		InputStream source;
		private static final String CLASS_ID = "PushInputStream";
		static final int LENGTH_SECUR = 20;

		public PushInputStream(InputStream in) {
			this(in, 0);
		}

		public PushInputStream(InputStream in, int bufferSize) {
			source = in;
			buffer = new byte[(bufferSize <= 0)? 3*4*1024 : bufferSize];
		}

		/**
		 * Read a string line from the input stream where request lines are
		 * delimited by carriage return and linefeed (\r\n), not storing
		 * either character in the string.
		 */
		String readLine() throws IOException {
			return readLine(null);
		}

		String readLine(String encoding) throws IOException {

			if( end < 0 )
				throw new IOException("Attempt to read after reaching the end of the stream.");

			if (encoding == null)
				encoding = "iso-8859-1";

			// If buffer is empty, refill buffer before continuing.
			if( start==end ) {
				end = source.read(buffer);
				if( end<0 )
					return null;
				start = 0;
			}

			String ln = "";
			int i;
			while( true ) {
				for( i=start; i<end; i++ ) {
					if( buffer[i] == 13 ) {
						if( i < end-1 ) {
							if( buffer[i+1] == 10 ) {
								// we have \r\n.
								ln += new String(buffer, start, i-start, encoding);
								start = i + 2;
								return ln;
							}
						} else { // we have \r at the buffer end, refill buffer
							ln += new String(buffer, start, i-start, encoding);

							end = source.read(buffer);
							if( end < 0 )
								throw new IOException("Unexpected end of the input stream.");
							i = 0;
							start = 0;
							if( buffer[i]==10 ) {
								start = i + 1;
								Logger.debug(CLASS_ID, "CR/LF buffer break "+ln, null);
								return ln;
							}
						}
					}
				}
				ln += new String(buffer, start, i-start, encoding);

				end = source.read(buffer);
				if( end < 0 )
					throw new IOException("Unexpected end of the input stream.");
				start = 0;
			}
		}

		/**
		 * Read a portion of the request into provided buffer starting from
		 * buffer's offset.
		 *
		 * @param buf
		 *            byte array used for read a chunk of data
		 * @param offset
		 *            the start offset in array buf at which the data is read
		 * @param len
		 *            the maximum number of bytes to read
		 * @return number of bytes read in provided buffer, -1 when end of
		 *         stream has been reached
		 */
		int read(byte[] buf, int offset, int len)
			throws IOException	{

			if( end < 0 )
				return -1;

			if( offset+len > buf.length )
				throw new IllegalArgumentException("Length exceeds the buffer size.");

			if( end>start ) {
				// buffer remainder extra data
				int chunk = (len>(end-start))? end-start : len;
				System.arraycopy(buffer, start, buf, offset, chunk);
				start += chunk;
				return chunk;
			} else
				return source.read(buf, offset, len);
		}

		/**
		 * Read data until the marker \r\n--BOUNDARY, the requested size or
		 * the end of the stream is reached.
		 *
		 * @param buf
		 *            data destination
		 * @param off
		 *            index in array to start from
		 * @param maxSize
		 *            number of bytes expected to be read
		 * @param boundary
		 *            the byte pattern following the marker which is separating
		 *            subsections of the stream
		 * @return	always int[2] size. result[0] number of bytes written to buf, -1 at the end of the stream,
		 * 		result[1] -1 if the boundary was not met, otherwise its position in the internal buffer
		 */
		int[] readByBoundary(byte[] buf, int off, int maxSize, byte[] boundary) throws IOException {

			int[] result = new int[2];
			result[1] = -1;	// no boundary met

			if( off+maxSize > buf.length )
				throw new IllegalArgumentException("Length exceeds the buffer size.");

			if( boundary==null )
				throw new IllegalArgumentException("Boundary is null.");

			if( maxSize<=0	)
				throw new IllegalArgumentException("Length to read is "+maxSize+" <= 0");

			int thisBoundaryLength = boundary.length;
			if( thisBoundaryLength==0 )
				throw new IllegalArgumentException("Length of boundary is 0.");

			int pos = start;
			boolean truncated = false;	// end of the underlying stream reached

			if( end<0 ) {
				result[0] = -1;
				return result;
			}

			do {
				if( truncated ) {
					buf[off+result[0]] = buffer[pos];
					pos++;
					result[0]++;
				} else if( pos <= end-thisBoundaryLength-2-2 ) {
					// the boundary is preceded by CR/LF and '--'
					if( buffer[pos] == 13 && buffer[pos+1] == 10 && buffer[pos+2] == '-' && buffer[pos+3] == '-' ) {
						int boundaryMatches;
						for( boundaryMatches = 0; boundaryMatches < thisBoundaryLength && buffer[pos+4+boundaryMatches] == boundary[boundaryMatches]; boundaryMatches++ ) {}
						if( boundaryMatches == thisBoundaryLength ) {
							result[1] = pos;
							break;
						}
					}
					buf[off+result[0]] = buffer[pos];
					pos++;
					result[0]++;
				} else {
					// Too few bytes to detect the boundary: move the remainder to the buffer start and refill.
					int bread = end-pos;
					System.arraycopy(buffer, pos, buffer, 0, bread);
					pos = 0;
					start = 0;
					if( result[0] < maxSize ) {
						end = this.source.read(buffer, bread, buffer.length-bread);
						if( end < 0 ) {
							truncated = true;
							end = bread;
						} else
							end += bread;
					} else
						end = bread;
				}
			} while( maxSize > result[0] && pos < end );
			start = pos;
			if( truncated )
				end = -1;
			Logger.debug(CLASS_ID, "Bytes read :"+result[0]+", Boundary at :"+result[1], null);
			return result;
		}

		/**
		 * Read a line from the input stream into a buffer, including the
		 * terminating carriage return and linefeed (\r\n).
		 *
		 * @param buf
		 *            byte array used for read a chunk of data
		 * @param off
		 *            the start offset in array buf at which the data is read
		 * @param len
		 *            the maximum number of bytes to read
		 * @return number of bytes read in buffer, -1 at the end of the stream
		 */
		int readLine(byte[] buf, int off, int len)
			throws IOException	{

			if( end < 0 )
				return -1;

			if( off+len > buf.length )
				throw new IllegalArgumentException("Length exceeds the buffer size.");

			int read = 0;
			int i;
			boolean cr = false;
			while( true ) {
				if( start<end ) {
					for( i=start; i<end && (read+i-start) < len; i++ ) {
						if( buffer[i] == '\r' )
							cr = true;
						else if( buffer[i] == '\n' && cr) {
							System.arraycopy(buffer, start, buf, off, i-start+1);
							read += (i-start+1);
							start = i+1;
							return read;
						} else
							cr = false;
					}

					if( i > start ) {
						System.arraycopy(buffer, start, buf, off, i-start);
						read += (i-start);
						off += (i-start);
						start = i;
					}
					if( read >= len )
						return read;
				} else {
					if( read >= len )
						return read;
					end = source.read(buffer);
					if( end < 0 )
						return (read>0)? read : end;
					start = 0;
				}
			}
		}

		/**
		 * Close this stream and release any resources associated with it
		 */
		void close()
			throws IOException {

			source.close();
			buffer = null;
		}
	}

	/**
	 * Exception thrown to report a condition occurred at processing a valid
	 * request.
	 */
	static class ConnectorException extends Exception {
		public ConnectorException(){
		}

		public ConnectorException(String msg){
			super(msg);
		}
	}
}
