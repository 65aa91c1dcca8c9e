/*
 * Builds the page data for a dashboard view: a grid of chart cells, each filled by querying
 * per-metric database views and turning the rows into series, legend, tooltip and axis maps that a
 * page template renders. producePageData walks the grid row by row and resolves each cell's
 * presentation and assigned metric columns. It then calls applyMetric for non-pie charts or
 * applyMetricToPie for pies; both run SQL through SQLHelper with a ResultHandler callback and
 * write into the shared cell map and the request's page map. Finished cells, legends, queries and
 * built server charts are kept in the HTTP session under keys made of dashboard id and cell
 * position, so a later request for one cell can reuse the others. Chart sizes and the point cap
 * come from controller properties that the constructor copies into static fields shared by every
 * instance.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.klg.jclass.schart.JCServerChart;
import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.awt.Dimension;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import lombok.SneakyThrows;

/**
 * Form processor whose producePageData builds the dashboard grid. The static fields below are key
 * names, lookup tables and configuration shared by all requests; the constructor rewrites some of
 * them.
 */
public final class Dashboardview extends BaseFormProcessor
{
    /**
     * Values stored under the dataformat key of a chart data group: GENERAL for time-axis series
     * that have no explicit x column, ARRAY for series read at one instance with an explicit x
     * column or for pies.
     */
    static final String FORMAT_ARRAY = "ARRAY";
    static final String FORMAT_GENERAL = "GENERAL";
    /**
     * Keys used in the cell and page maps. The template sees the string, not the constant name, so
     * changing a string breaks every reader of that key.
     */
    static final String HV_AREA_ACTION = "areaaction";
    static final String HV_BACKGROUND = "background";
    static final String HV_BG_COLOR = "bgcolor";
    static final String HV_BORDER_TYPE = "bordertype";
    static final String HV_BORDER_TYPE_VALUE = "bdtype";
    static final String HV_BORDER_WIDTH = "borderwidth";
    static final String HV_BORDER_WIDTH_VALUE = "bdwidth";
    static final String HV_CHART_FULL_NAME = "chartfullname";
    static final String HV_CHART_INDEX = "chartindex";
    static final String HV_COLOR_SCHEMA = "colorschema";
    static final String HV_DASHBOARD_ID = "dashboardid";
    static final String HV_DATA_FORMAT = "dataformat";
    static final String HV_FILL_COLOR = "fillcolor";
    static final String HV_INSTANCE = "baseinstance";
    static final String HV_LABEL = "xlabel";
    static final String HV_LEGEND = "legend";
    static final String HV_LEGEND_IMAGE_NAME = "legendimagename";
    static final String HV_LEGEND_LABEL = "legendlabel";
    static final String HV_LEGEND_SPACE = "legendspace";
    static final String HV_LEGEND_SUB_LABEL = "sublabel";
    static final String HV_LINE_COLOR = "linecolor";
    static final String HV_SYMBOL_COLOR = "symbolcolor";
    static final String HV_LINE_WIDTH = "linewidth";
    static final String HV_NO_ASSOC = "noassoc";
    static final String HV_MT_REFRESH = "metarefresh";
    static final String HV_LABEL_AXIS = "labelaxis";
    static final String HV_NUMBER_AXIS = "numberaxis";
    static final String HV_MULTIPLE_ASSOC = "multipleassoc";
    static final String HV_ORIG_XDATA = "origxdata";
    static final String HV_ORIG_XLABEL = "origxlabel";
    static final String HV_ORIG_POS_INDEX = "origposindex";
    static final String HV_PIEDATA = "piedata";
    static final String HV_POINTS = "points";
    static final String HV_POS_INDEX = "posindex";
    static final String HV_PRESENT_HEIGHT = "height";
    static final String HV_PRESENT_WIDTH = "width";
    static final String HV_REFRESH = "refresh";
    static final String HV_REPORT_DRILL = "drillreport";
    static final String HV_REPORT_ID = "reportid";
    static final String HV_SERDATA = "serdata";
    static final String HV_SERIES = "series";
    static final String HV_SERIESNUM = "seriesnum";
    static final String HV_USER_ID = "userid";
    static final String HV_VALUE = "value";
    static final String HV_WRAP_LABEL = "wrapxlabel";
    static final String HV_XDATA = "xdata";
    static final String HV_YDATA = "ydata";
    /**
     * Default pie size in pixels, kept as strings. The constructor may replace both from
     * PRESENTATION_PIE_SIZE, and because they are static the change applies to every instance.
     */
    static String PIE_WIDTH = "180";
    static String PIE_HEIGHT = "180";
    /**
     * Five width/height pairs for non-pie charts. PRESENTATION_CHARTS_SIZE overwrites entries from
     * the first onward and leaves any entry it does not reach at these defaults.
     */
    static String OTHERS_WIDTH[] = {
        "540", "375", "250", "250", "250"
    };
    static String OTHERS_HEIGT[] = {
        "380", "270", "180", "180", "180"
    };
    private static final String CLASS_ID = "Dashboardview";
    /**
     * Forty legend image file names, rebuilt on each page request as legend_1_rect.gif through
     * legend_40_rect.gif under the class lock.
     */
    static String legendImages[] = new String[40];
    static final int DEFAULT_COLOR = 16;
    static final int X_LABEL_CHARS = 10;
    static final int X_LABEL_CHARS_DETACH = 15;
    /**
     * Forty colour codes. The OUTLINE_COLOR chart property is a 1-based index into this table, so
     * the default property value 1 picks the first entry.
     */
    static final String legendColors[] = {
        "#000000", "#CC3333", "#007700", "#004400", "#333399", "#000077", "#003399", "#333333", "#770000", "#FF6600", 
        "#666633", "#008800", "#339999", "#0000FF", "#006699", "#777777", "#FF0000", "#FFCC00", "#66CC00", "#00BB00", 
        "#33CCFF", "#6666FF", "#CC66CC", "#AAAAAA", "#FF33FF", "#FFCC66", "#FFFF00", "#00FF00", "#99FFFF", "#66CCFF", 
        "#993366", "#DDDDDD", "#FFCCCC", "#FFCC99", "#FFFF99", "#CCFFCC", "#CCFFFF", "#99CCFF", "#9966CC", "#FFFFFF"
    };
    static final int pieColors[] = {
        16, 17, 19, 20, 22, 13, 24, 27, 29, 30, 
        38, 32, 9, 10, 6, 26, 0, 1, 2, 3, 
        4, 5, 7, 8, 11, 12, 14, 15, 18, 21, 
        23, 25, 28, 31, 33, 34, 35, 36, 37, 39
    };

    /**
     * TIME_UNIT_VALS and FACTORS are parallel arrays: FACTORS[i] is the length of unit i in days,
     * for example 1/24 for HOURS and 1/86400 for SECONDS. findUnitIndex maps a factor back to its
     * unit name.
     */
    static final String TIME_UNIT_VALS[] = {
        "SECONDS", "MINUTES", "HOURS", "DAYS", "WEEKS", "MONTHS", "YEARS"
    };
    static final double FACTORS[] = {
        1.1574074074074073E-005D, 0.0006944444444444444D, 0.041666666666666664D, 1.0D, 7.0D, 30.0D, 365.0D
    };
    
    static final String HV_SINGLE_DASH = "singledashboard";

    static final String HV_SINGLE_REPORT = "singlereport";
    static final String HV_CHILD_DASH_ID = "childdashboardid";

    static final String AREA_GRAPH = "Area";
    static final String PLOT_GRAPH = "Plot";
    static final String BAR_GRAPH = "Bar";
    static final String PIE_GRAPH = "Pie";
    static final String THREED_BAR_GRAPH = "THREED_BAR";
    static final String HV_TIME_AXIS = "timeaxis";
    static final String HV_TIME_UNIT = "unit";
    static final String HV_TIME_BASE = "base";
    static final String HV__TIME_BASE = ":base";
    static final String BASE_INTERVAL = "baseinterval";
    static final int X_AXIS_ID = 1;
    /**
     * Cap on rows read per series or per pie. -1, or any value up to 0, means no cap, because
     * every check tests maxPoints > 0. The constructor sets it from MAX_POINTS_PER_LINE.
     */
    static int MAX_POINTS = -1;
    /**
     * Shared formatter for time-axis base labels. SimpleDateFormat is not thread-safe, so
     * formatTimeBase locks on this instance.
     */
    static final SimpleDateFormat TIME_BASE_FMT = new SimpleDateFormat("EEE MMMM dd HH:mm:ss yyyy");
    /**
     * Date pattern in the database TO_DATE syntax; it matches the literal applyMetric writes when
     * it builds an x range from xmin and xmax.
     */
    static final String oracleFormat = "'Dy Mon dd hh24:mi:ss yyyy'";
    public static HashMap dataSeriesIdList = new HashMap();
    /**
     * Request counter shared by all instances. producePageData increments it inside a lock on the
     * class and copies it into the page and into each cell under the key count.
     */
    static int count = 0;
    static final int REFRESH_FACTOR = 60;
    /**
     * Pie slice limit that includes the Others slice. Above this many positive values, the first
     * 39 keep their own slices and the rest are summed into one.
     */
    static final int MAX_PIE_SLICES = 40;
    public static final boolean debug = true;

    /**
     * Reads the size and point-cap properties into the static fields. Every construction rereads
     * them, so a changed property takes effect at the next instance, for all instances.
     */
    public Dashboardview()
    {
        // Expected form is width,height, for example 200,150. A lone width leaves PIE_HEIGHT
        // unchanged.
        String piechartsize = Controller.getProperties().getProperty("PRESENTATION_PIE_SIZE", "");
        if(piechartsize.length() > 0)
        {
            StringTokenizer st = new StringTokenizer(piechartsize, ",");
            if(st.hasMoreTokens())
                try
                {
                    // Parsing and re-formatting normalise the number, so 0200 becomes 200. A token
                    // with spaces fails parseInt and is logged, leaving the default. If the width
                    // parses but the height does not, the new width is kept.
                    PIE_WIDTH = Integer.toString(Integer.parseInt(st.nextToken()));
                    if(st.hasMoreTokens())
                        PIE_HEIGHT = Integer.toString(Integer.parseInt(st.nextToken()));
                }
                catch(NumberFormatException e)
                {
                    Logger.error("Dashboardview", (new StringBuilder()).append("Invalid format of pie chart size property ").append(piechartsize).toString(), null);
                }
        }
        // Expected form is width,height pairs separated by semicolons. For example 600,400;300
        // sets OTHERS_WIDTH[0]=600, OTHERS_HEIGT[0]=400 and OTHERS_WIDTH[1]=300, while
        // OTHERS_HEIGT[1] stays 270. Pairs beyond the fifth are ignored.
        piechartsize = Controller.getProperties().getProperty("PRESENTATION_CHARTS_SIZE", "");
        if(piechartsize.length() > 0)
        {
            StringTokenizer st = new StringTokenizer(piechartsize, ";");
            int count = 0;
            while(count < OTHERS_WIDTH.length && st.hasMoreTokens()) 
            {
            	String ssize = st.nextToken();
            	StringTokenizer st1 = new StringTokenizer(ssize, ",");
                if(st1.hasMoreTokens())
                    try
                    {
                        OTHERS_WIDTH[count] = Integer.toString(Integer.parseInt(st1.nextToken()));
                        if(st1.hasMoreTokens())
                            OTHERS_HEIGT[count] = Integer.toString(Integer.parseInt(st1.nextToken()));
                    }
                    catch(NumberFormatException e)
                    {
                        Logger.error("Dashboardview", (new StringBuilder()).append("Invalid format of pie chart size property ").append(ssize).toString(), null);
                    }
                
                // The index advances even when a pair fails to parse, so a bad pair does not shift
                // later pairs into its slot.
                count++;
            }
        }
        String maxpoints = Controller.getProperties().getProperty("MAX_POINTS_PER_LINE", "");
        // MAX_POINTS stays -1, meaning no cap, when the property is absent or empty.
        if(maxpoints.length() > 0)
            MAX_POINTS = Dashboardutil.getIntFromString(maxpoints);
        setPopup(false);
    }

