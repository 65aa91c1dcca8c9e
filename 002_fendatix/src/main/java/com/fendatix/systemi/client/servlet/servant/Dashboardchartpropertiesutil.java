/*
 * Loads the stored settings of one dashboard chart into a single HashMap of string keys and writes
 * that map back to the database. getChartPropertiesFromDB seeds the map with the dashboard,
 * presentation and user ids, then fills it from three readers: the property row (or its XML), the
 * presentation row, and the series columns. writePropertiesToDB sends the same keys back through a
 * stored procedure, an UPDATE of the presentation row and one UPDATE per series, then commits or
 * rolls back. The map is the state shared between readers and writers, so "seriesrows" and
 * "seriesNum" must be filled before the columns are written. Smaller helpers pick a dropdown
 * entry, map a panel name to an event and build an x-axis date pattern.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.util.GPFormatter;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Helper methods for reading and writing the chart properties
 * of a dashboard presentation.
 */
public class Dashboardchartpropertiesutil {

    /**
     * Tag passed to every Logger call in this class.
     */
    final static String CLASS_ID = "Dashboardchartpropertiesutil";

    /**
     * The ids are stored as strings so that getPropertyFromKey and the procedure parameters can
     * read them back unchanged. The column reader runs last because it reads any "seriesrows" list
     * already in the map before replacing it. An exception is logged and the partly filled map is
     * still returned, so callers must not take a returned map as complete.
     */
    static HashMap getChartPropertiesFromDB(
            Connection connection,
            int dashboardId,
            int presentationId,
            int userId,
            String entepriseId) {

        final HashMap propertyHash = new HashMap();

        // put the necessary keys to the hash address for this chart
        propertyHash.put("DASHBOARD_ID", "" + dashboardId);
        propertyHash.put("PRESENTATION_ID", "" + presentationId);
        propertyHash.put("USER_ID", "" + userId);

        // An exception thrown out of one reader skips every reader after it.
        try {
            readPresentationProperties(
                connection,
                propertyHash,
                dashboardId,
                presentationId,
                userId);
            readPresentations(connection, propertyHash, presentationId, entepriseId);        	
            readPresentationColumns(
                connection,
                propertyHash,
                dashboardId,
                presentationId);
        } catch (Exception ex) {
            Logger.error(CLASS_ID, "exception: " + ex, ex);
        };

        return propertyHash;
    } //getChartPropertiesFromDB(...)


///////////////////////////////////////////////////////////////
	static String getPropertyQueryStr(String strDashboardID, String strPresentID, String strUserID) {
///////////////////////////////////////////////////////////////
		String strSql = "SELECT BACKGROUND, BORDER_TYPE, BORDER_WIDTH, SCROLLER_RECORDS, PLOT_AREA_COLOR, "
			+" GRID_COLOR, GRID_SHOWING, "
			+" Y_LABLE_ROTATION, Y_TITLE_SHOWING, Y_TITLE_ROTATION, Y_TITLE_TEXT, Y_MIN, Y_MAX, Y_ORIGIN, "
			+" Y2_LABLE_ROTATION, Y2_TITLE_SHOWING, Y2_TITLE_ROTATION, Y2_TITLE_TEXT, Y2_MIN, Y2_MAX, "
			+" X_LABLE_ROTATION, X_TITLE_SHOWING, X_TITLE_ROTATION, X_TITLE_TEXT, X_MIN, X_MAX, "
			+" SORT_AXIS_NUM, SORT_ORDER, V_GRID_COLOR, V_GRID_SHOWING, "
			+" Y_LABLE_COLOR, Y_LABLE_FONT, Y_TITLE_COLOR, Y_TITLE_FONT, "
			+" Y2_LABLE_COLOR, Y2_LABLE_FONT, Y2_TITLE_COLOR, Y2_TITLE_FONT, "
			+" X_LABLE_COLOR, X_LABLE_FONT, X_TITLE_COLOR, X_TITLE_FONT, "
			+" OUTLINE_COLOR, XML "
			+ " FROM SI_PRESENTATION_PROPERTIES WHERE DASHBOARD_ID = '"+SQLHelper.stringQuote(strDashboardID)+"'"
			+ " AND PRESENTATION_ID = '"+SQLHelper.stringQuote(strPresentID)+"'"
			+ " AND USER_ID = '"+SQLHelper.stringQuote(strUserID)+"'";
	
		// The ids are compared as quoted string literals after SQLHelper.stringQuote, so this
		// builder serves both the int ids from readPresentationProperties and the String ids from
		// updateColumnPropertiesToDB.
		Logger.debug(CLASS_ID, "  chart property sql: " + strSql, null);
		return strSql;
	} //getPropertyQueryStr() 
    
