/*
 * Implements one AWT panel class that behaves as a tabbed view, a folder (one tab plus its sheet)
 * inside that view, a sheet, a scrolled tree view, a toolbar built from an image strip and a text
 * button list, or a data grid, depending on m_nControlType as set by the constructor used. A tab
 * view keeps a Vector of folder instances and a CardLayout panel of user panels in matching order;
 * measure lays out the tabs, and paint draws the unselected folders first and then the selected
 * one. The grid keeps its cells in column objects, alongside a parallel Vector of per-row objects
 * and a Vector of selected row indices, which the add, remove, move and sort methods update
 * together. paint, update, handleEvent and the mouse methods branch on the control type, and
 * dragging a grid column starts a background thread whose run method animates the moving outline.
 */
package cll.osiris;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.util.Hashtable;
import java.util.Vector;

/**
*   Make the OSiRiS control.
* <P>
*/
public class CllPanels extends Panel implements Runnable
{
//Control types
public static final int TABVIEW= 1;
public static final int FOLDER= 2;
public static final int SHEET= 3;
public static final int SCROLLTREEVIEW= 4;
public static final int TOOLBAR= 5;
public static final int GRID= 6;

//Tab events
public static final int NEW_TAB_SELECTED= 2000;
/**
 * Ids for the dog-ear events; handleEvent on a tab view lowers or raises m_nNumberOn by one for
 * each, shifting which tab is the first one laid out.
 */
public static final int LEFT_DOGEAR_SELECTED= 2001;
public static final int RIGHT_DOGEAR_SELECTED= 2002;

//Tab modes
public static final int TOP_MODE= 1;
/**
 * In LEFT_PAGE and RIGHT_PAGE the tabs stack down the left or right side and are sized taller than
 * wide; in TOP_MODE they sit in a row above the sheet.
 */
public static final int LEFT_PAGE= 2;
public static final int RIGHT_PAGE= 3;

/**
 * Chooses the branch taken by paint, update, handleEvent and preferredSize; it is set once by
 * whichever constructor built the instance.
 */
public int m_nControlType;


//CllPanels part
protected Vector folders;
protected Point location;
protected Dimension size;
protected Font normalFont, selectFont;
protected Color fgColor, bgColor;
protected Panel contents;
/**
 * m_nNumber counts folders ever added and is never lowered, so folder ids and card names stay
 * distinct; m_nNumberOn is how many leading tabs measure skips, changed by the dog-ear events and
 * reset to 0 by resize and reshape.
 */
protected int m_nNumber, m_nNumberOn= 0;
protected int m_nTabMode= TOP_MODE;
/**
 * Folder: its tab control and its sheet; neither is added to a container here, so the tab view
 * paints them with its own Graphics.
 */
protected CllControls tab;
protected CllPanels sheet;
protected int m_nId;
protected CllPanels m_parent;

//ScrollTreeView
Scrollbar m_cVScroller;
Scrollbar m_cHScroller;
public CllControls m_cTreeView;

//Toolbar
private Image m_imgToolbar;			//The toolbar button images.
/**
 * Toolbar: the strip image, plus maps from button to command id and from command id to button,
 * both filled by the toolbar constructor.
 */
private CllObjects m_gif;
private GridBagLayout m_GridBagLayout;
private Hashtable m_htToolbarBtnObjects, m_htToolbarBtnIDs;

/**
 * Read position in m_buff while GetNextBuffLine splits the toolbar definition into lines;
 * m_strLine holds the line read last.
 */
private int m_bPtr;
private byte[] m_buff;
private String m_strLine;
/**
 * Given a message when the toolbar constructor catches an exception, so callers can check it after
 * construction.
 */
public String m_strError= "";

//Stretching Grid Column
protected int m_stretchedX, m_startX, m_minX, m_maxX, m_lastX, m_endX;
protected CllObjects ostretchGridColumn;
private boolean m_bFirstStretch= true;
private boolean m_bStretching;

//Moving Grid Column
protected CllObjects omoveGridColumn;
protected Rectangle m_rectMove;
private boolean m_bMoving;
private boolean m_bFirstMove= true;
Thread m_MovingThread;
Color m_clrStart;
/**
 * m_bWait makes the moving thread skip drawing on its first pass; m_bFirstMove stays true until
 * the outline has been drawn once, which mouseUp uses to tell a click on a title from a finished
 * move.
 */
private boolean m_bWait= true;

// Grid Column
protected Font m_normalFont,
	            	m_specialFont,
			 		m_boldFont;
protected FontMetrics m_fmNormalFont,
	            	  m_fmBoldFont;
protected Scrollbar m_vScroller,
		     		m_hScroller;
/**
 * m_nHval is the index of the first column drawn, taken from the horizontal scroll bar; m_nVval
 * mirrors the vertical scroll bar and is reread from it whenever paint rebuilds the offscreen
 * image.
 */
protected int m_nHval,
			  m_nVval;
protected Vector m_vctGridColumns,			//Of CllObjects
		  m_vctGridButtons,					//Associated button controls with the grid
		  m_vctSelectedRows;				//Of Integer row indices
protected Vector m_vctGridRowObjects;		//Point to an object in the grid row that was passed in.
/**
 * Number of grid rows; the column cell vectors and m_vctGridRowObjects are kept at this length.
 */
protected int m_nLastGridRow;
/**
 * Anchor for shift-click range selection and the value getLastSelectedRow reports; -1 means no
 * anchor.
 */
protected int m_nLastRowSelected= -1;
/**
 * Width of "W", line height, and baseline (leading plus ascent) for the normal and bold fonts,
 * measured by initialize.
 */
protected int m_nNCharWidth,
			  m_nNCharHeight,
			  m_nNCharBaseLine,
			  m_nBCharWidth,
			  m_nBCharHeight,
			  m_nBCharBaseLine;
protected Color m_clrBack,
		 		m_clrTitleBack,
		 		m_clrTitleText,
		 		m_clrSelectedTextBack,
				m_clrMultiSelectedTextBack,
		 		m_clrSelectedText,
		 		m_clrGridText;
protected boolean m_bMultipleSelections,
				  m_bAllowSizing,
				  m_bAllowMoving,
 				  m_bDrawLines,
 				  m_bShowColumns,
 				  m_bSortButtons;
private boolean m_bPerformSummaryOnNextColumnSelected,
 				m_bInitialized;
/**
 * Sort column id and order remembered by sortColumn so initialize can apply them again; -1 means
 * no sort. m_nDownX and m_nDownY keep the press point so mouseUp can tell a click from a drag.
 */
private int m_nCurrentSortColumn,
 			m_nCurrentSortOrder,
 			m_nDownX, m_nDownY;
private long m_lastMouseDownTimeMillis;	//Used to determine if a double click has occured.
private long m_DelayTimeMillis= 450;	//The max delay in milliseconds for a double click.


/**
 * Offscreen buffer for the grid; paint redraws it only when it is null or its size changed, and
 * update sets it to null to force a redraw.
 */
Image m_imgOffscreen;
Dimension m_dOffscreenSize;
Graphics m_gOffscreen;

//Find
private CllObjects m_oGridSearchColumn;		//If not null will restrict the search to the associated Column.
/**
 * Index of the next row getNextSearchRow tests, so repeated searches continue after the previous
 * match.
 */
private int m_nLastSearchRow;
private String m_strSearchFor= "";
private boolean m_bCaseSensitive;

/**
 * Tree view scroll bar accessors; m_cVScroller and m_cHScroller exist only in instances built by
 * the tree view constructor.
 */
public void setVerticalScrollerValues(int value, int visible, int min, int max)	{ m_cVScroller.setValues(value, visible, min, max); }
public int getVerticalScrollerMin()												{ return m_cVScroller.getMinimum();	}
public int getVerticalScrollerMax()												{ return m_cVScroller.getMaximum();	}
public int getVerticalScrollerVal()												{ return m_cVScroller.getValue();	}
public void setVerticalScrollerVal(int val)										{ m_cVScroller.setValue(val);		}
public int getVerticalScrollerVis()												{ return m_cVScroller.getVisible();	}
public void setVerticalIncrement(int inc)
	{
	m_cVScroller.setLineIncrement(inc);
	// The page step is ten line steps, so an increment of 5 gives a page increment of 50.
	m_cVScroller.setPageIncrement(inc *10);
	}
public void setHorizontalIncrement(int inc)
	{
	m_cHScroller.setLineIncrement(inc);
	m_cHScroller.setPageIncrement(inc *10);
	}
public int getHorizontalScrollerMin()											{ return m_cHScroller.getMinimum();	}
public int getHorizontalScrollerMax()											{ return m_cHScroller.getMaximum();	}
public int getHorizontalScrollerVal()											{ return m_cHScroller.getValue();	}
public int getHorizontalScrollerVis()											{ return m_cHScroller.getVisible();	}
public void setHorizontalScrollerValues(int value, int visible, int min, int max){ m_cHScroller.setValues(value, visible, min, max); }

/**
* Moves or translates the row to a new position.
* <P>
* @param  row- The zero based row number.
*/
public void moveRowDown(int row)
    {
    Object oToMove;
    int i, j;
    Integer ix;
    
    // Valid rows are 0 to size-2, because the last row has no row below it to swap with.
    if(((row <= m_vctGridRowObjects.size() -2) && (row >= 0)) == false)
    	return;

	// Swap the row objects; each column then swaps its own cells for the same pair of rows.
	oToMove= m_vctGridRowObjects.elementAt(row);
	m_vctGridRowObjects.setElementAt(m_vctGridRowObjects.elementAt(row +1), row);
	m_vctGridRowObjects.setElementAt(oToMove, row +1);

    for(j= 0; j < m_vctGridColumns.size(); j++)
    	((CllObjects)m_vctGridColumns.elementAt(j)).moveRowDown(row);

    // Selection indices follow the rows: an entry for row becomes row+1, an entry for row+1
    // becomes row, and the anchor moves with whichever of the two it was. For example,
    // moveRowDown(3) with row 3 selected and anchored leaves entry 4 and m_nLastRowSelected 4.
    for(i= 0; i < m_vctSelectedRows.size(); i++)
    	{
    	ix= (Integer)m_vctSelectedRows.elementAt(i);
    	if(ix.intValue() == row)
    		{
    		if(ix.intValue() == m_nLastRowSelected)
    			m_nLastRowSelected++;

     		ix= new Integer(row +1);
    		m_vctSelectedRows.setElementAt(ix, i);
    		}
    	else
    	if(ix.intValue() == row +1)
    		{
    		if(ix.intValue() == m_nLastRowSelected)
    			m_nLastRowSelected--;

     		ix= new Integer(row);
    		m_vctSelectedRows.setElementAt(ix, i);
    		}
   	}
    }

/**
* Moves the row one position up.
* <P>
* @param  row- The zero based row number.
*/
public void moveRowUp(int row)
    {
    Object oToMove;
    int i, j;
    Integer ix;

    if(((row <= m_vctGridRowObjects.size() -1) && (row >= 1)) == false)
    	return;

	oToMove= m_vctGridRowObjects.elementAt(row);
	m_vctGridRowObjects.setElementAt(m_vctGridRowObjects.elementAt(row -1), row);
	m_vctGridRowObjects.setElementAt(oToMove, row -1);

    for(j= 0; j < m_vctGridColumns.size(); j++)
    	((CllObjects)m_vctGridColumns.elementAt(j)).moveRowUp(row);

    // Mirror of moveRowDown: entries for row become row-1, entries for row-1 become row, and the
    // anchor follows its row.
    for(i= 0; i < m_vctSelectedRows.size(); i++)
    	{
    	ix= (Integer)m_vctSelectedRows.elementAt(i);
    	if(ix.intValue() == row)
    		{
    		if(ix.intValue() == m_nLastRowSelected)
    			m_nLastRowSelected--;

     		ix= new Integer(row -1);
    		m_vctSelectedRows.setElementAt(ix, i);
    		}
    	else
    	if(ix.intValue() == row -1)
    		{
    		if(ix.intValue() == m_nLastRowSelected)
    			m_nLastRowSelected++;

     		ix= new Integer(row);
    		m_vctSelectedRows.setElementAt(ix, i);
    		}
   	}
    }

public Rectangle getSheetBounds()
	{
	// Folder-level accessor: the bounds of this folder's sheet as measure last set them.
	return(sheet.bounds());
	}

public Rectangle getTabBounds()
	{
	return(tab.bounds());
	}

public int countItems() {return(m_nLastGridRow);}

/**
* Removes from the folder the factor that has the panel.
* <P>
* @param  panel- The panel with the factor to be removed.
*/
public void removeFolder(Component panel)
	{
	// Finds the panel's position among the cards and removes the folder at the same index, which
	// depends on folders and contents keeping the same order.
	for(int i= 0; i < contents.countComponents(); i++)
		if(contents.getComponent(i) == panel)
			{
			CllPanels p= (CllPanels)folders.elementAt(i);

			folders.removeElementAt(i);
			contents.remove(panel);

			// If folders remain and the removed one was selected, tab scrolling resets and the
			// first folder is selected and shown; if the removed one was not selected, only a
			// repaint is needed.
			if(folders.size() > 0)
				{
				if(p.isSelected())
					if(folders.size() > 0)
						{
						m_nNumberOn= 0;
						switchTo(0);
						return;
						}

				repaint();
				return;
				}

			// With no folders left, a side-tab control stays visible and paint draws an empty gray
			// box, while a top-tab control hides itself.
			if(m_nTabMode != TOP_MODE)
				{
				repaint();
				return;
				}

			hide();
			return;
			}

	}

public synchronized void removeAllFolders()
	{
	// Clears folders and cards but leaves m_nNumber and m_nNumberOn as they are.
	folders.removeAllElements();
	contents.removeAll();
	validate();
	}

public void select()   {	tab.select();	}
public void unSelect() {	tab.unSelect();	}

public void setGridRowObject(int row, Object object)
    {
    // Replaces the object that getRowObject returns and that this row's action events carry; row
    // must be an existing row index, or Vector.setElementAt throws.
    m_vctGridRowObjects.setElementAt(object, row);
    }

public void addSelectionButton(Button oButton)
    {
    // Registered buttons are enabled and disabled together by enableButtons and disableButtons,
    // which the selection methods call when the selection becomes non-empty or empty.
    m_vctGridButtons.addElement(oButton);
    }

public void drawLast(Graphics graphics)
	{
	// Draws an outline three pixels wide at m_lastX; stretch and end draw it in XOR mode, so
	// drawing it a second time erases it.
	graphics.drawRect(m_lastX, 2, 2, bounds().height);
	}

/**
* Selects every row that matches the search criteria made by the user.
* <P>
*@param  strSearchFor
*@param  bCaseSensitive
*@param  strOnColumn
*@param  bAdditive- Keeps the previous selection.
*/
public void selectFromCriteria(String strSearchFor, boolean bCaseSensitive, String strOnColumn, boolean bAdditive)
	{
	int nRow;

	// Sets the column restriction and restarts at row 0, so each row is tested once.
	setColumnLimitation(strOnColumn);

	m_nLastSearchRow= 0;
	m_bCaseSensitive= bCaseSensitive;

	// For a case-insensitive search the pattern is lowercased here, and compareSearchOnColumnRow
	// lowercases each cell before comparing.
	if(bCaseSensitive == false)	m_strSearchFor= strSearchFor.toLowerCase();
	else						m_strSearchFor= strSearchFor;

	nRow= getNextSearchRow();

	// Without bAdditive the previous selection is dropped; with it, matches are appended, and a
	// row already selected can be added a second time.
	if(!bAdditive)
		{
		m_vctSelectedRows.removeAllElements();
		m_nLastRowSelected= -1;
		}

	// Each match is added and becomes the anchor, so after the loop m_nLastRowSelected is the last
	// matching row.
	while(nRow != -1)
		{
		m_nLastRowSelected= nRow;
		m_vctSelectedRows.addElement(new Integer(nRow));

		nRow= getNextSearchRow();
		}

	if(m_vctSelectedRows.size() < 1)
		disableButtons();
	else
		enableButtons();

	repaint();
	}

/**
* Selects the next row that matches the search criteria.
* <P>
*@param  strSearchFor
*@param  bCaseSensitive
*@param  bNewSearch- Starts the search again from the first row.
*@param  strOnColumn
*
*@return  True if a row was found.
*/
public boolean searchFromCriteria(String strSearchFor, boolean bCaseSensitive, boolean bNewSearch, String strOnColumn)
	{
	int nRow;

	m_bCaseSensitive= bCaseSensitive;

	if(bCaseSensitive == false)	m_strSearchFor= strSearchFor.toLowerCase();
	else						m_strSearchFor= strSearchFor;

	// Only a new search changes the column restriction and rewinds to row 0; otherwise the search
	// resumes after the previous match. For example, with matches at rows 2 and 5, the first call
	// selects 2, the next selects 5, and the call after that returns false.
	if(bNewSearch)
		{
		setColumnLimitation(strOnColumn);
		m_nLastSearchRow= 0;
		}

	nRow= getNextSearchRow();

	// A match replaces the whole selection and moves the vertical scroll bar to that row; when
	// nothing matches, the selection stays as it was.
	if(nRow != -1)
		{
		m_vctSelectedRows.removeAllElements();
		m_nLastRowSelected= nRow;
		m_vctSelectedRows.addElement(new Integer(nRow));

		m_nVval= nRow;
		m_vScroller.setValue(m_nVval);
		}

	if(m_vctSelectedRows.size() < 1)
		disableButtons();
	else
		enableButtons();

	repaint();

	return(nRow != -1);
	}

/**
* Restricts the search to the column with the specified title, or to all columns if empty.
*/
public void setColumnLimitation(String strOnColumn)
	{
	CllObjects cObject;

	// An empty title removes the restriction, and so does a title that matches no column; when
	// titles repeat, the first matching column wins.
	if(strOnColumn.length() < 1)
		{
		m_oGridSearchColumn= null;
		return;
		}

	for(int i= 0; i < m_vctGridColumns.size(); i++)
		{
		cObject= (CllObjects)m_vctGridColumns.elementAt(i);
		if(strOnColumn.equals(cObject.getColumnText()))
			{
			m_oGridSearchColumn= cObject;
			return;
			}
		}

	m_oGridSearchColumn= null;
	}

public Point getTabEndPoint()
	{
	return(tab.getEndPoint());
	}

public boolean isRowLastSelected(int row)
    {
    if(row == m_nLastRowSelected)  return(true);
    return(false);
    }

public boolean isRowSelected(int row)
    {
    int i;
    Integer ix;

    for(i= 0; i < m_vctSelectedRows.size(); i++)
    	{
    	ix= (Integer)m_vctSelectedRows.elementAt(i);
    	if(ix.intValue() == row)  return(true);
    	}

    return(false);
    }

public int addGridRow()
    {
    int i, nh;

    // Counts the new row and appends a null row object and an empty cell to each column, keeping
    // all per-row vectors the same length.
    m_nLastGridRow++;
    m_vctGridRowObjects.addElement(null);	//Keep the grid objects in sync.

    for(i= 0; i < m_vctGridColumns.size(); i++)
	    ((CllObjects)m_vctGridColumns.elementAt(i)).addCell("");

    // Before initialize has run there is no font height, so the scroll bar is updated only
    // afterwards. Its visible amount is the rows that fit plus 7, so 200 pixels at 16 per row
    // gives 12+10-3 = 19; its maximum is the new last row index.
    if(m_bInitialized)
        {
		nh= bounds().height - m_hScroller.bounds().height -3;
		m_vScroller.setValues(m_vScroller.getValue(), ((nh/m_nBCharHeight) +10) -3, 0, m_nLastGridRow -1);
    	}

    // Returns the zero based index of the new row.
    return(m_nLastGridRow -1);
    }

public void addGridColumn(String title, int columnID)
    {
    // The caller chooses column ids and the lookup methods match on them; with duplicate ids,
    // setGridCellText and setColumnType act on every match while getGridCellText returns the
    // first.
    CllObjects cObject= new CllObjects(this, title, columnID);
	m_vctGridColumns.addElement(cObject);
    }

public Dimension preferredSize()
	/**
	* Tree views and grids prefer their current size.
	*/
	{
	if(m_nControlType == SCROLLTREEVIEW) 	return(new Dimension(bounds().width, bounds().height));
	if(m_nControlType == GRID)             	return(new Dimension(bounds().width, bounds().height));
	return(super.preferredSize());
	}

public void addGridColumn(Image title, int columnID)
    {
    CllObjects cObject= new CllObjects(this, title, columnID);
	m_vctGridColumns.addElement(cObject);
    }

public int addGridRow(int columnID, String strAddToColumn)
    {
    int i, nh;

    m_nLastGridRow++;

	m_vctGridRowObjects.addElement(null);	//Keep the grid objects in sync.
    for(i= 0; i < m_vctGridColumns.size(); i++)
	    ((CllObjects)m_vctGridColumns.elementAt(i)).addCell("");

    if(m_bInitialized)
        {
		nh= bounds().height - m_hScroller.bounds().height -3;
		m_vScroller.setValues(m_vScroller.getValue(), ((nh/m_nBCharHeight) +10) -3, 0, m_nLastGridRow -1);
    	}

	// Fills the new row's cell in the column with this id; the other columns keep the empty cell.
	setGridCellText(columnID, m_nLastGridRow -1, strAddToColumn);
	return(m_nLastGridRow -1);
    }

public void addGridRow(CllObjects cobject)
    {
    int i;

    // Used by sortColumn: appends a saved row's cells to the columns in column order and restores
    // its row object and selection flags, without touching the scroll bar. The saved row needs at
    // least one cell per column.
    m_nLastGridRow++;

    for(i= 0; i < m_vctGridColumns.size(); i++)
	    ((CllObjects)m_vctGridColumns.elementAt(i)).m_vctGridCells.addElement(cobject.m_vctRowCells.elementAt(i));

	m_vctGridRowObjects.addElement(cobject.m_object);	//Keep the grid objects in sync.
    if(cobject.m_bSelected)
    	m_vctSelectedRows.addElement(new Integer(m_nLastGridRow -1));
    if(cobject.m_bLastSelected)
    	m_nLastRowSelected= m_nLastGridRow -1;
    }

private void sortColumn(int cellID)
    {
    CllObjects cobject= null;
    int i, j, nColumnType;
	CllObjects objOrig= null;
	Vector vctNewGrid;

   	// Clears the sort state of every other column, so only this column keeps one.
   	for(i= 0; i < m_vctGridColumns.size(); i++)
		{
		cobject= (CllObjects)m_vctGridColumns.elementAt(i);
		if(cobject.m_nColumnID != cellID)
			cobject.clearSort();
		}

    for(i= 0; i < m_vctGridColumns.size(); i++)
		{
		cobject= (CllObjects)m_vctGridColumns.elementAt(i);
		if(cobject.m_nColumnID == cellID)
			break;
     	}

    if(cobject != null)
    	{
	    // Remembered so that initialize can apply the sort again later.
	    m_nCurrentSortColumn= cobject.m_nColumnID;
	    m_nCurrentSortOrder= cobject.m_nSortOrder;

	    int nNumGridRows= cobject.m_vctGridCells.size();

		// With one row or none there is nothing to reorder.
		if(nNumGridRows > 1)
	    	{
		    vctNewGrid= new Vector();
		    // Takes a snapshot of each row: the sort key is the lowercased text of the sort
		    // column, plus the selection state, the row object and the cells of every column.
		    for(j= 0; j < nNumGridRows; j++)
		    	{
				CllObjects ob= new CllObjects();	//To store the rows data.

				ob.m_strValue= (((CllObjects)cobject.m_vctGridCells.elementAt(j)).m_strText).toLowerCase();
				ob.m_bSelected= isRowSelected(j);
				ob.m_bLastSelected= isRowLastSelected(j);
				ob.m_object= getRowObject(j);

			    for(i= 0; i < m_vctGridColumns.size(); i++)
			    	{
					objOrig= (CllObjects)m_vctGridColumns.elementAt(i);
			    	ob.m_vctRowCells.addElement(objOrig.m_vctGridCells.elementAt(j));
			    	}

			    vctNewGrid.addElement(ob);
		    	}

			// Empties the grid; addGridRow(CllObjects) then rebuilds each vector in the new order.
			m_nLastGridRow= 0;
			m_vctGridRowObjects.removeAllElements();
			m_vctSelectedRows.removeAllElements();
		    for(i= 0; i < m_vctGridColumns.size(); i++)
			    ((CllObjects)m_vctGridColumns.elementAt(i)).clearAllRows();

		    nColumnType= cobject.m_nColumnType;
		    // Orders 1 and 2 sort ascending by the key and order 2 is then re-added backwards; any
		    // other order keeps the snapshot order.
		    if(cobject.m_nSortOrder == 1 || cobject.m_nSortOrder == 2)
		    	sortGridRowVector(nColumnType, vctNewGrid);

		    // Order 1 re-adds rows in sorted order. Order 2 re-adds them in reverse. Other orders
		    // re-add them in their current order.
		    if(cobject.m_nSortOrder != 2)
		    	{
			    for(j= 0; j < nNumGridRows; j++)
		    		addGridRow((CllObjects)vctNewGrid.elementAt(j));
		    	}
		    else
		    if(cobject.m_nSortOrder == 2)
		    	{
			    for(j= nNumGridRows -1; j >= 0; j--)
		    		addGridRow((CllObjects)vctNewGrid.elementAt(j));
		    	}
	        }

	    repaint();
    	}

    System.gc();
    }

/**
* Shell sorts the rows on the values of the sort column.
*/
private void sortGridRowVector(int nColumnType, Vector vctRows)
	{
	int nSize= vctRows.size();
	int nGap, i, j;
	CllObjects cobject;

	// Shell sort with gaps halving from size/2 down to 1, so 5 rows use gaps 2 and then 1; rows
	// shift by one gap while lessThan holds. The sort is not stable, so rows with equal keys can
	// change their relative order.
	for(nGap= nSize /2; nGap >= 1; nGap /= 2)
		for(i= nGap; i < nSize; i++)
			{
			cobject= (CllObjects)vctRows.elementAt(i);

			for(j= i; j >= nGap && cobject.lessThan(nColumnType, (CllObjects)vctRows.elementAt(j -nGap)); j -= nGap)
				vctRows.setElementAt(vctRows.elementAt(j -nGap), j);

			vctRows.setElementAt(cobject, j);
			}
	}

/**
* Finds the next row containing the search string.
* <P>
* @return  The ofset of the row that was found otherwise -1. If the -1 was returned
*		   it indicates that the end of the vector was reached.
*/
public int getNextSearchRow()
	{
	int i, j;

	// m_nLastSearchRow is advanced before each test, so after a match it points one row past it
	// and the next call starts there.
	for(i= m_nLastSearchRow; i < m_nLastGridRow; i++)
		{
		m_nLastSearchRow++;
		if(m_oGridSearchColumn == null)
			{
			for(j= 0; j < m_vctGridColumns.size(); j++)
				if(compareSearchOnColumnRow((CllObjects)m_vctGridColumns.elementAt(j), i))
					return(i);

	    	}
	    else
	    	if(compareSearchOnColumnRow(m_oGridSearchColumn, i))
				return(i);
		}

	return(-1);
	}

/**
* Removes the specified row from the vector.
* <P>
* @param  row- The zero based row number.
*/
public void removeRow(int row)
    {
    int i;
    Integer ix;
    
    // Bounds are checked against the row-object vector, which is kept the same length as
    // m_nLastGridRow.
    if(((row <= m_vctGridRowObjects.size() -1) && (row >= 0)) == false)
    	return;

	m_vctGridRowObjects.removeElementAt(row);

    for(i= 0; i < m_vctGridColumns.size(); i++)
    	((CllObjects)m_vctGridColumns.elementAt(i)).removeRow(row);

    // Drops the removed row from the selection and shifts higher indices down by one, so {2,5,7}
    // after removeRow(5) becomes {2,6}; the index steps back after a removal so no entry is
    // skipped.
    for(i= 0; i < m_vctSelectedRows.size(); i++)
    	{
    	ix= (Integer)m_vctSelectedRows.elementAt(i);
    	if(ix.intValue() == row)
    		{
    		m_vctSelectedRows.removeElementAt(i);
     		i--;
     		}
    	else
    		{
   			ix= new Integer(ix.intValue() -1);
    		if(ix.intValue() >= row)
    			m_vctSelectedRows.setElementAt(ix, i);
   			}
   	}

	m_nLastGridRow--;
    // The anchor is cleared, so the next shift-click is not treated as a range.
    m_nLastRowSelected= -1;
    }

/**
*Checks if the cell of the column in the row contains the search string.
*/
public boolean compareSearchOnColumnRow(CllObjects cObject, int nRow)
	{
	String strCellVal= "";

	// Matches when the search text occurs anywhere in the cell; the cell is lowercased only for a
	// case-insensitive search, the same way the pattern was stored.
	if(m_bCaseSensitive == false)
		strCellVal= getGridCellText(cObject.m_nColumnID, nRow).toLowerCase();
	else
		strCellVal= getGridCellText(cObject.m_nColumnID, nRow);

	if(strCellVal.indexOf(m_strSearchFor) != -1)
		return(true);

	return(false);
	}

public void paint(Graphics graphics)
	{
	/**
	 *This paint method has to know about the switch, so it can request to the tab
	 *to paint. Then after the tab has painted, paint the sheet. Because it knows who's
	 *turn is it! Or if its the first one thats its turn!
	 */
    if(m_nControlType == TABVIEW)
		{
		// An empty tab view draws only a border, filled gray first in the side-tab modes.
		if(folders.size() == 0)
			{
			if(m_nTabMode != TOP_MODE)
				{
				graphics.setColor(Color.lightGray);
				graphics.fillRect(0, 0, bounds().width -1, bounds().height -1);
				}

			graphics.setColor(Color.black);
			graphics.drawRect(0, 0, bounds().width -1, bounds().height -1);

			return;
			}

		// Lays out every tab and the card panel before anything is drawn.
		measure(graphics);

		CllPanels cuuf= firstFolder();
		graphics.setColor(getParent().getBackground());

		// Clears the strip where the tabs sit, using the parent's background.
		if(m_nTabMode == TOP_MODE)			graphics.fillRect(0, 0, bounds().width, cuuf.tab.size().height);
		else if(m_nTabMode == LEFT_PAGE)	graphics.fillRect(0, 0, cuuf.tab.size().width, bounds().height);
		else if(m_nTabMode == RIGHT_PAGE) 	graphics.fillRect(cuuf.tab.bounds().x, 0, cuuf.tab.size().width, bounds().height);


		// Unselected folders are drawn first and the selected one last, so the selected tab and
		// its sheet are drawn over their neighbours.
		while(cuuf != null)
			{
			if(! cuuf.isSelected()) cuuf.paint(graphics);
			cuuf= getNext(cuuf);
			}

		CllPanels cl= getSelected();
		if(cl != null) cl.paint(graphics);

		// The visible card is drawn last, on top of the sheet.
		contents.paintAll(graphics);

	    return;
		}
    else if(m_nControlType == FOLDER)
    	{
    	if(isSelected()) sheet.paint(graphics);	//Paint the sheet first and then the tab.
    	tab.paint(graphics);
   		return;
   		}

    else if(m_nControlType == SHEET)
    	{
		// A sheet is drawn with the tab view's Graphics, so its own bounds serve as offsets. The
		// frame is white on the top and left and gray and black on the bottom and right; the left
		// highlight is left out in right-page mode and the right shadow in left-page mode.
		Rectangle b= bounds();

		graphics.setColor(getBackground());
		graphics.fillRect(b.x, b.y +1, b.width, b.height -1);

		graphics.setColor(Color.white);
		if(m_nTabMode != RIGHT_PAGE)
			{
			graphics.drawLine(b.x, b.y, b.x + b.width, b.y);
			graphics.drawLine(b.x, b.y, b.x, b.y + b.height);
			}
		else graphics.drawLine(b.x, b.y, b.x + b.width, b.y);
			
		graphics.setColor(Color.gray);
		if(m_nTabMode != LEFT_PAGE)
			{
			graphics.drawLine(b.x, b.y + b.height -1, b.x + b.width -1, b.y + b.height -1);
   			graphics.drawLine(b.x + b.width -1, b.y + b.height -1, b.x + b.width -1, b.y +1);
   			}
   		else
			graphics.drawLine(b.x, b.y + b.height -1, b.x + b.width, b.y + b.height -1);

		graphics.setColor(Color.black);
		graphics.drawLine(b.x, b.y + b.height, b.x + b.width, b.y + b.height);

		if(m_nTabMode != LEFT_PAGE) graphics.drawLine(b.x + b.width, b.y + b.height, b.x + b.width, b.y +1);
		return;
		}
	else
	if(m_nControlType == SCROLLTREEVIEW)
		{
		//Just paint the contained controls.
		return;
		}
	else
	if(m_nControlType == GRID)
		{
		// The grid paints through an offscreen image the size of the component.
		Dimension d= this.size();

		//Initialize the font information.
		if(m_fmBoldFont == null)
			initialize();

		// Rebuilds only when there is no image or the size has changed; otherwise the old image is
		// copied unchanged, which is why update and scrolling set it to null first.
		if(m_imgOffscreen == null || d.width != m_dOffscreenSize.width ||
			d.height != m_dOffscreenSize.height)
   			{
   			m_imgOffscreen= createImage(d.width, d.height);
   			m_dOffscreenSize= d;
   			m_gOffscreen= m_imgOffscreen.getGraphics();
		    m_gOffscreen.setFont(m_normalFont);
		   	m_gOffscreen.setColor(m_clrBack);
   			m_gOffscreen.fillRect(0, 0, d.width, d.height);

   			// Scroll positions are read only here, while the image is being rebuilt.
   			m_nHval= m_hScroller.getValue();	//Need to save these values for comparison.
			m_nVval= m_vScroller.getValue();

			//Draw bounds.
    		m_gOffscreen.setColor(Color.gray);
    		m_gOffscreen.drawLine(0, 0, 0, bounds().height);
    		m_gOffscreen.drawLine(0, 0, bounds().width, 0);

    		m_gOffscreen.setColor(Color.black);
    		m_gOffscreen.drawLine(1, 1, 1, bounds().height);
    		m_gOffscreen.drawLine(1, 1, bounds().width, 1);

    		int x= 2, y= 2;
    		int nColumns= m_vctGridColumns.size();
            int nWidth= 0;

    		// Right limit of the drawing area: the component width minus the vertical scroll bar
    		// and a 3 pixel margin.
    		nWidth= bounds().width - m_vScroller.bounds().width -3;	//Width= x when all boxes are drawn.
			CllObjects cobject;

			//Draw All the Column partitions.
			for(int i= m_nHval; i < nColumns; i++)
				{
				// Columns are drawn from the first visible one, each call returning the width it
				// used; drawing stops once x passes the limit.
				cobject= (CllObjects)m_vctGridColumns.elementAt(i);
				x += cobject.columnPaint(m_gOffscreen, x, y);	//Draws the column and returns its width.
				if(x > nWidth) break;
				}

			//Draw an empty column partition - to the end of the grid.
			if((x < nWidth) && m_bShowColumns)
				{
				// The filler title reaches 10 pixels past the limit, so a limit of 400 and an x of
				// 300 give a width of 110; its height is the bold text height plus 10, the same as
				// the column titles.
				int w= nWidth -x +10;

	    		m_gOffscreen.setColor(m_clrTitleBack);
	    		m_gOffscreen.fillRect(x +1, y +1, w -2, m_nBCharHeight +8);

				m_gOffscreen.setColor(Color.white);
				m_gOffscreen.drawLine(x, y, x +w, y);
				m_gOffscreen.drawLine(x, y, x, y + (m_nBCharHeight +10));

				m_gOffscreen.setColor(Color.black);
				m_gOffscreen.drawLine(x, y + (m_nBCharHeight +10), x +w, y + (m_nBCharHeight +10));
				m_gOffscreen.drawLine(x +w, y, x +w, y + (m_nBCharHeight +10));

				m_gOffscreen.setColor(Color.gray);
				m_gOffscreen.drawLine(x +1, y + (m_nBCharHeight +10) -1, x +w -1, y + (m_nBCharHeight +10) -1);
				m_gOffscreen.drawLine(x +w -1, y +1, x +w -1, y + (m_nBCharHeight +10) -1);
				}
   			}

		graphics.drawImage(m_imgOffscreen, 0, 0, null);

		System.gc();
	    return;
        }

	}

public void measure(Graphics g)
	{
	/**
	 * This method has to know about the switch, so when a tab position has changed
	 * then reposition all of the tabs.
	 */
	int i= 0;

	// Stores the current size so tabs that fall beyond it are marked hidden.
	size= size();
	CllPanels currentTab= firstFolder();
	// The first visible tab starts 2 pixels in from the corner.
	Point point= new Point(location.x + 2, location.y + 2);

	// Tabs before index m_nNumberOn are hidden instead of placed.
	if(i >= m_nNumberOn)
		currentTab.measure(null, point, g, size, location);
	else
		currentTab.clear();	//Hide the tab.

	// Each later tab starts where the last placed visible tab ended, and hidden tabs do not move
	// that point. The previous tab is passed along so the dog-ear flags can be set between
	// neighbours.
	if(currentTab != lastFolder())
		do
			{
			if(i >= m_nNumberOn)
				point= currentTab.getTabEndPoint();

			CllControls currentControl= currentTab.tab;
		
			currentTab= getNext(currentTab);i++;
			if(i >= m_nNumberOn)
				currentTab.measure(currentControl, point, g, size, location);
			else
				currentTab.clear();	//Hide the tab.
		 	}
		while(currentTab != lastFolder());
	//THe real bounds of Content, relative location in the sheet.
	contents.reshape(	firstFolder().getSheetBounds().x + 3,
						firstFolder().getSheetBounds().y + 3,
						firstFolder().getSheetBounds().width - 7,
						firstFolder().getSheetBounds().height - 7);
	}

public boolean isSelected()  { return(tab.isSelected()); }

public void measure(CllControls previous, Point point, Graphics g, Dimension size, Point location)
	{
	// Folder-level layout: the tab size comes from the selected font, so a caption 60 wide with a
	// font height of 15 gives a top tab of 75 by 20 (15+15/3).
	FontMetrics fm= g.getFontMetrics(tab.getSelectFont());
	int nameWidth= fm.stringWidth(tab.getCaption());
	int fontHeight= fm.getHeight();

	// An empty caption makes the tab nearly as wide as the control, leaving one font height for
	// the dog ear.
	if(tab.getCaption().length() < 1) nameWidth= (size.width -5) -(fontHeight);	//Leave room for the dog ear.

	// The flags are reset here and recomputed for this pass.
	tab.hidden= false;
	tab.partiallyhidden= false;
	tab.bRightDogEar= false;
	tab.bLeftDogEar= false;

	if(m_nTabMode == TOP_MODE)
		{
		tab.reshape(point.x, point.y, nameWidth +fontHeight, fontHeight +(fontHeight /3));

		// A tab that does not fit entirely is flagged both hidden and partly hidden; the visible
		// tab just before a hidden one gets a right dog ear, and a visible tab just after a hidden
		// one gets a left dog ear.
		if(point.x > size.width || point.x + tab.size().width > size.width) tab.hidden= true;
		if(point.x + tab.size().width > size.width)	tab.partiallyhidden= true;

		if(tab.hidden)	{ if((previous != null) && previous.hidden == false) previous.bRightDogEar= true;	}
		else			{ if((previous != null) && previous.hidden) tab.bLeftDogEar= true;					}

		// The sheet sits under the tab row and fills the rest of the control.
		sheet.reshape(location.x, location.y + tab.getHeight(), size.width -1, size.height - tab.getHeight() -1);
		}
	else if(m_nTabMode == LEFT_PAGE)
		{
		tab.reshape(point.x, point.y, fontHeight +(fontHeight /3), nameWidth +fontHeight);

		if(point.y > size.height || point.y + tab.size().height > size.height) tab.hidden= true;
		if(point.y + tab.size().height > size.height) tab.partiallyhidden= true;

		if(tab.hidden)	{ if((previous != null) && previous.hidden == false)	previous.bRightDogEar= true;	}
		else			{ if((previous != null) && previous.hidden) tab.bLeftDogEar= true;						}

		// In left-page mode the sheet starts to the right of the tab column.
		sheet.reshape(location.x +tab.getWidth(), location.y, size.width - tab.getWidth() -1, size.height -1);
		}
	else if(m_nTabMode == RIGHT_PAGE)
		{
		// Right-page tabs are pinned to the right edge, and the sheet fills the width to their
		// left.
		tab.reshape(size.width -(fontHeight +(fontHeight /3)), point.y, fontHeight +(fontHeight /3), nameWidth +fontHeight);

		if(point.y > size.height || point.y + tab.size().height > size.height) tab.hidden= true;
		if(point.y + tab.size().height > size.height) tab.partiallyhidden= true;

		if(tab.hidden)	{ if((previous != null) && previous.hidden == false)	previous.bRightDogEar= true;	}
		else 			{ if((previous != null) && previous.hidden) tab.bLeftDogEar= true;						}

		sheet.reshape(location.x, location.y, size.width - tab.getWidth() -1, size.height -1);
		}
	}

/**
* Hides the tab of this folder.
*/
public void clear()
	{
	tab.hidden= true;
	tab.partiallyhidden= true;
	tab.bRightDogEar= false;
	tab.bLeftDogEar= false;
	}

/**
* Checks to see if a row with the specified row index number is already selected.
* <P>
* @param  the row index number.
*/
public boolean isSelected(int row)
    {
    int i;
    Integer ix;

    for(i= 0; i < m_vctSelectedRows.size(); i++)
    	{
    	ix= (Integer)m_vctSelectedRows.elementAt(i);
    	if(ix.intValue() == row)  return(true);
    	}

    return(false);
    }

/**
* Checks to see if a row is selected, if it is then unselect it otherwise choose it.
* <P>
* @param  row- The zero based row number.
*/
public void toggleRowSelected(int row)
    {
    int i;
    Integer ix;

    // Only toggles membership; callers update the anchor and the buttons and repaint.
    for(i= 0; i < m_vctSelectedRows.size(); i++)
    	{
    	ix= (Integer)m_vctSelectedRows.elementAt(i);
    	if(ix.intValue() == row)
    		{
     		//Unselect the row.
    		m_vctSelectedRows.removeElementAt(i);
    		return;
     		}
     	}

     //Select the row.
	m_vctSelectedRows.addElement(new Integer(row));
   }

/**
* Selects or unselects the specified row.
* <P>
* @param  row- The zero based row number.
* @param  bSelect- True to select the row, false to unselect it.
*/
public void selectRow(int row, boolean bSelect)
	{
	if(((row <= m_vctGridRowObjects.size() -1) && (row >= 0)) == false)
		return;

	if(bSelect)
		{
		// In single-selection mode, selecting a row replaces the selection; the row is never added
		// twice.
		if(!m_bMultipleSelections)
			m_vctSelectedRows.removeAllElements();

		if(!isRowSelected(row))
			m_vctSelectedRows.addElement(new Integer(row));
		m_nLastRowSelected= row;

		//Scroll to the row.
		m_nVval= row;
		// Moves the vertical scroll bar to the selected row.
		m_vScroller.setValue(m_nVval);
		}
	else
		{
		m_nLastRowSelected= -1;

		// Unselecting removes only this row in multi-select mode, but clears the whole selection
		// in single-select mode, whichever row was selected.
		if(m_bMultipleSelections)
			{
			for(int i= 0; i < m_vctSelectedRows.size(); i++)
				if(((Integer)m_vctSelectedRows.elementAt(i)).intValue() == row)
					{
					m_vctSelectedRows.removeElementAt(i);
					break;
					}
			}
		else
			m_vctSelectedRows.removeAllElements();
		}

	if(m_vctSelectedRows.size() < 1)
		disableButtons();
	else
		enableButtons();

	repaint();
	}

public Vector getSelectedRows()
	{
	// Returns the grid's own Vector of Integer indices rather than a copy, so changes made by the
	// caller change the selection.
	return(m_vctSelectedRows);
	}

/**
* Lets user select a column to perform a data summary.
* <P>
*/
public void performSummaryOnNextColumnSelected()
    {
     // The next click on a column only reports that column's id through mouseUp; until then the
     // mouse handlers ignore other input.
     m_bPerformSummaryOnNextColumnSelected= true;
    }

public void resize(Dimension d)
	{
	// Any size change scrolls the tab row back to the first tab.
	m_nNumberOn= 0;
	super.resize(d);
	}

public void reshape(int x, int y, int width, int height)
	{
	m_nNumberOn= 0;
	super.reshape(x, y, width, height);
	}

public int getNumberOfRows() { return(m_nLastGridRow); }

public synchronized int getSelectedIndex()
	{
	CllPanels currentTab = firstFolder();
	int index = 0;

	// Gives the index of the selected folder, or the folder count when none is selected.
	while((currentTab != null) && (! currentTab.isSelected()))
		{ currentTab = getNext(currentTab);	index++; }

	return(index);
	}

public synchronized CllPanels getSelected()
	{
	CllPanels currentTab = firstFolder();

	while((currentTab != null) && (! currentTab.isSelected())) currentTab = getNext(currentTab);

	return(currentTab);
	}

/**
 *Called while the user stretches a column.
 */
public void stretch(int x)
	{
	// Clamps the line to between two bold character widths right of the column's left edge and the
	// grid's right limit.
	if(x < m_minX)	x = m_minX;
	if(x > m_maxX)	x = m_maxX;

	m_lastX= m_stretchedX;
	m_stretchedX= x;

	Graphics g= getGraphics();
	if(g != null)
		{
		// Draws in XOR against the background: the first call has no earlier line, and later calls
		// erase the previous line before drawing the new one.
		g.setXORMode(getBackground());

		if(m_bFirstStretch)
			m_bFirstStretch= false;
		else
			drawLast(g);	//Erase the previous line.

		drawNext(g);
		g.dispose();
		}
	}

/**
 *Called when the user stops stretching.
 */
public void end(int x)
	{
	if(x < m_minX)	x = m_minX;
	if(x > m_maxX)	x = m_maxX;

	// Final clamped position; mouseUp sets the column width to m_endX - m_startX, so a column
	// starting at 52 with a bold width of 10 cannot become narrower than 20.
	m_endX= x;
	m_lastX= m_endX;

	Graphics g= getGraphics();
	if(g != null)
		{
		g.setXORMode(getBackground());
		// Draws once more in XOR mode at the release position to remove the sizing line.
		drawLast(g);
		g.dispose();
		}
	}

public void setGridSort(int nCellID, int nSortOrder)
	{
    int i;
    CllObjects cObject;

    for(i= 0; i < m_vctGridColumns.size(); i++)
	    {
		cObject= (CllObjects)m_vctGridColumns.elementAt(i);
		{
		// Sets the order on each column with this id and sorts by that column.
		if(cObject.m_nColumnID == nCellID)
			{
			cObject.m_nSortOrder= nSortOrder;
			sortColumn(cObject.m_nColumnID);
			}
		}
	    }
	}

public int getGridSort(int nCellID)
	{
    int i= 0;
    CllObjects cObject;

    for(i= 0; i < m_vctGridColumns.size(); i++)
	    {
		cObject= (CllObjects)m_vctGridColumns.elementAt(i);
		if(cObject.m_nColumnID == nCellID)
		    return(cObject.m_nSortOrder);
	    }

    return(-1);
	}

public synchronized CllPanels getNext(CllPanels current)
	{
	// The next folder in the Vector, or null after the last one.
	if(folders.indexOf(current) < folders.size() - 1)
		{ return folderAt(folders.indexOf(current) + 1); }

	return null;
	}

public String getColumnText(int columnID)
    {
    int i;
    CllObjects cObject;

    for(i= 0; i < m_vctGridColumns.size(); i++)
	    {
		cObject= (CllObjects)m_vctGridColumns.elementAt(i);
		{
		if(cObject.m_nColumnID == columnID)
		   return(cObject.getColumnText());
	    }
    }

    return("");
    }

/**
 *Called when the user stretches
 */
public void drawNext(Graphics g)
	{
	// Draws the sizing line at its new position; see drawLast.
	g.drawRect(m_stretchedX, 2, 2, bounds().height);
	}

public synchronized int indexOf(Panel p)
	{
	for(int i = 0; i < contents.countComponents(); i++)
		if(p == contents.getComponent(i))
			return(i);

	return(-1);
	}

public void update(Graphics g)
	{
	if(m_nControlType == TABVIEW)
		{
		// A tab view skips clearing its background and repaints the cards and then itself; a grid
		// drops its offscreen image so paint redraws it; other types use the default update.
		if(folders.size() == 0)
			{
			paint(g);
		 	return;
			}

		contents.update(g);
		paint(g);
	 	return;
	 	}
	 else
	if(m_nControlType == GRID)
    	{
    	m_imgOffscreen= null;
		paint(g);
		return;
		}

	super.update(g);
	}

private boolean GetNextBuffLine()
	{
	// Reads the next line of the toolbar definition into m_strLine and returns false once fewer
	// than four bytes remain from the read position. A control byte (below 30) at the start is
	// skipped, which passes over the second byte of a CR LF pair left by the previous line.
	int k= 0, j= m_bPtr, nBuffLength= m_buff.length;

	if(nBuffLength < (4 +m_bPtr)) return(false);
	if(((int)m_buff[m_bPtr]) < 30) j++;

	// A form feed becomes a one-character line, and the pointer moves on by one byte.
	if(m_buff[j] == 0x000c) //check for FormFeed (^L) selections.
			{
			m_bPtr++;
			m_strLine= new String(m_buff, 0, j, 1);
			return(true);
			}

	// Scans forward to the first byte below 30, a range that includes CR and LF.
	while(k == 0)
		{
		// Each pass moves one byte; once a terminator is found, the pointer also steps past it
		// when more bytes follow.
		m_bPtr++;

		if(m_buff[m_bPtr] == 10)
			k= m_bPtr;
		else
		if(m_buff[m_bPtr] == 13)
			k= m_bPtr;
		else
		if(((int)m_buff[m_bPtr]) < 30)
			k= m_bPtr;

		//If it is a CR/LF then skip to next
		if(k != 0)
			if(m_bPtr +1 < nBuffLength && ((int)m_buff[m_bPtr]) < 30 && m_buff[m_bPtr] != m_buff[m_bPtr -1]) m_bPtr++;
		}

	// The line runs from j up to the terminator and is trimmed; the deprecated byte constructor
	// with a high byte of 0 maps each byte to one char.
	if(k == 0) k= m_bPtr;
	m_strLine= new String(m_buff, 0, j, k -j);
	m_strLine= m_strLine.trim();
	return(true);
	}

public void clearAllRows()
    {
    int i;

	// Keeps the columns but drops all rows; setting the bold metrics to null makes the next paint
	// call initialize, which resets the scroll bars.
	m_fmBoldFont= null;					//Forces re-initialization on the next paint.

    m_nLastGridRow= 0;
    m_nLastRowSelected= -1;
    m_vctGridRowObjects.removeAllElements();	//Point to an object in the grid row that was passed in.
    m_vctSelectedRows.removeAllElements();

    for(i= 0; i < m_vctGridColumns.size(); i++)
    	((CllObjects)m_vctGridColumns.elementAt(i)).clearAllRows();

	System.gc();
    disableButtons();	//Disable buttons that might not have a selection
    }

/**
* Removes all rows and columns from the grid.
*/
public void clearGrid()
    {
	// Works like clearAllRows, but also drops the columns themselves.
	m_fmBoldFont= null;

    m_nLastGridRow= 0;
    m_nLastRowSelected= -1;
    m_vctGridRowObjects.removeAllElements();
    m_vctSelectedRows.removeAllElements();
    m_vctGridColumns.removeAllElements();

	System.gc();
    disableButtons();
    }

public void setGridCellImage(int columnID, int nGridRow, Image img)
    {
    int i;
    CllObjects cObject;
    
    for(i= 0; i < m_vctGridColumns.size(); i++)
	    {
		cObject= (CllObjects)m_vctGridColumns.elementAt(i);
		{
		if(cObject.m_nColumnID == columnID)
		    cObject.setGridCellImage(nGridRow, img);
	    	}
	    }
    }

public void setGridCellText(int columnID, int nGridRow, String strText)
    {
    int i;
    CllObjects cObject;

    for(i= 0; i < m_vctGridColumns.size(); i++)
	    {
		cObject= (CllObjects)m_vctGridColumns.elementAt(i);
		if(cObject.m_nColumnID == columnID)
		    cObject.setGridCellText(nGridRow, strText);
	    }
    }

public String getGridCellText(int columnID, int nGridRow)
    {
    int i;
    CllObjects cObject;

    for(i= 0; i < m_vctGridColumns.size(); i++)
	    {
		cObject= (CllObjects)m_vctGridColumns.elementAt(i);
		// Returns the cell from the first column with this id; an unknown id gives an empty
		// string.
		if(cObject.m_nColumnID == columnID)
		    return(cObject.getGridCellText(nGridRow));
	    }

    return("");
    }

public void setRowSpecialFont(int nGridRow, boolean bSpecialFont)
    {
    int i;
    
    // Applies to this row's cell in every column.
    for(i= 0; i < m_vctGridColumns.size(); i++)
    	((CllObjects)m_vctGridColumns.elementAt(i)).setGridCellSpecialFont(nGridRow, bSpecialFont);
    }

public Object getRowObject(int row)
	/**
	* Returns the object from the row that was passed into the grid.
	* <P>
	*/
    {
    if(((row <= m_vctGridRowObjects.size() -1) && (row >= 0)) == false)
    	return(null);

    return(m_vctGridRowObjects.elementAt(row));
    }

/**
* Returns the selected row, or -1 if a selection has not been made.
*
*/
public int getSelectedRow()
    {
    // Returns the first entry in insertion order, not the lowest row index.
    if(m_vctSelectedRows.size() < 1) return(-1);

    return(((Integer)m_vctSelectedRows.elementAt(0)).intValue());
    }

/**
* Returns the last selected row, or -1 if a selection has not been made.
*
*/
public int getLastSelectedRow()
    {
    // Reports -1 whenever nothing is selected, even if the anchor still holds a row.
    if(m_vctSelectedRows.size() < 1) return(-1);

    return(m_nLastRowSelected);
    }

public void enableButtons()
	{
	for(int i= 0; i < m_vctGridButtons.size(); i++)
		((Button)m_vctGridButtons.elementAt(i)).enable();
	}

public void disableButtons()
	{
	for(int i= 0; i < m_vctGridButtons.size(); i++)
		((Button)m_vctGridButtons.elementAt(i)).disable();
	}

public void disableButton(int cmdID)
	{
	// Looks the button up by command id and ignores unknown ids; when ids repeat, only the button
	// added last is found.
	CllControls btn= (CllControls)m_htToolbarBtnIDs.get(new Integer(cmdID));
	if(btn != null) btn.disable();
	}

public void enableButton(int cmdID)
	{
	CllControls btn= (CllControls)m_htToolbarBtnIDs.get(new Integer(cmdID));
	if(btn != null) btn.enable();
	}

/**
* Returns the command id of the toolbar button, or -1 if it is unknown.
*/
public int getCommandID(CllControls btn)
	{
	Integer cmdID= (Integer)m_htToolbarBtnObjects.get(btn);
	if(cmdID == null) return(-1);
	return(cmdID.intValue());
	}

private void startMoveThread()
	{
	// Starts at most one animation thread; run draws the moving outline until stopMoveThread.
	if(m_MovingThread == null)
		{
		m_MovingThread= new Thread(this);
		m_MovingThread.start();
		}
	}

private void stopMoveThread()
	{
	if(m_MovingThread != null)
		{
		// Thread.stop ends the loop in run, which never exits on its own.
		m_MovingThread.stop();
		m_MovingThread= null;
		}
	}

public boolean handleEvent(Event evt)
	{
	boolean bHandled= false;

	// Tab view: each folder is offered the event in turn, and a folder whose tab handles it stores
	// itself in evt.arg; folders always return false, so every folder sees the event.
	if(m_nControlType == TABVIEW)
		{
		CllPanels cuuf= firstFolder();

		if(cuuf != null)
			{
			//Let the folders handle the event first.
			while(cuuf != null && !bHandled)
				{
				bHandled= cuuf.handleEvent(evt);
				cuuf= getNext(cuuf);
				}

			// evt.arg holds the folder set by the folder branch; the old selection is dropped, the
			// new card is shown and focused, and an action event announces the change.
			if(evt.id == NEW_TAB_SELECTED)
				{
				if(getSelected() != null) getSelected().unSelect();

				((CllPanels)evt.arg).select();
				displaySelectedContent();
				repaint();
				bHandled= true;
				postEvent(new Event(this, Event.ACTION_EVENT, this));
				getSelectedPanel().requestFocus();
				}

			// Dog ears shift the first laid-out tab by one; repaint runs measure again with the
			// new count.
			if(evt.id == LEFT_DOGEAR_SELECTED)
				{
				m_nNumberOn--;
				repaint();
				return(true);
				}

			if(evt.id == RIGHT_DOGEAR_SELECTED)
				{
				m_nNumberOn++;
				repaint();
				return(true);
				}

			// Mouse presses and releases are also reported upward as action events.
			if(evt.id == Event.MOUSE_DOWN)
				postEvent(new Event(this, Event.ACTION_EVENT, this));

			if(evt.id == Event.MOUSE_UP)
				postEvent(new Event(this, Event.ACTION_EVENT, this));

			// Events that no folder consumed go to the card panel.
			if(!bHandled)
				bHandled= contents.handleEvent(evt);
			}

		return(bHandled);
		}

	if(m_nControlType == FOLDER)
		{
		//Mark this folder as the target when its tab handled the event.
		if(tab.handleEvent(evt))
			evt.arg= this;
		return(false);
		}

	if(m_nControlType == SCROLLTREEVIEW)
		{
		// Scroll events only need the tree redrawn.
		switch(evt.id)
			{
			case Event.SCROLL_LINE_UP:
			case Event.SCROLL_LINE_DOWN:
			case Event.SCROLL_PAGE_UP:
			case Event.SCROLL_PAGE_DOWN:
			case Event.SCROLL_ABSOLUTE:
				m_cTreeView.repaint();
				return(true);
			default:
				break;
			}
		}
	else
	if(m_nControlType == TOOLBAR)
		return(false);
	else
	if(m_nControlType == GRID)
		{
		// A grid repaints when scrolled; update discards the offscreen image, so paint rereads the
		// scroll positions.
		switch(evt.id)
			{
			case Event.SCROLL_LINE_UP:
			case Event.SCROLL_LINE_DOWN:
			case Event.SCROLL_PAGE_UP:
			case Event.SCROLL_PAGE_DOWN:
			case Event.SCROLL_ABSOLUTE:
				repaint();
				return(true);
			default:
				break;
			}
		}

	// Other events, including mouse events for the grid, go to the default dispatch, which calls
	// mouseDown and the other handlers.
	return(super.handleEvent(evt));
	}

public boolean mouseDown(Event evt, int x, int y)
	{
	// Hit testing walks the visible columns from m_nHval, with x starting at 2 and advancing by
	// each column's width plus 1, the same walk that paint uses.
	long lNow= System.currentTimeMillis();

	m_nDownX= x;
	m_nDownY= y;

	int nx= 2, ny= 2, i, j, nRow;
	int nWidth= bounds().width - m_vScroller.bounds().width -3;
	int nHeight= bounds().height - m_hScroller.bounds().height -3;
	CllObjects cobject;
	Event evtAction;

	if((evt.modifiers & Event.META_MASK) != 0) return(false);	//Ignore the right button.

	// During summary selection, presses are swallowed and mouseUp reports the column.
	if(m_bPerformSummaryOnNextColumnSelected) return(true);

	for(i= m_nHval; i < m_vctGridColumns.size(); i++)
		{
		cobject= (CllObjects)m_vctGridColumns.elementAt(i);

		//Start stretching at the right edge of the column title.
		if(m_bAllowSizing && x > nx + cobject.m_nPixelWidth -3 && x < nx + cobject.m_nPixelWidth +2 &&
			y > ny && y < cobject.m_nPixelHeight)
			{
			// The sizing zone lies around the title's right edge: for a column at 2 with width 80,
			// x runs from 80 to 83.
			ostretchGridColumn= cobject;
			m_startX= nx;
			m_minX= nx + m_nBCharWidth *2;
			m_maxX= bounds().width - m_vScroller.bounds().width -3;
			m_bStretching= true;
			m_bFirstStretch= true;
			stretch(x);
			return(false);
			}

		//Start moving when the column title is grabbed.
		if(m_bAllowMoving && x > nx +2 && x < nx + cobject.m_nPixelWidth -3 &&
			y > ny && y < cobject.m_nPixelHeight)
			{
			// The move zone is the rest of the title, x from nx+3 to nx+width-4; the outline
			// covers the full column height, and the thread starts animating it.
			m_rectMove= new Rectangle(nx, ny, cobject.m_nPixelWidth, nHeight);
			m_clrStart= Color.black;
			omoveGridColumn= cobject;
			m_bMoving= true;
			m_bFirstMove= true;
			m_bWait= true;
			startMoveThread();
			return(false);
			}

		if(x > nx && x < nx + cobject.m_nPixelWidth +1)
			{
			// Maps y to a row through the column, passing the top offset; -1 means below the last
			// row.
			nRow= cobject.findRowAtPoint(ny, y);

			//Clicked below the last row.
			if(nRow == -1)
				{
				m_nLastRowSelected= -1;

				// A ctrl-click below the rows keeps a multiple selection; any other click there
				// clears the selection.
				if(!m_bMultipleSelections || (evt.modifiers & Event.CTRL_MASK) == 0)
					{
					m_vctSelectedRows.removeAllElements();
					repaint();
					}

				if(m_vctSelectedRows.size() < 1)
					disableButtons();

				evtAction= new Event(this, Event.ACTION_EVENT, null);
				evtAction.clickCount= 1;
				postEvent(evtAction);
				return(false);
				}

			// Clicking a different row resets the click timer, so it cannot count as a double
			// click.
			if(m_nLastRowSelected != nRow)
				m_lastMouseDownTimeMillis= 0;

			// Shift-click adds each row between the anchor and this row without removing any:
			// anchor 2 and click 5 add rows 2 to 5, and anchor 5 with click 2 adds rows 2 to 4.
			if(m_bMultipleSelections && (evt.modifiers & Event.SHIFT_MASK) != 0 && m_nLastRowSelected != -1)
				{
				//Select the range between the last selected row and this one.
				if(m_nLastRowSelected > nRow)
					{
					for(j= nRow; j < m_nLastRowSelected; j++)
						if(!isRowSelected(j)) toggleRowSelected(j);
					}
				else
					{
					for(j= m_nLastRowSelected; j <= nRow; j++)
						if(!isRowSelected(j)) toggleRowSelected(j);
					}

				m_nLastRowSelected= nRow;

				if(m_vctSelectedRows.size() < 1)
					disableButtons();
				else
					enableButtons();

				repaint();
				}
			else
			if(m_bMultipleSelections && (evt.modifiers & Event.CTRL_MASK) != 0)
				{
				//Toggle the row unless this is the second click of a double click.
				m_nLastRowSelected= nRow;

				// Toggles the row, except on a second click within 450 ms on a row that is
				// selected, so a double click does not deselect the row.
				if(lNow - m_lastMouseDownTimeMillis > m_DelayTimeMillis || !isRowSelected(nRow))
					{
					toggleRowSelected(nRow);

					if(m_vctSelectedRows.size() < 1)
						disableButtons();
					else
						enableButtons();

					repaint();
					}
				}
			else
				{
				// A plain click selects only this row.
				m_nLastRowSelected= nRow;
				m_vctSelectedRows.removeAllElements();
				m_vctSelectedRows.addElement(new Integer(nRow));
				enableButtons();
				repaint();
				}

			// The action event carries the row object; a second press on the same row within
			// m_DelayTimeMillis, such as presses at 1000 and 1300 ms, sets clickCount to 2.
			evtAction= new Event(this, Event.ACTION_EVENT, m_vctGridRowObjects.elementAt(nRow));
			evtAction.clickCount= 1;
			if(lNow - m_lastMouseDownTimeMillis < m_DelayTimeMillis)
				evtAction.clickCount= 2;	//Double click.

			postEvent(evtAction);
			m_lastMouseDownTimeMillis= lNow;
			return(true);
			}

		nx += cobject.m_nPixelWidth +1;
		if(nx > nWidth) break;
		}

	//Clicked outside of the columns.
	m_nLastRowSelected= -1;

	// Outside every column, single-select mode clears the selection, and the original click count
	// is passed on.
	if(!m_bMultipleSelections)
		{
		m_vctSelectedRows.removeAllElements();
		repaint();
		}

	if(m_vctSelectedRows.size() < 1)
		disableButtons();

	evtAction= new Event(this, Event.ACTION_EVENT, null);
	evtAction.clickCount= evt.clickCount;
	postEvent(evtAction);
	return(false);
	}

public boolean mouseUp(Event evt, int x, int y)
	{
	int nx, ny, nWidth, i;
	CllObjects cobject;

	// Summary mode: reports the id of the column under the release point as an Integer in an
	// action event, then leaves the mode whether or not a column was hit.
	if(m_bPerformSummaryOnNextColumnSelected)
		{
		nx= 2;
		ny= 2;
		nWidth= bounds().width - m_vScroller.bounds().width -3;

		//Report the column that was chosen for the summary.
		for(i= m_nHval; i < m_vctGridColumns.size(); i++)
			{
			cobject= (CllObjects)m_vctGridColumns.elementAt(i);
			if(x > nx && x < nx + cobject.m_nPixelWidth && y > ny)
				{
				postEvent(new Event(this, Event.ACTION_EVENT, new Integer(cobject.m_nColumnID)));
				break;
				}

			nx += cobject.m_nPixelWidth +1;
			if(nx > nWidth) break;
			}

		m_bPerformSummaryOnNextColumnSelected= false;
		return(true);
		}

	// Ends column sizing and applies the new width.
	if(m_bStretching)
		{
		end(x);
		m_bStretching= false;
		ostretchGridColumn.m_nPixelWidth= m_endX - m_startX;
		repaint();
		}

	// A move whose outline was drawn at least once finishes here; a release before the first draw
	// falls through and can count as a click on the title.
	if(m_bMoving)
		{
		m_bMoving= false;
		stopMoveThread();

		if(!m_bFirstMove)
			{
			repaint();
			return(false);
			}
		}

	//A click on a column title sorts the column.
	if(m_bSortButtons && m_nDownX == x && m_nDownY == y)
		{
		// Only a release at exactly the press point sorts, and the hit zone skips 3 pixels at each
		// title edge, clear of the sizing zone.
		nx= 2;
		ny= 2;
		nWidth= bounds().width - m_vScroller.bounds().width -3;

		for(i= m_nHval; i < m_vctGridColumns.size(); i++)
			{
			cobject= (CllObjects)m_vctGridColumns.elementAt(i);
			if(x > nx +3 && x < nx + cobject.m_nPixelWidth -3 && y > ny && y < cobject.m_nPixelHeight)
				{
				// The column's initSort runs first; then the rows are rebuilt by that column's
				// sort order.
				cobject.initSort();
				sortColumn(cobject.m_nColumnID);
				return(false);
				}

			nx += cobject.m_nPixelWidth +1;
			if(nx > nWidth) return(false);
			}

		return(false);
		}

	return(false);
	}

public boolean mouseMove(Event evt, int x, int y)
	{
	// Cursor feedback uses the same zones as mouseDown: a resize cursor on a title edge, a hand
	// cursor on a title body, and the default cursor elsewhere.
	if(m_bPerformSummaryOnNextColumnSelected) return(true);

	if(!(m_bAllowSizing || m_bAllowMoving)) return(false);

	int nx= 2, ny= 2;
	int nWidth= bounds().width - m_vScroller.bounds().width -3;
	CllObjects cobject;

	for(int i= m_nHval; i < m_vctGridColumns.size(); i++)
		{
		cobject= (CllObjects)m_vctGridColumns.elementAt(i);

		if(m_bAllowSizing && x > nx + cobject.m_nPixelWidth -3 && x < nx + cobject.m_nPixelWidth +2 &&
			y > ny && y < cobject.m_nPixelHeight)
			{
			CllObjects.getFrame(this).setCursor(Frame.E_RESIZE_CURSOR);	//Resize cursor.
			return(false);
			}

		if(m_bAllowMoving && x > nx +2 && x < nx + cobject.m_nPixelWidth -3 &&
			y > ny && y < cobject.m_nPixelHeight)
			{
			CllObjects.getFrame(this).setCursor(Frame.HAND_CURSOR);	//Hand cursor.
			return(false);
			}

		nx += cobject.m_nPixelWidth +1;
		if(nx > nWidth) break;
		}

	if(CllObjects.getFrame(this).getCursorType() != Frame.DEFAULT_CURSOR)
		CllObjects.getFrame(this).setCursor(Frame.DEFAULT_CURSOR);	//Default cursor.

	return(false);
	}

public boolean mouseExit(Event evt, int x, int y)
	{
	if(m_bPerformSummaryOnNextColumnSelected) return(true);

	if(CllObjects.getFrame(this).getCursorType() != Frame.DEFAULT_CURSOR)
		CllObjects.getFrame(this).setCursor(Frame.DEFAULT_CURSOR);	//Default cursor.

	return(false);
	}

public boolean mouseDrag(Event evt, int x, int y)
	{
	if(m_bPerformSummaryOnNextColumnSelected) return(true);

	if(m_bStretching)
		stretch(x);

	if(m_bMoving)
		{
		// Dragging past either side of the outline swaps the column with its neighbour one step at
		// a time; the animation pauses while the grid is redrawn and the outline recomputed.
		int nIndex= m_vctGridColumns.indexOf(omoveGridColumn);
		int nx= 2, ny= 2, i, nWidth, nHeight;
		CllObjects cobject;

		//Swap with the column on the left.
		if(x < m_rectMove.x && nIndex > 0)
			{
			m_bMoving= false;
			stopMoveThread();

			cobject= (CllObjects)m_vctGridColumns.elementAt(nIndex -1);
			m_vctGridColumns.setElementAt(cobject, nIndex);
			m_vctGridColumns.setElementAt(omoveGridColumn, nIndex -1);

			// Scrolls left when the column moves to the left of the first visible column.
			if(m_nHval > nIndex -1)
				{
				m_nHval= nIndex -1;
				m_hScroller.setValue(m_nHval);
				}

			// Redraws synchronously so the outline is placed over the new layout.
			update(getGraphics());
			getToolkit().sync();

			nWidth= bounds().width - m_vScroller.bounds().width -3;
			nHeight= bounds().height - m_hScroller.bounds().height -3;

			//Place the moving rectangle on the new column position.
			for(i= m_nHval; i < m_vctGridColumns.size(); i++)
				{
				// Finds the moved column's new left edge; if that column is not visible, the
				// previous outline is kept.
				cobject= (CllObjects)m_vctGridColumns.elementAt(i);
				if(cobject == omoveGridColumn)
					m_rectMove= new Rectangle(nx, ny, cobject.m_nPixelWidth, nHeight);

				nx += cobject.m_nPixelWidth +1;
				if(nx > nWidth) break;
				}

			startMoveThread();
			m_bMoving= true;
			return(true);
			}

		//Swap with the column on the right.
		if(x > m_rectMove.x + m_rectMove.width && nIndex < m_vctGridColumns.size() -1)
			{
			m_bMoving= false;
			stopMoveThread();

			cobject= (CllObjects)m_vctGridColumns.elementAt(nIndex +1);
			m_vctGridColumns.setElementAt(cobject, nIndex);
			m_vctGridColumns.setElementAt(omoveGridColumn, nIndex +1);

			nWidth= bounds().width - m_vScroller.bounds().width -3;
			nHeight= bounds().height - m_hScroller.bounds().height -3;

			//Scroll when the column would move out of view.
			if(m_rectMove.x + cobject.m_nPixelWidth + m_rectMove.width > nWidth)
				{
				// When the two widths no longer fit inside the limit, scrolls so the moved column
				// becomes the first visible one.
				m_nHval= nIndex +1;
				m_hScroller.setValue(m_nHval);
				}

			update(getGraphics());
			getToolkit().sync();

			//Place the moving rectangle on the new column position.
			for(i= m_nHval; i < m_vctGridColumns.size(); i++)
				{
				cobject= (CllObjects)m_vctGridColumns.elementAt(i);
				if(cobject == omoveGridColumn)
					m_rectMove= new Rectangle(nx, ny, cobject.m_nPixelWidth, nHeight);

				nx += cobject.m_nPixelWidth +1;
				if(nx > nWidth) break;
				}

			startMoveThread();
			m_bMoving= true;
			return(true);
			}
		}

	return(false);
	}


