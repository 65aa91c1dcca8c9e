/*
 * Serves the form for creating an application type, for users who hold the company-management
 * responsibility. producePageData clears the session map and seeds it with navigation values, the
 * title, the user id as creator and updater, and the help page. validateFormData requires a
 * version and an application name, passes a valid post to Createapptype, and otherwise redisplays
 * the posted values with an error message. Submit and cancel both return to the Manageapptypes
 * list with the same search text and page.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.HashMap;

public class Getcreateapptype extends BaseFormProcessor {

	private  Connection connection;

	final static Object[] ALLOWED_RESPS = {
		ResponsibilitiesHelper.MANAGE_COMPANIES
	   };

	public Getcreateapptype() {
		setUseWrapper(true);
	}

	protected Object[] getAllowences() {
		return ALLOWED_RESPS;
	}


	HashMap producePageData() {
		HashMap data = getSessionData();
        // Clearing drops error markers and echoed values from any earlier post in this session.
        data.clear();

        data.put("at", "@");
        data.put("search_name", getStringParameterValue("search_name"));
        data.put("page", getStringParameterValue("page"));
        data.put("title", "Welcome to SYSTEMi Sysadmin Create Application type");
		data.put("SYS_MNG", "_on");
        // A missing userid attribute makes toString throw a NullPointerException here.
        String userid = getSession().getValue("userid").toString();
        data.put("x_updated_by", userid);
        data.put("x_created_by", userid);
        data.put("helppage", "Create_Application_Type.htm");

		return data;
	}


	HashMap validateFormData() {

        HashMap data = getSessionData();
        boolean has_error = false;

        String[] tobechecked;

		String s2 = null;
		int i1 = 0;
		int j1 = 0;
		int k1 = 0;
		int l1 = 0;

        tobechecked = getStringParameterValues("x_version");
        // Both checks always run, so each empty field gets its own "*" marker rather than stopping
        // at the first.
        if ( tobechecked[0].equals("")) {
				has_error = true;
				data.put("x_version_err", "*");
        } else {
				data.put("x_version_err", "");
        }

        tobechecked = getStringParameterValues("x_application_name");
        if ( tobechecked[0].equals("")) {
				has_error = true;
				data.put("x_application_name_err", "*");
        } else {
				data.put("x_application_name_err", "");
        }

        // A null result from Createapptype ends in a null return. Otherwise the entered values are
        // echoed back with the 'specific' message. An exception from serve leads to that same
        // redisplay, with the exception's description as the message.
        if ( !has_error ) {
			
            String  err_msg = null;
            boolean got_error = false;

			Createapptype cp = new Createapptype();
			try {
				cp.serve(req, resp, servlet);
				err_msg = cp.getresult();
				if ( err_msg == null  ) got_error = true;
			} catch (Exception e) { err_msg = e.toString(); }
			if ( got_error == true ) return null;

            // Only the first value of each parameter is echoed, and a parameter absent from the
            // request leaves the earlier map value in place.
            String t[] = getStringParameterValues("search_name");
            if (t != null) {
                data.put("search_name", t[0]);
            }
            t = getStringParameterValues("x_description");
            if (t != null) {
                data.put("x_description", t[0]);
            }
            t = getStringParameterValues("x_version");
            if (t != null) {
                data.put("x_version", t[0]);
            }
            t = getStringParameterValues("x_application_name");
            if (t != null) {
                data.put("x_application_name", t[0]);
            }


            data.put("err_alert", MessageFormat.format(getResource()
                    .getString("specific"), err_msg));

						return data;
				}

            // Reached only when a required field was empty; Createapptype was not called.
            String t[] = getStringParameterValues("search_name");
            if (t != null) {
                data.put("search_name", t[0]);
            }
            t = getStringParameterValues("x_description");
            if (t != null) {
                data.put("x_description", t[0]);
            }
            t = getStringParameterValues("x_version");
            if (t != null) {
                data.put("x_version", t[0]);
            }
            t = getStringParameterValues("x_application_name");
            if (t != null) {
                data.put("x_application_name", t[0]);
            }


        // Validation failures show the fixed "general" text, not the formatted "specific" one.
        data.put("err_alert", getResource().getString("general"));
		return data;
	}

	String getTemplateName() {
		return "sysadmin_create_application_type_template.htm";
	}


	String getSubmitPage() {

		// search_name is URL-encoded but page is appended as given, so a missing page yields
		// "page=null".
		return ("Manageapptypes?search_name="+ com.fendatix.util.HttpUtils.urlEncode(getStringParameterValue("search_name"))+ "&page=" + getStringParameterValue("page")) ;

	}

	String getCancelPage() {
		// Same target as getSubmitPage, so cancel and submit land on the same list page.
		return ("Manageapptypes?search_name="+ com.fendatix.util.HttpUtils.urlEncode(getStringParameterValue("search_name"))+ "&page=" + getStringParameterValue("page")) ;
	}	
}