	/**
	 * Reads only the first matching property row. When there is no row the map gets no "hasvalue"
	 * key and no property values, and callers can test for that key.
	 */
	static void readPresentationProperties(
			final Connection connection,
			final HashMap propertyHash,
			int dashboardId,
			int presentationId,
			int userId
			) {
			///////////////////////////////////////////////////////////////////

		String strSql = getPropertyQueryStr("" + dashboardId, "" + presentationId, "" + userId);

	    SQLHelper.executeQuery(
	        connection,
	        strSql,
	        new ResultHandler() {
	          public void handle(ResultSet resultSet) throws SQLException {
	            ResultSetMetaData rsmd = resultSet.getMetaData();

        	    // The column count comes from the metadata, so the copy loop below covers every
        	    // column named in getPropertyQueryStr, including XML itself.
        	    int columnCount = rsmd.getColumnCount();

	            if (resultSet.next()) {
	              String strName, strVal;
	              propertyHash.put("hasvalue", "true");
	              // A non-empty XML column takes precedence: the separate columns of the row are
	              // then ignored, and Dashboardchartutil.parseProperties fills the map from the
	              // XML instead.
	              String xmldata = resultSet.getString("XML");

	              if(xmldata == null || xmldata.length() == 0){
	                for (int i = 0; i < columnCount; i++) {
	                  // JDBC columns are 1-based, hence i + 1. Each value is stored under its
	                  // column name, so these keys match the ones the writers look up.
	                  strName = rsmd.getColumnName(i + 1);
	                  strVal = resultSet.getString(i + 1);
	                  propertyHash.put(strName, strVal);
	                } // for
	              }else{
	                Dashboardchartutil.parseProperties(xmldata, propertyHash);
	              }

	            } // next()
	          }
	        });
	  } // readPresentationProperties()

     ///////////////////////////////////////////////////////////////////
    static void readPresentations(
        final Connection connection,
        final HashMap propertyHash,
        int presentationId,
    	String enterpriseId
		) {
    ///////////////////////////////////////////////////////////////////

    	String strPresentSql =  "SELECT PRESENTATION_TYPE, DISPLAY_INTERVAL, DISPLAY_INTERVAL_TYPE, BASE_INTERVAL, PRESENTATION_NAME "
			+ " FROM SI_PRESENTATIONS WHERE PRESENTATION_ID = "+presentationId
    		+ "     AND ENTERPRISE_ID = '"+SQLHelper.stringQuote(enterpriseId)+"'";

    	// The presentation id is appended as a bare number, while the enterprise id is quoted
    	// through SQLHelper.stringQuote.
    	Logger.debug(CLASS_ID, "  present misc value sql: " + strPresentSql, null);

	    SQLHelper.executeQuery(
	        connection,
	        strPresentSql,
	        new ResultHandler() {
	          public void handle(ResultSet resultSet) throws SQLException {

	            // Only the first row is used. With no row the map keeps no presentation type or
	            // interval keys, and writePresentations then sees empty strings for them.
	            if (resultSet.next()) {
	              final String strPresType = resultSet.getString(1);

	              propertyHash.put("PRESENTATION_TYPE", strPresType);

	              propertyHash.put("DISPLAY_INTERVAL", resultSet.getString(2));
                    propertyHash.put(
                        "DISPLAY_INTERVAL_TYPE",
                        resultSet.getString(3));
	              // The name is stored under the lower-case key "presentname", not under its
	              // column name.
	              propertyHash.put("presentname", resultSet.getString(5));

	            } // next()
	          } // method
	        });
    } // readPresentations()


	/**
	 * Keeps readPropertyTable true, so series values already held in "seriesrows" override the
	 * values just read from the tables.
	 */
	static void readPresentationColumns(
        Connection connection,
        HashMap propertyHash,
        int dashboardId,
		int presentationId
		) {
    	readPresentationColumns(connection, propertyHash, dashboardId, presentationId, true);
	} //readPresentationColumns()
    

