package com.fendatix.systemi.server.access;

import com.fendatix.log.LogReporter;
import com.fendatix.log.Logger;
import com.fendatix.systemi.distributed.eventflow.Event;
import com.fendatix.systemi.distributed.eventflow.EventHelper;
import com.fendatix.systemi.distributed.eventflow.EventSource;
import com.fendatix.systemi.distributed.eventflow.EventType;
import com.fendatix.systemi.interfaces.channel.ChannelListener;
import com.fendatix.systemi.interfaces.channel.CommunicationChannel;
import com.fendatix.systemi.server.channel.Utils;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.Metricparameters;
import com.fendatix.systemi.server.common.Metricparameterstore;
import com.fendatix.systemi.server.component.Metric;
import com.fendatix.systemi.server.component.NonSqlMetric;
import com.fendatix.systemi.server.metric.InfoletRunLogger;
import com.fendatix.systemi.server.metric.MetricListener;
import com.fendatix.systemi.server.metric.ResultSetAccessor;
import com.fendatix.systemi.server.metric.ResultSetListener;
import com.fendatix.systemi.sql.FieldCoder;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.ConfigUtils;

import java.io.Writer;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Properties;

import org.omg.CORBA.Any;
import org.omg.CosEventChannelAdmin.EventChannel;
import org.omg.CosEventChannelAdmin.EventChannelHelper;
import org.omg.CosEventComm.Disconnected;
import org.omg.CosEventComm.PushConsumer;

/**
 * This class is to invoke infolet from outside of the process.<br>
 */

public class InfoletRunner {

	private static final String CLASS_ID = "InfoletRunner";
	/**
	 * The query to be used to obtain column information.
	 */
	public static final String columnInfoQuery = "SELECT SI_METRIC_COLUMNS.RESULT_COLUMN_NAME, SI_METRIC_COLUMNS.COLUMN_SEQUENCE, "
		+ " SI_METRIC_COLUMNS.COLUMN_TYPE, SI_METRIC_COLUMNS.INCREMENTAL_KEY FROM SI_METRIC_COLUMNS, SI_METRICS WHERE "
		+ "SI_METRICS.METRIC_ID = SI_METRIC_COLUMNS.METRIC_ID AND SI_METRICS.METRIC_ID=";
	/**
	 * The order to be use with column query, must be in sync with columnInfoQuery.
	 */
	public static final String columnInfoOrder=" ORDER BY SI_METRIC_COLUMNS.COLUMN_SEQUENCE";

	private static final int NUM_HEADER_COLS = 9;
	private static final boolean debug_ = false;

	/**
	 * Runs infolet with a connection obtained from the connection pool based on given properties.
	 * The connection is returned to the pool when the run is finished.<br>
	 * @param infoletId id of infolet to be run.
	 * @param ii instance id to be used to tag results.
	 * @param pi process id to be used to tag results.
	 * @param caller id of caller to be used mainly for Infolet execution logging, 0 is permissible.
	 * @param pVals the array of infolet values to be used for run, the ordered by declared parameter order.
	 * @param props all needed properties to run, when null obtain of global system controller properties is attempted.
	 * @param execAndStore not used.
	 * @param controller the controller to use for properties or null to use default.
	 * @return the result set from infolet if any, otherwise null.
	 * @throws Exception if infolet run failed.
	 **/
	public static ResultSet run(long infoletId, long ii, long pi, int caller,
													Object[] pVals, Properties props, boolean execAndStore, Controller controller)
											throws Exception
	{

		Connection conn = getConnection(props, controller);
		try
		{
			// Runs persistently with throwExceptions set. With supplier true and no consumer,
			// events go to the consumer of the default event channel.
			return run(conn, infoletId, ii, pi, caller, pVals, props, execAndStore, controller,null,true,null,false);
		}
		finally
		{
			// The connection goes back to the pool even when the run throws.
			Controller.getConnectionPool().returnConnection(conn);
		}
	}

	/**
	 * Runs infolet with a connection obtained from the connection pool based on given properties.
	 * The connection is returned to the pool when the run is finished.<br>
	 * @param infoletId id of infolet to be run.
	 * @param ii instance id to be used to tag results.
	 * @param pi process id to be used to tag results.
	 * @param caller id of caller to be used mainly for Infolet execution logging, 0 is permissible.
	 * @param pVals the array of infolet values to be used for run, the ordered by declared parameter order.
	 * @param props all needed properties to run, when null obtain of global system controller properties is attempted.
	 * @param execAndStore not used.
	 * @param controller the controller to use for properties or null to use default.
	 * @param listener the listener to be used for channel communication.
	 * @return the result set from infolet if any, otherwise null.
	 * @throws Exception if infolet run failed.
	 **/
	public static ResultSet run(long infoletId, long ii, long pi, int caller,
													Object[] pVals, Properties props, boolean execAndStore, Controller controller,ChannelListener listener)
											throws Exception
	{

		Connection conn = getConnection(props, controller);
		try
		{
			return run(conn, infoletId, ii, pi, caller, pVals,
												props, execAndStore, controller, null, true, listener,false);
		}
		finally
		{
			Controller.getConnectionPool().returnConnection(conn);
		}
	}

