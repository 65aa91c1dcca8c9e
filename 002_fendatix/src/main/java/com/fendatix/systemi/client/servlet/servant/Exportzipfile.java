/*
 * Sends a prepared zip archive to the browser as Exportobjects.zip, then removes it. serve takes
 * the archive path (zipfilename) and its working directory (zipfiledir) from the request. It
 * rejects any archive that is not below the folder named by the IUPROOT property and copies the
 * file into the response. Afterwards it deletes the archive and the working directory tree, but
 * only when that directory also lies in the folder. A failure before the response is committed
 * becomes a 500 error.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.component.FileAttachmentProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Exportzipfile extends AbstractPageServant {
	static final String CLASS_ID = "Exportmetricxml";
	private String message = null;
	Stack allFiles = new Stack();
	
	private void collectAllFiles (File rootFile) {
		if ((rootFile != null) && (rootFile.isDirectory())){
			File files[] = rootFile.listFiles();			
			if (files != null) {								
				for ( int i = 0; i < files.length; i++ ) {					
					if (files[i].isFile()) {						
						allFiles.push(files[i]);
						
					}
				}
				for ( int i = 0; i < files.length; i++ ) {					
					if (files[i].isDirectory()) {						
						collectAllFilesRecursive(files[i]);
						
					}
				}
			}			
		}
	}
	
	private void collectAllFilesRecursive (File rootFile) {
		if ((rootFile != null) && (rootFile.isDirectory())){
			File files[] = rootFile.listFiles();			
			if (files != null) {								
				for ( int i = 0; i < files.length; i++ ) {					
					if (files[i].isFile()) {						
						allFiles.push(files[i]);
						
					}
				}
				for ( int i = 0; i < files.length; i++ ) {					
					if (files[i].isDirectory()) {						
						collectAllFilesRecursive(files[i]);
						
					}
				}
			}			
		}
	}
	
	/**
	 * Empties dir depth-first: each subdirectory is emptied by a recursive call before its own
	 * delete. This is needed because File.delete cannot remove a non-empty directory. dir itself
	 * is left for the caller to delete.
	 */
	void recursiveDelete(File dir)
	{
	   String[] entries = dir.list();
	   int i = 0;

	   for ( ; i < entries.length; i++) 
	   {
	      String newEntry = entries[i]; 
	      File childFile = new File(dir, newEntry);
	      if(childFile.isDirectory()) 
	      {
	         // for directories, call self recursively
	         recursiveDelete(childFile);
	      }

	      childFile.delete();
	   }
	}

	
	public void serve(HttpServletRequest request, HttpServletResponse response, HttpServlet servlet)
        throws IOException, ServletException
    {
        String zipFileName = "";
		String zipFileDir = "";
		// This flag gates the cleanup in the finally block. It stays false when the folder check
		// fails or an exception comes earlier, so a rejected path is never deleted.
		boolean inExportFolder = false;

		Enumeration enum1 = request.getParameterNames();          
		while (enum1.hasMoreElements()) {
			String paraname = enum1.nextElement().toString();
			String paravalue = UnicodeHelper.getStringParameterValue(request, paraname);
			Logger.debug(CLASS_ID,"para name is=" + paraname + " value is=" + paravalue, null);
		}//while	
		
		try {
			     response.setContentType("application/");
			     zipFileName = UnicodeHelper.getStringParameterValue(request,"zipfilename");
			     zipFileDir =UnicodeHelper.getStringParameterValue(request,"zipfiledir");
			     response.setHeader("Content-Disposition", "attachment; filename=Exportobjects.zip");			     
			        File fKey= new File(zipFileName);		
			        // the export pages write their zip below the export folder; no other file is sent
			        File exportFolder = new File(Controller.getProperties().getProperty("IUPROOT"));
			        // An archive outside the export folder raises an IOException, which the catch
			        // turns into a 500 response without reading the file.
			        if (!FileAttachmentProvider.isInsideFolder(exportFolder, fKey))
			        	throw new IOException("not in the export folder: " + zipFileName);
			        // A missing zipfiledir, or one outside the export folder, leaves the flag
			        // false, so neither the archive nor any directory is removed afterwards.
			        inExportFolder = zipFileDir != null && FileAttachmentProvider.isInsideFolder(exportFolder, new File(zipFileDir));
		            FileInputStream fis = new FileInputStream(fKey);
		            try {
		            PrintWriter pWriter=response.getWriter();

		            int ivint=-1;
		            
		            // copy the zip file byte by byte to the response
		            while((ivint=fis.read())!=-1){
		             	pWriter.print((char)ivint);		            	
			           }

			           pWriter.flush();
		            } finally {
			           fis.close();
		            }
		     	
		     }catch (Exception e) {
		    	 Logger.debug(CLASS_ID, "export of zip file failed: " + e, null);
		    	 // Once output has been flushed the status can no longer change. In that case the
		    	 // failure is only logged.
		    	 if (!response.isCommitted()) {
		    		 response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		    	 }
		     }finally{	
		    	 // remove the zip file and its working directory, only when both lie in the export folder
		    	 if (inExportFolder) try {
		    		 // The archive goes first, then the directory's contents, then the directory.
		    		 // The inner finally repeats the two plain deletes even if recursiveDelete
		    		 // throws, and any error here is silently dropped.
		    		 new File(zipFileName).delete();
		    		 File dirFile = new File(zipFileDir);
		    		 recursiveDelete(dirFile);
		    		 dirFile.delete();
		    	 } catch (Exception e1) {
		    	 } finally {
		    		 new File(zipFileName).delete();
		    		 new File(zipFileDir).delete();
		    	 }
		     }
    }
    public String getresult() {

		return message;
	}
}
