/*
 * Turns a semicolon-separated list of corporate-customer entries into a two-column table of
 * customer id and a details string. getResultSet first reduces the input to a set of keys with
 * getListFromString, then runs one fixed query with no bind parameters over all customers and
 * keeps only the rows whose fsc_corporate_customer is in that set. The filtering happens in Java,
 * so every row of the join is fetched. Null or blank input skips the query and yields a zero-row
 * array.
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
 * This infolet will display 2 columns : Cust_Id & Customer_Details
 */
public class FSCGetCustomersList 
{
    private static final String CLASS_ID = "FSCGetCustomersList";
    
    public FSCGetCustomersList() 
    {
    }
     
    /**
     * Builds a String[n][2] of (cust_id, details) for the matching rows. Any exception is logged
     * and rethrown, and the finally block closes the result set and statement and hands the
     * connection back to the pool.
     */
    public Object[][] getResultSet(String corpCustomerNumbers) 
        throws Exception
    {    
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;               
        Logger.debug( CLASS_ID, "Inside getResultSet Method", null );        
        
        try 
        {                   
            // Counts every fetched row, not just the kept ones, and is used only in the debug log
            // below.
            int resultCount = 0;      
            ArrayList al = new ArrayList();
            
            HashSet hashSet = getListFromString(corpCustomerNumbers);
            // getListFromString never returns null, so an empty set is what skips the query and
            // leads to an empty result.
            if((hashSet != null) && (hashSet.size() >0))
            {
                StringBuffer sb = new StringBuffer();        

                sb.append("SELECT c1.cust_id, ");
                // The details string is cust_id, name, approval-level display value, the two LTB
                // requirements, the PCN manager, the sales manager and specification1, joined by '
                // - '.
                sb.append("c1.cust_id||' - '||c1.cust_name||' - '||b.displayed_value||' - ' || ");      
                sb.append("eol.ltb_order_requirement||' - '||eol.ltb_shipment_requirement||' - ' || ");      
                sb.append("u1.last_name||', '||u1.first_name||' ('|| u1.user_name||') - ' || ");                   
                // NVL2 yields 'Undefined' when u2.user_name is null, which the outer join below
                // produces for a customer with no matching sales manager.
                sb.append("NVL2(u2.user_name, u2.last_name ||', ' ||u2.first_name ||' ('||u2.user_name ||')' ,'Undefined') ||' - '||");
                sb.append("eol.specification1 AS cust_details , c1.fsc_corporate_customer ");
                                                         
                sb.append("FROM MS_PCN_CUSTOMER_FILTERS c1, MS_PCS_CUSTOMER_EOL_V eol, ");
                sb.append("SI_USERS_T u1, SI_USERS_T u2, ");
                sb.append("MS_QS_LOV_NAMES a, MS_QS_LIST_OF_VALUES_T b ");        
         
                sb.append("WHERE a.lov_id = b.lov_id ");        
                sb.append("AND   a.lov_name = 'MS_PCS_APPROVAL_LEVEL' ");        
                sb.append("AND   b.stored_value = eol.approval_level ");          
                sb.append("AND   u1.user_name = eol.account_pcn_manager ");
                // The Oracle (+) marker makes u2 optional, so customers without an account sales
                // manager row are still returned.
                sb.append("AND   u2.user_name(+) = eol.account_sales_manager ");          
                sb.append("AND   eol.cust_id = c1.cust_id ");        
                sb.append("AND   (ship_to_flg = 'Y' OR sold_to_flg = 'Y' OR bill_to_flg = 'Y')    ");    
                // Sorts on the second selected column, the details string, which starts with
                // cust_id.
                sb.append("ORDER BY 2");                                                   
                
                conn = Controller.getConnectionPool().getTransactionalConnection(CLASS_ID);
                stmt = SQLHelper.prepareStatement(conn, sb.toString());                
                rs = SQLHelper.executeQuery(conn, stmt);
                
                while (rs.next())
                {
                    String corpCustomer = rs.getString("fsc_corporate_customer");
                    
                    // A null corporate customer is compared as "". A blank entry in the input puts
                    // "" into the set, so such rows then match.
                    if(hashSet.contains((corpCustomer == null ? "" :corpCustomer.trim())))                    
                    {  
                        String column[] = new String[2];                                               
                        String value = rs.getString(1);

                        // Null columns become "", so neither cell in a row is ever null.
                        if (value == null || rs.wasNull() )
                        {
                            value = "";  
                        }
                        column[0] = value;
                        
                        value = rs.getString(2);
                        if (value == null || rs.wasNull() )
                        {
                            value = "";  
                        }
                        column[1] = value;
                                                
                        al.add(column);
                    }
                    resultCount ++;
                }
            }
            Logger.debug( CLASS_ID, "RESULT SET SIZE IS " + resultCount ,null);  
            
            int dataSize = al.size();
            Logger.debug( CLASS_ID, "DATA SIZE IS " + dataSize ,null);  
            // Copies the kept rows into a String array, which is returned as Object[][].
            String[][] results = new String[dataSize][2];
            for(int i = 0; i < dataSize; i++){
               results[i] = (String[])al.get(i);
            }
            return results;
        }
        catch (Exception e) 
        {            
            Logger.error( CLASS_ID, "An error occurred " + e, e );            
            throw e;
        } 
        finally 
        {
            SQLHelper.closeResultSet( rs );
            SQLHelper.closeStatement( stmt );        
            if(conn != null)
                Controller.getConnectionPool().returnConnection(conn);
        }
    }
    
    
    /**
     * Splits the input on ';' and keeps the trimmed text before the first ':' of each entry. For
     * example "C100:Acme; C200:Beta" gives {"C100", "C200"}. Duplicates collapse in the set, and
     * an exception on one entry is swallowed so the others still count.
     */
    private HashSet getListFromString(String cdsValues) 
    {      
        HashSet corpCustomers = new HashSet(100);          

        if(cdsValues == null || cdsValues.trim().length() == 0)      
            return corpCustomers;

        StringTokenizer stringtokenizer = new StringTokenizer(cdsValues.trim(), ";");

        while(stringtokenizer.hasMoreTokens()) 
        {
            try{
                StringTokenizer stringtokenizer1 = new StringTokenizer(stringtokenizer.nextToken(), ":");		        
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
