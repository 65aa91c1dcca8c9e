package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.accessibility.Accessible;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

/**
 * Grid editor surface. Row heights and column widths are vectors of numeric strings. Elements and
 * their property maps live in the editor's elementsHm and elementsPropertyHm, keyed by the cell
 * where each element starts. An element's pixel size decides how many cells it spans.
 */
public class FormCellSet extends JComponent implements Scrollable, Accessible {		
	
	static final String CLASS_ID = "FormCellSet";
	
	// Pointer to the editor containing this formCellSet
	protected FormEditor formEditor = null;
	
	// For JScrollPane setting
	protected Dimension prefScrollViewPortSize = new Dimension(1500,3000);
	protected Dimension visibleSize = new Dimension(200,200);

	// Constants we may change later
	static final Color highlightLineColor = Color.blue;
	static final Color normalLineColor = Color.black;
	static final Color hvLineColor = new Color(204,204,255);
	static final Color gridColor = new Color(238,238,238);
	static final BasicStroke normalStroke = new BasicStroke(1.0f);
	static final BasicStroke highlightStroke = new BasicStroke(3.0f);
	static final String LEFT_WHITE_SPACE_PER_CELL = "  ";
	
	// Default Row and Column Numbers
	static final int DEFAULT_ROW_NUM = 20;
	static final int DEFAULT_COLUMN_NUM = 7;
	
	// Default row height and column width
	static final int DEFAULT_ROW_HEIGHT = 20;
	static final int DEFAULT_COLUMN_WIDTH = 150;
	
	// Some constants
	static final int ROW_NUM_CHANGED = 1;
	/**
	 * The insert and delete methods pass the literals 1 and 2 for ROW_NUM_CHANGED and
	 * COL_NUM_CHANGED.
	 */
	static final int COL_NUM_CHANGED = 2;
	static final int ROW_HEIGHT_CHANGED = 3;
	static final int COL_WIDTH_CHANGED = 4;
	
	// MUST BE INITIALIZED
	int targetRowIndex=0;
	/**
	 * The highlight starts on cell (0, 0); -1 in either index hides it.
	 */
	int targetColIndex=0;
	int lastChangedRowHeight=0;
	int lastChangedColWidth=0;
	
	// WILL BE REFRESHED AFTER ELEMENT IS ADDED
	Vector rowHeights;
	Vector colWidths;
	ArrayList layoutDetails;
	
	/**
	 * 
	 * @param formEditor
	 * @param rowHeights
	 * @param colWidths
	 * @param layoutDetails
	 */
	public FormCellSet(FormEditor formEditor, Vector rowHeights, Vector colWidths, ArrayList layoutDetails ) {
		// Defaults are filled only when both vectors are null or empty. If either has entries, the
		// other is kept as it is, even when it is null. The preferred size stays 1500 by 3000
		// whatever the grid size.
		this.formEditor = formEditor;
		this.rowHeights = rowHeights;
		this.colWidths = colWidths;
		this.layoutDetails = layoutDetails;

		setPreferredSize(prefScrollViewPortSize);
		setAutoscrolls(true); 
		setBackground(Color.white);
		
		// initialize cell sizes
		if ( ( this.rowHeights==null || this.rowHeights.size()==0 ) 
			&& ( this.colWidths==null || this.colWidths.size()==0 ) ) {
			// fill default parameter
			fillDefaultCellSizes();
		}
	}
	
	/**
	 * 
	 * @param rowHeights
	 * @param colWidths
	 */
	void setLayoutSize(Vector rowHeights, Vector colWidths) {
		this.rowHeights = rowHeights;
		this.colWidths = colWidths;
		repaint();
	}
	
	/**
	 * @param layoutDetails	: details includes element cell position, element type, etc.
	 */
	void setLayoutDetails(ArrayList layoutDetails) {
		this.layoutDetails = layoutDetails;
		// Set elements in the set with details data
		for ( int i=0; i<layoutDetails.size(); i++ ) {
			// The loop walks the parameter, not the field. Every addElement call below rebuilds
			// the field through updateLayoutDetails, so iterating the field would read a list that
			// is replaced while the loop runs.
			HashMap details = (HashMap)layoutDetails.get(i);
			// Each entry must carry INIT_ROW, INIT_COLUMN, ROW_SPAN, COLUMN_SPAN,
			// PRESENTATION_TYPE, PRESENTATION_LABEL and PROPERTY. A missing key, a non-numeric
			// value or a span past the grid throws here, and nothing in this method catches it.
			int init_row = Integer.parseInt( details.get("INIT_ROW").toString() );
			int init_column = Integer.parseInt( details.get("INIT_COLUMN").toString() );
			int rowSpan = Integer.parseInt( details.get("ROW_SPAN").toString() );
			int columnSpan = Integer.parseInt( details.get("COLUMN_SPAN").toString() );
			String eleType = details.get("PRESENTATION_TYPE").toString();
			String eleLabel = details.get("PRESENTATION_LABEL").toString();
			String property = details.get("PROPERTY").toString();

			int partialEleWidth = getPartialColWidth(init_column, columnSpan);
			int partialEleHeight = getPartialRowHeight(init_row, rowSpan);
			addElement(eleLabel,init_row,init_column,partialEleWidth,partialEleHeight,eleType);
			// This replaces the default line property that addElement stored for line elements, so
			// the saved PROPERTY string wins.
			HashMap propertyTable = getPropertyHash( property );
			formEditor.elementsPropertyHm.put(getElementKey(init_row,init_column), propertyTable);
		}
		// Runs once, after every element exists, to snap each one's location and size to the cells
		// it covers.
		rePositionElements();
		formEditor.clearToolSelection();
	}
	
	
	/**
	 * get property hash table from the property string
	 * property string is the string of <attr1>="<value1>"; <attr2>="<value2>"; ..
	 */
	HashMap getPropertyHash( String property ) {
		// Always returns a map, which is empty for null or empty input. A value holding a quote
		// followed by a semicolon is cut off at that point.
		HashMap attrValTable = new HashMap(); 
		if ( property==null || property.length()==0 )
			return attrValTable;
		// 1. search 1st attribute
		for ( int i=0; i<property.length(); i++ ) {
			// Each pass reads one name="value"; pair that starts exactly at i. After a match, i
			// moves two characters past the closing quote. That lands on the next name only when
			// pairs are separated by a semicolon and one space, as getPropertyString writes them.
			// Example: for a="1"; b="2"; the first pass yields a=1, and the next one starts at
			// index 7, on b. A pass with no "=\"" after i, or with an empty value, moves on by one
			// character.
			int from0 = property.indexOf("=\"",i);
			int from1 = property.indexOf("\";",i);
			// empty values are skipped
			if ( from0<0||from1<0 || from0<=i || from1<=(from0+2))
				continue;
			String attr = property.substring(i, from0 );
			String value = property.substring( from0+2, from1 );
			// setting up for the next loop
			i=from1+1; i++;
			attrValTable.put(attr, value);
		}
		return attrValTable;
	}
	
