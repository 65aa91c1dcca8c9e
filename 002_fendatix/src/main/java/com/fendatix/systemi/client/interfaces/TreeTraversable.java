/*
 * Lets tree code read the children, name, id, link, page, image modifier, leaf type and tooltip of
 * Object nodes of any class.
 */
package com.fendatix.systemi.client.interfaces;

import java.util.ArrayList;

public interface TreeTraversable
{
	public ArrayList getChildren(Object xThisObject);
	public String getName(Object xThisObject);
	public String getId(Object xThisObject);
	public String getHref(Object xThisObject);
	public String getPage(Object xThisObject);
	/**
	 * Tests a root object against a UID string.
	 */
	public boolean isTheObject(Object xRootObject, String strUID);
	public String getImageModifier(Object xThisObject);
	public String getNodeLeafType(Object xThisObject);
	public String getToolTip(Object xThisObject);

}
