/*
 * Turns a request parameter value into an input stream for an attachment, choosing the source by
 * the value's type: a file, a byte array, an http or https URL, or a stored document under the
 * configured attachment folder. getAttachmentStream loops, and any value it cannot stream directly
 * is replaced by the bytes of its string form, which the next pass reads as a byte array.
 * isInsideFolder keeps stored-document paths within that folder. The create methods build a simple
 * file-upload field whose markup getUI renders.
 */
package com.fendatix.systemi.server.component;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.servant.Newdownloadsingle;
import com.fendatix.systemi.interfaces.AttachmentSourceAccess;
import com.fendatix.systemi.server.common.ComponentBase;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.FileDownloadHelper;
import com.fendatix.systemi.server.exception.ChecksumException;
import com.fendatix.systemi.server.push.Connector;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class FileAttachmentProvider extends ComponentBase implements AttachmentSourceAccess {
  /**
   * When true, URL values are not fetched; the URL's text is streamed instead, and
   * setSpecialLinkProcessing is the only setter.
   */
  boolean notDownloadURL = false;
  
  private static final String CLASS_ID="FileAttachmentProvider";
  
  public void setSpecialLinkProcessing(boolean notDownload){
      notDownloadURL = notDownload;
  }
  
  public InputStream getAttachmentStream(Map params, boolean isMVDWDescript, int relRow, String fieldName,
      StringBuffer repositoryParamData, long limit) throws IOException {

    // Multi-row fields carry a row prefix only when isMVDWDescript is set: relRow 3 gives "_3__",
    // so field photo is looked up as "_3__photo"; row 0 uses the bare name.
    String row_index = relRow == 0 ? "" : "_" + relRow + "__";
    Object val = Connector.getParameterValue(params, (isMVDWDescript ? row_index : "") + fieldName, null, 0);
        
    Logger.debug(CLASS_ID, "val from params:"+val, null);
    
    // No value means no attachment, so callers receive null rather than an exception.
    if (val == null) {
      return null;
    }
    
    InputStream ret = null;
    long length = 0;
    
    // unsupported value types are converted to bytes and handled on the next pass
    do {
      if (val instanceof File) {
        ret = new FileInputStream((File) val);
        length = ((File) val).length();
      }
      else if (val instanceof byte[]) {
        ret = new ByteArrayInputStream((byte[]) val);
        length = ((byte[]) val).length;
      }
      else if (val instanceof URL) {
        
        if(notDownloadURL) {
            val = val.toString().getBytes(); 
        }
        else {
            final URL url = (URL) val;
            String protocol = url.getProtocol();
            // Only http and https are fetched; any other scheme is logged and rejected with an
            // IOException before a connection is opened.
            if ("http".equals(protocol) || "https".equals(protocol)) {
                final URLConnection uconn = url.openConnection();
                if (uconn instanceof HttpURLConnection) {
                    HttpURLConnection httpconn = (HttpURLConnection) uconn;
                    int code = httpconn.getResponseCode();
                    // Any status other than 200 disconnects and fails the request, so error pages
                    // are never streamed as attachment content.
                    if (code != 200) {
                        httpconn.disconnect();
                        throw new IOException("URL " + val + " code : " + code);
                    }
                }
                length = uconn.getContentLength();
                ret = uconn.getInputStream();         
            }
            else {
                String error = "An attempt to use not allowed protocol: " + protocol;
                Logger.error(CLASS_ID, error, null);
                throw new IOException("Unsupported protocol " + protocol + " in " + url);
            }
        }
      }
      else if(Controller.getProperties().getProperty("ATTACHMENT_SOURCE") != null 
                    && ( Connector.getStringParameterValue(params, "#!repos_parameter_flag", "", 0).length() > 0 ) ) {
          File target = null;
          String idVal = "";
          String attachString = null;
          // A stored document is used only when an attachment folder is configured and the request
          // carries the repository flag; if the original parameter value yields no id, the value
          // falls back to its text bytes.
          if((attachString = FileDownloadHelper.getUniqueIdFromAttachString((String)Connector.getParameterValue(params, "__orign_"+fieldName, "", 0))) != null) {
              String crc = null;
              //process checksum
              int k = attachString.indexOf('?');
              // A checksum follows the first '?': "a/b.pdf?123" splits into path "a/b.pdf" and
              // checksum "123"; a '?' at position 0 is left unsplit.
              if(k>0) {
                crc = attachString.substring(k+1);
                attachString = attachString.substring(0,k);
              }
              String attachmentSource = Controller.getProperties().getProperty("ATTACHMENT_SOURCE");
              target = new File(attachmentSource, attachString);
              // Rejects relative paths such as "../x" whose canonical form resolves outside the
              // attachment folder.
              if(!isInsideFolder(new File(attachmentSource), target)) {
                  throw new IOException("Cannot locate document file "+attachString+".");
              }
              if(target.exists()) {
                  //verify checksum
                  if(crc!=null) {
                      long value = Newdownloadsingle.getCRC(target);
                      if(value!=Newdownloadsingle.parseL(crc)) {
                        throw new ChecksumException("Failed to retrieve document - checksum failure. Contact your System Administrator");
                      }
                  }                 
                  // Stored documents return here directly, so the size check after the loop does
                  // not apply to them.
                  return new FileInputStream(target);
              } else {
                  //file missing 
                  throw new IOException("Cannot locate document file "+target+".");
              }                 
          } else {
                val = val.toString().getBytes();  
          }
      }
      else {
        val = val.toString().getBytes();  
      }
    }
    while (ret == null);

    // The stream is closed before throwing, so no file handle or connection is left open when the
    // size exceeds limit.
    if (length > limit) {
      ret.close();
      throw new IOException("Size " + length + " is over max allowed " + limit);
    }
    return ret;
  }

  public static boolean isInsideFolder(File baseDir, File target) throws IOException {
    String basePath = baseDir.getCanonicalPath();
    // The trailing separator stops a sibling folder such as "att2" from matching a base folder
    // named "att".
    if (!basePath.endsWith(File.separator)) {
      basePath = basePath + File.separator;
    }
    return target.getCanonicalPath().startsWith(basePath);
  }

  /* (non-Javadoc)
   * @see com.fendatix.systemi.interfaces.AttachmentSourceAccess#create(java.sql.ResultSet, int[], int)
   */
  public Field create(ResultSet rs, int[] indexes, int index) throws SQLException {
    // Keys are positions 0 to n-1 of indexes, each holding the current row's value of column
    // indexes[i].
    Map m = new HashMap(indexes.length);
    for (int i = 0; i < indexes.length; ++i)
      m.put(new Integer(i), rs.getObject(indexes[i]));
    return create(m, index);
  }

  /* (non-Javadoc)
   * @see com.fendatix.systemi.interfaces.AttachmentSourceAccess#create(java.util.Map, int)
   */
  public Field create(Map rs, int index) {
    // The map contents and index are not read; every field gets this same fixed name.
    final String name = "name generated from map";

    return new FileField(name);
  }

  protected static class FileField implements Field {
    String fieldName;

    FileField(String name) {
      fieldName = name;
    }

    /**
     * A file field takes nothing from the request parameters.
     */
    public void applyUrlParameters(HttpServletRequest parameters) {
      return;
    }

    public String getUI() {
      // Renders a plain file-upload input named after the field.
      return "<input type=\"file\" name=\"" + fieldName +"\">";
    }
  }
}
