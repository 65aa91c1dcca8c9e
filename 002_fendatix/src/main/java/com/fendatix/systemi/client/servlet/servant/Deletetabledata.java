/*
 * Shows a form for purging records from the workbench error log table and runs the purge when the
 * form is submitted. producePageData resets the session map and lists the one table named by the
 * workbench_error_log_table resource key. validateFormData checks the submitted table name against
 * that entry, deletes rows within a window of duration hours by LAST_UPDATE_DATE, commits, and
 * stores a result or error message for the page.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.constant.WorkBenchConstants;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.ResourceBundle;

public class Deletetabledata extends BaseFormProcessor
{
    private static final String CLASS_ID = "Deletetabledata";

    public Deletetabledata( )
    {
        super();
        setUseWrapper( true );
    }

    protected Object [] getAllowences( )
    {
        return WorkBenchConstants.ALLOWED_RESPS;
    }

    /* (non-Javadoc)
     * @see BaseFormProcessor#producePageData()
     */
    HashMap producePageData( )
    {
        HashMap pageData = getSessionData();
        // Cleared first so values left in the shared session map from an earlier visit do not show
        // on a fresh page.
        pageData.clear( );
        pageData.put( "SYS_MNG", "_on" );

        ArrayList tableNameList = new ArrayList( );
        pageData.put( "tableNameList", tableNameList );
        ResourceBundle resourceData = getResource( );
        // Every bundle key is walked but only workbench_error_log_table is added, so the list
        // holds at most one entry.
        for ( Enumeration enumer = getResource().getKeys(); enumer.hasMoreElements( )   ; ) {
            HashMap tableNameDetail = new HashMap( );
            String key = ( String )enumer.nextElement( );
            if ( key.equals( "workbench_error_log_table" ) ){
                tableNameDetail.put( "name", resourceData.getString( key ) ); 
                Logger.debug( CLASS_ID, "name " + tableNameDetail.get("name"), null );
                tableNameList.add(tableNameDetail);
            }
        } 
        return pageData;
    }

    /* (non-Javadoc)
     * @see BaseFormProcessor#validateFormData()
     */
    HashMap validateFormData( )
    {
        Connection connection = null;
        Statement statement = null;
        HashMap pageData = getSessionData();
        pageData.put( "delete_period", getStringParameterValue( "delete_period" ) );
        pageData.put( "delete_period_err", null );
        pageData.put( "error_msg", null );
        setDeleteOption( pageData );
        long duration = getLongParameterValue( "duration", -1, 0 );
        String deleteTableName = getStringParameterValue( "deleteTableName" );
        try {
            // The table name is put into the SQL text, so it must be a plain identifier
            // and one of the tables offered on the page
            if ( deleteTableName == null || !deleteTableName.matches( "[A-Za-z0-9_$#.]+" ) || !isListedTable( deleteTableName ) ) {
                throw new IllegalArgumentException( "Invalid table name" );
            }
            connection = getDefaultConnection( CLASS_ID, false );
            statement = connection.createStatement( ); 
            // Date arithmetic in sysdate counts in days, so duration/24 is duration hours; with
            // duration 48 the cutoff is two days back, and rows updated after it are deleted.
            long noOfDeletedRecords = statement.executeUpdate("Delete "+ deleteTableName+" where LAST_UPDATE_DATE >   sysdate - ("+duration+"/24)");
            connection.commit( );
            // The deleted-row count fills argument 0 of the DELETE resource pattern.
            pageData.put( "error_msg",MessageFormat.format(getResource().getString( "DELETE" ),String.valueOf(noOfDeletedRecords)));
            
        } catch ( Exception e ) {
            // Any failure, including a rejected table name, shows the ERROR resource text instead
            // of a count.
            Logger.error( CLASS_ID, "Unable to  Delete the Records", null );
            pageData.put( "error_msg", getResource().getString( "ERROR" ) );
    } finally {
        // Runs on both paths; the connection is returned only if one was obtained.
        SQLHelper.closeStatement( statement );
        if ( connection != null ) {
            returnConnection( connection );
        }
    }
        
        return pageData; 
    }

    /* (non-Javadoc)
     * @see BaseFormProcessor#getTemplateName()
     */
    String getTemplateName( )
    {
        return "sysadmin_delete_table_records.htmp";
    }


    /* (non-Javadoc)
     * @see BaseFormProcessor#getSubmitPage()
     */
    String getSubmitPage( )
    {
        return "Dberrorreader";
    }

    /* (non-Javadoc)
     * @see BaseFormProcessor#getCancelPage()
     */
    String getCancelPage( )
    {
        return "Dberrorreader";
    }

    private boolean isListedTable( String name )
    {
        ResourceBundle resourceData = getResource( );
        for ( Enumeration enumer = resourceData.getKeys(); enumer.hasMoreElements( ); ) {
            String key = ( String )enumer.nextElement( );
            // Accepts only an exact match to the value under workbench_error_log_table, the same
            // entry producePageData offers.
            if ( key.equals( "workbench_error_log_table" ) && name.equals( resourceData.getString( key ) ) ) {
                return true;
            }
        }
        return false;
    }

    private void setDeleteOption( HashMap map )
    {
        // deleteOption defaults to "0". All three choices are set to null, then the chosen one is
        // marked selected, for example period1 for "1". A value outside 0 to 2 adds a new key and
        // leaves none of the three selected.
        String deleteOption = getStringParameterValue( "deleteOption", "0", 0 );
        map.put( "period0", null );
        map.put( "period1", null );
        map.put( "period2", null );
        map.put( "period" + deleteOption, "selected" );
    }
}
