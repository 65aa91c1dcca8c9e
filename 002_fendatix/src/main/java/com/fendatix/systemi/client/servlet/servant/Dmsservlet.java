/*
 * Serves document-viewer requests posted as XML. The request body is parsed with a SAX handler,
 * and the code then branches on the command element to do one of five things: echo a document ID,
 * stream a stored document or markup, report document properties with a markup GUI descriptor,
 * save a decompressed markup, or record a print audit. The inner handler collects element text and
 * attribute values into buffers during parsing, and serve reads them only after parse returns or
 * aborts. Database connections come from the controller's private pool through
 * getDefaultConnection and go back through returnConnection in finally blocks. XML answers are
 * wrapped by beginResponse and endResponse and written as text/xml; a successful download streams
 * raw bytes instead.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.cimmetry.vuelink.Base64;
import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.PageServant;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.servlet.docviewer.jvue.AnnotationsHelper;
import com.fendatix.systemi.constant.Session;
import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.StoredProcException;
import com.fendatix.util.HttpUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

/**
 * Page servant driven by the Dispatcher: serve runs once per request, with the servlet argument
 * cast to Dispatcher to reach the controller, its properties, its XML parser and its connection
 * pool.
 */
public
class Dmsservlet implements PageServant,Session {

	/**
	 * Used both as the logger tag and as the id handed to the connection pool.
	 */
	static final String CLASS_ID = "Dmsservlet";
	/**
	 * Code and message placed in the ERROR element when a download finds no stream.
	 */
	static final int ERROR_CODE_DMS_DOWNLOAD = 1;
	static final String ERROR_MSG_DMS_DOWNLOAD = "Error downloading document.";
	static final int ERROR_CODE_DMS_SAVE = 2;
	/**
	 * Element names: Open, GetProperties, SetProperties, Download and Save select the command,
	 * while Save also doubles as the data element whose text carries the encoded markup.
	 */
	static final String OPEN = "Open";
	static final String GET_PROPERTIES = "GetProperties";
	static final String SET_PROPERTIES = "SetProperties";
	static final String COOKIE = "Cookie";
	static final String DOWNLOAD = "Download";
	static final String ORIGINAL_URL = "OriginalURL";
	static final String PROPERTY = "Property";
	static final String SAVE = "Save";
	/**
	 * Seconds to wait for a pooled connection; getDefaultConnection multiplies it by 1000 for the
	 * pool and quotes it in the timeout message.
	 */
	static int WAIT_TIME_FOR_CONN = 30;
	/**
	 * Attribute name whose value carries the printed flags and the rendition type.
	 */
	static final String VALUE = "value";
	static boolean debug = false;
	/**
	 * When true, logXML traces every parsed element, text chunk and full response body.
	 */
	static boolean xmlDebug = true;
	/**
	 * Set at the start of each serve call and read by the helpers; dis must be set before
	 * getProperty, getDefaultConnection or returnConnection run.
	 */
	HttpServletRequest req;
	HttpServletResponse resp;
	Dispatcher dis;
	/**
	 * SAX handler that collects request fields. command keeps the last command element seen,
	 * processing names the data element whose text is captured while inProcess is true, and
	 * attrProcessing names the recognised Property currently being read.
	 */
	class XMLRequestHandler extends HandlerBase {
		String command;
		StringBuffer originalURL;
		StringBuffer CSIdocID;
		StringBuffer CSIBasedocID;
		StringBuffer CSIDocPrinted;
		StringBuffer CSIPagePrinted;
		StringBuffer CSIRenditionType;
		StringBuffer markupFile;
		StringBuffer cookieValue;
		/**
		 * Filled only under GetProperties, with every attribute value of each Property element.
		 */
		ArrayList propertiesRequested;
		/**
		 * Only ever set to CSI_Notifications, and only when SetProperties came earlier in the
		 * document.
		 */
		String propertyToSet;
		boolean inProcess;
		String processing;
		String attrProcessing;
		/**
		 * All buffers start empty, so each getter returns "" rather than null when an element is
		 * absent; serve relies on this when it calls indexOf on the returned IDs.
		 */
		XMLRequestHandler() {
			command = "";
			originalURL = new StringBuffer();
			CSIdocID = new StringBuffer();
			CSIBasedocID = new StringBuffer();
			CSIDocPrinted = new StringBuffer();
			CSIPagePrinted = new StringBuffer();
			CSIRenditionType = new StringBuffer();
			markupFile = new StringBuffer();
			cookieValue = new StringBuffer();
			propertiesRequested = new ArrayList();
			propertyToSet = "";
			inProcess = false;
			processing = "";
			attrProcessing = "";
		}
		public void startDocument() {}
		public void endDocument() {}
		/**
		 * Runs per opening tag and applies independent checks: record a command, start capturing
		 * text, mark the notification property, then walk the attributes to route Property values.
		 */
		public void startElement(String name, AttributeList atts)
				throws SAXException {
			if (xmlDebug) {
				StringBuffer msg = new StringBuffer();
				msg.append("<" + name);
				if (atts != null) {
					for (int i = 0; i < atts.getLength(); i++) {
						msg.append(" ");
						msg.append(atts.getName(i) + "=\"" + atts.getValue(i) +
								   "\"");
					}
				}
				msg.append(">");
				logXML(msg.toString());
			}

			// Save appears in both lists, so a Save element sets the command and also starts
			// capturing its text as the markup payload.
			if (name.equals(OPEN) || name.equals(DOWNLOAD) ||
				name.equals(GET_PROPERTIES) || name.equals(SET_PROPERTIES) ||
				name.equals(SAVE)) {
				command = name;
			}
			// inProcess stays true until the matching end tag, so text from nested child elements
			// is captured too.
			if (name.equals(ORIGINAL_URL) || name.equals(XMLTags.CSI_DOCID) ||
				name.equals(SAVE) || name.equals(PROPERTY) ||
				name.equals(COOKIE)) {
				processing = name;
				inProcess = true;
			}
			// Order matters: the SetProperties element must open before CSI_Notifications, or
			// propertyToSet stays "".
			if ((command.equals(SET_PROPERTIES)) &&
				name.equals(XMLTags.CSI_NOTIFICATIONS)) {
				propertyToSet = name;
			}
			if (atts != null) {
				int sz = atts.getLength();
				for (int i = 0; i < sz; ++i) {
					//GetProperties Example
					if ((command.equals(GET_PROPERTIES)) &&
						name.equals(PROPERTY)) {
						propertiesRequested.add(atts.getValue(i));
					}
					if (name.equals(PROPERTY)) {
						// A recognised name stays in attrProcessing so later attributes of the
						// same element are routed. In <Property name="CSI_DocumentPrinted"
						// value="TRUE">, the name attribute sets attrProcessing and the value
						// attribute then appends "TRUE". The value attribute must come after the
						// name attribute.
						if (atts.getValue(i).equals(XMLTags.CSI_BASE_DOCID) ||
							atts.getValue(i).equals(XMLTags.CSI_PAGEPRINTED) ||
							atts.getValue(i).equals(XMLTags.CSI_DOCPRINTED) ||
							atts.getValue(i).equals(XMLTags.CSI_RENDITION_TYPE) ||
							atts.getValue(i).equals(XMLTags.CSI_COMPRESSION)) {
							attrProcessing = atts.getValue(i);
						}
					}
					if (name.equals(PROPERTY)) {
						if (attrProcessing.equals(XMLTags.CSI_PAGEPRINTED)) {
							if (atts.getName(i).equals(VALUE)) {
								CSIPagePrinted.append(atts.getValue(i));
							}
						}
						if (attrProcessing.equals(XMLTags.CSI_DOCPRINTED)) {
							if (atts.getName(i).equals(VALUE)) {
								CSIDocPrinted.append(atts.getValue(i));
							}
						}
						if (attrProcessing.equals(XMLTags.CSI_RENDITION_TYPE)) {
							if (atts.getName(i).equals(VALUE)) {
								CSIRenditionType.append(atts.getValue(i));
								// The value is appended first, and the throw then aborts the whole
								// parse; serve catches it and answers with only a document ID.
								if (atts.getValue(i).equals("CSI_META")) {
									//SKIP!
									throw new CsiMetaNotifyException(
											"CSI_RENDITION_TYPE " +
											"encounterred.");
								}
							}
						}
					}
				}
			}
		}
		/**
		 * attrProcessing is cleared on every end tag so a value cannot leak into the next
		 * Property; inProcess is cleared only when the captured element itself closes.
		 */
		public void endElement(String name) {
			if (name.equals(processing)) {
				inProcess = false;
			}
			attrProcessing = "";
			logXML("</" + name + ">");
		}
		/**
		 * A parser may deliver one text node in several calls; appending joins the chunks, and the
		 * getters trim the result.
		 */
		public void characters(char[] ch, int start, int length) {
			logXML(new String(ch, start, length));
			if (inProcess) {
				if (processing.equals(XMLTags.CSI_DOCID)) {
					CSIdocID.append(new String(ch, start, length));
				}
				else if (processing.equals(ORIGINAL_URL)) {
					originalURL.append(new String(ch, start, length));
				}
				else if (processing.equals(SAVE)) {
					markupFile.append(new String(ch, start, length));
				}
				else if (processing.equals(PROPERTY)) {
					// Base document ID text is kept only inside a Property whose name attribute
					// was CSI_BaseDocID.
					if (attrProcessing.equals(XMLTags.CSI_BASE_DOCID)) {
						CSIBasedocID.append(new String(ch, start, length));
					}
				}
				else if (processing.equals(COOKIE)) {
					cookieValue.append(new String(ch, start, length));
				}
			}
		}
		public void processingInstruction(String target, String data) {
			if (data != null && data.length() > 0) {
				logXML("<?" + target + " " + data + "?>");
			}
		}
		/**
		 * Whitespace goes into the same buffers and is removed later by the trimming getters.
		 */
		public void ignorableWhitespace(char ch[], int start, int length) {
			characters(ch, start, length);
		}
		public String getCommand() {
			return command;
		}
		public String getOriginalURL() {
			return originalURL.toString().trim();
		}
		public String getCookieValue() {
			log("cookie val..." + cookieValue.toString());
			return cookieValue.toString().trim();
		}
		public String getCSIBasedocID() {
			return CSIBasedocID.toString().trim();
		}
		public String getCSIdocID() {
			return CSIdocID.toString().trim();
		}
		/**
		 * Returns the live list rather than a copy.
		 */
		public ArrayList getPropertiesRequested() {
			return propertiesRequested;
		}
		public String getCSIDocPrinted() {
			return CSIDocPrinted.toString().trim();
		}

