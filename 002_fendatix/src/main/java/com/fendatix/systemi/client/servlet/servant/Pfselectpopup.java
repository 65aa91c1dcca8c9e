/*
 * Serves a paged popup for picking rows from an infolet result table named SI_<id>_T, and carries
 * the user's choices between requests in request parameters. producePageData is the entry point:
 * it resolves the template roots once, then rebuilds the selected record numbers from
 * "selecteditems" and the current page's checkboxes. Next it resolves the infolet id and, when no
 * instance id is given, runs the infolet to create one, then branches on "pageaction". Each
 * selected record number is paired with a "special field" string, kept in a map under the key
 * "cachedspecialfield" plus that number. Submitting turns the selection into a "$"-separated list
 * of "*"-joined column values, "doinitialselection" maps such a list back to record numbers, and
 * column names taken from the request are checked against an identifier pattern before they go
 * into SQL.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.access.InfoletRunner;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Popup form processor whose template roots are filled in once per instance by init, while
 * templateName can be replaced on any request by producePageData.
 */
public class Pfselectpopup extends BaseFormProcessor{

    /**
     * producePageData replaces this with the "templatename" parameter when that passes the path
     * checks, and getTemplateName resolves it against one of the two roots below.
     */
    private String templateName = "sample_popup_template.htmp"; //may be overridden based on incoming params
    /**
     * Prefix tried first by getTemplateName; after init it ends in "infolet" plus a separator, and
     * is only that relative "infolet/" part when CUSTOM_TEMPLATEROOT is unset.
     */
    private String customTemplRoot = "";
    /**
     * Fallback prefix; after init it always ends with the platform separator, so an unset
     * TEMPLATEROOT leaves just the separator, e.g. "/" on Unix.
     */
    private String stdTemplRoot = "";
    /**
     * Set at the end of init so later calls return at once.
     */
    private boolean initialized = false;

    private static final String CLASS_ID = "Pfselectpopup";
    /**
     * Ends each whole item in a multi-selection string, e.g. the "$" in "A*B*note$".
     */
    final static String ITEM_SEPARATOR = "$";
    /**
     * Joins column values and the special string inside one item, and also joins record numbers in
     * the "selecteditems" parameter.
     */
    final static String ITEM_PROP_SEPARATOR = "*";

    public Pfselectpopup(){
        this.setPopup(true); 
    }

    /**
     * Synchronized so that concurrent first requests run the property reading one at a time; the
     * flag check turns every later call into a no-op.
     */
    private synchronized void init(){
        if(initialized) {
            return;
        }
        
        Properties props = Controller.getThis().getPrivateProperties();
	      
	    customTemplRoot = props.getProperty("CUSTOM_TEMPLATEROOT");        
        if(customTemplRoot == null || "".equals(customTemplRoot)){
            customTemplRoot = "";
            Logger.debug(CLASS_ID, "Property CUSTOM_TEMPLATE_ROOT is not set", null);
        }

        // A separator is added only when a custom root was given, so "/opt/tpl" becomes
        // "/opt/tpl/infolet/" while an unset root stays the relative "infolet/".
        if((customTemplRoot.length() > 0) && (!customTemplRoot.endsWith("\\")) && (!customTemplRoot.endsWith("/"))) {
            customTemplRoot = customTemplRoot + File.separator;
        }
        customTemplRoot = customTemplRoot + "infolet/" ;

        stdTemplRoot = props.getProperty("TEMPLATEROOT");
        if(stdTemplRoot == null || "".equals(stdTemplRoot)){
            stdTemplRoot = "";
            Logger.debug(CLASS_ID, "Property TEMPLATE_ROOT is not set.", null);
        }

        // Unlike the custom root, a separator is added even when the standard root is empty.
        if((!stdTemplRoot.endsWith("\\")) && (!stdTemplRoot.endsWith("/"))) {
            stdTemplRoot = stdTemplRoot + File.separator;
        }

        // sepa1 is the other platform's separator; replacing it makes each root use one style, so
        // on Windows the "infolet/" suffix becomes "infolet\".
        String sepa1 = File.separator.equals("\\") ? "/" : "\\";
        customTemplRoot = customTemplRoot.replace(sepa1.charAt(0), File.separator.charAt(0));
        stdTemplRoot = stdTemplRoot.replace(sepa1.charAt(0), File.separator.charAt(0));

        Logger.debug(CLASS_ID, "Custom: " + customTemplRoot, null);
        Logger.debug(CLASS_ID, "Standard: " + stdTemplRoot, null);

        initialized = true;
    }

