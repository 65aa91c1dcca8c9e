/*
 * Static helpers that turn dashboard chart data into the values the front end renders. The data
 * lives in nested HashMap and ArrayList structures: a top-level hash whose "chartdata" list holds
 * chart hashes, each with a "serdata" list of series hashes. combineTotalXData merges the x values
 * of every chart and series. fillMissedPoints then realigns each series' y values to that merged
 * axis, writing "HOLE" where a series has no point. applyScrollerRecords and applyScrollBar cut
 * the result into pages and build page links. Other helpers escape text for JavaScript, build SQL
 * ORDER BY and y-range clauses, read thresholds out of condition text, wrap x labels into lines
 * with font settings, and fill the legend hash for one series. The class keeps no state besides
 * CLASS_ID, and many methods change the hashes passed to them in place.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.util.FilterSubstitutions;
import com.fendatix.systemi.server.common.Controller;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * 
 * This class is all static methods, helpers used for building dashboard charts.
 *
 */

public final class Dashboardutil
{
	/**
	 * Tag passed as the source to every Logger call in this class.
	 */
	private static final String CLASS_ID = "Dashboardutil";
	
    /**
     * Exchange sort, O(n squared), that orders arr2 descending and moves arr1 entries along with
     * it, both in place. Example: arr2 {1,3,2} with arr1 {a,b,c}. At x=0, 3 is swapped to the
     * front, giving {3,1,2},{b,a,c}. At x=1, 2 is swapped ahead of 1, giving {3,2,1},{b,c,a}. arr1
     * must be at least as long as arr2.
     */
    public static void sortArray( String []arr1, double []arr2 )
    {
        double dTmp = 0;
        String sTmp = "";
        
        try {
        	// a simple sorting inner loop, descending by arr2, arr1 follows arr2
		    for( int x = 0; x < arr2.length-1; x++ )
		    {
		        for( int y = x+1; y < arr2.length; y++ )
		        {
		            // The strict less-than means equal values are never swapped.
		            if( arr2[x] < arr2[y] )
		            {
		                dTmp = arr2[x];
		                arr2[x] = arr2[y];
		                arr2[y] = dTmp;
		                
		                sTmp = arr1[x];
		                arr1[x] = arr1[y];
		                arr1[y] = sTmp;
		            }
		        }
		    }
        }
        catch ( Exception e ) {
        	// A null array or a short arr1 ends up here, and the arrays are left partly sorted.
        	Logger.error(CLASS_ID, "exception: "+e,e);
        }
    }
    
	//s looks like override[x] or override[x:KEY]
	//here we retrieve the text inside the last [ ]
	public static String ExtractData( String s )
	{
	    // one and two end up holding the index of the last '[' and the last ']' seen in the scan.
	    int one,two;
	    one = two = 0;

	    char bracket ='[';
	    char bracket2 =']';

        // A null input gives the same "0" as a string that cannot be parsed.
        if ( s == null )
            return("0");
	    
        try {
            for( int x = 0; x < s.length(); x++ )
             {
                    char temp = s.charAt( x );
                    if( temp == bracket )
                    {
                        one = x;
                    }
                    if( temp == bracket2 )
                    {
                        two = x;
                    }
             }	
            // Example: "override[x:KEY]" has its '[' at 8 and its ']' at 14, so this returns
            // "x:KEY". With no brackets, both indexes stay 0 and substring(1,0) throws. A ']'
            // before the last '[' also throws. Both cases fall through to the catch.
            return s.substring( one + 1, two );
        }
        catch(Exception e)
        {
            return "0";  // default always return 0
        }
	}

	 /**
     * For javascript's variable, need to add a back slash for each single quote.
     * Txo't -> Txo\'t (txt to be inserted -> txt to be output)
     * A null string gives a blank string.
     * @param str
     */
    public static String jsSingleQuote(String str)
	{
		// A null input becomes "", and an empty input is returned as is. Only single quotes are
		// changed; backslashes and double quotes pass through untouched.
		if (str == null) {
		    return "";
		}
		
		if (str.equals("")) {
		    return str;
		}
		
	    int len = str.length(); 
	    StringBuffer retStr = new StringBuffer();
	
	    for ( int i = 0; i < len; i++ ) {
	        if ( str.charAt(i) == '\'' ) {
	        	retStr.append("\\\'");
	        } else {
	        	retStr.append(str.charAt(i));
	        }
	    }
	    
	    str = new String ( retStr );
	    return str;
	}

	/**
	 * Break each series Label into words.
	 *   each array element is a hash: {"sublabel", "ITIL"} eg. INSTANCE_NAME
	 *   labels longer than 50 characters are cut first.
	 * 
	 * @param seriesLabel
	 */
	
	static ArrayList setSubLegendLabels(String seriesLabel)
	{
		// An empty list is returned for a null label. Example: "CPU Busy Percent" gives three
		// maps: {sublabel=CPU}, {sublabel=Busy} and {sublabel=Percent}.
		ArrayList alSubList = new ArrayList();
		
		if ( seriesLabel == null )
		    return alSubList;
		
		// Despite the name, the limit of 50 counts characters, so the cut can leave a partial last
		// word.
		int MAX_WORDS = 50;
		if ( seriesLabel.length() > MAX_WORDS ) {
		   seriesLabel = seriesLabel.substring(0,MAX_WORDS);
		}
		
		// StringTokenizer with no delimiter argument splits on space, tab, newline, carriage
		// return and form feed. Runs of whitespace yield no empty tokens.
		StringTokenizer st = new StringTokenizer(seriesLabel);
		while(st.hasMoreTokens()) {
		    HashMap hm = new HashMap();
		    hm.put("sublabel", st.nextToken());
		    alSubList.add(hm);
		}

		return alSubList;
	}
	
	/**
	 * For javascript's variable, need to add a back slash for each single quote.
	 * Txo't -> Txo\'t
	 * 
	 * @param str
	 */
	static String replaceSingleQuote(String str)
	{
	    // Same escaping as jsSingleQuote, except that null stays null here instead of becoming "".
	    if ( str == null )
	        return null;
	    
	    int len = str.length(); 
	    StringBuffer retStr = new StringBuffer();
	
	    for ( int i = 0; i < len; i++ ) {
	        if ( str.charAt(i) != '\'' ) {
	            retStr.append(str.charAt(i));
	        } else {
	            retStr.append("\\\'");
	        }
	    }
	    
	    str = new String ( retStr );
	    return str;
	}
	
	/**
	 * Puts a backslash before every character of str that also appears in specialChar. Example:
	 * str "a.b*" with specialChar ".*" gives "a\.b\*". Null str gives null. specialChar is read
	 * only when str is not empty.
	 */
	static String replaceSpecialChar(String str, String specialChar)
	{
	    if ( str == null )
	        return null;
	    
	    StringBuffer retStr = new StringBuffer();
	    
	    for ( int i = 0; i < str.length(); i++ ) {
	    	char curChar = str.charAt(i);
	    	boolean found = false;
	    	
	    	// Scanning stops at the first match, so a character listed twice in specialChar still
	    	// gets only one backslash.
	    	for ( int j = 0; j < specialChar.length(); j++ ) {
	    		if ( curChar == specialChar.charAt(j) ) {
	    			retStr.append("\\"+str.charAt(i));
	    			found = true;
	    			break;
	    		}
	    	}
	    	
	    	if ( !found )
	    		retStr.append(str.charAt(i));
	    }
	    
	    return (new String (retStr));
	}
	
    public static String replaceDashFilterExpression(String origExpression, ArrayList tokenNames, ArrayList tokenValues)
    {
        // The result stays "" unless the substitution succeeds, so every failure path returns a
        // blank expression.
        String finalExpression = "";
        StringBuffer strBuf = new StringBuffer(origExpression);
        Logger.debug(CLASS_ID, "before replace: filter expression: "+origExpression, null);
        
        Vector vecTokenHead = new Vector();
        Vector vecTokenTail = new Vector();
        
        vecTokenHead.add(":"); vecTokenTail.add(")"); 
        vecTokenHead.add(":"); vecTokenTail.add(" "); 
        vecTokenHead.add(":"); vecTokenTail.add(","); 
        
        Vector vecPrefix = new Vector();
        Vector vecSuffix = new Vector();
        
        vecPrefix.add(""); vecSuffix.add(")");
        vecPrefix.add(""); vecSuffix.add(" ");
        vecPrefix.add(""); vecSuffix.add(", ");
        
		// no token names: the filter expression is blank
		if ( tokenNames.size() == 0 ) {
			// An empty name list returns "" rather than origExpression, so an expression without
			// tokens is discarded. tokenNames must not be null, because its size is read outside
			// the try.
			return "";
		}
		else {
		
	        try {
	            // makeFilterSubstitutions edits strBuf in place. Its return code decides the
	            // outcome here: 1 is logged as an error, 2 means a blank replacement value, and
	            // any other code keeps the edited buffer.
	            int iCheck = FilterSubstitutions.makeFilterSubstitutions(strBuf, tokenNames, tokenValues);
	            boolean bDontUsethis = false;
	            if ( iCheck == 1 ) {
	                // failed
	                Logger.error(CLASS_ID, "Failed to make all replacements in the filter expression", null);
	                bDontUsethis = true;
	            }
	            
	            if ( iCheck == 2 ) {
	                // blank replacement value
	                Logger.info(CLASS_ID, "Blank replacement value for filter expression... ignore this filter expression", null);
	                bDontUsethis = true;
	            }
	            
	            // Codes 1 and 2 both leave finalExpression blank, so callers cannot tell a failure
	            // from a blank value by the result alone.
	            if ( !bDontUsethis ) {
	                finalExpression += strBuf;
	            } 
	        }
	        catch(Exception e)
	        {
	            // An exception during substitution is logged only at debug level and gives "".
	            Logger.debug(CLASS_ID, "Error while replacing filter expressions info", e);
	        }
        }
        
        return finalExpression;
    }
	
    /**
     * This method returns origStr without 'params' any more
     * @param origStr
     * @return
     */
    static String deleteParamNames(String origStr)
    {
        // The trailing space ensures a token at the very end is still followed by a ' ', which is
        // one of the suffixes passed to getAllTokenNames.
        String str = origStr + " ";
        
        Logger.debug(CLASS_ID, "before delete params, str = "+str, null);
        
        ArrayList tokenNames = new ArrayList();
        ArrayList tokenValues = new ArrayList();
        
        Vector vecPrefix = new Vector();
        Vector vecSuffix = new Vector();

        // The tokens looked for start with ':' and end with ')' or ' '.
        vecPrefix.add(":"); vecSuffix.add(")");
        vecPrefix.add(":"); vecSuffix.add(" ");
        
        FilterSubstitutions.getAllTokenNames(new StringBuffer(str), tokenNames, vecPrefix, vecSuffix);
        
        // Each token found gets a single space as its replacement value, so the tokens are blanked
        // out of the text.
        for ( int i = 0; i < tokenNames.size(); i++ ) {
            tokenValues.add(" ");
        }
        
        // If no token is found, the list is empty and replaceDashFilterExpression returns "", not
        // the original string.
        String finalExpression = replaceDashFilterExpression(str, tokenNames, tokenValues);

        Logger.debug(CLASS_ID, "after delete params, str = "+finalExpression, null);
        
        return finalExpression;
    }
    
    static ArrayList getParamNamesFromStr(String origStr)
    {
        // Same padding and token scan as deleteParamNames, but this method returns the names
        // instead of removing them.
        String str = origStr + " ";
        
        Logger.debug(CLASS_ID, "before getParamNamesFromStr, str = "+str, null);
        
        ArrayList tokenNames = new ArrayList();
        
        Vector vecPrefix = new Vector();
        Vector vecSuffix = new Vector();

        vecPrefix.add(":"); vecSuffix.add(")");
        vecPrefix.add(":"); vecSuffix.add(" ");
        
        FilterSubstitutions.getAllTokenNames(new StringBuffer(str), tokenNames, vecPrefix, vecSuffix);
        
        if ( tokenNames == null )
            tokenNames = new ArrayList();
        
        return tokenNames;
    }
    