	/**
	 * Runs infolet with a connection obtained from the connection pool based on given properties.
	 * The connection is returned to the pool when the run is finished.<br>
	 * @param infoletId id of infolet to be run.
	 * @param ii instance id to be used to tag results.
	 * @param pi process id to be used to tag results.
	 * @param caller id of caller to be used mainly for Infolet execution logging, 0 is permissible.
	 * @param pVals the array of infolet values to be used for run, the ordered by declared parameter order.
	 * @param props all needed properties to run, when null obtain of global system controller properties is attempted.
	 * @param execAndStore not used.
	 * @param controller the controller to use for properties or null to use default.
	 * @param consumer the push consumer to be used for event flow.
	 * @param supplier flag to send notifications to the consumer.
	 * @param listener the listener to be used for channel communication.
	 * @return the result set from infolet if any, otherwise null.
	 * @throws Exception if infolet run failed.
	 **/
	public static ResultSet run(long infoletId, long ii, long pi, int caller,
													Object[] pVals, Properties props, boolean execAndStore, Controller controller,PushConsumer consumer,boolean supplier,ChannelListener listener)
											throws Exception
	{
		Connection conn = getConnection(props, controller);
		try
		{
			// Calls the full form with throwExceptions false, so errors recorded by the listener
			// aren't rethrown.
			return run(conn, infoletId, ii, pi, caller,pVals,
													props,  execAndStore,controller, consumer,supplier,listener,false,false);
		}
		finally
		{
			Controller.getConnectionPool().returnConnection(conn);
		}
	}

	/**
	 * Run infolet against the given connection with notification enabled and default listener.<br>
	 */
	public static ResultSet run(	Connection conn,
									long infoletId,
									long ii,
									long pi,
									int caller,
									Object[] pVals,
									Properties props,
									boolean execAndStore,
									Controller controller)
											throws Exception
	{
		return run(conn, infoletId, ii, pi, caller, pVals, props, execAndStore,  controller, null, true,  null,false,false);
	}

	/**
	 * Run infolet against the given connection, run exceptions are thrown to the caller.<br>
	 */
	public static ResultSet run(	Connection conn,
									long infoletId,
									long ii,
									long pi,
									int caller,
									Object[] pVals,
									Properties props,
									boolean execAndStore,
									Controller controller,
									PushConsumer consumer,
									boolean supplier,
									ChannelListener listener,
									boolean nonpersistent)
											throws Exception
	{
		return run(conn, infoletId, ii, pi, caller, pVals, props, execAndStore,  controller, consumer, supplier, listener, nonpersistent,true);
	}


	/**
	 * Run infolet against the given connection.<br>
	 */
	public static void run(	Connection conn,
									long infoletId,
									long ii,
									long pi,
									int caller,
									Object[] pVals,
									Properties props,
									boolean execAndStore,
									Controller controller,
									ChannelListener listener)
											throws Exception
	{
		run(conn, infoletId, ii, pi, caller, pVals, props, execAndStore,  controller, null, true,  listener,false,false);
	}

