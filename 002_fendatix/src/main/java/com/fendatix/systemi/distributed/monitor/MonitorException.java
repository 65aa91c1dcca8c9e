package com.fendatix.systemi.distributed.monitor;

/**
 * com.fendatix.systemi.distributed.monitor.MonitorException
 * User exception without members. Its message is the repository ID, optionally
 * followed by two spaces and a reason.
 */

public final class MonitorException extends org.omg.CORBA.UserException
{
    public MonitorException ()
    {
        super(MonitorExceptionHelper.id ());
    } // ctor

    public MonitorException (String reason)
    {
        super(MonitorExceptionHelper.id () + "  " + reason);
    } // ctor

} // MonitorException
