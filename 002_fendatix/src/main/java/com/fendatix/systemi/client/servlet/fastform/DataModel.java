/*
 * Loads a quick form's definition, values and choice lists from the database for one infolet,
 * process and result instance, and exposes them as a grid of fields. Each read method runs a fixed
 * chain. First, column definitions with their params, filters and input info go into colMetaData.
 * Then come inherited or saved values, request and default values, and fillFields lays out a
 * row-major FormField array sized by the tallest repeating group. Finally each column's choice
 * list is fetched from user data, constants or other infolets. Infolet runs are cached per model
 * by infolet id and parameter values, and the user profile, user information and signature meaning
 * lookups load once. formMetaData must already be set, as readInfoletInfo does, before a read
 * method or hasAccess runs.
 */
package com.fendatix.systemi.client.servlet.fastform;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Substitutor;
import com.fendatix.systemi.server.access.InfoletRunner;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.workflow.ui.FormUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.PropertyResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * <code>DataModel</code>
 *
 * Base data model class for a quick form.
 *
 */
public class DataModel extends DataLayer {

    /**
     * Tag passed to every Logger call in this class.
     */
    private static final String CLASS_ID = "DataModel";

    /**
     * Every form field in row-major order: the field at zero-based row r and column c sits at r *
     * column count + c; slots that a column with fewer rows does not fill stay null.
     */
    protected FormField[] elements;
    /**
     * Form-level definition, set by readInfoletInfo and read by readFormProperties and hasAccess.
     */
    protected FormMetaData formMetaData;
    /**
     * One FormElement per column in definition order; the handlers below map a COLUMN_SEQ of n to
     * index n - 1, so the definition rows must come in sequence order.
     */
    protected List colMetaData;

    protected long infoletId;
    protected long processId;
    protected long resultInstanceId;
    protected long assignmentId;
    /**
     * Assignment status taken from the last row read by hasAccess.
     */
    protected int status;

    /**
     * Repeating groups keyed by multirow name, filled by fillGroups so that elements with the same
     * name share one Group.
     */
    protected HashMap groupsMap = new HashMap();
    /**
     * Snapshot of groupsMap's values taken in fillFields; getRowCount walks it.
     */
    protected List groups;
    /**
     * Fields of columns that are not multirow, added by fillFields in column then row order.
     */
    protected List nonGroupList = new ArrayList();

    protected long userID;

    /**
     * Filled lazily by getUserInformation: column name to value, plus a full-name entry.
     */
    protected HashMap userInformation;
    /**
     * Filled lazily by getUserProfile: profile name to profile value.
     */
    protected HashMap userProfiles;


    /**
     * For storing cached instance id of result sets for the same input parameters.
     */
    protected HashMap infoletCache = new HashMap();
    /**
     * Related reports other than layout mode 2; stays null when readRelatedReports finds none.
     */
    protected List relatedReports = null;
    /**
     * Layout mode 2 reports moved out of the related list; created only when the first such report
     * is found.
     */
    protected List inlineReports = null;

    /**
     * Lookup map loaded once by readSignatureMeaning.
     */
    protected HashMap signatureMeaning = null;

    /**
     * Bundle found by readFormProperties; when it is null, getFormProperty returns empty text for
     * every key.
     */
    protected PropertyResourceBundle formProperties = null;

    /**
     * Locale folder tried first when loading the form bundle; null goes straight to the shared
     * bundle.
     */
    protected String userLocale = null;

    /**
     * Set by hasAccess from the assignment row; when positive and different from userID it
     * replaces userID for reading related reports.
     */
    protected long origUserId;


    /**
     * Stores the ids only; no database work happens until a read method runs. A processId or
     * resultInstanceId of zero or less is replaced in createInstance, and assignmentId stays -1
     * until readInfoletInfo finds an assignment.
     */
    public DataModel(long infoletId, long processId, long resultInstanceId,
      long userID, String userLocale) {

        this.infoletId = infoletId;
        this.processId = processId;
        this.resultInstanceId = resultInstanceId;
        this.assignmentId = -1;
        this.userID = userID;
        this.userLocale = userLocale;
    }

    /**
     * The steps run in a fixed order. Column definitions come first, because every later step
     * walks colMetaData. Inherited values come before defaults, because readDefaultValues skips
     * columns that already hold a value. createInstance comes after inherited data, which returns
     * early for a new process, and before the defaults, which can use the process id. Defaults
     * precede fillFields, which copies each column's values into its fields. Choice lists follow,
     * since they may read other columns' values.
     */
    public void read(Connection con, HttpServletRequest req) throws SQLException {

        fillMetaData(con);
        readInheritedData(con, infoletId, processId, resultInstanceId, false);
        createInstance(con);
        readDefaultValues(con, infoletId, processId, req);
        fillFields(con, infoletId, processId, resultInstanceId);
        fillInputValues(con, infoletId, processId, resultInstanceId);
        processElements(con);
        processFields();
        readRelatedReports(con, infoletId);
    }

    /**
     * Same chain as read, but values come from saved data instead of inherited data, and only
     * inherited columns take them.
     */
    public void readSaved(Connection con, HttpServletRequest req) throws SQLException {

        fillMetaData(con);
        readSavedData(con, infoletId, processId);
        createInstance(con);
        readDefaultValues(con, infoletId, processId, req);
        fillFields(con, infoletId, processId, resultInstanceId);
        fillInputValues(con, infoletId, processId, resultInstanceId);
        processElements(con);
        processFields();
        readRelatedReports(con, infoletId);
    }

    /**
     * Closed form: every column takes its inherited value because closed is true, and request
     * parameters and default values are not read at all.
     */
    public void readClosed(Connection con) throws SQLException {

        fillMetaData(con);
        readInheritedData(con, infoletId, processId, resultInstanceId, true);
        createInstance(con);
        fillFields(con, infoletId, processId, resultInstanceId);
        fillInputValues(con, infoletId, processId, resultInstanceId);
        processElements(con);
        processFields();
        readRelatedReports(con, infoletId);
    }

    /**
     * Processes each form element.
     */
    private void processElements(Connection con) {

        // Runs after fillInputValues, so each element already has its fields and choice list.
        for (Iterator iter = colMetaData.iterator(); iter.hasNext();) {
            FormElement element = (FormElement) iter.next();
            element.processElement(con, this);
        }
    }

    /**
     * Allocates ids that were not given: a processId or resultInstanceId of zero or less gets a
     * fresh id from SQLHelper.getInstanceId for the named sequence, so the getters and later steps
     * see positive ids.
     */
    private void createInstance(Connection con) {

        if (processId <= 0) {
            processId = SQLHelper.getInstanceId(con, "SI_PROCESS_INSTANCE_ID_S.NEXTVAL");
        }
        if (resultInstanceId <= 0) {
            resultInstanceId = SQLHelper.getInstanceId(con, "SI_METRIC_RESULTS_S.NEXTVAL");
        }
    }

    /**
     * Processes every created form field.
     */
    private void processFields() {

        // elements keeps null slots for rows that a column does not fill, so those slots are
        // skipped.
        if (elements != null) {
            for (int i=0; i<elements.length;i++) {
                FormField field = elements[i];
                if (field != null)
                    field.process();
            }
        }
    }

    public void write() {

    }

    public long getProcessId() {
        return this.processId;
    }

    public long getResultInstanceId() {
        return this.resultInstanceId;
    }

    public long getAssignmentId() {
        return this.assignmentId;
    }

    /**
     * Zero before any read method has filled colMetaData.
     */
    public int getColumnCount() {
        return colMetaData == null ? 0 : colMetaData.size();
    }

    /**
     * Row count of the tallest repeating group, and at least 1 when the form has no groups; for
     * example, groups of 2 and 5 rows give 5. groups is set by fillFields, so a read must have got
     * that far first.
     */
    public int getRowCount() {

        int rowCount = 1;
        for (Iterator iter = groups.iterator(); iter.hasNext();) {

            Group group = (Group) iter.next();
            int numRows = group.rowsCount;
            if (numRows>rowCount) {
                rowCount = numRows;
            }
        }
        return rowCount;
    }

