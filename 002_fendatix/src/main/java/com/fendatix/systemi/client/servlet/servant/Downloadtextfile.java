/*
 * Sends one template file to the client as an attachment. The "filename" request parameter is cut
 * down to its last path component, and the file is looked up under
 * Downloadtemplates.getTemplatePath. Its bytes are copied to the response, failures are logged,
 * and both streams are closed in the finally block.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Downloadtextfile extends AbstractPageServant {
  
  static final String CLASS_ID = "Downloadtextfile";
  
  private String message = null;

  public void serve(HttpServletRequest req, HttpServletResponse res, HttpServlet servlet) throws IOException,
      ServletException {
    InputStream in = null;
    ServletOutputStream out = null;

    try {
      String filename = UnicodeHelper.getStringParameterValue (req, "filename");
      Logger.debug(CLASS_ID,"file name " + filename,null);

      /* Extract just the filename */
      String filename2 = null;
      try {
        // Keeps the text after the last slash, e.g. "a/b/c.txt" gives "c.txt"; with no slash,
        // lastIndexOf returns -1, so the whole name is kept.
        filename2 = filename.substring (filename.lastIndexOf ("/") + 1) ;
      } catch (Exception e) {
        filename2 = filename;
      }

      out = res.getOutputStream();
      File file = new File(filename);
      // only files directly inside the template directory are served
      file = new File(Downloadtemplates.getTemplatePath(), file.getName());
      Logger.debug(CLASS_ID,"file length(): " + file.length() , null);
      // send the plain text content back to client
      in = new FileInputStream(file);
      res.setContentType("text/abc");
      res.setHeader("Content-Disposition", "attachment; filename=\"" + 
          filename2 + "\"");
      int i=256;
      // Copies one byte at a time until read returns -1 at end of file.
      while ((i=in.read()) >= 0) {
        out.write(i);
      }
    }
    catch (Exception e) {
      // The error is logged and not rethrown, so the client may get an empty or partly written
      // response.
      Logger.error(CLASS_ID,"-serve- Exception... ",e);
      message = "wrong";
    }
    finally { 
      // The output is flushed and closed before the input is closed; a failure here is only
      // logged.
      try {
       if (out !=null) {
         out.flush();
         out.close();
      }
      if (in != null) {
        in.close();
      }
      } catch (Exception e) {
        Logger.error(CLASS_ID,"-serve-2 Exception... ",e);
      }
    }

  }

}
