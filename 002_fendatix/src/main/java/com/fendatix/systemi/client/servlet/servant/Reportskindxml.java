/*
 * Builds the fixed text that surrounds an XML report: a leader with the XML declaration, an inline
 * DTD and the opening ReportContents tag, a trailer that closes that tag, and a Message element.
 * The leader leaves ReportContents open, so output started with it needs the trailer at the end to
 * be well-formed.
 */
package com.fendatix.systemi.client.servlet.servant;

public class Reportskindxml {

    private final String CLASS_ID = "Reportskindxml";

    public Reportskindxml() {
    }


    public static String makeXmlLeader() {
        // Leader and message lines end in carriage return plus line feed on every platform.
        String newLine = "\r\n";
        StringBuffer sbResp = new StringBuffer();

        sbResp.append("<?xml version=\"1.0\" standalone=\"yes\"?>")
                .append(newLine)
                .append("<!DOCTYPE ReportContents [").append(newLine)
                .append("\t<!ELEMENT ReportContents ( Timestamp, Heading, Row+)>").
                append(newLine)
                .append("     <!ELEMENT Message ( PCDATA? )>").append(newLine)
                .append("\t<!ELEMENT Timestamp ( PCDATA? )>").append(newLine)
                .append("\t<!ELEMENT Heading ( Column+ )>").append(newLine)
                .append("\t<!ELEMENT Column ( Name, Number )>").append(newLine)
                .append("\t<!ATTLIST Column").append(newLine)
                .append("\t\tName CDATA #REQUIRED").append(newLine)
                .append("\t\tNumber CDATA #REQUIRED>").append(newLine)
                .append("\t<!ELEMENT Row ( Number, Cell+ )>").append(newLine)
                .append("\t<!ELEMENT Number ( PCDATA? )>").append(newLine)
                .append("\t<!ELEMENT Cell ( Name, Col )>").append(newLine)
                .append("\t<!ATTLIST Cell ").append(newLine)
                .append("\t\tName CDATA #REQUIRED").append(newLine)
                .append("\t\tCol CDATA #REQUIRED>").append(newLine)
                .append("]>").append(newLine)
                .append("<ReportContents>").append(newLine);

        return sbResp.toString();
    }

    public static String makeXmlTrailer() {
        StringBuffer sbResp = new StringBuffer();
        sbResp.append("</ReportContents>");
        return sbResp.toString();
    }

    public static String makeXmlEmailMsg(String title) {
        String newLine = "\r\n";
        StringBuffer sbResp = new StringBuffer();
        // The title is appended as given, with no XML encoding, between "Message: " and a trailing
        // space.
        sbResp.append("<Message>Message: ").append(title).append(" </Message>")
                .append(newLine);
        return sbResp.toString();
    }


}