		public String getCSIPagePrinted() {
			return CSIPagePrinted.toString().trim();
		}

		public String getCSIRenditionType() {
			return CSIRenditionType.toString().trim();
		}
		public String getPropertyToSet() {
			return propertyToSet;
		}
		/**
		 * Base64-decodes the Save text, gunzips it in 256-byte reads into memory, and returns a
		 * fresh stream over the result. On IOException, for example when the data is not gzip, it
		 * returns null, and serve turns that into an IOException.
		 */
		public InputStream getMarkupToSave() {
			byte[] buf = Base64.decode(markupFile.toString());
			InputStream inps = null;
			ByteArrayOutputStream baos = null;
			int bytesRead = 0;
			byte[] buf2 = new byte[256];
			try {
				if (debug) {
					log2("bytes len:" + buf.length);
				}
				inps = new GZIPInputStream(new ByteArrayInputStream(buf));
				baos = new ByteArrayOutputStream();
				while ( (bytesRead = inps.read(buf2)) >= 0) {
					baos.write(buf2, 0, bytesRead);
				}
				if (debug) {
					log2("final size:" + baos.size());
				}
				return (new ByteArrayInputStream(baos.toByteArray()));
			} catch (IOException e) {
				if (debug) {
					log2("io exception:" + e);
				}
			}
			return null;
		}
	} //class

