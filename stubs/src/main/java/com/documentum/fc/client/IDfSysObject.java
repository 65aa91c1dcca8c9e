/* Stand-in for Documentum DFC (com.documentum.fc.client.IDfSysObject): a document with content and versions. Not the vendor's code. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public interface IDfSysObject extends IDfPersistentObject {
	String getObjectName() throws DfException;

	void setObjectName(String name) throws DfException;

	void setSubject(String subject) throws DfException;

	void setTitle(String title) throws DfException;

	String getContentType() throws DfException;

	void setContentType(String contentType) throws DfException;

	void setOwnerName(String owner) throws DfException;

	void link(String folderPath) throws DfException;

	boolean isCheckedOut() throws DfException;

	boolean isCheckedOutBy(String user) throws DfException;

	void checkout() throws DfException;

	IDfId checkin(boolean keepLock, String versionLabels) throws DfException;

	boolean setContent(ByteArrayOutputStream content) throws DfException;

	ByteArrayInputStream getContent() throws DfException;

	IDfVersionPolicy getVersionPolicy() throws DfException;

	void mark(String versionLabels) throws DfException;

	IDfCollection getVersions(String attrNames) throws DfException;
}
