package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.reports.Report;
import com.fendatix.systemi.client.reports.ReportColumn;
import com.fendatix.systemi.client.servlet.Substitutor;
import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.interfaces.NLSHolder;
import com.fendatix.systemi.mail.MailAttachment;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.FileDownloadHelper;
import com.fendatix.util.HttpUtils;

import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Parent kind class to layout basic HTML
 * 
 */
public class Reportskindhtmlbasic extends Reportskind
{
    public static final String SORT_DIR_DESC = "DESC";

    public static final String SORT_DIR_ASC = "ASC";

    private static final String CLASS_ID = "Reportskindhtmlbasic";

    /* CONSTANTS FOR I18N MESSAGES */
    public static final String ERR_MSG_ERROR = "ERR_MSG_ERROR";
    public static final String ERR_MSG_ALL_COLS_HIDDEN = 
                                        "ERR_MSG_ALL_COLS_HIDDEN";

    public static final String DEFAULT_NUM_COLOR = "#000000";

    public static final String DATA_CELL = "class=\"reportBody\"";
    public static final String VERT_INDEX = "class=\"vertIndex\"";
    public static final String HORI_INDEX = "class=\"horiIndex\"";
    public static final String ROW_TOTAL = "class=\"rowTotal\"";
    public static final String COL_TOTAL = "class=\"colTotal\"";
    public static final String ROW_TOTAL_LABEL = "class=\"rowTotalLabel\"";
    public static final String COL_TOTAL_LABEL = "class=\"colTotalLabel\"";

    /* HashMap Keys */

    public static final String HK_CELLNUM = "cellnum";
    public static final String HK_CONTEXT_SENS_ON = "CONTEXT_SENS_ON";
    public static final String HK_DISPLAY_SET_NUM = "DISPLAY_SET_NUM";
    public static final String HK_INSTANCE_REC_NUM = "INSTANCE_REC_NUM";
    public static final String HK_COL_SEQ = "COL_SEQ";
    public static final String HK_ALIGN = "ALIGN";

    public static final String HK_NUM_COLOR = "NUM_COLOR";
    public static final String HK_NE_FILL_COLOR = ".FILL_COLOR";
    public static final String HK_COL_WIDTH = "COL_WIDTH";
    public static final String HK_HROW = "HROW";
    public static final String HK_ROWNUM = "rownum";
    public static final String HK_BODY_COLSPAN = "BODY_COLSPAN";
    public static final String HK_BODY_COLSPAN_PAD = "BODY_COLSPAN_PAD";

    public static final String HK_BODY_COLSPAN_BORDER = "BODY_COLSPAN_BORDER";
    public static final String HK_BODY_COLSPAN_PAD_BORDER = 
                                            "BODY_COLSPAN_PAD_BORDER";

    public static final String HK_USER_ORDER_COL_SEQ = "USER_ORDER_COL_SEQ";
    public static final String HK_RUNTIME_SORT_DIR = "RUNTIME_SORT_DIR";

    public static final String HK_SORT_IMAGE_DIR = "SORT_IMAGE_DIR";

    public static final String HK_RUNTIME_SORT = "RUNTIME_SORT";

    public static final String HK_SORT_LINK = "SORT_LINK";
    public static final String HK_ALIGN_HDG = "ALIGN_HDG";

    public static final String HK_ERROR_FORM = "ERROR_FORM";
    public static final String HK_PAGE_TOTAL = "PAGE_TOTAL";
    public static final String HK_PAGE_FOOTER = "PAGE_FOOTER";
    public static final String HK_SET_TITLE = "SET_TITLE";

    public static final String HK_GROUP_HEADER_ROW = "GROUP_HEADER_ROW";
    public static final String HK_GROUP_ROW = "GROUP_ROW";
    public static final String HK_GROUP_EMPTY_ROW = "GROUP_EMPTY_ROW";
    public static final String HK_NE_CELL_CLASS = ".CELL_CLASS";
    public static final String HK_COLS_TOTAL_LABEL = "COLS_TOTAL_LABEL";
    public static final String HK_HORI_INDEX = "HORI_INDEX";
    public static final String HK_VERT_INDEX = "VERT_INDEX";
    public static final String HK_COL_TOTAL_CELL = "COL_TOTAL_CELL";
    public static final String HK_ROW_TOTAL_CELL = "ROW_TOTAL_CELL";

    public static final String HK_REPORT_ID = "REPORT_ID";
    public static final String HK_METRIC_ID = "METRIC_ID";
    public static final String HK_INSTANCE_ID = "INSTANCE_ID";
    public static final String HK_INSTANCE_ID_2 = "INSTANCE_ID_2";
    public static final String HK_SELSTR = "SELSTR";
    public static final String HK_METRIC_VIEW = "METRIC_VIEW";
    public static final String HK_REP_MODE = "REP_MODE";
    public static final String HK_ENTERPRISE_ID = "ENTERPRISE_ID";
    public static final String HK_PAGEL = "pagel";
    public static final String HK_PAGEU = "pageu";
    public static final String HK_PARAMETERS_FOR_REQ = "PARAMETERS_FOR_REQ";
    public static final String HK_RUNTIME_SORT_COL_SEQ = 
                                            "RUNTIME_SORT_COL_SEQ";

    public static final String HK_REP_ACTION = "REP_ACTION";

    // This is not a string constant from the templates, but it is a common
    // constant that signals that the request for a particular table
    // was made from the Zaplet
    public static final String HK_REQ_FROM_ZAPLET = "reqFromZaplet";

    protected boolean reportScreen = false;

    /* Constants for In Line viewing of Images in Reports */

    public static final String AHREF_PREFIX = "<A href=\"javascript:viewImage(";
    public static final String AHREF_POSTFIX = ")\">";

    public static final String AHREF_END = "</A>";

    public static final String IMG_PREFIX = "<img src=\"";
    public static final String IMG_END = "\" border=0 width=30 height=30>";

    /* Constants for In Line viewing of Documents in Reports */

    public static final String DOWNLOAD_PREFIX = 
                        "<A href=\"javascript:getDocument(";
    public static final String DOWNLOAD_POSTFIX = ")\">";

    public static final String DOWNLOAD_END = "</A>";

    // The document repository where the files are stored/retrieved
    static DocRepository docRepository = (DocRepository) Controller.getComponent(
        Controller.getProperties().getProperty(
                "REPOSITORY_MANAGER",
                "File Doc Repository"));

    /**
     * Constructor.
     */
    public Reportskindhtmlbasic()
    {
        this.reportScreen = false;
    }

    /**
     * Constructor, initializes the report kind member variable
     * 
     * @param kind
     *            The kind of report
     */
    public Reportskindhtmlbasic(int kind)
    {
        super(kind);
        this.reportScreen = false;
    }

    /**
     * Builds up the report data and lays it out in HTML
     * 
     * @param conn The database connection
     * @param hmapAllSections HashMap containing template substitution values
     * @param template Template name
     * @param nlsHolder NLS holder containing locale and time zone info
     * @return Layed out HTML
     * @throws ReportsrunException
     */
    public String doKind(Connection conn, HashMap hmapAllSections,
            String template, NLSHolder nlsHolder)
    throws ReportsrunException
    {
        super.buildReportData(conn, hmapAllSections, true, nlsHolder, null);
        return doKindHtmlBasic(hmapAllSections, template, nlsHolder);
    }

    /**
     * Lays out report data in HTML
     * 
     * @param hmapAllSections HashMap to put translated NLS keys
     * @param templateName The template
     * @param nlsHolder NLS holder containing locale and time zone info
     * @return Formatted HTML output 
     */
    public String doKindHtmlBasic(HashMap hmapAllSections,
            String templateName, NLSHolder nlsHolder)
    {
        String extension = ".html";
        Controller.addLabels(this, nlsHolder.getLocale(), hmapAllSections);

        doKindHtmlBasicHm(hmapAllSections);
        String html = Substitutor.substitute(Reportskind.resolveTemplatePath(
                templateName, extension), hmapAllSections, false, 
                Controller.getProperties(), null, 
                nlsHolder.getLocale() != null 
                        ? nlsHolder.getLocale().toString() : null, 
                nlsHolder.getTimeZone());

        return html;
    }