		/**
		 * Run infolet against the given connection.<br>
		 * Please note that connection provided is not closed
		 * by this method.
		 * @param props all needed properties to run, when null obtain of global system controller properties is attempted.
		 * @param listener the channel listener to listen to channel or null to use default
		 * @param inMemory use in memory execution using {@link ResultSet} if true, false if to use output channel
		 * @param throwExceptions throw exceptions to callee if any happens.
		 * when inMemory is true {@link ResultSetListener} will be used, otherwise provided channel listener to be used otherwise
		 * {@link MetricListener} to be used.
		 * @return the result set from infolet or null if there is a need to store results or
		 * if infolet of nonsql type.
		 */
		public static ResultSet run(	Connection conn
									,long infoletId
									,long instanceId
									,long processId
									,int caller
									,Object[] parms
									,Properties props
									,boolean execAndStore
									,Controller controller
									,PushConsumer consumer
									,boolean supplier
									,ChannelListener listener
									,boolean inMemory
									,boolean throwExceptions)
				throws Exception
		{

		Logger.debug(CLASS_ID,"Run infolet "+infoletId+" ii "+instanceId+" pi "+processId+" notification "+supplier,(Exception)null);

		if( conn == null )
		{
			throw new IllegalArgumentException("Cannot obtain database connection based on parameters.");
		}

		// In-memory runs create their own listener to collect results, so a caller listener can't
		// be combined with them.
		if( listener != null && inMemory )
		{
			throw new IllegalArgumentException("Result in memory isn't compatible with specifying a channel listener."); 

		}

		Metric infolet = null;

		try
		{

			//get infolet definition
			infolet = getInfolet(conn, infoletId);
			if (infolet == null)
			{
				throw new IllegalArgumentException("No infolet found in the system for id "+infoletId+'.');
			}

			if (infolet.isPush())
			{
				throw  new IllegalArgumentException("Cannot execute push infolet."); 
			}
			if (infolet.isNonPersistent())
			{
				// A non persistent infolet runs only in memory. A persistent request is logged
				// with a trace and returns null without running anything.
				if( !inMemory)
				{
					Logger.warning(CLASS_ID,
						"Infolet "+infolet+" has non persistent run mode, however requested to run as persistent, "
							+"the request will not be satisfied."
							,new Exception("trace for bad caller"));
					return null;
				}
				else if( inMemory && infolet.isSelfStoring() )
				{
					throw  new IllegalArgumentException("Incompatible type of run "
								+ "self storing infolet can't be non persistent.");
				}
			}

			// get infolet param defaults
			Metricparameterstore pstore = null;
			infolet.setDefaultParams(conn, caller);

			// parms are passed in the declared order of the input params
			pstore = infolet.getDefaultParams();
			// A null store means no parameter values are applied.
			for( int i=0,j=0; pstore != null && i < pstore.size(); i++ )
			{
				// get param def
				Metricparameters pd = (Metricparameters)pstore.elementAt(i);
				if( pd != null && pd.getDirection() != Metricparameters.OUT )
				{
					// parms supplies values only for parameters whose direction isn't 2, in
					// declared order, and j advances only over those. A missing or null entry
					// keeps the default value. parms must not be null when any such parameter
					// exists.
					if( j < parms.length && parms[j] != null )
					{
						if( parms[j] instanceof java.util.Date )
						{
							// The formatter is a shared static instance, so every use of it locks
							// on it.
							synchronized (FieldCoder.DATEDEFORMAT)
							{
							pd.setParameterValue(FieldCoder.DATEDEFORMAT.format((java.util.Date)parms[j]));
							}
						}
						else
						{
							pd.setParameterValue(parms[j].toString());
						}

					}
					j++;
				}
			}

			infolet.updateIncrementalParam();

			Properties actprops = props;
			if( actprops == null )
			{
				if( controller != null )
				{
					actprops = controller.getPrivateProperties();
				}
				else
				{
					actprops = Controller.getProperties();
				}

			}

			if( supplier && consumer == null )
			{
				try
				{
				// get default event flow consumer
				EventChannel dcf =
					EventChannelHelper
											.narrow(Controller.getDistributedComponent(
												actprops.getProperty("PROCESSFLOW_EVENTCHANNEL", "Process Flow Channel")));
				if( dcf != null )
				{
					org.omg.CosEventChannelAdmin.ProxyPushConsumer proxy = dcf.for_suppliers().obtain_push_consumer();
					proxy.connect_push_supplier(null);
					consumer = proxy;
				}
				else
				{
					Logger.warning(CLASS_ID,"Cannot obtain event consumer and it has not been specified."
									+" There are problems possible in event flow.",null);
				}
				}
				catch (Exception ex)
				{
					Logger.warning(CLASS_ID,"Cannot obtain event consumer and it has not been specified."
									+" There are problems possible in event flow.",ex);
				}
			}

			if( ConfigUtils.isInfoletRunLogActive() )
			{
				InfoletRunLogger.addLog(infoletId,instanceId,pstore);
			}

			// get the communication channel
			CommunicationChannel cchan = null;

			if (infolet.isComposite())
			{
				// Composite infolets run directly over conn rather than through a channel. When
				// inMemory is set, the open result set is returned. Otherwise the rows are stored
				// and null is returned. Events are sent only when supplier is set, even if a
				// consumer was given.
				return executeAndWriteResults((supplier ? consumer : null)
											,conn, infolet, instanceId, processId, caller, inMemory);
			}
			else
			{

				Properties pats = props;
				if( pats == null )
				{
					if( controller != null )
					{
						pats = controller.getPrivateProperties();
					}
					else
					{
						pats = Controller.getProperties();
					}
				}

				NonSqlMetric nm = null;
				if( infolet.isNonSql() )
				{
					nm = NonSqlMetric.createFromInfolet(infolet);
					if( nm != null )
					{
						cchan = Utils.fastResolveChannel
											(false
											,(String)nm.getField("x_agent_name_xml")
											,pats
											,supplier);

					}
					else
					{
						throw new Exception("Cannot create non SQL infolet for requested parameters."); 

					}
				}
				else
				{
					cchan = Utils.fastResolveChannel
										(true
										,infolet.getAppAgentName()
										,pats
										,supplier);
				}

				if( cchan == null || !cchan.isConnected() )
				{
					throw new Exception("Cannot obtain communication channel for"
										+ (infolet.isNonSql() ? " non " : " ")
										+"SQL infolet.");

				}

				// get channel listener if any
				if( listener == null )
				{
					if( inMemory )
					{
						// A self storing infolet gets a ResultSetAccessor, so the
						// ResultSetListener check at the end fails and null is returned even in
						// memory.
						if( infolet.isSelfStoring() )
						{
							listener = new ResultSetAccessor();
						}
						else
						{
							listener = new ResultSetListener(consumer);
						}
					}
					else
					{
						if( throwExceptions )
						{
							listener = new MetricListener(
										consumer,
										pats.getProperty("DBURL"), pats.getProperty("DBUSER"),
										pats.getProperty("DBPASSWD"), getChunkSize(actprops));
						}
						else
						{
							// attach a shared listener to the channel only when it has none
							synchronized (cchan)
							{
								// The lock on cchan makes the check and the add one step, so
								// concurrent runs don't both attach a listener. In this path
								// listener stays null, so no listener is passed to initiateSend,
								// no run error is checked afterwards, and null is returned.
								if( !cchan.listeners().hasNext() )
								{
									MetricListener cl = null;
									cchan.addListener(cl = new MetricListener(consumer
													,pats.getProperty("DBURL")
													, pats.getProperty("DBUSER")
													, pats.getProperty("DBPASSWD")
													, getChunkSize(actprops)
													));
									Logger.debug(CLASS_ID
														,"Added listener "+cl+" to "
														+cchan+" for infolet running"
														,null);
									listener = null;
								}
							}
						}
					}
				}
				else if( throwExceptions )
				{

					Logger.warning(CLASS_ID,
						"Requested to rise run exceptions, however a custom listener provided, the request ignored.",null);

				}


				StringBuffer xmlmsg = new StringBuffer(100);

				{
					if( infolet.isNonSql() )
					{
						nm.setInstance(instanceId);
						nm.setProcess(processId);
						nm.setNotification(supplier);
						xmlmsg.append(nm.getInXml());
						Logger.debug(CLASS_ID,"XML form nonsql :"+nm.getInXml(),null);
					}
					else
					{
						String path = null;
						xmlmsg.append("<?xml version=\"1.0\"?>\n");
						if( controller != null )
						{
							path = controller.getPrivateProperty("DTDURL");
						}
						else
						{
							path = Controller.getProperty("DTDURL");
						}
						// The DOCTYPE line is written only when DTDURL is set. When a controller
						// is given, its private property is used.
						if( path != null )
						{
							xmlmsg.append("<!DOCTYPE METRIC SYSTEM \"").append(path).append("\">\n");
						}
						xmlmsg.append(infolet.getAgentXml(instanceId,processId,supplier,caller));
					}
				}

				// The channel was found connected earlier but may have dropped before the send.
				// One reconnect attempt is made instead of failing.
				if( !cchan.isConnected() )
				{
					Logger.warning(CLASS_ID,
									"An attempt to send a message to disconnected channel. A step to connect it will have been done."
										,null);

					cchan.connect(true);
				}
				Writer w = cchan.initiateSend(listener).getWriter();

				try
				{
					//assume xml holding string only
					w.write(xmlmsg.toString());
				}
				finally
				{
					w.close();
				}

				if( listener == null )
				{
					return null;
				}
				else
				{
					// Errors recorded by the listener reach the caller only when throwExceptions
					// is set. Otherwise they aren't raised here.
					if( throwExceptions && listener.getLastException() != null )
					{
							throw listener.getLastException();
					}
					if( inMemory && listener instanceof ResultSetListener )
					{
						return ((ResultSetListener)listener).getResultSet();
					}
				}
				return null;
			}
		}
		catch(Throwable t)
		{
			throw t;
		}
	}