 /**
  * TabControl Constructors-
  */
public CllPanels(Font normal, Font select, Color fgColor, Color bgColor, String initialName, Panel initialTab)
	{
	this(normal, select, fgColor, bgColor, initialName, initialTab, 0, 0);
	}

public CllPanels(Font normal, Font select, Color fgColor, Color bgColor, String initialName, Panel initialTab, int hgap, int vgap)
	{
	this(normal, select, fgColor, bgColor, initialName, initialTab, hgap, vgap, TOP_MODE);
	}

public CllPanels(Font normal, Font select, Color fgColor, Color bgColor, String initialName, Panel initialTab, int hgap, int vgap, int tabMode)
	{
	m_nControlType= TABVIEW;

	// No layout manager is used, because measure positions the card panel by hand.
	setLayout(null);

	m_nTabMode= tabMode;

	// Only the side-tab modes paint their own background.
	if(m_nTabMode != TOP_MODE) setBackground(bgColor);

	m_nNumber = 0;
	folders = new Vector();
	location = new Point(0, 0);
	size = new Dimension();

	// Starting size taken from the screen; measure replaces it with the component's real size on
	// each paint.
	size.width=getToolkit().getScreenSize().width - location.x - 10;
	size.height=getToolkit().getScreenSize().height - location.y - 10;

	normalFont = normal;
	selectFont = select;
	this.fgColor = fgColor;
	this.bgColor = bgColor;
	contents= new Panel();
	add(contents);
	// User panels become cards in contents, shown one at a time.
	contents.setLayout(new CardLayout(hgap, vgap));

	if(initialTab != null)
		{
		addFolder(initialName, initialTab);
		firstFolder().select();
		}
	}

public synchronized void addFolder(String title, Panel f)
	{
	// The running count serves as the folder id and as the suffix of the card name, so title "A"
	// added third becomes card "A3"; getCardCaption builds its name from the tab caption and this
	// id.
	m_nNumber++;

	folders.addElement(new CllPanels(title, normalFont, selectFont, fgColor, bgColor, m_nNumber, m_nTabMode, this));
	contents.add(title +String.valueOf(m_nNumber), f);

	// The first folder added is selected automatically.
	if(folders.size() == 1) firstFolder().select();
	}

public synchronized void addFolder(Color fgColor, Color bgColor, String title, Panel f)
	{
	m_nNumber++;

	// Same as addFolder, but with colors that apply only to this tab.
	folders.addElement(new CllPanels(title, normalFont, selectFont, fgColor, bgColor, m_nNumber, m_nTabMode, this));
	contents.add(title +String.valueOf(m_nNumber), f);

	if(folders.size() == 1) firstFolder().select();
	}

public synchronized CllPanels firstFolder()
	{
	if(folders.size() == 0)	return null;
	return((CllPanels)folders.firstElement());
	}

public synchronized void addFolderWithFocus(String title, Panel f)
	{
	m_nNumber++;

	folders.addElement(new CllPanels(title, normalFont, selectFont, fgColor, bgColor, m_nNumber, m_nTabMode, this));
	contents.add(title +String.valueOf(m_nNumber), f);

   // Moves the selection to the new folder and shows its card.
   if(getSelected() != null)   getSelected().unSelect();

   folderAt(folders.size() -1).select();
   displaySelectedContent();
   repaint();
	}

public synchronized CllPanels lastFolder()
	{
	if(folders.size() == 0)	return null;
	return((CllPanels)folders.lastElement());
	}

public String getCaption()      { return(tab.getCaption()); }
/**
 * Card lookup key: the caption followed by the folder id.
 */
public String getCardCaption()	{ return(tab.getCaption() +String.valueOf(m_nId));	}

public void setColumnType(int columnID, int type)
    {
    int i;
    CllObjects c;

    for(i= 0; i < m_vctGridColumns.size(); i++)
    	{
		c= (CllObjects)m_vctGridColumns.elementAt(i);
		if(c.m_nColumnID == columnID)
			c.setColumnType(type);
		}
    }

private Image CreateImageUsingCropFilter(int index, int nWidth, int nHeight)
{
    CropImageFilter crop;
    // Crops slot index out of the horizontal strip, so index 3 at width 16 takes x 48 to 63 over
    // the full height.
    crop = new CropImageFilter(nWidth*index,0,nWidth,nHeight);
    return createImage(new FilteredImageSource(m_gif.get(),crop));
}

public Panel getContents()
	{
	return(contents);
	}

/**
 *Invert the color of the rectangle used to show moving
 */
public void run()
	{
	while(true)
		{
	    // The first pass only clears m_bWait; after that the outline is redrawn every 333 ms with
	    // shifted colors, so it appears to march.
	    try
		    {
			if(m_bWait)
			    m_bWait= false;	//Skip drawing on the first pass.
			else
				drawMove();

			Thread.sleep(333);
			}
        catch(InterruptedException e)
            {
	    	if(m_MovingThread != null)
				{
				m_MovingThread.stop();
				m_MovingThread= null;
				}
	    	}
		} //while
	}

public void drawMove()
	{
	Graphics g= getGraphics();

	if(g != null)
		{
		// Records that the outline has been drawn, which mouseUp checks.
		if(m_bFirstMove) m_bFirstMove= false;
		drawMove(g);
		g.dispose();
		}
	}

public void drawMove(Graphics g)
	{
	// Flips the starting color on each call so the pattern shifts between frames.
	Color clr= m_clrStart;
	int i;

	//Alternate the starting color so the rect looks like marching ants.
	if(m_clrStart == Color.white) m_clrStart= Color.black;
	else						  m_clrStart= Color.white;

	clr= m_clrStart;
	//Draw top and bottom.
	for(i= m_rectMove.x; i <= m_rectMove.x + m_rectMove.width; i++)
		{
		//4 pixels until change in color.
		if(i % 4 == 0)
			{
			if(clr == Color.white)
				clr= Color.black;
			else
				clr= Color.white;
			}

		// The color flips at each coordinate divisible by 4, giving runs of 4 pixels; the top and
		// bottom edges are two pixels thick.
		g.setColor(clr);
		g.drawLine(i, m_rectMove.y, i, m_rectMove.y +1);
		g.drawLine(i, m_rectMove.y + m_rectMove.height, i, m_rectMove.y + m_rectMove.height -1);
		}

	//Draw the left and right sides
	for(i= m_rectMove.y +1; i < m_rectMove.y + m_rectMove.height -2; i++)
		{
		//4 pixels until change in color.
		if(i % 4  == 0)
			{
			if(clr == Color.white)
				clr= Color.black;
			else
				clr= Color.white;
			}

		// The sides continue the same color sequence, also two pixels thick.
		g.setColor(clr);
		g.drawLine(m_rectMove.x, i, m_rectMove.x +1, i);
		g.drawLine(m_rectMove.x + m_rectMove.width, i, m_rectMove.x + m_rectMove.width -1, i);
		}
	}

/**
* Initialize fonts and common fonth measurements.
* <P>
*/
public void initialize()
	{
	// Needs a Graphics, so fonts are measured only once the component is displayed; without one,
	// m_fmBoldFont stays null and paint calls this method again.
	Graphics g= getGraphics();

	if(g != null)
		{
   		m_bInitialized= true;

		g.setFont(m_boldFont);
		m_fmBoldFont= g.getFontMetrics();

		m_nBCharWidth= m_fmBoldFont.stringWidth("W");
		m_nBCharHeight= m_fmBoldFont.getHeight();
		m_nBCharBaseLine= m_fmBoldFont.getLeading() +m_fmBoldFont.getAscent();

		g.setFont(m_normalFont);
   		m_fmNormalFont= g.getFontMetrics();

		m_nNCharWidth= m_fmNormalFont.stringWidth("W");
		m_nNCharHeight= m_fmNormalFont.getHeight();
		m_nNCharBaseLine= m_fmNormalFont.getLeading() +m_fmNormalFont.getAscent();

		int i, nWidth= bounds().width -m_vScroller.bounds().width -3, x=0;
		CllObjects cobject;

		for(i= 0; i < m_vctGridColumns.size(); i++)
			{
			cobject= (CllObjects)m_vctGridColumns.elementAt(i);
			cobject.initialize();
			x += cobject.m_nPixelWidth +1;
			}
		}

	//Set up the scroll bars
	int nh= bounds().height - m_hScroller.bounds().height -3;

	// The scroll bars restart at 0, with the column count or row count as maximum, or 0 when there
	// is at most one.
	if(m_vctGridColumns.size() > 1) 	m_hScroller.setValues(0, 0, 0, m_vctGridColumns.size());
	else								m_hScroller.setValues(0, 0, 0, 0);
	if(m_nLastGridRow > 1) 				m_vScroller.setValues(0, 0, 0, m_nLastGridRow);
	else								m_vScroller.setValues(0, 0, 0, 0);

	// Applies the remembered sort again, which rebuilds the rows in that order.
	if(m_nCurrentSortColumn != -1)
		setGridSort(m_nCurrentSortColumn, m_nCurrentSortOrder);
	}

public synchronized void switchTo(int index)
	{
	// -1 is ignored, and an index above the folder count is clamped to the last folder; selecting
	// the folder that is already selected changes nothing.
	if(index == -1) return;
	if(index > folders.size()) index = folders.size() - 1;

	if((folderAt(index) != null) && (getSelected() != folderAt(index)))
		{
		if(getSelected() != null)   getSelected().unSelect();

		folderAt(index).select();
		displaySelectedContent();
		repaint();
		}
	}

public void displaySelectedContent()
	{
	// Shows the card of the selected folder.
	if(folders.size() == 0) return;

	CardLayout card = (CardLayout)(contents.getLayout());
	card.show(contents, getSelected().getCardCaption());
	}

public synchronized CllPanels folderAt(int index)
	{
	// Returns null for an out-of-range index instead of throwing.
	try { return((CllPanels)folders.elementAt(index)); }

	catch(ArrayIndexOutOfBoundsException e) { return(null); }
	}

public synchronized Panel getSelectedPanel()
	{
	CllPanels currentTab = firstFolder();
	int elementIndex = 0;

	// Uses the selected folder's position as the card index, which depends on the two lists
	// sharing one order.
	while(currentTab != null)
		{
		if(! currentTab.isSelected()) elementIndex++;
		else break;

		currentTab = getNext(currentTab);
		}

	return((Panel)(contents.getComponent(elementIndex)));
	}

/**
 *FolderControl Constructors-
 */
public CllPanels(String caption, Font normal, Font select, Color fgColor, Color bgColor, int id, int tabMode, CllPanels parent)
	{
	// Folder: a tab control and a sheet instance, both sized later by measure.
	m_nControlType= FOLDER;

	m_parent= parent;
	m_nId= id;
	m_nTabMode= tabMode;

	tab= new CllControls(caption, normal, select, fgColor, bgColor, tabMode, m_parent);
	sheet= new CllPanels(bgColor, tabMode);
	}

