/*
 * Returns a one-column list of "region - manager" names for the corporate ids named in the input.
 * getManagers reduces the input to a set of ids with getListFromString, reads the whole
 * sales-manager table, and keeps the rows whose trimmed CORP_ID is in the set. When the input
 * holds no ids, the method returns null rather than an empty array, because results is assigned
 * only inside the branch that runs the query.
 */
package com.fendatix.systemi.ext.infolet;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.StringTokenizer;

/**
 * This infolet will display the Account Sales Managers 
 */
public class FSCGetSalesManagersList 
{
    private static final String CLASS_ID = "FSCGetSalesManagersList";
    
    public FSCGetSalesManagersList() 
    {
    }

    /**
     * Any exception is logged and rethrown. The finally block closes the result set and statement
     * and returns the connection whether or not the query ran.
     */
    public Object[][] getManagers(String corpNumbers) 
         throws Exception
    {   
        String[][] results = null;
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;               
        Logger.debug( CLASS_ID, "Inside getManagers Method", null );        
               
        try 
        {           
            int resultCount = 0;      
            ArrayList al = new ArrayList();

            HashSet hashSet = getListFromString(corpNumbers);
            if((hashSet != null) && (hashSet.size() >0))
            {
                StringBuffer sb = new StringBuffer();                       
    
                // The NAME column is the region and the trimmed manager joined by ' - '. There is
                // no WHERE or ORDER BY clause, so every row is read and the output order is
                // whatever the database returns.
                sb.append("SELECT region ||' - '|| trim(account_sales_manager) NAME, corp_id ");    
                sb.append("FROM MS_PCS_ACC_SALES_MANAGERS ");            
                                                                     
                conn = Controller.getConnectionPool().getTransactionalConnection( CLASS_ID );      
                stmt = SQLHelper.prepareStatement( conn, sb.toString() );                      
                rs = SQLHelper.executeQuery( conn, stmt );
    
                while ( rs.next() ) 
                {  
                    String corpCustomer = rs.getString("CORP_ID");
                    // A null CORP_ID is compared as "", so it matches only if a blank entry in the
                    // input put "" into the set.
                    if(hashSet.contains((corpCustomer == null ? "" :corpCustomer.trim())))  
                    {                       
                        String value = rs.getString(1);                                    
                        if ( value == null || rs.wasNull() ) 
                        {
                            value = "";  
                        }                              
                      
                        al.add(value);    
                    }    
                    resultCount ++;                   
                }
                Logger.debug( CLASS_ID, "RESULT SET SIZE IS " + resultCount ,null);  
                   
                int dataSize = al.size();
                Logger.debug( CLASS_ID, "DATA SIZE IS " + dataSize ,null);  

                // Each name is wrapped in its own single-element row, giving the shape
                // String[n][1].
                results = new String[dataSize][1];
                for(int i = 0; i < dataSize; i++)
                {
                   String val[] = new String[1];
                   val[0] = (String)al.get(i);
                   results[i] = val;
                }
            }
        } 
        catch ( Exception e ) 
        {            
            Logger.error( CLASS_ID, "An error occurred " + e, e );            
            throw e;
        } 
        finally 
        {
        SQLHelper.closeResultSet( rs );
            SQLHelper.closeStatement( stmt );        
        if(conn != null)
            Controller.getConnectionPool().returnConnection( conn );
        }            
        return results;      
    }
      

    /**
     * Splits on ';' and keeps the trimmed text before the first '-' of each entry. For example
     * "12-North; 34-South" gives {"12", "34"}. The separator is '-', not the ':' used by the
     * customer list, and an exception on one entry is swallowed.
     */
    private HashSet getListFromString(String value) 
    {      
        HashSet corpCustomers = new HashSet(100);          

        if(value == null || value.trim().length() == 0)      
            return corpCustomers;

        StringTokenizer stringtokenizer = new StringTokenizer(value.trim(), ";");

        while(stringtokenizer.hasMoreTokens()) 
        {
            try{
                StringTokenizer stringtokenizer1 = new StringTokenizer(stringtokenizer.nextToken(), "-");		        
                if(stringtokenizer1.hasMoreTokens()) 
                {			    
                    corpCustomers.add(stringtokenizer1.nextToken().trim());
                }
            }
            catch (Exception e) {
            }        
        }        
        
        return corpCustomers;
    }        

}
