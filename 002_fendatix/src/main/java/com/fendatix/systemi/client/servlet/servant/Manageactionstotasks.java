/*
 * Prepares the data for a page that assigns corrective actions to a task. It shows one paged
 * checkbox list of actions still available to the task for the session's enterprise and user,
 * optionally narrowed by a name search, and another of the actions already assigned. Ticks from
 * the previous submission are stored in the session map by put_in_hash, and getflag turns them
 * into 'checked' flags keyed by list letter and absolute row number. validateFormData records the
 * ticks, then runs Writeactionstotasks and reports its result as err_alert.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class Manageactionstotasks extends BaseFormProcessor {
    Connection connection;
    java.sql.ResultSet rs = null;
    java.sql.ResultSet rs1 = null;
    java.sql.PreparedStatement csmt = null;
    java.sql.PreparedStatement csmt1 = null;
    java.sql.CallableStatement csmt2 = null;

    /**
     * scrollerl pages the available list and scrolleru the assigned list, each independently.
     */
    private ScrollHelper scrolleru, scrollerl;

    public Manageactionstotasks() {
        super();
        setUseWrapper(true);
        scrolleru = new ScrollHelper(4, 5, "u");
        scrollerl = new ScrollHelper(4, 5, "l");
    }

    @SuppressWarnings("unchecked")
    HashMap producePageData() {
        this.scrolleru.setPage(req);
        this.scrollerl.setPage(req);
        HashMap hash = getSessionData();
        // The page defaults to '1' when absent; the variable a is then reused for the search term.
        String[] a = getStringParameterValues("page");
        if (a == null) a = new String[]{"1"};
        hash.put("page", a[0]);
        hash.put("main_page", getStringParameterValue("main_page"));
        Enumeration enu = req.getParameterNames();
        a = getStringParameterValues("search_namem");
        String s = null;
        while (enu.hasMoreElements()) {
            s = (String) enu.nextElement();
            getStringParameterValues(s);
        }

        try {
            connection = getDefaultConnection("Managemetricstogroups", false);
            String doit = null;
            // The term is a plain substring match with no '*' translation: 'cpu' becomes '%cpu%'
            // and, through upper() on both sides, also matches 'High CPU load'. The raw term is
            // echoed under both search_namem and :search_namem.
            if (a != null) {
                doit = new StringBuffer().append("select action_name, corrective_action_id, description from si_task_avail_actions_v ").append(
                        " where upper(action_name) like upper(?) and ENTERPRISE_ID=? and task_id=? and user_id=?").toString();

                hash.put("search_namem", a[0]);
                hash.put(":search_namem", a[0]);
            } else {
                doit = "select action_name, corrective_action_id, description from si_task_avail_actions_v  where ENTERPRISE_ID=? and task_id=? and user_id=?";
            }
            String doit1 = "select action_name, corrective_action_id, description from si_task_actions_edit_v where task_id=?";
            csmt = connection.prepareStatement(doit);
            csmt1 = connection.prepareStatement(doit1);
            // the search pattern, when present, is bound ahead of the other parameters
            int param = 1;
            if (a != null)
                csmt.setString(param++, "%" + a[0] + "%");
            csmt.setString(param++, getSession().getValue("enterpriseid").toString());
            // With a search term the task id is parameter 3 and the user id 4, otherwise 2 and 3;
            // a non-numeric x_task_id throws into the catch below as err_alert.
            csmt.setInt(param++, Integer.parseInt(getStringParameterValue("x_task_id")));
            csmt.setString(param, getSession().getValue("userid").toString());
            hash.put("x_created_by", getSession().getValue("userid").toString());

            csmt1.setInt(1, Integer.parseInt(getStringParameterValue("x_task_id")));
            rs = csmt.executeQuery();
            rs1 = csmt1.executeQuery();
            int numbera = 0, finalnuma = 0, initnuma = 0;
            int finalnumr = 0, initnumr = 0;
            boolean begina = false;
            Vector v = new Vector();
            // Posted checkbox states are copied into the map before the rows are built because
            // getflag reads them for each row.
            hash = put_in_hash(hash, "a");
            hash = put_in_hash(hash, "r");

            HashMap f;
            // numbera counts every available row, while initnuma and finalnuma keep the first and
            // last row the scroller accepted: accepting rows 11 to 15 of 17 gives 11, 15 and
            // refmaxa 17; accepting none leaves both at 0.
            while (rs.next()) {
                numbera++;
                if (this.scrollerl.next()) {
                    if (!begina) {
                        initnuma = numbera;
                        begina = true;
                    }

                    f = new HashMap();

                    f.put("checkname", new StringBuffer().append("checknamea").append(new Integer(numbera).toString()).toString());
                    // Parsing the id through Integer normalizes it ('007' to '7') and throws on a
                    // non-numeric value, ending the list early.
                    f.put("checkvalue", new Integer(rs.getString("corrective_action_id")).toString());
                    f.put("checkflag", getflag(hash, "a", numbera));
                    f.put("aname", rs.getString("action_name"));
                    f.put("adescription", rs.getString("description"));

                    triggerRowColor(f);
                    v.add(f);
                    finalnuma = numbera;
                }
            }

            // These row bounds go back with the form and tell put_in_hash which checkname
            // parameters the next request should read.
            hash.put("initnuma", new Integer(initnuma).toString());
            hash.put("finalnuma", new Integer(finalnuma).toString());
            hash.put("refmaxa", new Integer(numbera).toString());
            HashMap[] hashch = new HashMap[v.size()];
            v.copyInto(hashch);
            hash.put("available_metrics", hashch);
            hash.put("numbera", new Integer(numbera).toString());
            hash.put("grp_id", new Integer(getStringParameterValue("x_task_id")).toString());
            hash.put("x_task_name", getStringParameterValue("x_task_name"));
            hash.put("search_name", getStringParameterValue("search_name"));
            hash.put("pagef", getStringParameterValue("pagef"));

            boolean beginr = false;
            // The assigned list repeats the scheme from row 1 with 'r' names, so its numbers are
            // independent of the available list.
            numbera = 0;
            Vector v1 = new Vector();
            while (rs1.next()) {

                numbera++;
                if (this.scrolleru.next()) {
                    if (!beginr) {
                        initnumr = numbera;
                        beginr = true;
                    }
                    f = new HashMap();

                    f.put("checkname", new StringBuffer().append("checknamer").append(new Integer(numbera).toString()).toString());
                    f.put("checkvalue", new Integer(rs1.getString("corrective_action_id")).toString());
                    f.put("checkflag", getflag(hash, "r", numbera));
                    f.put("sname", rs1.getString("action_name"));
                    f.put("sdescription", rs1.getString("description"));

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
            hash.put("numberr", new Integer(numbera).toString());
        } catch (java.sql.SQLException e2) {
            hash.put("err_alert", e2);
        } catch (Exception e1) {
            hash.put("err_alert", e1);
        } finally {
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


        // Each scroller's apply is given the other scroller plus nm, the shared query string of
        // task id, search name, task name and search term.
        ScrollHelper[] y_s = {this.scrollerl};
        ScrollHelper[] x_s = {this.scrolleru};
        String nm1 = HttpUtils.urlEncode(getStringParameterValue("x_task_name"));
        // The task name, search_name and the search term below are URL-encoded; the id goes in
        // as received.
        String nm = new StringBuffer().append("&x_task_id=").append(getStringParameterValue("x_task_id")).append("&search_name=").
                append(HttpUtils.urlEncode(getStringParameterValue("search_name"))).append("&x_task_name=").append(nm1).toString();

        if (a != null)
            nm = new StringBuffer().append(nm).append("&search_namem=").append(HttpUtils.urlEncode(a[0])).toString();

        this.scrolleru.apply(hash, nm, y_s);
        this.scrollerl.apply(hash, nm, x_s);
        hash.put("helppage", "Assign_Groups.htm");

        return hash;
    }

    /**
     * For each row number from the posted initnum<type> to finalnum<type>, stores the submitted
     * checkname values under ref<type><n>, or null for an unticked box. Rows outside that range
     * keep their stored state, and without initnum the map is returned unchanged. For initnumr 1,
     * finalnumr 5 and only checknamer2 ticked, refr2 holds its values and the other four become
     * null.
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
     * SessionHelper is passed where put_in_hash takes a HashMap, and both calls update that same
     * map, which hash1 then refers to. Returns null when Writeactionstotasks reports a null
     * result; otherwise err_alert gets 'Error:' plus the result, or the exception text when serve
     * throws.
     */
    HashMap validateFormData() {
        BaseFormProcessor.SessionHelper hash = getSessionData();
        String result1 = null;
        HashMap hash1;


        int i_result = 0;
        hash1 = put_in_hash(hash, "a");
        hash1 = put_in_hash(hash, "r");

        Writeactionstotasks x = new Writeactionstotasks(this.getClass().getName());
        try {
            x.serve(req, resp, servlet);
            result1 = x.getresult();
            if (result1 == null)
                i_result = 1;
        } catch (Exception er) {
            result1 = er.toString();
        }

        if (i_result == 1)
            return null;
        hash1.put("err_alert", "Error:" + result1);

        return hash1;
    }

    String getTemplateName() {
        return "taskmgr_add_actions_to_task_template.htm";
    }

    /**
     * Submit and cancel both return to Managetasks with the encoded search name, and use main_page
     * rather than page as the page number.
     */
    String getSubmitPage() {
        return new StringBuffer().append("Managetasks?search1=").append(HttpUtils.urlEncode(getStringParameterValue("search_name"))).
                append("&page=").append(getStringParameterValue("main_page")).toString();
    }

    String getCancelPage() {
        return new StringBuffer().append("Managetasks?search1=").append(HttpUtils.urlEncode(getStringParameterValue("search_name"))).
                append("&page=").append(getStringParameterValue("main_page")).toString();
    }
}
