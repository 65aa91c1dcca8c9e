/*
 * Builds an HTML form template from a grid layout and writes it to the output file, doing all the
 * work inside the constructor. The layout comes in as four lists of HashMaps: rows, columns, cell
 * details and column entries. transformLayoutData first rewrites line cells in place, then the
 * effective row count, column count and table width are computed. Finally writeToHtmlFile
 * assembles the page. Every table row and cell is wrapped in temporary position markers so that
 * later passes can find cells by row and column to add spans, blank covered cells and insert the
 * signature block; the markers are stripped just before the file is written.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * This class is for generating HTML template file.
 * 
 */
public class FormGenerator {
	
	/** Class identifier used in log messages */
	static final String CLASS_ID = "FormGenerator"; 

	/** Out put file name */
	String fileName;
	
	/**
	 * Each element is a HashMap with ROW_NUMBER and ROW_HEIGHT entries, read through toString and
	 * Integer.parseInt. transformLayoutData may overwrite ROW_HEIGHT in these caller-supplied
	 * maps.
	 */
	ArrayList layoutRows;
	ArrayList layoutCols;  
	/**
	 * Each cell map carries INIT_ROW, INIT_COLUMN, ROW_SPAN, COLUMN_SPAN, PRESENTATION_TYPE and
	 * PRESENTATION_LABEL. This list grows during transformLayoutData, when line cells spanning
	 * several grid slots are split.
	 */
	ArrayList layoutDetails; 
	/**
	 * Column definitions that FormUtil uses to map a presentation label to its sequence number and
	 * column type; getUnSelectedColumnsHtml also reads USER_COLUMN_NAME and COLUMN_SEQUENCE from
	 * them.
	 */
	ArrayList columnEntries; 
	boolean isSignatureOn;
	
	/** Position of the last submit & cancel button */
	int   lastSubCanButtonRowNum = -1;
	int   lastSubCanButtonColNum = -1;
	
	/**
	 * Both effective counts start at -1 and stay there if no detail cell matches a row or column
	 * map; the entry-area and per-row loops then emit nothing.
	 */
	private    int  effRowNum = -1;
	private    int  effColNum = -1;
    private    int  effTableWidth = 0;