    /**
     * Column is one-based, from 1 to getColumnCount(), unlike getFormField below, which takes
     * zero-based positions.
     */
    public FormElement getFormElement(int col) {

        if (col>getColumnCount() || col<=0) {
            throw new IndexOutOfBoundsException("Column is " +col);
        }
        return (FormElement)colMetaData.get(col-1);
    }

    /**
     * Zero-based column and row into the row-major array: with 3 columns, row 2 and column 1 give
     * index 7. The slot returned can be null where that column has fewer rows.
     */
    public FormField getFormField(int col, int row) {

        if (col>=getColumnCount() || col<0) {
            throw new IndexOutOfBoundsException("Column is " +col);
        }
        int index = row*getColumnCount()+col;
        if (index>= elements.length) {
            throw new IndexOutOfBoundsException("Row is " +row + " Column is " +col);
        }
        return elements[index];
    }

    /**
     * Looks up a group by the multirow name used in fillGroups; an unknown name gives null.
     */
    public Group getMultiRowGroup(String id) {

        return (Group) groupsMap.get(id);
    }

    public void elementChanged(int row, int col, Object value) throws FormException {
        //@TODO implement me
    }

    public void elementChanged(String columnName, int rowNum, Object value) throws FormException {
        //@TODO implement me
    }

    public void addRows(int groupId, boolean afterRow, int numRowsToAdd ) {

    }

    public int deleteRows(int groupId, boolean afterRow, int numRowsToDelete) {

        return 0;
    }

    /**
     * Builds formMetaData from the infolet's info row. For an existing process it also asks
     * FormUtil for this user's assignment id; otherwise assignmentId keeps -1. The read methods
     * and hasAccess use formMetaData, so this runs before them.
     */
    protected void readInfoletInfo(Connection con) throws SQLException {

        Logger.debug(CLASS_ID, "### Getting form infolet info..", null);
        readInfoletInfo(con, infoletId, new DataHandler() {
            public boolean processRow(ResultSet rs) throws SQLException {
                formMetaData = new FormMetaData(rs);
                return false;
            }

            public void emptyResult(String query) {
                // A missing or disabled infolet leaves formMetaData unchanged, which is null on a
                // fresh model.
                Logger.warning(CLASS_ID, "Infolet " + infoletId +
                  " not found or disabled", null);
            }
        });
        if (processId > 0) {
            assignmentId = FormUtil.findUserAssignmentId(con, processId, infoletId, userID);
        }
    }

    /**
     * Builds colMetaData from the column definitions, then decorates each element from further
     * queries: input and default params, input and default filters, filter params, input info and
     * default input info. The closing steps depend on these: profile substitution needs the
     * filters loaded, and tooltips need the form bundle loaded.
     */
    protected void fillMetaData(Connection con) throws SQLException {

        Logger.debug(CLASS_ID, "### Getting form meta data..", null);
        // A new list on each call, so reading again replaces the columns instead of adding to
        // them.
        colMetaData = new ArrayList();
        readInfoletDef(con, infoletId, new DataHandler() {
            public boolean processRow(ResultSet rs) throws SQLException {
                // One element per definition row, kept in row order, which the COLUMN_SEQ lookups
                // below rely on.
                FormElement metaData = FormElement.create(rs);
                colMetaData.add(metaData);
                return true;
            }

            public void emptyResult(String query) {
                Logger.warning(CLASS_ID, "Query :" + query +
                  " returned empty result.", null);
            }
        });

        readInputParameters(con, infoletId, new DataHandler() {
            public boolean processRow(ResultSet rs) throws SQLException {
                int colSeq = rs.getInt("COLUMN_SEQ");
                // Rows whose COLUMN_SEQ falls outside 1 to the column count are skipped; on a
                // 6-column form, 0 and 7 are both ignored.
                if (colSeq < 1 || colSeq > colMetaData.size()) {
                 return true;
                }

                // One row can carry both an input param and a default param; each part is attached
                // only when its own metric id is positive.
                long metricId = rs.getLong("INPUT_METRIC_ID");
                InputParam param = null;
                if (metricId > 0) {
                    param = InputParam.createInputParam(rs);

                    //populate the params of the input metric
                    FormElement element = (FormElement)colMetaData.get(colSeq-1);
                    element.addInputParam(param);
                }

                long defaultMetricId = rs.getLong("DEFAULT_INPUT_METRIC_ID");
                if (defaultMetricId > 0) {
                    param = InputParam.createDefaultInputParam(rs);
                    FormElement element = (FormElement)colMetaData.get(colSeq-1);
                    element.addDefaultParam(param);
                }
                return true;
            }

            public void emptyResult(String query) {
                Logger.warning(CLASS_ID, "Infolet " + infoletId +
                  " has no input parameters.", null);
            }
        });

        readInputFilters(con, infoletId, new DataHandler() {
            //@override
            public boolean processRow(ResultSet rs) throws SQLException {

                int colSeq = rs.getInt("COLUMN_SEQ");

                if (colSeq<1 || colSeq>colMetaData.size()) {
                 return true;
                }

                Filter filter = Filter.createFilter(rs);

                // TYPE 1 marks a filter for the column's choice list; any other TYPE goes to the
                // default value filters.
                if (rs.getInt("TYPE") == 1) {
                    FormElement element = (FormElement)colMetaData.get(colSeq-1);
                    element.addInputFilter(filter);
                } else {
                    FormElement element = (FormElement)colMetaData.get(colSeq-1);
                    element.addDefaultFilter(filter);
                }

                return true;
            }

            public void emptyResult(String query) {

                Logger.warning(CLASS_ID, "Infolet " + infoletId +
                  " has no input filters.", null);
            }
        });

        readFilterParams(con, infoletId, new DataHandler() {
            //@override
            public boolean processRow(ResultSet rs) throws SQLException {

                int colSeq = rs.getInt("COLUMN_SEQ");
                if (colSeq<1 || colSeq>colMetaData.size()) {
                 return true;
                }

                // The param is attached to the filter with this FILTER_ID, on the side (input or
                // default) that TYPE selects.
                long filterId = rs.getLong("FILTER_ID");
                InputParam param = InputParam.createFilterParam(rs);
                                                                        //filter_type
                if (rs.getInt("TYPE") == 1) {
                    FormElement element = (FormElement)colMetaData.get(colSeq-1);
                    element.addInputFilterParam(filterId, param);
                } else {
                    FormElement element = (FormElement)colMetaData.get(colSeq-1);
                    element.addDefaultFilterParam(filterId, param);
                }

                return true;
            }

            public void emptyResult(String query) {
                Logger.warning(CLASS_ID, "Infolet " + infoletId +
                  " has no filter parameters.", null);
            }
        });

        readInputInfo(con, infoletId, new DataHandler() {
            //@override
            public boolean processRow(ResultSet rs) throws SQLException {

                // Copies how the column's choice list is fetched: run mode, display and stored
                // column names, related display column sequences and archive flag.
                int executionType = rs.getInt("METRIC_RUN_MODE");
                int colSeq = rs.getInt("COLUMN_SEQUENCE");
                String displayCol = rs.getString("DISPLAY_COLUMN_NAME");
                String storeCol = rs.getString("STORED_COLUMN_NAME");
                String relatedCols = rs.getString("DISPLAY_COLUMN_SEQS");
                String archiveFlag = rs.getString("ARCHIVE_FLAG");


                FormElement element = (FormElement)colMetaData.get(colSeq-1);
                element.setInputRunMode(executionType);
                element.setDisplayColName(displayCol);
                element.setStoredColName(storeCol);
                element.setDisplayColumnSeqs(relatedCols);
                element.setInputArchive(archiveFlag);

                return true;
            }
            public void emptyResult(String query) {
                Logger.warning(CLASS_ID, "Infolet " + infoletId +
                  " has no input definitions for its columns.", null);
            }
        });

        readDefaultInputInfo(con, infoletId, new DataHandler(){
            //@override
            public boolean processRow(ResultSet rs) throws SQLException {

                // Source of the column's default value: run mode, column to read and archive flag.
                int executionType = rs.getInt("METRIC_RUN_MODE");
                int colSeq = rs.getInt("COLUMN_SEQUENCE");
                String displayCol = rs.getString("DISPLAY_COLUMN_NAME");
                FormElement element = (FormElement)colMetaData.get(colSeq-1);
                String archiveFlag = rs.getString("ARCHIVE_FLAG");
                element.setDefaultInputRunMode(executionType);
                element.setDefaultInputColumnName(displayCol);
                element.setDefaultArchive(archiveFlag);

                // read once so that wasNull() reflects the MULTIROW_ID column
                rs.getInt("MULTIROW_ID");
                if (!rs.wasNull()) {
                    // Set only when MULTIROW_ID is not NULL, so a NULL is not turned into 0 by
                    // getInt.
                    element.setDefaultInputColMultirowId(rs.getInt("MULTIROW_ID"));
                }

                return true;
            }

            public void emptyResult(String query) {
                Logger.warning(CLASS_ID, "Infolet " + infoletId +
                  " has no default input definitions for its columns.", null);
            }
        });

        // Profile substitution works on the inputFilters loaded above, and the form bundle is
        // loaded before setTooltips reads it.
        replaceProfiles(con, colMetaData);
        readSignatureMeaning(con);
        readFormProperties();
        setTooltips();
    }

