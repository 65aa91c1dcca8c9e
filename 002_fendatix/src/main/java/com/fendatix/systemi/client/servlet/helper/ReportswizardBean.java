/*
 * Holds a report-building wizard's working state between steps: basic report attributes, the
 * chosen infolet (metric) and its column definitions, per-column formatting, sorting, grouping,
 * totals, highlighting, filters and output sections. The load methods hand the bean, along with
 * its reportId and metricId fields, to ReportswizardDataAccess. The reset methods clear or prune
 * the state that depends on a choice the user has just changed: report type, selected columns or
 * infolet. Several groups of arrays are parallel and indexed together, and every removal in this
 * class drops the same position from each array in a group so the groups stay aligned.
 */
package com.fendatix.systemi.client.servlet.helper;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.util.ArrayUtils;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

/**
 *  <p>Title: Databean for ReportswizardServlet to hold all the Reportswizard information temporarily</p>
 */
public class ReportswizardBean {

    /**
     * Source tag passed to every Logger call made by this class.
     */
    private final static String CLASS_ID="ReportswizardBean";

    // Basic information
    private String reportName=null;
    private String reportTitle=null;
    private String reportDesc=null;
    /**
     * Defaults to 1; resetReportType treats a switch between types 1 and 3 as harmless, and type 2
     * as a type with no column choices.
     */
    private int reportType=1;
    /**
     * -1 until a report is loaded or saved; both load methods and resetInfolet pass this field to
     * the data-access lookups.
     */
    private int reportId=-1;
    private boolean shared=true;
    private Date startDate=null;
    private Date endDate=null;

    // Infolet information
    private int metricId=-1;
    private String metricName=null;

    // Column information of the infolet
    private int[] metricColumnSeqArr=null;
    private String[] metricColumnNameArr=null;
    private int[] metricColumnTypeArr=null;

    // Column formatting info of the report
    private int[] columnSeqArr=null;
    private int[] columnMeaningArr=null;

    // Formating - current choosen values
    private int[] colSizeArr=null, colAlignArr=null;
    private String[] colLabelArr=null, displayFormatArr=null, urlLabelsArr=null;

    // Sorting 
    private int[] columnSortArr=null;
    private int[] columnSortDirArr=null;

    // Grouping
    private int[] groupBySeqArr=null;
    private int[] groupByLevelArr=null;
    private int[] groupTypeArr = null;

    // Column totals
    private int[] columnTotalsSeqArr=null;
    private int[] columnTotalsFuncArr=null;
    private String[] columnTotalsLabelArr=null;
    // The report's stored DISPLAY_PROPERTIES_XML (total labels), read by loadReportInfoFromDB
    private String totalsLabelXml=null;

    // Output style
    private int recordsPerPage=20;
    private String templateName=null;

    // Highlighting
    private List colorCondsList=null;
    private List columnCondsList=null;    

    // Report output sections
    private List outputSectionsList=null;

    // Report filters
    private List reportFiltersList=null;

    // Infolet filters
    private List infoletFiltersList=null;  
    
    // Mandatory filters
    private List mandatoryFiltersList=null;                

