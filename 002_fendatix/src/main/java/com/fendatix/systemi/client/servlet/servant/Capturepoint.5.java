package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.agent.MetricRunner;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class Capturepoint extends BaseFormProcessor {
  final static public SimpleDateFormat CAPTURE_INTERNAL_DATE_FORMAT = 
  	new SimpleDateFormat(MetricRunner.CSV_DATE_FORMAT.toPattern(), Locale.US);
  protected static String multiSelectLovDelimiter;
  
  //Build a select object for the flow.
  public static List addSelect(List list, HashMap field, HashMap map, int i, int j, boolean flag,String default_label) {
    //Create a new List object
    List resultList = new ArrayList();
    //disable the field when the list is empty or holds only one row with a null value
    if (!(((list.size()==1) && (((Map) list.get(0)).get("value")==null)) || (list.size()==0)))  
		field.put("disabled","");
	else
		field.put("disabled", "disabled");
	HashMap defaultValue = new HashMap();
	defaultValue.put("value", "");
	defaultValue.put("label", default_label);
	resultList.add(defaultValue);
	for (int k = 0; k < list.size(); k++) { //Add each item in the select
    		Map map1 = (Map) list.get(k);
    		//if only one (non empty) option, auto select it
    		if((list.size()==1) && map1.get("value") != null) {
    			map1.put("selected", "selected");
    			putInStorage(j, map, i, flag, (String) map1.get("value"));
          	}
          	resultList.add(map1);
          }
          return resultList;
      }

      //Build a attach object for the flow.
      public static List addAttach(List list) {
        //Create a new List object
        List resultList = new ArrayList();

        //Add No Attachment default in to attach object.
        Map defaultMap = new HashMap();
        defaultMap.put("value", "*");
        defaultMap.put("label", "---No Attachments---");
        resultList.add(defaultMap);

        //Add each item in the   attach
        if (list != null) {
          for (int i = 0; i < list.size(); i++) {
            resultList.add(list.get(i));
          }
          return resultList;
        }
        else
          return resultList;
      }

      public static void doforattach(HashMap k) {
        List resultList = new ArrayList();

        //Add No Attachment default in to attach object.
        Map defaultMap = new HashMap();
        defaultMap.put("value", "*");
        defaultMap.put("label", "---No Attachments---");
        resultList.add(defaultMap);

        k.put("values_list", resultList);
      }

      public static List put_match_value(List list, String s, String s1, int i, boolean isCaptureChangeForm) {
        //if s1 is not pick-list and s is null
          // return list
        //insert a new object based on s1,s

        List resultList = new ArrayList();
        if (!((s1 == "pick-list") || (s != null)))
          return list;

        if ((list == null) || (list.size() < 1) || (s1 == "text") || (s1 == "area") || (s1 == "hidden")) {
          Map map = new HashMap();
          map.put("value", s);

          resultList.add(map);
          return resultList;
        }
        if (s1 == "view-only")
          return put_match_lov(list, s, i);

        //if found an value with DB value
        boolean flag = false;

        //Add each item in the select
        for (int j = 0; j < list.size(); j++) {
          Map map1 = (Map) list.get(j);
          //make the payload value selected
          if ((s != null) && s.equalsIgnoreCase((String) map1.get("value"))) {
            map1.put("selected", "selected");
            flag = true;
          }
          else
            map1.put("selected", "");
          resultList.add(map1);
        }

        // add the db value to the resultList when no option has the same 'value'
        if ((!isCaptureChangeForm) && ((!flag))) {
          Map map2 = new HashMap();
          map2.put("value", s);
          map2.put("label", s);

          //since no option selected ,it's a new value, so make it selected.
          map2.put("selected", "selected");
          resultList.add(map2);
        }

        return resultList;
      }

      //put date to parameter list
      public static List put_match_date(List list, Date datevalue) {
        List resultList = new ArrayList();

        if (datevalue == null) {
          return list;
        }

        resultList.add(datevalue);

        return resultList;
      }


      public static List put_match_lov(List list, String s, int i) {

        List resultList = new ArrayList();
        String s2 = "";
        String s3 = "";

        Map map = null;

        if (s == null) {
          return null;
        }

        if ((list == null) || (list.size() == 0))
          return null;

        List list1 = null;

        if (i == 5) //multi select LOV
          list1 = getMatchValuesList(s);
        else {
          list1 = new ArrayList(1);
          list1.add(s);
        }

        if ((list1 == null) || (list1.size() <= 0)) {
          s2 = s;

        }
        else {
          for (int j = 0; j < list1.size(); j++) {
            String s4 = (String) list1.get(j);
            String tmp_s3 = "";
            for (int k = 0; k < list.size(); k++) {
              Map map1 = (Map) list.get(k);
              //collect the label of the matching value
              if ((s4 != null) && s4.equals(map1.get("value"))) {
                String currentLabel = (String) map1.get("label");
                s3 = (String) map1.get("value");
                if (!tmp_s3.equals(s3))
                  s2 += currentLabel;
                else
                  s2 = currentLabel;
                tmp_s3 = s3;
                if (j != (list1.size() - 1))
                  s2 += multiSelectLovDelimiter;
              }
            }
          }
        }

        map = new HashMap();
        map.put("label", s2);
        map.put("value", s);
        resultList.add(map);
        return resultList;
      }

      public static List getMatchValuesList(String delimitatedStringValues) {
        if ((delimitatedStringValues == null) || delimitatedStringValues.equals(""))
          return null;
        List returnList = new ArrayList();
        StringTokenizer stringTokenizer = new StringTokenizer(delimitatedStringValues, multiSelectLovDelimiter);
        while (stringTokenizer.hasMoreTokens()) {
          returnList.add(stringTokenizer.nextToken());
        }
        return returnList;
      }

      public List getPushInfoletResult(Connection conn, long infolet_metric_id, long instance_id, long p_process_instance_id,
                                       String dept_name, boolean iseditdatefield,String order_by_str,boolean isrtf) {
       try {
        String query = "";
        final List result = new ArrayList();
        final boolean _isRtfCol=isrtf;
        if(instance_id==-1)
          instance_id=0;

        if(dept_name.indexOf("PROCESS_INSTANCE_ID")!=-1){
          result.add(p_process_instance_id+"");
          return result;
        }

        query = "SELECT " + dept_name + " FROM SI_" + infolet_metric_id + "_V WHERE" +
            ((p_process_instance_id > 0) ? " PROCESS_INSTANCE_ID=" + p_process_instance_id + " AND" : "") +
              " INSTANCE_ID = " + ((instance_id > 0) ? String.valueOf(instance_id) : "(SELECT MAX(INSTANCE_ID) FROM SI_" + infolet_metric_id + "_V " +((p_process_instance_id > 0) ? " WHERE PROCESS_INSTANCE_ID=" + p_process_instance_id : "")  +")")+" order by "+order_by_str;

        Logger.info("Capturepoint", "DB Access for push intolet result:" + query, null);

        SQLHelper.executeQuery(conn, query, new ResultHandler() {
          public void handle(ResultSet rs) throws SQLException {
            ResultSetMetaData rst_meta = rs.getMetaData();
            while (rs.next()) {
              if(!iseditdatefield){
                HashMap map1 = new HashMap();
                String str = "";
                if((rst_meta.getColumnType(1)== java.sql.Types.CLOB)&&(rs.getClob(1)!=null)){
                  str = str +rs.getClob(1).getSubString(1, toInt(str + rs.getClob(1).length()));
                }else{
                  str = rs.getString(1);
                }
              map1.put("value", str);
                if(_isRtfCol) {
                  String tmp_str= rs.getString(2);
                  if(tmp_str==null || tmp_str.length()==0)
                    tmp_str=str;
                  map1.put("value_htm", tmp_str);
                }
              result.add(map1);
              }else{
                Date date = rs.getTimestamp(1);
                result.add(date);
              }
            }
          }
        });
        if(result.size()==0){
          Logger.debug("Capturepoint", "getPushInfoletResult:No result for " + query, null);
        }else{
          Logger.debug("Capturepoint", "getPushInfoletResult:Result size "+result.size()+" for " + query, null);
        }
        return result;
       } catch (Throwable undeclared$) {
         throw rethrow$(undeclared$);
       }
      }


      public List getInheritedInfoletResult( HashMap all_infolets_map
          , String inherit_result_column, boolean iseditdatefield) {
        List bind_value_list = (List) all_infolets_map.get("preload_input_inherit_list");
        List ret_list = new ArrayList();
        for (int m = 0; m < bind_value_list.size(); m++) {
          if(!iseditdatefield){
            String tmpStr = null;
            if ("DATE".equals((String)((Map) bind_value_list.get(m)).get(
              inherit_result_column.toLowerCase() + "_!type"))){
            Date tmpDate=(Date)((Map) bind_value_list.get(m)).get(inherit_result_column.toLowerCase());
            try{
              tmpStr = this.CAPTURE_INTERNAL_DATE_FORMAT.format(tmpDate);
            }catch(Exception e){
            }
            }else{
            tmpStr = (String)((Map) bind_value_list.get(m)).get(inherit_result_column.toLowerCase());
            }
            ret_list.add(tmpStr);
          }else{
            ret_list.add((Date) ((Map) bind_value_list.get(m)).get(inherit_result_column.toLowerCase()));
          }
        }
        return ret_list;
      }

      public static List getQueryListCaps(Connection conn, String query, String[] col_names) {
        try {
         final List result = new ArrayList();
         Logger.info("Capturepoint", "DB Access for generic query:" + query, null);
         SQLHelper.executeQuery(conn, query, new ResultHandler() {
             public void handle(ResultSet rs) throws SQLException {
               ResultSetMetaData rst_meta = rs.getMetaData();
               int col_cnt = rst_meta.getColumnCount();
               String colName = "";
               Map map = null;
               while (rs.next()) {
                 map = new HashMap();
                 for (int i = 0; i < col_cnt; i++) {
                  colName = rst_meta.getColumnName(i + 1);
                  if((rst_meta.getColumnType(i + 1)== java.sql.Types.CLOB)){
                    if(rs.getClob(i + 1)!=null){
                      map.put(colName.toUpperCase(), "" + rs.getClob(i + 1).getSubString(1, toInt(""+ rs.getClob(i + 1).length())));
                      map.put(colName.toUpperCase() + "_!type", "CLOB");
                    }else{
                      map.put(colName.toUpperCase(), null);
                      map.put(colName.toUpperCase() + "_!type", "CLOB");
                    }
                  }else if (rst_meta.getColumnType(i + 1) == java.sql.Types.TIMESTAMP ||
                      rst_meta.getColumnType(i + 1) == java.sql.Types.DATE ||
                      rst_meta.getColumnType(i + 1) == java.sql.Types.TIME) {
                    map.put(colName.toUpperCase(), (java.sql.Timestamp)rs.getTimestamp(i + 1));
                     map.put(colName.toUpperCase() + "_!type", "DATE");
                  }else{
                    map.put(colName.toUpperCase(), rs.getString(i + 1));
                    map.put(colName.toUpperCase() + "_!type", "STRING");
                  }
                 }
                 result.add(map);
               }
             }
          });
        return result;
        } catch (Throwable undeclared$) {
          throw rethrow$(undeclared$);
        }
      }

      public static List getQueryList(Connection conn, String query, String[] col_names) {
       try {
        final List result = new ArrayList();
        Logger.info("Capturepoint", "DB Access for generic query:" + query, null);
        SQLHelper.executeQuery(conn, query, new ResultHandler() {
          public void handle(ResultSet rs) throws SQLException {
            ResultSetMetaData rst_meta = rs.getMetaData();
            int col_cnt = rst_meta.getColumnCount();
            String colName = "";
            Map map = null;
            while (rs.next()) {
              map = new HashMap();
              for (int i = 0; i < col_cnt; i++) {
                colName = rst_meta.getColumnName(i + 1);
                if((rst_meta.getColumnType(i + 1)== java.sql.Types.CLOB)){
                  if(rs.getClob(i + 1)!=null){
                    map.put(colName.toLowerCase(), "" + rs.getClob(i + 1).getSubString(1, toInt(""+ rs.getClob(i + 1).length())));
                    map.put(colName.toLowerCase() + "_!type", "CLOB");
                  }else{
                    map.put(colName.toLowerCase(), null);
                    map.put(colName.toLowerCase() + "_!type", "CLOB");
                  }
                }else if (rst_meta.getColumnType(i + 1) == java.sql.Types.TIMESTAMP ||
                    rst_meta.getColumnType(i + 1) == java.sql.Types.DATE ||
                    rst_meta.getColumnType(i + 1) == java.sql.Types.TIME) {
                  map.put(colName.toLowerCase(), (java.sql.Timestamp)rs.getTimestamp(i + 1));
                   map.put(colName.toLowerCase() + "_!type", "DATE");
                }else{
                  map.put(colName.toLowerCase(), rs.getString(i + 1));
                  map.put(colName.toLowerCase() + "_!type", "STRING");
                }
              }
              result.add(map);
            }
          }
        });
        return result;
       } catch (Throwable undeclared$) {
         throw rethrow$(undeclared$);
       }
      }


      public static void printout(String param_name, List param_list) {
        Logger.debug("Capturepoint", param_name + " = " + param_list, null);
      }

      public static Vector getRtfResultColumns(Connection conn, String url) {
       try {
        final Vector columns = new Vector();
        SQLHelper.executeQuery(conn, "SELECT RESULT_COLUMN_NAME FROM SI_METRIC_COLUMNS WHERE METRIC_ID = " + url + " AND UPPER(RICH_TEXT) = 'Y'", new ResultHandler() {
          public void handle(ResultSet rs) throws SQLException {
            while (rs.next())
              columns.addElement(rs.getString(1).toLowerCase() + "_htm");
          }
        });
        return columns;
       } catch (Throwable undeclared$) {
         throw rethrow$(undeclared$);
       }

      }


      public HashMap getQueryResults(Connection conn, String mid, String did, int execution_mode) {
        HashMap gi_map = new HashMap();
        //create metric info: parameter, stored inputs, default inputs
        //preload_parameter_list	preload_input_filters_list	preload_default_filters_list	preload_input_default_list	preload_input_inherit_list
        List preload_parameter_list = getQueryList(conn,
                                                   "SELECT column_seq, parameter_seq, input_metric_id, input_metric_col_seq, default_input_metric_id, default_input_metric_col_seq FROM SI_METRIC_PARAMETER_INPUTS where METRIC_ID=" +
                                                   mid, new String[] {
                                                   "column_seq", "parameter_seq", "input_metric_id", "input_metric_col_seq",
            "default_input_metric_id", "default_input_metric_col_seq"});
        gi_map.put("preload_parameter_list", preload_parameter_list);
        printout("preload_parameter_list", preload_parameter_list);

        List preload_input_filters_list = getQueryList(conn,
            "select  filter_id,expression,column_seq from  SI_EMS_INPUT_FILTERS where metric_id=" +mid,
            new String[] {
            "column_seq", "filter_id", "expression"});
        gi_map.put("preload_input_filters_list", preload_input_filters_list);
        printout("preload_input_filters_list", preload_input_filters_list);

        List preload_default_filters_list = getQueryList(conn,
            "select  filter_id,expression,column_seq from  SI_EMS_DEFAULT_FILTERS where metric_id=" +mid,
            new String[] {
            "column_seq", "filter_id", "expression"});
        gi_map.put("preload_default_filters_list", preload_default_filters_list);
        printout("preload_default_filters_list", preload_default_filters_list);

        List preload_input_default_list = getQueryList(conn,
                                                    " select 'INPUT_DISPLAY' nam, b.column_sequence, b.input_metric_id, b.display_column_seq, c.metric_run_mode, c.archive_flag, d.result_column_name, d.column_type," +
                                                    "count(decode(e.mandatory_flag,0,'',e.mandatory_flag)) man" +
                                                    " from si_metrics a, si_metric_columns b, si_metrics c, si_metric_columns d, si_metric_filters e" +
                                                    " where a.metric_id = " + mid +
                                                    " and a.metric_id = b.metric_id" +
                                                    " and b.input_metric_id = c.metric_id " +
                                                    " and c.metric_id = d.metric_id" +
                                                    " and b.display_column_seq = d.column_sequence" +
                                                    " and b.input_metric_id = e.metric_id(+)" +
                                                    " group by 'INPUT_DISPLAY', b.column_sequence, b.input_metric_id, b.display_column_seq, c.metric_run_mode,c.archive_flag, d.result_column_name, d.column_type" +
                                                    " union" +
                                                    " select 'INPUT_STORED' nam, b.column_sequence, b.input_metric_id, b.stored_column_seq, c.metric_run_mode,c.archive_flag, d.result_column_name, d.column_type,"+
                                                    "        count(decode(e.mandatory_flag,0,'',e.mandatory_flag)) man" +
                                                    " from si_metrics a, si_metric_columns b, si_metrics c, si_metric_columns d, si_metric_filters e" +
                                                    " where a.metric_id = " + mid +
                                                    " and a.metric_id = b.metric_id" +
                                                    " and b.input_metric_id = c.metric_id " +
                                                    " and c.metric_id = d.metric_id" +
                                                    " and b.stored_column_seq = d.column_sequence" +
                                                    " and b.input_metric_id = e.metric_id(+)" +
                                                    " group by 'INPUT_STORED', b.column_sequence, b.input_metric_id, b.stored_column_seq, c.metric_run_mode,c.archive_flag, d.result_column_name, d.column_type" +
                                                    " union" +
                                                    " select 'DEFAULT' nam, b.column_sequence, b.default_metric_id, b.default_column_seq, c.metric_run_mode,c.archive_flag, d.result_column_name, d.column_type,"+
                                                    "        count(decode(e.mandatory_flag,0,'',e.mandatory_flag)) man" +
                                                    " from si_metrics a, si_metric_columns b, si_metrics c, si_metric_columns d, si_metric_filters e" +
                                                    " where a.metric_id =" + mid +
                                                    " and a.metric_id = b.metric_id" +
                                                    " and b.default_metric_id = c.metric_id " +
                                                    " and c.metric_id = d.metric_id" +
                                                    " and b.default_column_seq = d.column_sequence" +
                                                    " and b.default_metric_id = e.metric_id(+)" +
                                                    " group by 'DEFAULT', b.column_sequence, b.default_metric_id, b.default_column_seq, c.metric_run_mode,c.archive_flag, d.result_column_name, d.column_type",
                                                    new String[] {
            "nam", "column_sequence", "input_metric_id", "display_column_seq", "metric_run_mode"
            , "archive_flag", "result_column_name", "column_type","man"
        });
        gi_map.put("preload_input_default_list", preload_input_default_list);
        printout("preload_input_default_list", preload_input_default_list);

        //create inherited input and default values
        //preload_input_inherit_list
        //preload_input_default_list
        String preload_input_inherit_list_sql = null;
        if((2==execution_mode)||(1==execution_mode)){
          //deselct self_inherited.
          preload_input_inherit_list_sql="select result_column_name, column_sequence from si_metric_columns where metric_id="+mid;
        }else{
          preload_input_inherit_list_sql="select result_column_name, column_sequence from si_metric_columns where self_inherited='Y' and metric_id="+mid;
        }
        List preload_input_inherit_list_sql_list = construct_inherit_query(conn,
                                                   getQueryList(conn, preload_input_inherit_list_sql,
                                                                new String[] {
            "result_column_name", "column_sequence"}), mid, did, execution_mode);

        if (preload_input_inherit_list_sql_list.size() != 0) {
          List preload_input_inherit_list = getQueryList(conn,
              (String)preload_input_inherit_list_sql_list.get(0),
              (String[])preload_input_inherit_list_sql_list.get(1));
          gi_map.put("preload_input_inherit_list", preload_input_inherit_list);
          printout("preload_input_inherit_list", preload_input_inherit_list);
        } else {
          List preload_input_inherit_list = new ArrayList();
          gi_map.put("preload_input_inherit_list", preload_input_inherit_list);
          printout("preload_input_inherit_list", preload_input_inherit_list);
        }

        return gi_map;
      }

    }
