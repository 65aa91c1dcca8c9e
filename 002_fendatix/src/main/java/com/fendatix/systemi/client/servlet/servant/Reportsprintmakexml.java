package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.util.HttpUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * Class For Generating XML for Printing Report Layouts
 */

public class Reportsprintmakexml
{
	public String CLASS_ID = "Reportsprintmakexml";
	int HORIZONTAL = 0;
	int VERTICAL = 1;
	/**
	 * This is 2/9 cm per character at 10 pt, that is 4.5 characters per cm.
	 */
	double CM_PER_CHAR = 0.2222222222222222;
	/**
	 * Height of one text line at 10 pt, in cm.
	 */
	double STD_TEN_PT_ROW_HT = 0.4;
	
	/**
	 * line separator
	 */
	String myReturn = "\n";

	//layout-master parameters section
	double page_width = 0;
	double page_height = 0;
	double margin_left = 0;
	double margin_top = 0;
	double margin_right = 0;
	double margin_bottom = 0;
	String page_orientation = "portrait";
	
	//layout planning parameters section
	int nDataCols = 0;
	int nDataRows = 0;
	
	/**
	 * A negative value means there are no two-part label rows.
	 */
	int two_part_break_row = -1;
	double two_part_break_row_ht = 0;
	int two_part_break_row_subrows = 0;
	
	//body parameters section
	double body_top = 0;
	double body_left = 0;
	double body_width = 0;
	double body_height = 0;
	double body_gap_top_height = 0;
	double body_gap_bottom_height = 0;
	String body_font = "";
	double body_fontSize = 0.0;

	//header parameters section
	double header_height = 0;
	String header_left_str = "";
	String header_center_str = "";
	String header_right_str = "";
	double header_left_width = 0;
	double header_right_width = 0;
	
	//footer parameters section
	double footer_height = 0;
	String footer_left_str = "";
	String footer_center_str = "";
	String footer_right_str = "";
	double footer_left_width = 0;
	double footer_right_width = 0;
	
	String headerFooter_font = "";
	double headerFooter_fontSize = 0;

	double heading_height = 0;
	double heading_left = 0;
	String heading_font = "";
	double heading_fontSize = 0;
	
	String[] col_align;
	
	double col_gap_width = 0;
	double row_gap_height = 0;

	String reportName = "";
	
	boolean reportTitleBodyFlag = true;
	double report_title_body_ht = 0;
	double report_title_body_left = 0;
	String reportTitleBody = "";
	String reportTitle_align = "";
	String reportTitle_font = "";
	double reportTitle_fontSize = 0;
	
	boolean reportTimestampBodyFlag = true;
	double report_timestamp_body_ht = 0;
	double report_timestamp_body_left = 0;
	String reportTimestampBody = "";
	String reportTimestamp_align = "";
	String reportTimestamp_font = "";
	double reportTimestamp_fontSize = 0;

	int sweep = HORIZONTAL;
	
	//report and related data input section
	Vector reportData = null;
	String[] heading_text;
	double[] colWidths;
	double[] rowHeights;
	Vector subRows = null;
	String timestamp_1 = "";
	String timestamp_2 = "";

	/**
	 * These are placeholders in header and footer strings, expanded by replaceSpecialCodes.
	 */
	String PAGE_CODE = "[{page}]";
	String PAGES_CODE = "[{pages}]";
	String DATE_CODE = "[{date}]";
	String TIME_CODE = "[{time}]";
	String REPNAME_CODE = "[{repname}]";
	String REPTIME_CODE = "[{reptime}]";
	String LINEBREAK_CODE = "[{linebreak}]";
	String GRAPHIC_CODE = "[{graphic:}]";
		
	/**
	 * in this string buffer the generated xml is stored and delivered
	 */
	StringBuffer xml = null;


