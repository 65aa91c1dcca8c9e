/*
 * Streams a single stored attachment to the browser as a download. serve takes the attachment's
 * cell value straight from the db_value parameter when it is present. Otherwise put_in_attachment
 * finds it: it looks up the value column's name and reads the cell for an explicit or the latest
 * instance, optionally narrowed to one record number. getActualFileName splits the cell into
 * folder, stored name and display name and builds the path under ATTACHMENT_STORAGE. serve checks
 * that the path stays under that folder, then either copies the file into the response with a
 * download header or writes an error template.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.servlet.Substitutor;
import com.fendatix.systemi.interfaces.ConnectionPool;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Downloadsingle extends AbstractPageServant
 
{
	private final static String CLASS_ID = "Downloadsingle";
	private String message = null;
	/**
	 * Kept in a field so serve can return it to the pool right after the lookup; it is shared by
	 * every call on this instance.
	 */
	private Connection connection;

	public void serve(HttpServletRequest req, HttpServletResponse resp, HttpServlet servlet)
										throws IOException, ServletException 
	{
		List l = null;
		Controller controller = ((Dispatcher)servlet).getController();			
		Properties props = controller.getPrivateProperties();	
		String db_col_value = UnicodeHelper.getStringParameterValue(req,"db_value");
    		// A db_value such as d5,18,b.doc skips the database, and its parts are used as given.
    		if (db_col_value != null)
			l = getActualFileName(props, db_col_value);
    		else
     		{


			// Missing or non-numeric ids become -1: an instance id of -1 selects the latest
			// instance, and a multirow sequence of -1 adds no record filter.
			long source_id = parseL(UnicodeHelper.getStringParameterValue(req,"source_id"));
			int column_seq = toInt(UnicodeHelper.getStringParameterValue(req,"column_seq"));
			long instance_id = parseL(UnicodeHelper.getStringParameterValue(req,"instance_id"));
			long process_instance_id = parseL(UnicodeHelper.getStringParameterValue(req,"process_instance_id"));
			int multirow_sequence = toInt(UnicodeHelper.getStringParameterValue(req,"multirow_sequence"));
			ConnectionPool cp = null;
			try
			{
				String templateRoot = props.getProperty("TEMPLATEROOT");
				cp = controller.getPrivateConnectionPool();
				connection = cp.getConnection("Downloadsingle", 
					props.getProperty("DBURL"), props.getProperty("DBUSER"), props.getProperty("DBPASSWD"));
				l = put_in_attachment(connection, props, source_id, column_seq, multirow_sequence, instance_id, process_instance_id);
			}
			catch (SQLException e)
			{
				message = ""+e;
			}
			finally
			{
				// The connection is returned before any file is streamed.
				cp.returnConnection(connection);
			}
     		}
		// getActualFileName always adds four elements, so index 1 exists whenever l is set; an
		// SQLException leaves l null and both names null.
		String storage_name = (l != null) ? (String)l.get(1) : null;

		ServletOutputStream out = null;
		InputStream in = null;
		
		int err = 0;
		String database_name = (l != null) ? (String)l.get(0) : null;


		Logger.debug(CLASS_ID,"database_name "+database_name,null);
		Logger.debug(CLASS_ID,"storage_name "+ storage_name,null);

		out=resp.getOutputStream();
		try 
		{
			// A null storage_name makes new File throw, and a missing file makes FileInputStream
			// throw; both end in err = 1.
			File f1 = new File(storage_name);
			// isInsideStorage compares canonical paths, so a path that resolves outside
			// ATTACHMENT_STORAGE, e.g. through .. in the folder part, gives err = 1 and is not
			// opened.
			if(f1 == null || !isInsideStorage(props, f1)) err = 1;
			else in = new java.io.FileInputStream(f1);
			if(in == null) err = 1;
		} 
		catch (Exception e) 
		{
			Logger.error(CLASS_ID,"-serve- Exception... ",e);	
			err = 1;
		} 

		if (err == 0) 
		{
			// The container maps the display name's extension to a type, with text/html when it
			// knows none.
			String content_type = servlet.getServletContext().getMimeType(database_name);
			if (content_type == null) 
				content_type = "text/html";
			resp.setContentType(content_type);
			resp.setHeader("Content-Disposition", "attachment; filename=\"" + database_name + "\"");
			Logger.debug(CLASS_ID,"file found",null);
		}
		else
		{
			resp.setContentType("text/html");
			Logger.debug(CLASS_ID,"file not found",null);
		}
		// Starting at 256 lets the loop run; read returns -1 at end of file, which ends it
		// unwritten.
		int c=256;
		try
		{
			if(err == 0)	
				while (c >=0){
					c = in.read();
					if(c >= 0) 
						out.write(c);
				}
			else
			{
				// The template gets the display name, possibly null, under the key name.
				HashMap templateMap = new HashMap();
				templateMap.put("name",database_name);

				out.println(
					Substitutor.substitute(
						 "attachment_download_error_template.htm", 
							 templateMap, ((Dispatcher)servlet).getController().getPrivateProperties()));	
				Logger.debug(CLASS_ID,"file not found..writing",null);
			}
		}
		catch(IOException ie)
		{Logger.debug(CLASS_ID,"IOException at writing file back.",ie);}	
		catch (Exception e)
		{  
			Logger.error(CLASS_ID,"-serve- Exception... ",e);
			message = "wrong";
		}
		finally
		{
		
			try{
				// The file stream is closed before the response is flushed and closed; errors here
				// are only logged.
				if(in != null) 
					in.close();
				out.flush();
				out.close();
			}
			catch(Exception e){
				Logger.error(CLASS_ID,"-serve-2 Exception... ",e);
			}
		}
	}
	
	/**
	 * Same lookup with no record-number filter, because -1 is passed.
	 */
	public static List put_in_attachment(Connection connection, Properties properties,long sourceInfoletId,
			int columnSequence, long refInstanceId, long refProcessInstanceId) 
	{
		return put_in_attachment(connection, properties, sourceInfoletId, 
                                           columnSequence, -1, refInstanceId, refProcessInstanceId);
	}
	
	/**
	 * Returns getActualFileName's list for the cell found; any failure, checked exceptions
	 * included, is rethrown unchanged through sneakyThrow.
	 */
	public static List put_in_attachment(Connection connection, Properties properties, long sourceInfoletId,
			int columnSequence, int multirowSequence, 
                        long refInstanceId, long refProcessInstanceId)
	{
		List l = new ArrayList();
		final HashMap hm = new HashMap();

		try {
			SQLHelper.executeQuery(
			 connection,
			 "SELECT RESULT_COLUMN_NAME FROM SI_METRIC_COLUMNS " 
					+ "WHERE METRIC_ID = " + sourceInfoletId+ " AND COLUMN_SEQUENCE="+columnSequence,
			 new ResultHandler() {

				  public void handle(ResultSet rs) throws SQLException {
					ResultSetMetaData rsmd = rs.getMetaData();
					int count = 1;
					while (rs.next()) {
					 // With several matching rows, the last row's column name is kept.
					 hm.put("result_column", rs.getString(1));
					 hm.put("source_id","" + sourceInfoletId);
					}
				  }
			 });

			StringBuffer queryBuf = new StringBuffer();
			queryBuf.append("SELECT ");
			queryBuf.append(
				(String)hm.get("result_column"));	
			queryBuf.append(", INSTANCE_ID FROM SI_"); 
			queryBuf.append(sourceInfoletId);
			queryBuf.append("_V  where INSTANCE_ID=");
			// A positive instance id is used as is; otherwise the newest instance is taken,
			// limited to one process instance when that id is positive. For example, source 42,
			// instance -1 and process 7 give INSTANCE_ID=(SELECT MAX(INSTANCE_ID) FROM SI_42_V
			// WHERE PROCESS_INSTANCE_ID=7).
			if (refInstanceId > 0) {
				queryBuf.append(refInstanceId);
			}
			else {
				queryBuf.append("(SELECT MAX(INSTANCE_ID) FROM SI_"); 
				queryBuf.append(sourceInfoletId);
				queryBuf.append("_V ");
				if (refProcessInstanceId > 0) {
					queryBuf.append(" WHERE PROCESS_INSTANCE_ID=");
					queryBuf.append(refProcessInstanceId);
				}
				queryBuf.append(")");
			} 

			// Sequences 0 and 1 both match records numbered 0 or 1; any other non-negative
			// sequence, e.g. 3, adds AND instance_rec_num=3.
			if (multirowSequence >= 0) {
				String multirowClause = " AND instance_rec_num=" + multirowSequence;
				String multirowSeVal = "";
				if (multirowSequence == 0 || multirowSequence == 1)
					multirowSeVal = "AND instance_rec_num in ('1','0')";
				queryBuf.append(multirowSeVal.length() > 0 ? " " + multirowSeVal : multirowClause);
			}
			
			Logger.debug(CLASS_ID,"Doc query is " + queryBuf.toString(), null);
			
			SQLHelper.executeQuery(
			   connection,
			 queryBuf.toString(),
			  new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
				 ResultSetMetaData rsmd = rs.getMetaData();
				 int count = rsmd.getColumnCount();
				// Only the first returned row is used.
				if (rs.next()) {
					hm.put("name_string", rs.getString(1));
					hm.put("instance_id", rs.getString(2));
				 }
				}
         	    });
		
			return getActualFileName(properties, (String)hm.get("name_string"));			
		}
		catch (Throwable $ex) {
      		throw sneakyThrow($ex);
    		}
	}		
	/**
	 * Reads the cell as folder, stored name, display name and returns [display name, storage path,
	 * folder, stored name]; e.g. d5,18,b.doc gives [b.doc, ATTACHMENT_STORAGE/d5/18, d5, 18].
	 * Tokens past the third are ignored, and missing ones stay null, which string concatenation
	 * writes as null in the path.
	 */
	private static List getActualFileName(Properties properties, String name_string){

		List l = new ArrayList();
		String name_list = name_string;
		String original_name = null;
		String col_seq = null;
		String dir_name = null;
		HashMap each = null;
		boolean err = false;
		if(name_list == null)
		  name_list = "";
		java.util.StringTokenizer st = new java.util.StringTokenizer(name_list,",");
		if(!name_list.equals(",") && !name_list.equals("") && st.countTokens()>0) 
		{
			each = new HashMap();
			err= false;
			try
			{
			  dir_name = st.nextToken();
			  original_name = st.nextToken();
			  col_seq = st.nextToken();
			}
			catch(Exception execp) 
			{ err = true;}
		}	
		// The folder sits between the storage root and the file name, each joined by the platform
		// separator.
		String storage = properties.getProperty("ATTACHMENT_STORAGE") + File.separator + dir_name + File.separator;			
		File f = null;
		String unique_name = "";
		try
		{
			String actual_name = original_name;
			l.add(col_seq);
			l.add(storage + actual_name);
			l.add(dir_name);
			l.add(original_name);
		}
		catch(Exception e) 
		{ Logger.error(CLASS_ID,"-serve- Exception... ",e); err = true;}
		return l;
	
	}	
  /**
   * Non-numeric text also gives -1, since Long.parseLong throws NumberFormatException for it and
   * for null.
   */
  public long parseL(
   String paramName)
  {
    // parse the StringParameter into a long
    long returnValue = -1;
    try
    {
      returnValue = Long.parseLong(paramName);
    }
    catch (NumberFormatException e)
    {
      // cover the case where no parameter is supplied
      returnValue = -1;
    }
    return returnValue;
  }


/**
 * Same -1 rule as parseL, for int values.
 */
int toInt(String arg1)
{
  int n = -1;
  try {
    n = Integer.parseInt(arg1);
  }
  catch (NumberFormatException nfe) {
  }
  return n;
}

	// tells whether the file lies below the attachment storage folder
	private static boolean isInsideStorage(Properties properties, File file) throws IOException
	{
		// Canonical paths resolve . and .. and symbolic links; the trailing separator keeps a base
		// of /data/store from accepting /data/store2/x.
		String base = new File(properties.getProperty("ATTACHMENT_STORAGE") + File.separator).getCanonicalPath();
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	// rethrows any throwable, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast is erased, so the original object is thrown; T is inferred as RuntimeException
		// at the call site, so callers need no throws clause.
		throw (T) thrown;
	}

}
