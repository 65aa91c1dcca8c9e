package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class Reportsutils {

	private static final String CLASS_ID = "ReportsUtils";

	// appends an error message to the HashMap of error messages
	public static HashMap appendErrorMessage(HashMap emHashMap, String msgToAppend) {
		// An ERROR_MESSAGE entry must already exist. The map is changed in place and the same
		// instance is returned.
		String errorString = emHashMap.get("ERROR_MESSAGE").toString();
		emHashMap.put("ERROR_MESSAGE", errorString+msgToAppend);
		return emHashMap;
	}

	// writes the given text to the debug log
	public static String debugOut(String s) {
		Logger.debug(CLASS_ID, s, null);
		// Always returns a single space, never the message.
		return " ";
	}

  // for run report operations -- determine included metric run mode
  public static int getReportType(int reportId, int metricId, Connection con)
    throws SQLException, Exception {
		int iReportType = -1;
		ResultSet resultSet = null;
		PreparedStatement sqlStmt = null;
		try {
			String sqlQuery = null;
			// A metricId of zero or less is replaced by the report's metric. If no report row is
			// found, it stays as passed.
			if (metricId <= 0) {
				sqlQuery = new StringBuffer()
					.append("select metric_id from ")
					.append("si_reports")
					.append(" where report_id=")
					.append(reportId)
					.toString();
				Logger.debug(CLASS_ID,"-getRunReportClass- query... "+sqlQuery, null);
				sqlStmt = con.prepareStatement(sqlQuery);
				resultSet = sqlStmt.executeQuery();
				if (resultSet.next())
				   metricId = resultSet.getInt("METRIC_ID");
			}
			return getInfoletType(metricId, con);
		}	catch (SQLException e) {
			Logger.error(CLASS_ID,"-getReportType- SQLException... ", e);
			throw e;
		}	catch (Exception e) {
			Logger.error(CLASS_ID,"-getReportType- Exception... ", e);
			throw e;
		} finally {
            SQLHelper.closeResultSet(resultSet);
            SQLHelper.closeStatement(sqlStmt);
        }
  }

  /**
   * @param metricId
   * @param con
   * @return 2 if the query for an on-request run mode returns 0,
   *     otherwise 1
   */
  public static int getInfoletType(int metricId, Connection con) {
  	String sqlQuery = new StringBuffer()
  		.append("select parameter_flag, metric_run_mode from ")
  		.append("si_metrics")
  		.append(", ")
  		.append("si_lookups")
  		.append(" where ")
  		.append("si_metrics.METRIC_RUN_MODE")
  		.append(" = ")
  		.append("si_lookups.lookup_code")
  		.append(" and ")
  		.append("LOOKUP_TYPE")
  		.append(" = 'METRIC_RUN_MODE' and upper(")
  		.append("MEANING")
  		.append(") = '")
  		.append("ON REQUEST")
  		.append("' and ")
  		.append("metric_id")
  		.append(" = ")
  		.append(metricId)
  		.toString();

  	// A result of 0 gives 2, and any other result gives 1.
  	return ( (SQLHelper.executeQuery(con, sqlQuery) == 0) ? 2 : 1 );

  }

  /**
   * @param metricId
   * @param con
   * @return true if the metric's archive flag is 'Y'
   */
  public static boolean isInfoletHasHistory(String metricId, Connection con) throws Exception{

  	int infoletHasHistory = 0;

  	// only numeric ids are placed into the query text
  	if (metricId == null || !metricId.trim().matches("-?\\d+")) {
  		return false;
  	}

  	// The buffer is final so the anonymous handler can append to it. It stays empty when no row
  	// matches, which yields false.
  	final StringBuffer retval = new StringBuffer();
    String sqlQuery = new StringBuffer()
	  	.append("select ")
	  	.append("ARCHIVE_FLAG")
	  	.append(" from ")
	  	.append("si_metrics")
	  	.append(" where ")
	  	.append("metric_id")
	  	.append(" = ")
	  	.append(metricId.trim())
	  	.toString();

    Logger.debug(CLASS_ID, "...query..."+sqlQuery, null);

	SQLHelper.executeQuery(con, sqlQuery,	new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
				  	if (rs.next()) {
				  		retval.append(rs.getString("ARCHIVE_FLAG"));
				  	}
				}
	 });

    // Case is ignored, so "y" also counts. A null flag is appended as "null" and gives false.
    return (retval.toString().equalsIgnoreCase("Y"));

  }

  // for finding date data type in si_lookups table
  public static int lookupDateCode(Connection con) {
		PreparedStatement sqlStmt = null;
		ResultSet resultSet = null;
		// 2 is returned when no row matches, when the code is not an integer, or when the query
		// fails. None of these cases is logged.
		int dateCode = 2;
		try {
			String sqlQuery = new StringBuffer()
					.append("select ")
					.append("lookup_code")
					.append(" from ")
					.append("si_lookups")
					.append(" where ")
					.append("LOOKUP_TYPE")
					.append(" = '").append("COLUMN_TYPE").append("' and upper(")
					.append("MEANING")
					.append(") = '").append("DATE").append("'")
					.toString();
			sqlStmt = con.prepareStatement(sqlQuery);
			resultSet = sqlStmt.executeQuery();
			if (resultSet.next()) {
				dateCode = Integer.parseInt(resultSet.getString("lookup_code"));
			}
			return(dateCode);
		} catch (SQLException e) {
			return(dateCode);
		} catch (Exception e) {
			return(dateCode);
		} finally {	SQLHelper.closeResultSet(resultSet);
			SQLHelper.closeStatement(sqlStmt);	}
  }

  // for finding number/float/integer data type in si_lookups table
  public static Vector lookupNumberCodes(Connection con)
		throws SQLException, Exception {
		// Holds the codes whose MEANING is INTEGER, FLOAT or NUMBER, in any case, in result-set
		// order. It may be empty.
		Vector numberCodes = new Vector();
		PreparedStatement sqlStmt = null;
		ResultSet resultSet = null;
		try {
			String sqlQuery = new StringBuffer()
					.append("select ").append("lookup_code").append(" from ")
					.append("si_lookups").append(" where ").append("LOOKUP_TYPE")
					.append(" = '").append("COLUMN_TYPE").append("' and (upper(")
					.append("MEANING").append(") = '").append("INTEGER")
					.append("' or upper(").append("MEANING").append(") = '")
					.append("FLOAT").append("' or upper(")
					.append("MEANING").append(") = '").append("NUMBER")
					.append("')").toString();
			sqlStmt = con.prepareStatement(sqlQuery);
			resultSet = sqlStmt.executeQuery();
			while (resultSet.next()) {
				numberCodes.add(new Integer(resultSet.getInt("lookup_code")));
			}
			return(numberCodes);
		} catch (SQLException e) {
			throw(e);
		} catch (Exception e) {
			throw(e);
		} finally {	SQLHelper.closeResultSet(resultSet);
			SQLHelper.closeStatement(sqlStmt);
		}
  }

  // puts request "attributes" and their respective labels and values into 
  // a URL response
  public static String putParamsForReq(String pNameLabel, Vector params,
	  	String pValueLabel, Vector paramVals,
	    	String filtIdLabel, Vector filtIds) {
		String paramStr = "";
		// The vectors are read by position, so paramVals and filtIds need at least as many
		// elements as params.
		String[] paramArr = new String[params.size()];
		params.copyInto(paramArr);
		String[] paramValArr = new String[paramVals.size()];
		paramVals.copyInto(paramValArr);
		String[] filtIdArr = new String[filtIds.size()];
		filtIds.copyInto(filtIdArr);
		paramStr = putParamsForReq(pNameLabel, paramArr, pValueLabel, paramValArr, filtIdLabel, filtIdArr);
		return(paramStr);
  }

  public static String putParamsForReq(String pNameLabel, String[] params,
	  	String pValueLabel, String[] paramVals,
			String filtIdLabel, String[] filtIds) {
		String paramStr = "";
		// Values are appended as given, without URL encoding. For example, labels pn, pv and fi
		// with ["a"], ["1"] and ["7"] give "&pn_0=a&pv_0=1&fi_0=7". Empty params give "".
		for (int i=0; i < params.length; i++) {
		  	paramStr = new StringBuffer()
		  		.append(paramStr)
		  		.append("&")
		  		.append(pNameLabel)
		  		.append("_")
		  		.append(i)
		  		.append("=")
		  		.append(params[i])
		  		.append("&")
		  		.append(pValueLabel)
		  		.append("_")
		  		.append(i)
		  		.append("=")
		  		.append(paramVals[i])
		  		.append("&")
		  		.append(filtIdLabel)
		  		.append("_")
		  		.append(i)
		  		.append("=")
		  		.append(filtIds[i])
		  		.toString();
		}
		return(paramStr);
  }

  // puts a request's parameters into vectors. the parameters are bound by
  // the given name, value and filter id labels followed by "_" and a counter.
  public static void getParamsFromReq(HttpServletRequest req, String pNameLabel,
	  	Vector params, String pValueLabel, Vector paramVals, String filtIdLabel,
			Vector filtIds) {
		int counter=-1;
		String pName;
		boolean keepGoing = true;
		// The scan stops at the first missing name index. With only pn_0 and pn_2 present, just
		// index 0 is read.
		while (keepGoing) {
			counter++;
			pName = UnicodeHelper.getStringParameterValue(req,new StringBuffer()
				.append(pNameLabel)
				.append("_")
				.append(counter)
				.toString());
			if (pName != null) {
			  	params.addElement(pName);
			  	paramVals.addElement(
			  		UnicodeHelper.getStringParameterValue(req,
			  			new StringBuffer()
			  		.append(pValueLabel)
			  		.append("_")
			  		.append(counter)
		  			.toString()));
		  	filtIds.addElement(
		  		UnicodeHelper.getStringParameterValue(req,
		  			new StringBuffer()
		  		.append(filtIdLabel)
		  		.append("_")
		  		.append(counter)
		  		.toString()));
			} else {
			  	keepGoing = false;
			}
		}
  }

  // for getting parameter names, values, and filter ids from a string built by putParamsForReq
  public static void getParamsFromString(String source, String pNameLabel, 
  	ArrayList params, String pValueLabel, ArrayList paramVals,
		String filtIdLabel, ArrayList filtIds) {
		int tmp1;

		String nameLabel = "";
		String valueLabel = "";
		String filtLabel = "";

		int startIdx =0; 
		int pStart =0; 
		int pEnd =0; 
		int pValStart =0; 
		int pValEnd =0; 
		int filtIdStart =0; 
		int filtIdEnd =0; 
		String pName = "";
		String pValue = "";
		String filtId = "";
		int counter = 0;

		boolean keepGoing = true;
		while (keepGoing) {
			// Only the first name label is searched here. Later passes reuse the pStart found at
			// the end of the previous pass.
			if (counter == 0) {
				nameLabel = new StringBuffer()
					.append("&")
					.append(pNameLabel)
					.append("_")
					.append(counter)
					.append("=").toString();
				// For example, "&pn_0=a&pv_0=1&fi_0=7" with labels pn, pv and fi yields a, 1 and
				// 7. A source with no "&pn_0=" adds nothing.
				pStart = source.indexOf(nameLabel, startIdx);
				// startIdx lands on the label's trailing '=', so the next search starts past this
				// label's '&' and cannot match inside it.
				startIdx = pStart + nameLabel.length()-1;
			}
			if (pStart == -1) break;

	
			valueLabel = new StringBuffer()
				.append("&")
				.append(pValueLabel)
				.append("_")
				.append(counter)
				.append("=").toString();
			pValStart = source.indexOf(valueLabel, startIdx);
			startIdx = pValStart + valueLabel.length()-1;
			// The name runs from just after its label up to the value label of the same index. A
			// name containing that label text is cut short there.
			pName = source.substring(pStart+nameLabel.length(), pValStart); 
		    	Logger.debug(CLASS_ID, "pName...".concat(""+pStart).concat("...").concat(""+pValStart).concat("...").concat(pName), null);


			filtLabel = new StringBuffer()
				.append("&")
				.append(filtIdLabel)
				.append("_")
				.append(counter)
				.append("=").toString();
			filtIdStart = source.indexOf(filtLabel, startIdx);
			startIdx = filtIdStart + filtLabel.length()-1;
			pValue = source.substring(pValStart+valueLabel.length(), filtIdStart); 
		    	Logger.debug(CLASS_ID, "pValue...".concat(""+pValStart).concat("...").concat(""+filtIdStart).concat("...").concat(pValue), null);


			nameLabel = new StringBuffer()
				.append("&")
				.append(pNameLabel)
				.append("_")
				.append(counter+1)
				.append("=").toString();
		    	Logger.debug(CLASS_ID, "nameLabel..."+nameLabel, null);
			pStart = source.indexOf(nameLabel, startIdx);
			startIdx = pStart + nameLabel.length()-1;

			tmp1 = pStart;
			// The last filter id has no following name label, so it runs to the end of the source.
			if (pStart == -1)
				tmp1 = source.length();
			filtId = source.substring(filtIdStart+filtLabel.length(), tmp1); 
		    	Logger.debug(CLASS_ID, "filtId..."+String.valueOf(filtIdStart).concat("...").concat(""+tmp1).concat("...").concat(filtId), null);



			params.add(pName);
			paramVals.add(pValue);
			filtIds.add(filtId);

			counter++;
		}
   
  }

  // encodes every character outside '/', 0-9, A-Z and a-z as '-' followed by its hex code,
  // or by 'u' and four hex digits above 0xFF
  public static String encodeNonAN(String s) {
		String encoded="";

		if (s == null) s = "";

		char[] d = s.toCharArray();
		char[] e = new char[d.length*6];
		int eCount=0;
		int tmp=0;
		for (int i=0;i<d.length;i++) {
			tmp = d[i];
			// Only '/', digits and ASCII letters pass through. '-' itself becomes "-2d", so a
			// literal '-' never looks like an escape. For example, "a b" becomes "a-20b" and '.'
			// becomes "-2e".
			if (tmp < 47 || (tmp > 57 && tmp < 65) || (tmp > 90 && tmp < 97) || tmp > 122) {
				encoded = Integer.toHexString(tmp);
				// Codes below 0x10 are padded so every escape has two hex digits, which is what
				// decodeNonAN reads; codes above 0xFF get 'u' and four digits.
				if (encoded.length() == 1)
					encoded = "0"+encoded;
				else if (tmp > 0xFF)
					encoded = "u" + Integer.toHexString(0x10000 | tmp).substring(1);
				encoded = "-"+encoded;
			} else {
				encoded = ""+(char)tmp;
			}
			for (int j=0;j<encoded.length();j++) e[eCount++]=encoded.charAt(j);
		}
		return(new String(e,0,eCount));
  }

  // decodes '-' followed by two hex digits, or by 'u' and four, back into the character
  public static String decodeNonAN(String s) {
		String encoded="";

		if (s == null) s = "";

		char[] d = s.toCharArray();
		// Decoding never lengthens the text, so an array of the input length is enough.
		char[] e = new char[s.length()];
		int eCount=0;
		int tmp=0;
		for (int i=0;i<d.length;) {
			tmp = d[i];
			// Each '-' consumes the next two characters as hex digits, or 'u' and four.
			if (tmp == '-' && d[i+1] == 'u')
			{
				tmp = Integer.parseInt(new String(d, i+2, 4), 16);
				i+=6;
			} else
			if (tmp == '-')
			{
				encoded = "0x" + d[i+1] + "" + d[i+2];
				tmp = Integer.decode(encoded).intValue();
				i+=3;
			} else
				i++;
	
			e[eCount++]=(char)tmp;
		}
   return(new String(e,0,eCount));
  }

  // true if the string parses to a number greater than zero
  public static boolean isStringValueGTZero(String value) {
		boolean ret = false;
		try {
			// Any parse failure, including null input, gives false.
			ret = Double.parseDouble(value) > 0.0;
		} catch (Exception e) { }
		return(ret);
  }

  // true if the string parses to a number greater than gt
  public static boolean isStringValueGT(String value, int gt) {
		boolean ret = false;
		try {
			ret = Double.parseDouble(value) > gt;
		} catch (Exception e) { }
		return(ret);
  }

  public static boolean numericRangeCheck(String value, int gte, int lte) {
		boolean ret = false;
		// Null or non-integer input throws NumberFormatException. Both bounds are inclusive.
		int testVal = Integer.parseInt(value);
		if (testVal >= gte && testVal <= lte)
				ret = true;
		return(ret);

  }

  public static boolean isBlankField(String toTest) {
  	// Only null or empty counts as blank. Whitespace-only strings do not.
  	if (toTest == null || toTest.length()==0) return true;
	  return false; 
  }

  static String getStringValue(String fieldName, HttpServletRequest req) {
		String[] result = null;
		try {
			// Any exception from the helper is treated as an absent field. Only the first of
			// several values is returned.
			result = UnicodeHelper.getStringParameterValues(req,fieldName);
		} catch (Exception e) {
		}
		if (result != null) {
				return(result[0]);
		}	else {
			return(null);
		}
  }

	public static String doSearchReplace(String s, String q, String r) {
          String t = "";
          int tmp;
          int searchLen=q.length();
          int start=0;
          int idx=0;
          boolean found=false;
          while ((tmp=s.indexOf(q,start))!=-1) {
      		found = true;
            t=t+s.substring(start,tmp)+r;
            start=tmp+searchLen;
          }
          // When q never occurs, the same string instance is returned. For example, "a.b.c" with
          // "." and "--" gives "a--b--c".
          if (found) {
            if (start<s.length()) t=t+s.substring(start);
            s=new String(t);
          }
          return s;
	}
	
	/**
	* Removes all blanks in the given string
	* @param toBeTested
	* @return
	* a string with out the blanks (if any)
	*/
	public static String removeAllBlanks ( String toBeTested)
	{
		String retval = null;
		
		if (toBeTested!=null)
		{
			retval = "";
			// Only the space character is removed. Tabs and line breaks stay.
			for(int index =0; index<toBeTested.length(); ++index)
			{
				char c = toBeTested.charAt(index);
				if (c!=' ')
					retval+=c;
			}
		}
		return retval;
	}
	/**
	 * this will remove all the illegal characters and replaces them with '-'
	*/
	public static String removeIllegalChars ( String toBeTested)
	{
		String retval = null;
		
		if (toBeTested!=null)
		{
			// Eight characters are mapped to '-': quote, double quote, tab, newline, carriage
			// return, colon, comma and semicolon. Null input returns null.
			retval = new String (toBeTested);
			retval = retval.replace ( '\'' , '-');
			retval = retval.replace ( '"' , '-');
			retval = retval.replace ( '\t' , '-');
			retval = retval.replace ( '\n' , '-');
			retval = retval.replace ( '\r' , '-');
			retval = retval.replace ( ':' , '-');
			retval = retval.replace ( ',' , '-');
			retval = retval.replace ( ';' , '-');
		}
		return retval;
	}

  static public int getPropertyMaxClobSize(Properties props){
   String maxclob = props.getProperty("MAX_CLOB_SIZE","");
	    	// 1000000 is kept when the property is missing or is not an integer.
	    	int maxclobint = 1000000;
		if(maxclob!=null || (maxclob.length()>0))	{
		    try{
			maxclobint = Integer.parseInt(maxclob);
		    } catch(NumberFormatException ne){/**use default = 1meg*/}
		}
	  return maxclobint;
  }