	/**
	 * This holds the state of the page being written. The row and column ranges are inclusive data
	 * indices.
	 */
	public class PageIndex
	{
		int currentPage = 0;
		int row = 0;
		int col = 0;
		int rowStart = 0;
		int colStart = 0;
		int rowEnd = 0;
		int colEnd = 0;
		double top = 0;
		double left = 0;
		double report_title_body_top = 0;
		double report_timestamp_body_top = 0;
		double heading_top = 0;
		double heading_left = 0;
		double first_row_top = 0;
	}
	
	
	public Reportsprintmakexml(HashMap map)
	{
		xml = new StringBuffer();
		
		// Parameters must be read first, because the layout uses reportData, page_orientation,
		// reportName and timestamp_1. Row heights need colWidths already in cm, and layoutPages
		// needs rowHeights.
		setReportParameters(map);
		getLayoutParameters();
		
		subRows = new Vector();
		rowHeights = setRowHeights(reportData, colWidths, body_fontSize, subRows);

		Vector colBreaks = new Vector();
		Vector rowBreaks = new Vector();
		//layout logic
		layoutPages(colBreaks, rowBreaks);
		
		// Both static-content sections must come before the flow that writeStartMainBody opens, as
		// XSL-FO requires. Page breaks go only between pages, never before the first.
		writeLayoutMasterSection(xml);
		writeRepeatingHeader(xml);
		writeRepeatingFooter(xml);
		writeStartMainBody(xml);
		
		PageIndex pi = new PageIndex();
		while(nextPage(colBreaks, rowBreaks, sweep, pi))
		{
			if(pi.currentPage > 1)
			{
				writePageBreak(xml);
			}
			writeReportTitleBody(xml, pi);
			writeReportTimestampBody(xml, pi);
			writeHeading(xml, pi);
			
			// Each page restarts rows at its first row top. Each row then advances the position by
			// its height plus the row gap.
			pi.top = pi.first_row_top;
			for(int i = pi.rowStart; i <= pi.rowEnd; i++)
			{
				Vector cells = (Vector)reportData.elementAt(i);
				writeDataRow(xml, i, pi, cells );
				pi.top += rowHeights[i] + row_gap_height;
			}
		}
		
		writeClosingSection(xml);
	}
	
	/**
	 * The buffer itself is returned, so later appends by the caller change this object's result.
	 */
	public StringBuffer getXml()
	{
		return xml;
	}
	
	public void setReportParameters(HashMap map)
	{
		reportData = (Vector)map.get("reportData");
		
		two_part_break_row = ((Integer) map.get("secondPartRow")).intValue();
		
		reportName = (String)map.get("reportName");

		heading_text = (String[])map.get("heading_text");
		
		// The array from the map is scaled in place, so the caller's array ends up in cm.
		// Converting it a second time would scale it twice.
		colWidths = (double[])map.get("colWidths");
		//converting from number of chars to actual width...
		for(int i = 0; i < colWidths.length; i++)
		{
			colWidths[i] = colWidths[i] * CM_PER_CHAR;
		}
		
		col_align = (String[])map.get("col_align");
    	
		timestamp_1 = (String)map.get("timestamp_1");
		timestamp_2 = (String)map.get("timestamp_2");

		page_orientation = (String)map.get("page_orientation");
		
		header_left_str = (String)map.get("header_left_str");
		header_center_str = (String)map.get("header_center_str");
		header_right_str = (String)map.get("header_right_str");
		
		footer_left_str = (String)map.get("footer_left_str");
		footer_center_str = (String)map.get("footer_center_str");
		footer_right_str = (String)map.get("footer_right_str");
		
		// These two map entries must be Strings. Any value other than "true", in any case, turns
		// the flag off.
		if(((String)map.get("reportTitleBodyFlag")).equalsIgnoreCase("true"))
		{
			reportTitleBodyFlag = true;
		}
		else
		{
			reportTitleBodyFlag = false;
		}
		if(((String)map.get("reportTimestampBodyFlag")).equalsIgnoreCase("true"))
		{
			reportTimestampBodyFlag = true;
		}
		else
		{
			reportTimestampBodyFlag = false;
		}
	}

