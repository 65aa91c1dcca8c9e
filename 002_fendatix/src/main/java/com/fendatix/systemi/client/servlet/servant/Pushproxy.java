/*
 * Forwards browser requests under /Pushproxy/ to the server named by PROXY_TARGET_URL and streams
 * that server's reply back. The constructor runs once and splits the URL into host, port, TLS
 * flag, truststore settings and a base path. Both service and producePageData lead into doService,
 * which checks the path, builds the target URI, sends a ProxyRequest, follows redirects and writes
 * the final ProxyResponse out. Failures go through sendError, which redirects the browser to the
 * Pushproxyerror page under SERVLET_URL with a message key and, for attachment requests, an
 * attachfailure flag.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.proxy.ProxyRequest;
import com.fendatix.systemi.client.proxy.ProxyResponse;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.util.HttpUtils;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is the Servlet for EPM Server Servlets.
 * This class will take the request and parms, adds necessary properties and
 * Passes them to EPM Server Servlets. 
 */
public class Pushproxy extends BaseFormProcessor implements Servlet
{
	/**
	 * Host, port, TLS flag, truststore properties and base path are set only in the constructor
	 * and are only read afterwards, so every request shares them.
	 */
	private String server = null;
	private static final String PROXY_PATH = "/Pushproxy/";
	private int	 port = -1;
	private boolean isSSL = false;
	private Properties tlsProps = new Properties();
	private String path = null;
	private static final String CLASS_ID = "Pushproxy";
	private String servletUrl = null;
	private ServletConfig servletConfig = null;

	public Pushproxy()
	{
		super();
		Controller controller = Controller.getThis();
		String  urlProp = controller.getPrivateProperty("PROXY_TARGET_URL");
		servletUrl = controller.getPrivateProperty("SERVLET_URL");
		try {
			// If PROXY_TARGET_URL is missing or malformed, the catch below only logs it, and
			// server, port and path keep their null and -1 starting values.
			URL url = new URL(urlProp);
			server = url.getHost();
			port = url.getPort();
			if (port == -1) port = url.getDefaultPort();
			isSSL = url.getProtocol().equalsIgnoreCase("HTTPS");
			//Reading the trust store properties into TLSProperties hash object
			String filepath = controller.getPrivateProperty("PROXY_TRUSTSTORE");
			String password = controller.getPrivateProperty("PROXY_TRUSTSTOREPASSWORD");
			if (filepath != null) tlsProps.put("KeyStore", filepath);
			if (password != null) tlsProps.put("KeyStorePassword", password);
			path = url.getPath();
			//Append / if path does not end with /
			if (!path.endsWith("/")) path = path + "/";
			Logger.debug(CLASS_ID, "PushProxy initialized successfully", null);
		}
		catch (Exception e) {
			Logger.error(CLASS_ID, "Invalid PROXY_TARGET_URL or the property not set properly. " + urlProp, e);
		} //try/catch
	}

	private void doService(HttpServletRequest request, HttpServletResponse response) 
		throws IOException, ServletException
	{
		// Only paths that start with /Pushproxy/ and have no '..' segment after that prefix are
		// forwarded; anything else gets the invalid_request error redirect.
		String pathInfoStr = request.getPathInfo();
		//We will allow only Pushproxy pages.
		if (pathInfoStr == null || !pathInfoStr.startsWith(PROXY_PATH)
			|| !isWithinProxyPath(pathInfoStr.substring(PROXY_PATH.length())))
		{			
			Logger.error(CLASS_ID, "Invalid Request to Proxy", null);
			sendError(request, response, "invalid_request", false);
			return;
		}//if
		//Create the target URL which includes the queryString
		//If query string is null, append empty
		String uriStr = path + pathInfoStr.substring(PROXY_PATH.length()) 
			+ "?" + (request.getQueryString() == null ? "" : request.getQueryString()) ;

		// The URI above joins the base path to the part after /Pushproxy/: base /epm/, path info
		// /Pushproxy/page.jsp and query a=1 give /epm/page.jsp?a=1. attFailure is set only for the
		// exact target infolet_attachment, so that its errors tell Pushproxyerror to show the
		// attachment popup.
		boolean attFailure = false;
		
		if (pathInfoStr.substring(PROXY_PATH.length()).equals("infolet_attachment") ) {
			attFailure = true;
		}
		ProxyRequest proxyRequest = null;
		try {
			proxyRequest = new ProxyRequest(request);
		 	proxyRequest.setServer(server);
			proxyRequest.setPort(port);
			proxyRequest.setSSL(isSSL);
			proxyRequest.setTLSProps(tlsProps);
			proxyRequest.setUri(uriStr);
			ProxyResponse pResponse = null;
			// The redirect response itself builds each new request, which is then sent again; the
			// loop ends at the first reply that is not a redirect, and that reply is written back.
			while (true) {
			//Now Submit the request and get the Response Stream
				Logger.debug(CLASS_ID, "Sending the HTTP Request " + proxyRequest, null);
				pResponse = proxyRequest.getResponse();
				//If it is a redirect page go and follow the redirect
				if (pResponse.isRedirect()) {
					Logger.debug(CLASS_ID, "Redirect response received", null);
					proxyRequest = pResponse.getRedirectRequest(proxyRequest);
				} else {
					break;
				} //if
			} //while
			Logger.debug(CLASS_ID, "Sendig back the response to browser", null);
			pResponse.write(response);
		}
		catch (Exception e) {
			Logger.error(CLASS_ID, "Error in Submiting the Request to EPM Server " + proxyRequest, e);
			sendError(request, response, "submit_error", attFailure);
		}//catch
		finally {
			// Cleanup runs whether the exchange succeeded or failed.
			if (proxyRequest != null) proxyRequest.cleanup();
		}
	}
	
