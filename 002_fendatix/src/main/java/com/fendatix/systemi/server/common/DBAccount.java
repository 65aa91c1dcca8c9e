package com.fendatix.systemi.server.common;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.ConnectionPool;
import com.fendatix.systemi.interfaces.DataAccess;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Class creates a database account object.
 */
public class DBAccount {

   private static String SCHEMA_USER = "user";
   private static String SCHEMA_PASSWD = "password";
   
   private static String BATCH = "batch";
   private static String CALL = "call";
   private static String TL_CODE = "locale";
   private String url;
   private String query;
   private Properties properties;
   private List startBatch;
   private List startCalls;
   private String name;
   private String pass;

   private ConnectionPool.DBExceptionInfo checker;
   
   /** Reference to the DataAccess instane correspondeing to the URL. */
   protected DataAccess dataAccess;

    /**
     * Crates a DBAccount for a specific database as specified by the
     * parameters.
     * @param url the url for the database account.
     * @param props database account properties.
     */
   public DBAccount(  String url, Properties props) throws IllegalArgumentException {
      setup(url, props);
    }
   
   /**
    * Splits passed URL string to main part and query string and creates an 
    * accounts object based on those, and other passed parameters.
    * @param theURL Database URL;
    * @param theDBUser Database user;
    * @param theDBPassword Database password;
    * @param theDAComps A list of the data access components to be used with
    * the database, by priority
    */
    public DBAccount (String theURL, String theDBUser,
		   String theDBPassword, String theDAComps)
		    throws IllegalArgumentException {
       Properties props = new Properties();
       if ( theDBUser != null) props.put(SCHEMA_USER, theDBUser);
       if (theDBPassword != null) props.put(SCHEMA_PASSWD, theDBPassword);
       if (theDAComps != null) props.put ("DATAACCESS", theDAComps);

        // Add any parameters ( query string starting with "?" ) if present
        // to the properties and modify the URL.
       if ((theURL != null) && (theURL.indexOf('?') > 0))
       {
         int pos = theURL.indexOf('?');
         query = theURL.substring(pos+1);
         theURL = theURL.substring(0,  pos);
            // Add parameters to properties.
         StringTokenizer tokenizer = new StringTokenizer(query, "&");

         while (tokenizer.hasMoreTokens()) {
      	 String aToken = tokenizer.nextToken();
           int equalPos = aToken.indexOf('=');
           if (equalPos > 0) {
             String theAttr = aToken.substring(0, equalPos);
        	 if (BATCH.equalsIgnoreCase(theAttr)) {
        		 if (this.startBatch == null)
                     this.startBatch = new ArrayList();
                 this.startBatch.add(aToken.substring(equalPos+1));
                 continue;
             }

        	 if (CALL.equalsIgnoreCase(theAttr)) {
        		 if (this.startCalls == null)
                     this.startCalls = new ArrayList();
                 this.startCalls.add(aToken.substring(equalPos+1));
                 continue;
             }

         	 props.put(	  theAttr, aToken.substring(equalPos+1) );
           }
         }
       }


       setup(theURL, props);
    }

