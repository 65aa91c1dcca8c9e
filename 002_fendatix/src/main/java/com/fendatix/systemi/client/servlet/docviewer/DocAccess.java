/*
 * Holds the access rights granted on one document together with the infolet, process, instance and
 * user-assignment ids they belong to, and the DocLocation that identifies the stored file. Every
 * value is set in the constructor, and only the location can be replaced afterwards.
 */
package com.fendatix.systemi.client.servlet.docviewer;

/**
 * This is a helper class to store the access rights to the particular document.
 * 
 * @see DocLocation
 */
public class DocAccess {
    int accessRights;

    long infoletId, processId;

    long instanceId, userAssignmentId;
    
    DocLocation location;
    public DocAccess(int access,
                     long infolet,
                     long process,
                     long instance,
                     long assignment,
                     DocLocation location) {
        accessRights = access;
        infoletId = infolet;
        processId = process;
        instanceId = instance;
        userAssignmentId = assignment;
        this.location = location;
    }
    
    public long getInstanceId() {
        return instanceId;
    }

    public DocLocation getLocation() {
        return location;
    }

    public long getProcessId() {
        return processId;
    }

    public long getUserAssignmentId() {
        return userAssignmentId;
    }
    
    public void setLocation(DocLocation loc) {
        location = loc;
    }

    public long getInfoletId() {
        return infoletId;
    }

    public int getAccessRights() {
        return accessRights;
    }
    
    /**
     * Reads location.getDocId(), so a DocAccess whose location is null throws NullPointerException
     * here.
     */
    public String toString() {
        return "infoletId:" + infoletId +
            " instanceId:" + instanceId +
            " pid: " + processId +
            " asgn Id:" + userAssignmentId +
            " right:" + accessRights +
            " docId:" + location.getDocId();
    }
}
