/*
 * Backs an admin form that exports selected metrics of one enterprise through Exporter.
 * producePageData prepares the first view: it clears the session map and fills in defaults. It
 * then builds the enterprise dropdown HTML, builds the application dropdown for the enterprise
 * that dropdown picks, and adds a placeholder metric list. validateFormData handles a submission:
 * it keeps checkbox and field values, rebuilds both dropdowns, parses the comma-separated metric
 * ids, lists their names through putselectedmetric and hands each id to an Exporter. Both methods
 * write into the same session map, and each borrows one connection that it passes to
 * getSelectString and putselectedmetric and returns in its finally block.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.migrate.Exporter;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class Sysadminexportmetrics extends BaseFormProcessor
{
    public static final String CLASS_ID = "Sysadminexportmetrics";
    /**
     * Returned by getAllowences as the responsibilities accepted for this page; MANAGE_COMPANIES
     * is its only entry.
     */
    static final Object[] ALLOWED_RESPS =
    { ResponsibilitiesHelper.MANAGE_COMPANIES };

    protected Object[] getAllowences()
    {
        return ALLOWED_RESPS;
    }

    public Sysadminexportmetrics()
    {

        super();
        setUseWrapper( true );
    }

    /**
     * Builds the initial page state. Database errors are logged, and the partly filled map is
     * still returned, so the page gets whatever dropdowns were built before the failure.
     */
    HashMap producePageData()
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection conn = null;
        HashMap pageData = null;

        String strQueryEnt = "select enterprise_id, enterprise_name from si_ent order by enterprise_name ";
        pageData = getSessionData();
        // Clearing first means only the keys set in this call are present.
        pageData.clear();
        pageData.put( "getpage", "" );
        pageData.put( "sys", getResourceMsg( "SYS" ) );
        // Empty strings give the template a value for every field, and unchecked boxes, before any
        // submission.
        pageData.put( "metric_group_value", "All" );
        pageData.put( "metric_group_id", "" );
        pageData.put( "selectmetric_id", "" );
        pageData.put( "export_schedule_check", "" );
        pageData.put( "export_metric_group_check", "" );
        pageData.put( "SYS_MNG", "_on" );
        pageData.put( "helppage", "Exporting_and_Importing_Metrics.htm" );
        try
        {
            pageData.put( "myimage", "button_cancel" );
            pageData.put( "alt", "Cancel" );

            String applicationToShow = null;
            
            conn = getDefaultConnection( CLASS_ID, false );
            // With no enterprise_name parameter, getSelectString returns the id of the first
            // enterprise by name; with one, it returns the id looked up for that name. Either way,
            // that id chooses which applications are listed next.
            applicationToShow = getSelectString( pageData, "." + "ent_option", conn, strQueryEnt, "enterprise_id",
                    "enterprise_name", getStringParameterValue( "enterprise_name" ), null );
            
            // A null id means no enterprise row was read or the lookup failed; the application
            // dropdown is then left unset.
            if ( applicationToShow != null )
            {
                // The condition application_id > 0 keeps ids of zero and below out of the list.
                strQueryEnt = "select application_id, application_name from si_ent_applications where enterprise_id=" + applicationToShow +" and application_id > 0  order by application_name"; 
                getSelectString( pageData, "." + "app_option", conn, strQueryEnt, "application_id",
                        "application_name", null, null );
            }else {
                Logger.error(CLASS_ID, "enterprise_id should be decided", null);
            }

            ArrayList defaultMetrics = new ArrayList();

            // Placeholder row, so the metric list shows one entry until metrics are chosen.
            HashMap defaultMetric = new HashMap();
            defaultMetric.put( "metric_value", "" );
            defaultMetric.put( "metric_name", "No Infolet is selected." );
            defaultMetric.put( "selected", "" );
            defaultMetrics.add( defaultMetric );
            pageData.put( "defaultmetric", defaultMetrics );
        }
        catch( SQLException sqle )
        {

            Logger.error( CLASS_ID, "SQL exception :" + sqle.getMessage(), null );
            return pageData;

        }
        catch( Exception e )
        {

            Logger.error( CLASS_ID, "Exception :" + e.getMessage(), null );
            return pageData;

        }
        finally
        {

            // Runs on every exit, including the early returns in the catch blocks, so the borrowed
            // connection goes back whichever path is taken.
            returnConnection( conn );
        }
        return pageData;

    }

    /**
     * Handles a submitted form. The session map is not cleared, so any key not rewritten here
     * keeps its value from the earlier view. Success is signalled by getpage "ok" with a Done
     * button; every other path leaves getpage empty and puts a message under error.
     */
    HashMap validateFormData()
    {

        HashMap pageData = getSessionData();
        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection conn = null;
        String metric_name = null;
        String metric_id = null;
        String strQuery = "";
        Enumeration e = req.getParameterNames();
        String app_name = null;
        String applicationToShow  = null;  
        
        String strQueryEnt = "select enterprise_id, enterprise_name from si_ent order by enterprise_name ";
        String strQueryApp = null;
        
        Vector checkedMetric = new Vector();
        String selectMetric_id_value = null;
        
        // Set before the try block, so the checkbox states survive even when the database work
        // below throws and a catch returns early.
        if ( getStringParameterValue("export_schedule") != null)
        {
            pageData.put( "export_schedule_check", "checked" );
        }
        
        if ( getStringParameterValue("export_metric_group") != null)
        {
            pageData.put( "export_metric_group_check", "checked" );
        }

        pageData.put( "error", "" );
        pageData.put( "getpage", "" );
        pageData.put( "myimage", "button_cancel" );
        pageData.put( "alt", "Cancel" );
        
        // Debug trace of every request parameter and its value; it does not change pageData.
        while( e.hasMoreElements() )
        {
            String findParam = e.nextElement().toString();
            Logger.debug( CLASS_ID, "para name=" + findParam + " value=" + getStringParameterValue( findParam ), null );
        }

        try
        {
            String enterpriseIdToShow = null;
            conn = getDefaultConnection( CLASS_ID, false );

            // The enterprise dropdown submits the name text, so the id is resolved from the name
            // here and used for both the application query and the Exporter.
            enterpriseIdToShow = Getarchive.getEntid(conn, getStringParameterValue( "enterprise_name" ) );
                
            applicationToShow = getStringParameterValue( "application_id" );
            
            // If no id is found, .ent_option is not rebuilt and keeps the HTML stored in the
            // session by the earlier view.
            if ( enterpriseIdToShow != null )
            {
                strQueryEnt = "select enterprise_id, enterprise_name from si_ent order by enterprise_name ";
                getSelectString( pageData, "." + "ent_option", conn, strQueryEnt, "enterprise_id",
                        "enterprise_name", getStringParameterValue( "enterprise_name" ), null );
            }
                   
            // Rebuilt only when the form sent application_id; the submitted id is passed as
            // application_value so the matching option is marked selected.
            if ( applicationToShow != null )
            {
                strQueryEnt = "select application_id, application_name from si_ent_applications where enterprise_id=" + enterpriseIdToShow + " and application_id > 0 order by application_name"; 
                getSelectString( pageData, "." + "app_option", conn, strQueryEnt, "application_id",
                        "application_name", null, applicationToShow );
            }        

            // Echo the submitted values so the redisplayed form keeps them.
            pageData.put( "metric_group_id", getStringParameterValue( "metric_group_id" ) );
            pageData.put( "metric_group_value", getStringParameterValue( "metric_group" ) );
            pageData.put( "selectmetric_id", getStringParameterValue( "selectmetric_id" ) );

            String selectMetric_id = getStringParameterValue( "selectmetric_id" );
            String metric_select_id = null;

            // StringTokenizer skips empty tokens, so an input such as "," also yields no ids and
            // ends in the NOMETRICSELECTED branch.
            if( !selectMetric_id.equals( "" ) )
            {
                StringTokenizer st = new StringTokenizer( selectMetric_id, "," );
                while( st.hasMoreElements() )
                {
                    String selectMetric_id_sigle = st.nextToken();
                    Logger.debug( CLASS_ID, "token value is=" + selectMetric_id_sigle, null );
                    checkedMetric.add( selectMetric_id_sigle );
                }
            }

            strQuery = " select metric_id, metric_name from si_metrics where  ";

            if( checkedMetric.size() > 0 )
            {
                // Example: selectmetric_id "3,7" gives a where clause of metric_id=3 or
                // metric_id=7 once the last two characters are cut. A token that is not a plain
                // integer, such as " 7" after a space, makes parseInt throw, and the outer catch
                // reports the generic ERROR message.
                for( int i = 0; i < checkedMetric.size(); i++ )
                {
                    // ids come from the request, so only numeric values go into the query
                    strQuery = strQuery + " metric_id=" + Integer.parseInt( (String) checkedMetric.elementAt( i ) ) + " or";

                }
                // drop the trailing "or"
                putselectedmetric( pageData, conn, strQuery.substring( 0, strQuery.length() - 2 ) );

            }
            else
            {
                // No ids: show the placeholder row instead of a list of names.
                ArrayList defaultMetrics = new ArrayList();

                HashMap defaultMetric = new HashMap();
                defaultMetric.put( "metric_value", "" );
                defaultMetric.put( "metric_name", "No Infolet is selected." );
                defaultMetric.put( "selected", "" );
                defaultMetrics.add( defaultMetric );
                pageData.put( "defaultmetric", defaultMetrics );
            }

            if( getStringParameterValue( "export_schedule" ) != null )
            {
                pageData.put( "export_schedule_check", "checked" );
            }
            if( getStringParameterValue( "export_metric_group" ) != null ) {
                pageData.put( "export_metric_group_check", "checked" );
            }
               

            // Export runs only when at least one id was parsed; the same ids are added to the
            // Exporter in submitted order.
            if( checkedMetric.size() > 0 )
            {
                Exporter t = new Exporter( conn );
                // parseInt throws if no enterprise id was resolved, which ends in the generic
                // ERROR message from the catch below.
                t.setEntId( Integer.parseInt( enterpriseIdToShow ) );

                // Schedules are included exactly when the export_schedule checkbox was sent.
                if( getStringParameterValue( "export_schedule" ) != null )
              {
                    t.setExportSchedules( true );
              }
                else
                {
                    t.setExportSchedules( false );
                }

                if( getStringParameterValue( "export_metric_group" ) != null ) {
          }

                for( int i = 0; i < checkedMetric.size(); i++ )
            {
                t.add( Integer.parseInt( (String) checkedMetric.elementAt( i ) ) );
                  }

                // An empty errors() collection after all adds counts as success: getpage becomes
                // ok and the button turns to Done.
                if( t.errors().isEmpty() )
                {
                    pageData.put( "getpage", "ok" );
                    pageData.put( "myimage", "button_done" );
                    pageData.put( "alt", "Done" );
                    pageData.put( "error", "" );

                }
                else
                {

                    // Fallback text, replaced by the first exception's message just below.
                    pageData.put( "error", getResourceMsg( "ERRORMIGRATION" ) );
                    // only the first error is reported
                    Iterator it = t.errors().iterator();
                    if( it.hasNext() )
                    {
                        Exception ex = (Exception) it.next();

                        pageData.put( "error", ex.getMessage() );
                        Logger.error( CLASS_ID, "Exception: " + ex.getMessage(), null );

                    }

                }

            }
            else
            {
                // No ids parsed: nothing is exported, and the page reports that no metric was
                // chosen.
                pageData.put( "error", getResourceMsg( "NOMETRICSELECTED" ) );

            }

        }
        catch( SQLException sqle )
        {
            // Both catch blocks put the generic ERROR message and return the map as filled so far,
            // with getpage left empty.
            pageData.put( "error", getResourceMsg( "ERROR" ) );
            Logger.error( CLASS_ID, "SQLException: " + sqle.getMessage(), null );
            return pageData;

        }
        catch( Exception ex )
        {
            pageData.put( "error", getResourceMsg( "ERROR" ) );
            Logger.error( CLASS_ID, "Exception: " + ex.getMessage(), null );
            return pageData;

        }
        finally
        {
            // Returns the one connection this call used, on every path.
            returnConnection( conn );
        }

        return pageData;

    }

    String getTemplateName()
    {
        return "sysadmin_export_metrics_template.htm";

    }

    String getSubmitPage()
    {
        return "";

    }

    String getCancelPage()
    {
        return "Managecompanies";

    }

    protected boolean needUniqueId()
    {

        return true;
    }

    /**
     * Runs strQuery, writes the resulting option HTML into h under key, and returns an enterprise
     * id as a string or null. For enterprise queries without current_string, the first row's id is
     * returned. With current_string, the row matching that name's looked-up id is marked selected,
     * and that id is returned. For application queries, the list starts with an All option, and
     * application_value, if given, marks one option selected; the return value then stays null.
     */
    String getSelectString( HashMap h, String key, Connection conn, String strQuery, String id_string,
            String name_string, String current_string, String application_value )
    {

        PreparedStatement ps = null;
        ResultSet rs = null;
        String parseResponse = "";
        boolean isTempConnection = false;
        String enterprise_id = null;

        try
        {
            isTempConnection = false;

            // Falls back to a fresh connection when the caller passes null.
            if( conn == null )
            {
                isTempConnection = true;
                Logger.error( CLASS_ID, "database connection is lost. get a new one", null );
                conn = getDefaultConnection( CLASS_ID, false );
            }

            ps = SQLHelper.prepareStatement( conn, strQuery );
            // If no statement could be prepared, nothing is appended: key gets an empty string and
            // null is returned.
            if( ps != null )
            {
                rs = SQLHelper.executeQuery( conn, ps );
                if( current_string == null )
                {
                    if( id_string.equals( "enterprise_id" ) )
                    {
                        // An empty enterprise table returns null here; the finally block still
                        // stores the empty option string.
                        if( rs.next() == false )
                        {
                            return enterprise_id;
                        }
                        // The first row is read outside the loop so its id becomes the return
                        // value. Example: rows ordered by name (5, North), (2, South) give two
                        // options and return "5".
                        parseResponse = parseResponse + "<option>" + rs.getString( name_string ) + "</option>";
                        enterprise_id = "" + rs.getInt( id_string );
                    }
                    if( id_string.equals( "application_id" ) )
                    {
                // Assignment, not append: in this branch, application lists begin with a single
                // All option whose value is All.
                parseResponse = "<option value=\"All\">All</option>";
             } 
            while( rs.next() != false )
                    {
                        if( id_string.equals( "enterprise_id" ) )
                {
                            // Enterprise options have no value attribute, so the form submits the
                            // displayed name, which is why callers resolve names back to ids.
                            parseResponse = parseResponse + "<option>" + rs.getString( name_string ) + "</option>";
                        }
                        else
            if( application_value != null )
                {
                            // Ids are compared as strings, so application_value must be the plain
                            // decimal form, e.g. "12" and not "012".
                            if( application_value.equals( "" + rs.getInt( id_string ) ) )
                            {
                                parseResponse = parseResponse + "<option value=\"" + rs.getInt( id_string ) + "\""
                                        + " " + " selected" + ">" + rs.getString( name_string ) + "</option>";

                            }
                            else
                            {
                                parseResponse = parseResponse + "<option value=\"" + rs.getInt( id_string ) + "\""
                                        + ">" + rs.getString( name_string ) + "</option>";

                            }
                        }

                        else
                        {
                            parseResponse = parseResponse + "<option value=\"" + rs.getInt( id_string ) + "\""
                            + ">" + rs.getString( name_string ) + "</option>";

                        }
                    }

                }
                else
                {
                    String tempEnterpriseName = null;
                    if( id_string.equals( "enterprise_id" ) )
                    {
                        // The given enterprise name is turned into an id, which is compared with
                        // each row's id to mark the selected option and is then returned.
                        tempEnterpriseName = Getarchive.getEntid( conn, current_string );
                    }

                    while( rs.next() != false )
                    {
                        if( tempEnterpriseName.equals( "" + rs.getInt( id_string ) ) )
                        {
                            parseResponse = parseResponse + "<option selected>" + rs.getString( name_string )
                                    + "</option>";
                        }
                        else
                        {
                            parseResponse = parseResponse + "<option>" + rs.getString( name_string ) + "</option>";
                        }
                    }

                    enterprise_id = tempEnterpriseName;
                }
            }
            return enterprise_id;
        }
        catch( Exception e )
        {
            // A connection fetched inside this method is returned here when a step fails; the
            // caller's own connection is left to the caller.
            if( isTempConnection )
            {
                returnConnection( conn );
            }

            Logger.error( CLASS_ID, "getSelectString() " + e.getMessage(), null );
            return enterprise_id;

        }
        finally
        {
            // Runs after every return, so key is always written, with partial HTML if the loop
            // stopped on an error.
            SQLHelper.closeResultSet( rs );
            SQLHelper.closeStatement( ps );
            h.put( key, parseResponse );
        }
    }

    /**
     * Runs strQuery, which must select metric_id and metric_name, and replaces defaultmetric in h
     * with one map per row; e.g. row (12, Sales) becomes metric_value "12", metric_name Sales and
     * an empty selected. If the query fails, the error is logged and defaultmetric keeps its
     * earlier value.
     */
    void putselectedmetric( HashMap h, Connection conn, String strQuery )
    {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try
        {
            ps = SQLHelper.prepareStatement( conn, strQuery );

            rs = SQLHelper.executeQuery( conn, ps );

            ArrayList defaultMetrics = new ArrayList();

            while( rs.next() != false )
            {
                HashMap defaultMetric = new HashMap();
                defaultMetric.put( "metric_value", "" + rs.getInt( "metric_id" ) );
                defaultMetric.put( "metric_name", rs.getString( "metric_name" ) );
                defaultMetric.put( "selected", "" );
                defaultMetrics.add( defaultMetric );

            }

            h.put( "defaultmetric", defaultMetrics );

        }
        catch( Exception e )
        {

            Logger.error( CLASS_ID, "Exception :" + e.getMessage(), null );

        }
        finally
        {

            SQLHelper.closeResultSet( rs );
            SQLHelper.closeStatement( ps );
        }
        return;

    }
}
