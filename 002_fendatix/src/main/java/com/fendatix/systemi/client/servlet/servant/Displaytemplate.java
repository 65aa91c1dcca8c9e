/*
 * Serves a popup page that renders a template named by the request's template parameter, filled
 * with every request parameter. producePageData, which is also the validation result, copies the
 * parameters into a name-to-value map and sets the wrapper flag. getTemplateName looks for the
 * template first under the CUSTOM_TEMPLATEROOT directory and then under TEMPLATEROOT. A root is
 * accepted only when the file opens and its canonical path stays inside that root; otherwise the
 * error template under TEMPLATEROOT is used.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

/**
*	Display the specified template
*/
public class Displaytemplate extends BaseFormProcessor {
    /** Class id. */
    private static String CLASS_ID = "Displaytemplate";
    /** Name of the template to use if none is specified in the request or it cannot be found */
    private static String ERROR_TEMPLATE = "push_infolet_error_template.htm";
    
    /**
     * Always shown as a popup; both page getters below return null, so there is no submit or
     * cancel target.
     */
    public Displaytemplate() {
        super();
        setPopup(true);
    }
    
    HashMap producePageData() {
        // first step, check whether we want to put a wrapper on html page
        String wrapper = getStringParameterValue("wrapper", "no", 0);
        // Only a case-insensitive "yes" enables the wrapper; a missing parameter defaults to "no".
        setUseWrapper(wrapper.equalsIgnoreCase("yes"));
        // new template data structure
        HashMap ad = new HashMap();
        @SuppressWarnings("unused")
        Vector vec = new Vector();
        Enumeration params = req.getParameterNames();
        String paramName;
        while(params.hasMoreElements()) {
            paramName = (String)params.nextElement();
            String[] pars = getStringParameterValues(paramName);
            // Each value of a multi-valued parameter is put under the same key in turn, so the
            // last one wins: with a=1&a=2 the map holds a -> 2.
            int i = 0, parLen = pars.length;
            while (parLen > 0) {
                ad.put(paramName, pars[i++]);
                parLen--;
            }
        }
        return ad;
    }
    
    HashMap validateFormData() {
        return producePageData();
    }
    
    String getSubmitPage() {
        return null;
    }
    
    String getCancelPage() {
        return null;
    }
    
    @SuppressWarnings("deprecation")
	String getTemplateName()
    {
        boolean notfound;
        String templ;
        // Falls back to the error template's name when the request has no template parameter.
        templ = getStringParameterValue("template", ERROR_TEMPLATE, 0);
        notfound = true;
        
        Properties privateProperties = Controller.getThis().getPrivateProperties();
        String sep1 = "/";
        String sep2 = "\\";
        // the custom root is checked before the template root
        String customRootRoot = "";
        customRootRoot = privateProperties.getProperty("CUSTOM_TEMPLATEROOT");
        if (customRootRoot == null || "".equals(customRootRoot)) {
            customRootRoot = "";
            Logger.debug(CLASS_ID, "Property CUSTOM_TEMPLATE_ROOT is not set.",null);
        }
        
        // Adds a trailing "/" unless the root is empty or already ends in a slash or backslash, so
        // an empty custom root stays empty and is skipped in the loop.
        if (customRootRoot.length() == 0 || customRootRoot.endsWith(sep1) || customRootRoot.endsWith(sep2)) {
        }
        else {
            customRootRoot += sep1;
        }
        
        String templateRoot = "";
        templateRoot = privateProperties.getProperty("TEMPLATEROOT");
        if (templateRoot == null || "".equals(templateRoot)) {
            templateRoot = "";
            Logger.debug(CLASS_ID, "Property TEMPLATE_ROOT is not set.",null);
        }
        
        // Unlike the custom root, an empty template root is not exempt here, so it becomes "/".
        if (templateRoot.endsWith(sep1) || templateRoot.endsWith(sep2)) {
        }
        else {
            templateRoot += sep1;
        }
        
        String [] templateRootArr = {customRootRoot,templateRoot};
        String templatePath = null;
        for (int i=0; i<templateRootArr.length; i++) {
            String templateRootName = templateRootArr[i];
            if (templateRootName.length() == 0) {
                // An unset root is not searched.
                continue;
            }
            templatePath = templateRootName + templ;
            // Normalises separators, e.g. "root\a.htm" becomes "root/a.htm".
            if (templatePath.indexOf(sep2) != -1) {
                templatePath = templatePath.replace(sep2.charAt(0), sep1.charAt(0));
            }
            // Opening the stream only tests that the file exists and is readable; it is closed in
            // finally, and the path string is what gets returned.
            FileInputStream in = null;
            try {
                File file = new File(templatePath);
                // A name that climbs out of the root, such as "../x.htm", resolves to a canonical
                // path outside it, so that root is passed over.
                if (!isInsideRoot(templateRootName, file)) {
                    continue;
                }
                in = new FileInputStream(file);
                if (in!=null) {
                    notfound = false;
                    break;
                }
            }
            catch (Exception e) {
                continue;
            }
            finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        // If both roots fail, templatePath may still hold the last candidate tried, so it is
        // replaced here.
        if (notfound) {
            String msg="Template "+templ + " not found at CUSTOM_TEMPLATE_ROOT or TEMPLATE_ROOT.";
            Logger.error(CLASS_ID, msg, null);
            templatePath = templateRoot + ERROR_TEMPLATE;
        }
        return templatePath;
    }
    
    private static boolean isInsideRoot(String root, File file) throws IOException {
        // Canonical forms resolve "." and "..", and the appended separator keeps root /t from
        // matching a sibling such as /tx.
        String base = new File(root.replace('\\', '/')).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
    
    /**
    *	Get the name of the property containing the template root directory.
    */
    protected String getTemplateRootProperty()
    {
        // there's no root for us...
        return null;
    }
    
    protected boolean isTitleNeeded()
    {
        // title not needed for this template
        return false;
    }
}