	/**
	 * Joins presentation columns with metric columns for axes 2 and 3 and builds one map per row
	 * in the ORDER BY sequence. The result replaces "seriesrows" and sets "seriesNum" to the row
	 * count as a string.
	 */
	static void readPresentationColumns(
        Connection connection,
        final HashMap propertyHash,
        int dashboardId,
		int presentationId,
		final boolean readPropertyTable
		) {
	///////////////////////////////////////////////////////////////////

    	String strSeriesSql =  "SELECT SI_METRIC_COLUMNS.USER_COLUMN_NAME, SI_PRESENTATION_COLUMNS.COLOR, " 
			+ " SI_PRESENTATION_COLUMNS.DISPLAY, SI_PRESENTATION_COLUMNS.DISPLAY_NAME, "    			   
			+ " SI_PRESENTATION_COLUMNS.METRIC_ID, SI_PRESENTATION_COLUMNS.PRESENTATION_ID, " 
			+ " SI_PRESENTATION_COLUMNS.COLUMN_SEQUENCE, SI_PRESENTATION_COLUMNS.PRESENTATION_COLUMN_ID, " 
			+ " SI_PRESENTATION_COLUMNS.PRESENTATION_TYPE "
			+ " FROM SI_PRESENTATION_COLUMNS, SI_DASHBOARD_PRESENTATIONS, SI_METRICS, SI_METRIC_COLUMNS "
			+ " WHERE SI_DASHBOARD_PRESENTATIONS.PRESENTATION_ID=SI_PRESENTATION_COLUMNS.PRESENTATION_ID " 
			+ " AND SI_PRESENTATION_COLUMNS.METRIC_ID=SI_METRICS.METRIC_ID "
			+ " AND SI_PRESENTATION_COLUMNS.METRIC_ID=SI_METRIC_COLUMNS.METRIC_ID "
			+ " AND SI_PRESENTATION_COLUMNS.COLUMN_SEQUENCE=SI_METRIC_COLUMNS.COLUMN_SEQUENCE "
			+ " AND SI_PRESENTATION_COLUMNS.AXIS_NUM in (2, 3) "
			+ " AND SI_DASHBOARD_PRESENTATIONS.DASHBOARD_ID="+dashboardId 
			+ " AND SI_DASHBOARD_PRESENTATIONS.PRESENTATION_ID="+presentationId
			+ " ORDER BY SI_PRESENTATION_COLUMNS.PRESENTATION_TYPE ASC, "
			+ "SI_PRESENTATION_COLUMNS.METRIC_ID ASC, "
			+ "SI_METRIC_COLUMNS.AXIS_NUM ASC, "
			+ "SI_PRESENTATION_COLUMNS.PRESENTATION_COLUMN_ID";

    	Logger.debug(CLASS_ID, "metric columns strSql: " + strSeriesSql, null);
        // Captured before the query because the handler overwrites "seriesrows" at its end;
        // reading it afterwards would return the new list.
        final ArrayList seriesProperty = (ArrayList)propertyHash.get("seriesrows");

		SQLHelper.executeQuery(
			connection, 
			strSeriesSql, 
            new ResultHandler() {
                public void handle(ResultSet comRs) throws SQLException { 
                	
                	ArrayList seriesrows = new ArrayList();
	            	int seriesNum = 0;
					
                    // Each row is numbered from 1, and that number is used both as "num" and as
                    // the position in the earlier list.
                    while (comRs.next()){
                		seriesNum++;
                		HashMap hashRows = new HashMap();
                		hashRows.put("num", ""+seriesNum);
                		hashRows.put("USER_COLUMN_NAME", comRs.getString(1));
						hashRows.put("METRIC_ID", comRs.getString(5));
						hashRows.put("PRESENTATION_ID", comRs.getString(6));
						hashRows.put("COLUMN_SEQUENCE", comRs.getString(7));
						hashRows.put("PRESENTATION_COLUMN_ID", comRs.getString(8));
						hashRows.put("COLOR", comRs.getString(2));
						// Null DISPLAY defaults to "T", and a null display name or type defaults
						// to an empty string. LINE_WIDTH has no table column, so it starts at "1".
						hashRows.put("DISPLAY", (comRs.getString(3)==null)?"T":comRs.getString(3) );
						hashRows.put("DISPLAY_NAME", (comRs.getString(4)==null)?"":comRs.getString(4) );
						hashRows.put("PRESENTATION_TYPE", (comRs.getString(9)==null)?"":""+comRs.getString(9) );
						hashRows.put("LINE_WIDTH", "1");

						// Rows are matched to the earlier list by position only. Example: an
						// earlier list of 3 and a query returning 4 rows gives rows 1 to 3 the
						// earlier color, display, name, type and width, while row 4 keeps its
						// table values. The seriesNum <= size test keeps seriesNum - 1 a valid
						// index.
						if (readPropertyTable && seriesProperty!=null && seriesProperty.size() > 0 && seriesNum <= seriesProperty.size()){
							HashMap prevSeries = (HashMap) seriesProperty.get(seriesNum-1);
							//If just added series, does not match. if needs, should add verify logic.
							hashRows.put("COLOR", prevSeries.get("COLOR"));
							hashRows.put("DISPLAY", prevSeries.get("DISPLAY"));
							hashRows.put("DISPLAY_NAME", prevSeries.get("DISPLAY_NAME"));
							hashRows.put("PRESENTATION_TYPE", prevSeries.get("PRESENTATION_TYPE"));
							hashRows.put("LINE_WIDTH", prevSeries.get("LINE_WIDTH"));
						} // if prevSeries != null(first time)

                		seriesrows.add(hashRows);

                	} // while comRs
                	
                    // With no rows this stores an empty list and "0", so writePresentationColumns
                    // then runs no updates and reports success.
                    propertyHash.put("seriesrows", seriesrows);
                    propertyHash.put("seriesNum", ""+seriesNum);
            	}
			});

    } // readPresentationColumns(..)

