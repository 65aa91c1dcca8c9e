/*
 * Builds the map of values that fills a popup viewer template for one stored document.
 * producePageData parses the attach_str location and opens the document's stream from a repository
 * component, then closes it without reading; a checksum or read failure switches to an error
 * template and returns only the file name. On success it takes one pooled connection and runs
 * applyDocInfo, applyAccess, applyHeaders, applyLastUpdateDates and applyUserList in that order,
 * each adding keys to the same map. Later steps read or overwrite keys set by earlier ones, so the
 * order matters. The templateName field is shared state: producePageData sets it and
 * getTemplateName reports it.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.servlet.docviewer.DocAccess;
import com.fendatix.systemi.client.servlet.docviewer.DocLocation;
import com.fendatix.systemi.client.servlet.docviewer.DocSignManifest;
import com.fendatix.systemi.client.servlet.docviewer.DocUserRoles;
import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.exception.ChecksumException;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundDate;
import com.fendatix.systemi.util.StringDelimiter;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Produces the page data for viewing, annotating and printing a document
 * within the viewer.
 */
public class Getdocviewer extends BaseFormProcessor
{
    /**
     * Tag passed to every Logger call in this class.
     */
    static final String CLASS_ID = "Getdocviewer";
    /**
     * Page-data keys for viewer menu entries; applyAccess and applyLastUpdateDates put either an
     * empty HashMap or null under each, and these are the only two states the template receives.
     */
    static final String M_ADD_ANNOT = "addAnnot";
    static final String M_NO_ADD_ANNOT = "noAddAnnot";
    static final String M_PRINT_DOC = "printDoc";
    static final String M_SAVE_ANNOT = "submitChanges";
    static final String M_DISCARD_ALL_ANNOT = "discardAll";
    static final String TRUE = "true";
    static final String FALSE = "false";
    /**
     * Key for the GUI definition file name; it is set to CUSTOMIZE when annotations may be saved
     * and to NO_ANNOT otherwise.
     */
    static final String GUI_FILE_NAME = "guiFileName";
    static final String CUSTOMIZE = "customize.gui";
    static final String NO_ANNOT = "nomarkupmenu.gui";
    static final String ALL = "All";
    static final String WATERMARK = "watermark";
    static final String USERS_LIST = "userslist";
    static final String SELECTED = "selected";
    static final String LAST_UPDATE_DATE = "last_update_date";
    static final String LAST_UPDATE_DATE_LIST = "last_update_date_list";
    static final String MAX_PRINT_LIMIT_EXCEEDED = "max_print_limit_exceeded";
    static final String MAX_PRINT_COPIES = "max_print_copies";
    static final String UNLIMITED_PRINT = "unlimited_print";
    static final String COPY_NUMBER = "copy_number";
    static final String PREPRINT_INFO = "preprint_info";
    static final String PRINT_TIMESTAMP = "print_timestamp";
    static final String COL_INFO = "colinfo";
    static final String COL_LIST_RIGHT = "collist_right";
    static final String COL_LIST_LEFT = "collist_left";
    static final String USER_COLUMN_NAME = "user_column_name";
    static final String RESULT_COLUMN_NAME = "result_column_name";
    static final String DOC_LAST_MODIFIED_DATE = "doc_last_modified_date";
    static final String VERSION_DATE = "version_date";
    /**
     * Two characters, a backslash and an 'n', not a real line break. Wrapped header lines are
     * joined with this literal sequence, and fixPrintAlignment splits on it.
     */
    static final String NEW_LINE = "\\n";
    static final String PRE_PRINT_POSITION = "pre_print_position";
    static final int BOTTOM_CENTER = 1;
    static final int BOTTOM_LEFT = 2;
    static final int BOTTOM_RIGHT = 3;
    static final int TOP_CENTER = 4;
    static final int TOP_LEFT = 5;
    static final int TOP_RIGHT = 6;
    static final int MAX_WIDTH = 40;
    /**
     * Starting top and bottom margin in applyHeaders; each signature beyond three adds 0.25 to one
     * of them.
     */
    static final double DEFAULT_MARGIN_VAL = 0.75;
    /**
     * Size of the positionsa and infoList arrays in applyHeaders. Index 0 is the document name
     * block, 1 the signatures, 2 user, timestamp and copy number, 3 the header text and 4 the
     * footer text.
     */
    static final int NUM_OF_HEADER_ITEMS = 5;

    static final String prePrintArray[]= {
                 "bottom_center_text",
                 "bottom_left_text",
                 "bottom_right_text",
                 "top_center_text",
                 "top_left_text",
                 "top_right_text" };
    // Constants
    static final class Mode {
        /**
         * Values of the "mode" request parameter; DOCS_LIST is the default whenever the parameter
         * is absent.
         */
        static final int FORM      = 0;
        static final int DOCS_LIST = 1;
        static final int REPORT    = 2;
    }
    /**
     * Set by the constructor and by each path of producePageData; getTemplateName returns whatever
     * the last call left here, so it is only meaningful after producePageData.
     */
    String templateName;

    static SimpleDateFormat formatter = new SimpleDateFormat ("MM/dd/yyyy hh:mm:ss aa");

    /**
     * Marks the page as a popup and starts with the normal viewer template, which the error paths
     * of producePageData may replace.
     */
    public Getdocviewer()
    {
        // Indicate that we intend to produce a popup page
        setPopup(true);
        templateName = "jvue_doc_view_template.htm";
    }

