/*
 * Fills the doc_viewer_win.htmp viewer window. producePageData adds the requested urlStr to the
 * session data. produceViewerPluginNameData reports the viewer the plugin manager supplies, along
 * with the attachment, process and instance parameters, each first escaped by escapeJs.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.util.DocumentPluginManager;
import com.fendatix.systemi.interfaces.ViewerAdapter;
import com.fendatix.systemi.server.common.Controller;

import java.util.HashMap;

public class Docviewerwin extends BaseFormProcessor
{
    /**
     * CLASS_ID - Used as way to identify class in the logger
     */
    static final String CLASS_ID = "Docviewerwin";

    public Docviewerwin()
    {
	super();
	setUseWrapper( false );
    }

    HashMap producePageData()
    {
	// The session map itself gets urlStr and is returned; a missing urlStr parameter becomes an
	// empty string.
	HashMap pdt = getSessionData();
	pdt.put( "urlStr", getStringParameterValue( "urlStr", "", 0 ) );
	return pdt;
    }

    HashMap validateFormData()
    {
	return null;
    }

    String getTemplateName()
    {
	return "doc_viewer_win.htmp";
    }

    String getSubmitPage()
    {
	return null;
    }

    String getCancelPage()
    {
	return null;
    }

    public String produceViewerPluginNameData()
    {
	((Dispatcher)this.servlet).getController();
	ViewerAdapter sysviewer_aAdaptor = null;
	DocumentPluginManager docPM = null;
	// The manager is looked up by component name; when it is absent the adapter stays null and the
	// viewer name becomes empty.
	if ( (Controller.getComponent("Document Plugin Manager") != null ) ){
	    docPM = (DocumentPluginManager)Controller.getComponent("Document Plugin Manager");
	    if(docPM!=null){
		sysviewer_aAdaptor = docPM.getInstance();
	    }
	}

	// Without a plugin manager or a viewer the name is empty.
	String viewerName = sysviewer_aAdaptor == null ? "" : sysviewer_aAdaptor.getName();
	Logger.info(CLASS_ID, "viewer configured: "+viewerName, null );
	Logger.info(CLASS_ID, "att str: "+getStringParameterValue( "attStr", "", 0 ), null );
	// Produces a one-element array literal such as
	// [{viewerName:"X",attStr:"a",proc_id:"7",inst:"3"}], with missing parameters appearing as
	// empty strings.
	return new StringBuffer().append("[{viewerName:\"").append(viewerName).append("\",attStr:\"")
	    .append(escapeJs(getStringParameterValue( "attStr", "", 0 )))
	    .append("\",proc_id:\"")
	    .append(escapeJs(getStringParameterValue( "proc_id", "", 0 )))
	    .append("\",inst:\"")
	    .append(escapeJs(getStringParameterValue( "inst", "", 0 )))
	    .append("\"}]").toString();
    }

    private static String escapeJs(String s)
    {
	// A null argument turns into the text null instead of failing.
	String v = String.valueOf(s);
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < v.length(); i++) {
	    char c = v.charAt(i);
	    if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&' || c == '/'
		|| c < 0x20 || c == 0x2028 || c == 0x2029) {
		sb.append("\\u").append(Integer.toHexString(0x10000 | c).substring(1));
	    } else {
		sb.append(c);
	    }
	}
	return sb.toString();
    }
}
