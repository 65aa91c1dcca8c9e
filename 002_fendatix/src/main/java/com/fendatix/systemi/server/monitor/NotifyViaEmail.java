package com.fendatix.systemi.server.monitor;

/**
 * Lets a monitor send the alert mail for one named component.
 */
interface NotifyViaEmail
{
    /**
     * Sends an email notifying that the named monitor is down.
     *
     *  @param  monitorName  The name of the monitor that is down.
     */
    public void notifyViaEmail(String monitorName);

}
