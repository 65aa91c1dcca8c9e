/*
 * Holds one column definition of a metric, built from the current row of a result set, plus two
 * comma-joined lists of user-group names that are loaded later by separate queries. The
 * constructor copies the row's values and, for the display, stored and default columns, resolves
 * their names through PFDebugInfo.getMetricColumnName on the connection that produced the row.
 * setHiddenUserGroups and setNonEditUserGroups must run before their matching getters, which
 * return null until then. The getters ending in "String" turn numeric codes into fixed labels and
 * return an empty string for any code not listed.
 */
package com.fendatix.systemi.client.servlet.helper;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

class PushInfoletColumn {

    /**
     * Reads only the row the cursor is on, so the caller must have positioned it with next()
     * first. The long columns come back as 0 when SQL NULL, because that is what JDBC getLong
     * returns, so the -1 field defaults never survive construction.
     */
    public PushInfoletColumn (ResultSet rs) throws Exception {

        this.infoletID = rs.getLong ("METRIC_ID");
        this.colSeq = rs.getLong ("COLUMN_SEQUENCE");
        this.colName = rs.getString ("RESULT_COLUMN_NAME");

        // Uses the connection that produced this row for the three column-name lookups below, so
        // that statement's connection must still be open while the constructor runs; it is not
        // closed here.
        Connection con = rs.getStatement().getConnection();

        this.orderSeq = rs.getLong ("ORDERING_COLUMN_SEQUENCE");
        this.type = rs.getLong ("COLUMN_TYPE");
        this.colLabel = rs.getString ("USER_COLUMN_NAME");
        this.editable = PushInfolet.checkIfValueIsY (rs.getString ("EDITABLE"));
        this.inputMetricID = rs.getLong ("INPUT_METRIC_ID");
        this.inputType = rs.getLong ("INPUT_TYPE");
        this.inputValue = rs.getString ("INPUT_VALUE");
        this.inputMetricName = rs.getString ("INPUT_METRIC_NAME");
        this.displayColSeq = rs.getLong ("DISPLAY_COLUMN_SEQ");
        // The metric ID and column sequence must be assigned before this lookup, since both are
        // passed as strings built by concatenation; moving the lookup above those assignments
        // would pass the initial 0 and -1 instead.
        this.displayColName = PFDebugInfo.getMetricColumnName (con, this.inputMetricID + "", this.displayColSeq + "");
        this.storedColSeq = rs.getLong  ("STORED_COLUMN_SEQ");
        this.storedColName = PFDebugInfo.getMetricColumnName (con, this.inputMetricID+"", this.storedColSeq+"");
        this.required = PushInfolet.checkIfValueIsY (rs.getString ("REQUIRED_FLAG"));
        this.fieldType = rs.getLong ("FIELD_TYPE");
        this.caps = PushInfolet.checkIfValueIsY (rs.getString ("UPPER_CASE"));
        this.validate = PushInfolet.checkIfValueIsY (rs.getString ("VALIDATE_FLAG"));
        this.defaultInputType = rs.getLong ("DEFAULT_INPUT_TYPE");
        this.defaultInputValue = rs.getString ("DEFAULT_INPUT_VALUE");
        this.defaltInputMetricId = rs.getLong ("DEFAULT_METRIC_ID");
        this.defaltInputMetricName = rs.getString ("DEFAULT_METRIC_NAME");
        this.defaultInputColSeq = rs.getLong ("DEFAULT_COLUMN_SEQ");
        // Uses the default metric ID and default column sequence read just above, following the
        // same ordering rule as the display and stored name lookups.
        this.defaultInputColName = PFDebugInfo.getMetricColumnName (con, this.defaltInputMetricId+"", this.defaultInputColSeq+"");
        this.selfInherited = PushInfolet.checkIfValueIsY (rs.getString ("SELF_INHERITED"));
        this.waterMark = PushInfolet.checkIfValueIsY (rs.getString ("WATERMARK"));
        this.maxPrintCopies = rs.getLong ("MAX_PRINT_COPIES");
        this.prePrintPosition = rs.getLong ("PREPRINT_POSITION");
        this.manifestation = rs.getLong ("MANIFESTATION");
        this.displayFormat = rs.getString ("DISPLAY_FORMAT");
        this.spellCheck = PushInfolet.checkIfValueIsY (rs.getString ("SPELL_CHECK"));
        this.richText = PushInfolet.checkIfValueIsY (rs.getString ("RICH_TEXT"));
        this.multirow = rs.getString ("MULTIROW_NAME");
    }

