/*
 * Moves localized label rows between the SI_LABELS table and a UTF-8 text file, for one enterprise
 * and one locale at a time. exportLabels resolves the enterprise, writes a BOM and header
 * comments, then calls four section exporters. Each exporter groups rows by PAGE_ID into items,
 * and each item is a new-item marker, a name line and key=value lines. importLabels reads such a
 * file through MyBufferedReader, which drops comment and blank lines and joins multi-line blocks;
 * it resolves each item name to an id and then updates or inserts each label. Both entry points
 * first load the page-type strings into static fields through init, and every query then embeds
 * them.
 */
package com.fendatix.systemi.server.util;

import com.fendatix.systemi.sql.SQLHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;

/**
 * This class is used encapsulate the Push Form, Infolet, Filter and Email Action Labels and provide 
 * functionality to read and write them to a file.
 *
 */

public class LabelUtils {

	/**
	 * Charset for both the export writer and the import reader, so non-ASCII label text comes back
	 * unchanged after a round trip.
	 */
	public static final String ENCODING = "UTF-8";

	/**
	 * Prefix of every line written by MyBufferedWriter.comment. MyBufferedReader.readln skips
	 * lines that start with it, including the trailing space, so a line beginning "#x" is not
	 * skipped.
	 */
	public static final String COMMENT_INDCTR = "# ";
	/**
	 * Written after "key=" and again on a line of its own, around an e-mail action value that
	 * contains a newline. readln finds the opening line with endsWith and the closing line with
	 * startsWith.
	 */
	public static final String MULTI_LINE_DATA_INDCTR = "--# MUITILINE_DATA_INDCTR - Please dont alter this line #--";
	/**
	 * Written before every item. On import it clears the current mode and labelId, ready for the
	 * name line that follows.
	 */
	public static final String NEW_ITEM_INDCTR = "--# NEW_ITEM_INDCTR - Please dont alter this line #--";
	/**
	 * Name-line prefixes; on import the text after the first '=' is looked up by name. They begin
	 * with "--#" rather than "# ", so readln returns them instead of skipping them as comments.
	 */
	public static final String PUSH_FORM_NAME_KEY = "--# Push Form Name";
	public static final String INFOLET_NAME_KEY = "--# Infolet Name";
	public static final String EMAIL_ACTION_NAME_KEY = "--# Email Action Name";
	public static final String FILTER_NAME_KEY = "--# Filter Param Name";
	
	/**
	 * Page-type values placed in the PAGE_TYPE condition of every query. init replaces these
	 * defaults with values read from the database, and because the fields are static the new
	 * values are seen by every instance.
	 */
	public static String PUSH_INFOLET = "PushInfolet";

	public static String INFOLET = "Infolet";

	public static String EMAIL_ACTION = "EmailAction";
	
	public static String FILTER_PARAM = "FilterParameter";
	
	/**
	 * Held per instance, so each new LabelUtils runs init once more even though the values it sets
	 * are static.
	 */
	private boolean initialized = false;
	
	/**
	 * Loads the four page-type strings from one row. If no row comes back, initialized still
	 * becomes true and the defaults stay. If the query throws, the error is only printed and
	 * initialized stays false, so the next export or import tries again.
	 */
	private void init(Connection conn) {
		// Selecting the four functions from DUAL gives a single row holding all four values.
		String sql = "SELECT " +
			"si_labels_sv.getPushInfoletType() PUSH, " +
			"si_labels_sv.getInfoletType() INFOLET, " +
			"si_labels_sv.getEmailActionType() EMAIL, " +
			"si_labels_sv.getInfoletFilterParameterType() FILTERPARAM " +
			"FROM DUAL";
		ResultSet rs = null;
		try {
			rs = SQLHelper.getResultSet(conn,sql);
			if(rs.next()) 
			{
					PUSH_INFOLET = rs.getString("PUSH");
					INFOLET = rs.getString("INFOLET");
					EMAIL_ACTION = rs.getString("EMAIL");
					FILTER_PARAM = rs.getString("FILTERPARAM");
			}
			initialized = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			SQLHelper.closeAll(rs);
		}
	}