    /**
     * Returns a Map containing the gui properties for a viewer instance.
     */
    HashMap producePageData()
    {
        // Single result map; every apply method below adds to or overwrites keys in it.
        HashMap file = new HashMap();
        // An absent attach_str parameter gives an empty location string; a parse failure is only
        // logged, and the code goes on with whatever the location then holds.
        DocLocation location =
            new DocLocation(getStringParameterValue("attach_str", "", 0));
        try
        {
            location.parse();
        }
        catch (Exception e)
        {
            Logger.error(CLASS_ID, "exception parsing doc location", e);
        }
        // Two of the constructor arguments are fixed at -1; access_rights, proc and asgn_id
        // default to -1 when missing.
        DocAccess access =
            new DocAccess(getIntParameterValue("access_rights", -1, 0),
                          -1,
                          getLongParameterValue("proc", -1L, 0),
                          -1,
                          getLongParameterValue("asgn_id", -1L, 0),
                          location);
        Logger.debug(CLASS_ID, "doc access details:" + access, null);
        // The repository component is looked up by name from the controller's private properties,
        // defaulting to "File Doc Repository".
        String repositoryName = ((Dispatcher)servlet)
                                    .getController()
                                    .getPrivateProperties()
                                    .getProperty("REPOSITORY_MANAGER", "File Doc Repository");

        DocRepository repository = (DocRepository) Controller.getComponent(repositoryName);
        // Get an input stream to the file
        InputStream fileStream   = null;
        try
        {
            long timeBefore = System.currentTimeMillis();
            // The stream is opened only so that a checksum or I/O failure surfaces here; the
            // finally block closes it, and the content is never read. Elapsed time is logged in
            // whole seconds, so any fetch under 1000 ms logs 0.
            fileStream = repository.get(location.getDocId());
            long timeAfter = System.currentTimeMillis();
            long timeTaken = (timeAfter - timeBefore)/1000;
            Logger.debug(CLASS_ID, "Time taken to get file content (in secs): "
                                           + timeTaken, null);
        }
        catch(ChecksumException e)
        {
            // On a checksum failure the map is cleared and holds only "name", so the CRC error
            // template gets the original file name; the finally block still runs before the
            // return.
            Logger.error(CLASS_ID, "CRC check failed for " +
                                   location.getStorageDirectory(), null);

            // If the crc check fails...
            templateName = "attachment_crc_error.htm";
            file.clear();
            file.put("name", location.getOriginalFileName());
            return file;
        }
        catch(IOException e)
        {
            // A missing or unreadable file takes the same path as a checksum failure, but with the
            // download error template.
            Logger.error(CLASS_ID, "File not found for " +
                                   location.getStorageDirectory(), null);

            // If the file is not found...
            templateName = "attachment_download_error_template.htm";
            file.clear();
            file.put("name", location.getOriginalFileName());
            return file;
        }
        finally
        {
            // Make sure we close the file if we can
            try
            {
                // A failure to close is ignored because nothing further is read from the stream.
                if (fileStream != null)
                    fileStream.close();
            }
            catch(IOException e)
            {
                // ignore
            }
        }
        // Restores the viewer template, so a success does not keep an error template left by an
        // earlier call on the same object.
        templateName = "jvue_doc_view_template.htm";
        Connection connection = null;
        try
        {
            // If no connection can be had, the error is logged and a null connection is passed to
            // every query below; returnConnection is then skipped.
            connection = getDefaultConnection(CLASS_ID, false);
        }
        catch (SQLException e)
        {
            Logger.error(CLASS_ID, "error while obtaining db connection:" + e, null);
        }

        // -1 means no user was picked in the viewer, and "Select One" is the sentinel for no date
        // picked; both sentinels are checked again further down.
        int jvue_userId = getIntParameterValue("jvue_userid", -1, 0);
        String jvue_lastUpdateDate = getStringParameterValue("jvue_last_update_date", "Select One", 0);
        // The session attribute "userid" must be present as an Integer, or this cast fails before
        // any metadata is gathered.
        int userId = ((Integer) getSession().getValue("userid")).intValue();
        // This timer covers all the metadata queries down to the log call after the finally block.
        long timeBefore = System.currentTimeMillis();
        // Puts the session user's name under "jvueuser".
        file.put("jvueuser",
                 SQLHelper.executeQuery(connection,
                                     "select user_name from si_users" +
                                     " where user_id = " +  userId, 1, ""));

        // The open mode is stored both as an int for the calls below and as a string under
        // "jvue_openmode" for the template.
        int openMode = getIntParameterValue("mode", Mode.DOCS_LIST, 0);
        file.put("jvue_openmode", getIntParameterValue("mode", Mode.DOCS_LIST, 0) + "" );

        // With no user picked, the page records the session user; for example, session user 7 and
        // jvue_userid absent gives "7".
        if (jvue_userId == -1)
        {
            file.put("jvue_userid", String.valueOf(getSession().getValue("userid")));
        }
        else
        {
            file.put("jvue_userid", String.valueOf(jvue_userId));
        }
        // Only a real chosen date is echoed back; applyLastUpdateDates may replace it later.
        if ( ! jvue_lastUpdateDate.equals("Select One"))
        {
            file.put("jvue_last_update_date", jvue_lastUpdateDate);
        }

        // These three status values switch applyHeaders and getDocInfo to the production-document
        // queries.
        boolean isProduction = false;
        if (getStringParameterValue("status", "", 0).equals("Ready For Production") ||
            getStringParameterValue("status", "", 0).equals("Production") ||
            getStringParameterValue("status", "", 0).equals("Obsolete"))
        {
            isProduction = true;
        }

        long instanceId = getLongParameterValue("inst", -1, 0);
        try
        {
            // Order matters: applyUserList parses the "accessrights" value written by applyAccess,
            // and applyLastUpdateDates can hide the save and discard entries that applyAccess
            // enabled.
            applyDocInfo(file, connection, access);
            applyAccess(file, connection, access, openMode, jvue_userId);
            applyHeaders(file, connection, access, userId, instanceId, isProduction);

            // applyLastUpdateDates gets the session user when none was picked and otherwise the
            // picked id; 0 there means all users.
            if (jvue_userId == -1)
            {
                applyLastUpdateDates(file, connection, access, userId, jvue_lastUpdateDate, instanceId);
            }
            else
            {
                applyLastUpdateDates(file, connection, access, jvue_userId, jvue_lastUpdateDate, instanceId);
            }
            applyUserList(file, connection, access, userId, jvue_userId);
        }
        catch (SQLException e)
        {
            // Any failure is only logged, so a partly filled map is still returned with the viewer
            // template.
            Logger.error(CLASS_ID, "sql exception occured", e);
        }
        catch (Exception e)
        {
            Logger.error(CLASS_ID, "exception occured", e);
        }
        finally
        {
            // The connection goes back to the pool even when an apply step throws.
            if (connection != null)
            {
                returnConnection(connection);
            }
        }
        long timeAfter = System.currentTimeMillis();
        long timeTaken = (timeAfter - timeBefore)/1000;
        Logger.debug(CLASS_ID, "Time taken to get all metadata info for the viewer headers (in secs): "
                                       + timeTaken, null);
        // Adds an empty-map flag for version "19" or "18"; any other configured version adds
        // neither key.
        if (getJvueVersion().equals("19"))
        {
            file.put("jvue19", new HashMap());
        }
        else if (getJvueVersion().equals("18"))
        {
            file.put("jvue18", new HashMap());
        }
        return file;
    }

