/*
 * Map keys and category codes for structured error reports, plus the report(Map) callback; Logger
 * fills such maps and hands each one to every registered reporter.
 */
package com.fendatix.log;

import java.util.Map;

public interface LogReporter
{
	public static final String
		SOURCE = "SOURCE",
		CATEGORY = "CATRGORY",
		ID = "ID",
		ERROR_CODE = "ERROR",
		MESSAGE = "MESSAGE",
		EXTRAINFO = "EXTRAINFO",
		USER = "USER",
		TIMESTAMP = "TIMESTAMP",
		APPID = "APPID",
		ENTID = "ENTID",
		DBERROR = "DBERROR",
		APPERROR = "APPERROR",
		EMAILERROR = "EMAILERROR",
		COMPOSITEERROR = "COMPOSITEERROR",
		ACTIONERROR = "ACTIONERROR",
		TYPE = "TYPE",
		PROBLEM_ID = "PROBLEM_ID",
		APPNAME = "APPNAME",
		ENTNAME = "ENTNAME";

	/**
	 * Logger.error maps codes 1, 2, 5 and 6 to distinct CATEGORY values and every other code to
	 * EMAILERROR.
	 */
	public static final int
		CTGRY_INFOLET_SAVE = 1,
		CTGRY_INFOLET_RUN = 2,
		CTGRY_MAIL_CONSTRUCT = 3,
		CTGRY_MAIL_SEND = 4,
		CTGRY_COMPOSITE = 5,
		CTGRY_ACTION_RUN = 6,
		CTGRY_DSHBRD_MAIL_SEND = 7,
		CTGRY_REP_MAIL_SEND = 8;

	public void report( Map error);
}
