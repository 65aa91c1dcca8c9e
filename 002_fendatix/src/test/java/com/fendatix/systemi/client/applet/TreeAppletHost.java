/*
 * A plain stand-in for the browser that held TreeApplet's page (servant Dashnavigtree): a Frame
 * with the AppletStub and AppletContext the applet asks for. showDocument prints the page the
 * browser would open. Without arguments it serves a sample tree (Getdashboardtree) and the icon zip
 * (TreeImages.res) on loopback; with a document base of the real portal it uses that, sending the
 * session cookie given as -Dhost.cookie=JSESSIONID=<id of a logged-in session>.
 *
 * java ... com.fendatix.systemi.client.applet.TreeAppletHost [http://host:port/<ctx>/Dashnavigtree]
 */
package com.fendatix.systemi.client.applet;

import com.fendatix.systemi.client.util.TreeNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class TreeAppletHost extends Frame implements AppletStub, AppletContext
{
	final TreeApplet applet = new TreeApplet();
	final List<String> shown = new ArrayList<>();
	private final URL documentBase;

	TreeAppletHost(URL documentBase)
	{
		super("TreeApplet");
		this.documentBase = documentBase;
		applet.setStub(this);
		// Added before init(): the applet looks up its Frame there.
		add("Center", applet);
		setSize(260, 400);
		applet.init();
		applet.start();
	}

	public static void main(String[] args) throws Exception
	{
		// The browser knew javascript: links (popup dashboards); here they are only shown.
		URL.setURLStreamHandlerFactory(p -> !"javascript".equals(p) ? null : new URLStreamHandler()
		{
			protected URLConnection openConnection(URL u) throws IOException { throw new IOException("javascript: " + u); }
		});
		URL base;
		if (args.length > 0)
		{
			base = new URL(args[0]);
			CookieManager cookies = new CookieManager();
			CookieHandler.setDefault(cookies);
			String c = System.getProperty("host.cookie");
			if (c != null)
			{
				HttpCookie hc = new HttpCookie(c.substring(0, c.indexOf('=')), c.substring(c.indexOf('=') + 1));
				hc.setPath("/");
				hc.setVersion(0);
				cookies.getCookieStore().add(new URI(base.getProtocol(), base.getHost(), "/", null), hc);
			}
		}
		else
		{
			TreeNode root = new TreeNode(new HashMap());
			TreeNode sales = node(root, "Sales", TreeApplet.DASH, "Dashboardview?dashboardid=1&random=0.5");
			node(node(sales, "Revenue", TreeApplet.CHART, ""), "Revenue by region", TreeApplet.REPORT, "");
			node(sales, "Regions", TreeApplet.ASSOC_DASH, "Dashboardview?dashboardid=2&random=0.5");
			node(root, "Stock", TreeApplet.DASH, "javascript:showPopup('Dashboardstart?dashboardid=3','instance3')");
			base = new URL("http://127.0.0.1:" + serve(root).getAddress().getPort() + "/app/Dashnavigtree");
		}
		TreeAppletHost host = new TreeAppletHost(base);
		host.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e) { System.exit(0); }
		});
		host.setVisible(true);
	}

	/** A child node as Getdashboardtree builds it. */
	static TreeNode node(TreeNode parent, String name, int identity, String link)
	{
		Hashtable h = new Hashtable();
		h.put(TreeApplet.ENTRY_NAME, name);
		h.put(TreeApplet.ID, identity);
		h.put(TreeApplet.LINK, link);
		TreeNode n = new TreeNode(h);
		parent.addChild(n);
		return n;
	}

	/** Serves the tree under /app/Getdashboardtree and the icon zip at the root, on loopback. */
	static HttpServer serve(TreeNode root) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/app/Getdashboardtree", ex -> {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			try (ObjectOutputStream o = new ObjectOutputStream(b)) { o.writeObject(root); }
			send(ex, b.toByteArray());
		});
		server.createContext("/TreeImages.res", ex -> {
			try (InputStream in = TreeAppletHost.class.getResourceAsStream("TreeImages.res")) { send(ex, in.readAllBytes()); }
		});
		server.start();
		return server;
	}

	private static void send(HttpExchange ex, byte[] body) throws IOException
	{
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	// AppletStub
	public boolean isActive() { return true; }
	public URL getDocumentBase() { return documentBase; }
	public URL getCodeBase() { return documentBase; }
	public String getParameter(String name) { return null; }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) { applet.setSize(width, height); }

	// AppletContext
	public AudioClip getAudioClip(URL url) { return null; }
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
	public void showDocument(URL url) { showDocument(url, "_self"); }
	public void showDocument(URL url, String target)
	{
		shown.add(target + " " + url);
		System.out.println("showDocument " + target + " " + url);
	}
	public void showStatus(String status) { System.out.println("status: " + status); }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
