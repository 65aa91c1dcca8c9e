/*
 * Saves a metric filter in two steps on one connection and commits only if both succeed. First the
 * stored procedure is called, with each argument bound from the input map by name and SQL type.
 * Then the filter's parameter rows are rebuilt from the parameter string Filterscreate left in the
 * session. Instance fields carry the procedure's out values from doDatabase to postCreation, and
 * the error code and message that callers read after serve returns.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import javax.servlet.ServletException;

public class Filtersdatabase{

    private static final String CLASS_ID = "Filtersdatabase";

	/**
	 * Outcome of the last serve call; Filterscreate reads the code and message once serve returns.
	 */
	private boolean success = false;
	private int errorCodeOut = 0;
	private String errorMsgOut = null;

    public Filtersdatabase()
    {
    }

	public void serve(HashMap database_param,BaseFormProcessor servlet)
    	throws IOException, ServletException, Exception
	{
		Connection conn = null;

        try {
	      	// Both steps use this single connection, so they commit or roll back together.
	      	conn = servlet.getDefaultConnection("Filtersdatabase", false);

        	// && short-circuits, so postCreation runs only after the procedure succeeded; it
        	// depends on the ids and expression that doDatabase captured.
        	if (doDatabase(database_param,conn) && postCreation(conn,servlet))
        		conn.commit();
        	else
        		conn.rollback();
      	}
		catch(SQLException sqlE){
			throw sqlE;
		}
		catch(Exception excep){
			throw excep;
		}
		finally { servlet.returnConnection(conn); }
    }

	/**
	 * The call counts as a success only when ERROR_MESSAGE comes back null and ERROR_CODE is 0.
	 * Only then are the returned ids, expression and user columns captured. Any exception sets
	 * code 9, keeps its message, and is rethrown.
	 */
	private boolean doDatabase(HashMap hm, Connection con) throws Exception
    {
       	CallableStatement	cStmt	=	null;
        int 	currentParam	=	-1;

        try
        {
			cStmt = prepareCallableStatement(SI_FILTERS_PARAMS,SI_FILTERS_TYPES,SQLHelper.prepareSQLQuery(1,SI_FILTERS_PARAMS,PROC_NAME),hm,con);
	    	cStmt.execute();

			// Out values are read at the position of their name in SI_FILTERS_PARAMS.
			errorCodeOut = cStmt.getInt(SQLHelper.findPos(SI_FILTERS_PARAMS,"ERROR_CODE"));
			errorMsgOut = cStmt.getString(SQLHelper.findPos(SI_FILTERS_PARAMS,"ERROR_MESSAGE"));

			// A non-null message leaves success false even when the code is 0.
			if(errorMsgOut == null) {
				errorMsgOut = "";

				if(errorCodeOut == 0) {
					success = true;
					metric_id		=	cStmt.getString(SQLHelper.findPos(SI_FILTERS_PARAMS,"METRIC_ID"));
					filter_id		=	cStmt.getString(SQLHelper.findPos(SI_FILTERS_PARAMS,"FILTER_ID"));
					filter_expression	=	cStmt.getString(SQLHelper.findPos(SI_FILTERS_PARAMS,"FILTER_EXPRESSION"));
					created_by		=	cStmt.getString(SQLHelper.findPos(SI_FILTERS_PARAMS,"CREATED_BY"));
					updated_by		=	cStmt.getString(SQLHelper.findPos(SI_FILTERS_PARAMS,"LAST_UPDATED_BY"));
				}
				else
					success = false;

				cStmt.close();
			}
		}
		catch (SQLException s)
        {
            errorCodeOut = 9;
            errorMsgOut = s.getMessage();
            success = false;
            Logger.error(CLASS_ID, "-doDatabase- SQLException... ", s);
        	throw s;            
        }
		catch (Exception e)
        {
            errorCodeOut = 9;
            errorMsgOut = e.getMessage();
            success = false;
            Logger.error(CLASS_ID, "-doDatabase- Exception... ", e);
            throw e;            
        }
        finally 
        {
	    	if (cStmt != null)
	    		cStmt.close();
            cStmt	=	null;
        }

		return(success);
    }

    /**
     * Walks params in order and binds entry i at position i+1, taking the value from hm by name
     * and the SQL type from type[i][0]. When type[i][1] is 1 or 2, the same position is also
     * registered as an out parameter; 0 leaves it input only.
     */
    private CallableStatement prepareCallableStatement(String params[], int type[][], String query, HashMap hm, Connection con) throws SQLException, Exception 

    {
        int 	index = 1;

        String 	hmVal  =  null;

        java.util.Date dateVal	   = null;
        CallableStatement cStmt	   = null;

        java.util.Date date_value = null;
        String d_string = null;

        Logger.debug(CLASS_ID,"Query = " + query, null); 
        Logger.debug(CLASS_ID,"params.length = " + params.length, null); 

		try
        {
        	cStmt = con.prepareCall(query);

	    	while(index <= params.length)
        	{
				Logger.debug(CLASS_ID,"index/Param/type 0 AND 1 = " +index+"  "+params[index-1]+" "+type[index-1][0]+" "+type[index-1][0], null);            

				switch(type[index-1][0])
				{
				case Types.VARCHAR:
				{
					hmVal		=	hm.get(params[index-1]).toString();
					if(hmVal!=null)
					{
						Logger.debug(CLASS_ID,"hmVal..." +hmVal, null);

						cStmt.setString(index,hmVal);
					}
					else
					{
						Logger.debug(CLASS_ID,"hmVal is Null", null);
						cStmt.setString(index,"");
					}

					switch(type[index-1][1])
				{
				case 1:
						cStmt.registerOutParameter(index,type[index-1][0]);
						break;
				case 2:
						cStmt.registerOutParameter(index,type[index-1][0]);
						break;
				default:
				}

		    		hmVal		=	null;
					break;
				}
				case Types.INTEGER:
				{
					hmVal		=	hm.get(params[index-1]).toString();
					if(hmVal!=null)
				{
						Logger.debug(CLASS_ID,"hmVal...." +hmVal, null);

						int iVal=0;
						try
						{
							// Text that does not parse, including an empty FILTER_ID, binds 0 and
							// records code 1. After a successful execute, doDatabase replaces the
							// code and message with the procedure's own values.
							iVal = Integer.parseInt(hmVal);
						}
						catch(NumberFormatException ne)
						{
							iVal = 0;
							success = false;
							errorCodeOut = 1;
							errorMsgOut = "NumberFormatExceptionerror in Filtersdatabase.java" + "-prepareCallableStatement" + "-..."+ ne;
						}

						cStmt.setInt(index,iVal);
					}
					else
					{
						Logger.debug(CLASS_ID,"hmVal is Null", null);
						cStmt.setInt(index,0);
					}

					switch(type[index-1][1])
				{
				case 1:
						cStmt.registerOutParameter(index, type[index-1][0]);
						break;
				case 2:
						cStmt.registerOutParameter(index, type[index-1][0]);
						break;
				default:
				}
		    		hmVal		=	null;
					break;
				}
				case Types.DATE:
{
					hmVal		=	hm.get(params[index-1]).toString();
	            	date_value 	=   null;
					try
				{
						d_string = new String(hmVal);
		            	// Dates must match "MM dd yyyy HH:mm". With a ParsePosition, a mismatch
		            	// returns null instead of throwing, and the finally block below then binds
		            	// a null timestamp.
		            	SimpleDateFormat df = new SimpleDateFormat("MM dd yyyy HH:mm");
	            		int len = 	d_string.length();
						date_value 	=  	df.parse(d_string, new ParsePosition(0));

			            Logger.debug(CLASS_ID, "***** ------ ***** dateStr... " + d_string, null);
			            Logger.debug(CLASS_ID, "***** ------ ***** date going into database " + "date.getTime... " + date_value.getTime(), null);					
	    		        cStmt.setTimestamp(index, new Timestamp(date_value.getTime()));
		            }
	            	catch (NullPointerException npe)
		            { Logger.debug(CLASS_ID, "Filtersdatabase-prepareCallableStatement- null date object... " + npe, null); }
	            	catch (Exception e)
		            { Logger.debug(CLASS_ID, "Filtersdatabase-prepareCallableStatement- Exception at date... " + e, null); }
	            	finally 
	            { 
						if(date_value == null){
		            		cStmt.setTimestamp(index, null);
				            Logger.debug(CLASS_ID, "Date is NULL!!!... ", null);
						}
						else{
				            Logger.debug(CLASS_ID, "Date = " + date_value, null);
				            Logger.debug(CLASS_ID, "Date... " + date_value.toString(), null); 
						}
	
						// Runs in finally, so an out parameter is registered even when the date
						// failed to parse.
						switch(type[index-1][1]){
                            case 1:	cStmt.registerOutParameter(index,type[index-1][0]); break;
                            case 2:	cStmt.registerOutParameter(index,type[index-1][0]); break;	
                            default:
                        }
		
					 	d_string =	null;				
				}
					break;
}
				// Any other SQL type is neither bound nor registered.
				default:
					Logger.debug(CLASS_ID,"Arrived at DEFAULT!", null);

				}
	    		index++;
				hmVal		=	null;

	    	}//end while

  			hmVal		=	null;
    	}
		catch(SQLException s)
{
            Logger.error(CLASS_ID, "prepareCallableStatement- SQLException....", s);
	    	if (cStmt != null)
	    		try { cStmt.close(); } catch (SQLException ce) { }
	    	throw s;
	    	}
		catch(Exception e)
{
            Logger.error(CLASS_ID, "prepareCallableStatement- Exception....", e);
	    	if (cStmt != null)
	    		try { cStmt.close(); } catch (SQLException ce) { }

	    	throw e;
        	}
        finally
	    	{
				hmVal = null;
        	dateVal = null;
		}

	    return cStmt;
	}       

	/**
	 * Rebuilds the filter's parameter rows. It deletes the existing si_filter_parameters rows for
	 * filter_id, then passes the session parameter string and the captured ids to
	 * Processfilterparams. A non-null getresult counts as failure with code 1, and so does an
	 * exception, with that message; either makes serve roll back.
	 */
	private boolean postCreation(Connection dbcon, BaseFormProcessor a_oBFP) {
	  boolean success = true;
	  Processfilterparams processfilterparams = new Processfilterparams(); 
	  try{
	  	String userSession = "enterpriseid"; //appropriate session variable for entreprise ID
		Logger.debug("PARAM -inside filtersdatabse", "FILTERS_"+filter_expression+metric_id+"_PARAMS", null);
		param_string = ((String)a_oBFP.getSession().getValue("FILTERS_"+filter_expression+metric_id+"_PARAMS"));
		// Removing the old rows first means the new parameter set replaces them rather than adding
		// to them.
		SQLHelper.executeUpdate(dbcon, "delete si_filter_parameters where filter_id="+filter_id);
		String entID = ((Integer)a_oBFP.getSession().getValue(userSession)).toString();
		Logger.debug("PARAM -inside filtersdatabse", "paramstring="+param_string, null);
		processfilterparams.setvalues(filter_id,metric_id,filter_expression,created_by,updated_by,param_string,entID );
		processfilterparams.serveit(dbcon);
		errorMsgOut = processfilterparams.getresult();
		if (errorMsgOut != null) {
			success = false;
			this.success = false;
			errorCodeOut = 1;
		}
	  } catch(Exception e){
		  Logger.error(CLASS_ID, "EXCEPTION", e);
		  errorMsgOut = e+"";
	  	  success = false;
	  	  this.success = false;
      }
      return success;

	}

	/**
	 * Stored procedure called with one placeholder per entry in SI_FILTERS_PARAMS.
	 */
	private static final String PROC_NAME = "si_metric_sv.process_metric_filter"; 
  	
	/**
	 * The order sets bind positions: entry i is call parameter i+1, and each name is also the key
	 * looked up in the input map and passed to findPos.
	 */
	private static final String SI_FILTERS_PARAMS[] =
	{
		"METRIC_ID",
		"FILTER_ID",
		"FILTER_NAME",
		"MANDATORY_FLAG",
		"FILTER_DESCRIPTION",
		"FILTER_EXPRESSION",
		"MASK_FLAG",		
		"MASK_VALUE",
		"CREATED_BY",
		"LAST_UPDATED_BY",
		"XML",
		"COMMENTS",
		"ERROR_CODE",
		"ERROR_MESSAGE"
	};

	/**
	 * Parallel to SI_FILTERS_PARAMS as {SQL type, mode}; mode 2 also registers an out parameter
	 * and mode 0 is input only. E.g. entry 1, {INTEGER,2}, binds METRIC_ID and reads it back after
	 * execute.
	 */
	private static final int SI_FILTERS_TYPES[][] =
	{
		{Types.INTEGER,2},
		{Types.INTEGER,2},
		{Types.VARCHAR,0},
		{Types.INTEGER,0},
		{Types.VARCHAR,0},
		{Types.VARCHAR,2},
		{Types.VARCHAR,0},
		{Types.VARCHAR,0},
		{Types.INTEGER,2},
		{Types.INTEGER,2},
		{Types.VARCHAR,0},
		{Types.VARCHAR,0},
		{Types.INTEGER,2},
		{Types.VARCHAR,2}
	};

	/**
	 * Filled from the procedure's out parameters in doDatabase and read by postCreation;
	 * param_string is taken from the session there.
	 */
	private String filter_id = "";
	private String metric_id = "";
	private String param_string = "";
	private String filter_expression = "";
	private String created_by = "";
	private String updated_by = "";



    public int getErrorCodeOut()
    {
        return errorCodeOut;
    }

    public void setErrorCodeOut(int errorCodeOut)
    {
        this.errorCodeOut = errorCodeOut;
    }

    public String getErrorMsgOut()
    {
        return errorMsgOut;
    }

    public void setErrorMsgOut(String errorMsgOut)
    {
        this.errorMsgOut = errorMsgOut;
    }

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

}
