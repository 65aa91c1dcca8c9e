/*
 * Turns an XML document describing one metric run into an in-memory, read-only JDBC result set. As
 * a SAX handler it reads the METRIC, META, FIELD, RESULT, ROWDATA and EXCEPTION elements. Each
 * ROWDATA text is decoded into typed field values and kept in a list of rows. The order of
 * elements matters: METRIC sets the id that META uses to load column metadata from the database,
 * FIELD writes into that metadata, and RESULT creates the row list that ROWDATA appends to. After
 * parsing, the same cursor field drives navigation, and every getter serves four fixed leading
 * columns before the value columns. EXCEPTION text is kept for next() to throw and can be pushed
 * as a CORBA error event.
 */
package com.fendatix.systemi.server.metric;

import com.fendatix.log.LogReporter;
import com.fendatix.log.Logger;
import com.fendatix.systemi.constant.InfoletXml;
import com.fendatix.systemi.distributed.eventflow.Event;
import com.fendatix.systemi.distributed.eventflow.EventHelper;
import com.fendatix.systemi.distributed.eventflow.EventSource;
import com.fendatix.systemi.distributed.eventflow.EventType;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.component.ComponentManager;
import com.fendatix.systemi.server.component.Metric;
import com.fendatix.systemi.sql.DecodePos;
import com.fendatix.systemi.sql.FieldCoder;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.omg.CORBA.Any;
import org.omg.CosEventComm.Disconnected;
import org.omg.CosEventComm.PushConsumer;
import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Actually this is a SAX document handler to convert data from an XML
 * into JDBC ResultSet.
 *
 * If this class is constructed with non-null PushConsumer, notifications
 * on incoming exception events are pushed through it. If no push consumer
 * is given, one is created on demand by the event processor factory. Once
 * the consumer gets disconnected, it is dropped so that a new one can be
 * created by the factory next time.
 */
