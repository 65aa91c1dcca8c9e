/*
 * Adapts an LDAP directory, through the Netscape LDAP SDK, to the ExternalUser contract. init
 * reads host, port, manager credentials and DN, filter and attribute settings from two Properties
 * objects. Logins, searches, adds, modifies and deletes each take the one shared connection from
 * getConnection and release it with freeConnection in a finally block. Writes rebind that
 * connection as the manager first. User logins bind with a DN built from dNMask, optionally after
 * a search that maps the login name to the id attribute. Most connection work runs in synchronized
 * methods because every call shares connectionObject, and search results come back as lists of
 * attribute maps.
 */
package com.fendatix.systemi.client.util;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.ExternalUser;
import com.fendatix.systemi.server.common.ComponentBase;
import com.fendatix.systemi.util.AroundData;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.AuthenticationException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;
import netscape.ldap.LDAPReferralException;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSearchResults;
import netscape.ldap.LDAPUrl;

/**
 *  External users provider which uses the Netscape LDAP API
 *
 */
public class NscapeLDAPProvider extends ComponentBase implements ExternalUser{
    /**
     * Key under which searchUser stores each entry's distinguished name in its result map.
     */
    public static final String DN = "dn";
    /**
     * objectclass values that fillAttrSet adds on every add and uses as the REPLACE value on every
     * modify.
     */
    public String[] OBJECTCLASS_VALUES = {"top", "person", "organizationalPerson", "inetOrgPerson"};
    // Instance variables
    protected transient String manager;
    /**
     * Manager password; when null or empty, authenticateUser with a null username returns without
     * any bind.
     */
    protected transient String password;
    /**
     * Base DN for every search, and the {2} argument in the DN and filter patterns.
     */
    protected String organizationDomain;
    /**
     * Protocol version passed to each authenticate call, taken from LDAP_PROTOCOL_VERSION or else
     * from the SDK default.
     */
    protected int version;
    /**
     * Maximum number of entries searchUser reads per search: 0 means no limit, and a negative
     * value makes it read none.
     */
    protected int fetchSize;
    /**
     * MessageFormat pattern for a user's DN: {0} user name, {1} domain, {2} organizationDomain
     * and, only in authenticateUser, {3} a DN variant.
     */
    protected String dNMask="uid={0}, ou=People";
    /**
     * Attribute holding the external user id; null turns off the login lookup in authenticateUser.
     */
    protected String userIdAttr="employeenumber";
    /**
     * Attribute read as the user name in search results, reported under both the uid and
     * sAMAccountName keys.
     */
    protected String userNameAttr="uid";
    /**
     * Filter pattern for searchUser(username, domain); this initial value, (uid={0}, ou=People),
     * is replaced in init.
     */
    protected String searchPattern=new StringBuffer().append("(").append(dNMask).append(")").toString();
    /**
     * Filter pattern for the lookup that maps a login name to the id attribute before binding; a
     * null or empty value skips the lookup.
     */
    protected String loginSearchFilter = "uid={0}, ou=People";
    /**
     * DN variants substituted as {3} into dNMask and tried in order; null means the plain dNMask
     * is used.
     */
    protected List dnVariants;
    /**
     * Checked with userDN and userPassword in getConnection; while it is true, a stored user login
     * is rebound on each getConnection.
     */
    private final boolean debug = true;
 
    /**
     * This next data member only stores either the manager's connection or a non-empty user's connection
     * when that is empty,a null value must be assigned.
     */
    private LDAPConnection connectionObject;
    /**
     * DN of a user who has just passed authentication; set only inside authenticateUser and
     * cleared in its finally block.
     */
    protected transient String userDN;
    /**
     * Password of that user as chars; together with userDN it makes getConnection bind as that
     * user.
     */
    protected transient char[] userPassword;
    private String host;
    private int port;
 
    // Constants
    private static final String CLASS_ID = "NscapeLDAPProvider";

