/*
 * Holds the description of a metric that is not run as plain SQL, and converts it to and from a
 * METRIC_DEPLOYMENT XML document. Parsing runs through SAX: createFromXml hands a fresh instance
 * to a parser as its document handler. The start and end callbacks fill one shared field map plus
 * a few typed fields, and endDocument derives the comma-joined class path string. getInXml walks
 * the same map and fields back out into XML, using the location tables to choose each LOCATION
 * type. Setters and the assign methods let callers fill or override the map from a Metric and its
 * parameter store before serialising.
 */
package com.fendatix.systemi.server.component;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.Identifiable;
import com.fendatix.systemi.server.common.ComponentDescriptor;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.Metricparameters;
import com.fendatix.systemi.server.common.Metricparameterstore;
import com.fendatix.systemi.sql.FieldCoder;
import com.fendatix.util.HttpUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

/**
 * Each instance is its own SAX document handler. createFromXml creates a fresh instance for every
 * parse, and the parse state fields below are only used during that parse.
 */
public class NonSqlMetric extends HandlerBase implements Identifiable {

	/**
	 * Joins the class path entries into CLASS_PATH_AS_STRING in endDocument and splits them again
	 * in getInXml, so an entry itself cannot contain a comma.
	 */
	public static final String UrlPathSeparator = ",";

	///////////////////////////////////////////////////////////////////////////
	//
	// public coding scheme for this class for map
	// 
	// Non-SQL Map can contain fields :
	// x_method_xml
	// x_url_xml
	// x_resulttype_xml
	// x_classname_xml
	// x_agent_name_xml
	// x_max_result_records_xml
	// x_directory_xml
	// x_platform_xml
	// x_environment_xml
	// x_header_xml
	///////////////////////////////////////////////////////////////////////////
	public final static String QUERY = "x_method_xml";
	/**
	 * Key for a String[] of class path entries, grown by one element for each ARCHIVE or CLASSPATH
	 * location during parsing.
	 */
	public final static String CLASS_PATH = "class_path_array";
	/**
	 * Key for the same entries as one comma-joined string; getInXml prefers it over CLASS_PATH
	 * when it is longer than one character.
	 */
	public final static String CLASS_PATH_AS_STRING = "x_url_xml";
	public final static String RESULT_TYPE = "x_resulttype_xml";
	public final static String CLASS_NAME = "x_classname_xml";
	public final static String AGENT = "x_agent_name_xml";
	public final static String MAX_RESULT_RECORDS = "x_max_result_records_xml";
	public final static String DIRECTORY = "x_directory_xml";
	public final static String PLATFORM = "x_platform_xml";

	// timeout parameter
	public final static String TIMEOUT = "timeout";

	// common fields
	public final static String COMMENT = "comment";
	public final static String NAME = "name";

	// Metric Parameters
	public final static String INPUT_PARAMETERS = "inParameters";
	public final static String OUTPUT_PARAMETERS = "outParameters";
	public final static String HEADER = "x_header_xml";
	public final static String CREDENTIALS = "x_credentials_xml";
	public final static String HTTP_METHOD = "x_http_method_xml";
	public final static String PROXY = "x_proxy_host_xml";
	public final static String ENVIRONMENT = "x_environment_xml";
	/**
	 * Key for the METHOD attribute of PARAMETERS, read while parsing and written back by getInXml.
	 */
	public final static String EXEC_PARAM_METHOD= "executable.parameters.method";
	public final static String INPUT_METHOD= "executable.parameters.method";

	
	public final static String HOST = "x_host_xml";

	public final static String DB_URL = "databse.url";
	///////////////////////////////////////////////////////////////////////////
	////////// TAGS
	///////////////////////////////////////////////////////////////////////////
	public static final String TAG_METRIC_DEPLOYMENT = "METRIC_DEPLOYMENT";
	public static final String TAG_METRIC = "METRIC";
	public static final String TAG_QUERY = "QUERY";
	public static final String TAG_LOCATION = "LOCATION";
	public static final String TAG_PARAMETERS = "PARAMETERS";
	public static final String TAG_ACK = "ACK";
	public static final String TAG_RESULTMAP = "RESULTMAP";
	public static final String TAG_PARAMETER = "PARAMETER";

	////////// ATTRIBUTES
	public static final String ATT_NAME = "NAME";
	public static final String ATT_ID = "ID";
	public static final String ATT_INSTANCE = "INSTANCE";
	public static final String ATT_PROCESS = "PROCESS";
	public static final String ATT_MODE = "MODE";
	public static final String ATT_RETURN = "RETURN";
	public static final String ATT_METHOD = "METHOD";
	public static final String ATT_CREDENTIALS = "CREDENTIALS";
	public static final String ATT_SUBMODE = "SUBMODE";
	public static final String ATT_NOTIFY = "NOTIFY";
	public static final String ATT_TIMEOUT = "TIMEOUT";
	public static final String ATT_COMMENT = "COMMENT";
	public static final String ATT_TYPE = "TYPE";
	public static final String ATT_ENCRYPTION = "ENCRYPTION";
	public static final String ATT_ORDER = "SEQ_NUMBER";
	public static final String ATT_SOURCE = "SOURCE";
	public static final String ATT_MAX_RESULT = "MAX_RESULT_SIZE";
	
	public static final String VAL_MODE_SCRIPT = "SCRIPT";
	public static final String VAL_MODE_CLASS = "CLASS";
	public static final String VAL_MODE_PROTOCOL = "PROTOCOL";
	public static final String VAL_MODE_EXEC = "EXEC";
	public static final String VAL_MODE_FILE = "FILE";
	public static final String VAL_MODE_PUSH = "PUSH";
	public static final String VAL_MODE_SP = "STOREDPROCEDURE";
	public static final String VAL_MODE_SQL = "SQL";
	/**
	 * setType(String) accepts a type when its text occurs anywhere in this concatenation, so every
	 * listed mode passes.
	 */
	public static final String ALLOWED_MODE_TYPE =
			VAL_MODE_SCRIPT + VAL_MODE_CLASS + VAL_MODE_PROTOCOL + VAL_MODE_EXEC + VAL_MODE_FILE + VAL_MODE_PUSH + VAL_MODE_SP + VAL_MODE_SQL;

	public static final String VAL_RETURN_NONE = "NONE";
	public static final String VAL_RETURN_RESULTSET = "RESULTSET";

	public static final String VAL_LOC_DIRECTORY = "DIRECTORY";
	public static final String VAL_LOC_ARCHIVE = "ARCHIVE";
	public static final String VAL_LOC_CLASSPATH = "CLASSPATH";
	public static final String VAL_LOC_ENVIRONMENT = "ENVIRONMENT";
	public static final String VAL_LOC_AGENT = "AGENT";
	public static final String VAL_LOC_HOST = "HOST";
	public static final String VAL_LOC_PROXY = "PROXY";
	public static final String VAL_LOC_HEADER = "HEADER";
	public static final String VAL_LOC_TARGET = "TARGET";
	public static final String VAL_LOC_PLATFORM = "PLATFORM";

