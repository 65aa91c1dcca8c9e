package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.interfaces.DataAccess;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpSession;

/**
 * This is class that provides support for building responsibilities list for
 * the given user.
 * Once responsibility list is built, it lists corresponding subsystem are
 * entered into a "tab-list" which can then be presented to a user. Of course
 * a correspoding template that provides the proper visualization control must
 * be used, but as long as template (of user interface parts) is done properly,
 * use of this class makes it so easy to provide the user inface.
 * <p>
 * To do so, a Map of responsibilities allowed for a given user is built.
 * Then, a corresponding section in page data is filled in.
 */
public final class   ResponsibilitiesHelper {

	
	// All system responsibilities...
	
	
    /**
     * Responsibility constant
     */
    public static final Integer   MANAGE_USERS = new Integer(10);

    /**
     * Responsibility constant
     */
    public static final Integer   MANAGE_ALERTS = new Integer(20);

    /**
     * Responsibility constant
     */
    public static final Integer   MANAGE_COMPANIES = new Integer(30);

    /**
     * Responsibility constant
     */
    public static final Integer   MANAGE_METRICS = new Integer(40);

    /**
     * Responsibility constant
     */
    public static final Integer   MANAGE_TASKS = new Integer(50);

    /**
     * Responsibility constant
     */
    public static final Integer   MANAGE_DASHBOARDS = new Integer(60);

    /**
     * Responsibility constant
     */
    public static final Integer   MANAGE_ONDEMAND = new Integer(70);

    /**
     * Responsibility constant
     */
    public static final Integer   MANAGE_PROCESSFLOW = new Integer(80);

    /**
     * Responsibility constant
     */
    public static final Integer   MANAGE_DATA = new Integer(90);

    /**
     * Responsibility constant
     */
    public static final Integer   MANAGE_ASSIGNMENTS = new Integer(100);

    /**
     * Responsibility constant
     */
    public static final Integer   USER_PROCESSFLOW = new Integer(110);

    /**
     * Responsibility constant
     */
    public static final Integer   MANAGE_DOCUMENTS = new Integer(120);

    /**
     * Responsibility constant
     */
    public static final Integer   USE_DOCUMENTS = new Integer(130);

    /**
     * Responsibility constant
     */
    public static final Integer   MANAGE_APPLICATION = new Integer(140);
    
    /**
     * Responsibility constant
     */
    public static final Integer   SETUP_OUTOF_OFFICE = new Integer(150);
    
    /**
     * Highest responsibility constant
     */
    public static final Integer  MAX_VALUE = SETUP_OUTOF_OFFICE;

    /**
     * Number of responsibilities represented in a row
     */
    public static final int   RESPS_IN_ROW = 3;
    
    /**
     * Responsibility ID key.
     */
    public static final String     HV_ID = "id";
    
    /**
     * Each table row in a list of responsibilities. It is an "array" of cells
     */
    public static final String     HV_ROW = "resp_row";

    /**
     * One Cell containing an entry for one responsibility, it contains
     * checkbox and identifying title. It's an element o the array denoted by
     * HV_ROW
     */
    public static final String     HV_COL = "one_resp";

    /**
     * Checkbox value. If it's "hidden" then template does not display a
     * checkbox and "checked" if it should be check marked.
     */
    public static final String     HV_CHECKBOX = "checkbox";

    /** Key used to save part containing Edit Profile and Manage Security fileds */
    public static final String     HV_PROFILE = "profile";

    /**
     * String prolog for "yes" values used in all other stuff
     */
    public static final String    RESP_PRFX = "resp_";
    
    /**
     * Combined with the class name, this suffix keys the responsibility grid cached in the
     * controller's private properties, which all sessions share; flushResps removes the entry.
     */
    private static final String   RESPS_CACHE_ID = ".AllowedSubs";
    private static final String     CLASS_ID = "ResponsibilitiesHelper";

