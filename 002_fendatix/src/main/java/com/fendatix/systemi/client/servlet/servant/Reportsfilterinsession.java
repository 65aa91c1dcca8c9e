/*
 * Builds the filter expressions for one report run and stores them in the map passed by the
 * caller. getReportFilters copies the popup parameter lists and re-quotes quoted values. It then
 * calls getFilterExpressions for the report's own filters, which get parameter values substituted,
 * and getMandatoryFilterExpressions for the metric's mandatory filters, which are filled from the
 * user's profile values. When on-demand parameters are present, getExpression also builds an
 * infolet expression from the WHERE part of the metric SQL. printFilters turns each
 * name-to-expression map into row maps, which end up under the NORMAL_FILTER and MANDATORY_FILTER
 * keys.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.reports.Reportsparameter;
import com.fendatix.systemi.client.util.FilterSubstitutions;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;

public class Reportsfilterinsession {

    /**
     * Tag passed as the source name to every Logger call in this class.
     */
    private final static String CLASS_ID = "Reportsfilterinsession";
    public static final String REPORT_NAME = "REPORT_NAME";
    /**
     * These values match the keys that getReportFilters writes into the parameter map.
     */
    public static final String MANDATORY_FILTER = "MANDATORY_FILTER";
    public static final String NORMAL_FILTER = "NORMAL_FILTER";


    /**
     * Collects the report, mandatory profile and infolet filter expressions
     * and puts them into the given parameter map.
     * @param con the database connection
     * @param mapParams the map holding the request values and receiving the filters
     */

    static void getReportFilters(Connection con,HashMap mapParams){

        ArrayList param_names = new ArrayList();
        ArrayList param_values = new ArrayList();
        ArrayList filter_ids = new ArrayList();
        HashMap hmFilterExpr = null;
        HashMap hmMandatoryFilterExpr = null;

        // REPORT_ID, ENTERPRISE_ID, USER_ID and METRIC_ID must all be present: toString on a
        // missing entry throws, and REPORT_ID and METRIC_ID must also parse as integers.
        int report_id = Integer.parseInt(mapParams.get("REPORT_ID").toString());
        String entp_id = mapParams.get("ENTERPRISE_ID").toString();
        String usr_id = mapParams.get("USER_ID").toString();
        String metric_id = mapParams.get("METRIC_ID").toString();

        // Elements are cast to Reportsparameter inside getExpression; their list order decides
        // which numbered placeholder each one fills.
        ArrayList params = (ArrayList)mapParams.get("PARAMS_ONDEMAND");
        if(null != params && params.size() > 0){

            List infoletParam = getExpression(params,Integer.parseInt(metric_id),con);
            // getExpression returns an empty list if the metric lookup or substitution throws, so
            // InfoletExpr is only set after a successful build.
            if(infoletParam.size() > 0)
                mapParams.put("InfoletExpr",infoletParam);
        }


        /*Add the Parameter names and Values to the List*/

        ArrayList param_names_from_popup = (ArrayList)mapParams.get("FILTER_PARAM_NAMES_FROM_POPUP");
        ArrayList param_values_from_popup = (ArrayList)mapParams.get("FILTER_PARAM_VALUES_FROM_POPUP");
        ArrayList filter_ids_from_popup = (ArrayList)mapParams.get("FILTER_ID_FROM_POPUP");

        // The popup lists are copied into fresh lists, so the re-quoting below changes only these
        // copies and not the lists held in mapParams.
        if (param_names_from_popup != null) {
            for (int i = 0; i < param_names_from_popup.size(); i++)
                param_names.add(param_names_from_popup.get(i));
        }
        if (param_values_from_popup != null) {
            for (int i = 0; i < param_values_from_popup.size(); i++)
                param_values.add(param_values_from_popup.get(i));
        }

        if (filter_ids_from_popup != null) {
            for (int i = 0; i < filter_ids_from_popup.size(); i++)
                filter_ids.add(filter_ids_from_popup.get(i));
        }
        /*
        For every param value that starts and ends with "'", the enclosing quotes are
        stripped, doubled quotes are collapsed and the value is quoted again.
        */

        for ( int i=0; i<param_values.size(); i++ ) {
            String tempStr = (String) param_values.get(i);
            Logger.debug(CLASS_ID,"tempStr in paramValues="+tempStr, null );
            // Only values longer than two characters are touched; for example "'ab'" becomes "ab"
            // inside, has doubled quotes collapsed, and is quoted again as "'ab'", while "''"
            // stays as it is.
            if (tempStr.length()>2) {
                if ( (tempStr.charAt(0) == '\'') && (tempStr.charAt(tempStr.length() -1) == '\'')   ) {
                    tempStr = tempStr.substring(1,tempStr.length()-1);
                    tempStr =EscapeHelper.removeDupChar(tempStr,'\'');
                    Logger.debug(CLASS_ID," tempStr is now= "+tempStr +" and put into paramValues",null);
                    param_values.set(i, "'" +tempStr +"'");
                }
            }
        }

        Logger.debug(CLASS_ID,"paramNames="+param_names,null);
        Logger.debug(CLASS_ID,"paramValues="+param_values,null);

        // The mandatory lookup runs only if the report filter lookup did not throw; any failure is
        // logged and rethrown unchecked, so no filter keys are written.
        try
        {
            // get all the filter expressions
            hmFilterExpr = getFilterExpressions(con, report_id, metric_id,
                    param_names, param_values, filter_ids);


            // get the Mandatory Profile Exprssions as well but place them in a
            // seperate list
            hmMandatoryFilterExpr = getMandatoryFilterExpressions(con,
                    metric_id + "", usr_id, entp_id, param_names, param_values);
        }catch(Exception nre){
            Logger.error(CLASS_ID,"Error while retrieving report filters",nre);
            throw new RuntimeException(nre);
        }
            Logger.debug(CLASS_ID,"filterExpressions="+ hmFilterExpr,null);
            Logger.debug(CLASS_ID,"mandatoryFilterExpressions="+ hmMandatoryFilterExpr,null);

            // With only an infolet expression, NORMAL_FILTER holds just the infolet rows and
            // MANDATORY_FILTER is not set; FILTER_BLOCK holds the map itself.
            if(mapParams.containsKey("InfoletExpr"))
            {
                mapParams.put("FILTER_BLOCK",mapParams);
                mapParams.put("NORMAL_FILTER",mapParams.get("InfoletExpr"));
            }

            // When either lookup found filters, NORMAL_FILTER is rebuilt as the report filters
            // followed by any infolet rows, and MANDATORY_FILTER may be an empty list.
            if((hmFilterExpr != null && hmFilterExpr.size() > 0 ) || (hmMandatoryFilterExpr != null && hmMandatoryFilterExpr.size() > 0))
            {
                mapParams.put("FILTER_BLOCK",mapParams);
                List normalFilter = printFilters(hmFilterExpr, "FILTER PARAMETER");
                if(mapParams.containsKey("InfoletExpr"))
                    normalFilter.addAll((List)mapParams.get("InfoletExpr"));
                mapParams.put("NORMAL_FILTER",normalFilter);
                mapParams.put("MANDATORY_FILTER",printFilters(hmMandatoryFilterExpr, "MANDATORY PROFILE"));
            }
    }

  /*
    Method prints the Filter expressions
    Params::: HashMap of the	Filter expressions
    */
    static List printFilters(HashMap hmResult, String filterType) {

        // Returns null for a null map; otherwise it returns one row per key, in HashMap iteration
        // order, each tagged with the given filterType.
        List dataList = null;
        if (hmResult != null ) {
               Iterator itr = hmResult.keySet().iterator();
               dataList = new ArrayList();

            while (itr.hasNext()) {

                String paraName = (String) itr.next();
                HashMap oMap = new HashMap();
                oMap.put("PARA_NAME", paraName);
                Logger.debug(CLASS_ID,"PARA_NAME="+paraName,null );
                oMap.put("PARA_EXP", hmResult.get(paraName));
                // The cast expects every expression value to be a String, which holds for both
                // filter-lookup methods.
                Logger.debug(CLASS_ID,"PARA_EXP="+(String)hmResult.get(paraName),null);
                oMap.put("FILTER_TYPE",filterType);
                dataList.add(oMap);

            }

        }
                return dataList;
    }


    /**
     *
     * @param con
     * @param report_id
     * @param metric_id
     * @param param_names
     * @param param_values
     * @param filter_ids
     * @return
     * @throws SQLException
     */
	static HashMap getFilterExpressions(Connection con,
									int report_id,
									String metric_id,
									ArrayList param_names,
									ArrayList param_values,
                                    ArrayList filter_ids) throws SQLException {

		HashMap hmResult = new HashMap();
		String filter_name = "";
		String filter_id = "";
		StringBuffer filter_exp = new StringBuffer();
		PreparedStatement stmt = null;
		ResultSet rset = null;

		// The three lists are reordered together before substitution and passed together to every
		// makeFilterSubstitutions call below.
		if ((param_names.size() > 0) || (param_values.size() > 0))
			FilterSubstitutions.orderNamesByLongest(param_names, param_values, filter_ids);

		Vector paramStartDelim = new Vector();
		Vector paramEndDelim = new Vector();
		paramStartDelim.add(":"); paramEndDelim.add(")");
		paramStartDelim.add("':"); paramEndDelim.add("'");
		paramStartDelim.add(":"); paramEndDelim.add("'");
		paramStartDelim.add(":"); paramEndDelim.add(" ");

		Vector paramStartEscape = new Vector();
		Vector paramEndEscape = new Vector();
		paramStartEscape.add(""); paramEndEscape.add(")");
		paramStartEscape.add("'"); paramEndEscape.add("'");
		paramStartEscape.add("'"); paramEndEscape.add("'");
		paramStartEscape.add(""); paramEndEscape.add(" ");

		// The query.
		String query = "Select EXPRESSION, FILTER_NAME, METRIC_ID, FILTER_ID from si_report_filters where report_id=" + report_id;

		Logger.debug(CLASS_ID,"--getFilterExpressions--" + " query " + query,null);
		try {
			stmt = SQLHelper.prepareStatement(con, query);
			if (stmt != null) {
				rset = SQLHelper.executeQuery(con, stmt);

				if (rset != null) {
					while (rset.next()) {
						// This read sets wasNull, so a row with a null METRIC_ID is kept for any
						// metric, while a non-null one must equal metric_id.
						rset.getInt("METRIC_ID");

						if ( ! rset.wasNull() && ( rset.getInt("METRIC_ID") != Integer.parseInt(metric_id)))
							continue;

						filter_name = rset.getString("FILTER_NAME");
						// The buffer is reused across rows, so it is cleared before each
						// expression is loaded.
						filter_exp.setLength(0);
						filter_exp.append(rset.getString("EXPRESSION"));

						Logger.debug(CLASS_ID,"......filter name..." + filter_name,null);
						Logger.debug(CLASS_ID,"......filter expression..." + filter_exp,null);

						int ret_code
							= FilterSubstitutions.makeFilterSubstitutions(filter_exp,
                                                                          param_names,
                                                                          param_values,
                                                                          filter_ids,
                                                                          rset.getString("FILTER_ID"));
						boolean skipped_subst = false;

						// Return code 1 (not all placeholders replaced) and code 2 (a blank
						// replacement value) drop the filter; any other code keeps it.
						if (ret_code == 1) {
				Logger.info(CLASS_ID,"Failed to make all replacements in the filter expression",null);
							skipped_subst = true;
						}
						if (ret_code == 2) {
			Logger.info(CLASS_ID,"Blank replacement value for filter expression... ignore this filter expression",null);
							skipped_subst = true;
						}
						// Add the filters
						if ( ! skipped_subst )
							hmResult.put(filter_name, filter_exp.toString());

						Logger.debug(CLASS_ID,"..................FILTER EXPRESSIONS....................... ",null);
						Logger.debug(CLASS_ID,"......FILTER NAME..... " + filter_name,null);
						Logger.debug(CLASS_ID,"...FILTER EXPRESSION... " + filter_exp,null);
					} // while (rset.next())
				} // if rset is not null
			} // if stmt is not null
		} // try
		catch (SQLException e) {
			Logger.debug(CLASS_ID,"Error while retrieving filter expressions info",e);
			throw e;
		}
		catch (Exception e) {
			Logger.error(CLASS_ID,"Error while retrieving filter expressions info",e);
		}
		finally {
			SQLHelper.closeResultSet(rset);
			SQLHelper.closeStatement(stmt);
		}

		return hmResult;
	} // getFilterExpressions


    /**
     *
     * @param con
     * @param metric_id
     * @param pUserId
     * @param enterpriseId
     * @param param_names
     * @param param_values
     * @return
     * @throws SQLException
     */
	static HashMap getMandatoryFilterExpressions(Connection con,
								                 String metric_id,
 								                 String pUserId,
                                                 String enterpriseId,
                                                 ArrayList param_names,
                                                 ArrayList param_values) throws SQLException {

		PreparedStatement stmt,stmt1;
        stmt = stmt1 =null;
		ResultSet rs,rs1;
        rs = rs1 =null;
		String query,query1,filter_name,paramName ;
		String userIdStr = pUserId;
		StringBuffer mandFilterExp;
		StringBuffer paraName ,paramNameColl;
        paraName = paramNameColl = null;
		String paraVal = "";
        query = query1 = "";
        filter_name = "";
		HashMap hmResult = new HashMap();
		boolean skipFilter;
		skipFilter = false;
		try {

				// Selects the metric's mandatory filters, leaving out those whose MASK_FLAG is
				// 'Y'; a null MASK_FLAG still counts as unmasked.
				query = "select filter_name, expression from si_metric_filters where metric_id = ? and mandatory_flag = 1 "+ " AND (MASK_FLAG != 'Y' OR MASK_FLAG is null)";
				Logger.debug(CLASS_ID,"... quer... " + query,null );
				stmt = SQLHelper.prepareStatement(con, query);
				stmt.setString(1, metric_id);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					// skipFilter is reset for each filter, so a "%" profile value only drops the
					// filter being processed.
					skipFilter = false;
					mandFilterExp = new StringBuffer(rs.getString("EXPRESSION"));
					paraName = new StringBuffer();
                    paramNameColl = new StringBuffer();
					int cnt = 0;

					// Each profile name found in the expression is looked up for this user and
					// enterprise and substituted into mandFilterExp; paramNameColl only collects
					// the names for the log, for example "REGION, DEPT".
					while (FilterSubstitutions.isMoreProfileName(mandFilterExp, paraName)) {
						if ( cnt == 0 )
							paramNameColl.append(paraName);
						else
							paramNameColl.append(", " + paraName);
						cnt++;
						query1 = "select profile_value from si_profiles a, si_user_profiles b "
								+ "where user_id = ?"
								+ " and profile_name = ?"
								+ " and a.enterprise_id = ?"
	        					+ " and a.profile_id = b.profile_id";
						Logger.debug(CLASS_ID,"... quer... " + query1 ,null);
						paramName = paraName.toString();

						try {
							stmt1 = SQLHelper.prepareStatement(con, query1);
							stmt1.setString(1, userIdStr);
							stmt1.setString(2, paramName);
							stmt1.setString(3, enterpriseId);
							rs1 = SQLHelper.executeQuery(con, stmt1);
							paraVal = "";
							// Only the first matching profile row is used.
							if (rs1.next()) {
								paraVal = rs1.getString("profile_value");

								// A profile value of "%" leaves the name loop and drops the whole
								// filter, so no restriction is applied for that profile.
								if (paraVal.equals("%")) {
									skipFilter = true;
									break;
								}
							} else
								paraVal = "null";

							ReportsdetailsDB.replaceInExpression(paraName, paraVal, mandFilterExp);
						} // try
						finally {
							// Each lookup's statement and result set are closed before the next
							// name is searched.
							SQLHelper.closeResultSet(rs1);
							SQLHelper.closeStatement(stmt1);
						}
					}
					if (!skipFilter) {
						// print
						Logger.debug(CLASS_ID,".......MANDATORY FILTER NAME ...." + rs.getString("FILTER_NAME"),null );
						Logger.debug(CLASS_ID,".......MANDATORY FILTER EXPRESSIONS.... " + mandFilterExp,null );
						Logger.debug(CLASS_ID,".......MANDATORY PROFILE NAME .......... " + paramNameColl,null );
						// Filters are keyed by name, so a later row with the same FILTER_NAME
						// overwrites an earlier one.
						hmResult.put(rs.getString("FILTER_NAME"), mandFilterExp.toString());
					}
				}
		} // try
		catch (SQLException se) {
			Logger.error(CLASS_ID,"Error while retrieving mandatory filter expressions info",se);
			throw se;
		}
		catch (Exception e) {
			Logger.error(CLASS_ID,"Error while retrieving mandatory filter expressions info",e);
		}
		finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
        }
		return hmResult;
	} // getMandatoryFilterExpressions


    /**
     * @param arrParameters
     * @param metric_id
     * @param con
     * @return
     */
    private static List getExpression(ArrayList arrParameters,long metric_id,Connection con)
    {
        Statement st = null;
        ResultSet srs = null;

        String expr = null;
        List arrParam = new ArrayList();
        try
        {
            // Reads the metric's stored SQL; only the first row is used.
            String sqry = "select METRIC_SQL from SI_METRICS_T where METRIC_ID = " + metric_id;
            Logger.debug("Reportsfilterinsession","--getExpression--" + " query " + sqry,null);

            st = con.createStatement();
            srs = st.executeQuery(sqry);
            if(srs.next())
                expr = srs.getString(1);

            // The upper-cased copy makes the WHERE search case-insensitive, while the substring is
            // taken from the original text; a missing SQL or a WHERE at position 0 leaves an empty
            // expression.
            String temp = null != expr ? expr.toUpperCase() :"";
            // For example, "select a from t where x = :1" gives " x = :1".
            expr = temp.indexOf("WHERE") > 0 ? expr.substring((temp.indexOf("WHERE")+5), expr.length()) :"";

            if(arrParameters != null)
            {
                Reportsparameter Rparam = null;
                HashMap hMap = new HashMap();
                for(int i = 0 ; i < arrParameters.size(); i++)
                {
                    Rparam = (Reportsparameter) arrParameters.get(i);
                    String tt = Rparam.getParameterValue();
                    // Values of parameter type 3 are inserted as they are; all others are quoted
                    // with inner quotes doubled, for example O'Neil becomes 'O''Neil', and a null
                    // value becomes 'null'.
                    tt = Rparam.getParameterType() != 3  ? "'"+(null != tt ? tt.replace("'", "''") : tt)+"'" : tt;
                    // The i-th parameter replaces the first ":i+1" that is not followed by a
                    // digit, so ":1" does not match inside ":10"; quoteReplacement keeps any $ or
                    // \ in the value literal.
                    expr = expr.replaceFirst(":"+(i+1)+"(?![0-9])",Matcher.quoteReplacement(tt));
                }
                // Exactly one row is produced, marked INFOLET PARAMETER in both its name and its
                // type.
                hMap.put("PARA_NAME","INFOLET PARAMETER");
                hMap.put("PARA_EXP", expr);
                hMap.put("FILTER_TYPE","INFOLET PARAMETER");
                arrParam.add(hMap);
                Logger.debug("Reportsfilterinsession","--getExpression--" + " expr " + expr,null);
            }
        }catch(Exception e){
            // errors are ignored; the list built so far is returned
        }finally{
            try{
                if (srs != null) srs.close();
                if (st != null) st.close();
            }catch(SQLException sqle){}
        }
        return arrParam;
    }

}
