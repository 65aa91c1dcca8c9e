/*
 * Works out which parent and child infocenter tabs apply to a request and marks the active ones
 * for the page. One init queries the database to resolve the parent and load its children, saving
 * the list in the session under "child_tabs"; the other rebuilds the same broadcast entry from
 * that session list without queries. The fields carry the result from init into highlight, which
 * sets each tab map's "on" and "off" entries and adds flags to the broadcast map, so highlight
 * relies on an init having run first on the same instance.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lombok.SneakyThrows;

public class InfocenterTabs {
	private static String CLASS_ID = "InfocenterTabs";
	
	/**
	 * parentInfocenId -1 means no parent, which highlight treats as a top-level infocenter;
	 * currInfocenId -1 means no active child chosen.
	 */
	int parentInfocenId = -1;
	int currInfocenId = -1;
	List childTabsList = null;
	
	
       /* Initialises the infocenter tabs map:
	* 1) First determine the parent infocenter id;
	* 2) If a parent was found, retrieve the list of its child infocenters
	*    and store it in the broadcast map and the session.
	* */	 		
       public void init(Connection conn, int currParIntocenId, int requestedInfocenId, HashMap broadcast,
    		   String userId, BaseFormProcessor prp) {
	    						    	        	
		currInfocenId = requestedInfocenId;
		
		// A requested parent becomes parentInfocenId and its active child is picked later from its
		// children; otherwise a passed-in parent id wins, else the hierarchy table is asked, which
		// can leave -1.
		if (! isParent(conn, currInfocenId)) { 		  // regular infocen
			
	        if (currParIntocenId != -1){                 // parent id was passed in
			    parentInfocenId = currParIntocenId;
			} else {                                     // look up the parent of this child
			    parentInfocenId = isChild(conn, currInfocenId);
			} 
	    } else {              // get child infocenter
	    	
	            parentInfocenId = currInfocenId;  // the parent infocen itself
	            currInfocenId = -1; // active child is determined later
	        }
		
		// With no parent nothing is loaded, so broadcast gets no child tabs and any earlier
		// session list stays.
		if (parentInfocenId != -1) {
			
			childTabsList = getChildInfocenTabs(conn, userId, prp);   // <- currInfoId identified - in this method!!
			
			HashMap child_tabs = new HashMap();
	        child_tabs.put("child_infocen_list", childTabsList);
			broadcast.put("child_tabs", child_tabs);
			prp.getSession().putValue("child_tabs", childTabsList);
		}

	}
	 
	public void init(int currParIntocenId, int requestedInfocenId, HashMap broadcast,
	 		BaseFormProcessor prp) {
    	 					    	        	
 		parentInfocenId = currParIntocenId;
 		currInfocenId = requestedInfocenId;
 		
 		// Reuse needs both a parent id and a stored list; otherwise childTabsList stays null and
 		// highlight marks no child tab.
 		if ((parentInfocenId != -1) && (prp.getSession().getValue("child_tabs") != null)){    // reuse the child tabs kept in the session
 			
 	        childTabsList = (List) prp.getSession().getValue("child_tabs");
 	        HashMap child_tabs = new HashMap();
 	        child_tabs.put("child_infocen_list", childTabsList);
            broadcast.put("child_tabs", child_tabs);
 			
 		}

 	}
 	
    static boolean isParent(Connection conn, int infoc_id) {

       String parent_query = "select 1 from si_user_infocenter where hierarchial_flag = 'Y' and infocenter_id = "
				+ infoc_id;

		Logger.debug(CLASS_ID, "query to check if infocen is parent:"+parent_query, null);
     
		if (SQLHelper.executeQuery(conn, parent_query) > 0) 
		   return true;
		 else
		 	return false;
	       
    }
    
    static  int isChild(Connection conn, int infoc_id) {
	
       // returns the parent infocenter id, or -1 if there is none
       String child_query = "select parent_infocenter_id from si_hierarchial_infocenters where child_infocenter_id = "
	    		+ infoc_id;

		Logger.debug(CLASS_ID, "query to check if infocen is child:"+child_query, null);
     
       return (SQLHelper.executeQuery(conn, child_query, 1, -1));
    	
    }
    
    @SneakyThrows
    List getChildInfocenTabs(Connection conn, final String _userId, BaseFormProcessor prp) {
    	// A mutable buffer because the anonymous handler cannot reassign a local of this method;
    	// "-1" means no active child yet.
    	final StringBuffer resChildId = new StringBuffer("-1");	
        // NVL turns a missing flag into 'N' so the equals("Y") check never sees null;
        // display_order fixes tab order and which child counts as first.
        String child_tab_query = "SELECT b.infocenter_name, NVL(a.default_infocenter_flag,'N'), b.infocenter_id, b.xml " +
        						 "FROM si_hierarchial_infocenters a, si_user_infocenter b "+
					"WHERE a.child_infocenter_id = b.infocenter_id "+
					"AND a.parent_infocenter_id = "+
					parentInfocenId + " order by a.display_order";
        
        Logger.debug(CLASS_ID, "query to get child infocenters:"+child_tab_query, null);
        final List childList = new ArrayList();
        SQLHelper.executeQuery(conn, child_tab_query, new ResultHandler(){
        
        	public void handle(ResultSet rs) throws Exception {
        		int firstId = -1;
        	    while (rs.next()) {
        	    	HashMap child = new HashMap();	
        	    	child.put("ch_name", rs.getString(1));
        	    	// numeric values are stored as Strings
			        child.put("ch_inf_id", rs.getInt(3)+"");
			        child.put("par", parentInfocenId+"");
			        child.put("Userid",_userId);
			        BaseFormProcessor.applyUniqueId(child);
			      
			        // get current infocen id
			        if (currInfocenId > 0 ) {		// it is a child (not top_parent)
			        	if (rs.getInt(3) == currInfocenId){		        		
			        		resChildId.setLength(0);
			        		resChildId.append(rs.getInt(3)+"");   // setting an object value
					}
			        } else {					// it is top parent infocen
			        	if (firstId == -1) {
			        		firstId =  rs.getInt(3);
			        	}
			        	if ((rs.getString(2)).equals("Y")) {
	        		
			        		resChildId.setLength(0);
			        		resChildId.append(rs.getInt(3)+"");   // setting an object value
			        	}
					
			        }
			        
			        if (rs.isLast()) {
			        	// no match found: fall back to the first child
			        	if (resChildId.toString().equals("-1") ){
			        		resChildId.setLength(0);
				        	resChildId.append(String.valueOf(firstId));
				        	
				        }
			        	child.put("lastrow", new HashMap());
			        }
				InfocenterHelper.processLayoutInfo(child,
							   rs.getString("XML"));
			        childList.add(child);
			}
        	
        }
        
        });
        
        try {
			// With no children the handler loop never runs, so "-1" is parsed and currInfocenId
			// becomes -1.
			currInfocenId = Integer.parseInt(resChildId.toString());
		} catch (NumberFormatException nfe) {
			Logger.debug(CLASS_ID,"could not obtain current infocenter id: "+nfe.getMessage(), null);
		}
        return childList;
    }
    
    void highlight(HashMap broadcast, BaseFormProcessor prp) {
    	
    	try  {

           if (parentInfocenId != -1) {    // regular parent-child

              // Only the parent tab whose infocenid text equals the parent id gets "on" as a
              // shallow copy of itself; every other gets null.
              if ((prp.getSession().getValue("infocenter_tabs") != null) && (((HashMap) prp.getSession().getValue("infocenter_tabs")).get("parent_tabs") != null)) {
				 
				List parTabs = (ArrayList) ((HashMap) prp.getSession().getValue("infocenter_tabs")).get("parent_tabs");
				for (int len = 0; len < parTabs.size(); len++ ) {
					HashMap part = (HashMap) parTabs.get(len);
					if ((part.get("infocenid") != null) 
							&& (((String) part.get("infocenid")).equals(parentInfocenId+"")))
						
						 part.put("on", part.clone());
					else {
						
						part.put("on", null);   // set null to open
				
					}
					
				} //for
				broadcast.put("highlightp", "true");
			
			}   

			if ((prp.getSession().getValue("infocenter_tabs") != null) && (((HashMap) prp.getSession().getValue("infocenter_tabs")).get("navigtabs") != null)) {

				List navig = (ArrayList) ((HashMap) prp.getSession().getValue("infocenter_tabs")).get("navigtabs");
				for (int len = 0; len < navig.size(); len++) {
					HashMap ntabs = (HashMap) navig.get(len);

					if (ntabs.get("parent") != null) {
						HashMap part = (HashMap) ntabs.get("parent");
						// Old markers are cleared before cloning so the copy does not carry
						// earlier "on"/"off" entries; the match gets on=copy, off=null and the
						// rest the reverse.
						part.remove("on");
						part.remove("off");

						if ((part.get("infocenid") != null)
								&& ((String) part.get("infocenid")).equals(parentInfocenId + "")) {
							part.put("off", null);
							part.put("on", part.clone());
						} else {
							part.put("on", null);
							part.put("off", part.clone());
						}
					}
					broadcast.put("highlightNP", "true");
				}
			}

			// mark the active child tab
			if (childTabsList != null) {
				for (int len = 0; len < childTabsList.size(); len++) {
					HashMap part = (HashMap) childTabsList.get(len);
					if (part.get("ch_inf_id") != null) {
						part.remove("on");
						part.remove("off");
						// Child ids are stored as strings, so currInfocenId is compared as text;
						// at -1 no child is on.
						if (((String) part.get("ch_inf_id")).equals(String.valueOf(currInfocenId))) {
							part.put("on", part.clone());
							part.put("off", null);
						} else {
							part.put("off", part.clone());
							part.put("on", null);
						}
					}
				}
			}
			
	       }  // if parentInfocenId != -1 
		   else {                         // top level infocen
			
			broadcast.put("INF_ON","_on");
			
			if ((prp.getSession().getValue("infocenter_tabs") != null) && (((HashMap) prp.getSession().getValue("infocenter_tabs")).get("dropdown") != null)) {
				HashMap drp = ((HashMap) ((HashMap) prp.getSession().getValue("infocenter_tabs")).get("dropdown"));
				
				drp.put("INF_ON","_on");
				if ((drp.get("droparrow") !=null)) {
					((HashMap) drp.get("droparrow")).put("INF_ON","_on");
				}
			
				broadcast.put("highlightd", "true");
			}

		 if ((prp.getSession().getValue("infocenter_tabs") != null) && (((HashMap) prp.getSession().getValue("infocenter_tabs")).get("navigtabs") != null)) {
		   
			List navig = (ArrayList) ((HashMap)prp.getSession().getValue("infocenter_tabs")).get("navigtabs");
			for (int len = 0; len < navig.size(); len++) {
				HashMap ntabs = (HashMap) navig.get(len);

				if (ntabs.get("regular") != null) {
				    HashMap part = (HashMap) ntabs.get("regular");
				    part.remove("on");
					
					// currInfocenId here is still the requested id, since a top-level init leaves
					// it unchanged.
					if ((part.get("infocenid") != null)
							&& ((String) part.get("infocenid")).equals(currInfocenId + "")) {
						part.put("on", part.clone());
						
					} else {
					   part.put("on", null);
					}

				}

			}
			
			broadcast.put("highligateNR", "true");
		} //  navig id null
			
		 }  // else 

	} catch (Exception ex) {
		// Any cast or lookup failure is logged and swallowed, keeping whatever marks were already
		// set.
		Logger.error(CLASS_ID, "error highlighting tabs", ex);

	} 
  }
}