    /**
     * Builds a comma-separated list of the user-group names joined to this column's metric ID and
     * column sequence. Rows A, B and C give "A, B, C", and no rows give "". On any failure the
     * query is logged and a generic exception is thrown, leaving the field empty or partly built.
     * Both JDBC objects are closed in finally.
     */
    public void setHiddenUserGroups (Connection con) throws Exception {
        StringBuffer query = new StringBuffer ();
        query.append ("SELECT USER_GROUP_NAME ");
        query.append ("from SI_COLUMN_HIDDEN_USER_GROUPS A, SI_USER_GROUPS B ");
        query.append ("where A.METRIC_ID = ").append (this.getInfoletID ()).append (" AND ");
        query.append ("A.USER_GROUP_ID = B.USER_GROUP_ID AND ");
        query.append ("A.COLUMN_SEQUENCE=").append (this.getColSeq ());

        Statement stmt = null;
        ResultSet rs = null;
        // Reset before querying, so a repeat call replaces the old list instead of appending to
        // it, and an empty result yields "" rather than null.
        this.hiddenGroups = "";
        try {
            stmt = con.createStatement ();
            rs = stmt.executeQuery (query.toString());
            // The first name is stored without a separator so that ", " only appears between
            // names. There is no ORDER BY, so names appear in whatever order the database returns.
            if (rs.next ()) {
                this.hiddenGroups = rs.getString (1);

                while (rs.next ()) {
                    this.hiddenGroups = this.hiddenGroups + ", " + rs.getString (1);
                }
            }
        } catch (Exception e) {
            Logger.error ("PFDebugInfo", "Error in getting list of Hidden User Groups - " + query.toString(), e);
            throw new Exception ("Error fetching columns list");
        } finally {
            if (rs != null) SQLHelper.closeResultSet (rs);
            if (stmt != null) SQLHelper.closeStatement (stmt);
        }
    }

    public String getHiddenUserGroups () { return this.hiddenGroups; }

    /**
     * Same pattern as setHiddenUserGroups, reading the non-editable group table and filling
     * nonEditGroups. It has the same reset-on-entry, join and failure behaviour.
     */
    public void setNonEditUserGroups (Connection con) throws Exception {
        StringBuffer query = new StringBuffer ();
        query.append ("SELECT USER_GROUP_NAME ");
        query.append ("from SI_COLUMN_NONEDIT_USER_GROUPS A, SI_USER_GROUPS B ");
        query.append ("where A.METRIC_ID = ").append (this.getInfoletID ()).append (" AND ");
        query.append ("A.USER_GROUP_ID = B.USER_GROUP_ID AND ");
        query.append ("A.COLUMN_SEQUENCE=").append (this.getColSeq ());

        Statement stmt = null;
        ResultSet rs = null;
        this.nonEditGroups = "";
        try {
            stmt = con.createStatement ();
            rs = stmt.executeQuery (query.toString());
            if (rs.next ()) {
                this.nonEditGroups = rs.getString (1);

                while (rs.next()) {
                    this.nonEditGroups = this.nonEditGroups + ", " + rs.getString (1);
                }
            }
        } catch (Exception e) {
            Logger.error ("PFDebugInfo", "Error on getting list of non edtiable user groups - " + query.toString(), e);
            throw new Exception ("Error fetching columns list");
        } finally {
            if (rs != null) SQLHelper.closeResultSet (rs);
            if (stmt != null) SQLHelper.closeStatement (stmt);
        }
    }

    public String getNonEditUserGroups () { return this.nonEditGroups; }

