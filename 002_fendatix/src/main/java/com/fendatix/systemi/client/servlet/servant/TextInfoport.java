/*
 * Text-type infoport that adds a text type code and a text value to the xml string held by
 * Infoport. constructXML appends the text element and the layout markup inside an xmlinfo element,
 * and parseXML reads the same two keys back after the superclass has parsed the common fields.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.util.XmlStringParser;
import com.fendatix.util.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

/* 
 * holds the textinfo data 
 */
class TextInfoport extends Infoport {

    int textType;
    String textValue;

    /**
     * Leaves the type at 0 and the value null until parseXML fills them.
     */
    TextInfoport(Infoport m) {
        super(m);
    }

    
	TextInfoport(Infoport m, String inText, int intextType) {
        super(m);
        textType = intextType;
        textValue = inText;
    }
    
    void constructXML() {
        xml = xml.concat("<xmlinfo>");
        xml = xml + "<TextInfo>";
        xml = xml + "<texttype>" +  textType  + "</texttype>";
	Logger.debug("textinfoport","textval:"+textValue,null);
        // The value is HTML-encoded so markup characters in it cannot break the surrounding
        // element.
        xml = xml + "<textvalue>" + HttpUtils.htmlEncode(textValue) + "</textvalue>";
        xml = xml + "</TextInfo>";
        xml = xml.concat(layoutXML());
        xml = xml.concat("</xmlinfo>");
    }

    void parseXML() {
        // parse common params
        super.parseXML();
        // parse text info
        ArrayList keys = new ArrayList();
        keys.add("texttype");
        keys.add("textvalue");
        XmlStringParser csp = new XmlStringParser(keys);
	HashMap hm = null;
        try {
            Logger.debug(CLASS_ID,"parsing text infoport xml.."+xml, null);
            csp.read(xml);
            hm = csp.getHMap();
        }
        catch(Exception e) {
            Logger.error(CLASS_ID,"exception parsing text xml:"+e, null);
        }

        // If reading failed above, hm is still null and this line throws; a missing texttype makes
        // parseInt throw.
        textType = Integer.parseInt((String) hm.get("texttype"));
        textValue = (String) hm.get("textvalue");

Logger.debug("textinfoport","parsed textval:"+textValue,null);
    }

    HashMap getDetails() {
        HashMap hm = new HashMap();
        hm.put("texttype",new Integer(textType));
        hm.put("textvalue",textValue);  

        return hm;
    }
}
