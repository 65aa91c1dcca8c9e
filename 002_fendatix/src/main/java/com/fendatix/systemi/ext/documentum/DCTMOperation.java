package com.fendatix.systemi.ext.documentum;

import com.documentum.com.DfClientX;
import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.client.IDfVersionPolicy;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;
import com.fendatix.log.Logger;
import com.fendatix.systemi.util.AroundData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class does the heavy duty of all DCTM based operations.
 * 
 * 
 */

public class DCTMOperation {
	private static boolean debug = true;
	private static final String CLASS_ID = "DCTMOperation";	
	/**
	 *
	 * Checks a document back into documentum
	 *
	 * @param session Active documentum session. 
	 * @param input Content of the document.
	 * @param dctmObjId Object Id of the document to be checked in.
	 * @param versionFlag This can be MAJOR | MINOR | SAME | NEW.  
	 * @return String, the checked in object Id.
	 */
	public static String checkinDocument(
		IDfSession session,
		InputStream input,
		String dctmObjId,
		String versionFlag)
		throws DCTMException {
		IDfSysObject object;
		String newVersionLabel = "";
		boolean changeStatus = false;
		ByteArrayOutputStream bos = null;

		try {
			Logger.debug(CLASS_ID, "Checking in to documentum:" + dctmObjId, null);
			Logger.debug(CLASS_ID, "Version" + versionFlag, null);
			String latestObjId = getLatestObjectId(session, dctmObjId);
			if (latestObjId != null) dctmObjId = latestObjId;			
			DfId objectId = new DfId(dctmObjId);
			if (session != null) {
				object = (IDfSysObject) session.getObject(objectId);
				if (object != null) {
					bos = new ByteArrayOutputStream();
					AroundData.copyStream(input, bos);
					
					// Check if the object is checked out
					if (!object.isCheckedOut()) {
						Logger.error(
								CLASS_ID,
								"Object " + object.getObjectName() + " is not checked out.",
								null);

						Logger.error(
								CLASS_ID,
								"Checking out " + dctmObjId,
								null);
						try 
						{

							// Checked out as a real checkout, not a copy, so the check below can
							// pass.
							checkoutDocument(session, dctmObjId, false);
						} catch(DCTMException checkoutEx)
						{
							Logger.error(CLASS_ID,"Checkout Failed :"+checkoutEx.getMessage(),checkoutEx);
							throw new DCTMException(checkoutEx.getMessage());
						}
					}
					// Make sure the document is checked out  by the current user
					if (!(object.isCheckedOut()&& object.isCheckedOutBy(session.getLoginUserName()))) {
						throw new DCTMException(
								"Document is already checked out by another user.");
					}
					object.setContent(bos);
					Logger.debug(CLASS_ID, "object owner name:"+session.getLoginUserName(), null);
					// The owner becomes whoever checks in, not the original owner.
					object.setOwnerName(session.getLoginUserName());
					IDfVersionPolicy verPolicy = object.getVersionPolicy();

					if (versionFlag != null) {
						if (versionFlag.equalsIgnoreCase("minor")) {
							newVersionLabel = verPolicy.getNextMinorLabel();
							// Both labels are applied, so the new version gets the next number and
							// also becomes CURRENT.
							object.mark("CURRENT," + newVersionLabel);
						} else if (versionFlag.equalsIgnoreCase("major")) {
							newVersionLabel = verPolicy.getNextMajorLabel();
							object.mark("CURRENT," + newVersionLabel);
						} else
							newVersionLabel = "";
						// "same" and "new" save over the existing version without creating one.
						// Any other non-null flag is checked in with no extra label.
						if (versionFlag.equalsIgnoreCase("same") || versionFlag.equalsIgnoreCase("new")) {
							// Only "new" moves the document status afterwards.
							if (versionFlag.equalsIgnoreCase("new")) changeStatus = true;
							object.save();
							Logger.debug(CLASS_ID, "Successfully saved the object ", null);
						}else {
							Logger.debug(
									CLASS_ID,
									"New Version Label :" + newVersionLabel,
									null);
							dctmObjId = object.checkin(false, "").getId();
							Logger.debug(
									CLASS_ID,
									"Successfully checked in object: " + dctmObjId,
									null);
						}
					} else {
						dctmObjId = object.checkin(false, "").getId();
						Logger.debug(
							CLASS_ID,
							"Successfully checked in object: " + dctmObjId,
							null);
					}
					if (changeStatus) {
						changeDocumentStatus(session,dctmObjId);
					}
				} else {
					throw new Exception("Invalid object ID" + dctmObjId);
				}

			}
		} catch (DfException e) {
			Logger.error(CLASS_ID, "Unable to checkin document ", e);
			throw new DCTMException(e.getMessage());
		}catch(Exception e){
			Logger.error(CLASS_ID,"Some Exception", e);
			throw new DCTMException(e.getMessage());
		} finally {
			try {
				bos.close();
			}catch (Exception e) {
				Logger.error(CLASS_ID,"Error while closing an output stream",null);
			}
		} 
		return dctmObjId;
	}

