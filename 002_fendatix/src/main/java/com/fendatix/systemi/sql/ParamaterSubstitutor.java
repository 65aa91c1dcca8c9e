/*
 * Replaces each colon-number marker in a text, such as :3, with that parameter from a
 * ParameterGetter, in one pass through three states: plain text, colon seen, and digits being
 * read. When isSecure is set the value comes from getParameter, otherwise from getRawParameter;
 * markers that cannot name a parameter are copied as written.
 */
package com.fendatix.systemi.sql;

public class ParamaterSubstitutor
{
	protected static final int IN_PARAM = 1;
	protected static final int CAN_PARAM = 3;
	protected static final int IN_TEXT = 2;
	private static final boolean debug = false;
	private static final String CLASS_ID = "ParamaterSubstitutor";
	
	public static String substitute(String input, boolean isSecure, ParameterGetter pg)
	{
		if(input == null)
		   {   return null;   }
		if(pg == null)
		   { return input; }
		int pgSize = pg.getSize();
		if(pgSize <= 0)
		   { return input; }
		char[] chars = input.toCharArray();
		int state = IN_TEXT;
		int param = -1;
		int pstart =-1;
		StringBuffer sb = new StringBuffer(chars.length + pgSize*8);
		for(int i=0;i<chars.length;i++)
		{
			char ch = chars[i];
			if(state == IN_TEXT)
			{
				if(ch == ':')
				{
					pstart = i;
					state = CAN_PARAM;
				}
				else
				{
					sb.append(ch);
				}
			}
			else if(state == CAN_PARAM)
			{
				if(Character.isDigit(chars[i]))
				{
					param = ch-'0';
					// With 3 parameters, :5 is copied through as the text ":5".
					if(param > pgSize)
					{
						sb.append(chars,pstart,i-pstart+1);
						state = IN_TEXT;	
					}
					else
					{
						state = IN_PARAM;
					}
				}
				else
				{
					sb.append(chars,pstart,i-pstart+1);
					state = IN_TEXT;
				}
			}
			else if(state == IN_PARAM)
			{
				if(Character.isDigit(chars[i]))
				{
					int tmpParam = ch - '0';
					// A number grows only while it stays within getSize(). With 12 parameters, :13
					// becomes parameter 1 followed by a literal 3, while :12 takes parameter 12.
					if(param*10+tmpParam > pgSize)
					{
						sb.append(isSecure?pg.getParameter(param):pg.getRawParameter(param));
						sb.append(ch);
						state = IN_TEXT;
					}
					else
					{
						param = param*10+tmpParam;
						
					}
				}
				else
				{
					sb.append(isSecure?pg.getParameter(param):pg.getRawParameter(param));
					if( ch == ':')
					{
						state = CAN_PARAM;
						pstart = i;
					}
					else
					{
						state = IN_TEXT;
						sb.append(ch);
					}
				}
			}
			else
			{
				state = IN_TEXT;
			}
		}
		// When the input ends on a marker, a finished number is substituted and a lone colon is
		// copied.
		if(state == IN_PARAM)
		{
			sb.append(isSecure?pg.getParameter(param):pg.getRawParameter(param));
		}
		else if(state == CAN_PARAM)
		{
			sb.append(chars,pstart,chars.length-pstart);
		}
		return sb.toString();
	}
	
	public static interface ParameterGetter
	{
		public int getParameterType(int i);
		public String getParameter(int i);
		public Object getRawParameter(int i);
		public int getSize();
	}
}
