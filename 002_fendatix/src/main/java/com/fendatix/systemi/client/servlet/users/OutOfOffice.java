/*
 * Holds one user's out-of-office window and the user that work is handed to. A null end date
 * counts as open-ended. checkCyclicLoop follows the handover chain through a supplied list, using
 * the private lookup and overlap test at each step. disable shortens the window or collapses it to
 * a single instant.
 */
package com.fendatix.systemi.client.servlet.users;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class OutOfOffice {
  private long outOfOfficeId;
  private long userId;
  private Date startDate;
  private Date endDate;
  private long assignToUser;
  private List mappings;  
  
  public Date getEndDate() {
    return endDate;
  }
  
  public void setEndDate(Date endDate) {
    this.endDate = endDate;
  }

  public long getOutOfOfficeId() {
    return outOfOfficeId;
  }

  public void setOutOfOfficeId(long outOfOfficeId) {
    this.outOfOfficeId = outOfOfficeId;
  }

  public Date getStartDate() {
    return startDate;
  }

  public void setStartDate(Date startDate) {
    this.startDate = startDate;
  }

  public long getUserId() {
    return userId;
  }

  public void setUserId(long userId) {
    this.userId = userId;
  }

  public long getAssignToUser() {
    return assignToUser;
  }

  public void setAssignToUser(long assignToUser) {
    this.assignToUser = assignToUser;
  }
  
  public List getMappings() {
    return mappings;
  }
  
  public void setMappings(List mappings) {
    this.mappings = mappings;
  }
  
  // Follows the chain of delegates with overlapping vacations and reports whether it loops.
  public boolean checkCyclicLoop(List offices) {
    List visited = new ArrayList();
    
    visited.add(this);
    OutOfOffice current = this;
    long assignTo = current.getAssignToUser();
    
    // An assignee id of zero or below ends the walk. Example: A hands to B and B hands back to A,
    // with overlapping windows. Here assignTo is B, B is found and overlaps, so assignTo becomes
    // A's id and the method returns true.
    while(assignTo > 0) {
      if(assignTo == this.userId) return true;
      OutOfOffice next = findOutOfOfficeByUserId(assignTo, offices);
      if(next == null) return false;
      
      // A handover whose window does not overlap the current one breaks the chain, so no loop is
      // reported even if later links would come back.
      if(!current.isIntersetcingVacation(next)) return false;
      
      // contains uses equals, which this class does not override, so this is an identity check. It
      // catches loops that never return to the start user, such as A to B to C to B, which would
      // otherwise walk forever.
      if(visited.contains(next)) return true;
        
      visited.add(next);
      assignTo = next.getAssignToUser();
      current = next;
      
    }
    
    return false;
  }
  
  /**
   * The windows overlap unless one ends strictly before the other starts, so windows that only
   * touch at an endpoint still count. This object's start must be set. The other's start must be
   * set whenever this object has an end date.
   */
  private boolean isIntersetcingVacation(OutOfOffice another) {
    if(another.getEndDate() != null && (startDate.getTime() > another.getEndDate().getTime())) {
      return false;
    }
    
    if(endDate != null && (endDate.getTime() < another.getStartDate().getTime())) {
      return false;
    }
    
    return true;
  }
  
  /**
   * Linear scan that returns the first entry with the matching user id, or null. Every element
   * must be an OutOfOffice, or the cast throws ClassCastException.
   */
  private static OutOfOffice findOutOfOfficeByUserId(long userId, List offices) {
    for(Iterator itr = offices.iterator(); itr.hasNext();) {
      OutOfOffice office = (OutOfOffice) itr.next();
      if(office.userId == userId) return office;
    }
    return null;
  }

  public String toString() {
    return "userId :" + userId + ", startDate :" + startDate + ", endDate :" + endDate + ", assignToUser :" + assignToUser;
  }
  
  /**
   * A window that has already started is cut short at terminateDate, unless it already ends earlier. One that has not yet started,
   * or starts exactly then, collapses to a zero-length window at that instant.
   */
  public void disable(Date terminateDate) {
    if(startDate.getTime() < terminateDate.getTime()) {
      if(endDate == null || endDate.getTime() > terminateDate.getTime())
        endDate = terminateDate;
    } else {
      startDate = endDate = terminateDate;
    }
  }
}
