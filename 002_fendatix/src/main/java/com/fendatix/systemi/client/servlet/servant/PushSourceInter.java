/*
 * Contract for push sources: check input, process, return PushValues, store outputs in session.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;

public interface PushSourceInter {
    public boolean inputExists();
    public void processSource();
    public PushValues getResults();
    public void putInSession(HashMap out_parameters);
}
