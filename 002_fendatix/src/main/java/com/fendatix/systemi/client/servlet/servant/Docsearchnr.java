/*
 * Serves the document search results page. It reads request parameters into search options and
 * picks one of three searches: document content through a search adapter, annotations, or metadata
 * alone through SQL. Each matching database row becomes a HashMap of template fields.
 * producePageData drives the request: it clears the session map, sets the scroller page, borrows a
 * connection and builds DocSearchOptionsNR. It then stores the resulting list and the paging
 * fields back into that same map. The static helpers parse attachment strings, build row maps and
 * append instance_id or attachment filters to the SQL the options produce. The shared ScrollHelper
 * keeps a row or id only when its next() call accepts it.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DocContentSearchAdapter;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.servlet.docviewer.DocAccess;
import com.fendatix.systemi.client.servlet.docviewer.DocLocation;
import com.fendatix.systemi.client.servlet.docviewer.DocUserRoles;
import com.fendatix.systemi.client.util.DocumentPluginManager;
import com.fendatix.systemi.constant.DMSConstants;
import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.interfaces.ViewerAdapter;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.exception.ViewerAdapterException;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundDate;
import com.fendatix.systemi.util.StringDelimiter;
import com.fendatix.util.HttpUtils;
import com.fendatix.workflow.ui.Userroledefine;

import lombok.SneakyThrows;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Page processor for search results. As a DMSConstants implementor it inherits that interface's
 * constants, and it relies on BaseFormProcessor for request parameters, session data, connections
 * and row colouring.
 */
public class Docsearchnr extends BaseFormProcessor implements DMSConstants {

    /**
     * Under this key getDocumentInfo first stores an empty HashMap and replaces it with the file
     * extension, dot included, when the display name has a dot.
     */
    public static final String ATT_TYPE = "att_type";
    /**
     * CAN_VIEW maps to the row map itself and CANNOT_VIEW to an empty map; each row gets exactly
     * one of the two keys.
     */
    static final String CAN_VIEW = "can_view";
    static final String CANNOT_VIEW = "cannot_view";

    /**
     * CAN_DOWNLOAD maps to a small map holding DOWNLOAD_URL, while CANNOT_DOWNLOAD maps to the row
     * map itself.
     */
    static final String CAN_DOWNLOAD = "can_download";
    static final String CANNOT_DOWNLOAD = "cannot_download";

    static final String CHECKED = "checked";

    static final String CLASS_ID = "Docsearchnr";

    /**
     * The key under which producePageData stores the list of row maps in the page data.
     */
    static final String DOC_LIST = "doc_list";
    static final String DOC_NAME = "doc_name";
    /**
     * Holds the URL-encoded raw attachment string of a row.
     */
    static final String DOC_STR = "doc_str";

    public static final String DOC_STR_N = "doc_str_n";
    static final String DOWNLOAD_URL = "download_url";
    static final String DOCUM_NUM = "docum_num";
    static final String IS_DOC_MANAGER = "is_doc_manager";
    static final String ALL_VERSIONS = "all_versions";
    static final String ITEM = "item";
    /**
     * The CMP form is a string that addAllVersionsAfterDate parses with AroundDate; the SQL form
     * is a java.sql.Date read by DateSorter.
     */
    static final String LAST_UPDATE_DATE_CMP = "last_update_date_cmp";
    static final String LAST_UPDATE_DATE_SQL = "last_update_date_sql";

    /**
     * Names of the from/to date parameters that getScrollExtraParams copies unencoded into paging
     * links.
     */
    static final String MONTH_F = "month_f";
    static final String MONTH_T = "month_t";
    static final String DAY_F = "day_f";
    static final String DAY_T = "day_t";
    static final String YEAR_F = "year_f";
    static final String YEAR_T = "year_t";

    static final String NUM = "num";

    /**
     * The key for the short status code that rows get from their document_status text.
     */
    static final String STATUS = "status";
    static final String YES = "yes";
    public static final String NO = "no";
    public static final String HAS_ATTACHMENT = "has_attachment";

    /**
     * Short status codes; only the five exact status texts Terminated, Ready For Production,
     * Production, Obsolete and In Process map to them.
     */
    static final String ST_TERMIN = "trm";
    static final String ST_READYFORPROD = "rp";
    static final String ST_PROD = "prd";
    static final String ST_INPROCESS = "inpr";
    public static final String ST_OBSOLETE = "obs";

    /**
     * Public name of a database routine for the document search query.
     */
    public static final String procName = "si_edms_sv.process_doc_search_query";

    /**
     * Request parameter names that getScrollExtraParams and getSubmitPage echo back so later pages
     * keep the same search.
     */
    static final String RESULT_ID = "result_id";
    static final String SAVE_SEARCH = "savesearch";
    static final String SAVE_SEARCH_CHECKED = "savesearch_checked";

    static final String SEARCH = "search";
    static final String SEARCH_ANNOT = "search_annot";

    //Searches for values that end with the string
    static final int SEARCH_ENDSWITH = 2;

    //Searches for values that are an exact match for the string
    static final int SEARCH_EXACT = 0;

    //Searches for values that begin with the string
    static final int SEARCH_STARTSWITH = 1;

    //Searches for values that contain the string
    static final int SEARCH_SUBSTR = 3;

    //phrase typed by user to search in docs.
    static final String SEARCH_WORD = "searchword";
    /**
     * Parameter name for the annotation search word; it is URL-encoded in paging links but copied
     * raw into the submit page.
     */
    static final String SEARCH_WORD_IN_ANNOT = "search_wordinannot";
    static final String VALUE = "value";

    /**
     * Sentinel that buildSearchClauseWithDocIDs returns instead of a SQL fragment when it has no
     * ids; callers compare against it to skip the final query.
     */
    public static final String NO_MATCHING_DOCS = "no_matching_docs";

    /**
     * Created once per instance and shared by producePageData and getDocsListAfterContentSearch;
     * producePageData sets its page at the start of each request before any row is collected.
     */
    ScrollHelper scroller;

    /**
     * Raw Comparator over row maps by their LAST_UPDATE_DATE_SQL value. Both maps must hold a
     * non-null java.sql.Date under that key, or compare throws a NullPointerException.
     */
    static class DateSorter implements Comparator {
        /**
         * Any value other than "desc" selects the first branch of compare.
         */
        String order = "";

        DateSorter(String order) {
            this.order = order;
        }

