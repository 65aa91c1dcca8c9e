package com.fendatix.systemi.client.servlet.helper;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.TreeTraversable;
import com.fendatix.systemi.client.servlet.servant.BaseFormProcessor;
import com.fendatix.systemi.server.common.Controller;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Tree representation of the Org Hierachy
 * for the HTML based tree display of the TreeWidget. This class
 * implements the TreeTraversable interface.
 */
public class HierOrg implements TreeTraversable {

	
	protected Controller controller;
	protected String dbUrl;
	protected String schema;
	protected String pass;
	protected BaseFormProcessor bfp;
	protected PreparedStatement psChildren;
	// control strings to control the sql retrieval of data for the tree
	protected String rootQuery; 
	protected String childrenQuery;	
	private static final String CLASS_ID = "HierOrg";

	/**
	 * A null controller falls back to Controller.getThis(), and null props fall back to the
	 * controller's private properties.
	 */
	public HierOrg( Controller cnt , Properties props , BaseFormProcessor bfp ) {
		if ( cnt == null ) 
			controller = Controller.getThis() ;
		else
			controller = cnt ;
		if ( props == null ) props = controller.getPrivateProperties() ;
		dbUrl = props.getProperty ( "DBURL" );
		schema = props.getProperty ( "DBUSER" );
		pass = props.getProperty ( "DBPASSWD" );
		this.bfp = bfp ;
	}


	/**
	 * Closes only the cached children statement. Close errors are ignored.
	 */
	public void close () {
		if ( psChildren != null ) {
			try {
				psChildren.close();
				psChildren = null;
			}catch ( SQLException ex ) {

			}
		}
	}

	/**
	 * Sets a query to identify the root node for this tree
	 * @param s a String query 
	 */
	public void setRootQuery ( String s ) {
		rootQuery = s ;
	}
	/**
	 * Sets a query to identify the children nodes for
	 * a particular node indicated in the query.
	 * @param s a String
	 */
	public void setChildrenQuery ( String s ) {
		childrenQuery = s ;
	}

	/**
	 * Uses the form processor's default connection when one was given, otherwise an auto-committed
	 * connection from the controller's private pool.
	 */
	protected Connection getConnection() throws SQLException {
		if ( bfp != null ) {
			return bfp.getDefaultConnection( CLASS_ID, true ) ;
		} else {
			return controller.getPrivateConnectionPool().getAutoCommittedConnection(CLASS_ID);
		}
	}

	public ArrayList getChildren(Object node) {
		if ( node == null )
			throw new IllegalArgumentException ( "Can't get children for null." );
		if ( ! ( node instanceof OrgDescriptor ) )
			throw new IllegalArgumentException ( "Can't get children for non org desc object -" + node.getClass().getName() );

		OrgDescriptor od = ( OrgDescriptor ) node ;
		ArrayList sampleArray = new ArrayList ();
		Connection lcon = null ;
		Statement sm = null;
		ResultSet rset = null;
		try {
			lcon = getConnection() ;
			// The root query is completed by appending the enterprise id as text, so rootQuery
			// must end where that number belongs. For example, "... enterprise_id=" with 42
			// becomes "... enterprise_id=42".
			if ( od.root ) {
				sm = lcon.createStatement();
				rset = sm.executeQuery( rootQuery + od.ent_id ) ;
			} else {
				// Prepared once and then reused while its connection is not given back (the pool
				// closes the statements of a returned connection). Its two parameters are the node
				// id, then the enterprise id.
				if  ( psChildren == null || psChildren.isClosed() ) psChildren = lcon.prepareStatement ( childrenQuery );
				psChildren.setLong ( 1 , od.id );
				psChildren.setLong ( 2 , od.ent_id );
				rset = psChildren.executeQuery() ;
			}
			while ( rset.next() ) sampleArray.add ( new OrgDescriptor ( rset ) ) ;
		} catch ( SQLException ex ) {
			// On an SQL error the rows read so far are returned, possibly as an empty list.
			Logger.error ( "HierOrg" , "Problem in getting children." , ex );
		}finally {
			// psChildren stays open for reuse. Only this call's statement and connection are
			// closed.
			if ( rset != null ) try { rset.close() ; } catch ( Exception ex ) {}
			if ( sm != null ) try { sm.close() ; } catch ( Exception ex ) {}
			if ( lcon != null ) try { lcon.close() ; } catch ( Exception ex ) {}
		}
		return sampleArray ;
	}

	/**
	 * Implementation of getName().
	 */
	public String getName(Object node) {
		if ( node == null )
			throw new IllegalArgumentException ( "Can't get name for null." );
		if ( ! ( node instanceof OrgDescriptor ) )
			throw new IllegalArgumentException ( "Can't get name for non org desc object -" + node.getClass().getName() );
		return ( ( OrgDescriptor ) node ).name ;
	}

