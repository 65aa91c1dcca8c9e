package com.fendatix.systemi.server.ejb;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home for schedule beans. create and findByPrimaryKey take an Integer schedule id.
 */
public interface ScheduleHomeLocal extends EJBLocalHome
{
    public ScheduleLocal create(Integer scheduleId) throws CreateException ;

    /**
     * This method returns ScheduleLocal object by its primary key (scheduleId).
     *
     * @param primaryKey is scedule id
     * @return schedule object.
     */
    public ScheduleLocal findByPrimaryKey(Integer primaryKey) throws FinderException;

    /**
     * This method returns all schedules related to given infolet.
     *
     * @param infoletId
     * @return Collection of schedules.
     */
    public Collection findByInfoletId(Long infoletId) throws FinderException;
}
