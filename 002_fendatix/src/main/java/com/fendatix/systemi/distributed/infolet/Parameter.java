/*
 * Plain struct of four public fields, all null until set. ParameterHelper marshals it field by
 * field.
 */
package com.fendatix.systemi.distributed.infolet;

public final class Parameter implements org.omg.CORBA.portable.IDLEntity
{
  public String name = null;
  public com.fendatix.systemi.distributed.infolet.ParameterType type = null;
  public com.fendatix.systemi.distributed.infolet.ParameterMode mode = null;
  public org.omg.CORBA.Any value = null;

  public Parameter ()
  {
  } // ctor

  /**
   * Stores the arguments as given. ParameterHelper.write calls value() on type and mode, so both
   * must be non-null before a Parameter is sent.
   */
  public Parameter (String _name, com.fendatix.systemi.distributed.infolet.ParameterType _type, com.fendatix.systemi.distributed.infolet.ParameterMode _mode, org.omg.CORBA.Any _value)
  {
    name = _name;
    type = _type;
    mode = _mode;
    value = _value;
  } // ctor

} // class Parameter
