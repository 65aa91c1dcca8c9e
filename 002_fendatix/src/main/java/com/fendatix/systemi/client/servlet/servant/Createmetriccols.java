package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.util.CallEventChannel;
import com.fendatix.systemi.interfaces.ConnectionPool;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.util.AroundDate;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * Servant that creates metric columns by calling a stored procedure once per
 * submitted row. All rows are committed only if every call succeeded.
 */
public class Createmetriccols extends com.fendatix.systemi.client.servlet.servant.AbstractPageServant{   
	/**
	 * Runs the stored procedure once for each of the "number" submitted rows. It commits only if
	 * every row came back with error code 0; otherwise it rolls back all rows.
	 */
	public void serve( HttpServletRequest request,
			   		   HttpServletResponse response,
			   		   HttpServlet dispatcher )
		throws IOException, ServletException {
		
		UnicodeHelper.getStringParameterValue(request,"x_metric_id");
		ConnectionPool cp = null;
		try {
			Controller controller =
				( ( Dispatcher ) dispatcher ).getController();
			cp = controller.getPrivateConnectionPool();
			Properties props = controller.getPrivateProperties();										  
			connection = cp.getConnection(
												 "Createmetriccols",
												 props.getProperty( "DBURL" ),
												 props.getProperty( "DBUSER" ),
												 props.getProperty( "DBPASSWD" ) );		   			
			    new CallEventChannel();									
				PrintWriter writer = response.getWriter();
				// "number" must be an integer. A NumberFormatException is not caught by the
				// SQLException handler below, though the finally block still returns the
				// connection.
				int rows = Integer.parseInt(UnicodeHelper.getStringParameterValue(request,"number"));
				int count = 0;				
				String[] paramete;
				for (int loop = 0;loop < rows;loop++){
				    // Index 0 keeps the plain name. Indexes 1-5 get the row number as a suffix, so
				    // for loop 2 they become "ColSeq2" through "INCREMENT2". Indexes 6-11 are
				    // shared by every row.
				    paramete= new String[si_metric_cols.length];
					paramete[0] = si_metric_cols[0];					
					//the per-row form fields carry the row number as suffix
					for(int i=1;i<6;i++){
						paramete[i] = si_metric_cols[i] + loop;				
					}
					// The constants array holds the same names in the same order, so indexes 6-11
					// stay unsuffixed. For example, index 10 is always "errorcode".
					for(int i=6;i<12;i++){
						paramete[i] = si_metric_cols_constants[i];
					}
					for (int i=0;i<12;i++){						
						paramete[i] = paramete[i];
					}
					// Values are bound by matching index between paramete and
					// si_metric_cols_types. The two arrays must keep the same length and order.
					CallableStatement _prep = prepareCallableStatement( paramete
							, si_metric_cols_types //dictates the type of string store (IN, INOUT, OUT)
							, prepareSQLQuery( paramete, CREATE_METRIC_COLS )
							, request
							, writer );	
                    
                    	
					try {		
						if ( _prep == null ) {
							loop = rows+1;
							continue;
						}
                        _prep.execute();		
						// findPos gives the 1-based JDBC position, so "errorcode" at index 10 is
						// read from position 11.
						if ( _prep.getInt(findPos(paramete,"errorcode")) == 0 ){
							count++;
						}else{ 
									//else get the error message and show it.
								String err_msg = _prep.getString(findPos(paramete,"errormsg"));
								message = _prep.getString(findPos(paramete,"errormsg"));							
							// Setting loop past rows stops the loop at the first failed row. That
							// leaves count below rows, which forces the rollback.
							loop = rows+1;
						}			
					//if this record was OK, proceed to next one. Keep count of the OK ones.
				
					} catch ( Exception e) {						
							message = e.toString();
							loop = rows+1;
						} finally {
							try {
								if ( _prep != null ) _prep.close();
							} catch (SQLException e) {
								//fail silently
							}
						}//now that it is done, do next.
				}//foreach 
				// count falls short whenever a row failed or its execute threw. When rows is 0,
				// count is also 0 and the empty batch is committed.
				if ( count < rows ) {									
					connection.rollback();									//do ROLLBACK and leave gracefully
				} else {
					connection.commit();
				}
		} catch (SQLException e){
			message = e.toString();
				 	
		}finally {			
			if (connection!=null)
			{
			    cp.returnConnection( connection );
			}
		}	
	}
    public String getMessage(){
    	return message;
    }
	//PRIVATE functions...
	//poor mans' PROC ( or FUNCTION) string generator.
	private String prepareSQLQuery( String[] parameters, String stored_proc_name ) {
		// Builds "call NAME (?,?,...)" with one placeholder per name. Both branches of the
		// conditional yield "?", so three names give "call NAME (?,?,?)".
		String query = "call "+stored_proc_name + " (";
		for (int i=0;i< parameters.length;i++){
			query = query + (parameters[i].equals( "x_xml" ) ? "?" : "?" );
			if ( i < parameters.length-1) {
				query = query + ",";
			}
		}
		query = query + ")";
		return query;
	}

