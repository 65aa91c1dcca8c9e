/*
 * Streams a PDF of a chart that an earlier request stored in the HTTP session. producePageData
 * reads the request parameters, finds the chart under the key "<dashboardid>_<presentid>_chart",
 * resolves the image and temp directories, and works out a print size from a property.
 * getXmlContent writes the chart to a randomly named JPEG in the temp directory, pairs it with the
 * legend entries stored in the session, and fills the "dashboard_chart_print.fo" template.
 * Reportsprintmakepdf turns that text into the PDF written to the response, and the JPEG is then
 * removed. No page model is produced because the body is written directly.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.klg.jclass.schart.JCServerChart;
import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.util.SystemThread;

import java.io.File;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpSession;

/**
 * Prints the chart stored in the session as a PDF document.
 */
public class Dashboardprint extends BaseFormProcessor
{
	/**
	 * Tag passed to every Logger call in this class.
	 */
	public static String CLASS_ID = "Dashboardprint";

    /**
     * No template, cancel or submit page is given because producePageData writes the whole
     * response itself.
     */
    protected String getTemplateName() { return null; }
	protected String getCancelPage(  ) { return null; }
    protected String getSubmitPage() { return null; }
    protected String getExpiredPage()
    {
       return "Expiredpopup";
    }


    protected HashMap producePageData()
    {
       OutputStream out = null;
 
       HashMap model = null;
       // Every request parameter name and value is logged at debug level before any work starts.
       Enumeration paramNames = req.getParameterNames();
        String param = null;
        while (paramNames.hasMoreElements()) {
              param = paramNames.nextElement().toString();
              Logger.debug(CLASS_ID, "Param names/value... "+param+"   "+getStringParameterValue(param), null);
        } // while
 
        Connection dbConn = null;
        try
        {
            // The connection is handed back in the finally block on every path, including the
            // early return when no chart is stored.
            dbConn = this.getDefaultConnection(Dashboardprint.CLASS_ID, false);
            Properties props = ((Dispatcher)servlet).getController().getPrivateProperties();

            String outStream = null;
            String did = getStringParameterValue("dashboardid");
            String entId = getStringParameterValue("ENTERPRISE_ID");
            
            String psid = getStringParameterValue("presentation_id");
            String headerText = getStringParameterValue("HEADER_TEXT");
            String ppos = getStringParameterValue("presentid");
           
            String logoUrl = getStringParameterValue("LOGO_URL");
            String pageOrientation = getStringParameterValue("PAGE_ORIENTATION");
            
              // Get chart object from session and get chart name. 
            JCServerChart serverChart = getServletChart(getSession(), did, ppos);
            // With no chart in the session, nothing is written to the response and the null model
            // is returned.
            if (serverChart == null) {
                Logger.error(CLASS_ID, "No chart stored for did, ppos: "+did+", "+ppos, null);
                return model;
            }
            String chartName = serverChart.getName();
            // getImagePath adds a trailing slash, so tmpPath+filename below forms a full file
            // path.
            String imgPath = getImagePath(props, "IMGPATH");
            String tmpPath = getImagePath(props, "TEMP_DIRECTORY");
            
            // print chart's width and height
            int chartWidth = 640;
            int chartHeight = 420;
            // The defaults of 640 by 420 hold while PRESENTATION_CHARTS_SIZE is empty. Only its
            // first ";"-separated entry is read, as "width,height": "800,500;300,200" gives 800 by
            // 500, and "800" alone gives 800 by 420. On a NumberFormatException, the values
            // already parsed stay in place, so a good width with a bad height keeps the new width.
            String chartSize = com.fendatix.systemi.server.common.Controller.getProperties().getProperty("PRESENTATION_CHARTS_SIZE", "");
            if (chartSize.length() > 0) {	
				StringTokenizer sizeTokenizer = new StringTokenizer(chartSize, ";");
				String nextSizeToken = sizeTokenizer.nextToken();
				StringTokenizer sizeTokenizer1 = new StringTokenizer(nextSizeToken, ",");
				if (sizeTokenizer1.hasMoreTokens()) {
					try {
						chartWidth = Dashboardutil.getIntFromString(sizeTokenizer1.nextToken());
						if (sizeTokenizer1.hasMoreTokens()) {
							chartHeight= Dashboardutil.getIntFromString(sizeTokenizer1.nextToken());
						}
					} catch (NumberFormatException e) {
						Logger.error(CLASS_ID, "Invalid format of pie chart size property " + nextSizeToken, null);
					}
				} 
            }
            Logger.debug(CLASS_ID, "print chart width, height: "+chartWidth+", "+chartHeight, null);
            
            // The random suffix gives each print its own file name. The same name is passed to
            // getXmlContent for encoding and used below to delete the file.
            String filename = "chart" + Math.random() + ".jpg";
              // Build the flat xml content and pass it on as pdf.
            String flatXml = getXmlContent(did, entId, psid, ppos, headerText, logoUrl, pageOrientation, chartName, imgPath, tmpPath, 
                    		getSession(), chartWidth, chartHeight, filename);

            Reportsprintmakepdf rpt = new Reportsprintmakepdf();
            // A chart name containing ':', '<' or '>' is replaced by "Dashboardprint" in the
            // download file name.
            if ((chartName.indexOf(":") > -1) || (chartName.indexOf("<") > -1) || (chartName.indexOf(">") > -1)) {
                  chartName = "Dashboardprint";
            }
            // Content type and headers are set before the output stream is opened and written,
            // because they cannot change once the response is committed.
            resp.setContentType("application/pdf");
            // Backslashes and double quotes are escaped so the name stays inside the quoted
            // filename parameter; a name of a"b becomes filename="a\"b.pdf".
            resp.setHeader("Content-Disposition","attachment; filename=\""+chartName.replace("\\", "\\\\").replace("\"", "\\\"")+".pdf\"");
            out = resp.getOutputStream();

            rpt.getPdf(flatXml, out);
            
            // delete the temp chart file after printing
            Logger.debug(CLASS_ID, "before delete temp image file....", null);
           // This is the same path the JPEG was encoded to. It is deleted only after getPdf
           // returns, since the content points at it through charturl. An exception earlier in the
           // try block skips this step and leaves the file in place.
           java.io.File file = new File(tmpPath+filename);
           if (file.exists()) {
             boolean success = file.delete();
             Logger.debug(CLASS_ID, "try to delte file: "+filename+" suc: "+success, null);
           }

            Logger.debug(CLASS_ID, "chart has been printed....", null);
        }
        catch(Exception e)
        {
            Logger.error(CLASS_ID, "-serve- Exception... "+e, e);
        }
        finally
        {
            // The connection is returned and the stream closed on every path; a failure to close
            // is only logged.
            returnConnection(dbConn);
            try
            {
                if (out != null) out.close();
            }
            catch(Exception e)
            {
                Logger.error(CLASS_ID, "-serve- Exception... "+e, e);
            }
        }

        // model is never assigned, so null is returned on every path.
        return model;
    }