	/**
	 * add new element to the specified row and column
	 * @param rowNum
	 * @param colNum
	 */
	void addElement(String name, int rowNum, int colNum, String type) {
		// Sizes the element to one cell. Every cell in a row shares one height and every cell in a
		// column one width.
		addElement(name,rowNum,colNum,getCellWidth(rowNum,colNum),getCellHeight(rowNum,colNum),type);
	}
	/**
	 * Builds the component, registers it under its cell key, places it at the cell's top-left and
	 * adds it as a child. Width and height are taken as given; rePositionElements snaps them to
	 * cells later.
	 */
	void addElement(String name, int rowNum, int colNum, int width, int height, String type) {
		try {
			// A null, empty or "Dummy Label" type gives a placeholder in white, which is invisible
			// on the white background. A type not listed leaves newElement null, so the calls
			// below throw and end in the catch block.
			JComponent newElement = null;
			if ( type==null || type.length()==0 || type.equals("Dummy Label") ) {
				newElement = new JLabel(name);
				newElement.setForeground(Color.white);
			}
			else if ( type.equals("Label") ) {
				// Labels and fields get LEFT_WHITE_SPACE_PER_CELL in front, and getElementText
				// trims it away again.
				newElement = new JLabel(LEFT_WHITE_SPACE_PER_CELL+name);
				newElement.setForeground(Color.black);
			}
			else if ( type.equals("Field") ) {
				newElement = new JButton(LEFT_WHITE_SPACE_PER_CELL+name);
				((JButton)newElement).setHorizontalAlignment(JButton.LEFT);
				newElement.setBorder(new BevelBorder(BevelBorder.LOWERED));
				newElement.setForeground(Constant.labelColor);
			} else if ( type.equals("Text") ) {
				newElement = new JLabel( name);
				newElement.setForeground(Constant.labelColor);
			} else if ( type.equals("Report") ) {
				newElement = new JButton( name);
				newElement.setBorder(new BevelBorder(BevelBorder.LOWERED));
				newElement.setForeground(Constant.labelColor);
			} else if ( type.equals("Submit & Cancel") ) {
				newElement = new JButton( name);
				newElement.setBorder(new BevelBorder(BevelBorder.LOWERED));
				newElement.setForeground(Constant.labelColor);
			} else if ( type.equals("Horizontal Line") ) {
				// Line elements show no visible text. drawHVLines paints the line itself from
				// layoutDetails.
				newElement = new JLabel( name);
				newElement.setForeground(Color.white);
				setHVLinePropertyAtCell( rowNum, colNum );
			} else if ( type.equals("Vertical Line") ) {
				newElement = new JLabel( name);
				newElement.setForeground(Color.white);
				setHVLinePropertyAtCell( rowNum, colNum );
			} else if ( type.equals("Save") ) {
				newElement = new JButton( name);
				newElement.setBorder(new BevelBorder(BevelBorder.LOWERED));
				newElement.setForeground(Constant.labelColor);
			} else if ( type.equals("Save&Close") ) {
				newElement = new JButton( name);
				newElement.setBorder(new BevelBorder(BevelBorder.LOWERED));
				newElement.setForeground(Constant.labelColor);
			} else if ( type.equals("Spell Check All") ) {
				newElement = new JButton( name);
				newElement.setBorder(new BevelBorder(BevelBorder.LOWERED));
				newElement.setForeground(Constant.labelColor);
			}

			// set to hashmap
			formEditor.elementsHm.put(getElementKey(rowNum,colNum), newElement);
	
			// set the location and size of new element
			int x1 = getX1AtCell(rowNum, colNum);
			int y1 = getY1AtCell(rowNum, colNum);
			newElement.setSize(new Dimension(width,height));
			newElement.setBounds(x1,y1,width,height);
			newElement.setFont(Constant.labelFont);
	
			// add MouseListener
			formEditor.addMouseListenerToElement( newElement );
			
			// IMPORTANT!!!: add newElement to container set
			add(newElement);

			// update details each time adding new element
			updateLayoutDetails();
			
			updateUI();
			validate();

		} catch ( Exception e ) {
			Logger.error("FormCellSet", "exception: " + e, e);
		}

	}
	
	/**
	 * update layout details data array
	 */
	void updateLayoutDetails() {
		// get details from form cell set
		layoutDetails = FormUtil.getFormLayoutDetails( this, formEditor.metricId, formEditor.columnEntries );
	}

	
	
	/**
	 * fill row and column by default values
	 */
	void fillDefaultCellSizes() {
		// Sizes are stored as strings such as "20" and parsed wherever they are read, so every
		// entry must print as a plain integer. This method appends, so callers rely on the vectors
		// being empty. The default grid is 20 times 20, giving 400 pixels high, and 7 times 150,
		// giving 1050 wide.
		if ( rowHeights==null ) rowHeights = new Vector();
		if ( colWidths==null ) colWidths = new Vector();
		for ( int i=0;i<DEFAULT_ROW_NUM; i++ ) {
			rowHeights.addElement( DEFAULT_ROW_HEIGHT+"" );
		}
		for ( int i=0;i<DEFAULT_COLUMN_NUM; i++ ) {
			colWidths.addElement( DEFAULT_COLUMN_WIDTH+"" );
		}

	}	
	
	/**
	 * get row number
	 * @return
	 */
	int getRowNum() { return rowHeights.size(); }
	/**
	 * get col number
	 * @return
	 */
	int getColNum() { return colWidths.size(); }
	
	/**
	 * return height of the target cell
	 * @param rowNum
	 * @param colNum
	 * @return
	 */
	int getCellHeight( int rowNum, int colNum ) {
		// Only rowNum is read, since a whole row shares one height.
		return Integer.parseInt(rowHeights.elementAt(rowNum).toString());
	}
	/**
	 * return width of the target cell
	 * @param rowNum
	 * @param colNum
	 * @return
	 */
	int getCellWidth( int rowNum, int colNum ) {
		return Integer.parseInt(colWidths.elementAt(colNum).toString());
	}
	
	/**
	 * get total row height
	 * @return
	 */
	int getRowHeight() {
		int totalHeight=0;
		for ( int i=0; i<rowHeights.size(); i++ ) {
				totalHeight += Integer.parseInt( rowHeights.elementAt(i).toString() );
		}
		return totalHeight;
	}
	/**
	 * get total column width
	 * @return
	 */
	int getColWidth() {
		int totalWidth=0;
		for ( int i=0; i<colWidths.size(); i++ ) {
				totalWidth += Integer.parseInt( colWidths.elementAt(i).toString() );
		}
		return totalWidth;
	}	
	
	/**
	 * get current row/col index at target point
	 * @param p: mouse point
	 * @return index
	 */
	int rowAtPoint(Point p) {
		// Returns the row whose span contains y, with a point on a boundary counting as the lower
		// row. Example: with heights 20, 20, y=10 gives 0 and y=20 gives 1. A y past the last row
		// finds no match and returns 0.
		int rowAtPoint=0;
		int totalHeight=0;
		for ( int i=0; i<rowHeights.size(); i++ ) {
			totalHeight += Integer.parseInt( rowHeights.elementAt(i).toString() );
			if ( totalHeight > p.getY() ) {
				rowAtPoint = i;
				break;
			}
			else if ( totalHeight == p.getY() ) {
				rowAtPoint = i+1;
				break;
			}
		}
		return rowAtPoint;
	}
	/**
	 * Same rules as rowAtPoint, applied to x and column widths.
	 */
	int colAtPoint(Point p) {
		int colAtPoint=0;
		int totalWidth=0;
		for ( int i=0; i<colWidths.size(); i++ ) {
			totalWidth += Integer.parseInt( colWidths.elementAt(i).toString() );
			if ( totalWidth > p.getX() ) {
				colAtPoint = i;
				break;
			}
			else if ( totalWidth == p.getX() ) {
				colAtPoint = i+1;
				break;
			}
		}
		return colAtPoint;
	}	
	
	/**
	 * check if target point is out of range or not
	 * @param p: point
	 * @return boolean
	 */
	boolean isPointOutOfBound(Point p) {
		boolean isOutOfBound=false;
		// Only the bottom and right edges are checked, and a point exactly on them is inside.
		// Negative coordinates are not treated as out of bounds.
		if ( p.y > getRowHeight() || p.x > getColWidth() ) {
			isOutOfBound=true;
		}
		return isOutOfBound;
	}
	
	/**
	 * get y1 (top) at target cell
	 * @return y1
	 */
	int getY1AtCell( int rowNum, int colNum ) {
		// The top edge is the sum of the heights above rowNum. Example: heights 20, 30, 25 give 0,
		// 20 and 50 for rows 0 to 2. A rowNum past the last row gives the full height.
		int x1=0;
		if ( rowNum==0 ) return x1;
		for ( int i=0; i<rowHeights.size(); i++ ) {
			int rowWidth = Integer.parseInt( rowHeights.elementAt(i).toString() );
			if ( rowNum <= i ) break;
			x1 += rowWidth;
		}
		return x1;
	}	
	/**
	 * get y2 (bottom) at target cell
	 * @return
	 */
	int getY2AtCell( int rowNum, int colNum ) {
		// The bottom edge includes row rowNum itself: with heights 20, 30, 25, row 1 gives 50.
		int x2=0;
		for ( int i=0; i<rowHeights.size(); i++ ) {
			int rowWidth = Integer.parseInt( rowHeights.elementAt(i).toString() );
			if ( rowNum+1 <= i ) break;
			x2 += rowWidth;
		}
		return x2;
	}
	/**
	 * get x1 (left) at target cell
	 * @return
	 */
	int getX1AtCell( int rowNum, int colNum ) {
		// The left edge is the sum of the widths before colNum, and 0 for column 0.
		int y1=0;
		if ( colNum==0 ) return y1;
		for ( int i=0; i<colWidths.size(); i++ ) {
			int colWidth = Integer.parseInt( colWidths.elementAt(i).toString() );
			if ( colNum <= i ) break;
			y1 += colWidth;
		}
		return y1;
	}	
	
