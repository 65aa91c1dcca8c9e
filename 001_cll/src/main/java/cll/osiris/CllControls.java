package cll.osiris;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
*   The drawn parts of the OSiRiS controls. One class plays several roles, each with its own
*   constructor:
* <UL>
* <LI>scrolling tree view: draws the visible nodes of a tree manipulator with their icons, in a
*     CllPanels that holds the scroll bars, and turns clicks into manipulator calls.
* <LI>folder tab: the tab of a folder in a CllPanels tab view.
* <LI>separator: a bar of one colour.
* <LI>toolbar button: an image that, when clicked, posts an ACTION_EVENT with itself as the
*     argument to its listener (or up its own containers without one).
* </UL>
*/
public class CllControls extends Canvas implements CllTreeObserver
{
private static final int TREEVIEW= 1, TAB= 2, SEPARATOR= 3, BUTTON= 4;
private int m_nRole;

//Tree view
private Font m_font;
private CllObjects m_manipulator;
private CllPanels m_owner;
private boolean m_bShowSearch;
private String m_strSearch= "";
private long m_lastKeyMillis;

//Folder tab
public boolean hidden, partiallyhidden, bLeftDogEar, bRightDogEar;
private String m_strCaption;
private Font m_normalFont, m_selectFont;
private Color m_fgColor, m_bgColor;
private int m_nTabMode;
private CllPanels m_tabParent;
private boolean m_bSelected;

//Separator
private Color m_color;
private Dimension m_prefSize;

//Toolbar button
private Image m_image;
private boolean m_bBorder, m_bHighlight;
private CllControls m_listener;
private String m_strStatus;
private boolean m_bOver, m_bPressed;

/**
* The scrolling tree view of a tree manipulator.
* <P>
* @param font- The font of the node names.
* @param manipulator- The tree manipulator (a CllObjects) whose collection is drawn.
* @param owner- The CllPanels holding the view and its scroll bars.
* @param showSearch- Typing in the view selects the next node whose name starts with the typed text.
*/
public CllControls(Font font, CllObjects manipulator, CllPanels owner, boolean showSearch)
	{
	m_nRole= TREEVIEW;
	m_font= font;
	m_manipulator= manipulator;
	m_owner= owner;
	m_bShowSearch= showSearch;
	setBackground(Color.white);
	}

/**
* A folder tab.
*/
public CllControls(String caption, Font normal, Font select, Color fg, Color bg, int tabMode, CllPanels parent)
	{
	m_nRole= TAB;
	m_strCaption= caption;
	m_normalFont= normal;
	m_selectFont= select;
	m_fgColor= fg;
	m_bgColor= bg;
	m_nTabMode= tabMode;
	m_tabParent= parent;
	}

/**
* A separator of the given colour and preferred size.
*/
public CllControls(Color color, int width, int height)
	{
	m_nRole= SEPARATOR;
	m_color= color;
	m_prefSize= new Dimension(width, height);
	}

/**
* A toolbar button.
* <P>
* @param bBorder- Draws a raised border (sunken while pressed).
* @param bHighlight- Draws the border only while the mouse is over the button.
* @param listener- Gets the button's ACTION_EVENT; null posts it to the button's containers.
*/
public CllControls(Image image, boolean bBorder, boolean bHighlight, CllControls listener)
	{
	m_nRole= BUTTON;
	m_image= image;
	m_bBorder= bBorder;
	m_bHighlight= bHighlight;
	m_listener= listener;
	}

public Dimension preferredSize()
	{
	if(m_nRole == SEPARATOR) return(m_prefSize);
	if(m_nRole == BUTTON && m_image != null)
		return(new Dimension(m_image.getWidth(this) +8, m_image.getHeight(this) +8));
	return(super.preferredSize());
	}

public Dimension minimumSize()
	{
	if(m_nRole == SEPARATOR || m_nRole == BUTTON) return(preferredSize());
	return(super.minimumSize());
	}

public void paint(Graphics g)
	{
	switch(m_nRole)
		{
		case TREEVIEW:	paintTree(g);	break;
		case TAB:		paintTab(g);	break;
		case BUTTON:	paintButton(g);	break;
		case SEPARATOR:
			g.setColor(m_color);
			g.fillRect(0, 0, size().width, size().height);
			break;
		}
	}

/******************** Tree view ********************/

/**
* Registers the view with its manipulator, so every change repaints it.
*/
public void startObserving()
	{
	m_manipulator.addObserver(this);
	}

public void nodeSelected(CllObjects node)						{ repaint(); }
public void nodeUnSelected(CllObjects node)						{ repaint(); }
public void nodeOpened(CllObjects node)							{ repaint(); }
public void nodeClosed(CllObjects node)							{ repaint(); }
public void nodeAdded(CllObjects parent, CllObjects added)		{ repaint(); }
public void changeNodeImage(CllObjects node, int nNewImage)		{ repaint(); }

private CllObjects collection()	{ return(m_manipulator.getCollection()); }

private int spacing()
	{
	int s= collection().getNodeSpacing();
	return(s > 0 ? s : 16);
	}

private int scrollY()	{ return(m_owner.m_cVScroller == null ? 0 : m_owner.getVerticalScrollerVal()); }
private int scrollX()	{ return(m_owner.m_cHScroller == null ? 0 : m_owner.getHorizontalScrollerVal()); }

/**
* Which part of a row a point is on: -1 none, 0 the expander, 1 the icon or name.
*/
int hitPart(CllObjects node, int x)
	{
	int s= spacing(), left= 2 + node.getLevel() * s;
	if(x >= left && x < left + s) return(node.hasChildren() ? 0 : 1);
	if(x >= left + s) return(1);
	return(-1);
	}

/**
* The visible node at the view's y position (scrolling included), or null.
*/
public CllObjects nodeAt(int y)
	{
	int row= (y + scrollY()) / spacing();
	Vector v= collection().getVisibleNodes();
	return(row >= 0 && row < v.size() ? (CllObjects)v.elementAt(row) : null);
	}

/**
* A click on a folder's expander, or a double click on a folder, opens or closes it and then
* selects it; any other click on a node selects it.
*/
public boolean mouseDown(Event evt, int x, int y)
	{
	if(m_nRole == BUTTON) { m_bPressed= true; repaint(); return(true); }
	if(m_nRole != TREEVIEW) return(false);

	CllObjects node= nodeAt(y);
	if(node == null) return(true);

	int part= hitPart(node, x + scrollX());
	if(part == -1) return(true);
	if(part == 0 || (evt.clickCount > 1 && node.hasChildren()))
		m_manipulator.toggleNode(node);
	m_manipulator.selectNode(node);
	requestFocus();
	return(true);
	}

public boolean keyDown(Event evt, int key)
	{
	if(m_nRole != TREEVIEW || !m_bShowSearch || key < 32 || key > 0xFFFF) return(false);

	long now= System.currentTimeMillis();
	if(now - m_lastKeyMillis > 1000) m_strSearch= "";
	m_lastKeyMillis= now;
	m_strSearch += Character.toLowerCase((char)key);

	//A longer text may still match the selected node; a new first letter moves on.
	Vector v= collection().getVisibleNodes();
	int start= v.indexOf(m_manipulator.getSelectedNode());
	if(m_strSearch.length() == 1) start++;
	for(int i= 0; i < v.size(); i++)
		{
		CllObjects node= (CllObjects)v.elementAt((Math.max(start, 0) + i) % v.size());
		if(node.getName() != null && node.getName().toLowerCase().startsWith(m_strSearch))
			{
			m_manipulator.selectNode(node);
			return(true);
			}
		}
	return(true);
	}

private void paintTree(Graphics g)
	{
	CllObjects col= collection();
	Vector v= col.getVisibleNodes();
	int s= spacing();
	Dimension d= size();

	g.setFont(m_font);
	FontMetrics fm= g.getFontMetrics();

	int width= 0;
	for(int i= 0; i < v.size(); i++)
		{
		CllObjects node= (CllObjects)v.elementAt(i);
		width= Math.max(width, 2 + (node.getLevel() +2) * s + 4 + fm.stringWidth(String.valueOf(node.getName())) + 4);
		}

	//The scroll bars count pixels.
	if(m_owner.m_cVScroller != null)
		{
		int h= v.size() * s;
		m_owner.setVerticalScrollerValues(Math.min(scrollY(), Math.max(0, h - d.height)), d.height, 0, Math.max(h, d.height));
		m_owner.setVerticalIncrement(s);
		m_owner.setHorizontalScrollerValues(Math.min(scrollX(), Math.max(0, width - d.width)), d.width, 0, Math.max(width, d.width));
		m_owner.setHorizontalIncrement(s);
		}

	int dx= -scrollX(), dy= -scrollY();
	Image icons= col.getIcons();
	for(int i= 0; i < v.size(); i++)
		{
		int y= i * s + dy;
		if(y + s < 0 || y > d.height) continue;

		CllObjects node= (CllObjects)v.elementAt(i);
		int x= 2 + node.getLevel() * s + dx;

		//Expander box of a node with children.
		if(node.hasChildren())
			{
			int bx= x + s /2 -4, by= y + s /2 -4;
			g.setColor(Color.gray);
			g.drawRect(bx, by, 8, 8);
			g.setColor(Color.black);
			g.drawLine(bx +2, by +4, bx +6, by +4);
			if(!node.isOpen()) g.drawLine(bx +4, by +2, bx +4, by +6);
			}

		//The icon is a piece of the strip, spacing pixels wide.
		int ix= x + s;
		if(icons != null)
			{
			Graphics ig= g.create(ix, y, s, s);
			ig.drawImage(icons, -node.getImageIndex() * s, 0, this);
			ig.dispose();
			}

		String name= String.valueOf(node.getName());
		int tx= ix + s + 4, ty= y + (s + fm.getAscent() - fm.getDescent()) /2;
		if(node.isNodeSelected())
			{
			g.setColor(new Color(0, 0, 128));
			g.fillRect(tx -2, y +1, fm.stringWidth(name) +4, s -2);
			g.setColor(Color.white);
			}
		else
			g.setColor(Color.black);
		g.drawString(name, tx, ty);
		}
	}

/******************** Folder tab ********************/

public String getCaption()		{ return(m_strCaption); }
public Font getSelectFont()		{ return(m_selectFont); }
public boolean isSelected()		{ return(m_bSelected); }
public void select()			{ m_bSelected= true; }
public void unSelect()			{ m_bSelected= false; }

/**
* Where the next tab starts: the right end of a top tab, the bottom end of a side tab.
*/
public Point getEndPoint()
	{
	Rectangle b= bounds();
	if(m_nTabMode == CllPanels.TOP_MODE) return(new Point(b.x + b.width, b.y));
	return(new Point(b.x, b.y + b.height));
	}

private int dogEarSize()
	{
	Rectangle b= bounds();
	return(Math.max(6, Math.min(b.width, b.height) /2));
	}

/**
* A mouse press on a visible tab becomes NEW_TAB_SELECTED, or LEFT_/RIGHT_DOGEAR_SELECTED on a
* dog ear. The event's coordinates are those of the tab view, as the tab's bounds are.
*/
public boolean handleEvent(Event evt)
	{
	if(m_nRole != TAB) return(super.handleEvent(evt));
	if(evt.id != Event.MOUSE_DOWN || hidden || !bounds().inside(evt.x, evt.y)) return(false);

	Rectangle b= bounds();
	int ear= dogEarSize();
	boolean top= m_nTabMode == CllPanels.TOP_MODE;
	if(bRightDogEar && (top ? evt.x >= b.x + b.width - ear : evt.y >= b.y + b.height - ear))
		evt.id= CllPanels.RIGHT_DOGEAR_SELECTED;
	else if(bLeftDogEar && (top ? evt.x < b.x + ear : evt.y < b.y + ear))
		evt.id= CllPanels.LEFT_DOGEAR_SELECTED;
	else
		evt.id= CllPanels.NEW_TAB_SELECTED;
	return(true);
	}

/**
* Draws the tab at its bounds in the graphics of the tab view.
*/
private void paintTab(Graphics g)
	{
	if(hidden) return;
	Rectangle b= bounds();

	g.setColor(m_bSelected ? m_bgColor : m_bgColor.darker());
	g.fillRect(b.x, b.y, b.width, b.height);
	g.setColor(Color.white);
	g.drawLine(b.x, b.y, b.x + b.width -1, b.y);
	g.drawLine(b.x, b.y, b.x, b.y + b.height -1);
	g.setColor(Color.black);
	if(m_nTabMode == CllPanels.TOP_MODE)
		g.drawLine(b.x + b.width -1, b.y, b.x + b.width -1, b.y + b.height -1);
	else
		g.drawLine(b.x, b.y + b.height -1, b.x + b.width -1, b.y + b.height -1);

	Font f= m_bSelected ? m_selectFont : m_normalFont;
	g.setFont(f);
	FontMetrics fm= g.getFontMetrics();
	g.setColor(m_fgColor);
	if(m_nTabMode == CllPanels.TOP_MODE)
		g.drawString(m_strCaption, b.x + fm.getHeight() /2, b.y + (b.height + fm.getAscent() - fm.getDescent()) /2);
	else
		{
		//Side tabs show the caption letter by letter from the top.
		int y= b.y + fm.getHeight() /2 + fm.getAscent();
		for(int i= 0; i < m_strCaption.length() && y < b.y + b.height; i++, y += fm.getHeight() *2 /3)
			g.drawString(m_strCaption.substring(i, i +1), b.x + (b.width - fm.charWidth(m_strCaption.charAt(i))) /2, y);
		}

	int ear= dogEarSize();
	g.setColor(Color.gray);
	boolean top= m_nTabMode == CllPanels.TOP_MODE;
	if(bRightDogEar)
		{
		if(top)	g.fillPolygon(new int[]{b.x + b.width - ear, b.x + b.width -1, b.x + b.width -1}, new int[]{b.y, b.y, b.y + ear}, 3);
		else	g.fillPolygon(new int[]{b.x, b.x + b.width -1, b.x}, new int[]{b.y + b.height - ear, b.y + b.height -1, b.y + b.height -1}, 3);
		}
	if(bLeftDogEar)
		{
		if(top)	g.fillPolygon(new int[]{b.x, b.x + ear, b.x}, new int[]{b.y, b.y, b.y + ear}, 3);
		else	g.fillPolygon(new int[]{b.x, b.x + ear, b.x}, new int[]{b.y, b.y, b.y + ear}, 3);
		}
	}

/******************** Toolbar button ********************/

/**
* The status text shown in the applet's status line while the mouse is over the button.
*/
public void setStatus(String status)	{ m_strStatus= status; }
public String getStatus()				{ return(m_strStatus); }

private void showStatus(String s)
	{
	for(Component c= getParent(); c != null; c= c.getParent())
		if(c instanceof Applet)
			{
			try { ((Applet)c).showStatus(s); } catch(Exception e) { }
			return;
			}
	}

public boolean mouseEnter(Event evt, int x, int y)
	{
	if(m_nRole != BUTTON) return(false);
	m_bOver= true;
	if(m_strStatus != null) showStatus(m_strStatus);
	repaint();
	return(true);
	}

public boolean mouseExit(Event evt, int x, int y)
	{
	if(m_nRole != BUTTON) return(false);
	m_bOver= false;
	m_bPressed= false;
	showStatus("");
	repaint();
	return(true);
	}

public boolean mouseUp(Event evt, int x, int y)
	{
	if(m_nRole != BUTTON) return(false);
	boolean click= m_bPressed && isEnabled() && inside(x, y);
	m_bPressed= false;
	repaint();
	if(click)
		{
		if(m_listener != null)	m_listener.postEvent(new Event(this, Event.ACTION_EVENT, this));
		else					postEvent(new Event(this, Event.ACTION_EVENT, this));
		}
	return(true);
	}

private void paintButton(Graphics g)
	{
	Dimension d= size();
	if(m_image != null)
		{
		int x= (d.width - m_image.getWidth(this)) /2, y= (d.height - m_image.getHeight(this)) /2;
		if(m_bPressed) { x++; y++; }
		g.drawImage(m_image, x, y, this);
		if(!isEnabled())
			{
			//Grey the disabled image.
			g.setColor(new Color(192, 192, 192, 160));
			g.fillRect(0, 0, d.width, d.height);
			}
		}
	if(m_bBorder && isEnabled() && (!m_bHighlight || m_bOver || m_bPressed))
		{
		g.setColor(m_bPressed ? Color.gray : Color.white);
		g.drawLine(0, 0, d.width -1, 0);
		g.drawLine(0, 0, 0, d.height -1);
		g.setColor(m_bPressed ? Color.white : Color.gray);
		g.drawLine(d.width -1, 0, d.width -1, d.height -1);
		g.drawLine(0, d.height -1, d.width -1, d.height -1);
		}
	}
}