	/**
	 * Export Push Form, Infolet, Filter and Email Action Labels to a file.
	 * @param conn
	 * @param enterprise
	 * @param locale
	 * @param fileName
	 * @throws Exception
	 */
	public void exportLabels(Connection conn, String enterprise, String locale, String fileName) throws Exception
	{
			// Initalize push infolet, infolet, filter and email action label types
			if(!initialized) init(conn);
			
			// The target must not exist yet, so an export never overwrites a file.
			File expFile = new File(fileName);
			if(expFile.exists())
			{
					throwError("File " + fileName + " already exists.");
					return;
			}
			// -1 is the not-found value of getEnterpriseID, which it also returns when the lookup
			// throws. throwError always throws, which ends the export here.
			long enterpriseId = getEnterpriseID(conn,enterprise);
			if(enterpriseId == -1)
			{
					throwError("Enterprise " + enterprise + " not exists.");
					return;
			}
			MyBufferedWriter out = null;
			try{
					// The file is created only here, after both checks, so a failed check leaves
					// no file behind.
					out = new MyBufferedWriter(this,new OutputStreamWriter(new FileOutputStream(expFile),ENCODING));
					// Write the BOM
					out.write(0xFEFF);
					out.comment("FendaTix Labels Export File");
					out.comment("-------------------------------");
					// The locale and numeric enterprise id are recorded as comments only. Import
					// skips them and uses its own arguments instead.
					out.comment("Orig Locale = " + locale);
					out.comment("Orig Enterprise = " + enterpriseId);
					out.writeln();
					// Sections follow a fixed order: push forms, infolets, filter names, then
					// e-mail actions. Import does not rely on this order, because every item
					// carries its own name line.
					out.comment("PushForm Labels");
					// Export push form labels
					exportPFLabels(out, conn, enterpriseId, locale);
					out.writeln();
					out.comment("Infolet Labels");
					exportMetricLabels(out, conn, enterpriseId, locale);
					out.writeln();
					out.comment("Infolet Filter Param Name Labels");
					exportFilterLabels(out, conn, enterpriseId, locale);
					out.writeln();
					out.comment("E-mail Action Labels");
					exportEmailLabels(out, conn, enterpriseId, locale);
					out.writeln();
					out.flush();
					out.close();
			}catch(Exception e) {
					System.out.println(e);
					e.printStackTrace();
					// On any failure a partly written file is closed and deleted. The error is
					// then thrown again as a plain Exception that carries only the message.
					if(out != null) {
							try { out.close(); } catch(IOException ce) {}
							expFile.delete();
					}
					throwError(e.getMessage());
			}
	}
	/**
	 * Writes the Push Form labels to the MyBufferedWriter out
	 * @param out
	 * @param conn
	 * @param enterprise
	 * @param locale
	 * @throws Exception
	 */
	public void exportPFLabels(MyBufferedWriter out, Connection conn, long enterprise, String locale) throws Exception
	{
			// Joins labels to their locale and to SI_METRICS, so only push-form pages of this
			// enterprise are read, each row with its metric name. ORDER BY PAGE_ID is needed
			// because the loop starts a new item each time PAGE_ID changes; unordered rows would
			// split one push form into several items.
			String sql = "SELECT METRIC_NAME, PAGE_ID, PAGE_TYPE, KEY, VALUE " +
						 "FROM SI_LABELS, SI_LOCALES, SI_METRICS " +
						 "WHERE SI_LABELS.LOCALE_ID = SI_LOCALES.LOCALE_ID AND "+ 
						 "SI_LOCALES.LOCALE_STRING = '" + sqlQuote(locale) + "' " +
						 "AND PAGE_TYPE = '" + PUSH_INFOLET + "' " +
						 "AND SI_METRICS.METRIC_ID = PAGE_ID " +
						 "AND SI_METRICS.ENTERPRISE_ID = " + enterprise + " " +
						 "ORDER BY PAGE_ID";

			ResultSet rs = null;
			try {
					rs = SQLHelper.getResultSet(conn,sql);
					String pushFormName = null;
					// -1 means no item has started yet. count is the number of distinct page ids
					// seen.
					long lastPageId = -1;
					int count = 0;
					while(rs.next()) {
							long pageId = rs.getLong("PAGE_ID");
							// Example: rows with PAGE_ID 5, 5, 9 produce two items, the first with
							// two label lines, and count ends at 2. The header is written before
							// the KEY check, so a page whose rows all have a null KEY still
							// appears as an item with no labels.
							if(pageId != lastPageId)
							{
									if(pushFormName != null) 
									{
											out.writeln();
											out.comment("Labels for " + pushFormName + " ends here");
									}
									count ++;
									lastPageId = pageId;
									pushFormName = rs.getString("METRIC_NAME");
									out.writeln();
									// Write new item marker
									out.writeln(NEW_ITEM_INDCTR);
									// Write the metric name
									out.writeln(PUSH_FORM_NAME_KEY + "=" + pushFormName);
									out.writeln();
									out.comment("Following are labels for PushFrom " + pushFormName + ", id = " + lastPageId);
									out.writeln();
							}
							String key = rs.getString("KEY");
							// Rows without a key are dropped. A null VALUE is written as "key=",
							// which import reads back as an empty string.
							if(key == null) continue;
							String val = rs.getString("VALUE");
							if(val == null)val = "";	
							out.writeln(key + "=" + val);
					}
					// Closes the last item, because inside the loop an end comment is written only
					// when the next item begins.
					if(pushFormName != null) 
					{
							out.writeln();
							out.comment("Labels for " + pushFormName + " ends here");
					}
					// With no rows, count is 0 and pushFormName is still null, so only the
					// not-found comment is written.
					if(count == 0) 
					{
							out.writeln();
							out.comment("No PushForm Labels found.");
							return;
					}
					out.writeln();
					out.comment("Exported Labels for " + count + " PushForms.");
			}catch(Exception e) {
					// The exception is thrown again unchanged; finally closes the result set on
					// both paths.
					throw e;
			}finally {
					SQLHelper.closeAll(rs);
			}
	}
	