	/**
	 * get x2 (right) at target cell
	 * @return
	 */
	int getX2AtCell( int rowNum, int colNum ) {
		int y2=0;
		for ( int i=0; i<colWidths.size(); i++ ) {
			int colWidth = Integer.parseInt( colWidths.elementAt(i).toString() );
			if ( colNum+1 <= i ) break;
			y2 += colWidth;
		}
		return y2;
	}	
		
	/**
	 * change size of the element located at the given point
	 * @param p gives target element
	 * @param cellChangeType kind of grid change (row/col number, row height, col width)
	 * @param acChangeType 1 -> cell created, -1 -> cell removed
	 */
	void changeComponentSize(Point p, int cellChangeType, int acChangeType) {
		// get target element
		JComponent targetElement = getElementAtPoint(p);
		// p must fall inside an element. For any other point getElementAtPoint returns null and
		// getSize below throws, so callers check for null first.
		int ec = getElementRowIndexAtPoint(p);
		int ed = getElementColIndexAtPoint(p);
		
		// resize to new rowString number
		Dimension eleSize = targetElement.getSize();
		int newRowHeight=eleSize.height, newColWidth = eleSize.width;
		int curRowHeight=eleSize.height, curColWidth = eleSize.width;
		// 1 -> create cell, -1 -> killing cell
		if ( cellChangeType == ROW_NUM_CHANGED ) {
			// Adding a row grows the element by DEFAULT_ROW_HEIGHT, the height insertOneRow gives
			// the new row.
			if ( acChangeType==1 )
				newRowHeight = newRowHeight+DEFAULT_ROW_HEIGHT;
			else if ( acChangeType==-1 ) {
				// On removal, the height stored for the row at p, the deleted row, is
				// subtracted. This happens only while the element is taller than that row, so the
				// height never reaches zero or below.
				int deleted_row_height = Integer.parseInt(rowHeights.elementAt(rowAtPoint(p)).toString());
				if ( newRowHeight > deleted_row_height ) {
					newRowHeight = newRowHeight-deleted_row_height;
				}
			}				
		}
		else if ( cellChangeType == COL_NUM_CHANGED ) {
			if ( acChangeType==1 )
				newColWidth = newColWidth+DEFAULT_COLUMN_WIDTH;
			else if ( acChangeType==-1 ){
				int deleted_col_width = Integer.parseInt(colWidths.elementAt(colAtPoint(p)).toString());
				if ( newColWidth > deleted_col_width ) {
					newColWidth = newColWidth-deleted_col_width;
				}
			}
		}
		else if ( cellChangeType == ROW_HEIGHT_CHANGED ) {
			int newRowInd = rowAtPoint( p );
			int newColInd = colAtPoint( p );
			// Example: an element 60 tall whose row went from 20 to 35. lastChangedRowHeight is 20
			// and the cell now reports 35, so 60-(20-35) gives 75. This relies on setRowHeight
			// saving the old height and writing the new one before calling. It also relies on p
			// being the changed row's top edge, which rowAtPoint resolves to that row.
			newRowHeight = curRowHeight-(lastChangedRowHeight-getCellHeight(newRowInd, newColInd));
		}	
		else if ( cellChangeType == COL_WIDTH_CHANGED ) {
			int newRowInd = rowAtPoint( p );
			int newColInd = colAtPoint( p );
			newColWidth = curColWidth-(lastChangedColWidth-getCellWidth(newRowInd, newColInd));
		}		
		// Only the size changes here. rePositionElements later derives the span and final size
		// from this pixel size.
		targetElement.setSize(new Dimension(newColWidth,newRowHeight));

		updateLayoutDetails();
	}
	
	/**
	 * check if target element is single dummy label or not
	 * @param p: point given
	 * @return true/or false
	 */
	boolean isSingleCellDummyLabel( Point p ) {
		// If no element covers p, the grid cell under p is used instead. The lookup then matches
		// only an element starting in that cell.
		int ec = getElementRowIndexAtPoint(p);
		int ed = getElementColIndexAtPoint(p);
		if ( ! ( ec >=0 && ed >=0 ) ) {
			ec = rowAtPoint(p);
			ed = colAtPoint(p);
		}
		return isSingleCellDummyLabel(ec, ed );
	}
	
	/**
	 * check if target element is single dummy label or not
	 * @param ec row index
	 * @param ed column index
	 * @return true/or false
	 */
	boolean isSingleCellDummyLabel(int ec, int ed ) {
		// Matches by start cell against layoutDetails, so the answer is only as current as the
		// last updateLayoutDetails call.
		boolean isSingleDummyLabel=false;
		for ( int i=0; i<layoutDetails.size(); i++ ) {
			HashMap details = (HashMap)layoutDetails.get(i);
			int init_row = Integer.parseInt( details.get("INIT_ROW").toString() );
			int init_column = Integer.parseInt( details.get("INIT_COLUMN").toString() );
			int rowSpan = Integer.parseInt( details.get("ROW_SPAN").toString() );
			int columnSpan = Integer.parseInt( details.get("COLUMN_SPAN").toString() );
			String eleType = details.get("PRESENTATION_TYPE").toString();
			if ( init_row==ec && init_column==ed 
					&& eleType.equals("Dummy Label") && rowSpan==1 && columnSpan==1 ) {
				isSingleDummyLabel = true;
				break;
			}
		}
		return isSingleDummyLabel;
	}
	
	/**
	 * check if target element is single label/field or not
	 * @param p: point given
	 * @return true/or false
	 */
	boolean isSingleCell( Point p ) {
		int ec = getElementRowIndexAtPoint(p);
		int ed = getElementColIndexAtPoint(p);
		if ( ! ( ec >=0 && ed >=0 ) ) {
			ec = rowAtPoint(p);
			ed = colAtPoint(p);
		}
		return isSingleCell(ec, ed );
	}
	
	/**
	 * check if target element is single label/field or not
	 * @param ec row index
	 * @param ed column index
	 * @return true/or false
	 */
	boolean isSingleCell(int ec, int ed ) {
		boolean isSingleDummyLabel=false;
		for ( int i=0; i<layoutDetails.size(); i++ ) {
			HashMap details = (HashMap)layoutDetails.get(i);
			int init_row = Integer.parseInt( details.get("INIT_ROW").toString() );
			int init_column = Integer.parseInt( details.get("INIT_COLUMN").toString() );
			int rowSpan = Integer.parseInt( details.get("ROW_SPAN").toString() );
			int columnSpan = Integer.parseInt( details.get("COLUMN_SPAN").toString() );
			if ( init_row==ec && init_column==ed 
					&&  rowSpan==1 && columnSpan==1 ) {
				isSingleDummyLabel = true;
				break;
			}
		}
		return isSingleDummyLabel;
	}
	
	/**
	 * get target element type
	 * @param p: point given
	 * @return element Type
	 */
	String getElementType( Point p ) {
		String elementType="";
		int ec = getElementRowIndexAtPoint(p);
		int ed = getElementColIndexAtPoint(p);
		if ( ! ( ec >=0 && ed >=0 ) ) {
			ec = rowAtPoint(p);
			ed = colAtPoint(p);
		}
		return getElementType( ec, ed );
	}
	
	/**
	 * get target element type
	 * @param ec row index
	 * @param ed column index
	 * @return element Type
	 */
	String getElementType( int ec, int ed ) {
		// Returns "" when no element starts at (ec, ed).
		String elementType="";
		for ( int i=0; i<layoutDetails.size(); i++ ) {
			HashMap details = (HashMap)layoutDetails.get(i);
			int init_row = Integer.parseInt( details.get("INIT_ROW").toString() );
			int init_column = Integer.parseInt( details.get("INIT_COLUMN").toString() );
			String eleType = details.get("PRESENTATION_TYPE").toString();
			if ( init_row==ec && init_column==ed ) {
				elementType = eleType;
				break;
			}
		}
		return elementType;
	}
	
	/**
	 * get row span num of element at target cell
	 * @param ec
	 * @param ed
	 * @return
	 */
	int getElementRowSpanNum(int ec, int ed) {
		// Defaults to 1 when no element starts at the cell.
		int row_span_num=1;
		for ( int i=0; i<layoutDetails.size(); i++ ) {
			HashMap details = (HashMap)layoutDetails.get(i);
			int init_row = Integer.parseInt( details.get("INIT_ROW").toString() );
			int init_column = Integer.parseInt( details.get("INIT_COLUMN").toString() );
			int rowSpan = Integer.parseInt( details.get("ROW_SPAN").toString() );
			if ( init_row==ec && init_column==ed ) {
				row_span_num = rowSpan;
				break;
			}
		}
		return row_span_num;
	}
	
