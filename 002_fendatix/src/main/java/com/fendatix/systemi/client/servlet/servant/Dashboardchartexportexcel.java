/*
 * Exports the chart cached in the session for one dashboard presentation as a CSV download.
 * producePageData looks up the JCServerChart stored under "<dashboardid>_<presentid>_chart". It
 * then has generateChartData flatten every data view into nested lists of maps under "chartdata",
 * with excelCharFormat quoting string categories for CSV. The map, with header text and chart
 * name, is run through the chart_default.csv template straight into the response writer, which is
 * why the method returns null instead of page data.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.klg.jclass.chart.ChartDataViewSeries;
import com.klg.jclass.schart.JCServerChart;
import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.servlet.Substitutor;
import com.fendatix.systemi.server.common.Controller;

import java.io.PrintWriter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

public class Dashboardchartexportexcel extends BaseFormProcessor {
	
	/**
	 * Keys under which generateChartData builds the nested map tree handed to the
	 * chart_default.csv template.
	 */
	final static String H_CHARTDATA = "chartdata";
	final static String H_LABELS = "labels";
	final static String H_XLABEL = ".xlabel";
	final static String H_YLABEL = ".ylabel";
	final static String H_DATAVIEW = "dataview";
	final static String H_ROWS = "rows";
	final static String H_XDATA = ".xdata";
	final static String H_YDATA = "ydata";

	private static final String CLASS_ID = "Dashboardchartexportexcel";

	protected HashMap producePageData() { 
		 Connection conn = null; 
		 HashMap reshm = null;
		 PrintWriter out = null;

		java.util.Enumeration param_enumer = this.req.getParameterNames() ;
		String passedParam = "-1";
		// Only logs each request parameter name and value; nothing read here is kept.
		while(param_enumer.hasMoreElements() ){
			passedParam = param_enumer.nextElement().toString();
			com.fendatix.log.Logger.debug(CLASS_ID,"Param names/value... "+passedParam +"   "+this.getStringParameterValue(passedParam), null);
		}

		try{
			conn = this.getDefaultConnection(CLASS_ID, false);
			Dispatcher serv = (Dispatcher)this.servlet;
			Controller servletController = serv.getController();

			reshm = new HashMap();
			String dashbdid = this.getStringParameterValue("dashboardid", "-1", 0);
			String gDashId = this.getStringParameterValue("presentation_id", "-1", 0);
			String ppos = this.getStringParameterValue("presentid", "0", 0);
			String headerTxt = this.getStringParameterValue("HEADER_TEXT", "", 0);
			String lastUpdatetime = this.getSession().getValue("userid").toString();
			String dashEntId = this.getSession().getValue("enterpriseid").toString();
			String prname = "Undefined";
			reshm.put(".HEADER_TEXT", headerTxt);

			if( Dashboardchartutil.isJCChart() ) {
				JCServerChart jcChrtObj = null;
				// The chart is cached under a key such as "12_0_chart" for dashboardid 12 and
				// presentid 0. Without it the name stays "Undefined" and reshm gets no chartdata.
				if( this.getSession().getValue(dashbdid+"_"+ppos+"_chart") != null )
					jcChrtObj = (JCServerChart)this.getSession().getValue(dashbdid+"_"+ppos+"_chart");
				if( jcChrtObj != null ) {
				prname = jcChrtObj.getName();
					Dashboardchartexportexcel.generateChartData(reshm, jcChrtObj);
				}
			}// if isjcchart

			reshm.put(".presentname", prname);


			String tmplateName = "chart_default.csv";

			String fileName = "";


			// Cuts the name at the first '<', so "Sales<br>Q1" becomes "Sales". A name that starts
			// with '<' is kept whole, because index 0 fails the > 0 test.
			if(prname.indexOf('<') > 0){
				 fileName = prname.substring(0,prname.indexOf('<'));
			}else{
				fileName = prname;				
			}


			resp.setContentType("text/csv");	
			// The second call replaces the first, so the response is sent as
			// application/vnd.ms-excel.
			resp.setContentType("application/vnd.ms-excel");
			// Backslashes are escaped before quotes so the header's quoted filename stays closed.
			// In the reverse order, the backslashes added for quotes would be doubled again.
			resp.setHeader("Content-Disposition", "attachment; filename=\""+fileName.replace("\\", "\\\\").replace("\"", "\\\"")+".csv\"");
			out = resp.getWriter();
			Substitutor.substitute(out, tmplateName, reshm, false, Controller.getProperties(), "TEMPLATEROOT", null);
			reshm = null;

		} catch(Exception exp) {
			com.fendatix.log.Logger.error(CLASS_ID, "-serve- Exception... ", exp) ;
		} finally {
			// Runs on success and on failure, so the connection goes back and the writer is closed
			// even when substitution throws.
			this.returnConnection(conn);
			try {
				if( out != null )
					out.close();
			} catch( Exception fe ) {
				com.fendatix.log.Logger.error(CLASS_ID, "-serve- Exception... ", fe) ;				
			}
		}
		return null;
	}

	protected HashMap validateFormData() { return null; }
	protected String getTemplateName() { return null; }

	protected String getCancelPage() { return null; }
	protected String getSubmitPage() { return null; }

	protected String getExpiredPage() { return "Expiredpopup" ; }

/**
 * Stores in reshm, under "chartdata", one map per data view. Each map holds "dataview", a list of
 * row maps whose "rows" list .xdata/ydata cells, and "labels". On any exception the error is only
 * logged, and reshm gets no chartdata because the list is stored only at the end.
 */
