/*
 * Checks this client against the ECP server it connects to: connectStart calls getFiles, which
 * builds an http or https URL for the server's version_number resource, reads the whole reply and
 * turns it into a status code. For https it first reads keystore settings from key_import.bat in
 * the cert folder, may run that batch file, and puts the settings into the JVM's javax.net.ssl
 * system properties. The reply is tag-delimited text: getBuild, getVersion and getSubRelease cut
 * values out of it, while getLicense and getPublicKey write parts of it to license.xml and key.pub
 * under loginDir/keys. compareBuild then weighs the built-in release and build against the
 * server's, shows a modal warning when they differ, and reports whether the local side is newer.
 * All members are static and share only the CLASS_ID log tag and the status codes.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.util.StreamGobbler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class ConnectServer {
	protected static String CLASS_ID = "ConnectServer";

	/**
	 * Status codes returned by connectStart: getFiles yields only SUCCESS, FALIURE or
	 * SUCCESS_VERSION_NOT_MATCH, while FALIURE_MFUE, FALIURE_IOE and FALIURE_E are set only by
	 * connectStart's exception handlers.
	 */
	static final int SUCCESS = 0;

	static final int FALIURE = 1;

	static final int FALIURE_MFUE = 2;

	static final int FALIURE_IOE = 3;

	static final int FALIURE_E = 4;

	static final int SUCCESS_VERSION_NOT_MATCH = 5;

	/**
	 * Folds every outcome of getFiles into one status code instead of throwing: FALIURE and
	 * SUCCESS_VERSION_NOT_MATCH pass through, any other return becomes SUCCESS, and exceptions are
	 * mapped by type.
	 */
	public static int connectStart(String loginDir, String dbHostName, String dbPasswd, String secureProtocol, String certTrust, String portNo) {
		int retStatus = 0;
		int rtCode = 0;
		try {
			Logger.debug(CLASS_ID, "Connecting to the FendaTix ECPserver for authorization......", null);
			System.out.println("Connecting to the FendaTix ECPserver for authorization......");
			// MalformedURLException extends IOException, so its handler must stay ahead of the
			// IOException one; the compiler rejects the reverse order as unreachable.
			rtCode = getFiles(loginDir, dbHostName, dbPasswd, secureProtocol, certTrust, portNo);
			if (rtCode == FALIURE) {
				retStatus = FALIURE;
			} else if (rtCode == SUCCESS_VERSION_NOT_MATCH) {
				retStatus = SUCCESS_VERSION_NOT_MATCH;
			} else {
				retStatus = SUCCESS;
			}
		} catch (MalformedURLException mfue) {
			Logger.error(CLASS_ID, "Authorization failed.", null);
			Logger.error(CLASS_ID,
					"The ECP server"
							+ " seems to be down or is unreachable. Please make sure that the ECP server is up and running and then restart the application. ",
					mfue);
			retStatus = FALIURE_MFUE;
		} catch (IOException ioe) {
			Logger.error(CLASS_ID, "Authorization failed.", null);
			Logger.error(CLASS_ID, "There was an IO error. Possible causes are :", null);
			Logger.error(CLASS_ID, "1. Unable to connect to the FendaTix ECP server.", null);
			Logger.error(CLASS_ID, "2. The files required for authorization could not be located at the FendaTix ECP Server.", null);
			Logger.error(CLASS_ID, "3. You don't have adequate permission to the files which are necessary for authorization.", null);
			Logger.error(CLASS_ID, "Please contact your system administrator to rectify the problem.", ioe);
			retStatus = FALIURE_IOE;
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Authorization failed.", null);
			Logger.error(CLASS_ID, "Following exception occured : ", e);
			retStatus = FALIURE_E;
		}

		return retStatus;
	}

	/**
	 * secureProtocol must be "2" for plain http or "1" for https; any other value leaves url null,
	 * so openConnection throws a NullPointerException that connectStart reports as FALIURE_E.
	 */
	public static int getFiles(String loginDir, String dbHostName, String dbPasswd, String secureProtocol, String certTrust, String portNo) throws MalformedURLException,
			IOException {
		String inputpasswd = null;
		String inputhostname = null;
		String certpath = loginDir + "/cert/";
		URL url = null;

		if (secureProtocol.equals("2")) // 非加密
		{
			String strURL = "http://" + dbHostName + ":" + portNo + "/version_number";
			url = new URL(strURL);
		}
		else if (secureProtocol.equals("1")) // 加密
		{
			BufferedReader bf = null;
			String temp = null;
			String s1 = "KEYSTORE";
			String s3 = "KEYSTORE_PASSWD";
			String s7 = "=";
			String keystore_wrapper_file_name = "key_import.bat";
			// A line counts for KEYSTORE only when '=' directly follows the name, so
			// KEYSTORE_PASSWD=x, which also contains KEYSTORE, is skipped there because the next
			// character is '_'. The value is everything after the line's first '=', and if a name
			// occurs on several lines the last one wins.
			File f = new File(loginDir + "/cert/" + keystore_wrapper_file_name);
			bf = new BufferedReader(new FileReader(f));
			// read the keystore location and password from the batch file
			while ((temp = bf.readLine()) != null) {
				int l = 0;
				if ((l = temp.indexOf(s1, 0)) != -1 && temp.charAt(l + s1.length()) == '=') {
					inputhostname = temp.substring(temp.indexOf(s7, 0) + 1);
				}
				l = 0;
				if ((l = temp.indexOf(s3, 0)) != -1 && temp.charAt(l + s3.length()) == '=') {
					inputpasswd = temp.substring(temp.indexOf(s7, 0) + 1);
				}
			}
			bf.close();

			// trustCert runs before the properties are set, and the properties are set before the
			// https URL is opened, because the default SSL context reads the javax.net.ssl
			// properties when it is first created.
			if (certTrust.equals("1")) {
				trustCert(certpath);
			}
			System.getProperties().put("javax.net.ssl.keyStore", inputhostname);
			System.getProperties().put("javax.net.ssl.keyStorePassword", inputpasswd);
			// The same keystore file serves as both key store and trust store; if no matching line
			// was found, putting a null value into the Properties table throws.
			System.getProperties().put("javax.net.ssl.trustStore", inputhostname);

			String strURL = "https://" + dbHostName + ":" + portNo + "/version_number";
			url = new URL(strURL);
		}

		String build = null;
		String version = null;
		String subrelease = null;
		String buffer = "";
		int returnStatus = 0;
		BufferedReader ir = null;
		// Each line is stored with a trailing newline, so the tag parsers see the reply as
		// multi-line text; 2000 is only the initial capacity.
		StringBuffer sb1 = new StringBuffer(2000);
		try {
			// ConnectException is a subclass of IOException, so it is caught first to give the
			// server-down message; both handlers return FALIURE rather than throwing.
			URLConnection con = url.openConnection();
			con.setDoInput(true);
			ir = new BufferedReader(new InputStreamReader(con.getInputStream()));
			while ((buffer = ir.readLine()) != null) {
				buffer = buffer + "\n";
				sb1.append(buffer);
			}
		} catch (ConnectException e) {
			Logger.error(CLASS_ID, "Unable to connect to the ECP server."
					+ " The server may be down. Please make sure that the server is up and running befor trying to connect with it.", null);
			return FALIURE;
		} catch (IOException ioe) {
			Logger.error(CLASS_ID, "The information retrieved from server is corrupt. Please check the server logs for more information", ioe);
			if (ir != null) {
				try {
					ir.close();
				} catch (IOException closeEx) {
				}
			}
			return FALIURE;
		}

		// Reached only when reading succeeded, so ir is non-null here.
		ir.close();
		String strContent = sb1.toString();
		// An empty reply has no tags to parse. Otherwise the license and key files are rewritten
		// before the version check, so they are written even when the versions differ.
		if (strContent.equals("")) {
			Logger.error(CLASS_ID, "Some error occured while retrieving" + " bootstraping information from the server."
					+ " To obtain more information about the error please check the server logs", null);
			return FALIURE;
		} else {
			build = getBuild(strContent);
			version = getVersion(strContent);
			subrelease = getSubRelease(strContent);
			getLicense(strContent, loginDir);
			getPublicKey(strContent, loginDir);

		}
		// compareBuild returns 1 only when the local release or build is newer than the server's,
		// which becomes SUCCESS_VERSION_NOT_MATCH; an older local side shows a warning but still
		// gives SUCCESS.
		if (compareBuild(build, version, subrelease, dbHostName) == 1) {
			returnStatus = SUCCESS_VERSION_NOT_MATCH;
		} else {
			returnStatus = SUCCESS;
		}
		return returnStatus;
	}

	/**
	 * Replaces the text between the start marker and the end marker with key, keeping both
	 * markers: for entry "aSTARTxyzEND b", start "START", end "END" and key "K", the result is
	 * "aSTARTKEND b". Both markers are searched from the beginning of entry, and if either is
	 * missing, entry is returned unchanged.
	 */
	public static String doSearchReplace(String entry, String start, String end, String key) {
		// inserts key right after the start marker and keeps the content from the end marker on
		int len_content = 0;// content whose length is known
		int len_start = 0; // start entry point in content
		int len_end = 0; // end entry point in content
		boolean find = false;
		len_content = 0;
		len_start = 0;
		len_end = 0;
		String entry_new = "";
		find = false;
		len_start = start.length();
		len_content = entry.length();
		if ((len_start = entry.indexOf(start, len_end)) != -1) {
			if ((len_end = entry.indexOf(end, len_end)) != -1) {
				find = true;
				entry_new += entry.substring(0, len_start) + start + key + entry.substring(len_end);
			}
		}
		if (find)
			entry = new String(entry_new);
		return entry;
	}

	/**
	 * Runs key_import.bat through cmd.exe with dirpath as the working directory and blocks until
	 * it exits; both process streams are handed to StreamGobbler threads that start before
	 * waitFor. Any Throwable is printed and swallowed, so getFiles goes on to set the SSL
	 * properties either way.
	 */
	public static void trustCert(String dirpath) {
		try {
			Runtime rt = Runtime.getRuntime();
			Process proc = rt.exec("cmd.exe /c key_import.bat", null, new File(dirpath));

			StreamGobbler errorGobbler = new StreamGobbler(proc.getErrorStream());
			StreamGobbler outputGobbler = new StreamGobbler(proc.getInputStream());
			errorGobbler.start();
			outputGobbler.start();
			proc.waitFor();
		}

		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * getBuild method attempts to get Build information from server
	 */
	public static String getBuild(String strContent) {
		int len_start1 = 0;
		int len_end1 = 0;
		String tempstr = null;
		// Returns the text between the first <BUILD> and the first </BUILD>: for
		// "<BUILD>1101.7</BUILD>", the start index is 0 + 7 = 7 and the result is "1101.7". If
		// </BUILD> is absent, the end index is -1 and substring throws.
		len_start1 = strContent.indexOf("<BUILD>") + ("<BUILD>").length();
		len_end1 = strContent.indexOf("</BUILD>");
		tempstr = strContent.substring(len_start1, len_end1);
		return tempstr;
	}

	/**
	 * getVersion method attempts to get version information from server
	 */
	public static String getVersion(String strContent) {
		int len_start1 = 0;
		int len_end1 = 0;
		String tempstr = null;
		// Same cut as getBuild for the VERSION tag; compareBuild parses the result as up to three
		// dot-separated integers.
		len_start1 = strContent.indexOf("<VERSION>") + ("<VERSION>").length();
		len_end1 = strContent.indexOf("</VERSION>");
		tempstr = strContent.substring(len_start1, len_end1);
		return tempstr;
	}

	/**
	 * getSubRelease method attempts to get subRelease information from server
	 */
	public static String getSubRelease(String strContent) {
		int len_start1 = 0;
		int len_end1 = 0;
		String tempstr = "";
		// Unlike BUILD and VERSION, the SUB_RELEASE tag is optional: without it the result is the
		// empty string, which compareBuild uses only in its messages.
		if (strContent.indexOf("<SUB_RELEASE>") >= 0) {
			len_start1 = strContent.indexOf("<SUB_RELEASE>") + ("<SUB_RELEASE>").length();
			len_end1 = strContent.indexOf("</SUB_RELEASE>");
			tempstr = strContent.substring(len_start1, len_end1);
		}
		return tempstr;
	}

	/**
	 * getLicense method attempts to get license information from server
	 */
	public static void getLicense(String strContent, String loginDir) {
		// The first span from a PUBLIC_KEY marker up to key.pub is rewritten to a file URL under
		// loginDir/keys, so a PUBLIC_KEY entry in the written text names the key.pub file that
		// getPublicKey writes.
		String strContent1 = doSearchReplace(strContent, "PUBLIC_KEY", "key.pub", "=\"file://localhost/" + loginDir + "/keys/");
		PrintWriter out = null;
		int len_start1 = 0;
		int len_end1 = 0;
		String tempstr = null;
		try {
			File licenseDir = new File(loginDir + "/keys/license.xml");
			if (!licenseDir.exists()) {
				licenseDir.createNewFile();
			}
			// FileWriter truncates the file, so license.xml holds just the DBPASSWD section
			// followed by the LICENSE section, one per println. A missing closing tag throws from
			// substring, which this IOException handler does not catch.
			out = new PrintWriter(new FileWriter(licenseDir));
			len_start1 = strContent1.indexOf("<DBPASSWD>") + ("<DBPASSWD>").length();
			len_end1 = strContent1.indexOf("</DBPASSWD>");
			tempstr = strContent1.substring(len_start1, len_end1);
			out.println(tempstr);
			len_start1 = strContent1.indexOf("<LICENSE>") + ("<LICENSE>").length();
			len_end1 = strContent1.indexOf("</LICENSE>");
			tempstr = strContent1.substring(len_start1, len_end1);
			out.println(tempstr);
			out.close();
		} catch (IOException e) {
			System.out.println("Unable to create a license file." + " Please create a empty file and name it license.xml");
		}
	}

	/**
	 * getPublicKey method attempts to get public key information from server
	 */
	public static void getPublicKey(String strContent, String loginDir) {
		PrintWriter out1 = null;
		int len_start1 = 0;
		int len_end1 = 0;
		String tempstr = null;
		try {
			File keyDir = new File(loginDir + "/keys/key.pub");
			if (!keyDir.exists()) {
				keyDir.createNewFile();
			}
			// Overwrites key.pub with the text between the PUBLICKEY tags of the unmodified reply;
			// an IOException, such as one from a missing keys directory, only prints a message.
			out1 = new PrintWriter(new FileWriter(keyDir));
			len_start1 = strContent.indexOf("<PUBLICKEY>") + ("<PUBLICKEY>").length();
			len_end1 = strContent.indexOf("</PUBLICKEY>");
			tempstr = strContent.substring(len_start1, len_end1);
			out1.println(tempstr);
			out1.close();
		} catch (IOException e1) {
			System.out.println("Unable to create a key file." + " Please create a empty file and name it key.pub");
		}
	}

	/**
	 * compareBuild method compare build version with server build version
	 */
	public static int compareBuild(String build, String version, String subrelease, String host) {

		// The local release comes from mainRelease and buildApp; subRelease appears only in the
		// messages. Releases are weighted as major*100 + minor*10 + patch, so mainRelease "3"
		// gives k = 300, and a server version "3.7.0" gives l = 300 + 70 + 0 = 370.
		String mainRelease = "3";
		String subRelease = "7.0";

		String buildApp = "1101.125 : 2007/02/09 07:29:00 ";
		// Keeps the text before the colon minus the single space in front of it: indexOf(':') is
		// 9, so substring(0, 8) gives "1101.125".
		String build_version = buildApp.substring(0, buildApp.indexOf(':') - 1);

		String msg1 = "The Processflow installed in your machine (Version: " + mainRelease + "." + subRelease + "; Build: " + build_version
				+ ") is older than the \n" + "FendaTix ECP Server (Host Name: " + host + "; Version " + (version + "." + subrelease) + "; Build " + build
				+ ") to which you \n" + "are trying to connect. Please synchronize them as it will cause problem.";
		String msg2 = "The Processflow installed in your machine (Version: " + mainRelease + "." + subRelease + "; Build: " + build_version
				+ ") is newer than the \n" + "FendaTix ECP Server (Host Name: " + host + "; Version " + (version + "." + subrelease) + "; Build " + build
				+ ") to which you \n" + "are trying to connect. Please synchronize them as it will cause problem.";

		int returnCode = -1;
		long k = 0;
		long l = 0;
		Integer v1 = null;
		Integer v2 = null;
		Integer v3 = null;
		Integer f1 = null;
		Integer f2 = null;
		Integer f3 = null;
		String s1 = "";
		String s2 = "";
		// A release string has one, two or three dot-separated parts; with more, s3 keeps a dot
		// and the Integer constructor throws NumberFormatException.
		if (mainRelease.indexOf('.') != -1) {
			if (mainRelease.substring(mainRelease.indexOf('.') + 1).indexOf('.') == -1) {

				s1 = mainRelease.substring(0, mainRelease.indexOf("."));
				s2 = mainRelease.substring(mainRelease.indexOf(".") + 1);

				v1 = new Integer(s1);
				v2 = new Integer(s2);
			} else {

				s1 = mainRelease.substring(0, mainRelease.indexOf("."));
				s2 = mainRelease.substring(mainRelease.indexOf(".") + 1);
				String s3 = s2.substring(s2.indexOf(".") + 1);
				s2 = s2.substring(0, s2.indexOf("."));
				v1 = new Integer(s1);
				v2 = new Integer(s2);
				v3 = new Integer(s3);
			}
		} else {
			v1 = new Integer(mainRelease);
		}
		k = (v1.intValue()) * 100;
		if (v2 != null)
			k += (v2.intValue()) * 10;
		if (v3 != null)
			k += (v3.intValue());

		if (version.indexOf('.') != -1) {
			if (version.substring(version.indexOf('.') + 1).indexOf('.') == -1) {
				s1 = version.substring(0, version.indexOf("."));
				s2 = version.substring(version.indexOf(".") + 1);
				f1 = new Integer(s1);
				f2 = new Integer(s2);
			} else {

				s1 = version.substring(0, version.indexOf("."));
				s2 = version.substring(version.indexOf(".") + 1);
				String s3 = s2.substring(s2.indexOf(".") + 1);
				s2 = s2.substring(0, s2.indexOf("."));

				f1 = new Integer(s1);
				f2 = new Integer(s2);
				f3 = new Integer(s3);
			}
		} else {
			f1 = new Integer(version);
		}

		l = (f1.intValue()) * 100;
		if (f2 != null)
			l += (f2.intValue()) * 10;
		if (f3 != null)
			l += (f3.intValue());

		// Build numbers decide only when the weighted releases are equal. The five branches cover
		// every case, so returnCode ends as 1 (local newer, msg2) or 0 (equal, or local older with
		// msg1); for example, server version "3" with build "1101.7.2" gives k == l, svalue 1 and
		// a result of 1.
		int svalue = compareBuildNumber(build_version, build);

		if (k > l) {
			showErrorDialog(msg2);
			returnCode = 1;
		} else if (k == l && svalue > 0) {
			showErrorDialog(msg2);
			returnCode = 1;
		} else if (k < l) {
			showErrorDialog(msg1);
			returnCode = 0;
		} else if (k == l && svalue < 0) {
			showErrorDialog(msg1);
			returnCode = 0;
		} else if (k == l && svalue == 0) {
			returnCode = 0;
		}
		return returnCode;
	} // method compareBuild ends here.....

	/**
	 * Compares dot-separated build numbers part by part as integers after padding the shorter one
	 * with zeros: "1101.125" against "1101.7.2" becomes [1101,125,0] against [1101,7,2] and
	 * returns 1 at the second part, since 125 > 7. returnValue is set only just before a break, so
	 * a non-numeric part that throws leaves the result at 0, the same as equal builds.
	 */
	public static int compareBuildNumber(String build_version, String string_buildserver) {
		int returnValue = 0;
		try {
			Vector v_build = new Vector();
			Vector v_buildServer = new Vector();
			StringTokenizer st = new StringTokenizer(build_version.trim(), ".");
			String stringToken = "";
			while (st.hasMoreTokens()) {
				stringToken = st.nextToken();
				v_build.addElement(stringToken);
			}
			st = new StringTokenizer(string_buildserver.trim(), ".");
			while (st.hasMoreTokens()) {
				stringToken = st.nextToken();
				v_buildServer.addElement(stringToken);
			}

			// pad the shorter build number with zeros
			if (v_build.size() < v_buildServer.size()) {
				int sizeDifference = v_buildServer.size() - v_build.size();
				for (int bi = 0; bi < sizeDifference; bi++)
					v_build.addElement("0");
			} else if (v_build.size() > v_buildServer.size()) {
				int sizeDifference = v_build.size() - v_buildServer.size();
				for (int bi = 0; bi < sizeDifference; bi++)
					v_buildServer.addElement("0");
			}
			for (int i = 0; i < v_build.size(); i++) {
				int buildNumber = new Integer(v_build.elementAt(i).toString()).intValue();
				int buildNumberServer = new Integer(v_buildServer.elementAt(i).toString()).intValue();
				if (buildNumber < buildNumberServer) {
					returnValue = -1;
					break;
				} else if (buildNumber > buildNumberServer) {
					returnValue = 1;
					break;
				}
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
		return returnValue;
	}

	/**
	 * Packs a release string into one long as main*10000 + sub*10 + patch: "3.7.2" gives 30072 and
	 * "3.7" gives 30070. A string with no dot is parsed whole, and an empty patch after a trailing
	 * dot counts as 0.
	 */
	public static long BuildStringToFloat(String serverString) {
		int mainRelease = 0;
		int subRelease = 0;
		int patchNumber = 0;
		if (serverString.indexOf('.') != -1) {
			String MainRel = serverString.substring(0, serverString.indexOf('.')).trim();
			String remainStr = serverString.substring(serverString.indexOf('.') + 1).trim();

			String subRel = "";
			String patchNo = "";
			int mainNumber = 0;
			int subNumber = 0;
			long serverVersion = 0;
			if (remainStr.indexOf('.') != -1) {
				subRel = remainStr.substring(0, remainStr.indexOf('.'));
				patchNo = remainStr.substring(remainStr.indexOf('.') + 1);
				if (!patchNo.equals(""))
					patchNumber = Integer.parseInt(patchNo);
				mainNumber = Integer.parseInt(MainRel);
				subNumber = Integer.parseInt(subRel);
			} else {
				mainNumber = Integer.parseInt(MainRel);
				subNumber = Integer.parseInt(remainStr);
			}
			serverVersion = 10000 * mainNumber + 10 * subNumber + patchNumber;
			return serverVersion;
		} else
			return Long.parseLong(serverString);
	}

	/**
	 * createDialog returns a modal dialog, so show() blocks the caller, and with it compareBuild
	 * and getFiles, until the user closes the warning.
	 */
	public static void showErrorDialog(String msg) {
		JOptionPane optionPane = new JOptionPane();
		optionPane.setMessage(msg);
		JDialog dialog = optionPane.createDialog(optionPane, "WARNING");
		dialog.show();
	}
}
