/*
 * Parses each XML result document that a channel delivers and writes its rows into the metric's
 * result or save table over a pooled JDBC connection, then commits or rolls back and can push a
 * completion or error event to a CORBA push consumer. receive builds one MetricResultHandler per
 * document, and its SAX callbacks do the work. The METRIC element locks the metric id and opens
 * the connection. RESULT fixes the run date, META and its FIELD children resolve the table, the
 * column types and the insert or update SQL, and each ROWDATA row is decoded and bound.
 * preFinalize runs after every parse: it flushes batches, commits or rolls back, returns the
 * connection and releases the lock. The listener's push consumer, component manager, error text
 * and last exception are shared by every handler it creates.
 */
package com.fendatix.systemi.server.metric;

import com.fendatix.log.LogReporter;
import com.fendatix.log.Logger;
import com.fendatix.systemi.distributed.eventflow.Event;
import com.fendatix.systemi.distributed.eventflow.EventHelper;
import com.fendatix.systemi.distributed.eventflow.EventSource;
import com.fendatix.systemi.distributed.eventflow.EventType;
import com.fendatix.systemi.interfaces.DataAccess;
import com.fendatix.systemi.interfaces.channel.ChannelEvent;
import com.fendatix.systemi.interfaces.channel.ChannelListener;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.component.ComponentManager;
import com.fendatix.systemi.server.component.Metric;
import com.fendatix.systemi.sql.DecodePos;
import com.fendatix.systemi.sql.FieldCoder;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.ConfigUtils;
import com.fendatix.util.MutexManagerX;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import oracle.sql.CLOB;

import org.omg.CORBA.Any;
import org.omg.CosEventComm.Disconnected;
import org.omg.CosEventComm.PushConsumer;
import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

public class MetricListener implements ChannelListener
{
	/**
	 * Element names the handler reacts to; an element with any other name is ignored by both
	 * startElement and endElement.
	 */
	public static final String METRIC_TAG = "METRIC";
	public static final String RESULT_TAG = "RESULT";
	public static final String FIELD_TAG = "FIELD";
	public static final String META_TAG = "META";
	public static final String EXCEPTION_TAG = "EXCEPTION";
	public static final String ROWDATA_TAG = "ROWDATA";

	public static final String RUNDATE_ATTR = "RUN_DATE";
	public static final String ID_ATTR = "ID";
	public static final String SOURCE_ATTR = "SOURCE";
	public static final String PROCESS_ATTR = "PROCESS";
	public static final String ORDER_ATTR = "ORDER";
	public static final String TYPE_ATTR = "TYPE";
	public static final String NAME_ATTR = "NAME";
	public static final String TYPE_ID_ATTR = "TYPE_ID";
	public static final String CODE_ATTR = "CODE";
	public static final String INSTANCE_ATTR = "INSTANCE";
	public static final String NOTIFY_ATTR = "NOTIFY";
	public static final String MODE_ATTR = "MODE";
	public static final String GROUP_ATTR = "GROUP";
	/**
	 * NOTIFY="NO" (exact case) turns notifications off; MODE="STORE" in any case selects the save
	 * table, whose rows get PROCESS_FLOW_STATUS 1 instead of 4.
	 */
	public static final String ATT_VAL_NO = "NO";
	public static final String ATT_VAL_STORE = "STORE";

	/**
	 * Agent exception text or parse failure message, set by receive and by the EXCEPTION element;
	 * it stays set until clearErrorData, so a later receive without any failure still turns it
	 * into lastException.
	 */
	protected String errorData = null;

	private static final String CLASS_ID = "MetricListener";

	/**
	 * Receives the completion and error events; when a factory is present, notifyParties creates
	 * it lazily and drops it on Disconnected so that the next event creates a fresh one.
	 */
	protected PushConsumer pushConsumer;
	protected EventProcessorFactory evtProcFact;

	protected String dbUrl;
	protected String login;
	protected String passwd;
	/**
	 * Rows per commit: 0 or less executes each row at once and commits only in preFinalize; a
	 * positive N batches rows and executes the batch and commits whenever a row's ORDER is a
	 * multiple of N.
	 */
	protected int chunkSize;
	/**
	 * Looked up by getCachedInfolet and retried on each document while still null; without it,
	 * metric settings are read from the database instead.
	 */
	protected ComponentManager compMan;
	/**
	 * Outcome of the most recent receive; null after a run that recorded no exception and left
	 * errorData empty.
	 */
	protected Throwable lastException;

	/**
	 * Per-metric-id locks, sized by lockPoolSize; a handler takes one at its METRIC element and
	 * preFinalize releases it.
	 */
	private MutexManagerX mutex;

	/**
	 * With this true, failed documents are dumped to the debug log and prepared SQL texts are
	 * logged as they are built.
	 */
	private static final boolean debug = true;
	
	/**
	 * Marker wrapped inside a SAXException to stop parsing for self-storing metrics; receive
	 * recognises it and logs at debug level instead of recording an error.
	 */
	public static class NoResultException extends Exception
	{}

	/**
	 * Delegates with chunk 0 (each row executed at once, one commit at the end) and lockPoolSize
	 * 0.
	 */
	public MetricListener(PushConsumer pushConsumer, String dbUrl, String login,
			String passwd)
	{
		this(pushConsumer, dbUrl, login, passwd, 0, 0);
	}

	public MetricListener(PushConsumer pushConsumer, String dbUrl, String login,
			String passwd, int chunk)
	{
		this(pushConsumer, dbUrl, login, passwd, chunk, 0);
	}

	/**
	 * Factory variants start with no consumer; notifyParties creates one on the first event.
	 */
	public MetricListener(EventProcessorFactory evtFactory, String dbUrl,
			String login, String passwd)
	{
		this(evtFactory, dbUrl, login, passwd, 0, 0);
	}

	public MetricListener(EventProcessorFactory evtFactory, String dbUrl,
			String login, String passwd, int chunk, int lockPoolSize)
	{
		// The cast selects the PushConsumer overload; the factory is stored afterwards, so
		// evtProcFact is non-null only for these two constructors.
		this((PushConsumer) null, dbUrl, login, passwd, chunk, lockPoolSize);
		this.evtProcFact = evtFactory;
	}

	public MetricListener(PushConsumer pushConsumer, String dbUrl,
			String login, String passwd, int chunk, int lockPoolSize)
	{
		this.pushConsumer = pushConsumer;
		this.dbUrl = dbUrl;
		this.login = login;
		this.passwd = passwd;
		this.chunkSize = chunk;
		this.mutex = new MutexManagerX(lockPoolSize);
	}

	/**
	 * Disconnects only consumers obtained from the factory; a consumer passed to a constructor
	 * stays connected. Clearing the field lets notifyParties create a new one later.
	 */
	public void discard()
	{
		if (this.evtProcFact != null && this.pushConsumer != null)
		{
			this.pushConsumer.disconnect_push_consumer();
			this.pushConsumer = null;
		}
	}

	/**
	 * Garbage collection of the listener also disconnects a factory-made consumer.
	 */
	protected void finalize() throws Throwable
	{
		discard();
		super.finalize();
	}

    /**
     * Parses the event's document with a fresh handler and derives lastException from the outcome;
     * parse failures are logged and recorded on the event rather than thrown to the caller.
     */
    public void receive(ChannelEvent cEvt)
    {
    	MetricResultHandler ir = null;
    	try
    	{
            Parser p = Controller.getXmlParser(true);
            // A new handler per document keeps row state, statements and the connection separate
            // for each receive call.
            p.setDocumentHandler(ir = new MetricResultHandler(dbUrl, login, passwd));
            try
            {
            	p.parse(new InputSource(cEvt.getReader()));
            }
            catch (SAXException e)
            {
            	// Handler errors arrive as a SAXException wrapping the cause; the wrapped
            	// exception, when present, is the one logged and recorded.
            	Exception ee = e.getException();
            	if (ee != null && ee instanceof NoResultException)
            		Logger.debug( CLASS_ID, "Infolet "+ir+" didn't require storing result.", null );
            	else
            	{
            		Logger.error( CLASS_ID, "App Agent sent a not well formed or valid " +
            			"document or another problem's happened, b'cause " + e.getMessage() +'.', 
            				ee != null? ee: e );
                    if (debug)
                        {
                        	Logger.debug( CLASS_ID, "Received XML document:\n" + cEvt, e);
                        }
            		// Recorded on the event so that the lastException step below picks it up.
            		cEvt.setLastException(ee != null? ee: e);
            		// Also kept in the listener-wide errorData, which survives until
            		// clearErrorData.
            		errorData = "App Agent sent a not well formed or valid " +
                    		"document or another problem's happened, b'cause " + e.getMessage();
            	}
            }
            catch (Throwable t)
            {
            	// Any other failure, including runtime errors from the handler, goes only to the
            	// event's last exception, not to errorData.
            	Logger.error(CLASS_ID, "Unhandled exception happened in infolet processing.", t);
            	cEvt.setLastException(t);
            }
    	}
    	finally
		{
           	// Runs on every path, failures included, so the batch is flushed or rolled back, the
           	// connection returned and the metric lock released.
           	if (ir != null)
            	try { ir.preFinalize(); }
	    			catch (Throwable th)
	    			{ Logger.error(CLASS_ID, "Exception at calling preFinalize of "+
	    								"infolet result handler for "+ir.metric+".", th); }
        }
    	// The event's exception has priority; errorData fills in only when the event carries none,
    	// wrapped in a plain Exception.
    	lastException = cEvt.getLastException();
    	if (lastException == null && errorData != null)
    		lastException = new Exception(errorData);
        cEvt.consumed();
    }

