package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.MiscInter;
import com.fendatix.systemi.interfaces.ConnectionPool;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/*
 * This class can be used to list and to edit the relations
 * of an element. A standard scenario is to let a user edit the recipients
 * of a report.
 *
 * In order to use it, create an object of that class, for instance:
 *
 *  ManageHelper helper = new ManageHelper("recipients", FIELDS, MAP, TAGS);
 *
 * with FIELDS, MAP, TAGS arrays of strings,
 * "recipients" is just a name used to identify the list in the future hashmap
 * (without any significance, just give it a name unique
 * in context of the hashmap, i.e. do not use an html value name).
 *
 * MAP contains the name of the field (in the future hashmap) associated
 * with map representation (usually it is the name of the button
 * to carry some additional information).
 *
 * Its first use is to be able to do, when you have an hashmap with
 * all of your fields, something like:
 *
 *   helper.fill(formstate, map, inter);
 *
 * with the object implementing MiscInter
 *   void manageMap(HashMap result, String map_name, ResultSet row_stream, String[] out)
 *   {
 *      ...
 *      (compute the value and the image path using the appropriate piece of
 *       row_stream or any other information matching field map_name...)
 *
 *      out[0]=image_path;
 *      out[1]=link, or the checkbox value if image_path is empty;
 *
 * this interface must have a <code>prepareQuery</code> method
 * which returns a string (creating the prepareStatement to list all
 * the elements)
 *
 * <code>fill</code> will then insert in the map
 * the name of each manage_field with its associated value.
 * On the top of that, it will add :
 * one array of hashmap for each manage_map with in each hashmap
 * the name of the image and, if out[1] is not null, either the link
 * or the checkbox value.
 *
 * Then, <code>addtags</code> will be very similar to the scrollbar one
 * to add the key/value deriving from the hidden fields of the form.
 */
public class ManageHelper implements java.io.Serializable {
    private static final String CLASS_ID = "ManageHelper";
    private String LIST_NAME;
    String[][] MANAGE_FIELDS; //x_distribution_id x_target_id etc..
    String[] MANAGE_MAP;      //description,criticality,delete
    String[] TAGS;            //hidden value to take to edit and delete pages
    String BUTTON;            //button that need to be omitted if no entries
    //used for the error management
    HashMap errors;
    int err_len = 0;
    private ScrollHelper scroller;
    private Connection connection;

    private ConnectionPool connectionPool = null;

    ManageHelper(String list_name,
                 String[][] manage_fields,
                 //first field is the name of the field in the hashmap as it will
                 //be retrieved by the jsp, second is the name of the field in the ResultSet.
                 String[] manage_map,
                 String[] tags,
                 String BUTTON
    ) {
        LIST_NAME = list_name;
        MANAGE_FIELDS = manage_fields;
        MANAGE_MAP = manage_map;
        TAGS = tags;
        this.BUTTON = BUTTON;
        scroller = new ScrollHelper(10, 5);
    }

    /**
     * This form leaves BUTTON null, which fill stores under ".flag_based_button" whenever rows
     * exist.
     */
    ManageHelper(String list_name,
                 String[][] manage_fields,
                 //first field is the name of the field in the hashmap as it will
                 //be retrieved by the jsp, second is the name of the field in the ResultSet.
                 String[] manage_map,
                 String[] tags
    ) {
        LIST_NAME = list_name;
        MANAGE_FIELDS = manage_fields;
        MANAGE_MAP = manage_map;
        TAGS = tags;
        BUTTON = null;
        scroller = new ScrollHelper(10, 5);
    }

