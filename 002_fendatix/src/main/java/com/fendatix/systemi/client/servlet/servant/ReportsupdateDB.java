package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class ReportsupdateDB {

	/* The connection to the database . */
	protected Connection connection = null;

	protected String STORED_PROC_NAME = "dummyProc.name";

	public String param_info[][];

	/**
	 * Each row is {name, java.sql.Types code, direction, usage}. Direction uses IN/OUT/INOUT
	 * (0/1/2). Codes 4, 12 and 91 are INTEGER, VARCHAR and DATE. The row's position after
	 * filtering is its 1-based placeholder index.
	 */
	public String param_info_all[][] = 
	{
		{"x_dummy_number", 
			"4", 
			"0", 
			"W"},
			{"x_dummy_varchar", 
				"12", 
				"1", 
				"W"},
				{"x_dummy_date", 
					"91", 
					"0", 
					"W"},
					{"x_error_code", 
						"4", 
						"2", 
						"W"},
						{"x_error_message", 
							"12", 
							"2", 
"W"},
};

protected static final int IN = 0;

protected static final int OUT = 1;

protected static final int INOUT = 2;

private static final String CLASS_ID = "ReportsupdateDB";

protected String message = null;

protected int code = 0;

public boolean isThreadSafe()
{
	return true;
}

public boolean isThreadFriendly()
{
	return true;
}


//////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////
///////// CORE METHODS
//////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////

public boolean doDBOperationWrite(HashMap values, Connection conn)
{
	boolean succ = false;
	// Both fields are reassigned on every call from the overridable getters.
	STORED_PROC_NAME = getProcName();
	param_info = getParamInfo("W");

	Logger.debug(CLASS_ID, "\nProcedure name to be executed... "+ STORED_PROC_NAME, null); 

	try {
		connection = conn;
		succ = InsertToDB(values);
	} catch (Exception e) {
		succ = false;
		message = "exception: " + e;
		Logger.error(CLASS_ID, "Exception...", e);
	}

	return succ; 
}

private boolean InsertToDB(HashMap values) 
{
	boolean succ = false;

	String SQLQuery = prepareSQLQuery(param_info, STORED_PROC_NAME);		
	CallableStatement callableStatement = prepareCallableStatement(param_info,SQLQuery, values);	
	if (callableStatement == null) {
		values.put("ERROR_MESSAGE", message);
		values.put("ERROR_CODE", "9999");
		return false;
	}

	try {
		callableStatement.execute();
		// read the status returned by the stored proc
		int error_code = callableStatement.getInt(findPos(param_info, "x_error_code"));
		message = callableStatement.getString(findPos(param_info, "x_error_message"));
		values.put("ERROR_MESSAGE", message);
		values.put("ERROR_CODE", error_code+"");
		// The stored proc signals success by returning 0 in x_error_code. The work is not
		// committed here, so the caller must call commit or rollback on the connection.
		if (error_code == 0)
		{
			succ = true;
			captureDBOutputs(values, callableStatement);
			// The statement is closed in the finally below, so overrides must read any outputs
			// before returning.
			doBeforeCommit(values, callableStatement); 
			// this allows the child class to do some room keeping before commit.
			Logger.debug(CLASS_ID, "\n...Successful insert to db, but not yet committed", null); 
		}
		else // stored proc returned an error code...
		{
			code = error_code;
			succ = false;
			Logger.debug(CLASS_ID, "\n...Error inserting to db... message is..." + message, null); 
		}
	} catch (SQLException sql_exception) {
		message = "sql ex: "+sql_exception;
		succ = false;
		values.put("ERROR_MESSAGE", message);
		// Driver and other exceptions are reported to the client with ERROR_CODE "9999", unlike
		// codes from the proc.
		values.put("ERROR_CODE", "9999");
		Logger.error(CLASS_ID, "SQLException...", sql_exception);
	} catch (Exception e) {
		message = "exception "+ e;
		succ = false;
		values.put("ERROR_MESSAGE", message);
		values.put("ERROR_CODE", "9999");
		Logger.error(CLASS_ID, "Exception...", e);
	} finally {
		SQLHelper.closeStatement(callableStatement);
	}
	return succ;
}


/**
 * Generates query from parameter info.
 * @param paramInfo Array containing information about the parameters
 * @param SP_name Name of Stored Proc.
 */
protected String prepareSQLQuery(String paramInfo[][], String SP_name) {

	// For the five rows above this yields "call dummyProc.name (?,?,?,?,?)". An empty array gives
	// "call dummyProc.name ()".
	String SQLQ = "call " + SP_name + " (";
	int len = paramInfo.length;

	for (int i=0; i < len ;i++) {
		SQLQ += "?";
		if ((i+1) < len) {
			SQLQ += ",";
		}
	}

	return SQLQ + ")";
}

/**
 * Apply the changes to the Data Base.
 * This happens after inserting  successfully to the DB.
 * IT SHOULD BE OVER-RIDEN BY CHILD CLASS TO DO DB CHANGES AFTER INSERT.
 * This function should be used to preform further processing, such as telling the
 * Data Base to do something, but without comitting the changes.
 * @param values - An object used for comunication with client.
 * @return success. True indicates success. 
 */
public boolean doBeforeCommit(HashMap values, CallableStatement callableStatement) throws SQLException, Exception
{
	return true;	
}


/**
 * IT SHOULD BE OVER-RIDEN BY CHILD CLASS TO DO DB CHANGES AFTER COMMIT.
 * Applies the changes to the Data Base.
 * This happens after successfully commiting 
 * This function should use a new connection on which it does all the work, and commitst it 
 * if all done correctly.
 * @param values - An object used for comunication with client.
 * @return success. True indicates success. 
 */
public boolean doAfterCommit(HashMap values) throws SQLException, Exception
{
	return true;
}


/**
 * IT SHOULD BE OVER-RIDEN BY CHILD CLASS TO DO any post-servant processing
 * Does any post processing
 * @param success
 */
public boolean doAfterCommit(boolean success, HashMap values, Connection conn) 
{
	boolean succ=false;
	try {
		// After a rollback there is nothing to post-process, so that counts as success.
		if (success) {
			succ= doAfterCommit(values);
		} else { // no post processing to be done--file rolled back.
			succ=true;
		}
	} catch (SQLException sql_exception) {
		values.put("ERROR_MESSAGE", "sql ex: "+sql_exception);
		succ=false;
		Logger.error(CLASS_ID, "SQLException...", sql_exception);
	} catch (Exception e) {
		values.put("ERROR_MESSAGE", "exception "+ e);
		succ=false;
		Logger.error(CLASS_ID, "Exception...", e);
	}
	return succ;
}


/**
*Captures Database output parameters and places them in the parameter values map
 */
public void captureDBOutputs(HashMap returnValues, CallableStatement callableStatement) throws SQLException, Exception {

	try {	
		int len = param_info.length;
		for (int i=0;i < len;i++) {
			String paramName = param_info[i][0];
			// the sql type column must be numeric
			Integer.parseInt(param_info[i][1]);
			int inOuptut = Integer.parseInt(param_info[i][2]);

                if (inOuptut != IN) {
                    // Outputs are stored as strings under the parameter name, at index i+1 to
                    // match the placeholder.
                    returnValues.put(paramName, callableStatement.getString(i+1));
                }
			}
		} catch (SQLException sql_exception) {
			Logger.error(CLASS_ID, "SQLException...", sql_exception);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception...", e);
		}
	}		

	public String getresult()
	{
		return message;
	}

	/* 
	 * returns position of field in an array of fields
	 * WARNING: works only if melement of the array param_info are unique, since it doesn't
	 * search the array for dups.
	 */
	protected int findPos(String[][] param_info, String field) {
		int i;
		int len = param_info.length;
		int pos = 0;
		for (i=0;i<len;i++){
			if (param_info[i][0].equals(field)) {
				pos = i;
				break;
			}
		}
		// If the name is absent, pos stays 0 and 1 is returned, so the first parameter is read.
		return pos + 1; // remember that SPARAM is 1-based, not 0 based.
	}		



	/** 
	 * Sets the parameter values amd returns a prepared callable statement of 
	 * the stored proc
	 * @param paramInfo
	 * @param SQLQuery
	 * @param values 
	 */

	protected CallableStatement prepareCallableStatement(String paramInfo[][],String SQLQuery, HashMap values)
	{
		CallableStatement sp = null; 
		String valueString=null;
		int len;

		try {
			sp = connection.prepareCall(SQLQuery);
			len = paramInfo.length;
			for (int i = 0; i < len; i++) {
				String paramName = paramInfo[i][0];
				int paramSqlType = Integer.parseInt(paramInfo[i][1]);
				int inOuptut = Integer.parseInt(paramInfo[i][2]);
				valueString=(String) values.get(paramName);
				// Only INTEGER, VARCHAR and DATE get an input value. A missing INTEGER or one that
				// fails to parse binds 0, and a missing VARCHAR binds "".
				switch (paramSqlType) {
					case java.sql.Types.INTEGER:
						if (valueString != null) {

							int iValue = 0;
							try { iValue = Integer.parseInt (valueString); }
							catch (NumberFormatException nfe) { iValue = 0; }

							sp.setInt(i + 1, iValue);
						} else {
							sp.setInt(i + 1, 0);
						}
						break;
					case java.sql.Types.VARCHAR:
						if (valueString != null) {
							sp.setString(i + 1, valueString);
						} else {
							sp.setString(i + 1, "");
						}
						break;

                    case java.sql.Types.DATE:
                        Date date = null;
                        try {
							SimpleDateFormat DateFormat;
                            // A null value throws NullPointerException here, which leads to a null
                            // timestamp. A non-matching string makes parse return null,
                            // date.getTime() then throws, and the timestamp is also null.
                            String tempStr = new String (valueString);
                            DateFormat = new
                                    SimpleDateFormat("MM dd yyyy HH:mm");
                            date = DateFormat.parse(tempStr, new ParsePosition(0));
                            sp.setTimestamp(i + 1, new Timestamp(date.getTime()));

                        }
                        catch (NullPointerException nfe) {
                            date = null;
                        }
                        catch (Exception e) {
                        }
                        finally {
                            if (date == null) {
                                sp.setTimestamp(i + 1, null);
                            }
                        }
                        break;
				}

			// OUT and INOUT are registered with the same SQL type used for binding. IN rows are
			// not registered.
			switch(inOuptut)
			{
				case OUT:	
					sp.registerOutParameter(i + 1, paramSqlType);
					break;
				case INOUT:
					sp.registerOutParameter(i + 1, paramSqlType);
					break;
			}
		}

		} catch (SQLException sql_exception) {
			message = "sql ex: "+sql_exception;
			Logger.error(CLASS_ID, "SQLException...", sql_exception);
			SQLHelper.closeStatement(sp);
			sp = null;
		} catch (Exception e) {
			message = "exception "+ e;
			Logger.error(CLASS_ID, "Exception...", e);
			SQLHelper.closeStatement(sp);
			sp = null;
		}
		return sp;
	}

	/**
	 * Modification to apply changes to the Data Base. 
	 * This function should be used to execute a commit to the Data Base.
	 */
	public static void commit(Connection conn) throws SQLException
	{
		try {
			// A refused commit is logged and rethrown, so the caller does not report it as saved.
			conn.commit();
			Logger.debug(CLASS_ID, "\n COMMIT...", null); 
		} catch (SQLException se) {
			// will happen in case someone argued with DBMS about the commit...
			Logger.error(CLASS_ID, "SQLException...", se);
			throw se;
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception...", e);
		}
	}

	/**
	 * ROLLBACK the changes to the Data Base. 
	 * This function should be used to execute a ROLLBACK to the Data Base.
	 */
	public static void rollback(Connection conn)
	{
		try {
			// Unlike a failed commit, a failed rollback is only logged.
			conn.rollback();
			Logger.debug(CLASS_ID, "\n ROLLBACK...", null); 
		} catch (SQLException se) {
			// will happen in case someone argued with DBMS about the rollback...
			Logger.error(CLASS_ID, "SQLException...", se);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception...", e);
		}
	}

	/**
	 * Return stored proc name
	 * @return String
	 */
	public String getProcName()
	{
		return STORED_PROC_NAME;
	}

	/** All params. */
	public String[][] getParamInfoAll()
	{
		return param_info_all;
	}

	/** Params of a certain type */
	public String[][] getParamInfo(String type)
	{
		String[][] result;
		// Going through getParamInfoAll lets a subclass supply its own table by overriding it.
		param_info_all = getParamInfoAll();
		Vector v = new Vector(); 

		for (int i=0; i < param_info_all.length; i++)
		{
			String field_type = param_info_all[i][3];

			// Rows marked "B" are kept for every type. Order is preserved, so placeholder
			// positions follow param_info_all, and the result rows are the same arrays, not
			// copies.
			if (field_type.equals(type) || field_type.equals("B"))
				v.add(param_info_all[i]);
		}
		result = new String[v.size()][4];
		for (int i=0; i < v.size(); i++)
			result[i] = (String[])v.get(i);

		return result;
	}

	/***********************************/
	/*     PROTECTED METHODS           */
	/***********************************/

	/** 
	 * Set connection
	 * @param connection
	 */
	protected void setConnection(Connection connection)
	{
		this.connection = connection;
	}


	/** 
	 * Get connection
	 */
	protected Connection getConnection()
	{
		return connection;
	}

}