    /**
     * Main method -- for given user id build responsibilities list. The build
     * list is saved into the given session under attribute name "allowance"
     *
     * @param   session    http session object
     * @param   pageData    place where page variables are kept
     * @param servant a servant whose connection pool must be used
     */
    public static void applyData( HttpSession   session, Map    pageData, BaseFormProcessor servant ) {
        // The allowance map is built once per session and then reused from the "allowance"
        // attribute.
        Map     allowance = (Map)session.getValue("allowance");
        if( allowance == null )
            allowance = buildAllowance(session,  servant );

        // Place collection of individual responsibilities' objects
        Iterator iter = allowance.keySet().iterator();
     		List tabs = new ArrayList( allowance.size() );
        while( iter.hasNext() ) {
            Object       resp = iter.next();
            Object      name = allowance.get(resp);
            // The page map itself is stored only as a non-null marker, e.g. "resp_10" for
            // MANAGE_USERS; a responsibility with a null name gets a null entry and no tab.
            pageData.put( RESP_PRFX + resp, (name != null) ? pageData : null );
            // If provided with the real name, the path to the proper subsystem
            // "tab" is correctly presented.
            if( name != null ) {
                Map t = new HashMap(2);
         		t.put("name", name);
                tabs.add(t);
            }
        }

        // if the user is not allowed to manage users, then a profile should
        // be shown.
       if( pageData.get(RESP_PRFX + MANAGE_USERS) == null )
           pageData.put( HV_PROFILE, pageData );
        
        // Place the tab list into the page data.
        pageData.put("tabs",tabs);

        // Without a portal link the standard logout marker is set; with one, the link and the sso
        // marker are set instead.
        String ssoExitResp = servant.getProperty("SINGLE_SIGNON_PORTAL_LINK", null );
		if (ssoExitResp == null)
       		pageData.put( "std_logout", pageData );
       	else {
       		pageData.put( "ssoExit", ssoExitResp );
       		pageData.put( "sso_enabled", pageData );
       	}

    }

    /**
     * Main method -- for given user id build responsibilities list. The build
     * list is saved into the given session under attribute name "allowance"
     *
     * @param   session    http session object
     * @param   servant    servant object used to obtain connection
     * @return   Map    responsibility ids mapped to their names
     */
    static Map buildAllowance( HttpSession   session,   final BaseFormProcessor servant ) {
     		Map allowance = new HashMap( 10 );    	
        Connection conn = null;
        try {
            conn = servant.getDefaultConnection(CLASS_ID, true );
        } catch( SQLException   e ) {
            Logger.error( CLASS_ID,
            "Could not obtain database connection:" + e.getMessage(), null);
            // Even on connection failure an empty map is cached in the session, so applyData does
            // not rebuild it for this session.
            session.putValue("allowance", allowance);
            return allowance;
        }
          // collect personal responsibilities for the given user id
        try {
            final String[]    documentPlace = new String[1];
            documentPlace[0] = null;

            Integer userId = (Integer)session.getValue("userid");

            // Without a "userid" attribute no query runs and an empty allowance is cached.
            if( userId != null )
	            SQLHelper.executeQuery( conn,
    	            
	               MessageFormat.format(servant.getDefaultDA().getQueryString("get_user_reponsibilities"), userId ),
        	       new ResultHandler() {
            	    public void handle( ResultSet   rs )
                	    throws SQLException {
                	    Map configuredResps = getConfiguredSubs(servant);
                  	while( rs.next() ) {
                  	    Integer resp_id = new Integer( rs.getInt(1) );
                            // An empty ALLOWED_SUBSYSTEMS configuration lets every responsibility
                            // through; otherwise only configured ids are kept.
                            if( configuredResps.size() == 0 || configuredResps.get(resp_id) != null ) {
                  	        allowance.put( resp_id, rs.getString(2) );
                  	        if( resp_id.equals( USE_DOCUMENTS ))
                  	            documentPlace[0] = rs.getString(2);
                            }
                  	  }
                    }
                });
            // A user with MANAGE_DOCUMENTS but not USE_DOCUMENTS also gets USE_DOCUMENTS;
            // documentPlace[0] is set to "My Documents" here, so that entry has a name and
            // applyData adds a tab for it.
            if (allowance.get(MANAGE_DOCUMENTS) != null &&
                    allowance.get(USE_DOCUMENTS) == null) {
                documentPlace[0] = "My Documents";
                allowance.put(USE_DOCUMENTS, documentPlace[0]);
            } else {
                documentPlace[0] = "My Documents";
            }
        } catch( Exception   e ) {
            Logger.error( CLASS_ID,
                "Can't build resp list, due " + e, null);
        } finally {
            servant.returnConnection( conn );
        }
        session.putValue("allowance", allowance);
        return allowance;
    }