    /**
     * Marks each ':' token with angle brackets: a ':' becomes "<:", and the next space closes the
     * token with '>'. Example: "a :x b" is padded to "a :x b " and becomes "a <:x> b ". With
     * "(:x)", ')' is not a closer, so it gives "(<:x)> ". Null input gives "".
     */
    static String formatParamNames(String origStr)
    {
	    if (origStr == null) {
			return "";
		}
	
	    // The added space closes a token that ends the input, and it stays in the output.
	    String str = origStr + " ";
        
        Logger.debug(CLASS_ID, "before format params, str = "+str, null);
        
	    StringBuffer retStr = new StringBuffer();
	    
	    boolean bOpen = false;
	    
        try {
		    for ( int i = 0; i < str.length(); i++ ) {
		        // Ordinary characters are copied here. The space case is handled by the separate
		        // if below, so that it can emit '>' first.
		        if ( str.charAt(i) != ':' && str.charAt(i) != ' ' )
		            retStr.append(str.charAt(i));
		        else if ( str.charAt(i) == ':' ) {
		            retStr.append('<');
		            retStr.append(str.charAt(i));
		            bOpen = true;
		        }
		        
		        if ( str.charAt(i) == ' ' ) {
				    // bOpen ensures a '>' is written only after an opened "<:", so spaces outside
				    // tokens are copied plainly.
				    if ( bOpen ) {
				        retStr.append('>');
				        bOpen = false;
				    }
				    
				    retStr.append(str.charAt(i));
		        }
		    }
        }
        catch(Exception ex)
        {
            Logger.debug(CLASS_ID, ""+ex, ex);
        }

        Logger.debug(CLASS_ID, "after format params, str = "+retStr, null);
        
	    return (new String (retStr));
    }

    
    // inserts a ':' after each '<'
   static String formatDashChartNames(String origStr)
    {
	    // Null gives "". Example: "x <b> y" becomes "x <:b> y". No other character is changed.
	    if (origStr == null) {
			return "";
		}
	
	    String str = origStr;
        
        Logger.debug(CLASS_ID, "before formatDashChartNames, str = "+str, null);
        
	    StringBuffer retStr = new StringBuffer();
	    
        try {
		    for ( int i = 0; i < str.length(); i++ ) {
		        	retStr.append(str.charAt(i));
		            if ( str.charAt(i) == '<' )
		            retStr.append(':');
		    }
        }
        catch(Exception ex)
        {
            Logger.debug(CLASS_ID, ""+ex, ex);
        }

        Logger.debug(CLASS_ID, "after formatDashChartNames, str = "+retStr, null);
        
	    return (new String (retStr));
    }
    
    
    static Vector getDistinctNames(Vector vecCompleteList)
    {
        // Keeps the first occurrence of each element in its original order, comparing with
        // Vector.contains, that is, equals. It is O(n squared). Example: [a,b,a,c] gives [a,b,c].
        // A null input gives an empty vector.
        Vector retVec = new Vector();
        
        if ( vecCompleteList != null ) {
	    	for ( int i = 0; i < vecCompleteList.size(); i++ ) {
	            if ( !retVec.contains(vecCompleteList.elementAt(i)) )
	                retVec.addElement(vecCompleteList.elementAt(i));
	    	}
        }
        
        Logger.debug(CLASS_ID, " complete list: "+vecCompleteList, null);
        Logger.debug(CLASS_ID, " distinct list: "+retVec, null);
        
        return retVec;
    }
    
    /**
     * Get all the unique names from vector vecCompleteList
     * @param vecCompleteList
     * @return
     */
    static Vector getOnlyUniqueNames(Vector vecCompleteList)
    {
        // Unlike getDistinctNames, this drops every name that occurs more than once, and it
        // compares toString forms. Example: [a,b,a,c] gives [b,c]. A null element throws
        // NullPointerException. A null list gives an empty vector.
        Vector retVec = new Vector();
        if ( vecCompleteList != null ) {
	    	for ( int i = 0; i < vecCompleteList.size(); i++ ) {
	    	    int iTimes = 0;
	    	    String name = vecCompleteList.elementAt(i).toString();
	    	    
	    	    for( int j = 0; j < vecCompleteList.size(); j++ ) {
	    	        if ( name.equals( vecCompleteList.elementAt(j).toString()) )
	    	            iTimes++;
	    	    }
	    	    
	    	    if ( iTimes <= 1 ) {
	    	        retVec.addElement(name);
	    	    }
	    	}
        }
        else {
            return retVec;
        }
        
        return retVec;
    }
    
    static int getIntFromString(String str)
    {
        // Returns -1 for null or for text Integer.valueOf rejects, such as " 5" with a space. A
        // real "-1" therefore looks the same as a failure.
        int retValue = 0;
        
        try {
            retValue = (Integer.valueOf(str)).intValue();
        } catch(Exception ex) {
            retValue = -1;
        }
        
        return retValue;
    }
    
    static double getDoubleFromString(String str)
    {
        // Returns -1 when the text is null or not a number, the same as for a real "-1".
        // Double.valueOf accepts surrounding whitespace and exponent forms such as "1e3".
        double retValue = 0;
        
        try {
            retValue = Double.valueOf(str).doubleValue();
        } catch(Exception ex) {
            retValue = -1;
        }
        
        return retValue;
    }
    
    /**
     * 
     * @param allParamList: d17_p0=5&d15_p0=3&...
     * @return
     */
    static HashMap getParamNameValue(String allParamList)
    {
        // Null or empty input gives an empty map. Example: "d17_p0=5&d15_p0=3" gives {d17_p0=5,
        // d15_p0=3}. No URL decoding is done.
        HashMap retVal = new HashMap();
        
        if ( allParamList == null || allParamList.length() == 0 )
            return retVal;
        
        StringTokenizer strToken = new StringTokenizer(allParamList,"&");
        while ( strToken.hasMoreTokens() ) {
            String paramNameValue = strToken.nextToken();
            int equalCharIndex = paramNameValue.indexOf("=");
            
            // A pair without '=', or one starting with '=', is skipped, because indexOf returns -1
            // or 0 for it.
            if ( equalCharIndex > 0 ) {
                String paramName = paramNameValue.substring(0,equalCharIndex);
                int iParamLen = paramNameValue.length();
                
                String paramValue = "";
                // "a=" stores "" for a. "a=b=c" stores "b=c", because only the first '=' splits.
                if ( equalCharIndex < (iParamLen -1) ) {
                    paramValue = paramNameValue.substring(equalCharIndex+1,iParamLen);
                }
                
                // A repeated name overwrites the earlier value.
                retVal.put(paramName, paramValue);
            }
        }
        
        return retVal;
    }
    
    static boolean hasDupElements(Vector vecCompleteList)
    {
        boolean retVal = false;
        
        // The list must not be null. getDistinctNames tolerates null, but size() on the next line
        // would throw.
        Vector vecDistinctList = getDistinctNames(vecCompleteList);
        
        if ( vecCompleteList.size() != vecDistinctList.size() )
            retVal = true;
        
        return retVal;
    }
    
    
    /**
     * True for any text Double.valueOf accepts, including exponent and "NaN" forms. Null gives
     * false.
     */
    static boolean isNumber(String str)
    {
        double dValue;
        boolean bRet = false;
        
        if ( str == null )
            return bRet;
        
        try {
            dValue = (Double.valueOf(str)).doubleValue();
            bRet = true;
        } catch (NumberFormatException nfe) {
            bRet = false;
        }
        
        return bRet;
        
    }
    /**
     * Picks the property hash for series seriesNum, counted from 1, from n2ptsHash "seriesrows".
     * Example: with 3 rows and seriesNum 2, row index 1 is used. Missing or empty rows, or a
     * seriesNum past the end, fall back to xlabelHash.
     */
    static HashMap getColumnDataProp(HashMap xlabelHash, HashMap n2ptsHash, int seriesNum)
    {
    	HashMap colDataHash = new HashMap();
    	
    	try {
	        // the column properties of each y axis plot are kept under seriesrows
	        ArrayList alSeriesRows = (ArrayList)n2ptsHash.get("seriesrows");
	        
	        // A seriesNum of 0 or less makes get() throw. The catch then returns the empty map
	        // created above, not xlabelHash.
	        if ( alSeriesRows != null && alSeriesRows.size() > 0 && seriesNum <= alSeriesRows.size() )
	            colDataHash = (HashMap)alSeriesRows.get(seriesNum-1);
	        else
	            colDataHash = xlabelHash;
    	}
        catch ( Exception e )
        {
        	Logger.error(CLASS_ID, "exception: "+e,e);
        }
        
        return colDataHash;
    }
    
    static void generateSeriesLegendHash(HashMap seriesHash, HashMap statusHash,
			String startBracket, int seriesNum, boolean isEndDatePast, boolean totalLegendDisplay, 
			HashMap colDataHash, String picMetricName, boolean buttonChar, HashMap condictionMetricHash, String instance)
	{
		// Uses realSerNum = seriesNum and an empty colAxisHash. getColumnDataProp therefore finds
		// no "seriesrows" and reads the properties from colDataHash itself.
		generateSeriesLegendHash(seriesHash,statusHash,startBracket,seriesNum,isEndDatePast,totalLegendDisplay,colDataHash, picMetricName, buttonChar, condictionMetricHash,instance,seriesNum,(new HashMap()));      
    }
		    
    static void generateSeriesLegendHash(HashMap seriesHash, HashMap statusHash,
			String startBracket, int seriesNum, boolean isEndDatePast, boolean totalLegendDisplay, 
			HashMap colDataHash, String picMetricName, boolean buttonChar, HashMap condictionMetricHash, 
			String instance, int realSerNum, HashMap colAxisHash)
	{
		int curColor;  
		String isLegendDisp;
		String seriesLabel;
		
	    // dataindex and lineindex are Strings, while seriesnum and realseriesnum are Integers.
	    // Consumers of this hash rely on those types.
	    seriesHash.put("dataindex", startBracket);
	    seriesHash.put("seriesnum", (new Integer(seriesNum)));
	    seriesHash.put("realseriesnum", (new Integer(realSerNum)));
		seriesHash.put("lineindex", ""+seriesNum);    
		
		// METRIC_ID must be integer text, or Integer.valueOf throws NumberFormatException. Nothing
		// in this method catches it.
		int iMetricId = Integer.valueOf(Dashboardchartpropertiesutil.getPropertyFromKey(colDataHash, "METRIC_ID"));
		
		String userColName = Dashboardchartpropertiesutil.getPropertyFromKey(colDataHash, "USER_COLUMN_NAME");
		
		HashMap colDataPropHash = getColumnDataProp(colDataHash, colAxisHash, realSerNum);
		
		// COLOR counts from 1, so subtracting 1 turns it into an index into
		// Dashboardview.legendColors and legendImages. Example: COLOR "3" selects index 2.
		curColor  = Integer.valueOf(Dashboardchartpropertiesutil.getPropertyFromKey(colDataPropHash,"COLOR")).intValue()-1;
		
		Logger.debug(CLASS_ID,"seriesNum: "+seriesNum, null);
		Logger.debug(CLASS_ID,"111 xxxxxxxxx colorIndex: "+curColor, null);
		
		// A blank DISPLAY defaults to "T" before DashboardDB.getTrueFalse turns it into the
		// isLegendDisp string.
		String display = Dashboardchartpropertiesutil.getPropertyFromKey(colDataPropHash, "DISPLAY");
		if ( display == null || display.length() == 0) 
			display = "T";
		
		isLegendDisp = DashboardDB.getTrueFalse(display);
		
		seriesLabel = Dashboardchartpropertiesutil.getPropertyFromKey(colDataPropHash, "DISPLAY_NAME");
		
		String curLineWidth = Dashboardchartpropertiesutil.getPropertyFromKey(colDataPropHash, "LINE_WIDTH");
		// A blank LINE_WIDTH defaults to "1".
		if ( curLineWidth == null || curLineWidth.length() == 0 ) 
			curLineWidth = "1";
		
		boolean hasCondition = false;
		String condictionName= "";
		String conditionColor="";
		// With no condition hash, condictionName stays "", so hasCondition below is false and the
		// column color stays.
		if(condictionMetricHash!=null)
		{
			conditionColor=Dashboardchartpropertiesutil.getPropertyFromKey(condictionMetricHash,"FILL_COLOR");
			condictionName=Dashboardchartpropertiesutil.getPropertyFromKey(condictionMetricHash,"CONDITION_NAME");
		} 
		// When DISPLAY_NAME is blank, the label falls back to USER_COLUMN_NAME.
		if(seriesLabel.length()==0)
			seriesLabel=userColName;
		
		
		hasCondition= condictionName.length()>0;
		// A matching condition replaces the column color with its own FILL_COLOR, also counted
		// from 1. Its name is appended unless it already equals the label. Example: label "CPU"
		// with condition "High" gives "CPU(High)".
		if(hasCondition)
		{
			curColor = Integer.valueOf(Dashboardchartpropertiesutil.getPropertyFromKey(condictionMetricHash,"FILL_COLOR")) - 1;
			if(!seriesLabel.equals(condictionName))
				seriesLabel=seriesLabel+"("+condictionName+")";
		}
		Logger.debug(CLASS_ID,"222 xxxxxxxxx colorIndex: "+curColor, null);
		
		// seriesNum counts from 1 here too, so series 1 takes pieColors[0]. This branch runs last,
		// so it overrides both the column color and the condition color.
		if ( totalLegendDisplay ) {
			//special processing when show total line legends
			curColor = Dashboardview.pieColors[(seriesNum - 1)];
			isLegendDisp="true"; //always display it
			seriesLabel = picMetricName;
		}
		// The same legend color is used for fill, line and symbol, so every part of the series
		// matches.
		seriesHash.put("fillcolor", Dashboardview.legendColors[curColor]);
		seriesHash.put("linecolor", Dashboardview.legendColors[curColor]);
		seriesHash.put("symbolcolor", Dashboardview.legendColors[curColor]);
		seriesHash.put("linewidth", curLineWidth);
		seriesHash.put("seriesisshowing", isLegendDisp);
		seriesHash.put("serieslabel",seriesLabel);
		//front end functionality
		seriesHash.put("USER_COLUMN_NAME", userColName);
		//keep the real NAme
		seriesHash.put("DISPLAY_NAME", seriesLabel);
		seriesHash.put("metricid", iMetricId+"");
		seriesHash.put("baseinstance", instance);
		// buttonChar adds a nested "noshape" hash that repeats the data index and series number.
		if(buttonChar){
			HashMap  noshapeValue= new HashMap();
			noshapeValue.put("dataindex", startBracket);
		    noshapeValue.put("seriesnum", (new Integer(seriesNum)));
			seriesHash.put("noshape", noshapeValue);
		}
		
		// The empty HashMap carries no data; only the key's presence marks the status.
		if ( isEndDatePast ) {
		    statusHash.put("isEndDatePast", new HashMap());
		}

		statusHash.put("legendimagename", Dashboardview.legendImages[curColor]);
		// legendlabel gets the word list, which is cut to 50 characters by setSubLegendLabels.
		// unformatedlabel keeps the full label.
		statusHash.put("legendlabel", setSubLegendLabels(seriesLabel));
		statusHash.put("unformatedlabel", seriesLabel);
	}
	    
