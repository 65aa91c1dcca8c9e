/*
 * Builds the address book pop-up, which lists the active users of the session's enterprise,
 * optionally narrowed by a name prefix. For each user it gives a value chosen by the flag request
 * parameter, so the pop-up can hand back an email, fax number, pager number or login.
 * producePageData does all the work with one connection taken per request and returned in its
 * finally block. Query errors are stored under ".error" rather than thrown.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implementation class for the Address Book pop-up page.
 */
public final class Addressbookpu extends BaseFormProcessor
{
  //! e.g. 'flag=email'
  static final String PV_FLAG = "flag";

  //! HTTP parameter e.g. &search=.
  static final String PV_SEARCH = "search";

  //! HTTP value information.name
  static final String HV_NAME = "name";

  //! HTTP value information.email address
  static final String HV_EMAIL = "email";

  //! HTTP value information.enterprise
  static final String HV_ENT = "enterprise";

  //! HTTP value information.e.g. if flag==email,&amp;value=&lt;email address&gt;.
  static final String HV_VALUE = "value";

  //! HTTP value person e.g. list.
  static final String HV_PERSON = "person";

  //! HTTP value login name.
  static final String HV_LOGIN = "login";

  //! .error
  static final String HV_ERROR = ".error";

  //! flag
  static final String HV_FLAG = "flag";

  //! search
  static final String HV_SEARCH = "search";

  private static final String CLASS_ID = "Addressbookpu";

  public Addressbookpu()
  {
    super();
    this.setPopup(true);
    this.scroller = new ScrollHelper(15, 5);
  }

  HashMap producePageData()
  {
    this.scroller.setPage(req);

    // Page values are added to the map returned by getSessionData instead of to a new map.
    HashMap data = this.getSessionData();
    data.put("helppage", "???.htm");
    data.put("title", "Address Book - FendaTix Enterprise Compliance Platform");

    String search = this.getStringParameterValue(PV_SEARCH, null, 0);

    data.put(HV_SEARCH, search);

    Connection conn = null;
    int i = 0;

    try
    {
    conn = this.getDefaultConnection( CLASS_ID, false );

      if( i == 0 )
      {
        String sql = "SELECT USER_NAME, NAME, EMAIL_ADDRESS, PHONE_NUMBER, PAGER_NUMBER FROM SI_USER_ENT_ACTIVE_V WHERE ENTERPRISE_ID=?";

        // The LIKE clause and its second parameter are added under the same test, so the
        // placeholders always match the bound values.
        if( search != null && search.length() > 0 )
          sql += " AND NAME LIKE ?";

        PreparedStatement stmt = null;
        ResultSet rset = null;
        ArrayList ret = new ArrayList();

        try
        {
          stmt = conn.prepareStatement( sql );
          stmt.setString( 1, getSession().getValue("enterpriseid").toString() );
          if( search != null && search.length() > 0 )
            stmt.setString( 2, search + "%" );
          rset = stmt.executeQuery();

          while( rset.next() )
          {
            HashMap row = new HashMap();

            // The flag picks the value column: email gives EMAIL_ADDRESS, fax gives PHONE_NUMBER,
            // pager gives PAGER_NUMBER and name gives USER_NAME; any other flag, including a
            // missing one read as "", leaves the row without a value entry.
            if( this.getStringParameterValue( PV_FLAG, "", 0 ).equals( HV_EMAIL ) )
              row.put( HV_VALUE, rset.getString( "EMAIL_ADDRESS" ) );

            else if( this.getStringParameterValue( PV_FLAG, "", 0 ).equals("fax" ) )
              row.put( HV_VALUE, rset.getString( "PHONE_NUMBER" ) );

            else if( this.getStringParameterValue( PV_FLAG, "", 0 ).equals("pager" ) )
              row.put( HV_VALUE, rset.getString( "PAGER_NUMBER" ) );

            else if( this.getStringParameterValue( PV_FLAG, "", 0 ).equals(HV_NAME ) )
              row.put( HV_VALUE, rset.getString( "USER_NAME" ) );

            // Login, name and email are set for every row whatever the flag.
            row.put( HV_LOGIN, rset.getString( "USER_NAME" ) );
            row.put( HV_NAME, rset.getString( "NAME" ) );
            row.put( HV_EMAIL, rset.getString( "EMAIL_ADDRESS" ) );

            ret.add( row );
          }
        }
        catch( SQLException sqle )
        {
          // A query failure is logged with its SQL text and stored under ".error"; the person list
          // is still added below, holding any rows read before the failure.
          Logger.error( CLASS_ID, sqle.getMessage() + " at query:" + sql, null );
          data.put( HV_ERROR, sqle );
        }
        finally
        {
          SQLHelper.closeStatement( stmt );
          SQLHelper.closeResultSet( rset );
        }

        data.put( HV_PERSON, ret );
      }
    }
    catch( SQLException sqle )
    {
      // An SQLException raised outside the inner query block is stored under ".error" without
      // being logged.
      data.put( HV_ERROR, sqle );
    }
    finally
    {
      this.returnConnection( conn );
    }

    data.put( HV_ENT, this.getSession().getValue("enterprisename") );

    // The flag is sent back, "" when missing, so the template knows which value was chosen.
    data.put( HV_FLAG, this.getStringParameterValue( PV_FLAG, "", 0 ) );

    return data;
  }

  HashMap validateFormData()
  {
  this.getSessionData();
  return null;
  }

  String getTemplateName()
  {
    return "address_book_pu.htm";
  }

  String getSubmitPage()
  {
    return null;
  }

  String getCancelPage()
  {
    // Cancelling leads to the expired pop-up page.
    return this.getExpiredPage();
  }

  String getExpiredPage()
  {
    return "Expiredpopup";
  }

  private ScrollHelper scroller = null;
}
