/*
 * Handles a login form. producePageData fills the data the login template shows, validateFormData
 * signs the user on from the submitted form, and getSubmitPage, getCancelPage and getTemplateName
 * choose where the response goes. The form methods store per-request values in the fields
 * openPage, taskId, dashId and redirected, and the page-choosing methods read them afterwards, so
 * a form method must run first. The session value "logged" and the remembered-login cookie link
 * the two form methods: a successful sign-on writes both, and the next form render reads them
 * back. Enterprise and language lists come from database queries, and the pooled connection is
 * returned in a finally block.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.SignonAgent;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.servlet.LoginErrors;
import com.fendatix.systemi.constant.Session;
import com.fendatix.systemi.sql.NLSHelper;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.SignonException;
import com.fendatix.systemi.sql.SignonHelper;
import com.fendatix.util.Codecs;
import com.fendatix.util.HttpUtils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public final class Userlogin extends BaseFormProcessor        
                             implements Session, LoginErrors  {

  /**
   * Session attribute name under which validateFormData stores a LoggerOut for the signed-on user,
   * but only when the sign-on left an auditrecordid in the session.
   */
  public static final String LOGOUT_AUDIT = "Logout-Audit";
  public static final String DEFAULT_ENTERPRISE_PAGE = "/index.html";
  /**
   * Stored in the session as screenwidth when the submitted form carries no screenwidth value.
   */
  public static final String DEFAULT_SCREEN_WIDTH = "800";
  /**
   * Name of the cookie that remembers the last login and enterprise. validateFormData writes it as
   * base64 of login=...&enterprise=..., and producePageData decodes it to prefill the form.
   */
  public static final String MS_COOKIE_NAME = "FendaTix";
  private static final String CLASS_ID="Userlogin";

  /**
   * Keys of the page-data map that the login template reads. HV_ENTERPRISE is also the request
   * parameter name and a field name inside the remembered-login cookie.
   */
  static final String HV_ERROR = "error";
  static final String HV_ETERPRISE_SEC = "showent";
  static final String HV_PARAM_SEC = "hideent";
  static final String HV_ENTFIELD_TYP = "intype";
  static final String HV_ENT_TITLE = "enttitle";
  static final String HV_SHOW_LANG = "showlang";
  static final String HV_HIDE_LANG = "hidelang";
  static final String HV_LANGS = "languages";
  static final String HV_LOGIN = "login";
  static final String HV_LOCALE = "locale";
  static final String HV_PASSWORD = "password";
  static final String HV_OPEN_PAGE = "open";
  static final String HV_FREE_PARAMETERS = "free_parameters";
  static final String HV_ADMIN = "admin";
  static final String HV_TEMPLATE = "loginTempl";
  static final String HV_TOOL = "tool";
  public static final String HV_ENTERPRISE = "enterprise";
  protected static final String HDR_ERROR = "Error";
    
  // mapping of default pages indexes and responsibilities
  static final Integer[] DEF_PAGE_TO_RESP_MAP = {
         null,
         null,
         ResponsibilitiesHelper.MANAGE_DASHBOARDS,
         ResponsibilitiesHelper.MANAGE_TASKS, 
         ResponsibilitiesHelper.MANAGE_ALERTS, 
         ResponsibilitiesHelper.MANAGE_METRICS , 
         ResponsibilitiesHelper.MANAGE_ONDEMAND, 
         ResponsibilitiesHelper.MANAGE_USERS, 
         ResponsibilitiesHelper.MANAGE_COMPANIES, 
         ResponsibilitiesHelper.MANAGE_DATA, 
         ResponsibilitiesHelper.MANAGE_ASSIGNMENTS,
         ResponsibilitiesHelper.MANAGE_DOCUMENTS
  };

  /**
   * Values of the open parameter that getSubmitURL turns into concrete target URLs.
   */
  private static final String SHOW_TASK = "Showtask";
  private static final String SHOW_DASH = "Showdash";
  public static final String SHOW_INFOLET = "Pushinfolet";


  /**
   * Per-request state that the form methods set and that getSubmitPage and getSubmitURL read later
   * in the same request.
   */
  String openPage = null;
  String taskId = null;
  String dashId = null;

  /**
   * Redirected to the destination page or not
   */  
  protected boolean redirected;

  public Userlogin(){
    setUseWrapper(false);
  }

  /**
   * Builds the page data for the empty login form. The result is the session data map with error,
   * login, enterprise and language sections added. It returns early after a redirect when the user
   * is already signed on. It returns null when the connection setup reports a configuration error,
   * in which case an error page has already been written.
   */
  HashMap producePageData(){
    HashMap pageData = getSessionData();
    // The en_US default applies only while the form is built. The locale is read again without
    // this default just before returning.
    userLocale = getStringParameterValue("locale", "en_US", 0);
    
    redirected = false;
    // The password is never echoed back into the form.
    pageData.put(HV_PASSWORD, null);
    pageData.put(HV_TOOL, new HttpUtils());
    pageData.put(HV_OPEN_PAGE, getStringParameterValue(HV_OPEN_PAGE, 
                               null, 0));
    // The raw query string travels through the form as free_parameters, so validateFormData can
    // rebuild the same open-page URL.
    pageData.put(HV_FREE_PARAMETERS, req.getQueryString());

    openPage = getStringParameterValue(HV_OPEN_PAGE, null, 0);
    if (openPage != null && openPage.length() > 0) {
       // The whole query string is appended, including the open parameter itself. Example:
       // open=Showdash&dash_id=5 gives Showdash?open=Showdash&dash_id=5.
       openPage = openPage + '?' + req.getQueryString();
    }


    taskId = getStringParameterValue("task_id");
    dashId = getStringParameterValue("dash_id");
    
  
    // The session value "logged" holds the servlet path of an earlier sign-on. When it is null,
    // the form shows no error.
    if (isSupportedBrowser()) {
      String logged = (String)getSession().getValue("logged");
      if (logged == null) {
        pageData.put(HV_ERROR, null);
      } else {
        // A sign-on through this same servlet path counts as already logged here. Any other path
        // produces the already_logged_to_another message.
        if (req.getServletPath().equalsIgnoreCase(logged)) {
          // Without a signon agent, the user sees the already_logged message with the submit page
          // filled in. With an agent, the user is sent straight to the submit page.
          if (getSignonAgent() == null) {
            pageData.put(HV_ERROR, MessageFormat.format(getResource().getString("already_logged"),
                                                        getSubmitPage()));
          } else {
            redirected = true;
            try {
              redirect(req, resp, getSubmitPage());
              // Returning here skips the cookie and database work. Because redirected is true,
              // getTemplateName then returns null.
              return pageData;
            } catch (IOException ioe) {
              // If the redirect fails, it is only logged and the form is built as usual.
              Logger.error(CLASS_ID, "An exception at redirect attempt.", ioe);
            }
          }                                   
        } else {
          pageData.put(HV_ERROR, getResource().getString("already_logged_to_another"));
        }
      }  
    } else {
      pageData.put(HV_ERROR, getResource().getString("wrong_browser"));
    }
    // Scans every cookie. If several have the remembered-login name, the last one wins.
    Cookie[] cookies = req.getCookies();
    String ms_cookie = null;
    if (cookies != null) {
      for (int i = 0; i < cookies.length; i ++) {
        if (MS_COOKIE_NAME.equals(cookies[i].getName())) {
          ms_cookie = cookies[i].getValue();
        }
      }
    }
    String login = "";
    String enterprise = null;
    if (ms_cookie != null) {
       // The decoded text is split on '&' and then on '='. Example: login=jdoe&enterprise=Sales
       // yields login jdoe and enterprise Sales. A pair without '=' leaves its value null, and for
       // a=b=c only b is kept.
       String tmp = Codecs.base64Decode(ms_cookie, "UTF-8");
       StringTokenizer st = new StringTokenizer(tmp, "&");
       while (st.hasMoreTokens()) {
         tmp = st.nextToken();
         StringTokenizer data = new StringTokenizer(tmp, "=");
         String key   = null;
         String value = null;
         if (data.hasMoreTokens()) {
           key = data.nextToken();
           if (data.hasMoreTokens()) {
             value = data.nextToken();
           }
         }
         if (HV_LOGIN.equals(key)) {
           // If the pair had no value, login becomes null and is put into the page data as null.
           login = value;
         } else if (HV_ENTERPRISE.equals(key)) {
           enterprise = value;
         }
       } // end of while (st)
    }
    pageData.put(HV_LOGIN, login);
    Connection conn = null;
    try {
      try {
        // A SQLException is only logged and leaves conn null, which the check below turns into the
        // not_connected message. An IllegalArgumentException instead writes a 500 message page and
        // returns null, so no form is built.
        conn = getDefaultConnection(CLASS_ID, false);
      } catch (java.sql.SQLException sqle) {
        Logger.error(CLASS_ID, "get connection", sqle);
      } 
      catch (java.lang.IllegalArgumentException ile) {
        try {
          ((Dispatcher)servlet).showMessagePage(resp, null, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                                   "Error", "Configuration file is corrupted or your license is invalid", null, req.getHeader("Referer"),  null);                                 
        } catch (IOException e) {}
        return null;
      }

      if (conn == null) {
        // Replaces any browser or already-logged error set above, and sets HV_ADMIN to TRUE for
        // the template.
        pageData.put(HV_ERROR, MessageFormat.format(getResource().getString("not_connected"), getDefaultDA()));
        pageData.put(HV_ADMIN, Boolean.TRUE);
        return pageData;
      }

      // With the enterprise list shown, the enterprise from the cookie is preselected. Otherwise a
      // single enterprise field is prepared.
      if (isShowEnterprises(servlet)) {
        applyEnterprises(conn, pageData, enterprise);
      } else {
        HashMap ent_param = new HashMap();
        // A request parameter wins over the cookie value. With neither, the template gets a
        // visible text field; otherwise the name is carried in a hidden field.
        String pname = getStringParameterValue(HV_ENTERPRISE, enterprise, 0);
        if ((pname == null) || (pname.length() == 0)) {
          ent_param.put(HV_ENTFIELD_TYP, "text");
          ent_param.put(HV_ENT_TITLE, ent_param);
        } else {
          ent_param.put(HV_ENTERPRISE, pname);
          ent_param.put(HV_ENTFIELD_TYP, "hidden");
        }
        pageData.put(HV_PARAM_SEC, ent_param);
      }

      // Each locale entry is a HashMap with a "locale" key. The entry equal to the request's
      // locale is marked selected. An empty or null list hides the language section.
      List locs = NLSHelper.getNLSHelper().getLocales(conn);
      HashMap lang = new HashMap();
      lang.put(HV_LOCALE, userLocale);
      if (locs != null && locs.size() > 0) {
        lang.put(HV_LANGS, locs);
          // mark the current locale to be selected as default
        for (int i = 0; i < locs.size(); i ++) {
          HashMap t = (HashMap) locs.get(i);
          String l = (String) t.get("locale");
          if ((l != null) && l.equals(userLocale)) {
            t.put("selected", "selected");
          }
        }
        pageData.put(HV_SHOW_LANG, lang);
      } else {
          // hide langs section
        pageData.put(HV_HIDE_LANG, lang);
      }
    } finally {
      // Runs on every exit from the try, including the not_connected return.
      returnConnection(conn);
    }

    // The locale is read again without the en_US default, so the value reflects only what the
    // request sent.
    userLocale = getStringParameterValue("locale");

    return pageData;
  }

  /**
   * Signs the user on from the submitted form. It returns null after a successful sign-on and
   * after the password- or signature-expiry redirects, so no form is redisplayed. On any other
   * failure it returns the page data with an error message and the form sections restored.
   */
  HashMap validateFormData(){
    userLocale = getStringParameterValue("locale", "en_US", 0);

    String login = getStringParameterValue(HV_LOGIN, "", 0);
    // an event's link of the messenger's list signs on with the password that the list keeps
    Object listed = getSession().getValue(Eventslist.SESSION_PASSWORD);
    // A submitted password parameter takes precedence over the one stored in the session.
    String password = getStringParameterValue(HV_PASSWORD, listed != null ? (String) listed : "", 0);
    String enterpriseName = getStringParameterValue(HV_ENTERPRISE, "", 0);

    HttpSession httpSession = req.getSession(false);

    // if session has already expired, recreate it
    if(null == httpSession) {
      // A new session is created when the old one has expired, so the session values below can
      // always be written.
      httpSession = req.getSession(true);
    }

    redirected = false;

    // Removes sessdashentlist from the session, so no value set before this sign-on carries over.
    httpSession.removeValue("sessdashentlist");
    httpSession.putValue("screenwidth", 
       getStringParameterValue("screenwidth", DEFAULT_SCREEN_WIDTH, 0));

    HashMap pageData = getSessionData();
    if (pageData == null) {
      pageData = new HashMap();
    } else {
      // Clears the error from the previous render, so it does not appear again after this submit.
      pageData.remove(HV_ERROR);
    }
    pageData.put(HV_TOOL, new HttpUtils());
    openPage = getStringParameterValue(HV_OPEN_PAGE, null, 0);
    if (openPage != null && openPage.length() > 0) {
      // free_parameters holds the query string that producePageData captured. Example: open=X with
      // free_parameters a=1 gives X?a=1. An empty value still leaves a trailing '?'.
      openPage = openPage + '?' + getStringParameterValue(HV_FREE_PARAMETERS,
                                                                        "", 0);
    }

    Connection conn = null;
    try {
      conn = getDefaultConnection(CLASS_ID, false);
      if (conn == null) {
        pageData.put(HV_ERROR, 
             MessageFormat.format(getResource().getString("not_connected"),
                                  new Object[]{})
                      );
        // Throwing sends control to the catch block. The not_connected message already in pageData
        // is kept there, because that block only adds a message when none is set.
        throw new Exception("Database connection not available.");
      }
      // allowance and logged are cleared before signing on, so a failed attempt leaves the session
      // not marked as logged.
      httpSession.removeValue("allowance");

      httpSession.removeValue("logged");

      // Returns the user id or throws. A SignonException carries the error code that is mapped to
      // a message below. The remote address falls back to the host name, and a missing User-Agent
      // is replaced by a fixed text.
      int userId = SignonHelper.signon(conn, 
                           login, 
                           enterpriseName, 
                           password, 
                           (req.getRemoteAddr() != null ? req.getRemoteAddr() : req.getRemoteHost()), 
                           (req.getHeader("User-Agent") != null ? req.getHeader("User-Agent") : "User-Agent Unknown"),
                           httpSession,
                           ((Dispatcher)servlet).getController().getPrivateProperties());
      Logger.debug(CLASS_ID, "User "+userId+" signed as " + httpSession.getValue("userid"), null);
      // The default page is recomputed when the session has no home page, or when the home page is
      // the entry at index 1 of DEFAULT_PAGE_NAMES and the info center flag for this user is
      // FALSE.
      if (httpSession.getValue("userhomepage") == null ||
          ( httpSession.getValue("userhomepage") == Session.DEFAULT_PAGE_NAMES[1] && 
          (InfocenterHelper.getInfocenFlagForUser(conn, userId+"") == Boolean.FALSE))){
          fillDefaultPage(httpSession);
      }
      // When the home page is still the index-1 entry, fillInfocenRenderPage may replace it with
      // the info center page.
      if (httpSession.getValue("userhomepage") != null &&
          httpSession.getValue("userhomepage") == Session.DEFAULT_PAGE_NAMES[1]){
          fillInfocenRenderPage(httpSession, conn);
      }

      // Marks the session as signed on. producePageData compares this path with the current
      // servlet path to detect an existing sign-on.
      httpSession.putValue("logged", req.getServletPath());

      Long recid = (Long)httpSession.getValue("auditrecordid");
      if(recid != null) {
        // register the session for log-out audit trigger
        httpSession.putValue(LOGOUT_AUDIT, new LoggerOut(userId,
                                               recid, servlet));
      }
      // Example: login jdoe and enterprise Sales give base64 of login=jdoe&enterprise=Sales.
      // producePageData decodes this on the next form render.
      String cval = Codecs.base64Encode("login=" +
                                    login + "&enterprise=" + enterpriseName, "UTF-8").trim();
      Cookie cook = new Cookie(MS_COOKIE_NAME,  cval); 
      resp.addCookie(cook);
      
      //Adding SSO cookie only if Login success
      SignonAgent agent = getSignonAgent();
      // The single-signon cookie is added only on this success path. Its token is built from the
      // user login, enterprise name, user id and session id stored in the session.
      if (agent != null) {
        Properties signonAttr = new Properties();
        signonAttr.put("userlogin", (String)httpSession.getValue("userlogin"));
        signonAttr.put("enterprisename", (String)httpSession.getValue("enterprisename"));
        signonAttr.put("userid", httpSession.getValue("userid").toString());
        signonAttr.put("sessionid",httpSession.getId());
        String token = agent.createToken(signonAttr, getController().getPrivateProperties());
        String tokenName = agent.getCookieName();
        if (tokenName != null) {
          Cookie ssoCookie = new Cookie(tokenName, token);
          // A non-empty SINGLE_SIGNON_DOMAIN property widens the cookie to that domain.
          String domain = getProperty("SINGLE_SIGNON_DOMAIN", null);
          if (domain != null && domain.length() > 0) {
            ssoCookie.setDomain(domain);
          }
          int time = agent.getKeepCookieTime();
          // A negative keep time leaves the servlet default max age, so the cookie lasts only for
          // the browser session.
          if (time >= 0) {
            ssoCookie.setMaxAge(time);
          }
          String contextPath = req.getContextPath();
          if (contextPath != null && contextPath.length() > 0) {
            // An empty context path leaves the container's default cookie path.
            ssoCookie.setPath(contextPath);
          }
          Logger.debug(CLASS_ID, "Adding cookie:" + ssoCookie, null);
          resp.addCookie(ssoCookie);
        }
      }    
    } catch (Exception e) {

      // Failure path. The open page and free parameters are restored from the request so the
      // redisplayed form submits to the same target. The login is kept and the password is
      // blanked.
      pageData.put(HV_OPEN_PAGE, getStringParameterValue(HV_OPEN_PAGE, null, 0));
      pageData.put(HV_FREE_PARAMETERS, getStringParameterValue(HV_FREE_PARAMETERS, "", 0));

      pageData.put(HV_LOGIN, login);
      pageData.put(HV_PASSWORD, null);

      if (e instanceof SignonException) {
        Logger.error(CLASS_ID, "Failed Login attempt: "+e, null);
        String message = getResource().getString("not_authorized");
        // Each sign-on error code selects a resource message. A code not listed here keeps
        // not_authorized.
        switch (((SignonException)e).getErrorCode()) {
            case SignonException.INVALID_ENTERPRISE:
                message = getResource().getString("invalid_enterprise");
                break;
            case SignonException.INVALID_USER:
            case SignonException.ACCOUNT_DISABLED:
                message = getResource().getString("invalid_user");
                break;
            case SignonException.INVALID_PASSWORD:
                message = getResource().getString("not_authorized");
                break;
            case -7:
                 message = getResource().getString("too_many_users");
                 break;
            case SignonException.SIGNON_ATTEMPTS_EXCEEDED:
                 message = getResource().getString("too_many_attempts");
                 break;
            case -8:
                message = getResource().getString("multiple_login");
                 break;
            case SignonException.USER_GROUP_DISABLED:
                message = getResource().getString("invalidusergroup");
                 break;
            case SignonException.INVALID_EXT_USER:
                message = getResource().getString("invalid_external_user");
                 break;
            case SignonException.LDAP_SERVER_ERROR:
                message = getResource().getString("ldap_server_error");
                 break;


            // Stores a Resetpassword URL as the user's home page and returns null. Because
            // openPage is cleared, getSubmitPage falls through to that home page. Example:
            // enterprise Sales, login jdoe, no open page and empty free_parameters give
            // Resetpassword?enterprise=Sales&login=jdoe&&free_parameters=&reset_signature=yes.
            case SignonException.PASSWORD_SIGNATURE_EXPIRED:
                {
                   // need to redirect to special page, so, store page url into session
                 openPage = getStringParameterValue(HV_OPEN_PAGE, null, 0);
                 String freeParams = getStringParameterValue(HV_FREE_PARAMETERS, "", 0);
                 httpSession.putValue("userhomepage",
                           "Resetpassword?" +
                           HV_ENTERPRISE + '=' + HttpUtils.urlEncode(enterpriseName) + '&' +
                           HV_LOGIN + '=' + HttpUtils.urlEncode(login) +
                           '&' +
                           ((openPage == null) ? ""
                                               : (HV_OPEN_PAGE + '=' +
                                           HttpUtils.urlEncode(openPage))) + '&'+
                           ((freeParams == null) ? ""
                                               : (HV_FREE_PARAMETERS + '=' + HttpUtils.urlEncode(freeParams))) +
                           "&reset_signature=yes"
                         );
                              /// Reset Page
                 openPage = null;
                 return null;
                }
            // Same as the case above, but the URL has no reset_signature flag.
            case SignonException.PASSWORD_EXPIRED:
                {
                   // need to redirect to special page, so, store page url into session
                 openPage = getStringParameterValue(HV_OPEN_PAGE, null, 0);
                 String freeParams = getStringParameterValue(HV_FREE_PARAMETERS, "", 0);
                 httpSession.putValue("userhomepage",
                           "Resetpassword?" +
                           HV_ENTERPRISE + '=' + HttpUtils.urlEncode(enterpriseName) + '&' +
                           HV_LOGIN + '=' + HttpUtils.urlEncode(login) +
                           '&' +
                           ((openPage == null) ? ""
                                               : (HV_OPEN_PAGE + '=' +
                                           HttpUtils.urlEncode(openPage))) + '&'+
                           ((freeParams == null) ? ""
                                               : (HV_FREE_PARAMETERS + '=' + HttpUtils.urlEncode(freeParams))) 
                         );
                   /// Reset Page
                 openPage = null;
                 return null;
                }
                           
            // Only the enterprise and login are passed to Resetsignature, and the open page is
            // dropped.
            case SignonException.SIGNATURE_EXPIRED:
                
                 // need to redirect to special page, so, store page url into session
                 openPage = null;
                 httpSession.putValue("userhomepage",
                           "Resetsignature?" +
                           HV_ENTERPRISE + '=' + HttpUtils.urlEncode(enterpriseName) + '&' +
                           HV_LOGIN + '=' + HttpUtils.urlEncode(login) 
                         );
                              /// Reset Page
                 return null;
        }
        // The message pattern receives the HTML-encoded login as {0}, the enterprise name as {1}
        // and the exception text as {2}.
        pageData.put(HV_ERROR, MessageFormat.format(message,
                                                 HttpUtils.htmlEncode(login),
                                                 enterpriseName,
                                                 ((SignonException)e).getMessage()));
      } else {
            // Any non-sign-on exception is logged with its stack trace.
            Logger.error(CLASS_ID, "Login",  e);
            if(null == pageData.get(HV_ERROR)) {
                // unknown exception, report prepared message
              pageData.put(HV_ERROR, MessageFormat.format(
                      getResource().getString("sql_exception"),
                      e));
            }
        }


      // Restores the enterprise section for the redisplayed form, with the submitted name
      // selected.
      if (isShowEnterprises(servlet)) {
        if (pageData.get(HV_ETERPRISE_SEC) == null) {
            // we do not have default list of enterprises for some reason
            // try to obtain it
          applyEnterprises(conn, pageData, enterpriseName);
        } else {
            // Reuses the list built on an earlier render and moves its selected mark to the
            // submitted enterprise name. Every other entry has its mark cleared.
            HashMap ents[] = (HashMap[])((HashMap)pageData.get(HV_ETERPRISE_SEC))
                .get(HV_ENTERPRISE);
            if (ents != null) {
                for (int i = 0; i < ents.length; i ++) {
                    if (enterpriseName.equals(ents[i].get(HV_ENTERPRISE))) {
                        ents[i].put("selected", "selected");
                    } else {
                        ents[i].put("selected", null);
                    }
                }
            }
        }
      } else {
            // we have hidden enterprises but do have error, please give me 
            // this field, please
        Map ent_param = (Map) pageData.get(HV_PARAM_SEC);
        if (ent_param == null) {
          ent_param = new HashMap();
          pageData.put(HV_PARAM_SEC, ent_param);
        }
        ent_param.put(HV_ENTERPRISE, enterpriseName);
        // The field stays a visible text field when the name is empty, when there is no
        // connection, or when the name is not an active enterprise, so the user can correct it.
        if ((enterpriseName.length() == 0) || (conn == null) || !enterpriseNameExists(conn, enterpriseName)) {
          ent_param.put(HV_ENTFIELD_TYP, "text");
          ent_param.put(HV_ENT_TITLE, ent_param);
        } else {
          ent_param.put(HV_ENTFIELD_TYP, "hidden");
        }
      }
      // The return sits inside the try, so the finally block still returns the connection.
      return pageData;

    } finally {
      returnConnection(conn);
    }
    // Reached only after a successful sign-on, which returns null with no page data.
    Logger.debug(CLASS_ID, "User signed yet as " + httpSession.getValue("userid"), null);
    return null;
  }

  /**
   * Loads the active enterprise names into pageData under HV_ETERPRISE_SEC as a map whose
   * HV_ENTERPRISE value is an array of HashMaps. With a null connection the array is empty.
   */
  void applyEnterprises(Connection c, HashMap pageData,
                                String enterpriseName) {
    ArrayList ents = new ArrayList();
    HashMap list = new HashMap();
    Statement stmt = null;
    ResultSet res = null;
    try {
      if (c != null) {
        stmt = c.createStatement();
        res = stmt.executeQuery(getDefaultDA().getQueryString("get_active_ent_names"));
        while (res.next()) {
          ents.add(res.getString(1));
        }
      }
    } catch (SQLException sqle) {
      Logger.error(CLASS_ID, "Exception "+sqle, sqle);
      // An SQL error whose message contains socket write error is reported as a lost connection.
      // Any other SQL error is reported with the sql_exception message.
      if (sqle.getMessage() != null && sqle.getMessage().indexOf("socket write error") >= 0) {
        pageData.put(HV_ERROR, MessageFormat.format(getResource().getString("lost_connection"), new Object[]{}));
      } else {
        pageData.put(HV_ERROR, MessageFormat.format(getResource().getString("sql_exception"), sqle));
      }
    } finally {
      if (res != null) {
        try {
          res.close();
        } catch (SQLException thr) {
        }
      }
      if(stmt != null) {
        try {
          stmt.close();
        } catch (SQLException thr) {
        }
      }
    }
    // Marks the entry to preselect. Example: names [A, B] with enterpriseName null select A, B
    // selects B, and an unknown name selects nothing.
    HashMap ent[] = new HashMap[ents.size()];
    for (int i = 0; i < ents.size(); i ++) {
      ent[i] = new HashMap(2);
      ent[i].put(HV_ENTERPRISE, ents.get(i));
      if (enterpriseName == null) {
        if (i == 0) {
          ent[i].put("selected", "selected");
        }
      } else {
        if (enterpriseName.equals(ents.get(i))) {
          ent[i].put("selected", "selected");
        }
      }
    }
    list.put(HV_ENTERPRISE, ent);
    pageData.put(HV_ETERPRISE_SEC, list);
  }

  /**
   * Sets the user's home page to the entry at index 1 of DEFAULT_PAGE_NAMES. When the info center
   * flag for the user is FALSE, it replaces that with the first page whose responsibility is in
   * the user's allowance.
   */
  protected void fillDefaultPage(HttpSession session) throws java.sql.SQLException
  {
    Logger.debug(CLASS_ID, "buildAllowance.", null);

    session.putValue("userhomepage",
        Session.DEFAULT_PAGE_NAMES[1]);
    if(InfocenterHelper.getInfocenFlagForUser(session, this) == Boolean.FALSE){
        // use first available start page from the list, according to responsibilities
        Map allowance = ResponsibilitiesHelper.buildAllowance(session, this);
        Logger.debug(CLASS_ID, "buildAllowance."+allowance.size(), null);
        // Starts at index 2 because entries 0 and 1 of the map have no responsibility. Example: if
        // only MANAGE_ALERTS is allowed, index 4 is chosen and DEFAULT_PAGE_NAMES[4] becomes the
        // home page.
        for(int i = 2; i < DEF_PAGE_TO_RESP_MAP.length; i++) {
          if(allowance.get(DEF_PAGE_TO_RESP_MAP[i]) != null) {
            // this page exactly will be the default
            session.putValue("userhomepage",
                Session.DEFAULT_PAGE_NAMES[i]);
            break;
          }
        }
    }else{
        Logger.debug(CLASS_ID, "getInfocenFlagForUser return true.", null);
    }
  }

  /**
   * Switches the home page to Treeviewinfocenter only when the user has a default info center with
   * a positive id and that info center has a positive layout id. Any exception is logged and the
   * home page is left unchanged.
   */
  protected void fillInfocenRenderPage(HttpSession session, Connection conn)
  {
      try{
          // The user id is turned into text by concatenation, so a missing value becomes the
          // string null.
          String userId = session.getValue("userid")+"";
          int InfocenId = InfocenterHelper.getDefaultInfocenId(conn, userId);
          if(InfocenId > 0){
            int InfoLayoutId = InfocenterHelper.getInfocenLayoutId(conn, InfocenId);
            if(InfoLayoutId >0 ){
             session.putValue("userhomepage",
                "Treeviewinfocenter");
            }
          }
      }catch(Exception e){
          Logger.error(CLASS_ID, "exception: "+e, null);
      }
  }      

    /**
     * Checks if such enterprise name exists in active enterprises.
     *
     * @param conn An SQL connection to database.
     * @param enterpriseName A name of enterprise.
     *
     * @return true if there is enterprise with given name, or false otherwise.
     */
    protected static boolean enterpriseNameExists(final Connection conn,
                                                  final String enterpriseName) {
        // A null name is treated as not existing, and no query runs.
        if (enterpriseName == null) {
            return false;
        }
        Statement stmt = null;
        ResultSet res = null;
        try {
            stmt = conn.createStatement();
            StringBuffer query = new StringBuffer();
            // An enterprise is active when its start date has passed and its end date is either
            // later or null. The name goes through SQLHelper.stringQuote before it is placed
            // between quotes.
            query.append("SELECT ENTERPRISE_NAME FROM SI_ENT ")
              .append("WHERE START_DATE <= SYSDATE")
              .append(" AND (SYSDATE <= END_DATE OR END_DATE IS NULL)")
              .append(" AND ENTERPRISE_NAME='")
              .append(SQLHelper.stringQuote(enterpriseName))
              .append('\'');
            res = stmt.executeQuery(query.toString());
            
            // True when at least one row matches.
            return res.next();
        } catch (SQLException sqle) {
            Logger.error("Userlogin", "enterpriseNameExists:Exception "+sqle, sqle);
        } finally {
            if (res != null) {
                try {
                    res.close();
                } catch (SQLException thr) {
                }
            }
            if(stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException thr) {
                }
            }
        }
        // Reached after an SQLException, which gives the same result as a name that does not
        // exist.
        return false;
    }

    
  protected String getTemplateName(){
        // the template is needed only to fill some sections, as if all data is filled
        // up, some already initialized page maybe returned instead
    if(redirected) {
        return null;
    }
    String tName = null;
    if(! isWapDevice()){
      // The switch is on the constant 0, so non-WAP requests always get login_page.vm.
      switch (0) {
        case 1:
          tName = "login_zaplet.htmp";
          break;

        case 2:
          tName = "login_popup.htmp";
          break;

        default:
          tName = "login_page.vm";
      }
    }else{
     tName = "wap/login_page.wml";
    }
    return tName;
  }

  /**
   * Chooses where the user goes after the form. A failure on the way, such as a missing session
   * value, is logged and the method returns /.
   */
  String getSubmitPage(){
    try {
      if(! isWapDevice()){
        // An x_zaplet value of 3 returns a template page named reload_and_close.
        if (getIntParameterValue("x_zaplet", 0, 0) == 3) {
          return "Showtemplate?template=reload_and_close.htmp";
        }
        // An open page is followed only when isRelativePage accepts it. Otherwise the user's home
        // page is used.
        if (openPage != null &&  openPage.length() > 0 && isRelativePage(openPage)) {
          return getSubmitURL();
        }
        String pageName = getSession().getValue("userhomepage") == null 
                  ? Session.DEFAULT_PAGE_NAMES[1]
                  : getSession().getValue("userhomepage").toString();
        // Any home page containing Dashboardview is resolved to the user's default dashboard id.
        if (pageName.indexOf("Dashboardview") >= 0) {
         return getDefaultDashboardPage();
        } else {
            return pageName;
        }
      }else{
        // WAP targets carry the wap_session parameter and submit=false. A missing userhomepage
        // throws on toString, which ends in the catch and returns /.
        String destPage = getDirectory() +
          getSession().getValue("userhomepage").toString()
            + "?" + "wap_session" + '='
            + getStringParameterValue("wap_session",null,0)
            + "&" + "submit" + '=' + "false";
          Logger.debug(CLASS_ID,"destpage: " + destPage, null);   
        return destPage;
      }
    } catch (Exception e) {
      Logger.error(CLASS_ID, "Exception in getting submit page", e);
      return "/";
    }
  }
  
  String getCancelPage(){
    try{
      if (!isWapDevice()){
          // A missing enterprisehomepage throws here and falls back to the ENTERPRISE_HOME_PAGE
          // property, or /index.html when that property is absent.
          return getSession().getValue("enterprisehomepage").toString();  
      } else { 
        String destPage = getDirectory() +
            getSession().getValue("enterprisehomepage").toString()
            + "?" + "wap_session" + '='
            + getStringParameterValue("wap_session",null,0)
            + "&" + "submit" + '=' + "false";
        Logger.debug(CLASS_ID,"destpage: " + destPage, null);   
        return destPage;
      }
    }catch(Exception e){
      return getProperty("ENTERPRISE_HOME_PAGE", Userlogin.DEFAULT_ENTERPRISE_PAGE);
    }
  }
  
  protected boolean isLoginForm(){
    return true;
  }

  protected boolean allowedInMaintenance() {
    return true;
  }
  
  /**
   * The enterprise list is shown only while HIDE_ENTERPRISES is absent or empty. Any non-empty
   * value hides it.
   */
  static boolean isShowEnterprises(HttpServlet servlet) {
    String plist = ((Dispatcher)servlet).getController().getPrivateProperties()
                                        .getProperty("HIDE_ENTERPRISES", "");
    return (plist.length()==0);
  }
  
  private static boolean isRelativePage(String page) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < page.length(); i++) {
      char ch = page.charAt(i);
      if (ch > ' ') {
        sb.append(ch == '\\' ? '/' : ch);
      }
    }
    String p = sb.toString();
    if (p.startsWith("//")) {
      return false;
    }
    int colon = p.indexOf(':');
    if (colon < 0) {
      return true;
    }
    int slash = p.indexOf('/');
    int query = p.indexOf('?');
    int hash = p.indexOf('#');
    return (slash >= 0 && slash < colon) || (query >= 0 && query < colon)
           || (hash >= 0 && hash < colon);
  }

  /**
   * Called only with a non-empty openPage. It maps the known open values to their target URLs and
   * returns any other value unchanged.
   */
  protected String getSubmitURL(){
    if(openPage.equals(SHOW_TASK)){
      return "EditTasks?Task_Id="+taskId;
    }
    if(openPage.equals(SHOW_DASH)){
      Logger.debug(CLASS_ID, "dash id:"+dashId, null);
      // The random parameter makes each generated URL differ from the previous one.
      return SHOW_DASH + "?dashboardid="+dashId +
             "&random=" + String.valueOf(Math.random());
    }
    // With empty free parameters, openPage ends in a bare '?', which the second comparison
    // matches. Missing id and proc parameters become -1.
    if(openPage.equals(SHOW_INFOLET) || openPage.equals(SHOW_INFOLET+"?")){
      return SHOW_INFOLET + "?id=" + getStringParameterValue("id", "-1", 0) +
                        '&' + "proc" + '=' + getStringParameterValue("proc", "-1", 0)
                        + "&flag=4" +
                        "&random=" + String.valueOf(Math.random());
    }
    return openPage;
  }
  
  /**
   * Looks up the user's default dashboard id. On any failure it returns Dashboardview?dashboardid=
   * with no id and no firsttime flag.
   */
  String getDefaultDashboardPage(){
    Connection conn=null;
    String defPage="Dashboardview?dashboardid=";
    String dashId="";
    try{
      conn=getDefaultConnection("Userlogin", false);
      dashId=DashboardDB.getDashId(conn, getSession().getValue("userid").toString());
      defPage=defPage+dashId+"&firsttime=true";      
    }catch(Exception e){
      Logger.error(CLASS_ID, "exception: "+e, e);
    }finally{
      returnConnection(conn);
    }
    return defPage;
  }

}
