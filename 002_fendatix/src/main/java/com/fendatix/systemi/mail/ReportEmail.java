/*
 * Emails one report to its recipients. It builds a parameter map from the report and metric ids
 * and the raw parameter string, adds the report type and search condition, and reads the
 * enterprise's mail host. It then configures a Sendreportsemail with email and report settings and
 * hands over the send. A missing host or any exception returns false, and the finally block closes
 * the connection on every path.
 */
package com.fendatix.systemi.mail;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.servant.ReportsdetailsDB;
import com.fendatix.systemi.client.servlet.servant.Reportsparameters;
import com.fendatix.systemi.sql.SQLHelper;

import java.security.AccessControlException;
import java.sql.Connection;
import java.util.HashMap;

public class ReportEmail {
    private static final String CLASS_ID ="ReportEmail";

    /**
     * userId and reportFormatString must parse as integers. Otherwise the NumberFormatException is
     * caught by the outer handler and the method returns false.
     */
    public static boolean sendEmail( Server server, long rId, long mId, String reportParameters,
                String toKeysamMailId, String userId, String subject, String messageBody, int reportFormat,
                String reportFormatString, boolean attachReport, long reportTitle, int mailPort,
                int enterpriseId, String serverKey, String serverDirectory,String fromDate,
                long toDate,String sysAddr, long userGroupId, String searchCond, EmailTask emailTask){

            Connection con = null;
            try{
                con = server.getConnection();
                boolean success = false;
                HashMap reportParams = new HashMap();
                reportParams.put("REPORT_ID",rId+"");
                reportParams.put("METRIC_ID",mId+"");

                reportParams.put("PARAMETERS_FOR_REQ",reportParameters);
				// Parses reportParameters and adds the resulting entries into reportParams, using
				// the open connection.
				Reportsparameters.prepareParams(reportParameters ,reportParams, true, con);
				int reportType = ReportsdetailsDB.getReportType(con, String.valueOf(rId));
				reportParams.put("REPORT_TYPE",String.valueOf(reportType));
				reportParams.put("SEARCH_COND",searchCond);
				Sendreportsemail reportEmail = new Sendreportsemail();
				
				String mailServer=null;
 				String query = "select MAIL_HOST_NAME from SI_ENT where ENTERPRISE_ID = " + enterpriseId;
				try {
					// If access is denied, the error is only logged. mailServer stays null, and
					// the host check below then ends the send.
					mailServer = SQLHelper.executeQuery(con,query,1,"");
				} catch (AccessControlException e) {
					Logger.error(CLASS_ID,"Access Control Exception in ReportEmail",e);
				}
				if((mailServer==null)||(mailServer.equals(""))){
					// Logs with code 8, the enterprise, the user and the report id cast to int,
					// then returns before any mail is built.
					Logger.error(CLASS_ID, "Mail host name not specified. Please configure it in the enterprise.", null,
					8, enterpriseId, Integer.parseInt(userId), (int)rId);
					return false;
				}
       		    // Email settings and then report settings must both be set before sendReportEmails
       		    // runs. The report settings also receive the live connection, which is closed once
       		    // this method returns.
       		    reportEmail.setEmailParams(toKeysamMailId, userId, subject, messageBody, reportFormat, mailServer, Integer.parseInt(reportFormatString), attachReport,userGroupId);
				reportEmail.setReportParams(mId+"",rId+"", reportTitle +"", reportParams, userId, enterpriseId+"", serverKey, serverDirectory, fromDate+"",toDate+"", con,sysAddr);
				success = reportEmail.sendReportEmails(emailTask);
				return success;

          } catch(Exception ex){
            Logger.error(CLASS_ID,"Error in ReportEmail",ex);
            return false;
          } finally{
          	try{
          		// Also runs after the early return and the exception path, and close errors are
          		// ignored.
          		con.close();
          	} catch(Exception ex){}
          }
	}
}