    /**
     * Puts the list of users for the drop down hitlist in the header menu
     * into the page data.
     */
    private void applyUserList(HashMap file,
                               Connection connection,
                               DocAccess docAccess,
                               int userId,
                               int userIDRequested)
    {
        // Rows of the user dropdown; each is a map with "username", "userid" and, for the
        // preselected row, "selected".
        final ArrayList usersList = new ArrayList();
        String query = "";
        // Parses the "accessrights" string that applyAccess stored; without it the parse fails and
        // the list is never set.
        if (DocUserRoles.canViewAllUsersAnnot(Integer.parseInt((String) file.get("accessrights"))))
        {
            // The "All" entry uses id 0 and is preselected when the request asked for all users
            // (0) or for no one (-1).
            HashMap nextRow = new HashMap(1);
            nextRow.put("username", ALL);
            nextRow.put("userid", new Integer(0));
            if (userIDRequested == 0 || userIDRequested == -1)
                nextRow.put(SELECTED, SELECTED);
            // this is for the All option (for all users' annotations) in the hitlist
            // which should be first among all options
            usersList.add(nextRow);

            // The UNION merges the authors of annotations on this document with the session user
            // and drops duplicate rows, so the session user appears once even when they also
            // annotated.
            query = "select u.user_name, a.created_by " +
                    "from si_users u, si_dms_annotations a " +
                    "where document_id = '" +
                    escapeSqlLiteral(docAccess.getLocation().getDocId()) + "'" +
                    " and u.user_id = a.created_by" +
                    " union" +
                    " select user_name, user_id" +
                    " from si_users" +
                    " where user_id = " + userId;
        }
        else
        {
            // Without the right to see everyone's annotations, the list holds only the session
            // user.
            query = " select user_name, user_id" +
                    " from si_users" +
                    " where user_id = " + userId;
        }
        Logger.debug(CLASS_ID, "query for users list:" + query, null);
        // Rows from the query follow the "All" entry; a row is preselected when its id equals the
        // requested id.
        SQLHelper.executeQuery(connection, query, new ResultHandler()
        {
            public void handle(ResultSet rs)
                throws SQLException
            {
                while (rs.next())
                {
                    HashMap nextRow = new HashMap(1);
                    nextRow.put("username", rs.getString(1));
                    nextRow.put("userid", new Integer(rs.getInt(2)));
                    if (userIDRequested == rs.getInt(2))
                        nextRow.put(SELECTED, SELECTED);
                    usersList.add(nextRow);
                }
            }
        });
        Logger.debug(CLASS_ID, "usersList..." + usersList.size(), null);
        file.put(USERS_LIST, usersList);
    }

    /**
     * Puts the list of dates on which the annotations of the document were
     * updated (by the given user, unless all users are requested) into the
     * page data.
     */
    private void applyLastUpdateDates(HashMap file,
                                      Connection connection,
                                      DocAccess docAccess,
                                      int userId,
                                      final String lastUpdateDateRequested,
                                      long instId)
    {
        // The audit-history version date of this instance comes back as text in the 24-hour format
        // that AroundDate.formatDateFromString parses, or "" when no row exists.
        String query = "";
        query = "select to_char(AUD_SYS_DATE, 'mm dd yyyy HH24:MI:SS')" +
                " from MS_DMS_DOC_AUDIT_HISTORY where instance_id =  " + instId;
        Logger.debug(CLASS_ID, "query for version date:" + query, null);
        String versionDateStr = SQLHelper.executeQuery(connection, query, 1, "");
        Date versionDate = null;
        // The version date is only used when no specific date was chosen; when a date was chosen
        // it stays null, and the loop below then lists every annotation date unfiltered.
        if (lastUpdateDateRequested.equals("Select One"))
        {
            if ( ! versionDateStr.equals(""))
                versionDate = AroundDate.formatDateFromString(versionDateStr);
        }
        else
        {
            Logger.debug(CLASS_ID, " l u d r:" + lastUpdateDateRequested, null);
            file.put("jvue_last_update_date", lastUpdateDateRequested);
        }
        // The raw version date text is always exposed, even when it is empty.
        file.put(VERSION_DATE, versionDateStr);

        Logger.debug(CLASS_ID, "last update date requested:" + lastUpdateDateRequested, null);
        Logger.debug(CLASS_ID, "version date:" + versionDate, null);
        HashMap nextRow = new HashMap(1);
        final Date _versionDate = versionDate;
        // The first entry is the "Select One" placeholder, preselected when the request has no
        // real date.
        nextRow.put(LAST_UPDATE_DATE, "Select One");
        if ((lastUpdateDateRequested == null) ||
            (lastUpdateDateRequested.length() == 0) ||
            (lastUpdateDateRequested.equals("Select One")) )
            nextRow.put(SELECTED, SELECTED);
        final ArrayList lastUpdateDateList = new ArrayList();
        lastUpdateDateList.add(nextRow);

        // Each row is fetched twice: a 12-hour display form, matched against the requested string
        // and shown in the list, and a 24-hour form that is parsed for the date comparison.
        query = "select to_char(last_update_date,'mm/dd/yyyy hh:mi:ss AM')," +
                "to_char(last_update_date, 'mm dd yyyy HH24:MI:SS')" +
                " from si_dms_annotations where document_id = '" +
                escapeSqlLiteral(docAccess.getLocation().getDocId()) + "'";
        if ((userId != -1) && (userId != 0)) // 0 or -1 means all users
            query += " and last_updated_by = " + userId;
        query += " order by last_update_date desc";
        Logger.debug(CLASS_ID, query, null);
        Date _maxDate = null;
        // A map is used as a holder because the anonymous handler cannot assign to a local
        // variable of this method; it keeps the latest annotation date before the version date.
        final HashMap ludateHolder = new HashMap();
        SQLHelper.executeQuery(connection, query, new ResultHandler()
        {
            public void handle(ResultSet rs)
                throws SQLException
            {
                while (rs.next())
                {
                    Logger.debug(CLASS_ID, "1....", null);
                    HashMap nextRow = new HashMap(1);
                    nextRow.put(LAST_UPDATE_DATE, rs.getString(1));
                    // Selection needs an exact text match with the display form, such as the one
                    // placed in "jvue_last_update_date" below.
                    if (lastUpdateDateRequested.equals(rs.getString(1)))
                    {
                        nextRow.put(SELECTED, SELECTED);
                    }
                    Logger.debug(CLASS_ID, "v date:" + _versionDate, null);
                    // Without a version date, every annotation date is listed.
                    if (null == _versionDate)
                    {
                        lastUpdateDateList.add(nextRow);
                    }
                    else
                    {
                        Date ludate = AroundDate.formatDateFromString(rs.getString(2));
                        Logger.debug(CLASS_ID, "ludate:" + ludate, null);
                        Logger.debug(CLASS_ID, "bool:" + ludate.before(_versionDate), null);
                        // Only dates strictly before the version date are listed. Rows come in
                        // descending order, so for T1 > T2 > T3 with only T2 and T3 earlier than
                        // the version, the first qualifying row T2 is stored and after() never
                        // replaces it.
                        if (ludate.before(_versionDate))
                        {
                            lastUpdateDateList.add(nextRow);
                            if (ludateHolder.get("jvueludate") != null)
                            {
                                if (ludate.after((java.util.Date)ludateHolder.get("jvueludate")))
                                {
                                    ludateHolder.put("jvueludate", ludate);
                                }
                            }
                            else
                                ludateHolder.put("jvueludate", ludate);
                        }
                    }
                }
            }
        });
        Logger.debug(CLASS_ID, "last update date list..." + lastUpdateDateList.size(), null);
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
        // When an earlier annotation date exists, the viewer shows that date and becomes
        // read-only, overriding the save, discard and GUI choices made by applyAccess; otherwise
        // it falls back to the version date.
        if ( ludateHolder.get("jvueludate") != null)
        {
            Logger.debug(CLASS_ID, "after format:" + format.format((java.util.Date)ludateHolder.get("jvueludate")), null);
            file.put("jvue_last_update_date", format.format((java.util.Date)ludateHolder.get("jvueludate")));
            file.put("submitChanges", null);
            file.put("discardAll", null);
            file.put("guiFileName", NO_ANNOT);
        }
        else if (_versionDate != null)
        {
            Logger.debug(CLASS_ID, "after format at 2:" + format.format(_versionDate), null);
            file.put("jvue_last_update_date", format.format(_versionDate));
        }
        file.put(LAST_UPDATE_DATE_LIST, lastUpdateDateList);
    }