        //newest first unless the order is "desc"
        public int compare(Object o1, Object o2) {
            java.sql.Date date1 = (java.sql.Date) ((HashMap) o1).get(LAST_UPDATE_DATE_SQL);
            java.sql.Date date2 = (java.sql.Date) ((HashMap) o2).get(LAST_UPDATE_DATE_SQL);
            // Worked example: with order "asc", a row dated day 5 compared to one dated day 3
            // returns -1, so day 5 sorts first; with "desc" the same pair returns 1.
            if (!order.equals("desc")) {
                if (date1.after(date2)) {
                    return -1;
                }
                if (date1.before(date2)) {
                    return 1;
                }
                return 0;
            }
            if (date1.after(date2)) {
                return 1;
            }
            if (date1.before(date2)) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Turns off the page wrapper and builds this instance's ScrollHelper with fixed arguments;
     * paging state then lives in that helper across calls.
     */
    public Docsearchnr() {
        super();
        setUseWrapper(false);
        scroller = new ScrollHelper(10, 5);
    }

    /**
     * Builds the page map for one request. It chooses the search path from the parsed options,
     * collects matching rows and adds the paging fields. The connection is always returned in the
     * finally block. Any exception is only logged, so the map still comes back with whatever was
     * put before the failure plus "state".
     */
    public HashMap producePageData() {
        String pageRequested = "";
        HashMap fm = getSessionData();
        // The session map is reused across requests, so it is emptied first; otherwise keys from
        // an earlier result such as DOC_LIST would survive.
        fm.clear();

        // A missing or empty "page" parameter means page 1; otherwise the scroller takes its page
        // from the request object.
        if (getStringParameterValue("page") == null || getStringParameterValue("page").equals("")) {
            scroller.setPage(1);
            pageRequested = "1";
        } else {
            scroller.setPage(req);
            pageRequested = getStringParameterValue("page");
        }

        Connection con = null;
        try {
            // Borrowed here and handed back by returnConnection in the finally block, whichever
            // search path runs.
            con = getDefaultConnection(CLASS_ID, false);
            //get the parsed search option from the search query arguments
            DocSearchOptionsNR dso = new DocSearchOptionsNR(this, ResponsibilitiesHelper.hasResp(con, getSession().getValue("userid").toString(), ResponsibilitiesHelper.MANAGE_DOCUMENTS, this),
                    false, scroller);
            dso.buildSearchOptions();

            Logger.info(CLASS_ID, "search options chosen: " + dso, null);

            Controller controller_handle = ((Dispatcher) servlet).getController();
            DocRepository doc_handle = null;
            ViewerAdapter viewer_handle = null;
            // The viewer plugin is optional. When it is absent viewer_handle stays null, and the
            // row builders fall back to a plain escaped attachment string for ".viewer_args".
            if (Controller.getComponent("Document Plugin Manager") != null) {
                DocumentPluginManager documentPluginManager =
                        (DocumentPluginManager) Controller.getComponent("Document Plugin Manager");
                if (documentPluginManager != null) {
                    viewer_handle = documentPluginManager.getInstance();
                }
            }

            Logger.info(CLASS_ID, "viewer configured: " + viewer_handle, null);

            List dlfdb = new ArrayList();
            // A leading and a trailing % are removed before the emptiness test below, so a bare
            // "%" counts as no search word.
            String searchWord = trimTextToSearch(dso.searchWord);

            // The content path runs only for a non-blank word when searchWordIn[0] is not 1. If
            // both the document and annotation flags are above -1, the annotation result
            // overwrites the document result. If neither is, the list stays empty.
            if (!(searchWord == null || searchWord.trim().length() == 0) && dso.searchWordIn[0] != 1) {
                if (dso.searchWordIn[1] > -1) {//search in docs?
                    Logger.info(CLASS_ID, "Searching for '" + searchWord + "' in Documents..", null);
                    // The repository component name comes from the controller's REPOSITORY_MANAGER
                    // private property, defaulting to "File Doc Repository".
                    doc_handle = (DocRepository) Controller.getComponent(
                            controller_handle.getPrivateProperties().getProperty("REPOSITORY_MANAGER",
                                    "File Doc Repository"));
                    Logger.info(CLASS_ID, "doc repository configured: " + doc_handle, null);

                    Logger.debug(CLASS_ID, "Constant : Doc Content Search Adapter-----"
                            + Controller.getComponent("Doc Content Search Adapter"), null);
                    DocContentSearchAdapter searchManager = null;
                    if (Controller.getComponent("Doc Content Search Adapter") != null) {
                        searchManager = (DocContentSearchAdapter) Controller.getComponent("Doc Content Search Adapter");
                        Logger.info(CLASS_ID, "doc search adapter configured: " + searchManager, null);
                    } else {
                        // With no registered adapter, a default class is loaded by reflection; any
                        // reflection exception reaches the outer catch and leaves DOC_LIST unset.
                        searchManager = (DocContentSearchAdapter) Class.forName("com.fendatix.systemi.client.util.SimpleContentSearchAdapterImpl").newInstance();
                        Logger.info(CLASS_ID, "Using default doc search adapter:" + searchManager, null);
                    }

                    // The scroller goes to the adapter as well, so paging for content search
                    // happens inside the adapter's search call.
                    dlfdb = searchManager.search(searchWord, doc_handle, dso, con, scroller, this, viewer_handle);
                }

                if (dso.searchWordIn[2] > -1) {//search in annots?
                    Logger.info(CLASS_ID, "Searching for '" + searchWord + "' in Annotations..", null);
                    dlfdb = getDocsListAfterContentSearch(dso, con, searchWord, viewer_handle);
                }
            } else {//user tries to search for documents only in metadata (attributes)
                Logger.info(CLASS_ID, "Content search not chosen. Returning docs from DB.", null);
                // Metadata-only path: the options render the complete SQL, including its order by,
                // and every returned row passes through the scroller.
                String finalQuery = dso.prepareSQLSearchClause();
                dlfdb = getDocListFromDB(con, finalQuery, scroller, this, viewer_handle);
            }

            fm.put(DOC_LIST, dlfdb);
            Logger.debug(CLASS_ID, "scroll params:" + getScrollExtraParams(), null);
            fm.put("page", "" + scroller.getPage());
            // Paging fields are merged into the same map, with the extra parameters attached so
            // page links repeat the current search criteria.
            scroller.apply(fm, getScrollExtraParams());
            fm.put("sessionid", getSession().getId());
        } catch (Exception e) {
            Logger.error(CLASS_ID, "exc:" + e, e);
        } finally {
            if (con != null) {
                returnConnection(con);
            }
        }

        // Set outside the try block, so "state" is present even when the search failed.
        fm.put("state", getStringParameterValue("state", "", 0));
        return fm;
    }

    /**
     * Runs searchQry as raw SQL and turns each row the scroller accepts into a template map. On
     * any exception it logs the error and returns the rows built so far; the statement and result
     * set are closed in the finally block.
     */
    public static List getDocListFromDB(Connection current_connection, String searchQry, ScrollHelper _scroller, BaseFormProcessor _bfp, ViewerAdapter _viewer) {
        Statement stmt = null;
        ResultSet rs = null;
        List dlfdb = new ArrayList();
        // Loaded once per call and used to turn each row's "rights" column into an access-rights
        // number.
        ArrayList rightsLookup = Userroledefine.getRightsLookup(current_connection);
        try {

            // Scroll-insensitive and read-only; the loop below only moves forward through the
            // rows.
            stmt = current_connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

            long st = System.currentTimeMillis();
            Logger.debug(CLASS_ID, "Executing doc search query: " + searchQry, null);
            rs = stmt.executeQuery(searchQry);
            long end = System.currentTimeMillis();
            Logger.debug(CLASS_ID, "Time taken to query FINAL doc list:" + (end - st) + " millisecs", null);

            int i = 0;
            // row_num counts every result row, including rows skipped for other pages, so
            // DOCUM_NUM is the row's absolute position; for example, the 13th row gets "13" on
            // whichever page shows it.
            int row_num = 0;
            // Resets the alternating row colour so the first row on this page always starts with
            // the same shade.
            _bfp.setDarkRowColor(false);
            while (rs.next()) {
                row_num++;
                // Only rows that fall on the requested page build a map; the loop still reads
                // every row so the scroller can count them.
                if (_scroller.next()) {
                    if (i == 0) {
                        i = 1;
                    }
                    Map map = new HashMap(1);

                    // Kept as a string in the map and parsed back with Integer.parseInt for
                    // DocAccess and the download check.
                    String access_rights = String.valueOf(
                            DocUserRoles.getUserAccessRights(rightsLookup, rs.getString("rights")));
                    map.put("infolet_id", rs.getString("metric_id"));
                    map.put("process_instance_id", rs.getString("process_instance_id"));
                    map.put("infolet_instance_id", rs.getString("instance_id"));
                    map.put("col_seq", rs.getString("colseq"));
                    map.put("entry_id",
                            "-1" + "." + rs.getString("metric_id") + "." +
                                    rs.getInt("instance_id") + "." + rs.getString("process_instance_id"));
                    map.put("author", rs.getString("document_creator"));
                    map.put("last_updated_by_name", rs.getString("user_name"));
                    // Both this value and "author" are written again further down: last_updated_by
                    // from current_user, and author from document_creator.
                    map.put("last_updated_by", rs.getString("created_by"));
                    map.put("last_update_date", rs.getString("creation_date"));
                    map.put(LAST_UPDATE_DATE_SQL, rs.getDate("creation_date_sql"));
                    map.put(LAST_UPDATE_DATE_CMP, rs.getString("creation_date_cmp"));
                    // Adds the attachment-derived keys, including a document_id that is replaced a
                    // few lines below by the id DocLocation parses.
                    map.putAll(getDocumentInfo(rs.getString("attachment")));

                    // Only ViewerAdapterException is caught here. A parse or number error instead
                    // reaches the outer catch and ends the whole loop, which returns the rows
                    // built so far.
                    try {
                        DocLocation loc = new DocLocation(rs.getString("attachment"));
                        loc.parse();
                        Logger.debug(CLASS_ID, "doc str:" + rs.getString("attachment"), null);
                        Logger.debug(CLASS_ID, "parsed doc id:" + loc.getDocId(), null);

                        map.put("document_id", loc.getDocId());

                        if (_viewer == null) {
                            // Without a viewer, the arguments are a JavaScript-style pair made of
                            // an empty string and the escaped attachment string.
                            map.put(".viewer_args", "'',escape('" + EscapeHelper.rolloverString(loc.getDocAttachString()) + "')");
                        } else {
                            //use the ViewerAdapter for handling docs and their attachments
                            map.put(".viewer_args", _viewer.getHtml((new DocAccess(Integer.parseInt(access_rights),
                                    Long.parseLong(rs.getString("metric_id")),
                                    Long.parseLong(rs.getString("process_instance_id")),
                                    Long.parseLong(rs.getString("instance_id")),
                                    0L, loc)),
                                    Controller.getProperties().getProperty("SERVLET_URL"),
                                    _bfp.getSession().getId(), (Integer) _bfp.getSession().getValue("userid")));
                        }
                    } catch (ViewerAdapterException vae) {
                        Logger.error(CLASS_ID, "exception occured:", vae);
                    }

                    // Exactly one of CAN_VIEW or CANNOT_VIEW is set, depending on whether
                    // getDocumentInfo marked the row as having an attachment; rows with an empty
                    // attachment get CANNOT_VIEW.
                    if (YES.equals(map.get(HAS_ATTACHMENT))) {//if it has an attachment -- allow viewing
                        map.put(CAN_VIEW, map);
                    } else {//if it has no attachment -- do not allow viewing
                        map.put(CANNOT_VIEW, new HashMap());
                    }

                    // The download entry holds the URL-encoded raw attachment string; without
                    // download rights the row map is stored under CANNOT_DOWNLOAD instead.
                    if (DocUserRoles.canDownloadDocFlag(Integer.parseInt(access_rights))) {
                        Logger.debug(CLASS_ID, "Can  Download::", null);
                        HashMap download_url = new HashMap();
                        download_url.put(DOWNLOAD_URL, HttpUtils.urlEncode(rs.getString("attachment")));
                        map.put(CAN_DOWNLOAD, download_url);
                    } else {
                        Logger.debug(CLASS_ID, "Can not Download::", null);
                        map.put(CANNOT_DOWNLOAD, map);
                    }

                    map.put("document_type", rs.getString("document_type"));
                    map.put("document_number", rs.getString("document_number"));
                    map.put("version_number", rs.getString("version_number"));
                    map.put("document_state", rs.getString("document_status"));
                    map.put("document_name", rs.getString("document_name"));
                    map.put("document_name_esc",
                            EscapeHelper.rolloverString(rs.getString("document_name")));
                    map.put("category", rs.getString("category"));
                    map.put("sub_category1", rs.getString("sub_category1"));
                    map.put("sub_category2", rs.getString("sub_category2"));
                    map.put("sub_category3", rs.getString("sub_category3"));
                    map.put("sub_category4", rs.getString("sub_category4"));
                    map.put("current_level_name", rs.getString("current_level_name"));
                    map.put("next_level_name", rs.getString("next_level_name"));
                    map.put("description", rs.getString("description"));
                    map.put("purpose", rs.getString("purpose"));
                    map.put("review_schedule_days", rs.getString("review_schedule_days"));
                    map.put("days_to_review", rs.getString("days_to_review"));
                    map.put("next_review_date", rs.getString("next_review_date"));
                    map.put("effective_date", rs.getString("effective_date"));
                    map.put("keywords", rs.getString("keywords"));
                    map.put("author", rs.getString("document_creator"));
                    map.put("user_list", rs.getString("user_list"));
                    map.put("last_updated_by", rs.getString("current_user"));
                    map.put("next_stage", rs.getString("next_stage"));
                    map.put("document_status", rs.getString("document_status"));
                    map.put("approval_process_name", rs.getString("lifecycle_name"));
                    map.put("relationship_details", rs.getString("relationship_details"));
                    map.put("max_print_copies", rs.getString("max_print_copies"));

                    String trunc;

                    // The number is only trimmed. Names longer than 28 trimmed characters keep
                    // their first 27 raw characters plus "...", so a 30-character name becomes 27
                    // characters and "...". Authors longer than 12 become 11 characters and "...".
                    if (map.get("document_number") != null) {
                        trunc = (String) map.get("document_number");
                        map.put("trunc_document_number", trunc.trim());
                    }

                    if (map.get("document_name") != null) {
                        trunc = (String) map.get("document_name");
                        if (trunc.trim().length() > 28) {
                            map.put("trunc_document_name", trunc.substring(0, 27) + "...");
                        } else {
                            map.put("trunc_document_name", trunc.trim());
                        }
                    }
                    if (map.get("author") != null) {
                        trunc = (String) map.get("author");
                        if (trunc.trim().length() > 12) {
                            map.put("trunc_author", trunc.substring(0, 11) + "...");
                        } else {
                            map.put("trunc_author", trunc.trim());
                        }
                    }
                    //document state
                    map.put("access_rights", access_rights);
                    // Any status text other than the five listed leaves STATUS unset for that row.
                    if (map.get("document_status") != null) {

                        if (((String) map.get("document_status")).equals("Terminated")) {
                            map.put(STATUS, ST_TERMIN);
                        } else if (((String) map.get("document_status")).equals("Ready For Production")) {
                            map.put(STATUS, ST_READYFORPROD);
                        } else if (((String) map.get("document_status")).equals("Production")) {
                            map.put(STATUS, ST_PROD);
                        } else if (((String) map.get("document_status")).equals("Obsolete")) {
                            map.put(STATUS, ST_OBSOLETE);
                        } else if (((String) map.get("document_status")).equals("In Process")) {
                            map.put(STATUS, ST_INPROCESS);
                        }

                    }

                    // One database call per displayed row; the session must hold "userlogin",
                    // whose value is passed as the user list.
                    String change_url = makeChangeLink(current_connection, map, _bfp.getSession().getValue("userlogin").toString());
                    if (!change_url.equals("")) {
                        HashMap headers = new HashMap();
                        headers.put(".change_link", change_url);
                        map.put("chlink", headers);
                    } else {
                        // An empty result sets no_change_link to the row map itself, so the row
                        // has either "chlink" or "no_change_link".
                        map.put("no_change_link", map);
                    }

                    // Each row records the current page and takes the next alternating colour in
                    // display order.
                    map.put("page", String.valueOf(_scroller.getPage()));
                    _bfp.triggerRowColor((HashMap) map);

                    map.put(DOCUM_NUM, row_num + "");
                    dlfdb.add(map);
                }
            }

        } catch (SQLException e) {
            Logger.error(CLASS_ID, "getDocListFromDB- SQLxception... ", e);
        } catch (Exception e) {
            Logger.error(CLASS_ID, "getDocListFromDB- Exception... ", e);
        } finally {

            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(stmt);
        }

        return dlfdb;
    }

    /**
     * Builds a '^'-separated key=value string from the row map and passes it, with the separate
     * values, to a database function that returns the change URL. The result is "" when the
     * function returns nothing or the call throws.
     */
    public static String makeChangeLink(Connection current_connection, Map _map, String _user_list) {
        // Values pass through escapeQuotes, so a missing key is written as the text "null"; for
        // example, a row without a category yields "^category=null".
        String url = "action_type=UpVersion Document^document_name=" + escapeQuotes(_map.get("document_name")) +
                "^category=" + escapeQuotes(_map.get("category")) +
                "^sub_category1=" + escapeQuotes(_map.get("sub_category1")) +
                "^sub_category2=" + escapeQuotes(_map.get("sub_category2")) +
                "^sub_category3=" + escapeQuotes(_map.get("sub_category3")) +
                "^sub_category4=" + escapeQuotes(_map.get("sub_category4")) +
                "^lifecycle_name=" + escapeQuotes(_map.get("approval_process_name")) +
                "^version_number=" + escapeQuotes(_map.get("version_number")) +
                "^document_number=" + escapeQuotes(_map.get("document_number")) +
                "^document_creator=" + escapeQuotes(_map.get("author")) +
                "^purpose=" + escapeQuotes(_map.get("purpose")) +
                "^description=" + escapeQuotes(_map.get("description")) +
                "^keywords=" + escapeQuotes(_map.get("keywords")) +
                "^default_user_list=" + escapeQuotes(_map.get("user_list")) +
                "^user_list=" + escapeQuotes(_user_list) +
                "^review_schedule_days=" + escapeQuotes(_map.get("review_schedule_days")) +
                "^effective_date=" + escapeQuotes(_map.get("effective_date")) +
                "^document_state=" + escapeQuotes(_map.get("document_state")) +
                "^inFlag=DocSearch";
        Logger.debug(CLASS_ID, "url::::::" + url, null);


        String change_url = "";
        try {
            Logger.debug(CLASS_ID, "Exec query for Change Link.. ", null);
            // The function's single result is the URL; every argument is quoted with doubled
            // single quotes because the whole call is built as one SQL string.
            change_url = SQLHelper.executeQuery(current_connection,
                    "select SI_DMS_SV.Ms_Dms_Get_Change_Url('" +
                            url + "','" + escapeQuotes(_map.get("approval_process_name")) + "','" + escapeQuotes(_user_list) + "','" + escapeQuotes(_map.get("author")) +
                            "','" + escapeQuotes(_map.get("document_name")) + "','" + escapeQuotes(_map.get("document_state")) +
                            "','" + escapeQuotes(_map.get("category")) + "','" + escapeQuotes(_map.get("sub_category1")) + "','" + escapeQuotes(_map.get("sub_category2")) +
                            "','" + escapeQuotes(_map.get("sub_category3")) + "','" + escapeQuotes(_map.get("sub_category4")) + "') from dual",
                    1, "");
            // Normalises SQL NULL, an empty string and the literal text "null" to "", which the
            // caller treats as "no change link".
            if (change_url == null || change_url.equals("") || change_url.equalsIgnoreCase("null")) //in case execute imm doesnt return null
                change_url = "";
            Logger.debug(CLASS_ID, "Change Link:::::::" + change_url, null);
        } catch (Exception e) {
            Logger.error(CLASS_ID, "Exception in SI_DMS_SV.Ms_Dms_Get_Change_Url :::::" + e.getMessage(), e);
        }

        return change_url;
    }

    //doubles single quotes so the value can be placed inside a SQL string literal
    private static String escapeQuotes(Object value) {
        return String.valueOf(value).replaceAll("'", "''");
    }

    /**
     * Parses an attachment string into template keys. A null or empty string gives an empty map,
     * and "N/A" marks the row as having no attachment. A string containing the delimiter is
     * treated as new repository format; anything else is read as old format "directory,file,name".
     */
    static HashMap getDocumentInfo(String _docStr) {
        HashMap info = new HashMap();
        if (_docStr != null && !_docStr.equals("")) {
            info.put(DOC_STR, HttpUtils.urlEncode(_docStr));

            if (_docStr.equals("N/A")) {
                info.put(HAS_ATTACHMENT, NO);
            } else {
                // For example, "report.pdf#ms_attach_delimiter#ABC" gives actual_fname
                // "report.pdf", document_id and real_name "ABC", relative path "ABCDOC" and
                // attachment type ".pdf".
                if (_docStr.indexOf("#ms_attach_delimiter#") != -1) { //possibly doc is stored in new repository
                    Logger.debug(CLASS_ID, "is new doc repository: yes", null);

                    StringDelimiter sd = new StringDelimiter(_docStr, "#ms_attach_delimiter#");

                    String actualName = sd.nextToken();
                    Logger.debug(CLASS_ID, "actual name:" + actualName, null);
                    String tmp = sd.nextToken();

                    String fileName = tmp;
                    Logger.debug(CLASS_ID, "file name:" + fileName, null);
                    String dot = ".";
                    info.put("document_id", fileName);
                    info.put(".relative_path", fileName + "DOC");

                    // Single quotes in the display name become backquotes. Names longer than 10
                    // trimmed characters are cut to their first 9 raw characters plus "...".
                    info.put("actual_fname", actualName.trim().replace('\'', '`'));
                    if (actualName.trim().length() > 10) {
                        info.put("trunc_actual_fname", actualName.substring(0, 9) + "...");
                    } else
                        info.put("trunc_actual_fname", actualName.trim());
                    info.put("real_name", fileName);

                    // The extension replaces the empty placeholder when the name has a dot, and
                    // the extension itself, for example ".pdf", is also stored as a key mapped to
                    // an empty map.
                    info.put(ATT_TYPE, new HashMap());
                    int dotPos = actualName.lastIndexOf(dot);
                    if (dotPos != -1) {
                        info.put(ATT_TYPE, actualName.substring(dotPos, actualName.length()));
                        info.put(actualName.substring(dotPos, actualName.length()), new HashMap());
                    }
                    info.put("is_new_doc_repository", YES);


                    info.put(HAS_ATTACHMENT, YES);


                } else {//doc in 'old' doc repository
                    info.put(HAS_ATTACHMENT, YES);

                    Logger.debug(CLASS_ID, "_docStr to be tokenized:" + _docStr, null);

                    // The string needs at least two commas. For example, "d1,f1,a.doc" gives
                    // directory "d1", real_name "f1", name "a.doc" and document_id "d1/f1". With
                    // fewer commas, substring throws StringIndexOutOfBoundsException to the
                    // caller.
                    String directory = "";
                    String fileName = "";
                    String docId = "";
                    String actualName = "";
                    int i = _docStr.indexOf(",");
                    int j = _docStr.indexOf(",", i + 1);
                    if (_docStr.length() != -1) {
                        directory = _docStr.substring(0, i);
                        fileName = _docStr.substring(i + 1, j);
                        actualName = _docStr.substring(j + 1, _docStr.length());
                    }
                    docId = directory + '/' + fileName;
                    Logger.debug(CLASS_ID, "put doc id to map:" + docId, null);
                    String dot = ".";
                    info.put(".relative_path", directory + '/' + fileName);
                    info.put("document_id", docId);

                    info.put("actual_fname", actualName.trim().replace('\'', '`'));
                    if (actualName.trim().length() > 10) {
                        info.put("trunc_actual_fname", actualName.substring(0, 9) + "...");
                    } else
                        info.put("trunc_actual_fname", actualName.trim());

                    info.put("directory", directory);
                    info.put("real_name", fileName);

                    info.put(ATT_TYPE, new HashMap());
                    int d = actualName.lastIndexOf(dot);
                    if (d != -1) {
                        info.put(ATT_TYPE, actualName.substring(d, actualName.length()));
                        info.put(actualName.substring(d, actualName.length()), new HashMap());
                    }
                    // Marks the old format; getDocRelativePath checks this flag to choose its path
                    // form.
                    info.put("is_new_doc_repository", NO);
                    info.put(HAS_ATTACHMENT, YES);

                    Logger.debug(CLASS_ID, "fileName" + fileName, null);
                    Logger.debug(CLASS_ID, "docId" + docId, null);
                }
            }
        }
        return info;
    }

    /**
     * Linear scan that returns the first map whose document_id equals the given id, or null when
     * none matches; maps without a document_id are skipped.
     */
    static Map getListElementForDocId(String _doc_id, List _list) {
        Logger.debug(CLASS_ID, "SEARCH IN LIST FOR:" + _doc_id, null);
        Logger.debug(CLASS_ID, "list size :" + _list.size(), null);
        Map lfli = null;
        for (int i = 0; i < _list.size(); i++) {
            Map m = (HashMap) _list.get(i);

            if (m.get("document_id") != null && ((String) m.get("document_id")).equals(_doc_id)) {
                lfli = m;
                break;
            }

        }
        return lfli;
    }

    /**
     * Returns the first map whose document_id and version_number both equal the given values, or
     * null; both keys must be present to match.
     */
    static Map getListElementForDocIdAndVers(String _doc_id, List _list, String _vers) {
        Logger.debug(CLASS_ID, "search in list for docid:" + _doc_id + " and vers:" + _vers, null);
        Logger.debug(CLASS_ID, "list size :" + _list.size(), null);
        Map lfli = null;
        for (int i = 0; i < _list.size(); i++) {
            Map m = (HashMap) _list.get(i);

            if (m.get("document_id") != null) {
                if (((String) m.get("document_id")).equals(_doc_id))
                    if (m.get("version_number") != null) {
                        if (((String) m.get("version_number")).equals(_vers)) {
                            lfli = m;
                            break;
                        }
                    }
            }
        }
        return lfli;
    }

    /**
     * Matches on document id and version exactly as the three-argument form does; the status
     * argument appears only in the log line.
     */
    static Map getListElementForDocIdAndVers(String _doc_id, List _list, String _vers, String _status) {
        Logger.debug(CLASS_ID, "search in list for docid:" + _doc_id + " and vers:" + _vers + "status:" + _status, null);
        Logger.debug(CLASS_ID, "list size :" + _list.size(), null);
        Map lfli = null;
        for (int i = 0; i < _list.size(); i++) {
            Map m = (HashMap) _list.get(i);

            if (m.get("document_id") != null) {
                if (((String) m.get("document_id")).equals(_doc_id))
                    if (m.get("version_number") != null) {
                        if (((String) m.get("version_number")).equals(_vers)) {
                            lfli = m;
                            break;
                        }
                    }
            }
        }
        return lfli;
    }

    /**
     * Builds the query-string tail that paging links carry, so a later page repeats the same
     * search. Free-text fields are URL-encoded while nodeid, result_id, state and the date parts
     * are copied raw; "target" is always empty.
     */
    String getScrollExtraParams() {
        String params = "&nodeid=" + getStringParameterValue("nodeid", "", 0) +
                "&node_type=" + getStringParameterValue("node_type", "-1", 0) + "&target=" + "&" + RESULT_ID + "=" +
                getStringParameterValue(RESULT_ID, "", 0) + "&" + SEARCH_WORD + "=" +
                HttpUtils.urlEncode(getStringParameterValue(SEARCH_WORD, "", 0)) + "&" +
                SEARCH_WORD_IN_ANNOT + "=" +
                HttpUtils.urlEncode(getStringParameterValue(SEARCH_WORD_IN_ANNOT, "", 0)) + "&" + "mode" + "=" +
                SEARCH + "&" + "state" + "=" + getStringParameterValue("state", "", 0) +
                "&" + MONTH_F + "=" + getStringParameterValue(MONTH_F, "", 0) + "&" + DAY_F + "=" +
                getStringParameterValue(DAY_F, "", 0) + "&" + YEAR_F + "=" +
                getStringParameterValue(YEAR_F, "", 0) + "&" + MONTH_T + "=" +
                getStringParameterValue(MONTH_T, "", 0) + "&" + DAY_T + "=" +
                getStringParameterValue(DAY_T, "", 0) + "&" + YEAR_T + "=" +
                getStringParameterValue(YEAR_T, "", 0) + "&" + "document_type" + "=" +
                HttpUtils.urlEncode(getStringParameterValue("document_type", "", 0)) + "&" + "document_name" + "=" +
                HttpUtils.urlEncode(getStringParameterValue("document_name", "", 0)) + "&" + "document_state" + "=" +
                HttpUtils.urlEncode(getStringParameterValue("document_state", "", 0)) + "&" +
                "version_number" + "=" +
                HttpUtils.urlEncode(getStringParameterValue("version_number", "", 0)) + "&" + "author" + "=" +
                HttpUtils.urlEncode(getStringParameterValue("author", "", 0)) + "&" + "last_updated_by" + "=" +
                HttpUtils.urlEncode(getStringParameterValue("last_updated_by", "", 0)) + "&" +
                "user_assigned_to" + "=" +
                HttpUtils.urlEncode(getStringParameterValue("user_assigned_to", "", 0));

        // Optional flags are appended only when the parameter is present at all, so an absent
        // checkbox stays absent on later pages.
        if (getStringParameterValue("in_documents", null, 0) != null) {
            params += "&in_documents=" + getStringParameterValue("in_documents", null, 0);
        }

        if (getStringParameterValue("in_annots", null, 0) != null) {
            params += "&in_annots=" + getStringParameterValue("in_annots", "", 0);
        }

        if (getStringParameterValue("in_metadata", null, 0) != null) {
            params += "&in_metadata=" + getStringParameterValue("in_metadata", "", 0);
        }
        if (getStringParameterValue(ALL_VERSIONS, null, 0) != null) {
            params += "&" + ALL_VERSIONS + "=" + getStringParameterValue(ALL_VERSIONS, "", 0);
        }
        if (getStringParameterValue("adv_check", null, 0) != null) {
            params += "&adv_check=" + getStringParameterValue("adv_check", "", 0);
        }
        if (getStringParameterValue("my_production_docs", null, 0) != null) {
            params += "&" + "my_production_docs" + "=" + getStringParameterValue("my_production_docs", "", 0);
        }
        return params;
    }

    /**
     * After a "delete_node" action the page returns to the root node; otherwise it returns to the
     * current node with the search words. A Math.random() value makes every generated URL
     * distinct.
     */
    String getSubmitPage() {//page to be displayed after a specific action, say deletion
        String pg = "";
        if (getStringParameterValue("target", "", 0).equalsIgnoreCase("delete_node")) {
            pg = "Docmanageviewarea?nodeid=" +
                    getStringParameterValue("root_nodeid", "", 0) +
                    "&node_type=" +
                    getStringParameterValue("node_type", "-1", 0) +
                    "&" + "state" + "=" +
                    getStringParameterValue("state", "", 0) +
                    "&random=" + Math.random();
        } else {
            pg = "Docmanageviewarea?nodeid=" +
                    getStringParameterValue("nodeid", "", 0) +
                    "&node_type=" +
                    getStringParameterValue("node_type", "-1", 0) +
                    "&target=" +
                    getStringParameterValue("target", "", 0) +
                    "&" + SEARCH_WORD + "=" +
                    getStringParameterValue(SEARCH_WORD, "", 0) +
                    "&" + SEARCH_WORD_IN_ANNOT + "=" +
                    getStringParameterValue(SEARCH_WORD_IN_ANNOT, "", 0) +
                    "&" + "mode" + "=" +
                    SEARCH +
                    "&" + "state" + "=" +
                    getStringParameterValue("state", "", 0) +
                    "&random=" + Math.random();
        }
        return pg;
    }

    /**
     * The template depends on a switch in Docsearch: the refactored name when that switch is on,
     * the "_nr" template otherwise.
     */
    String getTemplateName() {
        String templ_name = "";
        if (Docsearch.usesDMSRefactoredCode()) {
            templ_name = "document_search_results_template.htm";
        } else {
            templ_name = "document_search_results_template_nr.htm";
        }
        return templ_name;
    }

    /**
     * No form validation happens for this page; null is returned.
     */
    HashMap validateFormData() {
        return null;
    }

    String getCancelPage() {
        return null;
    }

    /**
     * Adds to _final_list a map from _list whose id matches and whose CMP date is after _date, but
     * only while _final_list lacks that id. Once one map is added the id check fails, so at most
     * one map per document id is ever added.
     */
    static void addAllVersionsAfterDate(String _doc_id, String _date, List _list, List _final_list) {
        Logger.debug(CLASS_ID, "date:" + _date, null);
        Date tp = AroundDate.formatDateFromString(_date);

        Map lfli = null;
        for (int i = 0; i < _list.size(); i++) {
            Map m = (HashMap) _list.get(i);

            if (m.get("document_id") != null && ((String) m.get("document_id")).equals(_doc_id)) {
                if (null == getListElementForDocId(_doc_id, _final_list)) {
                    Logger.debug(CLASS_ID, "1 doc id:" + _doc_id, null);
                    Logger.debug(CLASS_ID, "1.0.0 doc id:" + m.get("document_id"), null);
                    if (AroundDate.formatDateFromString(
                            (String) m.get(LAST_UPDATE_DATE_CMP)).after(tp)) {
                        Logger.debug(CLASS_ID, "2 doc id:" + _doc_id, null);
                        _final_list.add(m);
                    }
                }
            }
        }

    }

    /**
     * New-repository rows use their document_id as the path. Old-repository rows get doc_nr, a
     * slash and their relative path; for example, doc_nr "5" with "d1/f1" gives "5/d1/f1". A
     * missing flag or document_id gives "".
     */
    static String getDocRelativePath(Map m, String doc_nr) {
        String s = "";
        String path = "";
        if (m.get("is_new_doc_repository") != null) {
            if (m.get("document_id") != null) {
                String isNew = (String) m.get("is_new_doc_repository");
                path = (String) m.get("document_id");//for new repository
                if (isNew.equals(NO))
                    path = doc_nr + '/' +
                            (String) m.get(".relative_path");//condition for old repository
            }
        }
        return path;
    }

    /**
     * Runs the metadata SQL to get a light candidate list, filters it by annotation or metadata
     * match into an instance_id clause, and runs the full query again with that clause. If neither
     * filter applies, the clause is empty and the unfiltered query runs; the result is null only
     * when the clause equals NO_MATCHING_DOCS.
     */
    List getDocsListAfterContentSearch(DocSearchOptionsNR dso,
                                       Connection current_connection,
                                       String wordToSearch,
                                       ViewerAdapter viewer_handle) {

        String query = dso.prepareSQLSearchClause();//generate search query from options

        List dlfdb = getDocList(current_connection, query);//get the filtered docs obtained from metadata search
        String fDocsStr = "";

        if (dso.searchWordIn[2] > -1) {//search for docs in annotations
            //filter by metadata and annotation
            fDocsStr = getSearchClauseForAnnotatios(dlfdb, current_connection,
                    wordToSearch, dso.searchScope);

        } else if (dso.searchWordIn[0] > -1) {//search in metadata attributes
            //filter by document attributes
            fDocsStr = getSearchClauseForMetadata(dlfdb, current_connection, wordToSearch, dso.searchScope);
        }
        if (!fDocsStr.equals(NO_MATCHING_DOCS)) {

            String appendStr = "";
            //extract 'order by' string and append in the end
            if (!query.equals("") && query != null) {
                // The query must contain " order by", or substring(-1) throws. For example,
                // "select .. where x order by d" becomes "select .. where x" + clause + " order by
                // d".
                appendStr = query.substring(query.indexOf(" order by"), query.length());
                query = query.substring(0, query.indexOf(" order by"));
            }
            return getDocListFromDB(current_connection, query + fDocsStr + appendStr, scroller, this, viewer_handle);
        } else
            return null;
    }

    /**
     * Builds one UNION query with a select per candidate document, runs it with the search word
     * and each document id as parameters, and keeps documents whose annotation contains the word.
     * Exceptions are logged, and the clause is built from whatever was collected.
     */
    String getSearchClauseForAnnotatios(List dlfdb, Connection conn, String wordToSearch, int search_scope) {
        List fdlfdb = new ArrayList();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            String tempS = "";

            for (int i = 0; i < dlfdb.size(); i++) {
                String path = (String) ((HashMap) dlfdb.get(i)).get("document_id");
                Logger.debug(CLASS_ID, "path..." + path, null);

                // Each document adds one select with two placeholders, so N candidates give N
                // selects joined by N-1 unions. With no candidates the string stays empty, and the
                // failure to prepare it is logged.
                if (tempS.equals("")) {//first doc in final result
                    tempS = "select annotation_id, dbms_lob.instr(annotation,?,1,1), document_id, to_char(last_update_date, 'mm dd yyyy HH:MI:SS') from si_dms_annotations where document_id=?";
                } else {
                    tempS += " union select annotation_id, dbms_lob.instr(annotation,?,1,1), document_id, to_char(last_update_date, 'mm dd yyyy HH:MI:SS') from si_dms_annotations where document_id=?";
                }
            }

            Logger.debug(CLASS_ID, "query for search annotations: " + tempS, null);
            pst = conn.prepareStatement(tempS);

            //one search word parameter and one document id parameter per document in the union
            for (int j = 0; j < dlfdb.size(); j++) {
                // The word is bound as bytes in the platform charset. Document j uses parameters
                // 2j+1 and 2j+2; for example, j=0 uses 1 and 2, and j=2 uses 5 and 6.
                byte[] b = wordToSearch.getBytes();
                pst.setBinaryStream(2 * j + 1, new ByteArrayInputStream(b), b.length);
                pst.setString(2 * j + 2, (String) ((HashMap) dlfdb.get(j)).get("document_id"));
            }
            rs = pst.executeQuery();
            Map lfli;
            while (rs.next()) {
                Logger.debug(CLASS_ID, "obtained id:" + rs.getInt(1), null);
                Logger.debug(CLASS_ID, "string :" + rs.getString(2), null);
                Logger.debug(CLASS_ID, "doc id:" + rs.getString(3), null);
                Logger.debug(CLASS_ID, "last update date:" + rs.getString(4), null);

                // dbms_lob.instr returns the match position, and "0" means the word is absent from
                // that annotation.
                if (!rs.getString(2).equals("0")) {
                    Logger.debug(CLASS_ID, "this satisfies!!!", null);
                    // In SEARCH_STARTSWITH scope, addAllVersionsAfterDate receives the
                    // annotation's last update date and adds a candidate map updated after it;
                    // otherwise the candidate's own map is added once.
                    if (search_scope == SEARCH_STARTSWITH) {//search under all versions
                        addAllVersionsAfterDate(rs.getString(3), rs.getString(4), dlfdb, fdlfdb);
                    } else {
                        lfli = getListElementForDocId(rs.getString(3), dlfdb);
                        if (lfli != null) {// exists in dlfdb
                            if (null == getListElementForDocId(rs.getString(3), fdlfdb)) {//doc Annotation not yet added to fdlfdb
                                fdlfdb.add(lfli);
                            }//else ignore
                        }//else ignore this annotation - this doc doesnt exist in dlfdb
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(CLASS_ID, "e:" + e, null);
        } finally {
            try {
                Logger.debug(CLASS_ID, "before st close", null);
                if (rs != null) {
                    rs.close();
                }

                if (pst != null) {
                    pst.close();
                }
                Logger.debug(CLASS_ID, "after st close", null);
            } catch (SQLException e) {
                Logger.error(CLASS_ID, "sqe:" + e, null);
            }
        }

        int size = fdlfdb.size();
        Logger.debug(CLASS_ID, "after search in annotations, final list size:" + size, null);
        StringBuffer fDocsStr = new StringBuffer();
        //create the select clause for fdlfdb
        fDocsStr = makeSelectClause(fdlfdb); //create the select clause with all the docs obtained after annotation search

        return fDocsStr.toString();
    }

    /**
     * For each id, adds two LIKE tests on attachment: it ends with the delimiter plus the id, or
     * has the delimiter, the id, a '?' and anything after. An empty list returns NO_MATCHING_DOCS
     * instead of a clause.
     */
    public static String buildSearchClauseWithDocIDs(List fDocIds) {
        int size = fDocIds.size();
        StringBuffer fDocIdStr = new StringBuffer("");
        if (size > 0) {
            fDocIdStr.append(" and (");
            for (int i = 0; i < size; i++) {
                fDocIdStr.append("attachment like '%")
                        .append("#ms_attach_delimiter#").append(escapeQuotes(fDocIds.get(i)))
                        .append("' or ").append("attachment like '%")
                        .append("#ms_attach_delimiter#")
                        .append(escapeQuotes(fDocIds.get(i))).append("?%'");
                // " or " goes between ids but not after the last one, so the group closes cleanly;
                // two ids give four LIKE tests inside one pair of parentheses.
                if (i + 1 != size)
                    fDocIdStr.append(" or ");
            }
            fDocIdStr.append(") ");
            return fDocIdStr.toString();
        } else {
            return NO_MATCHING_DOCS;
        }

    }

    /**
     * Case-insensitive substring match of the word against keywords, description, purpose and
     * document_number of each candidate; matches become an instance_id clause. wordToSearch must
     * be non-empty, since charAt(0) is read.
     */
    String getSearchClauseForMetadata(List dlfdb, Connection current_connection, String wordToSearch, int search_scope) {
        List fdlfdb = new ArrayList();//the list of docs that return successful search

        String sKeys = "";
        String sDescrip = "";
        String sPurpose = "";
        String sDVersion = "";//use ignorecase in the following comparison
        String searchWord = wordToSearch.toUpperCase();

        //get the search word and remove the % sign(s) and then do a search using indexof
        if ((searchWord.charAt(0) == '%') && (searchWord.charAt(searchWord.length() - 1) == '%')) {
            searchWord = searchWord.substring(1, searchWord.length());
            searchWord = searchWord.substring(0, searchWord.length() - 1);
        } else if (searchWord.charAt(0) == '%') searchWord = searchWord.substring(1, searchWord.length());
        else if (searchWord.charAt(searchWord.length() - 1) == '%')
            searchWord = searchWord.substring(0, searchWord.length() - 1);

        //cycle through the list of docs, extract the metadata attrs and search using indexOf
        for (int i = 0; i < dlfdb.size(); i++) {
            sKeys = (String) ((HashMap) dlfdb.get(i)).get("keywords");
            sDescrip = (String) ((HashMap) dlfdb.get(i)).get("description");
            sPurpose = (String) ((HashMap) dlfdb.get(i)).get("purpose");
            sDVersion = (String) ((HashMap) dlfdb.get(i)).get("document_number");
            Logger.debug(CLASS_ID, "desc:" + (String) ((HashMap) dlfdb.get(i)).get("description"), null);

            Logger.debug(CLASS_ID, "dcn:" + (String) ((HashMap) dlfdb.get(i)).get("document_number"), null);
            Logger.debug(CLASS_ID, "txt:" + searchWord, null);

            Logger.debug(CLASS_ID, "keywords:" + sKeys + "descr:" + sDescrip + "purp:" + sPurpose + "vers:" + sDVersion, null);

            if (((sKeys != null && sKeys.toUpperCase().indexOf(searchWord) != -1) ||
                    (sDescrip != null && sDescrip.toUpperCase().indexOf(searchWord) != -1) ||
                    (sPurpose != null && sPurpose.toUpperCase().indexOf(searchWord) != -1) ||
                    (sDVersion != null && sDVersion.toUpperCase().indexOf(searchWord) != -1))) {
                // A candidate is added if no earlier match shares its document_id. In
                // SEARCH_STARTSWITH scope it is also added when no earlier match shares both its
                // id and its version, so several versions of one document can stay.
                if ((search_scope == SEARCH_STARTSWITH && null == getListElementForDocIdAndVers((String) ((HashMap) dlfdb.get(i)).get("document_id"), fdlfdb, (String) ((HashMap) dlfdb.get(i)).get("version_number"), (String) ((HashMap) dlfdb.get(i)).get("document_status"))) ||
                        null == getListElementForDocId((String) ((HashMap) dlfdb.get(i)).get("document_id"), fdlfdb))
                    fdlfdb.add((HashMap) dlfdb.get(i));// string exists in metadata/attribute
                //else ignore this doc - it already exists in fdlfdb.
            }
        }

        // total docs
        Logger.debug(CLASS_ID, "after search in metadata, final list size:" + fdlfdb.size(), null);

        // total docs
        Logger.debug(CLASS_ID, "total final list size:" + fdlfdb.size(), null);
        int size = fdlfdb.size();
        Logger.debug(CLASS_ID, "after search in annotations, final list size:" + size, null);
        StringBuffer fDocsStr = new StringBuffer();
        //create the select clause for fdlfdb
        fDocsStr = makeSelectClause(fdlfdb);

        return fDocsStr.toString();
    }


    //get the list of docInfoHashMaps to filter in the annotation search.
    public static List getDocList(Connection con, String stm) {

        Logger.debug(CLASS_ID, "in Doc List..", null);
        Statement st = null;
        ResultSet rs = null;
        List dlfdb = new ArrayList();
        try {
            st = con.createStatement();
            //replace the col names in select clause
            String limCons = "SELECT instance_id,attachment,creation_date_cmp,keywords,description,purpose " +
                    stm.substring(stm.indexOf(" from "), stm.length());
            Logger.debug(CLASS_ID, "Search qry in getDocList ::" + limCons, null);

            long st_time_final = System.currentTimeMillis();
            rs = st.executeQuery(limCons);
            long end_time_final = System.currentTimeMillis();
            Logger.debug(CLASS_ID, "Time taken to query FULL doc list:" + (end_time_final - st_time_final) + " millisecs", null);
            while (rs.next()) {
                Map map = new HashMap(1);
                map.put("infolet_instance_id", rs.getString("instance_id"));
                map.putAll(getDocumentInfo(rs.getString("attachment")));
                map.put(LAST_UPDATE_DATE_CMP, rs.getString("creation_date_cmp"));
                map.put("keywords", rs.getString("keywords"));
                map.put("description", rs.getString("description"));
                map.put("purpose", rs.getString("purpose"));
                dlfdb.add(map);

            }

        } catch (Exception e) {
            Logger.error(CLASS_ID, "e:" + e, null);
        } finally {
            try {
                Logger.debug(CLASS_ID, "before st close", null);
                if (rs != null) {
                    rs.close();
                }
                if (st != null) {
                    st.close();
                }
                Logger.debug(CLASS_ID, "after st close", null);
            } catch (SQLException e) {
                Logger.error(CLASS_ID, "sqe:" + e, null);
            }
        }
        Logger.debug(CLASS_ID, "getDocList size()::" + dlfdb.size(), null);
        return dlfdb;
    }

    /**
     * creates the select clause with all the docs obtained after word search
     */

    private static StringBuffer makeSelectClause(List fdlfdb) {
        StringBuffer fDocsStrBuff = new StringBuffer();
        fDocsStrBuff.append(" and instance_id in ( ");
        int size = fdlfdb.size();
        if (size != 0) {
            for (int i = 0; i < size; i++) {
                fDocsStrBuff.append("'");
                fDocsStrBuff.append(escapeQuotes(((HashMap) fdlfdb.get(i)).get("infolet_instance_id")));
                fDocsStrBuff.append("',");
            }
            // Removes the comma after the last quoted id before the closing parenthesis.
            fDocsStrBuff.delete(fDocsStrBuff.length() - 1, fDocsStrBuff.length());
            fDocsStrBuff.append(") ");
        } else {
            fDocsStrBuff.append("'')");
        }
        return fDocsStrBuff;
    }

    //remove the first and last letter(s) if it(they) is(are) the wildcard
    String trimTextToSearch(String text) {
        String fText = text;
        if (fText != null && fText.trim().length() != 0) {
            if (fText.charAt(0) == '%')
                fText = fText.substring(1, fText.length());
            if (fText.length() > 0 && fText.charAt(fText.length() - 1) == '%')
                fText = fText.substring(0, fText.length() - 1);
        }
        return fText;
    }

    // method to return the docs matching given search word, that were already obtained on metadata search
    @SneakyThrows
    public static List getDocsListFromDBAfterWordSearch(final Connection current_connection, String query, final List doc_ids, final ScrollHelper _scroller, final BaseFormProcessor _bfp, final ViewerAdapter _viewer) {

        final List dlfdb = new ArrayList();

        SQLHelper.executeQuery(current_connection, query, new ResultHandler() {

            public void handle(ResultSet rs) throws SQLException {
                while (rs.next()) {
                    String atthchment = rs.getString("attachment");
                    String docId = "";
                    if (atthchment != null) {
                        // The attachment must contain the delimiter, or index [1] throws. For
                        // example, "a.pdf#ms_attach_delimiter#ABC?v=2" gives "ABC". An id is added
                        // once per row that carries it.
                        docId = atthchment.split("#ms_attach_delimiter#")[1];
                        int index = -1;
                        if ((index = docId.indexOf('?')) != -1)
                            docId = docId.substring(0, index);

                        if (doc_ids.contains(docId)) {
                            dlfdb.add(docId);
                        }
                    }
                }
            }
        });
        // get the list of user rights
        final ArrayList rightsLookups = Userroledefine.getRightsLookup(current_connection);

        //get history url
        String history_url_pattern = SQLHelper.executeQuery(current_connection
                , "select Ms_Dms_get_history_url from dual"
                , 1, "");
        final List pageList = new ArrayList();

        // Paging runs over the collected ids, not over rows of the second query, so the page holds
        // the ids the scroller accepts.
        for (int i = 0; i < dlfdb.size(); i++) {
            if (_scroller.next())
                pageList.add(dlfdb.get(i));
        }

        String qc1 = buildSearchClauseWithDocIDs(pageList);
        String appendStr = "";
        //extract 'order by' string and append in the end
        if (!query.equals("") && query != null) {
            appendStr = query.substring(query.indexOf(" order by"), query.length());
            query = query.substring(0, query.indexOf(" order by"));
        }
        if (!qc1.equals(NO_MATCHING_DOCS)) {
            query = query + qc1 + appendStr;
        } else {
            // No ids on this page means an empty list, and the second query is skipped.
            return new ArrayList();
        }
        // The id list is reused to hold the row maps of the second query.
        dlfdb.clear();//clear the list before adding docs to it. The size should be same as what it is initially.

        Logger.debug(CLASS_ID, "final doc search query with word search filtered docs:" + query, null);
        // if a production document is requested, then toggle this flag
        final boolean myProductionDocOn = (_bfp.getStringParameterValue("my_production_docs", null, 0) != null);
        // Filled by getMapFromResultSet with the comma-separated instance ids in row order;
        // applyChangeLinks relies on that order.
        final StringBuffer buffer = new StringBuffer();

        SQLHelper.executeQuery(current_connection, query, new ResultHandler() {

            public void handle(ResultSet rs) throws SQLException {
                int i = 0;
                while (rs.next()) {
                    // i is passed as page_num, so DOCUM_NUM restarts at 1 for each page rather
                    // than counting across pages.
                    dlfdb.add(getMapFromResultSet(_scroller, _bfp, _viewer, _bfp.getSession().getValue("userid").toString(), rs, (List) rightsLookups, myProductionDocOn, i, buffer, history_url_pattern));
                    i++;
                }
            }
        });

        // Only production mode fetches change links; in the other mode getMapFromResultSet has
        // already set no_change_link on every row.
        if (myProductionDocOn)
            applyChangeLinks(current_connection, dlfdb, _bfp.getSession().getValue("userid").toString(), buffer.toString());

        return dlfdb;
    }

    @SneakyThrows
    static void applyChangeLinks(Connection current_connection, final List _list, String user_id, String collectionOfInstances) {
        String qry = "SELECT COLUMN_VALUE FROM TABLE(CAST( Ms_Dms_Get_Change_Url_Rf(" + user_id + ",'" + escapeQuotes(collectionOfInstances) + "') AS rec_type))";
        Logger.debug(CLASS_ID, "query to get change links: " + qry, null);
        SQLHelper.executeQuery(current_connection,
                qry,
                new ResultHandler() {
                    public void handle(ResultSet rs) throws SQLException {
                        int i = 0;
                        while (rs.next()) {
                            String val = rs.getString(1);
                            Logger.debug(CLASS_ID, "val ->" + rs.getString(1), null);
                            Map m = (HashMap) _list.get(i);
                            // A blank or null value sets no_change_link to the row's own map,
                            // otherwise "chlink" holds the link.
                            if (val != null && val.trim().length() > 0) {
                                HashMap headers = new HashMap();
                                headers.put(".change_link", val);
                                m.put("chlink", headers);
                            } else {
                                m.put("no_change_link", m);
                            }
                            i++;
                        }
                    }
                });
    }

    /**
     * Builds one template map from a row of the second word-search query. It uses document_author
     * where getDocListFromDB reads document_creator, passes -1 as the metric id to the viewer, and
     * appends the row's instance id to collectionOfInstances.
     */
    private static Map getMapFromResultSet(ScrollHelper scroller, BaseFormProcessor _bfp,
                                           ViewerAdapter _viewer, String _user_id,
                                           ResultSet rs, List listRights, boolean myProductionDocOn, int page_num, StringBuffer collectionOfInstances, String history_url_pattern) throws SQLException {
        Map map = new HashMap(1);
        String access_rights = String.valueOf(
                DocUserRoles.getUserAccessRights(listRights, rs.getString("rights")));

        String processInstanceId = rs.getString("process_instance_id");
        String infoletInstanceId = rs.getString("instance_id");
        String author = rs.getString("document_author");
        String creationDate = rs.getString("creation_date");
        String attachment = rs.getString("attachment");
        String version_number = rs.getString("version_number");
        String document_status = rs.getString("document_status");
        String document_name = rs.getString("document_name");
        map.put("historyurl", MessageFormat.format(history_url_pattern, document_name));

        //collect the instance ids of the listed docs for calculating their change links
        if (collectionOfInstances.length() == 0)
            collectionOfInstances.append(infoletInstanceId);
        else
            collectionOfInstances.append("," + infoletInstanceId);

        map.put("process_instance_id", processInstanceId);
        map.put("infolet_instance_id", infoletInstanceId);
        map.put("author", author);
        map.put("last_update_date", creationDate);

        // Attachment-derived keys are added before the DocLocation id below replaces document_id.
        map.putAll(getDocumentInfo(attachment));

        map.put("version_number", version_number);

        map.put("document_state", document_status);
        map.put("document_status", document_status);

        map.put("document_name", document_name);
        map.put("document_name_esc", EscapeHelper.rolloverString(document_name));
        // Same truncation rules as the other row builder: names over 28 trimmed characters keep 27
        // raw characters plus "...", and authors over 12 keep 11 plus "...".
        if (document_name != null) {
            if (document_name.trim().length() > 28) {
                map.put("trunc_document_name", document_name.substring(0, 27) + "...");
            } else
                map.put("trunc_document_name", document_name.trim());
        }
        if (author != null) {
            if (author.trim().length() > 12) {
                map.put("trunc_author", author.substring(0, 11) + "...");
            } else
                map.put("trunc_author", author.trim());
        }

        try {

            DocLocation loc = new DocLocation(attachment);
            loc.parse();

            map.put("document_id", loc.getDocId());

            if (_viewer == null) {
                map.put(".viewer_args", "'',escape('" + EscapeHelper.rolloverString(loc.getDocAttachString()) + "')");
            } else {
                //use the ViewerAdapter for handling docs and their attachments
                map.put(".viewer_args", _viewer.getHtml((new DocAccess(Integer.parseInt(access_rights),
                        -1L, Long.parseLong(processInstanceId),
                        Long.parseLong(infoletInstanceId),
                        0L, loc)),
                        Controller.getProperties().getProperty("SERVLET_URL"),
                        _bfp.getSession().getId(), Integer.valueOf(_user_id)));
            }

            // Stored only once getHtml has succeeded, so a ViewerAdapterException leaves
            // access_rights and the view and download keys unset for that row.
            map.put("access_rights", access_rights);

            if (map.get(HAS_ATTACHMENT) != null
                    && ((String) map.get(HAS_ATTACHMENT)).equals(YES)) {//if it has an attachment -- allow viewing
                map.put(CAN_VIEW, map);
            } else {//if it has no attachment -- do not allow viewing
                map.put(CANNOT_VIEW, new HashMap());
            }
            // Unlike getDocListFromDB, a null attachment also denies download, whatever the user's
            // rights.
            if (attachment != null && DocUserRoles.canDownloadDocFlag(Integer.parseInt(access_rights))) {
                Logger.debug(CLASS_ID, "Can  Download::", null);
                HashMap download_url = new HashMap();
                download_url.put(DOWNLOAD_URL, HttpUtils.urlEncode(attachment));
                map.put(CAN_DOWNLOAD, download_url);
            } else {
                Logger.debug(CLASS_ID, "Can not Download::", null);
                map.put(CANNOT_DOWNLOAD, map);
            }
        } catch (ViewerAdapterException vae) {
            Logger.error(CLASS_ID, "exception occured:", vae);
        }

        //document state
        if (map.get("document_status") != null) {

            // Unknown status texts leave STATUS unset, as in getDocListFromDB.
            if (((String) map.get("document_status")).equals("Terminated")) {
                map.put(STATUS, ST_TERMIN);
            } else if (((String) map.get("document_status")).equals("Ready For Production")) {
                map.put(STATUS, ST_READYFORPROD);
            } else if (((String) map.get("document_status")).equals("Production")) {
                map.put(STATUS, ST_PROD);
            } else if (((String) map.get("document_status")).equals("Obsolete")) {
                map.put(STATUS, ST_OBSOLETE);
            } else if (((String) map.get("document_status")).equals("In Process")) {
                map.put(STATUS, ST_INPROCESS);
            }
        }

        map.put("page", String.valueOf(scroller.getPage()));
        _bfp.triggerRowColor((HashMap) map);

        // Numbering is one-based within the page; page_num 0 gives "1".
        map.put(DOCUM_NUM, (page_num + 1) + "");
        // Outside production mode every row is marked as having no change link, because
        // applyChangeLinks does not run.
        if (!myProductionDocOn) {
            map.put("no_change_link", map);
        }
        return map;
    }
}
