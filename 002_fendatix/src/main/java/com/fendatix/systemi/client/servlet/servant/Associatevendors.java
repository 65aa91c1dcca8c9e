/*
 * Serves a popup page for picking vendor rows from the result table of an infolet instance, and
 * keeps the picks across page loads. producePageData rebuilds the selected record numbers from the
 * hidden selecteditems value and the current page's checkboxes. It resolves the infolet id,
 * looking it up by name when needed, and runs the infolet with the partner type and spec id when
 * no instance id was passed. The pageaction parameter then picks a branch: render a sorted,
 * searched and paged list; echo the column setup; turn a parent's key tuples into record numbers;
 * or turn the selection into partner and location keys for the parent page. One connection is
 * borrowed per request and returned in the finally block.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.access.InfoletRunner;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Selection state travels in request parameters rather than on the object, so each request
 * rebuilds it from scratch.
 */
public class Associatevendors extends BaseFormProcessor {

   private String templateName = "associate_vendors_template.htmp";
   private static final String CLASS_ID = "Associatevendors";

   /**
    * ITEM_SEPARATOR ends each key tuple in multiselectresult. ITEM_PROP_SEPARATOR ends each key
    * inside a tuple, and also ends each record number in selecteditems.
    */
   static final String ITEM_SEPARATOR = "$";
   static final String ITEM_PROP_SEPARATOR = "*";

   public Associatevendors() {
      setPopup(true);
   }

   HashMap validateFormData() {
       return null;
   }

   HashMap producePageData() {
      HashMap data = new HashMap();
      // A missing or blank pageaction becomes doselection, and any unrecognized value also lands
      // in the selection branch below.
      String pageAction = getStringParameterValue("pageaction");
      if (pageAction == null || pageAction.trim().length() == 0) {
         pageAction = "doselection";
      }
      Connection con = null;

      String instanceId = null;
      String infoletName = getStringParameterValue("infoletname");
      String infoletId = getStringParameterValue("infoletid");
      instanceId = getStringParameterValue("instanceid");
      String selectedItems = getStringParameterValue("selecteditems");
      int currPage = getIntParameterValue("nextpage", 1, 0);

      // Initial Selection
      List selectedList = prepareSelectedList(selectedItems);
      // sync the new selections with filter page selection
      processCurrentSelection(selectedList);

      // If clear all the selections clean the List
      if (pageAction.equalsIgnoreCase("doclearall")) {
         // Clearing happens after the checkbox merge, so ticks sent along with a clear-all request
         // are discarded as well.
         selectedList.clear();
         currPage = 1;
      }

      // If this is a Search reset to first Page.
      if (pageAction.equalsIgnoreCase("dosearch")) {
         // A new search restarts at page 1, so a shorter filtered result is not opened at a page
         // past its end.
         currPage = 1;
      }

      long infoletIdValue = 0;

      // Id acquisition
      try {
         // The connection is held through every branch below, and the finally block returns it on
         // both the normal path and the error path.
         con = getDefaultConnection("Associatevendors", false);

         if (infoletId == null || infoletId.trim().length() == 0) {
            // Without an id, the name is looked up in SI_METRICS; if no row matches, getInfoletId
            // throws and the message ends up as errormessage.
            infoletIdValue = getInfoletId(con, infoletName);
            infoletId = "" + infoletIdValue;
         } else {
            try {
               // Parsing and re-stringifying normalizes the id, e.g. "007" becomes "7", and
               // ensures that the value later spliced into the table name SI_<id>_T is numeric.
               infoletIdValue = Long.parseLong(infoletId);
               infoletId = "" + infoletIdValue;
            } catch (NumberFormatException nfe) {
               Logger.error(CLASS_ID, "Error : ", nfe);
               throw new Exception("Invalid Infolet Instance.");
            }
         }

         String partnerType = getStringParameterValue("partnertype");

         // Execute for Partner type
         String specId =  getStringParameterValue("specId");

         // The infolet is run only when the request carries no instance id; partner type and spec
         // id become its two string arguments, with null turned into an empty string.
         if (instanceId == null || instanceId.trim().length() == 0) {
            /*
             * The Infolet arguments are passed as Strings in an array
             * built from this list.
             */
            if (partnerType == null)
                partnerType =  "";
                
            if (specId == null)
                specId =  "";      
            List paramsList = new ArrayList();
            paramsList.add(partnerType);
            paramsList.add(specId);
            String params[] = (String[]) paramsList.toArray(new String[]{});
            instanceId = executeInfolet(con, infoletIdValue, params);
         }
         
         // Capitalizes the partner type for display, e.g. "SUPPLIER" becomes "Supplier".
         data.put("partnertype", partnerType.substring(0,1).toUpperCase() + partnerType.substring(1, partnerType.length()).toLowerCase());

         // Initial Selected Items
         if (pageAction.equalsIgnoreCase("doinitialselection")) {
            String intialItems = getStringParameterValue("multiselectresult");
            if (intialItems != null && intialItems.trim().length() != 0) {
               // Maps the parent's key tuples back to record numbers, replacing the selection
               // rebuilt from the request.
               selectedList = getInitialSelectList(con, infoletId, instanceId, intialItems);
            }
         }

         if (pageAction.equalsIgnoreCase("dosubmit")) {
            // Generate data for the MultiSelect List
            data.put("pageaction", "dosubmit");
            String resultSet;
            // Turns the selected record numbers into partner and location key tuples, in the
            // format that getInitialSelectList reads back.
            resultSet = getSelection(con, infoletId, instanceId, selectedList);

            // Hide the page so the selection is passed to the parent page
            Vector hidePage = new Vector();
            // hidepage gets a vector holding one empty map; only its presence carries information.
            hidePage.addElement(new HashMap());
            data.put("hidepage", hidePage);

            data.put("multiselectresult", resultSet);

         } else if (pageAction.equalsIgnoreCase("dogetlist")) {
            data.put("pageaction", "dogetlist");
            // dogetlist only validates and echoes the configured columns and runs no query on the
            // instance table.
            String columnsToUse[] = getColumnNames();
            Vector cVec = new Vector();
            for (int i = 0; i < columnsToUse.length; i++) {
               HashMap clHMap = new HashMap();
               clHMap.put("columnameindctr", "columnname" + i);
               clHMap.put("actualcolumnname", columnsToUse[i]);
               cVec.addElement(clHMap);
            }
            data.put("columns", cVec);
            data.put("columncount", "" + columnsToUse.length);
            Vector hidePage = new Vector();
            hidePage.addElement(new HashMap());
            data.put("hidepage", hidePage);
         } else {
            // Produce View for Selection
            data.put("pageaction", "doselection");
            produceSelectionPage(con, infoletId, instanceId, selectedList, data, currPage);

            // selecteditems and currentpage are written back so that the next request can rebuild
            // the same selection and page.
            data.put("selecteditems", getListString(selectedList));
            data.put("currentpage", "" + currPage);
         }
      } catch (Exception e) {
         // On failure only the message is returned; infoletname, infoletid and instanceid are not
         // put in the map on this path.
         data.put("errormessage", e.getMessage());
         return data;
      } finally {
         if (con != null)
            returnConnection(con);
      }

      data.put("infoletname", infoletName);
      data.put("infoletid", infoletId);
      data.put("instanceid", instanceId);
      return data;
   }

