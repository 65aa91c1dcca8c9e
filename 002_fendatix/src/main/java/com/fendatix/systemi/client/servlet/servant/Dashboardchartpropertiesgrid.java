/*
 * Shows and saves the horizontal and vertical grid settings of a dashboard chart in a popup form,
 * using the same session properties map "<dashboardid>_<presentid>_prop" as the series page but
 * reading grid values from the map's top level. producePageData turns the stored color numbers and
 * shown flags into page fields, a legend button image and checkbox states. validateFormData writes
 * the submitted values back into that map and saves it to the database when savetodb is positive.
 * It returns null on success, or the session data with an "error" entry on failure.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.sql.Connection;
import java.util.HashMap;

public class Dashboardchartpropertiesgrid extends BaseFormProcessor
{

    final static String CLASS_ID = "Dashboardchartpropertiesgrid";

	final static String HV_GRID_BUTTON = "gridbutton";
	final static String HV_GRID_DISPLAY = "griddisplay";
	final static String HV_GRID_DISPLAYED = "griddisplayed";
	final static String HV_GRID_COLOR_VALUE = "gridcolorvalue";
	final static String HV_V_GRID_BUTTON = "vgridbutton";
	final static String HV_V_GRID_DISPLAY = "vgriddisplay";
	final static String HV_V_GRID_DISPLAYED = "vgriddisplayed";
	final static String HV_V_GRID_COLOR_VALUE = "vgridcolorvalue";


    /**
     * Legend button image names indexed by color number minus one, filled in producePageData.
     */
    String legendImages[] = new String[ 40 ];

    public Dashboardchartpropertiesgrid()
    {
        setPopup(true);
    }

    HashMap producePageData()
    {
		HashMap hv  = getSessionData();

		// Template flag for this page; the series page sets DATA_ON instead.
		hv.put("GRID_ON", "_on");

		Connection dbConn = null;

		try
		{
			dbConn = this.getDefaultConnection( CLASS_ID, false );
			
			for(int i=0; i < 40; i++)
			{
				legendImages[i] = "button_color_" + new Integer(i+1).toString() + ".gif";
			}	
			
			int dashboardid = getIntParameterValue("dashboardid", -1, 0 );
			int presentation_id = getIntParameterValue("presentation_id", -1, 0 );
			int presentid = getIntParameterValue("presentid", -1, 0 );
			int userid = getIntParameterValue("userid", -1, 0 );
			int xdate = getIntParameterValue("isxdate", -1, 0 );
			int needy2 = getIntParameterValue("needy2", -1, 0 );
			String target_panel = getStringParameterValue("target_panel", "", 0 );

			hv.put("dashboardid", "" + dashboardid);	
			hv.put("presentation_id", "" + presentation_id);		
			hv.put("presentid", "" + presentid);			
			hv.put("userid", "" + userid);
			hv.put("isxdate", "" + xdate);
			hv.put("target_panel", target_panel);	
			hv.put("needy2", "" + needy2);			
						
			HashMap session = new HashMap();
			// chart properties are kept in the session under "<dashboardid>_<presentid>_prop"
			String key = dashboardid + "_" + presentid  + "_prop";
			HashMap seriess = (HashMap) getSession().getValue(key);


			// needy2axis gets the axis label names only when needy2 is positive, otherwise null.
			if(needy2 > 0)
			{
				HashMap axis = new HashMap();
				addLabelNames(axis);
				hv.put("needy2axis", axis);
			}
			else
			{
				hv.put("needy2axis", null);
			}

			String compgridcolor = Dashboardchartpropertiesutil.getPropertyFromKey(seriess, "GRID_COLOR");
			String compgriddisplay = Dashboardchartpropertiesutil.getPropertyFromKey(seriess, "GRID_SHOWING");
			String compvgridcolor = Dashboardchartpropertiesutil.getPropertyFromKey(seriess, "V_GRID_COLOR");
			String compvgriddisplay = Dashboardchartpropertiesutil.getPropertyFromKey(seriess, "V_GRID_SHOWING");

			
			Logger.debug( CLASS_ID, "properties: gridColor: "+compgridcolor, null );
			Logger.debug( CLASS_ID, "properties: gridDisplayed: "+compgriddisplay, null );
			Logger.debug( CLASS_ID, "properties: vgridColor: "+compvgridcolor, null );
			Logger.debug( CLASS_ID, "properties: vgridDisplayed: "+compvgriddisplay, null );
			// Empty colors default to 1, giving button_color_1.gif; a non-numeric value or a color
			// outside 1 to 40 throws and is only logged.
			int compgridcolorvalue = 1;
			if(compgridcolor.length() > 0)
			{
				compgridcolorvalue = Integer.valueOf(compgridcolor).intValue();
			}
			int compvgridcolorvalue = 1;
			if(compvgridcolor.length() > 0)
			{
				compvgridcolorvalue = Integer.valueOf(compvgridcolor).intValue();
			}
			String compgriddisplayvalue = "";

			// Only a stored "T" checks the box, so an empty value shows the grid as hidden; the
			// series page instead treats everything but "F" as shown.
			if(compgriddisplay.equalsIgnoreCase("T"))
			{
				compgriddisplayvalue = "checked";
			}
			else
			{
				compgriddisplayvalue = "";
			}
			
			String compvgriddisplayvalue = "";
			if(compvgriddisplay.equalsIgnoreCase("T"))
			{
				compvgriddisplayvalue = "checked";
			}
			else
			{
				compvgriddisplayvalue = "";
			}

			hv.put(Dashboardchartpropertiesgrid.HV_GRID_COLOR_VALUE, "" + compgridcolorvalue);
			hv.put(Dashboardchartpropertiesgrid.HV_GRID_BUTTON, legendImages[compgridcolorvalue - 1]);
			hv.put(Dashboardchartpropertiesgrid.HV_GRID_DISPLAYED, compgriddisplayvalue);
			hv.put(Dashboardchartpropertiesgrid.HV_V_GRID_COLOR_VALUE, "" + compvgridcolorvalue);
			hv.put(Dashboardchartpropertiesgrid.HV_V_GRID_BUTTON, legendImages[compvgridcolorvalue - 1]);
			hv.put(Dashboardchartpropertiesgrid.HV_V_GRID_DISPLAYED, compvgriddisplayvalue);
		
		}
		catch(Exception exc)
		{
			Logger.error(CLASS_ID, "????? exception: "+exc, exc);
		}
		finally
		{
        	this.returnConnection( dbConn );
	    }

		return hv;
	
	}

    HashMap validateFormData()
    {
		Logger.debug( CLASS_ID, "enter validateFormData.....", null );
		HashMap hv  = getSessionData();

	    Connection dbConn = null;
	
	    int savetodb = this.getIntParameterValue( "savetodb", -1, 0 );
		int dashboardid = getIntParameterValue("dashboardid", -1, 0 );
		int presentation_id = getIntParameterValue("presentation_id", -1, 0 );
	    int presentid = getIntParameterValue("presentid", -1, 0 );
	
	    try
	    {
	        dbConn = this.getDefaultConnection( CLASS_ID, false );


			String key = dashboardid + "_" + presentid  + "_prop";
			HashMap seriess = (HashMap) getSession().getValue(key);
			// Grid fields carry no index suffix, since the page holds a single set of grid
			// settings.
			String gridcolor = getStringParameterValue(HV_GRID_COLOR_VALUE);
			String griddisplay = getStringParameterValue(HV_GRID_DISPLAY);
			// An unchecked checkbox is not sent, so null and any value other than "on" both become
			// "F".
			if(griddisplay != null)
			{
				if(griddisplay.equalsIgnoreCase("on"))
				{
					griddisplay = "T";
				}
				else
				{
					griddisplay = "F";
				}
			}
			else
			{
				griddisplay = "F";		
			}
			
			String vgridcolor = getStringParameterValue(HV_V_GRID_COLOR_VALUE);
			String vgriddisplay = getStringParameterValue(HV_V_GRID_DISPLAY);
			if(vgriddisplay != null)
			{
				if(vgriddisplay.equalsIgnoreCase("on"))
				{
					vgriddisplay = "T";
				}
				else
				{
					vgriddisplay = "F";
				}
			}
			else
			{
				vgriddisplay = "F";		
			}

			// The map is changed in place in the session, so the new values persist there even
			// when nothing is saved to the database.
			seriess.put("GRID_COLOR", gridcolor);
			seriess.put("GRID_SHOWING", griddisplay);
			seriess.put("V_GRID_COLOR", vgridcolor);
			seriess.put("V_GRID_SHOWING", vgriddisplay);

			// Only a positive savetodb writes the map to the database for presentation_id.
			if(savetodb > 0)
			{
				Dashboardchartpropertiesutil.writePropertiesToDB(dbConn, seriess, presentation_id);
			}
	    }
		catch(Exception exc)
	    {
		    Logger.error(CLASS_ID, "????? exception: "+exc, exc);
		    // The session data map is returned with "error" holding the exception text.
		    HashMap errors = getSessionData();
		    errors.put("error", "" + exc);
		    return errors;
	    }
	    finally
	    {
		    this.returnConnection( dbConn );
	    }

	    return null;
    }

    String getTemplateName()
    {
		return "dashboard_chart_properties_grid.htmp";
    }


    String getSubmitPage()
    {
		int dashboardid = getIntParameterValue("dashboardid", -1, 0 );
		int presentation_id = getIntParameterValue("presentation_id", -1, 0 );
		int presentid = getIntParameterValue("presentid", -1, 0 );
		int userid = getIntParameterValue("userid", -1, 0 );
		int xdate = getIntParameterValue("isxdate", -1, 0 );
		int needy2 = getIntParameterValue("needy2", -1, 0 );
		String target_panel = getStringParameterValue("target_panel", "", 0 );		

		// target_panel picks the base page; every parameter is appended to the query string as
		// given, without encoding.
		String submitpage = Dashboardchartpropertiesutil.getSubmitPanelPage(target_panel);
		String page = submitpage + "?dashboardid=" + dashboardid + "&presentation_id=" + presentation_id 
		+ "&presentid=" + presentid + "&userid=" + userid + "&isxdate=" + xdate  + "&needy2=" + needy2
		+ "&target_panel=" + target_panel;
		Logger.debug( CLASS_ID, "getSubmitPage return: "+page, null );
		return page;		

    }

    /**
     * Cancel leads to the same page as submit.
     */
    String getCancelPage()
    {
		return getSubmitPage();
    }

	protected Object[] getAllowences()
	{
		return Dashnavig.ALLOWED_RESPS;
	}

}
