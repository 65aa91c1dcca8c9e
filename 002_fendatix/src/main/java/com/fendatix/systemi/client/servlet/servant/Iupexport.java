/*
 * Lets a user pick registered application modules from a searchable, paged list and hands the
 * chosen ids to an export progress page. producePageData queries si_register_application for the
 * session's enterprise and builds one row map for each module on the current page, marking rows
 * that were already chosen. validateFormData first records the current page's checkboxes as ref
 * entries in the session map through put_in_hash. A paging request then rebuilds the list with
 * refreshpage set to false, so those entries survive. An export request empties a per-session
 * folder under EXPORTPATH and stores the selected ids in the servlet session. The ref and
 * checkname keys count rows from zero, while initnum and finalnum count them from one.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public final class Iupexport
    extends BaseFormProcessor
{
    /**
     * When true, producePageData clears the session map first; validateFormData sets it false for
     * a paging request so that selections are kept.
     */
    public boolean    refreshpage           = true;
 static final String HV_ERROR             = "error";
    static final Object[] ALLOWED_RESPS     = { ResponsibilitiesHelper.MANAGE_COMPANIES };
    static final String ERR_MSG_NOTCONNECTED = "not_connected";
    static final String HV_SEARCH_NAME       = "SEARCH_NAME"; 
    private static final String CLASS_ID = "Iupexport";
    static final String DEPENDENCY_STR = "dependency_str";
    static final String DEPENDENCIES = "dependencies";
    static final String         SEPORATOR_TEXT           = "~";
    private ScrollHelper scroller;
    /**
     * Static, so its value is shared by every instance; getTemplateName chooses between the two
     * templates from it.
     */
    static int current_show_template=1;
    /**
     * Read once, when the class loads. Session ids are appended to it directly, so the property
     * must end with a separator for the folders to land inside it.
     */
    public static final String   EXPORTPATH                = Controller.getProperties( ).
                                                                     getProperty( "IUPROOT" );
    private static final int IN    = 0;
    private static final int OUT   = 1;
    private static final int INOUT = 2;

    /**
     * Rounds up the division by 10 and ignores type: 20 rows give 2 pages and 25 rows give 3.
     */
    public int getPageNo(int totalRows, int type) {
        int totalPages=0;
        if (totalRows%10==0)
            totalPages=totalRows/10;
        else
            totalPages=(totalRows/10)+1;
        return totalPages;
      }

//~--- constructors ---------------------------------------------------------

    public Iupexport()
    {
        this.setUseWrapper( true );
        scroller = new ScrollHelper( 10, 5 );
    }

//~--- methods --------------------------------------------------------------

