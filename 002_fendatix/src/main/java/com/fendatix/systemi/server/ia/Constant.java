/*
 * Shared constants for issuing-authority messages, including the wrappers for a SAML fault
 * response.
 */
package com.fendatix.systemi.server.ia;

/** Defines the constants for communication.
 */
public interface Constant {
    static final String ERR_MSG_UNRECOGNIZED_REQUEST =
            " Unrecognized or empty request sent.";

    /**
     * The header and footer enclose the body of a version 1.0 samlp:Response whose StatusCode is
     * Fault.
     */
    String XML_RESP_HDR = "<samlp:Response  MajorVersion=\"1\" " +
                                          "MinorVersion=\"0\" " +  
                                          "StatusCode=\"Fault\">";
    String XML_RESP_FOOT = "</samlp:Response>";
}