	/**
	 * Implementation of getId()
	 */
	public String getId(Object node) {
		if ( node == null )
			throw new IllegalArgumentException ( "Can't get id for null." );
		if ( ! ( node instanceof OrgDescriptor ) )
			throw new IllegalArgumentException ( "Can't get id for non org desc object -" + node.getClass().getName() );
		return String.valueOf( ( (OrgDescriptor ) node ).id  );
	}

	/**
	 * If we need to derive the href for items in dynamic-based
	 * On this example the href is made up of the current level number
	 * and org_hierarchy id of the selected node
	 */
	public String getHref(Object node) {
		String org_level = null ;
		String org_hierarchy_id = null ;
		if ( node == null )
			throw new IllegalArgumentException ( "Can't get href for null." );
		if ( ! ( node instanceof OrgDescriptor ) )
			throw new IllegalArgumentException ( "Can't get href for non org desc object -" + node.getClass().getName() );
		OrgDescriptor od = ( OrgDescriptor ) node ;
		// getParent returns the node's own id, so org_parent_id names this node.
		org_hierarchy_id = String.valueOf ( od.getParent() );
		org_level = "" ;
		// Node id 1 keeps its level, other nodes go one deeper. For example, a level-2 node with
		// id 7 gives org_level=3&org_parent_id=7.
		if ( org_hierarchy_id.equals ( "1" ) ) {
			org_level = String.valueOf ( od.getLevel() );
		} else {
			org_level = String.valueOf ( od.getLevel()+1 ) ;
		}

		// Leaf nodes (child count 0) instead link to the edit page with their own level, for
		// example Editorghierarchylevels?org_level=2&org_hierarchy_id=7.
		String retThis = "Manageorghierarchylevels?org_level=" + org_level +
		"&org_parent_id=" + org_hierarchy_id  ;
		/**
		 *  If this is a leaf node change the retThis URL
		 */
		if ( od.getChildcount() == 0 )
			retThis = "Editorghierarchylevels?org_level=" + od.getLevel() +
			"&org_hierarchy_id=" + org_hierarchy_id ;
		return retThis ;
	}

	/**
	 * Implementation of getPage.
	 * This is needed as in treeview we also allow trees which auto-load
	 * to come and pick pages from a remote page location.
	 * In this class we return a null to indicate no such activity.
	 */
	public String getPage ( Object node ) {
		if ( ( node != null ) && ! ( node instanceof OrgDescriptor ) )
			throw new IllegalArgumentException ( "Can't get name for non org desc object -" + node.getClass().getName() );
		return null ;
	}
	/**
	 * Implementation of method to be able to implement
	 * a selection based current page to highlight the row
	 * when it comes as it has made a callback
	 */
	public boolean isTheObject ( Object node , String id ) {
		if (  ( node != null ) && ( node instanceof OrgDescriptor ) ) {
			try {
				OrgDescriptor od = ( OrgDescriptor ) node ;
				// A non-numeric id is logged and treated as no match.
				int idcompr = Integer.parseInt ( id ) ;
				return  od.id == idcompr ;
			}catch ( Exception ex ) {
				Logger.error( "HierOrg" , "Node " + node + " isn't comparable with " + id , ex ) ;
			}
		}
		return false ;

	}

	/**
	 * Every node uses the "org" image modifier.
	 */
	public String getImageModifier ( Object node ) {
		return "org" ; 
	}


	/**
	 * No leaf type is given for the nodes.
	 */
	public String getNodeLeafType( Object node ) {
		return null ;
	}

	public String getToolTip ( Object node ) {
		return "Organization Heirarchy";
	}

	/**
	 * The row constructor expects columns in this order: id, name, level, child count, enterprise
	 * id. root stays false and parent_id keeps 1.
	 */
	public static class OrgDescriptor {
		public String name ;
		public long ent_id ;
		public long id ;
		public boolean root ;
		public long org_level = 1;
		public long parent_id = 1;
		public long child_count = 1;

		OrgDescriptor( ResultSet rset ) throws SQLException {
			id = rset.getLong ( 1 );
			name = rset.getString( 2 ) ;
			org_level = rset.getLong( 3 ) ;
			child_count = rset.getLong ( 4 ) ;
			ent_id = rset.getLong ( 5 ) ;
		}

		/**
		 * Builds the root node with id 1. child_count keeps its default of 1, so getHref never
		 * treats the root as a leaf.
		 */
		public OrgDescriptor ( int ent , String title ) {
			root = true ;
			ent_id = ent ;
			id = 1 ;
			org_level = 1 ;
			name = title ;

		}


		/**
		 * Equality depends on id alone. Name, level and enterprise are ignored.
		 */
		public boolean equals ( Object o ) {
			if ( ( o != null ) && ( o instanceof OrgDescriptor ) )
				return ( ( OrgDescriptor ) o ).id == id ;
			return false;
		}

		public String toString()  {
			return "Entity " + name + "(" + id + "), root-" + root ;
		}
		public long getLevel() {
			return org_level ;
		}
		/**
		 * Returns this node's id, not parent_id.
		 */
		public long getParent() {
			return id ;

		}
		public long getChildcount() {
			return child_count ;
		}
	}
}