    void fill(javax.servlet.http.HttpServletRequest formstate,
              HashMap map, MiscInter e) {

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int count = 0;
        int refinitnum = 0;
        int reffinalnum = 0;
        int refsaved = 0;
        String[] _default = {"1"};
        HashMap result;
        String[] va;
        // A request carrying neither page parameter is a fresh entry, so earlier selections and
        // values held in map are dropped.
        if ((UnicodeHelper.getStringParameterValues(formstate, LIST_NAME + "_page") == null) && (UnicodeHelper.getStringParameterValues(formstate, "page") == null)) {
            map.clear();
        }

        // The list-specific page wins, and an empty one falls back to "page". With neither, the
        // first page is used. A non-numeric page makes parseInt throw before the try block.
        va = UnicodeHelper.getStringParameterValues(formstate, LIST_NAME + "_page");
        if ((va == null) || "".equals(va[0])) {
            va = UnicodeHelper.getStringParameterValues(formstate, "page");
        }

        if (va == null) va = _default;
        map.put("scrollbar", null);
        map.put(LIST_NAME + "_page", va[0]);
        scroller.setPage(Integer.parseInt(va[0]));
        map.put("err_alert", null);
        com.fendatix.log.Logger.debug(CLASS_ID, "Comin here", null);
        // put_in_hash must run before put_errors. Both return the map they were given, so result
        // is the same object as map.
        result = put_errors(formstate, put_in_hash(formstate, map, ""));
        try {
            connection = ((BaseFormProcessor) e).getDefaultConnection(CLASS_ID, false);
            pstmt = connection.prepareStatement(e.prepareQuery());

            rs = pstmt.executeQuery();
            Vector v = new Vector();
            while (rs.next()) {
                count++;
                // count has already advanced here, so it is the 1-based position in the whole
                // result, not on the page. Checkbox names and ref keys therefore stay the same
                // across pages.
                if (scroller.next()) {
                    HashMap stat = new HashMap();
                    String hrefquery = ""; // link with value of manage_fields for editing manage_map

                    for (int i = 0; i < MANAGE_FIELDS.length; i++) {
                        if (!MANAGE_FIELDS[i][0].equals("x_description")) {
                            stat.put(MANAGE_FIELDS[i][0], rs.getString(MANAGE_FIELDS[i][1]));
                        } else {
                            // The description is shown trimmed and, past 36 characters, cut to 36
                            // plus "...", so a 50-character text shows as 39. The full text,
                            // through rolloverString, stays under the plain key.
                            String nomsc = "";
                            String nomscro = "";
                            if (rs.getString(MANAGE_FIELDS[i][1]) != null) {
                                nomsc = rs.getString(MANAGE_FIELDS[i][1]).trim();
                            }
                            // the rollover text keeps the full description, only the short one is cut
                            nomscro = EscapeHelper.rolloverString(nomsc);
                            if (nomsc.length() > 36) {
                                nomsc = nomsc.substring(0, 36) + "...";
                            }

                            stat.put(MANAGE_FIELDS[i][0] + "_short", nomsc);

                            stat.put(MANAGE_FIELDS[i][0], nomscro);

                        }
                        // A description joins the link only when null, and then as an empty value
                        // like any other null column. Each pair ends with "&" so more parameters
                        // can follow directly.
                        if (rs.getString(MANAGE_FIELDS[i][1]) != null) {
                            if (!MANAGE_FIELDS[i][0].equals("x_description")) {
                                hrefquery = hrefquery + MANAGE_FIELDS[i][0] + "=" + HttpUtils.urlEncode(rs.getString(MANAGE_FIELDS[i][1]).getBytes("UTF-8")) + "&";
                            }
                        } else {
                            hrefquery = hrefquery + MANAGE_FIELDS[i][0] + "=" + HttpUtils.urlEncode("") + "&";
                        }
                    }

                    for (int j = 0; j < MANAGE_MAP.length; j++) {
                        // manageMap may leave out[1] as "", set it to null for an image without a
                        // link, or leave out[0] empty so that out[1] becomes a checkbox value.
                        String[] out = {"", ""};

                        Vector vm = new Vector();
                        HashMap objto = new HashMap();

                        e.manageMap(result, MANAGE_MAP[j], rs, out);
                        String imagepath = out[0];
                        String refer = out[1];

                        objto.put(".image", imagepath);
                        if (refer != null) {
                            if (!imagepath.equals("")) {
                                Vector vref = new Vector();
                                HashMap maref = new HashMap();
                                // No "?" is added, so out[1] must already end where query
                                // parameters can start. link_popup leaves out the form tags and
                                // the page number.
                                maref.put("link", refer + hrefquery + addtags(formstate) + LIST_NAME + "_page=" + va[0] );
                                maref.put("link_popup", refer + hrefquery);
                                vref.add(maref);
                                HashMap[] tableau_two = new HashMap[vref.size()];
                                vref.copyInto(tableau_two);
                                objto.put("link_flag", tableau_two);
                                vm.add(objto);
                                HashMap[] tableau = new HashMap[vm.size()];
                                vm.copyInto(tableau);
                                stat.put(MANAGE_MAP[j], tableau);
                            } else {
                                // initnum and finalnum keep the first and last row positions that
                                // got a checkbox on this page, and put_in_hash later clears only
                                // that range. For example, checkboxes on rows 11 to 20 give
                                // initnum 11 and finalnum 20.
                                if (refsaved == 0) {
                                    refinitnum = count;
                                    refsaved = 1;
                                }
                                reffinalnum = count;
                                //In this case the link field has been use in order to tell the
                                //template what values will have the checkbox.
                                objto.put("value", refer);
                                objto.put("checkname", "checkname" + count);
                                // The box starts checked when an earlier post put "ref" plus this
                                // row position into map.
                                objto.put("checkflag", getflag(result, "", count));
                                vm.add(objto);
                                HashMap[] tableau = new HashMap[vm.size()];
                                vm.copyInto(tableau);
                                stat.put(MANAGE_MAP[j] + "_checkbox", tableau);
                            }
                        } else {
                            vm.add(objto);
                            HashMap[] tableau = new HashMap[vm.size()];
                            vm.copyInto(tableau);
                            stat.put(MANAGE_MAP[j], tableau);
                        }

                    }
                    ((BaseFormProcessor) e).triggerRowColor(stat);
                    v.add(stat);
                }
            } //end of while
            // With no rows, one placeholder row keeps the template shape. Its image value closes
            // the quote and adds size and alt text, so it only fits where the image name is
            // written inside double quotes.
            if (count == 0) {//no records found
                //insert a fake to avoid template problems
                HashMap stat = new HashMap();
                String hrefquery = ""; // link with value of manage_fields for editing manage_map


                for (int i = 0; i < MANAGE_FIELDS.length; i++) {
                    stat.put(MANAGE_FIELDS[i][0], "N/A");
                }
                for (int j = 0; j < MANAGE_MAP.length; j++) {
                    String[] out = {"", ""};
                    Vector vm = new Vector();
                    HashMap objto = new HashMap();
                    objto.put(".image", "new_not_required.gif\" width=18 height=9 alt=\"N/A\"");
                    vm.add(objto);
                    HashMap[] tableau = new HashMap[vm.size()];
                    vm.copyInto(tableau);
                    stat.put(MANAGE_MAP[j], tableau);
                }
                v.add(stat);
                // An empty name hides the button for an empty list. With the four-argument
                // constructor, the name is null otherwise.
                result.put(".flag_based_button", "");
            } else {
                result.put(".flag_based_button", BUTTON);
            }
            HashMap[] donnees = new HashMap[v.size()];
            v.copyInto(donnees);
            result.put(LIST_NAME, donnees); //tables of hash one per stat

            // refmax is the total row count that count_clicked and write loop up to.
            result.put("initnum", Integer.valueOf(refinitnum).toString());
            result.put("finalnum", Integer.valueOf(reffinalnum).toString());
            result.put("refmax", Integer.valueOf(count).toString());
        } catch (SQLException ex) {
            com.fendatix.log.Logger.debug(CLASS_ID, "error", ex);
            String hrefquery = "";
            result.put("err_alert", ((BaseFormProcessor) e).getCommonLabel("sql_exception"));
        } catch (Exception ex) {
            result.put("err_alert", "1+" + ex);
            com.fendatix.log.Logger.debug(CLASS_ID, "error", ex);
        } finally {
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(pstmt);
            ((BaseFormProcessor) e).returnConnection(connection);
        }

        String[] aux;
        // addtags sends '%' as '*', so '*' is turned back here, and '+' becomes a space. The "."
        // copy keeps '*'. A missing tag sets only the plain key, to "".
        for (int i = 0; i < TAGS.length; i++) {
            if ((aux = UnicodeHelper.getStringParameterValues(formstate, TAGS[i])) != null) {
                result.put(TAGS[i], aux[0].replace('*', '%').replace('+', ' '));
                result.put(":" + TAGS[i], aux[0].replace('*', '%').replace('+', ' '));
                result.put("." + TAGS[i], aux[0].replace('+', ' '));
            } else {
                result.put(TAGS[i], "");
            }
        }
        scroller.apply(result, "&" + addtags(formstate));
    }