    /**
     * Constructs and populates an HMapSection for a report.
     * 
     * @param hmapAllSections
     *            the object containing all the report data, includes report
     *            header info, column headings and the report data string
     *            contains the HTML tags for formatting
     */
    protected void doKindHtmlBasicHm(HashMap hmapAllSections)
    {
        boolean isErrorForm = false;

        // Build status 2 means the report could not be built completely
        if (((Integer) hmapAllSections.get("REPORT_BUILD_STATUS"))
                .intValue() == 2)
        {
            hmapAllSections = fixForIncompleteReport(hmapAllSections);
            isErrorForm = true;
        }

        Report rep = (Report) hmapAllSections.get("REPORT");
        List listRepCols = rep.getColumns();
        try
        {
            int[] widthsArr = scaleColumnWidthsToPixels(
                                    repDetails.getExportColWidths());

            int[] groupByArr = rep.getGroupByArr();
            int[] groupTypeArr = rep.getGroupTypeArr();
            Reportskind.normalizeGroupTypes(groupByArr, groupTypeArr);

            int minTableWidth = 750;

            int cellSpacing = 10;
            int tableBorderSize = 4;
            int tablePadding = 5;
            int tableTotalWidth = 0;
            int numOfCols = widthsArr.length;

            for (int i = 0; i < widthsArr.length; i++)
            {
                // Report type 2 is a cross tab; group type 3 hides a column
                if (this.reportType != 2)
                {
                    if (groupTypeArr[i] != 3)
                        tableTotalWidth += widthsArr[i];
                    else
                        numOfCols--;
                }
                else
                    tableTotalWidth += widthsArr[i];
            }

            int tableWidth = (tablePadding * 2)
                             + tableTotalWidth 
                             + (tableBorderSize * 2) 
                             + ((numOfCols - 1) * 2 * cellSpacing);

            if (tableWidth < minTableWidth)
            {
                int extraWidth = minTableWidth - tableWidth;
                tableWidth = minTableWidth;

                for (int i = 0; i < widthsArr.length; i++)
                {
                    int columnWidthIncrement = ((extraWidth * widthsArr[i]) / 
                                                                tableTotalWidth);
                    widthsArr[i] += columnWidthIncrement;
                }
            }

            int bodyColSpan = (numOfCols) * 3;
            int bodyColSpanBorder = (numOfCols) * 4;

            String bodyColSpanStrBorder = String.valueOf(bodyColSpanBorder);
            String bodyColSpanStr = String.valueOf(bodyColSpan);
            String bodyColSpanStrPad = String.valueOf(bodyColSpan - 2);
            String timestamp2Str = "";

            if (!isErrorForm
                    && "YES".equals(hmapAllSections.get("METRIC_INACTIVE")))
            {
                Logger.info(CLASS_ID, "One of the infolet was found inactive", null);
                timestamp2Str = "  (One or more report infolets are inactive)" ;
            }

            String displayTimeLine = "vs.";

            String timestamp2 = repDetails.getExportTimestamp_2();
            if (timestamp2 == null || timestamp2.length() == 0)
                displayTimeLine = "";

            hmapAllSections.put("TIMESTAMP_1", 
                                    repDetails.getExportTimestamp_1());
            hmapAllSections.put("TIMESTAMP_2", 
                            (timestamp2 == null ? "" : timestamp2) + timestamp2Str);
            hmapAllSections.put("TIMESTAMP_VS", displayTimeLine);
            hmapAllSections.put("TABLE_WIDTH", "" + tableWidth);
            hmapAllSections.put(HK_BODY_COLSPAN, bodyColSpanStr);
            hmapAllSections.put(HK_BODY_COLSPAN_PAD, bodyColSpanStrPad);

            hmapAllSections
                    .put(HK_BODY_COLSPAN_BORDER, bodyColSpanStrBorder);

            HashMap hmParamInfo = rep.getParams().getParamSubstitutionHm();
            hmapAllSections.putAll(hmParamInfo);

            // An incomplete report only shows the minimal information above
            if (isErrorForm)
            {
                Logger.info(CLASS_ID,
                        "Error occrued while generating the report. Showing minimal report",
                        null);
                return;
            }
            
            ArrayList listHeader = repDetails.getExportHdg();
            List cellAlignList = repDetails.cellAlign;

            List colSeqNosInUserOrder = repDetails.colSeqNosInUserOrder;

            int[] htmlEncodingTypeArr = getHtmlEncoding(listRepCols);

            layoutHeader(hmapAllSections, listHeader, widthsArr, 
                    colSeqNosInUserOrder, cellAlignList, isErrorForm, 
                    hmParamInfo, groupTypeArr, listRepCols);

            HashMap[] hmapDataSets = new HashMap[2];
            ArrayList arrListReportCols = null;

            if (listHeader != null)
            {
                arrListReportCols = (ArrayList) listHeader.get(0);
            }

            HashMap hmapDataSet1 = new HashMap();
            boolean twoSetsOfData = repDetails.isTwoSetsOfData();
            StringBuffer dataSetContinuedLabel1 = 
                    new StringBuffer(Boolean.FALSE.toString());
            StringBuffer sbSetTitle = new StringBuffer(repDetails
                    .getExportDataLabel_1());
            hmapDataSet1.put("DISPLAY_ROWS_HM", layoutDataSet(
                    repDetails.getExportData2d_1(),
                    hmapAllSections, 
                    widthsArr, 
                    repDetails.cellAlign, 
                    bodyColSpan, 
                    twoSetsOfData,
                    dataSetContinuedLabel1, 
                    sbSetTitle, 
                    1,
                    repDetails.reportColorArray, 
                    repDetails.instanceRecNums_1, 
                    htmlEncodingTypeArr,
                    repDetails.groupByVec2d_1, 
                    groupByArr, 
                    groupTypeArr, 
                    arrListReportCols, 
                    listRepCols));

            if (((this.reportType == 1) || (this.reportType == 4))
                    && !twoSetsOfData)
            {
                layoutReportTotals(hmapDataSet1, listRepCols, repDetails.reportTotal,
                        widthsArr, cellAlignList, groupTypeArr);
            }

            if (twoSetsOfData
                    && dataSetContinuedLabel1.toString().equals(Boolean.TRUE.toString()))
            {
                HashMap tmpHm = new HashMap();
                tmpHm.put(HK_BODY_COLSPAN, bodyColSpanStr);
                tmpHm.put(HK_BODY_COLSPAN_BORDER, bodyColSpanStrBorder);
                tmpHm.put(HK_SET_TITLE, sbSetTitle.toString());
                hmapDataSet1.put("DISPLAY_SET_TITLE", tmpHm);
            }

            hmapDataSets[0] = hmapDataSet1;

            HashMap hmapDataSet2 = null;

            if (twoSetsOfData)
            {
                hmapDataSet2 = new HashMap();
                StringBuffer dataSetContinuedLabel2 = 
                        new StringBuffer(Boolean.FALSE.toString());
                StringBuffer sbSetTitle2 = 
                        new StringBuffer(repDetails.getExportDataLabel_2());

                hmapDataSet2.put("DISPLAY_ROWS_HM", layoutDataSet(
                        repDetails.getExportData2d_2(),
                        hmapAllSections, 
                        widthsArr, 
                        cellAlignList, 
                        bodyColSpan, 
                        twoSetsOfData,
                        dataSetContinuedLabel2, 
                        sbSetTitle2, 
                        2,
                        repDetails.reportColorArray_2, 
                        repDetails.instanceRecNums_2, 
                        htmlEncodingTypeArr, 
                        null, 
                        groupByArr, 
                        groupTypeArr, 
                        arrListReportCols, 
                        listRepCols));

                if (twoSetsOfData
                        && dataSetContinuedLabel2.toString().equals(Boolean.TRUE.toString()))
                {
                    HashMap tmpHm = new HashMap();

                    tmpHm.put(HK_BODY_COLSPAN, bodyColSpanStr);
                    tmpHm.put(HK_BODY_COLSPAN_BORDER, bodyColSpanStrBorder);
                    tmpHm.put(HK_SET_TITLE, sbSetTitle2.toString());
                    hmapDataSet2.put("DISPLAY_SET_TITLE", tmpHm);
                }
            }

            hmapDataSets[1] = hmapDataSet2;

            setupRecordCountHeader(hmapAllSections, this.scroller);

            hmapAllSections.put("DISPLAY_SETS", hmapDataSets);
            // Store a reference to the entire HashMap so that the substitutor
            // can do complicated substitution
            hmapAllSections.put("REPORT_DETAILS", hmapAllSections);
        }
        catch (Exception e)
        {
            Logger.error(CLASS_ID, "-doReportLayout- Exception... "
                    + e.getMessage(), e);
        }
    }

