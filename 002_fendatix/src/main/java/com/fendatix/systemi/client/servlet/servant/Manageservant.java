package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.helper.managescreen.FieldDescriptor;
import com.fendatix.systemi.client.servlet.helper.managescreen.PageConstants;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.StoredProcException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides a base class for a servant that manages a scrolled list of items.
 * To add a new subclass of <code>Manageservant</code> one must implement the
 * following methods.
 * <ol>
 * <li>{@link #getClassID()}.
 * <li>{@link #getTemplateName()}.
 * <li>{@link #getSubmitPage()}.
 * <li>{@link #getCancelPage()}.
 * <li>{@link #beginProducePage(Connection, Map)}.
 * <li>{@link #endProducePage(Connection, Map)}.
 * <li>{@link #beginValidateForm(Connection, Map)}.
 * <li>{@link #endValidateForm(Connection, Map)}.
 * <li>{@link #getFieldDescriptors(Connection)}.
 * <li>{@link #getBaseQuery(Map)}.
 * <li>{@link #getQueryOrderBy()}.
 * <li>{@link #getProcMap(Connection, String, int)}.
 * <li>{@link #getProcName()}.
 * <li>{@link #getParams()}.
 * <li>{@link #getParamTypes()}.
 * <li>{@link #getScroller()}.
 * </ol>
 */
public abstract class Manageservant extends BaseFormProcessor implements PageConstants {

   /**
    * The class id used for logging.
    */
   static final String CLASS_ID = "Manageservant";

   /**
    * Set once from the subclass in the constructor and shared by page production and scrolling.
    */
   ScrollHelper scroller;

   /**
    * Constructor, turn on wrapper and retrieve the scroller
    */
   public Manageservant() {
      setUseWrapper(true);
      // This runs before subclass field initializers, so a getScroller override must not rely on
      // the subclass's own instance fields.
      scroller = getScroller();
   }

   /**
    * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#producePageData()
    */
   HashMap producePageData() {
      HashMap result = getSessionData();
      // Session state survives only while scrolling. Any other action starts from an empty map.
      if (!(getStringParameterValue("act", "", 0).equals("scroll"))) {
         result.clear();
      }
      final String customizer = "&";
      // The same "&" is exposed to the template and passed to the scroller as the link suffix.
      result.put(".customizer", customizer);
      scroller.setPage (getIntParameterValue("page", 1, 0));

      Connection con = null;
      try {
         con = getDefaultConnection(getClassID(), false);
         HashMap commonDetails = (HashMap) beginProducePage(con, result);
         if (commonDetails != null) {
            result.putAll(commonDetails);
         }

         // Reset before the field descriptors run, because initField may write a search condition
         // here. It is appended between the base query and the order-by, so getQueryOrderBy text
         // must carry its own leading space.
         result.put("search_clause", "");

         // Contruct the complete query
         final FieldDescriptor[] fields = getFieldDescriptors(con);
         for (int i = 0; i < fields.length; ++i) {
            fields[i].initField(result, con, this, "");
         }
         final List itemList = new ArrayList();
         final StringBuffer buffer = new StringBuffer(getBaseQuery(result));
         buffer.append((String) result.get("search_clause"));
         buffer.append(getQueryOrderBy());

         Logger.debug(CLASS_ID, ("prepared query:" + buffer.toString()), null);
         SQLHelper.executeQuery(con, buffer.toString(), new ResultHandler() {
            public void handle(ResultSet rs) throws SQLException {
               // Numbers rows from 0 within the current page and is stored as "reccount".
               int count = 0;
               ResultSetMetaData rsmd = rs.getMetaData();
               int colcount = rsmd.getColumnCount ();
               String colName, colValue;
               HashMap cols = null;
               Logger.debug(getClassID(), ("col count:" + colcount), null);
               while (rs.next ()) {
                  if (scroller.next()) {
                     // Each row starts as a copy of the common details, so every row carries those
                     // values.
                     cols = (commonDetails == null) ? new HashMap() : (HashMap) commonDetails.clone();
                     addLabelNames(cols);
                     for (int i = 1; i <= colcount; ++i) {
                        colName = rsmd.getColumnName (i);
                        // A null column becomes "". The "_ESC" key holds the rollover-escaped form
                        // of the same value.
                        colValue = ((rs.getObject (i) == null) ? "" : rs.getObject (i).toString ());
                        cols.put(colName, colValue);
                        cols.put(colName + "_ESC", EscapeHelper.rolloverString(colValue));
                     }
                     cols.put("reccount", (count++)+"");
                     // Fields run after the raw columns, so they can add to or replace column
                     // values in the row.
                     for (int i = 0; i < fields.length; ++i) {
                        fields[i].apply(result, cols, rs, "");
                     }
                     cols.put("page", getStringParameterValue("page", "1", 0));
                     triggerRowColor(cols);
                     addLabelNames(cols);
                     // A copy is stored, so clearing cols afterwards leaves the listed row intact.
                     itemList.add(cols.clone());
                     cols.clear();
                  }
               }
            }
         });

         result.put("list", itemList);

         // Applied after the query has been read through, so the scroller has seen every row.
         scroller.apply(result, customizer);
         endProducePage(con, result);

      } catch (Exception e) {
         // On failure the exception is only logged, and the map is returned with whatever was
         // filled so far.
         Logger.error(getClassID(),"An exception occured",e);
      }
      finally{
         if(con!=null)
            returnConnection(con);
      }

      // produce a screen
      return result;

   }

   /**
    * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#validateFormData()
    */
   HashMap validateFormData() {
      HashMap sessiondata = getSessionData();
      // for the following conditions, simply redisplay
      if (getStringParameterValue("act", "", 0).equals("search")
            || getStringParameterValue("act", "", 0).equals("produce")) {
         producePageData();
         return sessiondata;
      }

      Connection conn = null;

      try
      {
         conn = getDefaultConnection(getClassID(), false);

         String tmp = "";
         final FieldDescriptor[] fields = getFieldDescriptors(conn);

         for (int i = 0; i < fields.length; ++i) {

            // scroll list fields keep their selections in the session
            if (fields[i].getType() == CHECKBOX) {

               int uber = 0;
               ArrayList scrollList = new ArrayList();

               if (sessiondata.get("scrolllist_" + (i + 1)) != null) {
                  scrollList = (ArrayList) sessiondata.get("scrolllist_"+ (i + 1));
               }

               // Walks hiddenid_N_0, hiddenid_N_1 and so on, stopping at the first missing index.
               // Each hidden id is a row shown on the page. A checked row is added and an
               // unchecked one is removed, so selections made on other pages survive. For example,
               // A checked and B unchecked adds A and drops B.
               while ((tmp = getStringParameterValue(
                     ("hiddenid_" + (i + 1) + "_" + uber), null, 0)) != null) {
                  // check if we need to add
                  if (getStringParameterValue(("selection_" + (i + 1) + "_" + uber), null, 0) != null) {
                     // The list never holds the same key twice.
                     if (!scrollList.contains(tmp))
                        scrollList.add(tmp);
                  } else {
                     final int pos = scrollList.indexOf(tmp);
                     if (pos != -1){
                        scrollList.remove(pos);
                     }
                  }
                  ++uber;
               }

               sessiondata.put(("scrolllist_" + (i + 1)), scrollList);
            }

         }

         // check for scroll.
         if (getStringParameterValue("act", "", 0).equals("scroll")) {
            producePageData();
            if(conn != null) {
               returnConnection(conn);
               conn = null;
            }
            return sessiondata;
         }
         // run the stored procedure for every item selected in the first scroll list
         if (sessiondata.get("scrolllist_1") != null) {

            final List list = (ArrayList) sessiondata.get("scrolllist_1");
            for (int i = 0; i < list.size(); i++) {
               try {
                  Map procParamValues = getProcMap(conn, (String)list.get(i), i);
                  SQLHelper.callStoredProcedure( conn, getProcName(), getParams(), getParamTypes(), (HashMap)procParamValues );
               } catch (final StoredProcException spe) {
                  sessiondata.put("erroralert", spe.getMessage());
                  Logger.error(getClassID(), ("SP exception" + spe), null);
               }
            }
         }
         // Runs after the loop even when some procedure calls failed.
         endValidateForm(conn, sessiondata);
         return null;
      } catch (Exception e) {
         Logger.error (getClassID(),"Exception obtaining db connection.." + e,null);
         sessiondata.put("erroralert", e.getMessage());
         return null;
      }
      finally{
         if(conn != null)
            returnConnection(conn);
      }
   }

   /**
    * @return the subclass class id used for logging.
    */
   abstract String getClassID();

   /**
    * @return the html template file for the subclass.
    */
   abstract String getTemplateName();

   /**
    * @return next page for the subclass.
    */
   abstract String getSubmitPage();

   /**
    * @return the cancel page.
    */
   abstract String getCancelPage();

   /**
    * This method is called at the start of the
    * {@link #producePageData producePageData} method to initialize the subclass
    * specific state information.
    * 
    * @param con
    *           The current database connection
    * @param data
    *           The current state information to be sent in the template file.
    * @return a result map if any, useful for generating an additional list.
    */
   abstract Map beginProducePage(Connection con, Map data);

   /**
    * This method is called at the end of the {@link #producePageData
    * producePageData} method to initialize the subclass specific state
    * information.
    * 
    * @param con
    *           The current database connection
    * @param data
    *           The current state information to be sent in the template file
    */
   abstract void endProducePage(Connection con, Map data);

   /**
    * Hook for subclass specific initialization of the validation state.
    * 
    * @param con
    *           The current database connection
    * @param data
    *           The current state information to be sent in the template file
    */
   abstract void beginValidateForm(Connection con, Map data);

   /**
    * This method is called at the end of {@link #validateFormData
    * validateFormData} to do ending and can clear references, it is called if
    * there are no errors.
    * 
    * @param con
    *           The current database connection
    * @param data
    *           The current state information to be sent in the template file
    */
   abstract void endValidateForm(Connection con, Map data);

   /**
    * @return the scroller for this screen.
    */
   abstract ScrollHelper getScroller();

   /**
    * @return The query field descriptors for the subclass.
    * @param con
    *           The database connection
    */
   abstract FieldDescriptor[] getFieldDescriptors(Connection con);

   /**
    * @return The base query for the subclass.
    * @param data
    *           The current state information to be sent in the template file
    */
   abstract String getBaseQuery(Map data);

   /**
    * @return the keys order by for this subclass.
    */
   abstract String getQueryOrderBy();

   /**
    * Returns the map of values specific to the sub class. This map will be
    * passed to the stored procedure and is specific to that procedure.
    * 
    * @param con
    *           The database connection to use.
    * @param key
    *           The key of the item to process.
    * @param index
    *           The index of the key index starting from 0.
    * @return a map of stored procedure parameter values for the current item.
    */
   abstract Map getProcMap(Connection con, String key, int index);

   /**
    * @return the validate form stored procedure
    */
   abstract String getProcName();

   /**
    * @return the stored procedure parameters
    */
   abstract String[] getParams();

   /**
    * @return the stored procedure parameter types
    */
   abstract int[][] getParamTypes();
}
