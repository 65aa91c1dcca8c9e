/*
 * Marshals the Parameter struct and builds its struct type code. read and write handle the four
 * members in the same order that type declares them: name, type, mode, value. The enum members are
 * handled by ParameterTypeHelper and ParameterModeHelper. type is also used by ParametersHelper as
 * the element type of the Parameters sequence.
 */
package com.fendatix.systemi.distributed.infolet;

abstract public class ParameterHelper
{
  private static String  _id = "IDL:systemi.fendatix.com/distributed/infolet/Parameter:1.0";

  public static void insert (org.omg.CORBA.Any a, com.fendatix.systemi.distributed.infolet.Parameter that)
  {
    // The struct is encoded into the Any's own stream and read back, so the Any holds the encoded
    // fields under the struct type code.
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static com.fendatix.systemi.distributed.infolet.Parameter extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * Set while the member list is being built, so a re-entrant call during construction can be
   * detected.
   */
  private static boolean __active = false;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      // A second lock on TypeCode.class is held during construction. Because Java locks are
      // reentrant, a nested call on the same thread still gets past both locks and is caught by
      // the __active check.
      synchronized (org.omg.CORBA.TypeCode.class)
      {
        if (__typeCode == null)
        {
          // a nested request during construction gets a recursive type code
          if (__active)
            return org.omg.CORBA.ORB.init().create_recursive_tc ( _id );
          // Marks construction as in progress before any member type codes are requested.
          __active = true;
          org.omg.CORBA.StructMember[] _members = null;
          org.omg.CORBA.TypeCode _tcOf_members = null;
          _members = new org.omg.CORBA.StructMember [4];
          // Bound 0 makes name an unbounded string.
          _tcOf_members = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members[0] = new org.omg.CORBA.StructMember (
                "name",
                _tcOf_members,
                null);
          _tcOf_members = com.fendatix.systemi.distributed.infolet.ParameterTypeHelper.type ();
          _members[1] = new org.omg.CORBA.StructMember (
                "type",
                _tcOf_members,
                null);
          _tcOf_members = com.fendatix.systemi.distributed.infolet.ParameterModeHelper.type ();
          _members[2] = new org.omg.CORBA.StructMember (
                "mode",
                _tcOf_members,
                null);
          // value is typed as any, so each Parameter's value carries its own type code inside the
          // struct.
          _tcOf_members = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_any);
          _members[3] = new org.omg.CORBA.StructMember (
                "value",
                _tcOf_members,
                null);
          // The member array order here fixes the wire layout that read and write follow.
          __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (com.fendatix.systemi.distributed.infolet.ParameterHelper.id (), "Parameter", _members);
          __active = false;
        }
      }
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static com.fendatix.systemi.distributed.infolet.Parameter read (org.omg.CORBA.portable.InputStream istream)
  {
    com.fendatix.systemi.distributed.infolet.Parameter value = new com.fendatix.systemi.distributed.infolet.Parameter ();
    // The same order as write and type: name, type, mode, value. Changing one of the three without
    // the others misaligns the stream.
    value.name = istream.read_string ();
    value.type = com.fendatix.systemi.distributed.infolet.ParameterTypeHelper.read (istream);
    value.mode = com.fendatix.systemi.distributed.infolet.ParameterModeHelper.read (istream);
    value.value = istream.read_any ();
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, com.fendatix.systemi.distributed.infolet.Parameter value)
  {
    // A null type or mode throws NullPointerException in the enum helpers, since they call value()
    // on it.
    ostream.write_string (value.name);
    com.fendatix.systemi.distributed.infolet.ParameterTypeHelper.write (ostream, value.type);
    com.fendatix.systemi.distributed.infolet.ParameterModeHelper.write (ostream, value.mode);
    ostream.write_any (value.value);
  }

}