 /**
  * SheetControl Constructors-
  */
public CllPanels(Color bgColor, int tabMode)
	{
	// Sheet: holds only a background color and the tab mode, which its paint uses.
	m_nControlType= SHEET;

	m_nTabMode= tabMode;
	setBackground(bgColor);
	}

 /**
  * TreeView Constructor-
  */
public CllPanels(Font font, CllObjects cObject, boolean bShowSearch)
    {
	m_nControlType= SCROLLTREEVIEW;

    // The tree view fills the center, with scroll bars to the east and south.
    setLayout(new BorderLayout());

	m_cTreeView= new CllControls(font, cObject, this, bShowSearch);
	m_cTreeView.startObserving();

    add("Center", m_cTreeView);

	m_cVScroller= new Scrollbar(Scrollbar.VERTICAL);
    add("East", m_cVScroller);

	m_cHScroller= new Scrollbar(Scrollbar.HORIZONTAL);
    add("South", m_cHScroller);
    }

 /**
  * ToolBar Constructor-
  * <P>
  *@param imageByteArray- The byte array that shoud contain the toolbar images in GIF format.
  *@param tokenByteArray- The byte array with one button definition per line.
  *@param width- The width of the button graphics.
  *@param osiris- The CllControls.
  */
public CllPanels(byte[] imageByteArray, byte[] tokenByteArray, int width, CllControls osiris)
	{
	m_nControlType= TOOLBAR;

	// Each button adds its width plus this margin to the toolbar width.
	int nMarginWidth= 8;

	try
		{
		// Builds the strip image once; each button image is later cropped from it at the full
		// strip height.
		m_gif= new CllObjects(imageByteArray);
		m_imgToolbar= createImage(m_gif.get());

		int nPosition= 1;
		int nImageIndex= 0;
		int nButtonWidth= width;
		int nButtonHeight= m_imgToolbar.getHeight(this);
		// The toolbar height is the image height plus 14.
		int nComponentHeight= nButtonHeight +14;	//For the button itself and the height of the decorations.
		int nComponentWidth= nButtonWidth;

		m_buff= tokenByteArray;
		m_bPtr= 0;

		CllControls vseloptions= new CllControls(new Color(128, 128, 128), 2, nComponentHeight);
		Label cLabel= new Label("");
	    CllControls separator= new CllControls(Color.black, getToolkit().getScreenSize().width, 2);

		GridBagLayout g= new GridBagLayout();
	    setLayout(g);
		GridBagConstraints c;

		m_htToolbarBtnObjects= new Hashtable();
    	m_htToolbarBtnIDs= new Hashtable();

		// Each line is a one-character flag followed by caption,commandId, and a flag of d or D
		// starts the button disabled. SKIP uses up an image slot without making a button, and
		// SEPERATOR adds half a button width of gap and indents the next button.
		while(GetNextBuffLine() == true)
	    	{
	    	if(m_strLine.length() > 1)
	    		{
		    	if(m_strLine.substring(1).compareTo("SKIP") == 0) //is the title equal to "SKIP" scip it else add a button.
		    		{
		    		nImageIndex++;
		    		continue;
		    		}

			   	if(m_strLine.substring(1).compareTo("SEPERATOR") == 0) //is the title equal to "SEPERATOR" leave a gap for a separator.
			    	{
			   		// With width 16, the starting width of 16 plus two buttons of 24 each and one
			   		// separator of 9 gives 73.
			   		nComponentWidth += ((nButtonWidth/2) +1);
			   		nPosition= 1;		//Attach the buttons to the left edge.
    			   	continue;       	//Skip to next button.
    			   	}

 		   		nComponentWidth += nButtonWidth +nMarginWidth;

	    		Integer cmdID= null;
	    		// The caption is the text up to the last comma, and a command id that does not
	    		// parse becomes -1; a line without a comma throws, which ends the constructor in
	    		// the catch below.
	    		String btnText= m_strLine.substring(1, m_strLine.lastIndexOf(','));	//Get the text / caption.

		    	try	{ cmdID= new Integer(m_strLine.substring(m_strLine.lastIndexOf(',') +1));	}
	    		catch(NumberFormatException e) { cmdID= new Integer(-1); }

	    		//Crop the button images depending on how the user has specified the width.
				CllControls newButton= new CllControls(CreateImageUsingCropFilter(nImageIndex, nButtonWidth, nButtonHeight), true, true, osiris);
   				newButton.setStatus(btnText);	//Status text for the button.

				//Disable the button is requested.
	    		if((m_strLine.charAt(0) == 'd') || (m_strLine.charAt(0) == 'D'))
					newButton.disable();

				// The image slot advances by one per button, so the strip order matches the button
				// lines.
				nImageIndex++;

	    	 	// Two-way lookup used by getCommandID and by enableButton and disableButton.
	    	 	m_htToolbarBtnObjects.put(newButton, cmdID);
	    	 	m_htToolbarBtnIDs.put(cmdID, newButton);

				c= new GridBagConstraints();

				// The first button, and the first button after a separator, get a left inset of
				// half a button width plus 1.
				if(nPosition == 1)
					{
					nPosition= 0;
					c.insets= new Insets(3, (nButtonWidth/2) +1, 3, 0);
					}

				c.anchor= GridBagConstraints.WEST;
				g.setConstraints(newButton, c);
				add(newButton);
		    	}
		  	}

		// After the buttons come a vertically filled bar control, a label that takes the rest of
		// the row and absorbs spare width, and the separator control on its own row below.
		c= new GridBagConstraints();
		c.insets= new Insets(0, (nButtonWidth/2) +1, 0, 0);
		c.fill= GridBagConstraints.VERTICAL;
		c.anchor= GridBagConstraints.WEST;
		g.setConstraints(vseloptions, c);
		add(vseloptions);

		c= new GridBagConstraints();
		c.insets= new Insets(0, (nButtonWidth/2) +1, 0, 0);
		c.gridwidth= GridBagConstraints.REMAINDER;
		c.fill= GridBagConstraints.BOTH;
		c.weightx= 10;
		c.weighty= 10;
		c.anchor= GridBagConstraints.WEST;
		g.setConstraints(cLabel, c);
		add(cLabel);

		c= new GridBagConstraints();
		c.insets= new Insets(0, 0, 0, 0);
		c.gridwidth= GridBagConstraints.REMAINDER;
		c.fill= GridBagConstraints.BOTH;
		c.weightx= 10;
		c.weighty= 10;
		c.anchor= GridBagConstraints.WEST;
		g.setConstraints(separator, c);
		add(separator);

		setBackground(Color.lightGray);
		resize(nComponentWidth, nComponentHeight);
		}
	catch(Exception ex) { ex.printStackTrace(); m_strError= "Failed to load toolbar images!"; }
	}

