/*
 * Shows and edits selected entity values in the application's XML config file. producePageData
 * reads the file line by line, takes the quoted values of the ENTITY declarations named in
 * ER_PROPS and builds one form row per ER_DISP_PROPS entry. validateFormData collects the
 * submitted values and rejects a host with path or wildcard characters. It then rewrites the file
 * through a temp file, parses it again with ConfigReader, copies the parsed values into the
 * running properties and ends the session. Values are escaped on write and unescaped on read by
 * the same table, so text survives the round trip.
 */
package com.fendatix.systemi.client.servlet.offline;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.servant.OfflineBaseFormProcessor;
import com.fendatix.systemi.server.common.ConfigReader;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.util.AroundData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.SAXParser;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Editconfig extends OfflineBaseFormProcessor implements Constants
{
		 private static final String CLASS_ID="Editconfig";

		/**
		 * server_colon_sep is written and read but never shown; it is derived from the port.
		 * ER_DISP_PROPS[0] must stay server_host, which validateFormData checks by index.
		 */
		public static final String[] ER_PROPS = new String[] { "server_host", "server_port" , "secure" , "ws_servlet" , "user_home" , "user_name" , "enterprise" , "server_colon_sep" };
		public static final String[] ER_DISP_PROPS = new String[] { "server_host", "server_port" , "secure" , "ws_servlet" , "user_home" , "user_name" , "enterprise"};

		/**
		 * Each pair holds a raw character and its form inside a quoted entity value. & and < are
		 * escaped twice because a character reference in an entity value is expanded when the
		 * declaration is read, and the result is parsed again where the entity is used. For
		 * example "&" is written as "&#38;#38;".
		 */
		private static final String[][] ENTITY_VALUE_ESCAPES = new String[][] {
			{ "&", "&#38;#38;" }, { "<", "&#38;#60;" }, { "\"", "&#34;" },
			{ "%", "&#37;" }, { "\r", "&#13;" }, { "\n", "&#10;" } };

        protected HashMap producePageData()
        {
        	Status status = Status.getStatus(this);
    		HashMap retval = new HashMap();
    		retval.put("WB_ON", "_on");
    		// Status data goes into the page before the config rows are added.
    		status.populateToPage(retval);

            String strConfigFile = Controller.getThis().getConfigFile();
			Logger.debug(CLASS_ID, "Config file :"+strConfigFile, null);
			// A missing file gives an empty map, so every row shows a null value.
			HashMap hmPros = readConfigFile(strConfigFile);
			String strPort = (String)hmPros.get("server_port");
			// An empty stored port is shown as 80, the reverse of validateFormData, which stores
			// 80 as an empty port.
			if(strPort!=null && strPort.equals("")){
                hmPros.put("server_port","80");
			}
    		getConfigProperties(retval,hmPros);

    		return retval;
		}

		private HashMap readConfigFile(String strConfigFile){

			HashMap hmPrps = new HashMap();

            File configFile = new File(strConfigFile);
            if(configFile.exists()){
                Logger.debug(CLASS_ID, "File exists.", null);
                BufferedReader br = null;
                try
                {
                  br = new BufferedReader(new FileReader(configFile));
                  String line = null;
				  while ((line = br.readLine()) != null)
                  {
                    // indexOf must be above zero, so a line with ENTITY at column 0 is skipped; a
                    // declaration such as <!ENTITY x "y"> has it at index 2.
                    if(line != null && line.indexOf("ENTITY")>0)
                    {
                         Logger.debug(CLASS_ID, "line :"+line, null);

						 int valStartIdx = -1;
						 int valEndIdx = -1;
                         for(int j=0;j<ER_PROPS.length;j++)
                         {
                            // Only the entity the line declares matches. A later matching line
                            // overwrites an earlier value.
                            if (declaresEntity(line, ER_PROPS[j]))
                            {
								// The value runs from the first to the last double quote on the
								// line. Quotes inside it are written as &#34;, so they cannot end
								// it early. Example: <!ENTITY server_port "8080"> yields 8080.
								valStartIdx = line.indexOf('"');
								valEndIdx = line.lastIndexOf('"');
								if(valStartIdx > 0 && valEndIdx > 0 && valStartIdx < valEndIdx)
								{
									String pValue = line.substring(valStartIdx+1, valEndIdx);
									hmPrps.put(ER_PROPS[j],unescapeEntityValue(pValue));
								}
							}
						}
					}
				  }
                }
                catch (FileNotFoundException fnfex)
                {
                    Logger.error(CLASS_ID, "Config file not found. "+fnfex.getMessage(), null);
                }
                catch (IOException ioex)
                {
                    Logger.error(CLASS_ID, "IO Exception. "+ioex.getMessage(), null);
                }
                finally
				{
          			if (br != null)
					{
            			try
						{
             				br.close();
            			}
            			catch (IOException ex)
						{
            			}
          			}
        		}
			}

            Logger.debug(CLASS_ID, "PARAMETERS HM :"+hmPrps, null);
			return hmPrps;
		}

		private void getConfigProperties(HashMap retval,HashMap hmPros)
		{
			List props = new ArrayList();
			String name = null;
			for (int i=0; i<ER_DISP_PROPS.length; i++)
			{
				HashMap hm = new HashMap();
				name = ER_DISP_PROPS[i];
				hm.put("NAME", name);
				hm.put("TYPE", "TEXT");
				// Display name and tooltip come from resource messages keyed by the property name
				// and by "tooltip." plus that name.
				hm.put("DISPLAY_NAME", getResourceMsg(ER_DISP_PROPS[i]));
				hm.put("VALUE", hmPros.get(ER_DISP_PROPS[i]));
                if("secure".equals(ER_DISP_PROPS[i])){
					// The checkbox always submits "s"; it is shown checked when the stored value
					// is "s" in either case.
					if("s".equalsIgnoreCase((String)hmPros.get(ER_DISP_PROPS[i])))
                    {
						hm.put("CHECKED","CHECKED");
					}
					hm.put("VALUE","s");
					hm.put("TYPE","CHECKBOX");
				}
				hm.put("tooltip", getResourceMsg("tooltip."+ER_DISP_PROPS[i]));
				triggerRowColor(hm);
				props.add(hm);
			}
			retval.put("properties", props);
		}

        protected HashMap validateFormData()
        {
			HashMap hmProps = new HashMap();
			for (int i=0; i<ER_DISP_PROPS.length; i++)
			{
				// A field missing from the form becomes an empty string, so the host check below
				// never meets null.
				String strPValue = getStringParameterValue(ER_DISP_PROPS[i], "", 0);
				hmProps.put(ER_DISP_PROPS[i], strPValue);
			}
			String strPort = (String)hmProps.get("server_port");
			// Port 80 is stored empty with an empty separator, and any other port with ":".
			// Example: 8080 gives server_port "8080" and server_colon_sep ":". All eight ER_PROPS
			// keys are therefore set before the file is written.
			if("80".equals(strPort))
            {
                hmProps.put("server_port", "");
                hmProps.put("server_colon_sep", "");
			}else{
                hmProps.put("server_colon_sep", ":");
			}
			Logger.debug(CLASS_ID, "Modified properties :"+hmProps, null);
			String configFile = Controller.getThis().getConfigFile();
			Logger.debug(CLASS_ID, "Config file :"+configFile, null);

			String strServerHost = (String)hmProps.get(ER_DISP_PROPS[0]);
			// Host values containing a backslash, slash, colon, asterisk, question mark, quote,
			// angle bracket or bar are rejected before anything is written. For example,
			// "host:8080" fails on the colon, and the form comes back with the "error" message.
			if (strServerHost.indexOf("\\") >=0 ||
                strServerHost.indexOf("/") >=0  ||
                strServerHost.indexOf(":") >=0 ||
                strServerHost.indexOf("*") >=0 ||
                strServerHost.indexOf("?") >=0 ||
                strServerHost.indexOf("\"") >=0 ||
                strServerHost.indexOf("<") >=0 ||
                strServerHost.indexOf(">") >=0 ||
                strServerHost.indexOf("|") >=0)
			{
				HashMap hmRetVal = producePageData();
				hmRetVal.put(Constants.FF_ERROR, this.getResource().getString("error"));

            	return hmRetVal;
			}

			// The file is written before it is parsed, so a failed parse leaves the new values on
			// disk and only reports error_read.
			writeConfigFile(configFile,hmProps);

			// Parse config file with SAX Parser.
			ConfigReader handler = null;
			boolean bParsed = false;
			SAXParser locSaxParser=null;
			locSaxParser = Controller.getSaxParser(true);
			try
			{
				locSaxParser.parse(new InputSource(new FileInputStream(configFile)),(handler = new ConfigReader()));
				bParsed = true;
			}
			catch(FileNotFoundException fnfex)
			{
                Logger.error(CLASS_ID, "SAX Parse exception "+fnfex.getMessage(), null);
			}
			catch(SAXException saxe)
			{
                Logger.error(CLASS_ID, "SAX Parse exception "+saxe.getMessage(), null);
			}
			catch(IOException ioex)
			{
                Logger.error(CLASS_ID, "SAX Parse exception "+ioex.getMessage(), null);
			}
			if (!bParsed)
			{
				HashMap hmRetVal = producePageData();
				hmRetVal.put(Constants.FF_ERROR, this.getResource().getString("error_read"));
				return hmRetVal;
			}

            // Update properties value into memory.
            Properties props = handler.getSystemProperties();
            // Only keys already present in the Controller properties are updated; other keys found
            // in the file are not added.
            Properties sysProps = Controller.getProperties();
            Enumeration propEnum = sysProps.keys();
            while(propEnum.hasMoreElements()){
				String pKey = (String)propEnum.nextElement();
				String pVal = (String)props.get(pKey);
				if(pVal != null){
					Logger.debug(CLASS_ID, "Updating property "+pKey+" to "+pVal, null);
					this.setProperty(pKey, pVal);
				}
			}

			// Invalidated last, after the properties are set, so the next request starts a new
			// session.
			this.getSession(false).invalidate();
			// proceed to the next page..
            return null;
        }

		private void writeConfigFile(String strConfigFile, HashMap hmPros){

            // The new content goes to a ".temp" file beside the config file, which is copied over
            // it only when fully written, and then deleted. Nothing is written when the config
            // file does not exist.
            File configFile = new File(strConfigFile);
            File tempFile = new File(strConfigFile+".temp");
            if(configFile.exists()){
                Logger.debug(CLASS_ID, "File exists.", null);
                BufferedReader br = null;
                BufferedWriter bw = null;
                // Becomes true only when the copy loop and the flush finish without an
                // IOException.
                boolean bWritten = false;
                try
                {
                  br = new BufferedReader(new FileReader(configFile));
                  String line = null;
                  bw = new BufferedWriter(new FileWriter(tempFile));

				  while ((line = br.readLine()) != null)
                  {
                    // Lines without ENTITY past column 0 are copied unchanged.
                    if(line != null && line.indexOf("ENTITY")>0)
                    {
                         Logger.debug(CLASS_ID, "line :"+line, null);

                         boolean bFound = false;
                         for(int j=0;j<ER_PROPS.length;j++)
                         {
                           // A matching declaration is rewritten as <!ENTITY name "value">,
                           // dropping its old spacing and anything after it on the line. A
                           // declaration of any other name is copied as is.
                           if (declaresEntity(line, ER_PROPS[j]))
                           {
                             String pVal = (String)hmPros.get(ER_PROPS[j]);
                             bw.write("<!ENTITY "+ER_PROPS[j]+" "+"\""+escapeEntityValue(pVal)+"\">");
                             bFound = true;
                           }
                         }
                         if(!bFound){
							bw.write(line);
						 }
					}else{
                        bw.write(line);
					}
					// newLine writes the platform line separator after each line.
					bw.newLine();
				  }
				  bw.flush();
				  bWritten = true;
                }
                catch (FileNotFoundException fnfex)
                {
                    Logger.error(CLASS_ID, "Config file not found. "+fnfex.getMessage(), null);
                }
                catch (IOException ioex)
                {
                    Logger.error(CLASS_ID, "IO Exception. "+ioex.getMessage(), null);
                }
                finally
				{
          			if (br != null)
					{
            			try
						{
             				br.close();
            			}
            			catch (IOException ex)
						{
            			}
          			}

          			if (bw != null)
					{
            			try
						{
             				bw.close();
            			}
            			catch (IOException ex)
						{
            			}
          			}
        		}
				try
				{
					// The copy happens only after the whole file was written and flushed; the temp
					// file is deleted either way.
					if (bWritten)
					{
						AroundData.copyFile(tempFile,configFile);
					}
					tempFile.delete();
				}
				catch (IOException ex)
				{
					Logger.error(CLASS_ID, "Cannot copy temp file to original file .", ex);
				}
			}
		}

		/**
		 * Tells whether name is the entity declared on the line, the first word after ENTITY.
		 */
		private static boolean declaresEntity(String line, String name)
		{
			// The 6 skips the word ENTITY. Example: on <!ENTITY server_host "x"> the rest is
			// server_host "x">, and server_host matches because a space follows. A name that is
			// only a prefix of the declared one fails, because the next character is neither
			// whitespace nor a quote.
			String rest = line.substring(line.indexOf("ENTITY") + 6).trim();
			return rest.startsWith(name) && rest.length() > name.length()
				&& (Character.isWhitespace(rest.charAt(name.length())) || rest.charAt(name.length()) == '"');
		}

		/**
		 * Null stays null. Each character is replaced using ENTITY_VALUE_ESCAPES, for example
		 * "a<b" gives "a&#38;#60;b".
		 */
		private static String escapeEntityValue(String value)
		{
			if (value == null)
			{
				return value;
			}
			StringBuffer sb = new StringBuffer(value.length());
			for (int i = 0; i < value.length(); i++)
			{
				String c = String.valueOf(value.charAt(i));
				String replacement = c;
				// The first pair whose raw character matches is used; characters in no pair are
				// copied as is.
				for (int k = 0; k < ENTITY_VALUE_ESCAPES.length; k++)
				{
					if (ENTITY_VALUE_ESCAPES[k][0].equals(c))
					{
						replacement = ENTITY_VALUE_ESCAPES[k][1];
						break;
					}
				}
				sb.append(replacement);
			}
			return sb.toString();
		}

		/**
		 * Reverses escapeEntityValue, for example "&#38;#60;" gives "<". Text matching no escape
		 * is copied as is. value must not be null.
		 */
		private static String unescapeEntityValue(String value)
		{
			StringBuffer sb = new StringBuffer(value.length());
			int i = 0;
			while (i < value.length())
			{
				boolean matched = false;
				for (int k = 0; k < ENTITY_VALUE_ESCAPES.length; k++)
				{
					// Escapes are tried at each position. Text such as &#38; not followed by a
					// full escape matches none and is copied one character at a time. Example:
					// "a&#38;#38;b" gives "a&b".
					if (value.startsWith(ENTITY_VALUE_ESCAPES[k][1], i))
					{
						sb.append(ENTITY_VALUE_ESCAPES[k][0]);
						i += ENTITY_VALUE_ESCAPES[k][1].length();
						matched = true;
						break;
					}
				}
				if (!matched)
				{
					sb.append(value.charAt(i));
					i++;
				}
			}
			return sb.toString();
		}

        protected String getTemplateName()
        {
        	return "edit_config.htmp";
        }

	    protected String getSubmitPage()
	    {
  	    	// Math.random makes each returned Workbench URL differ.
  	    	return "Workbench?random="+Math.random();
	    }

	    protected String getCancelPage()
	    {
  	    	return "Workbench?random="+Math.random();
	    }

	    protected boolean isLoginForm()
	    {
	        return true;
	    }
}
