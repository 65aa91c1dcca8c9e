package com.fendatix.systemi.server.ejb;

import javax.ejb.EntityBean;

/**
 * This class represents an implementation for the Entity Bean.
 */

public abstract class ScheduleBean implements EntityBean, Schedule {
}
