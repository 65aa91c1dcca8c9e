package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.fastform.DataLayer;
import com.fendatix.systemi.client.util.DateUtils;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Vector;

public class Reportsparamdefaultpopup extends BaseFormProcessor
{
	private static final String CLASS_ID = "Reportsparamdefaultpopup";

	public Reportsparamdefaultpopup()
	{
		super();
		setPopup(true);
	}

	/**
	 * This method produces the data to be rendered into the ui.
	 * @return HashMap a hash map
	 */
	HashMap producePageData()
	{
		HashMap map = new HashMap();
		Connection connection = null;
		ResultSet rs =null;

		// Code added for paging
		ScrollHelper sHelper = new ScrollHelper(15, 5);
		sHelper.setPage(req);

		int rowCount=0;
		int rowSeenCount=0;

		String strMaxRow = Controller.getProperties().getProperty("MAX_LOV_ROWS");
		int maxRows=0;

		if (strMaxRow !=null)
		{
			try
			{
				maxRows = Integer.parseInt(strMaxRow);
			}
			catch ( NumberFormatException npe)
			{
				//default maxRows to 10000
				maxRows=10000;
			}

		}
		else
			//default maxRows to 10000
			maxRows=10000;


		map.put("err_alert", "");

		// copy parameters into the hash map
		map.put("PARAMETER_NAME", getStringParameterValue("PARAMETER_NAME"));
		map.put("SOURCE_METRIC_ID", getStringParameterValue("SOURCE_METRIC_ID"));
		map.put("SOURCE_DISPLAY_SEQ", getStringParameterValue("SOURCE_DISPLAY_SEQ"));
		map.put("SOURCE_INSTANCE_ID", getStringParameterValue("SOURCE_INSTANCE_ID"));
		map.put("DEFAULT_VALUE", getStringParameterValue("DEFAULT_VALUE"));
		map.put("STARTING_VALUE", getStringParameterValue("STARTING_VALUE"));
		map.put("INFOLET_INDEX", getStringParameterValue("INFOLET_INDEX", "1", 0 /* use defined value */));
		map.put("FILTER_ID", getStringParameterValue("FILTER_ID"));
		map.put("SOURCE_ARCHIVE_MODE", getStringParameterValue("SOURCE_ARCHIVE_MODE"));

		map.put("METRIC_RUN_MODE", getStringParameterValue("METRIC_RUN_MODE"));

		String strSearch =null;
		String filterString="";

		if ((strSearch =  getStringParameterValue("search_name")) != null)
		{
			map.put("search_name",strSearch);

			filterString =HttpUtils.urlEncode(strSearch);
		}

		StringBuffer customizer=new StringBuffer();

		customizer.append("&search_name=");
		customizer.append(filterString);

		customizer.append("&PARAMETER_NAME=");
		customizer.append(HttpUtils.urlEncode(String.valueOf(getStringParameterValue("PARAMETER_NAME"))));
		customizer.append("&SOURCE_METRIC_ID=");
		customizer.append(HttpUtils.urlEncode(String.valueOf(getStringParameterValue("SOURCE_METRIC_ID"))));
		customizer.append("&SOURCE_DISPLAY_SEQ=");
		customizer.append(HttpUtils.urlEncode(String.valueOf(getStringParameterValue("SOURCE_DISPLAY_SEQ"))));
		customizer.append("&SOURCE_INSTANCE_ID=");
		customizer.append(HttpUtils.urlEncode(String.valueOf(getStringParameterValue("SOURCE_INSTANCE_ID"))));
		customizer.append("&FILTER_ID=");
		customizer.append(HttpUtils.urlEncode(String.valueOf(getStringParameterValue("FILTER_ID"))));
		customizer.append("&METRIC_RUN_MODE=");
		customizer.append(HttpUtils.urlEncode(String.valueOf(getStringParameterValue("METRIC_RUN_MODE"))));
		customizer.append("&SOURCE_ARCHIVE_MODE=");
		customizer.append(HttpUtils.urlEncode(String.valueOf(getStringParameterValue("SOURCE_ARCHIVE_MODE"))));

		Logger.debug(CLASS_ID, "customizer..."+customizer.toString(), null);


		if (getStringParameterValue("INIT_DEFAULT_VALUE") != null)
		{
			Logger.debug(CLASS_ID, "found INIT_DEFAULT_VALUE..."  +
					"INIT_STARTING_VALUE..."   +
					getStringParameterValue("INIT_DEFAULT_VALUE") +"..."+getStringParameterValue("INIT_STARTING_VALUE"), null);
			map.put("INIT_DEFAULT_VALUE", Reportsutils.decodeNonAN(getStringParameterValue("INIT_DEFAULT_VALUE")));
			map.put("STARTING_VALUE", Reportsutils.decodeNonAN(getStringParameterValue("INIT_STARTING_VALUE")));

			Logger.debug(CLASS_ID, "decoded INIT_DEFAULT_VALUE..."  +
					"INIT_STARTING_VALUE..."   +
					getStringParameterValue("INIT_DEFAULT_VALUE") +"..."+getStringParameterValue("INIT_STARTING_VALUE"), null);
		}

		String starting_value = (String)map.get("STARTING_VALUE");

		String paramSelection = "";
		if (getStringParameterValue("paramSel") != null)
			paramSelection = getStringParameterValue("paramSel");

		// label in header
		map.put("page_description", MessageFormat.format(getResource().getString("page_description"), getStringParameterValue("PARAMETER_NAME")));

		// for the drop down list
		String query = "";

		// internal value array
		Vector listVals = new Vector();

		//param type radio, checkbox
		String paramType = "radio";

		try
		{
			// get connection
			connection = getDefaultConnection(CLASS_ID, false /* no transaction */);

			Logger.debug(CLASS_ID, "SOURCE_METRIC_ID..." +getStringParameterValue("SOURCE_METRIC_ID"), null);
			Logger.debug(CLASS_ID, "SOURCE_DISPLAY_SEQ..." +getStringParameterValue("SOURCE_DISPLAY_SEQ"), null);

			final StringBuffer result = new StringBuffer();
			query = "select DROP_DOWN from SI_FILTER_PARAMETERS where FILTER_ID = " +  getLongParameterValue("FILTER_ID", -1L, 0);

			SQLHelper.executeQuery(connection,
					query, new ResultHandler()
							{
						public void handle(ResultSet rs)
						throws SQLException
						{
							if (rs.next())
							{
								result.append(rs.getString(1));
							}
						}
							}

			);

			Logger.debug(CLASS_ID,"...query..." +query, null);

			try
			{
				int dropDown= (new Integer(result.toString().trim())).intValue();
				if (dropDown == 5)
					paramType="checkbox";

			}catch(NumberFormatException nfe2)
			{
				//do nothing, paramType was already initialized to radio
			}

			// add the starting value as the checked choice
			String hidden_value = starting_value;
			if (starting_value != null && starting_value.length() > 0)
			{
				HashMap row = new HashMap();
				row.put("param_type", paramType);
				row.put("param_choice", hidden_value);
				row.put("CHECKED", "CHECKED");
				this.triggerRowColor(row);
				listVals.add(row);
			}

			SimpleDateFormat format = (SimpleDateFormat)DateUtils.DATE_FORMATTER_USER.clone();
			TimeZone timeZone  = getTimeZone();

			if (timeZone == null)
				timeZone = TimeZone.getDefault();

			format.setTimeZone(timeZone);

			String column_value = "";

			String account_id	=
					Reportsgetparampopup.getUserId(this);

			String enterprise_id =
					Reportsgetparampopup.getEnterpriseId(this);

			String mandatoryFilter = ReportsdetailsDB.getMandatoryFilterExpressions(connection,
					getStringParameterValue("SOURCE_METRIC_ID"), account_id, enterprise_id);

			long userId = Long.parseLong(getSession().getValue("userid").toString());


			// filled by getDisplayColumns with the type and name of the display column
			StringBuffer dispColumnType =new  StringBuffer();
			StringBuffer dispColumnName =new StringBuffer();
			//run the query
			rs = getDisplayColumns(connection,
					getLongParameterValue("SOURCE_METRIC_ID", -1L, 0),
					getIntParameterValue("SOURCE_DISPLAY_SEQ", -1, 0),
					getLongParameterValue("SOURCE_INSTANCE_ID", -1L, 0),
					userId, getStringParameterValue("SOURCE_ARCHIVE_MODE"), strSearch,
					dispColumnType, dispColumnName,
					mandatoryFilter,getIntParameterValue("METRIC_RUN_MODE", 1, 0));


			int startRows = listVals.size();
			while (rs.next())
			{
				boolean more = false;

				more = sHelper.next();

				//Added for Paging
				if (more == false)
				{
					// break unless there are already choices and skipped all rows
					if (listVals.size() > startRows)
					{
						int idx = rs.getRow();

						// make sure that was selected is reshown
						rs.last();
						int row_now = rs.getRow();
						// skip until end
						for(int i=idx+1;i<=row_now;i++)
							more = sHelper.next();

						break;
					}
					else
						continue;
				}

				if (++rowCount > maxRows)
				{

					map.put("max_lov_rows_error", MessageFormat.format(getResource().getString("max_lov_rows_error"), new Integer(maxRows)));
					break;

				}

				String columnName=dispColumnName.toString();

				int columnType=-1;
				try
				{
					columnType = Integer.parseInt(dispColumnType.toString());

					// date column
					if (columnType == 2)
					{
						Timestamp columnValue = rs.getTimestamp(columnName);
						// a null date becomes an empty choice
						if (columnValue != null)
							column_value = format.format(columnValue);
						else
							column_value ="";

					}
					else
						column_value = rs.getString(columnName);
				}
				catch (NumberFormatException nfe1 )
				{
					column_value = rs.getString(columnName);
				}


				// the starting value was already added as checked
				if (column_value != null && !column_value.equals(hidden_value))
				{
					HashMap row = new HashMap();
					row.put("param_type", paramType);
					row.put("param_choice", column_value);
					row.put("CHECKED", "");
					this.triggerRowColor(row);
					listVals.add(row);
				}
			}
			// add the list to the map
			map.put("choices_loop", listVals);

			// code for paging
			sHelper.apply(map, customizer.toString());

		}
		catch (ReportsrunException e)
		{
			// record processing errors
			map.put("ERR_MSG", getResourceMsg("NPI_RUN_ERROR"));
		}
		catch (SQLException e)
		{
			Logger.error(CLASS_ID, "-producePageData- SQLException... ", e);

			// record processing errors
			map.put("ERR_MSG", getResourceMsg("ERROR"));
		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "-producePageData- Exception... ", e);

			// record processing errors
			map.put("ERR_MSG", getResourceMsg("ERROR"));
		}
		finally
		{
			SQLHelper.closeAll(rs);
			returnConnection(connection);
		}

