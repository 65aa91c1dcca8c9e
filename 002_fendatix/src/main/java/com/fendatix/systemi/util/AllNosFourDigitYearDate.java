/*
 * Converts between java.util.Date values and separate day, month, year, hour, minute, second and
 * AM/PM strings for HTML forms. It also renders those fields as HTML tables of text inputs with a
 * calendar link. Parsing methods read request parameters and check each part. Each then returns a
 * Date parsed with the "yyyy MM dd HH:mm:ss" pattern, or puts an error under "ERRORMSG" in the
 * output map and returns null. Formatting methods read a Date in the instance time zone, zero-pad
 * the parts and put them into the same map under keys the caller gives. The locale and time zone
 * set by a constructor decide the field order, the labels and the zone used by each Calendar and
 * parser.
 */
package com.fendatix.systemi.util;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

/**
 * Each instance keeps its own locale, time zone, label colour and icon, and every parse and render
 * call on it uses them.
 */
public class AllNosFourDigitYearDate extends DateConverterImpl {

	/**
	 * File name of the calendar image that generateHtmlCode joins to imgRoot; setCalendarIcon
	 * replaces it, while generateDateOnlyHtmlCode takes its icon as a parameter instead.
	 */
	protected  String calendarIcon = "calendar.gif";
	/**
	 * Colour written into every label font tag that generateHtmlCode emits.
	 */
	protected  String labelColor = "#000000";
	/**
	 * Both constructors overwrite this default with the IMGROOT property, so the literal holds
	 * only until construction ends.
	 */
	protected String imgRoot = "/si_image";


	/**
	 * Parse pattern shared by all three parsing methods; they join the request parts with single
	 * spaces and colons to fit it.
	 */
	static final String format = "yyyy MM dd HH:mm:ss";
	/**
	 * Decides the field order and labels in generateHtmlCode and is passed to each
	 * SimpleDateFormat.
	 */
	Locale locale;
	/**
	 * When null, Calendar.getInstance() uses the JVM default zone; every method branches on this.
	 */
	protected TimeZone timeZone;
	/**
	 * Takes the locale and time zone from the SystemThread instance, so the converter follows the
	 * settings in effect when it is built.
	 */
	public AllNosFourDigitYearDate() {
		imgRoot=Controller.getProperties().getProperty("IMGROOT");
		locale = SystemThread.getInstance().getLocale();
    timeZone = SystemThread.getInstance().getTimeZone();
	}

	/**
	 * Takes the locale as a string and the zone directly; a null aTimeZone makes later calls use
	 * the default zone.
	 */
	public AllNosFourDigitYearDate(String locale1String, TimeZone aTimeZone) {
		this.locale=AroundString.localeFromString(locale1String);
		imgRoot=Controller.getProperties().getProperty("IMGROOT");
		this.timeZone = aTimeZone;
	}

	/**
	 * Ignores both arguments; no custom data is kept.
	 */
	public void setCustomData(String key, Object value){
	     //Do Nothing
	}

	public void setCalendarIcon(String calendarIcon){
		this.calendarIcon = calendarIcon;
	}

	public void setLabelColor(String labelColor){
		this.labelColor = labelColor;
	}
  /**
   * Builds a date from the day, month and year request parameters, using the current time of day.
   * On invalid input an error message is put under "ERRORMSG" and null is returned.
  **/
  public Date fieldsToDate(String dayParamName,String monthParamName,String yearParamName,
      HttpServletRequest idata,HashMap omap){

    // The year parameter must be present, since its length is read before any other test.
    String daystr;
    String monthstr;
    String yearstr;
    // Any exception raised while reading parameters is stored itself, not its message, under
    // "ERRORMSG", and null is returned.
    try{
      daystr = idata.getParameter(dayParamName);
      monthstr = idata.getParameter(monthParamName);
      yearstr = idata.getParameter(yearParamName);
    }
    catch(Exception e){
      omap.put("ERRORMSG",e);
      return null;
    }

   	  // The year needs at least four characters and a value of at least 1900 before month and day
   	  // are looked at; failing either leads to the final else branch.
   	  if ((yearstr.length() >=  4) && ((AroundDate.getInteger(yearstr)) >= 1900)){
 		 // Months outside 1 to 12 are rejected before the day test.
 		 if (((AroundDate.getInteger(monthstr))<1)  || ((AroundDate.getInteger(monthstr))>12 ))
 		 {
			 omap.put("ERRORMSG","Year does not have 4 digits!");
			 return null;
		}
		// check returns true for an invalid day, so true here means rejection; for example day 31
		// with month 4 fails because that month allows 30.
		if (check(AroundDate.getInteger(daystr),AroundDate.getInteger(monthstr),AroundDate.getInteger(yearstr)))
		{
			omap.put("ERRORMSG","Year does not have 4 digits!");
			return null;
		}

      Calendar cal;
      // Only the time of day comes from this Calendar: the current hour, minute and second in the
      // instance time zone.
      if(timeZone == null){
        cal = Calendar.getInstance();
      }
      else {
        cal =  Calendar.getInstance(timeZone);
      }
      SimpleDateFormat s = new SimpleDateFormat(format,locale);
      // Giving the parser the Calendar's zone makes the entered date and the current clock time be
      // read in the same zone.
      s.setTimeZone(cal.getTimeZone());
      // parse with a ParsePosition returns null instead of throwing when the text does not match,
      // so a malformed part can yield null with no ERRORMSG entry.
      ParsePosition pos = new ParsePosition(0);
      // Month "3" and day "7" at 9:05:07 give the year, then " 3 7 9:5:7"; single digits parse
      // because the numeric fields are separated.
      return s.parse(yearstr+" "+monthstr+" "+daystr+" "+cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND),pos);
      }

