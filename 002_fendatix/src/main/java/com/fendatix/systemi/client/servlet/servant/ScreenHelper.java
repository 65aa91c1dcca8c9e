/*
 * Drives one data-entry screen: it holds the screen's input objects, matches the fields of a
 * stored procedure to those objects by name, and moves values between the HTTP request, a result
 * map used for display, and the database. fill loads the map, from a query in edit mode or from
 * the objects' own doFill otherwise. validate, putback and read pass the request to every object.
 * write runs the main procedure through InsertRelation, then parameter, column and misc procedures
 * keyed by the event value, and commits only if every step returns no error. The connection field
 * is shared by write, InsertRelation, executeIt and the Insert* helpers, so those helpers only
 * work while write holds it.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.client.interfaces.ScreenInter;
import com.fendatix.systemi.server.component.NonSqlMetric;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.xml.sax.InputSource;

/**
 * Each procedure definition row is {name, type, direction}. It is turned into parallel name and
 * type arrays and a map of screen-object indexes, once per procedure family: main, parameter, misc
 * and column.
 */
public class ScreenHelper {

	/**
	 * Error keys in the result map. Each message is written under both the plain key and its "^"
	 * twin, and fill resets all four to null before loading.
	 */
	static final String VAR_ERROR = "err_alert";
	static final String VAR_ERROR_PARAM = "param_err_alert";
	static final String VAR_ERROR_J = "^err_alert";
	static final String VAR_ERROR_PARAM_J = "^param_err_alert";
	private static final String CLASS_ID = "ScreenHelper";
	// procedure parameter type code for encoded values
	private static final int TYPE_ENCODE = 4002;
	/**
	 * Screen objects, in order. The numbers stored in MAP, PARAM_MAP, MISC_MAP and COLUMN_MAP are
	 * indexes into this array.
	 */
	public ObjectInter[] SCREEN_OBJS;
	ScreenHelper temp_sh;
	/**
	 * Request parameter names that fill copies into the map and addtags appends to URLs.
	 */
	String[] TAGS;
	String[] BUTTONS;
	/**
	 * One row per main-procedure field: [0] is the field name, and [1] is the index of the
	 * matching screen object as a decimal string, or "IGNORE" when no object has that name.
	 */
	String[][] MAP;
	public String PROC_NAME;
	String[] PROC_FIELDS;
	/**
	 * Row i describes procedure parameter i+1: [0] is a java.sql.Types code or TYPE_ENCODE, and
	 * [1] is 0 for IN, 1 for OUT, 2 for INOUT. A type or direction string that matches none of
	 * these leaves the entry at 0.
	 */
	int[][] PROC_TYPES;
	String[][] PARAM_MAP;
	String[][] temp_PARAM_MAP;
	String PARAM_PROC_NAME;
	String[] PARAM_PROC_FIELDS;
	int[][] PARAM_PROC_TYPES;
	/**
	 * Index in SCREEN_OBJS of the object that processPARAM picked. It is meaningful only after
	 * PARAM_FLAG has been set.
	 */
	int PARAM_INDEX;
	boolean PARAM_FLAG = false;
	/**
	 * Starts true and is replaced by the value held on the parameter object in processPARAM. When
	 * it is false, the non-stored column procedures are skipped.
	 */
	boolean PARAM_CHANGE_FLAG = true;
	boolean COLUMN_PROCEDURE_FLAG = false;
	String[][] COLUMN_MAP;
	String COLUMN_PROC_NAME;
	String[] COLUMN_PROC_FIELDS;
	int[][] COLUMN_PROC_TYPES;
	String[][] COLUMN_PROC_ARRAY;
	/**
	 * Number of column procedures registered through setColumnVar. Procedure n is stored in
	 * PROC_HASH under keys ending in n, counting from 1.
	 */
	int NUM_PROCS = 0;
	HashMap PROC_HASH;
	/**
	 * Holds "1" (stored) or "0" for each column procedure. Entry i-1 belongs to procedure i.
	 */
	Vector columnVector;
	String[][] MISC_MAP;
	String[][] temp_MISC_MAP;
	String MISC_PROC_NAME;
	String[] MISC_PROC_FIELDS;
	int[][] MISC_PROC_TYPES;
	int MISC_INDEX;
	boolean MISC_FLAG = false;
	/**
	 * Rows of {flag name, value}. When getFlag reports a flag as true, its value is put in the map
	 * under the flag name.
	 */
	String[][] FLAG_BASED_BUTTONS;
	boolean FLAG_BUTTON;
	boolean EDIT_TYPE;
	boolean EVENT_FLAG = false;
	boolean MERGE_FLAG = false;
	boolean COLUMN_FLAG = false;
	/**
	 * Must be set before a refresh fill or before this helper is passed to merge; otherwise both
	 * stop with the "memory" message.
	 */
	boolean MEM_FLAG = false;
	public boolean SPECIAL_METRIC_SCREEN_FLAG = false;
	/**
	 * EVENT_NAME is an output field of the main procedure. EVENT_ID is the value read from it
	 * after the call, then sent as the event and bound into every child procedure.
	 */
	String EVENT_ID, EVENT_NAME;
	int MET_TYPE;
	/**
	 * Set by fill and write from getDefaultConnection and handed back through returnConnection
	 * when they finish.
	 */
	public Connection connection;

	/**
	 * process_proc_fields has to run before process_screen_fields, because MAP is sized from
	 * PROC_FIELDS. Only the exact string "_EDT_" selects edit mode, and a null edittype throws.
	 */
	ScreenHelper(ObjectInter[] obj_arr, String[] arr, String name,
			String[][] proc_array, String[][] flag_button, String edittype) {
		SCREEN_OBJS = obj_arr;
		TAGS = arr;
		PROC_NAME = name;
		process_proc_fields(proc_array);
		process_screen_fields(obj_arr);
		if (edittype.equals("_EDT_")) {
			EDIT_TYPE = true;
		} else {
			EDIT_TYPE = false;
		}
		FLAG_BASED_BUTTONS = flag_button;
		FLAG_BUTTON = true;
		NUM_PROCS = 0;
		PROC_HASH = new HashMap();
	}

	/**
	 * Same as the constructor above, but without flag-based buttons, so fill skips the flag loop.
	 */
	ScreenHelper(ObjectInter[] obj_arr, String[] arr, String name,
			String[][] proc_array, String edittype) {
		SCREEN_OBJS = obj_arr;
		TAGS = arr;
		PROC_NAME = name;
		process_proc_fields(proc_array);
		process_screen_fields(obj_arr);
		if (edittype.equals("_EDT_")) {
			EDIT_TYPE = true;
		} else {
			EDIT_TYPE = false;
		}
		FLAG_BUTTON = false;
		NUM_PROCS = 0;
		PROC_HASH = new HashMap();
	}

	/**
	 * Leaves PROC_FIELDS, PROC_TYPES, MAP and PROC_HASH unassigned, so any method that reads them,
	 * such as write, merge or setColumnVar, needs them set before it runs.
	 */
	ScreenHelper(ObjectInter[] obj_arr, String[] arr, String edittype) {
		SCREEN_OBJS = obj_arr;
		TAGS = arr;
		PROC_NAME = null;
		if (edittype.equals("_EDT_")) {
			EDIT_TYPE = true;
		} else {
			EDIT_TYPE = false;
		}
		FLAG_BUTTON = false;
		NUM_PROCS = 0;
	}