    /**
     * Sets the menu flags of the viewer according to the access rights
     * and the mode in which the viewer was opened.
     */
    private void applyAccess(HashMap file,
                             Connection connection,
                             DocAccess docAccess,
                             int openMode,
                             int requestedUserId)
    {
        // The same access_rights parameter that was passed to DocAccess is read again here; -1
        // means it was not supplied.
        int accessRights = getIntParameterValue("access_rights", -1, 0);
        Logger.debug(CLASS_ID, "access rights got:" + accessRights, null);
        // access rights not passed in: compute them

        if (accessRights == -1)
        {
            // Rights are computed from the user's roles; if that fails they stay -1 and are stored
            // as "-1".
            try
            {
                accessRights = DocUserRoles.getUserDocumentAccessRights(connection, docAccess.getInfoletId(), docAccess.getInstanceId(), null);
            }
            catch (SQLException e)
            {
                Logger.error(CLASS_ID, "sql exception getting access rights:" + e, e);
            }
            Logger.debug(CLASS_ID, "access rights calculated:" + accessRights, null);
        }
        else
        {
            // rights asked for are cut to what the server gives the user
            int granted = 0;
            // If the granted-rights lookup fails, granted stays 0, so the AND below clears every
            // requested right.
            try
            {
                granted = DocUserRoles.getGrantedAccessRights(connection, docAccess.getInfoletId(), docAccess.getInstanceId(),
                    String.valueOf(getSession().getValue("userid")), String.valueOf(getSession().getValue("enterpriseid")));
            }
            catch (SQLException e)
            {
                Logger.error(CLASS_ID, "sql exception getting access rights:" + e, e);
            }
            // Bitwise AND keeps only the bits both sides hold; for example, requested 6 (110) and
            // granted 3 (011) gives 2 (010).
            accessRights &= granted;
        }
        // Stored as a decimal string; applyUserList parses it back.
        file.put("accessrights", accessRights + "");

        // FORM and REPORT modes start from the rights; the REPORT block further down then narrows
        // the result.
        if ((getIntParameterValue("mode", Mode.DOCS_LIST, 0) ==
             Mode.FORM) ||
            (getIntParameterValue("mode", Mode.DOCS_LIST, 0) ==
              Mode.REPORT))
        {
            // Saving is offered only with the write flag and no lock on the document's process;
            // otherwise save and discard are hidden and the read-only GUI file is used.
            if (DocUserRoles.canWriteAnnotFlag(accessRights) &&
                !isDocumentLocked(connection, docAccess.getProcessId(),
                                  String.valueOf(getSession().getValue("userlogin"))
                                  )
               )
            {
                file.put(M_SAVE_ANNOT, new HashMap());
                file.put(M_DISCARD_ALL_ANNOT, new HashMap());
                file.put(GUI_FILE_NAME, CUSTOMIZE);
            }
            else
            {
                file.put(M_SAVE_ANNOT, null);
                file.put(M_DISCARD_ALL_ANNOT, null);
                file.put(GUI_FILE_NAME, NO_ANNOT);
            }
            if (!DocUserRoles.canPrintDocFlag(accessRights))
                file.put(M_PRINT_DOC, null);
            else
                file.put(M_PRINT_DOC, new HashMap());

            // When a user or "All" was picked and the user may write, the viewer switches to
            // read-only with the add-annotation entry shown; without the write flag neither add
            // entry is set here.
            if (requestedUserId != -1)
            {
                if (DocUserRoles.canWriteAnnotFlag(accessRights))
                {
                    file.put(GUI_FILE_NAME, NO_ANNOT);
                    file.put(M_ADD_ANNOT, new HashMap());
                    file.put(M_NO_ADD_ANNOT, null);
                    file.put(M_SAVE_ANNOT, null);
                    file.put(M_DISCARD_ALL_ANNOT, null);
                }
            }
            else
            {

                int userId = ((Integer) getSession().getValue("userid")).intValue();
                // With no user picked, the add-annotation entry is hidden and its opposite shown.
                file.put(M_ADD_ANNOT, null);
                file.put(M_NO_ADD_ANNOT, new HashMap());
            }
            // opened from the report: no annotation changes
            if (getIntParameterValue("mode", Mode.DOCS_LIST, 0) !=
                Mode.FORM)
            {
                    // Only REPORT can reach this block, so a report view is always read-only
                    // whatever the rights, and printing is hidden as well.
                    file.put(GUI_FILE_NAME, NO_ANNOT);
                    file.put(M_ADD_ANNOT, null);
                    file.put(M_NO_ADD_ANNOT, new HashMap());
                    file.put(M_SAVE_ANNOT, null);
                    file.put(M_DISCARD_ALL_ANNOT, null);
                    if ((getIntParameterValue("mode", Mode.DOCS_LIST, 0) ==
                         Mode.REPORT))
                        file.put(M_PRINT_DOC, null);
            }
            file.put("annot_history", file);
            // annot_history and notfrozen get a value only in this branch; the check after the
            // if/else clears them for every other mode.
            file.put("notfrozen", new HashMap());
        }
        // from docs list
        else
        {
            // Any mode value other than FORM or REPORT lands here: the list view never allows
            // annotation changes.
            Logger.debug(CLASS_ID, "opened from docs list .. ", null);
            file.put(GUI_FILE_NAME, NO_ANNOT);
            file.put(M_SAVE_ANNOT, null);
            file.put(M_DISCARD_ALL_ANNOT, null);
            file.put(M_ADD_ANNOT, null);
            file.put(M_NO_ADD_ANNOT, new HashMap());
            // Zero rights still allow printing here; the limit flag set here is overwritten by
            // applyHeaders, which runs next and always sets it unless it throws first.
            if (accessRights == 0)
            {
                file.put(M_PRINT_DOC, new HashMap());
                file.put(MAX_PRINT_LIMIT_EXCEEDED, "false");
            }
            else if (!DocUserRoles.canPrintDocFlag(accessRights))
            {
                file.put(M_PRINT_DOC, null);
            }
            else
            {
                file.put(M_PRINT_DOC, new HashMap());
            }
            file.put("frozen", new HashMap());
            if (requestedUserId == -1)
            {
                int userId = ((Integer) getSession().getValue("userid")).intValue();
            }
        }
            // Repeats the mode test of the else branch, so for a docs-list view the
            // annotation-history keys end up null and "frozen" is set.
            if ((getIntParameterValue("mode", Mode.DOCS_LIST, 0) !=
                 Mode.FORM) &&
                (getIntParameterValue("mode", Mode.DOCS_LIST, 0) !=
                  Mode.REPORT))
            {
            file.put("annot_history", null);
            file.put("notfrozen", null);
            file.put("frozen", new HashMap());
        }
    }

