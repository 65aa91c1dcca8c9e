/*
 * Builds the per-user infocenter navigation model that pages render, and supplies the SQL and
 * loaders for infoports and the items assigned to them. applyData is the entry point for tabs. It
 * gets the user's infocenter flag from the session or the database, then takes the tab map from
 * the session or builds it with applyInfocenterTabs. applyInfocenterTabs queries top-level
 * infocenters and measures tab text against a screen-width limit to choose inline tabs or a
 * dropdown. It caches the result in the session under INFOCENTER_TABS until
 * clearTabListFromSession removes it. The session attributes "infocenter_flag", "userid",
 * "allowance" and "screenwidth" are state shared by most methods.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.util.XmlStringParser;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpSession;

public final class InfocenterHelper {
	public static final String CLASS_ID         = "InfocenterHelper";

	private static final String INFOCENTER		= "infocenter";
	private static final String PORT = "port";
	public static final String USR_ID           = "Userid";
	public static final String N_DEFAULT        = "default";
	public static final String N_CHART_OUTPUT        = "chartoutput";
	public static final String N_REPORT_OUTPUT        = "reportoutput";
	public static final String N_TEXT        = "text";
	public static final String N_CONTENT        = ".content";
	
	public static final String REPORT_ID        = "REPORT_ID";
	
	public static final String REFRESH_INTERVAL        = "refreshInterval";
	public static final String NAVIG_PARENT     = "parent";
	public static final String NAVIG_REGULAR    = "regular";
	public static final String NAVIG_GENERAL	= "general";

	/**
	 * Item type codes; they index resps, so the values must stay 0 through 11 in step with that
	 * array.
	 */
	public static final int NOTYPE        = 0;
	public static final int DASHBOARDS    = 1;
	public static final int ALL_EVENTS        = 2;
	public static final int TASKS         = 3;
	public static final int ALERTS	      = 4;
	public static final int INPUTFORMS    = 5;
	public static final int REPORTS       = 6;
	public static final int ACTIONS       = 7;	
	public static final int BOOKMARKS     = 8;

	public static final int CHART_OUTPUT       = 9;
	public static final int REPORT_OUTPUT      = 10;
	public static final int TEXT      = 11;

	/**
	 * Responsibility each item type needs, indexed by the type codes above; a null slot means
	 * hasResponsibility lets any user see that type.
	 */
	static final Integer resps [] = 
		   {
		     null,
		     ResponsibilitiesHelper.MANAGE_DASHBOARDS,
		     null,
		     ResponsibilitiesHelper.MANAGE_TASKS,
		     ResponsibilitiesHelper.MANAGE_ALERTS,
		     null,
		     ResponsibilitiesHelper.MANAGE_ONDEMAND, 
		     ResponsibilitiesHelper.MANAGE_ONDEMAND,
		     null,
		     ResponsibilitiesHelper.MANAGE_DASHBOARDS,
		     ResponsibilitiesHelper.MANAGE_ONDEMAND,
		     null,
		   };

	/**
	 * Tab label keys read by appTabsCharLength at index (responsibility / 10) - 1, so a
	 * responsibility value of 30 uses slot 2.
	 */
	static final String resp_labels [] = 
		   {
		   	"navtab.Users",
		    "navtab.Alert",
		    "navtab.System",
		    "navtab.Infolets",
		    "",
		    "navtab.Dashboards",
		    "navtab.Reports",
		    "",
		    "navtab.Data",
		    "navtab.Assignments",
		    "",
		    "navtab.Documents",
		    "navtab.Documents",
		    "navtab.AppSetup",
		    "",
		   	};

	/**
	 * Equals NUM_ROWS times NUM_COLS, 3 × 3.
	 */
	public static final int MAX_INFOPORTS = 9;

    public static final int NUM_ROWS = 3;
	public static final int NUM_COLS = 3;

	public static final int TWO_COL_LAYOUT = 2;
	public static final int DEF_COL_LAYOUT = TWO_COL_LAYOUT;
	public static final int DEF_COL1_WIDTH = 50;
	public static final int DEF_COL2_WIDTH = 50;

	
	public static final int MAX_BOOKMARKS = 6;

	/**
	 * Query modes for getItemQuery: whether the statement lists items already placed in a port,
	 * gives a prefix for looking up one name, lists candidates to add, or lists offline-capable
	 * assignments.
	 */
	public static final int INFOPORT_ADD_ITEMS = 0;
	public static final int INFOCENTER_VIEW = 1;
	public static final int GET_ITEM_NAME = 2;
	public static final int OFFLINE_ITEMS = 3;
	
	public static final String TITLE = "Title";
	public static final String LINK = "Link";
	public static final String PRESEN_POS   = "presentpos";
	public static final String DASH_ID   = "dashboardid";
	
	public static final int TEXT_URL = 1;
	public static final int UN_FRMT_TEXT = 2;
	public static final int FRMT_TEXT = 3;
	
	public static final String INFOCEN_ID = "infocenid";
	public static final String INFOCEN_NAME = "infocenname";
	public static final String TRUNC_INFOCEN_NAME = "trunc_infocenname";
	public static final String TRUNC_INFOCEN_NAME_D = "trunc_infocenname_d";
	public static final String INFOCEN_DESC = "infocendesc";
	
	public static final String YES = "Y";
	public static final String NO = "N";
	
	public static final String ON = "on";
	public static final String OFF = "off";
	
	public static final String INFOCENTER_TABS = "infocenter_tabs";
	public static final String IS_DEFAULT= "isdefault";
	public static final String IS_HIERARCHIAL= "ishierarchial";
	public static final String PARENT_TABS= "parent_tabs";
	public static final String CHILD_TABS= "child_tabs";
	public static final String CHILD_INFOCEN_LIST= "child_infocen_list";
	public static final String NAVIG_TABS = "navigtabs";
	public static final String DROP_DOWN = "dropdown";
	public static final String DROP_ARROW = "droparrow";
	public static final String HIGHLIGHT_D = "highlightd";
	public static final String HIGHLIGHT_P = "highlightp";
	public static final String HIGHLIGHT_N = "highlightn";
	public static final String HIGHLIGHT_N_R = "highligateNR";
	public static final String HIGHLIGHT_N_P = "highlightNP";


	
	public static final String DROP_DOWN_TABS = "dropdown_tabs";
	public static final String NAVIG_TAB = "NavigTab";
	public static final String TAB_WIDTH = "tabwidth";
	public static final String EMPTY_TAB = "empty_tab";
	public static final String LAYOUT_ID = "LayoutId";
	public static final String ADDITIONAL_INFO = "AdditionalInfo";
	public static final String RND = "rnd";
	public static final String POPUP_HEIGHT = "popupheight";
	public static final String PAR_INF_ID = "par_inf_id";
	public static final String PAR_INF_NAME = "par_inf_name";


	
	//640 x 480
	//800 x 600
	//1024 x 768
	//1152 x 864
	
	public static final int [] MAX_TAB_CHAR_LEN = {98,120,159,181};
	
	public static final String HELP_LBL = "navtab.Help";
	public static final String LOGOUT_LBL = "navtab.Logout";
	public static final String MYPROFILE_LBL = "navtab.myprofile";


	
	/**
	 * Puts the infocenter tab model into fields for rendering, only when the user's infocenter
	 * flag is true. For each highlight marker that fields lacks, the matching tabs are reset to
	 * their off state. If the flag lookup throws SQLException, the error is logged and neither
	 * labels nor tabs are added.
	 */
	public static void applyData(HttpSession ssn, Map fields, BaseFormProcessor base)
	{
		Logger.debug(
				InfocenterHelper.CLASS_ID,
				"put infocenter tabs...", null);
		log("user id:" + String.valueOf(ssn.getValue("userid")));

		Boolean infocenFlag = (Boolean)ssn.getValue("infocenter_flag");
		if(infocenFlag != null){
		Logger.debug(
				InfocenterHelper.CLASS_ID,
				"infocenter ssn..." + infocenFlag.booleanValue(), null);
		}else{
			Logger.debug(
					InfocenterHelper.CLASS_ID,
					"infocenter ssn is null...", null);

		}
		try {
			
			// The session is checked a second time inside getInfocenFlagForUser, which also caches
			// a value found in the database.
			if(infocenFlag == null)
				infocenFlag = InfocenterHelper.getInfocenFlagForUser(ssn, base);
			
			base.addLocalizedLabels(fields);


			// infocenFlag cannot be null here: the session overload starts from FALSE and returns
			// it or a database value, or throws.
			if(infocenFlag)
			{
				HashMap infocenterTabs = null;
				// A cached map is the object stored in the session, so the resets below also
				// change what later requests read.
				if( ssn.getValue(INFOCENTER_TABS ) != null)
				{
					infocenterTabs = (HashMap) ssn.getValue(INFOCENTER_TABS );
					log("got infocenter tabs from session..");
			
				}
				else
				{
					infocenterTabs = InfocenterHelper.applyInfocenterTabs(base,
							String.valueOf(ssn.getValue("userid")), fields, ssn);
					log("got infocenter tabs from db..");

				}
				
				// Unless the page marked a parent tab as highlighted, every parent tab is turned
				// off.
				if((fields.get(InfocenterHelper.HIGHLIGHT_P) == null) && (infocenterTabs.get(InfocenterHelper.PARENT_TABS) != null)) {
					ArrayList parentTabList = (ArrayList)infocenterTabs.get(InfocenterHelper.PARENT_TABS);
					// ON and OFF are removed before the clone so the OFF copy holds only the tab's
					// own entries and not copies nested from earlier requests. With ON null and
					// OFF a shallow copy, the tab takes its off branch.
					for(int i=0; i<parentTabList.size(); i++){
						HashMap infocenMap = (HashMap)parentTabList.get(i);
						infocenMap.remove(InfocenterHelper.ON);
						infocenMap.remove(InfocenterHelper.OFF);
						infocenMap.put(InfocenterHelper.OFF, infocenMap.clone());
						infocenMap.put(InfocenterHelper.ON, null);
					}
				}
				
				// Without a dropdown highlight marker, INF_ON is cleared on the dropdown and on
				// its arrow entry, if one exists.
				if((fields.get(InfocenterHelper.HIGHLIGHT_D) == null) && (infocenterTabs.get(InfocenterHelper.DROP_DOWN) != null)) {
					HashMap dropdown = (HashMap)infocenterTabs.get(InfocenterHelper.DROP_DOWN);
					dropdown.put("INF_ON",null);
					
					if(dropdown.get(InfocenterHelper.DROP_ARROW) != null) {
						HashMap tempNavigTab = (HashMap)dropdown.get(InfocenterHelper.DROP_ARROW);
						tempNavigTab.put("INF_ON",null);
					}
					
				
				}
				
				// Same reset for regular tabs in the inline navigation list; entries whose regular
				// slot is null are parent entries and are skipped.
				if((fields.get(InfocenterHelper.HIGHLIGHT_N_R) == null) && (infocenterTabs.get(InfocenterHelper.NAVIG_TABS) != null)) {
					ArrayList navigTabList = (ArrayList)infocenterTabs.get(InfocenterHelper.NAVIG_TABS);
					for(int i=0; i<navigTabList.size(); i++){
						HashMap infocenMap = (HashMap)navigTabList.get(i);
						if(infocenMap.get(InfocenterHelper.NAVIG_REGULAR) != null){
							HashMap tempNavigTab = (HashMap) infocenMap.get(InfocenterHelper.NAVIG_REGULAR);
							tempNavigTab.remove(InfocenterHelper.ON);
							tempNavigTab.remove(InfocenterHelper.OFF);
							tempNavigTab.put(InfocenterHelper.OFF, tempNavigTab.clone());
							tempNavigTab.put(InfocenterHelper.ON, null);
						}
						
						
					}
				}
				
				// Same reset for parent tabs in the inline navigation list.
				if((fields.get(InfocenterHelper.HIGHLIGHT_N_P) == null) && (infocenterTabs.get(InfocenterHelper.NAVIG_TABS) != null)) {
					ArrayList navigTabList = (ArrayList)infocenterTabs.get(InfocenterHelper.NAVIG_TABS);
					for(int i=0; i<navigTabList.size(); i++){
						HashMap infocenMap = (HashMap)navigTabList.get(i);
						if(infocenMap.get(InfocenterHelper.NAVIG_PARENT) != null){
							HashMap tempNavigTab = (HashMap) infocenMap.get(InfocenterHelper.NAVIG_PARENT);
							tempNavigTab.remove(InfocenterHelper.ON);
							tempNavigTab.remove(InfocenterHelper.OFF);
							tempNavigTab.put(InfocenterHelper.OFF, tempNavigTab.clone());
							tempNavigTab.put(InfocenterHelper.ON, null);
						}
						
						
					}
				}
				
				fields.put(InfocenterHelper.INFOCENTER_TABS,infocenterTabs);
				
				// An empty map is always placed under EMPTY_TAB, whatever the tabs hold.
				fields.put(InfocenterHelper.EMPTY_TAB, new HashMap(0));
				
			}

			
		} catch (SQLException e) {
			Logger.error(InfocenterHelper.CLASS_ID,
						 "SQL exception occured:" + e,
						 null);
			
		}

	}


    /**
     * Builds the tab map from the user's infocenters and stores it in the session. A database
     * failure is logged and the method goes on with the rows read so far, so it returns a map even
     * then. The map holds PARENT_TABS, NAVIG_TABS and DROP_DOWN, and in dropdown mode also
     * DROP_DOWN_TABS.
     */
    public static HashMap applyInfocenterTabs(BaseFormProcessor base, String uid, Map fields, HttpSession ssn) {
        StringBuffer setQuery = new StringBuffer();

        ArrayList navigTabList = new ArrayList();

        ArrayList regularTabList = new ArrayList();
        ArrayList parentTabList = new ArrayList();

 		
       HashMap listOfTabs = new HashMap();
       Connection myCon = null;
       try {
           myCon = base.getDefaultConnection(CLASS_ID, false);
           // The NOT IN subquery drops infocenters listed as the child of a hierarchy, so only
           // top-level ones become tabs. nvl turns null flags into 'N', so column 4 is never null
           // at the trim below.
           setQuery.append("SELECT infocenter_id, infocenter_name, xml, nvl(hierarchial_flag, 'N'), nvl(default_infocenter_flag, 'N') ")
               .append("FROM si_user_infocenter WHERE user_id=")
               .append(uid)
               .append(" AND infocenter_id NOT IN (SELECT infocenter_id b")
               .append(" FROM si_hierarchial_infocenters b WHERE b.child_infocenter_id = infocenter_id)")
               .append(" ORDER BY display_order asc, last_update_date desc");

           String strQ = setQuery.toString();
           log("query:" + strQ);
           SQLHelper.executeQuery(myCon, strQ, new ResultHandler() {

               @Override
               public void handle(ResultSet rs) throws SQLException {
                   while (rs.next()) {
               	    // Rows with no XML are skipped, and getNavigTabOption must return exactly "Y"
               	    // for a row to become a tab.
               	    if(rs.getString(3) != null){
						String navigTab = getNavigTabOption(rs.getString(3));
						
						if (navigTab.equals(YES)) {
						    String name = rs.getString(2);                    
						    HashMap infocenMap = new HashMap();
						    HashMap navigMap = new HashMap();
						    
						    infocenMap.put(USR_ID, uid);
						    infocenMap.put(INFOCEN_ID, rs.getString(1));
						    // Apostrophes in the display name are replaced with backticks; the
						    // truncated names below are cut from the unreplaced name.
						    infocenMap.put(INFOCEN_NAME, name.replace('\'', '`'));
			                    
						    processLayoutInfo(infocenMap, rs.getString(3));
						    
						    // Names longer than 20 characters become their first 18 characters
						    // plus "..", so a 25-character name shows as 20 characters.
						    if(name != null && name.length() > 20){
						        infocenMap.put(TRUNC_INFOCEN_NAME, name.substring(0, 18) + "..");
						    }else{
						        infocenMap.put(TRUNC_INFOCEN_NAME, name);
						    }
						    
						    // The _D variant is filled by the same rule, so it always equals
						    // TRUNC_INFOCEN_NAME.
						    if(name != null && name.length() > 20){
						        infocenMap.put(TRUNC_INFOCEN_NAME_D, name.substring(0, 18) + "..");
						    }else{
						        infocenMap.put(TRUNC_INFOCEN_NAME_D, name);
						    }
						    
						    // Each tab gets its own random string.
						    infocenMap.put(InfocenterHelper.RND, String.valueOf(Math.random()));
						    infocenMap.put(IS_DEFAULT, rs.getString(5));

						    // Each row lands in exactly one of parentTabList or regularTabList.
						    // Its navigation entry fills the matching slot and sets the other slot
						    // to null, which the resets in applyData rely on. A parent's OFF copy
						    // is taken after IS_HIERARCHIAL is set, so the copy carries it.
						    if(rs.getString(4).trim().equals(YES)){
						        infocenMap.put(IS_HIERARCHIAL, YES);
						        infocenMap.put(OFF, infocenMap.clone());
						        parentTabList.add(infocenMap);
						        navigMap.put(NAVIG_PARENT,infocenMap);
						        navigMap.put(NAVIG_REGULAR, null);
						    }else{
						        infocenMap.put(IS_HIERARCHIAL, NO);
						        regularTabList.add(infocenMap);
						        navigMap.put(NAVIG_REGULAR, infocenMap);
						        navigMap.put(NAVIG_PARENT, null);
						    }
						    navigTabList.add(navigMap);
					}
                    }
                   }
               }
           });
       } catch (Exception e) {
           Logger.error(CLASS_ID, "exception occured getting infocenter tabs", e);
       } finally {
           // The connection is returned whether or not the query succeeded.
           if (myCon != null)
               base.returnConnection(myCon);
       }
       // Both branches below replace this entry, so it is only a provisional value.
       listOfTabs.put(InfocenterHelper.PARENT_TABS, parentTabList);

       base.addLabelNames(fields);
       
       log("app tabs len:" + appTabsCharLength(ssn, fields));
       log("reg inf tabs len:" + infocenTabsCharLength(regularTabList));
       log("parent inf tabs len:" + infocenTabsCharLength(parentTabList));
       
       // Each tab costs its name length plus 3. For example, app tabs of 40, three regular tabs
       // with 10-character names (39) and one 10-character parent (13) total 92.
       int totalLen = appTabsCharLength(ssn, fields) + infocenTabsCharLength(regularTabList) +infocenTabsCharLength(parentTabList);
       
       // The 1024-wide limit is the default. A screen width other than the four listed keeps it,
       // and a width that fails to parse is logged and also keeps it.
       int maxLimit = MAX_TAB_CHAR_LEN[2];
       
       if(ssn.getValue("screenwidth") != null){
	       try{
	    	   int screenWidth = Integer.parseInt((String)ssn.getValue("screenwidth"));
	    	   if(screenWidth == 640){
	    		   maxLimit = MAX_TAB_CHAR_LEN[0];
	    	   }else if(screenWidth == 800){
	    		   maxLimit = MAX_TAB_CHAR_LEN[1];
	    	   }else if(screenWidth == 1024){
	    		   maxLimit = MAX_TAB_CHAR_LEN[2];
	    	   }else if(screenWidth == 1152){
	    		   maxLimit = MAX_TAB_CHAR_LEN[3];
	    	   }
	       }catch(Exception e){
	    	   Logger.info(InfocenterHelper.CLASS_ID, "exception obtaining screen width:" + e.getMessage(), null);
	       }
       }


       log("total length:" + totalLen);
       log("max allowed tabs length:" + maxLimit);


       // A single regular tab is always shown inline whatever its length; otherwise tabs go inline
       // only if the total fits, so 92 against 159 is inline. Inline mode puts every tab in
       // NAVIG_TABS and nulls both PARENT_TABS and DROP_DOWN.
       if ((regularTabList.size() == 1) || (totalLen <= maxLimit)) {
           listOfTabs.put(InfocenterHelper.DROP_DOWN, null);
           listOfTabs.put(InfocenterHelper.NAVIG_TABS, navigTabList);
           listOfTabs.put(InfocenterHelper.PARENT_TABS, null);
       }else{
           listOfTabs.put(PARENT_TABS, parentTabList);
           listOfTabs.put(InfocenterHelper.NAVIG_TABS, null);
           HashMap dropDownMap = new HashMap();
           // Dropdown mode shows parent tabs directly and puts regular tabs in a popup 22 units
           // tall per tab, so 5 tabs give "110". The arrow entry is added only when there is at
           // least one regular tab.
           dropDownMap.put(InfocenterHelper.POPUP_HEIGHT, String.valueOf(22*regularTabList.size())); 
           
           if(regularTabList.size() != 0){
        	   dropDownMap.put(InfocenterHelper.DROP_ARROW, new HashMap());
           }
           base.addLocalizedLabels(dropDownMap);
           listOfTabs.put(InfocenterHelper.DROP_DOWN, dropDownMap);
           listOfTabs.put(InfocenterHelper.DROP_DOWN_TABS, regularTabList);
         
       }

       // The session copy lets applyData skip the database later; clearTabListFromSession forces a
       // rebuild.
       ssn.putValue(INFOCENTER_TABS, listOfTabs);
       return listOfTabs;
   }

	/**
	 * Returns the NavigTab value from the infocenter XML, or "N" when the tag is absent or parsing
	 * throws.
	 */
	public static String getNavigTabOption(String xml){
		
		ArrayList tags = new ArrayList();
		tags.add(InfocenterHelper.NAVIG_TAB);
		XmlStringParser parser = new XmlStringParser(tags);
		HashMap hm = null;

		try {
			log("xml:" + xml);
			parser.read(xml);
			hm = parser.getHMap();
			if(hm.get(InfocenterHelper.NAVIG_TAB) == null){
				return NO; 
			}else{
				return (String)hm.get(InfocenterHelper.NAVIG_TAB);
			}
			
		}
		catch (Exception e) {
			Logger.error(
					CLASS_ID,
					"xml parse exception.." + e,
					null);
		}
		return NO; //default now is no
	}
	
	/**
	 * A layout id above 0 gives an empty tree_info map and a null nontree_info; otherwise the two
	 * are swapped. Exactly one of the two is non-null.
	 */
	public static void processLayoutInfo(HashMap infocenMap, String xml){
		if(getLayoutId(xml) > 0){
			infocenMap.put("tree_info", new HashMap());
	        infocenMap.put("nontree_info", null);
	        
		}else{
			HashMap nonTreeMap = new HashMap();	
			infocenMap.put("tree_info", null);
	        infocenMap.put("nontree_info", nonTreeMap);        
		}
	}
	
	/**
	 * Returns the LayoutId tag as an int, or -1 when the tag is missing, empty or fails to parse.
	 */
	public static int getLayoutId(String xml){
		
		int layoutid = -1;
		ArrayList tags = new ArrayList();
		tags.add(LAYOUT_ID);
		XmlStringParser parser = new XmlStringParser(tags);
		HashMap hm = null;

		try {
			log("xml:" + xml);
			parser.read(xml);
			hm = parser.getHMap();
			if(hm.get(LAYOUT_ID) != null && hm.get(LAYOUT_ID).toString().length() > 0){
				layoutid = Integer.parseInt(hm.get(LAYOUT_ID).toString());
			}
			
		}
		catch (Exception e) {
			Logger.error(
					CLASS_ID,
					"xml parse exception.." + e,
					null);
		}
		return layoutid;
	}
	
	/**
	 * Loads the infocenter's XML by id and parses LayoutId. Returns -1 on any exception, including
	 * a missing tag, because Integer.parseInt(null) throws NumberFormatException.
	 */
	public static int getInfocenLayoutId(Connection con, int infocenId){
		
		String xmlField= SQLHelper.executeQuery(con,
					"select xml from si_user_infocenter where infocenter_id="+infocenId,
					1,
					"");

		log("xml:" + xmlField);

		ArrayList tags = new ArrayList();
		tags.add("LayoutId");
		XmlStringParser parser = new XmlStringParser(tags);
		HashMap hm = null;

		try {
			parser.read(xmlField);
			hm = parser.getHMap();
			return Integer.parseInt((String)hm.get("LayoutId"));
		}
		catch (Exception e) {
			Logger.error(
					CLASS_ID,
					"xml parse exception..",
					null);
			return -1;
		}
	}


	/**
	 * Reads the flag straight from the database with no session cache. Only an exact "Y" gives
	 * TRUE, while the session overload also accepts lowercase.
	 */
	public static Boolean getInfocenFlagForUser(Connection con, String usrId){
		Logger.debug(
				InfocenterHelper.CLASS_ID,
				"get infocen flag for user at 1...", null);
		StringBuffer setQuery = new StringBuffer();
		setQuery.append("select infocenter_flag from si_users where user_id = ")
		.append(usrId);	
		String strQ = setQuery.toString();
		Logger.debug(
				InfocenterHelper.CLASS_ID,
				"query:" + strQ, null);
		String infocenFlag = SQLHelper.executeQuery(
					con,strQ,
					1,
					NO);
		Logger.debug(
				InfocenterHelper.CLASS_ID,
				"return infocen flag from db at 1..." + infocenFlag, null);

		return (YES.equals(infocenFlag))?Boolean.TRUE:Boolean.FALSE;
	}


	/**
	 * Returns the session's cached flag when present. Otherwise it queries si_users, and only when
	 * a row exists caches the answer in the session. With no row, FALSE is returned and not
	 * cached, so the next call queries again. An SQLException is logged and rethrown; other
	 * exceptions are logged and give FALSE.
	 */
	public static Boolean getInfocenFlagForUser(HttpSession ssn, BaseFormProcessor bpf) throws SQLException{
		Logger.debug(
				InfocenterHelper.CLASS_ID,
				"get infocen flag for user at 2...checking for flag in session"
				, null);
		Boolean infocenFlag = null;

		if((infocenFlag = (Boolean)ssn.getValue("infocenter_flag")) != null){
			Logger.debug(
					InfocenterHelper.CLASS_ID,
					"returning result..." + infocenFlag.booleanValue()
					, null);

			return infocenFlag;
		}
		Logger.debug(
				InfocenterHelper.CLASS_ID,
				"result null in session.."
				, null);
		Connection myCon  = null;

		ResultSet rs = null;

		Statement stmt = null;
		Boolean result = Boolean.FALSE;
		try {
			StringBuffer setQuery = new StringBuffer();
			setQuery
				.append("select infocenter_flag from si_users where user_id = ")
				.append(ssn.getValue("userid"));
			String strQ = setQuery.toString();
		

			myCon = bpf.getDefaultConnection(CLASS_ID, false);
			// If createStatement fails, the connection may have gone stale, so it is returned and
			// one fresh connection is tried; a second failure propagates as SQLException.
			try {
				stmt = myCon.createStatement();
			} catch(SQLException se) {
				Logger.debug(CLASS_ID, "exception occured. database connection could be lost. try again...", null);
				Logger.debug(CLASS_ID, "get new connection.", null);
				bpf.returnConnection(myCon);
				myCon = bpf.getDefaultConnection(CLASS_ID, false);
				stmt = myCon.createStatement();
			}
			Logger.debug(CLASS_ID, "query: " + strQ, null);
			
			if (stmt != null) {
				rs = stmt.executeQuery(strQ);
				if (rs.next()) {
					result = 
						(YES.equalsIgnoreCase(rs.getString(1)))
						?Boolean.TRUE:Boolean.FALSE; 
					ssn.putValue("infocenter_flag", result);
					
					
					Logger.debug(
							InfocenterHelper.CLASS_ID,
							"result from db at 2..." + result.booleanValue()
							, null);
				}
			}
		} catch (SQLException se) {
			Logger.error(CLASS_ID, "SQL exception occured:" + se, null);
		    throw se;
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception in Infocenter helper:" + e, null);
		} finally {
			// The result set and statement are closed before the connection is returned.
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close(); 
				}
			} catch (SQLException e) {
				Logger.error(CLASS_ID, "Exception in Infocenter helper:" + e, null);

			}
		if (myCon != null)
			bpf.returnConnection(myCon);
		}
		return result;
	}


	/**
	 * Each short overload delegates to the ten-argument version. Arguments it leaves out pass as
	 * null, and the port id as -1.
	 */
	public static String getItemQuery(int type, String uid, String entId, int mode) {
			return  getItemQuery(type, uid, entId, null, null, mode, null, null, null, -1);
    }

	public static String getItemQuery(int type, String uid, String entId, int mode, String searchPattern) {
			return  getItemQuery(type, uid, entId, null, null, mode, searchPattern, null, null, -1);
    }

	/**
	 * Overloads taking a port id always use INFOCENTER_VIEW mode.
	 */
	public static String getItemQuery(int type, String uid, String entId, List assItems, String filterPattern, int portId) {
			return  getItemQuery(type, uid, entId, assItems, filterPattern, INFOCENTER_VIEW, null, null, null, portId);
    }

	public static String getItemQuery(int type, String uid, String entId, String filterPattern, String sortField, String sortOrder, int portId) {
			return  getItemQuery(type, uid, entId, null, filterPattern, INFOCENTER_VIEW, null, sortField, sortOrder, portId);
    }
	
	public static String getItemQuery(int type, String uid, String entId, List assItems, String filterPattern, String sortField, String sortOrder, int portId) {
		return  getItemQuery(type, uid, entId, assItems, filterPattern, INFOCENTER_VIEW, null, sortField, sortOrder, portId);
	}


	/**
	 * Returns SQL text for one item type and mode, or "" for types without a case. In
	 * INFOCENTER_VIEW, most types join si_infoport_objects and order by the port's display order.
	 * If assItems is null they return "", since only its being null is checked, not its contents.
	 * GET_ITEM_NAME leaves the text ending in "id=" for the caller to append an id, as getItemName
	 * does. INFOPORT_ADD_ITEMS adds a case-insensitive search and alphabetical order.
	 */
	public static String getItemQuery(int type, String uid, String entId, List assItems, String filterPattern, int mode, String searchPattern,
									  String sortField, String sortOrder, int portId) {
		String q = "";

		switch (type) {
		case INPUTFORMS : {
			q = "SELECT\tA.METRIC_NAME, A.DESCRIPTION, A.METRIC_ID, A.FORM_NAME FROM\tsi_metrics A";
			
			if (mode == INFOCENTER_VIEW)
				q = q + ", si_infoport_objects o";
			
			// Only metrics valid today and reachable through one of the user's metric groups are
			// listed.
			q = q + " WHERE A.METRIC_TYPE = 10 AND ENTERPRISE_ID=" + entId
				  + " AND START_DATE <= SYSDATE AND (END_DATE >= SYSDATE OR END_DATE IS NULL)"
				  + " AND EXISTS (SELECT 1\tFROM SI_USER_METRIC_GROUPS B, SI_METRIC_GROUP_DETAILS C"
				  + " WHERE C.METRIC_ID = A.METRIC_ID"
				  + " AND B.METRIC_GROUP_ID = C.METRIC_GROUP_ID"
				  + " AND B.USER_ID = " + uid + ")";		

				// The port filter, name filter and display order apply only when assigned items
				// were passed.
				if (mode == INFOCENTER_VIEW) {
			if (assItems != null) {
				q = q + " and A.metric_id = o.object_id and o.infoport_id=" + portId;
				q = q + getFilterClause("A.METRIC_NAME", filterPattern);
				q = q + " order by o.display_order";
			} else
				q = "";
			
				} else 
					if (mode == GET_ITEM_NAME)
				q = q + " and A.METRIC_ID=";
				else 
					if (mode == INFOPORT_ADD_ITEMS) {
				// Candidates for adding are matched against the search pattern and sorted by name.
				q = q + getSearchClause("A.METRIC_NAME", searchPattern);
				q = q + " order by A.METRIC_NAME asc";
					}			
		}
			break;
		case DASHBOARDS :
		{
			// Dashboards are limited to those linked to the user through si_user_dashboards.
			q =
					"select\tv.dashboard_name, v.comments, v.dashboard_id"
					+ " from"
					+"\tsi_user_dashboards s, si_dashboards v";
			
			if (mode == INFOCENTER_VIEW) {
				q = q + ", si_infoport_objects o";
			}

			q = q + " where"
				  +		"\ts.user_id =\t" + uid
				  + "\tand"
				  +	"\ts.dashboard_id=v.dashboard_id";
				  
			if (mode == INFOCENTER_VIEW) {
				if (assItems != null) {
					q = q + " and s.dashboard_id = o.object_id and o.infoport_id=" + portId;
					q = q + getFilterClause("v.dashboard_name", filterPattern);
					q = q + " order by o.display_order";
				} else
					q = "";
			} else
				if (mode == GET_ITEM_NAME) {
					q = q + " and s.dashboard_id=";
				} else
					if (mode == INFOPORT_ADD_ITEMS) {
						q = q + getSearchClause("v.dashboard_name", searchPattern);
						q = q + " order by v.dashboard_name";
					}
		}	
		break;
		case ALL_EVENTS :
		{
			// Assignments are event rows, not objects stored per port. With assItems, rows are
			// reached through the process flow layout of the flows placed in the port; without it,
			// all of the user's assignments in the listed statuses are returned, not "".
			if (mode == INFOCENTER_VIEW) {
				if (assItems != null) {
					String itemQuery = 
						"select nvl(a.assignment_text, b.form_name),a.process_instance_id,b.metric_id,a.captured_by,b.reassignment_infolet_id,a.status,b.assignment_text,b.form_name,a.assignment_id,d.display_order,nvl(a.offline_status,'N')"
						+ " from si_event_assignments a, si_metrics b, si_process_flow_layout c, si_infoport_objects d"
						+ " where a.infolet_id = b.metric_id and a.user_id = "+uid 
						+ " and a.infolet_id = c.metric_id"
						+ " and d.infoport_id = " + portId
						+ " and d.object_id = c.process_flow_id"
						+ " and a.status in (" + 4 + ","
					  	+ 5 + "," + 1 + ")";

					q = itemQuery;
					q = q + getFilterClause("NVL(A.ASSIGNMENT_TEXT, B.FORM_NAME)||'('||A.PROCESS_INSTANCE_ID||')'", filterPattern);
					// Sorting is by the displayed name only when sortField is "name"; any other
					// value, including null, sorts by creation date, and "desc" reverses either.
					if ("name".equals(sortField))
						q = q + " order by NVL(A.ASSIGNMENT_TEXT, B.FORM_NAME)||'('||A.PROCESS_INSTANCE_ID||')'"; 
					else
						q = q + " order by A.creation_date"; 
					if("desc".equals(sortOrder)){
						q = q + " desc";
					}
				} else {
					// This branch repeats the offline status so that both view queries select
					// eleven columns with the offline status in the eleventh; the other branch has
					// display order in the tenth.
					String itemQuery = 
						"SELECT\tNVL(A.ASSIGNMENT_TEXT, B.FORM_NAME), A.PROCESS_INSTANCE_ID, B.METRIC_ID, A.CAPTURED_BY, B.REASSIGNMENT_INFOLET_ID,"
						+ " A.STATUS,B.ASSIGNMENT_TEXT, B.FORM_NAME, A.ASSIGNMENT_ID,nvl(a.offline_status,'N'),nvl(a.offline_status,'N')" 
						+ " FROM SI_EVENT_ASSIGNMENTS A, SI_METRICS B"
						+ " WHERE A.INFOLET_ID = B.METRIC_ID"
						+ " AND\tA.USER_ID = " + uid
						+ " AND\tA.STATUS IN (" + 4 + "," + 5 + "," + 1 + ")";
										
					q = itemQuery;
					q = q + getFilterClause("NVL(A.ASSIGNMENT_TEXT, B.FORM_NAME)||'('||A.PROCESS_INSTANCE_ID||')'", filterPattern);
					if ("name".equals(sortField))
						q = q + " order by NVL(A.ASSIGNMENT_TEXT, B.FORM_NAME)||'('||A.PROCESS_INSTANCE_ID||')'"; 
					else
						q = q + " order by A.creation_date"; 	
					if("desc".equals(sortOrder)){
						q = q + " desc";
					}
				}
			} else 
				if(mode == OFFLINE_ITEMS){
					// Offline items are limited to metrics whose offline flag is "Y" and select
					// nine columns.
					String itemQuery = 
						"SELECT\tNVL(A.ASSIGNMENT_TEXT, B.FORM_NAME), A.PROCESS_INSTANCE_ID, B.METRIC_ID, A.CAPTURED_BY, B.REASSIGNMENT_INFOLET_ID,"
						+ " A.STATUS,B.ASSIGNMENT_TEXT, B.FORM_NAME, A.ASSIGNMENT_ID"
						+ " FROM SI_EVENT_ASSIGNMENTS A, SI_METRICS B"
						+ " WHERE A.INFOLET_ID = B.METRIC_ID AND B.OFFLINE_FLAG = '"+YES+"'"
						+ " AND\tA.USER_ID = " + uid
						+ " AND\tA.STATUS IN (" + 4 + "," + 1 + "," + 5 + ")";					

					q = itemQuery;
					q = q + getFilterClause("NVL(A.ASSIGNMENT_TEXT, B.FORM_NAME)||'('||A.PROCESS_INSTANCE_ID||')'", filterPattern);
					if ("name".equals(sortField))
						q = q + " order by NVL(A.ASSIGNMENT_TEXT, B.FORM_NAME)||'('||A.PROCESS_INSTANCE_ID||')'"; 
					else
						q = q + " order by A.creation_date"; 
					if("desc".equals(sortOrder)){
						q = q + " desc";
					}
				} else if (mode == GET_ITEM_NAME) {
					// For name lookups and add lists this type works on process flows rather than
					// assignments.
					q = "select name from si_process_flows where process_flow_id="; 
				} else if (mode == INFOPORT_ADD_ITEMS) {
					q = "select name, description, process_flow_id" 
						+ " from si_process_flows" 
						+ " where enterprise_id = " + entId;

					if (sortField != null && "name".equals(sortField)) {
						q = q + " order by name";		
					} 

					if (sortOrder != null && "desc".equals(sortOrder)) {
						q = q + " desc";
					}

					q = q + getSearchClause("name", searchPattern);
				}
		}	
		break;
		case ALERTS :
		{
			// Alerts are scoped by enterprise and limited to rows without an application code.
			q =
					"select\ta.alert_name, a.alert_description, a.alert_id"
					+"\tfrom si_alerts a";

			if (mode == INFOCENTER_VIEW)
			{
				q = q + ", si_infoport_objects o";
			}

			q = q + " where a.enterprise_id = '" + entId + "'" + " and a.application_code is null";		
			if (mode == INFOCENTER_VIEW) {
				if (assItems != null) {
					q = q + " and a.alert_id = o.object_id and o.infoport_id=" + portId;
					q = q + getFilterClause("a.alert_name", filterPattern);
					q = q + " order by o.display_order";
				} else
					q = "";
			} else
				if (mode == GET_ITEM_NAME)
					q = q + " and a.alert_id="; 
				else
					if (mode == INFOPORT_ADD_ITEMS) {
						q = q + getSearchClause("a.alert_name", searchPattern);
						q = q + " order by a.alert_name asc";
					}
		}
		break;
		case REPORTS :
		{
			q = "select r.report_name, r.report_description, r.report_id, r.report_enabled " +
				" from si_reports_v r";
			
			if (mode == INFOCENTER_VIEW)
				q = q + ", si_infoport_objects o";

			q = q + " where r.user_id = " + uid;
			
			if (mode == INFOCENTER_VIEW)
			{
				if (assItems != null)
				{
					q = q + " and r.report_id = o.object_id and o.infoport_id=" + portId;
					q = q + getFilterClause("r.report_name", filterPattern);
					q = q + " order by o.display_order";
				} else
					q = "";
			} else
				if (mode == GET_ITEM_NAME)
					q = q + " and r.report_id="; 
				else
					if (mode == INFOPORT_ADD_ITEMS) {
						q = q + getSearchClause("r.report_name", searchPattern);
						// Reports offered for adding must be enabled; the view mode lists assigned
						// reports whether enabled or not.
						q = q + " and r.report_enabled = 'Y' "; 
						q = q + " order by r.report_name asc";
					}
		}
		break;
		case ACTIONS :
		{
			// Actions are matched to the user and enterprise through the actions view joined to
			// si_actions.
			q =
					"select\tv.action_name, v.description, v.action_id,"
					+	"\tv.corrective_action_id,\tv.action_name, v.description, v.parameter_flag,"
					+ "\tv.action_type_id from si_actions_list_v\tv, si_actions s";

			if (mode == INFOCENTER_VIEW)
			{
				q = q + ", si_infoport_objects o";
			}

			q = q 
				  + "\twhere s.action_id=v.action_id"
				  + "\tand\tv.user_id =\t" + uid
				  + "\tand\tv.enterprise_id\t= " + entId;
			if (mode == INFOCENTER_VIEW) {
				if (assItems != null) {
					q = q + " and s.action_id = o.object_id and o.infoport_id=" + portId;
					q = q + getFilterClause("v.action_name", filterPattern);
					q = q + " order by o.display_order";
				} else
					q = "";
			} else
				if (mode == GET_ITEM_NAME)
					q = q + " and v.action_id="; 
				else
					if (mode == INFOPORT_ADD_ITEMS) {
						q = q + getSearchClause("v.action_name", searchPattern);
						q = q + " order by v.action_name asc";
					}

		}
		break;
		case TASKS :
		{
			// Tasks ignore mode and assItems: every call lists the user's tasks with status 1,
			// with optional filter, search and sort.
			q =
					"select\tv.task_name, v.task_description, v.task_id,\tv.task_instance_id"
					+ " from\tsi_user_tasks_v\tv, si_tasks\ts"
					+ "\twhere s.task_id=v.task_id"
					+ "\tand\tv.status_id\t= 1"
					+ "\tand\tv.user_id =" + uid;

			q = q + getFilterClause("v.task_name", filterPattern);
			q = q + getSearchClause("v.task_name", searchPattern);
			if ("name".equals(sortField))
				q = q + " order by\tv.task_name";
			else
				q = q + " order by\ts.creation_date";
			if ("desc".equals(sortOrder)) {
				q = q + " desc";
			}

		}
		break;
		case CHART_OUTPUT :
		{
			// Chart outputs are presentations on the user's dashboards that have at least one
			// column, named "dashboard.presentation".
			q =
					"select\td.dashboard_name||'.'||p.presentation_name, p.description, p.presentation_id," +
					" d.dashboard_name, s.dashboard_id, s.presentation_position" +						
					" from" +
					"\tsi_presentations p, si_dashboards d, si_dashboard_presentations s, si_user_dashboards u";

			if (mode == INFOCENTER_VIEW)
			{
				q = q + ", si_infoport_objects o";
			}

			q = q + "\twhere" +
					"\tp.enterprise_id = " + entId +
					" and p.presentation_id = s.presentation_id" +
					" and s.dashboard_id = d.dashboard_id" +
					" and s.dashboard_id = u.dashboard_id" +
					" and u.user_id = " + uid +
					" and exists (select 1 from si_presentation_columns g where p.presentation_id = g.presentation_id)"; 
			// In view mode this type adds no name filter or ordering, unlike dashboards or alerts.
			if (mode == INFOCENTER_VIEW) {
				if (assItems != null) {
					q = q + " and p.presentation_id = o.object_id and o.infoport_id=" + portId;
				} else
					q = "";
			} else
				if (mode == GET_ITEM_NAME)
					q = q + " and p.presentation_id="; 
				else
					if (mode == INFOPORT_ADD_ITEMS) {
						q = q + getSearchClause("d.dashboard_name||'.'||p.presentation_name", searchPattern);
						q = q + " order by d.dashboard_name||'.'||p.presentation_name asc";
					}

		}
		break;
		case REPORT_OUTPUT :
		{
			// Report outputs use the same view as REPORTS but skip the filter and ordering in view
			// mode.
			q = "select r.report_name, r.report_description, r.report_id, r.report_enabled from si_reports_v r";
			if (mode == INFOCENTER_VIEW)
				q = q + ", si_infoport_objects o";

			q = q + " where r.user_id = " + uid;
			if (mode == INFOCENTER_VIEW) {
				if (assItems != null) {
					q = q + " and r.report_id = o.object_id and o.infoport_id=" + portId;
				} else
					q = "";
			} else
				if (mode == GET_ITEM_NAME)
					q = q + " and r.report_id="; 
				else
					if (mode == INFOPORT_ADD_ITEMS) {
						q = q + getSearchClause("r.report_name", searchPattern);
						q = q + " and r.report_enabled = 'Y' "; 
						q = q + " order by r.report_name asc";
					}

		}
		break;


		// NOTYPE, BOOKMARKS, TEXT and any unknown code give an empty query.
		default:
			q = "";	
		}
	
		Logger.debug(CLASS_ID, "item query:" + q, null);
		return q;
	}

	/**
	 * Loads one infoport with no assigned items. Returns null when no row matches or the query
	 * fails.
	 */
	public static Infoport getInfoport(Connection con, int portId, int infocenId, String uid) {
		// The anonymous handler cannot assign a local variable, so the result is passed back
		// through this map.
		final HashMap portMap = new HashMap();
		final String _userId = uid;
		final int _infocenId = infocenId;

		String q = "select p.infoport_id, p.infoport_name, p.infoport_type_id, p.description, p.infoport_position, p.xml," +
				" p.object_filter_expression from si_infoport p where p.infoport_id = '" + portId + "'";

		try {
			SQLHelper.executeQuery(con , q, new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					if (rs.next()) {
							//here we need to construct Infoport object 
							Infoport port = new Infoport(_userId, _infocenId, rs.getInt(1), rs.getString(2), rs.getInt(3),    
							rs.getString(4) , null, rs.getInt(5), rs.getString(7), rs.getString(6));
							portMap.put(PORT, port);
					}
				}
			});
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception getting infoport details..." + e, null);
		}

		Infoport resport;
		resport = (Infoport)portMap.get(PORT); 
		return resport;
	}


	/**
	 * Loads every port of an infocenter with its assigned items, in position order. Returns the
	 * ports built so far if the query fails.
	 */
	public static ArrayList getInfoports(Connection con, int infocenId, String uid) {
		final ArrayList portList = new ArrayList();
		final String _userId = uid;
		final int _infocenId = infocenId;

		// The outer join keeps ports with no items; their object id reads back as 0 from getInt.
		String q = "select p.infoport_id, p.infoport_name, p.infoport_type_id, p.description, p.infoport_position, p.xml," +
				" i.object_id, i.display_order, p.object_filter_expression" +
				" from si_infoport p, si_infoport_objects i" +
				" where p.infocenter_id = '" + infocenId + "'" +
				" and p.infoport_id = i.infoport_id(+)" +
				" order by p.infoport_position asc, i.display_order asc";

		Logger.debug(CLASS_ID, "query:"+q, null);

		try {
			SQLHelper.executeQuery(con, q, new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					Infoport port = null;

					// Rows arrive grouped by port. When the port id changes, the finished port is
					// added and a new one is built from the current row. For example, rows (5,
					// item 11), (5, item 12), (7, no item) give port 5 with items 11 and 12, then
					// port 7 with none.
					while (rs.next()) {
						if (port != null) {
							if (port.getPortId() != rs.getInt(1)/*InfoportId*/) {
								portList.add(port);
								Logger.debug(CLASS_ID, port.getPortId() + " added to list...", null);
								port = null;
							} else {
								// An object id of 0 marks the outer-join row of a port without
								// items, so nothing is added.
								if (rs.getInt(7) != 0) {
									log("item " + rs.getInt(7) + " added..");
									port.addAssignedItem(
										new AssignedItem(rs.getInt(1), rs.getInt(7),rs.getInt(8)));
								}
							}
						} 
						
						if (port == null) {
							port = new Infoport(_userId, _infocenId, rs.getInt(1), rs.getString(2), rs.getInt(3), rs.getString(4), 
								null, rs.getInt(5), rs.getString(9), rs.getString(6));

							if (rs.getInt(7) != 0) {
								AssignedItem ai = new AssignedItem(rs.getInt(1), rs.getInt(7),rs.getInt(8));
								log("item " + rs.getInt(7) + " added..");
								port.addAssignedItem(ai);
							}
						}
					}
					
					// The loop adds a port only when the next one starts, so the last port is
					// added here.
					if (port != null)
						portList.add(port);
				}
			});
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception occured:" + e, null);
		}
		return portList;
	}


	/**
	 * True when the returned count of the infocenter's infoport rows is above 0; false on error.
	 */
	public static boolean hasInfoports(Connection con, int infocenId) {

		String q = "select p.infoport_id from si_infoport p where p.infocenter_id = '" + infocenId + "'";

		try {
			int portCnt = SQLHelper.executeQuery(con, q);
			return (portCnt > 0);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception occured:" + e, null);
		}
		return false;
	}


	/**
	 * Returns the infocenter name, or "" if the lookup throws.
	 */
	public static String getInfocenName(Connection con, int infocenId) {

		String q = "select infocenter_name from si_user_infocenter where infocenter_id =" + infocenId;
		String infocenName = "";

		try {
			infocenName = SQLHelper.executeQuery(con, q, 1, "");
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception occured:" + e, null);
		}
		return infocenName;
	}


	/**
	 * Picks the user's default infocenter: one flagged "Y", else the first row, which is the most
	 * recently updated. With several flagged rows the loop keeps overwriting, so the last, least
	 * recently updated one wins. Returns -1 when the user has no infocenters or the query fails.
	 */
	public static int getDefaultInfocenId(Connection con, String uid) 
	{
		int firstId = -1;

		int defaultId = -1;
		
	 	String q = 	"select * from si_user_infocenter where user_id="+uid
					+" order by last_update_date desc";
	
		log("query:"+q);

	 	ResultSet rs = null;
	 	PreparedStatement pst = null;
	
	 	try {
			pst = con.prepareStatement (q);
			if (pst != null) {
		    	rs = pst.executeQuery();
			       	
		    	while (rs.next()) {
		    		// getRow() is 1 only on the first row, so firstId holds the most recently
		    		// updated infocenter.
		    		if(rs.getRow() == 1){
		    			firstId = rs.getInt("infocenter_id");
		    		}
		    		if(rs.getString("default_infocenter_flag") != null
		    				&& rs.getString("default_infocenter_flag").equalsIgnoreCase(YES)){
		    			defaultId = rs.getInt("infocenter_id");
		    		}
		    	}
		    	if(defaultId == -1){
		    		defaultId = firstId;
		    	}
			}
	    }
		catch (SQLException e) { Logger.error(CLASS_ID, "Exception: " + e.toString(), null);}
		finally {
			try { 
				SQLHelper.closeResultSet (rs);
				SQLHelper.closeStatement (pst); 
			} catch (Exception e) { Logger.error(CLASS_ID, "Exception in finally:" + e.getMessage(), null); }
		}
	    return defaultId;
	}
	
	
	/**
	 * Debug logging under this class's id with an arrow prefix.
	 */
	static void log(String msg)
	{
		Logger.debug(CLASS_ID, "-> " + msg, null);
	}

	/**
	 * Builds an OR list of item ids plus the filter. Items 4 and 9 on field x give " and (x=4 or
	 * x=9)" followed by any filter clause.
	 */
	static String getItemsClause(String itemId, List assItems, String filterField, String filterPattern) {
		String s =" and (";

		for (int i = 0; i < assItems.size(); i++) {
			s = s + itemId + "=" + ((AssignedItem)assItems.get(i)).getItemId();
			if ((i + 1) != assItems.size())
				s = s + " or ";
		}
		s = s + ")";
		s = s + getFilterClause(filterField, filterPattern);
		return s;
	}


	/**
	 * Splits the pattern on whitespace and ORs an uppercase LIKE test per token. "ab cd" on field
	 * f gives " and ( upper(f) like 'AB' or  upper(f) like 'CD')". Tokens are used as LIKE
	 * patterns as typed, so wildcards must be in the input. A null or empty pattern returns "".
	 */
	static String getFilterClause(String field, String pattern) {
		String ret = "";

		if (pattern != null && !pattern.equals("")) {
			String s = new String("");
			StringTokenizer st = new StringTokenizer(pattern); 
			String token = new String("");

			int count = st.countTokens();
			int i = 0;
       
			while (st.hasMoreTokens()) 
			{
	    		token = st.nextToken(); 
				s = s + " upper("+ field + ") like '"+ SQLHelper.stringQuote(token.toUpperCase()) + "'";
				i++;

				// count is taken before the loop so " or " goes only between tokens and not after
				// the last.
				if (i < count) 
					s = s + " or ";
			}				
			ret = ret + " and (" + s + ")"; 
		}
		return ret;
	}


	/**
	 * Unlike getFilterClause, the whole pattern is one LIKE test and is uppercased after quoting;
	 * null or "" adds nothing.
	 */
	static String getSearchClause(String field, String pattern) {
		String ret = "";

		if (pattern != null && !pattern.equals(""))
			ret = ret + " and upper(" + field + ") like '" + 
				SQLHelper.stringQuote(pattern).toUpperCase() + "'";
		return ret;
	}


	/**
	 * Appends the id to the GET_ITEM_NAME query prefix and returns the first column, with ""
	 * passed as the fallback argument.
	 */
	public static String getItemName(int itemId, int itemType, Connection con, String uid, String entId) {
		return SQLHelper.executeQuery(
				con,
				getItemQuery(itemType, uid, entId, GET_ITEM_NAME) + itemId,
				1,
				"");
	}


	/**
	 * type must be 0 to 11, since it indexes resps. A type needing a responsibility is allowed
	 * only when the session's allowance map has a non-null value for it.
	 */
	public static boolean hasResponsibility(HttpSession ssn,int type)
	{
	  if (null == resps[type])
	  {
		 //no responsibility needed for this type anyway 
		 return true;
	  }
	  Map allowance = (Map)ssn.getValue("allowance");
	  return (allowance.get(resps[type]) != null);
	}


	/**
	 * Returns the refreshInterval tag as an int, or 0 when it is missing or not a number.
	 */
	public static int getInfocenRefreshTime(String xmlField) {

		ArrayList tags = new ArrayList();
		tags.add(REFRESH_INTERVAL);
		XmlStringParser parser = new XmlStringParser(tags);
		HashMap hm = null;

		try {
			parser.read(xmlField);
			hm = parser.getHMap();
			return Integer.parseInt((String)hm.get(REFRESH_INTERVAL));
		}
		catch (Exception e) {
			Logger.debug(
					CLASS_ID,
					"xml parse exception..",
					null);
			return 0;
		}
	}


	/**
	 * Same parsing as the XML overload but loads the XML by infocenter id first; failures are
	 * logged at error level and return 0.
	 */
	public static int getInfocenRefreshTime(Connection con, int infocenId) {
		String xmlField= SQLHelper.executeQuery(con,
				"select xml from si_user_infocenter where infocenter_id=" + infocenId,
				1,
				"");

		log("xml:" + xmlField);

		ArrayList tags = new ArrayList();
		tags.add(REFRESH_INTERVAL);
		XmlStringParser parser = new XmlStringParser(tags);
		HashMap hm = null;

		try {
			parser.read(xmlField);
			hm = parser.getHMap();
			return Integer.parseInt((String)hm.get(REFRESH_INTERVAL));
		}
		catch (Exception e) {
			Logger.error(
					CLASS_ID,
					"xml parse exception..",
					null);
			return 0;
		}
	}
	
	/**
	 * Allows access only when two checks pass. The caller must be the user uid, or hold
	 * MANAGE_USERS. The infocenter must belong to uid, and uid to the enterprise; without
	 * MANAGE_COMPANIES the SYSTEMI account is also excluded. Any exception gives false.
	 */
	public static boolean isAccessAllowed(Connection con, HttpSession ssn, String infocenId, String entId, String uid ) {
		String q = null;
		boolean isAuthorized = ((Map)ssn.getValue("allowance")).get(ResponsibilitiesHelper.MANAGE_USERS) != null;
		
		// The session stores userid as an Integer, so it is compared to uid as text.
		if (!isAuthorized && !((Integer)ssn.getValue("userid")).toString().equals(uid)) {
			log("invalid user...." + uid);
			return false;
		}
		
		// Parameter order must match the hasRows call: infocenter id, user id, enterprise id.
		q = "select 1 from si_user_infocenter i, si_users u where i.infocenter_id=?" 
			+ " and i.user_id=u.user_id" 
			+ " and u.user_id=?" 
			+ " and u.enterprise_id=?"; 
		isAuthorized = ((Map)ssn.getValue("allowance")).get(ResponsibilitiesHelper.MANAGE_COMPANIES) != null; 
		if (!isAuthorized) {
			q = q + " and u.user_name <> 'SYSTEMI'";
		}

		Logger.debug(CLASS_ID, "check access violation:" + q, null);
		
		try {
			if (hasRows(con, q, infocenId, uid, entId))
				return true;
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception occured:" + e, null);
		}
		
		log("access violation...");

		return false;
	}
	
	
	/**
	 * Same two checks as the overload above, without the infocenter: uid must exist in the
	 * enterprise.
	 */
	public static boolean isAccessAllowed(Connection con, HttpSession ssn, String entId, String uid ) {
		String q = null;
		boolean isAuthorized = ((Map)ssn.getValue("allowance")).get(ResponsibilitiesHelper.MANAGE_USERS) != null;
		
		if (!isAuthorized && !((Integer)ssn.getValue("userid")).toString().equals(uid)) {
			log("invalid user...." + uid);
			return false;
		}
		
		q = "select 1 from si_users where user_id=?"
			+ " and enterprise_id=?"; 

		isAuthorized = ((Map)ssn.getValue("allowance")).get(ResponsibilitiesHelper.MANAGE_COMPANIES) != null; 
		if (!isAuthorized) {
			q = q + " and user_name <> 'SYSTEMI'";
		}
		
		try {
			if (hasRows(con, q, uid, entId))
				return true;
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception occured:" + e, null);
		}
		
		log("access violation...");

		return false;
	}

	/**
	 * Binds every parameter as a string at positions 1, 2 and so on, and reports whether at least
	 * one row comes back. Both resources are closed even when the query throws.
	 */
	private static boolean hasRows(Connection con, String q, String... params) throws SQLException {
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			pst = con.prepareStatement(q);
			for (int i = 0; i < params.length; i++) {
				pst.setString(i + 1, params[i]);
			}
			rs = pst.executeQuery();
			return rs.next();
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (pst != null) {
				pst.close();
			}
		}
	}

	/**
	 * Estimates the character width of the application's main tabs. It starts at 3 and adds label
	 * length plus 3 for each allowed responsibility whose tab appears in fields. My Profile is
	 * also added when MANAGE_USERS is not held. A 7-character label adds 10.
	 */
	static int appTabsCharLength(HttpSession ssn, Map fields){
		
		int totCharLength = 3;
		
		Map allowance=(Map)ssn.getValue("allowance");
		boolean profileFound = false, documentsFound = false, useDocumentsFound = false;
		
		// Keys with a null value are treated as not held.
		for (Object key: allowance.keySet()) {
			if (allowance.get(key) == null)
				continue;

			int resp = ((Integer)key).intValue();
			
			if (((Integer)key).equals(ResponsibilitiesHelper.MANAGE_USERS)) {
				profileFound = true;
			}
			
			//manage documents and use documents share one tab, count it only once
			if (((Integer)key).equals(ResponsibilitiesHelper.MANAGE_DOCUMENTS)) {
				// Whichever of the two document responsibilities comes second is skipped.
				documentsFound = true;
				if (useDocumentsFound)
					continue;
			}
			
			if (((Integer)key).equals(ResponsibilitiesHelper.USE_DOCUMENTS)) {
				useDocumentsFound = true;
				if (documentsFound)
					continue;
			}			
			
			Map allowedMainTabs = new HashMap();
			
			// Only responsibilities with a "resp_" entry in fields count. The label slot is resp /
			// 10 - 1, so a responsibility value of 50 reads resp_labels[4].
			if (fields.get("resp_" + resp) != null) {
				allowedMainTabs = (Map)fields.get("resp_" + resp);
				int indx = resp/10;
				if(allowedMainTabs != null && allowedMainTabs.get(resp_labels[indx-1]) != null) {
					totCharLength = totCharLength + ((String)fields.get(resp_labels[indx-1])).length() + 3;
				}
			}
		}	

		if ((!profileFound) && fields.get(MYPROFILE_LBL) != null) {
			totCharLength = totCharLength + ((String)fields.get(MYPROFILE_LBL)).length() + 3;
		} 

		return totCharLength;
	}
	
	/**
	 * Sums truncated name length plus 3 per tab; for two tabs named "Sales" and "Ops" the result
	 * is 8 + 6 = 14.
	 */
	static int infocenTabsCharLength(List tabsList){
		int infoTabLength = 0;
		String infocenName;
		
		for(int i=0; i<tabsList.size(); i++){
			infocenName = (String)((HashMap)(tabsList.get(i))).get(TRUNC_INFOCEN_NAME);	
			infoTabLength = infoTabLength + infocenName.length() + 3;
		}
		
		
		return infoTabLength;
	}


	
	 /**
	 * Checks whether reassignment is disabled for the login company.
	 * @param con
	 * @param ssn
	 * @return boolean
	 */
	 static boolean isReassignDisabled(Connection con,HttpSession ssn){
			// nvl makes a missing setting "N", so only an explicit "Y" after trimming disables
			// reassignment.
			String ent = String.valueOf(ssn.getValue("enterpriseid"));
			String disableReassign= SQLHelper.executeQuery(con,
					"select nvl(upper(disable_reassignment),'"+NO+"') from si_ent where enterprise_id = "+ent,
					1,
					NO);
			return (disableReassign.trim().equals(YES))?true:false;
		}
	

	/**
	 * Counts responsibilities held with a non-null value, excluding MANAGE_PROCESSFLOW.
	 */
	static int calculateNumberOfTabs(HttpSession ssn)
	{
		int count = 0;
		Map allowance=(Map)ssn.getValue("allowance");
		for (Object key: allowance.keySet()) {
			if (allowance.get(key) == null) 
				continue;
			if (!key.equals(ResponsibilitiesHelper.MANAGE_PROCESSFLOW))
				count++;
		}
		Logger.debug(InfocenterHelper.CLASS_ID, "tab count:" + count, null);
	    return count;	
	}
	
	/**
	 * Removing the cached map makes the next applyData call rebuild the tabs from the database.
	 */
	public static void clearTabListFromSession(HttpSession ssn) {
		ssn.removeValue(INFOCENTER_TABS);
	}
	
	/**
	 * True when the returned count of hierarchy rows naming this infocenter as parent is above 0;
	 * false on error.
	 */
	public static boolean hasChildren(Connection con, int infocenId) {
		String confQuery = "select 1 from si_hierarchial_infocenters where parent_infocenter_id = " + infocenId;
		Logger.debug(InfocenterHelper.CLASS_ID, "query to check for hierarch configured:" + confQuery, null);
		try {
			int confCount = SQLHelper.executeQuery(con, confQuery);
			return (confCount > 0);
		} catch (Exception e) {
			Logger.error(InfocenterHelper.CLASS_ID, "exception occured:" + e, null);
		}
		return false;
	}
	
	/**
	 * Only ports with a type other than 0 count as configured; false on error.
	 */
	public static boolean hasPortsConfigured(Connection con, int infocenId) {
		String confQuery = "select 1 from si_infoport where infocenter_id = " + infocenId + " and infoport_type_id <> 0";
		Logger.debug(InfocenterHelper.CLASS_ID, "query to check for ports configured:" + confQuery, null);
		try {
			int confCount = SQLHelper.executeQuery(con, confQuery);
			return (confCount > 0);
		} catch (Exception e) {
			Logger.error(InfocenterHelper.CLASS_ID, "exception occured:" + e, null);
		}
		return false;
	}
	
	/**
	 * True when the infocenter appears as a child in any hierarchy; such infocenters are the ones
	 * the tab query leaves out.
	 */
	public static boolean belongsToHierarchy(Connection con, int childId) {
		String confQuery = "select 1 from si_hierarchial_infocenters where child_infocenter_id = " + childId;
		Logger.debug(InfocenterHelper.CLASS_ID, "query to check if infocen belongs to a hierarchy:" + confQuery, null);
		try {
			int confCount = SQLHelper.executeQuery(con, confQuery);
			return (confCount > 0);
		} catch (Exception e) {
			Logger.error(InfocenterHelper.CLASS_ID, "exception occured:" + e, null);
		}
		return false;
	}
}
