/*
 * Builds the template data for the page that creates or edits an infocenter, and saves the
 * submitted form through a stored procedure. producePageData branches on the infocenid parameter.
 * With no id it returns a create-page map with the layout list and the navigation tab ticked. With
 * an id it checks access, reads the row from si_user_infocenter, and decodes the refresh time,
 * navigation tab and layout from its xml column. It also records whether the infocenter has
 * children, configured ports or a hierarchy parent. validateFormData echoes the submitted fields
 * back and rejects a blank name or one containing a backslash. It then fills a map keyed by the
 * params names and calls procName, returning null on success and the filled map on any error.
 * selectLayout only marks entries already stored under "layoutlist", so fillLayoutList has to run
 * first for a layout to show as selected.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.StoredProcException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;


/**
 * Servlet-handler that shows 'Create Infocenter' page and 'Edit Infocenter'
 * page (functions similarly for both)
 *
 */
public final class Infocenteredit extends BaseFormProcessor
{

	static final String CLASS_ID = "Infocenteredit";

	static final String HEADING = "heading";
	/**
	 * Each ...CHECK name is a checkbox request parameter, and the matching ...CHECKED key is set
	 * to CHECKED in the result when the template should render that box ticked.
	 */
	static final String DEF_CHECK  = "defcheck";
	static final String DEF_CHECKED  = "defchecked";
    static final String NAVIG_CHECK = "navigcheck";
    static final String NAVIG_CHECKED = "navigchecked";
    static final String HIERARCH_CHECK = "hierarchcheck";
    static final String HIERARCH_CHECKED = "hierarchchecked";
	static final String CHECKED  = "checked";

	/**
	 * These are resource-bundle keys: the two titles are picked by applyTitle, and the rest become
	 * the erroralert text, with DUPLICATE formatted through MessageFormat using the submitted
	 * name.
	 */
	static final String TITLE_CREATE = "title_create";
	static final String TITLE_EDIT = "title_edit";
	static final String DUPLICATE = "duplicate";
	static final String BLANK = "blank";
	static final String ILLEGAL_CHARS = "illegal_chars";

	/**
	 * The hour and minute fields are stored combined as minutes in the xml column, and LAYOUT
	 * carries the chosen layout id, which is -1 for the empty first entry of the list.
	 */
	static final String REFRESH_HOUR = "refreshhour";
	static final String REFRESH_MINS = "refreshminutes";
	static final String LAYOUT = "layout";

	/**
	 * constructor
	 */
	public Infocenteredit()
	{
		setUseWrapper(true);
	}

