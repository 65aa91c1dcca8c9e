package com.fendatix.systemi.client.servlet;

import com.fendatix.systemi.client.interfaces.TemplateEngineAdapter;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.TestController;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

/**
 * Test support: the web portal's main servlet started behind the licence check. Dispatcher.init
 * starts a new Controller from the config, which without a licence keeps no settings; this servlet
 * takes instead the Controller that TestController started with the values the licence check would
 * have let through, and joins it as Dispatcher.init does (page helpers cache, template engines).
 * Requests then go through Dispatcher's own code.
 */
public class TestDispatcher extends FendaTixWebApp {

  private ServletConfig config;

  public void init(ServletConfig config) throws ServletException {
    this.config = config;
    join(this, config, TestController.CONFIG);
  }

  /**
   * Joins the servlet to the Controller that TestController started from the config (behind the
   * licence check), as Dispatcher.init joins it to its own.
   */
  static void join(Dispatcher servlet, ServletConfig config, String configName) throws ServletException {
    try {
      Controller controller = TestController.start(configName);
      servlet.spec22 = config.getServletContext().getMajorVersion() > 2 || config.getServletContext().getMajorVersion() == 2 && config.getServletContext().getMinorVersion() > 1;
      if (servlet.spec22)
        controller.setPrivateServletContext(config.getServletContext());
      set(servlet, "controller", controller);
      servlet.helpersCache = new PageHelpersCache(servlet);
      servlet.attributes = new Hashtable(10);
      set(servlet, "initialized", Boolean.TRUE);
      for (Iterator i = controller.templateEnginesIterator(); i.hasNext();)
        ((TemplateEngineAdapter)i.next()).init(controller);
    } catch (Exception e) {
      throw new ServletException("The servlet could not start behind the licence check", e);
    }
  }

  /** Dispatcher's own fields, which its init sets. */
  private static void set(Dispatcher servlet, String field, Object value) throws Exception {
    Field f = Dispatcher.class.getDeclaredField(field);
    f.setAccessible(true);
    f.set(servlet, value);
  }

  public ServletConfig getServletConfig() {
    return config;
  }

  /** The Controller is shared by all tests of the JVM, so it outlives the servlet. */
  public void destroy() {
  }
}