	/**
	 * Binds request state, parses the body, then runs the branch for the command. If no command
	 * element was seen, command is "" and no branch matches.
	 */
	public void serve(HttpServletRequest req, HttpServletResponse resp,
					  HttpServlet servlet)
			throws IOException, ServletException {
		this.req = req;
		this.resp = resp;
		dis = (Dispatcher)servlet;
		Logger.debug(CLASS_ID, "content type: " + req.getContentType(), null);

		StringBuffer xmlResp = new StringBuffer();
		Parser parser = dis.getController()
				.getXmlParser(false);
		XMLRequestHandler xmlHandler = new
				XMLRequestHandler();
		// The handler must be registered before parse, since parsing drives all of its callbacks.
		parser.setDocumentHandler(xmlHandler);
		try {
			logXML("XML Received. Parsing..");
			parser.parse(new InputSource(req.getInputStream()));
		}
		catch (CsiMetaNotifyException cme1) {
			xmlResp.append(beginResponse());
			xmlResp.append(propertyTag("CSI_DocID",
									   getDocID(xmlHandler.getOriginalURL())));
			xmlResp.append(endResponse());
			writeXMLToResponse(xmlResp.toString(), resp);
			logXML(" -> XML Response:");
			logXML(xmlResp.toString());
			Logger.debug(CLASS_ID, "CSI_META skipping..." + cme1, null);
			return;
		}
		catch (SAXException se1) {
			Logger.error(CLASS_ID, "sax exception:" + se1, null);
		}

		Logger.debug(CLASS_ID, "Command -> " + xmlHandler.getCommand(), null);
		// Open answers with the OriginalURL text as CSI_DocID, unchanged by getDocID.
		if (xmlHandler.getCommand().equals(OPEN)) {
			//return final document id
			xmlResp.append(beginResponse());
			xmlResp.append(propertyTag("CSI_DocID",
									   getDocID(xmlHandler.getOriginalURL())));
			xmlResp.append(endResponse());
			writeXMLToResponse(xmlResp.toString(), resp);
			logXML(" -> XML Response:");
			logXML(xmlResp.toString());
		}
		else if (xmlHandler.getCommand().equals(DOWNLOAD)) {
			/*
			 * A download may be for a markup or a document.
			 * If markup the CSI_DocID value is a number, if a document it is
			 * the complex id.
			 */
			String docID = xmlHandler.getCSIdocID();
			Logger.debug(CLASS_ID, "docID -> " + docID, null);
			boolean annotation = false;
			/* test to see if the document ID is a number */
			try {
				// A purely numeric ID such as "42" is a markup row; "ABC12DOC3" fails to parse and
				// is fetched from the repository.
				Integer.parseInt(docID);
				annotation = true;
				Logger.debug(CLASS_ID, "Is an Annotation.", null);
			} catch (NumberFormatException nfe) {
				// did not parse so it must be a document ID
				Logger.debug(CLASS_ID, "Is a Document.", null);
			}
			InputStream stream = null;
			if (annotation) {
				//return markup in the database
				Connection con = null;
				try {
					// Transactional connection (autoCommit false); it is returned in the finally
					// block even if the read fails.
					con = getDefaultConnection(CLASS_ID, false);
					Logger.debug(CLASS_ID, "Reading annotation..", null);
					if (docID.indexOf("DOC") != -1) {//revision doc ID
						docID = docID.substring(0, docID.indexOf("DOC"));
					}
					stream = new BufferedInputStream(
							 AnnotationsHelper.
							 getMarkupFromDB(
							 con, docID));
					Logger.debug(CLASS_ID, "Successfully read annotation.",
								 null);
				}
				catch (SQLException se1) {
					Logger.error(CLASS_ID, "sql exception:" + se1, null);
				}
				finally {
					if (con != null) {
						returnConnection(con);
					}
				}
			}
			else {
				//return document in the document repository
				Logger.debug(CLASS_ID, "Reading document..", null);
				String docid = docID;
				// The part before "DOC" is the repository key, so "ABC12DOC3" becomes "ABC12".
				if (docid.indexOf("DOC") != -1) {//revision doc ID
					docid = docid.substring(0, docid.indexOf("DOC"));
				}
				Logger.debug(CLASS_ID, "aDocID:" + docid, null);
				// The repository component is looked up by the REPOSITORY_MANAGER private
				// property, falling back to "File Doc Repository".
				stream = ( (DocRepository)
						   Controller.
						   getComponent(
						   dis.getController().
						   getPrivateProperties().
						   getProperty("REPOSITORY_MANAGER",
									   "File Doc Repository"))).
						 get(docid);
				Logger.debug(CLASS_ID,
							 "Successfully read document.", null);
			}
			// Reached when nothing was found, and also after a logged SQLException in the markup
			// branch, since stream then stays null.
			if (stream == null) {
				xmlResp.append(beginResponse());
				xmlResp.append(errorTag(ERROR_CODE_DMS_DOWNLOAD,
										ERROR_MSG_DMS_DOWNLOAD));
				xmlResp.append(endResponse());
				writeXMLToResponse(xmlResp.toString(), resp);
				return;
			}
			// The content type is set before any body bytes are written.
			resp.setContentType("application/octet-stream");
			try {
				writeBinaryToResponse(stream, resp);
			}
			finally {
				stream.close();
			}
			Logger.debug(CLASS_ID, "Wrote binary to _resp", null);
			logXML("Returned File as Buffered Input Stream.");
		}
		else if (xmlHandler.getCommand().equals(GET_PROPERTIES)) {
			Connection con = null;
			try {
				// A failure is only logged; con stays null, and the finally block returns it only
				// when it is non-null.
				con = getDefaultConnection(CLASS_ID, false);
			}
			catch (SQLException se1) {
				Logger.error(CLASS_ID,
							 "exception obtaining connection:" + se1, null);
			}
			try {
				//Cookie Example
				HashMap prmValuePairs =
						getCookiePrmValuePairs(xmlHandler.getCookieValue());
				// Cookie defaults: user id "-1", empty strings for names and dates; openmode
				// starts at 1 and keeps 1 when the cookie value is not an integer.
				String userid = "-1";
				if (prmValuePairs.get("jvue_userid") != null) {
					userid = (String) prmValuePairs.get("jvue_userid");
				}
				String username = "";
				if (prmValuePairs.get("jvue_username") != null) {
					username = (String) prmValuePairs.get("jvue_username");
				}
				String last_update_date = "";
				if (prmValuePairs.get("jvue_last_update_date") != null) {
					last_update_date = (String)
									   prmValuePairs.get(
											   "jvue_last_update_date");
				}
				String doclastmodifieddate = "";
				if (prmValuePairs.get("jvue_doc_last_modified_date") != null) {
					doclastmodifieddate = (String)
										  prmValuePairs.get(
												  "jvue_doc_last_modified_date");
				}
				String docname = "";
				if (prmValuePairs.get("jvue_docname") != null) {
					docname = (String) prmValuePairs.get("jvue_docname");
				}
				int openmode = 1;
				if (prmValuePairs.get("jvue_openmode") != null) {
					String oo = (String) prmValuePairs.get("jvue_openmode");
					try {
						openmode = Integer.parseInt(oo);
						Logger.debug(CLASS_ID, "open mode:" + openmode, null);
					}
					catch (NumberFormatException nfe) {
						Logger.error(CLASS_ID, "Could not parse doc open mode"
									 , nfe);
					}
				}
				Logger.debug(CLASS_ID, "userId: " + userid +
							 ", lastUpdateDate: " + last_update_date +
							 ", doclastmodifieddate:" + doclastmodifieddate +
							 ", docname:" + docname,
							 null);

				xmlResp.append(beginResponse());
				xmlResp.append("<GetProperties>");
				// Each requested name appends its own Property; unknown names add nothing, and a
				// name requested twice is emitted twice.
				if (xmlHandler.getPropertiesRequested() != null) {
					for (int i = 0;
						 i < xmlHandler.getPropertiesRequested().size(); ++i) {
						String propName = (String) xmlHandler.
										  getPropertiesRequested().get(i);
						Logger.debug(CLASS_ID, "Property requested:" + propName
									 , null);

						if (propName.equals(XMLTags.CSI_MARKUPS)) {
							String docID = xmlHandler.getCSIdocID();
							// Markups are keyed by the document part before "DOC", the same as
							// downloads.
							if (docID.indexOf("DOC") != -1) { //revision doc ID
								docID = docID.substring(0, docID.indexOf("DOC"));
							}
							xmlResp.append(getMarkupXML(
									con, docID,
									Integer.parseInt(userid),
									last_update_date,
									xmlHandler, openmode));
						}

						if (propName.equals(XMLTags.CSI_ISMULTICONTENT)) {
							xmlResp.append("<Property name=\"" +
										   XMLTags.CSI_ISMULTICONTENT +
										   "\" value=\"0\" />");
						}

						if (propName.equals(XMLTags.CSI_USERNAME)) {
							xmlResp.append("<Property name=\"" + XMLTags.CSI_USERNAME +
										   "\" value=\"" + username + "\" />");

						}
						if (propName.equals(XMLTags.CSI_DOCNAME)) {
							xmlResp.append("<Property name=\"" + XMLTags.CSI_DOCNAME +
										   "\" value=\"" + docname + "\" />");
						}
						if (propName.equals(XMLTags.CSI_DOCDATE_LASTMODIFIED)) {
							// Cookie dates arrive URL-encoded and are decoded before being placed
							// in the attribute.
							xmlResp.append(
									"<Property name=\"" +
									XMLTags.CSI_DOCDATE_LASTMODIFIED + "\" value=\"" +
									HttpUtils.urlDecode(doclastmodifieddate) +
									"\" />");
						}
						if (propName.equals(XMLTags.CSI_DOCSIZE)) {
							try {
								String docID = xmlHandler.getCSIdocID();
								if (docID.indexOf("DOC") != -1) {//revision doc ID
									docID = docID.substring(0, docID.indexOf(
											"DOC"));
								}
								InputStream stream =
										( (DocRepository)
										  Controller.getComponent(dis.
										  getController().
										  getPrivateProperties().
										  getProperty("REPOSITORY_MANAGER",
										  "File Doc Repository"))).
										get(docID);
								// The size is whatever available() reports on a freshly opened
								// repository stream; a missing or zero-length stream is logged and
								// the property is left out.
								if (stream != null && stream.available() > 0) {
									xmlResp.append("<Property name=\"" +
											XMLTags.CSI_DOCSIZE + "\" value=\"" +
											stream.available() + "\" />");
								}
								else {
									Logger.error(CLASS_ID,
											"File does not exist, doc id:" +
											xmlHandler.getCSIdocID(), null);
								}
								if (stream != null) {
									stream.close();
								}
							}
							catch (Exception ex1) {
								Logger.error(CLASS_ID,
											 "error obtaining file size:" +
											 ex1, null);
							}
						}
						if (propName.equals(XMLTags.CSI_RENDITIONS)) {
							//don't support multiple renditions for now
							xmlResp.append("<Property name=\"" + XMLTags.CSI_RENDITIONS +
										   "\"/>");
						}

						if (propName.equals(XMLTags.CSI_XREFS)) {
							//no cross references for now
							xmlResp.append("<Property name=\"" + XMLTags.CSI_XREFS +
										   "\" value=\"\" />");
						}
						if (propName.equals(XMLTags.CSI_MIMETYPES)) {
							xmlResp.append("<Property name=\"" + XMLTags.CSI_MIMETYPES +
										   "\" value=\"\" />");
						}

					}
				}
				// The closing tags are added only if every requested property was built without an
				// exception.
				xmlResp.append("</GetProperties>");
				xmlResp.append(endResponse());
				writeXMLToResponse(xmlResp.toString(), resp);
				logXML(" -> XML Response:");
				logXML(xmlResp.toString());
			} catch (Exception e) {
				Logger.error(CLASS_ID, "exception :" + e, null);
			}
			finally {
				if (con != null) {
					returnConnection(con);
				}
			}
		}
		else if (xmlHandler.getCommand().equals(SAVE)) {
			Logger.debug(CLASS_ID, "Saving markup..", null);
			// A non-empty OriginalURL selects it as the markup's document; otherwise the
			// CSI_BaseDocID property is used.
			String docid = xmlHandler.getOriginalURL();
			String renditionType = xmlHandler.getCSIRenditionType();
			if (renditionType != null) {
				Logger.debug(CLASS_ID, "rendition type:" + renditionType, null);
			}
			else {
				Logger.debug(CLASS_ID,
							 "No rendition type specified." +
							 " Is not a metafile, should be a markup.", null);
			}
			//Cookie Example
			HashMap prmValuePairs = getCookiePrmValuePairs(xmlHandler.
					getCookieValue());
			String userid = "-1";
			if (prmValuePairs.get("jvue_userid") != null) {
				userid = (String) prmValuePairs.get("jvue_userid");
			}
			Logger.debug(CLASS_ID, "docId: " + docid + ", userId: " + userid,
						 null);

			xmlResp.append(beginResponse());

			// An empty rendition type counts as a markup and is saved; only the exact value
			// CSI_META skips saving.
			if (renditionType == null ||
				(renditionType != null && !renditionType.equals("CSI_META"))) {
				//do not save metafile
				Connection con = null;
				try {
					con = getDefaultConnection(CLASS_ID, false);
					// Decompression runs before any database write; a null result throws, so
					// nothing is stored and the response holds only header and footer.
					InputStream markup = xmlHandler.getMarkupToSave();
					if (markup == null) {
						throw new IOException("Markup could not be decompressed.");
					}
					if (docid != null && !docid.equals("")) {
						String origDocID = getDocID(xmlHandler.
								getOriginalURL());
						// The stored key is the part before "DOC", e.g. "ABC12DOC3" becomes
						// "ABC12"; the ID returned by saveMarkupToDB is sent back as CSI_DocID.
						if (origDocID.indexOf("DOC") != -1) {//revision doc ID
							origDocID = origDocID.substring(0, origDocID.
									indexOf("DOC"));
						}
						xmlResp.append(propertyTag("CSI_DocID",
												   AnnotationsHelper.
												   saveMarkupToDB(
												   con, origDocID,
												   markup,
												   Integer.parseInt(userid))));
					}
					else {
						String baseDocID = xmlHandler.getCSIBasedocID();
						if (baseDocID.indexOf("DOC") != -1) { //revision doc ID
							baseDocID = baseDocID.substring(0,
									baseDocID.indexOf("DOC"));
						}
						xmlResp.append(propertyTag("CSI_DocID",
												   AnnotationsHelper.
												   saveMarkupToDB(
												   con, baseDocID,
												   markup,
												   Integer.parseInt(userid))));
					}
				}
				catch (SQLException se1) {
					Logger.error(CLASS_ID, "sql exception:" + se1, null);
				}
				catch (IOException ie1) {
					Logger.error(CLASS_ID, "io exception:" + ie1, null);
				}
				finally {
					if (con != null) {
						returnConnection(con);
					}
				}
			}
			else { // metafile
				Logger.debug(CLASS_ID,
							 "SKIP doing anything about the received metafile.."
							 , null);
			}
			// The response is always closed and written, even after a logged SQL or IO failure, in
			// which case it carries no CSI_DocID.
			xmlResp.append(endResponse());
			writeXMLToResponse(xmlResp.toString(), resp);
			logXML(" -> XML Response:");
			logXML(xmlResp.toString());
		}
		else if (xmlHandler.getCommand().equals(SET_PROPERTIES)) {
			Logger.debug(CLASS_ID,
						 "Set Property.." + xmlHandler.getPropertyToSet(), null);
			String toSet = xmlHandler.getPropertyToSet();
			// Any SetProperties request other than CSI_Notifications produces no response body.
			if (toSet.equals(XMLTags.CSI_NOTIFICATIONS)) {
				//print auditing
				xmlResp.append(beginResponse());
				String docPrinted = xmlHandler.getCSIDocPrinted();
				String docid = xmlHandler.getCSIdocID();
				Logger.debug(CLASS_ID, "docId:" + docid + ", Page printed:" +
							 xmlHandler.getCSIPagePrinted() + ", Doc printed:"
							 + docPrinted, null);
				// The audit is logged only when the printed value is non-empty and not exactly
				// "FALSE" (case-sensitive), so "TRUE" and "false" both log.
				if (docPrinted.length() > 0 && !docPrinted.equals("FALSE")) {
					Connection con = null;
					try {
						con = getDefaultConnection(CLASS_ID, false);
						HashMap prmValuePairs = getCookiePrmValuePairs(
								xmlHandler.getCookieValue());
						// Missing cookie entries give null here, and those nulls are passed on to
						// the audit insert.
						String userid = (String) prmValuePairs.
										get("jvue_userid");
						String instanceid = (String) prmValuePairs.
											get("jvue_instance_id");
						String infoletid = (String) prmValuePairs.
										   get("jvue_infolet_id");
						Logger.debug(CLASS_ID, "userid:" + userid +
									 ", infoletId:" + infoletid +
									 ", instanceId:" + instanceid, null);
						logToPrintAuditTable(con, userid, infoletid, instanceid);
					}
					catch (SQLException se1) {
						Logger.error(CLASS_ID,
									 "exception obtaining connection:" + se1, null);

					}
					finally {
						if (con != null) {
							returnConnection(con);
						}
					}
				}
				xmlResp.append(endResponse());
				writeXMLToResponse(xmlResp.toString(), resp);
				logXML(" -> XML Response:");
				logXML(xmlResp.toString());
			}
		}
	}

