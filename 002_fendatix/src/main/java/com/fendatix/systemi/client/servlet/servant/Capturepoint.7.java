package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.server.agent.MetricRunner;
import com.fendatix.systemi.sql.FieldCoder;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.StringDelimiter;
import com.fendatix.util.HttpUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class Capturepoint extends BaseFormProcessor {

    protected DocRepository docRepository;

    public List getFilterExpressions(Connection conn, long parentProcessInstanceId, long metricId, long proNo, int instRecordNo, int popupNo, HashMap flagh, boolean inputDefaultFlag,int multipleNo,boolean isInputField,HashMap storage) {
		List filterIds=getFilterIds(conn,proNo,popupNo,isInputField,storage) ;
		List mandatoryList=(List)storage.get("preload_input_default_list");
		for(int k=0;k<mandatoryList.size();k++){
			if(((String)((Map)mandatoryList.get(k)).get("column_sequence")).equals(popupNo+"") && this.toInt((String)((Map)mandatoryList.get(k)).get("man"))>0){
				filterIds=getmandatoryFilterIds(conn,filterIds,metricId);
				break;
			}
		}
		final List inputFilterExpList = new ArrayList();
		List params=(flagh.get("input_params")!=null)?(List)flagh.get("input_params"):new ArrayList();
		for (int i = 0; i < filterIds.size(); i++) {
			final String filterId=(String)((Map)filterIds.get(i)).get("id");
			final String exp=(String)((Map)filterIds.get(i)).get("exp");
			final int filter_idx = i;
			final List seqs;
			if(check_storage("STORAGE_FILTER__PARAMETERS_"+filterId,storage)){
				seqs=(List)retrieve_storage("STORAGE_FILTER__PARAMETERS_"+filterId,storage);
			}else{
				seqs = getFilterParameterSequence(conn, metricId, filterId);
				push_storage("STORAGE_FILTER__PARAMETERS_"+filterId, seqs, storage);
			}
			if(seqs.size()==0){
			}
			final HashMap[] temp = new HashMap[seqs.size() + 1];
			temp[0] = new HashMap();
			temp[0].put("exp", exp);
			for (int j = 1; j < seqs.size() + 1; j++) {
				final int seq = j;
				final int parseq = this.toInt((String)((Map)seqs.get(j - 1)).get("seq"));
				final String parName=(String)((Map)seqs.get(j - 1)).get("name");
				final String parTy=(String)((Map)seqs.get(j - 1)).get("type");
				temp[j] = new HashMap();
				temp[j].put("name",parName);
				temp[j].put("type",parTy);
				temp[j].put("seq", parseq + "");
				String sqlquer = "SELECT "
						+ " input_metric_id, input_column_seq " + "FROM"
						+ (isInputField? " SI_EMS_INPUT_FILTER_PARAMS ":" SI_EMS_DEFAULT_FILTER_PARAMS ")
						+ " where METRIC_ID=" + proNo
						+ " and   COLUMN_SEQ=" + popupNo
						+ " and   FILTER_ID=" + filterId
						+ " and   PARAMETER_SEQ=" + parseq;
				Logger.info("Capturepoint","DB Access for filter details:" + sqlquer,null);
				SQLHelper.executeQuery(conn, sqlquer, new ResultHandler() {
					public void handle(ResultSet paramRS) throws SQLException {
						long val_proc_iNO = 0;
						int val_res_seq = 0;
						if (paramRS.next()) {
							val_proc_iNO = paramRS.getLong(1);
							val_res_seq = paramRS.getInt(2);
							boolean flag = false;// false: the value comes from a column of this same metric
							if (!(val_proc_iNO == proNo && val_res_seq != 0)) {
								flag = true;
							}
							if (flag) {
								if(val_res_seq!=0){
									temp[seq].put("value",convertIFdate(getParamValue(conn,
										parentProcessInstanceId, val_proc_iNO, val_res_seq)));
								}else{
									String p="";
									p=parentProcessInstanceId+"";
									temp[seq].put("value",p);
								}
							} else {
								flagh.put("flagdependency","DEPENDENCY");
								String store = null;
								if(val_res_seq== popupNo){
									String column_Name=getResultcolumn(conn,proNo,popupNo);
									List L=getInheritedInfoletResult(storage,column_Name,false);
									if(L!=null &&L.size()>0){
										store=(String)L.get(0);
									}

								}else{
									try {
										String type = (String) storage.get("storage_TYPE"+val_res_seq);
										if("MULTIROW".equals(type)){
											store = (String) storage.get("storage_"+val_res_seq+"_ROW_"+multipleNo);
										}else if("NON_MULTIROW".equals(type)){
											store = (String) storage.get("storage_"+val_res_seq);
										}else if(type==null){
											store = null; //lenient in case storage_TYPE is not explicitly present
										}

									} catch (Exception L) {
										store = null;
									}

								}
								Logger.debug("Capturepoint",
										"GETTING STORE: for" + val_res_seq
													+ " and values=" + store,null
													);
								if(val_res_seq!=0)
									temp[seq].put("value", convertIFdate(store));
								else
									temp[seq].put("value", parentProcessInstanceId + "");

								if (val_res_seq != popupNo)
									flagh.put("flagdef","DEF");

								 if(isInputField && multipleNo==1){
								 HashMap par=new HashMap();
								 par.put("par_seq",""+(1000*(filter_idx+1)+parseq));
								 par.put("index",instRecordNo+"");
								 par.put("col_seq",val_res_seq+"");
								 par.put("source_id",metricId+"");
								 params.add(par);
								 }
							}

						}
					}
				});

			}
			inputFilterExpList.add(temp);
		}
		flagh.put("input_params",params);
		return inputFilterExpList;
	}

	String convertIFdate(String date){
		String ret=date;
		if(date==null){
			return null;
		}
		try{
			synchronized(FieldCoder.DATEDEFORMAT){
				Date m=MetricRunner.CSV_DATE_FORMAT.parse(date);
				if(m!=null){
					ret=FieldCoder.DATEDEFORMAT.format(m);
				}
			}
		}catch(Exception e){

		}
		return ret;
	}

	public static List getFilterIds(Connection conn,long metric_id,int col_seq,boolean flag,HashMap storage){
		final List gifilter =new ArrayList();
		List inputl=null;
		if(flag)
			inputl = (List)storage.get("preload_input_filters_list");
		else
			inputl = (List)storage.get("preload_default_filters_list");
		for(int i=0;i<inputl.size();i++){
			if(((String)((Map)inputl.get(i)).get("column_seq")).equals(col_seq+"")){
				Map L =new HashMap();
				String filt=(String)((Map)inputl.get(i)).get("filter_id");
				String exp=(String)((Map)inputl.get(i)).get("expression");
				L.put("id",filt);
				L.put("exp",exp);
				gifilter.add(L);
			}
		}
		List ret= gifilter;
		return ret;

	}

    public static List getmandatoryFilterIds(Connection conn,List gifilter,long metric_id) {
        final List I = gifilter;
        String sqlquery = "select  filter_id,expression from si_metric_filters where "
            + "metric_id="
            + metric_id
            + " and mandatory_flag=1";
        Logger.info("Capturepoint","DB Access for mandatory filter ids:" + sqlquery,null);
        SQLHelper.executeQuery(conn, sqlquery, new ResultHandler() {
            public void handle(ResultSet rs) throws SQLException {
                while (rs.next()) {
                	Map L=new HashMap();
                	String filt=rs.getString(1);
                	String exp=rs.getString(2);
                	L.put("id",filt);
                	L.put("exp",exp);
                    I.add(L);
                }
            }
        });
        List ret = I;
        return ret;

    }

	public static List getFilterParameterSequence(Connection conn,long metric_id,final String filter_id) {
		final ArrayList I = new ArrayList();
		String sqlquery = "select  PARAMETER_SEQ ,PARAMETER_NAME, PARAMETER_TYPE from  si_filter_parameters  where "
												+ "filter_id=" + filter_id;
		Logger.info("Capturepoint","DB Access for filter parameter seqs:" + sqlquery,null);
		SQLHelper.executeQuery(conn, sqlquery, new ResultHandler() {
			public void handle(ResultSet rs) throws SQLException {
				while (rs.next()) {
					Map temp=new HashMap();
					String parseq=rs.getString(1);
					String parName=rs.getString(2);
					String parTy=rs.getString(3);
					temp.put("seq",parseq);
					temp.put("name",parName);
					temp.put("type",parTy);
					I.add(temp);
				}
			}
		});
		return I;
	}

	public static List getParameterSequence(Connection conn, long metric_id) {
		final ArrayList I = new ArrayList();
		String sqlquery = "SELECT sequence_number from si_metric_parameters_v where PARAMETER_MODE in('1','3') and metric_ID="
				+ metric_id;

		Logger.info("Capturepoint","DB Access for parameter seqs:" + sqlquery,null);
		SQLHelper.executeQuery(conn, sqlquery, new ResultHandler() {
			public void handle(ResultSet rs) throws SQLException {
				while (rs.next()) {
					I.add(rs.getString(1));
				}
			}
		});
		return I;
	}

	public static String getParamValue(Connection conn, long process_instance_id, long metric_id, int popupNo) {
		final List temp =new ArrayList();
		String result = null;
		String colVal = getParamResultName(conn, process_instance_id,
				metric_id, popupNo);
		String sql = "SELECT " + colVal+" FROM SI_"+metric_id+ "_V"+ " WHERE "
			+"PROCESS_INSTANCE_ID="+process_instance_id+" AND INSTANCE_ID = (SELECT MAX(INSTANCE_ID) FROM SI_"+metric_id+ "_V "
			+"WHERE PROCESS_INSTANCE_ID="+process_instance_id+")";
		Logger.info("Capturepoint","DB Access for parameter value:" + sql,null);

		SQLHelper.executeQuery(conn, sql, new ResultHandler() {

			public void handle(ResultSet rs) throws SQLException {
				ResultSetMetaData rmd=rs.getMetaData();
				while (rs.next()) {
					String param_val=null;
					if(rmd.getColumnType(1)==2005 && rs.getClob(1)!=null)
						param_val=""+rs.getClob(1).getSubString(1,toInt(""+rs.getClob(1).length()));
					else
						param_val=rs.getString(1);
					temp.add(param_val);
				}
			}
		});
		if (temp.size() == 0) {
			// no value found: result stays null
		} else
			result = (String) temp.get(0);
		return result;

	}

	public static String getParamResultName(Connection conn,
			long process_number, long metric_id, int popupNo) {
		final List L =new ArrayList();
		String pat=null;
		if(popupNo==0){
			return "PROCESS_INSTANCE_ID";
		}
		String sql = "SELECT RESULT_COLUMN_NAME FROM SI_METRIC_COLUMNS WHERE METRIC_ID = "
				+ metric_id
				+ " AND COLUMN_SEQUENCE="
				+ popupNo;
		Logger.info("Capturepoint","DB Access for parameter result name:" + sql,null);
		SQLHelper.executeQuery(conn, sql, new ResultHandler() {
			public void handle(ResultSet rs) throws SQLException {
				while (rs.next()) {
					L.add(rs.getString(1));
				}
			}
		});
		if (L.size() != 0)
			pat = (String) L.get(0);
		return pat;
	}

    public void put_in_attachment(Connection conn, final HashMap attachmentHash, long parentProcessInstanceId, int popupNo, int multipleNo, long processInstanceNo, boolean inside_attach_flag, boolean display_attachments_for_all_processes) {
		String sqlst = "SELECT RESULT_COLUMN_NAME FROM SI_METRIC_COLUMNS WHERE METRIC_ID = "
			+ parentProcessInstanceId
			+ " AND COLUMN_SEQUENCE="+ popupNo;
		Logger.info("Capturepoint","DB Access for attachment res col:" + sqlst,null);
		SQLHelper.executeQuery(conn, sqlst, new ResultHandler() {
			public void handle(ResultSet rs) throws SQLException{
				while (rs.next()) {
					attachmentHash.put("result_column", rs.getString(1));
					attachmentHash.put("source_id", parentProcessInstanceId+"");
				}
			}
		});
		String temp_att_seq_no_str = "AND instance_rec_num=" + multipleNo;
		if(!inside_attach_flag)
			temp_att_seq_no_str = "AND instance_rec_num in ('1','0')";
		String temp_str = "";
		if(processInstanceNo > 0)
			temp_str = " WHERE PROCESS_INSTANCE_ID="+processInstanceNo;
		String temp_view="_V";
		if(display_attachments_for_all_processes)
			temp_view="_ts";
		String sqlst1 = "SELECT "+ (String) attachmentHash.get("result_column")+ ", INSTANCE_ID FROM SI_" +  parentProcessInstanceId + temp_view
		                +" where INSTANCE_ID=(SELECT MAX(INSTANCE_ID) FROM SI_"+parentProcessInstanceId+ temp_view + temp_str + ") "+ temp_att_seq_no_str ;
		Logger.info("Capturepoint","DB Access for attachment details:" + sqlst1,null);
		SQLHelper.executeQuery(conn, sqlst1, new ResultHandler() {
			public void handle(ResultSet rs) throws SQLException	{
				if (rs.next()) {
					attachmentHash.put("name_string", rs.getString(1));
					attachmentHash.put("instance_id", rs.getString(2));
				}
			}
		});
		String name_string = (String) attachmentHash.get("name_string");
		String instance_id = (String) attachmentHash.get("instance_id");
		String file_id = null;
		String actual_file_name = null;
		String original_file_name = null;
		boolean fileNotFound = false;
		if(name_string == null) name_string = "";
		boolean old_flag = false;
		if(name_string.indexOf("#ms_attach_delimiter#") == -1) old_flag = true;
		if(old_flag){// legacy comma-separated format
			StringTokenizer st = new StringTokenizer(name_string,",");
			if(!name_string.equals(",") && !name_string.equals("") && st.countTokens() > 0){
				try {
					file_id = st.nextToken();
				    actual_file_name = st.nextToken();
				    original_file_name = st.nextToken();
				} catch (Exception e) {
					fileNotFound = true;
				}
			}
		}else {
			StringDelimiter st = new StringDelimiter(name_string,"#ms_attach_delimiter#");
			if(!name_string.equals(",") && !name_string.equals("") && st.countTokens() > 0){
				try {
					original_file_name = st.nextToken();
					actual_file_name = st.nextToken();
				} catch (Exception e) {
					fileNotFound = true;
				}
			}
		}

		attachmentHash.put(".value", HttpUtils.htmlDecode(original_file_name));
		attachmentHash.put("instance_id", instance_id);
		attachmentHash.put("column_seq", popupNo +"");
		attachmentHash.put(".db_value", "" + HttpUtils.urlEncode(name_string));
		attachmentHash.put("multirow_sequence", multipleNo +"");
		attachmentHash.put(".attach_string", name_string);
		attachmentHash.put(".filevalue", HttpUtils.urlEncode(original_file_name));
		if(actual_file_name != null){// to check if the file exists in doc repository
			if (!old_flag){
				if (!docRepository.exists(actual_file_name)) fileNotFound = true;
			} else {
				long pi =  parseL(file_id);
				if(!docRepository.exists(pi + File.separator + actual_file_name)) fileNotFound = true;
			}
		} else fileNotFound = true;

		if(fileNotFound) Logger.error("Capturepoint","Attachment file "+ original_file_name +" was not found. DB column had this value:" + name_string,null);
		String attach_flag = "";
		if(!fileNotFound) attach_flag = "";
		else attach_flag = "\"javascript:alert('File was not found on the server')\" ";
		attachmentHash.put(".attach_flag", attach_flag);
    }

}
