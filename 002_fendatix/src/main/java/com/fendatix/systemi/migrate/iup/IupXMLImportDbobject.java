/*
 * Compares and imports Oracle schema objects described in XML: tables, views, sequences, and
 * stored procedures, functions and packages. Each createResultXML* method parses an input XML file
 * and queries the schema's USER_* dictionary views for the named object. It merges the rows with
 * the XML through the inherited combineXMLandDatabaseValues and writes the merged tree to the
 * input path with ".result" appended. importDBObject re-reads that result file, turns each detail
 * element into a hash map, and issues CREATE or ALTER statements through executeSQLStatment, which
 * records any failure in the instance flag import_failed that importObject reads back. Foreign
 * keys and row data are applied by separate passes, importDBFKObject and importTableData, which
 * importObject selects by its type argument.
 */
package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

/**
 *
 * Import operations for DBobjects
 * Table, Views and Procedures
 *
 */
public final class IupXMLImportDbobject extends IupXMLlayer implements
		ObjectImportIf {

	public static int createdby=1;
	public static int lastupdatedby=1;
	/**
	 * Starts at 0 and is raised to 1 by importDBFKObject after its first run; no method here sets
	 * it back.
	 */
	public int process_status=0;
	/**
	 * Per-instance failure flag. executeSQLStatment and the catch in importDBObject set it to
	 * true. importObject clears it before an object import and returns its negation, so a failure
	 * in one DDL statement makes the whole import report false.
	 */
	private boolean import_failed=false;

	/*
	 * This method will create Modified XML with insert or update status records
	 * in xml
	 */
	public org.w3c.dom.Element getModifiedObjectElement(
			java.sql.Connection conn, String destinationxmlpath,
			org.w3c.dom.Document destdoc, String object_type) {

		// Selects the operation list that matches the object type and builds the modified-object
		// element from it. Procedures, functions and packages share spListArray. Any other type
		// leaves root null, so the caller receives null.
		org.w3c.dom.Element root = null;

		// Evaluate the xml data,create dynamic structure for xml processing for
		// each database object
		if (object_type.equals("TABLE")) {
			root = getBaseModifiedObjectElement(conn, destinationxmlpath,
					destdoc, object_type, tableListArray);
		} else if (object_type.equals("VIEW")) {
			root = getBaseModifiedObjectElement(conn, destinationxmlpath,
					destdoc, object_type, viewListArray);
		} else if (object_type.equals("SEQUENCE")) {
			root = getBaseModifiedObjectElement(conn, destinationxmlpath,
					destdoc, object_type, sequenceListArray);
		} else if (object_type.equals("PROCEDURE")
				|| object_type.equals("FUNCTION")
				|| object_type.equals("PACKAGE")) {
			root = getBaseModifiedObjectElement(conn, destinationxmlpath,
					destdoc, object_type, spListArray);
		}

		return root;
	}

	/**
	 * This is along list for each object type to define detained operations
	 * during IUP view diffrences identification
	 */

	static String[][] tableListArray = {
			{ "ByDefault", "IUP-TABLES", "TABLE_DETAILS", "Table Details" },
			{ "columns", "IUP-TABLE-COLUMNS", "COLUMN_DETAILS",
					"Table Column Details" },
			{ "pkdetails", "IUP-PK", "P_CONSTRAINT_DETAILS",
					"Table Primary Key Details" },
			{ "fkdetails", "IUP-FK", "F_CONSTRAINT_DETAILS",
					"Table Foreign Key Column Details" }

	};

	/**
	 * Each row holds a compare-type key, the list constant passed to createstringarray, the XML
	 * detail tag and a display label. The table array has four rows, adding columns, primary keys
	 * and foreign keys; views, sequences and stored programs each have only the ByDefault row. The
	 * keys and tags match the branches in processDBObjectDetails.
	 */
	static String[][] viewListArray = { {
			"ByDefault", "IUP-VIEWS", "VIEW_DETAILS", "View Details" } };

	static String[][] sequenceListArray = { {
			"ByDefault", "IUP-SEQUENCES", "SEQUENCES_DETAILS",
			"Sequence Details" } };

	static String[][] spListArray = { {
			"ByDefault", "IUP-SP", "PROCEDURE_DETAILS", "Stored Procedure Details" }

	};

	/**
	 * Shared by importDBObject and deleteDBObject for object id and name lookups; the other import
	 * methods create their own ConvertData.
	 */
	ConvertData convert = new ConvertData();

	/**
	 * Tag passed as the first argument to the debuglog and errorlog calls in this class.
	 */
	private final static String CLASS_ID = "IupXMLImportDbobject";

	public org.w3c.dom.Element processtableForeignKeyDetails(
			java.sql.Connection conn, org.w3c.dom.Element obj_nodes,
			org.w3c.dom.Document newdoc, String table_name) {

		// For each F_CONSTRAINT_DETAILS element under obj_nodes, reads its CONSTRAINT_COLUMN_NAME
		// and queries the foreign key on table_name whose joined column list equals that text. It
		// merges the row with the element and appends the merged node to a new
		// TABLE_FOREIGNKEY_DETAILS element. getElementsByTagName searches all descendants, not
		// only direct children.
		java.sql.ResultSet rset = null;
		java.sql.PreparedStatement pstmt = null;

		org.w3c.dom.Element field_details_node = newdoc
				.createElement("TABLE_FOREIGNKEY_DETAILS");

		try {
			debuglog(CLASS_ID, "entered to ");
			java.util.HashMap hashmap = null;
			Object[] listobject = null;
			Object obj_list = null;

			// Using list constants from above created based on object
			String listConstant = "IUP-FK";
			// The list fetched for IUP-FK decides which fields combineXMLandDatabaseValues
			// compares for each constraint.
			String[][] list_array = createstringarray(conn, listConstant);

			org.w3c.dom.NodeList inputNodes = obj_nodes
					.getElementsByTagName("F_CONSTRAINT_DETAILS");
			debuglog(CLASS_ID,
					"entered to inputNodes.getLength()"
							+ inputNodes.getLength());

			// An empty NodeList skips the loop, and the method returns an empty
			// TABLE_FOREIGNKEY_DETAILS element.
			for (int j = 0; j <= inputNodes.getLength() - 1; j++) {

				org.w3c.dom.Node master_node = inputNodes.item(j);

				// Get constraint column name from xml
				String object_name = getObjectName((org.w3c.dom.Element) master_node,"CONSTRAINT_COLUMN_NAME");

				String db_query = null;
				// The inner query pairs each foreign-key column with the referenced column at the
				// same position, and row_number over descending position marks the last column of
				// each constraint with rn_desc 1. CONNECT BY walks positions 1, 2, 3 and so on,
				// and the WHERE on rn_desc applies after the hierarchy is built, so the kept row
				// carries the full path. For a key on (A, B) referencing (X, Y), that row has
				// CONSTRAINT_COLUMN_NAME "A, B" and REF_COLUMN_NAME "X, Y" once LTRIM strips the
				// leading ", ". The XML value must use the same ", " separator to match.
				db_query = "SELECT CONSTRAINT_NAME_GENERATED,constraint_name,CONSTRAINT_COLUMN_NAME,REF_TABLE_NAME,REF_COLUMN_NAME"
						+ " FROM (SELECT CONSTRAINT_NAME_GENERATED,constraint_name,LTRIM(sys_connect_by_path(column_name,', '),', ') CONSTRAINT_COLUMN_NAME,REF_TABLE_NAME,"
						+ " LTRIM(sys_connect_by_path(ref_column_name,', '),', ')  REF_COLUMN_NAME "
						+ " FROM (SELECT uc.table_name,GENERATED constraint_name_generated, uc.constraint_name AS constraint_name,"
						+ "DECODE(uc.constraint_type,'C','Check','P','Primary Key','R','Foreign Key') AS constraint_type, ucc.column_name,"
						+ "uc.search_condition,urk.table_name ref_table_name,urk.column_name ref_column_name,UCC.POSITION, "
						+ "row_number() OVER(PARTITION BY ucc.constraint_name  ORDER BY ucc.position DESC) rn_desc "
						+ "FROM user_constraints uc, user_cons_columns ucc,user_cons_columns urk "
						+ "WHERE uc.R_CONSTRAINT_NAME=urk.constraint_name "
						+ "AND uc.constraint_name=ucc.constraint_name "
						+ "AND  CONSTRAINT_TYPE='R' "
						+ "AND URK.POSITION=UCC.POSITION "
						+ "AND  UC.TABLE_NAME=?"
						+ ")"
						+ " WHERE rn_desc = 1"
						+ "\tSTART WITH  position = 1  "
						+ "\tCONNECT BY PRIOR constraint_name =constraint_name  "
						+ "AND PRIOR position = position-1"
						+ "  ) WHERE CONSTRAINT_COLUMN_NAME=?";

				debuglog(CLASS_ID, db_query);
				// When prepareStatement yields null, the element is skipped and gets no entry in
				// the returned node.
				pstmt = SQLHelper.prepareStatement(conn, db_query);

				if (pstmt != null) {

					// The bind order follows the placeholders: table name in the inner query
					// first, then the joined column list in the outer filter.
					pstmt.setString(1, table_name);
					pstmt.setString(2, object_name);
					rset = SQLHelper.executeQuery(conn, pstmt);

					// Combine Node Comare results and return
					org.w3c.dom.Element combinedNode = combineXMLandDatabaseValues(
							rset, (org.w3c.dom.Element) master_node, newdoc,
							"F_CONSTRAINT_DETAILS", list_array,
							"F_CONSTRAINT_DETAILS", listConstant, conn);

					// Nodes are appended in document order, one per XML constraint element.
					field_details_node.appendChild(combinedNode);

					// A new statement is prepared on each pass, so each one is closed here. The
					// finally block closes the last pair a second time and ignores any exception
					// from that.
					SQLHelper.closeResultSet(rset);
					SQLHelper.closeStatement(pstmt);
				}

			}

		} catch (Exception ex) {
			// Errors are logged, not thrown, so the caller still gets the nodes appended before
			// the failure.
			errorlog(CLASS_ID, "Processing Table Foreign Constrints Details",
					"Processing", "" + ex);
		} finally {
			try {
				SQLHelper.closeResultSet(rset);
				SQLHelper.closeStatement(pstmt);
			} catch (Exception exception) {
			}
		}
		return field_details_node;
	}

	public org.w3c.dom.Element processtablePrimaryKeyDetails(
			java.sql.Connection conn, org.w3c.dom.Element obj_nodes,
			org.w3c.dom.Document newdoc, String table_name) {

		// Works the same way as the foreign-key method, but for P_CONSTRAINT_DETAILS elements.
		// Each element is matched to a single primary-key column by name, so a composite key
		// appears as one element per column inside TABLE_PRIMARYKEY_DETAILS.
		java.sql.ResultSet rset = null;
		java.sql.PreparedStatement pstmt = null;

		org.w3c.dom.Element field_details_node = newdoc
				.createElement("TABLE_PRIMARYKEY_DETAILS");

		try {
			debuglog(CLASS_ID, "entered to processtablePrimaryKeyDetails");
			java.util.HashMap hashmap = null;
			Object[] listobject = null;
			Object obj_list = null;

			// Using list constants from above created based on object
			String objListName = "IUP-PK";
			String[][] list_array = createstringarray(conn, objListName);

			org.w3c.dom.NodeList inputNodes = obj_nodes
					.getElementsByTagName("P_CONSTRAINT_DETAILS");
			debuglog(CLASS_ID,
					"entered to inputNodes.getLength()"
							+ inputNodes.getLength());

			for (int j = 0; j <= inputNodes.getLength() - 1; j++) {

				org.w3c.dom.Node master_node = inputNodes.item(j);
				// Get constraint column name from xml
				String object_name = getObjectName((org.w3c.dom.Element) master_node,"CONSTRAINT_COLUMN_NAME");

				String db_query = null;
				// The GENERATED column of USER_CONSTRAINTS is returned as
				// CONSTRAINT_NAME_GENERATED. processPKDetails later checks it for "USER NAME" to
				// decide whether to name the constraint explicitly.
				db_query = "SELECT generated CONSTRAINT_NAME_GENERATED, uc.constraint_name as CONSTRAINT_NAME, "
						+ "ucc.column_name  AS CONSTRAINT_COLUMN_NAME "
						+ " FROM user_constraints uc, user_cons_columns ucc "
						+ "WHERE  uc.constraint_name=ucc.constraint_name "
						+ "AND constraint_type='P' " + " AND uc.table_name=?"
						+ " and ucc.column_name=?";

				debuglog(CLASS_ID, db_query);
				pstmt = SQLHelper.prepareStatement(conn, db_query);

				if (pstmt != null) {

					// Bound as table first, then column, matching the two placeholders in this
					// query.
					pstmt.setString(1, table_name);
					pstmt.setString(2, object_name);
					rset = SQLHelper.executeQuery(conn, pstmt);

					// Combine Node Comare results and return
					org.w3c.dom.Element combinedNode = combineXMLandDatabaseValues(
							rset, (org.w3c.dom.Element) master_node, newdoc,
							"P_CONSTRAINT_DETAILS", list_array,
							"P_CONSTRAINT_DETAILS", objListName, conn);

					field_details_node.appendChild(combinedNode);

					SQLHelper.closeResultSet(rset);
					SQLHelper.closeStatement(pstmt);
				}

			}

		} catch (Exception ex) {
			errorlog(CLASS_ID, "Processing Table Primary Constrints Details",
					"Processing", "" + ex);
		} finally {
			try {
				SQLHelper.closeResultSet(rset);
				SQLHelper.closeStatement(pstmt);
			} catch (Exception exception) {
			}
		}
		return field_details_node;
	}

	/**
	 * Process Table Column data
	 */

	public org.w3c.dom.Element processtableColumnDetails(
			java.sql.Connection conn, org.w3c.dom.Element obj_nodes,
			org.w3c.dom.Document newdoc, String table_name) {

		// Runs in two passes. First, each COLUMN_DETAILS element in the XML is merged with its
		// matching USER_TAB_COLUMNS row. Then every column the schema holds for the table is
		// loaded, so checkNodesToDelete can compare both sets. The returned element is the one
		// checkNodesToDelete builds, not the one filled in the first loop.
		java.sql.ResultSet rset = null;
		java.sql.PreparedStatement pstmt = null;
		org.w3c.dom.Element field_details_node = newdoc
				.createElement("TABLE_COLUMN_DETAILS");
		try {

			java.util.HashMap hashmap = null;
			Object[] listobject = null;
			Object obj_list = null;

			// Using list constants from above created based on object
			String objListName = "IUP-TABLE-COLUMNS";
			String[][] list_array = createstringarray(conn, objListName);

			org.w3c.dom.NodeList inputNodes = obj_nodes
					.getElementsByTagName("COLUMN_DETAILS");

			// Process through each input File Node that came from xml
			for (int j = 0; j <= inputNodes.getLength() - 1; j++) {

				org.w3c.dom.Node master_node = inputNodes.item(j);

				// The column name is taken from the XML element and used as the lookup key for the
				// per-column query.
				String object_name = getObjectName((org.w3c.dom.Element) master_node,"COLUMN_NAME");

				String db_query = "SELECT TABLE_NAME,COLUMN_NAME,DATA_TYPE,DATA_LENGTH,DATA_PRECISION,"
						+ "DATA_SCALE,NULLABLE,DATA_DEFAULT "
						+ " FROM USER_TAB_COLUMNS "
						+ "  WHERE COLUMN_NAME=?"
						+ " AND table_name=?";
				debuglog(CLASS_ID, db_query);
				pstmt = SQLHelper.prepareStatement(conn, db_query);

				if (pstmt != null) {

					// Unlike the constraint queries, this one binds the column first and the table
					// second, following its WHERE clause.
					pstmt.setString(1, object_name);
					pstmt.setString(2, table_name);
					rset = SQLHelper.executeQuery(conn, pstmt);

					org.w3c.dom.Element combinedNode = combineXMLandDatabaseValues(
							rset, (org.w3c.dom.Element) master_node, newdoc,
							"COLUMN_DETAILS", list_array, "COLUMN_DETAILS",
							objListName, conn);

					field_details_node.appendChild(combinedNode);

					SQLHelper.closeResultSet(rset);
					SQLHelper.closeStatement(pstmt);
				}

			}

			// Get the nodes which are there in db but not in xml ,then shift
			// remove those from xml
			String db_query = "SELECT TABLE_NAME,COLUMN_NAME,DATA_TYPE,DATA_LENGTH,DATA_PRECISION,"
					+ "DATA_SCALE,NULLABLE,DATA_DEFAULT "
					+ " FROM USER_TAB_COLUMNS "
					+ "  WHERE  table_name=?";
			// This query has no column filter, so it returns every column currently defined on the
			// table, including any absent from the XML.
			debuglog(CLASS_ID, db_query);
			pstmt = SQLHelper.prepareStatement(conn, db_query);

			if (pstmt != null) {

				pstmt.setString(1, table_name);
				// GetResultsetNodes wraps these rows as COLUMN_DETAILS under a DATABASE_XML tag.
				// checkNodesToDelete then matches the database and XML entries on COLUMN_NAME
				// alone, using the SINGLENODE mode.
				rset = SQLHelper.executeQuery(conn, pstmt);

				// Get results from actual data
				org.w3c.dom.Element resultsetNode = GetResultsetNodes(rset,
						list_array, newdoc, "COLUMN_DETAILS", "DATABASE_XML");

				// Get the nodes which are added extra in xml, and mark those
				// status=delete
				org.w3c.dom.Element deadNodes = checkNodesToDelete(
						field_details_node, resultsetNode, obj_nodes,
						"COLUMN_DETAILS", newdoc, list_array,
						new String[] { "COLUMN_NAME" },
						"COLUMN_DETAILS", "SINGLENODE", objListName, conn);

				// Append to root element and return
				field_details_node = deadNodes;

				// By this point field_details_node refers to the element returned by
				// checkNodesToDelete, which is what the method returns.
				SQLHelper.closeResultSet(rset);
				SQLHelper.closeStatement(pstmt);
			}

		} catch (Exception ex) {
			// If the first pass fails, the second pass never runs, and the first-pass element is
			// returned as it stands.
			errorlog(CLASS_ID, "Processing table column details", "Processing",
					"" + ex);
		} finally {
			try {
				SQLHelper.closeResultSet(rset);
				SQLHelper.closeStatement(pstmt);
			} catch (Exception exception) {
			}

		}
		return field_details_node;
	}

	/**
	 * Creare Sequence xml based on existing database and show as result xml
	 */
	public String createResultXMLForSequence(java.sql.Connection conn,
			String destinationxmlpath) {

		// Builds the result XML for one sequence. It parses the input file, reads SEQUENCE_NAME
		// from it and fetches that sequence's USER_SEQUENCES row. It merges the row with the input
		// root into a fresh document and writes that document to the input path plus ".result".
		// The returned value is the path of the written file.
		org.w3c.dom.Element root = null;
		String object_type = "SEQUENCE";
		String objListName = "IUP-SEQUENCES";
		Object obj_list = null;
		String node = null;
		String destinationXML_Result = null;
		java.sql.ResultSet rset = null;
		java.sql.PreparedStatement pstmt = null;

		try {

			// destdoc is a new, empty document. base_root takes the input root's tag name, so the
			// result file mirrors the input's top element.
			org.w3c.dom.Document destdoc = createSystemiXML();

			// Parse destination
			org.w3c.dom.Document dest_doc = parseSysmtemiXML(destinationxmlpath);
			root = dest_doc.getDocumentElement();

			org.w3c.dom.Element base_root = destdoc.createElement(root.getNodeName());

			// If an exception occurs after this point but before the path is reassigned, the
			// method returns this RESULT_XML value. If parsing fails earlier, it returns null.
			destinationXML_Result = getObjectName(root, "RESULT_XML");

			String sequenceName = getObjectName(root, "SEQUENCE_NAME");

			debuglog(CLASS_ID, "object name" + sequenceName);
			String versionNum = getObjectName(root, "VERSION_NUMBER");

			// Create Source XML
			String db_query = "SELECT SEQUENCE_NAME, MIN_VALUE, MAX_VALUE,"
					+ "INCREMENT_BY, CYCLE_FLAG, ORDER_FLAG,"
					+ "CACHE_SIZE, LAST_NUMBER "
					+ "\tFROM USER_SEQUENCES WHERE SEQUENCE_NAME=?";

			pstmt = SQLHelper.prepareStatement(conn, db_query);
			debuglog(CLASS_ID, db_query);

			if (pstmt != null) {

				pstmt.setString(1, sequenceName);
				// The merged element is built with SEQUENCE_SPEC (object_type plus "_SPEC") and
				// SEQUENCE_DETAILS as its two tag arguments, using the IUP-SEQUENCES operation
				// list.
				rset = SQLHelper.executeQuery(conn, pstmt);
				// using constants create string array and return as hashmap
				// list
				String[][] list_array = createstringarray(conn, objListName);

				// get base xml node
				org.w3c.dom.Element obj_details = combineXMLandDatabaseValues(
						rset, root, destdoc, object_type + "_SPEC",
						list_array, "SEQUENCE_DETAILS", objListName, conn);

				// If prepareStatement returned null, base_root stays empty, but the result file is
				// still written below.
				base_root.appendChild(obj_details);

				SQLHelper.closeResultSet(rset);
				SQLHelper.closeStatement(pstmt);
			}

			// For example, an input of seq.xml produces seq.xml.result, which is the path
			// importDBObject parses next.
			destinationXML_Result = destinationxmlpath + ".result";
			// create input xml string
			documentToString(destdoc, base_root, destinationXML_Result);

		} catch (Exception ex) {
			errorlog(CLASS_ID, "Processing DB Objects", "createResultXML-"
					+ object_type, "" + ex);
		} finally {
			try {
				SQLHelper.closeResultSet(rset);
				SQLHelper.closeStatement(pstmt);
			} catch (Exception exception) {
			}

		}

		return destinationXML_Result;

	}

	/**
	 * Creare VIew xml based on existing database and show as result xml
	 */

	public String createResultXMLForView(java.sql.Connection conn,
			String destinationxmlpath) {

		// Follows the same steps as the sequence variant, keyed by VIEW_NAME. The view text comes
		// from the database function si_iup_sv.si_view_source applied to the view name, not from a
		// column of USER_VIEWS.
		org.w3c.dom.Element root = null;
		String object_type = "View";
		String objListName = "IUP-VIEWS";
		Object obj_list = null;
		String node = null;
		String destinationXML_Result = null;
		java.sql.ResultSet rset = null;
		java.sql.PreparedStatement pstmt = null;

		try {

			org.w3c.dom.Document destdoc = createSystemiXML();

			// Parse destination
			org.w3c.dom.Document dest_doc = parseSysmtemiXML(destinationxmlpath);
			root = dest_doc.getDocumentElement();

			org.w3c.dom.Element base_root = destdoc.createElement(root.getNodeName());

			destinationXML_Result = getObjectName(root, "RESULT_XML");

			String view_name = getObjectName(root, "VIEW_NAME");
			debuglog(CLASS_ID, "object name" + view_name);
			String versionNum = getObjectName(root, "VERSION_NUMBER");

			// Create Source XML
			String db_query = "SELECT\tVIEW_NAME,si_iup_sv.si_view_source(VIEW_NAME) as VIEW_TEXT "
					+ " FROM\tUSER_VIEWS WHERE VIEW_NAME=?";

			pstmt = SQLHelper.prepareStatement(conn, db_query);
			debuglog(CLASS_ID, db_query);

			if (pstmt != null) {

				pstmt.setString(1, view_name);
				rset = SQLHelper.executeQuery(conn, pstmt);

				// VIEWS_SPEC and VIEW_DETAILS are the tag arguments, using the IUP-VIEWS list.
				String[][] list_array = createstringarray(conn, objListName);
				org.w3c.dom.Element obj_details = combineXMLandDatabaseValues(
						rset, root, destdoc, "VIEWS_SPEC", list_array,
						"VIEW_DETAILS", objListName, conn);
				base_root.appendChild(obj_details);
				SQLHelper.closeResultSet(rset);
				SQLHelper.closeStatement(pstmt);
			}

			// The path becomes the input path with ".result" appended, whatever RESULT_XML held.
			destinationXML_Result = destinationxmlpath + ".result";
			// create input xml string
			documentToString(destdoc, base_root, destinationXML_Result);

		} catch (Exception ex) {
			errorlog(CLASS_ID, "Processing DB Objects", "createResultXML-view",
					"" + ex);
		} finally {
			try {
				SQLHelper.closeResultSet(rset);
				SQLHelper.closeStatement(pstmt);
			} catch (Exception exception) {
			}

		}

		return destinationXML_Result;

	}

	/**
	 * Creare SP xml based on existing database and show as result xml
	 */

	public String createResultXMLForSP(java.sql.Connection conn,
			String destinationxmlpath) {

		// Builds the result XML for a procedure, function or package named by
		// STORED_PROCEDURE_NAME. The object kind comes from the XML's OBJECT_TYPE element.
		org.w3c.dom.Element root = null;
		String object_type = "Stored Procedure";
		String objListName = "IUP-SP";
		Object obj_list = null;
		String node = null;
		String destinationXML_Result = null;
		java.sql.ResultSet rset = null;
		java.sql.PreparedStatement pstmt = null;

		try {

			org.w3c.dom.Document destdoc = createSystemiXML();

			// Parse destination
			org.w3c.dom.Document dest_doc = parseSysmtemiXML(destinationxmlpath);
			root = dest_doc.getDocumentElement();

			org.w3c.dom.Element base_root = destdoc.createElement(root.getNodeName());

			destinationXML_Result = getObjectName(root, "RESULT_XML");

			String sp_name = getObjectName(root, "STORED_PROCEDURE_NAME");

			// OBJECT_TYPE is used twice. It is upper-cased inside the SQL for matching, but used
			// as written for the tag. For example, an OBJECT_TYPE of "package" matches PACKAGE
			// objects yet produces the tag "package_SPEC".
			String obj_type = getObjectName(root, "OBJECT_TYPE");

			debuglog(CLASS_ID, "object name" + sp_name);

			String versionNum = getObjectName(root, "VERSION_NUMBER");

			// Create Source XML
			String db_query = "SELECT"
					+ "\tobject_name as STORED_PROCEDURE_NAME,"
					+ "si_iup_sv.si_get_package_body(object_name,object_type) as TEXT,"
					+ "si_iup_sv.si_get_package_body(object_name,DECODE(object_type,'PACKAGE','PACKAGE BODY')) as TEXT_BODY"
					+ " FROM\tUSER_OBJECTS WHERE OBJECT_NAME=?"
					+ " AND OBJECT_TYPE=UPPER(?)";

			// TEXT holds the source for the object's own type. The DECODE maps PACKAGE to PACKAGE
			// BODY and any other type to NULL, so TEXT_BODY only carries text for packages.
			pstmt = SQLHelper.prepareStatement(conn, db_query);

			debuglog(CLASS_ID, db_query);

			if (pstmt != null) {

				// The name and kind are bound in that order; OBJECT_NAME is compared as given,
				// without case folding.
				pstmt.setString(1, sp_name);
				pstmt.setString(2, obj_type);
				rset = SQLHelper.executeQuery(conn, pstmt);

				// using constants create string array and return as hashmap
				// list
				String[][] list_array = createstringarray(conn, objListName);

				// get base xml node
				org.w3c.dom.Element obj_details = combineXMLandDatabaseValues(
						rset, root, destdoc, obj_type + "_SPEC", list_array,
						"PROCEDURE_DETAILS", objListName, conn);

				base_root.appendChild(obj_details);
				SQLHelper.closeResultSet(rset);
				SQLHelper.closeStatement(pstmt);
			}

			// Written to the input path plus ".result", like the other result builders.
			destinationXML_Result = destinationxmlpath + ".result";
			// create input xml string
			documentToString(destdoc, base_root, destinationXML_Result);

		} catch (Exception ex) {
			errorlog(CLASS_ID, "Processing DB Objects", "createResultXML-SP",
					"" + ex);
		} finally {
			try {
				SQLHelper.closeResultSet(rset);
				SQLHelper.closeStatement(pstmt);
			} catch (Exception exception) {
			}

		}

		return destinationXML_Result;

	}

	/**
	 * Creare Table xml based on existing database and show as result xml
	 */

	public String createResultXMLForTable(java.sql.Connection conn,
			String destinationxmlpath) {

		// Builds the table result in order: the table spec, then column details, primary-key
		// details and foreign-key details. Each section is appended under base_root, and the whole
		// tree passes through getUpdatedElement before it is written.
		org.w3c.dom.Element root = null;
		String object_type = "TABLE";
		String objListName = "IUP-TABLES";
		Object obj_list = null;
		String node = null;
		String destinationXML_Result = null;
		java.sql.ResultSet rset = null;
		java.sql.PreparedStatement pstmt = null;

		try {

			org.w3c.dom.Document destdoc = createSystemiXML();

			org.w3c.dom.Document dest_doc = parseSysmtemiXML(destinationxmlpath);
			root = dest_doc.getDocumentElement();

			org.w3c.dom.Element base_root = destdoc.createElement(root.getNodeName());

			destinationXML_Result = getObjectName(root, "RESULT_XML");

			String table_name = getObjectName(root, "TABLE_NAME");

			debuglog(CLASS_ID, "object name" + table_name);
			String versionNum = getObjectName(root, "VERSION_NUMBER");

			// Create Source XML
			String db_query = "SELECT\tTABLE_NAME AS TABLE_NAME"
					+ " FROM\tUSER_TABLES WHERE TABLE_NAME=?";

			// The USER_TABLES query only confirms that the table exists and returns its name.
			// Column and constraint data come from the helper methods called after it.
			pstmt = SQLHelper.prepareStatement(conn, db_query);
			debuglog(CLASS_ID, db_query);

			if (pstmt != null) {

				pstmt.setString(1, table_name);
				rset = SQLHelper.executeQuery(conn, pstmt);
				// using constants create string array and return as hashmap
				// list
				String[][] list_array = createstringarray(conn, objListName);

				// get base xml node
				org.w3c.dom.Element obj_details = combineXMLandDatabaseValues(
						rset, root, destdoc, "TABLES_SPEC", list_array,
						"TABLE_DETAILS", objListName, conn);
				base_root.appendChild(obj_details);
				SQLHelper.closeResultSet(rset);
				SQLHelper.closeStatement(pstmt);
			}

			// Create second xml data
			org.w3c.dom.Element obj_details = processtableColumnDetails(conn,
					root, destdoc, table_name);

			// The column, key and foreign-key helpers each catch their own errors, so a failure in
			// one still lets the later sections be built and appended.
			base_root.appendChild(obj_details);

			org.w3c.dom.Element primary_keydetails = processtablePrimaryKeyDetails(
					conn, root, destdoc, table_name);

			base_root.appendChild(primary_keydetails);

			org.w3c.dom.Element foreign_keydetails = processtableForeignKeyDetails(
					conn, root, destdoc, table_name);

			base_root.appendChild(foreign_keydetails);

			// The element returned by getUpdatedElement replaces base_root and is the tree written
			// to the result file.
			base_root = getUpdatedElement(base_root, destdoc);

			destinationXML_Result = destinationxmlpath + ".result";

			documentToString(destdoc, base_root, destinationXML_Result);

		} catch (Exception ex) {
			errorlog(CLASS_ID, "Processing DB Objects", "createResultXML-Table",
					"" + ex);
		} finally {
			try {
				SQLHelper.closeResultSet(rset);
				SQLHelper.closeStatement(pstmt);
			} catch (Exception exception) {
			}

		}

		return destinationXML_Result;

	}

	// This method used to give information to fornt end
	public java.util.ArrayList processDBObjectDetails(java.sql.Connection conn,
			String destinationxmlpath, String compareType, String type) {

		// Returns a list for display. For tables, compareType picks one of four list constants and
		// detail tags, mirroring the rows of tableListArray. Views, sequences and stored programs
		// accept only ByDefault. Any other combination, or an exception while parsing, leaves the
		// result null.
		java.util.ArrayList arrList = null;
		org.w3c.dom.Element root = null;
		Object obj_list = null;
		int noOfRecords = 0;
		String[][] viewlist_array = null;
		String[][] tablelist_array = null;
		String[][] sequencelist_array = null;
		String[][] splist_array = null;

		try {

			org.w3c.dom.Document dest_doc = parseSysmtemiXML(destinationxmlpath);
			root = dest_doc.getDocumentElement();

			// The type must be upper case here, since the comparisons are exact.
			if (type.equals("TABLE")) {
				if (compareType.equals("ByDefault")) {
					tablelist_array = createstringarray(conn, "IUP-TABLES");
					arrList = getArrayList(root, tablelist_array,
							"TABLE_DETAILS", conn);

				}

				else if (compareType.equals("columns")) {
					tablelist_array = createstringarray(conn,
							"IUP-TABLE-COLUMNS");
					arrList = getArrayList(root, tablelist_array,
							"COLUMN_DETAILS", conn);
				} else if (compareType.equals("pkdetails")) {
					tablelist_array = createstringarray(conn, "IUP-PK");
					arrList = getArrayList(root, tablelist_array,
							"P_CONSTRAINT_DETAILS", conn);
				} else if (compareType.equals("fkdetails")) {
					tablelist_array = createstringarray(conn, "IUP-FK");
					arrList = getArrayList(root, tablelist_array,
							"F_CONSTRAINT_DETAILS", conn);
				}

			}

			else if (type.equals("VIEW")) {

				if (compareType.equals("ByDefault")) {

					viewlist_array = createstringarray(conn, "IUP-VIEWS");

					arrList = getArrayList(root, viewlist_array,
							"VIEW_DETAILS", conn);
				}

			}

			else if (type.equals("SEQUENCE")) {
				if (compareType.equals("ByDefault")) {

					sequencelist_array = createstringarray(conn,
							"IUP-SEQUENCES");

					arrList = getArrayList(root, sequencelist_array,
							"SEQUENCE_DETAILS", conn);
				}

			}

			else if (type.equals("PROCEDURE") || type.equals("FUNCTION")
					|| type.equals("PACKAGE")) {
				if (compareType.equals("ByDefault")) {

					splist_array = createstringarray(conn, "IUP-SP");

					arrList = getArrayList(root, splist_array,
							"PROCEDURE_DETAILS", conn);
				}

			}

		} catch (Exception ex) {
			// Failures are logged under the ShowExecutionPlan label, and null is returned.
			errorlog(CLASS_ID, "Processing DB Objects", "ShowExecutionPlan",
					"" + ex);
		}

		return arrList;

	}

	/**
	 * This method is responsible for executing the table DDL statements
	 */
	private void executeSQLStatment(Connection conn, String sql) {
		// Runs one statement as given on a plain Statement, closing it in the inner finally even
		// when execute throws. SQL and other exceptions are logged and set import_failed instead
		// of propagating. Callers therefore carry on with their next statement after a failure,
		// and importObject reports it at the end.
		try {
			debuglog(CLASS_ID, " SQL Stmt: " + sql);
			Statement st = conn.createStatement();
			try {
				st.execute(sql);
			} finally {
				st.close();
			}
			debuglog(CLASS_ID, " SQL Executed Successfully ");
		} catch (SQLException e) {
			import_failed = true;
			errorlog(CLASS_ID, "Executing SQL Statement", "Import", "Sql Exception [executeSQLStatment] " + e);
		} catch (Exception e) {
			import_failed = true;
			errorlog(CLASS_ID, "Executing SQL Statement", "Import", "Exception [executeSQLStatment] " + e);
		}
	}

	/**
	 * This menthod will import database objects-view,procedures and Sequences
	 */
	public int processObjectDetails(Connection conn, HashMap mapdetails,
			int version_recordid, String type) {
		// Builds one DDL statement from mapdetails for a view, sequence or stored program, runs
		// it, and returns the object id that ConvertData.getDBobjectId reports for the name. type
		// is upper-cased first, so "view" and "VIEW" take the same branch.
		int db_obj_id = 0;

		String listConstant = null;
		String object_name_org = null;
		String db_obj_name = type.toUpperCase();
		String prefix = null;
		Object xmldata = null;
		Object textbody = null;
		String text = null;
		String object_type = null;
		debuglog(CLASS_ID, "type:" + db_obj_name);
		if (db_obj_name.equals("VIEW")) {

			listConstant = "IUP-VIEWS";
			object_name_org = "VIEW_NAME";
			String object_name = "" + mapdetails.get(object_name_org);
			text = "VIEW_TEXT";
			object_type = "VIEW";
			// For example, VIEW_NAME V1 with VIEW_TEXT "SELECT 1 FROM DUAL" yields "Create Or
			// Replace Force View  V1 AS SELECT 1 FROM DUAL". FORCE lets Oracle create the view
			// even when objects it references are missing.
			prefix = "Create Or Replace Force View  " + object_name + " AS ";

		} else if (db_obj_name.equals("SEQUENCE")) {

			listConstant = "IUP-SEQUENCES";
			object_name_org = "SEQUENCE_NAME";
			String object_name = "" + mapdetails.get(object_name_org);
			text = "SEQUENCE_NAME";
			object_type = "SEQUENCE";
			// The sequence statement is finished below from the MIN_VALUE, MAX_VALUE,
			// INCREMENT_BY, CACHE_SIZE and CYCLE_FLAG entries; LAST_NUMBER is not used.
			prefix = "Create sequence  " + object_name;

		} else if (db_obj_name.equals("PROCEDURE")
				|| db_obj_name.equals("FUNCTION")
				|| db_obj_name.equals("PACKAGE")) {

			listConstant = "IUP-SP";

			object_name_org = "STORED_PROCEDURE_NAME";
			// The stored text is appended straight after this prefix, so TEXT must begin with the
			// object kind, for example "PROCEDURE P1 AS ...", to form valid DDL.
			prefix = "Create Or Replace ";
			text = "TEXT";

			object_type = "" + mapdetails.get("OBJECT_TYPE");

		}

		ConvertData objManager = new ConvertData();

		try {

			String iup_message = ""
					+ getOperationdetails(conn, listConstant, ""
							+ mapdetails.get("IUP_MESSAGE"));
			int startvalue = 1;
			String max_value = "";
			try {
				// A missing MAX_VALUE becomes the four-character string "null" through
				// concatenation, so it keeps the start value at 1.
				max_value = "" + mapdetails.get("MAX_VALUE");
			} catch (Exception ex) {
			}

			// Large sequences start at a higher value
			if (max_value.length() > 4) {
				startvalue = 100000;
			}

			PreparedStatement statement = null;
			String query;
			// Views and stored programs use prefix plus the text entry, which is VIEW_TEXT or
			// TEXT; only sequences are assembled clause by clause.
			if (!db_obj_name.equals("SEQUENCE")) {
				query = prefix + mapdetails.get(text);

			} else {

				// For example, MIN 1, MAX 99999999, INCREMENT 1, CACHE 20 and CYCLE_FLAG N give
				// "Create sequence  S MINVALUE 1 MAXVALUE 99999999 START WITH  100000 INCREMENT BY
				// 1 CACHE  20 NOCYCLE".
				query = prefix + " MINVALUE " + mapdetails.get("MIN_VALUE");
				query = query + " MAXVALUE " + mapdetails.get("MAX_VALUE");
				query = query + " START WITH  " + startvalue;
				query = query + " INCREMENT BY "
						+ mapdetails.get("INCREMENT_BY");
				// The map values are cast to String, so a non-String value throws here, and the
				// outer catch logs it. A missing or "0" cache size produces NOCACHE.
				String cache = (String) mapdetails.get("CACHE_SIZE");
				if (cache == null)
					cache = "0";

				if (cache.equals("0")) {
					query = query + " NOCACHE  ";
				} else {
					query = query + " CACHE  " + mapdetails.get("CACHE_SIZE");
				}
				String cycle_flag = (String) mapdetails.get("CYCLE_FLAG");
				// A missing CYCLE_FLAG adds neither CYCLE nor NOCYCLE, leaving Oracle's default.
				if (cycle_flag != null) {

					if (cycle_flag.equals("Y")) {
						query = query + " Cycle ";
					} else {
						query = query + " NOCYCLE ";
					}
				}

			}

			debuglog(CLASS_ID, "query:" + query);
			// A failed statement is recorded by executeSQLStatment and does not stop the id lookup
			// that follows.
			executeSQLStatment(conn, query);

			db_obj_id = objManager.getDBobjectId(conn, "" + mapdetails.get(object_name_org), db_obj_name);

			// Oracle compiles a package body against its specification, so the spec from TEXT runs
			// first and the body from TEXT_BODY second.
			if (db_obj_name.equals("PACKAGE")) {

				String body_query = "Create or replace "
						+ mapdetails.get("TEXT_BODY");
				debuglog(CLASS_ID, body_query);
				executeSQLStatment(conn, body_query);

			}
			// The id is read again after the body step, and this second lookup is the value
			// returned.
			db_obj_id = objManager.getDBobjectId(conn, "" + mapdetails.get(object_name_org),
					db_obj_name);

			debuglog(CLASS_ID, "Command Executed Successfully!!");

		} catch (Exception e) {
			errorlog(CLASS_ID, "Importing SEQUENCE", "Import", "" + e);
		}
		return db_obj_id;

	}

	/**
	 * Process Foreign Key Details
	 */

	public int processFKDetails(Connection conn,
			java.util.ArrayList arr_objectdetails, int version_recordid,
			String iup_message, String table_name, String[][] liststring) {
		// For each entry whose IUP_MESSAGE resolves to INSERT through getOperationdetails, issues
		// one ALTER TABLE ... ADD FOREIGN KEY. Entries with any other operation are ignored, so
		// existing foreign keys are never dropped or altered here. The returned value is always 0.
		String query = null;
		int db_obj_id = 0;

		String listConstant = null;
		String object_name_org = null;
		Object xmldata = null;
		Object textbody = null;

		listConstant = "IUP-FK";
		object_name_org = "TABLE_NAME";

		java.util.HashMap hash = null;
		String constraint_name = null;
		String constraint_name_gen = null;
		String constraint_cols = "";
		String text = "";
		String rc_tab_name = null;
		String rc_cols = "";

		try {

			String prefix = "ALTER TABLE " + table_name + "";
			query = prefix + " ADD  ";

			debuglog(CLASS_ID, query);
			ConvertData objManager = new ConvertData();

			for (int index = 0; index <= arr_objectdetails.size() - 1; index++) {
				hash = (java.util.HashMap) arr_objectdetails.get(index);

				// Each map passes through CleanHashmap with the IUP-FK list before any value is
				// read from it.
				hash = CleanHashmap(hash, liststring);

				String iup_msg = ""
						+ getOperationdetails(conn, listConstant, ""
								+ hash.get("IUP_MESSAGE"));
				if (iup_msg.equals("INSERT")) {

					constraint_name = "" + hash.get("CONSTRAINT_NAME");

					constraint_name_gen = ""
							+ hash.get("CONSTRAINT_NAME_GENERATED");
					rc_tab_name = "" + hash.get("REF_TABLE_NAME");

					constraint_cols = "" + hash.get("CONSTRAINT_COLUMN_NAME");
					rc_cols = "" + hash.get("REF_COLUMN_NAME");

					// The statement is rebuilt from the prefix on each iteration, so one key's
					// clauses never carry into the next.
					query = prefix + " ADD  ";

					// "USER NAME" is the GENERATED value the dictionary reports for explicitly
					// named constraints; for other values Oracle assigns a system name. For
					// example: "ALTER TABLE ORDERS ADD   CONSTRAINT    FK_CUST   FOREIGN KEY
					// (CUST_ID)  REFERENCES CUSTOMERS (ID)".
					if (constraint_name_gen.equals("USER NAME")) {
						query = query + " CONSTRAINT    " + constraint_name
								+ " ";
					}

					// The column lists arrive already joined with ", " by the dictionary query, so
					// they fit inside the parentheses without further work.
					query = query + "  FOREIGN KEY (" + constraint_cols + ")";

					query = query + "  REFERENCES " + rc_tab_name + " ("
							+ rc_cols + ")";

					debuglog(CLASS_ID, query);
					executeSQLStatment(conn, query);

				}

			}
		} catch (Exception e) {
			errorlog(CLASS_ID, "Importing Tables..Foreign Key..", "Import", ""
					+ e);
		}

		return db_obj_id;

	}

	/**
	 * Process Primary Key Details
	 */

	public int processPKDetails(Connection conn,
			java.util.ArrayList arr_objectdetails, int version_recordid,
			String iup_message, String table_name, String[][] liststring) {
		// Builds a single ALTER TABLE ... ADD PRIMARY KEY from all entries together and ignores
		// their IUP_MESSAGE. It returns 0 and changes nothing when checkPKExists reports 1 or the
		// list is null. Otherwise the returned value is also 0.
		String query = null;
		int db_obj_id = 0;

		String listConstant = null;
		String object_name_org = null;
		Object xmldata = null;
		Object textbody = null;

		listConstant = "IUP-PK";

		object_name_org = "TABLE_NAME";
		java.util.HashMap hash = null;
		String constraint_name = null;
		String constraint_name_gen = null;
		String constraint_cols = "";
		try {

			String prefix = "ALTER TABLE " + table_name + "";
			query = prefix + " ADD  ";
			ConvertData odb = new ConvertData();
			int checkpk = odb.checkPKExists(conn, table_name);
			// Only a result of exactly 1 counts as an existing key; any other value lets the
			// method go on to add one.
			if (checkpk == 1) {
				debuglog(CLASS_ID, "Primary Key Already Exists For This Table");
				return 0;
			}

			if (arr_objectdetails != null) {
				debuglog(CLASS_ID,
						"Going to create Primary Key,if req data is available...");
				debuglog(CLASS_ID, "arr_objectdetails..."
						+ arr_objectdetails);

				if (arr_objectdetails != null) {

					for (int index = 0; index <= arr_objectdetails.size() - 1; index++) {
						hash = (java.util.HashMap) arr_objectdetails.get(index);
						if (hash != null) {
							debuglog(CLASS_ID, "Hash..." + hash);
							// The constraint name and its GENERATED flag are overwritten on every
							// entry, so the last non-null map decides them.
							hash = CleanHashmap(hash, liststring);

							constraint_name = "" + hash.get("CONSTRAINT_NAME");

							debuglog(CLASS_ID, constraint_name);
							constraint_name_gen = ""
									+ hash.get("CONSTRAINT_NAME_GENERATED");

							// No comma is added after the last index. For example, entries A, B
							// and C produce "A,B,C", so the key column order follows the list
							// order.
							if (index == arr_objectdetails.size() - 1) {
								constraint_cols = constraint_cols
										+ ""
										+ hash.get("CONSTRAINT_COLUMN_NAME");
							} else {
								constraint_cols = constraint_cols + ""
										+ hash.get("CONSTRAINT_COLUMN_NAME")
										+ ",";

							}
						}
					}

				}

				// With no collected columns, no statement is issued.
				if (constraint_cols != null && !"".equals(constraint_cols)) {

					if (constraint_name_gen.equals("USER NAME")) {
						query = query + " CONSTRAINT  " + constraint_name + " ";
					}

					query = query + " PRIMARY KEY (" + constraint_cols + ")";
					debuglog(CLASS_ID, query);
					executeSQLStatment(conn, query);

				}

			} else {

				debuglog(CLASS_ID,
						"Primary Key not there in the xml file");
				return 0;

			}

		} catch (Exception e) {
			errorlog(CLASS_ID, "Importing Tables..Primary Key..", "Import", ""
					+ e);
		}

		return db_obj_id;

	}

	/**
	 * This menthod will execute Table creation and column operations-insert and
	 * update
	 */

	public int processTableDetails(Connection conn,
			java.util.ArrayList arr_objectdetails, int version_recordid,
			String op, String table_name, String[][] liststring) {

		// When op is "INSERT", one CREATE TABLE statement is built from all column maps. Otherwise
		// each map's own IUP_MESSAGE selects ALTER TABLE ADD, MODIFY or DROP COLUMN, and that
		// statement runs on its own. The method then returns the table id from getDBobjectId.
		String query = null;
		int db_obj_id = 0;

		String listConstant = null;
		String object_name_org = null;

		Object textbody = null;

		listConstant = "IUP-TABLE-COLUMNS";

		object_name_org = "TABLE_NAME";
		ConvertData data = new ConvertData();

		java.util.HashMap hash = null;
		String column_name = null;
		String column_data_type = null;
		String column_data_length = null;
		String column_data_precision = null;
		String column_data_scale = null;
		String column_nullable = null;
		String column_data_default = null;
		String check_column_nullable = null;

		try {

			PreparedStatement statement = null;

			if ("INSERT".equals(op)) {

				query = "CREATE TABLE " + table_name + "(";

				for (int index = 0; index <= arr_objectdetails.size() - 1; index++) {
					hash = (java.util.HashMap) arr_objectdetails.get(index);
					hash = CleanHashmap(hash, liststring);
					column_name = "" + hash.get("COLUMN_NAME");

					column_data_type = "" + hash.get("DATA_TYPE");

					column_data_length = "" + hash.get("DATA_LENGTH");

					column_data_precision = "" + hash.get("DATA_PRECISION");

					column_data_scale = "" + hash.get("DATA_SCALE");

					column_nullable = "" + hash.get("NULLABLE");

					column_data_default = "" + hash.get("DATA_DEFAULT");

					// The type text is formatted by kind. Character and RAW types get their
					// length, as in VARCHAR2(50). NUMBER gets precision and scale, as in
					// NUMBER(10,2), or stays bare when precision is absent. All other types, such
					// as DATE, are written bare.
					if (column_data_type.equals("VARCHAR2")
							|| column_data_type.equals("VARCHAR")
							|| column_data_type.equals("CHAR")
							|| column_data_type.equals("RAW")) {

						query = query + " " + column_name + " "
								+ column_data_type + "(" + column_data_length
								+ ")";
					}

					else if (column_data_type.equals("NUMBER")) {
						// Missing values are detected by the string "null", because concatenating
						// an empty string with a null map value produces that text.
						if (!column_data_precision.equals("null"))
							query = query + " " + column_name + " "
									+ column_data_type + "("
									+ column_data_precision + ","
									+ column_data_scale + ")";
						else
							query = query + " " + column_name + " "
									+ column_data_type + "";

					} else {

						query = query + " " + column_name + " "
								+ column_data_type + "";

					}

					// DEFAULT text is inserted verbatim, so it must already be a valid SQL
					// expression; for example, a string default needs its own quotes, as in 'N'.
					if (!column_data_default.equals("null"))
						query = query + " DEFAULT " + column_data_default
								+ "  ";

					// Only "N" adds NOT NULL; any other value leaves the column nullable in the
					// new table.
					if (column_nullable.equals("N"))
						query = query + " NOT NULL ";

					// Commas go between column definitions but not after the last, and the closing
					// parenthesis is added once after the loop.
					if (index != arr_objectdetails.size() - 1) {

						query = query + ",";

					}

				}
				query = query + ")";

				debuglog(CLASS_ID, query);
				executeSQLStatment(conn, query);

			} else {
				debuglog(CLASS_ID,
						"contains" + arr_objectdetails);
				for (int index = 0; index <= arr_objectdetails.size() - 1; index++) {

					hash = (java.util.HashMap) arr_objectdetails.get(index);
					hash = CleanHashmap(hash, liststring);

					// op is overwritten on each iteration, so each column takes its own operation
					// from its map, not from the caller's value.
					op = ""
							+ getOperationdetails(conn, listConstant, ""
									+ hash.get("IUP_MESSAGE"));
					debuglog(CLASS_ID, "contains" + op);
					// Operations other than these three leave the column untouched.
					if (op.equals("INSERT") || op.equals("UPDATE")
							|| op.equals("DELETE")) {

						String sqlquery = "ALTER TABLE " + table_name + " ";

						if (op.equals("UPDATE")) {
							sqlquery = sqlquery + " MODIFY "
									+ "(";

						} else if (op.equals("INSERT")) {
							sqlquery = sqlquery + " ADD " + "(";
						} else if (op.equals("DELETE")) {
							// A drop only appends the column name, giving for example "ALTER TABLE
							// T  DROP COLUMN NAME ".
							sqlquery = sqlquery + " DROP COLUMN " + "";
						}

						debuglog(CLASS_ID, "sqlquery" + sqlquery);
						column_name = "" + hash.get("COLUMN_NAME");
						column_data_type = "" + hash.get("DATA_TYPE");

						column_data_length = "" + hash.get("DATA_LENGTH");

						column_data_precision = "" + hash.get("DATA_PRECISION");

						column_data_scale = "" + hash.get("DATA_SCALE");

						column_nullable = "" + hash.get("NULLABLE");

						column_data_default = "" + hash.get("DATA_DEFAULT");

						if (op.equals("UPDATE") || op.equals("INSERT")) {

							debuglog(CLASS_ID, "column_data_type"
									+ column_data_type);

							if (column_data_type.equals("VARCHAR2")
									|| column_data_type.equals("VARCHAR")
									|| column_data_type.equals("CHAR")
									|| column_data_type.equals("RAW")) {

								sqlquery = sqlquery + " " + column_name + " "
										+ column_data_type + "("+ column_data_length + ")";

							}

							else if (column_data_type.equals("NUMBER")) {

								if (!column_data_precision.equals("null"))
									sqlquery = sqlquery + " " + column_name + " "
											+ column_data_type + "("
											+ column_data_precision + ","
											+ column_data_scale + ")";
								else
									sqlquery = sqlquery + " " + column_name + " "
											+ column_data_type + "";

							} else {

								sqlquery = sqlquery + " " + column_name + " "
										+ column_data_type + "";

							}

							if (!column_data_default.equals("null"))
								sqlquery = sqlquery + " DEFAULT "
										+ column_data_default + "  ";

							// Oracle raises an error when MODIFY sets a column to the nullability
							// it already has. The clause is therefore added only when the XML
							// value differs from what getColumnNullable reports for the live
							// column.
							check_column_nullable = data.getColumnNullable(conn,
									table_name, column_name);
							debuglog(CLASS_ID,
									"check_column_nullable"
											+ check_column_nullable);
							debuglog(CLASS_ID,
									"column_nullable" + column_nullable);

							if (!column_nullable.equals(check_column_nullable)
									&& "N".equals(column_nullable))
								sqlquery = sqlquery + " NOT NULL ";
							else if (!column_nullable
									.equals(check_column_nullable)
									&& "Y".equals(column_nullable))
								sqlquery = sqlquery + " NULL ";

							// Closes the parenthesis opened by MODIFY ( or ADD (; the drop form
							// never opened one.
							sqlquery = sqlquery + ")";

						} else {

							sqlquery = sqlquery + " " + column_name + " ";

						}

						query = sqlquery;

						debuglog(CLASS_ID, query);
						executeSQLStatment(conn, query);

					}

				}

			}

			// The lookup runs after all DDL, so a table created in this call gets its new id. The
			// lookup also runs when a statement failed.
			db_obj_id = data.getDBobjectId(conn, table_name, "TABLE");

		} catch (Exception e) {
			errorlog(CLASS_ID, "[processTableDetails]Importing Tables-",
					"Import", "" + e);
		}
		return db_obj_id;

	}

	/*
	 * This method will verify the object ,if exists then record its current
	 * version and apply the new definition
	 */
	public void importDBObject(java.sql.Connection db_con,
			String filename, int version_recordid, int dbobject_id,
			double doubleversion, String object_type) {

		// Imports one object definition. It builds the result XML for the type, re-parses it, and
		// treats the first detail map as the object. If the object already exists, it records a
		// version for it. Tables are then processed only when changes are required, with columns
		// before the primary key. Other types go to processObjectDetails. Foreign keys are left to
		// importDBFKObject.
		String listConstant = null;
		String compare_type = null;
		String object_name_org = null;
		String destinationXML_result = null;
		java.util.HashMap hashmap = null;
		java.util.ArrayList arr_objectdetails = null;

		try {

			debuglog(CLASS_ID, "Executing the importViewObject");
			listConstant = "IUP-VIEWS";
			compare_type = null;

			// An unsupported object_type leaves destinationXML_result null before it is parsed
			// below.
			if (object_type.equals("VIEW")) {

				listConstant = "IUP-VIEWS";
				compare_type = "VIEW_DETAILS";
				object_name_org = "VIEW_NAME";
				destinationXML_result = createResultXMLForView(db_con, filename);

			} else if (object_type.equals("SEQUENCE")) {

				listConstant = "IUP-SEQUENCES";
				compare_type = "SEQUENCE_DETAILS";
				object_name_org = "SEQUENCE_NAME";
				destinationXML_result = createResultXMLForSequence(db_con,
						filename);

			} else if (object_type.equals("PROCEDURE")
					|| object_type.equals("FUNCTION")
					|| object_type.equals("PACKAGE")) {
				listConstant = "IUP-SP";
				compare_type = "PROCEDURE_DETAILS";
				object_name_org = "STORED_PROCEDURE_NAME";

				destinationXML_result = createResultXMLForSP(db_con, filename);

			} else if (object_type.equals("TABLE")) {

				listConstant = "IUP-TABLES";
				compare_type = "TABLE_DETAILS";
				object_name_org = "TABLE_NAME";

				destinationXML_result = createResultXMLForTable(db_con,
						filename);

			}

			debuglog(CLASS_ID, "" + destinationXML_result);
			// get the xml file name and form to string
			org.w3c.dom.Document dest_doc = parseSysmtemiXML(destinationXML_result);

			// Iterate through each file and get the hashmap for each file to
			// process the source and destination for comaper

			org.w3c.dom.Element root = dest_doc.getDocumentElement();

			// Using list constants from above created based on object
			String[][] list_array = createstringarray(db_con, listConstant);

			// getXMLHashMap yields one map per compare_type element in the result XML. Only the
			// first map is used to identify the object.
			arr_objectdetails = getXMLHashMap(root, list_array, compare_type,
					db_con, listConstant);

			// An empty list leaves hashmap null, so the name lookup below throws, and the catch
			// marks the import failed.
			if (arr_objectdetails.size() > 0) {
				hashmap = (java.util.HashMap) arr_objectdetails.get(0);
				hashmap = CleanHashmap(hashmap, list_array);

			}

			String object_type_org = null;
			if (object_type.equals("PROCEDURE")
					|| object_type.equals("FUNCTION")
					|| object_type.equals("PACKAGE")) {
				object_type_org = object_type;
			} else if (object_type.equals("VIEW")) {
				object_type_org = "VIEW";
			} else if (object_type.equals("SEQUENCE")) {
				object_type_org = "SEQUENCE";
			} else if (object_type.equals("TABLE")) {
				object_type_org = "TABLE";
			}

			Iupmoduleversion objver = new Iupmoduleversion();
			double revision = 1.0;

			String object_name = "" + hashmap.get(object_name_org);

			debuglog(CLASS_ID, "Processing the object");

			// An id of 0 means the object is not yet in the schema, so no version record is
			// written and the object is created fresh.
			int db_obj_id = convert.getDBobjectId(db_con, object_name, object_type_org);

			boolean add_object_ver = false;

			if (db_obj_id != 0) {
				// An existing sequence is logged and skipped without DDL. import_failed stays
				// false, so importObject still returns true.
				if (object_type.equals("SEQUENCE")) {
					errorlog(
							"IupXMLImportDbobject",
							"Processing Sequence ",
							"Import",
							"Sequence Already Exists in the Database.Alter Sequence is not supported by IUP");
					return;
				}
				// The version record for the existing object is inserted before any DDL runs, with
				// an empty text value.
				objver.insertVersionRecord(db_con, db_obj_id, object_name,
						object_type, "", null, dbobject_id,
						doubleversion);
				add_object_ver = true;
			}

			int status = 0;

			if (object_type_org.equals("TABLE")) {

				String tab_name = "" + hashmap.get("TABLE_NAME");

				// If checkProcessRequired finds nothing to change in the result XML, the method
				// returns without copying or altering the table.
				boolean process_flag = checkProcessRequired(root);

				if (process_flag) {
					// Keep a copy of the existing table before altering it
					if (db_obj_id != 0) {
						copyExistingTable(db_con, tab_name, doubleversion);
					}
				} else {
					debuglog(CLASS_ID, "Processing Not needed for " + filename);
					return;

				}
				// Get Opertion for table definition
				String op = ""
						+ getOperationdetails(db_con, listConstant, ""
								+ hashmap.get("IUP_MESSAGE"));

				// An op of INSERT, meaning the table is new, makes processTableDetails issue
				// CREATE TABLE; any other value switches it to per-column ALTER statements.
				debuglog(CLASS_ID, op);

				// Check for table columns and Primary key status
				String[][] liststring = createstringarray(db_con, "IUP-TABLE-COLUMNS");

				java.util.ArrayList arr_objectdetails_tb = getXMLHashMap(root,
						liststring, "COLUMN_DETAILS", db_con,
						"IUP-TABLE-COLUMNS");

				// Import Tables columns
				status = processTableDetails(db_con, arr_objectdetails_tb,
						version_recordid, op, tab_name, liststring);

				// The primary key comes after the column step because the key's columns must
				// already exist in the table.
				String[][] liststring1 = createstringarray(db_con, "IUP-PK");

				java.util.ArrayList arr_objectdetails_pk = getXMLHashMap(root,
						liststring1, "P_CONSTRAINT_DETAILS", db_con, "IUP-PK");
				// Import Tables Primary Key
				status = processPKDetails(db_con, arr_objectdetails_pk,
						version_recordid, op, tab_name, liststring1);

			} else {

				// Process non table objects from here
				status = processObjectDetails(db_con, hashmap,
						version_recordid, object_type_org);
			}

		}

		catch (Exception e) {
			// Any unexpected exception also marks the import failed, so importObject returns
			// false.
			import_failed = true;
			errorlog(CLASS_ID, "Importing DB Objects-", "Import", "" + e);
		} finally {

		}

	}

	/*
	 * This method will process foreign key details
	 */
	public void importDBFKObject(java.sql.Connection db_con,
			String filename, int version_recordid, int dbobject_id,
			double doubleversion, String object_type) {

		// Repeats the result-XML steps of importDBObject, but only a table leads to DDL: the
		// foreign keys marked INSERT are added by processFKDetails. importObject reaches this
		// method when its type is "RelationShip".
		String listConstant = null;
		String compare_type = null;
		String object_name_org = null;
		String destinationXML_result = null;
		java.util.HashMap hashmap = null;
		java.util.ArrayList arr_objectdetails = null;

		try {

			debuglog(CLASS_ID, "Executing the importViewObject");
			listConstant = "IUP-VIEWS";
			compare_type = null;

			if (object_type.equals("VIEW")) {

				listConstant = "IUP-VIEWS";
				compare_type = "VIEW_DETAILS";
				object_name_org = "VIEW_NAME";
				destinationXML_result = createResultXMLForView(db_con, filename);

			} else if (object_type.equals("PROCEDURE")
					|| object_type.equals("FUNCTION")
					|| object_type.equals("PACKAGE")) {
				listConstant = "IUP-SP";
				compare_type = "PROCEDURE_DETAILS";
				object_name_org = "STORED_PROCEDURE_NAME";

				destinationXML_result = createResultXMLForSP(db_con, filename);

			} else if (object_type.equals("TABLE")) {

				listConstant = "IUP-TABLES";
				compare_type = "TABLE_DETAILS";
				object_name_org = "TABLE_NAME";

				destinationXML_result = createResultXMLForTable(db_con,
						filename);

			}

			debuglog(CLASS_ID, "" + destinationXML_result);
			// get the xml file name and form to string
			org.w3c.dom.Document dest_doc = parseSysmtemiXML(destinationXML_result);

			// Iterate through each file and get the hashmap for each file to
			// process the source and destination for comaper

			org.w3c.dom.Element root = dest_doc.getDocumentElement();

			// Using list constants from above created based on object
			String[][] list_array = createstringarray(db_con, listConstant);

			arr_objectdetails = getXMLHashMap(root, list_array, compare_type,
					db_con, listConstant);

			if (arr_objectdetails.size() > 0) {
				hashmap = (java.util.HashMap) arr_objectdetails.get(0);
				hashmap = CleanHashmap(hashmap, list_array);

			}

			String object_type_org = null;
			if (object_type.equals("PROCEDURE")
					|| object_type.equals("FUNCTION")
					|| object_type.equals("PACKAGE")) {
				// For stored programs, the kind comes from the map's OBJECT_TYPE entry rather than
				// from the argument, as importDBObject does it.
				object_type_org = ""
						+ hashmap.get("OBJECT_TYPE");
			} else if (object_type.equals("VIEW")) {
				object_type_org = "VIEW";
			} else if (object_type.equals("TABLE")) {
				object_type_org = "TABLE";
			}

			Iupmoduleversion objver = new Iupmoduleversion();
			double revision = 1.0;

			String object_name = "" + hashmap.get(object_name_org);

			debuglog(CLASS_ID, "Processing the object");

			int status = 0;

			if (object_type_org.equals("TABLE")) {

				String tab_name = "" + hashmap.get("TABLE_NAME");
				// The empty string is passed as processFKDetails' message argument, since that
				// method reads each entry's own IUP_MESSAGE instead.
				String suffix = "";
				String[][] liststring = createstringarray(db_con, "IUP-FK");

				java.util.ArrayList arr_objectdetails_fk = getXMLHashMap(root,
						liststring, "F_CONSTRAINT_DETAILS", db_con, "IUP-FK");

				status = processFKDetails(db_con, arr_objectdetails_fk,
						version_recordid, suffix, tab_name, liststring);

			}

			// This point is reached whenever the body runs without throwing, even if individual
			// DDL statements failed inside executeSQLStatment.
			if (process_status == 0)
				process_status = 1;

		}

		catch (Exception e) {
			// Exceptions here do not set import_failed.
			errorlog(CLASS_ID, "Importing Tables(Foreign Key)-", "Import", ""
					+ e);
		} finally {

		}

	}

	/**
	 * User to process data files
	 */

	public void importTableData(java.sql.Connection db_con,
			String filename, int version_recordid, int dbobject_id,
			double doubleversion, String object_type) {

		// Only tables carry row data. processTableDatas turns the file into maps holding an INSERT
		// and an UPDATE statement. Every INSERT runs before any UPDATE, and each statement is
		// followed by a commit. Since executeSQLStatment logs and absorbs failures, the commit
		// still happens after a failed statement, and earlier rows stay committed.
		String listConstant = "IUP-VIEWS";
		java.util.ArrayList arr_objectdetails = null;
		String compare_type = null;
		String object_name_org = null;

		try {

			if (!object_type.equals("TABLE"))
				return;

			// pass xml filename and get sql patterns for insert and update
			// satements
			arr_objectdetails = processTableDatas(db_con, filename,
					object_type);
			if (arr_objectdetails != null) {
				for (int icount = 0; icount <= arr_objectdetails.size() - 1; icount++) {

					java.util.HashMap hashmap = (java.util.HashMap) arr_objectdetails
							.get(icount);
					String query1 = (String) hashmap.get("INSERT");
					debuglog(CLASS_ID, "Running query..");
					debuglog(CLASS_ID, query1);
					executeSQLStatment(db_con, query1);
					db_con.commit();

				}
				for (int icount = 0; icount <= arr_objectdetails.size() - 1; icount++) {

					java.util.HashMap hashmap = (java.util.HashMap) arr_objectdetails
							.get(icount);
					String query1 = (String) hashmap.get("UPDATE");
					debuglog(CLASS_ID, "Running query..");
					debuglog(CLASS_ID, query1);
					executeSQLStatment(db_con, query1);
					db_con.commit();

				}
			}

		}

		catch (Exception e) {
			errorlog(CLASS_ID, "Importing Tables Data-", "Import", "" + e);
		} finally {

		}

	}

	public void uninstallDBObject(java.sql.Connection db_con,
			String filename, int version_recordid, int dbobject_id,
			double doubleversion, String object_type, double prevrevision) {

		// Builds the result XML only to learn the object's name. It then deletes the version
		// record for that name, dbobject_id, doubleversion and type. No DDL is executed, so the
		// schema object itself remains.
		String listConstant = null;
		String compare_type = null;
		String object_name_org = null;
		String destinationXML_result = null;
		java.util.HashMap hashmap = null;
		java.util.ArrayList arr_objectdetails = null;

		try {

			debuglog(CLASS_ID, "Executing the importViewObject Version:"
					+ doubleversion);
			listConstant = "IUP-VIEWS";
			compare_type = null;

			if (object_type.equals("VIEW")) {

				listConstant = "IUP-VIEWS";
				compare_type = "VIEW_DETAILS";
				object_name_org = "VIEW_NAME";
				destinationXML_result = createResultXMLForView(db_con, filename);

			} else if (object_type.equals("PROCEDURE")
					|| object_type.equals("FUNCTION")
					|| object_type.equals("PACKAGE")) {
				listConstant = "IUP-SP";
				compare_type = "PROCEDURE_DETAILS";
				object_name_org = "STORED_PROCEDURE_NAME";
				destinationXML_result = createResultXMLForSP(db_con, filename);
			} else if (object_type.equals("TABLE")) {
				listConstant = "IUP-TABLES";
				compare_type = "TABLE_DETAILS";
				object_name_org = "TABLE_NAME";

				destinationXML_result = createResultXMLForTable(db_con,
						filename);

			}

			debuglog(CLASS_ID, "" + destinationXML_result);
			// get the xml file name and form to string
			org.w3c.dom.Document dest_doc = parseSysmtemiXML(destinationXML_result);

			org.w3c.dom.Element root = dest_doc.getDocumentElement();

			// Using list constants from above created based on object
			String[][] list_array = createstringarray(db_con, listConstant);

			arr_objectdetails = getXMLHashMap(root, list_array, compare_type,
					db_con, listConstant);

			// As in importDBObject, an empty list leaves hashmap null, and the name lookup below
			// throws into the catch.
			if (arr_objectdetails.size() > 0) {
				hashmap = (java.util.HashMap) arr_objectdetails.get(0);
				hashmap = CleanHashmap(hashmap, list_array);

			}

			String object_type_org = null;
			if (object_type.equals("PROCEDURE")
					|| object_type.equals("FUNCTION")
					|| object_type.equals("PACKAGE")) {
				object_type_org = object_type;
			} else if (object_type.equals("VIEW")) {
				object_type_org = "VIEW";
			} else if (object_type.equals("TABLE")) {
				object_type_org = "TABLE";
			}

			Iupmoduleversion objver = new Iupmoduleversion();

			String object_name = "" + hashmap.get(object_name_org);

			debuglog(CLASS_ID, "Processing the object");

			objver.deleteVersionRecordForDBobjects(db_con,
					dbobject_id, object_name, doubleversion, object_type);
		}

		catch (Exception e) {
			errorlog(CLASS_ID, "Importing DB Objects-", "Import", "" + e);
		} finally {

		}

	}

	/**
	 * Remove the version record of the database object
	 */

	public void deleteDBObject(java.sql.Connection db_con, String filename,
			String plsql_type, String line, int dbobject_id,
			int version_recordid, double revision, String clobvalue,
			String clobcolumn, int recordid, double doubleversion) {

		// Resolves the object name from recordid and plsql_type, then deletes its version record
		// keyed by version_recordid. The database object is not dropped.
		try {
			String db_obj_name = convert.getDBObjectName(db_con,
					recordid, plsql_type);

			Iupmoduleversion objver = new Iupmoduleversion();
			objver.deleteVersionRecordForDBobjects(
					db_con, version_recordid, db_obj_name, doubleversion,
					plsql_type);

		}

		catch (Exception e) {
			errorlog(CLASS_ID, "Uninstalling -Deleting -" + plsql_type,
					"Delete", "" + e);
		} finally {

		}

	}

	/**
	 * Method called from import to execute the insert or update
	 */
	public boolean importObject(java.sql.Connection db_con,
			int dbobject_id, String filename, String plsql_type,
			String line, int company_id, int version_recordid,
			double doubleversion, String type) {

		// Dispatches on type. "Data" loads rows and "RelationShip" adds foreign keys; both return
		// false regardless of outcome. Any other value imports the object definition and returns
		// true only when no failure was recorded.
		boolean result = false;

		// enterpriseid is an inherited field set before any work, so the called methods see the
		// caller's company.
		this.enterpriseid = company_id;

		if (type.equals("Data")) {
			importTableData(db_con, filename, company_id, version_recordid,
					doubleversion, plsql_type);
		} else if (type.equals("RelationShip")) {
			importDBFKObject(db_con, filename, company_id, version_recordid,
					doubleversion, plsql_type);
		} else {
			// import_failed is an instance field that would otherwise still hold a failure from an
			// earlier call on the same object.
			import_failed = false;
			importDBObject(db_con, filename, company_id, version_recordid,
					doubleversion, plsql_type);
			result = !import_failed;

		}
		return result;
	}

	/**
	 * Uninstall process will be handled from here and will call a method to
	 * remove versioning system
	 */
	public boolean uninstallObject(java.sql.Connection db_con,
			String filename, String plsql_type, String line, int company_id,
			int version_recordid, double revision, String clobvalue,
			String clobcolumn, int recordid, double prevrevision) {

		// Always returns false; the outcome of uninstallDBObject is only logged.
		boolean result = false;

		this.enterpriseid = company_id;

		uninstallDBObject(db_con, filename, company_id, version_recordid,
				prevrevision, plsql_type, revision);

		return result;

	}

	/**
	 * User for removing the version record of a Database Object
	 */

	public boolean deleteObject(java.sql.Connection db_con,
			String filename, String plsql_type, String line, int company_id,
			int version_recordid, double revision, String clobvalue,
			String clobcolumn, int recordid, double prevrevision) {

		// Like uninstallObject, this always returns false, and failures appear only in the log.
		boolean result = false;

		this.enterpriseid = company_id;
		deleteDBObject(db_con, filename, plsql_type, line, company_id,
				version_recordid, revision, clobvalue, clobcolumn, recordid,
				prevrevision);

		return result;

	}

	public String createResultXML(java.sql.Connection db_con,
			String filename, String plsql_type) {

		// An unrecognised plsql_type returns null, and no result file is written.
		String result = null;
		if (plsql_type.equals("TABLE")) {

			result = createResultXMLForTable(db_con, filename);
		} else if (plsql_type.equals("SEQUENCE")) {
			result = createResultXMLForSequence(db_con, filename);
		} else if (plsql_type.equals("VIEW")) {

			result = createResultXMLForView(db_con, filename);
		} else if (plsql_type.equals("PROCEDURE")
				|| plsql_type.equals("FUNCTION")
				|| plsql_type.equals("PACKAGE")) {

			result = createResultXMLForSP(db_con, filename);
		}
		return result;

	}

	public boolean getObjectExecutionPlan(java.sql.Connection db_con,
			String filename, String plsql_type) {
		// Writes the result file as a side effect. It returns false only when checkProcessRequired
		// finds no change between the XML and the schema, and true otherwise.
		org.w3c.dom.Document dest_doc = null;
		boolean result = true;

		String destinationXML_result = createResultXML(db_con, filename,
				plsql_type);

		dest_doc = parseSysmtemiXML(destinationXML_result);

		boolean bl_changes_exists = this.checkProcessRequired(dest_doc
				.getDocumentElement());
		if (!bl_changes_exists)
			result = false;
		return result;

	}

	public java.util.ArrayList showExecutionPlan(
			java.sql.Connection db_con, String filename,
			String compareType, String plsql_type) {

		// Passes the arguments to processDBObjectDetails, moving compareType before the object
		// type as that method expects.
		java.util.ArrayList res = null;

		res = processDBObjectDetails(db_con, filename, compareType,
				plsql_type);

		return res;

	}

}
