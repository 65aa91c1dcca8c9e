/*
 * Local EJB view of a schedule, adding nothing to Schedule.
 */
package com.fendatix.systemi.server.ejb;

import javax.ejb.EJBLocalObject;

public interface ScheduleLocal extends EJBLocalObject, Schedule
{
}