	public void getLayoutParameters()
	{
		nDataRows = reportData.size();
		// reportData must hold at least one row. Row 0 fixes the column count for the whole
		// report.
		nDataCols = ((Vector)reportData.elementAt(0)).size();
				
		page_width = 21;
		page_height = 29.7;
		if(page_orientation.equalsIgnoreCase("landscape"))
		{
			double tmp = page_width;
			page_width = page_height;
			page_height = tmp;
		}

		margin_left = 2;
		margin_top = 2;
		margin_right = 2;
		margin_bottom = 2;
		body_gap_top_height = 2;
		body_gap_bottom_height = 2;
		
		header_height = 1.5;
		header_left_width = 5;
		header_right_width = 5;
		
		footer_height = 1.5;
		footer_left_width = 5;
		footer_right_width = 5;
		
		headerFooter_font = "Times Roman";
		headerFooter_fontSize = 9;
		
		report_title_body_ht = 0.8;
		report_title_body_left = 0;
		
		report_timestamp_body_ht = 1.2;
		report_timestamp_body_left = 0;
		
		sweep = HORIZONTAL;

		two_part_break_row_ht = 0.8;
		two_part_break_row_subrows = 1;
		
		col_gap_width = 0.3;
		row_gap_height = 0.2;
		
		// Portrait gives a 21 - 2 - 2 = 17 cm body width, and landscape gives 29.7 - 4 = 25.7 cm.
		body_width = page_width - margin_left - margin_right;
		body_height = page_height - margin_top - header_height - footer_height - margin_bottom;
		body_top = margin_top + header_height;
		body_left = margin_left;
		body_font = "Times Roman";
		body_fontSize = 10;
		
		reportTitleBody = "Report Name: "+reportName;
		reportTitle_align = "start";
		reportTitle_font = "Times Roman";
		reportTitle_fontSize = 10;
		
		reportTimestampBody = "Report Data as of: "+timestamp_1;
		reportTimestamp_align = "start";
		reportTimestamp_font = "Times Roman";
		reportTimestamp_fontSize = 9;
		
		heading_height = 0.8;
		heading_left = 0;
		heading_font = "Times Roman";
		heading_fontSize = 12;
	}
	
	
	/**
	 * This function computes the height of each row based on it's data for 1 character.
	 * It is possible to specify the font size (done in points) while calling
	 * @param rows - input vector of vector of rows of data string
	 * @param widths - width in which data will be printed - widths given as param 
	 * @param fontSize - in points - 10 pt is normally 0.4 units, so proportional adjustment is made for text to fit into row width
	 * and row height.
	 * @param subRows - receives the number of text lines of every row
	 * returns rowHeights each for every row - in cm.
	 */
	public double[] setRowHeights(Vector rows, double[] widths, double fontSize, Vector subRows)
	{
		double[] rowHeights = new double[rows.size()];
		
		for(int i = 0; i < rows.size(); i++)
		{
			// Row 0 and the second-part row get a fixed label height and one sub-row only when
			// secondPartRow is not negative. subRows gets exactly one entry per row, in row order,
			// because writeDataRow reads it by row index.
			if(two_part_break_row < 0 || (i != 0 && i != two_part_break_row))
			{
				Vector cells = (Vector)rows.elementAt(i);
				rowHeights[i] = 0;
				int myRows = 1;
				//process each string cell for width and so on... 
				for(int j = 0; j < cells.size(); j++)
				{
					int currRow = 1;
					if(cells.elementAt(j) != null)
					{
						//each character takes space and we must calculate width satisfying along with font size
						double chars = ((String)cells.elementAt(j)).length() * CM_PER_CHAR * fontSize/10;
						// Width in cm at this font size divided by the column width gives the
						// wrapped line count, 0.4 cm each. For example, 30 chars at 10 pt make
						// 6.67 cm, which in a 4 cm column is 2 lines and 0.8 cm. An empty string
						// gives 0 lines, and myRows never drops below 1.
						double lines = Math.ceil(chars / widths[j]);
						double height = lines * STD_TEN_PT_ROW_HT;
						
						//recomputing for each cell, do not restrict
						if(height > rowHeights[i])
						{
							rowHeights[i] = height;
							currRow = (int)lines;
						}
					}
					if(currRow > myRows)
					{
						myRows = currRow;
					}
				}
				subRows.addElement(new Integer(myRows));
			}
			else
			{
				rowHeights[i] = two_part_break_row_ht;
				subRows.addElement(new Integer(two_part_break_row_subrows));
			}
		}
		return rowHeights;
	}
	