    /**
     * Create the Account Object with a parameters as specified in theURL.
     */
    public DBAccount (String theURL) throws IllegalArgumentException {
      setup(theURL, null);
    }
    
    
    /**
     * set up the account object.
     * @param getUrl the url to connect with.
     * @param props database account properties.
     */
    protected void setup(String getUrl,  Properties props)  throws IllegalArgumentException{
      if (props != null) {
        this.name = props.getProperty(SCHEMA_USER);
        this.pass = props.getProperty(SCHEMA_PASSWD, "");
      }

      if (null == getUrl) {
        throw new IllegalArgumentException(
		    "Null string in URL or no DB account information provided ('" +
		    getUrl + "';" + name + ';' +
	        (pass == null || pass.length() == 0 ? "*EMPTY*)" : "*********)") );
      }

      this.url = getUrl;
      this.properties = props;

      initDataAccess();
      initChecker();

    }
    
/**
* Compares DBAccount objects.
*/
public boolean equals (Object o)
{if (o instanceof DBAccount)
   {DBAccount dbAccount = (DBAccount) o;
	return
	((url != null && url.equalsIgnoreCase(dbAccount.url)) ||
	 (url == dbAccount.url)) &&
	((name != null && name.equals(dbAccount.name)) ||
	 (name == dbAccount.name)) &&
	((query == dbAccount.query) ||
	 (query != null && query.equals(dbAccount.query)));
   }
else
   {return false;
   }
}

/**
* Provides a hash code for the DBAccount object.
*/
public int hashCode()
{
 int intHash = url.toLowerCase(Locale.ROOT).hashCode();
 if (null != name)
 {
   intHash = intHash ^ name.hashCode();
 }
 if (query != null)
    {intHash = intHash ^ query.hashCode();
    }
 // the password is not part of the hash
 return intHash;
}  

/**
* Returns the URL of a database account object.
*/
public String getUrl () {
  return this.url;
}

/**
* Returns user of the database
*/
public String getName () {
  return this.name;
}

/**
* Returns password of the database
*/
public String getPass () {
  return this.pass;
}

/**
 * Returns properties of the database account.
 */
public Properties getProperties(){
   return properties;
}

/**
* Returns data access.
*/
public DataAccess getDataAccess () {
  return this.dataAccess;
}

/**
* Connects to the database and runs the initial batch and calls.
* If any of them fails, the connection is closed and the exception thrown.
* @return new connection.
*/
public Connection connect ()  throws SQLException{

  Connection conn = (this.properties != null) ?
	    DriverManager.getConnection
		(getUrl(), this.properties) : DriverManager.getConnection
	    (getUrl(), getName(), getPass());
    SQLException x = null;

	if (startBatch != null) {
	     Statement statement = null;
	 
	    // execute commans from startBatch
	         try {
	              statement = conn.createStatement();
	             for (Iterator it = startBatch.iterator(); it.hasNext();)
	                 {
	                   statement.addBatch (it.next().toString());
	                 }
	           statement.executeBatch();
	         } catch (SQLException e) {
	              if (x == null) {
	                 x = e;
	              } else {
	                 x.setNextException(e);
	               }
	              Logger.error (CLASS_ID, "Problem of execution of initial batch for the connection " +  e, null);

	         } finally{
	              if (statement != null) {
	                 try{statement.close();} catch (Exception e) {Logger.error (CLASS_ID, "SQL exception at closing statement", e); }
	              }

	          }

	}
	// end startBatch
	


	if (startCalls != null) {
	     CallableStatement statement = null;

	          // create callable statement and execute
	          Iterator it = startCalls.iterator();
	          String callStat = null;
	          while (it.hasNext()) {
	            try {
	                    statement = conn.prepareCall(callStat = it.next().toString()  );
	                    statement.execute();
	            } catch (SQLException e) {
	               if (x == null) {
	                  x = e;
	               } else {
	                  x.setNextException(e);
	                }
	                Logger.error (CLASS_ID, "Problem of execution of a call " + callStat +
	            " for the connection " +  e, null);

	              } finally {
	               if (statement != null) {
	                  try{statement.close();} catch (Exception e) {Logger.error (CLASS_ID, "SQL exception at closing statement", e); }
	               }

	               }
	          }

	}

	// end of startCalls
	

	if (x != null)
	    {
	  	  try {conn.close();} catch (SQLException e) {}
	  	  throw x;
	    }

return conn;
}


/**
 * Is connection is closed or is now doing illegal operation.
 * @param conn connection itself
 * @param exc exception occurred doing some operation with the connection.
 * @return True if connection is bad.
 */
public boolean isConnectionBad (Connection conn, SQLException exc) {
  return (checker != null ? checker.isConnectionBad(exc) : true);
}

public String toString () {
  Properties propsToOut = (properties == null ? null :
                        (Properties) properties.clone());
    if (propsToOut != null)
      propsToOut.put (SCHEMA_PASSWD, "********");
    return "Database account " + this.url + ';' +
    this.name + ";*******;" + propsToOut + "? " + (this.query == null ? null :
    this.query.replaceAll("(?i)(^|&)" + SCHEMA_PASSWD + "=[^&]*", "$1" + SCHEMA_PASSWD + "=********"));
}

protected void initChecker () {
  if (this.dataAccess != null) {
    this.checker = this.dataAccess;
    return;
  }

  String drName = "undefined";
  try {
      drName = DriverManager.getDriver(getUrl()).getClass().getName();
      this.checker = (ConnectionPool.DBExceptionInfo)
        Class.forName(("com.fendatix.systemi.sql.vendor." +
            drName.replace('.', '_'))).newInstance();
    } catch (Throwable x) {
      Logger.warning (CLASS_ID, "Cannot locate or instantiate a connection checker for URL " +
        this.url + "\n class com.fendatix.systemi.sql.vendor"  +
        '.' + drName.replace('.', '_') +
        ", problem: " + x, null);
    }
}

    /**
     * Finds instance of the data access components and instantiates it.
     */
    protected void initDataAccess () {
  	  String daList = (properties != null ?
  		properties.getProperty ("DATAACCESS") : null);
  	  if (daList == null) {
  	    Logger.warning (CLASS_ID,
  		"No access drivers specified, Oracle " +
  		"(com.fendatix.dataaccess.oracle."  +
  		"ver9205.driver.Driver) assumed.", null);
  	    daList = "com.fendatix.dataaccess.oracle."  +
  		"ver9205.driver.Driver";
  	  }
  	  Logger.info (CLASS_ID, "Finding access DA driver for " +
  		this.url, null);
  	  Class driver;
  	  for (StringTokenizer t = new StringTokenizer (daList, ":");
  		t.hasMoreTokens();) {
  	    driver = null;
  	    String currentDAClass = null;
  	    try {
  		driver = Class.forName (currentDAClass = t.nextToken());
  		if (Boolean.TRUE.equals ((Boolean)driver.getMethod
  			    ("isURLSupportedS", new Class[]{(stringClass == null ? (stringClass = classForName ("java.lang.String")) : stringClass)}).
  			    invoke (null, new String[]{this.url}))) {
  		  this.dataAccess = (DataAccess) driver.newInstance();
  		  break;
  		}
  	    } catch (Exception x) {
  		Logger.warning (CLASS_ID, "It was a problem to instantiate DA driver.(" +
  			currentDAClass, x);
  		if (x.getCause() != null) {
  		    Logger.error (CLASS_ID, "caused:", x.getCause());
  		}
  	      }
  	  }
  	  if (this.dataAccess == null) {
  	    Logger.critical (CLASS_ID, "No any suitable for provided DB URL " +
  		"data acces portability module\nhas been found. Continue working " +
  		"is not possible\nA selecting generic driver is in development, " +
  		"and will be available soon.", null);
  	  }
  	}

    static Class classForName (String clName) {
              try {
                       return Class.forName(clName);
                   } catch (ClassNotFoundException e) {
                       throw new NoClassDefFoundError (e.getMessage());
                   }
    }

    /** Identificator of this class for logging.*/
    private static String CLASS_ID = "DBAccount";
    
    static Class stringClass;

}