   private long createInstanceId(Connection con) throws SQLException {
      // New instance ids come from the SI_METRIC_RESULTS_S sequence expression passed to
      // SQLHelper.
      return SQLHelper.getInstanceId(con, "SI_METRIC_RESULTS_S.NEXTVAL");
   }

   private String executeInfolet(Connection con, long infoletId, String params[])
         throws Exception {
      // Create a new Metric Instance Id
      long instanceId = createInstanceId(con);
      // The returned id is the INSTANCE_ID value that every query below filters the SI_<id>_T
      // table on.
      InfoletRunner.run(infoletId, instanceId, -1L, -1, params, null, true,  Controller.getThis(), null, false, null);
      return "" + instanceId;
   }

   private long getInfoletId(Connection con, String infoletName) throws Exception {
      PreparedStatement stmt = null;
      ResultSet rs = null;
      try {
         // The name is bound as a parameter, and the first matching row wins if several rows share
         // the name.
         String sql = "SELECT METRIC_ID FROM SI_METRICS WHERE METRIC_NAME = ?";
         stmt  = con.prepareStatement(sql);
         stmt.setString(1, infoletName);
         Logger.debug(CLASS_ID, "DB Access : " + sql + " [" + infoletName + "]", null);
         rs = stmt.executeQuery();
         if (rs.next())
            return rs.getLong(1);
         else
            throw new Exception("Infolet " + infoletName + " not found.");
      } catch (SQLException se) {
         Logger.error(CLASS_ID, "Error in DB Access : ", se);
         // SQL errors are logged and replaced by a message naming the infolet; the not-found
         // exception thrown above passes through unchanged.
         throw new Exception("Error in fetching Infolet ID for  " + infoletName);
      } finally {
         if (stmt != null){
        	 stmt.close();
         }
         if (rs != null){
        	 rs.close();
         }
      }         
   }

