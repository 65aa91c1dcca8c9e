/*
 * Accepts an uploaded metric file over HTTP, saves it under the SI_BASE directory with a unique
 * name, and feeds it to Importer on a pooled database connection for the given enterprise and
 * application. The local state counter records how far the import got, so the finally block
 * commits a finished import, rolls back one that failed after the file was opened, and otherwise
 * leaves the connection alone. Whatever happens, the response is a small HTML page that redirects
 * to Sysadminimportmetrics with the result message.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.interfaces.ConnectionPool;
import com.fendatix.systemi.migrate.Importer;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.util.HttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.Date;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Importmetricxml extends AbstractPageServant {

    final static String CLASS_ID = "Importmetricxml";

    public void serve(HttpServletRequest req, HttpServletResponse resp,
		      HttpServlet sthis) 
        throws IOException, ServletException {
        String msg="success";
	ServletOutputStream out = null;
	ServletInputStream in = null;
	Connection dbConnection = null;
	ConnectionPool pool = null;
	// 0 = nothing started, 1 = file opened and import begun, 2 = importFrom returned normally.
	int state=0;
        String filesavepath="";
        File file = null;
        InputStream fis=null;
        String filename="";
	try {
	    resp.setContentType("text/html");
	    out = resp.getOutputStream();
	    Dispatcher dispatcher = ((Dispatcher) sthis);
	    Controller controller = dispatcher.getController();
	    pool = controller.getPrivateConnectionPool();
	    Properties prop = controller.getPrivateProperties();
	    dbConnection = pool.getConnection(CLASS_ID,
					      prop.getProperty("DBURL"),
					      prop.getProperty("DBUSER"),
					      prop.getProperty("DBPASSWD"));
	    in = req.getInputStream();
	    
	    java.util.Date datevalue = new java.util.Date();
	    
            // Combining the millisecond time with a random UUID keeps two uploads in the same
            // millisecond from sharing a file.
            filename=filename+datevalue.getTime()+"_"+java.util.UUID.randomUUID();
            filesavepath=prop.getProperty("SI_BASE")+File.separator;
            Logger.debug(CLASS_ID," filename: "+filesavepath+filename,null);
            // Requests under 420 bytes, including those whose length is unknown and reported as
            // -1, are rejected before any import, so state stays 0 and neither commit nor rollback
            // runs.
            if (req.getContentLength()<420){
		 Logger.error(CLASS_ID," size or entid or appid is null",null);
		msg="fail";
	    }else{
		Logger.debug(CLASS_ID," ready to call MultiprtformdataHelper",null);
		MultipartformdataHelper mphelper = new MultipartformdataHelper(req,filesavepath,filename,5120*1024);
		// From here filesavepath is the full path, which the file open and the delete in finally
		// depend on.
		filesavepath=filesavepath+filename;
		Logger.debug(CLASS_ID," filename: "+filesavepath+" has been created",null);
		String ent_name=mphelper.getParameterValue("enterprise_name");
		String app_id=mphelper.getParameterValue("application_id");
		Logger.debug(CLASS_ID," enterprise_name="+ent_name+" application_id="+app_id,null);
			
			//Open file
			file = new File(filesavepath);
			fis   = new FileInputStream(file);  
			Logger.debug(CLASS_ID," file Inputstream has been created",null);
			state=1;
			
			Importer importer=new Importer(dbConnection);
			Logger.debug(CLASS_ID,"Import object is created",null);
                	// A missing or non-numeric application_id makes parseInt throw after state is
                	// already 1, so the catch records the message and finally rolls back.
                	importer.setAppId(Integer.parseInt(app_id));
                	importer.setEnterpriseName(ent_name); 
                	Logger.debug(CLASS_ID,"Import object is set appid/ enterprise_name",null);
                	importer.importFrom(fis);
                	Logger.debug(CLASS_ID,"Import object is given fis",null);
                	state=2;
                	Logger.debug(CLASS_ID," database update has finished",null);
            }
	} catch (Exception ex) {
	    Logger.error(CLASS_ID,"-serve- Exception... "+ex.getMessage(),
			 null);
	msg = ex.getMessage();
	// Concatenating with "" turns a null message into the text "null" before encoding.
	msg=HttpUtils.urlEncode("" + ex.getMessage());
	Logger.error(CLASS_ID,"MESSAGE="+msg,null);
	  Logger.error(CLASS_ID,"MESSAGE="+msg,null);
	} finally {
	    if (state == 2) {
		try {
		    dbConnection.commit();
		} catch (Exception e) {
		    Logger.error(CLASS_ID," can not commit. contact system administrator.",null);
		}
	    } else if (state == 1) {
		try {
		    dbConnection.rollback();
		} catch (Exception e) {
		    Logger.error(CLASS_ID," can not rollback. contact system administrator.",null);
		}
	    }
	    if (pool != null && dbConnection != null)
		pool.returnConnection(dbConnection);
	    
	    // Written in finally so the redirect page goes out on success, rejection and exception
	    // alike, with msg placed in a JavaScript string that escape() puts into the result
	    // parameter.
	    if (out != null) {
		out.println("<html><head>");
		out.println("<script language=\"javascript\">");
		out.println("function getmessage() {");
		out.println("var message=\"" + msg + "\";");	  
		out.println("document.location.href=\"Sysadminimportmetrics?result=\"+escape(message)}");
		out.println("</script></head><body onload=getmessage()>");
        	out.println("</body></html>");
	    }
		
	    try {
		// The stream is closed before the delete, and the delete is attempted only when the stream
		// was opened.
		if (fis != null) {
		fis.close();
		// Delete the temporary file
		boolean success = file.delete();
		if (success) {
		    Logger.debug(CLASS_ID,"file in :"+filesavepath+" has been deleted",null);
		} else
		    Logger.error(CLASS_ID,"file in :"+filesavepath+" has not been deleted",null);
		}
		if (out != null)
		    out.close();
		if (in != null)
		    in.close();
	    } catch (Exception ex) {
		Logger.error(CLASS_ID,"-serve-2 Exception... ", ex);
	    }
	}
    }



}
