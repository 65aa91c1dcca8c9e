/*
 * A plain stand-in for the browser that held DocViewApplet's page (jvue_doc_view_template.htm of
 * servant Getdocviewer): a Frame with the AppletStub and AppletContext the applet asks for. It
 * passes the jVue parameter FILENAME (the document; default a small sample) and any NAME=value
 * arguments. With no LiveConnect, the buttons call the methods the page's JavaScript called.
 *
 * java ... com.fendatix.systemi.client.applet.DocViewAppletHost [FILENAME=<document URL>] [NAME=value ...]
 */
package com.fendatix.systemi.client.applet;

import com.cimmetry.markupbean.MarkupBean;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Button;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DocViewAppletHost extends Frame implements AppletStub, AppletContext
{
	/**
	 * The applet is package-visible, so main and DocViewAppletTest can drive it directly.
	 */
	final DocViewApplet applet = new DocViewApplet();
	/**
	 * Keys are stored in upper case, and getParameter upper-cases its name, so parameter lookup
	 * ignores case.
	 */
	private final Map<String, String> params = new HashMap<>();

	DocViewAppletHost(Map<String, String> parameters)
	{
		super("DocViewApplet");
		for (Map.Entry<String, String> e : parameters.entrySet())
			params.put(e.getKey().toUpperCase(), e.getValue());
		// With no FILENAME given, the sample resource next to this class is used; if that resource
		// is missing, the value is the text "null".
		params.putIfAbsent("FILENAME", String.valueOf(DocViewAppletHost.class.getResource("sample_doc.txt")));
		// The stub must be set before init, because the applet's getParameter and getAppletContext
		// go through it.
		applet.setStub(this);
		add("Center", applet);
		setSize(620, 400);
		// init and start are called by hand, as a browser would, so the applet is ready as soon as
		// the constructor returns.
		applet.init();
		applet.start();
	}

	public static void main(String[] args)
	{
		Map<String, String> p = new HashMap<>();
		for (String a : args)
			p.put(a.substring(0, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
		DocViewAppletHost host = new DocViewAppletHost(p);
		DocViewApplet a = host.applet;
		Panel buttons = new Panel();
		// What a user draws in jVue; here one line in the active markup layer.
		button(buttons, "Add markup", () -> {
			MarkupBean mb = a.getActiveVueBean().getMarkupBean();
			// The markup layer is created only on the first click; later clicks add to it.
			if (mb.getActiveMarkup() == null)
				mb.setActiveMarkup(mb.createMarkup());
			mb.getActiveMarkup().addEntity("note " + System.currentTimeMillis());
			return mb.getActiveMarkup().getEntities();
		});
		button(buttons, "saveMarkups", a::saveMarkups);
		button(buttons, "discardAllChanges", () -> { a.discardAllChanges(); return a.getActiveVueBean().getMarkupBean().getActiveMarkup().getEntities(); });
		button(buttons, "areMarkupsEmpty", a::areMarkupsEmpty);
		host.add("South", buttons);
		host.addWindowListener(new WindowAdapter()
		{
			// Closing the window ends the JVM, since nothing else stops the AWT thread.
			public void windowClosing(WindowEvent e) { System.exit(0); }
		});
		host.setVisible(true);
	}

	private static void button(Panel panel, String name, java.util.concurrent.Callable<Object> call)
	{
		Button b = new Button(name);
		b.addActionListener(e -> {
			// The result or the exception is printed, so a failing call never escapes into the AWT
			// event thread.
			try { System.out.println(name + ": " + call.call()); }
			catch (Exception x) { System.out.println(name + ": " + x); }
		});
		panel.add(b);
	}

	// AppletStub
	public boolean isActive() { return true; }
	/**
	 * The document base and the code base are both this class's package directory.
	 */
	public URL getDocumentBase() { return getCodeBase(); }
	public URL getCodeBase() { return DocViewAppletHost.class.getResource("."); }
	public String getParameter(String name) { return params.get(name.toUpperCase()); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) { applet.setSize(width, height); }

	// AppletContext
	public AudioClip getAudioClip(URL url) { return null; }
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
	public void showDocument(URL url) { showDocument(url, "_self"); }
	/**
	 * No browser is present, so requested pages are only printed.
	 */
	public void showDocument(URL url, String target) { System.out.println("showDocument " + target + " " + url); }
	public void showStatus(String status) { System.out.println("status: " + status); }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
