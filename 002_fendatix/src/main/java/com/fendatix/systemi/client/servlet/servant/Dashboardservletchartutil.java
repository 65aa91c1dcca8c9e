/*
 * Turns a dashboard chart template into a server-rendered JClass chart and collects, for every
 * clickable area of the rendered image, the data a page needs for tooltips and drill-down links.
 * makeServletChart drives the whole path. getChartString substitutes the template and HTML-decodes
 * its ARRAY/GENERAL data runs. The chart is built from that string, resized and given axis titles,
 * and then the image-map handler produces area tags whose href carries the data-view, series and
 * point indices that matchImageMap parses back. The caller's HashMap is shared state: it supplies
 * names, tooltip data and drill-down templates, and receives the result under "imagemaplist";
 * parameters are read back out of the same chart string with getChartParameter.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.klg.jclass.chart.ChartDataView;
import com.klg.jclass.chart.ChartDataViewSeries;
import com.klg.jclass.chart.JCAxis;
import com.klg.jclass.chart.JCAxisTitle;
import com.klg.jclass.schart.ImageMapRules;
import com.klg.jclass.schart.ImageMapTagRules;
import com.klg.jclass.schart.JCServerChart;
import com.klg.jclass.schart.JCServerChartFactory;
import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.client.servlet.Substitutor;
import com.fendatix.systemi.util.SystemThread;
import com.fendatix.util.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpSession;

public class Dashboardservletchartutil {

	/**
	 * Only logs a debug line; every other member is static, so nothing here needs an instance.
	 */
	public Dashboardservletchartutil(){
		Logger.debug("Dashboardservletchartutil ======= ",
			"inside class Dashboardservletchartutil servlet", null);
	}
	/**
	 * Tag passed as the first argument to every Logger call in this class.
	 */
	static final String CLASS_ID	= "Dashboardservletchartutil";

	/**
	 * Equals Double.MAX_VALUE.
	 */
	static final double HOLE = 1.7976931348623157E308;

	/**
	 * Returns null if the template cannot be turned into a chart, because every exception is
	 * caught and logged; a failure after construction returns the chart as far as it got. The
	 * order matters: the size is set before generateImageMap works out the areas, and
	 * generateImageMap stores "imagemaplist" into map as a side effect. Custom colours apply only
	 * when the first data view has chart type 0 and customColors is non-empty.
	 */
	static JCServerChart makeServletChart(HttpSession session, int chartType, int chartTypeSub, int chartWidth, int chartHeight, 
			Properties userPrefs, String requestParams, HashMap map, ArrayList customColors)
	{
		JCServerChart  servletchart = null;
		try{
			String chartstring = getChartString(map, userPrefs, requestParams);
			servletchart = JCServerChartFactory.makeServerChartFromString(chartstring, "");

			// A missing "presentname" gives an empty name rather than null.
			servletchart.setName(null == map.get("presentname") ? "" : map.get("presentname").toString());

			fixHtmlPropertyBug(servletchart, chartWidth, chartHeight, chartstring);

			generateImageMap(servletchart, map, chartstring);

			ChartDataView myDataView	= servletchart.getDataView(0);
			if( myDataView.getChartType() == 0 && customColors.size() > 0)
			{
				Logger.debug(CLASS_ID, "custom color has been used...", null);
				myDataView.setColorHandler( new Dashboardchartcustomcolor(customColors));
			}
		}catch (Exception e){
			Logger.error(CLASS_ID, "exception: "+e, e);
		}
		return servletchart;
	}

	/** 
	 * Retrieves the chart data string for the template.
	 * @return {@link String} 
	 */
	static String getChartString(HashMap map, Properties userPrefs, String requestParams){
		String chartString = "";
		
		StringBuffer encodeData;
		// The locale is passed as null when the thread has none. The substituted text is then
		// scanned so that only the ARRAY/GENERAL value runs are HTML-decoded, and the surrounding
		// <param> markup is left as it is.
		encodeData = getDecodedChartString(Substitutor.substitute("dashboard_servlet_chart_string.htmp", map,	false, userPrefs, requestParams, (null == SystemThread.getInstance().getLocale())? null : SystemThread.getInstance().getLocale().toString(), 
				SystemThread.getInstance().getTimeZone()));

		Logger.debug(CLASS_ID, "The Data before encoded to Chart: " + encodeData, null );
		chartString = new String(encodeData);
		return chartString;
	}

	/**
	 * Copies str character by character, except that each run starting at an ARRAY or GENERAL
	 * keyword and ending just before its closing "> goes through HttpUtils.htmlDecode as one
	 * piece. The closing "> is then copied on the next pass as ordinary text. Each such run needs
	 * a closing "> after it, since getDataValueEndIndex otherwise returns -1 and substring throws.
	 */
	static StringBuffer getDecodedChartString(String str)
	{
		StringBuffer decodedChartString = new StringBuffer();
		int i = 0;
		char oneChar;
		int endIndex;
		while(i < str.length()){
			oneChar = str.charAt(i);
			if( isDataValueStart(str, i) )
			{
				endIndex = getDataValueEndIndex(str, i);
				decodedChartString.append( HttpUtils.htmlDecode(str.substring(i, endIndex)) );
				// Jumping to endIndex skips the decoded run, so its characters are not copied a
				// second time.
				i = endIndex;
			}else{
				decodedChartString.append(oneChar);
				i++;
			}

		}
		return decodedChartString;
	}

	//ARRAY or GENERAL
	static boolean isDataValueStart(String str, int startIndex)
	{
		// Bounds are checked before substring, so a keyword prefix at the very end of str, such as
		// a trailing "ARR", returns false instead of throwing.
		int len = str.length();
		if(
				( startIndex+5 <= len &&  str.substring(startIndex, startIndex+5).equals("ARRAY") )|| 
				( startIndex+7 <= len &&  str.substring(startIndex, startIndex+7).equals("GENERAL"))
		)
			return true;
		else
			return false;
	}

	/**
	 * Finds the "> that closes the value starting at startIndex, stepping over any "> that belongs
	 * to an embedded color="#000000"> attribute. The keyword is 16 characters long, so a keyword
	 * at index 40 ends at 56, which matches a "> found at 54, and the search resumes after it. The
	 * first "> not produced by that keyword is returned.
	 */
	static int getDataValueEndIndex(String str, int startIndex)
	{		
		String keyWord = "color=\"#000000\">";
		int temp		= startIndex;
		int endIndex	= str.indexOf("\">", temp);
		int subLen		= keyWord.length();
		while(temp < str.length() && str.indexOf(keyWord, temp)+subLen == endIndex+2 )
		{
			temp = str.indexOf(keyWord, temp)+subLen;
			endIndex = str.indexOf("\">", temp);
		}
		return endIndex;
	}

	/** The ploxxy bug is that you have to reset the size to what you want, after you make the chart 
	      * on the server side. Even if you set the height and width properties.
	      */
	static void fixHtmlPropertyBug(JCServerChart servletchart, int chartWidth, int chartHeight, String chartstring)
	{		
		// before generate image map
		Logger.debug(CLASS_ID, "chart width, height before generate image mapg: "+chartWidth+", " +chartHeight, null);

	
		// The resize comes after construction, as the note above says, and before
		// generateImageMap, so the areas are worked out at the requested width and height.
		servletchart.setSize(chartWidth, chartHeight);

		// set chart timeBase
		String timeBase = getChartParameter("xaxis.timeBase", chartstring);
		// An absent or malformed xaxis.timeBase reads as an empty string and leaves the axis time
		// base unchanged; otherwise the text is parsed by the Date(String) constructor.
		if (timeBase.length() > 0)
			servletchart.getChartArea().getXAxis(0).setTimeBase(new java.util.Date(timeBase));

		// A missing title text parameter sets an empty title. The title shows only when its
		// visible parameter is exactly "true", case-sensitive.
		String timeAxPosit = getChartParameter("xaxis.title.text", chartstring); 
		String timeAxVisi = getChartParameter("xaxis.title.visible", chartstring);
		
		
		JCAxisTitle title =servletchart.getChartArea().getXAxis(0).getTitle(); 
	    title.setText(timeAxPosit);
	    
	    
		if(timeAxVisi !=null &&timeAxVisi.equals("true"))
			title.setVisible(true);
		else
			title.setVisible(false);
		
		// Same rule as for the x axis, reusing the two variables for the first y axis.
		timeAxPosit = getChartParameter("yaxis.title.text", chartstring); 
	    timeAxVisi = getChartParameter("yaxis.title.visible", chartstring);
		
		
		title = servletchart.getChartArea().getYAxis(0).getTitle(); 
	    title.setText(timeAxPosit);
	    
	    
		if(timeAxVisi !=null &&timeAxVisi.equals("true"))
			title.setVisible(true);
		else
			title.setVisible(false);		
	
	}

	/**
	 * Renders the chart, then asks the image-map handler for one area tag per drawn point, using a
	 * tag table whose entry [view][series][point] is the text "view,series,point". The table is
	 * sized to the largest series count of any view and the largest point count of any series, so
	 * views with 2 and 3 series and series of up to 12 points give a 2x3x12 table. The per-area
	 * maps replace any earlier "imagemaplist" in map.
	 */
	static void generateImageMap(JCServerChart servletchart, HashMap map, String chartstring)
	{
		servletchart.snapshot(13);
		
		int seriesCount = 0;
		int renderedDataSeriesCount = 0;
		int seriesPointCount = 0;
		int dataViewsCount = servletchart.getDataView().size();
		for (int i = 0; i < dataViewsCount; ++i)
		{
			ChartDataView chartdataview = servletchart.getDataView(i);
			ChartDataViewSeries[] chartdataviewseries = getDataSeries(servletchart, i);
			seriesCount = chartdataviewseries.length;
			
			if (renderedDataSeriesCount < seriesCount)
				renderedDataSeriesCount = seriesCount;
			for (int k = 0; k < seriesCount; ++k)
			{
				// getLastPoint is zero-based, so adding one gives a count: a last point of 9 means
				// 10 points.
				int pointCount = chartdataviewseries[k].getLastPoint() + 1;
				if (seriesPointCount < pointCount)
					seriesPointCount = pointCount;
			}
		}
		
		// Both tables share one shape; the second holds "dummy" in every slot.
		String[][][] tag = new String[dataViewsCount][renderedDataSeriesCount][seriesPointCount];
		String[][][] dummy = new String[dataViewsCount][renderedDataSeriesCount][seriesPointCount];
		for (int x = 0; x < dataViewsCount; ++x)
		{
			for (int y = 0; y < renderedDataSeriesCount; ++y)
			{
				for (int z = 0; z < seriesPointCount; ++z)
				{
					// The get...FromTag methods expect to read this "view,series,point" text after
					// href=" in each returned tag, so the two formats must change together.
					tag[x][y][z] = x+","+y+","+z;
					dummy[x][y][z] = "dummy";
				}
			}
		}
		ImageMapRules imgmaprules = new ImageMapRules();					
		// Only the first data view's chart type decides the map method: type 8 uses method 1,
		// otherwise the rules keep their default.
		if(servletchart.getDataView(0).getChartType() == 8) 
		{	
			imgmaprules.setMapMethod(1);
		}

		ImageMapTagRules imgtagrules = new ImageMapTagRules(tag, dummy);	
		List taglist;						      
		taglist = servletchart.getImageMapHandler().getTagList(imgmaprules, imgtagrules);

		
		ArrayList imagemaplist = new ArrayList();
		matchImageMap(servletchart, taglist, imagemaplist, map, chartstring);	
		map.put("imagemaplist", imagemaplist);
	}

	/**
	 * Copies the view's series list into an array of the same length, element by element through
	 * getSeries(k).
	 */
	static ChartDataViewSeries[] getDataSeries(JCServerChart servletchart, int dataViewIndex)
	{
		ChartDataView chartdataview = servletchart.getDataView(dataViewIndex);
		java.util.List chartdataviewseries = chartdataview.getSeries();
		ChartDataViewSeries[] myseries = new ChartDataViewSeries[chartdataviewseries.size()];
		for ( int k =0; k < chartdataviewseries.size(); ++k)
			myseries[k] = chartdataview.getSeries(k);
		return myseries;
	}

	/**
	 * Each tag yields one HashMap with "shape", "coords" and the tooltip keys, plus "hasdrilldown"
	 * when drill-down templates exist. The maps are appended in tag-list order.
	 */
	static void matchImageMap(JCServerChart servletchart, List taglist, ArrayList imagemaplist, HashMap map, String chartstring)
	{
		for (int i = 0; i < taglist.size(); ++i)
		{
			String tag 		= (String)taglist.get(i);
			// The indices are parsed from the text after href=", so commas earlier in the tag,
			// such as in coords, do not disturb them.
			int dataViewIndex 	= getDataViewIndexFromTag(tag);
			int seriesIndex 	= getSeriesIndexFromTag(tag);
			int pointIndex		= getPointIndexFromTag(tag);
			String XDataCategory    = getXDataCategory(servletchart, dataViewIndex);

			HashMap imgMap 	= new HashMap();
			imgMap.put("shape", getShape(tag));
			imgMap.put("coords", getCoords(tag));

			setupValueToolTip(servletchart, dataViewIndex, seriesIndex, pointIndex, imgMap, map, XDataCategory, chartstring);
			setupDrillDown(servletchart, dataViewIndex, seriesIndex, pointIndex, imgMap, map, chartstring);
			imagemaplist.add(imgMap);
		}
	}

	/**
	 * Fills imgMap's "hasdrilldown" entry for one point. Each template map is shallow-cloned, so
	 * the point-specific values written below go into this area's copy and never into the shared
	 * templates. When all three templates are absent, "hasdrilldown" is set to null in the shared
	 * map and imgMap gets no entry.
	 */
	static void setupDrillDown(JCServerChart servletchart, int dataViewIndex, int seriesIndex, int pointIndex, HashMap imgMap, HashMap map, String chartstring)
	{	
		HashMap singlereport		= (HashMap) map.get("singlereport");
		HashMap singledashboard = (HashMap) map.get("singledashboard");

		HashMap multipleassoc 		= (HashMap) map.get("multipleassoc");
		HashMap singlereportClone = null;
		HashMap singledashboardClone = null;
		HashMap multipleassocClone = null;
		if (null != singlereport)
			singlereportClone = (HashMap) singlereport.clone();
		if (null != singledashboard)
			singledashboardClone = (HashMap) singledashboard.clone();
		if (null != multipleassoc)
			multipleassocClone = (HashMap) multipleassoc.clone();

		int chartType = servletchart.getDataView(dataViewIndex).getChartType();
		getDataSeries(servletchart, dataViewIndex);
		if (singlereportClone == null  && 	singledashboardClone == null && multipleassocClone == null)
			map.put("hasdrilldown", null);
		else{
			HashMap hasdrilldown = new HashMap();

			String dateStr = "";
			String metricIDStr = "";
			String instanceID = "";
			String encodedwhereClause = "";
			String entityIDs = "";

			// For chart type 11, the date, metric and instance parameters have no suffix. For
			// other types they end in the 1-based series number over the whole chart (the series
			// of the views before this one counted first), e.g. series 0 reads "date1".
			int chartSeriesIndex = seriesIndex;
			for (int v = 0; v < dataViewIndex; ++v)
				chartSeriesIndex += getDataSeries(servletchart, v).length;
			if (11 != chartType){
				dateStr = getChartParameter("date"+(chartSeriesIndex+1), chartstring);
				metricIDStr = getChartParameter("metricid"+(chartSeriesIndex+1), chartstring);
				instanceID = getChartParameter("STARTING_INSTANCE_ID"+(chartSeriesIndex+1), chartstring);
			}else{
				dateStr = getChartParameter("date", chartstring);
				metricIDStr = getChartParameter("metricid", chartstring);
				instanceID = getChartParameter("STARTING_INSTANCE_ID", chartstring);
			}
			// Y parameters use the zero-based chart-wide index, unlike the 1-based date and metric
			// suffixes, so series 0 reads "Y0" but "date1".
			String yType = "Y"+chartSeriesIndex;
			int sindex = seriesIndex;
			int pindex = pointIndex;
			// For chart type 11 the roles swap: the where clause comes from the point's Y
			// parameter, and series and point are exchanged for the table lookup. Point 4 of
			// series 1 reads "Y4" and looks up series 4 at position 1.
			if (chartType == 11)
			{
				yType = "Y"+pindex;
				sindex = pointIndex;
				pindex = seriesIndex;
			}
			// The raw parameter is HTML-decoded first, then handed to
			// Dashboardutil.replaceSpecialChar with the characters ' and \ as its second argument.
			String whereClause = Dashboardutil.replaceSpecialChar(HttpUtils.htmlDecode(getChartParameter(yType, chartstring)),"'\\");

			String scroll = getChartParameter("scroll", chartstring);
			String pageIndex = getChartParameter("pageindex", chartstring);

			// With a non-negative page size the position counts the rows on earlier pages: scroll
			// 10, pageindex 2 and point 3 give row 23. A negative scroll uses the point index
			// alone.
			int rowCount = Dashboardutil.getIntFromString(scroll);
			int page = Dashboardutil.getIntFromString(pageIndex);
			int tag = Dashboardchartutil.getPointPosInTable(dataViewIndex, sindex, 
					rowCount< 0 ? pindex : page *rowCount + pindex, map, chartType);

			// Only one template is filled, checked in the order single report, single dashboard,
			// association list. The others still go into hasdrilldown, either unchanged or null.
			if (null != singlereportClone){
				singlereportClone.put("dateStr", dateStr);
				singlereportClone.put("metricIdStr", metricIDStr);
				singlereportClone.put("pageindex", ""+pageIndex);
				singlereportClone.put("scroll", ""+scroll);
				singlereportClone.put("pointIndex", ""+tag);
				singlereportClone.put("whereClause", whereClause);
				singlereportClone.put("STARTING_INSTANCE_ID", instanceID);

				// The nested copy is taken before it is stored back, so it is a snapshot without a
				// reference to itself. Only this branch adds the URL-encoded where clause, and it
				// is put in before the copy, so the snapshot includes it.
				if (map.containsKey("zapletData")){
					HashMap myzapletData = new HashMap();
					singlereportClone.put("encodedWhereClause", HttpUtils.urlEncode(whereClause));
					myzapletData.putAll(singlereportClone);
					singlereportClone.put("zapletData", myzapletData);
				}else{
					HashMap mynoZapletData = new HashMap();
					mynoZapletData.putAll(singlereportClone);
					singlereportClone.put("noZapletData", mynoZapletData);
				}
			}else if (null != singledashboardClone){
				singledashboardClone.put("dateStr", dateStr);
				singledashboardClone.put("metricIdStr", metricIDStr);
				singledashboardClone.put("pageindex", ""+pageIndex);
				singledashboardClone.put("scroll", ""+scroll);
				singledashboardClone.put("pointIndex", ""+tag);
				singledashboardClone.put("whereClause", whereClause);
				singledashboardClone.put("STARTING_INSTANCE_ID", instanceID);

				if (map.containsKey("zapletData")){
					HashMap myzapletData = new HashMap();
					singledashboardClone.put("encodedWhereClause", HttpUtils.urlEncode(whereClause));
					myzapletData.putAll(singledashboardClone);
					singledashboardClone.put("zapletData", myzapletData);
				}else{
					HashMap mynoZapletData = new HashMap();
					mynoZapletData.putAll(singledashboardClone);
					singledashboardClone.put("noZapletData", mynoZapletData);
				}
			}else{
				multipleassocClone.put("dateStr", dateStr);
				multipleassocClone.put("metricIdStr", metricIDStr);
				multipleassocClone.put("pageindex", ""+pageIndex);
				multipleassocClone.put("scroll", ""+scroll);
				multipleassocClone.put("pointIndex", ""+tag);
				multipleassocClone.put("whereClause", whereClause);
				multipleassocClone.put("STARTING_INSTANCE_ID", instanceID);

				if (map.containsKey("zapletData")){
					HashMap myzapletData = new HashMap();
					multipleassocClone.put("encodedWhereClause", HttpUtils.urlEncode(whereClause));
					myzapletData.putAll(multipleassocClone);
					multipleassocClone.put("zapletData", myzapletData);
				}else{
					HashMap mynoZapletData = new HashMap();
					mynoZapletData.putAll(multipleassocClone);
					multipleassocClone.put("noZapletData", mynoZapletData);
				}
			}

			hasdrilldown.put("singlereport", singlereportClone);
			hasdrilldown.put("singledashboard", singledashboardClone);
			hasdrilldown.put("multipleassoc", multipleassocClone);
			imgMap.put("hasdrilldown", hasdrilldown);
		}
	}

	/**
	 * Returns the value of the first <param name="paramname" ...> element, or an empty string,
	 * never null, when the element is missing or its value cannot be cut out. Because the search
	 * text ends with the quote after the name, "date1" does not match a param named "date10". For
	 * <param name="scroll" value="10"> the value runs from after ' value="' to the next "> and
	 * gives "10".
	 */
	static String getChartParameter(String paramname, String chartstring)
	{
		String value = "";
		String paramstart = "<param name=\""+paramname+"\"";	// COMMON: for all parameters
		String valuestart = " value=\"";						// UNIQUE: COMMON for value parameter
		String valueend = "\">";								// UNIQUE: COMMON for value parameter
		int paramindex	= chartstring.indexOf(paramstart);
		// a missing parameter has no value
		if (paramindex < 0)
			return value;
		int cursor		= paramindex + paramstart.length();
		int startindex 	= chartstring.indexOf(valuestart, cursor) + valuestart.length();
		int endindex 	= chartstring.indexOf(valueend, cursor);

		// These range checks turn a misplaced or missing value=" or "> into an empty result
		// instead of a substring exception.
		if (startindex < 0 || startindex >= chartstring.length() || endindex < 0 || endindex >= chartstring.length() || startindex > endindex)
			value = "";
		else
			value = chartstring.substring(startindex, endindex);

		return value;
	}

	/**
	 * Chart type 11 always reports "string". Otherwise the first x axis's annotation method
	 * decides: 0 maps to "number", 2 to "date" and anything else to "string". getXTooltip uses the
	 * result to choose how it formats x.
	 */
	static String getXDataCategory(JCServerChart servletchart, int dataViewIndex)
	{
		String category 	= "string";
		ChartDataView dataview = servletchart.getDataView(dataViewIndex);
		if(dataview.getChartType() == 11){
			category = "string";
		}else{
			int annotationMethod = servletchart.getChartArea().getXAxis(0).getAnnotationMethod();
			if (annotationMethod == 0)
				category = "number";
			else if (annotationMethod == 2)
				category = "date";
			else
				category = "string";
		}
		return category;
	}

	/**
	 * Writes "xvalue", "yvalue" and "tooltips" into imgMap. The y value is the point's Y as text,
	 * passed through Dashboardutil.removeExtraZeros. Extra tooltips are joined with "; ", so A and
	 * B become "A; B", and an empty list leaves an empty string. Only x and the tooltips go
	 * through EscapeHelper.rolloverString.
	 */
	static void setupValueToolTip(JCServerChart servletchart, int dataViewIndex, int seriesIndex, int pointIndex, HashMap imgMap, HashMap map, String XDataCategory, String chartstring)
	{
		ChartDataView dataview = servletchart.getDataView(dataViewIndex);
		ChartDataViewSeries[] chartdataviewseries = getDataSeries(servletchart, dataViewIndex);
		String xvalue 	= "";
		String yvalue 	= "";
		String tooltips = "";
		String value 	= "";

		xvalue = getXTooltip(servletchart, chartdataviewseries, dataViewIndex, seriesIndex, pointIndex, XDataCategory);
		yvalue = Dashboardutil.removeExtraZeros(""+chartdataviewseries[seriesIndex].getY(pointIndex));

		//get TOOLTIPS 
		ArrayList tooltipsVector = getAdditionalTooltips(map, dataViewIndex, seriesIndex, xvalue, yvalue, 
				XDataCategory, servletchart.getDataView(dataViewIndex).getChartType(), pointIndex, chartstring, chartdataviewseries);
		
		if( tooltipsVector.size() > 0 ){
			tooltips = tooltipsVector.get(0).toString();
			for(int i = 1; i < tooltipsVector.size(); i++)
				tooltips +="; "+tooltipsVector.get(i).toString();

		}

		imgMap.put("yvalue", yvalue);
		imgMap.put("xvalue", EscapeHelper.rolloverString(xvalue) );
		imgMap.put("tooltips", EscapeHelper.rolloverString(tooltips));
	}

	/**
	 * Returns an empty string when the category matches none of the three branches or when any
	 * step throws, since exceptions are only logged at debug level.
	 */
	static String getXTooltip(JCServerChart servletchart, ChartDataViewSeries[] chartdataviewseries, int dataViewIndex, int seriesIndex, int pointIndex, String XDataCategory)
	{
		String xvalue = "";
		try{
			ChartDataView dataview = servletchart.getDataView(dataViewIndex);
			JCAxis xAxis = servletchart.getChartArea().getXAxis(0);
			java.util.Date dateValue = new java.util.Date();
			double dateCounter = 0;
			// For date axes, the point's x is added to the axis value of the time base before
			// converting back, so x is read as an offset from that base.
			if (XDataCategory.equals("date")){
				dateCounter = xAxis.dateToValue(xAxis.getTimeBase());
			}
			if( XDataCategory.equals("string") ){
				int chartType = servletchart.getDataView(dataViewIndex).getChartType();
				// For type 11 the label comes from the series, matching the series/point swap used
				// for that type elsewhere; other types use the point label with its font markup
				// removed.
				if (chartType == 11){
					xvalue = HttpUtils.htmlDecode(chartdataviewseries[seriesIndex].getLabel());
				}else{
					Object[] pointLabels = dataview.getPointLabels().toArray();
					if (null != pointLabels && null != pointLabels[pointIndex])
						xvalue = removeHtmlWrap(pointLabels[pointIndex].toString());
				}
			}else if( XDataCategory.equals("number") ){
				xvalue = "" +chartdataviewseries[seriesIndex].getX(pointIndex);
			}else if( XDataCategory.equals("date")){

				String tmpTimeTooltips = "";
				java.util.Date tmpDateTime = xAxis.valueToDate(dateCounter + chartdataviewseries[seriesIndex].getX(pointIndex));

				xvalue = DateConvFactory.getInstance("CHART_TOOLTIP_DATE_FORMAT").dateToString(tmpDateTime);
			}
		}catch(Exception e){
			Logger.debug(CLASS_ID, "exception: "+e, e);
		}
		return xvalue;
	}
	
	/** Retrieves the tooltips generated in the result hashmap.
	 * @return {@link ArrayList}*/
	static ArrayList getAdditionalTooltips(HashMap map, int dataViewIndex, int seriesIndex, String xvalue, String yvalue, String XDataCategory, int chartType, int pintIndex, String chartstring, ChartDataViewSeries[] chartdataviewseries)
	{
		ArrayList xYTooltips	= new ArrayList();
		int chartTypeBarValue	= 11;
		try{
			// Walks map["chartdata"][dataViewIndex]["dataseries"][seriesIndex]. A missing or
			// wrongly typed level throws, is logged, and yields an empty list.
			HashMap dataSeries = (HashMap) ((ArrayList)((HashMap)((ArrayList)map.get("chartdata")).get(dataViewIndex)).get("dataseries")).get(seriesIndex);
			ArrayList tooltipData = new ArrayList();
			if (null != dataSeries.get("TOOLTIPS"))
				tooltipData = (ArrayList)dataSeries.get("TOOLTIPS");

			// The parse happens before any lookup, so a y value that is not a valid double also
			// ends with an empty list.
			Double yvalueDb 	= new Double(Double.parseDouble(yvalue) );

			String scroll = getChartParameter("scroll", chartstring);
			String pageIndex = getChartParameter("pageindex", chartstring);
			int i = pintIndex;
			int j = seriesIndex;
			// The index roles swap for type 11 exactly as in setupDrillDown, so both methods
			// compute the same table position for a given area.
			if (chartType == chartTypeBarValue){
				i = seriesIndex;
				j = pintIndex;
			}

			int rowCount = Dashboardutil.getIntFromString(scroll);
			int page = Dashboardutil.getIntFromString(pageIndex);
			int tag = Dashboardchartutil.getPointPosInTable(dataViewIndex, j, 
					rowCount< 0 ? i : page *rowCount + i, map, chartType);

			// Each TOOLTIPS entry is a map keyed by the table position as text. The first entry
			// holding that key is used, and the search stops there.
			for (int m = 0; m < tooltipData.size(); ++m){
				HashMap dataPoint 	= (HashMap)tooltipData.get(m);
				if (dataPoint.get(""+tag) != null){
					Vector pointValue = (Vector) dataPoint.get(""+tag); 
					
					// The first three elements of the Vector are skipped; the fourth onward become
					// tooltip strings in order.
					for (int n = 3; n < pointValue.size(); ++n)
						xYTooltips.add(  pointValue.elementAt(n).toString());

					break;
				}
			}
		}
		catch (java.lang.Exception e){
			Logger.error(CLASS_ID, "exception: "+e, e);
		}
		return xYTooltips;
	}

	/**
	 * For strings, value1 is trimmed and, for chart types other than 11, wrapped in single quotes
	 * before a case-insensitive match with the trimmed value2, so "North" equals "'north'".
	 * Numbers compare as parsed doubles, "date" always matches, and any other category never
	 * matches.
	 */
	static boolean isEqual(String value1, String value2, String category, int chartType)
	{
		boolean result = false;
		if( category.equals("string") ){
			String tempValue1 = value1.trim();
			if (chartType != 11){
				tempValue1 = "'"+value1.trim()+"'";
			}
			if( tempValue1.equalsIgnoreCase(value2.trim()) )
				result = true;
		}else if( category.equals("number") ){
			if( Double.parseDouble(value1) == Double.parseDouble(value2) )
				result = true;	
		}else if( category.equals("date") )
		{
			result = true;
		}

		return result;
	}

	/**
	 * Returns the text between the first and second double quote, so shape must be the tag's first
	 * quoted value. For <area shape="rect" coords="1,2,3,4" href="0,1,2"> it gives "rect".
	 */
	static String getShape(String tag)
	{
		int shapestart = tag.indexOf("\"");
		int shapeend = tag.indexOf("\"", shapestart+1);
		return tag.substring(shapestart+1, shapeend);
	}

	/**
	 * Skips to the third double quote and returns the text up to the fourth, which is the second
	 * quoted value; the example tag gives "1,2,3,4".
	 */
	static String getCoords(String tag)
	{
		int coordstart = tag.indexOf("\"");
		coordstart = tag.indexOf("\"", coordstart+1);
		coordstart = tag.indexOf("\"", coordstart+1);
		int coordend = tag.indexOf("\"", coordstart+1);
		return tag.substring(coordstart+1, coordend);
	}

	/**
	 * Returns the text up to the first comma after href=", so href="0,1,2" gives 0.
	 */
	static int getDataViewIndexFromTag(String tag)
	{
		int dataViewStart = tag.indexOf("href=\"")+ "href=\"".length();
		int dataViewEnd	  = tag.indexOf(",", dataViewStart);
		return Dashboardutil.getIntFromString(tag.substring(dataViewStart, dataViewEnd));
	}

	/**
	 * Reads between the first and second comma after href=", so href="0,1,2" gives 1.
	 */
	static int getSeriesIndexFromTag(String tag)
	{	
		int seriesStart	= tag.indexOf(",", tag.indexOf("href=\"")+ "href=\"".length());
		int seriesEnd	  = tag.indexOf(",", seriesStart+1);
		return Dashboardutil.getIntFromString(tag.substring(seriesStart+1, seriesEnd));
	}

	/**
	 * Reads from the second comma after href=" to the closing quote, so href="0,1,2" gives 2.
	 */
	static int getPointIndexFromTag(String tag)
	{
		int seriesStart	= tag.indexOf(",", tag.indexOf(",", tag.indexOf("href=\"")+ "href=\"".length())+1);
		int seriesEnd	  = tag.indexOf("\"", seriesStart+1);
		return Dashboardutil.getIntFromString(tag.substring(seriesStart+1, seriesEnd));
	}

	/**the X and Y value is in the foramt: <br><font face="Verdana" size="3" color="#000000">Metric Value=3.49<br>Adjusted=false</font>
	 * these function will take out the html tag and returns: <br> Metric Value=3.49<br> Adjusted=false*/
	static String removeHtmlWrap(String xvalue)
	{
		String returnStr = "";
		try
		{	
			StringBuffer decodedData = new StringBuffer();		
			// The start skips the full 16-character color="#000000"> after the color="# match, so
			// it expects a six-digit colour followed by "> directly. The end is the first </font>.
			// When </font> is missing the substring throws and the catch returns the input.
			int xvalueStartIndex = 	xvalue.indexOf("color=\"#")+"color=\"#000000\">".length();
			int xvalueEndIndex = xvalue.indexOf("</font>");
			xvalue = xvalue.substring(xvalueStartIndex, xvalueEndIndex);
			for (int i=0; i<xvalue.length();i++)
			{
				// Drops <br>, <b>, <i>, </i>, </b> and <p> and keeps every other character; the
				// bounds checks stop a tag test from reading past the end. The sample above
				// therefore becomes "Metric Value=3.49Adjusted=false", with no separator between
				// the lines.
				if ( i < xvalue.length()-3 && xvalue.charAt(i)=='<' && xvalue.charAt(i+1)=='b' && xvalue.charAt(i+2)=='r' && xvalue.charAt(i+3)=='>')
					i += 3;
				else if ( i < xvalue.length()-2 && xvalue.charAt(i)=='<' && xvalue.charAt(i+1)=='b' && xvalue.charAt(i+2)=='>')
					i += 2;
				else if (i < xvalue.length()-2 && xvalue.charAt(i)=='<' && xvalue.charAt(i+1)=='i' && xvalue.charAt(i+2)=='>')
					i += 2;
				else if (i < xvalue.length()-3 && xvalue.charAt(i)=='<' && xvalue.charAt(i+1)=='/' && xvalue.charAt(i+2)=='i' && xvalue.charAt(i+3)=='>')
					i += 3;
				else if (i < xvalue.length()-3 && xvalue.charAt(i)=='<' && xvalue.charAt(i+1)=='/' && xvalue.charAt(i+2)=='b' && xvalue.charAt(i+3)=='>')
					i += 3;
				else if (i < xvalue.length()-2 && xvalue.charAt(i)=='<' && xvalue.charAt(i+1)=='p' && xvalue.charAt(i+2)=='>')
					i += 2;
				else
				{
					decodedData.append(xvalue.charAt(i));
				}
			}
			returnStr = new String(decodedData);
		}
		catch(Exception e)
		{
			Logger.error(CLASS_ID, "exception: "+e, e);
			// xvalue is only reassigned after a successful substring, so this returns either the
			// original input or the cut text.
			returnStr = xvalue;
		}
		return returnStr;
	}

	/**
	 * True when the chart area's elevation is anything but 0.
	 */
	static boolean is3DChart(JCServerChart servletchart)
	{
		boolean result = false;
		if (0 != servletchart.getChartArea().getElevation())
		{
			result = true;
		}
		return result;
	}
   
}