    /**
     *
     * @return the connection, authenticated as the stored user if there is one
     * @throws netscape.ldap.LDAPException
     */
    protected synchronized LDAPConnection getConnection() throws LDAPException {
        // Created lazily, because freeConnection discards the object after each use.
        if (connectionObject == null) {
            connectionObject = new LDAPConnection();
        }
        try {
            // A reused object may still be connected, so connect only when it is not.
            if (!connectionObject.isConnected()) {
                connectionObject.connect(host, port);
            }
            // With a stored user login, the caller gets the connection rebound as that user;
            // otherwise its current bind state is kept.
            if (userDN != null && userPassword != null && debug) {
                // password must be converted to a String to be sent!!
                connectionObject.authenticate(version, userDN, new String(userPassword));
            }

        } catch (LDAPException e) {
            // The exception is rethrown after logging so callers can map it to their own exception
            // types.
            Logger.error(CLASS_ID, "Can't obtain a connection with required state.", e);

            throw e;
        }
        return connectionObject;
    }

    /**
     * Deletes any connection stored at this instance.
     */
    protected synchronized void freeConnection() {
        // Disconnect failures are ignored because the object is dropped right after.
        if (connectionObject != null && connectionObject.isConnected()) {
            try {
                connectionObject.disconnect();
            } catch (LDAPException ignore) {
            }
        }
        // Nulling the field forces the next getConnection to build a new connection.
        connectionObject = null;
    }

    /**
     * Initialise the values.
     *
     * @param props the properties read in from ini file
     * @param config configuration properties of this provider
     */
    public void init( Properties props, Object config) {
        // host and port come from the ini properties. The DN, filter and attribute settings below
        // come from config, which must be a Properties instance or the casts fail.
        host = props.getProperty("HOST");
        try {
            // A missing or non-numeric PORT throws here and falls back to 389, the standard LDAP
            // port.
            port = Integer.parseInt(props.getProperty("PORT"));
        } catch (Exception ex) {
            port = 389;
        }
        manager = props.getProperty("MANAGER");
        // A blank MANAGER falls back to the directory manager DN.
        if (manager == null || manager.length() == 0) {
            manager = "cn=Directory Manager";
        }
        password = props.getProperty("PASSWORD");
        organizationDomain = props.getProperty("DOMAINCONTENT");
        try {
            // A missing or invalid LDAP_PROTOCOL_VERSION uses the version the SDK reports.
            version = Integer.parseInt(props.getProperty("LDAP_PROTOCOL_VERSION"));
        } catch (Exception ex) {
            version = getProtocolVersion();
        }
        dNMask =((Properties)config).getProperty("NscapeLDAPProvider.dn_pattern", "uid={0}, ou=People");
        
        // the mask will have a parameter "variants"
        final String dnVersions=((Properties)config).getProperty("NscapeLDAPProvider.dn_multiple_modifier", null);
        // Example: dn_multiple_modifier set to People;Staff with the default separator gives the
        // variants [People, Staff], tried in that order as {3}.
        if (dnVersions!=null && dnVersions.length()>0 ){
            // populate the list with possible values for the variant modifier
            StringTokenizer st= new StringTokenizer(dnVersions, ((Properties)config).getProperty("NscapeLDAPProvider.dn_multiple_separator",";"));
            dnVariants= new ArrayList(4);
            while(st.hasMoreTokens()){
                dnVariants.add(st.nextToken());
            }
        } // otherwise the list with parameters will be null
        userIdAttr=((Properties)config).getProperty("NscapeLDAPProvider.id_attrname","employeenumber");
        // A blank id attribute becomes null, which turns off the login lookup in authenticateUser
        // and makes getUserIdSchemaAttrName return null.
        if (userIdAttr!=null && userIdAttr.trim().length()==0) userIdAttr=null;
        userNameAttr=((Properties)config).getProperty("NscapeLDAPProvider.user_attrname","uid");
        try{
           
           // A non-numeric fetch_records leaves fetchSize unchanged, which is 0 (no limit) on a
           // fresh instance.
           fetchSize=Integer.parseInt(((Properties)config).getProperty("NscapeLDAPProvider.fetch_records", "0"));
        }catch(Exception e){
            
        }
        // The default filter (uid={0}) matches the requested name against uid.
        searchPattern=((Properties)config).getProperty("NscapeLDAPProvider.search_filter_pattern", "(uid={0})");
        // Without login_search_pattern, the field keeps its initial value.
        loginSearchFilter = ((Properties)config).getProperty("NscapeLDAPProvider.login_search_pattern",loginSearchFilter);
    }

