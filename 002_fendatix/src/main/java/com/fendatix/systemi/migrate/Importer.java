/*
 * Loads metric definitions from an XML stream and writes them, with their parameters, columns and
 * schedules, to the database over one shared connection. importFrom reads the database time,
 * checks that a connection and enterprise name are set, parses the stream into collections, fills
 * in default fields, then inserts each metric. A metric's dependents are inserted or checked
 * before the metric itself. Ids read from the XML are mapped to the ids the database assigns
 * through metricIdMap, and child rows are then rewritten to use the new ids. consideredMetrics and
 * dependentMetrics hold the old ids already handled, so that no metric is inserted twice.
 */
package com.fendatix.systemi.migrate;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class Importer extends NiceErrorHandler {

	static final String CLASS_ID = "Importer";

	/**
	 * Metric type codes, compared by string equality with each metric's "metric_type" value.
	 */
	private static final String ADVANCED_COMPOSITE_TYPE = "8";
	private static final String SQL_TYPE = "1";
	private static final String STORED_PROC_TYPE = "3";
	private static final String COMPOSITE_TYPE = "2";

	/**
	 * Values -1 and 0 both count as unset; massageMetrics rejects them for SQL and stored
	 * procedure metrics.
	 */
	int appId = -1; // Can be set through setAppId
	Connection connection;
	Collection columns;
	Collection metrics;
	Collection parameters;
	Collection schedules;
	Collection srcmetriccolumns;
	String enterpriseName;
	/**
	 * String form of getTime() on the database's current date; it is stamped as start_date on
	 * every metric and inserted child row.
	 */
	String currentTime;
	/**
	 * Old XML ids of metrics already inserted or already handled as dependents; insertMetrics
	 * skips these.
	 */
	Collection consideredMetrics = new Vector();
	/**
	 * Old ids listed as dependents of composite or advanced composite metrics. They are inserted
	 * only through their parent, never from the top-level loop.
	 */
	Collection dependentMetrics = new Vector();
	/**
	 * Maps an old XML metric id (Integer) to the new database id. An entry is added only when the
	 * id read back after insert is not -1.
	 */
	Map metricIdMap = new Hashtable();


	public Importer( Connection connection ) {
		this.connection = connection;
	}


	public void importFrom( InputStream in ) throws MigrateException {

		// The time must be read before massageMetrics and insertGeneric use currentTime. On
		// failure, the exception goes to handleException.
		try {
			currentTime = String.valueOf( SQLHelper.getSysdate( connection ).getTime() );
		} catch ( Exception sqle ) {
			Logger.error( CLASS_ID, "exception in getting current db time", null );
			this.handleException( sqle );
		}

		ensureValidState();

		// The order matters: parsing fills the collections that massageMetrics fills with defaults
		// and insertMetrics then writes.
		parseInput( in );

		massageMetrics();

		insertMetrics();
	}


	void ensureNecessaryData() {
		return;
	}

	void resolveConflicts() {
		return;
	}

	/**
	 * Returns null when the factory cannot create a parser, because both checked exceptions are
	 * swallowed.
	 */
	SAXParser getParser() {

		SAXParser parser = null;

		try {
			parser = this.getParserFactory().newSAXParser();
		} catch ( ParserConfigurationException pce ) {
		} catch ( SAXException se ) {
		}

		return parser;
	}

	void parseInput( InputStream in ) throws MigrateException {

		try {
			Builder builder = new Builder();

			// XMLParser passes the SAX events to builder; the collections can be read only after
			// parse returns.
			getParser().parse( in, new XMLParser(builder) );

			metrics = builder.metrics();
			schedules = builder.schedules();
			parameters = builder.parameters();
			columns = builder.columns();
			srcmetriccolumns=builder.srcmetriccolumns();

		} catch ( Exception e ) {
			this.handleException( e );
		}
	}

	/**
	 * Builds a validating factory with external general and parameter entities turned off. It
	 * returns null when either feature cannot be set.
	 */
	SAXParserFactory getParserFactory() {

		SAXParserFactory factory = null;

		try {
			factory = SAXParserFactory.newInstance();
			factory.setValidating( true );
			factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		} catch ( FactoryConfigurationError e ) {} // essentially skip it
		catch ( ParserConfigurationException pce ) {
			factory = null;
		} catch ( SAXException se ) {
			factory = null;
		}

		return factory;
	}


	/**
	 * Writes defaultValue only into entries whose field is null, so values taken from the XML are
	 * kept. Every element must be a SelfPersister, or the cast throws.
	 */
	void ensureField( Collection set, String field, String defaultValue ) {
		Iterator iter = set.iterator();
		while ( iter.hasNext() ) {
			SelfPersister sp = (SelfPersister)iter.next();
			if ( null == sp.get( field ) ) {
				sp.set( field, defaultValue );
			}
		}
	}

	/**
	 * Needs both the constructor's connection and setEnterpriseName to have been given before
	 * importFrom.
	 */
	void ensureValidState() throws MigrateException {
		if ( null == connection ) {
			error( "no valid database connection" );
		}

		if ( null == enterpriseName ) {
			error( "enterprise name not specified of invalid" );
		}
	}

	/*
	 * package protect
	 */
	Metric getMetric( int metricId ) throws MigrateException {

		// Scans the parsed metrics in a line and keeps the last one whose id matches. It returns
		// null when none matches, and insertDependent checks for that null.
		Metric metric = null;

		Iterator iter = metrics.iterator();
		while ( iter.hasNext() ) {
			Metric m = (Metric)iter.next();
			if ( getIdValue( m.get( "metric_id" ) ) == metricId ) {
				metric = m;
			}
		}
		return metric;
	}

	/*
	 * package protect
	 */
	int getIdValue( Object srcVal ) throws MigrateException {

		// The XML supplies ids as strings, which are parsed by toInt (-1 if unparseable). Values
		// set later, such as remapped ids, are Integers and are unboxed directly.
		int id = -1;
		if ( srcVal instanceof String ) {
			id = toInt( (String)srcVal );
		} else { // must be Integer ... and if not Integer???
			id = (Integer)srcVal; // will get caught up in CCE if not
		}

		return id;
	}

	/**
	 * Checks the result fields that a persisted object carries after putTo. A missing or zero
	 * error_code means success. Otherwise error receives error_message, or an empty string if
	 * there is none.
	 */
	void handlePossibleSPError( SelfPersister sp )
																			throws MigrateException {
		Integer errNumValue = (Integer)sp.get( "error_code" );
		if ( null != errNumValue && 0 != errNumValue.intValue() ) {
			String msg = "";
			String messageObj = (String)sp.get( "error_message" );
			if ( null != messageObj ) {
				msg += messageObj.toString();
			}

			this.error( msg );
		}
	}

	 //Checks the status of the metric in the db.

	boolean isImplemented( Metric m ) {

		// Looks the metric up by name within the enterprise. Any exception from the lookup is
		// treated the same as "not found".
		String metricName = (String)m.get( "metric_name" );
		Metric metricFromRepos = null;

		try {
			metricFromRepos = Metric.createFromDB( connection, this.enterpriseName, metricName );
		} catch ( Exception e ) {
		}

		// Check if such a metric exists
		if ( metricFromRepos == null ) {
			return false;
		}

		// Check if the metric is activated or not.
		if ( ( (String)metricFromRepos.get( "metric_ready_flag" ) ).equals( "Y" ) ) {
			return true; //metric is already activated
		} else {
			return false; //useless metric entry
		}

	}



	/*
	 * Some notes on the logic:
	 * Insert a metric. See if there are dependent metrics.
	 * If there are, insert those first, then the metric itself
	 * together with its parameters, columns and schedules.
	 */
	void insertMetrics() throws MigrateException {

		// Example: XML metric 5 is a composite with dependents [7]. Metric 7 is in
		// dependentMetrics, so the loop skips it. When 5 is reached, 7 is inserted through
		// insertDependent and marked considered. Then 5 is written, maps to, say, 112, and its
		// child rows move from 5 to 112.
		Iterator metricIter = metrics.iterator();


		while ( metricIter.hasNext() ) {
			SelfPersister metric = (SelfPersister)metricIter.next();
			int oldId = getIdValue( metric.get( "metric_id" ) );




			// Skips metrics already inserted and metrics that belong to a parent, since those are
			// handled when the parent is processed.
			if ( !consideredMetrics.contains( new Integer( oldId ) ) && !dependentMetrics.contains( new Integer( oldId ) ) ) {

				Logger.debug( CLASS_ID, "Inserting metric " + metric.get( "metric_name" ) + " id:" + oldId, null );

				Collection dependents = ( (Metric)metric ).dependents();
				String metricType = (String)metric.get( "metric_type" );

				Iterator iter = dependents.iterator();
				if ( !dependents.isEmpty() ) {
					Logger.debug( CLASS_ID, "metric has dependents... inserting them first", null );
				}
				while ( iter.hasNext() ) {
					int dependentId = ( (Integer)iter.next() ).intValue();

					// Dependents of SQL-type metrics are not inserted here. Every dependent id is
					// still marked considered, so later parents and the top-level loop skip it.
					if ( !consideredMetrics.contains( new Integer( dependentId ) ) && !( (Metric)metric ).get( "metric_type" ).equals( SQL_TYPE ) ) {
						insertDependent( (Metric)metric, getMetric( dependentId ) );
					}
					consideredMetrics.add( new Integer( dependentId ) );
				}

				// Check the status of the metric in the db.
				if ( isImplemented( (Metric)metric ) ) {
					error( "The infolet '" + metric.get( "metric_name" ) + "' is already activated." );
				}

				((Metric)metric).prepareForInsert( connection );
				((Metric)metric).putTo( connection );
				// make sure that the reuslt is success

				handlePossibleSPError( metric );

				int newId = getIdValue( metric.get( "metric_id" ) );
				Logger.debug( CLASS_ID, "metric details inserted. new Id:" + newId, null );
				if ( newId != -1 ) {
					this.metricIdMap.put( new Integer( oldId ), new Integer( newId ) );
				}

				/*
				* new metric_id inserted
				*/
				Logger.debug( CLASS_ID, "insert params..", null );
				// Parameters come before makeMetricColumns, which comes before the columns and
				// then the schedules. Each step reads metricIdMap for the new id mapped above.
				this.insertParameter( oldId, metricType ); // insert parameters
				Logger.debug( CLASS_ID, "make columns..", null );
				this.makeMetricColumns( oldId, metricType );
				Logger.debug( CLASS_ID, "insert columns..", null );
				this.insertColumn( oldId, metricType ); // insert columns
				Logger.debug( CLASS_ID, "insert schedules..", null );
				this.insertSchedule( oldId, metricType ); // insert schedules
				// The old id is marked only after all its child rows are written. Each metric is
				// then committed on its own.
				consideredMetrics.add(new Integer(oldId));
				try {
					this.connection.commit();
				}
				catch ( SQLException sqle ) {
					Logger.error( CLASS_ID, "error commiting the connection...", null );
					this.handleException( sqle );
				}

 				 Logger.debug(CLASS_ID, "metric insertion successful for "+metric.get("metric_name")+" id:"+oldId, null);
			}

		}

	}


	/*
	 * helper method of insertMetrics
	 */
	void insertDependent( Metric parentMetric, Metric dependentMetric ) throws MigrateException {

		// Handles chains such as a composite metric A depending on an advanced composite metric B which in turn depends on another metric C

		if ( null == dependentMetric ) {
			// A dependent id that does not match any metric in the parsed input ends here.
			error( "The base infolet(s) does not exist or not activated. Please import or activate the base infolet(s) first." );
		}
		Collection dependents = dependentMetric.dependents();
		Iterator dMetricIter = dependents.iterator();
		while(dMetricIter.hasNext()){

			// for each dependent ... first insert the dependent's dependent

			int dependentId = ( (Integer)dMetricIter.next() ).intValue();
			if ( !consideredMetrics.contains( new Integer( dependentId ) ) ) {
				insertDependent(dependentMetric, getMetric(dependentId));
			}
			consideredMetrics.add( new Integer( dependentId ) );

		}

		// The dependent is handled according to the parent's type, not its own.
		insertDepMetric(parentMetric, getIdValue(dependentMetric.get("metric_id")));
	}


	// Inserts only the new metric. No dependents are to be considered here.

	void insertDepMetric( Metric parentMetric, int depId ) throws MigrateException {

		// Check if parent is an advanced composite?
		if ( ( (String)parentMetric.get( "metric_type" ) ).equals( ADVANCED_COMPOSITE_TYPE ) ) {
			Logger.debug( CLASS_ID, "parent is advance composite...", null );

			Metric metricFromRepos = null;

			String metricName = "";

			try {
				metricName = (String)getMetric( depId ).get( "metric_name" );
				// A name that is not found in the database and an exception from the lookup both
				// produce the same error message.
				metricFromRepos = Metric.createFromDB( connection, this.enterpriseName, metricName );
				if ( metricFromRepos == null ) {
					error( "The base infolet(s) does not exist or not activated. Please import or activate the base infolet(s) first." );
				}
			} catch ( Exception e ) {
				Logger.error( CLASS_ID, e.toString(), null );
				error( "The base infolet(s) does not exist or not activated. Please import or activate the base infolet(s) first." );
			}

			// Check whether activated.
			if ( !( (String)metricFromRepos.get( "metric_ready_flag" ) ).equals( "Y" ) ) {
				error( "The base infolet " + metricFromRepos.get( "metric_name" ) + " is not activated." );
			}
			// compare the repository metric columns with the imported dependent metric columns
			boolean columnsMatch = compareMetricColumns( depId, metricFromRepos );
			if ( !columnsMatch ) {
				error( "Infolet columns of the base infolets do not match." );
			}


		}
		// if parent is a composite
		else if ( ( (String)parentMetric.get( "metric_type" ) ).equals( COMPOSITE_TYPE ) ) {

			Metric dMetric = getMetric( depId );
			int oldId = getIdValue( dMetric.get( "metric_id" ) );
			Logger.debug( CLASS_ID, "Inserting dependent metric, name:" + dMetric.get( "metric_name" ) + " id:" + oldId, null );

			// Check the status of the metric in the db.
			if ( isImplemented( dMetric ) ) {
				Logger.debug( CLASS_ID, "Dependent metric, already implemented, name:" + dMetric.get( "metric_name" ) + " id:" + oldId + " skipping this one", null );
			} else {
				dMetric.prepareForInsert( connection );
				dMetric.putTo( connection );
				// make sure that the reuslt is success
				handlePossibleSPError( dMetric );

				// Same as the top-level insert: the id read back is mapped, and child rows are
				// written in the order parameters, metric columns, columns, schedules. There is no
				// commit here; the parent's commit in insertMetrics covers these rows.
				int newId = getIdValue( dMetric.get( "metric_id" ) );
				if ( newId != -1 ) {
					this.metricIdMap.put( new Integer( oldId ), new Integer( newId ) );
				}

				/*
				 * new metric_id inserted
				 */
				Logger.debug( CLASS_ID, "insert params..", null );
				this.insertParameter( oldId, (String)dMetric.get( "metric_type" ) ); // insert parameters
				Logger.debug( CLASS_ID, "make columns..", null );
				this.makeMetricColumns( oldId, (String)dMetric.get( "metric_type" ) );
				String metricType = (String)dMetric.get( "metric_type" );
				Logger.debug( CLASS_ID, "insert columns..", null );
				this.insertColumn( oldId, metricType ); // insert columns
				Logger.debug( CLASS_ID, "insert schedules..", null );
				this.insertSchedule( oldId, metricType ); // insert schedules
				Logger.debug( CLASS_ID, "Insertion of dependent successful..name:" + dMetric.get( "metric_name" ) + " new Id:" + getIdValue( dMetric.get( "metric_id" ) ), null );

			}

		}

	}   // insert dependent metric end

	// Finds the user column name of the source metric column at the given sequence
	// when the imported source metric columns match the ones in the database.

	String cmpParamSrcMetricCols( int oldId, String pMetricId, String colSeq ) throws MigrateException {

		String pNo = null; // to return the name of column
		Logger.debug( CLASS_ID, "comparing src metric cols....", null );

		// Read from the database to find the metricname, columnname and metric type of the given metricid
		Metric.ColumnTable dbMetric = null;

		try {
			dbMetric = Metric.fillColumnTable( connection, pMetricId );
		} catch ( Exception e ) {
			error( "Error getting column information." );
		}


		Collection srccolumns = getCollectionForMetric( this.srcmetriccolumns, oldId );
		Iterator iter = srccolumns.iterator();
		Metric.ColumnTable xmlMetric = null;

		// Collects the XML source columns into one ColumnTable. The sequences are joined as "1, 2,
		// 3" so they can be compared as a single string with the database's seqs.
		while ( iter.hasNext() ) {
			SelfPersister sp = (SelfPersister)iter.next();
			// XXX only do this as long as its okay for the columns to be
			// in some specified order. if that is not the case then we will
			// have to sort the columns.
			if ( xmlMetric == null ) {
				xmlMetric = new Metric.ColumnTable( (String)sp.get( "column_sequence" ), (String)sp.get( "result_column_name" ), (String)sp.get( "column_type" ), (String)sp.get( "user_column_name" ) );

			} else {
				xmlMetric.seqs += ", " + (String)sp.get( "column_sequence" );
				xmlMetric.names.put( (String)sp.get( "column_sequence" ), (String)sp.get( "result_column_name" ) );
				xmlMetric.types.put( (String)sp.get( "column_sequence" ), (String)sp.get( "column_type" ) );
				xmlMetric.userColNames.put( (String)sp.get( "column_sequence" ), (String)sp.get( "user_column_name" ) );
			}

		}

		// Positions are matched by index across the values() lists, so both tables must list
		// entries in the same sequence order.
		ArrayList xmlNames = new ArrayList( xmlMetric.names.values() );
		ArrayList xmlTypes = new ArrayList( xmlMetric.types.values() );
		ArrayList dbNames = new ArrayList( dbMetric.names.values() );
		ArrayList dbTypes = new ArrayList( dbMetric.types.values() );
		ArrayList userColNames = new ArrayList( dbMetric.userColNames.values() );

		// Unequal sequence strings, such as "1, 2" against "1, 2, 3", mean the layouts differ, and
		// null is returned.
		if ( !dbMetric.seqs.equals( xmlMetric.seqs ) ) {
			Logger.error( CLASS_ID, "column attr sizes not matching!", null );
			Logger.error( CLASS_ID, "dbseq, xmlseq:" + dbMetric.seqs + " & " + xmlMetric.seqs, null );
			return null;
		} else {
			String xmlName;
			String dbName;
			String xmlType;
			String dbType;
			String userColName;

			// Example: for colSeq "2", only i = 1 can match. If the second name and type agree in
			// both tables, the second database user column name is returned. A shorter database
			// list throws inside the try and returns null.
			for ( int i = 0; i < xmlNames.size(); i++ ) {
				try {
					xmlName = (String)xmlNames.get( i );
					dbName = (String)dbNames.get( i );
					xmlType = (String)xmlTypes.get( i );
					dbType = (String)dbTypes.get( i );
					userColName = (String)userColNames.get( i );
					Logger.debug( CLASS_ID, "xmlname, dbname:" + xmlName + "," + dbName, null );

					if ( xmlName.equals( dbName ) && xmlType.equals( dbType ) && colSeq.equals( new Integer( i + 1 ) + "" ) ) {
						return userColName;
					}

				} catch ( Exception e ) {
					Logger.error( CLASS_ID, "column attr sizes not matching!", null );
					return null;
				}

			}    // for loop

		}


		return pNo;
	}


	/**
	 * Returns true only when the sequence strings are equal and every column's name and type match
	 * by position. Example: "1, 2" in both, with the same names and types, gives true; any
	 * difference gives false.
	 */
	boolean compareMetricColumns( int oldid, Metric metricFromRepos ) throws MigrateException {


		// Read from the datbase to find the metricname, columnname and metric type of the given metricid
		Metric.ColumnTable dbMetric = null;

		try {
			Logger.debug( CLASS_ID, "comparing metric columns...", null );
			dbMetric = Metric.fillColumnTable( connection, String.valueOf( metricFromRepos.get( "metric_id" ) ) );

		} catch ( Exception e ) {
			error( "Error getting column information." );
		}

		Collection srccolumns = getCollectionForMetric( this.columns, oldid );
		Iterator iter = srccolumns.iterator();
		Metric.ColumnTable xmlMetric = null;

		while ( iter.hasNext() ) {
			SelfPersister sp = (SelfPersister)iter.next();
			// XXX only do this as long as its okay for the columns to be
			// in some specified order. if that is not the case then we will
			// have to sort the columns.
			if ( xmlMetric == null ) {
				xmlMetric = new Metric.ColumnTable( (String)sp.get( "column_sequence" ), (String)sp.get( "result_column_name" ), (String)sp.get( "column_type" ), (String)sp.get( "user_column_name" ) );

			} else {
				xmlMetric.seqs += ", " + (String)sp.get( "column_sequence" );
				xmlMetric.names.put( (String)sp.get( "column_sequence" ), (String)sp.get( "result_column_name" ) );
				xmlMetric.types.put( (String)sp.get( "column_sequence" ), (String)sp.get( "column_type" ) );
				xmlMetric.userColNames.put( (String)sp.get( "column_sequence" ), (String)sp.get( "user_column_name" ) );
			}
		}

		ArrayList xmlNames = new ArrayList( xmlMetric.names.values() );
		ArrayList xmlTypes = new ArrayList( xmlMetric.types.values() );
		ArrayList dbNames = new ArrayList( dbMetric.names.values() );
		ArrayList dbTypes = new ArrayList( dbMetric.types.values() );

		if ( !dbMetric.seqs.equals( xmlMetric.seqs ) ) {
			Logger.error( CLASS_ID, "column attr sizes not matching!", null );
			return false;
		} else {
			for ( int i = 0; i < xmlNames.size(); i++ ) {
				try {
					String xmlName = (String)xmlNames.get( i );
					String dbName = (String)dbNames.get( i );
					String xmlType = (String)xmlTypes.get( i );
					String dbType = (String)dbTypes.get( i );
					if ( !( xmlName.equals( dbName ) && xmlType.equals( dbType ) ) ) {
						return false;
					}

				} catch ( Exception e ) {
					Logger.error( CLASS_ID, "column attr sizes not matching!", null );
					return false;
				}

			} // for loop
		}// else
		return true;
	}


	/**
	 * created_by and last_updated_by default to "-1" only when absent. start_date is always
	 * overwritten with the import time, and schedules also get an empty end_date.
	 */
	void insertGeneric( SelfPersister sp ) throws MigrateException {

		if ( null == sp.get( "created_by" ) ) {
			sp.set( "created_by", "-1" );
		}

		if ( null == sp.get( "last_updated_by" ) ) {
			sp.set( "last_updated_by", "-1" );
		}

		sp.set( "start_date", this.currentTime );

		if ( sp.name().equals( "Schedule" ) ) {
			sp.set( "end_date", "" );
		}

		sp.putTo( this.connection );

		handlePossibleSPError( sp );

	}

	void insertParameter( int oldId, String metricType ) throws MigrateException {
		remapAndInsertGeneric( this.parameters, oldId, metricType );
	}

	void insertColumn( int oldId, String metricType ) throws MigrateException {
		remapAndInsertGeneric( this.columns, oldId, metricType );
	}

	void insertSchedule( int oldId, String metricType ) throws MigrateException {
		remapAndInsertGeneric( this.schedules, oldId, metricType );
	}


	/**
	 * Fills defaults on the parsed metrics before insertMetrics runs, and records every
	 * composite's dependents in dependentMetrics.
	 */
	void massageMetrics() throws MigrateException {

		Collection processedMetrics = new Vector();


		setCreatedIds( this.metrics );
		setUpdatedIds( this.metrics );

		Iterator metricIter = this.metrics.iterator();

		while ( metricIter.hasNext() ) {
			Metric metric = (Metric)metricIter.next();
			int oldId = getIdValue( metric.get( "metric_id" ) );

			if ( !processedMetrics.contains( new Integer( oldId ) ) ) {
				String metricType = (String)metric.get( "metric_type" );

				/*
				 * do the dependents
				 */
				if ( metricType.equals( ADVANCED_COMPOSITE_TYPE ) || metricType.equals( COMPOSITE_TYPE ) ) {
					Iterator idIter = metric.dependents().iterator();
					while ( idIter.hasNext() ) {
						int id = ( (Integer)idIter.next() ).intValue();

						// Dependents of an advanced composite are also marked processed. When they
						// come up later in this loop, their own dependents and application id are
						// not set up.
						if ( metricType.equals( ADVANCED_COMPOSITE_TYPE ) ) {
							processedMetrics.add( new Integer( id ) );

						}
						dependentMetrics.add(new Integer(id));
					}
				}


				/*
				 * set up the metric
				 */
				if ( metricType.equals( SQL_TYPE ) || metricType.equals( STORED_PROC_TYPE ) ) {

					// SQL and stored procedure metrics are tied to the application given through
					// setAppId.
					if ( -1 == this.appId || 0 == this.appId ) {
						error( "Application is not specified." );
					}
					metric.set( "application_id", new Integer( appId ) );

				}
			}	
			// These fields are set on every metric, including those skipped above. Every import
			// starts as not activated ("N"), with start_date set to the database time.
			metric.set( "enterprise_name", this.enterpriseName );

			// by default assume all metrics are in debug mode
			metric.set( "metric_ready_flag", "N" );

			Object o = metric.get( "metric_category" );
			if ( null != o ) {
				metric.set( "metric_category_string", (String)o );
			}
			metric.set( "start_date", this.currentTime );

			metric.set( "end_date", "" );
			Logger.debug( CLASS_ID, "start date set for " + oldId, null );

			processedMetrics.add( new Integer( oldId ) );


		}
	}

	public void setAppId( int id ) {


		this.appId = id;
	}
	public void setEnterpriseName( String string ) {
		this.enterpriseName = string;
	}

	/*
	 * utility methods
	 * package access
	 */
	Collection getCollectionForMetric( Collection infoSet, int metricId ) throws MigrateException {

		Iterator cursor = infoSet.iterator();
		Collection metricSet = new ArrayList();

		while ( cursor.hasNext() ) {
			SelfPersister sp = (SelfPersister)cursor.next();
			if ( getIdValue( sp.get( "metric_id" ) ) == metricId ) {
				metricSet.add( sp );
			}
		}

		return metricSet;
	}

	/**
	 * Writes the parameters, columns or schedules in uefc that belong to oldId, after rewriting
	 * their metric_id to the mapped new id. metricIdMap must hold oldId by the time this runs.
	 */
	void remapAndInsertGeneric( Collection uefc, int oldId, String metricType ) throws MigrateException {

		Iterator iter = uefc.iterator();
		ArrayList seenMIds = new ArrayList();

		/*
		 * look at all the parameters (or columns or schedules)
		 * if such an entry references the current metric then:
		 * if this is a parameter AND if this parameter relies upon another
		 * metric (the source metric) then
		 * 		make sure the source metric exists in the database
		 *		and fix up the source column fields of the parameter
		 *
		 * now look up the new id of the referenced metric in the metricIdMap
		 * if it is set then remap the entry to it and insert the entry.
		 *
		 * Existing parameters and schedules of the metric are deleted
		 * once, before the first entry for that metric is inserted.
		 */


		while ( iter.hasNext() ) {
			SelfPersister setEntry = (SelfPersister)iter.next();

			try {
				int metricId = getIdValue( setEntry.get( "metric_id" ) );

				if ( metricId == oldId ) {

					// A parameter with a source metric needs that metric in the database. Its
					// stored and display column names are resolved there by matching the XML
					// source columns against the database columns.
					if ( setEntry.name().equals( "Parameter" ) && null != (String)setEntry.get( "source_metric_name" ) ) {
						Metric srcmetric=null;

						Logger.debug( CLASS_ID, "check source metric exists..", null );
						srcmetric=checkSourceMetricExists( setEntry );
						Logger.debug( CLASS_ID, "done..", null );


						// The first argument is the source metric's XML id and the second its
						// database id. source_metric_seq picks the stored column, and
						// source_display_seq on the next line picks the display column.
						String src_meticcolname = cmpParamSrcMetricCols(getIdValue(setEntry.get("source_metric_id")),String.valueOf(srcmetric.get("metric_id")),String.valueOf(setEntry.get("source_metric_seq")));

						String src_meticdisplay_colname = cmpParamSrcMetricCols(getIdValue(setEntry.get("source_metric_id")),String.valueOf(srcmetric.get("metric_id")),String.valueOf(setEntry.get("source_display_seq")));

						if(src_meticcolname==null || src_meticdisplay_colname==null)
						error("column name/type of source infolets of parameter(s) does not match. Please verify.");

						Logger.debug(CLASS_ID,"Stored Column: "+src_meticcolname,null);
						Logger.debug(CLASS_ID,"Display Column: "+src_meticdisplay_colname,null);


						setEntry.set( "source_column_name",src_meticcolname);
						setEntry.set( "source_display_column",src_meticdisplay_colname);
						// source_metric_type is used only by checkSourceMetricExists, so it is
						// removed before the row is persisted.
						setEntry.remove( "source_metric_type" );
					}

					int newId = ( (Integer)this.metricIdMap.get( new Integer( oldId ) ) ).intValue();
					// A mapped id of 0 means the entry is not inserted.
					if ( 0 != newId ) {


						setEntry.set( "metric_id", new Integer( newId ) );

						// Existing parameter or schedule rows for the metric are deleted once per
						// call, before the first new one is inserted. seenMIds is local, so each
						// call deletes again. Columns are never deleted here.
						if ( setEntry.name().equals( "Parameter" ) ) {
							if ( !seenMIds.contains( new Integer( oldId ) ) ) {
								deleteExistingParams( setEntry );
								seenMIds.add( new Integer( oldId ) );
							}
						} else if ( setEntry.name().equals( "Schedule" ) ) {
							if ( !seenMIds.contains( new Integer( oldId ) ) ) {
								deleteExistingSchedules( setEntry );
								seenMIds.add( new Integer( oldId ) );
							}
						}
						// metric_id is already remapped at this point, so the delete helpers and
						// insertGeneric both work on the new id.
						this.insertGeneric( setEntry );
					}

				}
			}
			catch ( NumberFormatException nfe ) {
			}
		}

	} // remapAndInsertGeneric

	/**
	 * Asks the database to build metric columns for the new id. Only stored procedure and other
	 * non-SQL, non-composite types get this step. The id is sent as a string.
	 */
	void makeMetricColumns( int oldId, String metricType ) throws MigrateException {
		int newId = ( ( (Integer)this.metricIdMap.get( new Integer( oldId ) ) ).intValue() );
		//
		// not done for SQL, composite or advanced composite type metrics
		try {
			if ( 0 != newId && !metricType.equals( SQL_TYPE ) && !metricType.equals( COMPOSITE_TYPE ) && !metricType.equals( ADVANCED_COMPOSITE_TYPE ) ) {
				MetricColumnMaker mcm = new MetricColumnMaker();
				mcm.set( "metric_id", new Integer( newId ) + "" );
				mcm.putTo( this.connection );

				// possible result check
				handlePossibleSPError( mcm );
			}
		}
		catch ( NullPointerException npe ) {
			this.handleException( "null metric type?", npe );
		}
	} //makeMetricColumns


	/**
	 * Looks up the parameter's source metric by name within the enterprise. A null result and a
	 * lookup exception give the same error.
	 */
	Metric checkSourceMetricExists( SelfPersister sp ) throws MigrateException {
		String type = (String)sp.get( "source_metric_type" );
		Metric m= null;

		try {

			m = Metric.createFromDB(this.connection, this.enterpriseName, (String)sp.get( "source_metric_name" ));

			Logger.debug( CLASS_ID, "type: "+type, null );
			Logger.debug( CLASS_ID, "entname: "+this.enterpriseName, null );
			Logger.debug( CLASS_ID, "appId: "+this.appId, null );
			Logger.debug( CLASS_ID, "sourc m name: "+(String)sp.get( "source_metric_name" ), null );
			if ( null == m )
				error( "Source infolet '" + (String)sp.get( "source_metric_name" )+"'"+" for parameter does not exist. Please import source infolet first." );
		} catch ( Exception e ) {
			Logger.debug( CLASS_ID, "error "+e, null );
			error( "Source infolet '" + (String)sp.get( "source_metric_name" )+"'"+" for parameter does not exist. Please import source infolet first." );
		}


		return m;
	}

	void setUpdatedIds( final Collection uefc ) {
		ensureField( uefc, "last_updated_by", "-1" );
	}

	void setCreatedIds( final Collection uefc ) {
		ensureField( uefc, "created_by", "-1" );
	}

	/**
	 * Returns -1 when arg is not a number, after handleException has seen the error. The message
	 * names a metric type even when an id is being parsed.
	 */
	int toInt( String arg ) throws MigrateException {
		int result = -1;
		try {
			result = Integer.parseInt( arg );
		} catch ( NumberFormatException nfe ) {
			handleException( "unknown metric type", nfe );
		}

		return result;
	}


	/**
	 * Calls updateDependencies on each Metric in c, using the shared connection.
	 */
	void updateMetricDependencies( Collection c ) throws MigrateException {

		Iterator iter = c.iterator();
		while ( iter.hasNext() ) {
			Metric m = (Metric)iter.next();
			m.updateDependencies( this.connection );
		} // iterator over metrics
	}



	void deleteExistingParams( SelfPersister sp1 ) throws MigrateException {
		String delParamsQuery = "";
		boolean status = false;

		int metricId = getIdValue( sp1.get( "metric_id" ) );


		// metricId is an int, so only digits are joined into the SQL.
		delParamsQuery = "delete from si_parameters where metric_id=" + metricId;
		try {
			status = SQLHelper.executeUpdate( this.connection, delParamsQuery );
			if ( !status ) {
				error( "Deleting the existing parameters of infolet id " + metricId + " failed." );
			}
			Logger.debug( CLASS_ID, "deletion of params succeeded..for metric id:" + metricId, null );
		} catch ( Exception e ) {
			status = false;
			this.handleException( e );
		} finally {
			try {
				if ( status ) {
					this.connection.commit();
				} else {
					this.connection.rollback();
				}

			} catch ( SQLException sqle ) {
				this.handleException( sqle );
			}
		}
	}

	void deleteExistingSchedules( SelfPersister sp1 ) throws MigrateException {

		String delScheduleQuery = "";
		boolean status = false;

		int metricId = getIdValue( sp1.get( "metric_id" ) );


		delScheduleQuery = "delete from si_metric_schedules where metric_id=" + metricId;
		Logger.debug( CLASS_ID, "del query:" + delScheduleQuery, null );
		// Unlike deleteExistingParams, a false result is not reported and an exception is
		// swallowed; either way, the finally block rolls back.
		try {
			status = SQLHelper.executeUpdate( this.connection, delScheduleQuery );
			Logger.debug( CLASS_ID, "deletion of schedules succeeded.", null );
		} catch ( Exception e ) {
			status = false;
		} finally {
			try {
				if ( status ) {
					this.connection.commit();
				} else {
					this.connection.rollback();
				}

			} catch ( SQLException sqle ) {
				this.handleException( sqle );
			}
		}
	}

}
