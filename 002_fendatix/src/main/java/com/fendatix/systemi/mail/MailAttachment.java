package com.fendatix.systemi.mail;

/**
 * Simple class to represent an attachment
 */
public class MailAttachment {

  /**
   * Holds any object and is never checked for null; only the type code decides how it is treated.
   */
  Object attachment;
  int attachmentType;
  String attachmentFileName;

  public static final int PLAIN_TEXT = 0;
  public static final int HTML_TEXT = 1;
  public static final int BINARY_FILE = 2;
  public static final int IMAGE_FILE = 3;

  // Special way of handling e-mail and attachments.  This allows
  // us to send both text/html and text/plain in the same e-mail.
  public static final int MIMEMULTIPART = 4;
  /**
   * Each type code is also the index into MIME_TYPES, so the codes and the table must stay in
   * step. Code 11 has no name and its table slot is filler.
   */
  public static final int MIMEMULTIPART_TEXT = 5;
  public static final int MIMEMULTIPART_HTML = 6;
  public static final int MIMEMULTIPART_CSV = 7;
  public static final int MIMEMULTIPART_XLS = 8;
  public static final int MIMEMULTIPART_PDF = 9;
  public static final int MIMEMULTIPART_XML = 10;
  public static final int MIMEMULTIPART_RTF = 12;
  public static final int MIMEMULTIPART_DOC = 13;
  /**
   * IMAGE_URL is past the end of MIME_TYPES, so getMIMEStringByType(14) falls back to
   * CONTENT_TYPE_DEFAULT, "text/html".
   */
  public static final int IMAGE_URL = 14;

  public static final String CONTENT_TYPE_DEFAULT = "text/html";
  public static final String CONTENT_TYPE_TEXT = "text/plain";
  public static final String CONTENT_TYPE_HTML = "text/html";
  public static final String CONTENT_TYPE_CSV = "application/csv";
  public static final String CONTENT_TYPE_XLS = "application/xls";
  public static final String CONTENT_TYPE_PDF= "application/pdf";
  public static final String CONTENT_TYPE_RTF = "application/rtf";
  public static final String CONTENT_TYPE_XML= "text/xml";
  public static final String CONTENT_TYPE_BINARY = "application/octet-stream";
  public static final String CONTENT_TYPE_DOC = "application/doc";


  public static final String SUFFIX_DEFAULT = ".html";
  public static final String SUFFIX_TEXT = ".txt";
  public static final String SUFFIX_HTML = ".html";
  public static final String SUFFIX_CSV = ".csv";
  public static final String SUFFIX_XLS = ".xls";
  public static final String SUFFIX_PDF= ".pdf";
  public static final String SUFFIX_RTF = ".rtf";
  public static final String SUFFIX_XML= ".xml";
  public static final String SUFFIX_DOC = ".doc";

  /**
   * Constructor; passes in the object and type.
   */
  public MailAttachment (Object o, int type) {
    // Every attachment made this way gets the same ".txt" file name, whatever its type.
    this( o,type,"attachFileName.txt");
  }

  /**
   * Constructor; passes in the object and type & file name
   */
  public MailAttachment(Object o, int type, String fileName) {
    attachment = o;
    attachmentType = type;
    attachmentFileName = fileName;
  }

  /**
   * Return the attachment type.
   */
  public int getAttachmentType() {
    return attachmentType;
  }

/**
   * Return the attachment.
   */
  public Object getAttachment() {
    return attachment;
  }


/**
   * Return the attachment file name
   */
  public String getAttachmentFileName() {
    return attachmentFileName;
  }


  public String toString(){
    StringBuffer buffer = new StringBuffer();
    buffer.append("Attachment")
	.append(" ")
	.append(attachment)
	.append(" ")
	.append("of")
	.append(" ")
	.append(attachmentType)
	.append(", ")
	.append("file name")
	.append(" ")
	.append(attachmentFileName);

	return buffer.toString();
  	
  }
  /**
   * Data driven map to convert from an attachment type to a MIME encoding.
   */
  protected static final String MIME_TYPES[] = {
     CONTENT_TYPE_TEXT,		// PLAIN_TEXT
     CONTENT_TYPE_HTML,		// HTML_TEXT
     CONTENT_TYPE_BINARY,	// BINARY_FILE
     "image/gif",		// IMAGE_FILE
     "multipart/alternative",	// MIMEMULTIPART
     CONTENT_TYPE_TEXT,		// MIMEMULTIPART_TEXT
     CONTENT_TYPE_HTML,		// MIMEMULTIPART_HTML
     CONTENT_TYPE_CSV,		// MIMEMULTIPART_CSV
     CONTENT_TYPE_XLS,		// MIMEMULTIPART_XLS
     CONTENT_TYPE_PDF,		// MIMEMULTIPART_PDF
     CONTENT_TYPE_XML,		// MIMEMULTIPART_XML
     CONTENT_TYPE_BINARY,        // 11, no named type
     CONTENT_TYPE_RTF,		// MIMEMULTIPART_RTF
     CONTENT_TYPE_DOC		// MIMEMULTIPART_DOC

  };


   /**
    * Type-detection for non binary file types; always gives the default type.
    */
  public static final String getMIMEStringByName( String name){
    // The name is ignored; every call gives "text/html".
    return CONTENT_TYPE_DEFAULT;
  }


   /**
    * Easy type-detection for common file types
    * Say if filename contains gif, jpeg, jpg, png or tif as the extension, its an image
    * Say if filename contains txt or text, its text.
    */
  public static final int getMIMETypeByName( String name){

      // Upper-casing makes the match case-insensitive, so "photo.Jpg" gives IMAGE_FILE. A null
      // name throws NullPointerException.
      String fName = name.toUpperCase();


      if (fName.endsWith(".GIF") || fName.endsWith(".JPEG") || fName.endsWith(".JPG") ||
	  fName.endsWith(".PNG")|| fName.endsWith(".TIF")){
           return IMAGE_FILE;
	}

	if (fName.endsWith(".TXT") || fName.endsWith(".TEXT")){
	  return PLAIN_TEXT;
	}

      // The ".DOC" result maps through MIME_TYPES to "application/doc".
      if (fName.endsWith(".DOC") ){
	    return MIMEMULTIPART_DOC;
	  }

      // Any other name, including one with no extension, is sent as binary.
      return BINARY_FILE;


  }


  /**
   * Return the MIME encoding for a given attachment type.
   */
  public static final String getMIMEStringByType(int type) {
    // Valid indexes are 0 to 13. Negative or larger codes give the default instead of an
    // ArrayIndexOutOfBoundsException.
    if (type < 0 || type > MIME_TYPES.length-1) {
      return CONTENT_TYPE_DEFAULT;
    }
    return MIME_TYPES[type];
  }

}