    /**
     * No form validation is done; null is returned.
     */
    HashMap validateFormData(){
        return null;
    }

    /**
     * Builds the value map for the template; on any failure inside the database block it returns
     * early with "errormessage" set and without the infolet ids.
     */
    HashMap producePageData(){
        if (! initialized) {
            init();
        }

        HashMap map = new HashMap();
        String pageAction = getStringParameterValue("pageaction");
        // An empty or missing action means a plain selection page.
        if(pageAction == null || pageAction.trim().length() == 0){
            pageAction = "doselection";
        }

        String selectedItemsStr = null;
        int pageNo = -1;
        String infoletName = null, infoletID = null, instanceID = null;
        infoletName = getStringParameterValue("infoletname");
        infoletID = getStringParameterValue("infoletid");
        instanceID = getStringParameterValue("instanceid");
        selectedItemsStr = getStringParameterValue("selecteditems");
        // Defaults to the current templateName, so a request with no "templatename" keeps whatever
        // name is already set.
        String reqTemplate = getStringParameterValue("templatename", templateName, 0);
        // Only a relative name is accepted: no "..", no leading slash or backslash and no colon,
        // so "../x.htmp" or "C:x.htmp" leave the previous name in place.
        if(reqTemplate != null && reqTemplate.indexOf("..") < 0 && !new File(reqTemplate).isAbsolute()
                && !reqTemplate.startsWith("/") && !reqTemplate.startsWith("\\") && reqTemplate.indexOf(':') < 0){
            templateName = reqTemplate;
        }
        map.put("templatename", templateName);


        // Page 1 when "nextpage" is absent.
        pageNo = getIntParameterValue("nextpage", 1 , 0);

        // The order matters: the carried selection is parsed first, the special fields of those
        // items are recovered, and then this page's checkboxes add or remove items, so unticking a
        // box here overrides the earlier string.
        List selectedItems = prepareSelectedList(selectedItemsStr);

        HashMap specialFieldCache = processSpecialField(selectedItems);
        processCurrentSelection(selectedItems, specialFieldCache);

        //Clear all has been pressed, thus reset the pageNo, selected items
        if(pageAction.equalsIgnoreCase("doclearall")){
            selectedItems.clear();
            pageNo = 1;
        }

        //reset page no.
        if(pageAction.equalsIgnoreCase("dosearch")){
            pageNo = 1;
        }

        Connection conn = null;
        try{
            conn = getDefaultConnection(CLASS_ID, false);
            long infoletIdVal = 0;
            
            // With no id the infolet is looked up by name; a given id is parsed and rewritten, so
            // only a plain long reaches the table name SI_<id>_T, e.g. "0042" becomes "42" and
            // "4a" raises the invalid-instance error.
            if(infoletID == null || infoletID.trim().length() == 0){
                infoletIdVal = getInfoletId(conn, infoletName);
                infoletID = "" + infoletIdVal;
                
            }else{
                try{
                    infoletIdVal = Long.parseLong(infoletID);
                    infoletID = "" + infoletIdVal;
                }catch(NumberFormatException nproc){
                    Logger.error(CLASS_ID, "Error : ", nproc);
                    throw new Exception("Invalid Infolet Instance.");
                }
            }

            // With no instance id the infolet is run now with the "paramvalue" parameters; the new
            // id goes back in the map, so later requests from the same popup reuse that instance.
            if(instanceID == null || instanceID.trim().length() == 0){
                instanceID = executeInfolet(conn, infoletIdVal, getParamValues());
            }

            // Replaces the whole selection with the records whose column values match the earlier
            // result; it is neither submit nor getlist, so the selection page is then built from
            // it.
            if(pageAction.equalsIgnoreCase("doinitialselection")){
                //a multi selection has been requested.
                String multiSelResult = getStringParameterValue("multiselectresult");
                if(multiSelResult != null && multiSelResult.trim().length() != 0){
                    selectedItems = getInitialSelectList(conn, infoletID, instanceID, multiSelResult, specialFieldCache);
                }
            }

            // The selection string is built from the full selection, not just the current page;
            // "hidepage" gets one empty row.
            if(pageAction.equalsIgnoreCase("dosubmit")){
                //this is the case where a submit has happened. Get the selection ready.
                map.put("pageaction", "dosubmit");
                String selection = getSelection(conn, infoletID, instanceID, selectedItems, specialFieldCache);
                //no rows to show in the current window
                Vector showRow = new Vector();
                Map showRowMap = new HashMap();
                showRow.addElement(showRowMap);
                map.put("hidepage", showRow);

                map.put("multiselectresult", selection);
                
            } else if(pageAction.equalsIgnoreCase("dogetlist")){
                //only the column list is sent back

                map.put("pageaction", "dogetlist");
                // Only the column list is returned, labelled columnname0, columnname1 and so on,
                // the same names getColumnNames reads from the request.
                String columns[]= getColumnNames();

                Vector columnVector = new Vector();
                int colNo = 0;
                for(colNo = 0; colNo < columns.length; colNo ++){
                    Map colMap = new HashMap();
                    colMap.put("columnameindctr", "columnname"+colNo);
                    colMap.put("actualcolumnname", columns[colNo]); 
                    columnVector.addElement(colMap);
                }
                map.put("columns", columnVector);
                map.put("columncount", "" + columns.length);

                //add a row to Vector to make the hidden page work
                Vector showRow = new Vector();
                Map showRowMap = new HashMap();
                showRow.addElement(showRowMap);
                map.put("hidepage", showRow);

            }else{
                // Any other action, including the initial selection, renders the list page.
                map.put("pageaction", "doselection");
                produceSelectionPage(conn, infoletID, instanceID, selectedItems, map, pageNo, specialFieldCache);
                
                // The merged selection is written back in the "selecteditems" format so the next
                // request can continue from it.
                map.put("selecteditems", getListString(selectedItems) );
                map.put("currentpage", "" + pageNo);

                // The special fields become name/value rows so the page can post them back as
                // "cachedspecialfield<n>" parameters, which processSpecialField reads on the next
                // request.
                Iterator it = specialFieldCache.keySet().iterator();
                Vector sFieldCache = new Vector();
                while(it.hasNext()){
                    Map sFProp = new HashMap();
                    String spName = (String)it.next();
                    sFProp.put("name", spName);
                    sFProp.put("value", (String)specialFieldCache.get(spName));
                    sFieldCache.addElement(sFProp);
                }
                map.put("specialfieldcache", sFieldCache);
            }

        }catch(Exception e){
            map.put("errormessage", "Error in fetching the list. Please contact System Administrator.");
            Logger.debug(CLASS_ID, "Error in Pfselectpopup", e);
            return map;
        }
        finally{
            if(conn!=null){
                returnConnection(conn);
            }
        }

        // Reached only on success, so the page gets the resolved ids to send back.
        map.put("infoletname", infoletName);
        map.put("infoletid", infoletID);
        map.put("instanceid", instanceID);

        return map;
    }

