package com.fendatix.systemi.client.servlet.users;

import java.io.Serializable;

/**
 * An activity of a user (a row of the named query get_user_activity_list_2p), listed when the
 * user's work is handed on while out of office.
 */
public class Activity implements Serializable {

  private long activityId;

  private String activityName;

  public Activity() {
  }

  public long getActivityId() {
    return activityId;
  }

  public void setActivityId(long activityId) {
    this.activityId = activityId;
  }

  public String getActivityName() {
    return activityName;
  }

  public void setActivityName(String activityName) {
    this.activityName = activityName;
  }
}
