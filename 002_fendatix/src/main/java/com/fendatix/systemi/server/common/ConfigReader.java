/*
 * Builds the system configuration from an XML document as a SAX handler, using callback state
 * shared across startElement, characters and endElement. COMPONENT elements become descriptors
 * kept in a set sorted by their order. Each PROPERTIES block either becomes the system properties
 * (inside SYSTEM) or is attached to the enclosing component. Inside SYSTEM, the names in
 * SIGNED_PROPERTIES are held apart and merged only if a DSA signature over them verifies against a
 * key read from a URL, so the SIGNATURE element must close before that PROPERTIES block does. At
 * end of document, references are checked and everything except RESOURCEROOT is discarded unless
 * EXPIRATION lies in the future.
 */
package com.fendatix.systemi.server.common;

import com.fendatix.log.Logger;
import com.fendatix.systemi.constant.Protocol;
import com.fendatix.systemi.util.Convertion;
import com.fendatix.systemi.util.StringFormat;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.Signature;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

/**
 * Read and parse system configuration module.
 */

public final class ConfigReader extends HandlerBase
    implements DocumentHandler, Identifiable {

/** fields and class to process component order.*/
    protected  TreeSet components =
	                  new TreeSet (new CompOrderComparator());
    /**
     * distributed is true between DISTRIBUTED start and end, or until a PLUGINS start; system is
     * true inside SYSTEM and decides where property blocks and signed names go.
     */
    protected boolean distributed, system;
    /**
     * Stays null until a SYSTEM properties block closes, then is replaced by that block's table.
     */
    protected Properties properties;
    /**
     * Pairs of (referenced component name, property name) collected from properties of type
     * REFERENCE.
     */
    protected List references;
    protected ComponentDescriptor currentComponent;

    /**
     * Table being filled by the open PROPERTIES block; null outside one, which makes addProperty
     * reject stray properties.
     */
    protected Properties currentProperties;
    /**
     * Signed names seen in the current SYSTEM block, kept out of currentProperties until the
     * signature verifies.
     */
    protected Properties signedProperties;
    protected String currentPropertyName;
    protected String currentOrder;
    protected String currentEncoding;
    protected String currentType;
    /**
     * Hex text of the last SIGNATURE element, checked by applyProperties.
     */
    protected String currentSignatureDigest;
    /**
     * URL of a properties file holding the DSA key values, read by UrlPublicKey.
     */
    protected String publicKeyLoc;

    /**
     * Returns the live set, so later parsing or endDocument clearing is visible to the caller.
     */
    TreeSet getComponents () {
      return this.components;
    }

    public Properties getSystemProperties () {
      return this.properties;
    }

    public String getEncoding () {
	return this.returnEncoding;
    }

    public void endDocument () throws SAXException {
	if (this.properties == null)
	    this.properties = new Properties();
	// Saved before the possible clear below so that it survives it.
	String resourceRoot =
	    this.properties.getProperty ("RESOURCEROOT");
	// Defaults Server to the local host name, falling back to its address if the name is null, or
	// to "localhost" if the host cannot be resolved.
	if (this.properties.getProperty("Server") == null) {
	    try {
              this.properties.setProperty("Server",
                      (InetAddress.getLocalHost().getHostName() != null ?
                       InetAddress.getLocalHost().getHostName() :
                       InetAddress.getLocalHost().getHostAddress()));
	    } catch (UnknownHostException exc) {
              this.properties.setProperty("Server", "localhost");
	    }
	}

	if (this.references != null) {
	    for (Iterator i = this.references.iterator(); i.hasNext();) {
		NameValuePair p = (NameValuePair) i.next();
		Iterator j = this.components.iterator();
		// Scans all components: a name match breaks out silently, and running out of components
		// falls through to the warning.
		for (;;) {
		    if (j.hasNext())
			if (p.getName().equals
                           (((ComponentDescriptor) j.next()).getName()))
			    break;
		    else
			continue;
		    Logger.warning (CLASS_ID, "Reference type property '"+
			p.getValue() + "' refers to non existent component '"+
			p.getName() + "'.", null);
		    break;
		}
	    }
	}
	try {
	    synchronized (Protocol.GMT_DATE_FORMAT) {
		// Index 3 is EXPIRATION. The method returns early, keeping everything, only when the
		// current time is before that date. EXPIRATION reaches properties only through a verified
		// signature merge in applyProperties.
		if ((new Date()).compareTo
			(Protocol.GMT_DATE_FORMAT.parse
			    (this.properties.getProperty
				(this.SIGNED_PROPERTIES[3]))) < 0)
		    return;
	    }
	} catch (ParseException exc) {;
	} catch (NullPointerException exc) {;
	}
	// Drops every property except RESOURCEROOT, and all components.
	this.properties.clear();
	if (resourceRoot != null)
	    this.properties.put ("RESOURCEROOT",
				                   resourceRoot);
	this.components.clear();
    }

    public void startElement (String tag, AttributeList a)
		throws SAXException {
	// MODULE supplies this reader's name and id; a missing or non-numeric INDEX leaves the id
	// unchanged.
	if (MODULE_TAG.equals(tag)) {
	    if (a != null) {
		setName (a.getValue(NAME_ATTR));
		try {
		    // The id becomes the default INDEX of components that lack their own.
		    setId (Long.parseLong (a.getValue (INDEX_ATTR)));
		} catch (Exception e) { ; }
	    }
	} else if (COMPONENTS_TAG.equals(tag)) {
	} else if (DISTRIBUTED_TAG.equals(tag)) {
	    this.distributed = true;
	} else if (SYSTEM_TAG.equals(tag)) {
	    this.system = true;
	} else if (PLUGINS_TAG.equals(tag)) {
	    this.distributed = false;
	} else if (COMPONENT_TAG.equals(tag)) {
	    // A component without INDEX takes the module id as a string, for example "7" after a
	    // MODULE with INDEX 7.
	    if (a != null)
		this.currentComponent = new ComponentDescriptor
		    (this.distributed, a.getValue(NAME_ATTR),
			a.getValue(ORDER_ATTR),  a.getValue(CLASS_ATTR),
			(a.getValue(INDEX_ATTR) != null) ?
				    a.getValue(INDEX_ATTR) : String.valueOf(this.id),
			new String[]{a.getValue(CODEBASE_ATTR),
                                     a.getValue(ARCHIVE_ATTR)},
			a.getValue(DEPLOY_ATTR));
	} else if (PROPERTIES_TAG.equals(tag)) {
	    // The system properties serve as defaults: their values are visible through getProperty.
	    // Setting one of their keys here does not count as a duplicate, because setProperty
	    // reports only entries of this table.
	    this.currentProperties = (this.properties == null ?
		new Properties() : new Properties (this.properties));
	    // Signed names are collected afresh for each block.
	    this.signedProperties = null;
	} else if (PROPERTY_TAG.equals(tag)) {
	    if (a != null) {
		this.currentPropertyName = a.getValue(NAME_ATTR);
		this.currentEncoding = a.getValue(ENCODED_ATTR);
		this.currentOrder = a.getValue(SIGNED_ORDER_ATTR);
		this.currentType = a.getValue(TYPE_ATTR);
	    } else
		this.currentOrder = null;
	    // Resetting the buffer keeps text from earlier elements out of this property's value.
	    this.stringBuf = null;
	} else if (SIGNATURE_TAG.equals(tag)) {
	    this.publicKeyLoc = a.getValue(PUBLIC_KEY_ATTR);
	    this.stringBuf = null;
	}
    }

    public void endElement (String tag) throws SAXException {
	if (COMPONENT_TAG.equals (tag)) {
	    this.components.add(this.currentComponent);
	    this.currentComponent = null;
	} else if (PROPERTIES_TAG.equals (tag)) {
	    applyProperties();
	    this.currentProperties = null;
	} else if (DISTRIBUTED_TAG.equals (tag)) {
	    this.distributed = false;
	} else if (SYSTEM_TAG.equals (tag)) {
	    this.system = false;
	} else if (PROPERTY_TAG.equals (tag)) {
	    // Text that is only whitespace passes the length check and is stored as an empty string
	    // after trimming.
	    if (this.currentPropertyName != null && this.stringBuf != null &&
						this.stringBuf.length() > 0) {
		this.stringBuf = this.stringBuf.trim();
		if (this.currentEncoding != null) {
		    this.returnEncoding = new String (currentEncoding);
		    try {
			// Only SYSTEMI values are decoded; other encodings are logged and the trimmed raw text
			// is kept.
			if ("SYSTEMI".equals(this.currentEncoding))
			    this.stringBuf = (String) (new StringFormat()).
						parseObject(this.stringBuf);
			else {
			    Logger.warning (CLASS_ID, "Unsupported encoding "+
			      this.currentEncoding + " for " +
						this.currentPropertyName, null);
			}
		    } catch (ParseException x) {
			Logger.warning (CLASS_ID,
			    "Problem in decoding an attribute " +
			    this.currentPropertyName + ':' + this.stringBuf,
			    null);
		    }
		}
		// May throw SAXException for a duplicate name or a property outside PROPERTIES.
		addProperty(this.currentPropertyName, this.stringBuf);
		if ("REFERENCE".equals(this.currentType)) {
		    if (this.references == null)
			this.references = new ArrayList();
		    // The value is stored as the pair's name, because endDocument matches it against
		    // component names.
		    this.references.add(new NameValuePair
			(this.stringBuf, this.currentPropertyName));
		}
	    }
	    // Cleared so attributes of this property cannot leak into the next one.
	    this.currentType = null;
	    this.currentEncoding = null;
	    this.currentPropertyName = null;
	} else if (SIGNATURE_TAG.equals (tag) && this.stringBuf != null) {
	    this.currentSignatureDigest = this.stringBuf.trim();
	}
    }

    /**
     * SAX may deliver one element's text in several chunks, so each chunk is appended to the
     * buffer.
     */
    public void characters(char[] ch, int start, int length)
	throws SAXException {
	if (this.stringBuf == null)
	    this.stringBuf = new String (ch, start, length);
	else
	    this.stringBuf = this.stringBuf + (new String (ch, start, length));
    }

    /**
     * Inside SYSTEM, a name listed in SIGNED_PROPERTIES goes only to signedProperties and returns
     * early; every other name goes to currentProperties. A repeat of a name already in the same
     * table throws.
     */
    private void addProperty (String propName, String propValue)
	throws SAXException {
	if (this.system) {
	    for (int i=0; i < this.SIGNED_PROPERTIES.length; i++) {
		if (this.SIGNED_PROPERTIES[i].equals(propName)) {
		    if (this.signedProperties == null)
			this.signedProperties = new Properties();
		    if (this.signedProperties.setProperty
			    (propName, propValue) != null)
			throw new SAXException ("Duplicated property " +
							   propName);
		    return;
		}
	    }
	}
	if (this.currentProperties == null) {
	    throw new SAXException ("An attempt to define property '" +
		propName + "' not inside 'PROPERTIES' tag.");
	}
	if (this.currentProperties.setProperty
		(propName, propValue) != null)
	    throw new SAXException ("Duplicated property " + propName);
    }

    /**
     * A SYSTEM block replaces properties wholesale; signed values are added only after
     * verification.
     */
    private void applyProperties () {
	if (this.system) {
	    this.properties = this.currentProperties;
	    if (this.signedProperties != null) {
		StringBuffer signedString = new StringBuffer(100);
		// The signed text is, for each name in array order, its value (or "") followed by the
		// name. For example, with only MAX_USERS=10 it starts
		// "LICENSEE10MAX_USERSMAX_METRICSEXPIRATION".
		for (int i=0; i < this.SIGNED_PROPERTIES.length; i++) {
		    signedString.append(
			((this.signedProperties.getProperty(
			    this.SIGNED_PROPERTIES[i]) != null) ?
				this.signedProperties.getProperty(
				    this.SIGNED_PROPERTIES[i]) : "")).
			    append (this.SIGNED_PROPERTIES[i]);
		}
		try {
		    Signature enc = Signature.getInstance ("DSA");
		    enc.initVerify (new UrlPublicKey());
		    enc.update (signedString.toString().getBytes
			("iso-8859-1"));
		    // Signed values are merged only when the hex digest verifies; any exception, such as
		    // an unreachable key or a null digest, is logged at debug level and the signed values
		    // are dropped.
		    if (enc.verify (Convertion.parseHexString
			(this.currentSignatureDigest)))
			this.properties.putAll (this.signedProperties);
		} catch (Exception x) {
		    Logger.debug (CLASS_ID, "[" + x, null);
		}
  	    }
	} else
	    this.currentComponent.setProperties (this.currentProperties);
    }

    /** Name of Identifiable - configuration module. */
    private String name;

    /** Id of Identifiable - configuration module. */
    private long id;

    public String getName () {
	return this.name;
    }

    public void setName (String name) {
	this.name = name;
    }

    /**
     * Always false; setUnique below does nothing.
     */
    public boolean isUnique () {
	return false;
    }

    public void setUnique (boolean isUnique) {
	; // do nothing
    }

    public long getId () {
	return this.id;
    }

    public void setId (long id) {
	this.id = id;
    }

    /**
     * Sorts by ascending order. Distinct descriptors with equal order are ranked by identity hash,
     * so the TreeSet keeps both instead of treating them as duplicates.
     */
    class CompOrderComparator implements Comparator {
      public int compare (Object o1, Object o2) throws ClassCastException {
	if (o1 instanceof ComponentDescriptor &&
	    o2 instanceof ComponentDescriptor) {
	    int diff = (((ComponentDescriptor)o1).getOrder() -
		    ((ComponentDescriptor)o2).getOrder());
	    // A descriptor compared with itself gives 0, so adding it twice keeps one entry.
	    if (diff != 0 || o1 == o2)
		return diff;
	    int h1 = System.identityHashCode(o1);
	    int h2 = System.identityHashCode(o2);
	    return (h1 < h2) ? -1 : ((h1 == h2) ? 0 : 1);
	} else
	    throw new ClassCastException
		("Comparable objects are not ComponentDescriptor");
	}
      public boolean equals (Object o) {return super.equals (o);}
    }

    /**
     * Holds the DSA p, q and g values read by UrlPublicKey.
     */
    class DsaParameters implements DSAParams {
	BigInteger prime;
	BigInteger subprime;
	BigInteger base;

	DsaParameters (BigInteger p, BigInteger q, BigInteger g) {
	    this.prime = p;
	    this.subprime = q;
	    this.base = g;
	}

	public BigInteger getP () {
	    return this.prime;
	}

	public BigInteger getQ () {
	    return this.subprime;
	}

	public BigInteger getG () {
	    return this.base;
	}
    }

    /** DSA public key loaded from the properties found at publicKeyLoc. */
    class UrlPublicKey implements DSAPublicKey {
	/**
	 * Loads a properties file from publicKeyLoc whose Y, P, Q and G entries are hexadecimal. On
	 * any failure it logs an error and leaves the key values null.
	 */
	public UrlPublicKey () {
	    try {
		Properties publicKeyProps = new Properties();

		publicKeyProps.load (new URL(publicKeyLoc).openStream());
		this.publicValue = new BigInteger
		    (publicKeyProps.getProperty("Y"), 16);
		this.param = new DsaParameters (new BigInteger
		    (publicKeyProps.getProperty("P"), 16), new BigInteger
		    (publicKeyProps.getProperty("Q"), 16), new BigInteger
		    (publicKeyProps.getProperty("G"), 16));
	    } catch (Exception x) {
		Logger.error (CLASS_ID, "Public key is unreachable. ["+x, null);
	    }
	}

	/**
	 * getEncoded returns this empty array.
	 */
	byte [] encoded = new byte [0];
	DSAParams param;
	BigInteger publicValue;

	public String getAlgorithm() {
	    return "DSA";
	}

	public String getFormat() {
	    return "X.509";
	}

	public byte[] getEncoded() {
	    return this.encoded;
	}

	public DSAParams getParams() {
	    return this.param;
	}

	public BigInteger getY() {
	    return this.publicValue;
	}

    }

    /**
     * In references, the name is the referenced component and the value is the property that named
     * it.
     */
    static class NameValuePair {
	String name, value;

	NameValuePair (String n, String v) {
	    this.name = n;
	    this.value = v;
	}

	String getName () {
	    return this.name;
	}

	String getValue () {
	    return this.value;
	}
    }

    /** Names of properties which have to be signed. */
    private static final String[] SIGNED_PROPERTIES = {
                  "LICENSEE", "MAX_USERS", "MAX_METRICS", "EXPIRATION",
                  "DBURL", "DBUSER", "MULTIPLE_LOGIN", "ALLOWED_SUBSYSTEMS"};

    /** Names and values of constants which describe name,  attributes, and
     * values of xml elements for the system configurationfile parsing,
     */
    static final String MODULE_TAG = "MODULE";
    static final String COMPONENTS_TAG = "COMPONENTS";
    static final String DISTRIBUTED_TAG = "DISTRIBUTED";
    static final String PLUGINS_TAG = "PLUGINS";
    static final String COMPONENT_TAG = "COMPONENT";
    static final String PROPERTY_TAG = "PROPERTY";
    static final String PROPERTIES_TAG = "PROPERTIES";
    static final String SIGNATURE_TAG = "SIGNATURE";
    static final String SYSTEM_TAG = "SYSTEM";
    static final String NAME_ATTR = "NAME";
    static final String ENCODED_ATTR = "ENCODED";
    static final String ID_ATTR = "ID";
    static final String ORDER_ATTR = "ORDER";
    static final String CLASS_ATTR = "CLASS";
    static final String VALUE_ATTR = "VALUE";
    static final String INDEX_ATTR = "INDEX";
    static final String CODEBASE_ATTR = "CODEBASE";
    static final String ARCHIVE_ATTR = "ARCHIVE";
    static final String COMMENT_ATTR = "COMMENT";
    static final String DEPLOY_ATTR = "DEPLOY";
    static final String SIGNED_ORDER_ATTR = "SIGNED_ORDER";
    static final String ISSUER_ATTR = "ISSUER";
    static final String METHOD_ATTR = "METHOD";
    static final String PUBLIC_KEY_ATTR = "PUBLIC_KEY";
    static final String TYPE_ATTR = "TYPE";

    /** Identificator of this class for logging.*/
    private static final String CLASS_ID = "ConfigReader";

    /**
    * Accumulates the character data of the current element.
    */
    private String stringBuf;

    /**
    * Encoding of the last property with an encoded value (if there is).
    */
    protected String returnEncoding;

}
