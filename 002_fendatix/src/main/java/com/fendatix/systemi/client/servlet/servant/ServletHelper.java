package com.fendatix.systemi.client.servlet.servant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

public class ServletHelper
{

	public void processTemplate(String filename, Hashtable ht,PrintWriter out){
	    try
	    {
		    // Each line is written out after substitution. Any exception is rethrown unchecked, so output
		    // may be partial, and the reader is then left open.
		    BufferedReader br = new BufferedReader(new FileReader(new File(filename)));
		    String line = new String("");

		    line = br.readLine();
		    while (line != null)
		    {
			    out.println(contains(ht,line));
			    line = br.readLine();
		    }
		    br.close();
	    } catch (Exception e)
	    {
		    throw new RuntimeException("Could not process template " + filename, e);
	    }
	 }
	
	// Replaces each key found in the line with value="<mapped value>"
	public String contains(Hashtable ht,String str)
	{
		String outstr = str;
		Enumeration e = ht.keys();
		while (e.hasMoreElements())
		{
			String value = (String) e.nextElement();
			// Only the first occurrence of each key is replaced. Hashtable order is unspecified,
			// so overlapping keys give order-dependent results.
			if (outstr.indexOf(value) >= 0)
			{
				int index = outstr.indexOf(value);
				outstr = outstr.substring(0,index) + "value=\"" + ht.get(value) + "\"" + outstr.substring(index+value.length(),outstr.length());
			}
		}
		return outstr;
	}
	
	/**
	 * Fills a sample table but never calls processTemplate.
	 */
	public static void main(String[] args) {
		 ServletHelper sh = new ServletHelper();
		 Hashtable ht = new Hashtable();
		 ht.put("@UserName", "Jordan Sample");
		 ht.put("@Password", "Sample");
	}
}