    /**
     * Writes the properties, the presentation row and the series columns, then commits only if all
     * three report success and rolls back otherwise. The commit and rollback only group these
     * writes when auto-commit is off on the connection. A false result from one write does not
     * stop the next, but an exception does and leaves the remaining flags false. An error from
     * commit gives false; errors from rollback are dropped.
     */
    static boolean writePropertiesToDB(Connection connection, HashMap propertyHash, int presentationId) {

        boolean isSuccessWrite = false;
        boolean isPropertyWriteSuccess = false;
        boolean isPresentWriteSuccess = false;
        boolean isColWriteSuccess = false;

		try {
            isPropertyWriteSuccess =
                writePresentationProperties(connection, propertyHash);
            // Only this write uses the presentationId argument; the procedure and column writes
            // take their ids from the map.
            isPresentWriteSuccess = writePresentations(connection, propertyHash, presentationId); 
            isColWriteSuccess =
                writePresentationColumns(connection, propertyHash);
        } catch (Exception ex) {
            Logger.error(CLASS_ID, "????? exception: " + ex, ex);
        } 
		finally{
            try {
                if (isPropertyWriteSuccess &&
                    isPresentWriteSuccess &&
                    isColWriteSuccess) {
                    Logger.debug(CLASS_ID + "????? ", "commited", null);
                    connection.commit();
                    isSuccessWrite = true;
                } else {
                    Logger.debug(
                        CLASS_ID + "????? ",
                        "rolled back",
                        null);
                    connection.rollback();
                }
            } catch (SQLException ey) {
            } // try

		} //finally

        return isSuccessWrite;
	} //writePropertiesToDB(..)



