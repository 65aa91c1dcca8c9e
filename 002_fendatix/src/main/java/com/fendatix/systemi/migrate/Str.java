/*
 * Replaces every non-overlapping occurrence of lookFor in source, scanning left to right; e.g.
 * searchReplace("aaa", "aa", "b") gives "ba".
 */
package com.fendatix.systemi.migrate;

public class Str {

    public static String searchReplace(String source, String lookFor, String replaceWith) {
        String ans = new String();
        int ind = 0;
        int nextInd = 0;
        // An empty lookFor would match at the same index forever, so it returns source unchanged
        // instead.
        if (source.length() == 0 || lookFor.length() == 0) return source;
        while (-1 != (nextInd = source.indexOf(lookFor, ind))) {
            ans += source.substring(ind, nextInd);
            ans +=  replaceWith;
            ind = nextInd + lookFor.length();
        }
        if (ind < source.length()) {
            ans += source.substring(ind);
        }
        return ans;
    }
}
