/*
 * Builds the page for assigning metrics to one metric group, showing the metrics available to add
 * and the metrics already assigned as two separately paged checkbox lists. producePageData runs
 * one query for the available metrics (by enterprise, group and an optional name pattern) and one
 * for the assigned metrics (by group). It turns each shown row into a map for the template,
 * re-checks boxes submitted earlier, and fills the start-date fields from a stored procedure.
 * validateFormData either rebuilds the page or merges the submitted checkboxes into the session
 * map. On submit it drops removed rows, looks for dependents of each checked assigned metric, and
 * passes the request to Writemetricstogroups only when none are found. The JDBC fields are shared
 * by producePageData and check_depend, and each call overwrites them.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

public class Managemetricstogroups extends BaseFormProcessor {
    /**
     * Taken from getDefaultConnection at the start of producePageData and check_depend and handed
     * back by returnConnection after their finally blocks; as a field, each call replaces the
     * previous reference.
     */
    Connection connection;

    /**
     * Shared with check_depend, which reassigns it for its own dependency query.
     */
    PreparedStatement metricStatement = null;

    PreparedStatement groupStatement = null;

    ResultSet metricResults = null;

    ResultSet groupResults = null;

    /**
     * Callable statement for the date procedure; closed in producePageData's finally block
     * together with the two queries.
     */
    CallableStatement dateStatement = null;

    /**
     * Pages the assigned-metrics list: its next() decides which rows of groupResults are put on
     * the page.
     */
    private ScrollHelper scrolleru;

    /**
     * Pages the available-metrics list: its next() decides which rows of metricResults are put on
     * the page.
     */
    private ScrollHelper scrollerl;

    public Managemetricstogroups() {
        setUseWrapper(true);
        scrolleru = new ScrollHelper(4, 5, "u");
        scrollerl = new ScrollHelper(4, 5, "l");
    }

    static final Object[] ALLOWED_RESPS = {
        ResponsibilitiesHelper.MANAGE_METRICS
    };

    protected Object[] getAllowences() {
        return ALLOWED_RESPS;
    }

    protected String getNoParametersPage() {
        return "Connectionerror";
    }

    HashMap producePageData() {
        //setting the req object
        scrolleru.setPage(req);
        scrollerl.setPage(req);
        HashMap hash = getSessionData();
        // An "initial" request empties the session map, so checkbox refs, search values and
        // counters from an earlier visit are not carried over.
        if ( "initial".equals(getStringParameterValue("initial"))) {
            hash.clear();
        }
        hash.put("MTR_MNG", "_on");
        // With no page parameter, "1" is stored as the page.
        String defaultPage[] = { "1" };
        String pageParam[] = getStringParameterValues("page");
        if (pageParam == null) {
            pageParam = defaultPage;
        }
        hash.put("page", pageParam[0]);
        Enumeration parameterNames = req.getParameterNames();
        String searchNames[] = getStringParameterValues("search_namem");
        // searchValue stays null when no search_namem parameter was sent, which selects the
        // unfiltered query below.
        String searchValue[] = {
            ""
        };
        if (searchNames != null) {
            searchValue[0] = searchNames[0];
        } else {
            searchValue = null;
        }
        setDarkRowColor(false);
        while (parameterNames.hasMoreElements()) {
            String key = (String) parameterNames.nextElement();
            getStringParameterValues(key);
        }
        try {
            String query_str;
            String query_str1;
            connection = getDefaultConnection("Managemetricstogroups", false);
            query_str = null;
            String searchPattern = null;
            if (searchValue != null) {
                // An empty search becomes "%%", which makes the like clause match every name.
                if ("".equals(searchValue[0])) {
                    searchValue[0] = "%%";
                }
                // Turns '*' into the SQL wildcard and '+' into a space, e.g. "disk*io+rate"
                // becomes "disk%io rate"; upper() on both sides makes the match ignore case.
                searchPattern = searchValue[0].replace('*', '%').replace('+', ' ');
                query_str = new StringBuffer().append(
                        "select METRIC_NAME, METRIC_ID, DESCRIPTION ").append(
                        "from Si_metgrp_det_avail_metrics_v where upper(metric_name) like upper(?)")
                        .append(
                                " and ENTERPRISE_ID=? and METRIC_GROUP_ID=? order by ").append(
                                "creation_date desc").toString();
                // Uses searchNames[0], not searchValue[0], so an empty search is stored as ""
                // rather than "%%".
                hash.put("search_namem", ((searchNames[0]).replace('*', '%')
                        .replace('+', ' ')));
                hash.put(":search_namem", ((searchNames[0]).replace('*', '%').replace(
                        '+', ' ')));
            } else {
                query_str = "select METRIC_NAME, METRIC_ID, DESCRIPTION from "
                        + "Si_metgrp_det_avail_metrics_v where ENTERPRISE_ID=? and "
                        + "METRIC_GROUP_ID=? order by creation_date desc";
            }
            query_str1 = "select METRIC_NAME, METRIC_DESCRIPTION, METRIC_ID, "
                    + "METRIC_GROUP_NAME from Si_metric_group_details_v where "
                    + "METRIC_GROUP_ID=?";
            metricStatement = connection.prepareStatement(query_str);
            groupStatement = connection.prepareStatement(query_str1);
            // The positions shift with the search: with a pattern, the pattern is 1, the
            // enterprise 2 and the group 3; without one, the enterprise is 1 and the group 2.
            int paramIndex = 1;
            if (searchPattern != null) {
                metricStatement.setString(paramIndex++, searchPattern);
            }
            metricStatement.setString(paramIndex++, (getSession().getValue("enterpriseid")
                    .toString()));
            // A missing or non-numeric x_metric_group_id makes parseInt throw
            // NumberFormatException, which the generic catch stores in err_alert.
            metricStatement.setInt(paramIndex, (Integer.parseInt(
                    getStringParameterValue("x_metric_group_id"))));
            groupStatement.setInt(1,
                    (Integer.parseInt(
                    getStringParameterValue("x_metric_group_id"))));
            metricResults = metricStatement.executeQuery();
            groupResults = groupStatement.executeQuery();
            // a counts every available row, b is the number of the first row shown on this page (c
            // marks that b is set), and k is the last row shown; with 12 rows and rows 6 to 10
            // shown, b=6, k=10, a=12.
            int a = 0, k = 0, b = 0, c = 0;
            Vector vector = new Vector();
            // Records the checkboxes submitted for both lists as ref entries before the loops, so
            // getflag can mark them checked again.
            hash = put_in_hash(hash, "a");
            hash = put_in_hash(hash, "r");
            while (metricResults.next()) {
                String description = "";
                String shortDescription = "";
                a++;
                if (scrollerl.next()) {
                    if (c == 0) {
                        b = a;
                        c = 1;
                    }
                    HashMap hash2 = new HashMap();
                    // The box name carries the row number, e.g. "checknamea7", which put_in_hash
                    // reads back on the next request within initnuma..finalnuma.
                    hash2.put("checkname", (new StringBuffer().append(
                            "checknamea").append(
                            (new Integer(a)).toString()).toString()));
                    // metric_id is passed through Integer, so a non-numeric id throws and ends the
                    // page build in the catch.
                    hash2.put("checkvalue", ((new Integer(
                            metricResults.getString("metric_id"))).toString()));
                    hash2.put("checkflag", getflag(hash, "a", a));
                    hash2.put("aname",
                            metricResults.getString("metric_name"));
                    if (metricResults.getString("description") != null) {
                        description = (metricResults.getString("description")).trim();
                    }
                    // A 40-character description shows as its first 36 characters plus "..." (39
                    // in all); the full text goes through rolloverString into adescription.
                    if (description.length() > 36) {
                        shortDescription = (new StringBuffer())
                                .append(description.substring(0, 36)).append("...")
                                .toString();
                    } else {
                        shortDescription = description;
                    }
                    String descriptionRollover = EscapeHelper.rolloverString(description);
                    hash2.put("adescriptionshort", shortDescription);
                    hash2.put("adescription", descriptionRollover);
                    triggerRowColor(hash2);
                    vector.add(hash2);
                    k = a;
                }
            }
            // These stay "0" when no row falls on the current page.
            hash.put("initnuma", ((new Integer(b)).toString()));
            hash.put("finalnuma", ((new Integer(k)).toString()));
            hash.put("refmaxa", ((new Integer(a)).toString()));
            // The row maps are copied into an array, which is the form stored for the template.
            HashMap temp[] = new HashMap[vector.size()];
            vector.copyInto(temp);
            hash.put("available_metrics", temp);
            hash.put("numbera", ((new Integer(a)).toString()));
            // Parsing and reprinting normalises the id, e.g. "007" becomes "7".
            hash.put("grp_id", ((new Integer(
                    getStringParameterValue("x_metric_group_id"))).toString()));
            // A missing enterpriseid or enterprisename session value throws NullPointerException
            // here, which the generic catch puts in err_alert.
            hash.put("ent_id", getSession().getValue("enterpriseid").toString());
            hash.put("x_metric_group_name", 
                    getStringParameterValue("x_metric_group_name"));
            hash.put("ent_name", getSession().getValue("enterprisename").toString());
            hash.put("search_name", getStringParameterValue("search_name"));
            hash.put("pagef", getStringParameterValue("pagef"));
            Vector vec1 = new Vector();
            // a1, r1, fin_r and par_a_f mirror a, b, k and c for the assigned list.
            int a1 = 0, r1 = 0, fin_r = 0, par_a_f = 0;
            // Resets the row shading so the assigned list starts on the same colour as the
            // available list.
            setDarkRowColor(false);
            while (groupResults.next()) {
                String groupDescription = "";
                String shortGroupDescription = "";
                a1++;
                if (scrolleru.next()) {
                    if (par_a_f == 0) {
                        r1 = a1;
                        par_a_f = 1;
                    }
                    HashMap hash3 = new HashMap();
                    // Assigned boxes are named "checknamer" plus the row number, read back by
                    // put_in_hash with type "r".
                    hash3.put("checkname", (new StringBuffer().append(
                            "checknamer").append(
                            (new Integer(a1)).toString()).toString()));
                    hash3.put("checkvalue", ((new Integer(
                            groupResults.getString(
                            "metric_id"))).toString()));
                    // Row number as text; check_and_put and clear_out address assigned rows by
                    // this same number through refr keys.
                    hash3.put("ind", (new StringBuffer()
                            .append("").append((new Integer(a1)).toString())
                            .toString()));
                    hash3.put("checkflag", getflag(hash, "r", a1));
                    hash3.put("sname", 
                            groupResults.getString("metric_name"));
                    if (groupResults.getString("metric_description") != null) {
                        groupDescription = (groupResults.getString(
                                "metric_description")).trim();
                    }
                    // Same 36-character cut as for the available list.
                    if (groupDescription.length() > 36) {
                        shortGroupDescription = (new StringBuffer())
                                .append(groupDescription.substring(0, 36)).append("...")
                                .toString();
                    } else {
                        shortGroupDescription = groupDescription;
                    }
                    String groupDescriptionRollover = EscapeHelper.rolloverString(groupDescription);
                    hash3.put("sdescriptionshort", shortGroupDescription);
                    hash3.put("sdescription", groupDescriptionRollover);
                    triggerRowColor(hash3);
                    vec1.add(hash3);
                    fin_r = a1;
                }
            }
            hash.put("initnumr", ((new Integer(r1)).toString()));
            hash.put("finalnumr", ((new Integer(fin_r)).toString()));
            hash.put("refmaxr", ((new Integer(a1)).toString()));
            HashMap temp1[] = new HashMap[vec1.size()];
            vec1.copyInto(temp1);
            hash.put("assigned_metrics", temp1);
            // The same array is stored under both keys.
            hash.put("check_change_list", temp1);
            hash.put("numberr", ((new Integer(a1)).toString()));
            //calling the PL_SQL
            dateStatement = connection.prepareCall("call Si_common_sv.get_current_date_time(?,?,?,?,?,?,?,?,?)");
            dateStatement.setTimestamp(1, new Timestamp(0));
            dateStatement.registerOutParameter(1, Types.TIMESTAMP);
            dateStatement.setInt(2, 0);
            dateStatement.registerOutParameter(2, Types.INTEGER);
            dateStatement.setInt(3, 0);
            dateStatement.registerOutParameter(3, Types.INTEGER);
            dateStatement.setInt(4, 0);
            dateStatement.registerOutParameter(4, Types.INTEGER);
            dateStatement.setInt(5, 0);
            dateStatement.registerOutParameter(5, Types.INTEGER);
            dateStatement.setInt(6, 0);
            dateStatement.registerOutParameter(6, Types.INTEGER);
            dateStatement.setString(7, "");
            dateStatement.registerOutParameter(7, Types.VARCHAR);
            dateStatement.setInt(8, 0);
            dateStatement.registerOutParameter(8, Types.INTEGER);
            dateStatement.setString(9, "");
            dateStatement.registerOutParameter(9, Types.VARCHAR);
            dateStatement.execute();
            // Only status 0 fills the date fields; any other status puts the text from position 9
            // in err_alert.
            if (dateStatement.getInt(8) == 0) {
                String year = (new Integer(dateStatement
                        .getInt(2))).toString();
                // Single digits are zero-padded, e.g. 5 becomes "05"; longer values are left
                // unchanged.
                if (year.length() == 1) {
                    year = new StringBuffer().append("0").append(year).toString();
                }
                String month = (new Integer(dateStatement
                        .getInt(3))).toString();
                if (month.length() == 1) {
                    month = new StringBuffer().append("0").append(month).toString();
                }
                String day = (new Integer(dateStatement
                        .getInt(4))).toString();
                if (day.length() == 1) {
                    day = new StringBuffer().append("0").append(day).toString();
                }
                String hour = (new Integer(dateStatement
                        .getInt(5))).toString();
                if (hour.length() == 1) {
                    hour = new StringBuffer().append("0").append(hour).toString();
                }
                String minute = (new Integer(dateStatement
                        .getInt(6))).toString();
                if (minute.length() == 1) {
                    minute = new StringBuffer().append("0").append(minute).toString();
                }
                String ampm = dateStatement.getString(7);
                hash.put("x_start_date0", year);
                hash.put("x_start_date1", month);
                hash.put("x_start_date2", day);
                hash.put("x_start_date3", hour);
                hash.put("x_start_date4", minute);
                // Any value other than "AM" is stored as "PM"; a null value throws and is caught
                // below.
                if (ampm.equals("AM")) {
                    hash.put("x_start_dateampm", "AM");
                } else {
                    hash.put("x_start_dateampm", "PM");
                }
            } else {
                hash.put("err_alert", dateStatement.getString(9));
            } //setting date in the hashmap
        } catch (SQLException sqlj) {
            // The exception object itself, not its message, is stored as err_alert.
            hash.put("err_alert", sqlj);
        } catch (Exception eeg) {
            Logger.debug("MetGR", "Comin here", eeg);
            hash.put("err_alert", eeg);
        } finally {
            // Runs on success or failure, so each statement and result set opened above is passed
            // to SQLHelper for closing.
            SQLHelper.closeResultSet(metricResults);
            SQLHelper.closeResultSet(groupResults);
            SQLHelper.closeStatement(metricStatement);
            SQLHelper.closeStatement(groupStatement);
            SQLHelper.closeStatement(dateStatement);
        }
        //closing the resources
        returnConnection(connection);
        // The same user id fills both the updated-by and created-by fields.
        String userId = getSession().getValue("userid").toString();
        hash.put("x_updated_by", userId);
        hash.put("x_created_by", userId);
        ScrollHelper lScroller[] = { scrollerl };
        ScrollHelper uScroller[] = { scrolleru };
        String x_name = HttpUtils.urlEncode(getStringParameterValue(
                "x_metric_group_name"));
        // Extra query string for the scroll links, so paging keeps the group id, group name and
        // search name.
        String mypars = new StringBuffer()
                .append("&x_metric_group_id=").append(
                getStringParameterValue("x_metric_group_id")).append(
                "&search_name=").append(
                HttpUtils.urlEncode(getStringParameterValue("search_name"))).append(
                "&x_metric_group_name=").append(x_name).append("").toString();
        // Turns '%' back into '*' for the link, reversing the replacement made for the query, e.g.
        // "cpu%" becomes "cpu*".
        if (searchNames != null) {
            mypars = new StringBuffer().append(mypars).append("&search_namem=")
                    .append(HttpUtils.urlEncode((searchNames[0]).replace('%', '*'))).append("").toString();
        }
        scrolleru.apply(hash, mypars, lScroller);
        scrollerl.apply(hash, mypars, uScroller);
        // Defaults for a plain page; validateFormData sets pop_flag to "1" and fills .subbutton
        // when dependent metrics block a submit.
        hash.put("pop_flag", "0");
        hash.put("knumber", "0");
        hash.put("helppage", "Assign_Groups.htm");
        hash.put(".subbutton", "");
        //returning the haspmap
        return hash;
    }

    /**
     * Takes the first rem_ids value as comma-separated assigned row numbers and sets each refr<n>
     * to null so check_and_put skips it; "2,5" clears refr2 and refr5. Without rem_ids the map is
     * returned unchanged.
     */
    HashMap clear_out(HashMap hash) {
        String rem_ids[] = getStringParameterValues("rem_ids");
        if (rem_ids == null) {
            return hash;
        }
        StringTokenizer st = new StringTokenizer(rem_ids[0], ",");
        String remId;
        int n = st.countTokens();
        // countTokens fixes the loop count, and StringTokenizer skips empty fields, so "2,,5"
        // gives two tokens.
        for (int a = 1; a <= n; a++) {
            remId = st.nextToken();
            hash.put(new StringBuffer().append("refr").append(remId).
                    toString(), null);
        }
        return hash;
    }

    /**
     * Walks assigned rows 1..refmaxr. For each non-null refr<n>, it checks the first submitted
     * value (the metric id) with check_depend and lists blocked rows with kindex, index and id
     * under index_id_list, with their count in knumber. Returns true only when no row is blocked.
     */
    boolean check_and_put(HashMap hash) {
        boolean flag = true;
        int k = 0;
        String checkedIds[] = null;
        Vector vector = new Vector();
        for (int a = 1;
                a <= Integer.parseInt((String) hash.get("refmaxr")); a++) {
            if (hash.get(new StringBuffer().append("refr").append(
                    (new Integer(a)).toString()).toString()) != null) {
                checkedIds = (String[]) hash.get(new StringBuffer().append("refr").
                        append((new Integer(a))
                        .toString()).toString());
            } else {
                checkedIds = null;
            }
            if (checkedIds != null && check_depend(checkedIds[0])) {
                flag = false;
                HashMap temphash = new HashMap();
                temphash.put("kindex", (new Integer(k)).toString());
                temphash.put("index", ((new Integer(a)).toString()));
                temphash.put("id", checkedIds[0]);
                vector.add(temphash);
                k++;
            }
        }
        hash.put("knumber", (new Integer(k)).toString());
        HashMap temp[] = new HashMap[vector.size()];
        vector.copyInto(temp);
        hash.put("index_id_list", temp);
        return flag;
    }

    /**
     * Returns true when SI_METRIC_GROUP_USER_METRIC2_V has any row for the metric and the
     * request's group. Any exception also returns true, so a failed check blocks the write.
     * Overwrites the shared connection, metricStatement and metricResults fields.
     */
    boolean check_depend(String metricId) {
        boolean retval = false;
        try {
            connection = getDefaultConnection("Managemetricstogroups", false);
            String query =
                    "select * from SI_METRIC_GROUP_USER_METRIC2_V where metric_id=? and metric_group_id=?";
             Logger.debug("managemetricstogroups",
                     new StringBuffer().append("the query:").append(query).toString(),
                     null);
             metricStatement = connection.prepareStatement(query);
             metricStatement.setString(1, metricId);
             // The group id is bound as a string here, while producePageData binds it with setInt.
             metricStatement.setString(2, getStringParameterValue("x_metric_group_id"));
             metricResults = metricStatement.executeQuery();
            if (metricResults.next()) {
                Logger.debug("managemetricstogroups",
                        "the query returns records", null);
                retval = true;
            }
        } catch (Exception exxxx) {
            Logger.debug("managemetricstogroups", "dependency check failed", exxxx);
            retval = true;
        } finally {
            SQLHelper.closeResultSet(metricResults);
            SQLHelper.closeStatement(metricStatement);
        }

        returnConnection(connection);
        return retval;
    }

    /**
     * Records checkboxes without building a check<typ>_box_list entry.
     */
    HashMap put_in_hash(HashMap hash, String typ) {
        return put_in_hash(hash, typ, 0);
    }

    /**
     * Reads initnum<typ> and finalnum<typ> sent back from the page. For each row in that range it
     * sets ref<typ><n> to the submitted values or null, and with k==1 also lists the box names
     * under check<typ>_box_list. Rows outside the range keep their earlier ref entries, so boxes
     * checked on other pages survive paging. With initnumr=6, finalnumr=10 and only checknamer7
     * sent, refr7 holds its values and refr6, refr8 to refr10 become null.
     */
    HashMap put_in_hash(HashMap hash, String typ, int k) {
        String initNums[] = getStringParameterValues(new StringBuffer()
                .append("initnum").append(typ).toString());
        // Without an initnum parameter (e.g. on a first visit) the map is returned unchanged.
        if (initNums == null) {
            return hash;
        }
        int initnum = Integer.parseInt(initNums[0]);
        String finalNums[] = getStringParameterValues(new StringBuffer()
                .append("finalnum").append(typ).toString());
        int finalnum = Integer.parseInt(finalNums[0]);
        Vector vector = new Vector();
        String checkedValues[] = null;
        for (int a = initnum; a <= finalnum; a++) {
            checkedValues = getStringParameterValues(new StringBuffer().append(
                    "checkname").append(typ).append(a).toString());
            if (checkedValues != null) {
                if (k == 1) {
                    HashMap temphash = new HashMap();
                    temphash.put("boxname", new StringBuffer().append(
                            "checkname").append(typ).append(a).toString());
                    vector.add(temphash);
                }
                hash.put(new StringBuffer().append("ref").append(
                        typ).append(a).toString(),
                        getStringParameterValues(new StringBuffer().
                        append("checkname").
                        append(typ).append(a).toString()));
            } else {
                hash.put(new StringBuffer().append("ref").append(
                        typ).append(a).toString(), null);
            }
        }
        HashMap temp[] = new HashMap[vector.size()];
        vector.copyInto(temp);
        hash.put(new StringBuffer().append("check").append(
                typ).append("_box_list").toString(), temp);
        return hash;
    }

    /**
     * "checked" when ref<typ><k> holds submitted values, otherwise "".
     */
    String getflag(HashMap hash, String typ, int k) {
        if (hash.get(new StringBuffer().append(
                "ref").append(typ).append(
                (new Integer(k)).toString()).toString()) != null) {
            return "checked";
        } else {
            return "";
        }
    }

    /**
     * "produce" rebuilds the page and returns the session map with no checks. A map without
     * refmaxr gives null. Otherwise a write with no error returns null, and a failed write or
     * blocked metrics return the map with err_alert or pop_flag set.
     */
    HashMap validateFormData() {
        HashMap hash1 = getSessionData();
        String flag = getStringParameterValue("submit_flag");
        String temp = null;
        if ("produce".equals(flag)) {
            producePageData();
            return hash1;
        }
        boolean flagd = false;
        if (hash1.get("refmaxr") == null) {
            return null;
        }
        //first of all put the parameters in the hash
        String remFlag = getStringParameterValue("rem_flag");
        // k=1 also collects the box name lists along with the ref entries.
        hash1 = put_in_hash(hash1, "a", 1);
        hash1 = put_in_hash(hash1, "r", 1);
        if (remFlag.equals("1")) {
            hash1 = clear_out(hash1);
        }
        // The write runs only when check_and_put found no dependent metric among the checked
        // assigned rows.
        if (check_and_put(hash1) == true) {
           Writemetricstogroups ufu = new Writemetricstogroups(this.getClass().getName());
            try {
                ufu.serve(req, resp, servlet);
                temp = ufu.getresult();
                // A null result from getresult counts as success; any other text becomes the error
                // shown.
                if (temp == null) {
                    flagd = true;
                }
            } catch (Exception egg) {
                Logger.debug("managemetricstogroups", "writing metric group assignment failed", egg);
                temp = egg.toString();
            }
            if (flagd == true) {
                hash1 = null;
                return hash1;
            }
            hash1.put("err_alert",
                    new StringBuffer().append("Error:").append(temp).toString());
            hash1.put("pop_flag", "0");
            hash1.put(".subbutton", "");
            return hash1;
        }
        // Blocked metrics: pop_flag "1" and a hidden submit.x input are handed to the template
        // with the index_id_list built by check_and_put.
        hash1.put("pop_flag", "1");
        hash1.put(".subbutton", "<input type=\"hidden\" name=\"submit.x\" value=\"submitdkasj\">");
        return hash1;
    }

    String getTemplateName() {
        return "metricmgr_add_metrics_to_group_template.htm";
    }

    /**
     * Returns to Managemetricgroups with the saved search name and list page number.
     */
    String getSubmitPage() {
        return new StringBuffer().append("Managemetricgroups?search_name=")
                .append(HttpUtils.urlEncode(getStringParameterValue("search_name"))).append(
                "&page=").append(getStringParameterValue("pagef"))
                .toString();
    }

    /**
     * Returns the page to go to on cancel.
     * 
     * @return a <code>String</code> value
     */
    String getCancelPage() {
        // Builds the same URL as getSubmitPage, so cancel and a successful submit return to the
        // same list page.
        return new StringBuffer().append("Managemetricgroups?search_name=")
                .append(HttpUtils.urlEncode(getStringParameterValue("search_name"))).append(
                "&page=").append(getStringParameterValue("pagef"))
                .toString();
    }
}
