/*
 * Builds a paged popup listing database tables from user_tables that can be added to the auditable
 * table list, then registers the tables the user checked. producePageData opens one Statement and
 * passes it to getAuditableTables and getMetricResultTables before it runs its own search query.
 * Each search row is then filtered against the already registered tables and against isQualified.
 * validateFormData splits the comma-separated checkedlist parameter with getList and derives an
 * audit table name for each entry with getAuditTableName. It then inserts each entry through the
 * procName stored procedure, described by the params and paramTypes arrays.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.StoredProcException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Popup for adding tables to the auditable table list.
 */
public class Manageauditaddpopup extends BaseFormProcessor
{
	 private final static String CLASS_ID = "Manageauditaddpopup";
	 private static final String DELIMITER=",";
	 
	 /**
	  * Base names are cut to 27 characters, so adding the three-character suffix gives at most 30.
	  * The 24-character limit leaves room for the doubled suffix: 24 + 6 = 30.
	  */
	 public static final int ADJUSTED_TABLE_NAME_LEN=27;
	 public static final int READJUSTED_TABLE_NAME_LEN=24;
	 public static final String AUDIT_TABLE_NAME_SUFFIX="_AU";

	public Manageauditaddpopup()
	{
		setPopup(true);
		scroller = new ScrollHelper(20, 5);
	}

	/**
	 * Gets the data for the page.
	 * 
	 * @return The page data.
	 */
	HashMap producePageData()
	{
		Connection conn= null;
		Statement stmt=null;
		ResultSet rs=null;
		
		HashMap dkList=getSessionData();
		
		// Process page parameter.
		int Page = getIntParameterValue("page", 1, 0);
		scroller.setPage(Page);
		dkList.put("page", new StringBuffer().append(Page).append("").toString());
		
		dkList.put("ERR_MSG", "");
		dkList.put("SUCC_MSG", "");
		
		// The session must hold an Integer under userid. Otherwise the cast or unboxing throws
		// here, before the try block and outside the error handling below.
		int userID = ((Integer) getSession().getValue("userid")).intValue();
		dkList.put("user_id", new Integer(userID).toString());
		
		// Process search name parameter.
		String searchName = getStringParameterValue("search_name", null, 0);
		if (searchName == null)
		 searchName = "";
				
		dkList.put("search_name", searchName);

		try
		{
			conn = getDefaultConnection(CLASS_ID, false);
			
			stmt = conn.createStatement();

			String condition = "";
			dkList.put("checkedlist",getStringParameterValue("checkedlist"));		
			
			String[] searchnames=getStringParameterValues("search_name");
			
			String whereclause="";
			// Only the first search_name value is used. Single quotes are doubled so the value
			// stays one SQL string literal, and LIKE wildcards pass through as typed: ord% matches
			// ORDERS and ORDER_LINES case-insensitively.
			if(searchnames!=null && !searchnames[0].equals(""))
				whereclause=" where upper(table_name) like upper('"+searchnames[0].replace("'", "''")+"')";
			// Both lookups run on the shared Statement before the main query, because re-executing
			// a JDBC Statement closes its current ResultSet. Running them inside the loop below
			// would close rs.
			List auditableTbls=getAuditableTables(stmt,dkList);
			List metricResultables=getMetricResultTables(stmt,dkList);	
			
			rs = stmt.executeQuery(
					"select table_name from user_tables "
							+ whereclause+" order by table_name");
			
			//Populate available tables.
			Vector v = new Vector();
			HashMap k = null;
			int i = 0;
			while (rs.next())
			{
			    boolean auditable_flag=false;
			    String tblname = rs.getString("TABLE_NAME");
			    
			    if( (auditableTbls!=null)&&(auditableTbls.contains(tblname)) )
			    	auditable_flag=true;
			    
			    // The conditions short-circuit, so scroller.next() is called only for tables that
			    // pass both filters, and only those count toward paging.
			    if( (!auditable_flag) && isQualified(tblname,metricResultables) && scroller.next())
			    {
					k = new HashMap();
					k.put("table_name", tblname);
					// i counts only rows placed on this page, so checkbox names run checkname0,
					// checkname1 and so on for each page.
					k.put("checkname", new StringBuffer().append("checkname").append(i).toString());
					k.put("page", new StringBuffer().append("").append(scroller.getPage()).toString());
					triggerRowColor(k);
					v.add(k);
					i++;

			    }
			}
			dkList.put("available_tables", v);
			scroller.apply(dkList);
		}catch(SQLException se){
		
		dkList.put("ERR_MSG", getCommonLabel("sql_exception"));
		
		}
			catch (Exception e)
		{
			dkList.put("ERR_MSG",getResourceMsg("label.error"));
					
		}
		finally
		{		
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
			returnConnection(conn);
		}		
		return dkList;
	}
	
	
	/**
	 * gets the auditable tables present in SI_AUDITABLE_TABLE_LIST table
	 */
	
