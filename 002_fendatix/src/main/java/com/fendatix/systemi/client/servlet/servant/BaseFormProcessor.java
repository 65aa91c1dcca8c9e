/*
 * Serves HTML form pages as an abstract base for page servants, which the dispatcher servlet hands
 * each request through serve. serve fixes up the session, checks sign-on, maintenance mode and
 * allowances, detects submit or cancel buttons, and then validates and redirects, renders the form
 * again with errors, answers an ajax sub-path, or renders the page normally. Rendering goes
 * through producePage, which fills the markup map with referer, labels, title, wrapper data and a
 * unique id before a template adapter writes it to the response writer. Per-request state lives in
 * instance fields (req, resp, servlet, cached session, text resource), so serve is synchronized
 * and resets them at its start. Subclasses supply page data, validation, template names and submit
 * or cancel targets, and they tune behaviour by overriding the protected hooks.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.interfaces.PageServant;
import com.fendatix.systemi.client.interfaces.SignonAgent;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.util.LeaseCache;
import com.fendatix.systemi.client.util.PageInfo;
import com.fendatix.systemi.client.util.TemplateUtils;
import com.fendatix.systemi.client.util.TransactionFlag;
import com.fendatix.systemi.client.util.UrlHistory;
import com.fendatix.systemi.constant.Protocol;
import com.fendatix.systemi.constant.Session;
import com.fendatix.systemi.interfaces.DataAccess;
import com.fendatix.systemi.interfaces.NLSHolder;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.DataAccessException;
import com.fendatix.systemi.sql.SignonException;
import com.fendatix.systemi.sql.SignonHelper;
import com.fendatix.systemi.util.AroundData;
import com.fendatix.systemi.util.AroundString;
import com.fendatix.systemi.util.ResourceException;
import com.fendatix.systemi.util.SystemThread;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.security.AccessControlException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpUtils;

/**
 * Subclasses must implement the four abstract producers and may override the boolean and string
 * hooks further down. Instance fields carry request-scoped state between the methods called from
 * serve, so a servant instance serves one request at a time.
 */
abstract public class BaseFormProcessor implements PageServant, Session, NLSHolder, Serializable {
  public static final String ERR_ALERT = "erroralert";
  public static final String PAGE_TITLE = "title";
  public static final String HELP_CONTEXT = "helppage";
  public static final String REZ_EXT = ".properties";
  /**
   * Template marker strings shared by subclasses when they build select and checkbox markup.
   */
  public static final String HTML_SELECTED = "selected"; //str of def selected item in input onchange
  public static final String HTML_CHECKED = "checked"; //str of def checked item in check box
  public static final String SUBMIT = "submit";
  /**
   * Image submit buttons send only the click coordinates, as "submit.x" and "submit.y", so serve
   * checks both the plain name and the ".x" form.
   */
  public static final String SUBMIT_X = SUBMIT + ".x";

  //form action button names
  public static final String CANCEL = "cancel";
  public static final String CANCEL_X = CANCEL + ".x";

  //required data fields
  public static final String UNIQUE_ID = "uniqueid"; //unique number in form
  public static final String HV_USER_NAME = "user"; //user data
  public static final String HV_ENTERPRISE_NAME = "enterprise"; //user enterprise
  public static final String HV_NOENTLOGO = "nologo";//logo or enterprise name
  public static final String HV_ENTLOGO = "logo";//logo or enterprise name
  public static final String HV_ENTLOGOURL = "logourl"; //url to enterprise logo
  public static final String HV_ROWCOLOR = "rowcolor";
  public static final String HV_REFERER = "referer";//previous page
  public static final String HV_CANCEL = "cancel";//cancel button action
  public static final String HV_BARE_REFERER = "bare_referer";//bare URL without parameters
  public static final String HV_HISTORY_REFERER = "history_referer";
  public static final String HV_LABELS = "labels";//bundle with labels from resource
  public static final String HV_PRIVLABELS = "privlabels";
  /**
   * Hidden form field that carries the transaction id; checkForTransaction reads it back on submit
   * to find the matching TransactionFlag.
   */
  public static final String HV_TRANSACTION_ID = "#transaction_number";
  
  public static final String PV_ZAPLET = "x_zaplet";  //parameter to indicate that a request is from Zaplet mail
  
  static final String USER_AGENT = "User-Agent";
  static final String MOZILLA = "Mozilla/";
  protected static String DARKROWCOLOR = "#F1F1F1";
  protected static String LIGHTROWCOLOR = "#FFFFFF";
  
  //session flags
  public static final String LOGGED_SSN = "logged";
  public static final String ALLOWANCE_SSN = "allowance";
  public static final String INFOCENTER_SSN = "infocenter_flag";

  /**
   * Used as both the parameter-type array and the argument array in the reflective ajax calls,
   * which target no-argument methods.
   */
  protected final static Class[] EMPTY_ARGS = new Class[0];
  /**
   * Default wait in milliseconds for a pooled connection, used when CLIENT_WAIT_FOR_CONNECTION_MS
   * is absent or not a number.
   */
  protected static final int WAIT_TIME_FOR_CONN = 30000;
  protected static final boolean debugPushInfolet = false;

  protected static final String ACCESS_NOT_GRANTED = "You are not allowed to see this page.";
  protected static final String CONFLICT_URL = "URL you are using is conflicting with current product settings. ";
  /**
   * Shared by all instances and seeded once at class load; it supplies the values written under
   * UNIQUE_ID.
   */
  protected static final Random UNIQUE_GEN = new Random(System.currentTimeMillis());
  private static final String CLASS_ID = "BaseFormProcessor";

  protected boolean useWrapper = true;
  protected boolean runGC = false;
  protected boolean useLeftNavigWrapper = true; //left navig bar true by default

  protected HttpServletRequest req;
  protected HttpServletResponse resp;
  protected HttpServlet servlet;

  protected boolean included;
  protected boolean popup;
  /**
   * Cached bundle for the current request; serve sets it to null so getResource reloads it on
   * first use. It is transient, so a deserialized instance starts without it.
   */
  protected transient PropertyResourceBundle textResource;
  protected boolean darkRowColor;
  protected String imgRoot;
  /**
   * Free heap in bytes recorded by memMonitorBegin; memMonitorEnd and memMonitor measure against
   * it.
   */
  protected long initialMemory = 0;
  protected String charSet; //defined by header or default
  /**
   * Parameters passed in by include; the parameter getters fall back to this map when the request
   * lacks a value.
   */
  protected Map extraIncludeParameters;
  protected transient DataAccess cachedDataAccess;
  /**
   * URL history capacity; -1 means URL_HISTORY_SIZE has not been read yet, and assureSessionHelper
   * resolves it once per instance.
   */
  protected int historySize = -1;             //default value history
  /**
   * Set during a repeated submit of a transaction that has a custom transaction check, and read
   * back by hasTransactionFinished.
   */
  protected boolean transactionFinished;

  protected String userLocale;
  protected int userLocaleId;
  protected TimeZone userTimeZone;
  protected String dbLangCode;

  protected static HashMap wapSession = new HashMap();
  /**
   * Carry-over state for the whitespace normalizer across the separate write calls of one page;
   * producePage zeroes it after each page.
   */
  private int[] state = new int[]{0, 0};
  /**
   * Session found for this request, returned by getSession() without asking the request again;
   * serve and setState clear it.
   */
  private HttpSession cachedSession;
  /**
   * Holds a sign-on agent only when the agent reports itself reenterable, so such agents are built
   * once per servant instance.
   */
  private SignonAgent cacheSignonAgent;
  private static final String COPYRIGHT = "COPYRIGHT";
  private static final String PRODUCT_CACHE_ID = ".ProductName";
  private static final long serialVersionUID = 9212163344571253811L;
  /**
   * producePageData supplies markup for a normal view. validateFormData returns null when the
   * submit is accepted and otherwise returns markup to render the form again. The two page getters
   * give the redirect targets after submit and after cancel.
   */
  abstract HashMap producePageData() ;
  abstract HashMap validateFormData();
  abstract String getTemplateName();
  abstract String getSubmitPage();
  abstract String getCancelPage();
  protected void cancelCleanup(){}

  protected DateConverter getDefaultDateConverter(){
    // Uses the locale and time zone loaded from the session in serve, so it is meaningful only
    // after serve has set them.
    return getDateConverter(null, userLocale, userTimeZone);
  }

  protected DateConverter getDefaultDateConverter(String dateFmt){
    return getDateConverter(dateFmt, userLocale, userTimeZone);
  }

  protected DateConverter getDateConverter(String format, String locale, TimeZone tz){
    // Looks up the factory by component name on the controller, so a controller without that
    // component makes this cast or call fail.
    DateConvFactory df = (DateConvFactory)getController().getComponent("Date Conv Factory");
    return df.getInstance(format, null, null);
  }

