/*
 * Imports an infocenter from an exported XML file by reading the DOM and passing its values to
 * stored procedures in si_dashboard_sv. The main path (copyMain, processInfocenter,
 * processInfocenterDetails) resolves the owning user and checks a version record. It then creates
 * the infocenter, each infoport and one infoport object per ASSIGNED_ITEMS element, and commits or
 * rolls back after each procedure call. A second path (processSourceInfocenter,
 * findInfocenterDetails) works on infocenters already in the database: it writes the source
 * infocenter id and inserts parent-child links through processAssociatedInfocenterDetails. Each
 * procedure is driven by two parallel arrays, one of parameter names and one of SQL type and mode,
 * whose order fixes the positions read back after execution. Both detail methods open their own
 * connection through the connect field, keep it in the connection field and close it at the end.
 */
package com.fendatix.workflow.migrate;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;

import java.sql.Clob;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * parseSysmtemiXML, called unqualified below, comes from the SystemiParser superclass.
 */
public class ImportInfoCenter extends SystemiParser{
	
	protected static final String CLASS_ID = "infocenter";
	/**
	 * Path given to the constructor; when it is null both process methods return 0 without parsing
	 * anything.
	 */
	private String XML_filename=null;
	/**
	 * Static, so every instance shares it; copyMain adds one per import that returns a non-zero
	 * infocenter id, and nothing in this class resets it.
	 */
	public static int nSuccess=0;
	/**
	 * Each instance holds its own factory; both detail methods ask it for a new connection at
	 * their start.
	 */
	CreateDbConnection connect= new CreateDbConnection();
	/**
	 * Overwritten by processInfocenterDetails and findInfocenterDetails and closed at their end,
	 * so calls on one instance must not overlap.
	 */
	Connection connection=null;