	/**
	* Advances the page index to the next page and computes its row and column ranges and body positions.
	* @param colBreaks
	* @param rowBreaks
	* @param sweep
	* @param pi
	* @return true while there is a page left to write
	*/
	public boolean nextPage(Vector colBreaks, Vector rowBreaks, int sweep, PageIndex pi)
	{
		boolean pageReady = false;
		
		int nCol = colBreaks.size();
		int nRow = rowBreaks.size();
		int pageNum = pi.currentPage;
		int ii;
		int jj;
	
		pageNum++;
		// Pages run from 1 to nCol*nRow. Past the last page, false is returned, but currentPage
		// still advances and the ranges below are recomputed from the previous row and column.
		if(pageNum > nCol*nRow)
		{
			pageReady = false; 
		}
		else
		{		
			pageReady = true;
			if(sweep == HORIZONTAL)
			{
				// Horizontal sweep walks across the column bands first, then down. With nCol = 3,
				// page 5 gives row band (5-1)/3 = 1 and column band 5-3-1 = 1. Vertical sweep
				// walks down the row bands first.
				ii = (pageNum-1) / nCol;//row num
				jj = (pageNum-ii*nCol) - 1;//col num
			}
			else
			{
				jj = (pageNum-1) / nRow;//col num
				ii = (pageNum-jj*nRow) - 1;//row num
			}
			pi.row = ii;
			pi.col = jj;
		}
		
		pi.currentPage = pageNum;
		
		// Each band runs from its own break to one before the next break, inclusive. The last band
		// ends at the last data row or column.
		pi.rowStart = ((Integer)rowBreaks.elementAt(pi.row)).intValue();
		if(pi.row < rowBreaks.size()-1)
			pi.rowEnd = ((Integer)rowBreaks.elementAt(pi.row+1)).intValue() - 1;
		else
			pi.rowEnd = nDataRows - 1;
		
		pi.colStart = ((Integer)colBreaks.elementAt(pi.col)).intValue();
		if(pi.col < colBreaks.size()-1)
			pi.colEnd = ((Integer)colBreaks.elementAt(pi.col+1)).intValue() - 1;
		else
			pi.colEnd = nDataCols - 1;
		
		//now we lay out all bodies for the new rows and section - maintaining the order as well as availability and adequacy
		//of space at every step
		double y = body_gap_top_height;
		pi.report_title_body_top = 0.0;
		pi.report_timestamp_body_top = 0.0;
		// Title and timestamp space is reserved on every page of the first row band. They are only
		// drawn on the page that also starts at column 0, so other column pages of that band show
		// a blank strip. Each top is set even when its flag is off, but y only advances for bodies
		// that are shown.
		if(pi.rowStart == 0)
		{
			pi.report_title_body_top = y;
			if(reportTitleBodyFlag)
				y += report_title_body_ht;
			pi.report_timestamp_body_top = y;
			if(reportTimestampBodyFlag)
				y += report_timestamp_body_ht;
		}
		pi.heading_top = y;
		y += heading_height;
		pi.first_row_top = y;
		
		// This is reset on every page because writeHeading advances pi.heading_left across the
		// columns it draws.
		pi.heading_left = heading_left;
		
		return pageReady;
	}
		
	
	/**
	 * the logic that determines the pages is here... this is the intelligence and the basis on which layout system can be
	 * fulfilled. The other functions are in strict sense formatters, and are dependent on this function to place them
	 * sensibly on proper pages in the proper order and likewise...
	 * 
	 * logic is 
	 * width logic - len of each column is calculated
	 * height logic - max number of rows of data per column is calculated based on height of row set as a single unit.
	 * 
	 * process is : process columns one by one, progressively adding width till it reaches maximum width - 
	 * generating a column breaks vector. 
	 * But if inspite of only one major column if still width > max width, add to column break vector and
	 * continue to next.
	 * 
	 * Limitations are: if total report is one single column of single data item which is equal to exactly max width, there
	 * will be issue of unnecessary wastage of next page and so on, a flag can be added later to skip this check in cases
	 * of only 1 column. but then we might end up getting limitation of lack of white space between columns.
	 * 
	 * process rows one by one. for every row, get the row break based on cumulative height of rows and actual max allowed
	 * height by a units logic. this will populate the rowBreaks vector.
	 * 
	 * Limitations of this logic is even within a single row, there can be exceptions, like for eg, a single column with 20 pages.
	 * this document will still be printed as 99% of 1 printable page, with 1% rows printed as such, and then all those 99% 
	 * pages are made to be printed. now ideally, it would be good to make the earlier rowBreak be the one immediately 
	 * following the last page and allocate 99% of another new page for the data... but that space is reasonable in case of 
	 * more messages coming. anyway this is a matter of statistical quality improvement, so later we'll try to target it.
	 * 
	 * @param colBreaks - this is col breaks - i/p and o/p (o/p it should be empty before calling...)
	 * @param rowBreaks - this is row breaks - i/p and o/p (o/p it should be empty before calling...)
	 */
	public void layoutPages(Vector colBreaks, Vector rowBreaks)
	{
		//expecting that evaluation for number of columns and rows alredy done
		
		int j = 0;
		
		/********************* WIDTH LOGIC *******************************/
		//ensure we have a legal first column break...
		int ii = j;
		// The first column band and the first row band always start at index 0.
		colBreaks.addElement(new Integer(ii));
		
		//width set
		double width = body_width;
		//last subcol x val set
		double right = 0.0;
		for(; j < nDataCols; j++)
		{
			//cumulative width of the columns on the current page
			right += colWidths[j];
			// A column that pushes the running width past body_width starts a new column band at
			// index j. The new band's running width starts with that column and its gap.
			if(right > width && j > ((Integer)colBreaks.lastElement()).intValue())
			{
				colBreaks.addElement(new Integer(j));
				right = colWidths[j] + col_gap_width;
			}
			else
			{
				right += col_gap_width;
			}
		}
		
		Logger.debug(CLASS_ID, "\nSTARTING ROWS...", null);
		
		/********************* HEIGHT LOGIC *********************************/
		double body_gap_title_h = 0.0;
		if(reportTitleBodyFlag)
		{
			body_gap_title_h = report_title_body_ht;
		}
		double body_gap_timestamp_h = 0.0;
		if(reportTimestampBodyFlag)
		{
			body_gap_timestamp_h = report_timestamp_body_ht;
		}
		//ensure valid break for first page's first data row...
		int ii2 = 0;
		rowBreaks.addElement(new Integer(ii2));
		double y2 = 0.0;
		for(; ii2 < nDataRows; ii2++)
		{
			double currPageHeight = body_height - body_gap_top_height - body_gap_bottom_height;
			// Only the first row band loses the title and timestamp heights. For portrait this
			// gives 29.7 - 2 - 1.5 - 1.5 - 2 = 22.7 cm of body, 22.7 - 2 - 2 = 18.7 cm for later
			// bands and 18.7 - 0.8 - 1.2 = 16.7 cm for the first.
			if(rowBreaks.size() == 1)
			{
				currPageHeight = body_height - body_gap_top_height - body_gap_title_h - body_gap_timestamp_h - body_gap_bottom_height;
			}
			double rowWithGapHeight = rowHeights[ii2] + row_gap_height;

			//cumulative height of the rows on the current page
			y2 += rowWithGapHeight;
			
			// The trailing gap of the newest row is subtracted before the test, so the last row on
			// a page needs no gap below it. The row that overflows starts the next band, and y2
			// restarts with that row's height and gap.
			if((y2 - row_gap_height) > currPageHeight)
			{
				rowBreaks.addElement(new Integer(ii2));
				y2 = rowWithGapHeight;
			}
		}
	}