    /**
     * Builds the map the dashboard template renders. It reads request parameters, checks access,
     * gets a pooled connection, then fills a size.height by size.width grid of cell maps.
     * Connection and privilege failures return early with an error key. Any exception inside the
     * main try is logged and returns the page built so far. The connection is returned on every
     * path after it is obtained.
     */
    HashMap producePageData()
    {
        int did = getIntParameterValue("dashboardid", -1, 0);
        int presentId = getIntParameterValue("presentid", -1, 0);
        // Clears session values tied to this dashboard and presentation before rebuilding, so the
        // filters and cached data from a previous view do not carry over.
        Filterchartutil.clearnDashSessionValues(getSession(), presentId, did);
        HashMap pageData = new HashMap();
        getSession().getId();
        // Marks the response as not cacheable, so each view of the dashboard triggers a fresh
        // build.
        resp.setHeader("Cache-Control", "no-cache");
        String isDetachChart = getStringParameterValue("detach");
        int isRolling = getIntParameterValue("rolling", -1, 0);
        int rollId = getIntParameterValue("rollid", -1, 0);
        String inline = getStringParameterValue("inline", "no", 0);
        String page = getStringParameterValue("wrapper", "yes", 0);
        setPopup(false);
        // A detached chart or a rolling view always renders without the page wrapper. Otherwise
        // WAP devices, inline=yes and wrapper=no also select the popup form.
        if(isDetachChart != null || isRolling >= 0)
        {
            setPopup(true);
        } else
        if(isWapDevice() || inline.equals("yes") || page.equals("no"))
            setPopup(true);
        pageData.clear();
        String inflg = getStringParameterValue("inflg", "", 0);
        String par = getStringParameterValue("par", "-1", 0);
        String infocenid = getStringParameterValue("infocenid", "-1", 0);
        // With inflg=true the page is built inside an info-center tab set keyed by par and
        // infocenid. Otherwise the dashboard-management menu entry is highlighted through DSH_MNG.
        if(inflg.equals("true"))
        {
            int parId = Dashboardutil.getIntFromString(par);
            int infocenId = Dashboardutil.getIntFromString(infocenid);
            InfocenterTabs infocenterTab = new InfocenterTabs();
            infocenterTab.init(parId, infocenId, pageData, this);
            infocenterTab.highlight(pageData, this);
        } else
        {
            pageData.put("DSH_MNG", "_on");
        }
        pageData.put("helppage", "View_Dashboards_and_Charts.htm");
        // The counter and the legend names are static and shared by concurrent requests, so both
        // are updated under the class lock. count is read back inside the same block, so the page
        // gets the value this request produced.
        synchronized(Dashboardview.class)
        {
        count++;
        pageData.put("count", (new StringBuilder()).append("").append(count).toString());
        pageData.put("isDetachChart", isDetachChart);
        pageData.put("isRolling", (new StringBuilder()).append("").append(isRolling).toString());
        for(int i = 0; i < 40; i++)
            legendImages[i] = (new StringBuilder()).append("legend_").append((new Integer(i + 1)).toString()).append("_rect.gif").toString();
        }

        int dashViewID = getIntParameterValue("dash_view_id", -1, 0);
        pageData.put("dash_view_id", (new StringBuilder()).append("").append(dashViewID).toString());
        // setDashMisc fills this with the grid's column count (width) and row count (height).
        Dimension size = new Dimension();
        String enterprise_id = getSession().getValue("enterpriseid").toString();
        String user_id = getSession().getValue("userid").toString();
        Connection con;
        // A null connection is turned into an SQLException so both failure forms reach the same
        // catch, which returns the page with the localised connection alert.
        try
        {
            con = getDefaultConnection(CLASS_ID, false);
            if(con == null)
                throw new SQLException("No connections available.");
        }
        catch(SQLException sqle)
        {
            pageData.put("error", getResource().getString("connectionalert"));
            return pageData;
        }
        pageData.put("refreshitself", "1");
        // The privilege check runs only for a positive dashboard id. With no id given, setDashMisc
        // resolves which dashboard to show.
        if(did > 0)
        {
            if(!Dashboarddetails.isLegalDashboard(con, enterprise_id, user_id, (new StringBuilder()).append("").append(did).toString()))
            {
                pageData.put("error", getResourceMsg("no_previleges"));
                // This early return happens before the main try, so it must hand the connection
                // back itself.
                returnConnection(con);
                return pageData;
            }
        }
        HashMap row[];
        try
        {
            pageData.put("userid", getSession().getValue("userid").toString());
            pageData.put("ENTERPRISE_ID", getSession().getValue("enterpriseid").toString());
            DashboardDB.setChartCategory(pageData, con, isWapDevice(), getSession().getValue("userid").toString(), getSession().getValue("enterpriseid").toString());
            // presentationSwitch must have been put by setChartCategory. A missing value throws
            // here, and the catch below returns the partial page.
            String presentationSwitch = pageData.get("presentationSwitch").toString();
        	
            // Fills pageData with the resolved dashboardid and other page-wide values, and writes
            // the grid dimensions into size.
            DashboardDB.setDashMisc(getStringParameterValue("firsttime"), did, pageData, size, con, getSession().getValue("userid").toString(), isWapDevice(), getResource().getString("no_default_dash"), isRolling, rollId, getSession().getValue("enterpriseid").toString(), (String)getSession().getValue("enterpriselogourl"), (String)getSession().getValue("enterprisename"), getStringParameterValue("clientHeight"), getStringParameterValue("clientWidth"));
            int didInt;
            // didInt is taken from what setDashMisc resolved, not from the request, and falls back
            // to -1 when that value is not numeric.
            try
            {
                didInt = Integer.parseInt((String)pageData.get("dashboardid"));
            }
            catch(NumberFormatException e)
            {
                didInt = -1;
            }
            ArrayList dashViewList = null;
            HashMap dashviews = null;
            dashViewList = Filterchartutil.getDashViewList(con, dashViewID, didInt);
            // The view switcher is offered only when the dashboard has more than one view;
            // otherwise hasdashview is null and the template omits it.
            if(dashViewList.size() > 1)
            {
                dashviews = new HashMap();
                dashviews.put("dashviews", dashViewList);
                addLabelNames(dashviews);
            }
            pageData.put("hasdashview", dashviews);
            pageData.put("selecteddid", (new StringBuilder()).append("").append(didInt).toString());
            row = new HashMap[size.height];
            pageData.put("size_width", (new StringBuilder()).append("").append(size.width).toString());
            pageData.put("size_height", (new StringBuilder()).append("").append(size.height).toString());
            
         // support send Dashboard As zaplet Link
            boolean sendDashAsZapletLink =  Boolean.valueOf(Controller.getProperty("ENABLE_DASHBOARD_SEND_AS_ZAPLET_LINK")).booleanValue();
            
            
            // Cells are numbered row by row: position = k + i * size.width, so in a grid 3 wide
            // the cell at row 1, column 2 is position 5. This position serves as the presentation
            // index in queries and in session keys.
            for(int i = 0; i < size.height; i++)
            {
                HashMap col[] = new HashMap[size.width];
                row[i] = new HashMap();
                row[i].put("dashboardcol", col);
                for(int k = 0; k < size.width; k++)
                {
                    HashMap dash = new HashMap();
                    col[k] = dash;
                    // This local count shadows the static request counter until the end of the
                    // cell; Dashboardview.count further down reaches the static one.
                    int count = k + i * size.width;
                    // When a single cell is requested (detach, or presentid given), only that
                    // position is rebuilt. When not detaching, the other cells come back from the
                    // session so the page still shows them. A detached chart shows one cell alone,
                    // so the rest are left null.
                    if(isDetachChart != null || presentId >= 0)
                    {
                        pageData.put("presentid", (new StringBuilder()).append("").append(presentId).toString());
                        if(k + i * size.width != (new Integer(presentId)).intValue())
                        {
                            Logger.debug(CLASS_ID, (new StringBuilder()).append("presentid: ").append(count).append(" has been bypassed...").toString(), null);
                            if(isDetachChart == null)
                            {
                                Logger.debug(CLASS_ID, (new StringBuilder()).append("presentid: ").append(count).append(" get from memory...").toString(), null);
                                col[k] = Dashboardchartoutput.getHashForChart(getSession(), didInt, count);
                                // An empty cached map means nothing was stored for that position,
                                // so the cell is left out.
                                if(col[k].isEmpty())
                                    col[k] = null;
                                continue;
                            }
                            col[k] = null;
                            continue;
                        }
                    }
                    
                    
                    
                    HashMap lookupTable[] = SQLHelper.getLookupTable(con, "DISP_DASHBOARD_IN_TYPE");
                    HttpSession session = getSession();
                    // These checks throw into the outer catch, which ends the whole page build,
                    // not just this cell.
                    if(session == null)
                        throw new Exception("No session exists.");
                    Object obj = session.getValue("userid");
                    if(obj == null)
                        throw new Exception("No user id in current session.");
                    if(req == null)
                        throw new Exception("Http request variable not initialized.");
                    // Fills the cell with its chart type, reload query and other presentation
                    // settings. reloadquery is copied to the page for each built cell, so the last
                    // built cell's value is the one kept.
                    DashboardDB.setPresentationMisc(didInt, count, lookupTable, dash, con, obj.toString(), req.getQueryString());
                    pageData.put("reloadquery", dash.get("reloadquery"));
                    String chart_type = (String)dash.get("charttype");
                    boolean isPie = false;
                    
                    // Resolves the stored presentation id for this cell position; chart
                    // properties, colour conditions and filters below are all keyed on it rather
                    // than on the position.
                    long presentationId = Dashboardlayout.getPresentationId(con, this, didInt, count, true);
                    dash.put("ENTERPRISE_ID", getSession().getValue("enterpriseid").toString());
                    // chart properties
                    HashMap propertyHash = DashboardDB.setChartProperties(didInt, presentationId, dash, con, getSession().getValue("userid").toString());
                    ArrayList columns = DashboardDB.getAssignedMetricColumns(con, (new StringBuilder()).append("").append(didInt).toString(), (new StringBuilder()).append("").append(count).toString(), chart_type);
                    // A cell with no assigned metric columns is dropped (set to null) and skips
                    // all the work below.
                    if(columns.size() <= 0)
                    {
                        col[k] = null;
                        continue;
                    }
                    ArrayList colorCondList = DashboardDB.getAssignedConditions(con, (new StringBuilder()).append("").append(presentationId).toString());
                    String singleInstMethod = getStringParameterValue("STARTING_INSTANCE_ID", "-1", 0);
                    String offsetInstMethod = getStringParameterValue("OFFSET_INSTANCE_ID", "-1", 0);
                    dash.put("presentationSwitch", pageData.get("presentationSwitch"));
                    DashboardDB.setMultAssoc(didInt, presentationId, count, dash, con, getSession().getValue("userid").toString(), singleInstMethod, offsetInstMethod, inflg, par, infocenid);
                    // The comparison is case-insensitive, so PIE and pie also select the pie path.
                    boolean isNotPie = !"Pie".equalsIgnoreCase(chart_type);
                    isPie = !isNotPie;
                    // Computes the cell's width and height from the pie or non-pie sizes and any
                    // width/height request parameters. The server chart build below reads these
                    // keys back.
                    DashboardDB.setChartParams(isPie, isNotPie, dash, size, getStringParameterValue("width", "", 0), getStringParameterValue("height", "", 0));
                    ArrayList chartData = new ArrayList();
                    ArrayList legends = new ArrayList();
                    dash.put("chartdata", chartData);
                    dash.put("legend", legends);
                    boolean is_3D = false;
                    // Some setter above must have put baseinterval as a Double. applyMetric
                    // subtracts it from SYSDATE to form the time window for series with no
                    // explicit x column.
                    double baseInterval = ((Double)dash.get("baseinterval")).doubleValue();
                    // -1 marks no factor. applyMetric then uses one day per x unit.
                    double lufactor = -1.0D;
                    if(dash.get("lufactor") != null && dash.get("lufactor").toString().length() > 0)
                        lufactor = ((Double)dash.get("lufactor")).doubleValue();
                    Logger.debug(CLASS_ID, (new StringBuilder()).append("factor: ").append(lufactor).toString(), null);
                        
                    boolean hasAxisOne = false;
                    // stays true while no column delivered any data
                    boolean dbstringstats = true;
                    ArrayList paramValues = new ArrayList();
                    ArrayList pieParamValues = new ArrayList();
                    String lastTypeName = "";
                    int lastAxisNum = 0;
                    // noEmptySeriesOfPreviousType counts series with data in the current
                    // chart-type group, starting at 1, and resets when a new group starts.
                    // notEmptySeries counts across the whole cell. prevMaxPoints keeps the largest
                    // point count seen so far.
                    int noEmptySeriesOfPreviousType = 1;
                    int notEmptySeries = 1;
                    int prevMaxPoints = 0;
                    String param_mapp = getStringParameterValue("PARAMETERS_FOR_REQ", "", 0);
                    int single = getIntParameterValue("single", -1, 0);
                    // A single dashboard opened from a parent builds its parameter string from the
                    // parent's clicked point via setParamPairValue, replacing PARAMETERS_FOR_REQ.
                    if(single > 0)
                    {
                        Logger.debug(CLASS_ID, "it's a direct single dashboard....", null);
                        int parent_did = getIntParameterValue("parent_did", -1, 0);
                        int parent_pid = getIntParameterValue("parent_pid", -1, 0);
                        param_mapp = setParamPairValue(con, parent_did, didInt, parent_pid, pageData);
                    }
                    Logger.debug(CLASS_ID, (new StringBuilder()).append("encoded parameter string: ").append(param_mapp).toString(), null);
                    param_mapp = Reportsutils.decodeNonAN(param_mapp);
                    Logger.debug(CLASS_ID, (new StringBuilder()).append("undecoded parameter string: ").append(param_mapp).toString(), null);
                    DashboardDB.replaceDashChartName(pageData, dash, param_mapp);
                    // needy2 stays 0 unless some column is on axis 3.
                    dash.put("needy2", "0");
                    ArrayList filters = Filterchartutil.getAppliedDataFilters(getSession(), con, didInt, presentationId, dashViewID);
                    
                    // Sort columns common to the chart are added to every SELECT below and
                    // collected per point, so that points from several series can be merged and
                    // reordered afterwards.
                    ArrayList availColumns = Dashboardchartpropertiessort.getAvailColumns(con, (new StringBuilder()).append("").append(didInt).toString(), (new StringBuilder()).append("").append(presentationId).toString());
                    
                    ArrayList commonSortCol = Dashboardutil.getCommonSortCols(dash,availColumns);
                    for(int j = 0; j < columns.size(); j++)
                    {
                        HashMap curColumnMap = (HashMap)columns.get(j);
                        if(!DashboardDB.isValidAssignedDataColumn(curColumnMap))
                        	continue;
                        Timestamp timestamp_sysdate1 = (Timestamp)curColumnMap.get("SYSDATE");
                        pageData.put("sysdate", formatTimeBase(timestamp_sysdate1));
                        // AXIS_NUM 1 only records that such a column exists and reads no data. 3
                        // sets the second y axis flags. Any other value reads data with no y2
                        // flags.
                        int axisNum = (new Integer(Dashboardchartpropertiesutil.getPropertyFromKey(curColumnMap, "AXIS_NUM"))).intValue();
                        if(axisNum == 1)
                        {
                            hasAxisOne = true;
                        } else
                        {
                            if(axisNum == 3)
                            {
                                dash.put("hasy2", "T");
                                dash.put("needy2", "1");
                            }
                            String curTypeName = Dashboardchartpropertiesutil.getPropertyFromKey(curColumnMap, "PRESENTATION_TYPE");
                            // A new chart data group starts whenever the presentation type or axis
                            // differs from the previous data column. For example, columns Bar,
                            // Bar, then Line on axis 3 give two groups, the first holding two
                            // series. Columns of one type share a group only when adjacent in the
                            // list.
                            if(!lastTypeName.equals(curTypeName) || lastAxisNum != axisNum)
                            {
                                HashMap next = new HashMap();
                                ArrayList series = new ArrayList();
                                ArrayList serdata = new ArrayList();
                                next.put("dataseries", series);
                                next.put("serdata", serdata);
                                String outlineColorName = "1";
                                if(propertyHash.get("OUTLINE_COLOR") != null && propertyHash.get("OUTLINE_COLOR").toString().length() > 0)
                                    outlineColorName = propertyHash.get("OUTLINE_COLOR").toString();
                                // OUTLINE_COLOR is 1-based, hence the -1 before indexing
                                // legendColors.
                                int colorIndex = Dashboardutil.getIntFromString(outlineColorName) - 1;
                                next.put("outlinecolor", legendColors[colorIndex]);
                                chartData.add(next);
                                noEmptySeriesOfPreviousType = 1;
                                lastTypeName = curTypeName;
                                lastAxisNum = axisNum;
                            }
                            // Series always go into the newest group, the one just created or
                            // continued above.
                            HashMap dataMap = (HashMap)chartData.get(chartData.size() - 1);
                            // Once one column makes the chart 3D, later columns no longer check.
                            if(!is_3D)
                                is_3D = DashboardDB.setChart3D(dash, curTypeName);
                            boolean isPastEndDate = false;
                            Timestamp endDate = (Timestamp)curColumnMap.get("END_DATE");
                            // A column whose END_DATE lies before the database SYSDATE is flagged,
                            // and the legend code receives the flag.
                            if(endDate != null && endDate.before(timestamp_sysdate1))
                                isPastEndDate = true;
                            int metricId = (new Integer(Dashboardchartpropertiesutil.getPropertyFromKey(curColumnMap, "METRIC_ID"))).intValue();
                            Dashboardchartpropertiesutil.getPropertyFromKey(curColumnMap, "USER_COLUMN_NAME");
                            String resultColumnName = Dashboardchartpropertiesutil.getPropertyFromKey(curColumnMap, "RESULT_COLUMN_NAME");
                            // xColName is null when the metric has no explicit x column, which
                            // sends applyMetric down its time-axis branch.
                            String xColName = DashboardDB.getXColName(columns, metricId);
                            String xLabelName = Dashboardchartpropertiesutil.getPropertyFromKey(propertyHash, "xtitletext");
                            dash.put((new StringBuilder()).append("").append(metricId).toString(), xColName);
                            // The first column's x name becomes the x title when no title was
                            // configured; later columns find it set.
                            if(xLabelName == null || xLabelName.length() == 0)
                            {
                                propertyHash.put("xtitletext", xColName);
                            }
                            String columnSeq = Dashboardchartpropertiesutil.getPropertyFromKey(curColumnMap, "COLUMN_SEQUENCE");
                            String presentation_column_id = Dashboardchartpropertiesutil.getPropertyFromKey(curColumnMap, "PRESENTATION_COLUMN_ID");
                            // Builds the filter text that the apply methods append directly after
                            // their WHERE condition.
                            StringBuffer param = DashboardDB.getFilterString(pageData, dash, metricId, columnSeq, presentation_column_id, con, didInt, param_mapp, getSession().getValue("userid").toString(), getSession().getValue("enterpriseid").toString());
                            ArrayList ToolTips = DashboardDB.getTooltipVariables(columns, metricId);
                            if(!isPie)
                            {
                                ArrayList curAssignedColors = Dashboardutil.getCurColorCondList(presentation_column_id, colorCondList);
                                int points = applyMetric(con, dash, dataMap, metricId, xColName, resultColumnName, baseInterval, lufactor, isNotPie, param, presentationSwitch, pageData, curColumnMap, chartData.size(), isPastEndDate, prevMaxPoints, noEmptySeriesOfPreviousType, curAssignedColors, isDetachChart, ToolTips, filters, didInt, k + i * size.width, propertyHash,availColumns,commonSortCol,notEmptySeries);
                                // A series with no points is skipped entirely. It adds no
                                // paramvalues entry and does not advance the counters, so series
                                // numbers stay consecutive across the series that have data.
                                if(points == 0)
                                    continue;
                                
                                dbstringstats = false;
                                DashboardDB.setClusterWidth(dataMap, points);
                                HashMap paramValue = new HashMap();
                                Logger.debug(CLASS_ID, (new StringBuilder()).append("inside producepage non-pie: where clause: ").append(dash.get("whereclause")).toString(), null);
                                // notEmptySeries starts at 1, so the first series with data gets
                                // seriesnum 0 and the second gets 1.
                                paramValue.put("seriesnum", (new StringBuilder()).append("").append(notEmptySeries - 1).toString());
                                paramValue.put("whereclause", dash.get("whereclause"));
                                paramValues.add(paramValue);
                                notEmptySeries++;
                                noEmptySeriesOfPreviousType++;
                                if(prevMaxPoints < points)
                                    prevMaxPoints = points;
                            } else
                            {
                                // Any pie column with at least one slice marks the cell as having
                                // data.
                                if(applyMetricToPie(con, dash, metricId, xColName, resultColumnName, dataMap, param, isPastEndDate, pageData, curColumnMap, chartData.size(), ToolTips, filters, didInt, k + i * size.width,propertyHash,availColumns,commonSortCol) > 0)
                                    dbstringstats = false;
                                // Unlike the non-pie path, a where clause is recorded even when
                                // the pie had no slices.
                                HashMap paramValue = new HashMap();
                                Logger.debug(CLASS_ID, (new StringBuilder()).append("inside producepage pie: where clause: ").append(dash.get("whereclause")).toString(), null);
                                paramValue.put("whereclause", dash.get("whereclause"));
                                pieParamValues.add(paramValue);
                            }
                            dash.put("metricid", String.valueOf(metricId));
                        }
                    }

                    dash.put("paramvalues", paramValues);
                    dash.put("pieparamvalues", pieParamValues);
                    // No column delivered data: the dbQuery status nodata becomes the no_data
                    // header, and the axes are hidden.
                    if(dbstringstats)
                    {
                        dash.put("dbQuery", "nodata");
                        dash.put("hideaxes", new HashMap());
                        ArrayList returnChartData = (ArrayList)dash.get("chartdata");
                        // The template still reads the first group, so it gets zero series and
                        // zero points rather than being removed.
                        if(returnChartData.size() > 0)
                        {
                            HashMap dataMap = (HashMap)returnChartData.get(0);
                            dataMap.put("series", "0");
                            dataMap.put("points", "0");
                        }
                    }
                    
                    int baseInstance = -1;
                    // The apply methods leave the last read INSTANCE_ID here as a string. A
                    // non-numeric value throws into the outer catch.
                    if(dash.get("baseinstance") != null)
                        baseInstance = (new Integer(dash.get("baseinstance").toString())).intValue();
                    DashboardDB.resetInstanceIds(dash, hasAxisOne, baseInstance);
                    // When several series need a shared x axis, missing x positions are filled for
                    // each series, and then the points are sorted using the available columns.
                    if(!dbstringstats && Dashboardutil.needCombineXData(dash))
                    {
                        Dashboardutil.fillMissedPoints(dash, Dashboardutil.combineTotalXData(dash), commonSortCol);
                        Dashboardchartutil.sortPoints(dash,availColumns);
                    }
                    // Colour conditions are joined across points only for JCServerChart output and
                    // only when some data was read.
                    if(!dbstringstats && colorCondList.size() >= 1 && Dashboardchartutil.isJCChart())
                        Dashboardchartutil.connectPoints(dash, colorCondList);
                    if(isDetachChart != null || isRolling >= 0)
                        DashboardDB.processDetachProp(presentationSwitch, dash, pageData, isIE(), getStringParameterValue("zoom"),getStringParameterValue("clientHeight"), getStringParameterValue("clientWidth"), isRolling);
                    DashboardDB.setY2Property(propertyHash, dash);
                    DashboardDB.processWAPProp(dash, count, getStringParameterValue("wap_view", null, 0), getDirectory(), getResource().getString("height"), getResource().getString("width"), getSession().getId());
                    Dashboarddetails.displayDate(dash);
                    DashboardDB.showChartName(pageData, dash);
                    // Turns the dbQuery status left by the apply methods into the chart header
                    // text.
                    setChartMsg(dash, presentationSwitch, count);
                    Dashboarddetails.setChartInteraction(dash, isRolling);
                    if(!dbstringstats)
                    {
                        Logger.debug(CLASS_ID, (new StringBuilder()).append("row.get(isxdate): ").append(dash.get("isxdate")).toString(), null);
                        // Mask filters apply only to pies and to text label x axes (isxdate -2),
                        // and only when some data was read.
                        if(isPie || dash.get("isxdate") != null && dash.get("isxdate").toString().equals("-2"))
                            Dashboardchartutil.applyMaskFilters(con, dash, isPie, isDetachChart, getSession().getValue("userid").toString(), getSession().getValue("enterpriseid").toString());
                    }
                    int scroll_index = -1;
                    // The scroll bar is worked out only for cells with data. Empty cells get
                    // noscrollbar instead, and scroll_index stays -1, so scroller records are not
                    // applied.
                    if(!dbstringstats)
                        scroll_index = displayScrollBar(dash, count, size.width * size.height, didInt);
                    else
                        dash.put("noscrollbar", new HashMap());
                    if(!dbstringstats && Dashboardchartutil.isJCChart())
                        Dashboardcontrolchartutil.processStatisticsChart(con, dash, didInt, presentationId);
                    Dashboardutil.setNormalReverseXAxis(dash);
                    if(!dbstringstats && scroll_index >= 0)
                        Dashboardutil.applyScrollerRecords(dash, scroll_index);
                    Dashboardutil.setChartFonts(dash);
                    if (isRequestFromZapletEmail()) {
                    	dash.put("zapletData", Boolean.TRUE);
                    }
                    // With presentationSwitch Y the chart is also rendered on the server. Date x
                    // axes are converted first, and the width and height set by setChartParams
                    // must be numeric strings.
                    if(presentationSwitch.equalsIgnoreCase("Y"))
                    {
                        if(dash.get("isxdate") != null && dash.get("isxdate").toString().equals("1"))
                            DashboardDB.processXAxisDateType(dash);
                        int JCwidth = Dashboardutil.getIntFromString(dash.get("width").toString());
                        int JCheight = Dashboardutil.getIntFromString(dash.get("height").toString());
                        if(Dashboardchartutil.isJCChart())
                        {
                            JCServerChart chart = Dashboardservletchartutil.makeServletChart(getSession(), didInt, k + i * size.width, JCwidth, JCheight, ((Dispatcher)servlet).getController().getPrivateProperties(), getTemplateRootProperty(), dash, colorCondList);
                            // Stored under <dashboard id>_<position>_chart, for example
                            // 12_3_chart, so a later request can fetch the built chart.
                            getSession().putValue((new StringBuilder()).append(didInt).append("_").append(k + i * size.width).append("_chart").toString(), chart);
                        }
                    }
                    // Process capability results are kept in the session for this position, and
                    // the cell gets the ids needed to request them.
                    if(dash.get("capabilityResult") != null && Dashboardchartutil.isJCChart())
                    {
                        HashMap capDetails = new HashMap();
                        capDetails.put("dashboardid", (new StringBuilder()).append("").append(didInt).toString());
                        capDetails.put("presentid", (new StringBuilder()).append("").append(k + i * size.width).toString());
                        addLabelNames(capDetails);
                        dash.put("proccapdetails", capDetails);
                        getSession().putValue((new StringBuilder()).append(didInt).append("_").append(k + i * size.width).append("_proccapdetails").toString(), (HashMap)dash.get("capabilityResult"));
                    }
                    // The legend and the full cell map are kept under the _legend and _row keys
                    // for this position; later single-cell requests read these back.
                    getSession().putValue((new StringBuilder()).append(didInt).append("_").append(k + i * size.width).append("_legend").toString(), (ArrayList)dash.get("legend"));
                    dash.put("count", (new StringBuilder()).append("").append(Dashboardview.count).toString());
                    getSession().putValue((new StringBuilder()).append(didInt).append("_").append(k + i * size.width).append("_row").toString(), dash);
                    int presentationIdInt = Dashboardutil.getIntFromString((new StringBuilder()).append("").append(presentationId).toString());
                    // Filters of this presentation are removed once the cell is built, so they do
                    // not leak into the next cell or request.
                    Filterchartutil.removeAllFiltersFromSession(getSession(), presentationIdInt);
                    addLabelNames(dash);
                }

            }

            // -1 removes the filters not tied to a presentation.
            Filterchartutil.removeAllFiltersFromSession(getSession(), -1);
            ArrayList poplist = new ArrayList();
            // One popup entry per grid position, including positions whose cell is null.
            for(int i = 0; i < size.height * size.width; i++)
            {
                HashMap pos = new HashMap();
                pos.put("pos", (new StringBuilder()).append("").append(i).toString());
                pos.put("dashboardid", (new StringBuilder()).append("").append(didInt).toString());
                poplist.add(pos);
            }

            pageData.put("popuplist", poplist);
            if(pageData.get("netscapesection") != null)
                addLabelNames((HashMap)pageData.get("netscapesection"));
            
            
            /*      support sendDashboard As zaplet Link
             * 	    Check if generation of zaplet link is enabled by the admin 
             *      set zaplet data elements to hashmap
             *      Remove the dynamic string of each run of dashboard/chart from 
             *       above request query string      
             */     
            
            if (!isRequestFromZapletEmail() && sendDashAsZapletLink) {
				// Link data is offered only when the admin property enables it and the request did
				// not itself come from such an e-mail. The query string is stored without its
				// return and random parameters, so the link reproduces the dashboard view.
				HashMap zapletData = new HashMap();   
				addResource(zapletData, "label.zapletlink");
				addResource(zapletData, "zaplet.objectName");
				addResource(zapletData, "zaplet.subjectPrefix");
				zapletData.put("ztype", "ZAPLET_DASHBOARD_EMAIL");
	            zapletData.put("zObjectId", new Integer(didInt).toString());
	            zapletData.put("dbName", HttpUtils.toJavaString((String) pageData.get("dashboardname")));
	            zapletData.put("servletRoot", getProperty("SERVLET_URL", ""));
	            // Each replaceFirst removes one parameter and any & that follows it, leaving a
	            // single &. For example a=1&return=x&random=5&b=2 becomes a=1&random=5&b=2 and
	            // then a=1&b=2. Only a parameter preceded by ? or & is matched.
	            String qs = req.getQueryString().replaceFirst("([?&]return=[^&]*&)|([?&]return=[^&]*)", "&");
	            qs = qs.replaceFirst("([?&]random=[^&]*&)|([?&]random=[^&]*)", "&");
	            // A trailing & left by the removal is trimmed before encoding, so a=1&random=5
	            // ends as a=1.
	            zapletData.put("qs", HttpUtils.toJavaString(HttpUtils.urlEncode(qs.endsWith("&") ?  qs.substring(0,qs.length()-1): qs)));
	            pageData.put("zapletData", zapletData);
	            pageData.remove("noZapletData");
			} else {
				// A request from the e-mail link is rendered in popup form and gets no new link
				// data.
				if (isRequestFromZapletEmail())
					setPopup(true);
				pageData.put("noZapletData", new HashMap());
				pageData.remove("zapletData");
			}
            
            pageData.put("dashboardrow", row);
            
            
            // Saves the values getTemplateName needs, under the dashboard id, for choosing the
            // template later in this request cycle.
            saveSessionData(didInt, pageData);
            // has_chart is set only for a resolved dashboard; for didInt of -1 the link data is
            // also cleared.
            if(didInt > 0)
            {
                HashMap hm = new HashMap();
                addLabelNames(hm);
                pageData.put("has_chart", hm);
            } else
            {
            	pageData.put("zapletData", null);
            	pageData.put("has_chart", null);
            }
            pageData.put("inline", "no");
            if(inline.equals("yes"))
                pageData.put("inline", "yes");
        }
        catch(Exception e)
        {
            // Any failure inside the grid build ends here: pageData holds what was built so far,
            // and the finally block returns the connection.
            Logger.error(CLASS_ID, (new StringBuilder()).append("????? exception: ").append(e).toString(), e);
            return pageData;
        }
        finally
        {
            returnConnection(con);
        }
        return pageData;
    }

    
    /**
     * Runs the data query of one non-pie metric column and fills the series,
     * legend and tooltip data of the chart. Returns the number of points read.
     */
    @SneakyThrows
    int applyMetric(Connection con, HashMap premap, HashMap dataMap, int metricId, String columNameX, String columNameY, double timeAxis1, double factor, boolean isNotPie, StringBuffer param, 
            String presentationSwitch, HashMap resultData, HashMap columnProperties, int curSeriesNum, boolean isPastEndDate, 
            int prevMaxPoints, int notEmptySeriesPerType, ArrayList curAssignedColors, 
            String isDetachChart, ArrayList ToolTips, ArrayList filters,int didInt,int presentId,HashMap propertyHash,ArrayList availColumns, ArrayList commonSortCol, int notEmptySeries) {

        // Single-element array so the anonymous result handlers can set the point count that this
        // method returns.
        final int[] result = new int[1];
        double calc_factor = factor;
        if(calc_factor <= 0.0D)
            calc_factor = 1;
        // Length of one x unit in milliseconds. A factor of 1/24 gives 3,600,000, so a point
        // 7,200,000 ms after the first is placed at x = 2.0. A factor of 0 or less counts as one
        // day, 86,400,000 ms.
        final double factor_in_millis = calc_factor * 1000 * 60 * 60 * 24;
        // A handler fills this when the query hands it a result set. If it stays empty, the
        // finally block marks the cell's dbQuery as unfinished, which setChartMsg shows as the
        // param_mapp_error message.
        final HashMap executeInfo_t = new HashMap();
        // The handlers append to these shared lists, so series from earlier columns of the same
        // cell or group are kept.
        ArrayList legend = (ArrayList)premap.get("legend");
        ArrayList dataSerList = (ArrayList)dataMap.get("dataseries");
        premap.put("legend", legend);
        dataMap.put("dataseries", dataSerList);
        ArrayList serdata = (ArrayList)dataMap.get("serdata");
        dataMap.put("serdata", serdata);
        premap.put("isDetachChart", isDetachChart);
        Dashboardchartpropertiesutil.getPropertyFromKey(columnProperties, "USER_COLUMN_NAME");
        final String presentationColumnId = Dashboardchartpropertiesutil.getPropertyFromKey(columnProperties, "PRESENTATION_COLUMN_ID");
        // DISPLAY_NAME is the series name when set; an empty one falls back to USER_COLUMN_NAME.
        final String Display_name = Dashboardchartpropertiesutil.getPropertyFromKey(columnProperties, "DISPLAY_NAME").length() == 0 ? Dashboardchartpropertiesutil.getPropertyFromKey(columnProperties, "USER_COLUMN_NAME") : Dashboardchartpropertiesutil.getPropertyFromKey(columnProperties, "DISPLAY_NAME");
        // The first group has an empty index and later groups use their position minus one, so
        // group 3 gets 2. The template uses it to tell the groups' data sets apart.
        final String dataIndex = curSeriesNum == 1 ? "" : (new StringBuilder()).append("").append(curSeriesNum - 1).toString();
        dataMap.put("dataindex", dataIndex);
        final String chart_type = Dashboardchartpropertiesutil.getPropertyFromKey(columnProperties, "PRESENTATION_TYPE");
        dataMap.put("charttype", Dashboardchartpropertieschart.normalizeChartType(chart_type));
        String axis_num = Dashboardchartpropertiesutil.getPropertyFromKey(columnProperties, "AXIS_NUM");
        // Axis 3 marks both the group and the cell as using the second y axis, with the group's
        // index.
        if(axis_num.equals("3"))
        {
            HashMap hm = new HashMap();
            hm.put("dataindex", dataIndex);
            dataMap.put("isy2axis", hm);
            premap.put("isy2axis", hm);
        }
        if(curSeriesNum > 1)
        {
            HashMap curMap = new HashMap();
            curMap.put("dataindex", dataIndex);
            dataMap.put("notfirstdataset", curMap);
        }
        final String tooltipvariable = DashboardDB.getTooltipStr(ToolTips);
        // Copied into a final local so the anonymous handlers can read it.
        final int maxPoints = MAX_POINTS;
                	
            try
            {
            	String whereClause;
                // No x column: the x axis is time, taken from METRIC_COMPLETED_DATE over a window,
                // and every row is a point.
                if(columNameX == null)
                {
                	premap.put("hasExplicitXAxis", "0");
                    dataMap.put(Dashboardview.HV_DATA_FORMAT, FORMAT_GENERAL);
                    String xAxisOrderBy;
                    // A set xmin bounds the window by dates. xmax closes it only when it is set
                    // and isXMaxBlank is 0; otherwise the window ends at SYSDATE. isXMaxBlank must
                    // be present whenever xmin is set.
                    if(premap.get("xmin") != null && !premap.get("xmin").toString().equals(""))
                    {
                        String xMinDate = (new StringBuilder()).append("TO_DATE('").append(premap.get("xmin").toString()).append("', ").append("'Dy Mon dd hh24:mi:ss yyyy'").append(")").toString();
                        String xMaxDate = "SYSDATE";
                        Object xmax = premap.get("xmax");
                        String isXMaxBlank = premap.get("isXMaxBlank").toString();
                        if(xmax != null && !xmax.toString().equals("") && isXMaxBlank.equals("0"))
                        {
                            Logger.debug(CLASS_ID, (new StringBuilder()).append("x max has neen set: ").append(xmax).toString(), null);
                            xMaxDate = (new StringBuilder()).append("TO_DATE('").append(xmax.toString()).append("', ").append("'Dy Mon dd hh24:mi:ss yyyy'").append(")").toString();
                            Logger.debug(CLASS_ID, (new StringBuilder()).append("origin max date: ").append(xmax.toString()).toString(), null);
                        }
                        xAxisOrderBy = (new StringBuilder()).append(" WHERE METRIC_COMPLETED_DATE >= ").append(xMinDate).append(" AND METRIC_COMPLETED_DATE <= ").append(xMaxDate).toString();
                    } else
                    {
                        // Without xmin the window keeps rows whose completion date is at most
                        // timeAxis1 before SYSDATE; for example, baseinterval 7 gives SYSDATE -
                        // 7.0<=METRIC_COMPLETED_DATE.
                        xAxisOrderBy = (new StringBuilder()).append(" WHERE SYSDATE - ").append(timeAxis1).append("<=METRIC_COMPLETED_DATE ").toString();
                    }
                                        
                    // The tooltip columns follow the fixed four columns, and the filter text from
                    // getFilterString is appended directly after the date condition.
                    String str = (new StringBuilder()).append("SELECT METRIC_COMPLETED_DATE, ").append(columNameY).append(", INSTANCE_ID, METRIC_RUN_DATE ").append(tooltipvariable).append(" FROM SI_").append(metricId).append("_V ").append(xAxisOrderBy).append(" ").append(param.toString()).toString();
                    str = (new StringBuilder()).append(str).append(" ORDER BY INSTANCE_ID").toString();
                    // indexOf finds the first WHERE, and +6 skips the word plus the following
                    // space. The condition through the ORDER BY is kept on the cell, and
                    // producePageData copies it into paramvalues.
                    whereClause = str.substring(str.indexOf("WHERE") + 6, str.length());
                    premap.put("whereclause", whereClause);
                    // The count query reuses everything from FROM onward. Its result decides below
                    // whether the handler reads any rows.
                    final int totalPoints = SQLHelper.executeQuery(con, (new StringBuilder()).append("SELECT COUNT(*) ").append(str.substring(str.indexOf("FROM"), str.length())).toString(), 1);
                    Logger.debug(CLASS_ID, (new StringBuilder()).append("no x-axis: sql: ").append(str).toString(), null);
                    
                    
                    ResultHandler resultHandle = new ResultHandler() {
                		
                		// Epoch millis of the origin x point; later points are placed relative to
                		// it.
                		private long firstPointOfAll = 0;  //  eliminate the offset

                        public void handle(ResultSet rset) throws SQLException {
                        	executeInfo_t.put("dbQuery", "true");
                            Date lastUpdateDate = new Date(0L);
                            ArrayList ydatas = new ArrayList();
                            ArrayList xdatas = new ArrayList();
                            ArrayList positions = new ArrayList();
                            
                            //Added for support Time Value 
                            HashMap timeaxisHM1 = new HashMap();
                            timeaxisHM1.put("unit", "");
                            // factor, not calc_factor, is matched here: -1 finds no entry and
                            // falls back to index 3, DAYS, which agrees with calc_factor becoming
                            // 1.
                            timeaxisHM1.put("unit", Dashboardview.TIME_UNIT_VALS[findUnitIndex(factor)]);                
                            premap.put(Dashboardview.HV_TIME_AXIS, timeaxisHM1);
                            
                            timeaxisHM1.put("durationval", premap.get("durationval"));
                            timeaxisHM1.put("unitname", premap.get("unitname"));
                            premap.put("isxdate", "1");
                            timeaxisHM1.put("annotmethod", "TIME_LABELS");
                            timeaxisHM1.put("isfootershowing", "true");

                            // With no rows, the time axis is still set on the cell, but nothing is
                            // added to serdata or the legend, and the method returns 0.
                            if(totalPoints == 0) {
                                result[0] = 0;
                                return;
                            }
                            String base_instance = "";
                            ArrayList XDataLabels = new ArrayList();
                            
                            for(int i = 0; rset.next(); i++)
                            {
                                // Stops at the cap and marks the cell, so setChartMsg shows the
                                // not_all_data_plotted header.
                                if(maxPoints > 0 && i >= maxPoints)
                                {
                                    premap.put("dbQuery", "not_all_data_plotted");
                                    break;
                                }
                                // Tracks the latest completion date among the rows read;
                                // storeLatestCompletedDate later reads it from the cell.
                                if(rset.getDate(1).after(lastUpdateDate))
                                {
                                	premap.put("curCompletedDateStr", rset.getString(1));
                                	premap.put("curCompletedDate", rset.getDate(1));
                                    lastUpdateDate = rset.getDate(1);
                                }
                                // The first row fixes the base instance and the time origin for
                                // this series.
                                if(i == 0)
                                {
                                    base_instance = rset.getString(3);
                                    premap.put("baseinstance", base_instance);
                                    
                                    final Timestamp point1_ts_t = rset.getTimestamp(1);
                                    // The first series with data in a group sets the origin and
                                    // shares it through resultData (the page map). Later series
                                    // reuse that stored origin, so all their x values line up on
                                    // one axis.
                                    if(notEmptySeriesPerType == 1)
                                    {
                                        firstPointOfAll = point1_ts_t.getTime();
                                        timeaxisHM1.put(Dashboardview.HV_TIME_BASE, Dashboardview.formatTimeBase(point1_ts_t));
                                        if(Dashboardchartutil.isJCChart())
                                            xdatas.add("0");
                                        else
                                            xdatas.add((new StringBuilder()).append("").append(rset.getTimestamp(1).getTime()).toString());
                                        
                                        resultData.put("firstPointOfAll", (new StringBuilder()).append("").append(firstPointOfAll).toString());
                                        resultData.put("firstTimeBaseOfAll", Dashboardview.formatTimeBase(point1_ts_t));
                                    } else
                                    {
                                        if(resultData.get("firstPointOfAll") == null)
                                            firstPointOfAll = point1_ts_t.getTime();
                                        else
                                            firstPointOfAll = Long.valueOf(resultData.get("firstPointOfAll").toString()).longValue();

                                        if(resultData.get("firstTimeBaseOfAll") == null)
                                            resultData.put("firstTimeBaseOfAll", Dashboardview.formatTimeBase(point1_ts_t));
                                        timeaxisHM1.put(Dashboardview.HV_TIME_BASE, resultData.get("firstTimeBaseOfAll").toString());
                                        if(Dashboardchartutil.isJCChart())
                                            xdatas.add((new StringBuilder()).append("").append((double)(rset.getTimestamp(1).getTime() - firstPointOfAll) / factor_in_millis).toString());
                                        else
                                            xdatas.add((new StringBuilder()).append("").append(rset.getTimestamp(1).getTime()).toString());
                                    }
                                    dataMap.put("baseinstance", rset.getString(3));
                                } else
                                if(Dashboardchartutil.isJCChart())
                                    xdatas.add((new StringBuilder()).append("").append((double)(rset.getTimestamp(1).getTime() - firstPointOfAll) / factor_in_millis).toString());
                                else
                                    xdatas.add((new StringBuilder()).append("").append(rset.getTimestamp(1).getTime()).toString());
                                String valueStr = rset.getString(2);
                                // A null value is plotted as 0 rather than skipped, so x and y
                                // lists keep equal length.
                                if(rset.wasNull() || valueStr == null)
                                    ydatas.add("0");
                                else
                                    ydatas.add(valueStr);
                                positions.add((new StringBuilder()).append("").append(i).toString());

                                // Tooltip entries hold 0, the x value, the y value, then each
                                // extra tooltip column read by name, keyed by the row index.
                                Vector mytooltip = new Vector();
                                mytooltip.addElement("0");
                                mytooltip.addElement(xdatas.get(xdatas.size() - 1));
                                mytooltip.addElement(ydatas.get(ydatas.size() - 1));
                                for(int i1 = 0; i1 < ToolTips.size(); i1++)
                                    mytooltip.addElement(rset.getString(ToolTips.get(i1).toString()));

                                HashMap hm = new HashMap();
                                hm.put((new StringBuilder()).append("").append(i).toString(), mytooltip);
                                XDataLabels.add(hm);
                            }

                            result[0] = ydatas.size();
                            HashMap serdataHm = new HashMap();
                            serdataHm.put("PRESENTATION_COLUMN_ID", (new StringBuilder()).append("").append(presentationColumnId).toString());
                            serdataHm.put("compname", Dashboardutil.jsSingleQuote(Display_name));
                            serdataHm.put(Dashboardview.HV_POINTS, (new StringBuilder()).append("").append(result[0]).toString());
                            serdataHm.put(Dashboardview.HV_XDATA, xdatas);
                            serdataHm.put(Dashboardview.HV_YDATA, ydatas);
                            serdataHm.put(Dashboardview.HV_POS_INDEX, positions);                            
                            serdata.add(serdataHm);
                            // The group's points is the largest count among its series so far, so
                            // a longer earlier series is not cut off.
                            int newPoints = prevMaxPoints;
                            if(newPoints < result[0])
                                newPoints = result[0];
                            dataMap.put("points", (new StringBuilder()).append("").append(newPoints).toString());
                            dataMap.put("series", (new StringBuilder()).append("").append(notEmptySeriesPerType).toString());
                                    
                            int colorSize = curAssignedColors.size();
                            // One legend per colour condition plus one base legend. For non-PLOT
                            // charts each gets its own series number and data series: with 2
                            // conditions, a Bar column starting at n makes series n, n+1 and n+2.
                            // For PLOT all three legends share n, and only the last adds a data
                            // series.
                            for(int k = 0; k < colorSize + 1; k++)
                            {
                                HashMap colorHm = null;
                                if(k < curAssignedColors.size())
                                    colorHm = (HashMap)curAssignedColors.get(k);
                                HashMap ser = new HashMap();
                                HashMap leg = new HashMap();
                                int seriesSport = notEmptySeriesPerType;
                                if(!chart_type.equalsIgnoreCase("PLOT"))
                                    seriesSport += k;
                                Dashboardutil.generateSeriesLegendHash(ser, leg, dataIndex, seriesSport, isPastEndDate, false, columnProperties, "", false,colorHm,base_instance,notEmptySeries,propertyHash);
                                legend.add(leg);
                                if(!chart_type.equalsIgnoreCase("PLOT") || k >= colorSize)
                                {
                                    ser.put("TOOLTIPS", XDataLabels);
                                    dataSerList.add(ser);
                                }
                            }
                        }
                    };
                    
                    // Execute the general query
                    SQLHelper.executeQuery(con, str, resultHandle);
                } else
                {
                	premap.put("hasExplicitXAxis", "1");
                    dataMap.put(Dashboardview.HV_DATA_FORMAT, FORMAT_ARRAY);  
                    // The default is the latest instance of the metric's view.
                    String instanceIndex = (new StringBuilder()).append("(SELECT MAX(INSTANCE_ID) FROM SI_").append(metricId).append("_V)").toString();
                    
                    int startIndex = getIntParameterValue("STARTING_INSTANCE_ID", -1, 0);
                    int offsetIndex = getIntParameterValue("OFFSET_INSTANCE_ID", -1, 0);
                    
                    // When either request parameter is missing, both are taken from resultData
                    // when present there; setParamPairValue may have put them.
                    if(startIndex < 0 || offsetIndex < 0)
                    {
                        if(resultData.get("STARTING_INSTANCE_ID") != null)
                            startIndex = Dashboardutil.getIntFromString(resultData.get("STARTING_INSTANCE_ID").toString());
                        if(resultData.get("OFFSET_INSTANCE_ID") != null)
                            offsetIndex = Dashboardutil.getIntFromString(resultData.get("OFFSET_INSTANCE_ID").toString());
                    } 
                    
                    int temp = DashboardDB.getInstanceIdString(con, metricId, premap, startIndex, offsetIndex, getIntParameterValue("metricid", -1, 0));
                    
                    //If instance method change parameter is set:
                    //replace instanceIndex with first matching instance id
                    if (temp>0) instanceIndex = "" + temp; 
                    String xLabelName = (premap.get("xtitletext") != null) ? premap.get("xtitletext").toString() : "";
                    Logger.debug(CLASS_ID, (new StringBuilder()).append("xLabelName: ").append(xLabelName).toString(), null);
                    String sortColumns = DashboardDB.getTooltipStr(commonSortCol);
                    String chartSortClause = Dashboardutil.getChartSortClause(premap, columNameX, columNameY, availColumns);
                    
                    String str = (new StringBuilder()).append("SELECT ").append(columNameX).append(',').append(columNameY).append(", INSTANCE_ID, METRIC_RUN_DATE, METRIC_COMPLETED_DATE ").append(tooltipvariable).toString();
                    // One instance is read. The sort columns follow the tooltip columns, and the
                    // filter text is appended directly after the instance condition.
                    str = (new StringBuilder()).append(str).append(sortColumns).append(" FROM SI_").append(metricId).append("_V").append(" WHERE INSTANCE_ID = ").append(instanceIndex).append(param.toString()).toString();
                    String str4Query = (new StringBuilder()).append(str).append(chartSortClause).toString();
                    ArrayList queryString = new ArrayList();
                    // The query without data filters is appended to the session list under
                    // <dashboard id>_<position>_query; each call adds one entry.
                    if(getSession().getValue((new StringBuilder()).append(didInt).append("_").append(presentId).append("_query").toString()) != null)
                        queryString = (ArrayList)getSession().getValue((new StringBuilder()).append(didInt).append("_").append(presentId).append("_query").toString());
                    queryString.add(str4Query);
                    getSession().putValue((new StringBuilder()).append(didInt).append("_").append(presentId).append("_query").toString(), queryString);
                    // The executed query adds the chart's data filters, mapped onto the x and y
                    // column names, before the sort clause.
                    String filteredQuery = (new StringBuilder()).append(str).append(Filterchartutil.replaceDataFilters(filters, columNameX, columNameY, xLabelName)).toString();
                    
                    str = (new StringBuilder()).append(filteredQuery).append(chartSortClause).toString();
                    whereClause = str.substring(str.indexOf("WHERE") + 6, str.length());
                    premap.put("whereclause", whereClause);
                    // The count query reuses everything from FROM onward, data filters and sort
                    // clause included.
                    final int totalPoints_i = SQLHelper.executeQuery(con, (new StringBuilder()).append("SELECT COUNT(*) ").append(str.substring(str.indexOf("FROM"), str.length())).toString(), 1);
                    Logger.debug(CLASS_ID, (new StringBuilder()).append("with x-axis: sql: ").append(str).toString(), null);
                    
                    ResultHandler resultHandle = new ResultHandler() {
                		
                		private long firstPointOfAll = 0;  // to eliminate the offset

                        public void handle(ResultSet rset) throws SQLException {
                        	executeInfo_t.put("dbQuery", "true");

                            ArrayList ydatas_l = new ArrayList();
                            ArrayList xdatas_l = new ArrayList();
                            ArrayList xlabel_l = null;
                            ArrayList wrapxlabels_l = null;
                            ArrayList positions = new ArrayList();
                            Date lastUpdateDate = new Date(0L);

                            // The x column's SQL type picks the axis: DATE or TIMESTAMP makes a
                            // time axis, numeric types a number axis, and anything else a text
                            // label axis.
                            ResultSetMetaData resultSetMetaData = rset.getMetaData();
                            int col_type = resultSetMetaData.getColumnType(1);
                            boolean date_type = col_type == Types.DATE || col_type == Types.TIMESTAMP;
                            boolean numbers = col_type == Types.DECIMAL || col_type == Types.DOUBLE || col_type == Types.FLOAT || col_type == Types.INTEGER || col_type == Types.NUMERIC || col_type == Types.REAL || col_type == Types.SMALLINT || col_type == Types.TINYINT;
                            premap.put("useNumbers", (new StringBuilder()).append("").append(numbers).toString());
                            Logger.debug(CLASS_ID, (new StringBuilder()).append("Build for axis X, date_x=").append(date_type).append(" [column type]: ").append(col_type).toString(), null);
                            HashMap timeaxisHM2 = null;
                            if(date_type)
                            {
                                timeaxisHM2 = new HashMap();
                                timeaxisHM2.put("unit", "");
                                timeaxisHM2.put("unit", Dashboardview.TIME_UNIT_VALS[findUnitIndex(factor)]);
                                timeaxisHM2.put("isfootershowing", "false");
                                premap.put(Dashboardview.HV_TIME_AXIS, timeaxisHM2);
                                
                                //Added for support Time Value 
                                timeaxisHM2.put("durationval", premap.get("durationval"));
                                timeaxisHM2.put("unitname", premap.get("unitname"));
                                timeaxisHM2.put("annotmethod", "TIME_LABELS");
                                
                                // isxdate codes read elsewhere: 1 time axis, -2 text labels, -3
                                // numbers.
                                premap.put("isxdate", "1");
                            } else
                            {
                                xlabel_l = new ArrayList();
                                wrapxlabels_l = new ArrayList();
                                if(!numbers)
                                {
                                    premap.put("labelaxis", new HashMap());
                                    premap.put("isxdate", "-2");
                                } else
                                {
                                	premap.put("numberaxis", new HashMap());
                                	premap.put("isxdate", "-3");
                                }
                            }
                            String base_instance = "";
                            // With no rows, the axis type is still set on the cell, but nothing is
                            // added to serdata, and the method returns 0.
                            if(totalPoints_i == 0) 
                            {
                                result[0] = 0;
                                return;
                            }
                            int i = 0;
                            // counts only the rows that became points
                            int pointCount = 0;
                            ArrayList XDataLabels = new ArrayList();                            
                            HashMap hmCommonSortColumns = new HashMap();
                            
                            for(i = 0; rset.next(); i++)
                            {
                                if(maxPoints > 0 && i >= maxPoints)
                                {
                                    premap.put("dbQuery", "not_all_data_plotted");
                                    break;
                                }
                                // Overwritten on each row, so the last read row's instance is
                                // kept.
                                base_instance = rset.getString(3);
                                premap.put("baseinstance", base_instance);
                                if(rset.getDate(5).after(lastUpdateDate))
                                {
                                	premap.put("curCompletedDateStr", rset.getString(5));
                                	premap.put("curCompletedDate", rset.getDate(5));
                                    lastUpdateDate = rset.getDate(5);
                                }
                                if(date_type)
                                {
                                    // A row with a null date is skipped, but i still advances, so
                                    // positions keep the row index: with row 1 null, positions are
                                    // 0 and 2.
                                    if(rset.getTimestamp(1) == null)
                                        continue;
                                    if(pointCount == 0)
                                    {
                                        if(notEmptySeriesPerType == 1)
                                        {
                                            timeaxisHM2.put("base", Dashboardview.formatTimeBase(rset.getTimestamp(1)));
                                            if(Dashboardchartutil.isJCChart())
                                                xdatas_l.add("0");
                                            else
                                                xdatas_l.add((new StringBuilder()).append("").append(rset.getTimestamp(1).getTime()).toString());
                                            firstPointOfAll = rset.getTimestamp(1).getTime();
                                            resultData.put("firstPointOfAll", (new StringBuilder()).append("").append(firstPointOfAll).toString());
                                            resultData.put("firstTimeBaseOfAll", Dashboardview.formatTimeBase(rset.getTimestamp(1)));
                                        } else
                                        {
                                            if(resultData.get("firstPointOfAll") == null)
                                                firstPointOfAll = rset.getTimestamp(1).getTime();
                                            else
                                                firstPointOfAll = Long.valueOf(resultData.get("firstPointOfAll").toString()).longValue();
                                            
                                            if(resultData.get("firstTimeBaseOfAll") == null)
                                                resultData.put("firstTimeBaseOfAll", Dashboardview.formatTimeBase(rset.getTimestamp(1)));
                                            timeaxisHM2.put("base", resultData.get("firstTimeBaseOfAll").toString());
                                            if(Dashboardchartutil.isJCChart())
                                                xdatas_l.add((new StringBuilder()).append("").append((double)(rset.getTimestamp(1).getTime() - firstPointOfAll) / factor_in_millis).toString());
                                            else
                                                xdatas_l.add((new StringBuilder()).append("").append(rset.getTimestamp(1).getTime()).toString());
                                        }
                                        dataMap.put("baseinstance", rset.getString(3));
                                    } else
                                    if(Dashboardchartutil.isJCChart())
                                        xdatas_l.add((new StringBuilder()).append("").append((double)(rset.getTimestamp(1).getTime() - firstPointOfAll) / factor_in_millis).toString());
                                    else
                                        xdatas_l.add((new StringBuilder()).append("").append(rset.getTimestamp(1).getTime()).toString());
                                } else
                                {
                                    String point_label = "";
                                    // CLOB labels are read up to the configured maximum size.
                                    if(col_type == Types.CLOB)
                                    {
                                        long maxlen=Reportsutils.getPropertyMaxClobSize(Controller.getProperties());
                                        Clob X_data_clob = rset.getClob(1);
                                        point_label = SQLHelper.putCLOBInString(X_data_clob,maxlen);
                                    } else
                                    {
                                        point_label = rset.getString(1);
                                    }
                                    point_label=Dashboardutil.removeControlChars(point_label);
                                    
                                    if(numbers)
                                    {
                                        // On a number axis the label is the x value itself, so a
                                        // null or empty label drops the whole row.
                                        if(point_label == null || point_label.length() == 0)
                                            continue;
                                        xdatas_l.add(point_label);
                                        xlabel_l.add(point_label);
                                        wrapxlabels_l.add(Dashboardutil.getWrappedLabel(premap, point_label, numbers, isDetachChart));
                                        premap.put("xAxisNumber", "true");
                                    } else
                                    {
                                        // On a text axis x is the row index and the label is
                                        // stored quoted after special characters are replaced; a
                                        // null label is shown as Null.
                                        if(point_label == null)
                                            point_label = "Null";
                                        xdatas_l.add(new Integer(i));
                                        point_label = Dashboardutil.replaceSpecialChar(point_label, "'\\>");
                                        xlabel_l.add((new StringBuilder()).append("'").append(point_label).append('\'').toString());
                                        wrapxlabels_l.add(Dashboardutil.getWrappedLabel(premap, point_label, numbers, isDetachChart));
                                    }
                                }
                                String valueStr = rset.getString(2);
                                if(rset.wasNull() || valueStr == null)
                                    ydatas_l.add("0");
                                else
                                    ydatas_l.add(valueStr);
                                positions.add((new StringBuilder()).append("").append(i).toString());
                                // Collects each common sort column's value for this point under
                                // its column name; dates are stored as epoch millis so they
                                // compare as numbers.
                                for(int j = 0; j < commonSortCol.size(); j++)
                                {
                                    String CommonColName = commonSortCol.get(j).toString();
                                    String valueString = "";
                                    if(resultSetMetaData.getColumnType(Dashboardchartutil.getDbColumnIndex(resultSetMetaData,CommonColName)) == Types.DATE || resultSetMetaData.getColumnType(Dashboardchartutil.getDbColumnIndex(resultSetMetaData,CommonColName)) == Types.TIMESTAMP)
                                        valueString = (new StringBuilder()).append("").append(rset.getTimestamp(CommonColName).getTime()).toString();
                                    else
                                        valueString = rset.getString(CommonColName);
                                    ArrayList dataList = new ArrayList();
                                    if(hmCommonSortColumns.get(CommonColName) != null)
                                        dataList = (ArrayList)hmCommonSortColumns.get(CommonColName);
                                    dataList.add(valueString);
                                    hmCommonSortColumns.put(CommonColName, dataList);
                                }

                                Vector mytooltip = new Vector();
                                mytooltip.addElement("0");
                                // A text or number axis shows the label in the tooltip; a time
                                // axis shows the x value.
                                mytooltip.addElement(xlabel_l == null ? xdatas_l.get(xdatas_l.size() - 1) : xlabel_l.get(xlabel_l.size() - 1));
                                mytooltip.addElement(ydatas_l.get(ydatas_l.size() - 1));
                                for(int i1 = 0; i1 < ToolTips.size(); i1++)
                                    mytooltip.addElement(rset.getString(ToolTips.get(i1).toString()));

                                HashMap hm = new HashMap();
                                hm.put((new StringBuilder()).append("").append(i).toString(), mytooltip);
                                XDataLabels.add(hm);
                                pointCount++;
                            }

                            result[0] = ydatas_l.size();
                            
                            // The map of sort column lists also becomes this series' serdata
                            // entry. xdata is left null and the x values are kept under origxdata,
                            // while posindex and origposindex refer to one list object.
                            hmCommonSortColumns.put("PRESENTATION_COLUMN_ID", (new StringBuilder()).append("").append(presentationColumnId).toString());
                            hmCommonSortColumns.put("compname", Dashboardutil.jsSingleQuote(Display_name));
                            hmCommonSortColumns.put(Dashboardview.HV_POINTS, "");
                            hmCommonSortColumns.put(Dashboardview.HV_XDATA, null);
                            hmCommonSortColumns.put(Dashboardview.HV_YDATA, ydatas_l);
                                        
                            hmCommonSortColumns.put(Dashboardview.HV_ORIG_XDATA, xdatas_l);
                            hmCommonSortColumns.put(Dashboardview.HV_POS_INDEX, positions);
                            hmCommonSortColumns.put(Dashboardview.HV_ORIG_POS_INDEX, positions);
                            hmCommonSortColumns.put(Dashboardview.HV_ORIG_XLABEL, xlabel_l);
                            if(!date_type && !numbers)
                                hmCommonSortColumns.put(Dashboardview.HV_WRAP_LABEL, wrapxlabels_l);
                        
                            serdata.add(hmCommonSortColumns);
                            // Unlike the time branch, points here is this series' own count, not
                            // the largest in the group.
                            dataMap.put(Dashboardview.HV_POINTS, (new StringBuilder()).append("").append(result[0]).toString());
                            dataMap.put(Dashboardview.HV_SERIES, (new StringBuilder()).append("").append(notEmptySeriesPerType).toString());
                            dataMap.put(Dashboardview.HV_LABEL, xlabel_l);
                            if(!date_type && !numbers)
                                dataMap.put(Dashboardview.HV_WRAP_LABEL, wrapxlabels_l);
                            dataMap.put(Dashboardview.HV_XDATA, xdatas_l);
                                    
                            int colorSize = curAssignedColors.size();
                            for(int k = 0; k < colorSize + 1; k++)
                            {
                                HashMap colorHm = null;
                                if(k < curAssignedColors.size())
                                    colorHm = (HashMap)curAssignedColors.get(k);
                                HashMap ser = new HashMap();
                                HashMap leg = new HashMap();
                                int seriesSport = notEmptySeriesPerType;
                                if(!chart_type.equalsIgnoreCase("PLOT"))
                                    seriesSport += k;
                                Dashboardutil.generateSeriesLegendHash(ser, leg, dataIndex, seriesSport, isPastEndDate, false, columnProperties, "", false,colorHm,base_instance,notEmptySeries,propertyHash);
                                legend.add(leg);
                                if(!chart_type.equalsIgnoreCase("PLOT") || k >= colorSize)
                                {
                                    ser.put("TOOLTIPS", XDataLabels);
                                    dataSerList.add(ser);
                                }
                            }                        
                        }
                    };                     
                    // Execute the query with data filters
                    SQLHelper.executeQuery(con, str, resultHandle);
                }
            
                // The latest completion date is stored only when points were read.
                if(result[0] != 0)
                    Dashboarddetails.storeLatestCompletedDate(premap);
            } 
            catch(NullPointerException npe) 
            {
                Logger.error(CLASS_ID, (new StringBuilder()).append("????? exception: ").append(npe).toString(), npe);
                return 0;
            } 
            finally 
            {
                // Runs on every exit, so a query that never reached its handler marks the cell
                // unfinished even when an exception was thrown.
                if(null == executeInfo_t.get("dbQuery"))
                    premap.put("dbQuery", "unfinished");
            } 
        
            return result[0];
    }//end applyMetric

   
    /**
     * Runs the data query of one pie metric column and fills the slices,
     * legend and tooltip data of the chart. Returns the number of slices.
     */
    @SneakyThrows
    int applyMetricToPie(Connection con, HashMap premap, int metricId, String columnNameX, 
            String columnNameY, HashMap chartDataItem,  StringBuffer param, 
            boolean isPastEndDate, HashMap resultData, HashMap columnProperties, int curSeriesNum, ArrayList ToolTips, ArrayList filters,int didInt,int presentId,HashMap propertyHash,ArrayList availColumns,ArrayList commonSortCol) 
    {
        // Pies always count as having an explicit x column, the slice label.
        premap.put("metricid", String.valueOf(metricId));
        premap.put("isPastEndDate", new Boolean(isPastEndDate));
        premap.put("hasExplicitXAxis", "1");
        final HashMap executeInfo_t = new HashMap();
        // The instance choice works as in applyMetric's x-column branch: latest instance by
        // default, request parameters or resultData values passed to getInstanceIdString, and a
        // positive result used instead.
        String instanceIndex = (new StringBuilder()).append("(SELECT MAX(INSTANCE_ID) FROM SI_").append(metricId).append("_V)").toString();
        int startIndex = getIntParameterValue("STARTING_INSTANCE_ID", -1, 0);
        int offsetIndex = getIntParameterValue("OFFSET_INSTANCE_ID", -1, 0);
        if(startIndex < 0 || offsetIndex < 0)
        {
            if(resultData.get("STARTING_INSTANCE_ID") != null)
                startIndex = Dashboardutil.getIntFromString(resultData.get("STARTING_INSTANCE_ID").toString());
            if(resultData.get("OFFSET_INSTANCE_ID") != null)
                offsetIndex = Dashboardutil.getIntFromString(resultData.get("OFFSET_INSTANCE_ID").toString());
        } 
        int temp = DashboardDB.getInstanceIdString(con, metricId, premap, startIndex, offsetIndex, getIntParameterValue("metricid", -1, 0));
        if(temp > 0)
            instanceIndex = (new StringBuilder()).append("").append(temp).toString();

        final String chartSortClause = Dashboardutil.getChartSortClause(premap, columnNameX, columnNameY, availColumns);
        final String tooltipvariable = DashboardDB.getTooltipStr(ToolTips);
        String xLabelName = (premap.get("xtitletext") != null) ? premap.get("xtitletext").toString() : "";
        Logger.debug(CLASS_ID, (new StringBuilder()).append("xLabelName: ").append(xLabelName).toString(), null);
        String sortColumns = DashboardDB.getTooltipStr(commonSortCol);
        String str = (new StringBuilder()).append("SELECT ").append(columnNameX).append(',').append(columnNameY).append(",INSTANCE_ID, METRIC_RUN_DATE, METRIC_COMPLETED_DATE ").append(tooltipvariable).toString();
        str = (new StringBuilder()).append(str).append(sortColumns).append(" FROM SI_").append(metricId).append("_V").append(" WHERE INSTANCE_ID=").append(instanceIndex).append(param.toString()).toString();
        String str4Query = (new StringBuilder()).append(str).append(chartSortClause).toString();
        // The query without data filters is appended to the session list under <dashboard
        // id>_<position>_query, as in applyMetric.
        ArrayList queryString = new ArrayList();
        if(getSession().getValue((new StringBuilder()).append(didInt).append("_").append(presentId).append("_query").toString()) != null)
            queryString = (ArrayList)getSession().getValue((new StringBuilder()).append(didInt).append("_").append(presentId).append("_query").toString());
        queryString.add(str4Query);
        getSession().putValue((new StringBuilder()).append(didInt).append("_").append(presentId).append("_query").toString(), queryString);
        // The executed query adds the data filters before the sort clause.
        str = (new StringBuilder()).append(str).append(Filterchartutil.replaceDataFilters(filters, columnNameX, columnNameY, xLabelName)).append(chartSortClause).toString();
        String whereClause = str.substring(str.indexOf("WHERE") + 6, str.length());
        premap.put("whereclause", whereClause);
        Logger.debug(CLASS_ID, (new StringBuilder()).append("pie chart data query: ").append(str).toString(), null);
               

        final int maxPoints = MAX_POINTS;

      
        // Reads the rows twice: once to count positive values, then again to build slices, so the
        // result set must be scrollable for beforeFirst.
        ResultHandler resultHandle = new ResultHandler() {

            public void handle(ResultSet rset) throws SQLException {

            	executeInfo_t.put("dbQuery", "true");

                ResultSetMetaData resultSetMetaData = rset.getMetaData();
                int col_type = resultSetMetaData.getColumnType(1);

                // A pie has one data group with an empty index and one piedata entry whose xdata
                // list holds the slices.
                String dataIndex_p = "";
                chartDataItem.put("dataindex", dataIndex_p);
                chartDataItem.put("dataformat", "ARRAY");
                String chart_type = Dashboardchartpropertiesutil.getPropertyFromKey(columnProperties, "PRESENTATION_TYPE");
                chartDataItem.put("charttype", chart_type);
                ArrayList pieDataArray = new ArrayList();
                HashMap pieDataHm = new HashMap();
                pieDataHm.put("points", "1");
                pieDataArray.add(pieDataHm);
                chartDataItem.put("piedata", pieDataArray);
                ArrayList xdatas_l = new ArrayList();
                pieDataHm.put("xdata", xdatas_l);
                ArrayList pos_index = new ArrayList();
                pieDataHm.put("posindex", pos_index);
                // New legend and series lists replace those on the cell, so only the last pie
                // column's slices remain in legend and dataseries.
                ArrayList legend = new ArrayList();
                ArrayList dataSerList = new ArrayList();
                premap.put("legend", legend);
                chartDataItem.put("dataseries", dataSerList);
                Date lastCompDate = new Date(0L);

                double others_ydata = 0;
                //See how many points exist for SELECT below...number return in final sql val
                double totalPoints_p = 0;
                // Counts rows with a value above 0, stopping once the count reaches a positive
                // maxPoints. Zero and negative values never become slices.
                while(rset.next() && (maxPoints <= 0 || !(totalPoints_p >= maxPoints))) {
                    if(rset.getDouble(2) > 0)
                    {
                        totalPoints_p++;
                    }
                }


                int xDataCount = 0; // point total not more than 40
                // Stored as the string of a double, for example 12.0 for 12 positive values, and
                // at most 40.0. The return value below is parsed from it.
                chartDataItem.put(HV_SERIES, (new StringBuilder()).append("").append(Math.min(totalPoints_p, MAX_PIE_SLICES)).toString());
                Logger.debug(CLASS_ID, "XXXXXXXX before put: " + Math.min(totalPoints_p, MAX_PIE_SLICES), null);
                chartDataItem.put("points", "1");

                // Rewinds for the second pass.
                rset.beforeFirst();

                // displayIndex counts every row, including those with values of 0 or less, so
                // posindex and tooltip keys keep the row's place in the query result.
                int displayIndex = -1;
                String base_instance = "";
                while(rset.next()) {
                    displayIndex++;
                    double ydata = rset.getDouble(2);
                    if(ydata <= 0)continue;
                    base_instance = rset.getString(3);
                    premap.put("baseinstance", base_instance);
                    // Stops at the cap and marks the cell, so setChartMsg shows the
                    // not_all_data_plotted header.
                    if(maxPoints > 0 && xDataCount >= maxPoints)
                    {
                        premap.put("dbQuery", "not_all_data_plotted");
                        break;
                    }
                    xDataCount++;

                    if(rset.getDate(5).after(lastCompDate))
                    {
                    	premap.put("curCompletedDateStr", rset.getString(5));
                    	premap.put("curCompletedDate", rset.getDate(5));
                        lastCompDate = rset.getDate(5);
                    }
                    HashMap xdata = new HashMap();
                    String point_label = "";
                    if(col_type == Types.CLOB)
                    {
                        long maxlen=Reportsutils.getPropertyMaxClobSize(Controller.getProperties());
                        Clob X_data_clob = rset.getClob(1);
                        point_label = SQLHelper.putCLOBInString(X_data_clob,maxlen);
                    } else
                    {
                        point_label = rset.getString(1);
                    }
                    point_label = Dashboardutil.removeControlChars(point_label);
                    if(point_label == null)
                        point_label = "Null";

                    // Up to 40 positive values: each becomes its own slice, and its series number
                    // is its 1-based order among the positive values.
                    if (totalPoints_p<=MAX_PIE_SLICES) {
                        xdata.put(HV_LABEL, Dashboardutil.jsSingleQuote(point_label));
                        xdata.put(HV_YDATA, (new StringBuilder()).append("").append(ydata).toString());
                        xdatas_l.add(xdata);
                        pos_index.add((new StringBuilder()).append("").append(displayIndex).toString());
                        HashMap dataSer = new HashMap();
                        HashMap leg = new HashMap();
                        Dashboardutil.generateSeriesLegendHash(dataSer, leg, dataIndex_p, xDataCount, isPastEndDate, true, columnProperties, point_label, false,null,base_instance,xDataCount,propertyHash);

                        for(int j = 0; j < commonSortCol.size(); j++)
                        {
                            String CommonColName = commonSortCol.get(j).toString();
                            String valueString = "";
                            if(resultSetMetaData.getColumnType(Dashboardchartutil.getDbColumnIndex(resultSetMetaData,CommonColName)) == Types.DATE || resultSetMetaData.getColumnType(Dashboardchartutil.getDbColumnIndex(resultSetMetaData,CommonColName)) == Types.TIMESTAMP)
                                valueString = (new StringBuilder()).append("").append(rset.getTimestamp(CommonColName).getTime()).toString();
                            else
                                valueString = rset.getString(CommonColName);
                            ArrayList dataList = new ArrayList();
                            if(pieDataHm.get(CommonColName) != null)
                                dataList = (ArrayList)pieDataHm.get(CommonColName);
                            dataList.add(valueString);
                            pieDataHm.put(CommonColName, dataList);
                        }

                        ArrayList ToolTipLabels = new ArrayList();
                        Vector mytooltip = new Vector();
                        mytooltip.addElement("0");
                        mytooltip.addElement(point_label);
                        mytooltip.addElement((new StringBuilder()).append("").append(ydata).toString());
                        for(int i1 = 0; i1 < ToolTips.size(); i1++)                           
                            mytooltip.addElement(rset.getString(ToolTips.get(i1).toString()));

                        HashMap hm = new HashMap();
                        hm.put((new StringBuilder()).append("").append(displayIndex).toString(), mytooltip);
                        ToolTipLabels.add(hm);
                        dataSer.put("TOOLTIPS", ToolTipLabels);

                        legend.add(leg);
                        dataSerList.add(dataSer);
                        continue;
                    }
                    else {
                        // More than 40 positive values: the first 39 keep their own slices.
                        if(xDataCount < (MAX_PIE_SLICES)) {
                            xdata.put(HV_LABEL, Dashboardutil.jsSingleQuote(point_label));
                            xdata.put(HV_YDATA, (new StringBuilder()).append("").append(ydata).toString());
                            xdatas_l.add(xdata);
                            pos_index.add((new StringBuilder()).append("").append(displayIndex).toString());
                            HashMap dataSer = new HashMap();
                            HashMap leg = new HashMap();
                            Dashboardutil.generateSeriesLegendHash(dataSer, leg, dataIndex_p, xDataCount, isPastEndDate, true, columnProperties, point_label, false,null,base_instance,xDataCount,propertyHash);

                            for(int j = 0; j < commonSortCol.size(); j++)
                            {
                                String CommonColName = commonSortCol.get(j).toString();
                                String valueString = "";
                                if(resultSetMetaData.getColumnType(Dashboardchartutil.getDbColumnIndex(resultSetMetaData,CommonColName)) == Types.DATE || resultSetMetaData.getColumnType(Dashboardchartutil.getDbColumnIndex(resultSetMetaData,CommonColName)) == Types.TIMESTAMP)
                                    valueString = (new StringBuilder()).append("").append(rset.getTimestamp(CommonColName).getTime()).toString();
                                else
                                    valueString = rset.getString(CommonColName);
                                ArrayList dataList = new ArrayList();
                                if(pieDataHm.get(CommonColName) != null)
                                    dataList = (ArrayList)pieDataHm.get(CommonColName);
                                dataList.add(valueString);
                                pieDataHm.put(CommonColName, dataList);
                            }

                            ArrayList ToolTipLabels = new ArrayList();
                            Vector mytooltip = new Vector();
                            mytooltip.addElement("0");
                            mytooltip.addElement(point_label);
                            mytooltip.addElement((new StringBuilder()).append("").append(ydata).toString());
                            for(int i1 = 0; i1 < ToolTips.size(); i1++)
                                mytooltip.addElement(rset.getString(ToolTips.get(i1).toString()));

                            HashMap hm = new HashMap();
                            hm.put((new StringBuilder()).append("").append(displayIndex).toString(), mytooltip);
                            ToolTipLabels.add(hm);
                            dataSer.put("TOOLTIPS", ToolTipLabels);
                            legend.add(leg);
                            dataSerList.add(dataSer);
                            continue;
                        }

                        // From the 40th positive value on, values are summed into Others.
                        others_ydata += ydata;

                        // The Others slice is added at the last counted value. For 45 positive
                        // values the page shows 39 slices plus Others holding the sum of values 40
                        // to 45, matching the 40 stored in HV_SERIES.
                        if(xDataCount == totalPoints_p) {
                            point_label = "Others";

                            xdata.put(HV_LABEL, (new StringBuilder()).append("").append(point_label).toString());
                            xdata.put(HV_YDATA, (new StringBuilder()).append("").append(others_ydata).toString());
                            xdatas_l.add(xdata);
                            // Others takes position 39 and series number 40, the last of the 40
                            // slots.
                            pos_index.add((new StringBuilder()).append("").append(MAX_PIE_SLICES - 1).toString());
                            HashMap dataSer = new HashMap();
                            HashMap leg = new HashMap();
                            Dashboardutil.generateSeriesLegendHash(dataSer, leg, dataIndex_p, MAX_PIE_SLICES, isPastEndDate, true, columnProperties, point_label, false,null,base_instance,MAX_PIE_SLICES,propertyHash);

                            for(int j = 0; j < commonSortCol.size(); j++)
                            {
                                String CommonColName = commonSortCol.get(j).toString();
                                String valueString = "";
                                if(resultSetMetaData.getColumnType(Dashboardchartutil.getDbColumnIndex(resultSetMetaData,CommonColName)) == Types.DATE || resultSetMetaData.getColumnType(Dashboardchartutil.getDbColumnIndex(resultSetMetaData,CommonColName)) == Types.TIMESTAMP)
                                    valueString = (new StringBuilder()).append("").append(rset.getTimestamp(CommonColName).getTime()).toString();
                                else
                                    valueString = rset.getString(CommonColName);
                                ArrayList dataList = new ArrayList();
                                if(pieDataHm.get(CommonColName) != null)
                                    dataList = (ArrayList)pieDataHm.get(CommonColName);
                                dataList.add(valueString);
                                pieDataHm.put(CommonColName, dataList);
                            }

                            ArrayList ToolTipLabels = new ArrayList();
                            Vector mytooltip = new Vector();
                            mytooltip.addElement("0");
                            mytooltip.addElement(point_label);
                            mytooltip.addElement((new StringBuilder()).append("").append(others_ydata).toString());
                            for(int i1 = 0; i1 < ToolTips.size(); i1++)
                                mytooltip.addElement(rset.getString(ToolTips.get(i1).toString()));

                            HashMap hm = new HashMap();
                            hm.put((new StringBuilder()).append("").append(MAX_PIE_SLICES - 1).toString(), mytooltip);
                            ToolTipLabels.add(hm);
                            dataSer.put("TOOLTIPS", ToolTipLabels);

                            legend.add(leg);
                            dataSerList.add(dataSer);
                        }
                    }
                }

            }
        };


        // Execute the pie query
        SQLHelper.executeQuery(con, str, resultHandle);
        
        // Unlike applyMetric, the latest completion date is stored even when no slice was read.
        Dashboarddetails.storeLatestCompletedDate(premap);
        
        if(null == executeInfo_t.get("dbQuery"))
            premap.put("dbQuery", "unfinished");

        int returnPoints = 0;
        Logger.debug(CLASS_ID, (new StringBuilder()).append("XXXXXXXX chartDataItem.get(HV_SERIES): ").append(chartDataItem.get(HV_SERIES)).toString(), null);
        // The slice count returned is min(positive values, 40); it stays 0 if the handler never
        // ran.
        if(chartDataItem.get(HV_SERIES) != null && chartDataItem.get(HV_SERIES).toString().length() > 0) { 
            returnPoints = (int)(Dashboardutil.getDoubleFromString(chartDataItem.get(HV_SERIES).toString()));
            Logger.debug(CLASS_ID, "inside returnPoints: "+returnPoints, null);
        }
        return returnPoints;
    }//end applyMetricToPie

