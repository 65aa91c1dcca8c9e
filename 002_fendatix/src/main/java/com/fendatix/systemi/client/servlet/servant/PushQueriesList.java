/*
 * Builds SQL text for a numeric query id by splicing the caller's positional values into fixed
 * templates, and returns it as a string. getQueryString switches on the id, reads the entries of
 * data it needs through toString, and returns the assembled text, or null for an id with no case.
 * The cases that test a column against a value hand the comparison to getValidationClause, which
 * quotes the value and turns a null or empty value into an "is null" test. The only state is the
 * debug object built in the constructor, so calls are independent and may come in any order.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.DebugInter;

/** Contains ALL the SQL used by all infolets.
 *
 */
public class PushQueriesList extends PushObj implements DebugInter{
    /**
     * Label passed to DebugObj to identify this class in debug output.
     */
    private final static String CLASS_ID = "PushQueriesList";

    private DebugObj debug_obj;
    private int debug_mode;

    /**
     * Package-private, so only classes in this package can create it; debug_mode is both kept and
     * handed to the DebugObj.
     */
    PushQueriesList(int debug_mode){
        this.debug_mode = debug_mode;
        debug_obj = new DebugObj(CLASS_ID, "Push Infolet - List of ALL DB Queries used", debug_mode);
    };

