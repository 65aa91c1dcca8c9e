/*
 * Comparator that orders AssignedItem objects by their displayOrder field, in a direction fixed
 * when it is built.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.util.Comparator;

class RowSorter implements Comparator {
	
	String order = "";
	
	RowSorter(String order ){
		super();
		this.order = order;
				
	}
  public int compare(Object o1, Object o2) {
    
    AssignedItem assignedItem = (AssignedItem) o1;
    AssignedItem assignedItem2 = (AssignedItem) o2;

		// Any order but "desc" puts the larger displayOrder first, so 5 comes before 2; "desc"
		// puts 2 first, and equal values compare as 0.
		if(!order.equals("desc")){		
		    	
			if( assignedItem.displayOrder > assignedItem2.displayOrder ) {
				return -1;
			}else if( assignedItem.displayOrder < assignedItem2.displayOrder ){
				return 1;
			}else {
				return 0;
			}
		
			
		}else{
			
			if( assignedItem.displayOrder > assignedItem2.displayOrder ) {
				return 1;
			}else if( assignedItem.displayOrder < assignedItem2.displayOrder ){
				return -1;
			}else {
				return 0;
			}
			
			
		}
    
  }
}
