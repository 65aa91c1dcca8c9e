package com.fendatix.systemi.constant;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Numeric codes and formats for database work. DATE_FMT turns a date into an SQL date literal: the
 * doubled quotes in its pattern give text of the form DATE 'yyyy-MM-dd' with the digits filled in.
 */
public class Sql
{
    /**
     * Do not change the order of the value. The password encoding scheme and hashing mechanism can have multiple values. Here we define a set of
     * enumerations.
     */

    // ========= The HASHCODE algorithim ======================================
    public static final int HASHCODE_MD5 = 4001;

    /**
     * The password encoding scheme.
     */
    public static final int ENCODE_ENIGMA = 4002;

    /**
     * Password which is conisdered as un-changed.
     */
    public static final String UNCHANGED_PASSWORD = "88888888";

    public static final String UNCHANGED_EPASSWORD = "77777777";

    /**
     * Date format pattern.
     */
    public static final String DATE_FMT_PATTERN = "'DATE '''yyyy-MM-dd''";

    /**
     * SQL Date format.
     */
    public static final SimpleDateFormat DATE_FMT = new SimpleDateFormat( DATE_FMT_PATTERN )
    {
        @Override
        public synchronized StringBuffer format( Date date, StringBuffer toAppendTo, FieldPosition pos )
        {
            return super.format( date, toAppendTo, pos );
        }

        @Override
        public synchronized Date parse( String text, ParsePosition pos )
        {
            return super.parse( text, pos );
        }
    };

    /**
     * Common workflow states
     */
    public static final int WF_STATE_OPEN = 4;

    /**
     * Values do not follow declaration order: undefined 0, in process 1, closed 2, open 4,
     * captured 5. No state here has the value 3.
     */
    public static final int WF_STATE_INPROCESS = 1;

    public static final int WF_STATE_CLOSED = 2;

    public static final int WF_STATE_UNDEFINED = 0;

    public static final int WF_STATE_CAPTURED = 5;
}
