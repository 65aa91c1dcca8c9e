/*
 * Builds the data for the IUP export progress page, rendered through the iup_export_progress.htmp
 * template. producePageData reads the modulename, moduleid and servantFrom request parameters with
 * defaults, sets a few fixed page flags, and chooses the url the page uses. That url leads back to
 * Iupexportsingleobject, carrying the module details, when the export started from a single-object
 * selection, and to Iupexport otherwise. The export itself and its progress keys are handled
 * elsewhere, not read here.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.net.URLEncoder;
import java.util.HashMap;

public final class Iupexportprogress extends BaseFormProcessor {



	/*-------------------------------------------------------------------------------------------------------------------------------------
	Name					:	Iupexportprogress
	Description				:	This Servant is the Controller for the IUP export progress page.

	--------------------------------------------------------------------------------------------------------------------------------------*/


	/*===========================================================================================*/
	/*                            Final variable Declaration                                     */
	/*===========================================================================================*/
	final static String HV_ERROR="error";
	/**
	 * getAllowences returns Iup.ALLOWED_RESPS rather than this array, so access checks use that
	 * one.
	 */
	final static Object[] ALLOWED_RESPS = new Object[] {
			ResponsibilitiesHelper.MANAGE_COMPANIES
	};
	final static String ERR_MSG_NOTCONNECTED="not_connected";
	final static String HV_SEARCH_NAME = "SEARCH_NAME";
	private final static String CLASS_ID = "Iupexportprogress";
	final static String DEPENDENCY_STR= "dependency_str";
	final static String DEPENDENCIES= "dependencies";


	/*===========================================================================================*/
	/*                             Global variable Declaration                                   */
	/*===========================================================================================*/
	private ScrollHelper scroller;
	boolean refreshpage = true;
	static String currentmodulename = "";
	static String[][] platform_objects = Iupimport.platform_objects;

	/*===========================================================================================*/
	/*                            Final variable Declaration                                     */
	/*===========================================================================================*/
	private static final int IN		= 0;
	private static final int OUT	= 1;
	private static final int INOUT	= 2;

	//Constructor
	public Iupexportprogress()
	{
		// Unlike the export process servant, this page is built with the wrapper turned on.
		setUseWrapper(true);
	}

	/*-------------------------------------------------------------------------------------------------------------------------------------
	Method Name				:	getPageNo
	Description				:	This method is used to get the page count.		
	--------------------------------------------------------------------------------------------------------------------------------------*/ 
	public int getPageNo(int recCount, int maxsize)
	{
		// Rounds the record count up to pages of ten: 25 gives 2 full pages plus 1, so 3; 30 gives
		// 3; 0 gives 0.
		int maxPageNo=0;
		if (recCount%10==0)
		{
			maxPageNo = (recCount/10);
		}
		else
		{
			maxPageNo = (recCount/10)+1;
		}
		return maxPageNo;
	}

	/*-------------------------------------------------------------------------------------------------------------------------------------
	Method Name				:	validateFormData
	Description				:	This method is not used.		
	--------------------------------------------------------------------------------------------------------------------------------------*/ 
	HashMap validateFormData()
	{
		return null;
	}

	/*-------------------------------------------------------------------------------------------------------------------------------------
	Method Name				:	getTemplateName
	Description				:	This method is used to retrieve the name of the html template.		
	--------------------------------------------------------------------------------------------------------------------------------------*/ 

	String getTemplateName()
	{

		return "iup_export_progress.htmp";
	}
	/*-------------------------------------------------------------------------------------------------------------------------------------
	Method Name				:	getSubmitPage
	Description				:	This method returns the name of the servant on submit.				
	--------------------------------------------------------------------------------------------------------------------------------------*/ 

	String getSubmitPage()
	{
		return "Iupexport";
	}

	/*-------------------------------------------------------------------------------------------------------------------------------------
	Method Name				:	getCancelPage
	Description				:	This method is not used.			
	--------------------------------------------------------------------------------------------------------------------------------------*/ 

	String getCancelPage()
	{
		return "";
	}

	/**
	 * Retrieves the allowed responsibilities.
	 */

	protected Object[] getAllowences()
	{
		return Iup.ALLOWED_RESPS;
	}

	/*-------------------------------------------------------------------------------------------------------------------------------------
	Method Name				:	producePageData
	Description				:	This method will produce the page data.								
	--------------------------------------------------------------------------------------------------------------------------------------*/

	HashMap producePageData()
	{
		HashMap dataMap = null;
		try {

			dataMap = getSessionData();
			// refreshpage starts out true, and while it is true the map is emptied so values from
			// an earlier render are not reused.
			if(refreshpage)
				dataMap.clear();

			// A missing or non-numeric enterpriseid throws here, so the catch logs it and the map
			// is returned without any of the keys put below.
			int enterpriseid = Integer.parseInt(String.valueOf(getSession().getValue("enterpriseid")));	
			dataMap.put("helppage", "");
			dataMap.put("SYS_MNG", "_on");
			dataMap.put("error_alert", "");
			// Absent parameters fall back to DefaultAllModules, 0 and Iupexport respectively.
			String modulename = getStringParameterValue("modulename","DefaultAllModules",0);
			Logger.debug(CLASS_ID, "Get the Module name..." + modulename, null);
			String moduleid = getStringParameterValue("moduleid","0",0);		
			String servantfrom = getStringParameterValue("servantFrom", "Iupexport",0);
			String url = null;
			if(servantfrom.equals("Iupexportsingleobject"))
			{
				// Both values are URL-encoded as UTF-8, so a module name of Sales Module becomes
				// Sales+Module in the query string.
				url = "Iupexportsingleobject?process_object=yes&moduleid="+URLEncoder.encode(moduleid, "UTF-8")+"&modulename="+URLEncoder.encode(modulename, "UTF-8");
			}
			else
			{
				// Any servantFrom other than Iupexportsingleobject, the default included, leads
				// back to Iupexport.
				url = "Iupexport";
			}			
			dataMap.put("url",url);
			// servantFrom and the module details are put back into the map so the template
			// receives the same values the request carried.
			dataMap.put("servantFrom",servantfrom);
			dataMap.put("modulename",modulename);
			dataMap.put("moduleid",moduleid);


		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception: in finally:" + e.getMessage(), null);
		}

		return dataMap;
	}

}