    /**
     * Puts the relative path of the document into the page data.
     */
    private void applyDocInfo(HashMap file,
                              Connection connection,
                              DocAccess docAccess)
    {
        // Key holds the document id with "DOC" appended.
        file.put(".relative_path", docAccess.getLocation().getDocId()+"DOC");
    }

    /**
     * There is no form data to validate.
     */
    HashMap validateFormData()
    {
        return null;
    }

    String getTemplateName()
    {
        // Returns the template chosen by the last producePageData call, or the viewer template if
        // it was never called.
        return templateName;
    }

    /**
     * Get the page we're going to post to.
     */
    String getSubmitPage()
    {
        return "Saacsm";
    }

    /**
     * Get the page we're going to if the user selects cancel.
     */
    String getCancelPage()
    {
        return "Saacsm";
    }

    /**
     * Fills the print header and footer data: up to five text blocks placed at positions parsed
     * from the print layout options, the margins, the watermark font and text, and the copy number
     * and print-limit flags. The doc info lookup and the layout query fall back to defaults when
     * nothing is found; other SQL errors from the helpers propagate to producePageData.
     */
    void applyHeaders(HashMap file,
                      Connection connection,
                      DocAccess docAccess,
                      int userId,
                      long instanceId,
                      boolean isProduction)
        throws SQLException
    {
        // 1. the last modified date of the document
        Map docInfo = getDocInfo(connection, docAccess.getInfoletId(), docAccess.getInstanceId(), isProduction, docAccess.getProcessId());

        // The date is formatted with the legacy Date.toGMTString form.
        if (docInfo.get(DOC_LAST_MODIFIED_DATE) != null)
        {
            file.put(DOC_LAST_MODIFIED_DATE, ((Date)docInfo.get(DOC_LAST_MODIFIED_DATE)).toGMTString());
        }

        // populate the document name
        if (docInfo.get("document_name") != null)
            file.put("document_name", EscapeHelper.rolloverString((String)docInfo.get("document_name")));

        // 2. the number of copies printed for this document including the current print
        int copyNumber = getNumOfPrintedCopies(connection, userId, docAccess.getInfoletId(), docAccess.getInstanceId());
        // Counts the print in progress, so two copies already printed gives copy number "3".
        file.put(COPY_NUMBER, (copyNumber + 1) + "");
        // 3. the print layout, including the max number of copies that can be printed
        String maxPrintCopies = "select max_copies, doc_info, manifestation, manifestation_pages, " +
                                "watermark, watermark_text, user_text, document_type, " +
                                "category, document_number, version_number, document_name, " +
                                "header_text,footer_text, header_style, footer_style, instance_id " +
                                "from ms_dms_printlayout_v " +
                                "where instance_id = " + instanceId;

         // For production documents the limit comes from a lifecycle function, with NVL turning a
         // missing value into -1, which is read below as unlimited printing.
         if (isProduction)
        {
            maxPrintCopies =
            "SELECT DISTINCT NVL(Ms_Dms_Get_Max_Lc_Print_Copies(mdd.document_name),-1), " +
            "p.doc_info, p.manifestation, p.manifestation_pages, " +
            "p.watermark, p.watermark_text, p.user_text, " +
            "mdd.document_type, mdd.category, mdd.document_number, " +
            "mdd.revision_number, mdd.document_name, p.header_text, p.footer_text, " +
            "p.header_style, p.footer_style " +
            "FROM SI_DMS_PRINTLAYOUT p, SI_DMS_LIFECYCLE_STAGES s, MS_DMS_ALL_PRODUCTION_DOCS  mdd " +
            "WHERE p.stage_id IS NULL AND p.lifecycle_id = s.lifecycle_id " +
            "AND mdd.process_instance_id = " + docAccess.getProcessId() +
            " AND mdd.document_name = mdd.document_name AND mdd.frozen_flag = 'Y'";
        }

        Logger.debug(CLASS_ID, "query for print layout:" + maxPrintCopies, null);
        // Defaults used when no layout row is found: -1 copies (unlimited) and empty option
        // strings, which later fall back to default fonts and positions.
        String max_print_copies = "-1";
        String doc_info = "";
        String manifestation = "";
        String manifestation_pages = "";
        String watermark = "";
        String watermark_text = "";
        String user_text = "";
        String doc_type = "";
        String doc_category = "";
        String doc_num = "";
        String doc_version = "";
        String doc_name = "";
        String header_text = "";
        String footer_text = "";
        String header_style = "";
        String footer_style = "";

        // Execute the query
        ResultSet rs = null;
        PreparedStatement ps = null;
        try
        {
            ps = SQLHelper.prepareStatement(connection, maxPrintCopies);
            // A null statement or result set leaves all the defaults in place.
            if (ps == null)
            {
            }
            else
            {
                rs = SQLHelper.executeQuery(connection, ps);
                if (rs == null)
                {
                }
                else
                {
                    // Only the first row is read; the break stops after it.
                    while (rs.next())
                    {
                        max_print_copies = rs.getString(1);
                        doc_info = rs.getString(2);
                        manifestation = rs.getString(3);
                        manifestation_pages = rs.getString(4);
                        watermark = rs.getString(5);
                        watermark_text = rs.getString(6);
                        user_text = rs.getString(7);
                        doc_type = rs.getString(8);
                        doc_category = rs.getString(9);
                        doc_num = rs.getString(10);
                        doc_version = rs.getString(11);
                        doc_name = rs.getString(12);
                        header_text = rs.getString(13);
                        footer_text = rs.getString(14);
                        header_style = rs.getString(15);
                        footer_style = rs.getString(16);
                        break;
                    }
                }
            }
        }
        catch (SQLException se)
        {
            // Query errors are logged at debug level and the defaults are kept, so the page still
            // renders.
            Logger.debug(CLASS_ID, "sql exception:" + se, se);
        }
        finally
        {
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(ps);
        }
        file.put(MAX_PRINT_COPIES, max_print_copies);
        double topmargin = DEFAULT_MARGIN_VAL ;
        double bottommargin = DEFAULT_MARGIN_VAL ;
        // Each option column is a comma list of position, font name, size, bold and italic codes,
        // parsed by getOptDetails; the watermark falls back to Verdana, bold, not italic, size 40.
        Map optMap = getOptDetails(watermark);
        String fontname =
            optMap.get("fontname")==null || ((String)optMap.get("fontname")).length()==0 ?
                "Verdana":(String)optMap.get("fontname");
        String fontbold =
            optMap.get("fontbold")==null || ((String)optMap.get("fontbold")).length()==0 ?
                "true":(String)optMap.get("fontbold");
        String fontitalic =
            optMap.get("fontitalic")==null || ((String)optMap.get("fontitalic")).length()==0 ?
                "false":(String)optMap.get("fontitalic");
        String fontsize =
            optMap.get("fontsize")==null || ((String)optMap.get("fontsize")).length()==0 ?
                "40":(String)optMap.get("fontsize");
        file.put("wmFntName", fontname);
        file.put("wmFntBold", fontbold);
        file.put("wmFntItalic", fontitalic);
        file.put("wmFntSize", fontsize);
        // The font size must be an integer string, or valueOf throws and the rest of the headers
        // are skipped.
        file.put(WATERMARK, breakWatermark(watermark_text, Integer.valueOf(fontsize).intValue()));

        String positionsa[]=new String[NUM_OF_HEADER_ITEMS];
        // Header font defaults to Verdana 8, regular; nSize drives the wrap width for every block,
        // not only the doc info one.
        optMap = getOptDetails(doc_info);
        String fontname1 =
        optMap.get("fontname") == null || ((String)optMap.get("fontname")).length() == 0 ?
            "Verdana" : (String)optMap.get("fontname");
        String fontbold1=
        optMap.get("fontbold") == null || ((String)optMap.get("fontbold")).length() == 0 ?
            "false" : (String)optMap.get("fontbold");
        String fontitalic1 =
        optMap.get("fontitalic") == null || ((String)optMap.get("fontitalic")).length() == 0 ?
            "false" : (String)optMap.get("fontitalic");
        String fontsize1 =
        optMap.get("fontsize") == null || ((String)optMap.get("fontsize")).length() == 0 ?
            "8" : (String)optMap.get("fontsize");
        int nSize=(new Integer(fontsize1)).intValue();
        file.put("hdrFntName", fontname1);
        file.put("hdrFntBold", fontbold1);
        file.put("hdrFntItalic", fontitalic1);
        file.put("hdrFntSize", fontsize1);
        // Default positions: doc info upper left, signatures bottom left, user text bottom right;
        // header and footer default to "no", which is never rendered.
        positionsa[0] = (optMap.get("pos")) == null ? "ul" : (String)optMap.get("pos");

        optMap = getOptDetails(manifestation);
        positionsa[1] = (optMap.get("pos")) == null ? "bl" : (String)optMap.get("pos");
        optMap = getOptDetails(user_text);
        positionsa[2] = (optMap.get("pos")) == null ? "br" : (String)optMap.get("pos");
        optMap = getOptDetails(header_style);
        positionsa[3] = (optMap.get("pos")) == null ? "no" : (String)optMap.get("pos");
        optMap = getOptDetails(footer_style);
        positionsa[4] = (optMap.get("pos")) == null ? "no" : (String)optMap.get("pos");

        // infoList[i] is placed at positionsa[i]; both arrays use the same index order.
        List[] infoList = new List[NUM_OF_HEADER_ITEMS];
        List listupperleft = new ArrayList();
        // When the layout row has no document name, the name, number and version come from
        // getDocInfo instead.
        if (doc_name == null || doc_name.equals(""))
        {
            listupperleft.add(getNewMap("item", "Document Name: " + docInfo.get("document_name")));
            listupperleft.add(getNewMap("item", "Document Number: " + docInfo.get("document_number")));
            listupperleft.add(getNewMap("item", "Version: " + docInfo.get("revision_number")));
        }
        else
        {
            listupperleft.add(getNewMap("item", "Document Name: " + doc_name));
            listupperleft.add(getNewMap("item", "Document Number: " + doc_num));
            listupperleft.add(getNewMap("item", "Version: " + doc_version));
        }
        infoList[0] = listupperleft;
        String docStatus = getStringParameterValue("status", "", 0);
        // The signatures for the process are listed for the current status; their count drives the
        // margin change below.
        List infoListBottomLeft = DocSignManifest.getSignatureList(connection, docAccess.getProcessId(), docStatus);
        infoList[1] = infoListBottomLeft;
        Logger.debug(CLASS_ID, "num of signatures:" + infoListBottomLeft.size(), null);
        // margin adjustment
        if ((infoListBottomLeft.size() > 3) &&
            (positionsa.length > 0) &&
            !(positionsa[1]).equals("no"))
        {
            // Extra signatures push the margin on the side where the signature block sits; for
            // example, 5 signatures at "bl" give a bottom margin of 0.75 + 2 × 0.25 = 1.25.
            if ((positionsa[1]).equals("ul") ||
                (positionsa[1]).equals("ur") ||
                (positionsa[1]).equals("uc"))
            {
                topmargin += (infoListBottomLeft.size() - 3) * 0.25;
            }
            else
            {
                bottommargin += (infoListBottomLeft.size() - 3) * 0.25;
            }
        }

        file.put("topmargin", String.valueOf(topmargin));
        file.put("bottommargin", String.valueOf(bottommargin));
        Logger.debug(CLASS_ID, "topmargin:" + topmargin, null);
        Logger.debug(CLASS_ID, "bottommargin:" + bottommargin, null);

        List infoListBottomRight = new ArrayList();
        // The user line combines first and last name from the database with the session username
        // in parentheses.
        String sUserName = SQLHelper.executeQuery(connection, "select first_name||' '||last_name from si_users where user_id=" + String.valueOf(getSession().getValue("userid")), 1, "");
        String sName = sUserName + " (" + String.valueOf(getSession().getValue("username")) + ")";
        infoListBottomRight.add(getNewMap("item", "User: " + sName));
        String sTimeStamp = new SimpleDateFormat("MM/dd/yyyy hh:mm aa").format(new Date());
        infoListBottomRight.add(getNewMap("item", "Timestamp: " + sTimeStamp));
        // Reuses the copy number stored above, falling back to "1".
        String sCopyNumber = (file.get(COPY_NUMBER)==null)?"1":(String)file.get(COPY_NUMBER);
        infoListBottomRight.add(getNewMap("item", "Copy number: " + sCopyNumber));
        infoList[2] = infoListBottomRight;

        List infoListTopCenter = new ArrayList();
        infoListTopCenter.add(getNewMap("item", header_text));
        infoList[3] = infoListTopCenter;
        List infoListBottomCenter = new ArrayList();
        infoListBottomCenter.add(getNewMap("item", footer_text));
        infoList[4] = infoListBottomCenter;
        // isAlignmentFixRequired stays true only if no block is placed in the top row (ul, uc or
        // ur).
        String postPrint = "";
        boolean isAlignmentFixRequired = true;
        for (int i = 0; i < positionsa.length; i++)
        {
            Logger.debug(CLASS_ID, "pos " + i + positionsa[i], null);
            // Each rendered block yields a list under "<pos>_list" and a wrapped text under
            // ".<pos>_text"; two blocks with the same position write the same keys, so the later
            // one wins.
            if (!positionsa[i].equals("no"))
            {
                StringBuffer sb = new StringBuffer();
                ArrayList infoList1 = (ArrayList)infoList[i];
                Logger.debug(CLASS_ID, "list size:" + infoList1.size(), null);
                for (int r = 0; r < infoList1.size(); r++)
                {
                    Map itemMap = (HashMap)infoList1.get(r);
                    if (itemMap.get("item") != null)
                    {
                        String item = (String)itemMap.get("item");
                        // Every item also gets an escaped copy under "item_esc" for the template.
                        itemMap.put("item_esc", EscapeHelper.rolloverString(item));
                        // The first item starts the text and later items are prefixed with the
                        // literal NEW_LINE sequence.
                        if (r == 0)
                            sb.append(breakIntoMultipleLines(item, nSize, positionsa[i], positionsa));
                        else
                            sb.append(NEW_LINE + breakIntoMultipleLines(item, nSize, positionsa[i], positionsa));
                    }
                    else
                    {
                        Logger.debug(CLASS_ID, "item null for pos:" + positionsa[i], null);
                    }
                }
                for (int r = 0; r < infoList1.size(); r++)
                {
                    HashMap itemMap = (HashMap)infoList1.get(r);
                    Logger.debug(CLASS_ID, "itemmap:" + itemMap, null);
                }

                file.put(positionsa[i]+"_list", infoList1);
                Logger.debug(CLASS_ID, "sbuf before:" + sb.toString(), null);

                file.put("." + positionsa[i] + "_text", sb.toString());
            }
            if (isAlignmentFixRequired && (positionsa[i].equals("ul") ||
                                           positionsa[i].equals("uc") ||
                                           positionsa[i].equals("ur")))
                isAlignmentFixRequired = false;
        }
        // Flags that no block occupies the top region.
        if (isAlignmentFixRequired)
            file.put("notopregion", new HashMap());
        // A layout value that is not an integer leaves the limit at 0.
        int MAXPRINTCOPIES = 0;
        if ( file.get(MAX_PRINT_COPIES) != null)
        {
            try
            {
                MAXPRINTCOPIES = Integer.parseInt((String)file.get(MAX_PRINT_COPIES));
            }
            catch (NumberFormatException nfe)
            {
                Logger.debug(CLASS_ID, "Number format exp:" + nfe, nfe);
            }
        }
        Logger.debug(CLASS_ID, "max print copies:" + MAXPRINTCOPIES, null);
        // -1 marks unlimited printing.
        if (MAXPRINTCOPIES == -1)
        {
            file.put(UNLIMITED_PRINT, "true");
        }
        else
        {
            file.put(UNLIMITED_PRINT, "false");
        }
        // The limit is reached once the copies already printed meet it; for example, a limit of 3
        // with 3 printed gives "true", with 2 printed "false".
        if (copyNumber >= MAXPRINTCOPIES)
        {
            file.put(MAX_PRINT_LIMIT_EXCEEDED, "true");
        }
        else
        {
            file.put(MAX_PRINT_LIMIT_EXCEEDED, "false");
        }
    }

