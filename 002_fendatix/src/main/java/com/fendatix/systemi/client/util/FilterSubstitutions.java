/*
 * Fills placeholders in a filter expression held in a StringBuffer, and pulls delimited token
 * names out of text. getAllTokenNames collects the names found between begin and end delimiters.
 * orderNamesByLongest reorders the parallel name, value and value-name lists so that longer names
 * come first. The makeFilterSubstitutions overloads then rewrite each ":name" in the buffer in
 * place. Order matters because replacement is textual: ":ID" handled before ":IDX" would also
 * rewrite the start of ":IDX".
 */
package com.fendatix.systemi.client.util;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.servant.Reportsutils;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

public class FilterSubstitutions {
	private static final String CLASS_ID = "FilterSubstitutions";
	public static final int CODE_NO_MORE_TOKENS = 0;
	public static final int CODE_HAS_REMAINING_TOKENS = 1;
	public static final int CODE_HAS_AT_LEAST_ONE_NULL_VALUE = 2;
	
	/**
	 * Only indexes whose namedValueNames entry equals fieldNameQualifier are used, so
	 * fieldNameQualifier must be non-null and the three lists are parallel by index. Returns -1
	 * when the loop ends normally. Returns CODE_HAS_AT_LEAST_ONE_NULL_VALUE when a token present
	 * in the filter has a null, empty or '' value; the buffer then keeps the substitutions made so
	 * far. Returns CODE_HAS_REMAINING_TOKENS, with the buffer emptied, when tokenNames is null and
	 * the filter still contains a colon.
	 */
	public static int makeFilterSubstitutions(
	      final StringBuffer sbFilter, final ArrayList tokenNames, final ArrayList namedValueNames,
	      final ArrayList namedValueValues, final String fieldNameQualifier) {
	int result = -1;
	String expr = null;

	Logger.debug(CLASS_ID,
               "in makeFilterSubstitutions... All token names..." + tokenNames, null);
  int ctr = 0;
  while (tokenNames != null && ctr < tokenNames.size()) {
      if (fieldNameQualifier.equals(namedValueNames.get(ctr))) {
          String tokenText = (String) tokenNames.get(ctr);
          String tempExpr = sbFilter.toString();
          if (tempExpr.indexOf(tokenText, 0) != -1) {
              if (namedValueValues.get(ctr) == null
                      || ((String) namedValueValues.get(ctr)).length() == 0
                      || ((String) namedValueValues.get(ctr)).equals("''")) {
                  result = CODE_HAS_AT_LEAST_ONE_NULL_VALUE;
                  break;
              }
              String tempToken = (String) namedValueValues.get(ctr);
              StringTokenizer st = new StringTokenizer(tempToken, "-");
              // This is the date-list case: the value holds a comma, the filter uses to_date, and
              // splitting on '-' gives at least four pieces. For "01-JAN-2000,02-JAN-2000" the
              // pieces are 01, JAN, 2000,02, JAN and 2000, which makes five.
              if (tempToken.indexOf(",") >= 0
                      && tempExpr.indexOf("to_date") >= 0 && st.countTokens() >= 4) {
                  // The text before the first to_date and the text after the first YY' are kept;
                  // the +4 skips the three characters of YY' plus one more. The filter must
                  // contain YY', or indexOf returns -1.
                  String firstChar = tempExpr.substring(0, tempExpr.indexOf("to_date"));
                  String lastChar = tempExpr.substring(tempExpr.indexOf("YY'") + 4, tempExpr.length());
                  // Quoting each comma splits the list into separately quoted items.
                  // "01-JAN-2000,02-JAN-2000" becomes "01-JAN-2000','02-JAN-2000", which is
                  // tokenized into "01-JAN-2000'" and "'02-JAN-2000". Each item replaces the
                  // placeholder in its own copy of the to_date segment, and the copies are joined
                  // with commas inside parentheses.
                  tempToken = tempToken.replaceAll(",", "','");
                  StringTokenizer innerTokens = new StringTokenizer(tempToken, ",");
                  String innerExpr = "";
                  while (innerTokens.hasMoreTokens()) {
                  		String strToken = innerTokens.nextToken();
                  		String newExpr = Reportsutils.doSearchReplace(tempExpr
                              .substring(tempExpr.indexOf("to_date"),
                              tempExpr.indexOf("YY'") + 4), ":".concat(tokenText), strToken);
                  		innerExpr += newExpr+",";
                  }
                  innerExpr = "("+innerExpr.substring(0, innerExpr.length() - 1)+")";
                  expr = firstChar+innerExpr+lastChar;
              } else {
                            // Any other value is inserted inside parentheses, so the value 'A','B'
                            // yields ('A','B').
                            expr = Reportsutils.doSearchReplace(tempExpr,
                              ":".concat(tokenText), "(" + tempToken + ")");
              }
              Logger.debug(CLASS_ID,
                      "--makeFilterSubstitutions-- expr ".concat(expr), null);
              // Rewriting the buffer in place lets each later token work on text that is already
              // substituted.
              sbFilter.setLength(0);
              sbFilter.append(expr);
          }
      }
      ctr++;
  }
  if (tokenNames == null && sbFilter.toString().indexOf(":") != -1) {
    sbFilter.setLength(0);
    result = CODE_HAS_REMAINING_TOKENS;
  }
  return result;

}
	
	