    /**
     * No process means nothing to inherit. For each row, every column takes the row's value when
     * it is inherited or the form is closed. The source infolet and instance are set on every
     * column either way, so with several rows the last row's INSTANCE_ID remains.
     */
    protected void readInheritedData(Connection con, final long infoletId,
      final long processId, final long instanceId, final boolean closed) throws SQLException {

        Logger.debug(CLASS_ID, "### $$$ Getting inherited data..", null);
        if (processId <= 0) return;

        readInheritedValues(con, infoletId, processId, instanceId, new DataHandler() {
            public boolean processRow(ResultSet rs) throws SQLException {
                for (Iterator iter = colMetaData.iterator(); iter.hasNext();) {
                    FormElement element = (FormElement) iter.next();

                    if (element.inherited || closed) {
                        element.setValue(rs);
                    }
                    element.setSourceInfoletId(infoletId);
                    element.setSourceInstanceId(rs.getLong("INSTANCE_ID"));
                }
                return true;
            }

            public void emptyResult(String query) {
            }
        });
    }

    /**
     * Like readInheritedData, but only inherited columns take a value, and only they get source
     * ids.
     */
    protected void readSavedData(Connection con, final long infoletId,
      final long processId) throws SQLException {

        Logger.debug(CLASS_ID, "### Getting saved data..", null);
        if (processId <= 0) return;

        readSavedValues(con, infoletId, processId, new DataHandler() {
            public boolean processRow(ResultSet rs) throws SQLException {
                for (Iterator iter = colMetaData.iterator(); iter.hasNext();) {
                    FormElement element = (FormElement) iter.next();
                    if (element.inherited) {
                        element.setValue(rs);
                        element.setSourceInfoletId(infoletId);
                        element.setSourceInstanceId(rs.getLong("INSTANCE_ID"));
                    }
                }
                return true;
            }

            public void emptyResult(String query) {
            }
        });
    }

    /**
     * Reads the related reports visible to the effective user, then their parameter mappings, then
     * splits the list: layout mode 2 reports go to inlineReports and the rest to relatedReports.
     * Both fields stay untouched when no report is found.
     */
    private void readRelatedReports(Connection con, final long infoletId)
      throws SQLException {

        Logger.debug(CLASS_ID, "### Reading related reports..", null);
        final List reportsList = new ArrayList();

        // The original user is used when hasAccess found one that differs: userID 7 with
        // origUserId 3 reads reports for 3, while origUserId 0 or 7 reads them for 7.
        readRelatedReports(con, infoletId,
          (origUserId > 0 && origUserId != userID) ? origUserId : userID, new DataHandler() {

            public boolean processRow(ResultSet rs) throws SQLException {

                reportsList.add(RelatedReport.createReport(rs));
                return true;
            }

            public void emptyResult(String query) {
            }
        });

        if (reportsList.size() > 0) {
            // Mappings are fetched for the whole infolet and matched to the reports by REPORT_ID.
            readRelatedReportParams(con, infoletId, new DataHandler() {

                public boolean processRow(ResultSet rs) throws SQLException {

                    long relatedReportId = rs.getLong("REPORT_ID");
                    int reportParamColSeq = rs.getInt("PARAMETER_COLUMN_SEQ");
                    int inputColSeq = rs.getInt("INPUT_COLUMN_SEQ");

                    RelatedReport report = RelatedReport.findReport(relatedReportId, reportsList);
                    if (report != null) {
                        // Links a report parameter column to the form column whose value feeds it.
                        report.addParam(reportParamColSeq, inputColSeq);
                    } else {
                        Logger.warning(CLASS_ID, "Report " + relatedReportId +
                          " is not a related report but parameter mapping exists.", null);
                    }
                    return true;
                }

                public void emptyResult(String query) {
                }
            });

            Logger.debug(CLASS_ID, "Related reports list :" + reportsList, null);

            for (Iterator iter = reportsList.iterator(); iter.hasNext();) {
                RelatedReport report = (RelatedReport) iter.next();
                // layout mode 2 reports are shown inline
                if (report.getLayoutMode() == 2) {
                    if (inlineReports == null) {
                        inlineReports = new ArrayList();
                    }
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // the report moves to the inline list.
                    iter.remove();
                    inlineReports.add(report);
                }
            }
            this.relatedReports = reportsList;
        }
    }

    /**
     * Lays out one FormField per column row. Take 4 columns whose tallest group has 3 rows: that
     * gives 12 slots. A plain column whose getRowsCount() is 1 fills only its own column index,
     * while a 3-row multirow column in position col fills col, col + 4 and col + 8. Fields are
     * numbered from 1 and take the column's value for their row when one exists.
     */
    private void fillFields(Connection con, long infoletId, long processId, long resultInstanceId) {

        Logger.debug(CLASS_ID, "### Generating form fields..", null);
        // Groups must exist before the array size is worked out, because getRowCount reads them.
        groups = fillGroups(colMetaData);
        int fieldsCount = getRowCount()*getColumnCount();
        Logger.debug(CLASS_ID, "Creating "+ fieldsCount + " fields.", null);
        elements = new FormField[fieldsCount];

        for (int col=0; col<colMetaData.size();col++) {
            FormElement elementMeta = (FormElement)colMetaData.get(col);
            int numRows = elementMeta.getRowsCount();

            if (elementMeta.isMultirow()) {
                // A multirow column takes its group's row count, so every column of a group gets
                // the same number of fields.
                numRows = elementMeta.multiRowGroup.getRowsCount();
            }

            for (int row=0; row<numRows; row++) {
                int index = row*colMetaData.size()+col;
                FormField field = new FormField(elementMeta, col+1, row+1);
                elementMeta.addFormField(field);

                if (!elementMeta.isMultirow()) {
                    nonGroupList.add(field);
                }

                // Fields past the end of the column's values get no value here.
                if (elementMeta.values != null && elementMeta.values.length>0
                  && row< elementMeta.values.length) {
                    field.value = elementMeta.getValue(row);
                }

                if (elementMeta.htmValues != null && elementMeta.htmValues.length>0
                   && row< elementMeta.htmValues.length) {
                     field.htmValue = elementMeta.getHtmValue(row);
                 }

                field.index = index;
                Logger.debug(CLASS_ID, "Field :" + field.toString(), null);
                elements[index] = field;
            }
        }
    }