	/**
	 * Get an infolet compatible connection.<br>
	 * @param props the properties to get URL, user and password for connection retrieval.
	 * @param ctrl not used.
	 */
	protected static Connection getConnection(Properties props
											,Controller ctrl)
										throws java.sql.SQLException
	{
		Connection result = null;
		Connection conncur;
		String url=null, user=null, pswd=null;
		// A null props fails here and falls back to the system settings, like any other failure.
		// If the pool returns null without throwing, there is no fallback. Null is then returned
		// and run rejects it.
		try
		{
			// connection parameters from the given properties
			url =props.getProperty("DBURL");
			user =props.getProperty("DBUSER");
			pswd = props.getProperty("DBPASSWD");
			conncur =
						Controller.getConnectionPool()
							.getConnection(CLASS_ID, url, user, pswd);
			if( conncur != null )
			{
				result = conncur;
			}

		}
		catch (Exception ex)
		{
			// fall back to system level settings
			url =Controller.getProperty("DBURL");
			user =Controller.getProperty("DBUSER");
			pswd =Controller.getProperty("DBPASSWD");
			try
			{
				conncur =
							Controller.getConnectionPool()
								.getConnection(CLASS_ID, url, user, pswd);
				if( conncur != null )
				{
					result = conncur;
				}

			}
			catch (Exception inex)
			{
				Logger.error(CLASS_ID,
							"Neither private nor system level database connection was obtained.", inex);

			}

		}
		return result;
	}

