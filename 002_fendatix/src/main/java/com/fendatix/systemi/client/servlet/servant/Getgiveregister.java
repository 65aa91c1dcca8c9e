/*
 * Builds and checks a popup registration form whose select options come from two text files.
 * producePageData marks every required field, reads the files through readit, turns each kept line
 * into an option map for four x_hear selects and one x_involve select, and leaves the raw line
 * vectors in the session map under hearvector and involvevector. validateFormData reads those two
 * vectors back from the same session map, so producePageData must have run first for that session.
 * When all required fields are filled it hands the request to Creategiveregister. Otherwise, or
 * when that returns an error text, it redraws the form with the user's choices selected and an
 * error banner.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

public class Getgiveregister extends BaseFormProcessor{

	public Getgiveregister (){
		setPopup(true);
	}
	
	
	HashMap producePageData(){
		HashMap map = getSessionData();
		int j = 0;
		for(int i=0; i<si_relationships.length; i++){
			// Every required field starts with the "*" marker, so the first render shows all of
			// them as required.
			map.put(si_relationships[i]+"_err","*");
		}
		map.put("x_sendme_check", "checked");
		
		map.put(".err_alert", "Please fill out the registration info. below. Fields marked in  <font color=\"#FF0000\"> red </font> are required. </font>");
		
		// option lists for the four x_hear selects
	    Vector v = null;
		HashMap[] hm = null;
		Vector b = null;
		Vector w = null;
		
		
			// Each line kept by readit becomes one option, and the same vector feeds all four
			// x_hear lists.
			b = readit("/systemi/current/Systemi/Resource/Text/application.txt");	
		
		
			for (int i =1; i <=4; i++)
			{
				
				v = new Vector(); 
			   for(j=0; j<b.size(); j++){
				   	  HashMap hash = new HashMap();
					  // Each option map carries the field-specific key "x_hearN" plus a shared
					  // "val", so the template fills select N from list_x_hearN.
					  hash.put("x_hear"+i, (String)b.elementAt(j));
					  hash.put("val", (String)b.elementAt(j));			  		
					  v.add(hash);
			    }
				
			 
				 // The vector is copied into a HashMap array, which is the form the option lists
				 // are stored in.
				 hm = new HashMap[v.size()];
				 v.copyInto(hm );  
				 map.put("list_x_hear"+i, hm);
				
			}	

			// option list for the x_involve select
			w = readit("/systemi/current/Systemi/Resource/Text/involve.txt");		
			v= new Vector();
			for(j=0; j<w.size(); j++){
					  HashMap hsh = new HashMap();
					  hsh.put("x_involve", (String)w.elementAt(j));
					  hsh.put("val", (String)w.elementAt(j));
					  v.add(hsh);
			}
			
			 hm = new HashMap[v.size()];
			 v.copyInto(hm );  
			 map.put("list_x_involve", hm);
			
			// The raw vectors are kept so that validateFormData can rebuild the option lists
			// without rereading the files.
			map.put("hearvector",b);
			map.put("involvevector",w);
			
		return map;
	}
	
	
	
	
	// reads the file keeping every other line, starting with the first
	public Vector readit(String path) {
		// Example: a file with lines A, B, C yields [A, C]. If the file cannot be opened, the
		// stack trace is printed and an empty vector is returned, which gives empty option lists.
		Vector v = new Vector();
		try{
				
				BufferedReader brb = new BufferedReader(new FileReader(path));
		        while(brb.ready())
		        {
		        	v.add(brb.readLine());
		        	if(brb.ready())
		        	brb.readLine();
		        }
		          brb.close();
		}
		 catch (FileNotFoundException e)
		 {e.printStackTrace();}
		 catch (IOException e)
		 {e.printStackTrace();}
        return v;    

	}
	
	
	
	
	
	
	HashMap validateFormData(){
		HashMap map = getSessionData();

		String[] str;
	    Vector v = null;
		HashMap[] hm = null;
	    String[] s_x_hear;
		int i;
		boolean foundError=false;
		Vector b = null;
		Vector w = null;
		
		// These casts rely on producePageData having stored both vectors in this session's map.
		b = (Vector)map.get("hearvector");
		   
			int j;			
			w = (Vector)map.get("involvevector");
		
		for(int t=0; t<si_relationships.length; t++){
			str = getStringParameterValues(si_relationships[t]);
			// Only the first submitted value of each required field is checked. An empty string
			// sets the "*" marker and blocks registration, and a filled field clears the marker.
			if(str[0].equals("")){
				foundError = true;
				map.put(si_relationships[t]+"_err","*");
			}else{
				map.put(si_relationships[t]+"_err","");
			}
		}
	   
		
		
		
		if(foundError==false){		
			String result = null;
			boolean errorFound = false;
			// Creategiveregister processes the same request and response. A null getresult counts
			// as success and makes this method return null, and any returned text is shown as the
			// error.
			Creategiveregister al = new Creategiveregister();
			try{
				al.serve(req,resp,this.servlet);
				result = al.getresult(); 
				if(result == null){
					errorFound = true;
				}
			}catch (Exception ex){
				ex.printStackTrace();
				result = ex.toString();
			}
			if(errorFound==true){
				return null;
			}else{
				str = getStringParameterValues("x_comments");
				if(str != null){
					map.put("x_comments",str[0]);
				}
				str = getStringParameterValues("x_sendme");
				if(str != null){
					map.put("x_sendme_check","checked");
				}else{
					map.put("x_sendme_check","");
				}
				for(i=1; i<=4 ;i++){
					v = new Vector();
					s_x_hear=getStringParameterValues("x_hear"+i);
					for(j=0; j<b.size(); j++){
						HashMap hash = new HashMap();
						hash.put("x_hear"+i, (String)b.elementAt(j));
						hash.put("val", (String)b.elementAt(j));
						// Every option is added. The flag marks only the option equal to the
						// user's first submitted value, so the choice survives the redisplay.
						if(s_x_hear[0].equals((String)b.elementAt(j)))
						    hash.put("x_hear"+i+"_select", "selected");
						    v.add(hash);
					}
					 hm = new HashMap[v.size()];
					 v.copyInto(hm);
					 map.put("list_x_hear"+i, hm);
					
				}	
				
				v= new Vector();
				
				s_x_hear=getStringParameterValues("x_involve");
				for(j=0; j<w.size(); j++){
					  HashMap hash = new HashMap();
					  hash.put("x_involve", (String)w.elementAt(j));
					  hash.put("val", (String)w.elementAt(j));
					  if(s_x_hear[0].equals((String)w.elementAt(j)))
						  hash.put("x_involve_select", "selected");
					  v.add(hash);
				}
				
				 hm = new HashMap[v.size()];
				 v.copyInto(hm );  
				 map.put("list_x_involve", hm);
				
				// The required fields are echoed back so the user does not have to retype them.
				for(int t=0; t<si_relationships.length; t++){
					str = getStringParameterValues(si_relationships[t]);
					map.put(si_relationships[t], str[0]);	
					
				}
				
				map.put(".err_alert", "<font color=\"#FF0000\"> Error: "+result+"</font>");	
			}
		}else{
			str = getStringParameterValues("x_comments");
			if(str != null){
				map.put("x_comments",str[0]);
			}
			str = getStringParameterValues("x_sendme");
			if(str != null){
				map.put("x_sendme_check","checked");
			}else{
				map.put("x_sendme_check","");
			}
			for(i=1; i<=4 ;i++){
				v = new Vector();
				s_x_hear=getStringParameterValues("x_hear"+i);
				for(j=0; j<b.size(); j++){
					HashMap hash = new HashMap();
					hash.put("x_hear"+i, (String)b.elementAt(j));
					hash.put("val", (String)b.elementAt(j));
					if(s_x_hear[0].equals((String)b.elementAt(j)))
					    hash.put("x_hear"+i+"_select", "selected");
					    v.add(hash);
				}
				 hm = new HashMap[v.size()];
				 v.copyInto(hm);
				 map.put("list_x_hear"+i, hm);
				
			}	
			
			v= new Vector();
			
			s_x_hear=getStringParameterValues("x_involve");
			for(j=0; j<w.size(); j++){
				  HashMap hash = new HashMap();
				  hash.put("x_involve", (String)w.elementAt(j));
				  hash.put("val", (String)w.elementAt(j));
				  if(s_x_hear[0].equals((String)w.elementAt(j)))
					  hash.put("x_involve_select", "selected");
				  v.add(hash);
			}
			
			 hm = new HashMap[v.size()];
			 v.copyInto(hm );  
			 map.put("list_x_involve", hm);
			
			for(int t=0; t<si_relationships.length; t++){
				str = getStringParameterValues(si_relationships[t]);
				map.put(si_relationships[t], str[0]);	
				
			}
			
			map.put(".err_alert", "<font color=\"#FF0000\"> Please verify the marked fields.</font>");
			
		}
		return map;
	}

	String getTemplateName(){
		return "giveaway_requestinfo.htm";
	}
	String getSubmitPage(){
		return "Thankyougive";
	}
	String getCancelPage(){
		return "Thankyougive";
	}
	protected boolean isLoginForm(){
		return true;
	}

	private String[] si_relationships = {
		"x_first_name","x_title","x_company_name","x_email","x_phone_number"
	};

}
