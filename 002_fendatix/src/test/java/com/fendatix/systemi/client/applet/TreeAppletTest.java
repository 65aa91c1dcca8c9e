package com.fendatix.systemi.client.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cll.osiris.CllControls;
import cll.osiris.CllObjects;

import com.fendatix.systemi.client.servlet.WebSession;
import com.fendatix.systemi.client.util.TreeNode;
import com.sun.net.httpserver.HttpServer;

import java.awt.Event;
import java.awt.GraphicsEnvironment;
import java.net.URL;
import java.util.HashMap;

import org.junit.Assume;
import org.junit.Test;

/**
 * TreeApplet in its host: it loads the dashboard tree and the icon zip from its document base,
 * and a click on a dashboard makes the browser show it. An applet needs a display (skipped headless).
 */
public class TreeAppletTest
{
private static void click(CllControls view, int row, int x)
	{
	Event e= new Event(view, 0L, Event.MOUSE_DOWN, x, row * 16 + 8, 0, 0);
	e.clickCount= 1;
	view.mouseDown(e, x, row * 16 + 8);
	}

@Test
public void loadsTheTreeAndShowsTheClickedDashboard() throws Exception
	{
	Assume.assumeFalse(GraphicsEnvironment.isHeadless());
	TreeNode root= new TreeNode(new HashMap());
	TreeNode sales= TreeAppletHost.node(root, "Sales", TreeApplet.DASH, "Dashboardview?dashboardid=7");
	TreeAppletHost.node(sales, "Revenue", TreeApplet.CHART, "");
	HttpServer server= TreeAppletHost.serve(root);
	String app= "http://127.0.0.1:" + server.getAddress().getPort() + "/app/";
	TreeAppletHost host= null;
	try
		{
		host= new TreeAppletHost(new URL(app + "Dashnavigtree"));
		CllObjects folder= (CllObjects)host.applet.treeRoot.getChildren().elementAt(0);
		assertEquals("Sales", folder.getName());
		assertEquals(1, folder.getChildren().size());
		CllControls view= host.applet.treePanel.m_cTreeView;

		// Row 1 is Sales at level 1: its expander is at x 18..33, its name after that.
		click(view, 1, 20);
		assertTrue(folder.isOpen());
		assertEquals(2, folder.getImageIndex());
		click(view, 2, 80);
		assertEquals("[]", host.shown.toString());

		click(view, 1, 60);
		assertEquals("[_self " + app + "Dashboardview?dashboardid=7]", host.shown.toString());
		// The root's expander goes back to the navigation page.
		click(view, 0, 5);
		assertEquals("_self " + app + "Dashnavig", host.shown.get(1));
		}
	finally
		{
		server.stop(0);
		if(host != null) host.dispose();
		}
	}

/** The portal (TestPortal, as jetty:run) serves the icon zip where the applet of its tree page asks for it: at the host's root. */
@Test
public void thePortalServesTheIconsWhereTheAppletAsks() throws Exception
	{
	WebSession b= WebSession.open();
	b.get(new URL(new URL(WebSession.portal(), "Dashnavigtree"), "/TreeImages.res").toString());
	assertEquals(200, b.status);
	assertEquals(new String(TreeAppletHost.class.getResourceAsStream("TreeImages.res").readAllBytes(), "ISO-8859-1"), b.body);
	}
}