    /**
     * Returns "checked" when map holds "ref" + refpoint + i, for example "ref7" for refpoint ""
     * and row 7.
     */
    String getflag(HashMap e, String refpoint, int i) {
        com.fendatix.log.Logger.debug(CLASS_ID, "getting from ", null);
        com.fendatix.log.Logger.debug(CLASS_ID, "getting from ref" + refpoint + (new Integer(i)).toString() + " =" + e.get("ref" + refpoint + (new Integer(i)).toString()), null);
        if (e.get("ref" + refpoint + (new Integer(i)).toString()) != null) {
            return "checked";
        } else {
            return "";
        }
    }

    /**
     * Merges posted checkboxes into map. Entries for rows initnum to finalnum are replaced by what
     * was posted, and entries for other rows are kept, so selections on other pages survive
     * paging. Without "initnum" the map comes back unchanged; with it, "finalnum" must be posted
     * too. Each value is stored as the full posted String array.
     */
    HashMap put_in_hash(HttpServletRequest formstate,
                        HashMap map,
                        String refpoint) {
        //with this method all the checked checkbox has been put in the
        //hashmap with its position in the query result.
        String[] aux;
        int init, fin;
        if ((aux = UnicodeHelper.getStringParameterValues(formstate, "initnum" + refpoint)) == null) {
            return map;
        }
        init = Integer.parseInt(aux[0]);
        fin = Integer.parseInt(UnicodeHelper.getStringParameterValues(formstate, "finalnum" + refpoint)[0]);
        String refPrefix = "ref" + refpoint;
        // Removal goes through the iterator, so walking the key set does not throw
        // ConcurrentModificationException.
        for (Iterator it = map.keySet().iterator(); it.hasNext(); ) {
            Object key = it.next();
            if ((key instanceof String) && (rowIndex((String) key, refPrefix, init, fin) >= 0)) {
                it.remove();
            }
        }
        String checkPrefix = "checkname" + refpoint;
        Enumeration names = formstate.getParameterNames();
        while (names.hasMoreElements()) {
            Object name = names.nextElement();
            if (!(name instanceof String)) {
                continue;
            }
            int i = rowIndex((String) name, checkPrefix, init, fin);
            if (i >= 0) {
                String[] checked = UnicodeHelper.getStringParameterValues(formstate, checkPrefix + i);
                if (checked != null) {
                    map.put(refPrefix + i, checked);
                    com.fendatix.log.Logger.debug(CLASS_ID, "putting into ref" + refpoint + i + " =" + checked, null);
                }
            }
        }
        return map;
    }