    /**
     * Layout column header information
     * 
     * @param hmapAllSections HashMap containing template substitution values
     * @param listHeader List of list of column titles
     * @param widthsArr Array of column widths
     * @param colSeqNosInUserOrder List of Column Sequence numbers
     * @param cellAlignList List of cell alignments
     * @param isErrorForm true if no data exists for the report
     * @param hmParamInfo HashMap containing dashboard parameter info, if any
     * @param groupTypeArr Array of column group by types
     * @param listRepCols List of ReportColumn objects
     */
    private void layoutHeader(HashMap hmapAllSections, ArrayList listHeader, 
            int[] widthsArr, List colSeqNosInUserOrder, List cellAlignList, 
            boolean isErrorForm, Map hmParamInfo, int[] groupTypeArr, List listRepCols)
    {
        List listAList;
        HashMap cellHm;
        HashMap tmpHm;
        HashMap rowHm;

        int runTimeSortColSeqNum = -1;

        String runTimeColSeqNumStr = (String) hmapAllSections
                .get(HK_RUNTIME_SORT_COL_SEQ);

        if ((runTimeColSeqNumStr != null)
                && (runTimeColSeqNumStr.length() > 0))
        {
            runTimeSortColSeqNum = Integer.parseInt(runTimeColSeqNumStr);
            Logger.debug(CLASS_ID, "Applying run time sorting on col " 
                    + runTimeSortColSeqNum, null);
        }

        // This value will be used to check if the current column
        // is the one with the explicit sort option set
        ReportColumn firstSortCol = getFirstSortColumn(listRepCols);
        int staticSortColSeqNum = -1;
        boolean staticSortIsDescending = false;

        if (firstSortCol != null)
        {
            staticSortColSeqNum = firstSortCol.getOrder() - 1;
            // If we have a sort order then use it
            staticSortIsDescending = firstSortCol.getDescOrder() == 1;
        }

        int[] instanceRecNumsArray = null;
        List isContextSensitiveCols = null;

        // Number of horizontal columns
        int horizontalColsCount = repDetails.getHorizontalColsCount();

        // Number of Vertical Columns
        int verticalColsCount = repDetails.getVerticalColsCount();

        boolean isDataColumnHasAggr = repDetails.isDataColHasAggr();
        String curColSeq = null;

        if (this.reportType == 2)
        {
            ArrayList subList = repDetails.instanceRecNums_1;

            if (subList != null)
                instanceRecNumsArray = (int[]) subList.remove(0);

            isContextSensitiveCols = repDetails.isContextSensitiveCols;
        }

        ArrayList listRet = new ArrayList();
        int nRow = 0;
        boolean isContextSens = false;

        while (nRow < listHeader.size())
        {
            listAList = new ArrayList();

            ArrayList listTmpList = (ArrayList) listHeader.get(nRow);
            isContextSens = false;
            int colNum = 0;

            if ((this.reportType == 2) 
                    && (nRow < horizontalColsCount))
            {
                if (((Boolean) isContextSensitiveCols.get(nRow)).booleanValue()) 
                {
                    isContextSens = true;
                    curColSeq = (String) colSeqNosInUserOrder.get(nRow);
                }
            }

            for (int j = 0; j < listTmpList.size(); j++)
            {
                colNum++;

                if ((this.reportType == 4)
                        && (groupTypeArr[j] == 3))
                    continue;

                cellHm = new HashMap();
                cellHm.put("USER_NAME", (String) listTmpList.get(j));
                cellHm.put(HK_COL_WIDTH, String.valueOf(widthsArr[j]));
                cellHm.put(HK_CELLNUM, String.valueOf(colNum));
                cellHm.put(HK_ALIGN_HDG, cellAlignList.get(j));
                cellHm.putAll(hmParamInfo);

                boolean isColLabel = isColumnLabel(this.reportType, j, nRow, 
                        verticalColsCount, horizontalColsCount);

                // To indicate if the column is the last column
                boolean isLastCol = false;
                if (isDataColumnHasAggr)
                {
                    if (j == listTmpList.size() - 1)
                    {
                        isLastCol = true;
                    }
                }

                if ((this.reportScreen) && (isColLabel))
                {
                    // Columns of type 4 get no sort link
                    if (((ReportColumn) listRepCols.get(j)).getType() != 4)
                    {
                        addRunTimeSortLink(hmapAllSections, this.reportType,
                                colSeqNosInUserOrder, staticSortColSeqNum, 
                                staticSortIsDescending, runTimeSortColSeqNum, 
                                nRow, j, cellHm, horizontalColsCount);
                    }
                }

                // ****For crosstab needs
                if (this.reportType == 2)
                {
                    cellHm.put("CONTEXT_SENS_OFF", cellHm);

                    if (this.reportScreen && !isColLabel && !isLastCol
                            && (j - verticalColsCount >= 0) 
                            && (isContextSens)
                            && (instanceRecNumsArray != null) 
                            && (instanceRecNumsArray.length > 0))
                    {
                        String instRecNumStr = 
                                String.valueOf(instanceRecNumsArray[j 
                                                       - verticalColsCount]);
                        cellHm.put(HK_INSTANCE_REC_NUM, instRecNumStr);
                        cellHm.put(HK_DISPLAY_SET_NUM, "1");
                        cellHm.put(HK_COL_SEQ, String.valueOf(curColSeq));
                        HashMap hmRepDetails = 
                            (HashMap) hmapAllSections.get("REPORT_DETAILS");

                        if ((hmRepDetails == null) 
                                || (hmRepDetails.size() == 0))
                            hmRepDetails = hmapAllSections;

                        cellHm.put(HK_REPORT_ID, 
                                   hmRepDetails.get(HK_REPORT_ID));
                        cellHm.put(HK_METRIC_ID, 
                                   hmRepDetails.get(HK_METRIC_ID));
                        cellHm.put(HK_INSTANCE_ID, 
                                   hmRepDetails.get(HK_INSTANCE_ID));
                        cellHm.put(HK_INSTANCE_ID_2, 
                                   hmRepDetails.get(HK_INSTANCE_ID_2));
                        cellHm.put(HK_SELSTR, 
                                   HttpUtils.urlEncode((String) 
                                       hmRepDetails.get(HK_SELSTR)));
                        cellHm.put(HK_METRIC_VIEW, 
                                   hmRepDetails.get(HK_METRIC_VIEW));

                        // If it is a request from a Zaplet, then set a 
                        // particular flag in the request
                        // which will be translated into an http request 
                        // parameter by the template
                        // parser later.
                        checkAndAddZapletFlag(hmRepDetails, cellHm);

                        cellHm.put(HK_CONTEXT_SENS_ON, cellHm);
                        cellHm.put("CONTEXT_SENS_OFF", null);
                    }

                    if (isLastCol)
                    {
                        cellHm.put(HK_NE_CELL_CLASS, COL_TOTAL_LABEL);
                        cellHm.put(HK_COLS_TOTAL_LABEL, cellHm);
                    }
                    else if (!isColLabel)
                    {
                        // To indicate is as horizontal and vertical Indexes
                        cellHm.put(HK_NE_CELL_CLASS, HORI_INDEX);
                        cellHm.put(HK_HORI_INDEX, cellHm);
                    }
                }

                tmpHm = new HashMap();

                if ((this.reportType == 2) 
                        && (j >= verticalColsCount))
                {
                    tmpHm.put("AROW", cellHm);
                }
                else
                {
                    tmpHm.put(HK_HROW, cellHm);
                }

                listAList.add(tmpHm);
            }

            rowHm = new HashMap();
            rowHm.put("HEADER_ROW", listAList);
            listRet.add(rowHm);
            nRow++;
        }

        hmapAllSections.put("HEADER_INFO", listRet);
    }

    /**
     * Gets the first column marked sortable from the list of report columns
     * 
     * @param listRepCols List of ReportColumns
     * @return ReportColumn object, or null if none found.
     */
    private static ReportColumn getFirstSortColumn(List listRepCols)
    {
        Iterator repColIter = listRepCols.iterator();
        ReportColumn currCol;

        while (repColIter.hasNext())
        {
            currCol = (ReportColumn) repColIter.next();

            if (currCol.getDataOrder() == 1)
                return currCol;
        }

        return null;
    }

    /**
     * Adds a sort or reverse sort link to the column HashMap
     * 
     * @param hmapAllSections
     * @param reportType
     * @param colSeqNosInUserOrder
     * @param staticSortColNum
     * @param staticSortIsDescending
     * @param runTimeSortColSeqNum
     * @param positionIndex
     * @param columnNumber
     * @param cellHm
     * @param horizontalColsCount
     */
    private static void addRunTimeSortLink(HashMap hmapAllSections,
                                           int reportType, 
                                           List colSeqNosInUserOrder, 
                                           int staticSortColNum,
                                           boolean staticSortIsDescending, 
                                           int runTimeSortColSeqNum,
                                           int positionIndex, 
                                           int columnNumber, 
                                           HashMap cellHm,
                                           int horizontalColsCount)
    {
        HashMap hmapSortLink;
        int currColSeqNum = Integer.parseInt(
            (String) colSeqNosInUserOrder.get(columnNumber));

        hmapSortLink = new HashMap();

        if (reportType == 2)
        {
            int colTableSeq = getCrosstabSeqNo(columnNumber, positionIndex,
                    horizontalColsCount);

            int curColCTIndex = colTableSeq - 1;
            currColSeqNum = Integer
                    .parseInt((String) colSeqNosInUserOrder.get(curColCTIndex));
        }

        hmapSortLink.put(HK_USER_ORDER_COL_SEQ, 
                                String.valueOf(currColSeqNum));

        hmapSortLink.put(HK_RUNTIME_SORT_DIR, SORT_DIR_ASC);

        if (runTimeSortColSeqNum > 0)
        {
            // This is the current selected sorting column,
            // so include the sort image in the HashMap
            if (runTimeSortColSeqNum == currColSeqNum)
            {
                HashMap hmapSortImage = new HashMap();

                if (((String) hmapAllSections.get(HK_RUNTIME_SORT_DIR))
                                                    .equalsIgnoreCase(SORT_DIR_ASC))
                {
                    hmapSortLink.put(HK_RUNTIME_SORT_DIR, SORT_DIR_DESC);
                    hmapSortImage.put(HK_SORT_IMAGE_DIR, "up");
                }
                else
                {
                    hmapSortLink.put(HK_RUNTIME_SORT_DIR, SORT_DIR_ASC);
                    hmapSortImage.put(HK_SORT_IMAGE_DIR, "down");
                }

                hmapSortLink.put(HK_RUNTIME_SORT, hmapSortImage);
            }
        }
        // else part of the 'if' block indicates
        // default sorting for the report, so sorting icon should appear
        // if this column included
        else if (staticSortColNum == columnNumber)
        {
            HashMap hmapSortImage = new HashMap();
            hmapSortLink.put(HK_RUNTIME_SORT_DIR, 
                        (staticSortIsDescending ? SORT_DIR_DESC 
                                                : SORT_DIR_ASC));
            hmapSortImage.put(HK_SORT_IMAGE_DIR, 
                    (staticSortIsDescending ? "up" : "down"));
            hmapSortLink.put(HK_RUNTIME_SORT, hmapSortImage);

            Logger.debug(CLASS_ID, "Adding static sorting to column " 
                            + columnNumber, null);
        }

        hmapSortLink.put(HK_REPORT_ID, hmapAllSections
                                .get(HK_REPORT_ID));
        hmapSortLink.put(HK_METRIC_ID, hmapAllSections
                                .get(HK_METRIC_ID));
        hmapSortLink.put(HK_INSTANCE_ID, hmapAllSections
                                .get(HK_INSTANCE_ID));
        hmapSortLink.put(HK_INSTANCE_ID_2, hmapAllSections
                                .get(HK_INSTANCE_ID_2));
        hmapSortLink.put(HK_SELSTR, 
                HttpUtils.urlEncode((String) hmapAllSections
                        .get(HK_SELSTR)));
        hmapSortLink.put(HK_METRIC_VIEW, hmapAllSections
                                .get(HK_METRIC_VIEW));
        hmapSortLink.put(HK_REP_MODE, hmapAllSections.get(HK_REP_MODE));
        hmapSortLink.put(HK_ENTERPRISE_ID, hmapAllSections
                                .get(HK_ENTERPRISE_ID));
        hmapSortLink.put(HK_PAGEL, hmapAllSections.get(HK_PAGEL));
        hmapSortLink.put(HK_PARAMETERS_FOR_REQ, hmapAllSections
                                .get(HK_PARAMETERS_FOR_REQ));

        // If it is a request from a Zaplet, then set a particular flag in the
        // request
        // which will be translated into an http request parameter by the
        // template
        // parser later.
        checkAndAddZapletFlag(hmapAllSections, hmapSortLink);

        cellHm.put(HK_SORT_LINK, hmapSortLink);
    }