    int getNumOfPrintedCopies(Connection connection,
                              int userId,
                              long entityId,
                              long instanceId)
        throws SQLException
    {
        // The count comes from a database function of the instance id alone.
        String query = "select ms_dms_get_current_copy_number(" + instanceId + ") from dual";
        Logger.debug(CLASS_ID, "query for copy number:" + query, null);
        return SQLHelper.executeQuery(connection, query, 1, 0);
    }

    /**
     * Splits a comma list by position: for example, "bl,Arial,10,B1,I0" gives pos bl, fontname
     * Arial, fontsize 10, fontbold true, fontitalic false. A null input yields an empty map, so
     * callers use their defaults.
     */
    HashMap getOptDetails(String details)
    {
        HashMap returnMap = new HashMap();
        if (details == null)
            return returnMap;
        // StringTokenizer treats adjacent commas as one and skips empty fields, so an empty field
        // shifts every later value to an earlier slot.
        StringTokenizer st = new StringTokenizer(details,",");
        int i = 0;
        while(st.hasMoreTokens())
        {
            String s = st.nextToken();
            if (i==0)
                returnMap.put("pos",s);
            if (i==1)
                returnMap.put("fontname",s);
            if (i==2)
                returnMap.put("fontsize",s);
            // Any code other than "B0" counts as bold, and any code other than "I0" (below) counts
            // as italic; tokens past the fifth are ignored.
            if (i==3)
                if (s.equals("B0"))
                    returnMap.put("fontbold","false");
                else
                    returnMap.put("fontbold","true");
            if (i==4)
                if (s.equals("I0"))
                    returnMap.put("fontitalic","false");
                else
                    returnMap.put("fontitalic","true");

            i++;

        }
        Logger.debug(CLASS_ID, "opt details:" + returnMap, null);
        return returnMap;
    }

