package com.fendatix.dataaccess.derby.ver10.sp;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The procedure body is empty, so retCode, sqlCode and sqlState are never written and callers see
 * whatever they passed in.
 */
public class SI_APP_SV {	

	/**
	* Stored procedure entry point; intentionally does nothing.
	**/
	public static void process_database_driver(
			int[] retCode, String nlsType, String driverCreateDate, 
			String driverPackageName, String driverClassName, 
        Date driverExpiryDate,  Date driverSysEndDate, 
        int typeId, int driverId,
			String driverUserId, String driverPassword,
			int[] sqlCode, String[] sqlState) {
	}
	
	

	/**
	 * An application type: 1 vendor application id IN OUT (0 for a new one), 2 name, 3
	 * description, 4 version, created by, last updated by, xml, comments, error code, error
	 * message.
	 */
	public static class process_application_type extends TableProcedure {
		protected void run() throws SQLException {
			save(id(1) == null ? 'I' : 'U', "SI_VENDOR_APPLICATIONS", "SI_VENDOR_APPLICATIONS_S", 1,
				"VENDOR_APPLICATION_ID, APPLICATION_NAME, DESCRIPTION, VERSION, CREATION_DATE", null, str(2), str(3), str(4), now());
		}
	}

	/**
	 * A table of an application type: 1 table id IN OUT (0 for a new one), 2 vendor application
	 * id, 3 name, 4 description, created by, last updated by, xml, comments, error code, error
	 * message.
	 */
	public static class process_table extends TableProcedure {
		protected void run() throws SQLException {
			save(id(1) == null ? 'I' : 'U', "SI_TABLES", "SI_TABLES_S", 1, "TABLE_ID, VENDOR_APPLICATION_ID, TABLE_NAME, DESCRIPTION",
				null, num(2), str(3), str(4));
		}
	}

	/**
	 * A column of such a table: 1 column id IN OUT (0 for a new one), 2 table id, 3 vendor
	 * application id, 4 name, 5 data type, 6 size, 7 sequence, 8 description, created by, last
	 * updated by, xml, comments, error code, error message.
	 */
	public static class process_column extends TableProcedure {
		protected void run() throws SQLException {
			save(id(1) == null ? 'I' : 'U', "SI_COLUMNS", "SI_COLUMNS_S", 1, "COLUMN_ID, TABLE_ID, COLUMN_NAME, COLUMN_TYPE, COLUMN_SIZE,"
				+ " COLUMN_SEQUENCE, DESCRIPTION", null, num(2), str(4), str(5), num(6), num(7), str(8));
		}
	}

	/**
	 * Removes the table of that name (1) of an application type (2) with its columns; 3 error
	 * code, 4 error message.
	 */
	public static class delete_table extends TableProcedure {
		protected void run() throws SQLException {
			exec("DELETE FROM SI_COLUMNS WHERE TABLE_ID IN (SELECT TABLE_ID FROM SI_TABLES WHERE UPPER(TABLE_NAME) = UPPER(?)"
				+ " AND VENDOR_APPLICATION_ID = ?)", str(1), num(2));
			exec("DELETE FROM SI_TABLES WHERE UPPER(TABLE_NAME) = UPPER(?) AND VENDOR_APPLICATION_ID = ?", str(1), num(2));
		}
	}

	/**
	 * Removes the column of that name (1) of a table (2) of an application type (3); 4 error
	 * code, 5 error message.
	 */
	public static class delete_column extends TableProcedure {
		protected void run() throws SQLException {
			exec("DELETE FROM SI_COLUMNS WHERE UPPER(COLUMN_NAME) = UPPER(?) AND TABLE_ID IN (SELECT TABLE_ID FROM SI_TABLES"
				+ " WHERE UPPER(TABLE_NAME) = UPPER(?) AND VENDOR_APPLICATION_ID = ?)", str(1), str(2), num(3));
		}
	}

	/** A name that may stand in DDL (a letter, then letters, digits, _, $, #); refused otherwise. */
	static String identifier(String name) throws SQLException {
		if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_$#]{0,29}"))
			throw TableProcedure.failure("Invalid name " + name);
		return name.toUpperCase();
	}

