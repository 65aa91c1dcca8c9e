package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * This class has methods to do replace operation.
 */

public class ReplaceMetrics
{

  private final String CLASS_ID = "ReplaceMetrics";
  private static final int NOT_EXECUTED = 0;
  private static final String NO_ERROR = "NO_ERROR";

  private boolean success		= false;
  private String error_message	= NO_ERROR;
  private Vector runStatus		= null;
  private int error_code 		= NOT_EXECUTED; 
  private int sourceId 			= 0; 
  private	int destId 				= 0;
  
 

  /* Default Ctor */
  public ReplaceMetrics()
  {

  }

  /**
   * validates the source and destination metrics
   * @param conn: Connection 
   * @param srcName: String - Source metric
   * @param destinationName: String - Destination metric
   * @return Connection.
   */
  
  public Connection validate(Connection conn,String srcName, String destinationName )
  {

	  	PreparedStatement ps = null;
	    ResultSet rs = null;
	    String query ="";
	    

	    try
	    {          
	
	    	
	    		query = "select max(metric_id) from si_met_edit_v "+
				" where upper(metric_name)= ? ";
			 ps = conn.prepareStatement(query);
			this.success = true;
			 /* retrieve the metric id to srcId */
			
			ps.setString(1,srcName.toUpperCase());
			rs = ps.executeQuery(); 
			while(rs.next())
			{
					this.sourceId = rs.getInt(1);
					
			}
		
			Logger.info(CLASS_ID,"source Id "+this.sourceId,null);
		
			ps.setString(1,destinationName.toUpperCase());
			rs = ps.executeQuery(); 
			while(rs.next())
			{
					this.destId = rs.getInt(1);
					
			}
		
			Logger.info(CLASS_ID,"destId "+this.destId,null);
				
			conn= validateMetric(this.destId,this.sourceId,conn);
			return conn;
					
	    }
	    catch(SQLException d)
		{
	    	
			this.error_message  = d.getMessage();
			this.success = false;
			Logger.info(CLASS_ID,"SQL Exception "+d.getMessage(),null);
			try
	        {
		        conn.rollback();
		        return conn;
	        }
	        catch(SQLException se)
	        {
		        Logger.error(CLASS_ID,"Caught SQLException during rollback",null);
		        return conn;
	        }
			
		}
		catch(Exception e)
		{
			this.error_message = "Exception: " + e;
			this.success = false;
			try
	        {
		        conn.rollback();
				return conn;
	        }
	        catch(SQLException se)
	        {
		        Logger.error(CLASS_ID,"Caught SQLException during rollback",null);
		       return conn;
	        }
			
		}
	    finally
	    {
	    	SQLHelper.closeResultSet(rs);
	        SQLHelper.closeStatement(ps);
	       
	    }
	    
  }
  

  
  /**
   * gets the error code
   * 
   * @return errorCode: int
   */
  public int getErrorCode()
  {
    return this.error_code;
  } 
  
  /**
   * gets the error message
   * 
   * @return error msg: String
   */
  public String getErrorMessage()
  {
    return this.error_message;
  } 
  
  /**
   * perform replace operation 
   */
  public Connection replace(Connection conn, ArrayList metricList)
  {
	 this.runStatus	 = new Vector();
	 try
	 {
		 this.success		= true;
		 for(int i=0; i < metricList.size(); i++ )
		 {
			 if (this.success)
			 {
				 			  
				 		  // need to check whether user selection 
				 			HashMap m = (HashMap)metricList.get(i);
		 		
				 			if ((m.get("status").toString().trim().equals("checked")) &&
									(m.get("action").toString().trim().equals("modify"))		 
					)
				 			{
					 			try
					 			{
					 			conn=replaceMetric(Integer.parseInt(m.get("srcId").toString()),
					 					Integer.parseInt(m.get("destId").toString()),conn);
						 	
					 			this.runStatus.add(getErrorMessage());
						 		Logger.info(CLASS_ID,"repalce Metric Status :"+getStatus(),null);
                                Logger.info(CLASS_ID,"Err code :"+getErrorCode()+
								"msg "+getErrorMessage(),null);
								 /* need to find way to capture the status Info */
					 			}
							      catch (NumberFormatException e)
							      {
							    	  this.runStatus.add("Invalid metric id: " + e.getMessage());
							    	  Logger.info(CLASS_ID," HashMap not contain the valide metric id",null);	 
							      }
				 			}
				 			else
				 			{
				 				this.runStatus.add("notProcessed");
				 			}
			Logger.info(CLASS_ID," runStatus size :"+this.runStatus.size(),null);
				 			
			 }
		 }
	 }
	 catch (Exception e)
	 {
		 return conn;
	 }
	 finally
	 {
		 Logger.info(CLASS_ID,"return connection",null);
	 }
	 		 	
	 return conn;
  }
  /**
   * validate the metric to make sure the metric can replace.
   * @param srcId :int
   * @param destId: int
   * @param conn : Connection.
   * @return conn: Connection
   */
   public Connection validateMetric(int srcId, int destId,Connection conn)
   {
	 
	   Logger.info(CLASS_ID,"validate metrics",null);
			this.success = false;
			CallableStatement cs = null;
			
			 
			cs = prepareCallableStatement("call "+
				"SI_METRIC_SV.METRIC_REPLACE_VALIDATE" +
				"(?,?,?,?)",srcId,destId,conn); 
			
			if(cs != null)
			{
				try
				{
					  cs.execute();
					  this.error_code = cs.getInt(3);
					   if (this.error_code  == NOT_EXECUTED )
					   {
						Logger.debug(CLASS_ID,"Call to stored procedure succeeded",null);
						
						  this.success = true;
						  conn.commit();
						  
					   }
					    else
					    {        
								this.error_message  = cs.getString(4);
				                Logger.error(CLASS_ID,"ERROR MESSAGE FROM STORED PROCEDURE="+this.error_message,null);
				                this.success = false;
				                conn.rollback();
				     }
				 }
				 catch(SQLException d)
				 {
					this.error_message = this.error_message +"SQL Exception:"+d;
					this.success = false;
					try
			        {
				        conn.rollback();
						return conn;
			        }
			        catch(SQLException se)
			        {
				        Logger.error(CLASS_ID,"Caught SQLException during rollback",null);
				        return conn;
			        }
					
				 }
				 catch(Exception e)
				 {
					this.error_message = this.error_message + "Exception: "+ e;
					this.success = false;
					try
			        {
				        conn.rollback();
						return conn;
			        }
			        catch(SQLException se)
			        {
				        Logger.error(CLASS_ID,"Caught SQLException during rollback",null);
				        return conn;
			        }
					
				 }
				 finally
				 {

					SQLHelper.closeStatement(cs);
					
				 } 
			}
			
			return conn;
    } 
 
