package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.FOPDriverPool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.fop.apps.Driver;
import org.apache.fop.messaging.DefaultMessageListener;
import org.apache.fop.messaging.MessageEvent;
import org.apache.fop.messaging.MessageHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The Reportsprintmakepdf uses the APACHE FOP API to convert a FO document
 * into PDF stream.
 */
public class Reportsprintmakepdf
{
     /**
     * Class identifier id for logging output.
     */
    private static final String CLASS_ID = "Reportsprintmakepdf";

    /**
     * These two codes are the only values stored in pdfError. FOP_ERROR is the file-name prefix
     * for dumped FO content.
     */
    public static final String PDF_SERVER_BUSY = "SERVER_BUSY";
    public static final String PDF_ERROR = "PDF_ERROR";
    public static final String FOP_ERROR = "fop_error";

    /**
     * Holds the last failure code and is never cleared, so after one failure a later successful
     * call on the same instance still reports that code.
     */
    private String pdfError = "";

    /**
     * Set once the FOP message listener has been registered.
     */
    private static boolean listenerAdded = false;

    private static synchronized boolean claimListener() {
        if (listenerAdded) {
            return false;
        }
        listenerAdded = true;
        return true;
    }

    /**
     * Returns null on failure. Check getPdfError for the reason.
     */
    public byte[] getPdf(String xsl) {
        return xmlToPdfBytes(new StringReader(xsl));
    }
    
    /**
     * Returns nothing, so a failure shows only through getPdfError.
     */
    public void getPdf(String xsl,OutputStream out) {
        xmlToStream(xsl, out);
    }

    public String getPdfError() {
        return pdfError;
    }

    /**
     * Render a XSL document given as a stream object, and save the results
     * in PDF stream.
     * @param foDoc XSL document in stream object.
     *
     * @return A byte array buffers that contains the PDF stream.
     */
    public byte[] xmlToPdfBytes(Reader foDoc) {
        // Stays null when the pool has no driver or rendering fails. pdfError tells the two cases
        // apart.
        byte[] pdf = null;
        redirectLogs();
        // get FOP instance
        FOPDriverPool fopPool = FOPDriverPool.getThis();
        Driver fopDriver = (Driver) fopPool.getDefaultObject();


        // A null driver is reported as PDF_SERVER_BUSY straight away, with no retry or wait.
        if (fopDriver != null) {
            pdf = generatePdfBytes(fopDriver, foDoc);
            fopPool.returnObject(fopDriver);
        } else {
            Logger.error(CLASS_ID,
                "Cannot obtain FOP driver from the pool.",
                null);
            pdfError = PDF_SERVER_BUSY ;
        }

        return pdf;
    }

    /**
     * Generate the PDF byte array.
     * @param fopDriver FOP driver instance.
     * @param foDoc XSL document
     * @return PDF stream in byte array buffers.
     */
    protected byte[] generatePdfBytes(Driver fopDriver,
        Reader foDoc) {
        byte[] pdf = null;
        //Setup output
        ByteArrayOutputStream outStream;
        // get a XML parser
        XMLReader parser = Controller.getXmlReader(false, true);

        // Every Exception is caught here and the driver is reset in finally, so after any
        // exception the caller still reaches returnObject with a reset driver.
        try {
            //Setup output
            outStream = new ByteArrayOutputStream();
            fopDriver.setOutputStream(outStream);

            // process the XSL
            fopDriver.render(parser, new InputSource(foDoc));
            // The bytes are taken only after render returns. On failure null is returned and
            // pdfError is PDF_ERROR.
            pdf = outStream.toByteArray();

        } catch (Exception e) {
            Logger.error(CLASS_ID,
                    "FATAL ERROR in pdf generator: ",
                    e);
            pdfError = PDF_ERROR ;
        } finally {
            // reset FOP before returning it to the pool
            fopDriver.reset();
        }

        return pdf;
    }