	/**
	 * Only rows still in status 'new' are switched to 'change'. Other statuses are left as they
	 * are.
	 */
	static void changeDocumentStatus(IDfSession session, String objectId) throws DCTMException, DfException{
		// Single quotes are doubled so the id cannot end the DQL string literal
		String safeObjectId = objectId == null ? null : objectId.replace("'", "''");
		final String UPDATE_QUERY = 
			"update \"fsc_controlled_doc\" objects set \"fsc_doc_status\"='change' "+ 
		" where \"r_object_id\"='"+safeObjectId+"'" + " and \"fsc_doc_status\"='new'";
		Logger.debug(CLASS_ID,"DQL Query for update=>"+UPDATE_QUERY,null);
		DCTMUtils.executeUpdateQuery(session,UPDATE_QUERY);

	}
	/**
	 *
	 * Check out a document.
	 *
	 * @param session The previously established documentum session.
	 * @param docId The object ID of the document to checkout.
	 * @param copyFlag If true, only the content is read and the document is not checked out.
	 * @return ByteArrayInputStream the blob of the checked out document as a stream.
	 */
	public static ByteArrayInputStream checkoutDocument(IDfSession session, String docId, boolean copyFlag)
		throws DCTMException {
		ByteArrayInputStream input = null;
		IDfSysObject object;

		try {
			Logger.debug(
					CLASS_ID,
					"Checking out from document:" + docId,
					null);
			Logger.debug(CLASS_ID,"is copy:" + copyFlag, null);
		
			if (session == null) {
				return input;
			}
			new DfClientX();
			object = (IDfSysObject) session.getObject(new DfId(docId));
			if (object != null) {
				// Make sure document is not already checkedout...
				if (object.isCheckedOut() && !copyFlag) {
						Logger.error(CLASS_ID, "The object " + object.getObjectName() + " has already been checked out.", null);
						throw new DCTMException(
								"The object "
									+ object.getObjectName()
									+ "  has already been checked out.");
				} else {
					if (!copyFlag){
						object.checkout();
					}
					input = object.getContent();
					return input;
				}
			} else {
				Logger.error(CLASS_ID, "Invalid object ID " + docId, null);
				return input;
			}
		} catch (DfException e) {
			Logger.error(CLASS_ID, "Unable to checkout the document ", e);
			throw new DCTMException(e.getMessage());
		}
	}

	/**
		 *
		 * Destroys the document with the given object ID.
		 *
		 * @param session The previously established documentum session.
		 * @param docId - Object ID of the object
		 */
	public static void deleteDocument(IDfSession session, String docId)
		throws DCTMException {
		try {
			Logger.debug(CLASS_ID, "Delete document " + docId, null);
			if (session != null && docId != null) {
				new DfClientX();
				
				IDfSysObject object = (IDfSysObject) session.getObject(new DfId(docId));
				object.destroy();

			}
		} catch (DfException e) {
			Logger.error(CLASS_ID, "Error while delete the document ", e);
			throw new DCTMException("Cannot delete document " + docId);
		}

	}