	/**
	 * A data table of the enterprise, kept in the database: 1 mode, 2 name, 3 table id IN OUT, 4
	 * tablespace, 5 enterprise id, 6 user id, 7 description, 8 error code, 9 error message. INSERT
	 * creates the table (a name of no other table), DELETE drops it with its column rows.
	 */
	public static class process_data_table extends TableProcedure {
		protected void run() throws SQLException {
			char mode = mode(1);
			String name = identifier(str(2));
			Long id = mode == 'I' ? null : num(3);
			if (mode == 'I' && (columnsOrNull(conn, name) != null || exists("SELECT 1 FROM SI_DATA_TABLES WHERE UPPER(TABLE_NAME) = ?", name)))
				throw failure("Table " + name + " already exists");
			if (mode == 'D') {
				exec("DELETE FROM SI_DATA_COLUMNS WHERE TABLE_ID = ?", id);
				exec("DROP TABLE " + name);
			}
			save(mode, "SI_DATA_TABLES", "SI_DATA_TABLES_S", 3, "TABLE_ID, TABLE_NAME, TABLESPACE_NAME, ENTERPRISE_ID, CREATED_BY,"
				+ " DESCRIPTION, CREATION_DATE", id, name, str(4), num(5), num(6), str(7), now());
			if (mode == 'I')
				exec("CREATE TABLE " + name + " ()");
		}
	}

	/**
	 * A column of a data table, kept in the database: 1 mode, 2 table id, 3 table name, 4
	 * enterprise id, 5 user id, 6 column id IN OUT, 7 name, 8 title, 9 type (the meaning of a
	 * METRIC_COLUMN_TYPE lookup: code 1 text, 2 date, 3 number), 10 sequence, 11 width, 12
	 * required flag, 13 unique flag, 14 description, 15 error code, 16 error message.
	 */
	public static class process_data_column extends TableProcedure {
		protected void run() throws SQLException {
			char mode = mode(1);
			String table = identifier(str(3));
			String name = identifier(str(7));
			Long id = mode == 'I' ? null : num(6);
			String old = id == null ? null : (String)one("SELECT COLUMN_NAME FROM SI_DATA_COLUMNS WHERE COLUMN_ID = ?", id);
			if (mode == 'D') {
				if (old != null)
					exec("ALTER TABLE " + table + " DROP COLUMN " + identifier(old));
			} else {
				String code = (String)one("SELECT MIN(LOOKUP_CODE) FROM SI_LOOKUPS WHERE LOOKUP_TYPE = 'METRIC_COLUMN_TYPE' AND MEANING = ?", str(9));
				String type = "2".equals(code) ? "DATE" : "3".equals(code) ? "NUMBER" : "VARCHAR2(" + (num(11) == null || num(11).longValue() <= 0 ? 4000 : num(11).longValue()) + ")";
				if (old == null)
					exec("ALTER TABLE " + table + " ADD COLUMN " + name + " " + type);
				else {
					if (!old.equalsIgnoreCase(name))
						exec("ALTER TABLE " + table + " ALTER COLUMN " + identifier(old) + " RENAME TO " + name);
					exec("ALTER TABLE " + table + " ALTER COLUMN " + name + " SET DATA TYPE " + type);
				}
			}
			save(mode, "SI_DATA_COLUMNS", "SI_DATA_COLUMNS_S", 6, "COLUMN_ID, TABLE_ID, COLUMN_NAME, COLUMN_TITLE, COLUMN_TYPE,"
				+ " COLUMN_SEQUENCE, WIDTH, REQUIRED_FLAG, UNIQUE_FLAG, DESCRIPTION, START_DATE", id, num(2), name, str(8), str(9), num(10),
				num(11), str(12), str(13), str(14), now());
		}
	}

