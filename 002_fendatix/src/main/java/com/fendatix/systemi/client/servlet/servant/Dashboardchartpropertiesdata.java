/*
 * Shows and saves the per-series properties of a dashboard chart in a popup form, working on a
 * properties map stored in the HTTP session under "<dashboardid>_<presentid>_prop".
 * producePageData turns each record of that map's "seriesrows" list into a template row: series
 * column, label, display checkbox state, color number and legend image, plus chart-type and
 * line-width dropdowns built by populateDropdownList. validateFormData reads the submitted fields,
 * whose names end in the row index, back into the same session records, and writes the whole map
 * to the database when savetodb is positive. Both methods rely on the session map already being
 * stored; getSubmitPage and getCancelPage both lead back to the panel page with the same
 * parameters.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

public class Dashboardchartpropertiesdata extends BaseFormProcessor
{

    final static String CLASS_ID = "Dashboardchartpropertiesdata";
	final static String HV_DATA_SERIES_COLUMN  = "dataseriescolumn";
	final static String HV_DATA_SERIES_COLOR = "dataseriescolor";
	final static String HV_SERIES_BUTTON = "seriesbutton";
	final static String HV_DATA_SERIES_BUTTON = "dataseriesbutton";
	final static String HV_DATA_SERIES_DISPLAY = "dataseriesdisplay";
	final static String HV_DATA_SERIES_LABEL = "dataserieslabel";
	final static String HV_CHART_TYPE = "charttype";
	final static String HV_SEL_CHART_TYPE = "selcharttype";
	final static String HV_SERIES_COLOR_VALUE = "seriescolorvalue";
	final static String HV_SERIES_ROWS = "seriesrows";
	final static String HV_NUM = "num";
	final static String HV_SERIES_NUM = "seriesNum";

    final static String USER_COLUMN_NAME = "USER_COLUMN_NAME";
    final static String HV_METRIC_ID = "METRIC_ID";	
	final static String HV_PRESENTATION_ID = "PRESENTATION_ID";	
	final static String HV_COLUMN_SEQUENCE = "COLUMN_SEQUENCE";	
	final static String HV_PRESENTATION_COLUMN_ID = "PRESENTATION_COLUMN_ID";	
	final static String HV_SEL_LINE_WIDTH = "sellinewidth";
	final static String HV_LINE_WIDTH = "linewidth";


    /**
     * Legend button image names, filled in producePageData and indexed by color number minus one,
     * so color values 1 to 40 map to button_color_1.gif through button_color_40.gif.
     */
    String legendImages[] = new String[ 40 ];
	/**
	 * Choices offered in every row's line-width dropdown.
	 */
	int lineWidths[] = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};


    public Dashboardchartpropertiesdata()
    {
        setPopup(true);
    }

    HashMap producePageData()
    {
		HashMap hv  = getSessionData();

		// Template flag for this page; the grid page sets GRID_ON instead.
		hv.put("DATA_ON", "_on");

		Connection dbConn = null;

		try
		{
			dbConn = this.getDefaultConnection( CLASS_ID, false );


			// For example, i = 0 stores "button_color_1.gif" in slot 0.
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

			// Request parameters are copied into the page data as strings so the template can
			// carry them into the form.
			hv.put("dashboardid", "" + dashboardid);
			hv.put("presentation_id", "" + presentation_id);
			hv.put("presentid", "" + presentid);			
			hv.put("userid", "" + userid);
			hv.put("isxdate", "" + xdate);
			hv.put("needy2", "" + needy2);
			hv.put("target_panel", target_panel);
			
						
			HashMap session = new HashMap();
			// chart properties are kept in the session under "<dashboardid>_<presentid>_prop"
			String key = dashboardid + "_" + presentid  + "_prop";
			// If nothing is stored under this key, seriess is null and the next line throws; the
			// catch below only logs it, so the page renders without any series rows.
			HashMap seriess = (HashMap) getSession().getValue(key);
			ArrayList rows = (ArrayList) seriess.get(Dashboardchartpropertiesdata.HV_SERIES_ROWS);
			ArrayList seriesrows = new ArrayList();
			// Builds one template row per stored record, numbered by list position; that number
			// becomes the suffix of the form field names that validateFormData reads.
			for (int i=0; i < rows.size(); i++)
			{
				HashMap record = (HashMap) rows.get(i);
				HashMap row = new HashMap();
				// Each row gets freshly built dropdown lists, so marking a selection in one row's
				// lists cannot change another row's lists.
				populateDropdownList(row);
				row.put(Dashboardchartpropertiesdata.HV_NUM, "" + i);				
				String compdatacolumn = Dashboardchartpropertiesutil.getPropertyFromKey(record, Dashboardchartpropertiesdata.USER_COLUMN_NAME);
				String compdatacolor = Dashboardchartpropertiesutil.getPropertyFromKey(record, "COLOR");
				String compdatalinewidth = Dashboardchartpropertiesutil.getPropertyFromKey(record, "LINE_WIDTH");
				// A missing or empty line width is shown as 1.
				if(compdatalinewidth == null || compdatalinewidth.length() == 0)
				{
					compdatalinewidth="1";
				}
				String compdatadisplay = Dashboardchartpropertiesutil.getPropertyFromKey(record, "DISPLAY");
				String compdatalabel = Dashboardchartpropertiesutil.getPropertyFromKey(record, "DISPLAY_NAME");
				String compdatachart = Dashboardchartpropertieschart.convertChartTypeFromDBToUI(Dashboardchartpropertiesutil.getPropertyFromKey(record, "PRESENTATION_TYPE"));
				
				// An empty color shows as color 17; a non-numeric value throws
				// NumberFormatException and aborts building the remaining rows.
				int compdatacolorvalue = 17;
				if(compdatacolor.length() > 0)
				{
					compdatacolorvalue = Integer.valueOf(compdatacolor).intValue();
				}
				String compdatadisplayvalue = "";
				// Only "F", in any case, leaves the box unchecked; every other stored value,
				// including empty, shows it checked.
				if(compdatadisplay.equalsIgnoreCase("F"))
				{
					compdatadisplayvalue = "";
				}
				else
				{
					compdatadisplayvalue = "checked";
				}
				// Set inside the loop, so with zero rows the needy2axis entry is not written at
				// all.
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
				
				Logger.debug( CLASS_ID, "properties: columnName: "+compdatacolumn, null );
				Logger.debug( CLASS_ID, "properties: columnColor: "+compdatacolor, null );
				Logger.debug( CLASS_ID, "properties: columnDisplay: "+compdatadisplayvalue, null );
				Logger.debug( CLASS_ID, "properties: columnLabel: "+compdatalabel, null );
				Logger.debug( CLASS_ID, "properties: columnChartType: "+compdatachart, null );	
				
				row.put(Dashboardchartpropertiesdata.HV_DATA_SERIES_COLUMN, compdatacolumn);
				row.put(Dashboardchartpropertiesdata.HV_DATA_SERIES_LABEL, compdatalabel);
				row.put(Dashboardchartpropertiesdata.HV_DATA_SERIES_DISPLAY, compdatadisplayvalue);
				row.put(Dashboardchartpropertiesdata.HV_SERIES_COLOR_VALUE, "" + compdatacolorvalue);
				// With the default color 17 this picks legendImages[16], "button_color_17.gif"; a
				// color outside 1 to 40 throws ArrayIndexOutOfBoundsException.
				row.put(Dashboardchartpropertiesdata.HV_DATA_SERIES_BUTTON, legendImages[compdatacolorvalue - 1]);

				// Marks the stored chart type and line width as selected in this row's dropdowns.
				Dashboardchartpropertiesutil.setSelectedDropdownList(row, "selcharttype", "charttype", compdatachart);
				Dashboardchartpropertiesutil.setSelectedDropdownList(row, "sellinewidth", "linewidth", compdatalinewidth);
				seriesrows.add(row);
			}
			
			hv.put(Dashboardchartpropertiesdata.HV_SERIES_ROWS, seriesrows);
		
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

    /**
     * Returns null after success and the session data map when an exception occurs.
     */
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
			// The seriesNum entry, not rows.size(), sets how many rows are read; if it exceeds the
			// list size, rows.get throws and the catch returns the session data.
			String seriesnum =  Dashboardchartpropertiesutil.getPropertyFromKey(seriess, HV_SERIES_NUM);
			int series = 0;
			if(seriesnum.length() > 0)
			{
				series = Integer.valueOf(seriesnum).intValue();
			}

			ArrayList rows = (ArrayList) seriess.get(Dashboardchartpropertiesdata.HV_SERIES_ROWS);
			// Field names are the base name plus the index; for row 2 these are
			// "seriescolorvalue2", "dataseriesdisplay2", "dataserieslabel2", "charttype2" and
			// "linewidth2".
			for (int i=0; i < series; i++)
			{
				HashMap record = (HashMap) rows.get(i);
				String compdatacolor = getStringParameterValue(HV_SERIES_COLOR_VALUE + i);
				String compdatadisplay = getStringParameterValue(HV_DATA_SERIES_DISPLAY + i);		
				String compdatadisplayvalue = "";
				// An unchecked HTML checkbox is not sent at all, so a null value, like any value
				// other than "on", is stored as "F".
				if(compdatadisplay != null)
				{
					if(compdatadisplay.equalsIgnoreCase("on"))
					{
						compdatadisplayvalue = "T";
					}
					else
					{
						compdatadisplayvalue = "F";
					}
				}
				else
				{
						compdatadisplayvalue = "F";
				}

				String compdatalabel = getStringParameterValue(HV_DATA_SERIES_LABEL + i);
				String compdatachart = getStringParameterValue(HV_CHART_TYPE + i);
				String compdatalinewidth = getStringParameterValue(HV_LINE_WIDTH + i);
				
				// Counterpart of the DB-to-UI conversion used when the page is built.
				compdatachart = Dashboardchartpropertieschart.convertChartTypeFromUIToDB(compdatachart);
				// The record objects live inside the session map, so these puts change the session
				// copy even when savetodb is not positive.
				record.put("COLOR", compdatacolor);
				record.put("DISPLAY", compdatadisplayvalue);
				record.put("DISPLAY_NAME", compdatalabel);
				record.put("PRESENTATION_TYPE", compdatachart);
				record.put("LINE_WIDTH", compdatalinewidth);
				rows.set(i, record);										
			}
			
			seriess.put(Dashboardchartpropertiesdata.HV_SERIES_ROWS, rows);

			// Only a positive savetodb writes the whole map to the database for presentation_id.
			if(savetodb > 0)
			{
				Dashboardchartpropertiesutil.writePropertiesToDB(dbConn, seriess, presentation_id);
			}
	    }
		catch(Exception exc)
	    {
		    Logger.error(CLASS_ID, "????? exception: "+exc, exc);
		    return hv;
	    }
	    finally
	    {
		    this.returnConnection( dbConn );
	    }

	    return null;
    }

    String getTemplateName()
    {
		return "dashboard_chart_properties_data.htmp";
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
		String page = submitpage + "?dashboardid=" + dashboardid 
		+ "&presentation_id=" + presentation_id + "&presentid=" + presentid + "&userid=" + userid 
				+ "&isxdate=" + xdate + "&needy2=" + needy2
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

	/**
	 * Builds a chart-type list that starts with an entry whose type is empty, followed by the
	 * allowed types, and a line-width list with one entry per value of lineWidths, 0 to 15, then
	 * stores both lists in currentrow.
	 */
	void populateDropdownList(HashMap currentrow)
	{
		ArrayList selcharttype = new ArrayList();
		HashMap row = new HashMap();
		row.put(Dashboardchartpropertiesdata.HV_CHART_TYPE, "");
		selcharttype.add(row);
		// pie charts are not offered per data series
		for(int i=0; i < Dashboardchartpropertieschart.chartTypeArray.length; i++)
		{
			if(!Dashboardchartpropertieschart.chartTypeArray[i].equalsIgnoreCase("PIE"))
			{
				HashMap row2 = new HashMap();
				row2.put(Dashboardchartpropertiesdata.HV_CHART_TYPE, "" + Dashboardchartpropertieschart.chartTypeArray[i]);
				selcharttype.add(row2);
			}
	    }
		currentrow.put(HV_SEL_CHART_TYPE,selcharttype);
		ArrayList sellinewidth = new ArrayList();
		for(int i=0; i < lineWidths.length; i++)
		{
			HashMap row2 = new HashMap();
			row2.put(Dashboardchartpropertiesdata.HV_LINE_WIDTH, "" + lineWidths[i]);
			sellinewidth.add(row2);
	    }
		currentrow.put(HV_SEL_LINE_WIDTH,sellinewidth);
	}

}