	/* (non-Javadoc)
	 * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#producePageData()
	 */
	HashMap producePageData()
	{
		// Values put below overwrite anything getSessionData already holds under the same keys.
		HashMap result = getSessionData();

		// An empty id means create mode, and both this method and validateFormData branch on that.
		final String infocenId = getStringParameterValue("infocenid", "", 0);
		final String enterpriseId = String.valueOf(getSession().getValue("enterpriseid"));

		result.put("erroralert", "");
		result.put("iserror", "");
    //get search and page information from the manage infocenter page for displaying in the cancel and submit buttons
		result.put("searchm",getStringParameterValue("searchm","",0));
		result.put("pagem",getStringParameterValue("pagem","1",0));
		addLabelNames(result);


		Logger.debug(CLASS_ID,"infocenid:"+infocenId, null);

		// The template gets this map under "createpage" or "editpage"; in edit mode the query
		// handler later adds the stored infocenter name to it.
		final HashMap map = new HashMap();
		addLabelNames(map);

		Connection conn = null;
		try
		{
			conn = getDefaultConnection(CLASS_ID,false);

			if ( infocenId.equals(""))
			{
				// Create mode starts from an empty map, so the session data and the erroralert,
				// iserror and pagem entries set above are discarded and only searchm and the
				// labels are put back.
				result.clear();
				result.put("searchm",getStringParameterValue("searchm","",0));
				addLabelNames(result);
				applyTitle(result);
				result.put("Userid", getStringParameterValue("Userid","",0));
          result.put("USR_MNG", "_on");
				result.put("createpage", map);
          // A new infocenter shows the navigation tab box ticked by default.
          result.put(NAVIG_CHECKED, CHECKED);
				//To fill the layouts...
				fillLayoutList(conn, enterpriseId, result);
				return result;
			}

			applyTitle(result);
			result.put("Userid", getStringParameterValue("Userid","",0));
                  result.put("USR_MNG", "_on");
			result.put("editpage", map);
			result.put("infocenid", infocenId);

			//To fill the layouts...
			fillLayoutList(conn, enterpriseId, result);


			//Stop here without loading the details if the user may not access this infocenter
			if( !infocenId.equals("") && !InfocenterHelper.isAccessAllowed(conn,getSession(),infocenId,enterpriseId,getStringParameterValue("Userid","",0)))
			{
				// The page still gets the title, layout list and editpage map, but none of the
				// stored name, description or flags.
				return result;
			}


			
        result.put("infoportname",getStringParameterValue("infoportname","",0));
			// Integer.parseInt throws on a non-numeric id, and the catch below only logs it, so
			// the page is returned with the partial data gathered so far.
			String query = "select infocenter_id, infocenter_name, description, " +
					"default_infocenter_flag, xml, hierarchial_flag from si_user_infocenter " +
					"where infocenter_id = " + Integer.parseInt(infocenId);

			Logger.debug(CLASS_ID,"query for infocenter list:"+query, null);
			SQLHelper.executeQuery(conn, query, new ResultHandler()
			{
				public void handle(ResultSet rs) throws SQLException
				{
					// Only the first row is read; when no row matches, the page shows an empty
					// name and description with no error.
					if(rs.next())
					{
						map.put("infocenname", rs.getString(2));
						result.put("infocendesc", rs.getString(3));

						// Stored flags are compared to "Y" ignoring case; null or any other value
						// leaves the box unticked.
						if( rs.getString(4) != null && rs.getString(4).equalsIgnoreCase("Y") )
							result.put(DEF_CHECKED, CHECKED);

						if( rs.getString(6) != null && rs.getString(6).equalsIgnoreCase("Y") )
							result.put(HIERARCH_CHECKED, CHECKED);

						// The refresh interval is held in minutes, so 135 gives refreshhour "2"
						// and refreshminutes "15"; a zero interval leaves both fields unset.
						int rtm = InfocenterHelper.getInfocenRefreshTime(rs.getString(5));
						if( rtm !=0 )
						{
							result.put("refreshhour", (rtm / 60)+""); //no of hours
							result.put("refreshminutes", (rtm % 60)+"");      //no of minutes
						}

						String navigtab = InfocenterHelper.getNavigTabOption(rs.getString(5));
						log("1........."+navigtab);

						if(navigtab != null && navigtab.equals("Y"))
                    result.put(NAVIG_CHECKED, CHECKED);

						int layoutId = InfocenterHelper.getLayoutId(rs.getString(5));

						// This works because fillLayoutList has already put the layout list into
						// result above.
						selectLayout(result, layoutId);
					}
				}
			});

			//Whether the infocenter is flagged as hierarchical
			boolean isHierarchical = false;
			// The hierarchy flag is read back from the value the query handler just stored, so it
			// is false when no row was found.
			if( result.get(HIERARCH_CHECKED) != null && ((String)result.get(HIERARCH_CHECKED)).equals(CHECKED) )
				isHierarchical =  true;

			//First remove the infocencheck property from this HashMap, just to be safe
			if( result.get("infocencheck") != null )
				result.remove("infocencheck");


			//Record what ties this infocenter to its current hierarchy setting
			if( isHierarchical )
			{

				//a hierarchical infocenter with children
				if( InfocenterHelper.hasChildren(conn,Integer.parseInt(infocenId)))
					result.put("infocencheck","haschildren");

			}
			else if( InfocenterHelper.hasPortsConfigured(conn,Integer.parseInt(infocenId)))
				result.put("infocencheck","hasports");
			else if( InfocenterHelper.belongsToHierarchy(conn,Integer.parseInt(infocenId)))
				result.put("infocencheck","ischildofhierarch");
		}
		catch(Exception e)
		{
			// Any failure here, including a bad id or an SQL error, is logged only, and the method
			// still returns whatever result holds at that point.
			Logger.error(CLASS_ID,"exception occured:"+e, null);
		}
		finally
		{
			Logger.debug(CLASS_ID, "conn is returned........", null);
			// The connection is handed back on every path, including the create-mode return and
			// the denied-access return.
			returnConnection(conn);
		}

		return result;
	}


