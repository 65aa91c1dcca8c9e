/*
 * Opens a window where the user names an object in a drawing and lists the chains of wired objects
 * that pass through it: forward to the ends, backward to the starts, or both joined. On load, the
 * drawing's non-deleted wires are read into nodeList as maps of from and to ids, and any wire that
 * closes a cycle is removed from it. A search fills forwardPathList and backwardPathList by
 * depth-first walks over nodeList. It then gives each partial branch path the prefix it lost,
 * optionally joins the two kinds of path, and rewrites each id path as a display string for the
 * table. Clicking a row selects that path's objects, and the wires between them, in the drawing.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumn;

public class TraceObjectPath extends WorkFlowDBAccess implements ActionListener, MouseListener, FocusListener, KeyListener, MouseMotionListener {	
	
	/**
	 * Tag passed to every Logger call in this class.
	 */
	static final String CLASS_ID = "TraceObjectPath";

	/**
	 * Key under which convertPathList stores each display string; each converted path becomes a
	 * map holding this one key.
	 */
	static final String PATH = "PATH";		
	
	/**
	 * Direction codes chosen by the radio buttons; ALL runs both walks and joins their results.
	 */
	static final int ALL = 0;
	static final int FORWARD = 1;
	static final int BACKWARD = 2;	
			
	JButton btnOk = new JButton("");
	JButton btnSearch = new NoFocusJButton("");
		
	ImageIcon okIcon, goIcon;	
		
	JLabel lblShows = new JLabel("Show:"); 
	
	JRadioButton rbAll = new JRadioButton("All");
	JRadioButton rbForward = new JRadioButton("Forward");
	JRadioButton rbBackward = new JRadioButton("Backward");	
	
	JLabel lblSearch = new JLabel("Search Path");		
	JLabel lblSearchObjectName = new JLabel("Object Name:");
	JTextField txtSearchObjectName = new JTextField();
	
	ImageIcon okFocusIcon, okPressedIcon;	
	
	ToolTipManager toolmger;
	
	JTable table;
			
	DwgSet dwgSet;	
	String flowId = "-1";	
	
	/**
	 * Wire maps from getConnectorsList, with cycle-closing wires pruned by removeLoopConnections.
	 * Each map holds OBJECT_ID, OBJECT_NAME and the string ids of the wire's OUT (begin) and IN
	 * (end) objects. Every graph query in this class scans it linearly.
	 */
	ArrayList nodeList;
	
	/**
	 * Finished id paths from the forward and backward walks. The getters return these lists
	 * themselves, so convertPathList later rewrites their entries into maps in place.
	 */
	ArrayList forwardPathList = new ArrayList();	
	ArrayList backwardPathList = new ArrayList();
	
	/**
	 * Path under construction during a walk. A node is appended on entry, and at a dead end the
	 * whole vector is copied out and cleared, so a later sibling branch holds only its own nodes
	 * until the complete step adds the prefix.
	 */
	Vector curForwardPath = new Vector();
	Vector curBackwardPath = new Vector();
	
	/**
	 * Every backward path joined with every forward path; filled only for ALL.
	 */
	ArrayList bothPathsList = new ArrayList();	
	
	/**
	 * Result flag written by searchChild and read by hasPath; hasPath sets it back to false before
	 * each test.
	 */
	boolean pathFound = false;
	
	/**
	 * Static, so shared by every open window. Each recursive call adds one, and a walk stops
	 * descending once the count passes MAX_ITERATION. clearSearchProperties, resetCount and
	 * hasPath set it back to zero, so each walk or test gets its own budget.
	 */
	static int count = 0;
	
	static final int MAX_ITERATION = 100000;	
	
	/**
	 * pathLinkSymbol is the bare arrow. pathLinkFullSymbol, padded with spaces, joins names for
	 * display and splits displayed paths back into names.
	 */
	static final String pathLinkSymbol = "---->";
	static final String pathLinkFullSymbol = "  ---->  ";
	
	public TraceObjectPath(DwgSet dwgSet, String flowId) {		
		this.dwgSet = dwgSet;		
		this.flowId = flowId;
						
		// The frame goes into f and w before initialize runs, because initialize adds a listener
		// through w and the error dialogs use f as their parent.
		f  = new JFrame();
		w = f;		
				
		ImageIcon img = new ImageIcon(getImagePath() + "logo_32x32.gif");
		f.setIconImage(img.getImage());
		
		f.getContentPane().add(initialize());
		f.setTitle("ProcessFlow Designer -  Show Path");
		f.pack();
		// setSize after pack replaces the packed size with a fixed 920 by 280.
		f.setSize(920, 280);
		f.setLocation(50, 50);
		
		f.show();
	}	

	/**
	 * Lays out a four-row grid: the heading; the search field and radio panel side by side; the
	 * table spanning three columns; and OK at the right. The table must exist before
	 * loadProcessFlowObjectProperties is called at the end, since that call sets the table's model
	 * and column sizes and loads the wire list.
	 */
	JPanel initialize() {	 
		String imagePath = getImagePath();
		
		okIcon = new ImageIcon(imagePath + "button_ok.gif");
		okFocusIcon = new ImageIcon(imagePath + "button_ok_focus.gif");
		okPressedIcon = new ImageIcon(imagePath + "button_ok_focus_pressed.gif");
		
		goIcon = new ImageIcon(imagePath + "button_go.gif");		
						
		// btnOk is replaced by the icon button here, before it is placed in the layout or given
		// listeners.
		btnOk = new AllowedCustomJButton("", okFocusIcon, okIcon, okPressedIcon);
		btnOk.setIcon(okIcon);
		btnOk.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));		
		
		btnSearch.setIcon(goIcon);
		btnSearch.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));		
		
		lblShows.setFont(Constant.labelFont);
		lblSearch.setFont(Constant.labelBoldFont);
		lblSearchObjectName.setFont(Constant.labelFont);
		
		lblShows.setForeground(Constant.labelColor);
		lblSearch.setForeground(Constant.labelColor);
		lblSearchObjectName.setForeground(Constant.labelColor);	
		
		int row = 0;
		
		JPanel panel = new JPanel();
		GridBagLayout gridbag = new GridBagLayout(); 
		GridBagConstraints c = new GridBagConstraints();
		
		panel.setLayout(gridbag);		
					
		c.fill = GridBagConstraints.HORIZONTAL;	
		c.anchor = GridBagConstraints.WEST;		
		c.insets = new Insets(15, 15, 0, 15);
		c.gridx = 0; 
		c.gridy = row; 
		c.gridwidth = 2;		
		gridbag.setConstraints(lblSearch, c);
		panel.add(lblSearch);				
		row ++;	
		
		c.anchor = GridBagConstraints.NORTH;
		c.insets = new Insets(0, 15, 0, 0);		
		c.gridx = 0; 
		c.gridy = row; 
		c.gridwidth = 1;
		JPanel searchPanel = getSearchPanel();
		gridbag.setConstraints(searchPanel, c);
		panel.add(searchPanel);		
		
		c.anchor = GridBagConstraints.NORTH;
		c.insets = new Insets(0, 30, 0, 0);		
		c.gridx = 1; 
		c.gridy = row; 
		c.gridwidth = 1;
		JPanel radioPanel = getRadioPanel();
		gridbag.setConstraints(radioPanel, c);
		panel.add(radioPanel);		
		row ++;	
								
		table = new JTable();
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION );
		// Clicks select the path's objects in the drawing; mouse motion drives the tooltip.
		table.addMouseListener(this);
				
		table.addMouseMotionListener(this);
						
		JScrollPane scrollPane = new JScrollPane(table);			
		c.gridx = 0; 
		c.gridy = row; 
		c.gridwidth = 3;		
		
		// The smaller padding is exactly half the larger in both directions.
		if (UtilsWF.needLessPad()) {
			c.ipadx = 425;			
			c.ipady = 50;	
		} else {
			c.ipadx = 850;			
			c.ipady = 100;		
		}
		
		c.insets = new Insets(15, 15, 0, 15);				
		gridbag.setConstraints(scrollPane, c);
		panel.add(scrollPane);
		row ++;				
		
		// fill NONE and zero ipad undo the table's settings, which the shared constraints object
		// still carries.
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.gridx = 2; 
		c.gridy = row; 
		c.gridwidth = 1;
		c.ipadx = 0;
		c.ipady = 0;
		c.insets = new Insets(15, 15, 15, 15);
		gridbag.setConstraints(btnOk, c);
		panel.add(btnOk);		
				
		w.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {				
			}
		});
		
		btnOk.addActionListener(this);
		btnSearch.addActionListener(this);
		btnOk.addFocusListener(this);
		txtSearchObjectName.addKeyListener(this);
		
		// The table must be registered with the shared manager for the setToolTipText calls in
		// mouseMoved to show.
		toolmger = ToolTipManager.sharedInstance();
	    toolmger.registerComponent(table);
				
		loadProcessFlowObjectProperties();	
		
		return panel;		
	}	
	
	/**
	 * Puts the label above the field; the field's width comes from ipadx, halved when
	 * UtilsWF.needLessPad() is true.
	 */
	JPanel getSearchPanel() {
		JPanel panel = new JPanel();
		GridBagLayout gridbag = new GridBagLayout(); 
		GridBagConstraints c = new GridBagConstraints();
		
		panel.setLayout(gridbag);		
						
		c.fill = GridBagConstraints.HORIZONTAL;	
		c.anchor = GridBagConstraints.WEST;		
		c.insets = new Insets(0, 0, 0, 0);
		c.gridx = 0; 
		c.gridy = 0; 
		c.gridwidth = 1;		
		gridbag.setConstraints(lblSearchObjectName, c);
		panel.add(lblSearchObjectName);	
		
		c.insets = new Insets(0, 0, 0, 0);
		c.gridx = 0; 
		c.gridy = 1; 
		c.gridwidth = 1;		
		if (UtilsWF.needLessPad())
			c.ipadx = 75;
		else
			c.ipadx = 150;
		
		gridbag.setConstraints(txtSearchObjectName, c);
		panel.add(txtSearchObjectName);	
			
		return panel;
	}
	
	/**
	 * The ButtonGroup makes the three choices exclusive, and rbAll is selected in
	 * loadProcessFlowObjectProperties, so one choice stays selected from load onward. The search
	 * button sits at column 3, after the radios.
	 */
	JPanel getRadioPanel() {
		JPanel panel = new JPanel();
		GridBagLayout gridbag = new GridBagLayout(); 
		GridBagConstraints c = new GridBagConstraints();
		
		panel.setLayout(gridbag);							
		
		c.fill = GridBagConstraints.NONE;		
		c.anchor = GridBagConstraints.WEST;		
		
		ButtonGroup group = new ButtonGroup(); 
		group.add(rbAll); 
		group.add(rbForward); 
		group.add(rbBackward); 		
		
		c.insets = new Insets(0, 5, 0, 0);
		c.gridx = 0; 
		c.gridy = 0; 
		c.gridwidth = 3;
		gridbag.setConstraints(lblShows, c);
		panel.add(lblShows);
		
		rbAll.setFont(Constant.labelFont);
		rbForward.setFont(Constant.labelFont);
		rbBackward.setFont(Constant.labelFont);
		
		c.insets = new Insets(0, 0, 0, 0);
		c.gridx = 0; 
		c.gridy = 1; 
		c.gridwidth = 1;		
		gridbag.setConstraints(rbAll, c);
		panel.add(rbAll);
		
		c.insets = new Insets(0, 10, 0, 0);	
		c.gridx = 1; 
		c.gridy = 1; 
		c.gridwidth = 1;		
		gridbag.setConstraints(rbForward, c);
		panel.add(rbForward);		
		
		c.insets = new Insets(0, 10, 0, 0);
		c.gridx = 2; 
		c.gridy = 1; 
		c.gridwidth = 1;		
		gridbag.setConstraints(rbBackward, c);
		panel.add(rbBackward);	
		
		c.insets = new Insets(0, 15, 0, 0);		
		c.gridx = 3; 
		c.gridy = 1;		
		gridbag.setConstraints(btnSearch, c);
		panel.add(btnSearch);
		
		return panel;
	}
	
	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {}
	
	/**
	 * Runs only for a selected row clicked in column 0. The display string is split back into
	 * names and the whole drawing is deselected. Then each named object is selected, and from the
	 * second name on, the wire from the previous name to it is selected too. Example: for "A
	 * ---->  B" it selects A, then the wire from A to B if nodeList has one, then B. A name not
	 * found gives index -1 and is skipped.
	 */
	public void mouseClicked(MouseEvent e) {
		try {			
			if (e.getSource() == table) {								
				int row = table.getSelectedRow();
				int col = table.getSelectedColumn();
																
				if ((row > -1) && (col == 0)) {					
					//get the object names from path
					Vector nodeNames = getObjectNamesFromPath(table.getValueAt(row, 0).toString());					
					
					//First deselect all
					dwgSet.deSelectObjectsAll();
															
					//Select the objects
					if (nodeNames.size() > 0) {						
						String prevObjectName = nodeNames.elementAt(0).toString();								
						
						String currObjectName = "";						
						
						for (int nodeCount = 0; nodeCount < nodeNames.size(); nodeCount++) {
							currObjectName = nodeNames.elementAt(nodeCount).toString();								
							
							int iObjectIdx = 0;					
							
							if (nodeCount > 0) {								
								// Returns -1 when no wire in nodeList runs from prev to curr, for
								// instance one pruned as a loop; in that case only the objects are
								// selected.
								iObjectIdx = getWireIndex(prevObjectName, currObjectName);								
															
								//select the wire also if there does exists a wire
								if (iObjectIdx > -1) {						
									dwgSet.selectObject(iObjectIdx, DwgSet.SELECT_ON); 
								}
							}					
							
							iObjectIdx =  dwgSet.getObjectIndexFromName(currObjectName);
							
							if (iObjectIdx > -1) {
								dwgSet.selectObject(iObjectIdx, DwgSet.SELECT_ON);																									
							} 																											
							
							prevObjectName = currObjectName;
						}				
					}					
				}
			}
		
		} catch (Exception ex) {
			Logger.error(CLASS_ID, "exception: " + ex, ex);
		}
	}

	public void mouseReleased(MouseEvent e) { 
	}

	public void mouseEntered(MouseEvent e) {}

	public void mousePressed(MouseEvent e) { 
	}

	public void mouseExited(MouseEvent e) { 
	}
	
	/**
	 * Inverse of the join in convertPathList; an empty string yields one empty name.
	 */
	Vector getObjectNamesFromPath(String path) {		
		Vector nodeNames = new Vector();		
		
		// The path is split on the whole pathLinkFullSymbol, so a '-' or '>' inside a name is
		// kept. trim removes any padding left around a name.
		String[] tokens = path.split(pathLinkFullSymbol);
		for (int t = 0; t < tokens.length; t++) {
			String nodeName = tokens[t].trim();
			nodeNames.addElement(nodeName);
		}
		
		return nodeNames;
	}		
	
	/**
	 * Looks both names up as ids and turns them into strings with "", so they compare equal to the
	 * string ids in nodeList. Returns the drawing index of the first wire running from prevName's
	 * object to curName's, or -1 when none matches or any lookup throws.
	 */
	int getWireIndex(String prevName, String curName) {
		int iWireIdx = -1;
		
		try {			
			String prevNodeId = "" + dwgSet.getObjectIdFromName(prevName);
			String curNodeId = "" + dwgSet.getObjectIdFromName(curName);
			
			for (int i = 0; i < nodeList.size(); i++) {
				HashMap nameValuePair = (HashMap) nodeList.get(i);
				
				String fromNodeId = nameValuePair.get("OBJECT_ID_WIRE_OUT").toString();
				String toNodeId = nameValuePair.get("OBJECT_ID_WIRE_IN").toString();
				
				if (prevNodeId.equals(fromNodeId) && curNodeId.equals(toNodeId)) {
					String wireId = nameValuePair.get("OBJECT_ID").toString();
					
					iWireIdx = dwgSet.getObjectIndexFromId(Integer.parseInt(wireId));
					break;
				}			
			}	
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
		
		return iWireIdx;				
	}

	/**
	 * OK clears the drawing's selection before closing, so highlighted path objects do not stay
	 * selected. The search button runs the same search as pressing Enter in the field.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();		
		
		if (source == btnOk) {
			dwgSet.deSelectObjectsAll();
			disposeForm();
		} else if (source == btnSearch) {
			processSearch();
		}
	}
	
	/**
	 * Reads the direction and rejects a blank or unknown name with an error dialog. It then runs
	 * the walks and picks the matching result list. convertPathList turns that list's entries from
	 * id vectors into maps before the list backs the new table model.
	 */
	void processSearch(){
		int direction = TraceObjectPath.ALL;
		
		if (rbForward.isSelected()) {
			direction = TraceObjectPath.FORWARD;
		} else if (rbBackward.isSelected()) {
			direction = TraceObjectPath.BACKWARD;
		}		
		
		try {		
			String objectName = txtSearchObjectName.getText().trim();
			
			if (objectName.length() == 0) {
				JOptionPane.showMessageDialog(
						f, 
						this.getErrorMessage("object_name_blank"), 
						"Error", 
						JOptionPane.ERROR_MESSAGE);				
				
				return;
			}
			
			if (dwgSet.getObjectIndexFromName(objectName) < 0) {							
				JOptionPane.showMessageDialog(
						f, 
						this.getErrorMessage("invalid_object_name"), 
						"Error", 
						JOptionPane.ERROR_MESSAGE);						
				
				return;
			}
			
			searchPath(objectName, direction);	
			
			ArrayList pathsList = new ArrayList();
			
			if (direction == TraceObjectPath.FORWARD) {
				pathsList = getForwardPaths();				
			} else if (direction == TraceObjectPath.BACKWARD) {
				pathsList = getBackwardPaths();				
			} else if (direction == TraceObjectPath.ALL) {
				pathsList = getCompletePaths();				
			}				
			
			// The list is the stored field itself, so it is converted in place and holds maps
			// until the next search clears it.
			convertPathList(pathsList);
			
			PathsTableModel tm = new PathsTableModel(pathsList);
			
			table.setModel(tm);
			
		} catch (Exception ex) {
			Logger.error(CLASS_ID, "exception: " + ex, ex);
		}	
	}		
	
	/**
	 * The start id is the single seed for both walks. The forward walk runs first, and count is
	 * reset before the backward walk so each walk gets the full MAX_ITERATION budget. ALL needs
	 * both lists completed, and the backward ones reversed, before they are joined.
	 */
	void searchPath(String objectName, int direction) {
		try {
			int objectId = dwgSet.getObjectIdFromName(objectName);
			
			// An id of zero or below returns here, before the lists are cleared or the cursor
			// changed.
			if (objectId <= 0) return;
			
			setCursorWait();	
			
			//Clear all the path list data
			clearSearchProperties();	
			
			dwgSet.deSelectObjectsAll();						
			
			Vector pathList = new Vector();
			pathList.addElement("" + objectId);
			
			if ((direction == TraceObjectPath.FORWARD) || (direction == TraceObjectPath.ALL)) {										
				doForwardSearch(pathList);
				
				completeForwardPaths();
			}
			
			if ((direction == TraceObjectPath.BACKWARD) || (direction == TraceObjectPath.ALL)) {								
				resetCount();
									
				doBackwardSearch(pathList);
												
				completeBackwardPaths();				
				
				reverseBackwardPathOrder();							
			}
							
			if (direction == TraceObjectPath.ALL) {
				combineBothPaths();									
			}									

			setCursorArrow();
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}			
	}	
	
	/**
	 * For each wire, takes its OUT object X and every object P with a wire into X. If P can be
	 * reached from X, the wire from P to X closes a cycle, and the first such wire is removed from
	 * nodeList. It iterates over a copy so removals do not shift the loop. Example: with wires A
	 * to B, B to C and C to A, at A to B P is C and A reaches C, so C to A is dropped; later
	 * checks find no cycle. Without this, the recursive walks would circle a cycle until
	 * MAX_ITERATION.
	 */
	void removeLoopConnections() {		
		try {
			ArrayList wires = new ArrayList(nodeList);
			for (int i = 0; i < wires.size(); i ++) {				
				HashMap nodeInfo = (HashMap) wires.get(i);
				
				String outNodeId = nodeInfo.get("OBJECT_ID_WIRE_OUT").toString();
				
				Vector<String> outNodes = getImmediateOutNodes(outNodeId);
				
				for (int j = 0; j < outNodes.size(); j ++) {
					String intialNodeId = outNodes.elementAt(j).toString();	
					
					boolean pathFound = hasPath(outNodeId, intialNodeId);						
										
					if (pathFound) {
						removeDirectLink(intialNodeId, outNodeId);
					}
				}				
			}						
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
	}
	
	/**
	 * Reports whether endId is reachable from startId along wire direction. count and pathFound
	 * are reset first, because searchChild accumulates into both.
	 */
	boolean hasPath(String startId, String endId) {		
		try {									
			resetCount();			
			
			pathFound = false;
												
			Vector<String> nodes = new Vector<String>();
			nodes.addElement(startId);			
			
			Vector<String> pathList = new Vector<String>();										
			
			searchChild(nodes, endId, pathList);	
			
			return pathFound;			
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
		
		return pathFound;
	}
	
	/**
	 * Level-by-level reachability test used by hasPath. pathList gathers every child seen across
	 * all levels, and one met again is skipped, which stops a cycle from recursing forever.
	 * pathFound is a field: it is set here and read by hasPath, and once it is true no deeper
	 * level is searched.
	 */
	void searchChild(Vector nodeIds, String targetId, Vector pathList) {	
		count ++;
		
		// Past MAX_ITERATION this call returns without searching, so pathFound stays false unless
		// an earlier call already set it.
		if (count > MAX_ITERATION) {
			Logger.error(CLASS_ID, "error when doing the child search.......", null);			
			return;
		}		
		
		for (int i = 0; i < nodeIds.size(); i ++) {
			String curNodeId = nodeIds.elementAt(i).toString();						
									
			if (hasNextNode(curNodeId)) {
				Vector<String> childNodes = getNextNodeIds(curNodeId);
				Vector<String> newNodes = new Vector<String>();
				
				for (int j = 0; j < childNodes.size(); j ++) {
					String nodeId = childNodes.elementAt(j).toString();
					
					if (pathList.contains(nodeId)) continue;
					
					if (targetId.equals(nodeId)) {						
						pathFound = true;
						
						return;
					} 					
					
					pathList.addElement(nodeId);					
					newNodes.addElement(nodeId);
				}
				
				if (!pathFound) {
					searchChild(newNodes, targetId, pathList);
				}				
			} 
		}		
	}	
	
	/**
	 * Returns the OUT ids of wires whose IN end is nodeId, that is the objects with a wire into
	 * nodeId, one entry per wire, so an id can appear more than once.
	 */
	Vector<String> getImmediateOutNodes(String nodeId) {
		Vector<String> outNodes = new Vector<String>();	
		
		for (int i = 0; i < nodeList.size(); i ++) {
			HashMap nameValuePair = (HashMap) nodeList.get(i);
			
			String fromNodeId = nameValuePair.get("OBJECT_ID_WIRE_OUT").toString();
			String toNodeId = nameValuePair.get("OBJECT_ID_WIRE_IN").toString();
			
			if (nodeId.equals(toNodeId)) {
				outNodes.addElement(fromNodeId);
			}			
		}		
		
		return outNodes;
	}
	
	/**
	 * Removes only the first wire from tailNodeId to headNodeId. The break also keeps the index
	 * loop from skipping the element shifted into slot i.
	 */
	void removeDirectLink(String tailNodeId, String headNodeId) {
		for (int i = 0; i < nodeList.size(); i ++) {
			HashMap nameValuePair = (HashMap) nodeList.get(i);
			
			String fromNodeId = nameValuePair.get("OBJECT_ID_WIRE_OUT").toString();
			String toNodeId = nameValuePair.get("OBJECT_ID_WIRE_IN").toString();
			
			if ((tailNodeId.equals(fromNodeId)) && (headNodeId.equals(toNodeId))) {
				nodeList.remove(i);
				break;
			}			
		}
	}
	
	/**
	 * Replaces each id vector with a map whose PATH entry joins the objects' names with
	 * pathLinkFullSymbol; for example, ids of objects named A and B become "A  ---->  B". The list
	 * is changed in place, and a parse or lookup error ends the loop, leaving the later entries as
	 * vectors.
	 */
	void convertPathList(ArrayList pathList) {
		try {
			for (int i = 0; i < pathList.size(); i ++) {
				Vector nodeIds = (Vector) pathList.get(i);
				
				HashMap pathNameValuefPair = new HashMap();
								
				StringBuffer buf = new StringBuffer();				
								
				for (int j = 0; j < nodeIds.size(); j++) {
					if (j > 0) buf.append(pathLinkFullSymbol);	
					
					int	objectId = Integer.parseInt(nodeIds.elementAt(j).toString());
					
					String objectName = dwgSet.getObjectNameFromId(objectId);
					
					buf.append(objectName);					
				}		
								
				pathNameValuefPair.put(PATH, buf.toString());				
				
				pathList.set(i, pathNameValuefPair);
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID,"exception: " + e, e);
		}
	}	
	
	/**
	 * Empties every path list and resets count so a search starts from nothing; nodeList is kept.
	 */
	void clearSearchProperties() {
		forwardPathList.clear();
		backwardPathList.clear();		
		curForwardPath.clear();
		curBackwardPath.clear();
		
		bothPathsList.clear();		
		
		count = 0;	
	}
	
	void resetCount() {	
		count = 0;
	}
	
	/**
	 * Each of these getters returns the field itself, not a copy.
	 */
	ArrayList getForwardPaths() {
		return forwardPathList;
	}
	
	ArrayList getBackwardPaths() {
		return backwardPathList;
	}
	
	ArrayList getCompletePaths() {
		return bothPathsList;
	}
	
	/**
	 * Depth-first walk along wire direction. Each node is appended to curForwardPath; at a node
	 * with no outgoing wire, the path so far is copied into forwardPathList and cleared. Example:
	 * wires S to A and S to B give [S, A] and then [B], because the prefix was cleared after A;
	 * completeForwardPaths later restores it.
	 */
	void doForwardSearch(Vector pathList) {
		count ++;
		
		if (count > MAX_ITERATION) {
			Logger.error(CLASS_ID, "error when doing the forward search.......", null);
			
			return;
		}		
		
		for (int i = 0; i < pathList.size(); i ++) {
			String curNodeId = pathList.elementAt(i).toString();						
									
			curForwardPath.addElement(curNodeId);
			
			if (hasNextNode(curNodeId)) {
				Vector nextNodeIds = getNextNodeIds(curNodeId);				
				
				doForwardSearch(nextNodeIds);				
			} else {				
				Vector pathInfo = (Vector) curForwardPath.clone();
				
				forwardPathList.add(pathInfo);
				
				curForwardPath.clear();
			}
		}		
	}
	
	/**
	 * Mirror of doForwardSearch against wire direction, from the start toward objects with no
	 * incoming wire. Stored paths run start-first and are reversed afterwards.
	 */
	void doBackwardSearch(Vector nodeIds) {
		count ++;		
		
		if (count > MAX_ITERATION) {
			Logger.error(CLASS_ID, "error when doing the backward search.......", null);
			return;
		}		
		
		for (int i = 0; i < nodeIds.size(); i ++) {
			String curNodeId = nodeIds.elementAt(i).toString();						
									
			curBackwardPath.addElement(curNodeId);					
			
			if (hasPreviousNode(curNodeId)) {
				Vector previousNodeIds = getPreviousNodeIds(curNodeId);	
				
				doBackwardSearch(previousNodeIds);	
			} else {				
				Vector pathInfo = (Vector) curBackwardPath.clone();
				
				backwardPathList.add(pathInfo);
				
				curBackwardPath.clear();
			}
		}	
	}	
	
	/**
	 * Gives each path after the first the prefix it lost when curForwardPath was cleared. It takes
	 * the first node's parent, from the first wire into that node in nodeList, and finds the first
	 * path in list order containing that parent. It then prepends that path's nodes up to and
	 * including the parent. Continuing the example, [B] has parent S at index 0 of [S, A], so it
	 * becomes [S, B]. Paths are done in ascending order, so an earlier path used as a source is
	 * already complete.
	 */
	void completeForwardPaths() {		
		if (forwardPathList.size() <= 1) return;
		
		for (int i = 1; i < forwardPathList.size(); i ++) {
			Vector curPath = (Vector) forwardPathList.get(i);
			
			String firstNodeParId = getParentIdOfFirstNode(curPath);			
			
			for (int j = 0; j < forwardPathList.size(); j ++) {
				Vector path = (Vector) forwardPathList.get(j);
								
				int iNodeIdIndex = getNodeIdIndex(path,	firstNodeParId);
				
				if (iNodeIdIndex >= 0) {
					addNewNodesToForwardPath(path, iNodeIdIndex, curPath, i);										
					
					break;
				}
			}						
		}
	}	
	
	/**
	 * Same repair for backward paths, using the first wire out of the first node as the link to an
	 * earlier path. It runs before reversal, while the paths still run from the search object
	 * toward the roots.
	 */
	void completeBackwardPaths() {
		if (backwardPathList.size() <= 1) return;
		
		for (int i = 1; i < backwardPathList.size(); i ++) {
			Vector curPath = (Vector) backwardPathList.get(i);
			
			String firstNodeChildId = getChildIdOfFirstNode(curPath);	
						
			for (int j = 0; j < backwardPathList.size(); j ++) {
				Vector path = (Vector) backwardPathList.get(j);					
				
				int iNodeIdIndex = getNodeIdIndex(path,	firstNodeChildId);				
				
				if (iNodeIdIndex >= 0) {
					addNewNodesToBackwardPath(path, iNodeIdIndex, curPath, i);	
					
					break;
				}
			}
		}
	}
	
	/**
	 * Inserts existPath elements 0 through oldFirstNodeIndex at the front of newPath, element k at
	 * position k so their order is kept; newPath itself is changed.
	 */
	void addNewNodesToForwardPath(Vector existPath, int oldFirstNodeIndex, Vector newPath, int newPathIndex) {		
		for (int k = 0; k <= oldFirstNodeIndex; k ++) {
			String nodeId = existPath.elementAt(k).toString();
			
			newPath.add(k,  nodeId);
		}
		
		forwardPathList.set(newPathIndex, newPath);
	}
	
	void addNewNodesToBackwardPath(Vector existPath, int oldFirstNodeIndex, Vector newPath, int newPathIndex) {		
		for (int k = 0; k <= oldFirstNodeIndex; k ++) {
			String nodeId = existPath.elementAt(k).toString();
			
			newPath.add(k,  nodeId);
		}
		
		backwardPathList.set(newPathIndex, newPath);
	}
	
	/**
	 * First index of nodeId by string equality, or -1 when absent.
	 */
	int getNodeIdIndex(Vector path, String nodeId) {
		int index = -1;		
		
		for (int i = 0; i < path.size(); i ++) {
			if (path.elementAt(i).toString().equals(nodeId)) {
				index = i;
				break;
			}
		}
		
		return index;
	}
	
	/**
	 * Reverses each backward path so it runs from a root to the search object, the same order as
	 * the forward paths.
	 */
	void reverseBackwardPathOrder() {
		for (int i = 0; i < backwardPathList.size(); i ++) {
			Vector path = (Vector) backwardPathList.get(i);
			
			Vector<String> reversePath = new Vector<String>();
									
			for (int j = path.size() - 1; j >= 0; j --) {
				reversePath.addElement(path.elementAt(j).toString());
			}			
			
			backwardPathList.set(i, reversePath);
		}				
	}
	
	/**
	 * Forms a cross product: each backward path, ending at the search object, is joined with each
	 * forward path, starting at it. The forward path's first node is skipped so the object appears
	 * once. Example: backward [R, S] with forward [S, A] and [S, B] gives [R, S, A] and [R, S, B];
	 * n backward and m forward paths give n times m rows. Each row starts from a clone, so the
	 * backward vector is not altered.
	 */
	void combineBothPaths() {
		try {
			for (int i = 0; i < backwardPathList.size(); i ++) {
				Vector backwardNodes = (Vector) backwardPathList.get(i);				
								
				for (int j = 0; j < forwardPathList.size(); j ++) {
					Vector bothNodes = (Vector) backwardNodes.clone();	
					
					Vector forwardNodes = (Vector) forwardPathList.get(j);				
									
					for (int k = 1; k < forwardNodes.size(); k ++) {				
						String nodeId = forwardNodes.elementAt(k).toString();					
						
						bothNodes.addElement(nodeId);					
					}	
					
					bothPathsList.add(bothNodes);
				}			
			}	
		} catch (Exception e) {}		
	}

	/**
	 * Uses only the first wire into the node in nodeList order, so for an object with several
	 * inputs a single parent is picked; returns "" when there is none.
	 */
	String getParentIdOfFirstNode(Vector nodeIds) {		
		String firstNodeId = nodeIds.elementAt(0).toString();
		
		String parentNodeId = "";
		
		for (int i = 0; i < nodeList.size(); i ++) {
			HashMap nameValuePair = (HashMap) nodeList.get(i);
			
			String fromNodeId = nameValuePair.get("OBJECT_ID_WIRE_OUT").toString();
			String toNodeId = nameValuePair.get("OBJECT_ID_WIRE_IN").toString();
			
			if ((firstNodeId.equals(toNodeId)) && (fromNodeId.length() > 0)) {				
				parentNodeId = fromNodeId;
				
				break;
			}
		}
		
		return parentNodeId;
	}
	
	/**
	 * Uses only the first wire out of the node in nodeList order; returns "" when there is none.
	 */
	String getChildIdOfFirstNode(Vector nodeIds) {
		String firstNodeId = nodeIds.elementAt(0).toString();
		
		String childNodeId = "";
		
		for (int i = 0; i < nodeList.size(); i ++) {
			HashMap nameValuePair = (HashMap) nodeList.get(i);
			
			String fromNodeId = nameValuePair.get("OBJECT_ID_WIRE_OUT").toString();
			String toNodeId = nameValuePair.get("OBJECT_ID_WIRE_IN").toString();
			
			if ((firstNodeId.equals(fromNodeId)) && (toNodeId.length() > 0)) {
				childNodeId = toNodeId;
				
				break;
			}
		}
		
		return childNodeId;
	}
	
	/**
	 * True when any wire leaves nodeId with a non-empty IN id; the walks use it to choose between
	 * recursing and closing a path.
	 */
	boolean hasNextNode(String nodeId) {
		boolean hasNextNode = false;
		
		for (int i = 0; i < nodeList.size(); i ++) {
			HashMap nameValuePair = (HashMap) nodeList.get(i);
			
			String fromNodeId = nameValuePair.get("OBJECT_ID_WIRE_OUT").toString();
			String toNodeId = nameValuePair.get("OBJECT_ID_WIRE_IN").toString();
			
			if ((nodeId.equals(fromNodeId)) && (toNodeId.length() > 0))   {
				hasNextNode = true;				
				
				break;
			}
		}
		
		return hasNextNode;		
	}
	
	/**
	 * True when any wire enters nodeId with a non-empty OUT id.
	 */
	boolean hasPreviousNode(String nodeId) {
		boolean hasPreviousNode = false;
		
		for (int i = 0; i < nodeList.size(); i ++) {
			HashMap nameValuePair = (HashMap) nodeList.get(i);
			
			String fromNodeId = nameValuePair.get("OBJECT_ID_WIRE_OUT").toString();
			String toNodeId = nameValuePair.get("OBJECT_ID_WIRE_IN").toString();
			
			if ((nodeId.equals(toNodeId)) && (fromNodeId.length() > 0)) {
				hasPreviousNode = true;
				
				break;
			}
		}
		
		return hasPreviousNode;		
	}
	
	/**
	 * Collects the IN ids of all wires leaving nodeId, one per wire, in nodeList order. This order
	 * sets the branch order of the forward walk, and so the order of forwardPathList.
	 */
	Vector<String> getNextNodeIds(String nodeId) {
		Vector<String> nextNodeIds = new Vector<String>();
		
		for (int i = 0; i < nodeList.size(); i ++) {
			HashMap nameValuePair = (HashMap) nodeList.get(i);
			
			String fromNodeId = nameValuePair.get("OBJECT_ID_WIRE_OUT").toString();
			String toNodeId = nameValuePair.get("OBJECT_ID_WIRE_IN").toString();
			
			if ((nodeId.equals(fromNodeId)) && (toNodeId.length() > 0)) {
				nextNodeIds.addElement(toNodeId);
			}			
		}
		
		return nextNodeIds;
	}
	
	/**
	 * Collects the OUT ids of all wires entering nodeId, one per wire, in nodeList order.
	 */
	Vector<String> getPreviousNodeIds(String nodeId) {
		Vector<String> previousNodeIds = new Vector<String>();
		
		for (int i = 0; i < nodeList.size(); i ++) {
			HashMap nameValuePair = (HashMap) nodeList.get(i);
			
			String fromNodeId = nameValuePair.get("OBJECT_ID_WIRE_OUT").toString();
			String toNodeId = nameValuePair.get("OBJECT_ID_WIRE_IN").toString();
			
			if ((nodeId.equals(toNodeId)) && (fromNodeId.length() > 0)) {
				previousNodeIds.addElement(fromNodeId);
			}
		}				
		
		return previousNodeIds;
	}
	
	/**
	 * Returns only the first match in nodeList order, or "" when none.
	 */
	String getNextNodeId(String nodeId) {
		String nextNodeId = "";
		
		for (int i = 0; i < nodeList.size(); i ++) {
			HashMap nameValuePair = (HashMap) nodeList.get(i);
			
			String fromNodeId = nameValuePair.get("OBJECT_ID_WIRE_OUT").toString();
			String toNodeId = nameValuePair.get("OBJECT_ID_WIRE_IN").toString();
			
			if ((nodeId.equals(fromNodeId)) && (toNodeId.length() > 0)) {
				nextNodeId = toNodeId;
				
				break;
			}
		}
		
		return nextNodeId;
	}
	
	String getPreviousNodeId(String nodeId) {
		String previousNodeId = "";
		
		for (int i = 0; i < nodeList.size(); i ++) {
			HashMap nameValuePair = (HashMap) nodeList.get(i);
			
			String fromNodeId = nameValuePair.get("OBJECT_ID_WIRE_OUT").toString();
			String toNodeId = nameValuePair.get("OBJECT_ID_WIRE_IN").toString();
			
			if ((nodeId.equals(toNodeId)) && (fromNodeId.length() > 0)) {
				previousNodeId = fromNodeId;
				
				break;
			}
		}
		
		return previousNodeId;
	}
	
	/**
	 * These loggers cast entries to Vector, so they only work before convertPathList has turned
	 * the entries into maps.
	 */
	void printForwardPaths() {
		Logger.debug(CLASS_ID, "Forward Paths....", null);
		
		for (int i = 0; i < forwardPathList.size(); i ++) {
			StringBuffer buf = new StringBuffer();
			
			Vector nodeIds = (Vector) forwardPathList.get(i);
			
			for (int j = 0; j < nodeIds.size(); j ++) {
				buf.append(" " + nodeIds.elementAt(j));
			}
			
			Logger.debug(CLASS_ID, buf.toString(), null);
		}		
	}
	
	void printBackwardPaths() {
		Logger.debug(CLASS_ID, "Backward Paths....", null);			
		
		for (int i = 0; i < backwardPathList.size(); i ++) {
			StringBuffer buf = new StringBuffer();
			
			Vector nodeIds = (Vector) backwardPathList.get(i);
			
			for (int j = 0; j < nodeIds.size(); j ++) {
				buf.append(" " + nodeIds.elementAt(j));
			}
			
			Logger.debug(CLASS_ID, buf.toString(), null);
		}		
	}
	
	void printCompletePaths() {
		Logger.debug(CLASS_ID, "Complete Paths....", null);	
		
		for (int i = 0; i < bothPathsList.size(); i ++) {
			StringBuffer buf = new StringBuffer();
			
			Vector nodeIds = (Vector) bothPathsList.get(i);
			
			for (int j = 0; j < nodeIds.size(); j ++) {
				buf.append(" " + nodeIds.elementAt(j));
			}
			
			Logger.debug(CLASS_ID, buf.toString(), null);
		}		
	}
		
	
	/**
	 * Column 0, which holds the path, gets a preferred width of 500 pixels; any other column gets
	 * 100.
	 */
	void adjustColumnSize(JTable grid)
	{        
		TableColumn column = null;

		for (int i = 0; i < grid.getColumnCount(); i++)
		{
			column = grid.getColumnModel().getColumn(i);						
			
			switch (i) {
			case 0:
				column.setPreferredWidth(500);
				break;
			default:
				column.setPreferredWidth(100);
				break;
			}				
		}
	}
	
	void adjustRowHeight(JTable grid) {
		grid.setRowHeight(20);
	}	
	
	/**
	 * Called from initialize: selects All, shows an empty table, then loads the wires into
	 * nodeList and prunes cycles. Searches read nodeList, so they see the drawing's wires as of
	 * this call.
	 */
	public void loadProcessFlowObjectProperties()
	{	
		try
		{		
			rbAll.setSelected(true);			
			
			ArrayList pathList = new ArrayList();
			
			PathsTableModel tm = new PathsTableModel(pathList);
			
			table.setModel(tm);
			
			adjustColumnSize(table);
			adjustRowHeight(table);
			
			nodeList = getConnectorsList(dwgSet, flowId);						
			
			removeLoopConnections();
										
		}		
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
	} 	

	/**
	 * Scans every object in the set and keeps each non-deleted wire as a map of string values, so
	 * ids are compared with equals everywhere else. An exception returns the wires collected so
	 * far.
	 */
	public static ArrayList getConnectorsList(DwgSet set, String flowId) {		
		ArrayList conList = new ArrayList();		
	
		try {			
			DwgObject dwgObj = null;			
			
			for (int iObjectIdx = 0; iObjectIdx < set.getSetSize(); iObjectIdx++) {					
				HashMap map = new HashMap();
				
				dwgObj = set.getObjectAtIndex(iObjectIdx);					
				
				// type 30 marks a wire connecting two objects
				if ((dwgObj.getType() == 30) && 
						(!dwgObj.getIsDeleted())) {						
					
					map.put("OBJECT_NAME", dwgObj.getLabel());										
					map.put("OBJECT_ID", "" + dwgObj.getObjectId());
					// IN is the wire's end object and OUT its begin object, so the walks follow
					// wires from begin to end.
					map.put("OBJECT_ID_WIRE_IN", "" + dwgObj.getEndObjectId());	
					map.put("OBJECT_ID_WIRE_OUT", "" + dwgObj.getBeginObjectId());	
					
					conList.add(map);
				}				
			}
		} 			
		
		catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
				
		return conList;
	}	

	/**
	 * Enter in the name field runs the same search as the search button.
	 */
	public void keyPressed(KeyEvent e) {
		if ((e.getSource() == txtSearchObjectName) && (e.getKeyCode() == KeyEvent.VK_ENTER)) {
			processSearch();
		}
	}

	public void keyReleased(KeyEvent e) {}

	public void keyTyped(KeyEvent e) {}	

	public void mouseDragged(MouseEvent e) {}

	/**
	 * The tooltip shows only over non-empty cells in column 0. The table's tooltip is cleared for every
	 * other position.
	 */
	public void mouseMoved(MouseEvent e)
	{		
		Point iPoint = e.getPoint();
		
		int iRow = table.rowAtPoint(iPoint);		
		
		int iCol = table.getColumnModel().getColumnIndexAtX(e.getX());
	 
		table.setToolTipText(null);	
		
		if ((iCol == 0) && (!table.getValueAt(iRow, iCol).toString().equals(""))) {
			toolmger.setEnabled(true);						
			
		    table.setToolTipText(table.getValueAt(iRow, iCol).toString()); 			    
		}	    
	}	
}