	/**
	 * writeXMLToResponse
	 *
	 * @param msg String
	 * @param resp HttpServletResponse
	 * @throws IOException
	 *
	 */
	void writeXMLToResponse(String msg, HttpServletResponse resp) throws
			IOException {
		// The content type is set before getWriter, and closing the writer completes the response
		// body.
		resp.setContentType("text/xml");
		PrintWriter pw = new PrintWriter(resp.getWriter());
		pw.print(msg);
		pw.flush();
		pw.close();
	}

	/**
	 * writeBinaryToResponse
	 *
	 * @param stream InputStream
	 * @param resp HttpServletResponse
	 * @throws IOException
	 */
	void writeBinaryToResponse(InputStream stream, HttpServletResponse resp) throws
			IOException {
		// Copies in 1024-byte chunks until read returns -1, then closes the client stream; the
		// caller closes the input stream.
		ServletOutputStream sos = resp.getOutputStream();
		int l = 0;
		byte[] b = new byte[1024];
		while ( (l = stream.read(b)) >= 0) {
			sos.write(b, 0, l);
		}
		sos.flush();
		sos.close();
	}

	/**
	 * <p>Description: return the header portion of the response.</p>
	 * @return
	 */
	String beginResponse() {
		// Every XML answer begins with this header and ends with endResponse, so the two must
		// always be used as a pair.
		return "<?xml version=\"1.0\"?>\n<CSIDATA>\n<Response>\n";
	}

