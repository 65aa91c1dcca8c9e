/*
 * User exception carrying a numeric id and a text. Every constructor hands the repository ID to
 * the superclass, and the reason form appends two spaces and the reason after it.
 */
package com.fendatix.systemi.distributed.infolet;

public final class IllegalParameters extends org.omg.CORBA.UserException
{
    public IllegalParameters ()
    {
        super(IllegalParametersHelper.id ());
    } // ctor

    public IllegalParameters (long _id, String m)
    {
        super(IllegalParametersHelper.id ());
	id = _id;
	mesage = m;
    } // ctor


    public IllegalParameters (String reason, long _id, String m)
    {
        super(IllegalParametersHelper.id () + "  " + reason);
	id = _id;
	mesage = m;
    } // ctor

    public long id = 0;
    public String mesage = null;
} // IllegalParameters
