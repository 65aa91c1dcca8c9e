/*
 * Writes a chosen set of metrics and their related rows from the database as one XML document.
 * Callers set the enterprise id and the schedule flag, then add metrics by id or by name. exportTo
 * attaches the stream, checks state, pulls in dependent metrics until no new ones appear, and
 * writes the header, Metrics, Columns, optional Schedules, Parameters, SrcMetricColumns and
 * trailer in that order. The metrics, metricIds and parameters collections are shared across these
 * steps. Failures are routed through error and handleException from NiceErrorHandler.
 */
package com.fendatix.systemi.migrate;

import com.fendatix.log.Logger;

import java.io.OutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class Exporter extends NiceErrorHandler {

		public Exporter(Connection conn) {
		this.connection = conn;
	}

	public void setEntId(int id) {
		entId = id;
	}

	public void setExportSchedules(boolean exportSchedules) {
		this.exportSchedules = exportSchedules;
	}

	/**
	 * An id already in metricIds is skipped, so a metric is loaded and written once. The id is
	 * recorded only after the metric has been loaded and appended. A null load is reported as not
	 * found.
	 */
	public void add(int metricId) throws MigrateException {
		try {
			if (false == metricIds.contains(new Integer(metricId))) {
				Metric metric = loadMetric(metricId);
				if (metric != null) {
					addMetric(metric);
					metricIds.add(new Integer(metricId));
				} else {
					error("metric id " + metricId + " not found");
				}
			}
		} catch (Exception e) {
			handleException(e);
		}
	}

	/**
	 * idForName yields -1 on any failure, so a negative result adds nothing.
	 */
	public void add(String metricName) throws MigrateException {
		int metricId = idForName(metricName);
		if (metricId >= 0) {
			add(metricId);
		}
	}

	/**
	 * The stream must be set before ensureValidState checks it. It is cleared in finally, so a
	 * failed export does not leave the stream attached.
	 */
	public void exportTo(OutputStream out) throws MigrateException {
		setOut(out);
		try {
			ensureValidState();
			loadAllDependents();
			generateOutput();
		} finally {
			setOut(null);
		}
	}

		/**
		 * Resolves each dependent name to an id. Each id not yet in metricIds is loaded and
		 * appended, and then that metric's own dependents are followed recursively.
		 */
		void ensureDependentsFor(Metric metric) throws MigrateException {
		Collection dependentNames = metric.dependents();
		Iterator names = dependentNames.iterator();
		while (names.hasNext()) {
			String name = (String) names.next();
			int metId = idForName(name);
			if (metId != -1 &&
				false == metricIds.contains(new Integer(metId))) {
				Metric dependentMetric = loadMetric(metId);
				addMetric(dependentMetric);
				ensureDependentsFor(dependentMetric);
			}
		}
	}


		/**
		 * Each missing precondition is reported through error: entId still -1, no output stream,
		 * or no connection.
		 */
		void ensureValidState() throws MigrateException {
		if (-1 == entId())
			error("enterprise id not set");
		if (null == out())
			error("OutputStream not given");
		if (null == connection) {
			error("database Connection is null");
		}
	}

	int entId() {
		return entId;
	}

	/**
	 * Reads every loaded metric's dependents as Integer ids and queues those not in metricIds. An
	 * id may be queued twice, but add ignores it the second time because metricIds holds it by
	 * then.
	 */
	void findNewDependents() throws MigrateException {
		Iterator metricList = metrics.iterator();
		while (metricList.hasNext()) {
			Metric metric = (Metric) metricList.next();
			Collection dependentIds = metric.dependents();
			Iterator metricDependentIds = dependentIds.iterator();
			while (metricDependentIds.hasNext()) {
				Integer metricId = (Integer) metricDependentIds.next();
				if (false == metricIds.contains(metricId)) {
					newDependents.add(metricId);
				}
			}
		}
	}

	/**
	 * outputParameters must run before outputSrcMetricColumns, because the latter reads the
	 * parameters collection the former refills.
	 */
	void generateOutput() throws MigrateException {
		outputHeader();
		outputMetrics();
		outputColumns();
		outputSchedules();
                outputParameters();
		outputSrcMetricColumns();
		outputTrailer();
	}

	/**
	 * Looks up the id with bind parameters, scoped to the current enterprise, and uses only the
	 * first matching row. It returns -1 when entId is unset, when no row matches, or when a
	 * failure is handled without throwing.
	 */
	int idForName(String metricName) throws MigrateException {
		if (entId == -1) {
			error("enterprise id not set");
			return -1;
		}
		int result = -1;
		PreparedStatement s = null;
		ResultSet r = null;
		try {
			s = connection.prepareStatement(
					"SELECT metric_id FROM si_metrics WHERE metric_name = ? AND enterprise_id = ?");
			s.setString(1, metricName);
			s.setInt(2, entId);
			r = s.executeQuery();
			if (r.next()) {
				result = r.getInt(1);
			} else {
				error("metric not found for name: " + metricName);
			}
		} catch (Exception e) {
			handleException(e);
		} finally {
			Sql.safeClose(s);
			Sql.safeClose(r);
		}
		return result;
	}

	/**
	 * Fixed-point loop: each pass queues dependents not yet exported and adds them, which can
	 * reveal further dependents. It repeats until a pass queues nothing, and it is skipped
	 * entirely after tellSkipDependents.
	 */
	void loadAllDependents() throws MigrateException {
		if (loadDependents) {
			while (moreDependentsFound()) {
				loadNewDependents();
			}
		}
	}

		Metric loadMetric(int id) throws MigrateException {
		try {
			return Metric.createFromDB(connection, id);
		} catch (Exception e) {
			handleException(e);
			return null; // (in case we don't throw in handleException())
		}
	}

	/**
	 * Each id is added and then removed through the iterator, so the queue ends empty unless add
	 * throws partway.
	 */
	void loadNewDependents() throws MigrateException {
		Iterator metricsToLoad = newDependents.iterator();
		while (metricsToLoad.hasNext()) {
			Integer metricId = (Integer) metricsToLoad.next();
			add(metricId.intValue());
			metricsToLoad.remove();
		}
	}

	/**
	 * findNewDependents only appends, so this test relies on loadNewDependents having drained the
	 * queue on the previous pass.
	 */
	boolean moreDependentsFound() throws MigrateException {
		findNewDependents();
		return newDependents.size() > 0;
	}

	OutputStream out() {
		return outStream;
	}

	/**
	 * Columns are queried per metric, in the order metrics were added. If a failed query is
	 * handled without throwing, that metric contributes no columns.
	 */
	void outputColumns() throws MigrateException {
		PrintStream out = new PrintStream(out());
		out.println("<Columns>");
		Iterator metricList = metrics.iterator();
		while (metricList.hasNext()) {
			Metric metric = (Metric) metricList.next();
			Collection columns = new Vector();
			try {
				columns.addAll(Column.getAllFor(metric.get("metric_id").toString(),
												connection));
			} catch (SQLException e) {
				handleException(e);
			}
			Iterator theColumns = columns.iterator();
			while (theColumns.hasNext()) {
				Column col = (Column) theColumns.next();
				col.putTo(out());
			}
		}
		out.println("</Columns>");
	}

	void outputHeader() {
		PrintStream out = new PrintStream(out());
		out.println("<?xml version=\"1.0\"?>");
		// This root element wraps every section and is closed by outputTrailer.
		out.println("<ExportData>");
	}

	void outputMetrics() throws MigrateException {
		PrintStream out = new PrintStream(out());
		out.println("<Metrics>");
		Iterator metricList = metrics.iterator();
		while (metricList.hasNext()) {
			Metric metric = (Metric) metricList.next();
			metric.putTo(out());
		}
		out.println("</Metrics>");
	}

    void outputParameters() throws MigrateException {
        Logger.debug("Exporter", "in outparams...", null);
        PrintStream out = new PrintStream(out());
		out.println("<Parameters>");
		// Clearing first stops a repeated export from carrying over earlier parameters. The filled
		// collection is then left in place for outputSrcMetricColumns.
		parameters.clear();

		Iterator metricList = metrics.iterator();
		while (metricList.hasNext()) {
			Metric metric = (Metric) metricList.next();
            Logger.debug("Exporter", "out param for..." +  metric.get("metric_id").toString(), null);
			try {
				Collection param = Parameter.getAllFor(metric.get("metric_id").toString(),connection);
				parameters.addAll(param);
			} catch (SQLException e) {
				handleException(e);
			}
		}
		Iterator theParams= parameters.iterator();
		while (theParams.hasNext()) {
			Parameter p = (Parameter) theParams.next();
			p.putTo(out());
		}
		out.println("</Parameters>");
	}

    /**
     * Writes source-metric columns once per distinct source_metric_id among the collected
     * parameters. Two parameters that both point at source 7 emit source 7's columns once.
     * Parameters with no source id are skipped.
     */
    void outputSrcMetricColumns() throws MigrateException {
		PrintStream out = new PrintStream(out());
		out.println("<SrcMetricColumns>");
        Iterator paramList = parameters.iterator();
        ArrayList srcMetricIds = new ArrayList();
        String srcmid;
        while (paramList.hasNext()) {
            Parameter param = (Parameter) paramList.next();
            if (param.get("source_metric_id") != null) {
                srcmid = param.get("source_metric_id").toString();
                if (!srcMetricIds.contains(srcmid)) {
                    Collection srcmetcolumns = new Vector();
                    try {
                        Logger.debug("Exporter", "srcmid after..." + srcmid + "->" + srcMetricIds, null);
                        srcmetcolumns.addAll(SrcMetricColumn.getAllFor(srcmid, connection));
                    } catch (SQLException e) {
                        handleException(e);
                    }
                    Iterator theSrcMetCols = srcmetcolumns.iterator();
                    while (theSrcMetCols.hasNext()) {
                        SrcMetricColumn srcmetcol = (SrcMetricColumn) theSrcMetCols.next();
                        srcmetcol.putTo(out());
                    }
                    // The id is recorded even when its query failed and was handled, so it is not
                    // queried again.
                    srcMetricIds.add(srcmid);
                    Logger.debug("Exporter", "after..." + srcmid + "->" + srcMetricIds, null);
                }
			}
		}
		out.println("</SrcMetricColumns>");
	}


	/**
	 * Unless setExportSchedules(true) was called, nothing is written, not even the empty tags.
	 */
	void outputSchedules() throws MigrateException {
		if (false == willExportSchedules())
			return;

		PrintStream out = new PrintStream(out());
		out.println("<Schedules>");
		Collection scheduleIdsFound = new Vector();

		Iterator metricList = metrics.iterator();
		while (metricList.hasNext()) {
			Metric metric = (Metric) metricList.next();
			scheduleIdsFound.addAll(scheduleIdsFor(metric));
		}

		//  now we have all the ids of the schedules, convert
		//  em to Schedule objects and output

		Iterator scheduleIds = scheduleIdsFound.iterator();
		while (scheduleIds.hasNext()) {
			int scheduleId = ( (Integer) scheduleIds.next()).intValue();
			try {
				Schedule schedule = Schedule.createFromDB(connection, scheduleId);
				schedule.putTo(out());
			} catch (Exception e) {
				handleException(e);
			}
		}
		out.println("</Schedules>");
	}

	void outputTrailer() {
		PrintStream out = new PrintStream(out());
		out.println("</ExportData>");
	}

	/**
	 * Collects every metric_schedule_id for the metric's id, joined into the SQL text. After a
	 * handled failure, it returns whatever rows were read before it.
	 */
	Collection scheduleIdsFor(Metric metric) throws MigrateException {
		Collection result = new Vector();
		Statement s = null;
		ResultSet r = null;
		try {
			s = connection.createStatement();
			r = s.executeQuery(
					"SELECT metric_schedule_id FROM si_metric_schedules WHERE " +
					"metric_id = " + metric.get("metric_id"));
			while (r.next()) {
				result.add(new Integer(r.getInt("metric_schedule_id")));
			}
		} catch (Exception e) {
			handleException(e);
		} finally {
			Sql.safeClose(s);
			Sql.safeClose(r);
		}
		return result;
	}

	void setOut(OutputStream out) {
		outStream = out;
	}

	/**
	 * After this call, exportTo writes only the metrics that were added directly.
	 */
	void tellSkipDependents() {
		loadDependents = false;
	}

	boolean willExportDependents() {
		return loadDependents;
	}

	boolean willExportSchedules() {
		return exportSchedules;
	}

		void addMetric(Metric metric) {
		metrics.add(metric);
	}

	Collection parameters = new Vector();
	Collection metrics = new Vector();
	Connection connection;
	/**
	 * -1 means unset, and both ensureValidState and idForName reject it.
	 */
	int entId = -1;
	boolean exportSchedules = false;
	boolean loadDependents = true;
	//  the following are used in fixed-point iteration for added metrics
	Collection metricIds = new Vector();
	/**
	 * Ids queued by findNewDependents and drained by loadNewDependents; metricIds holds the ids
	 * already added.
	 */
	Collection newDependents = new Vector();
	/**
	 * Holds a stream only while exportTo runs; the output methods read it through out().
	 */
	OutputStream outStream;

}