    /**
     * Returns the index in FACTORS of the entry within 1e-7 of factor, for example 2 (HOURS) for
     * 1/24. Any value with no match, such as -1, gives 3, which is DAYS.
     */
    int findUnitIndex(double factor) {
        for(int i = 0; i < FACTORS.length; i++)
            if(Math.abs(FACTORS[i] - factor) < 1.0E-007D)
                return i;
        return 3;
    }

    /**
     * Formats as abbreviated day name, full month name, day, 24-hour time and year in the default
     * locale, locking the shared formatter for the call.
     */
    static String formatTimeBase(Date date)
    {
        synchronized(TIME_BASE_FMT)
        {
            return TIME_BASE_FMT.format(date);
        }
    }

    /**
     * Returns null for every request.
     */
    HashMap validateFormData()
    {
        return null;
    }

    /**
     * Chooses the view template from the device type, the wap_view parameter and the entry
     * saveSessionData stored under the dashboard id. With no stored entry, null is passed on.
     */
    String getTemplateName()
    {
        int didInt = getIntParameterValue("dashboardid", -1, 0);
        HashMap sessionData = getSessionData();
        HashMap curPageData = (HashMap)sessionData.get((new StringBuilder()).append("").append(didInt).toString());
        Logger.debug(CLASS_ID, (new StringBuilder()).append("getTemplateName(): didInt: ").append(didInt).append(", curPageData: ").append(curPageData).toString(), null);
        return Dashboarddetails.getDashboardviewTemplate(isWapDevice(), getStringParameterValue("wap_view", null, 0), curPageData);
    }