	/**
	 * Same loop without the qualifier check. Token names are stored without the colon, which is
	 * prepended here, and values go in as given, without parentheses. Only -1 or
	 * CODE_HAS_AT_LEAST_ONE_NULL_VALUE is returned.
	 */
	public static int makeFilterSubstitutions(
			final StringBuffer sbFilter, final ArrayList tokenNames, final ArrayList namedValueValues) {
		int result = -1;
		String expr = null;

		Logger
				.debug(CLASS_ID,
						"in makeFilterSubstitutions... All token names..."
								+ tokenNames, null);
		for (int ctr = 0; tokenNames != null && ctr < tokenNames.size(); ctr++) {
			String tokenTExt = ":" + (String) tokenNames.get(ctr);
			String tempExpr = sbFilter.toString();
			if (tempExpr.indexOf(tokenTExt, 0) != -1) {
				if (namedValueValues.get(ctr) == null
						|| ((String) namedValueValues.get(ctr)).length() == 0
						|| ((String) namedValueValues.get(ctr)).equals("''")) {
					result = CODE_HAS_AT_LEAST_ONE_NULL_VALUE;
					break;
				}
				expr = Reportsutils.doSearchReplace(tempExpr, tokenTExt,
						(String) namedValueValues.get(ctr));
				Logger.debug(CLASS_ID,
						"--makeFilterSubstitutions-- expr ".concat(expr), null);
				sbFilter.setLength(0);
				sbFilter.append(expr);
			}
		}

		return result;
	}

	/**
	 * Selection sort by name length, longest first, applied in place to all three parallel lists.
	 * namedValueNames must be non-null, and the lists must be equal in size. Ties keep their
	 * order, because only a strictly longer name replaces the current pick. For example, ["ID",
	 * "NAME", null] becomes ["NAME", "ID", null]: the null sorts as length zero but is restored
	 * from origTokenNames.
	 */
	public static void orderNamesByLongest(ArrayList tokenNames, ArrayList namedValueValues, ArrayList namedValueNames) {
	    if (tokenNames==null||namedValueValues==null)
	        return; //return silently
	    
	    ArrayList copyTokenNames = (ArrayList) tokenNames.clone();
	    ArrayList origTokenNames = (ArrayList) tokenNames.clone();
	    ArrayList copyNamedValueValues = (ArrayList) namedValueValues.clone();
	    ArrayList copyNamedValueNames = (ArrayList) namedValueNames.clone();
	    
	    for (int i = 0; i < copyTokenNames.size(); i++) {
	        if (copyTokenNames.get(i) == null) {
	            copyTokenNames.set(i, "");
	        }
	    }
	    
	    int max = 999;
	    int currPos = 0;
	    while (max > -1) {
	        max = -1;
	        int currMax = -1;
	        for (int i = 0; i < copyTokenNames.size(); i++) {
	            String currString = (String) copyTokenNames.get(i);
	            if (currString != null) {
	                if (currString.length() > currMax) {
	                    currMax = currString.length();
	                    max = i;
	                }
	            }
	        }
	        
	        if (max > -1) {
	            tokenNames.set(currPos, origTokenNames.get(max));
	            namedValueValues.set(currPos, copyNamedValueValues.get(max));
	            namedValueNames.set(currPos, copyNamedValueNames.get(max));
	            currPos++;
	            copyTokenNames.set(max, null);
	            copyNamedValueValues.set(max, "");
	            copyNamedValueNames.set(max, "");
	        }
	    }
	}
	
