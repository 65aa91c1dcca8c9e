/*
 * Contract for object importers, which build a result XML from a source file and database values,
 * then install, uninstall or delete the object. IupXMLThreshold implements it for thresholds.
 */
package com.fendatix.systemi.migrate.iup;

import java.sql.Connection;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface ObjectImportIf
{

    public void setEnterpriseId(int enterpriseId);
    /**
     * Implemented by the object importers, which create result XML from
     * database values and process the import, uninstall and delete of objects.
     */
    public boolean getObjectExecutionPlan(Connection con,
            String xmlFileName , String rtpsKey);

    /**
     * IupXMLThreshold reads the sixth, seventh and eighth arguments as enterprise id, user id and
     * build number.
     */
    public boolean importObject(Connection con,int  installmentId, String xmlFileName, String rtpskey,
                String businessparameters, int installenterpriseId, int sourceId,
                double sourcebuildno, String org_ent);


    public boolean uninstallObject(Connection con, String resourceId, String rtpskey,
                String  businessParameters,int installenterpriseId, int sourceId, double sourcebuildno,
                String org_ent1, String prdFlag, int enterpriseId, double buildno);

   public boolean deleteObject(Connection con, String resourceId, String rtpskey,
                                 String businessParameters, int installenterpriseId,int sourceId,
                                 double sourcebuildno, String org_ent,
                                 String prdFlag, int objectid, double buildno);


    /**
     * Creates the intermediate result XML for the given xml file.
     */
    public String createResultXML(Connection con , String xmlFileName , String rtpskey );
    public ArrayList getErrorList();

    /**
     * Returns field maps describing what an import would process.
     */
    public ArrayList showExecutionPlan(Connection con,
                                       String xmlFileName,
                                       String modifyfile, String xml);

    public boolean checkModifyNeeded();
    public void setInstallThroughWeb(String str);
    public Element getModifiedObjectElement(Connection connection,String enterpriseName, 
            Document document,String xmlinput);


}