  public Connection getDefaultConnection(String callerId, boolean autocommit) throws SQLException {
    Controller controller = getController();
    // Base database URL from private properties; NLS setup from the driver is appended after a
    // '?'.
    String url = controller.getPrivateProperty("DBURL");
    DataAccess da = getDefaultDA();
    if (da == null)
      throw new SQLException("Data access driver is not available.");
    // Login forms pass no user locale, because no user session locale has been set yet at that
    // point.
    String nlsParams = da.getConnectionNLSSetup(userLocaleId, isLoginForm()?null:userLocale, dbLangCode);
    if (nlsParams != null)
      url += '?' + nlsParams;

    // Falls back to the 30000 ms default when the property is missing or does not parse as an int;
    // for example "abc" leaves the wait at 30000.
    int waitTime = WAIT_TIME_FOR_CONN;
    if (controller.getPrivateProperty("CLIENT_WAIT_FOR_CONNECTION_MS") != null) {
      try {
        waitTime = Integer.parseInt(controller.getPrivateProperty("CLIENT_WAIT_FOR_CONNECTION_MS"));
      }
      catch (Exception exc) {}
    }

    // Autocommit chooses between the pool's autocommitted and transactional connections, both
    // opened with the same URL, DB user and password. Callers must hand the connection back
    // through returnConnection.
    Connection conn = autocommit ? controller.getPrivateConnectionPool().getAutoCommittedConnection(callerId, url, controller.getPrivateProperty("DBUSER"), controller.getPrivateProperty("DBPASSWD"), waitTime) :
        controller.getPrivateConnectionPool().getTransactionalConnection(callerId, url, controller.getPrivateProperty("DBUSER"), controller.getPrivateProperty("DBPASSWD"), waitTime);
    if (conn == null)
      throw new SQLException("Could not obtain database connection in " + waitTime / 1000 + " seconds.");

    return conn;
  }

  DataAccess getDefaultDA(){
    // The driver is cached per instance after the first success; on SQLException nothing is cached
    // and null is returned, so the next call tries again.
    if(cachedDataAccess == null){
      Controller controller = getController();
      String url = controller.getPrivateProperty("DBURL");

      try {
        cachedDataAccess = controller.getPrivateConnectionPool().getDataAccessDriver(url,controller.getPrivateProperty("DBUSER"));
      }
      catch (SQLException exc) {
        Logger.error(CLASS_ID, "DA driver can't be reached."+exc,null);
      }
    }
    return cachedDataAccess;
  }

  protected void returnConnection(Connection conn) {
    getController().getPrivateConnectionPool().returnConnection(conn);
  }

  /**
   * Requires that the servlet passed to serve or setState is a Dispatcher.
   */
  public Controller getController() { return ((Dispatcher) servlet).getController(); }

  public String getWrapperTemplateName() {
    // Popups and unwrapped pages use POPUP_WRAPPER_NAME and other pages use WRAPPERNAME; either
    // can be null if the property is unset.
    return(isPopup() ? getProperty("POPUP_WRAPPER_NAME", null) : getProperty("WRAPPERNAME", null));
  }

  boolean isIE() {
    try {
      // A missing User-Agent header makes getHeader return null, and the resulting
      // NullPointerException is treated as not Internet Explorer.
      return req.getHeader(USER_AGENT).indexOf("MSIE") > 0;
    }
    catch (NullPointerException ex) {
      return false;
    }
  }

  boolean isSupportedBrowser()
  {
    int ix;
    String browserVer;
    String agent;
    try
    {
      if (isWapDevice())
        return true;
      agent = req.getHeader(USER_AGENT);
      // Takes the three characters after "Mozilla/" as the version. For example "Mozilla/4.7 [en]"
      // gives "4.7" and, without MSIE, is accepted. "Mozilla/4.0 (compatible; MSIE 6.0)" gives
      // "4.0" but is accepted by the MSIE 6 test below.
      ix = agent.indexOf(MOZILLA);
      if (ix > -1)
      {
        browserVer =
            agent.substring(ix + MOZILLA.length(),
                            ix + MOZILLA.length() + 3);
        if (agent.indexOf("MSIE") < 0 &&
            ("4.7".equals(browserVer) ||
             "5.0".equals(browserVer)))
          return true;
        if (agent.indexOf("MSIE 5.5") > 0 ||
            agent.indexOf("MSIE 6") > 0)
          return true;
      }
    }
    catch (NullPointerException ex)
    {
    }
    return false;
  }

  boolean isWapDevice() {
    try {
      if (req.getHeader(USER_AGENT).indexOf("Mozilla") >= 0)
        return false;
      return false; //for a while only browser clients
    }
    catch (NullPointerException ex) {
      return false;
    }
  }

  String getExpiredPage() {
    if (!isWapDevice()) {
      // beside the servant, also from a deeper path such as <Servant>/ajax/<Id>
      String dir = req.getContextPath() + req.getServletPath() + "/";
      if (useWrapper)
          return dir + "Lookatme";
      else
        return dir + "Expiredpopup";
    }
    else
      return getDirectory() + "Lookatme?wap_session=" + getStringParameterValue("wap_session", null, 0) + "&expired=1";
  }

  /**
   * Override to return true for pages that must stay reachable while MAINTENANCE_MODE is "yes".
   */
  protected boolean allowedInMaintenance() {
    return false;
  }

// stub method for concret servants construction
  protected boolean needUniqueId() {
    return true;
  }

  /**
   * Allowance tokens of which the session must hold at least one; null or empty means no
   * restriction, as checked in isShowingAllowed.
   */
  protected Object[] getAllowences() {
    return null;
  }

  protected String getTemplateRootProperty() {
    return "TEMPLATEROOT";
  }

  protected boolean isPopup() {
    // A page without the wrapper is treated as a popup even if the popup flag was never set.
    return popup || !useWrapper;
  }

  void setPopup(boolean popup) {
    this.popup = popup;
  }

  // alternates the row color flag; the markup itself is stored as value of the dark row marker
  public void triggerRowColor(HashMap markup) {
    markup.put(HV_ROWCOLOR, darkRowColor ? markup : null);
    darkRowColor = !darkRowColor;
  }

  /**
   * Subclasses reset the alternation before a table so that the first row starts from a known
   * color state.
   */
  protected void setDarkRowColor(boolean darkRowColor) {
    this.darkRowColor = darkRowColor;
  }
  protected void applyTitle(Map markup) {
    Object titleObj;

    // A title already placed by the servant is kept; only a missing title is built here.
    if ((titleObj = markup.get(PAGE_TITLE)) == null) {
      // The product name is cached in the controller's private properties under this class name
      // plus ".ProductName", so it is worked out once and then shared by every servant on that
      // controller.
      String product_name = (String)getController().getPrivateProperties().get(BaseFormProcessor.class.getName() + PRODUCT_CACHE_ID);
      if (null == product_name) {
        String fendatix_id = getController().getPrivateProperty("FENDATIX");
        // When the FENDATIX property is set, the product name is that id, a space and the
        // base-name label (or a fixed fallback); otherwise it is the full product-name label or
        // its fallback.
        if (fendatix_id != null)
        {
          titleObj = (String)markup.get("label.product_base_name");
          if (titleObj == null)
            titleObj = "Enterprise Compliance Platform";
          product_name = fendatix_id + ' ' + (String)titleObj;
        }
        else
        {
          titleObj = (String)markup.get("label.product_name");
          if (titleObj == null)
            titleObj = "ExampleCo Enterprise Compliance Platform";
          product_name = (String)titleObj;
        }
        getController().getPrivateProperties().put(BaseFormProcessor.class.getName() + ".ProductName", product_name);
      }
      try {
        // The title becomes the bundle's "title" value, " - " and the product name. If no bundle
        // is loaded, the NullPointerException is logged and the method returns, so no help context
        // is added either.
        markup.put(PAGE_TITLE, getResource().getString(PAGE_TITLE) + " - " + product_name);
      }
      catch (MissingResourceException me) {
        Logger.warning(CLASS_ID, "Tittle is missing in resource " + me, null);
      }
      catch (NullPointerException me) {
        Logger.warning(CLASS_ID, "Resource is missing for " + getClass().getName() + " " + me, null);
        return;
      }
    }

    if (markup.get(HELP_CONTEXT) == null) {
      try {
        // The help page key is optional; when the bundle lacks it the page simply has no context
        // help.
        markup.put(HELP_CONTEXT, getResource().getString(HELP_CONTEXT));
      }
      catch (MissingResourceException he) {
        Logger.debug(CLASS_ID, "No context help in resource for " + getClass().getName() + " " + he, null);
      }
    }
  }