    protected HashMap validateFormData()
    {
       return null;
    }

    /**
     * Returns the property value with a '/' appended when it is missing, so "/tmp" becomes "/tmp/"
     * and "/tmp/" stays as it is. An absent key returns null.
     */
    public static String getImagePath( Properties props, String key )
    {
       String imagePath = props.getProperty(key);

       if (imagePath != null) {
          char lastChar = imagePath.charAt(imagePath.length()-1);
          if (lastChar != '/') {
              imagePath += "/";
          }
       }
        return imagePath;
   	}

       /**
        * Builds the filled print template as text and returns it, or returns null when anything
        * outside the JPEG-encoding step throws. An encoding failure is only logged, and the
        * content is still built with charturl pointing at tmpPath+filename.
        */
       static String getXmlContent(String dashboardID, String enterpriseId, String presentationId, String presentId,
    			String headerText, String logoUrl, String pageOrientation, String chartTitle,
    			String imgPath, String tmpPath, HttpSession session, int chartWidth, int chartHeight, String filename) {

       String content = null;
       	try {
       		// The chart is looked up in the session again. If it is absent, setSize throws, and
       		// the inner catch logs the exception.
       		JCServerChart chart = getServletChart(session, dashboardID, presentId);

       		try {	  
       			// need to write chart to a file first
       			Logger.debug(CLASS_ID, "before encode to jpeg to file: "+tmpPath+filename, null);
       			chart.setSize(chartWidth, chartHeight);
       			chart.encodeToJPEGFile(tmpPath+filename);
       		} catch (Exception exception) {
       			Logger.error(CLASS_ID, "eeeeeeeeee xception: "+exception, exception);
       		}
       		
       		// Each legend entry is copied into a new map, with the image name prefixed by imgPath
       		// and the label taken from "unformatedlabel". An entry that lacks either key makes the
       		// whole method return null.
       		ArrayList legendList = getChartLegend(session, dashboardID, presentId);
       		ArrayList newList = new ArrayList();
            for (int i=0; i<legendList.size();i++) {
                HashMap newMap = new HashMap();
                HashMap oldMap = (HashMap)legendList.get(i);
                String imageName =  oldMap.get("legendimagename").toString();
                String label = oldMap.get("unformatedlabel").toString();
                Logger.debug(CLASS_ID, "imageName[]: "+imgPath+imageName+", label[]: "+label, null);
                newMap.put("legendimagename", imgPath+imageName);
                newMap.put("legendlabel", label);
                newList.add(newMap);
              } 

       		// Page settings come straight from the request values, and charturl points at the JPEG
       		// just written.
       		HashMap data = new HashMap();
       		data.put("PAGE_ORIENTATION", pageOrientation);
       		data.put("LOGO_URL", logoUrl);
       		data.put("HEADER_TEXT", headerText);
       		data.put("charttitle", chartTitle);
       		data.put("charturl", tmpPath+filename);
            data.put("legend", newList);

             // set font family for all chart text
            String font = com.fendatix.systemi.server.common.Controller.getProperties().getProperty("XAXIS_FONT", "");
            String fontFamily = Dashboardutil.getFontFamily(font);
        	Logger.debug(CLASS_ID, "font string: "+font+",  font family: "+fontFamily, null);
        	data.put("headerfontfamily", fontFamily);
        	data.put("titlefontfamily", fontFamily);
        	data.put("legendfontfamily", fontFamily);
               
       		// The substitution takes TEMPLATEROOT from the controller properties, plus the current
       		// thread's locale (as a string, or null) and its time zone.
       		content = com.fendatix.systemi.client.servlet.Substitutor.substitute("dashboard_chart_print.fo",
       				data, false, com.fendatix.systemi.server.common.Controller.getProperties(),
       				"TEMPLATEROOT", ((SystemThread.getInstance().getLocale() == null) ? null :
       					SystemThread.getInstance().getLocale().toString()), SystemThread.getInstance().getTimeZone());

       	} catch (Exception e) {
       		Logger.error(CLASS_ID, "error: "+e, e);
       	}

       return content;
   }
   
