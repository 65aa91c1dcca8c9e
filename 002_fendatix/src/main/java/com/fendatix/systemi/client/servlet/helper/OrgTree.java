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
 * 	OrgTree is class to keep the tree of the organization entities and provide access to nodes
 * 	It is implementation of the TreeTraversable interface
 */

public class OrgTree implements TreeTraversable {
		
		private static final String CLASS_ID = "OrgTree";
	
		
		protected Controller controller;
		protected String dbUrl;
		protected String schema;
		protected String pass; 
		
		// base for getting db connection
		protected BaseFormProcessor bfp;

		// statement for getting children of the given node
		// for the database based tree
		protected PreparedStatement psChildren;
		
		// query that gets the children of the root
		protected String rootQuery;

		// query that gets the children of the regular/non-root nodes
		protected String childrenQuery;
			
		/**
		  * creates an tree
		  *	@param bfp base form processor that has connection
		  */
		public OrgTree(Controller c, Properties props, BaseFormProcessor bfp) {
				// A null controller falls back to Controller.getThis(), and null props to that
				// controller's private properties.
				if ( c == null ) {
						this.controller = Controller.getThis();
				}
				else {
						this.controller = c;
				}

				if( props == null ) {
						props = this.controller.getPrivateProperties();
				}
				
				dbUrl = props.getProperty("DBURL");
				schema = props.getProperty("DBUSER");
				pass = props.getProperty("DBPASSWD");

				this.bfp = bfp;
				}
	
		/**
		 *	closes the tree
		 */
		public void close() {
				if( psChildren != null ) {
						try {
								psChildren.close();
								psChildren = null;
						}
						catch(SQLException e) {}
						}
				}
		
		/**
		 *	sets the query to use for getting the children of the root
		 */
		public void setRootQuery( String query ) {
				this.rootQuery = query;
				}

		/**
		 *	sets the query to use for getting the children 
		 */
		public void setChildrenQuery( String query ) {
				this.childrenQuery = query;
				}

		/**
		 *	@return current connection or new one
		 */
		protected Connection getConnection() throws SQLException {
				// Prefers the form processor's connection; otherwise takes an auto-committed one
				// from the private pool.
				if( bfp != null )
						return bfp.getDefaultConnection(CLASS_ID, true);
				else
						return controller.getPrivateConnectionPool().getAutoCommittedConnection( CLASS_ID );
				}

		/**
		 *	@return children for the given node
		 */
		public ArrayList getChildren( Object node ) {
				if( node == null ) {
						throw new IllegalArgumentException("Can't get children for null.");
						}
				if( !( node instanceof OrgnDescriptor ) ) {
						throw new IllegalArgumentException("Can't get children for non org desc object -"+node.getClass().getName());
						}
				
				OrgnDescriptor desc = (OrgnDescriptor) node;
				ArrayList al = new ArrayList();
				
				Connection conn=null;
				ResultSet rs= null;
				Statement st=null;
				try	{
					
					conn = getConnection();
						if( desc.root ) {						
							st = conn.createStatement();
							// The enterprise id is appended to rootQuery, so the query must end
							// where that value goes, e.g. rootQuery + 5.
							rs = st.executeQuery( rootQuery + desc.ent_id );
						}
						else {
							// Prepared on the connection of this non-root call and closed before
							// that connection is returned;
							// childrenQuery needs two placeholders, node id then enterprise id.
							if( psChildren == null || psChildren.isClosed() ) 
								psChildren = conn.prepareStatement( childrenQuery );
							
							psChildren.setLong(1, desc.id );
							psChildren.setLong(2, desc.ent_id );
							rs = psChildren.executeQuery();
						}
					
						while( rs.next() ) {
								// Each row must give id, name, child count and enterprise id in
								// columns 1 to 4.
								al.add( new OrgnDescriptor( rs ));
								}	
					}
					catch(SQLException sqle) {
							// Errors are only logged; the children read so far, possibly none, are
							// returned.
							Logger.error(CLASS_ID, "Problem in getting children." , sqle);
					}
					finally {
						if (rs != null) try { rs.close(); } catch (Exception ee) {}
						// st is only set on the root path; the children statement is closed
						// with this call's connection.
						if ( st!= null) try { st.close(); } catch (Exception ee) {}
						if ( psChildren != null ) { try { psChildren.close(); } catch (Exception ee) {} psChildren = null; }
						if (conn != null) try { conn.close(); } catch (Exception ee) {}
					}
				
				return al;
		}
	
