package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.ExternalUser;
import com.fendatix.systemi.client.util.LdapHelper;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Manageexternalusers extends BaseFormProcessor
{
	private static final long serialVersionUID = 1L;
	
	private static final String CLASS_ID = "Manageexternalusers";

	protected static final String _USER_ID = "UserId";
	private ScrollHelper scroller = null;

	public Manageexternalusers()
	{
		super();
		setUseWrapper(true);
		scroller = new ScrollHelper(10, 5);
	}

	HashMap producePageData()
	{
		HashMap pageData = getSessionData();

		if (getStringParameterValue("scroll") == null)
		{
			pageData.clear();
		}

		pageData.put("SuccMsg", "");
		pageData.put("ErrMsg", "");

		List oL = (List) pageData.get("SAVED_USERS");
		String[] nL = getStringParameterValues("USER_NAME");
		String[] nL_i = getStringParameterValues("CHECK_USER_NAME");
		List nX = ScrollPersistHelper.updateCheckedItems(oL, nL, nL_i);

		pageData.put("USR_MNG", "_on");

		String x_search = getStringParameterValue("x_search", "", 0);
		String x_page = getStringParameterValue("x_page", "1", 0);
		if (x_page != null && x_page.length() <= 0)
			x_page = "1";
		pageData.put(":x_search", x_search);
		pageData.put("x_page", x_page);

		String Enterprisename = (String) getSession().getValue("enterprisename");
		pageData.put("Enterprisename", Enterprisename);
		int eid = ((Integer) getSession().getValue("enterpriseid")).intValue();
		pageData.put("eid", "" + eid);

		String page = getStringParameterValue("page", "1", 0);
		scroller.setPage(req);
		String search = getStringParameterValue("search1", "", 0);
		pageData.put("Search", search);

		String customizer = "";
		customizer = customizer + "&search1=" + HttpUtils.urlEncode(search);
		customizer = customizer + "&scroll=true";
		customizer += "&random=" + (UNIQUE_GEN.nextInt());
		pageData.put(".customizer", customizer);

		ArrayList assigned_users = new ArrayList();

		Connection conn = null;
		ArrayList int_users = new ArrayList();
		ArrayList ext_users = new ArrayList();
		try
		{
			conn = getDefaultConnection(CLASS_ID, false);
			// Fetch internal and external users from database
			getUsersFromDatabase(conn, eid, int_users, ext_users);

			// Now its time to fill the data with external users that
			// matches search criteria
			fillExt(	assigned_users,
								conn,
								eid,
								Enterprisename,
								search,
								page,
								int_users,
								ext_users,
								nX);

			// save checked items
			pageData.put("SAVED_USERS", nX);
		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "SQL Exception " + e, e);
			String err_msg = "";
			pageData.put("ErrMsg", getCommonLabel("sql_exception"));
		}
		finally
		{
			returnConnection(conn);
		}

		pageData.put("assigned_user", assigned_users);

		scroller.apply(pageData, customizer);

		return pageData;
	}

	HashMap validateFormData()
	{
		HashMap pageData = getSessionData();

		List oL = (List) pageData.get("SAVED_USERS");
		String[] nL = getStringParameterValues("USER_NAME");
		String[] nL_i = getStringParameterValues("CHECK_USER_NAME");
		List nX = ScrollPersistHelper.updateCheckedItems(oL, nL, nL_i);

		Connection conn = null;

		String enterprise_name = (String) getSession().getValue("enterprisename");
		int eid = ((Integer) getSession().getValue("enterpriseid")).intValue();

		ArrayList int_users = new ArrayList();
		ArrayList ext_users = new ArrayList();

		// true once every selected user has been processed
		boolean error = false;
		int count = 0;
		HashMap hp = null;
		try
		{
			conn = getDefaultConnection(CLASS_ID, false);

			// Fetch internal and external users from database
			getUsersFromDatabase(conn, eid, int_users, ext_users);

			ExternalUser ldapImpl = (ExternalUser) getSession().getValue("ldapuid");
			if (ldapImpl != null && ldapImpl.isRunning() && nX != null)
			{
				for (int i = 0; i < nX.size(); i++)
				{

					String userName = (String) nX.get(i);
					if (userName != null)
					{
						userName = userName.toLowerCase();
					}
					else
					{
						userName = "";
					}

					int userId = Usersvalidate.getUserId(conn, userName, String.valueOf(eid));
					List usersList = ldapImpl.searchUser(escapeLdapFilterValue(userName, false), enterprise_name);
					if ((usersList != null) && (usersList.size() > 0))
					{
						HashMap user = (HashMap) usersList.get(0);

						if (ext_users != null && ext_users.contains(userName))
						{
							// synch with ldap
							LdapHelper.updateExternalUserProfile(conn, eid, userId, user);
							Logger.debug(CLASS_ID, "Synching with LDAP for user " + userName, null);
						}
						else if (int_users != null && (!int_users.contains(userName)))
						{
							// convert it to normal from external user
							try
							{
								userId = Integer.parseInt((String) user.get(ldapImpl.getUserIdSchemaAttrName()));
							}
							catch (Exception e)
							{
								// ignore;
							}
							LdapHelper.createDummyExternalUserProfile(conn, userId, userName, enterprise_name, user);
							Logger.debug(CLASS_ID, "Converting the user " + nX.get(i) + " to normal user", null);
						}
					}
					count++;
				}

				error = true;
			}

		}
		catch (Exception e)
		{
			error = false;
			Logger.error(CLASS_ID, "An error occurred " + e.getMessage(), null);

		}
		finally
		{
			returnConnection(conn);
			hp = producePageData();
			if (error)
			{
				hp.put("SuccMsg", getResource().getString("suc_msg"));
			}
			else
			{
				hp.put("ErrMsg", getResource().getString("err_msg"));
			}
			if (count == 0)
			{
				hp.put("SuccMsg", "");
				hp.put("ErrMsg", "");
			}
		}

		return hp;

	}

	String getTemplateName()
	{
		return "users_manage_external_users.htmp";
	}

	private static String escapeLdapFilterValue(String value, boolean keepWildcards)
	{
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '\\':
					sb.append("\\5c");
					break;
				case '(':
					sb.append("\\28");
					break;
				case ')':
					sb.append("\\29");
					break;
				case '\u0000':
					sb.append("\\00");
					break;
				case '*':
					sb.append(keepWildcards ? "*" : "\\2a");
					break;
				default:
					sb.append(c);
			}
		}
		return sb.toString();
	}

	String getSubmitPage()
	{
		return "Manageexternalusers";
	}

	String getCancelPage()
	{
		return null;
	}

	private void getUsersFromDatabase(	Connection conn,
																		int eid,
																		ArrayList int_users,
																		ArrayList ext_users)
	{
		Statement stmt = null;
		ResultSet rset = null;

		int user_id = ((Integer) getSession().getValue("userid")).intValue();
		try
		{
			stmt = conn.createStatement();
			String Qu = MessageFormat.format(getDefaultDA().getQueryString("get_users_ent_search_p5"), new Object[]
			{
			new Integer(eid),
			"%%",
			new Integer(user_id),
			ResponsibilitiesHelper.MANAGE_COMPANIES,
			""});
			rset = stmt.executeQuery(Qu);

			while (rset.next())
			{
				String UserName = rset.getString("user_name");
				if (UserName != null)
					UserName = UserName.toLowerCase();
				else
					UserName = "";
				int id = rset.getInt("CREATED_BY");
				if (id == -5)
				{
					// external
					ext_users.add(UserName);
				}
				else
				{
					// internal
					int_users.add(UserName);
				}
			}

		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "EXCEPTION..." + e.getMessage(), null);
			throw new RuntimeException(e.getMessage());
		}
		finally
		{
			SQLHelper.closeResultSet(rset);
			SQLHelper.closeStatement(stmt);
		}
	}

	boolean fillExt(	List assigned_users,
										Connection conn,
										int eid,
										String enterprise_name,
										String search,
										String page,
										ArrayList int_users,
										ArrayList ext_users,
										List nX)
	{
		boolean result = false;
		Logger.debug(CLASS_ID, "Querying LDAP for list of external users.", null);

		// Reuse the LDAP implementation kept in the session
		ExternalUser ldapImpl = (ExternalUser) getSession().getValue("ldapuid");
		if (ldapImpl == null)
		{
			// Create one using the utility class
			ldapImpl = LdapHelper.newInstance(conn, eid, this);
			if (ldapImpl != null)
			{
				Logger.debug("Manageexternalusers", "LDAP instance found.", null);
			}
		}
		if (ldapImpl != null)
		{
			Logger.debug("Manageexternalusers", "LDAP instance found running.", null);

			List usersList = ldapImpl.searchUser(escapeLdapFilterValue(search, true).replace('%', '*'), enterprise_name);
			for (int i = 0; (usersList != null) && (i < usersList.size()); i++)
			{
				boolean bprint = scroller.next();
				if (bprint)
				{
					HashMap user_name = new HashMap();

					HashMap user = (HashMap) usersList.get(i);

					String uName = (String) user.get(ldapImpl.getUserNameSchemaAttrName());
					if (uName != null)
					{
						uName = uName.toLowerCase();
					}
					else
					{
						uName = "";
					}
					// 1 = external user, 3 = internal user, 2 = not yet in the database
					if ((ext_users != null) && (ext_users.contains(uName)))
					{
						user_name.put("USER_TYPE", String.valueOf(1));
					}
					else if (int_users != null && (int_users.contains(uName)))
					{
						user_name.put("USER_TYPE", String.valueOf(3));
					}
					else
					{
						user_name.put("USER_TYPE", String.valueOf(2));
					}

					user_name.put("UserName", user.get("sAMAccountName"));
					user_name.put("ExtUserName", uName);
					if (ScrollPersistHelper.isItemChecked(uName, nX))
					{
						user_name.put("checkflag", "CHECKED");
					}

					user_name.put(_USER_ID, user.get("sAMAccountName"));
					user_name.put("real_UserId", user.get("employeenumber"));
					String firstName = (String) user.get("givenname");
					String lastName = (String) user.get("sn");
					String fullname = "";
					if (firstName != null)
					{
						fullname = firstName + " ";
					}
					if (lastName != null)
					{
						fullname += lastName;
					}
					user_name.put("Name", fullname);
					user_name.put(":search", search);
					user_name.put("page", page);
					applyUniqueId(user_name);
					triggerRowColor(user_name);
					assigned_users.add(user_name);
				}
			}
			result = true;
		}
		return result;
	}
}
