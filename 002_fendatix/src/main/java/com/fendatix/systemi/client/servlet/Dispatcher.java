/*
 * Routes every GET and POST to a PageServant chosen by the first segment of the request path, and
 * writes an HTML message page when no servant can be had. init builds and registers the
 * Controller, checks whether the container supports the Servlet 2.2 API, creates the servant
 * cache, and then starts the template engines. The initialized flag is set only when controller
 * setup succeeds. It gates servant lookup and destroy, and it picks the property source that
 * formatHtml uses. The nested PageHelpersCache stores either one shared servant or a ServantPool
 * per name, and every pooled servant must be handed back through releaseServant after it serves.
 */
package com.fendatix.systemi.client.servlet;

import com.fendatix.log.LogHandler;
import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.PageServant;
import com.fendatix.systemi.client.interfaces.TemplateEngineAdapter;
import com.fendatix.systemi.server.common.Controller;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is the main servlet.
 * It dispatches page requests, to corresponding servants.
 */
public class Dispatcher extends HttpServlet {

  /**
   * toClassName prefixes the normalized servant name with this package, so "Login" loads the class
   * Login in this package.
   */
  public static final String SERVANT_PACKAGE = "com.fendatix.systemi.client.servlet.servant.";

  public static final String REFERER = "Referer";

  public static final String DEFAULT_MS_CONTEXT="/fendatix";

  private final static String CLASS_ID = "Dispatcher";
  
  /**
   * Set only at the end of a successful controller setup; while false, every request gets the 500
   * message page.
   */
  private boolean initialized ;

  /**
   * Kept so that its stack trace is printed on the 500 message page.
   */
  private RuntimeException initException;

  private Controller controller;

  /**
   * Created in init only after the controller is running, because its constructor reads
   * MAX_REQUEST_WAITING_TIME from Controller.getThis().
   */
  protected transient PageHelpersCache helpersCache;
  
  protected boolean spec22 ;
  
  /**
   * A Hashtable, so request threads can share it without extra locking; it stays null if
   * controller setup fails.
   */
  protected Map attributes ;

  public void init(ServletConfig config) throws ServletException {
    super.init(config);
    log("Dispatcher: init();");
    // Critical log entries become RuntimeExceptions and all other levels are dropped, so a
    // critical entry logged during controller.init is caught below and stored as initException.
    Logger.setLogHandler(
      new LogHandler(){
        public void log(int level, String source, String message,String throwable){
          if(level==Logger.CRITICAL){
            if(throwable==null) throw new RuntimeException(message);
            throw new RuntimeException(message+"\n"+throwable);
          }
        }
      }
    );
    // For example, version 2.2 gives major 2 and minor 2, which is above 1, so the result is true;
    // version 2.1 gives false.
    try{
      // Servlet 2.2 or later. Containers lacking these methods raise NoSuchMethodError.
      spec22=(config.getServletContext().getMajorVersion()>2 || config.getServletContext().getMajorVersion()==2 && config.getServletContext().getMinorVersion()>1);
    }catch(NoSuchMethodError e){
      spec22 = false;    
      Logger.warning(CLASS_ID,"The servlet container has version below 2.1, some functionality will be limited.",null); 
    }
    try {
      controller = new Controller();
      if (spec22)
          controller.setPrivateServletContext(getServletContext())   ;
      // Must come before PageHelpersCache is built at the end of init, because that constructor
      // looks the controller up with Controller.getThis().
      Controller.setThis(controller);
      // Passes the servlet's "config" init parameter as the only argument, or null when the
      // parameter is not set.
      controller.init( new String[]{ config.getInitParameter("config") });
    } catch(RuntimeException e){
      log("Dispatcher: exception in initialazing controller.(" + e + ')');
      initException = e;
      // Leaves helpersCache and attributes null and initialized false, so later requests fall
      // through to the 500 page.
      return;
    }
    helpersCache = new PageHelpersCache(this);
    attributes = new Hashtable(10);
    initialized = true;

    // Engines start only after initialized is true. An Error or Exception from one engine is
    // logged, and the loop goes on to the next engine.
    Iterator i = controller.templateEnginesIterator();
    while( i.hasNext())
      try{
        ((TemplateEngineAdapter)i.next()).init(controller); 
      }catch(Error e){
        log("Dispatcher: error in initialazing template engine", e);
      }catch(Exception e){
        log("Dispatcher: exception in initialazing template engine", e);
      }
  }
  /**
   * GET and POST share the same routing in doRequest.
   */
  public void doGet(HttpServletRequest req, HttpServletResponse resp)
    throws IOException, ServletException {
    doRequest(req, resp);
  }

