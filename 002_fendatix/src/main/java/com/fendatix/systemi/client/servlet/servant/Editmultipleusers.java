/*
 * Builds and re-renders the form for editing several users at once, storing everything the
 * template needs in the session-held page map. producePageData clears that map, then fills it with
 * the saved user selection, values from the session, the locale, the user group, report format,
 * first page, time zone and profile option lists, a start date taken from the database clock and a
 * blank end date. validateFormData either redraws the form from the submitted values when
 * getvalidate is "retention", reloading the drop-downs from the database, or hands the whole
 * request to Usersvalidate. getpro_postprofile and gettimezone turn query rows into HTML option
 * strings in the map. Submit and cancel both lead back to Manageusers with the same page and
 * search term.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.util.DateUtils;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class Editmultipleusers extends BaseFormProcessor{

	/**
	 * Tag passed both to the logger and when taking a connection, so log lines and connections
	 * from this form can be told apart.
	 */
	private static final String CLASS_ID = "Editmultipleusers";

	public Editmultipleusers() {
		setUseWrapper(true);
	}

	/**
	 * Fills the session map and returns that same map; any failure is logged and leaves a partly
	 * filled map carrying error_alert instead of throwing.
	 */
	HashMap producePageData(){

		Connection connection = null;
		HashMap pagedata = getSessionData();
		// The session map outlives the request, so clearing it keeps values from an earlier visit,
		// such as a previous validation, from showing up on a fresh form.
		pagedata.clear();

		try{

			connection = getDefaultConnection(CLASS_ID, false);

			// their choices get saved up so they can do multiple search-select-search-select jobs
			List savedUsers = ScrollPersistHelper.updateCheckedItems(
				(List)getSession().getValue("SAVED_USERS"),
				getStringParameterValues("USER_NAME"),
				getStringParameterValues("CHECK_USER_NAME")
			);

			// needed for the previous page link
			String page = getStringParameterValue("page", "1", 0);
			// search1 and page are carried through so getSubmitPage and getCancelPage can return
			// to the same list page.
			pagedata.put("search1", getStringParameterValue("search1", "", 0));
			pagedata.put("page", page);

			// hide the submit button once users have been selected
			if(savedUsers != null && savedUsers.size() > 0){
			  pagedata.put("HIDE_SUBMIT",pagedata);
			}
			pagedata.put("SAVED_USERS", savedUsers);

			// The session must hold enterprisename, userid and an Integer enterpriseid; if one is
			// missing, the NullPointerException lands in the generic catch below and the page
			// shows error_alert.
			String enterprisename=getSession().getValue("enterprisename").toString();
			int entid = ((Integer) getSession().getValue("enterpriseid")).intValue();
			String userid=getSession().getValue("userid").toString();
			
			// the logged in userid is used as last updated by
			pagedata.put("enterprisename",enterprisename);		  
			pagedata.put("Entid",String.valueOf(entid));
			pagedata.put("lastupdatedby",String.valueOf(userid));		  
			pagedata.put("userid",String.valueOf(userid));		  
			pagedata.put("Errmsg","");

			String currentlocale = null;
			// -1 stands for no user group, so the group lookup below finds nothing and the
			// enterprise locale is tried next.
			int usergroupid = getIntParameterValue("usergroup",-1,0);

			//1/First call 'getUserGroupLocale'method and try to get locale
			currentlocale=com.fendatix.systemi.client.servlet.helper.LocaleHelper.getUserGroupLocale(connection, pagedata, usergroupid);

			//2/If it is null,then call getEntLocale()
			if (currentlocale==null)
			{
			currentlocale=com.fendatix.systemi.client.servlet.helper.LocaleHelper.getEntLocale(connection, pagedata, entid);
			}

			//3/If it is still null,then fall back to the LOCALE property
			if (currentlocale==null)
			{
			currentlocale=com.fendatix.systemi.server.common.Controller.getProperties().getProperty("LOCALE");
			}


			//4/finally call 'displayLocale()'
			com.fendatix.systemi.client.servlet.helper.LocaleHelper.displayLocale(connection,pagedata,currentlocale);
			((HashMap)pagedata.get("locale_block")).put("label.locale", getResource().getString("label.locale"));

			//for usergroup

			String usergrpid = getStringParameterValue("usergroup");

			Bringcreateusers.getusergroup(connection,entid,usergrpid,pagedata);
			// Filled with the group's responsibilities by getusergroupresp, then used by
			// applyConfiguredResps to set the matching fields on the page.
			HashMap respmap = new HashMap();
			Bringcreateusers.getusergroupresp(connection,usergrpid,respmap);
			Bringcreateusers.getReportFormat(connection,pagedata);
			Bringcreateusers.getDefaultFirstPage(connection,pagedata, "");

			// A null time zone id makes gettimezone preselect the first GMT entry.
			gettimezone(connection,pagedata,null);

			String default_profile= getResource().getString("default_profile");

			// With no user group parameter the profile lists come from all of the enterprise's
			// profiles rather than the group's pairs.
			getpro_postprofile(connection,usergrpid,default_profile,pagedata);

			//responsibilities
			ResponsibilitiesHelper.applyConfiguredResps(pagedata, this, respmap);

			// Set the default start time
			Date sysdate= SQLHelper.getSysdate(connection);
			DateConverter datehandler = com.fendatix.systemi.client.servlet.DateConvFactory.getInstance();

			// Splits the database's current time into separate START_* fields, so the form
			// defaults to now on the server's clock rather than the web host's.
			datehandler.dateToFields(sysdate,"START_DAY","START_MONTH","START_YEAR","START_HOUR","START_MINUTE","START_SECOND","START_AMPM",pagedata); 	    
			datehandler.dateToHtml(sysdate,".START_DATE","START",pagedata);

			// ending time is set to blank
			datehandler=com.fendatix.systemi.client.servlet.DateConvFactory.getInstance();
			// Every END_* field starts empty, so the end date is left open until the user picks
			// one.
			DateUtils.stringsToFields("END", "", "", "","", "", "", "", pagedata); 	    
			datehandler.dateToHtml(".END_DATE","END",pagedata);

		}catch(SQLException se){

			Logger.error(CLASS_ID,"producePageData exception:"+se.getMessage(),null);
			pagedata.put("error_alert", getResource().getString("ERROR_ALERT"));

		}catch(Exception ioe){

			Logger.error(CLASS_ID,"producePageData exception:"+ioe.getMessage(),null);
			pagedata.put("error_alert", getResource().getString("ERROR_ALERT"));

		}finally{

			// Runs on success and on every failure path, so the connection taken above is handed
			// back in all cases.
			returnConnection(connection);

		}

		return pagedata;

	}

	/**
	 * Unlike producePageData this does not clear the session map, so values from the earlier
	 * render stay in it unless they are overwritten here.
	 */
	HashMap validateFormData() {

		Connection connection=null;
		HashMap pagedata = getSessionData();

		String page = getStringParameterValue("page");
		pagedata.put("search1", getStringParameterValue("search1"));
		pagedata.put("page", page);

		//getting the locale selected from the drop down if any
		String selected_locale=getStringParameterValue("locale");
		pagedata.put("locale", selected_locale);

		// "retention" means the form is only being redrawn, for example after a drop-down change,
		// so submitted values are copied back and nothing is validated.
		if(getStringParameterValue("getvalidate").equals("retention")){

			pagedata.put("getvalidate","");
			pagedata.put("START_MONTH",getStringParameterValue("START_MONTH"));
			pagedata.put("START_DAY",getStringParameterValue("START_DAY"));
			pagedata.put("START_YEAR",getStringParameterValue("START_YEAR"));
			pagedata.put("START_HOUR",getStringParameterValue("START_HOUR"));
			pagedata.put("START_MINUTE",getStringParameterValue("START_MINUTE"));
			pagedata.put("START_AMPM",getStringParameterValue("START_AMPM"));
			DateConverter datehandler=com.fendatix.systemi.client.servlet.DateConvFactory.getInstance();
			datehandler.dateToHtml(".START_DATE","START",pagedata);

			pagedata.put("END_MONTH",getStringParameterValue("END_MONTH"));
			pagedata.put("END_DAY",getStringParameterValue("END_DAY"));
			pagedata.put("END_YEAR",getStringParameterValue("END_YEAR"));
			pagedata.put("END_HOUR",getStringParameterValue("END_HOUR"));
			pagedata.put("END_MINUTE",getStringParameterValue("END_MINUTE"));
			pagedata.put("END_AMPM",getStringParameterValue("END_AMPM"));

			datehandler=com.fendatix.systemi.client.servlet.DateConvFactory.getInstance();
			datehandler.dateToHtml(".END_DATE","END",pagedata);

			// A missing parameter defaults to "N", which checks the applet option; only "Y" checks
			// the image option.
			String server_chart=getStringParameterValue("server_chart", "N", 0);

			if(server_chart.equals("Y"))
			{
			pagedata.put("applet_check",""); 
			pagedata.put("image_check","checked");
			}
			else
			{
			pagedata.put("applet_check","checked");  
			pagedata.put("image_check",""); 
			}

			//for the Infocenter settings:
			if (getStringParameterValue("INFOCENTER_FLAG")!=null && getStringParameterValue("INFOCENTER_FLAG").equals("Y"))	
			{
			pagedata.put("INFOCENTER_FLAG_Y","checked"); 
			pagedata.put("INFOCENTER_FLAG_N","");  
			}
			else if (getStringParameterValue("INFOCENTER_FLAG")!=null && getStringParameterValue("INFOCENTER_FLAG").equals("N"))
			{
			pagedata.put("INFOCENTER_FLAG_N","checked"); 
			pagedata.put("INFOCENTER_FLAG_Y","");   
			}


			//for the Left Navigation settings:
			if (getStringParameterValue("LEFT_NAVIG")!=null && getStringParameterValue("LEFT_NAVIG").equals("Y"))	
			{
			pagedata.put("LEFT_NAVIG_Y","checked"); 
			pagedata.put("LEFT_NAVIG_N","");  
			}
			else if (getStringParameterValue("LEFT_NAVIG")!=null && getStringParameterValue("LEFT_NAVIG").equals("N"))
			{
			pagedata.put("LEFT_NAVIG_N","checked"); 
			pagedata.put("LEFT_NAVIG_Y","");   
			}

			try
			{
			connection = getDefaultConnection(CLASS_ID, false);

			HashMap respmap = new HashMap();
			// Unlike producePageData, this passes the submitted Report_format and
			// DEFAULT_FIRST_PAGE so the user's choices stay selected.
			Bringcreateusers.getreportformat(connection,pagedata,getStringParameterValue("Report_format"));
			Bringcreateusers.getusergroup(connection,((Integer) getSession().getValue("enterpriseid")).intValue(),getStringParameterValue("usergroup"),pagedata);
			Bringcreateusers.getDefaultFirstPage(connection,pagedata,getStringParameterValue("DEFAULT_FIRST_PAGE"));
			Bringcreateusers.getusergroupresp(connection,getStringParameterValue("usergroup"),respmap);

			ResponsibilitiesHelper.applyConfiguredResps(pagedata, this, respmap);

			//profile drop down
			String default_profile= getResource().getString("default_profile");
			getpro_postprofile(connection,getStringParameterValue("usergroup"),default_profile,pagedata);

			String currentlocale=null;
			// Defaults to 0 here, and only ids above 0 are treated as a chosen group.
			int usergroupid = getIntParameterValue("usergroup",0,0);

			//1/If Usergroup is selected,  call 'getUserGroupLocale'method and try to get the locale and timezone
			if (usergroupid>0)
			{
			currentlocale=com.fendatix.systemi.client.servlet.helper.LocaleHelper.getUserGroupLocale(connection, pagedata, usergroupid);

			// The id is an int, so building the query by concatenation cannot inject text; the
			// group's stored time zone then becomes the preselected option.
			String query_timezone="SELECT TIMEZONE_ID  FROM SI_USER_GROUPS WHERE USER_GROUP_ID="+usergroupid;
			String group_timezone=SQLHelper.executeQuery(connection, query_timezone,1,"-1");
			gettimezone(connection,pagedata,group_timezone);

			}else
			{
			// With no group the submitted Timezone is kept; if that parameter is absent,
			// gettimezone falls back to the first GMT entry.
			gettimezone(connection,pagedata,getStringParameterValue("Timezone"));
			}

			//2/If no user group locale was found, then call getEntLocale()
			if (currentlocale==null)
			{
			int entid = ((Integer) getSession().getValue("enterpriseid")).intValue();
			currentlocale=com.fendatix.systemi.client.servlet.helper.LocaleHelper.getEntLocale(connection, pagedata, entid);
			}

			//3/If it is still null,then fall back to the LOCALE property
			if (currentlocale==null)
			{
			currentlocale=com.fendatix.systemi.server.common.Controller.getProperties().getProperty("LOCALE");
			}


			//4/Finally display the current locale
			com.fendatix.systemi.client.servlet.helper.LocaleHelper.displayLocale(connection,pagedata,currentlocale);
			((HashMap)pagedata.get("locale_block")).put("label.locale", getResource().getString("label.locale"));

			}
			catch(Exception ise)
			{
			// Errors here are only logged, with no error_alert, so the form is redrawn with
			// whatever was filled before the failure.
			Logger.error(CLASS_ID, "ValidateFormData : exception: "+ise.getMessage(), null);

			}


			finally
			{
			returnConnection(connection);
			}

		}
		else
		{
			Logger.debug(CLASS_ID,"date editable true",null);

			Usersvalidate usersvalidate=new Usersvalidate();

			// The map returned by the validator replaces pagedata and is what this method returns.
			pagedata=usersvalidate.doMultipleUsersValidate(this.req,this.resp,this,pagedata,true);

		}

		return pagedata;
	}

	String getTemplateName() {
		return "user_multiprofile_edit_template.htmp";
	}

	/**
	 * Submit and cancel build the same URL; only search1 is URL-encoded, so page is expected to be
	 * a plain number such as "2".
	 */
	String getSubmitPage() {
		String search1 = getStringParameterValue("search1", "", 0);
		String page = getStringParameterValue("page", "1", 0);

		return "Manageusers?page="+page+"&search1="+ HttpUtils.urlEncode(search1);
	}

	String getCancelPage() {
		String search1 = getStringParameterValue("search1", "", 0);
		String page = getStringParameterValue("page", "1", 0);

		return "Manageusers?page="+page+"&search1="+ HttpUtils.urlEncode(search1);
	}


	/**
	 * Returns -1 for any text Integer.parseInt rejects, including null; for example "12" gives 12
	 * and "abc" gives -1, so a real input of -1 can't be told from a bad one.
	 */
	public int parseInt(String instr)
	{
		int ret;
		try
		{
		ret=Integer.parseInt(instr);

		}
		catch (NumberFormatException nfe)
		{
		ret=-1;
		}
		return ret;

	}

	/**
	 * Fills .profile_option with enterprise profiles not yet paired with the group,
	 * .profilepair_option with the group's current pairs, and postprofilepair with those pairs as
	 * one string.
	 */
	void getpro_postprofile(Connection connection,String ugroup,String defaultprofile,HashMap tempmap)
	{

		PreparedStatement prestmt=null;
		Statement postmt=null;
		ResultSet prerst=null,rstprofile_temp=null;

		String get_post_profile_id="select b.profile_name, a.profile_id, a.profile_value from si_user_group_profiles a,  si_profiles b where a.profile_id = b.profile_id and a.user_group_id = ?";
		try
		{
		int entid = ((Integer) getSession().getValue("enterpriseid")).intValue();

		prestmt=connection.prepareStatement(get_post_profile_id);
		postmt=connection.createStatement();
		// All profiles of the session's enterprise; this result feeds the unpaired-profile list in
		// both branches.
		rstprofile_temp = postmt.executeQuery("select * from si_profiles where enterprise_id = "+entid);
		// The list always starts with a blank choice so the drop-down can show nothing selected.
		String profile_options="<option value=\"\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</option>";
		// Without a group there are no pairs, so every profile is offered and the paired list
		// shows only the default profile label.
		if(ugroup == null || ugroup.equals(""))
		{
		while(rstprofile_temp.next()){
		profile_options += "<option value=\""+rstprofile_temp.getInt("profile_ID")+"\">"+rstprofile_temp.getString("profile_name")+"</option>";
		}
		if(profile_options.length() ==0)
		{
		profile_options = "<option value=\"\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</option>";
		}
		tempmap.put(".profile_option",profile_options);
		profile_options="<option value=\"\">"+defaultprofile+"</option>";     
		tempmap.put(".profilepair_option",profile_options);
		String pro_Code_Value="";
		tempmap.put("postprofilepair", pro_Code_Value);	
		} else
		{
		// Collects the names of profiles already paired with the group so they can be dropped from
		// the unpaired list below.
		Vector linktag= new Vector();

		prestmt.setString(1, ugroup);
		prerst = prestmt.executeQuery();
		String profile_option="";
		int post_code=0;
		String pro_Code_Value="";


		// The first row is read on its own so an empty result can be detected and post_code set to
		// 1.
		if(prerst.next())
		{
		// Option value is name, value in brackets, then id, e.g. profile "Region", value "East",
		// id 7 gives value "Region(East)7" and text "Region(East)".
		profile_option="<option value=\""+prerst.getString("profile_name")+"("+prerst.getString("profile_value")+")"+prerst.getInt("profile_id")+"\">"+prerst.getString("profile_name")+"("+prerst.getString("profile_value")+")"+"</option>"; 

		// Each pair is added with a trailing space, so two pairs give "Region(East)7 Size(L)9 ".
		pro_Code_Value += prerst.getString("profile_name")+"("+prerst.getString("profile_value")+")"+prerst.getInt("profile_id")+" ";


		linktag.add(prerst.getString("profile_name"));

		}
		else
		{		  
		tempmap.put(".profilepair_option","<option value=\"\">"+defaultprofile+"</option>");
		String pro_Code_Value1="";
		tempmap.put("postprofilepair", pro_Code_Value1);	
		post_code = 1;
		}

		// Remaining pairs after the first are appended in the same format.
		while(prerst.next()){
		profile_option += "<option value=\""+prerst.getString("profile_name")+"("+prerst.getString("profile_value")+")"+prerst.getInt("profile_id")+"\">"+prerst.getString("profile_name")+"("+prerst.getString("profile_value")+")"+"</option>"; 

		pro_Code_Value += prerst.getString("profile_name")+"("+prerst.getString("profile_value")+")"+prerst.getInt("profile_id")+" ";
		linktag.add(prerst.getString("profile_name"));

		}

		  // post_code 0 means at least one pair was found, so the built lists overwrite the
		  // defaults.
		  if(post_code== 0)
		  {
		  tempmap.put(".profilepair_option",profile_option);
		  tempmap.put("postprofilepair", pro_Code_Value);

		  }

		// profiles already paired with the user group are left out
		while(rstprofile_temp.next())
		{

		// Profiles are filtered out by name, not by id.
		if(linktag.contains(rstprofile_temp.getString("profile_name")))
		{

		}else
		{
		profile_options += "<option value=\""+rstprofile_temp.getInt("profile_ID")+"\">"+rstprofile_temp.getString("profile_name")+"</option>";

		}
		}
		if(profile_options.length() ==0)
		{
		profile_options = "<option value=\"\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</option>";
		}
		tempmap.put(".profile_option",profile_options);
		}
		}
		catch(Exception e){
		Logger.error(CLASS_ID,"getpro_postprofile() exception:"+e.getMessage(),null);
		tempmap.put("error_alert", getResource().getString("ERROR_ALERT"));
		}
		finally
		{
		// Both result sets and statements are closed whether or not a query failed.
		SQLHelper.closeResultSet(prerst);
		SQLHelper.closeStatement(prestmt);
		SQLHelper.closeResultSet(rstprofile_temp);
		SQLHelper.closeStatement(postmt);

		}

	}

	/**
	 * Builds .tz_option from every row of si_timezones_v, marking one option as selected.
	 */
	void gettimezone(Connection connection,HashMap tempmap,String tzid)
	{
		Statement  stmt=null;
		ResultSet  rst=null;

		String query="select timezone_id, code, description from si_timezones_v";
		try
		{

		stmt=connection.createStatement();

		if(stmt!=null)
		{

		rst=stmt.executeQuery(query);
		String tz_options="";
		String gmt = Bringcreateusers.getgmtstring();
		boolean setdefault=true;

		while (rst.next()) {

		// without a given timezone the first GMT entry is preselected
		if(tzid==null)
		{
		// setdefault turns false after the first match, so only one code containing the GMT string
		// is ever selected.
		if(rst.getString("code").indexOf(gmt)!=-1&&setdefault)
		{
		setdefault=false;
		tz_options += "<option value=\""+rst.getString("timezone_id")+"\" selected>"+rst.getString("code") + " - " + rst.getString("description")+"</option>";
		} else
		{
		tz_options += "<option value=\""+rst.getString("timezone_id")+"\">"+rst.getString("code") + " - " + rst.getString("description")+"</option>";
		}
		}else
		{
		// When an id is given it must equal timezone_id exactly; if no row matches, no option is
		// marked selected.
		if(rst.getString("timezone_id").equals(tzid))
		{
		tz_options += "<option value=\""+rst.getString("timezone_id")+"\" selected>"+rst.getString("code") + " - " + rst.getString("description")+"</option>";
		}
		else
		{
		tz_options += "<option value=\""+rst.getString("timezone_id")+"\">"+rst.getString("code") + " - " + rst.getString("description")+"</option>";
		}
		}
		}

		tempmap.put(".tz_option",tz_options);

		}

		}
		catch(Exception e)
		{
		Logger.error(CLASS_ID,"getprofilename exception:"+e.getMessage(),null);
		tempmap.put("error_alert", getResource().getString("ERROR_ALERT"));
		}
		finally
		{
		SQLHelper.closeResultSet(rst);
		SQLHelper.closeStatement(stmt);
		}
	}

}