	/**
	 * Example: the row {"x_id","INTEGER","INOUT"} gives PROC_FIELDS[i] = "x_id" and PROC_TYPES[i]
	 * = {Types.INTEGER, 2}. Every row must have at least three entries, and matching is exact and
	 * case-sensitive.
	 */
	public void process_proc_fields(String[][] proc_array) {
		PROC_FIELDS = new String[proc_array.length];
		PROC_TYPES = new int[proc_array.length][2];
		for (int i = 0; i < proc_array.length; i++) {
			PROC_FIELDS[i] = proc_array[i][0];
			if (proc_array[i][1].equals("INTEGER")) {
				PROC_TYPES[i][0] = Types.INTEGER;
			}
			if (proc_array[i][1].equals("VARCHAR")) {
				PROC_TYPES[i][0] = Types.VARCHAR;
			}
			if (proc_array[i][1].equals("DATE")) {
				PROC_TYPES[i][0] = Types.DATE;
			}
			if (proc_array[i][1].equals("ENCODE")) {
				PROC_TYPES[i][0] = TYPE_ENCODE;
			}
			if (proc_array[i][2].equals("IN")) {
				PROC_TYPES[i][1] = 0;
			}
			if (proc_array[i][2].equals("OUT")) {
				PROC_TYPES[i][1] = 1;
			}
			if (proc_array[i][2].equals("INOUT")) {
				PROC_TYPES[i][1] = 2;
			}
		}
	}

	/**
	 * The named field must be an output of the main procedure, because InsertRelation reads
	 * EVENT_ID from it and the child procedures look up the same name among their own fields.
	 */
	void setEvent(String event) {
		EVENT_NAME = event;
		EVENT_FLAG = true;
	}

	/**
	 * Example: with PROC_FIELDS {"a","b"}, where only "b" matches, and at object 3, MAP becomes
	 * {{"a","IGNORE"},{"b","3"}}.
	 */
	public void process_screen_fields(ObjectInter[] obj_arr) {
		MAP = new String[PROC_FIELDS.length][2];
		for (int i = 0; i < MAP.length; i++) {
			MAP[i][0] = PROC_FIELDS[i];
			int temp = get_number(obj_arr, MAP[i][0]);
			if (temp != -1) {
				MAP[i][1] = temp + "";
			} else {
				MAP[i][1] = "IGNORE";
			}
		}
	}
	/**
	 * Same mapping, built against this helper's own SCREEN_OBJS.
	 */
	public void process_screen_fields() {
		MAP = new String[PROC_FIELDS.length][2];
		for (int i = 0; i < MAP.length; i++) {
			MAP[i][0] = PROC_FIELDS[i];
			int temp = get_number(SCREEN_OBJS, MAP[i][0]);
			if (temp != -1) {
				MAP[i][1] = temp + "";
			} else {
				MAP[i][1] = "IGNORE";
			}
		}
	}

	/**
	 * The loop scans the whole array without stopping, so if several objects match, the last index
	 * wins. It returns -1 when none match.
	 */
	int get_number(ObjectInter[] str, String param) {
		int temp = -1;
		for (int i = 0; i < str.length; i++) {
			if (str[i].checkName(param)) {
				temp = i;
			}
		}
		return temp;
	}

	

	/**
	 * Returns false only when edit mode finds no row. A caught exception records a "1+"-prefixed
	 * message and still returns true. The request tags are copied in the finally block, so they
	 * are present even after an error, but not after the early memory return.
	 */
	public boolean fill(HttpServletRequest req, HashMap hmap,
			ScreenInter screeninter, boolean refresh) {
		PreparedStatement pStmt = null;
		ResultSet rsSet = null;
		boolean f = true;
		// The map is cleared on every call, so values from earlier fill, validate or putback calls
		// are dropped.
		hmap.clear();
		if (refresh == false) {
			hmap.put("x_SCREENHELPER_fill", "yes");
		}
		// A refresh without MEM_FLAG never touches the database. It leaves only the memory message
		// and returns true.
		if (refresh == true && !MEM_FLAG) {
			try {
				hmap.put(VAR_ERROR, screeninter.getResource().getString(
						"memory"));
				hmap
						.put(VAR_ERROR_J, screeninter.getResource().getString(
								"memory"));
			} catch (Exception e) {
				hmap.put(VAR_ERROR, "Missing .properties file");
				hmap.put(VAR_ERROR_J, "Missing .properties file");
			}
			return true;
		}

		hmap.put(VAR_ERROR, null);
		hmap.put(VAR_ERROR_PARAM, null);
		hmap.put(VAR_ERROR_J, null);
		hmap.put(VAR_ERROR_PARAM_J, null);
		try {

			// Kept in the field rather than a local variable. The finally block below hands it
			// back through returnConnection.
			connection = ((BaseFormProcessor) screeninter).getDefaultConnection(CLASS_ID,false);

			// Add mode and refresh let each object fill itself with no result set. Edit mode feeds
			// every object from the query built by prepareQuery.
			if (EDIT_TYPE == false || refresh == true) // add type
			{
				for (int i = 0; i < SCREEN_OBJS.length; i++) {
					SCREEN_OBJS[i].doFill(hmap,connection, refresh);
				}
				if (FLAG_BUTTON == true) {
					for (int j = 0; j < FLAG_BASED_BUTTONS.length; j++) {
						if (screeninter.getFlag(null, hmap,
								FLAG_BASED_BUTTONS[j][0]) == true) {
							hmap.put(FLAG_BASED_BUTTONS[j][0],
									FLAG_BASED_BUTTONS[j][1]);
						}
					}
				}
			} else {
				String statement_string = screeninter.prepareQuery();
				pStmt = connection.prepareStatement(statement_string);
				rsSet = pStmt.executeQuery();
				// Only the first row is read. Any further rows are ignored.
				if (rsSet.next() == true) {
					for (int i = 0; i < SCREEN_OBJS.length; i++) {
						SCREEN_OBJS[i].doFill(hmap, rsSet,connection);
					}
					if (FLAG_BUTTON == true) {
						for (int j = 0; j < FLAG_BASED_BUTTONS.length; j++) {
							if (screeninter.getFlag(rsSet, hmap,
									FLAG_BASED_BUTTONS[j][0]) == true) {
								hmap.put(FLAG_BASED_BUTTONS[j][0],
										FLAG_BASED_BUTTONS[j][1]);
							}
						}
					}
				} else {
					f = false;
				}
			}

		} catch (SQLException ex) {
			hmap.put(VAR_ERROR, "1+" + ex);
			hmap.put(VAR_ERROR_J, "1+" + ex);
			Logger.debug(CLASS_ID, "error", ex);
		} catch (Exception ex) {
			hmap.put(VAR_ERROR, "1+" + ex);
			hmap.put(VAR_ERROR_J, "1+" + ex);
			Logger.debug(CLASS_ID, "error", ex);
		} finally {
			SQLHelper.closeResultSet(rsSet);
			SQLHelper.closeStatement(pStmt);
			((BaseFormProcessor)screeninter).returnConnection(connection);

			// Each tag is stored twice, under ":" plus its name and under its bare name. Only the
			// first request value is used, and a missing parameter becomes "".
			for (int i = 0; i < TAGS.length; i++) {
				String[] temp_val = UnicodeHelper.getStringParameterValues(req, TAGS[i]);
				if (temp_val != null) {
					hmap.put(":" + TAGS[i], temp_val[0]);
					hmap.put(TAGS[i], temp_val[0]);
				} else {
					hmap.put(":" + TAGS[i], "");
					hmap.put(TAGS[i], "");
				}
			}
		}

		return f;
	}

	/**
	 * Plain non-refresh fill, which marks the map with x_SCREENHELPER_fill = "yes".
	 */
	public boolean fill(HttpServletRequest req, HashMap hmap,
			ScreenInter screeninter) {
		return fill(req, hmap, screeninter, false);
	}

	

	

