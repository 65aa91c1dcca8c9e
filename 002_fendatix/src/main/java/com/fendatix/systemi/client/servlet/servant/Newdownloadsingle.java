/*
 * Streams one stored document from a document repository to the HTTP response, either as a
 * download or for inline viewing. producePageData first picks the repository: it uses the source,
 * process and instance ids when callsp is yes, or the component named in the controller's
 * properties otherwise. It then hands the HTML-decoded db_value and the isCheckout flag to
 * FileDownloadHelper. The helper's stream and original file name drive the content type, the
 * Content-Disposition header and the copied body. Failures write an error template to the same
 * stream. Two static helpers compute a prefixed CRC32 of a file and parse a long.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.servlet.Substitutor;
import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.FileDownloadHelper;
import com.fendatix.systemi.util.AroundData;
import com.fendatix.systemi.util.RepositoryManager;
import com.fendatix.util.HttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.CRC32;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;

/**
 * This servlet downloads a single file from SI with the name and mimetype equal to the name and ccontent type of the
 * browser.
 *
 */
public class Newdownloadsingle extends BaseFormProcessor
{
    
    private static final String CLASS_ID = "Newdownloadsingle";

    HashMap producePageData()
    {

        DocRepository docRepository = null;

        try
        {
            // Only the exact value "yes" selects lookup by ids, each of which defaults to -1;
            // anything else, including the empty default, uses the configured component.
            String callingFromSp = getStringParameterValue("callsp", "", 0); //from the stored procedure or not
            if (callingFromSp.equals("yes"))
            {
                long source_id = getLongParameterValue("source_id", -1, 0);
                long process_id = getLongParameterValue("process_id", -1, 0);
                long instance_id = getLongParameterValue("instance_id", -1, 0);

                docRepository = RepositoryManager.getDocRepository(source_id, process_id, instance_id, null);

            }
            else
            {
                // Falls back to "File Doc Repository" when REPOSITORY_MANAGER is unset.
                docRepository = (DocRepository) Controller.getComponent(((Dispatcher) servlet).getController().getPrivateProperties().getProperty(
                        "REPOSITORY_MANAGER", "File Doc Repository"));
            }
        }
        catch (Exception e)
        {
            // A lookup failure is only logged, so docRepository stays null and is still passed to
            // the helper.
            Logger.error(CLASS_ID, "Exception getting doc repository", e);
        }

        String db_value = getStringParameterValue("db_value", "", 0);
        String isCheckout = getStringParameterValue("isCheckout", "no", 0);
        Logger.debug(CLASS_ID, "db_value before html decode " + db_value, null);
        db_value = HttpUtils.htmlDecode(db_value);
        Logger.debug(CLASS_ID, "db_value after html decode " + db_value, null);

        ServletOutputStream out = null;
        InputStream in = null;
        FileDownloadHelper helper = null;

        try
        {
            out = this.resp.getOutputStream();
            helper = new FileDownloadHelper(docRepository, db_value, isCheckout);
            in = helper.getFile();

            // A null stream means nothing was fetched, so the error template replaces the file
            // bytes.
            if (in != null)
            {
                ServletContext sc = servlet.getServletContext();
                // The container maps the extension of the original file name to a type; unmapped
                // extensions get the generic binary type.
                String mimeType = sc.getMimeType(helper.getOriginalName()); //get the mime type by filename
                if (mimeType == null) //if not found, add default
                {
                    mimeType = "application/octet-stream"; //just set the content to something
                }
                resp.setContentType(mimeType);

                // If mode is specified as inline, do not prompt to open or save the file
                String mode = getStringParameterValue("mode", null, 0);
                Logger.debug(CLASS_ID, "mode:" + mode, null);
                // The match ignores case, so mode=INLINE also displays in the browser; no mode or
                // any other value gives an attachment.
                if (mode != null && mode.equalsIgnoreCase("inline"))
                {
                    resp.setHeader("Content-Disposition", "inline; filename=" + "\"" + helper.getOriginalName() + "\"");
                }
                //Else, always set the content to attachment, so the user gets "open or save file" dialog.
                else
                {
                    resp.setHeader("Content-Disposition", "attachment; filename=" + "\"" + helper.getOriginalName() + "\"");
                }
                AroundData.copyStream(in, out);
            }
            else
            {
                writeErrorToOut(out, helper);
            }
        }
        catch (IOException ie)
        {
            Logger.error(CLASS_ID, "IOException at writing file back.", ie);
            writeErrorToOut(out, helper);
        }
        catch (Exception e)
        {
            Logger.error(CLASS_ID, "-serve- Exception... ", e);
            writeErrorToOut(out, helper);
        }
        finally
        {
            // The output stream is flushed and closed on every path, the input stream only if one
            // was obtained; close errors are just logged at debug level.
            try
            {
                if (in != null)
                {
                    in.close();
                }
                out.flush();
                out.close();
            }
            catch (Exception e)
            {
                Logger.debug(CLASS_ID, "-serve-2 Exception... ", e);
            }
        }
        return null;
    }

    protected HashMap validateFormData()
    {
        return null;
    }

    protected String getTemplateName()
    {
        return null;
    }

    protected String getCancelPage()
    {
        return null;
    }

    protected String getSubmitPage()
    {
        return null;
    }

    protected String getExpiredPage() 
    {
    	return "Expiredpopup";
    }
    
    /**
     * Writes the error template to the output stream, should something wrong happen.
     */
    void writeErrorToOut(ServletOutputStream out, FileDownloadHelper helper)
    {
        try
        {
            // The template gets only the original name, under the key name, and is printed to the
            // stream the file would have used.
            HashMap vmMap = new HashMap();
            vmMap.put("name", helper.getOriginalName());
            out.println(Substitutor.substitute("attachment_download_error_template.htm", vmMap, ((Dispatcher) servlet).getController().getPrivateProperties()));
        }
        catch (Exception e)
        {
            Logger.error(CLASS_ID, "exception writing error template", e);
        }

    }
    
    /**
     * Feeds a fixed prefix string and then the file, 10240 bytes per read, into a CRC32. A
     * zero-byte read loops again, and end of stream returns the sum. Since CRC32 values lie
     * between 0 and 2^32-1, the -1 returned on any exception can't be mistaken for a checksum.
     */
    public static long getCRC(File fl)
    {
        InputStream is  = null;
        try
        {
            CRC32 crc32 = new CRC32();
            byte b[] = new byte[10240];
            is = new FileInputStream(fl);
            
            // prefix the checksum with a fixed salt
            crc32.update("jdoe".getBytes());
            
            while (true)
            {
                int num = is.read(b);
                if (num > 0)
                {
                    crc32.update(b, 0, num);
                    continue;
                }
                if (num < 0)
                {
                    return crc32.getValue();
                }
            }
        }
        catch (Exception e)
        {
            Logger.debug("Downloadsingle", "Exception in calc crc :" + e, null);
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (Exception e) {}
            }

        }
        return -1;
    }

    /**
     * Returns -1 for null or non-numeric text, e.g. "42" gives 42 and "4x2" gives -1, so an input
     * of "-1" looks the same as a failure.
     */
    public static long parseL(String val)
    {
        long ret = -1;
        try
        {
            ret = Long.parseLong(val);
        }
        catch (NumberFormatException n)
        {
        }
        return ret;
    }

}
