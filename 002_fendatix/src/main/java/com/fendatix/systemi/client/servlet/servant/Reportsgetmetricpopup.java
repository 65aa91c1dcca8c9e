/*
 * Builds the data for a metric search popup. It takes a search name and a source from the request,
 * or from the session when the request lacks them, and queries one of two metric views for the
 * current user. The matching rows go through the scroll helper into a "loop" array of maps.
 * validateFormData stores the submitted search name in the session and then delegates to
 * producePageData, so both entry points return the same page map. Failures inside the query block
 * set err_alert instead of propagating.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class Reportsgetmetricpopup extends BaseFormProcessor
{
  private static final String CLASS_ID = "Reportsgetmetricpopup";

  public void debugOut( String msg )
  {
    Logger.debug( CLASS_ID, msg, null );
  }

  public Reportsgetmetricpopup()
  {
    super();
    setPopup( true );
  }

  HashMap producePageData()
  {
    Connection conn = null;
    PreparedStatement ps1 = null;
    ResultSet rs1 = null;
    String quer = "";
    ScrollHelper sh = new ScrollHelper( 10, 5 ); // initial limit
    HashMap V = getSessionData();

    V.put( "err_alert", "" );    /* clear alerts */
    sh.setPage( req );    /* sets the page parms from the htm */

    debugOut( "-producePageData- starting... " );

    // -- Log the names and values of the current page's parameters.

    Enumeration pNames = req.getParameterNames();
    while (pNames.hasMoreElements())
        {
            String pName = pNames.nextElement().toString();
            String pValue = getStringParameterValue(pName);
            debugOut( "-producePageData- Param names/value... " + pName + "   " + pValue);
        }

    // This runs before the try block, so a missing or non-Integer userid session value throws out
    // of the method instead of setting err_alert.
    int user_id = ((Integer) getSession().getValue( "userid" )).intValue();

    String searchname = "";
    String encodedSearchName = "";
    String SearchParm = "";
    String source = "";

    // If the request has no search_name, the session value is used. If neither has one, searchname
    // stays null and the paging suffix becomes "&search_name=" with an empty value.
    searchname = getStringParameterValue( "search_name" );
    if( searchname == null )
    {
      if( V.get( "search_name" ) != null )
      {
        searchname = V.get( "search_name" ).toString();
      }
    }
    // the search name, from the request or the session, is carried in the paging links
    if( searchname != null )
    {
      encodedSearchName = HttpUtils.urlEncode( searchname );
    }
    SearchParm =  "&search_name=" + encodedSearchName;
    debugOut( "-producePageData- search_name... " + searchname );

    source = getStringParameterValue( "source" );
    if( source == null )
    {
      // This is also outside the try, so a source missing from both the request and the session
      // throws here. A source from the request is saved so that later paging requests without it
      // reuse it.
      source = V.get( "source" ).toString();
    }
    else
    {
      V.put( "source", source );
    }
    debugOut( "-producePageData- source..." + source );

    try
    {
      conn = getDefaultConnection( CLASS_ID, false );
      // The enterprise id is read here but only filters the non-action query.
      String enterprise_id = getSession().getValue( "enterpriseid" ).toString();

      /*--------------------------
        QUERY - Used for Metric Search Screens
        --------------------------*/ 
      if (source.equalsIgnoreCase("action")) {
        //Look only into system or users metrics
        debugOut( "-producePageData- doing the /action/ metric retrieval" );
        // "action" is matched case-insensitively. Any other source value falls through to the
        // report view, which is filtered by both enterprise and user.
        quer = "select metric_id, metric_name, description from si_action_metrics_v " +
            "where user_id =" + user_id;
      }
      else {
          //Look only into system or users metrics
        debugOut( "-producePageData- doing the /create/edit/ metric retrieval" );
        quer = "select metric_id, metric_name, description from si_report_metrics_v " +
            "where enterprise_id=" + enterprise_id +
            " and user_id =" + user_id;
      }

      // looking for certain metric_name ?
      String namePattern = null;
      // The name is bound as the statement's only placeholder, at index 1, and compared
      // upper-cased on both sides. Only wildcards the user types widen the match, so "rev%"
      // matches "Revenue". An empty name adds no filter but is still stored, which replaces an
      // earlier search in the session.
      if( searchname != null )
      {
        if( ! searchname.equals( "" ) )
        {
            quer += " and upper(metric_name)" +
                    "     like upper(?)";
            namePattern = searchname;
        }
        V.put( "search_name", searchname );
        V.put( ":search_name", searchname );
      }

      // order that query
      quer += " order by metric_name";

      debugOut( "-producePageData- quer... " + quer );
      ps1 = conn.prepareStatement( quer );
      if( namePattern != null )
      {
        ps1.setString( 1, namePattern );
      }
      rs1 = ps1.executeQuery();

      Vector loopVector = new Vector();
      while( rs1.next() )
      {
        // ok, we got back what we asked for, now let's format it for screen,
        // then paginate
        if( sh.next() )
        {
          HashMap M = new HashMap();
          M.put( "METRIC_NAME", rs1.getString( "metric_name" ) );
          M.put( "METRIC_ID", rs1.getString( "metric_id" ) );
          String tmpDesc = "";
          String tmpDesc2 = "";
          tmpDesc2 = rs1.getString("description");
          // A NULL description becomes "" and others are trimmed. A 50-character description shows
          // its first 36 characters plus "...", while the full trimmed text goes into the
          // rollover.
          if( !rs1.wasNull() )
            tmpDesc = rs1.getString( "description" ).trim();
          if( tmpDesc.length() > 36 )
            tmpDesc2 = tmpDesc.substring( 0, 36 ) + "...";
          else
            tmpDesc2 = tmpDesc;
          String rolloverdesc = EscapeHelper.rolloverString( tmpDesc );

          M.put( "METRIC_DESCRIPTION", tmpDesc2 );
          M.put( "rolloverdesc", rolloverdesc );
          triggerRowColor( M );

          loopVector.add( M );
        }
      }

      /* an array, not a vector */
      HashMap arloop[] = new HashMap[ loopVector.size() ];
      // The array keeps the query's metric_name order.
      loopVector.copyInto( arloop );
      V.put( "loop", arloop );

      // We also have to update the
      //   current session with values nextpage/prevpage
      // so that the prevpage and nextpage links will
      // work properly.
      sh.apply( V, SearchParm );
      
    }
    catch( SQLException se )
    {
      // Both catch branches set the same alert, and the map is still returned so the popup can
      // show it.
      V.put( "err_alert", getResourceMsg( "ERROR_ALERT" ) );
      Logger.error( CLASS_ID, CLASS_ID + "-producePageData- SQLException... ", se );
    }
    catch( Exception ex )
    {
      V.put( "err_alert", getResourceMsg( "ERROR_ALERT" ) );
      Logger.error( CLASS_ID, CLASS_ID + "-producePageData- Exception... ", ex );
    }
    finally
    {
      SQLHelper.closeResultSet(rs1);
      SQLHelper.closeStatement(ps1);
      returnConnection( conn );

      // The search name is written back even after a failure, so the popup keeps the user's text.
      if( searchname != null )
      {
        V.put( "search_name", searchname );
      }
    }

    return V;

  }

  HashMap validateFormData()
  {
    debugOut( "-validateFormData- entering... " );

    HashMap hash = getSessionData();

    String searchname = "";

    searchname = getStringParameterValue( "search_name" );

    debugOut( "-validateFormData- search_name... " + searchname );
    // This stores the raw request value, which may be null. producePageData reads the same
    // parameter again and uses the session value only when the request has none.
    hash.put( "search_name", searchname );

    HashMap result = producePageData();
    debugOut( "-validateFormData- result... " + result.toString() );

    return result;
  }
  
  
//  ---------------------------------------------------------------------

  String getTemplateName()
  {
    return "myreports_metric_search_popup_template.htmp";
  }

  String getSubmitPage()
  {
    return "";
  }

  String getCancelPage()
  {
    return "";
  }

  String getExpiredPage()
  {
    return "Expiredpopup";
  }


}
