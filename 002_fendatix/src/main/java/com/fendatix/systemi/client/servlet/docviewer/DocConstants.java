package com.fendatix.systemi.client.servlet.docviewer;

/**
 * This class defines document related servlet constants
 */

public class DocConstants {
    /**
     * Key names; renaming a value breaks any code that reads the old key.
     */
    public static final String DOC_ID = "document_id";
    public static final String ACCESS_RIGHTS = "access_rights";

}