	/**
	 * Get the infolet definition by id.<br>
	 */
	protected static Metric getInfolet(Connection conn
									,long infolet_id)
	{
		return Metric.createComponent("METRIC", conn, infolet_id);
	}


	/**
	 * Executes and writes results to result table.<br>
	 */
	protected static ResultSet executeAndWriteResults(
										PushConsumer consumer,
										Connection conn,
										Metric infolet,
										long ii,
										long pi,
										int caller,
										boolean waitForResult)
			throws java.sql.SQLException
	{

		PreparedStatement query = null;
		ResultSet rs = null;

		try
		{

			// execute the query
			query = SQLHelper.prepareStatement(conn, infolet.getMassagedQuery(null));
			rs = SQLHelper.executeQuery(conn, query);

			// if all goes well, prepare to insert results
			Date startTime = null;
			if( ConfigUtils.isInfoletRunLogActive() )
			{
				startTime = new Date();
			}

			// when we dealing with infolet returning
			// a value, send results out an stop
			// processing
			if( waitForResult )
			{
				return rs;
			}

			// else we are filling results table
			long rows = insertRecordWithProperValues(
										consumer,
										conn, rs, infolet,
										ii, pi, caller
										);

			if( ConfigUtils.isInfoletRunLogActive() )
			{
				InfoletRunLogger.updateLog(ii,startTime, new Date(), rows - 1);
			}

		}
		catch( SQLException se )
		{
			Logger.error(CLASS_ID,
				"SQL exception happened for query ["+infolet.getMassagedQuery(null)+"] and will be reported below.",
					null,LogReporter.CTGRY_INFOLET_RUN,infolet.getId(),caller,0);

			if( ConfigUtils.isInfoletRunLogActive() )
			{
				InfoletRunLogger.updateLogError(ii,se.getErrorCode(),se.getMessage());
			}
			throw se;
		}
		finally
		{
			// When waitForResult is set, the result set and statement stay open because they go
			// back to the caller, who must close them.
			if( !waitForResult )
			{
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(query);
			}
		}
		// no resultset basically in success
		return null;
	}

	/**
	 * Get the start of the SQL insert statement to be used for storing query results.<br>
	 * @return the string for the start of SQL string to be used for results storing.
	 */
	protected static String getStartInsertSql(Metric infolet)
	{
		return  "INSERT INTO " + infolet.getResultTableName()
											+ " ("
											+ "INSTANCE_ID, "
											+ "METRIC_ID, "
											+ "METRIC_RUN_DATE, "
											+ "LATEST_FLAG, "
											+ "METRIC_COMPLETED_DATE, "
											+ "CREATION_DATE, "
											+ "CREATED_BY, "
											+ "PROCESS_FLOW_STATUS, "
											+ "PROCESS_INSTANCE_ID , "
											+ "INSTANCE_REC_NUM"
			;


	}

	/**
	 * Return number of columns for insert start 'template', number shall correspond to
	 * string returned by {@link #getStartInsertSql(Metric)}.
	 * @return number of columns in insert sql template for start of statement.
	 */
	protected static int getNumberStartInsertColumn()
	{
		return 9;
	}


	/**
	 * Get the size of data chunk to be committed.
	 * @param props the properties to be checked for a key.
	 * @return the number of rows to be used for massive commit, zero means not to do it.
	 */
	protected static int getChunkSize(Properties props)
	{
		int result = 0;
		try
		{
			// A missing value, a non-numeric value or null props all give 0, which means no
			// chunked commit.
			result =Integer.parseInt(props.getProperty("COMMIT_CHUNK_SIZE", "0"));
		}
		catch( Exception ex )
		{
			result = 0;
		}
		return result;
	}

