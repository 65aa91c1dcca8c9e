/*
 * Declares one method that yields a DebugObj.
 */
package com.fendatix.systemi.client.interfaces;

import com.fendatix.systemi.client.servlet.servant.DebugObj;

public interface DebugInter {
    public DebugObj getDebugObj();
}
