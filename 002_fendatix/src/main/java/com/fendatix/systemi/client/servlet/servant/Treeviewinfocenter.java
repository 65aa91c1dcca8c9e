/*
 * Builds the data for an infocenter navigation page and serves the sub-views embedded in it.
 * producePageData reads the selected node and infocenter id, checks access, resolves tabs and any
 * parent/child infocenter, then looks up the layout id and fills class and template names from
 * that layout's definition row. It also adds the ports map produced by the /Infocenterview
 * include. Each produce*Data method re-reads the definition row by the "iid" request parameter and
 * either returns the request parameters or calls a configured class's producePageMap reflectively.
 * Each also sets templateName, which the matching get*TemplateName reads, so the produce call must
 * run first.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpSession;

public class Treeviewinfocenter extends BaseFormProcessor
{
	public static final String P_NAME               = "name";
    public static final String P_VALUE              = "value";
	public static final String P_TITLEV  			= "titlev";
	public static final String P_INFOCENTER_ID      = "infocenid";
	public static final String P_INFOCENTER_LAYOUT_ID = "iid";
	public static final String P_SOURCE_TEMPLATE	= "source_template";
    public static final String P_SOURCE_CLASS		= "source_class";
	public static final String P_MAINVIEW_TEMPLATE  = "mainview_template";
    public static final String P_MAINVIEW_CLASS		= "mainview_class";
	public static final String P_TREEVIEW_TEMPLATE  = "treeview_template";
    public static final String P_TREEVIEW_CLASS 	= "treeview_class";
	public static final String P_REPORTVIEW_TEMPLATE = "reportview_template";
    public static final String P_REPORTVIEW_CLASS 	= "reportview_class";
    public static final String P_TABVIEW_TEMPLATE   = "tabview_template";
    public static final String P_TABVIEW_CLASS 	    = "tabview_class";
    public static final String GRAY_LINE = "grayline";
	
	/* Columns */
	public static final int TREEVIEWCLASS_COL = 6;
	public static final int TREEVIEWTMPL_COL  = 7;
	
	/**
	 * Shared by every produce*Data call on this instance: genericProduceData clears it, then sets
	 * it from the definition row. The template getters fall back to a fixed name while it is null.
	 */
	protected int p1 = -1;
	protected String templateName;
   
    private static final String  CLASS_ID = "Treeviewinfocenter";

    // cached parameter types for the producePageMap lookup
    static Class baseFormProcessorClass;
    static Class stringClass;
	
	protected HashMap producePageData()
	{
		//store the selected node id
		HashMap map = new HashMap();
		// Unset request values become "-1" for the node and "no" for main-view display. The
		// template reads these back.
		map.put("nodeid", getStringParameterValue("nodeid", "-1", 0));
		map.put("displaynodeinmain", getStringParameterValue("displayinmain", "no", 0));
        	
		//get session info
		String userId = String.valueOf(getSession().getValue("userid"));
		// The session must hold enterpriseid. This line runs before the try block, so a missing
		// value escapes as an exception rather than being logged below.
		String enterpriseID = getSession().getValue("enterpriseid").toString();
	
		Connection con = null;
        int iUnits = -1;

 		try
		{
			//set help page
			map.put("helppage", "Introduction_to_the_Infocenter.htm");
			addLabelNames(map);
			
	 		//allowance
	 		if(getSession().getValue("allowance")==null)
	 			addWrapperData(getSession(), map);
			
			//NO CACHING
	        resp.setHeader("Cache-Control", "no-cache");
		
			InfocenterHelper.applyInfocenterTabs(this, userId, map, getSession());
		
			//Get default connection
			con = getDefaultConnection(CLASS_ID, true);	

			int iid = getIntParameterValue(P_INFOCENTER_ID, -1, 0);

			// With no infocenid parameter, the user's default infocenter is used and no access
			// check is made. An explicit id must pass isAccessAllowed unless the user holds
			// MANAGE_USERS.
			if(iid ==-1)
				{
             		iid = InfocenterHelper.getDefaultInfocenId(con, userId);
				}
            else
                {
                // Check to see if the user is allowed to see the requested tab.
                if (!InfocenterHelper.isAccessAllowed(con, getSession(), iid+"", enterpriseID, userId) && !ResponsibilitiesHelper.hasResp(con, userId, ResponsibilitiesHelper.MANAGE_USERS))
                    {
                    Logger.debug(CLASS_ID, "access for infocenter: " + iid + " is not allowed.", null);                                                                
                    // The early return leaves only labels, wrapper data and tabs in the map, with
                    // no layout or ports. The finally block still frees the connection.
                    return map;
                    }
                }
			
			InfocenterTabs ii = new InfocenterTabs();
			// The "par" request parameter, default -1, is passed with the infocenter id so the
			// tabs object can resolve the infocenter to show.
			ii.init(con, getIntParameterValue("par", -1, 0), iid, map, userId, Treeviewinfocenter.this);
			ii.highlight(map, this);
			
			// When a parent exists, the tab object's current infocenter replaces the requested id.
			// Both branches then store its name and an empty grayline map.
			if(ii.parentInfocenId!=-1)
			 {  
			   Logger.debug(CLASS_ID, "is hierarchial.....", null);
			   iid = ii.currInfocenId;
			   map.put("infocenname", InfocenterHelper.getInfocenName(con, iid));
			   map.put(GRAY_LINE, new HashMap());
			 }
			 else
			 {
			   map.put("infocenname", InfocenterHelper.getInfocenName(con, iid));
			   map.put(GRAY_LINE, new HashMap());
			 }

			Logger.debug(CLASS_ID, "using infocen id:"+iid, null);
			// The infocenter id is stored before iid is reused for the layout id. The map
			// therefore ends up holding both: infocenid for the infocenter and iid for its layout.
			map.put(P_INFOCENTER_ID, "" + iid);
			
			iid = InfocenterHelper.getInfocenLayoutId(con, iid);
			map.put(P_INFOCENTER_LAYOUT_ID, "" + iid);

			// Runs the definition query for the layout id and fills class and template names.
			// Those names are the same columns the produce*Data methods read later.
			fillLayoutTemplate(con, iid, enterpriseID, map);

			// the main view shows the infocenter's ports as its view page (Infocenterview) lays them out
			HashMap portsRequest = new HashMap();
			// Parses back the id stored above, so the include gets the resolved infocenter rather
			// than the raw request value.
			portsRequest.put(P_INFOCENTER_ID, Integer.valueOf((String) map.get(P_INFOCENTER_ID)));
			portsRequest.put("Userid", userId);
			Map ports = include("/Infocenterview", portsRequest);
			// ports_template is added only when the include returns a map, but "ports" is put
			// either way, possibly as null.
			if (ports != null)
				ports.put("ports_template", "infocenter_view_inline.htm");
			map.put("ports", ports);

		}
		catch (Exception e)
		{
	   	   	// Any failure is logged, and the map is returned with whatever was filled before the
	   	   	// error.
	   	   	Logger.error(CLASS_ID, "exception: " + e, e);
            return map;
		}
        finally
		{
		    // Covers every exit, including the access-denied return, so the connection from
		    // getDefaultConnection is always handed back.
		    SQLHelper.freeResources(con);	
		}
		return map;		

	}

     protected HashMap validateFormData()
     {
	return null;
     }
	 
    protected String getSubmitPage()
    {
	return null;
    }
	
    protected String getCancelPage()
    {
	return null;
    }
	
    String getTemplateName()
    {
	return "tree_nav_infocenter.htm";
    }
   
   /**
    * helper for creating a name/value pair map.
    */   
   protected Map createPair(String key, String param, String defaultValue)
   {
        Map map = new HashMap();
        map.put(P_NAME, key);
		String param_value = getStringParameterValue(param, defaultValue, 0);
        map.put(P_VALUE, "'" + SQLHelper.stringQuote(param_value) + "'");

	return map;
   }

   /**
    * helper method for using class factory.
    */
   public Map produceTreeData()
   {
       // Columns 6 and 7 of the definition row hold the tree view class and template, the same
       // columns fillLayoutTemplate maps to treeview_class and treeview_template.
       return genericProduceData(TREEVIEWCLASS_COL, TREEVIEWTMPL_COL);
   }

   public String getTreeTemplateName()
   {
     // Falls back to basetree.htm when produceTreeData has not run, failed before reading the row,
     // or the row's template column was null.
     return templateName == null ? "basetree.htm" : templateName;
   }

   /**
    * helper method for using class factory.
    */
   public Map produceMainviewData()
   {
       return genericProduceData(8, 9);
   }

   public String getMainviewTemplateName()
   {
     return templateName == null ? "mainview.htm" : templateName;
   }

   /**
    * helper method for using class factory. (source control)
    */
   public Map produceSourceData()
   {
       return genericProduceData(4, 5);
   }

   public String getSourceTemplateName()
   {
     return templateName == null ? "select_unit.htm" : templateName;
   }
   
   /**
    * helper method for using class factory. (Report Control)
    */
   public Map produceReportData()
   {
       return genericProduceData(12, 13);
   }

   public String getReportTemplateName()
   {
     return templateName == null ? "reportview.htm" : templateName;
   }
   
   /**
    * helper method for using class factory. (Tabview Control)
    */
   public Map produceTabsData()
   {
       return genericProduceData(10, 11);
   }

   public String getTabsTemplateName()
   {
     // Unlike the other getters, the tab view has no default template, so a missing one yields an
     // empty string.
     return templateName == null ? "" : templateName;
   }
	   
   /**
    * Reads the definition row for the layout id and picks a data source by the class column. A
    * null, empty or "default" class returns a copy of the request parameters. Otherwise the named
    * class is created with its no-arg constructor, and its public
    * producePageMap(BaseFormProcessor, String) is called with this processor and the raw query
    * string. Returns null when there is no layout id, no row, or any failure.
    */
   protected Map genericProduceData(int classColumn, int templateColumn)
   {
	
        // Cleared first so a template from an earlier call on this instance cannot carry over into
        // this one.
        templateName = null;
		
		// "iid" is the layout id that producePageData stored in the page map, not the infocenter
		// id.
		int infocentid = getIntParameterValue(P_INFOCENTER_LAYOUT_ID, -1, 0);
		
		if(infocentid==-1)
		{
			Logger.error(CLASS_ID, "Tree can't be rendered no infocenter id.", null);
			return null;
		}
	
	    ResultSet treeRs = null;
		
		String enterpriseID = getSession().getValue("enterpriseid").toString();
			
		// The WHERE clause is substituted into the single placeholder of the named query. It
		// restricts rows to the session's enterprise and the given layout.
		String query = MessageFormat.format(SQLHelper.getQuery("select_treeinfocenter_definition_1p"), infocentid == -1 ? 
		" WHERE ENTERPRISE_ID = " + enterpriseID : " WHERE ENTERPRISE_ID = " +enterpriseID+" AND INFOCENTER_ID="+infocentid);
	
		try
	    {
		treeRs = SQLHelper.getResultSet(getDefaultConnection(CLASS_ID, true), query);
		    
		// Only the first matching row is used.
		if(treeRs.next())
		{
		    	// Set before the class check, so the default path also reports the row's template
		    	// to the getter.
		    	templateName = treeRs.getString(templateColumn);
			    
		    String tmClass = treeRs.getString(classColumn);
				if(tmClass==null || tmClass.length()==0 || "default".equals(tmClass))
					return new java.util.HashMap(req.getParameterMap()); // the page adds its values to the map
				
			//Create instance
			Class perClass = Class.forName(tmClass);
			Object instance = perClass.newInstance();
			
	    	String params = req.getQueryString();
			Method m = perClass.getMethod("producePageMap", 
				new Class[]{baseFormProcessorClass == null ?
							(baseFormProcessorClass = class$("com.fendatix.systemi.client.servlet.servant.BaseFormProcessor")) :
							baseFormProcessorClass, stringClass == null ?
							(stringClass = class$("java.lang.String")) :
							stringClass});
			
			// Whatever producePageMap returns is passed straight through, cast to Map.
			return (Map)m.invoke(instance, new Object[]{this, params});
		}
		else
		{
		    Logger.error(CLASS_ID, "Ivalid tree infocenter id :"+infocentid, null);
		}
	    }
	    catch(Exception e)
		{
		    // Covers class loading, instantiation, a missing producePageMap and exceptions thrown
		    // inside it. All of them end in a null result.
		    Logger.error(CLASS_ID, "", e);
		}
		finally
		{			
           SQLHelper.freeResources(treeRs);	
		}

       return null;
    }

    /**
     * Collects indexed request parameters into one encoded string. pLen gives the count, default
     * 1. For each index i it reads pId{i} (default -1), pName{i} and pValue{i}; pLen=2 reads pId0,
     * pName0, pValue0, pId1, pName1, pValue1. The three parallel vectors go to Reportsutils under
     * the names pName, pValue and filtId, and the result is passed through encodeNonAN.
     */
    public String produceParameterData()
    {	   
        String result   = "";
        
        int pId         = 0;  
        String pValue   = "";
        String pName    = "";
		
        // A count of zero or less skips the loop, so empty vectors are passed on.
        int count = getIntParameterValue("pLen", 1, 0);
        
        try 
	{	    
	    //Loop through parameters and generate the string in format required...
            Vector valueV = new Vector();
            Vector nameV = new Vector();
            Vector filtV = new Vector();
            
            for(int ii=0; ii < count; ii++)
            {
                pId = getIntParameterValue("pId" + ii, -1, 0);           
                pName = getStringParameterValue("pName"+ii, "", 0);
                pValue = getStringParameterValue("pValue"+ii, "", 0);
		
                //build values to be returned
                valueV.addElement("" + pValue);
                nameV.addElement("" + pName);
                filtV.addElement("" + pId);
            }
            
			result = Reportsutils.putParamsForReq("pName", nameV, "pValue", valueV, "filtId", filtV);
			
			//encoded
			result =	Reportsutils.encodeNonAN(result);
	}
        catch (Exception e)
	{
	    Logger.error(CLASS_ID, "exception: " + e, e);
	}
 	// On an exception the response carries whatever result held then: an empty string, or the
 	// unencoded string if only the encoding step failed.
 	return constructResponse(result);
    }

    /*
     * Method for constructing response for JavaScript processor
     */
    private String constructResponse(String result)
    {
 	StringBuffer sb = new StringBuffer();
	sb.append("[{encoded_param:\"").append(result).append("\"}]");
	return sb.toString();
    }

	/**
	 * Copies the first definition row into the map by fixed column: 2 is the title, 4/5 source,
	 * 6/7 tree view, 8/9 main view, 10/11 tab view, 12/13 report view, each pair being class then
	 * template. Null classes become "default" and null templates get a named default, except the
	 * tab view pair, which is stored as read. Errors are logged and leave the map as far as it
	 * got.
	 */
	void fillLayoutTemplate(Connection con, int infocentid, 
			String enterpriseID, HashMap map)
	{
		try
		{
			String query = MessageFormat.format(SQLHelper.getQuery("select_treeinfocenter_definition_1p"), infocentid == -1 ? 
			" WHERE ENTERPRISE_ID = " + enterpriseID : " WHERE ENTERPRISE_ID = " +enterpriseID+" AND INFOCENTER_ID="+infocentid);

			Logger.debug(CLASS_ID, "get infocenter layout template query: " + query, null);

			SQLHelper.executeQueryX(con, query, new ResultHandler()
			{
				public void handle(ResultSet rs) throws SQLException
				{
					if(rs.next())
					{										
						String title = rs.getString(2);
						// The title falls back to "Unknown" for display, but titlev is set only
						// when the row has a real title.
						map.put("title", title==null ? "Unknown" : title);
						if(title!=null)
						 map.put(P_TITLEV, title);
						
						// push classes and templates into map
						String source_class = rs.getString(4);
						map.put(P_SOURCE_CLASS, source_class == null ? "default" : source_class);
						String source_template = rs.getString(5);
						map.put(P_SOURCE_TEMPLATE, source_template == null ? "select_unit.htm" : source_template);
						String mainview_class = rs.getString(8);
						map.put(P_MAINVIEW_CLASS, mainview_class == null ? "default" : mainview_class);
						String mainview_template = rs.getString(9);
						map.put(P_MAINVIEW_TEMPLATE, mainview_template == null ? "mainview.htm" : mainview_template);
						String treeview_class = rs.getString(6);
						map.put(P_TREEVIEW_CLASS, treeview_class == null ? "default" : treeview_class);
						String treeview_template = rs.getString(7);
						map.put(P_TREEVIEW_TEMPLATE, treeview_template == null ? "treeview.htm" : treeview_template);
						
						String reportview_class = rs.getString(12);
						map.put(P_REPORTVIEW_CLASS, reportview_class == null ? "default" : reportview_class);
						String reportview_template = rs.getString(13);
						map.put(P_REPORTVIEW_TEMPLATE,reportview_template == null ? "reportview.htm" : reportview_template );
						
						String tabview_class = rs.getString(10);
						map.put(P_TABVIEW_CLASS,tabview_class );
						String tabview_template = rs.getString(11);
						map.put(P_TABVIEW_TEMPLATE, tabview_template);
											
					}
					else
					{
						// With no row, an error alert is added and every key gets a default,
						// including tabClass and tabview.htm for the tab view.
						displayMessage(map, "erroralert", 
								"No description record found", null, null);
					
					map.put(P_SOURCE_CLASS, "default");
					map.put(P_SOURCE_TEMPLATE, "select_unit.htm");
					map.put(P_TREEVIEW_CLASS, "default");
					map.put(P_TREEVIEW_TEMPLATE, "treeview.htm");						
					map.put(P_MAINVIEW_CLASS,"default");
					map.put(P_MAINVIEW_TEMPLATE, "mainview.htm");
					map.put(P_REPORTVIEW_CLASS,"default");
					map.put(P_REPORTVIEW_TEMPLATE, "reportview.htm");	
					map.put(P_TABVIEW_CLASS,"tabClass");
					map.put(P_TABVIEW_TEMPLATE,"tabview.htm");
					}
				}
			});
		}
		catch(Exception e)
		{	
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
	}
	
    /**
     * Starts as true, so a SQLException from the lookup is logged and showing stays allowed.
     */
    protected boolean isShowingAllowed(HttpSession session)
	{    	
		boolean toReturn = true;
		{
			try
			{				
				toReturn =	InfocenterHelper.getInfocenFlagForUser(session, this);
			}catch(SQLException e)
			{
				Logger.error(CLASS_ID, "Sql Exception occured:"+e, null);	
			}

			Logger.debug(CLASS_ID, "check isShowingAllowed..." + toReturn, null);
		}
	return toReturn;
	 }
	 
	 /**
	  * Resolves a class by name and rethrows ClassNotFoundException as NoClassDefFoundError, so
	  * genericProduceData needs no checked-exception handling for it.
	  */
	 static Class class$(String className)
	     {
	         try
	         {
	             return Class.forName(className);
	         }
	         catch (ClassNotFoundException ex)
	             {
	                 throw new NoClassDefFoundError(ex.getMessage());
	             }
	     }
}
