package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.servlet.docviewer.DocAccess;
import com.fendatix.systemi.client.servlet.docviewer.DocLocation;
import com.fendatix.systemi.client.servlet.docviewer.DocUserRoles;
import com.fendatix.systemi.client.util.DocumentPluginManager;
import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.interfaces.ViewerAdapter;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.exception.ViewerAdapterException;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.StringDelimiter;
import com.fendatix.util.HttpUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class Capturepoint extends BaseFormProcessor {

	protected DocRepository docRepository;

	public void put_in_document(Connection conn,HashMap map,long sourceInfoId,int column_sequence,long process_id,long infolet_id,boolean isMetric,boolean isTransient, long assignmentId) {
		try {
		int userid = ((Integer) (getSession().getValue("userid"))).intValue();
		int enterpriseid = ((Integer) (getSession().getValue("enterpriseid")))
				.intValue();
		int access_rights = 0;
		
		try {
			if(isMetric)
			{
				access_rights = DocUserRoles.getUserDocumentAccessRights(conn,userid+"",enterpriseid+"", 0L);
			}
			else
			{
				final HashMap temp_map = new HashMap();
				String checkValue = "SELECT si_event_assignments.CAPTURED_BY,si_event_assignments.assignment_id from  si_event_assignments where si_event_assignments.process_instance_id="+process_id+"  and si_event_assignments.infolet_id="+infolet_id+"  and si_event_assignments.user_id="+userid;
				Logger.info("Capturepoint","DB Access for document access rights:"+checkValue, null);
				SQLHelper.executeQuery(conn, checkValue,
				        new ResultHandler() {
						public void handle(ResultSet rs) throws SQLException {
							if (rs.next()) {
								temp_map.put("#!assignment",rs.getString(2));								
							}
						}
					});
				if(assignmentId != 0 && assignmentId != -1){
				    try {
					access_rights = DocUserRoles.getUserDocumentAccessRights(conn,userid+"",null, assignmentId);
				    }
		        	    catch (SQLException sql) {
		        	    	access_rights = DocUserRoles.getUserDocumentAccessRights(conn,userid+"",enterpriseid+"", 0L);
					Logger.debug("Capturepoint","at sql exception..calculated access rights using userid and entid:"+ access_rights, null);					
		        	    }
				}
				else{
				    access_rights = DocUserRoles.getUserDocumentAccessRights(conn,userid+"",enterpriseid+"", 0L);
				    Logger.debug("Capturepoint","assignment id is "+assignmentId+"..calculated access rights using userid and entid:"+ access_rights, null);
				}

			}
		} catch (SQLException sqe) {
			Logger.error("Capturepoint","sql exception:" + sqe, null);
			
		}
		
		map.put("access_rights", access_rights + "");
		boolean rightsViewDoc = DocUserRoles.canViewDocFlag(access_rights);
		boolean rightsUploadDoc = DocUserRoles
				.canUploadDocFlag(access_rights);
		boolean rightsDownloadDoc = DocUserRoles
				.canDownloadDocFlag(access_rights);
		Logger.debug("Capturepoint","Rights: View = " + rightsViewDoc + ", " + "Upload = "
				+ rightsUploadDoc + ", " + "Download = " + rightsDownloadDoc, null);

		Logger.debug("Capturepoint","source infolet id: " + sourceInfoId, null);

		if (sourceInfoId == 0) {
			if (rightsUploadDoc)
				map.put("can_upload", map);
			else
				map.put("can_upload", null);
			if (rightsDownloadDoc)
				map.put("can_download", map);
			else
				map.put("can_download", null);
			return;
		}

		// Get name of output/result column from the metric columns table
		String get_res_col = ("SELECT RESULT_COLUMN_NAME FROM SI_METRIC_COLUMNS WHERE METRIC_ID = "
				+ sourceInfoId + " AND COLUMN_SEQUENCE=" + column_sequence);

		Logger.info("Capturepoint","DB Access for attachment res col:" + get_res_col, null);

		SQLHelper.executeQuery(conn, get_res_col,
		        new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					while (rs.next()) {
						map.put("result_column", rs.getString(1));
						map.put("source_id",sourceInfoId+"");

					}
				}
			});

		String table_suffix = "_V";
		if (isTransient)
			table_suffix = "_ts";

		String get_query = ("SELECT "+((String) (map.get("result_column"))) + ", INSTANCE_ID FROM SI_"
				+ sourceInfoId + table_suffix+" where INSTANCE_ID=(SELECT MAX(INSTANCE_ID) FROM SI_"+sourceInfoId+table_suffix+ ((process_id>0)?" WHERE PROCESS_INSTANCE_ID="+process_id:"") +")");

		Logger.info("Capturepoint","DB Access for attachment details:" + get_query, null);

		// Get the RESULT column to find filename (with extension),
		// physical doc name and doc dir

		SQLHelper.executeQuery(conn, get_query,
		        new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					if (rs.next()) {
						map.put("name_string", rs.getString(1));
						map.put("instance_id", rs.getString(2));
					}
				}
			});

		String name_string = (String) (map.get("name_string"));
		String instance_id = (String) (map.get("instance_id"));

		map.put("instance_id", instance_id);

		map.put("column_seq", column_sequence + "");
		map.put(".attach_string", name_string);
		map.put("proc", process_id + "");
		boolean file_not_found = false;
		String phys_doc_name = null;
		String orig_doc_name = null;
		String doc_dir = null;
		String doc_id = null;
		boolean isNewDoc = false;
		
		DocLocation doc_location = new DocLocation(name_string);

		try {
			doc_location.parse();

			orig_doc_name = doc_location.getOriginalFileName();
			doc_dir = doc_location.getStorageDirectory();
			phys_doc_name = doc_location.getStorageFileName();
			isNewDoc = doc_location.isNewDocRepos();
			doc_id = doc_location.getDocId();

			map.put(".value", HttpUtils.htmlDecode(orig_doc_name));
			map.put(".directory", doc_dir);
			map.put(".real_name", phys_doc_name);
			map.put(".filevalue", HttpUtils.urlEncode(orig_doc_name));
			map.put(".db_value", HttpUtils.urlEncode(name_string) + "");
			map.put("doc_id", doc_id);
		} catch (NoSuchElementException e) {
			Logger.error("Capturepoint","exception parsing res_col:" + name_string, e);
			file_not_found = true;
		} catch (Exception e) {
			Logger.error("Capturepoint","exception filling doc location details for res_col :" + name_string, e);
			file_not_found = true;
		}

		if (phys_doc_name != null) {
			if (!isNewDoc) {

				if (!docRepository.exists(phys_doc_name)) {
					file_not_found = true;
				}
			} else {
				long entId = parseL(doc_dir);
				String test_doc_name = entId + File.separator
						+ phys_doc_name;
				if (!docRepository.exists(test_doc_name)) {
					file_not_found = true;
				}
			}
		} else {
			file_not_found = true;
		}

		if (file_not_found) {
			Logger.error("Capturepoint","Attachment file "
					+ orig_doc_name
					+ " was not found. DB column had this value:"
					+ name_string, null);
		}

		if( !file_not_found ) {

			map.put(".attach_flag", "");
			try {
				((Dispatcher)servlet).getController();
				ViewerAdapter adapter = null;
				Object component = Controller.getComponent("Document Plugin Manager");
				if (component != null) {
					adapter = ((DocumentPluginManager)component).getInstance();
				}

				if(adapter == null) {
					map.put(".viewer_args","'',escape('"+EscapeHelper.rolloverString(doc_location.getDocAttachString()) + "') + '&callsp=yes&source_id="+sourceInfoId+"&process_id="+process_id+"" +
							"&instance_id="+instance_id+"'"
					);

				} else {
					map.put(".viewer_args",adapter.getHtml(new DocAccess(access_rights, sourceInfoId, Long.parseLong(process_id+""), Long
							.parseLong(instance_id), assignmentId, doc_location), Controller.getProperties().getProperty("SERVLET_URL"), getSession().getId(), userid));
				}

			} catch (ViewerAdapterException vae) {
				Logger.error("Capturepoint","exception getting viewer link",vae);
			}

		} else
			map.put(".attach_flag",
					"\"javascript:alert('File was not found on the server')\" ");

		if (name_string == null || name_string.trim().equals("")) {
			rightsViewDoc = false;
			rightsDownloadDoc = false;
		}



		Logger.debug("Capturepoint","Rights2: View = " + rightsViewDoc + ", "
				+ "Upload = " + rightsUploadDoc + ", " + "Download = "
				+ rightsDownloadDoc, null);


		if (rightsViewDoc)
			map.put("can_view", map);
		else
			map.put("can_view", null);

		if (rightsUploadDoc)
			map.put("can_upload", map);
		else
			map.put("can_upload", null);

		if (rightsDownloadDoc)
			map.put("can_download", map);
		else
			map.put("can_download", null);
		return;
		} catch (Throwable undeclared) {
			// passes checked exceptions on without declaring them
			throw rethrow$(undeclared);
		}
	}

	/**
	 * Puts the attachments of a captured column (a list of file names, where
	 * to find them, and if they are present) into the given map. The actual
	 * attachments are not part of the list. Returns false when the list that
	 * was put into the map is empty.
	 */

	public boolean put_in_multiple_attachment(Connection conn,HashMap map,
			long sourceInfoId, int column_sequence, long process_id,
			List doc_details,boolean isTransient, long userAssignmentId) {
		try {

		List filenames_values = new ArrayList();

		// The following section is to get the name of the captured
		// field, so that we can run a select query and fill in the raw
		// values for that column

		String get_res_col = ("SELECT RESULT_COLUMN_NAME FROM SI_METRIC_COLUMNS WHERE METRIC_ID = "
				+ sourceInfoId + " AND COLUMN_SEQUENCE=" + column_sequence);

		Logger.info("Capturepoint","DB Access for multiple attachment res col:" + get_res_col, null);
		SQLHelper.executeQuery(conn, get_res_col,
		       new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					while (rs.next()) {
						map.put("result_column", rs.getString(1));
						map.put("source_id",sourceInfoId+"");
					}
				}
			});

		String table_suffix = "_V";
		if (isTransient)
			table_suffix = "_ts";

		String get_query = ("SELECT " + ((String)(map.get("result_column"))) + ", INSTANCE_ID FROM SI_"
				+ sourceInfoId + table_suffix+" where INSTANCE_ID=(SELECT MAX(INSTANCE_ID) FROM SI_"+sourceInfoId+table_suffix+ ((process_id>0)?" WHERE PROCESS_INSTANCE_ID="+process_id:"") +")");

		Logger.info("Capturepoint","DB Access for multiple attachment details:" + get_query, null);

		// Get the RESULT column to find filename (with extension),
		// physical doc name and doc dir
		SQLHelper.executeQuery(conn, get_query,
		       new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					if (rs.next()) {
						map.put("instance_id", rs.getString(2));
						map.put("actual_result", rs.getString(1));
					}
				}
			});

		boolean file_not_found = false;
		String orig_doc_name = null;
		String doc_dir = null;
		try {
			String phys_doc_name = null;
			String name_string = (String) (map.get("actual_result"));
			String instance_id = (String) (map.get("instance_id"));
			String source_id = (String) (map.get("source_id"));
			
			if(name_string == null) name_string = "";
			int doc_count = 0;
            boolean oldAttachFormat = false;
            
            // values without the attachment delimiter use the old "name,file,dir" format
            if(name_string.indexOf("#ms_attach_delimiter#")==-1){
                oldAttachFormat = true;
		}
			file_not_found = false;
            if(oldAttachFormat){
			StringTokenizer tokens = new StringTokenizer((String) (name_string),
                    ",");
			doc_count += 1;
		if (!(name_string).equals(",") && !(name_string).equals("")) {

		while (tokens.countTokens() > 0) {

			orig_doc_name = null;
			phys_doc_name = doc_dir = null;
			file_not_found = false;
			Map sub_map = new HashMap();

			try {
				orig_doc_name = tokens.nextToken();
				phys_doc_name = tokens.nextToken();
				doc_dir = tokens.nextToken();

			} catch (Exception e) {
				break;
			}

			sub_map.put("value", phys_doc_name + "," + doc_dir);
			sub_map.put("label", HttpUtils.htmlDecode(orig_doc_name));

			sub_map.put("count", doc_count + "");
			sub_map.put("source_id",source_id);
			sub_map.put("instance_id", instance_id);
			sub_map.put("column_seq", column_sequence + "");
			sub_map.put(".db_value", HttpUtils.urlEncode(orig_doc_name + "," + phys_doc_name + "," + doc_dir) + "");
			if(getSession() != null) sub_map.put("session_id", getSession().getId());
			sub_map.put("user_asgn_id", String.valueOf(userAssignmentId));
			if (phys_doc_name != null) {
				long entId = parseL(doc_dir);
				if (!docRepository.exists(entId + File.separator
						+ phys_doc_name)) {
					file_not_found = true;
				}
			} else
				file_not_found = true;

			doc_count++;

			if (!file_not_found) {
				sub_map.put(".attach_flag", "");
			}

			if (file_not_found) {
				Logger.error("Capturepoint","Attachment file "
						+ orig_doc_name
						+ " was not found. DB column had this value:"
						+ name_string, null);
				sub_map
						.put(".attach_flag",
								"\"javascript:alert('File was not found on the server')\" ");
			}

			filenames_values.add(sub_map);
		}
		}
            }
            else{
                StringDelimiter tokens = new StringDelimiter((String)(name_string),",");
                doc_count += 1;
                if(!(name_string).equals(",") && !(name_string).equals("")) {

                while(tokens.hasMoreTokens()){
                    String token1 =tokens.nextToken();
                    StringDelimiter nameVal=new StringDelimiter(token1, "#ms_attach_delimiter#");

                   orig_doc_name=null;
                   phys_doc_name=doc_dir=null;
                   Map sub_map = new HashMap();

                   try{
                	   orig_doc_name=nameVal.nextToken();
                	   phys_doc_name=nameVal.nextToken();
                   }catch(Exception e){
                       break;
                   }

                   sub_map.put("value", orig_doc_name+"#ms_attach_delimiter#"+phys_doc_name);
                   sub_map.put("label", HttpUtils.htmlDecode(orig_doc_name));

                   sub_map.put("count",doc_count+"");
                   sub_map.put("source_id",source_id);
                   sub_map.put("instance_id",instance_id);
                   sub_map.put("column_seq", column_sequence+"");
                   sub_map.put(".db_value",HttpUtils.urlEncode(orig_doc_name+"#ms_attach_delimiter#"+phys_doc_name));
                   if(getSession() != null) sub_map.put("session_id", getSession().getId());
                   sub_map.put("user_asgn_id", String.valueOf(userAssignmentId));

                   boolean docExists=true;
                   if(phys_doc_name!=null) {
                       if(!docRepository.exists(phys_doc_name))
                           docExists=false;
                   } else
                       docExists=false;

                   doc_count ++;

                   if(docExists) {
                       sub_map.put(".attach_flag","");
                   }
                   if(!docExists) {
                       Logger.error("Capturepoint","Attachment file " + orig_doc_name + " was not found. DB column had this value:" + name_string, null);
                       sub_map.put(".attach_flag","\"javascript:alert('File was not found on the server')\" ");
                   }

                   filenames_values.add(sub_map);
                }
                }

            }
		map.put("filenames", filenames_values);
		if (filenames_values.size() == 0)
			filenames_values = addAttach(filenames_values);
		map.put("values_list", filenames_values);

		} catch (Exception e) {
			Logger.debug("Capturepoint", "## Error "+e, e);
		}

		if (filenames_values.size() == 0)
			return false;

		return true;
		} catch (Throwable undeclared) {
			// passes checked exceptions on without declaring them
			throw rethrow$(undeclared);
		}
	}

}