	//Finds the index that the value should have in the List, or -1 if the value is already in it
	static int getValuePosInList(ArrayList list, Object obj)
	{    
	    // Returns the insertion position that keeps an ascending numeric list in order, that is,
	    // one past the last entry smaller than obj. Example: for list [1,3,5] and obj 4, 1 and 3
	    // are smaller, so the result is 2. obj 3 gives -1. Values are compared as doubles, so "3"
	    // matches "3.0".
	    int curIndex = 0;
	    
	    try {
		    double checkValue = Double.parseDouble(obj.toString());
		    for(int x=0;x<list.size();x++)
		    {
		        double listValue = Double.parseDouble((list.get(x)).toString());
		        if (checkValue==listValue )
		        {
		            curIndex=-1;
		            break;
		        }
		        if(listValue<checkValue)
		            curIndex=x+1;
		    }
	    }
	    catch ( Exception e )
	    {
	    	// A parse failure is logged, and the position reached so far is returned: 0 if obj
	    	// itself cannot be parsed.
	    	Logger.error(CLASS_ID, "exception: "+e,e);
	    }
	    
	    return curIndex;
	}
	static int getStringPosInList(ArrayList list, Object obj)
	{    
	    // Same insertion position, but by String.compareTo and with no duplicate check, so -1 is
	    // never returned. Example: ["a","c"] with "b" gives 1.
	    int curIndex=0;
	    try {
		    String checkValue = obj.toString();
		    for(int x=0;x<list.size();x++)
		    {
		        String listValue = (list.get(x)).toString();
		        if(listValue.compareTo(checkValue)<0)
		            curIndex=x+1;
		    }
	    }
	    catch ( Exception e ) {
	    	Logger.error(CLASS_ID, "exception: "+e,e);
	    }
	    return curIndex;    
	}
	//if this is in the list it will return its index, else -1
	//a matched entry is marked "true" in boolList so it is not matched again
	static int listHasThisValue(ArrayList list, Object obj, ArrayList boolList)
	{
	    // boolList is a parallel list of "true"/"false" strings and must be at least as long as
	    // list. Marking a match as "true" makes repeated calls pair duplicate x values one to one.
	    // Example: for list [2,2] the first call for 2 returns 0, the second returns 1, and the
	    // third returns -1.
	    int index=-1;
	    try {
		    double checkValue = Double.parseDouble(obj.toString());
		    String l;
			for(int x=0;x<list.size();x++)
			{
			     l=boolList.get(x).toString();
			     double listValue = Double.parseDouble((list.get(x)).toString());
			     if(listValue==checkValue && l.equalsIgnoreCase("false"))
			     {
			         index=x;
			         boolList.set(x,"true");
			         break;
			     }
			 }
	    }
	    catch ( Exception e )
	    {
	    	// An unparseable entry is logged here and gives -1, because index is set only just
	    	// before the break.
	    	Logger.error(CLASS_ID, "exception: "+e,e);
	    }
		return index;
	}
	static int listHasThisString(ArrayList list, Object obj, ArrayList boolList)
	{   
	    // Same one-time matching as listHasThisValue, but uses equals on the objects, so the
	    // String "1" and the Integer 1 do not match.
	    int index=-1;
	    try {
		    String l;
		    for(int x=0;x<list.size();x++)
		    {
		        Object listValue=list.get(x);
		        l=boolList.get(x).toString();
		        if(listValue.equals(obj) && l.equalsIgnoreCase("false"))
		        {
		            index=x;
		            boolList.set(x,"true");
		            break;
		        }
		    }
	    }
	    catch ( Exception e ) {
	    	Logger.error(CLASS_ID, "exception: "+e,e);
	    }
	    
	    return index;
	}
	
	static int numOfStrings(ArrayList aryList, String data)
	{
	    int num = 0;
	    // Counts entries whose toString form equals data.
	    for (int i = 0; i < aryList.size(); i++) {
	        if ( ((aryList.get(i)).toString()).equals(data) )
	            num += 1;
	            
	    }
		
		return num;
	}
	
	static int numOfNumbers(ArrayList aryList, double data)
	{
	    int num = 0;
		// Entries are compared as doubles through getDoubleFromString, so an unparseable entry
		// counts as -1.
		for(int i=0;i<aryList.size();i++) {
		 	double currData = getDoubleFromString((aryList.get(i)).toString());
			if ( currData== data)
			{
			    num=num+1;
			    
			}
	    }
		return num;
	}
	
	//combine two arraylists, while removing duplicate
	//examples: {1,2,3}, {1,3,4} -> {1,2,3,4}
	//example2: {1,2,3}, {1,2,3} -> {1,2,3}
	static void combineTwoStringLists(ArrayList stringList1, ArrayList stringList2)
	{		
		// Works as a multiset union. A value from list2 is appended to list1 while list1 holds
		// fewer copies of it than list2 does. Example: list1 {a} with list2 {a,a,b}: the first a
		// is added because 1 is less than 2, the second is not, and then b is added, giving
		// {a,a,b}. New values go to the end, unsorted.
		for (int i = 0; i < stringList2.size(); i++) {
		    String lineXData = (stringList2.get(i)).toString();
		    int min = numOfStrings(stringList2, lineXData);
		    
		    int max = numOfStrings(stringList1, lineXData);
			if ( max < min ) {
			    stringList1.add(lineXData);
		    }
		}
    }
	
	static void combineTwoNumberLists(ArrayList numList1, ArrayList numList2)
	{	
		// Same union, but counts by numeric value. "3.0" in list2 therefore matches "3" in list1,
		// and list1 keeps its own form.
		for(int i=0;i <numList2.size() ; i++) {
		    String data = (numList2.get(i)).toString();
			double dataCheck = getDoubleFromString(data);
		    int min = numOfNumbers(numList2, dataCheck);
		    
		    int max = numOfNumbers(numList1, dataCheck);
			if ( max < min )
			{
			    numList1.add(data);
			}
		}
    }
		
	static ArrayList getXorYSerData(HashMap n2ptsHash, int iChart, int iSer, String keyName)
    {
	    // Follows chartdata[iChart].serdata[iSer][keyName]. A missing level throws
	    // NullPointerException, ClassCastException or IndexOutOfBoundsException, and this method
	    // catches none of them.
	    ArrayList alChart = (ArrayList)n2ptsHash.get("chartdata");
	    
	    return (ArrayList)((HashMap)((ArrayList)((HashMap)alChart.get(iChart)).get("serdata")).get(iSer)).get(keyName);
    }
    
    public static ArrayList combineTotalXNumber(HashMap n2ptsHash)
	{	
		ArrayList numList = new ArrayList();
		
	    ArrayList alChart = (ArrayList)n2ptsHash.get("chartdata");
	    
		// The clone is shallow, but it is a new list, so the appends below leave chart 0 series
		// 0's own origxdata unchanged.
		numList = (ArrayList)(getXorYSerData(n2ptsHash,0,0,"origxdata")).clone();
		// Series 0 of chart 0 is visited again, which adds nothing because its counts already
		// match. The result is the first series' order followed by new values in encounter order,
		// not sorted.
		for(int i=0; i<alChart.size();i++)
		{
		    ArrayList alSer = (ArrayList)((HashMap)alChart.get(i)).get("serdata");
		    
		    for(int j=0; j<alSer.size(); j++)
		    {
		        ArrayList oneData = getXorYSerData(n2ptsHash,i,j,"origxdata");
	            combineTwoNumberLists(numList,oneData);
		    }
		}
		
		return numList;
    }
    
	public static ArrayList combineTotalXString(HashMap n2ptsHash)
	{	
		ArrayList strList = new ArrayList();
		
	    ArrayList alChart = (ArrayList)n2ptsHash.get("chartdata");
	    
		// Same merge as combineTotalXNumber, but over the origxlabel strings and compared as text.
		strList = (ArrayList)(getXorYSerData(n2ptsHash,0,0,"origxlabel")).clone();
		for(int i=0; i<alChart.size();i++)
		{
		    ArrayList alSer = (ArrayList)((HashMap)alChart.get(i)).get("serdata");
		    
		    for(int j=0; j<alSer.size(); j++)
		    {
		        ArrayList oneData = getXorYSerData(n2ptsHash,i,j,"origxlabel");
	            combineTwoStringLists(strList,oneData);
		    }
		}

		return strList;
    }
    
    // loop through each chart for this dashboard view
    // go through each series, 
    // and combine the X axis values
    // either numbers or strings
    static ArrayList combineTotalXData(HashMap n2ptsHash)
    {
        ArrayList combinedXData = new ArrayList();

        // A date axis goes through the numeric merge. Only an axis that is neither number nor date
        // is merged as strings.
        boolean isNumber = isXAxisNumber(n2ptsHash);
        boolean isDate = isXAxisDate(n2ptsHash);
        boolean isString = (!isNumber && !isDate);
        
        if ( isString )
            combinedXData = combineTotalXString(n2ptsHash);
        else {
        	combinedXData=combineTotalXNumber(n2ptsHash);
        }
        
        return combinedXData;
    }
    
    // for array format: check if there is more than one chart,
    // or more than one serie in the only chart; if so return true
    static boolean needCombineXData(HashMap n2ptsHash)
    {
        // Returns true only when some chart has dataformat "ARRAY" and there is more than one
        // chart, or more than one series in the single chart. Other formats return false.
        // chartdata must be non-empty for the array case, because chart 0 is read.
        boolean needCombine = false;
        
	    ArrayList alChart = (ArrayList)n2ptsHash.get("chartdata");

	    boolean bArrayFormat = isDataArrayFormat(alChart);
	    
	    if ( bArrayFormat ) {
		    if ( alChart.size() > 1 )
		        needCombine = true;
		    else { // has only 1 chart
		        ArrayList alSer = (ArrayList)((HashMap)alChart.get(0)).get("serdata");
			    
			    if ( alSer.size() > 1 ) {
			        needCombine = true;
			    }
		    }
	    }
	    
	    return needCombine;
    }
    
    // fill missing points for each serie
    public static void fillMissedPoints(HashMap n2ptsHash, ArrayList aryAllXData, ArrayList alAllCommColumn)
    {
        // loop through each serie, use the same xaxis(either number or string)
        // for each element in this general list, check if this serie has the same element
        // if yes, put it in the new hashmap for this serie
        // if not blank it out
        
        try {
            // The fill step must run before unionCommonColValues. It rewrites each series'
            // common-column lists to one entry per merged x value, so index m means the same x in
            // every series when the union is taken.
            boolean isNumber = isXAxisNumber(n2ptsHash);
            boolean isDate = isXAxisDate(n2ptsHash);
            boolean isString = (!isNumber && !isDate);
            
            if ( isString ) {
                fillMissedStrings(n2ptsHash,aryAllXData, alAllCommColumn);
            }
            else
                fillMissedNumbers(n2ptsHash, aryAllXData, alAllCommColumn);
            
            unionCommonColValues(n2ptsHash,alAllCommColumn);


        }
        catch ( Exception ex )
        {
            // An exception stops the work part way, so some charts may already be realigned and
            // others not.
            Logger.error(CLASS_ID, "exception: "+ex,ex);
        }
        
        return;
    }
        
    static void unionCommonColValues(HashMap n2ptsHash, ArrayList alAllCommColumn)
    {
        // For each common column, builds one list where position m holds the first non-null value
        // found at m across all charts and series, in order. Example: series A [x,null] and series
        // B [null,y] give [x,y]. Every series must hold the column, or size() throws.
        ArrayList alChart = (ArrayList)n2ptsHash.get("chartdata");
        
        
        for(int i=0; i<alAllCommColumn.size(); i++)
        {
            String curCol = alAllCommColumn.get(i).toString();
            
            ArrayList aryUnion = new ArrayList();
            // go through all charts, all series, curCol should exist in each serie
            for(int j=0; j<alChart.size(); j++)
            {
                ArrayList alSer = (ArrayList)((HashMap)alChart.get(j)).get("serdata");
                for (int k=0; k<alSer.size(); k++)
                {
                    HashMap hmSer = (HashMap)alSer.get(k);
                    ArrayList alTempColValue = (ArrayList)hmSer.get(curCol);
                    
                    for ( int m=0; m<alTempColValue.size(); m++ )
                    {
                        Object curData = alTempColValue.get(m);
                        if ( aryUnion.size() <= m )
                            aryUnion.add(curData);
                        else {
                            Object checkData = aryUnion.get(m);
                            if ( checkData == null )
                                aryUnion.set(m, curData);
                        }
                    }
                }
            }
            
            // everything is all set now, add curCol to each chart
            for(int n=0; n<alChart.size(); n++)
            {
  
               	((HashMap)alChart.get(n)).put(curCol,aryUnion);
            }
        }
    }
    