 /**
  * Grid View Constructor-
  */
public CllPanels(Font normalFont,			//Fonts.
			  Font specialFont,
			  Font boldFont,
			  Color clrBack,				//Background color of the control.
		      Color clrTitleBack,			//Title bar background color.
		      Color clrTitleText,			//Title bar text color.
		      Color clrSelectedTextBack,	//Selected row background color.
			  Color clrMultiSelectedTextBack,//Multiple-Selected row background color.
		      Color clrSelectedText,		//Selected row text color.
		      Color clrGridText,			//Unselected rows' text color.
		      boolean bMultipleSelections,	//Allow multiple selections.
		      boolean bAllowSizing,			//Allow column resizing.
		      boolean bDrawLines,			//Draw grid lines.
		      boolean bShowColumns,			//Show columns.
		      boolean bSortButton,			//Show sort buttons on columns.
		      boolean bAllowMoving)			//Allow column moving.
	{
	// Grid: rows and columns start empty, and initialize measures the fonts later, on the first
	// paint.
	m_nControlType= GRID;

	setBackground(Color.lightGray); //"The back of the grid control is light gray".

	//Create the layout manager.
  	setLayout(new BorderLayout());

  	//Create the scroll bars
  	m_hScroller= new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, 2);
  	// Scroll values count columns horizontally and rows vertically, as initialize and addGridRow
  	// set them.
  	m_vScroller= new Scrollbar(Scrollbar.VERTICAL, 0, 1, 0, 2);

