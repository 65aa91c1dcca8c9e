/*
 * Holds the metadata of one downloaded assignment and stores it as a small XML file beside the
 * assignment. The metadata is the ids, name, status, error code and an optional list of column
 * descriptions. writeFormInfo builds an ASSIGNMENT document with one INFOLET_METADATA element and,
 * when columns are set, a COLUMNS_METADATA element with COLUMN children. readFormInfo reads the
 * same element and attribute names back into a new instance with a SAX handler. Both methods log
 * I/O and parse errors instead of throwing them.
 */
package com.fendatix.systemi.client.servlet.offline;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.util.XmlBuffer;
import com.fendatix.util.HttpUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.SAXParser;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

public class FormInfo implements Constants {

    private long id;
    private long infoletId;
    private long procID;
    private String name;
    private String error;
    private String status;

    /**
     * Elements are ColumnMetaData. While this is null, writeFormInfo leaves out the
     * COLUMNS_METADATA section.
     */
    private List colMetaDataList;

    private static final String CLASS_ID="FormInfo";

    public FormInfo() {
    }

    public FormInfo(long id, long infoletId, long procID, String name, String status, String error) {
        this.id = id;
        this.infoletId = infoletId;
        this.procID = procID;
        this.name = name;
        this.status = status;
        this.error = error;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getProcID() {
        return procID;
    }

    public void setProcID(long procID) {
        this.procID = procID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getInfoletId() {
        return infoletId;
    }

    public void setInfoletId(long infoletId) {
        this.infoletId = infoletId;
    }

    public List getColMetaDataList() {
        return colMetaDataList;
    }

    public void setColMetaDataList(List colMetaDataList) {
        this.colMetaDataList = colMetaDataList;
    }


    /**
     * Returns null only when the file does not exist. On an IOException or SAXException the error
     * is logged and the instance is still returned, holding whatever the handler had set so far. A
     * missing or non-numeric ID, INFOLET_ID, PROC_ID, COL_SEQ or COL_TYPE attribute raises
     * NumberFormatException, which is not caught here.
     */
    static FormInfo readFormInfo(File infoFile) {
        final FormInfo info=new FormInfo();

        SAXParser saxParser=Controller.getSaxParser(false,true);

        if (!infoFile.exists())
            return null;

        try {

                // The anonymous handler writes into the final local info, so the parse fills the
                // object that is returned below.
                saxParser.parse(infoFile, new HandlerBase() {

                    // True only between the start and end of COLUMNS_METADATA, so COLUMN elements
                    // outside that section are ignored.
                    boolean inMetaData=false;
                    // The list is attached to info only when COLUMNS_METADATA ends. A file without
                    // that section therefore leaves the column list null rather than empty.
                    List metaDataList = new ArrayList();

                    public void startElement(String name, AttributeList atts) throws SAXException {
                       if("INFOLET_METADATA".equals(name)) {
                              info.setId(Long.parseLong(atts.getValue("ID")));
                              info.setInfoletId(Long.parseLong(atts.getValue("INFOLET_ID")));
                              info.setName(atts.getValue("NAME"));
                              info.setProcID(Long.parseLong(atts.getValue("PROC_ID")));
                              info.setStatus(atts.getValue("STATUS"));
                              info.setError(atts.getValue("ERR_CODE"));
                       } else if("COLUMNS_METADATA".equals(name)) {
                           inMetaData=true;
                       } else if("COLUMN".equals(name) && inMetaData) {
                           // COL_SEQ and COL_TYPE are parsed as int. For example, COL_SEQ="2" and
                           // COL_TYPE="12" give seq 2 and type 12.
                           ColumnMetaData metaData= new ColumnMetaData(Integer.parseInt(atts.getValue("COL_SEQ")),
                                                                       atts.getValue("COL_NAME"),
                                                                       Integer.parseInt(atts.getValue("COL_TYPE")));
                           metaDataList.add(metaData);
                       }
                    }
                    public void endElement(String name) throws SAXException {
                        if("COLUMNS_METADATA".equals(name)) {
                           inMetaData=false;
                           info.setColMetaDataList(metaDataList);
                        }
                    }
                    
                });

        } catch (IOException e) {
            Logger.error(CLASS_ID, "IO at parsing", e);
        } catch (SAXException e) {
            Logger.error(CLASS_ID, "SAX exception", e);
        }

        return info;
    }


    /**
     * Writes formInfo to dir/infoFileName, replacing any existing file, in the layout readFormInfo
     * expects. Failures are only logged, so callers cannot tell whether the file was written.
     */
    static void writeFormInfo(File dir, String infoFileName, FormInfo formInfo) {
        OutputStream file = null;
        try {
            file = new FileOutputStream(new File(dir, infoFileName));
            XmlBuffer xml = new XmlBuffer();
            xml.startDoc("utf-8");
            xml.openTag("ASSIGNMENT", null);
            xml.append('\n');
            //metadata
            xml.appendTag("INFOLET_METADATA", XmlBuffer.makeAttr("NAME", HttpUtils.htmlEncode(formInfo.getName()),
                    XmlBuffer.makeAttr("ID", String.valueOf(formInfo.getId()),
                    XmlBuffer.makeAttr("PROC_ID", String.valueOf(formInfo.getProcID()),
                    XmlBuffer.makeAttr("ERR_CODE",  formInfo.getError(),
                    XmlBuffer.makeAttr("STATUS", formInfo.getStatus(),
                    XmlBuffer.makeAttr("INFOLET_ID", String.valueOf(formInfo.getInfoletId()), null)))))).toString(), null);
            xml.append('\n');
            // Without a column list the COLUMNS_METADATA element is omitted entirely, and
            // readFormInfo then leaves the list null.
            if (formInfo.getColMetaDataList() != null) {
                xml.openTag("COLUMNS_METADATA", null);
                xml.append('\n');
                Iterator iter = formInfo.getColMetaDataList().iterator();
                while (iter.hasNext()) {
                    FormInfo.ColumnMetaData colData = (FormInfo.ColumnMetaData) iter.next();
                    xml.appendTag("COLUMN", XmlBuffer.makeAttr("COL_SEQ", String.valueOf(colData.seq),
                            XmlBuffer.makeAttr("COL_NAME", colData.name,
                            XmlBuffer.makeAttr("COL_TYPE", String.valueOf(colData.type), null))).toString(), null);
                    xml.append('\n');
                }
                xml.closeTag("COLUMNS_METADATA");
            }
            xml.append('\n');
            xml.closeTag("ASSIGNMENT");
            // The whole document is built in memory and written in one call as UTF-8 bytes,
            // matching the encoding given to startDoc.
            file.write(xml.toString().getBytes("utf-8"));
            file.flush();
        } catch (FileNotFoundException e) {
            Logger.error(CLASS_ID, "File not found " + e.getMessage(), null);
        } catch (UnsupportedEncodingException e) {
            Logger.error(CLASS_ID, "UnsupportedEncoding " + e.getMessage(), null);
        } catch (IOException e) {
            Logger.error(CLASS_ID, "IOException " + e.getMessage(), null);
        } finally {
            // Any exception from close is ignored, including the one raised when the stream was
            // never opened because the file could not be created.
            try {
                file.close();
            } catch (Exception e) {
            }

        }

    }

    /**
     * Leaves out infoletId and the column list.
     */
    public String toString() {
        return "id "+id+", procId "+procID+", name "+name+", status "+status+", error "+error;
    }


    /**
     * Plain holder for one column. writeFormInfo reads its package-private fields directly, and
     * IncomingFormHelper builds instances from SOAP replies.
     */
    static class ColumnMetaData {
        int seq;
        String name;
        int type;

        ColumnMetaData(int sequence,String columnName, int columnType) {
            seq = sequence;
            name = columnName;
            type = columnType;
        }
    
    }
}
