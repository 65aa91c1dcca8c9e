/*
 * Works out a user's rights on a document as an int bit set in which right code n sets bit 2^n,
 * and tests single rights in it. Rights arrive in two shapes. One is a string of '0'/'1' flags
 * where position i stands for code i+1, which getUserAccessRights checks against the rights
 * lookup. The other is a list of maps carrying "ACCESS_RIGHT_CODE", which
 * getAccessRightsFromRolesList ORs together. The can... methods each test one code's bit.
 */
package com.fendatix.systemi.client.servlet.docviewer;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.workflow.ui.Userroleassign;
import com.fendatix.workflow.ui.Userroledefine;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DocUserRoles {

    private static final String CLASS_ID = "DocUserRoles";
    
    /**
     * Each right code is the exponent of its bit, so CREATE_DOC_CODE maps to bit value 2 and
     * WRITE_ALL_USERS_ANNOT to 512.
     */
    static final int CREATE_DOC_CODE = 1;

    static final int VIEW_DOC_CODE = 2;

    static final int VIEW_ANNOT_CODE = 3;

    static final int UPLOAD_DOC_CODE = 4;

    static final int WRITE_ANNOT_CODE = 5;

    static final int PRINT_DOC_CODE = 6;

    static final int DOWNLOAD_DOC_CODE = 7;

    static final int VIEW_ALL_USERS_ANNOT = 8;

    static final int WRITE_ALL_USERS_ANNOT = 9;

    public DocUserRoles() {
    }
    
    public static int getUserDocumentAccessRights(Connection conn,
                                                  String userId,
                                                  String entId,
                                                  long assignId) 
        throws SQLException {

        Logger.debug(CLASS_ID, 
                     "userid:" + userId + ", entid:" + entId + 
                     ", assignid:" + assignId, null);
        
        // Assignment 0 uses a fixed flag string whose 1s at positions 1, 2 and 7 give codes 2, 3
        // and 8, i.e. 4|8|256 = 268 for the codes the lookup lists. Any other id, -1 included,
        // asks Userroleassign, whose maps must hold String codes.
        if (assignId == 0) {
            List rolesLookup = Userroledefine.getRightsLookup(conn); 
            return getUserAccessRights(rolesLookup, "0110000100000000000000000000000");
        } else { 
            List accessRightList = Userroleassign.getAccessRightsPerUser(conn, userId, entId, assignId);
            return getAccessRightsFromRolesList(accessRightList);
        }
    }
    
    /**
     * The rights the server gives a user on a document, to which the rights a request asks for are
     * cut: the document's (as its lists give them) and those a form gives its documents (as
     * Capturepoint takes them: the fixed ones and the user's roles in the enterprise).
     */
    public static int getGrantedAccessRights(Connection conn,
                                             long metricId,
                                             long instanceId,
                                             String userId,
                                             String entId)
        throws SQLException {
        // The three sets are ORed, so a right from any source is granted: the document's first row
        // with no user filter, the fixed set, and the set for assignment -1.
        return getUserDocumentAccessRights(conn, metricId, instanceId, null)
            | getUserDocumentAccessRights(conn, userId, entId, 0L)
            | getUserDocumentAccessRights(conn, userId, entId, -1L);
    }

    public static int getUserDocumentAccessRights(Connection conn,
    										long metricId,
    										long instanceId,
    										String userId) 
        throws SQLException {

    	String query = "select rights from ms_dms_user_docs_v " +
    			"where metric_id=?" +
    			" and instance_id=?";
    	// A null userId drops the user filter and with it the third bind parameter.
    	if(userId != null){
    		query = query + " and user_id = ?";
    	}
    	
        Logger.debug(CLASS_ID, 
                     "query for rights:" + query +
                     " metricId:" + metricId +
                     " instanceId:" + instanceId +
                     " userId:" + userId
                     , null);
        // With no row or a null value, "-1" is kept; its '1' at position 1 maps to code 2, so the
        // result is 4 (view document) when the lookup lists code 2.
        String accessRight = "-1";
        try (PreparedStatement ps = conn.prepareStatement(query)) {
            ps.setLong(1, metricId);
            ps.setLong(2, instanceId);
            if (userId != null) {
                ps.setString(3, userId);
            }
            try (ResultSet rs = ps.executeQuery()) {
                // Only the first row is read when several match.
                if (rs.next()) {
                    String value = rs.getString(1);
                    if (value != null) {
                        accessRight = value;
                    }
                }
            }
        }
        List rolesLookup = Userroledefine.getRightsLookup(conn);
        return getUserAccessRights(rolesLookup, accessRight);
    }
    
    public static int getUserAccessRights(List rolesLookup, String accessRight) {
        
        List accessRightList = new ArrayList();
        
        // A null or empty string yields 0.
        if (accessRight == null || accessRight.length() <= 0) {
            // invalid rights
        } else {
            for (int index = 0; index < accessRight.length(); index++) {
                
                if (accessRight.substring(index, index+1).equals("1")) {
                
                    for (int count = 0; count < rolesLookup.size(); count++) {
                        HashMap map = (HashMap)rolesLookup.get(count);
                        String code = map.get("ACCESS_RIGHT_CODE").toString();
                        // A '1' whose code is missing from the lookup adds nothing, so only listed
                        // codes reach the bit set.
                        if (code.equals("" + (index + 1))) {
                            String name = map.get("ACCESS_RIGHT_NAME").toString();
                            HashMap rightMap = new HashMap();
                            rightMap.put("ACCESS_RIGHT_CODE", code);
                            rightMap.put("ACCESS_RIGHT_NAME", name);
                            accessRightList.add(rightMap);
                        }
                    }
                }
            }
        }
        
        return getAccessRightsFromRolesList(accessRightList);
    }

    public static int getAccessRightsFromRolesList(List accessRightList) {
        int accessRight = 0;
        int digits = 0;
        String token = null;
        for (int index = 0; index < accessRightList.size(); index++) {
            token = 
                (String)(((HashMap)accessRightList.get(index)).
                         get("ACCESS_RIGHT_CODE"));
            // toInt gives -1 for a null or non-numeric code, and (int)Math.pow(2, -1) is 0, so
            // such entries add no bit; a non-String code fails the cast above.
            digits = (int)Math.pow(2, toInt(token));
            accessRight = accessRight | digits;
        }
        return accessRight;
    }
    
    public static boolean canViewDocFlag(int accessRight) {
        // For example, canViewDocFlag(268) is true since 268 & 4 is 4; every can... method below
        // tests its own bit the same way.
        return  ((accessRight & 
                  ((int)Math.pow(2, VIEW_DOC_CODE))) > 0 ?
                 true: false);
    }
    
    public static boolean canUploadDocFlag(int accessRight) {
        return ((accessRight &
                ((int)Math.pow(2, UPLOAD_DOC_CODE))) > 0 ?
                true: false);
    }
    
    public static boolean canViewAnnotFlag(int accessRight) {
        return ((accessRight & 
                 ((int)Math.pow(2, VIEW_ANNOT_CODE))) > 0 ? 
                true: false);
    }
    
    public static boolean canCreateFlag(int accessRight) {
        return ((accessRight & 
                 ((int)Math.pow(2, CREATE_DOC_CODE))) > 0 ? 
                true: false);

    }
    
    public static boolean canWriteAnnotFlag(int accessRight) {
        return ((accessRight & 
                 ((int)Math.pow(2, WRITE_ANNOT_CODE))) > 0 ? 
                true: false);

    }
    
    public static boolean canPrintDocFlag(int accessRight) {
        return ((accessRight & 
                 ((int)Math.pow(2, PRINT_DOC_CODE))) > 0 ? 
                true: false);

    }
    
    public static boolean canDownloadDocFlag(int accessRight) {
        return ((accessRight & 
                 ((int)Math.pow(2, DOWNLOAD_DOC_CODE))) > 0 ? 
                true: false);
    }

    public static boolean canViewAllUsersAnnot(int accessRight) {
        return ((accessRight & 
                 ((int)Math.pow(2, VIEW_ALL_USERS_ANNOT))) > 0 ? 
                true: false);
    }

    public static boolean canWriteAllUsersAnnot(int accessRight) {
        return ((accessRight & 
                 ((int)Math.pow(2, WRITE_ALL_USERS_ANNOT))) > 0 ? 
                true: false);
    }


    /**
     * Returns -1 instead of throwing when str is null or not an integer.
     */
    static int toInt(String str) {
        int digit = -1;
        try {
            digit = Integer.parseInt(str);
        } catch (NumberFormatException e) {
        }
        return digit;
    }                
}