	/**
	 * get column span num of element at target cell
	 * @param ec
	 * @param ed
	 * @return
	 */
	int getElementColSpanNum(int ec, int ed) {
		int col_span_num=1;
		for ( int i=0; i<layoutDetails.size(); i++ ) {
			HashMap details = (HashMap)layoutDetails.get(i);
			int init_row = Integer.parseInt( details.get("INIT_ROW").toString() );
			int init_column = Integer.parseInt( details.get("INIT_COLUMN").toString() );
			int colSpan = Integer.parseInt( details.get("COLUMN_SPAN").toString() );
			if ( init_row==ec && init_column==ed ) {
				col_span_num = colSpan;
				break;
			}
		}
		return col_span_num;
	}	
	
	/**
	 * insert on row to target position
	 * @param rowInd
	 * @param colInd
	 */
	boolean insertOneRow(int rowInd, int colInd) {
		// UPDATE LAYOUT DETAILS
		updateLayoutDetails();
		// enlarge elements that span across the target row
		int ecTmp=-1, edTmp=-1;
		for ( int x=0;x<getColNum();x++ ) {
			int x1 = getX1AtCell(rowInd,x);
			int y1 = getY1AtCell(rowInd,x);
			Point p = new Point(x1,y1);
			JComponent e = getElementAtPoint(p);
			int eRowInd = getElementRowIndexAtPoint(p);
			int eColInd = getElementColIndexAtPoint(p);
			// An element covering this cell but starting in another row spans across the target
			// row. The literals 1, 1 mean ROW_NUM_CHANGED and a created cell.
			if ( e != null && eRowInd != rowInd && ( eRowInd!=ecTmp || eColInd!=edTmp ) ) { // at middle of row
				changeComponentSize( p, 1, 1 );
				ecTmp=eRowInd;
				edTmp=eColInd;
			}			
		}		
		// insert one row at all elements from the point 
		rowHeights.add(rowInd,DEFAULT_ROW_HEIGHT+"");
		// The highlighted cell moved down with its row, so the target index follows it.
		targetRowIndex=rowInd+1;
		// The new height is already in rowHeights here, because moveDownOtherElements starts from
		// size()-2, the old last row.
		moveDownOtherElements(rowInd,colInd);
		// update layout details to get rowheight and colwidth
		updateLayoutDetails();
		// repaint the affected area
		repaint();
		// Runs last, after sizes and keys are both updated, so each element lands on its new start
		// cell.
		rePositionElements();
		return true;
	}
	
	/**
	 * insert on column
	 * @param rowInd
	 * @param colInd
	 */
	boolean insertOneCol(int rowInd, int colInd) {
		// UPDATE LAYOUT DETAILS
		updateLayoutDetails();
		// enlarge elements that span across the target column
		int ecTmp=-1, edTmp=-1;
		for ( int y=0;y<getRowNum();y++ ) {
			int x1 = getX1AtCell(y,colInd);
			int y1 = getY1AtCell(y,colInd);
			Point p = new Point(x1,y1);
			JComponent e = getElementAtPoint(p);
			int eRowInd = getElementRowIndexAtPoint(p);
			int eColInd = getElementColIndexAtPoint(p);
			// An element covering this cell but starting in another column spans across it. The
			// literals 2, 1 mean COL_NUM_CHANGED and a created cell.
			if ( e != null && eColInd != colInd && ( eRowInd!=ecTmp || eColInd!=edTmp ) ) { // at middle of column
				changeComponentSize( p, 2, 1 );
				ecTmp=eRowInd;
				edTmp=eColInd;
			}			
		}
		// insert one col at all elements from the point 
		colWidths.add(colInd,DEFAULT_COLUMN_WIDTH+"");
		targetColIndex=colInd+1;
		// As with rows, colWidths already holds the new column when entries shift right.
		moveRightOtherElements(rowInd,colInd);
		// update layout details to get rowheight and colwidth
		updateLayoutDetails();
		// repaint the affected area
		repaint();
		rePositionElements();		
		return true;
	}
	
	/**
	 * delete one row at target cell position
	 * @param rowInd
	 * @param colInd
	 */
	boolean deleteOneRow(int rowInd, int colInd) {
		// check if the row is empty of textfield/textbox or not
		boolean fatal_exists=false;
		// UPDATE LAYOUT DETAILS
		updateLayoutDetails();
		// the row may only contain "Vertical Line" elements
		for ( int x=0;x<getColNum();x++ ) {
			// Any element covering a cell of the row blocks the delete unless it is a vertical
			// line. The method then returns false with no rows or elements changed. The type is
			// read from the element's start cell, so an element reaching into the row from above
			// counts too.
			int x1 = getX1AtCell(rowInd,x);
			int y1 = getY1AtCell(rowInd,x);
			Point p = new Point(x1,y1);
			// try to get element at this point
			JComponent e = getElementAtPoint(p);
			if ( e != null && !getElementType(p).equals("Vertical Line")) {
				fatal_exists = true;
				break;
			}			
		}
		if ( fatal_exists ) return false;
		
		// shrink elements that span across the target row
		int ecTmp=-1, edTmp=-1;
		for ( int x=0;x<getColNum();x++ ) {
			int x1 = getX1AtCell(rowInd,x);
			int y1 = getY1AtCell(rowInd,x);
			Point p = new Point(x1,y1);
			JComponent e = getElementAtPoint(p);
			int eRowInd = getElementRowIndexAtPoint(p);
			int eColInd = getElementColIndexAtPoint(p);
			if ( e != null && eRowInd != rowInd && ( eRowInd!=ecTmp || eColInd!=edTmp ) ) { // at middle of row
				changeComponentSize( p, 1, -1 );
				ecTmp=eRowInd;
				edTmp=eColInd;
			}			
		}	
		
		// delete one row:
		rowHeights.remove(rowInd);
		// After the removal the index may point past the end, so it is pulled back. It becomes -1
		// when no rows remain, which highlightCellOrElement treats as nothing to draw.
		if ( targetRowIndex >= rowHeights.size() ) targetRowIndex=rowHeights.size()-1;
		// rowHeights is already one shorter here. moveUpOtherElements reads keys up to index
		// size(), the former last row.
		moveUpOtherElements(rowInd,colInd);
		// UPDATE LAYOUT DETAILS TO REFRESH INFORMATION
		updateLayoutDetails();
		// repaint the affected area
		repaint();
		rePositionElements();		
		return true;
	}
	
	/**
	 * delete one column at the target cell position
	 * @param rowInd
	 * @param colInd
	 */
	boolean deleteOneCol(int rowInd, int colInd) {
		// check if the column is empty of textfield/textbox or not
		boolean fatal_exists=false;
		// UPDATE LAYOUT DETAILS
		updateLayoutDetails();
		// the column may only contain "Horizontal Line" elements
		for ( int y=0;y<getRowNum();y++ ) {
			// Any element covering a cell of the column blocks the delete unless it is a
			// horizontal line. The method then returns false with nothing changed.
			int x1 = getX1AtCell(y,colInd);
			int y1 = getY1AtCell(y,colInd);
			Point p = new Point(x1,y1);
			// try to get element at this point
			JComponent e = getElementAtPoint(p);
			if ( e != null && !getElementType(p).equals("Horizontal Line")) {
				fatal_exists = true;
				break;
			}			
		}
		if ( fatal_exists ) return false;

		// shrink elements that span across the target column
		int ecTmp=-1, edTmp=-1;
		for ( int y=0;y<getRowNum();y++ ) {
			int x1 = getX1AtCell(y,colInd);
			int y1 = getY1AtCell(y,colInd);
			Point p = new Point(x1,y1);
			JComponent e = getElementAtPoint(p);
			int eRowInd = getElementRowIndexAtPoint(p);
			int eColInd = getElementColIndexAtPoint(p);
			if ( e != null && eColInd != colInd && ( eRowInd!=ecTmp || eColInd!=edTmp ) ) { // at middle of column
				changeComponentSize( p, 2, -1 );
				ecTmp=eRowInd;
				edTmp=eColInd;
			}			
		}	
		
		// delete one col
		colWidths.remove(colInd);
		if ( targetColIndex >= colWidths.size() ) targetColIndex=colWidths.size()-1;
		// colWidths is already one shorter here. moveLeftOtherElements reads keys up to index
		// size(), the former last column.
		moveLeftOtherElements(rowInd,colInd);
		// UPDATE LAYOUT DETAILS TO REFRESH INFORMATION
		updateLayoutDetails();
		// repaint the affected area
		repaint();
		rePositionElements();		
		return true;
	}
	