	/**
	 * Writes the Infolet Labels to the MyBufferedWriter out
	 * @param out
	 * @param conn
	 * @param enterprise
	 * @param locale
	 * @throws Exception
	 */
	public void exportMetricLabels(MyBufferedWriter out,Connection conn, long enterprise, String locale) throws Exception
	{
			// Same shape as exportPFLabels but with the infolet page type. Both read SI_METRICS,
			// so push forms and infolets differ here only by PAGE_TYPE.
			String sql = "SELECT METRIC_NAME, PAGE_ID, PAGE_TYPE, KEY, VALUE " +
						 "FROM SI_LABELS, SI_LOCALES, SI_METRICS " +
						 "WHERE SI_LABELS.LOCALE_ID = SI_LOCALES.LOCALE_ID AND "+ 
						 "SI_LOCALES.LOCALE_STRING = '" + sqlQuote(locale) + "' " +
						 "AND PAGE_TYPE = '" + INFOLET + "' " +
						 "AND SI_METRICS.METRIC_ID = PAGE_ID " +
						 "AND SI_METRICS.ENTERPRISE_ID = " + enterprise + " " +
						 "ORDER BY PAGE_ID";

			ResultSet rs = null;
			try {
					rs = SQLHelper.getResultSet(conn,sql);
					String infoletName = null;
					long lastPageId = -1;
					int count = 0;
					while(rs.next()) {
							long pageId = rs.getLong("PAGE_ID");
							// A change of PAGE_ID closes the previous infolet and opens a new one,
							// which relies on the ORDER BY above.
							if(pageId != lastPageId)
							{
									if(infoletName != null) 
									{
											out.writeln();
											out.comment("Labels for " + infoletName + " ends here");
									}
									count ++;
									lastPageId = pageId;
									infoletName = rs.getString("METRIC_NAME");
									out.writeln();
									// Write new item marker
									out.writeln(NEW_ITEM_INDCTR);
									// Write the metric name
									out.writeln(INFOLET_NAME_KEY + "=" + infoletName);
									out.writeln();
									out.comment("Following are labels for Infolet " + infoletName + ", id = " + lastPageId);
									out.writeln();
							}
							String key = rs.getString("KEY");
							if(key == null) continue;
							String val = rs.getString("VALUE");
							if(val == null)val = "";	
							out.writeln(key + "=" + val);
					}
					if(infoletName != null) 
					{
							out.writeln();
							out.comment("Labels for " + infoletName + " ends here");
					}
					if(count == 0) 
					{
							out.writeln();
							out.comment("No Infolet Labels found.");
							return;
					}
					out.writeln();
					out.comment("Exported Labels for " + count + " Infolets.");
			}catch(Exception e) {
					throw e;
			}finally {
					SQLHelper.closeAll(rs);
			}
	}
	
