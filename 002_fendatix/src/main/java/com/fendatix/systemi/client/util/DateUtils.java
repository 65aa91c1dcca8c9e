/*
 * Converts date-time values between the text shapes used by the database, the user display and an
 * HTML form that edits a date as separate month, day, two-digit-year, 12-hour, minute and AM/PM
 * fields. Database timestamps go through replaceDelimitersWithBlanks and timestampFormatToArray
 * into a ten-slot array: 0 month, 1 day, 2 year minus 2000, 3 hour 1-12, 4 minute, 5 AM/PM, 6 and
 * 7 option-selection strings. putDateInHM or installDate copy that array into a page map.
 * Submitted fields come back through getCleanDateArr and are checked and turned into a Date by
 * isDateError and isDayValid. Every member is static, and the shared static formatters are either
 * cloned or used under a lock, while the other methods build their own SimpleDateFormat on each
 * call.
 */
package com.fendatix.systemi.client.util;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.servant.Reportsutils;
import com.fendatix.systemi.client.servlet.servant.UnicodeHelper;
import com.fendatix.systemi.interfaces.NLSHolder;
import com.fendatix.systemi.sql.FieldCoder;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundDate;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

public class DateUtils {
    // constants
	
    private static final String CLASS_ID = "DateUtils";
    /**
     * Selector for convertAnyDateToThis that picks DATE_FORMATTER_USER as the output pattern.
     */
    public static final int DATE_FORMAT_USER = 1;
    /**
     * Selector for convertAnyDateToThis that picks DATE_FORMATTER_DB as the output pattern.
     */
    public static final int DATE_FORMAT_DB = 2;
    /**
     * Shared SimpleDateFormat instances are not thread-safe, so convertAnyDateToThis formats with
     * a clone of this one. Month abbreviations follow the JVM default locale.
     */
    public static final SimpleDateFormat DATE_FORMATTER_USER = new SimpleDateFormat("MMM-dd-yyyy");
    public static final SimpleDateFormat DATE_FORMATTER_DB = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
    /**
     * Fixed to Locale.US so month abbreviations such as "Mar" parse the same on any server. It is
     * shared and mutated (setLenient), so checkdate only touches it inside its lock.
     */
    public static final SimpleDateFormat CSV_DATE_FORMAT = new SimpleDateFormat("MMM-dd-yyyy", Locale.US);
    /**
     * Fallback parse patterns, tried in this order. The longest pattern must come first:
     * SimpleDateFormat.parse(String) only needs a prefix to match, so "yyyy-MM-dd" would accept
     * every one of these inputs and silently drop the time part.
     */
    public static final String[] formatArray = {
      "yyyy-MM-dd HH:mm:ss.SSS zzz", "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"

    };
    
    
    
     
        /**
         * Parses inDate with "yyyy-MM-dd HH:mm:ss Z" first, then with each formatArray pattern in
         * order, and formats the first successful parse with the formatter chosen by formatType.
         * For example, "2009-03-05 14:07:00.0" fails the zone pattern and formatArray[0], matches
         * formatArray[1], and with DATE_FORMAT_USER becomes "Mar-05-2009" in an English default
         * locale.
         */
        public static String convertAnyDateToThis(String inDate, int formatType) {
          Logger.debug(CLASS_ID, "CONVERTING A DATE..." + 
                       "inDate..." + inDate, null);
          String outDate = null;
          SimpleDateFormat dateformatter = null;
          switch (formatType) {
          case DATE_FORMAT_USER:
            dateformatter = DATE_FORMATTER_USER;
            break;
          case DATE_FORMAT_DB:
            dateformatter = DATE_FORMATTER_DB;
            break;
          }
          
          // use a copy of the formatter, for thread safety
          SimpleDateFormat sndf = (SimpleDateFormat)dateformatter.clone();
          SimpleDateFormat parseformatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
          try {
            // Any failure here, including a null inDate, sends control to the fallback loop. If
            // every pattern fails, outDate keeps its initial value.
            outDate = sndf.format(parseformatter.parse(inDate));
        } catch (Exception e) {
            for (int i = 0; i < formatArray.length; i++) {
                try {
                    parseformatter = new SimpleDateFormat(formatArray[i]);
                    outDate = sndf.format(parseformatter.parse(inDate));
                    // Stops at the first pattern that parses, so a later, shorter pattern can't
                    // overwrite a result that kept more detail.
                    break;
                } catch (Exception ex) {
                }
            }

        }
          Logger.debug(CLASS_ID, "After conversion..." + 
                       "outDate..." + outDate, null);
          return outDate;
        } // outDate is assumed to be null
        // if something goes wrong
        
        public static boolean checkdate (String indate)
          {
            // Returns true when the text is not a valid "MMM-dd-yyyy" date, so callers read true
            // as an error. It stays false only if both the parse and the re-format succeed.
            boolean flag = false;
            try
              {
                SimpleDateFormat outFormatter = null;
                SimpleDateFormat inFormatter = null;
                // Locks on the shared FieldCoder formatter because both it and CSV_DATE_FORMAT are
                // static and used here without cloning. Any other code that uses them must take
                // the same lock.
                synchronized (FieldCoder.DATEDEFORMAT)
                  {
                    // Non-lenient parsing makes out-of-range values such as "Feb-30-2009" throw,
                    // instead of rolling over into March.
                    CSV_DATE_FORMAT.setLenient(false);
                    inFormatter = CSV_DATE_FORMAT;
                    outFormatter = FieldCoder.DATEDEFORMAT;
                    // The formatted text is thrown away. Only whether an exception is raised
                    // matters.
                    outFormatter.format (inFormatter.parse(indate));
                  }
              }
            catch (Exception ex)
              {
                flag = true;
                int g = 0;
              }
            return(flag);
          }