public class InfoletResultSet
    implements ResultSet, InfoletXml, DocumentHandler   {

    /**
     * Set from the METRIC attributes. infoletId is -1 when ID is missing or not numeric, and any
     * value of zero or less makes endElement drop every end event. instanceId comes from INSTANCE
     * or else from a database sequence, processId from PROCESS, and originatorId from SOURCE, or
     * -1 when SOURCE is absent.
     */
    protected long infoletId, instanceId, processId, originatorId;
    protected String infoletName;
    /**
     * useNotification is false only when NOTIFY is exactly "NO". pushMode is set once from the
     * subclass hook and the process id. dataPresent turns true at the first ROWDATA end, and until
     * then next() returns false without moving the cursor.
     */
    protected boolean useNotification, pushMode, dataPresent;
    /**
     * Stays null when startDocument cannot reach the metric controller. Without it no component is
     * looked up, and the incremental column index is then read from the database.
     */
    protected ComponentManager compMan;
    /**
     * Created at META from the database and then filled by FIELD elements, so META must come
     * before any FIELD. Its column indexes count the four fixed columns first.
     */
    protected InfoletResultSetMetaData metaData;
    /**
     * Parsed from the RESULT RUN_DATE attribute, or copied from completeDate when that attribute
     * is missing or malformed. It is served as column 1.
     */
    protected Timestamp runStamp;
    /**
     * Time at which the METRIC element was read. It is set before the id check and is served as
     * column 2.
     */
    protected Timestamp completeDate;
    /**
     * One element of data is List of fields. One field is Object. List
     * order corresponds with column order-4. Current row index points
     * to the element of this List
     */
    protected List resultData;
    /**
     * 1-based position of the incremental field among the value fields only, so it is compared
     * with dataOrder and not with the full column index. A value of zero or less means not looked
     * up yet, or no such column.
     */
    protected int incrementalColumnIndex;
    /**
     * Component found by infoletId through the component manager. When present, it supplies the
     * incremental column index without a database query.
     */
    protected Metric infolet;
    /**
     * Content of the exception handled in the XML decoder
     */
    protected String errorData;
    /**
     * Taken from the CODE attribute of EXCEPTION. Integer.parseInt also throws
     * NumberFormatException for a missing attribute, so both a missing and a non-numeric CODE give
     * 0.
     */
    protected int exceptionCode;
    /**
     * Corba event consumer the notifications are pushed to
     */
    protected PushConsumer pushConsumer;

    /**
     * Used by notifyParties to create a consumer when none is held. When this is null, a consumer
     * that reported Disconnected is kept rather than dropped.
     */
    protected MetricListener.EventProcessorFactory epf;

    /**
     * Has two roles. While parsing, it holds the 1-based ORDER of the current ROWDATA. At the
     * RESULT end it is reset to -1, and from then on it is the 0-based cursor into resultData used
     * by every navigation method and getter.
     */
    protected int rowIndex;

    /**
     * Either argument may be null. With a null consumer and a null factory, events are only logged
     * as undeliverable. The number format prints whole values without a trailing separator, so 3.0
     * becomes "3".
     */
    public InfoletResultSet(PushConsumer pushConsumer, MetricListener.EventProcessorFactory epf) {
	super();
	this.pushConsumer = pushConsumer;
	this.epf = epf;
	df.setDecimalSeparatorAlwaysShown(false);
    }

    /**
     * Failures are logged and not rethrown, so parsing continues with compMan left null. A
     * NullPointerException is taken to mean that no controller is registered under that name.
     */
    public void startDocument() throws SAXException {
        try {
            compMan = ((MetricController)Controller.getComponent("Metric Controller", 0)).getComponentManager();
        } catch (ClassCastException cce) {
            Logger.error(CLASS_ID, "Wrong object hidden behind name Metric Controller [" + Controller.getComponent("Metric Controller", 0), null);
        } catch (NullPointerException npe) {
            Logger.debug(CLASS_ID, "Infolet controller not found, considered standalone usage of the listener.", null);
        } catch (Exception e) {
            Logger.error(CLASS_ID, "Exception at obtaining infolet controller.", e);
        }
    }

    /**
     * Returns the text of the last EXCEPTION element, or null when the document had none.
     */
    public String getLastError() {
        return errorData;
    }

    public void endDocument() throws SAXException {
    }
    public void setDocumentLocator(Locator locator) {
    }

    /**
     * Character buffer that is non-null only between the start and end of a ROWDATA or EXCEPTION
     * element. characters() appends text only while it is open.
     */
    protected StringBuffer rowData;
    /**
     * Column index of the most recent getRowValue call. wasNull reads it back.
     */
    protected int lastColumn;

    /**
     * Dispatches on the element name. Each branch sets up the state that the matching endElement
     * branch or later elements rely on.
     */
    public void startElement(String name, AttributeList atts) throws SAXException {
        if ("METRIC".equals(name)) {
            // getLongId gives -1 for a missing or non-numeric ID, which leads to the early return
            // below.
            infoletId = getLongId(atts.getValue("ID"));
	    completeDate = new Timestamp(System.currentTimeMillis());
            if (infoletId <= 0) {
                return; // no infolet, all following element events will be ignored
            }

	    // A missing NOTIFY attribute or any value other than "NO", including "no", enables
	    // notifications.
	    useNotification = ! "NO".equals(atts.getValue("NOTIFY"));

            // infoletName may be missing, a default one is set below
            infoletName = atts.getValue("NAME");

            // Look up the infolet if there's link to the metric component manager.
            if (compMan != null) {
                // getComponent may return null for an unknown id. incrementalColumnIndex() then
                // falls back to its database query.
                infolet = (Metric)compMan.getComponent(infoletId);
            }
            // Self storing infolets need no instance id from the DB
	    if (isSelfStoring()) {
		// Returning here skips the instance id, process id, source and default name. The META or
		// RESULT element that comes later then throws NoResultException.
		return;
	    }

	    try {
		// A missing or non-numeric INSTANCE leaves instanceId unchanged, which is 0 on a fresh
		// object, so the sequence lookup below runs.
		instanceId = Long.parseLong(atts.getValue("INSTANCE"));
	    } catch (Exception e) {
	    }
	    // A new instance id is drawn only when no positive one was delivered, for example
	    // INSTANCE="0" or no INSTANCE at all.
	    if (instanceId <= 0) {
		Connection con = null;
		try {
		    // getConnection returns null after logging when the pool fails. The close in finally
		    // then throws, and the empty catch absorbs it.
		    con = getConnection();
		    // New instance id is taken from the results sequence
		    instanceId = SQLHelper.getInstanceId(con, "SI_METRIC_RESULTS_S.NEXTVAL");
		}
		finally {
		    try {
			con.close();
		    } catch (Exception e) {
		    }
		}
	    }
            // A missing PROCESS gives -1, which is what allows push mode below.
            processId = getLongId(atts.getValue("PROCESS"));
	    try {
		// SOURCE is parsed as an int and widened to long. Any failure, including a missing
		// attribute, gives -1.
		originatorId = Integer.parseInt(atts.getValue("SOURCE"));
	    } catch (Exception e) {
		originatorId = -1;
	    }
	    // If infolet name hasn't delivered let it be default one
	    if (infoletName == null) {
		// For example, infoletId 42 with no NAME attribute gives the name "si_42_v". This name
		// travels in pushed events.
		infoletName = new StringBuffer().append("si_").append(infoletId).append("_v").toString();
	    }

	    // True only when the subclass hook agrees and no positive PROCESS id was given. For
	    // example, PROCESS="7" forces false.
	    pushMode = isPushMode() && processId <= 0;
	}
        else
	if ("ROWDATA".equals(name))  {
	    try {
		// The 1-based row number. It is compared at the ROWDATA end with the number of rows
		// already stored plus one.
		rowIndex = Integer.parseInt(atts.getValue("ORDER"));
	    } catch (NumberFormatException nfe) {
		throw new SAXException("ORDER attribute value is not number.", nfe);
	    } catch (NullPointerException npe) {
		throw new SAXException("Missed ORDER attribute.", npe);
	    }
	    // A fresh buffer starts collecting the encoded text of this row.
	    rowData = new StringBuffer(100);
	}
	else
	if ("FIELD".equals(name)) {
	    // Stays -1 when ORDER is missing or not numeric.
	    int orderNr = -1;
	    try {
		orderNr = Integer.parseInt(atts.getValue("ORDER"));
	    } catch (NumberFormatException nfe) {
	    }
	    // A numeric TYPE_ID, taken as a java.sql.Types code, wins. Without it, only the TYPE names
	    // DATE and LONGVARCHAR are recognised, and LONGVARCHAR is recorded as CLOB. Every other
	    // case, including a non-numeric TYPE_ID, stays VARCHAR.
	    String sqlTypeStr = atts.getValue("TYPE_ID");
	    int sqlType = Types.VARCHAR;
	    if (sqlTypeStr == null) {
		sqlTypeStr = atts.getValue("TYPE");
		if ("DATE".equalsIgnoreCase(sqlTypeStr)) {
		    sqlType = Types.DATE;
		}
		else
		if ("LONGVARCHAR".equalsIgnoreCase(sqlTypeStr)) {
		    sqlType = Types.CLOB;
		}
	    } else {
		try {
		    sqlType = Integer.parseInt(sqlTypeStr);
		} catch (NumberFormatException nfe) {
		}
	    }
	    // value columns follow the 4 fixed columns
	    metaData.setColumnInfo(orderNr + 4, sqlType);
	}
	else
	if ("META".equals(name)) {
	    if (isSelfStoring()) { // This kind of data must not be stored, treat it as result set load error
		throw new SAXException("Self storing infolet, result ignored.", new MetricListener.NoResultException());
	    }
	    Connection con = null;
	    try {
		con = getConnection();
		// Column definitions are loaded by infoletId, so this element only works after a METRIC
		// element with a valid ID.
		metaData = new InfoletResultSetMetaData(con, infoletId);
	    }
	    finally {
		try {
		    con.close();
		} catch (Exception e) {
		}
	    }
	} else
	if ("EXCEPTION".equals(name)) {
	    // EXCEPTION text goes into the same buffer that ROWDATA uses. The buffer is turned into
	    // errorData when the element ends.
	    rowData = new StringBuffer(100);
	    try {
		exceptionCode = Integer.parseInt(atts.getValue("CODE"));
	    } catch (NumberFormatException nfe) {
		exceptionCode = 0;
	    }
	}
        else
        if ("RESULT".equals(name)) {
	    if (isSelfStoring()) { // This kind of data must not be stored, treat it as result set load error
		throw new SAXException("Self storing infolet, result ignored.", new MetricListener.NoResultException());
	    }
	    try {
		// Every use of the shared date formatter in this class locks on it, because java.text date
		// formats keep mutable state while parsing.
		synchronized (FieldCoder.DATEDEFORMAT) {
		    runStamp = new Timestamp(FieldCoder.DATEDEFORMAT.parse(atts.getValue("RUN_DATE")).getTime());
		}
	    }
	    catch (Exception e) {
		// Missing or malformed run date, the completion time is used instead
		Logger.warning(CLASS_ID, "Agent has not sent or has sent not properly formatted run date, current time assumed. " + e, null);
		runStamp = this.completeDate;
	    }
	    // Each RESULT element starts an empty row list. A ROWDATA end without an earlier RESULT
	    // would find no list to append to.
	    resultData = new ArrayList();
        }
    }

    /**
     * Does the real work of parsing. Row text is decoded and typed here, the incremental index is
     * looked up, and the error text is captured and announced.
     */
    public void endElement(String name) throws SAXException  {
        // When METRIC carried no valid ID, nothing is stored and no error event is sent, even
        // though startElement still handles the other elements.
        if (infoletId <= 0) {
            return; // no infolet, all following element events will be ignored
        }

	if ("ROWDATA".equals(name)) {
	    // Set before decoding, so a row that then fails still makes next() willing to step through
	    // the stored rows.
	    dataPresent = true;
	    try {
	        // The whole row is one encoded string. decodeField reads one field at a time and
	        // advances the shared position in dp.
	        char[] cl = rowData.toString().toCharArray();
		DecodePos dp = new DecodePos();
		// This local list holds the typed values of one row and hides the buffer field of the same
		// name until the finally block.
		List rowData = new ArrayList();
		// A mismatch is only logged. The row is still appended at the end, so cursor positions
		// follow arrival order and not ORDER.
		if (rowIndex != resultData.size() + 1) {
		    Logger.error(CLASS_ID, "Inconsistent result from app agent, row {0} expected {1}", new Object[] {new Integer(rowIndex), new Integer(resultData.size() + 1)}, null);
		}
		// The loop runs while the decoder leaves a positive position. The value returned by the
		// call that leaves the position at zero or below is not added.
		String s = FieldCoder.decodeField(cl, dp);
		while (dp.pos > 0) {
		    int dataOrder = rowData.size() + 1;
		    // For example, metadata with 7 columns allows 3 value fields, so a fourth decoded
		    // field throws. That aborts the parse and leaves this row unstored.
		    if (dataOrder > metaData.getColumnCount() - 4) {
			String errmsg = "Inconsistent row data, number of fields exceeded defined in metadata, " + dataOrder + ">" + (metaData.getColumnCount() - 4);
			Logger.error(CLASS_ID, errmsg, null, LogReporter.CTGRY_INFOLET_SAVE, infoletId, (int)originatorId, 0);
			throw new SAXException(errmsg, null);
		    }
		    // Value field 1 maps to column 5 in the metadata.
		    int sqlType = metaData.getColumnType(dataOrder + 4);

		    // The hook gets the raw decoded string, before any conversion, and only for the field
		    // that matches the incremental position.
		    if (incrementalColumnIndex == dataOrder) {
			registerColumnValue(s, sqlType);
		    }

		    // Long text and binary types are stored as the decoded string without conversion.
		    boolean stringValue = 
			sqlType == Types.LONGVARCHAR || sqlType == Types.CLOB || sqlType == Types.BLOB;
		    boolean dateValue =
			sqlType == Types.DATE || sqlType == Types.TIME || sqlType == Types.TIMESTAMP;
		    // Date, time and timestamp fields are stored as Timestamp. A null field stays null,
		    // and an unparsable one throws SAXException, which ends the whole parse.
		    if (dateValue) {
			if (s != null) {
			    try {
				synchronized (FieldCoder.DATEDEFORMAT) {
				    rowData.add(new Timestamp(FieldCoder.DATEDEFORMAT.parse(s).getTime()));
				}
			    } catch (NumberFormatException e) {
				String errmsg = "Exception in parsing date '" + s + "' for pattern '" + FieldCoder.DATEDEFORMAT.toPattern() + "', current timestamp's used. / " + e;
				Logger.error(CLASS_ID, errmsg, null, LogReporter.CTGRY_INFOLET_SAVE, infoletId, (int)originatorId, 0);
				throw new SAXException("Cannot parse date field '" + s + "' using pattern " + FieldCoder.DATEDEFORMAT.toPattern(), e);
			    } catch (ParseException e) {
				String errmsg = "Exception in parsing date '" + s + "' for pattern '" + FieldCoder.DATEDEFORMAT.toPattern() + "', current timestamp's used. / " + e;
				Logger.warning(CLASS_ID, errmsg, null);
				throw new SAXException("Cannot parse date field '" + s + "' (" + dataOrder + ") using pattern " + FieldCoder.DATEDEFORMAT.toPattern(), e);
			    }
			} else {
			    rowData.add(null);
			}
		    }
		    else
		    if (stringValue) {
			rowData.add(s);
		    } else {
			if (s != null) {
			    // Only NUMERIC is converted, to Double, here. Bad content is logged and stored as
			    // null while parsing goes on. Types such as INTEGER or VARCHAR stay strings, and
			    // the getters convert them on read.
			    if (sqlType == Types.NUMERIC) {
				try {
				    rowData.add(new Double(s));
				} catch (Exception e) {
				    Logger.error(CLASS_ID, "Field " + dataOrder + " requested as number, however content " + s + " doesn't look like a number, NULL stored." + e, null);
				    rowData.add(null);
				}
			    } else { // other types are left as character
				rowData.add(s);
			    }
			} else {
			    rowData.add(s);
			}
		    }
		    s = FieldCoder.decodeField(cl, dp);
		}
		// The typed row is appended only after every field decoded and converted without an
		// exception.
		resultData.add(rowData);
	    }
	    catch (SQLException e) {
		// An SQLException from the metadata is logged. The row is dropped and parsing carries on.
		Logger.error(CLASS_ID, "", e);
	    } finally {
		// Closing the buffer makes characters() ignore text that falls between rows.
		this.rowData = null;
	    }
	}
	else
	if ("META".equals(name)) {
	    // Looked up at the end of META, before any row is decoded, so that the first ROWDATA can
	    // already compare against the cached index.
	    incrementalColumnIndex();
	}
	else
	if ("RESULT".equals(name)) {
	    // Special case, infolet failed to collect any data.
	    if (! dataPresent) {
		List rowData = new ArrayList();
		try {
		    for (int i = 0; i < metaData.getColumnCount() - 4; i++) {
			rowData.add(null);
		    }
		} catch (SQLException e) {
		    Logger.error(CLASS_ID, "", e);
		}
	    }
	    // Leaves the cursor before the first row, so the first next() moves it to index 0.
	    rowIndex = -1;
	}
        else
        if ("EXCEPTION".equals(name)) {
	    // From now on next() throws this text as an SQLException instead of moving.
	    errorData = rowData.toString();
            if (useNotification) {
                // Sends an error event that carries the name and the ids read from METRIC. This
                // only happens when NOTIFY was not "NO".
                notifyParties(EventType.error);
            }
            Logger.error
                (CLASS_ID, "Application agent exception: (0) " + rowData.toString() + ", happened for infolet id " + infoletId,
                 null, LogReporter.CTGRY_INFOLET_RUN, infoletId, (int)originatorId, 0);
            // Closing the buffer makes later text outside any element be ignored.
            this.rowData = null;
        }
    }

    /**
     * A SAX parser may split one text node into several calls, so text is appended rather than
     * replaced.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
	if (rowData != null) {
	    rowData.append(ch, start, length);
	}
    }
    /**
     * Whitespace is kept as content so that row and exception text reach the decoder unchanged.
     */
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException  {
	characters(ch, start, length);
    }
    public void processingInstruction(String target, String data) throws SAXException  {
    }

    /**
     * Override this when you want to intercept the values of the incremental column
     */
    protected void registerColumnValue(String value, int sqlType) {
    }

    /**
     * Override this and return true when the result must not be stored here
     */
    protected boolean isSelfStoring() {
	// The base class stores every result itself.
	return false;
    }

    protected boolean isPushMode() {
        // The base class never uses push mode, so pushMode stays false unless a subclass overrides
        // this.
        return false;
    }

    /**
     * Returns -1 for null or non-numeric input. For example, "12a" gives -1, and "-5" gives -5,
     * which callers then treat like a missing id.
     */
    protected long getLongId(String s) {
        long l = -1;
        try {
            l = Long.parseLong(s);
        } catch (Exception e) {
        }
        return l;
    }

    /**
     * New event was determined and the calling class wants to push it
     * forward.
     */
    protected void notifyParties(EventType type) {
	// The lock makes the check and the creation one step, so concurrent notifications do not each
	// create a consumer.
	synchronized (this) {
	    if (pushConsumer == null && epf != null) {
		pushConsumer = epf.createMessageConsumer();
	    }
	}
        // The field is read again outside the lock, and the push itself runs unlocked.
        if (pushConsumer != null) {
            // The event is packed into a CORBA Any through the generated helper and carries type,
            // source, name and the three ids.
            Any any = Controller.getORB().create_any();
            EventHelper.insert(any, new Event(type, EventSource.infolet, infoletName, infoletId, instanceId, processId));
            try {
                pushConsumer.push(any);
            } catch (Disconnected d) {
		if (epf != null) {
		    synchronized (this) {
			pushConsumer = null;
		    }
		}
            }
        } else {
            // The new Exception is logged only so that the stack of the undelivered notification
            // is recorded.
            Logger.debug(CLASS_ID, "Infolet event for infolet id " + this.infoletId + " couldn't be delivered. pushConsumer is null", new Exception());
        }

    }

    /**
     * Returns index of the incremental column in the result sets, if exists.
     */
    protected int incrementalColumnIndex() {
	// Only a positive result is cached. When no column is flagged, the lookup runs again on every
	// call.
	if (incrementalColumnIndex <= 0) {
	    if (infolet != null) {
		incrementalColumnIndex = infolet.getIncrementalColumnIndex();
	    } else {
		Connection con = getConnection();
		try {
		    // Reads COLUMN_SEQUENCE for the column of this metric flagged Y or y as incremental.
		    incrementalColumnIndex = SQLHelper.executeQuery(con, "SELECT COLUMN_SEQUENCE FROM SI_METRIC_COLUMNS WHERE METRIC_ID = " + infoletId + " AND (INCREMENTAL_KEY = 'Y' OR INCREMENTAL_KEY = 'y')", 1, -1);
		} finally {
		    try {
			con.close();
		    } catch (Exception e) {
		    }
		}
	    }
	}
	return incrementalColumnIndex;
    }

    protected Connection getConnection() {
	// Returns null when the pool fails or yields nothing, after logging. Callers close the
	// connection inside a try that absorbs the resulting error.
	Connection c = null;
	try {
	    c = Controller.getConnectionPool().getConnection(CLASS_ID);
	} catch (SQLException sqle) {
	    String msg = "Default db connection can't be obtained." + sqle;
	    Logger.error(CLASS_ID, msg, sqle);
	}
	if (c == null) {
	    Logger.error(CLASS_ID, "Default db connection can't be obtained.", null);
	}
	return c;
    }

    /**
     * Every typed getter goes through this method. It checks for data and a valid cursor first,
     * then maps the column index. Columns 1 to 4 are computed, and higher ones index the stored
     * row. For example, index 6 returns element 1, the second value field. At cursor 0, index 4
     * returns 1.
     */
    protected Object getRowValue(int index) throws SQLException {
	if (resultData == null) {
	    throw new SQLException("ResultSet contains no data.");
	}
	if (rowIndex < 0 || rowIndex >= resultData.size()) {
	    throw new SQLException("Attempt to reach data beyond result set boundary, position in result set and try again. " + rowIndex);
	}
	// Recorded before the index is validated, so wasNull repeats the same lookup, including any
	// failure.
	lastColumn = index;
	// the first 4 columns are fixed ones
	if (index <= 4) {
	    if (index < 1) {
		throw new SQLException("Not valid column index " + index);
	    }
	    switch (index) {
	    case 1:
		return runStamp;
	    case 2:
		return completeDate;
	    case 3:
		return new Long(this.infoletId);
	    case 4:
		return new Long(rowIndex + 1);
	    default:
		throw new SQLException("Inconsistent result set, no value for column " + index);
	    }
	}
	// The cursor was checked above, but an index past the end of the row's list throws
	// IndexOutOfBoundsException rather than SQLException.
	List rowData = (List)resultData.get(rowIndex);
	return rowData.get(index - 4 - 1);
    }

    /**
     * Unsupported operations in this class throw the unchecked UnsupportedOperationException, so
     * callers that catch only SQLException will not catch them.
     */
    public void setFetchDirection(int direction) throws SQLException {
        throw new UnsupportedOperationException("Method getURL() not yet rsemented.");
    }
    public void setFetchSize(int rows) throws SQLException {
        throw new UnsupportedOperationException("Method getURL() not yet rsemented.");
    }

    public Array getArray(int columnIndex) throws SQLException {
        throw new UnsupportedOperationException("Method getURL() not yet rsemented.");
    }
    public Array getArray(String columnLabel) throws SQLException {
        throw new UnsupportedOperationException("Method getURL() not yet rsemented.");
    }
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
	// Fixed columns are refused outright. Value strings are turned into bytes with the platform
	// default charset.
	if (columnIndex <= 4) {
	    throw new SQLException("The operation getAsciiStream not supported for field " + columnIndex);
	}
	Object o = getRowValue(columnIndex);
	if (o instanceof String) {
	    return new ByteArrayInputStream(((String)o).getBytes());
	} else {
	    throw new SQLException("Invalid column type for operation getAsciiStream for field " + columnIndex);
	}
    }
    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        // Every label-based getter resolves the label through the metadata and then calls the
        // index-based form.
        return getAsciiStream(metaData.getColumnIndex(columnLabel));
    }
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        throw new UnsupportedOperationException("Method getBigDecimal() not yet rsemented.");
    }
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        throw new UnsupportedOperationException("Method getBigDecimal() not yet rsemented.");
    }
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        throw new UnsupportedOperationException("Method getBigDecimal() not yet rsemented.");
    }
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        throw new UnsupportedOperationException("Method getBigDecimal() not yet rsemented.");
    }
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        throw new UnsupportedOperationException("Method getBinaryStream() not yet rsemented.");
    }
    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        throw new UnsupportedOperationException("Method getBinaryStream() not yet rsemented.");
    }
    public Blob getBlob(int columnIndex) throws SQLException {
        throw new UnsupportedOperationException("Method getBlob() not yet rsemented.");
    }
    public Blob getBlob(String columnLabel) throws SQLException {
        throw new UnsupportedOperationException("Method getBlob() not yet rsemented.");
    }
    public boolean getBoolean(int columnIndex) throws SQLException {
        throw new UnsupportedOperationException("Method getBoolean() not yet rsemented.");
    }
    public boolean getBoolean(String columnLabel) throws SQLException {
        throw new UnsupportedOperationException("Method getBoolean() not yet rsemented.");
    }
    public byte getByte(int columnIndex) throws SQLException {
        throw new UnsupportedOperationException("Method getByte() not yet rsemented.");
    }
    public byte getByte(String columnLabel) throws SQLException {
        throw new UnsupportedOperationException("Method getByte() not yet rsemented.");
    }
    public byte[] getBytes(int columnIndex) throws SQLException {
        throw new UnsupportedOperationException("Method getBytes() not yet rsemented.");
    }
    public byte[] getBytes(String columnLabel) throws SQLException {
        throw new UnsupportedOperationException("Method getBytes() not yet rsemented.");
    }

    public Reader getCharacterStream(int columnIndex) throws SQLException {
	// Fixed columns are accepted here, but none of them holds a String, so they end in the type
	// error below.
	Object o = getRowValue(columnIndex);
	if (o instanceof String) {
	    return new CharArrayReader(((String)o).toCharArray());
	} else {
	    throw new SQLException("Invalid column type for operation getCharacterStream for field " + columnIndex);
	}
    }
    public Reader getCharacterStream(String columnLabel) throws SQLException {
        return getCharacterStream(metaData.getColumnIndex(columnLabel));
    }

    public Clob getClob(int columnIndex) throws SQLException {
        throw new UnsupportedOperationException("Method getClob() not yet rsemented.");
    }
    public Clob getClob(String columnLabel) throws SQLException {
        throw new UnsupportedOperationException("Method getURL() not yet implemented.");
    }

    /**
     * Reports read-only. The update methods below throw.
     */
    public int getConcurrency() throws SQLException {
	return ResultSet.CONCUR_READ_ONLY;
    }
    public String getCursorName() throws SQLException {
        throw new UnsupportedOperationException("Method getCursorName() not yet rsemented.");
    }

    /**
     * Stored dates are Timestamps, and Timestamp extends java.util.Date and not java.sql.Date. So
     * the second branch is the usual path, and it drops the time of day only through the
     * java.sql.Date type. Strings are parsed with the shared formatter.
     */
    public Date getDate(int columnIndex) throws SQLException {
	Object o = getRowValue(columnIndex);
	if (o == null) {
	    return null;
	}
	else
	if (o instanceof Date) {
	    return (Date)o;
	}
	else
	if (o instanceof java.sql.Timestamp) {
	    return new Date(((Timestamp)o).getTime());
	}
	else
	if (o instanceof String) {
	    try {
		synchronized (FieldCoder.DATEDEFORMAT) {
		    return new Date(FieldCoder.DATEDEFORMAT.parse((String)o).getTime());
		}
	    } catch (ParseException e) {
		throw new SQLException("Field content can't be converted to time/date " + o + "/" + e);
	    }
	} else {
	    throw new SQLException("Invalid column type for operation getDate for field " + columnIndex);
	}
    }
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        // The Calendar argument is ignored. Values are read in the formatter's own time zone.
        return getDate(columnIndex);
    }
    public Date getDate(String columnLabel) throws SQLException {
        return getDate(metaData.getColumnIndex(columnLabel));
    }
    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        return getDate(metaData.getColumnIndex(columnLabel));
    }

    /**
     * A null value gives 0, matching the JDBC convention. Doubles, the Long fixed columns and
     * numeric strings are all converted, for example "12.5" gives 12.5. A Timestamp column throws.
     */
    public double getDouble(int columnIndex) throws SQLException {
	Object o = getRowValue(columnIndex);
	if (o == null) {
	    return 0;
	}
	if (o instanceof Double) {
	    return ((Double)o).doubleValue();
	} else
	if (o instanceof Number) {
	    return ((Number)o).doubleValue();
	}
	if (o instanceof String) {
	    try {
		return new Double((String)o).doubleValue();
	    } catch (Exception e) {
		throw new SQLException("Field value " + o + " can't be converted to double.");
	    }
	} else {
	    throw new SQLException("Invalid column type for operation getDouble for field " + columnIndex);
	}
    }
    public double getDouble(String columnLabel) throws SQLException {
        return getDouble(metaData.getColumnIndex(columnLabel));
    }

    public int getFetchDirection() throws SQLException {
	return ResultSet.FETCH_FORWARD;
    }
    public int getFetchSize() throws SQLException {
	// Reports the number of stored rows.
	return resultData.size();
    }
    public float getFloat(int columnIndex) throws SQLException {
        double d = getDouble(columnIndex);
        // Narrows the double from getDouble, so precision beyond float is lost.
        return (float)((d==0.d)?0.:(new Double(d)).floatValue());
    }

    public float getFloat(String columnLabel) throws SQLException {
        return getFloat(metaData.getColumnIndex(columnLabel));
    }
    public int getInt(int columnIndex) throws SQLException {
        double d = getDouble(columnIndex);
        // The intValue narrowing truncates toward zero, for example 2.9 gives 2 and -2.9 gives -2.
        return ((d==0.d)?0:(new Double(d)).intValue());
    }
    public int getInt(String columnLabel) throws SQLException {
        return getInt(metaData.getColumnIndex(columnLabel));
    }
    public long getLong(int columnIndex) throws SQLException {
        double d = getDouble(columnIndex);
        // Truncates toward zero in the same way as getInt, and a null value gives 0.
        return ((d==0.)?0:(new Double(d)).longValue());
    }
    public long getLong(String columnLabel) throws SQLException {
        return getLong(metaData.getColumnIndex(columnLabel));
    }

    public ResultSetMetaData getMetaData() throws SQLException {
	return metaData;
    }
    public Object getObject(int columnIndex) throws SQLException {
	// Returns the stored object as it is: a Timestamp, Double, String or Long, or null.
	return getRowValue(columnIndex);
    }
    public Object getObject(int columnIndex, Map map) throws SQLException {
	Object o = getRowValue(columnIndex);
	Class c = (Class)map.get(metaData.getColumnTypeName(columnIndex));
	return o;
    }
    public Object getObject(String columnLabel) throws SQLException {
        return getObject(metaData.getColumnIndex(columnLabel));
    }
    public Object getObject(String columnLabel, Map map) throws SQLException {
        return getObject(metaData.getColumnIndex(columnLabel), map);
    }

    public Ref getRef(int columnIndex) throws SQLException {
        throw new UnsupportedOperationException("Method getRef() not yet rsemented.");
    }
    public Ref getRef(String columnLabel) throws SQLException {
        throw new UnsupportedOperationException("Method getRef() not yet rsemented.");
    }
    public int getRow() throws SQLException {
        // Converts the 0-based cursor to the 1-based JDBC row number. Before the first row this is
        // 0.
        return rowIndex + 1;
    }

    public short getShort(int columnIndex) throws SQLException {
        double d = getDouble(columnIndex);
        return ((d==0.)?0:(new Double(d)).shortValue());
    }

    public short getShort(String columnLabel) throws SQLException {
        return getShort(metaData.getColumnIndex(columnLabel));
    }
    public Statement getStatement() throws SQLException {
	// There is no Statement behind this result.
	return null;
    }
    public String getString(int columnIndex) throws SQLException {
	Object o = getRowValue(columnIndex);
	if (o == null) {
	    return null;
	}
	else
	if (o instanceof Number) {
	    // Numbers are formatted with df, so Double 12.0 gives "12" and 3.14159 gives "3.1".
	    // Timestamps and strings use toString.
	    return df.format(o);
	}
	return o.toString();
    }

    public String getString(String columnLabel) throws SQLException {
        return getString(metaData.getColumnIndex(columnLabel));
    }

    public Time getTime(int columnIndex) throws SQLException {
	// Builds on getDate, so it accepts the same stored types and carries over the millisecond
	// value.
	Date d = getDate(columnIndex);
	if (d == null) {
	    return null;
	} else {
	    return new Time(d.getTime());
	}
    }
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        return getTime(columnIndex);
    }
    public Time getTime(String columnLabel) throws SQLException {
        return getTime(metaData.getColumnIndex(columnLabel));
    }
    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        return getTime(columnLabel);
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException {
	// Built from getDate, so the value that comes back has the same millisecond value as that
	// Date.
	Date d = getDate(columnIndex);
	if (d == null) {
	    return null;
	} else {
	    return new Timestamp(d.getTime());
	}
    }
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        return getTimestamp(columnIndex);
    }
    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        return getTimestamp(metaData.getColumnIndex(columnLabel));
    }
    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        return getTimestamp(columnLabel);
    }

    public int getType() throws SQLException {
	return ResultSet.TYPE_FORWARD_ONLY;
    }
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
	Object o = getRowValue(columnIndex);
	if (o instanceof String) {
	    try {
		// Java's "UTF-16" charset writes a byte-order mark before the big-endian text.
		return new ByteArrayInputStream(((String)o).getBytes("UTF-16"));
	    } catch (IOException ioe) {
		throw new SQLException("IO exception at stream creation." + ioe);
	    }
	} else {
	    throw new SQLException("Invalid column type for operation getUnicodeStream for field " + columnIndex);
	}
    }
    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        return getUnicodeStream(metaData.getColumnIndex(columnLabel));
    }
    public SQLWarning getWarnings() throws SQLException {
	return null;
    }
    public boolean isAfterLast() throws SQLException {
	// True once the cursor has passed the last row. With no rows and the cursor at 0, this is
	// already true.
	return rowIndex >= resultData.size();
    }
    public boolean isBeforeFirst() throws SQLException {
	return rowIndex < 0;
    }
    public boolean isFirst() throws SQLException {
        return rowIndex == 0;
    }
    public boolean isLast() throws SQLException {
        return rowIndex == resultData.size()-1;
    }
    /**
     * Row 1 gives cursor 0. Row -1 on 5 rows gives cursor 4. Row 0 puts the cursor before the
     * first row and returns false. The cursor moves even when the result is false.
     */
    public boolean absolute(int row) throws SQLException {
	if (row >= 0) {
	    rowIndex = row - 1;
	} else {
	    rowIndex = resultData.size() + row;
	}
	return rowIndex >= 0 && rowIndex < resultData.size();
    }
    public void afterLast() throws SQLException {
	rowIndex = resultData.size();
    }
    public void beforeFirst() throws SQLException {
	rowIndex = -1;
    }
    public void cancelRowUpdates() throws SQLException {
        throw new UnsupportedOperationException("Method cancelRowUpdates() not yet rsemented.");
    }
    public void clearWarnings() throws SQLException {
        throw new UnsupportedOperationException("Method clearWarnings() not yet rsemented.");
    }
    public void close() throws SQLException {
	// Drops the rows and the metadata. Any later call that needs either of them fails.
	this.resultData = null;
	this.metaData = null; // for GC
    }
    public void deleteRow() throws SQLException {
	// Removing the row shifts later rows up, so the cursor now points at what was the next row.
	if (rowIndex >= 0 && rowIndex < resultData.size()) {
	    resultData.remove(rowIndex);
	}
    }

    public int findColumn(String columnLabel) throws SQLException {
	return metaData.getColumnIndex(columnLabel);
    }
    public boolean first() throws SQLException {
	// Sets the cursor to 0 even when there are no rows, and then returns false.
	rowIndex = 0;
	return resultData != null && resultData.size() > 0;
    }
    public void insertRow() throws SQLException {
        throw new UnsupportedOperationException("Method insertRow() not yet rsemented.");
    }

    public boolean last() throws SQLException {
	// Sets the cursor to the last index. With no rows that is -1, before the first row.
	rowIndex = resultData.size() - 1;
	return resultData != null && resultData.size() > 0;
    }

    public void moveToCurrentRow() throws SQLException {
        throw new UnsupportedOperationException("Method moveToCurrentRow() not yet rsemented.");
    }
    public void moveToInsertRow() throws SQLException {
        throw new UnsupportedOperationException("Method moveToInsertRow() not yet rsemented.");
    }
    /**
     * A stored exception wins over any data. For 3 rows the cursor goes from -1 through 0, 1 and
     * 2, returning true each time, then to 3, returning false.
     */
    public boolean next() throws SQLException {
	if (errorData != null) {
	    throw new SQLException(errorData);
	}
	if (! dataPresent) {
	    return false;
	}
	rowIndex++;
	if (rowIndex >= resultData.size()) {
	    return false;
	} else {
	    return true;
	}
    }
    public boolean previous() throws SQLException {
	// Steps back but never below -1. From 0 it moves to -1 and returns false.
	if (rowIndex >= 0) {
	    rowIndex--;
	}
	return rowIndex >= 0;
    }
    public void refreshRow() throws SQLException {
        throw new UnsupportedOperationException("Method refreshRow() not yet rsemented.");
    }

    public boolean relative(int rows) throws SQLException {
	// The cursor moves only when the target row exists. For example, at index 2 of 3 rows,
	// relative(5) returns false and the cursor stays at 2.
	int i = rowIndex + rows;
	if (i >= 0 && i < resultData.size()) {
	    rowIndex = i;
	    return true;
	} else {
	    return false;
	}
    }

    public boolean rowDeleted() throws SQLException {
        throw new UnsupportedOperationException("Method rowDeleted() not yet rsemented.");
    }
    public boolean rowInserted() throws SQLException {
        throw new UnsupportedOperationException("Method rowInserted() not yet rsemented.");
    }
    public boolean rowUpdated() throws SQLException {
        throw new UnsupportedOperationException("Method rowUpdated() not yet rsemented.");
    }
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw new UnsupportedOperationException("Method updateAsciiStream() not yet rsemented.");
    }
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
        throw new UnsupportedOperationException("Method updateAsciiStream() not yet rsemented.");
    }
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        throw new UnsupportedOperationException("Method updateBigDecimal() not yet rsemented.");
    }
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        throw new UnsupportedOperationException("Method updateBigDecimal() not yet rsemented.");
    }
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw new UnsupportedOperationException("Method updateBinaryStream() not yet rsemented.");
    }
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
        throw new UnsupportedOperationException("Method updateBinaryStream() not yet rsemented.");
    }
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        throw new UnsupportedOperationException("Method updateBoolean() not yet rsemented.");
    }
    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        throw new UnsupportedOperationException("Method updateBoolean() not yet rsemented.");
    }
    public void updateByte(int columnIndex, byte x) throws SQLException {
        throw new UnsupportedOperationException("Method updateByte() not yet rsemented.");
    }
    public void updateByte(String columnLabel, byte x) throws SQLException {
        throw new UnsupportedOperationException("Method updateByte() not yet rsemented.");
    }
    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        throw new UnsupportedOperationException("Method updateBytes() not yet rsemented.");
    }
    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        throw new UnsupportedOperationException("Method updateBytes() not yet rsemented.");
    }
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        throw new UnsupportedOperationException("Method updateCharacterStream() not yet rsemented.");
    }
    public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException {
        throw new UnsupportedOperationException("Method updateCharacterStream() not yet rsemented.");
    }
    public void updateDate(int columnIndex, Date x) throws SQLException {
        throw new UnsupportedOperationException("Method updateDate() not yet rsemented.");
    }
    public void updateDate(String columnLabel, Date x) throws SQLException {
        throw new UnsupportedOperationException("Method updateDate() not yet rsemented.");
    }
    public void updateDouble(int columnIndex, double x) throws SQLException {
        throw new UnsupportedOperationException("Method updateDouble() not yet rsemented.");
    }
    public void updateDouble(String columnLabel, double x) throws SQLException {
        throw new UnsupportedOperationException("Method updateDouble() not yet rsemented.");
    }
    public void updateFloat(int columnIndex, float x) throws SQLException {
        throw new UnsupportedOperationException("Method updateFloat() not yet rsemented.");
    }
    public void updateFloat(String columnLabel, float x) throws SQLException {
        throw new UnsupportedOperationException("Method updateFloat() not yet implemented.");
    }
    public void updateInt(int columnIndex, int x) throws SQLException {
        throw new UnsupportedOperationException("Method updateInt() not yet rsemented.");
    }
    public void updateInt(String columnLabel, int x) throws SQLException {
        throw new UnsupportedOperationException("Method updateInt() not yet rsemented.");
    }
    public void updateLong(int columnIndex, long x) throws SQLException {
        throw new UnsupportedOperationException("Method updateLong() not yet rsemented.");
    }
    public void updateLong(String columnLabel, long x) throws SQLException {
        throw new UnsupportedOperationException("Method updateLong() not yet rsemented.");
    }
    public void updateNull(int columnIndex) throws SQLException {
        throw new UnsupportedOperationException("Method updateNull() not yet rsemented.");
    }
    public void updateNull(String columnLabel) throws SQLException {
        throw new UnsupportedOperationException("Method updateNull() not yet rsemented.");
    }
    public void updateObject(int columnIndex, Object x) throws SQLException {
        throw new UnsupportedOperationException("Method updateObject() not yet rsemented.");
    }
    public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
        throw new UnsupportedOperationException("Method updateObject() not yet rsemented.");
    }
    public void updateObject(String columnLabel, Object x) throws SQLException {
        throw new UnsupportedOperationException("Method updateObject() not yet rsemented.");
    }
    public void updateObject(String columnLabel, Object x, int scale) throws SQLException {
        throw new UnsupportedOperationException("Method updateObject() not yet rsemented.");
    }
    public void updateRow() throws SQLException {
        throw new UnsupportedOperationException("Method updateRow() not yet rsemented.");
    }
    public void updateShort(int columnIndex, short x) throws SQLException {
        throw new UnsupportedOperationException("Method updateShort() not yet rsemented.");
    }
    public void updateShort(String columnLabel, short x) throws SQLException {
        throw new UnsupportedOperationException("Method updateShort() not yet rsemented.");
    }
    public void updateString(int columnIndex, String x) throws SQLException {
        throw new UnsupportedOperationException("Method updateString() not yet rsemented.");
    }
    public void updateString(String columnLabel, String x) throws SQLException {
        throw new UnsupportedOperationException("Method updateString() not yet rsemented.");
    }
    public void updateTime(int columnIndex, Time x) throws SQLException {
        throw new UnsupportedOperationException("Method updateTime() not yet rsemented.");
    }
    public void updateTime(String columnLabel, Time x) throws SQLException {
        throw new UnsupportedOperationException("Method updateTime() not yet rsemented.");
    }
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        throw new UnsupportedOperationException("Method updateTimestamp() not yet rsemented.");
    }
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        throw new UnsupportedOperationException("Method updateTimestamp() not yet rsemented.");
    }
    public boolean wasNull() throws SQLException {
	// Reads the last column again from the current row. If the cursor moved since the last getter,
	// it checks the new row.
	return getRowValue(lastColumn) == null;
    }
    public URL getURL(int columnIndex) throws SQLException {
        throw new UnsupportedOperationException("Method getURL() not yet rsemented.");
    }
    public URL getURL(String columnLabel) throws SQLException {
        throw new UnsupportedOperationException("Method getURL() not yet rsemented.");
    }

    public void updateArray(int columnIndex, Array x) throws SQLException {
        throw new UnsupportedOperationException("Method updateArray() not yet rsemented.");
    }
    public void updateArray(String columnLabel, Array x) throws SQLException {
        throw new UnsupportedOperationException("Method updateArray() not yet rsemented.");
    }
    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        throw new UnsupportedOperationException("Method updateBlob() not yet rsemented.");
    }
    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        throw new UnsupportedOperationException("Method updateBlob() not yet rsemented.");
    }
    public void updateClob(int columnIndex, Clob x) throws SQLException {
        throw new UnsupportedOperationException("Method updateClob() not yet rsemented.");
    }
    public void updateClob(String columnLabel, Clob x) throws SQLException {
        throw new UnsupportedOperationException("Method updateClob() not yet rsemented.");
    }
    public void updateRef(int columnIndex, Ref x) throws SQLException {
        throw new UnsupportedOperationException("Method updateRef() not yet rsemented.");
    }

    public void updateRef(String columnLabel, Ref x) throws SQLException {
        throw new UnsupportedOperationException("Method updateRef() not yet rsemented.");
    }

    // JDBC 4 methods: not supported by the infolet result.
    public RowId getRowId(int a) throws SQLException { throw new SQLFeatureNotSupportedException("getRowId"); }
    public RowId getRowId(String a) throws SQLException { throw new SQLFeatureNotSupportedException("getRowId"); }
    public void updateRowId(int a, RowId b) throws SQLException { throw new SQLFeatureNotSupportedException("updateRowId"); }
    public void updateRowId(String a, RowId b) throws SQLException { throw new SQLFeatureNotSupportedException("updateRowId"); }
    /**
     * Everything from here to the end throws SQLFeatureNotSupportedException, unlike the unchecked
     * exceptions above.
     */
    public int getHoldability() throws SQLException { throw new SQLFeatureNotSupportedException("getHoldability"); }
    public boolean isClosed() throws SQLException { throw new SQLFeatureNotSupportedException("isClosed"); }
    public void updateNString(int a, String b) throws SQLException { throw new SQLFeatureNotSupportedException("updateNString"); }
    public void updateNString(String a, String b) throws SQLException { throw new SQLFeatureNotSupportedException("updateNString"); }
    public void updateNClob(int a, NClob b) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
    public void updateNClob(String a, NClob b) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
    public NClob getNClob(int a) throws SQLException { throw new SQLFeatureNotSupportedException("getNClob"); }
    public NClob getNClob(String a) throws SQLException { throw new SQLFeatureNotSupportedException("getNClob"); }
    public SQLXML getSQLXML(int a) throws SQLException { throw new SQLFeatureNotSupportedException("getSQLXML"); }
    public SQLXML getSQLXML(String a) throws SQLException { throw new SQLFeatureNotSupportedException("getSQLXML"); }
    public void updateSQLXML(int a, SQLXML b) throws SQLException { throw new SQLFeatureNotSupportedException("updateSQLXML"); }
    public void updateSQLXML(String a, SQLXML b) throws SQLException { throw new SQLFeatureNotSupportedException("updateSQLXML"); }
    public String getNString(int a) throws SQLException { throw new SQLFeatureNotSupportedException("getNString"); }
    public String getNString(String a) throws SQLException { throw new SQLFeatureNotSupportedException("getNString"); }
    public Reader getNCharacterStream(int a) throws SQLException { throw new SQLFeatureNotSupportedException("getNCharacterStream"); }
    public Reader getNCharacterStream(String a) throws SQLException { throw new SQLFeatureNotSupportedException("getNCharacterStream"); }
    public void updateNCharacterStream(int a, Reader b, long c) throws SQLException { throw new SQLFeatureNotSupportedException("updateNCharacterStream"); }
    public void updateNCharacterStream(String a, Reader b, long c) throws SQLException { throw new SQLFeatureNotSupportedException("updateNCharacterStream"); }
    public void updateAsciiStream(int a, InputStream b, long c) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
    public void updateBinaryStream(int a, InputStream b, long c) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
    public void updateCharacterStream(int a, Reader b, long c) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
    public void updateAsciiStream(String a, InputStream b, long c) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
    public void updateBinaryStream(String a, InputStream b, long c) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
    public void updateCharacterStream(String a, Reader b, long c) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
    public void updateBlob(int a, InputStream b, long c) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
    public void updateBlob(String a, InputStream b, long c) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
    public void updateClob(int a, Reader b, long c) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
    public void updateClob(String a, Reader b, long c) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
    public void updateNClob(int a, Reader b, long c) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
    public void updateNClob(String a, Reader b, long c) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
    public void updateNCharacterStream(int a, Reader b) throws SQLException { throw new SQLFeatureNotSupportedException("updateNCharacterStream"); }
    public void updateNCharacterStream(String a, Reader b) throws SQLException { throw new SQLFeatureNotSupportedException("updateNCharacterStream"); }
    public void updateAsciiStream(int a, InputStream b) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
    public void updateBinaryStream(int a, InputStream b) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
    public void updateCharacterStream(int a, Reader b) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
    public void updateAsciiStream(String a, InputStream b) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
    public void updateBinaryStream(String a, InputStream b) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
    public void updateCharacterStream(String a, Reader b) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
    public void updateBlob(int a, InputStream b) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
    public void updateBlob(String a, InputStream b) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
    public void updateClob(int a, Reader b) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
    public void updateClob(String a, Reader b) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
    public void updateNClob(int a, Reader b) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
    public void updateNClob(String a, Reader b) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
    /**
     * The typed getObject forms throw. getObject(int) returns the stored Timestamp, Double, String
     * or Long instead.
     */
    public <T> T getObject(int a, Class<T> b) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
    public <T> T getObject(String a, Class<T> b) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
    public <T> T unwrap(Class<T> iface) throws SQLException { throw new SQLFeatureNotSupportedException("unwrap"); }
    public boolean isWrapperFor(Class<?> iface) throws SQLException { throw new SQLFeatureNotSupportedException("isWrapperFor"); }

    /**
     * Tag passed to every log call and used as the owner name when a pooled connection is
     * requested.
     */
    private static String CLASS_ID = "InfoletResultSet";


    // Formats numbers in plain notation without exponent, at most one fraction digit
    protected DecimalFormat df = new DecimalFormat("#.#");
}