	/**
	 * <p>Description: return the footer portion of the response.</p>
	 * @return
	 */
	String endResponse() {
		return "</Response>\n</CSIDATA>";
	}

	/**
	 * propertyTag
	 *
	 * @param name String
	 * @param val String
	 * @return String
	 */
	String propertyTag(String name, String val) {
		// The value sits in a CDATA section, so '<' and '&' in a document ID need no escaping.
		return "<Property name=\"" + name + "\">\n" + "<![CDATA[" + val +
				"]]>\n" +
				"</Property>\n";
	}

	/**
	 * errorTag
	 *
	 * @param error_code int
	 * @param error_msg String
	 * @return String
	 */
	String errorTag(int error_code, String error_msg) {
		// Failure is reported through a SUCCEED element whose code attribute holds the error
		// number.
		return "<ERROR>\n<SUCCEED code=\"" + error_code + "\" message=\"" +
				error_msg +
				"\" />\n" + "</ERROR>\n";
	}

	/**
	 * <p>Description: returns the document ID for the given path, which is the path itself.</p>
	 * @param path
	 * @return
	 */
	private String getDocID(String path) {
		// Identity mapping: the path given in OriginalURL is used directly as the document ID.
		return path;
	}

	/**
	 * Builds the CSI_Markups property. Open modes other than 1 and 2 (e.g. 3) list the stored
	 * markups for the user and date, each as a Markup entry with the fixed name "mymarkup"; with
	 * the default mode 1 only the GUI descriptor is appended.
	 */
	String getMarkupXML(Connection con, String docID, int userid,
						String lastUpdateDate,
						XMLRequestHandler xmlHandler, int openmode) {
		String gui = "<Property name=\"CSI_Markups\">";
		if (openmode != 1 && openmode != 2) {
			Vector vec = AnnotationsHelper.getMarkupsFor(con, docID,
					userid, com.fendatix.util.HttpUtils.urlDecode(
					lastUpdateDate));
			Logger.debug("Dmsservlet", "number of markups:" + vec.size(), null);
			for (int i = 0; i < vec.size(); ++i) {
				String docName = (String) vec.elementAt(i);
				String tmp = "<Property name=\"Edit\"></Property>" +
							 "<Property name=\"Markup\">" +
							 "<Property name=\"CSI_DocID\">\n" +
							 "<![CDATA[" + docName + "]]>\n" +
							 "</Property>\n" +
							 "<Property name=\"CSI_DocName\" value=\"mymarkup\"/>" +
							 "</Property>";
				gui += tmp;
			}
		}
		gui += getMarkupsGUI(xmlHandler);
		gui += "</Property>";
		return gui;
	}