HashMap producePageData()
    {
        HashMap    sessionData = getSessionData( );
        Connection conn        = null;

        try
        {
            // Skipped when validateFormData calls in for paging, so the ref entries put_in_hash
            // just stored are not wiped.
            if ( refreshpage )
            {
                sessionData.clear( );
            }

            sessionData.put( "helppage", "" );
            sessionData.put( "SYS_MNG", "_on" );
            sessionData.put( "exportsuccess", "" );

            int        enterpiseId  = Integer.parseInt( String.valueOf( this.getSession( ).
                                          getValue( "enterpriseid" ) ) );
           //------checking any parameters are passed or not------
            if ( this.getStringParameterValue( "search1" ) != null )
            {
                sessionData.put( ":x_search", this.getStringParameterValue( "search1" ));
            }
          String searchText = ( this.getStringParameterValue( "search1" ) == null )
                                 ? "" : this.getStringParameterValue( "search1" );
             String newstring = searchText;

            // Character 39 is the apostrophe. EscapeHelper.addChar is applied when one is present,
            // and only the escaped copy goes into the query; Search keeps the text as typed.
            if ( newstring.indexOf( 39 ) != -1 )
                newstring=  EscapeHelper.addChar( searchText, '\'', '\'' );
            sessionData.put( "Search", searchText );

            ArrayList                                         modulelist = new ArrayList( );
            PreparedStatement                                 ps4        = null;
            ResultSet                                         rs4        = null;
            String strLoc4 = "";
            String nextpage = "";
            // A missing or empty page parameter both mean the first page; otherwise the scroller
            // takes its position from the request.
            if ( this.getStringParameterValue( "page" ) == null )
            {
                nextpage = "1";
                scroller.setPage( 1 );
            }
            else if ( this.getStringParameterValue( "page" ).equals( "" ) )
            {
                nextpage = "1";
                scroller.setPage( 1 );
            }
            else
            {
                scroller.setPage( req );
                nextpage = this.getStringParameterValue( "page" );
            }
                 sessionData.put( "page",nextpage);

            // value and value1 both count every row returned; intofnovalues is the zero-based
            // index of the current row; intvalue and finalvalue end up as the one-based numbers of
            // the first and last rows shown.
            int value=0;
            int value1=0;
            int intofnovalues=0;
int intvalue=0;
int finalvalue=0;
int noofflag=0;
// A random integer from UNIQUE_GEN is appended as a random query parameter; the same string goes
// to the template as .customizer and to scroller.apply.
String   r=new StringBuffer().append(  "" ).append("&random=").append( UNIQUE_GEN.nextInt( ) ).toString( );
            sessionData.put( ".customizer", r );
               //------------query definition------------//
            conn = getDefaultConnection( Iupexport.CLASS_ID, false );
                int i=0;
            try
            {
            strLoc4 = "select module_id," +
                      "module_name," +
                      "module_desc " +
                     "from si_register_application where enterprise_id="+enterpiseId+" ";
            if (searchText.length()>0)
            strLoc4=strLoc4+" and upper(module_name) like upper('"+newstring+"')";
                strLoc4=strLoc4+"  order by module_name";
                ps4       = SQLHelper.prepareStatement( conn, strLoc4 );

                // If no statement is prepared, no rows are read and every count stays zero.
                if ( ps4 != null )
                {
                    Logger.debug( CLASS_ID,"statement for module obtained..."+strLoc4, null );
                    rs4   = SQLHelper.executeQuery( conn,ps4 );

                    while ( rs4.next( ) )
                    {
                        value1 = value1 + 1;
                        value  = value + 1;

                        // Only rows the scroller accepts for the current page get a row map, but
                        // every row still advances the counters. For example, if rows 11 to 20 are
                        // accepted, intvalue is 11, finalvalue is 20 and the checkboxes are
                        // checkname10 to checkname19.
                        if ( scroller.next( ) )
                        {
                            // remember the first row shown on this page
                            if ( noofflag == 0 )
                            {
                                intvalue = value;
                                noofflag = 1;
                            }

                            HashMap    showdata = new HashMap( );
                            rs4.getString("module_name");
                            rs4.getString("module_id");
                            showdata.put( "moduleid",rs4.getString("module_id") );
                            showdata.put( "modulename",rs4.getString("module_name") );
                            showdata.put( "module_desc",rs4.getString("module_desc") );
                            showdata.put( "num", String.valueOf( i ) );
                            Logger.debug( CLASS_ID,"Object Name"+rs4.getString( 2 ), null );
                            showdata.put( "object_id",rs4.getString( 1 ) );
                            i = i + 1;
                            // Replaces the num put above, so num ends up as the one-based position
                            // of the row within this page.
                            showdata.put( "num", String.valueOf( i ) );
                            int page = getPageNo( i, 1 );
                            showdata.put( "checkname", "checkname" + intofnovalues );
                            // value - 1 is the zero-based index of the row, matching the ref key
                            // that put_in_hash stored for checkname of the same index.
                            showdata.put( "checkflag", getflag( sessionData, value - 1 ) );
                            showdata.put( "page", String.valueOf( page ) );
                            triggerRowColor( showdata );
                            modulelist.add( showdata );
                            finalvalue = value;
                        }

                        intofnovalues++;
                    }

                    SQLHelper.closeResultSet( rs4 );
                    SQLHelper.closeStatement( ps4 );
                }
            }
            catch ( SQLException e )
            {
                Logger.error( CLASS_ID,"SQL Exception:" + e.getMessage( ), null );
            }
            catch ( Exception e )
            {
                Logger.error( CLASS_ID,"Exception:" + e.getMessage( ), null );
            }
            finally
            {
                try
                {
                    SQLHelper.closeResultSet( rs4 );
                    SQLHelper.closeStatement( ps4 );
                }
                catch ( Exception e )
                {
                    Logger.error( CLASS_ID,"Exception: in finally:" + e.getMessage( ), null );
                }
            }
            sessionData.put( "modulelist", modulelist );
             // noofmodules, countofobjects, refmax and numberrows all hold the total row count;
             // initnum and finalnum bound the rows shown on this page.
             sessionData.put( "noofmodules", value1 + "" );
            sessionData.put( "countofobjects", String.valueOf(value1) + "" );
            sessionData.put( "initnum", String.valueOf( intvalue ) );
             sessionData.put( "finalnum", String.valueOf( finalvalue ) );
            sessionData.put( "refmax", String.valueOf( value ) );
            sessionData.put( "numberrows", String.valueOf( intofnovalues ) );
            // Gives the number of modules selected on pages other than the current one.
            int selcount=getSelectedCount(intofnovalues,sessionData,intvalue,finalvalue);
            sessionData.put( "otherPageSelected", String.valueOf( selcount ) );

scroller.apply( sessionData, r);
// Restores the default for the next request; an exception thrown earlier skips this line.
refreshpage=true;
        }
        catch ( Exception e )
        {
            Logger.error( CLASS_ID,"Exception:" + e.getMessage( ), null );

            return sessionData;
        }
        finally
        {
            returnConnection( conn );
        }
        return sessionData;

    }

