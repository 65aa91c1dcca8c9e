package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * First popup step of the expression wizard. It lists the tables of the application's vendor whose
 * names match the optional search mask, leaving out tables already named in the incoming
 * expression.
 */
public class Getexpwiz1 extends BaseFormProcessor {

    private Connection connection;

    PreparedStatement csmt = null;
    ResultSet rs = null;
    boolean LIST_FLAG=false;
    HashMap PAR_HASH;
    int length;

    public Getexpwiz1() {
        super();
        setPopup(true);
    }


    HashMap producePageData() {
        HashMap pageData = super.getSessionData();


        // The session map is reused across requests, so it is emptied first to keep old keys from
        // reaching the template.
        pageData.clear();




        pageData.put("ALR_MNG", "_on");

        Vector loop = null;
        // Default expression shown when the request carries none; preparelist overwrites it with
        // the submitted value.
        pageData.put("expression", "from");

        String table_name_mask[] = null;
        // Only the first search_name value is used as the mask.
        String[] names = getStringParameterValues("search_name");

        if (names != null) {
            table_name_mask = new String[1];
            table_name_mask[0] = names[0];
        } else {
            table_name_mask = null;
        }
        pageData.put("app_id", getStringParameterValue("app_id"));

        try {

            try {
                connection = getDefaultConnection("Gettaskwizardpopup",
                                                  false);


                String sql;
                if (table_name_mask != null) {
                    if ("".equals(table_name_mask[0])) {
                        // An empty search box becomes a match-all LIKE pattern.
                        table_name_mask[0] = "%%";;
                    }
                    sql = "select lower(table_name) tab from si_tables where vendor_application_id = " +
                          "(select vendor_application_id from si_ent_applications where application_id=?" +
                          ")" +
                          " and  upper(table_name) like upper(?) " +
                          " order by table_name";
                } else {
                    sql = "select lower(table_name) tab from si_tables where vendor_application_id = " +
                          "(select vendor_application_id from si_ent_applications where application_id=?" +
                          ")" +
                          "   order by table_name";

                }

                csmt = connection.prepareStatement(sql);
                csmt.setString(1, getStringParameterValue("app_id"));
                if (table_name_mask != null) {
                    // '*' becomes the SQL wildcard and '+' a space, so "emp*" searches as "emp%".
                    // upper() on both sides makes the match case-insensitive.
                    csmt.setString(2, table_name_mask[0].replace('*', '%').replace('+', ' '));
                }
                rs = csmt.executeQuery();
                // Must run before the result loop, because checkfromlist reads the PAR_HASH and
                // length it fills.
                preparelist(pageData);
                if (names != null) {
                    pageData.put("search_name",
                                 names[0].replace('*', '%').replace('+', ' '));
                }
            } catch (SQLException sqle) {
            }

        } catch (Exception e) {
        }

        Vector vector = new Vector();

        try {
            while (rs.next()) {
                // Tables already present in the expression are not offered again.
                if (!checkfromlist(rs.getString("tab"))) {

                    HashMap hash = new HashMap();

                    hash.put("value", rs.getString("tab"));

                    vector.add(hash);
                }
            }

        } catch (SQLException sqle) {
            pageData.put("err_alert", sqle);
        } finally {
            SQLHelper.closeStatement(csmt);
            SQLHelper.closeResultSet(rs);
        }


        HashMap[] result = new HashMap[vector.size()];

        vector.copyInto(result);
        pageData.put("loop", result);

        returnConnection(connection);
        return pageData;
    }

    //check in the list
      boolean checkfromlist(String tab) {


            LIST_FLAG = false;
            if( LIST_FLAG) return false;


            String str ;
                  // Entry 0 holds the first token taken by the second tokenizer and is not
                  // compared. Entries 1 to length-1 are the listed names. For "from emp,dept"
                  // these are "1"="emp" and "2"="dept", with length 3.
                  for( int i= 1 ; i<=length - 1; i++) {
                       // When the loop runs, a null table name counts as listed, so it is never
                       // offered.
                       if(tab == null) return true;
                   if( PAR_HASH == null) return true;
                   str =  ( String )PAR_HASH.get(i+"");

                   if(tab.equals(str)) return true;
                  }
        return false;

    }


      // parses the expression parameter into PAR_HASH and the names list
      void preparelist(HashMap pageData) {
          String[] expression = getStringParameterValues("expression");
          PAR_HASH    = new HashMap();
          this.length = 0;
           Vector fnamlist = new Vector();
          StringTokenizer st ;
          StringTokenizer st2;
          // Without an expression parameter, length stays 0 and checkfromlist filters nothing.
          if( expression != null) {
              String p_expression = expression[0];
              pageData.put("expression",p_expression);
              // Tokens are split on spaces and commas.
              st = new StringTokenizer(p_expression," ,");
              int i = 0;
              if(p_expression.equals("from")) {
                LIST_FLAG = false;
                 }
              else {

                 while (st.countTokens() > 0){
                     LIST_FLAG = true;
                     String col = st.nextToken();

                     // Keys are the token index as a string, the same form checkfromlist looks up.
                     PAR_HASH.put( i+"",col);
                     if(i == 0 ) {
                       st2 = new StringTokenizer(p_expression,"from ");
                       PAR_HASH.put( i+"",st2.nextToken());
                     }
                      else {
                        HashMap h = new HashMap() ;
                        h.put("name",col);
                        fnamlist.add(h) ;
                      }

                      i++;
                    }// while
                } // else
                // length counts every token, including entry 0.
                this.length = i;
            }//close expression

          else { LIST_FLAG = false;
          }


           // names_list holds the tokens after the first, one map with "name" per token.
           HashMap[] Array = new HashMap[fnamlist.size()] ;
           fnamlist.copyInto(Array);
           pageData.put("names_list", Array);

       }

    HashMap validateFormData() {

        return super.getSessionData();
    }

    String getTemplateName() {
        return "expression_wizard_1_template.htm";
    }

    String getSubmitPage() {
        return "";
    }

    String getCancelPage() {
        return "";
    }

}//end of class
