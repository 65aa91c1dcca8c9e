/*
 * Resolves a report instance id for a chart link through a stored procedure, then redirects the
 * browser to the report start page with that id. producePageData checks the numeric request
 * parameters, borrows a connection, calls getChartInstanceID, and returns the connection before
 * building the redirect URL. Failures are reported by putting "ERR_MSG" in the returned map, with
 * getTemplateName naming the error template. A completed redirect returns null.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

public class Reportschartlink
   extends BaseFormProcessor
{
  private static final String CLASS_ID = "Reportschartlink";
  /**
   * Seven positional parameters: four integer inputs, then three outputs (instance id, error code,
   * error message), bound in that order below.
   */
  private static final String query =
    "call si_report_sv.get_report_instance_wrapper (?,?,?,?,?,?,?)";

  public Reportschartlink ()
  {
    // This page is a popup window
    setPopup (true);
  }

  /**
   * Returns -1 unless the call succeeds with error code 0, in which case it returns output 5. Each
   * failure writes ERR_MSG into the caller's map instead of throwing. Only the statement is closed
   * here; the caller keeps ownership of the connection.
   */
  public static long getChartInstanceID (int reportID,
    int startingInstanceID, int offset_instanceID, int chartMetricID,
    HashMap outPutDataMap, Connection con)
  {
    CallableStatement getReportInstanceStatement = null;

    long instance_id = -1;
    try
    {
      getReportInstanceStatement = con.prepareCall (query);

      getReportInstanceStatement.setInt (1, reportID);
      getReportInstanceStatement.setInt (2, startingInstanceID);
      getReportInstanceStatement.setInt (3, offset_instanceID);
      getReportInstanceStatement.setInt (4, chartMetricID);

      // REGISTER OUTPUT PARAMETER
      getReportInstanceStatement.registerOutParameter (5, java.sql.Types.INTEGER);
      getReportInstanceStatement.registerOutParameter (6, java.sql.Types.INTEGER);
      getReportInstanceStatement.registerOutParameter (7, java.sql.Types.VARCHAR);

      getReportInstanceStatement.execute ();

      int instanceID = -1;
      // The error code and message are read first, and the id is fetched only when the code is 0;
      // a nonzero code leaves instanceID at -1.
      int err = getReportInstanceStatement.getInt (6);
      String errMessage = getReportInstanceStatement.getString (7);

      if (err != 0)
      {
        // THERE WAS AN ERROR
        outPutDataMap.put ("ERR_MSG", errMessage);

        Logger.error (CLASS_ID,
          "failed to get valid instance_id..." + errMessage, null);
      }
      else
      {
        instanceID = getReportInstanceStatement.getInt (5);
      }
      instance_id = instanceID;

      Logger.debug (CLASS_ID, "instance_id... " + instanceID, null);
    }
    catch (SQLException sqlEx)
    {
      Logger.error (CLASS_ID, "SQLException... ", sqlEx);
      outPutDataMap.put ("ERR_MSG", sqlEx.getMessage ());
    }
    catch (Exception ex)
    {
      Logger.error (CLASS_ID, "Exception... ", ex);
      outPutDataMap.put ("ERR_MSG", ex.getMessage ());
    }
    finally
    {
      SQLHelper.closeStatement (getReportInstanceStatement);
    }

    return instance_id;
  }

  HashMap producePageData ()
  {
    java.sql.Connection con = null;
    HashMap outPutDataMap = new HashMap ();

    int reportID = getIntParameterValue ("REPORT_ID", -1, 0);
    int entityID = getIntParameterValue ("METRIC_ID", -1, 0);
    int startingInstanceID = getIntParameterValue (
      "STARTING_INSTANCE_ID", -1, 0);
    int offset_instanceID = getIntParameterValue (
      "OFFSET_INSTANCE_ID", -1, 0);
    int chartMetricID = getIntParameterValue ("metricid", -1, 0);

    // Any of these four ids below zero stops the request before a connection is taken. METRIC_ID
    // is not checked and is passed on to the redirect as given.
    if ((reportID < 0) || (startingInstanceID < 0) ||
      (offset_instanceID < 0) || (chartMetricID < 0))
    {
      outPutDataMap.put ("ERR_MSG", getResourceMsg ("INVALID_INPUT"));

      Logger.error (CLASS_ID,
        "Input Error: report_id... " + reportID, null);
      Logger.error (CLASS_ID,
        "Input Error: starting_instance_id... " + startingInstanceID, null);
      Logger.error (CLASS_ID,
        "Input Error: offset_instance_id... " + offset_instanceID, null);
      Logger.error (CLASS_ID,
        "Input Error: chart_metric_id... " + chartMetricID, null);

      return outPutDataMap;
    }

    long instance_id = 0;

    // Obtain the data + populate the output map here
    try
    {
      // Get a connection
      con = getDefaultConnection (CLASS_ID, true);

      instance_id = getChartInstanceID (reportID,
        startingInstanceID, offset_instanceID, chartMetricID, outPutDataMap,
        con);
      // A zero or negative id, including the -1 failure value, ends the request here and returns
      // the map.
      if (instance_id <= 0)
      {
        return outPutDataMap;
      }
    }
    catch (SQLException sqlEx)
    {
      Logger.error (CLASS_ID, "Connection not available.", sqlEx);
      outPutDataMap.put ("ERR_MSG", sqlEx.getMessage ());
      return outPutDataMap;
    }
    finally
    {
      // Runs on every path, including the early returns, so the connection is handed back before
      // the redirect is attempted.
      returnConnection (con);
    }

    String dateCode = getStringParameterValue ("DATE_CODE");
    String parametersForReq =
      getStringParameterValue ("PARAMETERS_FOR_REQ");
    String popupForBlankDialog =
      getStringParameterValue ("POPUP_FOR_BLANK_PARAMS", "FALSE", 0);

    // redirect to the report start page now
    String redirectPage = "Reportsstart?REPORT_ID=" +
      reportID + "&METRIC_ID=" + entityID +
      "&INSTANCE_ID=" + instance_id +
      "&DATE_CODE=" + HttpUtils.urlEncode (String.valueOf (dateCode)) +
      "&PARAMETERS_FOR_REQ=" + HttpUtils.urlEncode (String.valueOf (parametersForReq)) +
      "&POPUP_FOR_BLANK_PARAMS=" + HttpUtils.urlEncode (popupForBlankDialog);

    try
    {
      // Redirect/forward to the new page
      redirect (req, resp, redirectPage);
    }
    catch (IOException ex)
    {
      Logger.error (CLASS_ID,
        "Exception occured while forwarding the request.", ex);
      outPutDataMap.put ("ERR_MSG", "Could not forward the request.");
      return outPutDataMap;
    }

    // Reached only when the redirect call finishes without an IOException; every error path
    // returns the map instead.
    return null;
  }

  HashMap validateFormData ()
  {
    return null;
  }

  String getTemplateName ()
  {
    return "myreports_error_template.htmp";
  }

  String getSubmitPage ()
  {
    return null;
  }

  String getCancelPage ()
  {
    return null;
  }
}
