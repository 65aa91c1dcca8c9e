package com.fendatix.systemi.client.util;

import java.util.Enumeration;
import java.util.Vector;

public class TreeEnumImpl implements Enumeration{

Vector nodes =null;
int cnt=0;

TreeEnumImpl(Vector nodeList) {
  // The vector is shared, not copied, so later changes to the children show through.
  nodes=nodeList;	
}

public boolean hasMoreElements() {
	if (cnt<nodes.size())
	return true;
	else
	return false;
	
}

public Object nextElement() {
	// A null element is returned as null; reading past the end makes elementAt throw.
	if (nodes.elementAt(cnt)!=null) {
		Object t = nodes.elementAt(cnt);
		cnt++;
	return t;	
	}
	cnt++;
	return null;
}



}
