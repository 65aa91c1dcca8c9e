/*
 * Turns one document-attachment form element into per-user access flags and the display and viewer
 * data for its fields. processElement runs first: it finds the document repository, whether that
 * repository needs its own authentication, and the user's access rights. It stores these in a
 * DocAccess and in view, download and upload flags. processField then reads each field's stored
 * document location, sets the file name shown to the user and attaches viewer arguments. It uses
 * the DocAccess built by processElement, so it must not be called before it. asHtml renders one
 * field through a template, with this element and the field as its data.
 */
package com.fendatix.systemi.client.servlet.fastform;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.TemplateEngineAdapter;
import com.fendatix.systemi.client.servlet.docviewer.DocAccess;
import com.fendatix.systemi.client.servlet.docviewer.DocLocation;
import com.fendatix.systemi.client.servlet.docviewer.DocUserRoles;
import com.fendatix.systemi.client.util.DocumentPluginManager;
import com.fendatix.systemi.client.util.TemplateUtils;
import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.interfaces.ViewerAdapter;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.exception.ViewerAdapterException;
import com.fendatix.systemi.util.RepositoryManager;
import com.fendatix.systemi.util.SystemThread;
import com.fendatix.util.HttpUtils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public class DocumentAttachment extends SingleAttachment
{
   private DocRepository docRepository = null;
   private boolean isRepositoryAuthentication = false;
   /**
    * Raw access rights from DocUserRoles, decoded into the three bCan flags below; reset to 0 when
    * the rights query fails.
    */
   private int accessRights = 0;
   private boolean bCanView = false;
   private boolean bCanDownload = false;
   private boolean bCanUpload = false;
   /**
    * Created in processElement and given each field's location in processField, which needs it to
    * be non-null.
    */
   private DocAccess docAccess = null;

   private static final String FNAME = "DocumentAttachment";

   public DocumentAttachment(ResultSet rs) throws SQLException
   {
      super(rs);
      kind = DOCUMENT;
      Logger.debug("DocumentAttachment", "initialized document attachment..", null);
   }

   public boolean isCanDownload()
   {
      return bCanDownload;
   }

   public boolean isCanUpload()
   {
      return bCanUpload;
   }

   public boolean isCanView()
   {
      return bCanView;
   }

   public boolean isRepositoryAuthentication()
   {
      return isRepositoryAuthentication;
   }

   public void processElement(Connection conn, DataModel model)
   {
      Logger.debug("DocumentAttachment", "processing document attachment..", null);
      long sourceInfoletId = this.sourceInfoletId;
      long processId = model.processId;
      long instanceId = sourceInstanceId;
      long assignmentId = model.assignmentId;
      long usersId = model.userID;


      // Both lookups are keyed by the element's source infolet, the form's process and the
      // element's source instance, not by the form's own instance.
      docRepository = RepositoryManager.getDocRepository(sourceInfoletId, processId, instanceId, null);
      isRepositoryAuthentication = RepositoryManager.authenticationNeeded(sourceInfoletId, processId, instanceId, null);

      try
      {
         // a form without an assignment (-1) gets the rights without one (0), as Capturepoint asks for them
         accessRights = DocUserRoles.getUserDocumentAccessRights(
                 conn, String.valueOf(usersId), null, assignmentId > 0 ? assignmentId : 0);
      }
      catch (SQLException eSql){
         // A database error leaves the user with rights 0 rather than failing the whole form.
         accessRights = 0;
      }

      docAccess= new DocAccess(accessRights, sourceInfoletId, processId, instanceId, assignmentId, null);
      bCanView = DocUserRoles.canViewDocFlag(accessRights);
      bCanUpload = DocUserRoles.canUploadDocFlag(accessRights);
      bCanDownload = DocUserRoles.canDownloadDocFlag(accessRights);
      Logger.debug(FNAME,"can view:"+bCanView,null);
      Logger.debug(FNAME,"can upload:"+bCanUpload,null);
      Logger.debug(FNAME,"can download:"+bCanDownload,null);
      // displayFormat is a four-character flag string in the order view, download, upload,
      // repository authentication; e.g. a user who may view and download but not upload, on a
      // repository without authentication, gets "1100".
      displayFormat = (bCanView)? "1" : "0";
      displayFormat += (bCanDownload)? "1" : "0";
      displayFormat += (bCanUpload)? "1" : "0";
      displayFormat += (isRepositoryAuthentication) ? "1" : "0";

   }

   public void processField(FormField field)
   {
      Logger.debug(FNAME, "processing document field..", null);
      String viewerArgs = null;
      // field.value is read as the stored location string; a parse failure is only logged, so
      // displayValue keeps its earlier value and the code below still asks for a storage file
      // name.
      DocLocation docLoc = new DocLocation((String)field.value);
      try
      {
         docLoc.parse();
         field.displayValue = docLoc.getOriginalFileName();
      }
      catch (NoSuchElementException nse)
      {
         Logger.error(FNAME, "exception parsing res_col:" + field.value, nse);
      }
      catch (Exception ex)
      {
         Logger.error(FNAME, "exception filling doc location details for res_col :" +field.value , ex);
      }
      String docStorageFile =  docLoc.getStorageFileName();
      // A viewer link is set only when a storage file name is known.
      if (docStorageFile != null)
      {
         Logger.debug(FNAME,"storage file name "+docStorageFile,null);
         // The one DocAccess gets this field's location before the link is built, so each call
         // replaces the location left by the previous field.
         docAccess.setLocation(docLoc);
         try
         {
            ViewerAdapter va = null;
            DocumentPluginManager docPluginManager =
                  (DocumentPluginManager) Controller.getComponent("Document Plugin Manager");
            if (docPluginManager != null)
            {
               va = docPluginManager.getInstance();
            }
            // With no plugin manager component, or no adapter from it, a built-in JavaScript
            // argument list is written: an empty string literal, then escape() of the document
            // string joined with the source, process and instance ids as query parameters.
            if (va == null)
            {
                  viewerArgs = "'',escape('" + escapeJsString(docLoc.getDocAttachString()) + "') + '&callsp=yes&source_id=" + docAccess.getInfoletId() + "&process_id="
                        + docAccess.getProcessId() + "&instance_id=" + docAccess.getInstanceId() + "'";
            }
            else
            {
               // With an adapter, the adapter builds the arguments from the DocAccess and the
               // configured servlet URL.
               viewerArgs = va.getHtml(docAccess, Controller.getProperties().getProperty("SERVLET_URL")
                     , null, -1);
            }
            Logger.debug(FNAME, "viewer args " + viewerArgs, null);
            field.setViewerArgs(viewerArgs);
         }
         catch (ViewerAdapterException vae)
         {
            // A viewer failure is logged and leaves the field without new viewer arguments from
            // this call.
            Logger.error(FNAME, "exception getting viewer link", vae);
         }


      }
   }

   private static String escapeJsString(String s)
   {
      if (s == null)
      {
         return null;
      }
      StringBuilder sb = new StringBuilder(s.length());
      for (int i = 0; i < s.length(); i++)
      {
         char c = s.charAt(i);
         if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
               || c == '&' || c == '/' || c == '\u2028' || c == '\u2029')
         {
            sb.append(String.format("\\u%04x", (int) c));
         }
         else
         {
            sb.append(c);
         }
      }
      return sb.toString();
   }

   public String asHtml(FormField field)
   {
      String templateName = "fastform/element/document_attachment.vm";
      TemplateEngineAdapter teAdapter = TemplateUtils.getTemplateAdapter(templateName);
      Map dataMap = new HashMap();
      dataMap.put("element",this);
      dataMap.put("field",field);
      // A fresh HttpUtils instance is put in the data so the template can call its methods.
      dataMap.put("HttpUtils", new HttpUtils());
      String html = "";
      try
      {
         html = teAdapter.generateResult(templateName,  "TEMPLATEROOT",
                           dataMap, null,null,
                           (SystemThread.getThreadLocale() == null) ? null : SystemThread.getThreadLocale(),
                           SystemThread.getThreadTimeZone());
         return html;
      }
      catch (IOException e)
      {
         // A template I/O failure is logged, and the field renders as an empty string instead of
         // throwing.
         Logger.error(FNAME,"Generation of HTML for element "+name+" failed",e);
         return "";
      }
    }
}
