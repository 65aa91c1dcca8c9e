/*
 * Declares sendEvent, prepareQuery returning a String, and manageMap over a HashMap, ResultSet and
 * column names.
 */
package com.fendatix.systemi.client.interfaces;

import java.sql.ResultSet;
import java.util.HashMap;

public interface MiscInter {
    public void sendEvent(String teston);
    public String prepareQuery();
    public void manageMap(HashMap optMap,String jsVar,ResultSet rs,String colNames[]);
}
