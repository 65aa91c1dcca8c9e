package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.servlet.Substitutor;
import com.fendatix.systemi.server.agent.MetricRunner;
import com.fendatix.systemi.sql.FieldCoder;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundData;
import com.fendatix.systemi.util.SystemThread;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpSession;

public class Capturepoint extends BaseFormProcessor
{
	protected String N_MULTIROW_SORT_COLUMN = "instance_rec_num";

	// Orders entries by the length of their key, shortest first
	protected static class Entry implements Comparable {
			Object key, value;
			public Entry(Object k, Object v) {
				key = k; value = v;
			}
			public Object getKey() { return key; }
			public Object getValue() { return value; }
			public int compareTo(Object anEntry) {
				return key.toString().length() - ((Entry)anEntry).getKey().toString().length();
			}
	}

	public static final SimpleDateFormat CAPTURE_INTERNAL_DATE_FORMAT = new SimpleDateFormat(MetricRunner.CSV_DATE_FORMAT.toPattern(), Locale.US);
	public static final SimpleDateFormat FILTER_DATE_FORMAT = new SimpleDateFormat("MMM-dd-yyyy", Locale.US);

	protected static DateFormat dateFormat;

	public List construct_inherit_query(Connection connection, List paramsList, String columnName, String processinstanceid, int isInstance){
		Vector rtfResultColums = null;
		int instanceid = 0;
		String queryVar = "Select ";
		String sep = "" ;
		List retList  = new ArrayList();
		if (paramsList.size()==0){
			return retList ;
		}

		rtfResultColums = getRtfResultColumns(connection, columnName);
		String[] queryColumns = new String[paramsList.size() + (((rtfResultColums != null) && (rtfResultColums.size() > 0)) ? rtfResultColums.size() : 0)];
		for(int i = 0 ; i < paramsList.size() ; i++){
			String col_seq = (String)((Map)paramsList.get(i)).get("column_sequence");
			String result_column = (String)((Map)paramsList.get(i)).get("result_column_name");
			queryVar = queryVar+sep+result_column;
			queryColumns[i] = result_column;
			sep = ",";
		}

		if ((rtfResultColums != null) && (rtfResultColums.size() > 0)) {
			for (int j = 0; j < rtfResultColums.size(); j++) {
				String rtfResultColum = rtfResultColums.elementAt(j).toString();
				queryVar = queryVar + sep + rtfResultColum;
				queryColumns[(paramsList.size() + j)] = rtfResultColum;
				sep = ",";
			}

		}

		long lProcessInstanceId = parseL(processinstanceid);
		String V = "_v";
		if (isInstance == 1) {
			V = "_ts";
		}


		String query = queryVar + " from si_" + columnName + V + " WHERE" + ((lProcessInstanceId > 0L) ? new StringBuffer().append(" PROCESS_INSTANCE_ID=").append(lProcessInstanceId).append(" AND").toString() : "") + " INSTANCE_ID = " +

		((instanceid > 0) ? String.valueOf(instanceid) : new StringBuffer().append("(SELECT MAX(INSTANCE_ID) FROM SI_").append(columnName).append(V).append(((lProcessInstanceId > 0L) ? new StringBuffer().append(" WHERE PROCESS_INSTANCE_ID=").append(lProcessInstanceId).toString() : "")).append(")").toString());

		query = query + " order by " + N_MULTIROW_SORT_COLUMN;
		Logger.debug("Capturepoint", new StringBuffer().append("Inherit query :").append(query).toString(), null);
		retList.add(query);
		retList.add(queryColumns);
		return retList ;

		}
             public List getInfoletResult(Connection pcc, long columnSeq, List filterPropList, long instanceId, long lProcessInstanceId, String value_column, String label_column, boolean isDCLEV_VALUE, int capturePointIndex, String lineNum, boolean isClrFilters, HashMap mandatory_hashmap, boolean useStorage, String sortColumn, boolean isCpp, int rowIndex, String whereForCpp_WithDim, boolean ignoreInstance) {
		List columnList = new ArrayList();
		List alist = null;
		if (instanceId == -1L) instanceId = 0L;
		String keys = value_column.toString()+","+label_column.toString();
		String filterClause = getFilterClause(filterPropList,getSession(), ((Dispatcher)this.servlet).getController().getPrivateProperties(),pcc, (HashMap)mandatory_hashmap.get("STORAGE_MANDATORY_HASHMAP"));
		  if(keys.indexOf("PROCESS_INSTANCE_ID")!=-1){
	        	Map m = new HashMap();
	        	m.put("value",""+lProcessInstanceId);
	        	m.put("label",""+lProcessInstanceId);
	        	columnList.add(m);
	        	return columnList;
	        }
		String sql = "SELECT * FROM SI_"+columnSeq+"_V WHERE"+((lProcessInstanceId > 0L && !ignoreInstance)?(" PROCESS_INSTANCE_ID="+lProcessInstanceId+" AND"):"")+" INSTANCE_ID = "+	((instanceId>0 && !ignoreInstance) ? String.valueOf(instanceId):("(SELECT MAX(INSTANCE_ID) FROM SI_"+columnSeq+"_V "+(((lProcessInstanceId>0 && !ignoreInstance))?(" WHERE PROCESS_INSTANCE_ID="+lProcessInstanceId):(""))+")"))+filterClause+ whereForCpp_WithDim+" order by "+sortColumn;
		String key = sql;
		boolean hasStorage = false;
		if (useStorage && check_storage(new StringBuffer().append("STORAGE_INFOLET_RESULTS_").append(key).toString(), mandatory_hashmap)) {
	            	columnList = retrieve_storage(new StringBuffer().append("STORAGE_INFOLET_RESULTS_").append(key).toString(), mandatory_hashmap);
	            	hasStorage = true;
	        	      }
	        	List l = new ArrayList();
	        	if(hasStorage == false){
			alist = getQueryListCaps(pcc, sql, null);
	        	}
	        	else {
	        		alist = columnList;
	        	}
	        	for (int i = 0; i < alist.size(); i++) {
	         	if (!isDCLEV_VALUE) {
                String valtyp = ((String)((Map)alist.get(i)).get(new StringBuffer().append(value_column.toUpperCase()).append("_!type").toString()));
                String labtyp = ((String)((Map)alist.get(i)).get(new StringBuffer().append(label_column.toUpperCase()).append("_!type").toString()));
                Map m = new HashMap();
                Date dt = null;
                String val = null;
                String lab = null;
                if ("DATE".equals(valtyp))
                {
                    dt = (Date)((Map)alist.get(i)).get(value_column.toUpperCase());
                    if (dt != null)
                        val = CAPTURE_INTERNAL_DATE_FORMAT.format(dt);
                } else
                {
                    val = (String)((Map)alist.get(i)).get(value_column.toUpperCase());
                }
                if ("DATE".equals(labtyp))
                {
                    dt = (Date)((Map)alist.get(i)).get(label_column.toUpperCase());
                    if (dt != null)
                        lab = CAPTURE_INTERNAL_DATE_FORMAT.format(dt);
                } else
                {
                    lab = (String)((Map)alist.get(i)).get(label_column.toUpperCase());
                }
                m.put("value", val);
                m.put("label", lab);
                l.add(m);
	         	} else {
       	      	        l.add(((Map)alist.get(i)).get(value_column.toUpperCase()));
	              }
	         }
	 		String sql1 = "SELECT count(*) FROM SI_"+columnSeq+"_V WHERE"+((lProcessInstanceId > 0L && !ignoreInstance)?(" PROCESS_INSTANCE_ID="+lProcessInstanceId+" AND"):"")+" INSTANCE_ID = "+	((instanceId>0 && !ignoreInstance) ? String.valueOf(instanceId):("(SELECT MAX(INSTANCE_ID) FROM SI_"+columnSeq+"_V "+(((lProcessInstanceId>0 && !ignoreInstance))?(" WHERE PROCESS_INSTANCE_ID="+lProcessInstanceId):(""))+")"))+filterClause+" and upper("+value_column+")=";
		   	if(isClrFilters) {
   			getSession().putValue( "QUERY"+lineNum+"_OBJ"+capturePointIndex , sql1);
   			getSession().putValue( "FILTERS"+lineNum+"_OBJ"+capturePointIndex, filterClause );
	            if ((isCpp) && (rowIndex > 0)) {
	            getSession().putValue( "FILTERS"+lineNum+"_OBJ"+capturePointIndex+"_ROW"+(rowIndex - 1), filterClause );
	            }
	        	}
	            if((useStorage==true) && (hasStorage==false)){
	      		push_storage(new StringBuffer().append("STORAGE_INFOLET_RESULTS_").append(key).toString(), alist, mandatory_hashmap);
	            }
	        	if(l.size()==0){
	            	Logger.debug("Capturepoint","getInfoletResult:No result for "+sql,null);
	        	} else {
	        	Logger.debug("Capturepoint","getInfoletResult:Result size "+l.size()+" for "+sql,null);
	        	}
	        	return l;
        	}