/**
 * Convenience method--public method encapsulating the same method defined in SQLHelper
 * @param c the Clob to be read from
 * @param limit of the string returned
 * @return String of max size limit
 * @exception SQLException when something goes wrong along the way
 */
public static String putCLOBInString(Clob c, int limit) throws SQLException{
    	return SQLHelper.putCLOBInString(c,limit);
}

/**is an ArrayList but is returned as a hashmap for reverse look-ups
	 * used to hold values in the hashmap, Integer (from loop)
	 */
public static HashMap convertListToHm(ArrayList a) {
	// Each element maps to its index, and for duplicates the last index wins. For example, [x, y,
	// x] gives x to 2 and y to 1.
	HashMap hm = new HashMap(a.size());
	for (int i=0; i<a.size();i++) {
		hm.put(a.get(i), new Integer(i));
	}
	return (hm);
}


   /** A convenience method to convert a List of Strings to an array of int.
    *
    * @param  l input List of String values
    * @param  defaultValue value to substitute if String cannot be converted
    * @return array of converted int values
    */
   public static int[] convertListToIntArray(List l, int defaultValue) {
       if (l == null) {
           return new int[0];
       }

       int[] arr = new int[l.size()];
       for (int i = 0; i < l.size(); i++) {
           int iValue = defaultValue;
           try {
               // Null or unparsable strings take defaultValue. Null input returns an empty array.
               iValue = Integer.parseInt((String)l.get(i));
           }
           catch (NumberFormatException ignore) {}
           arr[i] = iValue;
       }
       return arr;
   }

   public static void printHm(HashMap hm) {
   	HashMap tmp = hm;
		 Object[] b = tmp.keySet().toArray();
		 String curKey = null;
		 String s = null;
			 if (b != null) {
				for (int i=0;i<b.length;i++) {
						try {
						 // A key that is not a String, or a null value, is logged and skipped.
						 curKey =(String) b[i]; 
					   s = tmp.get(curKey).toString();
					   Logger.debug(CLASS_ID,"Hashmap key/value ----  ".concat(curKey).concat("    ---- ")+s, null);
						 } catch (Exception ex) { Logger.debug(CLASS_ID,"hit Exception, but continuing... "+ex.getMessage(), null); } 
				  }
		 } else { Logger.debug(CLASS_ID, "hashmap has no keys (empty keyset)", null); }
	}
	
	public static String getFileExtension(String filepath)
	{
		String extension = "";
		if (filepath != null)
		{
			int lastDot = filepath.lastIndexOf('.');
			int hash = filepath.indexOf('#');
			// The extension keeps its dot and stops before a '#' that follows it. "r.pdf#p=2"
			// gives ".pdf". A name such as ".cfg" gives "" because the dot must come after
			// position 0.
			if (lastDot > 0 && hash > lastDot)
				extension = filepath.substring(lastDot, hash);
			else if (lastDot > 0)
				extension = filepath.substring(lastDot);
		}
		return extension;
	}


}
