/*
 * Tests the tree model and its scrolling view together. setUp builds a root, one closed folder and
 * one leaf through a manipulator, then registers the view and a recording observer, so each test
 * sees later notifications as strings in call order. The click helper calls the view's mouseDown
 * directly, at the middle of a row of the 16-pixel spacing. The remaining tests cover repeated
 * calls that notify nobody, reading entries from a temporary zip, and sort comparisons.
 */
package cll.osiris;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;

/**
 * The tree model and tree view that the dashboard tree applet builds: root, folders, leaves,
 * the manipulator's events and the clicks of the view.
 */
public class CllTreeTest
{
private CllObjects root, folder, leaf;
private CllObjects manipulator;
private CllControls view;
private final List<String> events= new ArrayList<String>();

@Before
public void setUp()
	{
	root= new CllObjects("", null, 0);
	// The spacing of 16 set here is the row height that click relies on; the frame and icon strip
	// are null, so paintTree would draw no icons.
	manipulator= new CllObjects(new CllObjects(null, root, null, 16));
	// The root is opened before the nodes are added, so the folder shows as row 1 while the leaf
	// stays hidden until the folder opens.
	manipulator.openNode(root);
	folder= new CllObjects("Sales", "f", 1);
	leaf= new CllObjects("Revenue", "l", 3);
	manipulator.addNode(root, folder);
	manipulator.addNode(folder, leaf);

	// The view draws the manipulator's collection; a sheet panel stands for its scroll panel.
	view= new CllControls(new Font("Dialog", Font.PLAIN, 10), manipulator, new CllPanels(Color.white, CllPanels.TOP_MODE), false);
	view.startObserving();
	// The recorder is added only after the nodes exist, so the opens and adds in setUp are never
	// recorded and events starts empty.
	manipulator.addObserver(new CllTreeObserver()
		{
		public void nodeSelected(CllObjects n)					{ events.add("selected " + n.getName()); }
		public void nodeUnSelected(CllObjects n)				{ events.add("unselected " + n.getName()); }
		public void nodeOpened(CllObjects n)					{ events.add("opened " + n.getName()); }
		public void nodeClosed(CllObjects n)					{ events.add("closed " + n.getName()); }
		public void nodeAdded(CllObjects p, CllObjects a)		{ events.add("added " + a.getName()); }
		public void changeNodeImage(CllObjects n, int i)		{ events.add("image " + n.getName() + " " + i); }
		});
	}

private void click(int row, int x, int clickCount)
	{
	// The y value row * 16 + 8 is the middle of the row, which nodeAt divides back by the spacing
	// to find the node.
	Event e= new Event(view, 0L, Event.MOUSE_DOWN, x, row * 16 + 8, 0, 0);
	e.clickCount= clickCount;
	view.mouseDown(e, x, row * 16 + 8);
	}

@Test
public void onlyOpenNodesShowTheirChildren()
	{
	assertArrayEquals(new Object[]{root, folder}, manipulator.getCollection().getVisibleNodes().toArray());
	manipulator.openNode(folder);
	assertArrayEquals(new Object[]{root, folder, leaf}, manipulator.getCollection().getVisibleNodes().toArray());
	// The level counts parents: leaf, then folder, then root gives 2.
	assertEquals(2, leaf.getLevel());
	}

@Test
public void expanderClickOpensBeforeSelecting()
	{
	// Row 1 is the folder at level 1: its expander is at x 18..33, its name after that.
	click(1, 20, 1);
	assertEquals("[opened Sales, selected Sales]", events.toString());
	assertTrue(folder.isOpen());

	events.clear();
	// The leaf is at level 2, so its expander spans x 34 to 49. It has no children, and x 60 is
	// past that span anyway, so the click only selects.
	click(2, 60, 1);
	assertEquals("[unselected Sales, selected Revenue]", events.toString());
	assertFalse(folder.isNodeSelected());
	assertEquals(leaf, manipulator.getSelectedNode());

	events.clear();
	click(1, 20, 1);
	// Closing leaves the leaf selected; the following selectNode unselects it before selecting the
	// folder.
	assertEquals("[closed Sales, unselected Revenue, selected Sales]", events.toString());
	}

@Test
public void plainAndDoubleClicks()
	{
	click(1, 60, 1);
	assertEquals("[selected Sales]", events.toString());
	assertFalse(folder.isOpen());

	events.clear();
	click(1, 60, 2);
	assertEquals("[opened Sales, selected Sales]", events.toString());

	// Below the last row and left of a node nothing happens.
	events.clear();
	// Row 7 is past the two visible rows, so nodeAt gives null. At row 1, x 0 is left of 18, so
	// hitPart returns -1.
	click(7, 60, 1);
	click(1, 0, 1);
	assertEquals("[]", events.toString());
	}

@Test
public void repeatedOpenAndUnselectTellNobody()
	{
	// Each call meets its early return: the root is already open, the folder is closed and the
	// leaf is not selected.
	manipulator.openNode(root);
	manipulator.closeNode(folder);
	manipulator.unSelectNode(leaf);
	assertEquals("[]", events.toString());

	manipulator.changeNodeImage(folder, 2);
	assertEquals("[image Sales 2]", events.toString());
	assertEquals(2, folder.getImageIndex());
	}

@Test
public void resourceZipEntries() throws Exception
	{
	File f= File.createTempFile("TreeImages", ".res");
	f.deleteOnExit();
	ZipOutputStream zip= new ZipOutputStream(new FileOutputStream(f));
	zip.putNextEntry(new ZipEntry("tree_image.gif"));
	zip.write(new byte[]{'G', 'I', 'F', '8', '9', 'a'});
	zip.closeEntry();
	zip.close();

	CllObjects res= new CllObjects(f.toURI().toURL());
	assertArrayEquals(new byte[]{'G', 'I', 'F', '8', '9', 'a'}, res.getBytes("tree_image.gif"));
	assertNull(res.get("missing.gif"));
	}

@Test
public void numberColumnsSortByValue()
	{
	CllObjects nine= new CllObjects(), ten= new CllObjects(), bad= new CllObjects();
	nine.m_strValue= "9";
	ten.m_strValue= "10";
	bad.m_strValue= "n/a";
	assertTrue(nine.lessThan(CllObjects.NUMBER_COLUMN, ten));
	// As text, "10" sorts before "9" because '1' is less than '9'.
	assertTrue(ten.lessThan(CllObjects.TEXT_COLUMN, nine));
	// "n/a" fails to parse, becomes negative infinity and so sorts before 9.
	assertTrue(bad.lessThan(CllObjects.NUMBER_COLUMN, nine));
	}
}
