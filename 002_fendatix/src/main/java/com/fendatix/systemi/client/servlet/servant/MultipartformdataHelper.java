package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;

/**
 * 
 * parsing the incoming request with content type "multipart/form-data". The
 * request has a maxSize byte request size limit. Parameters of the request
 * are stored; uploaded file data is saved to a local file.
 */

class MultipartformdataHelper {
	private static final int DEFAULT_MAX_POST_SIZE = 5 * 1024 * 1024;
	static final String CLASS_ID = "MultipartformdataHelper"; 
	private ServletRequest req;
	private int maxSize;
	private File dir;
	private String fileName;
	private Hashtable parameters = new Hashtable();
	/**
	 * When true, file chunks are cut at an embedded boundary rather than only at </ExportData>.
	 */
	private boolean isGeneralFormat = false;
	/**
	 * When false, file parts are read as text parameters and nothing is written to disk.
	 */
	private boolean createFile = true;


	
 
	/**
	 * constructs a multipart/form-data request with a limiting size all upload
	 * files will be placed in the directory given by dir. The size of the
	 * request will be limited to maxSize bytes - if bigger, then an exception
	 * is thrown.
	 * 
	 * @param req
	 *            the request with the data in it
	 * @param dir
	 *            directory for the saved file
	 * @param fileName
	 *            name of the saved file
	 * @param maxSize
	 *            maximum request content length
	 */

	public MultipartformdataHelper(ServletRequest req, String dir, String fileName, int maxSize)
			throws IOException {
		this.req = req;
		this.maxSize = maxSize;
		this.dir = new File(dir);
		this.fileName = fileName;
		// The whole body is parsed here; once construction returns, all parameters are stored and
		// any file is written.
		doRequestwork(); // do actual work
		}
	
	public MultipartformdataHelper(ServletRequest req, String dir, String fileName, int maxSize, boolean isGeneralFormat, boolean createFile) 
    throws IOException {
	this.req = req;
	this.maxSize = maxSize;
	this.dir = new File(dir);
	this.fileName = fileName;
	this.isGeneralFormat = isGeneralFormat;
	this.createFile = createFile;
	doRequestwork();
}



	/**
	 * do work for initial constructuor
	 */
	protected void doRequestwork() throws IOException {
		String boundary = null;

		String contenttype = null;
		contenttype = req.getContentType();

		Logger.debug(CLASS_ID, "request content type="+contenttype, null);
		// Case-insensitive check; other content types are rejected before any body is read.
		if (contenttype == null || !contenttype.toLowerCase().startsWith("multipart/form-data")) {
			// throws exception
			throw new IOException("The file is not multipart/form-data encryption");
		}

		int contentlength = req.getContentLength();
		Logger.debug(CLASS_ID, "content size=" + contentlength, null);
		
		// getContentLength gives -1 when unknown. That passes this check, but then every read
		// returns -1 at once and the first-line check below fails.
		if (contentlength > maxSize) {
			// throws exception
			throw new IOException("The default setting for uploading file is 1 Megas");
		}

		// get the boundary
		boundary = getboundary(contenttype);

		// get the input stream
		ServletInputStream servletIn = req.getInputStream();
		MultipartInputStreamHelper in = new MultipartInputStreamHelper(servletIn, boundary,
				contentlength);

		// read the first line, must be a boundary
		String line = in.readLine();
		// The body must open with a boundary line; anything else is rejected before parsing parts.
		if (line == null) {
			throw new IOException("Data Corruption. Please contact system administrator");
		} else if (!line.startsWith(boundary)) { // boundary check
			throw new IOException("Data Corruption. start without boundary");
		}

		// loop through the data
		boolean done = false;
		// Each part consumes its closing boundary line; parsing ends when no line is left.
		while (!done) {
			done = readNextPart(in, boundary);
		}

	}

	/**
	 * Returns the boundary string for a particular multipart/form-data request.
	 * 
	 * @parameters: String containing type
	 * @returns: String: boundary (includs dashes), no CR LF
	 */
	protected String getboundary(String type) throws IOException {
		String boundary = null;
		// get the boundary
		int position = type.lastIndexOf("boundary=");
		if (position == -1) {// No boundary
			throw new IOException("No boundary for multipart/form-data");
		} else {
			boundary = type.substring(position + 9);
			boundary = "--" + boundary;
			Logger.debug(CLASS_ID, "getboundary() =" + boundary, null);
			return boundary;
		}

	}

