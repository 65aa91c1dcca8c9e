/*
 * Receives an uploaded module archive into a directory named after the HTTP session under the
 * IUPROOT path, checks its entries, and answers with a small HTML page whose script sends the
 * browser to Iupimport. serve empties the session directory and hands the multipart request to
 * MultipartformdataHelper with the bare file name. Its finally block then runs
 * checkZipFileContents on uploadDir plus that name and picks one of three redirects: valid, failed
 * with the exception message, or rejected for invalid entries. The static helpers choose a path
 * separator and make sure a directory string ends with it.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.util.HttpUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Iupupload extends AbstractPageServant {

	private static final String CLASS_ID = "Iupupload";

	/**
	 * Reports the servant as not shareable between concurrent requests.
	 */
	public boolean isThreadSafe() {
		return false;
	}

	// delete one content of temp directory
	void recursiveDelete(File fileOrDir) {
		String[] children = fileOrDir.list();
		for (int i = 0; i < children.length; i++) {
			File file = new File(fileOrDir, children[i]);
			if (file.isDirectory())
				recursiveDelete(file);
			file.delete();
		}
	}

	// check file name
	public boolean checkFileName(String fname) {
		// Accepts names with no dot at all, or containing '.xml' after the first character,
		// compared in lower case: 'readme' and 'a.XML' pass, 'a.txt' and '.xml' fail. indexOf is
		// used instead of a suffix test, so 'a.xml.bak' also passes; a null name throws inside the
		// try and yields false.
		boolean isValidFile = false;
		try {
			fname = fname.toLowerCase();
			if (fname.indexOf(".") < 0 || fname.indexOf(".xml") > 0)
				isValidFile = true;
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
		Logger.debug(CLASS_ID, "isValid xml file: " + isValidFile, null);
		return isValidFile;
	}

	/**
	 * Returns true only when the archive opens, holds at least one file entry, and every file
	 * entry passes checkFileName; directory entries are skipped. A missing or unreadable file ends
	 * in the catch block and yields false.
	 */
	public boolean checkZipFileContents(String zipFile) {
		ZipInputStream zipInput = null;
		try {
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(zipFile));
			ZipEntry zipEntry;
			zipInput = new ZipInputStream(bis);
			int fileCount = 0;

			while ((zipEntry = zipInput.getNextEntry()) != null) {
				// only extract files not directories
				if (zipEntry.isDirectory())
					continue;

				if (!checkFileName(zipEntry.getName()))
					return false;
				else {
					fileCount++;
				}
			}

			zipInput.close();
			if (fileCount == 0)
				return false;
			else
				return true;
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception: [unzipfile]  :" + e, null);
		} finally {
			if (zipInput != null) {
				try {
					zipInput.close();
				} catch (IOException ce) {
				}
			}
		}
		return false;
	}

	public void serve(HttpServletRequest request, HttpServletResponse response, HttpServlet servlet) throws IOException,
			ServletException {
		String status = "success";
		ServletOutputStream out = null;
		ServletInputStream in = null;
		String uploadDir = Controller.getProperties().getProperty("IUPROOT");
		String filename = "";
		String moduleId = "";
		String moduleName = "";

		boolean isValid = true;

		String fname = "";

		try {
			// servlet must be a Dispatcher, or the cast throws into the catch below.
			Dispatcher dispatcher = (Dispatcher) servlet;

			dispatcher.getController().getPrivateProperties();

			String sessionId = request.getSession().getId();
			// Each session gets its own subdirectory: IUPROOT 'root/' and session 'S1' give
			// 'root/S1/'.
			uploadDir += sessionId + "/";
			response.setContentType("text/html");
			out = response.getOutputStream();
			in = request.getInputStream();

			filename = UnicodeHelper.getStringParameterValue(request, "filename");
			moduleId = UnicodeHelper.getStringParameterValue(request, "moduleid");
			moduleName = UnicodeHelper.getStringParameterValue(request, "modulename");

			Logger.debug(CLASS_ID, "file name from parameters: " + filename, null);
			if (filename == null) {
				filename = "";
			} else {
				// Keeps only the text after whichever of '/' or '\' comes last, so 'C:\mods\m.zip'
				// becomes 'm.zip'; with neither, replaceIndex is -1 and the whole name is kept.
				int replaceIndex = 0;
				if (filename.lastIndexOf("/") > filename.lastIndexOf("\\"))
					replaceIndex = filename.lastIndexOf("/");
				else
					replaceIndex = filename.lastIndexOf("\\");

				filename = filename.substring((replaceIndex + 1), filename.length());
			}
			fname = filename;

			Logger.debug(CLASS_ID, "pure file name: " + fname, null);

			char sep = getFileSep(uploadDir);
			// make sure the given upload dir string ends with proper
			// separator
			uploadDir = appendFileDir(uploadDir);

			// create file directory if necessary
			File dir = new File(uploadDir);
			// The directory is created if needed and then emptied, so only this upload is left in
			// it; errors while emptying are ignored.
			dir.mkdirs();
			try {
				recursiveDelete(new File(uploadDir));
			} catch (Exception mis) {
			}

			String addList[] = dir.list();
			int contentLength = request.getContentLength();

			// The same bare file name is joined to uploadDir later to locate the archive for
			// checking.
			MultipartformdataHelper mPart = new MultipartformdataHelper(request, uploadDir, filename, 40960 * 128,
					true, true);

		} catch (Exception e) {
			// status becomes the URL-encoded exception message, and any value other than 'success'
			// selects the failure redirect below.
			Logger.error(CLASS_ID, "-serve- Exception... " + e, e);
			status = e.getMessage();
			status = HttpUtils.urlEncode("" + e.getMessage());
			Logger.error(CLASS_ID, "MESSAGE=" + status, null);
		} finally {

			// Runs after a failure as well, so the archive check and one of the redirects are
			// attempted on every path that reaches here.
			isValid = checkZipFileContents(uploadDir + filename);

			String filePathParam = HttpUtils.urlEncode("" + uploadDir + filename);
			String moduleIdParam = HttpUtils.urlEncode("" + moduleId);
			String moduleNameParam = HttpUtils.urlEncode("" + moduleName);

			out.println("<html><head>");
			out.println("<script language=\"javascript\">");
			out.println("function getmessage() {");
			out.println("var message=\"" + status + "\";");

			// A valid archive with no exception gets file_status=valid; an exception takes
			// precedence over the content check and passes its message; otherwise the archive
			// itself was rejected.
			if (isValid && status.equals("success")) {
				out
						.println("document.location.href=\"Iupimport?filename=" + filePathParam + "&module_id=" + moduleIdParam+ "&file_status=valid"+"&modulename=" + moduleNameParam + "\"}");
			} else if (!status.equals("success")) {
				out
						.println("document.location.href=\"Iupimport?filename=" + filePathParam + "&module_id=" + moduleIdParam+ "&file_status=invalid"+"&modulename=" + moduleNameParam + "&file_error_message=" + status + "\"}");
			}
			else {
				out.println("document.location.href=\"Iupimport?filename=" + filePathParam + "&module_id=" + moduleIdParam+ "&file_status=invalid"+"&modulename=" + moduleNameParam + "&file_error_message=" + " Zip file Contains Invalid Files.." + "\"}");
			}

			out.println("</script></head><body onload=getmessage()>");
			out.println("</body></html>");
			try {
				if (out != null)
					out.close();
				if (in != null) {
					in.close();
				}
			} catch (Exception ie) {
				Logger.error(CLASS_ID, "-serve-2 Exception... " + ie, ie);
			}
		}

	}

	/**
	 * Returns '' for null or empty input; otherwise appends the separator from getFileSep unless
	 * the string already ends with it, so 'C:\iup' becomes 'C:\iup\'.
	 */
	static String appendFileDir(String fileDir) {
		// make sure the given dirname string ends with proper separator

		if (fileDir != null && fileDir.length() != 0) {
			char sep = getFileSep(fileDir);

			if (fileDir.charAt(fileDir.length() - 1) != sep)
				fileDir += sep;

			Logger.debug(CLASS_ID, "appended dir: " + fileDir, null);
			return fileDir;
		}

		return "";
	}

	// find the common FILE_SEPARATOR based on the filename separators used
	static char getFileSep(String filename) {
		// Forward slash by default; a backslash anywhere in the name switches to backslash.
		char sep = 0x2F;

		if (filename != null && filename.indexOf(0x5C) >= 0)
			sep = 0x5C;

		return sep;
	}

	/**
	 * Same rule as checkFileName for HTML templates but case-sensitive: no dot, or '.htm' after
	 * the first character, which also covers '.html' and '.htmp'. A null name throws inside the
	 * try and yields false.
	 */
	static boolean isValidHtmlTemplate(String fname) {

		boolean isValid = false;

		try {
			if (fname.indexOf(".") < 0 || fname.indexOf(".htm") > 0 || fname.indexOf(".html") > 0
					|| fname.indexOf(".htmp") > 0) {
				isValid = true;
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}

		Logger.debug(CLASS_ID, "isValidHtmlTemplate: " + isValid, null);

		return isValid;
	}

}
