/*
 * Streams a chart that was already stored in the HTTP session back to the client as a PNG image.
 * producePageData reads the dashboard and presentation ids plus an optional size from request
 * parameters, looks the chart up through getServletChart, resizes it and encodes it while holding
 * a class-wide lock. Errors are logged rather than rethrown. debugChartData separately walks every
 * data view, series and point of a chart and writes each x and y value to the debug log.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.klg.jclass.chart.ChartDataViewSeries;
import com.klg.jclass.schart.JCServerChart;
import com.fendatix.log.Logger;

import java.util.HashMap;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpSession;

public class Dashboardservletchart extends BaseFormProcessor
{
  static final String CLASS_ID = "Dashboardservletchart";

  /**
   * Shared by all instances, so only one request at a time writes a PNG.
   */
  static Object pngMonitor = new Object();

  HashMap producePageData()
  {
    BaseFormProcessor.SessionHelper sHelper = getSessionData();
    ServletOutputStream out = null;

    try {
      // A value of -1 means the parameter was absent.
      int dashboardId = getIntParameterValue("dashboardid", -1, 0);
      int presentId = getIntParameterValue("presentid", -1, 0);
      // The names are crossed: widthProposed holds "height" and heightProposed holds "width", so
      // setSize below receives width first, then height.
      int widthProposed = getIntParameterValue("height", -1, 0);
      int heightProposed = getIntParameterValue("width", -1, 0);

      Logger.debug(CLASS_ID, "chartWidth, height: "+heightProposed+", "+widthProposed, null);

      // When this is false, nothing is written to the response.
      if (Dashboardchartutil.isJCChart()) {
        JCServerChart chart = getServletChart(getSession(), dashboardId, presentId);

        // The chart keeps its stored size unless both dimensions are positive.
        if (chart != null && heightProposed>0 && widthProposed>0)
          chart.setSize(heightProposed, widthProposed);

        if (chart != null) {
          synchronized( pngMonitor ){
            out = resp.getOutputStream();

            resp.setContentType( "image/png" );
            chart.encodeAsPNG(out);

            out.flush();
          }
        }
        else {
          Logger.error(CLASS_ID,"no chart has been found for dashboard: "+dashboardId+", presentId: "+presentId, null);
        }
      }
    } catch (Exception re) {
      Logger.error(CLASS_ID, "exception: "+re, re);
    } finally {
      try {
        // Closed here so the stream is released even when encoding throws.
        if (out != null) out.close();
      } catch (Exception io) {
        Logger.error(CLASS_ID, "io exeception: "+io, io);
      }
    }

    // The session helper is returned whether or not an image was written.
    return sHelper;
  }

  HashMap validateFormData()
  {
    return null;
  }
  String getTemplateName()
  {
    return null;
  }

  String getSubmitPage()
  {
    return "/";
  }

  String getCancelPage()
  {
    return "/";
  }

  static JCServerChart getServletChart(HttpSession session, int dashboardId, int presentId)
  {
    JCServerChart retVal = null;

    // For example, dashboard 3 and presentation 1 give the key "3_1_chart".
    String sessionChartName = ""+dashboardId+"_"+presentId+"_chart";
    if (session.getValue(sessionChartName) != null) {
      Logger.debug(CLASS_ID, "chart value is not null for did, ppos: "+dashboardId+", "+presentId, null);
      // Returns null when nothing is stored under that key. The cast assumes the session attribute
      // is a JCServerChart.
      retVal = (JCServerChart) session.getValue(sessionChartName);
    }
    return retVal;
  }

  // This method iterates through all of the data in the JCServerChart directly
  // and writes it to the debug log.
  static void debugChartData(JCServerChart chart)
  {
    try {
      int nosOfDataViews = chart.getDataView().size();
      Logger.debug(CLASS_ID, "The Chart Data From Image Chart Directly:", null);
      for (int dataViewIndex=0; dataViewIndex < nosOfDataViews; dataViewIndex++) 
      {
        String dataCategory = Dashboardservletchartutil.getXDataCategory(chart, dataViewIndex);
        chart.getDataView(dataViewIndex);
        ChartDataViewSeries[] sList = Dashboardservletchartutil.getDataSeries(chart, dataViewIndex);
        int nosOfSeries = sList.length;

        Logger.debug(CLASS_ID, "series index,   point index,   x value,   y value", null);
        for (int seriesIndex=0; seriesIndex < nosOfSeries; seriesIndex++) 
        {
          // getLastPoint is an index, so a series whose last point is 4 logs 5 points.
          int length = sList[seriesIndex].getLastPoint() + 1;
          for (int pointIndex=0; pointIndex < length; pointIndex++)
          {
            String tooltipStr1 = Dashboardservletchartutil.getXTooltip(chart, sList, dataViewIndex, seriesIndex, pointIndex, dataCategory);
            String tooltipStr2 = Dashboardutil.removeExtraZeros(""+sList[seriesIndex].getY(pointIndex));
            Logger.debug(CLASS_ID, seriesIndex+",   "+(pointIndex)+",   "+tooltipStr1+",   "+tooltipStr2, null);
          }
        }
      }
      return;
    } catch (Exception e) {
      Logger.error(CLASS_ID, "exception: "+e, e);
    }
  }
}