	/**
	 * Returns the 1-based position of the first match. A name that is not found also returns 1,
	 * the same as a match at index 0.
	 */
	private int findPos (String[] parameters, String param){
		int loc = 0;
		for (int i=0;i < parameters.length; i++){
			if ( parameters[i].equals(param) ){
				loc = i;
				break;
			}
		}
		return (loc+1);
	}//findPos	

	/**
	 * Binds each request value by parameter name, using types[i][0] as the SQL type and
	 * types[i][1] as the direction. If binding throws, it closes the statement and returns null.
	 */
	private CallableStatement prepareCallableStatement( String[] parameters, 
														int [] [] types, 
														String actual_query, 
													    HttpServletRequest request,
														PrintWriter writer )
	{
		CallableStatement cs = null;
		// These are single-element arrays, so radio values go through the same val[0] path as
		// request values.
		String val_radio[] = new String[1];
		val_radio[0] = "Y";
		String not_val_radio[] = new String[1];
		not_val_radio[0] = "N";
		try 
		{
			cs=connection.prepareCall( actual_query );
			for (int i=0; i< parameters.length; i++ )
			{ 
				Logger.debug(CLASS_ID, "COLUMN params="+parameters[i], null );
				switch ( types[i][0] )
				{									
					case Types.INTEGER :
						{
							String[] val;							
							val = UnicodeHelper.getStringParameterValues( request, parameters[i] );							
							if ( val != null ) {
								int valu = 0;
								try{
									// A non-numeric value binds 0, the same as a missing
									// parameter.
									valu = Integer.parseInt(val[0]);
								} catch (NumberFormatException e) {
									//do nothing...
								}							
								Logger.debug(CLASS_ID, "COLUMN integer="+valu, null );
								cs.setInt( i+1, valu );
							} else {
								cs.setInt( i+1, 0 );
								Logger.debug(CLASS_ID, "COLUMN integer="+0, null );
							}
																
							switch ( types[i][1] )
							{
								case IN:								
									break;
								// OUT falls through, so OUT and INOUT parameters are both
								// registered as output.
								case OUT://same as INOUT...
								case INOUT: 
									cs.registerOutParameter( i+1, types[i][0] );
							}
							val=null;
							break;
						}
					case Types.VARCHAR :
						{						
							String[] val;
							String radio_num = UnicodeHelper.getStringParameterValue(request,"radionum");						
							if ( parameters[i].indexOf( "INCREMENT" ) != -1 ) {	//if this is the radio button, we have to see which one is selected
								// The radio field for row n is named "INCREMENTn". Only the row
								// whose number equals "radionum" gets "Y". With radionum 3,
								// "INCREMENT3" is "Y" and every other row is "N".
								if ( parameters[i].equals( "INCREMENT" + radio_num ) ){
									val 	= val_radio;
								} else {
									val		= not_val_radio;
								}								
							} else {
								val = UnicodeHelper.getStringParameterValues( request, parameters[i] );
							}
							if ( val != null ) {
								cs.setString( i+1, val[0] );
								Logger.debug(CLASS_ID, "COLUMN integer="+val[0], null );
							} else {
								// A missing string parameter is bound as an empty string, not as
								// SQL null.
								cs.setString( i+1, "" );
								Logger.debug(CLASS_ID, "COLUMN integer="+"N", null );
							}
							
							switch ( types[i][1] )
							{
								case IN:								
									break;
								case OUT:
									//same as INOUT
								case INOUT: 
									cs.registerOutParameter( i+1, types[i][0] ); 
									break;
							}
							val=null;							
							break;
						}
					case Types.DATE :
						{							
							{
								String[] val;
								val = UnicodeHelper.getStringParameterValues( request, parameters[i] );
								if ( val != null ) {
									java.util.Date d = AroundDate.formatDateFromString( val[0] );
									// A date that cannot be parsed is bound as SQL null.
									if ( d == null )	
									{
										cs.setTimestamp( i+1, null );
										Logger.debug(CLASS_ID, "COLUMN date="+"", null );
									} else {
										cs.setTimestamp( i+1, new Timestamp( d.getTime() ) );
										Logger.debug(CLASS_ID, "COLUMN date="+"", null );
									}
								} else {
										cs.setTimestamp( i+1, null );
										Logger.debug(CLASS_ID, "COLUMN date="+"", null );
								}
							
								switch ( types[i][1] )
								{
									case IN:								
										break;
									case OUT:
										//same as INOUT
									case INOUT: 
										cs.registerOutParameter( i+1, types[i][0] ); 
										break;
								}
								val=null;													
							}
							break;
						}
				}
			}
			return cs;
		} //try
		catch ( SQLException sq )
			{			
				message = sq.toString();
			}
		catch (Exception e) 
			{				
				message = e.toString();
			}
		return discard( cs );
	} //prepareCallableStatement

