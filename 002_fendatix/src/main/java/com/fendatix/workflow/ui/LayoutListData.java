/*
 * Holds a tree node's name and id, plus a settable display string that starts as the name and is
 * what toString returns, so the shown text follows setString.
 */
package com.fendatix.workflow.ui;

public class LayoutListData{
   protected String  name;
   protected String  id;
   protected String  string;
   
   
   static final int   MAXLENGTH = 30;
   
   public LayoutListData(String name, String id)
   {
      this.name = name;
      this.id = id;
      this.string = name;
   }
   
   public String getName() {
      return name;
   }
   
   public String getId() {
      return id;
   }
   
   public void setString(String s)
   {
      string = s;
   }
   
   public String string()
   {
      return string;
   }

   public String  toString() {
      return string;
   }
}
