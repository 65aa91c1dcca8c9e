package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
*	Tool bar and layout object list of the WorkFlow canvas.
*/
public class ToolPalette extends JPanel implements ItemListener {
    /**
     * Tag passed to Logger so that this class's messages can be told apart. The instance holds the
     * tool bar, the control buttons and the layout list; its panels are null until the construct
     * and build methods have run.
     */
    protected static String CLASS_ID = "ToolPalette";

    protected final MainCanvas mainCanvas;
    protected WorkFlow workFlow;
    protected JFrame frame;

    protected JTree toolTree;
    protected DefaultTreeModel toolTreeModel;
    protected DefaultMutableTreeNode toolRoot = null;

    // layout object list
    protected JTree layoutListTree;
    protected DefaultTreeModel layoutListTreeModel;
    protected DefaultMutableTreeNode layoutListRoot = null;
    protected LayoutListTreeSelectionListener layoutListSelListener = null;
    protected LayoutListTreeExpansionListener layoutListExpandListener = null;
    protected LayoutListMouseListener layoutListMouseListener = null;
    protected LayoutListKeyListener layoutListKeyListener = null;

    /**
     * Replaced by a fresh menu on each right click in the layout list.
     */
    protected JPopupMenu pfListPopupMenu = new JPopupMenu("Procss Flow Popup Menu");

    protected String imagePath = null;
    /**
     * Both vectors are created by constructHorizToolPanel and stay null before it runs.
     */
    Vector toolButtonIndVec = null;
    Vector toolButtonVec = null;
    /**
     * Every entry passes isZoomInputValid and lies inside the 40%–500% range accepted by
     * itemStateChanged.
     */
    static final String[] zoomArray = {"400%", "350%", "300%", "250%", "200%", "150%", "100%", "75%", "50%", "40%"}; 

    /**
	* Creates a ToolPalette from a main canvas.
	**/
    public ToolPalette (MainCanvas mainCanvas, WorkFlow workFlow) {
        this.mainCanvas = mainCanvas;
        this.workFlow = workFlow;
        this.imagePath = workFlow.getImagePath();
    }

    public void revalidateAndPaint()
    {
      layoutLabelAndListPanel.revalidate();
      layoutLabelAndListPanel.repaint();
    }


    public void setPanelSize(Dimension size)
    {
      // Uses the label's current laid-out width, which is 0 before the panel is first shown. The
      // extra 4 pixels on the preferred width are added on top of the requested size.
      int newWidth = size.width - (layoutLabel.getSize()).width;

      setPadLabelWidth(padLabel, newWidth);

      controlAndLayoutListPanel.setPreferredSize(new Dimension(size.width + 4, size.height));
    }

    public Dimension getPanelSize()
    {
      // The width is the sum of the two header labels' widths. The height is the scroll pane's
      // height only.
      int width = (layoutLabel.getSize()).width + (padLabel.getSize()).width;
      int height = layoutScrollPane.getSize().height;
      return new Dimension(width, height);  
    }

    public void displayPanelSizes()
    {
    }

    public void setToolPadLabelWidth(int width)
    {
      setPadLabelWidth(toolPadLabel, width);
    }

    public void setPadLabelWidth(JLabel label, int width)
    {
      // The text always starts with one "w" and gains another for each started 13 pixels. For
      // example, 30 gives "wwww" (30→17→4→-9), while 0 or any negative width gives "w".
      int newWidth = width;
      // make sure width is not negative
      if (newWidth < 0)
      {
        newWidth = 0;
      }

      // pad the label with one "w" per 13 pixels
      String str = "w";
      while (newWidth > 0)
      {
        str = str + "w";
        newWidth = newWidth - 13;
      }

      label.setText(str);
    }


    public JPanel constructToolPalette()
    {
      controlAndLayoutListPanel = new JPanel(true);
      controlAndLayoutListPanel.setLayout(new BoxLayout(controlAndLayoutListPanel, BoxLayout.Y_AXIS));

      // Placeholder list holding one unnamed layout with id "1". It is shown until
      // constructLayoutList is called with real data.
      Vector vecLLNames = new Vector();
      vecLLNames.add("");
      Vector vecLLIds = new Vector();
      vecLLIds.add("1");
      layoutListPanel = new JPanel(false);
      layoutListPanel.setLayout(new BoxLayout(layoutListPanel, BoxLayout.Y_AXIS));
      layoutScrollPane = new JScrollPane();
      layoutScrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);

      layoutLabel = new JLabel("Available Objects");
      layoutLabel.setForeground(Color.black);
      layoutLabel.setFont(new Font("Verdana", Font.BOLD, 11));

      // The text is drawn in the background colour, so only its width matters. setPadLabelWidth
      // resizes it.
      padLabel = new JLabel("x");
      padLabel.setForeground(Constant.layoutListBgColor);
     
      layoutLabelPanel = new JPanel(false);
      layoutLabelPanel.setBorder(BorderFactory.createMatteBorder(0, 5, 2, 0, Constant.layoutListBgColor));
      layoutLabelPanel.setLayout(new BoxLayout(layoutLabelPanel, BoxLayout.X_AXIS));
      layoutLabelPanel.setBackground(Constant.layoutListBgColor);