   private HashMap processSpecIds(List specIds) {
       HashMap sIdValues = new HashMap();
       String sIdValue = null;
       for (String id : (List<String>) specIds) {
         sIdValue = getStringParameterValue("cachedspecid" + id);
         if (sIdValue != null)
            sIdValues.put("cachedspecid" + id, sIdValue);
      }
      return sIdValues;
   }

   /**
    * Splits the '$'-separated tuples, then scans every row of the instance except INSTANCE_REC_NUM
    * 0. It rebuilds each row's tuple the same way getSelection writes it and keeps the record
    * numbers whose tuple is listed. Example: "P7*L2*$" matches a row with PARTNER_ID P7 and
    * LOCATION_ID L2 and yields that row's record number. A null key is written as empty, so "P7**"
    * matches a row with no location.
    */
   private List getInitialSelectList(Connection con, String infoletId,
         String instanceId, String intialItems) throws Exception {
      List initList = new ArrayList();

      String keyColumns[] = new String[]{ "PARTNER_ID", "LOCATION_ID" };
      List selectedList = new ArrayList();
      StringTokenizer st = new StringTokenizer(intialItems, ITEM_SEPARATOR);
      HashMap rec = new HashMap();
      while (st.hasMoreTokens()) {
         selectedList.add(st.nextToken());
      }
      String query = "SELECT INSTANCE_REC_NUM ";
      for (int i = 0; i < keyColumns.length; i++) {
         query = query + ", " + keyColumns[i];
      }
      query = query + " FROM SI_" + infoletId + "_T" + " WHERE "
            + "INSTANCE_ID = ? AND "
            + "INSTANCE_REC_NUM != 0 ";

      Logger.debug(CLASS_ID, "DB Access : " + query + " [" + instanceId + "]", null);

      PreparedStatement st1 = null;
      // Result columns are 1-based and column 1 is INSTANCE_REC_NUM, so the keys sit in columns 2
      // through keyColumns.length+1; colsCount is one past the last of them.
      int colsCount = 2 + keyColumns.length;
      ResultSet rs = null;
      try {
         st1 = con.prepareStatement(query);
         st1.setString(1, instanceId);
         StringBuffer rowBuffer = null;
         rs = st1.executeQuery();
         while (rs.next()) {
            rowBuffer = new StringBuffer();
            String recNumber = rs.getString(1);
            for (int i = 2; i < colsCount; i++) {
               String key = rs.getString(i);
               rowBuffer.append((key == null) ? ("") : (key));
               rowBuffer.append(ITEM_PROP_SEPARATOR);
            }
            // Matching is exact string equality on the whole tuple, trailing separator included.
            if (selectedList.contains(rowBuffer.toString())) {
               initList.add(recNumber);
            }
         }
      } catch (Exception se) {
         throw se;
      } finally {
         if (st1 != null)
            st1.close();
         if (rs != null){
            rs.close();
         }
      }
      return initList;
   }

   /**
    * Walks the same rows as getInitialSelectList. For each selected record number it appends that
    * row's keys, each followed by '*', and then a '$'; output follows query row order, not
    * selection order. Example: selection ["4"], with row 4 holding P7 and L2, gives "P7*L2*$". An
    * empty selection gives an empty string.
    */
   private String getSelection(Connection con, String infoletId, String instanceId,
         List selectedList) throws Exception {

      StringBuffer fWrite = new StringBuffer();
      String keyColumns[] = new String[]{ "PARTNER_ID", "LOCATION_ID" };

      String query = "SELECT INSTANCE_REC_NUM ";
      for (int i = 0; i < keyColumns.length; i++) {
         query = query + ", " + keyColumns[i];
      }
      query = query + " FROM SI_" + infoletId + "_T" + " WHERE "                        
            + "INSTANCE_ID = ? AND "
            + "INSTANCE_REC_NUM != 0 ";

      Logger.debug(CLASS_ID, "DB Access : " + query + " [" + instanceId + "]", null);

      PreparedStatement st = null;
      int colsCount = 2 + keyColumns.length;
      ResultSet rs = null;
      try {
         st = con.prepareStatement(query);
         st.setString(1, instanceId);
         rs = st.executeQuery();
         while (rs.next()) {
            rs.getString(1);
            if (selectedList.contains(rs.getString(1))) {
               for (int i = 2; i < colsCount; i++) {
                  String key = rs.getString(i);
                  fWrite.append((key == null) ? ("") : (key));
                  fWrite.append(ITEM_PROP_SEPARATOR);
               }
               fWrite.append(ITEM_SEPARATOR);
            }
         }
      } catch (Exception se) {
         throw se;
      } finally {
         if (st != null)
            st.close();
         if (rs != null){
            rs.close();
         }
      }
      return fWrite.toString();
   }