    /**
     * Takes the next value of the SI_METRIC_RESULTS_S sequence through SQLHelper.
     */
    private long createInstanceId(Connection conn) throws SQLException {
        return SQLHelper.getInstanceId(conn, "SI_METRIC_RESULTS_S.NEXTVAL");
    }

    /**
     * Allocates a fresh instance id, passes it with the infolet id and params (null when
     * "paramcount" is below 1) to InfoletRunner.run, and returns it as text for the SI_<id>_T
     * queries.
     */
    private String executeInfolet(Connection conn, long infoletID, String[] params) throws Exception{
        long instanceID = createInstanceId(conn);

        InfoletRunner.run(infoletID, instanceID, -1L, -1, params, null, true, Controller.getThis(), null, false,null);
        return "" + instanceID;
    }

    /**
     * Returns METRIC_ID from the first row matching the name; no row raises a "not found"
     * exception, and an SQLException is logged and rethrown as a plain Exception.
     */
    private long getInfoletId(Connection conn, String infoletName) throws Exception{
        ResultSet rs = null;
        PreparedStatement stmt = null;

        try{
            String sqlForId = "SELECT METRIC_ID FROM SI_METRICS WHERE METRIC_NAME = ?";
            stmt = conn.prepareStatement(sqlForId);
            stmt.setString(1, infoletName);
            Logger.debug(CLASS_ID, "DB Access : " + sqlForId, null);

            rs = stmt.executeQuery();
            if(rs.next()){
                return rs.getLong(1);
            }else{
                throw new Exception("Infolet " + infoletName + " not found.");
            }
        }catch(SQLException e){
            Logger.error(CLASS_ID, "Error in DB Access : ", e);
            throw new Exception("Error in fetching Infolet ID for  " + infoletName);
        }finally{
            if(stmt != null){
                stmt.close();
            }

            if(rs != null){
                rs.close();
            }
        }
    }