    /**
     * Dependencies are built first, so each column knows which others it waits on before its
     * choice list is read.
     */
    private void fillInputValues(Connection con, long infoletId, long processId, long resultInstanceId)
      throws SQLException {

        Logger.debug(CLASS_ID, "### Getting input values..", null);
        resolveDependencies(infoletId);
        readInputValues(con, infoletId, processId);
    }

    private void resolveDependencies(long infoletId) {

        for (Iterator iter = colMetaData.iterator(); iter.hasNext();){
            FormElement element = (FormElement) iter.next();
            element.buildDependencyList(infoletId, this);
       }
    }

    /**
     * Fills each column's choice list according to inputType; a type not listed here leaves it
     * untouched. The profile and user information lookups use inputValue as the key, and a key
     * missing from the map gives null.
     */
    private void readInputValues(Connection con, long infoletId, long processId)
      throws SQLException {

        for (Iterator iter = colMetaData.iterator(); iter.hasNext();) {
            FormElement colMetaDatum = (FormElement) iter.next();

            switch (colMetaDatum.inputType) {

                case FormElement.USER_PROFILE: // user profile
                    Map userProfiles = getUserProfile(con);
                    colMetaDatum.setInputValues(userProfiles.get(colMetaDatum.inputValue));
                    break;

                case FormElement.CONSTANT: // fixed value
                    colMetaDatum.setInputValues(colMetaDatum.inputValue);
                    break;

                case FormElement.INFOLET: // infolet
                    getInputValuesFromInfolet(con, infoletId, processId, colMetaDatum);
                    break;

                case FormElement.USER_INFORMATION: // user information
                    Map userInfo = getUserInformation(con);
                    colMetaDatum.setInputValues(userInfo.get(colMetaDatum.inputValue));
                    break;

                case FormElement.PUSH_INFOLET: // push infolet
                    getInputValuesFromPushInfolet(con, infoletId, processId, colMetaDatum);
                    break;
            }
        }
    }

    /**
     * Gets the default input values for returning result sets.
     */
    private void readDefaultValues(Connection con, long infoletId,
      long processId, HttpServletRequest req) throws SQLException {

        Logger.debug(CLASS_ID, "### Getting default values..", null);
        // Columns come back ordered so that, where this can be worked out, a column is handled
        // after the columns its default depends on.
        List fields = resolveDefaultDependencies(infoletId);

        for (int i=0;i<fields.size(); i++) {

            FormElement element = (FormElement) fields.get(i);

            String resultValue = null;
            if (req != null) {
                // A request parameter named x_v plus the column's seq (x_v3 for seq 3) overrides
                // any other value.
                resultValue = req.getParameter("x_v"+element.seq);
                if (resultValue != null) {
                    element.setValue(resultValue);
                }
            }

            // A value from the request, or one already inherited or saved, wins, so no default
            // source is queried.
            if (resultValue != null || element.getValue() != null) {
                continue;
            }

            Logger.debug(CLASS_ID, "### Getting default values of column "
              + element.name, null);
            // Only the infolet-based defaults use the sort column, but it is worked out for every
            // column that reaches here.
            String sortColumn = getSortColumn(element);
            switch (element.defaultInputType) {
                case FormElement.CONSTANT: // fixed value
                    element.setValue(element.defaultInputValue);
                    break;

                case FormElement.USER_INFORMATION: // user information
                    Map userInfo = getUserInformation(con);
                    element.setValue(userInfo.get(element.defaultInputValue));
                    break;

                case FormElement.USER_PROFILE: // user profile
                    Map userProfiles = getUserProfile(con);
                    element.setValue(userProfiles.get(element.defaultInputValue));
                    break;

                case FormElement.PUSH_INFOLET: // push infolet
                    // Push infolet defaults come from the process id, this form's own columns, or
                    // stored rows of another infolet; see getPushInfoletResult.
                    List defaultResult = getPushInfoletResult(con, infoletId, processId,
                        element, sortColumn);
                    element.setDefaultValues(defaultResult);
                    element.setSourceInfoletId(element.defaultInputId);
                    break;

                case FormElement.INFOLET: // infolet
                    // Default filters are built for row 1; a filter param without any values makes
                    // the expression null.
                    String defaultFilterExpresson
                            = getFilterExpression(con, infoletId, processId, 1,
                            element.defaultFilters, true);
                    Object[] defaultParams = getInputParams(con, infoletId, processId,
                      element.defaultParams);

                    // A failed parameter lookup gives null. An empty array lets the infolet still
                    // be queried without parameters, and gives getInstanceKey an array to walk.
                    if (defaultParams == null) {
                        defaultParams = new Object[0];
                    }
                    defaultResult = getInfoletResult(con,
                            element,
                            element.defaultInputId,
                            element.defaultInputRunMode,
                            element.defaultArchive,
                            element.defaultInputColumnName,
                            element.resultType,
                            element.multirow,
                            defaultParams,
                            defaultFilterExpresson, sortColumn);

                    element.setDefaultValues(defaultResult);
                    element.setSourceInfoletId(element.defaultInputId);
                    break;
            }
        }
    }

    /**
     * Orders the columns for readDefaultValues in one pass. A column whose default dependencies
     * are null, or all already placed, goes to the result. Each time a column is placed, the
     * pending list is scanned once in order, and any column that is now satisfied moves over.
     * Example: for columns A then B, where A depends on B, A waits, B is placed, and the scan then
     * moves A, giving B, A. Columns still waiting at the end are appended in the order they
     * waited.
     */
    private List resolveDefaultDependencies(long infoletId) {
        List result = new ArrayList(colMetaData.size());
        List pending = new LinkedList();

        for (Iterator iter = colMetaData.iterator(); iter.hasNext();){
            FormElement element = (FormElement) iter.next();
            element.buildDefaultDependencyList(infoletId, this);
        }

        for (Iterator iter = colMetaData.iterator(); iter.hasNext();){
            FormElement element = (FormElement) iter.next();
            List dependents = element.getDefaultDependencies();
            if ((dependents == null) || result.containsAll(dependents)) {
                result.add(element);
                for (Iterator iterator = pending.iterator(); iterator.hasNext();) {
                    FormElement toElement = (FormElement) iterator.next();
                    if (result.containsAll(toElement.getDefaultDependencies())) {
                        result.add(toElement);
                        iterator.remove();
                    }

                }
            } else {
                pending.add(element);
            }
       }
        result.addAll(pending);

        return result;
    }

    /**
     * Creates a list of groups for the repeating groups of the form.
     */
    private List fillGroups(List elements) {

        // Elements sharing a multirow name share one Group, and the first such element supplies
        // its multiRowId. Page size and sort settings are read from the form bundle each time an
        // element of the group is seen.
        for (Iterator iter = elements.iterator(); iter.hasNext();) {
            FormElement element = (FormElement) iter.next();

            if (element.isMultirow()) {
                String multiRowName = element.getMultiRowName();
                Group group = (Group) groupsMap.get(multiRowName);
                if (group == null) {
                    group = new Group(element.multiRowId, multiRowName);
                    groupsMap.put(multiRowName, group);
                }
                setGroupNumRowsPerPage(group, multiRowName);
                setGroupSortColumn(group, multiRowName);
                element.setMultiRowGroup(group);
                Logger.debug(CLASS_ID, "Adding group "+ group, null);
            }

        }
        // A new list built from the map's values; its order follows the HashMap, not the column
        // order.
        return new ArrayList(groupsMap.values());
    }



