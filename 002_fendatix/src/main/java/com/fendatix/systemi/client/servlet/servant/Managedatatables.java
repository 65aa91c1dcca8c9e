/*
 * Lists the data tables the signed-in user may work with. producePageData resets the client-admin
 * flag, calls prepareQuery and hands the session data and itself to ManageHelper.fill.
 * prepareQuery picks its query through isClientAdministrator, which also stores the isClientAdmin
 * flag in the session data: client administrators see every table of their enterprise, and other
 * users see only tables reached through their object groups. For each row and event, manageMap
 * supplies an image fragment and a target page for editing the table, managing its columns and,
 * when it has columns, managing its data.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.MiscInter;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class Managedatatables extends BaseFormProcessor implements MiscInter {
	private transient ManageHelper mh;
	/**
	 * Class ID, for use in diagnosis, etc
	 */
	private static final String CLASS_ID = "Managedatatables";
	private static final String LIST_NAME = "x_table_list";

	public Managedatatables() {
	    setUseWrapper(true);
		mh = new ManageHelper(LIST_NAME, MANAGE_FIELDS, MANAGE_MAP, TAGS);
	}

	/**
	 * Fills the table list into the session data and returns it.
	 */
	HashMap producePageData() {
		HashMap session = getSessionData();
		// Cleared first so that only a positive isClientAdministrator check on this request sets
		// the flag.
		session.put("isClientAdmin", null);

        // Called for its side effect: isClientAdministrator inside stores isClientAdmin when the
        // user holds the responsibility.
        prepareQuery();
		mh.fill(req, session,this);
		initial_display(session);
		return session;
	}

	/**
	 * Nothing to validate on this page; always returns null.
	 */
	HashMap validateFormData() {
		getSessionData();
		return null;
	}

	/**
	 * Returns the name of the template to be processed for this servlet.
	 */
	String getTemplateName() {
		return "datamgr_manage_tables_template.htm";
	}

	String getSubmitPage() {
		return null;
	}

	String getCancelPage() {
		return null;
	}

	void initial_display(HashMap session) {
		session.put("DAT_MNG", "_on");
		session.put("helppage", "Intro_to_Managing_Data.htm");
	}

	public void sendEvent(String x_event) {
	}

	public String prepareQuery() {
		// The session must hold "userid" as an Integer, or the cast and unboxing throw.
		int user_id = ((Integer) getSession().getValue("userid")).intValue();
		String query;
		String search_name;

		if (isClientAdministrator()) {
			String enterpid = "";
			enterpid = enterpid + ((Integer) getSession().getValue("enterpriseid")).intValue();
			query = new StringBuffer()
					.append(
							"select table_name, table_id, description from si_data_tables ")
					.append(" where enterprise_id = ").append(enterpid)
					.toString();

			if (getStringParameterValue("x_search_name") != null
					&& getStringParameterValue("x_search_name").length() > 0) {
			    // The search text is quoted, then '*' becomes the LIKE wildcard '%' and '+'
			    // becomes a space, so "sales*" yields "upper(table_name) like upper('sales%')".
			    search_name = SQLHelper.stringQuote((getStringParameterValue("x_search_name")));
				search_name = search_name.replace('*', '%');
				search_name = search_name.replace('+', ' ');
				query = new StringBuffer().append(query).append(" and upper(table_name) like upper('")
				.append(search_name).append("')").toString();
			}

			query = new StringBuffer().append(query).append(" order by creation_date desc ").toString();
			Logger.debug(CLASS_ID,new StringBuffer()
		    		    .append("QUERY:")
		    		    .append(query).toString(), null);
			return query;

		} else {
		    search_name = getStringParameterValue("x_search_name");
            if (search_name != null && search_name.length() > 0) {
                search_name = SQLHelper.stringQuote((getStringParameterValue("x_search_name")));
                search_name = search_name.replace('*', '%')
                        .replace('+', ' ');
            } else {
                // With no search text, "%%" matches every table name.
                search_name = "%%";
            }

            // The first SELECT finds tables in an object group the user belongs to directly, and
            // the second finds tables in an object group granted to a user group the user is in.
            // UNION drops a table reached both ways, and ORDER BY 4 sorts on the fourth column,
            // CREATION_DATE, newest first.
            query = new StringBuffer()
            .append(
            "SELECT D.TABLE_NAME, D.TABLE_ID, D.DESCRIPTION, ")
            .append(
            " D.CREATION_DATE  FROM SI_DATA_TABLES D,  SI_OBJECT_GROUP_DETAILS G,")
            .append(
            "SI_OBJECT_GROUP_USERS GU  WHERE D.TABLE_ID = G.TABLE_ID  AND ").append(user_id)
            .append("=GU.USER_ID AND ")
            .append(
            " G.OBJECT_GROUP_ID = GU.OBJECT_GROUP_ID ")
            .append(
            " AND UPPER(D.TABLE_NAME) LIKE UPPER('")
            .append(search_name)
            .append("')")
            .append(" UNION ")
            .append("SELECT D.TABLE_NAME, D.TABLE_ID, D.DESCRIPTION, ")
            .append(
            " D.CREATION_DATE  FROM SI_DATA_TABLES D, ")
            .append(
            " SI_OBJECT_GROUP_DETAILS G, ")
            .append(
            " SI_OBJECT_GROUP_USER_GROUPS OGU  ")
            .append(
            " WHERE D.TABLE_ID = G.TABLE_ID  AND  ")
            .append(
            " G.OBJECT_GROUP_ID = OGU.OBJECT_GROUP_ID  AND ")
            .append(user_id)
            .append(
            " IN (SELECT USER_ID FROM ")
            .append(
            " SI_USER_GROUP_USERS_V UGU WHERE  ")
            .append(
            " UGU.USER_GROUP_ID = OGU.USER_GROUP_ID)  ")
            .append(
            " AND UPPER(D.TABLE_NAME) LIKE UPPER('")
            .append(search_name)
            .append("')")
            .append(" ORDER BY 4 DESC ").toString();

            return query;
		}
	}

	/**
	 * Fills values[0] with an image file name followed by the rest of the tag attributes, and
	 * values[1] with a target servlet ending in '?' or with null for no link. Any event other than
	 * the three handled leaves both null. On an exception, err_alert gets "3+" and the exception
	 * text, and both values stay null.
	 */
	public void manageMap(HashMap session_map, String event,
			ResultSet resultSet, String[] values) {
		String value1 = null;
		String value2 = null;
		try {
			String tid = resultSet.getString("table_id");
			if (event.equals("x_edit")) {
				value1 = new StringBuffer()
						.append("new_pencil.gif\" width=18 height=15 border=\"0\" ")
						.toString();
				value2 = "Editdatatables?";
			}
			if (event.equals("x_columns")) {
				value1 = new StringBuffer()
				.append("new_pencil.gif\" width=18 height=15 border=\"0\" ")
				.toString();
				value2 = "Managedatacolumns?";
			}

			// The table counts as having columns when mh.getResult returns non-null for this
			// EXISTS query. The row then links to Managedata; otherwise it shows the not-required
			// image with no link.
			if (event.equals("x_data")) {
				String query = new StringBuffer()
						.append(
								"select 1 from dual where exists ")
						.append("(select 1 from si_data_columns where table_id=")
						.append(tid).append(")").toString();
				String qstatus = mh.getResult(session_map,query,1);

				if (qstatus != null) {
					value1 = new StringBuffer()
							.append("new_pencil.gif\" width=18 height=15 border=\"0\" ")
							.toString();
					value2 = "Managedata?";
				} else {
					value1 = new StringBuffer()
							.append("new_not_required.gif\" width=18 height=9 alt=\"N/A\"")
							.toString();
					value2 = null;
				}
			}

		} catch (Exception er) {
			session_map.put("err_alert", new StringBuffer().append("3+").append(er).toString());
		}

		values[0] = value1;
		values[1] = value2;
	}

	private static final String[][] MANAGE_FIELDS = {
			{ "x_table_name", "table_name" }, { "x_table_id", "table_id" },
			{ "x_description", "description" } };

	private static final String[] TAGS = { "x_search_name" };

	/**
	 * The three events manageMap answers.
	 */
	private static final String[] MANAGE_MAP = { "x_edit", "x_columns", "x_data" };

	static final Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_DATA };

	/**
	 * Method to return the array of responsibilities which a user must have, in
	 * order to view this page. Returns an array of objects which will be used in
	 * check for valid user.
	 */
	protected Object[] getAllowences() {
		return ALLOWED_RESPS;
	}

	// To know whether the user has Administrator (client) responsibility or not
	public boolean isClientAdministrator() {
		String query = "";

		Connection con = null;
		try {
			int iUserId = ((Integer)getSession().getValue("userid")).intValue();

			query = new StringBuffer().append("SELECT RESPONSIBILITY_ID ")
			.append(" FROM SI_USER_RESPS WHERE END_DATE IS NULL ")
			.append(" AND USER_ID = ").append(iUserId).append(" AND ")
			.append(" RESPONSIBILITY_ID=10").toString();

			con = getDefaultConnection(CLASS_ID, false);
			if (SQLHelper.executeQuery(con, query)<=0)
				return false;

			HashMap session = (HashMap) getSessionData();
			session.put("isClientAdmin", session);
			return true;
		} catch (SQLException sex) {
			Logger.error(CLASS_ID, new StringBuffer().append("SQLException ").append(sex).toString(), null);
			String modelmsg = "";
			modelmsg = getCommonLabel("sql_exception");

			HashMap session = (HashMap) getSessionData();
			session.put("error", modelmsg);
			return false;
		} catch (Exception ex) {
			Logger.error(CLASS_ID, new StringBuffer().append("Exception ").append(ex).toString(), null);
			return false;
		} finally {
			if (con != null)
				returnConnection(con);
		}
	}

}
