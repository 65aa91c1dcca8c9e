package com.fendatix.systemi.util;

import java.io.IOException;
import java.io.InputStream;

/*
 * Lazy parses a resource into a char array
 */
public class CharArrayResourceHolder extends StringResourceHolder {

	/**
	 * Parses a file contents into a char array
	 * @param inStream - input stream
	 * @param encoding    - a file contents encoding. Null means file scheme encoding
	 */
    protected Object getResourceFromStream(InputStream inStream, String encoding) throws IOException {
    	return ((String)super.getResourceFromStream(inStream, encoding)).toCharArray();
    }

}
