/*
 * Keeps a multi-row hidden request field and hands its cells out one row at a time. read or
 * getValue take the first request value for NAME, and putinhash splits it into rows on "¢" and
 * cells on "£". Each cell goes into PAR_HASH under its column name plus a 1-based row number, and
 * the row count goes into length. startSequence and then nextSequence step seq_number through rows
 * 1..length, and getStoredValue reads the current row. processhash does the reverse, joining cells
 * from a map into one packed string.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.ObjectInter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * MISC
 */
public class HiddenM implements ObjectInter {

    private static final String CLASS_ID = "HiddenM";
    public String NAME;
    private String XML_NAME;
    boolean XML_FLAG = false;
    private String VALUE = null;
    private String VALUE_INCREMENT = null;
    private String VALUE_OUTFLAG = null;
    private String[] FIELDS;
    private String QUERY;
    private String COLUMN;
    public String MISC_PROC_NAME;
    public String[] MISC_NAME_ARRAY;
    public String[][] MISC_PROC_ARRAY;
    boolean MISC_CHANGE_FLAG = true;
    /**
     * Starts at 1, so lookups made before startSequence read row 1.
     */
    int seq_number = 1;
    /**
     * Row count from the last putinhash; it caps nextSequence, and doFill with a ResultSet resets
     * it to 0.
     */
    int length = 0;
    /**
     * Keys are a MISC_NAME_ARRAY entry followed by a row number, e.g. "CITY2" for column CITY in
     * row 2.
     */
    HashMap PAR_HASH; // For storing parameter values for subparts

    HiddenM(String NAME, String QUERY, String[] MISC_NAME_ARRAY, String MISC_PROC_NAME, String[][] MISC_PROC_ARRAY) {
        this.NAME = NAME;
        this.QUERY = QUERY;
        this.MISC_PROC_NAME = MISC_PROC_NAME;
        this.MISC_NAME_ARRAY = MISC_NAME_ARRAY;
        this.MISC_PROC_ARRAY = MISC_PROC_ARRAY;
        PAR_HASH = new HashMap();
        this.changeInternal();
    }

    HiddenM(String NAME, String[] MISC_NAME_ARRAY, String MISC_PROC_NAME, String[][] MISC_PROC_ARRAY) {
        this.NAME = NAME;
        this.MISC_PROC_NAME = MISC_PROC_NAME;
        this.MISC_NAME_ARRAY = MISC_NAME_ARRAY;
        this.MISC_PROC_ARRAY = MISC_PROC_ARRAY;
        PAR_HASH = new HashMap();
        this.changeInternal();
    }

    /**
     * Prefixes bare "SEQUENCE" and "INCREMENT" in the first cell of each row with NAME, e.g. NAME
     * "ADDR" gives "ADDRSEQUENCE". This is the name that checkName and getStoredValue match. A
     * second run changes nothing, because only the bare words match.
     */
    public void changeInternal() {
        if (MISC_PROC_ARRAY == null) return;

        for (int i = 0; i < MISC_PROC_ARRAY.length; i++) {
            if (MISC_PROC_ARRAY[i][0].equals("SEQUENCE")) MISC_PROC_ARRAY[i][0] = NAME + "SEQUENCE";
            if (MISC_PROC_ARRAY[i][0].equals("INCREMENT")) MISC_PROC_ARRAY[i][0] = NAME + "INCREMENT";
        }
    }

    /**
     * Accepts NAME+"SEQUENCE" and any listed column name; a null name throws NullPointerException.
     */
    public boolean checkName(String name) {
        if (name.equals(NAME + "SEQUENCE")) {
            return true;
        }
        for (int i = 0; i < MISC_NAME_ARRAY.length; i++) {
            if (name.equals(MISC_NAME_ARRAY[i])) {
                return true;
            }
        }
        return false;
    }

    public void doFill(HashMap h, ResultSet rs, Connection conn) {
        length = 0;
        h.put(NAME, "");
        return;
    }

    /**
     * With oper true it restores the last read VALUE; otherwise it sets the entry to null.
     */
    public void doFill(HashMap h, Connection conn, boolean oper) {
        if (!oper)
            this.doFill(h, conn);
        else
            this.putbackmem(h);
        return;
    }

    public void doFill(HashMap h, Connection conn) {
        h.put(NAME, null);
        return;
    }

    public boolean validate(HttpServletRequest req, HashMap h) {
        return true;
    }

    public void putbackmem(HashMap h) {
        h.put(NAME, VALUE);
        return;
    }

    public void putback(HttpServletRequest req, HashMap h) {
        String[] buf = UnicodeHelper.getStringParameterValues(req, NAME);
        if (buf != null)
            h.put(NAME, buf[0]);
        return;
    }

