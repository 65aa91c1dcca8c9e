/*
 * Serves the form for adding a table to a vendor application, for users who hold the
 * company-management responsibility. producePageData keeps whatever the session map already holds
 * and resets err_alert. It then copies the application id and name, plus the parent list's search
 * text and page, into the map. validateFormData requires a table name and hands a valid post to
 * Createapptable; otherwise it echoes the posted values back with an error message. Submit and
 * cancel lead to the same Manageapptables URL, built from the current request parameters.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.util.HttpUtils;

import java.net.URLEncoder;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.HashMap;

public class Getcreateapptable extends BaseFormProcessor {

	private  Connection connection;
	final static Object[] ALLOWED_RESPS = {
		ResponsibilitiesHelper.MANAGE_COMPANIES
	   };

    public Getcreateapptable() {
		setUseWrapper(true);
	}

	protected Object[] getAllowences() {
		return ALLOWED_RESPS;
	}

	HashMap producePageData() {
		// Unlike the sibling forms, the map is not cleared, so keys from earlier requests remain
		// unless overwritten here.
		HashMap data = getSessionData();
        data.put("err_alert", "");
        data.put("at", "@");
        data.put("search_name", getStringParameterValue("search_name"));
        data.put("page", getStringParameterValue("page"));

        data.put("SYS_MNG", "_on");
        String userid = getSession().getValue("userid").toString();
        data.put("x_updated_by", userid);
        data.put("x_created_by", userid);
		// Parsing and re-printing normalises the id, e.g. "007" becomes "7"; a missing or
		// non-numeric id throws NumberFormatException.
		data.put("app_id", new Integer(getStringParameterValue("x_vendor_application_id")).toString() );
		// The application name is stored under both the plain and the ":"-prefixed key.
		data.put(":x_vendor_application_name", getStringParameterValue("x_vendor_application_name") );
		data.put("x_vendor_application_name", getStringParameterValue("x_vendor_application_name") );
        data.put("helppage", "Create_New_Tables.htm");
	//for navigation from parent page
	String parent_search_name = "" ;
	// Defaults used when the request has no parent values: page "1" and an empty search.
	String parent_page = "1";

	if(getStringParameterValue("parent_page")!=null) {
	parent_page = getStringParameterValue("parent_page");
	}
	if(getStringParameterValue("parent_search_name")!=null){
	parent_search_name = getStringParameterValue("parent_search_name");
	}
	data.put("parent_search_name", parent_search_name);
    data.put("parent_page", parent_page);

	//for navigation from parent page
	data.put(":parent_search_name", parent_search_name);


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

        tobechecked = getStringParameterValues("x_table_name");
        // The table name is the only required field; a "" value marks it with "*".
        if ( tobechecked[0].equals("")) {
				has_error = true;
				data.put("x_table_name_err", "*");
        } else {
				data.put("x_table_name_err", "");
        }

        if ( !has_error ) {
			
            String  err_msg = null;
            boolean got_error = false;

			Createapptable cp = new Createapptable();
			try {
				cp.serve(req, resp, servlet);
				err_msg = cp.getresult();
				// A null result counts as success and ends the method with a null return; an
				// exception or a non-null string leads to the redisplay below.
				if ( err_msg == null  ) got_error = true;
			} catch (Exception e) { err_msg = e.toString(); }
			if ( got_error == true ) return null;

            // Each echo is guarded against an absent parameter, and only the first posted value is
            // used.
            String t[] = getStringParameterValues("search_name");
            if (t != null) {
                data.put("search_name", t[0]);
            }
            t = getStringParameterValues("x_description");
            if (t != null) {
                data.put("x_description", t[0]);
            }
            t = getStringParameterValues("x_table_name");
            if (t != null) {
                data.put("x_table_name", t[0]);
            }


            data.put("err_alert", MessageFormat.format(getResource()
                    .getString("specific"), err_msg));

						return data;
				}

            // Reached only when the table name was empty; the same values are echoed with the
            // "general" message.
            String t[] = getStringParameterValues("search_name");
            if (t != null) {
                data.put("search_name", t[0]);
            }
            t = getStringParameterValues("x_description");
            if (t != null) {
                data.put("x_description", t[0]);
            }
            t = getStringParameterValues("x_table_name");
            if (t != null) {
                data.put("x_table_name", t[0]);
            }


        data.put("err_alert", getResource().getString("general"));
		return data;
	}

	String getTemplateName() {
		return "sysadmin_create_application_table_template.htm";
	}

	String getSubmitPage() {

		String temp_data = getStringParameterValue("search_name");
		String search_name = temp_data;
		String parent_search_name = "" ;
		String parent_page = "1";
		if(getStringParameterValue("parent_search_name")!=null){
		parent_search_name = getStringParameterValue("parent_search_name");
		}
		if(parent_search_name!=null)
		{
			// '%' in search text is turned into '*' before URL encoding; for example, "ab%"
			// becomes "ab*", which URLEncoder leaves unchanged.
			parent_search_name= parent_search_name.replace('%', '*');
		}
		if(getStringParameterValue("parent_page")!=null) {
		parent_page = getStringParameterValue("parent_page");
		}
		if(temp_data!=null)
		{
			search_name = temp_data.replace('%', '*');

		}
		String submit_page = "";
		// String.valueOf turns a missing application name into the text "null" before encoding,
		// while page and the id are appended as given.
		submit_page = "Manageapptables?page=" + getStringParameterValue("page") + "&x_vendor_application_id=" + getStringParameterValue("x_vendor_application_id") + "&x_vendor_application_name="+ HttpUtils.urlEncode(String.valueOf(getStringParameterValue("x_vendor_application_name"))) ;
		// page_flag=yes is always added; parent_page is appended without encoding.
		return (submit_page + "&parent_search_name=" + URLEncoder.encode(parent_search_name) + "&search_name=" + URLEncoder.encode(search_name) + "&parent_page=" + parent_page + "&page_flag=yes");



	}

	/**
	 * Builds exactly the same URL as getSubmitPage, so cancelling and submitting return to the
	 * same list position.
	 */
	String getCancelPage() {
		String temp_data = getStringParameterValue("search_name");
		String search_name = temp_data;
		String parent_search_name = "" ;
		String parent_page = "1";
		if(getStringParameterValue("parent_search_name")!=null){
		parent_search_name = getStringParameterValue("parent_search_name");
		}
		if(parent_search_name!=null)
		{
			parent_search_name= parent_search_name.replace('%', '*');
		}
		if(getStringParameterValue("parent_page")!=null) {
		parent_page = getStringParameterValue("parent_page");
		}
		if(temp_data!=null)
		{
			search_name = temp_data.replace('%', '*');

		}

		String submit_page = "";
		submit_page = "Manageapptables?page=" + getStringParameterValue("page") + "&x_vendor_application_id=" + getStringParameterValue("x_vendor_application_id") + "&x_vendor_application_name="+ HttpUtils.urlEncode(String.valueOf(getStringParameterValue("x_vendor_application_name"))) ;
		return (submit_page + "&parent_search_name=" + URLEncoder.encode(parent_search_name) + "&search_name=" + URLEncoder.encode(search_name) + "&parent_page=" + parent_page + "&page_flag=yes");

	}	
}
