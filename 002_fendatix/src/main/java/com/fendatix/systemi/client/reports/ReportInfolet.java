package com.fendatix.systemi.client.reports;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.servant.ReportsrunException;
import com.fendatix.systemi.server.access.InfoletRunner;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.Metricparameters;
import com.fendatix.systemi.server.common.Metricparameterstore;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Infolet details helper class. 
 */
public class ReportInfolet{
	private static final String CLASS_ID = "ReportInfolet";
	private long metricID;
	private int metricRunMode;
	private String archiveMode;
	private boolean active;
	private String metricSQL;

	public boolean isActive() {
		return active;
	}
	public String getArchiveMode() {
		return archiveMode;
	}
	public long getMetricID() {
		return metricID;
	}
	public int getMetricRunMode() {
		return metricRunMode;
	}
	public String getMetricSQL() {
		return metricSQL;
	}	

	public static ReportInfolet createReportInfolet(
			final Connection techConn, final int metricId) throws SQLException {
		
		// Returns null when the metric has no row. The result set is closed in every case.
		ReportInfolet infolet = null;
		ResultSet rs = null;
		try {
			rs = ReportsDataLayer.readReportInfoletInfo(
						techConn, metricId);
			if (rs.next()) {
				infolet = createReportInfolet(rs);
			}			
			
			
		} finally {
			SQLHelper.closeAll(rs);
		}
		return infolet;
	}
	
	public static ReportInfolet createReportInfolet(
		final ResultSet result) throws SQLException {

		ReportInfolet infolet =
			new ReportInfolet();
		
		// Reads the current row only; the caller positions the cursor. A null METRIC_RUN_MODE
		// reads as 0, for which runInfolet runs nothing.
		infolet.metricID = 
			result.getLong("METRIC_ID");
		infolet.metricRunMode = 
			result.getInt("METRIC_RUN_MODE");
		infolet.archiveMode = 
			result.getString("ARCHIVE_FLAG");
		infolet.metricSQL = 
			result.getString("METRIC_SQL");
		
		return infolet;
	}

	/**
	 * Given infolet meta data, run the same if applicable and return
	 * the instance id to use. The returned id is -1 if nothing was run.
	 * 
	 * @param techConn
	 * @param userId
	 * @param requestParams
	 * 
	 * @throws ReportsrunException
	 */
	public long runInfolet(final Connection techConn, final int userId, final List requestParams) throws ReportsrunException {
		// A null list gives an empty parameter store.
		return runInfolet(techConn,userId,getMetricParamStore(requestParams));
	}
		
	/**
	 * Given infolet meta data, run the same if applicable and return
	 * the instance id to use. Run mode 1 runs the infolet now, run mode 2
	 * returns the latest scheduled instance. The returned id is -1 if
	 * nothing was run.
	 * 
	 * @param techConn
	 * @param userId
	 * @param reqParamStore
	 * 
	 * @throws ReportsrunException
	 */
	public long runInfolet(final Connection techConn, final int userId, final Metricparameterstore reqParamStore) throws ReportsrunException{
		long instanceId = -1;
					
		// Only modes 1 and 2 do anything; every other mode returns -1. Mode 1 always returns or
		// throws, so it never falls into mode 2.
		switch(metricRunMode) {
			case 1 :
				// no run for archive modes M and V
				if ("M".equals(archiveMode) || "V".equals(archiveMode)) {
					return -1;
				}
				// The id is taken from the sequence before the run, so the runner stores its
				// results under the same id that is returned.
				instanceId = 
					SQLHelper.getInstanceId(
						techConn, "SI_METRIC_RESULTS_S.NEXTVAL");
							try {
								InfoletRunner.run (
									techConn, metricID, 
									instanceId, -1L, userId,
									reqParamStore.toArrayValues(), 
									null,
									false, 
									Controller.getThis(), 
									null,	/*aroundMap*/
									false,	/*bAsPlsql*/ 
									null, /*contextid*/ 
									false, 
									true);
								return instanceId;
							} catch (Exception exp) {
								// Any failure of the run is logged with the metric and instance
								// ids and reported as code -7.
								Logger.error(CLASS_ID, "Exception happened at run infolet " + metricID  + " instance " + instanceId, exp);
								throw new ReportsrunException(-7);
							}											
			case 2 :
				instanceId = 
					ReportInfolet.getScheduleInstanceId(
						metricID,techConn);
				break;
			default : break;
		}
		return instanceId;		
	}
		
	
	