      else{
       // Reached when the year is shorter than four characters or below 1900.
       omap.put("ERRORMSG","Year does not have 4 digits!");
       return null;
       }
  }


  /**
   * Checks year, month and day as fieldsToDate does, then takes hour, minute and second from the
   * request on a 24-hour clock instead of using the current time.
   */
  public Date fieldsToTimestamp(String dayParamName,String monthParamName,
                                String yearParamName,String hrParamName,
                                String miParamName,String secParamName,
                                HttpServletRequest idata,HashMap omap){

    String daystr;
    String monthstr;
    String yearstr;
    String hrstr;
    String instr;
    String secstr;
    try{
      daystr = idata.getParameter(dayParamName);
      monthstr = idata.getParameter(monthParamName);
      yearstr = idata.getParameter(yearParamName);
      hrstr = idata.getParameter(hrParamName);
      instr = idata.getParameter(miParamName);
      secstr = idata.getParameter(secParamName);
    }catch(Exception e){
      // As in fieldsToDate, the exception object itself becomes the error value.
      omap.put("ERRORMSG",e);
      return null;
    }

	if ((yearstr.length() >=  4) && ((AroundDate.getInteger(yearstr)) >= 1900)){
		 if (((AroundDate.getInteger(monthstr))<1)  || ((AroundDate.getInteger(monthstr))>12 ))
		 {
			 omap.put("ERRORMSG","Year does not have 4 digits!");
			 return null;
		}
		if (check(AroundDate.getInteger(daystr),AroundDate.getInteger(monthstr),AroundDate.getInteger(yearstr)))
		{
			omap.put("ERRORMSG","Year does not have 4 digits!");
			return null;
		}


      // A missing seconds parameter defaults to "00", so forms without a seconds input still
      // parse; hour and minute get no default.
      if(secstr == null){
        secstr = "00";
      }

      // Seconds are checked before hour and minute, so with several bad parts only this message is
      // stored.
      if((AroundDate.getInteger(secstr))< 0||(AroundDate.getInteger(secstr)>59)){
          // These range errors go under the key "ERRORMSG", the same as the other errors.
          omap.put("ERRORMSG","Second can only range from 0-59");
          return null;
      }

      // The hour is read on a 24-hour clock, 0 to 23, and goes to the HH pattern unchanged. For
      // example, 3 parses as 03:00 and 15 as 15:00.
      if((AroundDate.getInteger(hrstr))>= 0  && (AroundDate.getInteger(hrstr))<= 23){
         //all is ok
      }
      else{
          omap.put("ERRORMSG","Hour can only have a value from 0-23");
          return null;
      }


      // Minutes must be 0 to 59, written as less than 60.
      if((AroundDate.getInteger(instr))>= 0 && (AroundDate.getInteger(instr))< 60){
         //all is ok
      }
      else{
          omap.put("ERRORMSG","Hour can only have a value from 0-23");
          return null;
      }

      Logger.debug("DateFactory","In here"+daystr+":"+monthstr+":"+yearstr+"at"+hrstr+":"+instr+":"+secstr,null);
      Calendar cal;

      if(timeZone == null){
        cal = Calendar.getInstance();
      }
      else{
        cal =  Calendar.getInstance(timeZone);
       }

      SimpleDateFormat s = new SimpleDateFormat(format,locale);
      ParsePosition pos = new ParsePosition(0);
      // Hour "15", minute "30" and defaulted seconds give the time part "15:30:00"; a null from
      // parse is returned as it is.
      java.util.Date ret = s.parse(yearstr+" "+monthstr+" "+daystr+" "+hrstr+":"+instr+":"+secstr,pos);
      Logger.debug("DateFactory","In here,Date = "+ret,null);
      return ret;
     }
     else{
       omap.put("ERRORMSG","Year does not have 4 digits!");
       return null;
       }
  }


 /**
  * Twelve-hour variant: each failed check stores its own message under "ERRORMSG" and returns
  * null, and the hour is then turned into 24-hour form using the AM/PM parameter.
  */
 public Date fieldsToTimestamp(String dayParamName,String monthParamName,
                                String yearParamName,String hrParamName,
                                String miParamName,String secParamName, String ampmParamName,
                                HttpServletRequest idata,HashMap omap){

    String daystr;
    String monthstr;
    String yearstr;
    String hrstr;
    String instr;
    String secstr;
    String ampmstr;
    try{
      daystr = idata.getParameter(dayParamName);
      monthstr = idata.getParameter(monthParamName);
      yearstr = idata.getParameter(yearParamName);
      hrstr = idata.getParameter(hrParamName);
      instr = idata.getParameter(miParamName);
      secstr = idata.getParameter(secParamName);
      ampmstr = idata.getParameter(ampmParamName);
    }catch(Exception e){
      omap.put("ERRORMSG",e);
      return null;
    }

     // Here the length and the 1900 floor are tested apart, so each failure gets its own message.
     if((yearstr.length()) <  4){
          omap.put("ERRORMSG","Year does not have 4 digits!");
          return null;
     }

      if((AroundDate.getInteger(yearstr))< 1900){
          omap.put("ERRORMSG","Year must be greater than 1900!");
          return null;
      }

      if((((AroundDate.getInteger(monthstr))< 1))  || ((AroundDate.getInteger(monthstr))> 12 ))
      {
        omap.put("ERRORMSG","Month can only range between 1 and 12!");
          return null;
      }


		if (check(AroundDate.getInteger(daystr),AroundDate.getInteger(monthstr),AroundDate.getInteger(yearstr)))
		{
			omap.put("ERRORMSG","Wrong day for this month of the year" );
			return null;
	}

      // As in the 24-hour variant, a missing seconds value becomes "00" before the range test.
      if(secstr == null){
        secstr = "00";
      }


      // Minutes are tested before seconds and hour, so only the first failure's message reaches
      // omap.
      if((AroundDate.getInteger(instr))< 0||(AroundDate.getInteger(instr)>59)){
          omap.put("ERRORMSG","Minutes can only range from 0-59");
          return null;
      }


      if((AroundDate.getInteger(secstr))< 0||(AroundDate.getInteger(secstr)>59)){
          omap.put("ERRORMSG","Second can only range from 0-59");
          return null;
      }

      // Only 1 to 12 pass, the range of a 12-hour clock.
      if((AroundDate.getInteger(hrstr))>= 1  && (AroundDate.getInteger(hrstr))<= 12){
         //all is ok
      }
      else{
          omap.put("ERRORMSG","Hour can only have a value from 1-12");
          return null;
      }

      // ampmstr is dereferenced here, so the AM/PM parameter must be present.
      if (ampmstr.equals("AM") && (AroundDate.getInteger(hrstr))>12){
        omap.put("ERRORMSG","Please check " + hrParamName);
        return null;
      }
      if (ampmstr.equals("PM") && (AroundDate.getInteger(hrstr))==0){
        omap.put("ERRORMSG","Please check " + hrParamName);
        return null;
      }

      // convert the 12-hour value to 24-hour form
      if (ampmstr.equals("PM") && (AroundDate.getInteger(hrstr))<12)
        hrstr = ""+(12 + (AroundDate.getInteger(hrstr)));
      // With the PM step above: PM adds 12 to hours 1 to 11 (3 PM becomes "15", 12 PM stays "12"),
      // and 12 AM becomes "0"; the marker must be exactly "AM" or "PM", and any other value leaves
      // the hour unchanged.
      if (ampmstr.equals("AM") && (AroundDate.getInteger(hrstr))==12)
        hrstr = "0";


      Logger.debug("DateFactory","DATETHINGY"+daystr+":"+monthstr+":"+yearstr+"at"+hrstr+":"+instr+":"+secstr,null);
      Calendar cal;

      if(timeZone == null){
        cal = Calendar.getInstance();
      }
      else{
        cal =  Calendar.getInstance(timeZone);
      }

      SimpleDateFormat s = new SimpleDateFormat(format,locale);
      s.setTimeZone(cal.getTimeZone());
      ParsePosition pos = new ParsePosition(0);
      // For example "3", "45", "10" with "PM" parse as 15:45:10 in the instance zone.
      return s.parse(yearstr+" "+monthstr+" "+daystr+" "+hrstr+":"+instr+":"+secstr,pos);
  }

  public Date htmlToDate(String dayParamName,String monthParamName, HttpServletRequest idata,HashMap omap) {
    return null;
   }

  /**
   * Writes the zero-padded day and month and the year of idate, read in the instance time zone,
   * into omap under the three given keys; idate must not be null.
   */
  public void dateToFields(Date idate,String dayParamName,
                                        String monthParamName,
                                        String yearParamName,
                                        HashMap omap){

     Calendar cal;

     if(timeZone == null){
       cal = Calendar.getInstance();
     }
     else {

       cal =  Calendar.getInstance(timeZone);
     }

     cal.setTime(idate);

     String daystr =  ""+cal.get(cal.DATE);
     if (daystr.length()==1)daystr = "0"+daystr;
     // Calendar.MONTH counts from 0, so 1 is added; MONTH 0 becomes "01".
     String monthstr = ""+(cal.get(cal.MONTH)+1);
     if (monthstr.length()==1)monthstr = "0"+monthstr;
     // Only a one-digit year is padded; four-digit years pass unchanged.
     String yearstr = ""+cal.get(cal.YEAR);
     if (yearstr.length()==1)yearstr = "0"+yearstr;
     omap.put(dayParamName,daystr);
     omap.put(monthParamName,monthstr);
     omap.put(yearParamName,yearstr);
  }

  /**
   * Like dateToFields, plus a 12-hour hour, minutes, seconds and an AM/PM marker.
   */
  public void timestampToFields(Date idate,String dayParamName,
                                String monthParamName,
                                String yearParamName,
                                String hrParamName,
                                String miParamName,
                                String secParamName,
                                String ampmParamName,
                                HashMap omap){


    Calendar cal;

    if(timeZone == null){
      cal = Calendar.getInstance();
    }
    else {
      cal =  Calendar.getInstance(timeZone);
    }

    cal.setTime(idate);

    String daystr =  ""+cal.get(cal.DATE);

    if (daystr.length()==1)daystr = "0"+daystr;

    String monthstr = ""+(cal.get(cal.MONTH)+1);

    if (monthstr.length()==1) monthstr = "0"+monthstr;

	   String yearstr = ""+cal.get(cal.YEAR);
    if (yearstr.length()==1) yearstr = "0"+yearstr;

    String minstr = "" + (cal.get(cal.MINUTE));
    if (minstr.length()==1) minstr = "0"+minstr;

    String secstr = "" + (cal.get(cal.SECOND));
    if (secstr.length()==1) secstr = "0"+secstr;

    omap.put(dayParamName,daystr);
    omap.put(monthParamName,monthstr);
    omap.put(yearParamName,yearstr);

    int hrint = cal.get(cal.HOUR_OF_DAY);

    // HOUR_OF_DAY 0 becomes 12 and 13 to 23 become 1 to 11; for example 0 gives "12", 13 gives
    // "01" and 12 stays "12".
    if (hrint == 0)  hrint = 12;
    if (hrint > 12)  hrint = hrint - 12;

    String hrstr = ""+hrint;
    if (hrstr.length()==1)hrstr = "0"+hrstr;

    String hrs =  hrstr;
    omap.put(hrParamName,hrs);

    String minutes =  minstr;
    omap.put(miParamName,minutes);

    String seconds =  secstr;
    omap.put(secParamName,seconds);

    // AM_PM is Calendar.AM before noon and Calendar.PM from noon, so noon's 12 goes with PM and
    // midnight's 12 with AM.
    int ampmint =  cal.get(cal.AM_PM);

    // The stored value is option-tag text of the same shape generateHtmlCode writes for the
    // preselected AM/PM choice.
    if (ampmint==Calendar.AM)  omap.put(ampmParamName,"value=AM Selected");
    else            omap.put(ampmParamName,"value=PM Selected");


  }


  /**
   * Renders the date-time picker for r_date and stores the HTML under paramname; a null r_date
   * gives empty inputs with PM preselected, since an empty AM/PM value is not "AM".
   */
  public void dateToHtml(Date r_date,String paramname,String prefixname, HashMap omap){
  String ans = "";
  String fontColor = "";
  int hrsInt = 0;

   Calendar cal;

   if(timeZone == null){
         cal = Calendar.getInstance();
     }
     else {
        cal =  Calendar.getInstance(timeZone);
     }
     // Without a date the Calendar holds the current time, but those values go unused because
     // empty strings are passed below.
     if (r_date!=null) cal.setTime(r_date);
     String ampm = "";

     // An AM_PM value of 0 is Calendar.AM.
     if(cal.get(cal.AM_PM)==0)  ampm = "AM";
     else                       ampm = "PM";

      String daystr =  ""+cal.get(cal.DATE);
      if (daystr.length()==1)  daystr = "0"+daystr;

     String monthstr = ""+(cal.get(cal.MONTH)+1);
     if (monthstr.length()==1) monthstr = "0"+monthstr;

           String yearstr = ""+cal.get(cal.YEAR);
     if (yearstr.length()==1) yearstr = "0"+yearstr;
     hrsInt = cal.get(cal.HOUR_OF_DAY);

     // The same 12-hour mapping as timestampToFields: 0 shows as 12 and 13 to 23 as 1 to 11.
     if (hrsInt==0)  hrsInt = 12;
     if (hrsInt>12)  hrsInt = hrsInt - 12;

     String hrstr = "" + hrsInt;
     if (hrstr.length()==1)hrstr = "0"+hrstr;

    String minstr = "" + (cal.get(cal.MINUTE));
    if (minstr.length()==1) minstr = "0"+minstr;

    // Seconds are not passed, since the rendered picker has no seconds input.
    if (r_date!=null)   ans = generateHtmlCode(prefixname,"MONTH",monthstr,"DAY",daystr,"YEAR",yearstr,hrstr,minstr,ampm);
    else                ans = generateHtmlCode(prefixname,"MONTH","","DAY","","YEAR","","","","");

    omap.put(paramname,ans);
  }

  /**
   * Rebuilds the picker from omap values under prefix plus "_AMPM", "_DAY", "_MONTH", "_YEAR",
   * "_HOUR" and "_MINUTE", the names generateHtmlCode gives its inputs, so submitted values can be
   * shown again.
   */
  public void dateToHtml(String paramname,String prefixname, HashMap omap){
    String ans = "";
    String ampm = "";


    // The "_AMPM" entry must exist as a String; any value but "AM" selects PM.
    if (((String) omap.get(prefixname+"_AMPM")).equals("AM"))  ampm = "AM";
    else                       ampm = "PM";

     String daystr = (String) omap.get(prefixname+"_DAY");
     String monthstr = (String) omap.get(prefixname+"_MONTH");
     String yearstr = (String) omap.get(prefixname+"_YEAR");
     String hrstr = (String) omap.get(prefixname+"_HOUR");

     // Field order by locale is decided inside generateHtmlCode.
     if(locale.equals(Locale.ENGLISH)){
      ans = generateHtmlCode(prefixname,"MONTH",monthstr,"DAY",daystr,"YEAR",yearstr,hrstr,(String) omap.get(prefixname+"_MINUTE"),ampm);
      }
     else {
       ans = generateHtmlCode(prefixname,"MONTH",monthstr,"DAY",daystr,"YEAR",yearstr,hrstr,(String) omap.get(prefixname+"_MINUTE"),ampm);
     }
      omap.put(paramname,ans);
  }



  /**
   * Reads prefix plus "day", "month" and "year" with no separator, the input names
   * generateDateOnlyHtmlCode writes; a missing entry becomes an empty string.
   */
  public void dateOnlyToHtml(String paramname,String prefixname, HashMap omap,String icon){
    String ans = "";
    String daystr = "";
    String monthstr = "";
    String yearstr = "";

    if ((String) omap.get(prefixname+"day")!=null)
        daystr = (String) omap.get(prefixname+"day");

    if ((String) omap.get(prefixname+"month")!=null)
        monthstr = (String) omap.get(prefixname+"month");

    if ((String) omap.get(prefixname+"year")!=null)
       yearstr = (String) omap.get(prefixname+"year");

    // icon is passed on as calIcon, so the calendarIcon field plays no part in this block.
    ans = generateDateOnlyHtmlCode(prefixname,"month",monthstr,"day",daystr,"year",yearstr,icon);

    omap.put(paramname,ans);
  }

  /**
   * Date.toString formats in the JVM default zone and ignores this instance's locale and time
   * zone; ldate must not be null.
   */
  public String dateToString(Date ldate){
    return ldate.toString();
  }


   /**
    * Returns true when the day is not valid for the given month and year.
    */
   public boolean check(int dateVal,int monthVal,int yearVal) {
      // A day below 1 is invalid in every month.
      if(dateVal <1) {
         return true;
      }
      switch(monthVal){
         case 1: return(dateVal > 31)?true:false;
         // Leap rule: 2000 is leap because it divides by 400, while 1900 divides by 100 but not
         // 400, so its February allows 28 days, not 29.
         case 2: if(yearVal%4==0 && (yearVal%100!=0 || yearVal%400==0)) {
                    return (dateVal > 29)?true:false;
                 }
                 else {
                    return (dateVal > 28)?true:false;
                 }
         case 3: return(dateVal > 31)?true:false;
         case 4: return(dateVal > 30)?true:false;
         case 5: return(dateVal > 31)?true:false;
         case 6: return(dateVal > 30)?true:false;
         case 7: return(dateVal > 31)?true:false;
         case 8: return(dateVal > 31)?true:false;
         case 9: return(dateVal > 30)?true:false;
         case 10: return(dateVal > 31)?true:false;
         case 11: return(dateVal > 30)?true:false;
         case 12: return(dateVal > 31)?true:false;
         // A month outside 1 to 12 also counts as invalid.
         default: return true;
      }
   }




  /**
   * Builds a one-row table holding a calendar link, month, day and year inputs in locale order,
   * then hour, minute and an AM/PM select; inputs are named prefix + "_" + the field name, except
   * hour and minute, which are fixed names.
   */
  public String generateHtmlCode(String prefix,
                                   String monthField,
                                   String monthVal,
                                   String dateField,
                                   String dateVal,
                                   String yearField,
                                   String yearVal,
                                   String hrVal,
                                   String minVal,
                                   String ampmVal){
      StringBuffer retValue = new StringBuffer();

      // labelColor is read once here, so a later setLabelColor call affects only later renderings.
      String fontstring = new StringBuffer().append("<font face=\"Verdana, Arial, Helvetica, sans-serif\" size=\"0.5pt\" color=\"").append(labelColor).append("\">").toString();
      String fontendstring = "</font>";
      retValue.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
 	 retValue.append("<tr><td colspan=\"12\"><img src=\"" + imgRoot + "/clear_spacer.gif\" width=\"10\" height=\"1\"></td>");
      retValue.append("<tr>");
      retValue.append("<td valign=\"middle\">");
      retValue.append(fontstring);
      retValue.append("&nbsp;");
      retValue.append(fontendstring);
      retValue.append("<br>");
      // Passes the form paths of the year, month and day inputs, in that order, plus imgRoot to
      // the page's JavaScript calender function; the paths must match the input names written
      // below.
      retValue.append("<A href=\"javascript:calender('document.forms[0].").append(prefix).append("_").append(yearField).append("','document.forms[0].").append(prefix).append("_").append(monthField).append("','document.forms[0].").append(prefix).append("_").append(dateField).append("','").append(imgRoot).append("');\">");
      retValue.append("<img src=").append(imgRoot).append("/").append(calendarIcon).append(" border=\"0\" alt=\"Calendar\">");
      retValue.append("</a>");
      retValue.append("</td>");
      retValue.append("<td valign=\"middle\">&nbsp;&nbsp;</td>");
      // Only country "US" puts the month before the day; every other locale shows the day first.
      if(locale.getCountry().equals("US")){
     // display monthfield,daythen yearfield  :MM/DD/YYYY
     	 retValue.append("<td valign=\"middle\" >");
      	retValue.append(fontstring).append("mo.").append(fontendstring);
      	retValue.append("<br><input tabindex=\"1\"  type=\"text\" class=\"input_data\" name=\"").append(prefix).append("_").append(monthField).append("\" size=\"2\" maxlength=\"2\" value=\"").append(AroundDate.getDoubleFigure(monthVal)).append("\"></td>\n");

      	 retValue.append("<td valign=\"middle\" >");
      	 retValue.append(fontstring);
      	 retValue.append("&nbsp; ");
      	 retValue.append("<br>");
      	 retValue.append("&nbsp;/&nbsp;");
      	 retValue.append(fontendstring);
      	 retValue.append("</td>");
      	retValue.append("<td valign=\"middle\" >");
      	 retValue.append(fontstring).append("day").append(fontendstring);
      	 retValue.append("<br><input tabindex=\"1\" type=\"text\" class=\"input_data\" name=\"").append(prefix).append("_").append(dateField).append("\" size=\"2\" maxlength=\"2\" value=\"").append(AroundDate.getDoubleFigure(dateVal)).append("\"></td>\n");
      	retValue.append("<td valign=\"middle\" >");
      	retValue.append(fontstring);
      	retValue.append("&nbsp; ");
      	retValue.append("<br>");
      	retValue.append("&nbsp;/&nbsp;");
         retValue.append(fontendstring);
         retValue.append("</td>");
     }
     else {
       String language = locale.getLanguage();

    	 retValue.append("<td valign=\"middle\" >");
     	// Language "ru" gets the one-letter labels "D" and "M"; others get "day" and "mo.".
     	retValue.append(fontstring).append(("ru".equals(language))?"D":"day").append(fontendstring);
     	retValue.append("<br><input tabindex=\"1\" type=\"text\" class=\"input_data\" name=\"").append(prefix).append("_").append(dateField).append("\" size=\"2\" maxlength=\"2\" value=\"").append(AroundDate.getDoubleFigure(dateVal)).append("\"></td>\n");
    	 	retValue.append("<td valign=\"middle\" >");
     	 retValue.append(fontstring);
     	 retValue.append("&nbsp; ");
     	 retValue.append("<br>");
     	 retValue.append("&nbsp;/&nbsp;");
     	 retValue.append(fontendstring);
     	 retValue.append("</td>");

    	 	retValue.append("<td valign=\"middle\" >");
     	 retValue.append(fontstring).append(("ru".equals(language))?"M":"mo.").append(fontendstring);
     	 retValue.append("<br><input tabindex=\"1\"  type=\"text\" class=\"input_data\" name=\"").append(prefix).append("_").append(monthField).append("\" size=\"2\" maxlength=\"2\" value=\"").append(AroundDate.getDoubleFigure(monthVal)).append("\"></td>\n");

     	retValue.append("<td valign=\"middle\" >");
     	retValue.append(fontstring);
     	retValue.append("&nbsp; ");
     	retValue.append("<br>");
     	retValue.append("&nbsp;/&nbsp;");
        retValue.append(fontendstring);
        retValue.append("</td>");
     }
      retValue.append("<td valign=\"middle\" >");
      retValue.append(fontstring).append("year").append(fontendstring);
      // The year input takes four characters, which fits the four-character minimum the parsers
      // demand.
      retValue.append("<br><input tabindex=\"1\" type=\"text\" class=\"input_data\" name=\"").append(prefix).append("_").append(yearField).append("\" size=\"4\" maxlength=\"4\" value=\"").append(AroundDate.getDoubleFigure(yearVal)).append("\"></td>\n");
      retValue.append("<td valign=\"middle\">&nbsp;&nbsp;&nbsp;&nbsp;</td>");
      retValue.append("<td valign=\"middle\" >");
      retValue.append(fontstring).append("hrs.").append(fontendstring);
      // Hour and minute names ignore the field-name parameters, which is why dateToHtml reads
      // "_HOUR" and "_MINUTE" directly.
      retValue.append("<br><input tabindex=\"1\" type=\"text\" class=\"input_data\" name=\"").append(prefix).append("_HOUR\"").append(" size=\"2\" maxlength=\"2\" value=\"").append(AroundDate.getDoubleFigure(hrVal)).append("\"></td>");


       retValue.append("<td valign=\"middle\" >");
       retValue.append(fontstring);
       retValue.append("&nbsp;");
       retValue.append(fontendstring);
       retValue.append("<br>&nbsp;:&nbsp;");
       retValue.append("</td>");

      retValue.append("<td valign=\"bottom\" >");
      retValue.append(fontstring).append("mins.").append(fontendstring);
      retValue.append("<br><input tabindex=\"1\" type=\"text\" class=\"input_data\" name=\"").append(prefix).append("_MINUTE\"").append(" size=\"2\" maxlength=\"2\" value=\"").append(AroundDate.getDoubleFigure(minVal)).append("\"></td>");

	 retValue.append("<td valign=\"middle\" >&nbsp;&nbsp;</td>\n");

      retValue.append("<td valign=\"middle\">");
      retValue.append(fontstring);
      retValue.append("&nbsp;");
      retValue.append(fontendstring);
      retValue.append("<br><select tabindex=\"1\" name=\"").append(prefix).append("_").append("AMPM\" class=\"input_data\">\n");
      // Exactly "AM" preselects AM; anything else, an empty string included, preselects PM.
      if(ampmVal.equals("AM")){
        retValue.append("<option value=AM Selected>AM</option>\n");
        retValue.append("<option value=PM>PM</option>\n");
     }
     else{
        retValue.append("<option value=AM>AM</option>\n");
        retValue.append("<option value=PM Selected>PM</option>\n");
     }
     retValue.append("</select>");
     retValue.append("</td></tr>");
     retValue.append("</tr>");
     retValue.append("</table>");
     return retValue.toString();
  }

   /**
    * Date-only variant with no time inputs: names are prefix joined directly to the field names,
    * with no underscore, and the order is always month, day, year whatever the locale.
    */
   public String generateDateOnlyHtmlCode(String prefix,String monthField,String monthVal,String dateField,String dateVal,String yearField,String yearVal,String calIcon){
      StringBuffer retValue = new StringBuffer();
      // White labels are used for this date-only block only; the previous labelColor is
      // restored right after.
      String previousLabelColor = labelColor;
      setLabelColor("#FFFFFF");
      String fontstring = new StringBuffer().append("<font face=\"Verdana, Arial, Helvetica, sans-serif\" size=\"1pt\" color=\"").append(labelColor).append("\">").toString();
      setLabelColor(previousLabelColor);
      String fontendstring = "</font>";
      retValue.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
	  retValue.append("<tr><td colspan=\"12\"><img src=\"" + imgRoot + "/clear_spacer.gif\" width=\"10\" height=\"3\"></td>");
      retValue.append("<tr>");
      retValue.append("<td valign=\"middle\">");
      retValue.append(fontstring);
      retValue.append("&nbsp;");
      retValue.append(fontendstring);
      retValue.append("<br>");
      // Same calender call as in generateHtmlCode, but with the unseparated input names.
      retValue.append("<A href=\"javascript:calender('document.forms[0].").append(prefix).append(yearField).append("','document.forms[0].").append(prefix).append(monthField).append("','document.forms[0].").append(prefix).append(dateField).append("','").append(imgRoot).append("');\">");
      retValue.append("<img src=").append(imgRoot).append("/").append(calIcon).append(" border=\"0\" alt=\"Calendar\">");
      retValue.append("</a>");
      retValue.append("</td>");
      retValue.append("<td valign=\"middle\">&nbsp;&nbsp;</td>");
      retValue.append("<td valign=\"middle\">");
      retValue.append(fontstring).append("&nbsp;<b>mo.</b>").append(fontendstring);
      retValue.append("<br><input tabindex=\"1\" type=\"text\" name=\"").append(prefix).append(monthField).append("\" size=\"2\" maxlength=\"2\" value=\"").append(AroundDate.getDoubleFigure(monthVal)).append("\"></td>\n");
      retValue.append("<td valign=\"middle\">");
      retValue.append(fontstring);
      retValue.append("&nbsp;");
      retValue.append("<br>");
      retValue.append("&nbsp;<b>/</b>&nbsp;");
      retValue.append(fontendstring);
      retValue.append("</td>");
      retValue.append("<td valign=\"middle\">");
      retValue.append(fontstring).append("&nbsp;<b>day</b>").append(fontendstring);
      retValue.append("<br><input tabindex=\"1\" type=\"text\" name=\"").append(prefix).append(dateField).append("\" size=\"2\" maxlength=\"2\" value=\"").append(AroundDate.getDoubleFigure(dateVal)).append("\"></td>\n");
      retValue.append("<td valign=\"middle\">");
      retValue.append(fontstring);
      retValue.append("&nbsp;");
      retValue.append("<br>");
      retValue.append("&nbsp;<b>/</b>&nbsp;");
      retValue.append(fontendstring);
      retValue.append("</td>");

      retValue.append("<td valign=\"middle\">");
      retValue.append(fontstring).append("&nbsp;&nbsp;&nbsp;<b>year</b>").append(fontendstring);
      retValue.append("<br><input tabindex=\"1\" type=\"text\" name=\"").append(prefix).append(yearField).append("\" size=\"4\" maxlength=\"4\" value=\"").append(AroundDate.getDoubleFigure(yearVal)).append("\"></td>\n");

      retValue.append("</tr>");
      retValue.append("</table>");

      return retValue.toString();
  }
}
