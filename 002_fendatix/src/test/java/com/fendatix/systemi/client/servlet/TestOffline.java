package com.fendatix.systemi.client.servlet;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Test-scope starter of the offline client behind the licence check (tests and tries only):
 * OfflineWebApp joined to the Controller that TestController starts from the client's config (a
 * file, as its web.xml names one; the shipped offline/config.xml is copied there when it is
 * missing), served by Jetty on 127.0.0.1 as that web.xml lays it out under the context /offline.
 * Arguments: [port [config file]], default 8090 and offline-config.xml. One Controller serves one
 * web application, so the client runs in a JVM of its own, beside the portal's.
 */
public final class TestOffline {

  public static final String CONTEXT = "/offline";
  static final String READY = "Offline client (behind the licence check) at ";

  /** OfflineWebApp started behind the licence check, as TestDispatcher starts the portal's. */
  public static class Servlet extends OfflineWebApp {
    private ServletConfig config;

    public void init(ServletConfig config) throws ServletException {
      this.config = config;
      TestDispatcher.join(this, config, config.getInitParameter("config"));
    }

    public ServletConfig getServletConfig() {
      return config;
    }
  }

  private TestOffline() {
  }

  public static void main(String[] args) throws Exception {
    File config = new File(args.length > 1 ? args[1] : "offline-config.xml");
    if (!config.exists()) {
      InputStream in = TestOffline.class.getClassLoader().getResourceAsStream("offline/config.xml");
      Files.copy(in, config.toPath(), StandardCopyOption.REPLACE_EXISTING);
      in.close();
    }
    Server server = new Server(new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8090));
    ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
    context.setContextPath(CONTEXT);
    ServletHolder holder = new ServletHolder("offline", Servlet.class);
    holder.setInitParameter("config", config.getAbsolutePath());
    holder.setInitOrder(1);
    context.addServlet(holder, "/servlet/*");
    server.setHandler(context);
    server.start();
    System.out.println(READY + new URL("http", "127.0.0.1", ((ServerConnector)server.getConnectors()[0]).getLocalPort(), CONTEXT + "/servlet/"));
    server.join();
  }

  /** Starts the client in a JVM of its own on this class path, on a free port, with the config file; its servlet's address. */
  public static URL startBeside(File config) throws Exception {
    Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp",
      System.getProperty("java.class.path"), TestOffline.class.getName(), "0", config.getAbsolutePath()).redirectErrorStream(true).start();
    Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
    BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
    for (String line; (line = out.readLine()) != null;)
      if (line.startsWith(READY)) {
        Thread drain = new Thread(() -> {
          try {
            while (out.readLine() != null)
              ;
          } catch (Exception e) {
            // the client ended
          }
        });
        drain.setDaemon(true);
        drain.start();
        return new URL(line.substring(READY.length()));
      }
    throw new IllegalStateException("The offline client did not start");
  }
}