    public void read(HttpServletRequest req) {
        String[] buf = UnicodeHelper.getStringParameterValues(req, NAME);
        if (buf != null)
            VALUE = buf[0];
        else
            VALUE = null;
        this.putinhash(VALUE);
        return;
    }

    /**
     * The pseudo-field NAME+"SEQUENCE" returns the current row number as a string; any other name
     * gives that column's cell for the current row, or null.
     */
    public Object getStoredValue(String name) {
        if (name.equals(NAME + "SEQUENCE")) {
            return "" + seq_number;
        }
        // seq_number moves only through nextSequence, so all fields read here come from the
        // current row.
        return (String) PAR_HASH.get(name + seq_number);
    }

    /**
     * Unlike getStoredValue, this re-reads the request and rebuilds PAR_HASH on every call before
     * looking up the current row.
     */
    public Object getValue(HttpServletRequest req, String name) {
        if (name.equals(NAME + "SEQUENCE")) {
            return "" + seq_number;
        }
        String[] buf = UnicodeHelper.getStringParameterValues(req, NAME);
        if (buf != null)
            VALUE = buf[0];
        else
            VALUE = null;
        Logger.debug(CLASS_ID, "NAME =" + NAME, null);
        this.putinhash(VALUE);
        String val = (String) PAR_HASH.get(name + seq_number);
        Logger.debug(CLASS_ID, "name " + name + seq_number + " =" + val, null);
        return val;
    }

    public void putinhash(String v) {
        StringTokenizer toks;
        StringTokenizer value_tokens = new StringTokenizer(Bringparammetricpopup.replacewithdecoded(v), "¢");
        Logger.debug(CLASS_ID, "VALUE =" + v, null);
        Logger.debug(CLASS_ID, "NAME =" + NAME, null);
        int i = 0;
        // A value that is exactly one "¢" counts as no rows and leaves length at 0.
        if (!Bringparammetricpopup.replacewithdecoded(v).equals("¢")) {
            while (value_tokens.countTokens() > 0) {
                i++;
                String vt = value_tokens.nextToken();
                Logger.debug(CLASS_ID, "filter =" + vt, null);
                toks = new StringTokenizer(vt, "£");
                // Each row needs at least as many "£" tokens as there are columns, or nextToken
                // throws NoSuchElementException; extra tokens are ignored.
                for (int j = 0; j < MISC_NAME_ARRAY.length; j++) {
                    String temp = toks.nextToken();
                    Logger.debug(CLASS_ID, "temp =" + temp, null);

                    // "#*" marks an empty cell; it is the placeholder that processhash writes.
                    if (temp != null && temp.equals("#*"))
                        temp = "";

                    Logger.debug(CLASS_ID, "putting in hash:" + MISC_NAME_ARRAY[j] + i + " and value=" + temp, null);
                    PAR_HASH.put(MISC_NAME_ARRAY[j] + i, temp);
                }
            }
        }
        length = i;
        return;
    }

    /**
     * With columns {A,B}, length 2 and A1="x", B1="", A2="y", B2="z", this builds ¢x£#*¢y£z¢, with
     * each separator passed through replacewithencoded. A length of 0 or less returns "".
     */
    public String processhash(HashMap h, int length) {
        String val = "";
        if (length > 0)
            val = Bringparammetricpopup.replacewithencoded("¢");
        for (int i = 1; i <= length; i++) {
            for (int j = 0; j < MISC_NAME_ARRAY.length; j++) {
                String temp = (String) h.get(MISC_NAME_ARRAY[j] + i);

                if (temp == null || temp.equals(""))
                    temp = "#*";

                if (j == 0)
                    val = val + temp;
                else
                    val = val + Bringparammetricpopup.replacewithencoded("£") + temp;
            }
            val = val + Bringparammetricpopup.replacewithencoded("¢");
        }
        return val;
    }

    public String getName() {
        return NAME;
    }

    public boolean isXML() {
        return false;
    }

    public boolean isPARAM() {
        return false;
    }

    public boolean isMISC() {
        return true;
    }

    public boolean isXMLfield() {
        return false;
    }

    /**
     * Set to 0 so that the first nextSequence moves to row 1.
     */
    public void startSequence() {
        seq_number = 0;
    }

    /**
     * Ignores its argument; the row moves only through startSequence and nextSequence.
     */
    public void setSequence(int seq) {
        return;
    }

    /**
     * Returns true and advances while rows remain; with length 3 it yields rows 1, 2 and 3, then
     * false.
     */
    public boolean nextSequence() {
        if (seq_number < length) {
            seq_number++;
            return true;
        }
        return false;
    }

    public void putValue(HashMap h, String val) {
    }

    public boolean Found_Flag() {
        return true;
    }
}
