package com.fendatix.systemi.client.reports;

import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Filter database entity holder class. This is used only for reports. 
 *
 */
public class ReportFilter {
	
	public static final int REPORT_LEVEL_FILTER = 1;
	public static final int MANDATORY_FILTER = 2;
	public static final int MASKING_FILTER = 3;
	private long filterId;
	private int filterType; 
	private String expression;
	private String maskValue;
	
	public String getExpression() {
		return expression;
	}

	public long getFilterId() {
		return filterId;
	}

	public int getFilterType() {
		return filterType;
	}

	public String getMaskValue() {
		return maskValue;
	}
	
	/**
	 * @param expr
	 */
	public void setExpression(final String expr) {
		expression = expr;
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("id :").append(filterId)
			.append(", type :").append(filterType)
			.append(", exp :").append(expression)
			.append(", maskValue :").append(maskValue);
		return buf.toString();
	}
	
	/**
     * Creates a filter entity from a ResultSet.
     * 
     * @throws SQLException
     */
	public static ReportFilter createReportFilter(
			final ResultSet result) throws SQLException {

		ReportFilter filter =
			new ReportFilter();
		
		// Rows from the report filter table are always report level, and maskValue stays null.
		filter.filterType = REPORT_LEVEL_FILTER;
		filter.filterId = 
			result.getLong("FILTER_ID");			
		filter.expression = 
			result.getString("EXPRESSION");			

		return(filter);
	}
	
	/**
     * Creates a mandatory filter entity from a ResultSet.
     * 
     * @throws SQLException
     */
	public static ReportFilter createMandatoryFilter(
			final ResultSet result) throws SQLException {

		ReportFilter filter =
			new ReportFilter();
		
			// Only an exact "Y" makes a masking filter; null or any other value makes a plain
			// mandatory filter. filterId stays 0 for both.
			if("Y".equals(result.getString("MASK_FLAG"))){
				filter.filterType = MASKING_FILTER;
				filter.expression = result.getString("EXPRESSION");
				filter.maskValue = result.getString("MASK_VALUE");
			}
			else{
				filter.filterType = MANDATORY_FILTER;
				filter.expression = result.getString("EXPRESSION");
			}
		return(filter);
	}

	/**
	 * Given a string which contains expressions, this functions finds the 
	 * end point of the expression starting from the index given. If found
	 * then returns the expression else returns null. 
	 * eg: ..... X = ('@adasasdasd@') ....
	 *  	... Y = ('@fnfksnfas@') ....
	 * 
	 * @param str
	 * @param startIndex
	 */
	
	public static String extractMandatoryParam(final String str, final int startIndex) {
		// Returns the first name at or after startIndex, or null when str is null or no marker is
		// found. For "X = ('@start.date@')" it returns "start.date".
		String param = null;
		if (str != null) {
			int begin = str.indexOf("('@", startIndex);
			if (begin >= 0) {
				int end = str.indexOf("@')", begin +1);
				if (end > 0) {
					param = str.substring(begin +3, end);
				}
			}
		}
		return param;
	} 

	/**
	 * Parse the expression for mandatory filters. Then substitute the 
	 * variables identified within them with the entries in 
	 * map passed. 
	 * 
	 * @param aroundMap - contains entries for variable around substitution
	 */
	public String getMaskExpression(final Map aroundMap) {
		String expr = getExpression();
		String paramName = extractMandatoryParam(expr, 0);
		String value = null;		
		// Each pass rescans from 0, so the loop ends only when substituting removes the marker
		// just found.
		while(paramName != null) {
			value = (String) aroundMap.get(paramName);
			// A missing entry becomes the bare word NULL, and "sysdate" in any case goes in
			// unquoted: ('@from@') with "SYSDATE" gives (SYSDATE). Other values are quoted as SQL
			// strings.
			if (value == null) {
				value = "NULL";
			} else if (!"sysdate".equalsIgnoreCase(value)) {
				// "%" stops all substitution, leaving this marker and every later one in the
				// returned expression.
				if ("%".equals(value)) {
					break;
				}
				StringBuffer buf = new StringBuffer();
				buf.append("'").append(SQLHelper.stringQuote(value)).append("'");					
				value = buf.toString();
			}
			expr = 
				AroundData.substituteAllEntries(expr,new StringBuffer().append("'@").append(paramName).append("@'").toString(), value, false);
		
			// look for next parameter
			paramName = extractMandatoryParam(expr, 0);
		}
		 
		return expr;
	}
}
