/*
 * A serializable holder that pairs a user name and display name with an object id. The three
 * values are set once in the constructor, and there are no setters.
 */
package com.fendatix.systemi.mail;

import java.io.Serializable;

public class ZapletUserObjectMapDataBean implements Serializable
{
  private static final String CLASS_ID = "ZapletUserObjectMapDataBean"; 

  private String _userName;
  private String _userDisplayName;
  private long _objectId;

  public ZapletUserObjectMapDataBean(final String userName, final String userDisplayName, final long objectId)
  {
    _userName = userName;
    _userDisplayName = userDisplayName;
    _objectId = objectId;
  }

  public String getUserName()
  {
    return _userName;
  }

  public String getUserDisplayName()
  {
    return _userDisplayName;
  }

  public long getObjectId()
  {
    return _objectId;
  }

  /**
   * Gives, for example, ZapletUserObjectMapDataBean{_userName='jd', _userDisplayName='J D',
   * _objectId=5}.
   */
  public String toString()
  {
    final StringBuffer buf = new StringBuffer();
    buf.append("ZapletUserObjectMapDataBean{");
    buf.append("_userName='").append(_userName).append("'");
    buf.append(", _userDisplayName='").append(_userDisplayName).append("'");
    buf.append(", _objectId=").append(_objectId);
    buf.append("}");

    return buf.toString();
  }
}