/**
 * Counts the non-null ref entries from 0 to rows, then subtracts those checked within the
 * one-based range initnum to finalnum. For example, refs 2, 12 and 15 set with rows 11 to 20 shown
 * give 3 - 2 = 1. Any exception is swallowed and the count reached so far is returned.
 */
public int getSelectedCount(int rows,HashMap hMap,int initnum,int finalnum)
{int ncount=0;
    try
    {
    Object objValue=null;

    for(int i=0;i<=rows;i++)
    {

   objValue = hMap.get("ref"+i);
    if (objValue!=null)
        ncount++;
    }
    for (int i=initnum;i<=finalnum;i++)
    {
     String stringf="";
     stringf=getflag(hMap,i-1);
     if (stringf.equals("checked"))
         ncount--;
    }
    }
    catch(Exception e)
    {}
    return ncount;
}
    /**
     * Removes everything inside rem_file, depth first so that each subdirectory is emptied before
     * its own delete, but leaves rem_file itself in place. rem_file must be an existing directory,
     * since list() returns null otherwise.
     */
    void recursiveDelete( File rem_file )
    {
        String[] src = rem_file.list( );                     // list the entries of the directory

        for ( int i = 0; i < src.length; i++ )
        {
            File contents = new File( rem_file, src[ i ] );

            if ( contents.isDirectory( ) )
            {
                recursiveDelete( contents );
            }

            contents.delete( );
        }
    }

    /**
     * For each one-based row from initnum to finalnum, stores the submitted checkname value under
     * the zero-based ref key, or null when the box was unchecked, which clears an earlier
     * selection. Rows outside that range keep their ref entries. If there is no initnum the map is
     * returned unchanged.
     */
    HashMap put_in_hash( HashMap showdata )
    {
        String[] objects = null;
        objects = getStringParameterValues( "initnum" );
        if ( objects==null )
            return showdata;
        int initnum   = Integer.parseInt( objects[ 0 ] );
        int finalnum   = Integer.parseInt

                             ( getStringParameterValues( "finalnum" )[ 0 ] );
        for ( int i = initnum; i <= finalnum; i++ )
        {
            objects = getStringParameterValues( "checkname" + ( i - 1 ) );

            if ( objects != null )
                showdata.put( "ref" + ( i - 1 ), objects[ 0 ] );
            else
                showdata.put( "ref" + ( i - 1 ), null );
        }
        return showdata;

    }

/**
 * Returns "checked" for a non-null ref entry at index chk, and an empty string otherwise.
 */
String getflag( HashMap sendhash, int chk )
    {
        Object objValue = null;
        String stremp  = "";

        objValue = sendhash.get( "ref" + chk );

        if ( objValue != null )
            stremp   = "checked";

        return stremp;
    }

