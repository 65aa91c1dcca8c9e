/*
 * Turns raw report values into display text, driven by option codes and the locale and time zone
 * in an NLSHolder. The make* methods build DecimalFormat, currency or SimpleDateFormat objects,
 * returning null when no formatting applies. The matching do* methods then format strings with
 * them, passing the input through unchanged when given a null formatter. Number codes are short
 * strings read by position, date codes are four digits indexing datePatterns and timePatterns, and
 * text codes index textPatterns. The getDisplay* and getPattern* methods turn codes into labels,
 * patterns or formatted samples.
 */
package com.fendatix.systemi.client.util;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.docviewer.DocUserRoles;
import com.fendatix.systemi.interfaces.NLSHolder;
import com.fendatix.util.HttpUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class GPFormatter {
	private static final String CLASS_ID = "GPFormatter";

	/**
	 * Each row holds a sample, the SimpleDateFormat pattern and a display label. Row 0 means no
	 * date part, and the first two digits of a date code select the row.
	 */
	public static String[][] datePatterns = {
		{ "", "", "None" },
		{ "Jan-00", "MMM-yy", "Mon-YY" },
		{ "Jan-2000", "MMM-yyyy", "Mon-YYYY" },
		{ "January-2000", "MMMM-yyyy", "Month-YYYY" },
		{ "Jan-30-00", "MMM-dd-yy", "Mon-DD-YY" },
		{ "Jan-9-00", "MMM-d-yy", "Mon-D-YY" },
		{ "Jan-09-2000", "MMM-dd-yyyy", "Mon-DD-YYYY" },
		{ "Jan-9-2000", "MMM-d-yyyy", "Mon-D-YYYY" },
		{ "January-09-2000", "MMMM-dd-yyyy", "Month-DD-YYYY" },
		{ "January-9-2000", "MMMM-d-yyyy", "Month-D-YYYY" },
		{ "11/30/00", "MM/dd/yy", "MM/DD/YY" },
		{ "11/3/00", "M/d/yy", "M/D/YY" },
		{ "11/03/2000", "MM/dd/yyyy", "MM/DD/YYYY" },
		{ "11/3/2000", "M/d/yyyy", "M/D/YYYY" },		
		{ "03/11/00", "dd/MM/yy", "DD/MM/YY" },  
		{ "3/11/00", "d/M/yy", "D/M/YY" },
		{ "30/11/2000", "dd/MM/yyyy", "DD/MM/YYYY" }, 
		{ "3/11/2000", "d/M/yyyy", "D/M/YYYY" },		
		{ "2000-Nov-03", "yyyy-MMM-dd", "YYYY-Mon-DD" }, 
		{ "2000-Nov-3", "yyyy-MMM-d", "YYYY-Mon-d" },
		{ "2000-November-03", "yyyy-MMMM-dd", "YYYY-Month-DD" }, 
		{ "2000-November-3", "yyyy-MMMM-d", "YYYY-Month-D" },
		{ "2000/11/03", "yyyy/MM/dd", "YYYY/MM/DD" },
		{ "2000/11/3", "yyyy/M/d", "YYYY/M/D" }
	};

	
	/**
	 * Same three columns as datePatterns, selected by the last two digits of a date code.
	 */
	public static String[][] timePatterns = {
		{ "", "", "None" },
		{ "11:45:00 PM", "hh:mm:ss a", "hh:mi:ss AMPM" },
		{ "23:45:00", "HH:mm:ss", "hh24:mi:ss" }
	};
	
	
	/**
	 * Labels indexed by the text option code. doTextFormat acts on codes 0 to 4 and 7, and returns
	 * the input unchanged for any other code.
	 */
	public static String [] textPatterns =	{
			"General", "all lower case", "ALL CAPS", "First letter in cap", "First Letter Of Each Word In Cap", "No Encoding", "Download Document", "Show Document", "Show Image", "Customize Image"};
  
  	/**
  	 * HTML anchor pieces; doTextFormat builds its option 7 links from the SHOWDOC ones.
  	 */
  	public static final String DOWNLOAD_PREFIX = "<A href=\"javascript:getDocument(";
    public static final String DOWNLOAD_POSTFIX= ")\">";
    public static final String DOWNLOAD_END  = "</A>";
    public static final String SHOWDOC_PREFIX = "<A href=\"javascript:showDocument(";
    public static final String SHOWDOC_POSTFIX= ")\">";
    public static final String SHOWDOC_END  = "</A>";
    public static final String IMAGE_PREFIX = "<A href=\"javascript:viewImage('";
    public static final String IMAGE_POSTFIX= "')\"><img src = \"";
    public static final String IMAGE_END = "\" border = 0 width = 30 height = 30></A>";
 
    /**
     * Returns null, meaning no formatting, for a null or empty pattern or one starting with '0',
     * which is the none code. Otherwise returns the locale's number format, or the default
     * locale's when there is none, with the pattern applied.
     */
    public static DecimalFormat makeDecimalFormatter(String strFormat, NLSHolder nlsHolder) {
        DecimalFormat myFormatter = null; 
        if (strFormat == null || strFormat.length() == 0 || strFormat.charAt(0) == '0' ) {
            //inevitable return, no change
            
        } else {
            Locale loc = nlsHolder != null ? nlsHolder.getLocale() : null;
            myFormatter = (DecimalFormat) ( loc == null ? NumberFormat.getNumberInstance() : NumberFormat.getNumberInstance(loc) ); 
            myFormatter.applyPattern(strFormat);
        }
        return myFormatter;
    }
	    
	    
	/**
	 * A null formatter returns strVal as is, an empty value returns "", and text that
	 * Double.parseDouble rejects returns "" after logging. strVal must be non-null when a
	 * formatter is given. With "#,###.00" and a US-style locale, "1234.5" becomes "1,234.50".
	 */
	public static String doDecimalFormat(DecimalFormat myFormatter, String strVal, NLSHolder nlsHolder) {
        String result = "";
        if (myFormatter == null) { //inevitable return, no change
            result = strVal; 
        }
        else if (strVal.length() > 0) {
            try {
                result = myFormatter.format(Double.parseDouble(strVal));
            }
            catch (NumberFormatException e) {
            	result="";
                Logger.error(CLASS_ID, "Converted the invalid number ".concat(strVal).concat(" to empty"),null);
            }
        }
        return result;
    }


	public static String doPercentFormat(DecimalFormat myFormatter, String strVal, NLSHolder nlsHolder) {
        String result = "";
        if (myFormatter == null) { //inevitable return, no change
            result = strVal; 
        }
        else if (strVal.length() > 0) {
            try {
                // A '%' in the pattern makes DecimalFormat multiply by 100 itself. Otherwise the
                // value is scaled here and the sign is appended, inside a closing parenthesis, so
                // the pattern "#.0;(#.0)" turns "-0.123" into "(12.3%)".
                if (myFormatter.toPattern().indexOf('%') != -1)
                    result = myFormatter.format(Double.parseDouble(strVal));
                else {
                result = myFormatter.format(Double.parseDouble(strVal) * 100);
                if (result.charAt(result.length() - 1) == ')')
                    result = result.substring(0, result.length() - 1) + "%" + ")";
                else
                	result = result + "%"; 
                }
            }
            catch (NumberFormatException e) {
            	result="";
                Logger.error(CLASS_ID, "Converted the invalid number ".concat(strVal).concat(" to empty"),null);
            }
        }
        return result;
    }
    
    
    public static NumberFormat makeCurrencyFormatter(NLSHolder nlsHolder) {
        NumberFormat myFormatter;
        if (nlsHolder == null || nlsHolder.getLocale() == null) {
        	myFormatter = NumberFormat.getCurrencyInstance(); 
        }
        else {
        	myFormatter = NumberFormat.getCurrencyInstance(nlsHolder.getLocale());
        }
        return myFormatter;
    }
    
    
	/**
	 * Same pass-through and empty-value rules as doDecimalFormat. The currency symbol and the
	 * negative style come from the formatter's locale.
	 */
	public static String doCurrencyFormat(NumberFormat myFormatter, String strVal, NLSHolder nlsHolder) {
        String result = "";
        if (myFormatter == null) { //inevitable return, no change
            result = strVal; 
        }
        else if (strVal.length() > 0) { 
            try {
                result = myFormatter.format(Double.parseDouble(strVal));
            }
            catch (NumberFormatException e) {
                result = "";
                Logger.error(CLASS_ID, "Converted the invalid number ".concat(strVal).concat(" to empty"),null);
            }
        }
        return result;
    }
    
    
	/**
	 * Returns the Double string form, so "1e3" gives "1000.0". Null, empty or unparseable input
	 * gives "".
	 */
	public static String isValidNumber(String numString) {
	    String result = "";
	    if (numString != null && numString.length() > 0) {
	        try {
	            Double d = new Double(Double.parseDouble(numString));
	            result = d.toString();
	        } catch (NumberFormatException nfe) {
	            //don't even do anything, just let it return blank
	        }
	    }
	    return result;
	}    
    

    /**
     * Returns null for an empty pattern. The NLSHolder's locale and time zone are applied when
     * present, so formatted times appear in that zone.
     */
    public static SimpleDateFormat makeDateFormatter(String strFormat, NLSHolder nlsHolder) {
        SimpleDateFormat result = null;
        if (strFormat != null && strFormat.length() > 0) {
            Locale loc = nlsHolder != null ? nlsHolder.getLocale() : null;
            if (loc==null)
                result = new SimpleDateFormat(strFormat);
            else                
                result = new SimpleDateFormat(strFormat, loc);
            TimeZone tz = nlsHolder != null ? nlsHolder.getTimeZone() : null;
            if (tz != null)
                result.setTimeZone(tz);
        }
        return result;
    }

    
	public static String doDateFormat(SimpleDateFormat myFormatter, String textData, NLSHolder nlsHolder) {
	    String result = "";
	    Date jDate = null; 
	    if (textData == null || textData.length() == 0) 
	        result = ""; 
	    else {
	        if (myFormatter == null) { //inevitable return, no change
	            result = textData; 
	        }
	        else {
	            // Input text must match "yyyy-MM-dd HH:mm:ss Z", a date-time followed by a numeric
	            // zone offset such as +0000. Any parse failure is logged and gives "".
	            SimpleDateFormat inputFormat = GPFormatter.makeDateFormatter("yyyy-MM-dd HH:mm:ss Z", nlsHolder);
	            try {
	                jDate = inputFormat.parse(textData);
	            }
	            catch (Exception e) {
	                Logger.warning(CLASS_ID,
	                "Date '".concat(textData).concat("' can't be parsed using ").concat(inputFormat == null ? null : inputFormat.toPattern()),
	                null);
	            }
	            if (jDate == null) 
	                result = "";
	            else {
	                // SimpleDateFormat is not thread-safe, so formatting locks on the passed
	                // instance; other code sharing that instance needs the same lock.
	                synchronized (myFormatter) {
	                    result = myFormatter.format(jDate);
	                }
	            }
	        }
	    }
	    return result;
	}
    
    
    public static String doTextFormat(String strString, String strOption, NLSHolder nlsHolder) {
        return doTextFormat(strString, strOption, null, null, nlsHolder);
    }
    
    public static String doTextFormat(String strString, String strOption, String anchorText,
    		Map accessRights, NLSHolder nlsHolder) {
        Locale loc = nlsHolder == null ? null : nlsHolder.getLocale();
        String result = strString;
        // A code that does not parse stays 0, which returns the text unchanged. Null text gives ""
        // for every code.
        int option = 0;
        try {
        	option = Integer.parseInt(strOption);
        }
        catch (Exception e) {
            //whatever
        }
        if (strString == null)
            result = ""; 
        else {
	        if (option == 0)
	        	result = strString; 
	        else if (option == 1)
	            result = strString.toLowerCase(loc);
	        else if (option == 2)
	            result = strString.toUpperCase(loc);
	        else if (option == 3) {
	            if (result.length() > 0) {
	                result = result.toLowerCase(loc);
	                result = result.substring(0, 1).toUpperCase(loc) + result.substring(1);
	            }
	        }
	        else if (option == 4) {
	            // Option 4 uppercases the first character and each one after a space, CR or LF,
	            // and lowercases the rest, so "hello WORLD" gives "Hello World". Tabs and
	            // punctuation don't start a word.
	            boolean cap = true; 
	            char c;
	            char tempChars[] = strString.toCharArray();
	            for (int i = 0; i < tempChars.length; i++) {
	        	    c = tempChars[i];
	                if (cap) c=Character.toUpperCase(c); else c=Character.toLowerCase(c);
	                cap=false; tempChars[i]=c;
	                if (c==' '||c=='\r'||c=='\n') { 
	                    cap=true; 
	                } 
	            }
	            return new String(tempChars);
	        }
	        else if (option == 7) {
	        	// Option 7 expects "key,rest". The text before the last comma is looked up in
	        	// accessRights, whose values must be integer strings; SHOW_ALL_LINKS set to YES
	        	// skips the lookup and leaves -1. DocUserRoles.canViewDocFlag on that value
	        	// decides the output. If it allows, the result is a showDocument link carrying the
	        	// quoted, escaped and HTML-encoded full text and the right, labelled with
	        	// anchorText. Otherwise the result is plain encoded anchorText, which is also
	        	// returned when there is no comma.
	        	int currPosData = strString.lastIndexOf(',');
	        	if (currPosData != -1 && currPosData < strString.length() ) {
		            String compStr = strString.substring(0, currPosData);
		            Logger.debug(CLASS_ID, "searching for compStr ".concat(compStr), null);
		            int accessRight = -1;
		            boolean blnShowAll = false;
		            if (accessRights != null && "YES".equals(accessRights.get("SHOW_ALL_LINKS"))) {
		                blnShowAll = true;
		            }
		            else {
		                if (accessRights != null && (String) accessRights.get(compStr) != null) {
		                    accessRight = Integer.parseInt((String) accessRights.get(compStr));
		                }
		            }
		            Logger.debug(CLASS_ID, "accessRights for doc is ".concat(String.valueOf(accessRight)), null);
		            if (DocUserRoles.canViewDocFlag(accessRight)){
		            	result = SHOWDOC_PREFIX + HttpUtils.htmlEncode("'" + HttpUtils.toJavaString(strString) + "'") + ", " +
		                accessRight + SHOWDOC_POSTFIX + HttpUtils.htmlEncode(anchorText) + SHOWDOC_END;
		            }
		            else
		                result = HttpUtils.htmlEncode(anchorText);
		        }
	        	else result = HttpUtils.htmlEncode(anchorText);
	        }
        }
        
        return result;
    }
    

    public static String convertNumberOptionsToPattern(String strOption, NLSHolder nlsHolder) {
    	// Number codes are five or six characters. Position 0 'F' drops grouping, position 1 'T'
    	// adds percent, position 3 'T' adds a parenthesized negative form, and the digits from
    	// position 4 give the decimal places. For example, "NTFT2" builds "#,###.00", then
    	// "#,###.00%", then "#,###.00%;(#,###.00%)". Any other length keeps "#,###".
    	String strFormat = "#,###";
        if ((strOption.length() == 6) || (strOption.length() == 5)) {
            if (strOption.charAt(0) == 'F') {
            	strFormat = "#";
            }
            int decimalPlace = Integer.parseInt(strOption.substring(4));
            if (decimalPlace > 0) {
            	strFormat = strFormat + ".";
                for (int i = 0; i < decimalPlace; i++) {
                	strFormat = strFormat + "0";
                }
            }
            if (strOption.charAt(1) == 'T') {
            	strFormat = strFormat + "%";
            }
            if (strOption.charAt(3) == 'T') {
            	strFormat = strFormat + ";(" + strFormat + ")";
            }
        }
        return strFormat;
    }


    public static String getBaseExampleNumber(NLSHolder nlsHolder) {
    	// The trailing '.' keeps the decimal separator shown, so the sample shows both locale
    	// separators, such as "1,234." in US English.
    	DecimalFormat df = makeDecimalFormatter ("#,###.", nlsHolder);
    	String strExample = doDecimalFormat(df, "1234", nlsHolder);
    	return strExample;
    }
 
    public static String getExampleCurrency(NLSHolder nlsHolder) {
    	NumberFormat nf = makeCurrencyFormatter (nlsHolder);
    	String strExample1 = doCurrencyFormat(nf, "1234.12", nlsHolder);
    	String strExample2 = doCurrencyFormat(nf, "-1234.12", nlsHolder);
    	// Joins the positive and negative samples with three spaces, showing the locale's negative
    	// currency style.
    	return strExample1 + "   " + strExample2;
    }

    
    /**
     * Position 0 '0' means no number format. Like the checks below, this throws on an empty code;
     * getDisplayPatternForNumber replaces an empty code with "0".
     */
    public static boolean isNumberCodeNone (String strOption) {
    	if (strOption.charAt(0) == '0') {
    		return true;
    	}
    	return false;
    }
    
    public static boolean isNumberCodeCurrency (String strOption) {
    	if (strOption.charAt(0) == 'C') {
    		return true;
    	}
    	return false;
    }

    public static boolean isNumberCodePercentage (String strOption) {
    	if (strOption.charAt(1) == 'T') {
    		return true;
    	}
    	return false;
    }

    
    /**
     * A two-character code counts only when it is "CT". Longer codes are read at position 2, and
     * shorter ones are false.
     */
    public static boolean isNumberCodeRed  (String strOption) {
    	boolean ret = false;
    	if (strOption.length() == 2) {
    		if (strOption.charAt(0) == 'C' && strOption.charAt(1) == 'T') {
    			ret = true;
    		}
    	}
    	else if (strOption.length() > 2) {
    		if (strOption.charAt(2) == 'T') {
    			ret = true;
    		}
    	}
    	return ret;
    }

    
    public static String getDisplayPatternForNumber (String strOption, NLSHolder nlsHolder) {
		if (strOption.length() == 0) strOption = "0";
    	return getPatternForNumber (strOption, nlsHolder);
    }
    
    /**
     * Returns a formatted sample rather than a pattern: "None", 1234.12 as currency, 0.123456 as a
     * percent, or 1234.56. For "NTFT2" the percent pattern "#,###.00%" turns 0.123456 into
     * "12.35%".
     */
    public static String getPatternForNumber (String strOption, NLSHolder nlsHolder) {
    	String strExample = "";
    	if (isNumberCodeNone(strOption)) {
    		return "None";
    	}
    	else if (isNumberCodeCurrency(strOption)) {
    		NumberFormat nf = makeCurrencyFormatter (nlsHolder);
    		strExample = doCurrencyFormat(nf, "1234.12", nlsHolder);
    	}
    	else {
    		String strDecimalPattern = convertNumberOptionsToPattern(strOption, nlsHolder);
    		DecimalFormat df = makeDecimalFormatter (strDecimalPattern, nlsHolder);
    	    if (isNumberCodePercentage(strOption)) {
    	    	strExample = doPercentFormat(df, "0.123456", nlsHolder);
        	}
        	else {
        		strExample = doDecimalFormat(df, "1234.56", nlsHolder);
        	}
        }
    	return strExample;
    }
 
    public static String getDisplayPatternForDate (String strOption, NLSHolder nlsHolder) {
    	// Any code that is not four characters, including "" and "0", becomes "0000", meaning no
    	// date and no time.
    	if (strOption.length() == 0) strOption = "0000";
    	if (strOption.equals("0")) strOption = "0000";
    	if (strOption.length() != 4) strOption = "0000";
    	
    	String strPattern = "";
    	// "0102" selects date row 1 and time row 2, giving "Mon-YY  hh24:mi:ss". An index past the
    	// end of a table throws.
    	int [] iDatePos = getIndexesForDate(strOption);    	
    
    	if (iDatePos[0] > 0) {
    		strPattern = datePatterns[ iDatePos[0] ][2];
    	}
    	if (iDatePos[1] > 0) {
    		if (strPattern.length() > 0) {
    			strPattern += "  ";
    		}
    		strPattern += timePatterns[ iDatePos[1] ][2];
    	}
    	
    	if (strPattern.length() == 0) strPattern = "None";
		return strPattern;
    }
 
 	public static String getPatternForDate (String strOption, NLSHolder nlsHolder) {
    	String strExample = "";
    	if (strOption.length() == 0) strOption = "0000";
    	if (strOption.equals("0")) strOption = "0000";
    	if (strOption.length() != 4) strOption = "0000";
    	
    	int [] iDatePos = getIndexesForDate(strOption);
    	// Uses the same code rules as getDisplayPatternForDate but returns the SimpleDateFormat
    	// pattern. "0102" gives "MMM-yy  HH:mm:ss", and "0002" gives just "HH:mm:ss".
    	String strDatePattern = datePatterns[ iDatePos[0] ][1];    
    	String strTimePattern = timePatterns[ iDatePos[1] ][1];
    	
    	strExample = strDatePattern;
    	if (strDatePattern.length() != 0) {
    		strExample += "  ";
    	}
    	strExample += strTimePattern;
    	
    	return strExample;
    }
    
    
    public static int [] getIndexesForDate(String strOption) {
    	int [] iDatePos = { 0 , 0 };
    	// Both halves must be digits, or parseInt throws NumberFormatException.
    	iDatePos[0] = Integer.parseInt(strOption.substring( 0, 2 ));
    	iDatePos[1] = Integer.parseInt(strOption.substring( 2, 4 ));
    	return iDatePos;
    }
    

    public static String getDisplayPatternForText (String strOption, NLSHolder nlsHolder) {
    	return getPatternForText (strOption, nlsHolder);
    }
    
    public static String getPatternForText (String strOption, NLSHolder nlsHolder) {
    	// The code must be a number within the range of textPatterns, or parsing or indexing
    	// throws.
    	int index = Integer.parseInt( strOption );
    	return textPatterns[ index ];
    }
    
   
    /**
     * Copies the label column. The getDisplayExamplesAll* methods copy the sample column instead,
     * and the time variants read timePatterns.
     */
    public static String[] getDisplayPatternsAllDate(NLSHolder nlsHolder) {
    	int iSize = datePatterns.length;
    	String patterns[] = new String[ iSize ];
    	for (int i = 0; i < iSize; i++) {
    		patterns[i] = datePatterns[i][2];
    	}
		return patterns;
    }


    public static String[] getDisplayExamplesAllDate(NLSHolder nlsHolder) {
    	int iSize = datePatterns.length;
    	String patterns[] = new String[ iSize ];
    	for (int i = 0; i < iSize; i++) {
    		patterns[i] = datePatterns[i][0];
    	}
		return patterns;
    }

    
    public static String[] getDisplayPatternsAllTime(NLSHolder nlsHolder) {
    	int iSize = timePatterns.length;
    	String patterns[] = new String[ iSize ];
    	for (int i = 0; i < iSize; i++) {
    		patterns[i] = timePatterns[i][2];
    	}
		return patterns;
    }


    public static String[] getDisplayExamplesAllTime(NLSHolder nlsHolder) {
    	int iSize = timePatterns.length;
    	String patterns[] = new String[ iSize ];
    	for (int i = 0; i < iSize; i++) {
    		patterns[i] = timePatterns[i][0];
    	}
		return patterns;
    }

    
    public static String[] getDisplayPatternsAllText(NLSHolder nlsHolder) {
    	int iSize = textPatterns.length;
    	String patterns[] = new String[ iSize ];
    	for (int i = 0; i < iSize; i++) {
    		patterns[i] = textPatterns[i];
    	}
		return patterns;
    }

    
    public static String getImageSrc( String attachmentId) {
    	if ( attachmentId == null )
    		return "" ;
    	// Builds a relative download URL with the URL-encoded attachment id; a null id gives "".
    	return "Newdownloadsingle?db_value=" + HttpUtils.urlEncode(attachmentId);
    }
    
    public static String timeZoneToString(TimeZone tz) {
    	// The raw offset is in milliseconds and excludes daylight saving, as in "TZ
    	// GMT+01:00[3600000]".
    	return "TZ " + tz.getID() + "[" + tz.getRawOffset() + ']';
    }

}