	/**
	 * Writes the Infolet Filter Labels to the MyBufferedWriter out
	 * @param out
	 * @param conn
	 * @param enterprise
	 * @param locale
	 * @throws Exception
	 */
	public void exportFilterLabels(MyBufferedWriter out,Connection conn, long enterprise, String locale) throws Exception
	{
			// Joins SI_METRIC_FILTERS on FILTER_ID. This query has no enterprise condition, so it
			// matches filters by page type, locale and id only.
			String sql = "SELECT FILTER_NAME, PAGE_ID, PAGE_TYPE, KEY, VALUE " +
						 "FROM SI_LABELS, SI_LOCALES, SI_METRIC_FILTERS " +
						 "WHERE SI_LABELS.LOCALE_ID = SI_LOCALES.LOCALE_ID AND "+ 
						 "SI_LOCALES.LOCALE_STRING = '" + sqlQuote(locale) + "' " +
						 "AND PAGE_TYPE = '" + FILTER_PARAM + "' " +
						 "AND SI_METRIC_FILTERS.FILTER_ID = PAGE_ID " +
						 "ORDER BY PAGE_ID";

			ResultSet rs = null;
			try {
					rs = SQLHelper.getResultSet(conn,sql);
					String filterName = null;
					long lastPageId = -1;
					int count = 0;
					while(rs.next()) {
							long pageId = rs.getLong("PAGE_ID");
							// Items are split on PAGE_ID changes as in the other exporters, with
							// FILTER_NAME as the item name.
							if(pageId != lastPageId)
							{
									if(filterName != null) 
									{
											out.writeln();
											out.comment("Labels for " + filterName + " ends here");
									}
									count ++;
									lastPageId = pageId;
									filterName = rs.getString("FILTER_NAME");
									out.writeln();
									// Write new item marker
									out.writeln(NEW_ITEM_INDCTR);
									// Write the filter name
									out.writeln(FILTER_NAME_KEY + "=" + filterName);
									out.writeln();
									out.comment("Following are labels for Filter " + filterName + ", id = " + lastPageId);
									out.writeln();
							}
							String key = rs.getString("KEY");
							if(key == null) continue;
							String val = rs.getString("VALUE");
							if(val == null)val = "";	
							out.writeln(key + "=" + val);
					}
					if(filterName != null) 
					{
							out.writeln();
							out.comment("Labels for " + filterName + " ends here");
					}
					if(count == 0) 
					{
							out.writeln();
							out.comment("No Filter Param Name Labels found.");
							return;
					}
					out.writeln();
					out.comment("Exported Labels for " + count + " Filters.");
			}catch(Exception e) {
					throw e;
			}finally {
					SQLHelper.closeAll(rs);
			}
	}
	
