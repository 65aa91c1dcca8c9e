/*
 * Runs SQL text on the default connection from WorkFlowDBAccess and returns either a count or the
 * result rows as a list of column-name-to-string maps. Each method takes a connection, does its
 * work, logs and swallows any exception, and hands the connection back in a finally block.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * InfoletUtilSql.java provide query results got from DB
 */
public final class InfoletUtilSql extends WorkFlowDBAccess {
    static final String CLASS_ID="InfoletUtilSql";

    public InfoletUtilSql() {
    }
    
    /**
     * This method queries DB and returns the row count
     * @param sqlStr String
     * @return int (count number)
     */
    public int getRowNumber(String sqlStr) {   
        Logger.debug("InfoletUtilSql", "getRowNumber() query: "+sqlStr, null);
        int counts = 0;
        Connection c = null; 
        try
        {  
            c = getDefaultConnection(InfoletUtilSql.CLASS_ID, false);
            // The int comes straight from SQLHelper.executeQuery; on any exception counts stays 0,
            // so a failure and a zero count look the same to callers.
            counts = SQLHelper.executeQuery(c, sqlStr);         
        }
        catch (Exception e)
        {
            Logger.error(InfoletUtilSql.CLASS_ID, "exception: "+e, e);
        } 
        finally 
        { 
            // Runs even when getting the connection failed, so returnConnection can receive null.
            returnConnection(c);
            Logger.debug("InfoletUtilSql", "getRowNumber() numRows: "+counts, null);
        }        
        return counts;
    }

    /**
     * This method queries DB and returns 2d ArrayList
     * @param s String
     * @return result_2darrayList (a table)
     */
    public ArrayList getTableResults(String s)
    {        
        Logger.debug("InfoletUtilSql", "getTableResults() query: "+s,null);
        ArrayList result_2darrayList = new ArrayList();
        Connection c = null;
        Statement st = null;
        ResultSet rs = null;
        try
        {
            c = getDefaultConnection(InfoletUtilSql.CLASS_ID, false);
            st=c.createStatement();
            rs=st.executeQuery(s);
            ResultSetMetaData md = rs.getMetaData();
            int columnCount = md.getColumnCount();
            HashMap eachRow;
            while(rs.next()) { 
                eachRow = new HashMap();
                for(int i=1;i<=columnCount;i++)
                    eachRow.put(md.getColumnName(i), rs.getString(i));
                result_2darrayList.add(eachRow);
            }
        }
        catch(Exception e) {
            // After an exception the list holds whatever rows were read before it, possibly none.
            Logger.error(InfoletUtilSql.CLASS_ID, "exception: "+e, e);
        } finally {
            // The result set, then the statement, then the connection are released in that order,
            // whether or not the query succeeded.
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(st);
            returnConnection(c);
        }
        return result_2darrayList;
    }
}