    // Load clean Infolet formatting info from the database
    public void loadMetricInfoFromDB(Connection conn) {
        // Uses the metricId and reportId fields, so both must hold the intended values before this
        // call.
        ReportswizardDataAccess.getMetricColumnDetails(conn,metricId,this);
        ReportswizardDataAccess.getInfoletFilters(conn,reportId,metricId,this);
    }
    // Load Report formatting info from the database
    public void loadReportInfoFromDB(Connection conn, int userId) {
        // Every lookup here is keyed on the reportId field, so it must be set first; only
        // getReportDetails also receives the user id.
        ReportswizardDataAccess.getReportDetails(conn, reportId, userId, this);
        ReportswizardDataAccess.getReportColumnDetails(conn,reportId,this);
        ReportswizardDataAccess.getReportFilters(conn,reportId,this);        
        ReportswizardDataAccess.getReportColorConds(conn,reportId,this);
        ReportswizardDataAccess.getReportOutputSections(conn,reportId,this);
    }
    // Reset report type level data into clean state
    public void resetReportType(int prevType,int newType) {        
        // Moving between types 1 and 3 keeps all column, sort, group, totals and highlight choices
        // untouched.
        if ( (prevType==1 && newType==3)
           ||(prevType==3 && newType==1) ) {
            /* Not resetting anything, keep things as they are. */
            return;
        } else {
            // Only type 2 also loses the column selection. The other transitions keep columnSeqArr
            // and the formatting arrays but drop roles, groups, totals, sorting and column
            // highlights. Totals labels are not cleared here.
            if (newType==2)
                this.setColumnSeqArr(null); // Do not have any column choices
            // Actions common to the other types of reports
            this.setColumnMeaningArr(null); // Column role info is removed.
            this.setGroupBySeqArr(null); // Group bys need to be removed            
            this.setGroupByLevelArr(null); // Group levels need to be removed
            this.setGroupTypeArr(null); // Group types need to be removed
            this.setColumnTotalsFuncArr(null); // Totals are not important.
            this.setColumnTotalsSeqArr(null); // Totals are not important.   
            this.setColumnSortArr(null); // Sort
            this.setColumnSortDirArr(null); // Sort
            this.setColumnCondsList(null); // Highlights
        }
    }// resetReportType()
    // Reset style to clean state
    public void resetFormatting(int[] currColSeqArr) {
        // Rebuilds the formatting arrays to match currColSeqArr, which must be non-null.
        // Formatting for a column already in columnSeqArr is kept, and defaults are used for a new
        // column. columnSeqArr itself is not replaced here, so the caller decides when it changes.
        int nRows = currColSeqArr.length;
        int[] nColSizeArr = new int[nRows];
        String []nColLabelArr = new String[nRows];
        int []nColAlignArr = new int[nRows];
        String []nDisplayFormatArr = new String[nRows];
        String []nUrlLabelsArr = new String[nRows];

        for (int r=0;r<nRows;r++) {
            // Example: columnSeqArr {2,5} and currColSeqArr {5,7}. For r=0, 5 is found at indx 1,
            // so colSizeArr[1] and the other entries are copied. For r=1, 7 is not found, so the
            // defaults come from metricColumnTypeArr[6], the label from metricColumnNameArr[6],
            // the format is "0" and the URL label is "".
            int indx = ArrayUtils.indexOf(this.columnSeqArr,currColSeqArr[r]);
            if (indx<0) {
                nColSizeArr[r] = ReportswizardDataAccess.getDefaultColSize(
                    metricColumnTypeArr[currColSeqArr[r]-1]);
                nColLabelArr[r] = metricColumnNameArr[currColSeqArr[r]-1];
                nColAlignArr[r] = ReportswizardDataAccess.getDefaultAlign(
                    metricColumnTypeArr[currColSeqArr[r]-1]);
                nDisplayFormatArr[r] = "0";
                nUrlLabelsArr[r] = "";
            } else {
                nColSizeArr[r] = colSizeArr[indx];
                nColLabelArr[r] = colLabelArr[indx];
                nColAlignArr[r] = colAlignArr[indx];
                nDisplayFormatArr[r] = displayFormatArr[indx];
                nUrlLabelsArr[r] = urlLabelsArr[indx];
            }
        }
        this.setColAlignArr(nColAlignArr);
        this.setColLabelArr(nColLabelArr);
        this.setDisplayFormatArr(nDisplayFormatArr);
        this.setColSizeArr(nColSizeArr);
        this.setUrlLabelsArr(nUrlLabelsArr);
        // Column Sorting
        if (this.columnSortArr!=null) {
            // Walks backwards so that removing position p does not shift the positions still to be
            // visited. The sort and direction arrays lose the same index to stay paired.
            for (int p=this.columnSortArr.length-1;p>=0;p--) {
                if (ArrayUtils.indexOf(currColSeqArr,this.columnSortArr[p])<0) {
                    this.columnSortArr = ArrayUtils.remove(this.columnSortArr,p);
                    this.columnSortDirArr = ArrayUtils.remove(this.columnSortDirArr,p);
                }
            }
        }
        // Drops group-by entries whose column is no longer selected, removing the same index from
        // the sequence, level and type arrays.
        if (this.groupBySeqArr!=null) {
            for (int p=this.groupBySeqArr.length-1;p>=0;p--) {
                if (ArrayUtils.indexOf(currColSeqArr,this.groupBySeqArr[p])<0) {
                    this.groupBySeqArr = ArrayUtils.remove(this.groupBySeqArr,p);
                    this.groupByLevelArr = ArrayUtils.remove(this.groupByLevelArr,p);
                    this.groupTypeArr = ArrayUtils.remove(this.groupTypeArr,p);
                }
            }
        }
        // Column Totals
        if (this.columnTotalsSeqArr!=null) {
            // Drops totals for deselected columns, removing the same index from the sequence,
            // function and label arrays.
            for (int p=this.columnTotalsSeqArr.length-1;p>=0;p--) {
                if (ArrayUtils.indexOf(currColSeqArr,
                    this.columnTotalsSeqArr[p])<0) {
                        this.columnTotalsSeqArr = 
                            ArrayUtils.remove(this.columnTotalsSeqArr,p);
                        this.columnTotalsFuncArr = 
                            ArrayUtils.remove(this.columnTotalsFuncArr,p);
                        this.columnTotalsLabelArr = 
                            ArrayUtils.remove(this.columnTotalsLabelArr,p);
                }
            }
        }
        // Column highlighting
        if (this.columnCondsList!=null) {
            // Highlight conditions for deselected columns are flagged deleted rather than removed,
            // so the list size and entry order stay the same.
            for (int p=this.columnCondsList.size()-1;p>=0;p--) {
                ColumnColorCondition colCond = 
                    (ColumnColorCondition)this.columnCondsList.get(p);
                if (ArrayUtils.indexOf(currColSeqArr,colCond.getColumnSeq())<0)
                    colCond.setDeleted(true);
            }
        }
    }// resetFormatting()
    // Realign sort fields with group fields
    public void realignSortWithGroup(int[] nGroupBySeqArr,int[] nGroupByDirArr) {
        // Builds the new sort order: the group columns come first with the given directions, then
        // any earlier sort columns not among them, in their earlier order.
        int[] nSortByArr=null, nSortDirArr=null;
        if (this.columnSortArr!=null) {
            ArrayUtils.print(this.columnSortArr,"columnSortArr");
            ArrayUtils.print(nGroupBySeqArr,"groupSeqArr");
            // Counts group columns already in the sort so the new arrays are sized exactly.
            // Example: sort {4,2,9} with directions {a,b,c} and groups {2,6} with directions
            // {x,y}. Then dupes=1 and newLen=2+3-1=4, giving {2,6,4,9} with directions {x,y,a,c}.
            int dupes=0;
            for (int p=0;p<nGroupBySeqArr.length;p++) {
                if (ArrayUtils.indexOf(this.columnSortArr,nGroupBySeqArr[p])>-1)
                  dupes++; 
            }
            Logger.debug(CLASS_ID,"Duplicate column count :"+dupes,null);
            int newLen=(nGroupBySeqArr.length+this.columnSortArr.length)-dupes;
            Logger.debug(CLASS_ID,"new sort length :"+newLen,null);
            nSortByArr = new int[newLen];
            nSortDirArr = new int[newLen];
            System.arraycopy(nGroupBySeqArr,0,nSortByArr,0,nGroupBySeqArr.length);
            // nGroupByDirArr must be no longer than nGroupBySeqArr, or this copy runs past the
            // space reserved for group entries.
            System.arraycopy(nGroupByDirArr,0,nSortDirArr,0,nGroupByDirArr.length);
            int counter = nGroupBySeqArr.length;
            for (int c=0;c<this.columnSortArr.length;c++) {
                if (ArrayUtils.indexOf(nGroupBySeqArr,this.columnSortArr[c])==-1) {
                    nSortByArr[counter]=this.columnSortArr[c];
                    nSortDirArr[counter]=this.columnSortDirArr[c];
                    counter++;
                }
            }// for()
        } else {
            // With no prior sort, the sort arrays become fresh copies of the group arrays, so the
            // bean does not hold the caller's array objects.
            nSortByArr = new int[nGroupBySeqArr.length];
            System.arraycopy(nGroupBySeqArr,0,nSortByArr,0,nGroupBySeqArr.length);
            nSortDirArr = new int[nGroupByDirArr.length];
            System.arraycopy(nGroupByDirArr,0,nSortDirArr,0,nGroupByDirArr.length);
        }
        this.setColumnSortArr(nSortByArr);
        this.setColumnSortDirArr(nSortDirArr);
    }// realignSortWithGroup()
    /**
     *  <p>Reset the databean information for a particular Infolet choice.</p>
     *  @param conn - Database connection
     *  @param metricId - MetricId
     */
    public void resetInfolet(Connection conn, int metricId) {

        // Basic information
        this.setMetricColumnNameArr(null);
        // Unlike resetReportType, this clears every column-dependent array, including formatting
        // and totals labels. It also clears all filter and highlight lists, so nothing from the
        // earlier infolet survives.
        this.setMetricColumnSeqArr(null);
        this.setMetricColumnTypeArr(null);

        // Column formatting info
        this.setColumnSeqArr(null);
        this.setColAlignArr(null);
        this.setColLabelArr(null);
        this.setDisplayFormatArr(null);
        this.setColSizeArr(null);
        this.setUrlLabelsArr(null);
        this.setColumnMeaningArr(null);
        this.setGroupBySeqArr(null);
        this.setGroupByLevelArr(null);
        this.setGroupTypeArr(null);
        this.setColumnTotalsFuncArr(null);
        this.setColumnTotalsSeqArr(null);
        this.setColumnTotalsLabelArr(null);
        this.setColumnSortArr(null);
        this.setColumnSortDirArr(null);

        // Filters and conditions
        this.setReportFiltersList(null);
        // Mandatory filters are cleared only here; no other method in this class touches them.
        this.setInfoletFiltersList(null);
        this.setMandatoryFiltersList(null);
        this.setColorCondsList(null);
        // The reload that follows uses the metricId argument together with the reportId field. The
        // metricId field itself is not assigned in this method.
        this.setColumnCondsList(null);        

        // Get the metric column definitions
        ReportswizardDataAccess.getMetricColumnDetails(conn,metricId,this);        
        // Get the predefined infolet filters        
        ReportswizardDataAccess.getInfoletFilters(conn,this.reportId,metricId,this);
    }// resetInfolet()
    /**
     * <p>Validate the information entered by the user so far</p>
     * @return int return code (always 0)
     */
    public int validateData() {
        int errorCode = 0;

        return errorCode;
    }// validateData()


/**************************************************
 *
 *  <p>Accessor methods</p>
 *
 **************************************************/
    public String getReportTitle() {
        return reportTitle;
    }
    public void setReportTitle(String s) {
        this.reportTitle=s;
    }

