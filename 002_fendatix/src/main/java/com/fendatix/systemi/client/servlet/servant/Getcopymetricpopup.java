/*
 * Builds the data for a popup that lists metrics to copy, reading request parameters, running one
 * query scoped to an enterprise and returning a map for the HTML template. producePageData picks
 * one of two query families: the copy view SI_MET_COPY_V, narrowed by createSourceQuery, or the
 * disabled/active views, narrowed by createTargetQuery. Each helper appends optional category,
 * group, run mode and application conditions and hands the finished SQL back in the tracker under
 * "query". The tracker map from getSessionData is shared by all three methods and also carries the
 * chosen filters, the rows under "loop" and any error under "err_alert".
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

/**
 * Get metrics for the Alert copy popup. Metrics are looked up by a partial
 * string or listed according to the category, group, run mode and
 * application filters selected.
 */
public class Getcopymetricpopup
        extends BaseFormProcessor {
    
    private static final String CLASS_ID="Getcopymetricpopup";

    public Getcopymetricpopup() {
        setPopup(true);
    }

    HashMap producePageData() {
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        HashMap tracker = null;
        String query = "";
        int opt = 0;
        ScrollHelper sh = new ScrollHelper(10, 5);

        tracker = getSessionData();
        // sh reads its position from the request before any row is counted in the loop below.
        sh.setPage(req);
        // err_alert is cleared first so an error left in the same map does not show; only the
        // catch blocks set it again.
        tracker.put("err_alert", null);

        String[] searchName = getStringParameterValues("search_name");
        String[] xenterpriseId = null;
        tracker.put("opt", getStringParameterValue("opt", "0", 0));

        String stropt = (String) tracker.get("opt");
        String starturl = "";

        // A non-numeric opt leaves opt at 0 and starturl empty, so opt=abc stores "0", writes no
        // option entry and, without a search, runs the default filter listing.
        try {
            if (stropt != null) {
                opt = Integer.parseInt(stropt);
            }
            // option is written only for a non-zero opt, so 0 leaves whatever value the map
            // already held.
            if (opt != 0) {
                tracker.put("option", "" + opt);
            }
            starturl = "&opt=" + opt;
        } catch (NumberFormatException nfe) {
        }
        tracker.put("opt", "" + opt);
        Logger.info(CLASS_ID,"opt value" + tracker.get("opt"),null);
        String[] searchVec = {""};
        String startPosUrl = "";

        // Only the first search_name value is used: the URL-encoded form goes into starturl and
        // searchVec holds the text placed in the SQL. A missing parameter nulls searchVec, which
        // selects the no-search branches below.
        if (searchName != null) {
            searchVec[0] = searchName[0];
            startPosUrl = HttpUtils.urlEncode(searchName[0]);
        } else {
            searchVec = null;
        }
        starturl += "&search_name=" + startPosUrl;

        try {

            con = getDefaultConnection(CLASS_ID, false);

            if (searchVec != null) {
                // An empty search becomes "%%", which as a LIKE pattern matches every metric name.
                if ("".equals(searchVec[0])) {
                    searchVec[0] = "%%";
                }

                // if the searchString string contains a single quote need to
                // escape it
                if (searchVec[0].indexOf("\'") != -1) {
                    searchVec[0] = EscapeHelper.addChar(searchVec[0], '\'', '\'');
                }

                // opt 2 with a search uses the disabled/active views; any other opt with a search,
                // 0 and 1 included, uses the copy view. In the pattern '*' becomes '%' and '+'
                // becomes a space, so cpu*+load becomes cpu% load.
                if (tracker.get("opt").toString().equals("2")) {
                    String[] xgid = getStringParameterValues("x_group_id");

                    // The group view is used exactly when createTargetQuery will add a
                    // metric_group_name condition, since both apply the same null, "0" and "" test
                    // to x_group_id.
                    if (xgid == null || xgid[0].equals("0") || xgid[0].equals("")) {
                        query = "select distinct metric_name, description from "
                                + "SI_MET_DISABLED_ACTIVE_V where "
                                + "upper(metric_name) like upper('" + searchVec[0].replace('*', '%').replace('+', ' ')
                                + "')" + " and enterprise_id=? ";
                    } else {
                        query = "select distinct metric_name, description from "
                                + "SI_MET_GROUP_DISABLED_ACTIVE_V where "
                                + "upper(metric_name) like upper('" + searchVec[0].replace('*', '%').replace('+', ' ')
                                + "')" + " and enterprise_id=? ";
                    }
                    tracker = createTargetQuery(tracker, query);
                    query = (String) tracker.get("query");
                } else {
                    query = "select distinct"
                            + " c.metric_name metric_name,"
                            + " c.composite_expression composite_expression,"
                            + " c.description description"
                            + " from SI_MET_COPY_V c where upper(c.metric_name) like upper('"
                            + searchVec[0].replace('*', '%').replace('+', ' ')
                            + "')" + " and c.enterprise_id=? ";
                    tracker = createSourceQuery(tracker, query);
                    query = (String) tracker.get("query");
                }
                // Both the plain and the colon-prefixed key receive the raw search text, not the
                // quote-doubled pattern.
                tracker.put("search_name", searchName[0]);
                tracker.put(":search_name", searchName[0]);

            } //opt = 1 lists the metrics of the copy view
            else if (tracker.get("opt").toString().equals("1")) {
                query = "select distinct"
                        + " c.metric_name metric_name,"
                        + " c.composite_expression composite_expression,"
                        + " c.description description"
                        + " from SI_MET_COPY_V c where c.enterprise_id=? ";
                tracker = createSourceQuery(tracker, query);
                query = (String) tracker.get("query");
            } //opt = 0(default) or 2 gives the metrics according to the filters selected
            else {

                // With no search text the pattern is a single %, so every name matches and only
                // the filters narrow the list.
                searchVec = new String[] {"%"};
                String[] xgid = getStringParameterValues("x_group_id");
                if (xgid == null || xgid[0].equals("0") || xgid[0].equals("")) {
                    query = "select distinct metric_name, description from "
                            + "SI_MET_DISABLED_ACTIVE_V where "
                            + "upper(metric_name) like upper('" + searchVec[0].replace('*', '%').replace('+', ' ') + "')"
                            + " and enterprise_id=? ";
                } else {
                    query = "select distinct metric_name, description from "
                            + "SI_MET_GROUP_DISABLED_ACTIVE_V where "
                            + "upper(metric_name) like upper('" + searchVec[0].replace('*', '%').replace('+', ' ') + "')"
                            + " and enterprise_id=? ";
                }
                tracker = createTargetQuery(tracker, query);
                query = (String) tracker.get("query");
            }

            // Every query built above ends in enterprise_id=? and the appended filters are
            // literals, so parameter 1 is the only placeholder.
            stmt = con.prepareStatement(query);

            String strID = "" + (Integer) getSession().getValue("enterpriseid");

            xenterpriseId = getStringParameterValues("x_enterprise_id");

            if (xenterpriseId != null) {
                // another enterprise's infolets only for who manages the companies (copying for that enterprise)
                if (ResponsibilitiesHelper.buildAllowance(getSession(), this).get(ResponsibilitiesHelper.MANAGE_COMPANIES) != null)
                    strID = xenterpriseId[0];
                // The x_enterprise_id value goes into starturl even when strID keeps the session
                // enterprise.
                starturl += "&x_enterprise_id=" + xenterpriseId[0];
            }

            // Filter values are appended to starturl as received, in this fixed order, and passed
            // to sh.apply with the tracker.
            String[] xgid = getStringParameterValues("x_group_id");
            if (xgid != null) {
                starturl += "&x_group_id=" + xgid[0];
            }

            String[] xappId = getStringParameterValues("x_application_id");
            if (xappId != null) {
                starturl += "&x_application_id=" + xappId[0];
            }

            String[] xcategId = getStringParameterValues("x_category_id");
            if (xcategId != null) {
                starturl += "&x_category_id=" + xcategId[0];
            }

            String[] xrmodeId = getStringParameterValues("x_run_mode_id");
            if (xrmodeId != null) {
                starturl += "&x_run_mode_id=" + xrmodeId[0];
            }

            Logger.debug("METRICPOPUP", "ENTID =" + strID, null);
            stmt.setString(1, strID);

            rs = stmt.executeQuery();

            Vector records = new Vector();

            while (rs.next()) {
                // Rows that sh.next() rejects are read past but not stored, so records holds only
                // the rows the ScrollHelper lets through.
                if (!sh.next()) {
                    continue;
                }
                HashMap record = new HashMap();
                // The metric name serves as both the label and the value of the entry.
                record.put("tname", rs.getString("metric_name"));
                record.put("tvalue", rs.getString("metric_name"));

                // Put the value description into the record.
                String description = "";
                String sdescription = "";
                // This first getString only primes wasNull; a NULL description leaves description
                // empty instead of calling trim on null.
                rs.getString("description");
                if (!rs.wasNull()) {
                    description = rs.getString("description").trim();
                }

                // Descriptions over 36 characters are cut to 36 plus "...", so a 40-character text
                // shows 39 characters while the rollover gets the full text.
                if (description.length() > 36) {
                    sdescription = description.substring(0, 36) + "...";
                } else {
                    sdescription = description;
                }

                // Calculate the rollover value
                String rollover = EscapeHelper.rolloverString(description);
                record.put("tdescription", sdescription);
                record.put("rolloverdesc", rollover);

                triggerRowColor(record);

                records.add(record);
            }

            // The template reads the rows as an array of maps under "loop"; a query with no rows
            // gives an empty array.
            HashMap[] arrCells = new HashMap[records.size()];
            records.copyInto(arrCells);
            tracker.put("loop", arrCells);

            sh.apply(tracker, starturl);

        } catch (SQLException e) {
            // On a failure the exception is stored under err_alert and the tracker is still
            // returned, holding whatever entries were set before the failure.
            tracker.put("err_alert", e);
            Logger.error(CLASS_ID,"SQL Exception ", e);
        } catch (Exception e) {
            tracker.put("err_alert", e);
            Logger.error( CLASS_ID,"Exception: ", e);
        } finally {
            // Resources are closed in reverse order of opening on every path.
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(stmt);
            returnConnection(con);
        }

        // keep the search string in the tracker so that it stays in the
        // search prompt even if the original post did not carry it
        if (searchName != null) {
            tracker.put("search_name", searchName[0]);
        }

        return tracker;
    }

    HashMap validateFormData() {
        return null;
    }

    String getTemplateName() {
        return "alertmgr_copy_metric_search_popup_template.htm";
    }

    String getSubmitPage() {
        return "";
    }

    String getCancelPage() {
        return "";
    }

    String getExpiredPage() {
        return "Expiredpopup";
    }

    // doubles single quotes so a value can be placed inside a SQL literal
    private static String escapeQuotes(String value) {
        if (value.indexOf("\'") != -1) {
            return EscapeHelper.addChar(value, '\'', '\'');
        }
        return value;
    }

    /**
     * Appends one condition per given filter to the disabled/active view query, doubling quotes in
     * each value, and stores the result under "query". A filter that is absent, "0" or "" adds
     * nothing and sets its tracker key to null; x_category_id=5 adds " and metric_category='5'"
     * and stores 5.
     */
    private HashMap createTargetQuery(HashMap tracker, String query) {

        String[] xcid = getStringParameterValues("x_category_id");
        if (xcid != null && !xcid[0].equals("0") && !xcid[0].equals("")) {
            query += " and metric_category='" + escapeQuotes(xcid[0]) + "'";
            tracker.put("x_category_id", xcid[0]);
        } else {
            tracker.put("x_category_id", null);
        }

        String[] xgid = getStringParameterValues("x_group_id");
        if (xgid != null && !xgid[0].equals("0") && !xgid[0].equals("")) {
            // The group value is trimmed and matched with a case-insensitive LIKE, so a value
            // holding % or _ can match several groups; the tracker keeps the untrimmed value.
            query += " and upper(metric_group_name) like upper('" + escapeQuotes(xgid[0].trim()) + "')";
            tracker.put("x_group_id", xgid[0]);
        } else {
            tracker.put("x_group_id", null);
        }

        String[] xrmid = getStringParameterValues("x_run_mode_id");
        if (xrmid != null && !xrmid[0].equals("0") && !xrmid[0].equals("")) {
            query += " and metric_run_mode='" + escapeQuotes(xrmid[0]) + "'";
            tracker.put("x_run_mode_id", xrmid[0]);
        } else {
            tracker.put("x_run_mode_id", null);
        }

        String[] xai = getStringParameterValues("x_application_id");
        if (xai != null && !xai[0].equals("0") && !xai[0].equals("")) {
            query += " and application_id='" + escapeQuotes(xai[0]) + "'";
            tracker.put("x_application_id", xai[0]);
        } else {
            tracker.put("x_application_id", null);
        }

        tracker.put("query", query);
        return tracker;
    }

    /**
     * Same filtering as createTargetQuery, but for the copy view under the c alias and its id
     * columns metric_category_id, metric_group and metric_run_mode_id.
     */
    private HashMap createSourceQuery(HashMap tracker, String query) {
        String[] xcid = getStringParameterValues("x_category_id");
        if (xcid != null && !xcid[0].equals("0") && !xcid[0].equals("")) {
            query += " and c.metric_category_id='" + escapeQuotes(xcid[0]) + "'";
            tracker.put("x_category_id", xcid[0]);
        } else {
            tracker.put("x_category_id", null);
        }

        String[] xgid = getStringParameterValues("x_group_id");
        if (xgid != null && !xgid[0].equals("0") && !xgid[0].equals("")) {
            query += " and upper(c.metric_group) like upper('" + escapeQuotes(xgid[0].trim()) + "')";
            tracker.put("x_group_id", xgid[0]);
        } else {
            tracker.put("x_group_id", null);
        }

        String[] xrmid = getStringParameterValues("x_run_mode_id");
        if (xrmid != null && !xrmid[0].equals("0") && !xrmid[0].equals("")) {
            query += " and c.metric_run_mode_id='" + escapeQuotes(xrmid[0]) + "'";
            tracker.put("x_run_mode_id", xrmid[0]);
        } else {
            tracker.put("x_run_mode_id", null);
        }

        String[] xai = getStringParameterValues("x_application_id");
        if (xai != null && !xai[0].equals("0") && !xai[0].equals("")) {
            query += " and c.application_id='" + escapeQuotes(xai[0]) + "'";
            tracker.put("x_application_id", xai[0]);
        } else {
            tracker.put("x_application_id", null);
        }

        tracker.put("query", query);
        return tracker;
    }
}
