/*
 * Renders a generic form document as HTML. Each producePageData builds a fresh Document from the
 * request, lets it decide whether the page wrapper is used, and adds infocenter tab data to its
 * output. A FormException or IOException leaves an empty map and sets the error flag.
 * getTemplateName reads that flag to pick the error template, so the template must be requested
 * after producePageData. Subclasses can override getDocument and the label and title switches.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.fastform.Document;
import com.fendatix.systemi.client.servlet.fastform.FormException;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

public class Fastform extends BaseFormProcessor
{
    String submitPage = "";
    /**
     * Set by producePageData and read by getTemplateName; it is reset at the start of each call so
     * an earlier failure does not carry over.
     */
    boolean error = false;
    private final static String CLASS_ID = "Fastform";

    public Fastform()
    {
        super.setUseWrapper(true);
    }

    HashMap producePageData()
    {        
    	error = false;
        Document doc = getDocument(true);

        // The document decides on each request whether the page wrapper is used, overriding the
        // constructor's default.
        if (doc.hasNoWrapper())
            super.setUseWrapper(false);
        else super.setUseWrapper(true);

        HashMap output= null;
        try
        {
            output= doc.asHtml();

            InfocenterTabs ict = new InfocenterTabs();
            // CP_par and CP_infocenid default to -1 when absent; the tabs are initialised and
            // highlighted into the same output map.
            ict.init(this.getIntParameterValue("CP_par", -1, 0), this.getIntParameterValue("CP_infocenid", -1, 0), output, this);
            ict.highlight(output, this);

        }
        catch (FormException ex)
        {
            Logger.error(CLASS_ID, "Form exception ", ex);
            this.error = true;
            output = new HashMap ();
            try
            {
                // A form error reaches the client as HTTP 409 with the exception message; if
                // sending it fails, the IOException is rethrown unchecked because producePageData
                // declares none.
                this.resp.sendError(HttpServletResponse.SC_CONFLICT, "" + ex.getMessage());
            }
            catch (IOException ex2)
            {
                throw new RuntimeException("Unexpected " + ex2 + " at sendError.");
            }
        }
        catch (IOException ex)
        {
            Logger.error(CLASS_ID, "I/O exception ", ex);
            this.error = true;
            output = new HashMap ();
        }
        return output;
    }

    HashMap validateFormData()
    {

        return null;
    }

    String getTemplateName()
    {
        if(this.error)
            return "fastform/push_infolet_error_template.htm";
        return "fastform/genericdoc.html";
    }

    String getSubmitPage()
    {
        return submitPage;
    }

    String getCancelPage()
    {
        // Here getDocument(false) always returns null, so the cancel page is null unless a
        // subclass returns a document.
        Document doc = getDocument(false);
        if (doc != null)
            return doc.getReferer();
        return null;
    }

    /**
     * Only a fresh request yields a Document in this class; the false branch returns null and is
     * left for subclasses to override.
     */
    protected Document getDocument(boolean fresh)
    {
        if(fresh)
            return new Document(req, this);
        return null;
    }

    protected boolean isLabelsNeeded()
    {
        return true;
    }

    protected boolean isTitleNeeded()
    {
        return false;
    }
}