    /**
     * Returns the row number that follows prefix, or -1. The suffix must be a plain decimal with
     * no sign or leading zero, and it must lie within init to fin. So "checkname07" never counts
     * as row 7, and "refmax" under prefix "ref" never matches.
     */
    private static int rowIndex(String name, String prefix, int init, int fin) {
        if (!name.startsWith(prefix)) {
            return -1;
        }
        String suffix = name.substring(prefix.length());
        try {
            int i = Integer.parseInt(suffix);
            if ((i >= 0) && (i >= init) && (i <= fin) && String.valueOf(i).equals(suffix)) {
                return i;
            }
        } catch (NumberFormatException ne) {
            // not a row entry
        }
        return -1;
    }

    /**
     * "error_num" keeps the posted count even when fewer entries are read, because the loop stops
     * at the first index with neither id nor message. A non-numeric "Errors" throws.
     */
    HashMap put_errors(HttpServletRequest formstate
            , HashMap map) {
        //get and parse the errors fields of the page
        //this method has to be called AFTER put_in_hash
        //because fill does so.
        String[] errorCounts;
        if ((errorCounts = UnicodeHelper.getStringParameterValues(formstate, "Errors")) == null) {
            map.put("error_num", "0");
            return map;
        }
        map.put("error_num", errorCounts[0]);
        int err_lim = Integer.parseInt(errorCounts[0]);
        Vector v = new Vector();

        for (int i = 0; i < err_lim; i++) {
            HashMap error = new HashMap();
            String[] errid;
            String[] errmess;
            errid = UnicodeHelper.getStringParameterValues(formstate, "err_id" + i);
            errmess = UnicodeHelper.getStringParameterValues(formstate, "err_mess" + i);
            if ((errid == null) && (errmess == null))
                break;
            if (errid != null)
                error.put("id", errid[0]);
            if (errmess != null)
                error.put("mess", errmess[0]);
            v.add(error);
        }
        HashMap[] tbb = new HashMap[v.size()];
        v.copyInto(tbb);
        map.put("error_list", tbb);
        return map;

    }

