/*
 * Edits the X-axis settings of a dashboard chart in a popup form. producePageData reads the
 * property map kept in the HTTP session under "<dashboardid>_<presentid>_prop" and turns it into
 * template fields: title text and display checkbox, rotation dropdowns, color buttons, and font
 * name, style and size selections. When isxdate is positive it also fills a date range or interval
 * section. validateFormData reads the posted form back into that same session map, builds font
 * strings, checks the date range, and writes the map to the database only when savetodb is
 * positive. Both methods expect the map to already be in the session under that key.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.client.util.DateUtils;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Set up as a popup in the constructor; legendImages is per-instance state that producePageData
 * refills and then reads.
 */
public class Dashboardchartpropertiesxaxis extends BaseFormProcessor
{

	/**
	 * Used as the log tag and as the tag passed when a default connection is taken.
	 */
	static final String CLASS_ID = "Dashboardchartpropertiesxaxis";

	static final String HV_X_AXIS_LABEL = "x_axis_label";
	static final String HV_X_AXIS_LABEL_DISPLAY = "xaxislabeldisplay";
	static final String HV_X_AXIS_LABEL_ROTATION = "xaxislabelrotation";
	/**
	 * The SEL_ keys are passed together with their plain counterparts to setSelectedDropdownList
	 * to mark the stored rotation in each dropdown.
	 */
	static final String HV_SEL_X_AXIS_LABEL_ROTATION = "selxaxislabelrotation";
	static final String HV_X_DATA_LABEL_ROTATION = "xdatalabelrotation";
	static final String HV_SEL_X_DATA_LABEL_ROTATION = "selxdatalabelrotation";

	static final String HV_X_AXIS_TIME = "xaxistime";

	static final String HV_TIME_CATEGORY = "timecategory";
	static final String HV_DATE_TO_FROM_CHECKED = "datetofromchecked";
	static final String HV_TIME_INTERVAL_CHECKED = "timeintervalchecked";

	static final String HV_START_DATE = ".START_DATE";
	static final String HV_START_DATE_ERR = "START_DATE_ERR";
	static final String HV_END_DATE = ".END_DATE";
	static final String HV_END_DATE_ERR = "END_DATE_ERR";
	static final String HV_TIME_INTERVAL_ERR = "TIME_INTERVAL_ERR";
	static final String HV_DURATION = "duration";
	static final String HV_UNIT_NAME = "unitname";
	static final String HV_INTERVAL = "interval";
	static final String HV_LUCODE = "lucode";
	static final String HV_LUMEANING = "lumeaning";

	static final String HV_X_AXIS_LABEL_COLOR_BUTTON = "xaxislabelcolorbutton";
	static final String HV_X_AXIS_LABEL_COLOR_VALUE = "xaxislabelcolorvalue";
	static final String HV_X_DATA_LABEL_COLOR_BUTTON = "xdatalabelcolorbutton";
	static final String HV_X_DATA_LABEL_COLOR_VALUE = "xdatalabelcolorvalue";

	static final String HV_X_AXIS_FONTNAMES = "xaxislabelfontnames";
	static final String HV_X_DATA_FONTNAMES = "xdatalabelfontnames";
	static final String HV_FONT_NAME = "fontname";
	static final String HV_X_AXIS_FONTSIZES = "xaxislabelfontsizes";
	static final String HV_X_DATA_FONTSIZES = "xdatalabelfontsizes";
	static final String HV_FONT_SIZE = "fontsize";
	static final String HV_DISPLAY_CODE = "DISPLAY_CODE";
	static final String HV_DISPLAY_FORMAT = "DISPLAY_FORMAT";

