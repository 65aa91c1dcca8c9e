/*
 * Builds and processes the form for creating a user group in the session's enterprise.
 * producePageData clears the session map, then fills it with default start and end date fields,
 * profile select options, configured responsibilities, locales and the time zone for the template.
 * validateFormData echoes the posted fields back into that same map and records each validation
 * error there. If there are none, it inserts the group, then one row per posted profile pair, then
 * the group's responsibilities, all on one connection that is committed only when every insert
 * succeeded and rolled back otherwise. getprofilepair parses the posted pair string and rebuilds
 * both profile select lists so a redisplayed form keeps what was entered.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.client.servlet.helper.LocaleHelper;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class Createusergroups
	extends BaseFormProcessor
{

	/**
	 * Tag passed to every log call and to getDefaultConnection.
	 */
	protected static String CLASS_ID = "Createusergroups";

	public Createusergroups()
	{
		setUseWrapper(true);
	}

	/***************************************************************************
	 * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#getAllowences()
	 */
	static final Object[] ALLOWED_RESPS =
	{
		ResponsibilitiesHelper.MANAGE_USERS
	};

	/**
	 * Hands the base class MANAGE_USERS as the only responsibility listed for this form.
	 */
	@Override
	protected Object[] getAllowences()
	{
		return ALLOWED_RESPS;
	}

	HashMap producePageData()
	{
		HashMap optionSessionMap = getSessionData();
		// Clearing first keeps values from an earlier submission, such as error markers or echoed
		// fields, off a fresh form.
		optionSessionMap.clear();
		optionSessionMap.put("USR_MNG", "_on");
		optionSessionMap.put("helppage", "Creating_User_Groups.htm");
		int enterpiseID = ((Integer) getSession().getValue("enterpriseid")).intValue();

		DateConverter dt = DateConvFactory.getInstance();
		Object o = null;
		DateConverter dt2 = DateConvFactory.getInstance();
		// Presets the end date to blank fields with only AMPM set to "PM". validateFormData treats
		// an end date whose month, day, year, hour and minute are all blank as no end date.
		setdatedefault("end", optionSessionMap, new String[]
		{
			"PM",
			"",
			"",
			"",
			"",
			""
		});
		dt2.dateToHtml(".x_end_date", "end", optionSessionMap);

		Connection con = null;
		PreparedStatement pst = null;
		ResultSet rs = null;

		ResponsibilitiesHelper.flushResps(this);
		try
		{
			con = getDefaultConnection(CLASS_ID, false);
			// The start date defaults to the database's current time. A null result leaves the
			// start fields unset and shows the generic error alert instead.
			Date sysdate = SQLHelper.getSysdate(con);
			dt.dateToFields(sysdate, "x_start_DAY", "x_start_MONTH",
			"x_start_YEAR", "x_start_HOUR", "x_start_MINUTE",
			"x_start_SECOND", "x_start_AMPM", optionSessionMap);

			if (sysdate != null)
			{
				dt.dateToHtml(sysdate, ".x_start_date", "start", optionSessionMap);
			}
			else
			{
				optionSessionMap.put("error_alert", getResource().getString("ERROR_ALERT"));
			}

			String query =
				"select * from si_profiles where enterprise_id = " + enterpiseID;

			Logger.debug(CLASS_ID, " query is=" + query, null);

			pst = SQLHelper.prepareStatement(con, query);

			if (pst != null)
			{
				rs = SQLHelper.executeQuery(con, pst);
				// The select list opens with a blank placeholder option, followed by one option
				// per enterprise profile. Each option's value is the profile id and its label is
				// the HTML-escaped name.
				String option =
					"<option value=\"\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</option>";
				while (rs.next())
				{
					option +=
						("<option value=\""
							+ rs.getInt("profile_ID")
							+ "\">"
							+ escapeHtml(rs.getString("profile_name"))
							+ "</option>");
				}
				optionSessionMap.put(".profile_option", option);

			}

			// With no pairs chosen yet, the pair list holds only the localized default-profile
			// entry.
			optionSessionMap.put(
				".profilepair_option",
				"<option value=\"\">" + getResource().getString("default_profile") + "</option>");

			// An empty map is passed here, whereas validateFormData passes the responsibility ids
			// checked in the request.
			ResponsibilitiesHelper.applyConfiguredResps(optionSessionMap, this, new HashMap());

			LocaleHelper.addUserGroupLocales(
				con,
				optionSessionMap,
				enterpiseID,
				Controller.getProperties().getProperty("LOCALE"),
				true);
			
			LocaleHelper.addTimeZone(con, optionSessionMap, null);
			
		}

		catch (SQLException e)
		{

			// Failures are only logged, and the partly filled map is still returned so the page
			// can render.
			Logger.error(CLASS_ID, "SQL Exception:" + e.getMessage(), null);
		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "Exception:" + e.getMessage(), null);
		}
		finally
		{

			// Released in reverse order of acquisition. Each step runs even when the try block
			// failed early and left some of these null.
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(pst);
			returnConnection(con);
		}

		return optionSessionMap;
	}

	HashMap validateFormData()
	{
		HashMap refh = getSessionData();

		boolean error = false;
		boolean error1 = false;
		boolean response = false;
		Connection con = null;

		Vector profilestr = new Vector();

		boolean isCommit = false;

		// Error markers are reset on each submission. Later checks overwrite error_alert, so the
		// last failing check supplies the message shown.
		refh.put("error_alert", "");
		refh.put(".x_user_group_name_err", "");
		refh.put(".x_resp_err", "");
		refh.put(".x_description_err", "");
		refh.put(".x_start_date_err", "");
		refh.put(".x_end_date_err", "");

		String enterprisename = getSession().getValue("enterprisename").toString();
		int enterpriseid = ((Integer) getSession().getValue("enterpriseid")).intValue();
		int userid = ((Integer) getSession().getValue("userid")).intValue();
		// Posted values are copied into the map so the form redisplays them if validation fails.
		refh.put("start_MONTH", getStringParameterValue("start_MONTH"));
		refh.put("start_DAY", getStringParameterValue("start_DAY"));
		refh.put("start_YEAR", getStringParameterValue("start_YEAR"));
		refh.put("start_HOUR", getStringParameterValue("start_HOUR"));
		refh.put("start_MINUTE", getStringParameterValue("start_MINUTE"));
		refh.put("start_AMPM", getStringParameterValue("start_AMPM"));

		DateConverter dt = DateConvFactory.getInstance();
		dt.dateToHtml(".x_start_date", "start", refh);

		// fieldsToTimestamp yields null for fields that do not form a valid date, which is
		// reported as an error.
		Date t =
			dt.fieldsToTimestamp(
				"start_DAY",
				"start_MONTH",
				"start_YEAR",
				"start_HOUR",
				"start_MINUTE",
				"start_SECOND",
				"start_AMPM",
				req,
				refh);

		if (t == null)
		{
			error = true;
			refh.put("error_alert", getResource().getString("valid_date"));
			refh.put(".x_start_date_err", getResource().getString("error_star"));
		}
		else
		{

			Logger.debug(CLASS_ID, "start date=" + t, null);
		}

		refh.put("end_MONTH", getStringParameterValue("end_MONTH"));
		refh.put("end_DAY", getStringParameterValue("end_DAY"));
		refh.put("end_YEAR", getStringParameterValue("end_YEAR"));
		refh.put("end_HOUR", getStringParameterValue("end_HOUR"));
		refh.put("end_MINUTE", getStringParameterValue("end_MINUTE"));
		refh.put("end_AMPM", getStringParameterValue("end_AMPM"));

		Date t1 = null;
		// The end date is optional only when all five of these fields are blank; AMPM is not
		// checked. Any partly filled end date is parsed and must be valid.
		if ((getStringParameterValue("end_MONTH").equals(""))
			&& (getStringParameterValue("end_DAY").equals(""))
			&& (getStringParameterValue("end_YEAR").equals(""))
			&& (getStringParameterValue("end_HOUR").equals(""))
			&& (getStringParameterValue("end_MINUTE").equals("")))
		{
			Logger.debug(CLASS_ID, "no ending date...", null);
		}
		else
		{
			DateConverter dt3 = DateConvFactory.getInstance();
			dt3.dateToHtml(".x_end_date", "end", refh);

			t1 =
				dt3.fieldsToTimestamp(
					"end_DAY",
					"end_MONTH",
					"end_YEAR",
					"end_HOUR",
					"end_MINUTE",
					"end_SECOND",
					"end_AMPM",
					req,
					refh);

			if (t1 == null)
			{
				error = true;
				refh.put("error_alert", getResource().getString("valid_date"));
				refh.put(".x_end_date_err", getResource().getString("error_star"));
			}
			else
			{

				Logger.debug(CLASS_ID, "end date=" + t1, null);

			}

		}

		// response stands for "no responsibility checked". It is cleared as soon as any resp_i
		// parameter is present. If MANAGE_USERS were 10 and MAX_VALUE 40, the loop would test
		// resp_10, resp_20, resp_30 and resp_40.
		response = true;

		for (int i = ResponsibilitiesHelper.MANAGE_USERS.intValue();
			i <= ResponsibilitiesHelper.MAX_VALUE.intValue();
			i += 10)
		{

			String resp =
				getStringParameterValue(
					new StringBuffer().append("resp_").append(i).toString(),
					null,
					0);

			if (resp != null)
			{
				response = false;
			}

		}

		if (response)
		{
			refh.put("error_alert", getResource().getString("no_resps"));
			refh.put(".x_resp_err", getResource().getString("error_star"));
			error = true;
		}

		refh.put("x_user_group_name", getStringParameterValue("x_user_group_name"));
		refh.put("x_description", getStringParameterValue("x_description"));
		refh.put("x_comments", getStringParameterValue("x_comments"));
		// h collects the checked responsibility ids so the redisplayed checkboxes stay checked.
		HashMap h = new HashMap();
		user_resp(this, h);

		ResponsibilitiesHelper.applyConfiguredResps(refh, this, h);

		String sql = "";
		// A missing or empty group name is an error. The name field is marked with "*" rather than
		// the localized error star.
		if (getStringParameterValue("x_user_group_name") == null
			|| getStringParameterValue("x_user_group_name").equals(""))
		{
			refh.put("error_alert", getResource().getString("error_usergroup_name"));
			refh.put(".x_user_group_name_err", "*");
			error = true;
		}

		try
		{

			// The group, its profiles and its responsibilities all use this one connection so the
			// finally block can commit or roll them back together.
			con = getDefaultConnection(CLASS_ID, false);

			sql = "select * from si_profiles where enterprise_id = " + enterpriseid;

			Object alertBefore = refh.get("error_alert");
			// Runs even when earlier checks failed, so the profile lists are always rebuilt for
			// redisplay. It also fills profilestr with one "name(value)id" entry per posted pair.
			getprofilepair(
				con,
				getStringParameterValue("postprofilepair"),
				profilestr,
				refh);

			// getprofilepair sets error_alert only when the pairs could not be read.
			if (refh.get("error_alert") != alertBefore)
			{
				error = true;
			}

			// Nothing is written unless every validation above passed.
			if (error == false)
			{

				// t1 stays null when no end date was given. localeID and timeZoneID default to 0
				// and the override flag defaults to "N" when they are not posted.
				Todbusergroup dbusergroup =
					new Todbusergroup(
						con,
						0,
						enterpriseid,
						enterprisename,
						getStringParameterValue("x_user_group_name"),
						getStringParameterValue("x_description"),
						t,
						t1,
						userid,
						userid,
						getStringParameterValue("x_comments"),
						null,
						getIntParameterValue("localeID", 0, 0),
						getStringParameterValue("x_override_flag", "N", 0),
						getIntParameterValue("timeZoneID", 0, 0),
						refh);

				int errorcode = dbusergroup.geterrorcode();
				String errormessage = dbusergroup.geterrormessage();

				// Error code 0 means the group row was stored. Its new id links the profile and
				// responsibility rows inserted next.
				if (errorcode == 0)
				{

					int groupuid = dbusergroup.getgroupuid();

					Logger.debug(CLASS_ID, " user group id=" + groupuid, null);

					// each entry has the form "name(value)id"
					for (int ip = 0; ip < profilestr.size(); ip++)
					{
						String prof = (String) profilestr.get(ip);
						// For "Color(red)12", bri is 5 and eri is 9, giving id "12", name "Color"
						// and value "red".
						int bri = prof.indexOf("(");
						int eri = prof.indexOf(")");
						String profile_id = prof.substring(eri + 1);
						int profileid = Integer.parseInt(profile_id);

						Logger.debug(CLASS_ID, "profile_id=" + profileid, null);

						String profilename = prof.substring(0, bri);

						Logger.debug(CLASS_ID, "profile_name=" + profilename, null);

						String profilevalue = prof.substring(bri + 1, eri).trim();

						Logger.debug(CLASS_ID, "profile_value=" + profilevalue, null);

						Todbgroupprofiles grupprof =
							new Todbgroupprofiles(
								con,
								profileid,
								profilename,
								profilevalue,
								groupuid,
								userid,
								userid,
								getStringParameterValue("x_comments"),
								null,
								refh);

						errorcode = grupprof.geterrorcode();
						errormessage = grupprof.geterrormessage();

						if (errorcode != 0)
						{

							refh.put("error_alert", errormessage);

							// Stops at the first failed profile insert. error1 then makes the
							// finally block roll back the group and any profiles already inserted.
							error1 = true;

							break;

						}

					}

					if (error1)
					{
						return refh;
					}

					// resmap is filled from the request by Usersvalidate and becomes the group's
					// responsibility rows.
					HashMap resmap = new HashMap();

					Usersvalidate.applyResponsibility(resmap, this);

					Todbgroupresps dbrsp =
						new Todbgroupresps(con, groupuid, resmap, userid, userid, refh);

					errorcode = dbrsp.geterrorcode();
					errormessage = dbrsp.geterrormessage();

					if (errorcode != 0)
					{

						refh.put("error_alert", errormessage);

						error1 = true;

					}
					else
					{
						// After a full success, the method returns null instead of the map and the
						// finally block commits.
						refh = null;
						isCommit = true;
					}

				}
				else
				{

					Logger.error(CLASS_ID, "stored procedured error=" + errormessage, null);

					refh.put("error_alert", errormessage);
					error1 = true;
				}

			}

		}
		catch (SQLException e)
		{
			// An exception leaves isCommit false, so the finally block rolls back whatever was
			// inserted.
			Logger.error(CLASS_ID, "SQL Exception:" + e.getMessage(), null);

			refh.put("error_alert", getResource().getString("ERROR_ALERT"));

		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "Exception:" + e.getMessage(), null);
			refh.put("error_alert", getResource().getString("ERROR_ALERT"));
		}
		finally
		{

			// commit only when the group, its profiles and responsibilities were all stored
			if (isCommit == true && error1 == false)
			{

				try
				{

					con.commit();

				}
				catch (Exception e4)
				{

					Logger.error(CLASS_ID, "commit exception" + e4.getMessage(), null);

				}
				finally
				{
					// The connection is returned in its own finally block so it is released even
					// when commit throws.
					returnConnection(con);
				}

			}
			else
			{

				try
				{

					Logger.error(CLASS_ID, "roll_back_flag is true", null);

					// This branch also runs when validation failed and nothing was inserted. The
					// rollback then has no effect, but the error line is still logged.
					con.rollback();

				}
				catch (Exception ee)
				{

					Logger.error(CLASS_ID, "connection rollback Exception:" + ee.getMessage(), null);
				}
				finally
				{
					returnConnection(con);
				}

			}

		}

		return refh;

	}

	String getTemplateName()
	{
		// Template that renders the map built by producePageData and validateFormData.
		return "user_manage_create_group_template.htmp";
	}

	String getSubmitPage()
	{
		// Submit and cancel both lead back to the user group management page.
		return "Manageusergroups";
	}

	String getCancelPage()
	{
		return "Manageusergroups";
	}

	/**
	 * values must hold at least six entries, in the order AMPM, DAY, MONTH, YEAR, HOUR, MINUTE.
	 * Each is stored under filed plus a suffix, for example "end_DAY".
	 */
	void setdatedefault(String filed, HashMap h, String[] values)
	{
		h.put(new StringBuffer().append(filed).append("_AMPM").toString(), values[0]);
		h.put(new StringBuffer().append(filed).append("_DAY").toString(), values[1]);
		h.put(new StringBuffer().append(filed).append("_MONTH").toString(), values[2]);
		h.put(new StringBuffer().append(filed).append("_YEAR").toString(), values[3]);
		h.put(new StringBuffer().append(filed).append("_HOUR").toString(), values[4]);
		h.put(new StringBuffer().append(filed).append("_MINUTE").toString(), values[5]);

	}

	/**
	 * Reads the posted pair string and splits it into profilestr_vt. It rebuilds the unpaired
	 * profile list and the paired list, and writes the normalized string back to postprofilepair.
	 */
	void getprofilepair(
		Connection con,
		String profilestr,
		Vector profilestr_vt,
		HashMap refhandler)
	{

		Statement s = null;
		ResultSet rs = null;

		try
		{

			s = con.createStatement();
			int enterpriseID = ((Integer) getSession().getValue("enterpriseid")).intValue();
			rs =
				s.executeQuery(
					"select * from si_profiles where enterprise_id = " + enterpriseID);

			String option = "";
			Vector tmps = new Vector();

			if (profilestr != null && !profilestr.equals(""))
			{

				Logger.debug(CLASS_ID, "profile pair string=" + profilestr, null);
				refhandler.put("postprofilepair", profilestr);

				int sp = 0;
				int el = 0;
				String prof_id = "";
				String prof_name = "";
				String profile_opt = "";
				String poststring = "";

				String gpost = profilestr;

				// space separated entries of the form "name(value)id"
				while (gpost.length() > 2)
				{

					Logger.debug(CLASS_ID, "gpostprofilepari string=" + gpost, null);

					// Strips the one separator space left at the front of gpost by the previous
					// entry.
					if (gpost.indexOf(" ") == 0)
					{
						Logger.debug(CLASS_ID, "gpostprofilepari string=" + gpost, null);
						gpost = gpost.substring(1);
					}

					el = gpost.indexOf(")");

					prof_name = gpost.substring(0, gpost.indexOf("("));

					prof_id = gpost.substring(0, el);

					// For "Color(red)12 Size(L)3", el is 9, prof_id is "Color(red" and sub is ")12
					// Size(L)3 ". This gives sp = 3 and the entry "Color(red)12". The next pass
					// starts from " Size(L)3 ", and the loop ends once two or fewer characters
					// remain.
					String sub = new StringBuffer().append(gpost.substring(el)).append(" ").toString();

					if (sub.indexOf(" ") == -1)
					{
						Logger.error(CLASS_ID,"getprofilepair() error:", null);
						return;
					}

					sp = sub.indexOf(" ");

					// The option value is the full "name(value)id" entry, while the label omits
					// the id, for example "Color(red)".
					profile_opt +=
						("<option value=\""
							+ escapeHtml(prof_id + sub.substring(0, sp))
							+ "\">"
							+ escapeHtml(prof_id + ")")
							+ "</option>");
					poststring += (prof_id + sub.substring(0, sp) + " ");

					String Dupcheck = prof_id + sub.substring(0, sp);

					profilestr_vt.add(prof_id + sub.substring(0, sp));

					tmps.add(prof_name);

					gpost = sub.substring(sp);

				}

				// Profiles that are already paired are left out of the selectable list; matching
				// is by profile name.
				while (rs.next())
				{

					if (tmps.contains(rs.getString("profile_name")))
					{
						continue;
					}

					option +=
						("<option value=\""
							+ rs.getInt("profile_ID")
							+ "\">"
							+ escapeHtml(rs.getString("profile_name"))
							+ "</option>");

				}

				// Uses the blank placeholder when every profile is paired or the enterprise has
				// none.
				if (option.length() == 0)
				{

					option =
						"<option value=\"\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</option>";

				}

				refhandler.put(".profile_option", option);
				refhandler.put(".profilepair_option", profile_opt);
				// Each stored entry is followed by a space, so the string parses the same way when
				// posted back.
				refhandler.put("postprofilepair", poststring);

				Logger.debug(CLASS_ID, "profile pair string=" + profile_opt, null);

				return;

			}

			// Without posted pairs, every profile is selectable, the pair list shows only the
			// default entry, and postprofilepair is emptied.
			while (rs.next())
			{
				option +=
					("<option value=\""
						+ rs.getInt("profile_ID")
						+ "\">"
						+ escapeHtml(rs.getString("profile_name"))
						+ "</option>");

			}

			if (option.length() == 0)
			{

				option =
					"<option value=\"\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</option>";

			}

			refhandler.put(".profile_option", option);

			Logger.debug(CLASS_ID, "profile pair string has empty string", null);

			refhandler.put(
				".profilepair_option",
				"<option value=\"\">"
					+ getResource().getString("default_profile")
					+ "</option>");

			refhandler.put("postprofilepair", "");

		}
		catch (Exception e)
		{

			Logger.error(CLASS_ID, "getprofilepair exception:" + e.getMessage(), null);
			// A malformed entry such as "abc", which has no "(" or ")", throws here from
			// substring. Setting error_alert is how validateFormData learns that the pairs could
			// not be read. profilestr_vt may already hold the entries parsed before the failure.
			refhandler.put("error_alert", getResource().getString("ERROR_ALERT"));
		}
		finally
		{

			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(s);
		}

	}

	/**
	 * Returns null for null input. Replaces the five HTML-special characters with entities, so
	 * "A&B" becomes "A&amp;B".
	 */
	private static String escapeHtml(String s)
	{
		if (s == null)
		{
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Uses the same resp_ parameter stepping as the check in validateFormData. Each checked id is
	 * stored as an Integer key mapped to "1".
	 */
	void user_resp(BaseFormProcessor req, HashMap h)
	{

		// collects the responsibility ids checked in the request

		for (int i = ResponsibilitiesHelper.MANAGE_USERS.intValue();
			i <= ResponsibilitiesHelper.MAX_VALUE.intValue();
			i += 10)
		{
			if (req.getStringParameterValue(
				new StringBuffer().append("resp_").append(i).toString(),
				null,
				0)
				!= null)
			{
				// A key that is already present is simply overwritten, so repeated ids cannot
				// create duplicates.
				h.put(new Integer(i), "1");
			}

		}

	}

}