	private CallableStatement discard( CallableStatement cs ) {
		if ( cs != null ) {
			try {
				cs.close();
			} catch ( SQLException e ) {
				//fail silently
			}
		}
		return null;
	}
	
    private void postCreation(){
    	
    }
	
	private static String CREATE_METRIC_COLS = "Si_metric_sv.process_metric_columns";

	private Connection connection;

	// define these in the same sequence as the Param and the Types arrays).
	private String[] si_metric_cols = {
											  "x_metric_id",
											  "ColSeq", 
											  "UserColName", 											  
											  "ColType", 
											  "AxisNum", 
											  "INCREMENT",
											  "createdby",
											  "lastupdatedby",
											  "Comments",
											  "xml",
											  "errorcode",
											  "errormsg"
											  
									  };	
									  
	private String[] si_metric_cols_constants= { 
											"x_metric_id",
											"ColSeq", 
											"UserColName", 											  
											"ColType", 
											"AxisNum", 
											"INCREMENT",
											"createdby",										  
											"lastupdatedby",
											"Comments",
											"xml",
											"errorcode",
											"errormsg"
									  };
//define these in the same sequence as Param and the PARAM arrays).
	private int[] [] si_metric_cols_types = {
										  { Types.INTEGER, IN },//x_metric_id
										  { Types.INTEGER, IN },//colseq
										  { Types.VARCHAR, IN },//UserColName
										  { Types.INTEGER, IN },//ColType
										  { Types.INTEGER, IN },//axisnum
										  { Types.VARCHAR, IN },//pass in the radio that is selected ( y or n string )										  
										  { Types.INTEGER, IN },//createdby
										  { Types.INTEGER, IN },//lastupdated by									 
										  { Types.VARCHAR, IN },//comments										  
										  { Types.VARCHAR, IN },//xml
										  { Types.INTEGER, INOUT },//errorcode
										  { Types.VARCHAR, INOUT },//errormsg										  
								 	};						

	/**
	 * These are the direction codes used in the second column of the types array.
	 */
	private static final int IN	   = 0;
	private static final int OUT   = 1;
	private static final int INOUT = 2;
	
	/**
	 * Holds the errormsg from the last row that failed.
	 */
	private String message =null;
	private String CLASS_ID = "Createmetriccols";			//what is the name of the servant
}
