/*
 * Builds the paged "manage users" listing for the enterprise held in the session, and answers
 * three small JSON-style requests about LDAP users. producePageData reads the search text, page
 * and status filter from the request. It gets a connection and calls getListFromDatabase, which
 * runs the configured user query and lets the shared scroller decide which rows fall on the
 * current page. The user names a visitor has checked are carried across scroll requests in the
 * SAVED_USERS session value, which ScrollPersistHelper merges with the current form. The LDAP
 * handlers look the user up through the ExternalUser object in the session and update or create
 * the stored profile through LdapHelper.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.ExternalUser;
import com.fendatix.systemi.client.util.LdapHelper;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Form processor for the user-management page; the constructor fixes the class id used in log
 * calls and creates the scroller whose state producePageData and getListFromDatabase share during
 * one request.
 */
public class Manageusers extends BaseFormProcessor {
    public Manageusers() {
        CLASS_ID = "Manageusers";
        setUseWrapper(true);
        scroller = new ScrollHelper(10, 5);
    }

    /**
     * Assembles the page data map: it resets or keeps the saved selection, builds the search
     * clause and paging links, fills "assigned_user" with one map per visible user, and sets the
     * status drop-down flags. The map is returned even when the database step fails, with "ErrMsg"
     * set.
     */
    HashMap producePageData() {
        HashMap sessionData = getSessionData();
        // A request without "scroll" is treated as a fresh visit, so the session map and the saved
        // checked users are dropped and earlier selections do not reappear.
        if (getStringParameterValue("scroll") == null) {
            sessionData.clear();
            getSession().removeValue("SAVED_USERS");
        }
        Object unusedObject = null;
        // The saved list merges the previous selection with the names on this page and the ones
        // checked in the form; any saved name turns on the edit option.
        List list = ScrollPersistHelper.updateCheckedItems((List)sessionData.get("SAVED_USERS"), getStringParameterValues("USER_NAME"), getStringParameterValues("CHECK_USER_NAME"));
        if (list != null && list.size() > 0)
            sessionData.put("editOption", "true");
        sessionData.put("USR_MNG", "_on");
        sessionData.put("helppage", "Intro_to_Managing_Users.htm");
        sessionData.put("Enterprisename", getSession().getValue("enterprisename").toString());
        // The session must hold "enterprisename" and an Integer "enterpriseid"; if either is
        // missing, a NullPointerException is thrown here, before the try block that would set an
        // error message.
        int enterpriseId = ((Integer)getSession().getValue("enterpriseid")).intValue();
        // Stored as text, e.g. enterprise id 42 becomes "42".
        sessionData.put("eid", (new StringBuffer()).append("").append(enterpriseId).toString());
        ((Integer)getSession().getValue("userid")).intValue();
        String search = getStringParameterValue("search1");
        if (search == null)
            search = "";
        Object unusedValue = null;
        Object escapedSearch = search;
        // Double single quotes so the search text can sit inside an SQL literal
        if (((String) (escapedSearch)).indexOf('\'') != -1)
            escapedSearch = EscapeHelper.addChar(search, '\'', '\'');
        sessionData.put("Search", search);
        String searchClause = "";
        // The search text becomes a LIKE pattern compared in upper case, so "smith" matches
        // "SMITH" but not "Smithers" unless the user types a wildcard such as "smith%".
        if (search.length() > 0)
            searchClause = (new StringBuffer()).append(" and upper(user_name) like upper('").append(((String) (escapedSearch))).append("')").toString();
        String emptyClause = "";
        String page;
        // With a non-empty "page" parameter the scroller reads its page from the request;
        // otherwise it restarts at page 1, and the page string is kept to be echoed back in edit
        // links.
        if (getStringParameterValue("page") != null && !getStringParameterValue("page").equals("")) {
            scroller.setPage(req);
            page = getStringParameterValue("page");
        } else {
            scroller.setPage(1);
            page = "1";
        }
        sessionData.put(":x_search", search);
        sessionData.put("x_page", page);
        // The paging query string holds the URL-encoded search, a random number and "scroll=true";
        // the last is what makes the next request keep the saved selection instead of clearing it.
        String searchParams = (new StringBuffer()).append("&search1=").append(HttpUtils.urlEncode(search)).toString();
        String randomParams = (new StringBuffer()).append(searchParams).append("&random=").append(BaseFormProcessor.UNIQUE_GEN.nextInt()).toString();
        String customizer = (new StringBuffer()).append(randomParams).append("&scroll=true").toString();
        sessionData.put(".customizer", customizer);
        ArrayList users = new ArrayList();
        Connection connection = null;
        try {
            // The connection is opened inside the try block so that the finally block hands it
            // back on every path; if opening fails, returnConnection receives null.
            connection = getDefaultConnection("Manageusers", false);
            getListFromDatabase(users, connection, enterpriseId, searchClause, search, page, list);
            setExternalUsersButton(connection, enterpriseId, sessionData);
            if ("yes".equalsIgnoreCase(com.fendatix.systemi.server.common.Controller.getProperties().getProperty("ENABLE_OUT_OF_OFFICE")))
                sessionData.put("OUT_OF_OFFICE_LINK", new HashMap(0));
            // The merged selection goes both into the page map and into the session, where the
            // next scroll request's updateCheckedItems call reads it.
            sessionData.put("SAVED_USERS", list);
            getSession().putValue("SAVED_USERS", list);
        }
        catch(SQLException sqlexception) {
            Logger.error("Manageusers", (new StringBuffer()).append("SQL Exception ").append(sqlexception).toString(), null);
            String errorText = "";
            sessionData.put("ErrMsg", getResource().getString("error_msg"));
        }
        catch(Exception exception) {
            Logger.error("Manageusers", (new StringBuffer()).append("SQL Exception ").append(exception).toString(), null);
            String errorText = "";
            sessionData.put("ErrMsg", getResource().getString("error_msg"));
        }
        finally {
            returnConnection(connection);
        }
        sessionData.put("assigned_user", users);
        sessionData.put("CALLING_PROG", CLASS_ID);
        // Paging links get the status filter appended so that moving between pages keeps the
        // filter, which defaults to "All".
        scroller.apply(sessionData, (new StringBuffer()).append(customizer).append("&userStatus=").append(getStringParameterValue("userStatus", "All", 0)).toString());
        setUserStatusOption(sessionData);
        return sessionData;
    }

