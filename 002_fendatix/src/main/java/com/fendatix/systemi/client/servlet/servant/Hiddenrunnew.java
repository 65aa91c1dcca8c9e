package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.CaptureInter;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.server.common.Controller;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This class collects the input values from a infolet page, calls the concerned
 * outputs, collects them and writes again into the main page
 */

public class Hiddenrunnew extends BaseFormProcessor implements CaptureInter
{
    private static final String CLASS_ID = "Hiddenrunnew";

    /**
     * This is set in the finally block of producePageData. getTemplateName returns null until that
     * has run.
     */
    protected String complete_template_path;

    /**
     * Constructor. Sets popup in base class to true.
     */
    public Hiddenrunnew()
    {
        super();
        setPopup(true);
    }

    /**
     * Executes the push hidden sources until none is executable any more and
     * writes the collected values (or the error) into the page data.
     */
    HashMap producePageData()
    {

        HashMap data = getSessionData();
        data.clear();
        PushUtils.putCacheIfIE(this, data, ".cache");

        DebugObj debugger = null;
        PushHiddenValues hiddenvalues = null;
        PushHiddenSources hiddensources = null;
        HashMap postedvalues = PushUtils.getPostedValues(this, getCharSet());
        try
        {
            // Creates debug entity and sets context to it
            debugger = new DebugObj(CLASS_ID, "Push Infolet Cascading Class");
            debugger.setInfo("Starting processing of Push Infolet");
            // creates and initializes hiddenvalues entity
            hiddenvalues = new PushHiddenValues(postedvalues, this);
            debugger.setMode(hiddenvalues.getDebugMode());
            debugger.storeDebug(hiddenvalues);

            // Sources are built only when no error was recorded. The loop condition checks the
            // error flag first, so it does not reach hiddensources in that case.
            if (!debugger.getErrorFlag())
            {
                // Creates entity and sets up the sources in entity
                hiddensources = new PushHiddenSources(postedvalues, this, hiddenvalues);

                debugger.storeDebug(hiddensources);
            }
            // executes and sets up each hiddensource when executed
            while (!debugger.getErrorFlag() && hiddensources.areAnyExecutable())
            {
                hiddensources.execute();
                debugger.storeDebug(hiddensources);
                if (!debugger.getErrorFlag())
                {
                    hiddensources.identifyExecutable();

                    debugger.storeDebug(hiddensources);
                }
            }
            // writes the collected values into the return page
            if (!debugger.getErrorFlag())
            {
                hiddenvalues.writeInMain(data);
            }
        }
        catch (Exception e)
        {
            debugger.setException("Exception in Hiddenrunnew", e);
            debugger.setError(getResource().getString("uncaught_exception"));
            // The finally block still runs before this return, so the error page data, terminate
            // and the session debug info are all written.
            return data;
        }
        finally
        {

            // The template path is resolved here so that it is set on every path, error paths
            // included.
            PushResource resource = new PushResource(this);
            complete_template_path = resource.getHiddenTemplatePath();
            debugger.storeDebug(resource);

            if (debugger.getErrorFlag() == true && hiddenvalues != null)
            {
                hiddenvalues.writeErrorInMain(data);

            }
            if (hiddenvalues != null)
            {
                hiddenvalues.terminate();
            }
            debugger.setInfo("Completed Execution");
            debugger.putInSession(this);

        }

        return data;
    }

    /**
     * No form validation.
     */
    HashMap validateFormData()
    {
        return null;
    }

    /**
     * The name of the template to produce the page.
     */
    String getTemplateName()
    {
        return complete_template_path;
    }

    protected String getTemplateRootProperty()
    {

        return null;
    }

    /**
     * Hidden popup page does not submit.
     */
    String getSubmitPage()
    {
        return null;
    }

    /**
     * Hidden popup page does not cancel.
     */
    String getCancelPage()
    {
        return null;
    }

    public HttpServletRequest getreq()
    {
        return req;
    }

    public Controller getController()
    {

        // The servlet must be a Dispatcher; any other servlet fails this cast.
        return ((Dispatcher) servlet).getController();

    }

    public void returnConnection(Connection conn)
    {
        super.returnConnection(conn);

    }

    public Connection getDefaultConnection(String methodname, boolean autocommit)
    {
        Connection conn = null;
        try
        {
            conn = super.getDefaultConnection(methodname, autocommit);
        }
        catch (SQLException e)
        {

            // The SQLException is swallowed and null is returned, so callers must check for null.
            return conn;
        }
        return conn;
    }

    public HttpSession getSession()
    {
        return super.getSession();
    }

    /**
     * Returns Resource String assicociated with resource code
     * @param resourceID: String resource code
     * @return String : resource String    
     */
    public String getResourceString(String resourceID)
    {
        String retStr = null;
        try
        {
            retStr = getResource().getString(resourceID);
        }
        catch (Exception ex)
        {
            // A lookup failure yields a text naming the key instead of an exception.
            retStr = "Resource File not found / Resource key invalid:" + resourceID;
        }
        return retStr;
    }
}