	/**
	 * Notifies event consumer about infolet state.<br>
	 * @param pushConsumer the caller push consumer component.
	 * @param evt the state to be notified.
	 * @param infolet_id the infolet id.
	 * @param ii instance id.
	 * @param pi process id.
	 * @param msg the message if any.
	 */
	
	protected static void notifyParties
									(PushConsumer pushConsumer
									,EventType evt
									, long  infolet_id
									, long  ii
									, long  pi
									, String msg
									)
	{


		// Without a consumer the event is only logged, never thrown. A disconnected consumer is
		// logged as well, and the caller carries on.
		if (pushConsumer != null)
		{
			Any data = Controller.getORB().create_any();
			EventHelper.insert(data,
							new Event(evt,
								EventSource.infolet,
								msg,
								infolet_id,
								ii,
								pi));
			try
			{
				pushConsumer.push(data);

				Logger.debug(CLASS_ID, "**notifying parties; event: "
								+evt.value(), null);
			}
			catch (Disconnected de)
			{
				Logger.error(CLASS_ID, "Infolet event for infolet id "
											+infolet_id
											+" couldn't be delivered. A consumer is disconnected.",
												null);
			}
		}
		else
		{
			// log and continue
			Logger.error(CLASS_ID, "Infolet event for infolet id "
										+infolet_id
										+" has not been sent."
										+" Could not obtain a push consumer or sending event suppressed.", null);


		}
	}

