/*
 * Builds the page data for a screen that lists enterprise relationships, optionally filtered by
 * source and destination name patterns. The code reads the request parameters, then queries
 * si_ent_relations_v with case-insensitive LIKE filters, mapping '*' to '%' and '+' to a space.
 * Rows that the scroller accepts are collected into maps under var_loop. A query-string suffix
 * holding the filters is then passed to the scroller for its page links. The connection, statement
 * and result set live in fields that are shared between the query step and the row loop, and they
 * are released in a finally block.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

public class Managerelationships extends BaseFormProcessor {
   /**
    * Opened in producePageData and returned to the pool in its finally block, together with csmt
    * and rs.
    */
   private Connection connection;
   Statement csmt = null;
   ResultSet rs = null;
   private ScrollHelper scroller;

   /**
    * initialization of the listLength by 10
    * 
    * @see #producePageData
    */

   public Managerelationships() {
      setUseWrapper(true);
      // The scroller's page is set from the request at the start of each producePageData call,
      // before any row is tested with next().
      scroller = new ScrollHelper(10, 5);
   }

   /**
    * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#getAllowences()
    */
   static final Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_COMPANIES };

   /**
    * Only users holding the MANAGE_COMPANIES responsibility are allowed onto this screen.
    */
   protected Object[] getAllowences() {
      return ALLOWED_RESPS;
   }

   /**
    * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#producePageData()
    */
   HashMap producePageData() {
      // retrive the current page number
      scroller.setPage(req);

      String tmp = null;
      Object tmp1 = null;
      String sql = null;
      String[] sourceParam = null;
      String[] destParam = null;
      String[] loc = null;
      String[] reg = null;
      String[] result = null;
      HashMap data = getSessionData();
      String pageNumber[];

      // Empty defaults are set so the template always finds both filter keys, even when no filter
      // was submitted.
      data.put("SYS_MNG", "_on");
      data.put("sourcename", "");
      data.put("destname", "");

      // Only the first value is used, and it is copied into loc so the '%%' substitution below
      // leaves sourceParam untouched for display.
      sourceParam = getStringParameterValues("sourcename");
      if (sourceParam != null) {
         loc = new String[] { "" };
         loc[0] = sourceParam[0];
      } else {
         loc = null;
      }
      destParam = getStringParameterValues("destname");
      if (destParam != null) {
         reg = new String[] { "" };
         reg[0] = destParam[0];
      } else {
         reg = null;
      }

      result = new String[] { "1" };

      // With no page parameter the page defaults to "1".
      pageNumber = getStringParameterValues("page");
      if (pageNumber == null) {
         pageNumber = result;
      }

      data.put("scrollbar", null);
      data.put("page", pageNumber[0]);

      try {
         try {
            connection = getDefaultConnection("Managerelationships", false);
            if (loc != null) {
               // An empty filter becomes "%%", which LIKE matches against any name.
               if ("".equals(loc[0])) {
                  loc[0] = "%%";
               }
               // The displayed value gets the same wildcard mapping as the bound value, so "Acme*"
               // is shown as "Acme%".
               data.put("sourcename", sourceParam[0].replace('*', '%').replace('+',
                     ' '));
            }
            if (reg != null) {
               if ("".equals(reg[0])) {
                  reg[0] = "%%";
               }
               data.put("destname", destParam[0].replace('*', '%').replace('+', ' '));
            }

            // With neither parameter present the view is read unfiltered and no parameters are
            // bound.
            if (loc == null && reg == null) {
              sql = "select SOURCE_ENTERPRISE_ID, SOURCE_ENTERPRISE_NAME, DESC_ENTERPRISE_NAME, RELATIONSHIP_ID from si_ent_relations_v";
            } else {
               sql = new StringBuffer()
                     .append(
                           "select SOURCE_ENTERPRISE_ID, SOURCE_ENTERPRISE_NAME, DESC_ENTERPRISE_NAME, RELATIONSHIP_ID from ")
                     .append("si_ent_relations_v")
                     .append(
                           " where upper(source_enterprise_name) like upper(?")
                     .append(") AND upper(desc_enterprise_name) like upper(?")
                     .append(")").toString();
            }

            PreparedStatement pstmt = connection.prepareStatement(sql);
            csmt = pstmt;
            if (loc != null || reg != null) {
               // A missing side is bound as "%%". For example, sourcename "ab*" with no destname
               // binds "ab%" and "%%".
               pstmt.setString(1, loc == null ? "%%" : loc[0].replace('*', '%').replace('+', ' '));
               pstmt.setString(2, reg == null ? "%%" : reg[0].replace('*', '%').replace('+', ' '));
            }
            rs = pstmt.executeQuery();

         } catch (SQLException e) {
         }
      } catch (Exception e) {
      }

      Vector list = new Vector();

      try {
         // rs stays null if the query step failed, and the loop then adds no rows.
         while (rs != null && rs.next()) {
            // next() is true only for rows that fall on the current page, so the other rows are
            // read but skipped.
            if (scroller.next()) {
               HashMap vars = new HashMap();
               vars.put("REL_ID", rs.getString("RELATIONSHIP_ID"));
               vars.put("var3", rs.getString("source_enterprise_id"));
               vars.put(":var1", rs.getString("source_enterprise_name"));
               vars.put(":var2", rs.getString("desc_enterprise_name"));
               vars.put("var1", rs.getString("source_enterprise_name"));
               vars.put("var2", rs.getString("desc_enterprise_name"));
               vars.put("page", pageNumber[0]);
               if (sourceParam != null) {
                  // '%' is turned back into '*', so the row links carry the user's own wildcard
                  // form.
                  vars.put("sourcename", sourceParam[0].replace('%', '*'));
                  vars.put(":sourcename", sourceParam[0].replace('%', '*'));
               }
               if (destParam != null) {
                  vars.put("destname", destParam[0].replace('%', '*'));
                  vars.put(":destname", destParam[0].replace('%', '*'));
               }
               triggerRowColor(vars);
               list.add(vars);
            }
         }
      } catch (SQLException sqe) {

      } finally {
         // These run after the loop ends or an SQLException occurs, closing the statement, result
         // set and connection.
         SQLHelper.closeStatement(csmt);
         SQLHelper.closeResultSet(rs);
         returnConnection(connection);
      }

      HashMap[] arr = new HashMap[list.size()];
      list.copyInto(arr);
      data.put("var_loop", arr);
      String reagion = "";
      // reagion keeps the filters across scroll links, for example "&sourcename=ab*&destname="
      // when only a source filter is set.
      tmp = "&sourcename=";

      if (sourceParam != null)
         reagion = tmp + sourceParam[0].replace('%', '*').replace('+', ' ');
      else
         reagion = tmp;

      if (destParam != null)
         reagion = reagion + "&destname="
               + destParam[0].replace('%', '*').replace('+', ' ');
      else
         reagion = reagion + "&destname=";

      scroller.apply(data, reagion);
      data.put("helppage", "Intro_Relationships.htm");
      return data;
   }

   /**
    * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#validateFormData()
    */
   HashMap validateFormData() {
      // No form fields are checked, and null is returned for every submission.
      return null;
   }

   /**
    * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#getTemplateName()
    */
   String getTemplateName() {
      return "sysadmin_manage_company_relationships_template.htm";
   }

   /**
    * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#getSubmitPage()
    */
   String getSubmitPage() {
      // The form submits back to this same screen.
      return "Managerelationships";
   }

   /**
    * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#getCancelPage()
    */
   String getCancelPage() {
      return "lookatme";
   }

}