	/**
	 * reads the next part and stores it in the parameters hashtable (if
	 * parameter), or saves it to the file (if file and createFile is set).
	 *  
	 * @parameters: MultipartinputStreamHelper/ boundary
	 * @returns: true if finished, false otherwise
	 */
	protected boolean readNextPart(MultipartInputStreamHelper in, String boundary)
			throws IOException {
		
		
		
		// read the first line: content-disposition
		
		String line = in.readLine();
		Logger.debug(CLASS_ID, "content-disposition="+line, null);
		if (line == null) {
			return true; // finished
		}

		// parse the line; get parameter name, check for filename
		String[] dispInfo = extractDispositionInfo(line); 
		String disposition = dispInfo[0];
		String name = dispInfo[1];
		String filename = dispInfo[2];
		String origName = null;
		
				// content-type parameter
				String nextLine = in.readLine();
                if (nextLine == null) {
                	Logger.debug(CLASS_ID, "no content", null);
                    return true;
                }
				
                // if content-type exists
				String contentType = extractContentType(nextLine);
				Logger.debug(CLASS_ID, "after getting contentType", null);
				if (contentType != null) {
					// after reading, the next line should be new line: "\r\n"
					String blank = in.readLine();
					if (blank == null || blank.length() > 0) {
						Logger.debug(CLASS_ID, "this line should be empty", null);
						throw new IOException("data corruption after content type");
					}
				}
						
				else {
					// default content type
			 		contentType = "text/html";
					}
				
			
		
		// filename that was found by extractDispositionInfo
		if (filename == null) { // this is a parameter
			// Reads up to and including the next boundary line.
			String value = readParameter(in, boundary);
			parameters.put(name, value);
		} else { // this is a file
				Logger.debug(CLASS_ID, " finish parameter reading..start writing data.", null);			
			// The file is saved under the configured fileName, not the client's filename. The
			// part's filename only marks it as a file.
			if (createFile) {
				// save the file
			readAndSaveFile(in, boundary, fileName);
			} else {
				// read as parameter
				String value = readParameter(in, boundary);
				parameters.put(name, value);
			}
				
			}
	
		return false; 
	}

	/**
	 * get the parameter value
	 */

	protected String readParameter(MultipartInputStreamHelper in, String boundary)
			throws IOException {
		StringBuffer sbuf = new StringBuffer();
		String line;
		// Lines up to the next boundary are joined with CR LF, e.g. "a", "b" gives "a\r\nb". The
		// boundary line itself is consumed.
		while ((line = in.readLine()) != null) { // -->
			if (line.startsWith(boundary)) {
				break; // reach boundary, done
			}

			sbuf.append(line + "\r\n");

		}

		// An empty value gives null.
		if (sbuf.length() == 0) {
			// no parameter, nullstring
			return null;
		} else {
			Logger.debug(CLASS_ID, "success to get para/value", null);
			// take out last CR, LF
			sbuf.setLength(sbuf.length() - 2);
		}

		return sbuf.toString();
	}

	/**
	 * try to get content-type value
	 */
	protected String extractContentType(String line) throws IOException {
		String contentType = null;

		line = line.toLowerCase();
		if (line.startsWith("content-type")) {
			// get content type
			int ind = line.indexOf(" ");
			if (ind == -1) {
				throw new IOException("content type corrupt");
			}
			contentType = line.substring(ind + 1);

		} else if (line.length() != 0) {
			// data corruption
			throw new IOException("data format is corrupted after disposition:");
		}

		return contentType;
	}

