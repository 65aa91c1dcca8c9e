package com.fendatix.systemi.client.servlet.fastform;

import javax.servlet.http.HttpServletRequest;

/*******************************************************************************
 * BaseView holds the place holder, parameter and template names used by the
 * form views, and helpers to read request parameters.
 ******************************************************************************/

public class BaseView
{
	// place holders..

	// form
	public static final String PH_MESSAGE = "message";
	public static final String PH_FORM = "form";
	public static final String PH_FORMS = "forms";
	public static final String PH_GROUPS = "groups";
	public static final String PH_NM_GROUP = "nmgroup";
	public static final String PH_ROWS = "rows";
	public static final String PH_COLS = "cols";
	public static final String PH_INFOLET = "formMetaData";
	public static final String PH_ELEMENT = "element";
	public static final String PH_LABEL = "label";
	public static final String PH_TITLE = "title";
	public static final String PH_FIELDS = "fields";
	public static final String PH_NULL_FIELD = "nullField";
	public static final String PH_REPORTS = "reports";
	public static final String PH_INLINE_REPORTS = "inlineReports";
	public static final String PH_REF = "reference";
	public static final String PH_NO_OF_COLUMNS = "no_of_columns";
	public static final String PH_NO_OF_FIELDS = "no_of_fields";
	public static final String PH_ZAPLET = "zaplet";
	public static final String PH_OFFLINE = "offline";
	public static final String PH_REFER = "refering_page";
	public static final String PH_EVENT_TAGS = "event_manage_tags";
	public static final String PH_HELP_CONTEXT = "helppage";
	public static final String PH_SUBMIT_BACK = "submit_back";

	//tags used in the multi row infolets
	public static final String PH_INF_TAGS = "inf_tags";
	public static final String PH_FORM_INF_TAGS = "form_inf_tags";

	public static final String PH_SUBMIT = "submit";
	public static final String PH_SAVE = "save";
	public static final String PH_SAVENCLOSE = "savenclose";
	public static final String PH_SAVENSYNC = "savensync";
	public static final String PH_CANCEL = "cancel";

	// util
	public static final String PH_UTILS = "HttpUtils";
	public static final String PH_LAST_VISITED_INF_URL = "last_visited_infocen_url";
	public static final String PH_PART_11 = "part11Flag";
	public static final String PH_SIGN_MEANING = "signatureMeaning";

	// parameter names..
	public static final String PN_INFOLETID = "id";
	public static final String PN_PROCESSID = "proc";
	public static final String PN_INSTANCEID = "instid";
	public static final String PN_USERID = "userid";
	public static final String PN_USER_ASGN_ID = "user_asgn_id";
	public static final String PN_MODE = "x_mode";
	public static final String PN_OFFLINE_GENERATE = "x_offline_generate";
	public static final String PN_SUBMIT_BACK = "submit_back";
	public static final String PN_WRAPPER = "wrapper";

	// view mode of the infolet..
	public static final String PV_EDIT_MODE = "edit";
	/**
	 * getMode returns the view value whenever an instance id is present.
	 */
	public static final String PV_VIEW_MODE = "view";

	//default templates used to generate the html of the infolet..
	public static final String DEF_TMPL_DOC = "genericdoc.html";
	public static final String DEF_TMPL_VIEW = "genericform.vm";
	public static final String DEF_ERROR_TMPL = "generic_error_template.vm";

	// error message names in resource file..
	public static final String NO_ACCESS_ERR = "not_allowed";
	public static final String NO_DATA = "no_data";
	public static final String NO_COLUMNS = "no_columns";
	public static final String NO_TEMPLATE = "no_template";
	public static final String FORM_LOAD_ERROR = "form_load_error";

	// private properties..
	public static final String CUSTOM_TEMPLATEROOT = "CUSTOM_TEMPLATEROOT";
	public static final String TEMPLATEROOT = "TEMPLATEROOT";

	public static final String RESOURCE = "Resource";

	public static final String MULTIROW_NUMBER_OF_ROWS_PER_PAGE = "MULTIROW_NUMBER_OF_ROWS_PER_PAGE";
	public static final String MULTIROW_SORT_COLUMN = "MULTIROW_SORT_COLUMN";
	public static final String INSTANCE_REC_NUM = "INSTANCE_REC_NUM";


	//Part11 Related properties
	public static final String SIGNATURE_MEANING = "SIGNATURE_MEANING";

	public static final String RTF_COLUMN_EXTN = "_HTM";

	/**
	 * Returns the i-th value of the named parameter as a long, or defval if it
	 * is missing or not a number.
	 */
	protected long getLongParam(HttpServletRequest req, String name, int i, long defval)
	{
		// i is the zero-based index among repeated values and must not be negative. A missing
		// parameter, too few values, or a value that is not a long (including "") all give defval.
		String[] vals = req.getParameterValues(name);
		if (vals != null && vals.length > i)
		{
			try
			{
				return Long.parseLong(vals[i]);
			}
			catch (NumberFormatException nfe)
			{
				// fall back to the default value
			}
		}
		return defval;
	}

	/**
	 * Returns the i-th value of the named parameter, or defval if it is missing.
	 */
	protected String getStringParam(HttpServletRequest req, String name, int i, String defval)
	{
		// An empty value is returned as is; only a missing parameter or too few values give
		// defval.
		String[] vals = req.getParameterValues(name);
		if (vals != null && vals.length > i)
		{
			return vals[i];
		}
		return defval;
	}
}
