/*
 * Declares content search over a DocRepository through three search overloads, plus a way to add a
 * file to an index.
 */
package com.fendatix.systemi.client.interfaces;

import com.fendatix.systemi.client.servlet.servant.BaseFormProcessor;
import com.fendatix.systemi.client.servlet.servant.DocSearchOptions;
import com.fendatix.systemi.client.servlet.servant.DocSearchOptionsNR;
import com.fendatix.systemi.client.servlet.servant.ScrollHelper;
import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.interfaces.ViewerAdapter;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.List;

public interface DocContentSearchAdapter {

   /**
    * This short form takes a caller-supplied List named result along with the query and
    * repository, and returns a List.
    */
   public List search(String searchString, DocRepository docRepository, List result);

   /**
    * The two long overloads differ only in their options type, DocSearchOptions here and
    * DocSearchOptionsNR below.
    */
   public List search(String searchQuery, DocRepository docRepository, DocSearchOptions SearchOpt, Connection con, ScrollHelper scrollHelper, BaseFormProcessor baseFormProcessor, ViewerAdapter viewerAdapterData);

   public List search(String searchQuery, DocRepository docRepository, DocSearchOptionsNR SearchOpt, Connection con, ScrollHelper scrollHelper , BaseFormProcessor baseFormProcessor, ViewerAdapter viewerAdapterData);

   /**
    * Callers must handle the IOException this may throw.
    */
   public void addIndexForFile(DocRepository docRepository, File file, String path)throws IOException;

}