	/**
	 * save the file
	 * 
	 * @param: MultipartinputStreamHelper/ boundary / file name
	 * @return: nothing
	 */
	protected void readAndSaveFile(MultipartInputStreamHelper in, String boundary, String fileName)
			throws IOException {
		File f;
		FileOutputStream fileOut;
		BufferedOutputStream out;

		f = new File(dir + File.separator + fileName);
		 
		// Without append mode, an existing file of that name is truncated.
		fileOut = new FileOutputStream(f);
		out = new BufferedOutputStream(fileOut, 8 * 1024);
		byte[] buf = new byte[8 * 1024];
		int len;
		String line;
		boolean rnflag = false;
		// loop through all data, reading in groups of up to 8K bytes
		
		while (((len = in.myrealreadLine(buf, 0, buf.length)) != -1)) {		 	 
		 	
			// search for - , - boundary
			if (len > 2 && buf[0] == 45 && buf[1] == 45) {  
				
				Logger.debug(CLASS_ID, "loop1", null);
				  line = new String(buf, 0, len, "ISO-8859-1");
				 
				if (line.startsWith(boundary)) { 
					Logger.debug(CLASS_ID, "start break", null);
					break;
				}
				
			} 
			
			// write a CR, LF if flag is enabled
			if (rnflag) { 
				Logger.debug(CLASS_ID, "rnflag", null);
				out.write('\r');
				out.write('\n');
				rnflag = false;
			}
			// check for CR, LF before boundary. If found, set flag and do
			// not write the CR, LF yet.
			if ((len >= 2) && buf[len - 2] == 13 && buf[len - 1] == 10) { 
				
			 
				Logger.debug(CLASS_ID, "loop2", null); 
				String examinedStr ;
				examinedStr = new String(buf, 0, len, "ISO-8859-1");
				int exportEnd = -1;
				// </ExportData> marks the end of the data
				if (examinedStr.indexOf("</ExportData>") != -1){
					exportEnd = examinedStr.indexOf("</ExportData>");
					
				}
				 
				if (!isGeneralFormat) {
					out.write(buf, 0, exportEnd != -1 ? exportEnd + 13 : len - 2);
				}
				else {
					int length;
					// Writes only the bytes before a boundary found after the chunk start;
					// otherwise the chunk without its CR, LF, which the flag writes later.
					if (examinedStr.indexOf(boundary) > 0) {						
						length = examinedStr.indexOf(boundary);
					}
					else {
						length = len - 2;
					}
					out.write(buf, 0, length);
				}
						
				rnflag = true;
			
			} else {		

				Logger.debug(CLASS_ID, "loop3", null);
				 
				int exportEnd = 0;
				String examinedStr = new String(buf, 0, len, "ISO-8859-1");
				// In a chunk without a trailing CR LF, finding the tag ends the file right after
				// it.
				if (examinedStr.indexOf("</ExportData>") != -1) { 
					exportEnd = examinedStr.indexOf("</ExportData>");
					out.write(buf, 0, exportEnd + 13);
					break;
				}

				if (!isGeneralFormat){
					out.write(buf, 0, len);
				}
				else {
					int length;
					if (examinedStr.indexOf(boundary) > 0) {						 
						length = examinedStr.indexOf(boundary);
					}
					else {
						length = len;
					}
					out.write(buf, 0, length);
				}
			}
		}
		
		// Closing the buffered stream also closes fileOut.
		out.flush();
		out.close();
		fileOut.close();
	}

	/**
	 * extract disposition info (paramname, original name of file)
	 */
	protected String[] extractDispositionInfo(String line) throws IOException {
		String[] retVal = new String[3];
		// Indexes found in the lowercased line are applied to this original to keep the case of
		// names.
		String oriline = line;
		// convert the line to a lowercase string
		line = line.toLowerCase();

		// get the content disposition, should be form-data
		int start = line.indexOf("content-disposition: ");
		int end = line.indexOf(";");

		if (start == -1 || end == -1) {
                    Logger.debug(CLASS_ID, "content disposition corruption", null);
                    throw new IOException("content dispositon corruption");
                }

		// 21 is the length of "content-disposition: ". The text up to the first ';' must be
		// exactly "form-data".
		String disposition = line.substring(start + 21, end);
		if (!disposition.equals("form-data")) {
                        Logger.debug(CLASS_ID, "invalid content corruption", null);
			throw new IOException("invalid content corruption");
		}

		// get the parameter name
		start = line.indexOf("name=\"", end); // end == index of ";"
		end = line.indexOf("\"", start + 7);

		if (start == -1 || end == -1) {
			throw new IOException("content disposition corrupt");
		}

		// take the name from the original line to keep its case
		String name = oriline.substring(start + 6, end);
		String filename = null;

		// get the original filename
		start = line.indexOf("filename=\"", end + 2);
		end = line.indexOf("\"", start + 10); // 10 == length of filename="

		if (start != -1 && end != -1) {
			// found!
            filename = oriline.substring(start + 10, end);
                    		
			// strip any path
			int slash = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
			if (slash > -1) {
                              filename = filename.substring(slash + 1);
                        }

            if (filename.equals("")) {
				filename = "unknown";
                        }
		}

		retVal[0] = disposition;
		retVal[1] = name;
                retVal[2] = filename;

		return retVal;
	}

	/**
	 * get parameter
	 */

    public String getParameterValue(String name) {
		
		try {
			// Null when the name was not in the request.
			return (String) parameters.get(name);
		} catch (Exception e) {
			return null;
		}
	}

}