	static final int LINE_THICKNESS = 1;
	
	
	/** 
	 * Constructor
	 *
	 * @param fileName out put file name
	 * @param layoutRows rows information
	 * @param layoutCols column information
	 * @param layoutDetails columns setting information
	 * @param columnEntries columns information 
	 * @param isSignatureOn whether need append signature block
	 */
	public FormGenerator (String fileName, ArrayList layoutRows, ArrayList layoutCols, 
						  ArrayList layoutDetails, ArrayList columnEntries, boolean isSignatureOn) {
		
		super();
		this.fileName=fileName;		   	
		this.layoutRows=layoutRows;
		this.layoutCols=layoutCols;
		this.layoutDetails=layoutDetails;
		this.columnEntries=columnEntries;
		this.isSignatureOn = isSignatureOn;			
		
		//---- transform data structure to satisfy result requirement
		transformLayoutData();  
		
		//---- get effective row and col numbers
		ProcessEffRowNum();
		// The order here matters: spans are split before the extents are measured, and
		// ProcessTableWidth reads effColNum, so it must come after ProcessEffColNum. The file is
		// written only once all three values are set.
		ProcessEffColNum();
		ProcessTableWidth(); 
		
		//---- write to html file
		this.writeToHtmlFile();  
		
	}

	
	/**
	 * Transform select data structure to generate the corrent html template structure 
	 *
	 */
	void transformLayoutData(){
		// Any exception in this block is logged and swallowed, so the constructor carries on with
		// whatever part of the transformation had finished.
		try{
			// process column width, to make a v_line col
			for(int i=0; i<layoutCols.size(); i++){
				HashMap col = (HashMap)layoutCols.get(i);
				int colNum = Integer.parseInt(col.get("COLUMN_NUMBER").toString());
				// A column that FormUtil reports as a vertical line is narrowed to width 1;
				// ProcessTableWidth later sums these adjusted widths.
				if(FormUtil.isColumnVLine(layoutDetails, layoutRows, colNum))
					col.put("COLUMN_WIDTH", "1");
			}
			
			// process row height, to make a h_line row
			for(int i=0; i<layoutRows.size(); i++){
				HashMap row = (HashMap)layoutRows.get(i);
				int rowNum = Integer.parseInt(row.get("ROW_NUMBER").toString());
				if(FormUtil.isRowHLine(layoutDetails, layoutCols, rowNum))
					row.put("ROW_HEIGHT", "1");				
			}
			
			// The loop bound is re-read on each pass, so cells appended below are visited too;
			// they have span 1, so they are never split again.
			for(int i=0; i<layoutDetails.size(); i++){
				HashMap cell = (HashMap)layoutDetails.get(i);
				int initRow    = Integer.parseInt(cell.get("INIT_ROW").toString());
				int initCol    = Integer.parseInt(cell.get("INIT_COLUMN").toString());
				int rowSpan    = Integer.parseInt(cell.get("ROW_SPAN").toString());
				int colSpan    = Integer.parseInt(cell.get("COLUMN_SPAN").toString());
				String presentationType = cell.get("PRESENTATION_TYPE").toString();
				
				// process colspan in each cell
				if(presentationType.equals("Horizontal Line") && colSpan>1){
					// process colspan divide
					cell.put("COLUMN_SPAN", "1");
					
					// A horizontal line at INIT_COLUMN 3 with COLUMN_SPAN 3 ends up as three
					// one-column cells at columns 3, 4 and 5, so each grid slot gets its own
					// spacer image instead of one spanning cell.
					for(int numOfNew=1; numOfNew<colSpan; numOfNew++){
						HashMap newcell = (HashMap)cell.clone();
						newcell.put("INIT_COLUMN", "" + (initCol+numOfNew));						
						newcell.put("COLUMN_SPAN", "1");
						layoutDetails.add( newcell );
					}
				}
				
				// process rowspan in each cell
				else if(presentationType.equals("Vertical Line") && rowSpan>1){
					// process rowspan divide
					cell.put("ROW_SPAN", "1");
					
					// Same split for vertical lines, but along rows: INIT_ROW 2 with ROW_SPAN 2
					// yields cells at rows 2 and 3.
					for(int numOfNew=1; numOfNew<rowSpan; numOfNew++){
						HashMap newcell = (HashMap)cell.clone();
						newcell.put("INIT_ROW", "" + (initRow+numOfNew));						
						newcell.put("ROW_SPAN", "1");
						layoutDetails.add( newcell );
					}
				}
			}
		}
		catch(Exception e){
			Logger.error(CLASS_ID, "exception: "+e, e);		
		}
	}
	
	
	/**
	 * Start to write html file
	 *
	 */
	void writeToHtmlFile(){
		
		// Works in three phases. First it concatenates all page pieces with position markers, then
		// it edits the buffer for spans, and finally it strips the markers and writes the file.
		// The signature insertion and span edits search for markers, so they must happen before
		// removeCellPositionSymbol.
		StringBuffer html = new StringBuffer();
		
		try{
			//----1 piece by piece append form building block
			// comment row
			html.append(getCommentRowHtml());
			
			// html prefix
			html.append(getHtmlPrefix());
			html.append(getTablePrefix());
			html.append(getTopPadRowHtml());
			
			//-- form name row
			html.append(getFormNameHtml());	
			
			//-- error message
			html.append(getErrMsgRowHtml());
			
			//-- process data row
			html.append(getProcessHtml());	
			
			//-- - - - - - - entry area
			for(int i=0;i<getEffRowNum(); i++){
				// The list position is taken as the row number, so layoutRows is expected to be
				// ordered by row starting at 0 with no gaps up to effRowNum - 1.
				HashMap thisRow = (HashMap)layoutRows.get(i);
				int thisRowHeight = Integer.parseInt(thisRow.get("ROW_HEIGHT").toString());
				
				// a multi row region also consumes the following row
				if (FormUtil.isMultiRow(i , layoutDetails, columnEntries)){
					// A multi-row region is built from two rows, row i for labels and row i+1 as
					// the repeated template. The extra increment makes the loop skip row i+1. For
					// example, a multi-row at 4 renders rows 4 and 5 and the loop resumes at 6.
					html.append(getMultiRow(i, thisRowHeight));
					i++;
				}
				else{
					html.append(getNormalRow(i, thisRowHeight));
				}
			}
			
			//-- end of table
			html.append("</table>\n\n");

			// get not used columns to put it into a hidden table
			html.append(getUnSelectedColumnsHtml());

			//-- end flag
			html.append("</form>\n\n</body>\n</html>");			
					
			// append signature block 
			if(isSignatureOn){
				// Runs while markers are still present and after every row has been built, because
				// appendCellData records the submit button position during the building pass.
				insertSignatureBlock( html );
			}
			
			//----2 output from selected data structure
			// transform layout&details data to output detail data
			for(int i=0; i<layoutDetails.size(); i++){
				HashMap cell = (HashMap)layoutDetails.get(i);
				
				int initRow    = Integer.parseInt(cell.get("INIT_ROW").toString());
				int initCol    = Integer.parseInt(cell.get("INIT_COLUMN").toString());
				int rowSpan    = Integer.parseInt(cell.get("ROW_SPAN").toString());
				int colSpan    = Integer.parseInt(cell.get("COLUMN_SPAN").toString());
				String presentationType = cell.get("PRESENTATION_TYPE").toString();
				
				// append span property
				if(rowSpan!=1 || colSpan!=1){
					// For a cell at row 1, column 2 with ROW_SPAN 2 and COLUMN_SPAN 2, " rowspan=2
					// colspan=2" goes into its td and its width attribute is dropped. The covered
					// cells (1,3), (2,2) and (2,3) are then emptied, leaving only their markers,
					// which are stripped later.
					StringBuffer spanBuffer = new StringBuffer();
					boolean isColSpanAppended = false;

					if(rowSpan>1)
						spanBuffer.append(" rowspan="+rowSpan);
					if(colSpan>1){
						isColSpanAppended = true;
						spanBuffer.append(" colspan="+colSpan);
					}
									
					insertSpanProperty( html, initRow, initCol, spanBuffer);
					// Width is removed only when a colspan was added; with a rowspan alone the
					// cell keeps its column width.
					removeHeightWidthInCell(html, initRow, initCol, isColSpanAppended);
					
					// delete all the rest
					for(int r=initCol; r<initCol+colSpan; r++)
						for(int c=initRow; c<initRow+rowSpan; c++)
							if(c!=initRow || r!=initCol)
									removeEntireCell(html, c, r);
				}
			}
			
			// replace "<row:0>\n\n</row:0>" => null
			// replace "<row:col:0:1>\n\n</row:col:0:1>" => null
			removeCellPositionSymbol( html );		
					
			//----3 output to html file
			File htmlFile = new File(fileName);
			// FileWriter truncates the existing file, so this must come after getJavaScriptHtml
			// has read the script blocks from the previous template of the same name.
			FileWriter fw = new FileWriter(htmlFile);
			try{
				fw.write(new String(html));
			}
			finally{
				if (fw!=null)   fw.close();
			}
		}
		catch(Exception e){ 
			// errors while generating the template are logged
			Logger.error(CLASS_ID, "exception: "+e, e);
		}
		
	}
	
	
	/**
	 * Get normal row data 
	 *
	 */
	StringBuffer getNormalRow(int rowIndex, int rowHeight){
		
		// Row and cell markers use the zero-based row index and column index. Every lookup in the
		// later passes relies on this exact text: for example, row 3 column 1 becomes the marker
		// pair <row:col:3:1> … </row:col:3:1>.
		StringBuffer normalRow = new StringBuffer();
		
		int rowNumber       = rowIndex;		
		String rowStartFlag = "<row:"+rowNumber+">";
		String rowEndFlag   = "</row:"+rowNumber+">";
		
		// rowstartFlag
		normalRow.append(rowStartFlag);
		
		normalRow.append("<tr>\n");
		for(int i=0; i<getEffColNum(); i++){
			// As with rows, the list position in layoutCols is treated as the column number.
			HashMap col          = (HashMap)layoutCols.get(i);
			int colNumber        = i;
			int columnWidth      = Integer.parseInt(col.get("COLUMN_WIDTH").toString());
			
			String cellStartFlag  = "<row:col:"+rowNumber+":"+colNumber+">";
			String cellEndFlag    = "</row:col:"+rowNumber+":"+colNumber+">";
			
			// cellstartFlag
			normalRow.append(cellStartFlag);
			
			// FormUtil adds any further properties for this grid slot. A later colspan insertion
			// puts its text just before the closing bracket of this tag, and the width removal
			// deletes from "width=" through the next space, which relies on this attribute layout.
			normalRow.append("<td height="+rowHeight+" width="+columnWidth+" "
				+FormUtil.getCellProperties(layoutDetails, rowIndex, colNumber)+">");
			
			// get cell information
			appendCellData(rowIndex, colNumber, normalRow);				
			
			// append end flag
			normalRow.append("</td>");

			// cellendFlag
			normalRow.append(cellEndFlag+"\n");
		}
		normalRow.append("</tr>");
		//rowEndFlag
		normalRow.append(rowEndFlag+"\n\n");

		return normalRow;
	}	
	
	
	/**
	 * get All MultiRow Html
	 * 
	 */
	StringBuffer getMultiRow(int rowIndex, int rowHeight){
		// Output order is page indicator, column labels, then visible, sample and hidden sections.
		// Row rowIndex+1 is rendered three times, so its markers appear more than once. Since
		// indexOf finds only the first match, the marker-based edits affect only the copy in the
		// visible section.
		StringBuffer multiRowBuffer = new StringBuffer();
		multiRowBuffer.append("\n\n<!-- begin of multi row region-->\n");
		multiRowBuffer.append(getPageIndicatorHtml());
		multiRowBuffer.append(getColumnLabelHtml(rowIndex, rowHeight));
		multiRowBuffer.append(getVisibleContentHtml(rowIndex, rowHeight));
		multiRowBuffer.append(getSampleContentHtml(rowIndex, rowHeight));
		multiRowBuffer.append(getHiddenContentHtml(rowIndex, rowHeight));
		multiRowBuffer.append("\n<!-- end of multi row region-->\n\n");
		return multiRowBuffer;
	}
	
	
	/**
	 * get visible content html of the multi row region, built from the row after rowIndex
	 * 
	 */
	StringBuffer getVisibleContentHtml(int rowIndex, int rowHeight){
		StringBuffer multiRowBuffer = new StringBuffer();
		
		multiRowBuffer.append("\n<!-- VISIBLE CONTENT\n\nPaste this where you want the multirow columns to appear. No HTML tags here\n" +
				"should be changed. only the \"row content\" can change.\n--->\n");
		// Wraps the template row inside a @multirow_visible_rows( … )@ block. The outer cell spans
		// all effective columns, so the region fills the full table width.
		multiRowBuffer.append("<tr>\n<td colspan="+ getEffColNum() + ">\n<div id=\"Multirowpage\">\n"
				+ "<table width=" + getTableWidth() + " border=0 cellspacing=0 cellpadding=0  ID=\"Multirow0\">\n" 
				+ "@multirow_visible_rows(\n"
				+ "<tr>\n"
				+ "<td>\n"
				+ "<table width=\"100%\" border=0 cellspacing=0 cellpadding=0  id=\"multirow_html_row@row_sequence@\">\n"
				+ "\n<!-- paste row content here -->\n" + "\n" 
				+ getNormalRow(rowIndex+1, rowHeight) + "\n" 
				+ "</table>\n" 
				+ "</td>\n" 
				+ "</tr>\n" 
				+ ")@\n" 
				+ "</table>\n" 
				+ "</div>\n" 
				+ "</td>\n" 
				+ "</tr>\n" 
		);
		return multiRowBuffer;
	}
	
	
	/**
	 * get sample content html of the multi row region
	 */
	StringBuffer getSampleContentHtml(int rowIndex, int rowHeight){
		StringBuffer multiRowBuffer = new StringBuffer();
		
		multiRowBuffer.append("\n<!-- SAMPLE CONTENT\n\nPaste this immediately after the VISIBLE CONTENT. This is not visible. No HTML tags here\n" +
				"should be changed. only the \"row content\" can change.\n--->\n");
		// Same layout as the visible section, but inside a @multirow_sample_row( … )@ block and
		// with different div and table ids.
		multiRowBuffer.append("<tr>\n<td colspan="+ getEffColNum() + ">\n<div id=\"Multirowinitiatepage\">\n"
				+ "<table width=" + getTableWidth() + " border=0 cellspacing=0 cellpadding=0 ID=\"Multirowx\">\n" 
				+ "@multirow_sample_row(\n"
				+ "<tr>\n"
				+ "<td>\n"
				+ "<table width=\"100%\" border=0 cellspacing=0 cellpadding=0 id=\"multirow_html_row@row_sequence@\">\n"
				+ "\n<!-- paste row content here -->\n"
				+ "\n" 
				+ getNormalRow(rowIndex+1, rowHeight) 
				+ "\n" 
				+ "</table>\n" 
				+ "</td>\n" 
				+ "</tr>\n" 
				+ ")@\n" 
				+ "</table>\n" 
				+ "</div>\n" 
				+ "</td>\n" 
				+ "</tr>\n"
		);
		return multiRowBuffer;
	}
	
	
	/**
	 * get hidden content html of the multi row region
	 *
	 */
	StringBuffer getHiddenContentHtml(int rowIndex, int rowHeight){
		StringBuffer multiRowBuffer = new StringBuffer();
		
		multiRowBuffer.append("\n<!-- SAMPLE CONTENT\n\nPaste this immediately after the VISIBLE CONTENT. This is not visible. No HTML tags here\n" +
				"should be changed. only the \"row content\" can change.\n--->\n");
		// Hidden pages are absolutely positioned and invisible. The template row sits inside
		// @multirow_hidden_rows, which is nested inside @multirow_hidden_pages, so pages and rows
		// can both repeat.
		multiRowBuffer.append("<tr>\n<td colspan="+ getEffColNum() + ">\n" +	
				"<table width=\"100%\" ID=\"Multirowhiddenpages\"  style=\"position:absolute;visibility:hidden;top:600;left:500;width:10px;height:10px\">\n" +
				"<tr>\n<td>\n" +
				"<div id=\"Multirowhiddenpagex\"  style=\"position:absolute;visibility:hidden;top:100;left:600;width:10px;height:10px\">\n" +
				"</div>\n</td>\n</tr>\n" +
				"@multirow_hidden_pages(\n" +
				"<tr>\n<td>\n" +
				"<div id=\"@multirowhiddenpage@\"  style=\"position:absolute;visibility:hidden;top:100;left:600;width:10px;height:10px\">\n" +
				"<table width="+getTableWidth() + " border=0 cellspacing=0 cellpadding=0 ID=\"@multirow@\" >\n" +
				"@multirow_hidden_rows(\n" +
				"<tr>\n<td>\n" +
				"<table width=\"100%\" border=0 cellspacing=0 cellpadding=0 id=\"multirow_html_row@row_sequence@\">\n" +
				"\n<!-- paste row content here -->\n" + "\n" +
				getNormalRow(rowIndex+1, rowHeight) + "\n" +
				"</table>\n</td>\n</tr>\n" +
				")@\n" +
				"</table>\n</div>\n" +
				"</td>\n</tr>\n" +
				")@\n" +
				"</table>\n</td>\n</tr>\n"
        );
		return multiRowBuffer;
	}
	
	
	/**
	 * get page indicator with add/delete buttons of the multi row region
	 */
	 StringBuffer getPageIndicatorHtml(){
		StringBuffer multiRowBuffer = new StringBuffer();
		
		multiRowBuffer.append("\n\n<!--  PAGE INDICATOR, ADD/DELETE BUTTONS  -->\n\n");
		// One full-width row with the logical and page indicator cells on either side and
		// add/delete links that call addLogicalRow and deleteLogicalRow in page script.
		multiRowBuffer.append("<tr>\n<td colspan="+getEffColNum()+">\n"+
				"<Div style=\"position:relative;visibility:visible;top:0;left:0\">\n"+
				"<Table cellspacing=0 cellpadding=0 border=0 width=\"100%\">\n" +
				"<tr>\n<td>\n" +
				"<table height=\"20\" class=\"label_1\" cellspacing=0 cellpadding=0 border=0 width=\"100%\">\n"+
					"<td align=\"left\" class=\"pgindicator\" id=\"MultirowLogicalIndicator\"></td>\n"+
					"<td width=\"60%\"  align=\"center\"><a href=\"javascript:addLogicalRow()\">Add Rows</a>&nbsp;&nbsp;&nbsp;&nbsp;<a href=\"javascript:deleteLogicalRow()\">Delete Rows</a></td>\n"+
					"<td align=\"right\" class=\"pgindicator\" id=\"MultirowPageIndicator\"></td>\n"+
				"</table>\n</td>\n</tr>\n</table>\n</Div>\n\n"+
				"</td>\n"+
				"</tr>\n\n"
        );

		return multiRowBuffer;
	 }
		
	 
	 /**
	  * get column label html of the multi row region
	  */	
	 StringBuffer getColumnLabelHtml(int rowIndex , int rowHeight){
		 StringBuffer multiRowBuffer = new StringBuffer();
			
		multiRowBuffer.append("\n<!-- Column Labels   -->\n");
		// The label row uses rowIndex itself, not rowIndex+1, and sits in a @multirow_sample_row
		// block just like the sample section.
		multiRowBuffer.append("<tr>\n<td colspan="+getEffColNum()+">\n" +
								"<table width=" + getTableWidth() + " border=0 cellspacing=0 cellpadding=0>\n"+
								"@multirow_sample_row(\n"+
								"<tr>\n"+
								"<td>\n"+
								"<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n"+
								"\n<!-- paste row content here -->\n"+
								"\n"+ getNormalRow(rowIndex, rowHeight) + "\n"+ 
								"</table>\n"+
								"</td>\n"+
								"</tr>\n"+
								")@\n"+
								"</table>\n"+
								"</td>\n"+
								"</tr>\n");
		 
		 return multiRowBuffer;
	 }
	 

	
	/**
	 * appendCellData
	 *
	 */	
	void appendCellData(int rowIndex, int columnIndex, StringBuffer normalRow){
		boolean isFoundInfo     = false;
		HashMap target=new HashMap();
		
		// Takes the first detail whose start position matches. A cell covered by another cell's
		// span has no entry of its own, so it gets the spacer image until the span pass empties
		// it.
		for(int x=0; x<layoutDetails.size(); x++){
			target = (HashMap)layoutDetails.get(x);
			int initRow    = Integer.parseInt(target.get("INIT_ROW").toString());
			int initCol    = Integer.parseInt(target.get("INIT_COLUMN").toString());
			
			if(rowIndex==initRow && columnIndex==initCol){
				isFoundInfo = true;
				break;
			}
		}
		
		if(isFoundInfo){
			String presentationType = target.get("PRESENTATION_TYPE").toString();
			String presentationLabel = target.get("PRESENTATION_LABEL").toString();
			
			// Labels and fields become placeholders keyed by column sequence. For example, a Label
			// whose entry has sequence 7 produces @.column_label7@.
			if(presentationType.equals("Label") || presentationType.equals("Field")){
				if (presentationType.equals("Label")){
					normalRow.append("@.column_label");
					normalRow.append( "" + FormUtil.getColumnSeqFromLabel(columnEntries, presentationLabel) );
					normalRow.append("@");
				}
				else{
					appendFieldData( normalRow, presentationLabel );
				}
			}
			else if(presentationType.equals("Text")){
				normalRow.append(presentationLabel);
			}
			else if(presentationType.equals("Horizontal Line") || presentationType.equals("Vertical Line")){
				// Line cells hold only a 1x1 spacer image; the line itself presumably comes from
				// the cell properties added in getNormalRow.
				normalRow.append( "<img src=\"@IMGROOT@/clear_spacer.gif\" width=\"1\" height=\"1\">");
			}
			else if(presentationType.equals("Report")){
				normalRow.append(getReportCellHtml());
			}
			else if(presentationType.equals("Submit & Cancel")){
				normalRow.append(getSubmitAndCancelHtml());
				
				// record the position of submit&cancel button, for append signature block  
				lastSubCanButtonRowNum = rowIndex;
				// Only the last submit button seen in row-then-column order is kept, and
				// insertSignatureBlock uses it.
				lastSubCanButtonColNum = columnIndex; 
			}
			else if(presentationType.equals("Save")){
				normalRow.append(getSaveHtml());
			}
			else if(presentationType.equals("Save&Close")){
				normalRow.append(getSaveCloseHtml());
			}
			else if(presentationType.equals("Spell Check All")){
				normalRow.append(getSpellCheckHtml());
			}
		}
		else{
			// An empty grid slot gets the same 1x1 spacer as line cells, so the td is never empty.
			normalRow.append( "<img src=\"@IMGROOT@/clear_spacer.gif\" width=\"1\" height=\"1\">");
		}
	}
		
	
	/**
	 * append the field cell data according to different metric column type 
	 *
	 */
	void appendFieldData(StringBuffer normalRow, String label){
		boolean newTable = false;
		// The field placeholder is @.column_field<seq>@; for column types other than 2 it is
		// wrapped in a full-width table.
		int coltype = FormUtil.getMetricColumnType(columnEntries,label);
		
		if (coltype !=2 ){ //not bigline
			newTable = true;
			normalRow.append("<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n");
		}
		
		normalRow.append("@.column_field");
		normalRow.append( "" + FormUtil.getColumnSeqFromLabel(columnEntries, label) );
		normalRow.append("@");
		
		if (newTable)
			normalRow.append("</table>\n");		
	}
	
	
	/**
	 * Insert Signatrue
	 *
	 */		
	void insertSignatureBlock( StringBuffer html ){

		// If no submit button was placed, the signature is not added; the template is still
		// written without it.
		if(!(lastSubCanButtonRowNum>=0 && lastSubCanButtonColNum>=0)){
			Logger.error(CLASS_ID, "There is no submit & cancel block..... Error in generating template...", null);
			return;
		}
		
		// The signature goes after the row just above the submit button, that is, before the
		// button row. A button in row 0 gives the key "</row:-1>", which is never found, so the
		// error branch runs.
		String key = "</row:"+(lastSubCanButtonRowNum-1)+">";
		int index = html.toString().indexOf(key);
		
		// The insert offset skips the key and one more character, the first newline after the row
		// end marker.
		if(index<0){
			Logger.error(CLASS_ID, "Error in generating template, no correct row num is found" +
			" submit & cancel..", null);
			return;
		}
		
		//insert signature after this position
		html.insert( index+key.length()+1, getSignatureHtml().toString() );
	}
	
	
	/**
	 * get Selected Columns
	 *
	 */		
	Vector getSelectedColumns(){
		// Collects the labels of Field cells. Labels may repeat if a field is placed twice, which
		// does no harm because the result is only used for membership tests.
		Vector selected = new Vector();
		
		for(int i=0; i<layoutDetails.size(); i++){
			HashMap target = (HashMap)layoutDetails.get(i);
			String presentationType = target.get("PRESENTATION_TYPE").toString();
			String presentationLabel = target.get("PRESENTATION_LABEL").toString();
			
			if(!presentationType.equals("Field"))
				continue;
			
			selected.addElement(presentationLabel);
		}
		
		return selected;
	}
	
	
	/**
	 * remove an entire cell( <cell> ... </cell> )
	 *
	 */		
	void removeEntireCell(StringBuffer html, int row, int col){
		// Deletes everything between the first start marker and the first end marker for this
		// slot, td included, but keeps both markers. A missing marker leaves the buffer unchanged.
		String startFlag = "<row:col:"+row+":"+col+">";
		String endFlag = "</row:col:"+row+":"+col+">";
		
		int startIdx = html.toString().indexOf(startFlag);
		int endIdx = html.toString().indexOf(endFlag);
		if(startIdx<0 || endIdx<0)
			return;
		
		int start = startIdx+startFlag.length();
		int end = endIdx;
		html.delete(start, end);	
	}
	
	
	/**
	 * insert span property into <td> tag
	 *
	 */		
	void insertSpanProperty( StringBuffer html, int row, int col, StringBuffer newContent ){
		//! note: the startFlag with column is:
		//            <row:col:0:1>
		String startFlag = "<row:col:"+row+":"+col+">";
		// Locates the first td after the cell's start marker and inserts the span text just before
		// that tag's first '>'. For example, "<td height=20 width=100 >" becomes "<td height=20
		// width=100  colspan=2>".
		String endFlag = "</row:col:"+row+":"+col+">";
		
		// the first occur is the startFag
		int tdIdxStart = html.toString().indexOf(startFlag);
		if(tdIdxStart<0)
			return;
		
		int tdIdxEnd=html.toString().indexOf("<td", tdIdxStart);
		if(tdIdxEnd<0)
			return;
		
		int idxEnd=html.toString().indexOf(">", tdIdxEnd);
		if(idxEnd<0)
			return;
		
		html.insert(idxEnd, new String(newContent));
	}
	
	
	/**
	 * remove width property in <td> tag
	 *
	 */		
	void removeHeightWidthInCell( StringBuffer html, int row, int col, boolean isColSpanAppended ){
		// Deletes from the first "width=" after the cell marker through the next space. In "<td
		// height=20 width=100 …", that removes "width=100 " and keeps the height.
		if (!isColSpanAppended)
			return;
		//! note: the startFlag with column is:
		//            <row:col:0:1>
		String startFlag = "<row:col:"+row+":"+col+">";
		String endFlag = "</row:col:"+row+":"+col+">";
		
		// the first occur is the startFag
		int tdIdxStart = html.toString().indexOf(startFlag);
		if(tdIdxStart<0)
			return;
		
		int widthPropertyStart=html.toString().indexOf("width=", tdIdxStart);
		if(widthPropertyStart<0)
			return;
		
		int widthPropertyEnd=html.toString().indexOf(" ", widthPropertyStart);
		if(widthPropertyEnd<0)
			return;
		
		html.delete(widthPropertyStart, widthPropertyEnd+1);
	}	
	
	
	/**
	 * remove all the cell &row position symbols
	 *
	 */	
	void removeCellPositionSymbol(StringBuffer html){

		if(html==null || html.length()==0)
			return;

		// Removes every marker kind in turn, cutting each one from its opening text through the
		// next '>' inclusive. The scan position only moves forward by one after each removal, so
		// back-to-back markers are all found.
		String[] symbols = new String[]{"<row:col:", "</row:col:", "<row:", "</row:"};
		
		for(int i=0; i<symbols.length; i++)
			for(int idx=0; idx<html.length(); idx++){
				int posStart = html.toString().indexOf(symbols[i], idx);
				if(posStart<0)
					break;	
				
				int posEnd = html.toString().indexOf(">", posStart);
				if(posEnd>0)
					html.delete(posStart, posEnd+1);	
			}
	}
	
		
	/**
	 * getHtmlPrefix
	 *
	 */	
	StringBuffer getHtmlPrefix(){
		StringBuffer html = new StringBuffer();
		// Fields such as @CHARACTER_SET@, @WEBSERVICE_HOST@ and @.hidden_content@ are placeholders
		// left for a later filling step. The form posts as multipart to the infolet_stream path
		// built from them.
		html.append(
			"<html>\n"
			+ "<head>\n"
			+ "<title>FendaTix Solutions</title>\n"
			+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=@CHARACTER_SET@\">\n"
			+ "</head>\n"
			+ "<body bgcolor=\"#EFEFEF\" leftmargin=\"0\" topmargin=\"0\" onLoad=\"initial()\">\n@.header_content@\n");
		
		html.append( getJavaScriptHtml() );
		
		html.append(
			"<div id=\"tooltip2\" style=\"position:absolute;visibility:hidden\"></div>\n<form method=\"post\" action=\"http@SECURE_OPTION@://@WEBSERVICE_HOST@:@WEBSERVICE_PORT@/infolet_stream\"  enctype=\"multipart/form-data\">\n@.hidden_content@\n");
		
		return html;
	}
	
	
	/**
	 * getJavaScriptHtml
	 */
	StringBuffer getJavaScriptHtml(){
		StringBuffer jsBuffer = new StringBuffer();
		
		try{
			// When a file with the output name already exists, every "<script language=" …
			// "</script>" block in it is copied in order, so script edits survive regeneration. If
			// none are found, or the file is absent, the default block with the @.javascript@
			// placeholder is used.
			if(isTemplateExist()){
				String content = readFile(this.fileName);
				int startNum = 0;
				int endNum = 0;

				String startKey = "<script language=";
				String endKey = "</script>";
		
				// read javascript field from original html template and replace to the new html
			    startNum = content.indexOf(startKey);
				if(startNum>-1)
					endNum = content.indexOf(endKey, startNum);
			
				// Each search starts from the previous end tag. An opening tag with no closing tag
				// after it ends the loop without copying that fragment.
				while(startNum>-1 && endNum>-1){
					String js = content.substring(startNum, endNum+endKey.length());
					jsBuffer.append(js + "\n\n");

					startNum = content.indexOf(startKey, endNum);
					endNum= -1;
					if(startNum>-1)
						endNum = content.indexOf(endKey, startNum); 
				}
			}

			// use default javascript
			if(jsBuffer.length()==0){
				jsBuffer.append(
					"<script language=\"Javascript\">\n" +
					"\n" +
					" \t@.javascript@\n" +
					"\n" +
					"</script>\n" +
					"\n"
					);
			}
		}		
		catch(Exception e){
			Logger.error(CLASS_ID, "exception: "+e, e);
		}
		
		return jsBuffer;
	}
	
	
	/**
	 * read file
	 *
	 */		
	static String readFile(String fileName) throws IOException {
		// Joins lines with "\n" and adds one after the last line too, so CRLF endings in the
		// source come back as LF.
		String lineSeparator = "\n";
		BufferedReader bufferedReader = new BufferedReader(new FileReader(fileName));
		String line = "";
		StringBuffer content = new StringBuffer();
		try
		{
			while ((line = bufferedReader.readLine()) != null)
			{
				content.append(line);
				content.append(lineSeparator);
			}
		}
		finally
		{
			bufferedReader.close();
		}
		
		return content.toString();
	}
	
	
	/**
	 * Judge if <out put file name> already exists
	 *
	 */	
	 boolean isTemplateExist(){
		// Only checks for presence; a missing file simply yields false.
		boolean isExist = false;
		
		try{
			File file = new File(fileName);
			if (file.exists())
				isExist = true;
		}
		catch(Exception e){
			Logger.error(CLASS_ID, "exception: "+e, e);
		}
		
		Logger.debug(CLASS_ID, "Template file: "+fileName+" exists....", null);
		return isExist;
	}
	
	 
   /** 
    * generate html content for <table1> prefix
    *
    */	
   StringBuffer getTablePrefix(){
	   StringBuffer html2 = new StringBuffer();
	   
	   // The outer table is exactly the sum of the effective column widths, so the header rows and
	   // the grid rows line up.
	   html2.append(
			   "\n<table width="+getTableWidth()+" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\n"
		);
	   
	   return html2;
   }
   
   
   /**
    * get effective row number
    */
   int getEffRowNum(){
	   return this.effRowNum;
   }
   
   
   /**
    * effective column number
    */
   int getEffColNum(){
	   return this.effColNum;
   }
   
   
   /**
    * get table width
    */
   int getTableWidth(){
	   return this.effTableWidth;
   }
   

