/*
 * Streams the content of a Documentum document, identified by the objId parameter, straight into
 * the HTTP response. A shared default account is used when default=YES and the search properties
 * hide the login. Otherwise the user's stored document login is used. After the object is loaded,
 * a dm_format query gives the DOS extension used to build the download file name. The MIME type
 * comes from the servlet context. Content-Disposition is inline or attachment depending on the
 * mode parameter. Every failure writes an error template into the same output stream, and
 * producePageData returns null on every path.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.documentum.com.DfClientX;
import com.documentum.com.IDfClientX;
import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.client.IDfQuery;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.client.IDfTypedObject;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;
import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.servlet.Substitutor;
import com.fendatix.systemi.ext.documentum.DCTMSessionManager;
import com.fendatix.systemi.util.AroundData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;

public class Getdctmdoc extends BaseFormProcessor {

    private static final String CLASS_ID = "Getdctmdoc";


    HashMap producePageData()
    {
      javax.servlet.ServletOutputStream stream = null;
      InputStream is = null;
      String name = "";
      try
      {
        Map loginInfo = Docsearchresults.getLoginInfo(this);

        String docbaseId = "";
        String userName = "";
        String userPwd = "";
        String docbase = this.getStringParameterValue("docbase", "", 0);
        String domain = this.getStringParameterValue("domain", "", 0);
        
        HashMap dctmDefaultProperties = Dctmsearch.getDocSearchProperties(this);
        // the shared default account only where the search gives every user that account (no login shown)
        if (this.getStringParameterValue("default", "", 0).equalsIgnoreCase("YES")
        		&& ((String)dctmDefaultProperties.get(Dctmsearch.DCTM_DISPLAY_LOGIN_INFO)).equalsIgnoreCase("NO")) {
        	userName = (String)dctmDefaultProperties.get("DCTM_DEFAULT_USER");
	    	userPwd = (String)dctmDefaultProperties.get("DCTM_DEFAULT_PASSWORD");
        } else {
	    	userName = (String)loginInfo.get("doc_user_name");
	    	userPwd = (String)loginInfo.get("doc_user_password");
        }
        DCTMSessionManager sMgr = new DCTMSessionManager(userName,userPwd,docbase,domain); 

        IDfSession session = null;
        String dosExt = "";
        // The output stream is taken before any Documentum call, so every error branch below has
        // somewhere to write the error template.
        stream = this.resp.getOutputStream();
        try
        {
        	session = sMgr.getSession(docbase);

          IDfClientX x = new DfClientX();
          x.getLocalClient();
          IDfId objId = x.getId(this.getStringParameterValue("objId", "", 0));
          IDfSysObject irf = (IDfSysObject)session.getObject(objId);
          is = irf.getContent();

          Logger.debug(CLASS_ID, "sys object content type: "+irf.getContentType(), null);
          
      	//retrieve any DOS extension to give contents name
     	IDfCollection extColl = execQuery("select dos_extension from dm_format where name like '"+ irf.getContentType()+ "'", session);
      	Logger.debug(CLASS_ID,"query to get dos ext: select dos_extension from dm_format where name like '"
      			+ irf.getContentType()+ "'", null);
      	try {
      	if( extColl.next() ){
      		IDfTypedObject tObj = extColl.getTypedObject();
      		dosExt = tObj.getString("dos_extension");
      		Logger.debug(CLASS_ID, "dosExt: "+dosExt, null);
      	}
      	} finally {
      		// Closing in finally releases the collection even if next() or the read throws.
      		extColl.close();
      	}
          
          name = irf.getObjectName() +"."+ dosExt;
        } catch (DfException dfe) {
          Logger.error(CLASS_ID, "error", dfe);

          // name is still empty here unless the failure came after it was built, so the error
          // template may show no file name.
          writeErrorToOut(stream, name);
          return null;
        }
        catch (Exception e)
        {
          Logger.error(CLASS_ID, "io error", e);

          writeErrorToOut(stream, name);
          return null;
        } finally {
	            // The session is released before the MIME lookup and the byte copy below.
	            if (session != null) {
	              sMgr.releaseSession(session);
	            }
	          }
	          ServletContext c = this.servlet.getServletContext();

	          Logger.debug(CLASS_ID,"getting object type for file name:"+name, null);
	          // The servlet container maps the file name's extension to a type. Without a mapping,
	          // text/html is used.
	          String mimeType = c.getMimeType(name);

	          Logger.debug(CLASS_ID,"mime type being set to : "+mimeType, null);

	          if (mimeType == null) {
	            mimeType = "text/html";
	          }
	          this.resp.setContentType(mimeType);

	          
	          String mode = this.getStringParameterValue("mode",null, 0);
	          Logger.debug(CLASS_ID,"mode:"+mode, null);
	          // Only "inline", compared without regard to case, shows the file in the browser. Any
	          // other value or no value gives an attachment download.
	          if((mode != null) && (mode.equalsIgnoreCase("inline")))
	          {
	              this.resp.setHeader("Content-Disposition", "inline; filename=\"" + name +'"');
	          } else {
	        	  this.resp.setHeader("Content-Disposition", "attachment; filename=\"" + name +'"');
	          }
	          
	          if(is!=null)
	          {
	            AroundData.copyStream(is, stream);
	          }
	          else
	          {
	            writeErrorToOut(stream, name);
	          }
      } catch(IOException e)
      {
    	  Logger.error(CLASS_ID, "IOException at writing file back.", e);
          writeErrorToOut(stream, name);
          
      }
      catch (Exception e)
      {
        Logger.error(CLASS_ID, "-serve- Exception... ", e);

        writeErrorToOut(stream, name);
      } finally{
    	// Each close sits in its own try, so a failure or a null in one does not stop the other.
    	try{
    	  stream.flush();
    	  stream.close();
        }catch(Exception e){}
    	try{
    	  is.close();
        }catch(Exception e){}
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
   * Renders the download-error template with the file name substituted, using the controller's
   * private properties, and prints it to out. Any error while writing is only logged.
   */
  void writeErrorToOut(ServletOutputStream out, String name)
  {
    try
    {
      HashMap hm = new HashMap();
      hm.put("name", name);
      out.println(Substitutor.substitute("attachment_download_error_template.htm", hm, ((Dispatcher)this.servlet).getController().getPrivateProperties()));
    }
    catch (Exception e)
    {
      Logger.error(CLASS_ID, "exception writing error template", e);
    }
  }

  /**
   * Feeds the file through a CRC32 in 10240-byte chunks until read returns -1. A read of 0 just
   * loops again. CRC32 values lie from 0 to 2^32-1, so the -1 returned on any exception cannot be
   * mistaken for a real checksum.
   */
  public static long getCRC(File f)
  {
    InputStream in = null;
    try {
      CRC32 crcGen = new CRC32();
      byte[] buf = new byte[10240];

      in = new FileInputStream(f);
      crcGen.update("jdoe".getBytes());

      while (true) {
        int r = in.read(buf);
        if (r > 0) {
          crcGen.update(buf, 0, r);
        } else {
          long crcValue;
          if (r < 0) {
            crcValue = crcGen.getValue();
            return crcValue;
          }
        }
      }
    } catch (Exception e) {
      Logger.debug("Downloadsingle", "Exception in calc crc :" + e, null);
    }
    finally
    {
      try
      {
        in.close();
      }
      catch (Exception e)
      {
      }
    }

    return -1L;
  }

  /**
   * "42" gives 42, while "4x" or null gives -1. Long.parseLong throws NumberFormatException for
   * both, so an input of "-1" cannot be told apart from a failure.
   */
  public static long parseL(String s)
  {
    long l = -1L;
    try
    {
      l = Long.parseLong(s);
    }
    catch (NumberFormatException nfe)
    {
      l = -1L;
    }

    return l;
  }
  
	/**
	 * Runs the DQL text against the given session and returns the open collection. The caller must
	 * close it, as the extension lookup above does in its finally.
	 */
	public static IDfCollection execQuery(String pql, IDfSession session)
	throws DfException {
			IDfCollection collection = null;
			IDfClientX clientx = new DfClientX();
			IDfQuery dfQuery = clientx.getQuery();
			dfQuery.setDQL(pql);
	          collection = dfQuery.execute( session, 0 );
		    System.out.println("Query executed.");
		    return collection;
	}
}
