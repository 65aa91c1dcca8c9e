/*
 * Builds the template data for the infocenter page, and serves two small demo-mode requests that
 * save or delete a user's port positions. producePageData picks the infocenter (the user's default
 * or the infocenid parameter) and checks access. It then loads the infocenter's infoports from the
 * database and turns each one, by port type, into a nested HashMap of template values, grouped
 * into sets of up to three columns plus span-across rows. The scrollers field is filled per port
 * index during that loop and read back through getOtherScrollers, so each port's scroll links
 * carry the page state of the others. Chart ports are rendered by including /Dashboardview, and
 * getReportOutput renders a report by including /Reportsstart; both rewrite the scroll links they
 * get back so that they return to this page.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.servlet.Substitutor;
import com.fendatix.systemi.client.servlet.users.OutOfOfficeDbAccess;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.component.SimpleRepositoryImpl;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpSession;

/**
 * The page is wrapped (the constructor sets the wrapper flag), and the scrollers array is the only
 * field that the methods write to.
 */
public final class Infocenterview extends BaseFormProcessor {

    public static final String DEFAULT_AGENT = "Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)";

    final static String CLASS_ID = "InfocenterView";

    /**
     * Template that Substitutor fills with the /Reportsstart reply in getReportOutput; the result
     * is HTML-decoded and stored as the report's .content.
     */
    static final String REPORT_OUTPUT_TEMPL   = "report/infoport_report_output_template.htmp";

    /**
     * Keys for chart rendering: getChartOutput stores the chart's JavaScript values under jsmap,
     * and producePageData copies them into the page data as imagejsmap when the chart was drawn as
     * an image, otherwise as appletjsmap.
     */
    static final String PRESENTATION_APPLET = "presentation_applet";
    static final String PRESENTATION_IMAGE = "presentation_image";
    static final String JS_MAP = "jsmap";
    static final String I_POS = "ipos";
    static final String IMAGE_JS_MAP = "imagejsmap";
    static final String APPLET_JS_MAP = "appletjsmap";

    String[] COLUMN3_WIDTH = {"25","50","25"};
    String[] COLUMN2_WIDTH = {"50","50"};

    /**
     * Scroller setting for list ports, also used as the record count when a port's own
     * numOfRecords is 0.
     */
    static final int DEF_NUM_REC = 5;
    /**
     * Width assumed by getScreenWidth when the session carries no screenwidth value; 800 maps to
     * 732.0 usable pixels there.
     */
    static final double DEF_SCREEN_WIDTH = 800;

    /**
     * infpButtonImgs, infpBtnWidths, infpBtnLinks and infpBtnDesc are parallel arrays indexed by
     * port type minus one. A port of type 1 therefore uses entry 0 of each:
     * btn_viewmydashboards.gif, width 134, link Dashnavig, label key label.mydashs. Entries 4 and
     * 7 are spacer slots whose link is "#", which getDefaultHm reads as no navigation button.
     */
    final String[] infpButtonImgs   = {   "btn_viewmydashboards.gif",
                                "btn_viewmyeventassign.gif",
                                "btn_viewmytasks.gif",
                                "btn_viewmanagealerts.gif",
                                "../clear_spacer.gif",
                                "btn_viewmyreports.gif",
                                "btn_viewmyactions.gif",
                                "../clear_spacer.gif" };


   final String[] infpBtnWidths = {"134","176","100","129","5","112","109","5"};



    final String[] infpBtnLinks  = {"Dashnavig",
                                "Managemyevents",
                                "Managemytasks",
                                "Managealerts",
                                "#",
                                "Reports",
                                "Myactions",
                                "#"};
    /**
     * Label keys, not display text: the button description is looked up among the labels that
     * addLabelNames puts into the button map.
     */
    final String[] infpBtnDesc  = {"label.mydashs",
                                "label.myeventasgns",
                                "label.mytsks",
                                "label.mngalrts",
                                "#",
                                "label.myreps",
                                "label.myacts",
                                "#"};



    /**
     * producePageData always stores an empty map under this key, whether or not a parent tab
     * switches the infocenter.
     */
    static final String GRAY_LINE = "grayline";

    /**
     * Keys of one port set in the all_ports list. column1 to column3 hold the port maps and
     * span_across holds full-width ports. span_across_colspan gives the table span: 3 for the
     * two-column layout and 5 for three columns.
     */
    private static final String ALL_PORTS         = "all_ports";
    private static final String COLUMN_1          = "column1";
    private static final String COLUMN_2          = "column2";
    private static final String COLUMN_3          = "column3";
    private static final String SPAN_ACROSS       = "span_across";
    private static final String SPAN_ACROSS_COLSPAN  = "span_across_colspan";


    private static final String FULL_PORT_NAME      = "fullportname";
    private static final String PORT_NAME         = "infoportname";
    private static final String PORT_DESC         = "infoportdesc";
    private static final String ROW_NAME            = "rowname";
    private static final String LINK_INFO         = "linkinfo";
    private static final String ROW_LINK            = "link";
    private static final String FULL_NAME           = "fullname";
    private static final String NOT_EVENT           = "notevent";
    private static final String EVENT_ASSIGN            = "eventassign";
    private static final String ONLINE                = "online";
    private static final String ASSIGNMENT_LINK           = "assignment_link";
    private static final String OFFLINE_TOOLTIP         = "offline_tooltip";
    private static final String OFFLINE_TOOLTIP_MSG     = "offline_tooltip_msg";

    /**
     * Tooltip text shown on event-assignment rows whose status is not Online.
     */
    private static final String OFFLINED                = "Offlined";


    private static final String PORT_ROWS           = "infoportrows";
    private static final String BLANK_ROWS          = "blankrows";
    private static final String NO_SCROLLER         = "noscroller";
    private static final String NO_BUTTON         = "nobutton";
    private static final String REPORTS_PAGE        = "rpage";


    private static final String PORT_ERROR_ALERT = "PORT_ERROR_ALERT";

    private static final String META_REFRESH        =  "metarefresh";

    /**
     * The inflg value def makes producePageData use the user's default infocenter and skip the
     * access checks. repflg is passed to /Reportsstart with the value infocenter when a report
     * port is the one being scrolled.
     */
    public static final String IN_FLG="inflg";
    public static final String REP_FLG="repflg";

    static final String DEFAULT="def";

    final String N_BOOKMARK   = "bookmark";

    static final String LOOKUP    = "lookup";
    static final String SELECTED = "selected";
    static final String LU_CODE = "lucode";
    static final String LU_MEANING = "lumeaning";

    static final String UNIT_NAME="unitname";


    static final String HAS_PORTS="hasports";

    static final String NAME_WIDTH="namewidth";
    static final String NAME="name";

    /**
     * One scroller per port index k of the current producePageData run. The nine slots match the
     * nine x/y position pairs that the layout file stores. Slots without a scroller stay null, and
     * getOtherScrollers passes over them.
     */
    private ScrollHelper[] scrollers = new ScrollHelper[9];

    public Infocenterview() {
        setUseWrapper(true);
    }

    /**
     * overriden because this does not need to read labels file for this jsp
     */
    protected boolean isLabelsNeeded() {
        return false;
    }

    /**
     * interface to save the positions of ports in an infocenter.
     * stores in the attachment storage folder under subfolder
     * User_Preferences, file named userxxxx_infocenxxxx.properties.
     * stores position values under keys x0-x8 and y0-y8.
     * value for each key is the request parameter of the same name
     */
    public String produceSaveLayoutData() {
        // The status starts as failed and becomes success only after the file has been written.
        // Any skipped branch or caught exception therefore answers [{status:"failed"}].
        String status = new String("failed");
        String userid = getStringParameterValue("userid", "", 0);
        String infocen = getStringParameterValue("infocenid", "", 0);
        try {
            // Outside demo mode nothing is written and the answer is failed.
            if(isDemoMode()) {
                String saveRoot = getAttachStoragePath();
                if(saveRoot != null) {
                    //check if root folder for properties exists...if not create..
                    boolean userPrefFolderExists = false;
                    // mkdir creates only this last folder, so if the attachment storage root
                    // itself is missing it returns false and the save is skipped.
                    File propsFolder = new File(saveRoot + File.separator + "User_Preferences");
                    if(!propsFolder.exists()) {
                        userPrefFolderExists = propsFolder.mkdir();
                    }
                    else {
                        //already exists
                        userPrefFolderExists = true;
                    }
                    if(userPrefFolderExists) {
                        StringBuffer contentToSave = new StringBuffer("");
                        // Writes one x line and one y line per slot 0 to 8, taken from the request
                        // parameters of the same name, with no newline after y8. Missing
                        // parameters give empty values such as x3=. For x0=10 and y0=20 the
                        // content begins x0=10, a newline, then y0=20.
                        for(int i=0;i<9;i++) {
                            contentToSave.append("x"+i+"=");
                            contentToSave.append(getStringParameterValue("x"+i, "", 0));
                            contentToSave.append("\n");
                            contentToSave.append("y"+i+"=");
                            contentToSave.append(getStringParameterValue("y"+i, "", 0));
                            if(i<8) {
                                contentToSave.append("\n");
                            }
                        }
                        String stringToSave = contentToSave.toString();

                        //write to a file
                        FileWriter writer = new FileWriter(getLayoutFilename(saveRoot, userid, infocen));
                        try {
                            BufferedWriter bw = new BufferedWriter(writer);
                            bw.write(stringToSave, 0, stringToSave.length());
                            // Closing the BufferedWriter flushes the text into the FileWriter. The
                            // finally block closes the FileWriter even when the write throws, and
                            // closing it a second time has no further effect.
                            bw.close();
                        }
                        finally {
                            writer.close();
                        }
                        status = "success";
                    }
                }
            }
        }
        catch(Exception e) {
            Logger.error(CLASS_ID, "exception while saving layout", e);
        }
        return new StringBuffer().append("[{status:\"").append(status).append("\"}]").toString();
    }

