/*
 * Declares string keys for per-user values such as identity, enterprise, locale, timezone and URL
 * history, plus a table of default page names looked up by number.
 */
package com.fendatix.systemi.constant;

public interface Session
{
    /**
     * User ID.
     */
    public static final String USERID = "userid";

    /**
     * User login.
     */
    public static final String USER_LOGIN = "userlogin";
    
    // The user id to authenticate the LDAP server.
    public static final String LDAP_USERID = "ldapuid";

    /**
     * Full user name.
     */
    public static final String USER_NAME = "username";

    public static final String ENTERPRISE_NAME = "enterprisename";

    public static final String ENTERPRISE_ID = "enterpriseid";

    public static final String ENTERPRISE_LOGOURL = "enterpriselogourl";

    public static final String USER_HOME_PAGE = "userhomepage";

    /**
     * Session ID used for tracking the user session.
     */
    public static final String SESSION_ID = "sessionid";

    /**
     * User's machine host name.
     */
    public static final String USER_HOST = "userhost";

    /**
     * User Locale.
     */
    public static final String USER_LOCALE = "userlocale";

    /**
     * User timezone.
     */
    public static final String USER_TIMEZONE = "usertimezone";

    /**
     * Oracle's NLS_LANG.
     */
    public static final String NLS_LANG = "db_nls_lang";
    
    /**
     * User's Locale Code
     */
    public static final String USER_LOCALE_CODE = "userLocaleId";

    /**
     * The url history.
     */
    public static final String URL_HISTORY = "##url_history$$";

    public static final String ENTERPRISE_HOME_PAGE = "enterprisehomepage";

    public static final String SESSION_TIMEOUT = "session_timeout";

    public static final String SCREEN_WIDTH = "screenwidth";
    
    public static final String AUDIT_REC_ID = "auditrecordid";

    /**
     * Like URL_HISTORY, this key carries symbol characters and here also a space, so it differs in
     * form from the plain lowercase keys.
     */
    public static final String TRANSACTIONS_LIST = "$$transactions list";

    /**
     * Index into DEFAULT_PAGE_NAMES: entry 1 is "Infocenterview?inflg=def".
     */
    public static final int INFOCENTER_USER_PAGE_INDEX = 1;

    public static final String INFOCENTER_WITH_TEMPLATE = "Treeviewinfocenter";

    /**
     * Holds eleven entries; index 0 is null, so a lookup with 0 yields no page name, while indexes
     * 1 to 10 give view names, the first of which carries a query string.
     */
    public static final String[] DEFAULT_PAGE_NAMES =
    { null, "Infocenterview?inflg=def", "Dashboardview", "Managetasks", "Managealerts", "Managemetricstest", "Reports", "Manageusers", "Managecompanies",
            "Managedatatables", "Eventmanager" };
}
