/*
 * Holds two static helpers for on-demand report runs. One draws a new result instance id from the
 * SI_METRIC_RESULTS_S sequence through SQLHelper. The other runs a metric through RunOnDemand on
 * the caller's connection and reports back its status text.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Metricparameterstore;
import com.fendatix.systemi.server.metric.RunOnDemand;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;

public class Reportsreq {

  private final static String CLASS_ID = "Reportsreq";

  public static long instanceIdQuery(Connection con) {
    return SQLHelper.getInstanceId(con, "SI_METRIC_RESULTS_S.NEXTVAL");
  }

  /**
   * Returns the RunOnDemand message, which can be null. Any exception is logged and replaced by a
   * fixed error string, so the caller has to inspect the returned text rather than catch.
   */
  public static String metricRunner(Metricparameterstore metricparameterstore, long p_report_id, long p_metric_id, int p_run_mode, Connection con) {
    RunOnDemand ond = null;
    String statusMsg = null;

    try {
      ond = new RunOnDemand(p_report_id, p_metric_id, p_run_mode, metricparameterstore, con);
      statusMsg = ond.getMessage();

      if (statusMsg !=null) {
        Logger.debug (CLASS_ID, "-Metricrunner- after runondemand... statusMsg... " + statusMsg, null);
      }

    } catch (Exception ex) {
      String errString = "Exception occurred during -runMetricOnDemand-";
      statusMsg = errString;

      Logger.error (CLASS_ID, "-metricRunner- Exception... ", ex);
    }
    return statusMsg;

  } //end of metricRunner
}