    /**
     * Runs the "get_users_ent_search_p5" query for the enterprise, status, current user and search
     * clause. It turns each row the scroller accepts into a display map with edit and optional
     * out-of-office link maps, and adds it to users. Any exception is logged and rethrown after
     * the statement and result set are closed.
     */
    private void getListFromDatabase(ArrayList users, Connection connection, int enterpriseId, String searchClause, String search, String page, List savedUsers) throws Exception {
        int userId = ((Integer)getSession().getValue("userid")).intValue();
        Object statement = null;
        Object resultSet = null;
        String userStatus = getStringParameterValue("userStatus", "All", 0);
        // The "All" filter is sent to the query as "%%" instead of the literal word; other values
        // such as "Enabled" are passed through as given.
        if (userStatus.equals("All"))
            userStatus = "%%";
        try {
            statement = connection.createStatement();
            String queryTemplate = getDefaultDA().getQueryString("get_users_ent_search_p5");
            // MessageFormat renders Integer arguments with locale grouping, so with a US-style
            // locale enterprise id 12345 appears in the SQL as "12,345".
            resultSet = ((Statement) (statement)).executeQuery(MessageFormat.format(queryTemplate, new Object[] {
                new Integer(enterpriseId), SQLHelper.stringQuote(userStatus), new Integer(userId), ResponsibilitiesHelper.MANAGE_COMPANIES, searchClause
            }));
            java.util.ResourceBundle resourcebundle = getResource();
            boolean outOfOfficeEnabled = "yes".equalsIgnoreCase(com.fendatix.systemi.server.common.Controller.getProperties().getProperty("ENABLE_OUT_OF_OFFICE"));
            do {
                    if(!((ResultSet) (resultSet)).next())
                        break;
                    // Every row is read, but only rows for which the scroller returns true are
                    // built. For a page past the first, the earlier rows are fetched and skipped.
                    if(scroller.next()) {
                        HashMap row = new HashMap();
                        row.put("label.edit_user", resourcebundle.getString("label.edit_user"));
                        row.put("UserName", ((ResultSet) (resultSet)).getString("user_name"));
                        String userName = String.valueOf(((ResultSet) (resultSet)).getString("user_name"));
                        if (ScrollPersistHelper.isItemChecked(userName, savedUsers))
                            row.put("checkflag", "CHECKED");
                        row.put("user_status", getStatusLabel(((ResultSet) (resultSet)).getString("user_status")));
                        // The link id is the URL-encoded UTF-8 bytes of the user name, so names
                        // with non-ASCII letters keep their bytes intact inside a URL.
                        row.put("UserId", HttpUtils.urlEncode(((ResultSet) (resultSet)).getString("user_name").getBytes("UTF-8")));
                        row.put("Name", ((ResultSet) (resultSet)).getString("name"));
                        BaseFormProcessor.applyUniqueId(row);
                        // Read the column so wasNull() reports on it
                        ((ResultSet) (resultSet)).getString("USER_GROUP_NAME");
                        // A NULL group name is shown as an empty string rather than being stored
                        // as null in the row.
                        if (((ResultSet) (resultSet)).wasNull())
                            row.put("UserGroupName", "");
                        else
                            row.put("UserGroupName", ((ResultSet) (resultSet)).getString("USER_GROUP_NAME"));
                        // The edit link carries the numeric user_id together with the current
                        // search and page, so the edit screen can lead back to the same listing.
                        HashMap editLink = new HashMap();
                        editLink.put("real_UserId", (new Integer(((ResultSet) (resultSet)).getInt("user_id"))).toString());
                        editLink.put(":search", search);
                        editLink.put("page", page);
                        editLink.put("uniqueid", (new StringBuffer()).append("").append(BaseFormProcessor.UNIQUE_GEN.nextInt()).toString());
                        editLink.put("label.edit_infocentre", resourcebundle.getString("label.edit_infocentre"));
                        row.put("EditInfoport", editLink);
                        // USER_TYPE is "2" for rows whose CREATED_BY equals CREATED_BY_LDAP (-5)
                        // and "1" for any other creator.
                        row.put("USER_TYPE", String.valueOf(getUserType(((ResultSet) (resultSet)).getInt("CREATED_BY"))));
                        row.put(":search", search);
                        row.put("page", page);
                        // Out-of-office link maps are built only when the ENABLE_OUT_OF_OFFICE
                        // property equals "yes", ignoring case.
                        if (outOfOfficeEnabled) {
                            HashMap outOfOfficeLink = new HashMap();
                            outOfOfficeLink.put("user_id", ((ResultSet) (resultSet)).getString("user_id"));
                            outOfOfficeLink.put(":search", search);
                            outOfOfficeLink.put("page", page);
                            outOfOfficeLink.put("uniqueid", (new StringBuffer()).append("").append(BaseFormProcessor.UNIQUE_GEN.nextInt()).toString());
                            row.put("OUT_OF_OFFICE_LINK", outOfOfficeLink);
                        }
                        triggerRowColor(row);
                        users.add(row);
                    }
            }
            while(true);
        }
        catch(Exception exception) {
            Logger.error("Manageusers", (new StringBuffer()).append("EXCEPTION,...E").append(exception.getMessage()).toString(), null);
            throw exception;
        }
        finally {
            SQLHelper.closeResultSet(((ResultSet) (resultSet)));
            SQLHelper.closeStatement(((Statement) (statement)));
        }
    }