	public static boolean isMoreProfileName(StringBuffer sbSQL, StringBuffer sbProfileName) {
	    boolean result = false;
	    sbProfileName.setLength(0);
	    String strMAST_VALUE = "('@";
	    String strEnd = "@')";
	    String strSQL = sbSQL.toString();
	    int foundLBracket = strSQL.indexOf(strMAST_VALUE);
	    int foundRBracket = -1;
	    if (foundLBracket > -1) {
	        foundRBracket = strSQL.indexOf(strEnd, foundLBracket);
	        if (foundRBracket > foundLBracket) {
	            sbProfileName.append(strSQL.substring(foundLBracket + 3, foundRBracket));
	            result = true;
	        }
	    }
	    return result;
	}
	
	/**
	 * For each begin/end delimiter pair, taken by index, collects every text between a begin
	 * delimiter and the next end delimiter. With ':' and ' ' over "a=:X and b=:Y " it adds X and
	 * Y. restrictedPortion is shared across pairs, so a start offset already taken by an earlier
	 * pair is skipped. The same name at different offsets is added again.
	 */
	public static void getAllTokenNames(StringBuffer stringBuffer, ArrayList arrayList, Vector beginDelimiter, Vector endDelimiter) {
	    //arrayList is input/output
	    //beginDelimiter, endDelimiter is input
	    //stringBuffer is input
	    
	    Vector restrictedPortion = new Vector();
	    
    	String strDynamicFilter = stringBuffer.toString();
    	for (int i = 0; i < beginDelimiter.size(); i++) {
    	    String strDelimeter1 = (String) beginDelimiter.elementAt(i);
    	    String strDelimeter2 = (String) endDelimiter.elementAt(i);
    	    
    	    int endPos = 0;
	    	boolean seenToBegin = true;
	    	
	    	while (seenToBegin) {
		        int startPos = strDynamicFilter.indexOf(strDelimeter1, endPos);
	    	    if (startPos > -1) {
	    	        //already has been collected
	    	        if (isCollected(startPos + strDelimeter1.length(), restrictedPortion)) {
	    	            endPos = startPos + strDelimeter1.length();
	    	            continue;
	    	        }
	    	        endPos = strDynamicFilter.indexOf(strDelimeter2, startPos + strDelimeter1.length());
	    	        if (endPos > startPos) {
	    	            //tokens containing a tab are skipped
	    	            if (strDynamicFilter.substring(startPos + strDelimeter1.length(), endPos).indexOf("\t") == -1) {
	    	                arrayList.add(strDynamicFilter.substring(startPos + strDelimeter1.length(), endPos));
	    	                restrictedPortion.add(new Integer(startPos + strDelimeter1.length()));
	    	                // Moves the search one character past the start of the end delimiter.
	    	                // A skipped tab token instead leaves endPos on the end delimiter,
	    	                // where the next search begins.
	    	                endPos += 1;
	    	            }
	    	            continue;
	    	        }
	    	    }
	    	    seenToBegin = false;
	    	}
    	}
	}
	
	public static boolean isCollected(int startPosition, Vector restrictedPortion) {
	    //restrictedPortion holds the collected start positions as Integer
	    boolean result = false;
	    for (int aa = 0; aa < restrictedPortion.size(); aa++) {
	        if (startPosition == ((Integer) restrictedPortion.elementAt(aa)).intValue()) {
	            result = true;
	            break;
	        }
	    }
	    return result;
	}

}
