/*
 * Turns names read during an import into the numeric ids, sequence numbers and codes stored in
 * Oracle tables, and writes labels and application codes back, all through a JDBC Connection the
 * caller supplies. Almost every method follows one pattern: build a SELECT, prepare and run it
 * through SQLHelper, read the first column of the first row if there is one, and close the result
 * set and statement both on the normal path and in finally. String inputs reach the SQL text
 * through formatGivenName, which doubles single quotes, while int inputs are concatenated as
 * numbers; only a few methods bind values with placeholders. Failures are logged through
 * IupXMLlayer and never rethrown, so a caller gets the same default whether no row matched or the
 * query failed: 0, null, an empty string, or -1 for push providers. processLabels commits
 * explicitly after each locale, and the date helpers convert text to the same 'MM dd yyyy HH:mm'
 * layout that getSystemDate reads from the database.
 */
package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.client.servlet.servant.EscapeHelper;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds only static constants and no instance fields, so any instance behaves like any other;
 * getInfoportObjectId relies on this when it creates its own instance to call the lookups.
 */
public class ConvertData {

	/**
	 * Tag passed as the first argument of every logDebug and logError call, so messages from these
	 * lookups can be told apart in the log.
	 */
	private static final String CLASS_ID = "ConvertData";

	/**
	 * Call text for the label procedure: fourteen ? placeholders plus two SYSDATE arguments make
	 * up the sixteen procedure arguments named in params_labels. Placeholders 1 to 9 map to x_mode
	 * through x_created_by, the first SYSDATE fills x_creation_date, placeholder 10 is
	 * x_last_updated_by, the second SYSDATE fills x_last_update_date, and placeholders 11 to 14
	 * are x_xml, x_comments, x_error_code and x_error_message.
	 */
	private static String STORED_PROC_NAME_LABELS = "call SI_LABELS_SV.process_label(?,?,?,?,?,?,?,?,?,SYSDATE,?,SYSDATE,?,?,?,?)";

	/**
	 * Names of the sixteen label-procedure arguments in call order; entry i here lines up with row
	 * i of paramTypes_labels, so the two arrays must be edited together.
	 */
	static String params_labels[] = { "x_mode", "x_page_id",
			"x_page_type", "x_key", "x_value", "x_large_value",
			"x_description", "x_locale_id", "x_created_by",
			"x_creation_date", "x_last_updated_by", "x_last_update_date",
			"x_xml", "x_comments", "x_error_code", "x_error_message" };

	/**
	 * One row per entry of params_labels: a java.sql.Types code and a parameter mode, with 0 for a
	 * plain input and ParameterMetaData.parameterModeInOut only for the last two rows,
	 * x_error_code (INTEGER) and x_error_message (VARCHAR), which the procedure reads and writes
	 * back.
	 */
	public static int[][] paramTypes_labels = { { Types.VARCHAR, 0 },
			{ Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 },
			{ Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 },
			{ Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.DATE, 0 },
			{ Types.INTEGER, 0 }, { Types.DATE, 0 }, { Types.VARCHAR, 0 },
			{ Types.VARCHAR, 0 }, { Types.INTEGER, ParameterMetaData.parameterModeInOut },
			{ Types.VARCHAR, ParameterMetaData.parameterModeInOut } };

	/**
	 * Stores one label for every locale whose enabled_flag is 'Y' by calling the label procedure
	 * once per locale, each time with a new CallableStatement and a commit of its own. mode,
	 * page_id, page_type, key and value are passed through unchanged; created-by and
	 * last-updated-by are fixed to 1, the large value is SQL NULL, and description, xml and
	 * comments are empty strings. A failure for one locale is logged and the loop moves on, so
	 * some locales may hold the label while others do not; nothing is returned or thrown.
	 */
	public void processLabels(Connection conn, String mode, int page_id,
			String page_type, String key, String value, int value_type) {

		PreparedStatement pst = null;
		String query;
		int locale_id;

		ResultSet result = null;
		try {

			// No bind values are needed; if no locale is enabled the loop body never runs and no
			// label is written.
			query = "select locale_id from si_locales  where \tenabled_flag = 'Y'";

			pst = SQLHelper.prepareStatement(conn, query);

			// When SQLHelper hands back no statement the method does nothing at all; the same null
			// check guards every lookup below.
			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				// the label is stored once for every enabled locale
				while (result.next()) {
					// Declared inside the loop so each locale starts with error_code 0 and a null
					// message, and the finally block closes only this iteration's statement.
					CallableStatement callableStmt = null;
					int error_code = 0;
					String error_message = null;
					try {
						locale_id = result.getInt(1);
						getSystemDate(conn);
						callableStmt = conn
								.prepareCall(STORED_PROC_NAME_LABELS);

						callableStmt.setString(1, mode);
						callableStmt.setInt(2, page_id);
						callableStmt.setString(3, page_type);
						callableStmt.setString(4, key);
						callableStmt.setString(5, value);
						// The cast selects setClob(int, Clob); a bare null would match both the
						// Clob and the Reader overloads of setClob and would not compile.
						callableStmt.setClob(6, (Clob) null);
						callableStmt.setString(7, "");
						callableStmt.setInt(8, locale_id);
						// Placeholders 9 and 10 are x_created_by and x_last_updated_by; the
						// creation and update dates between them come from SYSDATE in the call
						// text, not from Java.
						callableStmt.setInt(9, 1);
						callableStmt.setInt(10, 1);

						callableStmt.setString(11, "");
						callableStmt.setString(12, "");
						// Placeholders 13 and 14 are in/out: the initial 0 and null go in as
						// inputs, and the registrations that follow let the procedure's values be
						// read back after execute.
						callableStmt.setInt(13, error_code);
						callableStmt.setString(14, error_message);
						callableStmt.registerOutParameter(13, Types.INTEGER);
						callableStmt.registerOutParameter(14, Types.VARCHAR);
						callableStmt.execute();
						// Only the returned error code decides whether the message is fetched;
						// with a code of 0 the out message is never read.
						error_code = callableStmt.getInt(13);
						IupXMLlayer.logDebug(CLASS_ID, "Executing si lables.....");
						// A nonzero code is logged but not raised, so the commit below still runs
						// for this locale and the loop continues with the next one.
						if (error_code != 0) {

							error_message = callableStmt.getString(14);
							IupXMLlayer
									.logError(CLASS_ID,
											"[Message from Database]"
													+ error_message);
						}
						callableStmt.close();
						// Committing inside the loop makes each locale's write independent: if a
						// later locale throws, the earlier ones stay stored.
						conn.commit();
					} catch (SQLException se) {
						IupXMLlayer.logError(CLASS_ID,
								"SQL EXCEPTION IN EXECUTE======="
										+ se.toString());
					} catch (Exception e) {
						IupXMLlayer.logError(CLASS_ID,
								"EXCEPTION IN EXECUTE=======" + e);
					} finally {
						// Runs after the close at the end of the try as well; the empty catch
						// absorbs any error from this second close, including the
						// NullPointerException when getInt or prepareCall threw before
						// callableStmt was assigned.
						try {
							callableStmt.close();
						} catch (Exception e2) {
							
						}
					}
				}
				// Released here on the normal path and again in the outer finally, so the locale
				// cursor is also released when result.next() itself throws.
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE=="
					+ "getEnterpriseName=====" + se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
	}

	/**
	 * Reads the nullable flag of one column of a table owned by the connected schema from Oracle's
	 * user_tab_columns view, where it holds 'Y' or 'N'. Returns null when the table or column is
	 * not found, when no statement could be prepared, or when the query fails.
	 */
	public String getColumnNullable(Connection conn, String table_name,
			String column_name) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		String nullable = null;

		try {
			// The dictionary stores unquoted identifiers in upper case and this comparison is
			// exact, so callers must pass upper-case names; a lower-case table name matches no
			// row.
			query = "SELECT nullable from user_tab_columns where table_name='"
					+ formatGivenName(table_name) + "' and column_name='"
					+ formatGivenName(column_name) + "'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {

					// Read by column label; JDBC label lookup ignores case, so the lower-case name
					// finds Oracle's upper-case NULLABLE column.
					nullable = result.getString("nullable");
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}

		return nullable;
	}

