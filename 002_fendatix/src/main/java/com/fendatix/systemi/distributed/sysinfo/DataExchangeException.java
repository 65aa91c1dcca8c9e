package com.fendatix.systemi.distributed.sysinfo;

/**
 * com.fendatix.systemi.distributed.sysinfo.DataExchangeException
 * User exception without members. Its message is the repository ID, optionally followed by two
 * spaces and a reason; the reason stays on the side that raised it.
 */
public final class DataExchangeException extends org.omg.CORBA.UserException
{
    public DataExchangeException ()
    {
        super(DataExchangeExceptionHelper.id ());
    } // ctor

    public DataExchangeException (String reason)
    {
        super(DataExchangeExceptionHelper.id () + "  " + reason);
    } // ctor

} // DataExchangeException
