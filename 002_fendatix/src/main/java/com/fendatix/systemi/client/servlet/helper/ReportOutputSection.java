/*
 * Holds one report's section-visibility settings for a single output type. Instances come from a
 * database row or from the constructors. getOutputSectionsList has
 * ReportsDataLayer.readReportOutputSections feed a report's rows to a DataHandler callback. That
 * callback turns each row into an instance with createReportOutputSection and collects it.
 * findOutputSectionByOutputType then picks the entry for one output type from such a list. The
 * show flags keep the raw strings from the row and are never converted to booleans.
 */
package com.fendatix.systemi.client.servlet.helper;

import com.fendatix.systemi.client.reports.ReportsDataLayer;
import com.fendatix.systemi.sql.DataHandler;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReportOutputSection
{
    private static final String CLASS_ID = "ReportOutputSection";


    private int sequenceId;
    private int reportOutputType;
    private String showHistorySection;
    private String showFiltersSection;
    private String showSearchSection;
    private String showRelatedReportsSection;
    private String showRelatedFormsSection;

    /**
     * Leaves the ints at 0 and the strings null. createReportOutputSection relies on this before
     * assigning each field directly.
     */
    public ReportOutputSection()   {
    }

    public ReportOutputSection
        ( int        sequenceId
         ,int        reportOutputType
         ,String     showHistorySection
         ,String     showFiltersSection
         ,String     showSearchSection
         ,String     showRelatedReportsSection
         ,String     showRelatedFormsSection )
    {
        this.sequenceId                = sequenceId                  ;
        this.reportOutputType          = reportOutputType;
        this.showHistorySection        = showHistorySection        ;
        this.showFiltersSection        = showFiltersSection        ;
        this.showSearchSection         = showSearchSection         ;
        this.showRelatedReportsSection = showRelatedReportsSection ;
        this.showRelatedFormsSection   = showRelatedFormsSection   ;
    }

    public int getSequenceId() {
        return sequenceId;
    }

    public void setSequenceId(int sequenceId) {
        this.sequenceId = sequenceId;
    }

    public String getShowFiltersSection () {
        return this.showFiltersSection;
    }

    public void setShowFiltersSection
        ( String showFiltersSection )
    {
        this.showFiltersSection = showFiltersSection ;
    }

    public String getShowHistorySection () {
        return this.showHistorySection;
    }

    public void setShowHistorySection
        ( String showHistorySection )
    {
        this.showHistorySection = showHistorySection  ;
    }

    public String getShowRelatedFormsSection () {
        return this.showRelatedFormsSection;
    }

    public void setShowRelatedFormsSection
        ( String showRelatedFormsSection )
    {
        this.showRelatedFormsSection = showRelatedFormsSection   ;
    }

    public String getShowRelatedReportsSection () {
        return this.showRelatedReportsSection;
    }

    public void setShowRelatedReportsSection
        ( String showRelatedReportsSection )
    {
        this.showRelatedReportsSection = showRelatedReportsSection ;
    }

    public int getReportOutputType() { return this.reportOutputType; }

    public void setReportOutputType(int reportOutputType)
    { this.reportOutputType = reportOutputType;}
           
    public String getShowSearchSection () {
        return this.showSearchSection;
    }

    public void setShowSearchSection (String showSearchSection )
    {
        this.showSearchSection = showSearchSection  ;
    }

    /**
     * Prints all seven fields in a fixed order, and a null flag prints as "null".
     */
    public String toString () {
        return "sequenceId :" + this.sequenceId + ", reportOutputType :" + this.reportOutputType +
                ", showHistorySection :" + this.showHistorySection +
                ", showFiltersSection :" + this.showFiltersSection +
                ", showSearchSection :" + this.showSearchSection +
                ", showRelatedReportsSection :" + this.showRelatedReportsSection +
                ", showRelatedFormsSection :" + this.showRelatedFormsSection;
    }

    /**
     * Returns a raw List holding only ReportOutputSection objects, in the order the data layer
     * delivers rows. The list is empty when the report has none, because emptyResult ignores its
     * reason.
     */
    public static List getOutputSectionsList(Connection con, long reportId) throws SQLException {
        // Declared final so the anonymous handler below can capture it and add rows to it.
        final List outputSections = new ArrayList();
        ReportsDataLayer.readReportOutputSections(con, reportId, new DataHandler() {
            public boolean processRow(ResultSet rs) throws SQLException {
                ReportOutputSection os = createReportOutputSection(rs);
                outputSections.add(os);
                return true;
            }
            public void emptyResult(String reason) {
            }
        });
        return outputSections;
    }

    /**
     * Reads the current row without moving the cursor, so the caller controls iteration. An SQL
     * NULL in either int column becomes 0, as JDBC getInt returns.
     */
    public static ReportOutputSection createReportOutputSection(ResultSet rs) throws SQLException{
        ReportOutputSection os = new ReportOutputSection();
        os.sequenceId = rs.getInt("SEQUENCE_ID");
        os.reportOutputType = rs.getInt("REPORT_OUTPUT_TYPE");
        os.showHistorySection = rs.getString("SHOW_HISTORY_SECTION");
        os.showFiltersSection = rs.getString("SHOW_FILTERS_SECTION");
        os.showSearchSection = rs.getString("SHOW_SEARCH_SECTION");
        os.showRelatedReportsSection = rs.getString("SHOW_REL_REPORTS_SECTION");
        os.showRelatedFormsSection = rs.getString("SHOW_REL_FORMS_SECTION");
        return os;
    }


    /**
     * Scans the list in order and returns the first entry whose output type matches, so with types
     * 1, 2, 2 and an outputType of 2 the first type-2 entry wins. It returns null for an empty
     * list or no match. Every element must be a ReportOutputSection, or the cast throws
     * ClassCastException.
     */
    public static ReportOutputSection findOutputSectionByOutputType(int outputType, List outputSections){
        Iterator it = outputSections.iterator();
        while (it.hasNext()) {
            ReportOutputSection current_os = (ReportOutputSection) it.next();
            if (current_os.reportOutputType==outputType) return current_os;
        }
        return null;
    }
}