	public static final String VAL_PAR_MAP = "MAP";
	public static final String VAL_PAR_POS = "POSITIONAL";
	public static final String VAL_PAR_CMD = "COMMAND";
	public static final String VAL_PAR_INP = "INPUT";
	public static final String VAL_PAR_OUT = "OUT";
	public static final String VAL_PAR_IO = "INOUT";
	public static final String VAL_PAR_INCR = "INCR";

	public static final String VAL_RES_PAIR = "PAIR";
	public static final String VAL_RES_CSV = "CSV";
	public static final String VAL_RES_MS_XML = "MS_XML";
	public static final String VAL_RES_LINE = "LINE";
	public static final String VAL_RES_RAW = "RAW";
	public static final String VAL_RES_LASTMODIFIED = "LAST_MODIFIED";
	public static final String VAL_RES_LENGTH = "LENGTH";
	public static final String VAL_RES_MAP = "MAP";
	public static final String VAL_RES_ARRAY = "ARRAY";
	public static final String VAL_RES_ARRAYMAP = "ARRAYMAP";
	public static final String VAL_RES_ARRAYARRAY = "ARRAYARRAY";
	public static final String VAL_RES_RESULTSET = "RESULTSET";
	public static final String VAL_RES_SINGLEVALUE = "SINGLEVALUE";
	
	public static final String ALLOWED_RES_TYPE =
		VAL_RES_PAIR + VAL_RES_CSV + VAL_RES_MAP + VAL_RES_ARRAY +
		VAL_RES_LINE + VAL_RES_SINGLEVALUE + VAL_RES_RAW + VAL_RES_MS_XML + 
		VAL_RES_ARRAYMAP + VAL_RES_ARRAYARRAY +
		VAL_RES_RESULTSET + VAL_RES_LENGTH + VAL_RES_LASTMODIFIED;

	public static final String VAL_TYP_NUMBER = "NUMBER";
	public static final String VAL_TYP_DATE = "DATE";
	public static final String VAL_TYP_STRING = "STRING";
	public static final String VAL_TYP_LONGSTRING = "LONGVARCHAR";
	public static final String VAL_TYP_CLOB = "CLOB";
	public static final String VAL_TYP_BLOB = "BLOB";
	public static final String VAL_TYP_BOOL = "BOOL";
	public static final String VAL_TYP_MONEY = "MONEY";
	public static final String VAL_TYP_INT = "INT";
	public static final String VAL_TYP_ANY = "ANY";

	public static final String VAL_VAL_PLATFORM_WIN = "WIN";
	public static final String VAL_VAL_PLATFORM_UNIX = "UNIX";
	public static final String VAL_VAL_PLATFORM_MAC = "MAC";
	public static final String VAL_VAL_PLATFORM_VMS = "VMS";
	public static final String VAL_VAL_PLATFORM_IBM = "IBM";

	public static final String ATT_VAL_YES = "YES";
	public static final String ATT_VAL_NO = "NO";

	public static final String LOOKUP_VAL_PLATFORM_UNIX = "10";
	public static final String LOOKUP_VAL_PLATFORM_WIN = "20";

	/**
	 * Indexed directly by fromMsDataType; entry 0 is the fallback for any tag outside the array.
	 * For example, tag 2 gives DATE and tag 9 gives INVALID.
	 */
	public static final String[] MS_DATATYPE_MAP = {
		"INVALID",
		NonSqlMetric.VAL_TYP_STRING,
		NonSqlMetric.VAL_TYP_DATE,
		NonSqlMetric.VAL_TYP_INT,
		NonSqlMetric.VAL_TYP_LONGSTRING
		};//// ONE-WAY MAP only

	/////////////////////////
	// constants for sub-hash
	public static final String HV_NAME = "p-name";
	/**
	 * These keys, with p-name above, are the keys of each parameter map in the INPUT_PARAMETERS
	 * and OUTPUT_PARAMETERS arrays; the order is held as an Integer.
	 */
	public static final String HV_TYPE = "p-type";
	public static final String HV_ORDER = "p-order";
	public static final String HV_VALUE = "p-value";
	public static final String HV_MODE = "p-mode";

	///////////////////////////////////////////////////////////////////////
	// supported types of metric
	public static final int JAVA_CLASS = 1;
	/**
	 * Codes accepted by setType(int), which turns each into its mode string; JAVA_CLASS above maps
	 * to CLASS.
	 */
	public static final int SHELL_SCRIPT = 2;
	public static final int NET_PROTOCOL = 3;
	public static final int EXECUTABLE = 4;
	public static final int PLAIN_FILE = 5;
	public static final int PUSH_METRIC = 6;
	public static final int STORED_PROCEDURE = 7;

	/**
	 * Each row pairs a map key with the LOCATION TYPE written for it; getInXml emits one LOCATION
	 * for each non-null String value, and endElement maps the type back to the key. CLASS_NAME is
	 * written as TARGET and read back as CLASS_NAME only when the mode is CLASS.
	 */
	protected static final String[][] S_LOCATIONS = {
		{ AGENT, VAL_LOC_AGENT },
		{ DIRECTORY, VAL_LOC_DIRECTORY },
		{ CLASS_NAME, VAL_LOC_TARGET },
		{ PROXY, VAL_LOC_PROXY },
		{ PLATFORM, VAL_LOC_PLATFORM },
	};

	/**
	 * Rows here would name map keys holding a Map of names to values; getInXml writes each entry
	 * as a LOCATION with a NAME attribute.
	 */
	protected static final String[][] M_LOCATIONS = {
	};

	/**
	 * Rows whose map value is a String[][] of name/value pairs, as built by addToArray; each pair
	 * becomes one LOCATION with a NAME attribute.
	 */
	protected static final String[][] P_LOCATIONS = {
		{ ENVIRONMENT, VAL_LOC_ENVIRONMENT },
		{ HEADER, VAL_LOC_HEADER },
	};

	/**
	 * Rows written with the stored CREDENTIALS as an extra attribute. DB_URL is emitted as TARGET,
	 * which parsing returns to DB_URL only in SQL and STOREDPROCEDURE modes.
	 */
	protected static final String[][] T_LOCATIONS = {
		{ DB_URL, VAL_LOC_TARGET },
		{ HOST, VAL_LOC_HOST },
	};


