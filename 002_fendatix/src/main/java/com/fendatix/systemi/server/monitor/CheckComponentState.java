package com.fendatix.systemi.server.monitor;

/**
 * Lets a monitor ask whether a named component is down.
 */
interface CheckComponentState
{
    /**
     * Returns true if the component is not up.
     *
     *  @param  componentName  The name of the component.
     *  @return      Returns <code>true</code> if the component is not up.
     */
    public boolean isComponentDown(String componentName);
}
