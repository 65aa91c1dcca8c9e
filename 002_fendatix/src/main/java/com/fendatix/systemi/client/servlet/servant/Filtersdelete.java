/*
 * Deletes the metric filters ticked on a list form by calling the
 * si_metric_sv.delete_metric_filter stored procedure once per ticked row. serve reads a row count
 * from the "number" parameter, then looks up "checkname0", "checkname1" and so on, running the
 * procedure for each row that is present. Each deletion is committed or rolled back on its own,
 * based on the error code the procedure returns. The connection comes from the BaseFormProcessor
 * passed in, and is handed back to it in the finally block whatever happens.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* Delete Filters
*/

public class Filtersdelete{
  
   static final String CLASS_ID  = "Filtersdelete";

   private Managefilters rptObj = null;
   public Filtersdelete(Managefilters metricObj) {
      this.rptObj = metricObj;
   }

  public  void debugOut(String msg) {
              Logger.debug(CLASS_ID, msg, null);
              

  }
   /**
    * Responsibilities that may use this servant, handed out through getAllowences.
    */
   static final Object[] ALLOWED_RESPS =
        new Object[] {
            ResponsibilitiesHelper.MANAGE_METRICS
    };

   protected Object[] getAllowences() { return ALLOWED_RESPS; }
   
    private static final int IN    = 0;
    private static final int OUT   = 1;
    private static final int INOUT = 2;
    
 public void serve(HttpServletRequest req, HttpServletResponse resp,
      BaseFormProcessor formProcessor)
     throws IOException, ServletException, SQLException, Exception{
      
      Connection    conn     = null;
      CallableStatement stmt = null;
      boolean proc_error_flag = false;
      int proc_error_code  = 0;
      String proc_error_msg  = "";
      
      try{
          conn = formProcessor.getDefaultConnection(CLASS_ID, false);
          
          String query = "call si_metric_sv.delete_metric_filter(?,?,?)";
          // One CallableStatement is reused for every filter. The out parameters are registered
          // once here, and only parameter 1 is reset inside the loop.
          stmt = conn.prepareCall(query);
          debugOut("-filtersdelete-   QUERY... "+query);
          
          //params[] = {filter_id,error_code,error}
          stmt.registerOutParameter(2,Types.NUMERIC);
          stmt.registerOutParameter(3,Types.VARCHAR);

          int j = 0;
          String[] number; // Get the count of parameters
          // If "number" is missing, zero or negative, nothing is deleted and the method only
          // releases its resources. A non-numeric value makes parseInt throw
          // NumberFormatException, which the generic catch logs and rethrows.
          if ((number = UnicodeHelper.getStringParameterValues(req, "number")) != null &&
           Integer.parseInt(number[0]) > 0) {

              int count = Integer.parseInt(number[0]);
              String[] id;

            // Make a list of all the Filter_Id to be deleted.... 
            for (int i=0; i < count; i++) {

                  // Keep in mind, for the first param, i = zero
                  if ((id = UnicodeHelper.getStringParameterValues(req,
                        "checkname"+i)) == null) {  //.. no param for it.
                      // Gaps are allowed: with number=3 and only checkname0 and checkname2 sent,
                      // two filters are deleted and index 1 is skipped.
                      continue;
                  }
                  debugOut("-filtersdelete-   filter_id.. "+id);              
 
                  // Only the first value of each checkname parameter is used as the filter id.
                  stmt.setInt(1, Integer.parseInt(id[0])); //filter_id
                  stmt.execute();
                   
                   //Procedure output parameter    
                   proc_error_code = stmt.getInt(2);
                   debugOut("-filtersdelete-   PROC_ERROR_CODE.... "+proc_error_code);
        
                   String error_msg = stmt.getString(3);
                   debugOut("-filtersdelete-   ERROR_MSG.... "+error_msg);

                  // A nonzero code sets the flag, adds the code to j and appends the message with
                  // no separator. The rollback undoes only this filter's deletion, because earlier
                  // successful ones were already committed. The loop then goes on to the next row.
                  if (proc_error_code != 0){
                       proc_error_flag = true;
                       j += proc_error_code;  
                       debugOut("-filtersdelete-   ERROR_CODE.... "+j);

                       proc_error_msg += error_msg ;
                       debugOut("-filtersdelete-   ERROR_MSG.... "+proc_error_msg);
                       conn.rollback();

                  }else{
                        //Commiting changes
                        conn.commit();
                 }
             }
         }
     }  // end try bl
       catch (SQLException sqle) {
           Logger.error(CLASS_ID,
               "Filtersdelete-producePageData- SQLException...", sqle);
           debugOut("Filtersdelete - SQLException..." + sqle.getMessage());
           // The exception is rethrown after logging, so the caller still sees the failure.
           throw sqle;
       }
       catch (Exception e) {
           Logger.error(CLASS_ID,
               "Filtersdelete-producePageData- Exception123 ...", e);
           debugOut("Filtersdelete - Exception..." + e.getMessage());
           throw e;
       }
       finally {
           // The close sits in its own try so that the inner finally returns the connection even
           // when close throws.
           try {
              if (stmt != null) { stmt.close(); }
          }
          catch (SQLException sqle) {
              Logger.error(CLASS_ID,
                  "Filtersdelete-producePageData- SQLException...", sqle);
              throw sqle;
          }
          finally {
              formProcessor.returnConnection(conn);
          // The accumulated error flag is only written to the debug log. serve returns nothing to
          // its caller.
          debugOut("-Filtersdelete- "+"error_flag...."+proc_error_flag);

              
          }
       }  // end finally bl
     
  } //end serve
}