	/**
	 * Re-parses the cookie, looks up the document size in the repository, and assembles the GUI
	 * property tree. Both the creation and last-modified dates come from the same cookie entry.
	 */
	public String getMarkupsGUI(XMLRequestHandler xmlHandler) {
		// get user id and user name
		HashMap prmValuePairs = getCookiePrmValuePairs(xmlHandler.
				getCookieValue());
		String userid = "-1";
		if (prmValuePairs.get("jvue_userid") != null) {
			userid = (String) prmValuePairs.get("jvue_userid");
		}
		String username = "";
		if (prmValuePairs.get("jvue_username") != null) {
			username = (String) prmValuePairs.get("jvue_username");
		}
		String last_update_date = "";
		if (prmValuePairs.get("jvue_last_update_date") != null) {
			last_update_date = (String) prmValuePairs.get(
					"jvue_last_update_date");
		}
		String doclastmodifieddate = "";
		if (prmValuePairs.get("jvue_doc_last_modified_date") != null) {
			doclastmodifieddate = (String)
								  prmValuePairs.get(
										  "jvue_doc_last_modified_date");
		}
		String docname = "";
		if (prmValuePairs.get("jvue_docname") != null) {
			docname = (String) prmValuePairs.get("jvue_docname");
		}
		Logger.debug(CLASS_ID, "userId: " + userid +
					 ", lastUpdateDate: " + last_update_date +
					 ", doclastmodifieddate:" + doclastmodifieddate +
					 ", docname:" + docname,
					 null);

		// Stays "0" when the stream is missing, empty or the lookup throws.
		String size = "0";

		try {
			String docID = xmlHandler.getCSIdocID();
			if (docID.indexOf("DOC") != -1) {//revision doc ID
				docID = docID.substring(0, docID.indexOf("DOC"));
			}
			InputStream stream =
								 ( (DocRepository)
								  Controller.getComponent(dis.
					getController().
					getPrivateProperties().
					getProperty("REPOSITORY_MANAGER",
								"File Doc Repository"))).get(docID);
			if (stream != null) {
				if (stream.available() > 0) {
					size = String.valueOf(stream.available());
				}
				stream.close();
			}
		}
		catch (Exception e) {
			Logger.error(CLASS_ID,
						 "could not get the file size:" +
						 xmlHandler.getCSIdocID(), null);
		}

		// Cookie values and the raw request document ID are inserted into attributes without any
		// escaping.
		String gui = "<Property name=\"GUI\">" +
				"<Property name=\"Display\">" +
				"<Property name=\"CSI_DocName\" value=\"" + docname +
				"\"/>" +
				"<Property name=\"CSI_Folder\" value=\"\"/>" +
				"<Property name=\"CSI_DocSize\" value=\"" + size + "\"/>" +
				"<Property name=\"CSI_DocID\" value=\"" +
				xmlHandler.getCSIdocID() +
				"\"/>" +
				"<Property name=\"CSI_DocDateCreate\" value=\"" +
				com.fendatix.util.HttpUtils.urlDecode(doclastmodifieddate) +
				"\"/>" +
				"<Property name=\"CSI_DocDateLastModified\" value=\"" +
				com.fendatix.util.HttpUtils.urlDecode(doclastmodifieddate) +
				"\"/>" +
				"<Property name=\"CSI_DocAuthor\" value=\"" + username +
				"\"/>" +
				"<Property name=\"CSI_Version\" value=\"1\"/>" +
				"<Property name=\"CSI_MarkupType\" value=\"10\"/>" +
				"</Property>" +
				"<Property name=\"DisplayOptions\">" +
				"<Property name=\"AllowDelete\" value=\"true\"/>" +
				"<Property name=\"ShowPreviousVersions\" value=\"true\"/>" +
				"</Property>" +
				"<Property name=\"Edit\">" +
				"<EDIT id=\"CSI_DocName\" name=\"Name\" hidden=\"false\"/>"
				+
				"";
		// Offers the three markup types, with normal as the default.
		gui +=
				"<COMBO id=\"CSI_MarkupType\" name=\"Markup Type\" default=\"normal\">"
				+
				"<Value value=\"normal\"/><Value value=\"master\"/><Value value=\"consolidated\"/>"
				+
				"</COMBO>" +
				"";
		gui +=
				"</Property></Property>";
		return gui;
	}

