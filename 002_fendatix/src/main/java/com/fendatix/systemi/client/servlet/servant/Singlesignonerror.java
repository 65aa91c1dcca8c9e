package com.fendatix.systemi.client.servlet.servant;

import java.text.MessageFormat;
import java.util.HashMap;

public class Singlesignonerror extends BaseFormProcessor { 
    
    /**
     * Default constructor
     */
    public Singlesignonerror() { 
        setPopup(true);
    }
    
    /**
     * Create and return the page data object
     */
    HashMap producePageData() {
        HashMap data = new HashMap();
        getSession();
        
        String message=null;
        String userName = getStringParameterValue("login");
        if ( (userName !=null) && userName.trim().length()!=0 ) {
            String [] parameters = new String[] { userName };
            message = MessageFormat.format(getResource().getString("INVALID_USER"), parameters);
        } else {
            message = getResource().getString("NO_USER");
        }
        data.put("message", message);
        data.put("contact", getResource().getString("ADMIN_CONTACT"));
        data.put(".portal", getProperty("SINGLE_SIGNON_PORTAL_LINK", "/"));                
        
        return data;
    }
    
    /** 
     * This method is not used. Implemented only to override the default behavior
     */
    HashMap validateFormData() {
        // not used!
        return null;
    }
    
    /**
     * @see BaseFormProcessor#getTemplateName
     */
    String getTemplateName() {
        return "singlesignonerror.htmp";
    }
    
    // Not used
    String getCancelPage() {
        return null;
    }
        
    // Not used
    String getSubmitPage() {
        return null;
    }
    
    /**
     * Returns true indicating that this is a login form
     */
    protected boolean isLoginForm() {
        return true;
    }
    
    /**
     * @see BaseFormProcessor#isErrorForm()
     */
    protected boolean isErrorForm() {
        return true;
    }
    
	protected boolean allowedInMaintenance() {
		return true;
	}

    private static final String CLASS_ID = "Singlesignonerror";
}
