/*
 * Runs a Documentum query-builder search over one object type and returns each hit as a map of its
 * properties. The calls must come in order: createQueryMgr builds and configures the one shared
 * manager field, startSearch launches it, isSearchFinished is polled until it returns true, and
 * then getResults reads the rows. getErrorMessage reads error messages from the same manager.
 * Every method after createQueryMgr depends on the field it sets.
 */
package com.fendatix.systemi.ext.documentum;

import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.qb.DfQueryMgr;
import com.documentum.fc.client.qb.IDfAttrLine;
import com.documentum.fc.client.qb.IDfQueryFullText;
import com.documentum.fc.client.qb.IDfQueryMgr;
import com.fendatix.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class DCTMDocsearch {
	private IDfQueryMgr idfQueryManager = null;
	private static final String CLASS_ID = "DCTMDocsearch";

	public void createQueryMgr(IDfSession session, String documentType, String owner, String documentName, String searchString) throws DCTMException {
		try {
			idfQueryManager = new DfQueryMgr();            
			idfQueryManager.initialize(session);            
			idfQueryManager.setObjectType(documentType);  
			// The display attributes get positions 0 to 5, and getResults reads values by these
			// positions, so this order fixes which map key receives which column. Keywords at
			// position 5 is never read back.
			idfQueryManager.insertDisplayAttr(0, "r_object_id", 30);
	        idfQueryManager.insertDisplayAttr(1, "object_name", 30);
	        idfQueryManager.insertDisplayAttr(2, "title", 10);
	        idfQueryManager.insertDisplayAttr(3, "subject", 40);
	        idfQueryManager.insertDisplayAttr(4, "authors", 20);
	        idfQueryManager.insertDisplayAttr(5, "keywords", 15);
			
			// A null or empty owner adds no owner condition. The same rule applies to the document
			// name below.
			if (owner != null && !owner.equals("")) {
				IDfAttrLine line = idfQueryManager.insertAttrLine(0, -1, 0);
				line.setAttr("owner_name");
				line.setValue(owner);
				line.setRelationalOp(8);
				line.setVisible(false);
			}
			if (documentName != null && !documentName.equals("")) {
				IDfAttrLine line = idfQueryManager.insertAttrLine(0, -1, 0);
				line.setAttr("object_name");
				line.setValue(documentName);
				line.setRelationalOp(8);
				line.setVisible(false);
			}

			// Full-text matching is added only for a non-empty search string. Otherwise the search
			// uses the attribute conditions alone.
			if (searchString != null && !searchString.equals("")) {
				IDfQueryFullText idfFullTextQuery = idfQueryManager.getFullText();
				idfFullTextQuery.setVariant("DC_FT_PROX_NONE");  
				idfFullTextQuery.insertText(searchString, -1);  
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID, "", e);
			throw new DCTMException("Unable to create Query Manager");
		}

	}

	/**
	 * Throws if createQueryMgr has not run, because there is no manager to start.
	 */
	public void startSearch() throws DCTMException {
		if (idfQueryManager != null) {
			idfQueryManager.startSearch();
		} else {
			throw new DCTMException("Error while starting the Query");
		}
	}

	/**
	 * @return boolean
	 */
	public boolean isSearchFinished() throws DCTMException {
		if (idfQueryManager != null) {
			return idfQueryManager.isSearchFinished();
		} else
			throw new DCTMException("IDfQueryManager not constructed");
	}

	public void stopSearch() {
		idfQueryManager.stopSearch();
	}

	public ArrayList getResults() throws DCTMException {
		// Rows can be read only after the search is finished. isSearchFinished also throws when no
		// manager exists.
		if (!isSearchFinished()) {
			throw new DCTMException("Please stop the search before call this method");

		}
		HashMap hashMap = null;
		ArrayList vectorOfResults = new ArrayList();
		try {
			// Each result item becomes a map with the keys oid, objectName, title, subject and
			// author, taken from display positions 0 to 4. No items gives an empty list.
			for (int i = 0; i < idfQueryManager.getResultItemCount(); i++) {
				hashMap = new HashMap();
				hashMap.put("oid", idfQueryManager.getResultItem(i).getValue(0));
				hashMap.put("objectName", idfQueryManager.getResultItem(i).getValue(1));
				hashMap.put("title", idfQueryManager.getResultItem(i).getValue(2));
				hashMap.put("subject", idfQueryManager.getResultItem(i).getValue(3));
				hashMap.put("author", idfQueryManager.getResultItem(i).getValue(4));
				vectorOfResults.add(hashMap);
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID, "", e);
			throw new DCTMException("Error while getting the search results");
		}
		return vectorOfResults;

	}

	public Vector getErrorMessage() {
		Vector vector = null;
		// Returns null rather than an empty vector when the manager reports no errors.
		if (idfQueryManager.getErrorCount() > 0) {
			vector = new Vector();

			for (int i = 0; i < idfQueryManager.getErrorCount(); i++) {
				vector.addElement(idfQueryManager.getErrorMessage(i));
			}

		}
		return vector;
	}
}
