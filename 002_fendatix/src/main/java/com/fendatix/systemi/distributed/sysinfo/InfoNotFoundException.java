package com.fendatix.systemi.distributed.sysinfo;

/**
 * com.fendatix.systemi.distributed.sysinfo.InfoNotFoundException
 * User exception without members. Its message is the repository ID, optionally followed by two
 * spaces and a reason; the reason stays on the side that raised it.
 */
public final class InfoNotFoundException extends org.omg.CORBA.UserException
{
    public InfoNotFoundException ()
    {
        super(InfoNotFoundExceptionHelper.id ());
    } // ctor

    public InfoNotFoundException (String reason)
    {
        super(InfoNotFoundExceptionHelper.id () + "  " + reason);
    } // ctor

} // InfoNotFoundException