	/* (non-Javadoc)
	 * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#validateFormData()
	 */
	HashMap validateFormData()
	{
		// Submitted values are copied into result first, so on every error return the form is
		// redisplayed with what the user entered.
		HashMap result = getSessionData();
		log("in v f d....");
		result.put("erroralert", "");

		String iname = getStringParameterValue("infocenname","",0);
		result.put("infocendesc",getStringParameterValue("infocendesc","",0));
		// A checkbox counts as ticked whenever its parameter is present, whatever its value.
		if( getStringParameterValue(DEF_CHECK,null,0) != null) {
			result.put(DEF_CHECKED, CHECKED);
		}
		if( getStringParameterValue(HIERARCH_CHECK,null,0) != null) {
			result.put(HIERARCH_CHECKED, CHECKED);
		}
		if ( getStringParameterValue(NAVIG_CHECK,null,0) != null) {
			result.put(NAVIG_CHECKED,CHECKED);
		}

		// The value is -1 when no layout was chosen, which matches the empty first entry that
		// fillLayoutList adds.
		int layout = getIntParameterValue(LAYOUT,-1,0);

		//Reset the listbox appropriately...
		selectLayout(result, layout);

		// Both name checks run before a connection is opened, so these errors never touch the
		// database.
		if( iname.equals("") )
		{
			result.put("erroralert", getResource().getString(BLANK));
			result.put("iserror","true");
			return result;
		}
		else
		{
			if( iname.indexOf("\\") != -1 )
			{
				result.put("erroralert", getResource().getString(ILLEGAL_CHARS));
				result.put("iserror","true");
				return result;
			}
		}

		String infocenId = getStringParameterValue("infocenid","",0);

		final HashMap map = new HashMap();
		addLabelNames(map);
		map.put("infocenname", iname);

		Connection conn = null;
		try
		{
			conn = getDefaultConnection(CLASS_ID,false);

			if ( infocenId.equals(""))
				result.put("createpage", map);
			else
				result.put("editpage", map);


			// The index picks the procedure parameter name from params: 0 is the user, 2 the name,
			// 5 the description and 10 the last updater.
			HashMap paramsMap = new HashMap();
			paramsMap.put(params[0],getStringParameterValue("Userid","",0));
			paramsMap.put(params[2], iname);

			paramsMap.put(params[5],getStringParameterValue("infocendesc","",0));
			paramsMap.put(params[10],getStringParameterValue("Userid","",0));

			int hour = getIntParameterValue(REFRESH_HOUR,0,0);
			int mins = getIntParameterValue(REFRESH_MINS,0,0);
			String stringtab = "N";
			if( getStringParameterValue(NAVIG_CHECK,null,0) != null)
				stringtab = "Y";

			// For example, hour 1 and mins 30 give <refreshInterval>90</refreshInterval>, which
			// producePageData later splits back into 1 hour and 30 minutes.
			paramsMap.put(params[11],"<xmlinfo>"+"<refreshInterval>"+
					((hour*60)+mins)+"</refreshInterval><NavigTab>"+stringtab+"</NavigTab>" + "<LayoutId>" + layout + "</LayoutId></xmlinfo>");

			if( getStringParameterValue(DEF_CHECK,null,0) != null)
				paramsMap.put(params[6], "Y");

			if( getStringParameterValue(HIERARCH_CHECK,null,0) != null)
				paramsMap.put(params[7], "Y");

			if ( infocenId.equals("") )
			{
				// Create mode passes 3 for both rows and columns, the user as creator and empty
				// comments, and leaves the infocenter id unset.
				paramsMap.put(params[3], String.valueOf(3));
				paramsMap.put(params[4], String.valueOf(3));
				paramsMap.put(params[9],getStringParameterValue("Userid","",0));
				paramsMap.put(params[12],"");
			}
			else
			{
				// Edit mode repeats the access check before saving, and a denial sets iserror
				// without any erroralert text.
				if( !InfocenterHelper.isAccessAllowed(conn,getSession(),infocenId,String.valueOf(getSession().getValue("enterpriseid")),getStringParameterValue("Userid","",0)))
				{
					result.put("iserror","true");
					return result;
				}
				paramsMap.put(params[1], infocenId);
			}

			// The call runs only after every parameter for the current mode has been put in
			// paramsMap.
			SQLHelper.callStoredProcedure(conn,procName,params,paramTypes,paramsMap);

			// The tab list cached in the session is cleared only after the procedure call returns
			// without an exception.
			InfocenterHelper.clearTabListFromSession(getSession());

		}
		catch(StoredProcException e)
		{
			Logger.error(CLASS_ID,"error creating/updating infocenter "+infocenId+"..."+e, null);
			// Any StoredProcException is reported to the user as a duplicate name, while any other
			// exception shows the save_failed message.
			result.put("erroralert", MessageFormat.format(getResource().getString(DUPLICATE),iname));
			result.put("iserror","true");
			return result;
		}
		catch(Exception e)
		{
			Logger.error(CLASS_ID,"exception inserting details for infocen id:"+infocenId+"..."+e, e);
			result.put("erroralert", getResource().getString("save_failed"));
			result.put("iserror","true");
			return result;
		}
		finally
		{
			if ( conn != null)
				returnConnection(conn);
		}

		// A null return marks a successful save, whereas every failure returns the filled result
		// map.
		return null;
	}

