package com.fendatix.systemi.client.util;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.ExternalUser;
import com.fendatix.systemi.server.common.ComponentBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * This class acts as a connector to an LDAP/X500 directory service
 */


public class AD_JndiLDAPProvider extends ComponentBase implements
	ExternalUser,
	HttpSessionBindingListener {

	/* (non-Javadoc)
	 * @see com.fendatix.systemi.server.common.ComponentBase#init(java.util.Properties, java.lang.Object)
	 */
	public void init(Properties properties, Object args) {
		
		this.env = new Hashtable();
        // fall back to the default LDAP port if none is configured
        int port = 389;
        try {
         port = Integer.parseInt(properties.getProperty("PORT"));
         }catch(Exception e){
            port=389;
         }		
		String providerUrl = new StringBuffer ().append ("ldap://").append (properties.getProperty ("HOST")).append (":").append (port).toString ();
		this.password = properties.getProperty ("PASSWORD"); 
		this.adminAccount = properties.getProperty ("MANAGER");
		if (this.password!=null && this.password.length ()>0 && this.adminAccount!=null && this.adminAccount.length ()>0) {
			this.env.put (Context.SECURITY_PRINCIPAL, this.adminAccount);
			this.env.put(Context.SECURITY_CREDENTIALS, this.password);
		}
		this.env.put (Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		this.domainContent = properties.getProperty ("DOMAINCONTENT"); //for search!
		this.userDomain = properties.getProperty ("USERDOMAIN"); //for user check	
        if(properties.getProperty("SSL")!=null && (new Boolean(properties.getProperty("SSL")).booleanValue()))
            this.env.put(Context.SECURITY_PROTOCOL, "ssl");
		this.env.put(Context.PROVIDER_URL, providerUrl);
    }

	/* (non-Javadoc)
	 * @see com.fendatix.systemi.client.interfaces.ExternalUser#modifiable(boolean)
	 */
	public boolean modifiable (boolean readOnly) {
		return false;
	}
    
	/* (non-Javadoc)
	 * @see com.fendatix.systemi.client.interfaces.ExternalUser#authenticateUser(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void authenticateUser (String loginId, String password, String domainName) throws NamingException {
		if (loginId==null && password==null) {
			loginId = this.adminAccount;
			password = this.password;
		}
		if (password==null || password.length ()==0)
			throw new AuthenticationException ("Empty password not allowed.");
		if (this.userDomain != null && loginId.indexOf('@')<0 && loginId.indexOf('\\')<0)
			this.env.put(Context.SECURITY_PRINCIPAL, new StringBuffer ().append (loginId).append ('@').append (this.userDomain).toString ());
		else
			this.env.put(Context.SECURITY_PRINCIPAL, loginId);
		this.env.put(Context.SECURITY_CREDENTIALS, password);
        DirContext newCtx = new InitialLdapContext (this.env, null);
        stop ();
        this.ctx = newCtx;
	}
    
	/* (non-Javadoc)
	 * @see com.fendatix.systemi.client.interfaces.ExternalUser#getUserIdSchemaAttrName()
	 */
	public String getUserIdSchemaAttrName () {
		return null;
	}
    
	/* (non-Javadoc)
	 * @see com.fendatix.systemi.client.interfaces.ExternalUser#getUserNameSchemaAttrName()
	 */
	public String getUserNameSchemaAttrName () {
		return "sAMAccountName";
	}
    
	/* (non-Javadoc)
	 * @see com.fendatix.systemi.client.interfaces.ExternalUser#searchUser(int, java.lang.String)
	 */
	public List searchUser (int userId, String additionalFilter)  {
		return searchUser (userId>0 ? new StringBuffer ().append ("(employeenumber=").append (userId).append (")").toString () : "(uid=*)(employeenumber=*)");
	}

	/* (non-Javadoc)
	 * @see com.fendatix.systemi.client.interfaces.ExternalUser#searchUser(java.lang.String, java.lang.String)
	 */
	public List searchUser (String userName, String additionalFilter)  {
		if (userName!=null) {
			if (userName.indexOf('@')>0) 			 	
			    userName = userName.substring (0, userName.indexOf('@'));
		    else
			    if ( userName.indexOf('\\')>0) 	 	
				userName = userName.substring (userName.indexOf('\\') + 1);
		}
		return searchUser (new StringBuffer ().append ("(").append (userName!=null && userName.length ()>0 ? new StringBuffer ().append (getUserNameSchemaAttrName ()).append ("=").append (escapeFilterValue (userName)).toString () : new StringBuffer ().append (getUserNameSchemaAttrName ()).append ("=*").toString ()).append (")").toString ());
	}

	/**
	 * escape a value for use inside an LDAP search filter (RFC 4515)
	 */
	private static String escapeFilterValue (String value) {
		StringBuffer buf = new StringBuffer ();
		for (int i=0;i<value.length ();i++) {
			char c = value.charAt (i);
			switch (c) {
				case '\\': buf.append ("\\5c"); break;
				case '*': buf.append ("\\2a"); break;
				case '(': buf.append ("\\28"); break;
				case ')': buf.append ("\\29"); break;
				case '\u0000': buf.append ("\\00"); break;
				default: buf.append (c);
			}
		}
		return buf.toString ();
	}

	/**
	 * search for users with specified filter
	 */
	public List searchUser (String filter) {
		Logger.debug (CLASS_ID, new StringBuffer () 
				.append ("Search ").append (filter).append (" in ").append (this.domainContent).toString (), null
		);
		try  {
			javax.naming.directory.SearchControls cons = new javax.naming.directory.SearchControls();
			String[] consetAry = RETURNEDATTS;
			cons.setReturningAttributes (consetAry);
			cons.setSearchScope (javax.naming.directory.SearchControls.SUBTREE_SCOPE);
			String userFilter = new StringBuffer().append ("(&(objectClass=user)").append (filter).append (")").toString ();

			NamingEnumeration namingEnum = this.ctx.search (this.domainContent, userFilter, cons);
			List retVal = new ArrayList ();
			try {
			while (namingEnum.hasMoreElements ()) {
				SearchResult res = (SearchResult) namingEnum.next ();
				Logger.debug (CLASS_ID, new StringBuffer ().append (">>>").append (res.getName ()).toString (), null);
				Attributes atts = res.getAttributes ();
				if (atts!=null) {
					HashMap map = new HashMap ();

					for (int i=0;i<consetAry.length;i++) {
						try  {
						map.put (consetAry[i], atts.get (consetAry[i]).get ());
						} catch (NullPointerException nullE) {
							Logger.debug (CLASS_ID, new StringBuffer ().append ("Attr :").append (consetAry[i]).append (" missed.").toString (), null);
						}
					}
					retVal.add (map);
				}
			}
			} finally {
				namingEnum.close ();
			}

		return retVal;
		}
		catch (NamingException ne) {
			Logger.error (CLASS_ID, new StringBuffer ().append ("Problem searching directory: ").append (filter).toString (), ne);
		}
		return null;
	}



	/* (non-Javadoc)
	 * @see com.fendatix.systemi.server.common.ComponentBase#stop()
	 */
	public void stop () {
		if (this.ctx!=null) {
			try  {
				this.ctx.close ();
				this.ctx = null;
			}
			catch (NamingException nex) {
				Logger.error (CLASS_ID, "close(): ", nex);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.fendatix.systemi.server.common.ComponentBase#isRunning()
	 */
	public boolean isRunning () { return this.ctx!=null; }

	/* (non-Javadoc)
	 * @see com.fendatix.systemi.client.interfaces.ExternalUser#deleteUser(java.lang.String, java.lang.String)
	 */
	public void deleteUser (String arg0, String arg1) throws NameNotFoundException {
		throw new Error ("deleteUser() not supported.");
	}

	/* (non-Javadoc)
	 * @see com.fendatix.systemi.client.interfaces.ExternalUser#addUser(java.lang.String, java.lang.String, java.lang.String, java.util.Map)
	 */
	public String addUser (String arg0, String arg1, String arg2, Map arg3) throws NameAlreadyBoundException {
		throw new Error ("addUser() not supported.");
	}

	/* (non-Javadoc)
	 * @see com.fendatix.systemi.client.interfaces.ExternalUser#modifyUser(java.lang.String, java.lang.String, java.util.Map)
	 */
	public void modifyUser (String arg0, String arg1, Map arg2) throws NameNotFoundException {
		throw new Error ("modifyUser() not supported.");
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpSessionBindingListener#valueBound(javax.servlet.http.HttpSessionBindingEvent)
	 */
	public void valueBound (HttpSessionBindingEvent arg0) {}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpSessionBindingListener#valueUnbound(javax.servlet.http.HttpSessionBindingEvent)
	 */
	public void valueUnbound (HttpSessionBindingEvent arg0) {
		stop ();
	}

	public  static final String[] RETURNEDATTS = new String[] {"sn", "cn", "mail", "sAMAccountName", "givenname", "initials", "telephonenumber", "l", "facsimiletelephonenumber", "mobile", "location", "c", "title", "description", "OU"};
    protected String domainContent;
    protected String userDomain;
	protected transient DirContext ctx;
	protected transient String password;
	protected transient String adminAccount;
	protected transient Hashtable env;
	
	private static final String CLASS_ID = "AD_JndiLDAPProvider";
}
