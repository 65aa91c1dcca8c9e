/*
 * Declares how attachments are exposed: Field objects built from a result set or a map render UI
 * text, and attachment content is read back as a stream.
 */
package com.fendatix.systemi.interfaces;

import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface AttachmentSourceAccess {
  public Field create(ResultSet dataRS, int[] colSet, int numCellPerColumn) throws SQLException;
  
  public Field create(Map dataSource, int dbType);
  
  /**
   * Declares only IOException, so any SQLException raised inside an implementation must be caught
   * or wrapped there.
   */
  public InputStream getAttachmentStream(Map paramMap, boolean retainControl, int dbType, String userName, StringBuffer sb, long maxSize) throws IOException;
  
  public void setSpecialLinkProcessing(boolean isSpecialProcessing);
  
  public static interface Field {
    public void applyUrlParameters(HttpServletRequest request);
    
    public String getUI();
  }
}