	/**
	 * 
	 * @param xml
	 */
	public void writeLayoutMasterSection(StringBuffer xml)
	{
		xml.append(new StringBuffer(
			"<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+myReturn+
			"<fo:root xmlns:fo=\"http://www.w3.org/1999/XSL/Format\">"
			+myReturn+
			"<!-- defines the layout master -->"
			+myReturn+
			"<fo:layout-master-set>"
			+myReturn+
			"<fo:simple-page-master master-name=\"first\""
			+myReturn+
			"       page-height="+"\""+page_height+"cm\""+""
			+myReturn+
			"       page-width="+"\""+page_width+"cm\""+""
			+myReturn+
			"       margin-top="+"\""+margin_top+"cm\""+""
			+myReturn+
			"       margin-bottom="+"\""+margin_bottom+"cm\""+""
			+myReturn+
			"       margin-left="+"\""+margin_left+"cm\""+""
			+myReturn+
			"       margin-right="+"\""+margin_right+"cm\""+""
			+myReturn+
			">"
			+myReturn+
			"   <fo:region-body margin-top="+"\""+"0.0"+"cm\"/>"
			+myReturn+
			"   <fo:region-before extent="+"\""+header_height+"cm\"/>"
			+myReturn+
			"   <fo:region-after extent="+"\""+footer_height+"cm\"/>"
			+myReturn+
			" </fo:simple-page-master>"
			+myReturn+
			"</fo:layout-master-set>"
			+myReturn+
			"<!-- starts actual layout -->"
			+myReturn+
			"<fo:page-sequence master-name=\"first\">"
			+myReturn+
			myReturn			
			).toString());
	}

	/**
	 * writer for header
	 * @param xml
	 */
	public void writeRepeatingHeader(StringBuffer xml)
	{
		xml.append("<fo:static-content flow-name=\"xsl-region-before\">");
		writeThreeSections(xml, header_left_str, header_center_str, header_right_str, header_left_width, header_right_width, header_height);
		xml.append("</fo:static-content>");
	}

	/**
	 * writer for footer
	 * @param xml
	 */
	public void writeRepeatingFooter(StringBuffer xml)
	{
		xml.append("<fo:static-content flow-name=\"xsl-region-after\">");
		writeThreeSections(xml, footer_left_str, footer_center_str, footer_right_str, footer_left_width, footer_right_width, footer_height);
		xml.append("</fo:static-content>");
	}
	