  public void doPost(HttpServletRequest req, HttpServletResponse resp)
    throws IOException, ServletException {
    doRequest(req, resp);
  }

  /**
   * Controller shutdown runs only if init completed; otherwise there is nothing to tear down.
   */
  public void destroy() {
    log("Destroyed.");
    if (initialized)
      controller.destroy();
    else
      Logger.warning(CLASS_ID,"Destroy code has been skipped, since the servlet has not been initialized properly.",null);
  }

  /**
   * Resolves the servant name from the path info. When the request is an include, the container's
   * include path_info attribute is used instead. The name keeps its leading slash, which
   * PageHelpersCache strips.
   */
  private void doRequest(HttpServletRequest req, HttpServletResponse resp)
    throws IOException, ServletException {
    String cN = req.getPathInfo();
    boolean dispatched = false;

    if((cN == null)&&(req.getAttribute("javax.servlet.include.request_uri")!=null)) 
      { cN = (String)req.getAttribute("javax.servlet.include.path_info"); dispatched=true; }
    // A direct request such as "/app/disp" is redirected to "/app/disp/", so the next request
    // arrives with the path info "/".
    if((cN==null||cN.length()==0) && !dispatched) { // no path info on a direct request
      resp.sendRedirect(req.getRequestURI()+'/');
      return;
    }
    if(cN==null||cN.length()==0) cN="/"; // included without path info: default servant
    // For a bare "/", DEFAULT_SERVANT is appended. Otherwise the path is cut at the second slash,
    // so "/login/extra" becomes "/login".
    if (cN.length()==1) {
      if(initialized) cN+=controller.getPrivateProperty("DEFAULT_SERVANT");
    } else {
      int i = cN.indexOf('/',1);
      if(i>0) cN = cN.substring(0, i);
      if(!isValidHelperName(cN)) {
        resp.sendError(HttpServletResponse.SC_BAD_REQUEST,"Invalid class name "+cN);
        return;
      }
      
    }
    PageServant servant = null;
    try {
        servant = (cN!=null && initialized)?(helpersCache.getServant(cN)):null;
    } catch(OverLoadException e){
        Object o=e.overLoadPage;
        if(o instanceof URL) {
	    String redirPage=((URL)o).toString();
            Logger.debug(CLASS_ID,cN+" - OverLoaded. Redirecting to URL : "+ redirPage,null);
            resp.sendRedirect(redirPage);
	    return;
        }else if(o instanceof String) {
            String servantName = (String)o;
            Logger.debug(CLASS_ID,cN+" - OverLoaded. Redirecting to Servant: "+servantName,null);
            try{
               servant=helpersCache.getServant(servantName);
            } catch(OverLoadException ee) {
               // the replacement servant is overloaded too; servant stays null and the message page is shown
            }
            cN=servantName;
        } 
    } 
    // The page gives 404 when the servlet is initialized and 500 when it is not. The Continue link
    // points to the Referer, or to DEFAULT_SERVANT when there is no Referer. Request-derived text
    // is HTML-escaped before it reaches showMessagePage.
    if (servant == null) {
      showMessagePage(resp, 
                      null,
                      initialized?HttpServletResponse.SC_NOT_FOUND:HttpServletResponse.SC_INTERNAL_SERVER_ERROR, 
                      initialized?"404 - Not found":"500 - Internal server error", 
                      initialized?(escapeHtml(cN)+" not found or can't be instantiated at request " + escapeHtml(req.getRequestURI())):NOT_INIT_PROPERLY, 
                      initException, 
                      escapeHtml((req.getHeader(REFERER)==null&&initialized)?controller.getPrivateProperty("DEFAULT_SERVANT"):req.getHeader(REFERER)), 
                      null);
    } else {
      try{
       // Thread-safe servants serve concurrently. All other servants are serialized on the
       // servant's own monitor.
       if(servant.isThreadSafe()) {
         servant.serve(req, resp, this);
       } else { //single thread servants (synchronized)
         synchronized(servant) {
           servant.serve(req, resp, this);
         }
       }
      }finally{
       // Thread-friendly servants are cached directly and are not returned. A thread-safe servant
       // that is not thread-friendly came from a pool and must go back even if serve throws, which
       // is why this runs in finally.
       if(!servant.isThreadFriendly()&&servant.isThreadSafe()) helpersCache.releaseServant(cN,servant); 
      }  
    } 
  }

