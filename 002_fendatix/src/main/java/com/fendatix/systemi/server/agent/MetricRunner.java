/*
 * Runs one monitoring job, described by an XML descriptor, and sends its result back as XML on the
 * channel the request arrived on. receive parses the event into a NonSqlMetric and dispatches on
 * its type to one handler: SQL query, stored procedure, reflective Java call, local OS process,
 * file read, shell command over telnet, or HTTP request. Every handler emits a METRIC element
 * holding a RESULT with a META column list, built from the descriptor's output parameters,
 * followed by ROWDATA rows. Some handlers build this in a StringBuffer that receive writes; others
 * write straight to the event's Writer. Text output is turned into rows by processStreamOut, using
 * the nested CsvTokenizer and a RowFilter from createFilter. Failures surface as
 * RunMetricException, which receive logs and answers with an EXCEPTION document from
 * exceptionToXml.
 */
package com.fendatix.systemi.server.agent;

import com.fendatix.log.LogReporter;
import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.channel.ChannelEvent;
import com.fendatix.systemi.interfaces.channel.ChannelListener;
import com.fendatix.systemi.interfaces.channel.DisconnectedException;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.component.NonSqlMetric;
import com.fendatix.systemi.server.util.PayloadExtractor;
import com.fendatix.systemi.sql.FieldCoder;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundData;
import com.fendatix.systemi.util.AroundOs;
import com.fendatix.systemi.util.AroundString;
import com.fendatix.systemi.util.StreamGobbler;
import com.fendatix.systemi.util.StringFormat;
import com.fendatix.util.HttpUtils;

import de.mud.telnet.TelnetWrapper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringBufferInputStream;
import java.io.StringReader;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;


/**
 * Registered as a ChannelListener, so each incoming event carries one descriptor and is answered
 * on that same event's writer. Limits read from the constructor's Properties apply to every metric
 * that does not set a positive maximum record count of its own.
 */
public class MetricRunner implements ChannelListener {

    private static final boolean squizedResultSet = false;
    private static final String CLASS_ID = "MetricRunner";