		/**
		 *	@return name for the given node
		 */
		public String getName( Object node ) {
				if( node == null ) {
						throw new IllegalArgumentException("Can't get name for null.");
						}
				if( !( node instanceof OrgnDescriptor ) ) {
						throw new IllegalArgumentException("Can't get name for non org desc object -"+node.getClass().getName());
						}
				return ((OrgnDescriptor)node).name;
				}	
	
		/**
		 *	@return id for the given node
		 */
		public String getId( Object node ) {
				if( node == null ) {
						throw new IllegalArgumentException("Can't get id for null.");
						}
				if( !( node instanceof OrgnDescriptor ) ) {
						throw new IllegalArgumentException("Can't get id for non org desc object -"+node.getClass().getName());
						}
				return String.valueOf(((OrgnDescriptor)node).id);
				}	
	
		/**
		 *	@return url for the given node
		 */
		public String getHref( Object node ) {
				if( node == null ) {
						throw new IllegalArgumentException("Can't get href for null.");
						}
				if( !( node instanceof OrgnDescriptor ) ) {
						throw new IllegalArgumentException("Can't get href for non org desc object -"+node.getClass().getName());
						}

				String href=	"";
				OrgnDescriptor desc = (OrgnDescriptor) node;

				// getParent returns the node's own id, so both links carry this node's id: a node
				// with children lists them as their parent, a leaf opens its own edit page.
				String orgn_id = String.valueOf( desc.getParent() );
				if( desc.getChildcount() > 0 ) {
						href = "Manageorgentities?org_entity_parent_id="+orgn_id;
				}
				else {
						href =  "Editorgentities?org_entity_id="+orgn_id;
				}
				return href;
		}
		
		
		/**
		 *	@return name of the page for the node
		 */
		public String getPage( Object node ) {
				if( node == null ) {
						return null;
						}
				if( !( node instanceof OrgnDescriptor ) ) {
						throw new IllegalArgumentException("Can't get name for non org desc object -"+node.getClass().getName());
						}
				return null;
				}	

		/**
		 *	Checks whether selected node and current node pointed by tree support compare to each other
		 */
		public boolean isTheObject( Object node, String selected ) {
				if( node == null ) {
						return false;
						}

				if( !( node instanceof OrgnDescriptor ) ) {
						return false;
						}

				try {
					// A null or non-numeric selected value throws here, is logged and gives false.
					return (((OrgnDescriptor)node).id ==  Integer.parseInt(selected));
				}
				catch( Exception e ) {
					Logger.error(CLASS_ID, "Node "+node+" isn't comparable with "+selected, e);
				}
				return false;
		}
		
		/**
		 *	@return text to put into alt attribute for the node
		 */
		public String getToolTip( Object node ) {
				return "Orgn Tree";
				}	
	
		/**
		 *	@return index of the image to use for the given node
		 */
		public String getImageModifier( Object node ) {
				return "org"; 
				}	

		/**
		 *	@return "leaf", "unknown" or null  for the given node
		 */
		public String getNodeLeafType( Object node ) {
				return null; 
				}	

		public static class OrgnDescriptor {
				public String name;
				public boolean root;
				public long id;
				public long ent_id;
				/**
				 * Root nodes keep these defaults, so a root always reports one child and links to
				 * the manage page.
				 */
				public long parent_id=1;
				public long child_count=1;

				OrgnDescriptor( ResultSet rs ) throws SQLException {
						id = rs.getLong(1);
						name = rs.getString(2);
						child_count = rs.getInt(3);
						ent_id = rs.getInt(4);
						}

				public OrgnDescriptor( int entity_id, String nm ) {
					root = true;
					ent_id = entity_id;
					// Root id is fixed at 1, and equals compares only id, so a row with id 1
					// equals the root.
					id = 1;
					name = nm;
				}

				/**
				 * Equality uses only id, not ent_id or root.
				 */
				public boolean equals(Object oth) {
						if( oth == null ||
								!( oth instanceof OrgnDescriptor )) {
								return false;}

						return ((OrgnDescriptor)oth).id == id;
						}

				public java.lang.String toString() {
						return "Orgn "+name+"("+id+"), root-" + root;
						}

				/**
				 *	@return parent id, which is the node's own id
				 */
				public long getParent() {
						return id;
						} 

				/**
				 *	@return number of children
				 */
				public long getChildcount() {
						return child_count;
						} 
				} 
}