    /**
     * Errors and other non-Exception Throwables are wrapped in an Exception that carries only
     * their toString text; null when the last receive recorded nothing.
     */
    public Exception getLastException()
    {
	    return lastException != null? (lastException instanceof Exception? 
	    		(Exception)lastException: new Exception(lastException.toString())): null;
    }

    /**
     * Takes the mutex for this metric id from the shared pool; each handler calls it when its
     * METRIC element starts, and preFinalize calls releaseLock with the same id.
     */
    public MutexManagerX.Owner getLock(long metricId)
    {
        return mutex.lockMutex(metricId, 0);
    }

    public void releaseLock(long metricId)
    {
        mutex.unlockMutex(metricId);
    }

    public String getErrorData()
    {
        return errorData;
    }
    public void clearErrorData()
    {
        errorData = null;
    }

    /**
     * SAX handler that stores one result document; its fields carry state from one callback to the
     * next, so an instance serves a single parse and must end with preFinalize.
     */
    final class MetricResultHandler implements DocumentHandler
    {
        /**
         * Index of the first data parameter: the insert lists 11 columns but fills
         * METRIC_COMPLETED_DATE with SYSDATE, leaving 10 placeholders (INSTANCE_ID, METRIC_ID,
         * RUN_DATE, LATEST_FLAG, CREATION_DATE, CREATED_BY, PROCESS_FLOW_STATUS,
         * PROCESS_INSTANCE_ID, MULTIROW_REGION_ID, INSTANCE_REC_NUM), so field values start at
         * parameter 11.
         */
        static final int DATA_START_POS = 11;
		/**
		 * Closes the column list and opens VALUES with the 10 standard placeholders; the META end
		 * appends one ", ?" per field and the closing parenthesis, so three fields give parameters
		 * 11 to 13.
		 */
		static final String SQL_HEAD_VALUES =") VALUES (?,?,?,?,SYSDATE,?,?,?,?,?,?";
        /**
         * Start of VALUES for the empty-xLOB insert: three placeholders for INSTANCE_ID, METRIC_ID
         * and INSTANCE_REC_NUM, followed by one empty-xLOB expression per xLOB column added during
         * FIELD handling.
         */
        static final String SQL_XLOB_HEAD_VALUES = ") VALUES (?,?,?";
        /**
         * Pieces of the query that re-reads the row just created by the xLOB insert, returning its
         * ROWID and xLOB locators locked FOR UPDATE so they can be written.
         */
        static final String SQL_GET_XLOB_HEADER = "SELECT ROWID";
        static final String SQL_GET_XLOB_FOOT = " WHERE INSTANCE_ID = ? AND METRIC_ID = ? AND INSTANCE_REC_NUM = ? FOR UPDATE";
        /**
         * Update statements target one row by ROWID, bound as the parameter after the last field.
         */
        static final String SQL_WHERE_ROWID = " WHERE ROWID=?";
        protected Connection connection;
        protected DataAccess da;
        protected String dbUrl;
        protected String login;
        protected String passwd;
        protected MutexManagerX.Owner owner;
        /**
         * Time the handler was created; bound as CREATION_DATE and used as the run date when
         * RESULT has no parsable RUN_DATE.
         */
        Timestamp completeDate = new Timestamp(System.currentTimeMillis());
        /**
         * Collects character data only while inside ROWDATA or EXCEPTION; null at other times, so
         * characters() drops text elsewhere.
         */
        StringBuffer rowData;
        /**
         * SQL texts grown by META and FIELD; the insert form is used when no ROWID is bound, the
         * update form when one is.
         */
        String preparedSql, preparedUpdSql, preparedInsertXlob;
        String preparedInsertXlobFoot;
        /**
         * Comma-prefixed list of xLOB column names such as ",NOTES,BODY", in field declaration
         * order, which is also the order of their locators after ROWID in updatedRowsSet.
         */
        String xlobNames;
        int maxField = 0, exceptionCode;
        /**
         * map: sequence to column name; typeMap: sequence to bind type, first filled with
         * SI_METRIC_COLUMNS.COLUMN_TYPE and then overwritten per declared field with a
         * java.sql.Types code; cloneTypeMap keeps the original COLUMN_TYPE values; richTextMap:
         * sequence to the "_htm" column name.
         */
        HashMap map, typeMap, cloneTypeMap, richTextMap;
        /**
         * Position of a FIELD among the declared fields (0, 1, ...) to its ORDER value; rows are
         * decoded by position, and this maps each position back to the column sequence.
         */
        Map seqIndexMap;
        long instanceId, metricId, processId;
        int originatorId, regionId;
        /**
         * pushMode is set when the metric's run mode is 4 or 5 and the agent sent no PROCESS id;
         * each row then becomes its own instance and is executed, committed and, if notifications
         * are on, announced at once.
         */
        boolean useNotification = true, pushMode;
        Metric metric;
        /**
         * ORDER of the current row, bound as INSTANCE_REC_NUM and used to decide chunk commits;
         * forced to 1 in push mode.
         */
        int rowIndex;
	    String metricName, resultName;
        Timestamp runDate;
        /**
         * True unless ARCHIVE_FLAG is N; in non-archive mode incoming rows overwrite rows of other
         * instances before new rows are inserted.
         */
        boolean archive;
        /**
         * Cached answer of isSelfStoring; null until first asked.
         */
        Boolean selfStoring;
        /**
         * MODE=STORE: write to the si_<id>_ts table and bind PROCESS_FLOW_STATUS 1.
         */
        boolean saveForm;
        /**
         * ps writes the rows; xlobCrPs inserts a row with empty xLOBs and xlobRetPs reads back its
         * ROWID and locators. Both xLOB statements exist only when xlobCount is above 0.
         */
        PreparedStatement ps, xlobCrPs, xlobRetPs;
        ResultSet updatedRowsSet; // result set of rows matched the update area
        /**
         * Statement owning updatedRowsSet while it holds existing rows; it is closed together with
         * that set once those rows are used up.
         */
        Statement rowsStmt;

        int xlobCount;
        /**
         * Last error text; passed to the run log on rollback.
         */
        String exceptionMessage;
        /**
         * Set by the first ROWDATA end; if it is still false at the RESULT end, a single all-null
         * row is written so the instance still gets a row.
         */
        boolean dataPresent;
        /**
         * Tracks the highest value seen in the incremental column, as a number or as epoch
         * milliseconds for dates; it starts at Long.MIN_VALUE, so the first value always becomes
         * the maximum.
         */
        boolean incrementalMaxUpdated;
        int incrementalColumnIndex = -1;
        boolean incrementalDate = false;
        long incrementalColMax = Long.MIN_VALUE;
        /**
         * True after a row is written without error and false after any SQL or SAX failure;
         * preFinalize commits when true and rolls back otherwise.
         */
        private boolean okToCommit = false;
        /**
         * Flag assigned TRUE after the method preFinalize completed in whatever way (with or without
         * exceptions).
         */
        private boolean finProperly;
        MetricResultHandler(String dbUrl, String login, String passwd)
        {
            super();
            this.dbUrl = dbUrl;
            this.login = login;
            this.passwd = passwd;
        }

        /**
         * Reads RESULT_TABLE_NAME for the metric; a missing SI_METRICS row or any SQL error
         * becomes a SAXException that aborts the parse.
         */
        String getDestTableName(long metricId) throws SAXException
        {
            Statement stmt = null;
            ResultSet rs = null;

            try
            {
                stmt = connection.createStatement();
                rs =
                        stmt.executeQuery("SELECT RESULT_TABLE_NAME FROM SI_METRICS WHERE METRIC_ID=" +
		    		                metricId);

                if(rs.next())
                {
                    return rs.getString(1);
                }

                throw new Exception("Result table does not exist for infolet " + metricId);
            }
            catch(Exception e)
            {
            	exceptionMessage = "Exception in getting dest table name.";
                Logger.error(CLASS_ID, exceptionMessage, e);

                throw new SAXException(exceptionMessage, e);
            }
            finally
            {
                if(rs != null)
                {
                    try
                    {
                        rs.close();
                    }
                    catch(SQLException sqle)
                    {}
                }

                if(stmt != null)
                {
                    try
                    {
                        stmt.close();
                    }
                    catch(SQLException sqle)
                    {}
                }
            }
        }