    /**
     * Shared format for dates in CSV, pair, line, command-line and HTTP parameter text, for
     * example 03/15/07 14:05:00. SimpleDateFormat is not thread-safe, so every use in this class
     * synchronizes on this instance.
     */
    public static final SimpleDateFormat CSV_DATE_FORMAT =
            new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US);
    /**
     * Zero-length argument arrays, used for reflective lookup and invocation when the target
     * method takes no parameters.
     */
    static final Object[] EMPTY_OBJS = new Object[0];
    static final Class[] EMPTY_CLSS = new Class[0];

    static {
        // Non-lenient parsing rejects out-of-range parts such as month 13 instead of rolling them
        // over into the next year.
        CSV_DATE_FORMAT.setLenient(false);
    }

    /**
     * DOCTYPE system URL placed in exception documents. It is null when DTDURL is not set, and
     * exceptionToXml then omits the DOCTYPE.
     */
    private String dtdUrl;

    /**
     * Default cap on result rows, used whenever the metric's own getMaxResultRecords is zero or
     * negative.
     */
    private int maxRowsAllowed;
    /**
     * Limit on CLOB content. It is passed to result set conversion and bounds the reading of CLOB
     * output parameters of stored procedures.
     */
    private long maxClobSize;
    private Properties properties;
    private Connection defaultConnection;
    /**
     * Passed to the telnet wrapper's send call for the command reply of shell script metrics.
     */
    private int maxShellScripOutSize;

    /**
     * Reads three numeric limits. A missing property hands null to parseInt or parseLong, which
     * throws NumberFormatException. That exception, like a non-numeric value, falls back to the
     * default with a warning.
     */
    MetricRunner(Properties properties) {
        this.properties = properties;
        dtdUrl = this.properties.getProperty("DTDURL");
        try {
            maxRowsAllowed =
                    Integer.parseInt(properties.getProperty("RESULTSETSIZE"));
        } catch (Exception e) {
            Logger.warning(CLASS_ID,
                           "Maximum number of records property RESULTSETSIZE in result set is not specified. Default 1000 is used.",
                           null);
            maxRowsAllowed = 1000;
        }
        try {
            maxClobSize =
                    Long.parseLong(properties.getProperty("MAX_CLOB_SIZE"));
        } catch (Exception e) {
            Logger.warning(CLASS_ID,
                           "Maximum size of CLOB data in bytes, property - MAX_CLOB_SIZE was not specified. Default 4194304 is used.",
                           null);
            // 4194304 is 4 x 1024 x 1024.
            maxClobSize = 4194304;
        }
        try {
            maxShellScripOutSize =
                    Integer.parseInt(properties.getProperty("MAX_SCRIPT_OUT_SIZE"));
        } catch (Exception e) {
            Logger.warning(CLASS_ID,
                           "Maximum size of shell script out MAX_SCRIPT_OUT_SIZE not specidied Default 5000 is used.",
                           null);
            maxShellScripOutSize = 5000;
        }
    }

    /**
     * @return always null
     */
    public Exception getLastException() {
        return null;
    }

    /**
     * Handles one channel event from end to end: it parses and validates the descriptor, runs the
     * matching handler and writes its XML to event.getWriter(). An IOException while replying is
     * only logged. Any other Throwable is logged and answered with an exceptionToXml document;
     * only a failure of that second write leaves the sender without a reply.
     */
    public void receive(ChannelEvent event) {
        NonSqlMetric metric = null;
        try {
            try {
                metric = NonSqlMetric.createFromXml(event.getReader());

                // A descriptor that fails to parse may still produce an object carrying an error
                // message, so both a null metric and a non-null message reject it.
                if (metric == null || metric.getErrorMessage() != null) {
                    throw new RunMetricException("Error in parsing infolet descriptor <" +
                                                 (metric != null ?
                                                  metric.getErrorMessage() :
                                                  null) +
                                                 '>');
                }
                // The id goes into the result header and into log entries, so zero and negative
                // ids are refused before anything runs.
                if (metric.getId() <= 0L) {
                    throw new RunMetricException("Infolet cannot be run without or valid id.");
                }

                Logger.debug(CLASS_ID,
                             "Executing Metric: " + metric.getName(), null);
                // Type names are compared case-sensitively. A null type and an unknown type are
                // reported with different messages.
                String type = metric.getType();
                // SQL, EXEC, STOREDPROCEDURE, SCRIPT and PROTOCOL build the whole document in
                // memory and write it once. CLASS and FILE stream into the writer as they go, so
                // part of their output may already be sent when they fail.
                if ("SQL".equals(type)) {
                    event.getWriter().write(doSqlMetric(metric));
                } else if ("CLASS".equals(type)) {
                    doClassMetric(metric, event.getWriter());
                } else if ("EXEC".equals(type)) {
                    event.getWriter().write(doExecMetric(metric));
                } else if ("STOREDPROCEDURE".equals(type)) {
                    event.getWriter().write(doStoredProcMetric(metric));
                } else if ("FILE".equals(type)) {
                    doFileMetric(metric, event.getWriter());
                } else if ("SCRIPT".equals(type)) {
                    event.getWriter().write(doScriptMetric(metric));
                } else if ("PROTOCOL".equals(type)) {
                    event.getWriter().write(doProtocolMetric(metric));
                } else {
                    throw new RunMetricException(type == null ?
                                                 "Infolet type is not defined." :
                                                 "Unsupported metric type " +
                                                 type + '.');
                }
                Logger.debug(CLASS_ID,
                             "Completed Infolet: " + metric.getName(), null);
            } catch (IOException io) {
                Logger.error(CLASS_ID,
                             "Problem in sending metric result back. Metric: " +
                             (metric != null ? metric.getName() : null), null, LogReporter.CTGRY_INFOLET_RUN,
                             metric != null ? metric.getId() : 0,
                             metric != null ? metric.getOriginator() : 0,
                             0);
            } catch (Throwable e) {
                // Names containing CorrectiveAction are logged under the action category and all
                // others under the infolet category. doClassMetric applies the same rule.
                Logger.error(CLASS_ID,
                             "Problem '" + e +
                             "' happened in running an infolet specified by XML document:\n" +
                             event, null,
                             metric != null && metric.getName() != null &&
                             metric.getName().indexOf("CorrectiveAction") !=
                             -1 ? LogReporter.CTGRY_ACTION_RUN : LogReporter.CTGRY_INFOLET_RUN,
                             metric != null ? metric.getId() : 0,
                             metric != null ? metric.getOriginator() : 0,
                             0);
                try {
                    // The id is narrowed to int for the XML attribute. An id of 0 makes
                    // exceptionToXml leave out the ID attribute.
                    event.getWriter().write(exceptionToXml(0, e.toString(), e,
                                                           metric != null ?
                                                           metric.getName() :
                                                           null,
                                                           metric != null ?
                                                           (int)metric.getId() :
                                                           0, dtdUrl));
                } catch (DisconnectedException d) {
                    Logger.error(CLASS_ID,
                                 "Problem in sending fallback. Metric: " +
                                 (metric != null ? metric.getName() : null), null);
                } catch (IOException ex) {
                    Logger.error(CLASS_ID,
                                 "Problem in sending fallback. Metric: " +
                                 (metric != null ? metric.getName() : null), null);
                }
            }
        } finally {
        }
    }

    /**
     * Builds a complete METRIC document holding one EXCEPTION element. Its content is the message
     * followed by a CRLF and the full stack trace, both passed through HttpUtils.htmlEncode. NAME
     * falls back to Unknown, ID is omitted when metricId is 0, and the DOCTYPE appears only when
     * url is non-null. Example: (0, "x", null, null, 0, null) gives <?xml version="1.0"?>, a
     * newline, then <METRIC NAME="Unknown"><EXCEPTION CODE="0">, the encoded message, and
     * </EXCEPTION></METRIC>.
     */
    static String exceptionToXml(int code, String msg, Throwable e,
                                 String metricName, int metricId, String url) {
        String trace = null;
        if (e != null) {
            // The trace is rendered into memory so that it can be embedded in the XML text.
            CharArrayWriter caw = new CharArrayWriter(512);
            e.printStackTrace(new PrintWriter(caw));
            trace = "\r\n" + caw.toString();
        }
        return "<?xml version=\"1.0\"?>\n" +
                (url != null ? "<!DOCTYPE METRIC SYSTEM \"" + url + "\">" :
                 "") + "<METRIC NAME=\"" +
                (metricName != null ? metricName : "Unknown") + "\"" +
                (metricId != 0 ? " ID=\"" + metricId + "\"" : "") +
                "><EXCEPTION CODE=\"" + code + "\">" +
                HttpUtils.htmlEncode(msg) +
                (trace != null ? HttpUtils.htmlEncode(trace) : "") +
                "</EXCEPTION></METRIC>";
    }

    /**
     * Loads a class by name, calls one of its declared methods by reflection, and writes the
     * returned value as XML to out. The class is looked up first through the default loader, then
     * through a URLClassLoader over class_path_array. The call runs with the thread's context
     * class loader switched to the loader that found the class. releaseLoader restores the
     * previous loader and closes any created one on every exit once lookup has started.
     */
    void doClassMetric(NonSqlMetric metric, Writer out) throws
            RunMetricException {
        Class actor = null;
        Object objActor = null;
        URLClassLoader classLoader = null;
        // Saved so it can be put back after the invoked code has run with a different context
        // loader.
        ClassLoader previousLoader =
                Thread.currentThread().getContextClassLoader();
        int level =
                metric.getName() != null &&
                metric.getName().indexOf("CorrectiveAction") != -1 ?
                LogReporter.CTGRY_ACTION_RUN : LogReporter.CTGRY_INFOLET_RUN;
        try {
            // Class.forName(null) throws NullPointerException, which is how a missing class name
            // is detected here. Any other failure is ignored and leaves actor null, so the class
            // path attempt below runs.
            actor =
                    Class.forName((String)metric.getField("x_classname_xml"));
        } catch (NullPointerException ne) {
            Logger.error(CLASS_ID,
                         "Class name is missed in Java Class Metric , Metric: " +
                         metric.getName(), null, level, metric.getId(),
                         metric.getOriginator(), 0);
            throw new RunMetricException("Class name is missed in Java Class Metric.",
                                         ne);
        } catch (Exception ex) {
        }
        String[] cps = null;
        if (actor == null) {
            try {
                cps = (String[])metric.getField("class_path_array");
                // Valid URLs are packed at the front using iValidPaths, so malformed entries leave
                // no gaps, and copyOf then trims the array. Example: entries {good, bad, good}
                // give a two-element array.
                URL[] cp = new URL[cps.length];
                boolean useloader = false;
                int iValidPaths = 0;
                for (int i = 0; i < cps.length; i++) {
                    try {
                        URL url = new URL(cps[i]);
                        cp[iValidPaths++] = url;
                        useloader = true;
                    } catch (MalformedURLException me) {
                        Logger.warning(CLASS_ID,
                                       "Invalid class path component: " +
                                       cps[i], null);
                    }
                }
                cp = Arrays.copyOf(cp, iValidPaths);
                Logger.debug(CLASS_ID,
                             "used classpath : main_ECP" + File.pathSeparator +
                             AroundData.
                             arrayToString(cp, File.pathSeparatorChar), null);
                // With no usable URL the plain lookup is repeated. Otherwise the class is loaded,
                // without being initialized, by a new loader whose parent is the current context
                // loader.
                if (!useloader) {
                    actor =
                            Class.forName((String)metric.getField("x_classname_xml"));
                } else
                    actor =
                            Class.forName((String)metric.getField("x_classname_xml"),
                                          false, classLoader =
                                          new URLClassLoader(cp,
                                                             Thread.currentThread().getContextClassLoader()));
            } catch (Throwable e) {
                Logger.error(CLASS_ID,
                             "Cannot find class " +
                             metric.getField("x_classname_xml") + " in " +
                             AroundData.arrayToString(cps, ',') +
                             ", Metric: " + metric.getName(),
                             e, level, metric.getId(), metric.getOriginator(),
                             0);
            }
        }
        if (actor == null) {
            releaseLoader(previousLoader, classLoader);
            throw new RunMetricException("Class " +
                                         metric.getField("x_classname_xml") +
                                         " not found in " +
                                         AroundData.arrayToString(
                    metric.getField("class_path_array"), ',') + '.');
        }
        // paramTypes and params are filled by one of the branches below and must stay the same
        // length, because getDeclaredMethod and invoke use them as a pair.
        Class[] paramTypes;
        Object[] params;
        // If there are no any input parameters specified the not parameters 
        // are used for the call and null reference to object is used

        Map[] inParameters = (Map[])metric.getField("inParameters");
        // An empty parameter array is treated the same as null, so the method is looked up with no
        // arguments.
        if (inParameters == null || inParameters.length == 0) {
            paramTypes = EMPTY_CLSS;
            params = EMPTY_OBJS;
        } else { // If there some incoming parameters specified
            paramTypes = new Class[inParameters.length];
            params = new Object[inParameters.length];
            // Any value other than null or POSITIONAL selects map mode. In map mode, parameters
            // without a p-name are left out of the map and the method must take exactly one Map.
            if (metric.getField("executable.parameters.method") != null &&
                !"POSITIONAL".equals(metric.getField("executable.parameters.method"))) {
                // if parameter result mode "wrap as map" we try to invoke method with 
                // a single parameter of type Map
                paramTypes = new Class[1];
                params = new Object[] { new HashMap() };
                // Class objects are cached in static fields on first use through classForName.
                paramTypes[0] =
                        mapClass == null ? (mapClass = classForName("java.util.Map")) :
                        mapClass;
                // put input parameters to map
                for (int i = 0; i < inParameters.length; i++) {
                    String pname = (String)inParameters[i].get("p-name");
                    if (pname != null) {
                        ((Map)params[0]).put(pname,
                                             inParameters[i].get("p-value"));
                    }
                }
            } else // otherwise we use passed parameters as a list of simple arguments of method
                fillParameterTypes(inParameters, paramTypes, params, false);
        }
        Object result = null;
        try {
            Method meth;
            Logger.debug(CLASS_ID,
                         "looking for method " +
                         metric.getField("x_method_xml"), null);
            try {
                // getDeclaredMethod finds only methods declared by this class itself, at any
                // visibility, and needs the exact parameter types. That is why positional mode
                // gets a second lookup with wider primitives.
                meth = actor.getDeclaredMethod((String)metric.getField("x_method_xml"),
                                               paramTypes);
            } catch (NoSuchMethodException nsm) {
                // Retry example: an INT and a NUMBER parameter are first looked up as (int,
                // float), then as (long, double) with the raw Long and number values.
                if (metric.getField("executable.parameters.method") ==
                    null ||
                    "POSITIONAL".equals(metric.getField("executable.parameters.method"))) {
                    fillParameterTypes(inParameters, paramTypes, params,
                                       true); // if method method "as positional parameters" and we did not find 
                    // method with objects of such classes, we try to invoke 
                    // method with objects of primitive types (boolean, long, double)

                    meth = actor.getDeclaredMethod((String)metric.getField("x_method_xml"),
                                                   paramTypes);
                } else
                    // If parameters are passed as map, there is not sense in trying the method with primitive 
                    // types, which would be the case for more than one parameter
                    // of type int, number and boolean.
                    throw nsm;
            }
            // Switching the context loader lets code in the loaded class resolve classes and
            // resources through the thread. releaseLoader restores the previous loader afterwards.
            Thread.currentThread().setContextClassLoader(classLoader ==
                    null ? actor.getClassLoader() : classLoader);
            try {
                // A null target works for static methods. For an instance method, Method.invoke
                // throws NullPointerException, and the call is then repeated on a fresh instance
                // made with the no-argument constructor.
                result = meth.invoke(null, params);
            } catch (NullPointerException npe) {
                result = meth.invoke(actor.newInstance(), params);
            }
        } catch (InvocationTargetException ie) {
            Logger.error(CLASS_ID, "Exception in a query method ",
                         ie.getTargetException() != null ?
                         ie.getTargetException() : ie, level, metric.getId(),
                         metric.getOriginator(), 0);

            releaseLoader(previousLoader, classLoader);
            throw new RunMetricException("Exception in a query method.",
                                         ie.getTargetException() != null ?
                                         ie.getTargetException() : ie);
        } catch (Throwable e) {
            Logger.error(CLASS_ID, "Other exception at calling a query method. ",
                         e, level, metric.getId(), metric.getOriginator(),
                         0);
            releaseLoader(previousLoader, classLoader);
            throw new RunMetricException("Other exception at calling a query method.",
                                         e);
        }
        String resultType = (String)metric.getField("x_resulttype_xml");
        try {
            // Anything written to out from here on stays there even if a later step throws.
            writeResultXmlHeader(out, metric);
            if ("RESULTSET".equals(resultType)) {
                // The returned ResultSet is converted using the metric's own row maximum when
                // positive, else maxRowsAllowed. Its statement and connection are then closed as
                // well, so the called method hands ownership of all three to this code.
                try {
                    if (result == null) {
                        throw new RunMetricException("Null result returned when some expected.");
                    }
                    if (!(result instanceof ResultSet)) {
                        throw new RunMetricException("Not result set type returned, when it was requested.");
                    }
                    MetricProducer.result2Xml(out, (ResultSet)result,
                                              SQLHelper.getSysdate(),
                                              metric.getMaxResultRecords() > 0 ?
                                              metric.getMaxResultRecords() :
                                              maxRowsAllowed, maxClobSize);
                    try {
                        ((ResultSet)result).close();
                    } catch (SQLException sql) {
                        Logger.warning(CLASS_ID,
                                       "Problem to close result set. " + sql,
                                       null);
                    }
                    // getStatement may return null, for example for metadata result sets. The
                    // resulting NullPointerException is ignored here and in the connection step
                    // below.
                    try {
                        ((ResultSet)result).getStatement().close();
                    } catch (NullPointerException npe) {
                    } catch (SQLException sql) {
                        Logger.warning(CLASS_ID,
                                       "Problem to close statement. " + sql,
                                       null);
                    }
                    try {
                        ((ResultSet)result).getStatement().getConnection().
                                close();
                    } catch (NullPointerException npe) {
                    } catch (SQLException sql) {
                        Logger.warning(CLASS_ID,
                                       "Problem to close connection. " + sql,
                                       null);
                    }
                } catch (SQLException e) {
                    throw new RunMetricException("SQL exception in retieving result set.",
                                                 e);
                }
            } else { // result marshaled into GSV or MAP
                // Any reference array, such as Object[] or String[], counts as multiple values.
                // Primitive arrays and collections do not.
                boolean isMultyValues =
                        result != null && result instanceof Object[];
                Map[] outParameters = (Map[])metric.getField("outParameters");
                if (outParameters != null && outParameters.length > 0) {
                    int[] colTypes = new int[outParameters.length];
                    String[] colNames = new String[outParameters.length];
                    // Fills colTypes and colNames in descriptor order and writes the RESULT start
                    // tag and META block.
                    getAndWriteParamDesc(out, outParameters, colTypes,
                                         colNames, null);
                    if (isMultyValues) {
                        // Example: with no metric maximum and maxRowsAllowed 1000, a 1001-element
                        // array is refused before any row is written.
                        if ((metric.getMaxResultRecords() > 0 ?
                             metric.getMaxResultRecords() : maxRowsAllowed) <
                            ((Object[])result).length) {
                            throw new RunMetricException("Result set contains " +
                                                         ((Object[])result).length +
                                                         " more than " +
                                                         metric.getMaxResultRecords() +
                                                         " and will be discarded.");
                        }
                        // ARRAY writes the whole array as one row, element i in column i. ARRAYMAP
                        // and ARRAYARRAY write one row per element, numbered from 1.
                        if ("ARRAY".equals(resultType)) {
                            writeArrayRow(out, 1, (Object[])result, colTypes);
                        } else if ("ARRAYMAP".equals(resultType)) {
                            Object[] maps = (Object[])result;
                            for (int i = 0; i < maps.length; i++) {
                                writeMapRow(out, i + 1, (Map)maps[i], colNames,
                                            colTypes);
                            }
                        } else if ("ARRAYARRAY".equals(resultType)) {
                            Object[] arrs = (Object[])result;
                            for (int i = 0; i < arrs.length; i++) {
                                writeArrayRow(out, i + 1, (Object[])arrs[i],
                                              colTypes);
                            }
                        } else {
                            Logger.error(CLASS_ID,
                                         "Result is array, but no array result type has specified. ",
                                         null, level, metric.getId(),
                                         metric.getOriginator(),
                                         0);
                            throw new RunMetricException("Result is array, but no array result type has specified.");
                        }
                    } else {
                        // Other combinations, such as MAP with a value that is not a Map, produce
                        // the META block with no rows.
                        if ("MAP".equals(resultType) && result instanceof Map)
                            writeMapRow(out, 1, (Map)result, colNames,
                                        colTypes);
                        else if ("SINGLEVALUE".equals(resultType))
                            writeArrayRow(out, 1, new Object[] { result },
                                          colTypes);
                    }
                    out.write("</RESULT>");
                } else {
                    // Without output parameters no RESULT element is written, only the closing
                    // METRIC tag.
                    Logger.warning(CLASS_ID,
                                   "Result format not defined for non ResultSet result.",
                                   null);
                }
            }
            out.write("</METRIC>");
            out.flush();
        } catch (IOException io) {
            throw new RunMetricException("IOException at sending result back.",
                                         io);
        } finally {
            // Covers success and failure of the writing phase. Earlier exits after the lookup
            // started call releaseLoader themselves.
            releaseLoader(previousLoader, classLoader);
        }
    }

    /**
     * Restores the context class loader saved before the call and closes a loader created for the
     * class path. A failure while closing is only logged.
     */
    private static void releaseLoader(ClassLoader previous,
                                      URLClassLoader loader) {
        Thread.currentThread().setContextClassLoader(previous);
        if (loader != null) {
            try {
                loader.close();
            } catch (IOException e) {
                Logger.warning(CLASS_ID,
                               "Problem to close class loader. " + e, null);
            }
        }
    }

    /**
     * Fills paramTypes and params in place, index by index, from each input's p-type and p-value.
     * With lighType false, INT maps to int (the stored Long is narrowed to Integer) and NUMBER or
     * MONEY to float. With lighType true they map to long and double, and the stored value is
     * passed unchanged. STRING, LONGVARCHAR and unknown types map to String, DATE to
     * java.util.Date, and BOOL to boolean.
     */
    protected void fillParameterTypes(Map[] inParameters, Class[] paramTypes,
                                      Object[] params, boolean lighType) throws
            RunMetricException {
        String sVal = null;
        int i = 0;
        try {
            for (; i < inParameters.length; i++) {
                int order = i;
                sVal = (String)inParameters[i].get("p-type");
                if ("STRING".equals(sVal) ||
                    "LONGVARCHAR".equals(sVal)) { // string
                    paramTypes[order] =
                            stringClass == null ? (stringClass = classForName("java.lang.String")) :
                            stringClass;
                } else if ("INT".equals(sVal)) { // integer
                    paramTypes[order] = lighType ? long.class : int.class;
                } else if ("DATE".equals(sVal)) { // date
                    paramTypes[order] =
                            dateClass == null ? (dateClass = classForName("java.util.Date")) :
                            dateClass;
                } else if ("NUMBER".equals(sVal) ||
                           "MONEY".equals(sVal)) { // number/float
                    paramTypes[order] = lighType ? double.class : float.class;
                } else if ("BOOL".equals(sVal)) { // boolean
                    paramTypes[order] = boolean.class;
                } else { // other also as strings
                    paramTypes[order] =
                            stringClass == null ? (stringClass = classForName("java.lang.String")) :
                            stringClass;
                }
                // params may be null when only the types are wanted.
                if (params != null) {
                    // Example: a p-value of Long 42 becomes Integer 42 for an int parameter. A
                    // value that is not a Long throws ClassCastException, which is reported below
                    // with the parameter index.
                    if ("INT".equals(sVal) && !lighType)
                        params[order] =
                                new Integer(((Long)inParameters[i].get("p-value")).intValue());
                    else
                        params[order] = inParameters[i].get("p-value");
                }
                Logger.debug(CLASS_ID, "parameter " + i + " type " +
                             (paramTypes[i] != null ? paramTypes[i].getName() :
                              null) + "\nvalue :" +
                             inParameters[i].get("p-value") + " order " +
                             order, null);
            }
        } catch (Throwable t) {
            // Every failure is rethrown with the index i of the parameter that was being
            // processed.
            throw new RunMetricException("Cannot assign type or value for parameter " +
                                         i + ".", t);
        }
    }

    /**
     * Runs a local executable with the input parameters as arguments, waits for it, and turns its
     * standard output into rows according to x_resulttype_xml. Output parameters are required
     * because they define the columns. A non-zero exit code fails the metric, with both captured
     * streams in the message.
     */
    protected String doExecMetric(NonSqlMetric metric) throws
            RunMetricException {
        Map[] outParameters = (Map[])metric.getField("outParameters");
        if (outParameters == null || outParameters.length == 0) {
            throw new RunMetricException("Result format not defined for non ResultSet result.");
        }
        StringBuffer result = new StringBuffer(200);
        String STR_RESULT_TYPE = (String)metric.getField("x_resulttype_xml");
        appendResultXmlHeader(result, metric);
        int[] colTypes = new int[outParameters.length];
        String[] colNames = new String[outParameters.length];
        getAndAppendParamDesc(result, outParameters, colTypes, colNames);
        ArrayList commands = new ArrayList();
        // x_method_xml holds the executable name. It becomes the first element of the command, or
        // the third when the cmd.exe prefix is added.
        String exe = (String)metric.getField("x_method_xml");
        // When Controller.getPlatform() returns 0 and the name contains neither .exe nor .com, the
        // command runs through cmd.exe /c so the command interpreter resolves it. Example: dir
        // becomes cmd.exe /c dir.
        if ((exe.toLowerCase().indexOf(".exe") < 0) &&
            (exe.toLowerCase().indexOf(".com") < 0) &&
            (Controller.getPlatform() == 0)) {
            commands.add("cmd.exe");
            commands.add("/c");
        }
        // exe is reused for the working directory: x_directory_xml if set and not blank, else the
        // user.home property, else the current directory.
        exe = (String)metric.getField("x_directory_xml");
        File workDir = null;
        if (exe == null || exe.trim().length() == 0)
            exe = System.getProperty("user.home");
        if (exe == null)
            exe = ".";
        workDir = new File(exe);
        commands.add(metric.getField("x_method_xml"));
        Map[] inParametres = (Map[])metric.getField("inParameters");
        if (inParametres != null) { // Need to convert list of params to array
            Object[] cmdList = new Object[inParametres.length];
            for (int i = 0; i < inParametres.length; i++) {
                String sVal = (String)inParametres[i].get("p-type");
                int order = i;
                Object oVal = inParametres[i].get("p-value");
                if (order < inParametres.length && order >= 0) {
                    // Convert obj val to str value
                    if (oVal != null) {
                        // Arguments follow descriptor order. Dates become CSV_DATE_FORMAT text and
                        // null values become empty strings, so every element handed to exec is a
                        // String.
                        if ("DATE".equals(sVal) && oVal instanceof Date) {
                            synchronized (CSV_DATE_FORMAT) {
                                cmdList[order] =
                                        CSV_DATE_FORMAT.format((Date)oVal);
                            }
                        } else {
                            cmdList[order] = oVal.toString();
                        }
                    } else {
                        cmdList[order] = "";
                    }
                } else {
                    Logger.warning(CLASS_ID, "Parameter index value " + order +
                                   " is out Of bounds " + inParametres.length +
                                   " for parameter " + oVal, null);
                }
            }
            commands.addAll(Arrays.asList(cmdList));
        }

        // Built once from the input and output descriptors and applied to every row parsed from
        // the output.
        RowFilter filter = createFilter(inParametres, outParameters);
        String[][] arrEnvVars =
                (String[][])metric.getField("x_environment_xml");
        String[] arrSysEnvVars = null;
        try {
            // When the metric defines environment variables, the child gets an explicit
            // environment. The metric's own NAME=value entries come first, then each system
            // variable known to AroundOs. A system variable whose name matches a metric variable,
            // ignoring case and surrounding blanks, becomes an empty-string entry. Without metric
            // variables, arrSysEnvVars stays null and Runtime.exec lets the child inherit this
            // process's environment.
            if (arrEnvVars != null && arrEnvVars.length > 0) {
                // get System env variables,called once per VM
                if (!AroundOs.isLoaded()) {
                    AroundOs.setLoaded(true);
                    AroundOs.load();
                }
                arrSysEnvVars =
                        new String[arrEnvVars.length + AroundOs.getEnvLength()];

                Vector varNames = AroundOs.getEnvNames();
                Vector varValues = AroundOs.getEnvValues();

                int index;
                for (index = 0; index < arrEnvVars.length; index++) {
                    // Each metric value is first passed through AroundOs.evalWin32EnvVal and
                    // written back into the descriptor's own array.
                    arrEnvVars[index][1] =
                            AroundOs.evalWin32EnvVal(arrEnvVars[index][1].trim());
                    arrSysEnvVars[index] =
                            arrEnvVars[index][0].trim() + '=' + arrEnvVars[index][1].trim();
                }
                for (int iVars = 0; iVars < varNames.size(); iVars++) {
                    boolean isSysEnvOverridden = true;
                    for (int j = 0;
                         j < arrEnvVars.length && isSysEnvOverridden == true;
                         j++) { // check that sys var is not in the param list. So, there is  no conflict in the names
                        if (varNames.elementAt(iVars).toString().toUpperCase().trim().equals(arrEnvVars[j][0].toUpperCase().trim())) {
                            // blank the entry if the env is defined. It has been overridden
                            arrSysEnvVars[index] = "";
                            isSysEnvOverridden = false;
                        }
                    }
                    if (isSysEnvOverridden) {
                        arrSysEnvVars[index] = varNames.elementAt(iVars).toString() +
                                '=' + varValues.elementAt(iVars).toString();
                    }
                    // index keeps advancing past the metric entries, so system entries fill the
                    // following slots. Example: with 2 metric variables, the first system variable
                    // lands in slot 2.
                    index++;
                }
            }
        } catch (NullPointerException nex) {
            // A null in the metric's pairs or in the cached system lists ends the environment
            // setup with a log entry, and the process is still started.
            Logger.error(CLASS_ID, "environments not set ",
                         null);
        }

        int i;
        // toExe joins the command, quoting where needed, only for log and error messages. The
        // process itself receives the separate array elements.
        String toExe = (String)commands.get(0);
        for (i = 1; i < commands.size(); i++) {
            toExe +=
                    " " + AroundString.quoteAndTrimAsNeeded((String)commands.get(i))
                    ;
        }
        try {
            Process proc =
                    Runtime.getRuntime().exec((String[])commands.toArray(new String[commands.size()]),
                                              arrSysEnvVars, workDir);
            Thread ShutHook = null;
            // Both streams are drained on their own threads while waitFor blocks, so a child that
            // fills a pipe buffer cannot stall. Joining the threads afterwards ensures the
            // captured output is complete.
            StreamGobbler err = new StreamGobbler(proc.getErrorStream());
            StreamGobbler out = new StreamGobbler(proc.getInputStream());
            err.start();
            out.start();
            // Stays 1 if the wait is interrupted, so that case is reported as a failed run.
            int iRes = 1;
            try {
                iRes = proc.waitFor();
            } catch (InterruptedException ie) {
                Logger.warning(CLASS_ID,
                               "Waiting for end of a process was interrupted. Metric: " +
                               metric.getName(), null);
            }
            try {
                out.join();
                err.join();
            } catch (InterruptedException ie) {
                Logger.warning(CLASS_ID,
                               "Waiting for the end of threads were interrupted, Metric: " +
                               metric.getName(), null);
            }
            StringBuffer stdOut = out.getOutput();
            Logger.info(CLASS_ID,
                        "OS process (" + metric.getId() + ") " +
                        toExe + " finished with code " + iRes, null);
            if (iRes != 0) {
                Logger.warning(CLASS_ID,
                               "Error log for the process:\n" +
                               err.getOutput() +
                               "\nstdout:\n" + stdOut, null);
                throw new RunMetricException("OS executable " + toExe +
                                             " finished with code " + iRes +
                                             ", error message in log: " +
                                             err.getOutput() +
                                             "\nstdout:\n" + stdOut);
            }

            // The captured text is re-read through the platform default charset and passed to the
            // same row parsing used for files and HTTP bodies.
            BufferedReader rs =
                    new BufferedReader(new InputStreamReader(new ByteArrayInputStream(stdOut.toString().
                    getBytes())));
            processStreamOut(result, rs, STR_RESULT_TYPE, colTypes, colNames,
                             filter,
                             metric.getMaxResultRecords() > 0 ?
                             metric.getMaxResultRecords() : maxRowsAllowed);
            rs.close();
            result.append("</RESULT>");
        } catch (RunMetricException m) {
            Logger.error(CLASS_ID,
                         "Exception in processing OS executable infolet " +
                         metric.getName(), m, LogReporter.CTGRY_INFOLET_RUN,
                         metric.getId(), metric.getOriginator(),
                         0);
            throw m;
        } catch (Throwable io) {
            Logger.error(CLASS_ID,
                         "Exception in processing OS executable infolet " +
                         metric.getName(), io, LogReporter.CTGRY_INFOLET_RUN,
                         metric.getId(), metric.getOriginator(),
                         0);
            throw new RunMetricException("Exception in processing OS executable infolet. (" +
                                         metric.getId(), io);
        }
        result.append("</METRIC>");
        return result.toString();
    }

    /**
     * Execute a query and returns it's result set as XML object
     * @throws RunMetricException
     * @return XML object
     */
    String doSqlMetric(NonSqlMetric metric) throws RunMetricException {
        // Uses a pooled connection for the descriptor's databse.url, or the default connection
        // when no URL is given.
        Connection conn = getConnection(metric);
        // The system date is taken before the query runs and passed to result2Xml with the row and
        // CLOB limits.
        Date date = SQLHelper.getSysdate();
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            // x_method_xml holds the query text, which is executed as given.
            rs = stmt.executeQuery((String)metric.getField("x_method_xml"));
            StringBuffer xml = new StringBuffer(200);
            appendResultXmlHeader(xml, metric);
            xml.append(MetricProducer.result2Xml(rs, date,
                    metric.getMaxResultRecords() >
                    0 ? metric.getMaxResultRecords() : maxRowsAllowed,
                    maxClobSize));
            xml.append("</METRIC>");
            return xml.toString();
        } catch (SQLException e) {
            // The pool is told about the exception together with the connection that raised it.
            Controller.getConnectionPool().reportThrownException(conn, e);
            Logger.error(CLASS_ID,
                         "SQL exception in SQL query, Metric: " +
                         metric.getName(), null, LogReporter.CTGRY_INFOLET_RUN,
                         metric.getId(), metric.getOriginator(),
                         0);
            throw new RunMetricException("SQL exception in SQL query " +
                                         metric.getField("x_method_xml") +
                                         '.', e);
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (Exception e) {
                Logger.error(CLASS_ID,
                             "Exception at closing result set: " + e,
                             null);
            }
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception stmte) {
                Logger.error(CLASS_ID,
                             "Exception at closing statement: " + stmte,
                             null);
            }
            // Pooled connections go back to the pool. The shared default connection is left open
            // for later metrics.
            if (conn != null && conn != defaultConnection)
                Controller.getConnectionPool().returnConnection(conn);
        }
    }

    /**
     * Returns a connection. With a databse.url field, it asks the pool for one using the user and
     * password parsed from x_credentials_xml without Base64 decoding. Without that field, it
     * returns defaultConnection. Credentials that do not parse leave user and password null.
     * Messages mask the password, and a null result from either source is refused.
     */
    protected Connection getConnection(NonSqlMetric metric) throws
            RunMetricException {
        Connection conn = null;
        String tmpConnUrl = (String)metric.getField("databse.url");
        String[] authentication = new String[2];
        parseCredentials(false,
                         (String)metric.getField("x_credentials_xml"),
                         authentication);
        String tmpConnUserId = authentication[0];
        String tmpConnPassword = authentication[1];
        if (tmpConnUrl != null) {
            try {
                conn =
                        Controller.getConnectionPool().getConnection("MetricRunner",
                        tmpConnUrl, tmpConnUserId, tmpConnPassword);
            } catch (SQLException sqe) {
                throw new RunMetricException("Exception " + sqe +
                                             " in getting connection for " +
                                             (tmpConnUrl != null ?
                                              "connection parameters (" +
                                              tmpConnUrl + ';' +
                                              tmpConnUserId + ";*******)." :
                                              "default.") + "");
            }
        } else {
            conn = defaultConnection;
        }
        if (conn == null) {
            throw new RunMetricException("None connections available for " +
                                         (tmpConnUrl != null ?
                                          "connection parameters (" +
                                          tmpConnUrl + ';' +
                                          tmpConnUserId + ";********)." :
                                          "default.") + "");
        }
        return conn;
    }

    /**
     * Calls a stored procedure through JDBC escape syntax. It collects every result set the call
     * returns, then one ROWDATA row from its output parameters, and commits. If the commit is not
     * reached, finally rolls back, so a failure at any step undoes the call's changes. The
     * connection is handed back to the pool on every path.
     */
    String doStoredProcMetric(NonSqlMetric metric) throws RunMetricException {
        Connection conn = getConnection(metric);
        Date date = SQLHelper.getSysdate();
        String strExec =
                "call " + metric.getField("x_method_xml") +
                ""; // Need to make more general
        Map[] inParameters = (Map[])metric.getField("inParameters");
        Map[] outParameters = (Map[])metric.getField("outParameters");
        if (outParameters == null)
            outParameters = new Map[0];
        ResultSet rs = null;
        CallableStatement cstmt = null;
        boolean trans = false;
        StringBuffer xml = new StringBuffer(200);
        appendResultXmlHeader(xml, metric);
        try {
            // Parallel arrays indexed like outParameters: SQL type, p-order position and name of
            // each output.
            int[] arrOutParam = new int[outParameters.length];
            int[] arrOutParamPos = new int[outParameters.length];
            String[] arrOutParamName = new String[outParameters.length];
            StringBuffer outMeta = new StringBuffer();
            int i;
            // Output descriptors are rendered into outMeta, kept apart so the META block is added
            // only when outputs exist. The return value counts descriptors with mode OUT, and
            // arrOutParamPos receives each one's p-order.
            int nRet =
                    getAndAppendParamDesc(outMeta, outParameters, arrOutParam,
                                          arrOutParamName, arrOutParamPos);
            // The placeholder count is the number of OUT outputs plus all inputs. Example: one OUT
            // output, two inputs and x_method_xml pkg.proc give {call pkg.proc(?,?,?)}.
            strExec = "{" + strExec;
            if (inParameters != null)
                nRet += inParameters.length;
            strExec += storedProcArgStr(nRet) + "}";
            cstmt = conn.prepareCall(strExec);
            // Each output descriptor is registered at its p-order position with the type from
            // convertToSqlType.
            for (i = 0; i < arrOutParamPos.length; i++) {
                cstmt.registerOutParameter(arrOutParamPos[i], arrOutParam[i]);
            }
            for (i = 0; inParameters != null && i < inParameters.length; i++) {
                try {
                    // Inputs are bound at their p-order, not their array index. A missing p-order
                    // fails as a general error, and a non-numeric one as a number conversion
                    // problem.
                    nRet =
                            Integer.parseInt(inParameters[i].get("p-order").toString());
                    String type = (String)inParameters[i].get("p-type");
                    Logger.debug(CLASS_ID, "Setting parameter " + nRet +
                                 " of " + type + " to " +
                                 (inParameters[i].get("p-value") == null ?
                                  "'null'" :
                                  inParameters[i].get("p-value").toString()),
                                 null);

                    // A null value is bound as SQL NULL of the declared type. INT expects a Long,
                    // and DATE a java.util.Date bound as Timestamp. NUMBER, MONEY, BOOL and all
                    // other types are bound from their text.
                    if (inParameters[i].get("p-value") == null)
                        cstmt.setNull(nRet, convertToSqlType(type));
                    else if ("STRING".equals(type)) { // string
                        cstmt.setString(nRet,
                                        inParameters[i].get("p-value").toString());
                    } else if ("INT".equals(type)) { // integer
                        cstmt.setLong(nRet,
                                      ((Long)inParameters[i].get("p-value")).longValue());
                    } else if ("DATE".equals(type)) { // date - need to provide
                        // the bridging
                        cstmt.setTimestamp(nRet,
                                           new Timestamp(((Date)inParameters[i].get("p-value")).getTime()));
                    } else if ("NUMBER".equals(type) ||
                               "MONEY".equals(type)) {
                        cstmt.setString(nRet,
                                        inParameters[i].get("p-value").toString());
                    } else if ("BOOL".equals(type)) {
                        cstmt.setString(nRet,
                                        inParameters[i].get("p-value").toString());
                    } else {
                        cstmt.setString(nRet,
                                        inParameters[i].get("p-value").toString());
                    }
                } catch (NumberFormatException fe) {
                    throw new RunMetricException("Problem in converting a number for stored procedure parameters.");
                } catch (Exception e) {
                    Logger.error(CLASS_ID,
                                 "Problem in setting parameter, Metric: " +
                                 metric.getName(), null, LogReporter.CTGRY_INFOLET_RUN,
                                 metric.getId(), metric.getOriginator(),
                                 0);
                    throw new RunMetricException("Problem in setting parameter " +
                                                 i + '.', e);
                }
            }
            // execute returns true when the first result is a result set. The loop follows the
            // JDBC rule that results are exhausted only when getMoreResults is false and
            // getUpdateCount is -1, so update counts between result sets are stepped over. Each
            // result set becomes its own block from result2Xml.
            if (cstmt.execute()) {
                boolean hasResult = true;
                int upd = -1;
                while (hasResult || upd != -1) { // build result set
                    rs = cstmt.getResultSet();
                    if (rs != null) { // here we need to do reqular processing fo rs metrics

                        xml.append(MetricProducer.result2Xml(rs, date,
                                metric.getMaxResultRecords() >
                                0 ? metric.getMaxResultRecords() :
                                maxRowsAllowed, maxClobSize));
                        rs.close();
                        rs = null;
                    }
                    hasResult = cstmt.getMoreResults();
                    upd = cstmt.getUpdateCount();
                    // Fetches the next result set here, so a set still open when the loop ends is
                    // closed in finally.
                    rs = cstmt.getResultSet();
                }
            }
            // Output values are read only after all result sets and update counts, the order JDBC
            // advises for portable access to output parameters.
            if (arrOutParamPos.length > 0) {
                xml.append(outMeta);
                xml.append("<ROWDATA ORDER=\"1\">");
                for (i = 0; i < arrOutParamPos.length; i++) {
                    String name;
                    // Date and time outputs are formatted with FieldCoder.DATEDEFORMAT, CLOBs are
                    // read as text, and everything else comes through getString. wasNull turns SQL
                    // NULL into a null field.
                    if (arrOutParam[i] == Types.TIME ||
                        arrOutParam[i] == Types.TIMESTAMP ||
                        arrOutParam[i] == Types.DATE) {
                        Timestamp ts =
                                cstmt.getTimestamp(arrOutParamPos[i]);
                        if (cstmt.wasNull()) {
                            name = null;
                        } else {
                            synchronized (FieldCoder.DATEDEFORMAT) {
                                name =
                                        FieldCoder.DATEDEFORMAT.format(ts);
                            }
                        }
                    } else {
                        if (arrOutParam[i] == Types.CLOB) {
                            Clob clob =
                                    cstmt.getClob(arrOutParamPos[i]);
                            if (cstmt.wasNull() || clob == null) {
                                name = null;
                            } else {
                                // Reads in 12 KiB blocks and stops once maxClobSize characters are
                                // reached. The last block is appended whole, so the text can pass
                                // the limit by less than one block. With the default 4194304 and
                                // full reads, 341 blocks give 4190208 characters; one more gives
                                // 4202496 and ends the loop with a warning.
                                int sBlock = 12 * 1024;
                                long size = 0;
                                StringBuffer ctBuf =
                                        new StringBuffer(sBlock);
                                try {
                                    Reader ir =
                                            clob.getCharacterStream();
                                    char[] buffer = new char[sBlock];
                                    int charsRead = ir.read(buffer);
                                    while (charsRead > 0 &&
                                           size < maxClobSize) {
                                        ctBuf.append(buffer, 0, charsRead);
                                        size += charsRead;
                                        charsRead = ir.read(buffer);
                                    }
                                    if (size >= maxClobSize) {
                                        Logger.warning(CLASS_ID,
                                                       "Possible lost of data for CLOB value, Metric: " +
                                                       metric.getName(),
                                                       null);
                                    }
                                } catch (IOException ie) {
                                    // Rethrown as SQLException so the outer handler reports it to
                                    // the pool and the transaction is rolled back.
                                    throw new SQLException("IO exception at reading CLOB data " +
                                                           ie);
                                }
                                name = ctBuf.toString();
                                ctBuf = null;
                            }
                        } else {
                            name =
                                    cstmt.getString(arrOutParamPos[i]);
                            if (cstmt.wasNull())
                                name = null;
                        }
                    }
                    FieldCoder.encodeField(xml, name, arrOutParam[i]);
                    Logger.debug(CLASS_ID, "Getting parameter " +
                                 arrOutParamPos[i] + " of " +
                                 arrOutParam[i] + " as " + name, null);
                }
                xml.append("</ROWDATA></RESULT>");
            }
            // The commit comes only after all output has been read, and trans tells finally that
            // no rollback is needed.
            conn.commit();
            trans = true;
        } catch (SQLException e) {
            Controller.getConnectionPool().reportThrownException(conn, e);
            Logger.error(CLASS_ID,
                         "SQL exception in stored procedure " +
                         strExec + ", Metric: " + metric.getName(), e,
                         LogReporter.CTGRY_INFOLET_RUN, metric.getId(),
                         metric.getOriginator(), 0);
            throw new RunMetricException("SQL exception in stored procedure " +
                                         strExec + '.', e);
        } finally {
            if (trans == false) {
                try {
                    conn.rollback();
                } catch (SQLException rb) {
                    Controller.getConnectionPool().reportThrownException(conn,
                            rb);
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException re) {
                    Controller.getConnectionPool().reportThrownException(conn,
                            re);
                }
            }
            if (cstmt != null) {
                try {
                    cstmt.close();
                } catch (SQLException se) {
                    Controller.getConnectionPool().reportThrownException(conn,
                            se);
                }
            }
            // The connection returned here may be the default connection when the descriptor has
            // no URL.
            Controller.getConnectionPool().returnConnection(conn);
        }
        xml.append("</METRIC>");
        return xml.toString();
    }

    /**
     * Builds the parenthesized placeholder list for a call. Example: 3 gives (?,?,?), and 0 or a
     * negative count gives ().
     */
    String storedProcArgStr(int args) {
        String retVal = "(";
        if (args > 0) {
            retVal += "?";
            for (int i = 1; i < args; i++) {
                retVal += ",?";
            }
        }
        retVal += ")";
        return retVal;
    }

    /**
     * Produces the last modified time, the length or the parsed content of 
     * a file as the metric result.
     */
    protected void doFileMetric(NonSqlMetric metric,
                                Writer out) throws RunMetricException,
            IOException {
        Map[] outParameters = (Map[])metric.getField("outParameters");
        if (outParameters == null || outParameters.length == 0) {
            throw new RunMetricException("Result format has not been defined for non ResultSet result.");
        }
        String strResultType = (String)metric.getField("x_resulttype_xml");
        // The header and META block are written to out before the file is touched, so the content
        // streams rather than being buffered.
        writeResultXmlHeader(out, metric);

        int[] colTypes = new int[outParameters.length];
        String[] colNames = new String[outParameters.length];
        getAndWriteParamDesc(out, outParameters, colTypes, colNames, null);
        Map[] inParameters = (Map[])metric.getField("inParameters");
        RowFilter filter = createFilter(inParameters, outParameters);
        // LAST_MODIFIED and LENGTH need exactly one output column of the matching type: TIMESTAMP,
        // from DATE, or INTEGER, from INT. They also need an existing file. The single value still
        // passes through the row filter.
        if ("LAST_MODIFIED".equals(strResultType)) {
            if (colTypes.length != 1 || colTypes[0] != Types.TIMESTAMP) {
                throw new RunMetricException("Last modified result type is requested, but result type is incompatible.");
            }
            File input = new File((String)metric.getField("x_method_xml"));
            if (input.exists() == false) {
                Logger.error(CLASS_ID,
                             "Can not retrieve last modified, because the file " +
                             input + " doesn't exist., Metric: " +
                             metric.getName(), null, LogReporter.CTGRY_INFOLET_RUN,
                             metric.getId(), metric.getOriginator(),
                             0);
                throw new RunMetricException("Can not retrieve last modified, because the file " +
                                             input + " doesn't exist.");
            }
            filter.startRow();
            // File.lastModified gives milliseconds since the epoch, which the Date wraps directly.
            filter.append(new Date(input.lastModified()), colTypes[0]);
            if (filter.isAccepted()) {
                out.write(filter.getRow().toString());
            }
        } else if ("LENGTH".equals(strResultType)) {
            if (colTypes.length != 1 || colTypes[0] != Types.INTEGER) {
                throw new RunMetricException("Content length result type is requested, but result type is incompatible.");
            }
            File input = new File((String)metric.getField("x_method_xml"));
            if (input.exists() == false) {
                Logger.error(CLASS_ID,
                             "Can not retrieve length, because the file " +
                             input + " doesn't exist, Metric: " +
                             metric.getName(), null, LogReporter.CTGRY_INFOLET_RUN,
                             metric.getId(), metric.getOriginator(),
                             0);
                throw new RunMetricException("Can not retrieve length, because the file " +
                                             input + " doesn't exist.");
            }
            filter.startRow();
            // The length in bytes is passed as text, which is how the filter receives values for
            // non-date columns.
            filter.append(String.valueOf(input.length()), colTypes[0]);
            if (filter.isAccepted()) {
                out.write(filter.getRow().toString());
            }
        } else {
            try {
                // The charset is looked up on this runner's properties, then on the Controller's,
                // and defaults to iso-8859-1.
                String prop = this.properties.getProperty("CHARACTER_SET");
                if (prop == null) {
                    prop = Controller.getProperties().getProperty("CHARACTER_SET");
                    if (prop == null) {
                        prop = "iso-8859-1";
                    }
                }
                BufferedReader result =
                        new BufferedReader(new InputStreamReader(new FileInputStream((String)metric.getField("x_method_xml")),
                        prop));
                try {
                    processStreamOut(out, result, strResultType, colTypes,
                                     colNames, filter,
                                     metric.getMaxResultRecords() > 0 ?
                                     metric.getMaxResultRecords() : maxRowsAllowed);
                } finally {
                    result.close();
                }
            } catch (IOException io) {
                Logger.error(CLASS_ID,
                             "Exception in getting input stream, Metric: " +
                             metric.getName(), null, LogReporter.CTGRY_INFOLET_RUN,
                             metric.getId(), metric.getOriginator(),
                             0);
                throw new RunMetricException("Exception in getting input stream.",
                                             io);
            }
        }
        out.write("</RESULT>");
        out.write("</METRIC>");
    }

    /**
     * Runs a shell command on a remote host over telnet and parses the text it prints into rows.
     * The session runs on a daemon thread that builds the whole reply in result. The caller waits
     * up to TELNETTIMEOUT milliseconds, 300000 (five minutes) by default, and on timeout tears the
     * session down and throws. Errors inside the session do not throw; they replace result with an
     * exceptionToXml document, which is returned as the reply.
     */
    String doScriptMetric(NonSqlMetric metric) throws RunMetricException {
        Map[] outParameters = (Map[])metric.getField("outParameters");
        if (outParameters == null || outParameters.length == 0) {
            throw new RunMetricException("Result format was not defined for non ResultSet result.");
        }
        StringBuffer result = new StringBuffer(200);
        appendResultXmlHeader(result, metric);

        int[] colTypes = new int[outParameters.length];
        String[] colNames = new String[outParameters.length];
        getAndAppendParamDesc(result, outParameters, colTypes, colNames);

        // Need to extract login credentials
        String[] authentication = new String[2];
        // User and password come from x_credentials_xml in plain Basic or Encrypted form, without
        // Base64 decoding.
        parseCredentials(false,
                         (String)metric.getField("x_credentials_xml"),
                         authentication);

        // x_host_xml is either host or host;port. The port defaults to 23, and an unparsable port
        // keeps 23. Example: db1;2323 gives host db1 and port 2323.
        String tmpHostName = (String)metric.getField("x_host_xml");
        int nPort = 23;
        int nbr = tmpHostName.indexOf(';');
        if (nbr > 0) {
            try {
                nPort = Integer.parseInt(tmpHostName.substring(nbr + 1));
            } catch (Exception e) {
            }
            tmpHostName = tmpHostName.substring(0, nbr);
        }
        String STR_RESULT_TYPE = (String)metric.getField("x_resulttype_xml");
        String strCmd = (String)metric.getField("x_method_xml");
        String strDir = (String)metric.getField("x_directory_xml");
        // A non-empty directory gets a trailing slash so it can prefix the command. Example:
        // /opt/bin with run.sh gives /opt/bin/run.sh.
        if (strDir != null) {
            if (strDir.length() > 0 && strDir.charAt(strDir.length() - 1) != '/')
                strDir += '/';
        } else
            strDir = "";
        Map[] inParametres = (Map[])metric.getField("inParameters");
        // Any x_platform_xml value other than "20" sets isUnixTarget. The flag chooses the quoting
        // style and the prompt property, and decides whether PROMPT $G is sent.
        boolean isUnixTarget =
                !"20".equals(metric.getField("x_platform_xml"));
        // COMMAND mode appends one name=value word per input, each passed through
        // quoteAndTrimAsNeeded. Example: cmd with inputs a=1 and b=2 gives cmd a=1 b=2 when no
        // quoting is needed. Dates use CSV_DATE_FORMAT.
        if ("COMMAND".equals(metric.getField("executable.parameters.method"))) {
            for (int i = 0; inParametres != null && i < inParametres.length;
                 i++) {
                Object oVal = inParametres[i].get("p-value");
                synchronized (CSV_DATE_FORMAT) {
                    strCmd +=
                            " " + AroundString.quoteAndTrimAsNeeded((inParametres[i].get("p-name") +
                            "") + '=' +
                            ("DATE".equals((String)inParametres[i].get("p-type")) &&
                             oVal != null && oVal instanceof Date ?
                             CSV_DATE_FORMAT.format((Date)oVal) : oVal),
                            isUnixTarget);
                }
            }
        } else {
            if (!"POSITIONAL".equals(metric.getField("executable.parameters.method")))
                ;
            // Otherwise values are appended positionally in descriptor order, with dates formatted
            // by CSV_DATE_FORMAT. A null value reaches the quoting routine as null.
            if (inParametres != null && inParametres.length > 0) {
                Object[] cmdList = new Object[inParametres.length];
                String sVal = null;
                for (int i = 0; i < inParametres.length; i++) {
                    int order = i;
                    sVal = (String)inParametres[i].get("p-type");
                    Object oVal = inParametres[i].get("p-value");
                    if (order >= 0 && order < cmdList.length) {
                        // Convert obj val to str value
                        if ("DATE".equals(sVal) && oVal != null &&
                            oVal instanceof Date) {
                            synchronized (CSV_DATE_FORMAT) {
                                cmdList[order] =
                                        CSV_DATE_FORMAT.format((Date)oVal);
                            }
                        } else {
                            cmdList[order] = oVal;
                        }
                    } else {
                        Logger.warning(CLASS_ID,
                                       "Parameter index value " + order +
                                       " is out Of bounds " +
                                       cmdList.length + " for parameter " +
                                       oVal, null);
                    }
                }
                for (int i = 0; inParametres != null &&
                                i < inParametres.length; i++) {
                    strCmd +=
                            " " + (AroundString.quoteAndTrimAsNeeded(cmdList[i] !=
                                                                     null ?
                                                                     cmdList[i].
                                                                     toString() :
                                                                     (String)null,
                                                                     isUnixTarget)
                                   );
                }
            }
        }
        String send = null;
        RowFilter filter = createFilter(inParametres, outParameters);
        // Values used by the anonymous Runnable are copied into final locals, as the inner class
        // requires.
        final String strCommand = strCmd;

        final TelnetWrapper telnet = new TelnetWrapper();
        final String strExec = strDir + strCommand;
        final int tPort = nPort;
        final String tHost = tmpHostName;
        final String user = authentication[0];
        final String password = authentication[1];
        String prompt1 = null;
        String prompt2 = null;
        // LOGINPATTERN and PASSWDPATTERN replace the wrapper's login and password patterns. The
        // shell prompt defaults to $ for Unix targets and to > otherwise. Other targets are also
        // sent PROMPT $G after login, the command that sets the prompt to >.
        if (properties != null) {
            String val = properties.getProperty("LOGINPATTERN");
            if (val != null)
                telnet.setLoginPattern(val);
            val = properties.getProperty("PASSWDPATTERN");
            if (val != null)
                telnet.setPasswordPattern(val);
            prompt1 = isUnixTarget ?
                      properties.getProperty("TELNETPROMPT", "$") :
                      properties.getProperty("WIN32_TELNETPROMPT", ">");
            prompt2 = "PROMPT $G";
        }
        final String prompt = prompt1;
        final String send1 = prompt2;
        Thread runner =
                new Thread(new Runnable() {
            static final String CLASS_ID = "MetricRunner:TelnetInner";

            public void run() {
                try {
                    // Login is confirmed by waiting for either the prompt or the text Login
                    // incorrect. A null reply also counts as failure and ends the session through
                    // the catch below.
                    telnet.connect(tHost, tPort, isUnixTarget);
                    telnet.login(user, password);
                    telnet.setPrompt(prompt);
                    String res =
                            telnet.waitfor(new String[] { prompt,
                                           "Login incorrect" },
                                           4096);
                    if (res == null || res.indexOf("Login incorrect") >= 0) {
                        throw new IOException("Incorrect login info " + user);
                    } else {
                        Logger.debug(CLASS_ID, "Logged in as " + user + '.',
                                     null);
                    }

                    if (!isUnixTarget) {
                        telnet.send(send1);
                    }
                    // Sends the directory-prefixed command and captures the reply, passing
                    // maxShellScripOutSize to the wrapper.
                    res =
                            telnet.send((strExec + (send != null ?
                                                    telnet.getCommandTerminator() +
                                                    send :
                                                    "")),
                                        maxShellScripOutSize, true);
                    // With the default $ prompt the threshold is negative, so only a null reply is
                    // turned into empty output.
                    if (res == null || res.length() <= prompt.length() - 3) { 
                        Logger.warning(CLASS_ID, "Shell command returned " +
                                       res +
                                       ", empty return assumed.", null);
                        res = "";
                    } else {
                        // Cuts the echoed command and the trailing prompt out of the reply.
                        // Example: reply ls -l CRLF file1 CRLF $ and a space, prompt $, strExec ls
                        // -l. Then start is 0 + 5 + 2 = 7, the prompt is found at 14, and file1
                        // CRLF remains. When no prompt lies after start, everything up to the end
                        // is kept.
                        int nbr =
                                res.indexOf(prompt, res.length() - prompt.length() - 3);
                        int start = res.indexOf(strExec);
                        if (start < 0) {
                            start = 0;
                        } else {
                            start +=
                                    strExec.length()
                                    + 2; // possible ; and parameter separator
                        }
                        if (nbr < 0 || nbr <= start) {
                            nbr = res.length();
                        }
                        res = res.substring(start, nbr);
                    }
                    // The remote output goes through the same row parsing as local executable
                    // output.
                    BufferedReader rs = new BufferedReader(new StringReader(res));
                    processStreamOut(result, rs, STR_RESULT_TYPE, colTypes,
                                     colNames, filter,
                                     metric.getMaxResultRecords() > 0 ?
                                     metric.getMaxResultRecords() :
                                     maxRowsAllowed);
                    result.append("</RESULT>");
                    result.append("</METRIC>");
                    // exit ends the remote shell before the connection is closed in finally.
                    telnet.send("exit");
                    Logger.debug(CLASS_ID, "Done.", null);
                } catch (Throwable io) {
                    // ThreadDeath comes from the stop call after a timeout. It is rethrown so the
                    // thread ends instead of writing an error reply.
                    if (io instanceof ThreadDeath) {
                        throw (ThreadDeath)io;
                    }
                    // The partial reply is discarded, and the exception document becomes the whole
                    // result.
                    result.setLength(0);
                    result.append(MetricRunner.exceptionToXml(0,
                            io.toString(), io, metric.getName(),
                            (int)metric.getId(), dtdUrl));
                    Logger.error(CLASS_ID,
                                 telnet.getId() +
                                 ": Exception in shell script infolet., Metric: " +
                                 metric.getName(), io, LogReporter.CTGRY_INFOLET_RUN,
                                 metric.getId(), metric.getOriginator(),
                                 0);
                } finally {
                    // Disconnect runs on every path, so the remote session is not left open.
                    try {
                        telnet.disconnect();
                    } catch (IOException io) {
                        Logger.error(CLASS_ID, "Exception " + io +
                                     " at telnet disconnection.", null,
                                     LogReporter.CTGRY_INFOLET_RUN,
                                     metric.getId(), metric.getOriginator(),
                                     0);
                    }
                }
            }
        }, "Telnet thread");
        // A daemon thread cannot keep the VM alive if the session hangs.
        runner.setDaemon(true);
        runner.start();
        // Wait limit in milliseconds. TELNETTIMEOUT overrides it, and a non-numeric value keeps
        // the default.
        int iPeriod = 300 * 1000; // 5min Default 
        try {
            iPeriod =
                    Integer.parseInt(properties.getProperty("TELNETTIMEOUT",
                    "" + iPeriod));
        } catch (Exception ex) {
        }
        try {
            runner.join(iPeriod);
        } catch (InterruptedException e) {
            Logger.warning(CLASS_ID, "Join to telnet thread.", e);
        }
        // A thread still alive after the wait means a timeout. The connection is closed first to
        // break blocking I/O, then the thread is interrupted and stopped before the timeout is
        // reported.
        if (runner.isAlive()) {
            try {
                if (telnet.isConnected()) {
                    telnet.disconnect();
                }
            } catch (IOException e) {
                Logger.error(CLASS_ID, "Disconnecting telnet.", e);
            }
            runner.interrupt();
            runner.stop();
            throw new RunMetricException("Timeout " + (iPeriod / 1000) +
                                         "s reached for this shell script infolet execution.");
        }
        return result.toString();
    }

    /**
     * Executes a protocol request like HTTP/HTTPS, interprets result and 
     * make payload ready or returns the calculated value. 
     */
    String doProtocolMetric(NonSqlMetric metric) throws RunMetricException {
        Map[] outParameters = (Map[])metric.getField("outParameters");
        if (outParameters == null || outParameters.length == 0) {
            throw new RunMetricException("Result format was not defined for non ResultSet result.");
        }
        StringBuffer result = new StringBuffer(200);
        appendResultXmlHeader(result, metric);

        int[] colTypes = new int[outParameters.length];
        String[] colNames = new String[outParameters.length];
        getAndAppendParamDesc(result, outParameters, colTypes, colNames);

        // x_method_xml holds the request URL, to which the query string is added for non-POST
        // requests.
        String url = (String)metric.getField("x_method_xml");
        String STR_RESULT_TYPE = (String)metric.getField("x_resulttype_xml");
        boolean bPost =
                "POST".equalsIgnoreCase((String)metric.getField("x_http_method_xml"));
        String[][] requestHeader =
                (String[][])metric.getField("x_header_xml");
        // Need to extract login credentials
        String strCredentials =
                (String)metric.getField("x_credentials_xml");
        // Form post string
        String postData = "";
        Map[] inParametres = (Map[])metric.getField("inParameters");
        // Each input with a non-null value becomes a URL-encoded name=value pair followed by &.
        // Example: inputs a=1 and b=2 give a=1&b=2&, trailing & included. DATE inputs holding a
        // Date are formatted with CSV_DATE_FORMAT first.
        for (int i = 0; inParametres != null && i < inParametres.length; i++) {
            Object oVal = inParametres[i].get("p-value");
            if (oVal != null) {
                // name starts with the pairs collected so far, so postData grows by one pair per
                // parameter.
                String name =
                        postData + HttpUtils.urlEncode((String)inParametres[i].
                        get("p-name"));
                String line = name + "=";
                Object oRawParam = inParametres[i].get("p-type");
                if (oRawParam != null && "DATE".equals(oRawParam.toString())) {
                    if (oVal instanceof Date) {
                        synchronized (CSV_DATE_FORMAT) {
                            line =
                                    line + HttpUtils.urlEncode(CSV_DATE_FORMAT.format((Date)
                                    oVal));
                        }
                    } else {
                        line =
                                line + HttpUtils.urlEncode(oVal.toString());
                    }
                } else {
                    line += HttpUtils.urlEncode(oVal.toString());
                }
                postData = line + "&";
            }
        }
        if (!bPost) {
            url += '?' + postData;
        }

        String proxy = (String)metric.getField("x_proxy_host_xml");
        // A host:port proxy value sets JVM-wide system properties. They stay set after this call
        // and apply to later connections in the whole process that read them. A value with no
        // colon after its first character is ignored.
        if (proxy != null && proxy.length() > 0) {
            int nbr = proxy.indexOf(':');
            if (nbr > 0) {
                System.getProperties().put("proxySet", "true");
                System.getProperties().put("proxyHost",
                                           proxy.substring(0, nbr));
                System.getProperties().put("proxyPort",
                                           proxy.substring(nbr + 1));
            }
        }

        // The filter is created before the request, so an unusable descriptor fails before any
        // network traffic.
        RowFilter filter = createFilter(inParametres, outParameters);
        try {
            URL ref = new URL(url);
            HttpURLConnection connection =
                    (HttpURLConnection)ref.openConnection();
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            connection.setRequestProperty("User-Agent",
                                          "Sampleware Enterprise Compliance Platform 3.7.0.1101.125 : 2007/02/09 07:29:00 ");
            // The raw x_credentials_xml text is sent in a header named Credentials, unlike the
            // parsed form used for database and telnet logins.
            if (strCredentials != null && strCredentials.length() > 0) {
                connection.setRequestProperty("Credentials",
                                              strCredentials);
            }
            // Extra request headers come as name and value pairs from x_header_xml, applied in
            // array order.
            for (int i = 0; requestHeader != null && i < requestHeader.length;
                 i++) {
                connection.setRequestProperty(requestHeader[i][0],
                                              requestHeader[i][1]);
            }
            PrintWriter dos = null;
            // POST sends the pairs as the request body. PrintWriter does not throw on I/O errors,
            // so checkError is the only signal, and here it only logs.
            if (bPost) {
                connection.setDoOutput(true);
                dos =
                        new PrintWriter(connection.getOutputStream());
                dos.print(postData);
                if (dos.checkError()) {
                    Logger.error(CLASS_ID,
                                 "Errors happened at sending post data " +
                                 postData + ". Metric: " +
                                 metric.getName(), null, LogReporter.CTGRY_INFOLET_RUN,
                                 metric.getId(), metric.getOriginator(),
                                 0);
                }
                dos.close();
            }
            int responseCode = connection.getResponseCode();
            // Any status other than 200 fails the metric and is logged with the request URL.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Logger.error(CLASS_ID,
                             "Error server response code " + responseCode +
                             " for request " + url + ", Metric: " +
                             metric.getName(), null, LogReporter.CTGRY_INFOLET_RUN,
                             metric.getId(), metric.getOriginator(),
                             0);
                throw new RunMetricException("Error server response code " +
                                             responseCode +
                                             " for request " + url);
            }
            if ("LAST_MODIFIED".equals(STR_RESULT_TYPE)) {
                if (colTypes.length != 1 ||
                    colTypes[0] != Types.TIMESTAMP) {
                    throw new RunMetricException("Last modified result type is requested, but result type is incompatible.");
                }
                // getLastModified returns 0 when the response has no Last-Modified header, which
                // is refused here.
                long lastModified = connection.getLastModified();
                if (lastModified == 0) {
                    throw new RunMetricException("Cannot retrieve 'last modified', because the server didn't provide this information.");
                }
                filter.startRow();
                filter.append(new Date(lastModified), colTypes[0]);
                if (filter.isAccepted()) {
                    result.append(filter.getRow());
                }
            } else if ("LENGTH".equals(STR_RESULT_TYPE)) {
                if (colTypes.length != 1 || colTypes[0] != Types.INTEGER) {
                    throw new RunMetricException("Content length result type is requested, but result type is incompatible.");
                }
                filter.startRow();
                // getContentLength returns -1 when the length is unknown, and that value is passed
                // on unchanged.
                filter.append(String.valueOf(connection.getContentLength()),
                              colTypes[0]);
                if (filter.isAccepted()) {
                    result.append(filter.getRow());
                }
            } else {
                InputStream is = connection.getInputStream();
                // The body is decoded with the platform default charset. Both reader and stream
                // are closed even when parsing fails.
                BufferedReader rs =
                        new BufferedReader(new InputStreamReader(is));
                try {
                    processStreamOut(result, rs, STR_RESULT_TYPE, colTypes,
                                     colNames, filter,
                                     metric.getMaxResultRecords() > 0 ?
                                     metric.getMaxResultRecords() : maxRowsAllowed);
                } finally {
                    is.close();
                    rs.close();
                }
            }
            result.append("</RESULT>");
        } catch (RunMetricException e) {
            throw e;
        } catch (Throwable e) {
            Logger.error(CLASS_ID,
                         "Exception in protocol metric " + url +
                         ". Metric: " + metric.getName(), e,
                         LogReporter.CTGRY_INFOLET_RUN, metric.getId(),
                         metric.getOriginator(), 0);
            throw new RunMetricException("Exception in protocol metric " +
                                         url + '.', e);
        }
        result.append("</METRIC>");
        return result.toString();
    }

    /**
     * Splits delimited text into cells, either from an in-memory string (nextTokenS) or from a
     * reader (nextTokenR). The reader path tracks line ends in eol and eof, so appendCsvRow can
     * read one record's cells and advanceToNextLine can then move to the next record. Cells may be
     * quoted with double or single quotes, and a doubled quote inside a quoted cell stands for one
     * quote character.
     */
    static class CsvTokenizer {
        /**
         * Next index into chars, used only by the string path.
         */
        int pos;
        String delims;
        boolean trim;
        protected BufferedReader reader;
        char[] chars;
        private boolean eof;
        /**
         * Set when the last reader token ended at a line break. The next nextTokenR first skips
         * all break characters.
         */
        private boolean eol;
        int fixedWidth;
        /**
         * True when the last reader token ended at a delimiter, so another cell, possibly empty,
         * follows on the same line.
         */
        boolean sawAdlim = false;

        CsvTokenizer(String text) {
            this(text, null, ",", true, 0);
        }

        CsvTokenizer(BufferedReader reader) {
            this(null, reader, ",", true, 0);
        }

        /**
         * Exactly one of text and reader is expected. Text enables nextTokenS, and the reader
         * enables nextTokenR and the look-ahead methods.
         */
        CsvTokenizer(String text, BufferedReader reader, String delims,
                     boolean tirm, int fixedWidth) {
            if (text != null)
                this.chars = text.toCharArray();
            this.delims = delims;
            this.trim = tirm;
            this.fixedWidth = fixedWidth;
            this.reader = reader;
        }

        /**
         * Peeks at the reader without consuming cell text. A pending delimiter means a cell
         * follows. A line break is left unread and gives false. Other whitespace is consumed and
         * skipped. Any other character is pushed back with reset and gives true. mark(2) covers
         * the single character read before each reset.
         */
        public boolean hasMoreTokens() throws RunMetricException { // only end in some cases depending on tokenizing mode
            if (eol)
                return false;
            if (sawAdlim)
                return true;
            int ch = 0;
            try {
                do {
                    reader.mark(2);
                    ch = reader.read();
                    if (Character.isWhitespace((char)ch)) {
                        if (ch == '\r' || ch == '\n') {
                            reader.reset();
                            return false;
                        }
                    } else {
                        reader.reset();
                        return true;
                    }
                } while (ch >= 0);
            } catch (Exception e) {
                throw new RunMetricException("Error in processing input file stream: " +
                                             e.getMessage());
            }
            return (ch >= 0) ? true : false;
        }

        /**
         * Chooses the source given at construction. An IOException from the reader surfaces as
         * NoSuchElementException, with the cause in the message.
         */
        public String nextToken(String delims) {
            String token = null;
            if (chars != null)
                token = nextTokenS(delims);
            else if (reader != null) {
                try {
                    token = nextTokenR(delims);
                } catch (IOException ie) {
                    throw new NoSuchElementException("IO error in reading next token." +
                                                     ie);
                }
            } else {
                throw new IllegalArgumentException("The CSV tokenizer was initialized not properly, both token sources are undefined.");
            }
            return token;
        }

        /**
         * Returns next token from a buffered reader
         * @return token value as a string, empty string if end of file or 
         * end of line. 
         * Note, this method scans through a new line.
         */
        public String nextTokenR(String delims) throws IOException { // scan the "" Cell case and one delimiter following
            sawAdlim = false;
            if (eof)
                throw new NoSuchElementException();
            int ch = 0;
            StringBuffer word = new StringBuffer(20);
            StringBuffer spaces = trim ? new StringBuffer(20) : null;
            // After a line end, all consecutive CR and LF characters are skipped first, so blank
            // lines produce no tokens.
            if (eol) { // CR (13) or \n - line end
                do {
                    ch = reader.read();
                } while (ch >= 0 && (ch == '\r' || ch == '\n'));
            } else
                ch = reader.read();

            if (ch < 0) {
                eof = true;
                return "";
            }
            eol = false;
            char dlm = (char)ch;
            // When trimming, leading blanks are skipped, but never past a line break.
            if (trim && Character.isWhitespace(dlm) && dlm != '\r' &&
                dlm != '\n') { // Trim as needed
                do {
                    ch = reader.read();
                } while (ch >= 0 && Character.isWhitespace((char)ch) &&
                         ch != '\r' && ch != '\n');
            }
            if (ch < 0) {
                eof = true;
                return "";
            }
            dlm = (char)ch;
            char qt = 0;
            // The first character decides the cell kind. A quote opens a quoted cell, a delimiter
            // or line break means an empty cell, and anything else starts a plain cell.
            if (dlm == '"' || dlm == '\'') // Start of quoted token
                qt = dlm;
            else if (delims.indexOf(dlm) >= 0 || dlm == '\r' || dlm == '\n') {
                eol = (dlm == '\r' || dlm == '\n');
                return "";
            } else {
                word.append(dlm); // is start of normal token
            }
            dlm = 0;

            // Trace for a,"b""c",d followed by LF. The first call returns a at the comma. The
            // second sees the quote and reads b. The next quote may close the cell and sets
            // escaped; the doubled quote then appends one quote. c follows, the closing quote sets
            // escaped, and the comma ends the cell as b"c. The third call returns d and sets eol
            // at LF.
            boolean escaped = false;
            while ((ch = reader.read()) >= 0) {
                char cn = (char)ch;
                if (cn == qt) { // Taking quote needed here
                    if (escaped) { // This quote was doubled
                        escaped = false;
                        word.append(cn);
                    } else {
                        escaped = true; // Ready for possible 2 quotes
                        dlm = cn;
                    }
                } else if (delims.indexOf(cn) >= 0 || cn == '\r' || cn == '\n') { // Got end of line
                    if (delims.indexOf(cn) >= 0) {
                        sawAdlim = true;
                    }
                    // A delimiter or line break ends the cell only outside quotes or right after a
                    // closing quote. Inside quotes it is kept as text, so a quoted cell may span
                    // lines.
                    if (qt == 0 || (qt != 0 && escaped)) {
                        // The delimiter must follow, set flag
                        eol = (cn == '\r' || cn == '\n');
                        return word.toString();
                    } else {
                        word.append(cn);
                    }
                } else { // This is a token char string
                    if (qt != 0) { // Just take it
                        word.append(cn);
                        continue;
                    }
                    // When trimming, inner blanks are held back in spaces and added only when
                    // another non-blank follows, so trailing blanks of an unquoted cell are
                    // dropped.
                    if (Character.isWhitespace(cn)) { // Special processing for space
                        if (trim)
                            spaces.append(cn);
                        else
                            word.append(cn);
                        continue;
                    }
                    if (trim) { // Flush beginning or inside spaces according to rules
                        word.append(spaces);
                        spaces.setLength(0);
                    }
                    word.append(cn);
                }
            }
            // Reached at end of input, where the text read so far is the last cell.
            return word.toString(); // Return last token
        }

        /**
         * String path: returns cells one by one from chars, stripping one level of quotes and
         * turning doubled quotes into single ones. After the final cell, one empty token marks the
         * end, and any further call throws NoSuchElementException. Example: x,"y""z" gives x, then
         * y"z, then an empty string.
         */
        public String nextTokenS(String delims) { // scan the "" Cell case and one delimiter following
            if (eol)
                throw new NoSuchElementException();
            if (pos >= chars.length) {
                eol = true;
                return "";
            }
            int nStrt = pos;
            if (trim)
                while (nStrt < chars.length &&
                       Character.isWhitespace(chars[nStrt]))
                    nStrt++;
            char ch = 0;
            boolean escaped = false;
            Vector poss = new Vector();
            if (chars[nStrt] == '"' || chars[nStrt] == '\'') {
                ch = chars[nStrt++]; // posiition need to be set also
            }
            pos = nStrt; // set start pos one more time, could be skipped qoute
            while (pos < chars.length) {
                if (ch != 0) {
                    if (chars[pos] == ch) {
                        // A quote followed by the same quote is an escaped quote: its offset
                        // inside the cell goes into poss and the pair is skipped. A single quote
                        // closes the cell. In y""z the offset recorded is 1.
                        if (pos < chars.length - 1 &&
                            chars[pos + 1] == ch) { // this quote is doubled 
                            poss.add(pos - nStrt + "");
                            pos++;
                            escaped = true;
                        } else
                            break;
                    }
                } else {
                    if (delims.indexOf(chars[pos]) >= 0)
                        break;
                }
                pos++; // increase pos ready for scan for other word
            }
            int nEnd = pos;
            // pos moves past the closing quote, if there is one, and then past one delimiter
            // character.
            if (ch != 0 && chars[pos] == ch)
                pos++; // skip closing quote
            pos++; // skip delimeter
            String word = new String(this.chars, nStrt, nEnd - nStrt);
            if (escaped) { // Strip extra quotes
                StringBuffer temp = new StringBuffer(word);
                // Deletions run from the highest offset down, so the earlier offsets stay valid.
                for (int i = poss.size() - 1; i >= 0; i--)
                    temp.deleteCharAt(Integer.parseInt((String)poss.elementAt(i)));
                word = temp.toString();
            }
            return word; // Return scanned word
        }

        public String nextToken() {
            return nextToken(delims);
        }

        /**
         * Pushes closer to the begin of the next line. If trailing blanks are present 
         * after a line end then the beginning (that is a position after the line end 
         * and blanks up to the next non-blank) of the next line is found.  
         */
        public boolean advanceToNextLine() {
            // Returns false when the input is exhausted or cannot be read, setting eol and eof so
            // later reads stop. Otherwise it returns true with both flags cleared.
            sawAdlim = false;
            int ch = -1;
            if (reader != null) {
                try {
                    do {
                        // If the last token did not end the line, the rest of the line is
                        // discarded, so cells beyond the declared columns are ignored.
                        if (!eol) { // skipping current line
                            while ((ch = reader.read()) >= 0) {
                                if (ch == '\r' || ch == '\n')
                                    break;
                            }
                        }
                        // Lines made only of CR or LF are skipped, and the first other character
                        // is pushed back for the next token.
                        do { // See ahead for next non-blank
                            reader.mark(2);
                            ch = reader.read();
                        } while (ch >= 0 && (ch == '\r' || ch == '\n'));

                        if (ch >= 0) // got chara ready for token
                            reader.reset();
                        // The outer loop repeats while hasMoreTokens finds no cell on the new
                        // line, for example a line holding only blanks.
                        eol = false; // go to the next non-blank if it is in the next line

                    } while (!hasMoreTokens());
                } catch (Exception e) {

                    Logger.error(CLASS_ID, "Error reading stream", e);
                    eof = true;
                    eol = true;
                    return false;
                }
            }
            if (ch >= 0) {
                eol = false;
                eof = false;
                return true;
            } else {
                eol = true;
                eof = true;
                return false;
            }
        }
    }

    /**
     * Parses a text stream into ROWDATA rows appended to result, according to resultType. CSV
     * gives one record per line with cells per column. LINE gives one row per non-empty line,
     * using the first column. PAIR builds rows from name=value pairs, RAW makes the whole text one
     * value, and MS_XML extracts the payload with PayloadExtractor. CSV and LINE throw once
     * maxRecords is exceeded.
     */
    public static void processStreamOut(StringBuffer result,
                                        BufferedReader in, String resultType,
                                        int[] colTypes, String[] colNames,
                                        RowFilter filter,
                                        long maxRecords) throws
            RunMetricException {
        String temp;
        try {
            int count = 0;
            if ("CSV".equals(resultType)) {
                // appendCsvRow runs before the count check. With maxRecords 2 and three lines, all
                // three rows are appended, the loop ends with count 2 and the exception is thrown.
                // With exactly two lines, the second call returns false and count stays 1.
                while (appendCsvRow(result, in, colTypes, filter) &&
                       count < maxRecords) { // here no check on quote ending needed because 
                    // this algorithm does not assume next record according to the 
                    // number of quates, but by the number of delimiters using tokenizer
                    count++;
                }
                if (count >= maxRecords) {
                    throw new RunMetricException("Result set contains more than " +
                                                 maxRecords +
                                                 " and will be discarded.");
                }
            } else if ("MS_XML".equals(resultType)) {
                ByteArrayOutputStream buff =
                        new ByteArrayOutputStream(1024);
                try {
                    String encoding = "iso-8859-1";
                    // The payload is written as iso-8859-1 bytes and decoded with the same
                    // charset, so each byte maps to exactly one character.
                    PayloadExtractor.extractInfoletResult(in, buff, encoding);
                    result.append(buff.toString(encoding));
                } catch (Exception e) {
                    throw new RunMetricException("Exception in extracting payload from MS XML data.",
                                                 e);
                } finally {
                    buff.close();
                }
            } else if ("PAIR".equals(resultType)) {
                appendPairRow(result, in, colTypes, colNames, filter);
            } else if ("LINE".equals(resultType)) {
                while ((temp = in.readLine()) != null) {
                    // Every line counts toward the limit, including empty ones that add no row.
                    // Example: maxRecords 2 throws on the third line.
                    if (count++ >= maxRecords) {
                        throw new RunMetricException("Result set contains more than " +
                                                     maxRecords +
                                                     " and will be discarded.");
                    }
                    if (temp.length() > 0)
                        appendLineRow(result, temp, colTypes, filter);
                }
            } else if ("RAW".equals(resultType)) {
                StringBuffer buff = new StringBuffer(200);
                int ch;
                while ((ch = in.read()) >= 0) {
                    buff.append((char)ch);
                }
                // The whole stream, line breaks included, becomes one value in the first column.
                appendLineRow(result, buff.toString(), colTypes, filter);
            } else {
                throw new RunMetricException("Unsupported result type " +
                                             resultType + ".");
            }
        } catch (IOException io) {
            throw new RunMetricException("Exception in getting result back for stream producing matric.",
                                         io);
        }
    }

    /**
     * Reads one CSV record into at most colTypes.length cells, filtering cell by cell, and appends
     * the row if the filter accepted it. Returns whether another record follows. A new tokenizer
     * is made per record, but it shares the reader, so the position carries over. Reading stops at
     * the first rejection or when the line has no more cells; missing columns are then absent from
     * the row.
     */
    static boolean appendCsvRow(StringBuffer xml, BufferedReader in,
                                int[] colTypes,
                                RowFilter filter) throws RunMetricException {
        filter.startRow();
        CsvTokenizer st = new CsvTokenizer(in);
        for (int colesses = 0;
             colesses < colTypes.length && st.hasMoreTokens(); colesses++) { // Quote handled by tokenizer
            if (colTypes[colesses] != Types.TIMESTAMP) {
                filter.append(st.nextToken(), colTypes[colesses]);
            } else {
                // Timestamp cells are completed before parsing. 03/15/07 becomes 03/15/07
                // 00:00:00. In 03/15/07 14:05, no colon lies at or before the space, so :00 is
                // appended, giving 03/15/07 14:05:00.
                String temp = st.nextToken().trim();
                int nspce = temp.indexOf(' ');
                if (nspce < 0) // no time portion or no hour:min
                    temp = temp + " 00:00:00";
                else if (temp.lastIndexOf(':', nspce) <=
                         3) // no seconds, assume that hour : min present
                    temp = temp + ":00";
                try {
                    synchronized (MetricRunner.CSV_DATE_FORMAT) {
                        filter.append(temp.length() > 0 ?
                                      MetricRunner.CSV_DATE_FORMAT.parse(temp) :
                                      null,
                                      colTypes[colesses]);
                    }
                } catch (ParseException pe) {
                    throw new RunMetricException("CSV date type field '" +
                                                 temp +
                                                 "' cannot be parsed using pattern " +
                                                 MetricRunner.CSV_DATE_FORMAT.toPattern() +
                                                 '.');
                } catch (Exception e) {
                    throw new RunMetricException("Exception in setting date field '" +
                                                 temp +
                                                 "'.", e);
                }
            }
            // A rejected cell ends the record early, and advanceToNextLine then skips the rest of
            // the line.
            if (!filter.isAccepted()) {
                break;
            }
        }
        if (filter.isAccepted()) {
            xml.append(filter.getRow());
        }
        // Need to scan through and put pointer to the next Line
        return st.advanceToNextLine();
    }

    /**
     * Collects name=value tokens separated by & from all lines, then emits rows by position: row j
     * takes element j of each column's value array. The row count is the size of the longest
     * array. A column whose array is shorter, or whose name is absent, gets null. A token without
     * = or starting with = fails the metric. Names are trimmed; values are not.
     */
    static void appendPairRow(StringBuffer xml, BufferedReader in,
                              int[] colTypes, String[] colNames,
                              RowFilter filter) throws RunMetricException,
            IOException {
        Map paires = new HashMap(100); // fill Paires HashMap from input
        String line;
        while ((line = in.readLine()) != null) {
            if (line.length() == 0)
                continue;
            // Split line into name value pairs, store in the map
            StringTokenizer outputTk = new StringTokenizer(line, "&");
            while (outputTk.hasMoreTokens()) {
                String token = outputTk.nextToken();
                int nbr = token.indexOf('=');
                if (nbr <= 0) {
                    throw new RunMetricException("Invalid pair format " +
                                                 token + '.');
                }
                AroundData.insertToMap(paires, token.substring(0,
                        nbr).trim(),
                                       token.substring(nbr + 1));
            }
        }
        // build resultSet from paires using data name-types
        boolean rowAccepted;
        // values of various parameters in the pairs may have different length, the
        // longest determines the result set
        int totdRowsCount = AroundData.getSizeLongestArrayInMap(paires);
        for (int j = 0; j < totdRowsCount; j++) {
            filter.startRow();
            rowAccepted = true;
            for (int i = 0; i < colTypes.length; i++) { 
                Object obtdEl = paires.get(colNames[i]);
                String value = null;
                if (obtdEl != null && j < ((Object[])obtdEl).length)
                    value = (String)((Object[])obtdEl)[j];
                if (colTypes[i] != Types.TIMESTAMP) {
                    filter.append(value != null ? value : null,
                                  colTypes[i]);
                } else {
                    try {
                        String temp = value != null ? value.trim() : null;
                        // A date without a space gets 00:00:00 appended. Unlike CSV cells, a value
                        // with a time but no seconds is parsed as it is.
                        if (temp != null && temp.length() > 0 &&
                            temp.indexOf(' ') <
                            0) { // no time portion or no hout:min
                            temp = temp + " 00:00:00";
                        }
                        synchronized (MetricRunner.CSV_DATE_FORMAT) {
                            filter.append(temp != null && temp.length() != 0 ?
                                          MetricRunner.CSV_DATE_FORMAT.parse(temp) :
                                          null,
                                          colTypes[i]);
                        }
                    } catch (Exception pe) {
                        throw new RunMetricException("Paired date type field '" +
                                                     value +
                                                     "' cannot be parsed using " +
                                                     MetricRunner.CSV_DATE_FORMAT.toPattern() +
                                                     '.');
                    }
                }
                // Unlike CSV, a rejected value drops the whole row rather than cutting it short.
                if (!filter.isAccepted()) {
                    rowAccepted = false;
                    break;
                }
            }
            // only rows with all columns accepted by the filter are added
            if (rowAccepted) {
                xml.append(filter.getRow());
            }
        }
    }

    /**
     * Turns one line into a one-column row typed by colTypes[0], so colTypes needs at least one
     * element. For timestamps the line is trimmed, one pair of surrounding double quotes is
     * removed, and a bare date is completed. Example: "03/15/07" becomes 03/15/07 00:00:00. An
     * empty line gives a null value.
     */
    static void appendLineRow(StringBuffer xml, String line, int[] colTypes,
                              RowFilter filter) throws RunMetricException {
        filter.startRow();
        if (colTypes[0] != Types.TIMESTAMP) {
            filter.append(line, colTypes[0]);
        } else {
            try {
                line = line.trim();
                int len = line.length();
                if (len > 1 && line.charAt(0) == '"' &&
                    line.charAt(len - 1) == '"')
                    line =
                            line.substring(1, len - 1); // Common practice to quote records 
                len = line.length();
                if (line != null && len > 0 &&
                    line.indexOf(' ') < 0) // no time portion or no hour:min
                    line = line + " 00:00:00";
                synchronized (MetricRunner.CSV_DATE_FORMAT) {
                    filter.append(line != null && len != 0 ?
                                  MetricRunner.CSV_DATE_FORMAT.parse(line) :
                                  null,
                                  colTypes[0]);
                }
            } catch (Exception pe) {
                throw new RunMetricException("Lined date type field '" +
                                             line +
                                             "' cannot be parsed using pattern " +
                                             MetricRunner.CSV_DATE_FORMAT.toPattern() +
                                             '.');
            }
        }
        if (filter.isAccepted()) {
            xml.append(filter.getRow());
        }
    }

    /**
     * Creates a row filter.
     */
    static RowFilter createFilter(Map[] inParametres, Map[] outParameters) {
        Object filterValue = null;
        for (int i = 0; inParametres != null && i < inParametres.length; i++) {
            if ("INCR".equals(inParametres[i].get("p-mode"))) {
                filterValue = inParametres[i].get("p-value");
                break;
            }
        }
        for (int i = 0; outParameters != null && i < outParameters.length;
             i++) {
            if ("INCR".equals(outParameters[i].get("p-mode"))) {
                return new RowFilter(i, filterValue,
                                     convertToSqlType(outParameters[i].get("p-type").toString()));
            }
        }
        return new RowFilter(-1, null, -1);
    }

    /**
     * Writer counterpart of the StringBuffer version. Rows are built in result and flushed to out
     * after each row for CSV and LINE, or once for PAIR, RAW and MS_XML, so long outputs are not
     * held in memory. Rows written before the record limit is hit are already in out when the
     * exception is thrown.
     */
    public static void processStreamOut(Writer out, BufferedReader in,
                                        String resultType, int[] colTypes,
                                        String[] colNames, RowFilter filter,
                                        long maxRecords) throws
            RunMetricException {
        StringBuffer result = new StringBuffer(1024);
        try {
            String temp;
            int count = 0;
            if ("CSV".equals(resultType)) {
                while (appendCsvRow(result, in, colTypes, filter) &&
                       count < maxRecords) { // here no check on quote ending needed because 
                    // this algorithm does not assume next record according to the 
                    // number of quates, but by the number of delimiters using tokenizer
                    count++;
                    out.write(result.toString());
                    result.setLength(0);
                }
                if (count >= maxRecords) {
                    throw new RunMetricException("Result set contains more than " +
                                                 maxRecords +
                                                 " and will be discarded.");
                }
                // Writes the row appended by the last appendCsvRow call; that call ended the loop
                // before the body could write it.
                out.write(result.toString());
                result.setLength(0);
            } else if ("MS_XML".equals(resultType)) {
                ByteArrayOutputStream buff =
                        new ByteArrayOutputStream(1024);
                try {
                    String encoding = "iso-8859-1";
                    PayloadExtractor.extractInfoletResult(in, buff, encoding);
                    out.write(buff.toString(encoding));
                } catch (Exception e) {
                    throw new RunMetricException("Exception in extracting payload from MS XML data.",
                                                 e);
                } finally {
                    buff.close();
                }
            } else if ("PAIR".equals(resultType)) {
                appendPairRow(result, in, colTypes, colNames, filter);
                out.write(result.toString());
            } else if ("LINE".equals(resultType)) {
                while ((temp = in.readLine()) != null) {
                    if (count++ >= maxRecords) {
                        throw new RunMetricException("Result set contains more than " +
                                                     maxRecords +
                                                     " and will be discarded.");
                    }
                    // here check for a last empty line have to be performed
                    if (temp.length() > 0) {
                        appendLineRow(result, temp, colTypes, filter);
                        out.write(result.toString());
                        result.setLength(0);
                    }
                }
            } else if ("RAW".equals(resultType)) {
                StringBuffer buff = new StringBuffer(200);
                char[] buff1 = new char[1024];
                int nRead;
                // RAW reads in 1024-character chunks, and the collected text becomes one value.
                while ((nRead = in.read(buff1, 0, buff1.length)) > 0) {
                    buff.append(buff1, 0, nRead);
                }
                appendLineRow(result, buff.toString(), colTypes, filter); //need to use this method to have correct
                // formatting applied and check record to filter
                out.write(result.toString());
            } else {
                throw new RunMetricException("Unsupported result type " +
                                             resultType + ".");
            }
        } catch (IOException io) {
            throw new RunMetricException("Exception in getting result back for stream producing matric." +
                                         "", io);
        }
    }

    /**
     * Short form for callers that do not need the p-order of each output.
     */
    static int getAndAppendParamDesc(StringBuffer result, Map[] outParameters,
                                     int[] colTypes,
                                     String[] colNames) throws
            RunMetricException {
        return getAndAppendParamDesc(result, outParameters, colTypes,
                                     colNames, null);
    }

    /**
     * Appends the RESULT start tag, carrying the current time, and a META block with one FIELD per
     * output descriptor, filling colNames and colTypes at the same index. ORDER is the 1-based
     * position in the array, not p-order; p-order is only copied into colOrder when that array is
     * given. Returns how many descriptors have mode OUT. Example: (cpu, INT, OUT) and (ts, DATE)
     * give TYPE_ID 4 and 93 and return 1.
     */
    static int getAndAppendParamDesc(StringBuffer result,
                                     Map[] outParameters, int[] colTypes,
                                     String[] colNames,
                                     int[] colOrder) throws
            RunMetricException {
        int required = 0;
        String sVal = null;
        String sName = null;
        result.append("<RESULT RUN_DATE=\"");
        synchronized (FieldCoder.DATEDEFORMAT) {
            result.append(FieldCoder.DATEDEFORMAT.format(new Date()));
        }
        result.append("\"><META>");
        // Stops at the shorter of the two arrays, so extra descriptors are not described. A
        // missing p-order fails through the Throwable handler.
        for (int i = 0;
             i < outParameters.length && i < colTypes.length; i++) {
            try {
                int order =
                        Integer.parseInt(outParameters[i].get("p-order").toString());
                sVal = (String)outParameters[i].get("p-type");
                sName = (String)outParameters[i].get("p-name");
                if ("OUT".equals(outParameters[i].get("p-mode")))
                    required++;
                // forming column order array only if required
                if (colOrder != null)
                    colOrder[i] = order;
                int norder = i;
                result.append("<FIELD NAME=\"");
                result.append(sName);
                result.append("\" ORDER=\"");
                result.append(norder + 1);
                result.append("\" TYPE=\"");
                result.append(sVal);
                result.append("\" TYPE_ID=\"");
                colNames[norder] = sName;
                colTypes[norder] = convertToSqlType(sVal);
                result.append(colTypes[norder]);
                result.append("\"/>");
            } catch (Throwable e) {
                throw new RunMetricException("Exception in a forming result.",
                                             e);
            }
        }
        result.append("</META>");
        return required;
    }

    /**
     * Produces the same text as the StringBuffer form of getAndAppendParamDesc, written straight
     * to out.
     */
    static int getAndWriteParamDesc(Writer out, Map[] outParameters,
                                    int[] colTypes, String[] colNames,
                                    int[] colOrder) throws RunMetricException,
            IOException {
        int required = 0;
        String sVal = null;
        String sName = null;
        out.write("<RESULT RUN_DATE=\"");
        synchronized (FieldCoder.DATEDEFORMAT) {
            out.write(FieldCoder.DATEDEFORMAT.format(new Date()));
        }
        out.write("\"><META>");
        for (int i = 0;
             i < outParameters.length && i < colTypes.length; i++) { 
            try {
                int order =
                        Integer.parseInt(outParameters[i].get("p-order").toString());
                sVal = (String)outParameters[i].get("p-type");
                sName = (String)outParameters[i].get("p-name");
                if ("OUT".equals(outParameters[i].get("p-mode")))
                    required++;
                if (colOrder != null)
                    colOrder[i] = order;
                int norder = i;
                out.write("<FIELD NAME=\"");
                out.write(sName);
                out.write("\" ORDER=\"");
                out.write(String.valueOf(norder + 1));
                out.write("\" TYPE=\"");
                out.write(sVal);
                out.write("\" TYPE_ID=\"");
                colNames[norder] = sName;
                colTypes[norder] = convertToSqlType(sVal);
                out.write(String.valueOf(colTypes[norder]));
                out.write("\"/>");
            } catch (Throwable e) {
                throw new RunMetricException("Exception in a forming result.",
                                             e);
            }
        }
        out.write("</META>");
        return required;
    }

    /**
     * Maps descriptor type names to java.sql.Types codes. The codes are used for the TYPE_ID
     * attribute, JDBC binding and field encoding. Names are case-sensitive, and null or unknown
     * names fall back to VARCHAR with a warning.
     */
    static int convertToSqlType(String sType) {
        if ("STRING".equals(sType)) { // string
            return Types.VARCHAR;
        } else if ("INT".equals(sType)) { // integer
            return Types.INTEGER;
        } else if ("DATE".equals(sType)) { // date
            return Types.TIMESTAMP;
        } else if ("NUMBER".equals(sType)) { // number
            return Types.FLOAT;
        } else if ("MONEY".equals(sType)) { // decimal
            return Types.DECIMAL;
        } else if ("BOOL".equals(sType)) { // boolean
            return Types.CHAR;
        } else if ("LONGVARCHAR".equals(sType)) { // clob
            return Types.LONGVARCHAR;
        } else {
            Logger.warning(CLASS_ID, "Not supported data type " + sType +
                           " converted to " + Types.VARCHAR, null);
            return Types.VARCHAR;
        }
    }


    /**
     * Filled lazily by the reflective parameter code through classForName.
     */
    static Class stringClass;
    static Class dateClass;

    static Class mapClass;

    /**
     * Renders through the StringBuffer form, so both forms produce the same header.
     */
    static void writeResultXmlHeader(Writer out,
                                     NonSqlMetric metric) throws IOException {
        StringBuffer result = new StringBuffer(100);
        appendResultXmlHeader(result, metric);
        out.write(result.toString());
    }

    static void appendResultXmlHeader(StringBuffer result,
                                      NonSqlMetric metric) {
        appendResultXmlHeader(result, metric, null);
    }

    /**
     * Opens the METRIC element. ID is always present, NAME only when non-empty, INSTANCE, PROCESS
     * and SOURCE only when positive, and NOTIFY="NO" when notification is off. Example: name cpu,
     * id 7, process 3, other numbers zero, notification off give <?xml version="1.0"?><METRIC
     * NAME="cpu" ID="7" PROCESS="3" NOTIFY="NO">. The caller closes the element.
     */
    static void appendResultXmlHeader(StringBuffer result, NonSqlMetric metric,
                                      String metricUrl) {
        result.append("<?xml version=\"1.0\"?>");
        if (metricUrl != null) {
            result.append("<!DOCTYPE METRIC SYSTEM \"");
            result.append(metricUrl);
            result.append("\">");
        }
        result.append("<METRIC");
        if (metric.getName() != null && metric.getName().length() > 0)
            result.append(" NAME=\"").append(metric.getName()).append('"');
        result.append(" ID=\"").append(metric.getId()).append('"');
        if (metric.getInstance() > 0L)
            result.append(" INSTANCE=\"").append(metric.getInstance()).
                    append('"');
        if (metric.getProcess() > 0L)
            result.append(" PROCESS=\"").append(metric.getProcess()).
                    append('"');
        if (metric.getOriginator() > 0)
            result.append(" SOURCE=\"").append(metric.getOriginator()).
                    append('"');
        if (!metric.getNotification())
            result.append(" NOTIFY=\"NO\"");
        result.append('>');
    }

    /**
     * Writes one numbered row with value i in column i, stopping at the shorter of values and
     * colTypes. Nulls become null fields, timestamps go through encodeDateField, and everything
     * else is String.valueOf text.
     */
    static void appendArrayRow(StringBuffer result, int pos, Object[] values,
                               int[] colTypes) throws RunMetricException {
        result.append("<ROWDATA ORDER=\"").append(pos).append("\">");
        for (int col = 0; col < values.length && col < colTypes.length; col++) {
            if (values[col] == null) {
                FieldCoder.encodeField(result, null, colTypes[col]);
            } else if (colTypes[col] != Types.TIMESTAMP) {
                FieldCoder.encodeField(result, String.valueOf(values[col]),
                                       colTypes[col]);
            } else {
                try {
                    // encodeDateField writes to the StringBuffer on this path, so the IOException
                    // it declares is caught and ignored here.
                    encodeDateField(null, result, values[col], colTypes[col],
                                    col, CSV_DATE_FORMAT);
                } catch (IOException e) {
                }
            }
        }
        result.append("</ROWDATA>");
    }

    /**
     * Writer form of appendArrayRow. Here I/O errors from encodeDateField propagate to the caller.
     */
    static void writeArrayRow(Writer out, int pos, Object[] values,
                              int[] colTypes) throws RunMetricException,
            IOException {
        out.write("<ROWDATA ORDER=\"");
        out.write(String.valueOf(pos));
        out.write("\">");
        for (int col = 0; col < values.length && col < colTypes.length; col++) {
            if (values[col] == null) {
                FieldCoder.encodeField(out, null, colTypes[col]);
            } else if (colTypes[col] != Types.TIMESTAMP) {
                FieldCoder.encodeField(out, String.valueOf(values[col]),
                                       colTypes[col]);
            } else {
                encodeDateField(out, null, values[col], colTypes[col], col,
                                CSV_DATE_FORMAT);
            }
        }
        out.write("</ROWDATA>");
    }

    /**
     * Writes one numbered row, taking each column's value from the map by column name. A missing
     * key gives a null field, and keys not in colNames are ignored.
     */
    static void appendMapRow(StringBuffer result, int pos, Map values,
                             String[] colNames,
                             int[] colTypes) throws RunMetricException {
        result.append("<ROWDATA ORDER=\"").append(pos).append("\">");
        for (int col = 0; col < colNames.length; col++) {
            Object value = values.get(colNames[col]);
            if (value == null) {
                FieldCoder.encodeField(result, null, colTypes[col]);
            } else if (colTypes[col] != Types.TIMESTAMP) {
                FieldCoder.encodeField(result, String.valueOf(value),
                                       colTypes[col]);
            } else {
                try {
                    encodeDateField(null, result, value, colTypes[col], col,
                                    CSV_DATE_FORMAT);
                } catch (IOException e) { // to avoid exception
                }
            }
        }
        result.append("</ROWDATA>");
    }

    /**
     * Writer form of appendMapRow, with I/O errors passed to the caller.
     */
    static void writeMapRow(Writer out, int pos, Map values, String[] colNames,
                            int[] colTypes) throws RunMetricException,
            IOException {
        out.write("<ROWDATA ORDER=\"");
        out.write(String.valueOf(pos));
        out.write("\">");
        for (int col = 0; col < colNames.length; col++) {
            Object value = values.get(colNames[col]);
            if (value == null) {
                FieldCoder.encodeField(out, null, colTypes[col]);
            } else if (colTypes[col] != Types.TIMESTAMP) {
                FieldCoder.encodeField(out, String.valueOf(value),
                                       colTypes[col]);
            } else {
                encodeDateField(out, null, value, colTypes[col], col,
                                CSV_DATE_FORMAT);
            }
        }
        out.write("</ROWDATA>");
    }

    /**
     * Write out field data with one format conversion.
     */
    protected static void encodeDateField(Writer out, StringBuffer sb,
                                           Object val, int nType, int col,
                                           DateFormat parser) throws
            RunMetricException, IOException {
        // Dates are used directly. Any other value is converted through its text, completed the
        // same way as CSV cells and parsed with parser. Every date is then rendered with
        // FieldCoder.DATEDEFORMAT. sb takes precedence, and out is used only when sb is null. val
        // must not be null; the callers check this.
        Date theDate = null;
        if (val instanceof Date) {
            theDate = (Date)val;
        } else {
            Logger.warning(CLASS_ID,
                           "Attempting to convert non date field " + val +
                           ".", null);
            String temp = val.toString();
            int nspce = temp.indexOf(' ');
            if (nspce < 0) // no time portion or no hour:min
                temp = temp + " 00:00:00";
            else if (temp.lastIndexOf(':', nspce) <=
                     3) // no seconds, assume that hour : min present
                temp = temp + ":00";
            try {
                // Synchronizing on the parser matters because callers pass the shared
                // CSV_DATE_FORMAT.
                synchronized (parser) {
                    theDate = parser.parse(temp);
                }
            } catch (ParseException pe) {
                String pattern =
                        parser instanceof SimpleDateFormat ? ((SimpleDateFormat)
                        parser).toPattern() : "unknown";
                throw new RunMetricException("Requested type for column " +
                                             (col + 1) +
                                             " timestamp, but the actual value has type :" +
                                             val.getClass().getName() + ". " +
                                             "Attempt to convert " + temp +
                                             ", using pattern " + pattern +
                                             " has failed.", pe);
            } catch (Exception e) {
                String pattern =
                        parser instanceof SimpleDateFormat ? ((SimpleDateFormat)
                        parser).toPattern() : "unknown";
                throw new RunMetricException("Requested type for column " +
                                             (col + 1) +
                                             " timestamp, but the actual value has type :" +
                                             val.getClass().getName() + ". " +
                                             "Attempt to convert " + temp +
                                             ", using pattern " + pattern +
                                             " has failed.", e);
            }
        }
        // FieldCoder.DATEDEFORMAT is shared as well, so formatting holds its lock.
        synchronized (FieldCoder.DATEDEFORMAT) {
            if (sb != null) {
                FieldCoder.encodeField(sb,
                                       FieldCoder.DATEDEFORMAT.format(theDate),
                                       nType);
            } else {
                FieldCoder.encodeField(out,
                                       FieldCoder.DATEDEFORMAT.format(theDate),
                                       nType);
            }
        }
    }

    /**
     * Parses credentials of the form Basic user:password or Encrypted user:secret into
     * authentication[0] and [1]. The first word is matched ignoring case. With base64 set, the
     * remainder is MIME Base64-decoded before being split at the first colon. Encrypted secrets go
     * through StringFormat.parseObject and stay unset if that fails. Example: Basic user:pw gives
     * user and pw.
     */
    static void parseCredentials(boolean base64, String strCreds,
                                 String[] authentication) throws
            RunMetricException {
        // A null input becomes empty, which matches no prefix. Input without a recognized prefix,
        // or without a colon after its first character, leaves the array unchanged.
        strCreds = strCreds == null ? "" : strCreds.trim();
        int nBasic = strCreds.indexOf(' ');
        boolean encoded = nBasic > 0 &&
                strCreds.substring(0, nBasic).equalsIgnoreCase("Encrypted");
        if ((nBasic > 0) && (strCreds.substring(0,
                                                nBasic).equalsIgnoreCase("Basic") || encoded)) {
            try {
                String strAuth;
                if (base64) {
                    ByteArrayOutputStream bos =
                            new ByteArrayOutputStream();
                    bos.write(java.util.Base64.getMimeDecoder().decode(strCreds.substring(nBasic + 1)));
                    strAuth = bos.toString();
                } else
                    strAuth = strCreds.substring(nBasic + 1);
                // Parse user/password
                nBasic = strAuth.indexOf(':');
                if (nBasic > 0) {
                    if (encoded) { // try to arbitrary decode password
                        try {
                            authentication[1] =
                                    (String)new StringFormat().parseObject(strAuth.substring(nBasic +
                                    1));
                        } catch (ParseException e) { // try to leave pasword if any arror apear
                        }
                    } else
                        authentication[1] =
                                strAuth.substring(nBasic + 1);
                    authentication[0] = strAuth.substring(0, nBasic);
                }
            } catch (IOException io) {
                throw new RunMetricException("Cannot decode credentials.");
            }
        }
    }

    /**
     * A cell with an odd number of double quotes always gives false.
     */
    static boolean quoteEndedProperly(String cell) {
        int counter = 0;
        char[] chars = cell.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '"') {
                counter++;
            }
        }
        if (counter != 1 && counter % 2 != 1) { //skip next each even quotes starting from first in the list
            String buff = "";
            for (int i = chars.length - 1; i >= 0; i--) { //skip whitesapces if any
                if (Character.isWhitespace(chars[i])) {
                    continue;
                } else if (chars[i] == '"' || chars[i] == ',') {
                    buff += chars[i];
                } else {
                    break;
                }
            }
            if (buff.endsWith("\"") == false &&
                buff.endsWith(",\"") == false) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Looks up a class that is expected to exist. A missing class becomes NoClassDefFoundError, so
     * callers need not handle the checked exception.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
