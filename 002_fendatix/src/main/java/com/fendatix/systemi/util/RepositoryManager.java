/*
 * Looks up per-instance repository settings through a stored procedure and turns them into a
 * DocRepository component. getDetailsFromSP borrows a pooled connection, calls the procedure and
 * wraps its outputs in RepositoryDetails. getDocRepository uses that result to choose one of three
 * components: the configured default, a newly created DCTMRepositoryImpl with its own session
 * manager, or a shared named component. authenticate and authenticationNeeded build on these
 * methods, so each call runs the procedure again.
 */
package com.fendatix.systemi.util;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.component.DCTMRepositoryImpl;
import com.fendatix.systemi.server.component.DCTMSessionManager;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

public class RepositoryManager
{
	/**
	 * Tag passed to every Logger call, and the client name given to the pool when a connection is
	 * requested.
	 */
	final static String CLASS_ID = "RepositoryManager";

	/**
	 * Runs the procedure for one infolet, process and instance and returns its five text outputs
	 * as RepositoryDetails. It returns null when the procedure reports a nonzero error code or
	 * when anything is thrown.
	 */
	public static RepositoryDetails getDetailsFromSP(long infId, long pId, long instId, String dl_repopsitory_param)
	{
		RepositoryDetails repoDetails = null;
		CallableStatement cstatement = null;
		Connection con = null;
	
		try {
			Logger.debug(CLASS_ID, "obtaining db connection..", null);
			con = getConnection(null, Controller.getThis());
			// The call text is built from procName and params.length, which is 11, so the
			// positional indices set below must keep the same order as params.
			cstatement = con.prepareCall(SQLHelper.prepareSQLQuery(params.length, procName));
	
			//set the input parameters and mode
			cstatement.setLong(1, infId);
	
			cstatement.setLong(2, pId);
	
			cstatement.setLong(3, instId);
	
			// Null and empty both send an empty string, so the procedure never receives SQL NULL
			// for this parameter.
			cstatement.setString(4, (dl_repopsitory_param != null && dl_repopsitory_param.length() > 0 ? dl_repopsitory_param : ""));
		
			// Outputs 5 to 9 feed the RepositoryDetails constructor in order: repository name,
			// auth flag, docbase, domain and version. Output 10 is the error code and 11 its
			// details.
			cstatement.registerOutParameter(5, Types.VARCHAR);
			cstatement.registerOutParameter(6, Types.VARCHAR);
			cstatement.registerOutParameter(7, Types.VARCHAR);
			cstatement.registerOutParameter(8, Types.VARCHAR);
			cstatement.registerOutParameter(9, Types.VARCHAR);
			cstatement.registerOutParameter(10, Types.INTEGER);
			cstatement.registerOutParameter(11, Types.VARCHAR);
			
			Logger.debug(CLASS_ID, "executing SP process_repository_details..", null);
			Logger.debug(CLASS_ID, "infoletId: "+infId+", pid:"+pId+", instId:"+instId, null);
	
			cstatement.execute();
			// if there is no error in the procedure call
			if(cstatement.getInt(10)==0) {
				Logger.debug(CLASS_ID, "details returned by SP..",null);
				Logger.debug(CLASS_ID, "repository:"+cstatement.getString(5)+", authneeded:"+cstatement.getString(6)+", docbaseName:"+cstatement.getString(7)+", domain:"+cstatement.getString(8)+",version:"+cstatement.getString(9),null);
				repoDetails = new RepositoryDetails(cstatement.getString(5),
											cstatement.getString(6),
											cstatement.getString(7),
											cstatement.getString(8),
											cstatement.getString(9));
			}
			else {
				Logger.error(CLASS_ID, "SP error getting component:"+cstatement.getString(10), null);
			}
		} 
		catch(Throwable e) {
			Logger.warning(CLASS_ID, "Procedure si_hooks_sv.process_repository_details not available or error executing SP:"+e.getMessage()+". Using default configured repository manager from config.",null);
		}
		finally {
			if(cstatement != null) {
				try {
					 cstatement.close(); 
				}
				catch(SQLException se) {
				}
			}
			// The connection goes back to the pool instead of being closed; the statement is
			// closed first, and a failure to close it is ignored.
			if(con != null)
				Controller.getConnectionPool().returnConnection(con);
		}
		return repoDetails;
	}

	/**
	 * Returns null on success, otherwise the IOException message, or a fixed text when no
	 * repository component could be obtained.
	 */
	public static String authenticate(long infId, long pId, long instId, String docRepID, String docRepPw, String dl_repopsitory_param) {    
		String errMsg = null;
		Logger.debug(CLASS_ID, "Authenticating using doc repository details..", null);
		DocRepository dCtmRep = getDocRepository(infId, pId, instId, docRepID, docRepPw, dl_repopsitory_param);
		if(dCtmRep != null) {
		try {
				dCtmRep.authenticate();
				Logger.debug(CLASS_ID, "Doc repository authenticated successfully.",null);
			}
			catch(IOException se) {
				Logger.error(CLASS_ID, "Doc repository authentication failed."+se, null);
				errMsg = se.getMessage();
			}
		}
		else {
			Logger.error(CLASS_ID, "no doc repository..",null);
			errMsg = "Could not obtain documentum connection.";
		}
		return errMsg;
	}

