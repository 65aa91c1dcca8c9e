/*
 * Shows and saves a form that either creates an object group or edits one. The mode is chosen by
 * whether a groupid parameter is present. producePageData fills the session map: an empty map with
 * a create heading, or the stored name and description, with the loaded name kept as prevname.
 * validateFormData requires a name and rejects a name already taken in the enterprise unless it
 * equals prevname. It then saves through UserObjectAdminHelper.editObjectGroup. Submit and cancel
 * both return to Manageuserobjectgroups, keeping the search text and page number.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.util.HttpUtils;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.HashMap;

/**
 * Provides the functionality to create and edit User Object Groups.
 */
public final class Edituserobjectgroup extends BaseFormProcessor {

    /**
     * Used as the logger tag and as the owner name when a connection is requested.
     */
    static final String CLASS_ID = "Edituserobjectgroup";

    static final String HEADING = "heading";

    /**
     * Keys of messages looked up in the page's resource bundle.
     */
    static final String TITLE_CREATE = "title_create";
    static final String TITLE_EDIT = "title_edit";
    static final String DUPLICATE = "duplicate";
    static final String BLANK = "blank";

    /**
     * Request parameter and map keys. PAGE_M and SEARCH_M are read from this page's request, while
     * PAGE and SEARCH name the parameters in the outgoing URL.
     */
    static final String OBJ_GROUP_ID = "groupid";
    static final String OBJ_GROUP_NAME = "groupname";
    static final String PREV_NAME = "prevname";
    static final String DESC = "desc";
    static final String PAGE = "page";
    static final String SEARCH = "search";
    static final String PAGE_M = "pagem";
    static final String SEARCH_M = "searchm";

    public Edituserobjectgroup() {
        this.setUseWrapper(true);
    }

    HashMap producePageData() {
        HashMap sessionData = getSessionData();
        // An empty groupid selects create mode.
        String groupID = getStringParameterValue(OBJ_GROUP_ID, "", 0);
        String enterpriseID = "" + (getSession().getValue("enterpriseid"));                             
        
        sessionData.put(SEARCH_M, getStringParameterValue(SEARCH_M, "", 0));
        sessionData.put(PAGE_M, getStringParameterValue(PAGE_M, "1", 0));
        sessionData.put("erroralert", "");

        // Create mode clears the map, which is why the search text and page number are put again
        // after the clear.
        if (groupID.equals("")) {
            sessionData.clear();
            sessionData.put(SEARCH_M, getStringParameterValue(SEARCH_M, "", 0));
            applyTitle(sessionData);
            sessionData.put("USR_MNG", "_on");
            sessionData.put("groupname", "");            
            sessionData.put("heading", "Create New Object Group");
            sessionData.put(PAGE_M, getStringParameterValue(PAGE_M, "1", 0));
            return sessionData;                                                               
        }

        applyTitle(sessionData);
        sessionData.put("USR_MNG", "_on");
        sessionData.put("heading", "Edit Object Group");
        sessionData.put(OBJ_GROUP_ID, groupID);
        
        ResultSet rs = null;
        PreparedStatement ps = null;
        Connection conn = null;
        try {
            conn = getDefaultConnection(CLASS_ID, false);
            String query = "select object_group_name, description"
                + " from si_object_groups where object_group_id = ?";
            ps = conn.prepareStatement(query);
            ps.setString(1, groupID);
            rs = ps.executeQuery();
            // When no row is found, the edit page is still shown, with the id but without a name,
            // description or prevname.
            if(rs.next()){
                sessionData.put("groupname", rs.getString(1));
                sessionData.put("prevname", rs.getString(1));
                sessionData.put("desc", rs.getString(2));
            }
            return sessionData;
            
        } catch(Exception ex) {
            Logger.error(CLASS_ID, "exception occured:" + ex, null);
            return sessionData;
        } finally {
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(ps);
            returnConnection(conn);
        }        
    }