    /**
     * Looks up a user's group name in si_user_ent_v with bound parameters. It returns the first
     * row's value, or null when no row matches or a database error occurs; errors are logged, not
     * thrown.
     */
    String getusergroup(Connection connection, String userId, int enterpriseId) {
        Object statement = null;
        Object resultSet = null;
        String query = "select user_group_name from si_user_ent_v where user_id=? and enterprise_id=?";
        String userGroupName = null;
        try {
            statement = connection.prepareStatement(query);
            ((PreparedStatement) (statement)).setString(1, userId);
            ((PreparedStatement) (statement)).setInt(2, enterpriseId);
            resultSet = ((PreparedStatement) (statement)).executeQuery();
            if (((ResultSet) (resultSet)).next())
                userGroupName = ((ResultSet) (resultSet)).getString("user_group_name");
        }
        catch(SQLException sqlexception) {
            Logger.error("Manageusers", (new StringBuffer()).append(" getusergroup: error: ").append(sqlexception.getMessage()).toString(), null);
        }
        catch(Exception exception) {
            Logger.error("Manageusers", (new StringBuffer()).append(" getusergroup: general exception: ").append(exception.getMessage()).toString(), null);
        }
        finally {
            SQLHelper.closeResultSet(((ResultSet) (resultSet)));
            SQLHelper.closeStatement(((Statement) (statement)));
        }
        return userGroupName;
    }