    /**
     * Only items already in the selection get their special field back from the request; cache
     * keys keep the "cachedspecialfield" prefix.
     */
    private HashMap processSpecialField(List selectedItems){
        HashMap sFCacheProp = new HashMap();

        String spValue = null;
        for(int x = 0; x != selectedItems.size(); x ++){
            String name = (String)selectedItems.get(x);
            spValue = getStringParameterValue("cachedspecialfield" + name);
            if(spValue != null){
                sFCacheProp.put("cachedspecialfield" + name, spValue);
            }
        }
        return sFCacheProp;
    }

    //maps a previous multi selection result back to the record numbers of the instance
    private List getInitialSelectList(Connection conn, String infoletId, String instanceId, String multiSelResult, HashMap sFCacheProp) throws Exception{
        // Record numbers whose column values match an entry of multiSelResult.
        List selectedItems = new ArrayList();

        String columns[] = getColumnNames();
        List selDataList = new ArrayList();

        //the parameter string would be of the form
        //Column1*Column2*SpecialString1$Column1*Column2*SpecialString2$

        StringTokenizer tok = new StringTokenizer(multiSelResult, ITEM_SEPARATOR);
        String token = null;
        HashMap sFMap = new HashMap();

        // Each token is split at its last "*": "A*B*note" gives the key "A*B" and the special
        // string "note"; a token with no "*" makes substring throw, which producePageData reports
        // as its generic error.
        while(tok.hasMoreTokens()){
            token = tok.nextToken();
            String sName = token.substring(0, token.lastIndexOf(ITEM_PROP_SEPARATOR));
            selDataList.add(sName);
            sFMap.put(sName, token.substring(token.lastIndexOf(ITEM_PROP_SEPARATOR) + 1, token.length()) );
        }

        // Column 1 of the query is INSTANCE_REC_NUM and the chosen columns follow in request
        // order; rows with record number 0 are excluded, the same shape getSelection uses.
        String selQuery = "SELECT INSTANCE_REC_NUM ";
        int colNo = 0;
        for(colNo = 0; colNo != columns.length; colNo ++){
            selQuery = selQuery + ", " + columns[colNo];
        }

        String fromQuery = "";
        String whereQuery = "";
        fromQuery = " FROM SI_" + infoletId + "_T";
        whereQuery = " WHERE INSTANCE_ID = ? AND INSTANCE_REC_NUM != 0 ";

        String sqlForN = selQuery + fromQuery + whereQuery;
        Logger.debug(CLASS_ID, "DB Access : " + sqlForN, null);

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try{
            stmt = conn.prepareStatement(sqlForN);
            stmt.setString(1, instanceId);
            rs = stmt.executeQuery();

            // Each row's key is built the way getSelection writes it, without the trailing "*":
            // null values become "", so with two columns a row holding A and null gives "A*", and
            // only an exact text match selects it.
            while(rs.next()){
                StringBuffer sBuff = new StringBuffer();
                String instanceNum = rs.getString(1);

                // JDBC columns start at 1 and column 1 is the record number, so the chosen columns
                // sit at positions 2 through columns.length + 1.
                for(colNo =2; colNo < columns.length + 2; colNo ++){
                    String curColVal = rs.getString(colNo);
                    sBuff.append(curColVal == null ? "" : curColVal);
                    if(colNo != (columns.length + 1)){
                        sBuff.append(ITEM_PROP_SEPARATOR);
                    }
                }

                // Every row with matching values is selected, so duplicate rows all end up chosen,
                // each with the same special string.
                if(selDataList.contains(sBuff.toString())){
                    //this data appearts to be selected. add the record number to the list
                    selectedItems.add(instanceNum);
                    //keep the special field info in sFCacheProp
                    sFCacheProp.put("cachedspecialfield" + instanceNum, (String)sFMap.get(sBuff.toString()));
                }
            }
        }catch(Exception e){
            throw e;
        }finally{
            if(stmt != null){
                stmt.close();
            }
            if(rs != null){
                rs.close();
            }

        }

        return selectedItems;
    }