	/**
	 * Query the database and for each record found insert it into the results table, with the
	 * appropriate values.<br>
	 * @param consumer the event flow consumer to use or null.
	 * @param conn the connection to be used.
	 * @param rs the db resultset
	 * @param infolet the infolet to run.
	 * @param ii the value to be used as instance id for this run, if not greater than zero
	 * a new one is taken from the sequence.
	 * @param pi the value to be used as process id for this run.
	 * @param caller the id of caller of the infolet, use zero if undefined.
	 * @return the record number following the last inserted one.
	 */
	protected static long insertRecordWithProperValues(
										PushConsumer consumer,
										final Connection conn,
										final ResultSet rs,
										Metric infolet,
										long ii, long pi, int caller
										)
		throws SQLException
	{

		ResultSet colInfoResults = null;
		PreparedStatement columnInfoStmt = null;
		PreparedStatement colPm = null;


		// A non-positive ii takes a fresh id from the sequence. That id tags every inserted row
		// and both events.
		if( ii <= 0 )
		ii =SQLHelper.getInstanceId(conn, "SI_METRIC_RESULTS_S.NEXTVAL");


		String insertResultSQL = getStartInsertSql(infolet);

		int insertColumnStartIndex = getNumberStartInsertColumn();

		// max value of the incremental key column
		long incrementalValue=-1;

		String pusql =  "SELECT SI_METRIC_COLUMNS.RESULT_COLUMN_NAME, "
				+ "SI_METRIC_COLUMNS.COLUMN_SEQUENCE, "
				+ " SI_METRIC_COLUMNS.COLUMN_TYPE, "
				+ "SI_METRIC_COLUMNS.INCREMENTAL_KEY "
				+ "FROM SI_METRIC_COLUMNS, SI_METRICS "
				+ "WHERE SI_METRICS.METRIC_ID = "
				+ "SI_METRIC_COLUMNS.METRIC_ID "
				+ "AND SI_METRICS.METRIC_ID="
				+ infolet.getId()
				+ " ORDER BY SI_METRIC_COLUMNS.COLUMN_SEQUENCE";


		// insert_sql is kept only so that the error log can show the statement.
		String insert_sql;
		try
		{
		columnInfoStmt = conn.prepareStatement (pusql
							,ResultSet.TYPE_SCROLL_INSENSITIVE
							,ResultSet.CONCUR_READ_ONLY);

		colInfoResults = SQLHelper.executeQuery(conn, columnInfoStmt);

		// prepareSQLStatement reads colInfoResults to its end. That is why the column query is
		// scroll insensitive and why every pass below rewinds it with beforeFirst.
		colPm = SQLHelper.prepareStatement(conn, insert_sql=prepareSQLStatement(colInfoResults, insertResultSQL));
		}
		catch( SQLException e )
		{
			SQLHelper.closeResultSet (colInfoResults);
			SQLHelper.closeStatement (columnInfoStmt);
			throw e;
		}

		int res = 1;
		try
		{


			Timestamp today = new Timestamp(System.currentTimeMillis());

			// Bind positions follow the placeholders, not the column list. Because
			// METRIC_COMPLETED_DATE takes SYSDATE, position 5 is CREATION_DATE, 6 is CREATED_BY, 7
			// is PROCESS_FLOW_STATUS (always 4 here) and 8 is PROCESS_INSTANCE_ID.
			colPm.setLong (1, ii);
			colPm.setLong (2, infolet.getId());
			colPm.setTimestamp (3, today);
			colPm.setString (4, "Y");
			colPm.setTimestamp (5, today);
			colPm.setInt (6, caller);
			colPm.setInt (7, 4);


			colPm.setLong (8, pi);

			// check for resultset
			if( rs.next() )
			{
				colInfoResults.beforeFirst ();

				while( colInfoResults.next () )
				{
					incrementalValue = insertColumn(colPm, rs, colInfoResults, incrementalValue, insertColumnStartIndex, false);
				}

				// Position 9 is INSTANCE_REC_NUM, numbered 1, 2, 3 and so on per row within one
				// instance id. NUM_HEADER_COLS, getNumberStartInsertColumn and the placeholder
				// layout must all stay at 9.
				colPm.setInt (NUM_HEADER_COLS, res);
				colPm.executeUpdate ();
				res++;

				while( rs.next () )
				{
					colInfoResults.beforeFirst ();

					while( colInfoResults.next () )
					{
						incrementalValue = insertColumn(colPm, rs, colInfoResults, incrementalValue, insertColumnStartIndex, false);
					}

					colPm.setInt (NUM_HEADER_COLS, res);
					colPm.executeUpdate ();
					res++;
				}
			}
			else
			{
				// no data, insert a single record with null columns
				colInfoResults.beforeFirst ();
				while( colInfoResults.next () )
				{
					incrementalValue = insertColumn(colPm, rs, colInfoResults, incrementalValue, insertColumnStartIndex, true);
				}


				colPm.setInt (NUM_HEADER_COLS, res);
				colPm.executeUpdate ();
			}


			// incrementalValue stays -1 when there is no row, no incremental key column, or only
			// null keys. That -1 is still stored as the minimum and passed on.
			infolet.setIncrementalMin(String.valueOf(incrementalValue));

			SQLHelper.updateIncrementalColumnValue
										(conn
										,infolet.isIncrementalTypeDate()
										,incrementalValue
										,ii
										,infolet.getId());

			// The commit comes only after every row and the incremental value are written, and the
			// completed event follows it. Any failure issues a rollback and sends an error event
			// instead. A non-SQL exception reaches the caller as an SQLException carrying only its
			// message.
			conn.commit();
			notifyParties(consumer,
								EventType.completed,
								infolet.getId(),
								ii,
								pi,
								"INFOLET_"+infolet);
		}
		catch( Exception e )
		{
			conn.rollback ();
			notifyParties(consumer,
								EventType.error,
								infolet.getId(),
								ii,
								pi,
								"INFOLET_"+infolet);
			if( e instanceof SQLException )
			{
				Logger.error(CLASS_ID, "Exception "+e
									+" will be propagated for prepared statement "+insert_sql,
									null,LogReporter.CTGRY_INFOLET_SAVE,infolet.getId(),caller,0);

				throw (SQLException)e;
			}
			else
			{
				throw new SQLException(e.getMessage ());
			}
		}
		finally
		{
				SQLHelper.closeResultSet (colInfoResults);
				SQLHelper.closeStatement (colPm);
				SQLHelper.closeStatement (columnInfoStmt);
		}
		// When rows exist, the returned value is one past the last record number, so 3 rows give
		// 4. With no rows, a single null-filled record numbered 1 is inserted and 1 is returned.
		// The composite caller logs this value less one as the row count.
		return res;
	}