    /**
     * Builds a query string of the non-empty tag values, each ending with "&". '%' is sent as '*'
     * before encoding and turned back in fill.
     */
    String addtags(
            javax.servlet.http.HttpServletRequest formstate
    ) {
        String result = "";
        String[] tmp;
        for (int i = 0; i < TAGS.length; i++) {
            if (((tmp = UnicodeHelper.getStringParameterValues(formstate, TAGS[i])) != null) &&
                !tmp[0].equals("")) {
                result = result + TAGS[i] + "=" + HttpUtils.urlEncode(tmp[0].replace('%', '*')) + "&";
            }
        }
        return result;
    }

    /**
     * Adds the page number and the errors from the last write to the tags. The page falls back to
     * "page", then "page_num", then "1". "page_num" is read only when "page" is absent, and the
     * page value is not URL-encoded.
     */
    String addtags(
            javax.servlet.http.HttpServletRequest formstate,
            String prefix
    ) {
        String result = prefix;
        String[] tmp;
        for (int i = 0; i < TAGS.length; i++) {
            if (((tmp = UnicodeHelper.getStringParameterValues(formstate, TAGS[i])) != null) &&
                !tmp[0].equals("")) {
                result = result + TAGS[i] + "=" + HttpUtils.urlEncode(tmp[0].replace('%', '*')) + "&";
            }
        }

        String[] pageValues;
        String[] _default = {"1"};

        // we will use ScrollBar to store page number using our ScrollHelper
        pageValues = UnicodeHelper.getStringParameterValues(formstate, LIST_NAME + "_page");
        if ((pageValues == null) || "".equals(pageValues[0])) {
            pageValues = UnicodeHelper.getStringParameterValues(formstate, "page");
        }

        if (pageValues == null) {
            pageValues = UnicodeHelper.getStringParameterValues(formstate, "page_num");
            if ((pageValues == null) || (pageValues[0].equals(""))) {
                pageValues = _default;
            }
        }

        result = result + LIST_NAME + "_page=" + pageValues[0] +"&" ;

        // errors is read only when err_len is above 0, which only write sets, after creating
        // errors. Error ids go out unencoded and messages encoded.
        if (err_len > 0) {
            result = result + "Errors=" + err_len + "&";
            for (int i = 0; i < err_len; i++) {
                result = result + "err_id" + i + "=" + ((String) errors.get("id" + i)) + "&";
                result = result + "err_mess" + i + "=" + HttpUtils.urlEncode((String) errors.get("mess" + i)) + "&";
            }
        }
        return result;
    }