    static void fillMissedNumbers(HashMap n2ptsHash, ArrayList aryXNumbers, ArrayList alAllCommColumn)
    {
        // For each series, walks the merged axis aryXNumbers. A matching unused origxdata entry
        // copies its y value and origposindex; no match writes "HOLE" and "-1000". Example:
        // origxdata [1,3], ydata [10,30], axis [1,2,3] gives ydata [10,HOLE,30] and posindex
        // [p0,-1000,p1].
        ArrayList alOneChart = (ArrayList)n2ptsHash.get("chartdata");
        
	    // loop through each chart
	    for (int c=0; c<alOneChart.size(); c++)
	    {
	        HashMap oneChart = (HashMap)alOneChart.get(c);
	        
	        ArrayList alOneSerie = (ArrayList)oneChart.get("serdata");
	        
	        // loop through all series for this chart
	        for ( int i=0; i<alOneSerie.size(); i++ )
	        {
	            HashMap oneSerie = (HashMap)alOneSerie.get(i);
	
				ArrayList aryOneOrigXData = (ArrayList)oneSerie.get("origxdata");
				// boolList is rebuilt for each series, so duplicate x values within a series are
				// each matched once.
				ArrayList boolList = new ArrayList();
			    for ( int y=0; y<aryOneOrigXData.size(); y++ )
			        boolList.add("false");
			
				// oneSerYData should be in original format
				ArrayList oneSerYData = (ArrayList)oneSerie.get("ydata");
				ArrayList oneOrigPosIndex = (ArrayList)oneSerie.get("origposindex");
				
				ArrayList newSerYData = new ArrayList();
				ArrayList newPosIndex = new ArrayList();
				
				for(int j=0; j<aryXNumbers.size(); j++)
				{
					int found = listHasThisValue(aryOneOrigXData, aryXNumbers.get(j), boolList);
					if( found> -1)
					{
						newSerYData.add(oneSerYData.get(found));
						newPosIndex.add(oneOrigPosIndex.get(found));
					}
					else {
						// leave a hole here
						newSerYData.add("HOLE");
						newPosIndex.add("-1000");
					}
				}	
				// This uses origxdata, which this method never replaces, so the common columns
				// line up with the same axis as ydata.
				fillCommonColNumbers(alAllCommColumn, oneSerie, aryOneOrigXData, aryXNumbers);

				oneSerie.put("ydata", newSerYData);
				oneSerie.put("posindex", newPosIndex);
				
				alOneSerie.set(i, oneSerie);
	        }
	        
    			// Every chart gets the same aryXNumbers list object as its xdata. xlabel is
    			// cleared, and points is stored as text.
    			oneChart.put("xdata",aryXNumbers);
    			oneChart.put("xlabel",null);
    			oneChart.put("points",""+aryXNumbers.size());
    			
    			alOneChart.set(c, oneChart);
	    }
     }
    
    static void fillMissedStrings(HashMap n2ptsHash, ArrayList aryXStrings, ArrayList alAllCommColumn)
    {
        // Same realignment as fillMissedNumbers, matched by string equality against origxlabel,
        // with the label positions used as x data.
        ArrayList alOneChart = (ArrayList)n2ptsHash.get("chartdata");
        
	    // loop through each chart
	    for (int c=0; c<alOneChart.size(); c++)
	    {
	        HashMap oneChart = (HashMap)alOneChart.get(c);
	        
	        ArrayList alOneSerie = (ArrayList)oneChart.get("serdata");
	        
	        // the position of each string is used as the x data
	        ArrayList aryXIndex = new ArrayList();
	        
	        // loop through all series for this chart
	        for ( int i=0; i<alOneSerie.size(); i++ )
	        {
	            HashMap oneSerie = (HashMap)alOneSerie.get(i);
	
				ArrayList aryOneOrigXLabel = (ArrayList)oneSerie.get("origxlabel");
				ArrayList boolList = new ArrayList();
			    for ( int y=0; y<aryOneOrigXLabel.size(); y++ )
			        boolList.add("false");
			
				ArrayList oneSerYData = (ArrayList)oneSerie.get("ydata");
				ArrayList oneOrigPosIndex = (ArrayList)oneSerie.get("origposindex");
				
				ArrayList newPosIndex = new ArrayList();
				ArrayList newSerYData = new ArrayList();
				
				for(int j=0; j<aryXStrings.size(); j++)
				{
				    // The index list "0".."n-1" is built only while handling the first series. A
				    // chart with no series therefore gets an empty xdata list.
				    if ( i == 0 )
				        aryXIndex.add(""+j);
				    
					int found = listHasThisString(aryOneOrigXLabel, aryXStrings.get(j), boolList);
					if( found> -1)
					{
						newSerYData.add(oneSerYData.get(found));
						newPosIndex.add(oneOrigPosIndex.get(found));
					}
					else {
						// leave a hole here
						newSerYData.add("HOLE");
						newPosIndex.add("-1000");
					}
				}	
				fillCommonColStrings(alAllCommColumn, oneSerie, aryOneOrigXLabel, aryXStrings);

				oneSerie.put("ydata", newSerYData);
				oneSerie.put("posindex", newPosIndex);
				
				alOneSerie.set(i, oneSerie);
	        }
	        
    			oneChart.put("xdata",aryXIndex);
    			oneChart.put("xlabel",aryXStrings);
    			
    			ArrayList wrappedList = getWrappedList(n2ptsHash, aryXStrings);
    			oneChart.put("wrapxlabel",wrappedList);
    			// getWrappedList adds one entry per label, so points equals the number of merged
    			// labels.
    			oneChart.put("points",""+wrappedList.size());
    			
    			alOneChart.set(c, oneChart);
	    }
     }
	
    static void fillCommonColStrings(ArrayList alAllCommColumn, HashMap oneSerie, ArrayList aryOrigString, ArrayList newStrings)
    {
        // loop through each column, fill the value of each column in oneSerie
        
        for ( int i=0; i<alAllCommColumn.size(); i++ )
        {
            String curCol = alAllCommColumn.get(i).toString();
            ArrayList oldSerYData = (ArrayList)oneSerie.get(curCol);
            
            ArrayList newYData = new ArrayList();
            
		    // A fresh boolList for each column, so each column pairs duplicate labels
		    // independently.
		    ArrayList boolList = new ArrayList();
		    for ( int y=0; y<aryOrigString.size(); y++ )
		        boolList.add("false");

            
            for ( int j = 0; j < newStrings.size(); j++ ) {
				Object oneString = newStrings.get(j);
								
				int found = listHasThisString(aryOrigString, oneString, boolList);
				if( found> -1)
				{
					 newYData.add(oldSerYData.get(found));
				}
				else {
					// no value for this x: leave a hole
					newYData.add(null);
				}
                
            }
            
            oneSerie.put(curCol, newYData);
        }
    }
	
    static void fillCommonColNumbers(ArrayList alAllCommColumn, HashMap oneSerie, ArrayList aryOrigNumber, ArrayList newNumbers)
    {
        // loop through each column, fill the value of each column in oneSerie
        
        for ( int i=0; i<alAllCommColumn.size(); i++ )
        {
            String curCol = alAllCommColumn.get(i).toString();
            ArrayList oldSerYData = (ArrayList)oneSerie.get(curCol);
            
            ArrayList newYData = new ArrayList();
            
            // loop through each element of newNumbers, check if it can be found in 
            // aryOrigNumber, if yes, oldSerYData has the value in the corresponding element
		    ArrayList boolList = new ArrayList();
		    for ( int y=0; y<aryOrigNumber.size(); y++ )
		        boolList.add("false");

            
            for ( int j = 0; j < newNumbers.size(); j++ ) {
				int found = listHasThisValue(aryOrigNumber, newNumbers.get(j), boolList);
				if( found> -1) {
					 newYData.add(oldSerYData.get(found));
				}
				else {
					// no value for this x: leave a hole
					newYData.add(null);
				}
            }
            
            oneSerie.put(curCol, newYData);
        }
    }
	
    static ArrayList getWrappedList(HashMap n2ptsHash, ArrayList alXlabelStr)
    {
        // Wraps each x label into lines. Any quote at either end is stripped first.
        ArrayList wrappedList = new ArrayList();
        
        boolean isDate = false;
        String isDetachChart = null;

		// "useNumbers" is read into isDate. When it is "true" (any case, per Boolean.valueOf),
		// each label stays on one line.
		if(n2ptsHash.get("useNumbers")!= null)
		{
			String temp = n2ptsHash.get("useNumbers").toString();
			isDate = Boolean.valueOf(temp).booleanValue();
		}
		
		// Only null versus non-null matters for isDetachChart, which picks the line length in
		// getMaxCharsPerLine.
		if(n2ptsHash.get("isDetachChart")!= null)
			isDetachChart = n2ptsHash.get("isDetachChart").toString();
			
    	for ( int i=0; i<alXlabelStr.size(); i++ )
    	{
    		String oneXStr = removeEndSingleQuotes(alXlabelStr.get(i).toString());

        	wrappedList.add(getWrappedLabel(n2ptsHash,oneXStr,isDate, isDetachChart));
    	}
    	
    	return wrappedList;
	}
	
	static String removeEndSingleQuotes(String txt)
	{
	   // Strips one quote from each end where present. Example: "'abc'" and "'abc" both give
	   // "abc". Null or empty gives "".
	   if ( txt == null || txt.length() == 0 )
	       return "";
	   
	   int iLen = txt.length();
	   if ( txt.charAt(0) == '\'' && txt.charAt(iLen-1) == '\'' )
	       txt = txt.substring(1,iLen-1);
	   else if ( txt.charAt(0) == '\'' )
	       txt = txt.substring(1,iLen);
	   else if ( txt.charAt(iLen-1) == '\'' )
	       txt = txt.substring(0,iLen-1);
	   
	   return txt;
	}
	    
	static ArrayList getTotalYList(ArrayList n2p_array)
	{
	    // Flattens the ydata of every series of every chart into one list in order, "HOLE" markers
	    // included.
	    ArrayList totalYList = new ArrayList();
	    
	    for ( int i=0; i<n2p_array.size(); i++ )
	    {
	        HashMap chartHash = (HashMap)n2p_array.get(i);
	        ArrayList alSerData = (ArrayList)chartHash.get("serdata");
	        
	        for ( int j=0; j<alSerData.size(); j++ )
	        {
	            HashMap serHash = (HashMap)alSerData.get(j);
	            
	            ArrayList yData = (ArrayList)serHash.get("ydata");
	            
		    	for ( int y=0; y<yData.size(); y++ ) {
		    	    totalYList.add(yData.get(y));
		    	}
	        }
	    }
	    
	    return totalYList;
	}
	
	static int getMaxPoints(ArrayList n2p_array)
	{
		// For non-array charts, takes the largest "points" value. The first "ARRAY" chart stops
		// the loop and its points replace any earlier maximum. Example: a non-array chart with 80
		// points followed by an ARRAY chart with 50 gives 50. Unparseable points read as -1.
		int maxPoints = 0;
		for(int i=0;i<n2p_array.size();i++) 
		{
		    int points;
		    HashMap chartHash = (HashMap)n2p_array.get(i);
		    if ( !(chartHash.get("dataformat").toString().equals("ARRAY") ))
		    {
		        points = 0;
                if ( chartHash.get("points") != null )
                    points = getIntFromString(chartHash.get("points").toString());
		        if(maxPoints < points)
		            maxPoints = points;
		    }
		    else 
		    {
		        // for array format, it's easy to get the maxpoints no matter how many series
	            if ( chartHash.get("points") != null )
	                maxPoints = getIntFromString(chartHash.get("points").toString());
	            break;
		    }
		}
		return maxPoints;
	}
	
	static int getMaxPointsPerChartType(ArrayList n2p_array, int dataViewIndex)
	{
		// Reads the points of the single chart at dataViewIndex. An index out of range is logged
		// and gives 0.
		int maxPoints = 0;
		
		if ( dataViewIndex < 0 || dataViewIndex >= n2p_array.size() )
		{
		    Logger.error(CLASS_ID, "error: dataViewIndex out of array bound..., dataViewIndex: "+dataViewIndex, null);
		    return 0;
		}
		
		HashMap chartHash = (HashMap)n2p_array.get(dataViewIndex);
		if ( chartHash.get("dataformat").toString().equals("ARRAY") )
		{
            // The array branch returns the parsed value as is, so unparseable points give -1 here.
            if ( chartHash.get("points") != null )
                maxPoints = getIntFromString(chartHash.get("points").toString());
		    
		    return maxPoints;
		}
		else 
		{
		    // The non-array branch only raises maxPoints from 0, so it never returns a negative
		    // value.
		    int points = 0;

            if ( chartHash.get("points") != null )
                points = getIntFromString(chartHash.get("points").toString());
	       
   		    if(maxPoints < points)
    		    maxPoints = points;
		}
		
		
		return maxPoints;
	}
    