    /**
     * Gets the protocol version.
     *
     * @return the protocol version
     */
    private int getProtocolVersion() {
        LDAPConnection conn = null;
        int version = 0;

        try {
            conn = new LDAPConnection();
            // The SDK reports version.protocol as a Float; intValue drops the fraction, so 3.0
            // becomes 3.
            version = ((Float) conn.getProperty("version.protocol")).intValue();
        } catch (LDAPException ex) {
            Logger.error(CLASS_ID, "An error occurred when getting LDAP protocol version", ex);
        } finally {
            // The connection was never connected here; disconnect only releases it, and its
            // failure is ignored.
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (LDAPException ignore) {
                }
            }
        }

        // 0 when the property could not be read.
        return version;
    }

    /**
     * Starts the provider: connects and authenticates the manager once.
     */
    public void start() {
        try {
            // Connects and binds as the manager only to check the settings; the connection is
            // freed right after.
            LDAPConnection conn = getConnection();
            Logger.debug(CLASS_ID, host + ":" + port + " connected, version " + version + ".", null);
            getWritePrivileges(conn);
        } catch (LDAPException ex) {
            // Failures are only logged, so start returns normally and isRunning still reports
            // true.
            Logger.error(CLASS_ID, "Cannot connect and/or authenticate " + manager + " protocol version: " + version, null);
            return;
        } finally {
            freeConnection();
        }
    }

    /**
     * Stops the provider.
     */
    public void stop() {
        freeConnection();
        connectionObject=null;
    }

    /**
     * Frees all the resources.
     */
    protected void finalize() throws Exception {
        // Runs stop when the object is garbage collected, closing any connection still open.
        stop();
    }

    /**
     *
     * @return true
     */
    public boolean isRunning() {
        // Always true; no connection state is checked.
        return true;
    }

    /**
     *
     * @return true by deault
     */
    public boolean modifiable( boolean toSet) {
        // Always true, whatever toSet is.
        return true;
    }

    /**
     * Authenticate the user name against the provider.
     *
     * @param username the name of the user to authenticate
     * @param password the password to authenticate
     * @param domain name of the domain to authenticate
     *
     * @exception AuthenticationException if there is something wrong here
     *
     */
    public synchronized void authenticateUser(String username, String password, String domain) throws NamingException {
        if (!isRunning()) {
            throw new AuthenticationException("Connection to LDAP failed.");
        }
        LDAPConnection conn = null;
        // A null username means checking the manager account only: with no manager password it
        // returns at once, otherwise it binds as the manager and frees the connection.
        if (username == null) {
            if (this.password == null || this.password.length() == 0) {
                return;
            }
            try {
                //Authenticate as manager
                conn = getConnection();
                getWritePrivileges(conn);
            } catch (LDAPException ex) {
                // Manager bind failures surface as an AuthenticationException.
                throw new AuthenticationException("Admin account can't be authenticated: " + ex);
            } finally {
                freeConnection();
            }
            return;
        }

        try {
            conn = getConnection();
            // An empty password is refused before any user bind, because an LDAP simple bind with
            // an empty password can succeed as an unauthenticated bind.
            if (password == null || password.length() == 0) {
                // one could avoid password completely by first search of a user's dn using the manager's credentials
                throw new AuthenticationException("Couldn't authenticate, password is missed.");
            }

            // Login lookup: search with loginSearchFilter, using {0} the escaped login name, {1}
            // domain and {2} organizationDomain. If exactly one entry comes back, its id attribute
            // value becomes the name for the DN pattern.
            if (getUserIdSchemaAttrName() != null && loginSearchFilter!=null && loginSearchFilter.length()>0) {
                // anonymous bind is required to run a search, although
                // can be different on different LDAP servers
                if (!conn.isAuthenticated()) {
                    // An empty DN and password give an anonymous bind.
                    conn.bind("", "");
                }
                // look the user up with the login search filter
                List userList = searchUser(MessageFormat.format(loginSearchFilter, escapeFilterValue(username), domain, organizationDomain), conn);
                // Zero or several matches keep the login name unchanged, and so does a single
                // match without the id attribute.
                if (userList!=null && userList.size()==1){
                    String dnValue=(String) ((Map)userList.get(0)).get(getUserIdSchemaAttrName());
                    Logger.debug(CLASS_ID, "Essential DN attr : "+ getUserIdSchemaAttrName()+" for user: "+username+", found as: "+dnValue, null);
                    if (dnValue!=null){
                        // Example: login jdoe whose entry has employeenumber 1042 makes username
                        // 1042, so the default mask gives uid=1042, ou=People.
                        username=dnValue;
                    }
                }
            }

            // Each variant is tried in order. The first successful bind wins and clears the saved
            // failure; otherwise the last failure is rethrown.
            if (dnVariants!=null){
                LDAPException ldapEx=null;
                for(int i=0; i<dnVariants.size(); i++){
                    try{
                    Logger.debug(CLASS_ID, "Authentication of "+ i+" DN: "+MessageFormat.format(this.dNMask, username, domain, organizationDomain, dnVariants.get(i)), null);
                    // Example: with the mask uid={0}, ou={3}, o=org and the variants [People,
                    // Staff], the first bind is as uid=jdoe, ou=People, o=org and the second as
                    // uid=jdoe, ou=Staff, o=org.
                    conn.authenticate(version, MessageFormat.format(this.dNMask, username, domain, organizationDomain, dnVariants.get(i)), password);
                    // success: set it here
                    userDN=MessageFormat.format(this.dNMask, username, domain, organizationDomain, dnVariants.get(i));
                    userPassword=password.toCharArray();
                    Logger.debug(CLASS_ID, "Success for "+username+"@"+domain, null);
                    ldapEx=null;
                    break;
                    }catch(LDAPException ldape){
                        Logger.debug(CLASS_ID, "Failed for "+username+"@"+domain, ldape);
                        ldapEx= ldape;
                    }
                }
                if (ldapEx!=null) throw ldapEx;
            }else{
                
                //otherwise use the plain DN mask
                conn.authenticate(version, getDN(username, domain), password);
                userDN=getDN(username, domain);
                userPassword=password.toCharArray();
            }
        } catch (LDAPException ex) {
            // The logged DN is built from the username, which may already have been replaced by
            // the lookup.
            Logger.error(CLASS_ID, "An attempt to authenticate : "+getDN(username, domain)+", failed: ", null);
            
            // Only a wrong-credentials result becomes an AuthenticationException; other LDAP
            // failures, such as an unreachable server, become a plain NamingException.
            if (ex.getLDAPResultCode() == LDAPException.INVALID_CREDENTIALS ) {
                throw new AuthenticationException("LDAP exception " + ex);
            }
            throw new NamingException("failed to connect to the LDAP server." + ex);
        } finally {
            // Always disconnects and forgets the user credentials, so no later call reuses this
            // user's bind.
            freeConnection();
            userDN = null;
            userPassword = null;
        }
    }

    /**
     * Escapes the characters that have a special meaning in an LDAP search filter.
     */
    private static String escapeFilterValue(String value) {
        // Replaces each filter metacharacter with a backslash and two hex digits; for example
        // a*(b) becomes a\2a\28b\29, so the login name can only match literally.
        if (value == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\5c"); break;
                case '*': sb.append("\\2a"); break;
                case '(': sb.append("\\28"); break;
                case ')': sb.append("\\29"); break;
                case '\0': sb.append("\\00"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Escapes the characters that have a special meaning in an LDAP search filter,
     * except '*', which is kept as a wildcard for user searches.
     */
    private static String escapeFilterValuePreservingWildcards(String value) {
        // Same escaping, except that * passes through: jo* still matches every name starting with
        // jo, while j(o becomes j\28o.
        if (value == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\5c"); break;
                case '(': sb.append("\\28"); break;
                case ')': sb.append("\\29"); break;
                case '\0': sb.append("\\00"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * May be null when id_attrname is blank in config.
     */
    public String getUserIdSchemaAttrName(){
    return userIdAttr;
}

    public String getUserNameSchemaAttrName(){
        return userNameAttr;
    }
    /**
     * Searches the users by the given link id.
     *
     * @param linkId the user id value to look for; all users when not positive
     *
     * @return a List of maps containing user attributes from LDAP server, or null if not found.
     *
     */
    public List searchUser(int linkId, String multikU) {

        // we must search for this one.
        String usrFilter= linkId>0? "" +getUserIdSchemaAttrName()+ "=" +linkId: "(&(uid=*)(" + getUserIdSchemaAttrName() +"=*))";
            // A positive linkId gives a filter on the id attribute, such as employeenumber=42;
            // zero or a negative value lists every entry that has both uid and the id attribute.
            Logger.debug(CLASS_ID, "Looking for "+usrFilter, null);
        return searchUser(usrFilter);
    }

    public List searchUser(String username, String domain) {
        // A blank name becomes *, so the default pattern (uid=*) lists all users.
        if (username==null || username.trim().length()==0) username="*";

        // Arguments: {0} the escaped name with wildcards kept, {1} domain, {2} organizationDomain.
        String filter=MessageFormat.format(searchPattern, escapeFilterValuePreservingWildcards(username), domain, organizationDomain);
            Logger.debug(CLASS_ID, "Looking for "+filter, null);
        
        return searchUser(filter);
    }


    /**
     * Search the organization domain with the given filter.
     *
     * @param filter the search filter to apply
     *
     * @return a List containing maps of user attributes from LDAP server
     *
     */
    public synchronized List searchUser(String filter) {
        LDAPConnection conn = null;
        List userProfile = null;
        try {
            conn = getConnection();
            // Returns null both when nothing matched and when the connection or search failed;
            // errors are only logged.
            userProfile = searchUser(filter, conn);
        } catch (LDAPException ex) {
            Logger.error(CLASS_ID, "Error: " + ex.toString(),ex);
        } finally {
            freeConnection();
        }
        return userProfile;
    }

    /**
     * Runs on the connection the caller holds, in its current bind state, and does not free it.
     * Returns null rather than an empty list when no entry is read.
     */
    protected List searchUser(String filter, LDAPConnection conn) {
        LDAPSearchResults res = null;
        List sortedCollection = null;

        try {
            LDAPSearchConstraints scn = conn.getSearchConstraints();
            // A batch size of 0 makes the SDK gather all results before search returns.
            scn.setBatchSize(0);
            // Subtree search under organizationDomain that returns all attributes (null list) with
            // their values.
            res = conn.search(organizationDomain,
                LDAPConnection.SCOPE_SUB, filter, null, false, scn);
            Logger.debug(CLASS_ID, "For search filter '"+filter+(res.hasMoreElements()?"' some were":"' nothing was")+" found", null);
            int fetchCounter=0;

            // A fetchSize of 0 reads everything, a positive value caps the count and a negative
            // one stops at once. The counter rises before next(), so referrals and failed entries
            // also count: with fetchSize 2 and a referral first, at most one map is returned.
            while (res.hasMoreElements() && ((fetchSize>0 && fetchCounter<fetchSize) || fetchSize==0)) {
                fetchCounter++;
                LDAPEntry nextEntry = null;
                LDAPAttributeSet attrSet = null;
                try {
                    nextEntry = res.next();

                } catch (LDAPReferralException e) {
                    // Referrals are not followed; their URLs are only logged and the entry is
                    // skipped.
                    Logger.error(CLASS_ID, "", e);

                    String txt = "Search reference: ";
                    LDAPUrl refUrls[] = e.getURLs();

                    for (int i = 0; i < refUrls.length; i++) {
                        txt = txt + "\t" + refUrls[i].getUrl();
                    }

                    Logger.debug(CLASS_ID, txt, null);
                    continue;
                } catch (LDAPException e) {
                    Logger.error(CLASS_ID, "", e);

                    continue;
                }

                // Create the result object if it is null
                if (sortedCollection == null) {
                    // Created only with the first readable entry, so a search with no readable
                    // entries yields null.
                    sortedCollection = new ArrayList();
                }

                HashMap resMap = new HashMap();
                // Add the DN of the result
                resMap.put(DN, nextEntry.getDN());

                // Add attributes
                attrSet = nextEntry.getAttributeSet();
                Logger.debug(CLASS_ID, "Entry attrs: "+attrSet, null);

                LDAPAttribute attr = null;

                // Only a fixed set of attributes is copied, each converted by
                // AroundData.enumerationToString.
                attr = attrSet.getAttribute("mail");

                if (attr != null) {
                    resMap.put("mail",
                        AroundData.enumerationToString(attr.getStringValues()));
                }

                attr = attrSet.getAttribute("cn");

                if (attr != null) {
                    resMap.put("cn",
                        AroundData.enumerationToString(attr.getStringValues()));
                }

                attr = attrSet.getAttribute("sn");

                if (attr != null) {
                    // sn keeps only its first value.
                    String[] s = attr.getStringValueArray();

                    if (s != null && s.length > 0) {
                        resMap.put("sn", s[0]);
                    }
                }

                attr = attrSet.getAttribute(getUserNameSchemaAttrName());

                if (attr != null) {
                    // The configured name attribute is reported under the fixed keys uid and
                    // sAMAccountName, whatever its own name is.
                    resMap.put("uid",
                        AroundData.enumerationToString(attr.getStringValues()));
                    resMap.put("sAMAccountName",
                        AroundData.enumerationToString(attr.getStringValues()));
                }

                attr = attrSet.getAttribute("telephonenumber");

                if (attr != null) {
                    resMap.put("telephonenumber",
                        AroundData.enumerationToString(attr.getStringValues()));
                }

                attr = attrSet.getAttribute("userpassword");

                if (attr != null) {
                    resMap.put("userpassword",
                        AroundData.enumerationToString(attr.getStringValues()));
                }

                attr = attrSet.getAttribute("givenname");

                if (attr != null) {
                    resMap.put("givenname",
                        AroundData.enumerationToString(attr.getStringValues()));
                }

                attr = attrSet.getAttribute("pager");

                if (attr != null) {
                    resMap.put("pager",
                        AroundData.enumerationToString(attr.getStringValues()));
                }

                attr = attrSet.getAttribute("description");

                if (attr != null) {
                    resMap.put("description",
                        AroundData.enumerationToString(attr.getStringValues()));
                }

                attr = attrSet.getAttribute("l");

                if (attr != null) {
                    resMap.put("l",
                        AroundData.enumerationToString(attr.getStringValues()));
                }
                
                // The id attribute is stored under its configured name, which is the key
                // modifyUser(map) reads back.
                attr = attrSet.getAttribute(getUserIdSchemaAttrName());
                if (attr!=null) {
                    resMap.put(getUserIdSchemaAttrName(), AroundData.enumerationToString(attr.getStringValues()));
                }
                Logger.debug(CLASS_ID, "Found entry DN="+nextEntry.getDN(), null);
                // Add the element to the result list
                sortedCollection.add(resMap);
            }
        } catch (LDAPException ex) {
            Logger.error(CLASS_ID, "Error: " + ex.toString(),ex);
        }

        return sortedCollection;
    }

    /**
     * Deletes a user based on the username.
     *
     * @param username the username of the user to be deleted
     */
    public synchronized void deleteUser(String username, String domain)
        throws NameNotFoundException {
        LDAPConnection conn = null;

        try {
            conn = getConnection();
            // Deleting needs the manager bind. Every LDAP failure, not only a missing entry, is
            // reported as a NameNotFoundException.
            getWritePrivileges(conn);

            conn.delete(getDN(username, domain));
        } catch (LDAPException ex) {
            Logger.error(CLASS_ID, "Error: " + ex.toString(),ex);

            throw new NameNotFoundException("LDAP exception " + ex);
        } finally {
            freeConnection();
        }
    }

    /**
     * Add a new user to the table.
     *
     * @param attrMap user's attributes' map
     *
     * @return new User Id
     *
     * @exception NameAlreadyBoundException if the user has been added
     */
    public String addUser(String username, String domain,String newUserLinkId, Map attrMap)
        throws NameAlreadyBoundException {

        // Reads fixed keys from attrMap, passing null for absent ones, and returns newUserLinkId
        // unchanged.
        return addUser((String)attrMap.get("givenname"), (String)attrMap.get("sn"),
            username, domain, (String)attrMap.get("mail"),
            (String)attrMap.get("telephonenumber"), (String)attrMap.get("pager"),
            (String)attrMap.get("description"),
            (String)attrMap.get("l"),
            (String)attrMap.get("userpassword"),newUserLinkId);
    }

    /**
     * Update the user profile.
     *
     * @param attrMap user's attributes' map
     *
     * @exception NameNotFoundException if the user can't be modified
     */
    public void modifyUser(String username, String domain, Map attrMap)
        throws NameNotFoundException {
        // The external id is read under the configured id attribute name, the same key that
        // searchUser uses.
        modifyUser((String)attrMap.get("givenname"), (String)attrMap.get("sn"),
            username, domain, (String)attrMap.get("mail"),
            (String)attrMap.get("telephonenumber"), (String)attrMap.get("pager"),
            (String)attrMap.get("description"),
            (String)attrMap.get("l"),
            (String)attrMap.get("userpassword"), (String)attrMap.get(getUserIdSchemaAttrName()));
    }

    public synchronized String addUser(String givenname, String surname,
        String username, String domain, String email, String phoneNum,
        String pager, String description, String locality, String password,String externalUid)
        throws NameAlreadyBoundException {
        LDAPConnection conn = null;

        try {
            conn = getConnection();
            getWritePrivileges(conn);

            LDAPAttributeSet attrSet = new LDAPAttributeSet();
            // uid is always set from username, independent of userNameAttr; the entry's DN comes
            // from getDN.
            attrSet.add(new LDAPAttribute("uid", username));
            attrSet.add(new LDAPAttribute(getUserIdSchemaAttrName(), externalUid));
            fillAttrSet(attrSet, givenname, surname, domain, email, phoneNum,
                pager, description, locality, password);

            LDAPEntry entry = new LDAPEntry(getDN(username, domain), attrSet);
 
            conn.add(entry);
        } catch (LDAPException ex) {
            Logger.error(CLASS_ID, "Error: " + ex.toString(),ex);

            // Any add failure, including a missing parent entry, is reported as a
            // NameAlreadyBoundException.
            throw new NameAlreadyBoundException("LDAP exception " + ex + ". Name already found or organization domain does not exist.");
        } finally {
            freeConnection();
        }
       return externalUid;
    }

    public synchronized void modifyUser(String givenname, String surname,
        String username, String domain, String email, String phoneNum,
        String pager, String description, String locality, String password,String externalUid)
        throws NameNotFoundException{
        LDAPConnection conn = null;

        try {
            conn = getConnection();
            getWritePrivileges(conn);
            LDAPModificationSet ms = new LDAPModificationSet();
            // The id attribute is replaced only when a non-empty value is given; fillAttrSet
            // replaces the other attributes it handles.
            if (externalUid!=null&& externalUid.length()>0)
                ms.add(LDAPModification.REPLACE, new LDAPAttribute(getUserIdSchemaAttrName(),externalUid));
            fillAttrSet(ms, givenname, surname, domain, email, phoneNum, pager,
                description, locality, password);
            Logger.debug(CLASS_ID, "MOD "+getDN(username, domain), null);
            conn.modify(getDN(username, domain), ms);
        } catch (LDAPException ex) {
            Logger.error(CLASS_ID, "Error: " + ex.toString(),ex);

            throw new NameNotFoundException("LDAP exception " + ex);
        } finally {
            freeConnection();
        }
    }

    protected void getWritePrivileges(LDAPConnection conn)
        throws LDAPException {
        // Rebinds the given connection as the manager, so later operations on it run with manager
        // rights.
        conn.authenticate(version, manager, password);
        Logger.debug(CLASS_ID, manager + ":********"+      
                " authenticated.", null);         
    }

    protected String getDN(String username, String domain) {

        // Only {0} to {2} are supplied, so a mask containing {3} keeps a literal {3}. Example:
        // jdoe with the default mask gives uid=jdoe, ou=People.
        return  MessageFormat.format(dNMask, username, domain, organizationDomain);
    }

    /**
     * For adds it takes an LDAPAttributeSet and adds each attribute; for modifies it takes an
     * LDAPModificationSet and adds each as a REPLACE. Any other type receives nothing.
     */
    protected void fillAttrSet(Object attrSet, String givenname, String surname,
        String ou, String email, String phoneNum, String pager,
        String description, String locality, String password)
        throws LDAPException {
                LDAPAttributeSet modiSet = null;
                LDAPModificationSet modSet = null;

                LDAPAttribute attr;

                attr = new LDAPAttribute("objectclass");

                for (int i = 0; i < OBJECTCLASS_VALUES.length; i++) {
                    attr.addValue(OBJECTCLASS_VALUES[i]);
                }

                if (attrSet instanceof LDAPModificationSet) {
                    modSet = (LDAPModificationSet) attrSet;

                    modSet.add(LDAPModification.REPLACE, attr);
                } else if (attrSet instanceof LDAPAttributeSet) {
                    modiSet = (LDAPAttributeSet) attrSet;
                    modiSet.add(attr);
                }

                attr = new LDAPAttribute("cn");
                // surname must not be null, because equals is called on it. Example: Ann and Lee
                // give the cn values Ann Lee and Lee Ann, while equal names give a single value.
                attr.addValue(givenname + ' ' + surname);

                if (!surname.equals(givenname)) {
                    attr.addValue(surname + ' ' + givenname);
                }

                if (modiSet != null) {
                    modiSet.add(attr);
                } else if (modSet != null) {
                    modSet.add(LDAPModification.REPLACE, attr);
                }

                attr = new LDAPAttribute("sn");
                attr.addValue(surname);

                if (modiSet != null) {
                    modiSet.add(attr);
                } else if (modSet != null) {
                    modSet.add(LDAPModification.REPLACE, attr);
                }

                attr = new LDAPAttribute("givenname");
                attr.addValue(givenname);

                if (modiSet != null) {
                    modiSet.add(attr);
                } else if (modSet != null) {
                    modSet.add(LDAPModification.REPLACE, attr);
                }

                attr = new LDAPAttribute("telephonenumber");
                attr.addValue(phoneNum);

                if (modiSet != null) {
                    modiSet.add(attr);
                } else if (modSet != null) {
                    modSet.add(LDAPModification.REPLACE, attr);
                }

                attr = new LDAPAttribute("mail");
                attr.addValue(email);

                if (modiSet != null) {
                    modiSet.add(attr);
                } else if (modSet != null) {
                    modSet.add(LDAPModification.REPLACE, attr);
                }

                attr = new LDAPAttribute("pager", pager);

                if (modiSet != null) {
                    modiSet.add(attr);
                } else if (modSet != null) {
                    modSet.add(LDAPModification.REPLACE, attr);
                }

                // A password equal to this literal leaves userpassword out, so a modify keeps the
                // stored password.
                if (!"88888888".equals(password)) {
                    if (modiSet != null) {
                        modiSet.add(new LDAPAttribute("userpassword", password));
                    } else if (modSet != null) {
                        modSet.add(LDAPModification.REPLACE,
                            new LDAPAttribute("userpassword", password));
                    }
                }

                if (modiSet != null) {
                    modiSet.add(new LDAPAttribute("description", description));
                } else if (modSet != null) {
                    modSet.add(LDAPModification.REPLACE,
                        new LDAPAttribute("description", description));
                }

                // Unlike description, which is always written, l is written only when locality is
                // non-empty.
                if (locality!=null && locality.length()>0 ){
                    if (modiSet!=null){
                        modiSet.add(new LDAPAttribute("l", locality));
                    }else if (modSet!=null){
                        modSet.add(LDAPModification.REPLACE, new LDAPAttribute("l", locality));
                    }
                }   
    }
}
