/*
 * Lays out report data as nested HashMaps for template substitution in text, CSV, XML and RTF
 * output, and picks the template file by format extension. doKind and doKindNoWrite fill the map
 * through the inherited buildReportData and Controller.addLabels, then doKindNonHtmlBasic picks
 * the extension. For those four formats, doKindNonHtmlBasicHm adds header rows, one or two data
 * sets with group header and footer rows, and report totals. doKind then substitutes the map into
 * the resolved template. The layout methods share the per-column groupBy and groupType arrays and
 * the inherited repDetails and reportType, and every cell text passes through doFormatProcessing
 * for the escaping its format needs.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.reports.Report;
import com.fendatix.systemi.client.reports.ReportColumn;
import com.fendatix.systemi.client.servlet.Substitutor;
import com.fendatix.systemi.interfaces.NLSHolder;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.util.SystemThread;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Reportskindnonhtmlbasic extends Reportskind {

    private static final String CLASS_ID = "Reportskindnonhtmlbasic";
    /**
     * Extensions appended to the template name by doKindNonHtmlBasic; HTML_EXT is the fallback for
     * any format other than text, CSV, XML or RTF.
     */
    public static final String HTML_EXT = ".html", TXT_EXT = ".txt", CSV_EXT = ".csv", XML_EXT = ".xml", RTF_EXT = ".rtf";
    /**
     * Map key under which each header and data cell records its position; header cells count from
     * 1 across all heading rows, data cells from 0 within a row.
     */
    public static final String HK_CELLNUM = "cellnum";
    public static final char[] dosArr = {'\n','\r','\f'},
            unixArr = {'\n'};
    /**
     * Built from the arrays above, so DOS_NEWLINE holds the three characters of dosArr in that
     * order and UNIX_NEWLINE a single line feed.
     */
    public static final String DOS_NEWLINE = new String(dosArr),
            UNIX_NEWLINE = new String(unixArr);
    /**
     * Characters stripped by doCsvRemove for CSV, XLS and RTF output; line feeds are not in the
     * set and stay in the text.
     */
    public static final char[] xmlEscapeArray = {'\r', '\f'};

    public Reportskindnonhtmlbasic() {
    }

    public Reportskindnonhtmlbasic(int rk) {
        super(rk);
    }


    /**
     * Convert ReportRequest object to Hashmap for template substitution
     *
     * @param aCon       Database connection from the pool
     * @param hmMain     the hashmap where the preprocessed data will be stored
     * @param sTemplate  the template file name
     * @param iFormat    the type of rendering desired for this report
     * @param locale     the preferred user locale
     * @return the preprocessed results in a hashmap or string
     * @throws ReportsrunException if building the report data fails
     */
	public String doKind(Connection aCon, HashMap hmMain, String sTemplate,
                         int iFormat, NLSHolder locale) throws ReportsrunException {
        // Data and labels must be in hmMain before layout, since doKindNonHtmlBasicHm reads
        // REPORT, REPORT_NAME and the HIDE_ flags from it.
        super.buildReportData(aCon, hmMain, false, locale, null);
        Controller.addLabels(this, locale.getLocale(), hmMain);
        // The inner call fills hmMain and returns the resolved template path before
        // doKindSubstitute runs, so substitution sees the fully laid-out map.
        return doKindSubstitute(hmMain, doKindNonHtmlBasic(hmMain, sTemplate, iFormat));
    }

    /**
     * Convert ReportRequest object to Hashmap for template substitution
     *
     * @param aCon       Database connection from the pool
     * @param hmMain     the hashmap where the preprocessed data will be stored
     * @param sTemplate  the template file name
     * @param iFormat    the type of rendering desired for this report
     * @param locale     the preferred user locale
     * @return the absolute path of the template file
     * @throws ReportsrunException if building the report data fails
     */
	public String doKindNoWrite(Connection aCon, HashMap hmMain,
                                String sTemplate, int iFormat, NLSHolder locale) throws ReportsrunException {
        super.buildReportData(aCon, hmMain, false, locale, null);
        Controller.addLabels(this, locale.getLocale(), hmMain);
        // Same preparation as doKind, but the caller receives only the template path, with hmMain
        // filled, and does any substitution itself.
        return doKindNonHtmlBasic(hmMain, sTemplate, iFormat);
    }


    /**
     * Take given template file name and append appropriate extension to it
     * and return absolute path of template file.
     *
     * @param hmMain    the hashmap where the preprocessed data has been stored
     * @param sTemplate the template file name
     * @param iFormatCmd the type of rendering desired for this report
     * @return the absolute path of the template file
     */
    private String doKindNonHtmlBasic(HashMap hmMain, String sTemplate,
                                      int iFormatCmd) {
        // Formats not matched below keep the HTML extension and leave hmMain without the layout
        // keys that doKindNonHtmlBasicHm adds.
        String sExt = HTML_EXT;
        switch (iFormatCmd) {
        case Reportskind.KIND_TEXT:
            {
                sExt = TXT_EXT;
                doKindNonHtmlBasicHm(hmMain, iFormatCmd);
            }
            break;
        case Reportskind.KIND_CSV:
            {
                sExt = CSV_EXT;
                doKindNonHtmlBasicHm(hmMain, iFormatCmd);
            }
            break;
        case Reportskind.KIND_XML:
            {
                sExt = XML_EXT;
                doKindNonHtmlBasicHm(hmMain, iFormatCmd);
            }
            break;
        case Reportskind.KIND_RTF:
            {
                sExt = RTF_EXT;
                doKindNonHtmlBasicHm(hmMain, iFormatCmd);
            }
            break;
        }

        // For example KIND_CSV with template "sales" passes "sales" and ".csv" to
        // resolveTemplatePath, which forms the absolute path.
        String sAbsTmpl = Reportskind.resolveTemplatePath(sTemplate, sExt);
        Logger.debug(CLASS_ID
                , "Absolute templateName being used :" + sAbsTmpl, null);
        return sAbsTmpl;
    }

    private String doKindSubstitute(HashMap aIn, String aTemplate) {
        // Uses the current thread's locale and time zone from SystemThread rather than the
        // NLSHolder passed to doKind, with false and null for the remaining options.
        String results = Substitutor.substitute(aTemplate, aIn, false,
                Controller.getProperties(), null,
                SystemThread.getInstance().getLocale().toString(),
                SystemThread.getInstance().getTimeZone());
        return results;
    }

    /**
     * Convert ReportRequest object to Hashmap for template substitution
     */
    private void doKindNonHtmlBasicHm(HashMap hmMain, int iFormatCmd) {
        Logger.debug(CLASS_ID, "Generating non html template data", null);
        // A missing REPORT entry, or one of another type, fails here or on the next line and is
        // rethrown by the catch block below as a RuntimeException.
        Report rep = (Report) hmMain.get("REPORT");
        List<ReportColumn> cols = rep.getColumns();
        try {
            // The name is escaped for the chosen format; when HIDE_REP_NAME is "YES" the key is
            // still set, to an empty string, so the template always finds it.
            if (!"YES".equals(hmMain.get("HIDE_REP_NAME"))) {
                hmMain.put(".REPORT_NAME", doFormatProcessing((String) (hmMain.get("REPORT_NAME")), iFormatCmd));
            } else {
                hmMain.put(".REPORT_NAME", "");
            }

            // The flag starts true and is cleared only when HIDE_GROUP_SUMMARY is "YES"; while
            // true, grouping layout runs and columns matching the skip test in layoutHeader and
            // layoutDataSet are left out.
            boolean hideGroupSummary = true;
            int[] groupBy = rep.getGroupByArr();
            int[] groupType = rep.getGroupTypeArr();
            // Runs before the arrays reach the layout methods, which read groupBy and groupType by
            // column index.
            Reportskind.normalizeGroupTypes(groupBy, groupType);
            if ("YES".equals(hmMain.get("HIDE_GROUP_SUMMARY"))) {
                hideGroupSummary = false;
            }
            // Copied into hmMain so the top-level template keys include the parameter
            // substitutions; layoutHeader also copies them into each header cell.
            HashMap hmParamSubstitutionHm = rep.getParams().getParamSubstitutionHm();
            //add all substitution hashmaps for current hashmap
            hmMain.putAll(hmParamSubstitutionHm);

            // adding the reports columns
            List columns = repDetails.exportColWidths;
            List<ReportColumn> columnDetails = cols;
            ArrayList<ArrayList<String>> colHeadings = repDetails.getExportHdg();
            // The first heading row also supplies the labels for group header rows; it is null
            // only when there are no headings.
            List<String> groupByHdgs = (colHeadings == null ? null : colHeadings.get(0));

            if (!"YES".equals(hmMain.get("HIDE_REP_HEADER"))) {
                layoutHeader(hmMain, colHeadings, iFormatCmd, hmParamSubstitutionHm, groupBy, groupType, reportType, hideGroupSummary);
            }
            // Room for two data sets; the second slot stays null when there is no second data set.
            HashMap[] displaySets = new HashMap[2];

            ArrayList<ArrayList<String>> dataAL = repDetails.getExportData2d_1();
            ArrayList totalData = repDetails.reportTotal;
            // A non-empty export timestamp switches on per-set titles for both data sets.
            boolean hasDatelabels = (repDetails.getExportTimestamp_2().length() > 0);


            HashMap displaySetHM = layoutDataSet(dataAL, columns,
                    iFormatCmd, columnDetails, repDetails.groupByVec2d_1,
                    hideGroupSummary, groupBy, groupType, groupByHdgs,
                    reportType);

            if (!"YES".equals(hmMain.get("HIDE_REP_TOTALS"))) {
                // Totals go into the first data set's map under REPORT_FOOTER, not into hmMain.
                layoutTotals(displaySetHM, cols, totalData, groupType);
            }

            if (hasDatelabels) {
                HashMap dateHM = new HashMap();
                dateHM.put(".SET_TITLE", repDetails.getExportDataLabel_1());
                displaySetHM.put("DISPLAY_SET_TITLE", dateHM);
            }
            displaySets[0] = displaySetHM;

            ArrayList<ArrayList<String>> dataAL_2 = repDetails.getExportData2d_2();

            if (dataAL_2 != null) {
                HashMap displaySetHM_Second = null;
                // The second set gets an empty group list, so layoutDataSet lays it out without
                // group header or footer rows, and no totals are added to it.
                displaySetHM_Second = layoutDataSet(dataAL_2,
                        columns, iFormatCmd, columnDetails,
                        new ArrayList(),
                        hideGroupSummary, groupBy, groupType,
                        groupByHdgs, reportType);

                if (hasDatelabels) {
                    HashMap dateHM = new HashMap();
                    dateHM.put(".SET_TITLE", repDetails.getExportDataLabel_2());
                    displaySetHM_Second.put("DISPLAY_SET_TITLE", dateHM);
                }
                displaySets[1] = displaySetHM_Second;
            }

            hmMain.put("DISPLAY_SETS", displaySets);
            // hmMain is stored inside itself, not as a copy, so this entry sees every key set on
            // hmMain.
            hmMain.put("REPORT_DETAILS", hmMain);
            Logger.debug(CLASS_ID
                    , "-doKindNonHtmlBasicHm- finished loading data table...  ", null);
        } catch (Exception e) {
            Logger.error(CLASS_ID,
                    "-doKindNonHtmlBasicHm- Exception... " + e.getMessage(), e);
            // Every layout failure, including a missing REPORT, reaches the caller as an unchecked
            // exception rather than ReportsrunException.
            throw new RuntimeException("-doKindNonHtmlBasicHm- failed to lay out report data", e);
        }
    }

    /**
     * Builds up a hashmap for the report header and adds it to the main hashmap
     */
    private static void layoutHeader(HashMap rootMap,
                                     List headingVec, int formatCmd,
                                     HashMap paramSubstitutionHm,
                                     int[] groupBy, int[] groupType, int rt,
                                     boolean hideGroupSummary) {

        int globalHeadingNo = 0;
        HashMap[] headerRowsArr = new HashMap[headingVec.size()];
        Logger.debug(CLASS_ID, "-layoutDataSet- Adding column headings to the report", null);
        for (int i = 0; i < headingVec.size(); i++) {
            List singleHeading = (List) headingVec.get(i);
            HashMap[] aRowArr = new HashMap[singleHeading.size()];
            for (int j = 0; j < singleHeading.size(); j++) {
                // The counter grows for skipped cells too and never resets between rows, so two
                // rows of three cells get numbers 1 to 3 and 4 to 6 even when a cell is skipped.
                globalHeadingNo++;
                if (rt != 2 && hideGroupSummary && groupBy[j] > 0 &&
                        groupType[j] == 3) {
                } else {
                    HashMap aMapCol = new HashMap();
                    String colHeading = (String) singleHeading.get(j);
                    colHeading = doFormatProcessing(colHeading, formatCmd);
                    aMapCol.put(".USER_NAME", colHeading);
                    aMapCol.put(HK_CELLNUM, String.valueOf(globalHeadingNo));
                    aMapCol.putAll(paramSubstitutionHm);
                    aRowArr[j] = aMapCol;
                }
            }
            HashMap aRowHm = new HashMap();
            aRowHm.put("AROW", aRowArr);
            headerRowsArr[i] = aRowHm;
        }
        HashMap headerHm = new HashMap();
        headerHm.put("HEADER_ROW", headerRowsArr);
        rootMap.put("HEADER_INFO", headerHm);
    }

    /**
     * Builds up a hashmap for a set of data and adds it to the main hashmap
     *
     * @param theData - a 2 dimensional array/list that contains cell data
     */
    private static HashMap layoutDataSet(ArrayList theData, List paramVector,
                                         int formatCmd, List columnDetailsVec,
                                         List groupByVec, boolean hideGroupSummary, int[] groupBy, int[] groupType, List groupByHdgs, int reportType) {

        int[][] groupByRows = null;
        int[][] groupByColumnIndexes = null;
        List groupByAggrIndexes = null;
        boolean groupingExists = false;
        boolean hideRepeats = false;

        // Grouping is worked out only when hideGroupSummary is true and there is at least one
        // group level; the second data set, given an empty list, never enters this branch.
        if (hideGroupSummary && groupByVec != null && groupByVec.size() > 0) {
            groupByRows = Reportskind.getGroupByRowsCount(groupByVec);
            groupByColumnIndexes = Reportskind.getGroupByColumnIndexes(groupBy, groupByVec.size());
            groupByAggrIndexes = Reportskind.getGroupByAggrIndexes(columnDetailsVec, groupType);
            groupingExists = true;
            // Repeated group values are blanked only for CSV and RTF; text and XML keep every
            // value in every row.
            if (formatCmd == Reportskind.KIND_CSV ||
                    formatCmd == Reportskind.KIND_RTF) {
                hideRepeats = true;
            }
        }

        Logger.debug(CLASS_ID
                , "-layoutDataSet- Adding report rows", null);

        ArrayList rowsArrList = new ArrayList(theData.size());

        // Rows are numbered from 1 for the grouping helpers (rowNo + 1); a null row is skipped but
        // still takes its number, so later rows keep the numbering of theData.
        for (int rowNo = 0; rowNo < theData.size(); rowNo++) {
            ArrayList rowVec = (ArrayList) theData.get(rowNo);
            if (rowVec == null) {
                continue;
            }
            HashMap[] aRowArr = new HashMap[rowVec.size()];
            if (hideRepeats) {
                // Runs before the cells are copied, so blanked values are what reach both the
                // output cells and the group header that addGroupByHeaderRows reads from the same
                // row.
                Reportskind.hideRepeatColumns(rowNo + 1, rowVec, groupByRows, groupByColumnIndexes, groupType);
            }
            if (groupingExists) { // Add group by header row at needed.
                // Group header rows go into the list ahead of the row they introduce; footer rows
                // for groups ending here go after it.
                addGroupByHeaderRows(rowsArrList, groupByRows, theData,
                        rowNo + 1, groupBy, groupType, groupByHdgs);
            }
            //Putting data into the row hashmap
            for (int j = 0; j < rowVec.size(); j++) {
                String cellData = (String) rowVec.get(j);
                cellData = doFormatProcessing(cellData, formatCmd);
                // Same skip test as in layoutHeader, leaving a null slot in the row array; the
                // cell is escaped before the test but then dropped.
                if (reportType != 2 && hideGroupSummary && groupBy[j] > 0 &&
                        groupType[j] == 3) {
                } else {
                    HashMap aMapCol = new HashMap(3);
                    aMapCol.put(".TABLE_DATA", cellData);

                    // The cell map holds a reference to itself under CONTEXT_SENS_OFF.
                    aMapCol.put("CONTEXT_SENS_OFF", aMapCol);
                    // Data cells are numbered from 0 within the row, unlike header cells, which
                    // count from 1 across all heading rows.
                    aMapCol.put(HK_CELLNUM, String.valueOf(j));
                    aRowArr[j] = aMapCol;
                }
            }
            HashMap aRowHm = new HashMap(1);
            aRowHm.put("AROW", aRowArr);
            HashMap[] v = new HashMap[1];
            HashMap rowHM = new HashMap();
            rowHM.put("MAIN_ROW", aRowHm);
            v[0] = rowHM;
            // Each list entry is a map whose single key tells the template the row kind: MAIN_ROW
            // here, GROUP_HEADER_ROW or GROUP_ROW from the helpers.
            rowsArrList.add(rowHM);
            if (groupingExists) { // Add group by rows at needed.
                addGroupByRows(rowsArrList, groupByRows, groupByVec,
                        rowNo + 1, groupByColumnIndexes, groupByAggrIndexes, paramVector.size(),
                        groupBy, columnDetailsVec);
            }
        }
        HashMap rowHM = new HashMap();
        // layoutTotals and doKindNonHtmlBasicHm may later add REPORT_FOOTER and DISPLAY_SET_TITLE
        // to this same map.
        rowHM.put("DISPLAY_ROWS_HM", rowsArrList);
        return rowHM;
    }

    /**
     * For each group level from index 0 upward, adds a GROUP_HEADER_ROW entry when
     * getGroupSetIndex finds the row in that level's row list. The row starts with one empty map
     * per lower-index level, then one cell per column whose groupBy equals level plus one and
     * groupType is 3, holding that column's value in this data row and its heading label. Example:
     * at level 1 with only column 2 matching, AROW is an empty map followed by column 2's value
     * and heading.
     */
    private static void addGroupByHeaderRows(ArrayList currentRows,
                                             int[][] groupByRows, ArrayList theData, int rowNo, int[] groupBy, int[] groupType, List groupByHdgs) {
        for (int i = 0; i < groupByRows.length; i++) {
            if (Reportskind.getGroupSetIndex(rowNo, false, groupByRows[i]) != -1) {
                Logger.debug(CLASS_ID
                        , "Adding group header at " + rowNo, null);
                // rowNo is 1-based here, hence the minus one to reach the list entry.
                ArrayList rowVec = (ArrayList) theData.get(rowNo - 1);
                ArrayList groupHeaderRows = new ArrayList();
                ArrayList groupDataHeaderVec = new ArrayList();
                for (int k = 0; k < i; k++) {
                    groupDataHeaderVec.add(new HashMap());
                }
                for (int k = 0; k < groupBy.length; k++) {
                    if (groupBy[k] == i + 1 && groupType[k] == 3) {
                        HashMap hHM = new HashMap();
                        hHM.put(".TABLE_DATA", rowVec.get(k));
                        hHM.put("GROUP_LABEL", groupByHdgs.get(k));
                        groupDataHeaderVec.add(hHM);
                    }
                }
                HashMap aRowHm = new HashMap();
                aRowHm.put("AROW", groupDataHeaderVec);
                groupHeaderRows.add(aRowHm);

                HashMap groupHeaderHm = new HashMap();
                groupHeaderHm.put("GROUP_HEADER_ROW", groupHeaderRows);
                currentRows.add(groupHeaderHm);
            }
        }
    }

    /**
     * Builds REPORT_FOOTER from the first entry of reportTotal, a flat list of values read in
     * column order and, within a column, in the order sum, count, average, maximum, minimum for
     * each aggregate the column enables. Each value goes to the column's position with groupType 3
     * columns discounted, stacking into up to five footer rows through addTotalFooterRow.
     */
    private static void layoutTotals(HashMap rootMap,
                                     List reportLabels, ArrayList reportTotal, int[] groupType) {

        // With no totals nothing is added, so the template finds no REPORT_FOOTER.
        if (reportTotal == null || reportTotal.size() < 1) {
            return;
        }
        ArrayList total = (ArrayList) reportTotal.get(0);
        ArrayList footerList = new ArrayList();
        HashMap blankCellHM = new HashMap();
        int totalIndex = 0;
        int groupCount = 0;
        for (int i = 0; i < reportLabels.size(); i++) {
            ReportColumn rColumn = (ReportColumn) reportLabels.get(i);
            if (groupType[i] == 3) {
                groupCount++;
            }
            // Example: groupType {3,0,0}, column 1 with sum and count, column 2 with sum. Column 1
            // maps to position 0, its sum in footer row 0 and its count in row 1; column 2's sum
            // lands in row 0 at position 1, using total values 0, 1 and 2 in that order.
            int index = i - groupCount;
            if (rColumn.isSumAggr()) {
                // totalIndex advances only for enabled aggregates, so the list must hold exactly
                // one value per enabled aggregate in this order or later columns read the wrong
                // value.
                addTotalFooterRow(footerList, index, rColumn.getSumLabel(), (String) total.get(totalIndex++), blankCellHM);
            }
            if (rColumn.isCountAggr()) {
                addTotalFooterRow(footerList, index, rColumn.getCountLabel(), (String) total.get(totalIndex++), blankCellHM);
            }
            if (rColumn.isAvgAggr()) {
                addTotalFooterRow(footerList, index, rColumn.getAvgLabel(), (String) total.get(totalIndex++), blankCellHM);

            }
            if (rColumn.isMaxAggr()) {
                addTotalFooterRow(footerList, index, rColumn.getMaxLabel(), (String) total.get(totalIndex++), blankCellHM);

            }
            if (rColumn.isMinAggr()) {
                addTotalFooterRow(footerList, index, rColumn.getMinLabel(), (String) total.get(totalIndex++), blankCellHM);

            }
        }
        int groupByColumnLength = 0;
        //Find out the actual group by columns
        for (int i = 0; i < groupType.length; i++) {
            if (groupType[i] == 3) {
                groupByColumnLength++;
            }
        }
        HashMap reportFooterHM = new HashMap();
        reportFooterHM.put("MAIN_ROW", footerList);
        // Stored on the data set map passed in, next to DISPLAY_ROWS_HM.
        rootMap.put("REPORT_FOOTER", reportFooterHM);
    }

    /**
     * Places a labelled value at position index in the first of at most five footer rows where
     * that position still holds the shared blank placeholder, creating rows and padding each AROW
     * list as needed. Placeholders are told apart from filled cells by identity, so every call on
     * one list must pass the same blankCellHM and it must never be filled. If all five rows are
     * taken at that position, the value is not placed.
     */
    private static void addTotalFooterRow(List list, int index, String label,
                                           String dataCell, HashMap blankCellHM) {
        for (int i = 0; i < 5; i++) {
            if (list.size() <= i) {
                list.add(new HashMap());
            }
            HashMap totalRowMap = (HashMap) list.get(i);
            List cellsVec = (List) totalRowMap.get("AROW");
            if (cellsVec == null) {
                cellsVec = new ArrayList();
                totalRowMap.put("AROW", cellsVec);
            }
            if (cellsVec.size() <= index) {
                // Padding keeps positions aligned: placing at index 2 in an empty row adds three
                // placeholders, and the last is then replaced.
                for (int j = cellsVec.size(); j <= index; j++) {
                    cellsVec.add(blankCellHM);
                }
            }
            HashMap cellHM = (HashMap) cellsVec.get(index);
            if (cellHM != blankCellHM) {
                continue;
            }
            cellHM = new HashMap();
            cellsVec.set(index, cellHM);
            cellHM.put("LABEL", label);
            cellHM.put(".TABLE_DATA", dataCell);
            break;
        }
    }

    /**
     * For each group whose row number in groupByRows equals this 1-based row, emits a GROUP_ROW
     * entry of footer rows, one per aggregate kind that produced cells, in the order sum, count,
     * average, maximum, minimum. Levels run from the last index down to 0, so footers for
     * higher-index levels come first when several close on the same row. The group's values come
     * from groupByVec.get(level).get(i).
     */
    private static void addGroupByRows(ArrayList currentRows,
                                       int[][] groupByRows, List groupByVec, int rowNo, int[][] groupByColumnIndexes, List groupByAggrIndexes, int columnCount, int[] groupBy, List columnDetailsVec) {
        for (int level = groupByRows.length - 1; level >= 0; level--) {
            ArrayList currentGroupRows = (ArrayList) groupByVec.get(level);
            for (int i = 0; i < groupByRows[level].length; i++) {
                if (groupByRows[level][i] == rowNo) {
                    // The first column index listed for the level receives the aggregate label.
                    int currentGroupByColumn = groupByColumnIndexes[level][0];
                    ArrayList rows = (ArrayList) currentGroupRows.get(i);
                    HashMap[] sumFooterVec = null, countFooterVec = null, avgFooterVec = null, maxFooterVec = null, minFooterVec = null;
                    // Entry 0 of the group's value list is skipped; entry j pairs with
                    // groupByAggrIndexes.get(j - 1), an int pair of aggregate kind (0 to 4,
                    // switched on below) and target column position.
                    for (int j = 1; j < rows.size(); j++) {
                        String groupRowValue = (String) rows.get(j);
                        int[] groupByInfo = (int[]) groupByAggrIndexes.get(j - 1);
                        ReportColumn columnDetails = null;
                        // Finds the column whose position among columns without groupType 3 equals
                        // the target; the post-increment only runs for such columns because &&
                        // short-circuits. If none matches, the last column's details are used.
                        for (int k = 0, columnIndexIgnoringGroups = 0; k < columnCount; k++) {
                            columnDetails = (ReportColumn) columnDetailsVec.get(k);
                            if (columnDetails.getGroupType() != 3 && (columnIndexIgnoringGroups++) == groupByInfo[1]) {
                                break;
                            }
                        }
                        // A fresh empty map per value; createGroupFooterHms uses it only as the
                        // placeholder when it first creates a kind's array.
                        HashMap hashMap = new HashMap();
                        switch (groupByInfo[0]) {
                            case 0:
                                sumFooterVec = createGroupFooterHms(
                                        columnCount, groupBy, level, currentGroupByColumn, sumFooterVec, groupRowValue,
                                        groupByInfo, hashMap, columnDetails.getSumLabel());
                                break;
                            case 1:
                                countFooterVec = createGroupFooterHms(
                                        columnCount, groupBy, level, currentGroupByColumn, countFooterVec, groupRowValue,
                                        groupByInfo, hashMap, columnDetails.getCountLabel());
                                break;
                            case 2:
                                avgFooterVec = createGroupFooterHms(columnCount,
                                        groupBy, level, currentGroupByColumn, avgFooterVec, groupRowValue, groupByInfo,
                                        hashMap, columnDetails.getAvgLabel());
                                break;
                            case 3:
                                maxFooterVec = createGroupFooterHms(columnCount,
                                        groupBy, level, currentGroupByColumn, maxFooterVec, groupRowValue, groupByInfo,
                                        hashMap, columnDetails.getMaxLabel());
                                break;
                            case 4:
                                minFooterVec = createGroupFooterHms(columnCount,
                                        groupBy, level, currentGroupByColumn, minFooterVec, groupRowValue, groupByInfo,
                                        hashMap, columnDetails.getMinLabel());
                                break;
                        }
                    }

                    ArrayList groupByFooterRows = new ArrayList(5);
                    addGroupFooterRow(sumFooterVec, groupByFooterRows);
                    addGroupFooterRow(countFooterVec, groupByFooterRows);
                    addGroupFooterRow(avgFooterVec, groupByFooterRows);
                    addGroupFooterRow(maxFooterVec, groupByFooterRows);
                    addGroupFooterRow(minFooterVec, groupByFooterRows);
                    Logger.debug(CLASS_ID
                            , "-addGroupByRows- Adding " + groupByFooterRows
                            .size() + " aggr functions", null);
                    HashMap groupByFooterHm = new HashMap();
                    groupByFooterHm.put("GROUP_ROW", groupByFooterRows);
                    currentRows.add(groupByFooterHm);
                }
                // Only the first group at this level that matches the row is used; the scan of the
                // level stops there.
                if (groupByRows[level][i] == rowNo) {
                    break;
                }
            }
        }
    }

    private static void addGroupFooterRow(HashMap[] sumFooterVec,
                                           ArrayList groupByFooterRows) {
        if (sumFooterVec != null) {
            HashMap aRowHm = new HashMap();
            aRowHm.put("AROW", sumFooterVec);
            groupByFooterRows.add(aRowHm);
        }
    }

    /**
     * Fills and returns one footer row array for one aggregate kind, creating it on first use. A
     * target position of -1 returns the array unchanged, possibly null. On creation, columns with
     * groupBy below level + 1 get the placeholder, the group column gets the label, and other
     * slots stay null. Example: columnCount 3, groupBy {1,0,0}, level 0, label "Sum", target 2,
     * value "10" gives [label "Sum", placeholder, "10"].
     */
    private static HashMap[] createGroupFooterHms(int columnCount, int[] groupBy, int level, int currentGroupByColumn, HashMap[] hmArr, String groupRowValue, int[] groupByInfo, HashMap initblankCellHmValue, String label) {
        if (groupByInfo[1] == -1) {
            return hmArr;
        }
        if (hmArr == null) {
            hmArr = new HashMap[columnCount];
            for (int c = columnCount - 1; c >= 0; c--) {
                if (groupBy[c] < level + 1) {
                    hmArr[c] = initblankCellHmValue;
                }
            }
            HashMap hm = new HashMap();
            hm.put(".TABLE_DATA", label);
            hmArr[currentGroupByColumn] = hm;
        }
        if (currentGroupByColumn != groupByInfo[1]) {
            HashMap hm = new HashMap();
            hm.put(".TABLE_DATA", groupRowValue);
            hmArr[groupByInfo[1]] = hm;
        } else {
            // When the value belongs in the group column itself, it replaces the label text there,
            // prefixed with "Total :" and a tab.
            String oStr = "Total :  \t" + groupRowValue;
            hmArr[currentGroupByColumn].put(".TABLE_DATA", oStr);
        }
        return hmArr;
    }

    /**
     * Handle char substitution/escaping based on export format
     *
     * @param aString the string to manipulate
     * @param iCode   export format: CSV/TSV/XML/TXT/etc..
     * @return the processed string
     */
    private static String doFormatProcessing(String aString, int iCode) {
        // Examples: for CSV or XLS, a"b followed by a carriage return becomes a""b; RTF only
        // strips carriage returns and form feeds; text and unmatched formats pass through; XML
        // goes through HttpUtils.htmlEncode. The CSV, XLS and RTF paths call methods on the
        // string, so it must not be null there.
        switch (iCode) {
        case Reportskind.KIND_CSV:
        case Reportskind.KIND_XLS:
            return (doCsvRemove(doEscape(aString, '\"', "\"\""), xmlEscapeArray));
        case Reportskind.KIND_RTF:
            return (doCsvRemove(aString, xmlEscapeArray));
        case Reportskind.KIND_TEXT:
        return aString;
        case Reportskind.KIND_XML:
            return HttpUtils.htmlEncode(aString);
        default:
            return aString;
        }
    }

    /**
     * Takes a given string and escapes any character that happens to match the
     * escapeChar, by putting replacementString in its place.
     *
     * @param aString           the string to search/replace
     * @param escapeCharInt     character to find
     * @param replacementString string to use as replacement
     * @return The original string with the necessary replacements
     */
    private static String doEscape(String aString, int escapeCharInt, String replacementString) {
        // Copies the text between matches and puts the replacement in place of each match; with no
        // match the same string is returned. Example: escaping '"' with two quotes turns x"y" into
        // x""y"".
        if (aString.indexOf(escapeCharInt) != -1) {
            StringBuffer retVal = new StringBuffer();
            int startIndex = 0;
            int foundIndex = aString.indexOf(escapeCharInt, startIndex);
            while (foundIndex != -1) {
                retVal.append(aString.substring(startIndex, foundIndex));
                retVal.append(replacementString);
                // Resumes one past the match, so the inserted replacement is never rescanned.
                startIndex = foundIndex + 1;
                foundIndex = aString.indexOf(escapeCharInt, startIndex);
            }
            retVal.append(aString.substring(startIndex, aString.length()));
            return retVal.toString();
        }
        return aString;
    }


    /**
     * Takes a given string and escapes any character that happens to match the
     * escapeString, by putting replacementString in its place.
     *
     * @param aString           the string to search/replace
     * @param escapeString      String to find
     * @param replacementString string to use as replacement
     * @return The original string with the necessary replacements
     */
    private static String doEscape(String aString, String escapeString, String replacementString) {
        if (aString.indexOf(escapeString) != -1) {
            StringBuffer retVal = new StringBuffer();
            int startIndex = 0;
            int foundIndex = aString.indexOf(escapeString, startIndex);
            while (foundIndex != -1) {
                retVal.append(aString.substring(startIndex, foundIndex));
                retVal.append(replacementString);
                // Skips the whole match, so matches never overlap and the replacement is not
                // rescanned; replacing "aa" in "aaa" changes only the first two characters.
                startIndex = foundIndex + escapeString.length();
                foundIndex = aString.indexOf(escapeString, startIndex);
            }
            retVal.append(aString.substring(startIndex, aString.length()));

            Logger.debug(CLASS_ID
                    , "String after replacement is "
                    + retVal.toString(), null);

            return retVal.toString();
        }
        return aString;
    }


    /**
     * Copies each character not found in arr, so the result is never longer than the input; with
     * xmlEscapeArray a carriage return plus line feed becomes a lone line feed. The input must not
     * be null.
     */
    static String doCsvRemove(String first, char[] arr) {
        StringBuffer retVal = new StringBuffer(first.length());
        for (int i = 0; i < first.length(); ++i) {
            char curr = first.charAt(i);
            boolean copy = true;
            for (int j = 0; j < arr.length; ++j) {
                if (curr == arr[j]) {
                    copy = false;
                }
            }
            if (copy) {
                retVal.append(curr);
            }
        }
        return retVal.toString();
    }

}