	/**
	 * Choices for both font name dropdowns, the axis title and the data labels.
	 */
	static final String [] chartFontNames = { "Arial", "Courier New", "Times New Roman", "Verdana" };
    /**
     * htmlFontSizes feeds the data-label size dropdown and javaFontSizes the axis-label size
     * dropdown.
     */
    static final String [] htmlFontSizes = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "10", "12", "14", "16", "18", "20", "22" };
    static final String [] javaFontSizes = { "6", "7", "8", "9", "10", "11", "12", "13", "14", "16", "18", "20", "22" };

    /**
     * validateFormData reads date fields only when isxdate equals DATE_INTERNAL_TYPE and stores
     * "1" as the interval type of a fixed range; DATE_DISPLAY_TYPE selects the format text from
     * getXAxisDateFormat.
     */
    static final int DATE_INTERNAL_TYPE = 1;
    static final int DATE_DISPLAY_TYPE = 2;

	/**
	 * Forty color button image names; color number n maps to index n-1.
	 */
	String [] legendImages = new String[40];

	public Dashboardchartpropertiesxaxis()
	{
        setPopup(true);  // popup screen
    }

    /**
     * Builds the page data from the session property map; any exception is logged and the partly
     * filled data is still returned.
     */
    HashMap producePageData()
	{
		final HashMap data = getSessionData();

		data.put( "XAXIS_ON", "_on" );

		Connection conn = null;

		try
		{
			// Taken inside the try so the finally block returns it even when a later step throws;
			// it is read only for the interval lookup table.
			conn = getDefaultConnection(CLASS_ID, false);

			// Produces button_color_1.gif through button_color_40.gif.
			for ( int i = 0; i < 40; i++ )
				legendImages[i] = "button_color_" + new Integer(i+1).toString() + ".gif";

			//------------
			// fixed input parameters
			//------------

			int dashboardId = getIntParameterValue( "dashboardid", -1, 0 );
			// Read with -1 (or the empty string for target_panel) as the fallback value, then
			// echoed into data so the form can post them again and getSubmitPage can rebuild the
			// return URL.
			int presentationId = getIntParameterValue( "presentation_id", -1, 0 );
			int presentId = getIntParameterValue( "presentid", -1, 0 );
			int userId = getIntParameterValue( "userid", -1, 0 );
			int isXDate = getIntParameterValue( "isxdate", -1, 0 );
			int needY2 = getIntParameterValue( "needy2", -1, 0 );
			String targetPanel = getStringParameterValue( "target_panel", "", 0 );

			Logger.debug(CLASS_ID, "isxdate: " + isXDate, null);

			data.put( "dashboardid", "" + dashboardId );
			data.put( "presentation_id", "" + presentationId );
			data.put( "presentid", "" + presentId );
			data.put( "userid", "" + userId );
			data.put( "isxdate", "" + isXDate );
			data.put( "needy2", "" + needY2 );
			data.put( "target_panel", targetPanel );

			//-------------------------------
			// putting ui display variables
			//-------------------------------

		    // combo
			Dashboardchartpropertiesyaxis.populateDropdownList( "X", data, false );

		    // fonts combo
			populateFontNames( data, chartFontNames, HV_X_AXIS_FONTNAMES, HV_FONT_NAME);
			// Each call stores a list of single-entry maps under its own key, one list per
			// dropdown.
			populateFontNames( data, chartFontNames, HV_X_DATA_FONTNAMES, HV_FONT_NAME);
			populateFontNames( data, javaFontSizes, HV_X_AXIS_FONTSIZES, HV_FONT_SIZE );
			populateFontNames( data, htmlFontSizes, HV_X_DATA_FONTSIZES, HV_FONT_SIZE );

			HashMap xaxisProperties = new HashMap();
			// For dashboard 5 and presentid 3 the key is "5_3_prop"; validateFormData builds the
			// same key, so both methods share one map.
			String key = dashboardId + "_" + presentId + "_prop";

            xaxisProperties = (HashMap) getSession().getValue(key);

			String xAxisLabel = Dashboardchartpropertiesutil.getPropertyFromKey(xaxisProperties, "X_TITLE_TEXT");
			String xAxisDisplay = Dashboardchartpropertiesutil.getPropertyFromKey(xaxisProperties, "X_TITLE_SHOWING");

			String xAxisLabelRotation = Dashboardchartpropertiesutil.getPropertyFromKey(xaxisProperties, "X_TITLE_ROTATION");
			String xDataLabelRotation = Dashboardchartpropertiesutil.getPropertyFromKey(xaxisProperties, "X_LABLE_ROTATION");
			String xMin = Dashboardchartpropertiesutil.getPropertyFromKey(xaxisProperties, "X_MIN");
			String xMax = Dashboardchartpropertiesutil.getPropertyFromKey(xaxisProperties, "X_MAX");

			String xAxisLabelColor = Dashboardchartpropertiesutil.getPropertyFromKey(xaxisProperties, "X_TITLE_COLOR");
			String xAxisLabelFont = Dashboardchartpropertiesutil.getPropertyFromKey(xaxisProperties, "X_TITLE_FONT");

			// default for new pop-up
			if ((xaxisProperties.get("hasvalue") == null || xaxisProperties.get("hasvalue").toString().equals("false"))
					&& isXDate == -2)
			{
			   // On a first display, meaning no "hasvalue" or "hasvalue" is "false", and only when
			   // isxdate is -2, the axis title font falls back to this string.
			   xAxisLabelFont = "Verdana-PLAIN-1";
			}

			// Marks the shared session map so that default is applied only once; later displays
			// use the stored font.
			xaxisProperties.put("hasvalue", "true");

			String xDataLabelColor = Dashboardchartpropertiesutil.getPropertyFromKey(xaxisProperties, "X_LABLE_COLOR");
			String xDataLabelFont = Dashboardchartpropertiesutil.getPropertyFromKey(xaxisProperties, "X_LABLE_FONT");

			String displayInterval = Dashboardchartpropertiesutil.getPropertyFromKey(xaxisProperties, "DISPLAY_INTERVAL");
        	String displayIntervalType = Dashboardchartpropertiesutil.getPropertyFromKey(xaxisProperties, "DISPLAY_INTERVAL_TYPE");
			String DISPLAY_CODE = Dashboardchartpropertiesutil.getPropertyFromKey(xaxisProperties, "X_DISPLAY_FORMAT_MASK");

			String xAxisDisplayFlag = "";
			// Any case of "T" gives a checked box; validateFormData maps the posted "on" back to
			// "T".
			if (xAxisDisplay.equalsIgnoreCase("T"))
				xAxisDisplayFlag = "checked";

			// dual y axe
			if (needY2 > 0)
			{
				// A map of label names is supplied only when a second Y axis is requested;
				// otherwise the key is set to null.
				HashMap y2Axe = new HashMap();
				addLabelNames(y2Axe);
				data.put( "needy2axis", y2Axe );
			}
			else
				data.put("needy2axis", null);

			Logger.debug(CLASS_ID, "properties: axisLabel: " + xAxisLabel, null);
			Logger.debug(CLASS_ID, "properties: axisDisplay: " + xAxisDisplayFlag, null);
			Logger.debug(CLASS_ID, "properties: axisLabelRotation: " + xAxisLabelRotation, null);
			Logger.debug(CLASS_ID, "properties: dataLabelRotation: " + xDataLabelRotation, null);
			Logger.debug(CLASS_ID, "properties: xMin: " + xMin, null);
			Logger.debug(CLASS_ID, "properties: xMax: " + xMax, null);
			Logger.debug(CLASS_ID, "properties: axisLabelColor: " + xAxisLabelColor, null);
			Logger.debug(CLASS_ID, "properties: axisLabelFont: " + xAxisLabelFont, null);
			Logger.debug(CLASS_ID, "properties: dataLabelColor: " + xDataLabelColor, null);
			Logger.debug(CLASS_ID, "properties: dataLabelFont: " + xDataLabelFont, null);

			data.put( HV_X_AXIS_LABEL, xAxisLabel );
			data.put( HV_X_AXIS_LABEL_DISPLAY, xAxisDisplayFlag);

			// setting ui variables for dropdowns
			Dashboardchartpropertiesutil.setSelectedDropdownList( data, HV_SEL_X_AXIS_LABEL_ROTATION,
				HV_X_AXIS_LABEL_ROTATION, xAxisLabelRotation );
			Dashboardchartpropertiesutil.setSelectedDropdownList( data, HV_SEL_X_DATA_LABEL_ROTATION,
				HV_X_DATA_LABEL_ROTATION, xDataLabelRotation );

			int xColor1 = 1;
			// An empty color string means color 1; "7" gives legendImages[6], button_color_7.gif.
			// Stored values must lie between 1 and 40 for the button lookup, and non-numeric text
			// throws and lands in the catch block.
			if ( xAxisLabelColor.length() > 0 )
				xColor1 = Integer.valueOf(xAxisLabelColor).intValue();
			int xColor2 = 1;
			if ( xDataLabelColor.length() > 0 )
				xColor2 = Integer.valueOf(xDataLabelColor).intValue();

			data.put( HV_X_AXIS_LABEL_COLOR_VALUE, "" + xColor1 );
			data.put( HV_X_AXIS_LABEL_COLOR_BUTTON, legendImages[xColor1-1]);
			data.put( HV_X_DATA_LABEL_COLOR_VALUE, "" + xColor2 );
			data.put( HV_X_DATA_LABEL_COLOR_BUTTON, legendImages[xColor2-1]);

			// The stored font string has the form family-style-size, for example "Arial-bold-12"
			// as built in validateFormData; Dashboardutil splits it into the dropdown values.
			Dashboardchartpropertiesutil.setSelectedDropdownList( data,
				HV_X_AXIS_FONTNAMES, HV_FONT_NAME,
				Dashboardutil.getFontFamily(xAxisLabelFont) );
			// The style checkboxes are only set when true; an absent key leaves the box unchecked.
			if (Dashboardutil.isBold(xAxisLabelFont))
				data.put( "xaxislabelfontb_checked", "checked" );
			if (Dashboardutil.isItalic(xAxisLabelFont))
				data.put( "xaxislabelfonti_checked", "checked" );
			Dashboardchartpropertiesutil.setSelectedDropdownList( data,
				HV_X_AXIS_FONTSIZES, HV_FONT_SIZE,
				Dashboardutil.getFontSize(xAxisLabelFont) );

			Dashboardchartpropertiesutil.setSelectedDropdownList( data,
				HV_X_DATA_FONTNAMES, HV_FONT_NAME,
				Dashboardutil.getFontFamily(xDataLabelFont) );
			if (Dashboardutil.isBold(xDataLabelFont))
				data.put( "xdatalabelfontb_checked", "checked" );
			if (Dashboardutil.isItalic(xDataLabelFont))
				data.put( "xdatalabelfonti_checked", "checked" );
			Dashboardchartpropertiesutil.setSelectedDropdownList( data,
				HV_X_DATA_FONTSIZES, HV_FONT_SIZE,
				Dashboardutil.getFontSize(xDataLabelFont) );

			// The lookup table supplies the interval unit rows that showTimeInterval can mark as
			// selected; a zero or negative isxdate clears the date section.
			if (isXDate > 0)
				showAxisDateComponent(data, SQLHelper.getLookupTable(conn,"DISP_DASHBOARD_IN_TYPE"), xMin, xMax, displayInterval, displayIntervalType, DISPLAY_CODE);
		    else
				data.put( HV_X_AXIS_TIME, null );
		}
		catch(Exception e)
		{
            Logger.error(CLASS_ID, "????? exception: " + e, e);
		}
		finally
		{
			returnConnection(conn);
		}

		return data;
	}

	/**
	 * Always stores the unit list. If the duration or unit code is empty it stops there, with no
	 * row selected and no duration. Otherwise it marks the first row whose lucode matches (code
	 * "3" marks that row "selected") and stores the duration. The marking changes the lookup maps
	 * themselves.
	 */
	void showTimeInterval( HashMap h, HashMap[] t, String v1, String lucode )
	{
		h.put(HV_INTERVAL, t);
		if (v1.equals("") || lucode.equals(""))
			return;
		for (int i = 0; (lucode != null) && i < t.length; i++)
			if (lucode.equals(t[i].get(HV_LUCODE)))
			{
				t[i].put("selected","selected");
				break;
			}

		h.put(HV_DURATION, v1);
	}

	/**
	 * Fills a map with the range-or-interval choice, start and end date fields, and the display
	 * format, then stores it under HV_X_AXIS_TIME.
	 */
	void showAxisDateComponent(HashMap data, HashMap[] intervals,
	                           String xMin, String xMax,
							   String displayInterval, String displayIntervalType,
							   String DISPLAY_CODE )
	{
		HashMap xaxisTime = new HashMap();

		String sYear="";
	    String sMonth="";
	    String sDay="";
	    String sHour="";
	    String sMinute="";
	    String sSecond="";
	    String sAmPm="AM";

		// check time category
		if (!xMin.equals(""))
			xaxisTime.put(HV_DATE_TO_FROM_CHECKED,"checked");
		else
			xaxisTime.put(HV_TIME_INTERVAL_CHECKED,"checked");
		// Called for both choices so the unit list is always present.
		showTimeInterval(xaxisTime, intervals, displayInterval, displayIntervalType);

		// split xMin into date fields
		if (!xMin.equals(""))
		{
			 // Parsed with the Date(String) constructor, which throws IllegalArgumentException on
			 // text it cannot read; the exception reaches the catch in producePageData. The text
			 // is what Dashboardview.formatTimeBase produced in validateFormData.
			 Date dt = new Date(xMin);
			 // getYear counts from 1900 and getMonth from zero, so 1900 and 1 are added; month 0
			 // becomes "1".
			 sYear = ""+(dt.getYear()+1900);
			 sMonth = ""+(dt.getMonth()+1);
			 sDay = ""+dt.getDate();

			// This converts to a 12-hour clock: hours 13 to 23 become 1 to 11 PM (15:30 gives "3",
			// "30", PM), and hour 12 stays "12" with PM.
			if (dt.getHours() >= 12) {
				sHour = "" + (dt.getHours() > 12 ? dt.getHours()-12 : 12);
				sAmPm = "PM";
			}
			else {
				sHour = "" + dt.getHours();
				sAmPm = "AM";
			}
			sMinute = ""+dt.getMinutes();
			sSecond = "0";

			// Midnight is shown as hour "12" AM rather than "0"; seconds are always shown as "0".
			if (dt.getHours() == 0)
			  sHour = "12";
		}

		// stringsToFields stores the START-prefixed fields in xaxisTime and dateToHtml renders
		// them under HV_START_DATE; an empty xMin leaves every field blank except AM.
		DateConverter conv1= DateConvFactory.getInstance();
		DateUtils.stringsToFields("START", sYear, sMonth, sDay,
			sHour, sMinute, sSecond, sAmPm, xaxisTime);
		conv1.dateToHtml(HV_START_DATE, "START", xaxisTime);

		// split xMax into date fields
		String eYear="";
	    String eMonth="";
	    String eDay="";
	    String eHour="";
	    String eMinute="";
	    String eSecond="";
	    String eAmPm="AM";

		// Same split and 12-hour conversion as the start date; for example 0:05 gives hour "12",
		// minute "5", AM.
		if (!xMax.equals(""))
		{
			 Date dt1 = new Date(xMax);
			 eYear = ""+(dt1.getYear()+1900);
			 eMonth = ""+(dt1.getMonth()+1);
			 eDay = ""+dt1.getDate();

			if (dt1.getHours() >= 12) {
				eHour = "" + (dt1.getHours() > 12 ? dt1.getHours()-12 : 12);
				eAmPm = "PM";
			}
			else {
				eHour = "" + dt1.getHours();
				eAmPm = "AM";
			}
			eMinute = ""+dt1.getMinutes();
			eSecond = "0";

			if (dt1.getHours() == 0)
			  eHour = "12";
		}

		// Rendered under HV_END_DATE with the END prefix, into the same map as the start fields.
		DateConverter conv2= DateConvFactory.getInstance();
		DateUtils.stringsToFields("END", eYear, eMonth, eDay,
			eHour, eMinute, eSecond, eAmPm, xaxisTime);
		conv2.dateToHtml(HV_END_DATE, "END", xaxisTime);

		// set the display format code
		xaxisTime.put(HV_DISPLAY_FORMAT, Dashboardchartpropertiesutil.getXAxisDateFormat(DISPLAY_CODE, DATE_DISPLAY_TYPE));
		xaxisTime.put(HV_DISPLAY_CODE, DISPLAY_CODE);

		addLabelNames(xaxisTime);
		data.put( HV_X_AXIS_TIME, xaxisTime );
	}

	/**
	 * Reads the posted form into the session property map. It stops early with an error message in
	 * the page data when the fixed date range is missing or not in order.
	 */
	HashMap validateFormData()
	{
		Logger.debug(CLASS_ID, "enter validateFormData.....", null);

		HashMap data = getSessionData();

		Connection conn = null;
		int saveToDb = getIntParameterValue("savetodb", -1, 0);
		int dashboardId = getIntParameterValue("dashboardid", -1, 0);
		int presentationId = getIntParameterValue("presentation_id", -1, 0);
		int presentId = getIntParameterValue("presentid", -1, 0);
		int isXDate = getIntParameterValue("isxdate", -1, 0);

		try
		{
			conn = getDefaultConnection(CLASS_ID, false);

			// the properties are stored in the http session

			String key = dashboardId + "_" + presentId + "_prop";
			// The map is changed in place, so the new values reach the session without being put
			// back.
			HashMap xaxisProperties = (HashMap) getSession().getValue(key);

			//extract values from input
			String xAxisTitleText = getStringParameterValue(HV_X_AXIS_LABEL);

			String xAxisShowTitle = "F";
			String axisDisplayFlag = getStringParameterValue(HV_X_AXIS_LABEL_DISPLAY);
			// An unchecked box is not posted and comes back null, which keeps "F".
			if (axisDisplayFlag != null && axisDisplayFlag.equalsIgnoreCase("on"))
			   xAxisShowTitle = "T";

			String xAxisTitleRotation = getStringParameterValue(HV_X_AXIS_LABEL_ROTATION);
			String xDataTitleRotation = getStringParameterValue(HV_X_DATA_LABEL_ROTATION);

			String xAxisTitleColor = getStringParameterValue(HV_X_AXIS_LABEL_COLOR_VALUE);
			String xDataTitleColor = getStringParameterValue(HV_X_DATA_LABEL_COLOR_VALUE);

			// Prefixes for the posted field names, for example "xaxislabelfontname" and
			// "xdatalabelfontsize".
			String xaxisfonts[] = {"xaxis","xdata"};

			for (int i = 0;  i < xaxisfonts.length;  i++)
			{
				String fontNameKey = xaxisfonts[i]+"labelfontname";
				String fontBoldKey = xaxisfonts[i]+"labelfontb";
				String fontItalicKey = xaxisfonts[i]+"labelfonti";
				String fontSizeKey = xaxisfonts[i]+"labelfontsize";

				String sFont = getStringParameterValue(fontNameKey, "Arial", 0);
				String sBold = getStringParameterValue(fontBoldKey, "", 0);
				String sItalic = getStringParameterValue(fontItalicKey, "", 0);
				String sStyle = "";
				// With Verdana, both boxes checked and size 12 the result is
				// "Verdana-bolditalic-12"; missing fields fall back to Arial and size "1".
				if ( sBold.length () > 0 && sItalic.length () > 0 )
					sStyle = sFont + "-" + "bolditalic";
				else if ( sBold.length () > 0 )
					sStyle = sFont + "-"  + "bold";
				else if ( sItalic.length() > 0 )
					sStyle = sFont + "-"  + "italic";
				else
					sStyle = sFont + "-"  + "plain";

				String sSize = getStringParameterValue(fontSizeKey, "1", 0);
				String sFull = sStyle + "-" + sSize;
				// The first prefix fills the title font and the second the data label font.
				if (i == 0)
					xaxisProperties.put("X_TITLE_FONT", sFull);
				else if (i == 1)
					xaxisProperties.put("X_LABLE_FONT", sFull);
			}

			// A non-date axis saves these empty values, which clears any earlier range or
			// interval.
			String xMin = "";
			String xMax = "";
			String displayInterval = "";
        	String displayIntervalType = "";
			String DISPLAY_CODE = "";

			if (isXDate == DATE_INTERNAL_TYPE)
			{
				// get value of displayed axis time
				String dateCategory = "datetofromchecked"; // default is fixed
				// A missing category counts as a fixed date range.
				if (getStringParameterValue(HV_TIME_CATEGORY) != null)
					dateCategory = getStringParameterValue(HV_TIME_CATEGORY);

				if (dateCategory.equals("datetofromchecked"))
				{
					Date startTimeStamp;
					Date endTimeStamp;

					// min info
					DateConverter conv1 = DateConvFactory.getInstance();
					// Converts the posted START_ fields into a Date; a null result is treated as
					// an error below.
					startTimeStamp = conv1.fieldsToTimestamp("START_DAY","START_MONTH","START_YEAR",
					  "START_HOUR", "START_MINUTE", "START_SECOND", "START_AMPM",req, data);

					// max info
					DateConverter conv2 = DateConvFactory.getInstance();
					endTimeStamp = conv2.fieldsToTimestamp("END_DAY","END_MONTH","END_YEAR",
					  "END_HOUR", "END_MINUTE", "END_SECOND", "END_AMPM",req, data);

	                Logger.error(CLASS_ID, " startDate... " + startTimeStamp, null);
	                Logger.error(CLASS_ID, " endDate... " + endTimeStamp, null);

					// reset to original fields
					DateUtils.reqToFields(req, "START", data);
					// Copies the posted date fields back into the page data so an error page shows
					// what was entered.
					conv1.dateToHtml(HV_START_DATE, "START", data);

					DateUtils.reqToFields(req, "END", data);
					conv2.dateToHtml(HV_END_DATE, "END", data);

					// in case they didn't enter end, don't error
					if (DateUtils.isDateAllBlank(req, "END"))
						endTimeStamp = new Date();

					// in case they didn't enter start, error
					if (DateUtils.isDateAllBlank(req, "START")
				       || startTimeStamp == null || endTimeStamp == null)
					{
						data.put( "ERR_MSG", getResource().getString("defaultErrorMsg") );
						return data;
					}

					//check end-start time
					if (startTimeStamp.equals(endTimeStamp) || startTimeStamp.after(endTimeStamp)) {
						data.put("ERR_MSG", getResource().getString("dtfbeforedff"));
						return data;
					}

					xMin = Dashboardview.formatTimeBase(startTimeStamp);
					if (!DateUtils.isDateAllBlank(req, "END"))
	   	  			   xMax = Dashboardview.formatTimeBase(endTimeStamp);
				    else
					   xMax = "";
					// A fixed range is saved with interval "0" and type "1".
					displayInterval = "0";
					displayIntervalType = "" + DATE_INTERNAL_TYPE;
				}
				else // time interval
				{
                    // units is the lookup code of the chosen unit, "0" when absent.
                    String units = getStringParameterValue(HV_UNIT_NAME, "0", 0);
                    Logger.debug(CLASS_ID, "dit IS: " + units, null);
					double dFactor = 1; // default to undefined factor
					try
					{
						// A unit missing from the map gives a null that fails on unboxing; this
						// and a wrong value type are RuntimeExceptions, so the factor stays 1 with
						// a warning.
						HashMap type = SQLHelper.getLookupFactorMap(conn,"DISP_DASHBOARD_IN_TYPE");
						dFactor = ((Double)type.get(units)).doubleValue();
						Logger.debug(CLASS_ID, "FACTOR IS: " + dFactor, null);
					}
					catch (RuntimeException exc)
					{
						Logger.warning(CLASS_ID,"Factor not found for type "+units+". i is assumed.",null);
					}

					// Duration falls back to 1. X_MIN stays empty, so producePageData later
					// selects the interval radio.
					int duration = getIntParameterValue(HV_DURATION, 1, 0);
                    Logger.debug(CLASS_ID, "duration IS: " + duration, null);

					displayInterval = "" + duration;
					displayIntervalType = "" + units;
				}

				// get the display specifications for time in the page
				DISPLAY_CODE = getStringParameterValue(HV_DISPLAY_CODE);
				// Null, empty or "0" become the code "0000".
				if (DISPLAY_CODE == null || DISPLAY_CODE.length() == 0 || DISPLAY_CODE.equals("0"))
					DISPLAY_CODE = "0000";
			}

			// save to global property
			xaxisProperties.put("X_TITLE_TEXT", xAxisTitleText);
			xaxisProperties.put("X_TITLE_SHOWING", xAxisShowTitle);
			xaxisProperties.put("X_TITLE_ROTATION", xAxisTitleRotation);
			xaxisProperties.put("X_LABLE_ROTATION",xDataTitleRotation);
			xaxisProperties.put("X_MIN", xMin);
			xaxisProperties.put("X_MAX", xMax);
			xaxisProperties.put("X_TITLE_COLOR", xAxisTitleColor);
			xaxisProperties.put("X_LABLE_COLOR", xDataTitleColor);
			xaxisProperties.put("DISPLAY_INTERVAL", displayInterval);
			xaxisProperties.put("DISPLAY_INTERVAL_TYPE", displayIntervalType);
			xaxisProperties.put("X_DISPLAY_FORMAT_MASK", DISPLAY_CODE);

			// indicate the new changes to db
			if (saveToDb > 0)
				Dashboardchartpropertiesutil.writePropertiesToDB(conn, xaxisProperties, presentationId);
		}
		catch(Exception e)
		{
                Logger.error(CLASS_ID, "????? exception: " + e, e);
                // The exception text becomes the error message shown with the page data.
                data.put( "ERR_MSG", e.toString() );
                return data;
		}
		finally
		{
			// Runs on the early error returns as well.
			returnConnection(conn);
		}
		// A date error, or any exception caught above, returns the page data with ERR_MSG;
		// success returns null.
		return null;
	}


    String getTemplateName()
	{
        return "dashboard_chart_properties_xaxis.htmp";
    }

    /**
     * Returns to the panel page with the same parameters, for example
     * "<page>?dashboardid=5&presentation_id=2&presentid=3&userid=9&isxdate=1&needy2=0&target_panel=<panel>".
     */
    String getSubmitPage()
	{
        int dashboardId = getIntParameterValue("dashboardid", -1, 0);
		int presentationId = getIntParameterValue( "presentation_id", -1, 0 );
		int presentId = getIntParameterValue( "presentid", -1, 0 );
		int userId = getIntParameterValue("userid", -1, 0);
		int isXDate = getIntParameterValue("isxdate", -1, 0);
		int needY2 = getIntParameterValue("needy2", -1, 0);
		String targetPanel = getStringParameterValue("target_panel", "", 0);

		String page = Dashboardchartpropertiesutil.getSubmitPanelPage(targetPanel);

		String returnValue = page +
                   "?dashboardid=" + dashboardId + "&presentation_id=" + presentationId +
		   "&presentid=" + presentId + "&userid=" + userId + "&isxdate=" + isXDate +
		   "&needy2=" + needY2 + "&target_panel=" + targetPanel;

		Logger.debug(CLASS_ID, "getSubmitPage return: " + returnValue, null);
		return (returnValue);

    }

    String getCancelPage()
	{
        // Cancelling returns to the same page as submitting.
        return getSubmitPage();
    }

    protected Object[] getAllowences(){
        // Uses the same allowed list as Dashnavig.
        return Dashnavig.ALLOWED_RESPS;
    }

   /**
     * Populates a list of fonts
     */
    static void populateFontNames( HashMap data, String[] values, String valueName, String nameName)
	{
		// A null array adds no list, leaving any earlier value under valueName unchanged.
		if ( values == null ) return;
		ArrayList list = new ArrayList();
		for ( int i=0; i< values.length; i++ )
		{
			HashMap fonts = new HashMap();
			// Each entry holds one key; with nameName "fontname" an entry is {fontname=Arial}.
			fonts.put( nameName, values[i] );
			list.add( fonts );
		}
		data.put( valueName, list );
	}
}
