package com.fendatix.systemi.server.component;

import com.fendatix.log.Logger;
import com.fendatix.systemi.constant.Sql;
import com.fendatix.systemi.interfaces.Identifiable;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.Metricparameters;
import com.fendatix.systemi.server.common.Metricparameterstore;
import com.fendatix.systemi.server.schedule.Schedule;
import com.fendatix.systemi.sql.FieldCoder;
import com.fendatix.systemi.sql.SQLConstants;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

public class Metric implements Identifiable {

	/**
	 * Possible data item type inside a column (in SI_METRIC_COLUMNS).
	 */
	// Strings
	public static final int STRING = 1;
	// Dates, Timestamps
	public static final int DATE = 2;
	// Numbers
	public static final int NUMBER = 3;
	// Long strings field
	public static final int LONG_STRING = 4;
	// Attachment
	public static final int ATTACHMENT = 8;
	// Multiple attachments
	public static final int MULTI_ATTACHMENT = 10;
	/**
	 * A type value of 10 therefore means both multiple attachments and a push metric; isPush and
	 * isNonSql rely on this.
	 */
	public static final int TYPE_PUSH = MULTI_ATTACHMENT;

	/**
	 * Possible metric_run_modes
	 */
	public static final int ON_DEMAND = 1;
	public static final int OVER_SCHEDULE = 2;
	public static final int PUSH_INFOLET = 3;
	public static final int ON_DEMAND_PUSH = 4;
	public static final int SCHEDULED_PUSH = 5;

	/**
	 * Kind Class component value.
	 */
	public static final int METRIC = 0;

	/**
	 * Kind Class component value.
	 */
	public static final int ALERT = 1;

	/**
	 * Infolet name.
	 */
	public static final String INFOLET_NAME = "METRIC";

	/**
	 * Alert name.
	 */
	public static final String ALERT_NAME = "ALERT";

	/**
	 * Components.
	 */

	public static final String[][] COMPONENTS = {{"" + METRIC, INFOLET_NAME},
												 {"" + ALERT, ALERT_NAME}};

	/** class name */
	protected static final String CLASS_ID = "Metric";
	// Driver info tags
	static final String TAG_SIMPLEPATTERN = "simplepattern";
	static final String TAG_CLASSFORMATER = "classformater";


	/** This metric ID in the repository. */
	protected long id;
	/** Application (home) ID from SI_METRICS. */
	protected long homeId;
	/** Owner. */
	protected long enterpriseId;
	/**
	 * Set to true if caller should NOT be allowed to re-run the archived
	 * instance.
	 */
	protected boolean unique;
	/* Set to true if digital signature is required */
	protected boolean digitalSigReq;
	/**
	 * Metric type.
	 */
	protected int type;
	/** Metric kind: infolet or alert. */
	protected int kindClass;
	/** Name. */
	protected String name;
	/** Description. */
	protected String desc;
	/**
	 * This metric output type parameter.
	 */
	protected int outputType;
	/** Run mode parameter. */
	protected int runMode;
	/** Date format. */
	protected DateFormat dateFormat;

	/** Default parameter values. */
	protected Metricparameterstore store;

	/** Max JDBC connections limitation, if any, for this instance. */
	protected int maxConnections;

	/** SI_METRIC archive_flag field. */
	protected String archiveFlag;

	/** Result set spec parameters. */
	protected String resultTableName;
	protected String resultDatabaseName;

	/** Query string (paramters NOT substituted!). */
	protected String query;

	// Sequence of the detected incremental column in the metric. This is
	// used for saving/extracting the value to/from the database.
	protected int incrementalColumn;
	// incremental column name for quick look up.
	protected String incrementalColumnName;
	// true if incremental column is of date type (otherwise numeric)
	protected boolean incrementalDate;
	// incremental column min value retrieved from repository.
	protected String incrementalMin;

	protected long maxResultRecords;
	// Validity start metric date.
	protected Date startDate;
	// Validity end date.
	protected Date endDate;

	// Xml definition template. This is the first part, static chunk.
	protected String xmlHeader;
	protected String xmlHeader1;
	protected String xmlHeader2;

	protected String dbURL;
	protected String dbLogin;
	protected String dbPassword;
	protected String compositeExpression;
	protected String appAgentName;

	/** Valid schedules for this metric, if any */
	private Vector schedules;


	public void setName(String name) {
		this.name = name;
	}


	public void setDesc(String desc) {
		this.desc = desc;
	}


	public void setId(long id) {
		this.id = id;
	}


	public void setUnique(boolean unique) {
		this.unique = unique;
	}


	public boolean isUnique() {
		return unique;
	}


	public String getName() {
		return name;
	}


	public void setType(int type) {
		this.type = type;
	}


	public int getType() {
		return type;
	}


	public void setKindClass(int kindClass) {
		this.kindClass = kindClass;
	}


	public int getKindClass() {
		return kindClass;
	}


	public String getDesc() {
		return desc;
	}


	public long getId() {
		return id;
	}


	/**
	 * @return true if the infolet's run mode is on_demand or on_demand_push.
	 */
	public boolean isOnDemand() {
		return isOnDemand;
	}


	void setOnDemand(boolean isOnDemand) {
		this.isOnDemand = isOnDemand;
	}


