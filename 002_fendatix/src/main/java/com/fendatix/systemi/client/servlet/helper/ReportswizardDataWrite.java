package com.fendatix.systemi.client.servlet.helper;

import com.fendatix.log.Logger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

/**
 *  <p>Title: ReportswizardDataWrite class updates all the new and old information for a 
 *  Report from  ReportswizardBean data structure to database. </p>
 **/
public class ReportswizardDataWrite {

    private final static String CLASS_ID = "ReportswizardDataWrite";
    private ReportswizardBean wizardBean = null;
    private Connection connection = null;    
    int userId=-1;
    int enterpriseId=-1;
    
    public ReportswizardDataWrite(Connection connection,ReportswizardBean wizardBean, int userId,int enterpriseId) {
        this.wizardBean = wizardBean;
        this.connection = connection;
        this.userId = userId;
        this.enterpriseId = enterpriseId;
        
    }
    /**
     * <p>Method to write data into database from ReportswizardBean data bean.</p>
     * @return boolean true if successful, false if unsuccessful
     */
    public boolean writeWizardData(HashMap errorData) {
        boolean status = false;
        ReportsWriteReports writeReports=null;
        ReportsWriteReportColumns writeCols=null;
        ReportsWriteReportFilters writeFilters=null;
        ReportsWriteFilterParams writeFilterParams=null;
        ReportsWriteColorConds writeColorConds=null;
        ReportsWriteOutputSections writeOutputSecs=null;
        int errorCount=0;
        
        try {
            // Auto-commit is turned off so the report and all its detail rows are saved or undone
            // together. It stays off after return.
            connection.setAutoCommit(false);
            // Part 1 - Write the report record
            writeReports = new ReportsWriteReports();
            // Create the records by mapping it from the DataBean using the mapRecord method
            writeReports.mapRecord(wizardBean,userId,enterpriseId);
            // This method performs the write to database.
            status = writeReports.writeRecord(connection);
            // The report id is stored in the bean before columns, filters and conditions map their
            // rows from it.
            this.wizardBean.setReportId(writeReports.getReportId());
            // ERROR_MSG is replaced by each part that runs, so it holds the message from the last
            // one. Output sections do not set it.
            errorData.put("ERROR_MSG",writeReports.getErrorMessage());
            // Part 2 - Write columns related data
            if (status) {
                writeCols = new ReportsWriteReportColumns();
                writeCols.mapAllRecords(wizardBean,userId,enterpriseId);
                status = writeCols.writeAllRecords(connection);
                errorData.put("ERROR_MSG",writeCols.getErrorMessage());
            }
            // Part 3 - Write Infolet and Report filters if present
            List reportFiltersList = wizardBean.getReportFiltersList();
            List infoletFiltersList = wizardBean.getInfoletFiltersList();
			// Runs when either filter list is non-null. Filter parameters are written only after
			// the filters succeed.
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
			// Part 5 - Write column highlighting data if present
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
			// Part 6 - Write report output sections if present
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
                // A single false status from any part rolls back the whole write, including the
                // report record.
                connection.commit();
            } else {
                connection.rollback();
            }                        
        }// try 
        catch (SQLException sqlE) {
            status = false;
            Logger.error(CLASS_ID,"SQL Error while writing to database.",sqlE);
            // Rollback errors are swallowed, and status is already false.
            try {connection.rollback();} catch (SQLException sqle) { }
        }
        catch (Exception e) {
            status = false;
            Logger.error(CLASS_ID,"Error while writing to database.",e);
            try {connection.rollback();} catch (SQLException sqle) { }
        }
        return status;
    }
    
}// ReportswizardDataWrite