	/**
	 * Writes e-mail action labels in the same item layout as the other exporters. It is the only
	 * exporter that turns values containing a newline into marker-delimited blocks.
	 */
	public void exportEmailLabels(MyBufferedWriter out,Connection conn, long enterprise, String locale)
		throws Exception
	{
			String sql = "SELECT ACTION_NAME, PAGE_ID, PAGE_TYPE, KEY, VALUE " +
						 "FROM SI_LABELS, SI_LOCALES, SI_ACTIONS " +
						 "WHERE SI_LABELS.LOCALE_ID = SI_LOCALES.LOCALE_ID AND "+ 
						 "SI_LOCALES.LOCALE_STRING = '" + sqlQuote(locale) + "' " +
						 "AND PAGE_TYPE = '" + EMAIL_ACTION + "' " +
						 "AND SI_ACTIONS.ACTION_ID = PAGE_ID " +
						 "AND SI_ACTIONS.ENTERPRISE_ID = " + enterprise + " " +
						 "ORDER BY PAGE_ID";
			ResultSet rs = null;
			try {
					rs = SQLHelper.getResultSet(conn,sql);
					String actionName = null;
					long lastPageId = -1;
					int count = 0;
					while(rs.next()) {
							long pageId = rs.getLong("PAGE_ID");
							if(pageId != lastPageId)
							{
									if(actionName != null) 
									{
											out.writeln();
											out.comment("Labels for " + actionName + " ends here");
									}
									count ++;
									lastPageId = pageId;
									actionName = rs.getString("ACTION_NAME");
									out.writeln();
									// Write new item marker
									out.writeln(NEW_ITEM_INDCTR);
									// Write the action name
									out.writeln(EMAIL_ACTION_NAME_KEY + "=" + actionName);
									out.writeln();
									out.comment("Following are labels for Emain Action " + actionName + ", id = " + lastPageId);
									out.writeln();
							}
							String key = rs.getString("KEY");
							if(key == null) continue;
							String val = rs.getString("VALUE");
							if(val == null)val = "";	
							// Example: value "Hi\nBye" under key body is written as "body=" plus
							// the marker, then "Hi", then "Bye", then the marker. readln joins
							// these back into "body=Hi\nBye".
							if(val.indexOf("\n") != -1)
							{
									out.writeln(key + "=" + MULTI_LINE_DATA_INDCTR );
									out.writeln(val);
									out.writeln(MULTI_LINE_DATA_INDCTR );
							}
							else
							{
								out.writeln(key + "=" + val);
							}
					}
					if(actionName != null) 
					{
							out.writeln();
							out.comment("Labels for " + actionName + " ends here");
					}
					// Unlike the other sections, these closing comments have no blank line before
					// them.
					if(count == 0) 
					{
							out.comment("No E-mail Actions found.");
							return;
					}
					out.comment("Exported Labels for " + count + " Email Actions.");
			}catch(Exception e) {
					throw e;
			}finally {
					SQLHelper.closeAll(rs);
			}
	}
	/**
	 * Applies a labels file to the database. The file must exist and the enterprise must resolve.
	 * Labels are stored under the locale passed here, not the one named in the file header.
	 */
	public void importLabels(Connection conn, String enterprise, String locale, String fileName) throws Exception
	{
			if(!initialized) init(conn);
			File impFile = new File(fileName);
			if(!impFile.exists())
			{
					throwError("File " + fileName + " not found.");
					return;
			}
			long enterpriseId = getEnterpriseID(conn,enterprise);
			if(enterpriseId == -1)
			{
					throwError("Enterprise " + enterprise + " not exists.");
					return;
			}
			MyBufferedReader in = null;
			try{
					in = new MyBufferedReader(this,new InputStreamReader(new FileInputStream(impFile),ENCODING));
					// Skip the first line reading, as this will be containing the BOM
					in.readln();
					// At most one of these flags is true after a name line resolves. The true flag
					// chooses the PAGE_TYPE used for the key=value lines that follow.
					boolean inPushFormData = false;
					boolean inInfoletData = false;
					boolean inActionData = false;
					boolean inFilterData = false;
					// The PAGE_ID found from the most recent name line; a NEW_ITEM marker resets
					// it to -1.
					long labelId = -1;
					String line = null;
					// readln has already removed comments and blank lines and joined multi-line
					// blocks, so each line here is a marker, a name line or a key=value line.
					while( (line = in.readln()) != null)
					{
							// Markers and name prefixes are tested before the general case,
							// because name lines also contain '='.
							if(line.startsWith(NEW_ITEM_INDCTR ))
							{
									inPushFormData = false;
									inActionData = false;
									inInfoletData = false;
									inFilterData = false;
									labelId = -1;
							}
							else if(line.startsWith(PUSH_FORM_NAME_KEY))
							{
									// Format -> --# Push Form Name=LAYOUT
									int i = line.indexOf("=");
									// A name line without '=' is ignored and leaves the current
									// state unchanged.
									if(i == -1)
									{
											continue;
									}
									else
									{
											// The name is everything after the first '='; for
											// example "--# Push Form Name=A=B" gives "A=B".
											String pageName = line.substring(i+1,line.length());
											// Push forms are resolved through getMetricID, the
											// same lookup used for infolets.
											long pageId = getMetricID(conn,enterpriseId,pageName);
											labelId = pageId;
											if(pageId != -1)
											{
													System.out.println("PushForm " + pageName);
													inPushFormData = true;
													inActionData = false;
													inInfoletData = false;
													inFilterData = false;
											}
											else
											{
													System.out.println("PushForm " + pageName + " not found in enterprise " + enterpriseId);
											}
									}
							}else if(line.startsWith(FILTER_NAME_KEY))
							{
									// Format -> --# Filter Param Name=LAYOUT
									int i = line.indexOf("=");
									if(i == -1)
									{
											continue;
									}
									else
									{
											String pageName = line.substring(i+1,line.length());
											// getFilterID matches on the filter name alone.
											long pageId = getFilterID(conn,enterpriseId,pageName);
											labelId = pageId;
											if(pageId != -1)
											{
													System.out.println("Filter " + pageName);
													inPushFormData = false;
													inActionData = false;
													inInfoletData = false;
													inFilterData = true;
											}
											else
											{
													System.out.println("Filter " + pageName + " not found in enterprise " + enterpriseId);
											}
									}
							} 
							else if(line.startsWith(INFOLET_NAME_KEY))
							{
									// Format -> --# Infolet Name=LAYOUT
									int i = line.indexOf("=");
									if(i == -1)
									{
											continue;
									}
									else
									{
											String infoletName = line.substring(i+1,line.length());
											long infoletId = getMetricID(conn,enterpriseId,infoletName);
											labelId = infoletId;
											if(infoletId != -1)
											{
													System.out.println("Infolet " + infoletName);
													inPushFormData = false;
													inActionData = false;
													inInfoletData = true;
													inFilterData = false;
											}
											else
											{
													System.out.println("Infolet " + infoletName + " not found in enterprise " + enterpriseId);
											}
									}
							}
							else if(line.startsWith(EMAIL_ACTION_NAME_KEY))
							{
									// Format -> --# Email Action Name=TEXTAREA
									int i = line.indexOf("=");
									if(i == -1)
									{
											continue;
									}
									else
									{
											String actionName = line.substring(i+1, line.length());
											// Actions are resolved by name within the enterprise,
											// as they are exported.
											long actionId = getActionID(conn,enterpriseId,actionName);
											labelId = actionId;
											if(actionId != -1)
											{
													System.out.println("Email Action " + actionName);
													inPushFormData = false;
													inActionData = true;
													inInfoletData = false;
													inFilterData = false;
											}
											else
											{
													System.out.println("Action " + actionName + " not found in enterprise " + enterpriseId);
											}
									}
							}
							else
							{
									String key = null;
									String val = null;
									// Key=value lines that come before any resolved name line are
									// ignored.
									if(!inPushFormData && !inActionData  && !inInfoletData && !inFilterData) continue;
									// The split is at the first '=', so "title=a=b" gives key
									// "title" and value "a=b". A line with no '=' is dropped.
									int i = line.indexOf("=");
									if(i == -1) continue;
									String labelType = null;							
									if(inPushFormData) labelType = PUSH_INFOLET;
									else if(inActionData) labelType = EMAIL_ACTION;
									else if(inInfoletData) labelType = INFOLET;
									else labelType = FILTER_PARAM;
									key = line.substring(0,i);
									val = line.substring(i+1,line.length());
									// Look up this label in DB
									if(labelExists(conn,labelId,key,locale,labelType))
									{
											updateLabel(conn,labelId,key,val,locale,labelType);
									}
									else
									{
											insertLabel(conn,labelId,key,val,locale,labelType);
									}
							}
					}
					in.close();
			} catch (Exception e) {
					throw e;
			} finally {
					// Runs on every path. The normal path has already closed the reader, and
					// closing a Reader a second time has no effect.
					if(in != null) in.close();
			}
	}