	/**
	 * Custom definition xml, if any.
	 */
	public String getXml() {
		return xml;
	}


	void setXml(String xml) {
		this.xml = xml;
	}


	/**
	 * Creates the component of the specified kind.
	 *
	 * @param kind Infolet or alert.
	 * @param con Db connection.
	 * @param id Metric id.
	 * @return concrete component definition;
	 * if did not find proper component returns null.
	 */
	public static Metric createComponent(String kind, Connection con, long id) {

		Metric metric = null;
		int k = whatKindOfObject(kind);
		switch (k) {
			case METRIC:
				metric = createMetric(con, id);
				break;
			case ALERT:
				metric = Alert.createAlert(con, id);
				break;
			default:
				// An unknown or differently spelled kind name is logged, and null is returned.
				Logger.error(CLASS_ID, "unknown component type [" + kind + "] int: " +
					k, null);
		}
		return metric;

	}


	/**
	 * Returns component type from its string name.
	 *
	 * @param componentName Component name in repository.
	 * @return Component kind related to the known ones defined in this class.
	 */
	private static int whatKindOfObject(String componentName) {
		// Trim since the database may return blanks
		String name = componentName.trim();
		// This returns the row index, which equals the kind value only because COMPONENTS lists
		// METRIC (0) and ALERT (1) in that order. Names compare case-sensitively after trimming,
		// and no match gives -1. A null name throws NullPointerException from trim.
		for (int i = 0; i < COMPONENTS.length; i++) {
			if (COMPONENTS[i][1].equals(name)) {
				return i;
			}
		}
		return -1;
	}


	public String getKindClassAsString() {
		// COMPONENTS is indexed by the kind class, so any kind other than 0 or 1 throws
		// ArrayIndexOutOfBoundsException.
		return COMPONENTS[getKindClass()][1];
	}


	/**
	 * Copies component specific data from the specified component;
	 * nothing to copy for an infolet.
	 * @param compo
	 */
	public void inherit(Metric compo) {
	}


	/**
	 * Nothing to reset for an infolet.
	 */
	public void reset() {
	}