  private static final String COPYRIGHT_INFO = "Copyright &copy; ExampleCo 1999-2005 All rights reserved. (patent pending)";

  boolean isInvalidSession(HttpSession session) {
    // The cookie is named after the user id and holds session ids joined by '^'. For example
    // cookie "A17^B42" with session id "B42" marks the session invalid, and the caller invalidates
    // it.
    if (session.getValue("userid") != null) {
      String cookie = getCookieValue(((Integer) session.getValue("userid")).intValue() + "", null);
      if (null == cookie)
        return false;
      StringTokenizer tok = new StringTokenizer(cookie, "^");
      while (tok.hasMoreTokens())
        if (tok.nextToken().equals(session.getId()))
          return true;
      return false;
    }
    return false;
  }

  // Inherited from PageServant
  public synchronized void serve(HttpServletRequest request, HttpServletResponse response, HttpServlet serv) throws java.io.IOException, ServletException {
    // Memory monitoring brackets the whole request only when runGCAtEnd is overridden to return
    // true.
    if (runGCAtEnd())
      memMonitorBegin();
    req = request;
    resp = response;
    servlet = serv;
    textResource = null;

    // The servlet container sets this attribute when the request is an include, and an included
    // page is neither wrapped nor closed here.
    included = request.getAttribute("javax.servlet.include.request_uri") != null;

    darkRowColor = false;
    cachedSession = null;

    HttpSession session;
    boolean formSubmitted = false; // set true if a submit button was pressed
    boolean cancelRequested = false;

    if (!isWapDevice()) {
      // A session whose id is listed in the user's cookie is discarded and replaced by a new one
      // before any other processing.
      session = getSession();
      if (session != null) {
        if (isInvalidSession(session)) {
          Logger.debug(CLASS_ID, "Invalidating broken session...", null);
          session.invalidate();
          session = getSession(true);
        }
      }
      else
        session = getSession(true);

      try {
        // Calling isNew on an invalidated session throws IllegalStateException, which is how a
        // session that died elsewhere is detected and replaced.
        session.isNew();
      }
      catch (IllegalStateException ex) {

        session = getSession(true);
      }
      int idx;
      String contentType = req.getContentType();

      // The request charset is taken from the Content-Type header, for example
      // "application/x-www-form-urlencoded; charset=UTF-8" gives "UTF-8". Otherwise CHARACTER_SET
      // is used, and the response falls back to iso-8859-1 when both are absent.
      idx = contentType == null ? -1 : contentType.indexOf("charset=");
      if(idx > 0){
        charSet = contentType.substring(idx + "charset=".length());
      }
      else{
        charSet = getProperty("CHARACTER_SET", null);
      }

      resp.setContentType("text/html; charset=" +
                          (charSet == null ? "iso-8859-1" : charSet));

      // A new session cannot carry an earlier form, so a submit on it is sent to the expired page
      // further down unless this is the login form.
      boolean alreadyPresent = !session.isNew();
      if (isWapDevice())
        alreadyPresent = true;

      // Makes sure the per-servant session helper exists and records this request in the URL
      // history.
      assureSessionHelper(session);

      imgRoot = getProperty("IMGROOT", "");

      String servletInstanceUrl = getProperty("SERVLET_INSTANCE_URL", null);
      if (servletInstanceUrl != null) {
        if (!servletInstanceUrl.regionMatches(true, 0, "http", 0, "http".length())) {
          boolean secureMode = "s".equals(getProperty("SECURE_OPTION", null));
          int port = secureMode ? 443 : 80;
          try {
            port = Integer.parseInt(getProperty("PORT", "" + port));
          }
          catch (Exception exc) {}
          servletInstanceUrl = secureMode ?
              "https://" + getProperty("HOST", "localhost") + (port == 443 ? "" : ":" + port) + servletInstanceUrl :
              "http://" + getProperty("HOST", "localhost") + (port == 80 ? "" : ":" + port) + servletInstanceUrl;
        }

        // The request URL must begin with the configured instance URL, compared without regard to
        // case; otherwise the request gets 409 Conflict and nothing else runs.
        if (!getRequestURL().toString().regionMatches(true, 0, servletInstanceUrl, 0, servletInstanceUrl.length())) {
          Logger.warning(CLASS_ID, CONFLICT_URL + getRequestURL() + '\n' + servletInstanceUrl, null);
          response.sendError(HttpServletResponse.SC_CONFLICT, CONFLICT_URL + getRequestURL());
          return;
        }
      }

      if (!isWapDevice()) {

        boolean newSession;
        try {
          // A successful sign-on records the servlet path under LOGGED_SSN. Without a sign-on
          // token the session must already be logged on this same servlet path, compared without
          // regard to case, unless this is the login form.
          newSession = signonCheck(session);
          if (newSession) {
            session = getSession();
            alreadyPresent = true;
            session.putValue(LOGGED_SSN, request.getServletPath());
          }
          else {
            session = getSession();
            if (!(request.getServletPath().equalsIgnoreCase((String)session.
                getValue(LOGGED_SSN))) &&
                !isLoginForm()) {
              redirect(request, response, getExpiredPage());
              return;
            }
          }
        }
        catch (SignonException ex) {
          Logger.error(CLASS_ID, "Single sign on failed, becasue " + ex, null);
          if (!isErrorForm()) {
            // A redirect URL ending in "=" gets the exception message appended as its value, for
            // example "err?msg=" plus the message text.
            String forward = ex.getRedirectUrl();
            if (forward != null) {
              redirect(request, response,
                       forward.endsWith("=") ?
                       (forward + ex.getLocalizedMessage()) : forward);
              return;
            }

            if (!isLoginForm()) {
              redirect(request, response, getExpiredPage());
              return;
            }

            //clean old logout identification
            if(isLoginForm())
              getSession().removeAttribute(LOGGED_SSN);
          }
        }
        session = getSession();
      }

      // Maintenance mode blocks every servant that does not override allowedInMaintenance with
      // 403.
      if ("yes".equals(getProperty("MAINTENANCE_MODE", "N")) && !allowedInMaintenance()) {
        Logger.debug(CLASS_ID, "Forbidden error. Maintanance Mode.", null);
        response.sendError(HttpServletResponse.SC_FORBIDDEN, ACCESS_NOT_GRANTED);
        return;
      }

      if (!isShowingAllowed(session)) {
        Logger.debug(CLASS_ID, "Forbidden error. Showing not allowed.", null);
        response.sendError(HttpServletResponse.SC_FORBIDDEN, ACCESS_NOT_GRANTED);
        return;
      }

      // A request without any parameters can be sent elsewhere when getNoParametersPage returns a
      // URL; with null the page renders normally.
      if (!request.getParameterNames().hasMoreElements()) {
        String redirUrl = getNoParametersPage();
        if (redirUrl != null) {
          redirect(request, response, redirUrl);
          return;
        }
      }

      String[] submit = null;
      TransactionFlag flag = null;
      submit = request.getParameterValues(SUBMIT);
      formSubmitted = formSubmitted || (submit != null && submit.length > 0);
      if (!formSubmitted) {
        submit = request.getParameterValues(SUBMIT_X);
        formSubmitted = submit != null && submit.length > 0;
      }
      submit = request.getParameterValues(CANCEL);
      cancelRequested = submit != null && submit.length > 0;
      if (!cancelRequested) {
        submit = request.getParameterValues(CANCEL_X);
        cancelRequested = submit != null && submit.length > 0;
      }

      // Cancel wins when both cancel and submit are present, so validation never runs for a
      // cancelled form.
      if (cancelRequested)
        formSubmitted = false;
      if (isWapDevice()) {
        submit = request.getParameterValues(SUBMIT);
        if (submit != null && submit[0].equalsIgnoreCase("false"))
          formSubmitted = false;
      }

      PrintWriter out = null;
      // Locale, DB language code and time zone are read from the session and put on the current
      // thread before any page code runs, so formatting and queries use the user's settings.
      userLocale = (String) (session.getValue("userlocale"));
      dbLangCode = (String) (session.getValue("db_nls_lang"));
      Integer ulocid = (Integer) (session.getValue("userLocaleId"));
      userLocaleId = ulocid==null?0:ulocid.intValue();
      SystemThread.setThreadLocale(userLocale);

      userTimeZone = (TimeZone) (session.getValue("usertimezone"));
      // A session without a time zone falls back to the server default and logs a warning.
      if(userTimeZone == null){
        userTimeZone = TimeZone.getDefault();
        Logger.warning(CLASS_ID, "No time zone set for a user, "+userTimeZone+" used.", null);
      }

      SystemThread.setThreadTimeZone(userTimeZone);

      // Non-null only for transactional servants; it links repeated submits of the same form
      // through the transaction id.
      flag = checkForTransaction(session);

      try {
        if (formSubmitted) {
          if (alreadyPresent || isLoginForm()) {
            HashMap clVl = null;
            if (flag == null) {
              clVl = validateFormData();
            }
            else {
              // Locking the flag serialises submits of the same transaction. The first accepted
              // submit clears isNew, so a repeat skips validation and, with clVl still null, is
              // simply redirected to the submit page, unless hasCustomTransactionCheck lets
              // validation run again with transactionFinished set.
              synchronized (flag) {
                if (flag.isNew()) {
                  if ((clVl = validateFormData()) == null)
                    flag.setNew(false);
                }
                else {
                  if (hasCustomTransactionCheck()) {
                    transactionFinished = true;
                    clVl = validateFormData();
                  }
                  else
                    Logger.warning(CLASS_ID, "Form wasn't submitted due transaction " + flag, null);
                }
              }
            }
            // The session is fetched again without creating one, so a session invalidated during
            // validation gives null here instead of a dead reference.
            session = req.getSession(false);
            // A null validation result means success: the servant's session helper is dropped and
            // the user is redirected. Otherwise the returned markup renders the form again.
            if (clVl == null) {
              if (session != null)
                session.removeValue(getClass().getName());
              redirect(request, response, getSubmitPage());
            }
            else{
              out = producePage(request, response, session, clVl, adjustTemplateName(getTemplateName()), flag);
            }
          }
          else {
            // A submit on a brand-new session is not processed, because no earlier form existed in
            // it.
            session.removeValue(getClass().getName());
            redirect(request, response, getExpiredPage());
          }
        }
        else if (cancelRequested) {
          cancelCleanup();
          session.removeValue(getClass().getName());
          redirect(request, response, calculateCancelPage(session));
        }
        else {
          String addInf = request.getPathInfo();

          if(addInf != null){
            // Path info such as "/Foo/ajax/List/7" gives "/ajax" at index 4, then ix 10 after the
            // slash, and dtId "List" ending at the next '/'. A bare "/Foo/ajax" keeps dtId "Ajax".
            // "/ajax" must appear after the first path segment.
            int ix = addInf.indexOf("/ajax", 1);
            int adfl = addInf.length();
            if(ix > 1){
              ix += "/ajax".length();
              String dtId = "Ajax";
              if(adfl > ix){
                if(addInf.charAt(ix) == '/')
                  ++ix;
                if(adfl > ix){
                  int end = addInf.indexOf('/', ix + 1);
                  if(end > 0){
                    dtId = addInf.substring(ix, end);
                  }
                  else{
                    dtId = addInf.substring(ix);
                  }
                }
              }

              try{
                // Reflection calls public no-argument methods named "produce<dtId>Data" and, for
                // map results, "get<dtId>TemplateName". A missing method or any thrown exception
                // ends in 500.
                Object content = getClass().getMethod("produce" + dtId + "Data", EMPTY_ARGS).invoke(this, EMPTY_ARGS);
                if(content instanceof Map){
                  // Map results are rendered like an include, without the wrapper, and the writer
                  // is left open in finally.
                  included = true;


                  Map markup = (Map)content;

                  out = producePage(request, response, session, markup,
                                    adjustTemplateName((String)getClass().getMethod("get" + dtId + "TemplateName", EMPTY_ARGS).
                        invoke(this, EMPTY_ARGS)), flag);
                  return;
                }
                else{
                  applyCaching(request, response);
                  // Non-map results are written raw through toString with the same no-cache
                  // headers, without a template.
                  out = response.getWriter();
                  out.write(content.toString());
                  return;
                }
              }
              catch(Exception ex){
                Logger.error(CLASS_ID, "Problem in Ajax call.", ex);
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.toString());
                return;
              }
            }
          }

          out = producePage(request, response, session, producePageData(), adjustTemplateName(getTemplateName()), flag);
        }
      }
      catch (AccessControlException ac) {
        // report
        Logger.warning(CLASS_ID, "Forbidden error. Access Control Exception:" + ac, null);
        try {
          response.sendError(HttpServletResponse.SC_FORBIDDEN,
                             ACCESS_NOT_GRANTED);
        }
        catch (IllegalStateException ise) {
          Logger.debug(CLASS_ID, "Servant has probably send the response page and has commited the response. Ignoring this exception.", null);
          return;
        }
        return;
      }
      catch (IllegalStateException is) {
        Logger.warning(CLASS_ID, "A writer to produce page data probably already taken as cause of a redirection or some.", null);
      }
      catch (Throwable any) {
        Logger.error(CLASS_ID, "Unhandled exception in servlet.", any);
        try {
          // processError gives subclasses the chance to supply their own error page; null falls
          // back to the dispatcher's message page, with the Referer or "Userlogin" as the way
          // back.
          String str = processError(any);
          if (str == null) {
            out = ( (Dispatcher) servlet).showMessagePage(response, out, 0, "Execution exception",
                "Exception " + any + " in the current page processing", any,
                request.getHeader("Referer") != null ? request.getHeader("Referer") : "Userlogin", null);
          }
          else{
            if(out == null) out = isOutFilterRequired()?new FilterPrintWriter(this, resp.getWriter()): resp.getWriter();
            out.print(str);
          }
        }
        catch (IllegalStateException is) {
          Logger.warning(CLASS_ID, "Could not use a writer to report an exception to a user, probably already taken.", null);
        }
      }
      finally {
        // checkError flushes the writer and reports any earlier write failure; included responses
        // stay open so the including page can keep writing.
        if (out != null) {
          if (out.checkError()) {
            servlet.log(CLASS_ID + ": An error was reported at writing back to server.");
          }
          if (!included) {
            out.close();
          }
        }
        if (runGCAtEnd())
          memMonitorEnd();
      }

      // The request references are dropped only on this path; returns and exceptions taken earlier
      // leave them set until the next serve or setState.
      req = null;
      resp = null;
      servlet = null;
      return;
    }
    else {
      resp.setContentType("text/vnd.wap.wml");//WAP
      getStringParameterValue("wap_session", null, 0);
      throw new RuntimeException("WAP devices not supported");
    }
  }

  private void applyCaching(HttpServletRequest request, HttpServletResponse response){
    if (!isCachingAllowed()) {
        if (Protocol.HTTP_PROTOCOL_VERSIONS[2].equals(request.getProtocol()))
          response.setHeader("Cache-Control", "no-cache");
        else {
          response.setHeader("Pragma", "no-cache");
          response.setIntHeader("Expires", -1);
        }
        String agent = req.getHeader(USER_AGENT);
        // Firefox 1.5 agents get Cache-Control replaced by no-store, since setHeader overwrites an
        // earlier value.
        if (agent != null && agent.indexOf("Firefox/1.5") > 0) {
            response.setHeader("Cache-Control", "no-store");
          }


      }
  }

  void memMonitorBegin() {
    //Gets free memory in bytes
    long memory = Runtime.getRuntime().freeMemory();
    initialMemory = memory;

    Logger.info(CLASS_ID, "Free Memory At The Start of Processing:" + memory + " bytes",
                null);
  }

  void memMonitorEnd() {
    double mem2;
    long memory;
    Runtime runtime = Runtime.getRuntime();
    //Gets free memory in bytes
    memory = runtime.freeMemory();
    Logger.info(CLASS_ID,
                "Free Memory At The End of Processing:" + memory + " bytes",
                null);

    runtime.gc();
    // Used memory is the drop in free memory since memMonitorBegin, taken before the gc call. For
    // example 50 MB free at the start and 30 MB at the end logs 20.0 MB.
    mem2 = (double) (initialMemory - memory) / (1024 * 1024);
    Logger.info(CLASS_ID,
                "Used Memory At The End of Processing:" + mem2 + " MB", null);
    memory = runtime.freeMemory();
    Logger.info(CLASS_ID,
                "Free Memory after Garbage Collection:" + memory + " bytes",
                null);
  }

  void memMonitor(String location) {
    long memory;
    double mem2;

    memory = Runtime.getRuntime().freeMemory();
    // Same difference as memMonitorEnd but in KB, for checkpoints inside a request; it relies on
    // memMonitorBegin having set initialMemory.
    mem2 = (double) (initialMemory - memory) / 1024;
    Logger.info(CLASS_ID,
                "Memory used so far:" + mem2 + " KB at " + location, null);
  }

  protected boolean runGCAtEnd() {
    return false;
  }


  public void setUseWrapper(boolean useWrapper) {
    this.useWrapper = useWrapper;
  }

  protected void addWrapperData(HttpSession session, Map markup) {
    // Responsibilities and info-center data are applied first; then either the logo URL map or the
    // enterprise-name map is added, never both.
    ResponsibilitiesHelper.applyData(session, markup, this);
    InfocenterHelper.applyData(session, markup, this);

    String enterpriselogourl = (String) session.getValue("enterpriselogourl");
    HashMap temp = new HashMap();
    if (enterpriselogourl != null) {
      temp.put(HV_ENTLOGOURL, enterpriselogourl);
      markup.put(HV_ENTLOGO, temp);
    }
    else {
      temp.put(HV_ENTERPRISE_NAME, session.getValue("enterprisename"));
      markup.put(HV_NOENTLOGO, temp);
    }

    // Session timeout is passed to the page in milliseconds, for example 1800 s becomes "1800000".
    // Containers that are not 2.2-capable, or that lack the method, get "-1".
    if (session != null && ((Dispatcher) servlet).is22()) {
      try {
        markup.put("session_timeout", String.valueOf(session.getMaxInactiveInterval() * 1000L));
      }
      catch (NoSuchMethodError ex) {
        markup.put("session_timeout", "-1");
      }
    }
    else
      markup.put("session_timeout", "-1");
  }


  public void setUseLeftNavigWrapper(boolean useLeftNavigWrapper) {
    this.useLeftNavigWrapper = useLeftNavigWrapper;
  }

  protected void applyLeftWrapperData(HttpSession session, HashMap markup) {
    HashMap temp = new HashMap();
    temp.put(HV_USER_NAME, session.getValue("username"));

    // The left navigation bar appears only when enabled on the servant and the session's
    // LEFT_NAVIG value is "Y", compared without regard to case; either way the user name map is
    // placed under the chosen key.
    if (useLeftNavigWrapper && session.getValue("LEFT_NAVIG") != null &&
        ( (String) session.getValue("LEFT_NAVIG")).equalsIgnoreCase("Y")) {
      DashBrdListHelper.applyData(session, markup, this);
      markup.put("LEFT_NAVIG", temp);
    }
    else
      markup.put("NO_LEFT_NAVIG", temp);

  }


  protected boolean isShowingAllowed(HttpSession session) {
    Object[] allowences = getAllowences();
    // No declared allowances, or a session without an allowance map, lets the page show; otherwise
    // any one declared token present in the map is enough.
    if (allowences == null || allowences.length == 0)
      return true;
    HashMap allowanceTokens = (HashMap) session.getValue(ALLOWANCE_SSN);
    if (allowanceTokens == null)
      return true;

    for (int i = 0; i < allowences.length; i++)
      if (allowanceTokens.get(allowences[i]) != null)
        return true;
    return false;
  }

  protected boolean isOutFilterRequired(){return false;}

  protected String doFilter(String str){
    // The shared state array lets the normalizer carry context from one written chunk to the next.
    return AroundData.normalizeHtmlWhitespace(str, state);
  }

  protected PrintWriter producePage(HttpServletRequest request, HttpServletResponse response, HttpSession session,
                                    Map markup, String templateName, TransactionFlag flag) throws IOException, AccessControlException {

    // Null markup with a template is refused with AccessControlException, which serve turns into
    // 403; a null template means the servant produced the response itself, so nothing is rendered.
    if (markup == null && templateName != null) {
      Logger.warning(CLASS_ID, "A servant returned null, \neither servant failed or sent a response directly.", null);
      throw new AccessControlException("A servant returned null, a view of the page is not granted");
    }

    if(templateName == null)
      return null;


    String logoffValue = getStringParameterValue("logoff", null, 0);
    if (logoffValue == null)
      logoffValue = "";


    if (isWapDevice() && !logoffValue.equals("1")) {
      markup.put("wap_session", session.getId());
    }

    if (isWapDevice()) {
      markup.put("base", getDirectory());
    }


    String referer = request.getHeader("Referer");

    // A Referer that contains the DEFAULT_SERVANT value is dropped, so the back link falls through
    // to the cancel page and then to the user's home page.
    if (referer != null && ( (Dispatcher) servlet).getController().getPrivateProperty("DEFAULT_SERVANT") != null &&
        referer.indexOf( ( (Dispatcher) servlet).getController().getPrivateProperty("DEFAULT_SERVANT")) > 0) {
      referer = null;
    }

    if (referer == null) {
      referer = getCancelPage();
    }

    if (referer == null)
      referer = (String) session.getValue("userhomepage");

    markup.put(HV_REFERER, referer);
    // A bare referer set by the servant is kept; otherwise it is the referer with its query string
    // removed.
    if(markup.get(HV_BARE_REFERER) == null)
      markup.put(HV_BARE_REFERER, getBareUrl(referer));
    PageInfo pageInfo = getVisitedInfo(1);
    if (pageInfo != null)
      markup.put(HV_HISTORY_REFERER, pageInfo.getUrl());
    if (flag != null) {
      markup.put(HV_TRANSACTION_ID, flag.getId());
    }

    markup.put(HV_CANCEL, calculateCancelPage(session));

    // Common labels go in first and the servant's own labels after, so a servant label with the
    // same key replaces the common one.
    addLocalizedLabels(markup);
    if (isLabelsNeeded())
      addLabelNames(markup);
    if (isTitleNeeded())
      applyTitle(markup);

    // Wrapper data is added only for top-level wrapped pages; included and unwrapped pages get
    // just the user name and responsibilities.
    boolean useWiki = useWrapper && !included;

    try {
      markup.put(HV_USER_NAME, session.getValue("username"));
      if (useWiki) {
        addWrapperData(session, markup);
      }
      else {
        ResponsibilitiesHelper.applyData(session, markup, this);
      }
    }
    catch (IllegalStateException ise) {
      Logger.warning(CLASS_ID, "Attempt using session data after invalidation.", null);
    }
    if (needUniqueId())
      markup.put(UNIQUE_ID, Integer.toString(UNIQUE_GEN.nextInt()));

    applyCaching(request, response);
    response.setHeader("P3P", "CP=\"CAO ADMa DEVa TAIa IVAa IVDa OUR BUS UNI COM INT\"");

    String cprt = (String)markup.get("label.customize_copyright");
    if(cprt != null && cprt.trim().length() > 0)
      markup.put(COPYRIGHT, cprt);
    else
      markup.put(COPYRIGHT, COPYRIGHT_INFO);

    PrintWriter out = isOutFilterRequired() ? new FilterPrintWriter(this, response.getWriter()) : response.getWriter();

    // The wrapper template is passed only when useWiki is set; locale and time zone come from the
    // values serve loaded from the session.
    TemplateUtils.getTemplateAdapter(templateName).generateResult(
        templateName, getTemplateRootProperty(), markup, out, useWiki ? getWrapperTemplateName() : null
        , null, getLocale(), userTimeZone);
    // Resets the normalizer state so the next page starts clean.
    state[0]=0; state[1]=0;
    return out;

  }

  protected String adjustTemplateName(String templateName){
    return templateName;
  }

  protected void addLocalizedLabels(Map markup) {
    try {
      Controller controller = getController();
      // The common labels bundle is named by COMMON_LABELS. Each key is copied into the markup,
      // and the bundle itself goes under HV_LABELS; any failure is logged and the page goes on
      // without them.
      PropertyResourceBundle commonLabels = (PropertyResourceBundle) controller.getResource(2,
          getLabelResource());
      Enumeration keys = commonLabels.getKeys();
      while (keys.hasMoreElements()) {
        String key = (String) keys.nextElement();
        markup.put(key, commonLabels.getString(key));
      }
      markup.put(HV_LABELS, commonLabels);
    }
    catch (Exception ex) {
      Logger.error(CLASS_ID, "Localized labels have not been added due " + ex, ex);
    }
  }

  protected void addLabelNames(Map markup) {
    ResourceBundle rb = getResource();
    if (rb != null) {
      Enumeration keys = rb.getKeys();
      while (keys.hasMoreElements()) {
        String key = (String) keys.nextElement();
        // Only keys with these four prefixes are copied; other entries stay reachable through the
        // bundle stored under HV_PRIVLABELS.
        if (key.startsWith("label.") || key.startsWith("jsmsg.") || key.startsWith("tooltip.") || key.startsWith("label_"))
          markup.put(key, rb.getString(key));
      }
      markup.put(HV_PRIVLABELS, rb);
    }
  }

  protected void addResource(Map markup, String key) {
    ResourceBundle rb = getResource();
    if (rb != null) {
      // ResourceBundle.getString throws MissingResourceException for an absent key, and it is not
      // caught here; empty values are not added.
      String str = rb.getString(key);
      if (str != null && str.length() > 0)
        markup.put(key, str);
    }
  }

