package cll.osiris;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
*   The data objects of the OSiRiS controls. One class plays several roles, each with its own
*   constructor:
* <UL>
* <LI>tree node: a name, a user object and an image index, with child nodes.
* <LI>node collection: the root node, the icon strip (icons side by side, nodeSpacing pixels
*     wide) and the frame of the tree.
* <LI>tree manipulator: opens, closes, selects and adds nodes of a collection and tells its
*     CllTreeObservers.
* <LI>resource zip: the entries of a zip read from a URL; get(name) gives an entry as an Image.
* <LI>GIF bytes: get() gives the image producer of the bytes (toolbar images).
* <LI>grid column: the title and the cells (CllObjects) of one column of a CllPanels grid.
* <LI>grid cell and row record: text, sort value, row object and selection of a row.
* </UL>
*/
public class CllObjects
{
//Column types, used by lessThan.
public static final int TEXT_COLUMN= 0;
public static final int NUMBER_COLUMN= 1;
public static final int DATE_COLUMN= 2;

//Tree node
private String m_strName;
private Object m_userObject;
private int m_nImage;
private CllObjects m_parentNode;
private Vector m_vctChildren;
private boolean m_bOpen;
private boolean m_bNodeSelected;

//Node collection
private Frame m_frame;
private CllObjects m_root;
private Image m_imgIcons;
private int m_nSpacing;

//Tree manipulator
private CllObjects m_collection;
private Vector m_vctObservers;
private CllObjects m_selectedNode;

//Resource zip and GIF bytes
private Hashtable m_htEntries;
private byte[] m_gifBytes;

//Grid column
public int m_nColumnID, m_nColumnType, m_nSortOrder, m_nPixelWidth, m_nPixelHeight;
public Vector m_vctGridCells;
private CllPanels m_grid;
private String m_strTitle;
private Image m_imgTitle;

//Grid cell and row record
public String m_strText= "";
public String m_strValue= "";
public Object m_object;
public boolean m_bSelected, m_bLastSelected;
public Vector m_vctRowCells= new Vector();
private Image m_imgCell;
private boolean m_bSpecialFont;

private static Frame s_defaultFrame;

/**
* A grid cell or row record.
*/
public CllObjects()
	{
	}

/**
* A tree node.
* <P>
* @param name- The text shown.
* @param userObject- The caller's object, given back by getObject.
* @param imageIndex- The icon in the collection's icon strip.
*/
public CllObjects(String name, Object userObject, int imageIndex)
	{
	m_strName= name;
	m_userObject= userObject;
	m_nImage= imageIndex;
	m_vctChildren= new Vector();
	}

/**
* A node collection.
*/
public CllObjects(Frame owner, CllObjects root, Image iconStrip, int nodeSpacing)
	{
	m_frame= owner;
	m_root= root;
	m_imgIcons= iconStrip;
	m_nSpacing= nodeSpacing;
	}

/**
* A tree manipulator of the collection.
*/
public CllObjects(CllObjects collection)
	{
	m_collection= collection;
	m_vctObservers= new Vector();
	}

/**
* A resource zip: reads every entry of the zip at the URL.
*/
public CllObjects(URL zipUrl) throws IOException
	{
	m_htEntries= new Hashtable();
	InputStream in= zipUrl.openStream();
	try
		{
		ZipInputStream zip= new ZipInputStream(in);
		ZipEntry entry;
		while((entry= zip.getNextEntry()) != null)
			{
			if(entry.isDirectory()) continue;
			ByteArrayOutputStream out= new ByteArrayOutputStream();
			byte[] buf= new byte[4096];
			int n;
			while((n= zip.read(buf)) > 0)
				out.write(buf, 0, n);
			m_htEntries.put(entry.getName(), out.toByteArray());
			}
		}
	finally
		{
		in.close();
		}
	if(m_htEntries.isEmpty())
		throw new IOException("No entries in " + zipUrl);
	}

/**
* GIF (or PNG, JPEG) image bytes.
*/
public CllObjects(byte[] gif)
	{
	m_gifBytes= gif;
	}

/**
* A grid column with a text title.
*/
public CllObjects(CllPanels grid, String title, int columnID)
	{
	m_grid= grid;
	m_strTitle= title;
	m_nColumnID= columnID;
	m_vctGridCells= new Vector();
	}

/**
* A grid column with an image title.
*/
public CllObjects(CllPanels grid, Image title, int columnID)
	{
	this(grid, "", columnID);
	m_imgTitle= title;
	}

/**
* Returns the frame the component is in, or a hidden frame when it is in none.
*/
public static Frame getFrame(Component c)
	{
	while(c != null && !(c instanceof Frame))
		c= c.getParent();
	if(c != null) return((Frame)c);

	synchronized(CllObjects.class)
		{
		if(s_defaultFrame == null) s_defaultFrame= new Frame();
		return(s_defaultFrame);
		}
	}

/******************** Tree node ********************/

public Object getObject()			{ return(m_userObject); }
public String getName()				{ return(m_strName); }
public int getImageIndex()			{ return(m_nImage); }
public CllObjects getParentNode()	{ return(m_parentNode); }
public boolean isOpen()				{ return(m_bOpen); }
public boolean isNodeSelected()		{ return(m_bNodeSelected); }
public boolean hasChildren()		{ return(m_vctChildren.size() > 0); }
public Vector getChildren()			{ return(m_vctChildren); }

/**
* The depth of the node, 0 for the root.
*/
public int getLevel()
	{
	int n= 0;
	for(CllObjects p= m_parentNode; p != null; p= p.m_parentNode) n++;
	return(n);
	}

/******************** Node collection ********************/

public CllObjects getRoot()		{ return(m_root); }
public Image getIcons()			{ return(m_imgIcons); }
public int getNodeSpacing()		{ return(m_nSpacing); }
public Frame getOwnerFrame()	{ return(m_frame); }

/**
* The nodes that show: the root and the children of every open node, in display order.
*/
public Vector getVisibleNodes()
	{
	Vector v= new Vector();
	if(m_root != null) addVisible(m_root, v);
	return(v);
	}

private static void addVisible(CllObjects node, Vector v)
	{
	v.addElement(node);
	if(node.m_bOpen)
		for(int i= 0; i < node.m_vctChildren.size(); i++)
			addVisible((CllObjects)node.m_vctChildren.elementAt(i), v);
	}

/******************** Tree manipulator ********************/

public CllObjects getCollection()	{ return(m_collection); }
public CllObjects getSelectedNode()	{ return(m_selectedNode); }

public void addObserver(CllTreeObserver observer)
	{
	if(!m_vctObservers.contains(observer))
		m_vctObservers.addElement(observer);
	}

public void removeObserver(CllTreeObserver observer)
	{
	m_vctObservers.removeElement(observer);
	}

private CllTreeObserver[] observers()
	{
	CllTreeObserver[] a= new CllTreeObserver[m_vctObservers.size()];
	m_vctObservers.copyInto(a);
	return(a);
	}

public void addNode(CllObjects parent, CllObjects child)
	{
	child.m_parentNode= parent;
	parent.m_vctChildren.addElement(child);

	CllTreeObserver[] o= observers();
	for(int i= 0; i < o.length; i++) o[i].nodeAdded(parent, child);
	}

/**
* Opens the node. Opening an open node does nothing and tells nobody.
*/
public void openNode(CllObjects node)
	{
	if(node.m_bOpen) return;
	node.m_bOpen= true;

	CllTreeObserver[] o= observers();
	for(int i= 0; i < o.length; i++) o[i].nodeOpened(node);
	}

/**
* Closes the node. Closing a closed node does nothing and tells nobody. A selected node inside
* the closed branch stays selected.
*/
public void closeNode(CllObjects node)
	{
	if(!node.m_bOpen) return;
	node.m_bOpen= false;

	CllTreeObserver[] o= observers();
	for(int i= 0; i < o.length; i++) o[i].nodeClosed(node);
	}

/**
* Opens a closed node and closes an open one.
*/
public void toggleNode(CllObjects node)
	{
	if(node.m_bOpen)	closeNode(node);
	else				openNode(node);
	}

/**
* Selects the node, unselecting the one selected before. Selecting the selected node again tells
* the observers again.
*/
public void selectNode(CllObjects node)
	{
	if(m_selectedNode != null && m_selectedNode != node)
		unSelectNode(m_selectedNode);

	node.m_bNodeSelected= true;
	m_selectedNode= node;

	CllTreeObserver[] o= observers();
	for(int i= 0; i < o.length; i++) o[i].nodeSelected(node);
	}

public void unSelectNode(CllObjects node)
	{
	if(!node.m_bNodeSelected) return;
	node.m_bNodeSelected= false;
	if(m_selectedNode == node) m_selectedNode= null;

	CllTreeObserver[] o= observers();
	for(int i= 0; i < o.length; i++) o[i].nodeUnSelected(node);
	}

public void changeNodeImage(CllObjects node, int nNewImage)
	{
	node.m_nImage= nNewImage;

	CllTreeObserver[] o= observers();
	for(int i= 0; i < o.length; i++) o[i].changeNodeImage(node, nNewImage);
	}

/******************** Resource zip and GIF bytes ********************/

/**
* The zip entry as an image, or null when the zip has no such entry.
*/
public Image get(String entryName)
	{
	byte[] b= (byte[])m_htEntries.get(entryName);
	if(b == null) return(null);
	return(Toolkit.getDefaultToolkit().createImage(b));
	}

/**
* The bytes of a zip entry, or null.
*/
public byte[] getBytes(String entryName)
	{
	return((byte[])m_htEntries.get(entryName));
	}

/**
* The image producer of the image bytes.
*/
public ImageProducer get()
	{
	return(Toolkit.getDefaultToolkit().createImage(m_gifBytes).getSource());
	}

/******************** Grid column ********************/

private int rowHeight()
	{
	return(Math.max(m_grid.m_nNCharHeight, m_grid.m_nBCharHeight) +4);
	}

private int headerHeight()
	{
	return(m_grid.m_bShowColumns ? m_nPixelHeight : 0);
	}

/**
* Measures the column with the grid's fonts: the title height, and the title width when no width
* was set.
*/
public void initialize()
	{
	m_nPixelHeight= m_grid.m_nBCharHeight +10;
	if(m_nPixelWidth <= 0)
		{
		int w= m_imgTitle != null ? m_imgTitle.getWidth(m_grid) : m_grid.m_fmBoldFont.stringWidth(m_strTitle);
		m_nPixelWidth= Math.max(w, m_grid.m_nBCharWidth *2) +20;
		}
	}

public String getColumnText()		{ return(m_strTitle); }
public void setColumnType(int type)	{ m_nColumnType= type; }

public void addCell(String text)
	{
	CllObjects cell= new CllObjects();
	cell.m_strText= text;
	m_vctGridCells.addElement(cell);
	}

private CllObjects cell(int row)
	{
	if(row < 0 || row >= m_vctGridCells.size()) return(null);
	return((CllObjects)m_vctGridCells.elementAt(row));
	}

public String getGridCellText(int row)
	{
	CllObjects c= cell(row);
	return(c == null ? "" : c.m_strText);
	}

public void setGridCellText(int row, String text)
	{
	CllObjects c= cell(row);
	if(c != null) c.m_strText= text == null ? "" : text;
	}

public void setGridCellImage(int row, Image img)
	{
	CllObjects c= cell(row);
	if(c != null) c.m_imgCell= img;
	}

public void setGridCellSpecialFont(int row, boolean bSpecialFont)
	{
	CllObjects c= cell(row);
	if(c != null) c.m_bSpecialFont= bSpecialFont;
	}

public void clearAllRows()		{ m_vctGridCells.removeAllElements(); }
public void clearSort()			{ m_nSortOrder= 0; }

/**
* The next sort order of a click on the title: ascending (1), then descending (2), then
* ascending again.
*/
public void initSort()			{ m_nSortOrder= (m_nSortOrder == 1) ? 2 : 1; }

public void removeRow(int row)
	{
	if(cell(row) != null) m_vctGridCells.removeElementAt(row);
	}

public void moveRowDown(int row)
	{
	if(cell(row) == null || cell(row +1) == null) return;
	Object o= m_vctGridCells.elementAt(row);
	m_vctGridCells.setElementAt(m_vctGridCells.elementAt(row +1), row);
	m_vctGridCells.setElementAt(o, row +1);
	}

public void moveRowUp(int row)
	{
	if(cell(row) == null || cell(row -1) == null) return;
	moveRowDown(row -1);
	}

/**
* The row at the y position of a click, or -1 below the last row or on the title.
* <P>
* @param top- The top of the column.
*/
public int findRowAtPoint(int top, int y)
	{
	int first= top + headerHeight();
	if(y < first) return(-1);

	int row= m_grid.m_nVval + (y - first) / rowHeight();
	return(row < m_vctGridCells.size() ? row : -1);
	}

/**
* Draws the title and the visible cells at x, y and returns the width drawn.
*/
public int columnPaint(Graphics g, int x, int y)
	{
	int w= m_nPixelWidth, h= m_grid.bounds().height;
	int rh= rowHeight();

	if(m_grid.m_bShowColumns)
		{
		int th= m_nPixelHeight;
		g.setColor(m_grid.m_clrTitleBack);
		g.fillRect(x +1, y +1, w -2, th -2);
		g.setColor(Color.white);
		g.drawLine(x, y, x +w, y);
		g.drawLine(x, y, x, y +th);
		g.setColor(Color.black);
		g.drawLine(x, y +th, x +w, y +th);
		g.drawLine(x +w, y, x +w, y +th);

		if(m_imgTitle != null)
			g.drawImage(m_imgTitle, x +4, y +4, m_grid);
		else
			{
			g.setColor(m_grid.m_clrTitleText);
			g.setFont(m_grid.m_boldFont);
			g.drawString(m_strTitle, x +4, y +5 +m_grid.m_nBCharBaseLine);
			}

		//Sort arrow: up for ascending, down for descending.
		if(m_grid.m_bSortButtons && m_nSortOrder != 0)
			{
			int ax= x +w -12, ay= y +th /2;
			g.setColor(m_grid.m_clrTitleText);
			if(m_nSortOrder == 1)	g.fillPolygon(new int[]{ax, ax +8, ax +4}, new int[]{ay +3, ay +3, ay -3}, 3);
			else					g.fillPolygon(new int[]{ax, ax +8, ax +4}, new int[]{ay -3, ay -3, ay +3}, 3);
			}
		y += th +1;
		}

	Graphics cg= g.create(x, 0, w, h);
	for(int row= m_grid.m_nVval; row < m_vctGridCells.size() && y < h; row++, y += rh)
		{
		CllObjects c= (CllObjects)m_vctGridCells.elementAt(row);
		boolean sel= m_grid.isRowSelected(row);

		cg.setColor(!sel ? m_grid.m_clrBack
			: (m_grid.m_bMultipleSelections && !m_grid.isRowLastSelected(row)) ? m_grid.m_clrMultiSelectedTextBack : m_grid.m_clrSelectedTextBack);
		cg.fillRect(0, y, w, rh);

		if(c.m_imgCell != null)
			cg.drawImage(c.m_imgCell, 2, y +2, m_grid);
		else
			{
			cg.setFont(c.m_bSpecialFont ? m_grid.m_specialFont : m_grid.m_normalFont);
			cg.setColor(sel ? m_grid.m_clrSelectedText : m_grid.m_clrGridText);
			cg.drawString(c.m_strText, 4, y +2 +m_grid.m_nNCharBaseLine);
			}

		if(m_grid.m_bDrawLines)
			{
			cg.setColor(Color.lightGray);
			cg.drawLine(0, y +rh -1, w, y +rh -1);
			cg.drawLine(w -1, y, w -1, y +rh);
			}
		}
	cg.dispose();

	return(w +1);
	}

/******************** Row record ********************/

/**
* Compares the sort values of two rows for the column type: numbers and dates by value (a value
* that does not parse sorts first), anything else as text.
*/
public boolean lessThan(int columnType, CllObjects other)
	{
	if(columnType == NUMBER_COLUMN || columnType == DATE_COLUMN)
		{
		double a= sortNumber(columnType, m_strValue), b= sortNumber(columnType, other.m_strValue);
		return(a < b);
		}
	return(m_strValue.compareTo(other.m_strValue) < 0);
	}

private static double sortNumber(int columnType, String s)
	{
	try
		{
		if(columnType == NUMBER_COLUMN)
			return(Double.parseDouble(s.trim().replace(",", "")));
		return(Date.parse(s.trim()));
		}
	catch(Exception e)
		{
		return(Double.NEGATIVE_INFINITY);
		}
	}
}