        /**
         * Builds the save table name from the id (metric 17 gives si_17_ts) and runs a count(*) on
         * it only to prove that it exists; a failing query aborts the parse.
         */
        String getSaveDestTableName(long metricId) throws SAXException
        {
            Statement stmt = null;
            ResultSet rs = null;
            String destTable = null;

            try
            {
                destTable = "si_" + metricId + "_ts";
                stmt = connection.createStatement();
                rs = stmt.executeQuery("SELECT count(*) FROM "+destTable);
            }
            catch(Exception e)
            {
            	exceptionMessage = "Save table "+destTable+" does not exist.";
                Logger.error(CLASS_ID, exceptionMessage, e);

                throw new SAXException(exceptionMessage, e);
            }
            finally
            {
                if(rs != null)
                {
                    try
                    {
                        rs.close();
                    }
                    catch(SQLException sqle)
                    {}
                }

                if(stmt != null)
                {
                    try
                    {
                        stmt.close();
                    }
                    catch(SQLException sqle)
                    {}
                }
            }
            return destTable;
        }

        /**
         * Returns -1 for a missing or non-numeric id; for the ID of METRIC, that makes the whole
         * document ignored.
         */
        long getLongId(String id)
        {
            try
            {
                return Long.parseLong(id);
            }
            catch(Exception e)
            {
                return -1L;
            }
        }
        /**
         * Draws a new process instance id from the SI_PROCESS_INSTANCE_ID_S sequence; called only
         * in push mode.
         */
        protected long getProcessId() throws SAXException
        {
            return SQLHelper.getInstanceId(connection, "SI_PROCESS_INSTANCE_ID_S.NEXTVAL");
        }
        /**
         * Keeps a positive instanceId sent by the agent; otherwise draws one from
         * SI_METRIC_RESULTS_S, first warning when the run log is active.
         */
        long getInstanceId() throws SAXException
        {
            if (instanceId <= 0)
            {
                if( ConfigUtils.isInfoletRunLogActive())
                {
                    Logger.warning(CLASS_ID,
                                   "Infolet run log requested, but no instance id received from agent.", null);
                }
                try
                {
		      instanceId = da.nextValSequence(connection,"SI_METRIC_RESULTS_S");
                }
                catch(Exception e)
                {
                    exceptionMessage = "Exception in creating instance Id: " + e;
                    Logger.error(CLASS_ID, exceptionMessage, e);
                    throw new SAXException("Exception in creating instance Id.", e);
                }
            }
            return instanceId;
        }

        /**
         * Column part of the empty-xLOB insert; prepareXlobs appends xlobNames, the VALUES part
         * and ")", giving for one xLOB INSERT INTO T (INSTANCE_ID, METRIC_ID,
         * INSTANCE_REC_NUM,NOTES) VALUES (?,?,?,<empty xLOB>).
         */
        String getPreparedXlobHeader()
        {
            StringBuffer psb;
            (psb = new StringBuffer()).append("INSERT INTO ").append(resultName).append(" (");
            psb.append("INSTANCE_ID, ");// 1
            psb.append("METRIC_ID, ");    // 2
            psb.append("INSTANCE_REC_NUM");// 3
            return psb.toString();
        }
        /**
         * The trailing numbers in the comments below count columns, not parameters; column 5 takes
         * SYSDATE, so from CREATION_DATE on, each parameter index is one less than its column
         * number.
         */
        String getPreparedSqlHeader()
        {
            StringBuffer psb;
            (psb = new StringBuffer()).append("INSERT INTO ").append(resultName).append(" (");
            psb.append("INSTANCE_ID, ");// 1
            psb.append("METRIC_ID, ");    // 2
            psb.append("METRIC_RUN_DATE, ");    // 3
            psb.append("LATEST_FLAG, ");  // 4
            psb.append("METRIC_COMPLETED_DATE, ");// 5
            psb.append("CREATION_DATE, "); // 6
            psb.append("CREATED_BY, ");    // 7
            psb.append("PROCESS_FLOW_STATUS, ");    // 8
            psb.append("PROCESS_INSTANCE_ID , "); // 9
            psb.append("MULTIROW_REGION_ID, "); // 10
            psb.append("INSTANCE_REC_NUM");// 11
            return psb.toString();
        }
        /**
         * Same column order as the insert, so the indices bound by addStandardPartOnce and
         * addStandardPart serve both forms; FIELD appends ", col=?" and the META end appends the
         * ROWID condition.
         */
        String getPreparedUpdateSqlHeader()
        {
            StringBuffer psb;
            (psb = new StringBuffer()).append("UPDATE  ").append(resultName).append(" SET INSTANCE_ID=?, ");
            psb.append("METRIC_ID=?, ");    // 2
            psb.append("METRIC_RUN_DATE=?, ");    // 3
            psb.append("LATEST_FLAG=?, "); // 4
            psb.append("METRIC_COMPLETED_DATE=SYSDATE, "); // 5
            psb.append("CREATION_DATE=?, "); // 6
            psb.append("CREATED_BY=?, ");//  7
            psb.append("PROCESS_FLOW_STATUS=?, ");   //8
            psb.append("PROCESS_INSTANCE_ID=?, ");   // 9
            psb.append("MULTIROW_REGION_ID=?, ");   // 10
            psb.append("INSTANCE_REC_NUM=? ");       // 11

            return psb.toString();
        }
       /**
        * Selects the rows of other instances that a non-archive run overwrites: with instanceId 42
        * and xlobNames ",NOTES" it gives SELECT ROWID ,NOTES FROM T WHERE INSTANCE_ID != 42 FOR
        * UPDATE OF INSTANCE_ID NOWAIT, and with no xLOBs the lock clause is left off.
        */
       String getUpdatedRowsSql()
        {
            StringBuffer psb;
            (psb = new StringBuffer()).append("SELECT ROWID ").append(xlobNames).
                    append(" FROM ").append(resultName);
           psb.append(" WHERE INSTANCE_ID != ").append(instanceId);
           // add for update only if has xlobs
           psb.append(xlobNames.length() > 0 ? " FOR UPDATE OF INSTANCE_ID NOWAIT" : xlobNames);
           return psb.toString();
       }
        /**
         * Binds parameters 1 to 9, which are the same for every row of the instance, plus the
         * instance and metric ids of both xLOB statements. It is called after each statement is
         * prepared, because a fresh statement has no bindings. A non-positive instanceId is only
         * logged.
         */
        void addStandardPartOnce(PreparedStatement ps) throws SQLException
        {
            if(instanceId<=0){
    	    Logger.error(CLASS_ID, "",new Exception("Attempt to add metric with 0 or negative instance id " +
    	            instanceId + '.'));

            }
            ps.setLong(1, instanceId);
            ps.setLong(2, metricId);
            ps.setTimestamp(3, runDate);
            ps.setString(4, "Y");          // "Y" as latest update
		    ps.setTimestamp(5, completeDate);
            ps.setInt(6, originatorId);
            if (saveForm)
               ps.setInt(7, 1);
			else
            	ps.setInt(7, 4);
            ps.setLong(8, processId);
            ps.setInt(9, regionId);
            if (xlobCrPs != null)
            {
                xlobCrPs.setLong(1, instanceId);
                xlobCrPs.setLong(2, metricId);
                if (xlobRetPs != null)
                {
                    xlobRetPs.setLong(1, instanceId);
                    xlobRetPs.setLong(2, metricId);
                }
            }
        }
        /**
         * Binds the per-row parameters 9 (region) and 10 (INSTANCE_REC_NUM), plus parameter 3 of
         * both xLOB statements; in push mode each row first gets a new instance id and process id,
         * and its record number is reset to 1.
         */
        void addStandardPart(PreparedStatement ps) throws SQLException, SAXException
        {
            if (pushMode)
            {
                // Clearing the id forces getInstanceId to draw a fresh sequence value.
                instanceId =-1L;
                getInstanceId();
                ps.setLong(1, instanceId);
                processId = getProcessId();
                ps.setLong(8, processId);
                if (xlobCrPs != null)
                {
                    xlobCrPs.setLong(1, instanceId);
                    if (xlobRetPs != null)
                        xlobRetPs.setLong(1, instanceId);
                }
                rowIndex = 1;
            }

            ps.setInt(9, regionId);
            ps.setInt(10, rowIndex);
            if (xlobCrPs != null)
                xlobCrPs.setInt(3, rowIndex);
            if (xlobRetPs != null)
                xlobRetPs.setInt(3, rowIndex);
        }

