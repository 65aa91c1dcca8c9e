/*
 * Shows extra details for one document instance in a popup. A named query is formatted with the
 * instance_id parameter and run once. Each resource key starting with "column." gives the result
 * column to read, and the value is stored under the rest of the key. Blank or null values become
 * "-". A fresh map is returned instead of session data.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.ResourceBundle;

public class Docmoredetails extends BaseFormProcessor {
   static final String CLASS_ID = "Docmoredetails";
   static final String N_CONTENT = ".content";
   static final String EDMS = "edms";

   public Docmoredetails()
    {
        setPopup(true);
    }


 /*---------------------------------------------------------------------------
        *
        *  method producePageData
        *
        */
 public HashMap producePageData() {
    HashMap hmReturn = new HashMap();
    // convert the query id into query
    String query = SQLHelper.getQuery("dms_more_doc_details");

    // A missing instance_id gives -1; a non-numeric value throws here, outside the try block, so
    // the exception is not caught below.
    query =  MessageFormat.format(query, new Object[] {
                   new Integer (getStringParameterValue("instance_id", "-1", 0))
                   });
    Logger.debug(CLASS_ID,"executing query:"+query,null);

    final HashMap hmResult = hmReturn;
    Connection con = null;
    try {
        con = getDefaultConnection(CLASS_ID,false);
        final ResourceBundle prb = getResource();

        /* call this API to execute the query */
        SQLHelper.executeQuery (con, query,  new ResultHandler() {

            public void handle (final ResultSet rset) throws SQLException {

                // Only the first row is read, and no row leaves the map empty.
                if (rset.next()) {
                    if (prb != null) {
                    Enumeration enumeration = prb.getKeys() ;
                        while(enumeration.hasMoreElements()){
                        String key = (String) enumeration.nextElement();
                            // Example: key column.author with value AUTHOR_NAME reads column
                            // AUTHOR_NAME into entry "author" (substring(7) drops "column.").
                            if(key.startsWith("column.") )  {
                                try {
                                    String colData = null;
                                    colData = rset.getString(prb.getString(key) ) ;
                                    if((colData == null) ||(!(colData.trim().length() > 0)))
                                         hmResult.put(key.substring(7), "-");
                                    else
                                        hmResult.put(key.substring(7), colData);
                                } catch (SQLException sqle) {
                                    // A column the result lacks is logged and skipped; the other
                                    // keys still fill.
                                    Logger.error(CLASS_ID,"exception occured fetching column info for "+prb.getString(key)+":", null);
                                }
                            }
                        }

                    }
                }
            }
       });

    }
    catch(Exception e) {
        // Failures are logged only, so the caller receives whatever entries were collected,
        // possibly none.
        Logger.error(CLASS_ID,"An exception occured while fecthing more doc details",e);
    }
    finally {
        if (con != null) {
            returnConnection(con);
        }
    }
    return hmReturn;
    }

    public HashMap validateFormData() {
        return null;
    }




    /*---------------------------------------------------------------------------
        *
        * method getTemplateName
        *
        */
    String getTemplateName() {
        return "doc_more_details.htm";
    }



    String getSubmitPage() {
    return null;
    }

    String getCancelPage() {
    return null;
    }
 }