	/**
	 * Extends SAXException so it can leave startElement and abort parse; serve must catch it
	 * before the general SAXException, since Java requires the subclass catch to come first.
	 */
	public class CsiMetaNotifyException extends org.xml.sax.SAXException {

		String msg = "";
		public CsiMetaNotifyException(String msg) {
			super(msg);
			this.msg = msg;
		}
		/**
		 * Returns only the message, without the class name, for the debug log.
		 */
		public String toString() {
			return msg;
		}
	}

	/**
	 * Fills the input values by parameter name; x_timestamp gets no entry here. A
	 * StoredProcException is logged and not rethrown, so the caller cannot tell whether the insert
	 * succeeded.
	 */
	void logToPrintAuditTable(Connection con, String userid, String infoletid,
							  String instanceid) {
		log("LOG PRINT AUDIT....");
		try {
			HashMap vals = new HashMap();
			vals.put("x_mode", "INSERT");
			vals.put("x_user_id", userid);
			vals.put("x_infolet_id", infoletid);
			vals.put("x_instance_id", instanceid);
			vals.put("x_copy_number", "0");
			log("calling sp....");
			SQLHelper.callStoredProcedure(con, procName, params, paramTypes, vals);
		}
		catch (StoredProcException sp1) {
			Logger.error(CLASS_ID, "exception logging to print audit table:" +
						 sp1, null);
		}

	}