	/**
	 * Backslashes count as separators. 'a/../b' and 'a\..\b' both contain a '..' segment and are
	 * rejected, while 'a..b' is a single segment and passes.
	 */
	private static boolean isWithinProxyPath(String relative)
	{
		String[] segments = relative.replace('\\', '/').split("/");
		for (int i = 0; i < segments.length; i++) {
			if (segments[i].equals("..")) return false;
		}
		return true;
	}

	/**
	 * Builds SERVLET_URL/Pushproxyerror?error_message=<encoded msg>, adds attachfailure=true when
	 * attfail is set, and redirects there. Without SERVLET_URL, the caller gets an IOException
	 * instead of a redirect.
	 */
	private void sendError(HttpServletRequest request, HttpServletResponse response, String msg, boolean attfail)
		throws IOException
	{
		String targetUrl = null;
		if (servletUrl != null) {
			targetUrl = servletUrl + "/" + "Pushproxyerror";
			if (msg != null) targetUrl += "?error_message=" + HttpUtils.urlEncode(msg);
			if (attfail) targetUrl += "&" + "attachfailure=true" ; 
		}
		else {
			Logger.error(CLASS_ID, "Property SERVLET_URL not set properly", null);
			//No servletUrl to redirect to, so fail instead of going into recursion
			throw new IOException("Error in processing Proxy Request. Properties not set properly.");
		}	
		try {
			response.sendRedirect(targetUrl);
		} 
		catch (IOException e) {
			Logger.error(CLASS_ID, "Error in redirecting to error page", e);
			throw e;
		}//catch
	}
   
	/**
	 * Runs the same proxy flow as service, using the base class's request and response. If a
	 * failure escapes doService, such as the IOException that sendError throws, it is logged and
	 * one more submit_error redirect is tried; the result is always null.
	 */
	HashMap producePageData()
	{
	
		try {
			doService(super.req, super.resp);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Error in Proxying the Request", e);
			//Bad stuff, send out the plain old Pushproxyerror
			try {
				sendError(super.req, super.resp, "submit_error", false);
			}
			catch (Exception e2) {
				Logger.error(CLASS_ID, "Error in Sending Error page", e2);
			}
		}
		return null;
	}
	
	/**
	 * Validation performs the whole proxy exchange, so a form submit takes the same path as a page
	 * request.
	 */
	HashMap validateFormData()
	{
		return producePageData();
	}		
	
	String getTemplateName()
	{
		return null;
	}
	String getSubmitPage()
	{
		return null;
	}
	
	String getCancelPage()
	{
		return null;
	}
	
	public boolean isThreadSafe()
	{
		return super.isThreadSafe();
	}
	
	public boolean isThreadFriendly()
	{
		return false;
	}
	
	public int getLoadWeight()
	{
		return 0;
	}
	
	public Object getOverloadRedirect()
	{
		return null;
	}

	/**
	 * Without SERVLET_URL the bare page name Lookatme is returned; otherwise the name is prefixed
	 * with that URL.
	 */
	String getExpiredPage()
	{
		if (servletUrl == null) {
			return "Lookatme";
		}
		else {
			return servletUrl + "/" + "Lookatme";
		}		
	} 

	/**
	 * The config is only stored so that getServletConfig can return it.
	 */
	public void init(ServletConfig servletConfig) throws ServletException
	{
		this.servletConfig  = servletConfig;
	}
	
	public ServletConfig getServletConfig()
	{
		return servletConfig;
	}
	public String getServletInfo()
	{
		return "Pushproxy - Receives push form submissions and passes to Connector";
	}

	public void destroy() {}

	/**
	 * The servlet service method.
	 *
	 * @param request ServletRequest
	 * @param response ServletResponse
	 */
	public void service(ServletRequest request, ServletResponse response)
		throws ServletException, IOException
	{
		// The casts require an HTTP container; any other request type fails with
		// ClassCastException before doService runs.
		HttpServletRequest httpServletReq = (HttpServletRequest) request;
		HttpServletResponse httpServletResp = (HttpServletResponse) response;
		doService(httpServletReq, httpServletResp);
	}					
}
