/*
 * Builds the page for assigning users to, and unassigning them from, a corrective action.
 * producePageData queries the available and the assigned users for the action and looks up rows
 * without a first name through the session's external user directory. It pages each list with its
 * own ScrollHelper and keeps checkbox state between requests: put_in_hash writes ref entries that
 * getflag reads. validateFormData gathers the checkbox state again with box lists, hands the save
 * to Writeuserstocorractions, and returns null on success or the session data with an error. The
 * connection and statements are instance fields, opened and closed within one producePageData
 * call.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.ExternalUser;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Assign / Unassign Corrective Action Users Servant
 * 
 */
public class Manageuserstocorractions extends BaseFormProcessor {

    /**
     * Taken from the pool in producePageData and handed back in its finally block.
     */
    Connection connection;
    
    /**
     * Rows of the available-users query run through csmt.
     */
    ResultSet rs = null;
    
    /**
     * Rows of the assigned-users query run through csmt1.
     */
    ResultSet rs1 = null;

    PreparedStatement csmt = null;
    
    PreparedStatement csmt1 = null;
    
    /**
     * Call of the database date procedure in producePageData; applyDate uses its own local
     * statement instead.
     */
    CallableStatement csmt2 = null;

    /**
     * Scroll helper for "more", right side (assigned users)
     */
    private ScrollHelper scrolleru;

    /**
     * Scroll helper for "more", left side (available users)
     */
    private ScrollHelper scrollerl;

    /**
     * Class ID for this servant. Will be printed in logs.
     */
    static final String CLASS_ID = "Manageuserstocorractions";

    /**
     * Creates a servant that:
     * <ul>
     * <li>uses the page wrapper
     * <li>scrolls the left table ("checknamea") with its own scroll helper
     * <li>scrolls the right table ("checknamer") with its own scroll helper
     * </ul>
     */
    public Manageuserstocorractions() {
        setUseWrapper(true);
        // Each helper gets its own letter: "u" pages the assigned list (read from rs1) and "l"
        // pages the available list (read from rs).
        scrolleru=new ScrollHelper(4,5,"u");
        scrollerl=new ScrollHelper(4,5,"l");
    }

