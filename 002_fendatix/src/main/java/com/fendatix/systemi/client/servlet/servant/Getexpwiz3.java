/*
 * Builds the data for a popup expression-wizard page that lists every column, with its type, of
 * each table named by the request. Unlike the step-two page, it treats every request parameter as
 * a table name and does not filter by vendor. It fills "loop" with "table.column" and "coltype"
 * pairs and "number" with their count. Any exception is stored under "err_alert".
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

public class Getexpwiz3 extends BaseFormProcessor {

    private Connection connection;

    PreparedStatement csmt = null;
    ResultSet rs = null;



    public Getexpwiz3() {
        super();
          setPopup(true);
    }


    HashMap producePageData()    {

        HashMap pageData = super.getSessionData();


          pageData.put("ALR_MNG", "_on");

        SQLException pSQLex = null;


        try {
            connection = getDefaultConnection("Gettaskwizardpopup", false);

            //get params
            Enumeration em = req.getParameterNames();

            String name_IO = null;
            int length = 0;
            Vector vector = new Vector();
            Vector namevector = new Vector();

            while (em.hasMoreElements()) {


                // Closes the pair left from the previous parameter before the fields are reused;
                // the last pair is closed in finally.
                SQLHelper.closeResultSet(rs);
                SQLHelper.closeStatement(csmt);
                csmt = connection.prepareStatement(
                "select lower(column_name) col, column_type  from si_columns c, si_tables t where t.table_id=c.table_id and upper(t.table_name)=upper(?) order by column_name");
                // Every parameter is used whatever its name, and only its first value. Tables with
                // that name from all vendors contribute columns.
                String[] table = getStringParameterValues( (String)
                     em.nextElement());
                csmt.setString(1, table[0]);


                rs = csmt.executeQuery();

                while (rs.next()) {

                    HashMap hash = new HashMap();
                    hash.put("value",
                             table[0] + "." + rs.getString("col"));
                    // For example, column "AMOUNT" of table "Orders" gives value "Orders.amount"
                    // with coltype taken as stored.
                    hash.put("coltype",rs.getString("column_type"));
                    length++;
                     vector.add( hash);
                } //while

           } // while

           HashMap[] result = new HashMap[vector.size()];

            vector.copyInto(result);

            pageData.put("loop",result);
            pageData.put("number", new Integer(length).toString());
        } catch (SQLException sqle) {

                pageData.put("err_alert", sqle);
            } //catch
            catch (Exception ex) {

                pageData.put("err_alert", ex);
            }
            finally {
                SQLHelper.closeStatement(csmt);
                SQLHelper.closeResultSet(rs);

            }


        // The connection is returned on both the success path and the exception paths.
        returnConnection(connection);
        return pageData;
        }



    HashMap validateFormData() {

        return super.getSessionData();
    }

    String getTemplateName() {
        return "expression_wizard_3_template.htm";
    }

    String getSubmitPage() {
        return "";
    }

    String getCancelPage() {
        return "";
    }

}//end of class