//~--- get methods ----------------------------------------------------------

 HashMap validateFormData()
 {
     // Always records the current page's selections first, then either exports or re-renders the
     // list, depending on the request.
     HashMap sessionData = getSessionData( );
Connection        conn    = null;
        try
        {                             //----- saving the values and check values of objects -----//
            sessionData.put( "exportsuccess", "" );
            sessionData = put_in_hash( sessionData );
 // Any request that is neither process=GETPAGE nor submit_flag=produce is treated as an export
 // submission.
 if ( !("GETPAGE".equals(getStringParameterValue( "process", "",Iupexport.IN))) && !("produce".equals(getStringParameterValue( "submit_flag", "", IN ))) )
 {
    // The parsed value is discarded; a missing or non-numeric enterpriseid throws here, and the
    // catch below returns sessionData.
    Integer.parseInt( String.valueOf( this.getSession( ).getValue( "enterpriseid" ) ) );
    String sessionid = getSession( ).getId( );
String filename            = new StringBuffer( ).append( Iupexport.EXPORTPATH ).append( sessionid ).
                                toString( );
    filename = new StringBuffer( ).append( filename ).append( File.separator ).
                   append( "exportobject.zip" ).toString( );
String folderdir="";
    // The folder is EXPORTPATH followed by the session id and a separator, so each session gets
    // its own directory.
    folderdir = new StringBuffer( ).append( Iupexport.EXPORTPATH ).append( sessionid ).toString( );
    folderdir = new StringBuffer( ).append( folderdir ).append( File.separator ).append( "" ).toString( );
            try
            {
                (new File(folderdir)).mkdir( );
            }
            catch(Exception ec)
            {
                Logger.debug( CLASS_ID,"Directory Create:"+ec,null);

            }

            // Empties the folder so that files from an earlier export in this session do not carry
            // over.
            recursiveDelete( (new File(folderdir)) );
            // numberrows is the total row count producePageData sent to the page; the loops below
            // check ref keys from 0 up to and including it.
            int    refmax=Integer.parseInt( getStringParameterValues( "numberrows" )[ 0 ] );
                    int i               = 0;
         Object objValue = null;
         int selecount=0;
     String    tempo        = null;
         for ( i = 0; i <= refmax; i++ )
         {
             objValue    = sessionData.get( "ref" + i );
             tempo       = (String) objValue;

             if ( objValue != null )
             {     selecount++;
                 Logger.debug( CLASS_ID,"Selected object id:"+tempo, null );
             }
         }
         // With nothing selected, the status becomes noobjectselected and the list page data is
         // returned instead of starting an export.
         if ( selecount==0)
         {
             getSession( ).putValue( "export_progress_status","noobjectselected");
             return sessionData;
         }
		getSession( ).putValue( "export_progress_status","start");
		// Seeds the progress text with zero of the selected count, for the progress page to read
		// from the session.
		getSession( ).putValue( "export_Progress_Message","0  of "+selecount+" Objects Exported");
         ArrayList sessionlist = new ArrayList( );
         for ( i = 0; i <= refmax; i++ )
         {
             objValue    = sessionData.get( "ref" + i );
             tempo       = (String) objValue;

             if ( objValue != null )
             {     sessionlist.add(tempo);
                 }
         }


         // The export list holds the selected module ids in row order; returning null marks this
         // path as different from the sessionData returned on every other path.
         getSession( ).putValue( "Export_object_List",sessionlist);
         return null;
 }
   else
 {
    // Makes producePageData keep the map, and the selections just recorded, while it rebuilds the
    // requested page.
    refreshpage = false;
 producePageData(); 
  return sessionData;
}
}
catch(Exception e)
        {
            Logger.error(CLASS_ID,"Exception:"+e.getMessage(),null);
            return sessionData;
        }
finally
{
    returnConnection(conn);
}

}

    String getTemplateName()
    {
        String templatename = "";

        // Gives the manage template while current_show_template holds its initial value of 1.
        if ((current_show_template==1) )
            templatename="Iup_export_manage.htmp";
       else
            templatename="Iup_export_manage_object.htmp";

       return templatename;
    }

    String getSubmitPage()
    {
        // Names the progress page that follows an export submission.
        return "Iupexportprogress";
    }

    String getCancelPage()
    {
        return "";
    }
  protected Object[] getAllowences()
  {
    // The responsibilities checked come from Iup, not from this class's own ALLOWED_RESPS.
    return Iup.ALLOWED_RESPS;
  }
}