	/**
	 * Set from the exception message when createFromXml fails, or by getInXml when CLASS_PATH
	 * holds something other than a String[]; otherwise null.
	 */
	protected String errorMessage;
	/**
	 * Central store of fields keyed by the constants above. Values are Strings, String[],
	 * String[][], Map[] or Integer depending on the key. getFieldsMap hands out this same map, so
	 * a caller's changes show up in later getInXml output.
	 */
	protected java.util.Map map;
	protected long id;
	/**
	 * Written as the INSTANCE and PROCESS attributes only when zero or greater.
	 */
	protected long instance;
	protected long process;
	/**
	 * Parsed from MAX_RESULT_SIZE and kept outside the map; getField answers MAX_RESULT_SIZE from
	 * here, while getInXml writes the string stored under MAX_RESULT_RECORDS.
	 */
	protected long maxResultRecs;
	/**
	 * Written as the SOURCE attribute only when above zero.
	 */
	protected int originatorId;
	/**
	 * Mode string such as CLASS or SQL. Parsing stores MODE without validation, and endElement
	 * reads it to route TARGET locations; the METRIC start tag comes before its child LOCATION
	 * elements, so it is set in time.
	 */
	protected String metricType;
	protected String dtdUrl;
	/**
	 * Parsing clears this only for NOTIFY=NO, so a missing attribute means YES.
	 */
	protected boolean notificationRequested = true;
	// NONE for no return values.
	protected boolean noResult = false;

	private static final boolean FAST_PARSING = true;
	private static final String CLASS_ID = "NonSqlMetric";

	// SAX parsing state
	private String buffer;
	/**
	 * Parse state: buffer collects character data and is reset at every start tag, and these
	 * LOCATION attributes are kept from startElement until endElement stores the text.
	 */
	private String currentLocType;
	private String currentCredentials;
	private String currentName;
	/**
	 * Map of the PARAMETER element being parsed. It is already in its parameter array, so
	 * endElement adds HV_VALUE in place.
	 */
	private HashMap parameter;
	/**
	 * Starts false; it becomes true at a RESULTMAP start and false again at a PARAMETERS start. It
	 * decides whether a PARAMETER joins the output array or the input array.
	 */
	private boolean inResultParameters;

	protected NonSqlMetric() {
		map = new HashMap(10);
	}

	/**
	 * Returns null for a metric that is not non-SQL. Otherwise the metric's XML is parsed and then
	 * overlaid with the infolet's id, name, defaults and parameters.
	 */
	public static NonSqlMetric createFromInfolet(Metric infolet) {
		if (!infolet.isNonSql()) {
			return null;
		}
		// createFromXml never returns null, and a parse failure shows only in getErrorMessage, so
		// the overlay also runs on a partly parsed result.
		NonSqlMetric metric = createFromXml(infolet.getXml());
		if (metric != null) {
			metric.synchronizedToInfolet(infolet);
		}
		return metric;
	}

	/**
	 * Wraps the reader in an InputSource; a null reader is passed on as a null source.
	 */
	public static NonSqlMetric createFromXml(java.io.Reader xml) {
		if (xml != null) {
			return createFromXml(new InputSource(xml));
		} else {
			return createFromXml((InputSource)null);
		}
	}

	/**
	 * Always returns an instance: any exception during the parse is logged and its message stored
	 * in errorMessage, and fields filled before the failure remain.
	 */
	public static NonSqlMetric createFromXml(InputSource xml) {
		NonSqlMetric result = new NonSqlMetric();
		Exception exception = null;

		// The new instance receives every SAX callback, which is how the parse writes into its
		// fields.
		Parser parser = Controller.getXmlParser(FAST_PARSING); 
		parser.setDocumentHandler(result);

		try {
			parser.parse(xml);
		} catch (SAXException e) {
			exception = e;
			// A failure on a null source is logged only at debug level; with real input it is
			// logged as an error. For a SAXException, the wrapped exception is logged instead when
			// there is one.
			if (xml == null) {
				Logger.debug(CLASS_ID, "Creation non SQL infolet from XML", e.getException() != null ? e.getException() : e);
			} else {
				Logger.error(CLASS_ID, "Creation non SQL infolet from XML", e.getException() != null ? e.getException() : e);
			}
		} catch (Exception e) {
			exception = e;
			if (xml == null) {
				Logger.debug(CLASS_ID, "Creation non SQL infolet from XML", e);
			} else {
				Logger.error(CLASS_ID, "Creation non SQL infolet from XML", e);
			}
		}
		if (exception != null) {
			result.errorMessage = exception.getMessage();
		}
		return result;
	}

