package com.fendatix.systemi.client.servlet;

import java.net.InetSocketAddress;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.ResourceCollection;

/**
 * Test-scope starter: serves the web portal behind the licence check (TestDispatcher, on the
 * in-memory H2 database of TestController, which reads the config that web.xml names) in Jetty on
 * loopback, laid out as WEB-INF/web.xml lays it out: context /fendatix, the main servlet under
 * /servlet/*, the webapp's files (src/main/webapp, e.g. the images under IMGROOT, and the viewer's applet
 * jar under /servlet/applet/, the tree applet's TreeImages.res at the host's root) as jetty:run serves them.
 * Started in the module's folder. Arguments: [port], default 8080.
 * Sign on at http://127.0.0.1:8080/fendatix/servlet/ as SYSTEMI / systemi, enterprise SYSTEMI.
 */
public final class TestPortal {

  public static final String CONTEXT = "/fendatix";
  public static final String SERVLET = "/servlet";

  private TestPortal() {
  }

  /** Starts Jetty on 127.0.0.1 at the given port (0 picks a free one). */
  public static Server start(int port) throws Exception {
    // the pages are served as iso-8859-1, so the browser posts their forms in it (as the pom's jetty:run)
    System.setProperty("org.eclipse.jetty.util.UrlEncoding.charset", "ISO-8859-1");
    Server server = new Server(new InetSocketAddress("127.0.0.1", port));
    ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
    context.setContextPath(CONTEXT);
    context.getSessionHandler().setMaxInactiveInterval(30 * 60);
    ServletHolder holder = new ServletHolder("fendatix", TestDispatcher.class);
    holder.setInitOrder(1);
    context.addServlet(holder, SERVLET + "/*");
    // and the applet jar that the build copies to target/applet (web.xml: the default servlet on /servlet/applet/*)
    context.setBaseResource(new ResourceCollection(new String[] { "src/main/webapp", "target/applet" }));
    context.setProtectedTargets(new String[] { "/WEB-INF", "/META-INF" });
    context.addServlet(DefaultServlet.class, "/");
    context.addServlet(DefaultServlet.class, SERVLET + "/applet/*");
    // the tree applet's icons (TreeImages.res) at the host's root, where the applet asks for them (as jetty:run)
    ServletContextHandler root = new ServletContextHandler();
    root.setResourceBase("src/main/resources/com/fendatix/systemi/client/applet");
    root.addServlet(DefaultServlet.class, "/");
    server.setHandler(new ContextHandlerCollection(context, root));
    server.start();
    return server;
  }

  /** The portal's address: http://127.0.0.1:port/fendatix/servlet/ */
  public static URL url(Server server) throws Exception {
    return new URL("http", "127.0.0.1", ((ServerConnector)server.getConnectors()[0]).getLocalPort(), CONTEXT + SERVLET + "/");
  }

  public static void main(String[] args) throws Exception {
    Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    System.out.println("Web portal (behind the licence check) at " + url(server));
    server.join();
  }
}