   private void produceSelectionPage(Connection con, String infoletId,
         String instanceId, List selectedList, HashMap data, int currPage)
         throws Exception {
      String columnsToUse[] = getColumnNames();

      String sortField = getStringParameterValue("sortby");
      String sortOrder = getStringParameterValue("sortorder");
      String srchString = getStringParameterValue("searchby");

      // sortField and sortOrder are concatenated into the SQL text rather than bound. So sortField
      // must match the identifier pattern (the default is the first display column), and sortOrder
      // falls back to asc unless it is asc or desc.
      if (sortField == null || sortField.trim().length() == 0)
         sortField = columnsToUse[0];
      else if (!isColumnName(sortField.trim()))
         throw new Exception("Invalid sort column specified.");
      if (sortOrder == null || !(sortOrder.trim().equalsIgnoreCase("asc")
            || sortOrder.trim().equalsIgnoreCase("desc")))
         sortOrder = "asc";

      // Search pattern, bound as a query parameter
      String srchPattern = "%";
      // The search text is itself the LIKE pattern, so without wildcards it matches whole names
      // only. For example, "acme" finds "ACME" but not "ACME Ltd", while the default "%" matches
      // every name.
      if (srchString != null && srchString.trim().length() != 0) {
         data.put("searchby", srchString);
         srchPattern = srchString;
      }

      String query = "SELECT INSTANCE_REC_NUM ";
      for (int i = 0; i < columnsToUse.length; i++) {
         query = query + ", " + columnsToUse[i];
      }
      query = query + " FROM SI_" + infoletId + "_T" + " WHERE "
            + "INSTANCE_ID = ? AND "
            + "INSTANCE_REC_NUM != 0 "
            + " AND UPPER(PARTNER_NAME) LIKE UPPER(?"
            + ") ORDER BY UPPER(" + sortField + ") " + sortOrder;

      Logger.debug(CLASS_ID, "DB Access : " + query, null);

      PreparedStatement st = null;
      ResultSet rs = null;
      try {
         st = con.prepareStatement(query);
         st.setString(1, instanceId);
         st.setString(2, srchPattern);
         rs = st.executeQuery();
         int itemSize = getIntParameterValue("itemsperpage", 10, 0);
         // itemsperpage is echoed back so that the next request keeps the same page size.
         data.put("itemsperpage", "" + itemSize);
         // Page through the rows
         ScrollHelper scrollHelper = new ScrollHelper(itemSize, 5);
         scrollHelper.setPage(currPage);

         boolean getAll = "true".equalsIgnoreCase(getStringParameterValue(
               "getallitems", "false", 0));
         if (getAll) {
            scrollHelper.setPage(-1);
         }

         Vector iVec = new Vector();
         Vector cVec = null;
         boolean noItems = true;
         // Every row is read, but only rows that scrollHelper.next() accepts are rendered. noItems
         // turns false on any row, so the empty message reflects the whole filtered result rather
         // than the page.
         while (rs.next()) {
            noItems = false;
            HashMap scrollItems = new HashMap();
            if (scrollHelper.next()) {
               String recNum = rs.getString(1);
               scrollItems.put("instancenum", recNum);
               cVec = new Vector();
               for (int i = 0; i < columnsToUse.length; i++) {
                  HashMap clHMap = new HashMap();
                  clHMap.put("column", rs.getString(i + 2));
                  cVec.addElement(clHMap);
                  // Each value is stored both in the columns vector and as column<i>, offset by 2
                  // because result column 1 is the record number.
                  scrollItems.put("column" + i, rs.getString(i + 2));
               }
               scrollItems.put("columns", cVec);
               // Rows whose record number is in the selection come back checked, which is how
               // ticks survive paging.
               if (selectedList.contains(recNum)) {
                  scrollItems.put("checked", "checked");
               }
               triggerRowColor(scrollItems);
               iVec.addElement(scrollItems);
            }
         }
         // Apply Paging
         scrollHelper.apply(data);
         if (getAll)
            data.put("getallitems", "true");
         if (noItems) {
            data.put("errormessage", "No Items available.");
         } else {
            Vector cAllVec = new Vector();
            cAllVec.addElement(new HashMap());
            data.put("showcheckall", cAllVec);
         }
         data.put("itemlist", iVec);

         data.put("columncount", "" + columnsToUse.length);
         // Widths allow 80 per column plus a margin; for example, 3 columns give 310 outer and 290
         // inner.
         data.put("outertablesize", ""
               + (columnsToUse.length * 80 + 70));
         data.put("innertablesize", ""
               + (columnsToUse.length * 80 + 50));
         Vector cVec1 = new Vector();
         for (int i = 0; i < columnsToUse.length; i++) {
            HashMap clHMap = new HashMap();
            clHMap.put("columnameindctr", "columnname" + i);
            clHMap.put("actualcolumnname", columnsToUse[i]);
            cVec1.addElement(clHMap);
         }

         data.put("columns", cVec1);
         // The effective sort field and order are echoed, so defaults chosen above show on the
         // page.
         data.put("sortby", sortField);
         data.put("sortorder", sortOrder);
      } catch (Exception se) {
         throw se;
      } finally {
         if (st != null)
            st.close();
         if (rs != null){
            rs.close();
         }
      }
   }

