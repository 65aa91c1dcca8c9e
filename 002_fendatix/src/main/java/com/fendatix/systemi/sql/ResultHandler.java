/*
 * Callback that receives a ResultSet; handle may throw any checked exception.
 */
package com.fendatix.systemi.sql;

import java.sql.ResultSet;

public interface ResultHandler
{
	public void handle(ResultSet rs) throws Exception ;
}