	// Escapes a value for use inside a quoted SQL literal; null stays null
	private static String sqlQuote(String str) {
		return str == null ? null : SQLHelper.stringQuote(str);
	}

	public boolean labelExists(Connection conn, long labelId, String key, String locale, String labelType) {
		// Treats a positive return from SQLHelper.executeQuery as a match on locale, type, page id
		// and key.
		String sql = "SELECT 1 FROM SI_LABELS, SI_LOCALES WHERE SI_LABELS.LOCALE_ID = SI_LOCALES.LOCALE_ID AND "+ 
			"SI_LOCALES.LOCALE_STRING = '" + sqlQuote(locale) + "' " +
			"AND SI_LABELS.PAGE_TYPE = '" + labelType + "' " + 
			"AND PAGE_ID = " + labelId + " " +
			"AND KEY = '" + sqlQuote(key) + "'";
		if(SQLHelper.executeQuery(conn,sql) > 0)
		{
				return true;
		}
		return false;
	}

	public boolean updateLabel(Connection conn, long labelId, String key, String val, String locale, String labelType)
		throws Exception
	{
			// The locale id comes from a subquery on SI_LOCALES. The method returns true when at
			// least one row was changed.
			String sql = "UPDATE SI_LABELS SET VALUE = '" + SQLHelper.stringQuote(val) + "' " +
			"WHERE SI_LABELS.LOCALE_ID = " + 
			"(SELECT LOCALE_ID " +
				"FROM SI_LOCALES WHERE LOCALE_STRING = '" + sqlQuote(locale) + "') " +
				"AND SI_LABELS.PAGE_TYPE = '" + labelType + "' " + 
				"AND PAGE_ID = " + labelId + " " +
				"AND KEY = '" + sqlQuote(key) + "'";
			if(SQLHelper.executeUpdateX(conn,sql,false) > 0)
			{
					return true;
			}
			return false;
	}
	
