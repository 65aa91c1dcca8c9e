/*
 * Builds a tree view popup of the organization hierarchy for the session's enterprise. A HierOrg
 * gets one query for top-level entries and one for an entry's children, each overridable through
 * the ROOT_HIER and CHILD_HIER properties. It is then handed, with a root descriptor labelled from
 * the resources, to TreeViewHelper.apply along with the page map.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.helper.HierOrg;
import com.fendatix.systemi.client.util.TreeViewHelper;

import java.util.HashMap;

public class Orghierarchynavigtree extends BaseFormProcessor
{
	protected static String CLASS_ID = "Orghierarchynavigtree";
	
	public Orghierarchynavigtree()
	{
		setPopup(true);
	}


	HashMap producePageData()
	{
		HashMap hashMapData = new HashMap();

		int enterpriseid =  ( (Integer)getSession().getValue("enterpriseid") ).intValue();
	
		HierOrg tree = new HierOrg(null, null, this);
		// Top-level entries have parent 1, and the fourth column counts each entry's direct
		// children. The default text ends at enterprise_id= with no value.
		tree.setRootQuery(getProperty("ROOT_HIER", "SELECT ORG_HIERARCHY_ID," +
			"ORG_HIERARCHY_NAME," +
			"ORG_LEVEL," +
			"(SELECT COUNT(b.org_hierarchy_id) FROM SI_ORG_HIERARCHY_LEVELS_V b WHERE b.PARENT_ORG_LEVEL_ENTRY_ID=a.org_hierarchy_id AND a.enterprise_id=b.enterprise_id)," +
			"enterprise_id FROM SI_ORG_HIERARCHY_LEVELS_V a WHERE  PARENT_ORG_LEVEL_ENTRY_ID=1 AND enterprise_id="
			));
		
		// Same columns for the children of one entry, with the parent id and the enterprise id as
		// the two placeholders, in that order.
		tree.setChildrenQuery(getProperty("CHILD_HIER", "SELECT ORG_HIERARCHY_ID," +
			"ORG_HIERARCHY_NAME," +
			"ORG_LEVEL," +
			"(SELECT COUNT(b.org_hierarchy_id) FROM SI_ORG_HIERARCHY_LEVELS_V b WHERE b.PARENT_ORG_LEVEL_ENTRY_ID=a.org_hierarchy_id AND a.enterprise_id=b.enterprise_id)," +
			"enterprise_id FROM SI_ORG_HIERARCHY_LEVELS_V a WHERE  PARENT_ORG_LEVEL_ENTRY_ID=? AND enterprise_id=?"
			));
		// No catch here: failures propagate, but finally still closes the tree.
		try
		{
			HierOrg.OrgDescriptor root = new HierOrg.OrgDescriptor(enterpriseid, getResource().getString("root_hierarchy"));

			TreeViewHelper img = new TreeViewHelper("sample");
			img.apply(hashMapData, tree, root, this, "", null);
		}
		finally
		{
			tree.close();
		}

		return hashMapData;
	}
	
	HashMap validateFormData()
	{
		return null;
	}

	String getTemplateName()
	{
		return "org_hierarchy_navigtree_template.htmp";
	}

	String getSubmitPage() { return null; }
	String getCancelPage() { return null; }

	protected boolean isTitleNeeded() { return false; }

	protected Object[] getAllowences()
	{
		return Appsetup.ALLOWED_RESPS;
	}

}