// techical methods

  public static void applyUniqueId(Map markup){
      // Values may be negative, since nextInt covers the whole int range.
      markup.put(UNIQUE_ID, Integer.toString(UNIQUE_GEN.nextInt()));
    }

    public static void applyPositiveUniqueId(Map markup){
    int p = UNIQUE_GEN.nextInt();
    // Negative draws are negated, for example -42 becomes "42".
    markup.put(UNIQUE_ID, Integer.toString(p < 0 ? 0 - p : p));
  }

  protected String calculateCancelPage(HttpSession session) {
    String str;
    // Falls back to the session's "userhomepage" when the servant gives no cancel page.
    return (str = getCancelPage()) != null ? str : (String) session.getValue("userhomepage");
  }

  /**
   * Prepares this servant to produce data for another servant's request without going through
   * serve, and makes sure its session helper and history entry exist.
   */
  protected void setState(HttpServletRequest request, HttpServletResponse response, HttpServlet serv, Map incParametes) {
    req = request;
    resp = response;
    servlet = serv;
    cachedSession = null;
    extraIncludeParameters = incParametes;

    assureSessionHelper(getSession());
  }

  public Map include(String servantName, Map extraParameters) {
    // A query string in the servant name is parsed into parameters. For example "Summary?id=5"
    // gives servant "Summary" with id mapped to {"5"}, merged into any caller map.
    int ix = servantName.indexOf('?');
    if (ix > 0) {
      if (extraParameters != null) {
        extraParameters.putAll(HttpUtils.parseQueryString(servantName.substring(ix + 1)));
      }
      else {
        extraParameters = HttpUtils.parseQueryString(servantName.substring(ix + 1));
      }
      servantName = servantName.substring(0, ix);
    }
    // The included servant works on a copy, so the caller's map is not changed by it and the copy
    // can be cleared afterwards.
    HashMap extraParametersCopy = new HashMap();
    if (extraParameters != null)
      extraParametersCopy.putAll(extraParameters);

    PageServant servant = null;

    try {
      // create a servant
      servant = ( (Dispatcher) servlet).getServant(servantName);

      // Only servants of this class can be included; others yield null. The servant is returned to
      // the dispatcher in finally whether production succeeds or throws.
      if (servant != null && servant instanceof BaseFormProcessor) {
        BaseFormProcessor filter = (BaseFormProcessor) servant;
        filter.setState(req, resp, servlet,
                        extraParametersCopy);

        return filter.producePageData();
      }
    }
    finally {
      if (servant != null) {
        Logger.info(CLASS_ID, "clearing extraIncludeParams", null);
        extraParametersCopy.clear();
        ( (Dispatcher) servlet).returnServant(servantName, servant);
      }

    }
    return null;
  }

  public void displayMessage(Map markup, String type, String jsnam, Throwable th, Object[] params) {
    // A null message id is refused at once, while a null type defaults to ERR_ALERT.
    if (jsnam == null)
      throw new NullPointerException("Message id is null.");
    if (type == null)
      type = ERR_ALERT;

    ResourceBundle rb = getResource();
    String msg = null;

    // Without a bundle, or when the key is missing or empty, the id itself is the message.
    if (rb != null) {
      try {
        msg = rb.getString(jsnam);
      }
      catch (MissingResourceException mre) {
      };
    }
    else
      msg = jsnam;
    if (msg == null || msg.length() == 0)
      msg = jsnam;
    // The throwable text is appended on a new line and logged before formatting. For example
    // "Saved {0}" with params {"x"} becomes "Saved x".
    if (th != null) {
      msg += "\n" + th;
      Logger.error(CLASS_ID, jsnam, th);
    }
    if (params != null)
      msg = MessageFormat.format(msg, params);
    markup.put(type, msg);
  }

  public Dispatcher getDispatcher() { return (Dispatcher) servlet; }
  public ResourceBundle getResource() { return getResource(userLocale); }

  public ResourceBundle getResource(String lang) {
    // Loaded once per request through the controller and cached in textResource; a
    // ResourceException leaves it null, and callers must handle a null bundle.
    if (textResource == null)
      try {
        Controller controller = getController();
        textResource = (PropertyResourceBundle) controller.getResource(2,
            getTextResourceName());
      }
      catch (ResourceException ex) {}
    return textResource;
  }

