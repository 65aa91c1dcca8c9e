/*
 * Builds an import plan for one infocenter described in an XML file, and then applies it to the
 * database. createResultXML reads the file and looks up the infocenter by owner and name. It then
 * merges XML nodes with matching database rows for the infocenter, its infoports, their assigned
 * items and its child infocenters, and writes the merged document to a ".result" file next to the
 * source. The import, uninstall and hierarchical entry points parse that result file again and
 * turn each section into cleaned maps. Each row goes through its own stored procedure and is
 * committed or rolled back on the returned error code. The infocenter row comes first because the
 * id it yields keys every later infoport, item and hierarchy call, and importObject,
 * uninstallObject and deleteObject set enterpriseid before any lookup uses it.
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

public final class IupXMLInfocenter extends IupXMLlayer implements ObjectImportIf 
{ 
	public static int createdby=1;
	public static int lastupdatedby=1;
	/**
	 * Starts at 0 and is set to 1 when an import or uninstall run reaches its end without an
	 * exception; nothing in this class sets it back to 0.
	 */
	public int process_status = 0;
	private static final String CLASS_ID = "IupXMLInfocenter";
	/**
	 * Returns no rows. It is used whenever the infocenter id is 0, so the merge and delete checks
	 * still get a result set, just an empty one.
	 */
	private static String failed_query="select 1 from dual where 1=2";
	/**
	 * Turns names into ids for users, infocenters, infoports, lookup values and infoport objects.
	 * The code below reads a result of 0 as "not present".
	 */
	ConvertData convert = new ConvertData();
	
	/**
	 * The number of placeholders in each call string must equal the length of its matching name
	 * array and type array: 15 for infocenter, 13 for infoport, 11 for infoport objects, 11 for
	 * hierarchy and 4 for delete. Output values are read back by these 1-based positions.
	 */
	private static String STORED_PROC_NAME_INFOCENTER = "call si_dashboard_sv.process_infocenter(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private static String STORED_PROC_NAME_INFOPORTS= "call si_dashboard_sv.process_infoport(?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private static String STORED_PROC_NAME_INFOPORT_OBJECTS= "call si_dashboard_sv.process_infoport_objects(?,?,?,?,?,?,?,?,?,?,?)";
	private static String STORED_PROC_NAME_INFOCENTER_HIERARCHY= "call si_dashboard_sv.process_hierarch_infocenters(?,?,?,?,?,?,?,?,?,?,?)";
	// infocenter params
	static String[] param_infocenter =  { "user_id", "infocenter_id","infocenter_name", "infocenter_rows","infocenter_columns","description","default_infocenter_flag","x_hierarchial_flag"," x_display_order","created_by","last_updated_by","xml","comments","error_code","error_message"};
	private static String DELETE_INFOCENTER = "call si_dashboard_sv.delete_infocenter(?,?,?,?)"; 
	/**
	 * The names are the keys that prepareCallableStatement takes from the map. Positions 3 and 4,
	 * marked with mode 2 in the type table, are read back as error code and message after
	 * execution.
	 */
	static String[] params_delete_infocenter =  { "infocenter_id","user_id", "error_code","error_message"};
	// each entry: {sql type, parameter mode}
	public static int[][] paramTypes_deleteinfocenter = { {Types.INTEGER,0}, {Types.INTEGER,0}, {Types.INTEGER,2},{Types.VARCHAR,2}};
	
	//infocenter param types
	public static int[][] paramTypes_infocenter = { {Types.INTEGER,0}, {Types.INTEGER,2}, {Types.VARCHAR,0},{Types.INTEGER,0},{Types.INTEGER,0},{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.INTEGER,0},{Types.INTEGER,0},{Types.INTEGER,0},{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.INTEGER,2},{Types.VARCHAR,2}};
	
	
	// associated infocenter from stored procedure
	static String[] param_infocenter_hierarchy =  { "x_parent_infocenter_id","x_child_infocenter_id", "x_default_infocenter_flag", "x_display_order", "X_Action","x_created_by","x_last_updated_by","x_comments","x_xml", "error_code","error_message"};
	
	 // associated infocenter DB param types
	  public static int[][] paramTypes_infocenter_hierarchy = {{Types.INTEGER,0}, {Types.INTEGER,0}, {Types.VARCHAR,0}, {Types.INTEGER,0}, {Types.VARCHAR,0},{Types.INTEGER,0},  {Types.INTEGER,0},{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.INTEGER,2},{Types.VARCHAR,2}};

	  
	//infoport parameters
		static String param_infoport[] = {"infocenter_id","infoport_id","infoport_name","infoport_type_id","description","infoport_position","obj_filter_expression","created_by","last_updated_by","xml","comments","error_code","error_message"};
	

		//INFOPORT DB param types
		public static int[][] paramTypes_infoport = { {Types.INTEGER,0},{Types.INTEGER,2},  {Types.VARCHAR,0},  {Types.INTEGER,0},  {Types.VARCHAR,0},  {Types.INTEGER,0},  {Types.VARCHAR,0}, {Types.INTEGER,0},  {Types.INTEGER,0}, {Types.VARCHAR,0}, {Types.VARCHAR,0}, {Types.INTEGER,2},  {Types.VARCHAR,2}};
		
		//infoport Items parameters
		static String param_infoportobjects[] = {"mode","infoport_id","object_id","object_name","display_order","created_by","last_updated_by","xml","comments","error_code","error_message"};
		

		//INFOPORT objects DB param types
		public static int[][] paramTypes_infoportobjects = { {Types.VARCHAR,0},  {Types.INTEGER,0},  {Types.INTEGER,0},  {Types.VARCHAR,0},  {Types.INTEGER,0},  {Types.INTEGER,0}, {Types.INTEGER,0},  {Types.VARCHAR,0}, {Types.VARCHAR,0}, {Types.INTEGER,2},  {Types.VARCHAR,2}};
		
		 /**
		  * Each row gives an operation key, as accepted by processInfocenterDetails(con, file,
		  * node_op), then the lookup object type passed to createstringarray, then the XML section
		  * tag, then a caption. getModifiedObjectElement hands the whole table to the base class.
		  */
		 static String[][] objectListArray ={
																  {"ByDefault","IUP-INFOCENTER","INFOCENTER_DETAILS","Infocenter Details"},																  
																  {"infoport","IUP-INFOPORT","INFOPORTS","Infoport Details"},
																  {"infoportobjects","IUP-INFOPORT-OBJECT","ASSIGNED_ITEMS","Assigned Item Details"},
																  {"hierarchy","IUP-INFOCENTER-HIERARCHY","CHILD_INFOCENTERS","Child Hierarchy Details"}
																  
		};
		
		
	 /**
	  * Delegates to the shared base logic and supplies this class's four-section table.
	  */
	 public Element getModifiedObjectElement(Connection con,String Object_Name,Document myDoc,String xmlFileName)
	 {
		 return getBaseModifiedObjectElement(con,Object_Name,myDoc,xmlFileName,objectListArray);
	 }
	 
	 /**
	  * Flattens assigned items out of their infoports into one INFOPORT_ITEM_DETAILS element. It
	  * walks each INFOPORTS element's children in document order and remembers the latest
	  * INFOPORT_POSITION and INFOPORT_TYPE text. For every ASSIGNED_ITEMS child it builds a new
	  * ASSIGNED_ITEMS element that starts with that position and type and then copies five known
	  * tags. The two values are kept across infoports, so within an infoport the position and type
	  * tags must come before its ASSIGNED_ITEMS children, or the values of the previous infoport
	  * are stamped on them.
	  */
	 public Element prepareInfoPortItemsElements(Element rootNode,Document doc)
	 {
		 NodeList infoPort_details = null;
		 Node InfoPort_detailNode = null;
		 
		 Element AssignItemDetailsElement = null;
		 Element AssignItemsElement = null;
		String infoPort_position = null;
		String infoPort_type  = null;
		 
		Element InfoPortItemDetailsEl =null;
		 // getElementsByTagName searches the whole subtree in document order, so INFOPORTS
		 // elements at any depth are included.
		 infoPort_details =rootNode.getElementsByTagName("INFOPORTS");
		 
		  InfoPortItemDetailsEl = doc.createElement("INFOPORT_ITEM_DETAILS");
		 for(int i=0;i<infoPort_details.getLength();i++)
			{
				
				AssignItemDetailsElement= doc.createElement("ASSIGNED_ITEMSDETAILS");
				Element  InfoPortEl = (Element)infoPort_details.item(i);
				
				NodeList InfoPortNodes = InfoPortEl.getChildNodes();
				
				for(int k=0;k<InfoPortNodes.getLength();k++)
				{
					InfoPort_detailNode = InfoPortNodes.item(k);
						
					// These two values are held in variables outside both loops and copied into
					// every ASSIGNED_ITEMS element that follows.
					if(InfoPort_detailNode.getNodeName().equals("INFOPORT_POSITION")) { infoPort_position = getTheNodeValue(InfoPort_detailNode);}
					else if (InfoPort_detailNode.getNodeName().equals("INFOPORT_TYPE")) { infoPort_type = getTheNodeValue(InfoPort_detailNode);}
					
					
					// An element without children, such as an empty ASSIGNED_ITEMS, is skipped.
					// Position and type elements do have a text child, so they get past this check
					// and are then stopped by the name test.
					if(InfoPort_detailNode.hasChildNodes())
					{
						if(!InfoPort_detailNode.getNodeName().equals("ASSIGNED_ITEMS")) continue;
						
						AssignItemsElement =doc.createElement("ASSIGNED_ITEMS");
						// Logs the position and type pair that the next built element will carry,
						// for example "3=>Dashboard".
						debuglog(CLASS_ID,infoPort_position + "=>"+infoPort_type);
						
						// create elements for tag INFOPORT_POSITION & INFOPORT_TYPE
						 Element InfoPosEl = doc.createElement("INFOPORT_POSITION");
			            InfoPosEl.appendChild(doc.createCDATASection(infoPort_position));
			            AssignItemsElement.appendChild(InfoPosEl);          
			            
			            Element InfoTypeEl = doc.createElement("INFOPORT_TYPE");
			            InfoTypeEl.appendChild(doc.createCDATASection(infoPort_type));
			            AssignItemsElement.appendChild(InfoTypeEl); 
						
			            Element InfoPort_detailEl = (Element)InfoPort_detailNode;
						NodeList InfoPortItemsNodes = InfoPort_detailEl.getChildNodes();
						for(int m=0;m<InfoPortItemsNodes.getLength();m++)
						{
														
							Node  InfoPortItemNode= InfoPortItemsNodes.item(m);
							
							// Only these five tags are copied; anything else under ASSIGNED_ITEMS
							// is dropped. That includes whitespace text nodes, whose DOM node name
							// is "#text".
							if(InfoPortItemNode.getNodeName().equals("ITEM_NAME")||
							   InfoPortItemNode.getNodeName().equals("DISPLAY_ORDER")||
							   InfoPortItemNode.getNodeName().equals("XML")||
								InfoPortItemNode.getNodeName().equals("PARENT_NAME")||
							    InfoPortItemNode.getNodeName().equals("COMMENTS")) 
							{ 

								
								String tagName = InfoPortItemNode.getNodeName();
								
								String tagValue = getTheNodeValue(InfoPortItemNode);
								
								  // create a new element
					            Element dataEl = doc.createElement(tagName);
					            dataEl.appendChild(doc.createCDATASection(tagValue));
					            
					            // append the element to the parent node
					            AssignItemsElement.appendChild(dataEl); 
							} 
							
							
						}
						
						// Items from all infoports become siblings under the one wrapper, and only
						// the copied position and type tell them apart afterwards.
						InfoPortItemDetailsEl.appendChild(AssignItemsElement);
					}
					
				}
				
			} 
		 
		 return InfoPortItemDetailsEl;
	 }
	 
	 /**
	  * Produces the assigned-item section of the result document. Items are first flattened with
	  * prepareInfoPortItemsElements. Each flattened item is then merged with its database row,
	  * found by infocenter id, infoport position and resolved item name. Finally every item stored
	  * for the infocenter is passed to checkNodesToDelete, which compares database rows with file
	  * items on position, type and item name.
	  */
	 public Element processInfoportItemDetails(Connection con,Element rootNode,Document doc,int infocenter_id)
	 {
		Element infoillItemDetailsNode = null;
		 ResultSet rs = null;
		 PreparedStatement pstmt = null;

		 Element InfoPortDetailsEl=doc.createElement("INFOPORT_DETAILS");
		
		 try
		 {
			 String [][] lookupnames = null;
			 String op_node_type = "IUP-INFOPORT-OBJECT";
	         
			 // Fetched once and reused for every item merge and for the delete check below.
			 lookupnames = createstringarray(con,op_node_type);
			 
			 infoillItemDetailsNode = prepareInfoPortItemsElements(rootNode,doc);
			 // The flattened wrapper, not the original file, is the source of items here, so every
			 // node already carries INFOPORT_POSITION and INFOPORT_TYPE.
			 NodeList infoportItemsNodes = infoillItemDetailsNode.getElementsByTagName("ASSIGNED_ITEMS");
		
			 
			 debuglog(CLASS_ID,"No of nodes.."+infoportItemsNodes.getLength());
		     
			for(int i=0;i<=infoportItemsNodes.getLength()-1;i++)
				{				 
				 
				 // get object details which are available in file for gather customizations
				 
				 Node ObjNode = infoportItemsNodes.item(i);
				 
				 String infoport_position = getObjectName((Element)ObjNode,"INFOPORT_POSITION"); 
				 
				 String infoport_type = getObjectName((Element)ObjNode,"INFOPORT_TYPE"); 
				 
				 String item_name = getObjectName((Element)ObjNode,"ITEM_NAME");
				 
				String query = null;
				
				// An id of 0 means the infocenter is not in the database yet, so no item can match
				// and failed_query stands in.
				if (infocenter_id != 0) 
	            {
					// The inner DECODE maps infoport_type_id to a category, and the outer DECODE
					// calls the name function for that category on object_id. This makes item_name
					// a readable name that can be compared with ITEM_NAME from the file. Type 9
					// also fills PARENT_NAME with the dashboard that owns the presentation. Type
					// 11 maps to 'N/A', which has no outer branch, so its item_name is null.
					query = "SELECT \tINFOPORT_POSITION,INFOPORT_NAME,b.DISPLAY_ORDER,DECODE(DECODE(a.infoport_type_id,1,'DASHBOARD',2,'Event Assignments',5,'FORMS',6,'REPORTS',7,'ACTIONS',9,'PRESENTATION',10,'REPORTS',11,'N/A'),'DASHBOARD',si_iup_sv.Si_Xml_Get_Dashboard_Name(b.object_id),'FORMS',si_iup_sv.SI_XML_GET_METRIC_NAME(b.object_id),'REPORTS',si_iup_sv.SI_XML_GET_REPORT_NAME(b.object_id),'Event Assignments',si_iup_sv.si_xml_get_processflow_name(b.object_id),'PRESENTATION', si_iup_sv.SI_XML_GET_PRESENTATION_NAME(b.object_id),'ACTIONS',Si_iup_Sv.SI_XML_GET_ACTION_NAME(b.object_id)) item_name, b.XML,b.comments, DECODE(a.infoport_type_id,9,(select dashboard_name from si_dashboards_t where dashboard_id=(select dashboard_id from si_dashboard_presentations where presentation_id=b.object_id))) PARENT_NAME, Si_iup_Sv.SI_XML_GET_DISPLAY_VALUE('INFOPORT_TYPE',INFOPORT_TYPE_ID) INFOPORT_TYPE ";
					query += " FROM SI_INFOPORT_T a,SI_INFOPORT_OBJECTS b";
					query += "\tWHERE A.INFOPORT_ID=B.INFOPORT_ID AND INFOCENTER_ID=";
	                query += infocenter_id;
					// The position is bound as a parameter. The item name is written into the SQL
					// as a quoted literal after going through formatGivenName.
					query += " AND infoport_position =? AND ";
					// The whole name expression is repeated in WHERE because a column alias from
					// the select list cannot be used in the WHERE clause of the same query.
					query += " DECODE(DECODE(a.infoport_type_id,1,'DASHBOARD',2,'Event Assignments',";
					query += " 5,'FORMS',6,'REPORTS',7,'ACTIONS',9,'PRESENTATION',10,'REPORTS',11,'N/A'),'DASHBOARD',si_iup_sv.Si_Xml_Get_Dashboard_Name(b.object_id),";
					query += "'FORMS',si_iup_sv.SI_XML_GET_METRIC_NAME(b.object_id),";
					query += "'ACTIONS',Si_iup_Sv.SI_XML_GET_ACTION_NAME(b.object_id),";
					query += "'REPORTS',si_iup_sv.SI_XML_GET_REPORT_NAME(b.object_id),'Event Assignments',si_iup_sv.si_xml_get_processflow_name(b.object_id),";
					query += "'PRESENTATION', si_iup_sv.SI_XML_GET_PRESENTATION_NAME(b.object_id))='"+formatGivenName(item_name)+"'";
					
	            }
				else
				{
					query = failed_query;
				}
				
				debuglog(CLASS_ID,query);
				// If preparation returns null, this item adds nothing to the output section.
				pstmt = SQLHelper.prepareStatement(con,query);
				if(pstmt!=null)
				{
						 // failed_query has no placeholder, so a value is bound only when the real
						 // query was built.
						 if (infocenter_id != 0)
							 pstmt.setString(1, infoport_position);
						 rs = SQLHelper.executeQuery(con,pstmt);
				         
						 // Appends one merged element per flattened item, in the same order as the
						 // flattened list.
						 InfoPortDetailsEl.appendChild(combineXMLandDatabaseValues(rs,(Element)ObjNode,doc,"ASSIGNED_ITEMS",lookupnames,"ASSIGNED_ITEMS",op_node_type,con));
				         
						 // rs and pstmt are reused on every pass, so they are closed here; the
						 // finally block can only reach the last pair.
						 SQLHelper.closeResultSet(rs);
						 SQLHelper.closeStatement(pstmt);
				}

			}

			String query = null;
			
			if (infocenter_id != 0) 
            {
				// Same columns as the per-item query but with no position or name filter. The
				// result lists every database item of the infocenter so that items missing from
				// the file can be found.
				query = "SELECT \tINFOPORT_POSITION,INFOPORT_NAME,b.DISPLAY_ORDER,DECODE(DECODE(a.infoport_type_id,1,'DASHBOARD',2,'Event Assignments',5,'FORMS',6,'REPORTS',7,'ACTIONS',9,'PRESENTATION',10,'REPORTS',11,'N/A'),'DASHBOARD',si_iup_sv.Si_Xml_Get_Dashboard_Name(b.object_id),'FORMS',si_iup_sv.SI_XML_GET_METRIC_NAME(b.object_id),'REPORTS',si_iup_sv.SI_XML_GET_REPORT_NAME(b.object_id),'Event Assignments',si_iup_sv.si_xml_get_processflow_name(b.object_id),'PRESENTATION', si_iup_sv.SI_XML_GET_PRESENTATION_NAME(b.object_id),'ACTIONS',Si_iup_Sv.SI_XML_GET_ACTION_NAME(b.object_id)) item_name, b.XML,b.comments, DECODE(a.infoport_type_id,9,(select dashboard_name from si_dashboards_t where dashboard_id=(select dashboard_id from si_dashboard_presentations where presentation_id=b.object_id))) PARENT_NAME, Si_iup_Sv.SI_XML_GET_DISPLAY_VALUE('INFOPORT_TYPE',INFOPORT_TYPE_ID) INFOPORT_TYPE ";
				query += " FROM  SI_INFOPORT_T a,SI_INFOPORT_OBJECTS b";
				query += "\tWHERE  A.INFOPORT_ID=B.INFOPORT_ID AND INFOCENTER_ID=";
                query += infocenter_id+"";
				
            }
			else
			{
				query = failed_query;
			}
			
			debuglog(CLASS_ID,query);
			pstmt = SQLHelper.prepareStatement(con,query);
			
			if(pstmt!=null)
				{
						 rs = SQLHelper.executeQuery(con,pstmt);
						 
						 // This part will check nodes available in the record.
						 // if exists ask user for action
						 
				          InfoPortDetailsEl =  checkNodesToDelete(InfoPortDetailsEl,GetResultsetNodes(rs,lookupnames,doc,"ASSIGNED_ITEMS","DATABASE_XML"),infoillItemDetailsNode,"ASSIGNED_ITEMS",doc,lookupnames,
							            new String[]{"INFOPORT_POSITION","INFOPORT_TYPE","ITEM_NAME"},"ASSIGNED_ITEMS","SINGLENODE",op_node_type, con);
						 
						 SQLHelper.closeResultSet(rs);
						 SQLHelper.closeStatement(pstmt);
				}

		 }
		 
		 catch(Exception e)
		{
			 // The exception is only logged; the element built up to this point is still returned,
			 // so callers cannot tell a partial section from a complete one.
			 errorlog(CLASS_ID,"Processing  Infocenter Infoport Objects ","Processing",""+e);
		}
		 
		finally
	 		{
					 // Any exception thrown while closing here is ignored.
					 try
					 {
						 SQLHelper.closeResultSet(rs);
						 SQLHelper.closeStatement(pstmt);
					 }
					 catch(Exception e) {}
			}
		 
	
	return InfoPortDetailsEl;
	 }
	 
	 /**
	  * Produces the infoport section of the result document. Each INFOPORTS element is merged with
	  * the database row at the same position in this infocenter. All stored infoports are then
	  * passed to checkNodesToDelete, with INFOPORT_POSITION as the only key.
	  */
	 public Element processInfoportDetails(Connection con,Element rootNode,Document doc,int infocenter_id)
	 {
						
		 ResultSet rs = null;
		 PreparedStatement pstmt = null;
	
		 Element InfoPortDetailsEl=doc.createElement("INFOPORT_DETAILS");
		
		 try
		 {
			 String [][] lookupnames = null;
			 String op_node_type = "IUP-INFOPORT";
	         
			 // Lookup names for the infoport object type are fetched once and shared by every
			 // merge in this method.
			 lookupnames = createstringarray(con,op_node_type);
				
			NodeList infoPort_details = rootNode.getElementsByTagName("INFOPORTS");
			 
			for(int i=0;i<=infoPort_details.getLength()-1;i++)
				{
				 // get object details which are available in file for gather customizations
				 
				 Node ObjNode = infoPort_details.item(i);
				 
				 // The position is the only value used to match a file infoport with a database
				 // infoport.
				 String infoPort_position = getObjectName((Element)ObjNode,"INFOPORT_POSITION"); 
				 
						// Add records if record not available in the system based on infoport position.
						String query = null;
						
			            if (infocenter_id != 0) 
			            {
							// Columns are renamed to the tag names the file uses, such as
							// INFOPORT_DESCRIPTION, INFOPORT_XML and INFOPORT_FILTER.
							// processInfoportDetailsDBchange later reads these same keys from the
							// row map.
							query = "SELECT \tINFOPORT_NAME,Si_iup_Sv.SI_XML_GET_DISPLAY_VALUE('INFOPORT_TYPE',INFOPORT_TYPE_ID) INFOPORT_TYPE,DESCRIPTION INFOPORT_DESCRIPTION,XML INFOPORT_XML,INFOPORT_POSITION,object_filter_expression INFOPORT_FILTER,COMMENTS ";
							query += " FROM SI_INFOPORT_T";
							query += " where infocenter_id=";
			            	query += infocenter_id;	                
			            	query += " and infoport_position=?";
							
			            }
						else
						{
							query = failed_query;
						}
						debuglog(CLASS_ID,query);
						pstmt = SQLHelper.prepareStatement(con,query);

							if(pstmt!=null)
							{
									 // Binds only when the real query is in use, because
									 // failed_query takes no parameter.
									 if (infocenter_id != 0)
										 pstmt.setString(1, infoPort_position);
									 rs = SQLHelper.executeQuery(con,pstmt);
									 InfoPortDetailsEl.appendChild(combineXMLandDatabaseValues(rs,(Element)ObjNode,doc,"INFOPORTS",lookupnames,"INFOPORTS",op_node_type,con));
							         
									 SQLHelper.closeResultSet(rs);
									 SQLHelper.closeStatement(pstmt);
							}

						}

				String query = null;
	            
	            if (infocenter_id != 0) 
	            {
					// Same columns with no position filter, giving every stored infoport for the
					// delete check.
					query = "SELECT \tINFOPORT_NAME,Si_iup_Sv.SI_XML_GET_DISPLAY_VALUE('INFOPORT_TYPE',INFOPORT_TYPE_ID) INFOPORT_TYPE,DESCRIPTION INFOPORT_DESCRIPTION,XML INFOPORT_XML,INFOPORT_POSITION,object_filter_expression INFOPORT_FILTER,COMMENTS ";
					query += " FROM SI_INFOPORT_T";
					query += " where infocenter_id=";
	            	query += infocenter_id+"";
					
	            }
				else
				{
					query = failed_query;
				}
				debuglog(CLASS_ID,query);
				pstmt = SQLHelper.prepareStatement(con,query);
					
					if(pstmt!=null)
					{
							 rs = SQLHelper.executeQuery(con,pstmt);
							 
							 // This part will check nodes available in the record.
							 // if exists ask user for action
							
					          InfoPortDetailsEl =  checkNodesToDelete(InfoPortDetailsEl,GetResultsetNodes(rs,lookupnames,doc,"INFOPORTS","DATABASE_XML"),
					        		  rootNode,"INFOPORTS",doc,lookupnames,
								            new String[]{"INFOPORT_POSITION"},"INFOPORTS","SINGLENODE",op_node_type, con);
				
					 
							 SQLHelper.closeResultSet(rs);
							 SQLHelper.closeStatement(pstmt);
					}
	
		 }
		 
		 catch(Exception e)
		{
			 // The partly built section is still returned after this log entry.
			 errorlog(CLASS_ID,"Processing  Infocenter Infoport ","Processing",""+e);
		}
		 
		finally
	 		{
					 try
					 {
						 SQLHelper.closeResultSet(rs);
						 SQLHelper.closeStatement(pstmt);
					 }
					 catch(Exception e) {}
			}

	return InfoPortDetailsEl;
	 }
	
	 
/**
 * Produces the child-infocenter section of the result document. Each CHILD_INFOCENTERS element is
 * matched with the hierarchy row under this parent whose child id resolves to the same infocenter
 * name. All children of the parent are then passed to checkNodesToDelete, keyed on
 * CHILD_INFOCENTER_NAME.
 */
public Element processChildInfocenterDetails(Connection con,Element rootNode,Document doc,int infocenter_id)
{
	ResultSet rs = null;
	 PreparedStatement pstmt = null;

	 Element ChildInfocentersDetailsEl=doc.createElement("CHILD_INFOCENTERS_DETAILS");
	
	 try
	 {
		 String childInfocenterName = null;
		 String [][] lookupnames = null;
		 String op_node_type = "IUP-INFOCENTER-HIERARCHY";
		 
		 // Fetched once for the hierarchy object type and reused by every merge and by the delete
		 // check.
		 lookupnames = createstringarray(con,op_node_type);
		 
		 NodeList child_infocenter_details = rootNode.getElementsByTagName("CHILD_INFOCENTERS");

		 //  Process child infocenters attached to the given infocenter
		
			for(int i=0;i<=child_infocenter_details.getLength()-1;i++)
				{
				 // get infocenter details which are available in file for gather customizations
				 
				 Node ObjNode = child_infocenter_details.item(i);
				 
				 // The child is matched by name only, so two children with the same name under one
				 // parent cannot be told apart.
				 childInfocenterName = getObjectName((Element)ObjNode,"CHILD_INFOCENTER_NAME"); 
				 
					// Add records if record not available in the system based on infocenter name.
					String query = null;
					
		            if (infocenter_id != 0) 
		            {
						// A scalar subquery turns child_infocenter_id into a name. The same
						// subquery is repeated in WHERE so that it can be compared with the name
						// from the file.
						query = "SELECT  (select infocenter_name from si_user_infocenter where infocenter_id=i.child_infocenter_id) CHILD_INFOCENTER_NAME, DEFAULT_INFOCENTER_FLAG,DISPLAY_ORDER";
						query += " FROM  SI_HIERARCHIAL_INFOCENTERS i";
						query += " WHERE parent_infocenter_id=";
		            	query += infocenter_id;	                
		            	query += " AND (select infocenter_name from si_user_infocenter where infocenter_id=i.child_infocenter_id)='"+formatGivenName(childInfocenterName)+"'"; 
		            	
		            }
					else
					{
						query = failed_query;
					}
					
					debuglog(CLASS_ID,query);
					pstmt = SQLHelper.prepareStatement(con,query);

						if(pstmt!=null)
						{
								 // This query has no placeholder in either form, so nothing is
								 // bound before it runs.
								 rs = SQLHelper.executeQuery(con,pstmt);
						         
								 ChildInfocentersDetailsEl.appendChild(combineXMLandDatabaseValues(rs,(Element)ObjNode,doc,"CHILD_INFOCENTERS",lookupnames,"CHILD_INFOCENTERS",op_node_type,con));
						         
								 SQLHelper.closeResultSet(rs);
								 SQLHelper.closeStatement(pstmt);
						}

					}

				String query = null;
	            
	            if (infocenter_id != 0) 
	            {
					// Every child of this parent, with no name filter, for the delete check.
					query = "SELECT  (select infocenter_name from si_user_infocenter where infocenter_id=i.child_infocenter_id) CHILD_INFOCENTER_NAME, DEFAULT_INFOCENTER_FLAG,DISPLAY_ORDER";
					query += " FROM  SI_HIERARCHIAL_INFOCENTERS i";
					query += " WHERE parent_infocenter_id=";
	            	query += infocenter_id+"";
					
	            }
				else
				{
					query = failed_query;
				}
				debuglog(CLASS_ID,query);
				pstmt = SQLHelper.prepareStatement(con,query);
					
					if(pstmt!=null)
					{
							 rs = SQLHelper.executeQuery(con,pstmt);
							
							 // This part will check nodes available in the record.
							 // if exists ask user for action
					          ChildInfocentersDetailsEl =  checkNodesToDelete(ChildInfocentersDetailsEl,GetResultsetNodes(rs,lookupnames,doc,"CHILD_INFOCENTERS","DATABASE_XML"),rootNode,"CHILD_INFOCENTERS",doc,lookupnames,
								            new String[]{"CHILD_INFOCENTER_NAME"},"CHILD_INFOCENTERS","SINGLENODE",op_node_type,con);
					
						 
							 SQLHelper.closeResultSet(rs);
							 SQLHelper.closeStatement(pstmt);
					}
	 }
	 
	 catch(Exception e)
	{
		 // The exception is logged and the section built so far is returned.
		 errorlog(CLASS_ID,"Processing  Infocenter Hierarchy ","Processing",""+e);
	}
	 
	finally
 		{
				 try
				 {
					 SQLHelper.closeResultSet(rs);
					 SQLHelper.closeStatement(pstmt);
				 }
				 catch(Exception e) {}
		}

	 
return ChildInfocentersDetailsEl;
}


	/**
	 * Builds the result file. It parses the source, reads INFOCENTER_NAME and USER_NAME from the
	 * root, resolves the owner id and then the infocenter id, which is 0 when the infocenter is
	 * absent. It merges the infocenter row and then appends the infoport, item and child sections
	 * in that order. The file is written as the source name plus ".result", so "ic.xml" becomes
	 * "ic.xml.result", and that path is returned. If an exception occurs first, the return is the
	 * RESULT_XML text read from the source, or null if the failure came earlier still.
	 */
	public String createResultXML(Connection con, String xmlFileName)
	 {
		
		// Initialize variables 
		Element rootNode = null;
		String MetricXmlResult =null;
		String Object_Name="IUP-INFOCENTER";	
		String [][] lookupnames = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;

		try
		{
			debuglog(CLASS_ID,"infocenter file name=="+xmlFileName);
			// The result is built in a new document; the parsed source is only read from.
			Document doc = createSystemiXML();
			Document myDoc = parseSysmtemiXML(xmlFileName);
			rootNode = myDoc.getDocumentElement();
			// The output root takes the same tag name as the source root.
			Element rnode = doc.createElement(rootNode.getNodeName());
			
			 MetricXmlResult = getObjectName(rootNode,"RESULT_XML");
			
			 String Object_id=getObjectName(rootNode,"INFOCENTER_NAME");
			 String Owner_name=getObjectName(rootNode,"USER_NAME");
			 // Uses the enterpriseid field, so the entry points must set it before calling this
			 // method.
			 int dashboard_owner_id = convert.getUserId(con, enterpriseid,Owner_name);
			 
			 debuglog(CLASS_ID,"object name"+Object_id);
			 String BaseVerison=getObjectName(rootNode,"VERSION_NUMBER");
			 
			 // Stays 0 when the infocenter is not stored for this owner, and every section method
			 // then uses failed_query.
			 int Object_Id=convert.getInfocenterId(con, enterpriseid, Object_id, dashboard_owner_id);
			 
				String query = null;

				// Get Infocenter Object details from the database if exists
				
					query = "SELECT INFOCENTER_NAME,DESCRIPTION,DISPLAY_ORDER,INFOCENTER_ROWS,INFOCENTER_COLUMNS,NVL(DEFAULT_INFOCENTER_FLAG,'N') DEFAULT_INFOCENTER_FLAG,XML INFOCENTER_XML,COMMENTS,Si_IUP_Sv.si_xml_get_user_name(user_id) USER_NAME,(SELECT INFOCENTER_NAME FROM SI_USER_INFOCENTER_T WHERE infocenter_id=t.source_infocenter_id) SOURCE_INFOCENTER_NAME,(SELECT Si_IUP_Sv.si_xml_get_user_name(user_id)  FROM SI_USER_INFOCENTER_T WHERE infocenter_id=t.source_infocenter_id) SOURCE_INFOCENTER_USER_NAME,HIERARCHIAL_FLAG  FROM SI_USER_INFOCENTER_T T where user_id=";
					// The owner id is numeric; the infocenter name is written into the SQL as a
					// quoted literal after formatGivenName.
					query += dashboard_owner_id+""+" and infocenter_name='"+formatGivenName(Object_id)+"'";
					
					debuglog(CLASS_ID,query);
		
					pstmt = SQLHelper.prepareStatement(con,query);
		
					if(pstmt!=null)
					{
							 rs = SQLHelper.executeQuery(con,pstmt);
							 // Lookup names are fetched only when the statement could be prepared.
							 lookupnames = createstringarray(con,Object_Name);
					         
							 // The infocenter row is merged into an INFOCENTER_SPEC element under
							 // the INFOCENTER_DETAILS section.
							 rnode.appendChild(combineXMLandDatabaseValues(rs,rootNode,doc,"INFOCENTER_SPEC",lookupnames,"INFOCENTER_DETAILS",Object_Name,con));
					         
							 SQLHelper.closeResultSet(rs);
							 SQLHelper.closeStatement(pstmt);
					}

					
					// The sections are appended in a fixed order: infoports, then assigned items,
					// then child infocenters.
					rnode.appendChild(processInfoportDetails(con,rootNode,doc,Object_Id));
					
					rnode.appendChild(processInfoportItemDetails(con,rootNode,doc,Object_Id));

					rnode.appendChild(processChildInfocenterDetails(con,rootNode,doc,Object_Id));
					
					// The finished tree goes through getUpdatedElement before it is written.
					Element SeqNodeElement = getUpdatedElement(rnode, doc);
					// The file path is assigned only after every section has been built, so on an
					// exception the RESULT_XML value is kept.
					MetricXmlResult=xmlFileName+".result";
					documentToString(doc,SeqNodeElement,MetricXmlResult);
			
			}
	
		
		catch(Exception e)
		{
			errorlog(CLASS_ID,"Processing  Infocenter ","createResultXML",""+e);
		}
		 
		finally
	 		{
					 try
					 {
						 SQLHelper.closeResultSet(rs);
						 SQLHelper.closeStatement(pstmt);
					 }
					 catch(Exception e) {}
			}

		
		return MetricXmlResult;
		 
		
	 }
	 
	
	
	/**
	 * Parses the file and returns the rows of one section, chosen by node_op. The keys are the
	 * ones in the first column of objectListArray. An unknown key, or any exception, returns null.
	 */
	public ArrayList processInfocenterDetails(Connection con,String xmlFileName,String node_op)
	
	 {
		 Element rootNode = null;
			ArrayList rowsData = null;
			String [][] lookupnames = null;
			

			try
			 {
				Document myDoc = parseSysmtemiXML(xmlFileName);
		
				rootNode = myDoc.getDocumentElement();
				
				
				// String.equals throws on a null node_op; the catch below logs it and null is
				// returned.
				if(node_op.equals("ByDefault"))
				{
					lookupnames = createstringarray(con,"IUP-INFOCENTER");
					rowsData = getArrayList(rootNode,lookupnames,"INFOCENTER_DETAILS",con);
				}
			else if(node_op.equals("infoport"))
				{
					lookupnames = createstringarray(con,"IUP-INFOPORT");
					rowsData = getArrayList(rootNode,lookupnames,"INFOPORTS",con);
				}
			else if(node_op.equals("infoportobjects"))
			{
				lookupnames = createstringarray(con,"IUP-INFOPORT-OBJECT");
				rowsData = getArrayList(rootNode,lookupnames,"ASSIGNED_ITEMS",con);
			}
			else if(node_op.equals("hierarchy"))
			{
				lookupnames = createstringarray(con,"IUP-INFOCENTER-HIERARCHY");
				rowsData = getArrayList(rootNode,lookupnames,"CHILD_INFOCENTERS",con);
			}
				
			}
			catch(Exception e)
			{
				// Any failure is logged under the label "showExecutionPlan", the public method
				// that calls this one.
				errorlog(CLASS_ID,"Processing  Infocenter ","showExecutionPlan",""+e);
			}
			 
			
			
			return rowsData;
	 }
	

	/**
	 * Copies the source link from the file onto an infocenter. The source owner and the source
	 * infocenter are resolved from the map, and source_infocenter_id of Object_Id is set when the
	 * source is found. A missing map value becomes the text "null" through string concatenation,
	 * and it is looked up as that literal name.
	 */
	public int updateSourceInfocenter(Connection con, HashMap data,int enterpriseid,int Owner_Id,int Object_Id)
	{
		try
		{
			int source_infocenter_owner_id=convert.getUserId(con, enterpriseid,""+data.get("SOURCE_INFOCENTER_USER_NAME"));
			int source_infocenter_id=convert.getInfocenterId(con,enterpriseid,""+data.get("SOURCE_INFOCENTER_NAME"),source_infocenter_owner_id);
			// Returns 0, with no update, when the source infocenter cannot be resolved.
			if(source_infocenter_id==0) return 0;
			  
									SQLHelper.executeUpdate(
									con,
									"UPDATE si_user_infocenter_t "+
									"  SET source_infocenter_id="+source_infocenter_id+" WHERE infocenter_id="+Object_Id+"");
		}
		catch(Exception e)
		{
			errorlog(CLASS_ID,"Update  Infocenter table ","Update",""+e);
		}
		
		// Returns 1 after an update and also after a logged exception.
		return 1;
	}

	/**
	 * Applies one child-infocenter row. The operation comes from getOperationdetails on the row's
	 * IUP_MESSAGE. Only INSERT, UPDATE and DELETE call the hierarchy procedure, which receives the
	 * operation as X_Action. Object_Id is returned unchanged on every path, so the callers' loops
	 * keep the same parent id.
	 */
	public int processInfocenterHierarchyDBchange(Connection con, HashMap data,int enterpriseid,int ownerid,int Object_Id)
	{
		CallableStatement pstmt = null;
		String operationName = null;
		String Object_Name="IUP-INFOCENTER-HIERARCHY";
		
	
		try
		{
			
		// A null operation becomes "null" through concatenation, matches none of the three
		// operations, and leaves the row untouched.
		operationName = ""+getOperationdetails(con,  Object_Name, ""+data.get("IUP_MESSAGE"));
		

		// get child infocenter id if exists
		int Child_InfocenterId=convert.getInfocenterId(con,enterpriseid,""+data.get("CHILD_INFOCENTER_NAME"),ownerid);

		// Insert/update records
		
		if(operationName.equals("INSERT")||operationName.equals("UPDATE")||operationName.equals("DELETE"))
		{
			
		
			// The parent's owner is recorded as both creator and last updater.
			int cr_id = ownerid;
			int la_id = ownerid;
			HashMap hmap = new HashMap();
			
				hmap.put("x_parent_infocenter_id",""+Object_Id);
				hmap.put("x_child_infocenter_id",""+Child_InfocenterId);
				hmap.put("x_default_infocenter_flag",data.get("DEFAULT_INFOCENTER_FLAG"));
				hmap.put("x_display_order",""+data.get("DISPLAY_ORDER"));
				hmap.put("X_Action",operationName);
				hmap.put("x_created_by",""+cr_id);
				hmap.put("x_last_updated_by",""+la_id);
				// Comments and XML are always sent empty for hierarchy rows, whatever the file
				// contains.
				hmap.put("x_comments","");
				hmap.put("x_xml","");
				
			
			debuglog(CLASS_ID,"Executing the Associated Infocenter Relationship");
	        

			pstmt = SQLHelper.prepareCallableStatement(con,param_infocenter_hierarchy,paramTypes_infocenter_hierarchy, STORED_PROC_NAME_INFOCENTER_HIERARCHY, hmap,false);		
			pstmt.execute();
		
		
			// Positions 10 and 11 are error_code and error_message, the output entries in the
			// hierarchy tables.
			int errorid=pstmt.getInt(10);
			String errormessage=pstmt.getString(11);
					
			debuglog(CLASS_ID,"error code no.:"+errorid);
			pstmt.close();
		
					// Each row is committed or rolled back on its own, so rows processed earlier
					// stay committed when a later row fails.
					if(errorid!=0)
					{
					
						con.rollback();
						errorlog(CLASS_ID,"Import  Infocenter Hierarchy ",operationName,""+errormessage);
					}
					else
						
					{
						con.commit();
						
					}
		}
		
		}
		catch(SQLException sqle)
		{
			errorlog(CLASS_ID,"Import  Infocenter Hierarchy ",operationName,""+sqle);
		}
		catch(Exception e)
		{
			errorlog(CLASS_ID,"Import  Infocenter Hierarchy ",operationName,""+e);
		}
		
	
		finally
		{
		
				//Close store Procedure
				try
				{
					// pstmt is still null when the operation was skipped; the exception that close
					// then throws is ignored.
					pstmt.close();
				}
				catch(Exception e) {}
			
	
		}
		return Object_Id;
	}


	/**
	 * Applies one assigned-item row. It resolves the infoport id from the parent infocenter and
	 * INFOPORT_POSITION, the type id from the INFOPORT_TYPE lookup, and the object id from type,
	 * item name, parent name and owner. The object-procedure runs only for INSERT, UPDATE or
	 * DELETE, and only when the object is found. When the object is not found the infoport id is
	 * returned; otherwise Object_Id is returned.
	 */
	public int processInfoportItemDetailsDBchange(Connection con, HashMap data,int enterpriseid,int ownerid,int Object_Id)
	{
		CallableStatement pstmt = null;
		String operationName = null;
		String Object_Name="IUP-INFOPORT-OBJECT";
	
		
		try
		{
			operationName = ""+getOperationdetails(con,  Object_Name, ""+data.get("IUP_MESSAGE"));
			
			if(operationName.equals("INSERT")||operationName.equals("UPDATE")||operationName.equals("DELETE"))
			{
				// The infoport must already exist at this position, so infoports have to be
				// imported before their items.
				int Infoport_id=convert.getInfoportId(con,Object_Id,""+data.get("INFOPORT_POSITION"));
				int Infoport_type_id=convert.getLookups(con, "INFOPORT_TYPE", ""+data.get("INFOPORT_TYPE"));
				
				// PARENT_NAME is part of the lookup; the item query fills it only for presentation
				// items, from the owning dashboard.
				int Infoport_objectId=convert.getInfoportObjectId(con, Infoport_type_id, ""+data.get("ITEM_NAME"),enterpriseid,""+data.get("PARENT_NAME"),ownerid);
				
				
				if(Infoport_objectId!=0)
				{
				
				int cr_id = ownerid;
				int la_id = ownerid;
				HashMap hmap = new HashMap();
				
				 // The operation name is passed to the procedure as its mode.
				 hmap.put("mode",operationName);
			 	 hmap.put("infoport_id",""+Infoport_id);
		    	 hmap.put("object_id",""+Infoport_objectId);
		    	 hmap.put("object_name",data.get("ITEM_NAME"));
				 hmap.put("display_order",data.get("DISPLAY_ORDER"));
				 hmap.put("created_by",""+cr_id);
				 hmap.put("last_updated_by",""+la_id);
				 hmap.put("xml",data.get("XML"));
				 hmap.put("comments",data.get("COMMENTS"));
				
				debuglog(CLASS_ID,"procedure the Infoport objects");
				
	
				// Type ids resolved above are not sent; the procedure gets only the infoport id
				// and the object id.
				pstmt = SQLHelper.prepareCallableStatement(con, param_infoportobjects, paramTypes_infoportobjects, STORED_PROC_NAME_INFOPORT_OBJECTS, hmap, false);		
				pstmt.execute();
				
			
						// Positions 10 and 11 hold the error code and message of the objects
						// procedure.
						int errorid=pstmt.getInt(10);
						String errormessage=pstmt.getString(11);
						
						
						debuglog(CLASS_ID,"error code no.:"+errorid);
						pstmt.close();
				
						// A non-zero code rolls back this item only; earlier items stay committed.
						if(errorid!=0)
						{
							con.rollback();
							errorlog(CLASS_ID,"Import  Infocenter Infoport Objects ",operationName,""+errormessage);		
						}
						else
						{
							con.commit();
						}
				}
				else
				{
					// no matching object found: hand back the infoport id
					return Infoport_id;
				}
				
			}
			}
			
			catch(SQLException sqle)
			{
				errorlog(CLASS_ID,"Import  Infocenter Infoport Objects ",operationName,""+sqle);
			}
			catch(Exception e)
			{
				errorlog(CLASS_ID,"Import  Infocenter Infoport Objects ",operationName,""+e);
			}
			
		
			finally
			{
					try
					{
						// Any exception from closing, including a never-created statement, is
						// ignored.
						pstmt.close();
					}
					catch(Exception e) {}
			}
		return Object_Id;
	}

	/**
	 * Applies one infoport row. The infoport id is resolved by position and the type id by lookup
	 * before the operation is checked. For INSERT, UPDATE or DELETE the infoport procedure is
	 * called. Position 2 is both input and output, so the procedure's infoport id is read back,
	 * for example a new id after an insert, but it is only logged. The method returns Object_Id,
	 * and later item processing finds infoports by position again.
	 */
	public int processInfoportDetailsDBchange(Connection con, HashMap data,int enterpriseid,int ownerid,int Object_Id)
	{
		int Infoport_id=0;
		CallableStatement pstmt = null;
		String operationName = null;
		String Object_Name="IUP-INFOPORT";
		
	
		try
		{
		
			operationName = ""+getOperationdetails(con,  Object_Name, ""+data.get("IUP_MESSAGE"));
			
			
			 // A position not yet stored gives 0, which is sent as the infoport id for an insert.
			 Infoport_id=convert.getInfoportId(con,Object_Id,""+data.get("INFOPORT_POSITION"));
			
			int Infoport_type_id=0;
			 Infoport_type_id=convert.getLookups(con, "INFOPORT_TYPE", ""+data.get("INFOPORT_TYPE"));
			
			if(operationName.equals("INSERT")||operationName.equals("UPDATE")||operationName.equals("DELETE"))
			{
				
			
				int cr_id = ownerid;
				int la_id = ownerid;
				HashMap hmap = new HashMap();
				
				// Map keys must match the names in param_infoport exactly, because
				// prepareCallableStatement looks values up by those names.
				hmap.put("infocenter_id",""+Object_Id);
				hmap.put("infoport_name",data.get("INFOPORT_NAME"));
				hmap.put("infoport_id",""+Infoport_id);
				hmap.put("infoport_type_id",""+Infoport_type_id);
				hmap.put("description",data.get("INFOPORT_DESCRIPTION"));
				hmap.put("infoport_position",data.get("INFOPORT_POSITION"));
				hmap.put("obj_filter_expression",data.get("INFOPORT_FILTER"));
				
				hmap.put("created_by",""+cr_id);
				hmap.put("last_updated_by",""+la_id);
				
				debuglog(CLASS_ID,"xml=="+data.get("INFOPORT_XML"));
				

				hmap.put("xml",data.get("INFOPORT_XML"));
				 
				hmap.put("comments",data.get("COMMENTS"));
				
			
				debuglog(CLASS_ID,"Executing the Procedure Infoport");
		        

				pstmt = SQLHelper.prepareCallableStatement(con, param_infoport, paramTypes_infoport, STORED_PROC_NAME_INFOPORTS, hmap, false);		
				pstmt.execute();
			
			
						// Position 12 is the error code, 2 the infoport id and 13 the message,
						// matching the mode-2 entries in paramTypes_infoport.
						int errorid=pstmt.getInt(12);
						Infoport_id=pstmt.getInt(2);
						debuglog(CLASS_ID,"Infoport Id Generated is=>"+Infoport_id);
						String errormessage=pstmt.getString(13);
						
						pstmt.close();
					
						// A non-zero code rolls back this infoport only.
						if(errorid!=0)
						{
							con.rollback();
							errorlog(CLASS_ID,"Import  Infocenter Infoports ",operationName,""+errormessage);
						}
						else
							con.commit();
					
					}
			
			}
			catch(SQLException sqle)
			{
				errorlog(CLASS_ID,"Import  Infocenter Infoports ",operationName,""+sqle);
			}
			catch(Exception e)
			{
				errorlog(CLASS_ID,"Import  Infocenter Infoports",operationName,""+e);
			}
			
		
			finally
			{
				
					try
					{
						pstmt.close();
					}
					catch(Exception e) {}
			}
		return Object_Id;
	}

	
	/**
	 * Applies the infocenter row and returns the id that later steps use. The id is looked up
	 * first. Only INSERT and UPDATE call the procedure, and then the id becomes its output value.
	 * For example, an existing id 42 with "UPDATE" returns what the procedure reports, while any
	 * other operation returns 42 unchanged. A missing infocenter with an operation other than
	 * INSERT or UPDATE returns 0, and callers stop on 0.
	 */
	public int processInfocenterDetails(Connection con, HashMap data,int enterpriseid,int ownerid)
	{
		 
		int Object_Id=0;
		CallableStatement pstmt = null;
		String operationName = null;
		String Object_Name="IUP-INFOCENTER";
		
		try
		{
		 	operationName = ""+getOperationdetails(con,  Object_Name, ""+data.get("IUP_MESSAGE"));
			
			// Gives 0 when the infocenter does not yet exist under this owner.
			Object_Id=convert.getInfocenterId(con,enterpriseid,""+data.get("INFOCENTER_NAME"),ownerid);
		
			if(operationName.equals("INSERT")||operationName.equals("UPDATE"))
			{
				int cr_id = ownerid;
				int la_id = ownerid;
				HashMap hmap = new HashMap();
				
				hmap.put("user_id",""+ownerid);
				hmap.put("infocenter_id",""+Object_Id);
				hmap.put("infocenter_name",data.get("INFOCENTER_NAME"));
				hmap.put("infocenter_rows",data.get("INFOCENTER_ROWS"));
				
				hmap.put("infocenter_columns",data.get("INFOCENTER_COLUMNS"));
				hmap.put("description",data.get("DESCRIPTION"));
				hmap.put("x_hierarchial_flag",data.get("HIERARCHIAL_FLAG"));
				debuglog(CLASS_ID,"display order=="+data.get("DISPLAY_ORDER"));
				hmap.put("x_display_order",""+data.get("DISPLAY_ORDER"));
				hmap.put("default_infocenter_flag",data.get("DEFAULT_INFOCENTER_FLAG"));
				
								
				hmap.put("created_by",""+cr_id);
				hmap.put("last_updated_by",""+la_id);
				
				
				hmap.put("xml",data.get("INFOCENTER_XML"));
				
				hmap.put("comments",data.get("COMMENTS"));
				
			
				debuglog(CLASS_ID,"Executing the Procedure Infocenter");
		        

				// The call is built from param_infocenter and paramTypes_infocenter, so each map
				// key must match an entry of that name array exactly.
				pstmt = SQLHelper.prepareCallableStatement(con,param_infocenter,paramTypes_infocenter, STORED_PROC_NAME_INFOCENTER, hmap,false);		
				pstmt.execute();
				
			
						// Position 14 is the error code and 15 the message. Position 2 is the
						// infocenter id output, and it replaces Object_Id whether or not an error
						// was reported.
						int errorid=pstmt.getInt(14);
						Object_Id=pstmt.getInt(2);
						debuglog(CLASS_ID,"Generated Infocenter Id=>"+Object_Id);
						String errormessage=pstmt.getString(15);
						debuglog(CLASS_ID,"error code no.:"+errorid);
						pstmt.close();
					
						if(errorid!=0)
						{
							con.rollback();
							errorlog(CLASS_ID,"Import  Infocenter ",operationName,""+errormessage);
						}
						else
							con.commit();
						// A separate update writes display_order for the owner and id, with bound
						// parameters, and commits. It runs whether the procedure reported an error
						// or not.
						PreparedStatement orderStmt = null;
						try
						{
							orderStmt = con.prepareStatement(
								"UPDATE si_user_infocenter_t  "+
								  "SET display_order=? where "+
								  " user_id=? AND infocenter_id=?");
							Object displayOrder = data.get("DISPLAY_ORDER");
							// A missing display order is written as SQL NULL; any other value is
							// sent as its string form.
							orderStmt.setString(1, displayOrder == null ? null : displayOrder.toString());
							orderStmt.setInt(2, ownerid);
							orderStmt.setInt(3, Object_Id);
							orderStmt.executeUpdate();
							
							con.commit();
						}
						
						catch(SQLException sqle)
						{
							// Failures of this update are logged and do not affect the returned
							// id.
							errorlog(CLASS_ID,"Import  Infocenter ",operationName,""+sqle);
						}
						catch(Exception e)
						{
							errorlog(CLASS_ID,"Import  Infocenter ",operationName,""+e);
						}
						finally
						{
							try
							{
								SQLHelper.closeStatement(orderStmt);
							}
							catch(Exception e) {}
						}
						  
					
					}
			
			}
		
			catch(SQLException sqle)
			{
				errorlog(CLASS_ID,"Import  Infocenter ",operationName,""+sqle);
			}
			catch(Exception e)
			{
				errorlog(CLASS_ID,"Import  Infocenter ",operationName,""+e);
			}
			
			
			//Close store Procedure
			finally
			{
				
					try
					{
						pstmt.close();
					}
					catch(Exception e) {}
			}
		
	
		return Object_Id;
		
	}

	/**
	 * Runs a basic import. It builds and re-reads the result file and checks whether processing is
	 * needed. Then it applies the infocenter row, records version data, applies infoports and then
	 * assigned items, and updates the version record. Only the first INFOCENTER_DETAILS row is
	 * used. If that section is empty, infocenterDetails stays null, the first get throws, and the
	 * outer catch logs it and ends the import.
	 */
	public void importInfocenterObject(Connection con,String xmlFile,int enterpriseid,int importedModuleId,double importedModuleVersion)
	{
		HashMap infocenterDetails = null;
		try
		{

			// Initialize variables
			
			HashMap dfields = null;
			Document xmlDoc = null;
			Element rootNode = null;
			// The import reads the merged result file, not the original input file.
			String fname = createResultXML(con, xmlFile);
			xmlDoc = parseSysmtemiXML(fname);
			rootNode = xmlDoc.getDocumentElement();
			ArrayList rowsData=null;
				
			
			// Returns at once, with no database change, when checkProcessRequired finds nothing to
			// do.
			if(!checkProcessRequired(rootNode))
			{
				debuglog(CLASS_ID,"Processing Not needed for "+xmlFile);
				return;
			}
			

			String [][] lookupnames = createstringarray(con,"IUP-INFOCENTER");
		
			
			rowsData=getXMLHashMap(rootNode,lookupnames,"INFOCENTER_DETAILS",con,"IUP-INFOCENTER");
			
			
			if(rowsData.size()>0)
			{
				// CleanHashmap is applied with the section's lookup names before any value is
				// read.
				infocenterDetails=CleanHashmap((HashMap)rowsData.get(0),lookupnames);
		
			}
			Iupmoduleversion  versionObject = new Iupmoduleversion(); // declare variables for version maintainance
			double newVersionId=1;
			int insertid=0;
			int dashboardid=0;
			
			
			// get infocenter details from hash map and get ids
			String dashboardName=""+infocenterDetails.get("INFOCENTER_NAME");
			debuglog(CLASS_ID,"Process infocenter .."+dashboardName);
			String ownerName=""+infocenterDetails.get("USER_NAME");
			debuglog(CLASS_ID,"infocenter owner=>"+ownerName);
			// Uses the enterpriseid field, which importObject has set to the same value as the
			// parameter.
			int owner_id=convert.getUserId(con, this.enterpriseid,ownerName);
			
			// get object id if exists 
			dashboardid=convert.getInfocenterId(con,this.enterpriseid,dashboardName,owner_id);
			
			
			
// START OF VERSION MAINTAINANCE. INSERT CURRENT republish version if it is already installed.

			if(dashboardid !=0)
			{
				// For an infocenter that already exists, its current configuration is exported and
				// stored as a version before being overwritten. The returned version id is used in
				// the final update.
				java.sql.Clob exportedxml=versionObject.exportGoodConfiguredxml(con, dashboardid, "INFOCENTER", enterpriseid);
				
				newVersionId=versionObject.insertVersionRecord(con,dashboardid,dashboardName,"Infocenter","",exportedxml,importedModuleId,importedModuleVersion);
				
			
			}
			
			
///////////////////// END OF VERSION MAINTENANCE-1
		insertid=processInfocenterDetails(con,infocenterDetails,enterpriseid,owner_id);
		
		// A 0 id stops the import here, before infoports and before the version record is updated.
		if(insertid==0)
			 return;
		
		
		
				// insert new version if new object inserted/updated 
			if(dashboardid ==0&&insertid!=0)
			{
				
				
				newVersionId=versionObject.insertVersionRecord(con,insertid,dashboardName,"Infocenter","",null,importedModuleId,importedModuleVersion);
				
				
			}
			
			
			
		
	// Get data from XML for port details
			 lookupnames = createstringarray(con,"IUP-INFOPORT");
				
			
			 // Infoports are applied before items because item rows find their infoport by
			 // position.
			 rowsData=getXMLHashMap(rootNode,lookupnames,"INFOPORTS",con,"IUP-INFOPORT");
			 debuglog(CLASS_ID,"no of cols="+rowsData.size());
			
			for(int i=0; i<=rowsData.size()-1;i++)
			{
		// 	Process record and do insert/upadtes
				 
				 	 dfields=CleanHashmap((HashMap)rowsData.get(i),lookupnames);
				
					processInfoportDetailsDBchange(con,dfields,enterpriseid,owner_id,insertid);
				 
					
			}// end of for
		  
	//Get data from xml for port items details		
			 
		// Start importing Port items
			 lookupnames = createstringarray(con,"IUP-INFOPORT-OBJECT");
				
			
			 rowsData=getXMLHashMap(rootNode,lookupnames,"ASSIGNED_ITEMS",con,"IUP-INFOPORT-OBJECT");
				debuglog(CLASS_ID,"no of nodes="+rowsData.size());
			
			
			for(int i=0; i<=rowsData.size()-1;i++)
			{
		// 	Process record and do insert/upadtes
				 dfields=CleanHashmap((HashMap)rowsData.get(i),lookupnames);
			 
				processInfoportItemDetailsDBchange(con,dfields,enterpriseid,owner_id,insertid);
				
			}
			
			// Final version record update. if new ID generated , need to maintain version
			
			versionObject.updateVersionRecord(con,importedModuleId,insertid,newVersionId,"Infocenter");
			
			// Reached only when nothing above threw.
			if((process_status==0))
				process_status=1;
			
			
		
		} //end of try
			catch(Exception e)
			{
				errorlog(CLASS_ID,"Import  Infocenter-","Import",""+e);
			}
			
	
	}

	
	/**
	 * Runs a hierarchical import. It applies the infocenter row, then each child-infocenter row,
	 * then the source-infocenter link, and then updates the version record. No version snapshot is
	 * taken here, so newVersionId stays 1. insertid is reassigned from each hierarchy call, which
	 * returns its input, so the parent id carries through the loop.
	 */
	public void importInfocenterHierarchicalObject(Connection con,String xmlFile,int enterpriseid,int importedModuleId,double importedModuleVersion)
	{
		HashMap infocenterDetails = null;
		
		
		try
		{

			// Initialize variables
			
			HashMap dfields = null;
			Document xmlDoc = null;
			Element rootNode = null;
			String fname = createResultXML(con, xmlFile);
			xmlDoc = parseSysmtemiXML(fname);
			rootNode = xmlDoc.getDocumentElement();
			ArrayList rowsData=null;
				
			
			// Returns without changes when the result file needs no processing.
			if(!checkProcessRequired(rootNode))
			{
				debuglog(CLASS_ID,"Hierarical Infocenter ==Processing Not needed for "+xmlFile);
				return;
			}
			

			String [][] lookupnames = createstringarray(con,"IUP-INFOCENTER");
		
			
			rowsData=getXMLHashMap(rootNode,lookupnames,"INFOCENTER_DETAILS",con,"IUP-INFOCENTER");
			
			
			if(rowsData.size()>0)
			{
				infocenterDetails=CleanHashmap((HashMap)rowsData.get(0),lookupnames);
		
			}
			Iupmoduleversion  versionObject = new Iupmoduleversion(); // declare variables for version maintainance
			double newVersionId=1;
			int insertid=0;
			
			
			// get infocenter details from hash map and get ids
			String dashboardName=""+infocenterDetails.get("INFOCENTER_NAME");
			debuglog(CLASS_ID,"Process infocenter .."+dashboardName);
			String ownerName=""+infocenterDetails.get("USER_NAME");
			debuglog(CLASS_ID,"infocenter owner=>"+ownerName);
			int owner_id=convert.getUserId(con, this.enterpriseid,ownerName);
			
			// A 0 id stops here, before any hierarchy rows are applied.
			insertid=processInfocenterDetails(con,infocenterDetails,enterpriseid,owner_id);
			
			if(insertid==0)
				 return;
					
	lookupnames = createstringarray(con,"IUP-INFOCENTER-HIERARCHY");
					
				
		rowsData=getXMLHashMap(rootNode,lookupnames,"CHILD_INFOCENTERS",con,"IUP-INFOCENTER-HIERARCHY");
		 debuglog(CLASS_ID,"no of child infocenter="+rowsData.size());
			
			
		for(int i=0; i<=rowsData.size()-1;i++)
		{
					 dfields=CleanHashmap((HashMap)rowsData.get(i),lookupnames);
				
					// Each child row is committed or rolled back on its own inside the called
					// method.
					insertid=processInfocenterHierarchyDBchange(con, dfields, enterpriseid, owner_id, insertid);
				 
					
		}// end of for
			
			// update source infocenter
			updateSourceInfocenter(con, infocenterDetails, enterpriseid, owner_id, insertid);
			
			// Updating version table
			versionObject.updateVersionRecord(con,importedModuleId,insertid,newVersionId,"Infocenter");
					
			if((process_status==0))
					process_status=1;
			
		} //end of try
			catch(Exception e)
			{
				errorlog(CLASS_ID,"Import  Hierarical  Infocenter-","Import",""+e);
			}
			
		
	}

	/**
	 * Runs the hierarchical uninstall. The steps are those of the hierarchical import, except that
	 * there is no checkProcessRequired gate and the version record for the given version is
	 * deleted instead of updated. Which operation each row gets comes from the IUP_MESSAGE values
	 * in the result file through getOperationdetails.
	 */
	public void uninstallInfocenterHierarchicalObject(Connection con,String xmlFile,int enterpriseid,int importedModuleId,double importedModuleVersion)
	{
		HashMap infocenterDetails = null;
		
		
		try
		{

			// Initialize variables
			
			HashMap dfields = null;
			Document xmlDoc = null;
			Element rootNode = null;
			String fname = createResultXML(con, xmlFile);
			xmlDoc = parseSysmtemiXML(fname);
			rootNode = xmlDoc.getDocumentElement();
			ArrayList rowsData=null;
				
			
			String [][] lookupnames = createstringarray(con,"IUP-INFOCENTER");
		
			
			rowsData=getXMLHashMap(rootNode,lookupnames,"INFOCENTER_DETAILS",con,"IUP-INFOCENTER");
			
			
			if(rowsData.size()>0)
			{
				infocenterDetails=CleanHashmap((HashMap)rowsData.get(0),lookupnames);
		
			}
		
			Iupmoduleversion  versionObject = new Iupmoduleversion(); // declare variables for version maintainance
			int insertid=0;
			
			
			// get infocenter details from hash map and get ids
			String dashboardName=""+infocenterDetails.get("INFOCENTER_NAME");
			debuglog(CLASS_ID,"Process infocenter .."+dashboardName);
			String ownerName=""+infocenterDetails.get("USER_NAME");
			debuglog(CLASS_ID,"infocenter owner=>"+ownerName);
			int owner_id=convert.getUserId(con, this.enterpriseid,ownerName);
			
			// A 0 id ends the uninstall before the hierarchy rows and before the version record is
			// deleted.
			insertid=processInfocenterDetails(con,infocenterDetails,enterpriseid,owner_id);
			
			if(insertid==0)
				 return;
					
	lookupnames = createstringarray(con,"IUP-INFOCENTER-HIERARCHY");
					
				
		rowsData=getXMLHashMap(rootNode,lookupnames,"CHILD_INFOCENTERS",con,"IUP-INFOCENTER-HIERARCHY");
		 debuglog(CLASS_ID,"no of child infocenter="+rowsData.size());
			
			
		for(int i=0; i<=rowsData.size()-1;i++)
		{
					 dfields=CleanHashmap((HashMap)rowsData.get(i),lookupnames);
				
					insertid=processInfocenterHierarchyDBchange(con, dfields, enterpriseid, owner_id, insertid);
				 
					
		}// end of for
			
			// update source infocenter
			updateSourceInfocenter(con, infocenterDetails, enterpriseid, owner_id, insertid);
			
			// Updating version table
			versionObject.deleteVersionRecord(con,importedModuleId,insertid,importedModuleVersion,"Infocenter");
					
			if((process_status==0))
					process_status=1;
			
		} //end of try
			catch(Exception e)
			{
				errorlog(CLASS_ID,"Uninstall Hierarical  Infocenter-","Uninstall",""+e);
			}
			
		
	}

	
	/**
	 * Runs the basic uninstall. It applies the infocenter row, then infoports, then assigned
	 * items, then child-infocenter rows, then the source link. The operation for each row again
	 * comes from its IUP_MESSAGE. Unlike the basic import, no version record is written or removed
	 * here.
	 */
	public void uninstallInfocenterObject(Connection con,String xmlFile,int enterpriseid,int importedModuleId,double importedModuleVersion)
	{
		HashMap infocenterDetails = null;
		try
		{

			// Initialize variables
			
			HashMap dfields = null;
			Document xmlDoc = null;
			Element rootNode = null;
			String fname = createResultXML(con, xmlFile);
			xmlDoc = parseSysmtemiXML(fname);
			rootNode = xmlDoc.getDocumentElement();
			ArrayList rowsData=null;
				
			
			// Returns without changes when the result file needs no processing.
			if(!checkProcessRequired(rootNode))
			{
				debuglog(CLASS_ID,"Processing Not needed for "+xmlFile);
				return;
			}
			

			String [][] lookupnames = createstringarray(con,"IUP-INFOCENTER");
		
			
			rowsData=getXMLHashMap(rootNode,lookupnames,"INFOCENTER_DETAILS",con,"IUP-INFOCENTER");
			
			
			if(rowsData.size()>0)
			{
				infocenterDetails=CleanHashmap((HashMap)rowsData.get(0),lookupnames);
		
			}
		
			Iupmoduleversion  versionObject = new Iupmoduleversion();
			
			int insertid=0;
			int infocenterId=0;
			
			
			// get infocenter details from hash map and get ids
			String infocenterName=""+infocenterDetails.get("INFOCENTER_NAME");
			debuglog(CLASS_ID,"Process infocenter .."+infocenterName);
			String ownerName=""+infocenterDetails.get("USER_NAME");
			debuglog(CLASS_ID,"infocenter owner=>"+ownerName);
			int owner_id=convert.getUserId(con, this.enterpriseid,ownerName);
			
			// get object id if exists 
			infocenterId=convert.getInfocenterId(con,this.enterpriseid,infocenterName,owner_id);
			
			
			// A 0 id ends the uninstall here.
			insertid=processInfocenterDetails(con,infocenterDetails,enterpriseid,owner_id);
			
			if(insertid==0)
				 return;
		
	// Get data from XML for port details
			 lookupnames = createstringarray(con,"IUP-INFOPORT");
				
			
			 rowsData=getXMLHashMap(rootNode,lookupnames,"INFOPORTS",con,"IUP-INFOPORT");
			 debuglog(CLASS_ID,"no of cols="+rowsData.size());
			
			for(int i=0; i<=rowsData.size()-1;i++)
			{
		// 	Process record and do insert/upadtes
				 
				 	 dfields=CleanHashmap((HashMap)rowsData.get(i),lookupnames);
				
					processInfoportDetailsDBchange(con,dfields,enterpriseid,owner_id,insertid);
				 
					
			}// end of for
		  
	//Get data from xml for port items details		
			 
		// Start importing Port items
			 lookupnames = createstringarray(con,"IUP-INFOPORT-OBJECT");
				
			
			 rowsData=getXMLHashMap(rootNode,lookupnames,"ASSIGNED_ITEMS",con,"IUP-INFOPORT-OBJECT");
				debuglog(CLASS_ID,"no of nodes="+rowsData.size());
			
			
			for(int i=0; i<=rowsData.size()-1;i++)
			{
		// 	Process record and do insert/upadtes
				 dfields=CleanHashmap((HashMap)rowsData.get(i),lookupnames);
			 
				processInfoportItemDetailsDBchange(con,dfields,enterpriseid,owner_id,insertid);
				
			}
		  
			// Child rows are applied after items, and all of them are keyed by the infocenter id
			// returned above.
			lookupnames = createstringarray(con,"IUP-INFOCENTER-HIERARCHY");
			
			
			rowsData=getXMLHashMap(rootNode,lookupnames,"CHILD_INFOCENTERS",con,"IUP-INFOCENTER-HIERARCHY");
			 debuglog(CLASS_ID,"no of cols="+rowsData.size());
			
			for(int i=0; i<=rowsData.size()-1;i++)
			{
//			 	Process record and do insert/upadtes
					 dfields=CleanHashmap((HashMap)rowsData.get(i),lookupnames);
				
					processInfocenterHierarchyDBchange(con, dfields, enterpriseid, owner_id, insertid);
				 
					
			}// end of for
		
			
			// update source infocenter
			updateSourceInfocenter(con, infocenterDetails, enterpriseid, owner_id, insertid);
			
			if((process_status==0))
				process_status=1;
			
			
		
		} //end of try
			catch(Exception e)
			{
				errorlog(CLASS_ID,"Uninstalling  Infocenter-","Uninstall",""+e);
			}
			
	}

	
	
	/**
	 * Deletes an infocenter by id. It first reads the owner's user_id, which stays 0 if there is
	 * no row or the query fails, because that lookup has its own try. It then calls the delete
	 * procedure, commits or rolls back on its error code, and deletes the version record for the
	 * given version either way.
	 */
	public void deleteInfocenterObject(Connection con,int Object_Id,int enterpriseid,int importedModuleId,double importedModuleVersion)
	{
	
		
		CallableStatement pstmt = null;
		
		try
		{
				
				int userid = 0;
			// get owner of the infocenter if exists 
				PreparedStatement pstmt2 = null;
				ResultSet rs = null;
				try
				{	
					// Object_Id is an int, so only a number can be placed into this SQL.
					String query = "SELECT user_id from si_user_infocenter_t ut where infocenter_id="+Object_Id;
					debuglog(CLASS_ID,query);
					pstmt2 = SQLHelper.prepareStatement(con,query);
					
					
					if(pstmt2!=null)
						{
							 rs = SQLHelper.executeQuery(con,pstmt2);
							 // Only the first row is read; if the infocenter is not found, user_id
							 // 0 is sent.
							 if(rs.next())  userid=rs.getInt("user_id");
					
							 SQLHelper.closeResultSet(rs);
							 SQLHelper.closeStatement(pstmt2);
						}
					
					
				}
				
				catch(SQLException e)
				{
					errorlog(CLASS_ID,"Uninstalling -Deleting Infocenter-","Delete",""+e);
				}
				
				catch(Exception e)
				{
					
					errorlog( CLASS_ID,"Uninstalling -Deleting Infocenter-","Delete",""+e);
				}
				
				

				finally
				{
					
				
					SQLHelper.closeResultSet(rs);
					SQLHelper.closeStatement(pstmt2);
				}
				
				
				HashMap hmap = new HashMap();
				debuglog(CLASS_ID,"Executing the delete_infocenter");
				hmap.put("infocenter_id",""+Object_Id);
				hmap.put("user_id",""+userid);
				
				pstmt = SQLHelper.prepareCallableStatement(con, params_delete_infocenter, paramTypes_deleteinfocenter, DELETE_INFOCENTER, hmap, true);		
				pstmt.execute();
				
				// Positions 3 and 4 are the output error code and message of the delete call.
				int errorid=pstmt.getInt(3);
				String errormessage=pstmt.getString(4);
				pstmt.close();
		
				if(errorid!=0)
				{
					con.rollback();
					errorlog(CLASS_ID,"Uninstalling -Deleting Infocenter-","Delete",""+errormessage);
				}
				else
					con.commit();
				
				// delete existing version objects while uninstalling
				Iupmoduleversion  versionObject = new Iupmoduleversion();
				// Runs after both the commit and the rollback branch, so the version record is
				// removed even when the delete reported an error.
				versionObject.deleteVersionRecord(con,importedModuleId,Object_Id,importedModuleVersion,"Infocenter");
					
		}
		catch(SQLException sqle)
		{
			errorlog( CLASS_ID,"Uninstalling -Deleting Infocenter-","Delete",""+sqle);
		}
		
		catch(Exception e)
		{
			errorlog(CLASS_ID,"Uninstalling -Deleting Infocenter-","Delete",""+e);
		}
		
		finally
		{
			
			try
			{
				pstmt.close();
			}
			catch(Exception e) {}
	
		}
		
	}

		 
		 /**
		  * Sets enterpriseid first, because the lookups read that field, then runs the basic
		  * import for "Basic" or the hierarchical import for "Hier". Any other mode does nothing.
		  * The result is always false, and failures are only logged.
		  */
		 public boolean importObject(Connection con, int Object_Id,String importXml,String Enterprise_Name,String EnterpriseLabel,int enterpriseid,int importedModuleId,double importedModuleVersion,String importmode)
		 {
			

				boolean success = false;
				
				this.enterpriseid=enterpriseid;

				if(importmode.equals("Basic"))
					importInfocenterObject(con,importXml,enterpriseid,importedModuleId,importedModuleVersion);
				else if(importmode.equals("Hier"))
					importInfocenterHierarchicalObject(con,importXml,enterpriseid,importedModuleId,importedModuleVersion);
				
				
				
				return success;
		 }
		 
		 /**
		  * Sets enterpriseid, then runs the basic uninstall for "Basic" and the hierarchical
		  * uninstall for every other mode. exportedVersion is passed as the version. The result is
		  * always false.
		  */
		 public boolean uninstallObject(Connection con,String importXml, String enterpriseName,String SystemilabelName,int enterpriseid,int importedModuleId,double importedModuleVersion,String importmode,String exportMode,int exportFlag,double exportedVersion)
		 {
			
				boolean successful=false;
				
				this.enterpriseid=enterpriseid;
				
				if(importmode.equals("Basic"))
					uninstallInfocenterObject(con,importXml,enterpriseid,importedModuleId,exportedVersion);
				else
					uninstallInfocenterHierarchicalObject(con, importXml, enterpriseid, importedModuleId, exportedVersion);
				
				
				return successful;
		 }
		 
		 /**
		  * Sets enterpriseid and deletes by Object_Id, passing unpublishedVersion as the version
		  * whose record is removed. The result is always false.
		  */
		 public boolean deleteObject(Connection con,String Object_Name,String Object_Type,String exportedModuleName,int enterpriseid,int importedModuleId,double importedModuleVersion,String Object_Label,String xmlFileName,int Object_Id,double unpublishedVersion)
		 {
				boolean successful = false;
				this.enterpriseid=enterpriseid;
				
				deleteInfocenterObject(con, Object_Id, enterpriseid, importedModuleId, unpublishedVersion);
				
				return successful;
		 }

/**
 * The file location argument is not used; this simply calls the two-argument createResultXML.
 */
public String createResultXML(Connection con,String xmlFileName,String sFileLoc)
{
	return createResultXML(con,xmlFileName);
}
		

// Returns true if processing is required, false if processing is not needed

public boolean getObjectExecutionPlan(Connection con,String xmlFileName,String sFileLoc)
{
	boolean result = false;
	
	Document xmlDoc = null;
	
	Element rootNode = null;
	// Builds the merged result file and then parses that file, so the check looks at the merged
	// document and not at the raw input.
	xmlFileName = createResultXML(con,xmlFileName,sFileLoc);
	xmlDoc = parseSysmtemiXML(xmlFileName);
	rootNode = xmlDoc.getDocumentElement();

	// Processing is required only if checkProcessRequired says so for the merged root.
	if(!checkProcessRequired(rootNode))
			return result;
	
	result = true;
	return result;
	
}

/**
 * Returns the rows of one section, chosen by nodeName, which must be one of the first-column keys
 * in objectListArray; other keys give null. xmlString is passed on as the XML file argument.
 */
public ArrayList showExecutionPlan(Connection con,String xmlString,String nodeName,String operation)
{
	ArrayList infoports =  processInfocenterDetails(con,xmlString,nodeName);
	return infoports;
}

}