	/**
	 * delete element at the target cell
	 * @param rowNum
	 * @param colNum
	 * @param refresh refresh layout after deleting
	 */
	void deleteElement(int rowNum, int colNum, boolean refresh) {
		int x1 = getX1AtCell(rowNum,colNum);
		int y1 = getY1AtCell(rowNum,colNum);
		deleteElement( new Point(x1,y1), refresh );
	}
	/**
	 * delete element actually by target point
	 * @param p : point
	 */
	void deleteElement( Point p, boolean refresh ) {
		// try to get target element
		JComponent targetElement = getElementAtPoint(p);
		if ( targetElement==null )
			return;
		
		// Removes the component from this container. The map keys then come from the element's
		// start cell, so p may be any point inside a spanned element. Those lookups read only the
		// maps and sizes, so removing the component first does not disturb them.
		remove( targetElement );
		// delete the element from hashmap
		int ec = getElementRowIndexAtPoint(p);
		int ed = getElementColIndexAtPoint(p);

		formEditor.elementsHm.remove( getElementKey(ec,ed) );
		formEditor.elementsPropertyHm.remove(getElementKey(ec,ed));
		
		// after delete the element, then repaint it
		if (refresh) {
			// With refresh false, the caller must run updateLayoutDetails, repaint and
			// rePositionElements itself, as the bulk deletes below do once at the end.
			updateLayoutDetails();
			repaint();
			rePositionElements();
		}
	}
	
	/**
	 * delete element at the target row
	 * @param rowNum
	 */
	void deleteElementsInRow( int rowNum ) {
		try {
			int colNum = getColNum();
			// A spanned element is deleted at the first of its cells that is probed. The later
			// cells it covered then find nothing and return early.
			for ( int i=0;i<colNum;i++ ) {
				int x = getX1AtCell(rowNum, i);
				int y = getY1AtCell(rowNum,i);
				// delete component at target cell
				deleteElement(new Point(x,y),false);
			}
			// after deleting all elements at the target row , then update all the information
			updateLayoutDetails();
			repaint();
			rePositionElements();
			
		} catch ( Exception e ) {
			Logger.error("FormCellSet", "error: " + e, e);
		}
	}
	/**
	 * delete all elements at the target column
	 * @param colNum
	 */
	void deleteElementsInColumn( int colNum ) {
		try {
			int rowNum = getRowNum();
			for ( int i=0;i<rowNum;i++ ) {
				int x = getX1AtCell(i, colNum);
				int y = getY1AtCell(i,colNum);
				// delete component at target cell
				deleteElement(new Point(x,y),false);
			}
			// after deleting all elements at the target column, then update all the info
			updateLayoutDetails();
			repaint();
			rePositionElements();
			
		} catch ( Exception e ) {
			Logger.error("FormCellSet", "error: " + e, e);
		}
	}
	/**
	 * delete all elements in the editor area
	 */
	void deleteElementsAll() {
		try {
			int rowNum = getRowNum();
			int colNum = getColNum();
			for ( int i=0;i<rowNum;i++ ) {
				for ( int j=0;j<colNum;j++ ) {
					int x = getX1AtCell(i, j);
					int y = getY1AtCell(i,j);
					// delete component at target cell
					deleteElement(new Point(x,y),false);
				}
			}
			updateLayoutDetails();
			repaint();
			rePositionElements();
			
		} catch ( Exception e ) {
			Logger.error("FormCellSet", "error: " + e, e);
		}
	}
	
	/**
	 * move down elements that is in the height of the targetrowNum value
	 * IMPORTANT 
	 * also move the properties of target elements
	 * @param targetRowNum
	 */
	void moveDownOtherElements(int targetRowNum,int targetColInd) {
		// Walks from the old last row down to targetRowNum, so each row is copied before the row
		// above overwrites it. Example: with 20 rows and an insert at 5, rowHeights already holds
		// 21 entries. Rows 19 to 5 move to 20 to 6, then row 5 is cleared. An empty source clears
		// its destination, and components and property maps move together under the same keys.
		try {
			// move down all old element data below the target row one space
			for ( int i=rowHeights.size()-2;i>=targetRowNum;i-- ) {
				for ( int j=0;j<colWidths.size();j++ ) {
					// move elements
					if ( formEditor.elementsHm.get( getElementKey(i,j) ) != null ) {
						JComponent ele = (JComponent)formEditor.elementsHm.get( getElementKey(i,j) );
						formEditor.elementsHm.put(getElementKey(i+1,j), ele);
					}
					else
						formEditor.elementsHm.remove(getElementKey(i+1,j));
					
					// move properties
					if ( formEditor.elementsPropertyHm.get( getElementKey(i,j) ) != null ) {
						HashMap property = (HashMap)formEditor.elementsPropertyHm.get( getElementKey(i,j) );
						formEditor.elementsPropertyHm.put(getElementKey(i+1,j), property);
					}
					else
						formEditor.elementsPropertyHm.remove(getElementKey(i+1,j));					
				}
			}
			// delete all old element data of the target row
			for ( int i=0;i<colWidths.size();i++ ) {
				formEditor.elementsHm.remove(getElementKey(targetRowNum,i));
				// delete properties of previous target row
				formEditor.elementsPropertyHm.remove(getElementKey(targetRowNum,i));
			}
		} catch ( Exception e ) {
			Logger.error("FormCellSet", "error: " + e, e);
		}
	}
	
	/**
	 * move up elements that is in the height of the targetrowNum value
	 * also move properties of target elements
	 * @param targetRowNum
	 */
	void moveUpOtherElements(int targetRowNum,int targetColInd) {
		// Example: with 20 rows and row 5 deleted, rowHeights holds 19 entries. Rows 6 to 19 move
		// to 5 to 18 in ascending order, then the keys of row 19 are removed. Row targetRowNum is
		// overwritten first, so whatever it held drops out of both maps.
		try {
			// move up all old element data below the target row one space
			for ( int i=targetRowNum+1;i<=rowHeights.size();i++ ) {
				for ( int j=0;j<colWidths.size();j++ ) {
					// move elements
					if ( formEditor.elementsHm.get( getElementKey(i,j) ) != null ) {
						JComponent ele = (JComponent)formEditor.elementsHm.get( getElementKey(i,j) );
						formEditor.elementsHm.put(getElementKey(i-1,j), ele);
					}
					else
						formEditor.elementsHm.remove(getElementKey(i-1,j));

					// move property of target row
					if ( formEditor.elementsPropertyHm.get( getElementKey(i,j) ) != null ) {
						HashMap property = (HashMap)formEditor.elementsPropertyHm.get( getElementKey(i,j) );
						formEditor.elementsPropertyHm.put(getElementKey(i-1,j), property);
					}
					else
						formEditor.elementsPropertyHm.remove(getElementKey(i-1,j));		
				}
			}
			// delete all old element data of the former last row
			for ( int i=0;i<colWidths.size();i++ ) {
				formEditor.elementsHm.remove(getElementKey(rowHeights.size(),i));
				// delete properties of the former last row
				formEditor.elementsPropertyHm.remove(getElementKey(rowHeights.size(),i));
			}
		} catch ( Exception e ) {
			Logger.error("FormCellSet", "error: " + e, e);
		}
	}	
	
	/**
	 * move right elements that is in the width of the targetColNum value
	 * also move properties of target elements
	 * @param targetRowInd
	 * @param targetColNum
	 */
	void moveRightOtherElements(int targetRowInd, int targetColNum) {
		// Columns from the old last one down to targetColNum move right by one, so none is
		// overwritten before it is copied. The target column is then cleared.
		try {
			// move right all old element data one column
			for ( int j=colWidths.size()-2;j>=targetColNum;j-- ) {
				for ( int i=0;i<rowHeights.size();i++ ) {
					// move elements
					if ( formEditor.elementsHm.get( getElementKey(i,j) ) != null ) {
						JComponent ele = (JComponent)formEditor.elementsHm.get( getElementKey(i,j) );
						formEditor.elementsHm.put(getElementKey(i,j+1), ele);
					}
					else
						formEditor.elementsHm.remove(getElementKey(i,j+1));
					// move property of target col
					if ( formEditor.elementsPropertyHm.get( getElementKey(i,j) ) != null ) {
						HashMap property = (HashMap)formEditor.elementsPropertyHm.get( getElementKey(i,j) );
						formEditor.elementsPropertyHm.put(getElementKey(i,j+1), property);
					}
					else
						formEditor.elementsPropertyHm.remove(getElementKey(i,j+1));							
				}
			}
			// delete all old element data of the target col
			for ( int i=0;i<rowHeights.size();i++ ) {
				formEditor.elementsHm.remove(getElementKey(i,targetColNum));
				// delete property of target col
				formEditor.elementsPropertyHm.remove(getElementKey(i,targetColNum));	
			}
		} catch ( Exception e ) {
			Logger.error("FormCellSet", "error: " + e, e);
		}
	}
	