   /**
    * calculate effective row number
    */
   void ProcessEffRowNum(){
       try{
		  // Finds the bottom edge as the largest INIT_ROW + ROW_SPAN among cells whose start
		  // column is listed in layoutCols. A cell at row 2 with span 3 gives 5, so rows 0 through
		  // 4 are rendered.
		  for (int i = 0; i < layoutCols.size(); i++){
		    HashMap rowmap = (HashMap)layoutCols.get(i);
		    int column_number = Integer.parseInt(rowmap.get("COLUMN_NUMBER").toString());
			  for (int j = 0; j < layoutDetails.size(); j++){
				HashMap detailmap = (HashMap)layoutDetails.get(j);
				int column_number2 = Integer.parseInt(detailmap.get("INIT_COLUMN").toString());
				if (column_number2 == column_number){
				  int init_row = Integer.parseInt(detailmap.get("INIT_ROW").toString());
				  int row_span = Integer.parseInt(detailmap.get("ROW_SPAN").toString());
				  if (effRowNum < (init_row+row_span)){
				  	effRowNum = (init_row+row_span);
				  }
			    }
		     }
          }
		} 
		catch(Exception e){
			Logger.error(CLASS_ID, "exception: "+e, e);			
		}	
   }
   

   /**
    * calculate effectiv column number
    */
   void ProcessEffColNum(){
		try{
			// The mirror calculation for columns: the largest INIT_COLUMN + COLUMN_SPAN among
			// cells whose start row is listed in layoutRows. A cell at column 6 with span 2 gives
			// 8.
			for (int i = 0; i < layoutRows.size(); i++){
			  HashMap rowmap = (HashMap)layoutRows.get(i);
			  int row_number = Integer.parseInt(rowmap.get("ROW_NUMBER").toString());
			  for (int j = 0; j < layoutDetails.size(); j++){
				HashMap detailmap = (HashMap)layoutDetails.get(j);
				int row_number2 = Integer.parseInt(detailmap.get("INIT_ROW").toString());
				if (row_number2 == row_number){
					int init_col = Integer.parseInt(detailmap.get("INIT_COLUMN").toString());
					int col_span = Integer.parseInt(detailmap.get("COLUMN_SPAN").toString());
					if (effColNum < (init_col+ col_span)){
						effColNum = (init_col + col_span);
					  }
				 }
			   }
			}
		}
		catch(Exception e){
			Logger.error(CLASS_ID, "exception: "+e, e);			
		}	
   }
   
   
   /**
    * calculate table width
    */
   void ProcessTableWidth(){
		try{
			// Sums the widths of the columns numbered below effColNum. For widths 100, 1 (a
			// vertical line) and 200 with effColNum 3, the table width is 301.
			int colNum =getEffColNum();
			for (int i = 0; i < layoutCols.size(); i++){
				HashMap column = (HashMap)layoutCols.get(i);
				int column_number = Integer.parseInt(column.get("COLUMN_NUMBER").toString());
				int column_width = Integer.parseInt(column.get("COLUMN_WIDTH").toString());
				if (column_number<colNum)
				this.effTableWidth += column_width;
			}		
		}
		catch(Exception e) {
			Logger.error(CLASS_ID, "exception: "+e, e);			
		}
   }

   
   /**
    * get CommentRowHtmlContent
    */
	StringBuffer getCommentRowHtml(){
		StringBuffer commentRow = new StringBuffer();
		
		// The stamp uses Date.toString, so it depends on the server's default time zone and
		// locale.
		commentRow.append("<!--" + "This template is generated by Layout Designer on " + new Date() + "-->\n");
			
		return commentRow;
	}	
	
	
	/**
	 * getTopPadRowHtml
	 *
	 */	
	StringBuffer getTopPadRowHtml(){
		StringBuffer topRow = new StringBuffer();
		
		// Left padding columns get their own cells, and the header cell spans the rest. With
		// effColNum 10 and 2 padding columns, the cell has colspan 8; getFormNameHtml,
		// getErrMsgRowHtml and getProcessHtml use the same arithmetic.
		int leftPadColumnNums = FormUtil.getLeftPadColumnNums(layoutDetails, getEffColNum());
		
		int displayColumnNums = getEffColNum();
		if(leftPadColumnNums > 0)
			displayColumnNums -= leftPadColumnNums;
		
		// <tr>
		topRow.append("\n<tr>\n");
		
		if(leftPadColumnNums > 0)
			topRow.append(FormUtil.getLeftPadColumnCells(leftPadColumnNums, layoutCols));
		
		topRow.append(
		     "<td colspan=\"" + displayColumnNums + 
			 "\" height=\"20\"><img src=\"@IMGROOT@/clear_spacer.gif\" height=\"1\"></td>\n"
		         + "</tr>\n"
		);
		
		return topRow;
	}
	
	
	/**
	 * getFormNameHtml
	 *
	 */	
	StringBuffer getFormNameHtml(){
		StringBuffer nameRow = new StringBuffer();
		
		// The @#!name@ placeholder carries the form name into a full-width MAINHEADER cell, placed
		// after the same padding cells.
		int leftPadColumnNums = FormUtil.getLeftPadColumnNums(layoutDetails, getEffColNum());
		
		int displayColumnNums = getEffColNum();
		if(leftPadColumnNums > 0)
			displayColumnNums -= leftPadColumnNums;
		
		nameRow.append("\n<tr>\n");

		if(leftPadColumnNums > 0)
			nameRow.append(FormUtil.getLeftPadColumnCells(leftPadColumnNums, layoutCols));
		
		
		nameRow.append(
		    "<td colspan=\"" + displayColumnNums + 
			"\" class=\"MAINHEADER\" height=\"24\"><img src=\"@IMGROOT@/clear_spacer.gif\" height=\"1\">@#!name@</td>\n"
				+ "</tr>\n"
		);
		
		return nameRow;
	}
	
	
	/**
	 * getErrMsgRowHTML
	 *
	 */	
	StringBuffer getErrMsgRowHtml(){
		StringBuffer errRow = new StringBuffer();
		
		// Error text goes into the @err_alert@ placeholder, aligned bottom-right.
		int leftPadColumnNums = FormUtil.getLeftPadColumnNums(layoutDetails, getEffColNum());
		
		int displayColumnNums = getEffColNum();
		if(leftPadColumnNums > 0)
			displayColumnNums -= leftPadColumnNums;
		
		errRow.append("\n<tr>\n");
		if(leftPadColumnNums > 0)
			errRow.append(FormUtil.getLeftPadColumnCells(leftPadColumnNums, layoutCols));
		
		errRow.append(
			  "<td colspan=\"" + displayColumnNums + "\" align=\"right\" valign=\"bottom\" CLASS=\"ERRORMSG\">@err_alert@</td>\n"
				  + "</tr>\n"

        );

		return errRow;
	}
	
	
	/**
	 * getProcessHtml
	 *
	 */	
	StringBuffer getProcessHtml(){
		StringBuffer processRow = new StringBuffer();
		
		// Emits three rows: a view-only placeholder, a 10-pixel spacer, and the event number. Each
		// row repeats the left padding cells so the column count stays the same.
		int leftPadColumnNums = FormUtil.getLeftPadColumnNums(layoutDetails, getEffColNum());

		int displayColumnNums = getEffColNum();
		if(leftPadColumnNums > 0)
			displayColumnNums -= leftPadColumnNums;
		
		processRow.append("\n<tr>\n");
		if(leftPadColumnNums > 0)
			processRow.append(FormUtil.getLeftPadColumnCells(leftPadColumnNums, layoutCols));
		
			processRow.append(
			   "<td colspan=\"" + displayColumnNums + "\" ><font face=\"Verdana\" size=\"1\">@.x_view_only@</font></td>\n" 
				  + "</tr>\n"
				  
				  + "<tr>\n"
			);
		
				if(leftPadColumnNums > 0)
					processRow.append(FormUtil.getLeftPadColumnCells(leftPadColumnNums, layoutCols));
				
				processRow.append(
				  "<td colspan=\"" + displayColumnNums + "\" ><img src=\"@IMGROOT@/clear_spacer.gif\" width=\"1\" height=\"10\"></td>\n"
				      + "</tr>\n"
				      
				      + "<tr>\n"
				);
			
				if(leftPadColumnNums > 0)
						processRow.append(FormUtil.getLeftPadColumnCells(leftPadColumnNums, layoutCols));
						
				// The process number appears both as visible text and as a hidden input named
				// "#!process", so it is posted back with the form.
				processRow.append(
				  "<td class=\"textbold\" colspan=\"" + displayColumnNums + "\" >Event Number @#!process@" + 
			      "<input type=\"hidden\" name=\"#!process\" value=\"@#!process@\"></td>\n"
				     + "</tr>\n"
				     );
		return processRow;
	}
		
	
	/**
	 * getSignatureHtml
	 *
	 */	
	StringBuffer getSignatureHtml(){
		StringBuffer sigRow = new StringBuffer();
		
		// The vertical line checks look at the first column after the padding and at the last
		// effective column, and matching one-pixel line cells are added on each side.
		int leftPadColumnNums = FormUtil.getLeftPadColumnNums(layoutDetails, getEffColNum());
		
		int leftPadIndex = leftPadColumnNums;
		boolean isLeftLineExist = FormUtil.isColumnVLine(layoutDetails, layoutRows, leftPadIndex);
		boolean isRightLineExist = FormUtil.isColumnVLine(layoutDetails, layoutRows, getEffColNum()-1);
		
		int displayColumnNums = getEffColNum();
		
		String leftVLine = FormUtil.getVLineProperty(layoutDetails, layoutRows, leftPadIndex);			
		String rightVLine = FormUtil.getVLineProperty(layoutDetails, layoutRows, getEffColNum()-1);

		sigRow.append("\n<tr>\n");
		
		if(leftPadColumnNums > 0){
			displayColumnNums -= leftPadColumnNums; 
			sigRow.append(FormUtil.getLeftPadColumnCells(leftPadColumnNums, layoutCols));
		}
		
		// Each line cell or padding column placed here reduces the content colspan. With 10
		// columns, 1 padding column and lines on both sides, the content cell spans 7.
		if(isLeftLineExist){
			displayColumnNums--;
			sigRow.append("<td width=1 " + leftVLine + 
					          "><img src=\"@IMGROOT@/clear_spacer.gif\" width=\"1\" height=\"1\"></td>\n");
		}
		
		if(isRightLineExist)
			displayColumnNums--;
		
		// The heading sits in a @signature_section( … )@ block, while the @.xxsignature@ and
		// @.xxsignature_meaning@ placeholders sit outside it inside the same inner table.
		sigRow.append(
         "<td colspan=\"" + displayColumnNums + "\" >\n"
	      + "<table width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\n"
	      + "@signature_section(\n"
	      + "<tr>\n    <td colspan=\"3\"><img src=\"@IMGROOT@/clear_spacer.gif\" width=\"1\" height=\"20\"></td>\n</tr>\n"
	      + "<tr>\n    <td colspan=\"3\" CLASS=\"BLUEHEADER\" height=\"20\">&nbsp;&nbsp;Signature</td>\n</tr>\n"
	      + "<tr>\n    <td colspan=\"3\" bgcolor=\"#000000\"><img src=\"@IMGROOT@/clear_spacer.gif\" width=\"1\" height=\"1\"></td>\n</tr>\n"
	      + ")@\n\n"		
	               
		       + "<tr>\n    <td colspan=\"3\"><img src=\"@IMGROOT@/clear_spacer.gif\" width=\"1\" height=\"10\"></td>\n</tr>\n\n"
		 
		       + "@.xxsignature@\n\n"
		 
		       + "@.xxsignature_meaning@\n\n"
		   
		       + "<tr>\n    <td colspan=\"3\"><img src=\"@IMGROOT@/clear_spacer.gif\" width=\"1\" height=\"10\"></td>\n</tr>\n"
		          + "</table>\n"
		   + "</td>\n"
		);
		
		if(isRightLineExist)
			sigRow.append("<td width=1 " + rightVLine + ">" +
				               "<img src=\"@IMGROOT@/clear_spacer.gif\" width=\"1\" height=\"1\"></td>\n");
			
		sigRow.append("</tr>\n\n");
		return sigRow;
	}
	
	
	/**
	 * getSaveHtml 
	 *
	 */	
	StringBuffer getSaveHtml(){
		StringBuffer saveRow = new StringBuffer();
		saveRow.append("<table><tr><td>@.save@</td></tr></table>");
		return saveRow;
	}

	
	/**
	 * getSaveCloseHtml
	 * 
	 */	
	StringBuffer getSaveCloseHtml(){
		StringBuffer saveRow = new StringBuffer();
		saveRow.append("<table><tr><td>@.savenclose@</td></tr></table>");
		return saveRow;		
	}