	/**
	 * Each call text has one placeholder per entry of its name array: 15 here, 13 for infoports
	 * and 11 each for infoport objects and the hierarchy. Adding a parameter means changing the
	 * placeholder count, the name array and the type array together.
	 */
	private static String STORED_PROC_NAME_INFOCENTER = "call si_dashboard_sv.process_infocenter(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private static String STORED_PROC_NAME_INFOPORTS = "call si_dashboard_sv.process_infoport(?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private static String STORED_PROC_NAME_INFOPORT_OBJECTS= "call si_dashboard_sv.process_infoport_objects(?,?,?,?,?,?,?,?,?,?,?)";
	private static String STORED_PROC_NAME_INFOCENTER_HIERARCHY= "call si_dashboard_sv.process_hierarch_infocenters(?,?,?,?,?,?,?,?,?,?,?)";
	
	/**
	 * Names in call order; index plus one is the JDBC position, so infocenter_id comes back at 2,
	 * error_code at 14 and error_message at 15. The map in processInfocenterDetails uses these
	 * exact strings, including the upper-case X_DISPLAY_ORDER.
	 */
	static String[] param_infocenter = new String[]
                                                       {	"user_id",        
                                                            "infocenter_id",    
                                                            "infocenter_name",   
                                                            "infocenter_rows",   
                                                            "infocenter_columns",
                                                            "description",       
                                                            "default_infocenter_flag",
                                                            "x_hierarchial_flag",
                                                            "X_DISPLAY_ORDER",  
                                                            "created_by",        
                                                            "last_updated_by",   
                                                            "xml",               
                                                            "comments",
                                                            "error_code",        
			                                                "error_message"
                                                       };
		
	// Each entry: {SQL type, parameter mode}; mode 0 is input, 2 is input/output
	public static int[][] paramTypes_infocenter = new int[][] {
		                                                            {Types.INTEGER,            0}, //user_id,        
		                                                            {Types.INTEGER,            2}, //infocenter_id,
		                                                            {Types.VARCHAR,            0}, // infocenter_name,   
		                                                            {Types.INTEGER,            0}, //infocenter_rows,   
		                                                            {Types.INTEGER,            0}, //infocenter_columns,
		                                                            {Types.VARCHAR,            0}, //description,       
		                                                            {Types.VARCHAR,            0}, //default_infocenter_flag,
		                                                            {Types.VARCHAR,            0}, //x_hierarchial_flag,
		                                                            {Types.INTEGER,            0}, //X_DISPLAY_ORDER,  
		                                                            {Types.INTEGER,            0}, //created_by,        
		                                                            {Types.INTEGER,            0}, //last_updated_by,   
		                                                            {Types.VARCHAR,            0}, //xml,               
		                                                            {Types.VARCHAR,            0}, //comments,
		                                                            {Types.INTEGER,            2}, //error_code,        
			                                                        {Types.VARCHAR,            2} //error_message,     
		                                                     };
	/**
	 * Names for the hierarchy procedure; error_code and error_message sit at positions 10 and 11,
	 * which processAssociatedInfocenterDetails reads after execution. The map keys there match
	 * these strings exactly, including X_Action.
	 */
	static String[] param_infocenter_hierarchy = new String[]
                                                        {	"x_parent_infocenter_id",           
                                                            "x_child_infocenter_id",    
                                                            "x_default_infocenter_flag",          
                                                            "x_display_order",     
                                                            "X_Action",      
                                                            "x_created_by",
                                                            "x_last_updated_by", 
                                                            "x_comments",
                                                            "x_xml", 
                                                            "error_code",        
			                                                "error_message"
                                                        };
		
	/**
	 * Parallel to param_infocenter_hierarchy entry by entry; every value is passed in except the
	 * two error fields, which are input/output.
	 */
	public static int[][] paramTypes_infocenter_hierarchy = new int[][] {
		                                                            {Types.INTEGER,        0}, //x_parent_infocenter_id        
		                                                            {Types.INTEGER,        0}, // x_child_infocenter_id,   
		                                                            {Types.VARCHAR,        0}, // x_default_infocenter_flag,
		                                                            {Types.INTEGER,        0}, // x_display_order,     
		                                                            {Types.VARCHAR,        0}, // X_Action,      
		                                                            {Types.INTEGER,        0}, // x_created_by,
		                                                            {Types.INTEGER,        0}, //x_last_updated_by,   
		                                                            {Types.VARCHAR,        0}, //x_comments,
		                                                            {Types.VARCHAR,        0}, //x_xml,               
		                                                            {Types.INTEGER,        2}, //error_code,        
			                                                        {Types.VARCHAR,        2} //error_message,     
		                                                     };
	/**
	 * Infoport parameters; infoport_id at position 2 is the generated id, and error_code and
	 * error_message are positions 12 and 13. The infoport map puts no value for any of these
	 * three.
	 */
	static String[] param_infoport = new String[]
 	                                          {	"infocenter_id",        
                                                  "infoport_id",    
                                                  "infoport_name",   
                                                  "infoport_type_id",   
                                                  "description",
                                                  "infoport_position",       
                                                  "obj_filter_expression",
                                                  "created_by",
                                                  "last_updated_by",  
                                                  "xml",        
                                                  "comments",
                                                  "error_code",        
	                                              "error_message"
                                             };

	/**
	 * Parallel to param_infoport; its three mode-2 entries line up with infoport_id, error_code
	 * and error_message.
	 */
	public static int[][] paramTypes_infoport = new int[][] {
	   
                                                    {Types.INTEGER,           0}, //infocenter_id        
                                                    {Types.INTEGER,           2}, //infoport_id,
                                                    {Types.VARCHAR,           0}, //infoport_name,   
                                                    {Types.INTEGER,           0}, //infoport_type_id,   
                                                    {Types.VARCHAR,           0}, //description,
                                                    {Types.INTEGER,           0}, //infoport_position,       
                                                    {Types.VARCHAR,           0}, //obj_filter_expression,
                                                    {Types.INTEGER,           0}, //created_by,
                                                    {Types.INTEGER,           0}, //last_updated_by,
                                                    {Types.VARCHAR,           0}, // xml,      
                                                    {Types.VARCHAR,           0}, //comments,
                                                    {Types.INTEGER,           2}, //error_code,        
            			                    {Types.VARCHAR,           2} //error_message,
                                      };
	/**
	 * Parameters for one infoport object; mode is always sent as INSERT, and error_code and
	 * error_message come back from positions 10 and 11.
	 */
	static String[] param_infoportobjects = new String[]
                                                        {	
                                                            "mode",           
                                                            "infoport_id",    
                                                            "object_id",          
                                                            "object_name",     
                                                            "display_order",      
                                                            "created_by",
                                                            "last_updated_by", 
                                                            "xml",
                                                            "comments", 
                                                            "error_code",        
                                                            "error_message"
                                                        };

	/**
	 * Parallel to param_infoportobjects; only the last two entries are input/output, so no id is
	 * read back for the object row.
	 */
	public static int[][] paramTypes_infoportobjects = new int[][] 
		{
		                                                  {Types.VARCHAR,      0}, //mode        
			                                              {Types.INTEGER,      0}, //infoport_id,    
			                                              {Types.INTEGER,      0}, //object_id,          
			                                              {Types.VARCHAR,      0}, //object_name,     
			                                              {Types.INTEGER,      0}, //display_order,      
			                                              {Types.INTEGER,      0}, //created_by,
			                                              {Types.INTEGER,      0}, //last_updated_by,   
			                                              {Types.VARCHAR,      0}, //xml,               
			                                              {Types.VARCHAR,      0}, //comments,
			                                              {Types.INTEGER,      2}, //error_code,        
					                                      {Types.VARCHAR,      2} //error_message     
		                                             };
	
/**
 * Only records the path; parsing and all database work wait until a process method runs.
 */
public  ImportInfoCenter(String filename){
		XML_filename=filename;	
	}
/**
 * Returns the id from processInfocenterDetails, or 0 when there is no filename or the parse yields
 * null. A root other than INFOCENTER_SPEC is only logged, and the import still runs on that
 * document.
 */
public int  processInfocenter(String ownername){
	// Read the XML file into a DOM document
	Document doc = null;
	int iNewpresentation_Id=0;
	if (XML_filename !=null)
		doc= parseSysmtemiXML(XML_filename);
	if (doc!=null)
	{
		   if (!doc.getDocumentElement().getTagName().equals("INFOCENTER_SPEC"))
			{
			   log("The Given xml is  not INFOCENTER XML");
			   
		   }
	    
		    iNewpresentation_Id = processInfocenterDetails(doc,ownername);	
	   }
      return iNewpresentation_Id;
	}
	

/**
 * Runs one main-path import with a fixed file path and owner name.
 */
public static void main(String[] args)
{
	copyMain("D:\\Test-EXPORT\\infocenter\\SYSTEMI-Manage Issues.xml","MNC");
}
/**
 * Counts a success when the returned infocenter id is non-zero. A version skip returns 0 and is
 * not counted. The id is read back whatever the error code, so the count depends on what the
 * procedure leaves in position 2.
 */
public static void copyMain(String ifileName,String ownername)	
{
	log("Entering ImportInfoCenter");

	ImportInfoCenter dr=new ImportInfoCenter(ifileName);
	if (dr.processInfocenter(ownername) != 0)
	{		    
		        nSuccess++;
	  
	}
}
/**
 * Runs the second pass for one file. Every id it uses is found by name, so the infocenters named
 * in the file, their source and their children need to have been imported before this call.
 */
public static void processSourceInfocenter(String ifileName,String ownername)	
{
	log("Entering ImportInfoCenter");
	ImportInfoCenter dr=new ImportInfoCenter(ifileName);
	dr.processInfocenterforsourceinfocenter(ownername) ;
	
}

/**
 * Same filename and root checks as processInfocenter, but hands the document to
 * findInfocenterDetails; iNewpresentation_Id is never assigned, so the result is 0 in every case.
 */
public int  processInfocenterforsourceinfocenter(String ownername){
	// Read the XML file into a DOM document
	Document doc = null;
	int iNewpresentation_Id=0;
	if (XML_filename !=null)
		doc= parseSysmtemiXML(XML_filename);
	if (doc!=null)
	{
		   if (!doc.getDocumentElement().getTagName().equals("INFOCENTER_SPEC"))
			{
			   log("The Given xml is  not INFOCENTER XML");
			   
		   }
	    
		    findInfocenterDetails(doc,ownername);	
	   }
      return iNewpresentation_Id;
	}


/**
 * Returns the value of the first child node. That is the text for a text child, null for an
 * element child (DOM elements have a null node value) and null when there are no children. Text
 * split across nodes, such as text followed by a CDATA section, yields only the first part.
 */
private String getTheNodeValue(Node argNode)
{
	
	String theReturnValue=null;
	if(argNode.hasChildNodes())
	{
		theReturnValue=argNode.getChildNodes().item(0).getNodeValue();
	}
	return theReturnValue;
		
} 
/**
 * Inserts one parent-child link for each CHILD_INFOCENTERS element below the root, each through
 * the hierarchy procedure with its own commit or rollback. The child is named in the XML and
 * turned into an id by looking it up among userId's infocenters. Within this class it is invoked
 * only by findInfocenterDetails.
 */
public void  processAssociatedInfocenterDetails(Connection connection,Document document,int parentinfocenterId,String ownername,int enpterpriseId,int createdBy,int updatedBy,int userId){
	Element root = document.getDocumentElement();
	Node rootnode;
	CallableStatement  cstmt=null;	
	// getElementsByTagName searches all descendants in document order, not just the root's direct
	// children.
	NodeList elementChildrenList = root.getElementsByTagName("CHILD_INFOCENTERS");
		for(int itemCount = 0;itemCount < elementChildrenList.getLength();itemCount++){
		
			// A fresh map per link, so values from one CHILD_INFOCENTERS element never carry into
			// the next.
			HashMap var= new HashMap();
			rootnode = elementChildrenList.item(itemCount);

			//get its information tag as container
			NodeList children = rootnode.getChildNodes(); 
			Node theChildNode;
			String tagName=null;
			String tagValue=null;
	        for(int i=0; i <= children.getLength()-1;i++)
			{
		   		theChildNode = children.item(i);	
				// Whitespace text nodes have no children and skip this block, but the put below
				// still runs with the previous tagName and tagValue, which only rewrites the same
				// entry. Before any element is seen both are null, and HashMap accepts a null key.
				if(theChildNode.hasChildNodes())
				{
		   			theChildNode.getChildNodes();
		   			tagName=theChildNode.getNodeName();	 
		   			
					tagValue=this.getTheNodeValue(theChildNode);
					if(tagName.equals("CHILD_INFOCENTER_NAME"))
					{
						try{
							// Only the log uses this concatenated text; the query that actually
							// runs binds the name as a parameter.
							String  sChildInfocenterId="select infocenter_id from si_user_infocenter_t where user_id="+userId+" and infocenter_name='"+tagValue+"'";
							PreparedStatement st=connection.prepareStatement("select infocenter_id from si_user_infocenter_t where user_id="+userId+" and infocenter_name=?");
							st.setString(1,tagValue);
							ResultSet rs =st.executeQuery();
							log(sChildInfocenterId);
							// On a match tagValue becomes the id as text. With no match it keeps
							// the name, and that name text is stored under CHILD_INFOCENTER_NAME
							// and sent as the child id.
							if(rs.next()){
				    			 tagValue =rs.getString("infocenter_id");
							}
							rs.close();
							st.close();
						}
						catch( SQLException e ) {
							log("SQL EXCEPTION IN EXECUTE======="+e.toString());
						} 
						catch (Exception e) {
							log("EXCEPTION IN EXECUTE======="+e ); 
						}
					}
		 		}
		   		// Stored under the XML tag name, so the keys read below are CHILD_INFOCENTER_NAME,
		   		// DEFAULT_INFOCENTER_FLAG and DISPLAY_ORDER.
		   		var.put(tagName, tagValue);
			}
	
			// Bind the values
        	 try{
					String ChDSysdate="SELECT TO_CHAR(to_date(sysdate-1),'mm dd yyyy hh:mm') as chdate FROM dual ";
					String chDateformat="";
					try{
						Statement st=connection.createStatement();
						log(ChDSysdate);
						ResultSet rsDate =st.executeQuery(ChDSysdate);
						if(rsDate.next())
							chDateformat=rsDate.getString("chdate");
						
						
						rsDate.close();
						st.close();
					}
					
					catch( SQLException e) 
					{
						log("SQL EXCEPTION IN EXECUTE3======="+e.toString());
					} 
					catch (Exception e) 
					{
						log("EXCEPTION IN EXECUTE======="+e ); 
					}
				// String.valueOf on a cast null String returns the text null. A missing
				// CHILD_INFOCENTER_NAME or DISPLAY_ORDER therefore reaches the procedure as that
				// four-letter text rather than a Java null, while the flag is passed as-is and may
				// be null.
				HashMap	provideValues = new HashMap();
		
		                provideValues.put("x_parent_infocenter_id", String.valueOf(parentinfocenterId));
		                provideValues.put("x_child_infocenter_id", String.valueOf((String)var.get("CHILD_INFOCENTER_NAME")));
		                provideValues.put("x_default_infocenter_flag", (String)var.get("DEFAULT_INFOCENTER_FLAG"));          
		                provideValues.put("x_display_order", String.valueOf((String)var.get("DISPLAY_ORDER")));  
		                provideValues.put("X_Action", "INSERT" );      
		                provideValues.put("x_created_by", String.valueOf(createdBy));
		                provideValues.put("x_last_updated_by",String.valueOf( updatedBy) ); 
		                // Links carry no comments or XML; both are sent as empty strings.
		                provideValues.put("x_comments","");
		                provideValues.put("x_xml", "" );
				log("Executing the Associated Infocenter Relationship");
			    cstmt = SQLHelper.prepareCallableStatement( connection,param_infocenter_hierarchy, paramTypes_infocenter_hierarchy,STORED_PROC_NAME_INFOCENTER_HIERARCHY,provideValues, false);
			    							   							    		
			    cstmt.execute();
			    // Positions 10 and 11 are error_code and error_message in
			    // param_infocenter_hierarchy; reordering that array means changing these indexes.
			    int theErrorcode =cstmt.getInt(10);
				 String theErrormesage=cstmt.getString(11);	
				log("error code no.:"+theErrorcode);
				

				cstmt.close();				
		
				// Each link is committed or rolled back on its own, so a failing child leaves
				// links already inserted in place.
				if(theErrorcode!=0)
				{
					connection.rollback();
					log("error_alert======="+theErrormesage );
				}

				else
				{
					connection.commit();
				}
			
				   
 			   }
        	 catch( SQLException e ) {
 				// A failure for one link is logged and the loop goes on to the next
 				// CHILD_INFOCENTERS element.
 				log("SQL EXCEPTION IN EXECUTE======="+e.toString()); 
 			} 
 			catch (Exception e) {
 				log("EXCEPTION IN EXECUTE======="+e ); 
 			}
      } // for Children
	   
}
/**
 * Finds the target infocenter by INFOCENTER_NAME and USER_NAME and the source by
 * SOURCE_INFOCENTER_NAME and SOURCE_INFOCENTER_USER_NAME. It writes the source id into the target
 * row and then inserts the target's child links. Both user names are resolved within
 * ImportDriver.enterpriseid, and the connection opened here is passed on to
 * processAssociatedInfocenterDetails.
 */
private void findInfocenterDetails(Document document,String ownername){
	Element root = document.getDocumentElement();
	String needTobechangedName;
	needTobechangedName=null;
	connection=connect.getDbconnection();
	int user_id=0;
	// Enterprise and audit ids are read from ImportDriver's static fields at this point, so they
	// must be set before the call.
	int enterpriseid=ImportDriver.enterpriseid;
	int createdby=ImportDriver.createdby;
	int lastupdatedby=ImportDriver.lastupdatedby;
	int infocenterId=0;
	log("  ROOT ELEMENT == "+root.getTagName());
	// Direct children only; INFOPORTS is skipped, and every other child with content supplies the
	// value of its own first child.
	NodeList elementChildrenList = root.getChildNodes();
	
			//Hold the corresponding values
			int sourceInfocenterId=0;
			int sourceUserId=0;
			String originalName=null;
			String tagValue=null;
	
			HashMap var= new HashMap();
			
			
			
			int nchildnodes=elementChildrenList.getLength();
			log("No. Of childs Of This Infocenter XML="+nchildnodes);
	        for(int itemCount=0; itemCount <elementChildrenList.getLength();itemCount++)
			{
		   		Node theChildNode = elementChildrenList.item(itemCount);	
		   		if (theChildNode.hasChildNodes())
		   		{
		   			if(!theChildNode.getNodeName().equals("INFOPORTS")){
		   				String   nodeName=theChildNode.getNodeName();
			   			NodeList theChildOfChildNode = theChildNode.getChildNodes();
			   			theChildOfChildNode.item(0).getNodeType();
			   			// For an element whose first child is itself an element, this value is
			   			// null.
			   			tagValue=theChildOfChildNode.item(0).getNodeValue();
		   				if(nodeName.equals("INFOCENTER_NAME"))
		   				{
		   					needTobechangedName=tagValue;
		   				}
		   				else if(nodeName.equals("USER_NAME")){
							try{
								// The name is bound as a parameter while the int enterprise id is
								// concatenated into the text; with no matching row user_id stays
								// 0.
								PreparedStatement st=connection.prepareStatement("SELECT user_id FROM si_users WHERE enterprise_id="+enterpriseid+ " AND user_name=?");
								log("SELECT user_id FROM si_users WHERE enterprise_id="+enterpriseid+ " AND user_name='"+tagValue+"'");
								st.setString(1,tagValue);
								ResultSet rs =st.executeQuery();
								if(rs.next())
									user_id=rs.getInt("user_id");
								rs.close();
								st.close();
								log("User Id"+user_id);
							}
							catch( SQLException e ) {
								log("SQL EXCEPTION IN EXECUTE======="+e.toString()); 
							} 
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE======="+e ); 
							}
								
						}
		   				else if(nodeName.equals("SOURCE_INFOCENTER_NAME")){
		   					originalName=tagValue;
		 		 		}
		   				else if(nodeName.equals("SOURCE_INFOCENTER_USER_NAME")){
		   					try{
		   						// Same lookup as for USER_NAME, filling sourceUserId instead.
		   						PreparedStatement st=connection.prepareStatement("SELECT user_id FROM si_users WHERE enterprise_id="+enterpriseid+ " AND user_name=?");
		   						log("SELECT user_id FROM si_users WHERE enterprise_id="+enterpriseid+ " AND user_name='"+tagValue+"'");
		   						st.setString(1,tagValue);
		   						ResultSet rs =st.executeQuery();
		   						if(rs.next())
		   							sourceUserId=rs.getInt("user_id");
		   						rs.close();
		   						st.close();
		   						log("User Id"+sourceUserId);
		   					}
		   					catch( SQLException e ) {
		   						log("SQL EXCEPTION IN EXECUTE======="+e.toString()); 
		   					} 
		   					catch (Exception e) {
		   						log("EXCEPTION IN EXECUTE======="+e ); 
		   					}
		   				}
					    var.put(nodeName, tagValue);
		   			}
		   		}
			}
    
		try{
			String  sSourceUserid="select infocenter_id from si_user_infocenter_t where user_id="+sourceUserId+" and infocenter_name='"+originalName+"'";
			PreparedStatement stSourceUser=connection.prepareStatement("select infocenter_id from si_user_infocenter_t where user_id="+sourceUserId+" and infocenter_name=?");
			stSourceUser.setString(1,originalName);
			log(sSourceUserid);
			ResultSet rsSourceUser =stSourceUser.executeQuery();
			// If either lookup finds no row its id stays 0. With infocenterId 0 the update below
			// only matches a row whose id is 0, and the child links are inserted under parent 0.
			if(rsSourceUser.next())
				sourceInfocenterId=rsSourceUser.getInt("infocenter_id");
			rsSourceUser.close();
			log("source infocenterid ="+sourceInfocenterId);
			
			sSourceUserid="select infocenter_id from si_user_infocenter_t where user_id="+user_id+" and infocenter_name='"+needTobechangedName+"'";
			log(sSourceUserid);
			PreparedStatement stInfocenter=connection.prepareStatement("select infocenter_id from si_user_infocenter_t where user_id="+user_id+" and infocenter_name=?");
			stInfocenter.setString(1,needTobechangedName);
			rsSourceUser =stInfocenter.executeQuery();
			if(rsSourceUser.next())
				infocenterId=rsSourceUser.getInt("infocenter_id");
			log("infocenterid ="+infocenterId);
			rsSourceUser.close();
			stInfocenter.close();
			stSourceUser.close();
			try{	
				// Concatenates two ints only. This update has its own try, so a failure here is
				// logged and the child links are still processed.
				String aQuery ="UPDATE si_user_infocenter_t   SET source_infocenter_id="+sourceInfocenterId+ " WHERE infocenter_id="+infocenterId+"";
				log(aQuery);
				Statement stmt = connection.createStatement();
				stmt.executeUpdate(aQuery);
				stmt.close();
				connection.commit();
			}
	        catch( SQLException e ) 
			{
			    log("SQL EXCEPTION IN EXECUTE======="+e.toString()); 
			} 
	        catch (Exception e) {
	        	
				log("EXCEPTION IN EXECUTE======="+e ); 
			}
			// Runs after the update's commit on the same connection, using the resolved user_id
			// for child name lookups. An exception in either lookup above skips both the update
			// and this call.
			processAssociatedInfocenterDetails(connection,document,infocenterId,ownername,enterpriseid,createdby,lastupdatedby,user_id);
     }     
		catch( SQLException e ){
			log("SQL EXCEPTION IN EXECUTE======="+e.toString());
		} 
		catch (Exception e) {
			log("EXCEPTION IN EXECUTE======="+e ); 
		}
		try{
			// Reached after every outcome of the lookups because the catches above log and
			// continue.
			if(connection!=null)
				connection.close();
		}
		catch(Exception e){
			log(" EXCEPTION IN getDbconnection finalle"+e);
		}
}
/**
 * Creates one infocenter with its infoports and infoport objects, and returns the id the
 * infocenter procedure gives back in position 2, or 0 on a version skip. Values are first
 * collected from the root's direct children. Then the calls run in order: the infocenter, then for
 * each INFOPORTS element one infoport, then one object per ASSIGNED_ITEMS element under it.
 */
private int processInfocenterDetails(Document document,String ownername){
		Element root = document.getDocumentElement();
		CallableStatement  cstmt=null;	
		int error_code=0;
		String needTobechangedName;
		needTobechangedName=null;
		String error_message="";
		connection=connect.getDbconnection();
		int objectid=0;
		String infoportType=null;
		String versionNumber=null;
		int user_id=0;
		int enterpriseid=ImportDriver.enterpriseid;
		int createdby=ImportDriver.createdby;
		int lastupdatedby=ImportDriver.lastupdatedby;
		int infocenterId=0;
		int infoportId=0;
		boolean infocenterCreated=false;
		log("  ROOT ELEMENT == "+root.getTagName());
		NodeList elementChildrenList = root.getChildNodes();
		String UserName=null;

			String tagValue=null;

			HashMap var= new HashMap();


			int nchildnodes=elementChildrenList.getLength();
			log("No. Of childs Of This Infocenter XML="+nchildnodes);
	        for(int itemCount=0; itemCount <elementChildrenList.getLength();itemCount++)
			{
		   		Node theChildNode1 = elementChildrenList.item(itemCount);	
		   		if (theChildNode1.hasChildNodes())
		   		{
		   			// INFOPORTS is left for the later loop; every other child with content goes
		   			// into var by tag name, later read as INFOCENTER_ROWS, DESCRIPTION,
		   			// INFOCENTER_XML and so on.
		   			if(!theChildNode1.getNodeName().equals("INFOPORTS")){
		   				String   nodeName=theChildNode1.getNodeName();
			   			NodeList theChildOfChildNode = theChildNode1.getChildNodes();
			   			theChildOfChildNode.item(0).getNodeType();
			   			tagValue=theChildOfChildNode.item(0).getNodeValue();
		   				if(nodeName.equals("INFOCENTER_NAME"))
		   				{
		   					needTobechangedName=tagValue;
		   				}
		   				else if(nodeName.equals("VERSION_NUMBER")){
							versionNumber=tagValue ;
		 				}
		   				else if(nodeName.equals("USER_NAME")){
							try{
							    // UserName keeps the raw name for the version key even when the
							    // user_id lookup finds nothing.
							    UserName=tagValue;
								PreparedStatement st=connection.prepareStatement("SELECT user_id FROM si_users WHERE enterprise_id="+enterpriseid+ " AND user_name=?");
								log("SELECT user_id FROM si_users WHERE enterprise_id="+enterpriseid+ " AND user_name='"+tagValue+"'");
								st.setString(1,tagValue);
								ResultSet rs =st.executeQuery();
								if(rs.next())
									user_id=rs.getInt("user_id");
								rs.close();
								st.close();
								log("User Id"+user_id);
							}
							catch( SQLException e ) {
								log("SQL EXCEPTION IN EXECUTE======="+e.toString()); 
							} 
							catch (Exception e) {
								log("EXCEPTION IN EXECUTE======="+e ); 
							}
								
						}
					    var.put(nodeName, tagValue);
		   			}
		   		}
			}
	        // Id of an infocenter of the same name already owned by this user, or 0 if there is
	        // none; it is the id handed to exportGoodConfiguredxml.
	        int infocenterClobid=0;
	        try{
	        	PreparedStatement st=connection.prepareStatement("SELECT infocenter_id FROM si_user_infocenter_t WHERE infocenter_name=? and user_id="+user_id+"");
		        String cheackingInfocenter="SELECT infocenter_id FROM si_user_infocenter_t WHERE infocenter_name='"+needTobechangedName+"' and user_id="+user_id+"";
		        log(cheackingInfocenter);
		        st.setString(1,needTobechangedName);
	        	ResultSet rs =st.executeQuery();
	        	if(rs.next())
	        		infocenterClobid=rs.getInt("infocenter_id");
	        	rs.close();
	        	st.close();
	        }
	        catch( SQLException e ) {
				log("SQL EXCEPTION IN EXECUTE======="+e.toString()); 
			} 
			catch (Exception e) {
				log("EXCEPTION IN EXECUTE======="+e ); 
			}
	
	        
	      // Skip the import when this version is already recorded
	      Clob databaseClobUser = ImportDriver.exportGoodConfiguredxml(connection,infocenterClobid,"INFOCENTER");
	      // The key joins user and infocenter name with a hyphen: user admin and infocenter Sales
	      // give admin-Sales, and a missing USER_NAME gives null-Sales. Only the exact text 1
	      // stops the import; any other result continues.
	      String sSourceClob = ImportDriver.insertVersionRecord(connection,UserName+"-"+needTobechangedName,"INFOCENTER",versionNumber, databaseClobUser);
	      if (sSourceClob.equals("1"))
	      {
	    	  try{
	    	  	if(connection!=null)
	    	  		connection.close();
	    	  }
	    	  catch(Exception e){
	    	  	log(" EXCEPTION IN getDbconnection finalle"+e);
	    	  }
	    	  // Returns before any procedure runs, so copyMain does not count this file.
	    	  return 0;
	      }
	      
		// Rename statements for an existing infocenter; they are built but not executed
		String nameChange="UPDATE si_user_infocenter_t   SET infocenter_name =infocenter_name||to_char(sysdate,'dd_mm_yyyy HH_MM_SS AM') WHERE infocenter_name='"+needTobechangedName+"' and enterprise_id="+enterpriseid+"" ;
		nameChange=" UPDATE si_user_infocenter_tl  SET infocenter_name =infocenter_name||to_char(sysdate,'dd_mm_yyyy HH_MM_SS AM') WHERE infocenter_name='"+needTobechangedName+"'" ;
	
		try{
		                // Keys follow param_infocenter; no value is put for infocenter_id,
		                // error_code or error_message, and tags missing from the XML give null
		                // values.
		                HashMap	provideValues = new HashMap();
				
			
		                provideValues.put("user_id", String.valueOf(user_id));
		             
		                provideValues.put("infocenter_name", var.get("INFOCENTER_NAME") );
		                provideValues.put("infocenter_rows",var.get("INFOCENTER_ROWS"));       
		                provideValues.put("infocenter_columns", var.get("INFOCENTER_COLUMNS"));    
		                provideValues.put("description",var.get("DESCRIPTION") );            
		                provideValues.put("x_hierarchial_flag",var.get("HIERARCHIAL_FLAG"));  
		                provideValues.put("X_DISPLAY_ORDER",var.get("DISPLAY_ORDER"));
		                provideValues.put("default_infocenter_flag", var.get("DEFAULT_INFOCENTER_FLAG"));
		                provideValues.put("created_by", String.valueOf(createdby));          
		                provideValues.put("last_updated_by",String.valueOf( lastupdatedby));     
		                provideValues.put("xml",var.get("INFOCENTER_XML"));               
		                provideValues.put("comments",var.get("COMMENTS"));
		                log("Executing the Procedure Infocenter");
					    cstmt = SQLHelper.prepareCallableStatement( connection,param_infocenter, paramTypes_infocenter,STORED_PROC_NAME_INFOCENTER,provideValues, false);
					    							   							    		
					    cstmt.execute();
					    // Positions follow param_infocenter: 14 is error_code, 2 the generated
					    // infocenter_id and 15 error_message. The id is taken whatever the error
					    // code.
					    int theErrorcode =cstmt.getInt(14);
						infocenterId=cstmt.getInt(2);
						// Gates the whole infoport loop below; it stays false when execute or a
						// read throws.
						infocenterCreated=theErrorcode==0;
						log("Generated Infocenter Id=>"+infocenterId);
						 String theErrormesage=cstmt.getString(15);	
						log("error code no.:"+theErrorcode);
						
		
						cstmt.close();				
				
						if(theErrorcode!=0)
						{
							connection.rollback();
							log("error_alert======="+theErrormesage );
						}
		
						else
						{
							connection.commit();
						}

			// Records the version against the returned id after either branch above, so it runs
			// after a rollback too; it is skipped only by an exception.
			ImportDriver.updateVersionRecord(connection,UserName+"-"+needTobechangedName,"INFOCENTER",versionNumber,infocenterId);
			
		}
		catch( SQLException e ) {
			log("SQL EXCEPTION IN EXECUTE======="+e.toString()); 
		} 
		catch (Exception e) {
			log("EXCEPTION IN EXECUTE======="+e ); 
		}
		//////////////////////////////// INFOCENTER  Ends Here ///////////////////////////////////////////////////////////////////

		NodeList FILETEList = document.getElementsByTagName("INFOPORTS");
		Node FILETENode;

		// Every INFOPORTS element anywhere in the document, in document order, becomes one
		// infoport call; valueSet is rebuilt for each.
		for(int nport = 0; infocenterCreated && nport < FILETEList.getLength() ; nport++)
		{
			FILETENode = FILETEList.item(nport);
			HashMap valueSet= new HashMap();
			Element nportElement=(Element) FILETENode;
			NodeList nElementTypenports = nportElement.getChildNodes(); 
	        for(int nstatus=0;nstatus < nElementTypenports.getLength();nstatus++)
			{
				Node nobjecttypex = nElementTypenports.item(nstatus);	
				if(nobjecttypex.hasChildNodes())
				{
					// These three children are excluded from the infoport's own values; only
					// ASSIGNED_ITEMS is read later, in the second pass.
					if(!nobjecttypex.getNodeName().equals("ASSIGNED_ITEMS")&& !nobjecttypex.getNodeName().equals("BOOKMARK_DETAILS") && !nobjecttypex.getNodeName().equals("TEXT_INFOPORT_DETAILS")){
						String nodeName= nobjecttypex.getNodeName();
						NodeList nelementTypeItems = nobjecttypex.getChildNodes();
	        		
					nelementTypeItems.item(0).getNodeType();
					String nElementType = nelementTypeItems.item(0).getNodeValue();  
				 	if(nodeName.equals("INFOPORT_TYPE")){
	
				 		try{
						// Translates the type from its meaning to a lookup code. nodeName is
						// always INFOPORT_TYPE here, so concatenating it only fixes the
						// lookup_type filter. With no match the meaning text itself is sent as
						// infoport_type_id.
						PreparedStatement st=connection.prepareStatement("SELECT lookup_code FROM si_lookups WHERE meaning=? AND upper(lookup_type)='"+nodeName+"'");
						log("SELECT lookup_code FROM si_lookups WHERE meaning='"+nElementType+"' AND upper(lookup_type)='"+nodeName+"'");
						st.setString(1,nElementType);
						ResultSet rs =st.executeQuery();
			      	  	if(rs.next())
			      	  		nElementType =rs.getString("lookup_code");
			      	  	  rs.close();
			      	  	st.close();
				     	}
				     	catch( SQLException e ) {
					   log("SQL EXCEPTION IN EXECUTE======="+e.toString()); 
					} 
				     	catch (Exception e) {
					  log("EXCEPTION IN EXECUTE======="+e ); 
					}
	
				 	}
	            				valueSet.put(nodeName,nElementType );
				}
				}
			}
	     	// infocenter_id is the id returned by the infocenter call; the other values come from
	     	// this infoport's valueSet.
	     	try{
	     		HashMap provideValuesInfoportObbejcts = new HashMap();
	            provideValuesInfoportObbejcts.put("infocenter_id",String.valueOf( infocenterId));
	            provideValuesInfoportObbejcts.put("infoport_name",(String)valueSet.get("INFOPORT_NAME"));
	            provideValuesInfoportObbejcts.put("infoport_type_id",(String)valueSet.get("INFOPORT_TYPE"));       
	            provideValuesInfoportObbejcts.put("description", (String)valueSet.get("DESCRIPTION"));
	            provideValuesInfoportObbejcts.put("infoport_position",(String)valueSet.get("INFOPORT_POSITION"));    
	            provideValuesInfoportObbejcts.put("obj_filter_expression", (String)valueSet.get("INFOPORT_FILTER"));            
	            provideValuesInfoportObbejcts.put("created_by",String.valueOf( createdby) );
	            provideValuesInfoportObbejcts.put("last_updated_by",String.valueOf(lastupdatedby));          
	            provideValuesInfoportObbejcts.put("xml",(String)valueSet.get("INFOPORT_XML"));               
	            provideValuesInfoportObbejcts.put("comments",(String)valueSet.get("COMMENTS"));
	    	    // Reset before each call so a failed or throwing call leaves 0, which blocks
	    	    // ASSIGNED_ITEMS processing for this infoport.
	    	    infoportId=0;
	    	    log("Executing the Procedure Infoport");
			    cstmt = SQLHelper.prepareCallableStatement( connection,param_infoport, paramTypes_infoport,STORED_PROC_NAME_INFOPORTS,provideValuesInfoportObbejcts, false);
			    
	             cstmt.execute();
	            error_code =cstmt.getInt(12);
				// Positions follow param_infoport: 12 is error_code, 2 infoport_id and 13
				// error_message. The id is kept only when the error code is 0.
				infoportId=error_code==0 ? cstmt.getInt(2) : 0;
			    log("Infoport Id Generated is=>"+infoportId);
				 error_message=cstmt.getString(13);	
				cstmt.close();
				cstmt =null;				
				// Each infoport is committed or rolled back alone, so infoports already saved stay
				// in place when a later one fails.
				if(error_code!=0){
					connection.rollback();
					log("error_alert======="+error_message );
				}
				else
				{
					connection.commit();
				}
		         
	 	        }

	        
		        catch( SQLException e ) {
			    log("SQL EXCEPTION IN EXECUTE======="+e.toString()); 
		        } 
			    catch (Exception e) {
			       log("EXCEPTION IN EXECUTE======="+e ); 
			    }
	        	///////////////////////////////////////////////////////////////////////////////////////////////////
	        	//////////////////////////////INFOPORT_OBJECTS Start from here ////////////////////////////////////
	        	///////////////////////////////////////////////////////////////////////////////////////////////////
	        	  for(int nelement= 0; nelement < nElementTypenports.getLength(); nelement++)
				    { 
					 Node nobjecttypex = nElementTypenports.item(nelement);	
					if(nobjecttypex.hasChildNodes() && nobjecttypex.getNodeName().equals("INFOPORT_TYPE"))
					{
						NodeList nelementTypeItems = nobjecttypex.getChildNodes();
						// The raw meaning, not the lookup code, selects the object lookup below.
						// Since it is set during this same pass, INFOPORT_TYPE must precede
						// ASSIGNED_ITEMS. Otherwise the previous infoport's type is used, or null,
						// whose equals call throws and is logged.
						infoportType=nelementTypeItems.item(0).getNodeValue();
					}
					if(nobjecttypex.hasChildNodes())
					  {
							if(nobjecttypex.getNodeName().equals("ASSIGNED_ITEMS") && infoportId!=0)
							{
								Element nobjectElement=(Element) nobjecttypex;
								NodeList nobjectsofType = nobjectElement.getChildNodes(); 
								// Reset for each ASSIGNED_ITEMS element and set only by a
								// PARENT_NAME child. It is used only for Chart Output, so
								// PARENT_NAME must come before ITEM_NAME.
								int dashboardId=0;
						           
	   		   					for(int nitemCount = 0; nitemCount < nobjectsofType.getLength(); nitemCount ++){
	   		   						Node theitemNode = nobjectsofType.item(nitemCount);	
	   		   				// Whitespace text between item tags has no children and is ignored.
	   		   				if(theitemNode.hasChildNodes())
	   		   				{
								log("Enter IF");
	   		   					String   nodeName=theitemNode.getNodeName();
							     	NodeList theChildOfChildNode = theitemNode.getChildNodes();
								 	theChildOfChildNode.item(0).getNodeType();
							 	 	tagValue=theChildOfChildNode.item(0).getNodeValue();
								// Item tags go into the same valueSet as the infoport tags, so an
								// item without COMMENTS or DISPLAY_ORDER is sent with whatever the
								// infoport level left under that key.
								valueSet.put(nodeName, tagValue);
								try
								{   				                		 
									// Resolves to a dashboard linked to user_id in this
									// enterprise; with no match dashboardId stays 0.
									if(nodeName.equals("PARENT_NAME")){
									   String	chekingDashboardid="SELECT A.DASHBOARD_ID dashboard_id FROM SI_DASHBOARDS_T A,SI_USER_DASHBOARDS  B  WHERE A.DASHBOARD_ID=B.DASHBOARD_ID AND A.DASHBOARD_NAME='"+tagValue+"' AND USER_ID="+user_id+" and enterprise_id="+enterpriseid+"";
									   PreparedStatement st=connection.prepareStatement("SELECT A.DASHBOARD_ID dashboard_id FROM SI_DASHBOARDS_T A,SI_USER_DASHBOARDS  B  WHERE A.DASHBOARD_ID=B.DASHBOARD_ID AND A.DASHBOARD_NAME=? AND USER_ID="+user_id+" and enterprise_id="+enterpriseid+"");
									   st.setString(1,tagValue);
									   ResultSet rs =st.executeQuery();
									   log(chekingDashboardid);
									   if(rs.next())
										   dashboardId =rs.getInt("dashboard_id");
									  
									   rs.close();
									   st.close();
									}
									if(nodeName.equals("ITEM_NAME")){
										log("item name"+tagValue);
										log("infoport type name"+infoportType);
										// Each type searches by ITEM_NAME in its own place: Input
										// Forms in si_metrics_t, Dashboards among the user's
										// dashboards, Report Output and Report Links in si_reports
										// by creator, and Chart Output among presentations on the
										// parent dashboard. Any other type leaves objectid
										// unchanged.
										if((infoportType).equals("Input Forms")){							   	
											String	chekingFormid="SELECT metric_id FROM si_metrics_t WHERE metric_name='"+tagValue+"' and enterprise_id="+enterpriseid+"";
											log(chekingFormid);
											   PreparedStatement st=connection.prepareStatement("SELECT metric_id FROM si_metrics_t WHERE metric_name=? and enterprise_id="+enterpriseid+"");
											   st.setString(1,tagValue);
											   ResultSet rs =st.executeQuery();
											   if(rs.next())
												   objectid =rs.getInt("metric_id");
											   rs.close();
											   st.close();
											   log("Object Id Generated is=>"+objectid);
										}
										else if((infoportType).equals("Dashboards")){
											String	chekingDashboardid="SELECT A.DASHBOARD_ID dashboard_id FROM SI_DASHBOARDS_T A,SI_USER_DASHBOARDS  B  WHERE A.DASHBOARD_ID=B.DASHBOARD_ID AND A.DASHBOARD_NAME='"+tagValue+"' AND USER_ID="+user_id+" and enterprise_id="+enterpriseid+"";
											   PreparedStatement st=connection.prepareStatement("SELECT A.DASHBOARD_ID dashboard_id FROM SI_DASHBOARDS_T A,SI_USER_DASHBOARDS  B  WHERE A.DASHBOARD_ID=B.DASHBOARD_ID AND A.DASHBOARD_NAME=? AND USER_ID="+user_id+" and enterprise_id="+enterpriseid+"");
											   st.setString(1,tagValue);
											   ResultSet rs =st.executeQuery();
										  	 log(chekingDashboardid);
											   if(rs.next())
												   objectid=rs.getInt("dashboard_id");
											   rs.close();
											   st.close();
											   log("Object Id Generated is=>" +objectid);
										}
										else if((infoportType).equals("Report Output")){
											String	chekingDashboardid="SELECT report_id FROM si_reports WHERE report_name='"+tagValue+"' and created_by="+user_id+"";
										  	 log(chekingDashboardid);
											   PreparedStatement st=connection.prepareStatement("SELECT report_id FROM si_reports WHERE report_name=? and created_by="+user_id+"");
											   st.setString(1,tagValue);
											   ResultSet rs =st.executeQuery();
											   if(rs.next())
												   objectid=rs.getInt("report_id");
											   rs.close();
											   st.close();
											   log("Object Id Generated is=>" +objectid);
										}
										else if((infoportType).equals("Report Links")){
											String	chekingDashboardid="SELECT report_id FROM si_reports WHERE report_name='"+tagValue+"' and created_by="+user_id+"";
										  	 log(chekingDashboardid);
											   PreparedStatement st=connection.prepareStatement("SELECT report_id FROM si_reports WHERE report_name=? and created_by="+user_id+"");
											   st.setString(1,tagValue);
											   ResultSet rs =st.executeQuery();
											   if(rs.next())
												   objectid =rs.getInt("report_id");
											   rs.close();
											   st.close();
											   log("Object Id Generated is=>" +objectid);
										}
										else  if((infoportType).equals("Chart Output")){
											String	chekingDashboardid="SELECT a.presentation_id FROM si_presentations A,SI_DAShBOARD_PRESENTATIONS B  WHERE A.PRESENTATION_ID=B.PRESENTATION_ID AND a.presentation_name='"+tagValue+"' and A.enterprise_id="+enterpriseid+" AND DASHBOARD_ID="+dashboardId+"";
										  	 log(chekingDashboardid);
											   PreparedStatement st=connection.prepareStatement("SELECT a.presentation_id FROM si_presentations A,SI_DAShBOARD_PRESENTATIONS B  WHERE A.PRESENTATION_ID=B.PRESENTATION_ID AND a.presentation_name=? and A.enterprise_id="+enterpriseid+" AND DASHBOARD_ID="+dashboardId+"");
											   st.setString(1,tagValue);
											   ResultSet rs =st.executeQuery();
											   if(rs.next())
												   objectid =rs.getInt("presentation_id");
											   rs.close();
											   st.close();
											   log("Object Id Generated is=>" +objectid);
										}
									}
								}
								catch( SQLException e ) {
									log("SQL EXCEPTION IN EXECUTE======="+e.toString()); 
							    } 
								catch (Exception e) {
								   log("EXCEPTION IN EXECUTE======="+e ); 
								}
							  }
						  }
							  
		            // One insert per ASSIGNED_ITEMS element, using the last ITEM_NAME,
		            // DISPLAY_ORDER, XML and COMMENTS values seen among its children.
		            try
		            {
			          log("object_id=>"+objectid);
			          HashMap provideValuesInfoportObbejcts = new HashMap();
	           	
			          provideValuesInfoportObbejcts.put("mode", "INSERT");           
			          provideValuesInfoportObbejcts.put("infoport_id", String.valueOf(infoportId));    
			          provideValuesInfoportObbejcts.put("object_id",String.valueOf( objectid));          
			          provideValuesInfoportObbejcts.put("object_name",(String)valueSet.get("ITEM_NAME"));     
			          provideValuesInfoportObbejcts.put("display_order",(String)valueSet.get("DISPLAY_ORDER"));      
			          provideValuesInfoportObbejcts.put("created_by",String.valueOf(createdby) );
			          provideValuesInfoportObbejcts.put("last_updated_by",String.valueOf(lastupdatedby));   
			          provideValuesInfoportObbejcts.put("xml",(String)valueSet.get("XML"));               
			          provideValuesInfoportObbejcts.put("comments",(String)valueSet.get("COMMENTS") );
						log("procedure the Infoport objects");
						cstmt = SQLHelper.prepareCallableStatement( connection,param_infoportobjects, paramTypes_infoportobjects,STORED_PROC_NAME_INFOPORT_OBJECTS,provideValuesInfoportObbejcts, false);
						cstmt.execute();
						 // Positions 10 and 11 are error_code and error_message in
						 // param_infoportobjects.
						 error_code =cstmt.getInt(10);
						 error_message=cstmt.getString(11);
						 log("error code no.:"+error_code);
						cstmt.close();
						cstmt =null;				
						if(error_code!=0){
							connection.rollback();
							log("error_alert======="+error_message );
						}
						else
						{
							connection.commit();
						}
						// Cleared after a completed call so that an item whose name matches no row
						// is sent with 0.
						objectid=0;
            }
	        catch( SQLException e ) {
			    log("SQL EXCEPTION IN EXECUTE======="+e.toString()); 
	        } 
    	    catch (Exception e) {
    	       log("EXCEPTION IN EXECUTE======="+e ); 
            }
          }
	    }// if hasnodes 
	  }//for loop 
    }
        
       	    try{
       	    	// Ends this import's connection; the returned id is the infocenter's even when
       	    	// later infoport or object calls failed.
       	    	if(connection!=null)
       	    		connection.close();
       	    }
       	    catch(Exception e){
       	    	log(" EXCEPTION IN getDbconnection finalle"+e);
       	    }
        return infocenterId;
}

/**
 * Hands the running nSuccess count to ImportDriver and logs it, so it belongs after all copyMain
 * imports.
 */
public static void TotalObjectImported()
{
	ImportDriver.TotalObjectImported(nSuccess);
	log("Total Imorted=>"+nSuccess);
}
/**
 * Every message from this class, including the logged SQL text, goes through ImportDriver.log.
 */
private static void log( String str ) {
	ImportDriver.log(str);
} 


}