	/**
	 * move left elements that is in the width of the targetColNum value
	 * @param targetRowInd
	 * @param targetColNum
	 */
	void moveLeftOtherElements(int targetRowInd, int targetColNum) {
		// Columns after targetColNum move left in ascending order. The former last column, now at
		// index colWidths.size(), is then cleared.
		try {
			// move left all old element data one column
			for ( int j=targetColNum+1;j<=colWidths.size();j++ ) {
				for ( int i=0;i<rowHeights.size();i++ ) {
					// move elements
					if ( formEditor.elementsHm.get( getElementKey(i,j) ) != null ) {
						JComponent ele = (JComponent)formEditor.elementsHm.get( getElementKey(i,j) );
						formEditor.elementsHm.put(getElementKey(i,j-1), ele);
					}
					else
						formEditor.elementsHm.remove(getElementKey(i,j-1));
					// move properties of target col
					if ( formEditor.elementsPropertyHm.get( getElementKey(i,j) ) != null ) {
						HashMap property = (HashMap)formEditor.elementsPropertyHm.get( getElementKey(i,j) );
						formEditor.elementsPropertyHm.put(getElementKey(i,j-1), property);
					}
					else
						formEditor.elementsPropertyHm.remove(getElementKey(i,j-1));	
				}
			}
			// delete all old element data of the former last column
			for ( int i=0;i<rowHeights.size();i++ ) {
				formEditor.elementsHm.remove(getElementKey(i,colWidths.size()));
				// delete properties of the former last column
				formEditor.elementsPropertyHm.remove(getElementKey(i,colWidths.size()));	
			}
		} catch ( Exception e ) {
			Logger.error("FormCellSet", "error: " + e, e);
		}
	}	
	
	/**
	 * get partial row height, when row has been spanned
	 * @param rowStart
	 * @param rowSpan
	 * @return partialHeight
	 */
	int getPartialRowHeight(int rowStart, int rowSpan) {
		// Sums the heights of rowSpan rows from rowStart. Example: heights 20, 30 with rowStart 0
		// and rowSpan 2 give 50. A rowSpan of 0 gives 0, and a span past the last row throws
		// ArrayIndexOutOfBoundsException.
		int partialHeight=0;
		for ( int i=rowStart; i<rowStart+rowSpan; i++ ) {
			partialHeight += Integer.parseInt(rowHeights.elementAt(i).toString());
		}
		return partialHeight;
	}
	/**
	 * get partial col width, when col has been spanned
	 * @param colStart
	 * @param colSpan
	 * @return partialWidth
	 */	
	int getPartialColWidth(int colStart, int colSpan) {
		int partialWidth=0;
		for ( int i=colStart; i<colStart+colSpan; i++ ) {
			partialWidth += Integer.parseInt(colWidths.elementAt(i).toString());
		}
		return partialWidth;
	}
	
	/**
	 * span target cell element vertically over several rows
	 * @param p point of the target element
	 * @param rowspannum number of rows to span
	 */
	void spanRow( Point p, int rowspannum ) {
		// try to get target element at this point
		JComponent targetElement = getElementAtPoint(p);
		if ( targetElement==null )
			return;

		// get elements's cell row index and column index
		int ec = getElementRowIndexAtPoint(p);
		int ed = getElementColIndexAtPoint(p);
		// The width is kept and the height becomes the sum of rowspannum rows from the element's
		// first row. The location is not touched here.
		int eleWidth = targetElement.getSize().width;
		int eleHeight = 0;
		for ( int i=ec; i<ec+rowspannum; i++ ) {
			eleHeight+=Integer.parseInt(rowHeights.elementAt(i).toString());
		}
		// now have to reset the size of the target element
		targetElement.setSize(new Dimension(eleWidth,eleHeight));
		updateLayoutDetails();
		repaint();
		updateUI();
	}
	
	/**
	 * span target cell element horizontally over several columns
	 * @param p point of the target element
	 * @param colspannum number of columns to span
	 */	
	void spanCol( Point p, int colspannum ) {
		// try to get target element at this point
		JComponent targetElement = getElementAtPoint(p);
		if ( targetElement==null )
			return;

		// get elements's cell row index and column index
		int ec = getElementRowIndexAtPoint(p);
		int ed = getElementColIndexAtPoint(p);
		int eleWidth = 0;
		int eleHeight = targetElement.getSize().height;
		for ( int i=ed; i<ed+colspannum; i++ ) {
			eleWidth+=Integer.parseInt(colWidths.elementAt(i).toString());
		}
		// now have to reset the size of the target element
		targetElement.setSize(new Dimension(eleWidth,eleHeight));
		updateLayoutDetails();
		repaint();
		updateUI();
	}	
	
	/**
	 * get rowspan number of component from its current height
	 */
	int getRowSpanNum( JComponent ele, int rowInd, int colInd ) {
		// Counts rows from rowInd until their summed height reaches the element height, stopping
		// at the last row. Example: with heights 20, 20, 20 and an element 45 tall, 20 and 40 fall
		// short and 60 reaches it, so the span is 3. A height of exactly 40 gives 2. A partly
		// covered row counts as a whole one.
		int spanNum = 1;
		Dimension eleSize = ele.getSize();
		int totalHeight=0;
		for ( int i=rowInd;i<getRowNum();i++ ) {
			totalHeight+=getCellHeight(i,colInd);
			if ( totalHeight < eleSize.height && i!=getRowNum()-1 ) {
				; // do nothing
			}
			else {
				spanNum=i-rowInd+1;
				break;
			}
		}		
		return spanNum;
	}
	
	/**
	 * get colspan number of component from its current width
	 * @param ele
	 * @param rowInd
	 * @param colInd
	 */
	int getColSpanNum( JComponent ele, int rowInd, int colInd ) {
		int spanNum = 1;
		Dimension eleSize = ele.getSize();
		int totalWidth=0;
		for ( int i=colInd;i<getColNum();i++ ) {
			totalWidth+=getCellWidth(rowInd,i);
			if ( totalWidth < eleSize.width && i!=getColNum()-1 ) {
				; // do nothing
			}
			else {
				spanNum=i-colInd+1;
				break;
			}
		}
		return spanNum;
	}		
	
	//	Implement Scrollable interface

		public Dimension getPreferredScrollableViewportSize() {
			return prefScrollViewPortSize;
		}

