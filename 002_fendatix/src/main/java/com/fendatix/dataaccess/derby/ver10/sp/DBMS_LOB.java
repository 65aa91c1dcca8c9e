package com.fendatix.dataaccess.derby.ver10.sp;

/**
 * The functions of Oracle's DBMS_LOB package that the SQL calls (on H2 the aliases
 * DBMS_LOB.GETLENGTH, DBMS_LOB.INSTR, DBMS_LOB.SUBSTR), working on the LOB's text.
 */
public class DBMS_LOB {

    /**
     * Length of the LOB, null for null.
     */
    public static Integer getlength(String lob) {
        return lob == null ? null : new Integer(lob.length());
    }

    public static Integer instr(String lob, String pattern) {
        return instr(lob, pattern, 1, 1);
    }

    public static Integer instr(String lob, String pattern, int offset) {
        return instr(lob, pattern, offset, 1);
    }

    /**
     * Position (from 1) of the nth occurrence of pattern at or after offset, 0 when there is none,
     * null when an argument is null.
     */
    public static Integer instr(String lob, String pattern, int offset, int nth) {
        if (lob == null || pattern == null)
            return null;
        int pos = offset - 2;
        for (int i = 0; i < nth; i++) {
            pos = lob.indexOf(pattern, pos + 1);
            if (pos < 0)
                return new Integer(0);
        }
        return new Integer(pos + 1);
    }

    public static String substr(String lob) {
        return substr(lob, 32767, 1);
    }

    public static String substr(String lob, int amount) {
        return substr(lob, amount, 1);
    }

    /**
     * amount characters of the LOB from offset (from 1), null when the offset lies beyond its end.
     */
    public static String substr(String lob, int amount, int offset) {
        if (lob == null || offset < 1 || offset > lob.length() || amount < 1)
            return null;
        return lob.substring(offset - 1, Math.min(lob.length(), offset - 1 + amount));
    }
}
