/*
 * Renders a report as a PDF by building a nested HashMap model of page-sized tables and passing
 * it, with a ".fo" template, to Substitutor.substitute. doKind runs the inherited data build and
 * then doKindPdfBasicHm, which first expands grouped data with header and footer rows
 * (insertGroupByTotals and its helpers). It then splits the columns into vertical tables that fit
 * the page width (getTablesPerRow) and the rows into horizontal tables that fit the page height
 * (calcRowsPerHorTable). layoutDataSet then nests the cells as HTABLE, VTABLE, MAIN_ROW and AROW
 * entries for up to two data sets. Many steps change the caller's lists and arrays in place, so
 * the steps must run in the order doKindPdfBasicHm calls them.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.reports.Report;
import com.fendatix.systemi.client.reports.ReportColumn;
import com.fendatix.systemi.client.servlet.Substitutor;
import com.fendatix.systemi.interfaces.NLSHolder;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.util.HttpUtils;
import com.fendatix.util.XmlUtils;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class Reportskindpdfbasic extends Reportskind{

	private static final String CLASS_ID="Reportskindpdfbasic";
	/**
	 * Row kinds stored in the display-type list. layoutDataSet compares them with ==, which only
	 * works because insertGroupByTotals stores these same Integer instances.
	 */
	public static final Integer RECORD_ROW = new Integer(1);
	public static final Integer RECORD_GROUP_HEADER = new Integer(2);
	public static final Integer RECORD_GROUP_FOOTER = new Integer(3);
	public static final String DB_CHECKED="Y";
	/**
	 * Format ids that isHideFormat matches by string equality.
	 */
	public static final String[] NO_ENCODING_FORMAT_MASK_SET = { 
		                                    "5",
		                                    "6",
		                                    "7",
						    "8"};
	/**
	 * Wraps a legend colour into attribute text, giving background-color="<colour>" for the
	 * HK_NE_FILL_COLOR cell entry.
	 */
	public static final String BGCOLOR_PREFIX="background-color=\"";
	public static final String BGCOLOR_POSTFIX="\"";
	public static final int GROUPBY_BG_COLOR = 32;
	/**
	 * Multiplied by font_size, this gives the width of one character in cm: 5.0 * 0.0351 = 0.1755.
	 */
	public static final double CM_PER_POINT = 0.0351;
	/**
	 * Nonzero column widths below this many characters are raised to it by
	 * scaleColumnWidthsToPixels; zero widths stay zero.
	 */
	public static final int MIN_COL_WIDTH = 8;
	public static final double font_size=5.0;
	/**
	 * Height in cm of one sub-row. A table row takes ROW_HEIGHT * subRows + PADDING_HEIGHT, so
	 * 0.59 cm for one sub-row.
	 */
	public static final double ROW_HEIGHT=0.37;
	public static final double PADDING_HEIGHT=0.22;
	/**
	 * Page margins in cm, taken off the page size to get the table area.
	 */
	public static final double MARGIN_LEFT =1.5;
	public static final double MARGIN_RIGHT=1.5;
	public static final double MARGIN_TOP =2.5;
	public static final double MARGIN_BOTTOM=2.5;
	/**
	 * Heights in cm taken off the first table's space for the logo and for the report name.
	 */
	public static final double LOGO_HEIGHT=1.2;
	public static final double REP_NAME=1.8;
	
	/**
	 * Keys under which the layout values are put into the maps handed to the template.
	 */
	public static final String HK_PAGE_TOTAL="PAGE_TOTAL";
	public static final String HK_PAGE_FOOTER="PAGE_FOOTER";
	public static final String HK_ALIGN="ALIGN";
	public static final String HK_NUM_COLOR="NUM_COLOR";
	public static final String HK_NE_FILL_COLOR=".FILL_COLOR";
	public static final String HK_PAGE_HEIGHT="PAGE_HEIGHT";
	public static final String HK_PAGE_WIDTH="PAGE_WIDTH";
	public static final String HK_HTABLE="HTABLE";
	public static final String HK_COLSPAN="COLSPAN";
	public static final String HK_ROW_HEIGHT="ROW_HEIGHT";
	public static final String HK_TABLE_PAGE_BREAK="TABLE_PAGE_BREAK";
	public static final String HK_VTABLE="VTABLE";
	public static final String HK_HEADER_WIDTHS="HEADER_WIDTHS";
	public static final String HK_COL_WIDTH="COL_WIDTH";
	public static final String HK_ALIGN_HDG="ALIGN_HDG";
	public static final String HK_TABLE_HEADER="TABLE_HEADER";
	public static final String HK_HEADER_HEIGHT="HEADER_HEIGHT";
	public static final String HK_ZEBRA_COLOR="ZEBRA_COLOR";
	public static final String HK_HROW="HROW";


	public Reportskindpdfbasic(){
	}

	/**
	 * reportType is kept by the superclass. Type 2 takes the crosstab paths in layoutDataSet and
	 * layoutHeader.
	 */
	public Reportskindpdfbasic(int reportType) {
        super(reportType);
	}

	public String doKind(Connection conn,
			             HashMap h,String templatePath,
			             NLSHolder nlsHolder)
			             throws ReportsrunException{
		
		// The inherited build runs on h first. The layout below then reads the REPORT entry and
		// filter lists from h, and also reads the inherited repDetails.
		super.buildReportData(conn,h,nlsHolder);
		
		// Return the PDF document
		return doKindPdfBasic(h,templatePath,nlsHolder);
	}

    /**
     * Given a hashmap with the xml structure and a template, generate document.
     * The hashmap has all the data (xml) needed for generating the pdf and the
     * template has formating (xsl) applied on the data to get the desired rendering.
     * 
     * @param h            hashmap receiving the report data
     * @param templatePath path of the template, resolved to its ".fo" form
     * @param nlsHolder    locale and time zone of the user
     * @return Document generated content
     */
      private String doKindPdfBasic(HashMap h,String templatePath,NLSHolder nlsHolder){
       // Generate all the structured data
        doKindPdfBasicHm(h,nlsHolder);
	
        // Apply the template on the xml data
       String template=resolveTemplatePath(templatePath,".fo");
	// The locale is passed as its toString form, or as null when the holder has no locale.
	return Substitutor.substitute(template,h,false,Controller.getProperties(),null,(nlsHolder.getLocale()!=null?nlsHolder.getLocale().toString():null),nlsHolder.getTimeZone());
    }

	/**
	 * Underlying xml hashmap builder for doKindPdfBasic
	 * @param h The Hash map to which the generated xml gets attached
	 */
	private void doKindPdfBasicHm(HashMap h,NLSHolder nlsHolder) {
		// Every exception in this method is logged and swallowed. doKindPdfBasic still applies the
		// template to whatever h holds by then.
		try {
			Logger.debug(CLASS_ID,"Building Report data into a hashmap",null);
			
			// populate labels into the hashmap
			Controller.addLabels(this,nlsHolder.getLocale(),h);
			// Copies the report name under a dotted key that the template reads.
			h.put(".REPORT_NAME",h.get("REPORT_NAME"));
			Report r            = (Report)h.get("REPORT");
			List columnsList= r.getColumns();
			
				// These lists belong to repDetails. The group-by step below removes entries from
				// them, and dataVector2d_1 gets rows inserted, so repDetails itself is changed.
				ArrayList exportHdg = repDetails.getExportHdg();
				List csvColWidths = repDetails.exportColWidths;
				
				ArrayList dataVector2d_1 = repDetails.getExportData2d_1();
				ArrayList dataVector2d_2 = repDetails.getExportData2d_2();
				List dataColFormatVect   = r.getColumnFormats();
				List alignMentList       = repDetails.cellAlign;
				int[][][]reportColorArray=repDetails.reportColorArray;
				int[][][]reportColorArray_2=repDetails.reportColorArray_2;
				int _verticalColsCount = repDetails.getVerticalColsCount();
				
				int totalFilters = 0;
				int normalFilters = 0;
				int mandatoryFilters = 0;
				
				// Counts the filter labels of both kinds. calcRowsPerHorTable gives that many row
				// slots of the first table to the filter lines.
				List filterLabelsNormal= (List) h.get("NORMAL_FILTER");
				if(filterLabelsNormal != null && filterLabelsNormal.size() > 0)
				{
					normalFilters = filterLabelsNormal.size();
				}
				List filterLabelsMandatory= (List)h.get("MANDATORY_FILTER");
				if(filterLabelsMandatory != null && filterLabelsMandatory.size() > 0)
				{
					mandatoryFilters = filterLabelsMandatory.size();
				}
				totalFilters = normalFilters + mandatoryFilters;
				
				// The parameter values go into h and are also copied into every header cell by
				// layoutHeader.
				HashMap paramMap = r.getParams().getParamSubstitutionHm();
				h.putAll(paramMap);
				
				boolean isGroupedBy = repDetails.isDataColHasAggr();
				Integer[] groupbyDisplayDataTypes=null;
				
				List columnsBasicInfo =r.getColumnResultTypes();
				
				//Expand the data to include group by'ed data
				int[] groupByArr=r.getGroupByArr();
				int[] groupByTypeArr=r.getGroupTypeArr();
				normalizeGroupTypes(groupByArr,groupByTypeArr);
				
				// Only the first heading row is trimmed of the group-total columns.
				ArrayList exportHdgRow = exportHdg == null ? null : (ArrayList)exportHdg.get(0);
				List groupByVec2d_1= repDetails.groupByVec2d_1;
				ArrayList groupByHdgs = new ArrayList();	//labels box
				int groupByTotalCol = 0;
				// Expansion runs only when repDetails has group-by data. Otherwise
				// groupbyDisplayDataTypes stays null and every row is laid out as RECORD_ROW.
				if(groupByVec2d_1 != null && groupByVec2d_1.size() > 0){
					// Counts the columns of group type 3. Their values move into group header
					// rows, so they are taken out of the table.
					for(int _i = groupByTypeArr.length - 1; _i >=0; _i--)
					{
						if(groupByTypeArr[_i] == 3)
							groupByTotalCol++;
					}
					
					//insert the group by totals
					groupbyDisplayDataTypes=insertGroupByTotals(dataVector2d_1,
															    groupByVec2d_1,
															    columnsList,
															    groupByArr,
															    groupByTypeArr,
															    groupByTotalCol
									                           );
					// Walks backwards so that removing index _i leaves the lower indexes still to
					// be visited unchanged. add(0, ...) keeps groupByHdgs in the original column
					// order.
					for(int _i = groupByTypeArr.length - 1; _i >=0; _i--)
					{
						if(groupByTypeArr[_i] == 3)
						{
							// While other columns remain, the type-3 column is dropped from the
							// heading, alignment, width, result-type and format lists, which keeps
							// them the same length.
							if(groupByTotalCol < exportHdgRow.size())
							{
								groupByHdgs.add(0,exportHdgRow.remove(_i));
								alignMentList.remove(_i);
								csvColWidths.remove(_i);
								columnsBasicInfo.remove(_i);
								dataColFormatVect.remove(_i);
							}
							else 
							{
								// Otherwise only the heading moves to groupByHdgs, and an empty
								// heading is appended so the heading row keeps its length.
								groupByHdgs.add(0,exportHdgRow.remove(_i));
								exportHdgRow.add("");
							}
						}
					}
					Logger.debug(CLASS_ID,"DATA SIZE "+dataVector2d_1.size(),null);
					Logger.debug(CLASS_ID,"DATA types SIZE "+groupbyDisplayDataTypes.length,null);	
				}
				//end of group by expansion
				int[] csvColWidthsPx =scaleColumnWidthsToPixels(csvColWidths);
				Logger.debug(CLASS_ID,"No of cols in the report: "+csvColWidthsPx.length,null);
				Logger.debug(CLASS_ID,"Rows in the report: "+dataVector2d_1.size(),null);
				// Determine the with/height of page from page orientaion
				String orientation = (String) h.get("PAGE_ORIENTATION");
				double pageHeight,pageWidth;
				// A4 sizes in cm: landscape is 29.7 x 21.0, and anything else, including a null
				// orientation, is portrait.
				if("landscape".equalsIgnoreCase(orientation)){
					//landscape
					pageWidth = 29.7;
					pageHeight =21.0;
				}else{
					//portrait (default)
					pageWidth = 21.0;
					pageHeight =29.7;
				}
				h.put(HK_PAGE_HEIGHT,String.valueOf(pageHeight));
				h.put(HK_PAGE_WIDTH,String.valueOf(pageWidth));
				Logger.debug(CLASS_ID,"Page orientation: "+orientation,null);
				
				// Portrait example: 29.7 - 2.5 - 2.5 = 24.7 cm per table. The first table gets
				// 24.7 - 1.8 = 22.9 cm, then 21.7 with a logo and 21.11 with the timestamp as
				// well.
				double tableHeight = pageHeight-MARGIN_TOP-MARGIN_BOTTOM;
				double headerHeight=tableHeight-REP_NAME;
									
				String imageURL=(String)h.get("LOGO_URL");
				if (imageURL !=null && imageURL.length()>0){
					// Found an image. Also include the Map to hold
					// the image file
				   HashMap imageMap=new HashMap();
					imageMap.put("LOGO_URL", h.get("LOGO_URL"));
				   	h.put("LOGO", imageMap);
					
					// The logo takes space only in the first table's height budget.
					headerHeight = headerHeight - LOGO_HEIGHT; // For the image
					Logger.debug(CLASS_ID,"Found Image"+headerHeight,null);
				}

				boolean showExportDataLabel=(repDetails.getExportTimestamp_2().length()>0);
				if(showExportDataLabel){
					// 0.59 cm is one single-sub-row height, which matches the ROW_HEIGHT given to
					// the data-set title in layoutDataSet.
					headerHeight = headerHeight - 0.59; // space for the timestamp
				}
				
				StringBuffer showDataLabel=new StringBuffer("false");
				StringBuffer _dataLabel_1 = new StringBuffer(repDetails.getExportDataLabel_1());

				//width that is available for the table data
				double tableWidth = pageWidth - MARGIN_LEFT - MARGIN_RIGHT;
				//how many pdf fo:table tags required in each row
				   int[]tablesPerRow=getTablesPerRow(tableWidth,csvColWidthsPx);
				   // tablesPerRow holds the column count of each vertical table. More than one
				   // entry means a row is split across several fo tables side by side.
				   boolean isFoTableBroken = tablesPerRow.length >1 ? true : false;
				// if table broken in pdf. Calculate the rows that can fit 
				  double[] foColWidthsPx=null;
				  int[] rowsPerHorizontalTable = null;
				  int[] maxSubRows = null;
				  int[] maxSubRows_2 = null;
				  int totalRows = 1;
				  // Only a split table gets proportional widths, wrapped sub-rows and height-based
				  // paging.
				  if (isFoTableBroken){ 
					 foColWidthsPx=modifyColWidthsToProportional(tablesPerRow,csvColWidthsPx,tableWidth);
					 // how many sub-rows in each row
					 maxSubRows=getMaxSubRowsPerRow(dataVector2d_1,foColWidthsPx);
					 // The sub-row count of the first heading row sets the header height of every
					 // table.
					 totalRows = getMaxSubRowsPerRow(exportHdg,foColWidthsPx)[0];
					 Logger.debug(CLASS_ID,"Caluclated max subrows per row",null);
					 // how many rows in each horizontal table
					 rowsPerHorizontalTable=calcRowsPerHorTable
					                        (tableHeight,headerHeight,totalRows,maxSubRows,totalFilters);
					 
					 for(int _i = 0; _i< rowsPerHorizontalTable.length;_i++)
					 {
						 Logger.debug(CLASS_ID,"Rows per Hor table are :" + rowsPerHorizontalTable[_i],null);
					 }
				 }else{
					// Without a split, every row counts as one sub-row and all rows go into a
					// single horizontal table.
					maxSubRows = new int[dataVector2d_1.size()];
					//assume that all rows have only one row
					for(int i=0;i<maxSubRows.length;i++)
						maxSubRows[i] = 1;
					rowsPerHorizontalTable = new int[1];
					rowsPerHorizontalTable[0] = dataVector2d_1.size();
				}				  

				// Encoding codes per column, indexed by column position in layoutDataSet.
				int [] htmlEncodingArr = Reportskindhtmlbasic.getHtmlEncoding(columnsList);
				String appURL = Controller.getProperty("SERVLET_URL");
				if(appURL == null) appURL = "";
				// A trailing slash is added so that hideLinks can append the download path
				// directly; an empty URL stays empty.
				if (appURL.length() > 0 && !appURL.endsWith("/"))
				{
					appURL = appURL + "/";
				}
				//now start constructing the data
				List horizantalTableList = layoutDataSet(
															tablesPerRow,
															rowsPerHorizontalTable,
															csvColWidthsPx,
															exportHdg,
															dataVector2d_1,
															totalRows,
															maxSubRows,
															showExportDataLabel,
															_dataLabel_1.toString(),
															alignMentList,
															reportColorArray,
															repDetails.reportTotal,
															columnsList,				// list of ReportColumn objects, using for display names of totals
															htmlEncodingArr,
															reportType,
															_verticalColsCount,
															isGroupedBy, // for groupby total coloring on displayDataTypes
															paramMap,
															groupbyDisplayDataTypes,
															groupByTotalCol,
															groupByTypeArr,
															groupByHdgs,
														   	this, 
														   	nlsHolder,
														    appURL
														  );
				//2 display set maps, one for each export data set
				HashMap[] displaySetArray = new HashMap[2];
				// Each display set holds its horizontal tables under HK_HTABLE.
				HashMap htmlTable = new HashMap();
				htmlTable.put(HK_HTABLE,horizantalTableList);
				displaySetArray[0] = htmlTable;
				//list type for the second export data
				List horizantalTableList_2 = null;
				// The second data set reuses the column split and foColWidthsPx of the first, and
				// repeats only the row paging for its own rows.
				if(dataVector2d_2 != null)
				{
					if (isFoTableBroken){ 
						 // how many sub-rows in each row
						 maxSubRows_2=getMaxSubRowsPerRow(dataVector2d_2,foColWidthsPx);
						 // how many rows in each horizontal table
						 rowsPerHorizontalTable=calcRowsPerHorTable
						                        (tableHeight,headerHeight,totalRows,maxSubRows_2,totalFilters);
						 for(int _i = 0; _i< rowsPerHorizontalTable.length;_i++)
						 {
							 Logger.debug(CLASS_ID,"Rows per Hor table are :" + rowsPerHorizontalTable[_i],null);
						 }
					 }else{
						maxSubRows_2 = new int[dataVector2d_2.size()];
						//assume that all rows have only one row
						for(int i=0;i<maxSubRows_2.length;i++)
							maxSubRows_2[i] = 1;
						rowsPerHorizontalTable = new int[1];
						rowsPerHorizontalTable[0] = dataVector2d_2.size();
					}				  
					horizantalTableList_2 = layoutDataSet(
															tablesPerRow,
															rowsPerHorizontalTable,
															csvColWidthsPx,
															exportHdg,
															dataVector2d_2,
															totalRows,
															maxSubRows_2,
															showExportDataLabel,
															repDetails.getExportDataLabel_2(),
															alignMentList,
															reportColorArray_2,
															repDetails.reportTotal,
															columnsList,				// list of ReportColumn objects, using for display names of totals
															htmlEncodingArr,
															reportType,
															_verticalColsCount,
															isGroupedBy, // for groupby total coloring on displayDataTypes
															paramMap,
															groupbyDisplayDataTypes,
															groupByTotalCol,
															groupByTypeArr,
															groupByHdgs,
														   	this, 
														   	nlsHolder,
														    appURL
														  );

					HashMap htmlTable2 = new HashMap();
					htmlTable2.put(HK_HTABLE,horizantalTableList_2);
					displaySetArray[1] = htmlTable2;
				}

				// Slot 1 stays null when there is no second data set.
				h.put("DISPLAY_SETS", displaySetArray);
				Logger.debug(CLASS_ID,"No. of HTABLES added to hashmap "+ horizantalTableList.size(),null);
				h.put("TIMESTAMP_1",repDetails.getExportTimestamp_1());
            
        } catch (Exception ex) {
			   // The message names doReportLayout, although the failure comes from
			   // doKindPdfBasicHm.
			   Logger.error(CLASS_ID,"-doReportLayout- Exception... "+ex.getMessage(),ex);
        }
    }

	

	/**
	 * Parses each width string; a non-numeric entry throws NumberFormatException. Example: "3"
	 * becomes 8, "0" stays 0 and "12" stays 12.
	 */
	static int[] scaleColumnWidthsToPixels(List columnWidths){
		int[] colWidthsPx = new int[columnWidths.size()];
		String _widthStr = null;
		int _widthInt = 0;
		for(int _i = columnWidths.size() - 1; _i >= 0 ;_i--)
		{
			_widthStr = (String)columnWidths.get(_i);
			_widthInt = Integer.parseInt(_widthStr);
			if(_widthInt != 0 && _widthInt < MIN_COL_WIDTH)
				_widthInt = MIN_COL_WIDTH;
			colWidthsPx[_i] = _widthInt;
		}
		return colWidthsPx;
	}
	/**
	 * Calculate the number of vertical pdf tables with which 
	 * a report row can be rendered
	 * 
	 *@param		   pdfTableWidth	width of the pdf table in cm
	 *@param		   colWidthsPx		column widths(in characters)
	 *@return         int[]	            Number of columns in each vertical table
	 * */
	 private static  int[] getTablesPerRow(double pdfTableWidth,int[] colWidthsPx){
		 double currentWidth=0.0;
		 int numTables=0;
		  ArrayList tableGroup = new ArrayList();
		  Logger.debug(CLASS_ID,"pdf table width in pixels is :"+pdfTableWidth,null);
			// For now, it just a straight calucaltion
			int colCntr=0;
			while(colCntr<colWidthsPx.length){
				// Converts characters to cm. Example: 50 characters are 50 * 0.1755 = 8.775 cm.
				double colWidth=colWidthsPx[colCntr]*font_size*CM_PER_POINT;
				currentWidth=currentWidth+colWidth;
				// A column that keeps the running width below the table width joins the current
				// vertical table.
				if (currentWidth<pdfTableWidth){
				  numTables++;
				  colCntr++;
				  continue;
				}
				// a single column wider than the table gets a table of its own,
				// otherwise the column starts the next table
				if (currentWidth == colWidth)
				{
				   // A single column wider than the table is written back as width 1 into the
				   // caller's array. Later it gets the full table width from
				   // modifyColWidthsToProportional, and layoutHeader reports it as "1".
				   colWidthsPx[colCntr]=1;
				   colCntr++;
				   numTables=1;
				}
				// A column that overflows a non-empty group is not consumed: the group is closed
				// and that column opens the next one. Example at 18.0 cm: widths 50, 40, 30 give
				// 8.775 + 7.02 = 15.795, then 21.06 overflows, so the result is [2, 1].
				tableGroup.add(new Integer(numTables));
				numTables=0;
				currentWidth=0;
 		     }
			// The last group is added only if it has a nonzero running width.
			if(currentWidth != 0)
				tableGroup.add(new Integer(numTables));
			int[]verticalTablesPerRow = new int[tableGroup.size()];
			for(int _i = tableGroup.size()- 1; _i >=0;_i--)
				verticalTablesPerRow[_i] = ((Integer)tableGroup.get(_i)).intValue();
		    return verticalTablesPerRow;
	 }

	 /**
	  * For each data row, finds how many wrapped sub-rows its tallest cell needs. Rows are at
	  * least 1, and columns of width 0 or past the row's end are skipped.
	  */
	 private static int[] getMaxSubRowsPerRow(ArrayList dataList,double[] colWidthsPx)
	 {
		 int[] maxSubRows = new int[dataList.size()];
		 for(int _i = 0 ;_i < dataList.size();_i++)
		 {
			int maxRow = 1;
			int initialMaxRow = maxRow;
			ArrayList dataRow = (ArrayList)dataList.get(_i);
	        for(int colCntr=0;colCntr < colWidthsPx.length;colCntr++)
			{
				 String displayData = "";
				 double currWidth = 0d;
				 if(colWidthsPx[colCntr] > 0 && colCntr < dataRow.size())
				 {
					displayData = (String) dataRow.get(colCntr);				
					// Text width in cm, counting one extra character. Example: 99 characters give
					// 100 * 0.1755 = 17.55 cm.
					currWidth = (displayData.length() + 1) *font_size *CM_PER_POINT;
					if(colWidthsPx[colCntr] <= currWidth)
					{
						// Against an 8.0 cm column, ceil(17.55 / 8.0) = 3 sub-rows.
						if((int)Math.ceil(currWidth/colWidthsPx[colCntr]) > maxRow)
							maxRow = (int)Math.ceil(currWidth/colWidthsPx[colCntr]);
					} 
				 }
			}
			maxSubRows[_i] = maxRow;
		 }
		return maxSubRows;
	}

	
	/**
	 * A simple wrapper to return the value from a two dimentional array when
	 * rows given as horizantal table and col number in the table
	 * @param horTableNum		horizantal table Num
	 * @param rowInTable		row in the table
	 * @param rowsPerTableAr	array containing number of rows per table
	 * @return rowNum a simple conversion
	 */
	private static int getDataRowIndex(int horTableNum,int rowInTable,int[] rowsPerTableAr){
		int rowNum =0;
		// Adds up the rows of the earlier horizontal tables. Example: with [35, 40, 40], table 2
		// row 3 is data row 35 + 40 + 3 = 78.
		for (int z=0; z < horTableNum;z++){
			rowNum += rowsPerTableAr[z];
		}
		rowNum += rowInTable;
		return rowNum;
	}
	
	/**
	 * With fixed  page size for a pdf output(less info),
	 * determine the way a page can be broken into multiple pieces
	 * @param  tableHeight       height available for a table on a page
	 * @param  headerHeight      height available for the first table
	 * @param  totalRows         sub-rows of the column headers
	 * @param  rowSizes          sub-rows of each data row
	 * @param  totalFilters      number of filter lines shown above the first table
	 * @return int[]             Number of rows per horizantal table
	 */  
	private static int[] calcRowsPerHorTable(double tableHeight,
	                                         double headerHeight,
	                                         int totalRows,
	                                         int[] rowSizes,
	                                         int totalFilters){
		   // height for column headers in each vertical table
		   double headerHeightCurrent=((ROW_HEIGHT*totalRows)+PADDING_HEIGHT);
          ArrayList verHorTables = new ArrayList();
		   int totalDataRows=rowSizes.length;
		   int verTableCounter = 0;
		   int dataRowCounter=0;
		   while(dataRowCounter<totalDataRows){
			 int rowsInTable = 0;
			 // current available height for data rows
			 double currentFreeSpace = verTableCounter == 0 ? headerHeight-headerHeightCurrent : tableHeight-headerHeightCurrent;
			 // A row is taken only while the space left is strictly greater than its height. With
			 // 0.59 cm rows, 22.31 cm takes 37 rows (0.48 cm left over) and 24.11 cm takes 40
			 // rows.
			 while(dataRowCounter<totalDataRows && currentFreeSpace>((ROW_HEIGHT*rowSizes[dataRowCounter])+PADDING_HEIGHT)){
				rowsInTable++;
				currentFreeSpace=currentFreeSpace-((ROW_HEIGHT * rowSizes[dataRowCounter])+PADDING_HEIGHT);
				dataRowCounter++;
			 }
			 // A row taller than a whole table still gets a table of its own, so the loop always
			 // moves forward.
			 if(rowsInTable ==0){// One row too big for a page.
				 dataRowCounter++;
				 rowsInTable=1;
			 }
			// the filter lines take the place of rows in the first table
			if(verTableCounter == 0 && totalFilters > 0 && dataRowCounter != totalDataRows)
			{
				// Only in the first table, and only if rows remain, the filter lines push rows
				// back to the next table. Example: 37 fitting rows with 2 filters leave 35 rows.
				int _taken = Math.min(totalFilters, rowsInTable);
				rowsInTable = rowsInTable - _taken;
				dataRowCounter = dataRowCounter - _taken;
			}
			//add the number of rows in current vertical table to the list
			verHorTables.add(new Integer(rowsInTable));
			verTableCounter++;
		 }
		int []candiesArr= new int[verHorTables.size()];
		for(int _i = verHorTables.size() - 1;_i >= 0;_i--)
			candiesArr[_i] = ((Integer)verHorTables.get(_i)).intValue();
		return candiesArr;
  }
	private static int strAvgLength(String string)
	{
		return 0;
	}

	/**
	 * Scales the column widths so that the columns of each vertical table
	 * fill the given table width.
	 * @param tablesPerRow	number of columns in each vertical table
	 * @param colWidthsPx	column widths(in characters)
	 * @param tableWidth	width of the pdf table in cm
	 * @return column widths in cm
	 */
	private static double[] modifyColWidthsToProportional(int[] tablesPerRow,int[] colWidthsPx,double tableWidth)
	{
		double[] tableWidths = new double[tablesPerRow.length];
		double[] foColWidths = new double[colWidthsPx.length];
		int startCol = 0;
		for(int tableCntr = 0; tableCntr < tablesPerRow.length; tableCntr++)
		{
			for(int colCntr = 0; colCntr < tablesPerRow[tableCntr]; colCntr++)
				tableWidths[tableCntr] += (double)colWidthsPx[startCol + colCntr];
			for(int colCntr = 0; colCntr < tablesPerRow[tableCntr]; colCntr++)
				foColWidths[startCol + colCntr] = colWidthsPx[startCol + colCntr] * tableWidth / tableWidths[tableCntr];
			startCol += tablesPerRow[tableCntr];
		}
		return foColWidths;
	}
	
	private static List layoutDataSet(
										int[]rowsPerVertTables,      
										int[]rowsPerHorizontalTable,
										int[]csvColWidthsPx,
										ArrayList headings,
										ArrayList dataVector2d,
										int totalRows,
										int[] maxSubRows,
										boolean showExportDataLabel,
										String dataLabel,
										List alignMentList,
										int[][][]reportColorArray,
										ArrayList reportTotal,
										List columnsList,				// list of ReportColumn objects
										int[] htmlEncodingArr,
										int reportType,
										int _verticalColsCount,
										boolean isGroupedBy, // for groupby total coloring
										Map paramMap,
										Integer[] groupbyDisplayDataTypes,
										int groupByTotalCol,
										int[] groupByTypeArr,
										List groupByHdgs,
									    Object obj, 
										NLSHolder nlsHolder,
									    String appURL
									)
	{
	      // rowsPerVertTables holds column counts per vertical table, and rowsPerHorizontalTable
	      // holds data-row counts per horizontal table.
	      int numVerticalTables = rowsPerVertTables.length;
		  int numHorTables      = rowsPerHorizontalTable.length;
		  // labels copied into every cell
		  HashMap labelMap = new HashMap();
		  // Every cell map starts as a shallow clone of these labels.
		  Controller.addLabels(obj,nlsHolder.getLocale(),labelMap);
		   //Hashmap for alternate shading
		   HashMap zebraColorMap = new HashMap();
		 for (int x=0; x < rowsPerVertTables.length;x++){
			 Logger.debug(CLASS_ID,"Cols per table :"+rowsPerVertTables[x],null);
		 }

		Logger.debug(CLASS_ID,
		             "No. of Vertical Tables in each Hor table :"+ numVerticalTables,
					 null);
		Logger.debug(CLASS_ID,
		             "No. of Horizantal Tables :"+ numHorTables,
					 null);


		//header data of each vertical table [noOfTab][noOfRows]
		HashMap[][] headingInfoArr = new HashMap[rowsPerVertTables.length][];
		// Assign each column to a vertical table
		int posCtr = 0;
		// Each vertical table gets header maps covering its own slice of columns, starting at
		// posCtr.
		for (int vTableCounter = 0; vTableCounter< rowsPerVertTables.length;vTableCounter++){
			headingInfoArr[vTableCounter] = layoutHeader(
			                                 rowsPerVertTables,
										     posCtr,
										     vTableCounter,
										     totalRows,
										     headings,
										     csvColWidthsPx,
										     alignMentList,
										     reportType,
										     _verticalColsCount,
										     paramMap
										     );
			posCtr = posCtr + rowsPerVertTables[vTableCounter];
		}
		
		List mainRowList = new ArrayList(numHorTables);
		//Now, the master loop, where the data layout takes place - combining headers and data cell.
		boolean isColorOn = false;
		int groupCounter = 0;
		for(int rowCntr=0; rowCntr < numHorTables;rowCntr++){
			// first column of the current vertical table
			int colOffset=0;
			List yList = new ArrayList(numVerticalTables);
			// each vertical table restarts the shading and the group count of this horizontal table
			boolean tZebraColor = isColorOn;
			// Each vertical table of one horizontal table shows the same rows, so each one
			// restarts from the same shading and group count. The last one leaves the state ready
			// for the next horizontal table.
			int tGroupCounter = groupCounter;
			for(int vertRowCntr=0; vertRowCntr < numVerticalTables;vertRowCntr++){
				isColorOn = tZebraColor;
				groupCounter = tGroupCounter;
				HashMap[] headingArray = headingInfoArr[vertRowCntr];
				// only for the first table add display_set_title
				HashMap displaySetTitle =null; 
				// The data-set title appears only above the first horizontal table and spans all
				// columns of the vertical table.
				if((rowCntr==0) && (showExportDataLabel)){
					displaySetTitle = new HashMap();
					displaySetTitle.put(".SET_TITLE",dataLabel);
					displaySetTitle.put(HK_COLSPAN,String.valueOf(rowsPerVertTables[vertRowCntr]));
				    displaySetTitle.put(HK_ROW_HEIGHT,String.valueOf(0.59));
				}
				
				
				// main set, which will hold all rows here
				List mainSetList    = new ArrayList(rowsPerHorizontalTable[rowCntr]);
				HashMap firstRowMap = null;
				
				for(int tablCntr=0;tablCntr < rowsPerHorizontalTable[rowCntr];tablCntr++){
					List rowInHorTable =new ArrayList(rowsPerVertTables[vertRowCntr]);
					int tempRowDataCnt=getDataRowIndex(rowCntr,tablCntr,rowsPerHorizontalTable);
					// Guards against a row index past the end of the data set.
					if(tempRowDataCnt >= dataVector2d.size()){
						break;
					}
					ArrayList dataRow=(ArrayList)dataVector2d.get(tempRowDataCnt);
					HashMap tempRowMap=new HashMap();
					Integer rowType=RECORD_ROW;
					// groupCounter counts the header and footer rows met so far. It is used below
					// to map a data index back to the colour rows, which cover ordinary rows only.
					if(groupbyDisplayDataTypes != null && tempRowDataCnt < groupbyDisplayDataTypes.length)
					{
						if(groupbyDisplayDataTypes[tempRowDataCnt] == RECORD_GROUP_HEADER)
						{
							// The row map is stored under its own key, which gives the template a
							// non-null GROUP_HEADER entry holding this row's values.
							tempRowMap.put("GROUP_HEADER", tempRowMap);
							rowType = RECORD_GROUP_HEADER;
							groupCounter++;
							tempRowMap.put("HEADER_INFO", headingArray);
						}
						else if(groupbyDisplayDataTypes[tempRowDataCnt] == RECORD_GROUP_FOOTER)
						{
							tempRowMap.put("GROUP_FOOTER", tempRowMap);
							rowType = RECORD_GROUP_FOOTER;
							groupCounter++;
							tempRowMap.put("HEADER_INFO", headingArray);
						}
					}
					
					for (int colCntr=0;colCntr<rowsPerVertTables[vertRowCntr];colCntr++){
					
						HashMap colMap=(HashMap)labelMap.clone();
						
						try{
							String data = "";
							// Missing cells are empty in ordinary and footer rows. A group header
							// gets no cell maps after its last value, because its last cell spans
							// the rest of the table.
							if(dataRow != null && (colCntr + colOffset)  < dataRow.size())
							{
								data=(String)dataRow.get(colCntr+colOffset);
							}
							else if(rowType == RECORD_GROUP_HEADER)
							{
								// group headers get no cells beyond their data
								continue;
							}
							
							
							// The property is read for each cell. Any value other than "no",
							// including an absent property, wraps cell text in CDATA.
							String checkCdata = Controller.getProperties().getProperty("WRAP_TABLE_DATA_IN_CDATA");
							
							boolean isCdata = !"no".equalsIgnoreCase(checkCdata);
							
							// Crosstab cells and columns with encoding below 5 are treated as
							// plain text. Without CDATA the text is escaped with doCsvRemove and
							// htmlEncode.
							if(reportType == 2 || htmlEncodingArr[colCntr + colOffset] < 5)
							{
								if(isCdata)
									colMap.put(".TABLE_DATA" , XmlUtils.wrapInCDATA(data));
								else 
									colMap.put(".TABLE_DATA", HttpUtils.htmlEncode(Reportskindnonhtmlbasic.doCsvRemove(data,Reportskindnonhtmlbasic.xmlEscapeArray)));
							}
							else
							{
								// The raw value is kept before hideLinks replaces it with plain
								// text, an empty string or a download URL.
								colMap.put(".TABLE_DATA_WITH_TAGS",data);
								
								data = hideLinks(data,htmlEncodingArr[colCntr + colOffset],appURL);
								// For type 8 the cell holds the download URL, and IMAGE_DATA
								// points at the cell map itself.
								if(htmlEncodingArr[colCntr + colOffset] == 8)
								{
									colMap.put(".TABLE_DATA", data);
									colMap.put("IMAGE_DATA", colMap);
								}
								else
								{
									if(isCdata)
										colMap.put(".TABLE_DATA" , XmlUtils.wrapInCDATA(data));
									else
										colMap.put(".TABLE_DATA", data);
								}
							}
							
							colMap.put(HK_ALIGN,alignMentList.get(colCntr+colOffset));//- HK_ALIGN
							if(rowType == RECORD_GROUP_HEADER)
							{
								
								// The last header value spans the rest of the vertical table.
								// Example: 6 columns, a 2-value header and colOffset 0 give a
								// colspan of 6 - 1 = 5 on the second cell.
								if((colCntr+colOffset) == dataRow.size() - 1)
								{
									int tmpColSpan = rowsPerVertTables[vertRowCntr] - colCntr;
									Logger.debug(CLASS_ID,"Header colspan :"+tmpColSpan,null);
									HashMap tmHashMap =new HashMap(1);
									tmHashMap.put(HK_COLSPAN,String.valueOf(tmpColSpan));//- HK_COLSPAN
									colMap.put("HEADER_COLSPAN",tmHashMap);				//- HEADER_COLSPAN
									colMap.put(HK_ALIGN,"START");							//- HK_ALIGN
								}
								if((colCntr+colOffset) < groupByHdgs.size())
									colMap.put("GROUP_LABEL",groupByHdgs.get(colCntr+colOffset));//- GROUP_LABEL							
							}
							int chartColor = 0;
							int fillColor = 0;
							if(rowType == RECORD_ROW)
							{
								// Example: rows H, R, R, F, R put the last R at index 4 with
								// groupCounter 2, so it uses colour row 2. The column index is
								// shifted right by the group-total columns, which were removed
								// from the data but not from the colour array.
								int _idx = tempRowDataCnt - groupCounter;
								int colCnt = colCntr+colOffset + groupByTotalCol;
								if(colCnt < reportColorArray[_idx].length)
								{
									chartColor = reportColorArray[_idx][colCnt][0];
									fillColor = reportColorArray[_idx][colCnt][1];
								}
							}
							
							// A nonzero colour value v selects legendColors[v - 1]. Zero means no
							// colour, and the number stays black.
							if(chartColor != 0)
							{
								colMap.put(HK_NUM_COLOR,Dashboardview.legendColors[chartColor - 1]);//- HK_NUM_COLOR
							}
							else
								colMap.put(HK_NUM_COLOR,"#000000");
								
							if(fillColor != 0)
							{
								colMap.put(HK_NE_FILL_COLOR,BGCOLOR_PREFIX+Dashboardview.legendColors[fillColor - 1]+BGCOLOR_POSTFIX);//- HK_NE_FILL_COLOR
							}
						
							if(reportType == 2)
								applyCrosstabStyle(colMap,colCntr+colOffset,dataRow.size(),_verticalColsCount,tempRowDataCnt,dataVector2d.size(),isGroupedBy,zebraColorMap);
							
						}catch(ArrayIndexOutOfBoundsException ae){
							// Only array index errors are caught. The cell map is still added with
							// whatever it received before the failure.
							Logger.error(CLASS_ID,"Error While generating hashmap from the report "+ ae,null); 
						}
						
						rowInHorTable.add(colMap);
					}
					
					tempRowMap.put("AROW",rowInHorTable);
					// Example: 3 sub-rows give 0.37 * 3 + 0.22 = 1.33 cm.
					tempRowMap.put(HK_ROW_HEIGHT,""+(ROW_HEIGHT*(maxSubRows[tempRowDataCnt])+PADDING_HEIGHT)); // for multi sub rows in a single row
					
					tempRowMap.put("RECORD_TYPE",rowType);
					// Only ordinary rows toggle the shading. The first ordinary row is unshaded
					// and every second one after it carries the shared empty zebraColorMap as a
					// non-null marker.
					if(rowType == RECORD_ROW)
					{
						if(isColorOn == true)
						{
							tempRowMap.put(HK_ZEBRA_COLOR,zebraColorMap);//- HK_ZEBRA_COLOR
						}					
						isColorOn = !isColorOn;
						
					}
					
					mainSetList.add(tempRowMap);	// then after completion of filling up col data, one row is added here.
				}
				Logger.debug(CLASS_ID,"No. of arows added to hashmap "+ mainSetList.size(),null);
				HashMap htmlPdfTable = new HashMap();
				// Every vertical table except the very first gets the non-null page-break marker.
				if(rowCntr == 0 && vertRowCntr == 0)
					htmlPdfTable.put(HK_TABLE_PAGE_BREAK,null);
				else
					htmlPdfTable.put(HK_TABLE_PAGE_BREAK,zebraColorMap);//- HK_TABLE_PAGE_BREAK
				htmlPdfTable.put(HK_HEADER_WIDTHS,headingArray);
				htmlPdfTable.put("HEADER_INFO",headingArray);
				htmlPdfTable.put("DISPLAY_SET_TITLE",displaySetTitle);//- DISPLAY_SET_TITLE
				htmlPdfTable.put("MAIN_ROW",mainSetList);//- MAIN_ROW
				
				//Do not include the report total data for crosstab report
				if (reportType != 2)
				{
					// Report totals go only under the last horizontal table, and only when no
					// data-set label is shown. colOffset still points at this vertical table's
					// first column.
					if(rowCntr == numHorTables - 1 && !showExportDataLabel)
					{
						HashMap foFooterMap = layoutReportFooter(vertRowCntr,colOffset,rowsPerVertTables,columnsList,reportTotal,alignMentList,groupByTypeArr);
						if(foFooterMap != null)
							Controller.addLabels(obj,nlsHolder.getLocale(),foFooterMap);
						htmlPdfTable.put("REPORT_FOOTER",foFooterMap);//- REPORT_FOOTER
					}
				}
				// Moves to the first column of the next vertical table.
				colOffset=colOffset+rowsPerVertTables[vertRowCntr];
				Logger.debug(CLASS_ID,"No. of cols added :"+ colOffset,null);
				yList.add(htmlPdfTable);
			}
			HashMap firstColumnMap = new HashMap();
			firstColumnMap.put("VTABLE",yList);//- VTABLE
			// One entry per horizontal table, each listing its vertical tables under VTABLE.
			mainRowList.add(firstColumnMap);
			Logger.debug(CLASS_ID,"No. of VTABLES added to hashmap "+ yList.size(),null);
		}
		return mainRowList;
	}
	/**
	  * Creates an array of hashmaps that will have the header information
	  * as well as the user friendly names of the headers.
	  */
	  private static HashMap[] layoutHeader(
	   						        int[]rowsPerVertTables,
	   						        int posCtr,
								    int vTableCounter,
								    int totalRows,
								    ArrayList headings,
								    int[] csvColWidthsPx,
								    List alignMentList,
								    int reportType,
								    int _verticalColsCount,
								    Map paramMap
								    )
	  {
		// Same formula as the header height in calcRowsPerHorTable, so the space reserved there
		// matches what is rendered.
		double dblHeaderHeight = (ROW_HEIGHT *totalRows)+PADDING_HEIGHT;
		String headerHeight = ""+dblHeaderHeight;
		HashMap headingArray [] = new HashMap[headings.size()];
		
		for (int headerCntr=0; headerCntr < headings.size();headerCntr++)
		{
			ArrayList rowMap = (ArrayList)headings.get(headerCntr);
			HashMap hmcols[] = new HashMap[rowMap.size()];
			for (int colCntr=0 ; colCntr < rowsPerVertTables[vTableCounter]; colCntr++)
			{
				HashMap pdfColHeaderMap=new HashMap();
				
				try {
				   // Heading text is set only where the heading row has a value. Width, alignment
				   // and parameters are set for every column of the slice.
				   if((colCntr+posCtr) < rowMap.size())
					pdfColHeaderMap.put(".USER_NAME",rowMap.get(colCntr+posCtr));
				  // The width may be 1 where getTablesPerRow rewrote an over-wide column.
				  pdfColHeaderMap.put(HK_COL_WIDTH,String.valueOf(csvColWidthsPx[colCntr+posCtr]));//-HK_COL_WIDTH
				  pdfColHeaderMap.put(HK_ALIGN_HDG,alignMentList.get(colCntr+posCtr));//-HK_ALIGN_HDG
				  pdfColHeaderMap.putAll(paramMap);
				} catch(ArrayIndexOutOfBoundsException ae) {
					Logger.error(CLASS_ID,"Error While generating hashmap from the report",null); 
                }
			   	HashMap hmTable = new HashMap();
			   	// In a crosstab, only the first _verticalColsCount columns of the first vertical
			   	// table count as heading cells (HK_HROW); every other column is stored under AROW.
			   	if(reportType == 2 && (colCntr >= _verticalColsCount || vTableCounter != 0))
			   		hmTable.put("AROW",pdfColHeaderMap);//- AROW
			   	else
			   		hmTable.put(HK_HROW,pdfColHeaderMap);//- HK_HROW
				hmcols[colCntr] = hmTable;
			}
				
			HashMap hmHeader = new HashMap();
			hmHeader.put("HEADER_ROW",hmcols);//- HEADER_ROW
			hmHeader.put(HK_HEADER_HEIGHT,headerHeight);//- HK_HEADER_HEIGHT
			headingArray [headerCntr] = hmHeader;
		}
		
		  return headingArray;
	 }

	/**
	 * creates a hash Map for to create "fo:table-footer" in the report. 
	 * 
	 * @param vertRowCntr		tabular row number
	 * @param posCtr			colCounter
	 * @param rowsPerVertTables	no of columns for each tabular row
	 * @param reportTotal		2 Dimensional vector containing the report totals per column
	 * @param alignMentList		list containing column alignment values
	 * 
	 * @return hash Map for creating the "fo:table-body" node, or null without report totals. 
	 */
	private static HashMap layoutReportFooter(int vertRowCntr,int posCtr,int[] rowsPerVertTables,
										List columnsList,ArrayList reportTotal,List alignMentList,int[] groupByTypeArr)
	{
		HashMap footerMap = new HashMap();
		footerMap.put(HK_ALIGN,"center");//-HK_ALIGN
		// Without report totals the method returns null, and layoutDataSet then adds no labels to
		// the footer.
		if(reportTotal != null && reportTotal.size() >= 1)
		{
			ArrayList totalReportDataRow = (ArrayList)reportTotal.get(0);
			ArrayList reportTotalArr = new ArrayList();
			//different index for each type of total
			int indexNum = 0;
			int group_columnCount = 0;
			int sizeOfHeadersColumn = rowsPerVertTables[vertRowCntr];
			ReportColumn columnObj = null;
			
			// Totals are stored in column order, with one entry per aggregate. Example: posCtr 4,
			// with a sum on column 1 and a sum and an average on column 3, makes indexNum 3, so
			// column 4's first total is read at index 3.
			for(int i=0;i<posCtr;i++){
				columnObj = (ReportColumn)columnsList.get(i);
				if(columnObj.isSumAggr()){
					indexNum = indexNum + 1;
				}
				if(columnObj.isCountAggr()){
					indexNum = indexNum + 1;
				}
				if(columnObj.isAvgAggr()){
					indexNum = indexNum + 1;
				}
				if(columnObj.isMaxAggr()){
					indexNum = indexNum + 1;
				}
				
				if(columnObj.isMinAggr()){
					indexNum = indexNum + 1;
				}
				// groupByTypeArr is indexed by the original columns and counts the group-total
				// columns before this vertical table.
				if(groupByTypeArr[i] == 3)
				{
					group_columnCount++;
				}
			}
			for(int i=0;i<sizeOfHeadersColumn;i++)
			{
				//add the total text to the column with
				String _alignment = (String)alignMentList.get(posCtr+i);
				// The footer cell index is moved left by those group-total columns.
				// addTotalFooterRow skips negative positions.
				int _prevStartCol = i-group_columnCount;
				
				columnObj = (ReportColumn)columnsList.get(posCtr+i);
				// Aggregates are read in the fixed order sum, count, avg, max, min, which must
				// match the order of the totals row.
				if(columnObj.isSumAggr()){
					addTotalFooterRow
									 (reportTotalArr,_prevStartCol,columnObj.getSumLabel(),
										(String)totalReportDataRow.get(indexNum), footerMap,_alignment,sizeOfHeadersColumn);	
					indexNum = indexNum + 1;
				}
				
				if(columnObj.isCountAggr()){
					addTotalFooterRow
					 			(reportTotalArr,_prevStartCol,columnObj.getCountLabel(),
									(String)totalReportDataRow.get(indexNum), footerMap,_alignment,sizeOfHeadersColumn);	
					indexNum = indexNum + 1;
				}
				
				
				if(columnObj.isAvgAggr()){
					addTotalFooterRow
					 		(reportTotalArr,_prevStartCol,columnObj.getAvgLabel(),
								(String)totalReportDataRow.get(indexNum), footerMap,_alignment,sizeOfHeadersColumn);	
					indexNum = indexNum + 1;
				}
				
				if(columnObj.isMaxAggr()){
					addTotalFooterRow
								 (reportTotalArr,_prevStartCol,columnObj.getMaxLabel(),
									(String)totalReportDataRow.get(indexNum), footerMap,_alignment,sizeOfHeadersColumn);	
					indexNum = indexNum + 1;
				}
				
				
				if(columnObj.isMinAggr()){
					addTotalFooterRow
								 (reportTotalArr,_prevStartCol,columnObj.getMinLabel(),
								(String)totalReportDataRow.get(indexNum), footerMap,_alignment,sizeOfHeadersColumn);	
					indexNum = indexNum + 1;
				}
			}
			HashMap footerRowMap = new HashMap();
			footerRowMap.put("MAIN_ROW",reportTotalArr);//- MAIN_ROW
			// The footer spans all columns of the vertical table.
			footerRowMap.put(HK_COLSPAN,String.valueOf(sizeOfHeadersColumn));//- HK_COLSPAN
			return footerRowMap;
		}else
		{
			return null;
		}
	}
	
	// places a total in the first of up to five footer rows whose cell is still free
	private static void addTotalFooterRow(List reportTotalArr,int startCol,
							String repTotalLabel,
							String repTotalValue,
						 	HashMap repTotalArr,
						 	String _alignment,
						 	int sizeOfHeadersColumn)
	{
		// A negative position has no cell in this vertical table, so the total is dropped.
		if(startCol < 0)
			return;
		// Up to five footer rows, one per aggregate kind, so a column with both a sum and an
		// average puts them in rows 0 and 1.
		for(int _recordCol = 0; _recordCol < 5; _recordCol++)
		{
			if(reportTotalArr.size() <= _recordCol)
				reportTotalArr.add(new HashMap());
			HashMap _recordColHm = (HashMap)reportTotalArr.get(_recordCol);
			List reportTotalEntry = (List) _recordColHm.get("AROW");
			if(reportTotalEntry == null)
			{
				reportTotalEntry = new ArrayList();
				_recordColHm.put("AROW",reportTotalEntry);//-AROW
			}
			if(reportTotalEntry.size() <= startCol)
			{	
				// New rows are filled with the footerMap placeholder up to the table width, which
				// marks every cell as free.
				for(int _j = reportTotalEntry.size(); _j < sizeOfHeadersColumn; _j++)
				{
					reportTotalEntry.add(repTotalArr);
				}
			}
			// Identity comparison: a cell is free only while it still holds the placeholder map.
			// If all five rows are taken at this column, the total is not placed.
			if((HashMap)reportTotalEntry.get(startCol) == repTotalArr)
			{
				HashMap reportTotalMap = new HashMap();
				reportTotalEntry.set(startCol,reportTotalMap);
				reportTotalMap.put("LABEL",repTotalLabel);//- LABEL
				reportTotalMap.put(".TABLE_DATA",repTotalValue);
				reportTotalMap.put(HK_ALIGN,_alignment);
				break;
			}
		}
			
	}
	
	
	/**
	 * Prepares a cell of the given column type for the pdf output: types 6 and 7
	 * give an empty cell, types 8 and 9 a download link, all others the text without tags.
	 */		
	public static String hideLinks(String data,int fileType,String appURL)
	{
		if(fileType == 6 || fileType == 7)
		{
			return "";
		}
		if(fileType == 8 || fileType == 9)
		{
			data = Reportskindhtmlbasic.stripDocType(data);
			return appURL + "Newdownloadnoaccess?db_value="+HttpUtils.urlEncode(data);
		}
		// Turns line breaks into newlines and then drops everything between "<" and ">". Example:
		// "<b>Total</b><br>5" becomes "Total\n5". Commas are tokens too but are kept, since only
		// angle brackets change the state.
		data = Reportsutils.doSearchReplace(Reportsutils.doSearchReplace(data,"<br>","\n"),"<BR>","\n");
		StringTokenizer wordsTok=new StringTokenizer(data,"<,>",true);
		StringBuffer sb = new StringBuffer();
		boolean insideTag=false;
		while(wordsTok.hasMoreTokens()){
			String nextToken=wordsTok.nextToken();
			if("<".equals(nextToken)){
			    insideTag=true;
			    continue;
			}else if((">".equals(nextToken))){
			   insideTag=false;
			   continue;
			}
			if (!insideTag){
			    sb.append(nextToken);
			}
		}
		return sb.toString();
	}
	
	/**
	 * True only when fmtId equals one of the four entries of NO_ENCODING_FORMAT_MASK_SET.
	 */
	static boolean isHideFormat(String fmtId){
		for(int i=0;i<NO_ENCODING_FORMAT_MASK_SET.length;i++){
			if (NO_ENCODING_FORMAT_MASK_SET[i].equals(fmtId)){
			    return true;
	        }
		}
		return false;
	}
	 // Insert group by headers and totals into the data
	 private static Integer[] insertGroupByTotals
									(
											ArrayList dataVect2d, //all record data in list
											List groupbyVect,// specfy point to add display data list
											List columnsList,
								            int[] groupByIntArr2,
								            int[] groupTypeIntArr,
									  		int group_columnCount
								     )
	 {
  	
		 	// Inserts header and footer rows into dataVect2d in place and returns a type per
		 	// resulting row, index for index.
		 	Object[] groupbyIntVect=null;
			List groupbyDisplayDataTypes=new ArrayList(dataVect2d.size());
			int ioffset=groupByIntArr2.length;
			int [][] groupbyRowsInfoArr=Reportskind.getGroupByRowsCount(groupbyVect);
			int [][] groupbyColInfoArr=Reportskind.getGroupByColumnIndexes(groupByIntArr2,groupbyVect.size());
			List aggregateInfo=Reportskind.getGroupByAggrIndexes(columnsList,groupTypeIntArr);
			int groupByTotalsCountArr[] = new int[groupbyRowsInfoArr.length];
			
			// For each group level, counts its columns of type 3; only levels with such columns
			// get header rows.
			for(int i1 = 0; i1 < groupbyRowsInfoArr.length; i1++)
			{
				int noOfAggr = 0;
				for(int j1 = 0 ; j1 < groupTypeIntArr.length; j1++)
				{
					if(groupByIntArr2[j1] == (i1+1) && groupTypeIntArr[j1] == 3)
					{
						noOfAggr = noOfAggr + 1;
					}
				}
				groupByTotalsCountArr[i1] =noOfAggr;
			}
		int totalSize=dataVect2d.size();
		ArrayList dataVector;
		int currRowNum=0;
	      // actualRowNum counts the original rows from 1. currRowNum is the 0-based position of
	      // that row in the growing list.
	      for(int actualRowNum=1;actualRowNum<=totalSize;actualRowNum++) {
			for(int i=0;i<groupbyRowsInfoArr.length;i++){
				int groupAggrCount = groupByTotalsCountArr[i];
				// A result other than -1 is treated as this row starting a group at level i.
				// Repeated type-2 values are blanked first, then a header row is inserted before
				// the row.
				int rowForGroup=Reportskind.getGroupSetIndex(actualRowNum,false,groupbyRowsInfoArr[i]);
				if(rowForGroup != -1)
					supressGroupRepeats(dataVect2d,i,groupByIntArr2,groupTypeIntArr,rowForGroup,groupbyRowsInfoArr,currRowNum);
				if (rowForGroup!=-1 && groupAggrCount > 0){
					dataVector =addGroupByHeaders(dataVect2d,groupByIntArr2,groupTypeIntArr,groupbyRowsInfoArr,groupByTotalsCountArr,currRowNum,i,rowForGroup);
					groupbyDisplayDataTypes.add(RECORD_GROUP_HEADER);
					dataVect2d.add(currRowNum++,dataVector);
					
				}
				
			 }
			// Types are appended in the same order as the rows are placed: headers, then the row,
			// then footers. This keeps the type list parallel to dataVect2d.
			groupbyDisplayDataTypes.add(RECORD_ROW);
			// Inner levels first, so an inner group's footers come before the outer group's when
			// both end on the same row. A level's entry equal to actualRowNum ends that group
			// here.
			for(int i=groupbyRowsInfoArr.length-1;i>=0;i--){
    			ArrayList listObjVector = (ArrayList)groupbyVect.get(i);
				for(int k=0;k < groupbyRowsInfoArr[i].length;k++)
				{
					if(groupbyRowsInfoArr[i][k] == actualRowNum )
					{
						
						currRowNum = insertGroupFooter(dataVect2d,aggregateInfo,ioffset,currRowNum,groupbyColInfoArr[i][0],
												   	   (ArrayList)listObjVector.get(k),groupbyDisplayDataTypes,group_columnCount,columnsList);
						break;	
					}
				}
	
			 }	
             // Moves past the current data row. The footer inserts have already advanced
             // currRowNum to the last footer.
             currRowNum++;
        }
        Logger.debug(CLASS_ID,"actualRowNum/currRowNum "+totalSize+"/"+currRowNum,null);
        Logger.debug(CLASS_ID,"dataVect2d after group insert "+dataVect2d,null);
        groupbyIntVect = groupbyDisplayDataTypes.toArray();
        Integer[] groupbyTypes=new Integer[groupbyIntVect.length];
        for (int j=0;j<groupbyIntVect.length;++j){
           groupbyTypes[j]=((Integer)groupbyIntVect[j]);
        }
        return groupbyTypes;
        
        
     } 
	private static void supressGroupRepeats(ArrayList dataVect2d,
								int index,
								int[] groupByIntArr2,
								int[] groupTypeIntArr,
								int rowForGroup,
								int[][]groupbyRowsInfoArr,
								int currRowNum)
	{
		// For each type-2 column of this level, blanks the value in every row of the group after
		// its first. The row count is the difference of consecutive entries, or the entry itself
		// for the first group.
		for(int j=0;j<groupByIntArr2.length;j++)				{							
			if(groupByIntArr2[j] == (index+1) && groupTypeIntArr[j] == 2)
			{
				int _rowCount  = groupbyRowsInfoArr[index][rowForGroup];
				if(rowForGroup > 0)
					_rowCount = _rowCount -  groupbyRowsInfoArr[index][rowForGroup - 1];
				for(int _k = 1 ; _k < _rowCount; _k++)
				{
					int _colCountGroup = 0;
					int _tempColLen = 0;
					ArrayList _dataVector = (ArrayList)dataVect2d.get(currRowNum + _k);
					
					for(int l = 0 ; l < j; l++)
					{
						if(groupTypeIntArr[l] == 3)
						{
							_tempColLen++;
						}
					}
					// The column index is moved left by the number of type-3 columns before it.
					if(_tempColLen > 0 &&(j - _tempColLen) >= 0)
					{
						_dataVector.set(j - _tempColLen,"");
					}else
					{
						_dataVector.set(j,"");
					}
				}
			}
		}
	}
	private static ArrayList addGroupByHeaders
						(
							ArrayList dataVect2d,
							int[] groupByIntArr2,
							int[] groupTypeIntArr,
							int[][]groupbyRowsInfoArr,
							int[] groupByTotalsCountArr,
							int currRowNum,
							int index,
							int rowForGroup
						)
	{
		int i = index;
		ArrayList dataVector = null;
		Logger.debug(CLASS_ID,"Adding group header at "+currRowNum,null);
		int j = 0,j1=0;//doing this to reduce col num of row Data
		String data	= null;
		
		ArrayList _dataVector = (ArrayList)dataVect2d.get(currRowNum);
		if(groupByTotalsCountArr[i] > 0)
		{
			dataVector = new ArrayList();
		}
		// Leading empty cells, one per type-3 column of each outer level, put this level's values
		// after those of the outer levels.
		for(int _i = 0; groupByTotalsCountArr[i] > 0 && _i < i; _i++)
		{
			for(int _j = 0; _j < groupByTotalsCountArr[_i]; _j++)
			{
				dataVector.add("");
			}
		}
		for(j=0,j1=0;j<groupByIntArr2.length;j++)				{							
			// j1 counts the columns already removed in this call. Example: level columns 0 and 2
			// take index 0 and then index 2 - 1 = 1.
			if(groupByIntArr2[j] == (i+1) && groupTypeIntArr[j] == 3)												{															
				data	= (String)_dataVector.get(j-j1);							
				dataVector.add(data);							
				Logger.debug(CLASS_ID,"groupByRowsCount[i]"+groupbyRowsInfoArr[i].length,null);
				int _rowCount  = groupbyRowsInfoArr[i][rowForGroup];
				if(rowForGroup > 0)
					_rowCount = _rowCount -  groupbyRowsInfoArr[i][rowForGroup - 1];
				// The value leaves the data columns of every row in the group, which moves later
				// columns left by one.
				for(int _k = 0 ; _k < _rowCount; _k++)
				{
					ArrayList _dataVectorTemp = (ArrayList)dataVect2d.get(currRowNum + _k);
					_dataVectorTemp.remove(j-j1);
				}
				j1++;
				
			}
			
		}
		return dataVector;
	}
	private static int insertGroupFooter(ArrayList dataVector,
									 List aggregateInfo,
									 int ioffset,
									 int currRowNum,
									 int j,
									 ArrayList listObjVector,
									 List groupbyDisplayDataTypes,
									 int _group_columnCount,
									 List columnsList
								    )
	{
		String expValue=null;
		ArrayList 		sumRow    = null;	
		ArrayList 		countRow  = null;	
		ArrayList 		maxRow    = null;
		ArrayList 		minRow    = null;
		ArrayList 		avgRow    = null;
		// Element 0 is skipped. Each later element is an aggregate value, paired with
		// aggregateInfo entry _k - 1, which holds the kind and the target column.
		for(int _k = 1;_k < listObjVector.size();_k++)			{
					
			 expValue = (String)listObjVector.get(_k);
			 int[] aggArr = (int[])aggregateInfo.get(_k - 1);
			 
			 String _columnLabel = "";
			 ReportColumn columnObj = null;
			 int aggLabelIndex = 0;
			 // Finds the column whose position among the non-type-3 columns equals the target. If
			 // none matches, the last column checked supplies the label.
			 for(int _aggCountLabel = 0; _aggCountLabel < ioffset; _aggCountLabel++)
			 {
				 columnObj = (ReportColumn)columnsList.get(_aggCountLabel);
				 if(columnObj.getGroupType() != 3)
				 {
				 	if(aggLabelIndex == aggArr[1])
						break;
					aggLabelIndex = aggLabelIndex + 1;
				 }		
			 }
			 
			
			 // Kinds 0 to 4 are sum, count, avg, max and min, each gathered into its own footer
			 // row.
			 switch(aggArr[0])				{					
			 	case 0:	
					_columnLabel = columnObj.getSumLabel();
					sumRow = createGroupFooterHms(ioffset,j,sumRow,expValue,aggArr,_columnLabel,_group_columnCount);					
					break;	
				case 1:	
					_columnLabel = columnObj.getCountLabel();
					countRow = createGroupFooterHms(ioffset,j,countRow,expValue,aggArr,_columnLabel,_group_columnCount);	
					break;
				case 2:	
					_columnLabel = columnObj.getAvgLabel();
					avgRow = createGroupFooterHms(ioffset,j,avgRow,expValue,aggArr,_columnLabel,_group_columnCount);	
					break;													
				case 3:
					_columnLabel = columnObj.getMaxLabel();
					maxRow  = createGroupFooterHms(ioffset,j,maxRow,expValue,aggArr,_columnLabel,_group_columnCount);
					break;
				case 4:	
					_columnLabel = columnObj.getMinLabel();
					minRow  = createGroupFooterHms(ioffset,j,minRow,expValue,aggArr,_columnLabel,_group_columnCount);
					break;
				default:
					break;
				}

		}
		
		
		// Footer rows go in the fixed order sum, count, avg, max, min. A kind with no values adds
		// no row.
		currRowNum = addGroupFooterRow(dataVector,currRowNum,sumRow,groupbyDisplayDataTypes);
		currRowNum = addGroupFooterRow(dataVector,currRowNum,countRow,groupbyDisplayDataTypes);
		currRowNum = addGroupFooterRow(dataVector,currRowNum,avgRow,groupbyDisplayDataTypes);
		currRowNum = addGroupFooterRow(dataVector,currRowNum,maxRow,groupbyDisplayDataTypes);
		currRowNum = addGroupFooterRow(dataVector,currRowNum,minRow,groupbyDisplayDataTypes);
		
		return currRowNum;
	}
	private static int addGroupFooterRow(ArrayList dataVector,int currRowNum,
								ArrayList sumRow,List groupbyDisplayDataTypes){
					
		// Inserts directly after currRowNum and returns the new row's index, so the next footer
		// follows it.
		if(sumRow != null)				{					
			dataVector.add(++currRowNum, sumRow);
			groupbyDisplayDataTypes.add(RECORD_GROUP_FOOTER);
		}
		return currRowNum;
	}
	private static ArrayList createGroupFooterHms(int ioffset,int j,ArrayList sumRow,String expValue,int[] aggArr,String hdg,int group_columnCount)												{															
			// A target column of -1 adds nothing.
			if(aggArr[1] == -1) return sumRow;		
			if(sumRow == null)	{														
				// The row width leaves out the group-total columns. Example: 5 columns with 1
				// group-total give 4 empty cells, with the label at column j.
				sumRow = new ArrayList(ioffset - group_columnCount);							
				for(int k=ioffset-group_columnCount-1;k>=0;k--)						{
					sumRow.add("");												
				}	
				sumRow.set(j,hdg);
			}												
						
			// The value goes in its own column. If that is the label column, they share the cell
			// as label, tab and value.
			if(j!=aggArr[1]) 	{
				sumRow.set(aggArr[1],expValue);}						
			else		{
				sumRow.set(j,hdg+" \t"+expValue);}
						
			return sumRow;	
	}
	  
	  private static void applyCrosstabStyle(HashMap colMap,int colIndex,int totalCols,int _verticalColsCount,
  			int recIndex,int totalRecords,boolean isGroupedBy,HashMap zebraColorMap)
	  {
		  // Checks run in order: a column total on the last record wins, then the vertical index
		  // columns, then the row total in the last column. Each marker is the shared empty map.
		  if((isGroupedBy) && recIndex == totalRecords - 1 && colIndex >= _verticalColsCount )
		  {
			  colMap.put("COL_TOTAL",zebraColorMap);//- COL_TOTAL
		  }else if(colIndex < _verticalColsCount)
		  {						   	
			  colMap.put("VERT_INDEX",zebraColorMap);//- VERT_INDEX
		  }
		  else if((isGroupedBy) && colIndex == totalCols - 1)
		  {
			  colMap.put("ROW_TOTAL",zebraColorMap);//- ROW_TOTAL
		  }
	  }	

}