    /**
     * Submit and cancel both lead to the root path.
     */
    String getSubmitPage()
    {
        return "/";
    }

    String getCancelPage()
    {
        return "/";
    }

    protected boolean needUniqueId()
    {
        return true;
    }

    /**
     * Non-WAP clients get the popup expiry page for a detached chart and the standard page
     * otherwise. WAP clients are sent to Lookatme with their wap_session value and expired=1.
     */
    String getExpiredPage()
    {
        if(!isWapDevice())
            if(getStringParameterValue("detach") != null)
                return "Expiredpopup";
            else
                return super.getExpiredPage();
        String desPage = (new StringBuilder()).append(getDirectory()).append("Lookatme?wap_session=").append(getStringParameterValue("wap_session", null, 0)).append("&expired=1").toString();
        Logger.debug(CLASS_ID, (new StringBuilder()).append(" wap  expired page: destpage: ").append(desPage).toString(), null);
        return desPage;
    }

    /**
     * Maps the dbQuery status to a localised header: unfinished, nodata and not_all_data_plotted
     * each have a message, other values give an empty header, and a missing status leaves
     * chartheader unset.
     */
    void setChartMsg(HashMap pageData, String isDetachChart, int scrollpos)
    {
        String message = "";
        Object str = pageData.get("dbQuery");
        if(str != null)
        {
            if(str.toString().equalsIgnoreCase("unfinished"))
                message = getResource().getString("param_mapp_error");
            else
            if(str.toString().equalsIgnoreCase("nodata"))
                message = getResource().getString("no_data");
            else
            if(str.toString().equalsIgnoreCase("not_all_data_plotted"))
                message = getResource().getString("not_all_data_plotted");
            pageData.put("chartheader", message);
            Logger.debug(CLASS_ID, (new StringBuilder()).append("chart title been set = : ").append(message).toString(), null);
        }
    }

