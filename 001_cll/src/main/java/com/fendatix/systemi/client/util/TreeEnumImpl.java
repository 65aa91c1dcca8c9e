/*
 * Walks a Vector of nodes in index order through Enumeration, with cnt as the cursor that each
 * nextElement call advances.
 */
package com.fendatix.systemi.client.util;

import java.util.Enumeration;
import java.util.Vector;

class TreeEnumImpl implements Enumeration {	
	Vector nodes = null;
	
	int cnt = 0;
		
	TreeEnumImpl(Vector inNodes) {
		nodes    = inNodes;
	}
	
	
	public boolean hasMoreElements() {
	 	if (cnt < nodes.size())	{
	 		return true;
	 	}
	 	return false;
	}
	
	public Object nextElement() {
		// A null slot still advances cnt and returns null.
		if (nodes.elementAt(cnt)!=null) {
			Object o = nodes.elementAt(cnt);
			cnt++;
			return o; 
		}
		cnt++;
		return null;
	}	
}