	/**
	 * A String is read through a StringReader; null goes through the Reader path as a null source.
	 */
	public static NonSqlMetric createFromXml(String xml) {
		if (xml != null) {
			return createFromXml(new java.io.StringReader(xml));
		} else {
			return createFromXml((java.io.StringReader)null);
		}
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * MAX_RESULT_SIZE is answered from maxResultRecs as a Long. Every other name is looked up in
	 * the map, giving null for an absent key.
	 */
	public Object getField(String fieldName) {
		if (ATT_MAX_RESULT.equals(fieldName)) {
			return new Long(maxResultRecs);
		} else {
			return map.get(fieldName);
		}
	}

	public void setField(String fieldName, Object fieldValue) {
		// The result type is validated by setResultType, which throws IllegalArgumentException for
		// an unknown or null value.
		if (RESULT_TYPE.equals(fieldName)) { // checkings for allowed values
			setResultType((String)fieldValue);
		} else if (ATT_MAX_RESULT.equals(fieldName)) { // checkings for allowed values
			// A Number is narrowed to long; anything else is turned into a String and parsed. A
			// failed parse, including null, is swallowed and leaves both the field and the map
			// unchanged. Example: 250 or "250" sets maxResultRecs to 250 and stores "250" under
			// MAX_RESULT_SIZE.
			if (fieldValue instanceof Number) {
				setMaxResultRecords(((Number)fieldValue).longValue());
				map.put(fieldName, "" + getMaxResultRecords());
			} else {
				if (fieldValue != null && !(fieldValue instanceof String)) {
					fieldValue = fieldValue.toString();
				}
				try {
					setMaxResultRecords(Long.valueOf((String)fieldValue));
					map.put(fieldName, "" + getMaxResultRecords());
				} catch (Exception e) { }
			}
		} else {
			// All other fields, including the parameter arrays, are stored as given, without
			// checks.
			map.put(fieldName, fieldValue);
		}
	}

	public java.util.Map getFieldsMap() {
		return map;
	}

	public String getName() {
		return (String)map.get(NAME);
	}

	public void setName(String name) {
		map.put(NAME, name);
	}

	public long getInstance() {
		return instance;
	}
	public void setInstance(long instance) {
		this.instance = instance;
	}
	public long getProcess() {
		return process;
	}
	public void setProcess(long process) {
		this.process = process;
	}

	public void setOriginator(int orig) {
		originatorId = orig;
	}

	public int getOriginator() {
		return originatorId;
	}

	/**
	 * Instances always report that they are not unique, and setUnique ignores its argument.
	 */
	public boolean isUnique() {
		return false;
	}

	public void setUnique(boolean newValue) { }

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getType() {
		return metricType;
	}

	public void setNotification(boolean switchRequest) {
		notificationRequested = switchRequest;
	}

	public boolean getNotification() {
		return notificationRequested;
	}

	public void setType(String type) {
		// Accepts type when it occurs anywhere in ALLOWED_MODE_TYPE, for example SQL or EXEC; a
		// null type makes indexOf throw NullPointerException.
		if (ALLOWED_MODE_TYPE.indexOf(type) >= 0) {
			metricType = type;
		} else {
			throw new IllegalArgumentException("Invalid type of metric " + type);
		}
	}

	public void setResultType(String type) {
		if (isAllowedResType(type)) {
			map.put(RESULT_TYPE, type);
		} else {
			throw new IllegalArgumentException("Invalid type of result " + type);
		}
	}

	/**
	 * Compares exactly, with case, against each result type; null never matches.
	 */
	private static boolean isAllowedResType(String type) {
		String[] allowed = { VAL_RES_PAIR, VAL_RES_CSV, VAL_RES_MAP, VAL_RES_ARRAY,
			VAL_RES_LINE, VAL_RES_SINGLEVALUE, VAL_RES_RAW, VAL_RES_MS_XML,
			VAL_RES_ARRAYMAP, VAL_RES_ARRAYARRAY,
			VAL_RES_RESULTSET, VAL_RES_LENGTH, VAL_RES_LASTMODIFIED };
		for (int i = 0; i < allowed.length; i++) {
			if (allowed[i].equals(type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Maps the numeric metric kinds to mode strings. An unknown code is logged and clears
	 * metricType to null instead of throwing. No numeric code maps to SQL.
	 */
	public void setType(int type) {
		switch (type) {
			case JAVA_CLASS : metricType = VAL_MODE_CLASS; break;
			case SHELL_SCRIPT : metricType = VAL_MODE_SCRIPT; break;
			case PUSH_METRIC : metricType = VAL_MODE_PUSH; break;
			case NET_PROTOCOL : metricType = VAL_MODE_PROTOCOL; break;
			case EXECUTABLE : metricType = VAL_MODE_EXEC; break;
			case PLAIN_FILE : metricType = VAL_MODE_FILE; break;
			case STORED_PROCEDURE : metricType = VAL_MODE_SP; break;
			default :
				Logger.error(CLASS_ID, "Metric type set to unknown value " + type, null);
				metricType = null;
		}
	}

	public long getMaxResultRecords() {
		return maxResultRecs;
	}

	public void setMaxResultRecords(long maxResultRecords) {
		maxResultRecs = maxResultRecords;
	}


	/**
	 * Serialises the metric as METRIC_DEPLOYMENT XML in a fixed order: the METRIC attributes
	 * first, then QUERY, the class path, the four location tables, the input PARAMETERS and
	 * finally RESULTMAP. It only reads the map and fields, except that a CLASS_PATH of the wrong
	 * type sets errorMessage.
	 */
	public String getInXml() {
		com.fendatix.systemi.util.XmlBuffer xmlBuffer = new com.fendatix.systemi.util.XmlBuffer();
		xmlBuffer.append("<?xml version=\"1.0\"?>");
		// The DOCTYPE line is written only when dtdUrl is set.
		if (dtdUrl != null) {
			xmlBuffer.append("<!DOCTYPE " + TAG_METRIC_DEPLOYMENT + " SYSTEM \"");
			xmlBuffer.append(dtdUrl);
			xmlBuffer.append("\">");
		}

		xmlBuffer.openTag(TAG_METRIC_DEPLOYMENT, null);
		// Attributes are chained from the innermost call outward, and a null or empty value drops
		// only that attribute. ID and SOURCE appear only above zero and PROCESS and INSTANCE at
		// zero or more, while NOTIFY and RETURN are always written.
		xmlBuffer.openTag(TAG_METRIC,
						  brewAttribute(ATT_NAME, getName(),

										brewAttribute(ATT_MODE, getType(),

													  brewAttribute(ATT_ID, getId() > 0 ? String.valueOf(getId()) : null,

																	brewAttribute(ATT_COMMENT, (String)map.get(COMMENT),

																				  brewAttribute(ATT_SUBMODE, (String)map.get(HTTP_METHOD),

																								brewAttribute(ATT_PROCESS, process >= 0 ? String.valueOf(process) : null,

																											  brewAttribute(ATT_INSTANCE, instance >= 0 ? String.valueOf(instance) : null,

																															  brewAttribute(ATT_NOTIFY, notificationRequested ? ATT_VAL_YES : ATT_VAL_NO,

																																			brewAttribute(ATT_SOURCE, originatorId > 0 ? String.valueOf(originatorId) : null,

																																						  brewAttribute(ATT_RETURN, noResult ? VAL_RETURN_NONE : VAL_RETURN_RESULTSET,

																																										brewAttribute(ATT_MAX_RESULT, (String)map.get(MAX_RESULT_RECORDS),

																																													  null
																																													  ))))))))))));

		// The query text is HTML-encoded so that markup in it stays character data.
		if (map.get(QUERY) != null) {
			xmlBuffer.appendTag(TAG_QUERY, null, HttpUtils.htmlEncode((String) map.get(QUERY)));
		}
		String[] paths = null;
		String pathAsString = (String)map.get(CLASS_PATH_AS_STRING);
		// The joined string wins when it is longer than one character, and each comma-separated
		// token goes through ComponentDescriptor.stringToClassUrl. Example: "a.jar,classes" gives
		// two LOCATION entries.
		if (pathAsString != null && pathAsString.length() > 1) {
			StringTokenizer tokens = new StringTokenizer(pathAsString, UrlPathSeparator);
			paths = new String[tokens.countTokens()];
			for (int i=0; tokens.hasMoreTokens(); i++) {
				paths[i] = ComponentDescriptor.stringToClassUrl(tokens.nextToken());
			}
		} else { // Ok, no CLASS_PATH_AS_STRING. Check the CLASS_PATH.
			// Falls back to the String[] kept by parsing. A value of another type is caught and
			// noted in errorMessage, and then no class path is written.
			try {
				paths = (String[])map.get(CLASS_PATH);
			} catch (ClassCastException e) {
				errorMessage = "Invalid data format for field CLASS_PATH " + e;
			}
		}

		for (int i=0; paths != null && i < paths.length; i++) {
			if (paths[i] != null) {
				// Each entry is typed ARCHIVE or CLASSPATH by ComponentDescriptor.isPathArchive;
				// null entries are skipped.
				xmlBuffer.appendTag(TAG_LOCATION,
									brewAttribute(ATT_TYPE,
												  ComponentDescriptor.isPathArchive(paths[i]) ? VAL_LOC_ARCHIVE : VAL_LOC_CLASSPATH, null).toString(),
									paths[i]);
			}
		}

		//////////////
		// simple locations
		for (int i=0; i < S_LOCATIONS.length; i++) {
			// Only non-null values are written, each of them HTML-encoded.
			String field = (String)map.get(S_LOCATIONS[i][0]);
			if (field != null) {
				xmlBuffer.appendTag(TAG_LOCATION,
									brewAttribute(ATT_TYPE,
												  S_LOCATIONS[i][1], null).toString(),
									HttpUtils.htmlEncode(field));
			}
		}
		//////////////
		// map-based locations
		for (int i=0; i < M_LOCATIONS.length; i++) {
			// Each key of the stored Map becomes a LOCATION whose NAME is the key and whose text
			// is the encoded value; keys and values must be Strings.
			Map record = (Map)map.get(M_LOCATIONS[i][0]);
			if (record != null) {
				Iterator iterator = record.keySet().iterator();
				while (iterator.hasNext()) {
					Object key = iterator.next();
					xmlBuffer.appendTag(TAG_LOCATION,
										brewAttribute(ATT_TYPE, M_LOCATIONS[i][1],
													  brewAttribute(ATT_NAME, (String)key, null)).toString(),
										HttpUtils.htmlEncode((String)(record.get(key))));
				}
			}
		}
		//////////////
		// array-based locations
		for (int i=0; i < P_LOCATIONS.length; i++) {
			// Each name/value row becomes a LOCATION with its NAME from column 0 and its encoded
			// text from column 1.
			String[][] field = (String[][])map.get(P_LOCATIONS[i][0]);
			for (int y=0; field != null && y < field.length; y++) {
				xmlBuffer.appendTag(TAG_LOCATION,
									brewAttribute(ATT_TYPE, P_LOCATIONS[i][1],
												  brewAttribute(ATT_NAME, field[y][0], null)).toString(),
									HttpUtils.htmlEncode(field[y][1]));
			}
		}

		//////////////
		// single-value locations
		for (int i=0; i < T_LOCATIONS.length; i++) {
			// DB_URL and HOST share the one CREDENTIALS value from the map, and the attribute is
			// left out when that value is null.
			String field = (String)map.get(T_LOCATIONS[i][0]);
			if (field != null) {
				xmlBuffer.appendTag(TAG_LOCATION,
									brewAttribute(ATT_TYPE,
												  T_LOCATIONS[i][1],
												  brewAttribute(ATT_CREDENTIALS,
																(String)map.get(CREDENTIALS), null)).toString(),
									HttpUtils.htmlEncode(field));
			}
		}

		//////////////
		// generate parameters
		Map[] maps = (Map[])map.get(INPUT_PARAMETERS);
		// PARAMETERS is written only when there is at least one input parameter, with METHOD taken
		// from EXEC_PARAM_METHOD. Each non-null map must carry a name and an order, and non-date
		// maps also a type, because toString is called on them unguarded.
		if (maps != null && maps.length > 0) {
			xmlBuffer.openTag(TAG_PARAMETERS, brewAttribute(ATT_METHOD, (String)map.get(EXEC_PARAM_METHOD), null));
			for (int i=0; i < maps.length; i++) {
				if (maps[i] != null) {
					// Date parameters are normalised to FieldCoder.DATEDEFORMAT text. All other
					// types are written with their value HTML-encoded, or as an empty tag when the
					// value is null.
					if (VAL_TYP_DATE.equals(maps[i].get(HV_TYPE))) {
						if (maps[i].get(HV_VALUE) instanceof java.util.Date) {
							// The shared formatter is used under its own lock, as in every other
							// use of it in this class.
							synchronized (FieldCoder.DATEDEFORMAT) {
								xmlBuffer.appendTag(TAG_PARAMETER,
													brewAttribute(ATT_NAME, maps[i].get(HV_NAME).toString(),
																  brewAttribute(ATT_TYPE, VAL_TYP_DATE,
																				brewAttribute(ATT_ORDER, maps[i].get(HV_ORDER).toString(),
																							  brewAttribute(ATT_MODE, (String)maps[i].get(HV_MODE), null)))).toString(),
													FieldCoder.DATEDEFORMAT.format((java.util.Date)maps[i].get(HV_VALUE)));
							}
						} else if (maps[i].get(HV_VALUE) != null && maps[i].get(HV_VALUE).toString().length() != 0) {
							// A non-empty value that is not a Date is tried in three steps: as
							// text already in DATEDEFORMAT, then in the default-locale date
							// format, then as a count of milliseconds.
							String values = maps[i].get(HV_VALUE).toString();
							try {
								synchronized (FieldCoder.DATEDEFORMAT) {
									// Only the success of this parse matters; the text is then
									// written as given.
									FieldCoder.DATEDEFORMAT.parse(values);
								}
								// value is already in the expected date format
								xmlBuffer.appendTag(TAG_PARAMETER,
													brewAttribute(ATT_NAME, maps[i].get(HV_NAME).toString(),
																  brewAttribute(ATT_TYPE, VAL_TYP_DATE,
																				brewAttribute(ATT_ORDER,
																							  maps[i].get(HV_ORDER).toString(),
																							  brewAttribute(ATT_MODE, (String)maps[i].get(HV_MODE), null)))).toString(),
													maps[i].get(HV_VALUE).toString());

							} catch (java.text.ParseException e) {
								try { // convert value to date using default date format
									// The value is reparsed in the JVM default-locale date style
									// and rewritten in DATEDEFORMAT.
									java.util.Date date = DateFormat.getDateInstance().parse(maps[i].get(HV_VALUE).toString());
									synchronized (FieldCoder.DATEDEFORMAT) {
										xmlBuffer.appendTag(TAG_PARAMETER,
															brewAttribute(ATT_NAME, maps[i].get(HV_NAME).toString(),
																		  brewAttribute(ATT_TYPE, VAL_TYP_DATE,
																						brewAttribute(ATT_ORDER, maps[i].get(HV_ORDER).toString(),
																									  brewAttribute(ATT_MODE, (String)maps[i].get(HV_MODE), null)))).toString(),
															FieldCoder.DATEDEFORMAT.format(date));
									}
								} catch (java.text.ParseException f) {
									// Last resort: the value is taken as milliseconds since the
									// epoch, or the current time is used when it is not a long.
									// Example: "86400000" becomes one day after the epoch.
									long msec = System.currentTimeMillis();
									try {
										msec = Long.parseLong(maps[i].get(HV_VALUE).toString());
									} catch (Exception ignore) { }
									synchronized (FieldCoder.DATEDEFORMAT) {
										xmlBuffer.appendTag(TAG_PARAMETER,
															brewAttribute(ATT_NAME, maps[i].get(HV_NAME).toString(),
																		  brewAttribute(ATT_TYPE, VAL_TYP_DATE,
																						brewAttribute(ATT_ORDER, maps[i].get(HV_ORDER).toString(),
																									  brewAttribute(ATT_MODE, (String)maps[i].get(HV_MODE), null)))).toString(),
															FieldCoder.DATEDEFORMAT.format(new java.util.Date(msec)));
									}
									Logger.warning(CLASS_ID, "Date type for parameter " + maps[i].get(HV_NAME).toString() +
												   "[" + maps[i].get(HV_ORDER) + "] has been requested, but value '" + maps[i].get(HV_VALUE) +
												   "' could not be converted to date. It was interpreted as the epoch time " +
												   "of the value (*1000) or the current time non number value.", null);
								}
							}
						} else { // put empty value here
							// A null or empty date value yields the PARAMETER tag with no text.
							xmlBuffer.appendTag(TAG_PARAMETER,
												brewAttribute(ATT_NAME, maps[i].get(HV_NAME).toString(),
															  brewAttribute(ATT_TYPE, VAL_TYP_DATE,
																			brewAttribute(ATT_ORDER, maps[i].get(HV_ORDER).toString(),
																						  brewAttribute(ATT_MODE, (String)maps[i].get(HV_MODE), null)))).toString(), null);
						}
					} else {		// not a date value
						xmlBuffer.appendTag(TAG_PARAMETER,
											brewAttribute(ATT_NAME, maps[i].get(HV_NAME).toString(),
														  brewAttribute(ATT_TYPE, maps[i].get(HV_TYPE).toString(),
																		brewAttribute(ATT_ORDER, maps[i].get(HV_ORDER).toString(),
																					  brewAttribute(ATT_MODE, (String)maps[i].get(HV_MODE), null)))).toString(),
											maps[i].get(HV_VALUE) != null ? HttpUtils.htmlEncode(maps[i].get(HV_VALUE).toString()) : null);
					}
				}
			}
			xmlBuffer.closeTag(TAG_PARAMETERS);
		}
		//////////////
		// generate map of return values
		xmlBuffer.openTag(TAG_RESULTMAP, brewAttribute(ATT_TYPE, (String)map.get(RESULT_TYPE), null));
		// RESULTMAP is written even when there are no output parameters, and its TYPE is dropped
		// when no result type is stored. Output parameters carry only name, type, order and mode,
		// never a value; the entries must not be null, and each needs a name and a type.
		Map[] outmaps = (Map[])map.get(OUTPUT_PARAMETERS);
		for (int i = 0; outmaps != null && outmaps.length > i; i++) {
			xmlBuffer.appendTag(TAG_PARAMETER,
								brewAttribute(ATT_NAME, outmaps[i].get(HV_NAME).toString(),
											  brewAttribute(ATT_TYPE, outmaps[i].get(HV_TYPE).toString(),
															brewAttribute(ATT_ORDER, String.valueOf(outmaps[i].get(HV_ORDER)),
																		  brewAttribute(ATT_MODE, (String)outmaps[i].get(HV_MODE), null)))).toString(),
								null);
		}
		xmlBuffer.closeTag(TAG_RESULTMAP);

		xmlBuffer.closeTag(TAG_METRIC);
		xmlBuffer.closeTag(TAG_METRIC_DEPLOYMENT);
		return xmlBuffer.toString();
	}

	/**
	 * Builds a chain of attributes, each starting with a space. A null or empty value is left out,
	 * but the rest of the chain is kept. Example: ("NAME","x", chain " ID=\"5\"") gives ` NAME="x"
	 * ID="5"`. The value is escaped for use inside a double-quoted attribute.
	 */
	protected static StringBuffer brewAttribute(String fieldName, String value, StringBuffer nextAttribute) {
		StringBuffer result = new StringBuffer(20);
		if (value != null && value.length() > 0) {
			result.append(' ').append(fieldName).append("=\"").append(HttpUtils.htmlEncode(value)).append('\"');
		}
		if (nextAttribute != null) {
			result.append(' ').append(nextAttribute);
		}
		return result;
	}

	/////////////////////////////////////////////////////////////
	//
	// SAX callbacks
	//
	////////////////////////////////////////////////////
	public void startElement(String name, AttributeList list)
	throws SAXException {
		// ensure zeroing of buffer every element even for no data elements
		buffer = null;
		// A PARAMETER map is appended to its array at once, with name, type, order and mode; its
		// value arrives in endElement. A missing or non-numeric SEQ_NUMBER throws
		// NumberFormatException, which ends the parse and lands in errorMessage.
		if (TAG_PARAMETER.equals(name)) {
			parameter = new HashMap(4);
			parameter.put(HV_NAME, list.getValue(ATT_NAME));
			parameter.put(HV_TYPE, list.getValue(ATT_TYPE));
			parameter.put(HV_ORDER, Integer.valueOf(list.getValue(ATT_ORDER)));
			parameter.put(HV_MODE, list.getValue(ATT_MODE));
			addMapElement(inResultParameters, parameter);
		} else if (TAG_LOCATION.equals(name)) {
			// detemines the type of following data section
			currentLocType = list.getValue(ATT_TYPE);
			// Credentials are overwritten at every LOCATION, so the value from the last LOCATION,
			// null included, is what remains in the map.
			map.put(CREDENTIALS, currentCredentials = list.getValue(ATT_CREDENTIALS));
			// NAME is used only by ENVIRONMENT and HEADER locations.
			currentName = list.getValue(ATT_NAME);
		} else if (TAG_METRIC.equals(name)) {
			// properties of this metric
			map.put(NAME, list.getValue(ATT_NAME));
			metricType = list.getValue(ATT_MODE);
			map.put(HTTP_METHOD, list.getValue(ATT_SUBMODE));
			map.put(COMMENT, list.getValue(ATT_COMMENT));
			// Numeric attributes that are missing or malformed are ignored, keeping the previous
			// value, which is 0 on a fresh instance.
			try {
				id = Long.parseLong(list.getValue(ATT_ID));
			} catch (Exception e) {}
			try {
				instance = Long.parseLong(list.getValue(ATT_INSTANCE));
			} catch (Exception e) {}
			try {
				process = Long.parseLong(list.getValue(ATT_PROCESS));
			} catch (Exception e) {}

			try {
				originatorId = Integer.parseInt(list.getValue(ATT_SOURCE));
			} catch (Exception e) {}

			// MAX_RESULT_RECORDS is stored in the map only when the attribute parses as a long, so
			// that getInXml can write it back.
			try {
				maxResultRecs = Long.parseLong(list.getValue(ATT_MAX_RESULT));
				map.put(MAX_RESULT_RECORDS, list.getValue(ATT_MAX_RESULT));
			} catch (Exception e) {}

			try {
				map.put(TIMEOUT, Integer.valueOf(list.getValue(ATT_TIMEOUT)));
			} catch (Exception ignore) { }

			// Any RETURN other than NONE, including a missing one, means a result is expected.
			noResult = VAL_RETURN_NONE.equals(list.getValue(ATT_RETURN));

			notificationRequested = !ATT_VAL_NO.equals(list.getValue(ATT_NOTIFY));
		} else if (TAG_RESULTMAP.equals(name)) {
			// From here on, PARAMETER elements are output parameters, until a PARAMETERS start
			// switches back.
			inResultParameters = true;
			map.put(RESULT_TYPE, list.getValue(ATT_TYPE));
		} else if (TAG_PARAMETERS.equals(name)) {
			map.put(EXEC_PARAM_METHOD, list.getValue(ATT_METHOD));
			inResultParameters = false;
		}
	}

	public void endElement(String name)
	throws SAXException {
		// store received characters in the field
		if (TAG_LOCATION.equals(name)) {
			// buffer holds the LOCATION text, or null for an empty element because startElement
			// cleared it; currentLocType picks the key it is stored under.
			if (VAL_LOC_DIRECTORY.equals(currentLocType)) {
				map.put(DIRECTORY, buffer);
			} else if (VAL_LOC_ARCHIVE.equals(currentLocType) || VAL_LOC_CLASSPATH.equals(currentLocType)) {
				// Class path entries are appended by copying into an array one longer, keeping
				// document order; a stored value that is not a String[] is replaced. Example:
				// ARCHIVE locations a.jar then b.jar give {"a.jar","b.jar"}.
				Object value = map.get(CLASS_PATH);
				String[] array = null;
				if (value != null && (value instanceof String[])) {
					array = (String[])value;
				}

				String[] array2 = new String[(array != null) ? array.length + 1 : 1];
				if (array != null) {
					System.arraycopy(array, 0, array2, 0, array.length);
				}
				array2[array2.length - 1] = buffer;
				map.put(CLASS_PATH, array2);
			} else if (VAL_LOC_AGENT.equals(currentLocType)) {
				map.put(AGENT, buffer);
			} else if (VAL_LOC_PLATFORM.equals(currentLocType)) {
				map.put(PLATFORM, buffer);
			} else if (VAL_LOC_TARGET.equals(currentLocType)) {
				// other types do not set a TARGET location
				if (VAL_MODE_SQL.equals(metricType) || VAL_MODE_SP.equals(metricType)) {
					// TARGET text is the database URL in SQL and stored-procedure modes and the
					// class name in CLASS mode.
					map.put(DB_URL, buffer);
				} else if (VAL_MODE_CLASS.equals(metricType)) {
					map.put(CLASS_NAME, buffer);
				}
			} else if (VAL_LOC_ENVIRONMENT.equals(currentLocType)) {
				// Each named entry becomes a new row of the String[][] under ENVIRONMENT or
				// HEADER.
				addToArray(ENVIRONMENT);
			} else if (VAL_LOC_HEADER.equals(currentLocType)) {
				addToArray(HEADER);
			} else if (VAL_LOC_HOST.equals(currentLocType)) {
				map.put(HOST, buffer);
			} else if (VAL_LOC_PROXY.equals(currentLocType)) {
				map.put(PROXY, buffer);
			}
		} else if (TAG_PARAMETER.equals(name) && buffer != null) {
			// The text is converted by its declared type: NUMBER and MONEY become Float, INT
			// becomes Long, BOOL becomes Boolean, DATE goes through DATEDEFORMAT, and anything
			// else stays a String. Example: type INT with the text 42 stores the Long 42. A
			// conversion failure is logged and leaves the map without HV_VALUE.
			String type = (String)parameter.get(HV_TYPE);
			try {
				if (VAL_TYP_NUMBER.equals(type) || VAL_TYP_MONEY.equals(type)) {
					parameter.put(HV_VALUE, Float.valueOf(buffer));
				} else if (VAL_TYP_DATE.equals(type)) {
					synchronized (FieldCoder.DATEDEFORMAT) {
						parameter.put(HV_VALUE, FieldCoder.DATEDEFORMAT.parse(buffer));
					}
				} else if (VAL_TYP_BOOL.equals(type)) {
					parameter.put(HV_VALUE, Boolean.valueOf(buffer));
				} else if (VAL_TYP_INT.equals(type)) {
					parameter.put(HV_VALUE, Long.valueOf(buffer));
				} else {
					parameter.put(HV_VALUE, buffer);
				}
			} catch (Exception e) {
				Logger.error(CLASS_ID, "Exception in convertion parameter to requested type.", e);
			}
		} else if (TAG_QUERY.equals(name) && buffer != null) {
			// An empty QUERY element never reaches here, so any earlier query stays in place.
			map.put(QUERY, buffer);
		}
	}

	// implementation of DocumentHandler's method to store all character in field 
	public void characters(char buf [], int offset, int len)
	throws SAXException {
		// SAX may deliver one text node in several chunks, so the pieces are concatenated until
		// the next start tag resets the buffer.
		if (buffer == null) {
			buffer = new String(buf, offset, len);
		} else {
			buffer += new String(buf, offset, len);
		}
	}

	/**
	 * Ignorable whitespace is kept like other character data.
	 */
	public void ignorableWhitespace(char ch [], int start, int length)
	throws SAXException {
		characters(ch, start, length);
	}

	/**
	 * Joins the parsed class path entries with commas into CLASS_PATH_AS_STRING, so that getInXml
	 * later takes the joined form. Example: {"a.jar","lib"} becomes "a.jar,lib". Nothing is stored
	 * when no class path was parsed.
	 */
	public void endDocument() throws SAXException {
		String pathAsString;

		try {
			String[] paths = (String[])map.get(CLASS_PATH);
			if (paths != null && paths.length > 0) {
				StringBuffer pacman = new StringBuffer().append(paths[0]);
				for (int i=1; i < paths.length; i++) {
					pacman.append(UrlPathSeparator).append(paths[i]);
				}
				pathAsString = pacman.toString();
				map.put(CLASS_PATH_AS_STRING, pathAsString);
			}
		} catch (ClassCastException e) {
			// A CLASS_PATH of another type is only logged, and the parse still completes.
			Logger.error(CLASS_ID, "", e);
		}
		super.endDocument();
	}

	// UTILITY METHODS to place special object to a list or to a map
	private void addToMap(String mapName) {
		// Creates the named Map on first use, then records buffer under currentName; without a
		// NAME, only the empty map is created.
		Map map = (Map)this.map.get(mapName);
		if (map == null) {
			map = new HashMap();
			this.map.put(mapName, map);
		}
		if (currentName != null) {
			map.put(currentName, buffer);
		}
	}


	// appends the pair (currentName, buffer) to the String[][] array
	// stored in the field fieldName
	private void addToArray(String fieldName) {
		// Rows without a NAME attribute are dropped. Example: ENVIRONMENT entries A=1 then B=2
		// yield {{"A","1"},{"B","2"}}.
		if (currentName != null) {
			String[][] array = (String[][])map.get(fieldName);
			String[][] array2 = new String[array != null ? array.length + 1 : 1][2];
			if (array != null) {
				System.arraycopy(array, 0, array2, 0, array.length);
			}
			array2[array2.length - 1][0] = currentName;
			array2[array2.length - 1][1] = buffer;
			map.put(fieldName, array2);
		}
	}

	/**
	 * Appends newParam to the output or input array by copying into an array one longer. The map
	 * itself is stored, not copied, so later changes to it, such as endElement adding the value,
	 * are visible through the array.
	 */
	private void addMapElement(boolean output, Map newParam) {
		Map[] params = (Map[])map.get(output ? OUTPUT_PARAMETERS : INPUT_PARAMETERS);
		Map[] params2 = new Map[(params != null) ? params.length + 1 : 1];

		if (params != null) {
			System.arraycopy(params, 0, params2, 0, params2.length - 1);
		}
		params2[params2.length-1] = newParam;

		if (output) {
			map.put(OUTPUT_PARAMETERS, params2);
		} else {
			map.put(INPUT_PARAMETERS, params2);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	//
	//
	// One-way translation tables
	//
	//
	///////////////////////////////////////////////////////////////////////////
	public static String fromMsDataType(int typeTag) {
		// Out-of-range tags, negative ones included, fall back to index 0.
		return MS_DATATYPE_MAP[(typeTag < 0 || typeTag >= MS_DATATYPE_MAP.length) ? 0 : typeTag];
	}

	public static String fromSqlDataType(int sqlDataType) {
		// CLOB and LONGVARCHAR both map to LONGVARCHAR, and NUMERIC maps to INT; any other SQL
		// type, such as DOUBLE, becomes ANY.
		switch (sqlDataType) {
		case java.sql.Types.DATE :
			return VAL_TYP_DATE;
		case java.sql.Types.CLOB:
			return VAL_TYP_LONGSTRING;
		case java.sql.Types.BLOB:
			return VAL_TYP_BLOB;
		case java.sql.Types.INTEGER:
		case java.sql.Types.NUMERIC:
			return VAL_TYP_INT;
		case java.sql.Types.LONGVARCHAR:
			return VAL_TYP_LONGSTRING;
		case java.sql.Types.VARCHAR:
			return VAL_TYP_STRING;
		default:
			return VAL_TYP_ANY;
		}
	}


	/**
	 * Overlays the infolet onto the parsed XML. The id and name are always replaced, the URL and
	 * credentials only fill gaps, the parameter arrays are rebuilt from the infolet's defaults,
	 * and noResult follows its self-storing flag. updateIncrementalParam is called on the infolet
	 * before its default parameters are read.
	 */
	public void synchronizedToInfolet(Metric infolet) {
		setId(infolet.getId());
		setName(infolet.getName());
		ensureUrl(infolet.getDBURL());
		ensureCredentials(infolet.getDbLogin(), infolet.getDbPassword());
		infolet.updateIncrementalParam();
		assignParams(infolet.getDefaultParams());
		noResult = infolet.isSelfStoring();
	}

	/**
	 * Replaces both parameter arrays from the store; a null store leaves them untouched.
	 */
	public void assignParams(Metricparameterstore parameters) {
		if (null == parameters) {
			return;
		}
		ArrayList inParams = new ArrayList();
		ArrayList outParams = new ArrayList();
		for (int i = 0; i < parameters.size(); i++) {
			Metricparameters p = (Metricparameters)parameters.elementAt(i);
			Map param = new HashMap(4);
			param.put(NonSqlMetric.HV_NAME, p.getParameterName());
			param.put(NonSqlMetric.HV_TYPE, NonSqlMetric.fromSqlDataType(p.getParameterType()));
			param.put(NonSqlMetric.HV_VALUE, p.getParameterValue());
			param.put(NonSqlMetric.HV_ORDER, new Integer(p.getSequenceNumber()));
			// direction 1 is input, 2 is output, anything else is both
			int tag = p.getDirection();
			if (tag == Metricparameters.IN) {
				inParams.add(param);
			} else if (tag == Metricparameters.OUT) {
				outParams.add(param);
				// Only pure outputs get mode OUT; inputs and mixed parameters keep no mode, which
				// drops MODE from the XML.
				param.put(NonSqlMetric.HV_MODE, VAL_PAR_OUT);
			} else {
				// A parameter that is both input and output puts the same map into both lists, so
				// a change to one array entry shows in the other.
				inParams.add(param);
				outParams.add(param);
			}
			// This is set after the direction check, so INCR overrides OUT for an incremental key.
			if (p.isIncrementalKey()) {
				param.put(NonSqlMetric.HV_MODE, VAL_PAR_INCR);
			}
		}
		setField(NonSqlMetric.INPUT_PARAMETERS,
					   inParams.toArray(new Map[inParams.size()]));
		setField(NonSqlMetric.OUTPUT_PARAMETERS,
					   outParams.toArray(new Map[outParams.size()]));
	}

	/**
	 * Rebuilds only the input array, from every parameter that is not pure output. Unlike
	 * assignParams, it sets no OUT mode and leaves OUTPUT_PARAMETERS alone.
	 */
	public void assignINParams(Metricparameterstore parameters) {
		if (null == parameters) {
			return;
		}
		ArrayList inParams = new ArrayList();
		for (int i = 0; i < parameters.size(); i++) {
			Metricparameters p = (Metricparameters)parameters.elementAt(i);
			Map param = new HashMap(4);
			param.put(NonSqlMetric.HV_NAME, p.getParameterName());
			param.put(NonSqlMetric.HV_TYPE, NonSqlMetric.fromSqlDataType(p.getParameterType()));
			param.put(NonSqlMetric.HV_VALUE, p.getParameterValue());
			param.put(NonSqlMetric.HV_ORDER, new Integer(p.getSequenceNumber()));
			// everything but pure output parameters (direction 2)
			int tag = p.getDirection();
			if (tag != Metricparameters.OUT) {
				inParams.add(param);
			}
			if (p.isIncrementalKey()) {
				param.put(NonSqlMetric.HV_MODE, VAL_PAR_INCR);
			}
		}
		setField(NonSqlMetric.INPUT_PARAMETERS,
					   inParams.toArray(new Map[inParams.size()]));
	}

	/**
	 * Rebuilds only the output array, from every parameter that is not pure input; neither OUT nor
	 * INCR mode is set here.
	 */
	public void assignOUTParams(Metricparameterstore parameters) {
		if (null == parameters) {
			return;
		}
		ArrayList outParams = new ArrayList();
		for (int i = 0; i < parameters.size(); i++) {
			Metricparameters p = (Metricparameters)parameters.elementAt(i);
			Map param = new HashMap(4);
			param.put(NonSqlMetric.HV_NAME, p.getParameterName());
			param.put(NonSqlMetric.HV_TYPE, NonSqlMetric.fromSqlDataType(p.getParameterType()));
			param.put(NonSqlMetric.HV_VALUE, p.getParameterValue());
			param.put(NonSqlMetric.HV_ORDER, new Integer(p.getSequenceNumber()));
			// everything but pure input parameters (direction 1)
			int tag = p.getDirection();
			if (tag != Metricparameters.IN) {
				outParams.add(param);
			}
		}
		setField(NonSqlMetric.OUTPUT_PARAMETERS,
					   outParams.toArray(new Map[outParams.size()]));
	}
	
	/**
	 * Fills DB_URL only when it is absent, so a TARGET read from the XML takes precedence; a null
	 * url leaves it absent.
	 */
	public void ensureUrl(String url) {
		if (getField(DB_URL) == null) {
			setField(DB_URL, url);
		}
	}
	
	/**
	 * Fills CREDENTIALS only when it is absent, with the login and password joined by a colon
	 * after the literal prefix "Encrypted ". Example: login a and password b give "Encrypted a:b".
	 */
	public void ensureCredentials(String login, String passwd) {
		if (getField(CREDENTIALS) == null) {
			setField(CREDENTIALS, "Encrypted " + login + ':' + passwd);
		}
	}
	
	
}