	/**
	 * getSpellCheckHtml
	 *
	 */	
	StringBuffer getSpellCheckHtml(){
		StringBuffer row = new StringBuffer();

		row.append("<table><tr><td>@.spellcheck_button@</td></tr></table>");
		return row;
	}
	
	
	/**
	 * getSubmit&CancelHTML
	 *
	 */	
	StringBuffer getSubmitAndCancelHtml(){
		StringBuffer row = new StringBuffer();

		// Submit and cancel are side by side in a small table, and both are placeholders left for
		// a later filling step.
		row.append("<table><tr><td>@.submit@</td><td>@.cancel_button@</td></tr></table>");
		return row;
	}
	
	
	/**
	 * getReportCellHtml
	 *
	 */	
	StringBuffer getReportCellHtml(){
		StringBuffer row = new StringBuffer();
				
		// The whole report box is wrapped in @reports_full( … )@ and each report row repeats
		// inside @reports( … )@. Links call getReport with the report and metric id placeholders.
		row.append(
			"\n        @reports_full(\n"
			+ "<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\">\n"
			+ "<tr>\n"
			+ "<td colspan=\"6\" bgcolor=\"#000099\"><img src=\"@IMGROOT@/clear_spacer.gif\" width=\"1\" height=\"1\"></td>\n"
			+ "</tr>\n"
			
			+ "<tr>\n"
			+ "<td width=\"1\" bgcolor=\"#000099\"><img src=\"@IMGROOT@/clear_spacer.gif\" width=\"1\" height=\"1\"></td>\n"
			+ "<td class=\"blueheader\" width=\"10\"><img src=\"@IMGROOT@/clear_spacer.gif\" width=\"10\" height=\"1\"></td>\n"
			
			+ "<td class=\"blueheader\" height=\"18\" colspan=\"2\">Reports</td>\n"
			+ "<td class=\"blueheader\" width=\"10\"><img src=\"@IMGROOT@/clear_spacer.gif\" width=\"10\" height=\"1\"></td>\n"
			+ "<td width=\"1\" bgcolor=\"#000099\"><img src=\"@IMGROOT@/clear_spacer.gif\" width=\"1\" height=\"1\"></td>\n"
			+ "</tr>\n"
			
			+ "<tr>\n"
			+ "<td colspan=\"6\" bgcolor=\"#000099\"><img src=\"@IMGROOT@/clear_spacer.gif\" width=\"1\" height=\"1\"></td>\n"
			+ "</tr>\n"
			
			+ "<tr>\n"
			+ "<td width=\"1\" bgcolor=\"#000099\"><img src=\"@IMGROOT@/clear_spacer.gif\" width=\"1\" height=\"1\"></td>\n"
			+ "<td colspan=\"4\" bgcolor=\"#D6E7F7\"><img src=\"@IMGROOT@/clear_spacer.gif\" width=\"1\" height=\"4\"></td>\n"
			+ "<td width=\"1\" bgcolor=\"#000099\"><img src=\"@IMGROOT@/clear_spacer.gif\" width=\"1\" height=\"1\"></td>\n"
			+ "</tr>\n"
			
			+ "            @reports(\n"
			+ "<tr bgcolor=\"#D6E7F7\">\n"
			+ "<td width=\"1\" bgcolor=\"#000099\"><img src=\"@IMGROOT@/clear_spacer.gif\" width=\"1\" height=\"1\"></td>\n"
			+ "<td width=\"10\"><img src=\"@IMGROOT@/clear_spacer.gif\" width=\"10\" height=\"1\"></td>\n"
			+ "<td width=\"10\" valign=\"top\"><img src=\"@IMGROOT@/arrow_blue.gif\" width=\"6\" height=\"7\" vspace=\"3\"></td>\n"
			+ "<td height=\"18\" class=\"text\"><a href=\"javascript:getReport(@rep_metric_id@,@rep_id@,@metric_id@,@param_flag@)\">@rep_name@</a></td>\n"
			+ "<td width=\"10\"><img src=\"@IMGROOT@/clear_spacer.gif\" width=\"10\" height=\"1\"></td>\n"
			+ "<td width=\"1\" bgcolor=\"#000099\"><img src=\"@IMGROOT@/clear_spacer.gif\" width=\"1\" height=\"1\"></td>\n"
			+ "</tr>\n"
			+ "<tr>\n"
			+ "<td width=\"1\" bgcolor=\"#000099\"><img src=\"@IMGROOT@/clear_spacer.gif\" width=\"1\" height=\"1\"></td>\n"
			+ "<td colspan=\"4\" bgcolor=\"#D6E7F7\"><img src=\"@IMGROOT@/clear_spacer.gif\" width=\"1\" height=\"4\"></td>\n"
			+ "<td width=\"1\" bgcolor=\"#000099\"><img src=\"@IMGROOT@/clear_spacer.gif\" width=\"1\" height=\"1\"></td>\n"
			+ "</tr>\n"
			+ ")@\n"
			+ "<tr>\n"
			+ "<td colspan=\"6\" bgcolor=\"#000099\"><img src=\"@IMGROOT@/clear_spacer.gif\" width=\"1\" height=\"1\"></td>\n"
			+ "</tr>\n"
			+ "</table>\n"
			+ ")@\n"
		);

		return row;
	}
    
   
    /**
     * get UnSelectedColumnsHtml
     */
    StringBuffer getUnSelectedColumnsHtml(){
		StringBuffer html = new StringBuffer();
		
		// Emits an @.column<seq>@ placeholder for every column entry whose user column name is not
		// used as a Field label on the grid. This is how unplaced columns still appear in the
		// form, in a table outside the main layout.
		html.append("\n<Table width=" + getTableWidth() + ">\n<Tr>\n<Td>\n");
		// get unselected colunms
		Vector selectedCols = getSelectedColumns(); 
		// put into a hidden table ( <columnx> .. </columnx> )

		for(int i=0; i<columnEntries.size(); i++){
			HashMap column = (HashMap)columnEntries.get(i);
			String userColumnName = column.get("USER_COLUMN_NAME").toString();
			String bindVariable = column.get("COLUMN_SEQUENCE").toString();
			
			// The comparison uses USER_COLUMN_NAME against PRESENTATION_LABEL, so a Field placed
			// under a different label is still treated as unplaced.
			if(selectedCols.contains(userColumnName))
				continue;

			html.append("\n@.column" + bindVariable + "@");
		}

		html.append("\n\n</td>\n</tr>\n\n</Table>\n\n");
		
		return html;
    }
   
} // end of class