        /**
         * Returns [column names, column types, rich-text column names], each keyed by
         * COLUMN_SEQUENCE, and sets archive from the metric row; a metric with no column rows
         * yields three empty maps and leaves archive false.
         */
        HashMap[] getColumnMap(long metricId) throws SAXException
        {
            Statement stmt = null;
            ResultSet rs = null;
            HashMap[] m = new HashMap[3];
            m[0] = new HashMap(50);
            m[1] = new HashMap(50);
            m[2] = new HashMap(10);
            Integer col;

            try
            {
                stmt = connection.createStatement();
                rs = stmt.executeQuery(
					"SELECT SI_METRIC_COLUMNS.RESULT_COLUMN_NAME, " +
					"SI_METRIC_COLUMNS.COLUMN_SEQUENCE, " +
					"SI_METRIC_COLUMNS.COLUMN_TYPE, " +
					"SI_METRICS.ARCHIVE_FLAG, UPPER(SI_METRIC_COLUMNS.RICH_TEXT) " +
					"FROM SI_METRIC_COLUMNS, SI_METRICS " +
					"WHERE SI_METRICS.METRIC_ID = SI_METRIC_COLUMNS.METRIC_ID " +
					"AND SI_METRICS.METRIC_ID="+metricId);

                if(rs.next())
                {
                    col = new Integer(rs.getInt(2));
                    m[0].put(col, rs.getString(1));
                    m[1].put(col, new Integer(rs.getInt(3)));
                    // Any ARCHIVE_FLAG other than N or n, null included, means archive.
                    archive = !"N".equalsIgnoreCase(rs.getString(4));
		    if ("Y".equals(rs.getString(5))) // rich text (html)?
			m[2].put(col, rs.getString(1)+"_htm");

                    while(rs.next())
                    {
                        col = new Integer(rs.getInt(2));
                        m[0].put(col, rs.getString(1));
                        m[1].put(col, new Integer(rs.getInt(3)));
			if ("Y".equals(rs.getString(5)))
			    m[2].put(col, rs.getString(1)+"_htm");
                    }

                    return m;
                }
            }
            catch(Exception e)
            {
                exceptionMessage = "Exception in getting column map for infolet id " +
                        metricId + '.' + e;
                Logger.error(CLASS_ID, exceptionMessage, e, LogReporter.CTGRY_INFOLET_SAVE, metricId, originatorId, 0);
                throw new SAXException(exceptionMessage, e);
            }
            finally
            {
                if(rs != null)
                {
                    try
                    {
                        rs.close();
                    }
                    catch(SQLException sqle)
                    {}
                }

                if(stmt != null)
                {
                    try
                    {
                        stmt.close();
                    }
                    catch(SQLException sqle)
                    {}
                }
            }
            return m;
        }
        /**
         * Prepares the plain insert; preparedSql must already have been closed by the META end.
         */
        PreparedStatement getPreparedStatement() throws SQLException
        {
            if(debug)
            {
                debug("Prepared stmt=" + preparedSql);
            }
            return connection.prepareStatement(preparedSql);
        }
        /**
         * precondition: preparedUpdSql should be prepared prior to calling this method
         *
         * @return update preparedStatement
         * @throws SQLException
         */
        PreparedStatement getUpdPreparedStatement() throws SQLException
        {
             if(debug)
            {
                debug("Update prepared stmt=" + preparedUpdSql + " infolet "
                      + metricId+" instance "+instanceId);
            }

            return connection.prepareStatement(preparedUpdSql);
        }
        /**
         * Document-level callbacks do nothing; all the work happens per element.
         */
        public void setDocumentLocator(Locator locator)
        {}

        public void startDocument() throws SAXException
        {}

        public void endDocument() throws SAXException
        {}