	public static boolean authenticationNeeded(long fID, long pId, long instId, String dl_repopsitory_param)
	{
		boolean ret = false;
		RepositoryDetails repoDetail = getDetailsFromSP(fID, pId, instId, dl_repopsitory_param);
		// Missing details count as no authentication needed; otherwise only a case-insensitive
		// "true" flag counts.
		if(repoDetail != null)
			ret = repoDetail.authNeeded.equalsIgnoreCase("true");
		return ret;
	}

	public static DocRepository getDocRepository(long fID, long pId, long instId, String dl_repopsitory_param)
	{
		// Passes null credentials, which only matter on the branch that creates a new component.
		return getDocRepository(fID, pId, instId, null, null, dl_repopsitory_param);
	}

	/**
	 * Null details, or the name DEFAULT in any case, give the component named by the
	 * REPOSITORY_MANAGER property, which defaults to "File Doc Repository". An auth-needed
	 * Documentum Doc Repository name gives a freshly created component, and any other name looks
	 * up a shared component by that name.
	 */
	public static DocRepository getDocRepository(long fID, long pId, long instId, String docRepID, String docRepPw, String dl_repopsitory_param) {
		DocRepository repCont = null;

		RepositoryDetails repoDetail = getDetailsFromSP(fID, pId, instId, dl_repopsitory_param);
		if(repoDetail == null || repoDetail.name.equalsIgnoreCase("DEFAULT")) {
			Logger.debug(CLASS_ID, "returning default configured component..", null);
			String compName = Controller.getThis().getPrivateProperties().
				getProperty("REPOSITORY_MANAGER", "File Doc Repository");
			repCont = (DocRepository)Controller.getComponent(compName);
		}
		else {
			/*
             * If authentication is needed, a new component is created
			 * so that it can carry its own session info.
             */
            if ((repoDetail.authNeeded.equalsIgnoreCase("true")) &&
                (repoDetail.name.equalsIgnoreCase("Documentum Doc Repository")) )
			{
				Controller cont = Controller.getThis();
				// A new instance is created on every call, so each caller's session manager and
				// credentials stay on its own component; if creation returns null, null is
				// returned.
				DCTMRepositoryImpl dCtmRep = (DCTMRepositoryImpl)cont.createComponent("Documentum Doc Repository");
				if(dCtmRep != null) {
					DCTMSessionManager sMgr = (DCTMSessionManager)cont.createComponent("Documentum Session Manager");
					// The session manager receives the caller's ID and password plus the docbase
					// returned by the procedure.
					sMgr.update(docRepID, docRepPw, repoDetail.docbase, "");
                	dCtmRep.attachSessionManager(sMgr);
					dCtmRep.updateVersion(repoDetail.version);
				}
				Logger.debug(CLASS_ID, "returning a new dctm component..", null);
				repCont = dCtmRep;

			}
	        else {
                repCont = (DocRepository)Controller.getComponent(repoDetail.name);
		    }
		}
		return repCont;
	}

	public static String procName = "SI_HOOKS_SV.process_repository_details";

	/**
	 * The order mirrors the positional indices 1 to 11 used in getDetailsFromSP, and the length
	 * sets the placeholder count.
	 */
	public static String[] params = 
	{
        "x_infolet_id",
        "x_process_id",
        "x_instance_id",
		"x_repository_param_flag",
        "x_doc_repository",
        "x_is_authentication_needed",
        "x_docbase_name",
        "x_domain_name",
        "x_version",
        "x_error_code",
        "x_error_details"
    };

	// {SQL type, parameter mode}
	public static int[][] paramTypes = 
	{
	        {Types.INTEGER, 0},
	        {Types.INTEGER, 0},
	        {Types.INTEGER, 0},
	        {Types.VARCHAR, 0},
	        {Types.VARCHAR, 1},
	        {Types.VARCHAR, 1},
	        {Types.VARCHAR, 1},
	        {Types.VARCHAR, 1},
	        {Types.VARCHAR, 1},
	        {Types.INTEGER, 2},
	        {Types.VARCHAR, 2}
    };

	/**
	 * Reads DBURL, DBUSER and DBPASSWD from Controller properties and, if the pool throws, logs
	 * with the password masked and returns null.
	 */
	protected static Connection getConnection(Properties connProps, Controller cont) throws SQLException
	{
		// get connection
		Connection con = null;

		String url = Controller.getProperty("DBURL");
		String user = Controller.getProperty("DBUSER");
		String password = Controller.getProperty("DBPASSWD");

		try {
			con = Controller.getConnectionPool().getConnection(CLASS_ID, url, user, password);
		}
		catch(Exception e){
			Logger.error(CLASS_ID, "Connection cannot be obtained for "+url+";"+user+";******.", e);
		}
		return con;
	}
}
