/*
 * Serves popup help pages. The template is chosen by the base file name in the show parameter. For
 * the about page, the session data map also receives the application version, build number, home
 * URL and build stamp. It also receives a database version, built from the last row of
 * SI_SYSTEMI_DB_VERSION in install-date order.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.version.VersionInfo;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Shows the popup help from the page.
 */

public class Helpviewer extends BaseFormProcessor {

	/**
	 * The keys below name the about-page values stored in the session data map.
	 */
	public static String CLASS_ID = "Helpviewer";

	public static String APP_VERSION_NUM = "appversionnum";

	public static String APP_BUILD_NUM = "buildnum";

	public static String DB_VERSION_NUM = "dbversionnum";

	public static String APP_BUILD_STAMP = "buildstamp";

	public static String HOME_URL = "homeurl";

	public Helpviewer() {
		setPopup(true);
	}

	/**
	 * @see BaseFormProcessor#producePageData()
	 */
	HashMap producePageData() {
		HashMap sessionData = getSessionData();
		String showPage = getStringParameterValue("show");

		// Only a show value equal to about_page.htm, ignoring case, loads the version details;
		// other help pages return the session data as it is.
		if (showPage != null && showPage.equalsIgnoreCase("about_page.htm")) {

			sessionData.put(APP_VERSION_NUM, "3.7.0");
			sessionData.put(APP_BUILD_NUM, "1101.125 : 2007/02/09 07:29:00 ");
			sessionData.put(HOME_URL, "http://www.vendor.example");

			sessionData.put(APP_BUILD_STAMP, VersionInfo.BUILD_TIMESTAMP);

			Connection con = null;

			try {
				con = getDefaultConnection(CLASS_ID, false);
				// Rows are sorted oldest first, so the loop below ends on the most recently
				// installed row.
				SQLHelper.executeQuery(con, "SELECT VERSION, SYSTEMI_DB_VERSION FROM SI_SYSTEMI_DB_VERSION ORDER BY INSTALLED_DATE ASC",
					new ResultHandler() {

						public void handle(ResultSet rst) throws SQLException {

							// This default is kept when the query returns no rows; sysiVersion is
							// then still null when it is appended.
							String version = "2.40";
							String sysiVersion = null;

							// the last installed row wins
							while (rst.next()) {
								version = rst.getString(1);
								sysiVersion = rst.getString(2);
							}

							StringBuffer versionNum = new StringBuffer();
							// The two columns are joined with a dot: VERSION "A" and
							// SYSTEMI_DB_VERSION "B" give "A.B".
							versionNum.append(version).append(".").append(sysiVersion);

							sessionData.put(DB_VERSION_NUM, versionNum.toString());
						}
					});
			} catch (SQLException e) {
				// ignored: the DB version is left unset
			}
			finally {
				returnConnection(con);
			}
		}
		return sessionData;
	}

	/**
	 * @see BaseFormProcessor#validateFormData()
	 */
	HashMap validateFormData() {
		return null;
	}

	/**
	 * @see BaseFormProcessor#getTemplateName()
	 */
	String getTemplateName() {
		// File.getName keeps only the last path part, so "x/y/about_page.htm" gives
		// "about_page.htm". The default is used when show is absent.
		return new File(getStringParameterValue("show", "help_intro.htmp", 0)).getName();
	}

	/**
	 * @see BaseFormProcessor#getSubmitPage()
	 */
	String getSubmitPage() {
		return "/";
	}

	/**
	 * @see BaseFormProcessor#getCancelPage()
	 */
	String getCancelPage() {
		return "/";
	}

	/**
	 * @see BaseFormProcessor#getExpiredPage()
	 */
	String getExpiredPage() {
		// An expired popup goes to Expiredpopup.
		return "Expiredpopup";
	}

	/**
	 * @see BaseFormProcessor#isLabelsNeeded()
	 */
	protected boolean isLabelsNeeded() {
		return true;
	}

}