	/**
	 * Example: TAGS {"id","name"} with id="7" and name="a b" gives "id=7&name=a+b&". Empty or
	 * missing values are skipped, the result ends with "&", and only spaces are changed.
	 */
	public String addtags(HttpServletRequest req) {
		String url = "";
		for (int i = 0; i < TAGS.length; i++) {
			String[] temp_val = UnicodeHelper.getStringParameterValues(req, TAGS[i]);
			if (temp_val != null) {
				if (!temp_val[0].equals("")) {
					url = url + TAGS[i] + "=" + temp_val[0].replace(' ', '+') + "&";
				}
			}
		}
		return url;
	}

	/**
	 * Same, appended to url_extension, each value URL-encoded.
	 */
	public String addtags(HttpServletRequest req, String url_extension) {
		// Example: prefix "page?" with id="7" gives "page?id=7&".
		String url = url_extension;
		for (int i = 0; i < TAGS.length; i++) {
			String[] temp_val = UnicodeHelper.getStringParameterValues(req, TAGS[i]);
			if (temp_val != null) {
				if (!temp_val[0].equals("")) {
					url = url + TAGS[i] + "=" + com.fendatix.util.HttpUtils.urlEncode(temp_val[0]) + "&";
				}
			}
		}
		return url;
	}

	

	/**
	 * Each row becomes a String[num_fields] filled from columns 1..num_fields. On an error it
	 * stores a "2+"-prefixed message and returns the rows read so far. It uses a local connection
	 * and leaves the field alone.
	 */
	public Vector getResult(HashMap hmap, ScreenInter screeninter, String query,
			int num_fields) {
		PreparedStatement pStmt = null;
		ResultSet rsSet = null;
		Vector v = new Vector();
		Logger.debug(CLASS_ID, "firstone=", null);
		Connection connection = null;
		try {

			connection = ((BaseFormProcessor) screeninter).getDefaultConnection(CLASS_ID,false);

			pStmt = connection.prepareStatement(query);
			Logger.debug(CLASS_ID, "before=", null);
			rsSet = pStmt.executeQuery();
			Logger.debug(CLASS_ID, "after=", null);
			while (rsSet.next()) {
				String[] value = new String[num_fields];
				for (int j = 1; j <= num_fields; j++) {
					// JDBC columns count from 1, so column j goes to slot j-1.
					value[j - 1] = rsSet.getString(j);
				}
				Logger.debug(CLASS_ID, "value=" + value[0], null);
				v.add(value);
			}

		} catch (SQLException ex) {
			hmap.put(VAR_ERROR, "2+" + ex);
			hmap.put(VAR_ERROR_J, "2+" + ex);
		} catch (Exception ex) {
			hmap.put(VAR_ERROR, "2+" + ex);
			hmap.put(VAR_ERROR_J, "2+" + ex);
		} finally {
			SQLHelper.closeResultSet(rsSet);
			SQLHelper.closeStatement(pStmt);
			((BaseFormProcessor) screeninter).returnConnection(connection);
		}
		return v;
	}

	/**
	 * Uses the connection field as it stands, so it must run while write holds the connection.
	 * SQL errors are logged and rethrown unchecked; other errors are only logged. The result is
	 * not read.
	 */
	public void executeIt(String query) {
		PreparedStatement pStmt = null;

		Logger.debug(CLASS_ID, "firstone=", null);
		try {
			pStmt = connection.prepareStatement(query);
			pStmt.executeQuery();
			Logger.debug(CLASS_ID, "execute success=", null);
		} catch (SQLException ex) {
			Logger.debug(CLASS_ID, "execute err=", ex);
			// When called from InsertRelation, this unchecked exception lands in that method's
			// catch (Exception) and becomes its error text, so write rolls back.
			throw new RuntimeException(ex);
		} catch (Exception ex) {
			Logger.debug(CLASS_ID, "execute errex=", ex);
		} finally {
			SQLHelper.closeStatement(pStmt);
		}
	}

	/**
	 * Every object is validated, with no early exit, so each one can record its own message. The
	 * "parameter" message is added only when a failing object reports isPARAM, and the "general"
	 * message is added once if any object fails.
	 */
	public boolean validate(HttpServletRequest req, HashMap hmap,
			ScreenInter screeninter) {
		boolean flag = true;
		for (int i = 0; i < SCREEN_OBJS.length; i++) {
			if (SCREEN_OBJS[i].validate(req, hmap) == false) {
				flag = false;
				if (SCREEN_OBJS[i].isPARAM() == true) {
					hmap.put(VAR_ERROR_PARAM, screeninter.getResource()
							.getString("parameter"));
					hmap.put(VAR_ERROR_PARAM_J, screeninter.getResource()
							.getString("parameter"));
				}
			}
		}
		try {
			if (flag == false) {
				hmap.put(VAR_ERROR, screeninter.getResource().getString(
						"general"));
				hmap.put(VAR_ERROR_J, screeninter.getResource().getString(
						"general"));
			}
		} catch (Exception e) {
			hmap.put(VAR_ERROR, "Missing .properties file");
			hmap.put(VAR_ERROR_J, "Missing .properties file");
		}
		return flag;
	}

	/**
	 * Sets the fill marker to "no", the opposite of the "yes" fill writes, then lets each object
	 * restore its own request values into the map.
	 */
	public void putback(HttpServletRequest req, HashMap hmap) {
		hmap.put("x_SCREENHELPER_fill", "no");
		for (int i = 0; i < SCREEN_OBJS.length; i++) {
			SCREEN_OBJS[i].putback(req, hmap);
		}
	}

	public void read(HttpServletRequest req) {
		for (int i = 0; i < SCREEN_OBJS.length; i++) {
			SCREEN_OBJS[i].read(req);
		}
	}

	/**
	 * Returns -1 for null or non-numeric text, because Integer.parseInt throws
	 * NumberFormatException in both cases.
	 */
	int toInt(String s) {
		int temp_int = -1;
		try {
			temp_int = Integer.parseInt(s);
		} catch (NumberFormatException nfx) {
			temp_int = -1;
		}
		return temp_int;
	}

	public boolean write(HttpServletRequest req, HashMap hmap,
			ScreenInter screeninter) {
		return write(req, hmap, screeninter, null);
	}

	/**
	 * Each row of seq_val_pairs is {field name, value} and gets its own InsertRelation run,
	 * stopping at the first error. The event is sent only after a commit. Any failure is formatted
	 * into the "specific" resource message and makes the method return false.
	 */
	public boolean write(HttpServletRequest req, HashMap hmap,
			ScreenInter screeninter, String[][] seq_val_pairs) {

		String s = null;
		String err_param = null;
		try {

			connection = ((BaseFormProcessor) screeninter).getDefaultConnection(CLASS_ID,false);

			// call InsertRelation for initial insert
			if (seq_val_pairs != null) {
				// Stops at the first pair whose run returns an error, so later pairs never run.
				for (int i = 0; i < seq_val_pairs.length && err_param == null; i++) {
					err_param = InsertRelation(req, hmap, seq_val_pairs[i][0],
							seq_val_pairs[i][1]);
				}
			} else {
				err_param = InsertRelation(req, hmap, null, null);
			}
			// A null from InsertRelation means success. Any text means the whole transaction on
			// this connection is rolled back.
			if (err_param == null) {
				connection.commit();
				if (EVENT_FLAG == true) {
					screeninter.sendEvent(EVENT_ID);
				}
			} else {
				connection.rollback();
				s = err_param;
			}

		} catch (SQLException ex) {
			s = "" + ex;
			Logger.debug(CLASS_ID, "error", ex);
		} catch (Exception ex) {
			s = "" + ex;
			Logger.debug(CLASS_ID, "error", ex);
		} finally {
			((BaseFormProcessor) screeninter).returnConnection(connection);
		}
		// The error text fills placeholder {0} of the "specific" message. If the resource lookup
		// fails, a fixed text is used instead.
		if (s != null) {
			try {
				hmap
						.put(VAR_ERROR, MessageFormat.format(screeninter
								.getResource().getString("specific"),
								new Object[] { s }));
				hmap
						.put(VAR_ERROR_J, MessageFormat.format(screeninter
								.getResource().getString("specific"),
								new Object[] { s }));
			} catch (Exception e) {
				hmap.put(VAR_ERROR, "Missing .properties file");
				hmap.put(VAR_ERROR_J, "Missing .properties file");
			}
			return false;
		}
		return true;
	}