    /**
     * Gets the default values from a infolet that pushes values.
     */
    private List getPushInfoletResult(Connection con, long infoletId,
      long processId, FormElement element, String sortColumn) throws SQLException {

        // Passes on the column's default source: infolet id, column sequence and column name.
        return getPushInfoletResult(con, infoletId, processId,
          element.defaultInputId, element.defaultInputColumnSeq,
          element.defaultInputColumnName, element.resultType, element, sortColumn);
    }

    /**
     * Collects values from a push infolet by column sequence. 0 gives the process id as text, and
     * -2 or -6 give the source infolet id as text; colSeq 0 with processId 88 gives ["88"]. For
     * any other sequence, the values come from this form's own column of that sequence when the
     * source is this infolet. Otherwise they are the stored rows of the other infolet, one value
     * per row, ordered by sortColumn. A given element records the source instance.
     */
    private List getPushInfoletResult(Connection con, long infoletId, long processId,
      long defaultInputId, int colSeq, final String colName, int resultType, final FormElement element, String sortColumn)
      throws SQLException {
        final ArrayList result = new ArrayList();

        if (colSeq==0) {
            result.add(processId+"");
        } else if (colSeq == -2) {
            result.add(defaultInputId+"");
        } else if (colSeq == -6) {
            result.add(defaultInputId+"");
        } else if(infoletId == defaultInputId){ //Push infolet of same result instance

            // Same infolet: the values come from this form's column colSeq, so that column must
            // already hold its values, and the source instance is this form's own result instance.
            FormElement actualElement = (FormElement) colMetaData.get(colSeq-1);
            //@todo A wonderful opportunity to introduce multicolumn defaults

            Object[] values = actualElement.getValues();
            if (values != null) {
                for (int i=0; i<values.length;i++) {
                    result.add(values[i]);
                }
            }
            if (element != null) {
                element.setSourceInstanceId(resultInstanceId);
            }
        }
        else { //Push infolet of different result instance
            getDefaultPushInfoletResult(con, defaultInputId, processId, colName,
              sortColumn, element, new DataHandler() {
                public boolean processRow(ResultSet rs) throws SQLException {
                    // The element's source instance ends up as the last row's INSTANCE_ID.
                    Object value = getDbColumnValue(rs, rs.getMetaData(), colName);
                    result.add(value);

                    if (element != null) {
                        element.setSourceInstanceId(rs.getLong("INSTANCE_ID"));
                    }
                    return true;
                }

                public void emptyResult(String query) {
                }
            });
        }

        Logger.debug(CLASS_ID, "Default values for column " + colName + " are :"
          + result, null);
        return result;
    }

    /**
     *
     * @param connection
     * @param infoletId the infolet whose result is to be retrieved
     * @param runMode the runMode(ONLINE, OFFLINE etc) of the infolet
     * whose columnName value is to be returned
     * @param columnName the columnName whose category value is to
     * be returned
     * @param resultType The resultType of the column
     * @param parameters the parameters for a run of the infolet
     * @param sortColumn the column to sort the results by
     */
    private List getInfoletResult(Connection connection, FormElement element, long infoletId,
                int runMode, String archiveFlag, String columnName, int resultType,
                boolean multirow, Object[] parameters, String filterExpression, String sortColumn)
            throws SQLException {

        long instanceId = -1;
        ResultSet rs = null;
        ArrayList list = new ArrayList();

        try {

            // Run mode 1 runs the infolet live unless this model already holds an instance id for
            // the same infolet and parameter values. Other run modes keep instanceId at -1 and
            // read stored rows for it.
            if (runMode == 1) {

                String cacheKey = getInstanceKey(infoletId, parameters);
                Long instanceId1 = (Long) infoletCache.get(cacheKey);
                if (instanceId1 != null) {
                    instanceId = instanceId1.longValue();
                } else {
                    instanceId = getInstanceId(connection);
                    rs = runInfolet(connection, infoletId, userID, parameters, instanceId, archiveFlag);

                    // The id is cached only when runInfolet gives null; rows are then read back by
                    // instance id below, and later calls with the same key reuse it without
                    // running again. A non-null result is read directly and its id is not cached.
                    if (rs == null)
                    {
                        Logger.debug(CLASS_ID, "Storing instance id " + instanceId + " with cache key " +
                          cacheKey, null);
                        infoletCache.put(cacheKey, new Long(instanceId));
                    }
                }
            }
            boolean onlineResultSet = false;

            if (rs == null) {
                rs = getDefaultInfoletResult(connection, infoletId, instanceId,
                  columnName, filterExpression, sortColumn, archiveFlag);
            } else {
                // Rows from a live run are read as they come and do not set the element's source
                // instance.
                onlineResultSet = true;
            }

            final ResultSetMetaData rsmd = rs.getMetaData();
            while (rs.next()) {
                Object value = getDbColumnValue(rs, rsmd, columnName);
                list.add(value);

                if (element != null && (onlineResultSet == false)) {
                    element.setSourceInstanceId(rs.getLong("INSTANCE_ID"));
                }

                // A single-row column keeps only the first row; returning here still closes rs in
                // the finally block.
                if (!multirow) return list;
            }


        } finally {
            SQLHelper.closeAll(rs);
        }
        Logger.debug(CLASS_ID, "Default values for column " + columnName + " are :"
          + list, null);
        return list;
    }

    /**
     * Same as the overload below with allRows true, so every row is read.
     */
    public static long getInfoletResult(Connection connection, long infoletId, final long userId,
            int runMode, String archiveFlag, final String storedColName, final String displayColName,
            int resultType, Object[] parameters, String filterExpression, final List storedValues, final List displayValues,
            HashMap infoletCache, boolean loadValues) throws SQLException {

     return getInfoletResult(connection, infoletId, userId,
            runMode, archiveFlag, storedColName, displayColName,
            resultType, parameters, filterExpression, storedValues, displayValues,
            infoletCache, loadValues, true);
    }


    /**
     * Runs or reuses an infolet result in the same way as the private getInfoletResult. It fills
     * the caller's storedValues and displayValues lists in step and returns the instance id used,
     * which is -1 unless runMode is 1. With loadValues false no rows are read, but a live run and
     * the caching still happen. Cache entries go into the map the caller passes.
     */
    public static long getInfoletResult(Connection connection, long infoletId, final long userId,
            int runMode, String archiveFlag, final String storedColName, final String displayColName,
            int resultType, Object[] parameters, String filterExpression, final List storedValues, final List displayValues,
            HashMap infoletCache, boolean loadValues, boolean allRows) throws SQLException {

        long instanceId = -1;
        ResultSet rs = null;
        try {

            if (runMode == 1) {

                String cacheKey = getInstanceKey(infoletId, parameters);
                Long instanceId1 = (Long) infoletCache.get(cacheKey);
                if (instanceId1 != null) {
                    instanceId = instanceId1.longValue();
                } else {
                    instanceId = getInstanceId(connection);
                    rs = runInfolet(connection, infoletId, userId, parameters, instanceId, archiveFlag);

                    if (rs == null)
                    {
                        Logger.debug(CLASS_ID, "Storing instance id " + instanceId + " with cache key " +
                          cacheKey, null);
                        infoletCache.put(cacheKey, new Long(instanceId));
                    }
                }
            }

            if (loadValues) {

                if (rs == null) {
                // Stored rows are read back for instanceId, ordered by INSTANCE_REC_NUM.
                rs = DataLayer.getInfoletResult(connection, infoletId, instanceId,
                  storedColName, displayColName, filterExpression, archiveFlag, "INSTANCE_REC_NUM");
                }

                final ResultSetMetaData rsmd = rs.getMetaData();
                int count = 0;
                while (rs.next()) {
                    // count includes rows whose pair is discarded, so with allRows false fewer
                    // than two pairs may be kept.
                    count++;

                    Object storedValue =  getDbColumnValue(rs, rsmd, storedColName);
                    Object displayValue = getDbColumnValue(rs, rsmd, displayColName);

                    // A pair is kept only when both halves are non-null, so the two lists stay the
                    // same length and stay aligned by position.
                    if(storedValue != null && displayValue != null) {
                        storedValues.add(storedValue);
                        displayValues.add(displayValue);
                    } else {
                        Logger.info(CLASS_ID, "Discarding stored/diplay pair " + storedValue+"/"
                          +displayValue + " of infolet " +infoletId +" as one them is null.", null);
                    }

                    // stop after two rows unless all rows are wanted
                    if ( (allRows == false) && (count == 2)) {
                        break;
                    }
                }
            }

        } finally {
            SQLHelper.closeAll(rs);
        }
        Logger.debug(CLASS_ID, "Result size of input values for column " + storedColName +
             " are :" + storedValues.size(), null);

        return instanceId;
    }