	/**
	 * 
	 * @param xml
	 * @param s1
	 * @param s2
	 * @param s3
	 * @param w1
	 * @param w2
	 * @param h - height of the three blocks
	 */
	public void writeThreeSections(StringBuffer xml, String s1, String s2, String s3, double w1, double w2, double h)
	{
		String font_family = headerFooter_font;
		double font_size = headerFooter_fontSize;
		
		// The centre block takes whatever width the side blocks leave. In portrait that is 17 - 5
		// - 5 = 7 cm, with blocks at x = 0, 5 and 12.
		double w3 = body_width - w1 - w2;

		s1 = replaceSpecialCodes(s1);		
		s2 = replaceSpecialCodes(s2);		
		s3 = replaceSpecialCodes(s3);		
		
		double x1 = 0.0d;
		writeBlock(xml, s1, h, w1, 0.0, x1, "absolute", "start", font_family, font_size);
		
		double x2 = x1 + w1;
		writeBlock(xml, s2, h, w3, 0.0, x2, "absolute", "center", font_family, font_size);
		
		double x3 = x2 + w3;
		writeBlock(xml, s3, h, w2, 0.0, x3, "absolute", "end", font_family, font_size);
	}

	/**
	 * 
	 * @param s
	 * @return
	 */
	public String replaceSpecialCodes(String s)
	{
		String str = "";
		int p1 = 0;
		int p2 = 0;
		
		int si = 0;
		// s must not be null, so the header and footer strings in the map must all be present.
		while(si < s.length())
		{
			p1 = s.indexOf("[{", si);
			
			if(p1 == -1)
			{
				str = str + encodeText(s.substring(si, s.length()));
                si = s.length();
			}
			else
			{
				p2 = s.indexOf("}]", p1);
				//included ending par - we'll see later
				String special = s.substring(p1, p2+2);
				
				//take enlarged output
				StringBuffer strBuf = new StringBuffer();
				writeSpecialCode(strBuf, special);
				// Text outside the codes is encoded, but the code output is kept as markup. A code
				// not matched in writeSpecialCode produces nothing and is dropped.
				str = str + encodeText(s.substring(si, p1)) + strBuf.toString();
				
				si = p2 + 2;
			}
		}
				
		return str;
	}
	
	/**
	 * 
	 * @param strbuf
	 * @param special
	 */
	public void writeSpecialCode(StringBuffer strbuf, String special)
	{
		if(special.equals(PAGE_CODE))
		{
			writePageNumber(strbuf);
		}
		else if(special.equals(PAGES_CODE))
		{
			writePageTotalNumber(strbuf);
		}
		else if(special.equals(DATE_CODE))
		{
			writeDate(strbuf);
		}
		else if(special.equals(TIME_CODE))
		{
			writeTime(strbuf);
		}
		else if(special.equals(REPNAME_CODE))
		{
			writeReportName(strbuf);
		}
		else if(special.equals(REPTIME_CODE))
		{
			writeReportTimestamp(strbuf);
		}
		else if(special.equals(LINEBREAK_CODE))
		{
			writeLineBreak(strbuf);
		}
		else if(special.length() >= GRAPHIC_CODE.length() && special.substring(0, 7).equals(GRAPHIC_CODE.substring(0, 7)))
		{
			// The URL is the text between the 10-character "[{graphic:" prefix and the closing
			// "}]". Only the first 7 characters are compared when matching.
			String url = special.substring(10, special.length()-2);
			Logger.debug(CLASS_ID, "graphic url..."+url, null);
			writeGraphic(strbuf, url);
		}
	}
	
	/**
	 * 
	 * @param xml
	 */
	public void writePageNumber(StringBuffer xml)
	{
		xml.append("<fo:page-number/>");
	}
		
	/**
	 * 
	 * @param xml
	 */
	public void writePageTotalNumber(StringBuffer xml)
	{
		// This cites the empty block with id "endofdoc" that writeClosingSection places at the end
		// of the flow. Its page number is the total page count, so both ids must match.
		xml.append("<fo:page-number-citation ref-id=\"endofdoc\"/>");
	}
	
	/**
	 * 
	 * @param xml
	 */
	public void writeDate(StringBuffer xml)
	{
		// The date and time are taken once, when the header and footer text is built, so every
		// page shows the same value. The month name follows the default locale.
		Date d = new Date();
		SimpleDateFormat format = new SimpleDateFormat("MMM dd yyyy");
		xml.append(format.format(d));
	}

	/**
	 * 
	 * @param xml
	 */
	public void writeTime(StringBuffer xml)
	{
		Date d = new Date();
		SimpleDateFormat format = new SimpleDateFormat("hh:mm a");
		xml.append(format.format(d));
	}