  /**
   * Escapes HTML special characters of request-derived text.
   */
  private static String escapeHtml(String text) {
    // Null passes through; for example, "a<b" becomes "a&lt;b".
    if (text == null) return null;
    StringBuffer sb = new StringBuffer(text.length());
    for (int k = 0; k < text.length(); k++) {
      char ch = text.charAt(k);
      switch (ch) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(ch);
      }
    }
    return sb.toString();
  }

  public PrintWriter showMessagePage(HttpServletResponse resp, 
                                     PrintWriter pw,
                                     int status, 
                                     String header, 
                                     String message, 
                                     Throwable th,
                                     String backURL, 
                                     String helpURL) throws IOException {
    if(status>0) resp.setStatus(status);
    resp.setContentType("text/html");
    if (pw==null) {
      pw = resp.getWriter();
    }
    pw.print(formatHtml(INFO_PAGE_HEADER_PRE));
    pw.print(header);
    pw.print(formatHtml(INFO_PAGE_HEADER_PST));
    pw.print(formatHtml(INFO_PAGE_BODY_PRE));
    pw.print(message);
    // The trace is written straight into the page inside a pre block.
    if(th!=null){
      pw.print("<h5>Stack Trace:</h5><p><i><pre>");
      th.printStackTrace(pw);
      pw.print("</pre></i></p>");
    }
    pw.print(formatHtml(INFO_PAGE_BODY_PST));
    pw.print(formatHtml(INFO_PAGE_HOME_PRE));
    // backURL lands between INFO_PAGE_HOME_PRE and INFO_PAGE_HOME_PST, so it becomes the href of
    // the Continue link; when it is null, the href is left empty.
    if (backURL!=null) {
      pw.print(backURL);
    }
    pw.print(formatHtml(INFO_PAGE_HOME_PST));
    pw.print(formatHtml(INFO_PAGE_FOOTER_PRE));
    pw.print(formatHtml(INFO_PAGE_FOOTER_PST));
    // checkError flushes the writer; the writer is returned so the caller can keep writing.
    pw.checkError();
    return pw;
  } 
  
  public Controller getController(){
    return controller;
  }
  
  public boolean is22() {
    return spec22;
  }  
  
  /**
   * Instantiates and returns to the caller an instance of the <tt>PageServant</tt> of the required
   * type, corresponding to the <tt>servantName</tt> parameter.
   */  
  public PageServant getServant(String servantName){
    // Returns null when the name is null, when the servlet is not initialized, or when the servant
    // is overloaded. The overload is only logged; no redirect is made here. The first character of
    // servantName is dropped during normalization, so pass it with its leading slash, such as
    // "/login".
    PageServant servant = null;
    try {
     if (servantName != null && initialized) 
        servant = helpersCache.getServant(servantName);
     return servant;
    }catch (OverLoadException e){
      Logger.error(CLASS_ID, "Servant " + servantName + " overloaded", null);
      return null;
    }
  }  

  /**
   * Releases servant if needed. 
   */  
  public void returnServant(String servantName, PageServant servant){
    // Uses the same release rule as doRequest. servantName must be the same name that was given to
    // getServant, so that it normalizes to the same cache key.
    if(!servant.isThreadFriendly() && servant.isThreadSafe()) 
        helpersCache.releaseServant(servantName,servant);
  }
  
  /**
   * Returns information about this servlet.
   *
   * @return information about this servlet
   */
  public String getServletInfo() {
    return "Examplesoft Enterprise Compliance Platform version 3.7.0.1101.125 : 2007/02/09 07:29:00 " +
           "    Copyright &copy; Examplesoft, Inc. 1999-2005 All rights reserved. (patent pending)" +
    		" at http://www.examplesoft.example";
  }

  /**
   * Before init, WEBROOT is the context name, "/fendatix" if that is null, or "" if the lookup
   * fails or spec22 is false. IMGROOT is WEBROOT+"/si_image", and other placeholders come from
   * system properties. After init, only controller properties apply.
   */
  public String formatHtml(String source) throws IOException {
    // Built fresh on each call. After init it stays empty, so only controller properties fill the
    // placeholders.
    Map internalProps=new HashMap(2);
    if (!initialized) {
      String wr = "";
      if (spec22) {
          try {
              // getServletContextName may be missing on older containers, so an Error is caught
              // along with an Exception, and either one falls back to an empty root.
              if((wr=getServletContext().getServletContextName())==null)  wr=DEFAULT_MS_CONTEXT;           
          } catch(Error e) {
             wr = "";
          } catch(Exception e) {
             wr = "";
          }
      }    
      internalProps.put("WEBROOT",wr);
      internalProps.put("IMGROOT",wr+"/si_image");
    }
    return Substitutor.substitute(null,
                                  source.toCharArray(),0,source.length(),
                                  internalProps,                                                 
                                  initialized?controller.getPrivateProperties():System.getProperties(),
                                  null,null).toString();
  }

  protected String toClassName(String servantName) {
    return SERVANT_PACKAGE + servantName;
  }

  /**
   * doRequest calls this only for names longer than one character, so index 1, the character after
   * the slash, exists. "/login" passes and "/9x" fails.
   */
  protected boolean isValidHelperName(String name) {
    if(name==null ||  !Character.isLetter(name.charAt(1))) return false;
    return true;
  }

  public Object getAttribute(String name) {
    // Returns null before a successful init, when the map was never created.
    return attributes!=null ? attributes.get( name) : null;
  }
  
  public void setAttribute(String name, Object value) {
    // A null value removes the key, because Hashtable rejects null values; a null name is ignored.
    if(name!=null)
      if(value==null)
        attributes.remove(name);
      else
        attributes.put(name, value);
  }  

  /**
   * Maps each normalized servant name either to a shared PageServant, when the servant is
   * thread-friendly, or to a ServantPool of instances.
   */
  static class PageHelpersCache extends HashMap {
    int poolTimeOut;
    ServerLoad loadControl;
     
    private final Dispatcher dispatcher ;
    PageHelpersCache(Dispatcher dis){
      dispatcher = dis;
      // The default of 1000 is kept when MAX_REQUEST_WAITING_TIME is missing or unparsable; this
      // value is the wait passed to each ServantPool.getServant call.
      poolTimeOut = 1000;
      loadControl = ServerLoad.getInstance();
      String poolTime=Controller.getThis().getPrivateProperty("MAX_REQUEST_WAITING_TIME");
      if(poolTime!=null) { 
          try{
           poolTimeOut = Integer.parseInt(poolTime);
          }catch (NumberFormatException nfe ) {
            Logger.error(CLASS_ID, "Config property MAX_REQUEST_WAITING_TIME not set properly", nfe);
          }
      } else {
          Logger.error(CLASS_ID, "Config property MAX_REQUEST_WAITING_TIME not set", null);
      }
    }    
    
     /** Returns the servant for servantName. When serving is maintained with a ServantPool,
       * the client must call {@link #releaseServant}(servantName, servant)
       * to return the servant to the pool.
       */
    PageServant getServant(String servantName)  throws OverLoadException   {
      // Drops the first character, upper-cases the next and lower-cases the rest, so "/login" and
      // "/LOGIN" both become "Login", and "/x" becomes "X". releaseServant repeats this exactly so
      // that the keys match.
      int l=servantName.length();
      if(l==2) servantName=servantName.substring(1).toUpperCase();
      else if(l>2) servantName=servantName.substring(1,2).toUpperCase()+servantName.substring(2).toLowerCase();
      PageServant servant=null;
      Object cached=null;
      // Pools are waited on outside the lock. On a miss the lookup is repeated under the lock, so
      // only one thread creates a pool.
      synchronized(this) {
        // Only the lookup is locked; waiting on a pool happens outside the lock, so a busy pool
        // does not block requests for other names.
        cached = get(servantName);
      }
      try{
      if (cached!=null) {
        if (cached instanceof ServantPool){
          servant=((ServantPool)cached).getServant(loadControl, poolTimeOut); 
        }else{
          if (cached instanceof PageServant)
            servant = (PageServant) cached;
        }
      }

      if ((servant)!=null) return servant;
        
      ServantPool pool = null;
      // The map is checked again under the lock, because another thread may have created the entry
      // since the first lookup.
      synchronized(this) {
        cached=get(servantName);      
        if (cached!=null) {
          if (cached instanceof ServantPool){
            pool = (ServantPool)cached;
          }else{
            if (cached instanceof PageServant)
              servant = (PageServant) cached;
          }
        }else{
           Logger.debug(CLASS_ID, "Creating new Pool for " + servantName, null);
           // The first servant decides what gets cached. A thread-friendly servant is stored
           // itself and the pool is dropped; otherwise the pool is stored. If no servant was
           // produced, nothing is cached, so the next request tries again.
           ServantPool sp = new ServantPool(dispatcher.toClassName(servantName) );
           servant = sp.getServant(loadControl, poolTimeOut);
           if (servant != null) {
             if (servant.isThreadFriendly()){
               put(servantName, servant);
             } else put(servantName, sp);
           }
        }
      }
      // servant can be null due to request timeout over 
      if (pool != null) servant = pool.getServant(loadControl, poolTimeOut);
      return servant;  
      }catch(OverLoadException e){
          throw e;
      }catch(Throwable t){
          Logger.error(CLASS_ID, 
                       "Can not instantiate or initialize class "+ dispatcher.toClassName(servantName) + ". Reason: " +t
                       + " Check html template for possible misspelled or unresolved references."                       
                       , null);
      }
      return null;
    }
    
    /**
     * This method MUST be called after finishing servant's serve() method,
     * to return a pooled servant to its pool.
     */
    void releaseServant(String servantName, PageServant servant){
     int l=servantName.length();
     if(l==2) servantName=servantName.substring(1).toUpperCase();
     else if(l>2) servantName=servantName.substring(1,2).toUpperCase()+servantName.substring(2).toLowerCase();
     Object cached = null;
     try{
      // Assumes the entry is a ServantPool. A directly cached servant would raise
      // ClassCastException, which is logged as a warning; if no entry exists, the call does
      // nothing.
      synchronized(this) {
        cached = get(servantName);
        if (cached!=null) ((ServantPool)cached).returnServant(loadControl, servant);
      }
     }catch(ClassCastException e){
        Logger.warning(CLASS_ID, "Invalid type of a cache element for released elements. "+e, null);
     }  
    }
    
    public String toString(){
      // size() is read before the lock is taken. Each entry shows its size only if its value is a
      // LinkedList, and 0 otherwise.
      String ss = "Cached "+size()+" page servants.";
      synchronized(this){
        Iterator i = entrySet().iterator();
        while(i.hasNext()){
          Map.Entry me=(Map.Entry)i.next();
          ss+="\n"+me.getKey()+"("+((me.getValue()==null) ? 0: (me.getValue() instanceof LinkedList? ((LinkedList)me.getValue()).size(): 0))+")";
        }
        return ss;
      }
    }
  }

  public static String INFO_PAGE_HEADER_PRE =