    //in this a string of the form column1*column2*column3...*special$ is returned.
    private String getSelection(Connection conn, String infoletId, String instanceId, List selectedItems, HashMap sFCacheProp) throws Exception{

        // Items come out in result-set order, not selection order; each selected row writes every
        // value followed by "*", then its special string, then "$", e.g. "A*B*note$", and a record
        // without a cached special field writes the text "null" there.
        StringBuffer sBuff = new StringBuffer();

        String columns[] = getColumnNames();
        String selQuery = "SELECT INSTANCE_REC_NUM ";
        int colNo = 0;
        for(colNo = 0; colNo != columns.length; colNo ++){
            selQuery = selQuery + ", " + columns[colNo];
        }

        String fromQuery = "";
        String whereQuery = "";
        fromQuery = " FROM SI_" + infoletId + "_T";
        whereQuery = " WHERE INSTANCE_ID = ? AND INSTANCE_REC_NUM != 0 ";

        String sqlForN = selQuery + fromQuery + whereQuery;
        Logger.debug(CLASS_ID, "DB Access : " + sqlForN, null);

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try{
            stmt = conn.prepareStatement(sqlForN);
            stmt.setString(1, instanceId);
            rs = stmt.executeQuery();

            while(rs.next()){

                String instanceNum = rs.getString(1);
                // Record numbers are compared as strings, the same form the page posts back.
                if(selectedItems.contains(rs.getString(1))){
                    //this data appearts to be selected. add the record number to the list
                    for(colNo =2; colNo < columns.length + 2; colNo ++){
                        String curColVal = rs.getString(colNo);
                        sBuff.append(curColVal == null ? "" : curColVal);
                        sBuff.append(ITEM_PROP_SEPARATOR);
                    }

                    // add the special string to the end
                    sBuff.append((String)sFCacheProp.get("cachedspecialfield" + instanceNum));
                    // add a delimiter
                    sBuff.append(ITEM_SEPARATOR);
                }
            }
        }catch(Exception e){
            throw e;
        }finally{
            if(stmt != null){
                stmt.close();
            }
            if(rs != null){
                rs.close();
            }

        }

        return sBuff.toString();
    }

