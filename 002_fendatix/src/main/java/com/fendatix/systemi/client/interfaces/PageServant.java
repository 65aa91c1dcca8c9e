package com.fendatix.systemi.client.interfaces;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface PageServant {
    /**
     * Called to serve the page, given the request.
     *
     * @param req The HttpServletRequest
     *
     */
    void serve( HttpServletRequest req,HttpServletResponse res,HttpServlet servlet)
            throws IOException, ServletException;

    /**
     * Indicate if one and only one copy of the serlvet instance is enough.
     * If this method returns false, the calling servlet instance creates a new instance of the PageServant and
     * caches it in an instance variable. All future requests that need this servant use the cached instance.
     */
    boolean isThreadSafe();

    /**
     * A thread friendly servlet always runs in the servlet handler thread,
     * as against a non-friendly servlet which runs in a seperate thread to
     * prevent the servlet holding up other transactions. Servants that are considered
     * heavy contenders for resources, of the PageServant.isThreadFriendly() method
     * which indicates the same. The PageServants of this class are the only ones
     * that will be run in the servlet handler thread.
     */
    boolean isThreadFriendly();

    /**
     * Lookup the current load that is on the servant. Negative value means
     * always use redirect. 0 means set the number in the MaxPageLoad variable in systemiServlet web.xml
     */
    int getLoadWeight();

    /**
     * If the page is overloaded, redirect the page to this servant.
     */
    Object getOverloadRedirect();

}
