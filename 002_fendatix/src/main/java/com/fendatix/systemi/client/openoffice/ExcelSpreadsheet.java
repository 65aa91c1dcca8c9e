/*
 * Fills a spreadsheet template through an OpenOffice service and saves it as a temporary .xls
 * file, and reads one sheet from a spreadsheet attachment. Both paths share state.
 * initOOConnection walks the configured ports and leaves the opened document in doc and its
 * ExcelProcess in excelProc. generateSpreadsheet, readSpreadSheet and cleanUp then use these two
 * fields. Temp file names collect in tempFileNames so that cleanUp can delete them after closing
 * the document and the returned stream. generateSpreadsheet needs the filename constructor and a
 * prior setDocumentMetaData call; initOOConnection and getFileUrls report failures by appending to
 * a StringBuffer instead of throwing.
 */
package com.fendatix.systemi.client.openoffice;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.FileDownloadHelper;
import com.fendatix.systemi.util.ResourceException;
import com.sun.star.sheet.XSpreadsheetDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class ExcelSpreadsheet
{
    private static final String CLASS_ID = "ExcelSpreadsheet";

    /**
     * Supplies the template name, the queries and the multirow source types to
     * generateSpreadsheet, so it must be set through setDocumentMetaData first.
     */
    private DocumentMetaData dmd;
    private PropertyResourceBundle prb;
    private ResourceBundle rb;
    /**
     * Read from Controller properties: servicePorts is a semicolon-separated port list,
     * tempDirectory always ends in a slash and customTemplateRoot ends in report.
     */
    private String serviceHost, servicePorts, tempDirectory, customResourceRoot, customTemplateRoot;
    /**
     * Stream over the last saved spreadsheet; generateSpreadsheet returns it and cleanUp closes
     * it.
     */
    private FileInputStream fis;
	/**
	 * Bare file names, not paths, of files written under tempDirectory; cleanUp deletes them.
	 */
	private ArrayList tempFileNames;
	/**
	 * Replaced on every port attempt in initOOConnection, so doc and excelProc hold the last
	 * attempt made.
	 */
	private XSpreadsheetDocument doc;
	private ExcelProcess excelProc;
    
	/**
	 * Loads the named properties bundle, runs init, then resolves the template root. A blank name,
	 * a missing bundle or a blank CUSTOM_RESOURCE_ROOT ends in an OpenOfficeException whose
	 * message comes from rb.
	 */
	public ExcelSpreadsheet(String filename, ResourceBundle rb)
			throws OpenOfficeException
	{
		if (filename == null || filename.trim().length() == 0)
		{
			throw new OpenOfficeException(rb.getString("no_resource"));
		}
		try
		{
			this.prb = (PropertyResourceBundle) Controller.getResource(
					Controller.PROPERTIES_RESOURCE, filename);
		}
		catch (ResourceException e)
		{
			// Only the message of the resource failure is kept.
			throw new OpenOfficeException(e.getMessage());
		}

		this.init(rb);
		Properties prop = Controller.getProperties();
		customResourceRoot = prop.getProperty("CUSTOM_RESOURCE_ROOT", "");
		if (customResourceRoot.length() == 0)
		{
			String sErrorMessage = rb.getString("no_custom_resource_root_property");
			throw new OpenOfficeException(sErrorMessage);
		}
		
		customTemplateRoot = prop.getProperty("CUSTOM_TEMPLATEROOT", "");
		// Falls back to TEMPLATEROOT; if both are blank, the root becomes the relative path
		// report.
		if (customTemplateRoot.length() == 0)
		{
			customTemplateRoot = prop.getProperty("TEMPLATEROOT", "");
		}
		// Example: /opt/tpl becomes /opt/tpl/ and then /opt/tpl/report; a value that already ends
		// in / gets no second slash.
		if (customTemplateRoot.length() > 0
				&& customTemplateRoot.charAt(customTemplateRoot.length() - 1) != '/')
		{
			customTemplateRoot = customTemplateRoot + "/";
		}
		customTemplateRoot = customTemplateRoot + "report";
	}
    
    /**
     * Sets only the service and temp settings, so prb and customTemplateRoot stay null.
     */
    public ExcelSpreadsheet(ResourceBundle rb) throws OpenOfficeException
    {
        this.init(rb);
    }
    
    /**
     * Reads the OpenOffice host, the port list and the temp directory from Controller properties
     * and throws on any blank value. If it is called again, it keeps the existing tempFileNames
     * list, so earlier temp files are still cleaned up.
     */
    public void init(ResourceBundle rb) throws OpenOfficeException
    {
    	if (tempFileNames == null)
    	{
    		tempFileNames = new ArrayList();
    	}
    	this.rb = rb;
        Properties prop = Controller.getProperties();        
        
        this.serviceHost = prop.getProperty("WORDSERVICE_HOST","");        
        if(this.serviceHost.length() == 0)
        {
        	String sErrorMessage = rb.getString("no_word_host_property");
        	throw new OpenOfficeException(sErrorMessage);        	
        }
        this.servicePorts = prop.getProperty("WORDSERVICE_PORT", "");
        if(servicePorts.length() == 0)
        {
        	String sErrorMessage = rb.getString("no_word_ports_property");
        	throw new OpenOfficeException(sErrorMessage);        	
        }
        
        this.tempDirectory = prop.getProperty("TEMP_DIRECTORY", "");
        if(tempDirectory.length() == 0)
        {
        	String sErrorMessage = rb.getString("no_temp_property");
        	throw new OpenOfficeException(sErrorMessage);        	                	
        }
        if(tempDirectory.length() > 0)
        {    
    		// Example: /tmp becomes /tmp/, so names such as 0.42.xls can be appended directly.
    		if (tempDirectory.charAt(tempDirectory.length()-1) != '/')
    		{
    			tempDirectory = tempDirectory + "/";
    		}
        }             
    }

    public PropertyResourceBundle getPrb()
    {
        return this.prb;
    }

    public FileInputStream getFis()
    {
        return this.fis;
    }

    public DocumentMetaData getDocumentMetaData()
    {
        return this.dmd;
    }

    public void setDocumentMetaData(DocumentMetaData dmd)
    {
        this.dmd = dmd;
    }

    /**
     * Requires dmd and the template root. Returns a stream over the filled copy, which stays open
     * until cleanUp.
     */
    public FileInputStream generateSpreadsheet(Connection conn)
            throws OpenOfficeException
    {
		try
		{	
	        // The template path is the root, a slash and the template name, for example
	        // /opt/tpl/report/summary.xls.
	        String sSourceFileName = customTemplateRoot + "/"
	                + dmd.getTemplateName();                        
	        File sourceFile = new File(sSourceFileName);
	        if(!sourceFile.exists())
	        {
	        	String sErrorMessage = MessageFormat.format(rb.getString("no_template"), 
	        			dmd.getTemplateName(), customTemplateRoot + "/");	        	
	        	throw new OpenOfficeException(sErrorMessage);
	        }
	        StringBuffer loadSrcUrl = new StringBuffer("file:///");
	        loadSrcUrl.append(sourceFile.getCanonicalPath().replace('\\','/'));                
	
			//***********************************************************
	        // open OpenOffice connection
			//***********************************************************	        
	        StringTokenizer stToken = new StringTokenizer(servicePorts, ";");
	        StringBuffer connectString = new StringBuffer();
            StringBuffer errorBuffer = new StringBuffer();
            // errorBuffer is shared with the query loop. Any text left in it by the connection
            // attempts is reported as a service error before any query runs.
            initOOConnection(loadSrcUrl, stToken, errorBuffer);
            if (errorBuffer.length() > 0)
            {
                throw new OpenOfficeException(MessageFormat.format(rb.getString("no_service_excel"), errorBuffer.toString()));
            }
                   
			//***********************************************************
			// get DB query results
			//***********************************************************    	        
            long oldTime = System.currentTimeMillis();
	        // Runs each query in order. WordDocument.getData fills alTextFields and errorBuffer,
	        // and getDataValues merges the rows into dbValues.
	        int intNoOfQueries = dmd.getNoOfQueries();
			HashMap dbValues = new HashMap();	        
			ArrayList alTextFields = new ArrayList();
	        for (int i = 0; i < intNoOfQueries; i++)
	        {
	            String dbQuery = dmd.getDbQueries().get(i).toString();
	            ArrayList alDataValues = WordDocument.getData(conn, dbQuery, alTextFields, errorBuffer, rb);
				// Stops at the first failing query, so later queries never run.
				if (errorBuffer.length() > 0)
				{ 
					String sErrorMessage = MessageFormat.format(rb.getString("sql_error_excel"), errorBuffer.toString());
					throw new OpenOfficeException(sErrorMessage);				
				}		
				WordDocument.getDataValues(alDataValues, dbValues, dmd);				
			}	        
            long currentTime = System.currentTimeMillis();
            Logger.debug(CLASS_ID, "get data db query takes: " + (currentTime - oldTime), null);
            oldTime = currentTime;
            
            // The field names passed to replaceTextFields are exactly the keys of dbValues.
            ArrayList textFieldsList = getTextFields(dbValues);
            HashMap multiRowDataSourceTypes = dmd.getMultirowDataSourceType();		        
	        excelProc.replaceTextFields(doc, textFieldsList, dbValues, multiRowDataSourceTypes);
	        currentTime = System.currentTimeMillis();
	        Logger.debug(CLASS_ID, "replace scalar/multirow region fields takes: " + (currentTime - oldTime), null);
	        oldTime = currentTime;
	        
			//***********************************************************
			// save spreadsheet
			//***********************************************************	        
			Double rand = new Double(Math.random());
			String newFileName = rand + ".xls";
			File newFile = new File(tempDirectory + newFileName);	        
	        StringBuffer saveDestUrl = new StringBuffer("file:///");
	        saveDestUrl.append(newFile.getCanonicalPath().replace('\\','/'));	        
	        // errorBuffer is empty at this point, since any earlier text would already have
	        // thrown, so any text now means the save failed.
	        excelProc.save(doc, saveDestUrl.toString(), errorBuffer);
	        if(errorBuffer.length() > 0)
	        {
	        	throw new OpenOfficeException(rb.getString("no_service"));
	        }	        
	        // Recorded so that cleanUp deletes the saved copy after the stream has been read.
	        this.tempFileNames.add(newFileName);
	        this.fis = new FileInputStream(newFile);				
		}
		catch(OpenOfficeException ex)
		{
			throw ex;
		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "Error " + e, e);
			String sErrorMessage = rb.getString("ERROR_ALERT");
			throw new OpenOfficeException(sErrorMessage);			
		}
		return this.fis;
	}
	
	/**
	 * Tries each port from stToken in turn with a fresh ExcelProcess and stops at the first
	 * attempt after which errorBuffer is empty. The exception thrown when text remains is caught
	 * by this method's own handler and only logged, so callers must check errorBuffer.
	 */
	void initOOConnection(StringBuffer loadSrcUrl, StringTokenizer stToken,
			StringBuffer errorBuffer)
	{
		try
		{
			long oldTime = System.currentTimeMillis();
			long oldTime1 = System.currentTimeMillis();
			// try each configured port until one opens the document
			while (stToken.hasMoreTokens())
			{
				String port = stToken.nextToken();
				// Example for host h and port 8100:
				// uno:socket,host=h,port=8100;urp;StarOffice.ServiceManager.
				StringBuffer connectString = new StringBuffer("uno:socket,host=");
				connectString.append(serviceHost);
				connectString.append(",port=");				
			    connectString.append(port);
				connectString.append(";urp;StarOffice.ServiceManager");
				Logger.debug(CLASS_ID, "sConnectionString: " + connectString, null);

	            excelProc = new ExcelProcess();
	            doc = excelProc.open(loadSrcUrl.toString(), connectString.toString(), errorBuffer);
	            
	            long currentTime = System.currentTimeMillis();
	            Logger.debug(CLASS_ID, "process port: " + port + " takes: " + (currentTime - oldTime1), null);
	            oldTime1 = currentTime;
	            
	            if(errorBuffer.length() == 0)
	            {	            	
	                Logger.debug(CLASS_ID, "port: " + port + " is successfully.....", null);
	            	break;
	            }
	            else
	            {
	                Logger.debug(CLASS_ID, "port: " + port + " is NOT successfully.....", null);	            	
	            }	            	                        
			}
			
			if(errorBuffer.length() > 0)
			{ 
				String sErrorMessage = MessageFormat.format(rb.getString("no_service_excel"), errorBuffer.toString());
				throw new OpenOfficeException(sErrorMessage);				
			}
			long currentTime = System.currentTimeMillis();
			Logger.debug(CLASS_ID, "get valid OO port takes: " + (currentTime - oldTime), null);
		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
	}
	
	/**
	 * Copies the attachments named by dbValue to tempDirectory, opens the first one and returns
	 * the sheet at readSheetIndex. A lookup error, a connection error, no spreadsheet attachment
	 * or an exception each return a one-row, zero-column array.
	 */
	public Object[][] readSpreadSheet(String dbValue, int readSheetIndex)
	{
        Object[][] blankDataArray = new Object[1][0];
        blankDataArray[0] = new Object[0];
        Object[][] dataArray = new Object[1][0];
        dataArray[0] = new Object[0];
		try
		{
	        Properties prop = Controller.getProperties();		
	        // The repository component name defaults to File Doc Repository when
	        // REPOSITORY_MANAGER is unset.
	        String repositoryManager = prop.getProperty("REPOSITORY_MANAGER", "File Doc Repository");
	        DocRepository docRepositary = (DocRepository)Controller.getComponent(repositoryManager); 
	        StringBuffer errorBuffer = new StringBuffer();
	        ArrayList fileUrls = getFileUrls(docRepositary, dbValue, errorBuffer);
            if (errorBuffer.length() > 0)
            {
                return blankDataArray;
            }
            StringBuffer connectString = new StringBuffer();
            if (fileUrls.size() > 0)
            {
	            StringTokenizer strToken = new StringTokenizer(servicePorts, ";");	            
	            // Only the first copied file is opened; the others are still copied and recorded
	            // for cleanUp.
	            initOOConnection((StringBuffer)fileUrls.get(0), strToken, errorBuffer);
	            if (errorBuffer.length() > 0)
	            {
	                return blankDataArray;
	            }
	            
	            // read the requested sheet of the first spreadsheet
	            dataArray = excelProc.readSheet(doc, readSheetIndex);
            }
            else
            {
                dataArray = blankDataArray;
            }

		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "Error " + e, e);
		}
		return dataArray;
	}

	/**
	 * Returns the toString of each key in HashMap iteration order, so the order is not fixed; an
	 * empty map gives an empty list.
	 */
	public ArrayList getTextFields(HashMap dbValues)
	{
		ArrayList result = new ArrayList();
		try
		{
			Iterator it = dbValues.keySet().iterator();
			while (it.hasNext())
			{
				String field = it.next().toString();
				result.add(field);				
			}
		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
		return result;
	}
	
	/**
	 * Closes the document only when a connection was attempted, then closes the result stream,
	 * then deletes every recorded temp file, including the file that stream was reading.
	 */
	public void cleanUp()
	{
        if(excelProc != null && doc != null)
        {
            excelProc.close(doc);
        }		
		try
		{
			if(this.fis != null)
				fis.close();
		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "io exeception: " + e, e);
		}
		WordDocument.clearTempFiles(tempFileNames, tempDirectory);
	}
		    
	/**
	 * Copies each attachment whose display name contains .xls after its first character into a
	 * randomly named temp file. Returns their file URLs as StringBuffers, in attachment order.
	 * Stops with the display name in errorBuffer when a copy cannot be obtained or a name has no
	 * extension; other extensions are skipped.
	 */
	public ArrayList getFileUrls(DocRepository docRepositary, String dbValue, StringBuffer errorBuffer)
	{
        ArrayList oldUrls = new ArrayList();
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        
        try
        {
             ArrayList attachmentIds = new ArrayList();
             ArrayList attachmentPaths = new ArrayList();
             ArrayList fileNames = new ArrayList();
             // Fills three parallel lists that are indexed together below; the returned flag tells
             // getCopyofFile how to locate each file.
             boolean isOldRepository = FileDownloadHelper.getAttachmentDetails(dbValue, attachmentIds, attachmentPaths,fileNames);
             Logger.debug(CLASS_ID, "dbValue: " + dbValue + ", num of files: " + attachmentPaths.size(), null);
             for (int i = 0; i < fileNames.size(); i++)
             {                                  
                 String filePath = (String) attachmentPaths.get(i);
                 String attachmentId = (String) attachmentIds.get(i);
                 String displayName = (String) fileNames.get(i);
                 // indexOf above 0 matches report.XLS or a.xlsx but not a name that is just .xls.
                 if(displayName.toLowerCase().indexOf(".xls") > 0)
                 {
                    inputStream = FileDownloadHelper.getCopyofFile(docRepositary, isOldRepository, attachmentId, filePath);             
                    if (inputStream != null)
                    {                    
                        // Copies in 4000-byte chunks until read returns -1.
                        int fileLength = 4000;
                        byte [] buffer = new byte[fileLength];                    
                        Double rand = new Double(Math.random());
                        String newFileName = rand + ".xls";
                        // Added before writing, so cleanUp also deletes a partly written file.
                        tempFileNames.add(newFileName);
                        fileOutputStream = new FileOutputStream(tempDirectory + newFileName);
                        int bytesRead;
                        while((bytesRead = inputStream.read(buffer)) != -1)
                        {
                            fileOutputStream.write(buffer, 0, bytesRead);
                        }
                        fileOutputStream.close();                    
                        inputStream.close();
                        File oldFile = new File(tempDirectory + newFileName);
                        StringBuffer oldUrl = new StringBuffer("file:///");
                        oldUrl.append(oldFile.getCanonicalPath().replace('\\','/'));
                        oldUrls.add(oldUrl);
                    }
                    else
                    {
                        Logger.warning(CLASS_ID, "this attachment doesn't exist. Stop here....", null);
                        errorBuffer.append(displayName);
                        break;
                    }                 
                 }
                 else
                 {
                    // if */ etc is selected, it will not have file extension
                    if ((displayName.indexOf(".") < 0) || (displayName.indexOf(".") == displayName.length() - 1))
                    {
                        // Example: a name of report or report. stops the scan with that name as
                        // the error.
                        errorBuffer.append(displayName);
                        break;
                    }
                 }
             }          
        }  
        catch (Exception e)
        {
            Logger.error(CLASS_ID, "exception: " + e, e);
        }
        finally
        {
            // Closes any streams left open when an exception interrupts a copy.
            try
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }
                if (fileOutputStream != null)
                {
                    fileOutputStream.close();
                }                
            }
            catch (Exception e1)
            {
                Logger.error(CLASS_ID, "io exeception: " + e1, e1);
            }
        }
        return oldUrls;
    }
}
