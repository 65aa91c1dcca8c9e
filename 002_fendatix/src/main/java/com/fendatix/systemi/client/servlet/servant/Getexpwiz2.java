/*
 * Builds the data for a popup expression-wizard page that lists the columns of the tables the
 * request names. producePageData starts from the session map and resolves the vendor application
 * id for the app_id parameter through getVendorId. For each parameter whose name contains "x_ddk",
 * it looks up that table's columns within the vendor and collects "table.column" entries under
 * "loop", the table names under "tableloop" and the total count under "number". SQL errors go
 * under "err_alert", and the connection is taken at the start and returned at the end.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import lombok.SneakyThrows;

public class Getexpwiz2 extends BaseFormProcessor {

    private Connection connection;

    PreparedStatement csmt = null;
    ResultSet rs = null;



    public Getexpwiz2() {
        super();
          setPopup(true);
    }


    HashMap producePageData()    {

        HashMap  pageData = super.getSessionData();


               pageData.put("ALR_MNG", "_on");

        SQLException pSQLex = null;


        try {
            connection = getDefaultConnection("Gettaskwizardpopup", false);

            String app = getStringParameterValue("app_id");
            // venid is null when no application row matches app_id, as getVendorId returns.
            String venid = getVendorId(connection, app);

            //get params
            Enumeration em = req.getParameterNames();

            String name_IO = null;
            int length = 0;
            Vector vector = new Vector();
            Vector namevector = new Vector();

            while (em.hasMoreElements()) {

                String ent_param = (String)em.nextElement();

                // Only parameters whose names contain "x_ddk" anywhere, for example "tbl_x_ddk2",
                // count as table selectors; all other parameters are skipped.
                if (ent_param.indexOf("x_ddk") != -1) {
                    csmt = connection.prepareStatement("select lower(column_name) col from si_columns c, si_tables t where t.table_id=c.table_id and upper(t.table_name)=upper(?) and t.vendor_application_id = ? order by column_name");
                    // Only the first value is used as the table name, and the query matches it
                    // case-insensitively through upper() on both sides.
                    String[] table = getStringParameterValues(ent_param);
                    csmt.setString(1, table[0]);
                    csmt.setString(2, venid);
                    HashMap hash1 = new HashMap();
                    hash1.put("value", table[0]) ;
                    namevector.add( hash1);


                    rs = csmt.executeQuery();

                    while (rs.next()) {


                        HashMap hash = new HashMap();
                        // The column name is lower-cased by the query, but the table keeps its
                        // submitted spelling, so table "Orders" with column "CUST_ID" gives
                        // "Orders.cust_id".
                        hash.put("value", table[0] + "." + rs.getString("col")) ;
                        // The counter runs across all selected tables, so it ends equal to the
                        // number of entries in vector.
                        length++;

                        vector.add( hash);
                    } //while
                    // Each table's statement and result set are closed before the next matching
                    // parameter prepares a new pair into the same fields.
                    SQLHelper.closeStatement(csmt);
                    SQLHelper.closeResultSet(rs);

                } // if

            }// while

            HashMap[] result = new HashMap[vector.size()];

            vector.copyInto(result);

            pageData.put("loop",result);
            HashMap[] dat = new HashMap[namevector.size()] ;
            namevector.copyInto(dat);
            pageData.put("tableloop",dat);
              // "default" is filled only when more than one table was selected; with zero or one
              // it is null.
              if (dat.length >1){
                    pageData.put("default",pageData);

                } else {
                pageData.put("default",null);
                }

            // The count is stored as text, for example "7" for seven columns.
            pageData.put("number", new Integer(length).toString());
            } catch (SQLException sqle) {

                pageData.put("err_alert", sqle);
            } //catch
            finally {
               SQLHelper.closeStatement(csmt);
               SQLHelper.closeResultSet(rs);

            }


        // The connection is returned after the try block, so it is also returned when an
        // SQLException was caught.
        returnConnection(connection);
        return pageData;
        }


        @SneakyThrows
        public String getVendorId(Connection connection, String appId ) {
               final StringBuffer rs = new StringBuffer(); 
               PreparedStatement statement = connection.prepareStatement("SELECT vendor_application_id FROM SI_ent_applications WHERE application_ID = ?");
               ResultSet resultSet = null;
               try {
                   statement.setString(1, appId);
                   resultSet = statement.executeQuery();
                   if( resultSet.next() ) {
                       rs.append( resultSet.getString(1) ); 
                   }
               } finally {
                   SQLHelper.closeResultSet(resultSet);
                   SQLHelper.closeStatement(statement);
               }
                             if( rs.length() == 0 ) return null; 
                             return rs.toString(); 
           }
    HashMap validateFormData() {

        return super.getSessionData();
    }

    String getTemplateName() {
        return "expression_wizard_2_template.htm";
    }

    String getSubmitPage() {
        return "";
    }

    String getCancelPage() {
        return "";
    }

}//end of class