    /**
     * Builds the parameter string for a single dashboard opened from a parent chart. The parent
     * dashboard and cell are the source and this dashboard is the target, with the clicked metric,
     * page, scroll and point indexes and the parent chart's where clause.
     */
    String setParamPairValue(Connection con, int parentId, int parentPgId, int presentId, HashMap pageData)
    {
        String param_mapp = "";
        int source_did = parentId;
        int source_pid = presentId;
        int target_pid = -1;
        int target_did = parentPgId;
        int metricId = Integer.valueOf(getStringParameterValue("metricid", "-1", 0)).intValue();
        int pageindex = getIntParameterValue("pageindex", -1, 0);
        int point_pos = getIntParameterValue("pointindex", -1, 0);
        int scroll_pos = getIntParameterValue("scroll", -1, 0);
        String whereclause = Dashboardassocdash.getChartWhereClause(getSession(), getStringParameterValue("whereclause", "", 0), source_did, -1);
        HashMap tmpHm = new HashMap();
        param_mapp = Dashboardassocdash.getParamString(con, source_did, source_pid, target_pid, target_did, metricId, pageindex, scroll_pos, point_pos, whereclause, tmpHm, Reportsutils.getPropertyMaxClobSize(Controller.getProperties()));
        String singleInstMethod = getStringParameterValue("STARTING_INSTANCE_ID", "-1", 0);
        String offsetInstMethod = getStringParameterValue("OFFSET_INSTANCE_ID", "-1", 0);
        // When the request does not name both instance methods, the ones chosen while building the
        // parameters are copied into the page, where applyMetric and applyMetricToPie read them.
        // getParamString must have put both keys in tmpHm.
        if(singleInstMethod.equals("-1") || offsetInstMethod.equals("-1"))
        {
            String instanceIdMethodofEntry = tmpHm.get("STARTING_INSTANCE_ID").toString();
            String instanceOffsetMethodofEntry = tmpHm.get("OFFSET_INSTANCE_ID").toString();
            pageData.put("STARTING_INSTANCE_ID", instanceIdMethodofEntry);
            pageData.put("OFFSET_INSTANCE_ID", instanceOffsetMethodofEntry);
        }
        return param_mapp;
    }

