package com.fendatix.workflow.migrate;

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
	  Connection con = mdbc.getDbconnection();
	  if (con != null) { try { con.close(); } catch (SQLException e) { mdbc.log(" SQL EXCEPTION IS " + "copyMain" + e); } }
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
	 * On the H2 stand-in of the Oracle server (a jdbc:h2: URL) the connection goes through the H2
	 * DataAccess driver as a pooled one does: the PL/SQL packages are Java stored procedures
	 * (prepareCall) and the Oracle forms that H2 lacks are rewritten. Any other connection is
	 * returned as it is.
	 */
	public static Connection routeCalls(final Connection c, String url)
	{
		if (c == null || !com.fendatix.dataaccess.h2.ver2.driver.Driver.isURLSupportedS(url))
			return c;
		return new com.fendatix.systemi.sql.ConnectionProxy(c, new com.fendatix.dataaccess.h2.ver2.driver.Driver());
	}

	private void log(String msg)
	{    
	  System.out.println(msg);
	}  
}
