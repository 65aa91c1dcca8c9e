/*
 * Shares sendEvent and prepareQuery with MiscInter, and adds a boolean getFlag per screen id and a
 * ResourceBundle getter.
 */
package com.fendatix.systemi.client.interfaces;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.ResourceBundle;

public interface ScreenInter {
    public void sendEvent(String teston);
    public String prepareQuery();
    public boolean getFlag(ResultSet rs,HashMap able,String screenId);

    public ResourceBundle getResource();

}