    /**
     * Serializes the whole map with Dashboardchartutil.buildChartPropXml and calls the procedure
     * prepared from si_relationships and PROCESS_CHART_PROPERTIES. Parameter k is bound to the
     * value for name k - 1 of si_relationships, so adding or moving a name means renumbering every
     * binding after it.
     */
    static boolean writePresentationProperties(
        Connection connection,
        HashMap propertyHash
		) {
    ///////////////////////////////////////////////////////////////////
		
        CallableStatement cs = null;
        boolean isSuccess = false;

        try {

			String xmlStr = Dashboardchartutil.buildChartPropXml(propertyHash);
			Logger.debug(CLASS_ID, "xmlStr: " + xmlStr, null);
            cs = connection.prepareCall(
				     Dashboardedit.prepareSQLQuery(si_relationships, PROCESS_CHART_PROPERTIES));
			
			// REGISTER PARAMETERS
			// IN parms
			cs.setString(1, getPropertyFromKey(propertyHash, "DASHBOARD_ID") );
			// Missing keys are bound as empty strings through getPropertyFromKey, never as null.
			cs.setString(2, getPropertyFromKey(propertyHash, "PRESENTATION_ID"));
			cs.setString(3, getPropertyFromKey(propertyHash, "USER_ID"));
			cs.setString(4, getPropertyFromKey(propertyHash, "BACKGROUND"));
			cs.setString(5, getPropertyFromKey(propertyHash, "PLOT_AREA_COLOR"));
			cs.setString(6, getPropertyFromKey(propertyHash, "BORDER_TYPE"));
			cs.setString(7, getPropertyFromKey(propertyHash, "BORDER_WIDTH"));
			cs.setString(8, getPropertyFromKey(propertyHash, "GRID_COLOR"));
			cs.setString(9, getPropertyFromKey(propertyHash, "GRID_SHOWING"));

			cs.setString(10, getPropertyFromKey(propertyHash, "Y_LABLE_ROTATION"));
			cs.setString(11, getPropertyFromKey(propertyHash, "Y_TITLE_ADJUST"));
			cs.setString(12, getPropertyFromKey(propertyHash, "Y_TITLE_SHOWING"));
			cs.setString(13, getPropertyFromKey(propertyHash, "Y_TITLE_ROTATION"));
			cs.setString(14, getPropertyFromKey(propertyHash, "Y_TITLE_TEXT"));
			cs.setString(15, getPropertyFromKey(propertyHash, "Y_MIN"));
			cs.setString(16, getPropertyFromKey(propertyHash, "Y_MAX"));

			cs.setString(17, getPropertyFromKey(propertyHash, "X_LABLE_ROTATION"));
			cs.setString(18, getPropertyFromKey(propertyHash, "X_TITLE_ADJUST"));
			cs.setString(19, getPropertyFromKey(propertyHash, "X_TITLE_SHOWING"));
			cs.setString(20, getPropertyFromKey(propertyHash, "X_TITLE_ROTATION"));
			cs.setString(21, getPropertyFromKey(propertyHash, "X_TITLE_TEXT"));

			// Positions 22 and 23 line up with the two threshold names and 24 and 25 with the
			// created-by and updated-by names, so these fixed values go to those parameters.
			cs.setString(22, "");
			cs.setString(23, "");
			cs.setString(24, "0");
			cs.setString(25, "0");

			// Position 26 is the xml parameter. Position 27, the comments parameter, is bound to
			// null.
			cs.setString(26, xmlStr);
			cs.setString(27, null);

			cs.setString(28, getPropertyFromKey(propertyHash, "X_MIN"));
			cs.setString(29, getPropertyFromKey(propertyHash, "X_MAX"));

			cs.setString(30, getPropertyFromKey(propertyHash, "Y_ORIGIN"));

			cs.setString(31, getPropertyFromKey(propertyHash, "Y2_LABLE_ROTATION"));
			cs.setString(32, getPropertyFromKey(propertyHash, "Y2_TITLE_ADJUST"));
			cs.setString(33, getPropertyFromKey(propertyHash, "Y2_TITLE_SHOWING"));
			cs.setString(34, getPropertyFromKey(propertyHash, "Y2_TITLE_ROTATION"));
			cs.setString(35, getPropertyFromKey(propertyHash, "Y2_TITLE_TEXT"));
			cs.setString(36, getPropertyFromKey(propertyHash, "Y2_MIN"));
			cs.setString(37, getPropertyFromKey(propertyHash, "Y2_MAX"));

			// Positions 38 and 39 line up with the sort axis and sort order names, so the sort
			// values read into the map are not passed as separate parameters here.
			cs.setString(38, null);
			cs.setString(39, null);

			cs.setString(40, getPropertyFromKey(propertyHash, "SCROLLER_RECORDS"));
            
			cs.setString(41, getPropertyFromKey(propertyHash, "V_GRID_COLOR"));
			cs.setString(42, getPropertyFromKey(propertyHash, "V_GRID_SHOWING"));
			cs.setString(43, getPropertyFromKey(propertyHash, "Y_LABLE_COLOR"));
			cs.setString(44, getPropertyFromKey(propertyHash, "Y_LABLE_FONT"));
			cs.setString(45, getPropertyFromKey(propertyHash, "Y_TITLE_COLOR"));
			cs.setString(46, getPropertyFromKey(propertyHash, "Y_TITLE_FONT"));
			cs.setString(47, getPropertyFromKey(propertyHash, "Y2_LABLE_COLOR"));
			cs.setString(48, getPropertyFromKey(propertyHash, "Y2_LABLE_FONT"));
			cs.setString(49, getPropertyFromKey(propertyHash, "Y2_TITLE_COLOR"));
			cs.setString(50, getPropertyFromKey(propertyHash, "Y2_TITLE_FONT"));
			cs.setString(51, getPropertyFromKey(propertyHash, "X_LABLE_COLOR"));
			cs.setString(52, getPropertyFromKey(propertyHash, "X_LABLE_FONT"));
			cs.setString(53, getPropertyFromKey(propertyHash, "X_TITLE_COLOR"));
			cs.setString(54, getPropertyFromKey(propertyHash, "X_TITLE_FONT"));

			cs.setString(55, getPropertyFromKey(propertyHash, "OUTLINE_COLOR"));

            // Positions 56 and 57 are the error code and error message outputs.
            cs.registerOutParameter(56, Types.NUMERIC);
            cs.registerOutParameter(57, Types.NUMERIC);

            cs.execute();

            // Success means only a returned error code of 0. Any exception, including one from
            // building the XML, leaves the result false.
            if (cs.getInt(56) == 0) {
                isSuccess = true;

            } // if
        } catch (Exception ex) {
            Logger.error(CLASS_ID, "????? exception: " + ex, ex);
		} finally {
            // Only the statement is closed; the connection stays open so the caller can commit or
            // roll back.
            SQLHelper.closeStatement(cs);
        } // try


        return isSuccess;
	} //writePresentationProperties(..)



