/*
 * Holds one child infocenter entry with its id, name, display order and default flag, and turns it
 * into the named parameters that link it under a parent infocenter taken from the request.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.helper.managescreen.Tuple;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

    class InfocenRow implements Tuple {
	
	String infocenId;
	String infocenName;
	int displayOrder;
	boolean  isDefault;
	
	InfocenRow (String infocenId, String infocenName, int displayOrder, boolean isDefault) {
	    this.infocenId = infocenId;
	    this.infocenName = infocenName;
	    this.displayOrder = displayOrder;
	    this.isDefault = isDefault;
	}
	
	 public String toString() {
	        return new StringBuffer()
	        	.append(infocenId)
	        	.append(" : ")
	        	.append(infocenName)
	        	.append(" : ")
	        	.append(displayOrder)
	        	.append(" : ")
	        	.append(isDefault)
	        	.toString();
	    }
	 
	 /**
	  * Overloads rather than overrides Object.equals, so only calls with a Tuple-typed argument
	  * reach it; a null id or name on either row is replaced by "" first, so null and empty
	  * compare equal, and order and flag are ignored.
	  */
	 public boolean equals(Tuple taf) {
		 if (infocenId == null)
			 infocenId = "";
		 if (((InfocenRow)taf).infocenId == null)
			 ((InfocenRow)taf).infocenId = "";
		 if (infocenName == null)
			infocenName = "";
		 if (((InfocenRow)taf).infocenName == null)
			 ((InfocenRow)taf).infocenName = "";
			 
		 if (infocenId.equals(((InfocenRow)taf).infocenId)
			&& infocenName.equals(((InfocenRow)taf).infocenName))
		 
		     return true;
		 else  
	             return false;
	 }

	    public String getId() {
	        return infocenId;
	    }

	    /**
	     * The parent id comes from the "infocenid" request parameter and both audit fields from
	     * "Userid", each defaulting to ""; a display order of 3 becomes "3".
	     */
	    public Map getProcMap(Connection conn,
	                          BaseFormProcessor processor) {
	        HashMap<String, String> procMap = new HashMap<String, String>();
	        procMap.put("x_parent_infocenter_id",processor.getStringParameterValue("infocenid", "",0));
	        procMap.put("x_child_infocenter_id",infocenId);
	        if (isDefault)
	        	procMap.put("x_default_infocenter_flag", "Y");
	        else
	        	procMap.put("x_default_infocenter_flag", "N");
	        procMap.put("x_display_order", displayOrder+"");
	        procMap.put("x_created_by", processor.getStringParameterValue("Userid", "",0));
	        procMap.put("x_last_updated_by", processor.getStringParameterValue("Userid", "",0));
	        return procMap;
	    }

	}