    /**
     * Performs layout processing for a dataset
     * 
     * @param reportDataLst
     *            the list of report rows which comprise list of columns
     * @param outputHm
     *            the HashMap object to put output data
     * @param widthsArr
     *            the array of column widths
     * @param cellAlignList
     *            the list of column cell alignments
     * @param bodyColSpan
     *            Number of columns in layed out table body, to draw horizontal
     *            lines
     * @param twoSetsOfData
     *            Whether we have two sets of data to show
     * @param dataSetContinuedLabel
     *            set to "true" when the set title is to be shown
     * @param sbSetTitle
     *            sets title present on the first page
     * @param setNumber
     *            the dataset display number
     * @param colorArr
     *            the array containing color values for the rows
     * @param instanceRecNums
     *            the list of instance record numbers
     * @param htmlEncodingTypeArr
     *            the array of column HTML encoding types
     * @param groupByVec2d_1
     *            the group by rows of the data set
     * @param groupByArr
     *            the array containing actual Group By cols indexes
     * @param groupTypeArr
     *            the array containing Group Type as set by user
     * @param listAllCols
     *            the list of column labels
     * @param repCols List of ReportColumns
     * @return list of HashMap objects for display
     */
    private List layoutDataSet(ArrayList reportDataLst, 
            HashMap outputHm, int[] widthsArr, List cellAlignList,
            int bodyColSpan, boolean twoSetsOfData, 
            StringBuffer dataSetContinuedLabel, StringBuffer sbSetTitle, 
            int setNumber, int[][][] colorArr, ArrayList instanceRecNums, 
            int[] htmlEncodingTypeArr, List groupByVec2d_1, int[] groupByArr,
            int[] groupTypeArr, List listAllCols, List repCols)
    {
        List isContextSensitiveCols = 
            repDetails.isContextSensitiveCols;
        List colSeqNosInUserOrder = 
            repDetails.colSeqNosInUserOrder;
        
        String tableBodyColSpan = String.valueOf(bodyColSpan);
        String tableBodyColSpanBorder = String.valueOf((bodyColSpan / 3) * 4);

        // Number of Vertical Columns
        int verticalColsCount = repDetails.getVerticalColsCount();

        // Number of horizontal columns
        int horizontalColsCount = repDetails.getHorizontalColsCount();

        boolean isDataColumnHasAggr = repDetails.isDataColHasAggr();

        int[] instanceRecNumsArray = null;
        ArrayList listCancelRowIcons = new ArrayList();
        outputHm.put("EMAIL_IMAGE_URL_LIST", listCancelRowIcons);

        ArrayList listHeader = (ArrayList) outputHm.get("HEADER_INFO");

        String servletUrl = Controller
                .getProperty("SERVLET_URL");

        if (servletUrl == null)
            servletUrl = "";

        if ((servletUrl.length() > 0) 
                && !servletUrl.endsWith("/"))
            servletUrl += "/";

        List listAllRows = new ArrayList();

        HashMap dataRowHm;
        HashMap rowHm;
        HashMap cellHm;

        int rowCount = 0;
        int bgColorToggle = 0;
        HashMap dummyHm = new HashMap(0);
        boolean contextSensColsExist = reportScreen
            && (isContextSensitiveCols != null)
            && (isContextSensitiveCols.size() > 0);

        String instanceRecStr;

        if (this.reportType == 2)
        {
            instanceRecNumsArray = (int[]) instanceRecNums.remove(0);
            
            Logger.debug(CLASS_ID, "InstanceRecNums.length " 
                        + instanceRecNums, null);
            Logger.debug(CLASS_ID, "isContextSensitiveCols " 
                        + isContextSensitiveCols, null);
        }

        int[][] groupByRowsCount = null;
        int[][] groupByColIndexes = null;
        List groupByAggrIndexes = null;
        boolean displayGroupBy = false;

        // To indicate that it is first group in report
        boolean isFirstGroup = true;
        // Build up summary values only when this flag is on
        if ((groupByVec2d_1 != null) && (groupByVec2d_1.size() > 0))
        {
            // To determine no of rows need to be displayed for each Group
            groupByRowsCount = Reportskind.getGroupByRowsCount(groupByVec2d_1);

            // To determine index of each column which need to show group
            // by values
            groupByColIndexes = Reportskind.getGroupByColumnIndexes(
                    groupByArr, groupByVec2d_1.size());

            // To determine index of each group by column and its summary column
            groupByAggrIndexes = Reportskind.getGroupByAggrIndexes(repCols,
                    groupTypeArr);

            displayGroupBy = true;
        }

        try
        {
            if (reportDataLst.size() > 0)
            {
                // use to check whether one dataset is shown completely
                boolean setTitleAdded = false;
                int dataCol;

                int rowSize = reportDataLst.size();
                int effectiveRowNum = -1;

                for (int rowNum = 0; rowNum < rowSize; rowNum++)
                {
                    rowCount++;

                    if (twoSetsOfData && !setTitleAdded)
                    {
                        dataSetContinuedLabel.setLength(0);
                        dataSetContinuedLabel.append(Boolean.TRUE.toString());
                        if (rowNum > 0)
                            sbSetTitle.append(" (contd.)");
                        setTitleAdded = true;
                    }

                    // Calculate position of the row using the row count
                    // and the start position.
                    effectiveRowNum = rowCount 
                                + scroller.getStartPosition() - 1;

                    ArrayList dataVector = (ArrayList) reportDataLst.get(rowNum);

                    // Hide the values repeated within a group
                    if ((displayGroupBy) 
                                && !isFirstGroup 
                                && (this.reportType == 4))
                    {
                        Reportskind
                                .hideRepeatColumns(effectiveRowNum, dataVector,
                                        groupByRowsCount, groupByColIndexes,
                                        groupTypeArr);
                    }

                    // If there are more than one group by then all of them
                    // should be displayed.
                    if ((displayGroupBy)
                            && (this.reportType == 4))
                    {
                        addGroupByHeaderRows(listAllRows,
                                groupByRowsCount, reportDataLst, 
                                effectiveRowNum, rowCount, isFirstGroup, 
                                groupByArr, groupTypeArr,
                                listAllCols, listHeader);
                    }

                    isFirstGroup = false;

                    ArrayList rowAsList = getSubRows(dataVector, widthsArr,
                            false);

                    instanceRecStr = "0";

                    if (this.reportType != 2)
                    {
                        // Use the instance record number of this row, if any
                        instanceRecStr = ((instanceRecNums != null) 
                                && ((instanceRecNums.size() - 1) >= rowNum)
                                ? ((Integer) instanceRecNums.get(rowNum))
                                                    .toString() : "0");
                    }

                    HashMap[] repRows = new HashMap[rowAsList.size()];

                    for (int rNo = 0; rNo < rowAsList.size(); rNo++)
                    {
                        ArrayList curRowList = (ArrayList) rowAsList.get(rNo);
                        HashMap[] cellArray = new HashMap[curRowList.size()];
                        dataCol = 0;

                        for (int i = 0; i < curRowList.size(); i++)
                        {
                            // handles to adjust column no.
                            dataCol++;
                            if ((this.reportType != 2)
                                    && (groupByArr[i] > 0)
                                    && (groupTypeArr[i] == 3))
                                continue;

                            int colspan = 1;
                            cellHm = new HashMap(8);
                            String cellValueStr = (String) curRowList.get(i);
                            int currentColIndex = i;
                            boolean checkContextSens = true;

                            if (this.reportType == 2)
                            {
                                int cellType = getCellType(i, curRowList.size(),
                                        verticalColsCount, rowNum, 
                                        reportDataLst.size(), 
                                        isDataColumnHasAggr);
                                putCellStyle(cellType, cellHm);

                                // Row heading
                                if (cellType == VERT_INDEX_CELL)
                                {
                                    currentColIndex = i + horizontalColsCount;
                                    instanceRecStr = String
                                            .valueOf(instanceRecNumsArray[rowNum]);
                                    cellHm.put(HK_VERT_INDEX, dummyHm);
                                }
                                // Data cell
                                else if (cellType == MATRIX_CELL)
                                {
                                    currentColIndex = horizontalColsCount
                                            + verticalColsCount;
                                    int recNumArrIdx = ((rowNum + scroller
                                                    .getStartPosition()) - 1)
                                                    * (curRowList.size() 
                                                                - verticalColsCount)
                                                    + (i - verticalColsCount);

                                    // this is undo the above adjust
                                    if (isDataColumnHasAggr)
                                        recNumArrIdx = recNumArrIdx
                                                - ((rowNum + scroller
                                                        .getStartPosition()) - 1);

                                    instanceRecStr = (String) 
                                        instanceRecNums.get(recNumArrIdx);

                                    checkContextSens = !isDataColumnHasAggr;
                                }
                                else
                                {
                                    // Here cell type can be row total/col
                                    // total/inter total
                                    currentColIndex = horizontalColsCount
                                            + verticalColsCount;
                                    checkContextSens = false;
                                }
                            }

                            String colUrlLbl = ((ReportColumn) repCols
                                    .get(currentColIndex)).getUrlLabel();

                            String htmlEncodedVal = applyHtmlEncode(
                                    cellValueStr, 
                                    htmlEncodingTypeArr[currentColIndex], 
                                    this.reportScreen, servletUrl, 
                                    listCancelRowIcons, colUrlLbl);

                            cellHm.put(".TABLE_DATA", htmlEncodedVal);
                            cellHm.put(HK_ALIGN, cellAlignList.get(i));

                            boolean isContextSensCol = false;
                            if (contextSensColsExist
                                    && checkContextSens
                                    && ((Boolean) isContextSensitiveCols.get(currentColIndex)).booleanValue()
                                    && !htmlEncodedVal.equals("&nbsp;"))
                            {
                                isContextSensCol = true;
                            }

                            if (isContextSensCol)
                            {
                                cellHm.put(HK_DISPLAY_SET_NUM, 
                                          String.valueOf(setNumber));
                                cellHm.put(HK_INSTANCE_REC_NUM, instanceRecStr);
                                cellHm.put(HK_COL_SEQ, 
                                       (String) colSeqNosInUserOrder.get(currentColIndex));

                                HashMap hmRepDetails = 
                                        (HashMap) outputHm.get("REPORT_DETAILS");

                                if ((hmRepDetails == null) 
                                        || (hmRepDetails.size() == 0))
                                    hmRepDetails = outputHm;

                                cellHm.put(HK_REPORT_ID, 
                                        hmRepDetails.get(HK_REPORT_ID));
                                cellHm.put(HK_METRIC_ID, 
                                        hmRepDetails.get(HK_METRIC_ID));
                                cellHm.put(HK_INSTANCE_ID, 
                                        hmRepDetails.get(HK_INSTANCE_ID));
                                cellHm.put(HK_INSTANCE_ID_2, 
                                        hmRepDetails.get(HK_INSTANCE_ID_2));
                                cellHm.put(HK_METRIC_VIEW, 
                                        hmRepDetails.get(HK_METRIC_VIEW));

                                cellHm.put(HK_CONTEXT_SENS_ON, cellHm);
                            }
                            else
                            {
                                cellHm.put("CONTEXT_SENS_OFF", cellHm);
                            }

                            int index = colorArr[rowNum][i][0];
                            if (index != 0)
                            {
                                cellHm.put(HK_NUM_COLOR, 
                                           Dashboardview.legendColors[index - 1]);
                            }
                            else
                            {
                                // add default black color
                                cellHm.put(HK_NUM_COLOR, 
                                           DEFAULT_NUM_COLOR);
                            }

                            index = colorArr[rowNum][i][1];
                            if (index != 0)
                            {
                                cellHm.put(HK_NE_FILL_COLOR, 
                                        "bgcolor=\"" 
                                        + Dashboardview.legendColors[index - 1]
                                        + "\"");
                                cellHm.put("BG_COLOR", 
                                        Dashboardview.legendColors[index - 1]);
                            }

                            if ((index > 0) || (colorArr[rowNum][i][0] > 0))
                                cellHm.put("COLOR", cellHm);

                            cellArray[i] = cellHm;
                        }

                        rowHm = new HashMap(8);
                        rowHm.put("AROW", cellArray);
                        rowHm.put(HK_ROWNUM, String.valueOf(rowCount));
                        rowHm.put(HK_BODY_COLSPAN, tableBodyColSpan);
                        rowHm.put(HK_BODY_COLSPAN_BORDER, 
                                    tableBodyColSpanBorder);

                        if (bgColorToggle != 0)
                            rowHm.put("rowcolor", dummyHm);

                        bgColorToggle = (bgColorToggle == 0) ? 1 : 0;
                        repRows[rNo] = rowHm;
                    }

                    // HashMap containing the rows of this data row
                    dataRowHm = new HashMap(2);
                    dataRowHm.put("MAIN_ROW", repRows);

                    listAllRows.add(dataRowHm);

                    if (displayGroupBy)
                    {
                        addGroupByFooterRows(listAllRows, groupByRowsCount,
                                groupByVec2d_1, effectiveRowNum, 
                                tableBodyColSpan, tableBodyColSpanBorder,
                                groupByColIndexes, groupByAggrIndexes,
                                colSeqNosInUserOrder.size(), 
                                cellAlignList, groupTypeArr, repCols);
                    }
                } // end of row for loop
            }
        }
        catch (Exception ex)
        {
            Logger.error(CLASS_ID, "-layoutDataSet- Exception occured ", ex);
        }
        Logger.debug(CLASS_ID, "No of rows in report " + rowCount, null);
        return listAllRows;
    }