    public int[] getColAlignArr() {
        return colAlignArr;
    }
    public String[] getColLabelArr() {
        return colLabelArr;
    }
    public int[] getColSizeArr() {
        return colSizeArr;
    }
    /**
     * Returns the field's own array, so changes the caller makes to its elements change the bean.
     */
    public int[] getColumnSeqArr() {
        return columnSeqArr;
    }
    public int[] getColumnSortArr() {
        return columnSortArr;
    }
    public String[] getDisplayFormatArr() {
        return displayFormatArr;
    }
    public String[] getMetricColumnNameArr() {
        return metricColumnNameArr;
    }
    public int[] getMetricColumnSeqArr() {
        return metricColumnSeqArr;
    }
    public int[] getMetricColumnTypeArr() {
        return metricColumnTypeArr;
    }
    public int getMetricId() {
        return metricId;
    }
    public String getMetricName() {
        return metricName;
    }
    public int getRecordsPerPage() {
        return this.recordsPerPage;
    }
    public String getReportDesc() {
        return reportDesc;
    }
    public int getReportId() {
        return reportId;
    }
    public String getReportName() {
        return reportName;
    }
    public int getReportType() {
        return reportType;
    }
    public String getTemplateName() {
        return templateName;
    }
    public String[] getUrlLabelsArr() {
        return urlLabelsArr;
    }
    /**
     * Setters store the reference passed in; passing null clears the value, which the reset
     * methods rely on.
     */
    public void setColAlignArr(int[] x) {
        this.colAlignArr=x;
    }
    public void setColLabelArr(String[] x) {
        this.colLabelArr=x;
    }
    public void setColSizeArr(int[] x) {
        this.colSizeArr=x;
    }
    public void setColumnSeqArr(int[] x) {
        this.columnSeqArr=x;
    }
    public void setColumnSortArr(int[] x) {
        this.columnSortArr=x;
    }
    public void setDisplayFormatArr(String[] x) {
        this.displayFormatArr=x;
    }
    public void setMetricColumnNameArr(String[] x) {
        this.metricColumnNameArr=x;
    }
    public void setMetricColumnSeqArr(int[] x) {
        this.metricColumnSeqArr=x;
    }
    public void setMetricColumnTypeArr(int[] x) {
        this.metricColumnTypeArr=x;
    }
    public void setMetricId(int x) {
        this.metricId=x;
    }
    public void setMetricName(String x) {
        this.metricName=x;
    }
    public void setRecordsPerPage(int x) {
        this.recordsPerPage=x;
    }
    public void setReportDesc(String x) {
        this.reportDesc=x;
    }
    public void setReportId(int x) {
        this.reportId=x;
    }
    public void setReportName(String x) {
        this.reportName=x;
    }
    public void setReportType(int x) {
        this.reportType=x;
    }
    public void setTemplateName(String x) {
        this.templateName=x;
    }
    public void setUrlLabelsArr(String[] x) {
        this.urlLabelsArr=x;
    }
    public int[] getColumnSortDirArr() {
        return columnSortDirArr;
    }
    public void setColumnSortDirArr(int[] x) {
        this.columnSortDirArr=x;
    }
    public int[] getColumnTotalsFuncArr() {
        return columnTotalsFuncArr;
    }
    public int[] getColumnTotalsSeqArr() {
        return columnTotalsSeqArr;
    }
    public String[] getColumnTotalsLabelArr() {
        return columnTotalsLabelArr;
    }
    public void setColumnTotalsLabelArr(String[] x) {
        this.columnTotalsLabelArr=x;
    }
    /**
     * Raw stored labels for totals, kept apart from columnTotalsLabelArr and not touched by any
     * reset method.
     */
    public String getTotalsLabelXml() {
        return totalsLabelXml;
    }
    public void setTotalsLabelXml(String x) {
        this.totalsLabelXml=x;
    }
    public void setColumnTotalsFuncArr(int[] x) {
        this.columnTotalsFuncArr=x;
    }
    public void setColumnTotalsSeqArr(int[] x) {
        this.columnTotalsSeqArr=x;
    }
    public int[] getGroupByLevelArr() {
        return groupByLevelArr;
    }
    public int[] getGroupBySeqArr() {
        return groupBySeqArr;
    }
    public void setGroupByLevelArr(int[] x) {
        this.groupByLevelArr=x;
    }
    public void setGroupBySeqArr(int[] x) {
        this.groupBySeqArr=x;
    }
    public int[] getColumnMeaningArr() {
        return columnMeaningArr;
    }
    public void setColumnMeaningArr(int[] x) {
        this.columnMeaningArr=x;
    }
    public Date getEndDate() {
        return endDate;
    }
    public Date getStartDate() {
        return startDate;
    }
    public void setEndDate(Date d) {
        this.endDate=d;
    }
    public void setStartDate(Date d) {
        this.startDate=d;
    }
    /**
     * Whole-report color conditions; resetInfolet clears this list, but resetReportType and
     * resetFormatting leave it alone.
     */
    public List getColorCondsList() {
        return colorCondsList;
    }
    public List getColumnCondsList() {
        return columnCondsList;
    }
    public void setColorCondsList(List x) {
        this.colorCondsList=x;
    }
    public List getOutputSectionsList() {
        return outputSectionsList;
    }
    public void setOutputSectionsList(List x) {
        this.outputSectionsList=x;
    }
    /**
     * Per-column highlight list that resetFormatting walks and resetReportType clears.
     */
    public void setColumnCondsList(List x) {
        this.columnCondsList=x;
    }
    public List getInfoletFiltersList() {
        return infoletFiltersList;
    }
    public List getMandatoryFiltersList() {
        return mandatoryFiltersList;
    }    
    public List getReportFiltersList() {
        return reportFiltersList;
    }
    public void setInfoletFiltersList(List x) {
        this.infoletFiltersList=x;
    }
    public void setMandatoryFiltersList(List x) {
        this.mandatoryFiltersList=x;
    }    
    public void setReportFiltersList(List x) {
        this.reportFiltersList=x;
    }  
    /**
     * Defaults to true and is changed only through setShared.
     */
    public boolean isShared() {
        return shared;
    }
    public void setShared(boolean x) {
        this.shared=x;
    }       
    public int[] getGroupTypeArr() {
        return groupTypeArr;
    }
    /**
     * Must stay parallel to groupBySeqArr, because resetFormatting removes the same index from
     * both.
     */
    public void setGroupTypeArr(int[] x) {
        this.groupTypeArr=x;
    }    
}