"<html><head><title>&lt;\n" +
"Examplesoft Enterprise Compliance Platform&gt; Message Alert</title>\n" +
"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">\n" +
"</head><link rel=\"stylesheet\" href=\"@WEBROOT@/gui_styles.css\" type=\"text/css\"><body bgcolor=\"#EFEFEF\">\n" +
"<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n" +
"  <tr>\n" +
"    <td colspan=2 height=\"55\"><a href=\"http://www.examplesoft.example\" target=\"mtsthome\"><img src=\"@IMGROOT@/buttons/button_fendatix.gif\" width=\"158\" height=\"29\"\n" +
"\t\tborder=\"0\"  alt=\"Visit Examplesoft, Inc.\"></a></td>\n" +
"    <td width=\"100%\" height=\"55\" valign=\"bottom\" nowrap>\n" +
"      <div align=\"right\">\n" +
"      <p><font face=\"Verdana\" size=\"2\" color=\"#003399\"><b>Examplesoft Enterprise Compliance Platform</b></font></p>\n" +
"      </div>\n" +
"    </td>\n" +
"  </tr>\n" +
"  <tr>\n" +
"    <td width=\"398\">\n" +
"      <div><img src=\"@IMGROOT@/left_graphic_white.jpg\" width=\"398\" height=\"87\" alt=\"logo1\"></div>\n" +
"    </td>\n" +
"    <td width=\"254\">\n" +
"      <div> <img src=\"@IMGROOT@/mid_graphic_white.gif\" width=\"254\" height=\"87\" alt=\"logo2\"></div>\n" +
"    </td>\n" +
"    <td width=\"100%\" nowrap background=\"@IMGROOT@/right_graphic_white.gif\">&nbsp; </td>\n" +
"  </tr>\n" +
"</table>\n" +
"\t<center>\n" +
"<table width=\"400\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n" +
"<tr><td colspan=\"2\" align=\"center\">\n" +
"<p><b><font color=\"#003399\" size=\"4\">\n";

  public static String INFO_PAGE_HEADER_PST =