    /**
     * reference to required permissions 
      */
    static final Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_ALERTS };

    /* (non-Javadoc)
     * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#getAllowences()
     */
    protected Object[] getAllowences() { return ALLOWED_RESPS; }

    /* (non-Javadoc)
     * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#producePageData()
     */
    HashMap producePageData() {
        // Both helpers take their page position from the request before any row is counted,
        // because their next() calls in the loops below decide which rows are added.
        scrolleru.setPage(req);
        scrollerl.setPage(req);
        // Read before the session entry is cleared below, so a search sent with this request still
        // filters the available list; null or an empty first value means no filter.
        String[] search_namem = getStringParameterValues("search_namem");

        HashMap h = getSessionData();
        h.put("ALR_MNG", "_on");
        // Cleared on every request and put back only when a non-empty search is given, so an old
        // search does not stick.
        h.put("search_namem", "");

        for (Enumeration e = req.getParameterNames(); e.hasMoreElements();) {
            getStringParameterValues((String) e.nextElement());
        }

        try {
            connection = getDefaultConnection("Manageuserstogroups", false);
            // May be null; in that case users without a first name are counted but never listed.
            ExternalUser ldapuid = (ExternalUser) getSession().getValue("ldapuid");
            String memberSQL = null;
            if (search_namem != null && search_namem[0].length() > 0) {
                // The entered text goes through SQLHelper.stringQuote and is compared with LIKE,
                // upper-cased on both sides, so the match ignores case.
                memberSQL = new StringBuffer()
        .append(
                        "select user_id, user_name, first_name, last_name from si_action_users_avail_v where upper(user_name) like upper('")
                        .append(SQLHelper.stringQuote(search_namem[0]))
                        .append("') and ENTERPRISE_ID=? and CORRECTIVE_ACTION_ID=?")
                        .toString();
                h.put("search_namem", search_namem[0]);
                // Stored under both keys, with and without the leading colon, for use by the
                // template.
                h.put(":search_namem", search_namem[0]);
            } else {
                memberSQL = "select user_id, user_name, first_name, last_name from si_action_users_avail_v where ENTERPRISE_ID=? and CORRECTIVE_ACTION_ID=?";
            }
            // The assigned list is filtered by action only, while the available list is also
            // limited to the session's enterprise.
            String metricSQL = "select user_id, user_name, first_name, last_name from  si_action_users_assigned_v where CORRECTIVE_ACTION_ID=?";
            csmt = connection.prepareStatement(memberSQL);
            csmt1 = connection.prepareStatement(metricSQL);

                // A missing or non-numeric x_action_id makes Integer.parseInt throw; the generic
                // catch stores the exception in err_alert and neither list is built.
                csmt.setString(1, getSession().getValue("enterpriseid").toString());
                csmt.setInt(2, Integer.parseInt(getStringParameterValue("x_action_id")));
                csmt1.setInt(1, Integer.parseInt(getStringParameterValue("x_action_id")));
                rs = csmt.executeQuery();
                rs1 = csmt1.executeQuery();

            // Must run before the row loops, because getflag reads the ref entries these calls
            // write to restore checkboxes ticked on the previous request; without initnum in the
            // request the map is left unchanged.
            put_in_hash(h,"a");
            put_in_hash(h,"r");

            // id numbers every fetched row, shown or not; minn and maxx hold the first and last
            // row numbers placed on the page, and nullFirstA marks that minn has been set.
            int id = 0;
            int minn = 0;
            int maxx = 0;
            int nullFirstA = 0;
            Vector a = new Vector();
            // Checkbox names use the row number id, so checknamea7 means the seventh available row
            // of the query, on whatever page it appears.
            while (rs.next()) {
                id++;
                // A null first name marks a directory user whose names and value come from
                // ldapuid.searchUser; if the directory is absent or not running, the row is
                // skipped without a call to scrollerl.next().
                if (rs.getString("first_name") == null) {
                    // LDAP user
                    if (ldapuid != null) {
                        if (ldapuid.isRunning()) {
                            List user_details = ldapuid.searchUser(rs.getString("user_name"), getSession().getValue("enterprisename").toString());
                            if (scrollerl.next()) {
                                // minn is set before the lookup result is checked, so a directory
                                // row with no match can still be the first row number while adding
                                // nothing to the list.
                                if (nullFirstA == 0) {
                                    minn = id;
                                    nullFirstA = 1;
                                }
                                if ((user_details!=null) && (user_details.size()>0)) {
                                    HashMap rrr = new HashMap();
                                    HashMap user = (HashMap) user_details.get(0);
                                    rrr.put("checkname", "checknamea" + id);
                                    Logger.debug(CLASS_ID, "Adding user id " + user.get("employeenumber") + " to available list", null);
                                    // For directory users the box value is the directory
                                    // employeenumber, not the database user_id.
                                    rrr.put("checkvalue", user.get("employeenumber"));
                                    rrr.put("checkflag", getflag(h, "a", id));
                                    rrr.put("aname", user.get("uid"));
                                    rrr.put("afname", user.get("givenname"));
                                    rrr.put("alname", user.get("sn"));
                                    // checkflag is written a second time with the same value from
                                    // getflag.
                                    rrr.put("checkflag", getflag(h, "a", id));
                                    triggerRowColor(rrr);
                                    a.add(rrr);
                                    maxx = id;
                                }
                            }
                        }
                    }
                } else {
                    // Non LDAP user 
                    if (scrollerl.next()) {
                        if (nullFirstA == 0) {
                            minn = id;
                            nullFirstA = 1;
                        }
                        Logger.debug(CLASS_ID, "Adding non LDAP user " + rs.getString("user_name") + " to users", null);
                        HashMap rrr = new HashMap();
                        rrr.put("checkname", "checknamea" + new Integer(id).toString());
                        // user_id goes through Integer and back to a string, so a non-numeric id
                        // throws and ends the whole page build in the generic catch.
                        rrr.put("checkvalue", new Integer(rs.getString("user_id")).toString());
                        rrr.put("checkflag", getflag(h, "a", id));
                        rrr.put("aname", rs.getString("user_name"));
                        rrr.put("afname", rs.getString("first_name"));
                        rrr.put("alname", rs.getString("last_name"));
                        triggerRowColor(rrr);
                        a.add(rrr);
                        maxx = id;
                    }
                }
            }

            // These bounds go to the page and return as initnuma/finalnuma; if next() admits rows
            // 6 to 10 of 12, initnuma is "6", finalnuma "10" and refmaxa "12", and put_in_hash
            // later scans rows 6 through 10.
            h.put("initnuma", new Integer(minn).toString());
            h.put("finalnuma", new Integer(maxx).toString());

            // Total row count, used by put_in_hash as the upper limit for the scanned range.
            h.put("refmaxa", new Integer(id).toString());

            h.put("LDAP_USERS","false");
            // The Vector is copied into a HashMap array for the template.
            HashMap bufa[] = new HashMap[a.size()];
            a.copyInto(bufa);
            h.put("available_metrics", bufa);

            h.put("numbera", new Integer(id).toString());
            // x_action_id is stored as x_corrective_action_id, which validateFormData logs when
            // the form is saved.
            h.put("x_corrective_action_id",getStringParameterValue("x_action_id"));
            h.put("x_action_name",getStringParameterValue("x_action_name"));
            h.put("search_name",getStringParameterValue("search_name"));
            h.put("page",getStringParameterValue("page"));

            int idr = 0;
            Vector rr = new Vector();
            int nullFirstR = 0;
            int maxr = 0;
            int minr = 0;
            // Resets the row colour state used by triggerRowColor before the assigned list starts
            // its own rows.
            setDarkRowColor(false);
            // Same numbering and paging as the available loop, with prefix "r", scrolleru, and an
            // extra "ind" entry holding the row number.
            while (rs1.next()) {
                idr++;
                if (rs1.getString("first_name") == null) {
                    // LDAP user
                    if (ldapuid != null) {
                        if (ldapuid.isRunning()) {
                            List user_details = ldapuid.searchUser(rs1.getString("user_name"), getSession().getValue("enterprisename").toString());
                            if (scrolleru.next()) {
                                // As in the available list, minr is set before the directory
                                // result is checked.
                                if (nullFirstR == 0) {
                                    minr = idr;
                                    nullFirstR = 1;
                                }
                                if ((user_details!=null) && (user_details.size()>0)) {
                                    HashMap rrr = new HashMap();
                                    HashMap user = (HashMap) user_details.get(0);
                                    rrr.put("checkname", "checknamer" + idr);
                                    rrr.put("ind", "" + idr);
                                    rrr.put("checkvalue", user.get("employeenumber"));
                                    rrr.put("sname", user.get("uid"));
                                    rrr.put("sfname", user.get("givenname"));
                                    rrr.put("slname", user.get("sn"));
                                    rrr.put("checkflag", getflag(h, "r", idr));
                                    maxr = idr;
                                    triggerRowColor(rrr);
                                    rr.add(rrr);
                                }
                            }
                        }
                    }
                } else {
                    // Non LDAP USER
                    if (scrolleru.next()) {
                        if (nullFirstR == 0) {
                            minr = idr;
                            nullFirstR = 1;
                        }
                        HashMap rrr = new HashMap();
                        rrr.put("checkname", "checknamer" + new Integer(idr).toString());
                        // Same Integer round trip as the available list; a non-numeric user_id
                        // aborts to the catch.
                        rrr.put("checkvalue", new Integer(rs1.getString("user_id")).toString());
                        rrr.put("sname", rs1.getString("user_name"));
                        rrr.put("ind", "" + new Integer(idr).toString());
                        rrr.put("checkflag", getflag(h, "r", idr));
                        rrr.put("sfname", rs1.getString("first_name"));
                        rrr.put("slname", rs1.getString("last_name"));
                        triggerRowColor(rrr);
                        rr.add(rrr);
                        maxr = idr;
                    }
                }
            }

            h.put("initnumr", new Integer(minr).toString());
            h.put("finalnumr", new Integer(maxr).toString());

            // Total assigned rows; validateFormData treats a missing refmaxr as a form that was
            // never shown.
            h.put("refmaxr", new Integer(idr).toString());
            HashMap bufr[] = new HashMap[rr.size()];
            rr.copyInto(bufr);
            h.put("assigned_metrics", bufr);

            h.put("numberr", new Integer(idr).toString());

            // Each of the nine parameters gets a placeholder value and is also registered as an
            // output: parameter 1 is a timestamp, 2 to 6 and 8 are integers, and 7 and 9 are
            // strings.
            csmt2 = connection.prepareCall("call Si_common_sv.get_current_date_time(?,?,?,?,?,?,?,?,?)");
            csmt2.setTimestamp(1, new Timestamp(0));
            csmt2.registerOutParameter(1, java.sql.Types.TIMESTAMP);
            csmt2.setInt(2, 0);
            csmt2.registerOutParameter(2, java.sql.Types.INTEGER);
            csmt2.setInt(3, 0);
            csmt2.registerOutParameter(3, java.sql.Types.INTEGER);
            csmt2.setInt(4, 0);
            csmt2.registerOutParameter(4, java.sql.Types.INTEGER);
            csmt2.setInt(5, 0);
            csmt2.registerOutParameter(5, java.sql.Types.INTEGER);
            csmt2.setInt(6, 0);
            csmt2.registerOutParameter(6, java.sql.Types.INTEGER);
            csmt2.setString(7, "");
            csmt2.registerOutParameter(7, java.sql.Types.VARCHAR);
            csmt2.setInt(8, 0);
            csmt2.registerOutParameter(8, java.sql.Types.INTEGER);
            csmt2.setString(9, "");
            csmt2.registerOutParameter(9, java.sql.Types.VARCHAR);

            csmt2.execute();
            // A zero in output 8 means success; any other value sends the message from output 9 to
            // err_alert.
            if (csmt2.getInt(8) == 0) {
                // Each integer output is padded to two digits: 7 becomes "07", while 12 stays
                // "12".
                String x_start_date0 = new Integer(csmt2.getInt(2)).toString();
                if (x_start_date0.length() == 1)
                    x_start_date0 = "0" + x_start_date0;
                String x_start_date1 = new Integer(csmt2.getInt(3)).toString();
                if (x_start_date1.length() == 1)
                    x_start_date1 = "0" + x_start_date1;
                String x_start_date2 = new Integer(csmt2.getInt(4)).toString();
                if (x_start_date2.length() == 1)
                    x_start_date2 = "0" + x_start_date2;
                String x_start_date3 = new Integer(csmt2.getInt(5)).toString();
                if (x_start_date3.length() == 1)
                    x_start_date3 = "0" + x_start_date3;
                String x_start_date4 = new Integer(csmt2.getInt(6)).toString();
                if (x_start_date4.length() == 1)
                    x_start_date4 = "0" + x_start_date4;
                String x_start_dateampm = csmt2.getString(7);
                h.put("x_start_date0", x_start_date0);
                h.put("x_start_date1", x_start_date1);
                h.put("x_start_date2", x_start_date2);
                h.put("x_start_date3", x_start_date3);
                h.put("x_start_date4", x_start_date4);
                // Any value other than exactly "AM" is stored as "PM"; a null output makes equals
                // throw, and the generic catch records that.
                if (x_start_dateampm.equals("AM"))
                    h.put("x_start_dateampm", "AM");
                else
                    h.put("x_start_dateampm", "PM");
            } else {
                h.put("err_alert", csmt2.getString(9));
            }
        } catch (SQLException e) {
            // The exception object itself, not its message, goes into err_alert.
            h.put("err_alert", e);
        } catch (Exception e) {
            h.put("err_alert", e);
        } finally {
            // Runs on both success and failure, so the statements and the connection are released
            // even when a query or the date call throws.
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeResultSet(rs1);
            SQLHelper.closeStatement(csmt);
            SQLHelper.closeStatement(csmt1);
            SQLHelper.closeStatement(csmt2);
            returnConnection(connection);
        }

        // Runs after the try block, so these fields are filled even when the queries failed.
        String userID = getSession().getValue("userid").toString();
        h.put("x_updated_by", userID);
        h.put("x_created_by", userID);

        ScrollHelper[] scrollhelpl = { scrollerl };
        ScrollHelper[] scrollhelpr = { scrolleru };

        String action_name = HttpUtils.urlEncode(getStringParameterValue("x_action_name"));

        // Paging links carry the action id, the encoded search name and the encoded action name,
        // so the next page rebuilds the same lists.
        String scroller_suffix = new StringBuffer().append("&x_action_id=").append(getStringParameterValue("x_action_id")).append("&search_name=").append(HttpUtils.urlEncode(getStringParameterValue("search_name"))).append("&x_action_name=").append(action_name).toString();
        // Appended whenever the parameter was sent, even empty, so paging keeps the member search.
        if (search_namem != null) {
            scroller_suffix = new StringBuffer().append(scroller_suffix).append("&search_namem=").append(HttpUtils.urlEncode(search_namem[0])).toString();
        }

        // Each helper is given the other helper in the array passed to apply.
        scrolleru.apply(h, scroller_suffix, scrollhelpl);
        scrollerl.apply(h, scroller_suffix, scrollhelpr);
        
        // Help page linked from this screen.
        h.put("helppage","Assign_Action_Users.htm");
        return h;
    }

    /**
     * Apply scrollers for left (available) and right (assigned)
     * tables.
     * 
     * @param h
     *            parameter hash map
     * @param search_namem
     *            current search value
     */
    void applyScrollers(HashMap h, String[] search_namem) {
        // Unlike producePageData, this version appends search_name without URL encoding.
        String scroller_suffix = new StringBuffer().append("&x_action_id=").append(getStringParameterValue("x_action_id")).append("&search_name=").append(getStringParameterValue("search_name")).append("&x_action_name=").append(HttpUtils.urlEncode(getStringParameterValue("x_action_name"))).toString();
        if (search_namem != null) {
            // '%' is replaced with '*'.
            scroller_suffix = new StringBuffer().append(scroller_suffix).append("&search_namem=").append(HttpUtils.urlEncode(search_namem[0].replace('%', '*'))).toString();
        }
        // Each helper is again given the other helper in the array.
        scrolleru.apply(h, scroller_suffix, new ScrollHelper[] { scrollerl });
        scrollerl.apply(h, scroller_suffix, new ScrollHelper[] { scrolleru });
    }

    /**
     * Put database's current date into the hash map with parameters.
     * 
     * @param conn
     *            database connection to use
     * @param h
     *            parameter hash map
     * @throws SQLException
     */
    void applyDate(Connection conn, HashMap h) throws SQLException {
        // Local statement, separate from the csmt2 field, so this method does not touch
        // producePageData's state.
        CallableStatement csmt2 = null;
        try {
            // Nothing is caught here: an SQLException from the call reaches the caller after the
            // finally block closes the statement.
            csmt2 = conn.prepareCall("call Si_common_sv.get_current_date_time(?,?,?,?,?,?,?,?,?)");

            csmt2.setTimestamp(1, new Timestamp(0));
            csmt2.registerOutParameter(1, java.sql.Types.TIMESTAMP);
            csmt2.setInt(2, 0);
            csmt2.registerOutParameter(2, java.sql.Types.INTEGER);
            csmt2.setInt(3, 0);
            csmt2.registerOutParameter(3, java.sql.Types.INTEGER);
            csmt2.setInt(4, 0);
            csmt2.registerOutParameter(4, java.sql.Types.INTEGER);
            csmt2.setInt(5, 0);
            csmt2.registerOutParameter(5, java.sql.Types.INTEGER);
            csmt2.setInt(6, 0);
            csmt2.registerOutParameter(6, java.sql.Types.INTEGER);
            csmt2.setString(7, "");
            csmt2.registerOutParameter(7, java.sql.Types.VARCHAR);
            csmt2.setInt(8, 0);
            csmt2.registerOutParameter(8, java.sql.Types.INTEGER);
            csmt2.setString(9, "");
            csmt2.registerOutParameter(9, java.sql.Types.VARCHAR);

            csmt2.execute();
            // Same handling of outputs as producePageData: zero status gives padded fields and
            // AM/PM, otherwise output 9 goes to err_alert.
            if (csmt2.getInt(8) == 0) {
                String x_start_date0 = new Integer(csmt2.getInt(2)).toString();
                if (x_start_date0.length() == 1)
                    x_start_date0 = "0" + x_start_date0;
                String x_start_date1 = new Integer(csmt2.getInt(3)).toString();
                if (x_start_date1.length() == 1)
                    x_start_date1 = "0" + x_start_date1;
                String x_start_date2 = new Integer(csmt2.getInt(4)).toString();
                if (x_start_date2.length() == 1)
                    x_start_date2 = "0" + x_start_date2;
                String x_start_date3 = new Integer(csmt2.getInt(5)).toString();
                if (x_start_date3.length() == 1)
                    x_start_date3 = "0" + x_start_date3;
                String x_start_date4 = new Integer(csmt2.getInt(6)).toString();
                if (x_start_date4.length() == 1)
                    x_start_date4 = "0" + x_start_date4;
                String x_start_dateampm = csmt2.getString(7);
                h.put("x_start_date0", x_start_date0);
                h.put("x_start_date1", x_start_date1);
                h.put("x_start_date2", x_start_date2);
                h.put("x_start_date3", x_start_date3);
                h.put("x_start_date4", x_start_date4);
                if (x_start_dateampm.equals("AM"))
                    h.put("x_start_dateampm", "AM");
                else
                    h.put("x_start_dateampm", "PM");
            } else {
                h.put("err_alert", csmt2.getString(9));
            }
        } finally {
            SQLHelper.closeStatement(csmt2);
        }
    }

    /**
     * Equivalent to <code>put_in_hash(h,ch,0)</code> - see the corresponding
     * definition.
     * 
     * @param h
     *            hash map to process/modify
     * @param ch
     *            letter that specifies parameter prefix
     * @return the same hash map
     */
    HashMap put_in_hash(HashMap h, String ch) {
        // With box list off, the method still writes an empty check<ch>_box_list array.
        return put_in_hash(h, ch, 0);
    }

    /**
     * Retrieves parameters with checkname<code>ch N</code> prefix from the
     * request for N from initnum<code>ch</code> to finalnum<code>ch</code>
     * and stores them as ref<code>ch N</code> entries.
     *
     * @param h hash map to process
     * @param ch letter that specifies parameter prefix (checkname<code>ch N</code>)
     * @param useBoxList 1 to also collect the names of the checked boxes
     *            into check<code>ch</code>_box_list
     * @return hash map modified
     */    	
    HashMap put_in_hash(HashMap h, String ch, int useBoxList) {
        // Returns h unchanged when the request has no initnum for this prefix or h has no refmax,
        // for example on the first visit before any list was shown.
        String[] ini = getStringParameterValues("initnum" + ch);
        if (ini == null)
            return h;
        Object refmax = h.get("refmax" + ch);
        if (refmax == null)
            return h;
        // The start is clamped at 0 and the end capped by refmax; with initnuma 6, finalnuma 10
        // and refmaxa 8, only rows 6 through 8 are checked.
        int ini1 = Math.max(0, Integer.parseInt(ini[0]));
        int fin = Math.min(Integer.parseInt(getStringParameterValues("finalnum" + ch)[0]),
                Integer.parseInt(refmax.toString()));

        Vector vBoxList = new Vector();
        for (int i = ini1; i <= fin; i++) {
            // A box that is not ticked is not sent with the form, so a null value here means
            // unchecked.
            if (getStringParameterValues("checkname" + ch + i) != null) {
                if (useBoxList == 1) {
                    HashMap rrr = new HashMap();
                    rrr.put("boxname", "checkname" + ch + i);
                    vBoxList.add(rrr);
                }
                // The stored value is the parameter's value array; getflag only tests for
                // non-null.
                h.put("ref" + ch + i, getStringParameterValues("checkname" + ch + i));
            } else {
                // An explicit null clears a ref entry left from an earlier request; ref entries
                // outside the scanned range stay as they were in h.
                h.put("ref" + ch + i, null);
            }
        }
        
        HashMap[] boxList = new HashMap[vBoxList.size()];
        vBoxList.copyInto(boxList);
        
        // Written even when empty or when box list collection is off.
        h.put("check" + ch + "_box_list",boxList);
        
        return h;
    }

    /**
     * Get actual flag for the specified parameter prefix and suffix.
     * 
     * @param h
     *            key-value map
     * @param ch
     *            parameter prefix
     * @param i
     *            parameter suffix
     * @return "checked" if the box was checked, otherwise an empty string
     */
    String getflag(HashMap h, String ch, int i) {
        // Builds the key from the same "ref" + prefix + row number that put_in_hash writes, so
        // checkname r3 maps to refr3.
        if (h.get("ref" + ch + new Integer(i).toString()) != null)
            return "checked";
        return "";
    }

    /**
     * Validate specific data collected. If no error was found, should return 
     * <code>null</code> to indicate successful outcome.
     * 
     * @return <code>null</code> if no errors occurred
     */    
    HashMap validateFormData() {
        // Works on the session data written by producePageData, which holds refmaxa and refmaxr
        // from the last time the page was built.
        HashMap h = getSessionData();
        String err_message = null;
        int flag = 0;

        // Without refmaxr the page was never built for this session data, so there is nothing to
        // save and null reports success.
        if (h.get("refmaxr") == null)
            return null;

        // Box lists are collected here, unlike in producePageData, so the ticked box names are in
        // h before the save.
        h = put_in_hash(h, "a",1);
        h = put_in_hash(h, "r",1);

        Logger.debug(CLASS_ID, "Corrective action user id " +getIntParameterValue("x_corrective_action_id",-1,0),null);

        // The writer is given this class's name and serves the same request and response, so it
        // reads the same form parameters.
        Writeuserstocorractions x = new Writeuserstocorractions(getClass().getName());

        try {
            x.serve(req, resp, servlet);
            err_message = x.getresult();
            // Success requires both that serve returned normally and that getresult is null. If
            // serve throws, the exception is logged and its text is shown in the alert.
            if (err_message == null)
                flag = 1;
        } catch (Exception e) {
            Logger.error(CLASS_ID, "Saving corrective action users failed", e);
            err_message = e.toString();
        }

        if (flag == 1)
            return null;

        // Returning h instead of null tells the caller the form failed; the message has the prefix
        // "Error:".
        h.put("err_alert", new StringBuffer().append("Error:").append(err_message).toString());
        return h;
    }

     /* (non-Javadoc)
      * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#getTemplateName()
      */
    String getTemplateName() {
        // Template used to render the data from producePageData.
        return "alertmgr_assign_users_to_corraction_template.htm";
    }

     /* (non-Javadoc)
      * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#getSubmitPage()
      */
    String getSubmitPage() {
        // search_name is passed back URL-encoded, page as received. getCancelPage builds the same
        // link.
        return new StringBuffer().append("Manageactions?search_name=").append(HttpUtils.urlEncode(getStringParameterValue("search_name"))).append("&page=").append(getStringParameterValue("page")).toString();

    }

     /* (non-Javadoc)
      * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#getCancelPage()
      */
    String getCancelPage() {
        // Leads to the same Manageactions link as getSubmitPage, with search_name encoded and page
        // passed as received.
        return new StringBuffer().append("Manageactions?search_name=").append(HttpUtils.urlEncode(getStringParameterValue("search_name"))).append("&page=").append(getStringParameterValue("page")).toString();
    }
}
