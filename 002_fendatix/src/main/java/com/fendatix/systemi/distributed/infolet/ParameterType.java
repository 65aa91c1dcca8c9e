/*
 * Enum with six fixed instances numbered 0 to 5, from pt_string to pt_attachment. Each constructor
 * call stores the instance in a static table at its ordinal. from_int reverses value(), so
 * ordinals sent on the wire map back to the same shared objects.
 */
package com.fendatix.systemi.distributed.infolet;

public class ParameterType implements org.omg.CORBA.portable.IDLEntity
{
  private        int __value;
  private static int __size = 6;
  /**
   * Must be initialised before the constants below, because their constructors write into this
   * array during class initialisation.
   */
  private static ParameterType[] __array = new ParameterType [__size];

  public static final int _pt_string = 0;
  public static final ParameterType pt_string = new ParameterType(_pt_string);
  public static final int _pt_date = 1;
  public static final ParameterType pt_date = new ParameterType(_pt_date);
  public static final int _pt_number = 2;
  public static final ParameterType pt_number = new ParameterType(_pt_number);
  public static final int _pt_int = 3;
  public static final ParameterType pt_int = new ParameterType(_pt_int);
  public static final int _pt_xlob = 4;
  public static final ParameterType pt_xlob = new ParameterType(_pt_xlob);
  public static final int _pt_attachment = 5;
  public static final ParameterType pt_attachment = new ParameterType(_pt_attachment);

  public int value ()
  {
    return __value;
  }

  public static ParameterType from_int (int value)
  {
    // from_int(4) returns pt_xlob. Negative numbers and anything from 6 upward raise BAD_PARAM.
    if (value >= 0 && value < __size)
      return __array[value];
    else
      throw new org.omg.CORBA.BAD_PARAM ();
  }

  protected ParameterType (int value)
  {
    __value = value;
    // A later instance with an existing ordinal would replace the earlier one in the table, and an
    // ordinal of 6 or more throws ArrayIndexOutOfBoundsException.
    __array[__value] = this;
  }
}
