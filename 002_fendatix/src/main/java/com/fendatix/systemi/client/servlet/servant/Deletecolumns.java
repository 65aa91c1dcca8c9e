/*
 * Deletes the columns a user ticked on a form through the stored procedure
 * si_app_sv.delete_column, with one call and one transaction per checked row. serve takes a pooled
 * connection into the connection field and reads the row count from numberr. It calls
 * InsertRelation for each submitted checknamerN box, committing on success and rolling back on
 * failure. InsertRelation assembles the call with prepareSQLQuery and has prepareCallableStatement
 * bind request values according to the parallel si_relationships and si_relationship_types arrays.
 * It then reads the error code and message at positions found by findPos. Each column name comes
 * from its checkbox, while the table name and vendor application id come from request parameters
 * shared by every row.
 */
package com.fendatix.systemi.client.servlet.servant;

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
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Deletecolumns extends AbstractPageServant
{
    public Deletecolumns( )
    {
    }

    public void serve( HttpServletRequest request, HttpServletResponse response, HttpServlet servlet )
             throws IOException, ServletException
    {
        // Only the first value of this parameter, the number of form rows, is used.
        String [] numberr = null;

        // Kept outside the try so the finally block returns a connection only when a pool was
        // actually obtained.
        ConnectionPool pool = null;
        try {
            // Any servlet that is not a Dispatcher fails this cast before a connection is
            // borrowed.
            Controller controller = ((Dispatcher)servlet).getController();
            pool = controller.getPrivateConnectionPool();
            Properties props = controller.getPrivateProperties();

            // The borrowed connection goes into the instance field because
            // prepareCallableStatement reads it from there.
            connection = pool.getConnection( "Writemetricstogroups", props.getProperty( "DBURL" ), props.getProperty( "DBUSER" ), props.getProperty( "DBPASSWD" ) );
            PrintWriter out = response.getWriter( );

            boolean result = true;

            //Delete each checked column, committing or rolling back per row

            numberr = UnicodeHelper.getStringParameterValues( request, "numberr" );
            // Throws an unchecked exception when numberr is absent or not a number; only the
            // finally block handles that path.
            int countr = Integer.parseInt( numberr[0] );

            // Checks checknamer1 up to checknamerN inclusive; a count of 0 makes no calls.
            for ( int i = 1;i <= countr;i++ ) {
                String checkbr[] = UnicodeHelper.getStringParameterValues( request, "checknamer" + ( new Integer( i ) ).toString( ) );

                // Unticked rows come back null and cause no database work, so with 4 rows and only
                // box 2 ticked, one procedure call is made.
                if ( checkbr != null   ) {
                    // Passing 1 selects DELETE mode, so the column name comes from checknamerN.
                    result = InsertRelation( request, out, i, 1 );

                    // Each row is its own transaction; an earlier successful row stays committed
                    // even if a later row is rolled back.
                    if ( result ) {
                        connection.commit( );
                    }
                    else {
                        connection.rollback( );
                    }
                }
            }
        }
        catch ( SQLException se ) {
            // Connection, commit and rollback failures surface as a ServletException wrapping the
            // SQLException.
            throw new ServletException( se );
        }
        finally {
            if ( pool != null ) {
                // Reached on every exit from serve, so the connection is handed back even after a
                // failure.
                pool.returnConnection( connection );
            }
        }
    }

    //This method has to return the Result of the Operation

    public String getresult( )
    {
        // Gives the last failure text stored by InsertRelation; success never clears it.
        return message ;
    }

    //preparing the Query

    private String prepareSQLQuery( String [] columns, String procedureName )
    {
        int i = 0;
        String query;
        // For the five columns here the finished text is "call si_app_sv.delete_column
        // (?,?,?,?,?)".
        query = "call " + procedureName + " (";

        for ( i = 0;i < columns.length;i++ )
        {
            query = query + "?";

            // Separates placeholders with commas, with none after the last.
            if ( i < columns.length - 1 )
            {
                query = query + ",";
            }
        }

        query = query + ")";

        return query;
    }

    //Runs the stored procedure for the given row

    private boolean InsertRelation( HttpServletRequest request, PrintWriter out, int number, int mode )
    {
        // Receives the x_error_code output of the procedure.
        int length = 0;
        int position = -1;
        boolean updated = true;
        String queryw = prepareSQLQuery( si_relationships, CREATE_RELATIONSHIP );
        CallableStatement cs = null;

        try
        {
            // Binding failures come back as a RuntimeException and are caught by the general
            // handler below.
            cs = prepareCallableStatement( si_relationships, si_relationship_types, queryw, request, out, number, mode );
            // The result of execute is ignored; success is judged only from the error-code output.
            if ( cs.execute( ) )
            {
            }

            // x_error_code is at array index 3, so findPos yields JDBC position 4.
            position = findPos( si_relationships, "x_error_code" );
            length = cs.getInt( position );

            // Zero means the column was deleted, and "Successful!" is written to the response for
            // that row.
            if ( length == 0 )
            {
                updated = true;

                out.println( "Successful!" );
            }
            else
            {
                position = findPos( si_relationships, "x_error_message" );
                // For a non-zero code, the procedure's text at position 5 becomes message.
                message = cs.getString( position );
                updated = false;
            }
        }
        catch ( SQLException se )
        {
            // Driver errors during the call mark the row as failed, leading serve to roll it back.
            message = se.getMessage( );
            updated = false;
        }
        catch ( Exception e )
        {
            // Uses toString rather than getMessage, so the stored text starts with the exception
            // class name, for example "java.lang.RuntimeException: java.sql.SQLException: "
            // followed by the driver's text.
            message = e.toString( );
            updated = false;
        }
        finally
        {
            // Closes the statement on success, failure or exception alike.
            SQLHelper.closeStatement( cs );
        }

        return updated;
    }

    /**
     * Maps a column name to its 1-based JDBC parameter number; "x_table_name" at index 1 gives 2,
     * and an unknown name falls through to 1.
     */
    private int findPos( String [] columns, String columnName )
    {
        int i = 0;
        int position = 0;

        for ( i = 0;i < columns.length;i++ )
        {
            if ( columns[i].equals( columnName ) )
            {
                position = i;

                break;
            }
        }

        position++;

        return position;
    }

    //Preparing the Callable Statement

    private CallableStatement prepareCallableStatement( String [] columns, int [][] values, String query, HttpServletRequest request, PrintWriter out, int number, int mode )
    {
        CallableStatement cs = null;
        int i = 0;

        String [] param = null;
        String [] x_mode = new String[2];

        try
        {
            // Needs the connection field set by serve; an SQLException here is wrapped in the
            // catch below.
            cs = connection.prepareCall( query );

            // Array index i is bound to JDBC parameter i + 1, because JDBC numbering starts at 1.
            for ( i = 0;i < columns.length;i++ )
            {
                // Any mode other than 0 means DELETE, which is the only mode serve uses.
                if ( mode == 0 )
                {
                    x_mode[0] = "ADD";
                }
                else
                {
                    x_mode[0] = "DELETE";
                }

                if ( columns[i] == "x_column_name" && x_mode[0].equals( "ADD" ) )
                {
                    param = UnicodeHelper.getStringParameterValues( request, "checknamea" + ( new Integer( number ) ).toString( ) );
                }
                else if ( columns[i] == "x_column_name" && x_mode[0].equals( "DELETE" ) )
                {
                    // In DELETE mode, the column name for row N is the value of checkbox
                    // checknamerN.
                    param = UnicodeHelper.getStringParameterValues( request, "checknamer" + ( new Integer( number ) ).toString( ) );
                }
                else
                {
                    // x_table_name and x_vendor_application_id come from request parameters of the
                    // same name, so every row in one submission uses the same table and id.
                    param = UnicodeHelper.getStringParameterValues( request, columns[i] );
                }

                if ( columns[i].equals( "x_mode" ) )
                {
                    param = x_mode;
                }

                // values[i][0] is a java.sql.Types code; this class's table uses 12, which is
                // VARCHAR, and 4, which is INTEGER.
                switch ( values[i][0] )
                {
                case java.sql.Types.VARCHAR:

                    if ( param != null )
                    {
                        // Binds only the first submitted value for this name.
                        cs.setString( i + 1, param[0] );
                    }
                    else
                    {
                        // A missing string parameter is sent as SQL NULL.
                        cs.setString( i + 1, null );
                    }

                    // Columns marked OUT or INOUT are also registered for output under the same
                    // SQL type.
                    switch ( values[i][1] )
                    {
                    case IN:
                        break;

                    case OUT:
                        cs.registerOutParameter( i + 1, values[i][0] );
                        break;

                    case INOUT:
                        cs.registerOutParameter( i + 1, values[i][0] );
                        break;
                    }

                    // Reset so the next column cannot reuse this value.
                    param = null;
                    break;

                case java.sql.Types.INTEGER:

                    if ( param != null )
                    {
                        int value = 0;

                        try
                        {
                            // Text such as "17" binds 17.
                            value = Integer.parseInt( param[0] );
                        }
                        catch ( NumberFormatException nfe )
                        {
                            // Unparseable text such as "x1" binds 0 rather than failing the row.
                            value = ( int )0L;
                        }

                        cs.setInt( i + 1, value );
                    }
                    else
                    {
                        // A missing integer parameter binds 0; x_error_code gets this when the
                        // form does not send it.
                        cs.setInt( i + 1, ( int )0L );
                    }

                    switch ( values[i][1] )
                    {
                    case IN:
                        break;

                    case OUT:
                        cs.registerOutParameter( i + 1, values[i][0] );
                        break;

                    case INOUT:
                        cs.registerOutParameter( i + 1, values[i][0] );
                        break;
                    }

                    param = null;
                    break;

                case java.sql.Types.DATE:

                    if ( UnicodeHelper.getStringParameterValues( request, columns[i] ) != null )
                    {
                        String month = null;
                        String day = null;
                        String year = null;
                        String hour = null;
                        String ampm = null;
                        String min = null;

                        if ( columns[i].equals( "x_start_date0" ) )
                        {
                            String str = "x_start_date";
                            month = UnicodeHelper.getStringParameterValue( request, str + ( new Integer( 0 ) ).toString( ) );
                            day = UnicodeHelper.getStringParameterValue( request, str + ( new Integer( 1 ) ).toString( ) );
                            year = UnicodeHelper.getStringParameterValue( request, str + ( new Integer( 2 ) ).toString( ) );
                            hour = UnicodeHelper.getStringParameterValue( request, str + ( new Integer( 3 ) ).toString( ) );

                            int hr = Integer.parseInt( hour );
                            ampm = UnicodeHelper.getStringParameterValue( request, str + "ampm" );

                            if ( ampm.equals( "AM" ) )
                            {
                                if ( hr == 12 )
                                {
                                    hr = 0;
                                }
                            }
                            else
                            {
                                if ( hr == 0 || hr == 1 || hr == 2 || hr == 3 || hr == 4 || hr == 5 || hr == 6 || hr == 7 || hr == 8 || hr == 9 || hr == 10 || hr == 11 )
                                {
                                    hr += 12;
                                }
                            }

                            hour = ( new Integer( hr ) ).toString( );
                            min = UnicodeHelper.getStringParameterValue( request, str + ( new Integer( 4 ) ).toString( ) );
                        }
                        else
                        {
                            String str = "x_end_date";
                            month = UnicodeHelper.getStringParameterValue( request, str + ( new Integer( 0 ) ).toString( ) );
                            day = UnicodeHelper.getStringParameterValue( request, str + ( new Integer( 1 ) ).toString( ) );
                            year = UnicodeHelper.getStringParameterValue( request, str + ( new Integer( 2 ) ).toString( ) );
                            hour = UnicodeHelper.getStringParameterValue( request, str + ( new Integer( 3 ) ).toString( ) );

                            int hr = Integer.parseInt( hour );
                            ampm = UnicodeHelper.getStringParameterValue( request, str + "ampm" );

                            if ( ampm.equals( "AM" ) )
                            {
                                if ( hr == 12 )
                                {
                                    hr = 0;
                                }
                            }
                            else
                            {
                                if ( hr == 0 || hr == 1 || hr == 2 || hr == 3 || hr == 4 || hr == 5 || hr == 6 || hr == 7 || hr == 8 || hr == 9 || hr == 10 || hr == 11 )
                                {
                                    hr += 12;
                                }
                            }

                            hour = ( new Integer( hr ) ).toString( );
                            min = UnicodeHelper.getStringParameterValue( request, str + ( new Integer( 4 ) ).toString( ) );
                        }

                        Date theDate = AroundDate.formatDateFromString( month + " " + day + " " + year + " " + hour + ":" + min );
                        cs.setTimestamp( i + 1, new Timestamp( theDate.getTime( ) ) );
                    }
                    else
                    {
                        cs.setTimestamp( i + 1, null );
                    }

                    switch ( values[i][1] )
                    {
                    case IN:
                        break;

                    case OUT:
                        cs.registerOutParameter( i + 1, values[i][0] );
                        break;

                    case INOUT:
                        cs.registerOutParameter( i + 1, values[i][0] );
                        break;
                    }

                    param = null;
                    break;
                }
            }
        }
        catch ( SQLException se )
        {
            // Closes the half-built statement before rethrowing, so no open statement leaks to the
            // caller.
            SQLHelper.closeStatement( cs );
            throw new RuntimeException( se );
        }
        catch ( Exception e )
        {
            SQLHelper.closeStatement( cs );
            throw new RuntimeException( e );
        }

        // Handed back open; InsertRelation closes it after reading the outputs.
        return cs;
    }

    private void postCreation( HttpServletRequest request, HttpServletResponse response )
    {
    }

    //Stored procedure to call

    private static String CREATE_RELATIONSHIP = "si_app_sv.delete_column";

    //JDBC Connection

    private Connection connection;

    //Procedure parameters and their {SQL type, direction}

    private String [] si_relationships =
    {
        "x_column_name",
        "x_table_name",
        "x_vendor_application_id",
        "x_error_code",
        "x_error_message"
    };

    /**
     * Entry i is {SQL type, direction} for column i of si_relationships: x_column_name,
     * x_table_name and x_vendor_application_id are inputs of types VARCHAR, VARCHAR and INTEGER,
     * while x_error_code and x_error_message are INOUT of types INTEGER and VARCHAR. Both arrays
     * must stay aligned.
     */
    private int [][] si_relationship_types =
    {
        {
            12,
            0
        },
        {
            12,
            0
        },
        {
            4,
            0
        },
        {
            4,
            2
        },
        {
            12,
            2
        }
    };

    //Connection Pool

    private ConnectionPool connectionPool = null;

    //Parameter directions

    private static final int IN = 0;
    private static final int OUT = 1;
    /**
     * Both error columns carry this direction, so each is bound with an input value and registered
     * for output.
     */
    private static final int INOUT = 2;

    /**
     * Set only by InsertRelation's failure paths and never cleared in this class.
     */
    private String message = null;
}