	static ArrayList getGeneralMaxXDataList(ArrayList n2ptsHash, int maxPoints)
	{
	    // Scans the list of chart hashes passed in for the first chart whose points equal
	    // maxPoints, then for the first series in it with the same count. It returns that series'
	    // xdata list itself, not a copy.
	    ArrayList retArray = new ArrayList();
	    
	    boolean found = false;
	    for(int i=0;i<n2ptsHash.size() && !found;i++)
	    {
		    HashMap chartHash = (HashMap)n2ptsHash.get(i);
		    // A chart can match while none of its series do; found then stays false and the search
		    // moves on to the next chart. With no match at all, an empty list is returned.
		    if(chartHash.get("points") != null && getIntFromString(chartHash.get("points").toString()) == maxPoints)
		    {
	            ArrayList alSer = (ArrayList)chartHash.get("serdata");
	            
	            for (int j=0; j<alSer.size(); j++)
	            {
	                HashMap singleSer = (HashMap)alSer.get(j);
	                
	                int curPoint = getIntFromString(singleSer.get("points").toString());
	                if ( curPoint == maxPoints ) {
	                    retArray = (ArrayList)singleSer.get("xdata");
	                    
	                    found = true;
	                    break;      	// break from the j loop directly
	                }
	            }
		    }
	    }
	    return retArray;
	}
	/**
	 * Check if the format is ARRAY format by looping through all charts
	 * @param alChart
	 * @return
	 */
	static boolean isDataArrayFormat(ArrayList alChart)
	{
	    // True as soon as any chart is "ARRAY"; an empty list gives false. Every chart reached
	    // must have a dataformat entry, or toString throws.
	    boolean retBool = false;
	    
	    for(int i=0; i<alChart.size(); i++)
	    {
	        HashMap hmChart = (HashMap)alChart.get(i);
	        
	        String dataFormat = hmChart.get("dataformat").toString();
	        
	        if ( dataFormat.equals("ARRAY") )
	        {
	            retBool = true;
	            break;
	        }
	    }
	    
	    return retBool;
	}
	
	static String getExistingSeriesKeyValue(HashMap n2ptsHash, String keyName)
	{
	    // Reads only the first entry of "dataseries", which must exist.
	    String retStr = "";
	    
	    ArrayList aryChartData = (ArrayList)n2ptsHash.get("dataseries");
	    HashMap firstSerData = (HashMap)aryChartData.get(0);
	    
	    if ( firstSerData.get(keyName) == null )
	        retStr = "";
	    else
	        retStr = firstSerData.get(keyName).toString();
	    
	    return retStr;
	}
	
	/**
	 * Return all the sort columns for all sort by params
	 * @param n2ptsHash
	 * @param aryResultCols
	 * @return
	 */
	static ArrayList getCommonSortCols(HashMap n2ptsHash, ArrayList aryResultCols)
	{
	    // Keeps the result column names of sort entries whose columnid parses below zero,
	    // excluding "-1". getChartSortClause maps "-1" to the instance-name column.
	    ArrayList commSortColsList = new ArrayList();
	    
        String sortAxisNumStr = n2ptsHash.get("sortaxisnum").toString();
        String sortOrderStr = n2ptsHash.get("sortorder").toString();
        
        Logger.debug(CLASS_ID, "getCommonSortCols(): sortAxisNumStr: " + sortAxisNumStr, null);
        
        ArrayList aryOrderedSortList = Dashboardchartpropertiessort.getAttachedColumns(aryResultCols, sortAxisNumStr, sortOrderStr, 
                Dashboardchartpropertiessort.getSortOrderList ());
        
        for ( int i=0; i<aryOrderedSortList.size(); i++ )
        {
            HashMap hmColInfo = (HashMap)aryOrderedSortList.get(i);
            
            String colId = (hmColInfo.get("columnid") != null) ? hmColInfo.get("columnid").toString() : "";
            String resultColumnName = (hmColInfo.get("resultcolumnname") != null) ? hmColInfo.get("resultcolumnname").toString() : "";
            
            if (colId.length()>0 && !colId.equals("-1") )
            {
                if ( getIntFromString(colId) < 0 ) {
                    commSortColsList.add(resultColumnName);
                }
            }
        }

	    return commSortColsList;
	}

	/**
	 * Builds the Order By clause for the chart query
	 * @param n2ptsHash
	 * @param instanceNameColName
	 * @param orderBYCol
	 * @param aryResultCols
	 * @return
	 */
	static String getChartSortClause(HashMap n2ptsHash, String instanceNameColName, String orderBYCol, ArrayList aryResultCols)
	{
	    // Builds the ORDER BY text with a leading space, so it can be appended to a query.
	    // Example: instanceNameColName "INAME", entry {columnid -1, sortordername "ASC"} and entry
	    // {columnid -2, resultcolumnname "C2", sortordername "DESC"} give " ORDER BY INAME ASC, C2
	    // DESC".
	    StringBuffer orderBody = new StringBuffer();
	    
        String sortAxisNumStr = n2ptsHash.get("sortaxisnum").toString();
        String sortOrderStr = n2ptsHash.get("sortorder").toString();
        
        Logger.debug(CLASS_ID, "getChartSortClause(): sortAxisNumStr: "+sortAxisNumStr+", sortOrderStr: "+sortOrderStr, null);
        
        ArrayList aryOrderedSortList = Dashboardchartpropertiessort.getAttachedColumns(aryResultCols, sortAxisNumStr, sortOrderStr, 
                Dashboardchartpropertiessort.getSortOrderList ());
        
        Vector vecAttachedCol = new Vector();
        if ( aryOrderedSortList.size() > 0 )
        {
            for ( int i=0; i<aryOrderedSortList.size(); i++ )
            {
                HashMap hmColInfo = (HashMap)aryOrderedSortList.get(i);
                
                Logger.debug(CLASS_ID, "hm: "+hmColInfo, null);
                
                String colId = (hmColInfo.get("columnid") != null) ? hmColInfo.get("columnid").toString(): "";
                String userColumnName = (hmColInfo.get("usercolumnname") != null) ? hmColInfo.get("usercolumnname").toString(): "";
                String resultColumnName = (hmColInfo.get("resultcolumnname") != null) ? hmColInfo.get("resultcolumnname").toString(): "";
                // A missing sortordername defaults to "A", which is appended after the column
                // name.
                String sortOrderName = (hmColInfo.get("sortordername") != null) ?hmColInfo.get("sortordername").toString(): "A";
                
                Logger.debug(CLASS_ID, "columnId: "+colId+", userColumnName: "+userColumnName+" resultColName: "+resultColumnName+" sortOrder: "+sortOrderName, null);
                
                if ( colId.equals("-1") )
                {
                    vecAttachedCol.addElement(instanceNameColName+" "+sortOrderName);
                }
                else  if (colId.length()>0 && !colId.equals("-1") ) 
                {
                    if ( getIntFromString(colId) < 0 ) {
                        vecAttachedCol.addElement(resultColumnName+" "+sortOrderName);
                    } else if ( ( getIntFromString(colId) > 0 ) && (orderBYCol.equalsIgnoreCase(resultColumnName) ) ) {
                        vecAttachedCol.addElement(resultColumnName+" "+sortOrderName);
                    }
                }		                
            }
            
            // If entries exist but none qualify, the result is "" with no ORDER BY at all. The
            // INSTANCE_REC_NUM default is used only when the attached list itself is empty.
            if ( vecAttachedCol.size() > 0 ) {
                orderBody.append(" ORDER BY ");

                for ( int j=0; j<vecAttachedCol.size(); j++ )
                {
                    orderBody.append(vecAttachedCol.elementAt(j).toString());
                    if ( j != (vecAttachedCol.size()-1) ) {
                    	orderBody.append(", ");
                    }
                }
            }
        }
        else {
            orderBody.append(" ORDER BY INSTANCE_REC_NUM");
        }
    
        Logger.debug(CLASS_ID, "getChartSortClause(): orderByClause: "+orderBody, null);
        
        return orderBody.toString();
	}
	
	static void setNormalReverseXAxis(HashMap retHash)
	{
	    String normalStr = "normalxaxis";
	    
		// The empty HashMap works as a presence marker for "normalxaxis" on the hash and on its
		// "isy2axis" sub-hash when that exists.
		retHash.put(normalStr,new HashMap());
		
		HashMap isY2AxisHash = (HashMap)retHash.get("isy2axis");
		if ( isY2AxisHash != null )
		{
		    isY2AxisHash.put(normalStr, new HashMap());
		    retHash.put("isy2axis",isY2AxisHash);
		}
	}
	
	static boolean isXAxisNumber(HashMap n2ptsHash)
	{
	    boolean retVal = false;
	    
		// Only the exact text "true" counts; other case forms give false.
		if(n2ptsHash.get("xAxisNumber")!= null && n2ptsHash.get("xAxisNumber").toString().equals("true")) {
	        Logger.debug(CLASS_ID, "x axis is NUBMER", null);
	        retVal = true;
		}
		
		return retVal;
	}
	
	static boolean isXAxisDate(HashMap n2ptsHash)
	{
	    boolean retVal = false;
		// The date flag is the text "1", unlike the "true" used for the number flag.
		if( n2ptsHash.get("isxdate")!= null && n2ptsHash.get("isxdate").toString().equals("1") ) {
			Logger.debug(CLASS_ID, "x axis is DATE", null);
			retVal = true;
		}
		
		return retVal;
	}
	
	/**
	 * Method to remove the targetKey and its value from the given URLString
	 * @param urlString
	 * @param targetKey
	 * @return
	 */
	static String removeKeyValueFromUrl(String urlString, String targetKey)
	{
	    // Removes "targetKey...=value" up to and including the next '&'. Example: "a=1&key=2&b=3"
	    // gives "a=1&b=3". The first plain-text occurrence of targetKey is used, wherever it
	    // appears.
	    Logger.debug(CLASS_ID, "param urlStr: "+urlString+"  key: "+targetKey, null);
	    
		String retNum = "";
		try {
		    
		    int keyIndex = urlString.indexOf(targetKey);
		    if ( keyIndex < 0 )
		        return urlString;
		    
		    int nextAndIndex = urlString.indexOf("&", keyIndex); 
		    int strLen = urlString.length();
		    
		    String head = "";
		    String tail = "";
		    
		    if ( nextAndIndex > 0 ) {
			    head = urlString.substring(0, keyIndex);
			    tail = urlString.substring(nextAndIndex+1, strLen);
		    } else {
		        // targetKey is at the last place
			    head = urlString.substring(0, keyIndex-1);
			    tail = "";
		    }
		    
		    retNum = head + tail;
		    if ( retNum.charAt(retNum.length()-1) == '&' )
		        retNum = retNum.substring(0,retNum.length()-1);
		}
		catch (Exception e)
		{
			// Any exception is logged and "" or the partial result is returned, not urlString.
			Logger.error(CLASS_ID,"exception: "+e, e);
		}
	    
	    Logger.debug(CLASS_ID, "removeKeyValueFromUrl() return: "+retNum, null);
	    
		return retNum;
	}
	
	static String getOtherPagePosStr(int[] page_pos_array, int pageNum, int data_index)
	{
	    String otherPagePosStr = "";
	    
	    // Emits "d<data_index>_p<p>=<pos>" for every page slot except pageNum, joined by '&'.
	    // Example: {1,51,101} with pageNum 1 and data_index 17 gives "d17_p0=1&d17_p2=101". This
	    // is the format getParamNameValue splits.
	    for ( int p=0; p<page_pos_array.length; p++ ) {
	        if ( p != pageNum ) {
	            if ( p == 0 )
	                otherPagePosStr = "d"+data_index+"_p"+p+"="+page_pos_array[p];
	            else
	                otherPagePosStr = otherPagePosStr + "&"+"d"+data_index+"_p"+p+"="+page_pos_array[p];
	        }
	    }
	    
	    return otherPagePosStr;
	}
	
	static String getPagePosStr(int pageNum, int data_index, int curPagePos)
	{
	    // Example: (2, 17, 101) gives "d17_p2=101".
	    return "d"+data_index+"_p"+pageNum+"="+curPagePos;
	}

	/**
	 * For the given InstanceRecNum, we need to figure out its page position's previous page.
	 * Example: recordsPerPage = 50, given instanceRecNum = 50 -> function returns 0;
	 * 		given instanceRecNum = 51, returns 50; given instanceRecNum = 101, returns 100
	 * @param instanceRecNum
	 * @param recordsPerPage
	 * @return
	 */
	static int findPrevPagePos(int instanceRecNum, int recordsPerPage)
	{
	    // Integer division rounds down to a page boundary. Example: 120 with 50 per page: 120 % 50
	    // is 20, so ((70/50)+1)*50 = 100. A recordsPerPage of 0 throws ArithmeticException.
	    int retVal = 0;
	    
	    if ( instanceRecNum % recordsPerPage == 0 )
	        retVal = ( (instanceRecNum - recordsPerPage) / recordsPerPage ) * recordsPerPage;
	    else
	        retVal = ( (instanceRecNum - recordsPerPage) / recordsPerPage + 1 ) * recordsPerPage;
	    
	    return retVal;
	}
	
