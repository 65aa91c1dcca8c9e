/*
 * Serves the annotation requests of an Acrobat document viewer and answers each one with an XML
 * template filled from a map. When the put parameter is present, the posted XML body is read,
 * split into one fragment per annotation and parsed into maps. Each map is then completed with
 * ids, status flags and user data, the layer's stored rows are deleted, and every map is written
 * again through one stored procedure. Otherwise the method gathers a new layer id, user details,
 * access rights, a payload and, when a get parameter names a document, its stored annotations for
 * the load response. The field responseTemplate carries the chosen template from producePageData
 * or reportError to getTemplateName, so it must be set before the page is rendered.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.servlet.LoginErrors;
import com.fendatix.systemi.client.servlet.docviewer.DocUserRoles;
import com.fendatix.systemi.client.servlet.docviewer.acrobat.AnnotViewHelper;
import com.fendatix.systemi.client.servlet.docviewer.acrobat.AnnotXMLParser;
import com.fendatix.systemi.constant.AnnotConstants;
import com.fendatix.systemi.constant.Session;
import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.StringDelimiter;
import com.fendatix.util.HttpUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.http.HttpServletResponse;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Form processor whose work all happens in producePageData; any failure becomes the error template
 * with HTTP status 500.
 */
public class Annotservices extends BaseFormProcessor implements LoginErrors,
		Session, AnnotConstants {
	/**
	 * Name of the response template for the current request (the OK, load or error template), set
	 * during producePageData and returned by getTemplateName.
	 */
	protected String responseTemplate;


	/**
	 * Type names matched case-insensitively by getAnnotTypeCode; the code for each name sits at
	 * the same index in annotTypeCodeArray, so "Ink" maps to 11.
	 */
	public static String[] annotTypeArray = { "text", "Highlight", "FreeText",
			"Underline", "Squiggly", "StrikeOut", "Line", "Square", "Circle",
			"Link", "Ink" };

	public static int[] annotTypeCodeArray = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
			11 };

	/**
	 * Keys produced by the XML parser; replaceHmKeyNamesWithSpNames moves each value to the key at
	 * the same index in copyParams, so "Comment" becomes "x_annotfield_6" and "Text" becomes
	 * "x_comments".
	 */
	public static String[] xmlParams = { "region", "color", "page", "Comment",
			"Text", "Category", "SubCategory", "Section", "Response", "Ammended" };

	public static String[] copyParams = { "x_region", "x_color", "x_page",
			"x_annotfield_6", "x_comments", "x_annotfield_2", "x_annotfield_3",
			"x_annotfield_1", "x_annotfield_4", "x_annotfield_5" };

	/**
	 * Argument names for the stored procedure call; producePageData fills most of these keys in
	 * each annotation map before the call.
	 */
	public static String[] params = { "x_action", "x_document_id",
			"x_layer_id", "x_annotation_id", "x_instance_id",
			"x_process_instance_id", "x_infolet_id", "x_annot_type",
			"x_page", "x_status_flag", "x_created_by", "x_creation_date",
			"x_last_updated_by", "x_last_update_date",
			"x_original_layer_id", "x_original_annotation_id",
			"x_annotfield_1", "x_annotfield_2", "x_annotfield_3",
			"x_annotfield_4", "x_annotfield_5", "x_annotfield_6",
			"x_annotfield_7", "x_annotfield_8", "x_annotfield_9",
			"x_annotfield_10", "x_annotfield_11", "x_annotfield_12",
			"x_xml", "x_comments", "x_error_code", "x_error_message" };

	/**
	 * Each row gives the SQL type and a mode flag for the name at the same index in params, so
	 * both arrays must keep the same length and order; only the two error rows carry flag 2.
	 */
	public static int[][] paramTypes =

	{ { Types.VARCHAR, 0 }, // x_action
			{ Types.VARCHAR, 0 }, // x_document_id
			{ Types.INTEGER, 0 }, // x_layer_id
			{ Types.INTEGER, 0 }, // x_annotation_id
			{ Types.INTEGER, 0 }, // x_instance_id
			{ Types.INTEGER, 0 }, // x_process_instance_id
			{ Types.INTEGER, 0 }, // x_infolet_id
			{ Types.INTEGER, 0 }, // x_annot_type
			{ Types.INTEGER, 0 }, // x_page
			{ Types.VARCHAR, 0 }, // x_status_flag
			{ Types.INTEGER, 0 }, // x_created_by
			{ Types.DATE, 0 }, // x_creation_date
			{ Types.INTEGER, 0 }, // x_last_updated_by
			{ Types.DATE, 0 }, // x_last_update_date
			{ Types.INTEGER, 0 }, // x_original_layer_id
			{ Types.INTEGER, 0 }, // x_original_annotation_id
			{ Types.VARCHAR, 0 }, // x_annotfield_1
			{ Types.VARCHAR, 0 }, // x_annotfield_2
			{ Types.VARCHAR, 0 }, // x_annotfield_3
			{ Types.VARCHAR, 0 }, // x_annotfield_4
			{ Types.VARCHAR, 0 }, // x_annotfield_5
			{ Types.VARCHAR, 0 }, // x_annotfield_6
			{ Types.VARCHAR, 0 }, // x_annotfield_7
			{ Types.VARCHAR, 0 }, // x_annotfield_8
			{ Types.VARCHAR, 0 }, // x_annotfield_9
			{ Types.VARCHAR, 0 }, // x_annotfield_10
			{ Types.VARCHAR, 0 }, // x_annotfield_11
			{ Types.VARCHAR, 0 }, // x_annotfield_12
			{ Types.VARCHAR, 0 }, // x_xml
			{ Types.VARCHAR, 0 }, // x_comments
			{ Types.INTEGER, 2 }, // x_error_code (out)
			{ Types.VARCHAR, 2 } // x_error_message (out)
	};

	/**
	 * Marks the page as a popup before any request is handled.
	 */
	public Annotservices() {
		setPopup(true);
		// the answer is the SOAP message alone, with no page around it
		setUseWrapper(false);
	}

	/**
	 * Returns the map used to fill the response template; on any failure it returns the map from
	 * reportError instead.
	 */
	protected HashMap producePageData() {

		Logger.debug(CLASS_ID, "Annotservices called..", null);
		Object returnValue = null;

		resp.setContentType("text/xml");

		Controller controller = ((Dispatcher) servlet).getController();
		Connection conn = null;
		Object result = null;

		// Get instance of the Repository Manager
		DocRepository repManager = (DocRepository) Controller
				.getComponent(controller.getPrivateProperties()
						.getProperty("REPOSITORY_MANAGER",
								"File Doc Repository"));

		String userid = "";
		try {
			// String.valueOf turns a missing userid into the text "null" instead of failing.
			userid = String.valueOf(getSession().getValue("userid"));
			String sess_id = getStringParameterValue("sess_id", "", 0);
			conn = getDefaultConnection(CLASS_ID, true);

			// The put parameter is both the mode switch and, when read again as an integer below,
			// the layer id.
			String reqMethod = getStringParameterValue("put", null, 0);

			Logger.debug(CLASS_ID, "reqmethod:" + reqMethod, null);

			String doc_id = getStringParameterValue("doc_id", "-1", 0);
			int infolet_id = getIntParameterValue("inf_id", -1, 0);
			long inst_id = getIntParameterValue("inst", -1, 0);
			int totalRights = getIntParameterValue("rights", -1, 0);
			// rights asked for are cut to what the server gives the user
			totalRights &= DocUserRoles.getGrantedAccessRights(conn, infolet_id, inst_id, userid,
					String.valueOf(getSession().getValue("enterpriseid")));
			long pid = getIntParameterValue("pid", -1, 0);
			// Same put parameter as above, so a save for layer 12 carries put=12, with -1 as the
			// fallback value.
			int layer_id = getIntParameterValue("put", -1, 0);
			int org_layer_id = getIntParameterValue("org_ly_id", -1, 0);
			String pgf = getStringParameterValue("pgf", "", 0);

			if (reqMethod != null) { // UPDATE or INSERT
				InputStream body = req.getInputStream();
				// getIntHeader returns -1 when the header is absent, so a body without
				// Content-Length goes straight to the OK response without touching the layer.
				int size = req.getIntHeader("Content-Length");

				// the posted XML is parsed, then all annotations of this layer
				// are deleted and the parsed ones are written again

				if (size > 0) {
					Logger.debug(CLASS_ID, "content exists..", null);

					ByteArrayOutputStream bodyOut = new ByteArrayOutputStream();
					byte[] chunk = new byte[8192];
					int totalLength = 0;
					int length = -1;

					// Reads at most size bytes in 8192-byte chunks; when each read fills its
					// request, a 20000-byte body takes reads of 8192, 8192 and 3616 bytes, and the
					// loop also stops if read returns 0 or -1.
					while (totalLength < size
							&& (length = body.read(chunk, 0, Math.min(chunk.length,
									size - totalLength))) > 0) {
						bodyOut.write(chunk, 0, length);
						totalLength += length;
					}// while

					byte[] buf = bodyOut.toByteArray();

					InputStream is = new ByteArrayInputStream(buf);

					ArrayList annotList = null;

					// The buffered bytes are turned into text with the platform default charset.
					String xmlData = getStringFromByteArrayIS(buf.length, is);

					//Check if we have annotation data in xml or else continue with
					// delete of existing annotations
					// if any.
					if( annotationExists(xmlData)) {
					Logger.debug(CLASS_ID, "annotations exist...", null);

					// Fragments and parsed maps are produced separately from the same text and are
					// paired by index, which is why their counts must agree.
					String[] annotationXML = getAnnotXML(xmlData);

					String x_xml = "";
					String x_status_flag = "";
					String x_last_updated_by = "";
					// A parse failure throws IllegalArgumentException, which the general exception
					// handler below reports as error 7317.
					annotList = parseAnnotXML(xmlData);

					Logger.debug(CLASS_ID, "ANNOT LIST SIZE ==>"
							+ annotList.size(), null);
					Logger.debug(CLASS_ID, "annotationXML.length==>"
							+ annotationXML.length, null);

					if (annotList.size() != annotationXML.length) {
						// the mismatch is logged and the request is rejected
						Logger.debug(CLASS_ID,
								"annotations parsed count and list size do not match !", null);
						throw new IOException("annotations parsed count and list size do not match");
					}// /if
					replaceHmKeyNamesWithSpNames(annotList);

					// Stored rows of the document, searched below for the last saved XML, flag and
					// updater of each existing annotation.
					ArrayList latestAnnotList = AnnotViewHelper.getLatestAnnotList(doc_id, conn);

					for (int i = 0; i < annotList.size(); i++) {
						HashMap insertHm = (HashMap) annotList.get(i);
						long annotID = 0;

						// An id with a dash after its first character marks an annotation that has
						// not been saved yet; any other id is an existing one, whose number is
						// read from the fragment's user attribute.
						if (!isNewAnnotation(insertHm, Integer.toString(layer_id))) {

							annotID = Long
									.parseLong(getAnnotIdFromXmlString(annotationXML[i]));

							// The creator is taken from the stored row rather than set to the
							// current user.
							insertHm.put("x_created_by", AnnotViewHelper.getCreatedBy(Long.toString(annotID), conn));

							insertHm.put("x_xml", annotationXML[i]);

							for (int j = 0; j < latestAnnotList.size(); j++) {
								HashMap annotRecord = (HashMap) latestAnnotList.get(j);
								String currentAnnotID = (String) annotRecord.get("x_annotation_id");

								if (currentAnnotID != null
										&& currentAnnotID.equalsIgnoreCase(Long.toString(annotID))) {
									x_xml = (String) annotRecord.get("x_xml");
									x_status_flag = (String) annotRecord.get("x_status_flag");
									x_last_updated_by = (String) annotRecord.get("x_last_updated_by");
									break;
								}
							}// for

							// Only a change within the attr section counts: a changed annotation
							// gets flag M and the current user, while an unchanged one keeps its
							// stored flag and last updater.
							if (isAnnotationModified(annotationXML[i], x_xml)) {
								insertHm.put("x_last_updated_by", userid);
								insertHm.put("x_status_flag", "M");
							} else {
								insertHm.put("x_last_updated_by", x_last_updated_by);
								insertHm.put("x_status_flag", x_status_flag);
							}

						} else { // NEW ANNOTATION
							// A new annotation takes the next value of the annotation sequence as
							// its id.
							annotID = getAnnotSequence(conn);

							String annotField1Value = (String) insertHm.get("id");

							// The text between the first "(" and the last ")" of the id is the
							// client's temporary id: for "a(5-1)" it is "5-1", and an id with no
							// closing bracket throws StringIndexOutOfBoundsException.
							String userLayerId = annotField1Value.substring(
									annotField1Value.indexOf("(") + 1,
									annotField1Value.lastIndexOf(")"));

							// The temporary id inside the stored XML is replaced by the sequence
							// id, so later loads carry the saved number.
							insertHm.put("x_xml", replaceUserLayerIdWithAnnotId(
									annotationXML[i], Long.toString(annotID),
									userLayerId));

							// A new annotation gets -1 as its original annotation id and flag I,
							// with the current user as both creator and updater.
							insertHm.put("x_original_annotation_id", "-1");
							insertHm.put("x_created_by", userid);
							insertHm.put("x_last_updated_by", userid);
							insertHm.put("x_status_flag", "I");
						}

						// Fields shared by new and existing annotations; every row is written with
						// action INSERT because the layer is cleared before the writes.
						insertHm.put("x_annotation_id", "" + annotID);
						insertHm.put("x_layer_id", "" + layer_id);
						insertHm.put("x_action", "INSERT");

						insertHm.put("x_document_id", "" + doc_id);

						insertHm.put("x_instance_id", "" + inst_id);

						insertHm.put("x_process_instance_id", "" + pid);

						insertHm.put("x_infolet_id", "" + infolet_id);

						insertHm.put("x_original_layer_id", "" + org_layer_id);

						// Get X_ANNOTATION_TYPE_ID code from the annot type
						String annotType = (String) insertHm.get("type");
						// Empty or unknown types are stored as code -1.
						insertHm.put("x_annot_type", "" + getAnnotTypeCode(annotType));

					}// end of annotlist.size for loop

					}// /if


					// For a copied layer, the original annotations that the posted XML no longer
					// contains are added as flag D rows; annotList is created here when the body
					// held no annotations.
					if (org_layer_id != -1) {
						// we only do this if we followed Copy Layer code i.e org_layer_id
						// != -1
						if (annotList == null) {
							annotList = new ArrayList();
						}

						annotList
								.addAll(getAnnotListToBeDeleted(annotList, doc_id,
										Integer.toString(org_layer_id),
										Integer.toString(layer_id), conn,
										AnnotViewHelper.getAccessMeaning(totalRights,
												"", -1), userid));
					}// /if

					// Delete the entire layer before writing the annotations again
					AnnotViewHelper.deleteAnnotations(conn, Integer.toString(layer_id));

					// One stored procedure call per map, whether new, kept, modified or deleted,
					// all on the same connection.
					if (annotList != null) {
						for (int k = 0; k < annotList.size(); k++) {
							SQLHelper.callStoredProcedure(conn,
									"si_dms_sv.PROCESS_ANNOTATIONS_ACROBAT",
									params, paramTypes, (HashMap) annotList
											.get(k));
						}// put
					}// /if
					
				}// /if
				// The OK template is chosen even when the body was empty or held no annotations.
				returnValue = new HashMap();
				responseTemplate = "soap_ok_resp.xml";

			}// if put
			else {

				returnValue = new HashMap(); 
				// In load mode the get parameter is both the mode switch and the document id.
				reqMethod = getStringParameterValue("get", null, 0);
				responseTemplate = "soap_getannot_resp.xml";

				// Get doc_id
				doc_id = getStringParameterValue("get", "", 0);

				// get original layer id
				getStringParameterValue("org_ly_id", "-1", 0);

				// The task id feeds getAccessMeaning together with the rights and the pgf
				// parameter.
				int task_id = getIntParameterValue("user_asgn_id", -1, 0);

				// A fresh layer id is drawn from the layer sequence on every GET request and
				// returned under the key aid.
				long layerid = SQLHelper.getInstanceId(conn,
						"SI_LAYER_ID_S.NEXTVAL");

				((HashMap) returnValue).put("aid", "" + layerid);
				((HashMap) returnValue).put("inst", "" + inst_id);
				((HashMap) returnValue).put("inf_id", "" + infolet_id);
				((HashMap) returnValue).put("doc_id", doc_id);
				((HashMap) returnValue).put("pid", "" + pid);

				((HashMap) returnValue).put("userid", "" + getSession()
						.getValue("userid"));
				((HashMap) returnValue).put("attributes", AnnotViewHelper
						.getFieldAttributes(conn));
				((HashMap) returnValue).put("rights", "" + totalRights);
				((HashMap) returnValue).put("sess_id", ""
						+ getSession().getId());

				String accessMeaning = AnnotViewHelper.getAccessMeaning(
						totalRights, pgf, task_id);

				((HashMap) returnValue).put("access", accessMeaning);

				// Builds a select of ms_dms_get_acrobat_payload over the infolet, process and
				// instance ids; for ids 4, 7 and 9 the text is "select
				// ms_dms_get_acrobat_payload(4,7,9) from dual".
				StringBuffer queryToGetPayload = new StringBuffer(
						"select ms_dms_get_acrobat_payload(");

				queryToGetPayload.append(infolet_id);
				queryToGetPayload.append(",");
				queryToGetPayload.append(pid);
				queryToGetPayload.append(",");
				queryToGetPayload.append(inst_id);
				queryToGetPayload.append(")");
				queryToGetPayload.append(" from dual");

				Logger.debug(CLASS_ID, "query for payload:" + queryToGetPayload,
						null);
				
				((HashMap) returnValue).put(".payload", SQLHelper.executeQuery(conn,
						queryToGetPayload.toString(),
						1, ""));
				((HashMap) returnValue).put("full_name", AnnotViewHelper
						.getFullName(String.valueOf(getSession().getValue("userid")),
								conn));

				// Annotations are loaded only when a get parameter was supplied.
				if (reqMethod != null) { // ANNOTATION LOAD MODE

					int currentUserID = -1;
					if (getSession().getValue("userid") != null) {
						// parseInt throws NumberFormatException for a non-numeric userid, which
						// goes to the exception handler.
						currentUserID = Integer.parseInt(String.valueOf(getSession()
								.getValue("userid")));
					}

					String annotations =
							AnnotViewHelper.getAnnotations(conn, doc_id,
							currentUserID, accessMeaning, inst_id);
					
					// The original layer id is looked up from the id in the first user attribute
					// of the returned annotation text; with no annotations it is "-1".
					if (annotations != null && !"".equals(annotations)) {
						((HashMap) returnValue).put("org_ly_id", AnnotViewHelper.getOriginalLayerId(conn, getAnnotIdFromXmlString(annotations)));						
					} else {
						((HashMap) returnValue).put("org_ly_id","-1");
					}
					
					((HashMap) returnValue).put("annotations", annotations == null ? ""
							: annotations);
				}// anot mode
			}// else

		} catch (Error error) {
			// Errors as well as exceptions become error 7317, with the throwable's text filled
			// into the resource message.
			Logger.error(CLASS_ID, "error...", error);
			returnValue = reportError(7317, MessageFormat.format(getResource()
					.getString("7317"), error.toString()), error);

		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception...", e);
			returnValue = reportError(7317, MessageFormat.format(getResource()
					.getString("7317"), e.toString()), e);

		} finally {

			// The connection is returned on every path, and a failure while returning it is
			// ignored so it cannot replace the response.
			try {

				if (conn != null)
					returnConnection(conn);

			} catch (Exception ne) {

			}// finally
		}// finalLy

		return (HashMap) returnValue;
	}

	/**
	 * Builds the error map for the error template and switches responseTemplate to that template;
	 * a null message is looked up in the resource bundle by the numeric id, so 7317 uses the key
	 * "7317".
	 */
	Map reportError(int messageID, String messageString, Throwable throwable) {
		if (messageString == null) {
			messageString = getResource().getString("" + messageID);
		}

		Logger.error(CLASS_ID, "Reporting " + messageString, throwable);
		HashMap panels = new HashMap();
		panels.put("error_code", new Integer(messageID));
		panels.put("error_message", messageString);
		responseTemplate = "soap_errannot_resp.xml";
		resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR); // server errors are returned as status 500
		return panels;
	}

	protected HashMap validateFormData() {
		return null;
	}

	/**
	 * Returns the template chosen by the last producePageData or reportError call.
	 */
	protected String getTemplateName() {
		return responseTemplate;
	}

	protected String getCancelPage() {
		return null;
	}

	protected String getSubmitPage() {
		return null;
	}

	/**
	 * Builds a Showtemplate request for the error template with code 733 for a load and 739 for a
	 * save, severity 2, and the URL-encoded resource message for that code.
	 */
	String getExpiredPage() {
		
		// Determine if it's GET or PUT to determine which code to send
    	String reqMethod = getStringParameterValue("put", null, 0);

		String error_code = (reqMethod==null) ? "733" : "739";
    	
        StringBuffer sb = new StringBuffer("Showtemplate?template=").append("soap_errannot_resp.xml");
        sb.append("&error_code=").append(error_code);
        sb.append("&error_severity=").append("2");
        sb.append("&error_message=").append(HttpUtils.urlEncode(getResource().getString(error_code)));

        return sb.toString();
    }

	/**
	 * Parses the whole annotation document into the list that AnnotXMLParser fills; any failure is
	 * printed and rethrown as IllegalArgumentException.
	 */
	public ArrayList parseAnnotXML(String annots) {
		ArrayList annotList = new ArrayList();
		try {
			XMLReader xr = XMLReaderFactory.createXMLReader();
			// external entities in the posted XML are not resolved
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			ContentHandler handler = new AnnotXMLParser(annotList);
			xr.setContentHandler(handler);
			xr.parse(new InputSource(new StringReader(annots)));

		} catch (Exception e) {
			System.out.println("ERROR: Stack Trace: ");
			e.printStackTrace();
			throw new IllegalArgumentException("annotation XML could not be parsed: " + e);
		}// catch

		return annotList;

	}

	/**
	 * Same parse from a stream, but a failure only prints the stack trace and returns whatever the
	 * handler had added, possibly an empty list.
	 */
	public ArrayList parseAnnotXML(InputStream annot) {
		ArrayList annotList = new ArrayList();
		try {
			XMLReader xr = XMLReaderFactory.createXMLReader();
			// external entities in the posted XML are not resolved
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			ContentHandler handler = new AnnotXMLParser(annotList);
			xr.setContentHandler(handler);
			xr.parse(new InputSource(annot));

		} catch (Exception e) {
			System.out.println("ERROR: Stack Trace: ");
			e.printStackTrace();
		}// catch

		return annotList;

	}

	/**
	 * Decides newness from the id entry alone: a dash at any position after the first character
	 * counts as new, so "a(5-1)" is new while "-5" and "a(42)" are not; a null id throws
	 * NullPointerException.
	 */
	private boolean isNewAnnotation(HashMap insertHm, String layer_id) {

		// FIXME: To figure out if annotation is new, check layer
		// Figure out how to get layer id in this case

		String annotField1Value = (String) insertHm.get("id");

		if (annotField1Value.indexOf("-") > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Replaces only the last occurrence of defaultLayer in xml with id: with "user=u(5-1)>", id
	 * "42" and defaultLayer "5-1" the result holds "user=u(42)>". XML without that text is
	 * returned unchanged.
	 */
	private String replaceUserLayerIdWithAnnotId(String xml, String id,
			String defaultLayer) {
		int startIndex = xml.lastIndexOf(defaultLayer);

		if (startIndex < 0)
			return xml;

		String st1 = xml.substring(0, startIndex);
		String st2 = xml.substring(startIndex + defaultLayer.length());

		return st1 + id + st2;

	}

	/**
	 * Draws the next value of the annotation id sequence.
	 */
	private long getAnnotSequence(Connection conn) {
		long lastAnnotId = SQLHelper.getInstanceId(conn,
				"SI_ANNOTATION_ACROBAT_ID_S.NEXTVAL");
		return lastAnnotId;
	}

	/**
	 * True when "<Annot " (with the space) appears after the first character of the text;
	 * otherwise the save path only clears the layer and, for copied layers, writes the deletions.
	 */
	private boolean annotationExists(String xmlData) {
		boolean result = false;
		if( xmlData.indexOf("<Annot ") > 0 )
			result = true;
		return result;
	}

	/**
	 * Takes the text from the first "user=" to the first ">" in the whole string, then returns
	 * what lies between its first "(" and last ")", so <Annot user="u(42)"> gives 42. Missing
	 * markers are logged and yield an empty string, which makes Long.parseLong in producePageData
	 * throw.
	 */
	private String getAnnotIdFromXmlString(String xmlString) {
		if (xmlString != null && xmlString.indexOf("user=")!=-1
				&& xmlString.indexOf(">")!=-1 && xmlString.indexOf("(") !=-1 && xmlString.indexOf(")")!=-1){
			String AnnotationUserAttrib = xmlString.substring(xmlString.indexOf("user="), xmlString.indexOf(">"));
			return AnnotationUserAttrib.substring(AnnotationUserAttrib.indexOf("(")+1,AnnotationUserAttrib.lastIndexOf(")"));
		} else {
			Logger.error(CLASS_ID,"could not obtained annotation id from annotation XML String !!!",null);
        	return "";
		}
	}
	
	/**
	 * Same bracket extraction applied to a bare user attribute value; null or bracketless input is
	 * logged and gives an empty string.
	 */
	private String getAnnotIdFromUserAttrib(String userAttrib) {
		if (userAttrib != null && userAttrib.indexOf("(")!=-1 && userAttrib.indexOf(")")!=-1){
			return userAttrib.substring(userAttrib.indexOf("(")+1,userAttrib.lastIndexOf(")"));
		} else {
			Logger.error(CLASS_ID,"could not obtained annotation id from user Attribute XML String !!!",null);
        	return "";
		}
	}

	/**
	 * Maps a type name to its code by position in the two parallel arrays, ignoring case; null,
	 * empty or unknown names give -1.
	 */
	private int getAnnotTypeCode(String annotType) {

		if ((null == annotType) || ("".equalsIgnoreCase(annotType))) {
			return -1;
		} else {
			for (int i = 0; i < annotTypeArray.length; i++) {
				if (annotType.equalsIgnoreCase(annotTypeArray[i])) {
					return annotTypeCodeArray[i];
				}
			}
		}
		return -1;
	}

	/**
	 * Drains the stream to its end whatever size says, then decodes the bytes with the default
	 * charset.
	 */
	private String getStringFromByteArrayIS(int size, InputStream istr)
			throws IOException {
		String xmlData = "";
		byte[] tmpBuf = new byte[4096];
		OutputStream outstr = new ByteArrayOutputStream();
		int length = -1;
		while ((length = istr.read(tmpBuf)) != -1) {
			outstr.write(tmpBuf, 0, length);
		}
		xmlData += outstr.toString();
		return xmlData;
	}

	/**
	 * Cuts the text from the first "<Annot " up to "</Annotations>", splits it on the closing
	 * Annot tag and appends that tag to each piece, giving one complete fragment per annotation;
	 * both markers must be present or substring throws.
	 */
	private String[] getAnnotXML(String xmlData) {
		String annotXML = xmlData.substring(xmlData.indexOf("<Annot "), xmlData
				.indexOf("</Annotations>")); // retrived annot xml
		StringDelimiter sdCollation = new StringDelimiter(annotXML.trim(),
				"</" + "Annot" + ">");
		String[] annotationXML = new String[sdCollation.countTokens()];

		for (int i = 0; i < annotationXML.length; i++) {
			annotationXML[i] = sdCollation.nextToken() + "</" + "Annot" + ">";
		}
		return annotationXML;
	}

	/**
	 * Renames keys in place in every map; a key missing from a map ends up present under its new
	 * name with a null value.
	 */
	private void replaceHmKeyNamesWithSpNames(ArrayList annotList) {
		for (int i = 0; i < annotList.size(); i++) {
			HashMap hm = (HashMap) annotList.get(i);
			for (int j = 0; j < xmlParams.length; j++) {
				hm.put(copyParams[j], hm.get(xmlParams[j]));
				hm.remove(xmlParams[j]);
			}
		}
	}

	/**
	 * Returns the annotations stored on the original layer whose ids match no user attribute in
	 * the current list; each one is given flag D and moved onto the new layer, with its old layer
	 * recorded as the original layer id.
	 */
	private ArrayList getAnnotListToBeDeleted(ArrayList anotlist,
			String document_id, String org_layer_id, String layer_id,
			Connection conn, String accessMeaning, String userid) {
		ArrayList originalAnnotList = AnnotViewHelper.getAnnotations(conn,
				document_id, org_layer_id, accessMeaning, userid);
		ArrayList newList = new ArrayList();

		for (int i = 0; i < originalAnnotList.size(); i++) {
			boolean delete = true;
			HashMap hm = (HashMap) originalAnnotList.get(i);
			String originalAnnotID = (String) hm.get("x_annotation_id");
			String newAnnotIDFromCurrentXML;

			if (anotlist != null) {
				for (int j = 0; j < anotlist.size(); j++) {
					newAnnotIDFromCurrentXML = getAnnotIdFromUserAttrib((String) ((HashMap) anotlist
							.get(j)).get("user"));
					if (originalAnnotID
							.equalsIgnoreCase(newAnnotIDFromCurrentXML)) {
						delete = false;
						break;
					}
				}
			}

			if (delete) {

				hm.put("x_status_flag", "D");
				hm.put("x_original_layer_id", "" + hm.get("x_layer_id"));
				// The id is stored back as a string, whatever type getAnnotations put there.
				hm.put("x_annotation_id", "" + hm.get("x_annotation_id"));
				hm.put("x_layer_id", layer_id);
				newList.add(hm);

			}
		}

		return newList;
	}

	/**
	 * Compares saved and posted XML without regard to case; when both are non-empty only the
	 * trimmed attr sections are compared, and an empty saved XML never matches a non-empty posted
	 * one, so that annotation counts as modified.
	 */
	private boolean isAnnotationModified(String candidateXML, String latestXml) {
		boolean update = true;

		if (latestXml.length() > 0 && candidateXML.length() > 0) {
			latestXml = getAttrFromXml(latestXml).trim();
			candidateXML = getAttrFromXml(candidateXML).trim();
		}

		if (latestXml.equalsIgnoreCase(candidateXML)) {
			update = false;
		}

		return update;
	}

	/**
	 * Returns the text from the first "<attr" up to, but not including, the last "</attr>"; both
	 * markers must be present or substring throws.
	 */
	private String getAttrFromXml(String latestXml) {
		String updatedString = latestXml
				.substring(latestXml.indexOf("<attr"), latestXml
						.lastIndexOf("</attr>"));
		return updatedString;
	}

	/**
	 * Tag passed to every Logger call in this class.
	 */
	private static final String CLASS_ID = "Annotservices";

}