    /**
     * Adds entries for highlighting number of query results in the report
     * 
     * @param hmapAllSections HashMap containing template substitution values
     * @param scroller The ScrollHelper which has scrolling information for the query
     */
    private static void setupRecordCountHeader(HashMap hmapAllSections,
                                        ScrollHelper scroller)
    {
        if (scroller.getTotal() > 0)
        {
            hmapAllSections.put("NUMROWS", 
                                String.valueOf(scroller.getTotal()));
            hmapAllSections.put("STARTROW", 
                                String.valueOf(scroller.getStartPosition()));
            hmapAllSections.put("LASTROW", 
                                String.valueOf(scroller.getEndPosition()));
            hmapAllSections.put("NOT_EMPTY_REPORT", hmapAllSections);
            hmapAllSections.put("EMPTY_REPORT", null);
        }
        else
        {
            // The report is empty
            hmapAllSections.put("EMPTY_REPORT", hmapAllSections);
            hmapAllSections.put("NOT_EMPTY_REPORT", null);
        }
    }

    /**
     * layout Report Column Totals. Note the column totals occur in the loop
     * dependently on which columns have totals and which are hidden. But we
     * will keep going for all of 0-4 for each column (hiding ones with nothing
     * to show)
     * 
     * @param hmapAllSections HashMap containing template substitution values
     * @param repCols List of ReportColumns
     * @param reportTotal Vector of report totals
     * @param widthsArr Array of column widths
     * @param cellAlignList List of cell alignments
     * @param groupTypeArr Array containing column group by types
     */
    private static void layoutReportTotals(HashMap hmapAllSections,
            List repCols, ArrayList reportTotal, int[] widthsArr, 
            List cellAlignList, int[] groupTypeArr)
    {
        if ((reportTotal == null) || (reportTotal.size() < 1))
            return;

        ArrayList arrValues = (ArrayList) reportTotal.get(0);
        ReportColumn repColumn;
        HashMap footerHm;
        String alignKey;
        String totalVal;

        // To hold actual valid number of columns
        int numOfCols = 0;
        for (int i = 0; i < groupTypeArr.length; i++)
        {
            if (groupTypeArr[i] == 3)
                numOfCols += 1;
        }

        numOfCols = widthsArr.length - numOfCols;
        ArrayList listOfLists = new ArrayList();
        HashMap dummyHm = new HashMap();
        // Index of the next total value
        int count1 = 0;
        // Shift of column count due to hiding some columns
        int colshift = 0;

        for (int i = 0; i < cellAlignList.size(); i++)
        {
            alignKey = (String) cellAlignList.get(i);

            if (groupTypeArr[i] == 3)
                colshift += 1;

            repColumn = (ReportColumn) repCols.get(i);

            /* DISPLAY AGGRERGATES WITH PROPER DATA IN SAME COLUMN */
            if (repColumn.isSumAggr())
            {
                totalVal = (String) arrValues.get(count1++);
                addTotalFooterRow(listOfLists, i - colshift, 
                                  repColumn.getSumLabel(), totalVal, dummyHm, 
                                  alignKey, numOfCols);
            }

            if (repColumn.isCountAggr())
            {
                totalVal = (String) arrValues.get(count1++);
                addTotalFooterRow(listOfLists, i - colshift, 
                                  repColumn.getCountLabel(), totalVal, dummyHm,
                                  alignKey, numOfCols);
            }

            if (repColumn.isAvgAggr())
            {
                totalVal = (String) arrValues.get(count1++);
                addTotalFooterRow(listOfLists, i - colshift,
                        repColumn.getAvgLabel(), totalVal, dummyHm, alignKey,
                        numOfCols);
            }

            if (repColumn.isMaxAggr())
            {
                totalVal = (String) arrValues.get(count1++);
                addTotalFooterRow(listOfLists, i - colshift, 
                                  repColumn.getMaxLabel(), totalVal, dummyHm,
                                  alignKey, numOfCols);
            }

            if (repColumn.isMinAggr())
            {
                totalVal = (String) arrValues.get(count1++);
                addTotalFooterRow(listOfLists, i - colshift,
                        repColumn.getMinLabel(), totalVal, dummyHm, alignKey,
                        numOfCols);
            }
        }

        // Add the footer row to a HashMap list
        footerHm = new HashMap(8);
        footerHm.put("MAIN_ROW", listOfLists);
        footerHm.put(HK_BODY_COLSPAN, String.valueOf(numOfCols * 3));
        footerHm.put(HK_BODY_COLSPAN_PAD, 
                                String.valueOf((numOfCols * 3 - 2)));
        footerHm.put(HK_BODY_COLSPAN_BORDER, String.valueOf(numOfCols * 4));
        footerHm.put(HK_BODY_COLSPAN_PAD_BORDER, 
                                String.valueOf((numOfCols * 4 - 2)));
        hmapAllSections.put("REPORT_FOOTER", footerHm);
    }

