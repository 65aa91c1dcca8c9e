/*
 * Carries one enterprise's name, alert address, mail host and user, allowed inactivity period and
 * locale, together with a list of DisabledUserDataBean entries. The same list backs the raw getter
 * and setter, the typed array view, the positional accessors and toMap. toMap flattens everything
 * into a nested map: a "usersList" entry holds one map per user, each tagged with a 1-based index
 * string.
 */
package com.fendatix.systemi.ext.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DisableUsersDataBean implements Serializable {
	static final long serialVersionUID = -5270214382307265525L;
	
	private int _entId;
    private String _entName;
    private String _securityAlertEmailId;
    private String _mailHostName;
    private String _mailUserName;
    private int _allowedInactivityPeriod;
    private String _locale;
    /**
     * Raw list whose elements must all be DisabledUserDataBean. getUsers copies them into a typed
     * array and toMap casts each one, so any other element type fails with ArrayStoreException or
     * ClassCastException.
     */
    private ArrayList _users;

    public DisableUsersDataBean() {
    }

    public DisableUsersDataBean(int entId, String entName, String securityAlertEmailId, String mailHostName, String mailUserName, int allowedInactivityPeriod, String locale, ArrayList users) {
        _entId = entId;
        _entName = entName;
        _securityAlertEmailId = securityAlertEmailId;
        _mailHostName = mailHostName;
        _mailUserName = mailUserName;
        _allowedInactivityPeriod = allowedInactivityPeriod;
        _locale = locale;
        _users = users;
    }

    public int getEntId() {
        return _entId;
    }

    public void setEntId(int entId) {
        _entId = entId;
    }

    public String getEntName() {
        return _entName;
    }

    public void setEntName(String entName) {
        _entName = entName;
    }

    public String getSecurityAlertEmailId() {
        return _securityAlertEmailId;
    }

    public void setSecurityAlertEmailId(String securityAlertEmailId) {
        _securityAlertEmailId = securityAlertEmailId;
    }

    public String getMailHostName() {
        return _mailHostName;
    }

    public void setMailHostName(String mailHostName) {
        _mailHostName = mailHostName;
    }

    public String getMailUserName() {
        return _mailUserName;
    }

    public void setMailUserName(String mailUserName) {
        _mailUserName = mailUserName;
    }

    public int getAllowedInactivityPeriod() {
        return _allowedInactivityPeriod;
    }

    public void setAllowedInactivityPeriod(int allowedInactivityPeriod) {
        _allowedInactivityPeriod = allowedInactivityPeriod;
    }

    public String getLocale() {
        return _locale;
    }

    public void setLocale(String locale) {
        _locale = locale;
    }

    /**
     * Returns the field reference itself. A caller that changes the list changes this bean, until
     * the two-argument setUsers swaps in a new list.
     */
    public ArrayList getUsersList() {
        return _users;
    }

    public void setUsersList(ArrayList users) {
        _users = users;
    }

    /**
     * Never returns null. A null or empty list yields a new zero-length array; otherwise toArray
     * fills an array presized to the list.
     */
    public DisabledUserDataBean[] getUsers() {
        int size;

        if(_users != null && (size = _users.size()) > 0) {
            DisabledUserDataBean[] dudb = new DisabledUserDataBean[size];
            return (DisabledUserDataBean[]) _users.toArray(dudb);
        }

        return new DisabledUserDataBean[0];
    }

    /**
     * Returns null when the list is null or empty or pos is at least the size. A negative pos
     * passes these checks and reaches get, which throws IndexOutOfBoundsException.
     */
    public DisabledUserDataBean getUser(int pos) {
        int size;
        if(_users != null && (size = _users.size()) > 0 && size > pos) {
            return (DisabledUserDataBean) _users.get(pos);
        }

        return null;
    }

    /**
     * Replaces the contents in place by clearing and refilling the existing list, so earlier
     * getUsersList references see the new users. A null or zero-length array leaves the current
     * list untouched instead of emptying it.
     */
    public void setUsers(DisabledUserDataBean[] users) {
        int len;
        if(users != null) {
            if((len = users.length) > 0) {
                if(_users == null) {
                    _users = new ArrayList(len);
                }else {
                    _users.clear();
                }

                for(int i = 0; i < len; i++) {
                    _users.add(users[i]);
                }
            }
        }
    }

    /**
     * Inserts at pos and shifts later users up; it does not overwrite. The copy step only enlarges
     * capacity, not size, so add still needs pos <= size. A list of 2 with pos 2 appends as the
     * third entry, but pos 5 on a null list throws. The copy also replaces the list object that
     * getUsersList returned.
     */
    public void setUsers(int pos, DisabledUserDataBean user) {
        if(_users == null) {
            _users = new ArrayList(pos +1);
        }else if(_users.size() <= pos){
            ArrayList tmpList = new ArrayList(pos+1);
            tmpList.addAll(_users);
            _users = tmpList;
        }

        _users.add(pos, user);
    }

    /**
     * Needs a non-null user list, because the size is read directly; a null list fails here with
     * NullPointerException even though getUsers tolerates it.
     */
    public Map toMap() {
        Map ret = new HashMap();

        ret.put("enterpriseId", new Integer(_entId));
        ret.put("enterpriseName", _entName);
        ret.put("securityAlertEmailId", _securityAlertEmailId);
        ret.put("mailHostName", _mailHostName);
        ret.put("mailUserName", _mailUserName);
        ret.put("allowedInactivityPeriod", new Integer(_allowedInactivityPeriod));
        ret.put("entLocale", _locale);

        int size = _users.size();
        ret.put("disabledUserCount", new Integer(size));

        ArrayList userList = new ArrayList(size);
        for(int i = 0; i < size; i++) {
            DisabledUserDataBean udb = (DisabledUserDataBean)_users.get(i);
            Map umap = udb.toMap();

            // Added after the user's own toMap, so every user map carries this extra key. The
            // third user (i = 2) gets "3.".
            umap.put("index", new StringBuffer().append(i+1).append(".").toString());
            userList.add(umap);
        }

        ret.put("usersList", userList);

        return ret;
    }

    /**
     * The users part comes from ArrayList.toString, which prints each DisabledUserDataBean through
     * its own toString.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("DisableUsersDataBean{")
          .append("entId=").append(_entId)
          .append(", entName='").append(_entName).append("'")
          .append(", securityAlertEmailId='").append(_securityAlertEmailId).append("'")
          .append(", mailHostName='").append(_mailHostName).append("'")
          .append(", mailUserName='").append(_mailUserName).append("'")
          .append(", allowedInactivityPeriod=").append(_allowedInactivityPeriod)
          .append(", _locale=").append(_locale)
          .append(", users=").append(_users)
          .append("}");

        return sb.toString();
    }
}
