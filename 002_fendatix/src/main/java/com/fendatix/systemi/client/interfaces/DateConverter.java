package com.fendatix.systemi.client.interfaces;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public interface DateConverter {

    /**
     * How to add a custom data type of your own.
     * 1. Add a public static final attribute to DateConverter that represents your unique data type.
     * 2. Add the new data type to DateConverter.properties
     * 3. Handle the new data type in DateParser
     * 4. Change javaToDb in JavaDateConverter
     * 5. Potentially change convertTin in JavaDateConverter
     * 6. handle the new data type in dbToJava and handleDate in JavaDateConverter
     * 7. If convertTin was changed, handle any changes in convertTout as well. DBDateConverter is
     *    used for this end and javaDateConverter has all the code.
     * 8. If JavaDateConverter was changed you may also need to use the custom data in dbToJava
     * 9. Add your data type handling code to this file: setCustomData()
     * 10. Add the proper mapping for conversion in this file: dateTypeNum
     * 11. Add your data type to getHtmlForField() in HtmlHandler
     * 12. The final thing is to add any static data members you need to JavaDateConverter and code in
     *     javaToDB, handleDate and the two constructors to use your custom data.
     */
    int      TIME_ZONE = 1;
    int      LOCALE = 2;
    int      SERVLET_CONTEXT = 3;

    void setCustomData( int type, Object data );

    // Pass the name of the field e.g. ts.  The number and names of fields is handled in baseDateHandler
    Date     fieldsToDate( String fieldTag, HttpServletRequest req, HashMap formValues );

    // Single 3-letter-month version
    Date     fieldsToDate( String day, String month, String year, HttpServletRequest req, HashMap formValues );

    Date     fieldsToTimestamp( String fieldTag, HttpServletRequest req, HashMap formValues );

    // Use if you need to manually specify field names
    Date     fieldsToTimestamp( String day, String month, String year,
                                String hours, String minutes, String seconds,
                                HttpServletRequest req, HashMap formValues );

    // Use if you need to manually specify field names
    Date     fieldsToTimestamp( String day, String month, String year,
                                String hours, String minutes, String seconds, String milliseconds,
                                HttpServletRequest req, HashMap formValues );



    // If the string representation of the month needs to be used, also returns the day of the month.
    void     dateToFields( Date date, String dayField, String monthField, String yearField, HashMap mydata );
    void     dateToFields( Date date, String dayField, String monthField, String yearField,
                           String hourField, String minuteField, String secondField, String millieField, HashMap mydata );


    String   dateToHtml( Date date, String format );

    // If the name of the variable containing a Date needs to be used
    void     dateToHtml( String dateVarToPrint, String fieldName, HashMap data );

    String   dateToHtml( Date date, String fieldName, HashMap data );
    void     dateToHtml( Date date, String fieldName, String setField, HashMap data );

    void     dateToString( Date date, String fieldName, String index, HashMap mydata );

    String   dateToString( Date date );
    String   dateToTimeString( Date date );
    String   dateToDateString( Date date );

    String  getHtmlTemplate();
}