      layoutLabelPanel.setBackground(Constant.layoutListBgColor);
      layoutLabelPanel.add(layoutLabel);
      layoutLabelPanel.add(padLabel);
      layoutLabelPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

      layoutLabelAndListPanel = new JPanel(false);
      layoutLabelAndListPanel.setLayout(new BoxLayout(layoutLabelAndListPanel, BoxLayout.Y_AXIS));

      layoutLabelAndListPanel.add(layoutLabelPanel);
      layoutLabelAndListPanel.add(layoutScrollPane);

      layoutListPanel.add(layoutLabelAndListPanel);
      layoutListPanel.setBorder(new LineBorder(Constant.layoutListBgColor, 5));
      layoutListPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

      // Must follow the creation of layoutScrollPane, because constructLayoutList puts the tree
      // into that pane's viewport.
      constructLayoutList(true, vecLLNames, vecLLIds);

      controlAndLayoutListPanel.add(layoutListPanel);

      controlAndLayoutListPanel.setBackground(Constant.layoutListBgColor);

      return controlAndLayoutListPanel;
    }



    public DefaultMutableTreeNode makeFullTreeNode(String dataArray[][]) {
        // Row 0 becomes the root and every later row a direct child, so the tree is one level
        // deep. Column 3 of each row must parse as an int, and the array must hold at least one
        // row.
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(
            new ToolData(dataArray[0][0], imagePath + dataArray[0][1],
                imagePath + dataArray[0][2],
                    Integer.parseInt(dataArray[0][3])));

        DefaultMutableTreeNode node;
        for (int loop=1; loop<dataArray.length; loop++) {
           node = new DefaultMutableTreeNode(
               new ToolData(dataArray[loop][0],
                   imagePath + dataArray[loop][1],
                   imagePath + dataArray[loop][2],
                       Integer.parseInt(dataArray[loop][3])) );
           rootNode.add(node);
        }
        return rootNode;
    }


    public JPanel buildcontrolButtonPanel() {
      controlButtonPanel = new JPanel(false);
      controlButtonPanel.setBackground(Constant.menuBarBgColor);
      controlButtonPanel.setLayout(new BoxLayout(controlButtonPanel, BoxLayout.X_AXIS));

      StringBuffer newBtnTip = new StringBuffer();
      StringBuffer newBtnIcon = new StringBuffer();
      controlButtonPanel.add(Box.createRigidArea(hpad));
      int newId = 1;
      // The ids 1, 2 and 3 must match the third column of controlArr. When no row matches, the tip
      // and icon path stay empty.
      getControlButtonDetails(newId, newBtnTip, newBtnIcon);

      newBtn.setBorder(new EmptyBorder(0, 0, 0, 0));
      newBtn.setBackground(Constant.menuBarBgColor);
      newBtn.setText(""); // text is used only if icon is not supplied
      // set the icon
      newBtn.setIcon(new ImageIcon(newBtnIcon.toString()));
      // set the rollover icon for the menu
      newBtn.setRolloverIcon(new ImageIcon(imagePath+ "icons_small_new_over.gif"));
      // set the margins
      newBtn.setMargin(new Insets(0, 0, 0, 0));
      // set the tooltip
      newBtn.setToolTipText(newBtnTip.toString());
      // add an event listener for this button
      newBtn.addActionListener(new AbstractAction() {
             // Forces the action to report enabled, independent of any enabled state kept by
             // AbstractAction.
             public boolean isEnabled() {
                   return true;
             }

             public void actionPerformed(ActionEvent e) {
                   mainCanvas.layoutControl(MainCanvas.CONTROL_NEW);
                }
             });

      // add the button to the panel
      controlButtonPanel.add(newBtn);
      controlButtonPanel.add(Box.createRigidArea(hpad));

      StringBuffer submitBtnTip = new StringBuffer();
      StringBuffer submitBtnIcon = new StringBuffer();
      int submitId = 2;
      getControlButtonDetails(submitId, submitBtnTip, submitBtnIcon);

      subButton.setBorder(new EmptyBorder(0, 0, 0, 0));
      subButton.setBackground(Constant.menuBarBgColor);
      subButton.setText(""); // text is used only if icon is not supplied
      // set the icon
      subButton.setIcon(new ImageIcon(submitBtnIcon.toString()));
      // set the rollover icon
      subButton.setRolloverIcon(new ImageIcon(imagePath+ "button_floppy_over.gif"));
      // set the margins
      subButton.setMargin(new Insets(0, 0, 0, 0));
      // set the tip
      subButton.setToolTipText(submitBtnTip.toString());
      // add an event listener
      subButton.addActionListener(new AbstractAction() {
            public boolean isEnabled() {
                 return true;
            }

            public void actionPerformed(ActionEvent e) {
               mainCanvas.layoutControl(MainCanvas.CONTROL_SUBMIT);
            }
         });

      // add the submit button
      controlButtonPanel.add(subButton);
      controlButtonPanel.add(Box.createRigidArea(hpad));

      StringBuffer userRoleBtnTip = new StringBuffer();
      StringBuffer userRoleBtnIcon = new StringBuffer();
      int userRoleId = 3;
      getControlButtonDetails(userRoleId, userRoleBtnTip, userRoleBtnIcon);

      assignButton.setBorder(new EmptyBorder(0, 0, 0, 0));
      assignButton.setBackground(Constant.menuBarBgColor);
      assignButton.setText(""); // text is used only if icon is not supplied
      // set the icon
      assignButton.setIcon(new ImageIcon(userRoleBtnIcon.toString()));
      // set the rollover icon
      assignButton.setRolloverIcon(new ImageIcon(imagePath+ "button_role_assign_over.gif"));
      // set the margins
      assignButton.setMargin(new Insets(0, 0, 0, 0));
      // set the tip
      assignButton.setToolTipText(userRoleBtnTip.toString());
      // add an event listener
      assignButton.addActionListener(new AbstractAction() {
            public boolean isEnabled() {
                 return true;
            }

            public void actionPerformed(ActionEvent e) {
               mainCanvas.assignUserRoles();
            }
         });


      // add the user role assignment button to the panel
      controlButtonPanel.add(assignButton);

      controlButtonPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
      return controlButtonPanel;
    }

    public void getControlButtonDetails(int index, StringBuffer tipRef, StringBuffer imageRef)
    {
      String tip = null;
      // Both buffers are cleared first, so callers may reuse them. The first row whose id matches
      // wins.
      tipRef.setLength(0);
      String image = null;
      imageRef.setLength(0);

      for (int i=0; i<controlArr.length; i++) {
        tip = controlArr[i][0];
        image = imagePath+ controlArr[i][1];
        if (index == Integer.parseInt(controlArr[i][2]))
        {
          tipRef.append(tip);
          imageRef.append(image);
          return;
        }
      }
    }



	/**
	*    Builds the tree model (collection of user objects for the layout list panel).
	**/
 	public void constructLayoutList(boolean isEnterpriseNode, Vector vecNames, Vector vecIds) {
      // Sets the root node of layout list to null.
      layoutListRoot = null;

      // Set layoutListModel to null everytime the tree is updated.
      layoutListTreeModel = null;
      // The tree, model and root are rebuilt from scratch on every call. New listener instances
      // are stored in the fields, so hiliteLayoutListItem always detaches the listener of the
      // current tree. layoutScrollPane must exist before this runs.
      layoutListTree = null;


      if (isEnterpriseNode == false)
      {
        // if all process flows of an enterprise is not built into the layout list.
        layoutListRoot = new DefaultMutableTreeNode(new LayoutListData(" ","0"));
      }
      else
      {
        // Root node of layoutList is used as a title for all process flow list.
        layoutListRoot = new DefaultMutableTreeNode(new LayoutListData(WorkFlow.enterprise_name,"1"));
      }

      DefaultMutableTreeNode layoutNode = null;
      DefaultMutableTreeNode objectNode = null;
 
      DefaultMutableTreeNode infoletBranch = null;
      DefaultMutableTreeNode alertBranch = null;
      DefaultMutableTreeNode actionBranch = null;
      DefaultMutableTreeNode connectorBranch = null;
      
      Vector vecObjectNames = null;
      Vector vecObjectIds = null;
      Vector vecObjectType = null;

      // Add layout node (process flow) to the root node
      for (int i=0; i<vecNames.size(); i++)
      {
        // Entries with a null name or id are skipped. vecIds must hold at least as many elements
        // as vecNames.
        if ((String)vecNames.elementAt(i) == null ||
            (String)vecIds.elementAt(i) == null)
          continue;

        layoutNode = new DefaultMutableTreeNode(new LayoutListData((String)vecNames.elementAt(i), (String)vecIds.elementAt(i)));
        // get all the object names and ids of a layout
        // Add a branch to process flow node:
        // * 50 = infolets -- 30 = connectors -- 60 = Alerts -- 70 = Actions
        if (((String)vecIds.elementAt(i)).equals(MainCanvas.getLayoutId()))
        {
          vecObjectNames = new Vector();
          vecObjectIds = new Vector();
          vecObjectType = new Vector();
          MainCanvas.getObjectNamesAndIdsAndTypes(vecObjectNames, vecObjectIds, vecObjectType);
          
          infoletBranch = new DefaultMutableTreeNode(new LayoutListData("Infolets","0"));
          alertBranch = new DefaultMutableTreeNode(new LayoutListData("Alerts","0"));
          actionBranch = new DefaultMutableTreeNode(new LayoutListData("Actions","0"));
          connectorBranch = new DefaultMutableTreeNode(new LayoutListData("Connectors","0"));

          layoutNode.add(infoletBranch);
          layoutNode.add(alertBranch);
          layoutNode.add(actionBranch);
          layoutNode.add(connectorBranch);

          for (int s=0; s<vecObjectNames.size(); s++)
          {
            // The type strings must parse as integers. Objects of any type other than the four
            // listed are left out of the list.
            int tempObjectType = (Integer.valueOf((String)vecObjectType.elementAt(s))).intValue();
            objectNode = new DefaultMutableTreeNode(new LayoutListData((String)vecObjectNames.elementAt(s), (String)vecObjectIds.elementAt(s)));

            // print the object names in the layout list
            if (tempObjectType == 50)
            {
              infoletBranch.add(objectNode);
            }
            else if  (tempObjectType  == 60)
            {
              alertBranch.add(objectNode);
            }
            else if  (tempObjectType  == 70)
            {
              actionBranch.add(objectNode);
            }
            else if  (tempObjectType  == 30)
            {
              connectorBranch.add(objectNode);
            }
          }
        }
        
        layoutListRoot.add(layoutNode);
      }

 		  // The listeners rely on the resulting depths: path count 2 is a layout, 3 is a branch
 		  // and 4 is an object.
 		  layoutListTreeModel = new LayoutListTreeModel(layoutListRoot);

      // Create the tree for layoutlist
      layoutListTree = new JTree(layoutListTreeModel);
      layoutListTree.setBackground(Constant.layoutListBgColor);

      layoutListTree.setShowsRootHandles(isEnterpriseNode);

      layoutListTree.putClientProperty("JTree.lineStyle", "Angled");
      // Register tree with tooltip manager.
      ToolTipManager.sharedInstance().registerComponent(layoutListTree);

      // Set cell renderer.
      layoutListTree.setCellRenderer(new LayoutListTreeCellRenderer());
      // A row height of zero or less lets the renderer size each row.
      layoutListTree.setRowHeight(-1);

      // Display root node as label in the layoutlist if isEnterpriseNode is true.
      layoutListTree.setRootVisible(isEnterpriseNode);

      // expand all rows, including the ones made visible by expanding
      for(int i=0; i<layoutListTree.getRowCount(); i++)
      {
        layoutListTree.expandRow(i);
      }

      // Add tree selection listener
      layoutListSelListener = new LayoutListTreeSelectionListener();
      layoutListTree.addTreeSelectionListener(layoutListSelListener);

      // Add tree expansion listener
      layoutListExpandListener = new LayoutListTreeExpansionListener();
      layoutListTree.addTreeExpansionListener(layoutListExpandListener);

      // Add the mouse listener for objects and process flow.
      layoutListMouseListener = new LayoutListMouseListener();
      layoutListTree.addMouseListener(layoutListMouseListener);

      // Add Key listener.
      layoutListKeyListener = new LayoutListKeyListener();
      layoutListTree.addKeyListener(layoutListKeyListener);

      // display the tree in the project list pane
      layoutScrollPane.getViewport().removeAll();
      layoutScrollPane.getViewport().add(layoutListTree);
    }

	/**
	*	Listens for the selection of tools, and pipes it to
	*	main canvas.
	**/
	public class ToolTreeSelectionListener implements TreeSelectionListener
    {
		/**
		*	On the selection of a tool, pipes the selection to
		*	main canvas.
		**/
		public void valueChanged(TreeSelectionEvent e)
         {
			// get the selected node
			DefaultMutableTreeNode selectedPalette =
				(DefaultMutableTreeNode ) ( e.getNewLeadSelectionPath ())
					.getLastPathComponent();

			// get the selection type
			int toolType = ((ToolData) selectedPalette.getUserObject()).getToolType();

			// set the canvas tool
			mainCanvas.setCanvasTool(toolType);
		}
	}

	/**
	*	Gets the currently selected node.
	**/
	protected DefaultMutableTreeNode getSelectedNode() {

		// Returns null when nothing is selected in toolTree.
		TreePath path = toolTree.getSelectionPath();
		if (path != null) {
			return (DefaultMutableTreeNode ) path.getLastPathComponent();
		}
		else
			return null;
	}

    /**
     * Edits the object selected in the layout list.
     */
     public void editSelectedObject()
     {
      // Works only when an object row (path count 4) is selected. Its id must parse as an int.
      TreePath selectedPath = layoutListTree.getSelectionPath();
      int pathCount = 0;
      DefaultMutableTreeNode node = null;
      LayoutListData listData = null;
      String id = null;
      String name = null;

      if (selectedPath != null)
      {
        pathCount = selectedPath.getPathCount();
        if (pathCount == 4)
        {
          node = (DefaultMutableTreeNode)selectedPath.getLastPathComponent();
          listData = (LayoutListData)node.getUserObject();
          name = listData.getName();
          id = listData.getId();
          mainCanvas.editObject(-1, Integer.parseInt(id), name);
        }
      }
    }

    public void editProcessFlow()
    {
      // Works only when a layout row (path count 2) is selected. The dialog receives an empty
      // parameter map.
      TreePath selectedPath = layoutListTree.getSelectionPath();
      int pathCount = 0;
      DefaultMutableTreeNode node = null;
      LayoutListData listData = null;
      String id = null;

      if (selectedPath != null)
      {
        pathCount = selectedPath.getPathCount();
        if (pathCount == 2)
        {
          node = (DefaultMutableTreeNode)selectedPath.getLastPathComponent();
          listData = (LayoutListData)node.getUserObject();
          id = listData.getId();
          HashMap params = new HashMap();
          new ProcessFlowProperty(MainCanvas.getFrame(), Integer.parseInt(id), true, params, mainCanvas);
        }
      }
    }


    public class LayoutListKeyListener implements KeyListener {

     public void keyTyped(KeyEvent e)
     {
       // Pressing Enter arrives in keyTyped as '\n'.
       if (e.getKeyChar() == '\n')
       {
        editSelectedObject();
       }
     }

     public void keyPressed(KeyEvent e)
     {
     }

     public void keyReleased(KeyEvent e)
     {
     }

    } // LayoutListKeyListener

    public class LayoutListMouseListener implements MouseListener
    {

     /**
      * On right click on a process flow, show its popup menu; on double click on an object, edit it.
      */
     public void mouseClicked(MouseEvent e) {
      // Acts on the tree's current selection, not on the row under the pointer.
      TreePath selectedPath = layoutListTree.getSelectionPath();
      int pathCount = 0;
      int clicks = 2;
      int x = e.getX();
      int y = e.getY();

      if (selectedPath != null)
      {
        pathCount = selectedPath.getPathCount();
        if (pathCount == 2 )
        {
          if(SwingUtilities.isRightMouseButton(e))
          {
            // The menu is built afresh on every right click, so its Properties item carries
            // exactly one listener.
            initializePopupMenu();
            pfListPopupMenu.show(e.getComponent(), x, y);
          }
        }
        else if(pathCount == 4)
        {
          clicks = e.getClickCount();
          if(clicks == 2)
          {
            editSelectedObject();
          }
        }
      }
    }
    
    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    void initializePopupMenu()
    {
    // Initialize the popup menu.
    pfListPopupMenu = new JPopupMenu("Procss Flow Popup Menu");

    JMenuItem subMenu = null;
    subMenu = new JMenuItem("Properties");
    pfListPopupMenu.add(subMenu).addActionListener( new ActionListener() 
    {
    public void actionPerformed(ActionEvent ae) 
    {
      editProcessFlow();
    }
     }); // Add listener
    }
   }

	/**
	*	Listens for the selection of process flows and objects in the
	*	layout list, and pipes it to main canvas.
	**/
	public class LayoutListTreeSelectionListener implements TreeSelectionListener {
		/**
		*	On the selection of a process flow or object, pipes the selection to
		*	main canvas.
		**/

		public void valueChanged(TreeSelectionEvent e)
     {

      // Clearing the selection gives a null lead path, and the method then does nothing.
      TreePath newSelPath = e.getNewLeadSelectionPath();

      if (newSelPath != null)
      {
       if (newSelPath.getPathCount() == 2 )
       {

        String oldLayoutId = "";
        TreePath oldPath = e.getOldLeadSelectionPath();

        if (oldPath != null)
        {
          if (oldPath.getPathCount() > 1)
          {
            // Holds the old layout's name, not its id. Layouts are told apart by name here.
            oldLayoutId = ((LayoutListData) ((DefaultMutableTreeNode) oldPath.getPathComponent (1)).getUserObject ()).getName();
          }
        }

       DefaultMutableTreeNode selectedLayout = (DefaultMutableTreeNode ) e.getNewLeadSelectionPath().getLastPathComponent();
       String layoutName = ((LayoutListData) selectedLayout.getUserObject ()).getName();

			 String layoutId = ((LayoutListData) selectedLayout.getUserObject ()).getId();
       // if user selects the same layout , then just hilite the layout.
       if (!layoutName.equals(oldLayoutId))
       {
  			 mainCanvas.pickNewLayout(Integer.parseInt(layoutId), layoutName);
       }
       else
       {
         mainCanvas.hiliteLayoutListItem();
       }
       layoutListTree.grabFocus();
       }

        // Cancel all the selected objects in the layout object list whenever user selects the layout node and the components.
       if ((newSelPath.getPathCount() == 2) ||
           (newSelPath.getPathCount() == 3))
         {
           MainCanvas.getDwgSet().deSelectObjectsAll();
         }


       if (newSelPath.getPathCount() == 4 )
       {
         DefaultMutableTreeNode selectedObject = (DefaultMutableTreeNode ) e.getNewLeadSelectionPath().getLastPathComponent();
         String objectName = ((LayoutListData) selectedObject.getUserObject ()).getName();
         String objectId = ((LayoutListData) selectedObject.getUserObject ()).getId();
         mainCanvas.selectObject(-1, Integer.parseInt(objectId), objectName);
       }
      }
		}
	}

	public class LayoutListTreeExpansionListener implements TreeExpansionListener {
    /**
     * On tree expansion, hilite the tree item for selected layout.
     */
    public void treeExpanded(TreeExpansionEvent e)
    {
      mainCanvas.hiliteLayoutListItem();
    }
    public void treeCollapsed(TreeExpansionEvent e) {}
   }

   public void hiliteLayoutListItem(String name, Vector names)
   {
    hiliteLayoutListItem(name, names, false);
   }
  
   public void hiliteLayoutListItem(String name, Vector names, boolean canvas_redo)
   {
    int rowCount = 0;
    int selectedRows[];
    Vector vecSelNo = new Vector();
    TreePath path = null;
    String nodeName = null;
    
    layoutListTree.removeTreeSelectionListener(layoutListSelListener);

   // If layout is passed as null, then nothing is hilited.
   if (name != null)
   {
    // Find the node with selected layout name and hilite the node.
     rowCount = layoutListTree.getRowCount();
     // Only rows that are currently visible are searched. A layout or object under a collapsed
     // node is never highlighted.
     for (int i = 0; i<rowCount; i++)
     {
      // layout name.
      path = layoutListTree.getPathForRow(i);
      // check if the node is of desired depth.
      if (path.getPathCount() == 2)
      {
        nodeName = ((LayoutListData) ((DefaultMutableTreeNode) path.getPathComponent(1)).getUserObject ()).getName();
        if (name.equals(nodeName))
        {
         vecSelNo.add(new Integer(i));
         layoutListTree.scrollRowToVisible(i);

         // The zoom box stays disabled from construction until a layout row is found here.
         cmbZoom.setEnabled(true);

         if (canvas_redo == true)
         {
          // Selecting "100%" fires itemStateChanged, which zooms the canvas to 1.0 unless "100%"
          // is already the selected item.
          cmbZoom.setSelectedItem("100%");
         }
        }
      }
      if (path.getPathCount() == 4)
      {

        // process node name.
        nodeName = ((LayoutListData) ((DefaultMutableTreeNode) path.getPathComponent(1)).getUserObject ()).getName();
        // only hilite the objects with the right flow name.
        if (name.equals(nodeName))
        {
         // object node name.
         nodeName = ((LayoutListData) ((DefaultMutableTreeNode) path.getPathComponent(3)).getUserObject ()).getName();
         for (int j=0; j<names.size(); j++)
         {
          // Null entries in names are skipped, so the list may contain gaps.
          if (((String)names.elementAt(j)) != null)
          {
           if (((String)names.elementAt(j)).equals(nodeName))
           {
            // store the node numbers for hilighting
            vecSelNo.add(new Integer(i));
           }
          }
          }
          }
      }
      }
   }

    // Prepare the rows to be highlighted:
    selectedRows = new int[vecSelNo.size()];
    for (int i=0; i<vecSelNo.size(); i++)
    {
      selectedRows[i] = ((Integer)vecSelNo.elementAt(i)).intValue();
    }

    // hilite the nodes of pfList:
    if(selectedRows.length > 0)
      layoutListTree.setSelectionRows(selectedRows);

    layoutListTree.addTreeSelectionListener(layoutListSelListener);
   }

    /**
	* Builds the horizontal tool bar with the tool buttons and the zoom box.
	**/
	public JPanel constructHorizToolPanel() {

		// panel to hold all components
		JPanel horizPanel = new JPanel(false);
		horizPanel.setLayout(
			new BoxLayout(horizPanel, BoxLayout.X_AXIS));
		horizPanel.setBorder(new LineBorder(Constant.toolBarBgColor, 5));

		// iterate through and add tools to panel
    toolButtonIndVec = new Vector();
    toolButtonVec = new Vector();

		// toolArr columns are tooltip, small icon, selected small icon, large icon, large enabled
		// icon and tool id. A row with an empty small icon is a group heading and gets no button.
		for (int loop=0; loop<toolArr.length; loop++) {

            // if it is a leaf node in the tree...
			if (toolArr[loop][1].length()>0) {

                // get the tip
				String tip = toolArr[loop][0];
				// get the image
				String image = imagePath+ toolArr[loop][1];
           String rollImage = imagePath + toolArr[loop][2];
				// get the tool index
				final int index = Integer.parseInt(toolArr[loop][5]);
                JToggleButton btn = new JToggleButton();

                // set the icon
			    btn.setBackground(Constant.toolBarBgColor);

			    btn.setBorder(new EmptyBorder(0,0,0,0));

                btn.setText(""); // text is used only if icon is not supplied
                btn.setIcon(new ImageIcon(image));
                btn.setSelectedIcon(new ImageIcon(rollImage));
                // set the rollover icons
                setRolloverIcons(btn, loop);
                // set the margin
				btn.setMargin(new Insets(0,0,0,0));
				// set the tip
				btn.setToolTipText(tip);

				// add a listener
				btn.addActionListener(new AbstractAction() {

					public boolean isEnabled() {
						return true;
					}

					public void actionPerformed(ActionEvent e) {
							mainCanvas.setCanvasTool(index);
					}
				});

				// add the button
				horizPanel.add(btn);
				horizPanel.add(Box.createRigidArea(toolbarHpad));
           // The two vectors are filled in step, so position i in one matches position i in the
           // other. hiliteButton depends on this.
           toolButtonIndVec.add(new Integer(index));
           toolButtonVec.add(btn);
			}
		}


    // Adding the zoom combo located on the far right hand side of the toolbar
    horizPanel.add(Box.createRigidArea(new Dimension(45,1)));
    JLabel zoomLabel = new JLabel("Zoom:");
    zoomLabel.setFont(Constant.labelFont);
    zoomLabel.setForeground(Constant.labelColor);
    horizPanel.add(zoomLabel);
    horizPanel.add(Box.createRigidArea(new Dimension(10,1)));

    cmbZoom.setFont(Constant.labelFont);
    cmbZoom.setEditable(true);
    cmbZoom.setPreferredSize(new Dimension(80,10));
    cmbZoom.setMaximumSize(new Dimension(70,25));
    horizPanel.add(cmbZoom);
    cmbZoom.setEnabled(false);
    // Set the default value of the zoom:
    cmbZoom.setSelectedItem("100%");
    
    cmbZoom.addItemListener( this );

    toolPadLabel = new JLabel("");
    toolPadLabel.setForeground(Constant.toolBarBgColor);
    horizPanel.add(toolPadLabel);

    horizPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
  	horizPanel.setBackground(Constant.toolBarBgColor);

      return horizPanel;
	}

  // loop is the row of the tool in toolArr
  public void setRolloverIcons(JToggleButton btn, int loop)
    {
      // The cases are row numbers of toolArr, not tool ids. Inserting or reordering rows shifts
      // which button gets which rollover icons. Heading rows and unlisted rows keep the default
      // rollover.
      switch (loop)
      {
      case 1:
           btn.setRolloverIcon(new ImageIcon(imagePath + "arrow_over.gif"));
           btn.setRolloverSelectedIcon(new ImageIcon(imagePath+ "arrow_on_over.gif"));
           break;
      case 2:
           btn.setRolloverIcon(new ImageIcon(imagePath + "ICN_over.gif"));
           btn.setRolloverSelectedIcon(new ImageIcon(imagePath+ "ICN_on_over.gif"));
           break;
      case 4:
           btn.setRolloverIcon(new ImageIcon(imagePath + "rule_over.gif"));
           btn.setRolloverSelectedIcon(new ImageIcon(imagePath+ "rule_on_over.gif"));
           break;
      case 5:
           btn.setRolloverIcon(new ImageIcon(imagePath+ "escalate_over.gif"));
           btn.setRolloverSelectedIcon(new ImageIcon(imagePath+"escalate_on_over.gif"));
           break;
      case 7:
           btn.setRolloverIcon(new ImageIcon(imagePath + "email_over.gif"));
           btn.setRolloverSelectedIcon(new ImageIcon(imagePath +"email_on_over.gif"));
           break;
      case 8:
           btn.setRolloverIcon(new ImageIcon(imagePath + "fancyemail_over.gif"));
           btn.setRolloverSelectedIcon(new ImageIcon(imagePath+"fancyemail_on_over.gif"));
           break;
      case 9:
           btn.setRolloverIcon(new ImageIcon(imagePath + "runmetric_over.gif"));
           btn.setRolloverSelectedIcon(new ImageIcon(imagePath+ "runmetric_on_over.gif"));
           break;

      case 10:
           btn.setRolloverIcon(new ImageIcon(imagePath + "wiring_over.gif"));
           btn.setRolloverSelectedIcon(new ImageIcon(imagePath + "wiring_on_over.gif"));
           break;
      }
    }

    // Returning the combo box from the ToolPalette panel
    public JComboBox getZoomComboBox() {
        return cmbZoom;
    }


    /**
     * Only SELECTED events from cmbZoom act. The matching DESELECTED event that Swing fires on
     * each change only sets the flag and clears it again.
     */
    public void itemStateChanged(ItemEvent iStateChanged) {
        // Check for double invocation of this method
		if (isZoomChangedFlag)
            return;
        isZoomChangedFlag = true;
        if (iStateChanged.getSource() == cmbZoom &&  iStateChanged.getStateChange() == ItemEvent.SELECTED){
            // Check if the input value from the zoom box is valid or not.
            // if the input value is valid - then perform zooming on the main panel.
            // if the input value is invalid - then show an error.
            String str = (cmbZoom.getSelectedItem()).toString();
            if (isZoomInputValid(str)) {
                double value = getZoomInput(str);
                // Check whether the entered value is between 40% to 500%
                if ((value >=0.4) && (value <=5.0)) {
                    // Perform zooming operation for the main panel and the corresponding components
                    // Scaling in X-axis is 'value' times and scaling in Y-axis is 'value' times.
                    MainCanvas.doZoom(MainCanvas.getDwgSet(), value, value);
                    // Writes the value back in normalized form. For example, "125.7" becomes 1.25
                    // and then "125%". This setSelectedItem fires a nested event that the flag
                    // swallows.
                    cmbZoom.setSelectedItem(String.valueOf(Math.round(value*100)) + "%");
                } else {
                    JOptionPane.showMessageDialog(MainCanvas.getFrame(),"Zoom range is 40% - 500%!",
                        "Error",JOptionPane.ERROR_MESSAGE);
                    isZoomChangedFlag = false;
                    return;
                }
            } else {
                JOptionPane.showMessageDialog(MainCanvas.getFrame(),"Zoom is not a valid number!",
                    "Error",JOptionPane.ERROR_MESSAGE);
                isZoomChangedFlag = false;
                return;
            }
        }
        isZoomChangedFlag = false;
	}

    // Checks whether the zoom input by the user is a valid number or not
    public boolean isZoomInputValid(String zoom) {
        // Strips at most one trailing '%' before parsing. An empty string or text that
        // Double.parseDouble rejects is reported as invalid.
        boolean valid = true;
        try{
           double x;

           if (zoom.length() > 0 && zoom.charAt(zoom.length()-1) == '%')
           {
              zoom = zoom.substring(0, zoom.length() -1);
           }
           x = Double.parseDouble (zoom);
        } catch(NumberFormatException e)
        {
            valid = false;
        }
        return valid;
    }

    // Return the value present in the input string
    public double getZoomInput(String zoom) {
        // Returns 1.0 when parsing fails, including an empty string, where charAt(-1) throws. The
        // fraction of the percent is cut off before dividing, so "87.9%" yields 0.87.
        double zoomVal = 1.0;
        try	{
			if (zoom.charAt(zoom.length()-1) == '%')
			{
              zoom = zoom.substring(0, zoom.length() -1);
			}
            int zInt = (int)Double.parseDouble(zoom); // drop the fraction of the zoom value
            zoomVal = zInt/100.0; //This is the amount that each entry has to be scaled;
        } catch(Exception e) {
           Logger.error(CLASS_ID, "exception: " + e, e);
        }
        return zoomVal;
    }


    /**
     * The argument is a tool id from toolArr's last column. All toggles are cleared and the
     * matching one selected. An unknown id leaves every toggle unchanged. The vectors are null
     * until constructHorizToolPanel has run.
     */
    public void hiliteButton(int loop) {
      boolean isFound = false;
      for (int i=0; i<toolButtonIndVec.size(); i++) {
        if (((Integer)toolButtonIndVec.elementAt(i)).intValue() == loop ) {
          for (int m=0; m<toolButtonVec.size(); m++) {
            ((JToggleButton)toolButtonVec.elementAt(m)).getModel().setSelected(false);
          }
          ((JToggleButton)toolButtonVec.elementAt(i)).getModel().setSelected(true);
          isFound = true;
          break;
        }
        if (isFound) break;
      }
    }



    /**
     * Appends without clearing, so callers must pass empty buffers. Heading rows are skipped, so
     * their ids never match. An unknown type leaves both buffers untouched.
     */
    public void setObjectIcons(int type, StringBuffer standardIcon, StringBuffer enabledIcon) {
      String defaultIcon = null;
      String enableIcon = null;
      boolean isFound = false;
      for (int j=0; j<toolArr.length; j++) {
        // if its a leaf node
        if (toolArr[j][1].length()>0) {
        // get the tip
        String tip = toolArr[j][0];
        // get the image
        defaultIcon = imagePath+ toolArr[j][3];
        enableIcon = imagePath+ toolArr[j][4];
        // get the tool index
        if ( Integer.parseInt(toolArr[j][5]) == type ) {
           standardIcon.append(defaultIcon);
           enabledIcon.append(enableIcon);
           isFound = true;
           break;
        }
       }
       if (isFound)
       {
         return;
       }
     }
    }


    protected JButton getUserRoleAssignButton() {
        return assignButton;
    }

	public static void main(String[] args) {
	}

	/**
	* Instance variables
	**/
	protected final String toolArr[][] = {
		{"Tools", "", "", "", "", "1"},
		{"Select", "arrow.gif", "arrow_on.gif", "", "", "2"},
		{"Infolet", "ICN.gif", "ICN_on.gif", "icons_big_ICN.gif", "icons_big_ICN_on.gif", "50"},
		{"Rules", "", "", "", "", "60"},
		{"Standard Rule", "rule.gif", "rule_on.gif", "icons_big_rule.gif", "icons_big_rule_on.gif", "61"},
		{"Escalation Rule", "escalate.gif", "escalate_on.gif", "icons_big_escalate.gif", "icons_big_escalate_on.gif", "62"},
		{"Actions", "", "", "", "", "70"},
		{"Email Action", "email.gif", "email_on.gif", "icons_big_email.gif", "icons_big_email_on.gif", "71"},
		{"Template Email Action", "fancyemail.gif", "fancyemail_on.gif", "icons_big_fancyemail.gif", "icons_big_fancyemail_on.gif", "79"},
		{"Run Infolet Action", "runmetric.gif", "runmetric_on.gif", "icons_big_runmetric.gif", "icons_big_runmetric_on.gif", "78"},
		{"Process Connector", "wiring.gif", "wiring_on.gif", "more_small.gif", "more_small.gif", "30"}
	};

	/**
	 * Columns are tooltip, icon file name under imagePath, and control id as a decimal string.
	 */
	protected final String controlArr[][] = {
      {"New ProcessFlow", "icons_small_new.gif", "1"},
      {"Submit ProcessFlow to Database", "button_floppy.gif", "2"},
      {"Assign User Roles", "button_role_assign.gif", "3"}
	};

	// layout buttons
  protected JPanel controlButtonPanel = null;
  protected JPanel layoutLabelPanel = null;
  protected JScrollPane layoutScrollPane = null;
  protected JPanel layoutListPanel = null;
  protected JPanel controlAndLayoutListPanel = null;
  protected JPanel layoutLabelAndListPanel = null;
	
  protected JLabel layoutLabel = null;
  protected JLabel padLabel = null;
  protected JLabel toolPadLabel = null;

  protected JButton assignButton = new JButton();
  /**
   * Built from zoomArray when the instance is created. It is editable, so the user may also type
   * values.
   */
  protected JComboBox cmbZoom = new JComboBox(zoomArray);

  /**
   * Re-entry guard for itemStateChanged. The handler itself calls cmbZoom.setSelectedItem, which
   * fires a second item event. Every exit path of the handler must clear the flag, or later zoom
   * changes are ignored.
   */
  protected boolean isZoomChangedFlag = false;
	protected JButton newBtn = new JButton();
  protected JButton subButton = new JButton();


	// horiz space on side of tool buttons
	public static final Dimension hpad = new Dimension(10,1);
   /**
    * Gap between adjacent tool toggle buttons. hpad is the gap between the control buttons.
    */
   public static final Dimension toolbarHpad = new Dimension(2,1);

	// dark blue 
	public static final Color COLOR_DK_BLUE = new Color(0, 0, 153);

	// medium blue	
	public static final Color COLOR_MED_BLUE = new Color(0, 0, 153);

	// label background color
	public static final Color COLOR_LABEL_BACKGROUND = new Color(190,208,255);

	public static final Color TITLE_BLUE = new Color(70,85,175);
}
