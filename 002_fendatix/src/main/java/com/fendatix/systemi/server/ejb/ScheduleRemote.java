package com.fendatix.systemi.server.ejb;

import javax.ejb.EJBObject;

/**
 * Remote view that adds a name, which Schedule lacks.
 */
public interface ScheduleRemote extends EJBObject, Schedule
{
    /**
     * This method returns the name of the schedule.
     *
     * @return name
     */
    public String getName();

    /**
     * This method sets the name of the schedule.
     *
     * @param name
     */
    public void setName(String name);
}