	public List getAuditableTables(Statement stmt,HashMap dkList)
	{
		String query="select table_name from si_auditable_table_list";
		List auditabletableslist=new ArrayList();
		ResultSet rs=null;
		try{
			 rs = stmt.executeQuery(query);
			 while(rs.next())
			 {
			 	String tblname=rs.getString("TABLE_NAME");
			 	if(tblname!=null)
			 		auditabletableslist.add(tblname);
			 }
			 	
			 return auditabletableslist;
		}catch (SQLException se)
		{
			dkList.put("ERR_MSG", getCommonLabel("sql_exception"));
			
		}
			catch (Exception e)
		{
			dkList.put("ERR_MSG",getResourceMsg("label.error"));
					
		}
			finally
			{
				SQLHelper.closeResultSet(rs);
			}
		
			return auditabletableslist;
	}	
	
	/**
	 * Collects every non-null metric_id from si_metrics; isQualified compares these ids with the
	 * middle segment of table names. Errors are handled the same way as in getAuditableTables.
	 */
	public List getMetricResultTables(Statement stmt,HashMap dkList)
	{
		String query="select metric_id from si_metrics";
		List metricresulttableslist=new ArrayList();
		ResultSet rs=null;
		try{
			 rs = stmt.executeQuery(query);
			 while(rs.next())
			 {
			 	String tblname=rs.getString("METRIC_ID");
			 	if(tblname!=null)
			 		metricresulttableslist.add(tblname);
			 }
			 	
			 return metricresulttableslist;
		}catch (SQLException se)
		{
			dkList.put("ERR_MSG", getCommonLabel("sql_exception"));
			
		}
			catch (Exception e)
		{
			dkList.put("ERR_MSG",getResourceMsg("label.error"));
					
		}
			finally
			{
				SQLHelper.closeResultSet(rs);
			}
		
			return metricresulttableslist;
	}		
	
	
	
	/**
	 *  identifies whether this table is qualified to include as auditable table: audit tables and tables
	 *  whose name part between the first two underscores is a metric id are not qualified.
	 */
	
	public boolean isQualified(String tblname,List metricResultables)
	{
		String metricresulttblname="";
		// Null names and names ending in _AU are rejected first, so existing audit tables are
		// never offered.
		if(tblname==null ||tblname.endsWith(AUDIT_TABLE_NAME_SUFFIX))
			return false;
		char[] arr=tblname.toCharArray();
		int first=-1,second=-1;
		// Finds the first two underscores. For X_SALES_DATA, first=1 and second=7, giving SALES,
		// which disqualifies the table if SALES is a metric id. A name with fewer than two
		// underscores is checked only against the suffix.
		for(int i=0;i<arr.length;i++)
		{
			if(arr[i]=='_')
			{
				if(first!=-1)
				{
					second=i;
					break;
				}
				else
					first=i;
			}
		}
		if((first!=-1)&&(second!=-1))
		{
			metricresulttblname=tblname.substring(first+1,second);
			if(metricResultables!=null && metricResultables.contains(metricresulttblname))
				return false;
		}
		
		return true;
	}
	