    /**
     * Keeps only presentationSwitch, isDetachChart and isRolling, under the dashboard id as key;
     * getTemplateName reads them back.
     */
    void saveSessionData(int didInt, HashMap pageData)
    {
        HashMap sessionData = getSessionData();
        HashMap curPageData = new HashMap();
        curPageData.put("presentationSwitch", pageData.get("presentationSwitch"));
        curPageData.put("isDetachChart", pageData.get("isDetachChart"));
        curPageData.put("isRolling", pageData.get("isRolling"));
        sessionData.put((new StringBuilder()).append("").append(didInt).toString(), curPageData);
    }

    /**
     * Works out the scroll page of one cell with data. It reads the requested page from the
     * parameter d<did>_p<count>, for example d7_p2, with default 1, and removes that parameter
     * from the URL used to build the scroll links. Pages hold 5 records. count is below chartNum
     * for every grid cell, so curPos[count] stays in range.
     */
    int displayScrollBar(HashMap pageData, int count, int chartNum, int didInt)
    {
        int pageNum = 5;  
        int curPos[] = new int[chartNum];
        String prevUrl = (new StringBuilder()).append("Dashboardview?").append(req.getQueryString()).toString();
        Logger.debug(CLASS_ID, (new StringBuilder()).append("displayScrollBar chartNum: ").append(chartNum).toString(), null);
        Logger.debug(CLASS_ID, (new StringBuilder()).append("displayScrollBar prevUrl  11: ").append(prevUrl).toString(), null);
        for(int j = 0; j < chartNum; j++)
        {
            String prePostName = (new StringBuilder()).append("d").append(didInt).append("_p").append(count).toString();
            curPos[j] = getIntParameterValue(prePostName, 1, 0);
            Logger.debug(CLASS_ID, (new StringBuilder()).append("curPos[]: ").append(curPos[j]).toString(), null);
            prevUrl = Dashboardutil.removeKeyValueFromUrl(prevUrl, prePostName);
        }

        // applyScrollBar sets the scroll links on the cell; a positive result means the cell has
        // more than one page of records.
        int lastIndex = Dashboardutil.applyScrollBar(pageData, count, chartNum, didInt, pageNum, prevUrl, curPos);
        Logger.debug(CLASS_ID, (new StringBuilder()).append("displayScrollBar return page num: ").append(curPos[count]).toString(), null);
        if(lastIndex > 0)
        {
            pageData.put("scroll", pageData.get("scrollerrecords"));
            // pageindex is 0-based, while the returned page number is 1-based, so page 1 gives
            // pageindex 0.
            pageData.put("pageindex", (new StringBuilder()).append("").append(curPos[count] - 1).toString());
            return curPos[count];
        } else
        {
            // Without paging, the cell gets scroll -1 and pageindex 0, and the returned value
            // leaves producePageData's scroll_index below 1.
            pageData.put("scroll", "-1");
            pageData.put("pageindex", "0");
            return lastIndex;
        }
    }
}
