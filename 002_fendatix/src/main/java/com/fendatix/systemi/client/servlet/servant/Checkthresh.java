/*
 * Shows, in a paged popup, a threshold's name and the dependencies whose object end date is null
 * or not before the requested end date. producePageData first sets up paging with put_scroll,
 * since put_in_list consults the shared scroller for every row. It then fetches the name with
 * put_in and the dependency rows with put_in_list. The column arrays decide which result columns
 * are copied into the page map, each under an "x_" prefixed key. Errors are not thrown; the
 * exception itself is stored under "err_alert" for the template.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundDate;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

public class Checkthresh extends BaseFormProcessor {

    public Checkthresh() {
        setPopup(true);
        // The scroller is created once per instance and shared by put_scroll and put_in_list, so
        // paging state must be set before rows are read.
        scroller = new ScrollHelper(5, 5);
    }

    /** Main data code goes here. */
    HashMap producePageData() {
        Connection co = null;
        HashMap hm = getSessionData();
        hm = put_scroll(hm);

        try {
            co = getDefaultConnection("Getcopymetrics", false);
            AroundDate.formatDateFromString(getStringParameterValue("x_end_date"));
            hm.put("x_threshold_id", getStringParameterValue("x_threshold_id"));
            // put_in stores the single threshold_name value as "x_threshold_name".
            hm = put_in(hm, co, "select threshold_name from si_threshold_v where threshold_id=" + sqlLiteral(getStringParameterValue("x_threshold_id")), columnnames);
            // Rows are kept when object_end_date is null or on or after x_end_date, parsed with
            // the 'MM DD YY HH24:MI' pattern. The list is stored as "list_x_dependencies".
            hm = put_in_list(hm, co,
                    "x_dependencies",
                    "select display_end_date, object_end_date , dependency_object,  dependency_type from si_threshold_disable_depend_v where "
                            + "threshold_id=" + sqlLiteral(getStringParameterValue("x_threshold_id"))
                            + " and (object_end_date is null or object_end_date >= to_date(" + sqlLiteral(getStringParameterValue("x_end_date")) + ",'MM DD YY HH24:MI'))",
                    columns);
        } catch (Exception ex) {
            hm.put("err_alert", ex);
        } finally {
            returnConnection(co);
        }
        return hm;
    }

    HashMap put_scroll(HashMap hm) {
        scroller.setPage(req);
        String ss[] = new String[1];
        ss[0] = "1";
        String pages[] = getStringParameterValues("page");
        // Without a "page" parameter, page "1" is used.
        if (pages == null)
            pages = ss;
        hm.put("scrollbar", null);
        hm.put("page", pages[0]);
        scroller.apply(hm, null);
        return hm;
    }

    HashMap put_in(HashMap hm, Connection co, String query, String colnames[]) {
        ResultSet rs = null;
        PreparedStatement pst = null;
        String temp = "0";
        try {
            pst = co.prepareStatement(query);
            rs = pst.executeQuery();
            // Only the first row is read; each listed column is copied under its name prefixed
            // with "x_".
            rs.next();
            for (int i = 0; i < colnames.length; i++) {
                temp = "x_" + colnames[i];
                hm.put(temp, rs.getString(colnames[i]));
            }
        } catch (SQLException ex) {
            hm.put("err_alert", ex);
        } catch (Exception ex) {
            hm.put("err_alert", ex);
        } finally {
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(pst);
        }
        return hm;
    }

    HashMap put_in_list(HashMap hm, Connection co, String table, String query, String colnames[]) {
        ResultSet rs = null;
        PreparedStatement pst = null;
        boolean display_msg = false;
        String temp = "";
        try {
            pst = co.prepareStatement(query);
            rs = pst.executeQuery();
            Vector list = new Vector();
            while (rs.next()) {
                // The flag is set for every row, including rows off the current page. So
                // "x_message" appears whenever any dependency exists.
                display_msg = true;
                // When scroller.next() returns false, the row lies outside the current page and is
                // skipped without being copied.
                if (!scroller.next())
                    continue;
                HashMap hm1 = new HashMap();
                for (int i = 0; i < colnames.length; i++) {
                    hm1.put("x_" + colnames[i], rs.getString(colnames[i]));
                }
                triggerRowColor(hm1);
                list.add(hm1);
            }
            // The Vector is copied into a HashMap array, which is the form stored for the
            // template.
            HashMap list_tab[] = new HashMap[list.size()];
            list.copyInto(list_tab);
            hm.put("list_" + table, list_tab);
        } catch (SQLException ex) {
            hm.put("err_alert", ex);
        } catch (Exception ex) {
            hm.put("err_alert", ex);
        } finally {
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(pst);

            // This runs in finally, so the message, customizer and scroll links are set even after
            // a query error.
            if (display_msg)
                hm.put("x_message", getResource().getString("yes"));
            // This builds the query-string suffix for page links, for example
            // "&x_threshold_id=3&x_end_date=...&random=N". The end date is URL-encoded with the
            // platform default encoding, and N comes from UNIQUE_GEN.nextInt().
            String customizer = "&x_threshold_id=" + getStringParameterValue("x_threshold_id") + "&x_end_date=";
            if (getStringParameterValue("x_end_date") != null)
                customizer += URLEncoder.encode(getStringParameterValue("x_end_date"));
            customizer += "&random=" + UNIQUE_GEN.nextInt();
            hm.put(".customizer", customizer);
            scroller.apply(hm, customizer);
        }
        return hm;
    }

    HashMap validateFormData() {
        return null; /* No form to validate. */
    }

    /** The template to render. */
    String getTemplateName() {
        return "Checkthresh_popup_template.htm";
    }

    /** Returns the page of the servlet to go to submit. */
    String getSubmitPage() {
        return "Submitnclose";
    }

    /** Page to go to when canceling out without a submit. */
    String getCancelPage() {
        return "Submitnclose";
    }

    /** Quotes a value as an SQL string literal, doubling embedded quotes. */
    private static String sqlLiteral(String value) {
        if (value == null)
            return "null";
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * Values are fetched by column name, so the order here need not match the select list.
     */
    private String columns[] = { "dependency_object", "display_end_date", "dependency_type" };
    private String columnnames[] = {"threshold_name"};
    private ScrollHelper scroller;
}