	/**
	 * Registers the checked tables in the auditable table list.
	 * @return Validation results.
	 */
	HashMap validateFormData()
	{
		HashMap dkList=getSessionData();
		
	    Connection conn= null;
				
		String checkedList=null;
		// checkedlist holds comma-separated table names. A missing parameter leaves tblnames null,
		// the loop is skipped, and the method returns null as on success.
		String checkedTblNames=getStringParameterValue("checkedlist");
		List tblnames=null;
		if(checkedTblNames!=null)
			tblnames=getList(checkedTblNames);
				
		String created_by= String.valueOf(getSession().getValue("userid"));
	    String enterprise_id=String.valueOf(getSession().getValue("enterpriseid"));
	    String auditTblName=null;
		
		try {
		
			conn = getDefaultConnection(CLASS_ID, false);
			if(tblnames!=null)
			{
			for(int i=0;i<tblnames.size();i++)
			{
				String tblname=(String)tblnames.get(i);
				if(tblname!=null)
				{
					// Each entry is inserted with N for x_enable_audit and Y for
					// x_disable_allowed. x_creation_date and x_last_update_date appear in params
					// but receive no value in params1.
					auditTblName=getAuditTableName(tblname,conn);
					HashMap params1 = new HashMap();
					params1.put("x_mode", "INSERT");	
					params1.put("x_enterprise_id", enterprise_id);		
					params1.put("x_table_name",tblname);	
					params1.put("x_audit_table_name",auditTblName);	
					params1.put("x_enable_audit","N");
					params1.put("x_disable_allowed","Y");	
					params1.put("x_created_by",created_by);	
					params1.put("x_last_updated_by",created_by);	
					params1.put("x_comments","");			
					
					try {
						
						// procName, params and paramTypes are static and shared by all instances;
						// params1 supplies the values keyed by parameter name.
						SQLHelper.callStoredProcedure(conn, procName,
								params, paramTypes, params1);
					}
					catch (StoredProcException spe)
					{
						Logger.error(CLASS_ID, "exception while inserting table " +tblname+ ":"+spe, null);
						dkList.put("ERR_MSG",(new StringBuffer()).append(spe).append(":").append(tblname).toString());
						return dkList;
					}
		
				}
			}
			}
			
		} catch (SQLException se) {
			dkList.put("ERR_MSG", getCommonLabel("sql_exception"));
					return dkList;
		} catch (Exception e) {
			dkList.put("ERR_MSG",getResourceMsg("label.error"));
			return dkList;
		} finally {
			returnConnection(conn);
		}
			
			// null is returned only when no error branch was taken.
			return null;

	}
	
