/*
 * Prompts the user when an uploaded template collides with an existing one, then carries out their
 * choice. producePageData checks the directory to decide whether overwriting can be offered and
 * fills the prompt page. validateFormData either replaces the existing template with the temporary
 * "new_" upload or renames that upload to a name the user gives. getCancelPage deletes the
 * temporary upload unless the session holds an error alert. validateFormData checks each request
 * file name with isInDir before it touches disk, and reloadHashMap rebuilds the session with an
 * error message when a step fails.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class Uploadoverwrite extends BaseFormProcessor {
  /**
   * Resource key of the message shown when a matching template is not writable, so overwriting is
   * not offered.
   */
  private static final String TEMPLATE_READONLY = "TEMPLATE_READONLY";

  /**
   * Resource key of the message that offers to overwrite the existing template.
   */
  private static final String TEMPLATE_EXISTS = "TEMPLATE_EXISTS";

  /**
   * The unique identification of the class, used for logging.
   * 
   * 
   * 
   */
  private static final String CLASS_ID = "Uploadoverwrite";

  static final String HV_SEARCH = "search";

  /**
   * Constructor.
   * 
   * 
   * 
   */
  public Uploadoverwrite() {
    super();
    this.setUseWrapper(true);
  }

  /**
   * Gets page data hashmap.
   * 
   * 
   * @return the page data hashmap
   */
  HashMap producePageData() {
    HashMap pageData = new HashMap();
    pageData.put("DSH_RPT", "_on");
    // Starts true and becomes false only when the exact file, or a same-named template, cannot be
    // written.
    boolean showOverwrite = true;
    try {
			String filedir = getStringParameterValue("filedir", "", 0);
			String origFileName = getStringParameterValue("filename", "", 0);
			pageData.put("filedir", filedir);
			pageData.put("ORIG_FILE_NAME", origFileName);
			// The name is appended to filedir as is, so the path is right only when filedir
			// already ends in a separator; validateFormData first passes it through
			// Uploadfile.appendFileDir.
			File originalFile = new File(filedir + origFileName);
			Logger.debug(CLASS_ID, "original file name " + origFileName, null);
			if (!originalFile.exists()) {
				// File.list returns null when the path is not a readable directory, hence the null
				// check.
				String[] fileList = new File(filedir).list();
				if (fileList != null) {
					int arrayLen = fileList.length;
					for (int i = 0; i < arrayLen; i++) {
						if (Uploadfile.isValidHtmlTemplate(fileList[i])) {
							String fileNamePrefix = "";
							// The base name is the text before the first dot, so "report.v2.htm"
							// gives "report"; a name with no dot is used whole.
							if (origFileName.indexOf(".") < 0) {
								fileNamePrefix = origFileName;
							} else {
								fileNamePrefix = origFileName.substring(0, origFileName.indexOf("."));
							}
							Logger.debug(CLASS_ID, "fileNamePrefix: " + fileNamePrefix, null);
							String curFileNamePrefix = "";
							if (fileList[i].indexOf(".") < 0) {
								curFileNamePrefix = fileList[i];
							} else {
								curFileNamePrefix = fileList[i].substring(0, fileList[i].indexOf("."));
							}
							Logger.debug(CLASS_ID, "curFileNamePrefix: " + curFileNamePrefix, null);
							// Base names compare ignoring case, so "Sales.htm" matches
							// "SALES.html"; a writable match does not stop the loop, only a
							// read-only one does.
							if (fileNamePrefix.equalsIgnoreCase(curFileNamePrefix)
									&& !new File(filedir + fileList[i]).canWrite()) {
								showOverwrite = false;
								break;
							}
						}
					}
				}
			} else if (!originalFile.canWrite()) {
				showOverwrite = false;
			}
			Logger.debug(CLASS_ID, "can overwrite for file: " + filedir + origFileName + " is : " + showOverwrite, null);
			// Each branch sets the flag and message and puts exactly one of "readonly" or
			// "canoverwrite" with a null value.
			if (showOverwrite) {
				pageData.put("overwrite", "1");
				pageData.put("template_msg", getResourceMsg(Uploadoverwrite.TEMPLATE_EXISTS));
				pageData.put("readonly", null);
			} else {
				pageData.put("overwrite", "0");
				pageData.put("template_msg", getResourceMsg(Uploadoverwrite.TEMPLATE_READONLY));
				pageData.put("canoverwrite", null);
			}
		} catch (Exception ee) {
			// On failure the map keeps whatever was already put, at least "DSH_RPT".
			Logger.error(CLASS_ID, "exception: " + ee, ee);
		}
    return pageData;
  }

  /* (non-Javadoc)
   * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#validateFormData()
   */
  HashMap validateFormData() {
    // Stays null while every step succeeds; any failure replaces it with the session map from
    // reloadHashMap.
    HashMap hashMap = null;
    try {
			String filedir = getStringParameterValue("filedir", "", 0);
			filedir = Uploadfile.appendFileDir(filedir);
			String origFileName = getStringParameterValue("ORIG_FILE_NAME", "", 0);
			String newFileName = getStringParameterValue("newname", "", 0);
			String origNameCopy = origFileName;
			Logger.debug(CLASS_ID, "dir: " + filedir + ", orig file name: " + origFileName + "; new file name: " + newFileName, null);
			// The temporary "new_" name is checked as well as the original, and the new name only
			// if one was given; e.g. "../a.htm" under "/t/" resolves outside "/t" and aborts.
			if (!isInDir(filedir, origFileName) || !isInDir(filedir, "new_" + origFileName)
					|| (newFileName.length() > 0 && !isInDir(filedir, newFileName))) {
				Logger.error(CLASS_ID, "File name outside of directory " + filedir, null);
				return reloadHashMap();
			}
			if (newFileName.length() <= 0) {
				//no new name given: the existing template is replaced by the uploaded one
				File originalFile = new File(filedir + origFileName);
				// If the exact name is missing, the first valid template with the same base name
				// (ignoring case) is deleted instead.
				if (originalFile.exists()) {
					originalFile.delete();
				} else {
					String[] fileList = new File(filedir).list();
					if (fileList != null) {
						int arrayLen = fileList.length;
						for (int i = 0; i < arrayLen; i++) {
							if (Uploadfile.isValidHtmlTemplate(fileList[i])) {
								String fileNamePrefix = "";
								if (origFileName.indexOf(".") < 0) {
									fileNamePrefix = origFileName;
								} else {
									fileNamePrefix = origFileName.substring(0, origFileName.indexOf("."));
								}
								Logger.debug(CLASS_ID, "fileNamePrefix: " + fileNamePrefix, null);
								String curFileNamePrefix = "";
								if (fileList[i].indexOf(".") < 0) {
									curFileNamePrefix = fileList[i];
								} else {
									curFileNamePrefix = fileList[i].substring(0, fileList[i].indexOf("."));
								}
								Logger.debug(CLASS_ID, "curFileNamePrefix: " + curFileNamePrefix, null);
								if (fileNamePrefix.equalsIgnoreCase(curFileNamePrefix)) {
									File curFile = new File(filedir + fileList[i]);
									if (curFile.exists()) {
										Logger.debug(CLASS_ID, "-validateFormData- deleting file" + fileList[i], null);
										curFile.delete();
									}
									// Stops at the first base-name match, so at most one file is
									// removed even if several share the name.
									break;
								}
							}
						}
					}
				}
				// The old file is deleted first because File.renameTo may fail when the target
				// exists; if no temporary file exists, nothing is renamed and the result stays
				// null.
				File origFile = new File(filedir + "new_" + origFileName);
				//rename the file to the original name, if the temporary file exists
				if (origFile.exists() && !origFile.renameTo(new File(filedir + origNameCopy))) {
					Logger.error(CLASS_ID, "Unable to rename the temp file to " + origNameCopy, null);
					hashMap = reloadHashMap();
				}
			}
			else {
				// With a new name, the temporary upload takes that name and the existing template
				// is left untouched.
				File origFile = new File(filedir + "new_" + origFileName);
				if (origFile.exists()) {
					//rename the file
					Logger.debug(CLASS_ID, "Temp file new_" + origFileName + " exists", null);
					// renameTo reports failure by returning false rather than throwing, so the
					// result is checked here.
					if (origFile.renameTo(new File(filedir + newFileName))) {
						Logger.debug(CLASS_ID, "Renamed the temp file to " + newFileName, null);
					} else {
						Logger.error(CLASS_ID, "Unable to rename the temp file to " + newFileName, null);
						hashMap = reloadHashMap();
					}
				}
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
			hashMap = reloadHashMap();
		}
    return hashMap;
  }

  /* (non-Javadoc)
   * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#getTemplateName()
   */
  String getTemplateName() {
    return "myreports_overwrite_prompt.htmp";
  }

  /* (non-Javadoc)
   * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#getSubmitPage()
   */
  String getSubmitPage() {
    return "Downloadtemplates?result=success";
  }

  /* (non-Javadoc)
   * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#getCancelPage()
   */
  String getCancelPage() {
    Logger.debug(CLASS_ID, "-getCancelPage- ", null);
    HashMap sessionData = getSessionData();
    String errorAlert = null;
    
    if (sessionData != null) {
		errorAlert = (String) sessionData.get("ERROR_ALERT");
    }
    try {
			String filedir = getStringParameterValue("filedir", "", 0);
			filedir = Uploadfile.appendFileDir(filedir);
			String origFileName = getStringParameterValue("ORIG_FILE_NAME", "", 0);
			File origFile = new File(filedir + "new_" + origFileName);
			// A non-empty ERROR_ALERT, as reloadHashMap sets, keeps the temporary upload on disk.
			if (((errorAlert == null) || (errorAlert.length() == 0)) && isInDir(filedir, "new_" + origFileName)
					&& (origFile.exists())) {
				Logger.debug(CLASS_ID, "-getCancelPage- deleting temp file", null);
				origFile.delete();
			}
		} catch (Exception e) {
			// Errors are only logged; the cancel still goes to Downloadtemplates.
			Logger.debug(CLASS_ID, "exception: " + e, e);

		}
    return "Downloadtemplates";
  }

  /* (non-Javadoc)
   * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#getAllowences()
   */
  protected Object[] getAllowences() {
    return Reports.ALLOWED_RESPS;
  }

  /**
   * Checks that the named file lies directly inside the given directory.
   */
  private static boolean isInDir(String dir, String name) throws IOException {
    // An empty dir stands for the working directory; canonical paths resolve ".." and links before
    // comparing.
    File base = new File(dir.length() == 0 ? "." : dir).getCanonicalFile();
    File target = new File(dir + name).getCanonicalFile();
    // True only for a direct child: "/t/" with "a.htm" gives parent "/t" and passes; "sub/a.htm"
    // or an empty name fails.
    return base.equals(target.getParentFile());
  }

  /**
   * Clears the whole session map, then refills it so the prompt can be shown again with the
   * RENAME_FAILED message, even when the failure was a path check.
   */
  protected HashMap reloadHashMap() {
	HashMap sessionData = getSessionData();
	sessionData.clear();
	sessionData.put("ERROR_ALERT", getResourceMsg("RENAME_FAILED"));
	sessionData.put("filedir", getStringParameterValue("filedir"));
    sessionData.put("ORIG_FILE_NAME", getStringParameterValue("ORIG_FILE_NAME"));
    
	boolean showOverwrite = false;
	// Any value but "1", including a missing one, gives the read-only branch.
	if (("1".equals(getStringParameterValue("overwrite")))) {
		showOverwrite = true;
	}
	if (showOverwrite) {
		sessionData.put("overwrite", "1");
		sessionData.put("template_msg", getResourceMsg(Uploadoverwrite.TEMPLATE_EXISTS));
		sessionData.put("readonly", null);
	} else {
		sessionData.put("overwrite", "0");
		sessionData.put("template_msg", getResourceMsg(Uploadoverwrite.TEMPLATE_READONLY));
		sessionData.put("canoverwrite", null);
	}
	return sessionData;
  }
}