	public boolean insertLabel(Connection conn, long labelId, String key, String val,String locale, String labelType) 
		throws Exception
	{
		// The locale id comes from a subquery, and CREATION_DATE is set from the database clock
		// through sysdate. The method returns true when at least one row was inserted.
		String sql =  "INSERT INTO SI_LABELS (PAGE_ID, PAGE_TYPE, KEY, VALUE, LOCALE_ID, CREATION_DATE) VALUES (" + 
			labelId + ", '" + labelType + "', '" + sqlQuote(key) + "', '" + SQLHelper.stringQuote(val) + "', " +
			"(SELECT LOCALE_ID FROM SI_LOCALES WHERE LOCALE_STRING= " + 
			"'" + sqlQuote(locale) + "'), sysdate)";
		if(SQLHelper.executeUpdateX(conn,sql,false) > 0)
		{
				return true;
		}
		return false;
	}
	
	/**
	 * Returns METRIC_ID from the first matching row. It returns -1 when there is no row or when
	 * any exception occurs, and the exception is discarded.
	 */
	public long getMetricID(Connection conn, long enterpriseId, String metricName) {
		String sql = "SELECT METRIC_ID FROM SI_METRICS WHERE METRIC_NAME = '" + sqlQuote(metricName) + "' AND " +
				"ENTERPRISE_ID = " + enterpriseId;
		ResultSet rs = null;
		try {
			rs = SQLHelper.getResultSet(conn,sql);
			if(rs.next()) {
				return rs.getLong("METRIC_ID");
			}
		} catch(Exception e) {
			return -1;
		} finally {
			SQLHelper.closeAll(rs);
		}
		return -1;
	}
	
	/**
	 * Matches FILTER_NAME only; enterpriseId is not part of this query. The first row wins, and -1
	 * is returned for no row or an error.
	 */
	public long getFilterID(Connection conn, long enterpriseId, String filterName) {
		String sql = "SELECT FILTER_ID FROM SI_METRIC_FILTERS WHERE FILTER_NAME = '" + sqlQuote(filterName) + "'";
		ResultSet rs = null;
		try {
			rs = SQLHelper.getResultSet(conn,sql);
			if(rs.next()) {
				return rs.getLong("FILTER_ID");
			}
		} catch(Exception e) {
			return -1;
		} finally {
			SQLHelper.closeAll(rs);
		}
		return -1;
	}
	
	public long getActionID(Connection conn, long enterpriseId, String actionName) {
		String sql = "SELECT ACTION_ID FROM SI_ACTIONS WHERE ACTION_NAME = '" + sqlQuote(actionName) + "' AND " +
				"ENTERPRISE_ID = " + enterpriseId;
		ResultSet rs = null;
		try {
			rs = SQLHelper.getResultSet(conn,sql);
			if(rs.next()) {
				return rs.getLong("ACTION_ID");
			}
		} catch(Exception e) {
			return -1;
		} finally {
			SQLHelper.closeAll(rs);
		}
		return -1;
	}
	