    /*
    this functions can be used to
    perform a count or sum in a single row table
    using the column's position
     */
    String getResult(HashMap map, String query, int pos) {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String value = null;
        try {
            pstmt = connection.prepareStatement(query);
            rs = pstmt.executeQuery();
            if (rs.next()) {
                value = rs.getString(pos);
            }
        } catch (SQLException ex) {
            map.put("err_alert", "2+" + ex);
        } catch (Exception e) {
            map.put("err_alert", "2+" + e);
            com.fendatix.log.Logger.debug(CLASS_ID, "error", e);
        } finally {
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(pstmt);
        }

        return value;

    }

    /**
     * Counts the posted selections ref1 to refmax. map must hold "refmax" from fill, or parseInt
     * throws.
     */
    int count_clicked(HttpServletRequest formstate, HashMap map) {
        int count = 0;
        String[] orig = null;

        map = put_in_hash(formstate, map, "");
        String maxim = (String) map.get("refmax");
        com.fendatix.log.Logger.debug(CLASS_ID, "REFMAX=" + maxim, null);

        for (int i = 1; i <= Integer.parseInt((String) map.get("refmax")); i++) {
            if (map.get("ref" + (new Integer(i)).toString()) != null) {
                orig = (String[]) map.get("ref" + (new Integer(i)).toString());
            } else {
                orig = null;
            }
            if (orig != null) {
                count++;
            }
        }
        return count;

    }

    /**
     * Calls the stored procedure once per selected row and commits or rolls back each row alone,
     * so a failing row does not undo earlier ones. Per-row failures go to errors and err_len for
     * addtags. The return value holds only an exception that stopped the loop.
     */
    String write(HttpServletRequest formstate
            , HashMap map, MiscInter e, String long_query, String[] ordre, int[][] partype
    ) {
        String[] orig = null;
        int dem = 0;
        String error_mess = null;
        errors = new HashMap();
        int error = 0;
        map = put_in_hash(formstate, map, "");

        try {
            connection = ((BaseFormProcessor) e).getDefaultConnection(CLASS_ID, false);
            for (int i = 1; i <= Integer.parseInt((String) map.get("refmax")); i++) {
                if (map.get("ref" + (new Integer(i)).toString()) != null) {
                    orig = (String[]) map.get("ref" + (new Integer(i)).toString());
                } else {
                    orig = null;
                }
                if (orig != null) {
                    int elem_id;
                    try {
                        // A non-numeric checkbox value is passed as element 0.
                        elem_id = Integer.parseInt(orig[0]);
                    } catch (NumberFormatException ne) {
                        elem_id = 0;
                    }
                    String aux;
                    if ((aux = InsertRelation(formstate, map, elem_id, long_query, ordre, partype)) == null) {
                        connection.commit();
                        e.sendEvent(orig[0]);
                    } else {
                        errors.put("id" + error, orig[0]);
                        errors.put("mess" + error, aux);
                        error++;
                        connection.rollback();
                    }
                }
            }
        } catch (SQLException ex) {
            error_mess = "" + ex;
            com.fendatix.log.Logger.debug(CLASS_ID, "error", ex);
        } catch (Exception ex) {
            error_mess = "" + ex;
            com.fendatix.log.Logger.debug(CLASS_ID, "error", ex);
        } finally {
            ((BaseFormProcessor) e).returnConnection(connection);
        }
        // err_len also counts failures recorded before an exception.
        err_len = error;
        return error_mess;
    }

