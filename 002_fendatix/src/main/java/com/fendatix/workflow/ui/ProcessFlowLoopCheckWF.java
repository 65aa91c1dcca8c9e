/*
 * Runs a stored procedure that checks a process flow for loops and returns its numeric error code.
 * queryLoopInFlow chooses the explicit or implicit check procedure by flag and builds the call
 * string with prepareSQLQuery from the field list. It then binds the flow id and reads the code
 * and the message back as out parameters.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;
import java.util.HashMap;

public class ProcessFlowLoopCheckWF {
   protected static final String CLASS_ID = "ProcessFlowLoopCheckWF";
   
   public int queryLoopInFlow(Connection connection,
                              String pf_id,
                              HashMap map,
                              int loopcheckflag)
   {
      int rtcode = 0;
      CallableStatement cs = null;
      String procedure = PROCESS_LOOP_CHECK;

      try
      {
         // Any flag other than IMPLICIT_LOOP_CHECK uses the explicit procedure.
         if (loopcheckflag == IMPLICIT_LOOP_CHECK)
         {
            procedure = PROCESS_LOOP_CHECK_IMPLICIT;
         }

         // si_relationships has three entries, giving three placeholders: 1 is the flow id passed
         // in, and 2 and 3 are the code and message read out.
         String query = ProcessFlowLoopCheckWF.prepareSQLQuery( si_relationships, procedure);
         cs = connection.prepareCall(query);
         cs.setLong(1, Long.valueOf(pf_id).longValue());

         //register out parameter
         cs.registerOutParameter(2, Types.VARCHAR);
         cs.registerOutParameter(3, Types.VARCHAR);

         //execute statement
         cs.execute();

         //get return code
         String rtcdstr = cs.getString(2);
         Logger.debug(CLASS_ID, "errorCodeStr: "+rtcdstr, null);
         Logger.debug(CLASS_ID, "errorMsg: "+cs.getString(3), null);

         // A null or empty code leaves rtcode at 0. Any exception, including a non-numeric pf_id,
         // is only logged, and the method then returns 0 unless a code was already parsed.
         if(rtcdstr != null && rtcdstr.length() > 0)
            rtcode = Integer.valueOf(rtcdstr).intValue();

         if (rtcode != 0) {
            //we have some error, get details
            map.put("ERROR_MSG", cs.getString(3));
         }
      } catch (Exception e) {
         Logger.error (CLASS_ID, "exception: "+e, e);
      } finally {
         SQLHelper.closeStatement(cs);
      }

      Logger.debug(CLASS_ID, "for procedure: "+procedure+": error code from db: "+rtcode, null);
      return rtcode;
   }
   
   
   // make sql call statement
   static
   String prepareSQLQuery (String[] selectFields,
                           String procedure) {
      // Only the array length is used: procedure p with three fields gives "call p (?,?,?)", and
      // an empty array gives "call p ()".
      String query = "call "+procedure+" (";

      for (int i = 0; i < selectFields.length; i++) {

         query += "?";
         if(i < selectFields.length - 1) query += ",";
      }
      query += ")";

      return query;
   }
   
   static String PROCESS_LOOP_CHECK = "si_utilities_sv.check_pf_looping";
   static String PROCESS_LOOP_CHECK_IMPLICIT = "si_utilities_sv.check_implicit_loop";

   //do not touch these field definitions
   static String[] si_relationships =  {
      "x_process_flow_id",
      "x_error_code",
      "x_error_message"
   };

   final static int EXPLICIT_LOOP_CHECK = 0;
   final static int IMPLICIT_LOOP_CHECK = 1;
}