	/**
	 * 
	 * @param xml
	 */
	public void writeReportName(StringBuffer xml)
	{
		xml.append(encodeText(reportName));
	}

	/**
	 * 
	 * @param xml
	 */
	public void writeReportTimestamp(StringBuffer xml)
	{
		xml.append(encodeText(reportTimestampBody));
	}

	/**
	 * 
	 * @param xml
	 * @param url
	 * 
	 * height is set fixed now, not considered from user choice, we do not want this to be much complicated. lets do it fixed
	 * here now.
	 * later if really required we can make it computed from available text height. we'll extract available text height 
	 * by calculating total height available minus used up height... and then we get the text height.
	 * or in a better way, it will be wisest to take it like default text height = same as the normal text height.
	 */
	public void writeGraphic(StringBuffer xml, String url)
	{
		xml.append("<fo:external-graphic src=\""+encodeText(url)+"\" height=\""+"1.0cm"+"\"/>");
	}
	
	/**
	 * ensures that body is cleared, meaning the xml string will be waiting for the next body to be printed next.
	 * @param xml
	 */
	public void writeStartMainBody(StringBuffer xml)
	{
		xml.append(new StringBuffer(
			"<fo:flow flow-name=\"xsl-region-body\">"
			+myReturn			
			).toString());
	}
	
	/**
	 * 
	 * @param xml
	 * @param s
	 * @param h
	 * @param w
	 * @param y
	 * @param x
	 * @param position
	 * @param blockAlign - can be "start", "end", "center" etc.
	 * @param fontFamily
	 * @param fontSize
	 */
	public void writeBlock(StringBuffer xml, String s, double h, double w, double y, double x, String position, String blockAlign, String fontFamily, double fontSize)
	{
		h = roundOff(h, 2);
		w = roundOff(w, 2);
		y = roundOff(y, 2);
		x = roundOff(x, 2);
		fontSize = roundOff(fontSize, 2);
		
		xml.append(new StringBuffer(
			myReturn			
			+
			"<fo:block-container"
			+								
			" height="+"\""+h+"cm\""								
			+
			" width="+"\""+w+"cm\""								
			+
			" top="+"\""+y+"cm\""								
			+
			" left="+"\""+x+"cm\""								
			+
			" position="+"\""+position+"\""								
			+
			">"
			+myReturn			
			+
			"<fo:block"
			+								
			" text-align="+"\""+blockAlign+"\""								
			+
			" space-after.optimum="+"\""+"10pt"+"\""								
			+
			" font-family="+"\""+fontFamily+"\""								
			+
			" font-size="+"\""+fontSize+"pt"+"\""								
			+
			">"
			+myReturn			
			+								
			s 								
			+
			"</fo:block>"
			+myReturn			
			+								
			"</fo:block-container>"
			+myReturn			
			).toString());
	}

	/**
	 * 
	 * @param xml
	 * @param pi
	 */
	public void writeReportTitleBody(StringBuffer xml, PageIndex pi)
	{
		String s = encodeText(reportTitleBody);
		String blockAlign = reportTitle_align;
		String fontFamily = reportTitle_font;
		double fontSize = reportTitle_fontSize;
		
		if(pi.rowStart == 0 && pi.colStart == 0)
		{
			if(reportTitleBodyFlag)
			{
				writeBlock(xml, s, report_title_body_ht, body_width, pi.report_title_body_top, report_title_body_left, "absolute", blockAlign, fontFamily, fontSize);
			}
		}
	}
	
	/**
	 * 
	 * @param xml
	 * @param pi
	 */
	public void writeReportTimestampBody(StringBuffer xml, PageIndex pi)
	{
		String s = encodeText(reportTimestampBody);
		String blockAlign = reportTimestamp_align;
		String fontFamily = reportTimestamp_font;
		double fontSize = reportTimestamp_fontSize;
		
		if(pi.rowStart == 0 && pi.colStart == 0)
		{
			if(reportTimestampBodyFlag)
			{
				writeBlock(xml, s, report_timestamp_body_ht, body_width, pi.report_timestamp_body_top, report_timestamp_body_left, "absolute", blockAlign, fontFamily, fontSize);
			}
		}
	}
	
	/**
	 * 
	 * @param xml
	 * @param pi
	 */
	public void writeHeading(StringBuffer xml, PageIndex pi)
	{
		// heading_text and col_align need an entry for every column index in colStart..colEnd.
		for(int i = pi.colStart; i < pi.colEnd+1; i++)
		{
			String s = encodeText(heading_text[i]);
			writeBlock(xml, s, heading_height, colWidths[i], pi.heading_top, pi.heading_left, "absolute", col_align[i], heading_font, heading_fontSize);
			pi.heading_left += colWidths[i] + col_gap_width;
		}
	}

