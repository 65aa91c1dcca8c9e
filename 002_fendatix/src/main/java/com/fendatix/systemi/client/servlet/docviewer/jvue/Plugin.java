/*
 * Adapts the AutoVue for Java viewer to the ViewerAdapter contract with fixed name and version
 * answers and an empty integrity check, while getHtml builds the viewer name and a document
 * servlet URL as two quoted JavaScript arguments.
 */
package com.fendatix.systemi.client.servlet.docviewer.jvue;

import com.fendatix.systemi.client.servlet.docviewer.DocAccess;
import com.fendatix.systemi.client.servlet.servant.Docsearch;
import com.fendatix.systemi.client.servlet.servant.EscapeHelper;
import com.fendatix.systemi.interfaces.ViewerAdapter;
import com.fendatix.systemi.server.exception.ViewerAdapterException;

public class Plugin implements ViewerAdapter
{    
    public String getName()
    {
        return "AutoVue for Java";
    }

    public float getVersion()
    {
        return 18.0f;
    }

    public String getTargetViewerName()
    {
        return "AutoVue for Java";
    }

    public String getTargetViewerVersion()
    {
        return "18.0";
    }

    public boolean isViewerPluginRequired()
    {
        return true;
    }

    public String getViewerPluginVersion()
    {
        return "18.0";
    }

    public boolean isCustomTablesRequired()
    {
        return true;
    }

    public String getCustomTablesVersion()
    {
        return null;
    }

    public void validateIntegrity() throws ViewerAdapterException
    {
    }

    public String getHtml( DocAccess docAccess, String docLocation, String displayName, int isFirstverion ) throws ViewerAdapterException
    {
		// The servlet name depends on Docsearch.usesDMSRefactoredCode(), and the rest of the query
		// string is the same for both.
		String url = Docsearch.usesDMSRefactoredCode() ? "Getdocviewer?" : "Getdocviewernr?";
		url += "id" + "=" + docAccess.getInfoletId();
		// The attach string value closes the outer single-quoted literal, goes through JavaScript
		// escape() when the page runs, then reopens the literal, so the result only works inside
		// single-quoted JavaScript.
		url += "&" + "attach_str" + "=' + escape('" + EscapeHelper.rolloverString( docAccess.getLocation().getDocAttachString() ) + "') + '";
		url += "&" + "access_rights" + "=" + docAccess.getAccessRights();
		url += "&" + "inst" + "=" + docAccess.getInstanceId();
		url += "&" + "proc" + "=" + docAccess.getProcessId();
		// The result looks like 'AutoVue for Java','Getdocviewer?id=...&proc=...'.
		return "'" + this.getName() + "','" + url + "'";
    }
    
     public String getViewerAccessTemplate( String templateName ) throws ViewerAdapterException
    {
        return null;
    }
}