	static public String procName = "si_edms_sv.process_print_audit";

	/**
	 * Entries line up index for index with the rows of paramTypes, whose second value is the
	 * parameter mode.
	 */
	static public String[] params = {
			"x_mode", "x_user_id", "x_infolet_id", "x_instance_id", "x_timestamp",
			"x_copy_number", "x_error_code", "x_error_message"};

	// {SQL type, parameter mode}
	static public int[][] paramTypes = {
			{Types.VARCHAR, 0},
			{Types.INTEGER, 0},
			{Types.INTEGER, 0},
			{Types.INTEGER, 0},
			{Types.DATE, 0},
			{Types.INTEGER, 2},
			{Types.INTEGER, 2},
			{Types.VARCHAR, 2}};

	/**
	 * Fixed answers to the PageServant capability and load queries.
	 */
	public boolean isThreadSafe() {
		return true;
	}

	public boolean isThreadFriendly() {
		return false;
	}

	public int getLoadWeight() {
		return 0;
	}

	public Object getOverloadRedirect() {
		return null;
	}
	/**
	 * Picks the pool method by autoCommit; every call in this class passes false. The wait is
	 * given in milliseconds (30 × 1000 = 30000), and a null connection becomes an SQLException
	 * quoting the wait in seconds.
	 */
	Connection getDefaultConnection(String id, boolean autoCommit) throws
			SQLException {
		//connection won't be auto-committed if used as a part of a transaction
		Controller cntrl = dis.getController();
		Connection conn;
		if (autoCommit) {
		  conn = cntrl.getPrivateConnectionPool().
					getAutoCommittedConnection(id,
											   cntrl.getPrivateProperty("DBURL"),
											   cntrl.getPrivateProperty("DBUSER"),
											   cntrl.getPrivateProperty("DBPASSWD"),
											   WAIT_TIME_FOR_CONN * 1000);
		} else {
		  conn = cntrl.getPrivateConnectionPool().
					getTransactionalConnection(id,
											   cntrl.getPrivateProperty("DBURL"),
											   cntrl.getPrivateProperty("DBUSER"),
											   cntrl.getPrivateProperty("DBPASSWD"),
											   WAIT_TIME_FOR_CONN *1000);
		}

		if (conn == null) {
		  throw new SQLException(
			"Could not obtain database connection in " +
			WAIT_TIME_FOR_CONN + " seconds.");
		}
		return conn;
	  }


		/**
		 * Every connection obtained through getDefaultConnection must come back here, which the
		 * callers ensure with finally blocks.
		 */
		void returnConnection(Connection conn) {
			dis.getController().getPrivateConnectionPool().returnConnection(conn);
		}
		/**
		 * Empty body, so calls to log and log2 produce no output.
		 */
		void log(String s1) {
		}
		void log2(String s1) {
		}

		void logXML(String s1) {
			if (xmlDebug) {
			    Logger.debug(CLASS_ID, "xml--- " + s1,null);
			}
		}

		/**
		 * Parses name value pairs and returns them in a hashmap
		 * Example name value pair in cookie (e.g. 0);
		 *
		 * jvue_instance_id=0
		 * jvue_infolet_var_id=81929
		 * jvue_infolet_id=10015
		 * jvue_openmode=1
		 * jvue_username=xyz
		 * jvue_userid=1
		 *
		 * @param txt
		 * @return
		 */
		HashMap getCookiePrmValuePairs(String txt) {
			// Splits on ';', trims each token and cuts it at the first '=', so "a=1; b=x=y" gives
			// a=1 and b=x=y. A later duplicate key overwrites an earlier one, and empty text gives
			// an empty map. Each token must contain '=', or substring throws.
			HashMap hm = new HashMap();
			StringTokenizer st = new StringTokenizer(txt.trim(), ";");
			while (st.hasMoreTokens()) {
				String tok = st.nextToken().trim();
				log("token:" + tok);
				hm.put(tok.substring(0, tok.indexOf("=")), tok.substring(tok.
						indexOf("=") + 1, tok.length()));
			}
			log("->hm:" + hm);
			return hm;
		}
		String getProperty(String key, String def) {
			// dis is only set by serve, so calling this before the first request throws.
			if (dis == null) {
				throw new IllegalStateException(
						"Servlet reference has not set yet.");
			}
			return dis.getController().getPrivateProperties().getProperty(key, def);
		}

		/**
		 * Element and property names shared by the parsing code and the response builders.
		 */
		interface XMLTags {
			String CSI_DOCID = "CSI_DocID";
			String CSI_USERNAME = "CSI_UserName";
			String CSI_MARKUPS = "CSI_Markups";
			String CSI_DOCNAME = "CSI_DocName";
			String CSI_BASE_DOCID = "CSI_BaseDocID";

			String CSI_NOTIFICATIONS = "CSI_Notifications";
			String CSI_DOCPRINTED = "CSI_DocumentPrinted";
			String CSI_PAGEPRINTED = "CSI_PagePrinted";

			String CSI_ISMULTICONTENT = "CSI_IsMultiContent";
			String CSI_DOCDATE_LASTMODIFIED = "CSI_DocDateLastModified";
			String CSI_DOCSIZE = "CSI_DocSize";
			String CSI_MIMETYPES = "CSI_MIMETypes";
			String CSI_XREFS = "CSI_XREFS";
			String CSI_RENDITIONS = "CSI_Renditions";
			String CSI_RENDITION_TYPE = "CSI_RenditionType";
			String CSI_COMPRESSION = "CSI_Compression";
		}
	}
