/*
 * Compares object definitions carried in XML with the rows currently in the database and turns the
 * differences into XML change reports, value maps and SQL text. Column metadata is loaded from
 * SI_EXECUTION_PLAN_DETAILS by createstringarray into an n×5 array that most comparison methods
 * index by position. combineXMLandDatabaseValues builds a Before element from the first ResultSet
 * row and an After element from the XML, then hands both to checkXMLNodes. checkXMLNodes writes
 * per-column Database/XML/Editable/Change_Required/EXECUTION_LEVEL elements plus a
 * Process_Instruction of comma-joined execution ids. getArrayList, getObjectElementList,
 * getXMLHashMap and getXMLHashMapForSingleNode read those elements back and resolve the ids
 * through SI_EXECUTION_PLAN. Instance state is shared across calls (modify_needed, errorList,
 * allFiles), while the static installThroughWeb routes all logging for every instance.
 */
package com.fendatix.systemi.migrate.iup;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.servant.EscapeHelper;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.workflow.migrate.SystemiParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IupXMLlayer extends SystemiParser
{
	/**
	 * Written only through setEnterpriseId.
	 */
	public int  enterpriseid=0;
	public static int createdby=1;
	public static int lastupdatedby=1;
	/**
	 * Set to true by checkXMLNodes whenever a column differs or a whole record must be inserted or
	 * deleted; no method here resets it, so on one instance it accumulates across every comparison
	 * made.
	 */
	public boolean modify_needed=false;
	private static final String CLASS_ID = "IupXMLlayer";
	/**
	 * Static, so a call to setInstallThroughWeb on any instance changes logging and error
	 * collection for all of them; "Y" selects Logger and the error list, any other value selects
	 * IupInstallerMain.log.
	 */
	public static String installThroughWeb = "Y";
	String ImportObjectName=null;
	/**
	 * Filled by collectAllFiles; being a Stack, popping returns files in the reverse of the order
	 * they were pushed.
	 */
	Stack allFiles=new Stack();
	/**
	 * Holds two element types: plain Strings from addErrorToList(String) and HashMaps from the
	 * three-argument overload, so a reader must check each entry's type.
	 */
	ArrayList errorList=new ArrayList();
	public  void  setInstallThroughWeb(String installThroughWeb_in)
	{		
		installThroughWeb=installThroughWeb_in;
	}
	public boolean checkModifyNeeded(){
		return modify_needed;
	}
	public ArrayList getErrorList()
	{		
		return errorList;
	}
	public void addErrorToList(String error_message)
	{		
		errorList.add(error_message);
	}
	public void addErrorToList(String instruction,String operation, String error_message)
	{		
		// Keys are fixed as Operation, Instruction and errorMessage; consumers look entries up by
		// these exact strings.
		HashMap hmap=new HashMap();
		hmap.put("Operation",operation);
		hmap.put("Instruction",instruction);
		hmap.put("errorMessage",error_message);
		errorList.add(hmap);
	}
	/**
	 * Pushes every plain file of the directory first and only then descends into subdirectories,
	 * so a directory's own files always sit below those of its subfolders on the stack; only this
	 * entry point logs an invalid path, the recursive helper ignores it silently.
	 */
	public void collectAllFiles(File rootDirectory)
	{
		
		if(rootDirectory!=null && rootDirectory.isDirectory() )
		{
				File[] allObjects = rootDirectory.listFiles();
				// listFiles returns null on an I/O error or access problem, in which case nothing
				// is pushed and no error is logged.
				if(allObjects!=null)
				{
					for(int i=0;i<allObjects.length;i++)
					{
						if(allObjects[i].isFile())
						{
							allFiles.push(allObjects[i]);
						}
					}
					for(int i=0;i<allObjects.length;i++)
					{
						if(allObjects[i].isDirectory())
						{
							collectAllFilesRecursive(allObjects[i]);
						}
					}
				}
		}else
		{
			errorlog(CLASS_ID,"Please provide the valid Path "); 
			
		}
			
	}
	/**
	 * Same traversal as collectAllFiles but without the invalid-path log, because it is only
	 * reached with entries that listFiles already reported as directories.
	 */
	public void collectAllFilesRecursive(File rootDirectory)
	{
		
		if(rootDirectory!=null && rootDirectory.isDirectory() )
		{
				File[] allObjects = rootDirectory.listFiles();
				if(allObjects!=null)
				{
					for(int i=0;i<allObjects.length;i++)
					{
						if(allObjects[i].isFile())
						{
							allFiles.push(allObjects[i]);
						}
					}
					for(int i=0;i<allObjects.length;i++)
					{
						if(allObjects[i].isDirectory())
						{
							collectAllFilesRecursive(allObjects[i]);
						}
					}
				}
		}
		
			
	}
	/**
	 * A null description returns null without parsing; otherwise the result of parseSysmtemiXML is
	 * returned as is.
	 */
	public Document getCurrentXMLDocument(String description)
	{
		Document FileDocument = null;
		String FileConent=null;
		FileConent=description;
		if(FileConent!=null){
			FileDocument=parseSysmtemiXML(FileConent);
		}
		return FileDocument;
	}
	
	/**
	 * Failures are logged and swallowed, so the caller cannot tell from this method whether the
	 * SQL ran; the inner finally closes the Statement even when execute throws.
	 */
	public void executeSQLStatmentForDataTable(Connection con,String sqlstmt)
	{
		  	
		try
		{
			debuglog(CLASS_ID," SQL Stmt: "+sqlstmt);	
	  		Statement stmt=con.createStatement();
	  		try{
	  			stmt.execute(sqlstmt);
	  		}finally{
	  			stmt.close();
	  		}
	  		debuglog(CLASS_ID," SQL Executed Successfully ");	
		}
		catch( SQLException sql)
		{
  			errorlog(CLASS_ID,"Sql Exception [executeSQLStatment] "+sql);
		}
		catch( Exception e)
		{
			errorlog(CLASS_ID,"Exception [executeSQLStatment] "+e);
		}		
		
	}
	
	/**
	 * Returns the value of the first child only: for an element holding text that is its text, for
	 * an element whose first child is another element the DOM gives null, and an empty element
	 * also gives null.
	 */
	public String getTheNodeValue(Node node)
	{
		String nodeValue=null;
		if(node.hasChildNodes()){
			NodeList NodetagNames=node.getChildNodes();
			Node NodeNamenode=NodetagNames.item(0);
			nodeValue=NodeNamenode.getNodeValue();
		}
		return nodeValue;
	}
	
	/**
	 * Searches all descendants, not just direct children, and each match overwrites the previous
	 * one, so the last match wins; for two NAME elements holding A then B the result is B, and no
	 * match gives null.
	 */
	public String getObjectName(Element root,String tagcategory)
	{
		String objectName=null;
		String TAG=null; 
		int i=0;
		NodeList tagNames=root.getElementsByTagName(tagcategory);
		int Length=tagNames.getLength();
		for(i=0;i<Length;i++)
		{
			Node node=tagNames.item(i);
			objectName=getTheNodeValue(node);
		}
		return objectName;
	}
	/**
	 * Produces the stack trace text, then "::", the exception message and a newline; the flush is
	 * needed so the PrintWriter's buffered characters reach the byte stream before toString reads
	 * it, and any failure yields null.
	 */
	public static String getStringErrorMessage(Throwable th)
	{
		String messageValueToReturn = null;
		try{
			ByteArrayOutputStream baos  = new ByteArrayOutputStream() ;
			PrintWriter pw              = new PrintWriter(baos);
			th.printStackTrace(pw);
			pw.flush();
			StringBuffer sb             = new StringBuffer () ;
		   	sb.append(baos.toString())  ;
		   	sb.append("::");
		   	sb.append(th.getMessage())  ;
		   	sb.append("\n");
		   	messageValueToReturn        = new String(sb)  ;
		}catch(Exception ex){
		}
		return messageValueToReturn ;
	}
	/**
	 * Serialises doc with indentation to outputFile after appending root as its document element;
	 * a DOM Document accepts only one document element, so doc must not already have one or the
	 * append throws and is only logged.
	 */
	public static String documentToString(Document doc,Element root,String outputFile) {
		String result = null;
		if(doc == null){
			errorlog(CLASS_ID,"Error in DocumentToString(): Document is null");
			return result;
		}else if(root == null){
			errorlog(CLASS_ID,"Error in DocumentToString(): RootElement is null");
			return result;
		}
		if (doc != null) {
			FileOutputStream fs=null;
			StreamResult streamResult = null;
			try {
				Transformer tran = TransformerFactory.newInstance().newTransformer();
				tran.setOutputProperty(OutputKeys.INDENT, "yes");
				doc.appendChild(root);
				DOMSource domSource = new DOMSource(doc);
				// Opening the stream truncates an existing file; it is closed in finally even when
				// the transform fails.
				fs=new FileOutputStream(outputFile);
				streamResult = new StreamResult(fs);
				tran.transform(domSource, streamResult);
			}catch (Exception ex) {
		  		errorlog(CLASS_ID,"Error in DocumentToString(): "+getStringErrorMessage(ex));
			} finally{	
				try{
					if(fs!=null)
					{
					 fs.close();
					}
				}catch(Exception e){
			  		errorlog(CLASS_ID,"Error in DocumentToString(): "+getStringErrorMessage(e));
				}
			}
		}
		return result;
	}
	/**
	 * Upper-cases, trims, then passes values containing a single quote through
	 * EscapeHelper.addChar; a null input throws on toUpperCase inside the try, is logged, and null
	 * is returned.
	 */
	public String formatGivenNamewithUppercase(String givenName)
	{
		try{
			givenName=givenName.toUpperCase();
			givenName=givenName.trim();
			if(givenName==null){
				givenName="";
			}
			if(givenName.indexOf('\'')!=-1)
			{
				 givenName =  EscapeHelper.addChar(givenName,'\'','\'');
			}
		}catch(Exception e){
			errorlog(CLASS_ID," "+e);
		}
		return givenName;
	}
	/**
	 * Unlike the upper-case variant, null becomes an empty string; processTableDatas puts its
	 * result between single quotes in generated SQL.
	 */
	public String formatGivenName(String givenName)
	{
		try
		{
			if(givenName==null){
				givenName="";
			}
			if(givenName.indexOf('\'')!=-1)
			{
				 givenName =  EscapeHelper.addChar(givenName,'\'','\'');
			}
		}catch(Exception e){
			errorlog(CLASS_ID," "+e);
		}
		return givenName;
	}
	 /**
	  * Overwrites the file because append is false, and println adds a line separator after the
	  * content; characters are encoded with the platform default charset, and only the IOException
	  * from opening or closing is logged.
	  */
	 public static void writeXMLFile(String outputFile,String fileContent){
	 
		    try {
				FileOutputStream fos = new FileOutputStream(outputFile, false);
				PrintStream ps = new PrintStream(fos);
				ps.println(fileContent);
				fos.close();
			}
		    catch (IOException ex){
				errorlog(CLASS_ID,"Error in writeXMLFile(): "+ex);
			}
	  }
	/**
	 * Like the two-argument version but only matches whose direct parent element is named
	 * parentNode; for example (record, "Database", "NAME") reads the Database child of the NAME
	 * column element that checkXMLNodes wrote, and the last such match wins.
	 */
	public String getObjectName(Element root,String tagcategory,String parentNode)
	{
		String objectName=null;
		String TAG=null; 
		int i=0;
		NodeList tagNames=root.getElementsByTagName(tagcategory);
		int Length=tagNames.getLength();
		for(i=0;i<Length;i++)
		{
			Node node=tagNames.item(i);
				// The parent name comes from the DOM node, so for a match directly under the
				// document node this is "#document".
				String Pnode=node.getParentNode().getNodeName();
				if(Pnode.equals(parentNode))
				{
					objectName=getTheNodeValue(node);
							
				}
		}
		return objectName;
	}
	/**
	 * Returns the node name of the i-th child counting from 0, including text nodes such as
	 * whitespace (named "#text"); an index outside the child list returns null.
	 */
	public String getObjectXMLName(Element root,int i)
	{
		String objectName=null;
		String TAG=null;
		Node Nodechild=null;
		NodeList NodetagNames=root.getChildNodes();
		int Length=NodetagNames.getLength();
		for(int j=0;j<Length;j++)
		{	
			if(j==i)
			{
				Nodechild=NodetagNames.item(j);
				TAG=Nodechild.getNodeName();
				objectName=TAG;
			}
		}
		return objectName;
	}	
	/**
	 * Counts every child node, including text and whitespace nodes, not only elements.
	 */
	public int getCountOfNodes(Element root)
	{
		Node Nodechild=null;
		NodeList NodetagNames=root.getChildNodes();
		return NodetagNames.getLength();
	}
	/**
	 * The Statement is left open because closing it would close the ResultSet being returned; it
	 * stays reachable through rs.getStatement(), and on failure the rs argument is returned
	 * unchanged.
	 */
	public ResultSet getresultset(Connection con,String sqlstmt,ResultSet rs)
	{
	 	 Statement stmt=null;
	 	 try {
				 stmt=con.createStatement();
		  	 rs  = 	 stmt.executeQuery(sqlstmt);
	} catch( SQLException sql) {
		errorlog(CLASS_ID,"SQL EXCEPTION IN EXECUTE======="+sql.toString());
	}
	catch( Exception e) {
		errorlog(CLASS_ID,"error"+e);
	}
	return rs;
	}
	/**
	 * Returns errormessage followed by a comma only when it is not already an item of the
	 * comma-separated FinalMessage, so repeated execution ids are added once; "0" and any
	 * exception give an empty string.
	 */
	public String checkContents(String FinalMessage, String errormessage)
	{
		try{
				if(!errormessage.equals("0"))
				{
					// Prefixing a comma lets the first item match as a whole token, and the
					// trailing comma every earlier call appended lets the last one match; with
					// FinalMessage "3,5," the id "5" finds ",5," and returns "", while "7" returns
					// "7,".
					int pos=(","+FinalMessage).indexOf(","+errormessage+",");
					  if(pos != -1)
					  {
						  errormessage="";
					  }
					  else
					  {
						  errormessage=errormessage+",";
					  }
				}else{
					errormessage="";
				}
		}catch(Exception e){
			errormessage="";
		}
		return errormessage;
	}
/**
 * Splits the comma list of execution ids, looks up DISP_MESSAGE for each and joins the messages
 * found with commas; ids without a row are skipped, and a null id list or no row at all gives "No
 * Change".
 */
public String getExecutionDisplayMessage(Connection connection, String executionId)
{
    ResultSet rs = null;
    PreparedStatement ps = null;
    int returnVal = -1;
    String displayMessage = "";
    String temp = "";
    int first=0;
    try
    {
        // Retrieve the display message from the table
    	 if(executionId!=null)
    	 {
    		 StringTokenizer st = new StringTokenizer(executionId,",");		
		    while (st.hasMoreElements())
		    {
		    	String execId=(String)st.nextElement();
		    	if(!execId.equals(""))
		    	{
       
		        String sqlQuery = "select DISP_MESSAGE  " 
		            + "from SI_EXECUTION_PLAN " 
		            + "where EXECUTION_ID=?" ;
		        returnVal = 0 ;
		        ps = SQLHelper.prepareStatement(connection, sqlQuery );        
		        if (ps != null)
		        {
		            ps.setString(1,execId);
		            rs = SQLHelper.executeQuery(connection, ps);
		            // Only the first matching row for each id is used.
		            if (rs.next())
		            {
		            	// temp keeps the most recent message read, so the "No Change" test below
		            	// depends on whether any row was found and on the last message's value,
		            	// not on the joined text.
		            	temp = rs.getString("DISP_MESSAGE");
		                if(first==0)
		            	{
		            		displayMessage = rs.getString("DISP_MESSAGE")+"";
		            		first=1;
		            	}
		            	else
		            	{
		            	displayMessage = displayMessage+","+rs.getString("DISP_MESSAGE")+"";
		            	}
		            }       	    	
		            SQLHelper.closeResultSet(rs);
		            SQLHelper.closeStatement(ps);
		        }
		    }
    	 }
        }
    }
        catch (Exception e)
        {
        	errorlog(CLASS_ID,"Error getExecutionDisplayMessage "+e);
        	
        }
        finally
        {
            try
            {
                SQLHelper.closeResultSet(rs);
                SQLHelper.closeStatement(ps);
            }
            catch (Exception e)
            {
                Logger.error(CLASS_ID,"Exception: in finally:"+e.getMessage(),null);

            }
        }
        // Example: ids "4,9," where only 4 has a row with message M returns "M"; if neither has a
        // row temp stays "" and "No Change" is returned.
        if("".equals(temp)){
        	displayMessage="No Change";
        }
    return displayMessage+"";
}
/**
 * Returns the first matching plan row as "execution_id,dependent_exe_id", for example "12,13"; a
 * null dependent id gives "12,null", and when no row matches the two-space default is returned.
 */
public String getExecutionCode(Connection connection, String functionId,String action_type)
{
    ResultSet rs = null;
    PreparedStatement ps = null;
    int returnVal = -1;
    String functionId_="  ";
    try
    {
        // Retrieve the execution ids for the function and action type
        String sqlQuery = "select execution_id,dependent_exe_id  " 
				            + "from SI_EXECUTION_PLAN " 
				            + "where function_id=? and action_type=?" ;
        returnVal = 0 ;
        ps = SQLHelper.prepareStatement(connection, sqlQuery );        
        if (ps != null)
        {
            ps.setString(1,functionId);
            ps.setString(2,action_type);
            rs = SQLHelper.executeQuery(connection, ps);
            if (rs.next())
            {
                functionId_ = rs.getString("execution_id")+","+rs.getString("dependent_exe_id");
              
            }
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(ps);
        }

    }
    catch (Exception e)
    {
    	errorlog(CLASS_ID,"error getExecutionCode:"+e);
    }
    finally
    {
        try
        {
        	SQLHelper.closeResultSet(rs);
        	SQLHelper.closeStatement(ps);
        }
        catch (Exception e)
        {
        }
    }
   
    return functionId_;
}
	  /**
	   * Builds one element named singleNode_ that starts with Process_Instruction and then holds
	   * one element per column; values read from the xml argument go under Database and values
	   * from databasexml under XML, so the argument names describe the opposite sides from the
	   * tags they fill.
	   */
	  public  Element checkXMLNodes(Element xml,Element databasexml,String[][] allInstructionInfo_,Document doc,String singleNode_,String functionId,Connection connection)
	  {
	
		Element singleNode=doc.createElement(singleNode_);
		Element IUP_Instruction=(Element)singleNode.appendChild(doc.createElement("Process_Instruction"));
		String instruction="";
		String xmlname=null;
		String xmlValue=null;
		String xmlName1=null;
		String xmlValue1=null;
		String database_value=null;
		String xml_value=null;
		int instructioncount=0;
		try
		{
			for(int i=0;i<=allInstructionInfo_.length-1;i++)
			{
				xmlname="";
				xmlValue="";
				xmlName1="";
				xmlValue1="";
				database_value="";
	
				xmlname=allInstructionInfo_[i][0];
				xmlName1=allInstructionInfo_[i][0];
				database_value=getObjectName(xml,xmlname);
				xml_value=getObjectName(databasexml,xmlName1);
				// Appending an empty string turns a missing tag (null) into "null", so a column
				// absent on both sides compares as equal.
				database_value=database_value+"";
				xml_value=xml_value+"";
				Element columnElementNode=doc.createElement(allInstructionInfo_[i][0]);

				Element Database_value_before=(Element)columnElementNode.appendChild(doc.createElement("Database"));
				Database_value_before.appendChild(doc.createCDATASection(database_value));

				Element XML_Value=(Element)columnElementNode.appendChild(doc.createElement("XML"));
				Element Execution_Level=(Element)columnElementNode.appendChild(doc.createElement("EXECUTION_LEVEL"));
				XML_Value.appendChild(doc.createCDATASection(xml_value));
				Element Editable=(Element)columnElementNode.appendChild(doc.createElement("Editable"));
				Editable.appendChild(doc.createCDATASection(allInstructionInfo_[i][1]));

				Element Change_Required=(Element)columnElementNode.appendChild(doc.createElement("Change_Required"));

				// Only columns marked Editable can require a change; a differing editable column
				// adds its execution id to the instruction once through checkContents and records
				// that id as its EXECUTION_LEVEL.
				if(allInstructionInfo_[i][1].equals("Editable"))
				{
					if(!database_value.equals(xml_value))
					{
						Change_Required.appendChild(doc.createCDATASection("Yes"));
						instruction=instruction+checkContents(instruction,allInstructionInfo_[i][2]);
						instructioncount=1;
						Execution_Level.appendChild(doc.createCDATASection(""+allInstructionInfo_[i][2]));
					}else{
						Change_Required.appendChild(doc.createCDATASection("No"));
						Execution_Level.appendChild(doc.createCDATASection("0"));
					}
					
				}
				else
				{
					Change_Required.appendChild(doc.createCDATASection("No"));
					Execution_Level.appendChild(doc.createCDATASection("0"));
					// Writes "0" into the caller's array, so any later call that reuses the same
					// allInstructionInfo_ sees execution id "0" for this non-editable column.
					allInstructionInfo_[i][2]="0";
				}
				
				// Appending existing children again moves them to the end, giving the fixed order
				// Editable, Database, XML, Change_Required, EXECUTION_LEVEL that later readers
				// see.
				columnElementNode.appendChild(Editable);
				columnElementNode.appendChild(Database_value_before);
				columnElementNode.appendChild(XML_Value);
				columnElementNode.appendChild(Change_Required);
				columnElementNode.appendChild(Execution_Level);
				singleNode.appendChild(columnElementNode);
			}
			// Whole-record cases override the per-column instruction: an empty xml side with a
			// filled databasexml side means the record exists only there and gets the INSERT plan,
			// the reverse gets the DELETE plan, and both return early.
			if(xml.getChildNodes().getLength()==0 && databasexml.getChildNodes().getLength()>0)
			{
				instruction=getExecutionCode(connection,functionId,"INSERT");
				IUP_Instruction.appendChild(doc.createCDATASection(instruction));
				modify_needed=true;
				return singleNode;
			}
			else if(xml.getChildNodes().getLength()>0 && databasexml.getChildNodes().getLength()==0)
			{
				instruction=getExecutionCode(connection,functionId,"DELETE");
				IUP_Instruction.appendChild(doc.createCDATASection(instruction));
				modify_needed=true;
				return singleNode;
			}
			// Example: columns NAME (Editable, execution id 4) and DESC (Not Editable, 7) with
			// Database A and XML B for NAME give the instruction "4,"; with no editable difference
			// the instruction is an empty CDATA section.
			if(instructioncount!=0)
			{
				IUP_Instruction.appendChild(doc.createCDATASection(instruction));
				modify_needed=true;
			}	
			else
			{
				IUP_Instruction.appendChild(doc.createCDATASection(""));
			}
		}
		catch(Exception e)
		{
			// On an exception the partly built element is still returned.
			errorlog(CLASS_ID,"From Child Checkxmlnodes:"+e);
		}
		return singleNode;
	}	
	/**
	 * Reads the whole CLOB from position 1, since CLOB positions are 1-based; a null CLOB or a
	 * length that does not fit an int throws inside the try and yields an empty string.
	 */
	public String convertClobtoString(Clob clob)
	{	
		String stringFromClob = "";		
		try 
		{
			
			stringFromClob = clob.getSubString(1,Integer.parseInt(""+clob.length()));
		}
		catch (Exception e)
		{
		}		
		return stringFromClob;
	}	
	
	/**
	 * Reads only the first row of rs into a Before element, builds an After element from the XML
	 * with one child per column, and compares them through checkXMLNodes; the cursor is advanced
	 * but rs is not closed here, and any exception returns null.
	 */
	public Element combineXMLandDatabaseValues(ResultSet rs,Element xml,Document doc,String singleNode,String allInstructionInfo_[][],String doubleNode,String functionId,Connection connection)
	{
		Element finalvalue = null;
		try 
		{	
			String content = "";
			String instruction = "";
			String content1 = "";
			String instruction1= "";
			String Process_Instruction = "";
			String database_value = "";
			String xml_value = "";
			String xmlname = "";
			Element singleNode_ = null;
			Element single1 = null;
			singleNode_ = doc.createElement("Before"); //parent node
			
	 	    // When rs has no row, Before stays empty while After still gets one child per column,
	 	    // so checkXMLNodes takes its INSERT branch.
	 	    if (rs.next())
	        {
       	        for(int i=0;i<=allInstructionInfo_.length-1;i++)
                {
		            xmlname=allInstructionInfo_[i][0];
		            // These three columns are read as CLOBs; every other column goes through
		            // getString, and a SQL NULL becomes the string "null".
		            if(xmlname.equals("VIEW_TEXT") || xmlname.equals("TEXT") || xmlname.equals("TEXT_BODY"))
		            {   
		            	Clob clob = rs.getClob(xmlname);
	            		database_value = ""+convertClobtoString(clob);
	            	}else{
		            	database_value = ""+rs.getString(xmlname);
		            }           
		            
	                Element Before_value = doc.createElement(allInstructionInfo_[i][0]);//child of Before
	                Before_value.appendChild((Node)doc.createCDATASection(database_value));
	                singleNode_.appendChild(Before_value);
	            }
	        }
	 	    
	 	    single1 = doc.createElement("After"); 
            for(int i=0;i<=allInstructionInfo_.length-1;i++)
            {
                String xmlname1=allInstructionInfo_[i][0];
                // "SINGLENODE" reads each tag anywhere in xml; any other value restricts matches
                // to tags whose direct parent has that name.
                if(singleNode.equals("SINGLENODE")){
	           	    xml_value=""+getObjectName(xml,xmlname1);
                }
                else{
	            	 xml_value=""+getObjectName(xml,xmlname1,singleNode);
                }
                Element XML_value= doc.createElement(allInstructionInfo_[i][0]);//child
                XML_value.appendChild((Node)doc.createCDATASection(xml_value));
                single1.appendChild(XML_value);
            }
            // Before is passed as the first element and After as the second, so database values
            // land under the Database tag and XML values under the XML tag.
            finalvalue=checkXMLNodes(singleNode_,single1, allInstructionInfo_, doc, doubleNode, functionId,connection);           
	    }
		catch (SQLException sql) 
		{ 
			errorlog(CLASS_ID,"SQL EXCEPTION IN EXECUTE======="+sql.toString());
		}
		catch (Exception e)
		{
			errorlog(CLASS_ID,"error combineXMLandDatabaseValues=="+e);
		}	
	return finalvalue;	
	}
	/**
	 * For every listed column a value whose string form is "null" (a real null or the literal text
	 * produced by +"" elsewhere) is replaced by null, and columns absent from the map are added
	 * with a null value; the same map is modified and returned.
	 */
	public HashMap CleanHashmap(HashMap mapData,String allInstructionInfo_[][])
	{
		try
		{	
			String temp_ = "";
			for(int i=0;i<=allInstructionInfo_.length-1;i++)
	        {
			  temp_ = mapData.get(allInstructionInfo_[i][0])+"";
			  if(temp_.equals("null"))
			  {
				  mapData.put(allInstructionInfo_[i][0],null);
			  }
	     }	
		}	
		catch (Exception e)
		{			
		}		
		return mapData;
	}
	
	/**
	 * Appends singleNode as the document element and writes the tree without indentation; doc must
	 * not already have a document element, failures are only logged, and the return value stays
	 * null.
	 */
	public  String printXMLElement(Document doc,Element singleNode, String outputFile)
	{
			 String result	= null;
			 if(doc != null){
						try{  
		                       Transformer tran = TransformerFactory.newInstance().newTransformer();
							   doc.appendChild(singleNode);
		                       DOMSource domSource = new DOMSource(doc);
		                       StreamResult streamResult = new StreamResult(new File(outputFile));
		                       tran.transform(domSource,streamResult);
		   				}
			  				catch(Exception ex){//Error
			  					errorlog(CLASS_ID,"Error in printXMLElement(): "+ex);
			  				}
			 		 }
		  return result;
	}	
	/**
	 * Records the current modify_needed flag as REQUIRED or NO in an IUP_UPDATED_STATUS child,
	 * which checkProcessRequired reads back; exceptions are swallowed and the element is returned
	 * either way.
	 */
	public Element getUpdatedElement(Element xmlelement,Document doc)
	{
		try
		{
			Element updatedNode=doc.createElement("IUP_UPDATED_STATUS");
						
			if(modify_needed == true){		
				updatedNode.appendChild(doc.createCDATASection("REQUIRED"));
			}else{			
			updatedNode.appendChild(doc.createCDATASection("NO"));
			}	   	
			xmlelement.appendChild(updatedNode);
		}
		catch(Exception ex){
		}
		return xmlelement;
	}
	/**
	 * True only when the last IUP_UPDATED_STATUS below xml reads REQUIRED; a missing tag gives
	 * null, the equals call throws, the exception is swallowed, and false is returned.
	 */
	public boolean checkProcessRequired(Element xml)
	{	
	    boolean modifyNeeded = false;
			try{
				String isRequired=getObjectName(xml,"IUP_UPDATED_STATUS");
				if(isRequired.equals("REQUIRED")){
					modifyNeeded=true;
				}else{
					return modifyNeeded;
				}
			}catch(Exception e){}
	   return modifyNeeded;
	}
	/**
	 * Returns the string form of the object, or null for null, without turning null into "null" as
	 * the +"" idiom elsewhere does.
	 */
	public String getValue(Object dataname_)
	{
			String dataname=null;
			if(dataname_!=null){
				dataname=dataname_+"";
			}
	return dataname;
	}
	/**
	 * For each dContent element builds {"eachblock": {"eachrow": [...], "instruction": message}},
	 * where each row map carries column_name (the display name from index 4), before_update,
	 * after_update and editable.
	 */
	public ArrayList getArrayList(Element xml,String allInstructionInfo_[][],String dContent,Connection connection)
	{	
	String tempCol[]=null;
	ResultSet rs=null;
	PreparedStatement ps =null;
	String dataId = null;
	ArrayList listOfPage= null;
	
	listOfPage=new ArrayList();
	NodeList tagNames=xml.getElementsByTagName(dContent);
	ArrayList Operationlist  = new ArrayList();
	
	for(int l=0;l<=tagNames.getLength()-1;l++){
			HashMap map = new HashMap();
			HashMap eachElement = new HashMap();		
			Element objNpde=(Element)tagNames.item(l);		
			// Process_Instruction is looked up as a direct child of an element named dContent, and
			// its comma-separated ids are resolved to display messages.
			String instruction=getObjectName(objNpde,"Process_Instruction",dContent);			
	    String  errorString=getExecutionDisplayMessage(connection,instruction);
	    
		ArrayList eachrow = new ArrayList();	
		try{
				for(int i=0;i<=allInstructionInfo_.length-1;i++)
							{
								HashMap insideELement = new HashMap();
								String ColumName=allInstructionInfo_[i][0];
								String display_columName=allInstructionInfo_[i][4];
								String database_value=""+getObjectName(objNpde,"Database",ColumName);
								String xml_value=""+getObjectName(objNpde,"XML",ColumName);
								String changeRequired=""+getObjectName(objNpde,"Change_Required",ColumName);
								String editable_status=""+getObjectName(objNpde,"Editable",ColumName);
								insideELement.put("column_name",display_columName);
								insideELement.put("before_update",database_value);
								insideELement.put("after_update",xml_value);
								insideELement.put("editable",editable_status);
								// The empty iupshowchange map works as a marker: it is present
								// only for editable columns whose two values differ.
								if(!database_value.equals(xml_value) && editable_status.equals("Editable"))
								{
									HashMap iupshowchange = new HashMap();
									insideELement.put("iupshowchange",iupshowchange);
								}
								eachrow.add(insideELement);
							}
							eachElement.put("eachrow",eachrow);
		  }catch(Exception e){}
		  	eachElement.put("instruction",errorString);
		  	map.put("eachblock",eachElement);
	listOfPage.add(map);
		}
	 return listOfPage;
	}
	/**
	 * Parses fileData once and, for each row of allInstructionInfo_, loads that function's column
	 * metadata and appends its change blocks to CHANGES_IN_OBJECTS; here the array uses its own
	 * layout, index 1 as function id, 2 as element tag and 3 as display header.
	 */
	public Element getBaseModifiedObjectElement(Connection connection,String fileData,Document doc,String xmlNode,String allInstructionInfo_[][])
	{
		Element main_root=doc.createElement("CHANGES_IN_OBJECTS");
		try
		{
			String instruction = "";
			String eachDisplayheader = "";
			String temp[][] = null;	
			Document MasterDocfileDocument = null;
			MasterDocfileDocument=parseSysmtemiXML(fileData);
			Element Masterroot=MasterDocfileDocument.getDocumentElement();
			for(int i=0;i<allInstructionInfo_.length; i++)
			{
				temp = createstringarray(connection,allInstructionInfo_[i][1]);
				debuglog(CLASS_ID,"debug==>"+allInstructionInfo_[i][3]);
				// main_root is passed in and returned, so blocks from all rows collect under one
				// root in row order; an exception stops the loop but the root built so far is
				// still returned.
				main_root = getObjectElementList(Masterroot,temp,allInstructionInfo_[i][2],connection,doc,allInstructionInfo_[i][3],main_root);
			}
		}
		catch(Exception e){
			errorlog(CLASS_ID,"Error getBaseModifiedObjectElement "+e);
		}
		return main_root;
	}
	/**
	 * For each dContent element whose resolved message is not "No Change", appends a CHANGES
	 * element holding DISPLAY_HEADER_NAME, INSTRUCTION and one COLUMN_DATA per column.
	 */
	public Element getObjectElementList(Element xml,String allInstructionInfo_[][],String dContent,Connection connection,Document doc,String display_header,Element main_root)
	{	
		String tempCol[]=null;
		ResultSet rs=null;
		PreparedStatement ps =null;
		String dataId = null;
		ArrayList listOfPage= null;
		NodeList tagNames=xml.getElementsByTagName(dContent);
		for(int l=0;l<=tagNames.getLength()-1;l++)
		{
				Element objNpde=(Element)tagNames.item(l);		
				String instruction=getObjectName(objNpde,"Process_Instruction",dContent);
				String  errorString=getExecutionDisplayMessage(connection,instruction);	    
				if(!errorString.equals("No Change")){
						try
						{
							Element singleNode_data=doc.createElement("CHANGES");
							Element singleNode_displayName=doc.createElement("DISPLAY_HEADER_NAME");
							singleNode_displayName.appendChild(doc.createCDATASection(display_header));
							Element singleNode_action=doc.createElement("INSTRUCTION");
							singleNode_action.appendChild(doc.createCDATASection(errorString));
							singleNode_data.appendChild(singleNode_displayName);
							singleNode_data.appendChild(singleNode_action);
							for(int i=0;i<=allInstructionInfo_.length-1;i++)
							{
								String ColumName=allInstructionInfo_[i][0];
								String display_columName=allInstructionInfo_[i][4];
								String database_value=""+getObjectName(objNpde,"Database",ColumName);
								String xml_value=""+getObjectName(objNpde,"XML",ColumName);
								String changeRequired=""+getObjectName(objNpde,"Change_Required",ColumName);
								String editable_status=""+getObjectName(objNpde,"Editable",ColumName);
								Element parentElement=doc.createElement("COLUMN_DATA");
								Element ColumNameElement=doc.createElement("COLUMN_NAME");
								ColumNameElement.appendChild(doc.createCDATASection(display_columName));
								Element Before_change=doc.createElement("BEFORE");
								Before_change.appendChild(doc.createCDATASection(database_value));
								Element After_change=doc.createElement("AFTER");
								After_change.appendChild(doc.createCDATASection(xml_value));
								Element Editable=doc.createElement("EDITABLE");
								if("Editable".equals(editable_status))
								{
									Editable.appendChild(doc.createCDATASection("Yes"));
								}
								else
								{
											Editable.appendChild(doc.createCDATASection("No"));
								}
								Element change=doc.createElement("CHANGE");
								// CHANGED requires both a value difference and an Editable column,
								// matching the rule checkXMLNodes used for Change_Required.
								if(!database_value.equals(xml_value) && editable_status.equals("Editable"))
									{
										change.appendChild(doc.createCDATASection("CHANGED"));
									}
									else
									{
										change.appendChild(doc.createCDATASection("NOCHANGE"));
									}
								parentElement.appendChild(change);
								parentElement.appendChild(ColumNameElement);
								parentElement.appendChild(Before_change);
								parentElement.appendChild(After_change);
								parentElement.appendChild(Editable);
								singleNode_data.appendChild(parentElement);
							}
							// Appended only after every column succeeded, so an exception leaves
							// out the whole block rather than a partial one.
							main_root.appendChild(singleNode_data);
						}	
						catch(Exception e2){}
				}			
		  }
			return main_root;
	    }
			
	/**
	 * Returns the action_type of the first listed execution id that has a plan row for this
	 * function, or "No Change" when none has one; a null id list throws inside the try and also
	 * ends with "No Change".
	 */
	public  String getOperationdetails(Connection connection , String function_id, String execution_id)
	{
			String errorString="";
		    ResultSet rs = null;
		    PreparedStatement ps = null;
		    int returnVal = -1;
		    String action_type="";
		    try
		    {
		    	 StringTokenizer st = new StringTokenizer(execution_id,",");		
				    while (st.hasMoreElements())
				    {
				    	String execId=(String)st.nextElement();
				    	if(!execId.equals(""))
				    	{
				    	 
				        String sqlQuery = "select action_type from SI_EXECUTION_PLAN " 
				            + "where EXECUTION_ID=? and function_id=?";
				        returnVal = 0 ;
				        ps = SQLHelper.prepareStatement(connection, sqlQuery );
				        
				        if (ps != null)
				        {
				            ps.setString(1,execId);
				            ps.setString(2,function_id);
				            rs = SQLHelper.executeQuery(connection, ps);
				            if (rs.next())
				            {
				            	// the first execution id found decides the operation
				            	action_type=rs.getString("action_type");
				            	// Returning from inside the try still runs the finally block,
				            	// which closes this ResultSet and statement.
				            	return action_type;
				            }
				            SQLHelper.closeResultSet(rs);
				            SQLHelper.closeStatement(ps);
				        }
				    	}
				    }		    
		    }catch(Exception e){
				try{
					SQLHelper.closeResultSet(rs);
					SQLHelper.closeStatement(ps);
				}catch(Exception e1){}
		    }
			finally
			{
				try
				{
					SQLHelper.closeResultSet(rs);
					SQLHelper.closeStatement(ps);
				}
				catch (Exception e)
				{}
			}
		    if(action_type.equals("")){
		    	errorString="No Change";	
		    }
	return errorString+"";
	}
	
	/**
	 * Turns each dContent element into a map of column name to the value that should apply, plus
	 * IUP_MESSAGE holding the raw execution-id string.
	 */
	public ArrayList getXMLHashMap(Element xml,String allInstructionInfo_[][],String dContent,Connection connection,String function_id)
	{	
	NodeList tagNames=xml.getElementsByTagName(dContent);
	ArrayList xmlList = new ArrayList();
	HashMap map=null;
	for(int l=0;l<=tagNames.getLength()-1;l++)
		{
		 map = new HashMap();
		 Element objNpde=(Element)tagNames.item(l);		
		 String instruction =getObjectName(objNpde,"Process_Instruction",dContent);
		 String operationtype=getOperationdetails(connection,function_id,instruction);
		 map.put("IUP_MESSAGE",instruction);
		 try{
		 
			for(int i=0;i<=allInstructionInfo_.length-1;i++)
			{
				String fieldValue=null;
				String ColumName=allInstructionInfo_[i][0];
				String database_value=""+getObjectName(objNpde,"Database",ColumName);
				String xml_value=""+getObjectName(objNpde,"XML",ColumName);
				String changeRequired=""+getObjectName(objNpde,"Change_Required",ColumName);
				String editable_status=""+getObjectName(objNpde,"Editable",ColumName);
				// INSERT takes the XML value and DELETE the Database value; for any other
				// operation editable columns take the XML value and others keep the Database
				// value, so with NAME editable (A to B) and DESC not, the map holds B and the old
				// DESC.
				if(operationtype.equals("INSERT")){
					fieldValue=xml_value;	
				}else if(operationtype.equals("DELETE")){
					fieldValue=database_value;
				}else{
					
					    if(editable_status.equals("Editable"))
						{
							fieldValue=xml_value;
						}
						else
						{
							fieldValue=database_value;
							
						}
				}
				// Missing values arrive here as the string "null"; CleanHashmap turns those back
				// into real nulls.
				map.put(ColumName,fieldValue);
			} 
		 }catch(Exception e){
			errorlog(CLASS_ID,"error"+e);
		 }
		 xmlList.add(map);
	}
	return xmlList;
 }
	
	/**
	 * Single-element variant of getXMLHashMap with a simpler rule: only DELETE keeps the Database
	 * values, every other operation takes the XML values whether or not the column is editable.
	 */
	public  HashMap getXMLHashMapForSingleNode(Element objNpde,String allInstructionInfo_[][],String dContent,Connection connection,String function_id)
	{	
	 HashMap map = new HashMap();
		 String instruction =getObjectName(objNpde,"Process_Instruction",dContent);
		 String operationtype=getOperationdetails(connection,function_id,instruction);		
		 map.put("IUP_MESSAGE",instruction);
		 try{		 
			for(int i=0;i<=allInstructionInfo_.length-1;i++)
			{
				String fieldValue=null;
				String ColumName=allInstructionInfo_[i][0];
				String database_value=""+getObjectName(objNpde,"Database",ColumName);
				String xml_value=""+getObjectName(objNpde,"XML",ColumName);
				String changeRequired=""+getObjectName(objNpde,"Change_Required",ColumName);
				String editable_status=""+getObjectName(objNpde,"Editable",ColumName);
				if(!operationtype.equals("DELETE"))
				{				
						fieldValue=xml_value;
				}
				else
				{
						fieldValue=database_value;
				}
				map.put(ColumName,fieldValue);
			} 
		 }catch(Exception e){
			errorlog(CLASS_ID,"error"+e);
		 }
	return map;
 }
	
	/**
	 * True when every unique column has the same string value in both elements (last occurrence of
	 * each tag, missing read as "null"); an empty array gives 0 == 0 and therefore true, and an
	 * exception gives false.
	 */
	public boolean checkxmlNodesForresultset(Element xml,Element databasexml,String uniqueColumns[])
	  {
		Element Node1=xml;
		String instruction=null;
		String xmlname=null;
		String xmlValue=null;
		String xmlName1=null;
		String xmlValue1=null;
        int count=0;
		String database_value=null;
	    String xml_value=null;
		boolean status=false;
	
		try
		{
			for(int i=0;i<=uniqueColumns.length-1;i++)
			    {
				
								xmlname="";
								xmlValue="";
								database_value="";
								xml_value="";
								xmlname=uniqueColumns[i];
								database_value=getObjectName(xml,xmlname);
								xml_value=getObjectName(databasexml,xmlname);
								database_value=database_value+"";
								xml_value=xml_value+"";
												if(database_value.equals(xml_value)){
												count=count+1;
												}
				}
						if(count==uniqueColumns.length){
							status=true;
						}
		}
		catch(Exception e)
		{ errorlog(CLASS_ID,"from child checkxmlNodesForresultset"+e);
		}
		
		return status;
		
	}
	
	/**
	 * For each nodeNAme element in xml_sub, looks for a databasexml element of the same tag with
	 * equal unique-column values; the comparison costs every pair of elements times the unique
	 * columns.
	 */
	public  Element checkNodesToDelete(Element xml,Element xml_sub,Element databasexml,String nodeNAme,Document doc,String allInstructionInfo_[][],String [] UniqueColumns,String singleNode_,String node,String functionId,Connection connection)
	{	
		Element xmlfile =doc.createElement("Process_Instruction");
		Element Xmlnodes=doc.createElement("after");
		xmlfile.appendChild(doc.createCDATASection("XML not having this record- Delete this Record"));
		NodeList DatabaseNodes=databasexml.getElementsByTagName(nodeNAme);
		NodeList xmlNodes=xml_sub.getElementsByTagName(nodeNAme);
		int matches=0;
		for(int l=0;l<=xmlNodes.getLength()-1;l++)
		{
		 Node n1=xmlNodes.item(l);
		 matches=0;
		 for(int j=0;j<=DatabaseNodes.getLength()-1;j++)
		 {			
			 Node n2=DatabaseNodes.item(j);
			 // Unless node is "SINGLENODE", a candidate also needs a parent element named node, so
			 // equal keys under a different parent do not count as a match.
			 if(!node.equals("SINGLENODE"))
			 {
					if(n2.getParentNode().getNodeName().equals(node)//It is for unique name
							&& checkxmlNodesForresultset((Element)n1,(Element)n2,UniqueColumns)){//finding true value of the unique values
						matches=1;
						break;								
					}
			 }
			 else
			 {
				 if(checkxmlNodesForresultset((Element)n1,(Element)n2,UniqueColumns)){//finding true value of the unique values
					 matches=1;
					 break;								
				}
			 }
		 }
		 // no node with the same unique values was found
		 if(matches==0){
			 // The unmatched element is compared with the empty "after" element, so checkXMLNodes
			 // takes its DELETE branch; that empty element is only read, so sharing it across
			 // iterations is fine.
			 xml.appendChild(checkXMLNodes((Element)n1,Xmlnodes,allInstructionInfo_,doc,singleNode_,functionId,connection));
	     }
	}
		
	return xml;
}
	
	/**
	 * Produces a root named singleNode with one child, also named singleNode, per row, each
	 * holding a CDATA child per column; SQL NULL becomes "null", and rs is closed while its
	 * statement is not.
	 */
	public Element GetResultsetNodes(ResultSet rs,String allInstructionInfo_[][],Document doc,String singleNode,String doubleNode)
	{
		Element rootNode=doc.createElement(singleNode);
		try
		{
			int rowcount=1;
			while(rs.next())
			{
				Element rowNode=doc.createElement(singleNode);
				for(int i=0;i<=allInstructionInfo_.length-1;i++)
				{
					String database_value=""+rs.getString(allInstructionInfo_[i][0]);
					Element columnNode=doc.createElement(allInstructionInfo_[i][0]);
					columnNode.appendChild(doc.createCDATASection(database_value));
					rowNode.appendChild(columnNode);
				}
				rootNode.appendChild(rowNode);
			}
			rs.close();
		}
		catch (SQLException sql) 
		{ 
			errorlog(CLASS_ID,"SQL EXCEPTION IN EXECUTE======="+sql.toString());
		}
		catch (Exception e)
		{
			errorlog(CLASS_ID,"error GetResultsetNodes"+e);
		}
		return rootNode;
	}
	
	/**
	 * True as soon as any dContent element has a Process_Instruction that is non-null and not "0";
	 * an empty string counts as an instruction here.
	 */
	public  boolean checkXML(String type,Element xml,String allInstructionInfo_[][],String dbTableName,String dContent,Connection connection)
	{
		String errorString="";
		String FinalMessage="";
		String xml_value="";
		String database_value="";
		String operation="";
		String operations="";
		String message="";
		String errorPath=type;
		String errorPath1=null;
		int errorcount=0;
		String version="";
		String objectName="";
		String objectName1="";
		String compareVersion="";	
		String objectType=null;
		boolean status=false;
		NodeList tagNames=xml.getElementsByTagName(dContent);
		for(int l=0;l<=tagNames.getLength()-1;l++)
		{						
		  	Element objNpde=(Element)tagNames.item(l);		
			String instruction=getObjectName(objNpde,"Process_Instruction",dContent);		
			if(instruction != null && !(instruction.equals("0"))){
				status=true;
			}
 	    }	
     return status;
}
/**
 * Lists the columns of primary-key and unique constraints on the table in the current schema's
 * Oracle dictionary views, with the name upper-cased before matching; a column in two such
 * constraints appears twice.
 */
public ArrayList getUniqueColumns(Connection con , String TABLE_NAME)
{
	ArrayList list=new ArrayList();
	  PreparedStatement stmt=null;
	  ResultSet rs=null;
	  try {		  
		  StringBuffer sb = new StringBuffer();
		  sb.append("SELECT uc.table_name,");
		  sb.append("generated constraint_name_generated,");
		  sb.append("uc.constraint_name as constraint_name,");
		  sb.append(" DECODE(uc.constraint_type,'C','Check','P','Primary Key','R','Foreign Key')    AS constraint_type,");
		  sb.append("ucc.column_name FROM user_constraints uc,");
		  sb.append(" user_cons_columns ucc");
		  sb.append(" WHERE  uc.constraint_name=ucc.constraint_name");
		  sb.append(" AND constraint_type in ('P','U')");
		  sb.append(" AND uc.table_name=upper(?)");
		  stmt=SQLHelper.prepareStatement(con,sb.toString());
		  if (stmt != null)
		  {
			  stmt.setString(1,TABLE_NAME);
			  rs= SQLHelper.executeQuery(con, stmt);
			  while (rs.next())
			  {
				  // Only column_name is taken from each row.
				  list.add(rs.getString("column_name"));				 
			  }
			  SQLHelper.closeResultSet(rs);
			  SQLHelper.closeStatement(stmt);
		  }
	  }
	  catch( SQLException sql) {
		  errorlog(CLASS_ID,"Error [getUniqueColumns]"+sql);
		  
	  } catch( Exception e) {
		  
	  } finally{
		  SQLHelper.closeResultSet(rs);
		  SQLHelper.closeStatement(stmt);
	  }
	return list;
}

/**
 * Column names come back as the dictionary stores them, which is upper case for unquoted names, so
 * processTableDatas upper-cases record names before checking them against this list.
 */
private ArrayList getTableColumns(Connection con , String tableName)
{
	ArrayList list=new ArrayList();
	PreparedStatement stmt=null;
	ResultSet rs=null;
	try {
		stmt=SQLHelper.prepareStatement(con,"SELECT column_name FROM user_tab_columns WHERE table_name=upper(?)");
		if (stmt != null)
		{
			stmt.setString(1,tableName);
			rs= SQLHelper.executeQuery(con, stmt);
			while (rs.next())
			{
				list.add(rs.getString("column_name"));
			}
		}
	} catch( Exception e) {
		errorlog(CLASS_ID,"Error [getTableColumns]"+e);
	} finally{
		SQLHelper.closeResultSet(rs);
		SQLHelper.closeStatement(stmt);
	}
	return list;
}

private static String STORED_INSERT_BACKUP_DETAILS = "insert into SI_IUP_BACKUP_OBJECT_DETAILS(OBJECT_NAME,MODULE_VERSION,BACKUP_NAME) values(?,?,?)"  ;

/**
 * Asks the stored function Si_Iup_Sv.si_get_unique_object_name for a backup name; the version's
 * decimal point becomes an underscore, so 2.1 is passed as "2_1" and 2.0 as "2_0", and null is
 * returned when no row comes back or an error occurs.
 */
public String getUniqueTableName(Connection con , String TABLE_NAME,double version)
{
	  String backupname=null;
	  ResultSet stmt_rs=null;
	  PreparedStatement stmt=null;
	  String column = "";
	  String sb=""; 
	  try {	
			String versions=""+version+"";
			String versions_with_underscour=versions.replace('.','_')+"";
			sb="SELECT Si_Iup_Sv.si_get_unique_object_name(?,?)   from dual";
		    stmt=SQLHelper.prepareStatement(con,sb.toString());
	        if (stmt != null)
	        {
	        	stmt.setString(1,TABLE_NAME);
	        	stmt.setString(2,versions_with_underscour);
	        	logDebug(CLASS_ID,"query..."+sb);
	            stmt_rs = SQLHelper.executeQuery(con, stmt);
	            if (stmt_rs.next())
	            {
	              backupname=stmt_rs.getString(1);
	            }
	            SQLHelper.closeResultSet(stmt_rs);
	            SQLHelper.closeStatement(stmt);
	     }
	    
	  }catch( SQLException sql){
		  logError(CLASS_ID,"SQL EXCEPTION IN EXECUTE======="+sql.toString());
	  }catch( Exception e) {
		  logError(CLASS_ID,"EXCEPTION IN EXECUTE======="+e); 
	  }finally{
	        SQLHelper.closeResultSet(stmt_rs);
	        SQLHelper.closeStatement(stmt);
	  }
	  return backupname;
}



/**
 * Inserts a backup record only when a name was obtained, and commits the whole connection,
 * including any other pending work on it.
 */
public String insertBackupTableVersionRecord(Connection con,String objectName,double version)
{
	String strBackupName=null;
	double module_version=1.0;
	CallableStatement stmt=null;	
	
	try
	{		
		strBackupName=getUniqueTableName(con,objectName,version);		
		if(strBackupName!=null){
			stmt= con.prepareCall(STORED_INSERT_BACKUP_DETAILS);			
			stmt.setString(1,objectName);
			stmt.setDouble(2,version);
			stmt.setString(3,strBackupName);			
			stmt.execute();
			stmt.close();
			con.commit();
		}
	}catch( SQLException sql) {
	  logError(CLASS_ID,"SQL EXCEPTION IN EXECUTE=Insert object version ======"+sql.toString());
    }catch( Exception nu) {
	  logError(CLASS_ID,"EXCEPTION IN EXECUTE=Insert object version ======"+nu);
	
   }
   finally{
	   SQLHelper.closeStatement(stmt);
   }
   return strBackupName;
}

/**
 * Registers the backup first and copies the table only when a name came back; CREATE TABLE AS
 * SELECT copies the columns and rows into the new table, and as Oracle DDL it commits implicitly.
 */
public void copyExistingTable(Connection con,String tablename,double version)
{
	String query=null;
	String newtableName=null;
	int j=0;
	try{
		newtableName=insertBackupTableVersionRecord(con,tablename,version);
		if(newtableName==null){
			errorlog(CLASS_ID,"Error [copyExistingTable] no backup name for "+tablename);
			return;
		}
		SQLHelper.executeUpdate(con ,"Create Table "+newtableName+" As  Select * From "+tablename);
	}catch(Exception e1){
		errorlog(CLASS_ID,"Error [copyExistingTable] "+e1);
	}
}
/**
 * Rebuilds the backup name as tablename_version, for example ORDERS with 2.1 becomes ORDERS_2_1,
 * so it restores only a backup named in that form.
 */
public void uninstallExistingTable(Connection con,String tablename, double version)
{
	String query=null;
	String newtableName=null;
	int j=0;
	try{
		String ver=""+version;
		ver=ver.replace('.', '_');
		ver=ver+"";
		newtableName=tablename+"_"+ver;
		// The drop must come first so the original name is free for the rename; errors are
		// swallowed, so if the drop succeeds and the rename fails the table is left dropped.
		SQLHelper.executeUpdate(con ,"drop table "+tablename);
		SQLHelper.executeUpdate(con ,"rename "+" "+newtableName+" "+"to"+"  "+tablename);
	}catch(Exception e1){
	}
}
/**
 * Returns one map per RECORD with "INSERT" and "UPDATE" SQL text; null means the table has no
 * primary-key or unique column, while an empty list can also mean a parse or other failure.
 */
public ArrayList processTableDatas(Connection con,String xmlData,String type){
		ArrayList insertStmtList =new ArrayList();
		try
		{						
			Document filedoc=null;
			filedoc = parseSysmtemiXML(xmlData);	
			Element rootEle=filedoc.getDocumentElement();	
			String tagName ="";
			// Both accepted types read TABLE_NAME; any other type leaves the tag empty, no table
			// name is found, no unique columns come back and null is returned.
			if(type.equals("Table"))
			tagName="TABLE_NAME";
			else if(type.equals("DataTable"))
			tagName="TABLE_NAME";
			String tableName=getObjectName(rootEle,tagName);
			ArrayList UniqueColumnList = getUniqueColumns(con , tableName);
			if(UniqueColumnList.size()==0)
			{
				return null;
			}
			ArrayList tableColumnList = getTableColumns(con , tableName);
			if(filedoc != null)
			{	
				NodeList objList=filedoc.getElementsByTagName("RECORD");	
				for(int i=0;i<=objList.getLength()-1;i++)
				{
		        	Element  propertyList=(Element)objList.item(i);
		        	NodeList propList=propertyList.getChildNodes();
		        	String insert_stmt ="Insert into "+tableName ;
		        	String columns_list ="";
		        	String values_list ="";
		        	String unique_constraints ="";
		        	String update_values ="";
		        	boolean knownColumns=true;
		        	for(int i1=0 ;i1<= propList.getLength()-1;i1++){
		        		String  insert_values ="";
		        		// A child node that is not an element, such as whitespace text if the
		        		// parser keeps it, makes this cast throw; the outer catch then ends the
		        		// whole loop and returns only the statements built so far.
		        		Element ele11=(Element)propList.item(i1);
		        		String  columnName=ele11.getAttribute("NAME");
		        		// An unknown or empty NAME skips the whole record instead of producing SQL
		        		// that refers to a column the table lacks.
		        		if(columnName==null || !tableColumnList.contains(columnName.toUpperCase())){
		        			errorlog(CLASS_ID,"Error [processTableDatas] unknown column "+columnName+" for table "+tableName);
		        			knownColumns=false;
		        			break;
		        		}
		        		String  data_type=ele11.getAttribute("DATA_TYPE");
		        		String Value=ele11.getAttribute("VALUE");
		        		// DATE values are wrapped in TO_DATE with the format 'YYYY-MM-DD
		        		// HH24:MI:SS', other types become quoted literals, and an empty VALUE
		        		// becomes NULL.
		        		if("DATE".equals(data_type)){           
		        			if(Value!=null){
		        				if(!Value.equals("")){
		        					insert_values="TO_DATE("+"'"+formatGivenName(Value)+"'"+",'YYYY-MM-DD HH24:MI:SS')";
		        				}else{
		        					insert_values="NULL";
		        				}
		        			}else{
		        				insert_values="NULL";
		        			}
		        		}else{
		        			if(Value!=null){
		        				if(!Value.equals("")){
		        					insert_values="'"+formatGivenName(Value)+"'";
		        				}else{
		        					insert_values="NULL";
		        				}
		        			}else{
		        				insert_values="NULL";
		        			}        	
		        		}
		        		columns_list=columns_list+columnName+",";
		        		values_list=values_list+insert_values+",";
		        		update_values=update_values+columnName+"="+insert_values+",";		        		
		        		// Only unique columns feed the WHERE clause used by both statements, as "
		        		// COL=value and" pieces.
		        		if(UniqueColumnList.contains(columnName.toUpperCase())){
		        			unique_constraints=unique_constraints+" "+columnName+"="+insert_values +" and";		        			
		        		}		        		
		        	}
		        	if(!knownColumns){
		        		continue;
		        	}
		        	// A record with no unique column, including one with no children, is skipped,
		        	// which also keeps every list below non-empty before its last character is
		        	// cut.
		        	if(unique_constraints.equals("")){
		        		errorlog(CLASS_ID,"Error [processTableDatas] no unique column in record for table "+tableName);
		        		continue;
		        	}
		        	columns_list=columns_list.substring(0,columns_list.length()-1);
		        	values_list=values_list.substring(0,values_list.length()-1);
		        	// Cuts the trailing "and", leaving a trailing space before the closing
		        	// parenthesis and at the end of the UPDATE.
		        	unique_constraints=unique_constraints.substring(0,unique_constraints.length()-3);
		        	update_values=update_values.substring(0,update_values.length()-1);
		        	String table_insert="";
		        	// Example for table T with unique ID and a record ID=5, NAME=AB: "Insert into
		        	// T (ID,NAME)  select '5','AB' from dual where not exists (select 1 from T
		        	// where  ID='5' )" and "Update  T set ID='5',NAME='AB' where  ID='5' ".
		        	table_insert = insert_stmt +" ("+columns_list+")  select "+values_list+" from dual where not exists (select 1 from "+tableName+" where "+unique_constraints+")";		        
			        //update querys
		        	String table_update = "Update  "+tableName+" set "+update_values+" where "+unique_constraints;
		        	HashMap map_=new HashMap();
		        	map_.put("INSERT",table_insert);
		        	map_.put("UPDATE",table_update);	        
		        	insertStmtList.add(map_);
				}
			}
		}catch(Exception ex){
			errorlog(CLASS_ID,"Error [processTableDatas]"+ex);
		} 
		return insertStmtList;
	}
	/**
	 * Builds the column metadata array, sorted by COLUMN_ID: index 0 column name, 1 "Editable" or
	 * "Not Editable", 2 execution id, 3 column id, 4 display name; the other comparison methods
	 * index it by these positions.
	 */
	public String[][] createstringarray(Connection connection,String function_id)
	{
	int count=0;
	PreparedStatement ps_schedule=null;
	ResultSet rs_schedule=null;
	String allInstructionInfo_[][]=null;
	String status=null;
	try
	{		
		String sqlQuery = "select nvl(count(*),0) as count from SI_EXECUTION_PLAN_DETAILS " 
		 		              + "where function_id=?" ;
		
		ps_schedule = SQLHelper.prepareStatement(connection, sqlQuery );        
		if (ps_schedule != null)
		{
			ps_schedule.setString(1,function_id);
			rs_schedule = SQLHelper.executeQuery(connection, ps_schedule);
			if (rs_schedule.next())
			{	
				count=rs_schedule.getInt("count");
			}	
			// The size comes from a separate count query; if rows are added between the two
			// queries the fill loop overruns, the exception is logged, and the partly filled array
			// is returned.
			allInstructionInfo_=new String[count][5];
			SQLHelper.closeResultSet(rs_schedule);
			SQLHelper.closeStatement(ps_schedule);
		}
	
		// DECODE gives "Editable" only for 'Y'; every other value, including null, which DECODE
		// matches to itself, gives "Not Editable".
		sqlQuery = "select COLUMN_NAME,DECODE(EDITABLE,'Y','Editable',EDITABLE,'Not Editable') as editable_column,EXECUTION_ID,COLUMN_ID,display_column_name  from SI_EXECUTION_PLAN_DETAILS  " 
				              + "where function_id=? ORDER BY COLUMN_ID" ;
				ps_schedule = SQLHelper.prepareStatement(connection, sqlQuery );        
				// If the first prepare returned null the array was never allocated, the fill
				// throws, and null is returned.
				if (ps_schedule != null)
				{
					ps_schedule.setString(1,function_id);
					rs_schedule = SQLHelper.executeQuery(connection, ps_schedule);
					int i=0;
					while (rs_schedule.next())
					{
						 allInstructionInfo_[i][0]=rs_schedule.getString("COLUMN_NAME");
						 allInstructionInfo_[i][1]=rs_schedule.getString("editable_column");
						 allInstructionInfo_[i][2]=rs_schedule.getString("EXECUTION_ID");
						 allInstructionInfo_[i][3]=rs_schedule.getString("COLUMN_ID");
						allInstructionInfo_[i][4]=rs_schedule.getString("display_column_name");
						 i++;
					}
					SQLHelper.closeResultSet(rs_schedule);
					SQLHelper.closeStatement(ps_schedule);
				}
				
	 }catch(Exception e)
	   {	   errorlog(CLASS_ID,"error createstringarray"+e);	
	   }
		finally
		{
			try
			{
				SQLHelper.closeResultSet(rs_schedule);
				SQLHelper.closeStatement(ps_schedule);
			}
			catch (Exception e)
			{
				errorlog(CLASS_ID,"Exception:"+e);
			}
		}
return allInstructionInfo_;
	}
	
	
    protected static void errorlog(String clazz_ID,String Description)
    {
    	logError(clazz_ID,Description);
    }
    protected static void debuglog(String clazz_ID,String Description)
    {
    	logDebug(clazz_ID,Description);
    }
    /**
     * Adds a structured entry to errorList only when installThroughWeb equals "Y" exactly, while
     * logError compares ignoring case, so "y" logs through Logger without collecting the error.
     */
    protected  void errorlog(String clazz_ID,String instruction,String operation,String Description)
    {
    	if(installThroughWeb.equals("Y")){
			addErrorToList(instruction,operation,Description);
    	}
		logError(clazz_ID,Description);
    }
	public  void setEnterpriseId(int enterprise_id)
	{
		enterpriseid=enterprise_id;
	}
	/**
	 * With installThroughWeb "Y" in any case the message goes to Logger.debug; otherwise it goes
	 * to IupInstallerMain.log with a class prefix and level 5.
	 */
	public static void logDebug(String className, String message)
	{		
		if(installThroughWeb.equalsIgnoreCase("Y"))
		{			
			Logger.debug(className, message, null);
		}
		else
		{
			IupInstallerMain.log("[IupXMLlayer] " +message, 5);
		}
	}
	
	/**
	 * Same routing as logDebug, using Logger.error or IupInstallerMain.log with level 1.
	 */
	public static void logError(String className, String message )
	{		
		if(installThroughWeb.equalsIgnoreCase("Y"))
		{
			Logger.error(className,message,null);
		}
		else
		{
			IupInstallerMain.log("[IupXMLlayer] " +message, 1);
		}
	}
	
}
