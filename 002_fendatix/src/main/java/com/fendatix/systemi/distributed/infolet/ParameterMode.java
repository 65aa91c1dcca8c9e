/*
 * Enum with three fixed instances, pm_in, pm_inout and pm_out, numbered 0 to 2. Each instance
 * records its ordinal and registers itself in a static table. value and from_int convert between
 * instance and ordinal.
 */
package com.fendatix.systemi.distributed.infolet;

public class ParameterMode implements org.omg.CORBA.portable.IDLEntity
{
  private        int __value;
  private static int __size = 3;
  /**
   * __size and __array must stay declared above the constants: the constructors write into __array
   * during class initialisation, and a null array there would fail.
   */
  private static ParameterMode[] __array = new ParameterMode [__size];

  public static final int _pm_in = 0;
  public static final ParameterMode pm_in = new ParameterMode(_pm_in);
  public static final int _pm_inout = 1;
  public static final ParameterMode pm_inout = new ParameterMode(_pm_inout);
  public static final int _pm_out = 2;
  public static final ParameterMode pm_out = new ParameterMode(_pm_out);

  public int value ()
  {
    return __value;
  }

  public static ParameterMode from_int (int value)
  {
    // from_int(1) returns pm_inout. Values such as -1 or 3 fall outside 0..2 and raise BAD_PARAM.
    if (value >= 0 && value < __size)
      return __array[value];
    else
      throw new org.omg.CORBA.BAD_PARAM ();
  }

  protected ParameterMode (int value)
  {
    __value = value;
    // An instance built with an ordinal of 3 or more would throw ArrayIndexOutOfBoundsException
    // here.
    __array[__value] = this;
  }
}
