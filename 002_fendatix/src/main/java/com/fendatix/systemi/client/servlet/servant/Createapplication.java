/*
 * Serves the page for adding an application to an enterprise. producePageData describes the form
 * fields and hands them, with PROC_NAME and PROC_ARRAY, to a ScreenHelper that fills them from the
 * request. It also loads the enterprise's archive settings and the active driver URL patterns into
 * the page map. validateFormData later reuses that helper to validate and write the submitted
 * form. sendEvent announces a created application over the CORBA entity change channel, using a
 * push consumer from getEntityChangeConsumer.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.client.interfaces.ScreenInter;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.util.ConfigHelper;
import com.fendatix.systemi.distributed.eventflow.Event;
import com.fendatix.systemi.distributed.eventflow.EventHelper;
import com.fendatix.systemi.distributed.eventflow.EventSource;
import com.fendatix.systemi.distributed.eventflow.EventType;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.omg.CORBA.Any;
import org.omg.CosEventChannelAdmin.EventChannelHelper;
import org.omg.CosEventChannelAdmin.ProxyPushConsumer;
import org.omg.CosEventComm.Disconnected;
import org.omg.CosEventComm.PushConsumer;

public class Createapplication
	extends BaseFormProcessor
	implements ScreenInter {
	/**
	 * Assigned only in producePageData, so validateFormData, getSubmitPage and getCancelPage rely
	 * on it having run first on this instance.
	 */
	private ScreenHelper sh;

	public Createapplication() {
		setUseWrapper(true);
	}

	/* (non-Javadoc)
	 * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#getNoParametersPage()
	 */
	protected String getNoParametersPage() {
		return "Connectionerror";
	}

	/**
	 * Returns the session map in every case. A connection failure only leaves out the URL pattern
	 * entries.
	 */
	HashMap producePageData() {
		SessionHelper mine = getSessionData();
		int i = 0;
		uid = ((Integer) getSession().getValue("userid")).intValue();
		String name = getStringParameterValue("x_enterprise_name");
		Poplist db_type = new Poplist("x_systemi_db_type", DATABASE_TYPE_QUERY);
		Poplist appl_type = new Poplist("x_application_type", APPLICATION_TYPE_QUERY);

		ConfigHelper cfg = new ConfigHelper();
		String agent_names[] = ConfigHelper
					.getAgentNames(((Dispatcher)servlet).getController());
		String[][] names = new String[agent_names.length][2];
		// Each agent name serves as both value and label of its poplist entry.
		for (i = 0; i < agent_names.length; i++)
			names[i][1] = names[i][0] = agent_names[i];
		Poplist agent_pl = new Poplist("x_lite_agent", names);
		Poplist interv = new Poplist("x_archive_interval_type", INTERVAL_FLAG_QUERY);

		Textfld x1 = new Textfld("x_application_name", "_REQ_");
		Textfld x2 = new Textfld("x_max_connections", "_REQ__POS_");
		Textfld x4 = new Textfld("x_archive_interval", "_REQ__POS_");
		Textfld x3 = new Textfld("x_comments", "_NRQ_");
		Textfld x5 = new Textfld("x_db_url", "_REQ_");
		Textfld x6 = new Textfld("x_db_login", "_NRQ_");
		Textfld x7 = new Textfld("x_db_password", "_NRQ__PWD_");

		Datefld x8 = new Datefld("x_start_date", "_REQ_");
		Datefld x9 = new Datefld("x_end_date", "_NRQ_");

		Hiddenv hv1 = new Hiddenv("x_prop_xml");

		Hiddenv hv4 = new Hiddenv("x_systemi_db_type_hidden");
		Hiddenv hv5 = new Hiddenv("x_version_hidden");
		Hiddenv hv6 = new Hiddenv("x_enterprise_name", name, "_LIT_");
		Hiddenv hv7 = new Hiddenv("x_created_by", "" + uid, "_LIT_");
		Hiddenv hv8 = new Hiddenv("x_updated_by", "" + uid, "_LIT_");

		ObjectInter[] tmp =
			{ hv6,
				x1,
				appl_type,
				db_type,
				agent_pl,
				interv,
				x2,
				x4,
				x3,
				x5,
				x6,
				hv1,
				x7,
				x8,
				x9,
				hv4,
				hv5,
				hv7,
				hv8 };
		sh = new ScreenHelper(tmp, TAGS, PROC_NAME, PROC_ARRAY, "_CRT_");
		sh.fill(req, mine, this);
		sh.setEvent("x_application_id");
		initial_display(mine);

		Connection connection = null;
		try {
			connection = getDefaultConnection(CLASS_ID, false);
			getURLPattern(connection, mine);

		} catch (Exception e) {
			return mine;
		} finally {
			returnConnection(connection);

		}

		return mine;
	}

	/**
	 * Returns null when validation and writing both succeed. Otherwise it puts the request values
	 * back and returns the session map so the form is shown again.
	 */
	HashMap validateFormData() {
		SessionHelper mine = getSessionData();

		if (!sh.validate(req, mine, this)) {
			sh.putback(req, mine);
			return mine;
		}

		if (!sh.write(req, mine, this)) {
			sh.putback(req, mine);
			return mine;
		}

		return null;
	}

	String getTemplateName() {
		return "sysadmin_create_company_applications.htm";
	}

	String getSubmitPage() {
		return sh.addtags(req, "Manageapplications?");
	}

	String getCancelPage() {
		return sh.addtags(req, "Manageapplications?");
	}

	void initial_display(HashMap data) {
		data.put("SYS_MNG", "_on");
		data.put("helppage", "Adding_New_Applications." + "htm");
		put_in_arch_dates(data);
	}

	/**
	 * Each archive row of the enterprise becomes a map with "inter" and "type", collected as the
	 * array under "list_arch"; no rows give an empty array.
	 */
	void put_in_arch_dates(HashMap mp) {
		String enterpriseId = getStringParameterValue("x_enterprise_id");
		// only a numeric id goes into the query text
		try {
			// Only a number reaches the query text: " 42 " becomes "42". A missing or non-numeric
			// id becomes the literal null, and enterprise_id=null matches no row.
			enterpriseId = String.valueOf(Long.parseLong(enterpriseId.trim()));
		} catch (Exception e) {
			enterpriseId = "null";
		}
		String Q =
			"Select  archive_period_interval, archive_period_interval_type from SI_ENT  where enterprise_id=" + enterpriseId;
		Vector res = sh.getResult(mp, this, Q, 2);
		int i = 0;
		int j = res.size();
		Vector tmp = new Vector();
		for (i = 0; i < j; i++) {
			String[] st = (String[])res.elementAt(i);
			HashMap mp1 = new HashMap();

			mp1.put("inter", st[0]);
			mp1.put("type", st[1]);
			tmp.add(mp1);
		}
		HashMap[] res1 = new HashMap[tmp.size()];
		tmp.copyInto(res1);
		mp.put("list_arch", res1);

	}
	
	/**
	 * Pushes a created-application event for id s, with non-numeric s sent as 0. The consumer is
	 * disconnected after every attempt, so each call connects anew.
	 */
	public	void	sendEvent(String s)	{
		int	idx=0;
		try	{
			idx=Integer.parseInt(s);
		}
		catch	(Exception e)	{
		}
		
		PushConsumer	go=getEntityChangeConsumer();
		
		Any ze = Controller.getORB().create_any();
		
		Event	evt=new Event(EventType.created, EventSource.application, ""+idx, idx, 0, 0);
		
		EventHelper.insert(ze, evt);
		
		try {
			if (go != null)
				go.push(ze);

		
		} catch (Disconnected disconnected) {
			Logger.error("Createapplication", "cannot push event to entity channel", disconnected);
		} finally {
			try {
				if (go != null)
					go.disconnect_push_consumer();
			} catch (Exception e) {
				Logger.error("Createapplication", "cannot disconnect from entity channel", e);
			}
		}		
	}

	/**
	 * Looks up the channel by name, obtains a push consumer and connects it with no supplier
	 * callback. Failures are only logged, and the result is null when no proxy was obtained.
	 */
	PushConsumer getEntityChangeConsumer() {
		ProxyPushConsumer result = null;
		String ent_app_name = "Entity Change Channel";
	
		try {
			result =
				EventChannelHelper
					.narrow(
						Controller.getDistributedComponent(ent_app_name))
					.for_suppliers()
					.obtain_push_consumer();
			result.connect_push_supplier(null);
		} catch (Exception e) {
			Logger.error(
					"Createapplication",
				"Event channel ["
					+ (ent_app_name)
					+ "] can't be connected, check config and restart.",
				e);
		}
	
		return result;
	}	
	
	