	/**
	 * 
	 * @param xml
	 */
	public void writeLineBreak(StringBuffer xml)
	{
		xml.append(new StringBuffer(
			"<fo:block break-before="+"\""+"auto"+"\""+"/>"
			+myReturn
			).toString());
	}

	/**
	 * 
	 * @param xml
	 */
	public void writePageBreak(StringBuffer xml)
	{
		xml.append(new StringBuffer(
			"<fo:block break-before="+"\""+"page"+"\""+"/>"
			+myReturn
			).toString());
	}

	/**
	 * 
	 * @param xml
	 */
	public void writeClosingSection(StringBuffer xml)
	{
		xml.append(new StringBuffer(
			"     <fo:block id=\"endofdoc\"></fo:block>"
			+myReturn			
			+"   </fo:flow>"
			+myReturn			
			+"  </fo:page-sequence>"
			+myReturn			
			+""
			+"</fo:root>"
			+myReturn			
			).toString());
	}

	/**
	 * 
	 * @param xml
	 * @param rowNum
	 * @param pi
	 * @param cells
	 */
	public void writeDataRow(StringBuffer xml, int rowNum, PageIndex pi, Vector cells )
	{
		String s = "";		
		double h = rowHeights[rowNum];
		double w = 0;
		double y = pi.top;
		double x = pi.left;
		String blockAlign = "";
		String fontFamily = body_font;
		double fontSize = body_fontSize;

		// Label rows span the whole body width and are written only when secondPartRow is above 0.
		if(two_part_break_row > 0 && (rowNum == 0 || rowNum == two_part_break_row))
		{
			//the two-part label rows span the whole body width
	    	if(rowNum == 0)
			{
				s = encodeText(getTwoPartLabel_1());
			}
			else
			{
				s =  encodeText(getTwoPartLabel_2());
			}
			w = body_width;
			blockAlign = "start";

			writeBlock(xml, s, h, w, y, x, "absolute", blockAlign, fontFamily, fontSize);
		}
		else		
		{
			for(int j = pi.colStart; j <= pi.colEnd; j++)
			{
				w = colWidths[j];
				blockAlign = col_align[j];
				
				// Each cell is cut into the row's sub-row count of stacked blocks, each h/num
				// tall. The cut slices come from getSubString.
				int num = ((Integer)subRows.elementAt(rowNum)).intValue();
				double subH = h / num;
				for(int i = 0; i < num; i++)
				{
					s = HttpUtils.htmlEncode(getSubString((String)cells.elementAt(j), i, colWidths[j]), false);
					writeBlock(xml, s, subH, w, y + i*subH, x, "absolute", blockAlign, fontFamily, fontSize);
				}
				x += w + col_gap_width;
			}
		}
	}
	
	/**
	 * 
	 * @param s
	 * @param num
	 * @param width
	 * @return
	 */
	public String getSubString(String s, int num, double width)
	{
		String str = "";
		
		if(s != null)
		{
			// At 4.5 chars per cm, a 4 cm column holds (int)18.0 = 18 chars. Line num covers chars
			// num*18 to num*18+17. A line past the end of the text, or a null cell, yields "".
			int numPerLine = (int)((1/CM_PER_CHAR) * width);
			int start = num * numPerLine;
			int end = 0;
			if(start < s.length())
			{
				end = (num+1)*numPerLine - 1;
				if(end >= s.length())
				{
					end = s.length() - 1;
				}
				str = s.substring(start, end+1);
			}
		}
		return str;
	}
	
	/**
	 * 
	 * @return
	 */
	public String getTwoPartLabel_1()
	{
		return "Timestamp of First Report: "+timestamp_1;
	}
	
	/**
	 * 
	 * @return
	 */
	public String getTwoPartLabel_2()
	{
		return "Timestamp of Second Report: "+timestamp_2;
	}
		
	/**
	 * 
	 * @param dd
	 * @param digits
	 * @return
	 */
	public double roundOff(double dd, int digits)
	{
		double ORDER = Math.pow(10, digits);
		// This truncates toward negative infinity rather than rounding, so 1.239 becomes 1.23.
		// After truncation a non-zero positive value is at least 0.01, which keeps Double's string
		// form out of exponent notation.
		return Math.floor(dd * ORDER)/ORDER;
	}

	private String encodeText(String s)
	{
		// String.valueOf turns a null value into the literal text "null".
		return HttpUtils.htmlEncode(String.valueOf(s), false);
	}
}