    /**get the queries string*/
    public String getQueryString(int query_name,Object[] data) {
        // Starts as null, which is what the default case returns for an unknown query id.
        String query = null;
	// Left unassigned here; each case assigns only the slots it reads, which the compiler accepts
	// because each read follows an assignment in the same case.
	String first;String second;String third;String fourth;String fifth;String sixth;String seventh;String clause;

        // based on the query id, build the actual query
        switch (query_name) {
		case 1:
				// The value is appended unquoted, so data[0] must render as a numeric literal; a
				// null entry throws NullPointerException from toString, and a short array throws
				// ArrayIndexOutOfBoundsException.
				first=data[0].toString();
			query = new StringBuffer().append("SELECT METRIC_NAME, DESCRIPTION, allow_concurrent_update_flag, FORM_NAME, TEMPLATE_NAME, HELP_FILE,DATA_SETUP_FORM, ENTERPRISE_ID "+ "FROM SI_MET_EDIT_V  WHERE METRIC_TYPE = 10 AND METRIC_ID =").append(first).toString();
		        break;
		case 2:
			first=data[0].toString();
			second=data[1].toString();
	        // The order is reversed relative to data: data[1] is the process instance and data[0]
	        // the infolet id.
	        query = new StringBuffer().append("SELECT status, ASSIGNED_TO_USERNAME, ENTERPRISE_ID "+ "FROM si_ems_event_assignments_v  " + "WHERE PROCESS_INSTANCE_ID=").append(second).append(" AND INFOLET_ID=").append(first).toString();
        	break;
	case 3:
			// Cases 3 and 4 return only a sequence expression, not a full statement, and never
			// touch data, so data may be null for these ids.
			query = "SI_PROCESS_INSTANCE_ID_S.NEXTVAL";
			break;
	case 4:
			query = "SI_METRIC_RESULTS_S.NEXTVAL";
			break;
	case 5:
			first=data[0].toString();
			// the user name is quoted in the SQL, so double any single quotes in it
			if(first.indexOf("'") != -1)
				first = EscapeHelper.addChar(first,'\'','\'');
			second=data[1].toString();
	        query = new StringBuffer().append("select * from si_metric_group_users_active_v u, Si_metric_group_details_v m "+
					             "where u.metric_group_id=m.metric_group_id and u.user_name='").append(first).append("'").append(" and m.metric_id=").append(second).toString();
			break;
	case 6:
			first=data[0].toString();
			// Looks up the user groups of the user id in data[0], spliced unquoted.
			query = new StringBuffer().append("select user_group_id from si_user_group_users where user_id=").append(first).toString();
			break;
	case 7:
			first=data[0].toString();
			second=data[1].toString();
			// data[0] is the user id and data[1] the enterprise id, both spliced as numbers.
			query = new StringBuffer().append("select profile_value, profile_name from si_profiles a, si_user_profiles b where user_id =").append(first).
						append(" and a.enterprise_id=").append(second).append(" and a.profile_id = b.profile_id").toString();
			break;
	case 8:
			first=data[0].toString();
			// The union collects the mandatory filters of every metric reached from metric data[0]
			// through either input_metric_id or default_metric_id, with data[0] appended in both
			// halves; union also removes rows repeated across the halves.
			query = new StringBuffer().append("select distinct a.metric_id,a.filter_id,a.expression from si_metric_filters a , si_metric_columns b where"+
				" a.metric_id=b.input_metric_id and b.metric_id=").append(first).append(" and a.mandatory_flag=1").
				append(" union").
				append(" select distinct a.metric_id,a.filter_id,a.expression from").
				append(" si_metric_filters a , si_metric_columns b where a.metric_id=b.default_metric_id").
				append(" and b.metric_id=").append(first).append(" and a.mandatory_flag=1").toString();
			break;		
	case 9:
			first=data[0].toString();
			second=data[1].toString();
			// Each correlated subquery counts rows for the user group in data[1], metric data[0]
			// and the current A.COLUMN_SEQUENCE, so USER_GROUP_HIDDEN or USER_GROUP_NONEDITABLE
			// above zero marks that column for the group.
			query = new StringBuffer().append("SELECT COLUMN_TYPE,INPUT_METRIC_ID,NUMBER_OF_ROWS,EDITABLE,STORED_COLUMN_SEQ,ROW_SIZE,USER_COLUMN_NAME,RESULT_COLUMN_NAME,DISPLAY_COLUMN_SEQ,INPUT_TYPE,COLUMN_SEQUENCE,INPUT_VALUE,FIELD_TYPE,REQUIRED_FLAG,VALIDATE_FLAG,COLUMN_TYPE,SELF_INHERITED,DEFAULT_INPUT_TYPE,DEFAULT_INPUT_VALUE,DEFAULT_METRIC_ID,DEFAULT_COLUMN_SEQ,ORDERING_COLUMN_SEQUENCE,VISIBLE_ROW_SIZE, MULTIROW_FLAG, MULTIROW_GROUP_NAME, "+
					"(select count(*) from SI_COLUMN_HIDDEN_USER_GROUPS where "+
		        		"USER_GROUP_ID = ").append(second).append(" and metric_id=").append(first).append(" and column_sequence=A.COLUMN_SEQUENCE) USER_GROUP_HIDDEN, ").
					append("(select count(*) from SI_COLUMN_NONEDIT_USER_GROUPS where ").
					append("USER_GROUP_ID = ").append(second).append(" and metric_id = ").append(first).
					append(" and column_sequence=A.COLUMN_SEQUENCE) USER_GROUP_NONEDITABLE ").
			append(" FROM SI_METRIC_COLUMNS A").append(" WHERE METRIC_ID =").append(first).append(" ORDER BY COLUMN_SEQUENCE").toString();
			break;
	case 10:
			first=data[0].toString();
			// Three unioned branches tag rows INPUT_DISPLAY, INPUT_STORED or DEFAULT by which link
			// column of si_metric_columns they follow. The (+) outer join keeps linked metrics
			// that have no filters. decode turns a mandatory_flag of 0 into '', which Oracle
			// treats as NULL, so count skips it: flags 1, 0, 1 give man = 2.
			query = new StringBuffer().append(" select 'INPUT_DISPLAY' nam, b.column_sequence, b.input_metric_id, b.display_column_seq, c.metric_run_mode, d.result_column_name,count(decode(e.mandatory_flag,0,'',e.mandatory_flag)) man from si_metrics a, si_metric_columns b, si_metrics c, si_metric_columns d, si_metric_filters e where a.metric_id = ").append(first).append(" and a.metric_id = b.metric_id").append(" and b.input_metric_id = c.metric_id ").append(" and c.metric_id = d.metric_id").append(" and b.display_column_seq = d.column_sequence").append(" and b.input_metric_id = e.metric_id(+)").append(" group by 'INPUT_DISPLAY', b.column_sequence, b.input_metric_id, b.display_column_seq, c.metric_run_mode, d.result_column_name").append(" union").append(" select 'INPUT_STORED' nam, b.column_sequence, b.input_metric_id, b.stored_column_seq, c.metric_run_mode, d.result_column_name,").append("        count(decode(e.mandatory_flag,0,'',e.mandatory_flag)) man").append(" from si_metrics a, si_metric_columns b, si_metrics c, si_metric_columns d, si_metric_filters e").append(" where a.metric_id = ").append(first).append(" and a.metric_id = b.metric_id").append(" and b.input_metric_id = c.metric_id ").append(" and c.metric_id = d.metric_id").append(" and b.stored_column_seq = d.column_sequence").append(" and b.input_metric_id = e.metric_id(+)").append(" group by 'INPUT_STORED', b.column_sequence, b.input_metric_id, b.stored_column_seq, c.metric_run_mode, d.result_column_name").append(" union").append(" select 'DEFAULT' nam, b.column_sequence, b.default_metric_id, b.default_column_seq, c.metric_run_mode, d.result_column_name,").append("        count(decode(e.mandatory_flag,0,'',e.mandatory_flag)) man").append(" from si_metrics a, si_metric_columns b, si_metrics c, si_metric_columns d, si_metric_filters e").append(" where a.metric_id =").append(first).append(" and a.metric_id = b.metric_id").append(" and b.default_metric_id = c.metric_id ").append(" and c.metric_id = d.metric_id").append(" and b.default_column_seq = d.column_sequence").append(" and b.default_metric_id = e.metric_id(+)").append(" group by 'DEFAULT', b.column_sequence, b.default_metric_id, b.default_column_seq, c.metric_run_mode, d.result_column_name").toString();
			break;
	case 11:
			first=data[0].toString();
			// Two unioned branches list the parameter inputs of metric data[0], tagged DEFAULT or
			// INPUT by whether the default or the direct input metric is joined; nvl supplies
			// 'PROCESS_INSTANCE_ID' when no result column name is found.
			query = new StringBuffer().append("select 'DEFAULT' input_type,a.metric_id,a.column_seq,a.parameter_seq,")
					.append("a.input_metric_id,  ") 
					.append("a.input_metric_col_seq,a.default_input_metric_id, a.default_input_metric_col_seq, ")
					.append(" b.metric_run_mode metric_run_mode,nvl(c.result_column_name,'PROCESS_INSTANCE_ID')  ")
					.append(" result_column_name from si_metric_parameter_inputs a,si_metrics b,si_metric_columns c  ")
					.append(" where b.metric_id=a.default_input_metric_id and c.column_sequence=a.default_input_metric_col_seq and  ")
					.append(" c.metric_id=a.default_input_metric_id and a.metric_id=").append(first).append(" group by  ")
					.append(" 'DEFAULT',a.metric_id,a.column_seq,a.parameter_seq, a.input_metric_id,a.input_metric_col_seq, ")
					.append(" a.default_input_metric_id, a.default_input_metric_col_seq,metric_run_mode,result_column_name  ")
					.append(" union ")
					.append(" select 'INPUT' input_type,a.metric_id,a.column_seq,a.parameter_seq, a.input_metric_id, ")
					.append(" a.input_metric_col_seq,a.default_input_metric_id, a.default_input_metric_col_seq, ")
					.append(" b.metric_run_mode metric_run_mode,nvl(c.result_column_name,'PROCESS_INSTANCE_ID')  ")
					.append(" result_column_name  from si_metric_parameter_inputs a,si_metrics b,si_metric_columns c  ")
					.append(" where b.metric_id=a.input_metric_id and c.column_sequence=a.input_metric_col_seq and  ")
					.append(" c.metric_id=a.input_metric_id and a.metric_id=").append(first).append(" group by  ")
					.append(" 'INPUT',a.metric_id,a.column_seq,a.parameter_seq, a.input_metric_id,a.input_metric_col_seq, ")
					.append(" a.default_input_metric_id, a.default_input_metric_col_seq,metric_run_mode,result_column_name   ")
					.toString();
			break;
	case 12:
			first=data[0].toString();
			// Cases 12 and 13 build the same statement except for the source table: input filter
			// parameters here, default filter parameters in case 13.
			query = new StringBuffer().append("select\ta.column_seq,a.filter_id,a.input_metric_id,a.input_column_seq, ")
					.append(" d.parameter_seq,d.parameter_name,d.parameter_type,c.result_column_name, ")
					.append(" b.metric_run_mode  from  si_ems_input_filter_params a,  si_metrics b,si_metric_columns c, ")
					.append(" si_filter_parameters d where  c.metric_id=a.input_metric_id  ")
					.append(" and c.column_sequence=a.input_column_seq  ")
					.append(" and b.metric_id=c.metric_id  ")
					.append(" and\td.filter_id=a.filter_id  ")
					.append(" and a.metric_id=").append(first).toString();
			break;
	case 13:
			first=data[0].toString();
			query = new StringBuffer().append("select a.column_seq,a.filter_id,a.input_metric_id,a.input_column_seq, ")
					.append(" d.parameter_seq,d.parameter_name,d.parameter_type,c.result_column_name, ")
					.append(" b.metric_run_mode  from  SI_EMS_DEFAULT_FILTER_PARAMS a,  si_metrics b,si_metric_columns c, ")
					.append(" si_filter_parameters d where  c.metric_id=a.input_metric_id  ")
					.append(" and c.column_sequence=a.input_column_seq  ")
					.append(" and b.metric_id=c.metric_id  ")
					.append(" and\td.filter_id=a.filter_id  ")
					.append(" and a.metric_id=").append(first).toString();
			break;
	case 14:
			first=data[0].toString();
			// Cases 14 and 15 differ only in reading input filters or default filters for metric
			// data[0].
			query = new StringBuffer().append("select  filter_id,expression,column_seq from  SI_EMS_INPUT_FILTERS where metric_id=").append(first).toString();
			break;
	case 15:
			first=data[0].toString();
			query = new StringBuffer().append("select  filter_id,expression,column_seq from  SI_EMS_DEFAULT_FILTERS where metric_id=").append(first).toString();
			break;
	case 16:
			first=data[0].toString();
			second=data[1].toString();
			// the profile name is quoted in the SQL, so double any single quotes in it
			if(second.indexOf("'") != -1)
				second = EscapeHelper.addChar(second,'\'','\'');
			query = new StringBuffer().append("SELECT PROFILE_VALUE FROM SI_EMS_USER_PROFILE_VALUES_V ").
					append(" where USER_ID=").append(first).append(" and PROFILE_NAME='").append(second).append("'").toString();
			break;
	case 17:
			first=data[0].toString();
			second=data[1].toString();
			// data[1] is spliced in as the selected column expression itself, under the alias
			// user_info_alias, so the caller passes a column name rather than a value.
			query = new StringBuffer().append("SELECT ").append(second).append(" ").append("user_info_alias").
					append(" FROM SI_EMS_USER_DATA_V ").append(" where USER_ID=").append(first).toString();
			break;
	case 18:
			first=data[0].toString();
			// data[1] is an optional SQL fragment, null meaning empty, appended straight after the
			// subquery and before the ordering. For example, first "X", third "42" and an empty
			// second select the rows of SI_X_V for process instance 42 whose INSTANCE_ID is that
			// process's highest.
			second=(data[1]==null)?"":data[1].toString();
			third=data[2].toString();
			query = new StringBuffer().append("SELECT * FROM SI_").append(first).append("_V WHERE").append(" PROCESS_INSTANCE_ID=").append(third).append(" AND").append(" INSTANCE_ID = (SELECT MAX(INSTANCE_ID) FROM SI_").append(first).append("_V ").append(" WHERE PROCESS_INSTANCE_ID=").append(third).append(") ").append(second).append(" order by instance_rec_num").toString();
			break;
	case 19:
			first=data[0].toString();
			second=(data[1]==null)?"":data[1].toString();
			// Unlike case 18, there is no process filter: the subquery takes the highest
			// INSTANCE_ID in the whole view.
			query = new StringBuffer().append("SELECT * FROM SI_").append(first).append("_V WHERE").append(" INSTANCE_ID = (SELECT MAX(INSTANCE_ID) FROM SI_").
					append(first).append("_V )").append(second).append(" order by instance_rec_num").toString();
			break;
	case 20:
			first=data[0].toString();
			second=(data[1]==null)?"":data[1].toString();
			third=data[2].toString();
			fourth=data[3].toString();
			// The instance id comes from data[3] instead of a MAX subquery, and data[1] is
			// appended directly after it with no separator.
			query = new StringBuffer().append("SELECT * FROM SI_").append(first).append("_V WHERE").append(" PROCESS_INSTANCE_ID=").
					append(third).append(" AND").append(" INSTANCE_ID = ").append(fourth).append(second).append(" order by instance_rec_num").toString();
			break;
	case 21:
			first=data[0].toString();
			second=data[1].toString();
			// the profile name is quoted in the SQL, so double any single quotes in it
			if(second.indexOf("'") != -1)
				second = EscapeHelper.addChar(second,'\'','\'');
			third=(data[2]==null)?"":data[2].toString();
			// Compares PROFILE_VALUE with data[2]; a null or empty data[2] yields "PROFILE_VALUE
			// is null".
			clause=getValidationClause("PROFILE_VALUE",third,"STRING");
			query = new StringBuffer().append("SELECT count(*)").append("FROM SI_EMS_USER_PROFILE_VALUES_V ").append(" where USER_ID=")
			.append(first).append(" and PROFILE_NAME='").append(second).append("'").append(" AND ").append(clause).toString();
			break;
	case 22:
			first=data[0].toString();
			second=data[1].toString();
			third=(data[2]==null)?"":data[2].toString();
			// data[1] names the column of SI_EMS_USER_DATA_V to test and data[2] the value,
			// compared under the "STRING" type code.
			clause=getValidationClause(second,third,"STRING");
			query = new StringBuffer().append("SELECT count(*) FROM SI_EMS_USER_DATA_V ").append(" where USER_ID=").append(first).append(" AND ").append(clause).toString();
			break;
	case 23:
				first=data[0].toString();
				second=(data[1]==null)?"":data[1].toString();
				third=data[2].toString();
				fourth=data[3].toString();
				fifth=(data[4]==null)?"":data[4].toString();
				sixth=data[5].toString();
				// Six entries are read: view suffix, optional fragment, process instance, column,
				// value and type code; the clause is appended right after the fragment with no
				// connector added between them.
				clause=getValidationClause(fourth,fifth,sixth);
				query = new StringBuffer().append("SELECT count(*) valid FROM SI_").append(first).append("_V WHERE").append(" PROCESS_INSTANCE_ID=").append(third).append(" AND").append(" INSTANCE_ID = (SELECT MAX(INSTANCE_ID) FROM SI_").append(first).append("_V ").append(" WHERE PROCESS_INSTANCE_ID=").append(third).append(") ").append(second).append(clause).toString();
			break;
	case 24:
			first=data[0].toString();
			second=(data[1]==null)?"":data[1].toString();
			third=data[2].toString();
			fourth=(data[3]==null)?"":data[3].toString();
			fifth=data[4].toString();
			// Same check as case 23 but over the highest instance in the whole view, so there is
			// no process instance entry and data holds five entries.
			clause=getValidationClause(third,fourth,fifth);	
			query = new StringBuffer().append("SELECT count(*) valid FROM SI_").append(first).append("_V WHERE").append(" INSTANCE_ID = (SELECT MAX(INSTANCE_ID) FROM SI_").
					append(first).append("_V )").append(second).append(clause).toString();
			break;
	case 25:
				first=data[0].toString();
				second=(data[1]==null)?"":data[1].toString();
				third=data[2].toString();
				fourth=data[3].toString();
				fifth=data[4].toString();
				sixth=(data[5]==null)?"":data[5].toString();
				seventh=data[6].toString();
				// Seven entries; like case 20, the instance id is given explicitly in data[3]
				// rather than found by MAX.
				clause=getValidationClause(fifth,sixth,seventh);
				query = new StringBuffer().append("SELECT count(*) valid FROM SI_").append(first).append("_V WHERE").append(" PROCESS_INSTANCE_ID=").
						append(third).append(" AND").append(" INSTANCE_ID = ").append(fourth).append(second).append(clause).toString();
			break;
	case 26:
				first=data[0].toString();
				second=data[1].toString();
				third=data[2].toString();
			// Again data[1] is the process instance and data[0] the infolet, with data[2] as the
			// user id.
			query = new StringBuffer().append("SELECT CAPTURED_BY,assignment_id from si_event_assignments where process_instance_id=").append(second).append(" and infolet_id=").append(first).append(" and user_id=").append(third).toString();
			break;
	case 27:
			// A call with nine bind placeholders and no spliced values, so data is not read.
			query ="call Si_common_sv.get_current_date_time(?,?,?,?,?,?,?,?,?)";
			break;
	case 28:
			first=data[0].toString();
			// Ordering by output column sequence groups each output column's input dependencies
			// together.
			query = new StringBuffer().append("select output_column_sequence, input_column_sequence from SI_EMS_COLUMN_DEPENDENCIES_V where metric_id =").append(first).append(" order by output_column_sequence").toString();
			break;
	case 29:
			// data[0] is the metric id, used twice, and data[1] the user id. A report is listed
			// only while the current date lies between start_date and end_date, with a null
			// end_date counting as open-ended. param_flag counts the report's parameters for that
			// metric, and unique removes repeated rows.
			query = new StringBuffer().append("SELECT unique A.report_id, si_reports.report_name, si_reports.metric_id," +
					"si_metrics.metric_run_mode,si_metrics.parameter_flag, (SELECT count(*) from si_report_ems_parameters where report_id = A.report_id and metric_id = ").append(data[0].toString()).
					append(") param_flag from si_metric_ems_reports A, SI_MET_CHECK_REPORT_USER_V, SI_USER_REPORTS_V, si_reports, si_metrics where si_reports.metric_id =").
					append("si_metrics.metric_id and A.report_id= si_reports.report_id and SI_MET_CHECK_REPORT_USER_V.report_id=A.report_id and SI_MET_CHECK_REPORT_USER_V.user_id = ").
					append(data[1].toString()).append(" and SI_USER_REPORTS_V.report_id=A.report_id and si_user_reports_v.start_date <= sysdate AND "+
					"(si_user_reports_v.end_date >= sysdate or SI_USER_REPORTS_V.END_DATE is NULL) and A.metric_id=").append(data[0].toString()).toString();
			break;
	case 30:
			// data[0] is the report id and data[1] the metric id; only rows where a parameter's
			// metric equals its input metric are returned.
			query = new StringBuffer().append("SELECT parameter_column_seq, input_column_seq from si_report_ems_parameters where metric_id=input_metric_id and report_id=").append(data[0].toString()).append(" and metric_id=").append(data[1].toString()).toString();
			break;
	case 31:
			query = new StringBuffer().append("SELECT electronic_signature_required from SI_METRICS where metric_id=").append(data[0].toString()).toString();
			break;
	case 32:
			// Fixed lookup with no spliced values, so data is not read.
			query ="select lookup_code, meaning from si_lookups where lookup_type = 'SIGNATURE_MEANING' order by meaning";
			break;
        // Unknown ids fall through with query still null.
        default:
			break;
        }
	
        return query;
    }
	/**
	 * Returns a predicate on column that matches column_value, in the form "column is null",
	 * "column='value'" or a to_char date comparison, for use inside a WHERE clause.
	 */
	String getValidationClause(String column,String column_value,String data_type){
				
		String validate_sql="";
		// Escaping happens before the emptiness test; a string containing a quote is non-empty
		// both before and after, so the test is unaffected.
		if((column_value != null) && (column_value.indexOf("\'") != -1))
			column_value = EscapeHelper.addChar(column_value,'\'','\'');

		// Null and empty are treated alike, for example ("PROFILE_VALUE", "", "STRING") gives
		// "PROFILE_VALUE is null".
		if((column_value== null) || ("".equals(column_value))){
			validate_sql= new StringBuffer().append(column).append(" is null").toString();
				
		}
		else{
            		// data_type arrives as a string and is converted by toInt; only code 2 gets
            		// the date comparison.
            		switch (toInt(data_type))
				{
				 case 2:
		            		// Formats the column to month/day/year hour:minute text and compares
		            		// it with the value as a string, so the value must use that same
		            		// layout.
		            		validate_sql= new StringBuffer().append("to_char(").append(column).append(",'mm/dd/yyyy HH24:mi')='").append(column_value).append("'").toString();
				      break;
				default:
		            		// Any other type code compares the column with the value as a quoted
		            		// literal, for example column NAME with value abc gives NAME='abc'.
		            		validate_sql= new StringBuffer().append(column).append("='").append(column_value).append("'").toString();
					break;
				}
			}
		// Never null: each branch assigns a non-null string.
		return validate_sql;
	}

    /**returns debugwindow object*/
    public DebugObj getDebugObj() {
        // Returns the single DebugObj created in the constructor.
        return debug_obj;
    }

}
