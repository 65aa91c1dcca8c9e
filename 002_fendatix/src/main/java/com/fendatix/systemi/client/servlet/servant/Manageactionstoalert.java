/*
 * Prepares the data for a page that assigns actions to one alert. It shows two paged lists of
 * checkbox rows: the actions still available to the alert within the session's enterprise,
 * optionally filtered by a name pattern, and the actions already assigned. Ticks from the previous
 * submission are copied into the session map by put_in_hash, and getflag turns them into 'checked'
 * flags, matched by list letter and absolute row number. producePageData also reads the current
 * date and time from a stored procedure. validateFormData hands the submission to
 * Writeactionstoalert.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class Manageactionstoalert extends BaseFormProcessor {
    Connection connection;
    java.sql.ResultSet rs = null;
    java.sql.ResultSet rs1 = null;
    java.sql.ResultSet rs3 = null;
    java.sql.PreparedStatement csmt = null;
    java.sql.PreparedStatement csmt3 = null;
    java.sql.PreparedStatement csmt1 = null;
    java.sql.CallableStatement csmt2 = null;

    /**
     * scrollerl decides which available-action rows are shown and scrolleru which assigned-action
     * rows, so the two lists page independently.
     */
    private ScrollHelper scrolleru, scrollerl;

    public Manageactionstoalert() {
        super();
        setUseWrapper(true);
        scrolleru = new ScrollHelper(4, 5, "u");
        scrollerl = new ScrollHelper(4, 5, "l");
    }

    final static Object[] ALLOWED_RESPS = {ResponsibilitiesHelper.MANAGE_ALERTS};

    @Override
    protected Object[] getAllowences() {
        return Manageactionstoalert.ALLOWED_RESPS;
    }

    @Override
    protected String getNoParametersPage() {
        return "Connectionerror";
    }

    /**
     * Returns the session map holding both row lists, their row bounds, echoed request values,
     * date-time parts and the audit user; failures inside the query block are stored under
     * err_alert rather than thrown.
     */
    @SuppressWarnings("unchecked")
    HashMap producePageData() {
        this.scrolleru.setPage(req);
        this.scrollerl.setPage(req);
        HashMap hash = getSessionData();
        hash.put("ALR_MNG", "_on");

        // b is a separate one-element copy, so rewriting b[0] below leaves a[0] raw for the later
        // echo and URL; b is null when no search was sent, which selects the unfiltered query.
        String[] a = getStringParameterValues("search_namem");
        String[] b = {""};
        if (a != null) {
            b[0] = a[0];
        } else {
            b = null;
        }
        // An 'initial' request wipes the whole session map, earlier ticks included, and keeps only
        // the ALR_MNG marker.
        if ("initial".equals(getStringParameterValue("initial"))) {
            hash.clear();
            hash.put("ALR_MNG", "_on");
        }

        Enumeration enu = req.getParameterNames();
        String s = null;
        while (enu.hasMoreElements()) {
            s = (String) enu.nextElement();
            getStringParameterValues(s);
        }

        try {
            connection = getDefaultConnection("Manageuserstogroups", false);
            String doit = null;
            String pattern = null;
            // Search input becomes LIKE syntax: empty means '%%' (match all), '*' becomes '%' and
            // '+' a space, so 'disk*' matches any name starting with DISK, case-insensitively
            // since both sides go through upper().
            if (b != null) {
                if ("".equals(b[0])) {
                    b[0] = "%%";
                }
                pattern = b[0].replace('*', '%').replace('+', ' ');
                doit = "select action_id, action_name, action_type, description from si_alert_avail_actions_v " +
                        "where upper(action_name) like upper(?) and ENTERPRISE_ID=? and alert_id=?";
            } else {
                doit = "select action_id, action_name, action_type, description from si_alert_avail_actions_v where ENTERPRISE_ID=? and alert_id=?";
            }
            String doit1 = "select action_id, action_name, action_type, description from si_alert_actions_edit_v where alert_id=?";
            csmt = connection.prepareStatement(doit);
            csmt1 = connection.prepareStatement(doit1);
            // With a pattern the enterprise id is parameter 2 and the alert id 3, otherwise 1 and
            // 2; a non-numeric x_alert_id makes parseInt throw into the catch below.
            int param = 1;
            if (pattern != null)
                csmt.setString(param++, pattern);
            csmt.setString(param++, getSession().getValue("enterpriseid").toString());
            csmt.setInt(param, Integer.parseInt(getStringParameterValue("x_alert_id")));
            csmt1.setInt(1, Integer.parseInt(getStringParameterValue("x_alert_id")));

            rs = csmt.executeQuery();
            rs1 = csmt1.executeQuery();
            hash = put_in_hash(hash, "a");
            hash = put_in_hash(hash, "r");
            int numbera = 0, finalnuma = 0, initnuma = 0;
            int finalnumr = 0, initnumr = 0;
            boolean begina = false;
            Vector v = new Vector();
            setDarkRowColor(false);
            HashMap f;
            // numbera counts every row, but only rows the scroller accepts are rendered, and
            // initnuma and finalnuma keep the first and last of those. Accepting rows 6 to 10 of
            // 12 gives 6, 10 and refmaxa 12; accepting none leaves both at 0.
            while (rs.next()) {
                numbera++;
                if (this.scrollerl.next()) {
                    if (!begina) {
                        initnuma = numbera;
                        begina = true;
                    }
                    f = new HashMap();

                    // The name carries the absolute row number, e.g. checknamea7, which is how
                    // put_in_hash and getflag tie a posted box to its row.
                    f.put("checkname", new StringBuffer().append("checknamea").append(new Integer(numbera).toString()).toString());
                    // Parsing through Integer normalizes the id ('007' becomes '7') and throws on
                    // a non-numeric id, ending the whole list.
                    f.put("checkvalue", new Integer(rs.getString("action_id")).toString());
                    f.put("aname", rs.getString("action_name"));
                    f.put("atype", rs.getString("action_type"));
                    String description = "";
                    String description_short = "";
                    if (rs.getString("description") != null)
                        description = rs.getString("description").trim();
                    // Text over 36 characters is cut to 36 plus '...', so 50 characters show as
                    // 39; only the full text goes through EscapeHelper.rolloverString.
                    if (description.length() > 36)
                        description_short = new StringBuffer().append(description.substring(0, 36)).append("...").toString();
                    else
                        description_short = description;
                    description = EscapeHelper.rolloverString(description);
                    f.put("adescriptionshort", description_short);
                    f.put("adescription", description);
                    f.put("checkflag", getflag(hash, "a", numbera));
                    triggerRowColor(f);
                    v.add(f);
                    finalnuma = numbera;
                }
            }

            // These bounds return with the form and tell put_in_hash which checkname parameters
            // belong to the page just shown.
            hash.put("initnuma", new Integer(initnuma).toString());
            hash.put("finalnuma", new Integer(finalnuma).toString());
            hash.put("refmaxa", new Integer(numbera).toString());
            HashMap[] hashch = new HashMap[v.size()];
            v.copyInto(hashch);
            hash.put("available_metrics", hashch);
            hash.put("x_alert_id", new Integer(getStringParameterValue("x_alert_id")).toString());
            hash.put("ent_id", getSession().getValue("enterpriseid").toString());
            hash.put("x_alert_name", getStringParameterValue("x_alert_name"));
            hash.put("search_name", getStringParameterValue("search_name"));
            hash.put("page", getStringParameterValue("page"));

            // The assigned list restarts numbering at 1 with checknamer names and 'r' flags,
            // independent of the available list.
            boolean beginr = false;
            numbera = 0;
            Vector v1 = new Vector();
            setDarkRowColor(false);
            while (rs1.next()) {
                numbera++;
                if (this.scrolleru.next()) {
                    if (!beginr) {
                        initnumr = numbera;
                        beginr = true;
                    }
                    f = new HashMap();
                    f.put("checkname", new StringBuffer().append("checknamer").append(new Integer(numbera).toString()).toString());
                    f.put("checkvalue", new Integer(rs1.getString("action_id")).toString());
                    f.put("sname", rs1.getString("action_name"));
                    f.put("stype", rs1.getString("action_type"));
                    f.put("page", getStringParameterValue("page"));
                    String description = "";
                    String description_short = "";
                    if (rs1.getString("description") != null)
                        description = rs1.getString("description").trim();
                    if (description.length() > 36)
                        description_short = new StringBuffer().append(description.substring(0, 36)).append("...").toString();
                    else
                        description_short = description;
                    description = EscapeHelper.rolloverString(description);
                    f.put("sdescriptionshort", description_short);
                    f.put("sdescription", description);

                    f.put("checkflag", getflag(hash, "r", numbera));
                    triggerRowColor(f);
                    v1.add(f);
                    finalnumr = numbera;
                }
            }

            hash.put("initnumr", new Integer(initnumr).toString());
            hash.put("finalnumr", new Integer(finalnumr).toString());
            hash.put("refmaxr", new Integer(numbera).toString());

            HashMap[] hashess = new HashMap[v1.size()];
            v1.copyInto(hashess);
            hash.put("assigned_metrics", hashess);

            csmt2 = connection.prepareCall("call Si_common_sv.get_current_date_time(?,?,?,?,?,?,?,?,?)");
            csmt2.setTimestamp(1, new java.sql.Timestamp(0L));
            csmt2.registerOutParameter(1, java.sql.Types.TIMESTAMP);    // QUERY_DATETIME
            csmt2.setInt(2, 0);
            csmt2.registerOutParameter(2, java.sql.Types.INTEGER);        // QUERY_YEAR
            csmt2.setInt(3, 0);
            csmt2.registerOutParameter(3, java.sql.Types.INTEGER);        // QUERY_MONTH
            csmt2.setInt(4, 0);
            csmt2.registerOutParameter(4, java.sql.Types.INTEGER);        // QUERY_DAY_OF_MONTH
            csmt2.setInt(5, 0);
            csmt2.registerOutParameter(5, java.sql.Types.INTEGER);        // QUERY_HOUR
            csmt2.setInt(6, 0);
            csmt2.registerOutParameter(6, java.sql.Types.INTEGER);        // QUERY_MINUTE
            csmt2.setString(7, "");
            csmt2.registerOutParameter(7, java.sql.Types.VARCHAR);    // QUERY_AM_PM
            csmt2.setInt(8, 0);
            csmt2.registerOutParameter(8, java.sql.Types.INTEGER);        // ERROR_NUM
            csmt2.setString(9, "");
            csmt2.registerOutParameter(9, java.sql.Types.VARCHAR);        //ERROR_MESSAGE
            csmt2.execute();
            // Error number 0 means the parts are valid; one-digit parts get a leading zero (month
            // 3 becomes '03'), and any AM/PM text other than 'AM' is stored as 'PM'.
            if ((csmt2.getInt(8) == 0)) {
                String yr = new Integer(csmt2.getInt(2)).toString();
                if (yr.length() == 1) yr = "0" + yr;
                String mnth = new Integer(csmt2.getInt(3)).toString();
                if (mnth.length() == 1) mnth = "0" + mnth;
                String dt = new Integer(csmt2.getInt(4)).toString();
                if (dt.length() == 1) dt = "0" + dt;
                String hr = new Integer(csmt2.getInt(5)).toString();
                if (hr.length() == 1) hr = "0" + hr;
                String mn = new Integer(csmt2.getInt(6)).toString();
                if (mn.length() == 1) mn = "0" + mn;
                String amp = csmt2.getString(7);
                hash.put("x_start_date0", yr);
                hash.put("x_start_date1", mnth);
                hash.put("x_start_date2", dt);
                hash.put("x_start_date3", hr);
                hash.put("x_start_date4", mn);
                if (amp.equals("AM"))
                    hash.put("x_start_dateampm", "AM");
                else
                    hash.put("x_start_dateampm", "PM");
            } else {
                // A nonzero error number leaves the start-date fields unset and shows the
                // procedure's message instead.
                hash.put("err_alert", csmt2.getString(9));
            }


        } catch (java.sql.SQLException e2) {
            // The exception object itself goes under err_alert; entries put into the map before
            // the failure remain.
            hash.put("err_alert", e2);
        } catch (Exception e1) {
            hash.put("err_alert", e1);
        } finally {
            // Runs whether or not a query or parse threw, so the statements and connection are
            // released on failure too.
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeResultSet(rs1);
            SQLHelper.closeStatement(csmt);
            SQLHelper.closeStatement(csmt1);
            SQLHelper.closeStatement(csmt2);
            returnConnection(connection);
        }

        /* auditing variables */
        String iuser = getSession().getValue("userid").toString();
        hash.put("x_updated_by", iuser);
        hash.put("x_created_by", iuser);

        // Each scroller's apply receives the other scroller and the shared query string nm.
        ScrollHelper[] y_s = {scrollerl};
        ScrollHelper[] x_s = {scrolleru};
        String nm1 = HttpUtils.urlEncode(getStringParameterValue("x_alert_name"));
        String nm = new StringBuffer().append("&x_alert_id=").append(getStringParameterValue("x_alert_id")).append("&search_name=").
                append(HttpUtils.urlEncode(getStringParameterValue("search_name"))).append("&x_alert_name=").append(nm1).append("&page=").
                append(getStringParameterValue("page")).toString();

        // The echo uses the raw a[0] with the same '*' and '+' translation, so an empty search
        // stays empty here rather than '%%'.
        if (a != null)
            hash.put("search_namem", a[0].replace('*', '%').replace('+', ' '));

        // Any '%' in the raw term turns into '*' before encoding, so the URL carries the '*' form,
        // e.g. 'disk%' travels as 'disk*'.
        if (a != null)
            nm = new StringBuffer().append(nm).append("&search_namem=").append(HttpUtils.urlEncode(a[0].replace('%', '*'))).toString();

        this.scrolleru.apply(hash, nm, y_s);
        this.scrollerl.apply(hash, nm, x_s);
        hash.put("helppage", "Assigning_the_Action.htm");
        return hash;
    }

    /**
     * For every row number from the posted initnum<type> to finalnum<type>, stores that row's
     * checkbox values under ref<type><n>, or null when unticked. Rows outside the range, such as
     * other pages, keep their stored state; without initnum the map is returned unchanged. With
     * initnuma 6, finalnuma 10 and only checknamea7 ticked, refa7 gets its values and refa6 and
     * refa8 to refa10 become null.
     */
    HashMap put_in_hash(HashMap hash, String type) {
        String[] initNums = getStringParameterValues("initnum" + type);
        if (initNums == null)
            return hash;
        int init = Integer.parseInt(initNums[0]);
        int fin = Integer.parseInt(getStringParameterValues("finalnum" + type)[0]);
        String[] checkedValues;
        for (int i = init; i <= fin; i++) {
            checkedValues = getStringParameterValues("checkname" + type + i);
            if (checkedValues != null) {
                hash.put("ref" + type + i, getStringParameterValues("checkname" + type + i));
            } else hash.put("ref" + type + i, null);
        }

        return hash;
    }


    /**
     * A row stays ticked across requests until a submission of its page stores null for it.
     */
    String getflag(HashMap hash, String type, int number) {
        if (hash.get("ref" + type + new Integer(number).toString()) != null)
            return "checked";
        else return "";
    }


    /**
     * Returns null when the map lacks refmaxr, which producePageData sets after building the
     * assigned list, or when Writeactionstoalert reports a null result; otherwise err_alert
     * becomes 'Error:' plus the result. An exception from serve is dropped, leaving 'Error:null'.
     */
    HashMap validateFormData() {
        HashMap hash = getSessionData();
        String result1 = null;
        HashMap hash1;

        int i_result = 0;
        if (hash.get("refmaxr") == null)
            return null;
        hash1 = put_in_hash(hash, "a");
        hash1 = put_in_hash(hash, "r");

        Writeactionstoalert x = new Writeactionstoalert(this.getClass().getName());
        try {
            x.serve(req, resp, servlet);
            result1 = x.getresult();
            if (result1 == null)
                i_result = 1;
        } catch (Exception er) {
        }

        if (i_result == 1)
            return null;
        hash1.put("err_alert", "Error:" + result1);

        return hash1;
    }

    String getTemplateName() {
        return "alertmgr_assign_actions_to_alert_template.htm";
    }

    /**
     * Submit and cancel both go back to Managealerts with the encoded search name as search1 and
     * page as received.
     */
    String getSubmitPage() {
        return new StringBuffer().append("Managealerts?search1=").append(HttpUtils.urlEncode(getStringParameterValue("search_name"))).
                append("&page=").append(getStringParameterValue("page")).toString();
    }

    String getCancelPage() {
        return new StringBuffer().append("Managealerts?search1=").append(HttpUtils.urlEncode(getStringParameterValue("search_name"))).
                append("&page=").append(getStringParameterValue("page")).toString();
    }
}
