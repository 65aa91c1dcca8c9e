/*
 * Enumeration of six event sources as singleton instances, each tied to a fixed ordinal 0 through
 * 5. Constructing an instance registers it in a static lookup array. from_int consults that array
 * to turn a wire ordinal back into the shared instance, so instances can be compared with ==.
 */
package com.fendatix.systemi.distributed.eventflow;

public class EventSource implements org.omg.CORBA.portable.IDLEntity
{
    private int __value;
    private static int __size = 6;
    /**
     * Declared before the constants so the array exists when their constructors run and register
     * themselves; moved below them, it would still be null during registration.
     */
    private static EventSource[] __array = new EventSource[__size];

    public static final int _agent = 0;
    public static final EventSource agent = new EventSource(_agent);
    public static final int _alert = 1;
    public static final EventSource alert = new EventSource(_alert);
    public static final int _infolet = 2;
    public static final EventSource infolet = new EventSource(_infolet);
    public static final int _enterprise = 3;
    public static final EventSource enterprise = new EventSource(_enterprise);
    public static final int _application = 4;
    public static final EventSource application = new EventSource(_application);
    public static final int _assignment = 5;
    public static final EventSource assignment = new EventSource(_assignment);

    public int value ()
    {
        return __value;
    }

    public static EventSource from_int (int value)
    {
        // Accepts only ordinals 0 to __size minus 1; for example 3 returns enterprise, while 6 or
        // -1 throws BAD_PARAM.
        if (value >= 0 && value < __size)
            return __array[value];
        else
            throw new org.omg.CORBA.BAD_PARAM ();
    }

    protected EventSource (int value)
    {
        this.__value = value;
        // Registering by ordinal is what lets from_int return the very instance held by the
        // constant.
        __array[__value] = this;
    }
}