	/**
	 * A database driver: 1 driver id IN OUT (0 for a new one), 2 database type, 3 version, 4
	 * driver class, 5 URL pattern, 6 start date, 7 end date, created by, last updated by, 10 xml,
	 * 11 comments, error code, error message.
	 */
	public static class process_database_driver extends TableProcedure {
		protected void run() throws SQLException {
			save(id(1) == null ? 'I' : 'U', "SI_DATABASE_DRIVERS", "SI_DATABASE_DRIVERS_S", 1, "DB_DRIVER_ID, DATABASE_TYPE,"
				+ " DATABASE_VERSION, DRIVER_NAME, URL_PATTERN, START_DATE, END_DATE, XML, COMMENTS, CREATION_DATE", null, str(2), str(3),
				str(4), str(5), date(6), date(7), str(10), str(11), now());
		}
	}

	/**
	 * An application of an enterprise: 1 enterprise name, 2 application id IN OUT (0 for a new
	 * one), 3 name, 4 most agent connections, 5 database URL, 6 login, 7 password, 8 property xml,
	 * 9 database type, 10 version, 11 agent name, 12 application type id, 13 archive period, 14
	 * its unit, 15 comments, 16 start date, 17 end date, created by, last updated by, 20 xml,
	 * error code, error message. A name is unique in its enterprise.
	 */
	public static class process_ent_application extends TableProcedure {
		protected void run() throws SQLException {
			long ent = enterpriseId(conn, str(1));
			Long id = id(2);
			if (exists("SELECT 1 FROM SI_ENT_APPLICATIONS WHERE ENTERPRISE_ID = ? AND UPPER(APPLICATION_NAME) = UPPER(?) AND APPLICATION_ID <> ?",
					new Long(ent), str(3), id == null ? new Long(-1) : id))
				throw failure("Application " + str(3) + " already exists");
			save(id == null ? 'I' : 'U', "SI_ENT_APPLICATIONS", "SI_ENT_APPLICATIONS_S", 2, "APPLICATION_ID, ENTERPRISE_ID, APPLICATION_NAME,"
				+ " MAX_LITE_AGENT_CONNECTIONS, DATABASE_URL, DB_LOGIN, DB_PASSWORD, PROPERTY_XML, DATABASE_TYPE, DATABASE_VERSION,"
				+ " LITE_AGENT_NAME, VENDOR_APPLICATION_ID, ARCHIVE_PERIOD_INTERVAL, ARCHIVE_PERIOD_INTERVAL_TYPE, COMMENTS, START_DATE,"
				+ " END_DATE, XML, APPLICATION_TYPE_NAME", null, new Long(ent), str(3), num(4), str(5), str(6), str(7), str(8), str(9),
				str(10), str(11), id(12), num(13), str(14), str(15), date(16) != null ? date(16) : now(), date(17), str(20),
				id(12) == null ? null : one("SELECT APPLICATION_NAME FROM SI_VENDOR_APPLICATIONS WHERE VENDOR_APPLICATION_ID = ?", id(12)));
		}
	}

