/*
 * Sends the logged-in user's dashboard tree to a client as a Java-serialized object rather than as
 * a rendered page. The user id is read from the session, a Swing tree is fetched from
 * DashBrdListHelper, and the tree is copied into TreeNode objects before being written to the
 * response. The database connection is taken first and handed back in the finally block on every
 * path. producePageData returns an empty map in every case, because the response body is the
 * serialized tree.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.util.TreeNode;

import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.tree.DefaultMutableTreeNode;

public class Getdashboardtree extends BaseFormProcessor {
	static final String CLASS_ID = "Getdashboardtree";
	
	public static final String ID = "identity";
	public static final String LINK = "link";
	public static final String ENTRY_NAME = "entryname";
	
	HashMap producePageData() {
		
		HashMap hm = new HashMap();
		
		String userName = this.getStringParameterValue("name","", 0);
		
		Logger.debug( CLASS_ID, "applet req parm:"+ userName, null );
		
		Connection dbConn = null;
		
		try{
			try {
				dbConn = getDefaultConnection( CLASS_ID, false );
			} catch (Exception e) {
				Logger.error( CLASS_ID, "unable to obtain database connection.."+e.toString(), null );
				return hm;
			}
			
			// The ObjectOutputStream constructor writes its stream header to the response at once,
			// so the client gets that header even when the tree turns out to be null or empty.
			ObjectOutputStream oos  = new ObjectOutputStream(this.resp.getOutputStream());
			
			javax.swing.tree.DefaultMutableTreeNode tn = DashBrdListHelper.getTreeRoot(dbConn, ""+ this.getSession().getValue("userid"), "yes");
			
			if( tn == null || tn.getChildCount() <= 0 ){
				Logger.debug( CLASS_ID, "tree root object is null or empty...", null);
			}else{
				// The root keeps the helper's HashMap as its payload, while each child gets a new
				// Hashtable holding only three keys.
				TreeNode root = new TreeNode((HashMap) tn.getUserObject());
				
				this.populateNonSwingTree(tn, root);
				oos.writeObject(root);
				oos.flush();
				oos.close();
			}		
			
		} catch( Exception e ){
			Logger.error( CLASS_ID,"exception occured:"+e.toString(), null );
			
		} finally {
			if( dbConn != null )
				returnConnection( dbConn );
		}
		
		return hm;
	}
	
	/**
	 * The copy is depth-first: each Swing child is mirrored in order under nstn, and then its own
	 * children are copied. Hashtable rejects null values, so a child whose map lacks any of the
	 * three keys throws here. That exception reaches the catch in producePageData, and the tree is
	 * never written.
	 */
	void populateNonSwingTree(javax.swing.tree.DefaultMutableTreeNode root, TreeNode nstn) {
		Enumeration enu = root.children();
		while(enu.hasMoreElements()) {

			DefaultMutableTreeNode dmtn = 
				(DefaultMutableTreeNode) enu.nextElement();
			HashMap hm = (HashMap) dmtn.getUserObject();
			Hashtable h = new Hashtable();
			h.put(ENTRY_NAME, (String) hm.get(ENTRY_NAME));
			h.put(ID, (Integer) hm.get(ID));
			h.put(LINK, (String) hm.get(LINK));
			TreeNode rtn = new TreeNode(h);
			nstn.addChild(rtn);
			populateNonSwingTree(dmtn, rtn);
		}
	}
	
	HashMap validateFormData() {

		return null;

	}
	
	String getTemplateName() {
		return "manage_infocenters.htm";
	}
	
	String getSubmitPage() {
		return null;
	}
	
	String getCancelPage() {
		return null;
	}
}