	/**
	 * The other helper gets this helper's PROC_FIELDS and PROC_TYPES arrays themselves, not
	 * copies, and its MAP is rebuilt against its own objects. Its stored values can then fill the
	 * same parameter positions in the main call. MERGE_FLAG also makes processPARAM and
	 * processMISC build the temp_ maps.
	 */
	public boolean merge(ScreenHelper temp_sh_temp, HashMap hmap,
			ScreenInter screeninter) {
		this.temp_sh = temp_sh_temp;
		if (temp_sh.MEM_FLAG == false) {
			try {
				hmap.put(VAR_ERROR, screeninter.getResource().getString(
						"memory"));
				hmap
						.put(VAR_ERROR_J, screeninter.getResource().getString(
								"memory"));
			} catch (Exception e) {
				hmap.put(VAR_ERROR, "Missing .properties file");
				hmap.put(VAR_ERROR_J, "Missing .properties file");
			}
			return false;
		}
		MERGE_FLAG = true;
		temp_sh.PROC_FIELDS = PROC_FIELDS;
		temp_sh.PROC_TYPES = PROC_TYPES;
		temp_sh.process_screen_fields(temp_sh.SCREEN_OBJS);
		return true;
	}

	public void setType(int type) {
		MET_TYPE = type;
	}

	public void setMemflag() {
		MEM_FLAG = true;
	}

	public void unsetMemflag() {
		MEM_FLAG = false;
	}

	/**
	 * Uses the last object whose isPARAM is true. If there is none, it returns and leaves
	 * PARAM_FLAG unchanged. Otherwise it parses that object's procedure rows the same way
	 * process_proc_fields does, maps them to screen objects, and loads the object's values from
	 * the request.
	 */
	void processPARAM(HttpServletRequest req) {
		int temp = -1;
		for (int i = 0; i < SCREEN_OBJS.length; i++) {
			if (SCREEN_OBJS[i].isPARAM() == true) {
				temp = i;
			}
		}
		if (temp == -1) {
			return;
		}
		PARAM_INDEX = temp;
		PARAM_PROC_NAME = ((HiddenA) SCREEN_OBJS[PARAM_INDEX]).PARAM_PROC_NAME;
		String[][] proc_param_list = ((HiddenA) SCREEN_OBJS[PARAM_INDEX]).PARAM_PROC_ARRAY;
		PARAM_PROC_FIELDS = new String[proc_param_list.length];
		PARAM_PROC_TYPES = new int[proc_param_list.length][2];
		for (int i = 0; i < proc_param_list.length; i++) {
			PARAM_PROC_FIELDS[i] = proc_param_list[i][0];
			if (proc_param_list[i][1].equals("INTEGER")) {
				PARAM_PROC_TYPES[i][0] = Types.INTEGER;
			}
			if (proc_param_list[i][1].equals("VARCHAR")) {
				PARAM_PROC_TYPES[i][0] = Types.VARCHAR;
			}
			if (proc_param_list[i][1].equals("DATE")) {
				PARAM_PROC_TYPES[i][0] = Types.DATE;
			}
			if (proc_param_list[i][1].equals("ENCODE")) {
				PARAM_PROC_TYPES[i][0] = TYPE_ENCODE;
			}
			if (proc_param_list[i][2].equals("IN")) {
				PARAM_PROC_TYPES[i][1] = 0;
			}
			if (proc_param_list[i][2].equals("OUT")) {
				PARAM_PROC_TYPES[i][1] = 1;
			}
			if (proc_param_list[i][2].equals("INOUT")) {
				PARAM_PROC_TYPES[i][1] = 2;
			}
		}
		// process screen fields
		PARAM_MAP = new String[PARAM_PROC_FIELDS.length][2];
		for (int j = 0; j < PARAM_MAP.length; j++) {
			PARAM_MAP[j][0] = PARAM_PROC_FIELDS[j];
			int temp_temp = get_number(SCREEN_OBJS, PARAM_MAP[j][0]);

			if (temp_temp != -1) {
				PARAM_MAP[j][1] = temp_temp + "";
			} else {
				PARAM_MAP[j][1] = "IGNORE";
			}

		}
		// With a merge, the same parameter fields are also looked up among the merged helper's
		// objects. setParams on that helper then reads its stored values at these indexes.
		if (MERGE_FLAG == true) {
			temp_PARAM_MAP = new String[PARAM_PROC_FIELDS.length][2];

			for (int j = 0; j < PARAM_MAP.length; j++) {
				temp_PARAM_MAP[j][0] = PARAM_PROC_FIELDS[j];
				int temp_temp = get_number(temp_sh.SCREEN_OBJS,
						temp_PARAM_MAP[j][0]);

				if (temp_temp != -1) {
					temp_PARAM_MAP[j][1] = temp_temp + "";
				} else {
					temp_PARAM_MAP[j][1] = "IGNORE";
				}

			}
		}

		// read values from request in hidden array
		SCREEN_OBJS[PARAM_INDEX].read(req);
		// Copied after read, so the flag reflects the values just taken from the request.
		PARAM_CHANGE_FLAG = ((HiddenA) SCREEN_OBJS[PARAM_INDEX]).
							 PARAM_CHANGE_FLAG;
		PARAM_FLAG = true;
	}

	/**
	 * The caller passes the object's index. The same object is cast and read here, so the index
	 * must point at a misc object. Unlike processPARAM, this sets no flag.
	 */
	void processMISC(HttpServletRequest req, int tempMISCINDEX) {
		MISC_INDEX = tempMISCINDEX;
		MISC_PROC_NAME = ((HiddenM) SCREEN_OBJS[MISC_INDEX]).MISC_PROC_NAME;
		String[][] proc_misc_list = ((HiddenM) SCREEN_OBJS[MISC_INDEX]).MISC_PROC_ARRAY;
		MISC_PROC_FIELDS = new String[proc_misc_list.length];
		MISC_PROC_TYPES = new int[proc_misc_list.length][2];
		for (int i = 0; i < proc_misc_list.length; i++) {
			MISC_PROC_FIELDS[i] = proc_misc_list[i][0];
			if (proc_misc_list[i][1].equals("INTEGER")) {
				MISC_PROC_TYPES[i][0] = Types.INTEGER;
			}
			if (proc_misc_list[i][1].equals("VARCHAR")) {
				MISC_PROC_TYPES[i][0] = Types.VARCHAR;
			}
			if (proc_misc_list[i][1].equals("DATE")) {
				MISC_PROC_TYPES[i][0] = Types.DATE;
			}
			if (proc_misc_list[i][1].equals("ENCODE")) {
				MISC_PROC_TYPES[i][0] = TYPE_ENCODE;
			}
			if (proc_misc_list[i][2].equals("IN")) {
				MISC_PROC_TYPES[i][1] = 0;
			}
			if (proc_misc_list[i][2].equals("OUT")) {
				MISC_PROC_TYPES[i][1] = 1;
			}
			if (proc_misc_list[i][2].equals("INOUT")) {
				MISC_PROC_TYPES[i][1] = 2;
			}
		}
		// process screen fields
		MISC_MAP = new String[MISC_PROC_FIELDS.length][2];
		for (int j = 0; j < MISC_MAP.length; j++) {
			MISC_MAP[j][0] = MISC_PROC_FIELDS[j];
			int temp_temp = get_number(SCREEN_OBJS, MISC_MAP[j][0]);

			if (temp_temp != -1) {
				MISC_MAP[j][1] = temp_temp + "";
			} else {
				MISC_MAP[j][1] = "IGNORE";
			}
			Logger.debug(CLASS_ID, "MISC_MAP[i][0]=" + MISC_MAP[j][0], null);
			Logger.debug(CLASS_ID, "MISC_MAP[i][1]=" + MISC_MAP[j][1], null);
		}
		if (MERGE_FLAG == true) {
			temp_MISC_MAP = new String[MISC_PROC_FIELDS.length][2];

			for (int j = 0; j < MISC_MAP.length; j++) {
				temp_MISC_MAP[j][0] = MISC_PROC_FIELDS[j];
				int temp_temp = get_number(temp_sh.SCREEN_OBJS,
						temp_MISC_MAP[j][0]);

				if (temp_temp != -1) {
					temp_MISC_MAP[j][1] = temp_temp + "";
				} else {
					temp_MISC_MAP[j][1] = "IGNORE";
				}
				Logger.debug(CLASS_ID, "MISC_MAP[i][0]=" + MISC_MAP[j][0],
						null);
				Logger.debug(CLASS_ID, "MISC_MAP[i][1]=" + MISC_MAP[j][1],
						null);
			}
		}

		// read values from request in hidden array
		SCREEN_OBJS[MISC_INDEX].read(req);
	}