	static String getFilterClause(List filterPropList, HttpSession session, Properties props, Connection c, HashMap mandatory_hashmap){
		if (filterPropList != null){
			for (int j = 0;j < filterPropList.size(); j++) {
				Map filterProp[] = (Map[])filterPropList.get(j);
				for( int m=1;m<filterProp.length;m++ ){
					String val = (String)filterProp[m].get("value");
					filterProp[m].put("value",val);
				}
			}
		}

		String clause = "";
		if (filterPropList != null){
			for (int j = 0; j < filterPropList.size(); j++) {
				Map filterProp[] = (Map[])filterPropList.get(j);
		             clause = clause + " AND " + applyToByName((String)filterProp[0].get("exp"),filterProp);
			}
		}
		clause = put_in_mandatory(clause,session, props, c, mandatory_hashmap);
		return clause;
	}

static HashMap get_mandatory_hashmap(HttpSession session, Connection c)
		{
		try {
        int userid = ((Integer)session.getValue("userid")).intValue();
        int enterpririseid =((Integer)session.getValue("enterpriseid")).intValue();
		 HashMap hm = new HashMap();
        String sql = "select profile_value, profile_name from si_profiles a, si_user_profiles b where user_id ="+userid+" and a.enterprise_id="+enterpririseid+" and a.profile_id = b.profile_id";
        Logger.info("Capturepoint", new StringBuffer().append("DB Access for mandatory filters:").append(sql).toString(), null);
        SQLHelper.executeQuery(c,sql,new ResultHandler(){
        public void handle(ResultSet allResultSet) throws SQLException
	       { while(allResultSet.next()){
	                 hm.put(allResultSet.getString(2),allResultSet.getString(1));
	          }
	       }
	 });
 return hm;
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
}

static String put_in_mandatory(String filterClause,HttpSession session,Properties props,  Connection c,  HashMap mandatory_filters)
	{
	        String contextString = filterClause;
	        char contextchars[] = contextString.toCharArray();
	        Locale locale = SystemThread.getInstance().getLocale();
	        contextString = Substitutor.substitute(contextchars, 0, contextchars.length,
	            mandatory_filters, props,
	            locale == null ? null : locale.toString(),
	            SystemThread.getInstance().getTimeZone());
       return contextString;
	}

	public static String applyToByName(String sqlString, Map filterProps[]) {
        Entry map[] = new Entry[filterProps.length - 1];
        for (int j = 0; j < filterProps.length - 1; j++) {
            String key = (String) filterProps[j + 1].get("name");
            map[j] = new Entry(key, filterProps[j + 1]);
        }
        Arrays.sort(map);
		// Longest names are substituted first so a shorter name cannot replace part of a longer one
		for (int j = map.length-1; j >= 0; j--) {
	            Map props = (Map) map[j].getValue();
	            String name = ":" + map[j].getKey();
	            String value = (String) props.get("value");
                int colType = toInt((String) props.get("type"));
                switch (colType)
                {
                 case 1:
                 case 4:
                     if(value == null)
                         value = "NULL";
                      else
                         value = '\''+SQLHelper.stringQuote(value)+'\'';
                     break;

                 case 2:
                    if(value == null || value.length() == 0)
                    value = "NULL";
                    else
                    try
                    {
                           synchronized(FieldCoder.DATEDEFORMAT)
			    {
                        value = FILTER_DATE_FORMAT.format(FieldCoder.DATEDEFORMAT.parse(value));
			    }
                        if(value == null)
                            value = "NULL";
                        else
                            value = '\''+SQLHelper.stringQuote(value)+'\'';
                    }catch(ParseException pe)
                    {
                        Logger.error("Capturepoint", new StringBuffer().append("Cannot convert date '").append(value).append("' using pattern ").append(FieldCoder.DATEDEFORMAT.toPattern()).append(" So trying with CAPTURE_INTERNAL_DATE_FORMAT").toString(), null);
                            try
                            {
			    synchronized(CAPTURE_INTERNAL_DATE_FORMAT)
			    {
                                value = FILTER_DATE_FORMAT.format(CAPTURE_INTERNAL_DATE_FORMAT.parse(value));
			    }
                                if(value == null){
                                    value = "NULL";
                                } else{
                                    value = '\'' + SQLHelper.stringQuote(value)+'\'';
                                }
                            }catch(ParseException pe2)
                            {
                                Logger.error("Capturepoint", new StringBuffer().append("Cannot convert date '").append(value).append("' using pattern ").append(CAPTURE_INTERNAL_DATE_FORMAT.toPattern()).toString(), null);
                                value = "NULL";
                            }
                    }
                    break;

                 default:
                     if(value == null || value.trim().length() == 0)
                         value = "NULL";
                     break;
                 }
                 sqlString = AroundData.substituteAllEntries(sqlString, name, AroundData.replaceATwithATAT(value), false);
		    }
              return sqlString;
	}

	static void put_in_filter_value(List filterPropList,int columnSeq,String value )
{
if (filterPropList != null){
			for (int j = 0;j < filterPropList.size(); j++) {
				Map filterProp[] = (Map[])filterPropList.get(j);
				for( int m=1;m<filterProp.length;m++ ){
				int seq = 1000*(j+1) + toInt((String)filterProp[m].get("seq"));
				if(columnSeq == seq){
					filterProp[m].put("value",value);
				}
			}
		}
	}
}
 static String changeParamValue(String value, String valueType) {
		if (value==null||"".equals(value)) return value;
		  String newvalue="";
        if ("3".equals(valueType)) {
            return value;
        } else if("1".equals(valueType)||"4".equals(valueType)) {
            return value;
        } else if ("2".equals(valueType)) {
            try {
            	synchronized(FieldCoder.DATEDEFORMAT)
        	    {
  				newvalue = dateFormat.format(FieldCoder.DATEDEFORMAT.parse(value));
	            return newvalue ;
        	    }
            } catch (ParseException pe) {
                Logger.error("Capturepoint", "Can not convert date '" + value + "' using pattern " + FieldCoder.DATEDEFORMAT.toPattern(), null);
                return null;
            }
        } else {
            return value;
        }

    }

public String[] getParameters( Connection c, long columnSeq, long sourceId, long processInstanceId, int processStepRunId, int stepCapturePointRunId, HashMap filterMap, boolean isClearFilter, int multiRowNumber, boolean hasLastColumnSeq, HashMap copyProperties)
	{	String[] functionParam = null;
		int paramNum = 0;
		List params = (List)copyProperties.get( "preload_parameter_list" );
		for (int i = 0; i < params.size(); i++) {
		        Map row = (Map) params.get(i);
			String colSeqTmp = ((String)row.get("column_seq"));
			if(colSeqTmp.equals( new StringBuffer().append("").append(stepCapturePointRunId).toString() )) paramNum ++ ;
		}

		filterMap.put("flagdef","NO_DEF");
		filterMap.put("flagh","RUN");
		filterMap.put("flagdependency","NO_DEPENDENCY");

		if (paramNum != 0) functionParam = new String[paramNum];
		else {
			return null;
		}
		List dependList = new ArrayList();
		for (int i = 0; i < params.size(); i++) {
			Map row = (Map) params.get(i);
			String colSeqTmp = ((String)row.get("column_seq"));
			if( colSeqTmp.equals( new StringBuffer().append("").append(stepCapturePointRunId).toString() )){

			String param_seq = (String)row.get("parameter_seq");
			String refmetric_iter_no = (String)row.get("input_metric_id");
			String refmetric_col_seq = (String)row.get("input_metric_col_seq");
			String refmetric_iter_no_def = (String)row.get("default_input_metric_id");
			String refmetric_col_seq_def = (String)row.get("default_input_metric_col_seq");

			String output = null;
			long refmetric_iterno = 0;
			int refmetric_colseq = 0;
			if (hasLastColumnSeq) {
				refmetric_iterno = parseL(refmetric_iter_no);
				refmetric_colseq = toInt(refmetric_col_seq);
			} else {
				refmetric_iterno = parseL(refmetric_iter_no_def);
				refmetric_colseq = toInt(refmetric_col_seq_def);
			}
			boolean isDefOrH = (refmetric_iterno == processInstanceId) && (refmetric_colseq != 0) ? false : true;

			if (isDefOrH) {
				if( refmetric_colseq!= 0) {
					functionParam[toInt(param_seq) - 1] = convertIFdate( getParamValue(c, columnSeq, refmetric_iterno, refmetric_colseq));
				} else {
					functionParam[toInt(param_seq) - 1] = new StringBuffer().append("").append(columnSeq).toString();
				}
			} else {
				filterMap.put( "flagdependency" , "DEPENDENCY");
				if (refmetric_colseq == stepCapturePointRunId) {
					List lastColumnSeq = getInheritedInfoletResult( copyProperties,  getResultcolumn(c,  processInstanceId, stepCapturePointRunId), false );
					if ((lastColumnSeq != null)&& (lastColumnSeq.size() > 0)) {
						output = (String)lastColumnSeq.get(0);
					}
				} else {
					try {
					String storageType = (String)copyProperties.get(new StringBuffer().append("storage_TYPE").append(refmetric_colseq).toString());
					if ("MULTIROW".equals(storageType))
					output = (String)copyProperties.get(new StringBuffer().append("storage_").append(refmetric_colseq).append("_ROW_").append(multiRowNumber).toString());
					else if("NON_MULTIROW".equals(storageType))
					output = (String)copyProperties.get( new StringBuffer().append("storage_").append(refmetric_colseq).toString());
					else if(storageType==null)
					output = null;
					} catch (Exception e) {
						output = null;
					}
				}
				if (refmetric_colseq != 0) {
					functionParam[toInt(param_seq) - 1] = convertIFdate(output);
				} else {
					functionParam[toInt(param_seq) - 1] = new StringBuffer().append("").append(columnSeq).toString();
				}

				if (refmetric_colseq != stepCapturePointRunId) {
					filterMap.put("flagdef" , "DEF");
					if (output == null) filterMap.put("flagh" , "NO_RUN");
				}
				if ((hasLastColumnSeq) && (multiRowNumber == 1)) {
					HashMap dependMap = new HashMap();
					dependMap.put("par_seq", param_seq);
					dependMap.put("index", new StringBuffer().append("").append(processStepRunId).toString());
					dependMap.put("col_seq", new StringBuffer().append("").append(refmetric_colseq).toString());
					dependMap.put("source_id", new StringBuffer().append("").append(sourceId).toString());
					dependList.add(dependMap);
				}
			}
			}
                        }
			filterMap.put("input_params", dependList);
		    return functionParam;
	}

}