    /**
     * Builds one sorted, filtered page of the instance rows into map, marking the rows already in
     * the selection.
     */
    private void produceSelectionPage(Connection conn, String infoletId, String instanceId, List selectedItems, HashMap map, int pageNo, HashMap sFCacheProp) throws Exception{
        String columns[]= getColumnNames();

        //sort by and sort order
        String sortBy = getStringParameterValue("sortby");
        String sortOrder = getStringParameterValue("sortorder");
        if(sortOrder == null || sortOrder.trim().length() ==0){
            sortOrder = "asc";
        }
        // Only "asc" or "desc" are accepted, because sortOrder is put straight into the ORDER BY
        // text.
        if(!"asc".equalsIgnoreCase(sortOrder.trim()) && !"desc".equalsIgnoreCase(sortOrder.trim())){
            throw new Exception("Invalid sort order " + sortOrder);
        }
        String orderBy = null;
        String colType = null;

        // With no sort column the rows keep record-number order; any sort column must pass
        // checkIdentifier before it is put into the SQL.
        if(sortBy == null || sortBy.trim().length() == 0){
            sortBy = "INSTANCE_REC_NUM";
        }
        checkIdentifier(sortBy);

        // The column type from user_tab_columns picks the ordering: NUMBER sorts through
        // to_number, DATE as stored, and anything else, including the "VARCHAR" fallback, by UPPER
        // so text ignores case.
        colType = getColumnType(conn, infoletId, sortBy);

        if(colType.equalsIgnoreCase("NUMBER")){
            orderBy = " ORDER BY to_number(" + sortBy + ") " + sortOrder;
        }else if(colType.equalsIgnoreCase("DATE")){
            orderBy = " ORDER BY " + sortBy + " " + sortOrder;
        }else{
            orderBy = " ORDER BY UPPER(" + sortBy + ") " + sortOrder;
        }

        //search for
        String searchBy = null;
        int colNo = 0;
        String searchQuery = "";
        String curColToSrch = null;

        // Column N is filtered by "searchbyN", and column 0 also accepts a plain "searchby";
        // filters are ANDed and use LIKE, so "searchby1" = "ab%" adds AND UPPER(col1) LIKE
        // UPPER('ab%') with the value passed through SQLHelper.stringQuote.
        for(colNo = 0; colNo < columns.length; colNo ++){
            curColToSrch = getStringParameterValue("searchby" + colNo);
            if(curColToSrch == null && colNo == 0){
                //fall back to the unnumbered parameter
                curColToSrch = getStringParameterValue("searchby");
            }

            if(curColToSrch == null || curColToSrch.trim().length() == 0){
                continue;
            }

            searchBy = curColToSrch.trim();

            // Echoed back so the search boxes keep their text on the next page.
            map.put("searchby" + colNo, searchBy);
            if(colNo == 0){
                map.put("searchby", searchBy );
            }

            searchQuery = searchQuery + " AND UPPER(" + columns[colNo] + ") "+
                             " LIKE UPPER('" + SQLHelper.stringQuote(searchBy) + "') ";
        }

        String selQuery = "SELECT INSTANCE_REC_NUM ";

        for(colNo = 0; colNo != columns.length; colNo ++){
            selQuery = selQuery + ", " + columns[colNo];
        }

        String fromQuery = "";
        String whereQuery = "";
        fromQuery = " FROM SI_" + infoletId + "_T";
        whereQuery = " WHERE INSTANCE_ID = ? AND INSTANCE_REC_NUM != 0 "+
                    searchQuery;

        String sqlForN = selQuery + fromQuery + whereQuery + orderBy;
        Logger.debug(CLASS_ID, "DB Access : " + sqlForN, null);

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try{
            stmt = conn.prepareStatement(sqlForN);
            stmt.setString(1, instanceId);
            rs = stmt.executeQuery();

            //output pagination related information
            int itemsPerPage = getIntParameterValue("itemsperpage", 10, 0);
            map.put("itemsperpage", "" + itemsPerPage );

            // Every row is read, but only those for which sh.next() is true are added; page -1 is
            // set when "getallitems" is true, and sh.apply adds its paging values to the map.
            ScrollHelper sh = new ScrollHelper(itemsPerPage, 5);
            sh.setPage(pageNo);

            boolean getAllItems = "true".equalsIgnoreCase(getStringParameterValue("getallitems", "false", 0));
            if(getAllItems){
                sh.setPage(-1);
            }

            Vector allItems = new Vector();

            boolean noItemsFound = true;

            while(rs.next()){
                // Set for any row read, so "No Items available." means the whole filtered result
                // is empty, not just this page.
                noItemsFound = false;
                HashMap curItem = new HashMap();
                if(sh.next()){
                    // The record number identifies the row in the selection and in the
                    // "specialfield<n>" parameter names.
                    String instanceNum = rs.getString(1);
                    curItem.put("instancenum", instanceNum);

                    //process all the columns
                    Vector rowColumns = new Vector();

                    for(int y =0; y < columns.length; y ++){
                        Map column = new HashMap();
                        column.put("column", rs.getString(y+2));
                        rowColumns.addElement(column);
                        curItem.put("column" + y, rs.getString(y+2));
                    }

                    curItem.put("columns", rowColumns);

                    //mark it checked/selected
                    if(selectedItems.contains(instanceNum)){
                        curItem.put("checked", "checked");
                        curItem.put("specialfield", (String)sFCacheProp.get("cachedspecialfield" + instanceNum));
                     }
                    triggerRowColor(curItem);
                    allItems.addElement(curItem);
                }
            }
            sh.apply(map);

            if(getAllItems){
                map.put("getallitems" ,"true");
            }

            if(noItemsFound){
                //no results
                map.put("errormessage", "No Items available.");

            }else{
                //items were found, so show the check all control
                Vector showRow = new Vector();
                Map showRowMap = new HashMap();
                showRow.addElement(showRowMap);
                map.put("showcheckall", showRow);

            }

            map.put("itemlist", allItems);
            map.put("columncount", "" + columns.length );
            // Each column adds 80 to the widths, e.g. 3 columns give 310 for the outer table and
            // 290 for the inner one.
            map.put("outertablesize", "" + (columns.length * 80 + 70));
            map.put("innertablesize", "" + (columns.length * 80 + 50));

            Vector columnVector = new Vector();
            colNo = 0;
            for(colNo = 0; colNo < columns.length; colNo ++){
                Map colMap = new HashMap();
                colMap.put("columnameindctr", "columnname"+colNo);
                colMap.put("actualcolumnname", columns[colNo]);

                columnVector.addElement(colMap);
            }
            map.put("columns", columnVector);

            map.put("sortby", sortBy);
            map.put("sortorder", sortOrder);

            // The finally block still closes the statement and result set on this return.
            return;
        }catch(Exception e){
            throw e;
        }finally{
            if(stmt != null){
                stmt.close();
            }
            if(rs != null){
                rs.close();
            }
        }
    }