// to override
  protected String getTextResourceName() {
    // The default bundle name is the simple class name, for example "a.b.UserForm" gives
    // "UserForm".
    String nm = getClass().getName();
    int ix;
    if ((ix = nm.lastIndexOf('.')) > 0)
      nm = nm.substring(ix + 1);

    return nm;
  }

  public StringBuffer getRequestURL() {
    int port = req.getServerPort();
    String scheme = req.getScheme();
    if ("s".equals(getProperty("SECURE_OPTION", null)) && scheme.equalsIgnoreCase("http"))
      scheme = "https";
    String query = req.getQueryString() == null ? "" : ('?' + req.getQueryString());
    return new StringBuffer(scheme).append("://").append(req.getServerName()).
        append(port == 80 || port == 443 ? "" : ':' + String.valueOf(req.getServerPort())).append(req.getRequestURI()).append(query);
  }

  protected String getProperty(String key, String defValue) {
    // Properties are read from the controller's shared private properties, so this is usable only
    // once serve or setState has set the servlet.
    if (servlet != null)
      return ( (Dispatcher) servlet).getController().getPrivateProperties().getProperty(key, defValue);
    else
      throw new IllegalStateException("Servlet reference has not set yet.");
  }

  protected String setProperty(String key, String val) {
    if (servlet != null)
      return (String) ( (Dispatcher) servlet).getController().getPrivateProperties().setProperty(key, val);
    else
      throw new IllegalStateException("Servlet reference hasn't set yet.");
  }

  protected void redirect(HttpServletRequest request, HttpServletResponse response, String page) throws IOException {
    // A null or empty target sends 204 No Content instead of a redirect.
    if (page != null && page.length() != 0)
      response.sendRedirect(page);
    else
      response.setStatus(HttpServletResponse.SC_NO_CONTENT); // no redirection
  }

  /**
 *
 * @param any Throwable
 * @return String returns a page to be displayed to the user.
 */
  protected String processError(Throwable any) { return null; }
  /**
   * Hooks for subclasses: a login form skips the logged-path check and may submit on a new
   * session, and an error form gets no sign-on redirects.
   */
  protected boolean isLoginForm() { return false; }
  protected boolean isErrorForm() { return false; }
  protected String getNoParametersPage() { return null; }

  SessionHelper getSessionData() {
    HttpSession session;
    Object csm;
    try {
      if (!isWapDevice())
        session = getSession();
      else {
        csm = getStringParameterValue("wap_session", null, 0);
        if (csm == null) {
          session = req.getSession(false);
        }
        else {
          session = (HttpSession) wapSession.get(csm);
        }
      }
      // Each servant class keeps its own helper in the session under its class name; a missing
      // session is caught as NullPointerException and gives null.
      return (SessionHelper) session.getValue(this.getClass().getName());
    }
    catch (NullPointerException ex) {
      return null;
    }
  }

  private void assureSessionHelper(HttpSession session) {
    // The helper is created on first use and bound to the session under the servant class name.
    SessionHelper helper = (SessionHelper) session.getValue(getClass().getName());

    if (null == helper) {
      Logger.debug(CLASS_ID, "New value for " + getClass().getName() + " in session.", null);
      session.putValue(getClass().getName(), helper = new SessionHelper(this));
    }

    UrlHistory history = (UrlHistory) session.getValue("##url_history$$");
    if (history == null) {
      if (historySize < 0) {
        try {
          // URL_HISTORY_SIZE is read once per instance; a missing or non-numeric value gives 20.
          historySize = Integer.parseInt(getProperty("URL_HISTORY_SIZE", Integer.toString(20)));
        }
        catch (Exception nfe) {
          historySize = 20;
        }
      }

      session.putValue("##url_history$$", history = new UrlHistory(historySize));
    }
    // Every call records the current page, including calls made through getSession(true) and
    // setState.
    history.add(getPageInfo());
  }

  HttpSession getSession(boolean create) {
    HttpSession session_new;
    Object csm;

    if (!isWapDevice()) {
      if(create)
        Logger.debug(CLASS_ID, "Requested a new session.", null);
      session_new = req.getSession(create);
    }
    else {
      Logger.debug(CLASS_ID, "Session management for WAP.", null);
      csm = getStringParameterValue("wap_session", null, 0);
      if (csm == null) {
        session_new = req.getSession(create);
      }
      else {
        session_new = (HttpSession) wapSession.get(csm);
      }
    }

    // Only a created session gets its helper ensured; the result is cached so later getSession()
    // calls in this request skip the request lookup.
    if (create)
      assureSessionHelper(session_new);
    synchronized(this){
      cachedSession = session_new;
    }
    return session_new;
  }

  public HttpSession getSession() {
    synchronized(this){
      // Returns the cached session if one was found earlier in this request, otherwise looks it up
      // without creating one.
      if(cachedSession != null)
        return cachedSession;
    }
    return getSession(false);
  }

  String getDirectory() {
    StringBuffer buf = new StringBuffer();
    buf = HttpUtils.getRequestURL(req);
    if (buf == null)
      return null;
    String str = new String(buf);
    return str.substring(0, str.lastIndexOf("/") + 1);
  }

  public String getStringParameterValue(String param) {
    return getStringParameterValue(param, null, 0);
  }

  public String getStringParameterValue(String paramName, String dflt, int pos) {
    String[] params;
    params = req.getParameterValues(paramName);
    // Request values win over include parameters. With a charset set, the value is re-decoded from
    // ISO-8859-1 bytes into that charset; if the charset is unsupported, the value is returned as
    // received, trimmed.
    if (params != null && params.length > pos) {
      if (charSet != null) {
        try {
          return new String(params[pos].getBytes("iso-8859-1"), charSet).trim();
        }
        catch (UnsupportedEncodingException ex) {
        }
      }
      return params[pos].trim();
    }

    if (extraIncludeParameters != null) {
      Object dd = extraIncludeParameters.get(paramName);
      // An include value may be a String[] from a parsed query, taken at pos, or a plain String
      // returned as is.
      if (dd instanceof String[])
        dd = ((String[]) dd).length > pos ? ((String[]) dd)[pos] : null;
      if (dd != null)
        return (String) dd;
    }
    return dflt;
  }

  /** The first value of the parameter, as getStringParameterValue(paramName, dflt, 0). */
  public String getStringParameterValue(String paramName, String dflt, boolean multiple) {
    return getStringParameterValue(paramName, dflt, 0);
  }

  /** The first value of the parameter, as getIntParameterValue(param, dflt, 0). */
  public int getIntParameterValue(String param, int dflt, boolean multiple) {
    return getIntParameterValue(param, dflt, 0);
  }

  /** The first value of the parameter, as getLongParameterValue(param, dflt, 0). */
  public long getLongParameterValue(String param, long dflt, boolean multiple) {
    return getLongParameterValue(param, dflt, 0);
  }

  public String[] getStringParameterValues(String paramName) {
    String[] sa = req.getParameterValues(paramName);
    if (sa != null && charSet != null) {
      String[] mod = new String[sa.length];
      for (int i = 0; i < sa.length; i++) {
        try {
          // Blank values are only trimmed; others are re-decoded from ISO-8859-1 bytes into the
          // request charset.
          mod[i] = sa[i].trim().length() == 0 ? sa[i].trim() : new String(sa[i].getBytes("iso-8859-1"), charSet).trim();
        }
        catch (UnsupportedEncodingException ex) {
        }
      }
      return mod;
    }
    return sa;
  }

  public int[] getIntParameterValues(String paramName, int defVal) {
    String[] pv = getStringParameterValues(paramName);
    if (pv == null)
      return null;

    // Each unparsable entry becomes defVal, for example {"3","x"} with defVal 0 gives {3, 0}; a
    // missing parameter gives null.
    int[] ans = new int[pv.length];
    for (int i = 0; i < pv.length; i++) {
      try {
        ans[i] = Integer.parseInt(pv[i]);
      }
      catch (NumberFormatException exc) {
        ans[i] = defVal;
      }
    }
    return ans;
  }

  public String getCookieValue(String name, String defv) {
    String str = defv;
    Cookie[] cks = req.getCookies();
    // Returns the first cookie with the given name, or defv when there is no match or no cookies
    // at all.
    if (cks != null)
      for (int i = 0; i < cks.length; i++) {
        Cookie ck = cks[i];
        if (name.equals(ck.getName())) {
          str = ck.getValue();
          break;
        }
      }
    else
      return defv;
    return str;
  }

  public void putCookieValue(String name, String value) {
    // A null value sets no cookie.
    if (value != null)
      resp.addCookie(new Cookie(name, value));
  }

