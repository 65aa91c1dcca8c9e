package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.constant.WorkBenchConstants;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;

/**
 * Servant to get the state of the system in terms of the JVM properties.
 * If a normal user - attempts to view the information it checks the responsibility.
 */
public class Systemdetails extends BaseFormProcessor {
	/**
	 * CLASS_ID the id of this class
	 */	
	private static final String CLASS_ID = "Systemdetails";
	/**
	 * Constructor
	 */
	public Systemdetails() {
		setUseWrapper(true);
	}
	/**
	 * getAllowences - returns the allowed responsibilities 
	 */
	protected Object[] getAllowences() {
		return WorkBenchConstants.ALLOWED_RESPS;
	}
	/**
	 * producePageData
	 * @see com.fendatix.systemi.client.servlet.servant.FormProcessor#producePageData()
	 */
	HashMap producePageData() {
		
		HashMap hm = new HashMap(); 
		LogHelper lh = new LogHelper();
		// setClientVMSettings must run between the two open calls. The values from the first call
		// are kept under client* names before the second call can fill the same keys.
		lh.open(this, hm,false, 1);
		setClientVMSettings(hm);
		lh.wrap(hm);
		lh.open(this, hm,false, 0);
		lh.wrap(hm);
		addOSDetails(hm);
		addDBDetails(hm);
		// User agent
		hm.put("User-Agent",req.getHeader("User-Agent"));
		hm.put("SYS_MNG","_on");
		return hm;
	}
	/**
	 * validateFormData - not implemented for this servant
	 * @see com.fendatix.systemi.client.servlet.servant.FormProcessor#validateFormData()
	 */
	HashMap validateFormData() {
		return null;
	}

	/**
	 * User system details
	 * @see com.fendatix.systemi.client.servlet.servant.FormProcessor#getTemplateName()
	 */
	String getTemplateName() {
		return "sysadmin_workbench_status.htm";
	}
	/**
	 * @see com.fendatix.systemi.client.servlet.servant.FormProcessor#getSubmitPage()
	 */
	String getSubmitPage() {
		return null;
	}

	/**
	 * @see com.fendatix.systemi.client.servlet.servant.FormProcessor#getCancelPage()
	 */
	String getCancelPage() {
		return null;
	}
	
	/*
	 * Renames to map to client side specific settings.
	 */
	private void setClientVMSettings(HashMap hm) {
			// The original keys are set to null rather than removed, so they stay in the map with
			// null values.
			hm.put("clientstime", hm.get("stime"));
			hm.put("clientusedmem", hm.get("usedmem"));
			hm.put("clientavlmem", hm.get("avlmem"));
			hm.put("clientavlthreads", hm.get("avlthreads"));
			hm.put("stime", null);
			hm.put("usedmem", null);
			hm.put("avlmem", null);
			hm.put("avlthreads", null);
	}
	
	private void addOSDetails(HashMap hm) {
		Properties p = System.getProperties();
	   	
	   	hm.put("osname",p.getProperty("os.name"));
	   	hm.put("vm_vendor" , p.getProperty("java.vm.vendor"));
		hm.put("vm_version" , p.getProperty("java.vm.version"));
		hm.put("vm_name", p.getProperty("java.vm.name"));
		hm.put("jre_version", p.getProperty("java.runtime.version"));
		// sun.cpu.isalist is specific to some VMs, so cpu_details may be null.
		hm.put("cpu_details", p.getProperty("sun.cpu.isalist"));

	}
	
	/* Add database details. */
	private void addDBDetails(HashMap hm) {
		Connection con = null;
		try {
			con = getDefaultConnection(CLASS_ID,false);
			DatabaseMetaData dbmd = con.getMetaData();
			hm.put("productname",dbmd.getDatabaseProductName());
			hm.put("pversion", dbmd.getDatabaseProductVersion());
			hm.put("drivername", dbmd.getDriverName());
			hm.put("driverversion", dbmd.getDriverVersion());
		}
		catch(SQLException e) {
			return;
		}finally {
			// con stays null if getDefaultConnection threw before assigning it.
			if (con != null) {
				returnConnection(con);
			}
		}		
	} 
}
