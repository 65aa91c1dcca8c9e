package com.fendatix.systemi.messenger;

import java.util.Map;

/**
 * One registered messenger client: the user, the host and port its notifications go to, and the
 * login audit data used when the session is closed.
 */
public class UserInfo
{
  public String userName;
  public String password;
  public String entName;
  public String host;
  public int port;
  public int entId;
  public String userId;
  public int newEventCount;
  public int oldEventCount;
  public Map loginAudit;

  public UserInfo(String userName, String password, String entName, String host, int port,
		  int entId, String userId, int newEventCount, int oldEventCount, Map loginAudit)
  {
    this.userName = userName;
    this.password = password;
    this.entName = entName;
    this.host = host;
    this.port = port;
    this.entId = entId;
    this.userId = userId;
    this.newEventCount = newEventCount;
    this.oldEventCount = oldEventCount;
    this.loginAudit = loginAudit;
  }
}