    /**
     * The length test uses the trimmed text but the cut uses the untrimmed one; for example,
     * "abcdefg" with MAXLENGTH 5 becomes "abcd..." (MAXLENGTH - 1 characters plus "..."). Null
     * gives null.
     */
    String getTruncatedName(String buffer, int MAXLENGTH)
    {
        if (buffer != null)
            if (buffer.trim().length() > MAXLENGTH)
                return (buffer.substring(0, MAXLENGTH-1) + "...");
            else
                return buffer.trim();
        else
            return null;
    }

    /**
     * Builds the one-entry row maps the template iterates over.
     */
    Map getNewMap(Object key, Object value)
    {
        Map map1 = new HashMap(1);
        map1.put(key, value);
        return map1;
    }

    /**
     * Wraps text at a width that depends on the position and font size, joining lines with a
     * literal backslash-n and starting each continuation line with a space.
     */
    String breakIntoMultipleLines(String buffer, int fontsize, String position, String[] listPositions)
    {
        String posarray[] = {"ul", "uc", "ur",
                             "bl", "bc", "br"};
        String spaces = "";
        int truncMaxLen = 100;
        // Right-hand positions get a width of 50 and four trailing spaces on each line.
        if (position.equals("ur") || position.equals("br"))
        {
            spaces = "    ";
            truncMaxLen = 50;
        }
        else
        {
            // For left and center slots the width drops from 100 to 50 when the next slot to the
            // right in the same row (ul→uc, uc→ur, bl→bc, bc→br) is also used by some block.
            for (int i = 0; i < posarray.length - 1; i++)
            {
                if (position.equals(posarray[i]) )
                {
                    // Advancing i here both picks the neighbouring slot and skips it in the outer
                    // loop.
                    i++;
                    String s = posarray[i];
                    for (int j = 0; j < listPositions.length; j++)
                    {
                        if (listPositions[j].equals(s))
                        {
                            truncMaxLen = 50;
                        }
                    }
                }
            }
        }
        Logger.debug(CLASS_ID, "truncMaxLen " + truncMaxLen, null);
        if (null == buffer)
        {
            return buffer;
        }
        else
        {
            // Each font point above 8 takes off five characters; for example, width 100 at size 10
            // gives 90, and width 50 at size 12 gives 30.
            int maxlen = truncMaxLen - (fontsize-8)*5;
            if (buffer.length() <= maxlen)
            {
                return buffer + spaces;
            }
            else
            {
                // Breaks at the last space at or before maxlen and drops that space; with no space
                // the text is cut at maxlen exactly. For example, "Document Name: Alpha Beta" with
                // maxlen 20 finds the space at 20 and gives "Document Name: Alpha\n Beta".
                int indexSpace = buffer.lastIndexOf(" ", maxlen);
                // When maxlen is 0 and no space is found, skip 1 drops one character per step so
                // each recursive call still gets a shorter string.
                int skip = (maxlen > 0) ? 0 : 1;
                if (indexSpace!=-1)
                {
                    maxlen = indexSpace;
                    skip = 1;
                }
                return buffer.substring(0, maxlen) + spaces + "\\n" +
                       " " + breakIntoMultipleLines(buffer.substring(maxlen+skip, buffer.length()), fontsize, position, listPositions);

            } // check if the actual length is greater than maxlen
        } // null check
    } // method
    /**
     * Wraps watermark text with fixed widths per font band: 1–10 gives 100, 11–20 gives 70, 21–30
     * gives 35, 31–40 gives 20 and 41–50 gives 15. Sizes outside 1–50 leave maxlen 0, and the text
     * is returned unwrapped.
     */
    String breakWatermark(String buffer, int fontsize)
    {
        if (null == buffer)
        {
            return buffer;
        }
        else
        {
            int maxlen = 0;
            int length = buffer.length();
            if (fontsize > 0 && fontsize <= 10)
                maxlen = 100;
            else if (fontsize > 10 && fontsize <= 20)
                maxlen = 70;
            else if (fontsize > 20 && fontsize <= 30)
                maxlen = 35;
            else if (fontsize > 30 && fontsize <= 40)
                maxlen = 20;
            else if (fontsize > 40 && fontsize <= 50)
                maxlen = 15;
            if (length <= maxlen || maxlen == 0)
            {
                return buffer;
            }
            else
            {
                // Same break rule as breakIntoMultipleLines, but without trailing spaces; with no
                // space the text is cut at exactly maxlen characters.
                int indexSpace = buffer.lastIndexOf(" ", maxlen);
                int skip = 0;
                if (indexSpace!=-1)
                {
                    maxlen = indexSpace;
                    skip = 1;
                }
                return buffer.substring(0, maxlen) + "\\n" +
                       " " + breakWatermark(buffer.substring(maxlen+skip, length), fontsize);

            } // check if the actual length is greater than maxlen
        } // null check
    } // method
    /**
     * Pads each NEW_LINE-separated line with '+' up to 52 - (fontsize - 8) × 5 characters, so 52
     * at size 8 and 42 at size 10; longer lines are left as they are.
     */
    String fixPrintAlignment(String line, int fontsize)
    {
        int nSize = 52 - (fontsize - 8)*5;
        StringDelimiter sd = new StringDelimiter(line, NEW_LINE);
        StringBuffer line1 = new StringBuffer();
        while(sd.hasMoreTokens())
        {
            String token = sd.nextToken();
            Logger.debug(CLASS_ID, "token:" + token, null);
            token += emptyString(nSize - token.length());
            Logger.debug(CLASS_ID, "token after addition:" + token, null);
            line1.append(token);
            if (sd.hasMoreTokens())
                line1.append(NEW_LINE);
        }
        return line1.toString();
    }