	/**
	 * Dispatches on the element name. METRIC sets up the lock, connection, metadata and ids; if
	 * METRIC yields no positive id, every later element is ignored. RESULT, META, FIELD, ROWDATA
	 * and EXCEPTION each prepare their own part of the state.
	 */
	public void startElement(String tag, AttributeList atts)
		throws SAXException
	{
		if(METRIC_TAG.equals(tag))
		{
			metricId = getLongId(atts.getValue(ID_ATTR));

			// A non-positive id leaves the handler inert: no lock or connection is taken, and
			// preFinalize then skips the rollback and the lock release.
			if(metricId <= 0L)
			{
				return;
			}
			useNotification = !ATT_VAL_NO.equals(
				atts.getValue(NOTIFY_ATTR));
			saveForm = ATT_VAL_STORE.equalsIgnoreCase(
				atts.getValue(MODE_ATTR));
            metricName = atts.getValue(NAME_ATTR);

            // The lock is taken before the connection; preFinalize releases it after the
            // connection is returned, even when the steps below fail.
            owner = getLock(metricId);
            try
            {
                connection = Controller.getConnectionPool()
                    .getConnection(CLASS_ID, dbUrl, login, passwd);
            }
            catch (SQLException e)
            {
                exceptionMessage = "There are none available database connection for (" +
                    dbUrl + ';' + login + ";****.";
                Logger.error(CLASS_ID, exceptionMessage, e);
                throw new SAXException(exceptionMessage, e);
            }
            // The pool may also return null instead of throwing; both cases abort the document.
            if (connection == null)
            {
                exceptionMessage = "There are none available database connection for (" +
                    dbUrl + ';' + login + ";****.";
                Logger.error(CLASS_ID, exceptionMessage, null);
                throw new SAXException(exceptionMessage,
                new SQLException("There are none available database connection for (" +
                    dbUrl + ';' + login + ";****."));
            }
            try
            {
                da = Controller.getConnectionPool().
                    getDataAccessDriver(dbUrl, login);
            }
            catch (SQLException e)
            {
                exceptionMessage = "Cannot obtain data access portability driver (" +
                                   dbUrl + ';' + login + ",*****).";
                Logger.error(CLASS_ID, exceptionMessage, e);
                throw new SAXException(exceptionMessage, e);
            }
            // Registers the connection with the lock owner; when the owner invokes the releaser,
            // it logs and cancels whichever row statement is current.
            owner.assignResource(connection, new MutexManagerX.ResourceReleaser() {
                public void release(Object resource)
                {
                    Logger.error(CLASS_ID,
                               "An attempt to cancel storing result of "+metricId+
				    			" instance "+instanceId,
                               null);
                    try {if (ps != null) ps.cancel();} catch(Exception e) {}
                }});

		// The scheduler's cached metric, if found, supplies run mode, self-storing flag and
		// incremental column; without it those come from SQL queries.
		metric = getCachedInfolet(metricId);

                // Self-storing metrics stop here; their RESULT or META element then throws the
                // NoResultException marker.
                if (isSelfStoring())
                    return;

                    HashMap[] mmap = getColumnMap( metricId );
                    map = mmap[0];
                    typeMap = mmap[1];
                    // Keeps the database COLUMN_TYPE values, because FIELD handling overwrites
                    // typeMap entries with JDBC type codes.
                    cloneTypeMap = (HashMap) typeMap.clone();
                    richTextMap = mmap[2];
            seqIndexMap = new HashMap(map.size() + richTextMap.size());
            try
            {
                // An absent or unparsable INSTANCE leaves instanceId at 0, so getInstanceId draws
                // a new one.
                instanceId = Long.parseLong( atts.getValue( INSTANCE_ATTR ) );
            }
            catch (Exception e2)
            {}
            getInstanceId();
            processId = getLongId( atts.getValue( PROCESS_ATTR ) );

            try
            {
                originatorId = Integer.parseInt(atts.getValue(SOURCE_ATTR));
            }
            catch(Exception e)
            {
                originatorId = -1;
            }
            if (this.metricName==null)this.metricName="" + this.metricId;
            // Push mode applies only when the agent did not send a process id.
            pushMode = isPushMode() && processId <= 0;
        }
        else if(metricId <= 0L)
        {
            return;
        }
        else if(ROWDATA_TAG.equals(tag))
        {
            try
            {
                // ORDER is required on each row because it becomes INSTANCE_REC_NUM and drives
                // chunk commits; a missing or non-numeric value aborts the document.
                rowIndex = Integer.parseInt(atts.getValue(ORDER_ATTR));
            }
            catch(NumberFormatException nfe)
            {
                exceptionMessage = "ORDER attribute value is not number.";
                throw new SAXException(exceptionMessage, nfe);
            }
            catch(NullPointerException npe)
            {
                exceptionMessage = "Missed ORDER attribute.";
                throw new SAXException(exceptionMessage, npe);
            }
            try
            {
                // GROUP is optional; without it the row is stored with region -1.
                regionId = Integer.parseInt(atts.getValue(GROUP_ATTR));
            }
            catch (Exception re)
            {
                regionId = -1;
            }

            // A non-null buffer switches characters() on for this row.
            rowData = new StringBuffer(100);
        }
        else if(FIELD_TAG.equals(tag))
        {
            // Each FIELD adds one column to both statements in declaration order and records its
            // position in seqIndexMap. For example, a field with ORDER 3 declared first maps
            // position 0 to 3, so each row's first decoded value is bound at parameter 11 with the
            // type of sequence 3.
            preparedSql += ", ";
            preparedUpdSql += ", ";

            Integer order = null;
            String colId = (String) map.get(order);
            try
            {
                order = new Integer(atts.getValue(ORDER_ATTR));

                // a rich text column is written to its _htm column only
                // when the field itself is named in the _htm format
                colId = (String) richTextMap.get(order);
                if(colId != null)
                {
                    if (atts.getValue(NAME_ATTR) == null || !atts.getValue(NAME_ATTR).endsWith("_htm"))
                        colId = (String) map.get(order);
                }
                else
                    colId = (String) map.get(order);

                preparedSql += colId;
                preparedUpdSql += colId;
                preparedUpdSql += "=?";

                seqIndexMap.put(new Integer(maxField), order);

                maxField++;
            }
            catch(NumberFormatException nfe)
            {}

            // Chooses the bind type stored in typeMap: TYPE_ID, when present, is a java.sql.Types
            // code, and otherwise the TYPE name decides. Any field that ends up as an xLOB is also
            // appended to xlobNames and gets an empty-xLOB value in the xLOB insert.
            String incrementalColumnType = atts.getValue(TYPE_ID_ATTR);
            Integer customColType = (Integer)cloneTypeMap.get(order);
            Logger.debug(CLASS_ID, "For type:"+incrementalColumnType+", target type:"+customColType, null);
            // customColType is the COLUMN_TYPE of SI_METRIC_COLUMNS; 4 is the type kept in an xLOB
            if( incrementalColumnType == null )
            {
                String colType = atts.getValue(TYPE_ATTR);
                if( "DATE".equalsIgnoreCase(colType) )
                {
                    // A COLUMN_TYPE other than 2 only draws a warning; the field is still bound as
                    // DATE.
                    if( customColType != null && customColType.intValue() != 2 )
                    {
                        Logger.warning(CLASS_ID,
                                       "Type incompatibility, source type is date, but result type "+
                                       customColType, null);
                    }
                    typeMap.put(order, new Integer(Types.DATE));
                }
                else if( "NUMBER".equalsIgnoreCase(colType) )
                {
                    typeMap.put(order, new Integer(Types.NUMERIC));
                }
                else if( "LONGVARCHAR".equalsIgnoreCase(colType) )
                {
                    // LONGVARCHAR becomes an xLOB unless the result column has a known non-xLOB
                    // type, in which case it falls back to VARCHAR.
                    if( customColType != null && customColType.intValue() != 4 )
                    {
                        Logger.warning(CLASS_ID,
                                       "Type incompatibility, source type is xlob/long vchar, but result type "+
                                       customColType+", varchar assumed.", null);
                        typeMap.put(order, new Integer(Types.VARCHAR));
                    }
                    else
                    {
                        typeMap.put(order, new Integer(Types.CLOB));
                        xlobNames += ","+colId;
                        xlobCount++;
                        preparedInsertXlobFoot += ",";
                        preparedInsertXlobFoot += da.getEmptyxLob();
                    }
                }
                else if(customColType!=null && customColType.intValue()==4)
                {
                    // An untyped field with any other TYPE is also stored as a CLOB when its
                    // result column has COLUMN_TYPE 4.
                    typeMap.put(order, new Integer(Types.CLOB));
                    xlobNames += ","+colId;
                    xlobCount++;
                    preparedInsertXlobFoot += ",";
                    preparedInsertXlobFoot += da.getEmptyxLob();
                }
                else
                {
                    typeMap.put(order, new Integer(Types.VARCHAR));
                }
            }
            else
            {
                int dataType;
                try
                {
                    dataType = Integer.parseInt(incrementalColumnType);

                    // A non-LOB JDBC type is kept as sent unless the result column has COLUMN_TYPE
                    // 4, which turns it into a CLOB; a LOB type keeps its own code and becomes an
                    // xLOB unless the column has another known type.
                    if(dataType != Types.CLOB &&
                            dataType != Types.BLOB &&
                            dataType != Types.LONGVARCHAR
                            )
                    {
                        if( customColType != null && customColType.intValue() == 4 )
                        {
                            typeMap.put(order, new Integer(Types.CLOB));
                            xlobNames += "," + colId;
                            xlobCount++;
                            preparedInsertXlobFoot += ",";
                            preparedInsertXlobFoot += da.getEmptyxLob();
                        }
                        else
                        {
                            typeMap.put(order, new Integer(dataType));
                        }
                    }
                    else if( customColType != null && customColType.intValue() != 4 )
                    {
                        Logger.warning(CLASS_ID,
                                       "Type incompatibility, source type is xlob/long vchar, but result type "+
                                       customColType+", varchar assumed.", null);
                        typeMap.put(order, new Integer(Types.VARCHAR));
                    }
                    else
                    {
                        typeMap.put(order, new Integer(dataType));
                        xlobNames += ","+colId;
                        xlobCount++;
                        preparedInsertXlobFoot += ",";
                        preparedInsertXlobFoot += da.getEmptyxLob();
                    }
                }
                catch(NumberFormatException nfe)
                {
                    // A non-numeric TYPE_ID falls back to VARCHAR without a warning.
                    typeMap.put(order, new Integer(Types.VARCHAR));
                }
            }
        }
        else if(META_TAG.equals(tag))
        {
            // Self-storing metrics are rejected here with the NoResultException marker, which
            // receive logs only at debug level.
            if (isSelfStoring())
            {
                exceptionMessage = "Self storing infolet, result ignored.";
                throw new SAXException(exceptionMessage, new NoResultException());
                }

            // resultName picks the save table or the registered result table, and the steps below
            // reset the SQL and xLOB accumulators that the FIELD children extend.
            if (saveForm)
                resultName = getSaveDestTableName( metricId );
            else
                resultName = getDestTableName( metricId );

            this.preparedSql = getPreparedSqlHeader();
            xlobCount=0;
            xlobNames="";
            preparedInsertXlobFoot = SQL_XLOB_HEAD_VALUES;
        	preparedUpdSql = getPreparedUpdateSqlHeader();
        }
        else if(EXCEPTION_TAG.equals(tag))
        {
            rowData = new StringBuffer(100);
            try
            {
                // A missing or non-numeric CODE is recorded as 0; the exception text itself is
                // collected into rowData.
                exceptionCode = Integer.parseInt(atts.getValue(CODE_ATTR));
            }
            catch(NumberFormatException nfe)
            {
                exceptionCode = 0;
            }
        }
        else if(RESULT_TAG.equals(tag))
        {
            if (isSelfStoring())
            {
                exceptionMessage = "Self storing infolet, result ignored.";
                throw new SAXException(exceptionMessage, new NoResultException());
                }
            try
            {
                // The date formatter is one shared instance, so it is locked around each use, here
                // and in every other parse or format.
                synchronized(FieldCoder.DATEDEFORMAT)
                {
                    runDate = new Timestamp(FieldCoder.DATEDEFORMAT.parse(atts.
                                                getValue(RUNDATE_ATTR)).getTime());
                }
            }
            catch(Exception e)
            {
                Logger.warning(CLASS_ID, "Agent has not sent or has sent not properly " +
                               "formatted run date, current time assumed. " + e, null);
                runDate = completeDate;
            }
        }
	}

