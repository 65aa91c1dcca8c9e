/*
 * Declares one method taking a ResultSet and a HashMap, returning an int.
 */
package com.fendatix.systemi.client.interfaces;

import java.sql.ResultSet;
import java.util.HashMap;

public interface HiddenAInter {
    public int hiddenArray(ResultSet rs,HashMap request_passed);
}
