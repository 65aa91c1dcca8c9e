/*
 * Migrates one parameter type, with its parameter names and their values, between an XML
 * description and the MS_QS_PARAMETER_* tables. createResultXML reads the input XML, queries the
 * rows that already exist for the type, names and values, merges both views into one document, and
 * writes it to the input path plus ".result". The import and uninstall paths reread that result
 * file, turn each detail element into a map, and send each map to a stored procedure. The type is
 * handled before its names and values because its id, from lookup or from the procedure's output,
 * keys every later call. The entry points set the inherited enterpriseid field, which
 * createResultXML reads, so they must run before it.
 */
package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final  class IupXMLParameterType  extends IupXMLlayer implements ObjectImportIf {

	/**
	 * Shared resolver that turns names into database ids (parameter, parameter type, org entity,
	 * LOV, LOV value); the code below treats an id of 0 as "not found".
	 */
	ConvertData convert = new ConvertData();
	public static int createdby=1;	
	public static int lastupdatedby=1;
	/**
	 * Starts at 0 and is set to 1 once an import or uninstall run reaches its end without an
	 * exception; nothing here resets it.
	 */
	public int process_status=0;

	//SQL STATEMENTS FOR USED IN THE DATAHANDLING

	private static String failed_query="select 1 from dual where 1=2";
	private static final String CLASS_ID = "IupXMLParameterType";

	/**
	 * Thirteen placeholders, one per entry of param_types; the other two call strings likewise
	 * have 14 and 12 placeholders, matching param_names and param_values.
	 */
	private static String STORED_PROC_NAME_PARAMETER_TYPES ="call SI_MULTIORG_SV.process_qs_parameter_types(?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private static String STORED_PROC_NAME_PARAMETER_NAMES="call SI_MULTIORG_SV.process_qs_parameter(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private static String STORED_PROC_NAME_PARAMETER_VALUES="call SI_MULTIORG_SV.process_qs_parameter_value(?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * Argument names, used as keys of the map given to SQLHelper.prepareCallableStatement; outputs
	 * are read back by position as index plus one, so X_PARAMETER_TYPE_ID (index 1) is parameter 2
	 * and error_code (index 11) is parameter 12.
	 */
	static String[] param_types = {"X_MODE","X_PARAMETER_TYPE_ID","X_PARAMETER_TYPE","X_TYPE_DESCRIPTION","X_EDITABLE","X_PARAMETER_SCOPE","X_ENTERPRISE_ID","created_by","last_updated_by","xml","comments","error_code","error_message"};  
	// {SQL type, parameter mode} for each stored procedure argument
	public static int[][] param_types_Types =
	{
			{Types.VARCHAR,0}, //X_MODE
			{Types.INTEGER,2}, //X_PARAMETER_TYPE_ID
			{Types.VARCHAR,0},  //X_PARAMETER_TYPE
			{Types.VARCHAR,0},  //X_TYPE_DESCRIPTION
			{Types.VARCHAR,0},  //X_EDITABLE
			{Types.INTEGER,0}, //X_PARAMETER_SCOPE
			{Types.INTEGER,0},	//X_ENTERPRISE_ID			  					
			{Types.INTEGER,0},//created_by
			{Types.INTEGER,0},//last_updated_by
			{Types.VARCHAR,0},//xml
			{Types.VARCHAR,0},//comments	
			{Types.INTEGER,2},//error_code
			{Types.VARCHAR,2} //error_message
	};	

	/**
	 * Argument list for the parameter-name procedure; error_code sits at index 12 and
	 * error_message at 13, read back as parameters 13 and 14, and the map built for it leaves
	 * X_UPDATE_ID (index 7) unset.
	 */
	static String[] param_names={"X_MODE","X_PARAMETER_ID","X_PARAMETER_NAME",
		"X_NAME_DESCRIPTION","X_PARAMETER_TYPE_ID","X_LOV_ID","X_ENTERPRISE_ID","X_UPDATE_ID",
		"created_by","last_updated_by",
		"xml",
		"comments",
		"error_code",
	"error_message"};
	
	/**
	 * Mode 2 marks the three slots read back after the call: X_PARAMETER_ID and both error slots;
	 * every other entry is 0.
	 */
	public static int[][] param_names_Types ={
		{Types.VARCHAR,0},  //X_MODE
		{Types.INTEGER,2},//X_PARAMTER_ID
		{Types.VARCHAR,0},  //X_PARAMETER_NAME
		{Types.VARCHAR,0},//X_NAME_DESCRIPTION
		{Types.INTEGER,0},//X_PARAMETER_TYPE_ID
		{Types.INTEGER,0},//X_LOV_ID
		{Types.INTEGER,0},//X_ENTERPRISE_ID
		{Types.INTEGER,0},//X_UPDATE_ID
		{Types.INTEGER,0},//created_by
		{Types.INTEGER,0},//last_updated_by
		{Types.VARCHAR,0},//xml
		{Types.VARCHAR,0},//comments	
		{Types.INTEGER,2},//error_code
		{Types.VARCHAR,2} //error_message
	};	  

	/**
	 * Argument list for the parameter-value procedure; the map built for it fills indexes 0 to 9
	 * and leaves error_code and error_message unset.
	 */
	static String[] param_values={"X_MODE","X_PARAMETER_TYPE_ID","X_PARAMETER_ID","X_PARAMETER_VALUE",
		"X_ORG_ENTITY_ID","X_LOV_VALUE_ID","created_by","last_updated_by",
		"xml",
		"comments",
		"error_code",
	"error_message"};
	
	/**
	 * Same {SQL type, mode} layout; only the two error slots carry mode 2, yet the value procedure
	 * is prepared with the flag false and no output is read.
	 */
	public static int[][] param_values_Types ={
		{Types.VARCHAR,0},	//X_MODE
		{Types.INTEGER,0}, 		//X_PARAMETER_TYPE_ID
		{Types.INTEGER,0}, 		//X_PARAMETER_ID
		{Types.VARCHAR,0},  	//X_PARAMETER_VALUE
		{Types.INTEGER,0},			//X_ORG_ENTITY_ID
		{Types.INTEGER,0}, 		//X_LOV_VALUE_ID
		{Types.INTEGER,0}, 		//created_by
		{Types.INTEGER,0}, 		//last_updated_by
		{Types.VARCHAR,0},		//xml
		{Types.VARCHAR,0},		//comments
		{Types.INTEGER,2},	//error_code
		{Types.VARCHAR,2}	//error_message
	};
		
		/**
		 * Each row holds the detailsType key used by processDetails, the object list name, the XML
		 * element tag for that level, and a label string, in that order.
		 */
		static String[][] objectListArray={{"ByDefault","IUP-PARAMETERTYPES","PARAMETER_TYPE_DETAILS","Parameter Type Details"},
			{"paramnames","IUP-PARAMETERNAMES","PARAMETER_NAME_DETAILS","Parameter Name Details"},
			{"paramvalues","IUP-PARAMETERVALUES","PARAMETER_VALUE_DETAILS","Parameter Value Details"}};
		
		public  Element getModifiedObjectElement(Connection conn,String sListName,Document xmlDoc,String structureType){
			// Delegates to the inherited routine, supplying this object's three-level list table.
			return getBaseModifiedObjectElement(conn,sListName,xmlDoc,structureType,objectListArray);
		}
		
		//SORT AND PRE PROCESS THE DATA
		public Element prepareParameterElements(Element  sDetailElement,Document rxmlDoc)
		{
			// Flattens nested value data: every PARAMETER_VALUES_DETAILS child of a
			// PARAMETER_NAME_DETAILS element becomes a standalone PARAMETER_VALUE_DETAILS element
			// that carries the enclosing PARAMETER_NAME and LOV_NAME, all under one
			// PARAMETER_VALUES_DETAILS_SPEC. For example, name A, LOV L and a value child holding
			// PARAMETER_VALUE 5 yield one element with PARAMETER_NAME A, LOV_NAME L and
			// PARAMETER_VALUE 5. Name and LOV are picked up in document order, so they must come
			// before the value children; the two variables live outside the loop and carry over to
			// the next name element when it lacks them.
			Element parameter_value_details=null;
			Node parammeter_value_node=null;
			Element parameter_values_details_spec=null;
		     Node nodecat=null;
			 Element parameter_name_ele=null;
			 Element lov_name_ele=null;
			String sParameterName=null;
			String sLOVName=null;
			// getElementsByTagName matches descendants at any depth, not only direct children of
			// the root.
			NodeList detailNode=sDetailElement.getElementsByTagName("PARAMETER_NAME_DETAILS");
			parameter_values_details_spec=rxmlDoc.createElement("PARAMETER_VALUES_DETAILS_SPEC");
			for(int o =0;o<detailNode.getLength();o++)
			{
				Element detailElement=(Element)(detailNode.item(o));
				// Child lists include text and whitespace nodes; the name checks below simply skip
				// them.
				NodeList elementDetails=detailElement.getChildNodes();
				for(int p=0;p<elementDetails.getLength();p++)
				{
					Node computenode=elementDetails.item(p);
					if(computenode.getNodeName().equals("PARAMETER_NAME"))
					{
						computenode.getNodeName();
						sParameterName=getTheNodeValue(computenode);
					}
					else if(computenode.getNodeName().equals("LOV_NAME"))
					{
						computenode.getNodeName();
						sLOVName=getTheNodeValue(computenode);
					}
					else if(computenode.getNodeName().equals("PARAMETER_VALUES_DETAILS"))
					{						 
						// A fresh element is built for each value child, so two value children
						// under one name produce two flattened elements.
						parameter_value_details=rxmlDoc.createElement("PARAMETER_VALUE_DETAILS");
						parameter_name_ele=rxmlDoc.createElement("PARAMETER_NAME");
						// Values are wrapped in CDATA sections so markup characters in them
						// survive serialization.
						parameter_name_ele.appendChild(rxmlDoc.createCDATASection(sParameterName));
						parameter_value_details.appendChild(parameter_name_ele);
						lov_name_ele=rxmlDoc.createElement("LOV_NAME");
						lov_name_ele.appendChild(rxmlDoc.createCDATASection(sLOVName));
						parameter_value_details.appendChild(lov_name_ele);	
						NodeList parammeter_value_details_grandchild=computenode.getChildNodes();
						for(int q=0;q<parammeter_value_details_grandchild.getLength();q++)		
						{
							parammeter_value_node=parammeter_value_details_grandchild.item(q);
							// Only these five tags are copied; any other child of the value
							// element is dropped.
							if(parammeter_value_node.getNodeName().equals("PARAMETER_VALUE") || parammeter_value_node.getNodeName().equals("VALUE_ORG_NAME") || parammeter_value_node.getNodeName().equals("LOV_VALUE") || parammeter_value_node.getNodeName().equals("XML") || parammeter_value_node.getNodeName().equals("COMMENTS") )
							{								
								nodecat=rxmlDoc.createElement(parammeter_value_node.getNodeName());
								// String concatenation turns a null result from getTheNodeValue
								// into the text "null".
								nodecat.appendChild(rxmlDoc.createCDATASection(getTheNodeValue(parammeter_value_node)+""));
								parameter_value_details.appendChild(nodecat);
							}
							// Runs once per grandchild, but DOM appendChild moves a node already
							// in the tree, so the element appears once, as the last child so far;
							// a value element with no child nodes at all never gets appended.
							parameter_values_details_spec.appendChild(parameter_value_details);
						}
					}
				}	
			}
			return parameter_values_details_spec;
		}

		//PROCESSING	PARAMETER VALUE DETAILS

		public Element processParameterValueDetails( Connection conn,Element parentParent,Document rxmlDoc,int iParameterTypeId){
			// Builds PARAMETER_VALUE_DETAILS_SPEC from the flattened values. For each value it
			// looks up the stored rows for the same type and parameter and appends what
			// combineXMLandDatabaseValues returns; then it fetches all value rows of the type and
			// passes them, with the flattened XML, to checkNodesToDelete, whose result replaces
			// the element built so far. Any exception is logged and the element is returned as far
			// as it was built.
			PreparedStatement stmt=null;
			ResultSet rset=null;
			Element parentNode =null;
			parentNode=rxmlDoc.createElement("PARAMETER_VALUE_DETAILS_SPEC");
			try
			{
				String sSelectString=null;
				String sParameterValue=null;
				String sParameterName=null;
				int iParameterId=0;
				String ssObjectListName="IUP-PARAMETERVALUES";
				String ssSortType="SINGLENODE";
				// Column metadata for the value list, loaded once and reused by every merge call
				// below.
				String[][] ListDetailsArray=createstringarray(conn,ssObjectListName);
				// Flattening runs on the whole input root, so values nested under any parameter
				// name are included.
				Element ParsedParentNode=prepareParameterElements(parentParent, rxmlDoc);
				NodeList nlList=ParsedParentNode.getElementsByTagName("PARAMETER_VALUE_DETAILS");
				for(int s=0;s<=nlList.getLength()-1;s++)
				{	
					Node nodecc=nlList.item(s);
					sParameterName=getObjectName((Element)nodecc,"PARAMETER_NAME");
					sParameterValue=getObjectName((Element)nodecc,"PARAMETER_VALUE");
					debuglog(CLASS_ID,"parameterValue Value =="+sParameterValue);
					// A name that cannot be resolved gives 0, which switches to the empty
					// failed_query below.
					iParameterId=convert.getParameterId(conn,iParameterTypeId,sParameterName);
					// Both ids are ints, so concatenating them into the SQL text cannot inject
					// characters; DECODE shows org entity 1 as ENTERPRISE and any other id by its
					// entity name.
					if(iParameterId!=0)
						sSelectString="SELECT    "+
						"(SELECT parameter_name FROM ms_qs_parameter_names WHERE PARAMETER_ID=A.PARAMETER_ID) AS parameter_name, "+
						"DECODE(ORG_ENTITY_ID,1,'ENTERPRISE',ORG_ENTITY_ID,(SELECT org_entity_name FROM si_org_entities WHERE org_entity_id=A.ORG_ENTITY_ID)) AS VALUE_ORG_NAME, "+
						"PARAMETER_VALUE,"+
						"(select stored_value from MS_QS_LIST_OF_VALUES_T where lov_value_id=a.lov_value_id) as lov_value, "+
						"(SELECT LOV_NAME FROM ms_qs_lov_names WHERE LOV_ID=(SELECT lov_id FROM ms_qs_parameter_names WHERE parameter_id=a.parameter_id)) AS LOV_NAME, "+
						"XML,COMMENTS FROM MS_QS_PARAMETER_VALUES  A "+
						"   WHERE PARAMETER_TYPE_ID="+iParameterTypeId +" and parameter_id="+iParameterId+" ";
					else
					{
						sSelectString=failed_query;
					}
					debuglog(CLASS_ID,sSelectString);
					// When no statement comes back, the merge for this value is skipped and
					// nothing is appended.
					stmt=SQLHelper.prepareStatement(conn,sSelectString);				
					if(stmt!=null){
						rset=SQLHelper.executeQuery(conn,stmt);					
						parentNode.appendChild(combineXMLandDatabaseValues( rset, (Element)nodecc, rxmlDoc,"PARAMETER_VALUE_DETAILS",ListDetailsArray,"PARAMETER_VALUE_DETAILS",ssObjectListName,conn));					
						// Closing inside the loop releases each cursor before the next iteration
						// opens another; the finally block handles whatever is still open after an
						// exception.
						SQLHelper.closeResultSet(rset);
						SQLHelper.closeStatement(stmt);
					}
				}
				// compare all database rows of the parameter type with the XML to find the ones to delete
				if(iParameterTypeId!=0)
					sSelectString="SELECT    "+ 
					"(SELECT parameter_name FROM ms_qs_parameter_names WHERE PARAMETER_ID=A.PARAMETER_ID) AS parameter_name, "+
					"DECODE(ORG_ENTITY_ID,1,'ENTERPRISE',ORG_ENTITY_ID,(SELECT org_entity_name FROM si_org_entities WHERE org_entity_id=A.ORG_ENTITY_ID)) AS VALUE_ORG_NAME, "+
					"PARAMETER_VALUE,"+
					"(select stored_value from MS_QS_LIST_OF_VALUES_T where lov_value_id=a.lov_value_id) as lov_value, "+
					"(SELECT LOV_NAME FROM ms_qs_lov_names WHERE LOV_ID=(SELECT lov_id FROM ms_qs_parameter_names WHERE parameter_id=a.parameter_id)) AS LOV_NAME, "+
					"XML,COMMENTS FROM MS_QS_PARAMETER_VALUES  A "+
					"   WHERE PARAMETER_TYPE_ID="+iParameterTypeId ;
				else
				{
					// With no type id, the delete comparison works against an empty database set.
					sSelectString=failed_query;
				}
				debuglog(CLASS_ID,sSelectString);
				stmt=SQLHelper.prepareStatement(conn,sSelectString);				
				if(stmt!=null){
					rset=SQLHelper.executeQuery(conn,stmt);
					String gridName="PARAMETER_VALUE_DETAILS";
					String ssObjectListName1="PARAMETER_VALUE_DETAILS";
					// Single key column handed to checkNodesToDelete for this level.
					String columnList1[]={"PARAMETER_NAME"};
					String objectListName=ssObjectListName;
					String sortType=ssSortType;
					// The flattened element, not the raw input, is passed, so database rows are
					// compared with the same shape the loop above used.
					parentNode=checkNodesToDelete(parentNode,GetResultsetNodes(rset,ListDetailsArray,rxmlDoc,"PARAMETER_VALUE_DETAILS","DATABASE_XML"),ParsedParentNode,gridName,rxmlDoc,ListDetailsArray,columnList1,ssObjectListName1,sortType,objectListName,conn);							
					SQLHelper.closeResultSet(rset);
					SQLHelper.closeStatement(stmt);
				}
			}
			catch (Exception e) {
				errorlog(CLASS_ID,"Processing  ParameterType-Values","Processing",e+"");
			}
			finally
			{
				try
				{
					// Any exception while closing is caught and ignored so it cannot hide the
					// returned element.
					SQLHelper.closeResultSet(rset);
					SQLHelper.closeStatement(stmt);
				}catch(Exception e){}
			}
			return parentNode;
		}

	//PROCESSING	PARAMETER NAME DETAILS

	public Element processParameterNameDetails(Connection conn, Element detailns,Document xmlDoc,int iParameterTypeId){
		// Builds PARAMETER_NAME_DETAILS_SPEC the same way as the value method: one lookup and
		// merge per PARAMETER_NAME_DETAILS element in the input, then one query of every name row
		// of the type for checkNodesToDelete. Here the name is bound as a statement parameter
		// instead of being concatenated into the SQL.
		PreparedStatement stmt=null;
		ResultSet rset=null;
		Element parentNode =null;
		parentNode=xmlDoc.createElement("PARAMETER_NAME_DETAILS_SPEC");
		try
		{
			String sSelectString=null;
			String sParameterName=null;
			String ssObjectListName="IUP-PARAMETERNAMES";
			String ssSortType="SINGLENODE";
			String[][] ListDetailsArray=createstringarray(conn,ssObjectListName);
			// Matches at any depth, so every name element in the input file is processed.
			NodeList nlList=detailns.getElementsByTagName("PARAMETER_NAME_DETAILS");
			for(int s=0;s<=nlList.getLength()-1;s++)
			{	
				Node nodecc=nlList.item(s);
				sParameterName=getObjectName((Element)nodecc,"PARAMETER_NAME");
				debuglog(CLASS_ID,"parameterName name =="+sParameterName);
				// A type id of 0 means the type is not stored yet, so no name row can match and
				// the empty query is used.
				if(iParameterTypeId!=0)
					sSelectString=
					"SELECT  PARAMETER_ID, PARAMETER_NAME,NAME_DESCRIPTION,"+
					"(SELECT LOV_NAME FROM MS_QS_LOV_NAMES WHERE LOV_ID=A.LOV_ID) LOV_NAME,XML,COMMENTS "+
					"FROM MS_QS_PARAMETER_NAMES A WHERE PARAMETER_TYPE_ID="+iParameterTypeId+" AND PARAMETER_NAME=?";
				else
				{
					sSelectString=failed_query;
				}
				debuglog(CLASS_ID,sSelectString);
				stmt=SQLHelper.prepareStatement(conn,sSelectString);				
				if(stmt!=null){
					// failed_query has no placeholder, so the name is bound only when the real
					// select was chosen.
					if(iParameterTypeId!=0)
						stmt.setString(1,sParameterName);
					rset=SQLHelper.executeQuery(conn,stmt);					
					parentNode.appendChild(combineXMLandDatabaseValues( rset, (Element)nodecc, xmlDoc,"PARAMETER_NAME_DETAILS",ListDetailsArray,"PARAMETER_NAME_DETAILS",ssObjectListName,conn));					
					SQLHelper.closeResultSet(rset);
					SQLHelper.closeStatement(stmt);										
				}			
			}
			// compare all database rows of the parameter type with the XML to find the ones to delete
			if(iParameterTypeId!=0)
				sSelectString=
				"SELECT  PARAMETER_ID, PARAMETER_NAME,NAME_DESCRIPTION, "+
				"(SELECT LOV_NAME FROM MS_QS_LOV_NAMES WHERE LOV_ID=A.LOV_ID) LOV_NAME,XML,COMMENTS "+
				"FROM MS_QS_PARAMETER_NAMES A WHERE PARAMETER_TYPE_ID="+iParameterTypeId;
			else
			{
				sSelectString=failed_query;
			}
			debuglog(CLASS_ID,sSelectString);
			stmt=SQLHelper.prepareStatement(conn,sSelectString);				
			if(stmt!=null){
				rset=SQLHelper.executeQuery(conn,stmt);
				String gridName="PARAMETER_NAME_DETAILS";
				String ssObjectListName1="PARAMETER_NAME_DETAILS";
				String columnList1[]={"PARAMETER_NAME"};
				String objectListName=ssObjectListName;
				String sortType=ssSortType;
				// Unlike the value method, the raw input root is passed as the XML side of the
				// comparison.
				parentNode=checkNodesToDelete( parentNode,  GetResultsetNodes(rset,ListDetailsArray,xmlDoc,"PARAMETER_NAME_DETAILS","DATABASE_XML"),  detailns,  gridName,xmlDoc,ListDetailsArray,columnList1,ssObjectListName1,sortType,objectListName,conn);
				SQLHelper.closeResultSet(rset);
				SQLHelper.closeStatement(stmt);
			}			
		}
		catch (Exception e) {
			errorlog(CLASS_ID,"Processing  ParameterType-Names","Processing",e+"");
		}
		finally
		{
			try
			{
				SQLHelper.closeResultSet(rset);
				SQLHelper.closeStatement(stmt);
			}catch(Exception e){}
		}
		return parentNode;
	}

	//PROCESSING	PARAMETER TYPE DETAILS

	public String createResultXML(Connection conn,String xmlName) {
		// Parses the input file, resolves the type id by name for the current enterprise, and
		// appends three parts to a copy of the root: the merged type row, the name spec and the
		// value spec. The final tree goes to getUpdatedElement and is written to xmlName +
		// ".result", whose path is returned. If an exception occurs after RESULT_XML is read but
		// before that path is set, the RESULT_XML value from the input is returned instead; if it
		// occurs earlier, null is returned.
		String sParameterTypeName=null;
		int iParameterTypeId=0;
		String expectedListName="IUP-PARAMETERTYPES";
		ResultSet rset=null;
		PreparedStatement stmt=null;
		String reresultXML=null;
		try
		{
			Document xmlDoc=createSystemiXML();
			Element parentParent=parseSysmtemiXML(xmlName).getDocumentElement();				
			Element parentNode=xmlDoc.createElement(parentParent.getNodeName());
			reresultXML=getObjectName(parentParent,"RESULT_XML");
			sParameterTypeName=getObjectName(parentParent,"PARAMETER_TYPE_NAME");
			debuglog(CLASS_ID,"Object Name"+sParameterTypeName);
			getObjectName(parentParent,"VERSION_NUMBER");
			// Reads the inherited enterpriseid, so callers set it first; a 0 here sends the name
			// and value methods to their empty queries.
			iParameterTypeId=new ConvertData().getParameterTypeId(conn,enterpriseid,sParameterTypeName);
			// DECODE turns EDITABLE 1 into 'Yes' and any other value into 'No', and
			// PARAMETER_SCOPE 1 into 'Enterprise' and any other value into 'Organization';
			// processParameterTypeDetails maps these labels back to numbers.
			stmt=SQLHelper.prepareStatement(conn,"SELECT PARAMETER_TYPE as PARAMETER_TYPE_NAME,TYPE_DESCRIPTION, "+
					"DECODE(EDITABLE,1,'Yes',EDITABLE,'No') AS EDITABLE, DECODE(PARAMETER_SCOPE,1,'Enterprise',PARAMETER_SCOPE,'Organization') " +
					" as TYPE_ORG_NAME,XML, COMMENTS"+
					"  FROM  MS_QS_PARAMETER_TYPES a WHERE PARAMETER_TYPE=? AND enterprise_id="+enterpriseid+""+"");									
			if( stmt!=null ){
				stmt.setString(1,sParameterTypeName);
				rset = SQLHelper.executeQuery(conn, stmt);
				parentNode.appendChild(combineXMLandDatabaseValues(rset,parentParent,xmlDoc,"PARAMETER_TYPE_SPEC",createstringarray(conn,expectedListName),"PARAMETER_TYPE_DETAILS",expectedListName,conn));
				SQLHelper.closeResultSet(rset);
				SQLHelper.closeStatement(stmt);												
			}	
			// Names are appended before values, fixing their order in the result document.
			parentNode.appendChild(processParameterNameDetails(conn, parentParent,xmlDoc,iParameterTypeId));
			parentNode.appendChild(processParameterValueDetails(conn, parentParent,xmlDoc,iParameterTypeId));
			Element reParentNode=getUpdatedElement(parentNode,xmlDoc);
			// The result path is derived from the input path; for example, "pt.xml" becomes
			// "pt.xml.result".
			reresultXML=xmlName+".result";				
			documentToString(xmlDoc,reParentNode,reresultXML);						
		  }				
	    catch(Exception e){
	    	errorlog(CLASS_ID,"Processing  ParameterType","createResultXML",e+"");
	    }
	    finally
		{
			try
			{
				SQLHelper.closeResultSet(rset);
				SQLHelper.closeStatement(stmt);
			}catch(Exception e){}
		}
	  return reresultXML;
   }

	/**
	 * Parses the configuration and returns the rows of one level, chosen by detailsType:
	 * "ByDefault" for the type, "paramnames" for names, "paramvalues" for values. Any other key,
	 * or an exception, which is logged, returns null.
	 */
	public ArrayList processDetails(Connection conn, String iupCongfig, String detailsType)
	{
		Document iupConfigXMLSrc=null;
		Element parentParent=null;
		String ssObjectListName="IUP-PARAMETERTYPES";
		ArrayList tset=null;
		try 
		{
			iupConfigXMLSrc=parseSysmtemiXML(iupCongfig);
			parentParent=iupConfigXMLSrc.getDocumentElement();
			if(detailsType.equals("ByDefault"))
			{
				tset=getArrayList(parentParent,createstringarray(conn,ssObjectListName),"PARAMETER_TYPE_DETAILS",conn);
			}
			else if(detailsType.equals("paramnames"))
			{
				ssObjectListName="IUP-PARAMETERNAMES";
				tset=getArrayList(parentParent,createstringarray(conn,ssObjectListName),"PARAMETER_NAME_DETAILS",conn);
			}
			else if(detailsType.equals("paramvalues"))
			{
				ssObjectListName="IUP-PARAMETERVALUES";
				tset=getArrayList(parentParent,createstringarray(conn,ssObjectListName),"PARAMETER_VALUE_DETAILS",conn);
			}
		} 
		catch (Exception e) {
			errorlog(CLASS_ID,"Processing  ParameterType","showExecutionPlan",e+"");
		}
		return tset;
	}
	
	/**
	 * Sends one value row to the value procedure. The operation comes from getOperationdetails for
	 * the row's IUP_MESSAGE, and only INSERT, UPDATE and DELETE run the call. The parameter, org
	 * entity, LOV and LOV value names are resolved to ids first. The transaction is committed
	 * after every call because no error output is read. The type id passed in is returned
	 * unchanged.
	 */
	public int processParameterValueDetails(Connection connection, HashMap mVersion,int EnterPriseID, int iParameterTypeId) {

		CallableStatement cs=null;
		
		String sOperation=null;
		String[] ColumnsVersion = null;
		int[][] DataTypeVersion = null;
		String STORED_PROCEDURE_VERSION = null;
		String objectName="IUP-PARAMETERVALUES";
		 
		try {	

          int iParameterId=0;
          String sLOVValue=null;
          int iLOVId=0;
          int iLOVValueId=0;
          int iORGId=0;
          String sOrgName=null;
          
          // Concatenating "" turns a missing map entry into the text "null", which is then looked
          // up like any other name.
          iParameterId=convert.getParameterId(connection,iParameterTypeId,mVersion.get("PARAMETER_NAME")+"");
          
          sOperation=getOperationdetails(connection,objectName,mVersion.get("IUP_MESSAGE")+"");
          // The same concatenation makes a null operation "null", so the equals checks below
          // cannot throw.
          sOperation=sOperation+"";
          if(sOperation.equals("INSERT") || sOperation.equals("UPDATE") || sOperation.equals("DELETE")){
        	 
           	  sOrgName=mVersion.get("VALUE_ORG_NAME")+"";           
           	  iORGId=convert.getOrgEntityId(connection,EnterPriseID,sOrgName);
           	  
           	  // The variable holds the LOV name first, to find the LOV id, and is then reused for
           	  // the LOV value, which is resolved within that LOV.
           	  sLOVValue=mVersion.get("LOV_NAME")+"";
           	  iLOVId=convert.getLovId(connection,EnterPriseID,sLOVValue);
           	  
           	  sLOVValue=mVersion.get("LOV_VALUE")+"";
           	  iLOVValueId=convert.getLovValueId(connection,iLOVId, sLOVValue);
           	  
           	  int iCreatedBy=1;
           	  int iLastUpdatedBy=1;
        	   
           	  ColumnsVersion = param_values;
           	  DataTypeVersion = param_values_Types;
           	  STORED_PROCEDURE_VERSION =STORED_PROC_NAME_PARAMETER_VALUES;
           	  HashMap tset =new HashMap<>();  
           	  
           	  // Map keys follow param_values positions; index 3 takes the raw PARAMETER_VALUE from
           	  // the row, while every id is passed as a decimal string.
           	  tset.put(ColumnsVersion[0],sOperation);
           	  tset.put(ColumnsVersion[1],String.valueOf(iParameterTypeId));
           	  tset.put(ColumnsVersion[2],String.valueOf(iParameterId));
           	  tset.put(ColumnsVersion[3],mVersion.get("PARAMETER_VALUE"));
           	  tset.put(ColumnsVersion[4],String.valueOf(iORGId));
           	  tset.put(ColumnsVersion[5],String.valueOf(iLOVValueId));
           	  tset.put(ColumnsVersion[6],String.valueOf(iCreatedBy));
           	  tset.put(ColumnsVersion[7],String.valueOf(iLastUpdatedBy));
           	  // The xml and comments arguments are always sent empty.
           	  tset.put(ColumnsVersion[8],"");
           	  tset.put(ColumnsVersion[9],"");
           	 
           	  debuglog(CLASS_ID,"Executing the process_parameter_value");
           	  
           	  // The false flag goes with this procedure, whose outputs are never read here.
           	  cs =SQLHelper.prepareCallableStatement(connection,ColumnsVersion, DataTypeVersion,STORED_PROCEDURE_VERSION,tset,false);
           	  cs.execute();
           	  connection.commit();
           	  cs.close();
           	  
         }
		}     
        
		catch (SQLException sqle) {		
			errorlog(CLASS_ID, "Importing  ParameterType- ParameterValue.."+mVersion.get("PARAMETER_VALUE"),sOperation, sqle+"");
		}		
		catch (Exception ee) {	
			errorlog(CLASS_ID, "Importing  ParameterType- ParameterValue.."+mVersion.get("PARAMETER_VALUE"),sOperation, ee+"");
		}
				
		 finally {

			try {

				// If no statement was created, cs is null; the resulting exception is caught here
				// and ignored.
				cs.close();

			} catch (Exception ee) {

			}
		}

		return iParameterTypeId;  

	}
	
	
	/**
	 * Sends one name row to the name procedure for INSERT, UPDATE or DELETE operations. The
	 * existing parameter id and the LOV id are resolved first. Afterward error_code is checked: a
	 * nonzero code rolls the connection back and logs error_message, and zero commits. The type id
	 * passed in is returned unchanged.
	 */
	public int processParameterNameDetails(Connection connection, HashMap mVersion,int EnterPriseID, int iParameterTypeId) {

		CallableStatement cs=null;
		
		String sOperation=null;
		String[] ColumnsVersion = null;
		int[][] DataTypeVersion = null;
		String STORED_PROCEDURE_VERSION = null;
		String objectName="IUP-PARAMETERNAMES";
		String errorMessage="";
		int error_id=0;
		 
		try {	

          int iParameterId=0;
          int iLOVId=0;
          
          iParameterId=convert.getParameterId(connection,iParameterTypeId,mVersion.get("PARAMETER_NAME")+"");
     
          sOperation=getOperationdetails(connection,objectName,mVersion.get("IUP_MESSAGE")+"");
          sOperation=sOperation+"";
          if(sOperation.equals("INSERT") || sOperation.equals("UPDATE") || sOperation.equals("DELETE")){
			
           	  // An unknown or missing LOV name is passed as whatever id the resolver returns for
           	  // it.
           	  iLOVId=convert.getLovId(connection,EnterPriseID,mVersion.get("LOV_NAME")+"");
           	  
           	  int iCreatedBy=1;
           	  int iLastUpdatedBy=1;
        	   
           	  ColumnsVersion = param_names;
           	  DataTypeVersion = param_names_Types;
           	  STORED_PROCEDURE_VERSION =STORED_PROC_NAME_PARAMETER_NAMES;
           	  HashMap tset =new HashMap<>();  
           	 
           	  // Keys follow param_names positions; X_PARAMETER_ID carries the id found by lookup,
           	  // which is 0 for a name not yet stored.
           	  tset.put(ColumnsVersion[0],sOperation);
           	  tset.put(ColumnsVersion[1],String.valueOf(iParameterId));
           	  tset.put(ColumnsVersion[2],mVersion.get("PARAMETER_NAME"));
           	  tset.put(ColumnsVersion[3],mVersion.get("NAME_DESCRIPTION"));
           	  tset.put(ColumnsVersion[4],String.valueOf(iParameterTypeId));
           	  tset.put(ColumnsVersion[5],String.valueOf(iLOVId));
           	  tset.put(ColumnsVersion[6],String.valueOf(EnterPriseID));
           	  tset.put(ColumnsVersion[8],String.valueOf(iCreatedBy));
           	  tset.put(ColumnsVersion[9],String.valueOf(iLastUpdatedBy));
           	  tset.put(ColumnsVersion[10],"");
           	  tset.put(ColumnsVersion[11],"");
             
           	  debuglog(CLASS_ID,"Executing the process_parameter_name");           	  
           	  // The true flag goes with this call, whose output slots are read right after
           	  // execute.
           	  cs =SQLHelper.prepareCallableStatement(connection,ColumnsVersion, DataTypeVersion,STORED_PROCEDURE_VERSION,tset,true);
           	  cs.execute();
           	  cs.getInt(2);
           	  // error_code is index 12 of param_names, hence position 13; the message at index 13
           	  // is position 14.
           	  error_id=cs.getInt(13);
           	  errorMessage=cs.getString(14);
           	  cs.close();
           	  if(error_id!=0){
           		connection.rollback();
           		errorlog(CLASS_ID, "Importing  ParameterType- ParameterName.."+mVersion.get("PARAMETER_NAME"),sOperation, errorMessage+"");
           	  }else{
           		connection.commit();
           	  }
         }
		}     
        
		catch (SQLException sqle) {		
			errorlog(CLASS_ID, "Importing  ParameterType- ParameterName.."+mVersion.get("PARAMETER_NAME"),sOperation, sqle+"");
		}		
		catch (Exception ee) {	
			errorlog(CLASS_ID, "Importing  ParameterType- ParameterName.."+mVersion.get("PARAMETER_NAME"),sOperation, ee+"");
		}
		 finally {
			try {
				cs.close();
			} catch (Exception ee) {

			}
		}
		return iParameterTypeId;   
	}

	/**
	 * Sends the type row to the type procedure and returns the type id. The id starts as the
	 * looked-up value and is replaced by output parameter 2 when INSERT or UPDATE runs. Any other
	 * operation, including DELETE, skips the call and returns the lookup result. A nonzero
	 * error_code rolls back and logs, but the output id is still returned.
	 */
	public int processParameterTypeDetails(Connection connection, HashMap mVersion,int EnterPriseID) {

		int iReturn =0;
		CallableStatement cs=null;
		
		String sParameterTypeName=null;
		String sOperation=null;
		String[] ColumnsVersion = null;
		int[][] DataTypeVersion = null;
		String STORED_PROCEDURE_VERSION = null;
		String objectName="IUP-PARAMETERTYPES";
		String errorMessage="";
		int error_id=0;
		 
		try {	

          sParameterTypeName=mVersion.get("PARAMETER_TYPE_NAME")+"";
          iReturn=convert.getParameterTypeId(connection,EnterPriseID,sParameterTypeName);
     
          sOperation=getOperationdetails(connection,objectName,mVersion.get("IUP_MESSAGE")+"");
          sOperation=sOperation+"";
          if(sOperation.equals("INSERT") || sOperation.equals("UPDATE") ){
			
        	 String sEditable= mVersion.get("EDITABLE")+"";
        	 // Only the exact label "Yes" becomes 1; "No", a missing value (the text "null") or
        	 // anything else becomes 0.
        	 if(sEditable.equals("Yes"))
             	sEditable="1";
             else
              	sEditable="0";
        	 
        	 String sTypeName=null;
         	 sTypeName=mVersion.get("TYPE_ORG_NAME")+"";
         	 
         	 String paramScope=null;
         	 // "Enterprise" gives scope 1 and every other label gives 2, matching the labels
         	 // createResultXML writes.
         	 if(sTypeName.equals("Enterprise"))
         		 paramScope="1";
         	 else
         		 paramScope="2";
         	 
           	  int iCreatedBy=1;
           	  int iLastUpdatedBy=1;
           	           	  
           	  ColumnsVersion = param_types;
           	  DataTypeVersion = param_types_Types;
           	  STORED_PROCEDURE_VERSION =STORED_PROC_NAME_PARAMETER_TYPES;
           	  HashMap tset =new HashMap<>();           	 
           	  tset.put(ColumnsVersion[0],sOperation);
           	  tset.put(ColumnsVersion[1],String.valueOf(iReturn));
           	  tset.put(ColumnsVersion[2],mVersion.get("PARAMETER_TYPE_NAME"));
           	  tset.put(ColumnsVersion[3],mVersion.get("TYPE_DESCRIPTION"));
           	  tset.put(ColumnsVersion[4],sEditable);
           	  tset.put(ColumnsVersion[5],paramScope);
           	  tset.put(ColumnsVersion[6],String.valueOf(EnterPriseID));
           	  tset.put(ColumnsVersion[7],String.valueOf(iCreatedBy));
           	  tset.put(ColumnsVersion[8],String.valueOf(iLastUpdatedBy));
           	  tset.put(ColumnsVersion[9],"");
           	  tset.put(ColumnsVersion[10],"");
             
           	  debuglog(CLASS_ID,"Executing the process_parameter_type");          	 
        	    cs =SQLHelper.prepareCallableStatement(connection,ColumnsVersion, DataTypeVersion,STORED_PROCEDURE_VERSION,tset,true);
           	    cs.execute();
           	    // Output 2 is X_PARAMETER_TYPE_ID, the id the procedure assigned or kept;
           	    // error_code and error_message are positions 12 and 13.
           	    iReturn =cs.getInt(2);
           	    error_id=cs.getInt(12);
           	    errorMessage=cs.getString(13);
           	    cs.close();
           	 
             if(error_id!=0)
              {
            	 connection.rollback();
            	 errorlog(CLASS_ID, "Importing  ParameterType-",sOperation,  errorMessage+"");          	   
              }
             else
             {      
            	 connection.commit();
             }            
         }
		}     
        
		catch (SQLException sqle) {		
			errorlog(CLASS_ID, "Importing  ParameterType-",sOperation, sqle+"");
		}		
		catch (Exception ee) {	
			errorlog(CLASS_ID, "Importing  ParameterType-",sOperation, ee+"");
		}
		 finally {
			try {
				cs.close();
			} catch (Exception ee) {

			}
		}
		// A 0 here makes both import and uninstall stop before names and values are processed.
		return iReturn;   
	}

	/**
	 * Runs a full import. It rebuilds the result XML and stops early when checkProcessRequired
	 * reports nothing to do. It takes the first type row, saves the stored configuration as a
	 * version when the type already exists, then applies the type, names and values in that order,
	 * and finally updates the version record. If the result holds no type row, the map stays null,
	 * the name read throws, and the catch logs it.
	 */
	public void importParameterTypeObject(Connection connection,
			String xmlName, int enterpriseId, int userId, double versionNumber) {
		int iParameterTypeId=0;
		int iPreviousParameterTypeId=0;
		String sParameterTypeName=null;
		Element iupConfigXMLSrc=null;
		String objectName="IUP-PARAMETERTYPES";
		// Version number used by the final update; it stays 1 unless insertVersionRecord supplies
		// one.
		double EVERSION=1;
		java.sql.Clob previousxml=null;
    	 Iupmoduleversion modver=null;
		try 
		{
			HashMap mParameterType=null;
			debuglog(CLASS_ID,"Executing the ");
			String itemConfigXMLSrc=createResultXML(connection,xmlName);
			iupConfigXMLSrc=parseSysmtemiXML(itemConfigXMLSrc).getDocumentElement();
			if(!checkProcessRequired(iupConfigXMLSrc))
			{
				debuglog(CLASS_ID,"Processing Not needed for "+ xmlName);
				return;
			}
			
			String[][] strColumns =createstringarray(connection,objectName);
			
			ArrayList tset=getXMLHashMap(iupConfigXMLSrc,strColumns,"PARAMETER_TYPE_DETAILS",connection,objectName);
			
			if(tset.size()>0)
			{
				// Only the first type row is used; any further PARAMETER_TYPE_DETAILS rows are
				// ignored.
				mParameterType=CleanHashmap((HashMap)tset.get(0),strColumns);
			}
			modver=new Iupmoduleversion();
			EVERSION=1;
			sParameterTypeName=mParameterType.get("PARAMETER_TYPE_NAME")+"";
			debuglog(CLASS_ID,"Getting the previous status of the object");
			iPreviousParameterTypeId=convert.getParameterTypeId(connection,enterpriseId,sParameterTypeName);	
			
			if(iPreviousParameterTypeId!=0) // Here take the previous version of the existing record
			{			
				// Exported before the type is processed, so the version record captures the
				// configuration as it was before this import.
				previousxml=modver.exportGoodConfiguredxml(connection,  iPreviousParameterTypeId, "PARAMETERTYPE",enterpriseId);				
				EVERSION=modver.insertVersionRecord(connection,  iPreviousParameterTypeId, sParameterTypeName,"ParameterType","",previousxml,userId,versionNumber);
			}
			
			debuglog(CLASS_ID,"Processing the ParameterType");	
			iParameterTypeId=processParameterTypeDetails(connection, mParameterType,enterpriseId);
			
			// A 0 id means the type was neither found nor created, so names and values, which need
			// it, are skipped.
			if(iParameterTypeId==0)
				return;
			if(iPreviousParameterTypeId==0 && iParameterTypeId!=0)
			{
				// A first-time type gets its version record after creation, with no previous XML.
				EVERSION=modver.insertVersionRecord(connection,  iParameterTypeId, sParameterTypeName,"ParameterType","",null,userId,versionNumber);
			}
			
			debuglog(CLASS_ID,"Processing the ParameterType  "+iParameterTypeId);

			String objectName1="IUP-PARAMETERNAMES";
			
			String[][] strColumns1 =createstringarray(connection,objectName1);
			ArrayList tset1=getXMLHashMap(iupConfigXMLSrc,strColumns1,"PARAMETER_NAME_DETAILS",connection,objectName1);
			
			debuglog(CLASS_ID,"no of cols="+tset1.size());
			
			for(int s=0;s<=tset1.size()-1;s++)
			{
				HashMap mParameterName=null;
				mParameterName=(HashMap)tset1.get(s);				
				mParameterName=CleanHashmap(mParameterName,strColumns1);
				// Each name row is applied with its own commit or rollback, so one failing row
				// does not undo rows already done.
				processParameterNameDetails(connection, mParameterName,enterpriseId,iParameterTypeId);
			}

			String objectName2="IUP-PARAMETERVALUES";
			String[][] strColumns2 =createstringarray(connection,objectName2);
			ArrayList tset2=getXMLHashMap(iupConfigXMLSrc,strColumns2,"PARAMETER_VALUE_DETAILS",connection,objectName2);
			
			debuglog(CLASS_ID,"no of cols="+tset2.size());
			
			for(int s=0;s<=tset2.size()-1;s++)
			{
				HashMap mParameterValue=null;
				mParameterValue=(HashMap)tset2.get(s);				
				mParameterValue=CleanHashmap(mParameterValue,strColumns2);	
				// Value rows run after every name row because each value resolves its parameter id
				// by name within the type.
				processParameterValueDetails(connection, mParameterValue,enterpriseId,iParameterTypeId);
			}
			
			debuglog(CLASS_ID,"Update object version");			
			// Runs even when some name or value rows failed, since those failures are only logged.
			modver.updateVersionRecord(connection, userId, iParameterTypeId,EVERSION,"ParameterType");
				
			if(process_status==0)
				process_status=1;			
		}
		catch(Exception e)
		{
			errorlog(CLASS_ID,"Importing  ParameterType-","Import",e+"");
		}
	}
	
	/**
	 * Same order as the import (type, then names, then values), but there is no check for whether
	 * processing is needed and no version is recorded before changes; the version record is
	 * deleted at the end. Each row's operation still comes from its IUP_MESSAGE through
	 * getOperationdetails, so the rows decide whether anything is deleted.
	 */
	public void uninstallParameterTypeObject(Connection connection,
			String xmlName, int enterpriseId, int userId, double versionNumber) {
		int iParameterTypeId=0;
		String sParameterTypeName=null;
		Element iupConfigXMLSrc=null;
		String objectName="IUP-PARAMETERTYPES";
    	 Iupmoduleversion modver=null;
		try 
		{
			HashMap mParameterType=null;
			debuglog(CLASS_ID,"Executing the ");
			String itemConfigXMLSrc=createResultXML(connection,xmlName);
			iupConfigXMLSrc=parseSysmtemiXML(itemConfigXMLSrc).getDocumentElement();
			
			String[][] strColumns =createstringarray(connection,objectName);
			
			ArrayList tset=getXMLHashMap(iupConfigXMLSrc,strColumns,"PARAMETER_TYPE_DETAILS",connection,objectName);
			
			if(tset.size()>0)
			{
				mParameterType=CleanHashmap((HashMap)tset.get(0),strColumns);
			}
			modver=new Iupmoduleversion();
			sParameterTypeName=mParameterType.get("PARAMETER_TYPE_NAME")+"";
			debuglog(CLASS_ID,"Getting the previous status of the object");
			convert.getParameterTypeId(connection,enterpriseId,sParameterTypeName);	
			
			debuglog(CLASS_ID,"Processing the ParameterType");	
			// The type procedure runs only for INSERT or UPDATE; for other operations this returns
			// the existing id, which is enough for the loops below.
			iParameterTypeId=processParameterTypeDetails(connection, mParameterType,enterpriseId);
			
			if(iParameterTypeId==0)
				return;
			
			String objectName1="IUP-PARAMETERNAMES";
			
			String[][] strColumns1 =createstringarray(connection,objectName1);
			ArrayList tset1=getXMLHashMap(iupConfigXMLSrc,strColumns1,"PARAMETER_NAME_DETAILS",connection,objectName1);
			
			debuglog(CLASS_ID,"no of cols="+tset1.size());
			
			for(int s=0;s<=tset1.size()-1;s++)
			{
				HashMap mParameterName=null;
				mParameterName=(HashMap)tset1.get(s);				
				mParameterName=CleanHashmap(mParameterName,strColumns1);
				processParameterNameDetails(connection, mParameterName,enterpriseId,iParameterTypeId);
			}

			String objectName2="IUP-PARAMETERVALUES";
			String[][] strColumns2 =createstringarray(connection,objectName2);
			ArrayList tset2=getXMLHashMap(iupConfigXMLSrc,strColumns2,"PARAMETER_VALUE_DETAILS",connection,objectName2);
			
			debuglog(CLASS_ID,"no of cols="+tset2.size());
			
			for(int s=0;s<=tset2.size()-1;s++)
			{
				HashMap mParameterValue=null;
				mParameterValue=(HashMap)tset2.get(s);				
				mParameterValue=CleanHashmap(mParameterValue,strColumns2);	
				processParameterValueDetails(connection, mParameterValue,enterpriseId,iParameterTypeId);
			}

			// Removes the version record for the version number the caller passed in.
			modver.deleteVersionRecord(connection, userId, iParameterTypeId,versionNumber,"ParameterType");
				
			if(process_status==0)
				process_status=1;			
		}
		catch(Exception e)
		{
			errorlog(CLASS_ID,"Uninstalling  ParameterType-","Uninstall",e+"");
		}
	}
	
	/**
	 * Deletes the type row, its name rows and its value rows by id, commits once after all three,
	 * then removes the version record. An exception stops the sequence, is logged, and leaves the
	 * earlier deletes uncommitted on the connection, since no rollback is issued here. The id is
	 * an int concatenated into the SQL.
	 */
	public void deleteParameterTypeObject(Connection conn, int iParamTypeId,
			int enterpriseId, int userId, double versionNumber) {
		String sDeleteString=null;
		
		try {		
			sDeleteString="DELETE FROM ms_qs_parameter_types where parameter_type_id="+iParamTypeId+"";
			debuglog(CLASS_ID,sDeleteString);
			SQLHelper.executeUpdate(conn,sDeleteString);			
			sDeleteString="DELETE FROM ms_qs_parameter_names where parameter_type_id="+iParamTypeId+"";
			debuglog(CLASS_ID,sDeleteString);
			SQLHelper.executeUpdate(conn,sDeleteString);			
			sDeleteString="DELETE FROM ms_qs_parameter_values where parameter_type_id="+iParamTypeId+"";
			debuglog(CLASS_ID,sDeleteString);
			SQLHelper.executeUpdate(conn,sDeleteString);			
			conn.commit();			
			// UPDATE THE VERSION 			
			Iupmoduleversion ver = new Iupmoduleversion();
			ver.deleteVersionRecord(conn, userId, iParamTypeId, versionNumber,"ParameterType");
		}
		catch(SQLException sqle){
			errorlog(CLASS_ID, "Uninstalling -Deleting ParameterType-","Delete",sqle+"");
		}
		catch(Exception e){
			errorlog(CLASS_ID, "Uninstalling -Deleting ParameterType-","Delete",e+"");
		}
	}
	
		/**
		 * Sets the inherited enterpriseid first because createResultXML reads it; srcvalid is
		 * never changed, so this always returns false.
		 */
		public boolean importObject(Connection conn,int type,String inputFile,String exportDir,String updateId,int enterpriseId,int userId,double versionNumber,String userType){
			boolean srcvalid=false;
			this.enterpriseid=enterpriseId;
			importParameterTypeObject(conn,inputFile,enterpriseid,userId,versionNumber);		
			return srcvalid;
		}

		public boolean uninstallObject(Connection conn,String inputFile,String exportDir,String updateId,int enterpriseId,int userId,double versionNumber,
				String sCategoryListTitle,String sserviceLevelTitle,int newStatusId,double currentPVersion){
			boolean srcvalid=false;
			this.enterpriseid=enterpriseId;
			// currentPVersion, not versionNumber, is used as the version to delete.
			uninstallParameterTypeObject(conn,inputFile,enterpriseid,userId,currentPVersion);		
			return srcvalid;		
		}
	
		public boolean deleteObject(Connection conn,String previousXML,String exportDir,String UpdateId,int enterpriseId,int userId,double versionNumber,
				String sCategoryListTitle,String sserviceLevelTitle,int oldStatusId,double newVersion){
			boolean srcvalid=false;
			this.enterpriseid=enterpriseId;
			// oldStatusId is passed as the parameter type id, and newVersion as the version
			// number.
			deleteParameterTypeObject(conn,oldStatusId,enterpriseid,userId,newVersion);
			return srcvalid;	
		}

		/**
		 * exportDir is not used; the result file is always written next to the input.
		 */
		public String createResultXML(Connection conn,String xmlName,String exportDir){
			String rxmlName=null;
			rxmlName=createResultXML(conn, xmlName);
			return rxmlName;
		}

		public boolean getObjectExecutionPlan(Connection conn,String itemConfigXMLSrc,String exportDir){
	    	Document iupConfigXMLSrc=null;		
			Element parentParent=null;
			boolean rValue=true;
			String xmlData=null;
			
			// Building the plan writes the .result file as a side effect, and the answer comes
			// from checkProcessRequired on that file.
			xmlData=createResultXML(conn, itemConfigXMLSrc);
			iupConfigXMLSrc=parseSysmtemiXML(xmlData);				
			parentParent=iupConfigXMLSrc.getDocumentElement();
			if(!checkProcessRequired(parentParent))
				  rValue=false;			
			return rValue;		
		}

	   public ArrayList showExecutionPlan(Connection conn, String iupCongfig, String detailsType,String exportDir)
		{
			// exportDir is ignored; the rows returned depend only on detailsType.
			return processDetails(conn, iupCongfig,detailsType);
		}

	
}
