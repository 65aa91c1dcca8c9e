/*
 * Groups columns that take template parameter inputs into dependency sets and writes them into the
 * shared result map. It also reads posted form parameters and fills small page-template entries.
 * writeInDependencies builds per-column input tables from the template parameter info list and
 * merges columns whose source id, filter object and input pairs match. It then stores the sets
 * under DEPENDENCIES or DEFAULT_DEPENDENCIES together with a comma-separated name list.
 * getPostedValues parses the request body through Connector, takes one encoded parameter string
 * and splits and decodes it with getFormParams and replaceWithDecoded.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.CaptureInter;
import com.fendatix.systemi.client.interfaces.DebugInter;
import com.fendatix.systemi.server.push.Connector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class PushUtils extends PushObj implements DebugInter
{
	//private variables
	private static final String CLASS_ID = "PushUtils";
	/**
	 * Created in the constructor; writeInDependencies logs to it and getDebugObj hands it out.
	 */
	private DebugObj debug_obj;

	PushUtils(int debug_mode)
	{
		debug_obj = new DebugObj(CLASS_ID,"Push Infolet - Processing Columns",debug_mode);
	}

	/**
	 * Runs the primary pass before the default pass; each pass reads its own parameter list and
	 * writes its own result keys, so neither overwrites the other.
	 */
	public void writeInDependencies(PushCommonProps ppc)
	{
		//write in primary column dependencies
		writeInDependencies(ppc,true);

		//write in default column dependencies
		writeInDependencies(ppc,false);
	}

	public void writeInDependencies(PushCommonProps ppc, boolean primary_dependencies)
	{
		//initialze declarations
		int size = ppc.max_real_columns;
        HashMap session_information = ppc.session_information;

		// Arrays are sized size+1 so a column number from 1 to max_real_columns indexes them
		// directly; every later loop starts at 1, so slot 0 is never read.
		List dep_set[] = new List[size+1];
		int has_dep_set[] = new int[size+1];
		List input_list[] = new List[size+1];
		List output_list[] = new List[size+1];
		int source_id[] = new int[size+1];
		// has_input[w][c] marks that column w takes column c as an input, and input_seq[w][c]
		// holds that input's parameter sequence.
		int has_input[][] = new int[size+1][size+1];
		int input_seq[][] = new int[size+1][size+1];
		HashMap hm = null;
		List template_parameters_info_list = null;

		//initialize the parsing state variables
		for(int column1 = 1; column1 < size + 1; column1++)
		{
	        has_dep_set[column1] = 0;
	        source_id[column1] = 0;
	        input_list[column1] = new ArrayList();
	        output_list[column1] = new ArrayList();
		}
		for(int column1 = 1; column1 < size + 1; column1++)
		{
	        for(int column2 = 1; column2 < size + 1; column2++)
	       	{
	            has_input[column1][column2] = 0;
	            input_seq[column1][column2] = 0;
	        }
		}

		//get the properties
		if(primary_dependencies)
			template_parameters_info_list = ppc.template_parameters_info_list;
		else
			template_parameters_info_list = ppc.template_default_parameters_info_list;

		debug_obj.setInfo("primary_dependencies:"+primary_dependencies);
		debug_obj.setInfo("template_default_parameters_info_list:"+(template_parameters_info_list == null ? 0 : template_parameters_info_list.size()));

		//return if there are no dependencies
		if(template_parameters_info_list == null || template_parameters_info_list.size() == 0)
			return;

		//if future or default - write in dependencies from the template
		if(template_parameters_info_list != null)
		{
		    for(int count1=0; count1 < template_parameters_info_list.size(); count1++)
		    {
			hm = (HashMap) template_parameters_info_list.get(count1);
			List param_inputs = (List) hm.get("PARAM_INPUTS");

			if(param_inputs != null)
			{
			    for(int count2=0; count2 < param_inputs.size(); count2++)
			    {
				HashMap dep_map = (HashMap) param_inputs.get(count2);
				String index = (String) dep_map.get("index");
				String par_seq = (String) dep_map.get("par_seq");
				String col_seq = (String) dep_map.get("col_seq");
				String source = (String) dep_map.get("source_id");
				// index and col_seq must parse to numbers within 0..max_real_columns to fit the
				// arrays; a later entry for the same index overwrites source_id, so the last one
				// wins.
				has_dep_set[toInt(index)] = 1;
				has_input[toInt(index)][toInt(col_seq)] = 1;
				input_seq[toInt(index)][toInt(col_seq)] = toInt(par_seq);
				source_id[toInt(index)] = toInt(source);
			    }
			}
		    }
		}

	    //set the input and output columns for the dependencies
	    for(int count1 = 1; count1 < size + 1; count1++)
	    {
		if(has_dep_set[count1] == 1)
		{
		    int white_col = count1;
		    dep_set[count1] = new ArrayList();
		    int source = source_id[white_col];

		    //write input columns to the list of inputs and also write them in order to the dep set
		    for(int count2 = 1; count2 < size + 1; count2++)
		    {
			int tp_col = count2;
			if(has_input[white_col][tp_col] == 1)
		        {
			    // Pairs are added in ascending input-column order; column 3 taking column 1 as
			    // parameter 2 and column 4 as parameter 1 gives dep_set ["1,2","4,1"].
			    input_list[white_col].add(""+tp_col);
			    int par_num = input_seq[white_col][tp_col];
			    dep_set[count1].add(""+tp_col+","+par_num);
			}
		    }
		}
	    }

	    //generate the output columns for the dependencies
	    for(int count1 = 1; count1 < size + 1; count1++)
	    {
		if(has_dep_set[count1] == 1)
		{
		    //the black column takes itself as the first entry of the output list
		    output_list[count1].add(""+count1);

		    //look for other white columns
		    for(int count2 = 1; count2 < size + 1; count2++)
		    {
		        // A column that matches count1 gets its has_dep_set flag cleared, so it no longer
		        // counts as a leader and appears only in count1's output list.
		        if(has_dep_set[count2] != 1 || count1 == count2)
				continue;

			// session_information must hold a column_N map for each column with a dependency set,
			// or the cast chain throws; the primary pass compares filter_object, the default pass
			// default_filter_object.
			PushFilters ppdpf1 = (PushFilters) ((HashMap) session_information.get("column_" + count1)).get((primary_dependencies)? "filter_object" : "default_filter_object");
			PushFilters ppdpf2 = (PushFilters) ((HashMap) session_information.get("column_" +count2)).get((primary_dependencies)? "filter_object" : "default_filter_object");

			boolean same_source = (source_id[count1] == source_id[count2])? true : false;
			// Two null filters count as the same; a null first filter never matches a non-null
			// second one.
			boolean same_filters = ((ppdpf1 == null && ppdpf2 == null) || (ppdpf1 != null && ppdpf1.isSimilar(ppdpf2)))? true:false;
			boolean same_io = (compareInput(dep_set[count1],dep_set[count2]));

			if((same_source && same_filters) && same_io)
			{
			    output_list[count1].add(""+count2);
			    has_dep_set[count2] = 0;
			}
		    }
		}
	    }

		//write in the dependencies to the result
		List dep_array = new ArrayList();
		// The list is put into the result before it is filled, so the entries added below are
		// visible through the map.
		if(primary_dependencies)
	    	ppc.result.put("DEPENDENCIES",dep_array);
		else
	    	ppc.result.put("DEFAULT_DEPENDENCIES",dep_array);

		String dep_name = "";
        	String comma = "";
        	int dep_index = 0;
		String default_name = (primary_dependencies)? "dep_set" : "default_dep_set";

        	for(int count1 = 1; count1 < size+1; count1++)
        	{
        	    if(has_dep_set[count1] == 1)
        	    {
        		List dep_info = new ArrayList();
        		dep_info.add(""+source_id[count1]);
			HashMap transferHM = new HashMap();
        		transferHM.put("input_size", ""+input_list[count1].size());
        		transferHM.put("dep_index", ""+dep_index);
        		transferHM.put("output_size", ""+output_list[count1].size());
        		transferHM.put("source_id", ""+source_id[count1]);
        		// Input entries carry type_index 2 and output entries type_index 0.
        		transferHM.put("input_list",getDepList(2,dep_index,input_list[count1]));
        		transferHM.put("output_list",getDepList(0,dep_index,output_list[count1]));

        		// Two surviving sets in the primary pass give dep_name "dep_set0,dep_set1" and
        		// dep_index values 0 and 1.
        		dep_name += comma + default_name+dep_index;
        		comma = ",";
        		dep_array.add(transferHM);
        		dep_index++;
        	    }
        	}
		HashMap nameHashMap = new HashMap();
		//if there are no dependencies then only children - dep_name and dep_array should not be set
		if(dep_array.size() > 0)
			{
			// The name map is written only when at least one set survives, while the dependency
			// list itself is written whenever parameter info exists.
			if(primary_dependencies)
	    			ppc.result.put("DEPENDENCY_ARRAY",nameHashMap);
			else
	    			ppc.result.put("DEFAULT_DEPENDENCY_ARRAY",nameHashMap);	
		    	
			nameHashMap.put("dependency_list",dep_name);
			}
	}

    	/**
    	 * Wraps each column string in a map that carries the set index, its position and the list
    	 * type; dep_index 1 with ["5","7"] yields entries with arr_index 0 and 1 and values 5 and
    	 * 7.
    	 */
    	public static List getDepList(int type_index, int dep_index, List column_list)
    	{
    	    List arrayList = new ArrayList();
	    HashMap entry = null;
			
    	    for(int count = 0; count < column_list.size(); count++)
    	    {
		entry = new HashMap();
		entry.put("dep_index",""+dep_index);
		entry.put("arr_index",""+count);
		entry.put("type_index",""+type_index);
		entry.put("value",""+(String)column_list.get(count));
    		arrayList.add(entry);
    	    }
    	    return arrayList;
    	}

    	/**
    	 * Compares the lists without regard to order: sizes must match and each element at every
    	 * position must occur in the other list, so ["1,2","4,1"] and ["4,1","1,2"] count as the
    	 * same.
    	 */
    	public static boolean compareInput(List input_list1, List input_list2)
    	{
        	boolean same = input_list1.size() == input_list2.size();
        	if(same)
        	{
        	    for(int count = 0; count < input_list1.size(); count++)
        	    {
			if(!(input_list2.contains(input_list1.get(count)) && input_list1.contains(input_list2.get(count))))
		        {
			    same = false;
			    break;	
			}
        	   }
		}
		return same;
    	}	 

	public static HashMap getPostedValues(CaptureInter inter)
	{
		return getPostedValues(inter, "x_param_string");
	}

	/**
	 * inter must be a BaseFormProcessor, because it is cast for the URL_ATTACHMENT property and
	 * the charset; any exception, including a parse failure, yields null instead of propagating.
	 */
	public static HashMap getPostedValues(CaptureInter inter, String PARAM_ID)
	{
	  try
	    {
		HttpServletRequest req = inter.getreq();

		Connector.PushInputStream instr = new Connector.PushInputStream(req.getInputStream());

		boolean chunked = false;
		String transfer_encoding = req.getHeader("Transfer-Encoding");

		if("chuncked".equalsIgnoreCase(transfer_encoding))
		     chunked = true;

		boolean url_attachment = false;
    		if("yes".equalsIgnoreCase(((BaseFormProcessor)inter).getProperty("URL_ATTACHMENT","no")))
      		url_attachment = true;

		String character_set = ((BaseFormProcessor)inter).getCharSet();

		java.util.Map paramList = Connector.parseParameters(instr,req.getQueryString(),
			req.getContentType(),req.getContentLength(),chunked,url_attachment,character_set);
		String encodedString  = (String)Connector.getParameterValue(paramList, PARAM_ID, null, 0);

		HashMap posted_parameters = getFormParams(encodedString);

		return posted_parameters;
	  }
	  catch(Exception e)
	  {
		return null;
	  }
	}

	/**
	 * Splits on & and then on =; StringTokenizer skips empty tokens, so "a=b=c" keeps only "b" as
	 * the value and "a" alone maps to null.
	 */
	static HashMap getFormParams(String forminfo)
	{
		if(forminfo == null || "".equals(forminfo))
			return null;

		StringTokenizer nameValue = new StringTokenizer(forminfo, "&");
		HashMap map = new HashMap();
		while(nameValue.countTokens() > 0)
		{
			String s = nameValue.nextToken();

			StringTokenizer nV = new StringTokenizer(s, "=");
			String name = null;
			String value = null;

			if(nV.countTokens() > 0)
				name = nV.nextToken();
			if(nV.countTokens() > 0)
				value = nV.nextToken();

			map.put(name, replaceWithDecoded(value));
		}
		return map;
	}

   /**
    * Restores the ;amp; and ;equal; escapes that let & and = survive getFormParams;
    * "x;amp;y;equal;1" becomes "x&y=1".
    */
   public static String replaceWithDecoded(String s){


            if(s == null || "".equals(s))
                return s;

            StringBuffer strbuf = new StringBuffer(s);

            for(int idx = s.indexOf(";amp;"); idx != -1; ){
               strbuf.replace(idx, idx + 5, "&");
                 s = strbuf.toString();
               idx = s.indexOf(";amp;", idx+1);
            }

            for(int idx2 = strbuf.toString().indexOf(";equal;"); idx2 != -1;){
               strbuf.replace(idx2, idx2 + 7, "=");
               idx2 = strbuf.toString().indexOf(";equal;", idx2+1);
            }

            return strbuf.toString();

   }

	/**
	 * The key is always set, to no-cache meta tags for Internet Explorer and to an empty string
	 * otherwise, so the template always finds it.
	 */
	public static void putCacheIfIE(CaptureInter inter, java.util.HashMap hm, String key)
	{
		if(((BaseFormProcessor)inter).isIE())
			hm.put(key, "<meta http-equiv=\"Expires\" content=\"0\"> \n <meta http-equiv=\"pragma\" content=\"no-cache\">");
		else
			hm.put(key, "");
	}

	/**
	 * x_bundle is left unset when the bundle is null, has no entry for KEY or the text is empty.
	 * Otherwise it holds a one-entry list with x_tool_tip.
	 */
	public static void putInToolTip(HashMap infoletHM, ResourceBundle bundle, String KEY){
		String ttip="";
		if(bundle == null ) return;
		else{
			ttip = bundle.containsKey(KEY) ? bundle.getString(KEY) : null;
			if (ttip == null || "".equals(ttip))
				return;
			try{
				List tool_tip_list = new ArrayList();
				HashMap toolHM = new HashMap();
				toolHM.put("x_tool_tip",ttip);
				infoletHM.put("x_bundle",tool_tip_list);
				tool_tip_list.add(toolHM);
			}
			catch(Exception e)
			{
				infoletHM.put("x_bundle",null);
			}
		}
	}

    	public DebugObj getDebugObj()
    	{
    	    return debug_obj;
    	}

}