	/**
	 * Insert a value into the result set as NULL or as result set derived value.<br>
	 * @param colPm the prepared statement to point to the result set preparing to insert value.
	 * @param rs the resultset to take data if any.
	 * @param columnRsInfo the rs info fetched from SI_METRIC_COLUMNS table.
	 * @param incrementalValue incremental value to be taken as max value if an incremental key
	 * column value is found greater than this one.
	 * @param insertColumnStartIndex the number of header columns before the result columns.
	 * @param nullFill flag to insert null instead of the result set value.
	 * @return updated incremental value
	*/
	protected static long insertColumn(
										final PreparedStatement colPm,
										final ResultSet rs,
										final ResultSet columnRsInfo,
										long incrementalValue,
										int insertColumnStartIndex,
										boolean nullFill) throws SQLException
	{
		// COLUMN_SEQUENCE serves both as the 1-based column index into the infolet result and,
		// offset by the header count, as the insert placeholder. Sequences must therefore run 1..n
		// without gaps and match both the query's column order and the ORDER BY used to build the
		// column list.
		int colSeq = columnRsInfo.getInt ("COLUMN_SEQUENCE");
		// The type codes are 1 text, 2 date, 3 number and 4 large text. Number values are bound as
		// strings, so conversion happens in the database.
		switch( columnRsInfo.getInt ("COLUMN_TYPE") )
		{
		case Metric.STRING :
			//String
			String col_s = null;
			if( !nullFill )
			col_s = rs.getString (colSeq);
			if( nullFill || col_s == null || rs.wasNull () )
			colPm.setNull (colSeq + insertColumnStartIndex, Types.VARCHAR);
			else
			colPm.setString (colSeq + insertColumnStartIndex, col_s);

			break;
		case Metric.DATE :
			// date
			Timestamp col_ts = null;
			if( !nullFill )
			col_ts = rs.getTimestamp (colSeq);
			if( nullFill || col_ts == null || rs.wasNull () )
			colPm.setNull (colSeq + insertColumnStartIndex, Types.DATE);
			else
			{
				colPm.setTimestamp (colSeq + insertColumnStartIndex, col_ts);

				if( "Y".equalsIgnoreCase(columnRsInfo.getString("INCREMENTAL_KEY")) )
				{
					try
					{
						// Date keys compare as epoch milliseconds, so the maximum kept for a date
						// key is a millisecond count.
						long tmpi = col_ts.getTime();
						if( tmpi > incrementalValue )
						{
							incrementalValue = tmpi;
						}
					}
					catch( NumberFormatException ex )
					{
						// no action
					}
				}
			}

			break;
		case Metric.NUMBER :
			// number
			String col_n = null;
			if( !nullFill )
			col_n = rs.getString (colSeq);
			if( nullFill || col_n == null || rs.wasNull () )
			colPm.setNull (colSeq + insertColumnStartIndex, Types.NUMERIC);
			else
			{
				colPm.setString (colSeq + insertColumnStartIndex, col_n);

				if( "Y".equalsIgnoreCase(columnRsInfo.getString("INCREMENTAL_KEY")) )
				{
					try
					{
						// Number keys must parse as a long. Values such as "12.5" or numbers
						// outside the long range are skipped silently and don't move the maximum.
						long tmpi = Long.parseLong(col_n);
						if( tmpi > incrementalValue )
						{
							incrementalValue = tmpi;
						}
					}
					catch( NumberFormatException ex )
					{
						// no action
					}
				}
			}

			break;
		case Metric.LONG_STRING :
			// large text
			Clob col_clob = null;
			if( !nullFill )
			{
				col_clob = rs.getClob (colSeq);
				if( col_clob != null && rs.wasNull () )
				{
					col_clob = null;
				}
			}
			// With nullFill the clob stays null, so this branch also serves the no-data row.
			if( col_clob == null )
			{
				colPm.setNull (colSeq + insertColumnStartIndex, Types.CLOB);
			}
			else
			{
				colPm.setClob (colSeq + insertColumnStartIndex, col_clob);
			}
			break;
		default :
			// unknown datatype for now set as varchar
			String strVal = null;
			if( !nullFill )
			strVal = rs.getString (colSeq);

			if( nullFill || strVal == null || rs.wasNull () )
				{
				colPm.setNull (colSeq + insertColumnStartIndex, Types.VARCHAR);
			}
			else
			{
				colPm.setString (colSeq + insertColumnStartIndex, strVal);
			}
			break;
		}
		return incrementalValue;
	}

	/**
	 * Prepare sql insert statement for the result columns given.<br>
	 * @param columnInfoResults the pointer to set of columns.
	 * @param insertResultSQL the start of the insert statement.
	 */
	protected static String prepareSQLStatement(ResultSet columnInfoResults,
										String insertResultSQL) throws SQLException
	{
		String ret = insertResultSQL;

		int cnt=0;

		while( columnInfoResults.next () )
		{
			ret = ret+", " + columnInfoResults.getString ("RESULT_COLUMN_NAME");
			cnt++;
		}
		// The placeholders cover the first four header columns. SYSDATE then fills
		// METRIC_COMPLETED_DATE. After it come five more header placeholders and the one for the
		// first result column. With cnt result columns (cnt of at least 1) the statement has 9 +
		// cnt placeholders. For 3 columns that is 12, and result column sequence 1 binds to
		// placeholder 10.
		String vals = ret+") VALUES (?,?,?,?,SYSDATE,?,?,?,?,?,?";
		for( int i=1; i < cnt; i++ )
		{
			vals = vals+",?";
		}
		ret = vals+")";

		return ret;
	}
}
