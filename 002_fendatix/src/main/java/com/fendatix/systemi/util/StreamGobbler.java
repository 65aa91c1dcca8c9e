/*
 * Thread that drains an input stream line by line into a buffer, ending each line with "\r\n", so
 * the stream's producer is not blocked by a full pipe. Callers should read the buffer after the
 * thread ends, either raw, as a ResourceBundle, or as Properties parsed by hand into name and
 * value vectors that the vector getters expose.
 */
package com.fendatix.systemi.util;

import com.fendatix.log.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Vector;

public class StreamGobbler extends Thread {
	
    public static final String CLASS_ID = "StreamGobbler";

	private InputStream stream;
	private StringBuffer output;
	private Vector nameVector;
	private Vector valueVector;

	public StreamGobbler(InputStream stream) {
		this.stream = stream;
		output = new StringBuffer();
	}

	/**
	 * An IOException ends the loop silently, keeping the lines already appended.
	 */
	public void run() {
		try {
			String line = null;
			InputStreamReader streamReader2 = new InputStreamReader(this.stream);
			BufferedReader reader = new BufferedReader(streamReader2);
			while ((line = reader.readLine()) != null)
			{
				this.output.append(line).append("\r\n");
			}
			this.stream.close();
			streamReader2.close();
			reader.close();
		} catch (IOException ioe) {
		}
	}

	public StringBuffer getOutput() {
		return this.output;
	}

	public Properties getAsProperties() {
		// collects the text up to '=' as a name and up to "\r\n" as a value
		String name = "";
		boolean inValue = false;
		this.nameVector = new Vector();
		this.valueVector = new Vector();
		Properties properties = new Properties();
		char[] outputArray = this.output.toString().toCharArray();
		
		try
		{
			
			for (int i = 0; i < outputArray.length; i++) {
				if ((outputArray[i] == '=') && !inValue) {
					this.nameVector.addElement(name);
					name = "";
					inValue = true;
					continue;
				}
				else {
					// A '\r' advances i to check for '\n'; a full pair ends the current value,
					// while a lone '\r' is dropped and the following character is handled below.
					if ((outputArray[i] != '\r') || (outputArray[++i] != '\n'))
						{
						} else {
							this.valueVector.addElement(name);
							name = "";
							inValue = false;
						}
				}
				if (((outputArray[i] != '=') || inValue) && (outputArray[i] != '\n'))
				{
					name = name + outputArray[i];
				}
			}
			// Names are upper-cased, so output "path=/bin\r\n" gives PATH mapped to /bin.
			for (int i = 0; i < this.nameVector.size(); i++) {
				properties.setProperty(this.nameVector.elementAt(i).toString().toUpperCase(), this.valueVector.elementAt(i).toString());
			}
			return properties;
		} catch (Exception e) {
			Logger.error(CLASS_ID, " cant parse the string buffer output" + this.output.toString(), null);
		}
		return null;
	}

	public ResourceBundle getAsResourceBundle() {
		
		try {
			
			// Parsed with Properties file rules; an IOException yields null.
			return new PropertyResourceBundle(new ByteArrayInputStream(this.output.toString().getBytes()));
		}
		catch (IOException ignore) {
		}
		return null;
	}

	public Vector getNameVector()
	{
		return this.nameVector;
	}

	public Vector getValueVector() {
		return this.valueVector;
	}

	/**
	 * Valid only after getAsProperties, which creates the vectors.
	 */
	public int getEnvLength() {
		return this.nameVector.size();
	}
}