	/**
	 * For the given InstanceRecNum, we need to figure out its page position's next page.
	 * Example: recordsPerPage = 50, given instanceRecNum = 50 -> function returns 51;
	 * 		given instanceRecNum = 51, returns 101; given instanceRecNum = 101, returns 151
	 * @param instanceRecNum
	 * @param recordsPerPage
	 * @return
	 */
	static int findNextPagePos(int instanceRecNum, int recordsPerPage)
	{
	    // Example: 120 with 50 per page: 120 % 50 is 20, so (170/50)*50+1 = 151. 50 gives
	    // (100/50-1)*50+1 = 51.
	    int retVal = 0;
	    
	    if ( instanceRecNum % recordsPerPage == 0 )
	        retVal = ( (instanceRecNum + recordsPerPage) / recordsPerPage - 1 ) * recordsPerPage + 1;
	    else
	        retVal = ( (instanceRecNum + recordsPerPage) / recordsPerPage ) * recordsPerPage + 1;
	    
	    return retVal;
	}
	
	static int applyScrollBar(HashMap n2ptsHash, int index, int dataViewIndex, int data_index, int results_per_page, String customizerStr, int[] page_pos_array)
	{

	    // The customizer string is escaped once here and reused in every link hash below.
	    customizerStr = Dashboardutil.jsSingleQuote(customizerStr);
		int retVal = -1;
	    ArrayList aryChartData = (ArrayList)n2ptsHash.get("chartdata");
		// With no chart data, neither "scrollbar" nor "noscrollbar" is set and -1 is returned.
		if ( aryChartData != null && aryChartData.size() > 0 )
		{
		    int maxPoints = getMaxPoints(aryChartData);
		 
		 	String resultNumStr = "";
		 	if ( n2ptsHash.get("scrollerrecords") != null )
		 	    resultNumStr = n2ptsHash.get("scrollerrecords").toString();
		 	
		 	int resultsPerPage = 0;
		 	if ( resultNumStr.length() != 0 )
		 	    resultsPerPage = getIntFromString(resultNumStr);
		 	
			if ( resultNumStr.length() != 0 && maxPoints > resultsPerPage ) {
			    
			    // Rounds up. Example: 120 points at 50 per page gives 2, then 2*50 is not 120, so
			    // 3 pages.
			    int totalPages = maxPoints / resultsPerPage;
			    
				if ( (totalPages * resultsPerPage) != maxPoints )
				    totalPages += 1;
			    
			    HashMap scrollBar = new HashMap();
		    	HashMap prevLinkHash = new HashMap();
		    	ArrayList aryPageList = new ArrayList();
		    	HashMap nextLinkHash = new HashMap();
		    	
			    // page_pos_array[index] holds the current position for this scroller.
			    int curPagePos = page_pos_array[index];
			    
			    String otherPagePosStr = getOtherPagePosStr(page_pos_array, index, data_index);
			    
	    		// prev page
			    if ( curPagePos <= results_per_page ) 
				    prevLinkHash = null;
				else
				{
				    prevLinkHash.put(".customizer", customizerStr);
			        prevLinkHash.put("otherpagelist", otherPagePosStr);

				    prevLinkHash.put("curpagelist", getPagePosStr(index, data_index, findPrevPagePos(curPagePos, results_per_page)));
			    }
			    
			    if ( (totalPages - curPagePos) < results_per_page )
				    nextLinkHash = null;
				else
			    {
					nextLinkHash.put(".customizer", customizerStr);
			        nextLinkHash.put("otherpagelist", otherPagePosStr);

					nextLinkHash.put("curpagelist", getPagePosStr(index, data_index, findNextPagePos(curPagePos, results_per_page)));
				}
			    
			    // beginPage is the first number of the block of results_per_page pages holding
			    // curPagePos. Example: with curPagePos 7 and 5 per block, 7 % 5 is not 0, so
			    // beginPage is 1*5+1 = 6. curPagePos 5 gives (1-1)*5+1 = 1.
			    int beginPage =0;

			    if ( curPagePos % results_per_page == 0 )
			        beginPage = ( (curPagePos / results_per_page) - 1) * results_per_page + 1;
			    else
			        beginPage = ( (curPagePos / results_per_page) ) * results_per_page + 1;
			    
			    // at most five page links
			    int endPage = beginPage + 4;
			    
	    		// At most five page entries, and never past totalPages.
	    		for(int i=beginPage;(i<=endPage && totalPages>=i);i++)
	    		{
	    			HashMap aPage = new HashMap();
	    			aPage.put("page",""+i);
	    			
	    			// put the link for this page if it's not the current page
	    			// if it is, then the front end display should be hard coded anchor, not link
	    			if ( i != curPagePos )
	    			{
	    				HashMap linkHash = new HashMap();
    					linkHash.put(".customizer", customizerStr);
			            linkHash.put("otherpagelist", otherPagePosStr);
    				    linkHash.put("curpagelist",getPagePosStr(index, data_index, i));
    				    
    					aPage.put("link",linkHash);
	    			}
	    			else {
	    				// The current page gets a null link, so it shows as plain text.
	    				aPage.put("link",null);
	    			}
	    			
	    			aryPageList.add(aPage);
	    		}		
	    					
    			scrollBar.put("pageprev", prevLinkHash);
			    scrollBar.put("page",aryPageList);
			    scrollBar.put("pagenext", nextLinkHash);
		
			    // "scrollbar" and "noscrollbar" are set as a pair, one filled and one null, so one
			    // of them is shown.
			    n2ptsHash.put("scrollbar",scrollBar);
			    n2ptsHash.put("noscrollbar",null);
			    
			    retVal = 1;
			}
			else {
			    n2ptsHash.put("scrollbar",null);
			    n2ptsHash.put("noscrollbar",new HashMap());
			}
		}
		
		return retVal;
	}
	
	static void applyScrollerRecords(HashMap n2ptsHash, int dataViewIndex)
	{
	 	// Slices every chart and series down to one page. With no "scrollerrecords" setting,
	 	// nothing changes.
	 	String resultNumStr = "";
	 	if ( n2ptsHash.get("scrollerrecords") != null )
	 	    resultNumStr = n2ptsHash.get("scrollerrecords").toString();
	 	
		if ( resultNumStr.length() == 0 )
		    return;
		
		int resultsPerPage = getIntFromString(resultNumStr);

		// dataViewIndex counts pages from 1 here. Example: page 2 at 50 per page gives startOffset
		// 50 and endOffset 99, both inclusive.
		int startOffset = (dataViewIndex - 1) * resultsPerPage;
	    int endOffset = startOffset + (resultsPerPage - 1);
		
		ArrayList aryChartData = (ArrayList)n2ptsHash.get("chartdata");
		for ( int i=0; i<aryChartData.size(); i++ )
		{
		    boolean isArrayFormat = isDataArrayFormat(aryChartData);

		    HashMap chartHash = (HashMap)aryChartData.get(i);
		    
		    int series = getIntFromString(chartHash.get("series").toString());		    
		    // Example: 120 points on page 3 gives min(50, 120-100) = 20 points.
		    int points = Math.min(resultsPerPage, getIntFromString(chartHash.get("points").toString()) - startOffset);
		    
			ArrayList origXLabelArray = (ArrayList)chartHash.get("xlabel");
			ArrayList wrapXLabelArray = (ArrayList)chartHash.get("wrapxlabel");
			ArrayList xDataArray = (ArrayList)chartHash.get("xdata");
					
			// getSubArrayList returns null past the end of a list, so these entries can become
			// null.
			ArrayList newOrigXLabelArray = getSubArrayList(origXLabelArray, startOffset, endOffset);
			ArrayList newWrapXLabelArray = getSubArrayList(wrapXLabelArray, startOffset, endOffset);
			ArrayList newXDataArray = getSubArrayList(xDataArray, startOffset, endOffset);
			
			ArrayList alSer = (ArrayList)chartHash.get("serdata");
			for ( int k=0; k<alSer.size(); k++ )
			{
			    HashMap serHash = (HashMap)alSer.get(k);
			    
			    // Only non-array series keep their own point counts; array-format series share the
			    // chart count.
			    if ( !isArrayFormat )
			    {
				    int spoints = getIntFromString(serHash.get("points").toString());
				    int srPoints = Math.min(resultsPerPage, spoints - startOffset);
				    serHash.put("points",""+srPoints);
			    }
			    
			    ArrayList orgYArray = (ArrayList)serHash.get("xdata");
			    ArrayList yArray = (ArrayList)serHash.get("ydata");
			    
			    ArrayList newOrgYArray = getSubArrayList(orgYArray, startOffset, endOffset);
			    ArrayList newYArray = getSubArrayList(yArray, startOffset, endOffset);
			    
			    // A series with no y values on this page is taken out of the chart's series count.
			    if ( newYArray == null || newYArray.size() == 0 )
			        series -= 1;
			    
			    serHash.put("xdata",newOrgYArray);
			    serHash.put("ydata",newYArray);
			    
			    alSer.set(k, serHash);
			}
			
		    chartHash.put("serdata",alSer);
		    chartHash.put("series",""+series);
		    chartHash.put("points",""+points);
		    
		    chartHash.put("xlabel",newOrigXLabelArray);
			chartHash.put("wrapxlabel",newWrapXLabelArray);
			chartHash.put("xdata",newXDataArray);
			
			aryChartData.set(i, chartHash);
		}
		
		// set n2ptsHash with the chart data cut to the current page
		n2ptsHash.put("chartdata",aryChartData);

		return;
	}
	
	static ArrayList getSubArrayList(ArrayList origArray, int startIndex, int endIndex)
	{
		// Copies indexes startIndex through endIndex inclusive, stopping at the list end. Example:
		// a list of 120 with 100..149 gives 20 items. A null or empty list, or a start past the
		// end, gives null.
		if ( origArray == null || origArray.size() == 0 )
		    return null;
		
		if ( startIndex > (origArray.size() - 1) )
		    return null;
		
		int arrayLen = origArray.size();
		ArrayList newArray = new ArrayList();
		for ( int i = startIndex; ((i<=endIndex) && (i<arrayLen)); i++ )
		{
		    newArray.add(origArray.get(i));
		}
		
		return newArray;
	}
	
	static ArrayList getCurColorCondList(String colId, ArrayList aryCondHash)
	{
	    // Keeps the conditions whose PRESENTATION_COLUMN_ID text equals colId. Each entry must
	    // have that key.
	    ArrayList newList = new ArrayList();
	    
	    for ( int i=0; i<aryCondHash.size(); i++ )
	    {
	        HashMap hmCond = (HashMap)aryCondHash.get(i);
	        if ( hmCond.get("PRESENTATION_COLUMN_ID").toString().equals(colId))
	            newList.add(hmCond);
	    }
	    
	    return newList;
	}
	
	static void constructAllConds(ArrayList aryCurColorCond, HashMap propsHash)
	{
	    // Appends a catch-all condition that is true where none of the listed ones hold. It
	    // carries the column's own name and color. The list must not be empty. Example: "X > 5"
	    // and "X < 1" give " NOT (X > 5 OR X < 1)".
	    HashMap hmAllCond = new HashMap();
	    
	    String allCond = ((HashMap)aryCurColorCond.get(0)).get("CONDITION").toString();
	    for ( int i=1; i<aryCurColorCond.size(); i++ )
	    {
	        HashMap hmOneCond = (HashMap)aryCurColorCond.get(i);
	        
	        allCond += " OR "+hmOneCond.get("CONDITION").toString();
	    }
	    
	    allCond = " NOT ("+allCond+")";
	    
	    hmAllCond.put("CONDITION", allCond);
	    
	    hmAllCond.put("PRESENTATION_COLUMN_ID",Dashboardchartpropertiesutil.getPropertyFromKey(propsHash,"PRESENTATION_COLUMN_ID"));
	    hmAllCond.put("CONDITION_NAME",Dashboardchartpropertiesutil.getPropertyFromKey(propsHash,"DISPLAY_NAME"));
	    hmAllCond.put("FILL_COLOR",Dashboardchartpropertiesutil.getPropertyFromKey(propsHash,"COLOR"));
	    
	    aryCurColorCond.add(hmAllCond);
	}
	
	static double[] getYThresholds(String otherCurColorCondition)
	{
	    Logger.debug(CLASS_ID, "getYThresholds: curCond: "+otherCurColorCondition, null);
	    
		ArrayList aryValue = new ArrayList();
	    try {
		    // Two-character operators are tried first, so "<=" is not read as "<". An operator at
		    // index 0 is ignored because of the greater-than-zero test.
		    String[] operator = {"<=",">=","!=","<",">","="};
		    int fristPartHead = 0;
		    int fristPartTail = 0;
		    
		    // Each pass takes the text between the first '(' and the first ')', keeps the value
		    // after its operator, and drops everything up to that ')'. Example: "(X > 5) OR (X <=
		    // 10)" gives "5", then "10".
		    while(otherCurColorCondition.length()>0)
		    {
		        fristPartHead = otherCurColorCondition.indexOf("(");
		        fristPartTail = otherCurColorCondition.indexOf(")");
		        
		        String curCondStr = otherCurColorCondition.substring(fristPartHead+1, fristPartTail);
		        
		        String operatorStr = "";
		        int operatorPost = 0;
		        for (int i = 0; i < operator.length; i++) {
		            if ( curCondStr.indexOf(operator[i]) > 0 ) {
		                operatorStr = operator[i];
		                operatorPost = curCondStr.indexOf(operator[i]);
		                break;
		            }
		        }
		        
		        if ( operatorStr.length() > 0 )
		            aryValue.add(curCondStr.substring(operatorPost+operatorStr.length(), curCondStr.length()).trim());
		        
		        if ( fristPartTail < otherCurColorCondition.length() )
		            otherCurColorCondition = otherCurColorCondition.substring(fristPartTail+1,otherCurColorCondition.length());
		        else
		            otherCurColorCondition = "";
		    }
	    }
	    catch (Exception e ) {
	        // Leftover text with no parentheses makes substring throw; the values found before it
	        // are kept.
	        Logger.debug(CLASS_ID, "error: "+e,e);
	    }
	    
	    return (Dashboardcontrolchartutil.getDoubleArrayFromList(aryValue));
	}
	