	/**
	 * Does the writing. The ROWDATA end binds and stores one row, and the META end finishes and
	 * prepares the statements. The RESULT end stores a null row when no rows came, and the
	 * EXCEPTION end records and announces the agent's error.
	 */
	public void endElement(String tag)
		throws SAXException
	{
		if (metricId <= 0)
			return;
		if( ROWDATA_TAG.equals(tag) )
		{
			dataPresent = true;

			try
			{
				// The per-row values and, when needed, a fresh empty-xLOB row must be in place
				// before the field loop, because CLOB fields write into the locators that getXlobs
				// leaves in updatedRowsSet.
				addStandardPart(ps);
				getXlobs();
				char[] data = rowData.toString().toCharArray();
				String field;
				DecodePos pos = new DecodePos();
				int columnNo = DATA_START_POS;
				int colIndex;
				int sqllType;
				int xlobInd = 0; // xLOB columns follow ROWID in updatedRowsSet

				// Each decodeField call reads the next field from data and advances pos; the loop
				// ends when pos.pos is no longer positive, and columnNo tracks the parameter index
				// starting at 11.
				for(field = FieldCoder.decodeField(data, pos);
						pos.pos > 0; field = FieldCoder.decodeField(data, pos),
						columnNo++)
				{
					// Position columnNo - 11 is mapped back to the field's column sequence, which
					// keys typeMap.
					colIndex = ((Integer)seqIndexMap.get(
							new Integer(columnNo-DATA_START_POS))).intValue();
					Integer colType = null;
					if(typeMap != null)
					{
						colType = (Integer)typeMap.get(new Integer(colIndex));
					}

					sqllType = Types.VARCHAR;
					if (colType != null)
						sqllType = colType.intValue();

					// Date, time and timestamp types are all parsed with the shared date formatter
					// and bound as timestamps; LOB types are written through locators.
					boolean incrementalType =
							(sqllType==Types.DATE||sqllType==Types.TIME||sqllType==Types.TIMESTAMP);
					boolean clobType = sqllType==Types.BLOB ||
							sqllType==Types.CLOB ||
							sqllType == Types.LONGVARCHAR;

					if (incrementalType)
					{
						// Only the configured incremental column feeds the running maximum.
						if (this.incrementalColumnIndex == colIndex)
						{
							registerDateColumnValue(field);
						}
						if (field != null)
						{
							try {
								synchronized(FieldCoder.DATEDEFORMAT)
								{
									ps.setTimestamp(columnNo,
                                        new Timestamp(FieldCoder.DATEDEFORMAT.parse(field).getTime()));
								}
							}
							catch (NumberFormatException nfe)
							{
								exceptionMessage = "Exception in parsing date '" +
										field + "' for pattern '" +
										FieldCoder.DATEDEFORMAT.toPattern() +
										"', current timestamp's used. / " + nfe;
								Logger.error(CLASS_ID, exceptionMessage, null, LogReporter.CTGRY_INFOLET_SAVE, metricId, originatorId, 0);
								throw new SAXException(exceptionMessage, nfe);
							}
							catch (ParseException nfe)
							{
								exceptionMessage = "Exception in parsing date '" +
										field + "' for pattern '" +
										FieldCoder.DATEDEFORMAT.toPattern() +
										"', current timestamp's used. / " + nfe;
								Logger.warning(CLASS_ID, exceptionMessage, null);
								throw new SAXException(exceptionMessage, nfe);
							}
						}
						else
						{
							ps.setNull(columnNo, sqllType);
						}
					}
					else
					{
						if (field != null)
						{
							if (this.incrementalColumnIndex == colIndex)
							{
								if (clobType)
								{
									Logger.warning(CLASS_ID,
											 "Incremental type not supported for long varchar field index "+
											 this.incrementalColumnIndex, null);
								}
								registerColumnValue(field);
							}

							if (clobType)
							{
								// The next locator comes from updatedRowsSet, which holds either
								// the existing row being overwritten or the row just created by
								// getXlobs; the n-th CLOB field of the row reads column n + 1.
								ResultSet rs = updatedRowsSet;
								xlobInd++;
								Clob cl = rs.getClob(1 + xlobInd);
								if (rs.wasNull())
								{
									Logger.error( CLASS_ID, "NULL xLOB field, result data corrupted.",
											null, LogReporter.CTGRY_INFOLET_SAVE, metricId, originatorId, 0 );
								}
								Writer oOstream = null;
								// Oracle's CLOB is written through its character stream directly,
								// and the WebLogic wrapper class is recognised by name and its
								// method of the same name is called by reflection. Any other Clob
								// type leaves no stream, and the IOException below becomes an
								// SQLException.
								if (cl instanceof CLOB)
								{
									CLOB clob = (CLOB)cl;
									oOstream = clob.getCharacterOutputStream();
								}
								else if ("weblogic.jdbc.wrapper.Clob_oracle_sql_CLOB".equals(cl.getClass().getName()))
								{
									try
									{
										java.lang.reflect.Method mtd = cl.getClass().getMethod("getCharacterOutputStream");
										oOstream = (Writer)mtd.invoke(cl);
									}
									catch (Exception e)
									{
										Logger.error(CLASS_ID, "Can't find or call 'getCharacterOutputStream()'", e);
									}
									catch (Error e)
									{
										Logger.error(CLASS_ID, "Can't call 'getCharacterOutputStream()'", e);
									}
								}
								try
								{
									if (oOstream != null)
									{
										oOstream.write(field);
										oOstream.flush();
										oOstream.close();
									}
									else
										throw new IOException("Can't obtain out stream to write in CLOB");
								}
								catch(IOException exx)
								{ throw new SQLException("Cannot write to Oracle CLOB ("+exx); }

								Logger.debug( CLASS_ID, "Putting CLOB at "+columnNo, null );
								// The locator, now holding the text, is also bound as the column
								// value.
								ps.setClob(columnNo, cl);
							}
							else if (sqllType == Types.NUMERIC)
							{
								// Values that do not parse as a double are stored as NULL rather
								// than failing the row.
								try {
									double dVal = Double.parseDouble(field);
									ps.setDouble(columnNo, dVal);
								}
								catch (Exception ex)
								{
									SQLHelper.setNull(null, ps, columnNo, sqllType);
								}
							}
							else
							{
								ps.setString(columnNo, field);
							}
						}
						else
						{
							// Negative type codes, LONGVARCHAR (-1) among them, get an empty
							// string instead of NULL.
							if (sqllType >= 0)
								ps.setNull(columnNo, sqllType);
							else // long varchar / XML data
								ps.setString(columnNo, "");
						}
					}
				}

				// The ROWID is bound after the last field only when ps is the update form; with
				// three fields in parameters 11 to 13, the ROWID goes to parameter 14.
				if (this.updatedRowsSet != null && (!archive || xlobCount > 0))
				{
					ps.setObject(columnNo, this.updatedRowsSet.getObject(1));
				}
				// Without chunking, and always in push mode, the row is sent at once; otherwise it
				// waits in the batch.
				if (pushMode || chunkSize <= 0)
				{ ps.executeUpdate(); }
				else
				{
					ps.addBatch();
				}
				// Marks the work so far as committable; a later failure resets it, and preFinalize
				// then rolls back whatever has not been committed yet.
				okToCommit = true;
				// support batches for optimize insertion of metric batches of records
				if (pushMode || (chunkSize > 0 && rowIndex % chunkSize == 0))
				{
					// With chunkSize 100, the rows with ORDER 100, 200 and so on flush and commit,
					// and the remainder stays in the batch until preFinalize; push mode commits
					// every row.
					if (!pushMode)
					{ ps.executeBatch(); }  // forces batch flush to the database
					connection.commit();     // commits the current chunk
					if (pushMode && useNotification)
						notifyParties(EventType.completed);
				}
				// Non-archive mode overwrites rows of other instances one incoming row at a time.
				// Once they run out, any pending batch is flushed on the update statement. The
				// plain insert statement (the update form with xLOBs) then takes over, and its fixed parameters must be bound
				// again.
				if (!archive && this.updatedRowsSet != null)
				{
					// next() advances to the following row to overwrite. When updatedRowsSet holds
					// only the row fetched by getXlobs, this is always false, so the update
					// statement is re-prepared after each such row.
					if (!this.updatedRowsSet.next())
					{
						if (chunkSize > 0 && rowIndex % chunkSize != 0)
							ps.executeBatch();
						ps.close();
						// With xLOBs, getXlobs will create each new row and fill updatedRowsSet,
						// so a ROWID is still bound and the update form stays correct.
						ps = xlobCount > 0 ? getUpdPreparedStatement() : getPreparedStatement();
						addStandardPartOnce(ps);
						updatedRowsSet.close();
						updatedRowsSet = null;
						if (rowsStmt != null)
						{ rowsStmt.close();
						  rowsStmt = null; }
					}
				}
			}
			catch(SQLException sqle)
			{
				// A failed row disables the final commit; chunks committed earlier stay in the
				// database.
				okToCommit = false;
				exceptionMessage = "SQL exception at putting rec# "+rowIndex+" for infolet id " +
						metricId + " (" + preparedSql + ')' + sqle;
				Logger.error(CLASS_ID, exceptionMessage, sqle, LogReporter.CTGRY_INFOLET_SAVE, metricId, originatorId, 0);
				throw new SAXException(exceptionMessage, sqle);
			}
			catch(SAXException saxe)
			{
				okToCommit = false;
				throw saxe;
			}
			finally
			{
				rowData = null;
			}
        }
        else if (META_TAG.equals(tag))
        {
          // Loads the incremental column index before any row arrives, so that registration in the
          // row loop compares against it.
          incrementalColumnIndex();
          preparedSql += SQL_HEAD_VALUES;
          for (int i = 0; i < maxField; i++)
          {
            preparedSql += ", ?";
          }
          preparedSql += ")";

          // update rows are located by ROWID
           preparedUpdSql+=SQL_WHERE_ROWID;
		try
		{
		  // Non-archive runs look for rows of other instances to overwrite; the result set is left
		  // on its first row, which the first ROWDATA consumes.
		  if (!archive)
		  {
			rowsStmt = connection.createStatement();

			if(debug)
			{
				debug("Update SQL "+ getUpdatedRowsSql());
			}
			this.updatedRowsSet = rowsStmt.executeQuery(getUpdatedRowsSql());
			// force update only if at least 1 row is present in storage
			if (this.updatedRowsSet.next())
			{
				ps = getUpdPreparedStatement();
			}
			else
			{
				// With xLOBs the update form is used even when no rows exist, because each row is
				// first created by the xLOB insert and then filled by ROWID.
				if (xlobCount > 0)
				{
					ps = getUpdPreparedStatement(); /* statement should match the update form */
				}
				else
				{
					ps = getPreparedStatement();
				}
				try { updatedRowsSet.close(); } catch(SQLException sqle) {}
				updatedRowsSet = null; // no records to be updated
				try { rowsStmt.close(); } catch(SQLException sqle) {}
				rowsStmt = null;

				Logger.debug(CLASS_ID,"not use row sets", null);
			}
		  }
          else
          {
            if (xlobCount > 0)
            {
              ps = getUpdPreparedStatement(); /* statement should match
                                                 the update form */
            }
            else
            { ps = getPreparedStatement(); }
          }
          // The xLOB statements must exist before addStandardPartOnce, which binds their ids too.
          prepareXlobs();
          addStandardPartOnce(ps);
		}
		catch (SQLException sqle)
		{
			okToCommit = false;
            exceptionMessage =
                   "SQL exception at getting updated rows or preparing  update/insert statement for infolet id " +
                               metricId;
			throw new SAXException(exceptionMessage, sqle);
		}

        }
        else if (RESULT_TAG.equals(tag))
        {
          // no data, should adjust flags by single null row
          if (!dataPresent)
          {
            // Stores one row with every field NULL: parameter 11 + i takes the type stored for
            // sequence i + 1, and a ROWID follows when the update form is in use.
            try
            {
                addStandardPart(ps);
                getXlobs();
                int i;
                for (i = 0; i < maxField; i++)
                {
                  ps.setNull(i + DATA_START_POS, ( (Integer) typeMap.get(new
                      Integer(i + 1))).intValue());
                }
                if (this.updatedRowsSet != null && (!archive || xlobCount > 0))
                {
                  ps.setObject(i + DATA_START_POS, this.updatedRowsSet.getObject(1));
                }
                if (pushMode || chunkSize <= 0)
                {
                  ps.executeUpdate();
                }
                else
                {
                  ps.addBatch();
                }
                okToCommit = true;
            }
            catch (Exception e)
            {
              exceptionMessage = "Exception at putting empty result for infolet id " +
                           metricId + ". Field number was " + maxField;

              Logger.error(CLASS_ID, exceptionMessage, e, LogReporter.CTGRY_INFOLET_SAVE, metricId, originatorId, 0);
              throw new SAXException(exceptionMessage, e);
            }
          }
        }
        else if (EXCEPTION_TAG.equals(tag))
        {
          // The agent's error text goes to the listener's errorData, so receive reports it as
          // lastException even though parsing succeeded.
          errorData = rowData.toString();
          if (useNotification)
            notifyParties(EventType.error);
          Logger.error(CLASS_ID, "Application agent exception: (" + exceptionCode + ") " +
                       rowData.toString() + ", happened for infolet id " + metricId,
                       null, LogReporter.CTGRY_INFOLET_RUN, metricId, originatorId, 0);
          rowData = null;
        }
      }