    /**
     * Each row becomes a String array of columns 1 to coul. On error, the rows read so far are
     * returned and map gets "err_alert".
     */
    public Vector getVectorResult(HashMap map, MiscInter e, String query, int coul) {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Vector retour = new Vector();
        com.fendatix.log.Logger.debug(CLASS_ID, "firstone=", null);

        try {
            connection = ((BaseFormProcessor) e).getDefaultConnection(CLASS_ID, false);
            pstmt = connection.prepareStatement(query);
            com.fendatix.log.Logger.debug(CLASS_ID, "before=", null);
            rs = pstmt.executeQuery();
            com.fendatix.log.Logger.debug(CLASS_ID, "after=", null);
            while (rs.next()) {
                String stat[] = new String[coul];
                for (int i = 1; i <= coul; i++) {
                    stat[i - 1] = rs.getString(i);
                }
                com.fendatix.log.Logger.debug(CLASS_ID, "value=" + stat[0], null);
                retour.add(stat);
            }
        } catch (SQLException ex) {
            map.put("err_alert", "2+" + ex);
            com.fendatix.log.Logger.debug(CLASS_ID, "error", ex);
        } catch (Exception ex) {
            map.put("err_alert", "2+" + ex);
            com.fendatix.log.Logger.debug(CLASS_ID, "error", ex);
        } finally {
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(pstmt);
            ((BaseFormProcessor) e).returnConnection(connection);
        }
        return retour;
    }

    /**
     * Binds refpoint to the FROM_CHECKBOX parameter as an integer or a string, following partype,
     * and binds the rest from the form. Returns null when x_error_code is 0, otherwise the
     * procedure's message or an error text.
     */
    String
    InsertRelation(HttpServletRequest formstate
            , HashMap map, int refpoint
            , String query
            , String[] ordre
            , int[][] partype) {
        //This will call a stored procedure for each element of relation dialog user confirms
        String err = null;
        int update_count = 0;
        CallableStatement cstmt = null;
        query = SQLHelper.prepareSQLQuery(1, ordre, query);
        if ((cstmt = SQLHelper.prepareCallableStatement(connection, ordre, partype, query)) != null) {
            try {
                if (partype[SQLHelper.findPos(ordre, "FROM_CHECKBOX") - 1][0] == java.sql.Types.INTEGER) {
                    cstmt.setInt(SQLHelper.findPos(ordre, "FROM_CHECKBOX"), refpoint);
                } else {
                    cstmt.setString(SQLHelper.findPos(ordre, "FROM_CHECKBOX"), (new Integer(refpoint)).toString());
                }
                if ((err = setParams(cstmt, formstate, map, ordre, partype)) != null) {
                    return err;
                }
                cstmt.execute();

                int flag = cstmt.getInt(SQLHelper.findPos(ordre, "x_error_code"));
                String errmess = cstmt.getString(SQLHelper.findPos(ordre, "x_error_message"));
                if (flag == 0) {

                    err = null;
                } else {
                    err = cstmt.getString(SQLHelper.findPos(ordre, "x_error_message"));
                    com.fendatix.log.Logger.debug(CLASS_ID, "errormess=" + err,
                            null);
                }
            } catch (SQLException ex) {
                com.fendatix.log.Logger.debug(CLASS_ID, "error", ex);
                err = "" + ex;
            } catch (Exception ex) {
                com.fendatix.log.Logger.debug(CLASS_ID, "error", ex);
                err = "" + ex;
            } finally {
                SQLHelper.closeStatement(cstmt);

            }
        } else {
            err = "callable statement could not be prepared";
        }
        return err;

    }

