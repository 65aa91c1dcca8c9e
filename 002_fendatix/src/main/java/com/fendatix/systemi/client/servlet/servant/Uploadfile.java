/*
 * Stores a file posted as multipart/form-data in the "report" subdirectory of the template root,
 * then answers with an HTML page whose script redirects the browser. The uploaded name is stripped
 * of any directory part. If a file with that name already exists, the upload is saved under a
 * "new_" prefix and the browser goes to Uploadoverwrite. Otherwise it goes to Downloadtemplates
 * with a status string. appendFileDir and getFileSep choose '/' or '\' to match the configured
 * path.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.util.HttpUtils;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Title:        SystemI
 * Description:	 This class sends to disk the file posted to the server.  This is a post method so it does not have any user-visible parms, just 
 * a multipart/form-data stream of binary data.
 */

public class Uploadfile extends AbstractPageServant {
   
    
	private static final String CLASS_ID = "Uploadfile";

	public boolean isThreadSafe(){ return(false);}

	public void serve(HttpServletRequest req, HttpServletResponse resp, HttpServlet servlet)
					throws IOException, ServletException {

		String successStr = "success";
		ServletOutputStream out = null;
		ServletInputStream in = null;
		String fullFileName = "";
		String path = "";
		String filename = "";
		String msg = "";
		String msgname = "";
		String targetUrl = "";
		// res carries the status: "success", "uploadpathnotexist", "duplicatefilename", or a
		// URL-encoded exception message; the finally block picks the redirect from it.
		String res = successStr;
		try {

					Controller controller = ((Dispatcher)servlet).getController();
					controller.getPrivateProperties();
					resp.setContentType( "text/html");
					out = resp.getOutputStream();
					in = req.getInputStream();
					//In an applet -> multipart form-data request, the filename parameter can be read by UnicodeHelper.getStringParameterValue
					filename = UnicodeHelper.getStringParameterValue( req, "filename");
					Logger.debug(CLASS_ID, "file name from parameters: " + filename, null);
					// Keeps the text after whichever of the last '/' or '\' lies further right,
					// e.g. "C:\dir\a.htm" gives "a.htm"; with no separator both indexes are -1 and
					// the whole name is kept; null gives "".
					filename = ( filename == null) ? "" : (filename.lastIndexOf("/") > filename.lastIndexOf("\\") ? filename.substring( filename.lastIndexOf("/") + 1, filename.length() ) : filename.substring( filename.lastIndexOf("\\") + 1, filename.length() ) );
					msgname = filename;
					Logger.debug(CLASS_ID, "pure file name: " + filename, null);
					// CUSTOM_TEMPLATEROOT wins; if it is empty TEMPLATEROOT is used; if both are
					// empty appendFileDir returns "" and the path becomes the relative "report"
					// directory.
					path = Controller.getProperties().getProperty("CUSTOM_TEMPLATEROOT", "");
					if (path.length() == 0) path = Controller.getProperties().getProperty("TEMPLATEROOT", "");
					char sep = getFileSep( path);
					fullFileName = appendFileDir( path);


					File reportdir = (new File(fullFileName + "report"));

					if (!reportdir.exists())
					{
						// A missing directory only changes the status; processing continues and
						// saveit later stays false.
						res = "uploadpathnotexist";
					}
					fullFileName += "report" + sep;
					File f = new File(fullFileName);
					String[] filelist = f.list();
					if (filelist != null)
					{
						int l = filelist.length;
						for (int i=0; i<l; i++)
						{
							// The match ignores case, so an existing "A.HTM" makes upload "a.htm"
							// save as "new_a.htm"; the prefixed name is not checked again.
							if (filename.equalsIgnoreCase(filelist[i]))
							{
								Logger.debug(CLASS_ID, "This file already exists", null);
								res = "duplicatefilename";
								filename = "new_" + filename;
								break;
							}
						}
					}


					Logger.debug(CLASS_ID, "complete filename: " + fullFileName + filename, null);
					int fileSize = req.getContentLength();

					Logger.debug(CLASS_ID, " ready to call MultiprtformdataHelper, file size: " + fileSize, null);
					boolean saveit=false;

					if(res.equals("success")||res.equals("duplicatefilename")){
						saveit = true;
						Logger.debug(CLASS_ID," filename: "+ fullFileName + filename + " has been created", null);
					}
					// saveit is false only when the status is "uploadpathnotexist".
					new MultipartformdataHelper(req, fullFileName, filename, 5242880, true, saveit);
				}
					 catch (Exception e) {
						Logger.error(CLASS_ID, "-serve- Exception... " + e, e);
						res = e.getMessage();
					// Replaces res with the URL-encoded message so it can go into the redirect
					// query; a null message becomes "null".
					res = HttpUtils.urlEncode(""+e.getMessage());
					Logger.error(CLASS_ID , "MESSAGE="+res, null);
				}
				 finally {
					// The redirect page is written on every outcome, including after an exception.
					out.println("<html><head>");
					out.println("<script language=\"javascript\">");
					out.println("function getmessage() {");
				HttpUtils.urlEncode(msg);
					targetUrl="Downloadtemplates?result="+res;

				if(res.equalsIgnoreCase("duplicatefilename")){
				// Passes the name as uploaded (msgname, without "new_") together with the
				// directory to the overwrite page.
				targetUrl="Uploadoverwrite?filedir="+HttpUtils.urlEncode(fullFileName)+"&filename="+HttpUtils.urlEncode(msgname);
				}
				Logger.debug(CLASS_ID,"targetUrl: " + targetUrl, null);
				out.println( "document.location.href=\"" + targetUrl + "\";" + "}"
								);
				out.println( "</script></head><body onload=getmessage()>");
				out.println( "</body></html>");
				try {
					if ( out != null) {
						out.close();
					}
					if ( in != null) {
						in.close();
					}
				} catch ( Exception e) {
					Logger.error(CLASS_ID, "-serve-2 Exception... " + e, e);
				}
			}
			// end finally block
		}// end serve


		/**
		 * Appends the file separator to the directory path if it is missing.
		 */
		static String appendFileDir( String fullFileName) {
			// Examples: "/tpl" becomes "/tpl/", "C:\tpl" becomes "C:\tpl\", and null or "" becomes
			// "".
			if ( fullFileName == null || fullFileName.length() == 0)
				return "";
			char sep = getFileSep( fullFileName);
			if ( fullFileName.charAt( fullFileName.length() - 1) != sep)
				fullFileName = fullFileName + sep;
			Logger.debug( CLASS_ID, "appended dir: " + fullFileName, null);
			return ( fullFileName);
		}
		/**
		 * Any backslash in the path selects '\'; otherwise, and for null, '/'.
		 */
		static char getFileSep( String path) {
			char c  = '/';
			if ( path != null && path.indexOf( '\\') >= 0)
				c = '\\';
			return c;
		}

		static boolean isValidHtmlTemplate( String filename) {
			boolean valid = false;
			try {
				// Valid when there is no dot, or when ".htm" or ".htmp" appears after position 0;
				// any name with ".html" already contains ".htm". A null name throws, is logged,
				// and leaves valid false.
				if ( filename.indexOf(".") < 0 || filename.indexOf(".htm") > 0 || filename.indexOf(".html") > 0 || filename.indexOf(".htmp") > 0)
					valid = true;

			} catch ( Exception e) {
				Logger.error(CLASS_ID, "exception: " + e, e);
			}
			Logger.debug(CLASS_ID, "isValidHtmlTemplate: " + valid, null);
			return valid;
		}

	}