   /**
    * Reads columncount, then columnname0 up to columnname(n-1), trimming each name. A count below
    * 1, or any blank, missing or non-identifier name, fails the whole request.
    */
   private String[] getColumnNames() throws Exception {
      int columnCount = getIntParameterValue("columncount", 0, 0);
      if (columnCount < 1)
         throw new Exception("Infolet Column count to use not specified.");

      String columnsToUse[] = new String[columnCount];
      String columnName = null;
      for (int i = 0; i < columnsToUse.length; i++) {
         columnName = getStringParameterValue("columnname" + i);
         if (columnName == null || columnName.trim().length() == 0)
            throw new Exception("All Infolet columns to use not specified");
         if (!isColumnName(columnName.trim()))
            throw new Exception("Invalid Infolet column specified.");
         columnsToUse[i] = columnName.trim();
      }
      return columnsToUse;
   }

   private static boolean isColumnName(String name) {
      // Accepts a letter followed by letters, digits, '_', '$' or '#'. For example, PARTNER_NAME
      // passes, while "NAME DESC" and "1X" fail.
      return name.matches("[A-Za-z][A-Za-z0-9_$#]*");
   }

   /**
    * Add values which were selected in the current page, to the selectedList.
    */
   void processCurrentSelection(List selectedList) {
      // currentpageitems lists the record numbers shown on the page just left; an item's own
      // parameter is present only when that item was ticked.
      String options[] = getStringParameterValues("currentpageitems");
      if (options == null) {
         return;
      }

      // see which items have been selected or deselected and modify the list
      // accordingly
      for (int i = 0; i < options.length; i++) {
         // Adds skip duplicates, and only items listed for the current page are touched, so picks
         // from other pages stay as they were.
         if (getStringParameterValue(options[i]) != null) {
            // this item has been selected
            if (!selectedList.contains(options[i])) {
               selectedList.add(options[i]);
            }
         } else {
            // this item has been deselected
            if (selectedList.contains(options[i])) {
               selectedList.remove(options[i]);
            }
         }
      }
   }

   /**
    * Produce a list from the * delimited string
    */
   List prepareSelectedList(String selectedItems) {
      List selectedList = new ArrayList();

      if (selectedItems == null) {
         return selectedList;
      }

      // StringTokenizer drops empty tokens, so "12**15*" yields just 12 and 15.
      StringTokenizer st = new StringTokenizer(selectedItems, ITEM_PROP_SEPARATOR);
      while (st.hasMoreTokens()) {
         selectedList.add(st.nextToken());
      }
      return selectedList;
   }

   /**
    * Get a * delimited string representation of the items on the list
    */
   String getListString(List list) {
      StringBuffer sb = null;
      if (list == null) {
         return "";
      } else {
         sb = new StringBuffer();
      }

      String item = null;
      // Every item, the last included, is followed by the separator. For example, [12, 15] gives
      // "12*15*", which prepareSelectedList reads back unchanged.
      for (int i = 0; i < list.size(); i++) {
         item = (String) list.get(i);
         sb.append(item);
         sb.append(ITEM_PROP_SEPARATOR);
      }

      return sb.toString();
   }

   /**
    * specify the template file to be processed
    */
   String getTemplateName() {
      return templateName;
   }

   /**
    * return template to be loaded on pressing submit
    */
   String getSubmitPage() {
      return null;
   }

   /**
    * return the page to be shown on pressing cancel
    */
   String getCancelPage() {
      return null;
   }
}