    /**
     * interface to remove saved layout data for a particular user and infocenter.
     */
    public String produceResetLayoutData() {
        // Success here needs the User_Preferences folder to exist and File.delete to return true,
        // so a reset when no layout was saved answers failed.
        String status = new String("failed");
        String userid = getStringParameterValue("userid", "", 0);
        String infocen = getStringParameterValue("infocenid", "", 0);
        try {
            if(isDemoMode()) {
                String resetRoot = getAttachStoragePath();
                if(resetRoot != null) {
                    boolean sourceRootExists = false;
                    File propsFolder = new File(resetRoot + File.separator + "User_Preferences");
                    if(propsFolder.exists()) {
                        sourceRootExists = true;
                    }
                    boolean fileRemoved = false;
                    // The name is built and checked before the folder test, so an invalid userid
                    // or infocenid throws and is logged even when the folder is missing.
                    String eraseeSrc = getLayoutFilename(resetRoot, userid, infocen);
                    if(sourceRootExists) {
                        File f = new File(eraseeSrc);
                        fileRemoved = f.delete();
                        if(fileRemoved) {
                            status = "success";
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            Logger.error(CLASS_ID, "exception while re-setting layout", e);
        }
        return new StringBuffer().append("[{status:\"").append(status).append("\"}]").toString();
    }

    /**
     * Builds the page map in a fixed order: labels and wrapper data, alert message, optional
     * action run, tabs, infocenter choice and access check, tab highlighting, saved layout, then
     * the port loop and the refresh interval. Early returns leave either errmsg or no port list
     * for the template. The connection taken below is handed back in the finally block.
     */
    HashMap producePageData() {
        HashMap data = new HashMap();
        data.put("helppage", "Introduction_to_the_Infocenter.htm");
        addLabelNames(data);

        // errmsg is preset to null, so the template shows no error unless a later branch replaces
        // it with an erroralert map.
        data.put("errmsg", null);
        // put in the map needed for the wrapper if not put already
        log("ssn:" + getSession().getValue("allowance"));
        // Wrapper data is added only while the session has no allowance value.
        if( null == getSession().getValue("allowance") ) {
            addWrapperData(getSession(),data);
        }

        applyAlertMessage(data);

        // Runs after applyAlertMessage, so an action started with RUN_ACTION=true can overwrite
        // ALERT_MSG with its own result.
        runNoParamActionIfNeeded(data, getSession().getValue("userid").toString(),
            getStringParameterValue("RUN_ACTION",
                "", 0),
            getStringParameterValue("CORRECTIVE_ACTION_ID", "", 0),
            getStringParameterValue("ACTION_TYPE_ID", "", 0),this);

        resp.setHeader("Cache-Control", "no-cache");

        // A Userid parameter shows another user's infocenter; without it the session user is used.
        // The per-port responsibility check further down applies only when the two are the same
        // user.
        String userId = getStringParameterValue("Userid", "", 0);
        if(userId.equals(""))
            userId = String.valueOf(getSession().getValue("userid"));

        //apply the infocenter tabs if not in the session yet
        if( null == getSession().getValue(
                                            "infocenter_tabs") ) {

            // Tabs are built once per session and reused while infocenter_tabs is present.
            InfocenterHelper.applyInfocenterTabs(this, userId, data, getSession());
        }
        String entId=String.valueOf(getSession().getValue("enterpriseid"));//to know the enterprise id of the logged in user


        log("USER ID:"+userId);
        log("ENT ID:"+entId);

        data.put("Userid", userId);
        Connection con = null;
        try {
            con = getDefaultConnection(CLASS_ID,false);
        }
        catch (SQLException e) {
            // If no connection can be had, the page returns with only a SQL error alert and no
            // ports.
            String tempSQLEx = getCommonLabel("sql_exception");
            Logger.error(CLASS_ID,"Exception: "+e.toString(),null);
            HashMap map = new HashMap();
            map.put("erroralert", tempSQLEx);
            data.put("errmsg",map);
            return data;
        }

        try
        {
            //check invoke param to see from where we came
            int infocenId = -1;

           // inflg=def selects the user's default infocenter. Otherwise infocenid comes from the
           // request and defaults to -1.
           if(getStringParameterValue(IN_FLG, "", 0).equals(DEFAULT)) {
                /**
                 * get default infocen. send userid
                 */
                infocenId = InfocenterHelper.getDefaultInfocenId(con,
                    userId);
            }
            else {
                /**
                 * otherwise, use the infocen sent thro' infocenid
                 */
                infocenId = getIntParameterValue("infocenid", -1, 0);
            }
            log("INFOCEN ID:"+infocenId);
            // -1 means no infocenter could be determined. The connection is returned here and con
            // is set to null, so the finally block does not return it a second time.
            if(infocenId == -1) {
                String errMsg = getResourceMsg("ERROR_ALERT");
                HashMap map = new HashMap();
                map.put("erroralert", errMsg);
                data.put("errmsg",map);
                data.put("infocenterrows",null);
                if(con != null) {
                    returnConnection(con);
                    con = null;
                }
                return data;
            }

            /*        To check Infocenter is accessable or not for logged user       */

            if (!(getStringParameterValue(IN_FLG, "", 0).equals(DEFAULT))) {
                // The access check is skipped for the default infocenter. When access is refused,
                // data goes back without ports or an error, and the finally block still returns
                // the connection.
                if(!InfocenterHelper.isAccessAllowed(con, getSession(),
                        new StringBuffer().append(infocenId).append("").toString(), entId, getStringParameterValue("Userid", "", 0))){
                    return data;
                }
            }
            InfocenterTabs infocenterTabs = new InfocenterTabs();
        // The par parameter names a parent infocenter for tabbed views. When init leaves a
        // parentInfocenId other than -1, the infocenter actually shown becomes currInfocenId, and
        // that id gets its own access check.
        infocenterTabs.init(con,
                getIntParameterValue("par",
                    -1, 0), infocenId, data, userId, this);
        infocenterTabs.highlight(data, this);


            if(infocenterTabs.parentInfocenId != -1) {
                infocenId = infocenterTabs.currInfocenId;
                data.put("infocenname", InfocenterHelper.getInfocenName(con, infocenId));

                /*        To check Infocenter is accessable or not for logged user       */

                if (!(getStringParameterValue(IN_FLG, "", 0).equals(DEFAULT))) {
                    if(!InfocenterHelper.isAccessAllowed(con, getSession(),
                            new StringBuffer().append(infocenId).append("").toString(), entId, getStringParameterValue("Userid", "", 0))){
                        return data;
                    }
                }
                data.put(GRAY_LINE, new HashMap());
            }
            else {
                data.put("infocenname", InfocenterHelper.getInfocenName(con, infocenId));
                data.put(GRAY_LINE, new HashMap());
            }

            // Bottom-bar maps by port index. They are kept across all port sets, so scrollers can
            // be applied to them whenever a set is closed.
            HashMap[] scrarr = new HashMap[9];

            log("using infocen id:"+ infocenId);
            FileInputStream readFstream = null;
            PropertyResourceBundle b = null;
            // In demo mode the saved positions are read into b. b stays null when there is no
            // storage path, no User_Preferences folder or no readable file, and every port is then
            // marked noSavedLayout.
            if(isDemoMode()) {
                data.put("demoMode", new HashMap());
                String readRoot = getAttachStoragePath();
                if(readRoot != null) {
                    //check if root folder for properties exists..
                    boolean readPropsFolderExists = false;
                    File readPropsFolder = new File(readRoot + File.separator + "User_Preferences");
                    if(readPropsFolder.exists()) {
                        readPropsFolderExists = true;
                    }

                    if(readPropsFolderExists) {
                        try {
                            String readFilename = getLayoutFilename(readRoot, userId, String.valueOf(infocenId));
                            readFstream = new FileInputStream(readFilename);
                            b = new PropertyResourceBundle(readFstream);
                        }
                        catch(Exception f) {
                            // no saved layout available
                        }
                        finally {
                            try {
                                // Closing is tried even when the stream was never opened; the
                                // empty catch absorbs any error from that.
                                readFstream.close();
                            }
                            catch(Exception e) {
                            }
                        }
                    }
                }
            }


            ArrayList portData = InfocenterHelper.getInfoports(con, infocenId, userId);
            log("NUM OF PORTS...:"+portData.size());
            ArrayList colPorts1 = new ArrayList();
            ArrayList colPorts2 = new ArrayList();
            ArrayList colPorts3 = new ArrayList();
            ArrayList colPortsSpanAcross = new ArrayList();
            ArrayList all = new ArrayList();
            //defaults...
            int layout = 2;
            int col1Width = 50;
            int col2Width = 50;

            // Ports are grouped into sets. Each span-across port (column 0), and the last port,
            // closes the current set, and the next port starts fresh lists. For ports in columns
            // 1, 2, 0, 1, the first set holds the first three ports and the second set holds the
            // fourth.
            boolean renewCollections = false;
            boolean is_Unsup_port = false;
            int num_unsup_ports = 0;
            for(int k=0;k<portData.size();k++) {
                //which collection to use to add the port element
                if(renewCollections) {
                    colPorts1 = new ArrayList();
                    colPorts2 = new ArrayList();
                    colPorts3 = new ArrayList();
                    colPortsSpanAcross = new ArrayList();
                    renewCollections = false;
                }

                HashMap hm = new HashMap();
                addLabelNames(hm);
                // portcnt is the port's index in portData. It links the map to its scroller name,
                // inf plus the index, and to the scrollbarinf key checked when bottom bars are
                // pruned.
                hm.put("portcnt",k+"");
                Infoport thisPort = (Infoport)portData.get(k);
                if(thisPort == null) {
                    log("port details could not be obtained.");
                }
                else {
                    int type = thisPort.type;
                    try {
                        // Ports of a type for which the session user lacks the responsibility are
                        // skipped, but only when users view their own infocenter.
                        if(userId.equals(String.valueOf(getSession().getValue("userid")))){
                            if(!InfocenterHelper.hasResponsibility(getSession(), type)) {
                                log("port " + thisPort.name+ " of type " + type + " does not has the responsibility..");
                                continue;
                            }
                        }
                        switch(type) {
                            case InfocenterHelper.DASHBOARDS:
                            case InfocenterHelper.TASKS:
                            case InfocenterHelper.ALERTS:
                            case InfocenterHelper.INPUTFORMS://infolet
                            case InfocenterHelper.REPORTS:
                            case InfocenterHelper.ACTIONS:
                            {
                                // List-type ports are wrapped as DefaultInfoport, their XML is
                                // parsed and their items sorted; the scroller is created and
                                // attached before fillDetails runs.
                                thisPort = new DefaultInfoport(thisPort);
                                thisPort.parseXML();
                                thisPort.log();

                                // Infolet ports are shown only to users who belong to at least one
                                // infolet group.
                                if(type==InfocenterHelper.INPUTFORMS){
                                    if(Infoportlayout.userNotExistsInAnyInfoletGroup(con,userId)){
                                        log("user not part of any infolet group...port cannot be displayed");
                                        continue;
                                    }
                                }
                                ((DefaultInfoport)thisPort).sortAssignedItems();


                                //rows and scrollers begin from 0..
                                if(((DefaultInfoport)thisPort).numOfRecords==0)
                                    scrollers[k] = new ScrollHelper(DEF_NUM_REC,
                                    DEF_NUM_REC,
                                    "inf"+k);
                                else
                                    scrollers[k] = new ScrollHelper(
                                                        ((DefaultInfoport)thisPort).numOfRecords,
                                                        DEF_NUM_REC,
                                                        "inf"+k);


                                // The scroller was built with the port's numOfRecords, or with
                                // DEF_NUM_REC when that is 0. Its name, inf plus k (inf2 for the
                                // third port), ties it to this port. It is then handed the
                                // request.
                                scrollers[k].setPage(req);
                                ((DefaultInfoport)thisPort).setScroller(scrollers[k]);
                                thisPort.fillDetails(con, userId, entId, infocenterTabs);
                                thisPort.logDetails();
                                //make the row hashes for this port
                                HashMap bMap = new HashMap();
                                // getDefaultHm fills bMap with the navigation button or the
                                // nobutton marker. pos is added, and bMap is kept in scrarr[k] so
                                // the scroller can be applied to it when the set closes.
                                HashMap rowh = getDefaultHm(con, (DefaultInfoport)thisPort, userId, entId, bMap, infocenterTabs);
                                if(b != null) {
                                    // ResourceBundle.getString throws MissingResourceException
                                    // when the layout file lacks the key for this position. The
                                    // catch below then logs the error and skips the whole port.
                                    rowh.put("xval", b.getString("x" + thisPort.pos));
                                    rowh.put("yval", b.getString("y" + thisPort.pos));
                                    hm.put("savedLayout", hm);
                                }
                                else {
                                    hm.put("noSavedLayout", hm);
                                }
                                bMap.put("pos", String.valueOf(thisPort.pos));
                                rowh.put("bottombar", bMap);
                                scrarr[k] = bMap;

                                addLabelNames(rowh);
                                hm.put("default", rowh);
                            }
                            break;

                            case InfocenterHelper.ALL_EVENTS:
                            {
                                // Event-assignment ports follow the same steps as list ports but
                                // build their rows with getEventAssignHm.
                                thisPort = new EventAssignInfoport(thisPort);
                                thisPort.parseXML();
                                thisPort.log();
                                ((EventAssignInfoport)thisPort).sortAssignedItems();

                                if(((EventAssignInfoport)thisPort).numOfRecords==0)
                                    scrollers[k] = new ScrollHelper(DEF_NUM_REC,
                                    DEF_NUM_REC,
                                    "inf"+k);
                                else
                                    scrollers[k] = new ScrollHelper(
                                                        ((EventAssignInfoport)thisPort).numOfRecords,
                                                        DEF_NUM_REC,
                                                        "inf"+k);

                                scrollers[k].setPage(req);
                                ((EventAssignInfoport)thisPort).setScroller(scrollers[k]);
                                thisPort.fillDetails(con, userId, entId, infocenterTabs);
                                thisPort.logDetails();


                                HashMap bMap = new HashMap();
                                HashMap rowh = getEventAssignHm(con, (EventAssignInfoport)thisPort, userId, entId, bMap, infocenterTabs);


                                if(b != null) {
                                    rowh.put("xval", b.getString("x" + thisPort.pos));
                                    rowh.put("yval", b.getString("y" + thisPort.pos));
                                    hm.put("savedLayout", hm);
                                }
                                else {
                                    hm.put("noSavedLayout", hm);
                                }
                                bMap.put("pos", String.valueOf(thisPort.pos));
                                rowh.put("bottombar", bMap);
                                scrarr[k] = bMap;

                                addLabelNames(rowh);
                                hm.put("default", rowh);
                            }
                            break;
                            case InfocenterHelper.BOOKMARKS://bookmark
                            {
                                // Bookmark ports get no scroller and no bottom bar. Their rows
                                // come from parallel name and link lists, and an empty row list
                                // adds the nobutton marker.
                                thisPort = new BookmarkInfoport(thisPort);
                                thisPort.parseXML();
                                thisPort.log();
                                thisPort.logDetails();
                                HashMap rmap = new HashMap();
                                applyCommonDetails(rmap, thisPort);
                                // The names list is passed twice, once as display names and once
                                // as names for attachment.
                                List rows =
                                    getRowsList(type, ((BookmarkInfoport)thisPort).getRowNames(),
                                        ((BookmarkInfoport)thisPort).getRowLinks(),
                                        ((BookmarkInfoport)thisPort).getRowNames(),
                                        infocenterTabs);
                                rmap.put(PORT_ROWS,rows);

                                if(b != null) {
                                    rmap.put("xval", b.getString("x" + thisPort.pos));
                                    rmap.put("yval", b.getString("y" + thisPort.pos));
                                    hm.put("savedLayout", hm);
                                }
                                else {
                                    hm.put("noSavedLayout", hm);
                                }
                                if(rows.size()==0) {
                                    rmap.put(NO_BUTTON, new HashMap());
                                }
                                addLabelNames(rmap);
                                hm.put("default", rmap);
                            }
                            break;
                            case InfocenterHelper.CHART_OUTPUT://chart outputs..

                                thisPort = new ChartOutputInfoport(thisPort);
                                thisPort.parseXML();
                                thisPort.log();

                                // A chart port with no assigned items is skipped entirely; the
                                // report case below does the same.
                                if(thisPort.assignedItems==null) {
                                    log("port did not qualify for display...");
                                    continue;
                                }

                                thisPort.fillDetails(con, userId, entId, infocenterTabs);
                                // getChartOutput includes /Dashboardview to render the chart into
                                // this map.
                                HashMap chartOutputMap = getChartOutput((ChartOutputInfoport)thisPort, con, infocenterTabs);
                                if(b != null) {
                                    chartOutputMap.put("xval", b.getString("x" + thisPort.pos));
                                    chartOutputMap.put("yval", b.getString("y" + thisPort.pos));
                                    hm.put("savedLayout", hm);
                                }
                                else {
                                    hm.put("noSavedLayout", hm);
                                }
                                addLabelNames(chartOutputMap);
                                hm.put("chartoutput", chartOutputMap);

                                // When there are several chart ports, each one overwrites these
                                // data keys, so the page keeps the JavaScript values of the last
                                // chart of each kind.
                                if(chartOutputMap.get("presentation_image")!=null)
                                {
                                    data.put(IMAGE_JS_MAP, chartOutputMap.get(JS_MAP));
                                }
                                else
                                {
                                    data.put(APPLET_JS_MAP, chartOutputMap.get(JS_MAP));
                                }
                                // A chart's popup list is exposed under popuplist plus the port
                                // index, for example popuplist_3.
                                if( (ArrayList)chartOutputMap.get("popuplist") == null) {
                                    log("popuplist is null at cHm..");
                                }
                                else {
                                    log("popuplist is not null at cHm..popuplist_"+k);
                                    hm.put("popuplist_"+k, chartOutputMap.get("popuplist"));
                                }
                                break;

                            case InfocenterHelper.REPORT_OUTPUT:
                                //put in the rep name and link

                                thisPort = new ReportOutputInfoport(thisPort);
                                thisPort.parseXML();
                                thisPort.log();

                                if(thisPort.assignedItems==null) {
                                    log("port did not qualify for display...");
                                    continue;
                                }

                                thisPort.fillDetails(con, userId, entId, infocenterTabs);
                                Map reportOutput = new HashMap();
                                // Only the report id and name are stored here; no report content
                                // is produced in this loop.
                                reportOutput.put("report_id", String.valueOf(((ReportOutputInfoport)thisPort).reportId));
                                reportOutput.put("report_name", String.valueOf(((ReportOutputInfoport)thisPort).reportName));

                                if(b != null) {
                                    reportOutput.put("xval", b.getString("x" + thisPort.pos));
                                    reportOutput.put("yval", b.getString("y" + thisPort.pos));
                                    hm.put("savedLayout", hm);
                                }
                                else {
                                    hm.put("noSavedLayout", hm);
                                }
                                applyCommonDetails(reportOutput, thisPort);
                                addLabelNames(reportOutput);
                                // An empty map under USE_CUST_TEMPS or DONT_USE_CUST_TEMPS acts as
                                // a flag for the template. Which one is set depends on whether the
                                // USE_CUSTOM_TEMPLATES_IN_INFOPORT_REPORT property is yes, in any
                                // letter case.
                                if("yes".equalsIgnoreCase(Controller.getProperties().getProperty("USE_CUSTOM_TEMPLATES_IN_INFOPORT_REPORT"))){
                                    reportOutput.put("USE_CUST_TEMPS", new HashMap(0));
                                }
                                else {
                                    reportOutput.put("DONT_USE_CUST_TEMPS", new HashMap(0));
                                }
                                hm.put("reportoutput", reportOutput);

                             break;
                            case InfocenterHelper.TEXT:
                                //put in the text content

                                thisPort = new TextInfoport(thisPort);
                                thisPort.parseXML();
                                thisPort.log();
                                // getText returns null for an unknown text type, and such a port
                                // is skipped.
                                HashMap textMap = getText((TextInfoport)thisPort);
                                if(textMap != null) {
                                    if(b != null) {
                                        textMap.put("xval", b.getString("x" + thisPort.pos));
                                        textMap.put("yval", b.getString("y" + thisPort.pos));
                                        hm.put("savedLayout", hm);
                                    }
                                    else {
                                        hm.put("noSavedLayout", hm);
                                    }
                                    addLabelNames(textMap);
                                    hm.put("text", textMap);
                                }
                                else {
                                    log("no content in text infoport.");
                                    continue;
                                }
                                break;
                            default:
                                // An unsupported type is counted and flagged. The flag keeps the
                                // port out of every column and out of the layout update, and it is
                                // cleared at the end of the iteration. Such a port can still close
                                // the current set when it is the last one.
                                log("port did not qualify for display...");
                                num_unsup_ports++;
                                is_Unsup_port = true;
                        }
                    }
                    catch(Exception ex) {
                        // An exception while building one port is logged, and only that port is
                        // skipped.
                        Logger.error(CLASS_ID,
                                "exceptions in displaying some port(s)...."+ex.toString(), ex);
                        continue;
                    }

                    log("PORT type:"+type);
                    log("PORT col:"+thisPort.column);
                    log("PORT col1Width:"+thisPort.col1Width);
                    log("PORT col2Width:"+thisPort.col2Width);

                    //put the hashmap into the appropriate collection
                    if(thisPort.column == 0 && !is_Unsup_port) {
                        // Span-across ports get the whole usable screen width.
                        hm.put("sawidthpx",String.valueOf(getScreenWidth()));
                        colPortsSpanAcross.add(hm);
                    }
                    else if(thisPort.column == 1 && thisPort.col1Width!=0 && !is_Unsup_port) {
                        // Pixel widths are getScreenWidth times the column percentage. With a
                        // session width of 800, getScreenWidth gives 732.0, so a column-1 port
                        // with col1Width 30 gets cwidth1px 219.6. A column-1 or column-2 port
                        // whose width is 0, or a column-3 port when columns 1 and 2 already take
                        // 100, is placed nowhere.
                        hm.put("cwidth1px",String.valueOf(getScreenWidth()*thisPort.col1Width/100));
                        colPorts1.add(hm);
                    }
                    else if(thisPort.column == 2 && thisPort.col2Width != 0 && !is_Unsup_port) {
                        hm.put("cwidth2px",String.valueOf(getScreenWidth()*thisPort.col2Width/100));
                        colPorts2.add(hm);
                    }
                    else if(thisPort.column == 3 &&
                                thisPort.col1Width+thisPort.col2Width!=100 &&
                                    !is_Unsup_port ) {
                        hm.put("cwidth3px",String.valueOf(getScreenWidth()*(100-thisPort.col2Width-
                            thisPort.col1Width)/100));
                        colPorts3.add(hm);
                    }

                    if((thisPort.colLayout!=-1) && (thisPort.col1Width!=-1) &&
                        (thisPort.col2Width!=-1) && !is_Unsup_port)
                    {
                        layout = thisPort.colLayout;
                        col1Width = thisPort.col1Width;
                        col2Width = thisPort.col2Width;
                    }

                    // A set closes after a span-across port or at the last port in the list.
                    if((!is_Unsup_port && thisPort.column == 0 ) || (k==portData.size()-1)) {
                        renewCollections = true;
                        //apply the scroller
                        for(int m=0;m<scrarr.length;m++) {
                            if(scrarr[m] != null) {
                                // For every port that has a bottom bar so far, the scroller is
                                // applied with a link keeping the infocenter and user, such as
                                // &infocenid=12&Userid=7, plus pageu and pagel when present.
                                // Passing the other scrollers lets each link keep the other ports'
                                // pages.
                                String link = "&infocenid=" + infocenId +
                                "&" + "Userid" + "=" + userId;
                                //pu start, pu end
                                if(!getStringParameterValue("pageu", "", 0).equals(""))
                                    link += "&pageu="+getStringParameterValue("pageu");
                                if(!getStringParameterValue("pagel", "", 0).equals(""))
                                    link += "&pagel="+getStringParameterValue("pagel");
                                scrollers[m].apply(scrarr[m], link, getOtherScrollers(m));
                            }
                        }

                        int x = 0;
                        // A bottom bar with no navigation button, no nobutton marker and no scroll
                        // bar for its port (key scrollbarinf plus portcnt, such as scrollbarinf2)
                        // is set to null. The three loops below do the same for column 2, column 3
                        // and the span-across list.
                        for(int y=0;y<colPorts1.size();y++) {
                            HashMap hm1 = (HashMap)colPorts1.get(y);
                            String pCnt = (String)hm1.get("portcnt");
                            if(hm1.get("default") != null) {
                                HashMap x1 = (HashMap)hm1.get("default");
                                //now it is rowh and includes the nobutton thing..so go a level more..
                                HashMap bMap = (HashMap)x1.get("bottombar");
                                if(bMap != null && null==bMap.get("navigbutton") &&
                                    null==bMap.get(NO_BUTTON) && null==bMap.get("scrollbarinf"+pCnt)) {
                                    x1.put("bottombar", null);
                                }
                            }
                        }
                        for(int y=0;y<colPorts2.size();y++) {
                            HashMap hm2 = (HashMap)colPorts2.get(y);
                            String pCnt = (String)hm2.get("portcnt");
                            if(hm2.get("default") != null) {
                                HashMap x2 = (HashMap)hm2.get("default");
                                HashMap bMap = (HashMap)x2.get("bottombar");
                                if(bMap != null && null==bMap.get("navigbutton") &&
                                    null==bMap.get(NO_BUTTON) && null==bMap.get("scrollbarinf"+pCnt)) {
                                    x2.put("bottombar", null);
                                }
                            }
                        }
                        for(int y=0;y<colPorts3.size();y++) {
                            HashMap hm3 = (HashMap)colPorts3.get(y);
                            String pCnt = (String)hm3.get("portcnt");
                            if(hm3.get("default") != null) {
                                HashMap x3 = (HashMap)hm3.get("default");
                                HashMap bMap = (HashMap)x3.get("bottombar");
                                if(bMap != null && null==bMap.get("navigbutton") &&
                                    null==bMap.get(NO_BUTTON) && null==bMap.get("scrollbarinf"+pCnt)) {
                                    x3.put("bottombar", null);
                                }
                            }
                        }
                        for(int y=0;y<colPortsSpanAcross.size();y++) {
                            HashMap hmSa = (HashMap)colPortsSpanAcross.get(y);
                            String pCnt = (String)hmSa.get("portcnt");
                            if(hmSa.get("default") != null) {
                                HashMap xSa = (HashMap)hmSa.get("default");
                                HashMap bMap = (HashMap)xSa.get("bottombar");
                                if(bMap != null && null==bMap.get("navigbutton") &&
                                    null==bMap.get(NO_BUTTON) && null==bMap.get("scrollbarinf"+pCnt)) {
                                    xSa.put("bottombar", null);
                                }
                            }
                        }

                        log("num of ports in span_across:"+colPortsSpanAcross.size());
                        log("num of ports in col1:"+colPorts1.size());
                        log("num of ports in col2:"+colPorts2.size());
                        log("num of ports in col3:"+colPorts3.size());

                        HashMap portSet = new HashMap();
                        log("LAYOUT:"+layout);
                        log("COL1 W:"+col1Width);
                        log("COL2 W:"+col2Width);

                        // Layout 2 leaves column3 out of the set and uses colspan 3. Any other
                        // layout adds column3, with a width of 100 minus the other two (30 and 40
                        // give 30), and uses colspan 5.
                        if(layout==2) {
                            portSet.put(COLUMN_1, colPorts1);
                            portSet.put(COLUMN_2, colPorts2);
                            portSet.put(SPAN_ACROSS, colPortsSpanAcross);
                            portSet.put("cwidth1", col1Width+"");
                            portSet.put("cwidth2", col2Width+"");
                            portSet.put("threecollayout",null);
                            portSet.put(SPAN_ACROSS_COLSPAN,"3");
                        }
                        else {
                            portSet.put(COLUMN_1, colPorts1);
                            portSet.put(COLUMN_2, colPorts2);
                            portSet.put(COLUMN_3, colPorts3);
                            portSet.put(SPAN_ACROSS, colPortsSpanAcross);
                            portSet.put("cwidth1", col1Width+"");
                            portSet.put("cwidth2", col2Width+"");
                            portSet.put("cwidth3", (100-col1Width-col2Width)+"");
                            portSet.put("threecollayout",new HashMap());
                            portSet.put(SPAN_ACROSS_COLSPAN,"5");
                        }

                        all.add(portSet);

                    }
                    is_Unsup_port = false;
                }
            }

            // The noports marker is set only when exactly nine ports were of an unsupported type.
            if(num_unsup_ports == 9) {
                data.put("noports",new HashMap());
            }

            data.put(ALL_PORTS, all);
             ///now apply the meta refresh
            int infRefreshTime = InfocenterHelper.getInfocenRefreshTime(con, infocenId);
            if(infRefreshTime != 0) {
                HashMap refreshElem = new HashMap();
                refreshElem.put("refreshInterval",(infRefreshTime*60)+"");
                data.put(META_REFRESH, refreshElem);
            }

        } catch(Exception ex) {
            // An error here is only logged; the page is returned with whatever data was set before
            // it.
            Logger.error(CLASS_ID,
                    "an exception occured in outer block.."+ex, ex);
        }
        finally {
            if(con!=null)
                returnConnection(con);
        }

        // The raw query string is passed to the template as .extraprms.
        data.put(".extraprms", req.getQueryString());
        return data;
    }

    /**
     * No form validation, submit page or cancel page is supplied; only the template and the
     * expired page Lookatme are named.
     */
    HashMap validateFormData() {
        return null;
    }
    
    String getSubmitPage() {
        return null;
    }
    
    String getTemplateName() {
        return "infocenter_view_inline.htm";
    }
    
    String getCancelPage() {
        return null;
    }
    
    String getExpiredPage() {
        return "Lookatme";
    }
    
    /**
     * Builds rows from parallel lists read at the same row index, so every list needs at least as
     * many entries as the names list. hm is the caller's bottom-bar map: it receives the
     * navigation button and the out-of-office flag and is stored under bottombar.
     */
    HashMap getEventAssignHm(Connection con, EventAssignInfoport pt, String userId, String ent_id, HashMap hm, InfocenterTabs tabs) {

        HashMap returnMap = new HashMap();
        applyCommonDetails(returnMap, pt);

        List rowNames = pt.getRowNames();
        List rowLink = pt.getRowLinks();
        pt.getFullNames();
        List reassLinks = pt.getReassignLinks();
        List reassInfo = pt.getStatusInfoList();//either changestatus links or str
        List rowOffStatus = pt.getOfflineStatusList();


        // link parameters for the assignment links
        String staticDetails = new StringBuffer().append("&CP_infocenid=").append(tabs.currInfocenId).
                        append("&CP_").append(IN_FLG).append("=").append(getStringParameterValue(IN_FLG, "", 0)).
                        append("&CP_").append("Userid").append("=").
                        append(getStringParameterValue("Userid", "", 0)).
                        append("&CP_par").append("=").append(tabs.parentInfocenId).toString();


        // The staticDetails string above carries the infocenter context to the assignment page.
        // For infocenter 12, inflg def, Userid 7 and parent -1 it reads
        // &CP_infocenid=12&CP_inflg=def&CP_Userid=7&CP_par=-1.
        List rowList = new ArrayList();
        //reset the row colors
        setDarkRowColor(false);
        // Row colours restart with each port, and triggerRowColor marks each row in turn.
        for(int i=0;i<rowNames.size();i++) {
            HashMap rh = new HashMap();
            HashMap ev = new HashMap();
            HashMap captured = new HashMap();
            String rowStatus = (String)rowOffStatus.get(i);

            // Only Online rows get a clickable assignment link; any other status gets the Offlined
            // tooltip instead. Single quotes in row names become backquotes, so O'Neil becomes
            // O`Neil.
            if(rowStatus.equals("Online")) {
                HashMap link = new HashMap();

                link.put(ROW_LINK, (String)rowLink.get(i)+staticDetails);
                link.put(ROW_NAME, ((String)rowNames.get(i)).replace('\'','`'));
                ev.put(ASSIGNMENT_LINK,link);
            }
            else {
                HashMap cmap = new HashMap();
                cmap.put(OFFLINE_TOOLTIP_MSG, OFFLINED);
                ev.put(OFFLINE_TOOLTIP, cmap);
            }
            ev.put(ROW_NAME, ((String)rowNames.get(i)).replace('\'','`'));

            // A String status entry is captured text. For Online rows a reassign button is added
            // when there is a reassign link and reassignment is either not disabled or the user
            // holds the manage-assignments responsibility. Without a link or permission, the
            // noreassign marker is set.
            if(reassInfo.get(i) instanceof String) {
                ev.put("captured", reassInfo.get(i));
                boolean isReassignDisabled = InfocenterHelper.isReassignDisabled(con, getSession());
                boolean hasManageAssignResp = ResponsibilitiesHelper.hasResp(con, userId,ResponsibilitiesHelper.MANAGE_ASSIGNMENTS, this);

                //reassign only if not disabled or the user has the manage assignments responsibility
                if(!((String)reassLinks.get(i)).equals("") && (!isReassignDisabled || hasManageAssignResp)) {
                    log("reassign true");
                    HashMap r = new HashMap();
                    r.put("reassignlink",reassLinks.get(i));
                    if(rowStatus.equals("Online")) {
                        captured.put("reassign",r);
                    }
                }
                else {
                    log("no reassign");
                    captured.put("reassign",null);
                    captured.put("noreassign", new HashMap());
                }
            }
            else if(reassInfo.get(i) instanceof HashMap) {

                // A HashMap entry is a change-status link. It and the reassign button appear only
                // on Online rows, and here the reassign button depends only on a link being
                // present.
                if(rowStatus.equals("Online")) {
                    captured.put("changestatus",reassInfo.get(i));
                }

                if(!((String)reassLinks.get(i)).equals("")) {
                    //this is for reassign button
                    HashMap r = new HashMap();
                    r.put("reassignlink",reassLinks.get(i));
                    if(rowStatus.equals("Online")) {
                        captured.put("reassign",r);
                    }
                }
            }
            ev.put(ONLINE, captured);
            rh.put(EVENT_ASSIGN, ev);
            triggerRowColor(rh);
            rowList.add(rh);
        }
        returnMap.put(PORT_ROWS, rowList);

        HashMap nButtonMap = new HashMap();
        // The button comes from the parallel arrays at index type minus one.
        nButtonMap.put("button_img",infpButtonImgs[pt.type-1]);
        nButtonMap.put("btn_width",infpBtnWidths[pt.type-1]);
        nButtonMap.put("btn_link",infpBtnLinks[pt.type-1]);
        addLabelNames(nButtonMap);
        nButtonMap.put("btn_desc", (String)nButtonMap.get(infpBtnDesc[pt.type-1]));
        hm.put("navigbutton", nButtonMap);

        // With ENABLE_OUT_OF_OFFICE set to yes, the bottom bar shows the forwarding message while
        // the user's out-of-office is active. userId must then parse as a long; otherwise
        // NumberFormatException reaches the caller's catch and the port is skipped.
        if("yes".equalsIgnoreCase(Controller.getProperties().getProperty("ENABLE_OUT_OF_OFFICE"))){
            if(OutOfOfficeDbAccess.isOutOfOfficeActive(con, getDefaultDA(), Long.parseLong(userId))){
                HashMap oooMap = new HashMap();
                oooMap.put("ooo_message", getResourceMsg("forwarding_active"));
                hm.put("is_ooo_enabled",oooMap);
            }else{
                hm.put("is_ooo_enabled",null);
            }
        }else{
            hm.put("is_ooo_enabled",null);
        }

        returnMap.put("bottombar",hm);
        applySortInfo(returnMap, pt);
        return returnMap;
    }

    /**
     * Only task and all-events ports with a non-empty sortBy get sort info. For sortBy Due date
     * and order desc, the text is Sorted by Due date descending with the down arrow; any other
     * non-null order counts as ascending. When sortOrder is null, the map is built but never
     * attached to the port.
     */
    void applySortInfo(HashMap portMap, DefaultInfoport pt) {
        if((pt.type == InfocenterHelper.ALL_EVENTS || pt.type == InfocenterHelper.TASKS) && pt.sortBy != null && !pt.sortBy.equals("")) {
            String sortDesc = new StringBuffer().append("Sorted by ").append(pt.sortBy).toString();
            HashMap sortMap = new HashMap();
            if(pt.sortOrder != null) {
                if(pt.sortOrder.equals("desc")) {
                    sortDesc = new StringBuffer().append(sortDesc).append(" descending").toString();
                    sortMap.put("sortimg","whitearrow_down_small.gif");
                }
                else {
                    //same thing, but with "asc" switched
                    sortMap.put("sortimg","whitearrow_up_small.gif");
                    sortDesc = new StringBuffer().append(sortDesc).append(" ascending").toString();
                }
                portMap.put("sortdescinfo", sortMap);
            }
            sortMap.put("sortaltdesc",sortDesc);
        }
    }

    /**
     * Rows come from getRowsList. When the type's link slot is "#" there is no navigation button,
     * and the bottom bar with its nobutton marker is attached only if there are no rows; otherwise
     * the button is always attached.
     */
    HashMap getDefaultHm(Connection con, DefaultInfoport pt, String userId, String ent_id, HashMap hm, InfocenterTabs tabs) {
        HashMap returnMap = new HashMap();
        applyCommonDetails(returnMap, pt);

        List rows = getRowsList(pt.type, pt.getRowNames(), pt.getRowLinks(),
            pt.getRowNames(),
            tabs);

        returnMap.put(PORT_ROWS, rows);

        if(infpBtnLinks[pt.type-1].equals("#")) {
            if(rows.size() == 0) {
                hm.put(NO_BUTTON, new HashMap());
                returnMap.put("bottombar",hm);
            }
        }
        else {
            HashMap nButtonMap = new HashMap();
            nButtonMap.put("button_img",infpButtonImgs[pt.type-1]);
            nButtonMap.put("btn_width",infpBtnWidths[pt.type-1]);
            nButtonMap.put("btn_link",infpBtnLinks[pt.type-1]);
            addLabelNames(nButtonMap);
            nButtonMap.put("btn_desc",(String)nButtonMap.get(infpBtnDesc[pt.type-1]));
            hm.put("navigbutton",nButtonMap);
            returnMap.put("bottombar",hm);
        }
        applySortInfo(returnMap, pt);
        return returnMap;
    }

    /**
     * Skips null, empty and "#*" names. The three lists are read at the same index, so the link
     * and attach lists must be at least as long as the names list.
     */
    List getRowsList(int type, List row_names, List row_links,
            List row_names_for_attach, InfocenterTabs tabs) {
        List rowList = new ArrayList();
        //reset the row colors
        setDarkRowColor(false);

        for(int i=0;i<row_names.size();i++) {
            if(row_names.get(i) != null) {
                String name = (String)row_names.get(i);
                if(!name.equals("") && !name.equals("#*")) {
                    HashMap rowMap =
                        getRowMap(type, name, (String)row_links.get(i),
                        (String)row_names_for_attach.get(i),
                        tabs);
                    triggerRowColor(rowMap);
                    rowList.add(rowMap);
                }
            }
        }

        return rowList;
    }

    /**
     * Row shape depends on type. Infolet rows get the same CP_ context parameters as assignment
     * rows, bookmark rows get their link URL-decoded plus a bookmark marker, and other rows get a
     * link only when it is not "#".
     */
    HashMap getRowMap(int type, String row_name, String row_link, String row_name_for_attach,
        InfocenterTabs tabs) {
        HashMap map = new HashMap();
        switch(type) {
            //infolet group...
            case InfocenterHelper.INPUTFORMS:
            {
                String staticDetails = new StringBuffer().append("&CP_infocenid=").append(tabs.currInfocenId).
                        append("&CP_").append(IN_FLG).append("=").
                        append(getStringParameterValue(IN_FLG, "", 0)).append("&CP_").append("Userid").
                        append("=").append(getStringParameterValue("Userid", "", 0)).
                        append("&CP_par").append("=").
                        append(tabs.parentInfocenId).toString();

                HashMap link = new HashMap();
                link.put(ROW_LINK, row_link+staticDetails);
                link.put(ROW_NAME, row_name.replace('\'','`'));
                HashMap evNotEvent = new HashMap();
                evNotEvent.put(ROW_NAME, row_name.replace('\'','`'));

                if(!row_link.equals("#"))
                    evNotEvent.put(LINK_INFO,link);
                map.put(NOT_EVENT,evNotEvent);
            }
            break;

            //bookmark
            case InfocenterHelper.BOOKMARKS:
            {
                HashMap evNotEvent = new HashMap();
                // A bookmark named "#*" shows its link as its name, and one whose link is also
                // "#*" becomes an empty row.
                if(row_name.equals("#*")) {
                    if(row_link.equals("#*")) {
                        map.put(NOT_EVENT,evNotEvent);
                        break;
                    }
                    else {
                        row_name = row_link;
                    }
                }

                HashMap linkInfo = new HashMap();
                linkInfo.put(ROW_LINK, HttpUtils.urlDecode(row_link));
                linkInfo.put(ROW_NAME, row_name.replace('\'','`'));
                linkInfo.put(N_BOOKMARK,new HashMap());
                evNotEvent.put(ROW_NAME, row_name.replace('\'','`'));
                evNotEvent.put(LINK_INFO,linkInfo);
                map.put(NOT_EVENT,evNotEvent);
            }
            break;

            default:
            {
                HashMap nmap = new HashMap();
                nmap.put(ROW_LINK, row_link);
                nmap.put(ROW_NAME, row_name.replace('\'','`'));

                HashMap notEvent = new HashMap();
                notEvent.put(ROW_NAME, row_name.replace('\'','`'));
                if(!row_link.equals("#"))
                    notEvent.put(LINK_INFO,nmap);
                map.put(NOT_EVENT,notEvent);
            }
            break;
        }
        return map;
    }

    /**
     * Sizes and renders one chart port by including /Dashboardview, then adds header values from
     * the session's chart data according to its presentation switch.
     */
    HashMap getChartOutput(ChartOutputInfoport pt, Connection con, InfocenterTabs tabs) {
        HashMap chartMap = new HashMap();
        applyCommonDetails(chartMap, pt);

        double calculatedWidth = 0;

        if(pt.column == 0) {
            calculatedWidth = getScreenWidth();
        }
        else if(pt.column == 1) {
            calculatedWidth = (getScreenWidth() * pt.col1Width)/100;
        }
        else if(pt.column == 2) {
            calculatedWidth = (getScreenWidth() * pt.col2Width)/100;
        }
        else if(pt.column == 3) {
            calculatedWidth = (getScreenWidth() * (100-pt.col2Width-pt.col1Width))/100;
        }
        // For example, a session width of 1024 gives 951.296 usable pixels, and a column-2 port
        // with col2Width 40 then gets 380.5184, rounded to 381. A column value outside 0 to 3
        // leaves the width at 0.
        int pixWidth =(int)Math.round(calculatedWidth);

        log("col:"+pt.column);
        log("col1w:"+pt.col1Width);
        log("col2w:"+pt.col2Width);
        log("pix w:"+pixWidth);

        HashMap params = new HashMap();
        params.put("dashboardid",new Integer(pt.dashboardId));
        // The height passed to the dashboard is 15 less than the port height, so 300 gives 285.
        params.put("height",(pt.height - 15)+"");
        params.put("width",pixWidth+"");
        params.put("presentid",new Integer(pt.position));
        params.put("inflg", "true");
        params.put("par",""+tabs.parentInfocenId);
        params.put("infocenid",""+tabs.currInfocenId);

        HashMap reply = (HashMap) include("/Dashboardview", params);

        //clear the params again
        params.put("height",null);
        // After the include, the parameters are set to null one by one; the keys stay in the map
        // with null values.
        params.put("width",null);
        params.put("presentid",null);
        params.put("dashboardid",null);
        params.put("inflg", null);
        params.put("par",null);
        params.put("infocenid", null);

        chartMap.put(JS_MAP,getChartJSMap(reply));
        chartMap.put("height",pt.height+"");
        chartMap.put("dashboardid",pt.dashboardId+"");
        chartMap.put(I_POS,pt.pos+"");
        chartMap.put("presentid",pt.position+"");

        if( (ArrayList)reply.get("popuplist") == null) {
            log("popuplist is null..");
        }
        else {
            chartMap.put("popuplist", (ArrayList)reply.get("popuplist"));
        }

        // The name column takes 75 when the port spans at least half the screen, and otherwise
        // percWidth plus 25, so 30 gives 55.
        int percWidth = getColWidthPercent(pt);

        log("getting chart output data...for presentaion id:"+pt.presentationId+" of dash id:"+pt.dashboardId);
        // presentationSwitch N selects applet rendering; any other value selects image rendering,
        // with its scroll links rewritten. A missing switch or missing chart data leaves only the
        // common details, height, ids and jsmap.
        Map chartOutMap = Dashboardchartoutput.getHashForChart(getSession(), pt.dashboardId, pt.position);
        if(chartOutMap != null) {
            if(chartOutMap.get("presentationSwitch") != null)
            {
                    if(((String)chartOutMap.get("presentationSwitch")).
                                equalsIgnoreCase("N")) {
                        chartMap.put("iframewidth",chartOutMap.get("iframewidth"));
                        chartMap.put("iframeheight",chartOutMap.get("iframeheight"));
                        chartMap.put("type","applet");
                        chartMap.put("presentation_applet",chartOutMap);
                        HashMap chartHeader = new HashMap();

                        chartHeader.put("pnamedesc", chartOutMap.get("pnamedesc"));
                        chartHeader.put("presentname", chartOutMap.get("presentname"));
                        chartHeader.put("fontcolor", chartOutMap.get("fontcolor"));
                        chartHeader.put("completedate", chartOutMap.get("completedate"));
                        chartHeader.put("chartdesc", chartOutMap.get("chartdesc"));
                        chartHeader.put("dashboardid", chartOutMap.get("dashboardid"));
                        chartHeader.put("presentation_id", chartOutMap.get("presentation_id"));
                        chartHeader.put("presentid", chartOutMap.get("presentid"));
                        chartHeader.put("isxdate", chartOutMap.get("isxdate"));
                        chartHeader.put("needy2", chartOutMap.get("needy2"));
                        chartHeader.put("pos", chartOutMap.get("pos"));
                        chartHeader.put("ispie", chartOutMap.get("ispie"));
                        chartHeader.put("presentname_js", chartOutMap.get("presentname_js"));
                        chartHeader.put("userid", chartOutMap.get("userid"));
                        chartHeader.put("isXMaxBlank", chartOutMap.get("isXMaxBlank"));
                        // String.valueOf turns a missing duration or base interval into the text
                        // null.
                        chartHeader.put("durationval", String.valueOf(chartOutMap.get("durationval")));
                        chartHeader.put("durationtype", chartOutMap.get("durationtype"));
                        chartHeader.put("baseinterval", String.valueOf(chartOutMap.get("baseinterval")));
                        chartHeader.put("reloadquery", chartOutMap.get("reloadquery"));
                        chartHeader.put(I_POS, pt.pos+"");

                        if(percWidth >= 50) {
                            chartHeader.put(NAME_WIDTH, "75");
                        }
                        else {
                            chartHeader.put(NAME_WIDTH,(percWidth+25)+"");
                        }
                        chartMap.put("appletchartheader",chartHeader);
                        chartMap.put("ctablewidth","95%");
                    }
                    else
                    {
                        modifyChartScroller((HashMap)chartOutMap.get("scrollbar"));
                        chartMap.put("presentation_image",chartOutMap);
                        // The image map's width is replaced by the column percentage as a string.
                        chartOutMap.put("width",percWidth+"");
                        chartMap.put("iframewidth",chartOutMap.get("iframewidth"));
                        chartMap.put("iframeheight",chartOutMap.get("iframeheight"));
                        chartMap.put("type","image");

                        HashMap chartHeader = new HashMap();

                        chartHeader.put("pnamedesc", chartOutMap.get("pnamedesc"));
                        chartHeader.put("presentname", chartOutMap.get("presentname"));
                        chartHeader.put("fontcolor", chartOutMap.get("fontcolor"));
                        chartHeader.put("completedate", chartOutMap.get("completedate"));
                        chartHeader.put("proccapdetails", chartOutMap.get("proccapdetails"));
                        chartHeader.put("chartdesc", chartOutMap.get("chartdesc"));
                        chartHeader.put("dashboardid", chartOutMap.get("dashboardid"));
                        chartHeader.put("presentation_id", chartOutMap.get("presentation_id"));
                        chartHeader.put("presentid", chartOutMap.get("presentid"));
                        chartHeader.put("isxdate", chartOutMap.get("isxdate"));
                        chartHeader.put("needy2", chartOutMap.get("needy2"));

                        if(percWidth >= 50) {
                            chartHeader.put(NAME_WIDTH, "75");
                        }
                        else {
                            chartHeader.put(NAME_WIDTH,(percWidth+25)+"");
                        }
                        chartMap.put("imagechartheader",chartHeader);
                    }
                }
                else {
                    log("presentation switch value is null");
                }

        }
        else {
            log("chart data not obtainable..");
        }
        return chartMap;
    }

    /**
     * Copies values from the /Dashboardview reply, with defaults: count 0, empty reloadquery and
     * nextdashboardid, the session's enterprise id, refreshitself 1 and JSPWrapper 1. The session
     * user id is added only when the reply has no userid; when the reply has one, jsMap carries no
     * userid key.
     */
    HashMap getChartJSMap(HashMap reply) {
        HashMap jsMap = new HashMap();


        if(reply.get("count")!=null) {
            jsMap.put("count", reply.get("count"));
        }
        else {
            jsMap.put("count","0");
        }

        applyUniqueId(jsMap);


        if(reply.get("reloadquery")!=null) {
            jsMap.put("reloadquery", reply.get("reloadquery"));
        }
        else {
            jsMap.put("reloadquery", "");
        }

        if(reply.get("ENTERPRISE_ID")!=null) {
            jsMap.put("ENTERPRISE_ID", reply.get("ENTERPRISE_ID"));
        }
        else {
            jsMap.put("ENTERPRISE_ID", getSession().getValue("enterpriseid"));
        }

        if(reply.get("userid") == null) {
            jsMap.put("userid", getSession().getValue("userid"));
        }

        if(reply.get("nextdashboardid")!=null) {
            jsMap.put("nextdashboardid", reply.get("nextdashboardid"));
        }
        else {
            jsMap.put("nextdashboardid", "");
        }

        if(reply.get(META_REFRESH) != null) {
            jsMap.put(META_REFRESH, reply.get(META_REFRESH));
        }
        if(reply.get("refreshitself") != null) {
            jsMap.put("refreshitself", reply.get("refreshitself"));
        }
        else {
            jsMap.put("refreshitself", "1");
        }

        //if nothing has been provided, then set it to 1....
        if(reply.get("JSPWrapper") != null) {
            jsMap.put("JSPWrapper", reply.get("JSPWrapper"));
        }
        else {
            jsMap.put("JSPWrapper", "1");
        }
        return jsMap;
    }

    /**
     * Renders one report port through /Reportsstart. A disabled report returns only the common
     * details, the popup link and an error alert.
     */
    HashMap getReportOutput(Connection con, ReportOutputInfoport pt) {
        HashMap reportMap = new HashMap();
        applyCommonDetails(reportMap, pt);

        String pt_getHref_repId = pt.reportId+"";
        reportMap.put(".reportlink","javascript:showPopupDetails('Reportsstart?REPORT_ID="+
                pt_getHref_repId+"',"+
                pt_getHref_repId+")");
        reportMap.put("reportname",pt.reportName);

        if(pt.isReportDisabled(con).equals("Y")) {
            reportMap.put("erroralert",getResourceMsg("REPORT_DISABLED"));
            return reportMap;
        }

        HashMap params = new HashMap();
        // check the rpos request param against the port position

        log("FOR REP ID---"+pt.reportId);
        Logger.debug(CLASS_ID, "rpos:"+getIntParameterValue("rpos", 0, 0),null);
        Logger.debug(CLASS_ID, "port pos:"+pt.pos,null);
        log("R POS---"+getIntParameterValue("rpos", -1, 0));

        // rpos names the port whose report scroll link was clicked, as written by
        // applyReportScrollLink. That port scrolls to the INSTANCE_ID and METRIC_ID from the
        // request. Other report ports restore the values saved in the session under their report
        // id, so they stay on their page. Without rpos, neither is done.
        if(getIntParameterValue("rpos", -1, 0) != -1) {
            if(pt.pos == getIntParameterValue("rpos", -1, 0)) {
                params.put(REP_FLG, "infocenter");
                params.put("INSTANCE_ID",
                    getStringParameterValue("rINSTANCE_ID", "", 0));
                params.put("METRIC_ID",
                    getStringParameterValue("rMETRIC_ID", "", 0));
                params.put("REP_ACTION","ACTION_SCROLL");
            }
            else {
                if(getSession().getValue(""+pt.reportId) != null) {
                    HashMap hm = (HashMap)getSession().getValue(""+pt.reportId);
                    params.put("INSTANCE_ID", hm.get("INSTANCE_ID"));
                    params.put("METRIC_ID", hm.get("METRIC_ID"));
                    params.put("REP_ACTION", "ACTION_SCROLL");

                }
            }
        }
        params.put("REPORT_ID", pt.reportId+"");
        HashMap replyData = (HashMap) include("/Reportsstart", params);

        params.put(REP_FLG, null);


        if(replyData!=null) {
            // Without REPORT_DETAILS in the reply, no scroll link is rewritten and nothing is
            // saved in the session.
            HashMap rMap = (HashMap)replyData.get("REPORT_DETAILS");
            if(rMap != null) {
                Logger.debug(CLASS_ID, "r d not null",null);
                rMap.put(".reportlink","javascript:showPopupDetails('Reportsstart?REPORT_ID="+
                pt_getHref_repId+"',"+
                pt_getHref_repId+")");
                if(rMap.get("scrollbaru") != null) {
                    modifyReportScroller((HashMap)rMap.get("scrollbaru"), pt.pos);
                }
                if(rMap.get("scrollbarl") != null) {
                    modifyReportScroller((HashMap)rMap.get("scrollbarl"), pt.pos);
                }
                //set it to session...
                //report_id is the key..
                HashMap hmVal = new HashMap();
                hmVal.put("INSTANCE_ID", rMap.get("INSTANCE_ID"));
                hmVal.put("METRIC_ID", rMap.get("METRIC_ID"));
                // Saves the report's current instance and metric in the session under its
                // REPORT_ID, which the restore branch above reads on the next request.
                getSession().putValue((String)rMap.get("REPORT_ID"), hmVal);
            }
            else {
                Logger.debug(CLASS_ID, "r d is null",null);
            }
        }
        // The reply is substituted into the report template using the user's locale and time zone,
        // and the result is HTML-decoded into .content.
        reportMap.put(".content",
            HttpUtils.htmlDecode(
                Substitutor.substitute(
                    REPORT_OUTPUT_TEMPL, replyData, false,
                    ((Dispatcher)servlet).getController().
                        getPrivateProperties(),getTemplateRootProperty(),
                        userLocale,
                        userTimeZone )));
        return reportMap;
    }


    /**
     * Rewrites the previous, next and plain links, and each non-null entry of the page array (a
     * HashMap[]), so report scrolling returns to this page.
     */
    void modifyReportScroller(HashMap m, int pos) {

        String customizer = req.getQueryString();

        applyReportScrollLink((HashMap)m.get("pageprev"), customizer, pos);
        applyReportScrollLink((HashMap)m.get("pagenext"), customizer, pos);
        applyReportScrollLink((HashMap)m.get("link"), customizer, pos);

        if(m.get("page") != null) {
            HashMap[] pageHm = (HashMap[])m.get("page");
            for(int j=0;j<pageHm.length;j++) {
                if(pageHm[j] != null) {
                    applyReportScrollLink(pageHm[j], customizer, pos);
                }
            }
        }
        return;
    }


    /**
     * Ignores a null link. An empty customizer is replaced by the current query string. Otherwise
     * INSTANCE_ID, METRIC_ID, pagel and pageu are renamed with an r prefix, which keeps them apart
     * from the infocenter's own parameters. For example, INSTANCE_ID=4&METRIC_ID=9&pageu=2 for
     * port 3, infocenid 12, Userid 7 and no inflg gives
     * rpos=3&rINSTANCE_ID=4&rMETRIC_ID=9&rpageu=2&infocenid=12&Userid=7&inflg=.
     */
    void applyReportScrollLink(HashMap map, String customizer, int pos) {
        if(map == null)
            return;

        map.put("targetclass","Infocenterview");
        String cust = (String)map.get(".customizer");

        if(cust==null || cust.equals("")) {
            map.put(".customizer",customizer);
        }
        else {
            HashMap hm = getURLParamPairs(cust);
            String a="";
            if(hm.get("INSTANCE_ID") != null) {
                a="&rINSTANCE_ID="+(String)hm.get("INSTANCE_ID");
            }
            if(hm.get("METRIC_ID") != null) {
                a+="&rMETRIC_ID="+(String)hm.get("METRIC_ID");
            }
            if(hm.get("pagel") != null) {
                a+="&rpagel="+(String)hm.get("pagel");
            }
            if(hm.get("pageu") != null) {
                a+="&rpageu="+(String)hm.get("pageu");
            }
            cust = "rpos"+"="+ pos + a;
            log("cust:"+cust);
            map.put(".customizer", cust+
                        "&" + "infocenid" + "=" +
                            getStringParameterValue("infocenid", "", 0) +
                                "&" + "Userid" + "=" +
                                    getStringParameterValue("Userid", "", 0)+
                                        "&" + "inflg" + "=" +
                                            getStringParameterValue("inflg", "", 0));
        }
    }
    //for default infoport with charts...
    void modifyChartScroller(HashMap m) {
        // A chart without a scroll bar passes null and nothing is changed.
        if(m == null)   return;

        String customizer = req.getQueryString();


        applyChartScrollLink((HashMap)m.get("pageprev"), customizer);
        applyChartScrollLink((HashMap)m.get("pagenext"), customizer);
        applyChartScrollLink((HashMap)m.get("link"), customizer);

        // Chart page entries form an ArrayList of maps, each holding its own link map; entries
        // without a link are passed over.
        if(m.get("page") != null) {
            ArrayList hm = (ArrayList)m.get("page");
            for(int j=0;j<hm.size();j++) {
                if(hm.get(j) != null && ((HashMap)hm.get(j)).get("link") != null) {
                    applyChartScrollLink((HashMap)((HashMap)hm.get(j)).get("link"), customizer);
                }
            }
        }
        return;
    }


    void applyChartScrollLink(HashMap m, String customizer) {
        if(m == null)   return;

        String cust = (String)m.get(".customizer");
        // Only the first Dashboardview in the customizer is replaced, so Dashboardview?x=1 becomes
        // Infocenterview?x=1. A customizer without it is stored back unchanged.
        if(cust.indexOf("Dashboardview") != -1) {
            // point the link at the infocenter instead of the dashboard view
            int ind = cust.indexOf("Dashboardview");
            StringBuffer str = new StringBuffer(ind);
            str.append(cust.substring(0,ind));
            str.append("Infocenterview");
            str.append(cust.substring(ind + "Dashboardview".length(),cust.length()));
            cust = str.toString();
        }
        m.put(".customizer", cust);
    }

    /**
     * Text type 1 is a URL, kept with the port height under text_url; types 2 and 3 are plain
     * text. Any other type returns null, and the caller then skips the port.
     */
    HashMap getText(TextInfoport pt) {
        HashMap map = new HashMap();
        applyCommonDetails(map, pt);
        if(pt.textType == 1) {
            log("text type - url.");
            Map span = new HashMap(1);
            if(map.get("infheight") != null)
                span.put("infheight", map.get("infheight"));
            span.put(".link",pt.textValue);
            map.put("text_url",span);
        }
        else if(pt.textType == 2 ||
                    pt.textType == 3) {
            log("text type - unformatted.");
            StringBuffer strbuff = new StringBuffer();
            // Each newline becomes <br>, so a, newline, b becomes a<br>b; carriage returns are
            // kept as they are.
            char[] arr = pt.textValue.toCharArray();
            for(int i=0;i<arr.length;i++) {
                if(arr[i] == '\n') {
                    strbuff.append("<br>");
                }
                else {
                    strbuff.append(arr[i]);
                }
            }
            map.put(".content",strbuff.toString());
            map.put("unformatted_text", map);
        }
        else {
            log("text type not specified.");
            map = null;
        }
        return map;
    }

    /**
     * Shortens the port name to fit its column. The full name is kept when the column percentage
     * is at least the name length plus 8, or when it is 0. Otherwise the name is cut to the
     * percentage minus 11 characters and ... is added, so at 25 percent a 20-character name keeps
     * 14 characters. The full name, with backquotes for single quotes, stays available as
     * fullportname.
     */
    void applyCommonDetails(Map map, Infoport pt) {
        if(pt.name != null && !pt.name.equals("")) {
            log("port name:"+pt.name);
            int colw = getColWidthPercent(pt);
            if((colw >= pt.name.length()+8) || colw == 0) {
                map.put(PORT_NAME, pt.name);
            }
            else {
                map.put(PORT_NAME, pt.name.substring(0, colw-8-3)+"...");
            }
            map.put(FULL_PORT_NAME, pt.name.replace('\'','`'));
        }
        else {
            map.put(PORT_NAME, " "); //this is to avoid gettin default name in port header
        }
        map.put(PORT_DESC, pt.desc);
        map.put("Userid", pt.userId);
        map.put("pos", pt.pos+"");
        map.put("infheight", pt.height+"");
        map.put("infocenid",pt.infocenId+"");
    }

    /**
     * Returns every non-null scroller except the one at index i, or null when there is none. With
     * scrollers at 0, 2 and 5 and i equal to 2, the result holds those at 0 and 5.
     */
    ScrollHelper[] getOtherScrollers(int i) {
        List tempList = new ArrayList();
        for(int p=0;p<9;p++) {
            if(scrollers[p] != null) {
                if(p != i) {
                    tempList.add(scrollers[p]);
                }
            }
        }
        if(tempList.size() == 0) {
            return null;
        }
        else {
            ScrollHelper[] scarr = new ScrollHelper[0];
            scarr = (ScrollHelper[])tempList.toArray(scarr);
            return scarr;
        }
    }

    void log(String s) {
        Logger.debug(CLASS_ID, "-> "+s, null);
    }

    /**
     * The ALERT_MSG parameter is shown when non-empty, and otherwise the ALERT_INIT resource
     * message.
     */
    void applyAlertMessage(HashMap data) {
        String message = getStringParameterValue("ALERT_MSG", "", 0);
        data.put("ALERT_MSG", "");
        if((message==null)||(message.length() <= 0))
            message = getResourceMsg("ALERT_INIT");
        data.put("ALERT_MSG",message);
    }

    /**
     * Runs a corrective action only when runAction is true, in any letter case, with no parameter
     * bindings. Afterwards ALERT_MSG takes whatever the action put in the map, and RUN_ACTION is
     * set to false in the page data.
     */
    static void runNoParamActionIfNeeded(HashMap data,String userId,String runAction,String correctiveActionId,String actionTypeId,
        BaseFormProcessor baseFP) {

        if( (null!=runAction)&&(runAction.equalsIgnoreCase("true"))) {
            Object[] parameterBindings = null;
            HashMap myActionsMap = new HashMap();
            myActionsMap.put("params",parameterBindings);
            myActionsMap.put("USER_ID",userId);
            myActionsMap.put("CORRECTIVE_ACTION_ID",correctiveActionId);
            myActionsMap.put("ACTION_TYPE_ID",actionTypeId);

            Myactionsrun.doRunAction(myActionsMap,baseFP);
            data.put("ALERT_MSG",myActionsMap.get("ALERT_MSG"));
            data.put("RUN_ACTION","false");
        }
    }

    /**
     * overridden here because showing the infocenter depends on the
     * infocenter flag of the user
     */
    protected boolean isShowingAllowed(HttpSession session) {
        // Allowed only when the flag is the Boolean.TRUE instance itself, since == compares
        // references. A SQLException allows the page; other exceptions propagate.
        Logger.debug(CLASS_ID, "check isShowingAllowed...",null);
        boolean allowed = false;
        try {
            if(InfocenterHelper.getInfocenFlagForUser(session, this)
                    == Boolean.TRUE) {
                allowed = true;
            }
        }
        catch(SQLException e) {
            Logger.error(CLASS_ID, "Sql Exception occured:"+e, null);
            allowed = true;
        }
        return allowed;
    }


    /**
     * returns the width of a port, as a percentage of the screen.
     * note - this returns 25 if the layout or column is not one of the known values.
     */
    int getColWidthPercent(Infoport pt) {
        // For example, layout 2 with col1Width 30 gives 30 for column 1 and 70 for column 2;
        // column 2 is computed from col1Width, not col2Width. Layout 3, column 3, gives 100 minus
        // both widths. Span-across ports (column 0) get 25.
        int percWidth = 25;
        log("layout:"+pt.colLayout);
        log("c1:"+pt.col1Width);
        log("c2:"+pt.col2Width);
        log("col:"+pt.column);

        if(pt.colLayout == 2) {
            if(pt.column == 1) {
                percWidth = pt.col1Width;
            }
            else if(pt.column == 2) {
                percWidth = 100 - pt.col1Width;
            }
        }
        else if(pt.colLayout == 3) {
            if(pt.column == 1) {
                percWidth = pt.col1Width;
            }
            else if(pt.column == 2) {
                percWidth = pt.col2Width;
            }
            else if(pt.column == 3) {
                percWidth = 100-pt.col1Width-pt.col2Width;
            }
        }
        return percWidth;
    }

    /**
     * Splits on & and then on =, URL-decoding each pair in between. A key without a value maps to
     * an empty string, so a=1&b gives a to 1 and b to empty. Because decoding comes before the
     * split on =, an encoded = or a value holding = is cut at that sign.
     */
    public HashMap getURLParamPairs(String str){

        HashMap map = new HashMap();
        StringTokenizer strTok = new StringTokenizer(str,"&");
        while(strTok.hasMoreTokens()) {
            String temp = HttpUtils.urlDecode(strTok.nextToken());
            StringTokenizer tok2 = new StringTokenizer(temp,"=");
            String key = tok2.nextToken();

            if(tok2.hasMoreTokens())
                map.put(key, tok2.nextToken());
            else
                map.put(key, "");
        }
        return map;
    }

    //select the current infocen
    public void applyInfocenDropDown(Connection con, HashMap data, int infocenId,
                                            String userId) {

        // Lists the user's infocenters for a drop-down. A userId that does not parse as a long
        // throws NumberFormatException here; it is logged at debug level and data is left without
        // the hasports entry. A null userId gives user_id=null in the query.
        try {
            // user id is numeric; parse it so nothing else ends up in the query
            String userIdSql = (userId == null) ? null : String.valueOf(Long.parseLong(userId.trim()));
            final List l = new ArrayList();
            SQLHelper.executeQuery(
                con,
                "select infocenter_id, infocenter_name from si_user_infocenter where user_id="+
                                    userIdSql,
                new ResultHandler() {
                    public void handle(ResultSet rs) throws SQLException {
                        while(rs.next()) {
                            HashMap h = new HashMap();
                            h.put("infocenid", ""+rs.getInt(1));
                            h.put("infocenname", rs.getString(2));
                            l.add(h);
                        }
                    }
                }
            );
            //prepare HashMap[]

            HashMap[] hashMapArray = new HashMap[l.size()];
            // Each entry gets lucode and lumeaning, and the entry whose id equals infocenId is
            // marked selected. The array goes under hasports, inside a lookup map.
            for(int i=0;i < l.size();i++) {
                hashMapArray[i] = new HashMap();
                String lIdStr = (String)((HashMap)l.get(i)).get("infocenid");
                if(infocenId == Integer.parseInt(lIdStr)) {
                    hashMapArray[i].put(SELECTED, "selected");
                }
                hashMapArray[i].put(LU_CODE,lIdStr);
                hashMapArray[i].put(LU_MEANING, ((HashMap)l.get(i)).get("infocenname"));
            }

            HashMap lookup = new HashMap();
            lookup.put(LOOKUP,hashMapArray);
            data.put(HAS_PORTS,lookup);
        }
        catch(Exception e) {
            Logger.debug(CLASS_ID, "exception in applyinfocendropdown:"+e, null);
        }
    }

    //this has a default screen width in case we cannot obtain from session
    double getScreenWidth() {
        // Usable width is the session screenwidth times a factor for the known widths: 800 gives
        // 732.0, 1024 gives 951.296 and 1152 gives 1048.32. Any other width keeps 90 percent, so
        // 1280 gives 1152.0. The session value must be a string holding an integer.
        double screenWidth = DEF_SCREEN_WIDTH;
        Object width = getSession().getValue("screenwidth");
        if(width != null) {
            screenWidth = Integer.parseInt((String)width);
        }
        log("screen width from session:"+screenWidth);
        double calcWidth = 0;
        switch((int)Math.round(screenWidth)) {
            case 800:
                calcWidth = screenWidth*0.915;
                break;
            case 1024:
                calcWidth = screenWidth*0.929;
                break;
            case 1152:
                calcWidth = screenWidth*0.91;
                break;
            default:
                calcWidth = screenWidth*0.9;
                break;
        }
        log("screen width calculated:"+calcWidth);
        return calcWidth;
    }

    private static boolean isDemoMode() {
        boolean ret = false;
        // Demo mode is on only when the DEMO_MODE property equals yes, in any letter case.
        if("yes".equalsIgnoreCase(Controller.getProperties().getProperty("DEMO_MODE"))){
            ret = true;
        }
        return ret;
    }

    private static String getAttachStoragePath() {
        // Returns null when no File Doc Repository component is registered, and then the layout
        // save, reset and read all do nothing.
        SimpleRepositoryImpl myRepo = (SimpleRepositoryImpl)Controller.getComponent("File Doc Repository");
        if(myRepo != null) {
            String physFolder = myRepo.getAttachmentStorage();
            Logger.debug(CLASS_ID, "attachment storage path = " + physFolder,null);
            return physFolder;
        }
        return null;
    }

    /**
     * Builds the path from the root, User_Preferences, user plus the user id, and _infocen plus
     * the infocenter id, for example user7_infocen12.properties. The canonical parent must equal
     * the canonical User_Preferences folder. Ids holding path separators or .. that move the file
     * elsewhere, or a path that cannot be resolved, throw IllegalArgumentException.
     */
    private static String getLayoutFilename(String physFolder, String user, String infocen) {
        String layoutFilename = (physFolder + File.separator + "User_Preferences" + File.separator + "user" + user + "_infocen" + infocen +
                    ".properties");
        File prefsFolder = new File(physFolder + File.separator + "User_Preferences");
        try {
            File layoutParent = new File(layoutFilename).getCanonicalFile().getParentFile();
            if(layoutParent == null || !layoutParent.equals(prefsFolder.getCanonicalFile())) {
                throw new IllegalArgumentException("invalid layout file name");
            }
        }
        catch(IOException e) {
            throw new IllegalArgumentException("invalid layout file name");
        }
        return layoutFilename;
    }
}
