package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;
import java.util.Vector;

public class Getmeterrorpopup extends BaseFormProcessor{
    
    //-----------------------------------------------------
	//Constructor for a Popup type form
	//-----------------------------------------------------

	public Getmeterrorpopup(){
		setPopup(true);
	}

	//-----------------------------------------------------
    //Method which run when the page is first loaded
	//-----------------------------------------------------
    HashMap producePageData(){
		
		//---------------------------------------------
		//Basic Assignment and instantiation
		//---------------------------------------------	
		int num;
		HashMap[] htemp;
		Vector vtemp;
		HashMap htemp2;

        //---------------------------------------------
		//Gets a reference to the sesionData hashmap
		//---------------------------------------------
        HashMap map = getSessionData();
        map.put(".buttons","<td colspan=\"8\">"+
              "  <div align=\"right\">&nbsp;&nbsp; <a href=\"#\" onClick=\"window.close()\"><img src=\""+imgRoot+"/buttons/button_ok.gif\" border=\"0\" width=\"56\" height=\"21\"></a></div>"+
              " </td>");  
		//---------------------------------------------
		//Gets the number of errors from getStringParameterValue
		//---------------------------------------------
		num = this.toInt(getStringParameterValue("error_num"));
		
		//---------------------------------------------
		//Loops through for the number of error returns each error
		//value and description and loads as a hashmap in a vector 
		//---------------------------------------------
		vtemp = new Vector();
		for(int i = 0 ; i < num ; i++){
		    htemp2 = new HashMap();
		    
			//---------------------------------------------
			//cycle through the various sections of each error
			//message return and store each needed field in
			//a hashmap and then add this to a vector
			//---------------------------------------------
		    String[] s = getStringParameterValues("id"+i);
		    if(s != null){
		        htemp2.put("id",s[0]);
		    }
		    String[] t = getStringParameterValues("mess"+i);
		    if(s == null && t == null){
		        break;
		    }
		    if(t != null){
		        htemp2.put("mess",t[0]);
		    }
		    vtemp.add(htemp2);
		}

		
		htemp = new HashMap[vtemp.size()];
		vtemp.copyInto(htemp);
		map.put("error_list",htemp);
	    

	    return map;
	}
	
	//-----------------------------------------------------
	//No form validation for this popup
	//-----------------------------------------------------
    HashMap validateFormData(){

        return null;
    }
    
    //-----------------------------------------------------
	//Template Name which is loaded for this popup
	//-----------------------------------------------------
    String getTemplateName(){
        return "metricmgr_error_popup_template.htm";
    }

    //-----------------------------------------------------
	//No page for the submit button
	//-----------------------------------------------------
	String getSubmitPage(){
        return "";
    }   
    //-----------------------------------------------------
	//No page for the cancel button
	//-----------------------------------------------------
	String getCancelPage(){
        return "";
    }
    //-----------------------------------------------------
	//Page used when the popup window is expired
	//-----------------------------------------------------
    String getExpiredPage(){ return "Expiredpopup";}
    
    //-----------------------------------------------------
	//Parses the string as an integer, -1 if it is not one
	//-----------------------------------------------------
	
    int toInt(String s){
        int ret = -1;
        try{
             ret = Integer.parseInt(s);
        }catch(NumberFormatException nfe){}
        return ret;
    }
    
      
}