    static boolean writePresentations(Connection connection, final HashMap propertyHash, int presentionID) {
	///////////////////////////////////////////////////////////////////

        boolean isSuccess = false;
        try {
			// getPropertyFromKey returns "" for a missing key, so these values are never null and
			// the string calls below can use them directly.
			final String presType = getPropertyFromKey(propertyHash, "PRESENTATION_TYPE");
			final String dispInterval = getPropertyFromKey(propertyHash, "DISPLAY_INTERVAL");
			final String dispIntervalType = getPropertyFromKey(propertyHash, "DISPLAY_INTERVAL_TYPE");

			HashMap intervalTypeFactor = SQLHelper.getLookupFactorMap(connection, "DISP_DASHBOARD_IN_TYPE");
			
			double loc_interval_factor = 1;
			// The interval type is looked up in the "DISP_DASHBOARD_IN_TYPE" factor map, and the
			// factor stays 1 when the type is absent. The cast expects the map to hold Double
			// values.
			if (intervalTypeFactor.get(dispIntervalType)!=null){
				loc_interval_factor = ((Double)intervalTypeFactor.get(dispIntervalType)).doubleValue();
			}
			int intDispInterval = 0;

			// Empty text leaves the interval at 0 instead of parsing it.
			if(dispInterval.length()>0)
				intDispInterval = Dashboardutil.getIntFromString(dispInterval);
			
			// BASE_INTERVAL is the int interval times a double factor, so it is written in double
			// form. Example: interval "15" with factor 60.0 gives '900.0', and an empty interval
			// gives '0.0'. The type is upper-cased, and this UPDATE targets SI_PRESENTATIONS_T,
			// not the SI_PRESENTATIONS table that readPresentations reads.
			String strPresentSql =  "UPDATE SI_PRESENTATIONS_T SET PRESENTATION_TYPE='"+SQLHelper.stringQuote(presType.toUpperCase())+"', "
				+"DISPLAY_INTERVAL='"+SQLHelper.stringQuote(dispInterval)+"', DISPLAY_INTERVAL_TYPE='"+SQLHelper.stringQuote(dispIntervalType)+"', "
				+" BASE_INTERVAL='"+intDispInterval*loc_interval_factor+"'"
				+" WHERE PRESENTATION_ID="+presentionID;

			Logger.debug(CLASS_ID, "update pres misc value sql: " + strPresentSql, null);

			isSuccess = SQLHelper.executeUpdate(connection, strPresentSql, false);

        } catch (Exception ex) {
            Logger.error(CLASS_ID, "????? exception: " + ex, ex);
		}
        
        return isSuccess;
	} //writePresentations()

	/**
	 * Re-runs the chart properties procedure with the values already stored, and only when the
	 * presentation has column rows and a property row exists for these ids. If either check finds
	 * nothing, the method neither commits nor rolls back.
	 */
	static void updateColumnPropertiesToDB(
		Connection connection,
        int dashboardId,
        String presentationId,
        String userId,
        String columnSequence) {
    ///////////////////////////////////////////////////////////////////

        boolean isPresColColExists = false;
        boolean isProcedureOK = false;
        final HashMap propertyHash = new HashMap();

        // fill the hash address with the necessary keys
        propertyHash.put("DASHBOARD_ID", "" + dashboardId);
        propertyHash.put("PRESENTATION_ID", presentationId);
        propertyHash.put("USER_ID", userId);

        String strSql;
        try {
            strSql = getPropertyQueryStr("" +  dashboardId, presentationId, userId);

            // A positive result from the two-argument executeQuery is taken to mean that rows were
            // found.
            if (SQLHelper.executeQuery(
		                   connection, "select 1 from si_presentation_columns where presentation_id = '" + SQLHelper.stringQuote(presentationId) + "'") > 0) {
                // if column rows exist in the relevant table for this presentation
                if (SQLHelper.executeQuery(connection, strSql) > 0) {
					
                    // Set before the reads, so an exception during reading or writing still leads
                    // to a rollback below.
                    isPresColColExists = true;
                    // read whatever values there are
                    int iPresentationId =
                        Dashboardutil.getIntFromString(presentationId);
                    readPresentationProperties(
                        connection,
                        propertyHash,
                        dashboardId,
                        iPresentationId,
                        Dashboardutil.getIntFromString(userId));
	                // Passes false so the series values come only from the column tables, not from
	                // any "seriesrows" list the property read may have placed in the map.
	                readPresentationColumns(
	                        connection,
	                        propertyHash,
	                        dashboardId,
							iPresentationId,   
							false);
                    // re-write them to their respective places
                    isProcedureOK =
                        writePresentationProperties(
                            connection,
                            propertyHash);
                }
            }
        }  catch (Exception ex) {
            Logger.error(CLASS_ID, "exception: " + ex, ex);
        } finally {
            try {
                if (isPresColColExists) {
                    if (isProcedureOK) {
                        Logger.debug(CLASS_ID + "????? ", "commited", null);
                        connection.commit();
                    } else {
                        Logger.debug(CLASS_ID + "????? ", "rolled back", null);
                        connection.rollback();
                    } // if
                } //if
            } catch (SQLException ex) {
            }
        } // try() for updateColumnPropertiesToDB

	} // updateColumnPropertiesToDB()

	//////////////////////////////////////////////////////////////////
	static String getPropertyFromKey(HashMap propHash, String k) {
    ///////////////////////////////////////////////////////////////////
		String tmp = "";

		// Maps a missing key or a null value to "" and any other value to its toString, so callers
		// can use string methods without checking for null.
		if (propHash.get(k) == null)
			return tmp;

		tmp = propHash.get(k).toString();
		return tmp;

	} //getPropertyFromKey()