    HashMap validateFormData() {
        HashMap sessionData = getSessionData();
        sessionData.put("erroralert", "");
        String groupname = getStringParameterValue(OBJ_GROUP_NAME, "", 0);
        String desc = getStringParameterValue(DESC, "", 0);
        // The session must hold an Integer under "userid", or this cast throws.
        String user = ( (Integer)getSession().getValue("userid") ).toString();                      
        String enterpriseID = "" + (getSession().getValue("enterpriseid"));                             
        
        // The name and description are echoed back so that an error redisplay keeps the user's
        // input.
        sessionData.put(OBJ_GROUP_NAME, groupname);
        sessionData.put(DESC, desc);
        
        // A blank name returns the BLANK message without touching the database.
        if(groupname.equals("")) {
            sessionData.put("erroralert", getResource().getString(BLANK));
            return sessionData;
        }
        
        String groupID = getStringParameterValue(OBJ_GROUP_ID, "", 0);
        Connection conn = null;        

        try {
            conn = getDefaultConnection(CLASS_ID, false);
            // A result of -1 means no group in the enterprise has this name. The duplicate check
            // is skipped when the name equals prevname. Editing "A" to "A" passes, while editing
            // "A" to "B" fails if "B" exists. In create mode prevname is empty, so any existing
            // name fails.
            int n = UserObjectAdminHelper.getObjectGroupId(conn, groupname, "" + (getSession().getValue("enterpriseid")));
            if (!getStringParameterValue(PREV_NAME, "", 0).equals(groupname) && n != -1) {                                   
                sessionData.put("erroralert",  
                                MessageFormat.format(getResource().getString(DUPLICATE),
                                                     new Object[] { groupname }));
                return sessionData;
            }
            
            UserObjectAdminHelper.editObjectGroup(conn, groupID, groupname, enterpriseID, user, desc);
            
        } catch(Exception ex) {
            Logger.error(CLASS_ID, "exception inserting details for obj group id:" + groupID, null);
            sessionData.put("erroralert", getResource().getString("failed"));
            return sessionData;
        } finally {
            if (conn != null) {
                returnConnection(conn);
            }
        }        

        // null marks a successful save; every error path above returns the map with "erroralert"
        // set.
        return null;        
    }

    String getTemplateName() {
        return "edit_user_object_group.htm";
    }

    String getSubmitPage() {
        String groupID = HttpUtils.urlEncode(getStringParameterValue(OBJ_GROUP_ID, "", 0));
        String page = HttpUtils.urlEncode(getStringParameterValue(PAGE_M, "1", 0));
        String search = HttpUtils.urlEncode(getStringParameterValue(SEARCH_M, "", 0));
        
        // The random value makes each generated URL different. The page number defaults to "1" and
        // the search text to an empty string.
        return new StringBuffer()
            .append("Manageuserobjectgroups?groupid=")
            .append(groupID).append("&").append(SEARCH).append("=")
            .append(search).append("&").append(PAGE).append("=")
            .append(page).append("&random=").append(Math.random()).toString();
    }

    /**
     * Builds the same URL as getSubmitPage.
     */
    String getCancelPage() {
        String groupID = HttpUtils.urlEncode(getStringParameterValue(OBJ_GROUP_ID, "", 0));
        String page = HttpUtils.urlEncode(getStringParameterValue(PAGE_M, "1", 0));
        String search = HttpUtils.urlEncode(getStringParameterValue(SEARCH_M, "", 0));        

        return new StringBuffer()
            .append("Manageuserobjectgroups?groupid=")
            .append(groupID).append("&").append(SEARCH).append("=")
            .append(search).append("&").append(PAGE).append("=")
            .append(page).append("&random=").append(Math.random()).toString();
    }

    void log(String msg) {
        Logger.debug(CLASS_ID, "-> " + msg, null);
    }
    
    /**
     * Returns false; applyTitle sets the "title" entry directly instead.
     */
    protected boolean isTitleNeeded() {       	
	    return false;
	}
    
    /**
     * The title is the TITLE_CREATE or TITLE_EDIT text, chosen by whether groupid is empty,
     * followed by " - " and a name. That name is the controller's private property with a suffix
     * appended, or a fixed default when the property is absent.
     */
    protected void applyTitle(HashMap data) {
	    String companyname = ((Dispatcher) (servlet)).getController().getPrivateProperty("FENDATIX");
	    if (companyname != null)
	        companyname = companyname + " Enterprise Compliance Platform";
	    String org_page =
	        getStringParameterValue(OBJ_GROUP_ID, "", 0);
	    if (org_page.equals(""))
	        data.put(
	            "title",
	            getResource().getString(TITLE_CREATE)
		        + " - "
			    + ((companyname != null)
			      ? companyname
			      : "FendaTix Enterprise Compliance Platform"));
	    else
	        data.put(
	            "title",
			    getResource().getString(TITLE_EDIT)
		        + " - "
		        + ((companyname != null)
		          ? companyname
		          : "FendaTix Enterprise Compliance Platform"));								                                                                                                    	    
    }

    /**
     * Only the MANAGE_USERS responsibility is handed to the base class through getAllowences.
     */
    final static Object[] ALLOWED_RESPS = {
        ResponsibilitiesHelper.MANAGE_USERS    
    };
    
    protected Object[] getAllowences() {
        return ALLOWED_RESPS;
    }    
}
