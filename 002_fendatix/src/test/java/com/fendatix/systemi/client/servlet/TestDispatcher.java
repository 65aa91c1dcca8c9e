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
    try {
      Controller controller = TestController.start();
      spec22 = config.getServletContext().getMajorVersion() > 2 || config.getServletContext().getMajorVersion() == 2 && config.getServletContext().getMinorVersion() > 1;
      if (spec22)
        controller.setPrivateServletContext(config.getServletContext());
      set("controller", controller);
      helpersCache = new PageHelpersCache(this);
      attributes = new Hashtable(10);
      set("initialized", Boolean.TRUE);
      for (Iterator i = controller.templateEnginesIterator(); i.hasNext();)
        ((TemplateEngineAdapter)i.next()).init(controller);
    } catch (Exception e) {
      throw new ServletException("The portal could not start behind the licence check", e);
    }
  }

  /** Dispatcher's own fields, which its init sets. */
  private void set(String field, Object value) throws Exception {
    Field f = Dispatcher.class.getDeclaredField(field);
    f.setAccessible(true);
    f.set(this, value);
  }

  public ServletConfig getServletConfig() {
    return config;
  }

  /** The Controller is shared by all tests of the JVM, so it outlives the servlet. */
  public void destroy() {
  }
}