  /**
   * Replaces the source metric with the destination metric
   * @param srcId :int
   * @param destId: int
   * @param conn : Connection.
   * @return conn: Connection
   */
 
	public Connection replaceMetric(int srcId, int destId, Connection conn)
	{
		this.success = false;
		CallableStatement cs = null;

		// the stored procedure takes the destination id first
		cs = prepareCallableStatement("call " + "SI_METRIC_SV.METRIC_REPLACE"
				+ "(?,?,?,?)", destId,srcId,conn);

		if (cs != null) {
			try {
				cs.execute();
				this.error_code = cs.getInt(3);
				if (this.error_code == NOT_EXECUTED) {
					Logger.debug(CLASS_ID,"Call to stored procedure succeeded",null);
					this.success = true;
					conn.commit();
				} else {
					this.error_message = cs.getString(4);
					Logger.error(CLASS_ID,"ERROR MESSAGE FROM STORED PROCEDURE=" + this.error_message,null);
					this.success = false;
					conn.rollback();
				}
			} catch (SQLException d) {
				error_message = error_message + "SQL Exception:" + d;
				this.success = false;
				try {
					conn.rollback();
					return conn;
				} catch (SQLException se) {
					Logger.error(CLASS_ID,"Caught SQLException during rollback",null);
					return conn;
				}

			} catch (Exception e) {
				error_message = error_message + "Exception: " + e;
				this.success = false;
				try {
					conn.rollback();
					return conn;
				} catch (SQLException se) {
					Logger.error(CLASS_ID,"Caught SQLException during rollback",null);
					return conn;
				}

			} finally {

				SQLHelper.closeStatement(cs);

			}
		}

		return conn;
	}
	
  
  /**
   * gets the metric source id
   * @return srcId:int
   */
  public int  getMetricSourceId()
  {
	  return this.sourceId;
  } 
  
  /**
   * gets the metric destination id
   * @return destId:int
   */
  public int  getDestId()
  {
	  return this.destId;
  } 
  
  
  /**
   * gets the status
   * @return status:boolean
   */
  public boolean getStatus()
  {
    return this.success;
  } 

  /**
   * gets the run status
   * @return status:Vector
   */
  public Vector getRunStatus()
  {
    return this.runStatus;
  } 
 
  /**
   * prepares the metric_replace stored procedure call statement
   * and sets input and output values for the parameters
   *
   * @param q: Query that calls the stored procedure
   * @param m1: id of first metric
   * @param m2: id of second metric
   */
  
  
  private CallableStatement prepareCallableStatement(String q, int m1, int m2,Connection conn)
  {
    CallableStatement cs = null;
    
    Logger.debug(CLASS_ID,"Call Statement is : "+q,null);
    
    try
    {             
       cs = conn.prepareCall(q);         
	    
	    /*
	     *    Input and Output variables for metric replace stored procedure
	     */ 
	     cs.setInt(1,m1);
	     cs.setInt(2,m2);
	     cs.setInt(3,0);
	     cs.registerOutParameter(3,Types.INTEGER);
	     cs.setString(4,"NO_ERROR");
	     cs.registerOutParameter(4,Types.VARCHAR);
	    
    }
    catch(SQLException e)
    {
      Logger.error(CLASS_ID," prepareCallableStatement: SQL EXCEPTION ="+ e.getMessage(),null);
      this.error_message = "SQL Exception:" + e;
      SQLHelper.closeStatement(cs);
      cs = null;
    }
     
    return cs;
  }               
      

 
}
