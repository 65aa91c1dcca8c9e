/*
 * Declares access to the servlet request, session, controller and resource strings, typed
 * parameter lookups and JDBC connections.
 */
package com.fendatix.systemi.client.interfaces;

import com.fendatix.systemi.server.common.Controller;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public interface CaptureInter {

    String getResourceString(String key);

    HttpServletRequest getreq();

    Controller getController();

    HttpSession getSession();

    void setUseWrapper(boolean useWrapper);

    /**
     * getDefaultConnection takes a system id and a flag; returnConnection accepts a Connection of
     * the same type.
     */
    Connection getDefaultConnection(String systemId, boolean option);

    /**
     * Typed lookups take a default value and an int parameterEnv; the one-argument string lookup
     * takes only a name.
     */
    long getLongParameterValue(String name, long defaultValue, int parameterEnv);

    String getStringParameterValue(String name, String defaultValue, int parameterEnv);

    String getStringParameterValue(String name);

    int getIntParameterValue(String name, int defaultValue, int parameterEnv);

    void returnConnection(Connection con);

}
