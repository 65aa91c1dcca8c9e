/*
 * A ViewerAdapter for the Adobe Acrobat viewer. Its metadata getters return fixed values, and
 * getHtml builds the argument text that opens a document inline together with the annotation
 * service address.
 */
package com.fendatix.systemi.client.servlet.docviewer.acrobat;

import com.fendatix.systemi.client.servlet.docviewer.DocAccess;
import com.fendatix.systemi.client.servlet.servant.EscapeHelper;
import com.fendatix.systemi.interfaces.ViewerAdapter;
import com.fendatix.systemi.server.exception.ViewerAdapterException;

public class Plugin implements ViewerAdapter
{
	public String getName()
	{
		return "Adobe Plugin";
	}

	public float getVersion()
	{ 
		return (float)1048;	
	}

	public String getTargetViewerName()
	{
		return "Adobe Acrobat";
	}

	public String getTargetViewerVersion()
	{
		return "6.0";	
	}

	public boolean isViewerPluginRequired()
	{ 
		return true;	
	}

	public String getViewerPluginVersion()
	{ 
		return "1.0";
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

	public String getHtml(DocAccess access, String serverUrl, String mountPath, int version)	throws ViewerAdapterException
	{
	    // The result is meant to sit inside a single-quoted script string. The quote pairs around
	    // escape(...) close and reopen that literal, so the attachment string is escaped at run
	    // time. The #MSAnnot fragment carries the Annotservices URL with the infolet, document,
	    // instance, rights, process and assignment ids.
	    String url = new StringBuffer().append("NewdownloadSingle?db_value='+escape('").append(EscapeHelper.rolloverString(access.getLocation().getDocAttachString())).append("')+'").append("&mode=inline").append("#MSAnnot=").append(serverUrl).append("/Annotservices?").append("inf_id=").append(access.getInfoletId()).append("&get=").append(access.getLocation().getDocId()).append("&inst=").append(access.getInstanceId()).append("&rights=").append(access.getAccessRights()).append("&pid=").append(access.getProcessId()).append("&user_asgn_id=").append(access.getUserAssignmentId()).toString();
	    
		// This yields two quoted arguments, for example 'Adobe
		// Plugin','NewdownloadSingle?db_value='+escape('...')+'&mode=inline#MSAnnot=...'.
		String viewArgs = new StringBuffer().append("'").append(getName()).append("','").append(url).append("'").toString();
		return viewArgs;
	}

	public String getViewerAccessTemplate(String viewerName) throws ViewerAdapterException
	{
        return null; 
	}
}
