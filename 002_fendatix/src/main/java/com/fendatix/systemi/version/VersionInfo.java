/*
 * Holds fixed product, version and build strings as constants and parses the build timestamp once,
 * at class initialization.
 */
package com.fendatix.systemi.version;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class VersionInfo {
    public static final String PRODUCT_NAME = "Examplesoft Enterprise Compliance Platform" ;
    public static final String COPYRIGHT = "Copyright &copy; Examplesoft, Inc. 1999-2005 All rights reserved. (patent pending)" ;
    public static final String PRODUCT_BASE_NAME = "Enterprise Compliance Platform" ;
    public static final String VERSION = "3" ;
    public static final String SUB_RELEASE = "7.0" ;
    public static final String BUILD = "1101.125 : 2007/02/09 07:29:00 " ;
    public static final String HOME_URL = "http://www.examplesoft.example" ;
    public static final String DATABASE_VERSION = "2" ;
    public static final String PLSQL_VERSION = "2" ;
    public static final Date BUILD_TIMESTAMP ;

    static {
        Date buildTimestamp = null ;
        try {
            // The pattern uses the default locale, so day and month names must match that locale's
            // language for the parse to succeed.
            SimpleDateFormat df = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy") ;
            buildTimestamp = df.parse("Thu Feb  8 23:43:54  2007") ;
        } catch (ParseException pex) {
        }
        // A failed parse leaves BUILD_TIMESTAMP null, so readers must allow for null.
        BUILD_TIMESTAMP = buildTimestamp ;
    }
}