    /**
     * Binds every position except FROM_CHECKBOX from the request parameter named in ordre.
     * Positions whose mode is 1 are left unbound, as are types other than INTEGER, VARCHAR and
     * DATE. An error is recorded and the loop goes on, and only the last error is returned.
     */
    String setParams(CallableStatement pstmt, HttpServletRequest formstate
            , HashMap map, String[] ordre, int[][] partype) {
        String[] orig = null;
        String err = null;

        for (int pos = 1; pos <= ordre.length; pos++) {

            if (SQLHelper.findPos(ordre, "FROM_CHECKBOX") != pos) {
                orig = UnicodeHelper.getStringParameterValues(formstate, ordre[pos - 1]);
                //pos-1 because of Java and SQL start positions
                int nature = partype[pos - 1][1]; //this gives us the parameter type (IN,IN/OUT,...)
                int col = partype[pos - 1][0];   //this gives us the SQL type

                try {
                    if (nature != 1) {
                        com.fendatix.log.Logger.debug(CLASS_ID, "i="
                                + pos, null);
                        switch (col) {
                            case java.sql.Types.INTEGER:
                                int value = 0;
                                // Missing or non-numeric integers are sent as 0.
                                if (orig != null) {
                                    try {
                                        value = Integer.parseInt(orig[0]);
                                    } catch (NumberFormatException nume) {
                                        value = 0;
                                    }
                                    pstmt.setInt(pos, value);
                                } else {
                                    pstmt.setInt(pos, 0); //this way in case we get a null value as a key field,
                                    //we do not cause a SQL exception but rather a database constraint one
                                }
                                break;
                            case java.sql.Types.VARCHAR:
                                if (orig != null) {
                                    pstmt.setString(pos, orig[0]);
                                } else {
                                    // A missing text parameter is bound as SQL null.
                                    pstmt.setString(pos, null);
                                }
                                break;
                            case java.sql.Types.DATE:
                                String nom = ordre[pos - 1];
                                // The date comes from five fields with suffixes 0 to 4 (month
                                // name, day, year, hour, minute) plus "ampm".
                                if ((UnicodeHelper.getStringParameterValues(formstate,
                                        nom + (new Integer(0)).toString()))
                                        != null) {
                                    String monthname = null;
                                    String day = null;
                                    String year = null;
                                    String hour = null;
                                    String min = null;
                                    monthname = (UnicodeHelper.getStringParameterValue(formstate, nom + (new Integer(0)).toString()));
                                    day = UnicodeHelper.getStringParameterValue(formstate, nom + (new Integer(1)).toString());
                                    year = UnicodeHelper.getStringParameterValue(formstate, nom + (new Integer(2)).toString());
                                    hour = (UnicodeHelper.getStringParameterValue(formstate, nom + (new Integer(3)).toString()));
                                    int h = Integer.parseInt(hour);
                                    String montype = UnicodeHelper.getStringParameterValue(formstate, nom + "ampm");
                                    // Anything but "AM" counts as PM. 12 AM becomes 0 and PM hours
                                    // 0 to 11 gain 12, so 3 PM gives 15 and 12 PM stays 12.
                                    if (montype.equals("AM")) {
                                        if (h == 12) {
                                            h = 0;
                                        }
                                    } else {
                                        if ((h >= 0) && (h <= 11))
                                            h = h + 12;
                                    }
                                    hour = (new Integer(h)).toString();
                                    min = UnicodeHelper.getStringParameterValue(formstate, nom + (new Integer(4)).toString());
                                    java.util.Date d_temp = com.fendatix.systemi.util.AroundDate.formatDateFromString(monthname + " "
                                            + day + " "
                                            + year + " "
                                            + hour + ":" + min);
                                    pstmt.setTimestamp(pos, new java.sql.Timestamp(d_temp.getTime()));

                                } else
                                    pstmt.setTimestamp(pos, null);
                        }
                    }
                } catch (SQLException ex) {
                    err = "" + ex;
                    com.fendatix.log.Logger.debug(CLASS_ID, "error", ex);
                } catch (Exception ex) {
                    err = "" + ex;
                    com.fendatix.log.Logger.debug(CLASS_ID, "error", ex);
                }
            }
        }
        return err;
    }

}
