/*
 * Turns a request to open an attachment into an HTTP redirect. It reads the attachment string and
 * the access, infolet, process and instance ids, then asks the plugin manager for the configured
 * viewer. From these it builds a URL that either downloads the document inline or opens a viewer
 * servlet. producePageData sends the redirect itself and returns null, and getTemplateName also
 * returns null, so no page template is filled.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.servlet.docviewer.DocAccess;
import com.fendatix.systemi.client.servlet.docviewer.DocLocation;
import com.fendatix.systemi.client.util.DocumentPluginManager;
import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.interfaces.ViewerAdapter;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.util.HttpUtils;

import java.io.IOException;
import java.util.HashMap;

public class Docviewopen extends BaseFormProcessor{

    /**
     * CLASS_ID - Used as way to identify class in the logger
     */
    private static final String CLASS_ID = "Docviewopen";

    protected DocRepository docRepository;

    public Docviewopen() {
	super();
	setUseWrapper( false );
    }

    @Override
    HashMap producePageData()
    {
	getSessionData();
	String url = "";

	//Initialize the Document Repository
	Controller c = ((Dispatcher)this.servlet).getController();
	// The repository component name comes from the controller's private property
	// REPOSITORY_MANAGER, falling back to File Doc Repository.
	docRepository = (DocRepository)Controller.getComponent(c.getPrivateProperties().getProperty("REPOSITORY_MANAGER", "File Doc Repository"));

        /*Retrieve parameter values */

	String attString = getStringParameterValue("attach_str", "", 0);
	Logger.debug(CLASS_ID, "attString--->" +
		     attString, null);
	// Numeric parameters that are missing default to -1.
	int accessRights = 	getIntParameterValue( "access_rights", -1, 0);
	Logger.debug(CLASS_ID, "access_rights--->" +
		     accessRights , null);
	long infoletID = getLongParameterValue("id", -1, 0);
	Logger.debug(CLASS_ID, "infoletID--->" +
		     infoletID , null);
	long process_instance_id = getLongParameterValue("proc", -1, 0);
	Logger.debug(CLASS_ID, "process_instance_id--->" +
		     process_instance_id , null);
	long instance_id = getLongParameterValue("inst", -1, 0);
	Logger.debug(CLASS_ID, "instance_id--->" +
		     instance_id , null);
	String x_version = getStringParameterValue("x_version", "", 0);
	// No task id is read from the request, so DocAccess always receives -1 here.
	long taskID =-1;

	DocLocation docLoc = new DocLocation(attString);
	Logger.debug(CLASS_ID, "docLoc--->" +
		     docLoc.getDocId() , null);

	try{
	    //Retrieve the document viewer to use
	    getController();

	    ViewerAdapter sysviewer_aAdaptor = null;
	    DocumentPluginManager docPM = null;
	    if ( (Controller.getComponent("Document Plugin Manager") != null ) ){
		docPM = (DocumentPluginManager)Controller.getComponent("Document Plugin Manager");
		sysviewer_aAdaptor = docPM.getInstance();
	    }

	    DocAccess docAccess = new DocAccess(accessRights, infoletID, process_instance_id, instance_id,taskID, docLoc);

	    // With no plugin manager or no viewer, the document is shown inline through
	    // NewdownloadSingle, using the rolled-over and URL-encoded attachment string.
	    if(sysviewer_aAdaptor == null){
		//When no Viewer is selected
		url = "NewdownloadSingle?db_value="+HttpUtils.urlEncode( EscapeHelper.rolloverString(attString) )+"&mode=inline";
	    }else{
		String viewerAdaptorName = sysviewer_aAdaptor.getName();
		Logger.debug(CLASS_ID, "viewer_aAdaptor--->" +
			     viewerAdaptorName , null);
		//Build the url for the document
		if(viewerAdaptorName != null){
		    // Names are compared case-insensitively; a viewer with any other name, or with a null
		    // name, leaves url as the empty string.
		    if(viewerAdaptorName.equalsIgnoreCase("Adobe Plugin")){
			url = "NewdownloadSingle?db_value="+HttpUtils.urlEncode( EscapeHelper.rolloverString(attString) )+"&mode=inline";
		    }
		    if(viewerAdaptorName.equalsIgnoreCase("AutoVue for Java")){
			url = "Getdocviewer?";
			// The servlet is Getdocviewer when Docsearch.usesDMSRefactoredCode() returns true and
			// Getdocviewernr otherwise.
			if(!Docsearch.usesDMSRefactoredCode()){
			    url = "Getdocviewernr?";
			}	
			// With id 12, access 2, instance 5 and process 9 the result reads like
			// Getdocviewer?id=12&attach_str=...&access_rights=2&inst=5&proc=9&mode=2&x_version=...&status=...,
			// where x_version and x_status are appended exactly as received.
			url = url + "id" + "=" + docAccess.getInfoletId();
			url = url + "&" + "attach_str" + "=" + HttpUtils.urlEncode(  EscapeHelper.rolloverString(attString) ) + "";
			url = url + "&" + "access_rights" + "=" + docAccess.getAccessRights();
			url = url + "&" + "inst" + "=" + docAccess.getInstanceId();
			url = url + "&" + "proc" + "=" + docAccess.getProcessId();
			url = url + "&mode=2";
			url = url + "&x_version="+x_version;
			url = url + "&status="+getStringParameterValue("x_status","",0);
		    }
		}
	    }
	    Logger.debug(CLASS_ID, "urlStr--->" +
			 url, null);
	}catch(Exception e){
	    // After a failure the redirect below still runs with whatever url held at that point,
	    // possibly the empty string.
	    Logger.error(CLASS_ID, "exception getting viewer link", e);
	}

	try {//Redirect to the document
	    resp.sendRedirect(url);

	} catch (IOException e) {
	    Logger.error(CLASS_ID, "exception getting viewer link", e);
	}
	// Nothing is returned as page data; the answer to the request is the redirect sent above.
	return null;
    }

    @Override
    HashMap validateFormData()
    {
	return null;
    }

    @Override
    String getTemplateName()
    {
	return null;
    }

    @Override
    String getCancelPage()
    {
	return null;
    }

    @Override
    String getSubmitPage()
    {
	return null;
    }
}
