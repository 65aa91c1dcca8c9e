package com.fendatix.systemi.client.servlet.servant;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Creates the server overload page, carrying over the request parameters
 */
public class Serveroverloadpage extends BaseFormProcessor
{

	/**
	 * Creates a new object of Serveroverloadpage class
	 */
	public Serveroverloadpage() {
		super();
		setUseWrapper(true);
	}

    /**
     * Specify the interface for servlet engine synchronicity with this servant
     * @return boolean <CODE>true</CODE>
     */
    public boolean isThreadFriendly() { return true; }
    /**
     * Specify the interface for servlet engine thread safety of this servant
     * @return boolean <CODE>true</CODE>
     */
    public boolean isThreadSafe() { return true; }
	
    /**
     * Serves this request
     *
     * @param req request object
     * @param resp response object
     * @param servlet servlet object
     *
     * @exception IOException, ServletException
     */
	public synchronized void serve(HttpServletRequest req, HttpServletResponse resp, HttpServlet servlet) throws IOException, ServletException
    {
    	// Assign the request response and servlet objects
    	this.req = req;
    	// The request, response and servlet are instance fields. serve is synchronized so
    	// concurrent calls on one instance cannot overwrite them mid-request.
    	this.resp = resp;
    	this.servlet = servlet;
            
		// getSession(false) creates nothing. An invalid session is replaced, so a session always
		// exists past this point.
		HttpSession session = req.getSession(false);
		if (session != null) {
			if (isInvalidSession(session)) {
				session.invalidate();
						
				// Create a new session object
				session = req.getSession(true);
			}
		} else { 
			// Create a new session object
			session = req.getSession(true);
		}
    		
    	Vector v;
    	HashMap bean = new HashMap ();
    	// The original method and URI are kept so the page can rebuild the request.
    	bean.put ("form_method", req.getMethod());
    	bean.put ("form_action", req.getRequestURI());
    	
    	// Get the request parameters
    	v = new Vector ();
    	for (Enumeration en = req.getParameterNames(); en.hasMoreElements();) {
    		String key = (String) en.nextElement();
	    	String parms[] =
	            getStringParameterValues (key);
    		// One entry per value, so a multi-valued parameter appears once for each value.
    		for (int i = 0; i < parms.length; i++) {
		    	HashMap parm = new HashMap ();
		    	parm.put ("param_name", key);
		    	parm.put ("param_value", parms[i]);
		    	v.addElement (parm);
    		}
    	}
    	HashMap maps[] = new HashMap [v.size()];
    	v.copyInto (maps);
    	bean.put ("available_params", maps);

    	// Produce the general information page
    	producePage(req, resp, session, bean, adjustTemplateName(getTemplateName()), null);
    }

	/**
     * Retrieves the data necessary to produce this page.
     * Subclasses should override this method to provide the bean
     * for the specific form
     *
     * @return the bean object that has the page data
     */
    HashMap producePageData () {
    	// serve builds its bean directly and never calls this.
    	return null;
    }

	/**
     * @see BaseFormProcessor#validateFormData()
     */
    HashMap validateFormData () {
    	return null;
    }

	/**
     * @see BaseFormProcessor#getTemplateName()
     */
    String getTemplateName () {
    	return "_server_overload.htmp";
    }

	/**
     * @see BaseFormProcessor#getSubmitPage()
     */
    String getSubmitPage () {
    	return null;
    }

	/**
     * @see BaseFormProcessor#getCancelPage()
     */
    String getCancelPage () {
    	return null;
    }

}