"</font></b></p>"
;

  public static String INFO_PAGE_BODY_PRE =
"<p><b><font face=\"Verdana, Arial, Helvetica, sans-serif\" size=\"2\" color=\"#000000\">";

  public static String INFO_PAGE_BODY_PST =
"</font></b></p>"+
"<hr align=\"center\" noshade width=\"100%\" size=\"1\"></td></tr>" +
"<tr><td colspan=\"2\"><img src=\"@IMGROOT@/clear_spacer.gif\" width=\"1\" height=\"30\"></td></tr>" +
"<tr><td>&nbsp;</td>";

  public static String INFO_PAGE_HOME_PRE =
"<td align=\"center\"><a href=\"";

  public static String INFO_PAGE_HOME_PST =
"\"><img src=\"@IMGROOT@/buttons/button_continue.gif\" border=\"0\" alt=\"Continue\"></a></td>\n";

  public static String INFO_PAGE_FOOTER_PRE =
"</tr></table><p><font face=\"Verdana, Arial, Helvetica, sans-serif\" size=\"1\" color=\"#AAAAAA\">";

  public static String INFO_PAGE_FOOTER_PST =
"<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n"+
"<tr>\n"+
"<td><img src=\"@IMGROOT@/clear_spacer.gif\" width=\"1\" height=\"25\" alt=\"\"></td>\n"+
"</tr>\n"+
"<tr>\n"+
"<td class=\"grayline_1\"><img src=\"@IMGROOT@/clear_spacer.gif\" width=\"1\" height=\"1\" alt=\"\"></td>\n"+
"</tr>\n"+
"<tr>\n"+
"<td class=\"copyright\" align=\"center\">Copyright &copy; Examplesoft, Inc. 1999-2005 All rights reserved. (patent pending)</td></table>\n"+
"</font></p></body></html>";

  /**
   * Shown as the message on the 500 page when controller setup failed.
   */
  private static String NOT_INIT_PROPERLY = "Servlet has not been initialized properly, probably config.xml is missed.";
}