        /**
         * A null date gives an empty string rather than null. A new formatter is built for each
         * call, so the pattern can differ from call to call.
         */
        public static String formatDate(Date inDate, String format) {
            String outDate = "";
            if (inDate != null) {
                SimpleDateFormat formatter = new SimpleDateFormat(format);
                outDate = formatter.format(inDate);
            }
            return outDate;
        }
        
        /**
         * Replaces a missing end date with now plus 10,000,000,000 ms, which is about 115.7 days
         * ahead, formatted as "yyyy-MM-dd HH:mm:ss". Any non-empty value is returned unchanged,
         * without checking it.
         */
        public static String fixEndDate(String inDate) {
            String outDate = inDate;
            if (inDate == null || inDate.length() == 0) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date initDate = new Date();
                initDate = new Date(initDate.getTime() + 10000000000L);
                outDate = formatter.format(initDate);
            }
            return outDate;
        }
        
             
    
    /**
     * Asks the database stored procedure for the current date-time, split into text fields.
     * Returns a seven-slot array where slots 0-5 hold the procedure's outputs 2-7 and slot 6 holds
     * its message. The connection belongs to the caller and is not closed here.
     */
    public static String[] getCurrentDateTime(Connection conn)throws SQLException,Exception 
      { 
        // tStampArrEmpty is kept apart so that an exception returns an all-empty array, not one
        // that was partly filled before the failure.
        String [] tStampArr = {"", "", "", "", "", "", ""};
        String [] tStampArrEmpty = {"", "", "", "", "", "", ""};
        CallableStatement   cStmt = null;
        
        // get current datetime timestamp from db
        try {
          cStmt = conn.prepareCall(
              "call Si_common_sv.get_current_date_time(?,?,?,?,?,?,?,?,?)"); 
          // All nine parameters are registered as both in and out, so each one gets a placeholder
          // input value before it is registered.
          cStmt.setTimestamp(1, new Timestamp(0)); 
          cStmt.registerOutParameter(1, java.sql.Types.TIMESTAMP);
          cStmt.setString(2, "");
          cStmt.registerOutParameter(2, java.sql.Types.VARCHAR);
          cStmt.setString(3, "");
          cStmt.registerOutParameter(3, java.sql.Types.VARCHAR);
          cStmt.setString(4, "");
          cStmt.registerOutParameter(4, java.sql.Types.VARCHAR);
          cStmt.setString(5, "");
          cStmt.registerOutParameter(5, java.sql.Types.VARCHAR);
          cStmt.setString(6, "");
          cStmt.registerOutParameter(6, java.sql.Types.VARCHAR);
          cStmt.setString(7, "");
          cStmt.registerOutParameter(7, java.sql.Types.VARCHAR);
          
          cStmt.setInt(8, 0); 
          cStmt.registerOutParameter(8, java.sql.Types.INTEGER); 
              
          cStmt.setString(9, ""); 
          cStmt.registerOutParameter(9, java.sql.Types.VARCHAR); 
              
          // issue stored proc
          cStmt.execute();
              
          // Output 8 is a status code where 0 means success. Any other value means output 9
          // carries the error text.
          int statusValue = cStmt.getInt(8);
      
          if (statusValue !=0) //Failure
            {  
              int i=0;
              // The loop clears slots 1-6. Slot 0 was already empty from the initialiser, so on
              // failure only the message in slot 6 is non-empty.
              while (i<6){
                i++;
                tStampArr[i]="";
              }
              tStampArr[6] = cStmt.getString(9); 
            }
          else //Success
            {
              tStampArr[0] = cStmt.getString(2);
              tStampArr[1] = cStmt.getString(3);
              tStampArr[2] = cStmt.getString(4);
              tStampArr[3] = cStmt.getString(5);
              tStampArr[4] = cStmt.getString(6);
              tStampArr[5] = cStmt.getString(7);
              tStampArr[6] = "";
              // Slot 2 is treated as a four-digit year and cut to a two-digit form. For example,
              // "2009" becomes 9, and padDateFields below turns that into "09". A non-numeric
              // value throws NumberFormatException, which returns the empty array.
              int yr2 = Integer.parseInt(tStampArr[2]); 
              yr2 = yr2-2000;
              tStampArr[2] = new Integer(yr2).toString();
            }
             
          // Zero-pads slots 0-4 to two characters. Slot 5 keeps its text as the procedure returned
          // it.
          tStampArr = DateUtils.padDateFields(tStampArr);
        }
        catch (SQLException sqle)
          {
            Logger.error(CLASS_ID, "-getCurrentDateTime- SQLException... ", sqle);
            return tStampArrEmpty;
          }
        catch (Exception ex)
          {
            Logger.error(CLASS_ID, "-getCurrentDateTime- Exception... ", ex);
            return tStampArrEmpty;
          }
        finally {  
          // The statement is always closed here, even on the early returns in the catch blocks.
          if (cStmt != null) 
            cStmt.close();
        }
        
        return tStampArr;
      }
 
    /**
     * Formats the database's current time, as returned by SQLHelper.getSysdate, in the JVM default
     * time zone.
     */
    public static String getSysdateStr(Connection conn) throws Exception {
        Date d1 = SQLHelper.getSysdate(conn);                    
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(d1);
    }
    
     
            /**
             * Returns a new Date at zero milliseconds since the epoch, a fresh object on each
             * call, so callers may change it.
             */
            public static Date getBlankDateTimeJavaObj(){
              Date defaultTimestamp = new Date(0);
              return defaultTimestamp; 
            }
            
            
            /**
             * Parses a form string such as "03 05 2009 02:07 PM". Because it uses a ParsePosition,
             * bad input returns null instead of throwing, and any text after the minute and AM/PM
             * is ignored.
             */
            public static Date getDateFromString (String dateStr)
            {
              Logger.debug(CLASS_ID, "string to make date... " + dateStr, null);
              Date dateFromStr = null;
              SimpleDateFormat formatter = new SimpleDateFormat ("MM dd yyyy hh:mm a");
              dateFromStr = formatter.parse(dateStr,new ParsePosition(0));   
              Logger.debug(CLASS_ID, "date from string... " + dateFromStr, null);
              
              return dateFromStr;
            }


            
            
            /**
             * Turns a database timestamp into the 24-hour "MM DD YY HH:MI" text. For example,
             * "2009-03-05 14:07:00.0" goes to the array [03, 05, 09, 02, 07, PM, ...] and comes
             * back as "03 05 09 14:07".
             */
            public static String timestampToSystemi(String _timestamp) 
            {
              String[] tsArr = timestampFormatToArray(_timestamp);
              String  systemiDateTime = arrayToSystemiFormat24(tsArr);
              
              Reportsutils.debugOut("Reportsutils-timestampToSystemi- _inDate... "+_timestamp);
              Reportsutils.debugOut("Reportsutils-timestampToSystemi- _outDate... "+systemiDateTime);
              return systemiDateTime;
            }
            
            
            /**
             * Rebuilds a 24-hour "MM DD YY HH:MI" string from the form-field array. A null array
             * or one whose first five slots are all empty gives "".
             */
            public static String arrayToSystemiFormat24(String[] _inDateArr)
            {
              if (_inDateArr == null)
                {
                  Reportsutils.debugOut("Reportsutils-arrayToSystemiFormat24- _inDateArr null... return empty string");
                  return new String("");
                }
             
              if (isDateAllBlank(_inDateArr))
                {
                  Reportsutils.debugOut("Reportsutils-arrayToSystemiFormat24- _inDateArr empty... return empty string");
                  return new String("");
                }
              
              String a = "";
              // Builds the debug text only. It has no effect on the result.
              for (int k=0; k<_inDateArr.length; k++)
                {
                  a = a + "k= "+k+"  a[k]= "+_inDateArr[k]+" //// ";
                }  
              
              Reportsutils.debugOut("Reportsutils-arrayToSystemiFormat24- _inDateArr... "+a);
              String[] _outDateArr =  new String[_inDateArr.length];
              _outDateArr = padDateFields(_inDateArr);
              
              String ampm = _outDateArr[5];
              int hr = Integer.parseInt(_outDateArr[3]);
              // 12 AM maps to hour 0 and 1-11 PM adds 12, so 2 PM becomes 14. 12 PM and any AM
              // hour from 1 to 11 stay as they are.
              if( (hr==12) && ( ampm.equalsIgnoreCase("AM") ) ) {
                hr = 0;
              }
              else if( (hr < 12) && ( ampm.equalsIgnoreCase("PM") ) ) {
                hr += 12;
              }
              // The hour is not padded again after this step, so midnight comes out as "0" while
              // 1-9 AM keep the "0" from padDateFields.
              _outDateArr[3] = Integer.toString(hr);
              
              String _outDate = null;
              
              _outDate = new StringBuffer (_outDateArr[0]).append(" ").append(_outDateArr[1]).append(" ").append(_outDateArr[2]).append(" ").append(_outDateArr[3]).append(":").append(_outDateArr[4]).toString();
              Reportsutils.debugOut("Reportsutils-arrayToSystemiFormat24- _outDate... "+_outDate);
              return _outDate;
            }
            
            
            /**
             * Returns a new array of the same length. Slots 0-4 that are shorter than two
             * characters get a leading "0", so "3" becomes "03" and "" becomes "0". Slots 5 and up
             * are copied as they are. The caller's array is not changed, so the result must be
             * used. Slots 0-4 must be non-null.
             */
            public static String[] padDateFields(String[] _inDateArr)
            {
              String _outDateArr[] = new String[_inDateArr.length];
              
              // cpy all allocated fields
              for (int i=0; i<_inDateArr.length; i++)
                {
                  _outDateArr[i] = _inDateArr[i];
                }  
              
              for (int j=0; j<5; j++)   // pad date/time fields, j=0-4
                {
                  String value = _inDateArr[j];
                  if (value.length()<2)     
                    {
                      _outDateArr[j] = new StringBuffer ("0").append(value).toString();
                    }
                  else
                    _outDateArr[j] = _inDateArr[j];
                } 
              return _outDateArr;
            }
            
            
            public static Date timestampStrToDateObj(String _ts)
            {
              Date systemiDateTime = null;
              String DEFAULT_FORMAT =  "yyyy-MM-dd HH:mm";
              SimpleDateFormat dateFormat = new SimpleDateFormat(DEFAULT_FORMAT);
              // Parses a "yyyy-MM-dd HH:mm" prefix and ignores the rest, so "2009-03-05
              // 14:07:00.0" gives 14:07. On bad input it returns null instead of throwing.
              systemiDateTime = dateFormat.parse(_ts,new ParsePosition(0));
              return systemiDateTime;
            }
            
            /**
             * Splits a database timestamp into the ten-slot form array. For example, "2009-03-05
             * 14:07:00.0" gives [03, 05, 09, 02, 07, PM, "value=AM", "value=PM Selected", null,
             * null]. A null input returns null.
             */
            public static String[] timestampFormatToArray(String _inTSDate) 
            {
              String[] tsArray = new String[10];
              StringTokenizer st = null;
              
              Reportsutils.debugOut("Reportsutils-timestampFormatToArray- _inTSDate... "+_inTSDate);
              
              if (_inTSDate == null) {
                return null;
              }
              
              // Turns '-', ':' and '.' into spaces so that one space-delimited tokenizer can split
              // both date and time parts.
              _inTSDate = replaceDelimitersWithBlanks(_inTSDate);
              
              st = new StringTokenizer(_inTSDate, " ");
              
              try  {
                // The timestamp gives the year first, but the form array keeps the year in slot 2,
                // so the first token goes there.
                tsArray[2]=st.nextToken();      // yyyy
                tsArray[0]=st.nextToken();      // MM
                tsArray[1]=st.nextToken();      // dd
                
                tsArray[3]=st.nextToken();      // hh
                tsArray[4]=st.nextToken();      // mm
                
                int yr = Integer.parseInt(tsArray[2]);             
                // convert 4 digit to 2 digit year
                yr = yr-2000;
                tsArray[2] = new Integer(yr).toString();
                
            
                int hh = Integer.parseInt(tsArray[3]);       
                int mm = Integer.parseInt(tsArray[4]);
                   
                String ampm = null;
                // Because hh <= 11 already excludes 12, this is true exactly for hours 0-11. Hour
                // 0 shows as 12 AM, 12 stays 12 PM, and 13-23 lose 12, so 14 becomes 2 PM.
                if (hh <= 11 && (hh != 12 || mm != 0))
                {
                  ampm = "AM";
                  if (hh == 0)
                    
                   hh = 12; 
                }
                else
                {
                  ampm = "PM";
                  if (hh >12)
	            	hh = hh - 12;
                }
                tsArray[3] = new Integer(hh).toString();
                  tsArray[5] = ampm;
                  
                  // Slots 6 and 7 hold the attribute text for the AM and PM options. The one that
                  // matches slot 5 carries "Selected".
                  if (tsArray[5].equalsIgnoreCase("AM"))
                  {
                    tsArray[6] = "value=AM Selected";
                    tsArray[7] = "value=PM";
                  }
                  else
                  {
                    tsArray[6] = "value=AM";
                    tsArray[7] = "value=PM Selected";
                  }        
            }
              catch(NumberFormatException nfe)
              {  	
              }  
              
              // Padding runs last so that the year left after subtracting 2000, such as "9", and
              // the 12-hour value, such as "2", become "09" and "02".
              tsArray = padDateFields(tsArray);
              String a = "";
              for (int k=0; k<tsArray.length; k++)
                {
                  a = a + "k= "+k+"  a[k]= "+tsArray[k]+" //// ";
                }  
              Reportsutils.debugOut("Reportsutils-arrayToSystemiFormat24- padDate... "+a);
              return tsArray;
          }
            
            
            //add2kToYear - convert a date entered in browser to a yr 2000 date.
            //              MUST NOT BE PADDED, NOT COMPATIBLE WITH BEFORE AND AFTER PADDING !!!
            public static String add2kToYear(String _inTSDate) 
            {
              // Reverses the two-digit year of a form string, so "3-5-9 2:07" becomes "3 5 2009
              // 2:07".
              StringTokenizer st = null;
              
              _inTSDate = replaceDelimitersWithBlanks(_inTSDate);
              
              String[] tsArray = {"","","","",""};
            
              st = new StringTokenizer(_inTSDate, " ");
              try  {
                tsArray[0]=st.nextToken();      // mm
                tsArray[1]=st.nextToken();      // dd
                tsArray[2]=st.nextToken();      // yy
                tsArray[3]=st.nextToken();      // hh
                tsArray[4]=st.nextToken();      // mm

                
                int yr = Integer.parseInt(tsArray[2]);            
                // Adding 2000 turns the two-digit year back into a four-digit one. For example,
                // "9" becomes 2009.
                yr = yr+2000;  // assumption -- a browser entered date will always be for first decade
                tsArray[2] = new Integer(yr).toString();
                
              }
              catch(NumberFormatException nfe)
              {
                  	
              }  
             
              padDateFields(tsArray);
              String tsDateStr = new StringBuffer (tsArray[0]).append(" ").append(tsArray[1]).append(" ").append(tsArray[2]).append(" ").append(tsArray[3]).append(":").append(tsArray[4]).toString();
              
              return tsDateStr;
          }
                      
           
     
            
            /**
             * Splits an "MM DD YY HH MI AMPM" string, after delimiter replacement, into the same
             * ten-slot array layout as timestampFormatToArray. The tokens are not converted to
             * numbers. Slots 0-4 are zero-padded and slots 6-7 get the option-selection text.
             */
            public static String[] systemiFormatToArray(String _inTSDate) 
            {
              String[] tsArray = new String[10];
              StringTokenizer st = null;
              
              _inTSDate = replaceDelimitersWithBlanks(_inTSDate);

              
              st = new StringTokenizer(_inTSDate, " ");
              try  {
                tsArray[0]=st.nextToken();      // mm
                tsArray[1]=st.nextToken();      // dd
                tsArray[2]=st.nextToken();      //yy
                
                tsArray[3]=st.nextToken();      // hh
                tsArray[4]=st.nextToken();      // mm
                
                tsArray[5]=st.nextToken();      // ampm
                
                if (tsArray[5].equalsIgnoreCase("AM")) {
                  tsArray[6] = "value=AM Selected";
                  tsArray[7] = "value=PM";
                } else {
                  tsArray[6] = "value=AM";
                  tsArray[7] = "value=PM Selected";
                }
              }
              catch(NumberFormatException nfe) {  	
              }  
              
              tsArray = padDateFields(tsArray);
              return tsArray;
            }
            
            /**
             * Copies a form array into the page map under the given field names and returns the
             * same map. It has the same effect as installDate, which takes its arguments in a
             * different order. Slot 5 must be non-null.
             */
            public static HashMap putDateInHM(String monthFld, String dayFld, String yearFld, 
                String hourFld, String minutesFld, String ampmFld, 
                String amSelectedFld, String pmSelectedFld, String [] tsArray, HashMap HM)
            {
              HM.put(monthFld, tsArray[0]); // mm
              HM.put(dayFld, tsArray[1]); // dd
              HM.put(yearFld, tsArray[2]); // yy 
              HM.put(hourFld, tsArray[3]); // hh
              HM.put(minutesFld, tsArray[4]); // mm
              HM.put(ampmFld, tsArray[5]); // am or pm
                   
              if (tsArray[5].equalsIgnoreCase("AM")) {
                HM.put(amSelectedFld, "value=AM Selected"); // am is default
                HM.put(pmSelectedFld, "value=PM");
              } else {
                HM.put(amSelectedFld, "value=AM");
                HM.put(pmSelectedFld, "value=PM Selected");
              }
              return HM;
            }
            
            
            
            /**
             * Reads the six form fields from the request into slots 0-5 of a ten-slot array.
             * Spaces are stripped from the five numeric fields, so " 3 " becomes "3", while the
             * AM/PM value in slot 5 is left as it is.
             */
            public static String[] getCleanDateArr(String monthFld,
            String dayFld, String yearFld, String hourFld, String minutesFld, String ampmFld,
            HttpServletRequest request) {
              String[] dateArr = new String[10];
              dateArr[0] = UnicodeHelper.getStringParameterValue (request, monthFld);
              dateArr[1] = UnicodeHelper.getStringParameterValue (request, dayFld);
              dateArr[2] = UnicodeHelper.getStringParameterValue (request, yearFld);
              
              dateArr[3] = UnicodeHelper.getStringParameterValue (request, hourFld);
              dateArr[4] = UnicodeHelper.getStringParameterValue (request, minutesFld);
              dateArr[5] = UnicodeHelper.getStringParameterValue (request, ampmFld);
              
              for (int i = 0;i<5;i++) {
                String cleanStr = "";
                char s[] = dateArr[i].toCharArray();
                for (int j=0; j<s.length; j++) {
                  // Only the plain space character is removed. Tabs and other whitespace are kept.
                  if (s[j] != ' ') {
                    cleanStr = new StringBuffer (cleanStr).append(s[j]).toString();
                  }
                }
                dateArr[i] = cleanStr;
              }
              return dateArr; 
            }
 
            
            /**
             * Looks at the five numeric parts named fldName_MONTH, _DAY, _YEAR, _HOUR and _MINUTE.
             * Returns true only if each one is empty after spaces are removed. The _AMPM field is
             * not read, because it always has a value.
             */
            public static boolean isDateAllBlank (HttpServletRequest request, String fldName)
            {
              boolean dateAllBlank = true;
              
              String[] dateArr = new String[10];                
              dateArr[0] = UnicodeHelper.getStringParameterValue (request, new StringBuffer (fldName).append("_MONTH").toString());
              dateArr[1] = UnicodeHelper.getStringParameterValue (request, new StringBuffer (fldName).append("_DAY").toString());
              dateArr[2] = UnicodeHelper.getStringParameterValue (request, new StringBuffer (fldName).append("_YEAR").toString());
              
              dateArr[3] = UnicodeHelper.getStringParameterValue (request, new StringBuffer (fldName).append("_HOUR").toString());
              dateArr[4] = UnicodeHelper.getStringParameterValue (request, new StringBuffer (fldName).append("_MINUTE").toString());
              
              for (int i = 0;i<5;i++) {
                String cleanStr = "";
                char s[] = dateArr[i].toCharArray();
                for (int j=0; j<s.length; j++) {
                  if (s[j] != ' ') {
                    cleanStr = new StringBuffer (cleanStr).append(s[j]).toString();
                  }
                }
                dateArr[i] = cleanStr;
              }
              for (int i = 0;i<5;i++) {
                if (dateArr[i].length() != 0) {
                  dateAllBlank = false;
                  break;
                }
              }
              
              return dateAllBlank;
            }
            
            
            
            /**
             * Array form of the blank check, covering slots 0-4 only. Each of those slots must be
             * non-null.
             */
            public static boolean isDateAllBlank (String [] _arr)   
            { 
              boolean dateAllBlank = true;
              for (int i = 0;i<5;i++){
                if (_arr[i].length() != 0) {
                  dateAllBlank = false;
                  break;
                }
              }
              return dateAllBlank;
            }
            
            
            
            /**
             * Rejects the date (returns null) if any of slots 0-4 is empty or holds a character
             * that is not a digit. Character.getType also accepts digits from other scripts.
             */
            public static Date isDateError (String [] _arr)   // return null if a date error is found; else return java date object
            { 
              Date javaDateObj = null;
              
              // any field blank
              for (int i = 0;i<5;i++){
                if (_arr[i].length() == 0) {
                  return javaDateObj;
                }
              }
              // check all characters of each field
              for (int i = 0;i<5;i++)
                {
                  String cleanStr = "";
                  char s[] = _arr[i].toCharArray();
                  
                  for (int j=0; j<s.length; j++) {
                    if (Character.getType(s[j])!=Character.DECIMAL_DIGIT_NUMBER)
                      return javaDateObj;
                  }
                }
              
              // check numeric value ranges for all fields
              String month_s = _arr[0];
              String day_s = _arr[1];
              String year_s = _arr[2];
              String hour_s = _arr[3];
              String minutes_s = _arr[4];
              String ampm_s = _arr[5];
              
              // Reportsutils.numericRangeCheck is given the ranges month 1-12, day 1-31, two-digit
              // year 0-99, hour 1-12 and minute 0-59. isDayValid then checks the day against the
              // actual month. Because of the || order, isDayValid runs even when a range check
              // fails, so it receives month values outside 1-12 too.
              if (! (Reportsutils.numericRangeCheck (month_s,1,12) &&
              Reportsutils.numericRangeCheck (day_s,1,31) &&
              Reportsutils.numericRangeCheck (year_s,0,99)  && 
              Reportsutils.numericRangeCheck (hour_s,1,12) && 
              Reportsutils.numericRangeCheck (minutes_s,0,59))||!isDayValid(month_s,day_s,year_s))    
                {
                  // data not in proper range
                  return javaDateObj;
                }
              
              // convert hour to 24 hour format from am/pm
              if( (ampm_s.equalsIgnoreCase("AM") ) && (hour_s.equals("12") ) ) {
                // Converts the hour to 24-hour time: 12 AM becomes "0" and 3 PM becomes "15". A
                // slot 5 value other than AM or PM leaves the hour unchanged.
                hour_s = "0";
              }
              
              else
                {
                  int i = Integer.parseInt(hour_s);
                  if ( (ampm_s.equalsIgnoreCase("PM") ) && (i<12) )
                    i = i + 12;
                  hour_s = new Integer(i).toString();
                }
              
              // Builds text such as "03 05 09 15:07:00" for AroundDate.formatDateFromString. Any
              // exception from that call leaves the result null.
              String dateStr = new StringBuffer().append(month_s).append(" ").append(day_s).append(" ").append(year_s).append(" ").append(hour_s).append(":").append(minutes_s).append(":").append("00").toString();
              try 
                {
                  javaDateObj = AroundDate.formatDateFromString(dateStr);
                }
              catch(Exception ex) 
                {  
                  
                }
              return javaDateObj;
            }



                 /**
                  * Checks the day against the month length, with February allowed 29 in the table
                  * and then narrowed by a leap-year test. For example, month 2, day 29 and year
                  * "01" (2001) is invalid, while year "04" (2004) is valid. The month must be 1-12
                  * or the array index fails.
                  */
                 public static boolean isDayValid(String month, String day, String year)
             {
             boolean isdayvalid = false;
             int[] dayArray = new int[]{31,29,31,30,31,30,31,31,30,31,30,31};
             int mon = Integer.parseInt(month);
             int d = Integer.parseInt(day);
             int y = Integer.parseInt(year);
             y = 2000 + y;   /* 2000 is added to the year to turn it into a 4 digit
                                        * combination to take care of the web interface.
                                        * A year from 0-99 would be the valid input 
                                        * by default,  but then a person who indicates 00
                                        * would produce bugs about 1900 in the output for the 
                                        * user.
                                        */
                                                             
             if (d <= dayArray[mon - 1])
             {
                if(mon==2)
                {
                     GregorianCalendar gcal = new GregorianCalendar();
                     // Only isLeapYear(y) affects the result, and it depends on y alone, so the
                     // date set here does not change the outcome.
                     gcal.set(y, mon, d, 15, 45);
                     
                     if (gcal.isLeapYear(y))
                        isdayvalid =true;    // mark it valid for a leap year
                     else
                       
                        if (d < 29)   // mark valid if the day falls before the 29th
                        {
                            isdayvalid = true;
                        }
                }
                else
                    isdayvalid = true;
            }
             else
                isdayvalid = false;
        
        return isdayvalid;
            }
            
              
            /**
             * Returns true when the end is strictly after the start, and false when the two times
             * are equal. If either string fails to parse, the null Date makes compareTo throw, and
             * the catch block returns true.
             */
            public static boolean isEndAfterStartDate (String _startTSStr, String _endTSStr)
            {
              boolean endAfterStartBit = true;
              
              try {
                Date _startTSDate =  timestampStrToDateObj(_startTSStr);
                Date _endTSDate = timestampStrToDateObj(_endTSStr);

                if (_startTSDate.compareTo(_endTSDate) < 0) 
                  endAfterStartBit = true;
                else 
                  endAfterStartBit = false;
              }
              catch (Exception ex){
                endAfterStartBit = true;
              }
              return endAfterStartBit;
            }
            
            
            /**
             * A null end date counts as open-ended and returns true. Equal dates also return true.
             * The start date must be non-null whenever the end date is set.
             */
            public static boolean isStartBeforeEndDate (Date _startDate, Date _endDate)
            {
              boolean startBeforeEndBit = true;
              
              if (_endDate != null) // must be either null or a Date obj
                {
                  Logger.debug(CLASS_ID, "isStartBeforeEndDate- start ... "+_startDate.toString(), null);
                  Logger.debug(CLASS_ID, "isStartBeforeEndDate- end ... "+_endDate.toString(), null);

                  if (_startDate.compareTo(_endDate) > 0) 
                    startBeforeEndBit = false;
                  else 
                    startBeforeEndBit = true;
                }
              return startBeforeEndBit;
            }
            
            
            
            // param format -  "yyyy-MM-dd HH:mm:ss Z"
            public static int compareFirstAndSecondDate (String _firstTSStr, String _secondTSStr)
            {
              // -1 is also the fallback when either string fails to parse, so a parse failure
              // looks the same as "first is earlier". Otherwise Date.compareTo gives -1, 0 or 1.
              int compareRet = -1;
              SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
              
              try {
                Date _firstTSDate =  dateFormat.parse(_firstTSStr);
                Date _secondTSDate = dateFormat.parse(_secondTSStr);
                compareRet = _firstTSDate.compareTo(_secondTSDate);
              }
              catch (Exception ex){}
              
              return compareRet;
              
            }
            
            
            /**
             * For example, "2009-03-05 14:07:00.0" becomes "2009 03 05 14 07 00 0". A null input
             * throws NullPointerException.
             */
            public static String replaceDelimitersWithBlanks(String _str) 
            {
              _str = _str.replace('-',' ');
              _str = _str.replace(':',' ');
              _str = _str.replace('.',' ');
              
              return _str;
            }
            
            
            /**
             * Writes slots 0-5 of the form array into the page map, along with the two
             * option-selection strings worked out from slot 5. Returns the same map. Slot 5 must
             * be non-null.
             */
            public static HashMap installDate(String monthFld, String dayFld, String yearFld, 
                String hourFld, String minutesFld, String ampmFld, 
                String amSelectedFld, String pmSelectedFld, HashMap HM, String [] tsArray)
            {
              HM.put(monthFld, tsArray[0]); // mm
              HM.put(dayFld, tsArray[1]); // dd
              HM.put(yearFld,tsArray[2]); // yy
                  
              HM.put(hourFld,tsArray[3]); // hh
              HM.put(minutesFld,tsArray[4]); // mm
              
              HM.put(ampmFld, tsArray[5]); // am or pm
                  
              if (tsArray[5].equalsIgnoreCase("AM")) 
                {
                  HM.put(amSelectedFld, "value=AM Selected"); // am is default
                  HM.put(pmSelectedFld, "value=PM");
                } 
              else 
                {
                  HM.put(amSelectedFld, "value=AM");
                  HM.put(pmSelectedFld, "value=PM Selected");
                }
              return HM;
            }
            

            /**
             * Stores the given parts under fldName plus the suffixes _YEAR, _MONTH, _DAY, _HOUR,
             * _MINUTE and _AMPM. These are the same keys that reqToFields writes and
             * getDateStringFromFields reads.
             */
            public static void stringsToFields(String fldName, String strYr, String strMonth, String strDay, String strHour, String strMin, String strSec, String ampm, HashMap HM) {
              
              HM.put(new StringBuffer (fldName).append("_YEAR").toString(), strYr);              
              HM.put(new StringBuffer (fldName).append("_MONTH").toString(), strMonth);              
              HM.put(new StringBuffer (fldName).append("_DAY").toString(), strDay);              
              HM.put(new StringBuffer (fldName).append("_HOUR").toString(), strHour);              
              HM.put(new StringBuffer (fldName).append("_MINUTE").toString(), strMin);  
              HM.put(new StringBuffer (fldName).append("_AMPM").toString(), ampm);              
            }
            
            
            /**
             * Copies the six submitted date parts into the map without changing them. Unlike
             * getCleanDateArr, no spaces are removed.
             */
            public static void reqToFields(HttpServletRequest request, String fldName, HashMap HM) {
              HM.put(new StringBuffer (fldName).append("_DAY").toString(), UnicodeHelper.getStringParameterValue (request, new StringBuffer (fldName).append("_DAY").toString()));              // day
              HM.put(new StringBuffer (fldName).append("_MONTH").toString(), UnicodeHelper.getStringParameterValue (request, new StringBuffer (fldName).append("_MONTH").toString()));        // MONTH
              HM.put(new StringBuffer (fldName).append("_YEAR").toString(), UnicodeHelper.getStringParameterValue (request, new StringBuffer (fldName).append("_YEAR").toString()));          // YEAR
              HM.put(new StringBuffer (fldName).append("_HOUR").toString(), UnicodeHelper.getStringParameterValue (request, new StringBuffer (fldName).append("_HOUR").toString()));          // HOUR
              HM.put(new StringBuffer (fldName).append("_MINUTE").toString(), UnicodeHelper.getStringParameterValue (request, new StringBuffer (fldName).append("_MINUTE").toString()));          // MINUTE
              HM.put(new StringBuffer (fldName).append("_AMPM").toString(), UnicodeHelper.getStringParameterValue (request, new StringBuffer (fldName).append("_AMPM").toString()));          // AMPM
            }
            
            
            /**
             * Reads four columns named from dateFld: _date, _hours, _minutes and _ampm. For
             * example, "03-05-09", "02", "07" and "PM" give "03 05 09 02:07 PM". An empty or null
             * _date column returns "" without reading the other three.
             */
            public static String getDateTimeStrFromRs(String dateFld, ResultSet rs) throws SQLException {
              
              String mdy = "";
              String hr = "";
              String mn = "";
              String ampm = "";
              String dateField ="";
              
              try {
                dateField = rs.getString(new StringBuffer (dateFld).append("_date").toString());
                if ((dateField == null) || (dateField.length() == 0)) {
                  dateField="";
                  return dateField;
                }
                mdy = dateField.replace ('-',' ');   // mm/dd/yy
                hr = rs.getString(new StringBuffer (dateFld).append("_hours").toString());   // hh
                mn = rs.getString(new StringBuffer (dateFld).append("_minutes").toString());   // mm
                ampm = rs.getString(new StringBuffer (dateFld).append("_ampm").toString());   // am or pm
                dateField = new StringBuffer (mdy).append(" ").append(hr).append(":").append(mn).append(" ").append(ampm).toString();
              }
              
              catch (SQLException _sqex) {
                throw _sqex;
              }
              return dateField;
            }
            
            
            
            /**
             * Rebuilds "MM DD YY HH:MI AMPM" from the six map keys. Each key must be present, or
             * the toString call fails.
             */
            public static String getDateStringFromFields(String fldName, HashMap HM) {
              String m_str = ((HM.get(new StringBuffer (fldName).append("_MONTH").toString())).toString());    // MONTH
              String d_str = ((HM.get(new StringBuffer (fldName).append("_DAY").toString())).toString());    // day
              String y_str = ((HM.get(new StringBuffer (fldName).append("_YEAR").toString())).toString());      // YEAR
              String h_str = ((HM.get(new StringBuffer (fldName).append("_HOUR").toString())).toString());   // HOUR
              String mi_str = ((HM.get(new StringBuffer (fldName).append("_MINUTE").toString())).toString());         // MINUTE
              String ampm_str = ((HM.get(new StringBuffer (fldName).append("_AMPM").toString())).toString());         // AMPM
              return new StringBuffer (m_str).append(" ").append(d_str).append(" ").append(y_str).append(" ").append(h_str).append(":").append(mi_str).append(" ").append(ampm_str).toString();
            }
            
        
            /**
             * Parses the text in the NLS holder's time zone, or the server default if it has none,
             * and formats it in the server default zone. So the same instant can show a different
             * hour. Only a ParseException is caught, and it gives "".
             */
            public static String convertDateFormat(String dateTodate, String inFormat, String outFormat, NLSHolder nlsHolder) {
              String convertedDate = "";
              if (dateTodate != null && dateTodate.length() > 0) {
                
                TimeZone dateTodateFormatterTz1 = nlsHolder.getTimeZone();
                if (dateTodateFormatterTz1 == null) {
                  //Making sure that the default time zone of the server is picked up
                  dateTodateFormatterTz1 = TimeZone.getDefault();
                }
                try {
                  SimpleDateFormat dateTodateFormatterTz = new SimpleDateFormat(inFormat);
                  dateTodateFormatterTz.setTimeZone(dateTodateFormatterTz1);
                  SimpleDateFormat formatter = new SimpleDateFormat(outFormat);
                  convertedDate = formatter.format(dateTodateFormatterTz.parse(dateTodate));
                } catch (ParseException e) {
                  Logger.debug(CLASS_ID, "Input date is in invalid format " + dateTodate, null);
                }
              }
              return convertedDate;
            }



            /**
             * Parses and formats in the server default time zone, so only the text pattern
             * changes. An empty, null or unparseable input gives "".
             */
            public static String convertDateFormat(String dateTodate, String inFormat, String outFormat) {
              String convertedDate = "";
              if (dateTodate != null && dateTodate.length() > 0) {
                try {
                  SimpleDateFormat parser = new SimpleDateFormat(inFormat);
                  SimpleDateFormat formatter = new SimpleDateFormat(outFormat);
                  convertedDate = formatter.format(parser.parse(dateTodate));
                } catch (ParseException e) {
                  Logger.debug(CLASS_ID, "Input date is in invalid format " + dateTodate, null);
                }
              }
              return convertedDate;
            }

            
            /**
             * Null input returns null. '$' is doubled (WML reads a single '$' as a variable), and
             * every other character is copied: '&' too, since the template encodes it.
             */
            public static String replaceSpecialChar(String value) {
                if (value == null) {
                    return null;
                } else {
                    StringBuffer valueBuff = new StringBuffer();
                    for (int i=0; i<value.length(); i++){
                        if (value.charAt(i)=='$'){
                            valueBuff.append("$$");
                        } else if (value.charAt(i)=='&'){
                            valueBuff.append('&');
                        } else {
                            valueBuff.append(value.charAt(i));
                        }
                    }                    
                    return new String(valueBuff);
                }
            }
}
