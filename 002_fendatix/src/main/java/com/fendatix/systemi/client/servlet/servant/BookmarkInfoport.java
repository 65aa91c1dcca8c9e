/*
 * Holds a bookmark portlet's entries as two parallel lists, titles and links, and converts them to
 * and from the XML string inherited from Infoport. constructXML appends numbered Title and Link
 * elements followed by the layout XML. parseXML reads up to six numbered pairs back and uses "#*"
 * for absent values.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.util.XmlStringParser;
import com.fendatix.util.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class  BookmarkInfoport extends Infoport {

   /**
    * titles and links are parallel: index i in each belongs to the same bookmark, and loops index
    * links by the size of titles.
    */
   List titles;
   List links;

   BookmarkInfoport(Infoport infoportData) {
      super(infoportData);
   }

   BookmarkInfoport(Infoport infoportData, List titles, List links){
      super(infoportData);
      this.titles = titles;
      this.links = links;
      this.column = infoportData.column;
      this.height = infoportData.height;
   }

   /**
    * Appends to whatever xml already holds. Element names carry 1-based indexes, e.g. the third
    * bookmark becomes Title3 and Link3. An empty title is written as the "#*" placeholder; titles
    * are HTML-encoded and links URL-encoded.
    */
   void constructXML() {
      xml = xml.concat("<xmlinfo>");
      //Bookmarks
      xml = xml + "<AllBookmarks>";

      for (int i=0;i<titles.size();i++){
         String temptitle = (String)titles.get(i);
         String templink = (String)links.get(i);
         if (temptitle.equals("")) temptitle = "#*";
         if (templink.equals("")) templink = "#*";

         xml = xml + "<Bookmark>";

         xml = xml + "<Title" + (i+1) +">" +  HttpUtils.htmlEncode(temptitle) +"</Title" + (i+1) +">";
         xml = xml + "<Link" + (i+1)+ ">" + HttpUtils.urlEncode((String)links.get(i)) + "</Link" + (i+1) + ">";

         xml = xml + "</Bookmark>";
      }
      xml = xml + "</AllBookmarks>";
      xml = xml.concat(layoutXML());
      xml = xml.concat("</xmlinfo>");        
   }

   void parseXML() {
      super.parseXML();
      ArrayList keys = new ArrayList();
      int i;
      // The keys cover only Title1 to Title6 and Link1 to Link6, so at most six bookmarks are read
      // back.
      for (i=1;i<=6;i++){
         keys.add("Title"+i);
         keys.add("Link"+i);
      }

      XmlStringParser xmlReader = new XmlStringParser(keys);    
      HashMap hm = null;
      try {
         Logger.debug(CLASS_ID, "parsing bookmark xml.." + xml, null);
         xmlReader.read(xml);
         hm = xmlReader.getHMap();
      } catch (Exception e) {
         Logger.error(CLASS_ID, "exception parsing bookmark xml:" + e, null);
         // On a parse failure the map is left empty, which produces six "#*" placeholder pairs
         // below.
         hm = new HashMap();
      }

      if (titles==null)
         titles = new ArrayList();
      if (links==null)
         links = new ArrayList();

      // Entries are appended, so when the lists are null each ends with exactly six entries, and
      // existing lists grow by six.
      for (i=1; i<=6; i++){
         // String.valueOf turns a missing key into "null", which is then mapped to "#*".
         String val = String.valueOf(hm.get("Title"+i));

         String link = String.valueOf(hm.get("Link"+i));
         if (val.equals("null"))
            titles.add("#*");
         else
            titles.add(val);
         if (link.equals("null"))
            links.add("#*");
         else
            links.add(link);
      }
   }

   /**
    * Returns the lists themselves under Title and Link, so changes to the map's values change this
    * object.
    */
   HashMap getDetails() {
      HashMap data = new HashMap();
      data.put("Title", titles);
      data.put("Link", links);
      return data; 
   }

   public List getRowNames() {
      return titles;
   }

   public List getRowLinks() {
      return links;
   }

   public void logDetails() {
      if (titles!=null)
         for (int i=0;i<titles.size();i++){
            Logger.debug(CLASS_ID, "title:"+(String)titles.get(i) + ", link:" + (String)links.get(i), null);
         }
      Logger.debug(CLASS_ID, "---------------------------------", null);
   }

}
