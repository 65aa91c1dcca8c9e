/*
 * Answers a plain-text request with a single number, computed by getTime from the client's
 * about_time value, and writes it straight to the response instead of through a template.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

/**
 * Prints the current server time if the given client time is in the past, otherwise 0.
 */
public final class Ontime extends BaseFormProcessor
{

    protected HashMap producePageData()
    {

        long clienttime = getLongParameterValue("about_time", 0, 0);
        resp.setContentType("text/plain");
        try
        {
            Logger.debug("Ontime", "Method " + req.getMethod() + "\n Header last-modified:" + new Date(req.getDateHeader("last-Modified")), null);
            Logger.debug("Ontime", "Comparing " + clienttime + " to " + System.currentTimeMillis(), null);
            resp.getOutputStream().print(getTime(clienttime));
        }
        catch (IOException e)
        {
            Logger.error("Ontime", "", e);
        }
        return null;
    }

    public long getTime(long clienttime)
    {
        // Returns the server clock when the client time is earlier, else 0: client 1000 with
        // server 2000 gives 2000, and client 3000 gives 0. A missing parameter defaults to 0 and
        // so always gets the time.
        long servertime = clienttime < System.currentTimeMillis() ? System.currentTimeMillis() : 0;
        return servertime;
    }

    protected HashMap validateFormData()
    {
        return null;
    }

    protected String getTemplateName()
    {
        return null;
    }

    protected boolean isLoginForm()
    {
        return true;
    }

    protected String getCancelPage()
    {
        return null;
    }

    protected String getSubmitPage()
    {
        return null;
    }

}