	/**
	 * Copies the infolets of an enterprise that match the source (0 and null match all) into an
	 * application and infolet group: 1 enterprise id, 2 enterprise name, 3 source application id,
	 * 4 source infolet group (its name, or id; "All" matches all), 5 source category id, 6 source
	 * infolet name (a LIKE pattern), 7 run mode of the copies (0 and null keep the source's), 8
	 * destination application id, 9 destination infolet group (name or id), 10 prefix of the copies'
	 * names, 11 user id, 12 error code, 13 error message. A copy takes every column of the infolet
	 * and of its columns (SI_METRIC_COLUMNS), a new id, the prefixed name, a place in the
	 * destination group, and is not ready to run.
	 */
	public static class process_copy_metrics extends TableProcedure {
		protected void run() throws SQLException {
			Long ent = id(1) != null ? id(1) : new Long(enterpriseId(conn, str(2)));
			Long group = group(ent, 9);
			List<Object[]> sources = rows("SELECT METRIC_ID, METRIC_NAME, METRIC_RUN_MODE FROM SI_METRICS WHERE ENTERPRISE_ID = ?1"
				+ " AND (?2 IS NULL OR APPLICATION_ID = ?2) AND (?3 IS NULL OR METRIC_ID IN (SELECT METRIC_ID FROM SI_METRIC_GROUP_DETAILS"
				+ " WHERE METRIC_GROUP_ID = ?3)) AND (?4 IS NULL OR METRIC_CATEGORY = CAST(?4 AS VARCHAR)) AND (?5 IS NULL OR METRIC_NAME LIKE ?5)",
				ent, id(3), group(ent, 4), id(5), str(6));
			if (sources.isEmpty())
				throw failure("No infolet to copy");
			String prefix = str(10) == null ? "" : str(10);
			for (Object[] source : sources) {
				String name = prefix + source[1];
				if (exists("SELECT 1 FROM SI_METRICS WHERE ENTERPRISE_ID = ? AND METRIC_NAME = ?", ent, name))
					throw failure("Infolet " + name + " already exists");
				Long copy = new Long(nextVal(conn, "SI_METRICS_S"));
				copyRows("SI_METRICS_T", source[0], new String[] { "METRIC_ID", "METRIC_NAME", "APPLICATION_ID", "METRIC_GROUP_ID",
					"METRIC_RUN_MODE", "METRIC_READY_FLAG", "LAST_UPDATED_BY", "CREATION_DATE", "LAST_UPDATE_DATE" },
					new Object[] { copy, name, num(8), group, id(7) != null ? id(7) : source[2], "N", num(11), now(), now() });
				copyRows("SI_METRIC_COLUMNS", source[0], new String[] { "METRIC_ID" }, new Object[] { copy });
				if (group != null)
					exec("INSERT INTO SI_METRIC_GROUP_DETAILS (METRIC_GROUP_ID, METRIC_ID, START_DATE) VALUES (?, ?, ?)", group, copy, now());
			}
		}

		/** The infolet group of parameter i (a name or an id) in the enterprise; null for none or "All". */
		private Long group(Long ent, int i) throws SQLException {
			String g = str(i);
			if (g == null || g.equals("0") || g.equalsIgnoreCase("All"))
				return null;
			Long id = oneLong("SELECT MIN(METRIC_GROUP_ID) FROM SI_METRIC_GROUPS WHERE ENTERPRISE_ID = ? AND (UPPER(METRIC_GROUP_NAME) = UPPER(?)"
				+ " OR CAST(METRIC_GROUP_ID AS VARCHAR) = ?)", ent, g, g);
			if (id == null)
				throw failure("Infolet group " + g + " does not exist");
			return id;
		}

		/** Copies the rows of the infolet (METRIC_ID) with the given columns set to the values. */
		private void copyRows(String table, Object metricId, String[] set, Object[] values) throws SQLException {
			StringBuffer columns = new StringBuffer();
			StringBuffer select = new StringBuffer();
			List<Object> args = new ArrayList<Object>();
			for (Object column : columns(conn, table)) {
				int i = Arrays.asList(set).indexOf(column);
				columns.append(columns.length() == 0 ? "" : ", ").append(column);
				select.append(select.length() == 0 ? "" : ", ").append(i < 0 ? column : "?");
				if (i >= 0)
					args.add(values[i]);
			}
			args.add(metricId);
			exec("INSERT INTO " + table + " (" + columns + ") SELECT " + select + " FROM " + table + " WHERE METRIC_ID = ?", args.toArray());
		}
	}

	/**
	 * Logs a problem that the server reports: 1 source id, 2 error type, 3 message, 5 user, 6
	 * source description, 8 enterprise id, 9 application id, 12 creation date, 14 last update
	 * date, 16 action flag, 17 enterprise name, 18 application name, 19 source name, 20 status,
	 * 21 error message.
	 */
	public static class report_problem extends TableProcedure {
		protected void run() throws SQLException {
			write('I', "SI_APPLICATION_ERROR_LOG", 0, "ERROR_SOURCE_ID, ERROR_TYPE, ERROR_MESSAGE, ERROR_SOURCE_NAME, ENTERPRISE_ID,"
				+ " APPLICATION_ID, CREATION_DATE, LAST_UPDATE_DATE, ACTION_FLAG, ENTERPRISE_NAME, APPLICATION_NAME", num(1), str(2), str(3),
				str(19) != null ? str(19) : str(6), num(8), num(9), date(12) != null ? date(12) : now(), date(14) != null ? date(14) : now(),
				str(16), str(17), str(18));
		}
	}
}