	/**
	 * Resolves an enterprise by name. -1 means not found or failed, and both callers test for that
	 * value.
	 */
	public long getEnterpriseID(Connection conn, String enterprise) {
		String sql = "SELECT ENTERPRISE_ID FROM SI_ENT WHERE ENTERPRISE_NAME='"
				+ sqlQuote(enterprise) + "'";

		ResultSet rs = null;
		try {
			rs = SQLHelper.getResultSet(conn,sql);
			if (rs.next()) {
				return rs.getLong("ENTERPRISE_ID");
			}
		} catch (Exception e) {
			return -1;
		} finally {
			SQLHelper.closeAll(rs);
		}
		return -1;
	}

	/**
	 * Always throws a plain Exception carrying the message; callers use it to stop the current
	 * export or import.
	 */
	public void throwError(String message) throws Exception {
			throw new Exception(message);
	}
	
	/**
	  * Utility class as BufferedWriter to add new lines and comment functionality
	  */

	static class MyBufferedWriter extends BufferedWriter {
		
		private final LabelUtils parent;
		
		public MyBufferedWriter(LabelUtils parent, Writer w) {
			super(w);
			this.parent = parent;
		}

		/**
		 * Writes the whole string. The BOM in exportLabels goes through the inherited write(int)
		 * instead, as a single char.
		 */
		public void write(String str) throws IOException {
			write(str, 0, str.length());
		}

		/**
		 * newLine writes the platform line separator. readLine on import accepts \n, \r\n and \r,
		 * so a file can be exported on one system and imported on another.
		 */
		public void writeln(String str) throws IOException {
			write(str);
			newLine();
		}

		public void writeln() throws IOException {
			newLine();
		}
		
		public void comment(String str) throws IOException {
			writeln(COMMENT_INDCTR + str);
		}
	}

	/**
	 * Utility class as BufferedReader to add multi line value handling and comments skipping
	 */
	static class MyBufferedReader extends BufferedReader {
		
		private final LabelUtils parent;
		
		public MyBufferedReader(LabelUtils parent, Reader r) {
			super(r);
			this.parent = parent;
		}
		
		/**
		 * Returns the next meaningful line, or null at end of stream, including when only blank or
		 * comment lines remain. The first line of an export starts with the BOM char, which
		 * neither trim removes nor "# " matches. readln therefore returns that line, and
		 * importLabels reads and discards it before its loop.
		 */
		public String readln() throws IOException {
			StringBuffer buff = new StringBuffer();
			String str = readLine();
			if(str == null) return null;
			do {
				/* Skip any comments and empty lines*/
				if(str.trim().length() != 0 && !str.startsWith(COMMENT_INDCTR)) {
					break;
				}
				str = readLine();
			} while(str != null);
			if(str == null) return null;
			// A multi-line block as written by exportEmailLabels is "key=" plus the marker, then
			// the raw value lines, then a line starting with the marker. The marker is cut off to
			// keep "key=", and the inner lines are joined with "\n". For example, the value
			// "a\nb" is written as four lines and read back as "key=a\nb".
			if(str.endsWith(MULTI_LINE_DATA_INDCTR)) {
				buff.append(str.substring(0,str.length() - MULTI_LINE_DATA_INDCTR.length()));
				str = readLine();
				boolean first = true;
				// Inside a block every line is kept as it is, even blank lines or lines starting
				// with "# ". If the closing marker is missing, the block runs to the end of the
				// file.
				while (str != null && !str.startsWith(MULTI_LINE_DATA_INDCTR)) {
					if(!first) buff.append("\n");
					buff.append(str);
					first = false;
					str = readLine();
				}
				return buff.toString();
			}
			return str;
		}
	}

	/**
	 * Prints the expected key=value command-line arguments, one per line.
	 */
	public static void printUsage() {
					System.out.println("Usage: java com.fendatix.systemi.server.util.LabelUtils \\");
					System.out.println("action=<import/export> \\");
					System.out.println("file=< file name> \\");
					System.out.println("enterprise=<Enterprise Name> \\");
					System.out.println("dburl=<JDBC URL for DB with username/password> \\");
					System.out.println("locale=<locale>");
	}
}