	/**
	 * Creates a document in Documentum with the relevant properties.
	 * Once created attaches the content to it.
	 * 
	 * 
	 * @param session Handle to the dctm API session
	 * @param objectType Object type of the document 
	 * @param documentName Name of the document
	 * @param documentSubject Subject of the document
	 * @param contentStream Stream object of the document
	 * @param contentType Content type
	 * @param title Document title
	 * @param baseLocation Place where the document gets created in the documentum
	 * @return String, object Id of the object created
	 * @exception DCTMException if any error occurs during creation of the document
	 */
	public static String createDocument(
		IDfSession session,
		String objectType,
		String documentName,
		String documentSubject,
		InputStream contentStream,
		String contentType,
		String title,
		String baseLocation)
		throws DCTMException {
		IDfSysObject object;
		String newDocId = null;
		ByteArrayOutputStream bos = null;
		try {
			Logger.debug(CLASS_ID, "Creating a new document ..", null);
			Logger.debug(CLASS_ID, "name:" + documentName, null);
			Logger.debug(CLASS_ID, "type:" + objectType, null);
			Logger.debug(CLASS_ID, "content type:" + contentType, null);
			Logger.debug(CLASS_ID, "subject:" + documentSubject, null);
			Logger.debug(CLASS_ID, "title:" + title, null);
			Logger.debug(CLASS_ID, "doc base location:" + baseLocation, null);

			object = (IDfSysObject) session.newObject(objectType);
			object.setObjectName(documentName);
			object.setSubject(documentSubject);
			object.setContentType(contentType);
			// The subject is also used as the title. The title parameter is only logged.
			object.setTitle(documentSubject);
			// Linking must happen before the first save so the object is created in baseLocation.
			object.link(baseLocation);
			object.setOwnerName(session.getLoginUserName());
			if (contentStream!=null){
				bos = new ByteArrayOutputStream();
				AroundData.copyStream(contentStream,bos);
				object.setContent(bos);
			}
			object.save();
			if (debug) {
				DCTMUtils.displayObjectInfo(object);
			}
			newDocId = object.getObjectId().getId();
			// The new document is left checked out so a later checkinDocument can store content
			// and version it.
			if (object.isCheckedOut()) {
				Logger.debug(
					CLASS_ID,
					"Object " + object.getObjectName() + " Already checked out.",
					null);
			} else {
				object.checkout();
			}
		
			Logger.debug(CLASS_ID, " object id..." + newDocId, null);
		} catch (IOException e) {
			Logger.error(CLASS_ID, "Unable to create new document ", e);
			throw new DCTMException(e.getMessage());
		} catch (DfException e) {
			Logger.error(CLASS_ID, "Unable to create new document ", e);
			throw new DCTMException(e.getMessage());
		} finally {
			if(bos!=null){
				try {
					bos.close();
				}catch (Exception e) {
					Logger.error(CLASS_ID,"Error while closing on oututStream",e);
				}
			}
		}
		return newDocId;
	}

	/**
	 * Check do we have a document in dctm with that object id
	 * @param session dctm session
	 * @param docId docobject id
	 * @return boolean
	 */
	public static boolean checkDocument(IDfSession session,String docId){
		boolean hasDocument = false;
		try {
			if (session != null) {
				if ( docId!=null && !docId.equals("-1\\")){
					new DfClientX();
					IDfSysObject object = (IDfSysObject) session.getObject(new DfId(docId));
					if (object!=null) {
						hasDocument = true;
					}
				}
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID,"Error while checking if the document exists "+docId, e);
		}
		return hasDocument;
	}
	
	/**
	 * Returns the id of the version labelled CURRENT. Returns null when the session is null, no
	 * version carries that label or the lookup fails.
	 */
	private static String getLatestObjectId(IDfSession session, String docId) {
		String latestObjId = null;
		try {
			if (session != null) {
	
					IDfSysObject object = (IDfSysObject) session.getObject(new DfId(docId));
					IDfCollection vercol = object.getVersions(null);
					while (vercol.next()) {					
						if (vercol.findString("r_version_label", "CURRENT") >= 0){
							latestObjId = vercol.getString("r_object_id");
			
							Logger.debug("DCTMOperation", "Got CURRENT objectID = " +latestObjId, null);
							break;
						}
			
					}
					vercol.close();
			}
		} catch(DfException ex) {
			Logger.error(CLASS_ID,"Exception in getting the latestObjectId  ",ex);
		}
		return latestObjId;
	}
}
