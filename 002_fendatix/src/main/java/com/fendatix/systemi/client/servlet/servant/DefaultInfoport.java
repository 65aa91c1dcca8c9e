/*
 * Loads the rows for one infoport and turns each row into a display name, a link and a full name,
 * held in three parallel lists. fillDetails gets its SQL from getQuery, runs it through SQLHelper,
 * and keeps only the rows the scroller accepts. Each of those rows is converted according to the
 * infoport type. The sort settings and the record count are saved as XML by constructXML, read
 * back by parseXML and returned as a map by getDetails. setScroller must be called before
 * fillDetails, because with a null scroller no row is added.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.util.XmlStringParser;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import lombok.SneakyThrows;

class DefaultInfoport extends Infoport {

    /** sort-by parameter */
    protected String sortBy = "date";
    /** sort order parameter */
    protected String sortOrder = "desc";
    /** if the infoport should be sorted or not */
    protected boolean isSorted = false;

    /**
     * Parallel lists: at index i they hold the label, link and full name of the same result row.
     * They are appended to and are not cleared by any method here.
     */
    protected List rowNames;
    protected List rowLinks;
    protected List fullNames;

    protected String query;

    /**
     * Kept in the XML and in the details map. fillDetails does not read it; the scroller decides
     * which rows are kept.
     */
    protected int numOfRecords = 5;

    /** scroller object */
    protected ScrollHelper scroller;

    DefaultInfoport ( Infoport inf ) {
        super ( inf );
        rowNames = new ArrayList ();
        rowLinks = new ArrayList ();
        fullNames = new ArrayList ();
    }

    /**
     * Constructor method that takes in parameters for the default infoport
     */
    DefaultInfoport ( Infoport inf , boolean isSorted , String sortBy , String sortOrder , int numOfRecords ) {
        super ( inf );
        this.isSorted = isSorted;
        this.sortBy = sortBy;
        this.sortOrder = sortOrder;
        this.numOfRecords = numOfRecords;
        rowNames = new ArrayList ();
        rowLinks = new ArrayList ();
        fullNames = new ArrayList ();
    }

    /**
     * The heart of the Infoport...this methods fills the details for the
     * Infoport
     */
    @SneakyThrows
    public void fillDetails ( final Connection _connection , String fromDate , String toDate , final InfocenterTabs _tabs ) {

        // Other types read from the assigned items, so there is nothing to query without them.
        // Type 3 builds its query from the sort options instead.
        if ( assignedItems == null && type != 3 ) {
            return;
        }

        /*
         * get the SQL query
         */
        String sqlQuery = getQuery ( fromDate , toDate );

        // @SneakyThrows lets an SQLException from this call or from the handler reach the caller
        // without a throws clause.
        SQLHelper.executeQuery ( _connection , sqlQuery , new ResultHandler () {
            public void handle ( ResultSet rs ) throws SQLException {
                while ( rs.next () ) {
                    // scroller.next() is called once for each row read. Rows it rejects are read
                    // from the result set but not added to the lists.
                    if ( scroller != null && scroller.next () ) {
                        switch ( type ) {
                        // Dashboards: column 1 is the name and column 3 is the dashboard id.
                        // isPopupNeeded queries the database for every row through the same
                        // connection.
                        case 1:
                            rowNames.add ( rs.getString ( 1 ) ); // name
                            boolean popupNeeded = Dashboarddetails.isPopupNeeded ( _connection , rs.getInt ( 3 ) , -1 , -1 );
                            if ( popupNeeded ) {
                                // The random values make each generated URL different. For
                                // example, id 42, parent 7 and current 9 without a popup give
                                // Dashboardview?dashboardid=42&par=7&infocenid=9&inflg=true&random=0.53….
                                rowLinks.add ( new StringBuffer ().append ( "javascript:showPopup('Dashboardstart?dashboardid=" ).append ( String.valueOf ( rs.getInt ( 3 ) ) ).append ( "&par=" ).append ( _tabs.parentInfocenId ).append ( "&infocenid=" ).append ( _tabs.currInfocenId ).append (
                                        "&inflg=true&return=edit&random=" ).append ( String.valueOf ( Math.random () ) ).append ( "', 'instance" ).append ( String.valueOf ( Math.random () ) ).append ( "', 'Selectwindow', 1, 1, 'yes', 1, 0, 'yes', 'yes')" ).toString () );
                            } else {
                                //the popup is not needed, so directly view the
                                // dashboard
                                rowLinks.add ( new StringBuffer ().append ( "Dashboardview?dashboardid=" ).append ( rs.getInt ( 3 ) ).append ( "&par=" ).append ( _tabs.parentInfocenId ).append ( "&infocenid=" ).append ( _tabs.currInfocenId ).append (
                                        "&inflg=true&random=" ).append ( String.valueOf ( Math.random () ) ).toString () );
                            }
                            fullNames.add ( rs.getString ( 1 ) ); // description
                            break;
                        case 5:
                            // Column 4 is the name and column 3 is the id. processId stays -1, so
                            // the ternary adds nothing and the link is Pushinfolet?flag=1&id=<id>.
                            rowNames.add ( rs.getString ( 4 ) ); // name
                            long processId = -1;
                            String formURL = Controller.getProperty ( "PUSHFORM_SERVANT" );
                            if ( formURL == null ) {
                                rowLinks.add ( new StringBuffer ().append ( "Pushinfolet?flag=1&id=" ).append ( rs.getInt ( 3 ) ).append ( ( processId > 0 ) ? new StringBuffer ().append ( "&proc=" ).append ( processId ).toString () : "" ).toString () );
                            } else {
                                // When the PUSHFORM_SERVANT property is set, its value is used as
                                // a prefix and the id is appended directly, read as a long.
                                rowLinks.add ( new StringBuffer ().append ( formURL ).append ( rs.getLong ( 3 ) ).toString () );
                            }
                            fullNames.add ( rs.getString ( 4 ) ); // description
                            break;
                        case 6:
                            // Reports are read by column label, not by position. An enabled report
                            // 12 gives
                            // javascript:showPopupDetails('Reportsstart?REPORT_ID=12',12), and a
                            // disabled one gives "#".
                            int report_id = rs.getInt ( "report_id" );
                            String report_name = rs.getString ( "REPORT_NAME" );
                            String enable_status = rs.getString ( "REPORT_ENABLED" );
                            try {
                                if ( "Y".equals ( enable_status ) ) {
                                    String qry = new StringBuffer ().append ( "'Reportsstart?REPORT_ID=" ).append ( report_id ).toString ();
                                    rowLinks.add ( new StringBuffer ().append ( "javascript:showPopupDetails(" ).append ( qry ).append ( "'," ).append ( report_id ).append ( ")" ).toString () );
                                } else {
                                    rowLinks.add ( "#" );
                                }
                            } catch ( Exception e ) {
                                Logger.debug ( CLASS_ID , new StringBuffer ().append ( "exception in getting report row link..:" ).append ( e ).toString () , null );
                            }
                            rowNames.add ( rs.getString ( 1 ) ); // report name
                            fullNames.add ( rs.getString ( 1 ) );
                            break;
                        case 4:
                            // Alerts: column 2 is the alert id, for example
                            // Getalertsdata?Alertid=8&search1=.
                            rowNames.add ( rs.getString ( 1 ) );
                            rowLinks.add ( new StringBuffer ().append ( "Getalertsdata?Alertid=" ).append ( rs.getInt ( 2 ) ).append ( "&search1=" ).toString () );
                            fullNames.add ( rs.getString ( 1 ) ); //desc
                            break;
                        case 3:
                            // Tasks: column 3 is the task id and column 4 is the instance id. The
                            // remaining search parameters are sent empty.
                            rowNames.add ( rs.getString ( 1 ) ); // name
                            rowLinks.add ( new StringBuffer ().append ( "Editmytasks?x_task_id=" ).append ( rs.getInt ( 3 ) ).append ( "&x_task_instance_id=" ).append ( rs.getInt ( 4 ) ).append ( "&search_name=&m=&d=&y=&opt=0&flg=INF" ).toString () );
                            fullNames.add ( rs.getString ( 1 ) ); //desc
                            break;
                        case 7:
                            // Uses columns 4, 8 and 7 as request parameters and column 3 as the
                            // popup's second argument. Types not listed in the switch add no rows.
                            rowNames.add ( rs.getString ( 1 ) );
                            rowLinks.add ( new StringBuffer().append("javascript:showPopup('Myactionsgetparampopup?CORRECTIVE_ACTION_ID=").append(rs.getString(4)).append("&ACTION_TYPE_ID=").append(rs.getString(8)).append("&PARAMETER_FLAG=").append(rs.getString(7)).append("&ALERT_MSG=INIT',").append(rs.getString(3)).append(", 'Parameters', 450,\t250, 'yes', 400, 200, 'yes',\t'yes')").toString());
                            fullNames.add ( rs.getString ( 1 ) ); //desc
                            break;
                        }//end switch
                    }//end of if
                } //end while
            } //end overridden
        } );//end AnonymousInnerclass
    }

    /**
     * Method that returns the query
     */
    String getQuery ( String fromDate , String toDate ) {
        // Only type 3 passes sortBy and sortOrder to the query. Every other type passes
        // assignedItems in their place.
        if ( type == 3 ) {
            //MYTASKS, sort options apply
            return InfocenterHelper.getItemQuery ( type , fromDate , toDate , filterExpr , sortBy , sortOrder , infoportId );
        } else {
            return InfocenterHelper.getItemQuery ( type , fromDate , toDate , assignedItems , filterExpr , infoportId );
        }
    }

    /**
     * Sorts assignedItems in place, ascending, using RowSorter. It logs each item as
     * infoportId:itemId:displayOrder:itemType before and after the sort.
     */
    public void sortAssignedItems () {
        if ( assignedItems == null ) return;
        Logger.debug ( CLASS_ID , "sorting assigned items..." , null );
        for ( int k = 0 ; k < assignedItems.size () ; k++ ) {
            AssignedItem ai = ( AssignedItem ) assignedItems.get ( k );
            Logger.debug ( CLASS_ID , new StringBuffer ().append ( "id;" ).append ( ai.infoportId ).append ( ":" ).append ( ai.itemId ).append ( ":" ).append ( ai.displayOrder ).append ( ":" ).append ( ai.itemType ).toString () , null );
        }
        Collections.sort ( assignedItems , new RowSorter ( "asc" ) );
        Logger.debug ( CLASS_ID , "after sort..." , null );
        for ( int k = 0 ; k < assignedItems.size () ; k++ ) {
            AssignedItem ai = ( AssignedItem ) assignedItems.get ( k );
            Logger.debug ( CLASS_ID , new StringBuffer ().append ( "id;" ).append ( ai.infoportId ).append ( ":" ).append ( ai.itemId ).append ( ":" ).append ( ai.displayOrder ).append ( ":" ).append ( ai.itemType ).toString () , null );
        }
    }

    /**
     * Parse xml
     */
    void parseXML () {
        // The superclass parse runs first; the tags below are then read from the same xml string.
        super.parseXML ();
        ArrayList lvList = new ArrayList ();
        lvList.add ( "isSorted" );
        lvList.add ( "orderBy" );
        lvList.add ( "order" );
        lvList.add ( "numOfRecords" );
        XmlStringParser xsp = new XmlStringParser ( lvList );
        HashMap hm = null;

        try {
            xsp.read ( xml );
            hm = xsp.getHMap ();
        } catch ( Exception e ) {
            // If reading fails, hm stays null. The next block then throws, catches and logs the
            // error, and the current field values are kept.
            Logger.error ( CLASS_ID , "xml parse exception.." , null );
        }

        try {
            // A missing isSorted tag gives false, and missing orderBy or order tags give null. A
            // non-numeric numOfRecords throws only after the first three fields are already set.
            isSorted = Boolean.parseBoolean ( ( String ) hm.get ( "isSorted" ) );
            sortBy = ( String ) hm.get ( "orderBy" );
            sortOrder = ( String ) hm.get ( "order" );
            if ( hm.get ( "numOfRecords" ) != null ) numOfRecords = Integer.parseInt ( ( String ) hm.get ( "numOfRecords" ) );

        } catch ( Exception e ) {
            Logger.error ( CLASS_ID , new StringBuffer ().append ( "exception parsing sort xml:" ).append ( e ).toString () , null );
        }
    }

    void constructXML () {
        // Appends to the existing xml instead of replacing it. The tag names match those parseXML
        // reads; for example, the defaults give
        // <isSorted>false</isSorted><orderBy>date</orderBy><order>desc</order><numOfRecords>5</numOfRecords>.
        xml = xml.concat ( "<xmlinfo>" );
        xml = xml.concat ( "<sortinfo>" );
        xml = xml.concat ( "<isSorted>" );
        xml = xml.concat ( String.valueOf ( isSorted ) );
        xml = xml.concat ( "</isSorted>" );
        xml = xml.concat ( "<orderBy>" );
        xml = xml.concat ( sortBy );
        xml = xml.concat ( "</orderBy>" );
        xml = xml.concat ( "<order>" );
        xml = xml.concat ( sortOrder );
        xml = xml.concat ( "</order>" );
        xml = xml.concat ( "<numOfRecords>" );
        xml = xml.concat ( new StringBuffer ().append ( numOfRecords ).append ( "" ).toString () );
        xml = xml.concat ( "</numOfRecords>" );
        xml = xml.concat ( "</sortinfo>" );
        // The layout XML goes inside the same root element, after sortinfo.
        xml = xml.concat ( layoutXML () );
        xml = xml.concat ( "</xmlinfo>" );
    }

    /**
     * Method that constructs a map from the xml string
     */
    HashMap getDetails () {
        // Uses the same keys as the XML tags, with the boolean and the count boxed.
        HashMap hm = new HashMap ();
        hm.put ( "isSorted" , new Boolean ( isSorted ) );
        hm.put ( "orderBy" , sortBy );
        hm.put ( "order" , sortOrder );
        hm.put ( "numOfRecords" , new Integer ( numOfRecords ) );
        return hm;
    }

    /**
     * Returns the list itself, so changes the caller makes are seen by this object.
     */
    public List getRowNames () {
        return rowNames;
    }

    public List getRowLinks () {
        return rowLinks;
    }

    public List getFullNames () {
        return fullNames;
    }

    public void setScroller ( ScrollHelper in_scroller ) {
        this.scroller = in_scroller;
    }

    public void logDetails () {
        Logger.debug ( CLASS_ID , new StringBuffer ().append ( "sortby:" ).append ( sortBy ).append ( ", sortorder:" ).append ( sortOrder ).toString () , null );
        Logger.debug ( CLASS_ID , new StringBuffer ().append ( "num of records:" ).append ( numOfRecords ).toString () , null );
        // The three counts are equal when every kept row added one entry to each list.
        Logger.debug ( CLASS_ID , new StringBuffer ().append ( "#rows:" ).append ( rowNames.size () ).append ( ", #links:" ).append ( rowLinks.size () ).append ( ", #fnames:" ).append ( fullNames.size () ).toString () , null );
        Logger.debug ( CLASS_ID , "-------------------------------" , null );
    }
}
