package com.fendatix.systemi.migrate.iup;

import com.fendatix.log.Logger;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class is used to perform the importing modules of different repository objects
 * such as user ,user group, location etc., and get the Execution Plan then
 * modify the document for Modifying part and import the objects for Processing 
 * part.
 * 
 * 
 */
public class IupXMLDriver
    {
	/** 
     * Identifier for this class 
     */       
	private static final String CLASS_ID = "IupXMLDriver";
	/**
	 * Identifier for the import error details
	 */
	public HashMap hmpErrorList = new HashMap();
	/**
	 * Separator used to build the keys of the error List
	 */
	final static String SEPORATOR_TEXT = "~";
	static String[] params = {"x_mode", "x_module_id", "x_object_id", "x_object_type", "x_object_name", "x_created_by", "x_last_updated_by", "x_enterprise_id", "x_error_code", "x_error_message"};
	/**
	 * Parallel to params by index, using java.sql.Types codes (12 is VARCHAR, 4 is INTEGER).
	 */
	public static int[][] paramTypes = {{Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 2}, {Types.VARCHAR, 2}, {Types.VARCHAR, 2}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 2}, {Types.VARCHAR, 2}};
	
	/*
	 * This method creates the result Xml for a given component and checks whether
	 * modification is needed. It always returns null.
	 * @param connection
	 * @param sourceXml
	 * @param importTypeValue
	 * @param selectedApplicationId
	 * @param selectedenterpriseName
	 * @param selectedversionNumber
	 * @return
	 */                  
	public Element getModifiedExecutionPlan(Connection connection,String sourceXml,String importTypeValue,int selectedApplicationId,String selectedenterpriseName,String selectedversionNumber)
		{
		Element spec = null;
		ObjectImportIf object_idenify = null;
		try
			{
			// An unknown importTypeValue yields null, and the call below throws; the empty catch
			// hides it, and null is returned.
			object_idenify = createObjectImporter(importTypeValue); //creating object to Import
			// selectedApplicationId is used as the enterprise id.
			object_idenify.setEnterpriseId(selectedApplicationId);
			object_idenify.createResultXML(connection,sourceXml,importTypeValue);
            object_idenify.checkModifyNeeded(); // To check wether modification is needed or not.
			}
		catch(Exception e)
			{
			}
        return spec;                
		} 
	/**
	 * Returns null both when no modification is needed and when any step throws, so callers cannot
	 * tell the two apart.
	 */
	public Element getModifiedObjectElement(Connection con, String result_xml, String path, int enterpriseid, String version, String objectnamepath,Document xmldocument)
		{
        ObjectImportIf importobject = null;
        Element spec = null;
        try
        	{
			importobject = createObjectImporter(path);
			importobject.setEnterpriseId(enterpriseid);
			String tmp_result_xml =  importobject.createResultXML(con,result_xml,path);                              
			boolean modifyRequire = importobject.checkModifyNeeded();
			if(!modifyRequire)
				{
				return null;
				}
			spec = importobject.getModifiedObjectElement(con,tmp_result_xml,xmldocument,path); //To get the modified Object Element
        	}
        catch(Exception e)
           	{
			Logger.error(CLASS_ID,"Exception: in getModifiedObjectElement:"+e.getMessage(),null);
           	}
		return spec;
		}
	/**
	 * This method is to update the Import Status
	 * @param con
	 * @param transactionId
	 * @param objectName
	 * @param componentName
	 * @param status
	 * @param strApprovedStatus
	 */
	public void updateImportStatus(Connection con,int transactionId,String objectName,String componentName,String status,String strApprovedStatus)
		{
		String query = "";
		CallableStatement cstmt = null;	
		try {	
				// Matches rows by transaction and XML file name; processDriver passes the file
				// path here, not the object name.
				query = "update si_import_transaction_history set STATUS_FLAG=?,NEXT_PROCESS_STAGE=? where TRANSACTION_ID=? and  XML_FILE_NAME=?" ;
				cstmt = con.prepareCall(query);
				// Concatenating with "" stores the text "null" for a null argument instead of SQL
				// NULL.
				cstmt.setString(1,""+status);
				cstmt.setString(2,""+strApprovedStatus);
				cstmt.setInt(3,transactionId);
				cstmt.setString(4,""+objectName);
				cstmt.execute();
				con.commit();
		} catch(Exception e) {
			Logger.error(CLASS_ID,"Exception: in finally:"+e.getMessage(),null);
		} finally {
			if(cstmt != null) {
				try {
					cstmt.close();
				} catch(Exception e) {
					Logger.error(CLASS_ID,"Exception: in finally:"+e.getMessage(),null);
				}
			}
		}
	}
	/**
	 * This method is to check the file existence
	 * @param fileName
	 * @return
	 */
	public boolean checkFileExists(String fileName)
		{
		boolean status = false;
		File f = null;
		try
			{
			f = new File(fileName);
			if (f.exists())
				{
				status = true;
				}
			else
				{
				status = false;
				}
			}
		catch(Exception e)
			{
			}
		return status;
		}
	/**
	 * This method importing the document using the java objects
	 * 
	 * @param con this is the opened db connection
	 * @param transactionId this is the transaction Id for the import.
	 * @param xmlfilepath this is the stored path of the xml file
	 * @param componentName this is the value of type of the component
	 * @param objectName this is the name of the object
	 * @param enterpriseId this is the enterprise id
	 */	
	public boolean processDriver(Connection con,int transactionId,String xmlfilepath,String componentName,String objectName,int enterpriseId,int impTransRefId,double version,String strApprovedStatus,String objectversion,String schemaName)
			{
            ObjectImportIf object_identify = null;
            String import_flag="N";
            String import_session = "";
            boolean import_flag1 =  false;
            // Key for hmpErrorList, e.g. "Application~1.0~Sales~A~S" for component, object
            // version, object name, approval status and schema. A later call with the same five
            // values replaces the earlier error list.
            String ObjectError=""+componentName+SEPORATOR_TEXT+objectversion+SEPORATOR_TEXT+objectName+SEPORATOR_TEXT+strApprovedStatus+SEPORATOR_TEXT+schemaName;
            ArrayList alExecutionError = null;
            // A missing file records one error and returns false before any status update, so the
            // history row keeps its previous STATUS_FLAG.
            if(!checkFileExists(xmlfilepath))
				{
				alExecutionError = new ArrayList();
	    		HashMap hmTempMap = new HashMap();
	    		hmTempMap.put("Operation","File Check");   												
	    		hmTempMap.put("Instruction","File Checking");
	    		hmTempMap.put("errorMessage","File Not Found for This object");
	    		alExecutionError.add(hmTempMap);	    		
	    		hmpErrorList.put(ObjectError,alExecutionError);
	    		return false;
				}
				
			// An unknown componentName gives null here, and the next line throws
			// NullPointerException out of this method, since nothing here catches it.
			object_identify = createObjectImporter(componentName); //creating object to Import
			import_flag1=object_identify.importObject(con,transactionId,xmlfilepath,componentName,objectName,enterpriseId,impTransRefId,version,strApprovedStatus);  // importing the object           
			// Runs after importObject, so any enterprise id the import needs has to be set inside
			// importObject itself.
			object_identify.setEnterpriseId(enterpriseId);
			if(import_flag1)
		    	 {												// to formate the status flag
					import_flag = "Y";	
		        }
			else
				{
					import_flag = "N";		
		        }                               
			// import_session is always empty here, so NEXT_PROCESS_STAGE is cleared and
			// strApprovedStatus is not stored.
			updateImportStatus(con,transactionId,xmlfilepath,componentName,import_flag,import_session);    //update the importstatus
			alExecutionError = object_identify.getErrorList();
			hmpErrorList.put(ObjectError,alExecutionError);
			return import_flag1;
            }
    /**
     * This method is to uninstall/delete the object
     * @param con
     * @param xmlfilepath
     * @param componentName
     * @param objectName
     * @param enterpriseId
     * @param impTransRefId
     * @param version
     * @param strApprovedStatus
     * @param strOperationType
     * @param objectvalue
     * @param transaction_version
     * @return
     */
	public boolean processUninstallDriver(Connection con,String xmlfilepath,String componentName,String objectName,int enterpriseId,int impTransRefId,double version,String strApprovedStatus,String strOperationType,int objectvalue,double transaction_version)
	{
        ObjectImportIf object_identify = null;
        boolean uninstallStatus = false;	
		object_identify = createObjectImporter(componentName); //creating object to Import
		object_identify.setEnterpriseId(enterpriseId);
		// Only the exact, case-sensitive "Delete" removes the object; any other value, including
		// null-free variants like "delete", goes to uninstall. A null strOperationType throws
		// here.
		if (strOperationType.equals("Delete"))
			{
			uninstallStatus=object_identify.deleteObject(con,xmlfilepath,componentName,objectName,enterpriseId,impTransRefId,version,strApprovedStatus,strOperationType,objectvalue,transaction_version);  // delete the object           
			}
		else
			{
			uninstallStatus=object_identify.uninstallObject(con,xmlfilepath,componentName,objectName,enterpriseId,impTransRefId,version,strApprovedStatus,strOperationType,objectvalue,transaction_version);  // uninstall the object           
			}
		return uninstallStatus;
	}
	 /** 
	 * This method is to generating the Result XML for the source XML.
	 * @param connection this is for db connection
	 * @param sourceXml this is the source xml file Name
	 * @param importTypeValue this id for the type of the repository object
	 * @param selectedApplicationId this is the enterprise id
	 */                    
	public String createResultXMLDriver(Connection connection,String sourceXml,String importTypeValue,int selectedApplicationId) //driver to create the resulxml
		{
		String result_xml = null;
		ObjectImportIf object_idenify=null;
		object_idenify = createObjectImporter(importTypeValue); //creating object to Import
		object_idenify.setEnterpriseId(selectedApplicationId);
		result_xml = object_idenify.createResultXML(connection,sourceXml,importTypeValue);
		return result_xml;
		}
    /**
     * This method to show the Execution Plan.
     * @param conn this is db connection
     * @param result_xml this id the result xml name
     * @param selApplicationId this is the selected object id
     * @param importTypeValue this is the imported type value
     * @param selApplicationId1 this is the enterprise id
     * @return   the execution plan details
     */
    
    public ArrayList showExecutionPlanDriver(Connection conn,String result_xml,String selApplicationId,String importTypeValue,int selApplicationId1) //driver to find the execution plan
        {
        ObjectImportIf object_identify= null;
        object_identify = createObjectImporter(importTypeValue); //creating object to Import
		object_identify.setEnterpriseId(selApplicationId1);
		ArrayList sts=null;
		sts=object_identify.showExecutionPlan(conn,result_xml,selApplicationId,importTypeValue);
		return sts;
        }
    
    /**
     * This method to check whether importing is possible or not
     * @param conn this is db connection
     * @param xmlFileName this is the xml file name
     * @param type this is the object type
     * @param epid this is the enterprise id
     * @return
     */
    public boolean getExecutionPlan(Connection conn,String xmlFileName,String type,int epid)
		{
		Connection con = conn;
		boolean importRequire = false;
		ObjectImportIf object_identify= null;
		object_identify = createObjectImporter(type);
		object_identify.setEnterpriseId(epid);
		importRequire=object_identify.getObjectExecutionPlan(con,xmlFileName,type);
		return importRequire;
		}
	/**
     * This method creates the objects for importing or exporting
     * @param importTypeValue this is  type of the repository
     * @return object this id the object for the given type, or null for an unknown type
     */
	private ObjectImportIf createObjectImporter(String importTypeValue)
		{
		ObjectImportIf object_idenify = null;
        if("Application".equals(importTypeValue))
            {
            object_idenify = new IupXMLApplication();
            }
        else if("User".equals(importTypeValue))
            {
            object_idenify = new IupXMLUser();
            }
        else if("UserGroup".equals(importTypeValue))
            {
            object_idenify = new IupXMLUserGroup();
            }
		else if("MetricGroup".equals(importTypeValue))
        	{
			object_idenify = new IupXMLMetricGroup();
            }
		else if("Threshold".equals(importTypeValue))
	        {
			object_idenify = new IupXMLThreshold();
			}
		else if("Activity".equals(importTypeValue))
	        {
			object_idenify = new IupXMLActivity();
			}
		else if("Infocenter".equals(importTypeValue))
	        {
			object_idenify = new IupXMLInfocenter();
			}
		else if("Infolet".equals(importTypeValue))
			{
			object_idenify = new IupXMLInfolet();
			}
		else if("PushInfolet".equals(importTypeValue))
			{
			object_idenify = new IupXMLPushInfolet();
			}
		else if("Report".equals(importTypeValue))
			{
			object_idenify = new IupXMLReport();
			}
		else if("Alert".equals(importTypeValue) || "EscalationAlert".equals(importTypeValue))
		    {
			object_idenify = new IupXMLAlert();
			}
		else if("Action".equals(importTypeValue) || "EmailAction".equals(importTypeValue) || "RunInfoletAction".equals(importTypeValue) )
	        {
			object_idenify = new IupXMLAction();
			}
        else if("OrgLevel".equals(importTypeValue))
            {
            object_idenify = new IupXMLOrgLevel();
            } 
        else if("OrgEntity".equals(importTypeValue))
            {
            object_idenify = new IupXMLOrgEntity();
            }
        else if("DataTable".equals(importTypeValue))
			{
			object_idenify = new IupXMLDataTable();
			}
        else if("Role".equals(importTypeValue))
			{
			object_idenify = new IupXMLRole();
			}
        else if("OrgRole".equals(importTypeValue))
			{
			object_idenify = new IupXMLOrgRole();
			}
        else if("Location".equals(importTypeValue))
			{
			object_idenify = new IupXMLLocation();
			}
        else if("ProcessFlow".equals(importTypeValue))
			{
			object_idenify = new IupXMLProcessFlow();
			}
        else if("Dashboard".equals(importTypeValue))
			{
			object_idenify = new IupXMLDashboard();
			}
        else if("SEQUENCE".equals(importTypeValue) || "PROCEDURE".equals(importTypeValue) || "TABLE".equals(importTypeValue) || "FUNCTION".equals(importTypeValue) || "VIEW".equals(importTypeValue) || "PACKAGE".equals(importTypeValue))
			{
			object_idenify = new IupXMLImportDbobject();
			}
        else if("ListOfValues".equals(importTypeValue))
            {
			object_idenify = new IupXMLListOfValues();
            }
        else if("ParameterType".equals(importTypeValue))
            {
			object_idenify = new IupXMLParameterType();
            }
		return object_idenify;
		}	
		
	   
	}