    /**
     * Loads the user's profiles on the first call and returns the same map after that; a profile
     * name repeated in the rows keeps its last value.
     */
    private Map getUserProfile(Connection connection) throws SQLException {

        if (userProfiles == null) {
            userProfiles = new HashMap();
            getUserProfiles(connection, userID, new DataHandler() {

                public boolean processRow(ResultSet rs) throws SQLException {
                    String profileName = rs.getString("PROFILE_NAME");
                    String profileValue = rs.getString("PROFILE_VALUE");
                    userProfiles.put(profileName, profileValue);
                    return true;
                }

                public void emptyResult(String query) {
                }
            });
        }
        return userProfiles;
    }


    /**
     * Loads the user's information on the first call. Each column of each row is stored under its
     * column name, with dates and timestamps kept as Timestamp and everything else as text, so a
     * later row overwrites an earlier one.
     */
    private Map getUserInformation(Connection connection) throws SQLException {

        if (userInformation == null) {
            userInformation = new HashMap();

            getUserInformation(connection, userID, new DataHandler() {
                public boolean processRow(ResultSet rs) throws SQLException {
                    ResultSetMetaData rsmd = rs.getMetaData();
                    for (int i = 1; i <= rsmd.getColumnCount(); i++) {
                        String columnName = rsmd.getColumnName(i);
                        Object value = null;
                        int columnType = rsmd.getColumnType(i);
                        if ((columnType == Types.TIMESTAMP)|| (columnType == Types.DATE)) {
                            value = rs.getTimestamp(i);
                        } else {
                            value = rs.getString(i);
                        }
                        userInformation.put(columnName, value);
                    }
                    return true;
                }

                public void emptyResult(String query) {
                }
            });
            // Adds the first and last names, joined by a space, under a key written as the
            // matching SQL expression text; a missing name part shows up as the word null.
            String fullName = userInformation.get("FIRST_NAME") + " " +
                    userInformation.get("LAST_NAME");
            userInformation.put("FIRST_NAME || chr(32) || LAST_NAME", fullName);

            Logger.debug(CLASS_ID, "User Information retrieved :"
              + userInformation, null);
        }
        return userInformation;
    }

    //@TODO to optimize by preloading all values.
    // Make sure that this does not hit while preloading the list of input values of infolet result.
    private void getInputValuesFromInfolet(Connection con, long infoletId,
      long processId, FormElement element) throws SQLException {

        Logger.debug(CLASS_ID, "Column " + element.name + " is " +
          (element.isIndependant() ? "not" : "") +
          " dependant on other fields.", null);

        Logger.debug(CLASS_ID, "Column " + element.name + " is " +
          (element.isMultirow() ? "" : "not") + "multirow field.", null);

        Logger.debug(CLASS_ID, "Column " + element.name + " is " +
          (element.hasMultirowDependency() ? "" : "not") + "dependant on multirow fields.", null);

        // One query serves the whole column unless the column is multirow and depends on other
        // multirow columns; in that case each field gets its own query, because its filters and
        // params come from its own row.
        if (element.isIndependant() || (!element.isMultirow()) || (!element.hasMultirowDependency())) {
            String filterExpresson
                    = this.getFilterExpression(con, infoletId, processId, element.inputFilters);

            // Null params mean some param had no usable value, and the column then gets no choice
            // list.
            Object[] inputParams = getInputParams(con, infoletId, processId,
              element.inputParams);
            if (inputParams != null) {
                ArrayList storedValues = new ArrayList();
                ArrayList displayValues = new ArrayList();

                // Rows are loaded only when a filter expression could be built and the element
                // preloads presentations; otherwise only the instance id is obtained, and the
                // filter and params are passed on through setInputValues.
                long inputId = getInfoletResult(
                        con, element.inputInfoletId,
                        userID,
                        element.inputRunMode,
                        element.inputArchive,
                        element.storedColName,
                        element.displayColName,
                        element.resultType,
                        inputParams,
                        filterExpresson, storedValues, displayValues, infoletCache,
                        (filterExpresson!=null && element.isPreLoadInputPresentations()));

                element.setInputValues(storedValues, displayValues, inputId, filterExpresson, inputParams);
            }
            return;
        }

        if (!element.isMultirow()) {
            Logger.error(CLASS_ID, "Non multirow column cannot depend on multirow column.", null);
            return;
        }

        for (Iterator iter = element.fieldsList.iterator(); iter.hasNext();) {
            FormField element1 = (FormField) iter.next();

            // The field's row number selects which value each filter param and input param takes.
            String filterExpresson =
                    this.getFilterExpression(con,
                    infoletId, processId, element1.getRow(), element.inputFilters, false);

            Object[] inputParams = getInputParams(con, infoletId, processId,
              element1.getRow(), element.inputParams);

            if (inputParams != null) {

                ArrayList storedValues = new ArrayList();
                ArrayList displayValues = new ArrayList();

                long inputId = getInfoletResult(
                        con, element.inputInfoletId,
                        userID,
                        element.inputRunMode,
                        element.inputArchive,
                        element.storedColName,
                        element.displayColName,
                        element.resultType,
                        inputParams,
                        filterExpresson, storedValues, displayValues, infoletCache,
                        (filterExpresson!=null && element.isPreLoadInputPresentations()));

                // Values go to the field rather than the column, so different rows can offer
                // different choices.
                element1.setInputValues(storedValues, displayValues, inputId,
                  filterExpresson, inputParams);
            }
        }
    }

    /**
     * Gets the input values if the input infolet is a push infolet.
     */
    private void getInputValuesFromPushInfolet(Connection con, long infoletId,
      long processId, FormElement element) throws SQLException {

        final List displayValues = new ArrayList();
        final List storedValues = new ArrayList();

        long inputInfoletId = element.inputInfoletId;
        final int storedColSeq = element.storedColSeq;
        final String storedColName = element.storedColName;
        final String displayColName = element.displayColName;

        // Same infolet: the stored and display lists come from this form's columns storedColSeq
        // and displayColSeq, while sequences 0, -2 and -6 give the process id or infolet id as
        // both stored and display text.
        if (infoletId == inputInfoletId) {

            if (storedColSeq == 0) {
                storedValues.add(processId+"");
                displayValues.add(processId+"");
            } else if (storedColSeq == -2) {
                storedValues.add(inputInfoletId+"");
                displayValues.add(inputInfoletId+"");
            } else if (storedColSeq == -6) {
                storedValues.add(inputInfoletId+"");
                displayValues.add(inputInfoletId+"");

            } else {
                FormElement actualElement = (FormElement) colMetaData.get(storedColSeq-1);

                //@todo A wonderful opportunity to introduce multicolumn defaults
                Object[] values = actualElement.getValues();
                if (values != null) {
                    for (int i=0; i<values.length;i++) {
                        storedValues.add(values[i]);
                    }
                }
                int displayColSeq = element.displayColSeq;
                FormElement actualDisplayElement = (FormElement) colMetaData.get(displayColSeq-1);

                //@todo A wonderful opportunity to introduce multicolumn defaults
                values = actualDisplayElement.getValues();
                if (values != null) {
                    for (int i=0; i<values.length;i++) {
                        displayValues.add(values[i]);
                    }
                }
            }
        }
        else {
            // Another infolet: stored rows ordered by INSTANCE_REC_NUM. Null stored and display
            // values are dropped separately, so the two lists can differ in length.
            getPushInfoletResult(con, inputInfoletId, processId, storedColName,
              displayColName, "INSTANCE_REC_NUM", new DataHandler() {

                public boolean processRow(ResultSet rs) throws SQLException {
                    ResultSetMetaData rsmd = rs.getMetaData();
                    Object value = getDbColumnValue(rs, rsmd, storedColName);
                    if (value != null)
                        storedValues.add(value);
                    value = getDbColumnValue(rs, rsmd, displayColName);
                    if (value != null)
                        displayValues.add(value);
                    return true;
                }

                public void emptyResult(String query) {
                }
            });
        }

        // Push results carry no instance id, filter or params.
        element.setInputValues(storedValues, displayValues, -1l, "", null);
    }