    /**
     * Main method -- for building grid of responsibilities being allowed be
     * filtered responsibilities. This builds an appropriate Map --
     * corresponding to the structure of the HTML grid.
     *
     * @param   pageData    place where page variables are kept
     * @param   servant    servant object used to obtain connection
     * @param   allowance    responsibilities to be shown as checked
     */
    static void applyConfiguredResps( Map   pageData, final BaseFormProcessor servant, Map allowance ) {
        // The grid is built once per controller and shared by all users, so changes to
        // ALLOWED_SUBSYSTEMS, SI_RESPS or ENABLE_OUT_OF_OFFICE show only after flushResps.
        Object hv_rows = ((Dispatcher) servant.servlet).getController().getPrivateProperties().get( ResponsibilitiesHelper.class.getName() + RESPS_CACHE_ID );
        if( hv_rows ==  null ) {
            final Map     configuredResps = getConfiguredSubs( servant );
            final ArrayList  res = new ArrayList();
            Connection c = null;
            try {
                c = servant.getDefaultConnection(CLASS_ID, true );
            } catch( SQLException   e ) {
                Logger.error( CLASS_ID,
                "Cannot obtain connection " + e, null);
                return;
            }
            // Id 50 is MANAGE_TASKS, so the query keeps it out of the grid entirely.
            SQLHelper.executeQuery( c,
                "SELECT DISTINCT RESPONSIBILITY_ID, RESPONSIBILITY_NAME " +
                "FROM SI_RESPS " +
                "WHERE RESPONSIBILITY_ID <> 50", new ResultHandler() { 
                    public void handle( ResultSet   rs )
                        throws SQLException {
                        int inc = 0;
                        ArrayList row = new ArrayList();
                        // The flag is read only while the grid is built, not on each request.
                        final boolean _ENABLED="yes".equalsIgnoreCase( Controller.
                                getProperties().getProperty("ENABLE_OUT_OF_OFFICE") ); 
                                                                       
                        while( rs.next() ) {
                          Integer resp_id = new Integer( rs.getInt(1) ); 

                            if( ( configuredResps.size() == 0 ||
                                ( configuredResps.get(resp_id) != null ) ) ) {

                          	
													// skip MANAGE_COMPANIES, and SETUP_OUTOF_OFFICE unless out of office is enabled
													if(!( resp_id.equals(MANAGE_COMPANIES) 							
														 ||	(SETUP_OUTOF_OFFICE.equals(resp_id)&& !_ENABLED)
													
													)){
	              	        HashMap cell = new HashMap();
  	              	      cell.put( HV_ID, resp_id );
  	              	      cell.put( "title", rs.getString(2));
  	              	      cell.put( HV_CHECKBOX, "checkbox");
                  	      row.add( cell );
											// inc counts only cells actually added, so skipped
											// responsibilities do not leave gaps in a row.
											inc++;
                    	}
                            }
                            // Rows are closed after RESPS_IN_ROW cells, e.g. 7 shown
                            // responsibilities give two full rows and a third row.
                            if( inc >= RESPS_IN_ROW ) {
											inc = 0;
                    	HashMap cell = new HashMap();
                    	cell.put( HV_COL, row);
                    	res.add( cell );
                    	row = new ArrayList();
                            }
                        }
                        // A partial last row is padded with hidden cells, e.g. 1 real cell plus 2
                        // hidden ones; an empty result adds no row at all.
                        if( inc < RESPS_IN_ROW && inc > 0) {
                            while( inc < RESPS_IN_ROW ) {
                                HashMap cell = new HashMap();
                                cell.put( HV_CHECKBOX, "hidden" );
                                row.add( cell );
                                inc++;
                            }
                            HashMap cell = new HashMap();
                            cell.put( HV_COL, row);
                            res.add( cell );
                        }
                    }
                });
            servant.returnConnection( c );
	        hv_rows = res;
	        ((Dispatcher) servant.servlet).getController().getPrivateProperties().put( ResponsibilitiesHelper.class.getName() + RESPS_CACHE_ID, hv_rows );
        }

        // Rows, row maps, cell lists and cells are all cloned so that adding "checked" never
        // alters the cached shared grid.
        ArrayList rows = (ArrayList)((ArrayList)hv_rows).clone();
        for( int i =0; i < rows.size(); i++ ) {
            HashMap row = (HashMap)((HashMap)rows.get(i)).clone();
            rows.set( i, row );
            ArrayList rowData = (ArrayList)((ArrayList)row.get(HV_COL)).clone();
            row.put( HV_COL, rowData );
            for( int j=0; j < rowData.size(); j++ ) {
                HashMap data = (HashMap)((HashMap)rowData.get(j)).clone();
                rowData.set( j, data );
                // With a null allowance nothing is checked.
                if( allowance != null && allowance.get(data.get(HV_ID)) != null )
                    data.put( "checked", "checked" );
            }
        }
        pageData.put( HV_ROW, rows );
    }

