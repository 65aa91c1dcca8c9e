package com.fendatix.systemi.client.servlet.helper;

import com.fendatix.log.Logger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

/**
 *  <p>Title: ReportswizardDataCopy class copies all information for a Report from 
 *  ReportswizardBean data structure.</p>
 *  <p>This class calls other classes in the package to copy the data for all 
 *  aspects of a report. </p>
 */
public class ReportswizardDataCopy {

    private final static String CLASS_ID = "ReportswizardDataCopy";
    private ReportswizardBean wizardBean = null;
    private Connection connection = null;    
    /**
     * Package-private, passed to every part's mapping step.
     */
    int userId=-1;
    int enterpriseId=-1;
    /**
     * <p>Public constructor for the class instance</p>
     * @param connection is instance of the database connection
     * @param wizardBean contains all reports wizard data
     */
    public ReportswizardDataCopy(Connection connection,ReportswizardBean wizardBean, int userId,int enterpriseId) {
        this.wizardBean = wizardBean;
        this.connection = connection;
        this.userId = userId;
        this.enterpriseId = enterpriseId;
        
    }
    /**
     * <p>Method to write data into database from reportswizard data bean.</p>
     * @return boolean true if successful, false if unsuccessful
     */
    public boolean copyWizardData(HashMap errorData) {
        boolean status = false;
        ReportsCopyReports copyReports=null;
        ReportsWriteReportColumns writeCols=null;
        ReportsWriteReportFilters writeFilters=null;
        ReportsWriteFilterParams writeFilterParams=null;
        ReportsWriteColorConds writeColorConds=null;
        ReportsWriteOutputSections writeOutputSecs=null;
        int errorCount=0;
        try {
            // Auto-commit is turned off so that all parts commit or roll back as one unit. It is
            // not turned back on before returning.
            connection.setAutoCommit(false);
            // Part 1 - Copy the report record
            copyReports = new ReportsCopyReports();
            // Create the records by mapping it from the DataBean using the mapRecord method
            copyReports.mapRecord(wizardBean,userId,enterpriseId);
            // This method performs the copy to database.
            status = copyReports.copyRecord(connection);
            // The bean takes the new report id before the later parts map their rows from it.
            this.wizardBean.setReportId(copyReports.getReportId());
            // Each part overwrites ERROR_MSG, so the message from the last part run remains.
            // Output sections never set it.
            errorData.put("ERROR_MSG",copyReports.getErrorMessage());
            // Part 2 - Write columns related data
            if (status) {
                writeCols = new ReportsWriteReportColumns();
                writeCols.mapAllRecords(wizardBean,userId,enterpriseId);
                status = writeCols.writeAllRecords(connection);
                errorData.put("ERROR_MSG",writeCols.getErrorMessage());
            }
            // Part 3 - Write Infolet and Report filters if necessary
            List reportFiltersList = wizardBean.getReportFiltersList();
            List infoletFiltersList = wizardBean.getInfoletFiltersList();
			// Filters are written only when at least one filter list is non-null. Filter
			// parameters are written only if the filters succeeded.
			if (status && (reportFiltersList!=null||infoletFiltersList!=null)) {
				Logger.debug(CLASS_ID, "Saving report filters.", null);
				writeFilters = new ReportsWriteReportFilters();
				writeFilters.mapAllRecords(wizardBean,userId);
				status = writeFilters.writeAllRecords(connection,wizardBean);
				errorData.put("ERROR_MSG",writeFilters.getErrorMessage());
				// Part 4 - Write the filter parameters
				if (status) {
					Logger.debug(CLASS_ID, "Saving filter parameters.", null);
					writeFilterParams = new ReportsWriteFilterParams();
					writeFilterParams.mapAllRecords(wizardBean,userId,enterpriseId);
					status = writeFilterParams.writeAllRecords(connection);
					Logger.debug(CLASS_ID, "Saved filter parameters."+status, null);
					errorData.put("ERROR_MSG",writeFilterParams.getErrorMessage());
				}
			}
			// Part 5 - Write column highlighting data
			List columnCondsList = wizardBean.getColumnCondsList();
			// A null list skips this part, but an empty list still runs it.
			if (status && columnCondsList!=null) {
				Logger.debug(CLASS_ID, "Saving color conditions.", null);
				writeColorConds = new ReportsWriteColorConds();
				writeColorConds.mapAllRecords(wizardBean,userId);
				status = writeColorConds.writeAllRecords(connection);
				Logger.debug(CLASS_ID, "Saved color conditions."+status, null);
				errorData.put("ERROR_MSG",writeColorConds.getErrorMessage());
			}
			// Part 6 - Write report output sections
			List outputSectionsList = wizardBean.getOutputSectionsList();
			if (status && outputSectionsList!=null) {
				Logger.debug(CLASS_ID, "Saving report output sections.", null);
				writeOutputSecs = new ReportsWriteOutputSections();
				writeOutputSecs.mapAllRecords(wizardBean,userId);
				status = writeOutputSecs.writeAllRecords(connection);
				Logger.debug(CLASS_ID, "Saved report output sections. "+status, null);
			}
			// Closing part
            if (status) {
                // Any part returning false rolls back everything, including the copied report
                // record.
                connection.commit();
            } else {
                connection.rollback();
            }                        
        }
        catch (SQLException sqlE) {
            status = false;
            Logger.error(CLASS_ID,"SQL Error while writing to database.",sqlE);
            // A failed rollback is ignored, and the method still returns false.
            try {connection.rollback();} catch (SQLException sqle) { }
        }
        catch (Exception e) {
            // Non-SQL failures, for example from mapping, also roll back and return false.
            status = false;
            Logger.error(CLASS_ID,"Error while writing to database.",e);
            try {connection.rollback();} catch (SQLException sqle) { }
        }
        return status;
    }
    
}// ReportswizardDataCopy