    /**
     * Gets filtered parameter values of an infolet
     */
    private Object[] getInputParams(Connection con, long infoletId, long processId,
      List params) throws SQLException {

        // Uses row 1 of each param's values.
        return getInputParams(con, infoletId, processId, 1, params);
    }


    /**
     * Resolves each param's value for one row. With values x, y, z, row 2 takes y, and a single
     * value x serves every row. No value for the row, or a null value, makes the whole result
     * null. Values are placed by each param's paramSeq, so the seqs must run from 1 to the param
     * count. An empty or null list gives an empty array, not null.
     */
    private Object[] getInputParams(Connection con, long infoletId, long processId,
      int rowNum, List params) throws SQLException {

        boolean paramsOk = true;
        if (params == null || params.size() == 0)
            return new String[0];

        Object[] paramValues = new Object[params.size()];
        Object paramValue = null;

        for ( int i=0; i<params.size(); i++) {

            InputParam param = (InputParam) params.get(i);
            List values = getParamValues(con, infoletId, processId, param);

            Logger.debug(CLASS_ID, "Values for param "+param + " are "+values, null);

            paramValue = null;

            if (values.size()>=rowNum) {
                paramValue = values.get(rowNum-1);
            } else if ( values.size() == 1) {
                paramValue = values.get(0);
            } else {
                paramsOk = false;
            }

            if (paramValue == null) {
                paramsOk = false;
            }

            Logger.debug(CLASS_ID, "Setting parameter value "+paramValue, null);
            paramValues[param.getParamSeq()-1] = paramValue;
            // The value is also stored on the param itself, even when the array is later
            // discarded.
            param.setParamValue(paramValue);
        }

        if (!paramsOk) {
            paramValues = null;
        }

        return paramValues;
    }

    /**
     * Values a param can take. A fixed param (metric id below 1) gives its own value. Run mode 1
     * reads the first row of its infolet, with no params and no filter. Run mode 3 reads a push
     * infolet. Any other run mode gives an empty list, which getInputParams and
     * getFilterExpression both treat as having no value.
     */
    private List getParamValues(Connection con, long infoletId,
      long processId, InputParam param) throws SQLException {

        List values = new ArrayList();
        long metricId = param.getInputMetric();

        if(metricId < 1) {
            values = new ArrayList();
            values.add(param.getParamValue());
            return values;
        }

        //@todo should delegate to inputparams and not to internal elements
        if(param.getInputMetricRunMode() == 1) {
            values = getInfoletResult(con, null, metricId,
                    param.getInputMetricRunMode(),
                    param.getInputMetricArchiveFlag(),
                    param.getInputColName(),
                    param.getParamType(), false,
                    new String[0], "", "INSTANCE_REC_NUM");

        } else if (param.getInputMetricRunMode() == 3) {
            values =  getPushInfoletResult(con, infoletId, processId, metricId,
                    param.getInputColSeq(),
                    param.getInputColName(),
                    param.getParamType(), null, "INSTANCE_REC_NUM");
        }

        return values;
    }

    /**
     * Substitutes profile values into the expressions of mandatory input filters, once, while the
     * metadata loads; default filters and optional filters keep their text. The first mandatory
     * filter triggers loading of the profiles.
     */
    private void replaceProfiles(Connection con, List columns) throws SQLException {

        for (Iterator iter = columns.iterator(); iter.hasNext();) {
            FormElement colMetaDatum = (FormElement) iter.next();

            for (Iterator iter1 = colMetaDatum.inputFilters.iterator(); iter1.hasNext();) {
                Filter filter = (Filter) iter1.next();
                if (filter.isMandatory()) {
                    char[] expr = filter.getExpression().toCharArray();
                    String tmpExpr = Substitutor.substitute(expr, 0,
                      expr.length, getUserProfile(con), new Properties(), null, null);
                    filter.setExpression(tmpExpr);

                }
            }
        }
    }

    private String getFilterExpression(Connection con, long infoletId, long processId,
      List filters) throws SQLException {
        // Input filters are built for row 1, not as defaults.
        return getFilterExpression(con, infoletId, processId, 1, filters, false);
    }

    /**
     * Joins the filters into a clause. No filters give empty text; otherwise a leading space is
     * followed by " AND " before each filter, so plain filters a and b give "  AND a AND b". A
     * filter with params first gets its params' values for rowNum and then adds getFilterCaluse. A
     * param with no values at all makes the result null.
     */
    private String getFilterExpression(Connection con, long infoletId, long processId,
      int rowNum, List filters, boolean isDefault) throws SQLException {

        String tmpExpr = "";

        if (filters == null || filters.size() == 0)
            return tmpExpr;

        Object filterParamValue = null;

        tmpExpr = " ";

        for (Iterator iter1 = filters.iterator(); iter1.hasNext();) {

            tmpExpr = tmpExpr + " AND ";
            Filter filter = (Filter) iter1.next();
            List params = filter.getParams();
            if (params.size() == 0) {
                tmpExpr = tmpExpr + filter.getExpression();
            } else {
                for (Iterator iter2 = params.iterator(); iter2.hasNext();) {
                    InputParam param = (InputParam) iter2.next();

                    List values = getParamValues(con, infoletId, processId, param);

                    if(values.size() == 0) {
                        return null;
                    }
                    filterParamValue = null;

                    // Takes the row's value when the row is in range, else the single value; with
                    // several values and no match, the param is set to null.
                    if(rowNum > 0 && rowNum<=values.size()) {
                      filterParamValue = values.get(rowNum - 1);
                    } else if (values.size() == 1) {
                      filterParamValue = values.get(0);
                    }

                    param.setParamValue(filterParamValue);
                    Logger.debug(CLASS_ID, "Param found :"+param, null);
                }
                tmpExpr = tmpExpr + filter.getFilterCaluse();
            }

        }
        Logger.debug(CLASS_ID, "Filter expression for input infolet :" + tmpExpr, null);
        return tmpExpr;
    }

    private static long getInstanceId(Connection con) {
        // Fresh id from the same sequence that createInstance uses for resultInstanceId.
        return SQLHelper.getInstanceId(con, "SI_METRIC_RESULTS_S.NEXTVAL");
    }

    /**
     * Builds the cache key from the infolet id plus, for each parameter, its length, a colon and
     * its text: infolet 42 with "ab" and null gives "42_2:ab_4:null". The length prefix keeps the
     * key unambiguous even when a value contains "_" or ":". params must not be null.
     */
    private static String getInstanceKey(long infoletId, Object[] params) {

        String instanceKey = infoletId +"";

        for (int i=0; i<params.length; i++) {
            String part = String.valueOf(params[i]);
            instanceKey = instanceKey + "_" + part.length() + ":" + part;
        }
        return instanceKey;
    }

