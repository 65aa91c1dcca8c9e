/*
 * Imports, uninstalls and deletes organisation location records. An XML request is enriched with
 * the matching SI_ORG_LOCATIONS_T row and written out as a .result file, which the import and
 * uninstall paths then parse into a field map. That map goes to the
 * si_multiorg_sv.process_org_locations stored procedure through a 19-parameter callable statement,
 * whose names and SQL types are kept in two parallel static arrays. Import also records version
 * snapshots around the call, uninstall removes the version record, and delete removes the row by
 * id directly. The instance field process_status carries the import outcome from
 * importLocationObject back to importObject.
 */
package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class IupXMLLocation extends IupXMLlayer implements ObjectImportIf {

	/**
	 * Default audit user ids; processLocationDetails declares locals with the same names and value
	 * 1, so it sends those locals rather than these statics.
	 */
	public static int createdby = 1;
	public static int lastupdatedby = 1;
	/**
	 * Set to 1 after a successful import or uninstall and read by importObject; nothing in this
	 * class sets it back to 0 on the same instance.
	 */
	public int process_status = 0;

	private final static String CLASS_ID = "IupXMLLocation";
	/**
	 * The 19 placeholders map by position to param_location and paramTypes_location, so all three
	 * must keep the same length and order.
	 */
	private static String STORED_PROC_NAME_LOCATION = 
		"call si_multiorg_sv.process_org_locations(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	ConvertData convert = new ConvertData();

	/**
	 * Position i here is JDBC parameter i+1, so X_LOCATION_ID is 3, error_code is 18 and
	 * error_message is 19, which are the indexes processLocationDetails reads back after execute.
	 */
	static String[] param_location = { "X_MODE", "X_ENTERPRISE_ID", "X_LOCATION_ID", "X_LOCATION_NAME",
			"X_DESCRIPTION", "X_ADDRESS1", "X_ADDRESS2", "X_CITY", "X_STATE", "X_ZIP", "X_COUNTRY", "start_date",
			"end_date", "created_by", "last_updated_by", "xml", "comments", "error_code", "error_message" };

	// {SQL type, parameter mode}; 0 marks a plain input parameter
	public static int[][] paramTypes_location = { { Types.VARCHAR, 0 },
			{ Types.INTEGER, 0 },
			{ Types.INTEGER, ParameterMetaData.parameterModeInOut },
			{ Types.VARCHAR, 0 },
			{ Types.VARCHAR, 0 },
			{ Types.VARCHAR, 0 },
			{ Types.VARCHAR, 0 },
			{ Types.VARCHAR, 0 },
			{ Types.VARCHAR, 0 },
			{ Types.VARCHAR, 0 },
			{ Types.VARCHAR, 0 },
			{ Types.DATE, 0 },
			{ Types.DATE, 0 },
			{ Types.INTEGER, 0 },
			{ Types.INTEGER, 0 },
			{ Types.VARCHAR, 0 },
			{ Types.VARCHAR, 0 },
			{ Types.INTEGER, ParameterMetaData.parameterModeInOut },
			{ Types.VARCHAR, ParameterMetaData.parameterModeInOut } };

	/**
	 * The single row is passed unchanged to getBaseModifiedObjectElement.
	 */
	static String[][] objectListArray = {
			{ "ByDefault", "IUP-LOCATIONS", "LOCATION_DETAILS", "Location Details" } };

	public Element getModifiedObjectElement(Connection con, String filename, Document doc, String mode) {
		return getBaseModifiedObjectElement(con, filename, doc, mode, objectListArray);
	}

	/**
	 * Reads the request XML, looks up the stored row for its LOCATION_NAME in the current
	 * enterprise, merges both into a fresh document and writes it to xmlfilename + ".result",
	 * returning that path.
	 */
	public String createResultXML(Connection con, String xmlfilename) {
		Document doc_write = null;
		Element reqElement = null;
		String objectType = "Location";
		String objectListName = "IUP-LOCATIONS";
		Node parentnode = null;
		Node resultelement = null;
		String ouputxmlpath = null;
		ResultSet rsplan = null;
		PreparedStatement pstmt = null;

		try {
			doc_write = createSystemiXML();
			Document doc_read = parseSysmtemiXML(xmlfilename);

			reqElement = doc_read.getDocumentElement();
			parentnode = doc_write.createElement(reqElement.getNodeName());

			// This RESULT_XML value is returned only if an exception is thrown before the path is
			// replaced below; otherwise the .result path wins.
			ouputxmlpath = getObjectName(reqElement, "RESULT_XML");
			String location_name = getObjectName(reqElement, "LOCATION_NAME");
			debuglog(CLASS_ID, "object name" + location_name);
			String strversion = getObjectName(reqElement, "VERSION_NUMBER");
			int location_id = convert.getLocationId(con, enterpriseid, location_name);
			// The location name is bound as a parameter, while the enterprise id is the inherited
			// field that importObject and the other entry points set first. Dates come back as
			// dd-MON-yyyy text, not as date columns.
			String strSQL = "SELECT LOCATION_NAME,"
					+ "DESCRIPTION, ADDRESS1, ADDRESS2,"
					+ "CITY, STATE, ZIP,"
					+ "COUNTRY,"
					+ "TO_CHAR(START_DATE,'dd-MON-yyyy') as START_DATE,"
					+ "to_char(end_date,'dd-MON-yyyy') as end_date, "
					+ "XML, COMMENTS "
					+ "	FROM SI_ORG_LOCATIONS_T    " + "WHERE location_name = ?"
					+ " AND enterprise_id=" + enterpriseid + "";

			pstmt = SQLHelper.prepareStatement(con, strSQL);
			// When no statement is prepared, no result element is appended, but the document is
			// still written out below.
			if (pstmt != null) {
				pstmt.setString(1, location_name);
				rsplan = SQLHelper.executeQuery(con, pstmt);
				resultelement = combineXMLandDatabaseValues(rsplan, reqElement, doc_write, "LOCATION_SPEC",
						createstringarray(con, objectListName), "LOCATION_DETAILS", objectListName, con);
				parentnode.appendChild(resultelement);
				SQLHelper.closeResultSet(rsplan);
				SQLHelper.closeStatement(pstmt);
			}
			Element returnnode = getUpdatedElement((Element) parentnode, doc_write);
			// Fixed suffix, e.g. "loc.xml" gives "loc.xml.result", which callers parse next.
			ouputxmlpath = xmlfilename + ".result";
			documentToString(doc_write, returnnode, ouputxmlpath);
		} catch (Exception th) {
			errorlog(CLASS_ID, "Processing Locations", "createResultXML", "" + th);
		} finally {
			// Resources were already closed on the normal path; this repeats the close for the
			// exception path and discards any error.
			try {
				SQLHelper.closeResultSet(rsplan);
				SQLHelper.closeStatement(pstmt);
			} catch (Exception e) {
			}
		}
		return ouputxmlpath;
	}

	/**
	 * Returns the parsed LOCATION_DETAILS rows, or null if parsing fails, since the exception is
	 * only logged.
	 */
	public ArrayList processLocationDetails(Connection conn, String xmlfilename, String xmlformat) {
		ArrayList allvalueshave = null;
		Element reqElement = null;
		Document doc_read = null;
		Element parentnode = null;
		String objectListName = "IUP-LOCATIONS";

		try {
			doc_read = parseSysmtemiXML(xmlfilename);
			reqElement = doc_read.getDocumentElement();
			allvalueshave = getArrayList(reqElement, createstringarray(conn, objectListName), "LOCATION_DETAILS", conn);
		} catch (Exception th1) {
			errorlog(CLASS_ID, "Processing Locations", "ShowExecutionPlan", "" + th1);

		}
		return allvalueshave;
	}

	/**
	 * Returns the location id from the stored procedure. It returns 0 when the operation is
	 * neither INSERT nor UPDATE or the call fails, and callers read 0 as nothing imported.
	 */
	public int processLocationDetails(Connection con, HashMap locationdetails, int enterpriseid) {
		int errorcode = 0;
		int location_id = 0;
		CallableStatement cstmt = null;
		String operationName = null;
		String strStartDate = null;
		String strEndDate = null;
		int flag = 0;
		ConvertData convert = new ConvertData();
		String objectListName = "IUP-LOCATIONS";
		// These locals shadow the static fields of the same names.
		int createdby = 1;
		int lastupdatedby = 1;
		try {

			// The "" + prefix turns a missing IUP_MESSAGE into the text "null". When the looked-up
			// operation is neither INSERT nor UPDATE, the whole block is skipped and 0 is
			// returned.
			operationName = "" + getOperationdetails(con, objectListName, "" + locationdetails.get("IUP_MESSAGE"));
			if (operationName.equals("INSERT") || operationName.equals("UPDATE")) {
				location_id = convert.getLocationId(con, enterpriseid, "" + locationdetails.get("LOCATION_NAME"));
				strStartDate = convert.getDate(con, "" + locationdetails.get("START_DATE"));
				strEndDate = convert.getDate(con, "" + locationdetails.get("END_DATE"));

				HashMap params = new HashMap();
				params.put("X_MODE", operationName);
				params.put("X_ENTERPRISE_ID", String.valueOf(enterpriseid));
				params.put("X_LOCATION_ID", String.valueOf(location_id));
				params.put("X_LOCATION_NAME", locationdetails.get("LOCATION_NAME"));
				params.put("X_DESCRIPTION", locationdetails.get("DESCRIPTION"));
				params.put("X_ADDRESS1", locationdetails.get("ADDRESS1"));
				params.put("X_ADDRESS2", locationdetails.get("ADDRESS2"));
				params.put("X_CITY", locationdetails.get("CITY"));
				params.put("X_STATE", locationdetails.get("STATE"));
				params.put("X_ZIP", locationdetails.get("ZIP"));
				params.put("X_COUNTRY", locationdetails.get("COUNTRY"));
				params.put("comments", locationdetails.get("COMMENTS"));
				params.put("xml", locationdetails.get("XML"));
				params.put("created_by", String.valueOf(createdby));
				params.put("last_updated_by", String.valueOf(lastupdatedby));
				params.put("start_date", strStartDate);
				// An INSERT that has an end date is sent first without end_date, then repeated
				// below as an UPDATE that adds it. Example: INSERT with START_DATE and END_DATE
				// makes flag 1, so the first call has no end_date key and the second call supplies
				// it, using the id the first call returned.
				if (operationName.equals("INSERT") && strEndDate != null) {
					flag = 1;
				}
				else {
					params.put("end_date", strEndDate);
				}
				cstmt = SQLHelper.prepareCallableStatement(con, param_location, paramTypes_location,
						STORED_PROC_NAME_LOCATION, params, true);
				cstmt.execute();
				// Positions 18 and 19 are the out error code and message, and position 3 is
				// in/out, returning the id the procedure used or created.
				errorcode = cstmt.getInt(18);
				location_id = cstmt.getInt(3);
				debuglog(CLASS_ID, "location id=" + location_id);
				String error = cstmt.getString(19);
				debuglog(CLASS_ID, "error code no.:" + errorcode);
				cstmt.close();
				// A non-zero code rolls back this call's work and forces the result to 0, which
				// callers read as nothing imported.
				if (errorcode != 0) {
					con.rollback();
					location_id = 0;
					errorlog(CLASS_ID, "Import Locations", operationName, "" + error);
				}
				else
					con.commit();
				//datefirstupdate
				if(flag==1) 
				{

					// The same map is reused, so every other field stays as sent in the first call
					// and only mode, id and end_date change.
					params.put("X_MODE","UPDATE");
					params.put("X_LOCATION_ID", String.valueOf(location_id));
					params.put("end_date", strEndDate);
					cstmt = SQLHelper.prepareCallableStatement(con, param_location, paramTypes_location, STORED_PROC_NAME_LOCATION,params,true);					cstmt.execute();
					errorcode = cstmt.getInt(18);
					location_id = cstmt.getInt(3);
					debuglog(CLASS_ID, "location id=" + location_id);
					error = cstmt.getString(19);
					debuglog(CLASS_ID, "error code no.:" + errorcode);
					cstmt.close();

					if(errorcode!=0)
					{
				        		con.rollback();
				        		location_id = 0;
				        		errorlog(CLASS_ID, "Import Locations",operationName,""+error);
			                }
					else
						con.commit();
					
				}//end- date first update for insert mode with date
			}
		} catch (SQLException sq) {
			location_id = 0;
			errorlog(CLASS_ID, "Import Locations", operationName, "" + sq);
		} catch (Exception th1) {
			location_id = 0;
			errorlog(CLASS_ID, "Import Locations", operationName, "" + th1);
		} finally {
			try {
				// Closes again for the exception path; a null or already closed statement throws
				// here and is ignored.
				cstmt.close();
			} catch (Exception e) {
			}
		}
		return location_id;

	}

	/**
	 * Builds the result XML, stops if checkProcessRequired says nothing is needed, then versions
	 * and stores the first LOCATION_DETAILS row. Errors are caught and logged, leaving
	 * process_status unchanged.
	 */
	public void importLocationObject(Connection con, String filename, int enterpriseid, int userId, double changeTime) {
		double version_no = 1.0;
		String objectListName = "IUP-LOCATIONS";
		HashMap locationdetails = null;
		Iupmoduleversion iupversion = null;

		try {
			debuglog(CLASS_ID, "Executing the importLocationObject");
			Document doc = parseSysmtemiXML(createResultXML(con, filename));
			Element reqElement = doc.getDocumentElement();

			if (checkProcessRequired(reqElement) == false) {
				debuglog(CLASS_ID, "Processing Not needed for " + filename);
				return;
			} // end if for checkprocessingrequired
			String resultset[][] = createstringarray(con, objectListName);
			ArrayList tempArrayList = getXMLHashMap(reqElement, resultset, "LOCATION_DETAILS", con, objectListName);
			// With no rows, locationdetails stays null, so the next lookup throws and the catch
			// below logs it.
			if (tempArrayList.size() > 0)
				locationdetails = CleanHashmap((HashMap) tempArrayList.get(0), resultset);

			iupversion = new Iupmoduleversion();
			String location_name = "" + locationdetails.get("LOCATION_NAME");
			debuglog(CLASS_ID, "Getting the previous status of the object");
			int location_id = convert.getLocationId(con, enterpriseid, location_name);
			// For an existing location, the current configuration is saved as a version record
			// before the procedure changes it.
			if (location_id != 0) {
				java.sql.Clob xml = iupversion.exportGoodConfiguredxml(con, location_id, "LOCATION", enterpriseid);
				version_no = iupversion.insertVersionRecord(con, location_id, location_name, "Location", "", xml,
						userId, changeTime);
			}

			debuglog(CLASS_ID, "Processing the Location");

			int temp_location_id = processLocationDetails(con, locationdetails, enterpriseid);

			// 0 from processLocationDetails means the call failed or was skipped, so no version is
			// touched and process_status stays as it was.
			if (temp_location_id == 0)
				return;

			// A location created by this import gets its first version record here, with no prior
			// XML.
			if ((location_id == 0) && (temp_location_id != 0)) {
				version_no = iupversion.insertVersionRecord(con, temp_location_id, location_name, "Location", "",
						null, userId, changeTime);
			}
			debuglog(CLASS_ID, "object version");
			// version_no is 1.0 unless one of the inserts above returned another value.
			iupversion.updateVersionRecord(con, userId, temp_location_id, version_no, "Location");
			if (process_status == 0)
				process_status = 1;

		} catch (Exception th) {
			errorlog(CLASS_ID, "Importing  Locations", "Import", "" + th);
		}

	}

	/**
	 * Follows the import path but skips checkProcessRequired and the pre-change snapshot, and
	 * removes the version record after the procedure succeeds.
	 */
	public void uninstallLocationObject(Connection con, String filename, int enterpriseid, int userId,
			double UninstallChangeLogId) {
		double version_no = 1.0;
		String objectListName = "IUP-LOCATIONS";
		HashMap locationdetails = null;
		Iupmoduleversion iupversion = null;

		try {
			debuglog(CLASS_ID, "Executing the importLocationObject");
			Document doc = parseSysmtemiXML(createResultXML(con, filename));
			Element reqElement = doc.getDocumentElement();

			String resultset[][] = createstringarray(con, objectListName);
			ArrayList tempArrayList = getXMLHashMap(reqElement, resultset, "LOCATION_DETAILS", con, objectListName);
			if (tempArrayList.size() > 0)
				locationdetails = CleanHashmap((HashMap) tempArrayList.get(0), resultset);

			iupversion = new Iupmoduleversion();
			String location_name = "" + locationdetails.get("LOCATION_NAME");
			debuglog(CLASS_ID, "Getting the previous status of the object");
			int location_id = convert.getLocationId(con, enterpriseid, location_name);

			debuglog(CLASS_ID, "Processing the Location");

			int temp_location_id = processLocationDetails(con, locationdetails, enterpriseid);

			if (temp_location_id == 0)
				return;

			debuglog(CLASS_ID, "Update object version");
			// Runs only when the procedure returned a non-zero id, using that id rather than the
			// one looked up before the call.
			iupversion.deleteVersionRecord(con, userId, temp_location_id, UninstallChangeLogId, "Location");
			if (process_status == 0)
				process_status = 1;

		} catch (Exception th) {
			errorlog(CLASS_ID, "Uninstalling  Locations", "Uninstall", "" + th);
		}

	}

	public void deleteLocationObject(Connection con, int location_id, int enterpriseid, int userId,
			double UninstallChangeLogId) {

		try {
			// The id is concatenated into the SQL text. The delete is committed before the version
			// record is removed, so it stays committed even if that removal fails.
			String strSQL = "DELETE FROM SI_ORG_LOCATIONS_T where location_id=" + location_id + "";
			debuglog(CLASS_ID, strSQL);
			SQLHelper.executeUpdate(con, strSQL);
			con.commit();

			new Iupmoduleversion().deleteVersionRecord(con, userId, location_id, UninstallChangeLogId, "Location");
		} catch (Exception th) {
			errorlog(CLASS_ID, "Uninstalling -Deleting Locations", "Delete", "" + th);
		}

	}

	public boolean importObject(Connection stmt, int versionId, String xmlFileName, String relativeFilePath,
			String fileName, int enterpriseId, int userId, double changeTime, String strTimeZone) {
		// The inherited enterpriseid must be set before the import, because createResultXML puts
		// it into its query.
		this.enterpriseid = enterpriseId;
		importLocationObject(stmt, xmlFileName, enterpriseId, userId, changeTime);
		// true (imported) only when the location was stored; failures are logged and give false
		return process_status == 1;
	}

	public boolean uninstallObject(Connection stmt, String xmlFileName, String relativeFilePath, String fileName,
			int enterpriseId, int userId, double changeTime, String strTimeZone, String xmlInfoTerminatedDate,
			int versionId, double UninstallChangeLogId) {
		boolean errored = false;
		this.enterpriseid = enterpriseId;
		uninstallLocationObject(stmt, xmlFileName, enterpriseId, userId, UninstallChangeLogId);
		// The outcome shows only in the log; this returns the unchanged false.
		return errored;
	}

	public boolean deleteObject(Connection stmt, String xmlFileName, String relativeFilePath, String fileName,
			int enterpriseId, int userId, double changeTime, String strTimeZone, String xmlInfoTerminatedDate,
			int currentVersionId, double UninstallChangeLogId) {
		boolean errored = false;
		this.enterpriseid = enterpriseId;
		// currentVersionId is passed as the location_id used in the DELETE.
		deleteLocationObject(stmt, currentVersionId, enterpriseId, userId, UninstallChangeLogId);
		return errored;
	}

	/**
	 * resultFile is not used; the output always goes to filename + ".result".
	 */
	public String createResultXML(Connection con, String filename, String resultFile) {
		Document doc = null;
		return createResultXML(con, filename);
	}

	/**
	 * Regenerates the result XML and reports whether checkProcessRequired finds work to do.
	 */
	public boolean getObjectExecutionPlan(Connection con, String filename, String reqxml) {
		Document doc = parseSysmtemiXML(createResultXML(con, filename));
		Element reqElement = doc.getDocumentElement();
		if (checkProcessRequired(reqElement) == false)
			return false;
		else
			return true;

	}

	/**
	 * xmlformat and resultfilename are not used by the delegate's lookup; the result is the parsed
	 * rows, or null on failure.
	 */
	public ArrayList showExecutionPlan(Connection conn, String xmlfilename, String xmlformat, String resultfilename) {
		return processLocationDetails(conn, xmlfilename, xmlformat);

	}

}
