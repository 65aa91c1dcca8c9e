package com.fendatix.systemi.client.applet;

import cll.osiris.CllObjects;
import cll.osiris.CllPanels;
import cll.osiris.CllTreeObserver;

import com.fendatix.systemi.client.util.TreeNode;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.io.ObjectInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This is the main run time applet class file.
 */

public class TreeApplet extends Applet
        implements CllTreeObserver
{
    //Contants

    //Number of nodes.
    public static final String NODE_COUNT = "nodecnt";
    //Name of Dashboard folder id.
    public static final String DASH_ID = "dashboardf";
    //Identitiy Name.
    public static final String ID = "identity";
    //Identifier for Dashboard nodes.
    public static final int DASH	= 0;
    //Identifier for Chart nodes.
    public static final int CHART	= 1;
    //Identifier for Report nodes.
    public static final int REPORT	= 3;
    //Identifier for associated Dashboard nodes.
    public static final int ASSOC_DASH  = 2;

    public static final String LINK	  = "link";
    public static final String ENTRY_NAME	  = "entryname";
    //Variables
    //The tree root.
    public CllObjects treeRoot;
    //A node collection.
    public CllObjects treeNodecollection;
    //The apples tree manipulator.
    public CllObjects treeManipulator;
    //The main tree panel.
    public CllPanels treePanel;

    //The main panel.
    Panel mainPanel;
    //The url of the zip file that holds the image data.
    public URL m_cZipURL = null;
    //The objects image manipulator.
    public CllObjects m_cZipFile;
    //A string for storing the current error state.
    public String m_strError = "";
    boolean signFlag;

    //Given a node repository create the tree.
    public void init()
    {

        TreeNode tRoot = null;
        try
        {

            //Invoke the serlvet to give the roo tree node.
            URL url;
            URLConnection conn;
            ObjectInputStream is;
            //Create the URL object and the connection object.
            url = new URL(getBaseURL() +"Getdashboardtree?");
            conn = (url).openConnection();
            //Setup the connection.
            conn.setDoInput( true );
            conn.setDoOutput( true );
            conn.setUseCaches( false );
            //Read the object input stream.
            is = new ObjectInputStream( conn.getInputStream());

            try
            {
                //Read the objects from the input strem.
                tRoot = (TreeNode) is.readObject();
            }
            finally
            {
                is.close();
            }

        }
        //Catch exception.
        catch(Exception e)
        {
            //Display error message.
            System.out.println("exception occured:"+ e.toString());
        }
        //If no nodes exist.
        if (tRoot == null || tRoot.numberChilds() == 0)
        {
            return;
        }
        //Set the applet layout.
        setLayout(new BorderLayout());


        //Open the zpi file.
        if (!processZipFile())
            return;

        //Create the main panel.
        mainPanel = new Panel();

        //Create and set the layout manager for the main panel.
        GridBagLayout gridBagLayout = new GridBagLayout();
        mainPanel.setLayout(gridBagLayout);

        //Create the tree root node.
        treeRoot = new CllObjects ("", null, 0);

        //Create the tree node collection with a node spacing of 16.
        treeNodecollection = new CllObjects (CllObjects.getFrame (this), treeRoot,
                m_cZipFile.get("tree_image.gif"), 16);
        //Create the tree manipulator.
        treeManipulator = new CllObjects(treeNodecollection);
        //Open the root node.
        treeManipulator.openNode( treeRoot);


        //Add the group nodes.
        Enumeration enumNavTreeNodes = tRoot.children( );
        //Create a hash table for all the counts.
        Hashtable hashTable = new Hashtable(1);
        //Initialize the node.
        hashTable.put(NODE_COUNT , new Integer(1));
        //While the enumeration has more elements.
        while ( enumNavTreeNodes.hasMoreElements() )
        {
            //Get the next element.
            TreeNode childNode = (TreeNode)enumNavTreeNodes.nextElement( );
            //Get the user object.
            Hashtable userObject = (Hashtable) childNode.getUserObject();
            //Create the child node, set to default closed image.
            CllObjects child  = new CllObjects((String)userObject.get(ENTRY_NAME), userObject, 1);
            //Add the root node.
            treeManipulator.addNode( treeRoot, child);
            //Find the number of nodes.
            int nodecount = ((Integer) hashTable.get(NODE_COUNT)).intValue() + 1;
            //Set the count in the hastable.
            hashTable.put(NODE_COUNT, new Integer(nodecount));
            //Add the child nodes.
            addChildNodes( treeManipulator, child, childNode, hashTable);
        }
        System.out.println("node count:" + ((Integer)hashTable.get(NODE_COUNT)).intValue());
        //Create the panel to hold the tree.
        treePanel =
                new CllPanels( new Font("Verdana", Font.PLAIN, 10), treeManipulator, false);

        //Add the observer.
        treeManipulator.addObserver(this);
        //Expand the root node by default.
        treeManipulator.openNode( treeRoot);

        //Create a grid bag constraint
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        //Set the insets.
        gridBagConstraints.insets		 = new Insets(0, 0, 1, 1);
        //Set the anchor.
        gridBagConstraints.anchor		 = GridBagConstraints.WEST;
        //Set the fill.
        gridBagConstraints.fill 		 = GridBagConstraints.BOTH;
        //Set horizontal weight.
        gridBagConstraints.weightx	     = 1.0;
        //Set vertical weight.
        gridBagConstraints.weighty	     = 1.0;
        //Set height.
        gridBagConstraints.gridheight	 = 1;
        //Set the constraint for the grid bag layout.
        gridBagLayout.setConstraints(treePanel, gridBagConstraints);
        //Add the tree panel to the main panel.
        mainPanel.add( treePanel);
        //Add the main panel.
        add( "Center", mainPanel);


    }

    /**
     * This method recursively adds child nodes.
     * <ul>
     *  <li>
     *  @param manipulator The tree manipulator. The tree manipulator.
     *  </li>
     *  <li>
     *  @param parentItem The parent item. The parent node of this child item.
     *  </li>
     *  <li>
     *  @param tRootContainer The tree root container. The tree that contains this child item.
     *  </li>
     *  <li>
     *  @param hashTable TheHash table of values. This parameter is used to keep track of the node count.
     *  </li>
     * </ul>
     */
    void addChildNodes(CllObjects manipulator,  CllObjects parentItem, TreeNode
                       tRootContainer, Hashtable hashTable)
    {

        Enumeration enumNavTreeNodes = tRootContainer.children( );
        //While the enumeration has more elements.
        while ( enumNavTreeNodes.hasMoreElements() )
        {
            //Get the next element.
            TreeNode childNode = (TreeNode)enumNavTreeNodes.nextElement( );
            //Get the user object.
            Hashtable userObject = (Hashtable) childNode.getUserObject();
            //Declare a child.
            CllObjects child;
            //Identity is a simple node.
            if (((Integer)userObject.get(ID)).intValue() == DASH || ((Integer)userObject.get(ID)).intValue() == ASSOC_DASH)
            {
                child  = new CllObjects((String)userObject.get(ENTRY_NAME), userObject, 1);
            }
            //Create leaf node
            else
            {
                //For a report.
                if (((Integer)userObject.get(ID)).intValue() == REPORT)
                {
                    child  = new CllObjects((String)userObject.get(ENTRY_NAME), userObject, 3);
                }
                //Any other leaf node.
                else
                {
                    child  = new CllObjects((String)userObject.get(ENTRY_NAME), userObject, 3);
                }

            }
            //Add the node.
            manipulator.addNode( parentItem, child);
            //Find the next node count.
            int nodecount = ((Integer) hashTable.get(NODE_COUNT)).intValue() + 1;
            //Enter it in the hash table.
            hashTable.put(NODE_COUNT, new Integer(nodecount));
            //Add the nodes below this child.
            addChildNodes( manipulator, child, childNode, hashTable);
        }
    }
    //The start function.
    public void start()
    {
    }
    //The stop function.
    public void stop()
    {
    }
    //The clean up function.
    public void destroy()
    {
    }

    /**
     * This method is called once a node is selcected.
     * <ul>
     *  <li>
     *  @param CllObjects nTreeItem - The tree item selcected.
     */

    public void nodeSelected(CllObjects nTreeItem)
    {
        try
        {
            // unselect node and return
            if (!signFlag && nTreeItem.getObject() != null) {
                Hashtable tObject = (Hashtable) nTreeItem.getObject();
                if (((Integer)tObject.get(ID)).intValue() == DASH  || ((Integer)tObject.get(ID)).intValue() == ASSOC_DASH)
                {
                    URL url;
                    String srcPage = null;

                    if (((String) tObject.get(LINK)).indexOf("javascript:") != -1) {
                        url = new URL(((String) tObject.get(LINK)));
                        getAppletContext().showDocument(url, "_self");

                    } else {
                        url = new URL(getBaseURL() + ((String) tObject.get(LINK)));
                        getAppletContext().showDocument(url);
                    }

                }
            } else
            {
                treeManipulator.unSelectNode(nTreeItem);
                signFlag = false;
                if (nTreeItem.getObject() == null) {
                      getAppletContext().showDocument(new URL(getBaseURL()+"Dashnavig"));
                }

            }
        }
        catch (Exception e) {
                //Display error message
            System.out.println("exception displaying page:" + e.toString());
        }


    }

    /**
     * This method is called once a node is unseleted.
     * <ul>
     *  <li>
     *  @param CllObjects nTreeItem - The tree item unseleted.
     */
    public void nodeUnSelected(CllObjects nTreeItem)
    {

    }
    /**
     * This method is called once a node is expanded.
     * <ul>
     *  <li>
     *  @param CllObjects nTreeItem - The tree item expanded.
     */
    public void nodeOpened(CllObjects nTreeItem)
    {
        signFlag = true;
        // set open folder image
        if (nTreeItem.getObject() != null) {
           Hashtable tObject = (Hashtable) nTreeItem.getObject();

            if (((Integer)tObject.get(ID)).intValue() == DASH || ((Integer)tObject.get(ID)).intValue() == ASSOC_DASH)
            {
                treeManipulator.changeNodeImage(nTreeItem, 2);
            }
        }

    }
    /**
     * This method is called once a node is closed.
     * <ul>
     *  <li>
     *  @param CllObjects nTreeItem - The tree item closed.
     */
    public void nodeClosed(CllObjects nTreeItem)
    {
        signFlag = true;
        if (nTreeItem.getObject() != null) {
           Hashtable tObject = (Hashtable) nTreeItem.getObject();
            // set close folder image
            if (((Integer)tObject.get(ID)).intValue() == DASH  || ((Integer)tObject.get(ID)).intValue() == ASSOC_DASH)
            {
                treeManipulator.changeNodeImage(nTreeItem, 1);
            }
        }
        else
        {
          treeManipulator.openNode( nTreeItem);
        }
    }
    /**
     * This method is called once a node is added.
     * <ul>
     *  <li>
     *  @param CllObjects nTreeItem - The parent tree item.
     *  </li>
     *  <li>
     *  @param CllObjects nAddedTreeItem - The sub tree item.
     */
    public void nodeAdded(CllObjects nTreeItem, CllObjects nAddedTreeItem)
    {
            //Do nothing.
    }
    /**
     * This method is called once a node is removed.
     * <ul>
     *  <li>
     *  @param CllObjects nTreeItem - The tree item removed.
     */
    public void nodeRemoved(CllObjects nTreeItem)
    {
            //Do nothing.
    }
    /**
     * This method is called to change the node name.
     * <ul>
     *  <li>
     *  @param CllObjects nTreeItem - The tree item to change.
     *  </li>
     *  <li>
     *  @param String strNewName   - The new name.
     */
    public void changeNodeName(CllObjects nTreeItem, String strNewName)
    {
           //Do nothing.
    }
    /**
     * This method is called to change the node image.
     * <ul>
     *  <li>
     *  @param CllObjects nTreeItem - The tree item to change.
     *  </li>
     *  <li>
     *  @param int nNewImage - The new open image.
     */
    public void changeNodeImage(CllObjects nTreeItem, int nNewImage)
    {
          //Do nothing.
    }


    //Functions.
    //Get the current document base directory.

    String getBaseURL(){
    String docname = "";
    docname = getDocumentBase().toString();    //get current document base
                                             //less any filename (if present)
    return(docname.substring( 0, docname.lastIndexOf("/") + 1 ));
}

//This function returns the host URL;
String getHostURL(){
    String docname = "";
    int nServerPort = 0;
    docname = getDocumentBase().toString();
                                // find the protocol separator
    nServerPort = docname.indexOf("//");
                             // get index at end of host address
    nServerPort = docname.substring(nServerPort+2, docname.length()).indexOf("/") + 2 + nServerPort;
    return(docname.substring( 0, nServerPort + 1 ));
}
    //A function to scheck to see if there is a file to open.
    public boolean processZipFile()
    {
        try
        {
            System.out.println("images url:" + getHostURL() +"TreeImages.res");
            m_cZipURL = new URL(getHostURL()  + "TreeImages.res");
        }
        catch (Exception e)
        {
            //Set the error message.
            m_strError = "The 'TreeImages.res' file could not be located!";
            e.printStackTrace();

            //Return the error.
            return(false);
        }

        //If there is no error.
        if (m_cZipURL != null)
        {
            try
            {
                //Attempt to get this file.
                m_cZipFile = new CllObjects(m_cZipURL);
            }
            catch (Exception e)
            {
                //Set the error message.
                m_strError = "The 'TreeImages.res' file is corrupt!";
                e.printStackTrace();
                //Set the zip file to null.
                m_cZipFile = null;

                //Return the error.
                return(false);
            }


        }

        //Return no error.
        return(true);
    }
}