    /**
     * Adds information for displaying text and value against a cell
     * 
     * @param listOfLists List of List of rows columns
     * @param colNum Column number
     * @param colLabel Column label
     * @param value Column value
     * @param dummyHm Dummy formatting HashMap
     * @param alignKey Cell alignment
     * @param numOfCols Number of columns displayed in the report
     */
    private static void addTotalFooterRow(List listOfLists, int colNum,
                                    String colLabel, String value,
                                    HashMap dummyHm, String alignKey,
                                    int numOfCols)
    {
        HashMap hmapRowInfo;
        List listAData;
        HashMap hmapCell;

        for (int i = 0; i < 5; i++)
        {
            if (listOfLists.size() <= i)
                listOfLists.add(new HashMap());

            hmapRowInfo = (HashMap) listOfLists.get(i);
            listAData = (List) hmapRowInfo.get("AROW");

            if (listAData == null)
            {
                listAData = new ArrayList();
                hmapRowInfo.put("AROW", listAData);
                hmapRowInfo.put(HK_BODY_COLSPAN, 
                                    String.valueOf(numOfCols * 3));
                hmapRowInfo.put(HK_BODY_COLSPAN_PAD, 
                                    String.valueOf((numOfCols * 3 - 2)));
                hmapRowInfo.put(HK_BODY_COLSPAN_BORDER, 
                                     String.valueOf(numOfCols * 4));
                hmapRowInfo.put(HK_BODY_COLSPAN_PAD_BORDER, 
                                    String.valueOf((numOfCols * 4 - 2)));
            }

            if (listAData.size() <= colNum)
            {
                for (int jIndex = listAData.size(); jIndex <= colNum; jIndex++)
                {
                    listAData.add(dummyHm);
                }
            }

            // This cell is already taken, try the next row
            if ((HashMap) listAData.get(colNum) != dummyHm)
                continue;

            hmapCell = new HashMap(4);
            listAData.set(colNum, hmapCell);
            hmapCell.put("LABEL", colLabel);
            hmapCell.put(".TABLE_DATA", value);
            hmapCell.put(HK_ALIGN, alignKey);
            break;
        }
    }

    /**
     * Currently just returns the row that was input for the no-wrap case.
     * 
     * @param row The input row
     * @param colWidths The widths of the columns
     * @param replaceBlanks Whether to replace blank cells
     * @return the row wrapped into a list of size 1.
     * */
    private static ArrayList getSubRows(ArrayList row, int[] colWidths, 
            boolean replaceBlanks)
    {
        if (row == null)
            return null;

        ArrayList listSub = new ArrayList(1);
        listSub.add(row);
        return listSub;
    }

    /**
     * Gets the encoding factor for HTML
     * 
     * @param listRepCols List of ReportColumn objects
     * @return Array of encoding factors
     */
    public static int[] getHtmlEncoding(List listRepCols)
    {
        Iterator iterRepCols = listRepCols.iterator();
        int[] encodingFactor = new int[listRepCols.size()];
        int curEncodingFactor = 1;
        ReportColumn currRepCol;
        int colNum = 0;

        while (iterRepCols.hasNext())
        {
            currRepCol = (ReportColumn) iterRepCols.next();
            curEncodingFactor = 1;

            switch (currRepCol.getType())
            {
                case 1:
                case 4:

                    try
                    {
                        curEncodingFactor = 
                                Integer.parseInt(currRepCol.getFormat());
                    }
                    catch (NumberFormatException ex)
                    {
                        // keep the current encoding factor
                    }

                    break;

                default:
                    break;
            }

            encodingFactor[colNum++] = curEncodingFactor;
        }

        return encodingFactor;
    }

    /**
     * Converts the column widths to pixels.
     * 
     * @param sideOrders List of Strings representing side orders
     * @return Array of scaled column widths in integer form
     */
    static int[] scaleColumnWidthsToPixels(List sideOrders)
    {
        int[] widths = new int[sideOrders.size()];
        int multiplier = 8;

        for (int i = 0; i < sideOrders.size(); i++)
        {
            int colWidthInPixels = Integer.parseInt((String) sideOrders.get(i)) 
                                                             * multiplier;
            widths[i] = colWidthInPixels;
        }

        return widths;
    }

    /**
     * This method handles the exeptional case when the report building process
     * catches a Exception because of database down/other errors
     * 
     * @param hmapAllSections hmapAllSections HashMap containing template
     */
    public HashMap fixForIncompleteReport(HashMap hmapAllSections)
    {
        // a) Set a flag
        hmapAllSections.put("INCOMPLETE_FORM", "true");
        // Now that we have set the flag, we populate data containers so that
        // the error page actually renders
        repDetails.exportColWidths = new ArrayList();
        repDetails.exportColWidths.add("100");
        repDetails.cellAlign = new ArrayList();
        repDetails.cellAlign.add("center");
        repDetails.exportHdg = new ArrayList();
        repDetails.exportHdg.add(" ");
        repDetails.setExportData2d_1(new ArrayList());
        repDetails.setExportData2d_2(new ArrayList());
        ArrayList tmpList = new ArrayList();
        tmpList.add(" ");
        repDetails.getExportData2d_1().add(tmpList);
        tmpList = new ArrayList();
        tmpList.add(new Boolean(false));
        repDetails.exportTimestamp_1 = "";
        repDetails.exportTimestamp_2 = "";
        return hmapAllSections;
    }

    /**
     * Adds the group header information rows
     * 
     * @param listOfLists
     *            list of rows to add header info to
     * @param repGroupByRowsCount
     *            the number of Group By Rows
     * @param repDataRows
     *            list containing all rows of report
     * @param effRowNum
     *            the row number in report based on where we are in the paging
     * @param rowCount
     *            the current row count
     * @param isFirstGroup
     *            identifies where we start a new group
     * @param groupByArr
     *            group by columns information
     * @param groupTypeArr
     *            group types of the columns
     * @param listAllCols
     *            the list of column labels
     * @param listHeader
     *            the header information
     */
    private static void addGroupByHeaderRows(List listOfLists,
            int[][] repGroupByRowsCount, 
            List repDataRows,
            int effRowNum, 
            int rowCount, 
            boolean isFirstGroup, 
            int[] groupByArr,
            int[] groupTypeArr, 
            List listAllCols, 
            ArrayList listHeader)
    {
        HashMap hmGroupByInfo;
        HashMap tmpHm;

        /* Count the # of headings */
        int j, numOfHeadingsOfThisLevel, bodyColSpan;
        int totNumOfHeadings = groupByArr.length;
        int[] numOfColHeadings = new int[repGroupByRowsCount.length];
        
        for (int i = 0; i < repGroupByRowsCount.length; i++)
        {
            numOfHeadingsOfThisLevel = 0;

            for (j = 0; j < groupTypeArr.length; j++)
            {
                if ((groupByArr[j] == (i + 1)) 
                        && (groupTypeArr[j] == 3))
                {
                    totNumOfHeadings--;
                    numOfHeadingsOfThisLevel++;
                }
            }

            numOfColHeadings[i] = numOfHeadingsOfThisLevel;
        }

        for (int i = 0; i < repGroupByRowsCount.length; i++)
        {
            numOfHeadingsOfThisLevel = numOfColHeadings[i];

            if (Reportskind.getGroupSetIndex(effRowNum, isFirstGroup,
                    repGroupByRowsCount[i]) != -1)
            {
                if (numOfHeadingsOfThisLevel <= 0)
                    continue;

                Logger.debug(CLASS_ID, "Adding group header at " + effRowNum, null);

                // To hold the headings of previous levels followed by the
                // headings of this level
                List listHRow;

                ArrayList listGBRows = new ArrayList();
                ArrayList listTmpRow = (ArrayList) repDataRows.get(rowCount - 1);

                // This number of headings will decrease as the heading is
                // placed separately else where
                bodyColSpan = totNumOfHeadings - (i + numOfHeadingsOfThisLevel - 1);

                // Create Header row for one group
                listHRow = new ArrayList();

                for (int i1 = 0; (numOfHeadingsOfThisLevel > 0) && (i1 < i); i1++)
                {
                    for (int j1 = 0; j1 < numOfColHeadings[i1]; j1++)
                    {
                        tmpHm = new HashMap();
                        tmpHm.put(HK_BODY_COLSPAN, "1");
                        tmpHm.put(HK_BODY_COLSPAN_BORDER, "1");
                        listHRow.add(tmpHm);
                    }
                }

                for (int i1 = 0; i1 < groupByArr.length; i1++)
                {
                    if ((groupByArr[i1] == (i + 1)) 
                                && (groupTypeArr[i1] == 3))
                    {
                        tmpHm = new HashMap();
                        tmpHm.put(".TABLE_DATA", listTmpRow.get(i1));
                        tmpHm.put("GROUP_LABEL", listAllCols.get(i1));

                        // The last heading of this level spans the rest
                        if (numOfHeadingsOfThisLevel == 1)
                        {
                            tmpHm.put(HK_BODY_COLSPAN, 
                                    String.valueOf((bodyColSpan * 3) - 1));
                            tmpHm.put(HK_BODY_COLSPAN_BORDER, 
                                    String.valueOf((bodyColSpan * 4) - 2));
                        }
                        else
                        {
                            tmpHm.put(HK_BODY_COLSPAN, "1");
                            tmpHm.put(HK_BODY_COLSPAN_BORDER, "1");
                        }

                        numOfHeadingsOfThisLevel--;

                        listHRow.add(tmpHm);
                    }
                }

                tmpHm = new HashMap();
                tmpHm.put("AROW", listHRow);
                tmpHm.put(HK_BODY_COLSPAN, String.valueOf(((bodyColSpan + i) * 3)));
                tmpHm.put(HK_BODY_COLSPAN_BORDER, String.valueOf(((bodyColSpan + i) * 4)));
                tmpHm.put("HEADER_INFO", listHeader);
                listGBRows.add(tmpHm);

                hmGroupByInfo = new HashMap();
                hmGroupByInfo.put(HK_GROUP_HEADER_ROW, listGBRows);
                listOfLists.add(hmGroupByInfo);
            }
        }
    }

