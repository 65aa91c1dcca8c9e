/*
 * Builds page data through a chain of helper objects and picks the template the page is rendered
 * with. producePageData runs PushFormProps, PushProcessCols and PushMisc in that order, and each
 * later stage runs only while the debug object has no error flag. An error flag or an exception
 * fills the map with error data and selects an error template. The chosen path is stored in
 * complete_template_path, which getTemplateName returns, so the template name is only valid after
 * producePageData has run. The public methods widen base-class access for the helpers, which
 * receive this object.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.CaptureInter;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.server.common.Controller;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class Capturepointnew
        extends BaseFormProcessor implements CaptureInter {


    //    ~ Static fields/initializers =============================================

    /** Constant describing CLASS_ID of this Servant * */
    private static final String CLASS_ID = "Capturepoint_new";

    //    ~ Protected Variables =====================================================

    /** Variable containing the FileName to be Used * */
    protected String complete_template_path;

    //    ~ Methods ================================================================

    HashMap producePageData() {
        // Clearing the session data map drops values left from an earlier pass.
        HashMap retMap = getSessionData();
        retMap.clear();
        DebugObj lobj = null;
        PushFormProps prop = null;
        try {
//			 Push initialization starts
            lobj = new DebugObj(CLASS_ID, "Push Infolet Main Class");

            lobj.setInfo("Starting processing of Push Infolet");
            prop = new PushFormProps(this);
            prop.processProps();
            lobj.setMode(prop.getDebugMode());
            lobj.storeDebug(prop);

            if (!lobj.getErrorFlag()) {
                lobj.setInfo("Obtained Form Properties, cleared Security check");
                PushProcessCols ppmet = new PushProcessCols(prop);
                ppmet.processColumns(prop, this, retMap);
                lobj.storeDebug(ppmet);
                lobj.setInfo("Completed 1");

                if (!lobj.getErrorFlag()) {
                    lobj.setInfo("Completed 2");
                    PushMisc ppmisc = new PushMisc(prop, this, retMap);
                    lobj.setInfo("Completed 3");
                    ppmisc.putInMisc();
                    lobj.setInfo("Completed 4");
                    lobj.storeDebug(ppmisc);
                }
            }
//		 Push initialization ends

        } catch (Exception e) {
            lobj.setException("Exception in Capturepoint", e);

            lobj.setError(getResource().getString("uncaught_exception"));
        } finally {
            // A null prop means the failure came before or during the building of PushFormProps.
            // In that case PushResource supplies the error template instead.
            if (prop != null) {

                if (lobj.getErrorFlag()) {
                    PushMisc.fillMainError(this, lobj, prop, retMap);
                    complete_template_path = prop.getErrorTemplatePath();
                } else {
                    complete_template_path = prop.getTemplatePath();
                }

                // terminate is called only after the template path has been read from prop.
                prop.terminate();
            } else {
                PushResource rsc = new PushResource(this);
                complete_template_path = rsc.getErrorTemplatePath();
                PushMisc.fillMainError(this, lobj, null, retMap);
            }

            lobj.setInfo("Completed Execution");
            // The debug record is put in the session on every run, including failed ones.
            lobj.putInSession(this);
        }

        return retMap;
    }


    public HttpServletRequest getreq() {
        return req;
    }

    public Controller getController() {
        return ((Dispatcher) servlet).getController();
    }

    public void returnConnection(Connection co) {
        super.returnConnection(co);
    }

    public Connection getDefaultConnection(String IdentifierCurr, boolean MustBeIndependent) {
        Connection con = null;
        try {
            // Only SQLException is caught here, so other exceptions from the base class still
            // reach the caller.
            con = super.getDefaultConnection(IdentifierCurr, MustBeIndependent);

        } catch (SQLException sqlEx) {
            // no connection available, null is returned
        }

        return con;
    }

    public HttpSession getSession() {
        return super.getSession();
    }

    /**
     * A failed lookup returns placeholder text that contains the key, so callers never get an
     * exception from this method.
     */
    public String getResourceString(String text) {
        String resource = null;
        try {
            resource = getResource().getString(text);
        } catch (Exception e) {
            resource = "Resource File not found / Resource key invalid:" + text;
        }

        return resource;
    }

    /**
     * Template path chosen while producing the page data.
     */
    String getTemplateName() {

        // The value is null until producePageData has set it.
        return complete_template_path;
    }

    public int getLoadWeight() {
        return 25;
    }

    public Object getOverloadRedirect() {
        return "/Serveroverloadpage";
    }

    protected String getNoParametersPage() {
        return "Connectionerror";
    }

    protected boolean isOutFilterRequired() {
        return true;
    }

    protected boolean runGCAtEnd() {
        return true;
    }


    /**
     * Submitting does no work, and both redirect pages below are null.
     */
    HashMap validateFormData() {
        return null;
    }


    protected String getTemplateRootProperty() {
        return null;
    }


    String getSubmitPage() {
        return null;
    }


    String getCancelPage() {
        return null;
    }
}
