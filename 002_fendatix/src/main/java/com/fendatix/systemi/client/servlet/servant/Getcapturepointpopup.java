/*
 * Popup form of the Capturepoint page: it reuses the parent's page data, overlays assignment,
 * infolet and originator values taken from request parameters, and resolves the template path.
 * Submit and cancel both go to Submittoparent with a refresh of Infocenterview. getTemplateName
 * returns an absolute path under the TEMPLATEROOT property, with separators converted to the
 * platform's, for the push-infolet template or the debug template, and a path relative to infolet/
 * for any other template.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;

import java.io.File;
import java.util.HashMap;
import java.util.Properties;

public class Getcapturepointpopup extends  Capturepoint
{
	private static final String CLASS_ID = "Getcapturepointpopup";
	
	public static final String P_ASSIGNMENT_ID = "assignmentId";

	public Getcapturepointpopup()
	{
		setPopup(true);
	}

	String getSubmitPage()
	{
		return "Submittoparent?refreshpage=Infocenterview";
	}

	String getCancelPage()
	{
		return "Submittoparent?refreshpage=Infocenterview";
	}

	HashMap producePageData()
	{
		HashMap pageData = super.producePageData();

		// A null map from the parent is returned unchanged, with nothing added.
		if (pageData != null)
		{
			Object assignment = pageData.get("#!assignment");
			// The assignmentId parameter takes precedence; without it the parent's value stays, or
			// "-1" when the parent had none.
			String assignmentId = getStringParameterValue(P_ASSIGNMENT_ID, assignment == null ? "-1" : assignment.toString(), 0);
			pageData.put("#!assignment", assignmentId);
			
			pageData.put("form_infolet_id", getStringParameterValue("infoletId", "-1", 0));
		
			String user_id = getStringParameterValue("user_id", null, 0);
			// The originator is only overwritten when a user_id parameter is sent.
			if (user_id != null)
			{
				pageData.put("#!originator", user_id);
			}
		}

		return pageData;
	}

	// String representing the template name.
	String getTemplateName()
	{
		setPopup(true);
		
		Dispatcher d = (Dispatcher) servlet;
		Properties p = d.getController().getPrivateProperties();

		String push_items_template = p.getProperty("PUSH_INFOLET_TEMPLATE");
		
		// == compares references, so this matches only when formTemplate is the very String object
		// read from the property, or equals the reassign name; both are then set to the same
		// literal, which makes the == test further down true as well.
		if( formTemplate == push_items_template || "reassign_submission_popup.htm".equals( formTemplate) )
		{
			formTemplate = "reassign_submission_popup.htm";
			push_items_template = "reassign_submission_popup.htm";
		}
		
		String temp_dir = "";

		String temprootpath = null;
		String error_message = "";

		// check that it is running on windows or unix
		String delm = File.separator;
		// The separator the platform does not use, "/" on Windows and "\" elsewhere.
		String nondelm = ("\\".equals(File.separator) ? "/" : "\\");
		
		// Check for the request parameter that enables the debug infolet template
		boolean debugTemplateProp = "yes".equals( getStringParameterValue( "x_debug" ) );
		
		// The x_debug=yes parameter replaces the template and also forces the absolute-path branch
		// below.
		if( debugTemplateProp ) formTemplate = "push_infolet_debug_info_template.htm";

		Logger.error( CLASS_ID, "Push nice " + push_items_template, null );
		Logger.error( CLASS_ID, "Push form " + formTemplate, null );
		
		if( (formTemplate == push_items_template &&
				! formTemplate.equals("push_infolet_not_found_template.htm"))
			|| debugTemplateProp )
		{
			String contextRoot = p.getProperty( "TEMPLATEROOT" );
			
			// A separator is inserted only when the root lacks a trailing slash; on Windows
			// "C:\tpl" plus "infolet/x.htm" becomes "C:\tpl\infolet\x.htm" after the replace
			// below.
			if (!contextRoot.endsWith("\\") && !contextRoot.endsWith("/"))
			{
				temp_dir = File.separator;
			}
        	
			temprootpath = contextRoot + temp_dir + "infolet/" + formTemplate;

			if (temprootpath.indexOf(nondelm) != -1)
				temprootpath = temprootpath.replace(nondelm.charAt(0), delm.charAt(0));
		}
		else
		{
			// The relative path keeps its forward slash and gets no separator conversion.
			temprootpath =  "infolet/" + formTemplate;
		}

		return temprootpath;
	}

}