		public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
			// Orientation 1 is SwingConstants.VERTICAL. Both directions scroll 20 pixels, the
			// default row height.
			if ( orientation==SwingConstants.VERTICAL ) 
				return 20;
			else
				return 20;
		}

		public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
			// A block scroll moves by one full visible height or width.
			if ( orientation==SwingConstants.VERTICAL ) 
				return visibleRect.height;
			else
				return visibleRect.width;
		}

		public boolean getScrollableTracksViewportWidth() {
			if ( getParent() instanceof JViewport ) {
				// Stretches to the viewport only when the viewport is wider than the preferred
				// size. Otherwise the preferred width is kept and the scroll pane scrolls.
				return ( ((JViewport)getParent()).getWidth() > getPreferredSize().width );
			}
			return false;
		}

		public boolean getScrollableTracksViewportHeight() {

			if ( getParent() instanceof JViewport ) {
				return ( ((JViewport)getParent()).getHeight() > getPreferredSize().height );
			}
			return false;
		}
	// =============================================================================================
		
		/**
		 * set row height
		 * @param defaultRow
		 * @param defaultCol
		 * @param newHeight
		 */
		void setRowHeight( int defaultRow, int defaultCol, int newHeight ) {
			// The old height is saved before the new one is written, because changeComponentSize
			// needs both.
			lastChangedRowHeight = Integer.parseInt( rowHeights.elementAt(defaultRow).toString() );
			targetRowIndex = defaultRow;
			rowHeights.setElementAt(""+newHeight, defaultRow);
			int ecTmp=-1, edTmp=-1;
			for ( int y=0;y<getColNum();y++ ) {
				int x1 = getX1AtCell(defaultRow,y);
				int y1 = getY1AtCell(defaultRow,y);
				Point p = new Point(x1,y1);
				JComponent e = getElementAtPoint(p);
				int ec = getElementRowIndexAtPoint(p);
				int ed = getElementColIndexAtPoint(p);
				// One element is met once per covered cell along the row. Comparing with the start
				// cell resized last keeps adjacent cells of one element from resizing it again.
				if ( e != null && ( ec!=ecTmp || ed!=edTmp ) ) { // at middle of row
					changeComponentSize( p, ROW_HEIGHT_CHANGED, 0 );
					ecTmp=ec;
					edTmp=ed;
				}			
			}
			
			// update layout details to get the size
			updateLayoutDetails();
			repaint();
			rePositionElements();
		}
		
		/**
		 * set column width
		 * @param defaultRow
		 * @param defaultCol
		 * @param newWidth
		 */
		void setColWidth( int defaultRow, int defaultCol, int newWidth ) {
			// The old width is saved before the new one is written, because changeComponentSize
			// needs both.
			lastChangedColWidth = Integer.parseInt( colWidths.elementAt(defaultCol).toString() );
			targetColIndex = defaultCol;
			colWidths.setElementAt(""+newWidth, defaultCol);
			int ecTmp=-1, edTmp=-1;
			// change size of all elements that must be re-GUIfied
			for ( int x=0;x<getRowNum();x++ ) {
				int x1 = getX1AtCell(x,defaultCol);
				int y1 = getY1AtCell(x,defaultCol);
				Point p = new Point(x1,y1);
				JComponent e = getElementAtPoint(p);
				int ec = getElementRowIndexAtPoint(p);
				int ed = getElementColIndexAtPoint(p);
				if ( e != null && ( ec!=ecTmp || ed!=edTmp) ) { // at middle of column
					changeComponentSize( p, COL_WIDTH_CHANGED, 0 );
					ecTmp = ec;
					edTmp = ed;
				}			
			}
			updateLayoutDetails();
			repaint();		
			rePositionElements();
		}
		
		/**
		 * get key for element
		 * @param rowNum
		 * @param colNum
		 * @return key string "rowNum_colNum"
		 */
		static String getElementKey(int rowNum, int colNum) {
			// Example: (3, 12) gives "3_12", and the separator keeps (1, 23) and (12, 3) apart.
			// elementsHm and elementsPropertyHm both use this key.
			return rowNum+"_"+colNum;
		}
		
		/**
		 * get property string from hashmap, we want to show
		 * as <attr1>="<value1>"; <attr2>="<value2>"; ...
		 * @param property hashmap
		 * @return property specification String
		 */
		String getPropertyString( HashMap property ) {
			// Writes pairs as name="value"; with one space after each semicolon, the form
			// getPropertyHash expects. Entries with null or empty values are left out, and their
			// order follows HashMap iteration. Example: {class=line_1} gives class="line_1"; with
			// a trailing space.
			StringBuffer pBuff = new StringBuffer();
			if ( property==null ) return "";
			Iterator it = property.keySet().iterator();
			while ( it.hasNext() ) {
				String cond = it.next().toString();
				String condValue = property.get(cond)!=null ? property.get(cond).toString():"";
				if ( condValue.length()>0 )
					pBuff.append( cond+"=\""+condValue+"\"; " );
			}
			return new String(pBuff);
		}
		
		/**
		 * get property and attribute value from the hashmap data structure
		 * @param rowNum
		 * @param colNum
		 * @return property
		 */
		HashMap getPropertyAtCell( int rowNum, int colNum ) {
			HashMap property=null;
			if ( formEditor.elementsPropertyHm.get(getElementKey(rowNum,colNum)) != null ) {
				property = (HashMap)formEditor.elementsPropertyHm.get(getElementKey(rowNum,colNum));
			}
			return property;
		}
		
		/**
		 * default property for hlines and vlines: class "line_1"
		 * @param rowNum
		 * @param colNum
		 */
		void setHVLinePropertyAtCell( int rowNum, int colNum ) {
			HashMap property=null;
			property = new HashMap();
			// Stored under the cell key, replacing any earlier property map for that cell.
			property.put("class","line_1");
			formEditor.elementsPropertyHm.put(getElementKey(rowNum,colNum), property);
		}
		
		/**
		 * get component from the hashmap data structure
		 * @param rowNum
		 * @param colNum
		 * @return component object
		 */
		JComponent getElementAtCell( int rowNum, int colNum ) {
			JComponent eComp=null;
			if ( formEditor.elementsHm.get(getElementKey(rowNum,colNum)) != null ) {
				eComp = (JComponent)formEditor.elementsHm.get(getElementKey(rowNum,colNum));
			}
			return eComp;
		}
		
		/**
		 * mark cell or element highlight by doing only one thing:
		 * setting the proper target row and column index.
		 * @param rowInd
		 * @param colInd
		 */
		void markCellorElementHighlight( int rowInd, int colInd ) {
			this.targetRowIndex = rowInd;
			this.targetColIndex = colInd;
			repaint();
		}
		
		/**
		 * get the trimmed text of a label or button element
		 * @param e
		 * @return element text
		 */
		String getElementText( JComponent e ) {
			String spanText="";
			if ( e instanceof JLabel ) {
				// Trims the padding that addElement puts in front of text. Components other than
				// labels and buttons give "".
				spanText = ((JLabel)e).getText().trim();
			}
			else if ( e instanceof JButton ) {
				spanText = ((JButton)e).getText().trim();
			}
			return spanText;
		}
		
		/**
		 * set the text of a label or button element
		 * @param e
		 * @param text
		 */
		void setElementText( JComponent e, String text ) {
			// Only JLabel text gets the padding here; buttons get the text as given.
			if ( e instanceof JLabel ) {
				((JLabel)e).setText(LEFT_WHITE_SPACE_PER_CELL+text);
			}
			else if ( e instanceof JButton ) {
				((JButton)e).setText(text);
			}
		}		
		
		/**
		 * get component at target point
		 * @param p the point given
		 * @return target component
		 */
		JComponent getElementAtPoint(Point p) {
				// Scans start cells row by row. Returns the first element whose box contains p,
				// where the box runs from its start cell's top-left over its current pixel size.
				// Left and top edges are inside and right and bottom edges outside, so a point on
				// a shared boundary belongs to the next element. Returns null when nothing covers
				// p. Because the box comes from the component size, sizes must be set before
				// lookups.
				int x = p.x;
				int y = p.y;
				boolean foundInd = false;
				JComponent targetElement = null;
				for ( int y1=0;y1<rowHeights.size();y1++ ) {
					for ( int y2=0;y2<colWidths.size();y2++ ) {
						String key = getElementKey(y1,y2);
						targetElement = getElementAtCell( y1, y2 );
						if ( targetElement != null ) {
							Dimension eleSize = targetElement.getSize();
							int x1 = getX1AtCell(y1,y2);
							int x2 = x1+eleSize.width;
							int y3 = getY1AtCell(y1,y2);
							int y4 = y3+eleSize.height;							
							if ( x1<=x && x2>x ) {
								if ( y3<=y && y4>y ) {
									foundInd=true;
									break;
								}
							}
						}
					}
					if ( foundInd )	break;
				}
				if ( foundInd )	
					return targetElement;
				else
					return null;
		}
			
		/**
		 * Same scan as getElementAtPoint. Returns the row of the covering element's start cell, or
		 * -1 when nothing covers p.
		 */
		int getElementRowIndexAtPoint(Point p) {
				int x = p.x;
				int y = p.y;
				boolean foundInd = false;
				int foundRowInd=-1;
				JComponent targetElement = null;
				for ( int y1=0;y1<rowHeights.size();y1++ ) {
					for ( int y2=0;y2<colWidths.size();y2++ ) {
						String key = getElementKey(y1,y2);
						targetElement = getElementAtCell( y1, y2 );
						if ( targetElement != null ) {
							Dimension eleSize = targetElement.getSize();
							int x1 = getX1AtCell(y1,y2);
							int x2 = x1+eleSize.width;
							int y3 = getY1AtCell(y1,y2);
							int y4 = y3+eleSize.height;							
							if ( x1<=x && x2>x ) {
								if ( y3<=y && y4>y ) {
									foundInd=true;
									foundRowInd=y1;
									break;
								}
							}
						}
					}
					if ( foundInd )	break;
				}
				return foundRowInd;
		}	
		
		/**
		 * Same scan as getElementAtPoint. Returns the column of the covering element's start cell,
		 * or -1 when nothing covers p.
		 */
		int getElementColIndexAtPoint(Point p) {
				int x = p.x;
				int y = p.y;
				boolean foundInd = false;
				int foundColInd=-1;
				JComponent targetElement = null;
				for ( int y1=0;y1<rowHeights.size();y1++ ) {
					for ( int y2=0;y2<colWidths.size();y2++ ) {
						String key = getElementKey(y1,y2);
						targetElement = getElementAtCell( y1, y2 );
						if ( targetElement != null ) {
							Dimension eleSize = targetElement.getSize();
							int x1 = getX1AtCell(y1,y2);
							int x2 = x1+eleSize.width;
							int y3 = getY1AtCell(y1,y2);
							int y4 = y3+eleSize.height;							
							if ( x1<=x && x2>x ) {
								if ( y3<=y && y4>y ) {
									foundInd=true;
									foundColInd=y2;
									break;
								}
							}
						}
					}
					if ( foundInd )	break;
				}
				return foundColInd;
		}			
		
		/**
		 * get the size of the target element
		 * @param targetElement 
		 * @param ec
		 * @param ed
		 * @return
		 */
		Dimension getElementSize(JComponent targetElement, int ec, int ed) {
			// Snaps to whole cells: the span is counted from the current size, then the covered
			// rows and columns are summed. Example: heights 20, 20, 20 and an element 45 tall give
			// 60.
			int spanedColNum = getColSpanNum(targetElement,ec,ed);
			int spanedRowNum = getRowSpanNum(targetElement,ec,ed);
			int elementHeight = 0;
			int elementWidth = 0;
			for ( int row=ec; row<ec+spanedRowNum; row++ ) {
				elementHeight+=getCellHeight(row,ed);
			}
			for ( int col=ed; col<ed+spanedColNum; col++ ) {
				elementWidth+=getCellWidth(ec,col);
			}
			return new Dimension(elementWidth,elementHeight);
		}
		
		/**
		 * hightlight cell or element
		 */
		void highlightCellOrElement(Graphics2D g2) {
			// -1 in either index means nothing is highlighted. Indices past the grid are not
			// checked here.
			if ( targetRowIndex==-1 || targetColIndex==-1 )	return;
			
			// mark rectangle of the target cell
			int x1 = getX1AtCell(targetRowIndex, targetColIndex);
			int y1 = getY1AtCell(targetRowIndex, targetColIndex);
			int elementWidth = getCellWidth(targetRowIndex, targetColIndex);
			int elementHeight = getCellHeight(targetRowIndex, targetColIndex);
	
			// try to get target element at this point
			JComponent targetElement = getElementAtPoint(new Point(x1,y1));
			// Over an element, the box covers all of the element's cells instead of the single
			// cell.
			if ( targetElement != null ) {
				// try to find the element size
				Dimension size = getElementSize( targetElement,targetRowIndex, targetColIndex);
				elementWidth = size.width;
				elementHeight = size.height;
			}
					
			// mark rectangle of the target cell
			g2.setColor(highlightLineColor);
			g2.setStroke(highlightStroke);
			g2.drawRect(x1, y1, elementWidth, elementHeight);
			g2.setStroke(normalStroke);
		}
		
		/**
		 * set target row index
		 * @param targetRowIndex
		 */
		void setTargetRowIndex(int targetRowIndex) {
			this.targetRowIndex = targetRowIndex;
		}
		/**
		 * set target col index
		 * @param targetColIndex
		 */		
		void setTargetColIndex(int targetColIndex) {
			this.targetColIndex = targetColIndex;
		}		
		
		/**
		 * Moves each element to its start cell's top-left and snaps its size to whole cells. Runs
		 * after every change that shifts sizes or keys.
		 */
		void rePositionElements() {
			for ( int y1=0;y1<rowHeights.size();y1++ ) {
				for ( int y2=0;y2<colWidths.size();y2++ ) {
					String key = getElementKey(y1,y2);
					JComponent targetElement = getElementAtCell( y1, y2 );
					if ( targetElement != null ) {
						// relocate the element to its cell
						targetElement.setLocation(getX1AtCell(y1,y2),getY1AtCell(y1,y2));
						Dimension size = getElementSize(targetElement, y1, y2 );
						// resize the element to its spanned cells
						targetElement.setSize(size);
					}
				}
			}
			updateUI();
			validate();
		}
		
		/**
		 * paint background, grid, highlight and hv lines
		 */
		public void paintComponent (Graphics g) {
			// Paints in order: background, grid, highlight, then lines, so lines end up on top.
			Graphics2D g2 = (Graphics2D)g;
			
			// fill back white
			g2.setColor(Color.white);
			g2.fillRect(0,0,getWidth(),getHeight());
			
			// draw grid line
			if ( formEditor.isGridOn ) {
				g2.setColor(gridColor);
				// Grid lines stop at the total grid width and height, not at the component's size.
				g2.drawLine(0, 0, getColWidth(), 0); // first line
				g2.drawLine(0, 0, 0, getRowHeight()); // second line
				// draw horizontal lines
				int y=0;
				for ( int i=0; i<rowHeights.size(); i++ ) {
					y += Integer.parseInt( rowHeights.elementAt(i).toString() );
					g2.drawLine(0, y, getColWidth(), y);
				}
				// draw vertical lines
				int x=0;
				for ( int i=0; i<colWidths.size(); i++ ) {
					x += Integer.parseInt( colWidths.elementAt(i).toString() );
					g2.drawLine(x, 0, x, getRowHeight());
				}
			}			
			
			// draw mouse cursor on cell or on element when mouse event happens
			if ( formEditor.mousePoint!=null && !isPointOutOfBound(formEditor.mousePoint) )
				highlightCellOrElement(g2);
			
			// draw hv lines with lightblue color
			drawHVLines(g2);
		}
		
		/**
		 * draw hv lines in lightblue color
		 * @param g2: graphic object
		 */
		void drawHVLines( Graphics2D g2 ) {
			// Lines come from layoutDetails, so they show what the last updateLayoutDetails call
			// recorded.
			g2.setColor(hvLineColor);
			for ( int i=0; i<layoutDetails.size(); i++ ) {
				HashMap details = (HashMap)layoutDetails.get(i);
				int init_row = Integer.parseInt( details.get("INIT_ROW").toString() );
				int init_column = Integer.parseInt( details.get("INIT_COLUMN").toString() );
				int rowSpan = Integer.parseInt( details.get("ROW_SPAN").toString() );
				int columnSpan = Integer.parseInt( details.get("COLUMN_SPAN").toString() );
				String eleType = details.get("PRESENTATION_TYPE").toString();
				String eleLabel = details.get("PRESENTATION_LABEL").toString();
				if ( eleType.equals("Horizontal Line") )
					drawHLine(g2,init_row, init_column, rowSpan, columnSpan);
				else if ( eleType.equals("Vertical Line") )
					drawVLine(g2,init_row, init_column, rowSpan, columnSpan);
			}
			g2.setColor(normalLineColor);
		}
		
		/**
		 * draw horizontal line through the middle of the first row,
		 * across the spanned columns
		 * @param g2
		 * @param init_row
		 * @param init_column
		 * @param rowSpan
		 * @param columnSpan
		 */
		void drawHLine( Graphics2D g2, int init_row, int init_column, int rowSpan, int columnSpan ) {
			// left top corner of the cell
			int x1 = getX1AtCell( init_row, init_column );
			int y1 = getY1AtCell( init_row, init_column );
			int cellHeight = getCellHeight(init_row, init_column);
			// line ends after the spanned columns
			int x2 = x1 + getPartialColWidth(init_column, columnSpan);
			// The line runs through the middle of the first row only; rowSpan is not used. With
			// integer division, a 25-pixel row puts it 12 pixels below the top.
			g2.drawLine(x1, y1+cellHeight/2, x2, y1+cellHeight/2);
		}
		/**
		 * draw vertical line through the middle of the first column,
		 * across the spanned rows
		 * @param g2
		 * @param init_row
		 * @param init_column
		 * @param rowSpan
		 * @param columnSpan
		 */
		void drawVLine( Graphics2D g2, int init_row, int init_column, int rowSpan, int columnSpan ) {
			// left top corner of the cell
			int x1 = getX1AtCell( init_row, init_column );
			int y1 = getY1AtCell( init_row, init_column );
			int cellWidth  = getCellWidth(init_row, init_column);
			// line ends after the spanned rows
			int y2 = y1 + getPartialRowHeight(init_row, rowSpan);
			// The line runs through the middle of the first column only; columnSpan is not used.
			g2.drawLine(x1+cellWidth/2, y1, x1+cellWidth/2, y2);
		}
	
}