static void generateChartData(HashMap reshm, JCServerChart jcobj) {
	if( jcobj == null ) return;
	com.fendatix.log.Logger.debug(CLASS_ID, "in generateChartDAta", null);
	
		try {
			ArrayList arrSrs = new ArrayList();// main one
			int dataviews = jcobj.getDataView().size();
			for( int iv = 0; iv < dataviews; iv++ ) {
				HashMap srsElMap = new HashMap();
				ArrayList dataSrs = new ArrayList();
				ArrayList arrLabels = new ArrayList();
				String xDataType = Dashboardservletchartutil.getXDataCategory(jcobj, iv);
				int chartType = jcobj.getDataView(iv).getChartType();
				ChartDataViewSeries[] dvs = Dashboardservletchartutil.getDataSeries(jcobj, iv);
				int seriesCount = dvs.length;
				int maxPoint = 0;
				// The row width is the longest series: with last points 4 and 2, maxPoint is 5.
				for( int its = 0; its < seriesCount; its++ ) {
					int lastpt = dvs[its].getLastPoint()+1;
					if( maxPoint < lastpt ) maxPoint = lastpt;
				}
				// for categories, outer loop... putting it point-wise
				int oLoopcount = maxPoint, iLoopcount = seriesCount;
				// When true, each row is one point across all series; chart type 11 turns this
				// around so each row is one series across its points.
				boolean isSeriesBased = true;
				// chart type 11: outer loop runs over series, inner over points
				if( chartType == 11 ) {
					oLoopcount = seriesCount; iLoopcount = maxPoint;
					isSeriesBased = false;
				}

				HashMap xyMap = null;
				com.fendatix.log.Logger.debug(CLASS_ID, "outerLoopCount, innerLoopCount: "+oLoopcount+", "+iLoopcount, null);


				for( int vp = 0; vp < oLoopcount; vp++ ){
					xyMap = new HashMap();
					ArrayList srXYs = new ArrayList();
					String xFormatedValue = "", yFormatedValue = "";
					for( int js = 0; js < iLoopcount; js++ ) {
						HashMap xyVal = new HashMap();
						int cPoint = vp, cSeries = js;
						// Maps loop counters back to point and series indices, so the cell access
						// below works for both layouts.
						if( !isSeriesBased ) { cPoint = js; cSeries = vp; }
						// Skips points past a series' end, so rows can be ragged. With last points
						// 4 and 2, rows 0 to 2 get two cells and rows 3 and 4 get one.
						if( cPoint < dvs[cSeries].getLastPoint()+1 ) {
							xFormatedValue = Dashboardservletchartutil.getXTooltip(jcobj, dvs, iv, cSeries, cPoint, xDataType );
							yFormatedValue = Dashboardutil.removeExtraZeros(""+dvs[cSeries].getY(cPoint));
							// Only string categories are quoted for CSV; y values are written
							// after Dashboardutil.removeExtraZeros.
							if( xDataType.equals("string")){
								xFormatedValue=excelCharFormat(xFormatedValue);
							}
							xyVal.put(H_XDATA, xFormatedValue );
							xyVal.put(H_YDATA, yFormatedValue );
							srXYs.add(xyVal);
							// Labels come only from the first outer pass, one per cell written
							// there. In point-based layout each holds the x-axis title and the
							// series label; type 11 gets empty strings.
							if( vp == 0 ) {
								HashMap labmp = new HashMap();
								
								String xAxisLabels = "";
								String yAxisLabels = "";
								

								if( isSeriesBased ) {
									xAxisLabels = jcobj.getChartArea().getXAxis(0).getTitle().getText();
									yAxisLabels = dvs[cSeries].getLabel();
								}else{
									xAxisLabels = "";
									yAxisLabels = "";
								}
								
								com.fendatix.log.Logger.debug(CLASS_ID, "xLabel[], yLabel[]: "+xAxisLabels+", "+yAxisLabels, null);

								labmp.put(H_XLABEL, xAxisLabels );
								labmp.put(H_YLABEL, yAxisLabels );
								arrLabels.add(labmp);
							}
						}
					}// series
					xyMap.put(H_ROWS, srXYs);
					dataSrs.add( xyMap );
				}// points
				
				srsElMap.put(H_DATAVIEW, dataSrs);
				
				srsElMap.put(H_LABELS, arrLabels);
				arrSrs.add(srsElMap);
			}// dataviews

			reshm.put(H_CHARTDATA, arrSrs);
		
		} catch(Exception e) {
			com.fendatix.log.Logger.error(CLASS_ID, "exception: "+e, e);
		}
		return;
	}
	
	/**
	 * Wraps the text in double quotes and doubles every embedded quote, so a"b becomes "a""b".
	 * Null gives "".
	 */
	static String excelCharFormat(String str_update){
		String str_retVal="";
		if(str_update==null) return "";
		try{
			StringBuffer str_buffer = new StringBuffer();

			String escape="\"";
			int escapeLen = escape.length();
			if (str_update.indexOf(escape)>=0) {
				int i = str_update.indexOf(escape);
				int j = 0;
				
				while (i >= 0) {
					str_buffer.append(str_update.substring(j, i));
					str_buffer.append("\"\"");
					
					j = i + escapeLen;
					if (j < str_update.length()){
						i = str_update.indexOf(escape, j);
					}
					else{
						i = -1;
					}
				}
				if (j < str_update.length()){
					str_buffer.append(str_update.substring(j));
				}
			}

			// The buffer stays empty only when the text has no quote, so the original string is
			// wrapped unchanged.
			if(str_buffer.length()==0){
				str_retVal="\""+str_update+"\"";
			}else{
				str_retVal="\""+new String(str_buffer)+"\"";
			}

		}catch(Exception e){
			com.fendatix.log.Logger.error(CLASS_ID, "exception: "+e, e);
		}
		// Stays "" if anything above threw.
		return str_retVal;
	}
}
