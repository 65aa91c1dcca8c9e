/*
 * Builds the page shown at logout or session expiry. It takes the message and header from
 * resources and request parameters and keeps the query string for the next page. When a
 * SignonAgent with a cookie name exists, it sends a sign-off cookie, and then it invalidates the
 * HTTP session. Submit and cancel both lead to a relative page named by the "open" parameter, or
 * else Userlogin, carrying enterprise, locale and the saved parameters.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.SignonAgent;
import com.fendatix.systemi.util.SystemThread;
import com.fendatix.util.HttpUtils;

import java.util.HashMap;
import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSession;

public class Lookatme extends BaseFormProcessor {
	public static final String FP_CAUSE = "cause";
	public static final String HV_HEADER = "header";
  
    static final String HV_OPEN_PAGE = "open";
    /**
     * Key under which the request's query string is kept; getSubmitPage reads it back as a request
     * parameter of the same name.
     */
    static final String HV_FREE_PARAMETERS = ".free_parameters";
    private static final String CLASS_ID = "Log/time outer";

    public Lookatme() {
        setUseWrapper(false);
    }
    
    HashMap producePageData()
    {
        HashMap hm = getSessionData();
        HttpSession session = getSession();

        // Read before the session is invalidated below, since getValue on an invalidated session
        // throws IllegalStateException.
        hm.put("enterprise", getSession().getValue("enterprisename"));
        hm.put("locale", SystemThread.getThreadLocale());

        try {
	        if (isWapDevice()) {
	            // in case of WAP do NOT forget to recognize a 'time'out
	            if (getStringParameterValue("expired", null, 0) != null)
		            hm.put("expired", "session is expired!");
            } else {
	            if (getStringParameterValue("logoff", null, 0) != null)
	            	hm.put("message", getResource().getString("logged_out") );
	            else
		            hm.put("message", getResource().getString("session_expiry") );
            }
    	} catch (Exception e) {
            Logger.debug(CLASS_ID, "Exception while loading the logout page - 1", e);
    	}
        
        // Kept so that getSubmitPage can append it to the next page's URL.
        hm.put(HV_FREE_PARAMETERS, req.getQueryString());

        SignonAgent signon = getSignonAgent();
		if (signon != null) {
          String cookieName = signon.getCookieName();
          if (cookieName != null) {
            Properties props = new Properties();
            props.setProperty("SIGN_OFF", Boolean.TRUE.toString());
            // The token carries SIGN_OFF=true; when no token comes back, the zero max age below
            // tells the browser to delete the cookie.
            String token = signon.createToken(props, getController().getPrivateProperties());
            Cookie cookie = new Cookie(cookieName, token);
            if (token == null) {
              cookie.setMaxAge(0);
            }
            int keep = signon.getKeepCookieTime();
            // A non-negative keep time applies only when a token was created, so the zero
            // max age set above for a null token is kept.
            if (keep >= 0 && token != null) {
              cookie.setMaxAge(keep);
            }

            // The domain is set only when one is configured and non-empty.
            String domain = getProperty("SINGLE_SIGNON_DOMAIN", null);
            if (domain != null && domain.length() > 0) {
              cookie.setDomain(domain);
            }

            String path = req.getContextPath();
            if (path != null && path.length() > 0) {
              cookie.setPath(path);
            }
            resp.addCookie( cookie );
          }
        }

        // Invalidated last, after everything that reads session data.
        if( session != null )
            session.invalidate( );
        
        try {
            // The header is the "cause" parameter, falling back to the logged_out text.
            hm.put(HV_HEADER, getStringParameterValue(FP_CAUSE, getResource().getString("logged_out"), 0));
        } catch(Exception e) {
            Logger.debug(CLASS_ID, "Exception while loading the logout page - 2.", e);
        }
            
        return hm;
    }

    HashMap validateFormData() {
        return null;
    }

    String getTemplateName()
    {
        if (!isWapDevice()) {
            return "logout_page.htmp";
        } else {
            return "wap/logout_page.wml";
        }
    }

    String getSubmitPage()
    {
        String enterprise = getStringParameterValue("enterprise", null, 0);
        String locale= getStringParameterValue("locale", "en_US", 0);
        String openPage = getStringParameterValue(HV_OPEN_PAGE, null, 0);
        String freeParameters = getStringParameterValue(HV_FREE_PARAMETERS, "", 0);
        // A page from "open" is used only if isRelativePage accepts it; otherwise Userlogin.
        String pageToOpen = (openPage != null && openPage.length()>0 && isRelativePage(openPage)) ? openPage : "Userlogin";
        if (!isWapDevice())  {
            // The enterprise is left out when it is empty or enterprises are shown on the login
            // page: with no open page and no saved parameters this gives
            // "Userlogin?locale=en_US&".
            return enterprise == null || enterprise.length() == 0 || Userlogin.isShowEnterprises(servlet) ? (pageToOpen+"?locale="+locale+"&"+freeParameters) : (pageToOpen+"?enterprise="+HttpUtils.urlEncode(enterprise)+"&locale="+locale+"&"+freeParameters);
        } else {
            String directory = getDirectory();
            // WAP targets ignore the open page, the locale and the saved parameters.
            return enterprise == null || enterprise.length() == 0 || Userlogin.isShowEnterprises(servlet) ? (directory + "Userlogin") : (directory + "Userlogin?enterprise="+HttpUtils.urlEncode(enterprise));
        }
    }

    String getCancelPage()
    {
        return getSubmitPage();
    }

    private static boolean isRelativePage(String page)
    {
        String p = page.trim();
        if (p.startsWith("//") || p.startsWith("\\") || p.startsWith("/\\")) {
            return false;
        }
        for (int i = 0; i < p.length(); i++) {
            if (Character.isISOControl(p.charAt(i))) {
                return false;
            }
        }
        for (int i = 0; i < p.length(); i++) {
            char c = p.charAt(i);
            if (c == ':') {
                return false;
            }
            if (c == '/' || c == '?' || c == '#') {
                break;
            }
        }
        return true;
    }

    protected boolean isLoginForm()
    {
        return true;
    }
    protected boolean allowedInMaintenance()
    {
          return true;
    }
}