/**
 * Puts "ar_list", one map per driver row with a zero-based "idx" and the escaped "ar_value", plus
 * "array_size" holding the row count. After an SQLException these keys may be absent; the result
 * set and statement are closed either way.
 */
public static void getURLPattern(Connection con, HashMap mp) {
        String query="select URL_PATTERN from si_database_drivers_active_v";
        Statement statement = null;
       ResultSet ar_results=null; 
        try {
            statement = con.createStatement();
            if( statement != null ) {
            	ar_results = statement.executeQuery(query);
            	ArrayList ar_list=	new ArrayList();
                int count=0;
                while(ar_results.next()){
                	HashMap ar_mp=new HashMap();
                	ar_mp.put("idx",""+count);
                	ar_mp.put("ar_value",EscapeHelper.rolloverString(ar_results.getString("URL_PATTERN")));
                	ar_list.add(ar_mp);
                	count++;
                	
                }
                	mp.put("ar_list", ar_list);
                	mp.put("array_size",count+"");
            }
        } catch( SQLException e ) {
            Logger.error(CLASS_ID, "exception:" + e.getMessage(), null);
        } finally{
        	SQLHelper.closeResultSet(ar_results);
        	 SQLHelper.closeStatement(statement);
        }

    }

	/**
	 * Fixed answers for ScreenInter: no query, and true for any input.
	 */
	public String prepareQuery() {
		return null;
	}

	public boolean getFlag(ResultSet rs, HashMap mp, String ex) {
		return true;
	}

	/**
	 * The first element is the query text; the next two name its selected columns.
	 */
	private String[] INTERVAL_FLAG_QUERY = {
		"select distinct meaning,lookup_code from si_lookups where lookup_type = 'ARCHIVE_DISP_IN_TYPE'",
		"meaning",
		"lookup_code" };

	private String[] APPLICATION_TYPE_QUERY = {
		"Select DISTINCT * from SI_VENDOR_APPLICATIONS",
		"APPLICATION_NAME",
		"VENDOR_APPLICATION_ID" };
	private String[] DATABASE_TYPE_QUERY =
		{
			"select  database_type,  database_version from si_database_drivers_active_v",
			"database_type",
			"database_version",
			",Version :" };

	private String[] TAGS =
		{
			"x_enterprise_list_page",
			"x_application_list_page",
			"x_enterprise_id",
			"x_enterprise_name",
			"x_search_name" };

	/**
	 * Name, type and direction for each parameter of PROC_NAME, passed with the fields to
	 * ScreenHelper.
	 */
	private String[][] PROC_ARRAY =
		{
			{ "x_enterprise_name", "VARCHAR", "IN" },
			{ "x_application_id", "INTEGER", "INOUT" },
			{ "x_application_name", "VARCHAR", "IN" },
			{ "x_max_connections", "INTEGER", "IN" },
			{ "x_db_url", "VARCHAR", "IN" },
			{ "x_db_login", "VARCHAR", "IN" },
			{ "x_db_password", "ENCODE", "IN" },
			{ "x_prop_xml", "VARCHAR", "IN" },
			{ "x_systemi_db_type_hidden", "VARCHAR", "IN" },
			{ "x_version_hidden", "VARCHAR", "IN" },
			{ "x_lite_agent", "VARCHAR", "IN" },
			{ "x_application_type", "INTEGER", "IN" },
			{ "x_archive_interval", "INTEGER", "IN" },
			{ "x_archive_interval_type", "INTEGER", "IN" },
			{ "x_comments", "VARCHAR", "IN" },
			{ "x_start_date", "DATE", "IN" },
			{ "x_end_date", "DATE", "IN" },
			{ "x_created_by", "INTEGER", "IN" },
			{ "x_updated_by", "INTEGER", "IN" },
			{ "x_xml", "VARCHAR", "IN" },
			{ "x_error_code", "INTEGER", "INOUT" },
			{ "x_error_message", "VARCHAR", "INOUT" }};

	private String PROC_NAME = "SI_APP_SV.PROCESS_ENT_APPLICATION";
	private final static String CLASS_ID = "Createapplication";
	private int uid = 0;

	final static Object[] ALLOWED_RESPS =
		{ ResponsibilitiesHelper.MANAGE_COMPANIES };
	
	protected Object[] getAllowences() {
		return ALLOWED_RESPS;
	}
	
	
}
