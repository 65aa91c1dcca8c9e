/*
 * Backs the admin page for importing metrics; only producePageData does real work, while
 * validateFormData returns the session map as it is. producePageData clears the session map and
 * turns an optional result request parameter into a success or error message. It then borrows one
 * connection and uses getSelectString to build the enterprise dropdown and, for the enterprise it
 * picks, the application dropdown. Results land in the session map under keys such as error,
 * error_esc, buttonname, .ent_option and .app_option.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class Sysadminimportmetrics extends BaseFormProcessor
{
    public static final String CLASS_ID = "Sysadminimportmetrics";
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

    public Sysadminimportmetrics()
    {

        super();
        setUseWrapper( true );
    }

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
        pageData.put( "error", "" );
        pageData.put( "error_esc", "" );
        pageData.put( "sys", getResourceMsg( "SYS" ) );
        pageData.put( "title", "Examplecorp Import Infolets" );
        pageData.put( "SYS_MNG", "_on" );
        pageData.put( "helppage", "Importing_Metrics.htm" );

        pageData.put( "buttonname", "button_cancel" );
      
        
        // A result parameter of exactly success selects a resource message; any other value is
        // URL-decoded and shown as the error text.
        if (getStringParameterValue( "result" ) != null ) {
        	
        	// On success, the button becomes Done, an empty map is stored under success, and both
        	// message keys come from the resource named success.
        	if (getStringParameterValue( "result" ).equals( "success" )) {
        		
            	pageData.put( "buttonname", "button_done" );
        		pageData.put( "success", new HashMap() );
        		pageData.put( "error", getResourceMsg( getStringParameterValue( "result" ) ) );
        		pageData.put( "error_esc", EscapeHelper.rolloverString( getResourceMsg ( getStringParameterValue( "result" ) ) ) );
            
            } else {
            	
            	// The error key gets the decoded text with HTML characters escaped, e.g. a<b
            	// becomes a&lt;b, while error_esc passes the decoded text through
            	// EscapeHelper.rolloverString instead.
            	pageData.put( "error", escapeHtml( HttpUtils.urlDecode ( getStringParameterValue( "result") ) ) );
      
      			pageData.put( "error_esc", EscapeHelper.rolloverString( HttpUtils.urlDecode ( getStringParameterValue( "result") ) ));
            }
        }

        try
        {
            conn = getDefaultConnection( CLASS_ID, false );
            String applicationToShow = null;

            // Returns the id of the first enterprise by name when no enterprise_name was sent, or
            // else the id looked up for the sent name; that id filters the applications below.
            applicationToShow = getSelectString( pageData, "." + "ent_option", conn, strQueryEnt, "enterprise_id",
                    "enterprise_name", getStringParameterValue( "enterprise_name" ) );

            
            // Without an enterprise id, .app_option is not set.
            if ( applicationToShow != null )
            {
                strQueryEnt = "select application_id, application_name from si_ent_applications where enterprise_id=" + applicationToShow +" and application_id > 0 " + " order by application_name"; 
                getSelectString( pageData, "." + "app_option", conn, strQueryEnt, "application_id",
                        "application_name", null );
            }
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

            // Runs on every path, including the early returns in the catch blocks.
            returnConnection( conn );
        }
        return pageData;
    }

    /**
     * Nothing is validated or changed; the current session map is returned as is.
     */
    HashMap validateFormData()
    {
        return getSessionData();

    }

    /**
     * Replaces the five HTML-special characters, e.g. a<b & "c" becomes a&lt;b &amp;
     * &quot;c&quot;. Each character is handled once, so an input "&lt;" becomes "&amp;lt;". Null
     * gives null.
     */
    private static String escapeHtml( String s )
    {
        if( s == null )
        {
            return null;
        }
        // Sized to the input length as a starting capacity; the buffer grows when entities make
        // the output longer.
        StringBuffer sb = new StringBuffer( s.length() );
        for( int i = 0; i < s.length(); i++ )
        {
            char c = s.charAt( i );
            switch( c )
            {
                case '<': sb.append( "&lt;" ); break;
                case '>': sb.append( "&gt;" ); break;
                case '&': sb.append( "&amp;" ); break;
                case '"': sb.append( "&quot;" ); break;
                case '\'': sb.append( "&#39;" ); break;
                default: sb.append( c );
            }
        }
        return sb.toString();
    }

    String getTemplateName()
    {
        return "sysadmin_import_metrics_template.htm";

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
     * Runs strQuery, writes option HTML into h under key, and returns an enterprise id string or
     * null. Application lists begin with a None option of value 0, and none of their options is
     * marked selected.
     */
    String getSelectString( HashMap h, String key, Connection conn, String strQuery, String id_string,
            String name_string, String current_string )
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        String parseResponse = "";
        boolean isTempConnection = false;
        String enterprise_id = null;

        try
        {
            isTempConnection = false;
            if( conn == null )
            {
                isTempConnection = true;
                Logger.error( CLASS_ID, "database connection is lost. get a new one", null );
                conn = getDefaultConnection( CLASS_ID, false );
            }
            ps = SQLHelper.prepareStatement( conn, strQuery );
            if( ps != null )
            {
                rs = SQLHelper.executeQuery( conn, ps );
                if( current_string == null )
                {
                    if( id_string.equals( "enterprise_id" ) )
                    {
                        // An empty enterprise table gives null; the finally block still writes the
                        // empty string under key.
                        if( rs.next() == false )
                        {
                            return enterprise_id;
                        }
                        // The first row is consumed here so its id is returned; e.g. (5, North)
                        // then (2, South) returns "5".
                        parseResponse = parseResponse + "<option>" + rs.getString( name_string ) + "</option>";
                        enterprise_id = "" + rs.getInt( id_string );
                    }
                    if( id_string.equals( "application_id" ) ) {
                // Replaces the empty string, so the list opens with None, value 0, ahead of the
                // real applications, whose ids the caller's query keeps above zero.
                parseResponse = "<option value=\"0\">None</option>";
                }
                    while( rs.next() != false )
                    {
                        if( id_string.equals( "enterprise_id" ) )
                        {
                            parseResponse = parseResponse + "<option>" + rs.getString( name_string ) + "</option>";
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
                        // The submitted enterprise name is resolved to an id; the row with that id
                        // is marked selected, and the id is returned.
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
            // Only a connection obtained inside this method is returned on failure.
            if( isTempConnection )
            {
                returnConnection( conn );
            }
            Logger.error( CLASS_ID, "getSelectString() " + e.getMessage(), null );
            return enterprise_id;
        }
        finally
        {
            // Runs after every return, so key always receives the HTML built so far.
            SQLHelper.closeResultSet( rs );
            SQLHelper.closeStatement( ps );
            h.put( key, parseResponse );
        }
    }

    /**
     * Turns each metric_id, metric_name row of strQuery into a map with metric_value, metric_name
     * and an empty selected, and stores the list under defaultmetric. On failure, it logs and
     * leaves h unchanged, since the put comes only after the loop.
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
