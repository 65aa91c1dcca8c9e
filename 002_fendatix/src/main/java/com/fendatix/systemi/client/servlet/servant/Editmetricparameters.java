/*
 * Fills an instance-held Metricparameterstore with one Metricparameters object per row of the
 * PARAMS query and stores it in the session map under METRICPARAMS. The store is created once per
 * instance and never cleared, so repeated loads append to it. submitData merges request arrays
 * into that store, with help from deleteUnUsedParameters. validateFormData always returns null.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Metricparameters;
import com.fendatix.systemi.server.common.Metricparameterstore;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundDate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;

public class Editmetricparameters extends BaseFormProcessor
{
	/**
	 * The same store object is filled by producePageData and replaced by submitData.
	 */
	public Metricparameterstore store;
	public static final String PARAMS = 	"Select * from " ;
	public static final String CLASS_ID = "EditMetricParameters";

	public Editmetricparameters ()
	{ 
		store = new Metricparameterstore();
	}

	HashMap producePageData()
	{
		HashMap values =  getSessionData() ;		
		String queryStr= PARAMS+" " ;
		ResultSet	rs = null ;
		PreparedStatement csmt = null ;
				
		// A failed connection is turned into null, so the method logs the error and returns the
		// session map unchanged.
		try	{ 
			connection = getDefaultConnection(CLASS_ID, false);	 
		}catch (SQLException ss)	{ 
			connection = null ; 
		}

		if(connection != null)
		{
			csmt  = SQLHelper.prepareStatement (connection, queryStr);
			// If no result set comes back, the statement and connection are released here, because
			// the finally block below covers only the read loop.
			rs = SQLHelper.executeQuery(connection, csmt) ;
			if(rs != null)
			{
				try
				{
					while(rs.next())
					{
						Metricparameters mp = new Metricparameters();
						mp.setParameterName(rs.getString("PARAMETER_NAME"));
						// The type is read as a string and converted by AroundDate.getInteger,
						// while the mode column is read directly as an int.
						mp.setParameterType(AroundDate.getInteger(rs.getString("PARAMETER_TYPE")));
						mp.setParameterValue(rs.getString("PARAMETER_VALUE"));
						mp.setDirection(rs.getInt("PARAMETER_MODE"));
						store.addElement(mp);
					}
					values.put("METRICPARAMS",store);
					// Returning from inside the try still runs the finally block, so the result
					// set, statement and connection are closed first.
					return values ;		
				}
				catch( Exception ex)
				{
					// After an exception, METRICPARAMS may not have been put, and the store may
					// hold only some rows; the method falls through to return the map.
					Logger.error(CLASS_ID,"Exception...",ex) ;
				}
				finally
				{
					SQLHelper.closeResultSet(rs);
					SQLHelper.closeStatement(csmt);
					returnConnection(connection);
				}
			}
			else
			{
				SQLHelper.closeStatement(csmt);
				returnConnection(connection);
			}
		}else
			Logger.error(CLASS_ID,"Unable to get Connection",null) ;
		return values ;				
	}

	HashMap validateFormData()
	{
		return null;
	}

	String getTemplateName()
	{
		return "taskmgr_create_task.htm";
	}

	String getSubmitPage()
	{
		return "Managetasks";
	}

	String getCancelPage()
	{
		return "Managetasks";
	}
	/**
	 * Treats the first four request parameter names, in enumeration order, as name, type, value
	 * and direction. The four value arrays are read in parallel by index, so each must have at
	 * least as many entries as paramName. In both branches the value is wrapped in single quotes,
	 * so abc becomes 'abc'.
	 */
	private HashMap submitData(HashMap value)
	{
		Enumeration e  = req.getParameterNames();
		if(e.hasMoreElements())
		{
			String[] paramName =  getStringParameterValues((String) e.nextElement());
			String[] paramType =  getStringParameterValues((String) e.nextElement());
			String[] paramValue =  getStringParameterValues((String) e.nextElement());
			String[] paramDirection =  getStringParameterValues((String) e.nextElement());
			store = deleteUnUsedParameters(paramName);
			for(int i=0;i<paramName.length;i++)
			{
				int index = store.find(paramName[i]);
				if(index == -1)
				{
					Metricparameters mp = new Metricparameters();
					mp.setParameterName(paramName[i]);
					mp.setParameterType(AroundDate.getInteger(paramType[i]));
					mp.setDirection(AroundDate.getInteger(paramDirection[i]));
					if(AroundDate.getInteger(paramType[i]) == 91)
						mp.setParameterValue("'"+paramValue[i]+"'");
					else
						mp.setParameterValue("'"+paramValue[i]+"'");
					store.addElement(mp);
				}
				else
				{
					Metricparameters mp = (Metricparameters)store.elementAt(index);
					mp.setParameterName(paramName[i]);
					mp.setParameterType(AroundDate.getInteger(paramType[i]));
					mp.setDirection(AroundDate.getInteger(paramDirection[i]));
					if(AroundDate.getInteger(paramType[i]) == 91)
						mp.setParameterValue("'"+paramValue[i]+"'");
					else
						mp.setParameterValue("'"+paramValue[i]+"'");
					store.setElementAt(mp,index);
				}
			}
			value.put("METRICPARAMS",store);
			return value;
		}
		return value;
		
	}
	/**
	 * Builds a new store holding only the entries whose name matches none of paramName; for a
	 * store of a, b and c and paramName {b}, the result holds a and c. The existing store is not
	 * modified.
	 */
	public Metricparameterstore deleteUnUsedParameters(String[] paramName)
	{
		Metricparameterstore newStore = new Metricparameterstore();
		for(int i=0;i<store.size();i++)
		{
			Metricparameters mp = (Metricparameters)store.elementAt(i);
			boolean flag= false;
			for(int j=0;j<paramName.length;j++)
			{
				if(mp.getParameterName().equals(paramName[j]))
				{
					flag = true;
					break;
				}
			}
				
			if(!flag)
				newStore.addElement(mp);
		}
		return newStore;
	}
	
	Connection connection = null ;
}