	//////////////////////////////////////////////////////////////////
	static void setSelectedDropdownList(HashMap hashAddr, String listname, String listkey, String comparingvalue) {
	///////////////////////////////////////////////////////////////////
		ArrayList valueAL = (ArrayList)hashAddr.get(listname);
		// The list under listname must be present, or this throws a NullPointerException. Each
		// entry's "selected" is cleared first, then set to "selected" when its listkey value
		// matches comparingvalue ignoring case, so every matching entry is marked, not only the
		// first.
		for(int i=0; i<valueAL.size(); i++){
			HashMap hash = (HashMap) valueAL.get(i);
			String value = getPropertyFromKey(hash, listkey);
			hash.put("selected","");
			if (value.equalsIgnoreCase(comparingvalue)){
				hash.put("selected","selected");
				valueAL.set(i, hash);
			}
		}// for
		hashAddr.put(listname, valueAL);
		return;

	} //setSelectedDropdownList



	/**
	 * Writes one UPDATE per series, setting color, display, type and display name, and matches
	 * each row on metric, presentation, column sequence and presentation column id as quoted
	 * strings. "seriesrows" must hold at least as many maps as "seriesNum" says, and at least one
	 * when "seriesNum" is absent, because the count then defaults to 1.
	 */
	static boolean writePresentationColumns(Connection connection, final HashMap propHash) {
	///////////////////////////////////////////////////////////////////

        boolean isSuccess = true;
		// iterate for number of columns and write their prop. out
		int presentationColNum = 1; //default

		if (propHash.get("seriesNum") != null){
			presentationColNum = (Integer.valueOf(propHash.get("seriesNum").toString())).intValue();
		}

		boolean[] isColPropertyWriteSuccess = new boolean[presentationColNum];

		ArrayList seriesrows = (ArrayList) propHash.get("seriesrows");
		for(int i=0; i<presentationColNum; i++){
			String strSql = "";
            int iOrdinal = i;

			HashMap hashRows = (HashMap) seriesrows.get(i);
			String seriesColor = getPropertyFromKey(hashRows, "COLOR");
			String display = getPropertyFromKey(hashRows, "DISPLAY");
			String display_name = getPropertyFromKey(hashRows, "DISPLAY_NAME");
			String presentation_type = getPropertyFromKey(hashRows, "PRESENTATION_TYPE");

			strSql = "  color = '"+SQLHelper.stringQuote(seriesColor)+"', display = '"+SQLHelper.stringQuote(display)+"'";
			strSql += ", presentation_type = '"+SQLHelper.stringQuote(presentation_type)+"'";
			strSql += ", display_name = '"+SQLHelper.stringQuote(display_name)+"'";

			strSql = "update si_presentation_columns set "+strSql
                + " where metric_id = '" +  SQLHelper.stringQuote(getPropertyFromKey(hashRows, "METRIC_ID")) + "'"
				+ " and presentation_id = '"+SQLHelper.stringQuote(getPropertyFromKey(hashRows, "PRESENTATION_ID")) + "'"
				+ " and column_sequence = '"+SQLHelper.stringQuote(getPropertyFromKey(hashRows, "COLUMN_SEQUENCE")) + "'"
				+ " and presentation_column_id = '"+SQLHelper.stringQuote(getPropertyFromKey(hashRows, "PRESENTATION_COLUMN_ID")) + "'";

            Logger.debug(CLASS_ID, " update presentaion_columns sqlstr: " + strSql, null);
			isColPropertyWriteSuccess[iOrdinal] = SQLHelper.executeUpdate(connection, strSql);

		}
		// Every update runs before any result is checked, so one failed row does not stop the
		// later rows. The caller's rollback is what undoes them when one row fails.
		for(int i=0; i<presentationColNum; i++){
			if (!isColPropertyWriteSuccess[i]){
				isSuccess= false;
				break;
			}
		}

		return isSuccess;
	} // writePresentationColumns
	////////////////////////////////////////////////
	static  String getSubmitPanelPage(String whichpanel) {
	////////////////////////////////////////////////
		String targetEvent = "Dashboardchartpropertieschart";

		// Panel names are matched ignoring case, and whichpanel must not be null. "y2axis" shares
		// the y-axis event, and any unknown name falls back to the chart event.
		if(whichpanel.equalsIgnoreCase("chart")){
			targetEvent = "Dashboardchartpropertieschart";
		}else if(whichpanel.equalsIgnoreCase("grid")){
			targetEvent = "Dashboardchartpropertiesgrid";
		}else if(whichpanel.equalsIgnoreCase("yaxis")){
			targetEvent = "Dashboardchartpropertiesyaxis";
		}else if(whichpanel.equalsIgnoreCase("y2axis")){
			targetEvent = "Dashboardchartpropertiesyaxis";
		}else if(whichpanel.equalsIgnoreCase("xaxis")){
			targetEvent = "Dashboardchartpropertiesxaxis";
		}else if(whichpanel.equalsIgnoreCase("data")){
			targetEvent = "Dashboardchartpropertiesdata";
		}else if(whichpanel.equalsIgnoreCase("sort")){
			targetEvent = "Dashboardchartpropertiessort";
		}else if(whichpanel.equalsIgnoreCase("parentwindow")){
			targetEvent = "Submitdv";
		}

		return targetEvent;
	} //getSubmitPanelPage()

