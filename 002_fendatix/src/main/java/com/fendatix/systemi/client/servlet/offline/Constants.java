/*
 * Names shared by the offline servlets, which implement this interface to use them unqualified.
 * They cover form and page keys, session and configuration property names, the SOAP user-id
 * parameter, XML tag and attribute names, file extensions and the numeric assignment states.
 */
package com.fendatix.systemi.client.servlet.offline;

public interface Constants
{

	String FF_LOGIN_BLOCK = "login_blk";
	String FF_USER = "user";
	String FF_PASSWORD = "password";
	String FF_LOGGED_BLOCK = "logged_blk";
	String FF_ENT = "enterprise";
	String FF_OFFL = "offline";
	String FF_ENTS = "enterprises";
	String FF_SEL = "selected";
	String FF_ENT_CUT = "enterprise_cut";
	String FF_TODAY = "timestamp";
	String FF_HOST = "host";
	String FF_ERROR = "error";
	String FF_ACTION = "action";
	String FF_ID = "id";
	String FF_N_SUBMITS = "nsubmits";
	String FF_STATUS = "status";
	String FF_USER_STAT = "user_status";
	String FF_NUM_EVENTS = "n_event";
	String FF_ERR_EVENTS = "e_event";
	String FF_DEL_EVENTS = "d_event";
	String FF_FORM_DATA="form_data";
	String FF_OFFLINE_MR_DATA = "offline_mr_data";
	/**
	 * Form data name with a "#!" prefix, giving "#!form_data".
	 */
	String FF_FORM_DATA_NAME="#!"+FF_FORM_DATA;
	String HV_ASSIGNMENTS = "assignments";
	String HV_ASSIGNMENT = "assignment";

	String SV_STATUS = "status";
	String SV_INFORMPROC = "incoming";

	String PP_HOST = "HOST";
	String PP_SERVLET = "SERVLET_URL";
	String PP_PORT = "PORT";
	String PP_WEBSERVICES_EP = "WEBSERVICES_EP";
	String PP_STORAGE = "OFFLINECONTENT_STORAGE";
	String PP_GETFORM_URL_PATTERN = "GETFORM_URL_PATTERN";
        String PP_ERROR_PUSH_REDIRECT_RESPONSE = "ERROR_PUSH_REDIRECT_RESPONSE";
	String PP_USER_NAME = "USER_NAME";
	String PP_ENTERPRISE = "ENTERPRISE";
	String PP_PING_INTERVAL = "PING_INTERVAL";
        String PP_OVERRIDE_TM = "OVERRIDE_TRUST_MAN";
	/**
	 * Parameter name for the user id in the getAssignments call.
	 */
	String PN_USER_ID = "userId";

	String TAG_ASSIGNMENT = "ASSIGNMENT";
	String TAG_INFOLET_METADATA = "INFOLET_METADATA";

	String ATR_ID = "ID";
	String ATR_INFOLET_ID = "INFOLET_ID";
	String ATR_NAME = "NAME";
	String ATR_PROC_ID = "PROC_ID";
        /**
         * Assignments treats a non-empty value of this attribute on INFOLET_METADATA as a failed
         * download or upload.
         */
        String ATR_ERR_CODE = "ERR_CODE";
	String ATR_STATUS = "STATUS";

	String TAG_COLUMNS_METADATA = "COLUMNS_METADATA";
	String TAG_COLUMN = "COLUMN";
	String ATR_COL_SEQ = "COL_SEQ";
	String ATR_COL_NAME = "COL_NAME";
	String ATR_COL_TYPE = "COL_TYPE";

	/**
	 * Appended to an assignment id to name its file in the incoming and outgoing directories.
	 */
	String EXT_ASSGN = ".xml";
	String OFFLINE_TEMPLATE = "OFFLINE_TEMPLATE";
	String RAW_SAVE_EXT = "_.dat";
        String MR_RAW_SAVE_EXT = "_mr.dat";
	String XML_CONTENT_TYPE = "text/xml; charset=\"UTF-8\"";

	/**
	 * Assignment state codes; Assignments maps 1 to 7 to display labels, while 8 has no label
	 * there.
	 */
	int STATE_READY = 1;
	int STATE_DOWNLOADING = 2;
	int STATE_DOWNLOAD_FAIL = 3;
	int STATE_DOWNLOADED = 4;
	int STATE_SUBMITTED = 5;
	int STATE_UPLOADING = 6;
	int STATE_UPLOAD_FAIL = 7;
	int STATE_DELETED = 8;

}
