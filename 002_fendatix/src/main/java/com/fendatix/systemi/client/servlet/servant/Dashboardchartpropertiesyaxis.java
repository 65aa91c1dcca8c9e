/*
 * Builds and processes a popup form for the primary Y axis or the secondary Y2 axis of a dashboard
 * chart. producePageData finds a property map in the session under "dashboardid_presentid_prop"
 * and reads either the Y_ or the Y2_ keys, chosen by target_panel. It fills the template map with
 * rotation, origin, font and color controls and marks the stored choices. validateFormData reads
 * the posted fields and writes them into that same session map, then redisplays them and checks
 * that min and max are numbers with min below max. It writes to the database only when savetodb is
 * positive. configUserInput relies on populateDropdownList having already built the lists it
 * marks, and it indexes legendImages, which producePageData fills.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

public class Dashboardchartpropertiesyaxis extends BaseFormProcessor {
    /**
     * Used as the tag for every log line and passed to getDefaultConnection.
     */
    final static String CLASS_ID = "Dashboardchartpropertiesyaxis";
	
    // ht values
    final static String HV_Y_AXIS_LABEL = "y_axis_label";
    final static String HV_Y_AXIS_LABEL_DISPLAY = "yaxislabeldisplay";
    final static String HV_Y_AXIS_LABEL_ROTATION = "yaxislabelrotation";
    final static String HV_SEL_Y_AXIS_LABEL_ROTATION = "selyaxislabelrotation";
    final static String HV_Y_DATA_LABEL_ROTATION = "ydatalabelrotation";
    final static String HV_SEL_Y_DATA_LABEL_ROTATION = "selydatalabelrotation";
    final static String HV_Y_AXIS_MIN = "y_axis_min";
    final static String HV_Y_AXIS_MAX = "y_axis_max";
    final static String HV_NEED_ORIGIN = "needorigin";
    final static String HV_Y_ORIG = "yorig";
    final static String HV_SEL_Y_ORIG = "selyorig";

    /**
     * Each color has a value entry holding a 1-based color number as text and a button entry
     * holding the matching image name from legendImages.
     */
    final static String HV_Y_AXIS_LABEL_COLOR_BUTTON = "yaxislabelcolorbutton";
    final static String HV_Y_AXIS_LABEL_COLOR_VALUE = "yaxislabelcolorvalue";
    final static String HV_Y_DATA_LABEL_COLOR_BUTTON = "ydatalabelcolorbutton";
    final static String HV_Y_DATA_LABEL_COLOR_VALUE = "ydatalabelcolorvalue";
    
    /**
     * Keys of the four font dropdown lists; producePageData fills them from the X-axis class's
     * shared font name and size arrays.
     */
    final static String HV_Y_AXIS_FONTNAMES = "yaxislabelfontnames";
    final static String HV_Y_DATA_FONTNAMES = "ydatalabelfontnames";
    final static String HV_Y_AXIS_FONTSIZES = "yaxislabelfontsizes";
    final static String HV_Y_DATA_FONTSIZES = "ydatalabelfontsizes";
	
    /**
     * Options for both rotation dropdowns, stored in the lists as strings such as "90".
     */
    final static int [] rotationArray = {0,90,180,270};
    /**
     * Origin options; only the primary Y axis form gets this dropdown.
     */
    final static String [] yOrigArray = {"Min","Max","Zero" };

    /**
     * Slot i holds "button_color_(i+1).gif", so color number n maps to legendImages[n-1] and only
     * 1 to 40 are usable.
     */
    String[] legendImages = new String [40];

    public Dashboardchartpropertiesyaxis() {
	super();
	setPopup(true);
    }

    HashMap producePageData()   {
	HashMap httab = getSessionData();
	httab.put("ERR_MSG", "");		
	Connection conn = null;	
	try {
	    conn = getDefaultConnection(CLASS_ID,false);

	    // ii 0 gives "button_color_1.gif" and ii 39 gives "button_color_40.gif"; configUserInput
	    // indexes this array, so it must be filled before that call.
	    for (int ii = 0; ii < 40; ii++)  {
		legendImages[ii] = "button_color_" + new Integer(ii + 1).toString() + ".gif";
	    }

	    // A missing parameter gives the fallback -1; these values are sent back to the form as
	    // text further down.
	    int dashboardid = getIntParameterValue("dashboardid",-1,0);
	    int presentation_id = getIntParameterValue("presentation_id",-1,0);
	    int presentid = getIntParameterValue("presentid",-1,0);
	    int userid = getIntParameterValue("userid",-1,0);
	    int isxdate = getIntParameterValue("isxdate",-1,0);
	    int needy2 = getIntParameterValue("needy2",-1,0);
	    // 2 selects the Y_ property keys and 3 the Y2_ keys; if target_panel is neither panel
	    // name, it stays 2 and no dropdown lists are built.
	    int axisNum = 2;
	    String target_panel = getStringParameterValue("target_panel","",0);
	    /////// set up dropdown list
	    if (target_panel.equalsIgnoreCase("yaxis")) {
		axisNum = 2;
		httab.put("Y1AXIS_ON","_on");
		httab.put("y1ht",new HashMap());
		httab.put("y1normal",null);
		populateDropdownList("Y",httab,true); // with origin dropdown

		// When a second axis exists but is not being edited, its entry carries y2normal as a map
		// and y2ht as null.
		if (needy2 > 0)  {
		    HashMap need_y2 = new HashMap();
		    need_y2.put("y2ht",null);
		    need_y2.put("y2normal",new HashMap());
		    addLabelNames(need_y2);
		    httab.put("needy2axis", need_y2);
		}
	    } 
	    else if (target_panel.equalsIgnoreCase("y2axis")) {
		axisNum = 3;
		HashMap need_y2 = new HashMap();
		need_y2.put("y2ht",new HashMap());
		need_y2.put("y2normal",null);
		need_y2.put("Y2AXIS_ON","_on");
		httab.put("needy2axis", need_y2);
		httab.put("y1ht",null);
		httab.put("y1normal",new HashMap());		
		populateDropdownList("Y",httab,false); // without origin dropdown
	    }	   

	    // One font-name list and one font-size list go to the axis title, and the same pair goes
	    // to the data labels.
	    Dashboardchartpropertiesxaxis.populateFontNames(httab,Dashboardchartpropertiesxaxis.chartFontNames,HV_Y_AXIS_FONTNAMES,"fontname");
	    Dashboardchartpropertiesxaxis.populateFontNames(httab,Dashboardchartpropertiesxaxis.chartFontNames,HV_Y_DATA_FONTNAMES,"fontname");		
	    Dashboardchartpropertiesxaxis.populateFontNames(httab,Dashboardchartpropertiesxaxis.javaFontSizes,HV_Y_AXIS_FONTSIZES,"fontsize");
	    Dashboardchartpropertiesxaxis.populateFontNames(httab,Dashboardchartpropertiesxaxis.javaFontSizes,HV_Y_DATA_FONTSIZES,"fontsize");		
	    httab.put("dashboardid",dashboardid+"");
	    httab.put("presentation_id",presentation_id+"");
	    httab.put("presentid",presentid+"");
	    httab.put("userid",userid+"");
	    httab.put("isxdate",isxdate+"");
	    httab.put("needy2",needy2+"");
	    httab.put("target_panel",target_panel);
	    // current_panel is set to the panel being shown so that validateFormData can tell which
	    // axis the posted fields belong to.
	    httab.put("current_panel",target_panel);
	    ///// get properties from session

	    HashMap properties = new HashMap();
	    // For example, dashboardid 5 and presentid 7 give "5_7_prop"; validateFormData builds the
	    // same key.
	    String key_prop = dashboardid + "_" + presentid + "_prop";
						
	    // The session map replaces the empty map created just above.
	    properties = (HashMap)(getSession().getValue(key_prop));
	    

	    String yAxisLabel = "";
	    String yAxisDisplay = "";
	    String yAxisLabelRotation = "";
	    String yDataLabelRotation = "";
	    String yAxisMinString = "";
	    String yAxisMaxString = "";
	    String yAxisOrigString = "";
	    String yAxisLabelColor = "";
	    String yAxisLabelFont = "";
	    String yDataLabelColor = "";
	    String yDataLabelFont = "";
	    // Only the primary axis reads an origin, so for Y2 yAxisOrigString stays "".
	    if (axisNum == 2) {
		yAxisLabel =  Dashboardchartpropertiesutil.getPropertyFromKey(properties,"Y_TITLE_TEXT");
		yAxisDisplay =  Dashboardchartpropertiesutil.getPropertyFromKey(properties,"Y_TITLE_SHOWING");
		yAxisLabelRotation =  Dashboardchartpropertiesutil.getPropertyFromKey(properties,"Y_TITLE_ROTATION");
		yDataLabelRotation =  Dashboardchartpropertiesutil.getPropertyFromKey(properties,"Y_LABLE_ROTATION");
		yAxisMinString =  Dashboardchartpropertiesutil.getPropertyFromKey(properties,"Y_MIN");
		yAxisMaxString =  Dashboardchartpropertiesutil.getPropertyFromKey(properties,"Y_MAX");
		yAxisOrigString =  Dashboardchartpropertiesutil.getPropertyFromKey(properties,"Y_ORIGIN");
		yAxisLabelColor =  Dashboardchartpropertiesutil.getPropertyFromKey(properties,"Y_TITLE_COLOR");
		yAxisLabelFont =  Dashboardchartpropertiesutil.getPropertyFromKey(properties,"Y_TITLE_FONT");
		yDataLabelColor=  Dashboardchartpropertiesutil.getPropertyFromKey(properties,"Y_LABLE_COLOR");
		yDataLabelFont =  Dashboardchartpropertiesutil.getPropertyFromKey(properties,"Y_LABLE_FONT");
	    } else if ( axisNum == 3) {
		yAxisLabel =  Dashboardchartpropertiesutil.getPropertyFromKey(properties,"Y2_TITLE_TEXT");
		yAxisDisplay =  Dashboardchartpropertiesutil.getPropertyFromKey(properties,"Y2_TITLE_SHOWING");
		yAxisLabelRotation =  Dashboardchartpropertiesutil.getPropertyFromKey(properties,"Y2_TITLE_ROTATION");
		yDataLabelRotation =  Dashboardchartpropertiesutil.getPropertyFromKey(properties,"Y2_LABLE_ROTATION");
		yAxisMinString =  Dashboardchartpropertiesutil.getPropertyFromKey(properties,"Y2_MIN");
		yAxisMaxString =  Dashboardchartpropertiesutil.getPropertyFromKey(properties,"Y2_MAX");
		yAxisLabelColor =  Dashboardchartpropertiesutil.getPropertyFromKey(properties,"Y2_TITLE_COLOR");
		yAxisLabelFont =  Dashboardchartpropertiesutil.getPropertyFromKey(properties,"Y2_TITLE_FONT");
		yDataLabelColor=  Dashboardchartpropertiesutil.getPropertyFromKey(properties,"Y2_LABLE_COLOR");
		yDataLabelFont =  Dashboardchartpropertiesutil.getPropertyFromKey(properties,"Y2_LABLE_FONT");
	    }

	    // The stored flag "T" becomes "checked" for the checkbox; any other value becomes "".
	    if (yAxisDisplay.equalsIgnoreCase("T"))
		yAxisDisplay = "checked";
	    else
		yAxisDisplay = "";
	    
	    Logger.debug(CLASS_ID, "axisNum: " + axisNum, null);
	    Logger.debug(CLASS_ID, "properties: axisLabel: " + yAxisLabel, null); 
	    Logger.debug(CLASS_ID, "properties: axisDisplay: " + yAxisDisplay, null);
	    Logger.debug(CLASS_ID, "properties: axisLabelRotation: " + yAxisLabelRotation, null);
	    Logger.debug(CLASS_ID, "properties: dataLabelRotation: " + yDataLabelRotation, null);
	    Logger.debug(CLASS_ID, "properties: yMin: " + yAxisMinString, null);
	    Logger.debug(CLASS_ID, "properties: yMax: " + yAxisMaxString, null);
	    Logger.debug(CLASS_ID, "properties: yOrig: " + yAxisOrigString, null);
	    Logger.debug(CLASS_ID, "properties: axisLabelColor: " + yAxisLabelColor, null);
	    Logger.debug(CLASS_ID, "properties: axisLabelFont: " + yAxisLabelFont, null);
	    Logger.debug(CLASS_ID, "properties: dataLabelColor: " + yDataLabelColor, null);
	    Logger.debug(CLASS_ID, "properties: dataLabelFont: " + yDataLabelFont, null);	

	    // This must run after populateDropdownList, because it marks the selected entries in those
	    // lists and reads the needorigin map.
	    configUserInput(httab,yAxisLabel,yAxisMinString,yAxisMaxString,yAxisDisplay,yAxisLabelRotation, yDataLabelRotation,yAxisOrigString,axisNum,yAxisLabelColor,yAxisLabelFont,yDataLabelColor,yDataLabelFont);

	    // needorigin is non-null only when the origin list was built, that is, on the Y panel.
	    if (httab.get(HV_NEED_ORIGIN) != null)  {
		HashMap need_origin = (HashMap)(httab.get(HV_NEED_ORIGIN));
		addLabelNames(need_origin);
		httab.put(HV_NEED_ORIGIN,need_origin);
	    }
	} catch (Exception e) {
	    Logger.error(CLASS_ID,"????? exception: " + e, e);
	    return httab;
	} finally {
	    returnConnection(conn);
	}
	return httab;
    }

    /**
     * Returns httab with ERR_MSG set when a min/max check fails, and null when the checks pass or
     * an exception is caught.
     */
    HashMap validateFormData()   {
	Logger.debug(CLASS_ID, "enter validateFormData.....", null);
	HashMap httab = getSessionData();
	Connection conn = null;		
	int savetodb = getIntParameterValue("savetodb",-1,0);
	int dashboardid = getIntParameterValue("dashboardid",-1,0);
	int presentation_id = getIntParameterValue("presentation_id",-1,0);
	int presentid = getIntParameterValue("presentid",-1,0);
	int axisNum = 2;
	// This reads the current_panel field that producePageData put on the form.
	String current_panel = getStringParameterValue("current_panel","",0);
	if (current_panel.equalsIgnoreCase("yaxis")) {
	    axisNum = 2;
	} else if (current_panel.equalsIgnoreCase("y2axis")) {
	    axisNum = 3;
	}
	Logger.debug(CLASS_ID, "currentPanel: " + current_panel, null);
	Logger.debug(CLASS_ID, "axisNum: " + axisNum, null);
	try {
	    conn = getDefaultConnection(CLASS_ID,false);
	    String key_prop = dashboardid + "_" + presentid + "_prop";
	    // The puts below go straight into this session map object, so the posted values replace
	    // the stored ones in memory.
	    HashMap properties = (HashMap)(getSession().getValue(key_prop));
	    String axisLabel = getStringParameterValue(HV_Y_AXIS_LABEL);
	    String axisDisplay = getStringParameterValue(HV_Y_AXIS_LABEL_DISPLAY);
	    String axisLabelRotation = getStringParameterValue(HV_Y_AXIS_LABEL_ROTATION);
	    String dataLabelRotation = getStringParameterValue(HV_Y_DATA_LABEL_ROTATION);
	    String axisLabelColor = getStringParameterValue(HV_Y_AXIS_LABEL_COLOR_VALUE);
	    String dataLabelColor = getStringParameterValue(HV_Y_DATA_LABEL_COLOR_VALUE);

	    String yMinString = getStringParameterValue(HV_Y_AXIS_MIN);
	    String yMaxString = getStringParameterValue(HV_Y_AXIS_MAX);
	    String yOrigString = "";
	    // Only the primary axis posts an origin; for Y2 the value stays "" and no Y2_ORIGIN key is
	    // written.
	    if (axisNum == 2)
		yOrigString = getStringParameterValue(HV_Y_ORIG);

	    // A ticked checkbox posts "on"; a missing field gives null, and both null and any other
	    // value are stored as "F".
	    if  (axisDisplay != null && axisDisplay.equalsIgnoreCase("on"))
		axisDisplay = "T";
	    else
		axisDisplay = "F";
	    String axisLabelFontFullName = "";
	    String dataLabelFontFullName = "";
	    
	    String[] labels = new String [] {"yaxis","ydata"};
	    int labelLength = labels.length;
	    // Pass 0 builds the title font from fields prefixed "yaxis", and pass 1 builds the data
	    // label font from fields prefixed "ydata".
	    for (int ii = 0; ii < labelLength; ii++) {
		String fontString = getStringParameterValue(labels[ii] + "labelfontname","Arial",0);
	
		String isbold = getStringParameterValue(labels[ii] + "labelfontb","",0);
		String isit = getStringParameterValue(labels[ii] + "labelfonti","",0);
		String fonttype = "";
		// Any non-empty posted value counts as ticked, and bold combined with italic gives
		// "bolditalic".
		if (isbold.length() > 0 && isit.length() > 0)
		    fonttype = fontString + "-" + "bolditalic";
		else if (isbold.length() > 0) 
		    fonttype = fontString + "-" + "bold";
		else if (isit.length() > 0)  
		    fonttype = fontString + "-" + "italic";
		else
		    fonttype = fontString + "-" + "plain";
		
		String fontSize = getStringParameterValue(labels[ii] + "labelfontsize","1",0);
		// Format is family-style-size: fontname Arial, bold ticked, italic not, size 12 gives
		// "Arial-bold-12"; missing fields give "Arial-plain-1".
		String fullLabelFontName = fonttype + "-" + fontSize;
		if (ii == 0)  { // title
		    axisLabelFontFullName = fullLabelFontName;
		    if (axisNum == 2)
			properties.put("Y_TITLE_FONT",fullLabelFontName);
		    else if (axisNum == 3)
			properties.put("Y2_TITLE_FONT",fullLabelFontName);
		    
		} else if (ii == 1) {
		    dataLabelFontFullName = fullLabelFontName;
		    if (axisNum == 2)
			properties.put("Y_LABLE_FONT",fullLabelFontName);
		    else if (axisNum == 3)
			properties.put("Y2_LABLE_FONT",fullLabelFontName);
		}
	    }
	    if (axisNum == 2) {
		properties.put("Y_TITLE_TEXT",axisLabel);
		properties.put("Y_TITLE_SHOWING",axisDisplay);
		properties.put("Y_TITLE_ROTATION",axisLabelRotation);
		properties.put("Y_LABLE_ROTATION",dataLabelRotation);
		properties.put("Y_MIN",yMinString);
		properties.put("Y_MAX",yMaxString);
		properties.put("Y_ORIGIN",yOrigString);
		properties.put("Y_TITLE_COLOR",axisLabelColor);
		properties.put("Y_LABLE_COLOR",dataLabelColor);
	    } else if ( axisNum == 3) {
		properties.put("Y2_TITLE_TEXT",axisLabel);
		properties.put("Y2_TITLE_SHOWING",axisDisplay);
		properties.put("Y2_TITLE_ROTATION",axisLabelRotation);
		properties.put("Y2_LABLE_ROTATION",dataLabelRotation);
		properties.put("Y2_MIN",yMinString);
		properties.put("Y2_MAX",yMaxString);
		properties.put("Y2_TITLE_COLOR",axisLabelColor);
		properties.put("Y2_LABLE_COLOR",dataLabelColor);
	    }
	    
	    // This redisplays the posted values before they are checked, so a rejected entry shows on
	    // the form with its error message.
	    configUserInput(httab,axisLabel,yMinString,yMaxString,axisDisplay,axisLabelRotation, dataLabelRotation,yOrigString,axisNum,axisLabelColor,axisLabelFontFullName,dataLabelColor,dataLabelFontFullName);
	    // An empty min or max skips the checks; the property map already holds the posted values,
	    // and an error return skips only the database write.
	    if (yMinString != null && yMinString.length() > 0)  {
		if ( !Dashboardutil.isNumber(yMinString)) {
		    httab.put("ERR_MSG",getResource().getString("ymin_not_number"));
		    return httab;
		}
	    }
	    if (yMaxString != null && yMaxString.length() > 0) {
		if ( !Dashboardutil.isNumber(yMaxString)) {
		    httab.put("ERR_MSG",getResource().getString("ymax_not_number"));
		    return httab;
		}
	    }
	    // Min must be strictly below max, so min "10" with max "10" is rejected.
	    if (yMinString != null && yMinString.length() > 0 &&  yMaxString != null && yMaxString.length() > 0) {
		if (Dashboardutil.getDoubleFromString(yMinString) >= Dashboardutil.getDoubleFromString(yMaxString) )  {
		    httab.put("ERR_MSG",getResource().getString("ymin_no_less_than_ymax"));
		    return httab;
		}
	    }
	    // A missing savetodb parameter gives -1, so the properties stay only in the session map.
	    if (savetodb > 0) 
		Dashboardchartpropertiesutil.writePropertiesToDB(conn,properties,presentation_id);
	} catch (Exception e) {
	    Logger.error(CLASS_ID,"????? exception: " + e, e);
	    return null;
	} finally {
	    returnConnection(conn);
	}
	return null;
    }

    String getTemplateName()    {
	return "dashboard_chart_properties_yaxis.htmp";
    }
    /**
     * The page comes from Dashboardchartpropertiesutil.getSubmitPanelPage(target_panel), and the
     * same identifying parameters are repeated as a query string, such as
     * "?dashboardid=5&presentation_id=3&presentid=7&...".
     */
    String getSubmitPage()  {
	int dashboardid = getIntParameterValue("dashboardid",-1,0);
	int presentation_id = getIntParameterValue("presentation_id",-1,0);
	int presentid = getIntParameterValue("presentid",-1,0);
	int userid = getIntParameterValue("userid",-1,0);
	int isxdate = getIntParameterValue("isxdate",-1,0);
	int needy2 = getIntParameterValue("needy2",-1,0);
	String target_panel = getStringParameterValue("target_panel","",0);
	String next_panelpage = Dashboardchartpropertiesutil.getSubmitPanelPage(target_panel);		
	
	String nextpage = next_panelpage + "?dashboardid=" + dashboardid + "&presentation_id=" + presentation_id + "&presentid=" + presentid + "&userid=" + userid + "&isxdate=" + isxdate + "&needy2=" + needy2 + "&target_panel=" + target_panel;
	Logger.debug(CLASS_ID, "getSubmitPage return: " + nextpage, null);
	return nextpage;
    }
    /**
     * Cancel sends the user to the same page as submit.
     */
    String getCancelPage()  {
	return getSubmitPage();
    }
    protected Object[] getAllowences()  {
	return Dashnavig.ALLOWED_RESPS;
    }
    /**
     * Builds each option list as maps with one entry each. Axis "X" uses the x-prefixed keys and
     * any other axis the Y keys; the boolean controls only whether the origin list is built.
     */
    static void populateDropdownList(String axis,HashMap httab, boolean needy2)  {
	ArrayList ar = new ArrayList();
	for (int ii = 0; ii < rotationArray.length; ii++)  {
	    HashMap ht = new HashMap();
	    if (axis.equalsIgnoreCase("X")) 
		ht.put("xaxislabelrotation",rotationArray[ii]+"");
	    else
		ht.put(HV_Y_AXIS_LABEL_ROTATION,rotationArray[ii]+"");
	    ar.add(ht);
	}
	if (axis.equalsIgnoreCase("X")) 
	    httab.put("selxaxislabelrotation",ar);
	else
	    httab.put(HV_SEL_Y_AXIS_LABEL_ROTATION,ar);

	ArrayList ar1 = new ArrayList();
	for (int ii = 0; ii < rotationArray.length; ii++)  {
	    HashMap ht = new HashMap();
	    if (axis.equalsIgnoreCase("X")) 
		ht.put("xdatalabelrotation",rotationArray[ii]+"");
	    else
		ht.put(HV_Y_DATA_LABEL_ROTATION,rotationArray[ii]+"");
	    ar1.add(ht);
	}
	if (axis.equalsIgnoreCase("X")) 
	    httab.put("selxdatalabelrotation",ar1);
	else
	    httab.put(HV_SEL_Y_DATA_LABEL_ROTATION,ar1);

	// The origin list sits inside its own needorigin map, which configUserInput later reads for
	// the primary axis.
	if (needy2) {
	    ArrayList ar2 = new ArrayList();
	    for (int ii = 0; ii < yOrigArray.length; ii++)  {
		HashMap ht = new HashMap();
		ht.put(HV_Y_ORIG,yOrigArray[ii]);
		ar2.add(ht);
	    }
	    HashMap need_origin = new HashMap();
	    need_origin.put(HV_SEL_Y_ORIG,ar2);
	    httab.put(HV_NEED_ORIGIN,need_origin);
	} else {
	    httab.put(HV_NEED_ORIGIN,null);
	}
    }

    /**
     * Writes one axis's values into the template map, turning stored strings into checkbox state,
     * selected dropdown entries, color buttons and font controls; callers pass either stored
     * properties or just-posted fields.
     */
    void configUserInput(HashMap httab,String yAxisLabel,String yAxisMinString, String yAxisMaxString, String yAxisDisplay,String yAxisLabelRotation,String yDataLabelRotation,String yAxisOrigString,int axisNum,String yAxisLabelColor,String yAxisLabelFont, 
			 String yDataLabelColor,String yDataLabelFont)  {
	
	httab.put(HV_Y_AXIS_LABEL,yAxisLabel);
	httab.put(HV_Y_AXIS_MIN,yAxisMinString);
	httab.put(HV_Y_AXIS_MAX,yAxisMaxString);
	// This accepts both the stored "T" and an already converted "checked", so both callers get the
	// same checkbox result.
	if (yAxisDisplay.equalsIgnoreCase("T") || yAxisDisplay.equalsIgnoreCase("checked") )
	    yAxisDisplay = "checked";
	else
	    yAxisDisplay = "";
	httab.put(HV_Y_AXIS_LABEL_DISPLAY,yAxisDisplay);

	Dashboardchartpropertiesutil.setSelectedDropdownList(httab,HV_SEL_Y_AXIS_LABEL_ROTATION, HV_Y_AXIS_LABEL_ROTATION, yAxisLabelRotation);
	Dashboardchartpropertiesutil.setSelectedDropdownList(httab,HV_SEL_Y_DATA_LABEL_ROTATION, HV_Y_DATA_LABEL_ROTATION, yDataLabelRotation);
	// This depends on populateDropdownList having stored the needorigin map, which only happens
	// when the origin list is requested.
	if (axisNum == 2) {
	    HashMap ht = (HashMap)(httab.get(HV_NEED_ORIGIN));
	    Dashboardchartpropertiesutil.setSelectedDropdownList(ht, HV_SEL_Y_ORIG, HV_Y_ORIG, yAxisOrigString);
	}

	// An empty color gives 1. A non-numeric string makes Integer.valueOf throw, and a number
	// outside 1 to 40 falls outside legendImages; "3" gives button_color_3.gif.
	int labelColor = 1;
	if (yAxisLabelColor.length() > 0)
	    labelColor = Integer.valueOf(yAxisLabelColor).intValue();
	int dataColor = 1;
	if (yDataLabelColor.length() > 0)
	    dataColor =  Integer.valueOf(yDataLabelColor).intValue();
	httab.put(HV_Y_AXIS_LABEL_COLOR_VALUE,labelColor+"");				
	httab.put(HV_Y_AXIS_LABEL_COLOR_BUTTON,legendImages[labelColor-1]);
	httab.put(HV_Y_DATA_LABEL_COLOR_VALUE,dataColor+"");				
	httab.put(HV_Y_DATA_LABEL_COLOR_BUTTON, legendImages[dataColor-1]);
			
	// Dashboardutil splits a font string such as "Arial-bold-12" into family, style and size; the
	// bold and italic check keys are only ever set here, never removed.
	String labelFont = yAxisLabelFont;
	Dashboardchartpropertiesutil.setSelectedDropdownList(httab,HV_Y_AXIS_FONTNAMES, "fontname",Dashboardutil.getFontFamily(labelFont));				
	if (Dashboardutil.isBold(labelFont))
	    httab.put("yaxislabelfontb_checked",  "checked");
	if (Dashboardutil.isItalic(labelFont))
	    httab.put("yaxislabelfonti_checked",  "checked");
	Dashboardchartpropertiesutil.setSelectedDropdownList(httab,HV_Y_AXIS_FONTSIZES, "fontsize",Dashboardutil.getFontSize(labelFont));				

	String dataFont = yDataLabelFont;
	Dashboardchartpropertiesutil.setSelectedDropdownList(httab,HV_Y_DATA_FONTNAMES, "fontname", Dashboardutil.getFontFamily(dataFont));				
	if (Dashboardutil.isBold(dataFont))
	    httab.put("ydatalabelfontb_checked",  "checked");
	if (Dashboardutil.isItalic(dataFont))
	    httab.put("ydatalabelfonti_checked",  "checked");
	Dashboardchartpropertiesutil.setSelectedDropdownList(httab,HV_Y_DATA_FONTSIZES, "fontsize",Dashboardutil.getFontSize(dataFont));				
    }

}