    static double getXValueBetweenTwoPoints(double lineStartX, double lineStartY, double lineEndX, double lineEndY, double yColor)
    {
    	Logger.debug(CLASS_ID, " x1, y1, x2, y2, threshold: "+lineStartX+", "+lineStartY+", "+lineEndX+", "+lineEndY+", "+yColor, null);
    	
		// Linear interpolation back from the end point. Example: (0,0) to (10,20) with threshold
		// 5: |20-5|*10/20 = 7.5, so x = 2.5. Absolute values make falling segments work too. Equal
		// y values divide by zero, giving NaN or an infinite double rather than an exception.
		double curDiff = Math.abs(lineEndY - yColor) * (lineEndX -lineStartX)/ Math.abs(lineEndY-lineStartY);
		double found = lineEndX - curDiff;
		
		Logger.debug(CLASS_ID, " getXValue returns: "+found, null);
		
		return found;
    }
    
    static boolean[] setSeriesColumns(ArrayList aryTotalYColumn, String curCol)
	{
	    // Returns one flag per column: true where PRESENTATION_COLUMN_ID equals curCol.
	    boolean[] retArray = new boolean[aryTotalYColumn.size()];

	    for ( int m=0; m<aryTotalYColumn.size(); m++ )
	    {
	        if ( curCol.equals(((HashMap)aryTotalYColumn.get(m)).get("PRESENTATION_COLUMN_ID").toString()) )
	            retArray[m] = true;
	        else
	            retArray[m] = false;
	    }
	    
	    return retArray;
	}
	
	static int getNoneHolePointLineIndex(ArrayList aryAllTotalYSeries, boolean[] aryBoolOfInterested, int matchedIndex)
	{
	    // Returns the last flagged series whose y at matchedIndex is not "HOLE". If there is none,
	    // it returns 0, the same as series 0. aryBoolOfInterested must be at least as long as the
	    // series list.
	    int retVal = 0;
	    
	    for ( int k=0; k<aryAllTotalYSeries.size(); k++ )
	    {
	        if ( aryBoolOfInterested[k] == false  )
	            continue;
	        else {
	            String nextData = ((ArrayList)((HashMap)aryAllTotalYSeries.get(k)).get("ydata")).get(matchedIndex).toString();

	            if ( !nextData.equalsIgnoreCase("HOLE") ) 
	                retVal = k;
	        }
	    }
	    
	    return retVal;
	}
	
	static String getSerDataPoint(ArrayList dataSeries, int index, int matchedIndex, String dataArrayKey)
	{
	    String retValue = "";
	    
		// Same as reading entry index directly; an index outside the list gives "".
		for(int j=0; j<dataSeries.size(); j++)
    	{
    	    if(index == j)
    	    {
    	        retValue = ((ArrayList)((HashMap)dataSeries.get(j)).get(dataArrayKey)).get(matchedIndex).toString();
    	        break;
    	    }
    	}
    	
    	return retValue;
	}
	
	static String getArrayFormatXValue(HashMap chartData, int matchedIndex, String keyName)
	{
	    String retVal = "";
	    
        // A missing key gives "".
        ArrayList aryXData = (ArrayList)chartData.get(keyName);
        if ( aryXData != null ) {
            retVal = aryXData.get(matchedIndex).toString();
        }
        
        return retVal;
	}
	
	static void appendThresholds(ArrayList aryYThresholds, String curCond)
	{
	    // Thresholds are stored as double text, so "5" becomes "5.0".
	    double thresholds[] = getYThresholds(curCond);
	    
	    // put the existing thresholds in the list
	    for (int i=0; i<thresholds.length; i++ )
	        aryYThresholds.add(""+thresholds[i]);
	}
	
	static int getPointIndex(ArrayList xDataArray, double pCurrentX)
	{
	    // First index whose value equals pCurrentX exactly as a double; -1 if none.
	    int retInt = -1;
	    
		for ( int i=0; i<xDataArray.size(); i++ )
		{
		    double x = Double.parseDouble(xDataArray.get(i).toString());
		    
		    if ( pCurrentX == x )
		    {
		        retInt = i;
		        break;
		    }
		}
	    Logger.debug(CLASS_ID, "getPointIndex return: "+retInt+" for x value = "+pCurrentX, null);
	    
	    return retInt;
	}
	
	static int getLowBoundThresholdIndex(ArrayList xDataArray, ArrayList aryYThresholds)
	{
	    // Each threshold pass overwrites lowBndIndex: it is i if every x is at least that
	    // threshold, else i-1. Example: thresholds [1,5] with x [3,4] give 0 from the first pass,
	    // then 0 again, since 3 is below 5. An empty x list leaves -1.
	    int lowBndIndex = -1;
	    
	    for (int i=0; i<aryYThresholds.size(); i++ )
	    {
	        double curThold = Double.parseDouble(aryYThresholds.get(i).toString());
	        
	        for ( int j=0; j<xDataArray.size(); j++ )
	        {
	            double xValue = Double.parseDouble(xDataArray.get(j).toString());
	            	            
	            if ( xValue >= curThold ) {
	                lowBndIndex = i;
	            } else {
	                lowBndIndex = i - 1;
	                break;
	            }
	        }
	    }
	    
	    Logger.debug(CLASS_ID, "getLowBoundThresholdIndex() return: "+lowBndIndex, null);
	    
	    return lowBndIndex;
	}
	
	static int getHighBoundThresholdIndex(ArrayList xDataArray, ArrayList aryYThresholds)
	{
	    // Starts one past the last threshold. A threshold sets highBndIndex to i when the first x
	    // value is not above it. A later larger x stops that pass but keeps the value. Example:
	    // thresholds [1,5] with x [3,4] give 1.
	    int highBndIndex = aryYThresholds.size();
	    
	    for (int i=0; i<aryYThresholds.size(); i++ )
	    {
	        double curThold = Double.parseDouble(aryYThresholds.get(i).toString());
	        
	        boolean maybeIsHighest = true;
	        for ( int j=0; j<xDataArray.size(); j++ )
	        {
	            double xValue = Double.parseDouble(xDataArray.get(j).toString());
	            	            
	            if ( xValue > curThold ) 
	            {
	                maybeIsHighest = false;
	                break;
	            }
	            else {
		            if ( maybeIsHighest == true ) {
		                highBndIndex = i;
		                
		                if ( highBndIndex > (aryYThresholds.size()-1) )
		                    highBndIndex = aryYThresholds.size()-1;
		            }
		        }
	        }
	    }
	    
	    Logger.debug(CLASS_ID, "getHighBoundThresholdIndex() return: "+highBndIndex, null);
	    
	    return highBndIndex;
	}
	
	/**
	 * Get all xdata from all series, remove duplicates, then sort it in ascending order
	 * @param aryDataSeries: arrayList that contain all chart data series, each is a hashmap
	 *        with xdata and ydata.
	 * @return
	 */
	static ArrayList mergerAndOrderGeneralXData(ArrayList aryDataSeries)
	{
	    // Removes duplicate x values by exact double match, then sorts ascending through
	    // Dashboardcontrolchartutil. Example: series x [3,1] and [1,2] merge to [3,1,2], which
	    // sorts to [1,2,3].
	    ArrayList retAry = new ArrayList();

	    ArrayList aryMergedXValue = new ArrayList();
	    
	    for ( int i=0; i<aryDataSeries.size(); i++ )
	    {
	        ArrayList xDataArray = (ArrayList)((HashMap)aryDataSeries.get(i)).get("xdata");
	        
	        // make sure there is no duplicate x data in aryMergedXValue 
	        for ( int j=0; j<xDataArray.size(); j++ )
	        {
	            double curX = Double.parseDouble(xDataArray.get(j).toString());
	            if ( getPointIndex(aryMergedXValue, curX) < 0 )
	                aryMergedXValue.add(xDataArray.get(j));
	        }
	    }
	    
	    // sort aryMergedXValue in ascending order
	    double[] dataArray = Dashboardcontrolchartutil.getDoubleArrayFromList(aryMergedXValue);
        Dashboardcontrolchartutil.sortNumericArray(dataArray,"ASC");
        retAry = Dashboardcontrolchartutil.getListFromDoubleArray(dataArray);
        
	    return retAry;
	}
	
	/**
	 * Go through each series, insert missing x and y 
	 * @param aryDataSeries
	 * @param aryMergedXValue
	 */
	static void fillMissingXYGeneral(ArrayList aryDataSeries, ArrayList aryMergedXValue)
	{
	    // Every series gets the same merged list object as its xdata. y values become strings,
	    // with "HOLE" where the series has no such x. Example: x [1,3] with y [10,30] on merged
	    // [1,2,3] gives y ["10","HOLE","30"].
	    for ( int i=0; i<aryDataSeries.size(); i++ )
	    {
	        HashMap hmSeriesData = (HashMap)aryDataSeries.get(i);

	        ArrayList xDataArray = (ArrayList)hmSeriesData.get("xdata");
	        ArrayList yDataArray = (ArrayList)hmSeriesData.get("ydata");
	        
	        ArrayList newYDataArray = new ArrayList();
	        
	        for ( int j=0; j<aryMergedXValue.size(); j++ )
	        {
                double curX = Double.parseDouble(aryMergedXValue.get(j).toString());
	            
                String yString = "HOLE";
                for ( int k=0; k<xDataArray.size(); k++ )
                {
	               	if ( curX == Double.parseDouble(xDataArray.get(k).toString()) )
	               	{
	               	    yString = yDataArray.get(k).toString();
	               	    break;
	               	}
	            }
	            newYDataArray.add(yString);
	        }
	        
	        hmSeriesData.put("xdata",aryMergedXValue);
	        hmSeriesData.put("ydata",newYDataArray);
	        hmSeriesData.put("points",""+aryMergedXValue.size());
	        aryDataSeries.set(i,hmSeriesData);
	    }
	}
	
	static ArrayList getNetXYDataPairs(ArrayList xDataArray, boolean isNumber, ArrayList aryDataSeries)
	{
	    // Inverse of fillMissingXYGeneral: drops the "HOLE" positions, matched case-insensitively,
	    // and pairs the rest with the shared xDataArray. It returns new hashes and leaves the
	    // input series unchanged.
	    ArrayList retArray = new ArrayList();
	    
	    try {
	        for (int i=0; i<aryDataSeries.size(); i++ )
	        {
	            HashMap netXYPairsHash = new HashMap();
	            
	            ArrayList newXData = new ArrayList();
	            ArrayList newYData = new ArrayList();
	            
	            ArrayList yDataArray = (ArrayList)((HashMap)aryDataSeries.get(i)).get("ydata");
	            
	            for ( int j=0; j<yDataArray.size(); j++ )
	            {
	                if ( yDataArray.get(j).toString().equalsIgnoreCase("HOLE") )
	                    continue;
	                else {
	                    newXData.add(xDataArray.get(j));
	                    newYData.add(yDataArray.get(j));
	                }
	            }
	            
	            netXYPairsHash.put("xdata",newXData);
	            netXYPairsHash.put("ydata",newYData);
	            
	            retArray.add(netXYPairsHash);
	        }
	    }
	    catch ( Exception e )
	    {
	        // On an exception, the pairs built so far are returned.
	        Logger.error(CLASS_ID, "exception e: "+e, e);
	    }
	    
	    return retArray;
	}
	
	static String removeExtraZeros(String origNum)
	{
	    // Examples: "5.000" gives "5", ".00" gives "0", "5." gives "5", and "5.10" comes back
	    // unchanged. An empty string throws at charAt, which the catch logs, and "" is returned.
	    String retStr = origNum;
	    
	    try {
		    // first char is '.', then need to insert a '0' before '.'
		    if ( (origNum.charAt(0)) == '.' )
		        origNum = "0"+origNum;
		    
	        // check if there are only zeros following the decimal point
		    int dotIndex = origNum.indexOf(".");
		    
		    if ( dotIndex > 0 ) {
			    boolean allZeros = true;
			    
			    for ( int i=dotIndex+1; i<origNum.length(); i++ )
			    {
			        if ( origNum.charAt(i) != '0' )
			        {
			            allZeros = false;
			            break;
			        }
			    }
			    
			    if ( allZeros )
			        retStr = origNum.substring(0, dotIndex);
		    }
	    }
	    catch ( Exception e )
	    {
	        Logger.error(CLASS_ID, "exception "+e, e);
	    }
	    
	    return retStr;
	}
	
	/**
	 * Check if double value can be represented as a whole integer, in which case no 
	 * decimal points are necessary
	 * @param num
	 * @return
	 */
	static boolean isWholeInt(double num)
	{
	    boolean retBool = false;
	    
	    // The cast truncates, and it saturates outside int range. So 3.0 is true, 3.5 is false,
	    // and a whole number like 1e10 is also false. NaN gives false.
	    int iNum = (int)num;
	    
	    if ( ( (double)iNum ) == num ) {
	        retBool = true;
	    }
	    
	    return retBool;
	}
	