    /**
     * Reads "columncount" and then "columnname0" up to "columnname<count-1>"; a count below 1, a
     * blank name or a name failing checkIdentifier throws, and the order set here fixes both the
     * SELECT order and the value positions in selection strings.
     */
    private String[] getColumnNames() throws Exception{
        int columnCount = getIntParameterValue("columncount", 0, 0);
        if(columnCount < 1){
            throw new Exception("Infolet Column count to use not specified.");
        }

        String columnNames[] = new String[columnCount];
        String columnName = null;
        for(int x= 0; x < columnNames.length; x++){
            columnName = getStringParameterValue("columnname" + x);
            if(columnName == null || columnName.trim().length() ==0){
                throw new Exception("All Infolet columns to use not specified");
            }
            checkIdentifier(columnName);
            columnNames[x] = columnName;
        }
        return columnNames;
    }

    /**
     * The trimmed name must start with a letter followed by letters, digits, "_", "$" or "#", so
     * "CUST_NAME" passes and "NAME;" or "1COL" throw.
     */
    private static void checkIdentifier(String name) throws Exception{
        if(name == null || !name.trim().matches("[A-Za-z][A-Za-z0-9_$#]*")){
            throw new Exception("Invalid Infolet column name " + name);
        }
    }

    /**
     * Returns null when "paramcount" is below 1; otherwise every "paramvalueN" must be non-blank
     * or the whole request fails.
     */
    private String[] getParamValues() throws Exception{
        int columnCount = getIntParameterValue("paramcount", 0, 0);
        if(columnCount < 1){
            return null;
        }

        String paramValues[] = new String[columnCount];
        String paramValue = null;
        for(int x= 0; x < paramValues.length; x++){
            paramValue = getStringParameterValue("paramvalue" + x);
            if(paramValue == null || paramValue.trim().length() ==0){
                throw new Exception("Not all Infolet parameters specified");
            }
            paramValues[x] = paramValue;
        }
        return paramValues;
    }

