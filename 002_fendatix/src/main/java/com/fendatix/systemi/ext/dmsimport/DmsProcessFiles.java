/*
 * Runs a console-driven document relocation job. It prompts for an enterprise name, a source
 * directory, a target directory and a config file, and initialises the shared Controller from that
 * file. It then takes a pooled database connection and calls the given stored procedure, which
 * reports a status through an output parameter. Status 0 commits; anything else rolls back. Only
 * after a commit does it read the given mapping table and move each listed file from its source
 * path to its new path. The connection goes back to the pool in a finally block.
 */
package com.fendatix.systemi.ext.dmsimport;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

/**
 * handles renaming of files and invoking the stored procedures
 */
final public class DmsProcessFiles {

	/**
	 * Every missing or empty answer ends the JVM with status 0 before any connection is taken.
	 * Exceptions are logged rather than rethrown, so callers only see a normal return.
	 */
	public final static void init(final String args[], final String stored_procedure_name, final String Table_name) {
		Connection conn = null;
		String enterprise_name;
		String input_dir;
		String output_dir;
		String config_file = null;
		try {

			// get enterprise name
			BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
			System.out.print("\nEnter enterprise name: ");
			// readLine returns null at end of input; that case is handled the same as an empty
			// answer.
			enterprise_name = stdin.readLine();
			if (enterprise_name == null || enterprise_name.length() == 0) {
				System.out.println("\nYou need to provide enterprise name....");
				System.exit(0);
			}

			// get source directory
			System.out.print("\nEnter source directory: ");
			input_dir = stdin.readLine();
			if (input_dir == null || input_dir.length() == 0) {
				System.out.println("\nYou need to provide source directory....");
				System.exit(0);
			}

			// get target directory
			System.out.print("\nEnter target directory: ");
			output_dir = stdin.readLine();
			if (output_dir == null || output_dir.length() == 0) {
				System.out.println("\nYou need to provide target directory....");
				System.exit(0);
			}

			// get SysUI config file, and init controller from it
			System.out.print("\nEnter config file path and name: ");
			config_file = stdin.readLine();
			if (config_file == null || config_file.length() == 0) {
				System.out.println("\nYou need to provide config file path and file name....");
				System.exit(0);
			}
			// Only existence is checked; an unreadable or malformed file surfaces later from
			// controller.init.
			if (new File(config_file).exists() == false) {
				System.out.println("\nConfig file doesn't exist at this directory....");
				System.exit(0);
			}

			String[] param = new String[1];
			param[0] = config_file;

			// The controller must be created, registered through setThis and initialised before
			// getConnection runs, because getConnection reads DBURL, DBUSER and DBPASSWD through
			// Controller.getProperty.
			controller = new Controller();
			Controller.setThis(controller);
			controller.init(param);

			// get connection from system I
			conn = getConnection(null, controller);

			// if conn is null, then exit the application
			if (conn == null) {
				System.out.println("\nNo database connection obtained. Exit DmsProcessFiles now.....");
				System.exit(0);
			}

			// rename files if their dir/filename has changed
			renameFilesInMapping(conn, enterprise_name, input_dir, output_dir, stored_procedure_name, Table_name);

		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		} finally {
			Logger.debug(CLASS_ID, "return database connection to connection pool now......", null);
			// Runs after a finished rename pass or a caught exception. It does not run on the
			// System.exit paths, which end the JVM before any finally block.
			Controller.getConnectionPool().returnConnection(conn);
			Logger.debug(CLASS_ID, "end of ProcessFile....", null);
		}

		return;
	}