    /**
     * Render a XSL document and write the results to the given PDF stream.
     * @param foDoc XSL document.
     * @param outStream PDF stream
     */
    private void xmlToStream(String foDoc, OutputStream outStream) {
        // Runs before each render so that FOP status messages reach Logger.
        redirectLogs();
        // get FOP instance
        FOPDriverPool fopPool = FOPDriverPool.getThis();
        Driver fopDriver = (Driver) fopPool.getDefaultObject();

        if (fopDriver != null) {
            // get a XML parser
            XMLReader parser =  Controller.getXmlReader(false, true);
            
            // The caller owns outStream. It is neither flushed nor closed here.
            try {
                //Setup output
                fopDriver.setOutputStream(outStream);
                // process the XSL
                fopDriver.render(parser, new InputSource(new StringReader(foDoc)));
                // Reached only when render returned without an exception.
                Logger.debug(CLASS_ID, "loading fonts", null);

            } catch (Exception e) {
                Logger.error(CLASS_ID,
                "FATAL ERROR in pdf generator: ",
                e);
                pdfError = PDF_ERROR;
                
                int logLevel = Logger.getMessageLevel();
                // at the most verbose log level, dump the FO content to the temp directory
                if (logLevel == 0) {
                    String messageLevel =
                    Controller.getProperties().getProperty("TEMP_DIRECTORY","");
                    // An empty or missing TEMP_DIRECTORY turns the dump off.
                    if (messageLevel.length()> 0){
                        String outFileName = "";
                        // Adds the separator only when it is missing, so "/tmp" and "/tmp/" both
                        // give "/tmp/fop_error".
                        if ( messageLevel.charAt( messageLevel.length() - 1) != '/') {
                            messageLevel = messageLevel +
                            "/";
                        }
                        outFileName = messageLevel + FOP_ERROR;
                        SimpleDateFormat simpleDateFormat1 = new
                        SimpleDateFormat("yyyy.MM.dd-HH-mm-ss");
                        // The name is the prefix, then the timestamp, then ".fo". Two failures
                        // that format to the same timestamp write to the same file.
                        outFileName = outFileName + simpleDateFormat1.format(new Date());
                        outFileName = outFileName + ".fo";
                        PrintWriter out = null;
                        try {
                            File file = new File(outFileName);
                            out = new PrintWriter(new FileOutputStream(file));
                            out.write(foDoc);
                            Logger.debug(CLASS_ID,
                                "Saved the fo content in the file :"+outFileName,
                                null);
                        } catch (Exception e2) {
                            Logger.error(CLASS_ID,
                                "An error occurred while Saving fo content into the file",
                                e2);
                        } finally{
                            // Stays null when opening the file failed, so only a stream that was
                            // opened is closed.
                            if(out != null){
                                out.close();
                            }
                        }
                    }
                }
            } finally {
                // reset FOP before returning it to the pool
                fopDriver.reset();
                // return FOP instance to the pool
                fopPool.returnObject(fopDriver);
            }
        } else {
            Logger.error(CLASS_ID,
                "Cannot obtain FOP driver from the pool.",
                null);
            pdfError = PDF_SERVER_BUSY;
        }
        return;
    }

    /**
     * Redirects FOP library logging messages to the system log.
     *
     */
    private void redirectLogs() {

        // specify output method for status messages
        MessageHandler.setOutputMethod(2);

        if (!claimListener()) {
            return;
        }

        // add a listener object to handle status messages
        MessageHandler.addListener(new DefaultMessageListener() {

            public void processMessage(MessageEvent event) {

                /* check the type of message to be handled */
                
                switch (event.getMessageType()) {
                    case 0:
                        // process normal status messages
                        Logger.debug(CLASS_ID,
                          "LOG: " + event.getMessage(),
                          null);
                        break;

                    case 1:
                        // process error messages
                        Logger.error(CLASS_ID,
                          "ERROR: " + event.getMessage(),
                          null);
                        break;

                    // Unrecognised message types are still logged at info level and are not
                    // dropped.
                    default:
                        // any other message type
                        Logger.info(CLASS_ID,
                          "Unknown message type: " + event.getMessage(),
                          null);
                        break;
                }
            }
        });
     }

  
}