	String getTemplateName(){	return "infocenter_edit.htm"; }

	/**
	 * The random parameter makes each generated URL differ; the cancel page builds the same URL.
	 */
	String getSubmitPage(){	return "Manageinfocenters?Userid="+getStringParameterValue("Userid","",0)+"&search_INFOCENTER_NAME="+com.fendatix.util.HttpUtils.urlEncode(getStringParameterValue("searchm","",0))+"&page="+getStringParameterValue("pagem","1",0)+"&random="+String.valueOf(Math.random());}

	String getCancelPage()
	{
		return "Manageinfocenters?Userid="+getStringParameterValue("Userid","",0)+"&search_INFOCENTER_NAME="+com.fendatix.util.HttpUtils.urlEncode(getStringParameterValue("searchm", "", 0))+"&page="+getStringParameterValue("pagem", "1", 0)+"&random="+String.valueOf(Math.random());
	}

	void log(String msg)
	{
		Logger.debug(CLASS_ID, "-> "+msg, null);
	}

	protected boolean isTitleNeeded()
	{
		return false;
	}
	
	protected boolean isLabelsNeeded()
	{
		return false;
	}

	protected void applyTitle(HashMap h)
	{
      // When the controller has no such property, applyTitle appends a fixed default name to the
      // title instead.
      String appName = ((Dispatcher)servlet).getController().getPrivateProperty("FENDATIX");

      String coname = null;

      if (appName!=null) {
        coname= appName +" Enterprise Compliance Platform";
      }

      if( getStringParameterValue("infocenid","",0).equals("") )
          h.put("title", getResource().getString(TITLE_CREATE) +" - "+  (coname==null?"Acme Enterprise Compliance Platform" : coname));
      else
          h.put("title", getResource().getString(TITLE_EDIT) +" - "+  (coname==null?"Acme Enterprise Compliance Platform" : coname));
    }

