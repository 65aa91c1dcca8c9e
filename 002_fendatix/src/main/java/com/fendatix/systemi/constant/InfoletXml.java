/*
 * Names the XML tags, the attributes and one attribute value used for infolet XML, as interface
 * constants that are implicitly public, static and final.
 */
package com.fendatix.systemi.constant;

public interface InfoletXml {
   
    public static final String METRIC_TAG    = "METRIC";
    public static final String RESULT_TAG    = "RESULT";
    public static final String FIELD_TAG     = "FIELD";
    public static final String META_TAG      = "META";
    public static final String EXCEPTION_TAG = "EXCEPTION";
    public static final String ROWDATA_TAG   = "ROWDATA";

    public static final String RUNDATE_ATTR = "RUN_DATE";
    // Attributes common to all tags
    public static final String ID_ATTR   = "ID";
    public static final String SOURCE_ATTR  = "SOURCE";
    // Attributes of FIELD tag
    public static final String PROCESS_ATTR = "PROCESS";
    public static final String ORDER_ATTR   = "ORDER";
    public static final String TYPE_ATTR    = "TYPE";
    public static final String NAME_ATTR    = "NAME";
    public static final String TYPE_ID_ATTR    = "TYPE_ID";

    /**
     * CODE, INSTANCE and NOTIFY follow the FIELD group without a heading of their own, so the
     * FIELD comment does not show which tag they belong to.
     */
    public static final String CODE_ATTR    = "CODE";
    public static final String INSTANCE_ATTR  = "INSTANCE";
    public static final String NOTIFY_ATTR = "NOTIFY";
    //Others
    public static final String ATT_VAL_NO = "NO";
}
