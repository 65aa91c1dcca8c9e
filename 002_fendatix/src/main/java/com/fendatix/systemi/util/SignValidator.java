/*
 * Checks an electronic signature for the session user and records the outcome in three flags read
 * through getters. validatesign loads the user's stored signature, LDAP flag, creator id,
 * enterprise and user name; users flagged for LDAP and created by -5 are authenticated against the
 * external provider, others are compared with the formatted password. A wrong signature that is
 * not a server error is logged as a submission attempt, and once the allowed count is exceeded the
 * user is end-dated through disable. validatesign does not clear flags left by an earlier call.
 */
package com.fendatix.systemi.util;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.ExternalUser;
import com.fendatix.systemi.client.servlet.servant.BaseFormProcessor;
import com.fendatix.systemi.client.servlet.servant.Validatefields;
import com.fendatix.systemi.client.util.LdapHelper;
import com.fendatix.systemi.server.push.Connector;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.AuthenticationException;

public class SignValidator {
	/**
	 * Outcome of validatesign; all three start false.
	 */
	boolean signatureValid = false;
	boolean signAttemptsExceeded = false;
	boolean ldapServerError = false;
	static final String CLASS_ID = "SignValidator";
	
	public boolean isSignAttemptsExceeded() {
		return signAttemptsExceeded;
	}
	public void setSignAttemptsExceeded(boolean signAttemptsExceeded) {
		this.signAttemptsExceeded = signAttemptsExceeded;
	}
	public boolean isSignatureValid() {
		return signatureValid;
	}
	public void setSignatureValid(boolean signatureValid) {
		this.signatureValid = signatureValid;
	}
	public boolean isLdapServerError() {
		return ldapServerError;
	}
	
	public String toString() {
		StringBuffer sb =new StringBuffer();
		sb.append("isSignatureValid:").append(isSignatureValid()).append(",  isSignAttemptsExceeded:").append(isSignAttemptsExceeded());
		sb.append(", ldapServerError:").append(isLdapServerError());
		return sb.toString();
	}
	
	/**
	 * Fills the flags instead of returning a value; processor supplies controller properties and
	 * the session enterprise name for the LDAP branch. A failed lookup is logged and leaves the
	 * defaults "N" and -1, so the LDAP branch is skipped.
	 */
	public void validatesign(Connection dbconn, String meaning,
			String password, String infolet_id,
			String process_id, String sessionUserId,
			BaseFormProcessor processor) {
		
		Logger.debug(CLASS_ID,"validating signature..",null);
		Logger.debug(CLASS_ID,"params - meaning:"+meaning+", infolet_id:"+infolet_id+", process_id:"+process_id+", sessionUserId:"+sessionUserId,null);
		
		// The raw password goes to LDAP and to the attempt log; only the comparison with the
		// stored signature uses the formatted value.
		String origPass = password;
		password = Convertion.format(password);
		
		String query = "SELECT ELECTRONIC_SIGNATURE, LDAP_PASSWORD_AS_SIG, CREATED_BY, ENTERPRISE_NAME, "+
		" USER_NAME FROM SI_USER_ENT_V WHERE "+
		" USER_ID = ?";
		String userLdaPasswordAsSig = "N";
		int userCreatedBy = -1;
    	String enterpriseName = "";
		String dbpw = "";
		String userNameFromDB = "";
		
		PreparedStatement ps = SQLHelper.prepareStatement(dbconn,query);
		ResultSet rs = null;
		try {
			ps.setString(1, sessionUserId);
			rs = SQLHelper.executeQuery(dbconn, ps);
			// Only the first row is read; no row leaves the defaults.
			if(rs.next()){
				dbpw = rs.getString(1);
				userLdaPasswordAsSig = rs.getString(2);				
				userCreatedBy = rs.getInt(3);
				enterpriseName = rs.getString(4);
				userNameFromDB =  rs.getString(5);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "Error " + e,null);
		} finally {
			if (rs != null) {
				SQLHelper.closeResultSet(rs);
			}
			SQLHelper.closeStatement(ps);
		}
		
		//if internal users, validate password defined in systemi with the one in DB
		//else authenticate user with external authentication provider. 
		
		// users created with creator id -5 use their LDAP password as signature
		if ("Y".equalsIgnoreCase(userLdaPasswordAsSig) && userCreatedBy == -5) {
			//LDAP authentication
			ExternalUser externalUser = null;
			externalUser = LdapHelper.newInstance(dbconn, enterpriseName, processor.getDispatcher().getController().getPrivateProperties());
			if (externalUser != null) {
				try {
					
					// The enterprise name comes from the session, not the database row;
					// String.valueOf turns a missing value into the text "null".
					String userEnterpriseName = String.valueOf(processor.getSession().getValue("enterprisename"));
					externalUser.authenticateUser(userNameFromDB, origPass, userEnterpriseName);
					signatureValid = true;
				} catch (Exception e) {
					// Only an AuthenticationException counts as a wrong signature; any other
					// failure marks a server error, which skips attempt logging.
					if (e instanceof AuthenticationException) {
						signatureValid = false;
					} else {
						ldapServerError = true;
					}
				}
			} else {
				// No provider for the enterprise is treated as a server error.
				ldapServerError = true;
			}
		} else if (password.equals(dbpw)) {
			//systemi password verified
			signatureValid = true;
		} 
				
		// Runs only for a wrong signature; a new id from the results sequence serves as the
		// instance id of the logged attempt.
		if (!(signatureValid || ldapServerError)) {
			try {
				long pinstance_id = createId(dbconn,false);
	
				Connector.logSubmissionAttempt(dbconn, Validatefields.parseInt(sessionUserId), 
						Validatefields.parseL(infolet_id), 
						Validatefields.parseL(process_id),
						pinstance_id, "", origPass, "", 2,
						meaning, "");
				
				// When the limit is exceeded the account is end-dated and the exceeded flag set;
				// the signature stays invalid.
				if (Connector.isNumberSubmissionsExceeded(dbconn,Validatefields.parseInt(sessionUserId),
													Validatefields.parseL(infolet_id))) {
					disable(dbconn,sessionUserId);
					signAttemptsExceeded =  true;
				}
			} catch (Exception ignore) {
				// failures while recording the attempt are ignored
			}
		}
		
		Logger.debug(CLASS_ID,"sign validation results:"+this,null);
	}
	
	/**
	 * Sets end_date to the database's current time for the user; errors are logged, not thrown,
	 * and whether the update is committed depends on the connection's commit mode.
	 */
	static void disable(Connection conn, String sessionUserId ) {
		String query = "update si_users_t set end_date = sysdate where user_id=?";
		PreparedStatement ps = null;
		try {
			ps = SQLHelper.prepareStatement(conn,query);
			ps.setString(1, sessionUserId);
			ps.executeUpdate();
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "Error " + e,null);
		} finally {
			if (ps != null) {
				SQLHelper.closeStatement(ps);
			}
		}
	}
	
	/**
	 * Chooses the sequence by flag and asks SQLHelper for its next value; validatesign always
	 * passes false.
	 */
	private static long createId(Connection conn, boolean scheduled) {
		String query = scheduled ? "SI_PROCESS_INSTANCE_ID_S.NEXTVAL" :
				"SI_METRIC_RESULTS_S.NEXTVAL";
		long idVal = SQLHelper.getInstanceId(conn, query);
		return idVal;
	}

}