    public long getInfoletID () { return this.infoletID; }
    public String getColName () { return this.colName; }
    public long getColSeq () { return this.colSeq; }
    public long getOrderSeq () { return this.orderSeq; }
    public long getType () { return this.type; }
    /**
     * Casts the stored long to int and maps it to a label, so a type of 8 gives "SingleAttach".
     * Unlisted codes give "", including 0 from a NULL column.
     */
    public String getTypeString () {
        switch ((int) this.type) {
        case 1: return "Varchar2";
        case 2: return "Date";
        case 3: return "Number";
        case 4: return "LongVarchar";
        case 8: return "SingleAttach";
        case 10: return "MultipleAttach";
        default: return "";
        }
    }
    public String getColLabel () { return this.colLabel; }
    public boolean isEditable () { return this.editable; }
    public long getInputMetricID () { return this.inputMetricID; }
    public long getInputType () { return this.inputType; }
    /**
     * Uses the same five-code table as getDefaultInputTypeString, so a 5 gives "Constant" from
     * either method. Any other value gives "".
     */
    public String getInputTypeString () {
        switch ((int) this.inputType) {
        case 1: return "PushInfolet";
        case 2: return "UserProfile";
        case 3: return "Infolet";
        case 4: return "UserInformation";
        case 5: return "Constant";
        default: return "";
        }
    }

    public String getInputValue () { return this.inputValue; }
    public String getInputMetricName () { return this.inputMetricName; }
    public long getDisplayColSeq () { return this.displayColSeq; }
    public String getDisplayColName () { return this.displayColName; }
    public long getStoredColSeq () { return this.storedColSeq; }
    public String getStoredColName () { return this.storedColName; }
    public boolean isRequired () { return this.required; }
    public boolean isCaps () { return this.caps; }
    public boolean isValidate () { return this.validate; }
    public long getFieldType () { return this.fieldType; }
    /**
     * Maps field-type codes 1 to 4 to labels, so a 2 gives "ListOfValues". Any other value,
     * including 0 from a NULL column, gives "".
     */
    public String getFieldTypeString () {
        switch ((int) this.fieldType) {
        case 1: return "TextField";
        case 2: return "ListOfValues";
        case 3: return "DropDown";
        case 4: return "Document";
        default: return "";
        }
    }

    public long getDefaultInputType () { return this.defaultInputType; }
    public String getDefaultInputTypeString () {
        switch ((int) this.defaultInputType) {
        case 1: return "PushInfolet";
        case 2: return "UserProfile";
        case 3: return "Infolet";
        case 4: return "UserInformation";
        case 5: return "Constant";
        default: return "";
        }
    }

    public String getDefaultInputValue () { return this.defaultInputValue; }
    public long getDefaltInputMetricId () { return this.defaltInputMetricId; }
    public String getDefaltInputMetricName () { return this.defaltInputMetricName; }
    public long getDefaultInputColSeq () { return this.defaultInputColSeq; }
    public String getDefaultInputColName () { return this.defaultInputColName; }
    public boolean isSelfInherited () { return this.selfInherited; }
    public boolean waterMark () { return this.waterMark; }
    public long getMaxPrintCopies () { return this.maxPrintCopies; }
    public long getPrePrintPosition () { return this.prePrintPosition; }
    public long getManifestation () { return this.manifestation; }
    public String getDisplayFormat () { return this.displayFormat; }
    public boolean getSpellCheck () { return this.spellCheck; }
    public boolean getRichText () { return this.richText; }
    public String isMultirow () { return this.multirow; }

    /**
     * The only constructor overwrites every one of these row-backed fields, so these initial
     * values are never observed by callers.
     */
    private long infoletID = 0;
    private String colName = null;
    private long colSeq = -1;
    private long orderSeq = -1;
    private long type = -1;
    private String colLabel = null;
    private boolean editable = false;
    private long inputMetricID = 0;
    private long inputType = -1;
    private String inputValue = null;
    private String inputMetricName = null;
    private long displayColSeq = -1;
    private String displayColName = null;
    private long storedColSeq = -1;
    private String storedColName = null;
    private boolean required = false;
    private boolean caps = false;
    private boolean validate = false;
    private long fieldType = -1;

    private long defaultInputType = -1;
    private String defaultInputValue = null;
    private long defaltInputMetricId = 0;
    private String defaltInputMetricName = null;
    private long defaultInputColSeq = -1;
    private String defaultInputColName = null;
    private boolean selfInherited = false;
    private boolean waterMark = false;
    private long maxPrintCopies = -1;
    private long prePrintPosition = 0;
    private long manifestation = -1;
    private String displayFormat = null;
    private boolean spellCheck = false;
    private boolean richText = false;
    private String multirow = null;

    /**
     * Both stay null until the matching set method runs, and become "" if that query finds no
     * groups.
     */
    private String hiddenGroups = null;
    private String nonEditGroups = null;
}
