/*
 * Backs a popup that compares two versions of a stored document. producePageData only echoes the
 * source id, real name and directory from the request. validateFormData maps each entered version
 * number to the highest instance id for it in the source's SI_<id>_T table. It then builds a path
 * per version: either directory/instance plus the real name's suffix, or, when no directory is
 * given, the stored id that storedId reads from MS_DMS_DOCUMENTS. Errors go back under erroralert,
 * and success is marked by message "done".
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.push.Connector;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;

public class Comparedocversions extends BaseFormProcessor {
	
	static final String CLASS_ID	 = "Comparedocversions";
	static final String SRC_INFOLET_ID	= "source_id";
	static final String REAL_NAME  	 = "real_name";
	static final String N_REAL_NAME	 = ".real_name";
	static final String DIRECTORY  	 = "directory";
	static final String MESSAGE    	 = "message";
	static final String EMPTY        = "empty";
	static final String VERSION_1	 = "version1";
	static final String VERSION_2    = "version2";
	static final String VERSION_NOT_FOUND = "version_not_found";
	
	
	public Comparedocversions(){
			super();
			this.setPopup(true);
		}
		
		public HashMap producePageData(){
			final HashMap data = new HashMap();
			data.put("erroralert", "");
			data.put(MESSAGE,"");
			data.put(SRC_INFOLET_ID, getStringParameterValue(SRC_INFOLET_ID,"-1",0));
			// Put under .real_name, the same key validateFormData fills.
			data.put(N_REAL_NAME, getStringParameterValue(REAL_NAME,"",0));
			data.put(DIRECTORY, getStringParameterValue(DIRECTORY,"",0));
			return data;
		}
		
		public HashMap validateFormData(){
			final HashMap resultMap = new HashMap();
			int sourceInfoletId = getIntParameterValue(SRC_INFOLET_ID,-1,0);
			String directory = getStringParameterValue(DIRECTORY,"",0);
			String realName = getStringParameterValue(REAL_NAME,"",0);
			String version_1 = getStringParameterValue(VERSION_1,"",0);
			String version_2 = getStringParameterValue(VERSION_2,"",0);
		
			resultMap.put(VERSION_1, version_1);
			resultMap.put(VERSION_2, version_2);
			resultMap.put(N_REAL_NAME, realName);
			Logger.debug(CLASS_ID,"ver1:"+version_1,null);
			Logger.debug(CLASS_ID,"ver1:"+version_1.trim().equals(""),null);
			// Blank versions stop the check before any connection is taken, with the empty message
			// as the alert.
			if(version_1.trim().equals("")||version_2.trim().equals("")) {
				resultMap.put("erroralert", getResource().getString(EMPTY));
				return resultMap;
			}
			
			Connection conn = null;
			// The table name is built from the integer source id; the -1 default yields SI_-1_T.
			String query = "select max(instance_id) from SI_"+sourceInfoletId+"_T";
			try{
				conn = getDefaultConnection(CLASS_ID,false);
			}catch(SQLException e){
				resultMap.put("erroralert", e.getMessage());
				return resultMap;
			}
			String extn="";
			// The suffix starts at the first underscore: "plan_v2.pdf" gives "_v2.pdf", and a name
			// without one gives no suffix.
			if(!realName.equals("")){
			int index  = realName.indexOf("_");
			if(index != -1){
			extn = realName.substring(index,realName.length());
			}
			}
			try{
				// quotes are doubled so the version stays inside the SQL literal
				int I1 = SQLHelper.executeQuery(conn,
						query+" where version_number='"+version_1.replace("'", "''")+"'",1,0);
				int I2 = SQLHelper.executeQuery(conn,
				query+" where version_number='"+version_2.replace("'", "''")+"'",1,0);
				
				Logger.debug(CLASS_ID,"->I1:"+I1,null);
				Logger.debug(CLASS_ID,"->I2:"+I2,null);
				// A result of 0 counts as no instance for that version; when both are missing,
				// only version 1 is reported.
				if(I1 == 0){
					resultMap.put("erroralert", MessageFormat.format(getResource().getString(VERSION_NOT_FOUND), version_1));
					return resultMap;
				}
				if(I2 == 0){
					resultMap.put("erroralert", MessageFormat.format(getResource().getString(VERSION_NOT_FOUND), version_2));
					return resultMap;					
				}
				// With directory "docs", instance 57 and suffix "_v2.pdf", the path is
				// docs/57_v2.pdf.
				String relative_path1 = directory+'/'+String.valueOf(I1)+extn;
				String relative_path2 = directory+'/'+String.valueOf(I2)+extn;
				if(directory.equals("")){
					// a document of the repository (its list names no directory) is kept under the id in its version's attachment value
					relative_path1 = storedId(conn, sourceInfoletId, I1, resultMap, N_REAL_NAME + "1");
					relative_path2 = storedId(conn, sourceInfoletId, I2, resultMap, N_REAL_NAME + "2");
				}
				resultMap.put(".relative_path1",relative_path1);
				resultMap.put(".relative_path2",relative_path2);
				resultMap.put(MESSAGE,"done");
				    

				}catch(Exception e){
					// Any failure, including one in storedId, returns its message early; the
					// finally block still hands back the connection.
					Logger.error(CLASS_ID,"exception occured:"+e, null);
					resultMap.put("erroralert", e.getMessage());
					return resultMap;
				}finally{
					if(conn!=null) returnConnection(conn);
				}
			
			return resultMap;
		}
		
		/** The stored id (with its check sum) in the attachment value of an entry of a document form; the file's name goes to the page under nameKey. */
		static String storedId(Connection conn, int sourceInfoletId, int instanceId, HashMap resultMap, String nameKey) throws SQLException{
			PreparedStatement st = conn.prepareStatement("SELECT MAX(ATTACHMENT) FROM MS_DMS_DOCUMENTS WHERE METRIC_ID = ? AND INSTANCE_ID = ?");
			try{
				st.setInt(1, sourceInfoletId);
				st.setInt(2, instanceId);
				ResultSet rs = st.executeQuery();
				// A missing row or a null attachment gives an empty value, which has no delimiter.
				String value = rs.next() && rs.getString(1) != null ? rs.getString(1) : "";
				// Text before the delimiter is the file's name and text after it is the stored id;
				// without a delimiter, the name is empty and the whole value is returned.
				int at = value.indexOf(Connector.ATTACHMENT_DELIMITER);
				resultMap.put(nameKey, at < 0 ? "" : value.substring(0, at));
				return at < 0 ? value : value.substring(at + Connector.ATTACHMENT_DELIMITER.length());
			}finally{
				// Closing the statement also closes its result set.
				st.close();
			}
		}

		public String getTemplateName(){
			return "compare_doc_versions.htm";
		}
		
		public String getSubmitPage(){
			return null;
		}
		
		public String getCancelPage(){
			return null;
		}

}
