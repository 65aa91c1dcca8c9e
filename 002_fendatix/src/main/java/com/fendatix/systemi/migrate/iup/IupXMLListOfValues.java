/*
 * Imports, uninstalls and deletes list-of-values definitions, driven by an XML file. Each
 * definition is one LOV name row in MS_QS_LOV_NAMES plus its value rows in MS_QS_LIST_OF_VALUES_T.
 * The ObjectImportIf entry points first store the enterprise id in the inherited enterpriseid
 * field, which the SQL in createResultXML and in the XML-merging overload of
 * processLOVValuesDetails reads. createResultXML merges the file with the current database rows
 * and writes filename.result. Import and uninstall reparse that result, turn its LOV_NAMES_DETAILS
 * and LIST_OF_VALUES nodes into maps, and push each map through the SI_MULTIORG_SV procedures, the
 * name first because its returned id keys every value. Iupmoduleversion records bracket the work,
 * and each procedure call commits or rolls back on its own.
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

public final class IupXMLListOfValues extends  IupXMLlayer implements ObjectImportIf{

	
	public static int createdby=1;
	public  static int lastupdatedby= 1;
	/**
	 * Starts at 0 and becomes 1 once an import or uninstall pass completes without an exception;
	 * nothing in this class resets it.
	 */
	public int process_status=0;
	/**
	 * Used for the name-to-id lookups (LOV, value, org entity) and to convert the date strings
	 * passed to the procedures.
	 */
	ConvertData convert= new ConvertData();
	
	private static final String CLASS_ID = "IupXMLListOfValues"; 
	/**
	 * Fifteen placeholders, bound in order from lov_names and lov_names_Types.
	 */
	private static String STORED_PROC_NAME_LOVS = "call SI_MULTIORG_SV.process_qs_lov_name(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private static String STORED_PROC_NAME_LOVS_VALUES = "call SI_MULTIORG_SV.process_qs_list_of_values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Parameter names in placeholder order; processLOVNamesDetails builds its map under exactly
	 * these keys, so a key changed on one side must change on the other.
	 */
	static String[] lov_names={"X_MODE","X_LOV_NAME","X_LOV_ID","X_DESCRIPTION","X_LOV_TYPE","X_LOV_EDITABLE",
			"X_ENTERPRISE_ID","X_START_DATE","X_END_DATE","created_by","last_updated_by","xml","comments","error_code","error_message"};
	/**
	 * Each pair is a java.sql.Types code and a flag; the entries flagged 2 (positions 3, 14 and
	 * 15) are exactly the ones processLOVNamesDetails reads back after execute: X_LOV_ID,
	 * error_code and error_message.
	 */
	public static int[][] lov_names_Types ={{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.INTEGER,2},{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.INTEGER,0},{Types.DATE,0},{Types.DATE,0},
			{Types.INTEGER,0},{Types.INTEGER,0},{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.INTEGER,2},{Types.VARCHAR,2}};
	/**
	 * Sixteen names for the sixteen placeholders of STORED_PROC_NAME_LOVS_VALUES; created_by, xml,
	 * comments and last_updated_by sit in a different order than in lov_names, so each array
	 * follows its own procedure.
	 */
	static String[] lov_values={"X_MODE","X_LOV_ID","X_LOV__VALUE_ID","X_ORG_ENTITY_ID","X_STORED_VALUE","X_DISPLAYED_VALUE","X_START_DATE",
			"X_END_DATE","X_ENTERPRISE_ID","X_UPDATE_ID","created_by","xml","comments","last_updated_by","error_code","error_message"};
	
	/**
	 * Flag 2 marks positions 3, 15 and 16; processLOVValuesDetails reads 15 and 16 back as the
	 * error code and message.
	 */
	public static int[][] lov_values_Types ={{Types.VARCHAR,0},{Types.INTEGER,0},{Types.INTEGER,2},{Types.INTEGER,0},{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.DATE,0},{Types.DATE,0},{Types.INTEGER,0},{Types.INTEGER,0},{Types.INTEGER,0},{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.INTEGER,0},{Types.INTEGER,2},{Types.VARCHAR,2}};
	/**
	 * Each row pairs an execution-mode key (the strings processLOVDetails accepts) with the object
	 * type given to createstringarray, the XML tag holding that object's records, and a
	 * descriptive title.
	 */
	static String[][] objectListArray = { { "ByDefault", "IUP-LISTOFVALUES","LOV_NAMES_DETAILS","Lov Name Details"},
												{ "lovvalues", "IUP-VALUES", "LIST_OF_VALUES", "Lov Details" }  };
	
	/**
	 * Delegates to the inherited getBaseModifiedObjectElement, passing both rows of
	 * objectListArray.
	 */
	public Element getModifiedObjectElement(Connection connection, String dirname,Document personXML, String filename) {
	 return	getBaseModifiedObjectElement(connection, dirname, personXML, filename, objectListArray);
	}
	
	/**
	 * Never returns a row; it replaces the real query when lov_id is 0, so a LOV not yet in the
	 * database yields empty result sets and each XML value is merged against nothing.
	 */
	private static String failed_query="select 1 from dual where 1=2";
	
	/**
	 * Builds LOV_VALUE_DETAILS by merging each LIST_OF_VALUES node with the stored row that has
	 * the same STORED_VALUE. checkNodesToDelete then compares every stored row of the LOV against
	 * the file by STORED_VALUE. Errors are logged, and whatever was built so far is returned.
	 */
	public Element processLOVValuesDetails(Connection connection, Element rootElement,Document doc, int  lov_id) {
		
		Element finalXML=null;
		finalXML = doc.createElement("LOV_VALUE_DETAILS");
		NodeList list = null;
		PreparedStatement  stmt=null;
		ResultSet rs = null;
		Element singleElement=null;
		Node nd=null;
		Element valueElement=null;
		String extract_field=null;
		try{
		    String objectType="IUP-VALUES";
			String query=null;
			// getElementsByTagName searches all descendants of rootElement, not only its direct
			// children.
			list = rootElement.getElementsByTagName("LIST_OF_VALUES");
			String[][] stringarr = createstringarray(connection,objectType);
			for(int i=0;i<=list.getLength()-1;i++){
				nd= list.item(i);
				// STORED_VALUE is the key that pairs a file node with a database row.
				extract_field=getObjectName((Element)nd,"STORED_VALUE");
				query=failed_query;
				if(lov_id!=0){
					// lov_id and the enterprise id are ints concatenated into the SQL, and only
					// the stored value is bound; dates come back as dd-MON-yyyy text.
					query=new StringBuffer().append("SELECT  B.LOV_NAME, A.STORED_VALUE,A.DISPLAYED_VALUE, ")
					.append("TO_CHAR(a.START_DATE,'dd-MON-yyyy')as START_DATE,")
				.append("TO_CHAR(a.END_DATE,'dd-MON-yyyy')as  END_DATE,A.xml,a.comments,")
				.append("(select org_entity_name from si_org_entities where org_entity_id=a.org_entity_id and ")
				.append("enterprise_id=a.enterprise_id) as ORG_ENTITY_NAME,a.display_order ")
				.append(" FROM  MS_QS_LIST_OF_VALUES_T A,MS_QS_LOV_NAMES B WHERE A.LOV_ID=B.LOV_ID AND ")
					.append("A.LOV_ID=").append(lov_id).append(" AND b.enterprise_id=").append(enterpriseid)
					.append(" and stored_value=?")
					.toString();
				}
				debuglog(CLASS_ID, query);
				stmt = SQLHelper.prepareStatement(connection, query);
				if(stmt!=null){
					// Only the real query has a placeholder; failed_query has none, so binding is
					// skipped for it.
					if(lov_id!=0){
						stmt.setString(1, extract_field);
					}
					rs = SQLHelper.executeQuery(connection, stmt);
					valueElement=combineXMLandDatabaseValues(rs,(Element)nd,doc,"SINGLENODE",stringarr,"LIST_OF_VALUES",objectType,connection);
					finalXML.appendChild(valueElement);
					SQLHelper.closeResultSet(rs);
					// Closed inside the loop because stmt and rs are reassigned on every pass; the
					// finally block only reaches the last pair.
					SQLHelper.closeStatement(stmt);
				}
			}
			// values stored in the database for this LOV, checked against the XML for deletion
			query=failed_query;
			if(lov_id!=0){
				// Same columns without the stored-value filter, so every value currently stored
				// for this LOV and enterprise comes back.
				query=new StringBuffer().append("SELECT  B.LOV_NAME, A.STORED_VALUE,A.DISPLAYED_VALUE, ")
						.append("TO_CHAR(a.START_DATE,'dd-MON-yyyy')as START_DATE,")
					.append("TO_CHAR(a.END_DATE,'dd-MON-yyyy')as  END_DATE,A.xml,a.comments,")
					.append("(select org_entity_name from si_org_entities where org_entity_id=a.org_entity_id and ")
					.append("enterprise_id=a.enterprise_id) as ORG_ENTITY_NAME,a.display_order ")
					.append(" FROM  MS_QS_LIST_OF_VALUES_T A,MS_QS_LOV_NAMES B WHERE A.LOV_ID=B.LOV_ID AND ")
				.append("A.LOV_ID=").append(lov_id).append(" AND b.enterprise_id=").append(enterpriseid).append("").toString();	
			}
			debuglog(CLASS_ID, query);
			stmt = SQLHelper.prepareStatement(connection, query);
			if(stmt!=null){
				rs = SQLHelper.executeQuery(connection, stmt);
				// Stored rows are gathered under a DATABASE_XML element so checkNodesToDelete can
				// compare them with the file nodes by STORED_VALUE.
				singleElement = GetResultsetNodes(rs,stringarr,doc, "LIST_OF_VALUES", "DATABASE_XML");
				// The element returned here replaces finalXML, so the loop's merged nodes survive
				// only through this call.
				finalXML = checkNodesToDelete(finalXML, singleElement,  rootElement, "LIST_OF_VALUES",  doc, stringarr, 
						new String[] {"STORED_VALUE"}, "LIST_OF_VALUES", "SINGLENODE",objectType,connection);
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
			
		}catch(Exception e){
			errorlog(CLASS_ID,"Processing LOV Values", "Processing", e+"");
		}finally{
			try{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
			}catch(Exception e){}
		}
		
		// Never null, because the element is created before the try block.
		return finalXML;
	}
	
	/**
	 * Writes the merged XML to filename + ".result" and returns that path. If an exception occurs,
	 * it returns null.
	 */
	public String  createResultXML(Connection connection,String filename){
		
			Document doc=null;
			Element rootElement= null;
	    	Element finalxml = null;
	    	String result_xml_string=null;
	    	String extract_field=null;
	    	int lov_id=0;
	    	String query=null;
	    	String[][] stringarr=null;
	    	String objectType="IUP-LISTOFVALUES";
	    	Element elem=null;
	    	
	    	PreparedStatement stmt = null;
	    	ResultSet rs = null;

	    	try{
	    		// A fresh document receives the merged output; the parsed input file is only read.
	    		doc=createSystemiXML();
	    		rootElement = parseSysmtemiXML(filename).getDocumentElement();
	    		String element_node="RESULT_XML";
	    		// The output root copies the input root's tag name, so the result file can be
	    		// parsed like an import file.
	    		finalxml=doc.createElement(rootElement.getNodeName());
	    		// The RESULT_XML value read here is never returned; it is replaced by the .result
	    		// path or by null.
	    		result_xml_string =getObjectName(rootElement,element_node);
	    		extract_field=getObjectName(rootElement,"LOV_NAME");
	    		debuglog(CLASS_ID,"object name"+extract_field);
	    		getObjectName(rootElement,"VERSION_NUMBER");
	    		// Resolved before the values are merged; a LOV that is not in the database gives
	    		// 0, which makes processLOVValuesDetails use failed_query.
	    		lov_id=convert.getLovId(connection,enterpriseid,extract_field);
	    		// DECODE maps LOV_TYPE 1 to 'Enterprise' and any other value to 'Organization',
	    		// and LOV_EDITABLE 1 to 'Yes' and anything else to 'No'; processLOVNamesDetails
	    		// maps these words back, so both sides must change together.
	    		query=new StringBuffer().append("SELECT LOV_NAME,DESCRIPTION,DECODE(LOV_TYPE,1,'Enterprise',LOV_TYPE,'Organization') AS ")
	    								.append("LOV_TYPE,DECODE(LOV_EDITABLE,1,'Yes',LOV_EDITABLE,'No') AS LOV_EDITABLE,")
	    								.append("TO_CHAR(START_DATE,'dd-MON-yyyy')as START_DATE,TO_CHAR(END_DATE,'dd-MON-yyyy')as ")
	    								.append(" END_DATE,XML, COMMENTS FROM  MS_QS_LOV_NAMES WHERE ")
	    								.append("lov_name =? AND enterprise_id=").append(enterpriseid).append("").toString();	

				stmt=SQLHelper.prepareStatement(connection, query);
				if(stmt!=null){
					stmt.setString(1, extract_field);
					
					query=null;
					rs = SQLHelper.executeQuery(connection, stmt);
					extract_field=null;
					stringarr=createstringarray(connection,objectType);
					elem=combineXMLandDatabaseValues(rs,rootElement,doc,"LOV_NAMES_SPEC",stringarr,"LOV_NAMES_DETAILS",objectType,connection);
					finalxml.appendChild(elem);
					SQLHelper.closeResultSet(rs);
					SQLHelper.closeStatement(stmt);
				}
	    		
	    		// The values element is appended after the name element, so the result holds the
	    		// name details first and LOV_VALUE_DETAILS second.
	    		elem=processLOVValuesDetails(connection,rootElement,doc,lov_id);
	    		finalxml.appendChild(elem);
				finalxml=getUpdatedElement(finalxml, doc);
				result_xml_string=filename+".result";
				// Written only after both parts are built; an exception anywhere earlier returns
				// null instead of a path.
				documentToString(doc,finalxml,result_xml_string);
				
	    	}catch(Exception e){
	    		errorlog(CLASS_ID,"Processing LOV","createResultXML",e+"");
	    		result_xml_string=null;
	        }finally{
	        	try{
					SQLHelper.closeResultSet(rs);
					SQLHelper.closeStatement(stmt);
					}catch(Exception e){}
	        }
			
			return result_xml_string;
	}
	
	/**
	 * "ByDefault" compares the name details and "lovvalues" the value rows, matching
	 * objectListArray's first column; any other mode, or a parse failure, returns null.
	 */
	public ArrayList processLOVDetails( Connection connection, String filename,String executionmode){
		
		Element root_element=null;
    	String[][] stringarr=null;
    	String objectType="IUP-LISTOFVALUES";
    	ArrayList diff = null;
    	
 		try{
 		root_element = parseSysmtemiXML(filename).getDocumentElement();
 		
 		if(executionmode.equals("ByDefault")){
 			 stringarr=createstringarray(connection,objectType);
 			diff =getArrayList(root_element,stringarr,"LOV_NAMES_DETAILS",connection);
 			
 		}else if(executionmode.equals("lovvalues")){
 			 stringarr=createstringarray(connection,"IUP-VALUES");
 			diff =getArrayList(root_element,stringarr,"LIST_OF_VALUES",connection);
 			
 		}
 		}catch(Exception e){
 			errorlog(CLASS_ID,"Processing LOV","ShowexecutionPlan",e+"");
        }
 		return diff;
	}
	
	/**
	 * Sends one value row to process_qs_list_of_values, then writes its display order with a
	 * separate UPDATE; returns lov_id exactly as passed in.
	 */
	public int processLOVValuesDetails(Connection connection, HashMap lov_values, int enterpriseid,int lov_id)  {
		
	      CallableStatement lov_stmt=null;
	      String objectType="IUP-VALUES";
	      String mode=null;
	      int lov_values_id=0;
	      int orgEntityId=0;
	      int display_order=0;
	      int createdby=1;
		  int lastupdatedby=1;
		  String start_date=null;
	      String end_date=null;
	      int error_code=0;
	      String error_alert=null;
	      String UpdateQuery = null;
		try{
			// The entry's IUP_MESSAGE decides the operation; a mode other than INSERT, UPDATE or
			// DELETE skips the row entirely.
			mode=""+getOperationdetails(connection, objectType,lov_values.get("IUP_MESSAGE")+"");
			if(mode.equals("INSERT")|| mode.equals("UPDATE")|| mode.equals("DELETE")){
				// Looked up by stored value within this LOV and sent as X_LOV__VALUE_ID.
				lov_values_id=convert.getLovValueId(connection,lov_id,lov_values.get("STORED_VALUE")+"");
				orgEntityId=convert.getOrgEntityId(connection,enterpriseid,lov_values.get("ORG_ENTITY_NAME")+"");
				 try{
					 // A missing key or a value that prints as "null" leaves display_order at 0; a
					 // non-numeric string such as "abc" fails parseInt, is caught here, and also
					 // leaves 0 without aborting the row.
					 if(lov_values.get("DISPLAY_ORDER")!=null && (!("null").equals(lov_values.get("DISPLAY_ORDER")+""))){
						 display_order=Integer.parseInt(lov_values.get("DISPLAY_ORDER")+"");
						 }
				 }catch(Exception e){}
				
				 start_date=	convert.getDate(connection,(lov_values.get("START_DATE")+""));
				 end_date=	convert.getDate(connection,(lov_values.get("END_DATE")+""));
			
			HashMap lov_values_hash= new HashMap();
			lov_values_hash.put("X_MODE",mode);
			lov_values_hash.put("X_LOV_ID",String.valueOf(lov_id));
			lov_values_hash.put("X_LOV__VALUE_ID",String.valueOf(lov_values_id));
			lov_values_hash.put("X_ORG_ENTITY_ID",String.valueOf(orgEntityId));
			// Uses the instance field, while the org entity lookup above uses the enterpriseid
			// parameter; the public entry points set both to the same value.
			lov_values_hash.put("X_ENTERPRISE_ID",String.valueOf(this.enterpriseid));
			lov_values_hash.put("X_STORED_VALUE",lov_values.get("STORED_VALUE"));
			lov_values_hash.put("X_DISPLAYED_VALUE",lov_values.get("DISPLAYED_VALUE"));
			lov_values_hash.put("X_START_DATE",start_date);
			lov_values_hash.put("X_END_DATE",end_date);
			lov_values_hash.put("created_by",String.valueOf(createdby));
			lov_values_hash.put("last_updated_by",String.valueOf(lastupdatedby));
			lov_values_hash.put("xml",lov_values.get("XML"));
			lov_values_hash.put("comments",lov_values.get("COMMENTS"));
			debuglog(CLASS_ID,"Executing the process_lov_values");
			// Every key put above must equal its string in lov_values.
			lov_stmt=SQLHelper.prepareCallableStatement(connection, IupXMLListOfValues.lov_values,lov_values_Types,STORED_PROC_NAME_LOVS_VALUES, lov_values_hash,true);
			lov_stmt.execute();
			
			// Positions 15 and 16 are error_code and error_message in lov_values.
			error_code=lov_stmt.getInt(15);
			error_alert=lov_stmt.getString(16);
			
			debuglog(CLASS_ID, "error_code ======="+error_code);
			lov_stmt.close();
			// Each row commits or rolls back alone, so one failing value does not undo the name or
			// the values before it.
			if(error_code!=0){
				connection.rollback();
				errorlog(CLASS_ID,"Import LOV Value.."+lov_values.get("STORED_VALUE"),mode, ""+error_alert);
			}else{
				connection.commit();
			}
			
			// Looked up again after the commit, so a value inserted just now has its id for the
			// display-order update.
			lov_values_id=convert.getLovValueId(connection,lov_id,lov_values.get("STORED_VALUE")+"");
			
			try{
				// display_order goes through its own UPDATE keyed by LOV, org entity and value id;
				// a failure here is only logged and leaves the procedure's committed work in
				// place.
				UpdateQuery="UPDATE MS_QS_LIST_OF_VALUES_T  "
						     +		"SET\t"
								+ 		"display_order=? "
								+" WHERE  LOV_ID= ? AND ORG_ENTITY_ID = ? AND\t"
								+"LOV_VALUE_ID = ?";
						
		    	debuglog(CLASS_ID,UpdateQuery);
		    	debuglog(CLASS_ID,"lov id.."+lov_id);
		    	debuglog(CLASS_ID,"display Order=>"+display_order);
		    	debuglog(CLASS_ID,"org entity id=>"+orgEntityId);
		    	debuglog(CLASS_ID,"lov value id=>"+lov_values_id);
					lov_stmt=connection.prepareCall(UpdateQuery);
					lov_stmt.setInt(1,display_order);
					lov_stmt.setInt(2,lov_id);
					lov_stmt.setInt(3,orgEntityId);
					lov_stmt.setInt(4,lov_values_id);
					lov_stmt.execute();
					connection.commit();
					lov_stmt.close();
				}catch(Exception e){
					errorlog(CLASS_ID,"Import LOV Value.."+lov_values.get("STORED_VALUE"),mode, ""+e);
				}
			
			}
			}catch(SQLException e){
			errorlog(CLASS_ID,"Import LOV Value.."+lov_values.get("STORED_VALUE"),mode, ""+e);
		}
		catch(Exception e){
			errorlog(CLASS_ID,"Import LOV Value.."+lov_values.get("STORED_VALUE"),mode, ""+e);
		}finally{
			try{
				lov_stmt.close();
				
				}catch(Exception e){}
		}
		
		return lov_id;
	}
	
	/**
	 * Sends the name row to process_qs_lov_name and returns the id the procedure reports, or 0
	 * when it signals an error. For a mode other than INSERT or UPDATE it skips the call and
	 * returns the id found by name.
	 */
	public int processLOVNamesDetails(Connection connection, HashMap lov_names, int enterpriseid) {
		
	      CallableStatement lov_stmt=null;
	      String LOV_TYPE=null;
	      String objectType="IUP-LISTOFVALUES";
	      String EDITABLE=null;
	      HashMap lov_names_hash=null;
	      String mode=null;
	      int lov_id=0;
	      String start_date=null;
	      String end_date=null;
	      int createdby=1;
		  int lastupdatedby=1;
		  int error_code=0;
	      String error_alert=null;
		try{
			
			mode=""+getOperationdetails(connection, objectType,lov_names.get("IUP_MESSAGE")+"");
			// Looked up before the mode check, so modes that skip the call still return the
			// existing id and callers go on to the values.
			lov_id=convert.getLovId(connection,enterpriseid,(lov_names.get("LOV_NAME")+""));
			if(mode.equals("INSERT")|| mode.equals("UPDATE")){
				
				 start_date=	convert.getDate(connection,(lov_names.get("START_DATE")+""));
					 end_date=	convert.getDate(connection,(lov_names.get("END_DATE")+""));
				// Reverses the DECODE in createResultXML: "Enterprise" becomes 1 and anything
				// else, even a missing value printing as "null", becomes 2; likewise "Yes" becomes
				// 1 and anything else 0.
				if((lov_names.get("LOV_TYPE")+"").equals("Enterprise")){
					LOV_TYPE="1";
				}else{
					LOV_TYPE="2";
				}
				if((lov_names.get("LOV_EDITABLE")+"").equals("Yes")){
					EDITABLE="1";
				}else{
					EDITABLE="0";
				}
				
			lov_names_hash= new HashMap();
			lov_names_hash.put("X_MODE",mode);
			lov_names_hash.put("X_LOV_ID",String.valueOf(lov_id));
			lov_names_hash.put("X_LOV_NAME",lov_names.get("LOV_NAME"));
			lov_names_hash.put("X_DESCRIPTION",lov_names.get("DESCRIPTION"));
			lov_names_hash.put("X_LOV_TYPE",String.valueOf(LOV_TYPE));
			lov_names_hash.put("X_LOV_EDITABLE",String.valueOf(EDITABLE));
			lov_names_hash.put("X_ENTERPRISE_ID",String.valueOf(enterpriseid));
			lov_names_hash.put("X_START_DATE",start_date);
			lov_names_hash.put("X_END_DATE",end_date);
			lov_names_hash.put("created_by",String.valueOf(createdby));
			lov_names_hash.put("last_updated_by",String.valueOf(lastupdatedby));
			lov_names_hash.put("xml",lov_names.get("XML"));
			lov_names_hash.put("comments",lov_names.get("COMMENTS"));
			debuglog(CLASS_ID,"Executing the process_LOV procedure");
			lov_stmt=SQLHelper.prepareCallableStatement(connection, IupXMLListOfValues.lov_names,lov_names_Types,STORED_PROC_NAME_LOVS, lov_names_hash,true);
			lov_stmt.execute();
			error_code=lov_stmt.getInt(14);
			// Replaces the id looked up by name with whatever the procedure leaves in X_LOV_ID,
			// position 3.
			lov_id=lov_stmt.getInt(3);
			debuglog(CLASS_ID,"Generated lov Id=>"+lov_id);
			error_alert=lov_stmt.getString(15);
			debuglog(CLASS_ID,"error code no.:"+error_code);
			lov_stmt.close();
			if(error_code!=0){
				connection.rollback();
				debuglog(CLASS_ID, "error_alert======="+error_alert);
				// 0 is the signal importLovObject and uninstallLovObject test to stop before
				// touching any values.
				lov_id=0;
			}else{
				connection.commit();
			}
			}
			}catch(SQLException e){
				errorlog(CLASS_ID,"Import LOV",mode, ""+e);
		}
			catch(Exception e){
				errorlog(CLASS_ID,"Import LOV",mode, ""+e);
			}
			finally{
				try{
				lov_stmt.close();
				}catch(Exception e){}		
		}
		return lov_id;
	}
	
	/**
	 * Runs a full import for one LOV file: merge, check, snapshot the existing LOV, apply the
	 * name, apply each value, then update the version record.
	 */
	public void importLovObject(Connection connection, String filename,int enterpriseid,int createdby,double version) {
		Element rootElement=null;
		String[][] stringarr =null;
		HashMap lov_names_hash=null;
		HashMap lov_value_details=null;
		ArrayList lovNamesModiY=null;
		String objectType="IUP-LISTOFVALUES";
		int lov_id=0;
		int new_lov_id=0;
		try{
			debuglog(CLASS_ID,"Executing the importlovObject");
			// Parses the path createResultXML returns; if the merge failed, that null path makes
			// the parse throw, and the exception is logged below.
			rootElement = parseSysmtemiXML(createResultXML(connection,filename)).getDocumentElement();
			// Stops when checkProcessRequired finds nothing to apply in the merged file.
			if(!checkProcessRequired(rootElement)){
				debuglog(CLASS_ID,"Processing Not needed for "+filename);
				return;
			}
				//Process LOV Names
				stringarr=createstringarray(connection,objectType);
				lovNamesModiY =getXMLHashMap(rootElement,stringarr,"LOV_NAMES_DETAILS",connection,objectType);
				if(lovNamesModiY.size()>0){
					// Only the first LOV_NAMES_DETAILS entry is used.
					lov_names_hash=CleanHashmap((HashMap)lovNamesModiY.get(0),stringarr);
				}
				double object_version=1.0;
				Iupmoduleversion objectVersioning= new Iupmoduleversion() ;
				
				String lov_name=""+lov_names_hash.get("LOV_NAME");
				debuglog(CLASS_ID,"Getting the previous status of the object");
				lov_id=convert.getLovId(connection,enterpriseid,(lov_name));
				// For an existing LOV, its current configuration is exported and stored as a
				// version record before any change; the returned version number is kept for the
				// final update.
				if(lov_id!=0){
				java.sql.Clob previouslov_xml=objectVersioning.exportGoodConfiguredxml(connection,lov_id,"LOV",enterpriseid);
				object_version= objectVersioning.insertVersionRecord(connection,lov_id, lov_name, "ListOfValues", "",previouslov_xml, 
						createdby, version);
				}
				debuglog(CLASS_ID,"Processing the lovs");
				new_lov_id= processLOVNamesDetails(connection,lov_names_hash,enterpriseid);
				
				// Values are never processed without a valid LOV id.
				if(new_lov_id==0){
					return;
				}
				// a newly created LOV gets its first version record
				if((lov_id==0) && (new_lov_id!=0)){
					
					// A new LOV has no previous configuration, so the snapshot argument is null.
					object_version= objectVersioning.insertVersionRecord(connection,new_lov_id, lov_name, "ListOfValues", "", null, 
								createdby, version);
					}
					
				//Process LOV values
				stringarr=createstringarray(connection,"IUP-VALUES");
				
				lovNamesModiY =getXMLHashMap(rootElement,stringarr,"LIST_OF_VALUES",connection,"IUP-VALUES");
				
				// Every value gets the id the name procedure returned, not the one looked up
				// earlier.
				for(int i=0;i<=lovNamesModiY.size()-1;i++){
					lov_value_details=CleanHashmap((HashMap)lovNamesModiY.get(i),stringarr);
					processLOVValuesDetails(connection,lov_value_details,enterpriseid,new_lov_id);
				}
				//Update the module object version
				debuglog(CLASS_ID,"object version");
				// object_version is still 1.0 unless one of the insertVersionRecord calls above
				// set it.
				objectVersioning.updateVersionRecord(connection,createdby,new_lov_id,object_version,"ListOfValues");
				
			if(process_status==0){
				process_status=1;
			}
		}catch(Exception e){
			errorlog(CLASS_ID,"Importing - LOV", "Uninstall", e+"");
		}
		
	}
	
	
	/**
	 * Follows the import path with three differences: no checkProcessRequired test, no snapshot
	 * beforehand, and the version record is deleted at the end. Each entry's IUP_MESSAGE decides
	 * what the procedures do.
	 */
	public void uninstallLovObject(Connection connection, String filename,int enterpriseid,int createdby,double version) {
		Element rootElement=null;
		String[][] stringarr =null;
		HashMap lov_names_hash=null;
		HashMap lov_value_details=null;
		ArrayList lovNamesModiY=null;
		String objectType="IUP-LISTOFVALUES";
		int lov_id=0;
		try{
			debuglog(CLASS_ID,"Executing the importlovObject");
			filename=createResultXML(connection,filename);
			rootElement = parseSysmtemiXML(filename).getDocumentElement();
			
				//Process LOV Names
				stringarr=createstringarray(connection,objectType);
				lovNamesModiY =getXMLHashMap(rootElement,stringarr,"LOV_NAMES_DETAILS",connection,objectType);
				if(lovNamesModiY.size()>0){
					lov_names_hash=CleanHashmap((HashMap)lovNamesModiY.get(0),stringarr);
				}
				Iupmoduleversion objectVersioning= new Iupmoduleversion() ;
				
				String lov_name=""+lov_names_hash.get("LOV_NAME");
				debuglog(CLASS_ID,"Getting the previous status of the object");
				lov_id=convert.getLovId(connection,enterpriseid,(lov_name));
				debuglog(CLASS_ID,"Processing the lovs");
				lov_id= processLOVNamesDetails(connection,lov_names_hash,enterpriseid);
				
				if(lov_id==0){
					return;
				}
					
				//Process LOV values
				stringarr=createstringarray(connection,"IUP-VALUES");
				
				lovNamesModiY =getXMLHashMap(rootElement,stringarr,"LIST_OF_VALUES",connection,"IUP-VALUES");
				
				// Values are applied with the id from the name procedure; a 0 from it has already
				// returned above.
				for(int i=0;i<=lovNamesModiY.size()-1;i++){
					lov_value_details=CleanHashmap((HashMap)lovNamesModiY.get(i),stringarr);
					processLOVValuesDetails(connection,lov_value_details,enterpriseid,lov_id);
				}
				//Remove the module object version
				debuglog(CLASS_ID,"object version");
				// Removes the record for the version being uninstalled, using the id the name
				// procedure returned.
				objectVersioning.deleteVersionRecord(connection,createdby,lov_id,version,"ListOfValues");
				
			if(process_status==0){
				process_status=1;
			}
		}catch(Exception e){
			errorlog(CLASS_ID,"Uninstalling - LOV", "Uninstall", e+"");
		}
		
	}

/**
 * Deletes the name row and all value rows for the id with plain SQL, commits both deletes at once,
 * then removes the version record; any error is logged and not rethrown.
 */
public void deleteLovObject(Connection connection,int lov_id,int enterpriseid,int createdby,double version) {
		 
		try{
			String lov_query="DELETE FROM MS_QS_LOV_NAMES where lov_id="+lov_id+"";
			debuglog(CLASS_ID,lov_query);
			SQLHelper.executeUpdate(connection, lov_query);
			
			String lov_values_query="DELETE FROM MS_QS_LIST_OF_VALUES_T where lov_id="+lov_id+"";
			debuglog(CLASS_ID,lov_values_query);
			SQLHelper.executeUpdate(connection, lov_values_query);
			// One commit covers both deletes, so they are applied together.
			connection.commit();
			Iupmoduleversion objectVersioning= new Iupmoduleversion();
			objectVersioning.deleteVersionRecord(connection,createdby,lov_id,version,"ListOfValues");
		}catch(Exception e){
			errorlog(CLASS_ID,"Uninstalling -Deleting LOV-", "Delete", e+"");
	
	}
		
	}

	/**
	 * Stores enterpriseid on the instance before importing, because the merge queries read the
	 * field; always returns false.
	 */
	public boolean importObject(Connection connection,int object_id, String filename, String sciptType, String Mode,
			int enterpriseid, int createdby, double version, String pkgBaseHome)
	{
		boolean disableTriggerOption=false;
		this.enterpriseid=enterpriseid;
		importLovObject(connection, filename, enterpriseid, createdby, version);
		return disableTriggerOption;
	}

	/**
	 * Sets the instance enterpriseid for the same reason as importObject; always returns false.
	 */
	public boolean uninstallObject(
			Connection connection,
			String filename,
			String mode,
			String lastUnInstalledDate,
			int enterpriseid,
			int createdby,
			double lastUninstalledVersion,
			String sciptType,
			String pkgOutPutDirectory,
			int object_id,
			double version) {
		boolean disableTriggerOption=false;
		this.enterpriseid=enterpriseid;
		uninstallLovObject(connection, filename, enterpriseid, createdby, version);
		return disableTriggerOption;
	}
	
	/**
	 * object_id is used as the LOV id to delete; always returns false.
	 */
	public boolean deleteObject(
			Connection connection,
			String filename,
			String mode,
			String lastUnInstalledDate,
			int enterpriseid,
			int createdby,
			double lastUninstalledVersion,
			String sciptType,
			String pkgOutPutDirectory,
			int object_id,
			double version) {
		boolean disableTriggerOption=false;
		this.enterpriseid=enterpriseid;
		deleteLovObject(connection, object_id, enterpriseid, createdby, version);
		return disableTriggerOption;
	}
	
	/**
	 * Delegates to the two-argument form, so the result does not depend on version.
	 */
	public String createResultXML(Connection connection,String filepath,String version){
		return createResultXML(connection,filepath);
	}
	
	/**
	 * True when the merged file needs processing; building that file also writes filename.result.
	 */
	public boolean getObjectExecutionPlan(
		   	 Connection connection,
		   	 String filepath,String dirPath	 )  {
		if(!checkProcessRequired(parseSysmtemiXML(createResultXML(connection,filepath)).getDocumentElement())){
			return false;
		}else{
			return true;
		}
	}

	/**
	 * subcaseId is passed as the execution mode, so it must be "ByDefault" or "lovvalues" to yield
	 * a list.
	 */
	public ArrayList showExecutionPlan(
    	 	Connection connection,
		     String filename,
		     String subcaseId,
		     String mode)  {
		
		return processLOVDetails(connection,filename,subcaseId);
		
	}
}
