package com.fendatix.dataaccess.derby.ver10.sp;

public class Generic {
    /**
     * Always returns the fixed flag "N"; nothing is looked up.
     */
    public static String IsMultiLang() {
        return "N";
    }
}
