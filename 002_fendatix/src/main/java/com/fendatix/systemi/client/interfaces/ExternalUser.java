/*
 * Declares user management on top of Component. It covers authentication, three kinds of search,
 * and add, delete and modify. It also reports whether the store may be changed and which schema
 * attributes hold the user id and name.
 */
package com.fendatix.systemi.client.interfaces;

import com.fendatix.systemi.interfaces.Component;

import java.util.List;
import java.util.Map;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

public interface ExternalUser extends Component {

    /**
     * These constants are attribute keys as the store spells them. Several are standard LDAP
     * attribute names, such as cn, sn, mail and uid.
     */
    String GIVENNAME          = "givenname";
    String SN                 = "sn";
    String CN                 = "cn";
    String DN                 = "dn";
    String ACCOUNT_NAME       = "sAMAccountName";
    String TELEPHONENUMBER    = "telephonenumber";
    String USERPASSWORD       = "userpassword";
    String LOCATION           = "l";
    String FAX                = "facsimiletelephonenumber";
    String PAGER              = "pager";
    String TITLE              = "title";
    String COMMENT            = "description";
    String USER_ID            = "employeenumber";
    String MAIL               = "mail";
    String ORG_UNIT           = "OU";
    String MOBILE             = "mobile";
    String LOCATION2          = "location";
    String COUNTRY            = "c";
    String INITIALS			  = "initials";
    String UID				  = "uid";

    String DIRECTORY_MANAGER  = "Directory Manager";
    
	public final static int EXT_USER_RECORD_FLAG = -5;

    /**
     * The forAdd argument lets an implementation answer differently for adding a user than for
     * other changes.
     */
    public boolean modifiable(boolean forAdd);

    /**
     * Failure is reported by throwing NamingException, not through a return value.
     */
    public void authenticateUser(String authType, String username, String password)
            throws NamingException;

    public String getUserIdSchemaAttrName();

    public String getUserNameSchemaAttrName();

    /**
     * The searchUser overloads take an int filter type and text, a filter and field type, or one
     * expression; each returns a List.
     */
    public List searchUser(int filterType, String search);

    // Interfaces
    public List searchUser(String filter, String fieldType);

    public List searchUser(String expr);

    /**
     * Deleting and modifying throw NameNotFoundException for a missing name, while adding throws
     * NameAlreadyBoundException for an existing one.
     */
    public void deleteUser(String username, String baseDn)
            throws NameNotFoundException;

    public String addUser(String username, String password, String baseDn, Map attributes)
            throws NameAlreadyBoundException;

    public void modifyUser(String userName, String password, Map attributes)
            throws NameNotFoundException;
}
