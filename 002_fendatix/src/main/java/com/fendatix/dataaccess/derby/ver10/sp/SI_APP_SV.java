package com.fendatix.dataaccess.derby.ver10.sp;

import java.util.Date;

/**
 * The procedure body is empty, so retCode, sqlCode and sqlState are never written and callers see
 * whatever they passed in.
 */
public class SI_APP_SV {	

	/**
	* Stored procedure entry point; intentionally does nothing.
	**/
	public static void process_database_driver(
			int[] retCode, String nlsType, String driverCreateDate, 
			String driverPackageName, String driverClassName, 
        Date driverExpiryDate,  Date driverSysEndDate, 
        int typeId, int driverId,
			String driverUserId, String driverPassword,
			int[] sqlCode, String[] sqlState) {
	}
	
	
}
