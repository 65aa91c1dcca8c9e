/*
 * Pairs a select over SI_METRIC_SCH_ACTIVE_V with 1-based JDBC column indexes; InfoletBean's
 * ResultSet constructor reads each column through these constants.
 */
package com.fendatix.systemi.server.ejb;

/**
 * Constants to be used in find query to make sure select and access is consistent in loader code.
 */

public interface Infolet
{
	/**
	 * Columns may only be reordered together with the SEQ_ constants; the select lists
	 * twenty-three columns, and the last, SELFSTORING_FLAG, comes after the twenty-two indexed
	 * here.
	 */
	public static final String INFOLET_QUERY =
		" SELECT METRIC_ID,METRIC_NAME,APPLICATION_ID,METRIC_RUN_MODE,METRIC_SQL," +
		"METRIC_OUTPUT_TYPE,ENTERPRISE_ID,RESULT_TABLE_NAME,RESULT_DATABASE_NAME," +
		"ARCHIVE_FLAG,COMPOSITE_EXPRESSION,START_DATE,END_DATE,METRIC_XML,METRIC_TYPE," +
		"DATABASE_URL,LITE_AGENT_NAME,DB_LOGIN,DB_PASSWORD,MAX_LITE_AGENT_CONNECTIONS," +
		"DATABASE_XML,ELECTRONIC_SIGNATURE_REQUIRED,SELFSTORING_FLAG FROM SI_METRIC_SCH_ACTIVE_V";

	/**
	 * For example, getString(SEQ_METRIC_NAME) reads column 2, METRIC_NAME; inserting a column
	 * before it would shift every later index by one.
	 */
	public static final int SEQ_METRIC_ID					=	1;
	public static final int SEQ_METRIC_NAME					=	2;
	public static final int SEQ_APPLICATION_ID				=	3;
	public static final int SEQ_METRIC_RUN_MODE				=	4;
	public static final int SEQ_METRIC_SQL					=	5;
	public static final int SEQ_METRIC_OUTPUT_TYPE			=	6;
	public static final int SEQ_ENTERPRISE_ID				=	7;
	public static final int SEQ_RESULT_TABLE_NAME			=	8;
	public static final int SEQ_RESULT_DATABASE_NAME		=	9;
	public static final int SEQ_ARCHIVE_FLAG				=	10;
	public static final int SEQ_COMPOSITE_EXPRESSION		=	11;
	public static final int SEQ_START_DATE					=	12;
	public static final int SEQ_END_DATE					=	13;
	public static final int SEQ_METRIC_XML					=	14;
	public static final int SEQ_METRIC_TYPE					=	15;
	public static final int SEQ_DATABASE_URL				=	16;
	public static final int SEQ_LITE_AGENT_NAME				=	17;
	public static final int SEQ_DB_LOGIN					=	18;
	public static final int SEQ_DB_PASSWORD					=	19;
	public static final int SEQ_MAX_LITE_AGENT_CONNECTIONS	=	20;
	public static final int SEQ_DATABASE_XML				=	21;
	/**
	 * Index 22 is ELECTRONIC_SIGNATURE_REQUIRED, the twenty-second column in the select.
	 */
	public static final int SEQ_ELECTRONIC_SIGNATURE_REQUIRED = 22;
}