    /**
     * SAX may split text across several calls; each piece is appended while a buffer is open.
     */
    public void characters(char[] ch, int start, int length)
      throws SAXException
    {
      if(rowData != null)
      {
        rowData.append(ch, start, length);
      }
    }

    /**
     * Whitespace is kept as part of the row or exception text.
     */
    public void ignorableWhitespace(char[] ch, int start, int length)
      throws SAXException
    {
      this.characters(ch, start, length);
    }

    public void processingInstruction(String target, String data)
      throws SAXException
    {}

    /**
     * Wraps an Event carrying the metric name, ids and process id in a CORBA Any and pushes it.
     * With a factory, a missing consumer is created first and a disconnected one is dropped so
     * that the next call creates another. Without any consumer, the event is only logged at debug
     * level.
     */
    protected void notifyParties(EventType evtType)
    {
        synchronized (this)
		{
          if (pushConsumer == null && evtProcFact != null)
            pushConsumer = evtProcFact.createMessageConsumer();
        }


        if(pushConsumer != null)
        {
          Any anyEvt = Controller.getORB().create_any();

          EventHelper.insert(anyEvt, new Event(evtType, EventSource.infolet, metricName, metricId, instanceId, processId));
          try
          {
            pushConsumer.push(anyEvt);
          }
          catch (Disconnected ex)
          {
            if (evtProcFact != null)
            synchronized (this)
            { pushConsumer = null; }
						Logger.error(CLASS_ID, "Infolet event for infolet id "+metricId+
													 " couldn't be delivered. Consumer is disconnected.",
													 null, LogReporter.CTGRY_INFOLET_SAVE, metricId, originatorId, 0);
          }
        }
				else
					Logger.debug(CLASS_ID, "Infolet event for infolet id "+metricId+
												 " couldn't be delivered. pushConsumer is null", new Exception());
      }

    /**
     * Last step of every document: flushes any pending batch and closes statements and result
     * sets. When okToCommit holds, it saves the new incremental maximum and commits. Otherwise it
     * rolls back and announces an error. Returning the connection and releasing the lock sit in a
     * finally block, so both happen even if these steps throw.
     */
    void preFinalize() {
      try {
      try
      {
        if (ps != null) {
				// Rows left after the last full chunk go out here; a failure here turns the commit
				// below into a rollback.
				if (chunkSize > 0)
				try { ps.executeBatch(); }
				catch (SQLException sqlex)
				{
					okToCommit = false;
					Logger.error(CLASS_ID, "SQL exception at executing batch for infolet id " + metricId, sqlex, LogReporter.CTGRY_INFOLET_SAVE, metricId, originatorId, 0);
				}
				ps.close(); }
        ps = null;
      }
      catch (SQLException sqlex) {;}
      try
      {
        if (xlobRetPs != null)
        { xlobRetPs.close(); }
        xlobRetPs = null;
      }
      catch (SQLException sqlex) {;}
      try
      {
        if (xlobCrPs != null)
        { xlobCrPs.close(); }
        xlobCrPs = null;
      }
      catch (SQLException sqlex) {;}
      if (updatedRowsSet != null)
          try {updatedRowsSet.close(); }catch (SQLException sqle ){/* close silently */ }

                  if (rowsStmt != null)
          try {rowsStmt.close(); }catch (SQLException sqle ){/* close silently */ }

		  if (okToCommit)
		  {
			  // The incremental update uses the same connection, so the commit below covers it
			  // too.
			  if (this.incrementalColumnIndex > 0)
			  {
				  this.updateIncrementalColumnValue();
				  }

			  try
            {
				connection.commit();
              Logger.info(CLASS_ID, "Infolet id "+metricId+
              			" instance "+instanceId+
                          " successfully retrieved and committed.", null );

		// Push mode has already announced each row, so the final completion event is sent only
		// otherwise.
		if (useNotification && !pushMode)
				notifyParties(EventType.completed);
            }
            catch(SQLException sqle)
            {
              Logger.error(CLASS_ID, "SQL exception at commit for infolet id " +
		                         metricId + " :" + sqle, sqle, LogReporter.CTGRY_INFOLET_SAVE, metricId, originatorId, 0);
                if (useNotification)
					notifyParties(EventType.error);
                }
		    // register into run log
		    if (ConfigUtils.isInfoletRunLogActive())
              		InfoletRunLogger.updateLog( instanceId, runDate, runDate,
				 this.rowIndex );

		  }
		  else
		  {
	    try
	    {
	      if (connection != null)
		  connection.rollback();
	    }
	    catch(SQLException sqle)
	    {
                Logger.error(CLASS_ID, "SQL exception at rollback for infolet id " +
		                         metricId + " :" + sqle, sqle);
		            }
			// A document whose METRIC had no positive id ends here without notification or error
			// log.
			if (metricId > 0L)
		 {
			 if (useNotification)
			 notifyParties(EventType.error);
			 Logger.error(CLASS_ID, "Infolet id "+metricId+
		  	'('+instanceId+") rolled back. B'cause, see an exception around.",null, LogReporter.CTGRY_INFOLET_SAVE, metricId, originatorId, 0);
                }

            if( ConfigUtils.isInfoletRunLogActive())
		        {
                InfoletRunLogger.updateLogError(instanceId,exceptionCode,exceptionMessage);
                }

        }
      }
      finally{
	    // anycase must return connection into pool
	    Controller.getConnectionPool().returnConnection(connection);
            // The lock is released only for a positive id, matching startElement, which takes it
            // only then.
            if (metricId > 0)
                releaseLock(metricId);
			finProperly = true; // flag set after finished whatever way
      }
    }

      /**
       * Finds the component manager registered as "Metric Controller" and looks the metric up by
       * id. A missing controller is treated as standalone use and gives null, and callers then
       * query the database instead.
       */
      protected Metric getCachedInfolet( long metricId )
      {
          synchronized( this )
          {
              if( compMan == null )
              {
                  try
                  {
                      compMan = ( (MetricController)Controller.
                              getComponent( "Metric Controller" ) )
                              .getComponentManager();
                      if( compMan == null )
                      {
                          Logger.error( CLASS_ID,
                                 "Component manager null for controller " +
                                 "Metric Controller", null  );
                      }
                  }
                  catch( ClassCastException cce )
                  {
                      Logger.error( CLASS_ID,
                                    "Wrong object hidden behind name " +
                                    "Metric Controller" + " [" +
                                    Controller.getComponent(
                                            "Metric Controller", 0 ), null  );
                  }
                  catch( NullPointerException npe2 )
                  {
                      Logger.debug( CLASS_ID,
                                 "Infolet controller not found, " +
                                 "considered standalone usage of the listener." , null);
                  }
                  catch( Exception e2 )
                  {
                      Logger.error( CLASS_ID,
                                    "Exception at obtaining infolet controller.", e2 );
                  }
              }
          }
          Metric metric = null;
          if( compMan != null )
          {
              // A metric absent from the cache yields null; the incremental maximum is then
              // written only to the lookup table.
              metric = (Metric)compMan.getComponent( metricId );
              if( metric == null )
              {
                Logger.warning( CLASS_ID,
                                "Infolet " + metricId +
                                " not found in scheduler's cache, " +
                                "its incr value won't be updated!", null  );
              }
          }
          else
          {
              Logger.warning( CLASS_ID,
                             "Infolet manager not found, " +
                             "so cached infolet in scheduler won't get updated "+
                             "incr value.", null  );
          }
          return metric;
      }

