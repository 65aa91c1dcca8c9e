/*
 * Streams a stored file back to the browser as a PDF attachment. serve takes the file path from
 * x_location and the download name from x_file_name. It copies the file into the response only
 * when the file lies inside the folder named by the ATTACHMENT_STORAGE property. When that check
 * fails or the file cannot be opened, no headers are set and the response is closed with no body.
 * getresult exposes a status text that only the outer handler sets.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.component.FileAttachmentProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Send file to user for download.
 *
 *
 */
public class Downloadit extends AbstractPageServant {

    /**
     * CLASS_ID - Used as way to identify class in the logger
     */
    static final String CLASS_ID = "Exportmetricxml";
    /**
     * Stays null unless the outer catch in serve sets it to wrong; nothing resets it between calls
     * on the same instance.
     */
    private String message = null;

    /** Public constructor.
     */
    public Downloadit(){

    }

    /** Downloads files.
     *
     */
    public void serve(HttpServletRequest req, HttpServletResponse res, HttpServlet servlet)
	throws IOException, ServletException
    {
        ServletOutputStream osbOutputStream = null;

        InputStream isbInputStream  = null;
        boolean blFileNotFound = false;

        String database_name = UnicodeHelper.getStringParameterValue(req, "x_file_name");
		
		// Taken as a file-system path; a null value makes the File constructor throw, which the
		// catch below turns into file-not-found.
		String storage_name = UnicodeHelper.getStringParameterValue(req, "x_location");
		
        Logger.debug(CLASS_ID, "database_name " + database_name, null);
        Logger.debug(CLASS_ID, "storage_name " + storage_name, null);
		
        // Opened before the checks, so a rejected request is still answered by flushing and
        // closing this empty stream.
        osbOutputStream = res.getOutputStream();

            try
            {
				File file = new File(storage_name);
				// Rejects paths outside the configured attachment folder; if that property is
				// unset, new File(null) throws and the request is treated as not found.
				if(file == null || !FileAttachmentProvider.isInsideFolder(new File(Controller.getProperties().getProperty("ATTACHMENT_STORAGE")), file)){
					blFileNotFound = true;
				}							
				else isbInputStream = new FileInputStream(file);
				if(isbInputStream ==null){
					blFileNotFound = true;
				}			
            }
            catch (Exception e)
            {
                Logger.error(CLASS_ID, "-serve- Exception... " , e);
                blFileNotFound = true;
            }
			
            if(!blFileNotFound)
            {
                // The content type is PDF whatever the file actually holds, and the download name
                // is the x_file_name value as sent.
                res.setContentType("application/pdf");
                res.setHeader ("Content-Disposition", "attachment; filename=\""+database_name+"\"");
                Logger.debug(CLASS_ID, "file found", null);
            }
            else
	    {
                Logger.debug(CLASS_ID, "file not found", null);
	    }


            try
            {
                //Pass the document on back to client for viewing
                int readb = 0;
                try
                {
                    if   ( !blFileNotFound)
                    {
                        // Copies one byte at a time until read returns -1 at the end of the file.
                        while ((readb =isbInputStream.read()) >= 0)
                        {
                            osbOutputStream.write(readb);
                        }
                    }
                    else
                    {
                        Logger.debug(CLASS_ID, "file not found..writing", null);
                    }
                }
                catch (IOException e)
                {
                    // A read or write failure is printed to standard output only, and message
                    // stays unchanged.
                    e.printStackTrace(System.out);
                }

            }
            catch(Exception e)
            {
                Logger.error(CLASS_ID, "-serve- Exception... " , e);
                
			
				message = "wrong";
            }
            finally
            {
                try
                {
                    osbOutputStream.flush();
                    osbOutputStream.close();
					
                    if (isbInputStream != null)
                        isbInputStream.close();

                }
                catch(Exception e)
                {
                    Logger.error(CLASS_ID, "-serve-2 Exception... " , e);
                }
            }
    }
	
	public String getresult (){
	return message;
	}

}