    String emptyString(int nCount)
    {
        // Zero or negative counts give an empty string, so no padding is added to long lines.
        if (nCount <= 0)
            return "";
        else
        {
            char[] array = new char[nCount];
            for(int i = 0; i < nCount; i++)
            {
                array[i] = '+';
            }
            return new String(array);
        }
    }
    /**
     * Returns the name, number, revision and date of the first matching row, or an empty map when
     * there is none; the version_number column is also stored under "revision_number".
     */
    Map getDocInfo(Connection connection,
                   long infoletId,
                   long instanceId,
                   boolean isProduction,
                   long processInstanceId)
    {
        HashMap map = new HashMap();
        String query = "select document_name, document_number, version_number, AUD_SYS_DATE " +
                       "from ms_dms_DOC_audit_history " +
                       " where instance_id = " + instanceId;

        // For production documents the newest row by timestamp comes first, so that one is used.
        if (isProduction)
        {
            query = "select document_name, document_number, revision_number, timestamp " +
                    "from MS_DMS_ALL_PRODUCTION_DOCS mdd where mdd.PROCESS_instance_id = " +
                    processInstanceId + " order by timestamp desc";
        }
        Logger.debug(CLASS_ID, "doc info query:" + query, null);
        SQLHelper.executeQuery(connection, query, new ResultHandler()
        {
        public void handle(ResultSet rs)
                throws SQLException
        {
            if (rs.next())
            {
                map.put("document_name", rs.getString(1));
                map.put("document_number", rs.getString(2));
                map.put("revision_number", rs.getString(3));
                map.put(DOC_LAST_MODIFIED_DATE, rs.getDate(4));
            }
        }
        });
        return map;
    }

    // checks whether the document is locked or not
    boolean isDocumentLocked(Connection connection, long processId, String userLogin)
    {
        // The WHERE clause keeps only locked rows, so the first column can only be "YES"; with no
        // row the helper default "N" is returned.
        String query =
           "SELECT lock_status,(select user_name from si_users_t where user_id=lock_user_id) " +
           "FROM MS_DMS_DOCUMENTS_HDR where process_instance_id= " + processId +
           " and lock_status='YES'";
        Logger.debug(CLASS_ID, "query to check doc lock status:" + query, null);
        String FLAGEXISTS = SQLHelper.executeQuery(connection, query, 1, "N");
        Logger.debug(CLASS_ID, "bool:" + FLAGEXISTS.trim().equals("YES"), null);
        // Trimmed before comparing, so padding in the status value does not matter.
        return FLAGEXISTS.trim().equals("YES");
    }

    // doubles single quotes so that a value can be embedded in a SQL string literal
    static String escapeSqlLiteral(Object value)
    {
        // Doubles each single quote; for example, it's becomes it''s. A null value becomes the
        // text "null" through String.valueOf.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * The setting defaults to "18" when JVUE_SERVER_VERSION is missing; producePageData sets a
     * flag only for "18" and "19".
     */
    public static String getJvueVersion()
    {
        String jvue_version = Controller.getThis().getPrivateProperties().
                              getProperty("JVUE_SERVER_VERSION", "18");
        return jvue_version;
    }
}