    /**
     * Returns the user_id for a user name within the enterprise, or -1 when no row matches or the
     * query fails. Failures are only logged.
     */
    int getUserIdInEnt(Connection connection, String userName, int enterpriseId) {
        Object statement = null;
        Object resultSet = null;
        String query = (new StringBuffer()).append("select user_id from si_user_ent_v where user_name='").append(SQLHelper.stringQuote(userName)).append("' and enterprise_id=").append(enterpriseId).toString();
        int userId = -1;
        try {
            statement = connection.createStatement();
            resultSet = ((Statement) (statement)).executeQuery(query);
            if (((ResultSet) (resultSet)).next())
                userId = ((ResultSet) (resultSet)).getInt("user_id");
        }
        catch(SQLException sqlexception) {
            Logger.error("Manageusers", (new StringBuffer()).append(" getUserIdInInt: error: ").append(sqlexception.getMessage()).toString(), null);
        }
        catch(Exception exception) {
            Logger.error("Manageusers", (new StringBuffer()).append(" getUserIdInInt: general exception: ").append(exception.getMessage()).toString(), null);
        }
        finally {
            SQLHelper.closeResultSet(((ResultSet) (resultSet)));
            SQLHelper.closeStatement(((Statement) (statement)));
        }
        return userId;
    }

    HashMap validateFormData() {
        return null;
    }

     /**
      * Updates the user's profile from LDAP and produces the JSON result
      * @return The json result to be sent to the client
      */
     public String produceSyncWithLdapData() {
               // The result text comes from the resource bundle: "ldap_server_error" without a
               // running directory, "search_failed" with no hit, "success_sync_msg" or
               // "error_sync_msg" by the update count, and "error_msg" on any exception.
               Connection connection = null;
               String userName = getStringParameterValue("USER_NAME");
               Logger.debug(CLASS_ID,"Synching with LDAP for user "+userName,null);
               String enterpriseName = (String)getSession().getValue("enterprisename");
               int enterpriseId = ((Integer)getSession().getValue("enterpriseid")).intValue();
               ExternalUser euser = (ExternalUser)getSession().getValue("ldapuid");
               Object _data = "";
               String result;
               try {
           	connection = getDefaultConnection(CLASS_ID,false);
               // The stored id is looked up with the lower-cased name, while the directory search
               // below uses the name as typed.
               int userId = Usersvalidate.getUserId(connection, userName.toLowerCase(),String.valueOf(enterpriseId));
               // The directory client lives in the session under "ldapuid"; if it is absent or not
               // running, nothing is searched or updated.
               if(euser != null && euser.isRunning()){
                       List searchResults = euser.searchUser(userName,enterpriseName);
                       if(searchResults != null && searchResults.size() > 0){
                               /**
                                * Update the database with the LDAP details
                               */
                               int rc = LdapHelper.updateExternalUserProfile(connection,enterpriseId,userId,(HashMap)searchResults.get(0));
                               // Only a positive count from the profile update counts as success;
                               // zero or a negative value reports the sync error message.
                               if(rc>0){
                                       result = getResource().getString("success_sync_msg");
                               }else{
                                       result = getResource().getString("error_sync_msg");
                               }
                               
                       }else{ 
                               result = getResource().getString("search_failed");
                               }
               }else{
                       result = getResource().getString("ldap_server_error");
                   }
           }catch(Exception e){
               result = getResource().getString("error_msg");
               Logger.error(CLASS_ID,"An error occurred "+e.getMessage(),null);
           } finally{
               returnConnection(connection); 
           }
        // The message is wrapped as a one-element array with an unquoted key, e.g. a message
        // "Done" yields [{result:"Done"}].
        return "[{result:\""+result+"\"}]";
     }
     
