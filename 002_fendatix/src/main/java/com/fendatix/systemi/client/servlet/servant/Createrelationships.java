/*
 * Passes a submitted relationship form to one stored procedure and commits or rolls back depending
 * on its result. serve borrows a connection from the controller's private pool using the DBURL,
 * DBUSER and DBPASSWD properties and keeps it in the connection field. It then calls
 * InsertRelation, which builds the call text with prepareSQLQuery and binds values with
 * prepareCallableStatement. The procedure's x_error_code output decides between commit and
 * rollback, and any error text ends up in message for getresult. The parallel parameterNames and
 * parameterTypes arrays drive both the placeholder count and the binding of each position.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.interfaces.ConnectionPool;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Createrelationships extends AbstractPageServant {


    public void serve(HttpServletRequest req,
                      HttpServletResponse res,
                      HttpServlet servlet) throws IOException,
                                                  ServletException {

        ConnectionPool connectionPool = null;

        try {
            // The servlet must be a Dispatcher; any other servlet makes this cast throw a
            // ClassCastException, which is not caught here.
            Controller controller =((Dispatcher)servlet).getController();
            connectionPool =controller.getPrivateConnectionPool();
            Properties props = controller.getPrivateProperties();
            // The connection is kept in a field because prepareCallableStatement reads it rather
            // than taking it as an argument, so it must be set before InsertRelation runs.
            connection=connectionPool.getConnection("Createrelationships",
                                                   props.getProperty("DBURL"),
                                                   props.getProperty("DBUSER"),
                                                   props.getProperty("DBPASSWD"));

            // A false result, from a nonzero error code or from any exception during the call,
            // rolls back whatever the procedure changed.
            if(InsertRelation(req , res.getWriter()))
                connection.commit();
            else
                connection.rollback();
        }
        catch(SQLException e) {
            // The connection goes back to the pool before the exception is rethrown as a
            // ServletException, just as it does on the normal path below.
            connectionPool.returnConnection(connection);
            throw new ServletException(e.getMessage(), e);
        }
        connectionPool.returnConnection(connection);
   }

   public String getresult(){
   		return message;

   }

   /**
    * Builds the call text with one ? per parameter name; for example, names {a,b,c} and procedure
    * p give "call p (?,?,?)". With the 11 names here there are 11 placeholders.
    */
   private String prepareSQLQuery(String [] paramNames,String procName){
        String query = "call " + procName + " (";
        for(int cnt=0;cnt<paramNames.length;cnt++){
            query += "?";
            if(cnt < paramNames.length -1)query += ",";
        }
        return query += ")";
    }

    private boolean InsertRelation(HttpServletRequest req , PrintWriter out)
    {
        boolean bResult = true;
        // If prepareCall itself failed, stmt is null and execute throws a NullPointerException,
        // which the general catch turns into a false result.
        CallableStatement stmt = prepareCallableStatement(parameterNames,parameterTypes,prepareSQLQuery(parameterNames,CREATE_RELATIONSHIP),req , out);

        try{
            stmt.execute();
            // findPos maps x_error_code, at index 9, to JDBC position 10, and a value of zero
            // means the procedure succeeded.
            if(stmt.getInt(findPos(parameterNames,"x_error_code")) == 0)
                bResult = true;
            else{
                // x_error_message is read only on failure, so a successful call leaves message
                // unchanged.
                message = stmt.getString(findPos(parameterNames,"x_error_message"));
                bResult = false;
            }
        }
        catch(SQLException sqe){
            bResult = false;
        }
        catch(Exception ex){
            bResult = false;
        }
        finally{
            SQLHelper.closeStatement(stmt);
        }
        return bResult;
    }

    /**
     * Returns the 1-based JDBC position of arg in s. A name that is not found gives 1, the same as
     * the first entry.
     */
    private int findPos(String [] s,String arg){
        int pos = 0;
        for(int cnt=0;cnt<s.length;cnt++){
            if(s[cnt].equals(arg)){
                pos = cnt;
                break;
            }
        }
        return pos+1;
    }

    /**
     * Binds every position from the request according to parameterTypes: column 0 picks the SQL
     * type and column 1 whether an output parameter is also registered. A type other than VARCHAR,
     * INTEGER or DATE falls through the switch and leaves its position unbound. Exceptions are
     * recorded in message, and the statement is still returned, possibly with only some positions
     * bound.
     */
    private CallableStatement prepareCallableStatement( String [] params ,
                                                         int[][] paramTypes,
                                                         String query,
                                                         HttpServletRequest req,
                                                         PrintWriter out){
        String value[];
        CallableStatement stmt = null;
        Timestamp timestamp=null;
        try{
            stmt=connection.prepareCall(query);
            for(int cnt=0;cnt<params.length;cnt++){
                value = null;
                UnicodeHelper.getStringParameterValue(req,params[cnt]);
                switch(paramTypes[cnt][0])
                {
                    case Types.VARCHAR:
                        // Only the first value of a repeated parameter is used, and an absent
                        // parameter binds the empty string.
                        value = UnicodeHelper.getStringParameterValues(req,params[cnt]);
                        if(value!=null)
                            stmt.setString(cnt+1,value[0]);
                        else
                            stmt.setString(cnt+1,"");
                        switch(paramTypes[cnt][1])
                        {
                            case IN:
                                break;
                            // OUT and INOUT both register the output type. The input value bound
                            // above is still sent, so INOUT parameters such as x_relationship_id
                            // carry a value both in and out.
                            case OUT:
                                stmt.registerOutParameter(cnt+1,paramTypes[cnt][0]);
                                break;
                            case INOUT:
                                stmt.registerOutParameter(cnt+1,paramTypes[cnt][0]);
                                break;
                        }
                        value  = null;
                        break;
                    case Types.INTEGER:
                        value = UnicodeHelper.getStringParameterValues(req,params[cnt]);
                        // For example, "42" binds 42, while an absent parameter binds 0.
                        if ( value != null ) {
                            int intValue = 0;
                            try {
                                intValue =  Integer.parseInt( value[0] );
                            } catch( NumberFormatException ex ) {
                                intValue = 0; // non-numeric values are passed as 0
                            }

                         stmt.setInt (cnt+1, intValue);
                        }else {
                            stmt.setInt (cnt+1, 0);
                        }

                        switch(paramTypes[cnt][1])
                        {
                            case IN:
                                break;
                            case OUT:
                                stmt.registerOutParameter(cnt+1,paramTypes[cnt][0]);
                                break;
                            case INOUT:
                                stmt.registerOutParameter(cnt+1,paramTypes[cnt][0]);
                                break;
                        }
                        value  = null;
                        break;
                     case Types.DATE:
                        DateConverter dConv =  DateConvFactory.getInstance();
                        HashMap fields = new HashMap() ;

                        timestamp = null;
                        Date date;
                        // A date arrives as seven request fields named after the parameter,
                        // x_start_DAY and x_start_MONTH through x_start_AMPM, which the
                        // DateConverter combines; fields is passed in empty.
                        date = dConv.fieldsToTimestamp(params[cnt]+"_DAY",params[cnt]+"_MONTH",params[cnt]+"_YEAR",params[cnt]+"_HOUR",params[cnt]+"_MINUTE",params[cnt]+"_SECOND",params[cnt]+"_AMPM",req, fields);
                        if(date != null)
                        timestamp = new Timestamp(date.getTime());

                        // When no date can be built, the position is bound to SQL null.
                        if(timestamp!=null)
                            stmt.setTimestamp(cnt+1,timestamp);
                        else
                            stmt.setTimestamp(cnt+1,null);

                        switch(paramTypes[cnt][1])
                        {
                            case IN:
                                break;
                            case OUT:
                                stmt.registerOutParameter(cnt+1,paramTypes[cnt][0]);
                                break;
                            case INOUT:
                                stmt.registerOutParameter(cnt+1,paramTypes[cnt][0]);
                                break;
                        }
                        break;
                }
            }
        }
        catch(SQLException ex){
            message = ex.getMessage();
        }
        catch(Exception e){
            message = e.getMessage();
        }
        return stmt;
    }

   /**
    * Redirects the browser to the relationship management page, and any exception from
    * sendRedirect is ignored.
    */
   private void postCreation(HttpServletRequest req,HttpServletResponse res){
        try{
            res.sendRedirect("/servlets/systemi/Managerelationships");
        }
        catch(Exception e){}
   }

   private static String CREATE_RELATIONSHIP = "si_ent_sv.process_ent_relation";

   private Connection connection;
   private String parameterNames[] = {

                                            "x_relationship_id",
                                            "x_src_ent_name",
                                            "x_dest_ent_name",
                                            "x_start",
                                            "x_end",
                                            "x_created_by",
                                            "x_updated_by",
                                            "x_comments",
                                            "x_xml",
                                            "x_error_code",
                                            "x_error_message"
                                      };

   /**
    * Each row is {SQL type, direction} for the parameterNames entry at the same index. The last
    * two rows are the procedure's error outputs, which InsertRelation reads back.
    */
   private int parameterTypes[][] = {
                                      { Types.INTEGER, INOUT },
                                      { Types.VARCHAR, IN },
                                      { Types.VARCHAR, IN },
                                      { Types.DATE, IN },
                                      { Types.DATE, IN },
                                      { Types.INTEGER,IN},
                                      { Types.INTEGER,IN},
                                      { Types.VARCHAR,IN},
                                      { Types.VARCHAR,IN},
                                      { Types.INTEGER, INOUT },
                                      { Types.VARCHAR, INOUT },
                                    };

   private ConnectionPool connectionPool = null;
   /**
    * Direction codes used in column 1 of parameterTypes.
    */
   private static final int IN    = 0;
   private static final int OUT   = 1;
   private static final int INOUT = 2;
   private String message = null;
}
