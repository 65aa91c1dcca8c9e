package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.helper.OrgTree;
import com.fendatix.systemi.client.util.TreeViewHelper;

import java.util.HashMap;

/**
 * Popup page that renders the organisation hierarchy of the enterprise held in the session.
 */
public class Orgnavigtree extends BaseFormProcessor
{
	protected static String CLASS_ID = "Orgnavigtree";


	public Orgnavigtree()
	{
		setPopup(true);
	}


	/**
	 * Builds the organisation tree of the current enterprise and adds it to the map.
	 * 
	 * @return HashMap contain required for page to display.
	 */
	HashMap producePageData()
	{
		HashMap<Object, Object> resultData = new HashMap<Object, Object>();

		String queryAppend = "";

		//get enterprise id from session
		int entityId = (Integer) (getSession().getValue("enterpriseid"));

		//prepare query to populate tree
		OrgTree fdt = new OrgTree(null, null, this);
		// The default root query ends in "ENTERPRISE_ID=" with no value, so it is incomplete until
		// a value is appended after it. Its third column counts each entity's direct children
		// within the same enterprise. A ROOT_HIER property overrides the text.
		fdt.setRootQuery(getProperty("ROOT_HIER",
					"SELECT a.ORG_ENTITY_ID,a.org_entity_name,(SELECT COUNT(b.org_entity_id) FROM SI_ORG_ENTITIES b WHERE b.parent_org_entity_id = a.org_entity_id AND b.enterprise_id=a.enterprise_id),a.enterprise_id FROM SI_ORG_ENTITIES a WHERE a.PARENT_ORG_ENTITY_ID=1 AND ENTERPRISE_ID="));
		// Takes two bind values in this order: the parent entity id, then the enterprise id.
		fdt.setChildrenQuery(getProperty("CHILD_HIER",
					"SELECT a.ORG_ENTITY_ID,a.org_entity_name,(SELECT COUNT(b.org_entity_id) FROM SI_ORG_ENTITIES b WHERE b.parent_org_entity_id = a.org_entity_id AND b.enterprise_id=a.enterprise_id),a.enterprise_id  FROM SI_ORG_ENTITIES a WHERE a.parent_org_entity_id=? AND a.enterprise_id=?"));

		try
		{
			OrgTree.OrgnDescriptor root = new OrgTree.OrgnDescriptor(entityId, getResource().getString("root_hierarchy"));
			TreeViewHelper tvh = new TreeViewHelper("orgnsample");
			tvh.apply(resultData, fdt, root, this, queryAppend, null);
		}
		finally
		{
			// Closing in finally means the tree is closed even when building the view throws.
			fdt.close();
		}

		return resultData;
	}


	//need not implement
	HashMap validateFormData()
	{
		return null;
	}


	String getTemplateName()
	{
		return "org_navigtree_template.htmp";
	}


	//need not implement
	String getSubmitPage()
	{
		return null;
	}


	//need not implement
	String getCancelPage()
	{
		return null;
	}


	/**
	 * Overriden to indicate to the parent that no title is needed
	 */
	protected boolean isTitleNeeded()
	{
		return false;
	}


	protected Object[] getAllowences()
	{
		return Appsetup.ALLOWED_RESPS;
	}
}