   /**
    * Dashboard "12" with presentid "3" gives the key "12_3_chart". Returns null when nothing is
    * stored under that key.
    */
   static JCServerChart getServletChart(HttpSession session, String dashboardId, String presentId) {
	   JCServerChart serverChart = null;
       String serverChartId = dashboardId + "_" + presentId + "_chart";
       if (session.getValue(serverChartId) != null)       {
			Logger.debug(CLASS_ID, "chart value is not null for did, ppos: "+dashboardId+", "+presentId, null);
			serverChart = (JCServerChart)session.getValue(serverChartId);
       }

       return serverChart;
	   
   }

   /**
    * Uses the key "<dashboardid>_<presentid>_legend". When nothing is stored, it returns an empty
    * list rather than null, so the legend loop in getXmlContent runs zero times.
    */
   static ArrayList getChartLegend(HttpSession session, String dashboardId, String presentId) {
       ArrayList legendList = new ArrayList();
	   String legendKey = dashboardId + "_" + presentId + "_legend";
	   if (session.getValue(legendKey) != null) {
			Logger.debug(CLASS_ID, "legend value is 111 not null for did, ppos: "+dashboardId+", "+presentId, null);
			legendList = (ArrayList)session.getValue(legendKey);		
	   }
	   Logger.debug(CLASS_ID, "retrieve legend: key: "+legendKey+" legendList.size(): "+legendList.size(), null);
	   
	   return legendList;
   
   }
}
