package com.fendatix.systemi.mail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
<pre>
<b>Module</b>
  BizInt. Image Datasource

<b>Description</b>
  Image Datasource

<b>Purpose</b>
  For the image to be sent via the email

</pre>
**/
public class ImageDataSource implements DataSource{
	String path;
	String name;
	
	/**
	 * <code>ImageDataSource Constructor</code>
	 * @param fullPath - Full Path along with the filename
	 * @param fileName - Filename
	 * If fileName is null, then the name of the file is computed from the File object and returned as the name
	 */
 	public ImageDataSource(String fullPath, String fileName){
 		path=fullPath;
		name=fileName;
 	}
  	/**
	 * <code>getInputStream</code>
	 * @return InputStream
	 * 
	 */
	public InputStream getInputStream() throws IOException{
		return(new FileInputStream(path));
	}
	/**
	 * <code>getOutputStream</code>
	 * @return OutputStream
	 * 
	 */
	public OutputStream getOutputStream() throws IOException{
		return(null);
	}
	
	/**
	 * <code>getContentType</code>
	 * @return String
	 * 
	 */
	//Currently the Extension is directly taken from the attached file
	public String getContentType(){
    String baseType; // image 
    String subType;
    String name = getName();
    String ext = null;
    int dot = name.lastIndexOf('.');
    if(dot < 0) 
    	ext ="jpeg";
    else
    	ext = name.substring(dot + 1);
    if( "jpg".equalsIgnoreCase(ext))
        ext = "jpeg";  
    baseType = "image/";
    subType = ext;
    return(baseType + subType + (name == null ? "" : "; name=\"" + name + '"'));
	}
	/**
	 * <code>getName</code>
	 * @return String
	 * 
	 */
	public String getName(){
      return(name != null ? name : (new File(path).getName()));
	 }
}
