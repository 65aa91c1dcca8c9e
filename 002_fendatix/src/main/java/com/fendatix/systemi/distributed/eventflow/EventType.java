/*
 * Enumeration of six event kinds as singleton instances with fixed ordinals 0 through 5. Each
 * constructor stores itself in a static array indexed by ordinal, so from_int can return the
 * shared instance for a value read from the wire.
 */
package com.fendatix.systemi.distributed.eventflow;

public class EventType implements org.omg.CORBA.portable.IDLEntity
{
    private int __value;
    private static int __size = 6;
    /**
     * Must be initialized before the constants below, whose constructors write into it.
     */
    private static EventType[] __array = new EventType[__size];

    public static final int _created = 0;
    public static final EventType created = new EventType(_created);
    public static final int _changed = 1;
    public static final EventType changed = new EventType(_changed);
    public static final int _completed = 2;
    public static final EventType completed = new EventType(_completed);
    public static final int _deleted = 3;
    public static final EventType deleted = new EventType(_deleted);
    public static final int _runNow = 4;
    public static final EventType runNow = new EventType(_runNow);
    public static final int _error = 5;
    public static final EventType error = new EventType(_error);

    public int value ()
    {
        return __value;
    }

    public static EventType from_int (int value)
    {
        // For example, 4 yields runNow, while 6 or any negative value throws BAD_PARAM.
        if (value >= 0 && value < __size)
            return __array[value];
        else
            throw new org.omg.CORBA.BAD_PARAM ();
    }

    protected EventType (int value)
    {
        this.__value = value;
        __array[__value] = this;
    }
}
