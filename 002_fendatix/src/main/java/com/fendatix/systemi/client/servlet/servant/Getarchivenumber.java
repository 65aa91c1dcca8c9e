/*
 * Counts archive-flagged metric result rows in a background Runnable and reports the count back
 * through the HTTP session. The constructor takes a connection from the controller's private pool
 * using the DBURL, DBUSER and DBPASSWD properties. run reads the filter values from session
 * attributes whose keys end with the init id, builds a count query with one bind value per
 * placeholder, executes it, and writes either the count or an error text back under keys ending
 * with the same id. The connection is handed back to the pool when run finishes, so each instance
 * serves one run.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.ConnectionPool;
import com.fendatix.systemi.server.common.Controller;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpSession;

 public class Getarchivenumber implements Runnable{
	/**
	 * Tag written on every log line and passed to the pool as the requester name when the
	 * connection is taken.
	 */
	private final static String CLASS_ID="Getarchivenumber";
	
	/**
	 * Fixed-text form of the count query with the x_ filter names written inline; run assembles
	 * its own text with bind placeholders instead of using this string.
	 */
	private String complicated_query =" select count(*)"
					+" from "
					+" si_metric_results smr"
					+" where exists"
					+" (SELECT 1"
					+" FROM"
					+" si_metrics sm"
	       			+" WHERE ABS(sm.enterprise_id) =  NVL(x_enterprise_id,ABS(sm.enterprise_id))"
	       			+" AND sm.application_id = NVL(x_application_id,sm.application_id)"
	       			+" AND sm.archive_flag = 'Y' " 
	       			+" AND smr.metric_id = sm.metric_id"
	       			+" AND NVL(sm.metric_category,0) = NVL(x_metric_category_id,NVL(sm.metric_category,0)) " 
	       			+" AND sm.metric_name = NVL(x_metric_name,sm.metric_name)"
	       			+" AND EXISTS"
	       			+"(SELECT 1"
	       			+" FROM"
	       			+" si_metric_group_details smgd"
	       			+" WHERE (smgd.metric_group_id = x_metric_group_id "
	       			+" AND sm.metric_id = smgd.metric_id)"
	       			+" OR (x_metric_group_id IS NULL))"
	       			+" AND smr.metric_completed_date <= NVL(x_archive_date, " 
	       			+" SYSDATE - (sm.archive_period_interval * DECODE(sm.archive_period_interval_type,1,1,  2,31, 3,365))))"
	     			+" ";	
	
	private Controller controller               = null;
	/**
	 * Taken in the constructor and returned to the pool in run's finally block; stays null if
	 * getConnection threw.
	 */
	private Connection connection               = null;
	private ConnectionPool connectionPool       = null;
	/**
	 * Rebuilt from scratch on each run from the session filters.
	 */
	private String query                        = null;
	/**
	 * Suffix on every session key read and written, so several archive requests in one session
	 * keep their inputs and results apart.
	 */
	private String init_id                      = null;
	private HttpSession session                 = null;
	 
	/**
	 * Acquires the connection up front; a failure is only logged, and run then fails on
	 * prepareStatement and records that exception's text as the error value.
	 */
	public Getarchivenumber( Controller c,String id,HttpSession s)
	{
		this.controller     = c;
		this.connectionPool = c.getPrivateConnectionPool();
		  
		Properties p        = c.getPrivateProperties();
		 
		try {  
			this.connection = connectionPool.getConnection(CLASS_ID, 
			  			                                       p.getProperty("DBURL"),
													          p.getProperty("DBUSER"),
													          p.getProperty("DBPASSWD") );
	    }catch (SQLException e)  { 
			// The log line names the URL and user but prints asterisks in place of the password.
			Logger.error(CLASS_ID, "Connection " + p.getProperty("DBURL") + ';' + 
                                                         p.getProperty("DBUSER") 
                                                         + ";********." , e);
	    }
 
		this.query = query;
		this.init_id = id;
		this.session = s;
	}
	  
	  
	/**
	 * Needs all eight filter attributes present in the session before it starts; results come back
	 * only through session attributes, never by return value.
	 */
	public void run(  ) { 
		PreparedStatement stmt = null;                                                        
		ResultSet rs   = null;                                                        
		// Bind values in the same order as the ? marks appended below; the loop at
		// prepareStatement time binds them by position, so any new filter must add its placeholder
		// and its value together.
		List params    = new ArrayList();
		try{  
			String x_enterprise_id      = null;
			String x_application_id     = null;
	        String x_metric_category_id = null;
			String x_metric_name        = null;
			String x_metric_group_id    = null;
			String x_archive_period     = null;
			String x_new_interval       = null;
			String x_tablespace         = null;
                                             
	      	// For init id 5 this reads "archive_period_5"; the other reads follow the same
	      	// pattern.
	      	x_archive_period=(String)session.getValue(new StringBuffer().append("archive_period_").append(init_id).toString());  
			x_new_interval=(String)session.getValue(new StringBuffer().append("new_archiveInterval_").append(init_id).toString());
			x_enterprise_id=(String)session.getValue(new StringBuffer().append("enterprise_id_").append(init_id).toString());
			x_application_id=(String)session.getValue(new StringBuffer().append("application_id_").append(init_id).toString());
			x_metric_group_id=(String)session.getValue(new StringBuffer().append("metric_group_id_").append(init_id).toString());
			x_metric_category_id=(String)session.getValue(new StringBuffer().append("metric_category_").append(init_id).toString());
			x_metric_name=(String)session.getValue(new StringBuffer().append("metric_name_").append(init_id).toString());
            x_tablespace =(String)session.getValue(new StringBuffer().append("table_space_").append(init_id).toString());
                                                                                                                      
	     	// The WHERE 1=1 lets every optional filter below start with AND, whichever of them are
	     	// present.
	     	query = " select count(*)"  
					+" from "
					+" si_metric_results smr" 
					+" where exists"
					+" (SELECT 1 FROM si_metrics sm"
					+" WHERE 1=1 ";
			
			
			// A value of "-1" means no filter on that column; a missing attribute makes equals
			// throw, and the catch block records the exception text as the error value.
			if (!x_enterprise_id.equals("-1")){
				query = query     +  " AND ABS(sm.enterprise_id) = NVL("
					              +  "?,ABS(sm.enterprise_id))"; 
				params.add(x_enterprise_id);
			}
			if (!x_application_id.equals("-1")){
				query = query     +  " AND sm.application_id = NVL(?,sm.application_id)";
				params.add(x_application_id);
			}
			// The archive flag and the join from result rows to their metric are always part of
			// the query.
			query = query         +  " AND sm.archive_flag = 'Y'"// can be parameterized
					              +	 " AND smr.metric_id = sm.metric_id ";
			if (!x_metric_category_id.equals("-1")){
				query = query     +  " AND NVL(sm.metric_category, 0) = NVL("
					              +  "?,NVL(sm.metric_category,0)) ";
				params.add(x_metric_category_id);
			}
			// The metric name is always bound; if the value is bound as SQL NULL, NVL compares the
			// column with itself and no name filter applies.
			query = query         +  " AND sm.metric_name = NVL(?, sm.metric_name)";
			params.add(x_metric_name);
			if(!x_metric_group_id.equals("-1")){
				// The group id is bound twice, once for the membership test and once for the IS
				// NULL test, so two values are added for this one filter.
				query = query     +  " AND EXISTS"	
					              +  "(SELECT 1"
					              +  " FROM si_metric_group_details smgd where "
					              +  "(smgd.metric_group_id = ? AND sm.metric_id = smgd.metric_id) "
					              +  "or " + "(? IS NULL)) ";  
				params.add(x_metric_group_id);
				params.add(x_metric_group_id);
			}                        
	     	// With a new interval, the cutoff uses the session period and type instead of each
	     	// metric's own; for period 2 and type 2 DECODE yields 31, so rows completed on or
	     	// before SYSDATE minus 62 are counted. A type other than 1, 2 or 3 makes DECODE return
	     	// NULL and no row matches.
	     	if (!x_new_interval.equals("-1")) {                                                                                                          
				query = query   + " AND smr.metric_completed_date <= "
					            + " SYSDATE - (?" 
					            + " * DECODE(?,1,1,  2,31, 3,365)))"; 
				params.add(x_archive_period);
				params.add(x_new_interval);
	     	}
	    	else
			    query = query   + " AND smr.metric_completed_date <= SYSDATE - (sm.archive_period_interval * DECODE(sm.archive_period_interval_type,1,1,  2,31, 3,365))) ";             
                                                                                                  
			Logger.debug(CLASS_ID, "initializing...start initialized thread =" + init_id, null);
			Logger.debug(CLASS_ID, "initializing... query ="+query, null);
   
			stmt  = connection.prepareStatement(query);
			for (int i = 0; i < params.size(); i++) {
				// JDBC parameter indexes start at 1, hence i + 1.
				stmt.setString(i + 1, (String) params.get(i));
			}
			rs    = stmt.executeQuery();
	      
			if (rs.next()) {
					// The count is stored as a string, e.g. "1200", under "archive_init_record_"
					// plus the id.
					session.putValue(new StringBuffer().append("archive_init_record_").append(init_id).toString(),"" + rs.getLong(1));
	            	// A zero count is still stored above, and the error key additionally gets
	            	// "zero".
	            	if(rs.getLong(1) == 0) {
						Logger.error(CLASS_ID," record equals to zero",null);
		           		session.putValue(new StringBuffer().append("archive").append(init_id).append("error").toString(),"zero");
	            	}
					Logger.debug(CLASS_ID," total record for archiving : " + rs.getLong(1), null);
			}
	        else{
					// Here the error value is the init id itself.
					session.putValue(new StringBuffer().append("archive").append(init_id).append("error").toString(),init_id + "");
					Logger.debug(CLASS_ID," no record for this metric name",null);
			}
		} catch (Exception e)  {                                                           
				Logger.error(CLASS_ID, "initialized error " + e.getMessage(),null);  
				// Falls back to toString when the exception carries no message, so the error key
				// always receives a non-null value.
				session.putValue(new StringBuffer().append("archive").append(init_id).append("error").toString(),e.getMessage() != null ? e.getMessage() : e.toString());
	            return;
		 } finally {                                                                        
				// Closes both when either was opened.
				if (stmt!= null||rs!= null)   {                                            
					try { stmt.close();                                                    
                          rs.close();                                                    
                    } catch (Exception e)   {
              			Logger.error( CLASS_ID,new StringBuffer().append("statement or result set can't be closed :")
                                .append(e.getMessage()).toString(), null);
                    }                                                                      
				}                                                                      
				// Returns the connection taken in the constructor, so it goes back to the pool
				// whether the query succeeded or failed.
				if (connection != null)  connectionPool.returnConnection(connection);
		  }
	}

}