	/**
	 * This method obtains a Infolet state at the runtime. It queries
	 * the DB and parses the return result into the Metric object,
	 * loading its schedules, incremental column and default parameters.
	 *
	 * @param con Db connection to use for running the query. The
	 * connection should belong to the schema where si_metrics is
	 * accessible.
	 * @param metricId Metric ID that identifies the infolet in repository.
	 * @return Metric object. If the object was not found
	 * in the database returned object is null.
	 */
	public static Metric createMetric(Connection con, long metricId) {
		Metric metric = null;
		ResultSet rs = null;
		Statement st = null;
		String strQuery = " SELECT METRIC_ID,METRIC_NAME," +
			"APPLICATION_ID,METRIC_RUN_MODE,METRIC_SQL" +
			",METRIC_OUTPUT_TYPE,ENTERPRISE_ID," +
			"RESULT_TABLE_NAME,RESULT_DATABASE_NAME," +
			"ARCHIVE_FLAG,COMPOSITE_EXPRESSION,START_DATE,END_DATE," +
			"METRIC_XML,METRIC_TYPE,DATABASE_URL,LITE_AGENT_NAME," +
			"DB_LOGIN,DB_PASSWORD,MAX_LITE_AGENT_CONNECTIONS,DATABASE_XML," +
			"ELECTRONIC_SIGNATURE_REQUIRED,SELFSTORING_FLAG FROM SI_METRIC_SCH_ACTIVE_V1_V WHERE METRIC_ID" +
			'=' + metricId;
		try {
			st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_READ_ONLY);
			rs = st.executeQuery(strQuery);
			if (rs.next()) {
				metric = new Metric(rs, METRIC);
				// Order matters here. loadSchedules needs the run mode and validity dates set by
				// the constructor, and setIncrementalColumn must run before isIncremental is
				// asked. setDefaultParams must create the store before setIncrementalMin writes
				// into it.
				metric.loadSchedules(con);
				metric.setIncrementalColumn(con);
				metric.setDefaultParams(con, -1);
				if (metric.isIncremental()) {
					metric.setIncrementalMin(con);
				}
			}
			else {
				Logger.error(CLASS_ID, "No infolet definition was found for " +
					strQuery,
					new Exception("No infolet definition was found " + metricId));
			}
		}
		catch (SQLException sqle) {
			// Only the query and the constructor can throw here, before metric is assigned, so an
			// SQL failure returns null just like a missing row.
			Logger.error(CLASS_ID, "For query " + strQuery, sqle);
		}
		finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(st);
		}
		return metric;
	}


	/**
	 * Converts a FendaTix type into its string name.
	 *
	 * @param type Metric type as defined in this class.
	 *
	 * @return String representation of the Metric type, or null if unknown.
	 *
	 */
	public static String convertTypeToString(int type) {
		switch (type) {
			case STRING:
				return "STRING";

			case DATE:
				return "DATE";

			case NUMBER:
				return "NUMBER";

			case LONG_STRING:
				return "LONGVARCHAR";

			case ATTACHMENT:
			// Attachments are carried as strings. Unknown types give null here, but throw in
			// platformType2JdbcType.
			case MULTI_ATTACHMENT:
				return "STRING";
		}
		return null;
	}


	protected void extractMetricInformation(ResultSet rs)
		throws SQLException {
		setName(rs.getString("METRIC_NAME"));
		setId(rs.getLong("METRIC_ID"));
		setType(rs.getInt("METRIC_TYPE"));
		setHomeId(rs.getLong("APPLICATION_ID"));
		setRunMode(rs.getInt("METRIC_RUN_MODE"));
		setQuery(rs.getString("METRIC_SQL"));
		setOutputType(rs.getInt("METRIC_OUTPUT_TYPE"));
		setResultTableName(rs.getString("RESULT_TABLE_NAME"));
		setResultDatabaseName(rs.getString("RESULT_DATABASE_NAME"));
		setArchiveFlag(rs.getString("ARCHIVE_FLAG"));
		setStartDate(rs.getTimestamp("START_DATE"));
		setEndDate(rs.getTimestamp("END_DATE"));
		setDBURL(rs.getString("DATABASE_URL"));
		setDbLogin(rs.getString("DB_LOGIN"));
		setDbPassword(rs.getString("DB_PASSWORD"));
		setMaxConnections(rs.getInt("MAX_LITE_AGENT_CONNECTIONS"));
		setEnterpriseId(rs.getLong("ENTERPRISE_ID"));
		setCompositeExpression(rs.getString("COMPOSITE_EXPRESSION"));
		setAppAgentName(rs.getString("LITE_AGENT_NAME"));
		// Infolets read METRIC_XML and other kinds read a column named XML, so the kind class must
		// be set before this runs.
		setXml(getKindClass() == METRIC ?
			rs.getString(SQLConstants.metricQueryColumns.METRIC_XML) :
			rs.getString("XML"));
		processXml();
		// Only an exact "Y" turns the flag on; null or any other value means false.
		setSignatureRequired("Y".equals(rs.getString(SQLConstants.metricQueryColumns.ELECTRONIC_SIGNATURE_REQUIRED)));
		setDateFormat(parseDriverInfo(rs.getString(SQLConstants.metricQueryColumns.DRIVERS_XML)));
		setSelfStoring("Y".equals(rs.getString("SELFSTORING_FLAG")));
	}


	protected void processXml() {
		Logger.debug(CLASS_ID, "XML field from database: " + xml, null);
		// Only a non-empty xml can set the row limit. MAX_RESULT_SIZE must come back as a Long.
		// Any failure, such as a missing field or another type, leaves maxResultRecords unchanged;
		// it is 0 by default, and getAgentXml then adds no MAX_RESULT_SIZE attribute.
		if ((xml != null) && (xml.length() > 0)) {
			NonSqlMetric metric = NonSqlMetric.createFromXml(xml);
			try {
				maxResultRecords = ((Long) metric.getField("MAX_RESULT_SIZE")).longValue();
			} catch (Exception ex) {
				Logger.debug(CLASS_ID, "proplem setting row limit.", ex);
			}
			Logger.debug(CLASS_ID, "result set limitation set to: " + maxResultRecords, null);
		}
	}


	/**
	 * Create a Metric object from the result set.
	 *
	 * @param rs ResultSet ready to be read.
	 * @param kindClass Metric or Alert
	 * @throws SQLException
	 */
	public Metric(ResultSet rs, int kindClass) throws SQLException {
		// The kind class must be set first, because extractMetricInformation uses it to choose the
		// METRIC_XML or XML column. prepareStaticData must run last, since it bakes the name, URL,
		// login, password, connection limit and self-storing flag into the headers.
		setKindClass(kindClass);
		extractMetricInformation(rs);
		prepareStaticData();
	}


	public void setHomeId(long homeId) {
		this.homeId = homeId;
	}


	public void setOutputType(int outputType) {
		this.outputType = outputType;
	}


	/**
	 * Sets the run mode and derives the on demand flag from it.
	 * @param runMode
	 */
	public void setRunMode(int runMode) {
		this.runMode = runMode;
		// The on-demand flag follows the run mode: it is true only for ON_DEMAND (1) and
		// ON_DEMAND_PUSH (4).
		setOnDemand((this.runMode == ON_DEMAND) || (this.runMode ==
			ON_DEMAND_PUSH));
	}


	public void setResultDatabaseName(String resultDatabaseName) {
		this.resultDatabaseName = resultDatabaseName;
	}


	public void setResultTableName(String resultTableName) {
		this.resultTableName = resultTableName;
	}


	public void setQuery(String query) {
		this.query = query;
	}


	public void setArchiveFlag(String archiveFlag) {
		this.archiveFlag = archiveFlag;
	}


	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}


	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}


	public void setDBURL(String dbURL) {
		this.dbURL = dbURL;
	}


	public void setDbLogin(String dbLogin) {
		this.dbLogin = dbLogin;
	}


	public void setDbPassword(String dbPassword) {
		this.dbPassword = dbPassword;
	}


	protected void setSignatureRequired(boolean digitalSigReq) {
		this.digitalSigReq = digitalSigReq;
	}


	/**
	 * Set maximum allowed logical agent connections for execution this infolet.
	 *
	 * @param maxConnections Maximum in the pool of connections for comsumption by
	 * this infolet.
	 */
	public void setMaxConnections(int maxConnections) {
		this.maxConnections = maxConnections;
	}


	/**
	 * Owner of this infolet.
	 *
	 * @param enterpriseId Database ID for this instance.
	 */
	public void setEnterpriseId(long enterpriseId) {
		this.enterpriseId = enterpriseId;
	}


	public void setCompositeExpression(String compositeExpression) {
		this.compositeExpression = compositeExpression;
	}


	/**
	 * Get the database id of this metric's HOME.
	 * @return application id of this metric
	 */
	public long getHomeId() {
		return homeId;
	}


	/**
	 * Get the query associated with the metric.
	 * @return parameterised query string that the metric is associated with.
	 *
	 * @see #setQuery(String)
	 */
	public final String getQuery() {
		return query;
	}


	public int getRunMode() {
		return runMode;
	}


	public Date getStartDate() {
		return startDate;
	}


	public Date getEndDate() {
		return endDate;
	}


	public final DateFormat getDateFormat() {
		return dateFormat;
	}


	protected void setDateFormat(DateFormat dateFormat) {
		this.dateFormat = dateFormat;
	}


	/**
	 * @return result table name
	 */
	public final String getResultTableName() {
		return resultTableName;
	}


	public final String getResultDatabaseName() {
		return resultDatabaseName;
	}


	public final String getArchiveFlag() {
		return archiveFlag;
	}


	public int getOutputType() {
		return outputType;
	}


	public String getDBURL() {
		return dbURL;
	}


	public String getDbLogin() {
		return dbLogin;
	}


	public String getDbPassword() {
		return dbPassword;
	}


	/**
	 * @return Enterprise Id in the database.
	 */
	public long getEnterpriseId() {
		return enterpriseId;
	}


	/**
	 * @return Maximum allowed logical agent connections for execution this metric.
	 */
	public int getMaxConnections() {
		return maxConnections;
	}


	public String getCompositeExpression() {
		return compositeExpression;
	}


	public boolean isComposite() {
		return (getCompositeExpression() != null);
	}


	/**
	 * Loaded schedules.
	 *
	 * @param schedules List of Schedule objects.
	 */
	public void setSchedules(Vector schedules) {
		this.schedules = schedules;
	}


	public boolean isSignatureRequired() {
		return digitalSigReq;
	}


	/**
	 * @return loaded schedules, or null if there are none.
	 */
	public Vector getSchedules() {
		return schedules;
	}


	public void setAppAgentName(String appAgentName) {
		this.appAgentName = appAgentName;
	}


	public String getAppAgentName() {
		return appAgentName;
	}


	/**
	 * @return true if this is not a general JDBC query.
	 */
	public boolean isNonSql() {
		// STRING (1), DATE (2) and 10 count as SQL. NUMBER (3), LONG_STRING (4), ATTACHMENT (8)
		// and any other value above 2 count as non-SQL.
		return (type > DATE) && (type != TYPE_PUSH);
	}


	/**
	 * @return true if the type of the metric is push or its run mode is a push mode.
	 */
	public boolean isPush() {
		// A metric is push either by type 10 or by run mode 4 or 5.
		return ((type == TYPE_PUSH) ||
			(runMode == ON_DEMAND_PUSH) || (runMode == SCHEDULED_PUSH));
	}

    /**
     * @return true if archive_flag is 'M' definining NON-PERSISTENT metric.
     */
    public boolean isNonPersistent() {
        return "M".equals(archiveFlag);
    }


    /**
     * @return True if archive_flag is 'V' and this is an on demand sql metric.
     */
    public boolean isNonPersistentSql() {
        // A "V" flag alone is not enough; the metric must also be an SQL metric and run on demand.
        return "V".equals(archiveFlag) && !isNonSql() && isOnDemand();
    }


    /**
     * Only the scheduled modes, OVER_SCHEDULE (2) and SCHEDULED_PUSH (5), load schedules. Other
     * modes return at once and leave the schedules field as it was.
     */
    protected void loadSchedules(Connection con) {
        if (getRunMode() != OVER_SCHEDULE &&
            getRunMode() != SCHEDULED_PUSH) {
            // no point...
            return;
        }
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Vector schedules = new Vector();
        try {
            // Only schedules whose own end date, the metric's end date and the enterprise's end
            // date have not passed are returned. A null end date counts as open-ended.
            pstmt = SQLHelper.prepareStatement(con,
                                               "SELECT SI_METRICS.METRIC_ID," +
                                               "SI_METRIC_SCHEDULES.METRIC_SCHEDULE_ID " +
                                               ",METRIC_INTERVAL, DISPLAY_INTERVAL," +
                                               "METRIC_NEXT_RUN_DATE " +
                                               ",METRIC_INTERVAL_TYPE," +
                                               "METRIC_TIME_OF_RUN " +
                                               ",METRIC_DAY_OF_RUN, " + "SI_COMMON_SV.METRIC_START_DATE(SI_METRICS.START_DATE," +
                                               "SI_METRIC_SCHEDULES.START_DATE," +
                                               "SI_ENT.START_DATE," +
                                               "SI_METRICS.METRIC_ID) START_DATE " +
                                               ",SI_COMMON_SV.METRIC_END_DATE(SI_METRICS.END_DATE," +
                                               "SI_METRIC_SCHEDULES.END_DATE,SI_ENT.END_DATE," +
                                               "SI_METRICS.METRIC_ID) " + "END_DATE , " + "to_char(SI_METRIC_SCHEDULES.METRIC_TIME_OF_RUN,'PM') AM_PM ," +
                                               " SI_TIMEZONES_V.CODE TIMEZONE_CODE " + " FROM SI_METRICS,SI_METRIC_SCHEDULES" + ",SI_ENT,SI_TIMEZONES_V" +
                                               " WHERE SI_METRICS.METRIC_ID" + "=SI_METRIC_SCHEDULES.METRIC_ID " +
                                               " AND SI_METRICS.ENTERPRISE_ID" + " = SI_ENT.ENTERPRISE_ID " +
                                               " AND " + "SI_METRIC_SCHEDULES.TIMEZONE_ID=SI_TIMEZONES_V.TIMEZONE_ID " +
                                               " AND (SYSDATE" + " <= SI_METRIC_SCHEDULES.END_DATE" + " OR SI_METRIC_SCHEDULES.END_DATE IS NULL)" +
                                               " AND (SYSDATE <= SI_METRICS.END_DATE" + " OR SI_METRICS.END_DATE IS NULL)" +
                                               " AND (SYSDATE" + " <= SI_ENT.END_DATE" + " OR SI_ENT.END_DATE IS NULL)" +
                                               " AND SI_METRICS.METRIC_ID" + '=' + getId());
            rs = pstmt.executeQuery();
            Schedule schedule;
            while (rs.next()) {
                // Rows for which Schedule.create returns null are skipped. Each kept schedule is
                // narrowed by this metric's start and end dates, which must already be loaded.
                if ((schedule = Schedule.create(CLASS_ID,
                                                rs)) != null) {
                    schedule.adjustLifeInterval(startDate,
                                                endDate);
                    schedules.addElement(schedule);
                }
            }
        }
        catch (SQLException e) {
            Logger.error(CLASS_ID, "SQL Exception," +
                         "while loading schedules for " + name +
                         "!", e);
        }
        finally {
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(pstmt);
        }
        Logger.debug(CLASS_ID, "Schedules found " +
                     schedules.size() + " for " + getId(), null);
        // An empty result is stored as null, so callers test getSchedules() for null rather than
        // for size. Schedules read before an SQL error are still kept.
        if (0 == schedules.size()) {
            // No schedules defined, nothing to schedule.
            this.schedules = null;
        }
        else {
            this.schedules = schedules;
        }
    }


    /**
     * Checks whether today's date is after the metric end date.
     *
     * @return true if the metric is considered expired.
     */
    public boolean hasMetricExpired() {
        boolean isIt = false;
        if (getEndDate() != null) {
            Date today = new Date();
            if (today.after(getEndDate())) {
                isIt = true;
            }
        }
        return isIt;
    }


    /**
     * Checks that this schedule is defined for this metric.
     *
     * Notice that comparing on schedule ID is weak, and if there's notable
     * activity on re-creation of the schedules, implementation of the schedule
     * equality method (actual fields comparison) may prove to be efficient.
     *
     * @param schedule Schedule prospective for running this metric.
     * @return true if a schedule with the same ID is defined for this metric.
     */
    public boolean hasThisSchedule(Schedule schedule) {
        // Schedules match on ID alone. With no loaded schedules the answer is false.
        if (schedules != null) {
            for (int i = 0; i < schedules.size(); i++) {
                if (((Schedule)schedules.elementAt(i)).
                    getScheduleID() == schedule.getScheduleID()) {
                    return true;
                }
            }
            return false;
        }
        else {
            return false;
        }
    }


    /**
     * Removes the schedule with the given ID.
     * @param scheduleID Schedule_ID which defines this schedule in the repository.
     */
    public void removeSchedule(int scheduleID) {
        if (schedules != null) {
            for (int i = 0; i < schedules.size(); i++) {
                if (((Schedule)schedules.elementAt(i)).getScheduleID() == scheduleID) {
                    // Only the first schedule with this ID is removed. Removing the last one
                    // leaves an empty Vector, not null.
                    schedules.removeElementAt(i);
                    return;
                }
            }
        }
    }


    /**
     * Infolet may be defined as incremental and should specify which result
     * column when sorting out is used as incremental key. For instance, id's or
     * sequence numbers for lastly inserted logs.
     *
     * @return True if metric is incremental...
     *
     */
    public boolean isIncremental() {
        // 0, the value set before the lookup, marks a metric without an incremental column. A
        // stored sequence of 0 or below counts the same.
        return (incrementalColumn > 0);
    }


    public int getIncrementalColumnIndex() {
        return incrementalColumn;
    }


    public void setIncrementalColumn(Connection con) {
        Statement stmt = null;
        ResultSet rs = null;

        // These are reset first, so a failed query or a metric without a flagged column ends up
        // non-incremental. incrementalDate is only changed when a row is found.
        incrementalColumn = 0;
        incrementalColumnName = null;
        try {
            stmt = con.createStatement();
            String query =
                "SELECT RESULT_COLUMN_NAME, " +
                "COLUMN_SEQUENCE, " +
                "COLUMN_TYPE, " +
                "COLUMN_NAME" +
                " FROM SI_METRIC_COLUMNS" +
                " WHERE METRIC_ID = " + getId() +
                " AND (INCREMENTAL_KEY = 'Y'" +
                " OR INCREMENTAL_KEY = 'y')";
            rs = stmt.executeQuery(query);
            // Only the first flagged column is used, and further ones are logged as errors. A
            // COLUMN_TYPE of DATE (2) makes the key a date; any other type is treated as numeric.
            if (rs.next()) {
                //Found the incremental_key element -- check its value
                incrementalColumnName = rs.getString("RESULT_COLUMN_NAME");
                incrementalColumn = rs.getInt("COLUMN_SEQUENCE");
                incrementalDate = (rs.getInt("COLUMN_TYPE") == DATE);
                if (rs.next()) {
                    Logger.error(CLASS_ID,
                                 "incrementalColumnName: multiple inc keys; mid:" +
                                 getId(), null);
                }
            }
        }
        catch (SQLException ignore) {
            Logger.error(CLASS_ID, "incrementalColumnName", ignore);
        }
        finally {
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(stmt);
        }
    }


    /**
     * Apply substitution to SQL text of metric substituting the execution
     * specific date and given parameter set.
     *
     * @param metricParams Parameter set to override infolet's default parameter set;
     * @return <tt>String</tt> that represents SQL query, where all parameters
     * substituted with supplied/defaults parameters values.
     */
    public String getMassagedQuery(Metricparameterstore metricParams) {
        // With no caller parameters the defaults are applied directly, including the incremental
        // value the store already holds.
        if (metricParams == null) {
            return store.applyToByName(store.applyTo(getQuery(), true, null), true);
        }
        // Feed some metric's specific data in it
        metricParams.setDateFormat( (DateFormat) dateFormat.clone()); // safe
        // copy incremental param over params
        if (metricParams.getIncrementalParameter() != null) {
            metricParams.getIncrementalParameter().setParameterValue(store.
                getIncrementalParameter().getParameterValue());
        }
        else if (incrementalColumn > 0) {
            Metricparameters metricParam;
            boolean matched = false;
            // search corresponding parametr (non-refreshing parameter...)
            for (int i = 0; i < metricParams.size(); i++) {
                metricParam = (Metricparameters) metricParams.elementAt(i);
                if (metricParam.getSequenceNumber() == incrementalColumn) {
                    Metricparameters incParam = store.getIncrementalParameter();
                    if (incParam != null && incParam.getParameterName() != null &&
                        !incParam.getParameterName().
                        equals(metricParam.getParameterName())) {
                        Logger.warning(CLASS_ID,
                                       "Incremental parameter name " +
                                       store.getIncrementalParameter().
                                       getParameterName() +
                                       " not match to set parameter " +
                                       "name " +
                                       metricParam.getParameterName(), null);
                    }
                    matched = true;
                    metricParam.setParameterValue(incParam != null ?
                                                  incParam.getParameterValue() : incrementalMin);
                    break;
                }
            }
            if (!matched) {
                Logger.warning(CLASS_ID,
                               "Corresponding incremental parameter not found for " +
                               store.getIncrementalParameter(), null);
            }
        }
        // return query
        return metricParams.applyToByName(metricParams.applyTo(getQuery(), true, null), true);
    }


    /**
     * Sets the incremental parameter of the default parameter set to the
     * last retrieved incremental value.
     */
    public void updateIncrementalParam() {
        if (isIncremental()) {
            Metricparameters p = store.getIncrementalParameter();
            if (p == null) {
                Logger.error(CLASS_ID, "Assertion: (" + id +
                             ") no input incremental parameter " +
                             "for out column '" + incrementalColumnName +
                             "' seq number " + incrementalColumn + '.', null);
                return;
            }
            // This name check ignores case, unlike the exact comparison in getMassagedQuery. A
            // mismatch is only logged, and the value is still set.
            if (incrementalColumnName == null ||
                !incrementalColumnName.equalsIgnoreCase(p.getParameterName())) {
                Logger.warning(CLASS_ID, "Assertion: (" + id +
                               ") parameter name '" + p.getParameterName() +
                               "' not == '" +
                               incrementalColumnName + '\'', null);
            }
            p.setParameterValue(incrementalMin);
            Logger.debug(CLASS_ID, "Infolet " + id +
                         ", incremental value of " + p.getParameterName() + '[' +
                         incrementalColumn +
                         "] has been updated to " + incrementalMin, null);
        }
    }


    /**
     * Loads the default metric parameters from the repository.
     *
     * @param con Db connection.
     * @param inputGroup parameter group to load.
     */
    public void setDefaultParams(Connection con, int inputGroup) {
        store = Metricparameterstore.createParameterStore(con, getId(),
            "ACTION_ID IS null AND METRIC_ID", inputGroup);
        // The store gets this metric's own DateFormat instance, so dateFormat must already be set
        // by the constructor.
        store.setDateFormat(dateFormat);
    }


    /**
     * @return Default set of infolet parameters.
     */
    public Metricparameterstore getDefaultParams() {
        return store;
    }


    /**
     * Replaces the parameter set.
     *
     * @param s
     */
    public void setParameters(Metricparameterstore s) {
        store = s;
    }


    public void setIncrementalMin(String lastIncrValue) {
        incrementalMin = lastIncrValue;
    }


    public boolean isIncrementalTypeDate() {
        return incrementalDate;
    }


    protected void setSelfStoring(boolean isSelfStoring) {
        this.isSelfStoring = isSelfStoring;
    }


    public boolean isSelfStoring() {
        return isSelfStoring;
    }


    public void setIncrementalMin(Connection con) {
        incrementalMin = getIncrementalColumnValue(con, getId(), incrementalDate);
        // store must already exist. The value is pushed into the store only when it has an
        // incremental parameter; otherwise it is just kept in incrementalMin.
        if (store.getIncrementalParameter() != null) {
            store.getIncrementalParameter().setParameterValue(incrementalMin);
        }
    }


    /**
     * @param con
     * @param metricId
     * @param isIncrementalTypeDate true if the incremental column is a date.
     * @return Incremental column last value for the metric.
     */
    public static String getIncrementalColumnValue(Connection con,
        long metricId,
        boolean isIncrementalTypeDate) {
        Statement st = null;
        ResultSet rs = null;
        String val = null;
        try {
            st = con.createStatement();
            String query = "SELECT NUMBER_VALUE, " +
                "DATE_VALUE" +
                " FROM SI_INCREMENTAL_METRIC_LOOKUP" +
                " WHERE METRIC_ID = " + metricId +
                " ORDER BY INSTANCE_ID DESC";
            rs = st.executeQuery(query);
            // Rows come newest instance first, so only the value from the highest INSTANCE_ID is
            // used. With no rows the result stays null.
            if (rs.next()) {
                try {
                    if (isIncrementalTypeDate) {
                        // Every user of the shared FieldCoder.DATEDEFORMAT must lock it, since one
                        // DateFormat must not be used by two threads at once.
                        synchronized (FieldCoder.DATEDEFORMAT) {
                            val = FieldCoder.DATEDEFORMAT.format(rs.getTimestamp("DATE_VALUE"));
                        }
                    } else {
                        val = rs.getString("NUMBER_VALUE");
                    }
                }
                catch (NullPointerException np) {
                    Logger.error(CLASS_ID, "getIncrementalMin: mid: " + metricId,
                                 np);
                }
            }
        }
        catch (SQLException e) {
            Logger.error(CLASS_ID, "getIncrementalMin for" + " mid: " + metricId,
                         e);
            // On a query failure the result falls back to the lowest starting value: epoch time
            // (new Date(0)) for dates, or "0" for numbers.
            if (isIncrementalTypeDate) {
                synchronized (FieldCoder.DATEDEFORMAT) {
                    val = FieldCoder.DATEDEFORMAT.format(new Date(0));
                }
            } else {
                val = "0";
            }
        }
        finally {
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(st);
        }
        Logger.debug(CLASS_ID, "Infolet " + metricId + ", retrieved incr min from db: " + val, null);
        return val;
    }


    public String getAgentXml(long insId, long procId,
                              Metricparameterstore userParams, boolean notify, int source) {
        // The prebuilt header is used only when there is no instance, no process, no source and
        // no row limit, and notification is on. Any other combination rebuilds the opening tag
        // from its two halves.
        if (insId <= 0 && procId <= 0 && notify && source <= 0 && maxResultRecords <= 0) { // use the prebuilt header
            return xmlHeader + HttpUtils.htmlEncode(getMassagedQuery(userParams)) +
                "</SQL>\n</METRIC>";
        }
        else {
            // Each optional piece opens with the quote that closes the previous attribute, and
            // xmlHeader2 opens with the quote that closes the last one. For id 42, name x, insId 7
            // and notify false this gives <METRIC ID="42" NAME="x" INSTANCE="7" NOTIFY="NO"
            // MODE="DEMAND"><SQL ...>. Any new piece must keep that quote convention.
            return xmlHeader1 +
                (insId > 0 ? ("\" INSTANCE=\"" + insId) : "") +
                (procId > 0 ? ("\" PROCESS=\"" + procId) : "") +
                (notify ? "" : ("\" NOTIFY=\"" + "NO")) +
                (source > 0 ? ("\" SOURCE=\"" + source) : "") +
                (maxResultRecords > 0 ? ("\" MAX_RESULT_SIZE=\"" + maxResultRecords) : "") +
                xmlHeader2 +
                HttpUtils.htmlEncode(getMassagedQuery(userParams)) + "</SQL>\n</METRIC>";
        }
    }


    public String getAgentXml(long insId, long procId, boolean notify) {
        return getAgentXml(insId, procId, store, notify, 0);
    }


    public String getAgentXml(long insId, long procId, boolean notify, int source) {
        return getAgentXml(insId, procId, store, notify, source);
    }


    public String getAgentXml(long insId, long procId) {
        return getAgentXml(insId, procId, store, true, 0);
    }


    public String getAgentXml(long insId) {
        // A procId of -1 acts like 0: any value of 0 or below omits PROCESS.
        return getAgentXml(insId, -1, store, true, 0);
    }


    public String getAgentXml() {
        // An insId of 0 with the default store and notification on takes the prebuilt-header path
        // unless a row limit is set.
        return getAgentXml(0);
    }


    /**
     * The headers are built once. Later calls to setName, setDBURL, setDbLogin, setDbPassword,
     * setMaxConnections or setSelfStoring do not reach them until this runs again. A null name
     * drops the NAME attribute, while a null URL, login or password is written as the text "null".
     */
    protected void prepareStaticData() {
        xmlHeader1 = "<METRIC ID=\"" + getId();
        if (getName() != null) {
            xmlHeader1 += ("\" NAME=\"" + HttpUtils.htmlEncode(getName()));
        }
        xmlHeader2 = "\" MODE=\"" +
            (isSelfStoring() ? "VALIDATE" : "DEMAND") +
            "\">" +
            "<SQL " +
            "URL=\"" + HttpUtils.htmlEncode("" + getDBURL()) + "\" \n" +
            "USER=\"" + HttpUtils.htmlEncode("" + getDbLogin()) + "\" \n" +
            "PSWDENC=\"" + HttpUtils.htmlEncode("" + getDbPassword()) + "\" \n" +
            "CONNECTIONS=\"" + getMaxConnections() + "\">\n";
        xmlHeader = xmlHeader1 + xmlHeader2;
    }


    /**
     * Parses vendor specific driver information as a mean of detect used date format.
     * If <tt>extract</tt> is null, too short or any other problem with parsing occurs,
     * the default format is used.
     *
     * @param extract driver information xml.
     * @return DateFormat to use.
     */
    public static DateFormat parseDriverInfo(String extract) {

        // Input shorter than 10 characters after trimming is treated as absent, and the default
        // format is returned.
        if (extract == null || extract.trim().length() < 10) {
            return Sql.DATE_FMT;
        }

        // A one-element array lets the anonymous handler replace the result, since inner classes
        // may not assign local variables.
        final DateFormat[] formats = new DateFormat[] {Sql.DATE_FMT};
        try {
            // The XML is turned into ISO-8859-1 bytes, so characters outside that charset become
            // '?'.
            Controller.getSaxParser(false, true).parse(new ByteArrayInputStream(extract.getBytes("iso-8859-1")), new HandlerBase() {
                String buffer;

                public void startElement(String name, AttributeList atts) throws SAXException {
                    // Element text can arrive in several characters() calls, so it is appended
                    // here and reset at each start tag.
                    buffer = "";
                }

                public void endElement(String name) throws SAXException {
                    // If both tags appear, the last one read wins. An invalid pattern or class
                    // keeps the previous format.
                    if (TAG_SIMPLEPATTERN.equals(name)) {
                        try {
                            formats[0] = new SimpleDateFormat(buffer);
                        }
                        catch (Exception oops) {
                            Logger.error(CLASS_ID, "Date format " + buffer + " invalid, ANSI/ISO assumed." + oops, null);
                        }
                    }
                    else if (TAG_CLASSFORMATER.equals(name)) {
                        try {
                            // The named class needs a public no-argument constructor and must
                            // extend DateFormat. A ClassCastException is caught like any other
                            // failure.
                            formats[0] = (DateFormat) Class.forName(buffer).newInstance();
                        }
                        catch (Exception oops) {
                            Logger.error(CLASS_ID, "Could not instatiate date format class " + buffer + ". ANSI/ISO date format assumed." + oops, null);
                        }
                    }
                }

                public void characters(char[] newval, int start, int stri) throws SAXException {
                    buffer += new String(newval, start, stri);
                }

                public void ignorableWhitespace(char[] newval, int start, int stri) throws SAXException {
                }
            });

        }
        catch (Exception oops) {
            // this is less fatal, simply means that we use ANSI date
            // format definition instead.
            Logger.warning(CLASS_ID, "Could not parse database vendor specific info: " + extract + ", ANSI/ISO SQL will be used. " + oops, null);
        }
        // After a parse error this is whatever format was set before the error, or the default.
        return formats[0];
    }


    /**
     * Only for logging purposes.
     */
    public String toString() {
        return (name != null ? name : "Unnamed") + '(' + kindClass +
            ") id=" + id + (incrementalColumn > 0 ?
            (" incremental " +
             incrementalColumnName) :
            " not incremental") + " ended on " + endDate;
    }

    /**
     * Return SQL types from the platform (Metric) types.
     *
     * @param platformType Metric type as defined in this class.
     */
    public static int platformType2JdbcType(int platformType) {
        switch (platformType) {
            case Metric.STRING:
                return java.sql.Types.VARCHAR;
            case Metric.DATE:
                return java.sql.Types.DATE;
            case Metric.NUMBER:
                return java.sql.Types.INTEGER;
            case Metric.LONG_STRING:
                return java.sql.Types.CLOB;
            case Metric.ATTACHMENT:
            case Metric.MULTI_ATTACHMENT:
                return java.sql.Types.VARCHAR;
            default:
                // Unknown types throw here, unlike convertTypeToString, which returns null.
                throw new IllegalArgumentException("Not supported parameter type: " +
                    platformType);
        }
    }


    protected boolean isOnDemand = false;
    protected boolean isSelfStoring = false;
    protected String xml;
}
