/*
 * Applies a batch of add and remove entries held in the HTTP session by calling
 * si_ent_sv.process_relation_details once per entry, binding the entry's first value as
 * x_source_metric_id. serve borrows a pooled connection into the connection field, reads the
 * session map named by sessionClassName, and processes the refa entries before the refr entries.
 * InsertRelation builds the call text and has prepareCallableStatement bind every parameter from
 * the mode, the entry and request fields. It then runs the call and checks the error code, after
 * which serve commits or rolls back. Errors are kept in message for getresult, and the connection
 * goes back to the pool in a finally block.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.interfaces.ConnectionPool;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundDate;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Writesharedmetrics extends AbstractPageServant {
	/**
	 * Name of the session attribute holding the map of pending changes; it is set by the
	 * constructor.
	 */
	private String sessionClassName = null;

		public Writesharedmetrics(String sessionClassName){
				this.sessionClassName=sessionClassName;
		}

    // Adds the entries stored in the session under "refa<n>" and removes those under "refr<n>"
    public void serve(HttpServletRequest request, HttpServletResponse response, HttpServlet servlet) 
		throws IOException, ServletException {
			
	    	
   		
		ConnectionPool cp = null;
		Connection conn = null;
		try
		{
			// The servlet must be a Dispatcher, which supplies the controller that owns the
			// private pool and its DBURL, DBUSER and DBPASSWD properties.
			Controller controller = ((Dispatcher)servlet).getController();
			cp = controller.getPrivateConnectionPool();
			Properties props = controller.getPrivateProperties();
			// The connection is kept in a local variable for the finally block and in the field
			// for the helper methods.
			conn = cp.getConnection("Writeuserstogroups",props.getProperty("DBURL"),props.getProperty("DBUSER"),
								   props.getProperty("DBPASSWD"));
			connection=conn;
			
			PrintWriter out = response.getWriter();

			// No session is created here; a missing session or a missing attribute ends the
			// request with a message.
			HttpSession session=request.getSession(false);

			HashMap arr_up=session==null ? null : (HashMap)session.getValue(sessionClassName);
			if(arr_up==null){
				Logger.debug("Writesharedmetrics", "Could not get back from session", null);
				this.message="Cannot obtain the values from session";
				// This early return still runs the finally block, which hands the connection back
				// to the pool.
				return ;
			}
			

			String[] a1=null;

			// Entries are numbered from 1 up to the string count refmaxa, and missing slots are
			// skipped. Example: refmaxa "2" with refa1 absent processes only refa2.
			for(int i=1;i<=Integer.parseInt((String)arr_up.get("refmaxa")) ;i++){
			a1=null;	
			if(arr_up.get("refa"+new Integer(i).toString())!=null)
				a1=(String[])arr_up.get("refa"+new Integer(i).toString());
					    if(a1!=null){
							
							// Action 0 binds x_mode as ADD. Each entry is committed or rolled back
							// on its own, so a later failure leaves earlier commits in place.
							if(InsertRelation(request,out,i,0,a1))
									connection.commit();
							else
								connection.rollback();
							}
			}			
			// Removals follow all additions, bounded by refmaxr; action 1 binds x_mode as DELETE.
			for(int i=1;i<=Integer.parseInt((String)arr_up.get("refmaxr")) ;i++){
			a1=null;	
			if(arr_up.get("refr"+new Integer(i).toString())!=null)
				a1=(String[])arr_up.get("refr"+new Integer(i).toString());
					    if(a1!=null){
							if(InsertRelation(request,out,i,1,a1))
									connection.commit();
							else
								connection.rollback();
						}
			}			

		}
		catch (SQLException ex)
		{
			// Only SQLException is caught here. Runtime errors, such as parseInt failing on a
			// missing refmaxa count, propagate to the caller after finally has returned the
			// connection.
			this.message=ex.getMessage();
		}
		finally
		{
			if (conn != null)
				cp.returnConnection(conn);
		}

	}

	
	/**
	 * Builds "call <proc> (" followed by one comma-separated "?" per name and then ")"; eleven
	 * names give eleven placeholders.
	 */
	private String prepareSQLQuery(String[] parameterNames, String stored_proc) {

		String si_sql = "call " + stored_proc + " (";

		for (int j = 0; j < parameterNames.length; j++) {
			si_sql += "?";
			if (j < (parameterNames.length - 1)) {
				si_sql += ",";
			}
		}

		si_sql += ")";
		return si_sql;
	}

    /**
     * Returns true only when the procedure reports error code 0, and a nonzero code stores
     * x_error_message in message. An SQLException stores its message, while any other exception
     * stores its toString form; this includes the RuntimeException thrown by
     * prepareCallableStatement. The statement is closed in finally.
     */
    private boolean InsertRelation (   HttpServletRequest request,
                                  PrintWriter out,
                                  int a,
								int action,
									String[] arr_rt
                            ) {

    	boolean retval =false;
		String fail = null;
        CallableStatement stmt1 = null;
		int errCode;        
    try { 
		String si_relation_sql = null;
		si_relation_sql = 
			prepareSQLQuery(si_relationships, CREATE_RELATIONSHIP);
		stmt1 =
		    prepareCallableStatement(
			si_relationships,
			si_relationship_types,
			si_relation_sql,
			request,
			out,a, action , arr_rt);

			stmt1.execute();
			
			// x_error_code is the tenth name, so findPos returns position 10; x_error_message,
			// read below, is position 11.
			errCode = stmt1.getInt(findPos(si_relationships,"x_error_code"));
			if (errCode == 0){
				// One success line is written to the response for each entry that succeeds.
				out.println("Successful!");
				retval =true;
			}
			else {
				fail = stmt1.getString(findPos(si_relationships,"x_error_message"));
				this.message=fail;
		        retval=false;
			}
		} catch (SQLException ex) {
			this.message=ex.getMessage();
			retval =false;
		} catch (Exception ex) {
			this.message=ex.toString();
			retval =false;
		} finally {
			SQLHelper.closeStatement(stmt1);
		} 

		return retval;
	} 

    // 1-based parameter index of name; falls back to 1 when the name is not listed
    private int findPos(String[] paramNames, String name) {
        int pos=0;
		for(int j=0; j<paramNames.length;j++){
            // The first match wins.
            if (paramNames[j].equals(name)){
				pos=j;
				break;
			}
        }
		return (pos + 1);
    }


	/**
	 * Binds each name at position j+1, using the setter chosen by its type code, and registers the
	 * OUT and INOUT positions. Any failure closes the partly built statement and rethrows the
	 * exception wrapped in a RuntimeException, so the caller gets either a fully bound statement
	 * or an exception.
	 */
	private CallableStatement prepareCallableStatement(
		String[] parameterNames,
		int[][] parameterTypes,
		String sql,
		HttpServletRequest request ,
		PrintWriter out, int a, int action, String[] arr_rt) {

		CallableStatement stmt = null;

		Date date = null;
		String[] action_val=new String[2];
		try {

			stmt = connection.prepareCall(sql);

			for (int j=0; j<parameterNames.length; j++) {

				String[] param=null;
				// Action 0 means ADD and any other value means DELETE; only element 0 of
				// action_val is ever set or bound.
				if(action==0)
					action_val[0]="ADD";
				else
					action_val[0]="DELETE";				
				// x_source_metric_id takes the session entry in either mode. Every other name,
				// x_mode included, reads the request field of the same name, and x_mode is then
				// overridden just below.
				if(parameterNames[j]=="x_source_metric_id" && action_val[0].equals("ADD"))
					param=arr_rt;
				else if(parameterNames[j]=="x_source_metric_id" && action_val[0].equals("DELETE"))
					param=arr_rt;
				else
					param=UnicodeHelper.getStringParameterValues(request, parameterNames[j]);

				if (parameterNames[j].equals("x_mode")) 
					param=action_val;

                switch(parameterTypes[j][0]){
                        case java.sql.Types.VARCHAR:
                            // Binds the first value of the field, or SQL NULL when the field is
                            // absent.
                            if (param != null){
                                stmt.setString(j+1, param[0]);
							}else{
                                        stmt.setString(j+1, null);
							}
							
                            switch(parameterTypes[j][1]){
                                case IN:
                                    break;
                                case OUT:
                                    stmt.registerOutParameter(j+1,parameterTypes[j][0]);
                                    break;                            
                                case INOUT:
                                    stmt.registerOutParameter(j+1,parameterTypes[j][0]);
                                    break;                            
                            }
                            param = null;
                            break;
						 case java.sql.Types.INTEGER:
                                                    // Both an absent field and a non-numeric value such
                                                    // as "abc" bind 0.
                                                    if(param !=null) {

                                                     	int intVal = 0;
                                                     	try{
                                                     	intVal = Integer.parseInt(param[0]);
                                                     	}
                                                     	 	catch(java.lang.NumberFormatException ex){
                                                     	 		// non-numeric values are passed as 0
                                                     	}

                                                      	stmt.setInt(j+1,intVal);


                                            }
                                            else{
                                                  
                                                  stmt.setInt(j+1,0);
							
                                             }                                 
                                        
 
                              // x_error_code is the INOUT INTEGER here: its request value, or 0,
                              // is bound first and then the position is registered so it can be
                              // read after execute.
                              switch(parameterTypes[j][1]){
                                case IN:
                                    break;
                                case OUT:
                                    stmt.registerOutParameter(j+1,parameterTypes[j][0]);
                                    break;                            
                                case INOUT:
                                    stmt.registerOutParameter(j+1,parameterTypes[j][0]);
                                    break;                            
                            }
                            param = null;
                            break;

							
                        case java.sql.Types.DATE:
                            // This branch runs only if the request has a field named after the
                            // parameter itself. The actual parts come from the numbered fields
                            // <prefix>0 to <prefix>4 and from <prefix>ampm.
                            if (UnicodeHelper.getStringParameterValues(request, parameterNames[j]) != null){
                                String month = null;
                                String day = null;
                                String year = null;
                                String hour = null;
                                String minute = null;
                                // x_start_date0 reads the start prefix; the other DATE parameter,
                                // x_end_date0, falls through to the end prefix.
                                if (parameterNames[j].equals("x_start_date0")){
                                    String start = "x_start_date";
                                    month = UnicodeHelper.getStringParameterValue(request, start+new Integer(0).toString());
                                    day = UnicodeHelper.getStringParameterValue(request, start+new Integer(1).toString());
                                    year = UnicodeHelper.getStringParameterValue(request, start+new Integer(2).toString());
                                    			// A non-numeric hour throws here, and the outer
                                    			// catch turns it into the RuntimeException.
                                    			int houre= Integer.parseInt(UnicodeHelper.getStringParameterValue(request, start+new Integer(3).toString()));
									String ampm=UnicodeHelper.getStringParameterValue(request, start+"ampm");


									// convert the 12-hour value to 24-hour
									if(ampm.equals("AM"))
									{
											if(houre == 12)
												houre= 0;
									}
									else if (houre>=0  &&  houre <=11)
									{
										 // Non-AM hours from 0 to 11 gain 12, so 7 becomes 19. An
										 // hour of 12 stays 12, and 12 AM became 0 above.
										 houre+=12;
									}


									 hour=(new Integer(houre)).toString();
	
                                    minute = UnicodeHelper.getStringParameterValue(request, start+new Integer(4).toString());
                                }else{
                                    String ending = "x_end_date";
                                    month = UnicodeHelper.getStringParameterValue(request, ending+new Integer(0).toString());
                                    day = UnicodeHelper.getStringParameterValue(request, ending+new Integer(1).toString());
                                    year = UnicodeHelper.getStringParameterValue(request, ending+new Integer(2).toString());

									int houre= Integer.parseInt(UnicodeHelper.getStringParameterValue(request, ending+new Integer(3).toString()));
									String ampm=UnicodeHelper.getStringParameterValue(request, ending+"ampm");


									// Same 12-to-24-hour rule as for the start date.
									if(ampm.equals("AM"))
									{
										if(houre == 12)
											houre= 0;
									}
									else if (houre>=0  &&  houre <=11)
									{
										 houre+=12;
									}


									hour=(new Integer(houre)).toString();



                                    minute = UnicodeHelper.getStringParameterValue(request, ending+new Integer(4).toString());
                                }
				// The parts are joined as "month day year hour:minute" for AroundDate, whose
				// result supplies the Timestamp's milliseconds.
				date = AroundDate.formatDateFromString(month+" "+day+" "+year+" "+hour+":"+minute);

                                stmt.setTimestamp(j+1,new Timestamp(date.getTime()));

									
									
                            }else{
                                    // When the request has no date field, a NULL timestamp is
                                    // bound.
                                    stmt.setTimestamp(j+1,null);
                            }
                            
                            switch(parameterTypes[j][1]){
                                case IN:
                                    break;
                                case OUT:
                                    stmt.registerOutParameter(j+1,parameterTypes[j][0]);
                                    break;                            
                                case INOUT:
                                    stmt.registerOutParameter(j+1,parameterTypes[j][0]);
                                    break;                            
                            }
                            date = null;
                            break;
                    }
                }
            } catch (Exception ex) {
				// The partly bound statement is closed before rethrowing, so it is not left open.
				SQLHelper.closeStatement(stmt);
				throw new RuntimeException(ex.getMessage(), ex);
			}
            return stmt;
        }

    /**
     * Parameter names in placeholder order. Entry j binds placeholder j+1 and must match row j of
     * si_relationship_types and the procedure's own parameter list.
     */
    private String[] si_relationships = {
						"x_mode",
						"x_relationship_id",
                                                "x_source_metric_id",
                                                "x_start_date0",
						"x_end_date0",
						"x_created_by",
						"x_updated_by",
						"x_comments",
						"x_xml",
						"x_error_code",
						"x_error_message"
    };    
    /**
     * Column 0 picks the setter by its java.sql.Types code, and column 1 is the direction; only
     * the two trailing error parameters are INOUT.
     */
    private int[][] si_relationship_types = {
                                                { java.sql.Types.VARCHAR,0 },
						{ java.sql.Types.INTEGER,0 },
						{ java.sql.Types.INTEGER,0 },
						{ java.sql.Types.DATE,0 },
						{ java.sql.Types.DATE,0 },
						{ java.sql.Types.INTEGER,0 },
						{ java.sql.Types.INTEGER,0 },
						{ java.sql.Types.VARCHAR,0 },
						{ java.sql.Types.VARCHAR,0 },
						{ java.sql.Types.INTEGER,INOUT },
						{ java.sql.Types.VARCHAR,INOUT }
                                              
    };    

	/**
	 * Direction codes for column 1 of the types table; OUT and INOUT are registered the same way.
	 */
	private static final int IN = 0;
	private static final int OUT = 1;
	private static final int INOUT = 2;

    private String alertID = "";
	private ConnectionPool connectionPool = null;

    private Connection connection;
    /**
     * The stored procedure called once per entry.
     */
    private static String CREATE_RELATIONSHIP = "si_ent_sv.process_relation_details";
		/**
		 * Last error text for getresult, null until a failure is recorded on this instance.
		 */
		private String message=null;
    /**
     * serve never clears message, so this returns the latest failure recorded on this instance, or
     * null if none was.
     */
    public String getresult(){
    	return message;
    }

	}