    /**
     * Adds group footer rows
     * 
     * @param listOfLists
     *            List to append footers to
     * @param repGroupByRowsCount
     *            array containing number of group by rows to be displayed
     * @param repDataRows
     *            list containing the group by rows of a report
     * @param effRowNum
     *            the row number in report based on where we are in the paging
     * @param tableBodyColSpan
     *            the widths of the group totals
     * @param tableBodyColSpanBorder
     *            the column span for the border beneath the group totals
     * @param groupByColsArr
     *            the Group By column index array
     * @param groupByAggrColsVec
     *            the list containing aggregate info
     * @param numOfCols
     *            number of columns in the report
     * @param listAData
     *            list of cell alignments
     * @param groupTypeArr
     *            the column information array
     * @param listAllCols
     *            list of ReportColumns
     */
    private static void addGroupByFooterRows(List listOfLists, 
            int[][] repGroupByRowsCount, List repDataRows, int effRowNum,
            String tableBodyColSpan, String tableBodyColSpanBorder, 
            int[][] groupByColsArr,
            List groupByAggrColsVec, int numOfCols, List listAData,
            int[] groupTypeArr, List listAllCols)
    {
        ArrayList dataVector;
        ArrayList tempVector;
        HashMap groupByInfoHM;
        int[] tempArr;
        int groupByLen = 0;
        HashMap groupByMapObject;
        int tmpInt;
        ReportColumn currRepCol;

        for (int i = 0; i < groupTypeArr.length; i++)
        {
            if (groupTypeArr[i] == 3)
                groupByLen++;
        }

        for (int i = repGroupByRowsCount.length - 1; i >= 0; i--)
        {
            dataVector = (ArrayList) repDataRows.get(i);

            for (int j = 0; j < repGroupByRowsCount[i].length; j++)
            {
                // No group by found in this row (relative)
                if (repGroupByRowsCount[i][j] != effRowNum)
                    continue;

                int startGBCol = groupByColsArr[i][0];

                tempVector = (ArrayList) dataVector.get(j);

                HashMap[] sumHm = null;
                HashMap[] countHm = null;
                HashMap[] avgHm = null;
                HashMap[] maxHm = null;
                HashMap[] minHm = null;

                for (int k = 1; k < tempVector.size(); k++)
                {
                    String sumValue = (String) tempVector.get(k);

                    tempArr = (int[]) groupByAggrColsVec.get(k - 1);
                    groupByMapObject = new HashMap();
                    groupByMapObject.put(HK_ALIGN, "left");
                    currRepCol = null;

                    // Find the visible column holding the summary
                    tmpInt = 0;
                    for (int k1 = 0; k1 < numOfCols; k1++)
                    {
                        currRepCol = (ReportColumn) listAllCols.get(k1);

                        if (currRepCol.getGroupType() == 3)
                            continue;

                        if (tmpInt == tempArr[1])
                            break;

                        tmpInt++;
                    }

                    switch (tempArr[0])
                    {
                        case 0:
                            sumHm = 
                            createGroupFooterHms(numOfCols,  listAData, 
                                    startGBCol, sumHm, sumValue, tempArr, 
                                    groupByMapObject, currRepCol.getSumLabel(),
                                    groupByLen);
                            break;
                        case 1:
                            countHm = 
                            createGroupFooterHms(numOfCols,  listAData,
                                    startGBCol, countHm, sumValue, tempArr,
                                    groupByMapObject, currRepCol.getCountLabel(), 
                                    groupByLen);
                            break;
                        case 2:
                            avgHm = 
                            createGroupFooterHms(numOfCols,  listAData,
                                    startGBCol, avgHm, sumValue, tempArr,
                                    groupByMapObject, currRepCol.getAvgLabel(), 
                                    groupByLen);
                            break;
                        case 3:
                            maxHm = 
                            createGroupFooterHms(numOfCols,  listAData, 
                                    startGBCol, maxHm, sumValue, tempArr,
                                    groupByMapObject, currRepCol.getMaxLabel(),
                                    groupByLen);
                            break;
                        case 4:
                            minHm = 
                            createGroupFooterHms(numOfCols,  listAData, 
                                    startGBCol, minHm, sumValue, tempArr, 
                                    groupByMapObject,  currRepCol.getMinLabel(), 
                                    groupByLen);
                            break;
                        default:
                            break;
                    }// end of switch statement
                }

                HashMap groupByObject;
                ArrayList listAGBFooterRows = new ArrayList(5);
                addGroupFooterRow(tableBodyColSpan, tableBodyColSpanBorder, 
                                        sumHm, listAGBFooterRows);
                addGroupFooterRow(tableBodyColSpan, tableBodyColSpanBorder,
                                        countHm, listAGBFooterRows);
                addGroupFooterRow(tableBodyColSpan, tableBodyColSpanBorder,
                                        avgHm, listAGBFooterRows);
                addGroupFooterRow(tableBodyColSpan, tableBodyColSpanBorder,
                                        maxHm, listAGBFooterRows);
                addGroupFooterRow(tableBodyColSpan, tableBodyColSpanBorder,
                                        minHm, listAGBFooterRows);

                groupByInfoHM = new HashMap();
                groupByInfoHM.put(HK_GROUP_ROW, listAGBFooterRows);
                listOfLists.add(groupByInfoHM);

                groupByObject = new HashMap();
                groupByObject.put(HK_GROUP_EMPTY_ROW, groupByInfoHM);
                groupByObject.put(HK_BODY_COLSPAN, 
                                             tableBodyColSpan);
                groupByObject.put(HK_BODY_COLSPAN_BORDER, 
                                             tableBodyColSpanBorder);
                listOfLists.add(groupByObject);

                // Only the first matching group of this level is added
                break;
            }
        }
    }

    /**
     * Adds the group footer for a given aggregate type
     * 
     * @param tableBodyColSpan
     *            the column span of the report
     * @param tableBodyColSpanBorder
     *            the column span for the report border
     * @param hmArr
     *            array of HashMap containing all the columns information
     * @param listAGBFooterRows
     *            list to add the formatted values to
     */
    private static void addGroupFooterRow(String tableBodyColSpan,
            String tableBodyColSpanBorder, HashMap[] hmArr, ArrayList listAGBFooterRows)
    {
        HashMap groupByObject;
        if (hmArr != null)
        {
            groupByObject = new HashMap(4);
            groupByObject.put("AROW", hmArr);
            groupByObject.put(HK_BODY_COLSPAN, tableBodyColSpan);
            groupByObject.put(HK_BODY_COLSPAN_BORDER, tableBodyColSpanBorder);
            listAGBFooterRows.add(groupByObject);
        }
    }

    /**
     * Creates the group footer HashMaps for given information
     * 
     * @param numOfCols number of columns in the report
     * @param listAData list containing the cell alignments
     * @param startGBCol the column to start group by displays
     * @param hmArr the array of HashMaps
     * @param sumValue the aggregate value
     * @param tempArr the Group By column indexes
     * @param groupByMapObject the HashMap object
     * @param columnName the name of the column
     * @param groupByLen the length of the group by array
     * @return returns HashMap array 
     */
    private static HashMap[] createGroupFooterHms(int numOfCols,
            List listAData, 
            int startGBCol,
            HashMap[] hmArr,
            String sumValue,
            int[] tempArr,
            HashMap groupByMapObject,
            String columnName, 
            int groupByLen)
    {
        // Now finds that columns proper position and add the
        // values pertaining to that column
        if (tempArr[1] == -1)
            return hmArr;

        if (hmArr == null)
        {
            hmArr = new HashMap[numOfCols - groupByLen];

            // First initialize each cell to dummyHm
            for (int k = hmArr.length - 1; k >= 0; k--)
            {
                hmArr[k] = groupByMapObject;
            }

            groupByMapObject = new HashMap();
            groupByMapObject.put(".TABLE_DATA", columnName);
            groupByMapObject.put(HK_ALIGN, "left");
            // Overwrite the cell
            hmArr[startGBCol] = groupByMapObject;
        }

        String cellAlign = (String) listAData.get(tempArr[1] + groupByLen);

        if (startGBCol != tempArr[1])
        {
            groupByMapObject = new HashMap();
            groupByMapObject.put(".TABLE_DATA", sumValue);
            groupByMapObject.put(HK_ALIGN, cellAlign);
            hmArr[tempArr[1]] = groupByMapObject;
        }
        else
        {
            /* If this columns and summary column are the same */
            String concatStr = columnName + " \t" + sumValue;
            hmArr[startGBCol].put(".TABLE_DATA", concatStr);
            hmArr[startGBCol].put(HK_ALIGN, cellAlign);
        }

        return hmArr;
    }

    /**
     * Identifies which HTML format should be used for a cell
     * 
     * @param colType the column type
     * @param rowSize the number of rows in the report table
     * @param verticalColsCount number of vertical columns in the report
     * @param rowNum the current row number
     * @param dataSize the size of the data in the report row
     * @param isDataColHasAggr does the column have aggregates
     * @return the int value indicating the type of the cell HTML to display:
     *         6 row total label, 4 row total, 2 row heading, 3 column total,
     *         5 data
     */
    static int getCellType(int colType,
                           int rowSize,
                           int verticalColsCount,
                           int rowNum,
                           int dataSize,
                           boolean isDataColHasAggr)
    {
        int cellType;

        if (isDataColHasAggr 
                && (rowNum == (dataSize - 1)) 
                && (colType < verticalColsCount))
            cellType = ROW_TOTAL_LABEL_CELL;
        else if (isDataColHasAggr 
                && (rowNum == (dataSize - 1)) 
                && (colType >= verticalColsCount))
            cellType = ROW_TOTAL_CELL;
        else if (colType < verticalColsCount)
            cellType = VERT_INDEX_CELL;
        else if (isDataColHasAggr && (colType == rowSize - 1))
            cellType = COL_TOTAL_CELL;
        else
            cellType = MATRIX_CELL;

        return cellType;
    }