    /**
     * Loads the resource bundle named after formMetaData's name, under CUSTOM_TEMPLATEROOT or else
     * TEMPLATEROOT. It tries root/Resource/locale/name first when a locale is set, then
     * root/Resource/name. Load failures are swallowed and leave formProperties null, and a blank
     * form name skips loading.
     */
    public void readFormProperties() {

		Properties props = Controller.getProperties();
		String formMasterName = formMetaData.getName();
		if (formMasterName != null && !"".equals(formMasterName)) {
            String tempRt = props.getProperty("CUSTOM_TEMPLATEROOT");
			if ( tempRt == null || "".equals(tempRt)) {
				tempRt = props.getProperty("TEMPLATEROOT");
			}

            if (userLocale != null) {
                try {
                    formProperties = (PropertyResourceBundle)Controller.getResource(Controller.ABSOLUTE_PROPERTIES_RESOURCE,
                      tempRt + "/" + "Resource" + "/" + userLocale+ "/" + formMasterName);
                } catch (Exception ex) {
                    formProperties = null;
                }
            }
            if(formProperties == null) {
                try {
                    formProperties = (PropertyResourceBundle)Controller.getResource(Controller.ABSOLUTE_PROPERTIES_RESOURCE,
                      tempRt + "/" + "Resource" + "/" + formMasterName);
                } catch (Exception ex) {
                    formProperties = null;
                }
            }
		}
    }

    public PropertyResourceBundle getFormProperties() {
        return formProperties;
    }

    /**
     * Empty text stands for a missing key, a null or empty name, or no bundle, so callers only
     * test against "".
     */
    public String getFormProperty(String propName) {
        if (propName != null && !propName.equals("") && formProperties != null) {
            String value = null;

            try {
                value = formProperties.getString(propName);
            } catch (MissingResourceException ex) {
            }
            return value != null ? value : "";
        }
        return "";
    }

	public void setTooltips() {

		for (Iterator iter = colMetaData.iterator(); iter.hasNext();) {
			FormElement element = (FormElement) iter.next();
			// Each column's tooltip is the bundle entry under its name, or empty text.
			element.setTooltip(getFormProperty(element.getName()));
		}
    }

    /**
     * Page size comes from the multirow name upper-cased plus _MULTIROW_NUMBER_OF_ROWS_PER_PAGE
     * (ITEMS_MULTIROW_NUMBER_OF_ROWS_PER_PAGE for items). It falls back to
     * MULTIROW_NUMBER_OF_ROWS_PER_PAGE only when that entry is absent. A non-numeric value is
     * logged and the group keeps its current page size.
     */
    public void setGroupNumRowsPerPage(Group group, String multiRowName) {

        if (group != null && multiRowName != null) {
            String rowsPerPage =
               this.getFormProperty(multiRowName.toUpperCase() + "_"+ "MULTIROW_NUMBER_OF_ROWS_PER_PAGE");
            if (!rowsPerPage.equals("")) {
                try {
                    group.setRowsPerPage(Integer.parseInt(rowsPerPage));
                } catch (NumberFormatException ne) {
                    Logger.error(CLASS_ID, "number format exception 1:", ne);
                }
            } else {
                //multirow_number_of_rows_per_page
                rowsPerPage =
                   this.getFormProperty("MULTIROW_NUMBER_OF_ROWS_PER_PAGE");
                if (!rowsPerPage.equals("")) {
                    try {
                        group.setRowsPerPage(Integer.parseInt(rowsPerPage));
                    } catch (NumberFormatException ne) {
                        Logger.error(CLASS_ID, "number format exception 2:", ne);
                    }
                }
            }
        }
    }

    /**
     * Sort column lookup with the same two keys, group-specific first; the group is unchanged when
     * neither key is set.
     */
    public void setGroupSortColumn(Group group, String multiRowName) {

        if (group != null && multiRowName != null) {
            String rowsPerPage = this.getFormProperty(multiRowName.toUpperCase() + "_"+ "MULTIROW_SORT_COLUMN");
            if (!rowsPerPage.equals("")) {
                group.setSortColumn(rowsPerPage);
            } else {
                //multirow_sort_column
                rowsPerPage =  this.getFormProperty("MULTIROW_SORT_COLUMN");
                if (!rowsPerPage.equals("")) {
                    group.setSortColumn(rowsPerPage);
                }
            }
        }
    }

    /**
     * Sort column for a column's default query: the group-specific or generic MULTIROW_SORT_COLUMN
     * entry for multirow columns, and INSTANCE_REC_NUM for other columns or when neither entry is
     * set.
     */
    public String getSortColumn(FormElement element) {

        String sortColumn = "";

        if (element.isMultirow()) {
            String multiRowName = element.getMultiRowName();
            if (multiRowName != null) {

                sortColumn = this.getFormProperty(multiRowName.toUpperCase() + "_"+ "MULTIROW_SORT_COLUMN");
                if (sortColumn.equals("")) {
                    sortColumn =  this.getFormProperty("MULTIROW_SORT_COLUMN");
                }
            }
        }
        Logger.debug(CLASS_ID, "sort column for " + element.getName() + ":" +sortColumn, null);
        return !sortColumn.equals("") ? sortColumn : "INSTANCE_REC_NUM";
    }

    private void readSignatureMeaning(Connection con) {

        // Loaded at most once per model.
        if (signatureMeaning == null) {

            signatureMeaning = SQLHelper.getLookupNameMap(con, "SIGNATURE_MEANING");
        }
    }

    public HashMap getSignatureMeaning() {
        // Callers get an empty map rather than null.
        return signatureMeaning != null ? signatureMeaning : new HashMap();
    }


    /**
     * Runs an infolet live for the given instance id, user and params. An archive flag accepted by
     * FormElement.isMSNonPersistent gives null without running, and the non-persistent flag is
     * passed on to InfoletRunner. Errors are logged and give null, which makes getInfoletResult
     * cache the id and read stored rows instead.
     */
    private static ResultSet runInfolet(Connection con, final long infoletId, final long userId,
            Object[] params, long instanceId, String archiveFlag) {

        ResultSet rs = null;

        //@TODO Make a global check on archive flag derived, and not call above methods.
        boolean nonPersistant = FormElement.isNonPersistent(archiveFlag);
        boolean msInfolet = FormElement.isMSNonPersistent(archiveFlag);

        try {
            if (msInfolet) {
                return null;
            }
            rs = InfoletRunner.run(con, infoletId, instanceId, -1, (int) userId, params, null,
              true, Controller.getThis(), null, false, null, nonPersistant);
        } catch (Exception e) {
            Logger.error(CLASS_ID, "Error running the Default input infolet "+ infoletId, e);
        }
        return rs;
    }

    /**
     * With a process, access is granted when any assignment row is assigned to userName, and
     * status and origUserId keep the last row's values. Without a process, access is granted. A
     * process administrator or a data setup form always passes. Needs formMetaData, and the
     * origUserId set here changes whose related reports a later read loads.
     */
    public boolean hasAccess(Connection con, final String userName,
      boolean isProcAdmin) throws SQLException {

        boolean authorized = false;

        if (processId>0) {
            // One-element array so that the anonymous handler can set the result.
            final boolean[] granted = new boolean[1];
            readAssignmentInfo(con, infoletId, processId, new DataHandler() {

                public boolean processRow(ResultSet rs) throws SQLException {

                    status = rs.getInt("status");
                    origUserId = rs.getLong("original_user_id");
                    String reassignedTo = rs.getString("assigned_to_username");
                    if (userName.equals(reassignedTo))
                        granted[0] = true;
                    return true;
                }

                public void emptyResult(String query) {
                }
            });
            authorized = granted[0];
        }
        else {
            authorized = true;
        }
        return ( authorized || isProcAdmin || formMetaData.isDataSetupForm() );
    }

    public void setAllColumnsViewOnly() {
        // Marks every column as not editable.
        for (Iterator iter = colMetaData.iterator(); iter.hasNext();) {

            FormElement colMetaDatum = (FormElement) iter.next();
            colMetaDatum.setEditable(false);
        }
    }
}