	m_hScroller.setLineIncrement(1);	//How fast to move when using cursor keys.
	m_hScroller.setPageIncrement(3);	//How fast to move when using Page Up/Down or by clicking in the scroll bar.
	m_vScroller.setLineIncrement(1);
	m_vScroller.setPageIncrement(3);

	//Add the scroll bars
  	add("East", m_vScroller);
	add("South", m_hScroller);

	m_vctGridColumns= new Vector();	//aggregates
	m_vctGridButtons= new Vector();	//aggregates
	m_vctSelectedRows= new Vector();
	m_vctGridRowObjects= new Vector();

	m_normalFont= normalFont;
 	m_specialFont= specialFont;
 	m_boldFont= boldFont;

    m_clrBack= clrBack;
   	m_clrTitleBack= clrTitleBack;
   	m_clrTitleText= clrTitleText;
   	m_clrSelectedTextBack= clrSelectedTextBack;
	m_clrMultiSelectedTextBack= clrMultiSelectedTextBack;
   	m_clrSelectedText= clrSelectedText;
   	m_clrGridText= clrGridText;

    	m_bMultipleSelections= bMultipleSelections;
   	m_bAllowSizing= bAllowSizing;
   	m_bDrawLines= bDrawLines;
   	m_bShowColumns= bShowColumns;
 	m_bSortButtons= bSortButton;
 	m_bAllowMoving= bAllowMoving;

 	// -1 means there is no sort for initialize to apply again.
 	m_nCurrentSortColumn= -1;
 	m_nCurrentSortOrder= -1;
	}
}