	/**
	 * The first call creates the vector. Example: two calls store "COLUMN_PROC_NAME1" and
	 * "COLUMN_PROC_NAME2", and both get "0", meaning non-stored.
	 */
	public void setColumnVar(String[][] proc_column_list, String column_proc) {
		if (NUM_PROCS == 0) {
			columnVector = new Vector();
		}
		NUM_PROCS++;
		columnVector.add("0");
		PROC_HASH.put("COLUMN_PROC_NAME" + NUM_PROCS, column_proc);
		PROC_HASH.put("COLUMN_PROC_ARRAY" + NUM_PROCS, proc_column_list);
		COLUMN_FLAG = true;
	}

	/**
	 * Example: stored=true adds "1". That procedure then runs after the parameter branch whether
	 * or not PARAM_FLAG is set, while a "0" procedure runs only inside it.
	 */
	public void setColumnVar(String[][] proc_column_list, String column_proc,
			boolean stored) {
		if (NUM_PROCS == 0) {
			columnVector = new Vector();
		}
		NUM_PROCS++;
		if (stored == true)
			columnVector.add("1");
		else
			columnVector.add("0");
		PROC_HASH.put("COLUMN_PROC_NAME" + NUM_PROCS, column_proc);
		PROC_HASH.put("COLUMN_PROC_ARRAY" + NUM_PROCS, proc_column_list);
		COLUMN_FLAG = true;
	}

/**
 * temp_num must be between 1 and NUM_PROCS. The COLUMN_* fields are overwritten on every call, so
 * they describe only the procedure most recently prepared.
 */
void processCOLUMN(HttpServletRequest req,int temp_num)
	{
		COLUMN_PROC_NAME=(String)PROC_HASH.get("COLUMN_PROC_NAME"+temp_num);
		COLUMN_PROC_ARRAY=(String[][])PROC_HASH.get("COLUMN_PROC_ARRAY"+temp_num);
		COLUMN_PROC_FIELDS=new String[COLUMN_PROC_ARRAY.length];
		COLUMN_PROC_TYPES=new int[COLUMN_PROC_ARRAY.length][2];
		for(int i=0;i<COLUMN_PROC_ARRAY.length;i++)
		{
			COLUMN_PROC_FIELDS[i]=COLUMN_PROC_ARRAY[i][0];
			if(COLUMN_PROC_ARRAY[i][1].equals("INTEGER"))
			{
				COLUMN_PROC_TYPES[i][0]=Types.INTEGER;
			}
			if(COLUMN_PROC_ARRAY[i][1].equals("VARCHAR"))
			{
				COLUMN_PROC_TYPES[i][0]=Types.VARCHAR;
			}
			if(COLUMN_PROC_ARRAY[i][1].equals("DATE"))
			{
				COLUMN_PROC_TYPES[i][0]=Types.DATE;
			}
			if(COLUMN_PROC_ARRAY[i][1].equals("ENCODE"))
			{
				COLUMN_PROC_TYPES[i][0]=TYPE_ENCODE;
			}
			if(COLUMN_PROC_ARRAY[i][2].equals("IN"))
			{
				COLUMN_PROC_TYPES[i][1]=0;
			}
			if(COLUMN_PROC_ARRAY[i][2].equals("OUT"))
			{
				COLUMN_PROC_TYPES[i][1]=1;
			}
			if(COLUMN_PROC_ARRAY[i][2].equals("INOUT"))
			{
				COLUMN_PROC_TYPES[i][1]=2;
			}
		}
                //process screen fields
		COLUMN_MAP=new String[COLUMN_PROC_FIELDS.length][2];
		for(int j=0;j<COLUMN_MAP.length;j++)
		{
			COLUMN_MAP[j][0]=COLUMN_PROC_FIELDS[j];
			int temp_temp=get_number(SCREEN_OBJS,COLUMN_MAP[j][0]);

			if(temp_temp!=-1)
			{
				COLUMN_MAP[j][1]=temp_temp+"";
			}
			else
			{
				COLUMN_MAP[j][1]="IGNORE";
			}
		}
	}

/**
 * Does nothing unless some object reports isXML, and the last such object is used. Each object
 * that reports isXMLfield is written into a metric as a name/value pair. The resulting XML is
 * handed to that object through putValue, then parsed again and its error message logged.
 */
void readintoXML(HttpServletRequest req)
{
int temp=-1;
for(int i=0;i<SCREEN_OBJS.length;i++)
{
	if(SCREEN_OBJS[i].isXML()==true)
	{
		temp=i;
	}
}
if(temp==-1)
{
	return;
}

// The metric starts from a null InputSource and takes MET_TYPE, so setType must be called before
// write if the type matters.
NonSqlMetric metric = NonSqlMetric.createFromXml((InputSource) null);

Logger.debug(CLASS_ID, "The type is " + MET_TYPE, null);
metric.setType(MET_TYPE);

	Logger.debug(CLASS_ID, "The number of the xml str is " +temp, null);
	for(int i=0;i<SCREEN_OBJS.length;i++)
	{

		if(SCREEN_OBJS[i].isXMLfield()==true)
		{
			metric.setField(SCREEN_OBJS[i].getName(), SCREEN_OBJS[i].getValue(req,SCREEN_OBJS[i].getName()));

			Logger.debug(CLASS_ID, "Name= "+SCREEN_OBJS[i].getName()+" Value= "+SCREEN_OBJS[i].getValue(req,SCREEN_OBJS[i].getName()), null);
		}
	}
	HashMap temphash = new HashMap();
	SCREEN_OBJS[temp].putValue(temphash,metric.getInXml());
	Logger.debug(CLASS_ID, "The value of the xml str is " +metric.getInXml(), null);
	// Re-parsing the produced XML serves only to fetch and log getErrorMessage. Nothing here stops
	// the write when it reports an error.
	NonSqlMetric metric1 = NonSqlMetric.createFromXml(metric.getInXml());
	metric1.setType(MET_TYPE);
	String err = metric1.getErrorMessage();
	if(err!=null)
	{
		Logger.debug(CLASS_ID, "The error is "+err, null);
	}

	for(int i=0;i<SCREEN_OBJS.length;i++)
	{

		if(SCREEN_OBJS[i].isXMLfield()==true)
		{
		}
	}

}

/**
 * Returns null on success or the error text. It binds and runs the main procedure, reads EVENT_ID
 * and x_error_code, then runs parameter rows, column procedures and misc rows in that order, each
 * step only while no error has been recorded. If prepareCallableStatement returns null, it returns
 * null and runs nothing.
 */
String InsertRelation(HttpServletRequest req,HashMap hmap,
		      String dflt_name, String dflt_value)
	{
		String err_param=null;
		java.sql.CallableStatement cstmt=null;

		String query=SQLHelper.prepareSQLQuery(1,PROC_FIELDS,PROC_NAME);
		cstmt=SQLHelper.prepareCallableStatement(connection,PROC_FIELDS,PROC_TYPES,query);
 		if(cstmt==null)
		{
			return err_param;
		}
		//catch database exceptions
		try
		{
			// The XML object and the parameter object are prepared before binding, because
			// setParams reads values from every mapped object.
			readintoXML(req);

			processPARAM(req);
			
			// The merged helper binds afterwards and skips fields it holds no value for, so at any
			// shared position its value replaces this screen's and otherwise leaves it in place.
			err_param=setParams(cstmt,req,hmap,MAP,PROC_TYPES);
			if(err_param==null && MERGE_FLAG==true)
			{
				err_param=temp_sh.setParams(cstmt,hmap,temp_sh.MAP,temp_sh.PROC_TYPES);
			}

			// findPos is used as a 1-based parameter index, hence the -1 when indexing PROC_TYPES.
			// An INTEGER default goes through toInt, so text that is not a number is bound as -1.
			if(dflt_name!=null)
			{
				if(PROC_TYPES[SQLHelper.findPos(PROC_FIELDS,dflt_name)-1][0]==Types.INTEGER)
				{
					cstmt.setInt(SQLHelper.findPos(PROC_FIELDS,dflt_name),toInt(dflt_value));
				}
				else
					cstmt.setString(SQLHelper.findPos(PROC_FIELDS,dflt_name),dflt_value);
			}
			int temp_err_code=0;
			cstmt.execute();
			if(EVENT_FLAG==true)
			{
				EVENT_ID=cstmt.getString(SQLHelper.findPos(PROC_FIELDS,EVENT_NAME));
			}
			// The error code is read only when the procedure declares x_error_code, so procedures
			// without it count as success here.
			if(SQLHelper.findPos(PROC_FIELDS, "x_error_code")>0)
				temp_err_code=cstmt.getInt(SQLHelper.findPos(PROC_FIELDS, "x_error_code"));

			// In special mode the first run is only a check: its changes are rolled back, and the
			// main call is executed again after the parameter rows are inserted.
			if(SPECIAL_METRIC_SCREEN_FLAG==true)
			{
				connection.rollback();
			}

			// Enters the success branch when special mode is on or the code is 0. Example: special
			// mode off and code 5 goes to the else branch, which returns x_error_message.
			if(!((SPECIAL_METRIC_SCREEN_FLAG == false) && (temp_err_code!=0)))
			{
				// Existing parameter rows for this event are deleted first, keyed on metric_id
				// when EVENT_NAME is "x_metric_id" and on corrective_action_id otherwise. After
				// that, one InsertseqRelation runs per sequence step on the parameter object.
				if(PARAM_FLAG==true)
				{
					if(EVENT_NAME.equals("x_metric_id"))
					{
						executeIt("delete si_parameters where metric_id="+EVENT_ID);
					}
					else
					{
						executeIt("delete si_parameters where corrective_action_id="+EVENT_ID);
					}

					((HiddenA)SCREEN_OBJS[PARAM_INDEX]).startSequence();
					while(err_param==null && ((HiddenA)SCREEN_OBJS[PARAM_INDEX]).nextSequence())
					{
						err_param=InsertseqRelation(req,hmap,EVENT_ID);
					}
					if(SPECIAL_METRIC_SCREEN_FLAG==true)
					{
						if(err_param == null)
						{
							// Re-runs the main call with the bindings it already has, now that the
							// parameter rows exist. A non-zero code turns x_error_message into the
							// error.
							cstmt.execute();
							if(SQLHelper.findPos(PROC_FIELDS, "x_error_code")>0)
								temp_err_code=cstmt.getInt(SQLHelper.findPos(PROC_FIELDS, "x_error_code"));
							if(temp_err_code == 0)
							{

							}
							else
							{
								err_param=cstmt.getString(SQLHelper.findPos(PROC_FIELDS, "x_error_message"));
								Logger.debug(CLASS_ID, "error_message="+err_param, null);
							}
						}
					}


					int i=1;
					Logger.debug(CLASS_ID, "PARAM_CHANGE_FLAG="+PARAM_CHANGE_FLAG, null);
					// Non-stored ("0") column procedures run only with parameters present and
					// PARAM_CHANGE_FLAG true. The index i counts from 1 to match the PROC_HASH
					// keys.
					if(err_param==null  && COLUMN_FLAG==true && PARAM_CHANGE_FLAG==true)
					{
						while(err_param==null  && i<=NUM_PROCS)
						{
							if("0".equals((String)columnVector.elementAt(i-1)))
								err_param=Insertcolumn(req,hmap,EVENT_ID,i);
							i++;
						}
					}

				}
				else
				{
					// any binding error from setParams is kept
				}
				int i=1;
				// Stored ("1") column procedures run on this path whether or not PARAM_FLAG is
				// set.
				if(err_param==null  && COLUMN_FLAG==true)
				{
					while(err_param==null  && i<=NUM_PROCS)
					{

						if("1".equals((String)columnVector.elementAt(i-1)))
							err_param=Insertcolumn(req,hmap,EVENT_ID,i);
						i++;
					}
				}
				Logger.debug(CLASS_ID, "MISC_FLAG="+MISC_FLAG, null);
				if(err_param==null)
				{
					// Each misc object, in array order, rebuilds the misc fields through
					// processMISC and then inserts one row per sequence step. The first error
					// stops the remaining steps.
					for(int l=0;l<SCREEN_OBJS.length;l++)

						if(SCREEN_OBJS[l].isMISC()==true)
						{
							processMISC(req,l);
							((HiddenM)SCREEN_OBJS[l]).startSequence();
							while(err_param==null && ((HiddenM)SCREEN_OBJS[l]).nextSequence())
							{
								err_param=InsertMISCRelation(req,hmap,EVENT_ID);
							}
						}
				}
			}
			else
			{
				err_param=cstmt.getString(SQLHelper.findPos(PROC_FIELDS, "x_error_message"));
				Logger.debug(CLASS_ID, "error_message="+err_param, null);
			}
		}
		catch (SQLException ex)
		{
			err_param=""+ex;
			Logger.debug(CLASS_ID, "error", ex);
		}
		catch (Exception ex)
		{
			err_param=""+ex;
			Logger.debug(CLASS_ID, "error", ex);
		}
		finally
		{
			SQLHelper.closeStatement(cstmt);
		}
		return err_param;
	}

/**
 * Row i binds parameter i+1, and OUT rows (direction 1) are skipped. A missing value binds as
 * null, or 0 for INTEGER. An exception on one row is stored and the loop goes on, so later rows
 * are still bound and the last error is returned.
 */
public String setParams(java.sql.CallableStatement cstmt,HttpServletRequest req,
			       HashMap hmap, String[][] def_arr,int[][] types)
{
String err_param=null;
Logger.debug(CLASS_ID, "************************************************************", null);
for(int i=0;i<def_arr.length;i++)
{
	String[] value=null;
	String s=null;

	int ino=types[i][1];
	int type=types[i][0];

	Logger.debug(CLASS_ID, "Name,type, ino="+def_arr[i][0]+","+type+","+ino, null);
	try
	{
		if(ino==1)
		{
			//nothing
		}
		else
		{
			switch(type)
			{
				case TYPE_ENCODE:
                                {
                                        if(def_arr[i][1].equals("IGNORE"))
                                        {
                                                //nothing
                                        }
                                        else
                                        {
                                                // def_arr[i][1] holds the object index as text, so
                                                // it is parsed back to an int before use.
                                                s=(String)SCREEN_OBJS[Integer.parseInt(def_arr[i][1])].getValue(req, def_arr[i][0]) ;
                                        }
                                        if(s!=null)
                                        {
                                                value=new String[2];
                                                value[0]=s;
                                        }

                                        if(value!=null)
                                        {
                                                cstmt.setString(i+1,value[0]);
                                                 Logger.debug(CLASS_ID, "value="+value[0], null);
                                        }
                                        else
                                        {
                                                cstmt.setString(i+1,null);
                                                Logger.debug(CLASS_ID, "value="+null, null);
                                        }
                                        break;

                                }
				case Types.INTEGER:
				{
					int temp_int;
					if(def_arr[i][1].equals("IGNORE"))
					{
						//nothing
					}
					else
					{
						s=(String)SCREEN_OBJS[Integer.parseInt(def_arr[i][1])].getValue(req, def_arr[i][0]) ;
					}
					if(s!=null)
					{
						value=new String[2];
						value[0]=s;
					}
					if(value!=null)
					{
						try
						{
							// Example: "12" binds 12. Text such as "abc" falls back to 0, which
							// then passes the null check below.
							temp_int=Integer.parseInt(value[0]);
						}
						catch (NumberFormatException nfx)
						{
							temp_int=0;
						}

						cstmt.setInt(i+1,temp_int);
						// A 0 from a text field whose NULL_FLAG is set replaces the bound 0 with
						// SQL NULL. Other objects keep 0.
						if((temp_int==0)&&(SCREEN_OBJS[Integer.parseInt(def_arr[i][1])] instanceof Textfld)&&
                           (((Textfld)SCREEN_OBJS[Integer.parseInt(def_arr[i][1])]).NULL_FLAG==true))

						{
                            cstmt.setNull(i+1,Types.INTEGER);
                            Logger.debug(CLASS_ID, "value="+null, null);
						}
						Logger.debug(CLASS_ID, "value="+temp_int, null);
					}
					else
					{
						cstmt.setInt(i+1,0);
						Logger.debug(CLASS_ID, "value="+0, null);
					}
					break;

				}
				case Types.VARCHAR:
				{
					if(def_arr[i][1].equals("IGNORE"))
					{
						//nothing
					}
					else
					{
						s=(String)SCREEN_OBJS[Integer.parseInt(def_arr[i][1])].getValue(req, def_arr[i][0]) ;
					}
					if(s!=null)
					{
						value=new String[2];
						value[0]=s;
					}
					// An empty string is bound as SQL NULL, the same as a missing value.
					if(value!=null && !"".equals(value[0]))
					{
						cstmt.setString(i+1,value[0]);
						Logger.debug(CLASS_ID, "value="+value[0], null);
					}
					else
					{
						cstmt.setString(i+1,null);
						Logger.debug(CLASS_ID, "value="+null, null);
					}
					break;
				}
				case Types.DATE:
				{
					java.util.Date value1=null;
					if(def_arr[i][1].equals("IGNORE"))
					{
						//do nothing
					}
					else
					{
						value1=(java.util.Date)SCREEN_OBJS[Integer.parseInt(def_arr[i][1])].getValue(req, def_arr[i][0]) ;
					}
					if(value1!=null)
					{
						// The whole java.util.Date, time of day included, is bound as a Timestamp.
						cstmt.setTimestamp(i+1,new Timestamp(value1.getTime()));
						Logger.debug(CLASS_ID, "value="+value1, null);
					}
					else
					{
						cstmt.setTimestamp(i+1,null);
						Logger.debug(CLASS_ID, "value="+null, null);
					}
					break;
				}
			}//end switch
		}//end else

	}
	catch (SQLException ex)
	{
		err_param=""+ex;
		Logger.debug(CLASS_ID, "sqlerror", ex);
	}
        catch (Exception ex)
	{
		err_param=""+ex;
		Logger.debug(CLASS_ID, "error", ex);
	}
}
Logger.debug(CLASS_ID, "************************************************************", null);
	return err_param;
}

/**
 * Same binding, but values come from each object's getStoredValue, not the request. When there is
 * no value, or an empty VARCHAR, nothing is bound, so the position keeps any value bound earlier
 * on the same statement.
 */
public String setParams(java.sql.CallableStatement cstmt,
			       HashMap hmap, String[][] def_arr,int[][] types)
{
String err_param=null;
for(int i=0;i<def_arr.length;i++)
{
	String[] value=null;
	String s=null;

	int ino=types[i][1];
	int type=types[i][0];

	Logger.debug(CLASS_ID, "Name,type, ino="+def_arr[i][0]+","+type+","+ino, null);
	try
	{
		if(ino==1)
		{
			//nothing
		}
		else
		{
			switch(type)
			{
				case TYPE_ENCODE:
                                {
                                        if(def_arr[i][1].equals("IGNORE"))
                                        {
                                                //nothing
                                        }
                                        else
                                        {
                                                s=(String)SCREEN_OBJS[Integer.parseInt(def_arr[i][1])].getStoredValue(def_arr[i][0]) ;
                                        }
                                        if(s!=null)
                                        {
                                                value=new String[2];
                                                value[0]=s;
                                        }

                                        if(value!=null)
                                        {
                                                cstmt.setString(i+1,value[0]);
                                                Logger.debug(CLASS_ID, "value="+value[0], null);
                                        }
                                        break;

                                }
				case Types.INTEGER:
				{
					int temp_int;
					if(def_arr[i][1].equals("IGNORE"))
					{
						//nothing
					}
					else
					{
						s=(String)SCREEN_OBJS[Integer.parseInt(def_arr[i][1])].getStoredValue(def_arr[i][0]) ;
					}
					if(s!=null)
					{
						value=new String[2];
						value[0]=s;
					}
					if(value!=null)
					{
						try
						{
							temp_int=Integer.parseInt(value[0]);
						}
						catch (NumberFormatException nfx)
						{
							temp_int=0;
						}

						cstmt.setInt(i+1,temp_int);
						if(temp_int==0 && SCREEN_OBJS[Integer.parseInt(def_arr[i][1])] instanceof Textfld &&
                           ((Textfld)SCREEN_OBJS[Integer.parseInt(def_arr[i][1])]).NULL_FLAG==true)
						{
                            cstmt.setNull(i+1,Types.INTEGER);
                            Logger.debug(CLASS_ID, "value=null", null);
						}
						Logger.debug(CLASS_ID, "value="+temp_int, null);
					}
					break;
				}
				case Types.VARCHAR:
				{
					if(def_arr[i][1].equals("IGNORE"))
					{
						//nothing
					}
					else
					{
						s=(String)SCREEN_OBJS[Integer.parseInt(def_arr[i][1])].getStoredValue(def_arr[i][0]) ;
					}
					if(s!=null)
					{
						value=new String[2];
						value[0]=s;
					}
					if(value!=null && !"".equals(value[0]))
					{
						cstmt.setString(i+1,value[0]);
						Logger.debug(CLASS_ID, "value="+value[0], null);
					}
					break;
				}
				case Types.DATE:
				{
					java.util.Date value1=null;
					if(def_arr[i][1].equals("IGNORE"))
					{
						//do nothing
					}
					else
					{
						value1=(java.util.Date)SCREEN_OBJS[Integer.parseInt(def_arr[i][1])].getStoredValue(def_arr[i][0]) ;
					}
					if(value1!=null)
					{
						cstmt.setTimestamp(i+1,new Timestamp(value1.getTime()));
						Logger.debug(CLASS_ID, "value="+value1, null);
					}
					break;
				}
			}//end switch
		}//end else

	}
	catch (SQLException ex)
	{
		err_param=""+ex;
		Logger.debug(CLASS_ID, "sqlerror", ex);
	}
        catch (Exception ex)
	{
		err_param=""+ex;
		Logger.debug(CLASS_ID, "error", ex);
	}
}
Logger.debug(CLASS_ID, "************************************************************", null);
	return err_param;
}



/**
 * Builds and runs the parameter procedure for one sequence step, binding request values, then
 * merged stored values, then the event value. The procedure must declare x_error_code and
 * x_error_message, which are read after every call.
 */
String InsertseqRelation(HttpServletRequest req,HashMap hmap,
			String event_value)
	{
		String err_param=null;
		java.sql.CallableStatement cstmt=null;

		Logger.debug(CLASS_ID, "-inserting parameters.", null);
		String query=SQLHelper.prepareSQLQuery(1,PARAM_PROC_FIELDS,PARAM_PROC_NAME);
		cstmt=SQLHelper.prepareCallableStatement(connection,PARAM_PROC_FIELDS,PARAM_PROC_TYPES,query);
 		if(cstmt==null)
		{
			return err_param;
		}
		//catch database exceptions
		try
		{
			err_param=setParams(cstmt,req,hmap,PARAM_MAP,PARAM_PROC_TYPES);
			if(err_param==null && MERGE_FLAG==true)
			{
				err_param=temp_sh.setParams(cstmt,hmap,temp_PARAM_MAP,PARAM_PROC_TYPES);
			}
			int i=toInt(event_value);
			// EVENT_NAME must also name a field of this procedure. The event value goes through
			// toInt, so text that is not a number is bound as -1.
			cstmt.setInt(SQLHelper.findPos(PARAM_PROC_FIELDS,EVENT_NAME),i);
			Logger.debug(CLASS_ID, "event name="+EVENT_NAME+" and event value="+event_value, null);
			cstmt.execute();
			int temp_err_code=cstmt.getInt(SQLHelper.findPos(PARAM_PROC_FIELDS, "x_error_code"));
			String temp_err_message=cstmt.getString(SQLHelper.findPos(PARAM_PROC_FIELDS, "x_error_message"));
			Logger.debug(CLASS_ID, "seq relation params err code="+temp_err_code, null);

			// The code 0 leaves err_param as setParams returned it, so a binding error still
			// counts.
			if(temp_err_code==0)
			{
				// any binding error from setParams is kept
			}
			else
			{
				err_param=cstmt.getString(SQLHelper.findPos(PARAM_PROC_FIELDS, "x_error_message"));
			}
		}
		catch (SQLException ex)
		{
			err_param=""+ex;
			Logger.debug(CLASS_ID, "error", ex);
		}
		catch (Exception ex)
		{
			err_param=""+ex;
			Logger.debug(CLASS_ID, "error", ex);
		}
		finally
		{
			SQLHelper.closeStatement(cstmt);
		}
		return err_param;
	}

/**
 * Runs the misc procedure for one sequence step of the object chosen by the last processMISC call.
 * It binds the same way as InsertseqRelation.
 */
String InsertMISCRelation(HttpServletRequest req,HashMap hmap,
			String event_value)
	{
		String err_param=null;
		java.sql.CallableStatement cstmt=null;

		String query=SQLHelper.prepareSQLQuery(1,MISC_PROC_FIELDS,MISC_PROC_NAME);
		cstmt=SQLHelper.prepareCallableStatement(connection,MISC_PROC_FIELDS,MISC_PROC_TYPES,query);
 		if(cstmt==null)
		{
			return err_param;
		}
		//catch database exceptions
		try
		{
			err_param=setParams(cstmt,req,hmap,MISC_MAP,MISC_PROC_TYPES);
			if(err_param==null && MERGE_FLAG==true)
			{
				err_param=temp_sh.setParams(cstmt,hmap,temp_MISC_MAP,MISC_PROC_TYPES);
			}

			int i=toInt(event_value);
			cstmt.setInt(SQLHelper.findPos(MISC_PROC_FIELDS,EVENT_NAME),i);
			Logger.debug(CLASS_ID, "event name="+EVENT_NAME+" and event value="+event_value, null);
			cstmt.execute();
			int temp_err_code=cstmt.getInt(SQLHelper.findPos(MISC_PROC_FIELDS, "x_error_code"));
			String temp_err_message=cstmt.getString(SQLHelper.findPos(MISC_PROC_FIELDS, "x_error_message"));

			// Unlike the parameter and column helpers, a 0 code resets err_param to null, which
			// also drops any binding error from setParams.
			if(temp_err_code==0)
			{
				err_param=null;
			}
			else
			{
				err_param=cstmt.getString(SQLHelper.findPos(MISC_PROC_FIELDS, "x_error_message"));
			}
		}
		catch (SQLException ex)
		{
			err_param=""+ex;
			Logger.debug(CLASS_ID, "error", ex);
		}
		catch (Exception ex)
		{
			err_param=""+ex;
			Logger.debug(CLASS_ID, "error", ex);
		}
		finally
		{
			SQLHelper.closeStatement(cstmt);
		}
		return err_param;
	}

/**
 * temp_int is the 1-based column procedure number. processCOLUMN rebuilds the COLUMN_* fields
 * first, and only request values are bound, since no merged helper takes part.
 */
String Insertcolumn(HttpServletRequest req,HashMap hmap,String event_value,int temp_int)
{
	String err_param=null;
	java.sql.CallableStatement cstmt=null;
	processCOLUMN(req,temp_int);
	String query=SQLHelper.prepareSQLQuery(1,COLUMN_PROC_FIELDS,COLUMN_PROC_NAME);
	cstmt=SQLHelper.prepareCallableStatement(connection,COLUMN_PROC_FIELDS,COLUMN_PROC_TYPES,query);
 	if(cstmt==null)
	{
		return err_param;
	}
	//catch database exceptions
	try
	{
		err_param=setParams(cstmt,req,hmap,COLUMN_MAP,COLUMN_PROC_TYPES);
		int i=toInt(event_value);
		cstmt.setInt(SQLHelper.findPos(COLUMN_PROC_FIELDS,EVENT_NAME),i);
		cstmt.execute();
		int temp_err_code=cstmt.getInt(SQLHelper.findPos(COLUMN_PROC_FIELDS, "x_error_code"));
		String temp_err_message=cstmt.getString(SQLHelper.findPos(COLUMN_PROC_FIELDS, "x_error_message"));

		// A 0 code leaves err_param as setParams returned it, so a binding error is still
		// reported.
		if(temp_err_code==0)
		{
			// any binding error from setParams is kept

			Logger.debug(CLASS_ID, "coumn success "+EVENT_NAME+"  "+event_value, null);
		}
		else
		{
			err_param=cstmt.getString(SQLHelper.findPos(COLUMN_PROC_FIELDS, "x_error_message"));
		}
	}
	catch (SQLException ex)
	{
		err_param=""+ex;
		Logger.debug(CLASS_ID, "error", ex);
	}
	catch (Exception ex)
	{
		err_param=""+ex;
		Logger.debug(CLASS_ID, "error", ex);
	}
	finally
	{
		SQLHelper.closeStatement(cstmt);
	}
	return err_param;
}



}
