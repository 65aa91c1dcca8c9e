/*
 * Builds the template data for a popup that shows a delimited list of parameter records five to a
 * page. Each record holds a name, type, default value, mode, source, store, check value,
 * description and mandatory flag. producePageData reads the request and unpacks the
 * x_param_storage string with getFormParams, then fills five row maps with lookup-driven pop lists
 * from the database. It then walks the records of x_param_string: those on the current page fill
 * the rows, and the rest are re-serialized into parambefore and paramafter and listed by name.
 * replacewithencoded and replacewithdecoded swap the U+00A2 and U+00A3 delimiters for text markers
 * and back, and the cleared session map carries the result.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.push.Connector;
import com.fendatix.util.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class Bringparammetricpopup extends BaseFormProcessor {

  private final static String CLASS_ID="Bringparammetricpopup" ;
  
  /**
   * Each query array holds a SQL query followed by two of its column names and is handed to
   * Poplist; nvl turns a null meaning into a blank.
   */
  private final static String[] TYPE_QUERY={"select nvl(meaning,' ') meaning,lookup_code from si_lookups where lookup_type ='METRIC_COLUMN_TYPE' and lookup_code in ('1','2','3','4') order by lookup_code  ","meaning","lookup_code"};
  private final static String[] FIELD_QUERY={"select nvl(meaning,' ') meaning,lookup_code from si_lookups where lookup_type ='FIELD_TYPE' and lookup_code in ('2','3') order by lookup_code  ","meaning","lookup_code"};
    
  
  public Bringparammetricpopup () {  setPopup(true);}

  /**
   * Reuses the session map after clearing it, so nothing from an earlier request survives; on
   * SQLException the partly filled map is still returned with err_alert set.
   */
  HashMap producePageData(){   
    Connection conn=null;
    HashMap hash = getSessionData();
    hash.clear();
    hash.put("ALR_MNG", "_on");
    Exception exception=null;
    Map map =null;
    try{
      Connector.PushInputStream pushinputstream = new Connector.PushInputStream(req.getInputStream());
      map = Connector.parseParameters(pushinputstream, req.getQueryString(),
         req.getContentType(), req.getContentLength(), "chuncked".equalsIgnoreCase(req.getHeader("Transfer-Encoding")), "yes".equalsIgnoreCase(getProperty("URL_ATTACHMENT", "no")), getCharSet());
    }
    catch(Exception e){
       hash.put("x_error_message",e);
       Logger.error(CLASS_ID, "Error.", e);
    }
    

    // x_param_storage carries the popup's own state as an ampersand-separated key=value string,
    // which getFormParams unpacks.
    String next_parameters=(String)Connector.getParameterValue(map,"x_param_storage",null,0);
    
    HashMap<String, String> formparam=getFormParams(next_parameters);
    // An empty map stands in for a missing or empty x_param_storage so the lookups below simply
    // yield null.
    if(formparam==null) formparam=new HashMap<String, String>();
    
    String sCount=formparam.get("count");
    // count is the zero-based page index; a missing or non-numeric value becomes -1, which makes
    // the page window -4..0, so no record fills a row and all records go to paramafter.
    int count = toInt(sCount);
    hash.put("count",""+count);
    
    String increment = formparam.get("increment");
    String sIncrement=increment;
   
    Logger.debug("Bringparammetricpopup", "increment=" + increment, null); 

    hash.put("x_incremental",sIncrement);    
    hash.put("at","@");
    String incr_iname = formparam.get("increment_iname");
    if(incr_iname==null) incr_iname="";
    String sIncrName=incr_iname;
    hash.put("x_incremental_name",sIncrName);
    String flag=formparam.get("flag");                                
    
    try {
       Poplist[] popss_ =
               { new Poplist("x_parm_type",TYPE_QUERY),
                 new Poplist("x_parm_type",TYPE_QUERY),
                 new Poplist("x_parm_type",TYPE_QUERY),
                 new Poplist("x_parm_type",TYPE_QUERY),
                 new Poplist("x_parm_type",TYPE_QUERY)
               };
         Poplist[] popss_w = 
               { new Poplist("x_check",FIELD_QUERY),
                 new Poplist("x_check",FIELD_QUERY),
                 new Poplist("x_check",FIELD_QUERY),
                 new Poplist("x_check",FIELD_QUERY),
                 new Poplist("x_check",FIELD_QUERY)
               };
         

      conn=getDefaultConnection(CLASS_ID, false);
      HashMap[] loop = new HashMap[5];
      			
      // Builds exactly five rows; row i shows the record at global position count*5+i, e.g.
      // count=2 gives sequences 11..15.
      for (int i = 1; i <= 5; i++) {
        HashMap h = new HashMap();
        loop[i - 1] = h;
        popss_[i - 1].doFill(h, conn);
        popss_w[i - 1].doFill(h, conn);
        h.put("x_sequence",""+(count * 5 + i));
        h.put("index",String.valueOf(i));   //index is for creating names in the html file(fomr elements)  
        if("Y".equals(sIncrement)){                            //instantiating the radio button
          // The radio is pre-checked when increment_iname equals this row's sequence, e.g. count=0
          // and increment_iname "3" checks row 3.
          String checked = (sIncrName.equals(""+((count * 5 + i)))) ? "checked" : "";
          String x_radio = " " +
          "<input type=\"radio\"  onChange=\"putsubmit()\" name=\"x_increment\" " + checked + " " ;
          String sFlag = formparam.get("flag");
					// The onClick handler is added only when flag is exactly "N".
					if (sFlag != null && !sFlag.equals("") && sFlag.equals("N"))
           		x_radio = x_radio + " onClick=\"checknclick()\" ";
          x_radio = x_radio + ">";
          h.put(".x_radio",x_radio);
          hash.put(".x_incr_label",getResourceMsg("incremental"));
        }
        else{
          h.put(".x_radio",""); //giving noradio button if increment = N
          hash.put(".x_incr_label", "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
        }
        
        // A missing, empty or "Y" flag leaves fields editable; any other value adds an onFocus
        // blur so the field cannot keep focus.
        if(flag==null || flag.equals("") || flag.equals("Y"))
           h.put(".non_edit","");
        else {
           h.put(".non_edit","onFocus=\"this.blur()\""); //giving .non_edit attribute if disabled
        }
      
      }
     /////////////////////
     /***Begin of Part 1****/
     ////////////////////
         String paramstring = formparam.get("x_param_string");
         if(paramstring==null) paramstring="";
          int counter =1,param_counter=1;
          String temp_out = "no";
          String temp_onlyout = "no";
          String temp_inparam = "yes";   //for generating parameter required or not - IN Parameter cannot be blank
          String temp_inexist = "yes";   //for generating warning if only OUT parameters
          // parambefore starts with the record separator, so when no record precedes the page it
          // stays a lone U+00A2, the same value treated as "no parameters" below.
          String parambefore = "\u00A2";
          String paramafter = "";
          Vector loop_names = new Vector();
      
      boolean donotparse=false; 
    //Indicates that No parameters are there at all..avoids NPE  
        if(replacewithdecoded(paramstring).equals("\u00A2"))
          donotparse= true;
      
      String s=null;//for storing token
      // Records are separated by U+00A2 and their fields by U+00A3; the incoming string may use
      // the text markers, so it is decoded first.
      StringTokenizer tstoken = new StringTokenizer(replacewithdecoded(paramstring),"\u00A2");
          
      while(!donotparse && tstoken.countTokens()>0)  {
      s = tstoken.nextToken();
      // Records whose 1-based position lies in count*5+1..count*5+5 fill the visible rows; e.g.
      // count=1 places record 7 in row ((7-1)%5)+1 = 2.
      if(((count*5 + 1) <= counter) && ((count*5 + 5) >= counter )) {
          // Each record must have all ten fields, because StringTokenizer throws
          // NoSuchElementException when nextToken runs out of tokens.
          StringTokenizer sstoken = new StringTokenizer(s,"\u00A3");
          int tempint = ((counter-1)%5)+1;
          HashMap h = loop[tempint-1];
          String temp = sstoken.nextToken();
          h.put("x_parm_name",temp);  
          temp = sstoken.nextToken(); //For Type
          popss_[tempint-1].putSelected(h,temp);
          temp = sstoken.nextToken(); //for Default Value
          // StringTokenizer skips empty fields, so an empty value is written as "#*" to keep field
          // positions intact, and "#*" is shown as blank.
          if(temp.equals("#*"))
          	h.put("x_parm_value","");
          else
          	h.put("x_parm_value",temp);
          temp = sstoken.nextToken(); //For Mode
          // A non-numeric mode stays 0 and matches no case, so no mode option is marked selected;
          // 1, 2 and 3 select the IN, OUT and IN/OUT options.
          int i_mode = 0;
          try{
            i_mode = Integer.parseInt(temp);
          } catch(NumberFormatException e){}
          switch(i_mode){
            case 1:
               h.put("x_parm_mode_i","selected");
							 break;
            case 2:
               h.put("x_parm_mode_o","selected");
							 break;
            case 3:
               h.put("x_parm_mode_io","selected");
							 break;					 
          };
          
         
          //For Source Infolet, Attr and Obj Store Values
          //for others like Check and desc. follow as in the templates
            String tmp_source = sstoken.nextToken();
            String tmp_attr = sstoken.nextToken();
            String tmp_obj = sstoken.nextToken();
            if(tmp_source.equals("#*"))
            	h.put("x_source_infolet","");
            else
            	h.put("x_source_infolet",tmp_source);
            
            if(tmp_attr.equals("#*"))
            	h.put("x_parm_source","");
            else
            	h.put("x_parm_source",tmp_attr);
            
            if(tmp_obj.equals("#*"))
            	h.put("x_parm_store","");
            else
            	h.put("x_parm_store",tmp_obj);
          
          temp = sstoken.nextToken(); //For List Value
          popss_w[tempint-1].putSelected(h,temp);
          temp = sstoken.nextToken(); //For Description
          if(temp.equals("#*"))
            h.put("x_parm_desc","");
          else
          	h.put("x_parm_desc",temp);
          temp = sstoken.nextToken(); //For Mandatory Value - 
          if ("Y".equals(temp)) 
           h.put("x_parm_mandatory_checked","checked");               
       
      }
      else {
      // Records outside the page are not shown in rows but are kept so the whole list can be
      // rebuilt around the visible five.
      StringTokenizer sstoken = new StringTokenizer(s,"\u00A3");
      String temp_name = sstoken.nextToken();
      String temp_type = sstoken.nextToken();
      String temp_value = sstoken.nextToken();
      String temp_mode = sstoken.nextToken();
      String temp_source_infolet = sstoken.nextToken();
      String temp_source_attr = sstoken.nextToken();
      String temp_store_attr = sstoken.nextToken();
      String temp_check_value = sstoken.nextToken();
      String temp_description = sstoken.nextToken();
      String temp_mandatory = sstoken.nextToken();
      
      HashMap h = new HashMap();
      h.put("name",temp_name); //forming the parameters loop (for IN Parameters) in this part
      // loop_names collects the names of all records outside the current page.
      loop_names.add(h);
      
      // In this branch the record lies outside the window, so this test means it comes before the
      // page and the next one means it comes after.
      if( (count*5 + 5) >= counter){
        parambefore+= temp_name + "\u00A3" + temp_type + "\u00A3" + temp_value + "\u00A3"
                   + temp_mode + "\u00A3" + temp_source_infolet + "\u00A3" + temp_source_attr
                   + "\u00A3" + temp_store_attr + "\u00A3" + temp_check_value + "\u00A3"
                   + temp_description + "\u00A3" + temp_mandatory + "\u00A2"; //to generate parameters before current 5 in page 
      }
      if( (count*5 +1) <= counter){
        paramafter+= temp_name + "\u00A3" + temp_type + "\u00A3" + temp_value + "\u00A3"
                   + temp_mode + "\u00A3" + temp_source_infolet + "\u00A3" + temp_source_attr
                   + "\u00A3" + temp_store_attr + "\u00A3" + temp_check_value + "\u00A3"
                   + temp_description + "\u00A3" + temp_mandatory + "\u00A2"; //to generate parameters after current 5 in page 

      }    
      
      // These flags are set only from records outside the current page; a mode of 1 or 3 counts as
      // an input and 2 or 3 as an output.
      if("2".equals(temp_mode) || "3".equals(temp_mode)) temp_out="yes";
      if("2".equals(temp_mode) ) temp_onlyout="yes";
      if("1".equals(temp_mode) && "#*".equals(temp_value)  ) temp_inparam = "no";
      if("1".equals(temp_mode) ) temp_inexist = "no";
      }                   
      
      counter++;
      }//close of looping over the parameter tokens

      
      counter--;
      boolean last = true;
      if(counter > (count*5 + 5)) //last page?
        last = false;
     
      /***End of Part 1****/
      
      hash.put("loop_names",loop_names);

      hash.put("PARAMS_LOOP",loop);
      hash.put("temp_out",temp_out);
      hash.put("temp_onlyout",temp_onlyout);
      hash.put("temp_inparam",temp_inparam);
      hash.put("temp_inexist",temp_inexist);
      // The delimiters are swapped for text markers before going into the page, and
      // replacewithdecoded turns them back when the string is read in.
      hash.put("parambefore",replacewithencoded(parambefore));
      hash.put("paramafter",replacewithencoded(paramafter));    
      // .back is set only past the first page.
      if(count > 0)
         hash.put(".back", "true");
    
     // Sets the page-level counterparts of the row edit attributes from the same flag test.
     if(flag==null || flag.equals("") || flag.equals("Y")){    //to disable mode_list
      hash.put("popnonedit", "Y");
      hash.put(".non_edit","");
     }
     else{
      hash.put(".non_edit","onFocus=\"this.blur()\"");
      hash.put("popnonedit", "N");
     }
     
      return hash;
      
    } catch (SQLException ex) {
        // The alert text is "1+" followed by the exception's string form.
        hash.put("err_alert","1"+"+"+ex);
        Logger.error(CLASS_ID, "error", ex);
        return hash;
    } finally {
       returnConnection(conn);
    }
    
  }

  /**
   * Returns null for a null or empty input, so callers must check. A pair whose '=' is missing or
   * first is logged and skipped, and for a repeated key the later value wins.
   */
  HashMap getFormParams(String sform) {
		HashMap map = new HashMap();		
		if (sform == null || "".equals(sform))
			return null;
		StringTokenizer atoken = new StringTokenizer(sform, "&");
		int count = 0;
		while (atoken.countTokens() > 0) {
			count++;
			String sKeyValue = atoken.nextToken();
			int iequal = sKeyValue.indexOf('=');
			if (iequal <= 0) {
				Logger.error(CLASS_ID, "Invalid parameter sysnax, '=' missed, the parameter ignored.", null);
				continue;
			}
			String sKey = sKeyValue.substring(0, iequal);
			String sValue = HttpUtils.urlDecode(sKeyValue.substring(iequal + 1));
			try {
				// Sets the inherited charSet field itself to iso-8859-1 when it is null.
				if (charSet == null)
					charSet = "iso-8859-1";
				if (sValue != null)
					sValue = new String(sValue.getBytes("iso-8859-1"), charSet).trim();
			} catch (UnsupportedEncodingException e) {
			}
			map.put(sKey, sValue);
		}	
		return map;
	}
  
   /**
    * Replaces every U+00A2 with $delimiter_cent$ and every U+00A3 with $delimiter_pound$, e.g.
    * "a", U+00A2, "b" becomes a$delimiter_cent$b; a null source throws NullPointerException.
    */
   public static String replacewithencoded(String source ){

    final String codeposition="\u00A2";
    final String codepound="\u00A3";

    final String ENCODEDPOSITION="$delimiter_cent$";
    final String ENCODEDPOUND="$delimiter_pound$";


    StringBuffer sb = new StringBuffer(source);
    int position=0;

    while( (position=source.indexOf("\u00A2"))!=-1 ){

      sb.replace(position, position+codeposition.length(), ENCODEDPOSITION);
      // source is refreshed after each replacement so the next indexOf matches positions in the
      // already-grown buffer.
      source = sb.toString();

    }

    position = 0;

    while( (position=sb.toString().indexOf("\u00A3"))!=-1 )
      sb.replace(position, position+codepound.length(), ENCODEDPOUND);

    return sb.toString();
  }
  
  
     /**
      * Exact inverse of replacewithencoded; the loops end because the single characters put back
      * never contain the markers.
      */
     public static String replacewithdecoded(String source ){

    final String codeposition="\u00A2";
    final String codepound="\u00A3";

    final String ENCODEDPOSITION="$delimiter_cent$";
    final String ENCODEDPOUND="$delimiter_pound$";


    StringBuffer sb = new StringBuffer(source);
    int position=0;

    while( (position=source.indexOf(ENCODEDPOSITION))!=-1 ){

      sb.replace(position, position+ENCODEDPOSITION.length(), codeposition);
      source = sb.toString();

    }

    position = 0;

    while( (position=sb.toString().indexOf(ENCODEDPOUND))!=-1 )
      sb.replace(position, position+ENCODEDPOUND.length(), codepound);

    return sb.toString();
  }
  
  /**
   * Validation simply rebuilds the page from the current request.
   */
  HashMap validateFormData() {
    return producePageData();
  }
  String getTemplateName() {    
    return "bring_metricmgr_parameters_popup_template.htm";
  }
  String getSubmitPage(){    
    return "";
  }
  String getCancelPage() {
    return "";
  }
  String getExpiredPage() {
    return "Expiredpopup";
  }
  /**
   * Returns -1 for null or unparseable input, since Integer.parseInt throws NumberFormatException
   * in both cases.
   */
  static int toInt(String i_str) {    
      int i = -1;
      try {
          i = Integer.parseInt(i_str);
      } catch (NumberFormatException e) {
      }
      return i;
   }
}
