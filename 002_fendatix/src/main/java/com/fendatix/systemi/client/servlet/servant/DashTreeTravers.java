/*
 * Adapts a tree of DefaultMutableTreeNode objects to TreeTraversable for dashboard navigation.
 * Each method treats a null node as the root. For other nodes it reads the node's HashMap user
 * object, whose Integer "identity" selects the kind: 0, 1, 3 and 2 pair with the dashboard, chart,
 * report and associated-dashboard tooltip labels. Display text comes from labelsMap, and ids,
 * links and icon suffixes come from the node's own map.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.TreeTraversable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

public class DashTreeTravers implements TreeTraversable {

   static final String CLASS_ID = "DashTreeTravers";
   static final String L_DASH = "tooltip.dash";
   static final String L_ASSOC_DASH = "tooltip.assocdash";
   static final String L_REPORT= "tooltip.rep";
   static final String L_CHART= "tooltip.chrt";
   static final String L_DASHBRDS="label.dashbrds";
   
   /**
    * Root given to the constructor; getChildren(null) lists its children.
    */
   DefaultMutableTreeNode treeRoot = null;
   /**
    * Label texts keyed by the L_ constants; a missing key yields an empty label.
    */
   HashMap labelsMap = null;
   
   DashTreeTravers (DefaultMutableTreeNode tr, HashMap ls) {
      treeRoot = tr;
      labelsMap = ls;
   }
   
   public ArrayList getChildren(Object node) {
      ArrayList a = null;
      if (node == null)
         a = getList(treeRoot.children());
      else 
         a = getList(((DefaultMutableTreeNode)node).children());
      return a;
   }

   public String getName(Object obj) {
      if (obj == null) {
         String label = "";
         if (labelsMap.get(L_DASHBRDS) != null) {
            label = (String)labelsMap.get(L_DASHBRDS);
         }

         return label;
      }
      else {
         // A non-root node must hold a HashMap user object; its "entryname" is the displayed name.
         HashMap node = (HashMap)((DefaultMutableTreeNode)obj).getUserObject();
         return (String)node.get("entryname");
      }
   }
   public String getId(Object obj) {
      if (obj == null) return "0";
      HashMap node = (HashMap)((DefaultMutableTreeNode)obj).getUserObject();
      return getNodeId (node);
   }
   public String getHref(Object obj) {
      if (obj == null) return null;
      HashMap node = (HashMap)((DefaultMutableTreeNode)obj).getUserObject();
      // Report nodes (identity 3) and nodes without "link" get no href, even when a link is
      // stored.
      if ( (node.get("link") == null) || ((Integer)node.get("identity")).equals(new Integer(3))) {
         return null;
      }

      return (String)node.get("link");
   }
   public String getPage(Object obj) {
      return "Dashnavigtree";
   }
   public boolean isTheObject(Object obj, String nodeid) {
      if (obj == null) return false;
      HashMap node = (HashMap)((DefaultMutableTreeNode)obj).getUserObject();
      // nodeid must carry the identity prefix that getNodeId adds, such as "3" followed by the
      // report id.
      String id = getNodeId (node);
      if (id.equals(nodeid)) {
         return true;
      }
      else {
         return false;
      }
   }
   
   /**
    * Icon suffix: "_chart" for identity 1, "_report" for 3, and empty for 0, 2, any other value
    * and the root.
    */
   public String getImageModifier(Object obj) {
      if (obj == null) return "";
      HashMap node = (HashMap)((DefaultMutableTreeNode)obj).getUserObject();
      if ( ((Integer)node.get("identity")).equals(new Integer(0)) ) {
         return "";
      }
      else if ( ((Integer)node.get("identity")).equals(new Integer(1)) ) {
         return "_chart";
      }
      else if ( ((Integer)node.get("identity")).equals(new Integer(3)) ) {
         return "_report";
      }
      else if ( ((Integer)node.get("identity")).equals(new Integer(2)) ) {
         return "";
      }
      
      return "";
   }

   public String getNodeLeafType(Object obj) {
      if (obj == null) {
         return "dashtreeroot";
      }
      else {
         HashMap node = (HashMap)((DefaultMutableTreeNode)obj).getUserObject();
         return String.valueOf(node.get("identity"));
      }
   }

   /**
    * Returns null for the root and for unknown identities, but an empty string for a known kind
    * whose label key is absent.
    */
   public String getToolTip(Object obj) {
      if (obj == null) return null;
      HashMap node = (HashMap)((DefaultMutableTreeNode)obj).getUserObject();
      String label = "";
      if ( ((Integer)node.get("identity")).equals(new Integer(0)) ) {
         if (labelsMap.get(L_DASH) != null) {
            label = (String)labelsMap.get(L_DASH);
         }

         return label;
      }
      else if ( ((Integer)node.get("identity")).equals(new Integer(1)) ) {
         if (labelsMap.get(L_CHART) != null) {
            label = (String)labelsMap.get(L_CHART);
         }
         return label;
      }
      else if ( ((Integer)node.get("identity")).equals(new Integer(3)) ) {
         if (labelsMap.get(L_REPORT) != null) {
            label = (String)labelsMap.get(L_REPORT);
         }
         return label;
      }
      else if ( ((Integer)node.get("identity")).equals(new Integer(2)) ) {
         if (labelsMap.get(L_ASSOC_DASH) != null) {
            label = (String)labelsMap.get(L_ASSOC_DASH);
         }
         return label;
      }
      return null;
   }

   /**
    * Prefixes the identity digit to the kind's key field: identity 1 with chartid 42 gives "142".
    * Kinds 0 and 2 both use dashboardf, and the digit keeps them apart. An unknown identity gives
    * "". A node without an Integer "identity" throws NullPointerException here and in the other
    * identity checks.
    */
   String getNodeId(Map node) {
      String id = "";
      if ( ((Integer)node.get("identity")).equals(new Integer(0)) ) {
         id = new StringBuffer().append (0).append (String.valueOf (node.get("dashboardf"))).toString();
      }
      else if ( ((Integer)node.get("identity")).equals(new Integer(1)) ) {
         id = new StringBuffer().append (1).append (String.valueOf  (node.get("chartid"))).toString();
      }
      else if ( ((Integer)node.get("identity")).equals(new Integer(3)) ) {
         id = new StringBuffer().append (3).append (String.valueOf (node.get("reportid"))).toString();
      }
      else if ( ((Integer)node.get("identity")).equals(new Integer(2)) ) {
         id = new StringBuffer().append (2).append (String.valueOf (node.get("dashboardf"))).toString();
      }

      return id;
   }
   
   /**
    * Drains the enumeration into a new list.
    */
   ArrayList getList(Enumeration en) {
      ArrayList a = new ArrayList();
      while (en.hasMoreElements()) {
         a.add(en.nextElement());
      }
      return a;
   }

}