	static Font[] getChineseFontSets()
	{
        String testString = "\u3283";		// the character that test if Chinese font exists
        
        // Two passes: the first counts the fonts that can show the test character, and the second
        // fills an array of exactly that size in the order the environment lists them. If none
        // qualify, the array is empty.
        Font[] allFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
        
        // find the fonts that can display the test character
        boolean[] chineseFontIndex = new boolean[allFonts.length];
        int chineseFontCount = 0;
        
        for ( int i=0; i< allFonts.length; i++ )
        {
            if ( allFonts[i].canDisplay(testString.charAt(0)) ) {
                chineseFontIndex[i] = true;
                chineseFontCount += 1;
            }
        }
        
        Font[] retFonts = new Font[chineseFontCount];
        
        int index = 0;
        for ( int i=0; i< allFonts.length; i++ )
        {
            if ( chineseFontIndex[i] ) {
                retFonts[index] = allFonts[i];
                index += 1;
            }
        }
		
	    return retFonts;
	}
	
	static void setChartFonts(HashMap retHash)
	{
		// Missing properties are stored as "".
		retHash.put("HEADER_FONT",Controller.getProperties().getProperty("HEADER_FONT",""));
		retHash.put("FONT",Controller.getProperties().getProperty("FONT",""));
	}
	
	static int getMaxCharsPerLine(String isDetachChart)
	{
		// The defaults are 10 characters per line, or 15 for a detached chart.
		int iMaxCharsPerLine = 10;
		
		if ( isDetachChart != null ) {
			iMaxCharsPerLine = 15;
		}
		
		String xLabelChars = Controller.getProperties().getProperty("X_LABEL_CHARS", "");
		String xLabelCharsForDetach = Controller.getProperties().getProperty("X_LABEL_CHARS_DETACH", "");
		
		// The properties override the defaults only when both are set; an unparseable value
		// becomes -1.
		if ( xLabelChars != null && xLabelChars.length() > 0 && xLabelCharsForDetach != null && xLabelCharsForDetach.length() > 0 ) {
			if ( isDetachChart != null ) {
				iMaxCharsPerLine = getIntFromString(xLabelCharsForDetach);
			}
			else {
				iMaxCharsPerLine = getIntFromString(xLabelChars);
			}
		}
		
		return iMaxCharsPerLine;
	}
	
	static HashMap getWrappedLabel(HashMap n2ptsHash, String sLabel, boolean isDate, String isDetachChart)
	{
	    // Splits sLabel into line items of about cmcMaxCharsPerLine counted characters, breaking
	    // after the last space seen. Example with 10: "DRDB File System" reaches 10 at the space
	    // at index 9, so it gives "DRDB File " then "System". "ABCDEFGHIJKL", with no space, gives
	    // "ABCDEFGHIJ" then "KL".
	    HashMap wrapLabelHash = new HashMap();
	    
	    int cmcMaxCharsPerLine = getMaxCharsPerLine(isDetachChart);
	    
	    try {
		    // break a long string into several shorter items, put them in an array list,
		    // each item will be put in a line
		    // do not break a word into 2 parts, ex. DRDB File System -> DRDB File Sys tem, we want DRDB File System
		    ArrayList labelItem = new ArrayList();
		    
		    if ( !isDate )
		    {
		        int iCharCount = 0;
		        int iStartIndex = 0;
		        int iSpaceIndex = 0;
		        
		        for ( int i=0; i<sLabel.length(); i++ )
		        {
		            // escape \', \>, \\ from line break, the next non-leading char not counts
		            if ( (sLabel.charAt(i)) == '\\' && (sLabel.charAt(i+1) == '\'') )
		                continue;
		            else if ( (sLabel.charAt(i)) == '\\' && (sLabel.charAt(i+1) == '>') )
		                continue;
		            else if ( (sLabel.charAt(i)) == '\\' && (sLabel.charAt(i+1) == '\\') )
		                continue;
		            
		            // The backslash of an escaped pair is skipped above and not counted, so an
		            // escaped character takes only one place toward the line length.
		            iCharCount += 1;
		            
		            if ( (sLabel.charAt(i)) == ' ' ) {
		                iSpaceIndex = i;
		            }
		            
		            if ( (iCharCount >= (cmcMaxCharsPerLine)) || i == (sLabel.length()-1))
		            {
		                String subLabel = "";
		                if ( i == (sLabel.length()-1) ) {
		                    subLabel = sLabel.substring(iStartIndex,sLabel.length());
		                }
		                else {
		                    // iSpaceIndex 0 means no space was seen in this line, so the line is
		                    // cut hard at i.
		                    if ( iSpaceIndex == 0 ) {
		                        subLabel = sLabel.substring(iStartIndex,i+1);	                    
		                    }
		                    else {
		                        subLabel = sLabel.substring(iStartIndex,iSpaceIndex+1);
		                    }
		                    
		                    // if the next char is also a space, append one more space to subLabel
		                    if ( (sLabel.charAt(i+1)) == ' ' )
		                        subLabel += " ";
		                }
		                
		                HashMap labelItemHash = new HashMap();
		                labelItemHash.put("labelitem", subLabel);    // always put this
		                labelItemHash.put("needbr", new HashMap());  // always break at each substring
		                
		                labelItem.add(labelItemHash);
		                
		                // Moves i back to the space so that the characters after it, already
		                // counted, are scanned again as the start of the next line.
		                if ( iSpaceIndex != 0 && i != (sLabel.length()-1) ) {
		                    iStartIndex = iSpaceIndex + 1;
		                    i = iSpaceIndex;
		                } else if ( i < (sLabel.length() -1 ) && ((sLabel.charAt(i+1)) == ' ') ) {
		                    iStartIndex = i + 2;                    
		                } else {
		                    iStartIndex = i+1;
		                }
		                
		                iCharCount = 0;
		                iSpaceIndex = 0;
		            }
		        }
		        
		        // remove the end "<br>"
		        HashMap lastlabelItemHash = (HashMap)labelItem.get(labelItem.size()-1);
		        // The last item gets no line break, so the label does not end with an empty line.
		        lastlabelItemHash.put("needbr", null);
		        
		        labelItem.set(labelItem.size()-1, lastlabelItemHash);
		    }
		    else {
		        HashMap oneLabelItemHash = new HashMap();
		        oneLabelItemHash.put("labelitem", sLabel);
		        oneLabelItemHash.put("needbr", null);
		        labelItem.add(oneLabelItemHash);
		    }
		    
		    wrapLabelHash.put("labellist", labelItem); 
		    
		    // The font text is read as family-style-size. Example: "Arial-bold-12" gives family
		    // "Arial", size "12" and bold.
		    String colLabelFont = Dashboardchartpropertiesutil.getPropertyFromKey(n2ptsHash, "XAXIS_FONT");
		    String colLabelColor = Dashboardchartpropertiesutil.getPropertyFromKey(n2ptsHash, "XAXIS_COLOR");
		    
		    wrapLabelHash.put("fontfamily",getFontFamily(colLabelFont));
		    wrapLabelHash.put("XAXIS_COLOR",colLabelColor);

		    // only when x-axis has value, then size should come from format, otherwise, default
		    // value
		    String fontSize = "1";
		    // The size from the font setting is used only when "hasvalue" is "true"; otherwise the
		    // size is "1".
		    if ( n2ptsHash.get("hasvalue") != null && n2ptsHash.get("hasvalue").toString().equals("true") ) {
		        fontSize = getFontSize(colLabelFont);
		    }
		    
		    wrapLabelHash.put("size", fontSize); 

		    if ( isBold(colLabelFont) ) {
		        wrapLabelHash.put("bold",new HashMap());
		    }
		    
		    if ( isItalic(colLabelFont) ) {
		        wrapLabelHash.put("italic",new HashMap());        
		    }
	    }
	    catch ( Exception e )
	    {
	        Logger.error(CLASS_ID, "exception: "+e, e);
	    }
	    
	    return wrapLabelHash;
	}
	
	static String getFontFamily(String colNameFont)
	{
	    // Everything before the first '-' is the family. A null or empty setting gives "Verdana".
	    String retFontFamily = "Verdana";
	    
	    if ( colNameFont == null || colNameFont.length() == 0 )
	        return retFontFamily;
	    
	    // the font family is everything before the first "-"
		int index = colNameFont.indexOf("-");
		retFontFamily = colNameFont.substring(0, index);
	    
	    return retFontFamily;
	}
	
	static String getFontSize(String colNameFont)
	{
	    // Everything after the last '-'. With no '-', or a '-' at the end, the size stays "1".
	    String retFontSize = "1";
	    
	    if ( colNameFont == null || colNameFont.length() == 0 )
	        return retFontSize;
	    
	    // the size is whatever follows the last "-"
	    int index = colNameFont.lastIndexOf("-");
	    if ( index > 0 )         // found "-"
	    {
	        if ( index < (colNameFont.length()-1) ) {
	            retFontSize = colNameFont.substring(index+1,colNameFont.length());
	        }
	    }
		
	    return retFontSize;
	}
	
	static boolean isBold(String colNameFont)
	{
	    // A plain substring test, so "bold" anywhere in the text counts.
	    boolean retVal = false;
	    
	    if ( colNameFont == null || colNameFont.length() == 0 )
	        return retVal;
	    
		if ( colNameFont.indexOf("bold") >= 0 )
			retVal = true;
		else
			retVal = false;
		
	    return retVal;
	}

	static boolean isItalic(String colNameFont)
	{
	    // Substring test like isBold; case must match exactly.
	    boolean retVal = false;
	    
	    if ( colNameFont == null || colNameFont.length() == 0 )
	        return retVal;
	    
		if ( colNameFont.indexOf("italic") >= 0 )
			retVal = true;
		else
			retVal = false;
		
	    return retVal;
	}
	
	static String getYRangeClause(HashMap n2ptsHash, String p_curCMetric, String axisNum)
	{
	    // Axis "3" reads the Y2 bounds; any other axis reads the Y bounds. Example: Y_MIN "0",
	    // Y_MAX "100", metric "M" give " AND M >= 0 AND M <= 100".
	    String retStr = "";
	    
	    String sYMax = "";
	    String sYMin = "";
	    
	    if ( axisNum.equals("3") ) {
		    sYMax = (n2ptsHash.get("Y2_MAX") !=null) ? n2ptsHash.get("Y2_MAX").toString() : "";
		    sYMin = (n2ptsHash.get("Y2_MIN") !=null) ? n2ptsHash.get("Y2_MIN").toString() : "";
	    }
	    else {
		    sYMax = (n2ptsHash.get("Y_MAX") !=null) ? n2ptsHash.get("Y_MAX").toString() : "";
		    sYMin = (n2ptsHash.get("Y_MIN") !=null) ? n2ptsHash.get("Y_MIN").toString() : "";
	    }
	    
	    // Both bounds pass through toNumericLiteral, so a bound that is not a valid number is
	    // dropped and never placed into the clause.
	    sYMax = toNumericLiteral(sYMax);
	    sYMin = toNumericLiteral(sYMin);
	    
	    if ( sYMax.length() > 0 && sYMin.length() > 0 ) 
	    {
	        // Missing or dropped bounds give a one-sided clause, or "" when neither remains.
	        retStr = " AND "+p_curCMetric+" >= "+sYMin+" AND "+p_curCMetric+" <= "+sYMax;
	    }
	    else if ( sYMax.length() > 0 )
	        retStr = " AND "+p_curCMetric+" <= "+sYMax;
	    else if ( sYMin.length() > 0 )
	        retStr = " AND "+p_curCMetric+" >= "+sYMin;
	    
        Logger.debug(CLASS_ID, "getYRangeClause() axisNum: "+axisNum+" return: "+retStr, null);

	    return retStr;
	}
	
	private static String toNumericLiteral(String value)
	{
	    // Returns the trimmed text only if BigDecimal accepts it. Example: " 1.5E2 " gives
	    // "1.5E2". Rejected text is logged and becomes "".
	    if ( value == null )
	        return "";
	    
	    String trimmed = value.trim();
	    if ( trimmed.length() == 0 )
	        return "";
	    
	    try {
	        new BigDecimal(trimmed);
	        return trimmed;
	    } catch ( NumberFormatException nfe ) {
	        Logger.error(CLASS_ID, "invalid numeric range value: "+value, null);
	        return "";
	    }
	}
	
	/**
	 * Replace unprintable control chars with spaces
	 * @param str
	 * @return
	 */
	static String removeControlChars(String str)
	{
	    // Null is returned as is. trim removes characters up to a space from both ends first; any
	    // character at 31 or below left inside becomes a space. Example: " a\tb\n" gives "a b".
	    StringBuffer sb = new StringBuffer();
	    String newStr = null;
	    
	    if ( str == null )
	        return str;
	    
	    try  {
	        str = str.trim();
	        for( int i = 0; i < str.length(); i++ ) {
	            if( str.charAt(i) <= 31 )
	                sb.append(" ");
	            else {
	                sb.append(str.charAt(i));
	            }
	        }
	    }
		catch ( Exception e ) {
			Logger.error(CLASS_ID, "exception: "+e,e);
		}
	    
	    newStr = new String(sb);
	    
	    return newStr;
	}

}