	protected void fillLayoutList(Connection conn, String enterpriseId, HashMap result)
	{
		try
		{
			//Build the list of layouts (layout id and layout title) for the drop-down menu,
			//starting with an empty entry
			final ArrayList list = new ArrayList();
			// The first entry has layout id "-1", an empty name and an empty padui map; the
			// database rows get null for padui.
			final HashMap map = new HashMap();

			map.put("layoutid", "-1");
			map.put("layoutname", "");
			map.put("padui", new HashMap());
			list.add(map);

			// This lists every layout row for the current enterprise, taken as id and label.
			String query = "select infocenter_id, infocenter_label from si_tree_infocenter" +
			" where enterprise_id = " + enterpriseId;

			Logger.debug(CLASS_ID,"query for infocenter layout list:"+query, null);
			SQLHelper.executeQuery(conn, query, new ResultHandler()
			{
				public void handle(ResultSet rs) throws SQLException
				{
					while(rs.next())
					{
						HashMap map = new HashMap();

						int id = rs.getInt(1);
						String name = rs.getString(2);

						map.put("layoutid", id+"");
						map.put("layoutname", name);
						map.put("padui", null);
						list.add(map);
					}
				}
			});
			// If the query throws, the exception is only logged and "layoutlist" is never set, so
			// the template gets no list.
			result.put("layoutlist", list);
		}
		catch(Exception e)
		{
			Logger.error(CLASS_ID,"exception:"+e,e);
		}
	}

	protected void selectLayout(HashMap result, int layoutId)
	{
		try
		{
			ArrayList layoutList = new ArrayList();
			// When no list is stored, the empty list makes the loop below do nothing.
			if( result.get("layoutlist") != null )
				layoutList = (ArrayList)result.get("layoutlist");

			//Go through all the available choices and set a "selected" flag to the link associated
			//with the layout list drop-down menu
			for( int i = 0; i < layoutList.size(); ++i)
			{
				HashMap mapping = (HashMap)layoutList.get(i);
				// Only the entry whose id matches gets "selected", and all the others are reset to
				// null so an earlier choice does not stay marked; passing -1 selects the empty
				// entry.
				if( Integer.parseInt(mapping.get("layoutid").toString()) == layoutId)
					mapping.put("selected", "selected");
				else
					mapping.put("selected", null);
			}
			return;
		}
		catch(Exception e)
		{
			Logger.error(CLASS_ID,"exception:"+e,e);
		}
	}

	/**
	 * params holds the procedure's parameter names in call order, and validateFormData picks them
	 * by index.
	 */
	public static String[] params = {
	"x_User_id","x_Infocenter_id","x_Infocenter_name","x_Infocenter_rows","x_Infocenter_columns","x_Description","x_default_infocenter_flag","x_hierarchial_flag","x_display_order","x_Created_by","x_Last_updated_by","x_Xml","x_Comments","x_error_code","x_error_message"
	};
	/**
	 * Each row goes with the params entry at the same index, and its first value is the
	 * java.sql.Types code for that parameter.
	 */
	public static int[][] paramTypes = {
	{Types.INTEGER,0},{Types.INTEGER,2},{Types.VARCHAR,0},{Types.INTEGER,0},{Types.INTEGER,0},{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.INTEGER,0},{Types.INTEGER,0},{Types.INTEGER,0},{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.INTEGER,2},{Types.VARCHAR,2}
	};
	public static String procName = "si_dashboard_sv.process_infocenter";
}