	/**
	 * Files are moved only when processDocumentMapping reports success, which also commits its
	 * work before the mapping table is read.
	 */
	static void renameFilesInMapping(Connection conn, String enterprise_name, String input_dir, String output_dir,
			String stored_procedure_name, String Table_name) {

		Logger.debug(CLASS_ID, "begin to process files....", null);
		try {
			if (processDocumentMapping(conn, enterprise_name, input_dir, output_dir, stored_procedure_name)) {
				//
				// get file information from the mapping table
				//
				String sql = "select source_dir, source_file_name, new_dir, new_file_name from " + Table_name;
				Logger.debug(CLASS_ID, "get files information sql: " + sql, null);

				// The handler reads columns by position, so the table must supply source_dir,
				// source_file_name, new_dir and new_file_name in that order.
				SQLHelper.executeQuery(conn, sql, new ResultHandler() {
					public void handle(ResultSet rs) throws SQLException {
						String source_dir;
						String source_file_name;
						String new_dir;
						String new_file_name;
						String source_file_complete_name;
						String new_file_complete_name;
						int record_count = 0;

						while (rs.next()) {
							record_count++;
							// Null columns become empty strings. A row without a source or new
							// file name is then skipped, and an empty directory makes
							// getCompleteFilePath return the bare file name.
							source_dir = (rs.getString(1) != null) ? rs.getString(1) : "";
							source_file_name = (rs.getString(2) != null) ? rs.getString(2) : "";
							new_dir = (rs.getString(3) != null) ? rs.getString(3) : "";
							new_file_name = (rs.getString(4) != null) ? rs.getString(4) : "";

							if (source_file_name.length() <= 0 || new_file_name.length() <= 0) {
								continue;
							}

							source_file_complete_name = getCompleteFilePath(source_dir, source_file_name);
							new_file_complete_name = getCompleteFilePath(new_dir, new_file_name);

							File lp = new File(source_file_complete_name);
							// Rows whose source file does not exist are skipped without logging,
							// so files already moved by an earlier run are passed over.
							if (lp.exists() == false) {
								continue;
							}

							File fp = new File(new_file_complete_name);
							if (fp.exists() == true) {
								// && binds tighter than ||, so this reads "directory differs, or
								// same directory with a different name", meaning the two paths
								// differ. An existing target is deleted only then, so a row
								// mapping a file onto itself never deletes it.
								if ((!source_dir.equals(new_dir)) || source_dir.equals(new_dir)
										&& !source_file_name.equals(new_file_name)) {
									fp.delete();
								}
							}

							if (!source_dir.equals(new_dir) || source_dir.equals(new_dir)
									&& !source_file_name.equals(new_file_name)) {
								// A failed rename is logged and the loop moves on to the next row.
								if (!lp.renameTo(fp)) {
									Logger.error(CLASS_ID, "cannot rename " + source_file_complete_name + " to "
											+ new_file_complete_name, null);
								}
							}
						}

						// record_count includes skipped rows, so this message appears only when
						// the table returned no rows at all.
						if (record_count <= 0) {
							Logger.debug(CLASS_ID, "No records found in table: " + Table_name, null);
						}
					}
				});// executeQuery()

			} else {
				Logger.error(CLASS_ID, "stored procedure " + stored_procedure_name + " error....", null);
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
	}

	/**
	 * Joins a directory and a file name, reusing the separator style already in the directory.
	 * ("C:\\docs", "a.pdf") gives "C:\\docs\\a.pdf". ("/in/", "a.pdf") gives "/in/a.pdf". ("docs",
	 * "a.pdf") uses File.separator. A null or empty directory gives just "a.pdf".
	 */
	static String getCompleteFilePath(String dir_name, String file_name) {
		StringBuffer sb = new StringBuffer();
		try {
			if (dir_name == null)
				dir_name = "";
			sb.append(dir_name);

			if (dir_name.endsWith("\\") || dir_name.endsWith("/"))
				sb.append(file_name);
			else {
				if (dir_name.indexOf("\\") != -1)
					sb.append("\\");
				else if (dir_name.indexOf("/") != -1)
					sb.append("/");
				else if (dir_name.length() > 0)
					sb.append(File.separator);

				sb.append(file_name);
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}

		return (new String(sb));
	}

	/**
	 * Calls the procedure with three IN strings and two registered outputs. Returns true only when
	 * the integer status output is 0. An exception or a nonzero status rolls back; true commits.
	 */
	static boolean processDocumentMapping(Connection conn, String enterprise_name, String input_dir, String output_dir,
			String stored_procedure_name) {
		CallableStatement cs = null;
		int return_status = 0;
		boolean return_value = false;
		try {

			// The placeholder count comes from the length of si_relationships, so that array must
			// list the five parameters in the order they are bound below.
			cs = conn.prepareCall(prepareSQLQuery(si_relationships, stored_procedure_name));

			int paramNum = 1;
			cs.setString(paramNum++, enterprise_name);
			cs.setString(paramNum++, input_dir);
			cs.setString(paramNum++, output_dir);
			cs.registerOutParameter(paramNum++, java.sql.Types.INTEGER);
			cs.registerOutParameter(paramNum++, java.sql.Types.VARCHAR);

			cs.execute();
			// After five increments paramNum is 6, so paramNum - 2 reads parameter 4, the INTEGER
			// status output.
			return_status = cs.getInt(paramNum - 2);
			if (return_status == 0)
				return_value = true;
			else
				return_value = false;
		} catch (Exception e) {
			return_value = false;
			Logger.error(CLASS_ID, "Exception: " + e, e);
		} finally {
			try {
				if (return_value) {
					Logger.debug(CLASS_ID + "????? ", "commited", null);
					conn.commit();
				} else {
					Logger.debug(CLASS_ID + "????? ", "rolled back", null);
					conn.rollback();
				}
			} 
			catch(SQLException sqle) {
				Logger.debug(CLASS_ID, "sql exception: " + sqle, sqle);
			}
			// Closes the statement after the commit or rollback, on both success and failure.
			SQLHelper.closeStatement(cs);
		}

		Logger.debug(CLASS_ID, " processDocumentMapping return: " + return_value, null);
		return return_value;

	}

	/**
	 * Returns null when the pool throws; init treats null as a reason to exit. The log message
	 * replaces the password with asterisks.
	 */
	protected static Connection getConnection(Properties props, Controller controller) throws SQLException {
		Connection conn = null;
		String connectionURL = Controller.getProperty("DBURL");
		String user = Controller.getProperty("DBUSER");
		String password = Controller.getProperty("DBPASSWD");
		try {
			conn = Controller.getConnectionPool().getConnection(CLASS_ID, connectionURL, user, password);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Connection cannot be obtained for " + connectionURL + ';' + user + ';'
					+ "******" + ".", e);
		}

		return conn;
	}

	/**
	 * Only the array length matters. Five names with "ms_dms_docs_api" give "call ms_dms_docs_api
	 * (?,?,?,?,?)"; an empty array gives "call ms_dms_docs_api ()".
	 */
	static String prepareSQLQuery(String queryParams[], String stored_procedure) {
		String q = "call " + stored_procedure + " (";

		for (int i = 0; i < queryParams.length; i++) {
			q += "?";
			if (i < queryParams.length - 1) {
				q += ",";
			}
		}
		q += ")";

		return q;
	}

	private final static String CLASS_ID = "DmsProcessFiles";

	// parameter names of the document mapping stored procedure
	static String si_relationships[] = {
    "x_ent_name",
    "x_source_doc_dir",
    "x_dest_doc_dir",
    "x_error_code",
    "x_error_message"};

	private int si_relationship_types[][] = { { Types.VARCHAR, IN }, { Types.VARCHAR, IN }, { Types.VARCHAR, IN },
			{ Types.INTEGER, INOUT }, { Types.VARCHAR, INOUT }, };

	// parameter types
	private static final int IN = 0, OUT = 1, INOUT = 2;

	/**
	 * Set by init and registered globally through Controller.setThis.
	 */
	private static Controller controller;
}