    //Builds the date/time format from a 4 digit code: the first two digits pick the date pattern,
    //the last two the time pattern, for the given locale index.
    //If both are none the date pattern is returned, if only one is none the other one.
	//////////////////////////////////////////////////////////////////
	public static String getXAxisDateFormat(String DateFormat, int loc){
	//////////////////////////////////////////////////////////////////
		String formats = "";
        try{
            // Null, empty and "0" all become "0000", which uses index 0 for both the date and the
            // time pattern.
            if (DateFormat == null || DateFormat.length()==0 || DateFormat.equals("0"))
                DateFormat = "0000"; //default
            
			// Any length other than 4 returns "". Example: "0102" selects date pattern row 1 and
			// time pattern row 2, and loc picks the column in each row. A non-numeric code or an
			// index out of range is logged and also returns "".
			if (DateFormat.length() == 4){
                String datefmt_str = DateFormat.substring(0,2);
                String timefmt_str = DateFormat.substring(2,4);
                String dfmt = GPFormatter.datePatterns[Integer.parseInt(datefmt_str)][loc];
                String tfmt = GPFormatter.timePatterns[Integer.parseInt(timefmt_str)][loc];
                if ( isNoneFormat(dfmt) && isNoneFormat(tfmt))
                    formats = dfmt;
                else if ( isNoneFormat(dfmt) && !isNoneFormat(tfmt) )
                    formats = tfmt;
                else if ( !isNoneFormat(dfmt) && isNoneFormat(tfmt) )
                    formats = dfmt;
                else
                    formats = dfmt + "  " + tfmt;
            }
        }catch(Exception ex){
            Logger.error(CLASS_ID, "exception: " + ex, ex);
        }// try

		return formats;
	} //getXAxisDateFormat()

	public static boolean isNoneFormat(String fmt){
		boolean retval = false;
		// Null, empty and any casing of "None" all count as no format.
		if (fmt == null || fmt.length()==0 || fmt.equalsIgnoreCase("None"))
			retval = true;
		
		return retval;
	}

    
	/**
	 * Procedure name handed to Dashboardedit.prepareSQLQuery together with si_relationships in
	 * writePresentationProperties.
	 */
	static String PROCESS_CHART_PROPERTIES = "SI_DASHBOARD_SV.process_chart_properties";    

	/** Parameter names of the chart properties procedure. */
	static String[] si_relationships = {
		"x_dashboard_id", "x_presentation_id", "x_user_id",
		"x_background", "x_plot_area_color", "x_border_type", "x_border_width", 
		"x_grid_color", "x_grid_showing", 

		"x_y_label_rotation", "x_y_title_adjust", "x_y_itle_showing", "x_y_title_rotation", "x_y_title_text", 
		"x_y_min", "x_y_max", 

		"x_x_label_rotation", "x_x_title_adjust", "x_x_itle_showing", "x_x_title_rotation", "x_x_title_text", 
		"x_threshold_high", "x_threshold_low", 

		"x_created_by", "x_last_updated_by", "x_xml", "x_comments" ,

		"x_x_min", "x_x_max", "x_y_origin",
		
		"X_Y2_LABLE_ROTATION", "X_Y2_TITLE_ADJUST", "X_Y2_TITLE_SHOWING", "X_Y2_TITLE_ROTATION",
		"X_Y2_TITLE_TEXT", "X_Y2_MIN", "X_Y2_MAX", "X_SORT_AXIS_NUM", "X_SORT_ORDER",
		"X_SCROLLER_RECORDS",
		
		"X_V_GRID_COLOR", "X_V_GRID_SHOWING",
		
		"X_Y_LABLE_COLOR", "X_Y_LABLE_FONT", "X_Y_TITLE_COLOR", "X_Y_TITLE_FONT",
		"X_Y2_LABLE_COLOR", "X_Y2_LABLE_FONT", "X_Y2_TITLE_COLOR", "X_Y2_TITLE_FONT",
		"X_X_LABLE_COLOR", "X_X_LABLE_FONT", "X_X_TITLE_COLOR", "X_X_TITLE_FONT",
		"x_outline_color",
		
		"x_error_code", "x_error_message"
	};	

	private static final int IN = 0, OUT = 1, INOUT = 2;
	
	
	
} //Dashboardchartpropertiesutil