     /**
      * "currentpageitems" lists the record numbers shown on the page; a ticked box arrives as a
      * parameter named by its record number, so present means keep it once with its
      * "specialfield<n>" value (default ""), and absent means drop it and its cache entry, while
      * items from other pages are left as they are.
      */
     void processCurrentSelection(List selectedItems, HashMap sFCacheProp){
         //cacheCurrentSelection
         String currentPageSelection[] = getStringParameterValues("currentpageitems");
         if(currentPageSelection == null){
             return;
         }
         
         int x =0;
         for(x = 0; x < currentPageSelection.length; x ++){
             if(getStringParameterValue(currentPageSelection[x]) != null){
                 //this element has been selected. force add it
                 //if absent only
                 if(selectedItems.contains(currentPageSelection[x]) == false){
                     selectedItems.add(currentPageSelection[x]);
                 }

                 String curSelValue = getStringParameterValue("specialfield" + currentPageSelection[x], "", 0);

                 sFCacheProp.put("cachedspecialfield"+ currentPageSelection[x], curSelValue);

             }else{
                 //this element is not selected
                 if(selectedItems.contains(currentPageSelection[x])){
                     selectedItems.remove(currentPageSelection[x]);
                 }
                 sFCacheProp.remove("cachedspecialfield" + currentPageSelection[x]);
             }
         }
     }

     /**
      * StringTokenizer skips empty pieces, so "12*15*" gives [12, 15] and "" gives an empty list,
      * as does null.
      */
     List prepareSelectedList(String selectedItemsStr){
        List selItemList = new ArrayList();
        if(selectedItemsStr == null){
            return selItemList;
        }

        StringTokenizer selTok = new StringTokenizer(selectedItemsStr, ITEM_PROP_SEPARATOR);
        while(selTok.hasMoreTokens()){
            String selItem = selTok.nextToken();
            selItemList.add(selItem);
        }

        return selItemList;
    }

     /**
      * Writes the list back in the form prepareSelectedList reads, each item followed by "*": [12,
      * 15] becomes "12*15*" and an empty list becomes "".
      */
     String getListString(List selItemList){

        if(selItemList == null){
            return "";
        }

        StringBuffer stringBuff = new StringBuffer();

        for(int x=0; x < selItemList.size(); x++){
            String curItem = (String)selItemList.get(x);
            stringBuff.append(curItem);
            stringBuff.append(ITEM_PROP_SEPARATOR);
        }
        return stringBuff.toString();
    }

     /**
      * Looks the column up in the Oracle user_tab_columns view by table and column name, ignoring
      * case; the first row's data_type is returned, and no row or an SQLException gives "VARCHAR".
      */
     String getColumnType(Connection conn, String infoletId, String columnName){
        String sqlq = "select data_type from user_tab_columns where UPPER(table_name) like UPPER(?)"+
                      " and UPPER(column_name) like UPPER(?)";

         PreparedStatement stmt = null;
         ResultSet rs = null;
         String column_type = "VARCHAR"; // by default
         
         try{
            stmt = conn.prepareStatement(sqlq);
            Logger.debug(CLASS_ID, "DB Access : " + sqlq, null);

            stmt.setString(1, "SI_" + infoletId + "_T");
            stmt.setString(2, columnName);
            rs = stmt.executeQuery();
            if(rs.next()){
                column_type = rs.getString(1);
            }
         }catch(SQLException e){
             Logger.error(CLASS_ID, "Error in DB Access : ", e);
         }finally{
             // Errors while closing are swallowed, so a type that was already read is still
             // returned.
             try{
                if(stmt != null){
                    stmt.close();
                }

                if(rs != null){
                    rs.close();
                }
             }catch(Exception e){
             }//ignore this
         }
         return column_type;
    }

    /**
     * The custom root wins only when the file exists there; otherwise the standard path is
     * returned without checking that it exists.
     */
    String getTemplateName(){

        File ftemp = null;
        try{
            ftemp = new File(customTemplRoot + templateName);
            if(ftemp.exists()){
                Logger.debug(CLASS_ID, "Templ: " + customTemplRoot + templateName, null);
                return customTemplRoot + templateName;
            }
        }catch(Exception e){
            //We need not bother about this
        }

        Logger.debug(CLASS_ID, "Templ: " + stdTemplRoot + templateName, null);
        return stdTemplRoot + templateName;
    } 
    /**
     * Returns null; no submit page is set.
     */
    String getSubmitPage(){
        return null;
    }

    /**
     * Returns null; no cancel page is set.
     */
    String getCancelPage(){
        return null;
    }
}
