/*
 * Loads, once per instance, every query namespace named by the static fields of DataAccess.NS and
 * serves their queries by name. For each namespace, init reads a generic properties file and then
 * a file under the driver's own resource folder, whose entries replace generic ones with the same
 * key. Lookups never reload; the map built at construction is the only state.
 */
package com.fendatix.dataaccess.generic.ver00.util;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.DataAccess;
import com.fendatix.systemi.sql.DataAccessException;
import com.fendatix.systemi.util.AroundData;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Gives access to predefined queries by namespace and query name.
 */
public class QueryAccessHelper {


    /**
     * used to load from com/fendatix/dataaccess/generic/ver00/resource/ package
     * or driver package path automatically.
     */
    static final String PROP_EXT = ".properties";
    
    private static final String GENERIC_RES_PATH = "com/fendatix/dataaccess/generic/ver00/resource/";
    private static final String CLASS_ID = "QueryAccessHelper";
    
    /**
     * Maps each namespace name to its merged Properties; only init fills it.
     */
    protected Map ns;
    protected DataAccess da;

    
    /**
     * @param da instance of the driver
     */
    public QueryAccessHelper(DataAccess da) {
        this.da = da;
        this.ns = new HashMap(10);
        // init reads da's class, so it must run after da is set. Because it is called from the
        // constructor, an override in a subclass runs before that subclass's field initializers.
        init();
    }

    
    /**
     * initialization.
     */
    protected void init() {

        String approot = GENERIC_RES_PATH;
        String driverResRoot=da.getClass().getName();
        // Keeps the first five dot-separated segments of the driver class name:
        // com.fendatix.dataaccess.derby.ver10.DA gives
        // com/fendatix/dataaccess/derby/ver10/resource/.
        int index = driverResRoot.indexOf('.');
        // With no dot the loop is skipped. With fewer than five dots it stops at -1 (for example
        // a.b.C), and the warning branch keeps the dotted class name, under which no resource will
        // be found.
        if (index > 0) {
            for(int i=0; i<4; i++) {
                index = driverResRoot.indexOf('.', index+1);
                if (index < 0) {
                    break;
                }
            }
        }
        if (index > 0) {
            driverResRoot = new StringBuffer()
            .append(driverResRoot.substring(0, index+1).replace('.','/'))
            .append("resource/")
            .toString();
        } else {
            Logger.warning(CLASS_ID, "Driver class name seems not following standard pattern, "+driverResRoot, null);
        }

        try {
            // Each declared field's static value is taken as a namespace name. A field that is not
            // static or not a String fails the get or the cast, and the catch below skips it with
            // a debug log.
            Field fields[] = Class.forName("com.fendatix.systemi.interfaces.DataAccess$NS").getDeclaredFields();
            for (int i=0; i<fields.length; i++) {
                InputStream in = null;
                InputStream din = null;
                try {
                    String namespace = (String) fields[i].get(null);
                    Properties props = new Properties();
                    // Generic files are read through this class's loader, driver files through the
                    // loader of da's class.
                    try {
                        in = this.getClass().getClassLoader().getResourceAsStream(
                                 new StringBuffer().append(approot).append(namespace).append(PROP_EXT).toString());
                        props.load(new AroundData.UnixLineBreakInputStream(in));
                    } catch (IOException ie) {
                        Logger.warning(CLASS_ID, 
                            new StringBuffer().append("Standard res at ").append(approot)
                                .append(namespace).append(PROP_EXT)
                                .append(" can't be loaded.").toString(), ie);
                    } catch (NullPointerException ne) {
                        Logger.warning(CLASS_ID, 
                            new StringBuffer().append("Generic resource ").append(approot)
                                .append(namespace).append(PROP_EXT)
                                .append(" can't be found.").toString(), null);
                    }
                    try {       
                        Properties pp = new Properties();
                        din = this.da.getClass().getClassLoader().getResourceAsStream(
                                 new StringBuffer().append(driverResRoot).append(namespace).append(PROP_EXT).toString());
                        pp.load(new AroundData.UnixLineBreakInputStream(din));
                        // putAll lets a driver entry replace the generic entry with the same key.
                        props.putAll(pp);
                    } catch (IOException ie) {
                        Logger.warning(CLASS_ID, new StringBuffer().append("Driver spec res at ")
                                .append(driverResRoot).append(namespace).append(PROP_EXT)
                                .append(" can't be loaded.").toString(), ie);
                    } catch (NullPointerException ne) {
                        Logger.warning(CLASS_ID, new StringBuffer().append("DA spec resource ")
                                .append(driverResRoot).append(namespace).append(PROP_EXT)
                                .append(" can't be found.").toString(), null);
                    }                   
                    // The namespace is stored even when both files failed, so later lookups report
                    // the query, not the namespace, as not found.
                    this.ns.put(namespace, props);
                } catch (Exception e) {
                    Logger.debug(CLASS_ID, new StringBuffer()
                    .append("Can't access field ").append(fields[i]).toString(), e);
                } finally {
                    // Both streams are closed here whatever happened; null ones are skipped and
                    // close errors are ignored.
                    closeQuietly(in);
                    closeQuietly(din);
                }
            }
        } catch (Exception e) {
            // If the NS class cannot be loaded, ns stays empty, so every lookup then fails with
            // namespace not found.
            Logger.error(CLASS_ID, "Can't reach interface or other errors.", e);
        }
        Logger.debug(CLASS_ID, new StringBuffer().append("Resources loaded, stats: ").append(this.toString()).toString(), null);
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    /**
     * returns query.
     * @param ns name space
     * @param qname query name
     * @return String representing the query
     * @throws DataAccessException if namespace or query not found
     */
    public String getQueryString(String ns, String qname) throws DataAccessException {
        if (ns == null) {
            throw new DataAccessException("Name space can't be null");
        }
        Properties q = (Properties)this.ns.get(ns);
        if (q == null) {
            throw new DataAccessException(new StringBuffer().append("Name space ")
                    .append(ns).append(" not found").toString());
        }
        // An empty value is returned as is; only an absent key fails.
        String query = q.getProperty(qname);
        if (query == null) {
            throw new DataAccessException(new StringBuffer().append("Query ")
                    .append(qname).append(" not found in name space ").append(ns).toString());
        }
        return query;
    }

    
    /**
     * returns all resources for the namespace.
     * @param ns
     * @return the query name-value pairs, or null if the namespace is not found
     */
    public Properties getAllQueries(String ns) throws DataAccessException {    
        // The stored object itself is returned, not a copy, so changes made by a caller alter
        // later lookups. An unknown or null namespace gives null, not an exception.
        return (Properties)this.ns.get(ns);
    }

    
    public String toString() {
        StringBuffer outmsg = new StringBuffer("Resource loader\n");
        for (Iterator it= ns.keySet().iterator(); it.hasNext(); ) {
            String k = (String)it.next();
            // Each line is a namespace and its entry count; a namespace with 12 queries adds
            // name:12.
            outmsg.append(k).append(':').append(((Map)ns.get(k)).size()).append('\n');
        } 
        return outmsg.toString();
    }
}
