/*
 * Builds an eight-column table of form-submission attachments, optionally filtered by a text
 * search over the document repository. search borrows a pooled connection, and getAllAssignments
 * reads every assignment row through a UNION ALL query assembled from metadata. When search text
 * is given, a content search adapter returns matching stored file names, and
 * getMatchingAssignments keeps only records with a matching attachment, flagging those
 * attachments. Each ResultRecord splits its attachment column into Attachment objects, and the
 * matches flag decides which attachments become rows. The connection goes back to the pool in
 * search's finally block.
 */
package com.fendatix.systemi.util;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DocContentSearchAdapter;
import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class SearchSimpleDocRepository {
	
	/**
	 * Tag passed as the source of every Logger call and as the client name when borrowing a pooled
	 * connection.
	 */
	static final String CLASS_ID = "SearchSimpleDocRepository";
	/**
	 * Width of each result row; search fills indices 0 to 7 and copies exactly this many into the
	 * returned array.
	 */
	static final int NUM_COLUMNS = 8;
	
	public SearchSimpleDocRepository() {
	}
	
	/**
	 * Returns one row per listed attachment, or null if any step throws, since the catch only
	 * logs; an empty array means nothing matched. A null or blank searchText lists every
	 * attachment of every record.
	 */
	public String[][] search(String searchText) {
		
		String[][] results = null;
		ArrayList finalResults = new ArrayList();
		List totalAllAssignments = null;
		
		Logger.info(CLASS_ID,"Searching for '"+searchText+"' in Attachments..",null);
		
		Controller controller = Controller.getThis();
		Connection conn = null;
		
		try {
			
			// getConnection logs and returns null when the pool fails; createStatement on that
			// null then throws, so search returns null.
			conn = getConnection(controller);
			long t1= System.currentTimeMillis();
			totalAllAssignments = getAllAssignments(conn);
			long t2= System.currentTimeMillis();
			// Integer division by 1000 truncates, so anything under a second logs as 0 secs.
			Logger.info(CLASS_ID,"Time taken to get all assignment records from DB:"+(t2-t1)/1000 +" secs",null);
			
			List finalAssignmentsToSearch = null;
			
			// Whitespace-only text counts as no search, so all records are returned unfiltered.
			boolean searchTextSpecified =  searchText != null && searchText.trim().length() > 0;
			
			if (searchTextSpecified) {
				
				// The repository component name comes from the REPOSITORY_MANAGER private
				// property, falling back to "File Doc Repository".
				DocRepository repository = (DocRepository)Controller.getComponent(controller.getPrivateProperties().getProperty("REPOSITORY_MANAGER", "File Doc Repository"));
				Logger.info(CLASS_ID,"doc repository configured: " + repository,null);
				
				DocContentSearchAdapter docContentSearchAdapter = null;
				
				// A registered component wins; otherwise the default implementation is loaded
				// reflectively by class name, and a missing class throws into the outer catch.
				if (Controller.getComponent("Doc Content Search Adapter") != null) {
					docContentSearchAdapter = (DocContentSearchAdapter) Controller.getComponent("Doc Content Search Adapter");
					Logger.info(CLASS_ID,"doc search adapter configured: " + docContentSearchAdapter,null);
				} else {
					Class adapterClass = Class.forName("com.fendatix.systemi.client.util.SimpleContentSearchAdapterImpl");
					docContentSearchAdapter = (DocContentSearchAdapter)adapterClass.newInstance();
					Logger.info(CLASS_ID,"Using default doc search adapter:" + docContentSearchAdapter,null);
				}
				
				long t3 = System.currentTimeMillis();
				// The returned list is later compared with each Attachment's storedFileName
				// through contains, so it must hold names in that same string form.
				List storedAttachments = docContentSearchAdapter.search(searchText, repository,null);
				long t4 = System.currentTimeMillis();
				Logger.info(CLASS_ID,"Time taken to get all matching docs from lucene:"+(t4-t3)/1000 +" secs",null);
				
				Logger.info(CLASS_ID,"Getting matching form submissions...",null);
				 t3 = System.currentTimeMillis();				
				finalAssignmentsToSearch = getMatchingAssignments(totalAllAssignments,storedAttachments);
				t4 = System.currentTimeMillis();
				Logger.info(CLASS_ID,"Total matching form submission assignments:"+finalAssignmentsToSearch.size(),null);
				Logger.info(CLASS_ID,"Time taken to get final matching assignments:"+(t4-t3)/1000 +" secs",null);
			} else {
				finalAssignmentsToSearch = totalAllAssignments;
				Logger.info(CLASS_ID,"returning all infolet records, size: "+finalAssignmentsToSearch.size(),null);
			}
			
			for (int i=0; i < finalAssignmentsToSearch.size(); i++) {
				
				ResultRecord resultRec = (ResultRecord) finalAssignmentsToSearch.get(i);
				Attachment[] attachments = resultRec.attachments;
				
				if (attachments != null) {					
					for (int j=0; j < attachments.length; j++) {
						// without search text every attachment is listed
						boolean match =  true;
						
						// Only attachments flagged by getMatchingAssignments are listed, so a
						// record kept for one matching file does not bring its other files along.
						if ( searchTextSpecified ) {
							match = attachments[j].matches;
						}
						
						if (match) {
							String[] cols = new String[NUM_COLUMNS];
							// Column 0 links to the form info page for the infolet id; column 1
							// repeats the raw id.
							cols[0] = "<a href=\"Pushforminfo?infoletid="+resultRec.infoletId+"\">"+resultRec.infoletId+"</a>";
							cols[1] = resultRec.infoletId;
							cols[2] = resultRec.processId;
							cols[3] = resultRec.instanceId;
							cols[4] = attachments[j].origFileName;
							// The whole raw attachment entry, URL-encoded, is the download key,
							// opened inline in a new window.
							cols[5] = "<a target=\"_blank\" href=\"Newdownloadsingle?db_value="+HttpUtils.urlEncode(attachments[j].attachStr)+"&mode=inline\">view</a>" ; 
							cols[6] = resultRec.creationDate;
							cols[7] = resultRec.userName;
							finalResults.add(cols);
						}
						
					}
				}
			}
			
			// Copies the list of String[] rows into a rectangular array; zero rows gives a
			// zero-length outer array rather than null.
			results = new String[finalResults.size()][NUM_COLUMNS];
			
			for (int i=0; i <finalResults.size(); i++) {
				for (int j=0; j < NUM_COLUMNS; j++) {
					results[i][j] = ((String[])finalResults.get(i))[j];
				}
			}
			
			Logger.info(CLASS_ID,"results size: "+finalResults.size(),null);
			
		} catch(Throwable t) {
			Logger.error(CLASS_ID,"",t);
		} finally {
			// Returns the borrowed connection even after a failure; a null from getConnection is
			// skipped.
			if (conn != null) {
				Controller.getConnectionPool().returnConnection(conn);
			}
		}
		
		return results;
	}
	
	/**
	 * Keeps each record, once and in original order, that has at least one attachment whose stored
	 * name is in storedAttachments, and sets matches on every such attachment. Records without
	 * attachments are dropped. Example: a record with files x and y where only y is found is added
	 * once, and only y is flagged.
	 */
	private List getMatchingAssignments(List totalAllAssignments, List storedAttachments) {
		ArrayList finalAttachments = new ArrayList();
		
		for (int i=0; i < totalAllAssignments.size(); i++) {
			
			ResultRecord resultRec = (ResultRecord) totalAllAssignments.get(i);
			Attachment[] attachments = resultRec.attachments;
			
			boolean added = false;
			if (attachments != null) {					
				for (int j=0; j < attachments.length; j++) {
					
					// The stored name compared here already has any query string cut off by the
					// Attachment constructor.
					if (storedAttachments.contains(attachments[j].storedFileName)) {
						attachments[j].setMatches(true);
						if (!added) {
							finalAttachments.add(resultRec);
							added = true;
						}
					}
				}
			}
		}
		
		return finalAttachments;
	}
	
	/**
	 * First query lists, for each infolet whose END_DATE is null or not yet past, its qualifying
	 * result columns and save flag; the loop then builds one SELECT per row against si_<id>_t,
	 * plus si_<id>_ts when saving is allowed, joined by UNION ALL. An infolet with two qualifying
	 * columns yields two branches, so its rows are read once per column. Returns an empty list
	 * when no infolet qualifies.
	 */
	private List getAllAssignments(Connection conn) 
	throws SQLException {
		
		String pstring = "SELECT DISTINCT" +				   				  
				  				  " a.infolet_id, b.result_column_name, c.allow_save_option  FROM" + 
				  				  " si_ems_event_assignments_v a," +  
				  				  " si_metric_columns b," + 
				  				  " si_metrics c" + 
				  				  " WHERE a.infolet_id = b.metric_id" +  
				  				  " AND a.infolet_id = c.metric_id" + 
				  				  " AND b.column_type IN (8, 10)" +
				  				  " AND (SYSDATE <= c.END_DATE OR c.END_DATE IS NULL)";

			Logger.info(CLASS_ID,"executing query to get infolet col recs:"+pstring,null);
			Statement stmt = null;
			ResultSet rs = null;
			Statement stmt2 = null;
			ResultSet rs2 = null;
			try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(pstring);
			pstring = null;
			StringBuffer unionSql = new StringBuffer();
			while (rs.next()) {
				String infolet_id = rs.getString(1);
				String result_col_name = rs.getString(2);
				String allow_save_flag = rs.getString(3);
				
				if (unionSql.length() != 0) {
					unionSql.append(" union all ");
				}
				// Every branch selects the same seven columns in the same order, which UNION ALL
				// needs and which the ResultRecord constructor reads by position.
				unionSql.append("select ' ', metric_id, process_instance_id, instance_id, ");
				unionSql.append(result_col_name);
				unionSql.append(",to_char(a.creation_date, 'mm-dd-yyyy HH24:MI:SS'), b.user_name");
				
				// The table name is formed from the infolet id, so id 42 gives si_42_t.
				unionSql.append(" from si_"+infolet_id+"_t a, si_users b where a.created_by = b.user_id");
				
				// saved (not yet submitted) records live in the _ts table
				if (allow_save_flag.equalsIgnoreCase("Y")) {
				   unionSql.append(" union all select ' ', metric_id, process_instance_id, instance_id, ");
				   unionSql.append(result_col_name);
				   unionSql.append(",to_char(a.creation_date, 'mm-dd-yyyy HH24:MI:SS'), b.user_name");
				   unionSql.append(" from si_"+infolet_id+"_ts a, si_users b where a.created_by = b.user_id"); 
				}
			}
			
			
			// The first cursor is closed before the second query runs; the finally block closes
			// both again, which JDBC treats as a no-op on closed objects.
			try {
				if(rs != null){
					rs.close();
				}
				if(stmt != null)
					stmt.close();
			} catch(SQLException se) {
				Logger.info(CLASS_ID,"exception closing resultset/statement",se);
			}			
			
			if (unionSql.length() == 0) {
				return new ArrayList();
			}
			Logger.info(CLASS_ID,"executing query to get all assign recs:"+unionSql,null);
			stmt2 = conn.createStatement();
			
			rs2 = stmt2.executeQuery(unionSql.toString());
			
			ArrayList record = new ArrayList();
					
			while (rs2.next()){
				// Column 5 is the attachment column, parsed by the ResultRecord constructor; a
				// null value leaves attachments null.
				record.add(new ResultRecord(rs2.getString(1),rs2.getString(2),rs2.getString(3),rs2.getString(4),
						rs2.getString(5),rs2.getString(6),rs2.getString(7))); 
			}
			
			Logger.info(CLASS_ID,"number of assign recs:" + record.size(),null);
			
			try {
				if(rs2 != null){
					rs2.close();
				}
				if(stmt2 != null)
					stmt2.close();
			} catch(SQLException se) {
				Logger.info(CLASS_ID,"exception closing resultset/statement",se);
			}
			
			return record;
			} finally {
				closeQuietly(rs, stmt);
				closeQuietly(rs2, stmt2);
			}
		}
	
	/**
	 * Closes the result set, then the statement, logging rather than throwing so the second close
	 * still runs if the first fails; null arguments are skipped.
	 */
	private static void closeQuietly(ResultSet rs, Statement stmt) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch(SQLException se) {
			Logger.info(CLASS_ID,"exception closing resultset/statement",se);
		}
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch(SQLException se) {
			Logger.info(CLASS_ID,"exception closing resultset/statement",se);
		}
	}
	
	
	/**
	 * Reads DBURL, DBUSER and DBPASSWD from Controller properties and borrows from the shared pool
	 * under CLASS_ID. A pool failure is logged with the password masked and null is returned, so
	 * callers must expect null.
	 */
	protected static Connection getConnection(Controller controller)
	throws SQLException {
		String dbURL = null;
		String dbUser = null;
		String dbPasswd = null;
		Connection con = null;
		
		dbURL = Controller.getProperty("DBURL");
		dbUser = Controller.getProperty("DBUSER");
		dbPasswd = Controller.getProperty("DBPASSWD");
		Logger.debug(CLASS_ID,"url==>"+dbURL,null);
		
		
		try {
			con = Controller.getConnectionPool().getConnection(
					CLASS_ID,dbURL, dbUser, dbPasswd);
		} catch(Exception e) {
			Logger.error(CLASS_ID,"Connection cannot be obtained for "+dbURL+";"+dbUser+";******.",e);
		}
		
		return con;
	}
	
	/**
	 * Inner, non-static class holding one row of the union query; creating it needs an enclosing
	 * instance, which getAllAssignments supplies.
	 */
	class ResultRecord {
		String assignmentText = "";
		String infoletId = "";
		String processId = "";
		String instanceId = "";
		
		String creationDate = null;
		String userName = "";
		Attachment[] attachments = null;
		
		ResultRecord(String assignmentText,String infoletId, String processId,String instanceId, 
				String attachStr,String creationDate, String userName) {
			this.assignmentText = assignmentText;
			this.infoletId = infoletId;
			this.processId = processId;
			this.instanceId = instanceId;
			this.creationDate = creationDate;
			this.userName = userName;
			
			String[] tokens = null;
			// Each comma-separated entry of the column becomes one Attachment.
			if (attachStr != null) {
				tokens = getTokensFromAttachStr(attachStr);
				attachments = new Attachment[tokens.length];
				for (int i=0; i <tokens.length; i++) {
					attachments[i] = new Attachment(tokens[i]);
				}
			}			
		}
	}
	
	/**
	 * One attached file: the displayed name, the stored name used for matching, and the raw entry
	 * used as the download key.
	 */
	class Attachment {
		String origFileName = "";
		String storedFileName = "";
		String attachStr = "";
		boolean matches = false;
		
		Attachment(String attachStr) {
			this.attachStr=attachStr;
			if (attachStr != null) {
				// An entry is original name, delimiter, stored name; the stored name is cut at its
				// first '?', so "a.pdf#ms_attach_delimiter#x.pdf?v=1" gives origFileName a.pdf and
				// storedFileName x.pdf.
				String[] tokens = attachStr.split("#ms_attach_delimiter#");
				origFileName = tokens[0];
				storedFileName = tokens[1];
				int qmark = -1;
				if ((qmark=storedFileName.indexOf('?')) != -1) {
					storedFileName = storedFileName.substring(0,qmark);
				}
			}
		}
		
		void setMatches(boolean matches) {
			this.matches = matches;
		}
	}
	
	/**
	 * Splits only at a comma that follows a delimiter, so commas inside an original name stay in
	 * their entry. Example: "a,b.doc#ms_attach_delimiter#s1,c.doc#ms_attach_delimiter#s2" gives
	 * "a,b.doc#ms_attach_delimiter#s1" and "c.doc#ms_attach_delimiter#s2". Text without any
	 * delimiter yields an empty array, and trailing text after the last split that has no
	 * delimiter is dropped.
	 */
	static String[] getTokensFromAttachStr(String str) {
		if (str == null) {
			return null;
		}
		int index = -1;
		
		List attachFileNames = new ArrayList();
		
		while((index=str.indexOf("#ms_attach_delimiter#")) != -1) {
			int index2 = str.indexOf(',',index);
			
			if (index2 == -1) {
				// no comma follows: the rest is one entry
				attachFileNames.add(str.trim());
				break;
			}
			attachFileNames.add(str.substring(0,index2).trim());
			str = str.substring(index2+1);
		}
		
		return (String[]) attachFileNames.toArray(new String[attachFileNames.size()]);
	}
}
