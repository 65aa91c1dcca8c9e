/*
 * Static helpers for reading and writing the Acrobat annotation tables. Each SQL statement is
 * built as text, and every text value passes through escapeQuotes before it goes between quotes.
 * Query results are read inside anonymous ResultHandler callbacks, which fill final local lists or
 * buffers that the method then returns. Failures are passed on unwrapped through rethrow.
 * getAccessMeaning yields access codes such as "own", "ownro", "textro" and "notsupported", which
 * both getAnnotations methods use to decide whether to query at all and whether to keep only the
 * caller's own rows.
 */
package com.fendatix.systemi.client.servlet.docviewer.acrobat;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.docviewer.DocUserRoles;
import com.fendatix.systemi.constant.AnnotConstants;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public final class AnnotViewHelper implements  AnnotConstants 
{ 
	public static final String CLASS_ID = "AnnotViewHelper";

	/**
	 * Builds one NAME/VALUE map for each value of each configured list of values. The
	 * ANNOT_LOV_LOOKUP property holds comma-separated entries of the form attribute;lovName. For
	 * "A;L1,B;L2", where L1 has values x and y, the result is {A,x}, {A,y}, then one map for each
	 * value of L2 under B. An empty property gives an empty list.
	 */
	public static ArrayList getFieldAttributes(Connection con) throws SQLException{
		
		ArrayList attrList = new ArrayList();
		String annotLookup = Controller.getProperties().getProperty("ANNOT_LOV_LOOKUP","");
		Logger.debug(CLASS_ID,"annotLookup:"+annotLookup,null);

		StringTokenizer tk = new StringTokenizer(annotLookup.trim(),",");
		String attribName = "";
		String lovName ="";
		while(tk.hasMoreTokens()){
			// Tokens inside one comma entry are read in pairs, so "A;L1;B;L2" as a single entry
			// yields the same two pairs as "A;L1,B;L2".
			StringTokenizer tk1 = new StringTokenizer(tk.nextToken().trim(),";");
			while(tk1.hasMoreTokens()){
				attribName =tk1.nextToken();
				lovName = tk1.nextToken();
				List attribValueList =getAttrValuesFromLOV(con, lovName);
				for(int j =0; j<attribValueList.size();j++){
					HashMap attribMap = new HashMap(2);
					attribMap.put("NAME", attribName);
					attribMap.put("VALUE", (String)attribValueList.get(j));
					attrList.add(attribMap);
				}
			}
		}
		return attrList;
	}


	
	/**
	 * Returns the displayed values in the order the view returns them. Because the match uses
	 * LIKE, any % or _ in lovName acts as a wildcard and can pull in values from several lists.
	 */
	private static List getAttrValuesFromLOV(Connection con, String lovName) {
		/*
		 * fetches list of values
		 */
		try{
		final List attribValueList = new ArrayList();
		StringBuffer qry = new StringBuffer(" SELECT displayed_value");
		qry.append(" FROM MS_QS_LOV_DISPLAY_VALUES_V");
		qry.append(" WHERE lov_name like '");
		qry.append(escapeQuotes(lovName)).append("'");
		
		Logger.debug(CLASS_ID,"query to get attributes:"+qry.toString(),null);
		SQLHelper.executeQuery(con, qry.toString(), new ResultHandler() {
			public void handle (ResultSet rs)throws SQLException{
				while(rs.next()){
					attribValueList.add(rs.getString(1));
				}
			}
		});
		
		return attribValueList;
		}
		catch(Throwable t) {
			// rethrow never returns. The throw keyword only tells the compiler that this path ends
			// here.
			throw rethrow(t);
		}
	}


	/*
	 * Concatenates the annotation xml of a given document
	 */
	public static String getAnnotations(Connection con, String documentId,
			final  int userID, String access_val, long instance_id){

		Logger.debug(CLASS_ID,"access:"+access_val,null);
		
		// Callers with no annotation view right get an empty string, and no query is run.
		if(access_val.equals("textro" )|| access_val.equals("notsupported")){
			return "";
		}
		
		
		final StringBuffer annotationstr = new StringBuffer();
		try{
			String qry= "select xml from SI_DMS_ANNOTATIONS_ACROBAT_V where document_id = '"+escapeQuotes(documentId)+"'";

			// With "own" or "ownro" access, only rows last updated by this user are read. The int
			// userID is appended without quotes.
			if( access_val.equals("own") ||  access_val.equals("ownro")){
				qry = qry+" and last_updated_by = "+userID;
			}

			Logger.debug(CLASS_ID,"query to get latest annotations:"+qry,null);
			SQLHelper.executeQuery(con,qry, new ResultHandler() {
				public void handle (ResultSet rs)throws SQLException{
					while(rs.next()){
						// The XML of every row is joined in result order with no separator. When
						// no row matches, the result is an empty string.
						annotationstr.append(convertXmlObjToString(rs.getObject(1)));
					}
				}
			});
		}catch(Throwable t){
			throw rethrow(t);
		} 
		
		return annotationstr.toString();
	}
	
	
	/**
	 * CLOB values are read through SQLHelper with the 32000L argument; any other object uses
	 * toString. obj must not be null, because a null column value reaches toString and throws
	 * NullPointerException.
	 */
	private static String convertXmlObjToString(Object obj) throws SQLException{

		if( obj instanceof Clob ){
			return SQLHelper.putCLOBInString((Clob)obj , 32000L);
		}else{
			return obj.toString();
		}
	}
	
	
	
	/*
	 * Lists the annotations of a given layer of a document
	 */
	
	public static ArrayList getAnnotations(Connection con, String documentId, String layer_id, String access_val, final String userID){
		ArrayList annotList = new ArrayList();
		try{
			
			StringBuffer qryBuffer = new StringBuffer("select");
			qryBuffer.append(" DOCUMENT_ID,");
			qryBuffer.append(" LAYER_ID,");
			qryBuffer.append("ANNOTATION_ID ,");
			qryBuffer.append("INSTANCE_ID ,");
			qryBuffer.append("PROCESS_INSTANCE_ID , ");
			qryBuffer.append("INFOLET_ID ,");
			qryBuffer.append("ANNOT_TYPE ,");
			qryBuffer.append("PAGE ,");
			qryBuffer.append("STATUS_FLAG ,");
			qryBuffer.append("CREATED_BY,");
			qryBuffer.append("CREATION_DATE, ");
			qryBuffer.append("LAST_UPDATED_BY ,");
			qryBuffer.append("LAST_UPDATE_DATE ,");
			qryBuffer.append("ANNOTFIELD_1 ,");
			qryBuffer.append("ANNOTFIELD_2 , ");
			qryBuffer.append("ANNOTFIELD_3 ,");
			qryBuffer.append("ANNOTFIELD_4 ,");
			qryBuffer.append("ANNOTFIELD_5 ,");
			qryBuffer.append("ANNOTFIELD_6 ,");
			qryBuffer.append("ANNOTFIELD_7 , ");
			qryBuffer.append("ANNOTFIELD_8 ,");
			qryBuffer.append("ANNOTFIELD_9 ,");
			qryBuffer.append("ANNOTFIELD_10,");
			qryBuffer.append("ANNOTFIELD_11,");
			qryBuffer.append("ANNOTFIELD_12, ");
			qryBuffer.append("XML,");
			qryBuffer.append("COMMENTS,");
			qryBuffer.append("ORIGINAL_LAYER_ID,");
			qryBuffer.append("ORIGINAL_ANNOTATION_ID");
			
			qryBuffer.append(" from SI_DMS_ANNOTATIONS_ACROBAT");
			qryBuffer.append(" where document_id = '");
			qryBuffer.append(escapeQuotes(documentId));
			qryBuffer.append("'");
			
			qryBuffer.append(" and layer_id= '");
			qryBuffer.append(escapeQuotes(layer_id));
			qryBuffer.append("'");
			// Rows flagged 'D' are left out. This reads the base table rather than the _V view
			// used by the other getAnnotations method.
			qryBuffer.append(" and status_flag not like 'D'");
			
			
			
			
			if( access_val.equals("own") || access_val.equals("ownro")){
				// Here the last-updater check compares against a quoted string, because userID is
				// a String in this method.
				qryBuffer.append( " and last_updated_by = '");
				qryBuffer.append(escapeQuotes(userID));
				qryBuffer.append("'");
			}
			
			
			
			Logger.debug(CLASS_ID,"query to get annotations by layer:"+qryBuffer.toString(),null);
			final ArrayList annots = annotList;
			SQLHelper.executeQuery(con,qryBuffer.toString(), new ResultHandler() {
				public void handle (ResultSet rs)throws SQLException{
					while(rs.next()){
						
						HashMap annotation = new HashMap();
						// Every row is tagged with the action "INSERT", whatever its stored
						// status.
						annotation.put("x_action", "INSERT");
						annotation.put("x_document_id", rs.getString("DOCUMENT_ID"));
						// getInt returns 0 for SQL NULL, so a missing number becomes "0". Dates go
						// through string concatenation, so a NULL date becomes the text "null".
						annotation.put("x_layer_id", ""+rs.getInt("LAYER_ID"));
						annotation.put("x_annotation_id", ""+rs.getInt("ANNOTATION_ID"));
					          annotation.put("x_instance_id", ""+rs.getInt("INSTANCE_ID")); 
					          annotation.put("x_process_instance_id", ""+rs.getInt("PROCESS_INSTANCE_ID")); 
					          annotation.put("x_infolet_id", ""+rs.getInt("INFOLET_ID")); 
					          annotation.put("x_annot_type", ""+rs.getInt("ANNOT_TYPE")); 
					          annotation.put("x_page", ""+rs.getInt("PAGE")); 
					          annotation.put("x_status_flag", rs.getString("STATUS_FLAG")); 
					          annotation.put("x_created_by", ""+rs.getInt("CREATED_BY")); 
					          annotation.put("x_creation_date", ""+rs.getDate("CREATION_DATE")); 
					          annotation.put("x_last_updated_by", ""+rs.getInt("LAST_UPDATED_BY")); 
					          annotation.put("x_last_update_date", ""+rs.getDate("LAST_UPDATE_DATE")); 
					          annotation.put("x_annotfield_1", rs.getString("ANNOTFIELD_1")); 
					          annotation.put("x_annotfield_2", rs.getString("ANNOTFIELD_2")); 
					          annotation.put("x_annotfield_3", rs.getString("ANNOTFIELD_3")); 
					          annotation.put("x_annotfield_4", rs.getString("ANNOTFIELD_4")); 
					          annotation.put("x_annotfield_5", rs.getString("ANNOTFIELD_5")); 
					          annotation.put("x_annotfield_6", rs.getString("ANNOTFIELD_6")); 
					          annotation.put("x_annotfield_7", rs.getString("ANNOTFIELD_7")); 
					          annotation.put("x_annotfield_8", rs.getString("ANNOTFIELD_8")); 
					          annotation.put("x_annotfield_9", rs.getString("ANNOTFIELD_9")); 
					          annotation.put("x_annotfield_10", rs.getString("ANNOTFIELD_10")); 
					          annotation.put("x_annotfield_11", rs.getString("ANNOTFIELD_11")); 
					          annotation.put("x_annotfield_12", rs.getString("ANNOTFIELD_12")); 
					          annotation.put("x_xml", convertXmlObjToString(rs.getObject("XML") )); 
					          annotation.put("x_comments", rs.getString("COMMENTS")); 
					          annotation.put("x_original_layer_id", ""+rs.getInt("ORIGINAL_LAYER_ID")); 
					          annotation.put("x_original_annotation_id", ""+rs.getInt("ORIGINAL_ANNOTATION_ID"));
					          
					     annots.add(annotation);     
					}
				}
			});
			return annotList;
		}catch(Throwable t){
			throw rethrow(t);
		}
	}
	
	public static String getOriginalLayerId(Connection con, String annotation_id ){
		// The initial "-1" is always overwritten by the query result. The same "-1" is passed to
		// SQLHelper, so it is also the value given back when there is nothing to read. Taking the
		// max picks the highest layer holding this annotation id.
		String layer_id = "-1";
		
		StringBuffer qryBuffer = new StringBuffer("select max(LAYER_ID)");
		qryBuffer.append( " from si_dms_annotations_acrobat");
		qryBuffer.append( " where annotation_id = '");
        qryBuffer.append( escapeQuotes(annotation_id));
        qryBuffer.append( "'");
       
		Logger.debug(CLASS_ID,"query to get original layer_id:"+qryBuffer.toString(),null);
		layer_id = SQLHelper.executeQuery(con,qryBuffer.toString(),1, "-1");
		
		return layer_id;
	}
	
	
	public static void deleteAnnotations(Connection con,String layer_id) throws SQLException{
		// Removes every row of the layer, whatever document it belongs to. The boolean passed to
		// executeUpdateX is used as given.
		StringBuffer qryBuffer = new StringBuffer( "delete from si_dms_annotations_acrobat");
		qryBuffer.append( " where layer_id = '");
		qryBuffer.append( escapeQuotes(layer_id));
		qryBuffer.append("'");
		
		
		
		SQLHelper.executeUpdateX(con,qryBuffer.toString() ,true );
		
	}
	
	/**
	 * Turns document support, a manager flag and four role checks into one access code. support 0
	 * is tested first, so it wins over everything else. "mng" maps to "ownro" without consulting
	 * roles. access_val must not be null once support is non-zero.
	 */
	public static String getAccessMeaning(int userID,String access_val, int support){
		String access = "";
		boolean annotFlag = true;
		boolean annotWriteFlag = true;
		boolean allUserReadFlag = true;
		boolean allUserWriteFlag = true;
		
		/* document access rights*/
		
		if(support == 0){
			 access = "notsupported";
		}else if(access_val.equals("mng")){
			access = "ownro";
		}else{
		
		annotFlag = DocUserRoles.canViewAnnotFlag(userID);
		annotWriteFlag = DocUserRoles.canWriteAnnotFlag(userID);
		allUserReadFlag = DocUserRoles.canViewAllUsersAnnot(userID);
		allUserWriteFlag =  DocUserRoles.canWriteAllUsersAnnot(userID);
	
		// Any role mix not listed below falls through to "notsupported". For example, all-user
		// write without own write, or all-user write without all-user read.
		if(annotFlag == false){
			access = "textro";
		}else if(annotFlag == true && allUserReadFlag == false && annotWriteFlag == false && allUserWriteFlag == false){
			access = "ownro";
		}else if(annotFlag == true && allUserReadFlag == false && annotWriteFlag == true && allUserWriteFlag == false){
			access = "own";
		}else if(annotFlag == true && allUserReadFlag == true && annotWriteFlag == false && allUserWriteFlag == false){
			access = "readonly";
		}else if(annotFlag == true && allUserReadFlag == true && annotWriteFlag == true && allUserWriteFlag == false){
			access = "allreadownwrite";
		}else if(annotFlag == true && allUserReadFlag == true && annotWriteFlag == true && allUserWriteFlag == true){
			access = "full";
		}
		else
		{
			access = "notsupported";
		}
		}
		
		return access;
	}


	/**
	 * Returns column 1 as SQLHelper reads it. Here null, not "", is passed as the default value.
	 */
	public static String getCreatedBy(String annotId, Connection con) {

		String createdBy = "";
		StringBuffer qryBuffer = new StringBuffer( "select created_by from si_dms_annotations_acrobat");
		qryBuffer.append( " where annotation_id = '");
		qryBuffer.append( escapeQuotes(annotId));
		qryBuffer.append("'");
		createdBy = SQLHelper.executeQuery(con,qryBuffer.toString(), 1,null);
		return createdBy;
	}
	
	public static String getFullName(String userID, Connection con) {

		String fullName = null;

		 // A null userID returns null and runs no query. Otherwise the name is first_name, a
		 // space, then last_name, with "" passed as the default.
		 if(userID!=null){
		StringBuffer qryBuffer = new StringBuffer( "select first_name ||' '|| last_name from si_users");
		qryBuffer.append( " where user_id = '");
		qryBuffer.append(escapeQuotes(userID));
		qryBuffer.append("'");
		fullName = SQLHelper.executeQuery(con,qryBuffer.toString(), 1,"");
		 }
		
		return fullName;
	}
	
	
	
	public static ArrayList getLatestAnnotList(String docId,Connection con){

		try{
		/*
		 * Fetches xml, status and last updater of the latest annotations of the document
		 */
		final ArrayList fieldAttribList = new ArrayList();		
		// This reads the _V view, like the XML-only getAnnotations, but keeps the id, status and
		// last updater of each row.
		String qry = " select annotation_id,xml,status_flag,last_updated_by from si_dms_annotations_acrobat_v where document_id = '"+escapeQuotes(docId)+"'";
		Logger.debug(CLASS_ID,"query to get LatestAnnotList:"+qry,null);
		SQLHelper.executeQuery(con,qry, new ResultHandler() {
			public void handle (ResultSet rs)throws SQLException{
				while(rs.next()){
					HashMap hm = new HashMap();
					// A NULL annotation_id reads as 0 and is stored as "0". last_updated_by is
					// read as a string, so NULL stays null.
					hm.put("x_annotation_id", ""+rs.getInt(1));
					hm.put("x_xml",convertXmlObjToString(rs.getObject(2)));
					hm.put("x_status_flag", rs.getString(3));
					hm.put("x_last_updated_by", rs.getString(4));
					fieldAttribList.add(hm);
				}
	        }
		});
		return fieldAttribList;
		}catch(Throwable t){
			throw rethrow(t);
		}
	}

	/*
	 * Doubles single quotes so the value stays inside its SQL string literal
	 */
	private static String escapeQuotes(String value) {
		// For example, a'b becomes a''b. A null value stays null, and StringBuffer.append then
		// writes it into the query as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/*
	 * Rethrows any throwable, checked ones included, without wrapping it
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		// T is inferred as RuntimeException at each call site, so callers need no throws clause.
		// The cast is erased, so the original checked exception still propagates.
		throw (T) t;
	}

}