	/**
	 * get the latest instance id from the metric view
	 * @param metricid
	 * @param techConn
	 * @throws ReportsrunException
	 */
	public static long getScheduleInstanceId(final long metricid, final Connection techConn) 
										throws ReportsrunException {
		long instanceId = -1;
		String sql = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = techConn.createStatement();
			String view = 
				new StringBuffer().append("si_").append(metricid).append("_").append("v").toString();
			sql = new StringBuffer().append("SELECT MAX(").append("instance_id").append(") FROM ").append(view).toString();		
			rs = stmt.executeQuery(sql);
			if (rs.next()) {
				instanceId = rs.getLong(1);
			}
		} catch (Exception exp) {
			// Any failure of the query, such as a missing view, is reported as code -4.
			Logger.error(CLASS_ID, new StringBuffer().append("Exception")
			.append(exp.getMessage()).toString(), null);
			throw new ReportsrunException(-4);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);				
		}
		// MAX over an empty view returns one NULL row, which getLong reads as 0; that case is
		// reported as code -8. This check sits outside the try so it is not turned into -4.
		if (instanceId == 0) {
			throw new ReportsrunException(-8);
		}
		
		return instanceId;		
	}
	
	/**
	 * Converts report parameters into a metric parameter store.
	 * 
	 * @param reqParams
	 */
	public static Metricparameterstore getMetricParamStore(final List reqParams) {
		Metricparameterstore 
		paramStore = new Metricparameterstore();
		if (reqParams != null) {
			// Copies each parameter field by field in list order. Every element must be a
			// Reportsparameter.
			for (int i = 0; i < reqParams.size(); i++) {
				Reportsparameter
				repParam = (Reportsparameter) reqParams.get(i);
				Metricparameters
				metricParam = new Metricparameters();
				metricParam.setParameterName(repParam.getParameterName());
				metricParam.setParameterType(repParam.getParameterType());
				metricParam.setDirection(repParam.getDirection());
				metricParam.setSequenceNumber(repParam.getSequenceNumber());
				metricParam.setParameterValue(repParam.getParameterValue());				
				metricParam.setIncrementalKey(repParam.isIncrementalKey());				
				metricParam.setDataSourceId(repParam.getDataSourceId());
				paramStore.addElement(metricParam);								
			}
		}
		return paramStore;
	}
	
	public ReportInfolet() {
		super();
	}

	/**
	 * get the metric view name
	 */
	public String getMetricView(){
    
        // For metricID 42 this gives "si_42_v".
        StringBuffer metricView = new StringBuffer();
        metricView.append("si_");
        metricView.append(metricID);
        metricView.append("_");
        metricView.append("v");
        return metricView.toString();
    }
	
	/**
	 * Only the archive mode "Y" keeps history.
	 */
	public boolean isWithHistory() {
		// A null archive mode counts as without history.
		return "Y".equals(archiveMode);
	}
	
    /**
     * Returns the SQL where clause which is used to filter the required instances
     * for SLX, Summary and Crosstab. 
     * 
     * @param instanceID used only when the metric keeps history
     */
	public String getInstanceIdClause(final long instanceID) {
        String addInstanceIdCondn = null;
        
		// "V" takes every instance and ignores instanceID, and "Y" uses instanceID. Any other
		// mode, including null and "M", takes the latest instance. With "Y" and 7 the clause is
		// "INSTANCE_REC_NUM > 0 AND INSTANCE_ID = 7".
		if ("V".equals(this.archiveMode)) {
            addInstanceIdCondn = 
                new StringBuffer().append("INSTANCE_REC_NUM")
                                    .append(" > 0 ").toString();
        } else if (!this.isWithHistory()) {
            // take the latest instance of the metric view
            addInstanceIdCondn = 
                new StringBuffer().append("INSTANCE_REC_NUM")
                                    .append(" > 0 AND ")
                                    .append("INSTANCE_ID")
                                    .append(" = ")
                                    .append("(SELECT MAX(INSTANCE_ID) FROM ")
                                    .append(getMetricView())
                                    .append(") ").toString();                
        } else {
            // use the passed instance id
            addInstanceIdCondn = 
                new StringBuffer().append("INSTANCE_REC_NUM")
                .append(" > 0 AND ")
                .append("INSTANCE_ID")
                .append(" = ")
                .append(instanceID).toString();
        }
        
	    return addInstanceIdCondn;
    }
	
    /**
     * Returns the timestamp query to be used for the current instance.
     * 
     * @param instanceID
     */
    public String getTimeStampQuery(final long instanceID) {
        String timeStampInstanceIdCondn = null;
        
		// Uses the same three-way split on archive mode as getInstanceIdClause, selecting rows
		// with INSTANCE_REC_NUM 0 or 1. The parentheses keep the OR from binding to the AND; with
		// "Y" and 7 the tail is "... = 0) AND INSTANCE_ID=7".
		if ("V".equals(this.archiveMode)) {
            timeStampInstanceIdCondn = 
                new StringBuffer().append("SELECT ")
                .append("METRIC_COMPLETED_DATE")
                .append(", ")
                .append("INSTANCE_REC_NUM")
                .append(" FROM ")
                .append(getMetricView())
                .append(" WHERE (").append("INSTANCE_REC_NUM")
                .append(" = 1 OR ").append("INSTANCE_REC_NUM")
                .append(" = 0)").toString();
                                    
        } else if (!this.isWithHistory()) {
            // pick the date of the latest instance
		    timeStampInstanceIdCondn = 
                new StringBuffer().append("SELECT ")
                .append("METRIC_COMPLETED_DATE")
                .append(", ")
                .append("INSTANCE_REC_NUM")
                .append(" FROM ")
                .append(getMetricView())
                .append(" WHERE (").append("INSTANCE_REC_NUM")
                .append(" = 1 OR ").append("INSTANCE_REC_NUM")
                .append(" = 0)")
                .append(" AND ").append("INSTANCE_ID")
                .append("=").append("(SELECT MAX(INSTANCE_ID) FROM ")
                .append(getMetricView())
                .append(")").toString();
                                    
        } else {
            // use the passed instance id to pick the date
            timeStampInstanceIdCondn = 
                new StringBuffer().append("SELECT ")
                .append("METRIC_COMPLETED_DATE")
                .append(", ")
                .append("INSTANCE_REC_NUM")
                .append(" FROM ").append(getMetricView())
                .append(" WHERE (")
                .append("INSTANCE_REC_NUM")
                .append(" = 1 OR ")
                .append("INSTANCE_REC_NUM")
                .append(" = 0)")
                .append(" AND ").append("INSTANCE_ID")
                .append("=").append(instanceID).toString();
        }
        
	    return timeStampInstanceIdCondn;
    }
}