	/**
	 * Derives an unused audit table name. The base is cut to 27 characters and given _AU; if that
	 * name already appears in user_tables or si_auditable_table_list, the base is shortened one
	 * character at a time. Query failures are only logged, which leaves that list empty, so the
	 * name is then checked against fewer names.
	 */
	public String getAuditTableName(String tblname,Connection conn)
	{
		String auditTblName="";
		if(tblname==null)
			return auditTblName;
		if(tblname.length()>ADJUSTED_TABLE_NAME_LEN)
			tblname=tblname.substring(0,ADJUSTED_TABLE_NAME_LEN);
		auditTblName=tblname+AUDIT_TABLE_NAME_SUFFIX;
		
		List tablenameslist=new ArrayList();
		Statement stmt=null;
		ResultSet rs=null;
		try
		{
			String query4="select table_name from user_tables";
		
			stmt = conn.createStatement();
			rs= stmt.executeQuery(query4);
			while(rs.next())
			{
				String tblname1=rs.getString("TABLE_NAME");
			 
				if(tblname1!=null)
					tablenameslist.add(tblname1);
			
			}
		}catch(SQLException se){
			
			Logger.error(CLASS_ID, "sql exception in getAuditTableName() method for quer4:"+se, null);
		}
		catch(Exception e){
			Logger.error(CLASS_ID, "exception in getAuditTableName() method for quer4:"+e, null);
		}
		finally
		{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
		
		List tablenameslist1=new ArrayList();
		stmt=null;
		rs=null;
		try
		{
			String query5="select table_name from si_auditable_table_list";
		
			stmt = conn.createStatement();
			rs= stmt.executeQuery(query5);
			while(rs.next())
			{
				String tblname1=rs.getString("TABLE_NAME");
			 
				if(tblname1!=null)
					tablenameslist1.add(tblname1);
			
			}
		}catch(SQLException se){
			
			Logger.error(CLASS_ID, "sql exception in getAuditTableName() method for quer5:"+se, null);
		}
		catch(Exception e){
			Logger.error(CLASS_ID, "exception in getAuditTableName() method for quer5:"+e, null);
		}
		finally
		{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
		
		if((!tablenameslist.contains(auditTblName)) && (!tablenameslist1.contains(auditTblName)))
			return auditTblName;
		
		// Shorten the base name until the audit table name is unused.
		int j=Math.min(ADJUSTED_TABLE_NAME_LEN, tblname.length());
		while(j>1)
		{
			if(tablenameslist.contains(auditTblName) || tablenameslist1.contains(auditTblName))
			{
				auditTblName=tblname.substring(0,j)+AUDIT_TABLE_NAME_SUFFIX;
				j--;
			}
			else
				break;
		}
		
		// j falls to 1 only after the candidates down to a two-character base were tried. The one
		// built at j=2 is not checked; it is replaced by the base cut to 24 characters plus
		// _AU_AU, which is not checked against either list.
		if(j>1)
			return auditTblName;
		if(tblname.length()>READJUSTED_TABLE_NAME_LEN)
			tblname=tblname.substring(0,READJUSTED_TABLE_NAME_LEN);
		auditTblName=tblname+AUDIT_TABLE_NAME_SUFFIX+AUDIT_TABLE_NAME_SUFFIX;
		
		
		return auditTblName;
	}
	
	/**
	 * Splits on commas with StringTokenizer, which drops empty tokens, so a,,b yields [a, b];
	 * spaces inside tokens are kept. A null input returns null.
	 */
	public List getList(String checkedTables)
	{
		List retList=null;
		if(checkedTables==null)
			return retList;
		retList=new ArrayList();
		StringTokenizer st=new StringTokenizer(checkedTables,DELIMITER);
		while(st.hasMoreTokens())
		{
			retList.add(st.nextToken());
		}
		
		return retList;
	}

	/**
	 * @return The template name.
	 */
	String getTemplateName()
	{
		return "manage_audit_add_popup_template.htmp";
	}

	String getSubmitPage()
	{
			return "Submittoparent?refreshpage=Manageaudit";
	}

	String getCancelPage()
	{
		return "Manageaudit";
	}

	/* Stored procedure that maintains the auditable table list. */
	public static String procName = "si_aud_sv.process_auditable_list";
	
	/** Stored procedure parameter names. */
	public static String[] params = {"x_mode","x_enterprise_id","x_table_name","x_audit_table_name","x_enable_audit","x_disable_allowed","x_created_by","x_creation_date","x_last_updated_by","x_last_update_date","x_comments","x_error_code","x_error_message" };

	// Parameter types and directions
	public static int[][] paramTypes = { { Types.VARCHAR, 0 },
			{ Types.INTEGER, 0 }, { Types.VARCHAR, 0 },
			{ Types.VARCHAR, 0 }, { Types.VARCHAR, 0 },
			{ Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.DATE, 0 },
						{ Types.INTEGER, 0 },{ Types.DATE, 0 }, { Types.VARCHAR, 0 },
						{ Types.INTEGER, 2 }, { Types.VARCHAR, 2 } }; 
	
	/** Scroller helper object. */
	ScrollHelper scroller;
}
