/*
 * Looks up one report output item by name and type, keeps its id and name, then checks whether the
 * current user has that report. fillDetails must run first, because isReportDisabled builds its
 * query from reportId, which stays 0 until a lookup row is found.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import lombok.SneakyThrows;

//----------------------------------------------------
//
//      ReportOutputInfoport
//
//   Infoport for a report output item
//
//----------------------------------------------------
class ReportOutputInfoport extends Infoport {
   /**
    * Set only when the lookup returns a row; otherwise it keeps its earlier value, 0 on a new
    * object.
    */
   int reportId;
   
   /**
    * Becomes null when the lookup finds no row.
    */
   String reportName;

   ReportOutputInfoport(Infoport parentInfoport)
   {
      super(parentInfoport);
   }

   @SneakyThrows
   public void fillDetails(Connection conn, String reportName, 
                           String reportType, InfocenterTabs tabs) {
      // The anonymous handler can only reach final locals, so its results come back through this
      // map.
      final HashMap tmp = new HashMap();
      SQLHelper.executeQuery(
         conn,
         getQuery(reportName, reportType),
         new ResultHandler()
         {
            public void handle(ResultSet rs) throws SQLException
            {
               // Only the first row is read: column 3 gives the id and column 1 the name.
               if (rs.next())
               {
                  tmp.put(ITEM_ID, new Integer(rs.getInt(3)));
                  tmp.put(ITEM_NAME, rs.getString(1));
               }
            }
         });

      Integer id = (Integer)tmp.get(ITEM_ID);
      if (id != null)
         this.reportId   = id.intValue();
      this.reportName    = (String) tmp.get(ITEM_NAME);
   }

   @SneakyThrows
   public String isReportDisabled(Connection conn) {

      /* check whether report is disabled or enabled */
      final StringBuffer buf = new StringBuffer();

      Logger.debug(CLASS_ID, "check report disabled..." + reportId, null);
      Logger.debug(CLASS_ID, "uid:" + userId, null);
      Logger.debug(CLASS_ID, "q:"+
"select 1 from si_reports_v r where r.user_id = " + userId + 
" and r.report_id=" + reportId, null);
      
      SQLHelper.executeQuery(
         conn,
         "select 1 from si_reports_v r where r.user_id = " + 
userId + " and r.report_id=" + reportId,
         new ResultHandler() {
          // A row for this user and report gives "N" (not disabled); no row gives "Y".
          public void handle(ResultSet rs) throws SQLException
          {
             if (rs.next()) buf.append("N");
             else buf.append("Y");
          }
        }
      );

     Logger.debug(CLASS_ID, "result:"+buf.toString(), null);
     return buf.toString();
   }

}