     /**
      * Returns the fixed not-implemented message in the same one-element array form as the other
      * handlers, without touching the database or directory.
      */
     public String produceConvertToLdapData(){
               String userName = getStringParameterValue("USER_NAME","",0);
               String _data = "This feature is not yet implemented";
         return "[{result:\""+_data+"\"}]";
     }
     /**
      * Converts a previously Ldap user to normal system user
      * 
      * @return The json result to be sent to the client
      *
      */
     public String produceConvertToNormalUserData() {
               Connection connection = null;
               String userName = getStringParameterValue("USER_NAME");
               Logger.debug(CLASS_ID,"Converting user "+userName+" to normal user",null);
               String enterpriseName = (String)getSession().getValue("enterprisename");
               ExternalUser euser = (ExternalUser)getSession().getValue("ldapuid");
               Object _data = "";
               String result;
               try {
           	connection = getDefaultConnection(CLASS_ID,false);
               if(euser != null && euser.isRunning()){
                       List searchResults = euser.searchUser(userName,enterpriseName);
                       if(searchResults != null && searchResults.size() > 0){
                               /**
                                * Create the profile from the LDAP details
                               */
                               HashMap user = (HashMap)searchResults.get(0);
                               // The profile is created from the first directory hit; the id taken
                               // from it stays -1 when it cannot be parsed, and that value is
                               // passed on to createDummyExternalUserProfile.
                               int userid = -1;
                               try{
                            	   // The attribute name comes from the directory client; a value
                            	   // such as "1017" gives 1017, while a missing or non-numeric
                            	   // value throws and leaves -1.
                            	   userid = Integer.parseInt((String)user.get(euser.getUserIdSchemaAttrName()));
                               }catch(Exception e){
                            	   // keep -1 when the id attribute is missing or not numeric
                               }
                               int rc = LdapHelper.createDummyExternalUserProfile(connection,userid,userName.toLowerCase(),enterpriseName,user);
                               if(rc>0){
                                       result = getResource().getString("success_conv_msg");
                               }else{
                                       result = getResource().getString("error_conv_msg");
                               }
                               
                       }else{ 
                               result = getResource().getString("search_failed");
                               }
               }else{
                       result = getResource().getString("ldap_server_error");
                   }
           }catch(Exception e){
               // Unlike the sync handler, any exception here is reported with the LDAP server
               // error text rather than the general error message.
               result = getResource().getString("ldap_server_error");
               Logger.error(CLASS_ID,"An error occurred "+e.getMessage(),null);
           } finally{
               returnConnection(connection); 
           }
        return "[{result:\""+result+"\"}]";
     }

    /**
     * Maps the database status to its localized label; null or any value other than the three
     * known ones gives null, which then goes into the row's "user_status".
     */
    String getStatusLabel(String status){
        if(status == null)
            return null;
        if(status.equals("Enabled"))
            return getResource().getString("label.enabled");
        if(status.equals("Disabled"))
            return getResource().getString("label.disabled");
        if(status.equals("External"))
            return getResource().getString("label.external");
        else
            return null;
    }

    String getTemplateName() {
        return "user_manage_template.htmp";
    }

    String getSubmitPage() {
        return null;
    }

    String getCancelPage() {
        return null;
    }

    protected Object[] getAllowences() {
        return ALLOWED_RESPS;
    }

    /**
     * All four option flags are reset first, then exactly one is set to "selected". "All" and any
     * unknown value select the "All" option, while "userStatusValue" echoes the raw parameter.
     */
    private void setUserStatusOption(HashMap pageData) {
        String userStatus = getStringParameterValue("userStatus", "All", 0);
        pageData.put("enabledOption", null);
        pageData.put("disabledOption", null);
        pageData.put("externalOption", null);
        pageData.put("allOption", null);
        if(userStatus.equals("Enabled")){
            pageData.put("enabledOption", "selected");
        } else if (userStatus.equals("Disabled")) {
            pageData.put("disabledOption", "selected");
        } else if (userStatus.equals("External")) {
            pageData.put("externalOption", "selected");
        }else
            pageData.put("allOption", "selected");
        pageData.put("userStatusValue", userStatus);
    }

    private int getUserType(int createdBy) {
            if(createdBy == CREATED_BY_LDAP)
                return EXTERNAL_USER; else
                return INTERNAL_USER; }

    /**
     * Adds the external-users button entry only when the session holds a directory client that
     * reports it is running.
     */
    private void setExternalUsersButton(Connection connection, int enterpriseId, HashMap hashMap){
        ExternalUser euser =  (ExternalUser)getSession().getValue("ldapuid");
        if(euser != null && euser.isRunning())
            hashMap.put("EXTERNAL_USERS_BUTTON", hashMap);
    }

    /**
     * Holds the paging state for one request: producePageData sets the page and later applies the
     * links, and getListFromDatabase asks it row by row whether to show a row.
     */
    private ScrollHelper scroller;
    private String CLASS_ID;
    protected static final String _USER_ID = "UserId";
    /**
     * CREATED_BY value that marks rows created from the directory; getUserType turns it into
     * EXTERNAL_USER.
     */
    private static final int CREATED_BY_LDAP = -5;
    public static final int CONFLICT_USER = 3;
    public static final int EXTERNAL_USER = 2;
    public static final int INTERNAL_USER = 1;
    /**
     * Responsibilities returned by getAllowences for this page; the only entry is MANAGE_USERS.
     */
    static final Object ALLOWED_RESPS[] = {
        ResponsibilitiesHelper.MANAGE_USERS
    };

}