		return map;
	}

	/**
	 * This method checks for form validity.
	 * The results from this method are directly added to the data map.
	 * @return HashMap a hashmap from implementations
	 */
	HashMap validateFormData()
	{

		// Rebuild the page data
		return  producePageData();
	}


	/**
	 * Looks up the display column of the metric, stores its type and name in the
	 * given buffers and returns the column values.
	 * @return ResultSet the column values
	 */
	public static ResultSet getDisplayColumns(
			Connection Con,
			long displayMetricId, int displaySeqnce,
			long instanceId, long userId, String pageArchiveMode, String search_val,
			StringBuffer columnType, StringBuffer columnName,
			String mandatoryFilter, int metricRunMode) throws ReportsrunException
	{
		try
		{
			final StringBuffer colName = new StringBuffer();
			final StringBuffer colType = new StringBuffer();
			SQLHelper.executeQuery(Con, "SELECT RESULT_COLUMN_NAME, COLUMN_TYPE "
					+ " FROM SI_METRIC_COLUMNS WHERE METRIC_ID = " + displayMetricId +
					" AND COLUMN_SEQUENCE = " + displaySeqnce,
					new ResultHandler()
			{
				public void handle(ResultSet rs)
				throws SQLException
				{
					while(rs.next())
					{
						colName.append(rs.getString("RESULT_COLUMN_NAME"));
						colType.append(rs.getString("COLUMN_TYPE"));
					}

				}
			});

			columnType.append(colType);
			String colDefName = colName.toString();
			columnName.append(colDefName);

			//get the instance ID clause first
			String instanceIdClause = getInstanceIdClause(pageArchiveMode,displayMetricId, instanceId, metricRunMode);

			// Setup query
			String query =
					"SELECT " + colDefName+
					" FROM " + ("SI_" +displayMetricId + "_V")
					+" WHERE "+ instanceIdClause;

			// never include null results
			query +=" AND "+ colDefName +  " IS NOT NULL ";
			String wildCard="";


			// Handle search if present
			if (search_val!=null && search_val.length() > 0)
			{
				// date column
				if (Integer.parseInt((colType.toString()))==2)
					wildCard =query  +" and upper(TO_CHAR("+colDefName+", '"+"MON-DD-YYYY"+"' )) ";
				else
					wildCard=query +" and upper("+colDefName+") ";

				query =wildCard+" like upper('"+search_val.replace("'", "''")+"') ";
			}

			//Append the filter String for Mandatory filters
			query=query+mandatoryFilter;

			query += " ORDER BY INSTANCE_REC_NUM ASC";

			//Check if the Mode is for metric (Archived) or dashboard
			boolean archived = "M".equals(pageArchiveMode);
			ResultSet rs =null;
			try
			{
				if(archived)
				{
					rs = Reportsgetparampopup.runInfolet(Con, displayMetricId, userId, new Object[0], instanceId, true);
				}
				else
				{
					rs = DataLayer.executeQuery(Con, query);
				}
			}
			catch(SQLException e){
				Logger.error(CLASS_ID, "Error in executing the query ", e);
				throw e;
			}
			return rs;

		}
		catch(Throwable t)
		{
			// pass any exception on unchanged
			throw sneakyThrow(t);
		}
	}

	public static String getInstanceIdClause(String pageArchiveMode, long displayMetricId, long instanceId, int metricRunMode)
	{
		String instanceIdClause = null;

		if ("V".equalsIgnoreCase(pageArchiveMode))
		{
			instanceIdClause = "INSTANCE_REC_NUM > 0 ";
		}
		//Else if it is an instance from an archive definition
		else if ("Y".equals(pageArchiveMode) && metricRunMode != 2)
			instanceIdClause = "INSTANCE_REC_NUM > 0 AND INSTANCE_ID = " + instanceId;
		else //The last valid instance
			instanceIdClause = "INSTANCE_REC_NUM > 0 AND INSTANCE_ID = (SELECT MAX(INSTANCE_ID) FROM SI_" + displayMetricId + "_V) " ;

		return instanceIdClause;

	}

	/**
	 * This method tells whether the page needs a unique id.
	 * @return boolean true or false
	 */
	protected boolean needUniqueId()
	{
		return true;
	}

	/**
	 * This method returns the template name for the page.
	 * @return String the template name as a String
	 */
	String getTemplateName()
	{
		return "myreports_param_default_list_popup.htmp";
	}

	/**
	 * This method returns the submit page name.
	 * @return String the submit page name as a String
	 */
	String getSubmitPage()
	{
		return "";
	}

	/**
	 * This method returns the cancel page name.
	 * @return String the cancel page name as a String
	 */
	String getCancelPage()
	{
		return "";
	}

	/**
	 * Get the page to which we should redirect in case session has expired
	 * @return String the expired page name as a String
	 */
	String getExpiredPage()
	{
		return "Expiredpopup";
	}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

}