    /**
     * Run modes 4 and 5 count as push mode; the mode comes from the cached metric, or from
     * SI_METRICS_T when there is none.
     */
    protected boolean isPushMode()
    {
      int mode = (metric!=null)?metric.getRunMode():
                 SQLHelper.executeQuery( connection,
                                         "SELECT METRIC_RUN_MODE FROM SI_METRICS_T WHERE METRIC_ID = " +
                                         metricId, 1, -1 );
      return mode == 5 || mode == 4;
    }

    /**
     * Computed once and cached in selfStoring; with no cached metric, SELFSTORING_FLAG must equal
     * "Y" exactly, and without a connection the answer is false.
     */
    protected boolean isSelfStoring()
    {
        /* getting information from metric instance instead db query */
        if (selfStoring == null)
          selfStoring = (metric!=null) ? Boolean.valueOf(metric.isSelfStoring())
                        : new Boolean(connection == null? false :
                                   "Y".equals(SQLHelper.executeQuery( connection,
                                                                      "SELECT SELFSTORING_FLAG FROM SI_METRICS_T WHERE METRIC_ID = " +
                                                                      metricId, 1, "" )) );
            return selfStoring.booleanValue();
    }

    /**
     * Resolves the COLUMN_SEQUENCE of the incremental key, looking again while the value is not
     * positive; a non-positive result means no incremental column, and preFinalize then skips the
     * lookup update.
     */
    protected int incrementalColumnIndex()
    {
        if( incrementalColumnIndex <= 0 )
        {
            if( metric != null )
            {
                incrementalColumnIndex = metric.getIncrementalColumnIndex();
            }
            else
            {
                incrementalColumnIndex = SQLHelper.executeQuery( connection,
                        "SELECT COLUMN_SEQUENCE FROM SI_METRIC_COLUMNS " +
                        "WHERE METRIC_ID = " + metricId +
                        " AND (INCREMENTAL_KEY = 'Y' OR INCREMENTAL_KEY = 'y')",
                        1, -1 );
            }
        }
        return incrementalColumnIndex;
    }

    /**
     * Numeric incremental values must parse as long; an unparsable value is logged and skipped,
     * leaving the maximum unchanged.
     */
    void registerColumnValue( String value )
    {
        if( value != null )
        {
            try
            {
                registerColumnAsLong( Long.parseLong( value ) );
            }
            catch( NumberFormatException nfe )
            {
                Logger.error( CLASS_ID,
                              "registerColumnValue: cannot parse as long "+value, nfe );
                return;
            }
        }
    }
    /**
     * Dates are compared as epoch milliseconds and mark the maximum as a date for
     * updateIncrementalColumnValue.
     */
    void registerDateColumnValue( String value )
        {
        if( value != null )
        {
            try
            {
                synchronized( FieldCoder.DATEDEFORMAT )
                {
                    Date date = FieldCoder.DATEDEFORMAT.parse( value );
                    incrementalDate = true;
                    registerColumnAsLong( date.getTime() );
                }
            }
            catch( ParseException pe )
            {
                Logger.error( CLASS_ID,
                              "registerColumnValue: cannot parse as date "+ value ,
                              pe );
            }
        }
    }

    /**
     * Keeps the running maximum: for values 5, 12 and 7 it ends at 12 with incrementalMaxUpdated
     * set.
     */
    void registerColumnAsLong( long value )
    {
        if( value > incrementalColMax )
        {
            incrementalColMax = value;
            incrementalMaxUpdated = true;
        }
    }

  /**
   * Publishes the new maximum to the cached metric and to SI_INCREMENTAL_METRIC_LOOKUP. The WHERE
   * clause only raises the stored value: a stored 100 is replaced by a maximum of 150, while a
   * stored 200 stays. SQL errors are logged, not thrown, so the commit still proceeds.
   */
  void updateIncrementalColumnValue()
  {
      if( !incrementalMaxUpdated)
              return;
      Timestamp ts = null;
      if( incrementalDate )
      {
          synchronized( FieldCoder.DATEDEFORMAT )
          {
              ts = new Timestamp( incrementalColMax );
          }
      }
      if( metric != null )
      {
          if( incrementalDate )
          {
              synchronized( FieldCoder.DATEDEFORMAT )
              {
                  metric.setIncrementalMin( FieldCoder.DATEDEFORMAT.format( ts ) );
              }
          }
          else
          {
              metric.setIncrementalMin( String.valueOf( incrementalColMax ) );
          }
      }
      try
      {
          String field = incrementalDate ? "DATE_VALUE" : "NUMBER_VALUE";
          StringBuffer sb = new StringBuffer();
          sb.append( "UPDATE SI_INCREMENTAL_METRIC_LOOKUP SET " ).
                  append( field ).append( " = ?, " ).
                  append( "INSTANCE_ID = " ).append( instanceId ).
                  append( " WHERE METRIC_ID = " ).append( metricId ).
                  append( " AND " ).append( field ).append( " < ? " );
          // ps is reused for the lookup update and is closed and cleared in the finally block.
          if( ps != null )
          {
              ps.close();
          }
          ps = connection.prepareStatement( sb.toString() );


          debug( "infolet " + metricId + " new incremental max set to: " +
                          incrementalColMax  + (incrementalDate? " for date "+ts: ""));
          if( incrementalDate )
          {
              ps.setTimestamp( 1, ts );
              ps.setTimestamp( 2, ts );
          }
          else
          {
              ps.setLong( 1, incrementalColMax );
              ps.setLong( 2, incrementalColMax );
          }
          ps.execute();
      }
      catch( SQLException sqle )
          {
          Logger.error( CLASS_ID, "updateIncrementalColumnValue", sqle,
                        LogReporter.CTGRY_INFOLET_SAVE, metricId, originatorId, 0 );
          }
          finally
          {
          SQLHelper.closeStatement( ps );
          ps = null;
          }
      }


  /**
   * Fallback for a handler whose preFinalize was never called: logs an error and runs it so that
   * the connection and the lock are still released.
   */
  protected void finalize() throws Exception
  {
	  	  if (!finProperly)
	  	  { Logger.error(CLASS_ID, "Pre finalize method wasn't invoked, please check the code.", null);
			  preFinalize();
		  }
	  	  }

  /**
   * Builds both xLOB statements from xlobNames only when at least one xLOB field was declared;
   * their shape is set by getPreparedXlobHeader, SQL_XLOB_HEAD_VALUES and SQL_GET_XLOB_FOOT.
   */
  protected void prepareXlobs() throws SQLException
  { if (xlobCount > 0)
    {
        this.xlobCrPs = connection.prepareStatement( getPreparedXlobHeader() +
                                                 xlobNames +
                                                 preparedInsertXlobFoot +
                                                 ')');
       Logger.debug( CLASS_ID, "Insert xLOB prepared stmt " +
                                getPreparedXlobHeader() +
                                xlobNames +
                                preparedInsertXlobFoot +
                                ')', null);
       this.xlobRetPs = connection.prepareStatement( SQL_GET_XLOB_HEADER +
                                                     xlobNames +
                                                     " FROM " + resultName +
                                                     SQL_GET_XLOB_FOOT );
      Logger.debug( CLASS_ID, "Retrieve xLOB prepared stmt "+SQL_GET_XLOB_HEADER +
                                                     xlobNames +
                                                     " FROM " + resultName +
                                                     SQL_GET_XLOB_FOOT,null);

    }
  }
  /**
   * For each row that has no existing row to overwrite, inserts a row with empty xLOBs and reads
   * it back by instance, metric and record number, leaving updatedRowsSet on that row so the CLOB
   * fields can be written; addStandardPart must first bind rowIndex as parameter 3 of both
   * statements.
   */
  protected void getXlobs() throws SQLException
  {
    if (xlobCount > 0 && (this.archive || this.updatedRowsSet == null))
    {
      if (xlobCrPs.executeUpdate() == 0)
         throw new SQLException("No an empty record with xLOBs has been created.");
      if (this.updatedRowsSet!=null)
         this.updatedRowsSet.close();
      this.updatedRowsSet = this.xlobRetPs.executeQuery();
      if (!this.updatedRowsSet.next())
         throw new SQLException("No records returned for retrieving xLOBs.");
    }
  }

    }
    void debug(String message) {
        Logger.debug(CLASS_ID, message, null);
    }

    /**
     * Provides the PushConsumer suitable for the particular instance.
     */
    public static interface EventProcessorFactory
    {
        PushConsumer createMessageConsumer() ;
    }
}