    /**
     * Method that returns a map of configured responsibilities to filter the list.
     *
     * @param   servant    servant whose controller holds the configuration
     * @return   Map    configured responsibility ids; empty if none are configured
     */
    static Map getConfiguredSubs( BaseFormProcessor servant ) {
        final String     filteredResps =
            ((Dispatcher) servant.servlet).getController().getPrivateProperty("ALLOWED_SUBSYSTEMS");

        final Map     configuredResps = new HashMap();
        if( filteredResps != null ) {
            StringTokenizer st = new StringTokenizer(filteredResps, ",");
            while(st.hasMoreTokens()) {
                try {
                    // Tokens are trimmed, so "10, 20" yields ids 10 and 20.
                    configuredResps.put( Integer.valueOf(st.nextToken().trim()), "yes");
               		} catch(Exception  e) {
               		    // An unparsable token maps to id 0, which makes the map non-empty; e.g.
               		    // "abc" alone lets only id 0 through instead of every responsibility.
               		    configuredResps.put(new Integer(0),"0");
               		}
            }
        }
        return configuredResps;
    }

    /**
     * Check if the given user has a given responsibility.
     *
     * @param conn start database connection
     * @param userId user id
     * @param reponsibilityId responsibility id
     * @param servant servant whose data access object is used
     * @return true if the user has the responsibility
     */
    public static boolean hasResp( Connection conn, String userId, Integer reponsibilityId,
            BaseFormProcessor servant ) {
        return hasResp(conn, userId, reponsibilityId, servant.getDefaultDA());
    }

    /**
     * Check if the given user has a given responsibility.
     *
     * @param conn start database connection
     * @param userId user id
     * @param reponsibilityId responsibility id
     * @return true if the user has the responsibility
     */
    public static boolean hasResp( Connection conn, String userId, Integer reponsibilityId )  {
        try {
            // The data access driver is taken from the pool for this connection; if that lookup
            // fails, the result is false.
            return hasResp(conn, userId, reponsibilityId, Controller.getConnectionPool().getDataAccessDriver(conn));
        } catch (SQLException e) {
            Logger.error(CLASS_ID, "Error while getting data access driver.", null);
            return false;
        }
    } // hasResp(3)

    /**
     * Check if the given user has a given responsibility.
     *
     * @param conn start database connection
     * @param userId user id
     * @param resp responsibility id
     * @param da DataAccess object corresponding to SQL dialect used by the server connection pool
     * @return true if the user has the responsibility
     */
    public static boolean hasResp( Connection conn, String userId, Integer resp, DataAccess da )  {
        Statement st = null;
        ResultSet rs = null;
        boolean hasResponsibility = false;

        try{
            st = conn.createStatement();
            // userId must parse as an integer; a NumberFormatException is caught below, so the
            // result is false.
            String query = MessageFormat.format(da.getQueryString("is_responsibility_p2"), resp, new Integer(userId));
            rs = st.executeQuery(query);
            // The user has the responsibility if the query returns any row at all.
            if(rs.next()) {
                hasResponsibility= true;
            } else {
                hasResponsibility = false;
            }
            Logger.debug(CLASS_ID, "hasResp: " + hasResponsibility, null);
        } catch (Exception ex){
            // Building the log text parses userId again and may throw again; that second failure
            // is swallowed.
            try {
                Logger.error(CLASS_ID,
                        "hasResp: Exception for " + MessageFormat.format(da.getQueryString("is_responsibility_p2"), resp, new Integer(userId)), ex);
            } catch (Exception ex1) {
                // building the log message failed as well; nothing more to report
            }
        }
        finally {
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(st);
        }
        // Any exception leaves the result false.
        return hasResponsibility;
    }


    /**
     * This procedure refresh the list of allowed configured responsibilities.
     *
     * It just removes cache entry that keep the list of responsibilities
     * @param   servant    servant whose controller holds the cache
     */
    public static void flushResps( BaseFormProcessor servant ) {
       // The next applyConfiguredResps call rebuilds the grid from the database.
       try {
           ((Dispatcher) servant.servlet).getController().getPrivateProperties().remove( ResponsibilitiesHelper.class.getName() + RESPS_CACHE_ID );
       }
       catch (Exception e) {
           Logger.error(CLASS_ID,"Refresh responibility cache ",e);
       }
    }
}