    /**
     * Stores the style to be applied to, in the templates, for the cell type
     * passed as parameter.
     * 
     * @param cellType int value indicating the type of data to display Row,
     *            column total, normal etc.
     * @param cellHm the HashMap object
     */
    private static void putCellStyle(int cellType, HashMap cellHm)
    {
        String returnValue = "";

        switch (cellType)
        {
            case VERT_INDEX_CELL:
                returnValue = VERT_INDEX;
                break;

            case COL_TOTAL_CELL:
                returnValue = COL_TOTAL;
                cellHm.put(HK_COL_TOTAL_CELL, new HashMap(0));
                break;

            case ROW_TOTAL_CELL:
                returnValue = ROW_TOTAL;
                cellHm.put(HK_ROW_TOTAL_CELL, new HashMap(0));
                break;

            case ROW_TOTAL_LABEL_CELL:
                returnValue = ROW_TOTAL_LABEL;
                break;

            default:
                break;
        }

        cellHm.put(HK_NE_CELL_CLASS, returnValue);
    }

    /**
     * Identifies if the column being queried is a label column or not
     * 
     * @param repType the report type
     * @param currColNum the current column number
     * @param rowNum the current row number
     * @param totVerticalCols number of vertical columns
     * @param horiCols the number of horizontal columns
     * @return true if the column is part of horizontal, else false
     */
    static boolean isColumnLabel(int repType,
                                 int currColNum,
                                 int rowNum, 
                                 int totVerticalCols,
                                 int horiCols)
    {
        if ((repType == 1)
                || (repType == 4))
            return true;

        // If vertical and horizontal columns are more than one each
        // then check if the current is either vertical or horizontal,
        // if not, then it means there is data in the report
        if ((rowNum == horiCols) && (currColNum < totVerticalCols))
            return true;
        else if ((rowNum < horiCols) && (currColNum == (totVerticalCols - 1)))
            return true;
        else
            return false;
    }

    /**
     * Converts the index of the current column in transposed data to the
     * original column number.
     * 
     * @param colNum the column number
     * @param rownum the row number
     * @param horiCols the number of horizontal columns in the report
     * @return the integer representing the transposed column
     */
    static int getCrosstabSeqNo(int colNum, int rownum, int horiCols)
    {
        int retVal = 0;

        if (rownum >= horiCols)
            retVal = horiCols + colNum + 1;
        else
            retVal = rownum + 1;

        return retVal;
    }

    /**
     * Apply the required HTML encoding to the given string for the given encoding
     * factor.
     * 
     * @param cellDataStr    The string to apply encoding
     * @param encodingFactor Encoding factor to apply
     * @param reportScreen   Whether the output is for display in the browser 
     *                       or in email
     * @param servletUrl     The URL perfix by which a document/image can be fetched
     * @param docs           The generated list of attachments to be sent for this report
     * @param docLabel       Label to put in the hyperlink for a document
     * @return The HTML encoded string
     */
    private static String applyHtmlEncode(String cellDataStr,
                                          int encodingFactor,
                                          boolean reportScreen,
                                          String servletUrl,
                                          List docs,
                                          String docLabel)
    {
        String htmlEncodedStr = "";
        String urlValue = "";

        if ((cellDataStr != null) && (cellDataStr.length() > 0))
        {
            if (encodingFactor < 5)
            {
                htmlEncodedStr = HttpUtils.htmlEncode(cellDataStr, true,
                        true);
            }
            else if (encodingFactor == 6)
            {
                // Document link
                urlValue = stripDocType(cellDataStr);
                if (reportScreen)
                {
                    if ((urlValue != null) && (urlValue.length() > 0))
                    {
                        htmlEncodedStr = DOWNLOAD_PREFIX
                                + jsLinkArguments(cellDataStr)
                                + DOWNLOAD_POSTFIX
                                + HttpUtils.htmlEncode(docLabel)
                                + DOWNLOAD_END;
                    }
                }
                else
                {
                    // For the Mail add the document as an attachment
                    htmlEncodedStr = addAttachment(docs, htmlEncodedStr, urlValue, false);
                }
            }
            else if (encodingFactor == 8)
            {
                // Inline image
                urlValue = stripDocType(cellDataStr);
                if (reportScreen)
                {
                    if ((urlValue != null) && (urlValue.length() > 0))
                    {
                        htmlEncodedStr = AHREF_PREFIX
                                + jsLinkArguments(cellDataStr)
                                + AHREF_POSTFIX
                                + IMG_PREFIX
                                + servletUrl
                                + "Newdownloadsingle?db_value="
                                + HttpUtils.urlEncode(urlValue) 
                                + IMG_END 
                                + AHREF_END;
                    }
                }
                else
                {
                    // For the Mail add the image as an embedded attachment
                    htmlEncodedStr = addAttachment(docs, htmlEncodedStr, urlValue,
                            true);
                }
            }
            else if (encodingFactor == 9)
            {
                // Download URL
                urlValue = stripDocType(cellDataStr);
                if (reportScreen)
                {
                    if ((urlValue != null) && (urlValue.length() > 0))
                    {
                        htmlEncodedStr = servletUrl
                                + "Newdownloadsingle?db_value="
                                + HttpUtils.urlEncode(urlValue)
                                ;
                    }
                }
                else
                {
                    // For the Mail add the document as an embedded attachment
                    htmlEncodedStr = 
                        addAttachment(docs, htmlEncodedStr, urlValue, true);
                }
            }
            else
            {
                htmlEncodedStr = cellDataStr;
            }
        }

        return htmlEncodedStr;
    }

    /**
     * Add documents to be sent along with the mail as attachment
     * 
     * @param docs List of existing documents to be sent as attachments
     * @param htmlEncodedStr HTML string to which doc tag needs to be appended
     * @param db_string document details
     * @param isEmbedded whether this document is an embedded image
     * @return String value of htmlEncodedStr with doc tag appended
     */
    private static String addAttachment(List docs,
            String htmlEncodedStr, String db_string,
            boolean isEmbedded)
    {
        ArrayList idArrayList = new ArrayList();
        ArrayList fileNameArrayList = new ArrayList();
        ArrayList origFileNameArrayList = new ArrayList();
        boolean isnewdata = FileDownloadHelper.getAttachmentDetails(db_string,
                idArrayList, fileNameArrayList, origFileNameArrayList);

        for (int i = 0; i < origFileNameArrayList.size(); i++)
        {
            if (i > 0)
                htmlEncodedStr += "<br>";
            String tfilename = (String) fileNameArrayList.get(i);
            String uniqueid = (String) idArrayList.get(i);
            String orgfilename = (String) origFileNameArrayList.get(i);
            InputStream dis = 
                FileDownloadHelper.getCopyofFile(docRepository, isnewdata, 
                                               uniqueid, tfilename);

            String attachmentFileName = isnewdata ? tfilename : orgfilename;

            if (dis != null)
            {
                MailAttachment docAttachment = new MailAttachment(dis,
                        MailAttachment.getMIMETypeByName(attachmentFileName),
                        attachmentFileName);
                Logger.debug(CLASS_ID, "Added attachment " + docAttachment, null);
                docs.add(docAttachment);
                String attachmentFileNameHtml = 
                        HttpUtils.htmlEncode(attachmentFileName);
                if (isEmbedded)
                {
                    htmlEncodedStr += "<img src=\"cid:"
                            + attachmentFileNameHtml + "\"/>";
                }
                else
                {
                    htmlEncodedStr += "<A href=\"cid:"
                            + attachmentFileNameHtml + "\">" + attachmentFileNameHtml + "</A>";
                }
            }
        }

        return htmlEncodedStr;
    }

    /**
     * The arguments of the javascript link of a document or image value: its
     * data value and its data type, each as a JavaScript string, encoded for
     * the HTML attribute that holds the link
     *
     * @param dbString a database formatted document or image value
     * @return String the two arguments
     */
    private static String jsLinkArguments(String dbString)
    {
        return HttpUtils.htmlEncode("'" + HttpUtils.toJavaString(stripDocType(dbString)) + "','"
                + HttpUtils.toJavaString(dbString.substring(dbString.lastIndexOf(',') + 1)) + "'");
    }

    /**
     * Removes the datatype from a database formatted document or image value
     *  
     * @param dbString containing data type and data value, with data value in
     *            Unique-ID1:File_name1:File_name2,Unique-ID2:Original_Name1,Original_Name2
     *            separated by : and , format. data type is appended as a suffix
     * 
     * @return String value of db_string after data type stripped
     */
    public static String stripDocType(String dbString)
    {
        String strippedDocType = "";

        if ((dbString != null) && (dbString.length() > 0))
        {
            int indexToUse = dbString.lastIndexOf(',');

            if (indexToUse != -1)
            {
                strippedDocType = dbString.substring(0, indexToUse);
                if (strippedDocType.length() >= 2)
                    strippedDocType = strippedDocType.substring(1, strippedDocType.length() - 1);
            }
        }

        Logger.debug(CLASS_ID, "Doc string :" + strippedDocType, null);
        return strippedDocType;
    }

    /**
     * If the given Report-specific HashMap includes a Template flag to 
     * indicate that the request came from a Zaplet, then a flag is added 
     * to the given request HashMap.
     * 
     * @param hmapAllSections The Report-specific HashMap
     * 
     * @param requestMap The current request HashMap
     */
    public static void checkAndAddZapletFlag(HashMap hmapAllSections, 
                                             HashMap requestMap)
    {
        String reqFromZaplet = (String)hmapAllSections.get("x_zaplet");
        boolean isRequestFromZaplet = "1".equals(reqFromZaplet) || "true".equalsIgnoreCase(reqFromZaplet); 
        
        if (isRequestFromZaplet)
        {
            // This is a flag that can be included on a link from a 
            // Zaplet so that we know to generate a Zaplet version 
            // of the image when that link is clicked
            requestMap.put(HK_REQ_FROM_ZAPLET, new HashMap());
        }
    }
}