	/**
	 * Returns enterprise_name from si_ent for the given id, or null if no row matches or the query
	 * fails; with several matches the first row read is used.
	 */
	public String getEnterpriseName(Connection conn, int enterprise_id) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		String name = null;

		try {
			// The id is an int, so it is concatenated as a number without quotes; string inputs
			// elsewhere go through formatGivenName instead.
			query = "SELECT enterprise_name from si_ent where enterprise_id="
					+ enterprise_id;

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {

					name = result.getString("enterprise_name");
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE=="
					+ "getEnterpriseName=====" + se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}

		return name;
	}

	/**
	 * Selects the constant 1, so the result is 1 when SI_REGISTER_MODULE_OBJECTS has a row for
	 * this object id and type and 0 otherwise, failures included; the int acts as a yes/no answer.
	 */
	public int checkObjectExists(Connection conn, int object_id,
			String object_type) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT 1 from SI_REGISTER_MODULE_OBJECTS where object_id="
					+ object_id + " and object_type='"
					+ formatGivenName(object_type) + "'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE"
					+ "=====getMetricId==" + se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Returns 1 when the table has at least one primary-key or unique constraint in
	 * user_constraints and 0 otherwise; upper() on both sides makes the table name match
	 * regardless of case.
	 */
	public int getPKDetails(Connection conn, String table_name) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT 1 from user_constraints where upper(table_name)=upper('"
					+ formatGivenName(table_name) + "') and constraint_type in ('P','U')";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Same 1-or-0 test as getPKDetails but only for a primary key (type 'P') and with an exact,
	 * case-sensitive table name, so it can return 0 where getPKDetails returns 1.
	 */
	public int checkPKExists(Connection conn, String table_name) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT 1 from user_constraints where table_name='"
					+ formatGivenName(table_name) + "' and constraint_type='P'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Returns 1 when table_name has a foreign key (type 'R') whose referenced constraint belongs
	 * to r_table_name, 0 otherwise.
	 */
	public int checkFKExists(Connection conn, String table_name,
			String r_table_name) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			// For each foreign key of table_name the correlated subquery finds the table that owns
			// a.R_CONSTRAINT_NAME and compares it with r_table_name, so both names must be given
			// in the case the dictionary stores.
			query = "SELECT 1 from user_constraints a where table_name='"
					+ formatGivenName(table_name)
					+ "' and constraint_type='R' and "
					+ " (select table_name from user_constraints where constraint_name=a.R_CONSTRAINT_NAME)='"
					+ formatGivenName(r_table_name) + "'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Returns the enterprise_id registered for a module in si_register_application; 0 means the
	 * module has no row or the query failed.
	 */
	public int getEnterpriseId(Connection conn, int module_id) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT enterprise_id from si_register_application where module_id="
					+ module_id + "";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE"
					+ "=====getMetricId==" + se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Returns the parameter_type_id for a type name within one enterprise from
	 * ms_qs_parameter_types, 0 if absent; parameter names are then scoped by this id in
	 * getParameterId.
	 */
	public int getParameterTypeId(Connection conn, int enterprise_id,
			String type_name) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT parameter_type_id  from ms_qs_parameter_types where enterprise_id="
					+ enterprise_id
					+ " and parameter_type='"
					+ formatGivenName(type_name) + "'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Returns the column_id of a named column inside the table identified by table_id in
	 * si_data_columns, 0 when not found; the name must match exactly.
	 */
	public int getDataColumnId(Connection conn, int table_id, String column_name) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT column_id from si_data_columns  where table_id="
					+ table_id + " and column_name='"
					+ formatGivenName(column_name) + "'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Finds a table's id in si_data_tables by name, applying upper() to both the column and the
	 * literal so the comparison ignores case.
	 */
	public int getDataTableId(Connection conn, int enterprise_id,
			String table_name) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT table_id from si_data_tables where  upper(table_name)=upper('"
					+ formatGivenName(table_name) + "')";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Returns the parameter_id of a parameter name within one parameter type in
	 * ms_qs_parameter_names, 0 when absent.
	 */
	public int getParameterId(Connection conn, int parameter_type_id,
			String parameter_name) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT parameter_id  from ms_qs_parameter_names where parameter_type_id="
					+ parameter_type_id
					+ " and parameter_name='"
					+ formatGivenName(parameter_name) + "'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Returns the lov_id of a named list of values for one enterprise from MS_QS_LOV_NAMES, 0 when
	 * absent; this id is the key getLovValueId expects.
	 */
	public int getLovId(Connection conn, int enterprise_id, String lov_name) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT lov_id from MS_QS_LOV_NAMES  where lov_name='"
					+ formatGivenName(lov_name) + "' and enterprise_id="
					+ enterprise_id + "";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Matches the given text against stored_value within the list of values lov_id and returns the
	 * lov_value_id, or 0 when no entry has that stored value.
	 */
	public int getLovValueId(Connection conn, int lov_id, String lov_value) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT lov_value_id from MS_QS_LIST_OF_VALUES  where stored_value='"
					+ formatGivenName(lov_value) + "' and lov_id=" + lov_id;

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Looks up a vendor application by application_name in SI_VENDOR_APPLICATIONS and returns its
	 * vendor_application_id, the same query getVendorApplicationId runs; 0 when absent.
	 */
	public int getApplicationTypeId(Connection conn, int enterprise_id,
			String vendor_name) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT vendor_application_id from SI_VENDOR_APPLICATIONS where application_name='"
					+ formatGivenName(vendor_name) + "'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE"
					+ "=====getMetricId==" + se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Returns the Oracle object_id from user_objects for a schema object of the given name and
	 * type, such as TABLE or VIEW; both strings must match the dictionary's stored case exactly.
	 */
	public int getDBobjectId(Connection conn, String object_name,
			String object_type) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT object_id from user_objects where object_name='"
					+ formatGivenName(object_name) + "' and object_type='"
					+ formatGivenName(object_type) + "'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE"
					+ "=====getMetricId==" + se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Reverse of getDBobjectId: given an object_id and type from user_objects it returns the
	 * object name, or null when nothing matches.
	 */
	public String getDBObjectName(Connection conn, int id, String object_type) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		String name = null;

		try {
			// The id is placed inside quotes in the SQL text, so Oracle converts that text
			// implicitly to compare it with the numeric object_id column.
			query = "SELECT object_name from user_objects where object_id='"
					+ id + "' and object_type='" + formatGivenName(object_type)
					+ "'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					name = result.getString(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return name;
	}

	/**
	 * Maps a platform object id back to its name, choosing the source by type: the six database
	 * object types read user_objects and every other type reads si_platform_objects_v. Returns an
	 * empty string, not null, when no row is found or the lookup fails.
	 */
	public String getPlatformObjectId(Connection conn, int object_id,
			String object_type) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;

		String object_name = "";

		try {

			// database object types are looked up in user_objects, all others
			// in si_platform_objects_v
			if (object_type.equals("TABLE") || object_type.equals("VIEW")
					|| object_type.equals("PROCEDURE")
					|| object_type.equals("FUNCTION")
					|| object_type.equals("SEQUENCE")
					|| object_type.equals("PACKAGE")) {
				// The type test uses equals and is therefore case-sensitive: 'table' in lower case
				// takes the si_platform_objects_v branch. A null object_type throws inside the try
				// and ends as the empty default.
				query = "SELECT object_name from user_objects where object_id='"
						+ object_id
						+ "' and object_type='"
						+ formatGivenName(object_type) + "'";
			} else {
				query = "SELECT object_name from si_platform_objects_v where object_id="
						+ object_id + " and object_type='" + formatGivenName(object_type) + "'";
			}

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					object_name = result.getString(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return object_name;
	}

	/**
	 * Asks the database function si_iup_sv.si_get_object_user_name for the owner of an object
	 * listed in si_platform_objects_v and returns that user name, or an empty string when there is
	 * no row, no owner, or an error.
	 */
	public String getPlatformObjectOwner(Connection conn, int object_id,
			String object_type) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;

		String object_name = "";

		try {

			query = "SELECT nvl(si_iup_sv.si_get_object_user_name(object_id,object_type),'') as object_owner from si_platform_objects_v where object_id="
					+ object_id + " and object_type='" + formatGivenName(object_type) + "'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					String owner = result.getString(1);
					// Oracle treats an empty string as NULL, so nvl(...,'') in the query can still
					// return NULL; this line turns that into the empty string the method otherwise
					// returns.
					object_name = owner == null ? "" : owner;
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return object_name;
	}

	/**
	 * Like getMetricId but without the -1/-2 shortcuts and excluding rows whose metric_type is 10.
	 * trim() is applied in SQL to the given name, so leading or trailing blanks in the input still
	 * match.
	 */
	public int getMetricIdForThreshold(Connection conn, int enterprise_id,
			String metric_name) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int metric_id = 0;

		try {
			query = "SELECT metric_id from si_metrics_t where enterprise_id="
					+ enterprise_id + " and metric_name=trim('"
					+ formatGivenName(metric_name) + "') and metric_type<>10";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					metric_id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE"
					+ "=====getMetricId==" + se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return metric_id;
	}

	/**
	 * Resolves a metric name within an enterprise to its metric_id in si_metrics_t. The strings
	 * "-1" and "-2" come back as the numbers -1 and -2 with no query, so such values pass through
	 * this lookup unchanged; any other unmatched name gives 0.
	 */
	public int getMetricId(Connection conn, int enterprise_id, String metric_name) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int metric_id = 0;

		try {

			// A null metric_name throws a NullPointerException here, which the generic catch logs,
			// leaving the result 0.
			if (metric_name.equals("-1")) {
				metric_id = -1;
			} else if (metric_name.equals("-2")) {

				metric_id = -2;
			} else {

				query = "SELECT metric_id from si_metrics_t where enterprise_id="
						+ enterprise_id
						+ " and metric_name=trim('"
						+ formatGivenName(metric_name) + "')";

				pst = SQLHelper.prepareStatement(conn, query);

				if (pst != null) {
					IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
					result = SQLHelper.executeQuery(conn, pst);

					if (result.next()) {
						metric_id = result.getInt(1);
					}
					SQLHelper.closeResultSet(result);
					SQLHelper.closeStatement(pst);
				}
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE"
					+ "=====getMetricId==" + se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return metric_id;
	}

	/**
	 * Returns the metric_name for an id, or an empty string when none matches; the id arrives as
	 * text and is bound to the placeholder, so it is never concatenated into the SQL.
	 */
	public String getMetricName(Connection conn, String metric_id) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		String name = "";

		try {
			query = "SELECT metric_name from si_metrics_t where metric_id=?";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				pst.setString(1, metric_id);
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					name = result.getString(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return name;
	}

	/**
	 * Returns the condition_id of a named color condition attached to column column_seq of one
	 * report in SI_REPORT_COL_COLOR_CONDITIONS, 0 when absent.
	 */
	public int getReportConditionId(Connection conn, int report_id,
			String condition_name, int column_seq) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT condition_id from SI_REPORT_COL_COLOR_CONDITIONS where report_id="
					+ report_id
					+ " and condition_name='"
					+ formatGivenName(condition_name)
					+ "' and column_seq=" + column_seq + "";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Finds the org_role_id that pairs an org entity with a role, both given by name, within an
	 * enterprise in SI_ORG_ROLE_PAIRS_V; both names must match for a nonzero result.
	 */
	public int getOrgRoleId(Connection conn, int enterprise_id,
			String org_entity_name, String role_name) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT org_role_id from SI_ORG_ROLE_PAIRS_V where enterprise_id="
					+ enterprise_id
					+ " and ORG_ENTITY_NAME='"
					+ formatGivenName(org_entity_name)
					+ "' and role_name='"
					+ formatGivenName(role_name) + "'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Identifies a presentation column by three numbers, the presentation, the metric it shows and
	 * its column_sequence, and returns its presentation_column_id, 0 when any of them does not
	 * match.
	 */
	public int getPresentationColumnId(Connection conn, int presentation_id,
			int metric_id, int column_seq) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT presentation_column_id from si_presentation_columns where presentation_id="
					+ presentation_id
					+ " and metric_id="
					+ metric_id
					+ " and column_sequence=" + column_seq + "";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Returns the condition_id of a named color condition in SI_CHART_COL_COLOR_CONDITIONS for a
	 * presentation column such as one from getPresentationColumnId, 0 when absent.
	 */
	public int getPresentationColorConditionId(Connection conn,
			int presentation_column_id, String condition_name) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT condition_id from SI_CHART_COL_COLOR_CONDITIONS where PRESENTATION_COLUMN_ID="
					+ presentation_column_id
					+ " and condition_name='"
					+ formatGivenName(condition_name) + "'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}

		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE"
					+ "=====getMetricId==" + se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Returns the sequence_number of a named parameter within one filter of one report from
	 * SI_REPORTS_PARAM_POPUP_V, 0 when absent.
	 */
	public int getreportParameterId(Connection conn, int report_id,
			int filter_id, String parameter_name) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT sequence_number FROM SI_REPORTS_PARAM_POPUP_V WHERE " +
					"filter_id="
					+ filter_id
					+ " AND REPORT_ID="
					+ report_id
					+ " AND PARAMETER_NAME='"
					+ formatGivenName(parameter_name) + "'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}

		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE"
					+ "=====getMetricId==" + se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Returns the org_hierarchy_id of the level whose org_hierarchy_name equals label_name within
	 * the enterprise, 0 when absent; the alias abc plays no part because the value is read by
	 * position.
	 */
	public int getOrgLevelId(Connection conn, int enterprise_id,
			String label_name) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT org_hierarchy_id as abc FROM si_org_hierarchy_levels_t WHERE enterprise_id="
					+ enterprise_id
					+ " and org_hierarchy_name='"
					+ formatGivenName(label_name) + "'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE"
					+ "=====getMetricId==" + se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Returns org_entity_id from SI_ORG_ENTITIES_T for an entity name within the enterprise, 0
	 * when absent.
	 */
	public int getOrgEntityId(Connection conn, int enterprise_id,
			String entity_name) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT org_entity_id as abc FROM SI_ORG_ENTITIES_T WHERE enterprise_id="
					+ enterprise_id
					+ " and org_entity_name='"
					+ formatGivenName(entity_name) + "'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE"
					+ "=====getMetricId==" + se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Resolves an object name for one user, choosing the query by objecttype: Infocenter and
	 * Report match only the user's own rows, Dashboard matches the user's dashboards in the
	 * enterprise, and Table matches si_data_tables in the enterprise. The type strings are
	 * compared case-sensitively; the result is the first matching id or 0.
	 */
	public int getTheObjectid(Connection conn, String objectname,
			String objecttype, int enterpriseid, int userid) {

		PreparedStatement pst = null;
		String query = null;
		ResultSet result = null;
		int id = 0;

		try {
			if (objecttype.equals("Infocenter")) {
				query = "SELECT infocenter_id FROM SI_USER_INFOCENTER WHERE user_id="
						+ userid
						+ " and INFOCENTER_name='"
						+ formatGivenName(objectname) + "'";
			} else if (objecttype.equals("Report")) {

				// The join through si_user_reports limits the match to reports linked to userid; a
				// report with this name that the user is not linked to yields 0.
				query = "SELECT a.report_id FROM si_reports_t a,si_user_reports  b WHERE " +
						" b.user_id="
						+ userid
						+ " and b.report_id=a.report_id and  report_name='"
						+ formatGivenName(objectname) + "'";

			} else if (objecttype.equals("Dashboard")) {

				query = "SELECT A.DASHBOARD_ID as dashboard_id FROM SI_DASHBOARDS_T A,SI_USER_DASHBOARDS  B " +
						" WHERE A.DASHBOARD_ID=B.DASHBOARD_ID AND A.DASHBOARD_NAME='"
						+ formatGivenName(objectname)
						+ "' AND USER_ID="
						+ userid
						+ " and enterprise_id=" + enterpriseid + "";

			} else if (objecttype.equals("Table")) {

				query = "SELECT table_id FROM SI_DATA_TABLES WHERE table_name='"
						+ formatGivenName(objectname)
						+ "' and enterprise_id="
						+ enterpriseid + "";
			}

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Returns role_id from SI_roles_T for a role name within the enterprise, 0 when absent.
	 */
	public int getRoleId(Connection conn, int enterprise_id, String role_name) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT role_id as abc FROM SI_roles_T WHERE enterprise_id="
					+ enterprise_id
					+ " and role_name='"
					+ formatGivenName(role_name) + "'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Looks up an infocenter by name among those belonging to userid in SI_USER_INFOCENTER_T and
	 * returns its infocenter_id, 0 when the user has none by that name.
	 */
	public int getInfocenterId(Connection conn, int enterprise_id,
			String infocenter, int userid) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "select infocenter_id as abc FROM SI_USER_INFOCENTER_T WHERE  " +
					"infocenter_name='"
					+ formatGivenName(infocenter)
					+ "' and user_id="
					+ userid + "";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Returns the infoport_id at a given position inside one infocenter, 0 when that position is
	 * empty; the position text is bound to the placeholder while the infocenter id is
	 * concatenated.
	 */
	public int getInfoportId(Connection conn, int infocenterid,
			String infoportposition) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "select infoport_id as abc FROM SI_INFOPORT_T WHERE  infoport_position=?"
					+ " and infocenter_id="
					+ infocenterid + "";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				// Binding must come after the null check and before executeQuery; the query has
				// exactly one placeholder.
				pst.setString(1, infoportposition);
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Returns a dashboard id by name for one user and enterprise, joining SI_dashboards_T with
	 * si_user_dashboards so only dashboards linked to userid match. getInfoportObjectId uses it
	 * for type 1 directly and for type 9 before getPresentationId.
	 */
	public int getDashboardId(Connection conn, int enterprise_id,
			String dashboard_name, int userid) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "select a.dashboard_id as abc FROM SI_dashboards_T a,si_user_dashboards b " +
					" WHERE a.dashboard_id=b.dashboard_id and dashboard_name='"
					+ formatGivenName(dashboard_name)
					+ "' and user_id="
					+ userid + " and enterprise_id=" + enterprise_id
					+ "";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Returns the id of a presentation with the given name placed on dashboard dashboard_id in the
	 * enterprise, found by joining dashboards, the dashboard-presentation link and
	 * si_presentations; 0 when the presentation is not on that dashboard.
	 */
	public int getPresentationId(Connection conn, int enterprise_id,
			int dashboard_id, String presentation_name, int userid) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "select c.presentation_id as abc FROM SI_dashboards_T a,si_dashboard_presentations b,si_presentations c " +
					" WHERE a.dashboard_id=b.dashboard_id and b.presentation_id=c.presentation_id and a.dashboard_id="
					+ dashboard_id
					+ " and presentation_name='"
					+ formatGivenName(presentation_name)
					+ "' and  a.enterprise_id=" + enterprise_id
					+ "";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Maps an infoport object type code to the lookup that resolves object_name: 1 dashboard, 2
	 * process flow, 5 metric, 6 and 10 report, 7 action, and 9 presentation on the dashboard named
	 * dashboard_name. Any other code returns 0 without touching the database. Type 5 inherits
	 * getMetricId's shortcuts, so the names "-1" and "-2" return -1 and -2.
	 */
	public int getInfoportObjectId(Connection conn, int object_type,
			String object_name, int enterprise_id, String dashboard_name,
			int userid) {

		int id = 0;
		// A new instance works the same as this one because the class keeps no instance state.
		ConvertData inst = new ConvertData();

		if (object_type == 1) {
			id = inst.getDashboardId(conn, enterprise_id, object_name, userid);
		} else if (object_type == 5) {
			id = inst.getMetricId(conn, enterprise_id, object_name);
		} else if (object_type == 6) {
			id = inst.getReportId(conn, object_name, userid, enterprise_id);
		} else if (object_type == 7) {
			id = inst.getActionId(conn, enterprise_id, object_name);
		} else if (object_type == 9) {
			// Type 9 takes two lookups: the dashboard id first, then the presentation on it; if
			// the dashboard is not found, dash_id is 0 and the presentation query searches
			// dashboard 0.
			int dash_id = inst.getDashboardId(conn, enterprise_id, dashboard_name, userid);
			id = inst.getPresentationId(conn, enterprise_id, dash_id,object_name, userid);
		} else if (object_type == 10) {
			id = inst.getReportId(conn, object_name, userid, enterprise_id);
		} else if (object_type == 2) {
			id = inst.getProcessFlowId(conn, enterprise_id, object_name);
		}

		return id;
	}

	/**
	 * Returns location_id from si_org_locations_t for a location name within the enterprise, 0
	 * when absent.
	 */
	public int getLocationId(Connection conn, int enterprise_id,
			String location) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT location_id as abc FROM si_org_locations_t WHERE enterprise_id="+ enterprise_id +"  and location_name='"+ formatGivenName(location) +"'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE"
					+ "=====getMetricId==" + se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Returns calendar_id from si_calendars_t for a calendar name within the enterprise, 0 when
	 * absent.
	 */
	public int getCalenderId(Connection conn, int enterprise_id,
			String calendarname) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT calendar_id as abc FROM si_calendars_t WHERE  enterprise_id="
					+ enterprise_id
					+ " and calendar_name='"
					+ formatGivenName(calendarname) + "'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE"
					+ "=====getMetricId==" + se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Returns activity_id from si_activities for an activity name within the enterprise, 0 when
	 * absent.
	 */
	public int getActivityId(Connection conn, int enterprise_id,
			String activity_name) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT activity_id from si_activities where enterprise_id="
					+ enterprise_id
					+ " and activity_name='"
					+ formatGivenName(activity_name) + "'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE"
					+ "=====getMetricId==" + se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Matches the NAME column of si_process_flows within the enterprise and returns
	 * process_flow_id; the argument activity_name carries the name searched for.
	 * getInfoportObjectId uses it for type code 2.
	 */
	public int getProcessFlowId(Connection conn, int enterprise_id,
			String activity_name) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT process_flow_id from si_process_flows where enterprise_id="
					+ enterprise_id
					+ " and NAME='"
					+ formatGivenName(activity_name) + "'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Reads the metric_id of one object in a process flow layout, keyed by object_id and
	 * process_flow_id; returns 0 when there is no row or the column is NULL, since getInt reads
	 * SQL NULL as 0.
	 */
	public int getProcessFlowObjectMetricId(Connection conn,
			int process_flow_id, int object_id) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT metric_id FROM SI_PROCESS_FLOW_LAYOUT WHERE object_id="
					+ object_id
					+ " AND PROCESS_FLOW_ID="
					+ process_flow_id
					+ "";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Reads the same layout row as getProcessFlowObjectMetricId but returns its alert_id; a NULL
	 * alert also reads as 0.
	 */
	public int getProcessFlowObjectAlertId(Connection conn, int process_flow_id,
			int object_id) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT alert_id FROM SI_PROCESS_FLOW_LAYOUT WHERE object_id="
					+ object_id
					+ " AND PROCESS_FLOW_ID="
					+ process_flow_id
					+ "";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Returns the database server's current time as text in the 'mm dd yyyy hh24:mi' layout, the
	 * same layout convertDateFormat produces in Java, so values from either source share one form;
	 * null if the query fails.
	 */
	public String getSystemDate(Connection conn) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		String date = null;

		try {
			query = "SELECT TO_CHAR(sysdate,'mm dd yyyy hh24:mi') as chdate FROM dual";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					date = result.getString(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return date;
	}

	/**
	 * Finds the object_id of a named object of a given type within one process flow layout, 0 when
	 * absent; this id is the key getProcessFlowObjectMetricId and getProcessFlowObjectAlertId
	 * take.
	 */
	public int getProcessFlowObjectId(Connection conn, int process_flow_id,
			String object_name, int object_type) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT object_id FROM SI_PROCESS_FLOW_LAYOUT WHERE object_name='"
					+ formatGivenName(object_name)
					+ "' AND PROCESS_FLOW_ID="
					+ process_flow_id + " and object_type=" + object_type + "";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Draws the next value of the si_object_id_s sequence; every successful call consumes a value
	 * even if the caller discards it, and a failed call returns 0.
	 */
	public int getNextProcessFlowObjectId(Connection conn) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "select si_object_id_s.nextval  AS object_id  from dual";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Returns metric_group_id from si_metric_groups for a group name within the enterprise, 0 when
	 * absent.
	 */
	public int getMetricGroupId(Connection conn, int enterprise_id,
			String group_name) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT metric_group_id from si_metric_groups where enterprise_id="
					+ enterprise_id
					+ " and metric_group_name='"
					+ formatGivenName(group_name) + "'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE"
					+ "=====getMetricGroupId==" + se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Returns action_id from si_actions for an action name within the enterprise, 0 when absent;
	 * getInfoportObjectId uses it for type code 7.
	 */
	public int getActionId(Connection conn, int enterprise_id, String action_name) {
		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT action_id from si_actions where enterprise_id="
					+ enterprise_id + " and action_name='"
					+ formatGivenName(action_name) + "'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE"
					+ "=====getActionId==" + se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Returns alert_id from si_alerts for an alert name within the enterprise, 0 when absent.
	 */
	public int getAlertId(Connection conn, int enterprise_id, String alert_name) {
		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT alert_id from si_alerts where enterprise_id="
					+ enterprise_id + " and alert_name='"
					+ formatGivenName(alert_name) + "'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE"
					+ "=====getAlertId==" + se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Returns threshold_id from si_thresholds for a threshold name within the enterprise, 0 when
	 * absent.
	 */
	public int getThresholdId(Connection conn, int enterprise_id,
			String thr_name) {
		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT threshold_id from si_thresholds where enterprise_id="
					+ enterprise_id
					+ " and threshold_name='"
					+ formatGivenName(thr_name) + "'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE"
					+ "=====getThresholdId==" + se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Returns a filter_id from si_presentation_filters, matching the presentation_id column
	 * against the int argument and the filter name exactly; 0 when absent.
	 */
	public int getPresentationFilterId(Connection conn, int metric_id,
			String filter_name) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT filter_id  from si_presentation_filters where presentation_id="
					+ metric_id
					+ " and filter_name='"
					+ formatGivenName(filter_name) + "'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN ===="
					+ "getFilterId===" + se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Returns filter_id from si_report_filters for a named filter of one report, 0 when absent.
	 */
	public int getReportFilterId(Connection conn, int report_id,
			String filter_name) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT filter_id  from si_report_filters where report_id="
					+ report_id
					+ " and filter_name='"
					+ formatGivenName(filter_name) + "'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN ===="
					+ "getFilterId===" + se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Returns filter_id from si_metric_filters for a named filter of one metric, 0 when absent;
	 * the id feeds getFilterParameterSeq.
	 */
	public int getFilterId(Connection conn, int metric_id, String filter_name) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT filter_id  from si_metric_filters where metric_id="
					+ metric_id
					+ " and filter_name='"
					+ formatGivenName(filter_name) + "'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN ===="
					+ "getFilterId===" + se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Returns PARAMETER_SEQ, the position of a named parameter within filter filter_id in
	 * si_FILTER_parameters, 0 when absent.
	 */
	public int getFilterParameterSeq(Connection conn, int filter_id,
			String parameter_name) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT PARAMETER_SEQ FROM si_FILTER_parameters WHERE parameter_name='"
					+ formatGivenName(parameter_name)
					+ "' AND FILTER_id="
					+ filter_id + "";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN ===="
					+ "getFilterParameterSeq===" + se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Returns the sequence_number of a named metric parameter in si_parameters, counting only rows
	 * whose action_id is NULL or 0, so parameters attached to an action are left out.
	 */
	public int getParameterSeq(Connection conn, int metric_id,
			String parameter_name) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT sequence_number FROM si_parameters WHERE parameter_name='"
					+ formatGivenName(parameter_name)
					+ "' AND metric_id="
					+ metric_id + " and  nvl(action_id,0)=0";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE"
					+ "===getMetricSeq====" + se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Turns a result column name into its column_sequence within a metric. Some names return at
	 * once without a query: PROCESS_INSTANCE_ID and "-1" give -1, METRIC_ID and "-2" give -2, "-6"
	 * gives -6, and null gives 0. Any other name is looked up in si_metric_columns, 0 when absent.
	 */
	public int getMetricSeq(Connection conn, int metric_id,
			String result_column_name) {
		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		// With a null name nothing is prepared and the initial 0 is returned; the equals checks
		// below need a non-null name.
		if (result_column_name != null) {
			if (result_column_name.equals("PROCESS_INSTANCE_ID"))
				return -1;
			if (result_column_name.equals("METRIC_ID")) {
				return -2;
			}
			// The numeric strings are checked after the two column names, so METRIC_ID and an
			// already converted "-2" lead to the same result, as do PROCESS_INSTANCE_ID and "-1".
			if (result_column_name.equals("-1"))
				return -1;
			else if (result_column_name.equals("-2"))
				return -2;
			else if (result_column_name.equals("-6"))
				return -6;
			try {
				query = "SELECT column_sequence FROM si_metric_columns WHERE metric_id="
						+ metric_id
						+ " and result_column_name='"
						+ formatGivenName(result_column_name) + "'";
				pst = SQLHelper.prepareStatement(conn, query);

				if (pst != null) {
					IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
					result = SQLHelper.executeQuery(conn, pst);

					if (result.next()) {
						id = result.getInt(1);
					}
					SQLHelper.closeResultSet(result);
					SQLHelper.closeStatement(pst);
				}
			} catch (SQLException se) {
				IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE"
						+ "===getMetricSeq====" + se.toString());
			} catch (Exception e) {
				IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
			} finally {
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		}
		return id;
	}

	/**
	 * Returns the column_sequence of a report column identified by its column_label in
	 * SI_REPORT_COLUMNS, 0 when absent.
	 */
	public int getReportSeq(Connection conn, int report_id, String column_label) {
		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT column_sequence FROM SI_REPORT_COLUMNS WHERE report_id="
					+ report_id
					+ " and column_label='"
					+ formatGivenName(column_label) + "'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE"
					+ "===getMetricSeq====" + se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Returns application_id from si_ent_applications for an application name within the
	 * enterprise, 0 when absent.
	 */
	public int getApplicationId(Connection conn, int enterprise_id,
			String application_name) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT application_id from si_ent_applications where enterprise_id="
					+ enterprise_id
					+ " and application_name='"
					+ formatGivenName(application_name) + "'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE"
					+ "=====getApplicationId==" + se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Returns user_id from si_users_t for a user name within the enterprise, 0 when absent.
	 */
	public int getUserId(Connection conn, int enterprise_id, String user_name) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT user_id from si_users_t where enterprise_id="
					+ enterprise_id + " and user_name='"
					+ formatGivenName(user_name) + "'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE====getUserId==="
					+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Matches the given name against user_group_name in si_user_groups within the enterprise and
	 * returns user_group_id, 0 when absent.
	 */
	public int getUserGroupId(Connection conn, int enterprise_id,
			String user_name) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT user_group_id from si_user_groups where enterprise_id="
					+ enterprise_id
					+ " and user_group_name='"
					+ formatGivenName(user_name) + "'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID,
					"SQL EXCEPTION IN EXECUTE===getUserGroupId===="
							+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Returns vendor_application_id from SI_VENDOR_APPLICATIONS for an application name, 0 when
	 * absent.
	 */
	public int getVendorApplicationId(Connection conn, int enterprise_id,
			String application_name) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT vendor_application_id FROM SI_VENDOR_APPLICATIONS WHERE application_name='"
					+ formatGivenName(application_name) + "'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID,
					"SQL EXCEPTION IN EXECUTE====getVendorApplicationId==="
							+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Converts a data type name into the numeric code computed by the database function
	 * si_iup_sv.si_xml_get_ms_data_type_value, evaluated against dual so a successful query always
	 * returns one row; a NULL result reads as 0.
	 */
	public int getDataType(Connection conn, String data_type) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT si_iup_sv.si_xml_get_ms_data_type_value('" + formatGivenName(data_type)
					+ "') as abc  FROM  dual";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID,
					"SQL EXCEPTION IN EXECUTEgetDataType===getDataType===="
							+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Returns the lookup_code for a lookup type and meaning in SI_LOOKUPS_T, read as an int; a
	 * code that is not numeric makes getInt throw, which is logged and leaves 0. getStrLookups
	 * reads the same column as text.
	 */
	public int getLookups(Connection conn, String lookuptype, String Meaning) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT lookup_code FROM SI_LOOKUPS_T WHERE lookup_type='"
					+ formatGivenName(lookuptype) + "' and  meaning='"
					+ formatGivenName(Meaning) + "'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE"
					+ "======getLookups=" + se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Runs the same query as getLookups but reads lookup_code as a string, so non-numeric codes
	 * come back as stored; null when no row matches.
	 */
	public String getStrLookups(Connection conn, String lookuptype,
			String Meaning) {

		PreparedStatement pst = null;
		String query;
		String lookupcode = null;
		ResultSet result = null;

		try {
			query = "SELECT lookup_code FROM SI_LOOKUPS_T WHERE lookup_type='"
					+ formatGivenName(lookuptype) + "' and  meaning='"
					+ formatGivenName(Meaning) + "'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					lookupcode = result.getString(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE"
					+ "======getStrLookups=" + se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return lookupcode;
	}

	/**
	 * Compares upper(meaning) with the given value without upper-casing it, so the caller must
	 * pass upper-case text: a stored meaning Daily is found with "DAILY" but not with "Daily".
	 * Reads si_lookups rather than SI_LOOKUPS_T and returns the code as an int, 0 when absent.
	 */
	public int getLookupsUpper(Connection conn, String lookuptype, String Meaning) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT lookup_code FROM si_lookups WHERE lookup_type='"
					+ formatGivenName(lookuptype) + "' and  upper(meaning)='"
					+ formatGivenName(Meaning) + "'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE"
					+ "=====getLookupsUpper==" + se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Normalises a date string to the 'MM dd yyyy HH:mm' layout. The input is trimmed and
	 * upper-cased, then parsed either as an ISO date-time 'yyyy-MM-ddTHH:mm:ss' or as
	 * 'dd-MMM-yyyy'. A null, empty or unparseable input does not fail: the current JVM time in the
	 * same layout is returned instead, so callers cannot tell a converted value from a substitute.
	 */
	public static final String convertDateFormat(String date) {
		String newDate = "";

		IupXMLlayer.logDebug(CLASS_ID, "given date is  " + date);

		boolean useCurrentDate = true;
		try {

			// After upper-casing, the T of an ISO value and the T inside a month name such as OCT
			// look alike, which is why the format choice below inspects the character before the
			// first T.
			String nDate = date == null ? "" : date.trim().toUpperCase();

			if (nDate.length() > 0) {

				int index = nDate.indexOf("T");

				String fmt = null;

				// a 'T' preceded by a digit marks an ISO date-time value
				if (index <= 0) {
					// index is -1 when there is no T and 0 when the string starts with one;
					// neither can be an ISO date-time, so the day-month-year pattern is used.
					fmt = "dd-MMM-yyyy";
				} else {

					// A T preceded by a digit is the date-time separator, as in the 'ddTHH' part
					// of an ISO value; in a value shaped like 'dd-OCT-yyyy' the first T follows
					// the letter C, so the day-month-year pattern is kept.
					char chZ = nDate.charAt(index - 1);
					if (Character.isDigit(chZ)) {
						fmt = "yyyy-MM-dd'T'HH:mm:ss";
					} else {
						fmt = "dd-MMM-yyyy";
					}
				}

				IupXMLlayer.logDebug(CLASS_ID, "fmt " + fmt);

				Date todayDate = new java.util.Date();

				SimpleDateFormat sdf = new SimpleDateFormat(fmt);

				// parse with a ParsePosition returns null on failure instead of throwing and stops
				// at the first unmatched character, so trailing text after a valid date is
				// ignored; a null result makes the format call below throw, which leads to the
				// current-date fallback.
				todayDate = sdf.parse(nDate, new ParsePosition(0));

				// The same formatter is reused for output by switching its pattern; HH gives a
				// 24-hour clock, matching hh24 in getSystemDate.
				sdf.applyPattern("MM dd yyyy HH:mm");

				newDate = sdf.format(todayDate);

				useCurrentDate = false;

				IupXMLlayer.logDebug(CLASS_ID, "date is " + newDate);

			}
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
			// Any failure, including the null from an unparseable input, ends here and falls back
			// to the current time rather than propagating.
			useCurrentDate = true;
		}
		if (useCurrentDate) {
			// Reached for null or empty input as well as for failures; the time comes from the JVM
			// clock, not from the database as in getSystemDate.
			SimpleDateFormat cDateF = new SimpleDateFormat("MM dd yyyy HH:mm");
			newDate = cDateF.format(new Date());
		}
		return newDate;
	}

	/**
	 * Returns null only when the input is null or the literal text "null"; every other input goes
	 * through convertDateFormat and yields a non-null string, possibly the current time.
	 */
	public String getDate(Connection conn, String date) {

		String date1 = null;

		if (date != null && !date.equals("null")) {

			date1 = convertDateFormat(date);
		}
		return date1;
	}

	/**
	 * Follows the same rules as getDate: null or the text "null" gives null, anything else goes
	 * through convertDateFormat, which handles both date-only and date-time inputs.
	 */
	public String getDateTime(Connection conn, String date) {

		String date1 = null;

		if (date != null && !date.equals("null")) {

			date1 = convertDateFormat(date);

		}
		return date1;
	}

	/**
	 * Splits a value of the form code, space, hyphen, space, description and looks up the
	 * timezone_id in si_timezones_v that matches both parts, 0 when absent.
	 */
	public int getTimeZoneId(Connection conn, String timezone) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;
		String code = null;
		String desc = null;
		try {
			// the value has the form "<code> - <description>"
			int len = timezone.indexOf("-");
			// For "IST - India" the hyphen is at index 4, so code is characters 0 to 2, "IST", and
			// desc starts at index 6, "India"; the fixed offsets expect exactly one space on each
			// side, and a code containing a hyphen is split at that first hyphen. With no hyphen
			// indexOf gives -1 and substring throws, which the generic catch turns into 0, as it
			// does for a null timezone.
			code = timezone.substring(0, len - 1);
			desc = timezone.substring(len + 2);
			query = "SELECT timezone_id FROM si_timezones_v WHERE code='"
					+ formatGivenName(code) + "' AND description='"
					+ formatGivenName(desc) + "'";
			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID,
					"SQL EXCEPTION IN EXECUTE===getTimeZoneId===="
							+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Finds a metric schedule by metric, interval type, start date and the two interval values, 0
	 * when none matches. start_date must already be text in the 'dd-MON-yyyy' form, because the
	 * stored date is converted with TO_CHAR and compared as a string.
	 */
	public int getScheduleId(Connection conn, int metric_id, int inter_type,
			String start_date, String metric_inter, String display_inter) {
		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT metric_schedule_id from si_metric_schedules where metric_id="
					+ metric_id
					+ " AND TO_CHAR(START_DATE,'dd-MON-yyyy')='"
					+ formatGivenName(start_date)
					+ "' and  nvl(metric_interval,0)=?"
					+ " and METRIC_INTERVAL_TYPE="
					+ inter_type
					+ " and nvl(display_interval,0)=?";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				// The two interval values are bound as strings and compared with nvl(...,0), so a
				// NULL interval in the table matches an input of "0".
				pst.setString(1, metric_inter);
				pst.setString(2, display_inter);
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE"
					+ "===getScheduleId====" + se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Returns responsibility_id from si_resps_t for a responsibility name, with no enterprise
	 * condition; the first row with that name is used, 0 when absent.
	 */
	public int getResponsibilityId(Connection conn, String responsibility_name) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT responsibility_id from si_resps_t where responsibility_name='"
					+ formatGivenName(responsibility_name) + "'";

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID,
					"SQL EXCEPTION IN EXECUTE ==getResponsibilityId======="
							+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Returns profile_id from SI_PROFILES for a profile name within the enterprise, 0 when absent.
	 */
	public int getProfileId(Connection conn, String profile_name,
			int enterprise_id) {
		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT profile_id from SI_PROFILES  where profile_name='"
					+ formatGivenName(profile_name) + "' and enterprise_id="
					+ enterprise_id;

			pst = SQLHelper.prepareStatement(conn, query);

			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID,
					"SQL EXCEPTION IN EXECUTE==getProfileId======="
							+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}

	/**
	 * Returns the locale_string of the locale whose description matches exactly, null when none
	 * does; getLocaleId runs the same match for the numeric id.
	 */
	public String getLocaleString(Connection conn, String description) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		String locale_string = null;

		try {
			query = "SELECT locale_string FROM si_locales WHERE description='"
					+ formatGivenName(description) + "'";

			pst = SQLHelper.prepareStatement(conn, query);
			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					locale_string = result.getString(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID,
					"SQL EXCEPTION IN EXECUTE==getLocaleString======="
							+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return locale_string;
	}

	/**
	 * Returns locale_id from si_locales for a locale description, 0 when absent; processLabels
	 * stores labels per locale_id from the same table.
	 */
	public int getLocaleId(Connection conn, String description) {

		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int locale_id = 0;

		try {
			query = "SELECT locale_id FROM si_locales WHERE description='"
					+ formatGivenName(description) + "'";

			pst = SQLHelper.prepareStatement(conn, query);
			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					locale_id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID,
					"SQL EXCEPTION IN EXECUTE==getLocaleId======="
							+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return locale_id;
	}

	/**
	 * Returns a report_id by name among reports linked to user_id through si_user_reports, 0 when
	 * absent; getInfoportObjectId uses it for type codes 6 and 10.
	 */
	public int getReportId(Connection conn, String report_name, int user_id,
			int enterprise_id) {
		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = 0;

		try {
			query = "SELECT sr.report_id FROM si_reports_t sr,si_user_reports su " +
					" WHERE sr.report_id=su.report_id and user_id="
					+ user_id
					+ " and report_name='"
					+ formatGivenName(report_name) + "'";
			pst = SQLHelper.prepareStatement(conn, query);
			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID,
					"SQL EXCEPTION IN EXECUTE==getLocaleId======="
							+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}
	
	/**
	 * Returns provider_id from SI_PUSH_FORM_PROVIDER for a provider label. Unlike the other id
	 * lookups the default is -1, so a miss or a failure shows as -1 rather than 0.
	 */
	public int getPushProviderId(Connection conn, String label) {
		PreparedStatement pst = null;
		String query;
		ResultSet result = null;
		int id = -1;

		try {
			query = "SELECT provider_id   FROM SI_PUSH_FORM_PROVIDER WHERE label='"+ formatGivenName(label) +"'";
			pst = SQLHelper.prepareStatement(conn, query);
			if (pst != null) {
				IupXMLlayer.logDebug(CLASS_ID, "query..." + query);
				result = SQLHelper.executeQuery(conn, pst);

				if (result.next()) {
					id = result.getInt(1);
				}
				SQLHelper.closeResultSet(result);
				SQLHelper.closeStatement(pst);
			}
		} catch (SQLException se) {
			IupXMLlayer.logError(CLASS_ID,
					"SQL EXCEPTION IN EXECUTE==getPushProviderId======="
							+ se.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "EXCEPTION IN EXECUTE=======" + e);
		} finally {
			SQLHelper.closeResultSet(result);
			SQLHelper.closeStatement(pst);
		}
		return id;
	}
	/**
	 * Sets application_code on one row of a caller-named table, the row chosen by its key column,
	 * object_id and enterprise_id. Table and column names cannot be escaped like values, so both
	 * are checked by isSqlIdentifier first and the update is skipped with an error log if either
	 * fails; the code value goes through formatGivenName.
	 */
	public void UpdateApplicationCode(Connection conn, String table_name,
			String application_code, int object_id, String key,
			int enterprise_id) {
		String query;

		try {
			if (!isSqlIdentifier(table_name) || !isSqlIdentifier(key)) {
				IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE==invalid identifier "
						+ table_name + "." + key);
				return;
			}
			// Example: table SI_REPORTS_T, key REPORT_ID, object_id 42, enterprise_id 1 and code
			// AB give update SI_REPORTS_T set application_code='AB' where REPORT_ID=42 and
			// enterprise_id=1.
			query = "update " + table_name + " set application_code='"
					+ formatGivenName(application_code) + "' where " + key + "=" + object_id
					+ " and enterprise_id=" + enterprise_id + "";
			// Execution is left to SQLHelper; any exception is logged and swallowed, so the caller
			// gets no sign that the row was not updated.
			SQLHelper.executeUpdate(conn, query);

		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE==" + e);
		}
	}

	/**
	 * Accepts a name that starts with a letter and continues with letters, digits, _, $ or #, the
	 * characters allowed in unquoted Oracle identifiers. SI_REPORTS_T and REPORT_ID pass; "1ABC",
	 * "A B", "T;X", null and the empty string fail. Character.isLetter and isLetterOrDigit also
	 * accept non-ASCII letters and digits.
	 */
	private static boolean isSqlIdentifier(String name) {
		if (name == null || name.length() == 0
				|| !Character.isLetter(name.charAt(0))) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '#') {
				return false;
			}
		}
		return true;
	}

	// doubles single quotes so the value can be embedded in a SQL literal
	public String formatGivenName(String given_name) {

		// A null input becomes the empty string, so a null name is written into the SQL as ''
		// rather than as the word null.
		try {
			if (given_name == null)
				given_name = "";

			// Strings without a quote are returned unchanged, so EscapeHelper is called only when
			// there is a quote to double; if it throws, the error is logged and the input is
			// returned as it stood before the call.
			if (given_name.indexOf('\'') != -1) {
				given_name = EscapeHelper.addChar(given_name, '\'', '\'');
			}
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE==" + e);
		}
		return given_name;
	}
}
