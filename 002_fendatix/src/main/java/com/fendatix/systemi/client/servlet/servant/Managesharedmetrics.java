/*
 * Builds the page for sharing metrics across an enterprise relationship. producePageData looks up
 * the source and destination enterprise names, then lists the metrics still available and those
 * already assigned, each paged by its own ScrollHelper. It also adds the current date, split into
 * parts, from a stored procedure. Checkbox state carries over between requests: put_in_hash copies
 * the submitted checkname parameters into ref keys, and getflag reads them back for each row.
 * validateFormData gathers the same state and passes the request to Writesharedmetrics, turning
 * any non-null result into an error alert.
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
import java.util.HashMap;
import java.util.Vector;

public class Managesharedmetrics extends BaseFormProcessor {
    /**
     * Shared by producePageData's nested try blocks. The statements and result sets below are
     * fields so the outer finally can close whichever of them were opened before a failure.
     */
    Connection connection;

    ResultSet availableRs = null;
    ResultSet assignedRs = null;
    ResultSet rs3 = null;

    PreparedStatement availableStmt = null;
    PreparedStatement unusedStmt = null;
    PreparedStatement assignedStmt = null;
    CallableStatement dateStmt = null;

    public Managesharedmetrics() {
        setUseWrapper(true);
        // scrolleru pages the assigned list (its rows use the "r" keys) and scrollerl pages the
        // available list (the "a" keys).
        scrolleru = new ScrollHelper(4,5,"u");
        scrollerl = new ScrollHelper(4,5,"l");
    }

    /**
     * Only users holding MANAGE_COMPANIES pass the check that reads getAllowences.
     */
    static final Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_COMPANIES };

    protected Object[] getAllowences() {
        return ALLOWED_RESPS;
    }

    /**
     * Reads the request in a fixed order: relationship names, then the two metric lists, then the
     * current date. Everything is written into the session map, which is returned even after a
     * failure; a failure only adds err_alert.
     */
    HashMap producePageData() {
        scrolleru.setPage(req);
        scrollerl.setPage(req);

       Logger.error("Managesharedmetrics","STUFF :1",null);
        HashMap result = getSessionData();

       // Clearing the session map drops ref keys and search text from an earlier visit, so no
       // boxes start checked.
       if ("initial".equals(getStringParameterValue("initial"))) result.clear(); // clean slate

        result.put("SYS_MNG","_on");
        result.put("sourcename",getStringParameterValue("sourcename"));
       Logger.error("Managesharedmetrics","STUFF :2="+getStringParameterValue("sourcename"),null);
        result.put("destname",getStringParameterValue("destname"));
        result.put("pagem",getStringParameterValue("pagem"));

        String [] search_name = null;
        search_name  = getStringParameterValues("search_namem");
            // A separate one-element copy, so the "%%" written below for an empty search never
            // alters search_name itself.
            String [] search_name_single_quote = {""};
            if (search_name != null) {
                search_name_single_quote[0] = search_name[0];
                }else {
                    search_name_single_quote = null;
                }

        try {
            try {

                connection = getDefaultConnection("Managesharedmetrics", false);
                // get source and destination enterprise names
                final String xx = getStringParameterValue("x_relationship_id");
                PreparedStatement relStmt = connection.prepareStatement(
                    "select  SOURCE_ENTERPRISE_NAME, DESC_ENTERPRISE_NAME from si_ent_relations_v where RELATIONSHIP_ID=?");
                try {
                    relStmt.setString(1, xx);
                    ResultSet relRs = relStmt.executeQuery();
                    try {
                        if (relRs.next()) {
                            result.put("x_source_enterprise_name", relRs.getString(1));
                            result.put("x_dest_enterprise_name", relRs.getString(2));
                        }
                    } finally {
                        SQLHelper.closeResultSet(relRs);
                    }
                } finally {
                    SQLHelper.closeStatement(relStmt);
                }


                    String query="";
                    String searchPattern = null;
                    if ((search_name_single_quote != null))
                    {
                        if ("".equals(search_name_single_quote[0])) {
                            search_name_single_quote[0] = "%%";
                        }
                        if (search_name[0].length() != 0) {
                            // The user's * and + become SQL wildcard and space: "ab*c+d" becomes
                            // "ab%c d". UPPER on both sides makes the match ignore case.
                            searchPattern = search_name_single_quote[0].replace('*', '%').replace('+', ' ');
                        }
                        // The LIKE clause is placed before the two ID conditions, so the parameter
                        // positions shift by one when a pattern is present.
                        query = "select METRIC_NAME, METRIC_ID, DESCRIPTION from si_ent_rel_avail_metrics_v  where "
                              + ((searchPattern == null) ? ""
                                  : " upper(metric_name) like UPPER(?) and ")
                              + " ENTERPRISE_ID=? and RELATIONSHIP_ID=?";
                        result.put("search_namem", search_name[0]);
                        result.put(":search_namem", search_name[0]);

                    }
                    else {

                        query = "select METRIC_NAME, METRIC_ID, DESCRIPTION from si_ent_rel_avail_metrics_v where ENTERPRISE_ID=? and RELATIONSHIP_ID=?";

                    }
                    String query2 = "select METRIC_NAME, DESCRIPTION, METRIC_ID from si_ent_relation_det_active_v where RELATIONSHIP_ID=?";

                    availableStmt = connection.prepareStatement(query);
                    assignedStmt = connection.prepareStatement(query2);

                    // With a pattern the binding is 1 = pattern, 2 = ENTERPRISE_ID, 3 =
                    // relationship id. Without one it is 1 = ENTERPRISE_ID, 2 = relationship id.
                    int paramIndex = 1;
                    if (searchPattern != null) {
                        availableStmt.setString(paramIndex++, searchPattern);
                    }
                    availableStmt.setString(paramIndex++, getStringParameterValue("ENTERPRISE_ID"));
                    assignedStmt.setString(1,getStringParameterValue("x_relationship_id"));
                    availableStmt.setString(paramIndex,getStringParameterValue("x_relationship_id"));

                    availableRs = availableStmt.executeQuery();
                    assignedRs = assignedStmt.executeQuery();
                   Logger.error("Managesharedmetrics","STUFF :3=",null);
                    // Must run before the row loops, because getflag looks up the ref keys these
                    // calls write.
                    put_in_hash(result,"a");
                   Logger.error("Managesharedmetrics","STUFF :4=",null);
                    put_in_hash(result,"r");
                   Logger.error("Managesharedmetrics","STUFF :5=",null);

                    // rows_read counts every available row. init and finally_var record the
                    // 1-based positions of the first and last rows the scroller accepted.
                    int rows_read=0;
                   Logger.error("Managesharedmetrics","STUFF :6=",null);

                    int totrows = 0;
                    int init = 0;
                    int finally_var = 0;
                    // set once the first row of the current page has been seen
                    boolean started = false;
                    Vector availableRV = new Vector();
                    while (availableRs.next()){
                        rows_read ++;
                        // Only rows for which scrollerl.next() returns true become display rows;
                        // the others are still counted in rows_read.
                        if (scrollerl.next()) {
                            if (!started) {init = rows_read; started = true;}
                        HashMap hm = new HashMap();
                        // The checkbox name embeds the row's overall position, not its position on
                        // the page. The tenth available row is always checknamea10, so put_in_hash
                        // can match it on the next request.
                        hm.put("checkname","checknamea"+(new Integer(rows_read).toString()));
                        // Round-tripping through Integer normalises the id. A non-numeric
                        // metric_id throws NumberFormatException, which the outer catch stores in
                        // err_alert.
                        hm.put("checkvalue",(new Integer(availableRs.getString("metric_id"))).toString());
                        hm.put("aname",availableRs.getString("metric_name"));

                        String str = "";
                        String strr = "";

                        String temp = null;
                        String temp1 = null;
                        // This read is discarded. It is needed because wasNull only reports on the
                        // column most recently read.
                        availableRs.getString("description");
                        if (!availableRs.wasNull()) {
                            strr = availableRs.getString("description");
                            str = strr.trim();
                        }
                        temp = str;
                        temp1 = str;
                        // Descriptions longer than 36 characters are cut for the table: a
                        // 50-character text shows its first 36 characters plus "...", 39 in all.
                        // The full text goes to the rollover.
                        if (str.length() > 36) {
                            temp = str.substring(0,36) + "...";
                        }
                        temp1 = EscapeHelper.rolloverString(str);                        

                        hm.put("adescription",temp);
                        hm.put("arolloverdesc",temp1);
                        
                        // Yields "checked" when the matching ref key holds a value, so boxes
                        // ticked on a previous page survive paging.
                        hm.put("checkflag",getflag(result,"a",rows_read));
                        triggerRowColor(hm);
                        availableRV.add(hm);
                        finally_var = rows_read;
                        }
                    }
                   Logger.error("Managesharedmetrics","STUFF :7=",null);

                    // Example: if the scroller accepts rows 6 to 10 of 23, then initnuma=6,
                    // finalnuma=10 and refmaxa=23. put_in_hash later reads request parameters
                    // named initnuma and finalnuma.
                    result.put("initnuma",new Integer(init).toString());
                    result.put("finalnuma",new Integer(finally_var).toString());
                    result.put("refmaxa",new Integer(rows_read).toString());
                   Logger.error("Managesharedmetrics","STUFF :8=",null);
                    HashMap [] availableHM = new HashMap[availableRV.size()];
                    availableRV.copyInto(availableHM);
                    result.put("available_metrics",availableHM);

                    // Parsing to Integer rejects non-numeric ids. The resulting exception is
                    // caught below and stored as err_alert.
                    result.put("rel_id",new Integer(getStringParameterValue("x_relationship_id")).toString());
                    result.put("ent_id",new Integer(getStringParameterValue("ENTERPRISE_ID")).toString());
                    result.put("search_name",getStringParameterValue("search_name"));
                    result.put("page",getStringParameterValue("page"));

                    Vector assignedRV = new Vector();

                    // Counters are reset so the assigned list's positions start again at 1 under
                    // the "r" keys.
                    totrows = 0;
                    init = 0;
                    finally_var = 0;
                    started = false;

                    // Resets the row-shading flag before the second list, so its shading does not
                    // continue from the available list.
                    setDarkRowColor(false);
                   Logger.error("Managesharedmetrics","STUFF :9=",null);
                    while (assignedRs.next()) {
                        totrows++;
                        if (scrolleru.next()) {
                            if (!started) {init = totrows; started = true;}
                        HashMap hm = new HashMap();
                        hm.put("checkname","checknamer"+(new Integer(totrows).toString()));
                        hm.put("checkvalue",(new Integer(assignedRs.getString("metric_id"))).toString());
                        hm.put("sname",assignedRs.getString("metric_name"));

                        String str="";
                        String strr="";
                        String temp="";
                        String temp1="";
                        assignedRs.getString("description");
                        if (!assignedRs.wasNull()){
                            str=assignedRs.getString("description");
                            strr=str.trim();
                        }
                        temp = strr;
                        temp1=strr;
                        if (temp.length() > 36){
                            temp = temp.substring(0,36) + "...";
                        }
                        temp1 = EscapeHelper.rolloverString(strr);                        

                        hm.put("sdescription",temp);
                        hm.put("rolloverdesc",temp1);
                        
                        hm.put("checkflag",getflag(result,"r",totrows));

                        triggerRowColor(hm);
                        assignedRV.add(hm);
                        finally_var = totrows;
                        }
                    }
                   Logger.error("Managesharedmetrics","STUFF :10=",null);
                    result.put("initnumr",new Integer(init).toString());
                    result.put("finalnumr",new Integer(finally_var).toString());
                    result.put("refmaxr",new Integer(totrows).toString());
                   Logger.error("Managesharedmetrics","STUFF :11=",null);
                    HashMap [] assignedHM = new HashMap[assignedRV.size()];
                    assignedRV.copyInto(assignedHM);
                   result.put("assigned_metrics",assignedHM);

                    //Retrieve current date
                    dateStmt = connection.prepareCall(
                    "call Si_common_sv.get_current_date_time(?,?,?,?,?,?,?,?,?)");

                    // Each argument of the procedure is both seeded with a placeholder value and
                    // registered as an output. The values are read back after execute.
                    dateStmt.setTimestamp(1, new Timestamp(0));
                    dateStmt.registerOutParameter(1, java.sql.Types.TIMESTAMP);

                    dateStmt.setInt(2, 0);
                    dateStmt.registerOutParameter(2, java.sql.Types.INTEGER);

                    dateStmt.setInt(3, 0);
                    dateStmt.registerOutParameter(3, java.sql.Types.INTEGER);

                    dateStmt.setInt(4, 0);
                    dateStmt.registerOutParameter(4, java.sql.Types.INTEGER);

                    dateStmt.setInt(5, 0);
                    dateStmt.registerOutParameter(5, java.sql.Types.INTEGER);

                    dateStmt.setInt(6, 0);
                    dateStmt.registerOutParameter(6, java.sql.Types.INTEGER);

                    dateStmt.setString(7, "");
                    dateStmt.registerOutParameter(7, java.sql.Types.VARCHAR);

                    dateStmt.setInt(8, 0);
                    dateStmt.registerOutParameter(8, java.sql.Types.INTEGER);

                    dateStmt.setString(9, "");
                    dateStmt.registerOutParameter(9, java.sql.Types.VARCHAR);

                    dateStmt.execute();

                    // Output 8 is a status code and output 9 its message. Any non-zero status puts
                    // the message in err_alert and skips the date fields.
                    if (!(dateStmt.getInt(8) == 0))
                    {
                        result.put("err_alert",dateStmt.getString(9));
                    }
                    else {

                        Integer tempInt = new Integer(dateStmt.getInt(2));
                        String year = tempInt.toString();
                        // Single digits are zero-padded: a value of 7 becomes "07". Values that
                        // already have two or more digits are used as they are.
                        if(year.length() == 1)
                            year = "0" + year;

                        tempInt = new Integer(dateStmt.getInt(3));
                        String month = tempInt.toString();
                        if(month.length() == 1)
                            month = "0" + month;

                        tempInt = new Integer(dateStmt.getInt(4));
                        String day = tempInt.toString();
                        if(day.length() == 1)
                            day = "0" + day;

                        tempInt = new Integer(dateStmt.getInt(5));
                        String hour = tempInt.toString();
                        if(hour.length() == 1)
                            hour = "0" + hour;

                        tempInt = new Integer(dateStmt.getInt(6));
                        String min = tempInt.toString();
                        if(min.length() == 1)
                            min = "0" + min;

                        String ampm = dateStmt.getString(7);

                        result.put("x_start_date0",year);
                        result.put("x_start_date1",month);
                        result.put("x_start_date2",day);
                        result.put("x_start_date3",hour);
                        result.put("x_start_date4",min);
                        // Any value other than "AM" is stored as "PM".
                        if (ampm.equals("AM"))
                            result.put("x_start_dateampm","AM");
                        else 
                            result.put("x_start_dateampm","PM");
                    }
                   Logger.error("Managesharedmetrics","STUFF :12=",null);
                        }
                catch (SQLException e) {
                    // SQL failures from the inner block land here. Any other exception, such as a
                    // number parse failure, falls through to the outer catch. Both end up in
                    // err_alert.
                    result.put("err_alert", e);
                }
            } catch (Exception e) {
                result.put("err_alert", e);
            } finally {

                // The closes run whether or not the queries succeeded. The relationship statement
                // and its result set were already closed in their own finally blocks.
                SQLHelper.closeResultSet(availableRs);
                SQLHelper.closeResultSet (assignedRs);

                SQLHelper.closeStatement(availableStmt);
                SQLHelper.closeStatement (assignedStmt);
                SQLHelper.closeStatement (dateStmt);
            }
        returnConnection(connection);
        // The session must hold a userid, because toString is called on the value directly.
        String user_id = getSession().getValue("userid").toString();
        result.put("x_updated_by", user_id);
        result.put("x_created_by", user_id);

        // create scrollhelpers array
        ScrollHelper[] other = new ScrollHelper[] { scrollerl };
        ScrollHelper[] otheru = new ScrollHelper[] { scrolleru };
        String temppp = getStringParameterValue("sourcename");
        temppp = HttpUtils.urlEncode(temppp);
        String temp2 = getStringParameterValue("destname");
        temp2 = HttpUtils.urlEncode(temp2);
        // Rebuilds the navigation parameters with URL-encoded source and destination names, so
        // paging links keep the same relationship and return page.
        String prequel = "&sourcename=" + temppp + "&destname=" + temp2 + "&pagem=" + getStringParameterValue("pagem");
        String sequel = prequel + "&ENTERPRISE_ID=" + getStringParameterValue("ENTERPRISE_ID") + "&x_relationship_id=" + getStringParameterValue("x_relationship_id") ;
        // The session copy of the search text is stored in SQL form ("ab*" becomes "ab%"). The
        // link gets % turned back into *, so the next request sees the user's form again.
        if (search_name != null) result.put("search_namem",search_name[0].replace('*','%').replace('+',' '));

        if (search_name != null) sequel=sequel + "&" + "search_namem=" + search_name[0].replace('%','*');

        // Each scroller is given the other in its array, and both receive the same query-string
        // suffix.
        scrolleru.apply(result,sequel,other);
        scrollerl.apply(result,sequel,otheru);
        result.put("helppage","Sharing_Metrics.htm");
        return result;
    }
    private ScrollHelper scrolleru;
    private ScrollHelper scrollerl;

    /**
     * Reads the request's initnum and finalnum values for the given list ("a" or "r") and walks
     * every position in that range. Ticked boxes are stored as refX<n>. Unticked ones are
     * explicitly set to null, which overrides a value left in the session. With initnuma=6 and
     * finalnuma=10, checknamea6 to checknamea10 are examined. Without an initnum parameter nothing
     * changes.
     */
    HashMap put_in_hash(HashMap result, String switch_id) {
        String[] init_array = getStringParameterValues("initnum" + switch_id);
        if (init_array == null) return result;
        int init = Integer.parseInt(init_array[0]);
        int finally_var = Integer.parseInt(getStringParameterValues("finalnum" + switch_id)[0]);
        for (int i = init; i <= finally_var; i++){
            if (getStringParameterValues("checkname" + switch_id + i) != null)
                result.put("ref" + switch_id + i,
                    getStringParameterValues("checkname" + switch_id + i));
            else result.put("ref" + switch_id + i, null);
             }
        return result;
    }
    
    /**
     * Returns "checked" or "" depending on whether ref + switch_id + flagg holds a non-null value
     * in map.
     */
    String getflag(HashMap map, String switch_id, int flagg){
        if(map.get("ref" + switch_id + (new Integer(flagg).toString())) != null) return("checked");
        else return("");
    }

    /* this is where the form parameters are checked and validated
       if fine null result is returned, otherwise this should
     return hashmap with error messages for template
     and user entered form values */

    HashMap validateFormData(){
        // Starts from the session data, so error output reuses the values already on the form.
        HashMap result2=getSessionData();
        String alert_text = null;

        boolean internalError = false;

        // Records the ticked boxes of both lists, so a page returned with an error keeps the
        // user's choices.
        result2=put_in_hash(result2,"a");
        result2=put_in_hash(result2,"r");

        Writesharedmetrics writesharedmetrics = new Writesharedmetrics(this.getClass().getName());
        try {
        // Writesharedmetrics handles the same request. A null result from getresult is read as
        // success, and this method then returns null.
        writesharedmetrics.serve(req,resp,servlet);
        alert_text = writesharedmetrics.getresult();
        if (alert_text == null) internalError = true;
        }
        catch (Exception e) {
            // When serve throws, internalError stays false. The error branch below then runs with
            // whatever alert_text holds.
            Logger.error("Managesharedmetrics", "writing shared metrics failed", e);
        }
        if (internalError == true){return null;} else {
            result2.put("err_alert","Error:" + alert_text);
            return result2;
        }
    }

    String getTemplateName() {
        return "sysadmin_edit_company_shared_metrics_template.htm";
    }

    /**
     * Submit and cancel lead to the same page: Managerelationships, with the URL-encoded source
     * and destination names and the list page taken from pagem.
     */
    String getSubmitPage() {
        return "Managerelationships?sourcename=" + HttpUtils.urlEncode(getStringParameterValue("sourcename")) + "&destname=" + HttpUtils.urlEncode(getStringParameterValue("destname")) + "&page=" + getStringParameterValue("pagem");
    }
    String getCancelPage() {
        return "Managerelationships?sourcename=" + HttpUtils.urlEncode(getStringParameterValue("sourcename")) + "&destname=" + HttpUtils.urlEncode(getStringParameterValue("destname")) + "&page=" + getStringParameterValue("pagem");
    }
}
