package com.fendatix.workflow.migrate;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/*
	Function Create the DB connection of the Target Database.
	
*/

public class CreateDbConnection
{
	int temp=0;
	static String dbUrl=null;
	static String dbUser=null;
	static String dbPasswd=null;
	
	public static void main(String[] args) 
    {
      
       CreateDbConnection.copyMain(null,null,null);              
    }

	public static void  copyMain(String urls,String users,String dbPasswds) 
	{	   
	  // Static fields are shared by all instances; the last caller's values win.
	  CreateDbConnection.dbUrl=urls;
	  CreateDbConnection.dbUser=users;
	  CreateDbConnection.dbPasswd=dbPasswds;
	  CreateDbConnection mdbc = new CreateDbConnection();              
	  mdbc.getDbconnection(); 
	}


	/**
	 * Reads the static dbUrl, dbUser and dbPasswd, so they must be set first; any failure,
	 * including a missing driver, is printed and null returned.
	 */
	public Connection getDbconnection() 
	{
		Connection dbConnection=null;
		try 
		{
			Class.forName("oracle.jdbc.driver.OracleDriver");
			dbConnection = routeCalls(DriverManager.getConnection(dbUrl, dbUser,dbPasswd), dbUrl);
		} 
		catch (SQLException e) {log(" SQL EXCEPTION IS " + "getDbconnection" + e);}
		catch (Exception e) {log(" EXCEPTION IS " + "getDbconnection" + e);
		}
		return dbConnection;
	}

	/**
	 * On the H2 stand-in of the Oracle server (a jdbc:h2: URL) the PL/SQL packages are Java stored
	 * procedures: prepareCall goes through the H2 DataAccess driver, as on a pooled connection.
	 * Any other connection is returned as it is.
	 */
	public static Connection routeCalls(final Connection c, String url)
	{
		if (c == null || !com.fendatix.dataaccess.h2.ver2.driver.Driver.isURLSupportedS(url))
			return c;
		final com.fendatix.dataaccess.h2.ver2.driver.Driver da = new com.fendatix.dataaccess.h2.ver2.driver.Driver();
		return (Connection)Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] { Connection.class },
			new InvocationHandler()
			{
				public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
				{
					try
					{
						if (m.getName().equals("prepareCall") && args.length == 1)
							return da.prepareCall(c, (String)args[0]);
						return m.invoke(c, args);
					}
					catch (InvocationTargetException e)
					{
						throw e.getCause();
					}
				}
			});
	}

	private void log(String msg)
	{    
	  System.out.println(msg);
	}  
}