//set additonal param if parameter is unset
  public int getIntParameterValue(String param, int dflt, int pos) {
    // Request values are parsed directly, without charset conversion; a non-number gives dflt.
    String[] params = req.getParameterValues(param);

    if (params != null && params.length > pos) {
      try {
        return Integer.parseInt(params[pos]);
      }
      catch (NumberFormatException ne) {
        return dflt;
      }
    }
    else {
      if (extraIncludeParameters != null) {
        Object dflValue = extraIncludeParameters.get(param);
        // Include parameters from a query string are String[] and are parsed at pos; any other
        // non-null value must be an Integer.
        if (dflValue instanceof String[]) {
          try {
            return Integer.parseInt(getStringParameterValue(param, "", pos));
          }
          catch (NumberFormatException ne) {
            return dflt;
          }
        }
        if (dflValue != null)
          return ((Integer) dflValue).intValue();
      }
    }
    return dflt;
  }

  public long getLongParameterValue(String param, long dflt, int pos) {
    String[] params = req.getParameterValues(param);

    // Reads only the request, not include parameters, and gives dflt for a missing position or a
    // non-number.
    if (params != null && params.length > pos) {
      try {
        return Long.parseLong(params[pos]);
      }
      catch (NumberFormatException ne) {
        return dflt;
      }
    }
    return dflt;
  }

  public double getDoubleParameterValue(String param, double dflt, int pos) {
    String[] params = req.getParameterValues(param);

    if (params != null && params.length > pos) {
      try {
        // The charset conversion matches getStringParameterValue; after an unsupported charset the
        // raw value is parsed instead.
        if (charSet != null) {
          try {
            return new Double(new String(params[pos].getBytes("iso-8859-1"), charSet).trim()).doubleValue();
          }
          catch (UnsupportedEncodingException ex){
          }
        }
        return new Double(params[pos]).doubleValue();
      }
      catch (NumberFormatException ne) {
        return dflt;
      }
    }
    return dflt;
  }

  public boolean isThreadSafe() {
    return true;
  }

  public boolean isThreadFriendly() {
    return false;
  }

  public int getLoadWeight() {
    return 0;
  }
  public Object getOverloadRedirect() {
    return null;
  }

  public String getCharSet() {
    return charSet;
  }

  public static String getBareUrl(String urlLine){
    if(urlLine == null)
      return null;
    int idx = urlLine.indexOf('?');
    // Cuts at the first '?', for example "page?a=1" gives "page"; null gives null.
    return  idx < 0 ? urlLine : urlLine.substring(0, idx);
  }

  protected boolean isRequestedPageCanceling(){
    return false;
  }

  protected boolean isTransactional(){
    return false;
  }

  protected boolean hasCustomTransactionCheck(){
    return false;
  }

  protected boolean hasTransactionFinished(){
    // True only for a transactional servant with a custom check, after serve has seen a repeated
    // submit of an already accepted transaction.
    return isTransactional() && hasCustomTransactionCheck() ? transactionFinished : false;
  }

  protected boolean isRequestFromZapletEmail()
  {
    // Either parameter x_zaplet or zaplet set to "1" or "true", the latter compared without regard
    // to case, marks the request.
    boolean v2 = false;
    String v1 = getStringParameterValue(PV_ZAPLET);
    if ( ("1".equals(v1)) || ("true".equalsIgnoreCase(v1)) ) {
      v2 = true;
    }
    v1 = getStringParameterValue("zaplet");
    if ( ("1".equals(v1)) || ("true".equalsIgnoreCase(v1)) ) {
      v2 = true;
    }
    return v2;
  }
  /**
   * Per-servant session slot, a HashMap that subclasses can fill with form state; serve removes it
   * after a successful submit or a cancel.
   */
  static class SessionHelper extends HashMap implements HttpSessionBindingListener {
    private final BaseFormProcessor processor;
    SessionHelper(BaseFormProcessor filter) {
      processor = filter;
    }
    public void valueBound(HttpSessionBindingEvent ev) {
    }
    public void valueUnbound(HttpSessionBindingEvent ev) {
    }
  }

  private TransactionFlag checkForTransaction(HttpSession session){
    // Only transactional servants with a session get a flag. A form without a transaction id gets
    // a fresh generated id, so its flag is always new.
    if(isTransactional() && session != null){
      String tId = getStringParameterValue(HV_TRANSACTION_ID, null, 0);
      if(tId == null){
        tId = "TID-" + System.currentTimeMillis() + '-' + Math.random(); //fake id
        Logger.warning(CLASS_ID, "Form transaction requested but transaction id is missed in form. New Id set to " + tId, null);
      }
      TransactionFlag  flag;
      LeaseCache cache;
      // The per-session cache is created under the session lock, and the flag lookup runs under
      // the cache lock, so two concurrent submits with the same id share one flag.
      synchronized(session){
        cache = (LeaseCache)session.getValue("$$transactions list");
        if(cache == null){
          session.putValue("$$transactions list", cache = new LeaseCache());
        }
      }
      synchronized(cache){
        flag = (TransactionFlag)cache.get(tId);
        if(flag == null){
          flag = new TransactionFlag(tId);
          cache.put(tId, flag);
        }
      }
      return flag;
    }
    return null;
  }

  /**
   * Passes all text written through this path to the servant's doFilter before it reaches the
   * wrapped writer.
   */
  static class FilterPrintWriter extends PrintWriter {
    private final BaseFormProcessor processor;
    public FilterPrintWriter(BaseFormProcessor f, Writer w){
      super(w);
      processor = f;
    }

    /**
     * The third argument is used as a character count, as in Writer.write, not as an end index.
     */
    public void write(char[] ch, int start, int end) {
      write(new String(ch, start, end));
    }

    public void write(String s, int start, int end) {
      // Each chunk is filtered separately; the servant's state array carries context across
      // chunks.
      s = processor.doFilter(s.substring(start, start + end));
      super.write(s, 0, s.length());
    }
  }

  protected SignonAgent getSignonAgent(){
    if(cacheSignonAgent != null)
      return cacheSignonAgent;

    // SIGNON_AGENT names the agent class, instantiated by reflection and initialised with the
    // controller properties; any failure is logged and treated as no agent, so no sign-on is done.
    String signonAgentClass = getProperty("SIGNON_AGENT", null);
    if(signonAgentClass != null){
      try{
        SignonAgent agent = (SignonAgent)Class.forName(signonAgentClass).newInstance();
        agent.init( ((Dispatcher)servlet).getController().getPrivateProperties());
        if(agent.isReenterable())
          cacheSignonAgent = agent;
        return agent;

      }
      catch(Throwable th){
        Logger.debug(CLASS_ID, "Couldn't instantiate signon agent.", th);
      }
    }
    else
      return null;
    return null;
  }

  protected boolean signonCheck(HttpSession session) throws SignonException{
    String token = null;
    SignonAgent agent = getSignonAgent();

    if(agent != null){
      // An agent that requires a secure transport rejects non-https requests with code -14.
      if(agent.isSecureRequired() && !req.getScheme().equalsIgnoreCase("https"))
        throw new SignonException("SSL Protocol required.", -14, null);

      // The token is looked up in the agent's cookie first, then its header, then its request
      // parameter; the first non-null wins.
      if(agent.getCookieName() != null)
        token = getCookieValue(agent.getCookieName(), null);
      if(token == null && agent.getHeaderName() != null)
        token = req.getHeader(agent.getHeaderName());
      if(token == null && agent.getParameterName() != null)
        token = getStringParameterValue(agent.getParameterName(), null, 0);

      if(token != null){
        Logger.debug(CLASS_ID, "Found token :" + token, null);
        Properties props = null;
        Connection conn = null;
        try{
          if( (props = agent.validateToken(token, getController().getPrivateProperties()))!= null ){
            if(props.getProperty("userlogin") != null){
              // A session already logged in as the token's user is accepted without a database
              // call. A different user causes the session to be invalidated and a new one to be
              // created before the new user is signed on.
              if(session.getValue("userlogin") != null){
                if(props.getProperty("userlogin").equals(session.getValue("userlogin")))
                  return true;
                //destroy the session -- new user
                Logger.debug(CLASS_ID, "Invalidation session, another user...", null);
                session.invalidate();
                session = getSession(true); //force to create new session
              }
              conn = getDefaultConnection(CLASS_ID, true);
              Logger.debug(CLASS_ID, "Signing on user " + props.getProperty("userlogin") + " in " + props.getProperty("enterprisename"), null);
              // The session is filled from the database using the remote address (or host) and the
              // user agent; failure raises code -2 with the agent's error page.
              if (!SignonHelper.fillSession(new DataAccess.DataAccessConn(conn, getDefaultDA()), props.getProperty("userlogin"),
                  props.getProperty("enterprisename"), req.getRemoteAddr()!= null?req.getRemoteAddr(): req.getRemoteHost(),
                  req.getHeader("User-Agent") != null?req.getHeader("User-Agent"):"User-Agent Unknown", session, getController().getPrivateProperties())){
                throw new SignonException(null, -2, props.getProperty("error_page"));
              }
              return true;
            }
            else{
              // Code -13 means the token was refused or named no user, and -10 means a connection
              // or other failure; error_page is passed on when the agent returned properties.
              throw new SignonException(null, -13, props!= null? (props.getProperty("error_page")) : null);
            }
          }
          else
            throw new SignonException(null, -13, null);
        }
        catch(SignonException se){
          throw se;
        }
        catch(java.sql.SQLException se){
          Logger.error(CLASS_ID, "Problem to get a connection.", se);
          throw new SignonException(null, -10, props != null ? props.getProperty("error_page") : null);
        }
        catch(Exception ex){
          throw new SignonException(null, -10, props != null ? props.getProperty("error_page") : null);
        }
        finally{
          // The connection is handed back whatever the outcome, including when none was obtained.
          returnConnection(conn);
        }
      }
    }
    // False means no agent or no token was found, and serve then requires a session already logged
    // on this servlet path.
    return false;
  }

  protected PageInfo getPageInfo(){
    try{
      String foundPart = getClass().getName();
      int idx;

      if((idx = foundPart.lastIndexOf('.')) > 0){
        foundPart = foundPart.substring(idx + 1);
      }

      // Records the full request URL and the simple class name; any failure, such as a malformed
      // URL, gives null and the history stores that.
      return new PageInfo(new URL(getRequestURL().toString()), foundPart);
    }
    catch(Exception ex){
      return null;
    }
  }

  PageInfo getVisitedInfo(int i) {
    try{
      UrlHistory history = (UrlHistory) getSession().getValue("##url_history$$");
      // Returns the entry at index i, or null when the history is shorter, missing, or the session
      // has been invalidated.
      if( history != null && i < history.getSize() )
        return history.get(i);
      return null;
    }
    catch(IllegalStateException ex){
      return null;
    }
  }

  /**
 *
 * @param servantName String
 * @param offset int
 * @param equalOrDiff boolean if <code>true</code> searching for equal name otherwise different
 * @return PageInfo
 */
  public PageInfo lookupVisitedInfo(String servantName, int offset, boolean equalOrDiff){
    // Scans from offset. With equalOrDiff true it returns the first entry whose servant equals the
    // name, otherwise the first that differs, and it sets the entry's index. A null entry ends the
    // search.
    if(servantName == null)
      return null;
    UrlHistory history = (UrlHistory)getSession().getValue("##url_history$$");
    PageInfo info = null;
    if( history != null && offset < history.getSize()){
      for(int i = offset; i < history.getSize(); i++){
        info = history.get(i);
        if(info == null)
          return null;
        if(servantName.equals(info.getServant())){
          if(equalOrDiff){
            info.setIndex(i);
            return info;
          }
        }
        else{
          if(!equalOrDiff){
            info.setIndex(i);
            return info;
          }
        }
      }
    }
    return null;


  }

  public Locale getLocale(){
    // Built from the locale string loaded from the session in serve.
    return AroundString.localeFromString(userLocale);
  }

  public TimeZone getTimeZone(){
    return userTimeZone;
  }

  protected String getErrorPage(){
    // Defaults to the page used after a successful submit.
    return getSubmitPage();
  }

  protected String getLabelResource(){
    return getProperty("COMMON_LABELS", null);
  }

  protected boolean isLabelsNeeded(){
    return true;
  }

  protected boolean isCachingAllowed(){
    return false;
  }

  protected boolean isTitleNeeded(){
    return true;
  }

  public String getResourceMsg(String itemKey){
    String msg=null;
    boolean itemFound = false;
    // Throws MissingResourceException for an absent key; an empty value is logged as an error and
    // still returned.
    msg = getResource().getString(itemKey);
    if(msg != null && msg.length()>0){
      itemFound = true;
    }
    if(!itemFound)
      Logger.error(CLASS_ID,"Failed to get item("+itemKey+")"+"from Resource file "+this.getClass().getName()+")",null);
    return msg;
  }

  public String getCommonLabel(String key){
    // Rebuilds the whole common-label map on each call and returns only the requested key, or
    // null.
    HashMap map = new HashMap();
    addLocalizedLabels(map);
    if(map.containsKey(key))
      return (String)map.get(key);
    else return null;
  }

  public String getQueryString(String queryId, Object[] params) throws DataAccessException{
    // The driver supplies a MessageFormat pattern for the query id, and the parameters are filled
    // in, for example {0} replaced by params[0].
    return MessageFormat.format(getDefaultDA().getQueryString(queryId), params);
  }
}
