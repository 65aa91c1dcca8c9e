package com.fendatix.systemi.migrate.iup;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Imports or uninstalls one push infolet from the XML built for Objectname. Each section is read
 * with a column list from createstringarray and an element name, cleaned, then handed to its own
 * DB handler.
 */
public final class IupXMLPushInfolet extends IupXMLlayer implements
		ObjectImportIf {

	ConvertData convert = new ConvertData();

	/**
	 * Set to 1 only after a full import with no exception. Early returns and the uninstall path
	 * leave it unchanged.
	 */
	public int process_status = 0;

	public void importPushInfoletParameterObject(Connection conn,
			String Objectname, int processid, int dbversion, double situation) {
		Element root;

		HashMap hm = null;
		HashMap hm1 = null;
		int pushinfoletid = 0;

		try {

			Document XMLCommand = parseSysmtemiXML(createResultXML(conn,
					Objectname));
			root = XMLCommand.getDocumentElement();

			// When the document says no processing is needed, nothing is written and
			// process_status keeps its value.
			if (!checkProcessRequired(root)) {
				debuglog(
						"IupXMLPushInfolet",
						new StringBuffer().append("Processing Not needed for ")
								.append(Objectname).toString());
				return;
			}

			String[][] inputcols = createstringarray(conn,
					"IUP-PUSHINFOLET");

			ArrayList arlhm = getXMLHashMap(root, inputcols,
					"INFOLET_DETAILS", conn, "IUP-PUSHINFOLET");
			// Only the first INFOLET_DETAILS entry is used; any later entries are ignored.
			if (arlhm.size() > 0) {
				hm = (HashMap) arlhm.get(0);
				hm = CleanHashmap(hm, inputcols);
			}

			new Iupmoduleversion();

			// String concatenation turns a missing key into the text "null", not a null reference.
			String mname = "" + hm.get("METRIC_NAME");
			convert.getMetricId(conn, processid, mname);
			// Every child section below is keyed by this id, so it must be resolved before any of
			// them runs.
			pushinfoletid = processPushInfoletDetails(conn, hm, processid);
			String message = "" + hm.get("IUP_MESSAGE");

			String operationdetails = ""
					+ getOperationdetails(conn, "IUP-PUSHINFOLET", message);

			// The id of user "pfadmin" is passed only to the report handlers further down.
			int muser = convert.getUserId(conn, processid, "pfadmin");

			debuglog("IupXMLPushInfolet",
					new StringBuffer().append(
							"Inside the IUP import push infolet parameter ")
							.append(operationdetails).toString());

			// A zero id stops the import before any child section. The operation details and user
			// id above have already been looked up by then.
			if (pushinfoletid == 0) {
				return;
			}

			inputcols = createstringarray(conn, "IUP-PUSHINFOLET" + "_COLUMNS");

			arlhm = getXMLHashMap(root, inputcols, "PUSH_INFOLET_FIELDS", conn,
					"IUP-PUSHINFOLET" + "_COLUMNS");
			debuglog("IupXMLPushInfolet",
					new StringBuffer().append("no of cols=").append(
							arlhm.size()).toString());
			// In import, every row is processed whatever its own IUP_MESSAGE says. The columns all
			// get the operation details of the top-level entry.
			for (int i = 0; i <= arlhm.size() - 1; i++) {
				hm1 = (HashMap) arlhm.get(i);

				hm1 = CleanHashmap(hm1, inputcols);

				processMetricColumnsDBChange(conn, hm1, pushinfoletid,
						processid, operationdetails);
			}

			inputcols = createstringarray(conn, "IUP-PUSHINFOLET"
					+ "_PARAMETERS");
			arlhm = getXMLHashMap(root, inputcols, "COLUMN_INPUT_PARAMETERS",
					conn, "IUP-PUSHINFOLET" + "_PARAMETERS");
			debuglog("IupXMLPushInfolet",
					new StringBuffer().append("no of parameters=").append(
							arlhm.size()).toString());

			for (int i = 0; i <= arlhm.size() - 1; i++) {
				hm1 = (HashMap) arlhm.get(i);

				hm1 = CleanHashmap(hm1, inputcols);
				processMetricInputParametersDB(conn, hm1, pushinfoletid,
						processid);

			}

			// default
			inputcols = createstringarray(conn, "IUP-PUSHINFOLET"
					+ "_DEFAULT_PARAMETERS");
			arlhm = getXMLHashMap(root, inputcols,
					"COLUMN_DEFAUT_INPUT_PARAMETERS", conn, "IUP-PUSHINFOLET"
							+ "_DEFAULT_PARAMETERS");
			debuglog("IupXMLPushInfolet",
					new StringBuffer().append("no of parameters=").append(
							arlhm.size()).toString());

			for (int i = 0; i <= arlhm.size() - 1; i++) {
				hm1 = (HashMap) arlhm.get(i);

				hm1 = CleanHashmap(hm1, inputcols);
				processMetricDefaultParametersDB(conn, hm1, pushinfoletid,
						processid);

			}

			// Input_filters
			inputcols = createstringarray(conn, "IUP-PUSHINFOLET"
					+ "_INPUT_FILTERS");
			arlhm = getXMLHashMap(root, inputcols, "COLUMN_INPUT_FILTERS",
					conn, "IUP-PUSHINFOLET" + "_INPUT_FILTERS");
			debuglog("IupXMLPushInfolet",
					new StringBuffer().append("no of Filters=").append(
							arlhm.size()).toString());
			for (int i = 0; i <= arlhm.size() - 1; i++) {
				hm1 = (HashMap) arlhm.get(i);
				hm1 = CleanHashmap(hm1, inputcols);
				processMetricInputFiltersDBChange(conn, hm1, pushinfoletid,
						processid);
			}

			// Default_filters
			inputcols = createstringarray(conn, "IUP-PUSHINFOLET"
					+ "_DEFAULT_FILTERS");
			arlhm = getXMLHashMap(root, inputcols, "COLUMN_DEFAULT_FILTERS",
					conn, "IUP-PUSHINFOLET" + "_DEFAULT_FILTERS");
			debuglog("IupXMLPushInfolet",
					new StringBuffer().append("no of Filters=").append(
							arlhm.size()).toString());
			for (int i = 0; i <= arlhm.size() - 1; i++) {
				hm1 = (HashMap) arlhm.get(i);
				hm1 = CleanHashmap(hm1, inputcols);
				processMetricDefaultFiltersDBChange(conn, hm1, pushinfoletid,
						processid);
			}

			// Input_filters parameter
			inputcols = createstringarray(conn, "IUP-PUSHINFOLET" + "_"
					+ "INPUT_FILTER_PARAMETERS");
			arlhm = getXMLHashMap(root, inputcols,
					"COLUMN_INPUT_FILTER_PARAMETERS", conn, "IUP-PUSHINFOLET"
							+ "_" + "INPUT_FILTER_PARAMETERS");
			debuglog("IupXMLPushInfolet", new StringBuffer().append(
					"no of parameters=").append(arlhm.size()).toString());
			for (int i = 0; i <= arlhm.size() - 1; i++) {
				hm1 = (HashMap) arlhm.get(i);
				hm1 = CleanHashmap(hm1, inputcols);
				processMetricInputFilterParametersDBChange(conn, hm1,
						pushinfoletid, processid);
			}

			// Default_filters Parameter
			inputcols = createstringarray(conn, "IUP-PUSHINFOLET" + "_"
					+ "DEFAULT_FILTER_PARAMETERS");
			arlhm = getXMLHashMap(root, inputcols,
					"COLUMN_DEFAULT_FILTER_PARAMETERS", conn, "IUP-PUSHINFOLET"
							+ "_" + "INPUT_FILTER_PARAMETERS");
			debuglog("IupXMLPushInfolet", new StringBuffer().append(
					"no of parameters=").append(arlhm.size()).toString());
			for (int i = 0; i <= arlhm.size() - 1; i++) {
				hm1 = (HashMap) arlhm.get(i);
				hm1 = CleanHashmap(hm1, inputcols);
				processMetricDefaultFilterParametersDBChange(conn, hm1,
						pushinfoletid, processid);
			}

			// Report Details
			inputcols = createstringarray(conn, "IUP-FORM-REPORTS");
			arlhm = getXMLHashMap(root, inputcols, "REPORTS", conn, "IUP-FORM-REPORTS");
			debuglog("IupXMLPushInfolet",
					new StringBuffer().append("No of relation forms=").append(
							arlhm.size()).toString());
			for (int i = 0; i <= arlhm.size() - 1; i++) {

				hm1 = (HashMap) arlhm.get(i);
				hm1 = CleanHashmap(hm1, inputcols);

				processPushInfoletReportDetails(conn, hm1, processid,
						pushinfoletid, muser);

			}

			// Report Parameters
			inputcols = createstringarray(conn, "IUP-FORM-REPORTS_PARAM");
			arlhm = getXMLHashMap(root, inputcols, "REPORT_PARAMETERS", conn,
					"IUP-FORM-REPORTS_PARAM");
			debuglog("IupXMLPushInfolet",
					new StringBuffer().append("No of relation form parameters=")
							.append(arlhm.size()).toString());
			for (int i = 0; i <= arlhm.size() - 1; i++) {

				hm1 = (HashMap) arlhm.get(i);
				hm1 = CleanHashmap(hm1, inputcols);

				processPushInfoletReportParameterDetails(conn, hm1, processid,
						pushinfoletid, muser);

			}

			// A nonzero value set earlier on this object is kept rather than overwritten with 1.
			if (process_status == 0)
				process_status = 1;

		} catch (Exception e) {
			// The exception is logged, not rethrown. The caller returns normally, and sections
			// after the failing one are skipped.
			errorlog(
					"IupXMLPushInfolet",
					"Importing   PushInfolet with Parameters",
					"Import",
					new StringBuffer().append("").append(e).toString());
		}

	}

	/**
	 * Mirrors the import walk, but only child rows whose own message maps to "DELETE" are
	 * processed. The columns section is the exception.
	 */
	public void uninstallPushInfoletBaseObject(Connection conn,
			String Objectname, int processid, int dbversion, double situation) {
		Element root;

		HashMap hm = null;
		HashMap hm1 = null;
		int pushinfoletid = 0;

		try {

			Document XMLCommand = parseSysmtemiXML(createResultXML(conn,
					Objectname));
			root = XMLCommand.getDocumentElement();

			if (!checkProcessRequired(root)) {
				debuglog(
						"IupXMLPushInfolet",
						new StringBuffer().append("Processing Not needed for ")
								.append(Objectname).toString());
				return;
			}

			String[][] inputcols = createstringarray(conn, "IUP-PUSHINFOLET");

			ArrayList arlhm = getXMLHashMap(root, inputcols,
					"INFOLET_DETAILS", conn, "IUP-PUSHINFOLET");
			if (arlhm.size() > 0) {
				hm = (HashMap) arlhm.get(0);
				hm = CleanHashmap(hm, inputcols);
			}

			new Iupmoduleversion();

			String mname = "" + hm.get("METRIC_NAME");
			convert.getMetricId(conn, processid, mname);
			pushinfoletid = processPushInfoletDetails(conn, hm, processid);

			// Unlike import, the id check comes before the operation details are looked up.
			if (pushinfoletid == 0) {
				return;
			}

			String message = "" + hm.get("IUP_MESSAGE");

			String operationdetails = ""
					+ getOperationdetails(conn, "IUP-PUSHINFOLET", message);
			debuglog("IupXMLPushInfolet",
					new StringBuffer().append(
							"Inside the IUP import push infolet").append(
							operationdetails).toString());

			inputcols = createstringarray(conn, "IUP-PUSHINFOLET"
					+ "_COLUMNS");

			arlhm = getXMLHashMap(root, inputcols, "PUSH_INFOLET_FIELDS", conn,
					"IUP-PUSHINFOLET" + "_COLUMNS");
			debuglog("IupXMLPushInfolet",
					new StringBuffer().append("no of cols=").append(
							arlhm.size()).toString());
			// Columns are processed for every row, using the top-level operation details, as in
			// import.
			for (int i = 0; i <= arlhm.size() - 1; i++) {
				hm1 = (HashMap) arlhm.get(i);

				hm1 = CleanHashmap(hm1, inputcols);

				processMetricColumnsDBChange(conn, hm1, pushinfoletid,
						processid, operationdetails);
			}

			// Runs after all column rows are handled and before any parameter or filter section.
			processCreateTableView(conn, pushinfoletid, root);

			inputcols = createstringarray(conn, "IUP-PUSHINFOLET"
					+ "_PARAMETERS");
			arlhm = getXMLHashMap(root, inputcols, "COLUMN_INPUT_PARAMETERS",
					conn, "IUP-PUSHINFOLET" + "_PARAMETERS");
			debuglog("IupXMLPushInfolet",
					new StringBuffer().append("no of parameters=").append(
							arlhm.size()).toString());

			for (int i = 0; i <= arlhm.size() - 1; i++) {
				hm1 = (HashMap) arlhm.get(i);

				hm1 = CleanHashmap(hm1, inputcols);

				// From here on, operationdetails is overwritten for each row by that row's own
				// mapped message. A row with no IUP_MESSAGE passes the text "null".
				operationdetails = ""
						+ getOperationdetails(conn, "IUP-PUSHINFOLET"
								+ "_PARAMETERS", "" + hm1.get("IUP_MESSAGE"));

				// Rows mapping to anything other than "DELETE" are skipped here. This holds for
				// every parameter and filter section below.
				if (operationdetails.equals("DELETE"))
					processMetricInputParametersDB(conn, hm1, pushinfoletid,
							processid);

			}

			// default
			inputcols = createstringarray(conn, "IUP-PUSHINFOLET"
					+ "_DEFAULT_PARAMETERS");
			arlhm = getXMLHashMap(root, inputcols,
					"COLUMN_DEFAUT_INPUT_PARAMETERS", conn, "IUP-PUSHINFOLET"
							+ "_DEFAULT_PARAMETERS");
			debuglog("IupXMLPushInfolet",
					new StringBuffer().append("no of parameters=").append(
							arlhm.size()).toString());

			for (int i = 0; i <= arlhm.size() - 1; i++) {
				hm1 = (HashMap) arlhm.get(i);

				hm1 = CleanHashmap(hm1, inputcols);

				operationdetails = ""
						+ getOperationdetails(conn, "IUP-PUSHINFOLET"
								+ "_DEFAULT_PARAMETERS", ""
								+ hm1.get("IUP_MESSAGE"));

				if (operationdetails.equals("DELETE"))
					processMetricDefaultParametersDB(conn, hm1, pushinfoletid,
							processid);

			}

			// Input_filters
			inputcols = createstringarray(conn, "IUP-PUSHINFOLET"
					+ "_INPUT_FILTERS");
			arlhm = getXMLHashMap(root, inputcols, "COLUMN_INPUT_FILTERS",
					conn, "IUP-PUSHINFOLET" + "_INPUT_FILTERS");
			debuglog("IupXMLPushInfolet",
					new StringBuffer().append("no of Filters=").append(
							arlhm.size()).toString());
			for (int i = 0; i <= arlhm.size() - 1; i++) {
				hm1 = (HashMap) arlhm.get(i);
				hm1 = CleanHashmap(hm1, inputcols);
				operationdetails = ""
						+ getOperationdetails(conn, "IUP-PUSHINFOLET"
								+ "_INPUT_FILTERS", "" + hm1.get("IUP_MESSAGE"));

				if (operationdetails.equals("DELETE"))
					processMetricInputFiltersDBChange(conn, hm1, pushinfoletid,
							processid);

			}

			// Default_filters
			inputcols = createstringarray(conn, "IUP-PUSHINFOLET"
					+ "_DEFAULT_FILTERS");
			arlhm = getXMLHashMap(root, inputcols, "COLUMN_DEFAULT_FILTERS",
					conn, "IUP-PUSHINFOLET" + "_DEFAULT_FILTERS");
			debuglog("IupXMLPushInfolet",
					new StringBuffer().append("no of Filters=").append(
							arlhm.size()).toString());
			for (int i = 0; i <= arlhm.size() - 1; i++) {
				hm1 = (HashMap) arlhm.get(i);
				hm1 = CleanHashmap(hm1, inputcols);
				operationdetails = ""
						+ getOperationdetails(conn, "IUP-PUSHINFOLET"
								+ "_DEFAULT_FILTERS", ""
								+ hm1.get("IUP_MESSAGE"));

				if (operationdetails.equals("DELETE"))
					processMetricDefaultFiltersDBChange(conn, hm1,
							pushinfoletid, processid);

			}

			// Input_filters parameter
			inputcols = createstringarray(conn, "IUP-PUSHINFOLET" + "_"
					+ "INPUT_FILTER_PARAMETERS");
			arlhm = getXMLHashMap(root, inputcols,
					"COLUMN_INPUT_FILTER_PARAMETERS", conn, "IUP-PUSHINFOLET"
							+ "_" + "INPUT_FILTER_PARAMETERS");
			debuglog("IupXMLPushInfolet", new StringBuffer().append(
					"no of parameters=").append(arlhm.size()).toString());
			for (int i = 0; i <= arlhm.size() - 1; i++) {
				hm1 = (HashMap) arlhm.get(i);
				hm1 = CleanHashmap(hm1, inputcols);
				operationdetails = ""
						+ getOperationdetails(conn, "IUP-PUSHINFOLET"
								+ "_" + "INPUT_FILTER_PARAMETERS", ""
								+ hm1.get("IUP_MESSAGE"));

				if (operationdetails.equals("DELETE"))
					processMetricInputFilterParametersDBChange(conn, hm1,
							pushinfoletid, processid);

			}

			// Default_filters Parameter
			inputcols = createstringarray(conn, "IUP-PUSHINFOLET" + "_"
					+ "DEFAULT_FILTER_PARAMETERS");
			arlhm = getXMLHashMap(root, inputcols,
					"COLUMN_DEFAULT_FILTER_PARAMETERS", conn, "IUP-PUSHINFOLET"
							+ "_" + "INPUT_FILTER_PARAMETERS");
			debuglog("IupXMLPushInfolet", new StringBuffer().append(
					"no of parameters=").append(arlhm.size()).toString());
			for (int i = 0; i <= arlhm.size() - 1; i++) {
				hm1 = (HashMap) arlhm.get(i);
				hm1 = CleanHashmap(hm1, inputcols);
				operationdetails = ""
						+ getOperationdetails(conn, "IUP-PUSHINFOLET"
								+ "_" + "DEFAULT_FILTER_PARAMETERS", ""
								+ hm1.get("IUP_MESSAGE"));

				// Unlike import, uninstall has no report or report parameter sections.
				if (operationdetails.equals("DELETE"))
					processMetricDefaultFilterParametersDBChange(conn, hm1,
							pushinfoletid, processid);

			}

		} catch (Exception e) {
			errorlog(
					"IupXMLPushInfolet",
					"Uninstalling  PushInfolet",
					"Uninstall",
					new StringBuffer().append("").append(e).toString());
		}

	}

}
