/*
 * Holds the static helpers that wizard pages use to check names, build select lists and list
 * report templates for form data. storeTemplateList scans a custom template root and then the
 * standard root, both through getTemplateList. getTemplateList lists a local directory, or hands
 * http roots to getFileListFromUrl, which reads a remote list file. A shared copylist set keeps a
 * local file name from being offered twice, so a custom template hides a standard one with the
 * same name.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

public class ReportswizardUtils {

	/**
	 * Characters checked by hasIllegalChars against a proposed file name.
	 */
	static final char[] FILE_NAME_ILLEGAL_CHARS = new char[] { '\\', '/', '*', '?', '"', '<', '>', '|' };
	private static final String CLASS_ID = "ReportswizardUtils";

	/**
	 * Returns true when any listed character occurs, for example "a/b" gives true and "sales"
	 * gives false.
	 */
	public static boolean hasIllegalChars(String str) {
		boolean wasIllegal = false;
		for (int i = 0; i < FILE_NAME_ILLEGAL_CHARS.length; i++) {
			if (str.indexOf(FILE_NAME_ILLEGAL_CHARS[i]) != -1) {
				wasIllegal = true;
				break;
			}
		}

		return wasIllegal;
	}

	/**
	 * Prunes the "Multi Select LOV" entry from two parallel lists, szValues and szTexts, at the
	 * same index, when the statement does not contain "IN".
	 */
	public static void checkList(String sql_statement, List szValues, List szTexts) {
		Logger.debug(CLASS_ID, "Loading check list." + sql_statement, null);
		if (szValues == null || szTexts == null) {
			return;
		}

		for (int i = 0; i < szValues.size(); i++) {
			String text = (String) szValues.get(i);
			// The test is a case-sensitive substring match, so "IN" anywhere, even inside a word
			// such as JOIN, keeps the entry.
			if (text.equals("Multi Select LOV") && sql_statement.indexOf("IN") < 0) {
				szValues.remove(i);
				szTexts.remove(i);
			}
		}

	}

	/**
	 * Builds an array of text/value row maps from two parallel lists and stores it in formPageData
	 * under htmpvariable. szValues must have at least as many entries as szTexts.
	 */
	public static void loadList(List szTexts, List szValues, String selectedvalue, String htmpvariable, HashMap formPageData) {
		if (szValues == null || szTexts == null) {
			return;
		}

		HashMap[] selectList = new HashMap[szTexts.size()];

		for (int i = 0; i < szTexts.size(); i++) {

			HashMap row = new HashMap();
			row.put("text", szTexts.get(i));
			row.put("value", szValues.get(i));
			// Uses equals on the list element, so the selected value must match both type and
			// content to be marked.
			if (selectedvalue != null && selectedvalue.equals(szValues.get(i))) {
				row.put("selected", "selected");
			}

			selectList[i] = row;
		}

		formPageData.put(htmpvariable, selectList);

	}

	/**
	 * Fills "template" with the selection and "filelist" with a leading Default entry followed by
	 * the templates from both roots.
	 */
	public static void storeTemplateList(HashMap formPageData, String selectedtemplate) {

		String szSelectedTemplate = null == selectedtemplate ? "" : selectedtemplate;
		formPageData.put("template", szSelectedTemplate);

		// CUSTOM_TEMPLATEROOT falls back to TEMPLATEROOT when empty.
		String custom_rep_templateroot = Controller.getProperties().getProperty("CUSTOM_TEMPLATEROOT", "");
		if (custom_rep_templateroot.length() == 0) {
			custom_rep_templateroot = Controller.getProperties().getProperty("TEMPLATEROOT", "");
		}

		// Ensures one slash before "report": "/opt/t" becomes "/opt/t/report", and an empty root
		// becomes just "report".
		if (custom_rep_templateroot.length() > 0 && custom_rep_templateroot.charAt(custom_rep_templateroot.length() - 1) != '/') {
			custom_rep_templateroot += "/";
		}

		custom_rep_templateroot += "report";

		Logger.debug(CLASS_ID, "custom template root: " + custom_rep_templateroot, null);

		// Shared by both scans so that a local file name found under the custom root is not added
		// again from the standard root.
		HashSet copylist = new HashSet();
		ArrayList szfilelist = new ArrayList();
		HashMap nullentry = new HashMap();
		nullentry.put("filename", "Default");
		nullentry.put("filenamedesc", "Default - without template");
		szfilelist.add(nullentry);

		// obtain the list of files in the custom template root
		getTemplateList(custom_rep_templateroot, szSelectedTemplate, copylist, szfilelist);

		String rep_templateroot = Controller.getProperties().getProperty("TEMPLATEROOT", "");
		if (rep_templateroot.length() == 0) {
			rep_templateroot = Controller.getProperties().getProperty("TEMPLATEROOT", "");
		}

		if (rep_templateroot.length() > 0 && rep_templateroot.charAt(rep_templateroot.length() - 1) != '/') {
			rep_templateroot += "/";
		}

		rep_templateroot += "report";

		Logger.debug(CLASS_ID, "template root: " + rep_templateroot, null);

		getTemplateList(rep_templateroot, szSelectedTemplate, copylist, szfilelist);

		formPageData.put("filelist", szfilelist);
	}

	/**
	 * Appends one row per HTML template under szbaseDir to szfilelist, marking the row that
	 * matches selectedtemplate.
	 */
	public static void getTemplateList(String szbaseDir, String selectedtemplate, HashSet copylist, ArrayList szfilelist) {
		String fileList[];
		// Open a file handle for szbaseDir; non-file URLs are listed remotely
		File bDir = new File(szbaseDir);
		// A path that is not an existing file is parsed as a URL. A malformed one adds nothing,
		// and a non-file protocol is listed remotely.
		if (!bDir.exists()) {
			try {
				URL bUrl = new URL(szbaseDir);
				Logger.debug(CLASS_ID, "Protocol of the url is :" + bUrl.getProtocol(), null);
				String protocol = bUrl.getProtocol();
				if (!protocol.equalsIgnoreCase("file")) {
					getFileListFromUrl(szbaseDir, protocol, selectedtemplate, copylist, szfilelist);
					return;
				}
			} catch (MalformedURLException e) {
				return;
			}
		}

		// A file URL path that does not exist yields a null list here and ends the scan.
		fileList = bDir.list();
		if (fileList == null || fileList.length <= 0)
			return;

		for (int i = 0; i < fileList.length; i++) {
			// Check whether the file name is directory
			File lFile = new File(szbaseDir + "/" + fileList[i]);

			if (lFile.isDirectory())
				continue;
			if (!isHtmlTemplate(fileList[i]))
				continue;

			HashMap row = new HashMap();
			String filenamedesc = fileList[i];
			// The description is cut at the first dot unless the name starts with one:
			// "sales.v2.htm" gives "sales", while ".hidden" stays whole.
			if (fileList[i].indexOf('.') > 0) {
				filenamedesc = fileList[i].substring(0, fileList[i].indexOf('.'));
			}
			row.put("filenamedesc", filenamedesc);
			row.put("filename", fileList[i]);

			if (selectedtemplate.equals(fileList[i])) {
				row.put("selected", "selected");
			}

			// The first root to supply a name wins; later duplicates are skipped.
			if (!copylist.contains(fileList[i])) {
				szfilelist.add(row);
				copylist.add(fileList[i]);
			}
		}
	}

	/**
	 * Any type code other than the six non-HTML ones listed, as reported by
	 * Reportsgetemailpopup.getFileType, counts as an HTML template.
	 */
	public static boolean isHtmlTemplate(String templatename) {
		boolean ishtmltemplate = true;
		int ftype = Reportsgetemailpopup.getFileType(templatename);
		switch (ftype) {
		case Reportsgetemailpopup.TXT:
		case Reportsgetemailpopup.XML:
		case Reportsgetemailpopup.CSV:
		case Reportsgetemailpopup.XLS:
		case Reportsgetemailpopup.PDF:
		case Reportsgetemailpopup.RTF:
			ishtmltemplate = false;
			break;
		default:
			ishtmltemplate = true;
		}

		return ishtmltemplate;
	}

	/**
	 * Reads template names from the file "list/reports_list" under an http root, one per line.
	 * Only the exact protocol "http" is handled, so "https" returns with nothing added.
	 */
	public static void getFileListFromUrl(String szbaseDir, String protocol, String selectedtemplate, HashSet copylist, ArrayList szfilelist) {
		Vector templates = new Vector();

		if (protocol.equalsIgnoreCase("http")) {
			String sFile = szbaseDir + "/list/reports_list";
			Logger.debug(CLASS_ID, "Retrieving the templates list from file " + sFile, null);
			BufferedReader dataReader = null;
			try {
				URL page = new URL(sFile);
				URLConnection pageConnection = page.openConnection();
				dataReader = new BufferedReader(new InputStreamReader(pageConnection.getInputStream()));

				// Blank lines are skipped. An IOException is logged and keeps whatever names were
				// read before it.
				while (true) {
					String data = dataReader.readLine();
					if (data == null)
						break;
					if (data.trim().length() > 0)
						templates.addElement(data);
				}
			} catch (IOException e) {
				Logger.error(CLASS_ID, "Error while getting templates from url " + sFile, e);
			} finally {
				if (dataReader != null) {
					try {
						dataReader.close();
					} catch (IOException e) {
					}
				}
			}
		} else {
			return;
		}

		// Unlike the local scan, these rows are added without consulting copylist.
		for (int i = 0; i < templates.size(); i++) {
			String templatename = (String) templates.elementAt(i);
			if (!isHtmlTemplate(templatename))
				continue;

			HashMap row = new HashMap();
			String filenamedesc = templatename;
			if (templatename.indexOf('.') > 0) {
				filenamedesc = templatename.substring(0, templatename.indexOf('.'));
			}
			row.put("filenamedesc", filenamedesc);
			row.put("filename", templatename);

			if (selectedtemplate.equals(templatename)) {
				row.put("selected", "selected");
			}

			szfilelist.add(row);
		}

		return;

	}
}
