/*
 * Builds and runs the main designer window: a menu bar, a control panel, and a split pane with the
 * layout list on the left and, on the right, a horizontal tool panel above a scrollable drawing
 * (the DwgSet). The frame, scroll pane, drawing set and current tool are static, so static helpers
 * and other classes can reach the single window, for example to convert mouse points into drawing
 * coordinates. Mouse listeners on the drawing convert each event point that way, then act
 * according to the current tool: select, move or edit objects with the arrow, place wire
 * terminals, or create objects. Edits report back through notifyChange, which rebuilds and
 * highlights the layout list. Most menu actions first check that a process flow is selected (set
 * id other than "-1") and that no form is open.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.ToolTipManager;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;

/**
 * Implements ComponentListener so that it can recompute the panel sizes when the frame is resized;
 * the constructor registers it with the frame as its last step before showing the window.
 */
public class MainCanvas implements ComponentListener {
	/**
	 * Tag passed to every Logger call in this class.
	 */
	protected static String CLASS_ID = "MainCanvas";
	protected WorkFlow workFlow;

	protected ToolPalette toolPalette = null;
	protected ResizeRect resizeRect = null;

	/**
	 * One frame shared by the static helpers (getFrame, setCursor, the menu enabling methods);
	 * each constructor call replaces it.
	 */
	protected static JFrame frame;

	protected JPanel panel = null;

	protected String frameTitleBase = "ProcessFlow Designer - Example Corp.";
	
	/**
	 * Read by getPopupMenuPoint and getTransformedPoint for the current scroll offsets.
	 */
	protected static JScrollPane mainScrollPane = null;

	protected JPanel mainAndTools = null;
	protected JPanel resizeBar = null;
	protected JPanel horizToolPanel = null;

	/**
	 * Set to 200 by setPanelSizes, the same value as the split pane's initial divider location.
	 */
	protected int layoutListWidth = 0;

	/**
	 * The drawing shown in the scroll pane; the static accessors and both mouse listeners act on
	 * it.
	 */
	protected static DwgSet dwgSet;
	/**
	 * Counter for getNextObjectId, which returns the current value and then increments it, so the
	 * first id handed out is 0.
	 */
	protected int lastObjectId = 0;
	/**
	 * Holds the key "LAYOUT_LIST", whose value is an ArrayList of HashMaps, each with String
	 * values under "NAME" and "PROCESS_FLOW_ID". It is filled by doRetrieveLayoutListFromDBS and
	 * reset by clearLayoutList.
	 */
	protected HashMap layoutListHm = null;

	/**
	 * Tool codes. These are compared with canvasTool and also with DwgObject.getType() (TOOL_WIRE,
	 * TOOL_INFOLET), so object types share this numbering.
	 */
	static final int TOOL_UNDEFINED = 0;
	static final int TOOL_TOP = 1;
	static final int TOOL_ARROW = 2;
	static final int TOOL_WIRE = 30;
	static final int TOOL_LABEL = 40;
	static final int TOOL_INFOLET = 50;
	static final int TOOL_RULES = 60;
	static final int TOOL_RULE_PLAIN = 61;
	static final int TOOL_RULE_ESCALATE = 62;
	static final int TOOL_ACTIONS = 70;
	static final int TOOL_ACTION_EMAIL = 71;
	static final int TOOL_ACTION_EMAIL_TEMPLATE = 79;
	static final int TOOL_ACTION_FAX = 72;
	static final int TOOL_ACTION_HTTP = 73;
	static final int TOOL_ACTION_STORED_PROC = 74;
	static final int TOOL_ACTION_SHELL = 75;
	static final int TOOL_ACTION_PAGE = 76;
	static final int TOOL_ACTION_TASK = 77;
	static final int TOOL_ACTION_METRIC = 78;

	/**
	 * Operation codes dispatched by layoutControl.
	 */
	static final int CONTROL_NEW = 1;
	static final int CONTROL_SUBMIT = 2;
	static final int CONTROL_USER_ROLE_ASSIGN = 3;

	/**
	 * The current tool, read by both mouse listeners; it changes only through setCanvasTool.
	 */
	protected static int canvasTool = TOOL_ARROW;

	/**
	 * Drawing-coordinate point of the last mouse press; it is the start point for the move
	 * animation and for the delta in moveSelectedObjects.
	 */
	protected int lastPressedX = -1;
	protected int lastPressedY = -1;
	/**
	 * isMouseDragging marks that the first drag event has been handled; isObjectsMoving is set
	 * only when that drag began on an object at a scale of at most 1. mouseReleased clears both.
	 */
	protected boolean isMouseDragging = false;
	protected boolean isObjectsMoving = false;

	static final int LAYOUT_NEW = 1;
	static final int LAYOUT_SAVE = 2;
	static final int LAYOUT_SAVE_AS = 3;
	static final int LAYOUT_EXPORT = 4;
	static final int LAYOUT_IMPORT = 5;

	/**
	 * When false, checkThatLayoutIsReady runs the New layout flow before a non-arrow tool can be
	 * chosen; reStartLayout sets it back to false.
	 */
	protected boolean isLayoutReady = false;
	protected boolean isEnableAll = false;
	/**
	 * Set by object creation, moves, and edits started by double-click or the Properties popup
	 * item; reStartLayout clears it.
	 */
	protected boolean isLayoutDirty = false;

	/**
	 * Cursor kinds accepted by setCursor; any other value gives the default cursor.
	 */
	protected final static int CURSOR_ARROW = 1;

	protected final static int CURSOR_WAIT = 2;
	public final static int APP_HELP = 1;

	/**
	 * Change kinds handled by notifyChange; other values are ignored there.
	 */
	protected final static int NOTIFY_OBJECT_CREATED = 1;

	protected final static int NOTIFY_OBJECT_START_EDIT = 2;
	protected final static int NOTIFY_OBJECT_STOP_EDIT = 3;

	protected final static int NOTIFY_OBJECTS_DELETED = 4;
	protected final static Color windBackgroundColor = new Color(207, 207, 207);
	static final float ALIGN_LEFT = 0.0f;
	static final float ALIGN_RIGHT = 1.0f;
	static boolean isCanCancel = true;

	/**
	 * initializePopupMenu replaces both menus on each right-click, so these first instances are
	 * never shown.
	 */
	protected JPopupMenu selectedObjPopup = new JPopupMenu("Popup Menu1");
	protected JPopupMenu unSelectedObjPopup = new JPopupMenu("Popup Menu2");

	protected CanvasMouseListener canvasMouseListener = null;

	protected CanvasMouseMotionListener canvasMouseMotionListener = null;

	/**
	 * Construction order matters: the menu bar and title base come before the frame; dwgSet and
	 * mainScrollPane come before ToolPalette and setPanelSizes, which read them; and layoutListHm
	 * must exist before reStartLayout fills it.
	 */
	public MainCanvas(WorkFlow workFlow) {
		super();

		this.workFlow = workFlow;

		JMenuBar menuBar = constructMenuBar();
		panel = new JPanel(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBackground(Constant.menuBarBgColor);

		// Must run before the frame is made, because the frame takes frameTitleBase as its title.
		setTitleBase();

		// Make a frame
		frame = new JFrame(frameTitleBase);
		frame.getContentPane().add("Center", panel);
		frame.setJMenuBar(menuBar);
		frame.setBackground(Color.white);
		frame.setLocation(0,0);
		ImageIcon img = new ImageIcon(workFlow.getImagePath()+"logo_32x32.gif");
		frame.setIconImage(img.getImage());
		// Closing the window is routed to cleanUpAndExitApplication; the frame stays open when
		// doClosingLayout returns false.
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dwgSet = new DwgSet(this, null);
		mainScrollPane = new JScrollPane();
		mainScrollPane.setBorder(new LineBorder(Color.black, 1));
		// Under a Y-axis BoxLayout, children with differing alignmentX values are placed at
		// offsets from each other; giving every child LEFT_ALIGNMENT keeps them flush on the left.
		mainScrollPane.setAlignmentX(Component.LEFT_ALIGNMENT); // needed
		mainScrollPane.getViewport().add(dwgSet);
		toolPalette = new ToolPalette(this, workFlow);
		mainAndTools = new JPanel(false);
		mainAndTools.setLayout(new BoxLayout(mainAndTools, BoxLayout.Y_AXIS));
		JPanel mainScroller = new JPanel(false);
		mainScroller.setLayout(new BoxLayout(mainScroller, BoxLayout.Y_AXIS)); // scroller
		mainScroller.setBorder(new LineBorder(Constant.mainWindowBgColor, 5));
		mainScroller.setAlignmentX(Component.LEFT_ALIGNMENT); // needed
		mainScroller.add(mainScrollPane);
		horizToolPanel = toolPalette.constructHorizToolPanel();
		horizToolPanel.setAlignmentX(Component.LEFT_ALIGNMENT); // needed
		horizToolPanel.setBorder(new LineBorder(Constant.toolBarBgColor, 5));
		horizToolPanel.setBackground(Constant.toolBarBgColor);
		// With both scroll bar policies set to never, this scroll pane only clips the tool panel
		// when it is wider than the space available.
		JScrollPane horizScroller = new JScrollPane(horizToolPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
		        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		horizScroller.setBorder(new LineBorder(Color.gray, 1));
		horizScroller.setAlignmentX(Component.LEFT_ALIGNMENT); // needed
		mainAndTools.add(horizScroller);
		mainAndTools.add(mainScroller);

		JPanel control = toolPalette.buildcontrolButtonPanel();
		panel.add(control);

		JPanel layoutList = toolPalette.constructToolPalette();
		layoutList.setBackground(Constant.layoutListBgColor);
		// The left side holds the layout list and the right side holds the tools and the drawing;
		// the divider starts at 200, matching layoutListWidth.
		JSplitPane contentPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, layoutList, mainAndTools);
		contentPane.setOneTouchExpandable(true);

		contentPane.setDividerLocation(200);
		// JSplitPane does not move the divider past a component's minimum size, so these small
		// minimums leave the divider free to move across most of the width.
		Dimension minimumSize = new Dimension(100, 50);
		layoutList.setMinimumSize(minimumSize);
		mainAndTools.setMinimumSize(minimumSize);
		panel.add(contentPane);

		// mouse listeners on the drawing
		canvasMouseListener = new MainCanvas.CanvasMouseListener();
		// Both listeners read the shared static canvasTool, so one tool choice governs clicks and
		// drags alike.
		CanvasMouseMotionListener motionListener = new MainCanvas.CanvasMouseMotionListener();
		dwgSet.addMouseListener(canvasMouseListener);
		dwgSet.addMouseMotionListener(motionListener);

		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				cleanUpAndExitApplication();
			}
		});

		// set up keyboard buffer listener
		dwgSet.addKeyListener(new KeyAdapter() {
			/**
			 * Process a key press
			 */
			public void keyPressed(KeyEvent e) {
				// if a DEL or BACKSPACE was typed
				if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE || e.getKeyCode() == KeyEvent.VK_DELETE) {
					// Any wire animation in progress is finished before the selected objects are
					// deleted, the same order as the popup Delete item, but here no confirmation
					// is asked.
					dwgSet.finishAnimateWireMovement();
					dwgSet.deleteObjects();
				}
			}
		});

		// Initial window size; setPanelSizes derives the inner sizes from it.
		int frameWidth  = 1020;
		int frameHeight = 720;		
		frame.setSize(frameWidth, frameHeight);
		    
		setPanelSizes();
		// pack() resizes the frame to its preferred sizes, which is why the size is set again and
		// setPanelSizes is rerun after the layout list loads.
		frame.pack();

		layoutListHm = new HashMap();
		reStartLayout();

		// need to set the size again
		frame.setSize(frameWidth, frameHeight);
		setPanelSizes();
		
		// From this point componentResized recomputes the panel sizes whenever the frame changes
		// size.
		frame.addComponentListener(this);
		frame.show();

	} 
	/**
	 * Appends user@enterprise and, only when both the server and the port are non-empty,
	 * server:port. For example, user u1, enterprise e1, server host and port 8080 give "...  User:
	 * u1@e1  Connected to: host:8080". Each call appends again, so it is called once, from the
	 * constructor.
	 */
	void setTitleBase(){
		String userName = WorkFlow.getUserName();
		String enterpriseName = WorkFlow.getEnterpriseName();
		String serverName = WorkFlow.getServerName();
		String portNum = WorkFlow.getPortNum();
		frameTitleBase = frameTitleBase + "  User: " + userName + "@" + enterpriseName +"  Connected to: ";
		
		if (serverName != null && serverName.length() > 0 && portNum != null && portNum.length() > 0) {
			// show the server and portNum
			frameTitleBase = frameTitleBase + serverName + ":" + portNum;
		}
		
	}
	/**
	 * @return Returns the frame.
	 */
	public static JFrame getFrame() {
		return frame;
	} // getFrame()

	/**
	 * Derives every size from the current frame size. For a 1020x720 frame: scroll width
	 * 1020-200-10 = 810 and height 720-100 = 620, a tool pad label width of 510, and a drawing
	 * visible size of 770x580.
	 */
	public void setPanelSizes() {
		layoutListWidth = 200;
		Dimension availableSize = frame.getSize();
		int scrlWd = availableSize.width - layoutListWidth - 10;
		int scrlHt = availableSize.height - 100; // estimate
		toolPalette.setPanelSize(new Dimension(layoutListWidth, 0));
		toolPalette.setToolPadLabelWidth(scrlWd - 300);

		mainScrollPane.setPreferredSize(new Dimension(scrlWd, scrlHt));

		Dimension visibleSize = new Dimension(scrlWd - 40, scrlHt - 40);
		dwgSet.setVisibleSize(visibleSize);
	} // setPanelSizes()

	/**
	 * debug helper, does nothing
	 */
	public void displayPanelSizes(String msg) {
	} // displayPanelSizes

	/** repaint the screen
	 * 
	 */
	public void revalidateAndPaint() {
		// revalidate redoes the layout; repaint then draws the result.
		panel.revalidate();
		panel.repaint();
	}

	/**
	 * Reloads the layout list from the database and marks the layout not ready and not dirty.
	 * Choosing the arrow tool here skips the layout-ready check, because setCanvasTool only checks
	 * for other tools.
	 */
	public void reStartLayout() {
		NewSaveGetLayout.doRetrieveLayoutListFromDBS(layoutListHm, this);
		setIsLayoutReady(false);
		setIsLayoutDirty(false);
		// set to allow object moving
		setCanvasTool(TOOL_ARROW);
	}
	/**
	 * 	 clean up before exit
	 */
	public void cleanUpAndExitApplication() {
		// doClosingLayout decides whether the application may exit; when it returns false, the
		// window stays up.
		if (NewSaveGetLayout.doClosingLayout(dwgSet, frame, this)) {
			workFlow.cleanUpAndExit();
		}
	} // cleanUpAndExitApplication

	/** 
	 * @return Returns the window background color.
	 */
	public static Color getWindowBackgroundColor() {
		return MainCanvas.windBackgroundColor;
	} // getWindowBackgroundColor

	/**
	 * @return Returns the tool palette.
	 */
	public ToolPalette getToolPalette() {
		return toolPalette;
	} // getToolPalette

	/**
	 * @param layoutName
	 */
	public void setCanvasTitle(String layoutName) {

		// The title is the base, then three spaces, then the layout name.
		frame.setTitle(frameTitleBase + "   " + layoutName);

	} /* setCanvasTitle() */

	/**
	 * @return Returns the layoutListHm.
	 */
	public HashMap getLayoutListHm() {
		return layoutListHm;
	}

	public void clearLayout() {
		dwgSet.clearDwgSet();
	} /* clearLayout() */

	/**
	 * Resets the list to one placeholder entry (name " ", id "0"). This keeps "LAYOUT_LIST"
	 * present for addImportedLayout and non-empty, so buildLayoutList still builds a one-entry
	 * list.
	 */
	public void clearLayoutList() {
		layoutListHm.clear();
		ArrayList layoutListArrayList = new ArrayList();
		HashMap tempHm = new HashMap();
		tempHm.put("NAME", " ");
		tempHm.put("PROCESS_FLOW_ID", "0");
		layoutListArrayList.add(tempHm);
		layoutListHm.put("LAYOUT_LIST", layoutListArrayList);
	} /* clearLayoutList() */

	/**
	 * @param name
	 * @param id
	 */
	public void addImportedLayout(String name, int id) {
		// Assumes "LAYOUT_LIST" is present, as reStartLayout or clearLayoutList leave it. The id
		// is stored as a String like the other entries, then the list is rebuilt sorted and
		// re-highlighted.
		ArrayList layoutListArrayList = (ArrayList) layoutListHm.get("LAYOUT_LIST");
		HashMap tempHm = new HashMap();
		tempHm.put("NAME", name);
		tempHm.put("PROCESS_FLOW_ID", "" + id);

		layoutListArrayList.add(tempHm);
		buildLayoutList(true);
		hiliteLayoutListItem();
	} /* addImportedLayout() */

	/**
	 * @param kind
	 */
	public static void setCursor(int kind) {
		// Applies the cursor to every Frame that JFrame.getFrames() returns, not only the main
		// window, so a wait cursor also covers other open windows.
		int awtCur = Cursor.DEFAULT_CURSOR;

		switch (kind) {
		case CURSOR_ARROW:
			awtCur = Cursor.DEFAULT_CURSOR;
			break;

		case CURSOR_WAIT:
			awtCur = Cursor.WAIT_CURSOR;
			break;
		}

		JFrame f = getFrame();
		Frame[] f1 = JFrame.getFrames();
        for(int i=0; i<f1.length; i++)
			f1[i].setCursor(Cursor.getPredefinedCursor(awtCur));
	} /* setCursor() */

	/**
	 * @return whether a layout is ready
	 */
	public boolean checkThatLayoutIsReady() {
		// When no layout is ready, this runs the New layout flow; the result is whatever flag that
		// flow leaves. It stays false if a form is open, because layoutControl returns at once in
		// that case.
		if (!getIsLayoutReady()) {
			layoutControl(CONTROL_NEW);
		}

		return getIsLayoutReady();
	} /* checkThatLayoutIsReady() */

	/**
	 * @param isLayoutReady
	 */
	public void setIsLayoutReady(boolean isLayoutReady) {
		this.isLayoutReady = isLayoutReady;
	}

	/**
	 * @return Returns the isLayoutReady.
	 */
	public boolean getIsLayoutReady() {
		return isLayoutReady;
	}

	/**
	 * @param isEnableAll
	 */
	public void setEnableAll(boolean isEnableAll) {
		this.isEnableAll = isEnableAll;
	}

	/**
	 * @param isLayoutDirty The isLayoutDirty to set.
	 */
	public void setIsLayoutDirty(boolean isLayoutDirty) {
		this.isLayoutDirty = isLayoutDirty;
	}
	/**
	 * @return Returns the isLayoutDirty.
	 */
	public boolean getIsLayoutDirty() {
		return isLayoutDirty;
	}
	/**
	 * @return the id of the current layout
	 */
	public static String getLayoutId() {
		// A set id of "-1" is the value the menu actions treat as no process flow selected.
		return dwgSet.getSetId();
	} /* getLayoutId() */

	/**
	 * @return Returns the dwgSet.
	 */
	public static DwgSet getDwgSet() {
		return dwgSet;
	}

	public static void getObjectNamesAndIds(Vector foundNames, Vector foundIds) {
		dwgSet.getObjectNamesAndIds(foundNames, foundIds);
	} /* getObjectNamesAndIds() */

	/**
	 * @param foundNames
	 * @param foundIds
	 * @param foundTypes
	 */
	public static void getObjectNamesAndIdsAndTypes(Vector foundNames, Vector foundIds, Vector foundTypes) {
		dwgSet.getObjectNamesAndIdsAndTypes(foundNames, foundIds, foundTypes);
	} /* getObjectNamesAndIdsAndTypes() */

	/**
	 * @param doSort
	 */
	public void buildLayoutList(boolean doSort) {
		// Does nothing when the list is missing or empty; otherwise it copies the names and ids
		// into two parallel vectors, where index i of each comes from the same entry.
		ArrayList layoutListArrayList = (ArrayList) layoutListHm.get("LAYOUT_LIST");
		if (layoutListArrayList == null || layoutListArrayList.size() == 0)
			return;

		Vector layoutNamesVec = new Vector();
		Vector layoutIdsVec = new Vector();

		for (int i = 0; i < layoutListArrayList.size(); i++) {
			HashMap tempHm = (HashMap) layoutListArrayList.get(i);
			layoutNamesVec.addElement((String) tempHm.get("NAME"));
			layoutIdsVec.addElement((String) tempHm.get("PROCESS_FLOW_ID"));
		} // for
		toolPalette.constructLayoutList(doSort, layoutNamesVec, layoutIdsVec);
		toolPalette.revalidateAndPaint();
	} /* buildLayoutList() */

	/**
	 * @param layoutOpCode
	 * @param name
	 */
	public void pickNewLayout(int layoutOpCode, String name) {
		// Retrieval is skipped while a form is open, but the list rebuild, highlighting, tool
		// reset and scroll to the upper left still run.
		if (!isAnyFormOpen()) {
			NewSaveGetLayout.doGetLayout(layoutOpCode, name, dwgSet, frame, this);
		}

		buildLayoutList(true);
		hiliteLayoutListItem(true);
		setCanvasTool(TOOL_ARROW);
		dwgSet.setScrollerToUpperLeft();
	} /* pickNewLayout() */

	public void hiliteLayoutListItem() {
		hiliteLayoutListItem(false);
	} /* hiliteLayoutListItem() */

	/**
	 * @param isNewLayout
	 */
	public void hiliteLayoutListItem(boolean isNewLayout) {
		// Collects the names of objects currently being edited and passes them, with the set name,
		// to the palette for highlighting.
		Vector objectsEditing = new Vector();
		dwgSet.getObjectNamesEditing(objectsEditing);
		getToolPalette().hiliteLayoutListItem(dwgSet.getSetName(), objectsEditing, isNewLayout);
	} /* hiliteLayoutListItem() */

	private JMenuBar constructMenuBar() {
		// Make the menubar

		JMenuBar menuBar = new JMenuBar();
		menuBar.setBackground(Constant.menuBarBgColor);

		//---------File
		JMenu fileMenu = new JMenu("ProcessFlow");
		fileMenu.setBackground(Constant.menuBarBgColor);
		fileMenu.setMnemonic(KeyEvent.VK_P);
		menuBar.add(fileMenu);
		JMenuItem menuItem = fileMenu.add(new JMenuItem("New..."));
		menuItem.setBackground(Constant.menuBarBgColor);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				layoutControl(CONTROL_NEW);
			}
		});

		menuItem = fileMenu.add(new JMenuItem("Print..."));
		menuItem.setBackground(Constant.menuBarBgColor);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				printLayout();
			}
		});

		menuItem = fileMenu.add(new JMenuItem("Submit"));
		menuItem.setBackground(Constant.menuBarBgColor);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				layoutControl(CONTROL_SUBMIT);
			}
		});

		menuItem = fileMenu.add(new JMenuItem("Login As New User..."));
		menuItem.setBackground(Constant.menuBarBgColor);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loginAsNewUser();
			}
		});
		fileMenu.addSeparator();
		menuItem = fileMenu.add(new JMenuItem("Exit"));
		menuItem.setBackground(Constant.menuBarBgColor);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cleanUpAndExitApplication();
			}
		});

		// Build the Window menu (not added to the menu bar)

		JFrame f = getFrame();
		Frame[] f1 = JFrame.getFrames();
		JMenu windowMenu = new JMenu("Windows");

		for (int i = 0; i < f1.length; i++) {
			String wt = f1[i].getTitle();
			JMenuItem mw = new JMenuItem(wt);
			windowMenu.add(mw);
			mw.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					bringWindowForward(((JMenuItem) e.getSource()).getText());
				}
			});
		} // for
		
		
		//-----------------------Search
		JMenu processToolsMenu = new JMenu("Search");
		processToolsMenu.setBackground(Constant.menuBarBgColor);
		menuBar.add(processToolsMenu);
		
		
		JMenuItem recompItem = processToolsMenu.add(new JMenuItem("Search Objects"));
		recompItem.setBackground(Constant.menuBarBgColor);
		recompItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The same guard appears in several actions: a set id of "-1" shows an error and
				// stops the action.
				if (dwgSet.getSetId().equals("-1")) {
					JOptionPane.showMessageDialog(getFrame(), "Please select one process flow first.", "Error",
					        JOptionPane.ERROR_MESSAGE);
					return;
				}
				searchProcessFlow();
			}
		});
		
		menuItem = processToolsMenu.add(new JMenuItem("Active Users"));
		menuItem.setBackground(Constant.menuBarBgColor);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewLoggedUsers();
			}
		});

		//-----------------------User Roles 
		JMenu toolsMenu = new JMenu("User Roles");
		toolsMenu.setBackground(Constant.menuBarBgColor);
		menuBar.add(toolsMenu);
		
		menuItem = toolsMenu.add(new JMenuItem("Define User Roles"));
		menuItem.setBackground(Constant.menuBarBgColor);
		// Enabled only for admin users at build time; setEnableDefineUserRoleMenu can change it
		// later.
		menuItem.setEnabled(WorkFlow.isAdminUser());
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				defineUserRoles();
			}
		});
		
		menuItem = toolsMenu.add(new JMenuItem("Assign User Roles"));
		menuItem.setBackground(Constant.menuBarBgColor); 
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (dwgSet.getSetId().equals("-1")) {
					JOptionPane.showMessageDialog(getFrame(), "Please select one process flow first.", "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				assignUserRoles();
			}
		});

		//-----------------------View 
		JMenu viewMenu = new JMenu("View");
		viewMenu.setBackground(Constant.menuBarBgColor);
		menuBar.add(viewMenu);
		
		menuItem = viewMenu.add(new JMenuItem("Zoom In"));
		menuItem.setBackground(Constant.menuBarBgColor);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (dwgSet.getSetId().equals("-1")) {
					JOptionPane.showMessageDialog(getFrame(), "Please select one process flow first.", "Error", JOptionPane.ERROR_MESSAGE);					
					return;
				}
				doZoomIn();
			}
		});
		
		menuItem = viewMenu.add(new JMenuItem("Zoom Out"));
		menuItem.setBackground(Constant.menuBarBgColor);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (dwgSet.getSetId().equals("-1")) {
					JOptionPane.showMessageDialog(getFrame(), "Please select one process flow first.", "Error", JOptionPane.ERROR_MESSAGE);	
					return;
				}
				doZoomOut();
			}
		});
		
		menuItem = viewMenu.add(new JMenuItem("Zoom 100%"));
		menuItem.setBackground(Constant.menuBarBgColor);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (dwgSet.getSetId().equals("-1")) {
					JOptionPane.showMessageDialog(getFrame(), "Please select one process flow first.", "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				doZoomNormal();
			}
		});
		menuItem = viewMenu.add(new JMenuItem("Show Path"));
		menuItem.setBackground(Constant.menuBarBgColor);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (dwgSet.getSetId().equals("-1")) {
					JOptionPane.showMessageDialog(getFrame(), "Please select one process flow first.", "Error", JOptionPane.ERROR_MESSAGE);	
					return;
				}
				doTracePath(dwgSet.getSetId());
			}
		});
		//----------------------Help
		
		JMenu helpMenu = new JMenu("Help");
		helpMenu.setBackground(Constant.menuBarBgColor);
		menuBar.add(helpMenu);
		
		menuItem = helpMenu.add(new JMenuItem("ProcessFlow Designer User Guide..."));
		menuItem.setBackground(Constant.menuBarBgColor);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help application path and the document path both come from WorkFlow
				// properties; see launchApplication.
				launchApplication(APP_HELP, WorkFlow.getProperty("PROCESSFLOW_HELP_DOC_PATH"));
			}
		});
		
		menuItem = helpMenu.add(new JMenuItem("About ProcessFlow Designer..."));
		menuItem.setBackground(Constant.menuBarBgColor);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new About(getFrame(), true, workFlow.getImagePath());
			}
		});

		
		
		return menuBar;
	} // constructMenuBar

	public void defineUserRoles() {
		new Userroledefine();
	} /* defineUserRoles() */

	public void assignUserRoles() {
		new Userroleassign(dwgSet.getUserRoleAssignProperties(), dwgSet.getUserRoleDefaultProperties(), this);
	} /* assignUserRoles() */
	
	/**
	 * show the logged in users
	 */
	public void viewLoggedUsers() {		
		new ViewLoggedUsers();
	} /* viewLoggedUsers() */
	
	/**
	 * pass the dwgSet to SearchInitiation
	 */
	public void searchProcessFlow() {		
		new SearchInitiation(dwgSet);
	} /* searchProcessFlow() */

	/**
	 * draw trace path in maincanvas
	 * @param dwgSetId
	 */
	public void doTracePath(String dwgSetId) {
		new TraceObjectPath(dwgSet,dwgSetId);
	} /* doTracePath() */
	
	/**
	 * zoom in
	 */
	public void doZoomIn() {
		// Steps the scale up by 0.1, refusing if either axis would pass 5.0 (500%). The scale
		// itself is not set here; the combo box is given "<percent>%" taken from the X scale only,
		// for example 1.0 gives (int)(1.1*100) = 110, so "110%". On a non-editable JComboBox, a
		// string that is not one of its items leaves the selection unchanged.
		try {
			double zoomX = dwgSet.getScaleX();
			double zoomY = dwgSet.getScaleY();
			if ((zoomX + 0.1 > 5.0) || (zoomY + 0.1 > 5.0)) {
				JOptionPane.showMessageDialog(getFrame(), "Zoom: Maximum is 500%!", "Information",
				JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			int valX = (int) ((zoomX + 0.1) * 100);
			int valY = (int) ((zoomY + 0.1) * 100);	
			toolPalette.getZoomComboBox().setSelectedItem(valX + "%");			
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
	} // doZoomIn

	/**
	 * zoom out
	 */
	public void doZoomOut() {
		// Mirrors doZoomIn with a floor of 0.4 (40%): a scale of 1.0 becomes (int)(0.9*100) = 90,
		// so "90%" is selected.
		try {
			double zoomX = dwgSet.getScaleX();
			double zoomY = dwgSet.getScaleY();
			if ((zoomX - 0.1 < 0.4) || (zoomY - 0.1 < 0.4)) {
				JOptionPane.showMessageDialog(getFrame(), "Zoom: Minimum is 40%!", "Information",
				JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			int valX = (int) ((zoomX - 0.1) * 100);
			int valY = (int) ((zoomY - 0.1) * 100);
			toolPalette.getZoomComboBox().setSelectedItem(valX + "%");
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
	} // doZoomOut

	/**
	 * zoom normal
	 */
	public void doZoomNormal() {
		try {
			// Selects "100%" in the combo box, the same way doZoomIn and doZoomOut change the
			// zoom.
			toolPalette.getZoomComboBox().setSelectedItem("100%");
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
	} // doZoomNormal
	
	/**
	 * @param dwgSet
	 * @param zoomX
	 * @param zoomY
	 */
	public static void doZoom(DwgSet dwgSet, double zoomX, double zoomY) {
		// Sets both scales, then sets the preferred size to the zoomed size and revalidates, so
		// the enclosing scroll pane updates its scroll bars for the new extent.
		try {
			dwgSet.setScaleX(zoomX);
			dwgSet.setScaleY(zoomY);
			dwgSet.setPreferredSize(dwgSet.getZoomedSize());
			dwgSet.revalidate();
			dwgSet.repaint();
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
	} // doZoom
	
	/**
	 * @return Returns the mainScrollPane.
	 */
	static JScrollPane getMainScrollPane() {
		return mainScrollPane;
	}
	/**
	 * 
	 * @param p1
	 * @return the point shifted by the scroll position
	 */
	public static Point getPopupMenuPoint(Point p1){
		// Shifts a point back by the scroll offsets. For example, a click at (300,200) with scroll
		// values (100,50) gives (200,150), the point where the popup is shown over mainAndTools.
		int px = p1.x;
		int py = p1.y;
		int sx = getMainScrollPane().getHorizontalScrollBar().getValue();
		int sy = getMainScrollPane().getVerticalScrollBar().getValue();
		return new Point(px-sx,py-sy);
	} /* getPopupMenuPoint */
	
	
	/**
	 * @param p1
	 * @return the point in drawing coordinates
	 */
	public static Point getTransformedPoint(Point p1){
		// Maps the point through the inverse of the drawing's transform, then subtracts the scroll
		// offsets divided by the scale. For a transform that scales by 2, (400,300) becomes
		// (200,150), and scroll values (100,60) become (50,30), giving (150,120). If anything
		// throws, for example a non-invertible transform, the error is logged and (0,0) is
		// returned.
		Point p3 = new Point();
		
		try{
			int px = p1.x;
			int py = p1.y;
			Point p2 = new Point(px,py);
			Point p4 = new Point();
			// inverse transformation
			getDwgSet().getAffineTransform().createInverse().transform(p2, p4);
			
			int sx = getMainScrollPane().getHorizontalScrollBar().getValue();
			int sy = getMainScrollPane().getVerticalScrollBar().getValue();
			int sx1 = (int) (sx/getDwgSet().getScaleX());
			int sy1 = (int) (sy/getDwgSet().getScaleY());
			p3 = new Point(p4.x-sx1,p4.y-sy1);
	
		} catch (Exception e){
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
		return p3;
	}

	public void bringWindowForward(String titleOfFrameToFront) {
	} /* bringWindowForward() */

	public void printLayout() {
		// Printing is skipped silently when no process flow is selected.
		if (dwgSet.getSetId().equals("-1")) {
			return;
		}

		PrintUtilities.printComponent(dwgSet);
	} /* printLayout() */

	/**
	 * @param name
	 * @param id
	 */
	public void importLayout(String name, int id) {
		// Adding the imported layout is skipped while a form is open, but the tool still returns
		// to the arrow.
		if (!isAnyFormOpen()) {
			addImportedLayout(name, id);
		}

		setCanvasTool(TOOL_ARROW); // Just in case it was something else
	} /* importLayout() */

	public void loginAsNewUser() {
		// Because of short-circuit evaluation the open-form check runs first, so the
		// closing-layout dialog is not shown while a form is open.
		if (!isAnyFormOpen() && NewSaveGetLayout.doClosingLayout(dwgSet, frame, this)) { // Ok to continue
			workFlow.doLogin(getFrame(), true);
		}

		setCanvasTool(TOOL_ARROW); // Just in case it was something else
	} /* loginAsNewUser() */

	public void clearPreviousLayout() {
		// Order: clear the drawing, reset the list to its placeholder, then rebuild it unsorted.
		clearLayout();
		clearLayoutList();
		buildLayoutList(false);
	} /* clearPreviousLayout() */

	/**
	 * @param layoutOpCode
	 */
	public void layoutControl(int layoutOpCode) {
		// While a form is open, nothing happens, not even the tool reset at the end; isAnyFormOpen
		// has already warned the user.
		if (isAnyFormOpen()) {
			return;
		}

		// isEnableAll is held false for the duration of the operation and set true afterwards.
		setEnableAll(false);

		NewSaveGetLayout layout = new NewSaveGetLayout();
		switch (layoutOpCode) {
		case CONTROL_NEW:
			NewSaveGetLayout.doNewLayout(dwgSet, frame, this);
			break;

		case CONTROL_SUBMIT:
			// The save runs only when a process flow is selected, but the loop check always runs.
			if (!dwgSet.getSetId().equals("-1")) {
				NewSaveGetLayout.doSaveLayout(dwgSet, frame, this);
			}
			WorkFlowDBManager wfdbm = new WorkFlowDBManager(dwgSet);
			wfdbm.doLoopCheck(getFrame());
			break;

		case CONTROL_USER_ROLE_ASSIGN:
			// CONTROL_USER_ROLE_ASSIGN runs the save-as flow. Any other code does no layout
			// operation but still gets the highlighting and tool reset below.
			NewSaveGetLayout.doSaveAsLayout(dwgSet, frame, this);
			break;

		}

		hiliteLayoutListItem();
		setEnableAll(true);
		setCanvasTool(TOOL_ARROW); // Just in case it was something else
	} /* layoutControl() */
	
	/**
	 * @return whether any form is open; warns the user if so
	 */
	public boolean isAnyFormOpen() {
		// Besides returning the result, this shows an error dialog whenever a form is open, so
		// every caller that checks it also warns the user.
		boolean status = false;
		if (dwgSet.isAnyFormOpen()) {
			status = true;
			JOptionPane.showMessageDialog(getFrame(), "Please close forms before proceeding", "",
			        JOptionPane.ERROR_MESSAGE);
		}
		return status;
	} /* isAnyFormOpen() */

	// //////////////////// Tool Sub-Section
	/**
	 * @param tool
	 */
	public void setCanvasTool(int tool) {
		// A tool other than the arrow needs a ready layout, which may start the New layout flow;
		// if the layout is still not ready, the tool is left unchanged.
		boolean okToContinue = true;

		if (tool != TOOL_ARROW) {
			okToContinue = checkThatLayoutIsReady();
		}

		if (okToContinue) {

			// Leaving the wire tool finishes any wire animation in progress. Every accepted change
			// also deselects all objects, even when the same tool is chosen again.
			switch (canvasTool) {
			case TOOL_WIRE:
				dwgSet.finishAnimateWireMovement();
				break;
			}

			dwgSet.deSelectObjectsAll();
			canvasTool = tool;

			toolPalette.hiliteButton(tool);
		}
	} /* setCanvasTool() */

	/**
	 * @param changeType
	 */
	public void notifyChange(int changeType) {

		// Creation also returns the tool to the arrow and marks the layout dirty. Start of edit
		// only re-highlights; stop of edit and deletion rebuild the sorted list, then
		// re-highlight.
		switch (changeType) {
		case NOTIFY_OBJECT_CREATED:
			buildLayoutList(true);
			hiliteLayoutListItem();
			setCanvasTool(TOOL_ARROW);
			setIsLayoutDirty(true);
			break;
	
		case NOTIFY_OBJECT_START_EDIT:
			hiliteLayoutListItem();
			break;

		case NOTIFY_OBJECT_STOP_EDIT:
			buildLayoutList(true);
			hiliteLayoutListItem();
			break;

		case NOTIFY_OBJECTS_DELETED:
			buildLayoutList(true);
			hiliteLayoutListItem();
			break;

		}
	} // notifyChange

	//////////////////// Select,Edit,Create Objects
	/**
	 * @param index
	 * @param id
	 * @param name
	 */
	public void selectObject(int index, int id, String name) {
		// A negative index means the object is looked up by its id instead.
		int idx = index; // Form knows about this one
		if (idx < 0) {
			idx = dwgSet.getObjectIndexFromId(id);
		}

		dwgSet.deSelectObjectsAll();
		dwgSet.selectObject(idx, DwgSet.SELECT_ON); // select only this one
		dwgSet.scrollToObject(idx);
	} /* selectObject() */

	/**
	 * @param idx
	 * @param id
	 * @param name
	 */
	public void editObject(int idx, int id, String name) {
		// Unlike selectObject, existing selections are not cleared first. The wait cursor is shown
		// across the selection, scroll and edit, and is then reset to the arrow.
		if (idx < 0) {
			idx = dwgSet.getObjectIndexFromId(id);
		}

		setCursor(CURSOR_WAIT);

		dwgSet.selectObject(idx, DwgSet.SELECT_ON); // select only this one
		dwgSet.scrollToObject(idx);
		dwgSet.objectChangeControl(idx, DwgSet.CHANGE_EDIT_PROPERTIES); // edit
		notifyChange(NOTIFY_OBJECT_START_EDIT);
		setCursor(CURSOR_ARROW);
	} /* editObject() */

	/**
	 * @param type
	 * @param x
	 * @param y
	 */
	public void createObject(int type, int x, int y) {
		// Passes -1 and true along with the type and position; notifyChange then rebuilds the
		// list, returns to the arrow and marks the layout dirty.
		dwgSet.createObject(type, -1, x, y, true);
		notifyChange(NOTIFY_OBJECT_CREATED);
	} /* createObject() */

	/**
	 * @param fx
	 * @param fy
	 * @param tx
	 * @param ty
	 */
	public void moveSelectedObjects(int fx, int fy, int tx, int ty) {
		// Moves by the difference between the two points; for example, from (10,20) to (35,15)
		// moves by (25,-5).
		dwgSet.moveSelectedObjects(tx - fx, ty - fy);
		setIsLayoutDirty(true);
	} /* moveSelectedObjects() */

	// ///////////////////////////////////////////////////////////
	// //////////// Listener Inner Class Section //////////////
	// ///////////////////////////////////////////////////////////
	//////////////////// Mouse Button Events
	public class CanvasMouseListener implements MouseListener {
		/**
		 * Index of the object under the pointer, -1 for none. mousePressed sets it before
		 * mouseClicked or mouseReleased runs, and those two read it.
		 */
		protected int clickedObject = -1;

		public void resetStartItems() {
			clickedObject = -1;
		} /* resetStartItems() */

		public void mouseClicked(MouseEvent event) {
			// Every handler first converts the event point to drawing coordinates with
			// getTransformedPoint.
			Point p = getTransformedPoint(event.getPoint());
			int mx = p.x;
			int my = p.y;
			boolean shiftDown = event.isShiftDown();
			
			// Arrow: a single click selects, and shift toggles the object in the current
			// selection. A double-click opens the object's edit. Wires also record the click point
			// first.
			switch (canvasTool) {
			case TOOL_ARROW:
				clickedObject = dwgSet.objectAtThisClickPt(mx, my);
				// The drawing needs keyboard focus for the Delete/Backspace key listener to
				// receive keys.
				dwgSet.grabFocus();
				
				if (event.getClickCount() == 1) {
					if (clickedObject == -1) { // Nothing Clicked
						if (!shiftDown)
							dwgSet.deSelectObjectsAll();
					} else { // Clicked on Object
						if (shiftDown){
							dwgSet.selectObject(clickedObject, DwgSet.SELECT_CHANGE); // Add to existing selections
						}else {
							dwgSet.deSelectObjectsAll(); // unselect old
							dwgSet.selectObject(clickedObject, DwgSet.SELECT_ON); // new selection
						}
					} // else
				} else if (event.getClickCount() == 2) {
					if (clickedObject > -1) { // Clicked on Object
						DwgObject dwgObject = dwgSet.getObjectAtIndex(clickedObject);
						if (dwgObject.getType() == TOOL_WIRE) {
							dwgObject.setClickedX(mx);
							dwgObject.setClickedY(my);
						}
						editObject(clickedObject, -1, null);
						setIsLayoutDirty(true);

					}
				}
				;
				break;

			case TOOL_WIRE:
				dwgSet.wireOneTerminal(mx, my);
				break;

			case TOOL_INFOLET:
			case TOOL_RULE_PLAIN:
			case TOOL_RULE_ESCALATE:
			case TOOL_ACTION_EMAIL:
			case TOOL_ACTION_EMAIL_TEMPLATE:
			case TOOL_ACTION_FAX:
			case TOOL_ACTION_STORED_PROC:
			case TOOL_ACTION_SHELL:
			case TOOL_ACTION_PAGE:
			case TOOL_ACTION_METRIC:
				// Creates an object of the tool's own type at the clicked point; notifyChange then
				// switches back to the arrow.
				createObject(canvasTool, mx, my);
				break;
			}
			;
			// In AWT, isMetaDown is true for the right mouse button. For tools other than the
			// arrow, clickedObject still holds the value set by mousePressed, so the popup choice
			// uses that.
			if (event.isMetaDown() ) { // right click
				if (dwgSet.getSetId().equals("-1")) {
					return;
				}
				initializePopupMenu(mx, my, clickedObject);
				
				Point p0 = getPopupMenuPoint(event.getPoint());
				int mx0 = p0.x;
				int my0 = p0.y;
				if (clickedObject == -1)
					unSelectedObjPopup.show(mainAndTools, mx0, my0);
				else
					selectedObjPopup.show(mainAndTools, mx0, my0);
			}
			;
		} /* mouseClicked() */

		public void mousePressed(MouseEvent event) {
			Point p = getTransformedPoint(event.getPoint());
			int mx = p.x;
			int my = p.y;
			// Stored in drawing coordinates as the start point for mouseDragged's animation and
			// mouseReleased's move delta.
			lastPressedX = mx;
			lastPressedY = my;
			boolean shiftDown = event.isShiftDown();
			clickedObject = dwgSet.objectAtThisClickPt(mx, my);
			
			switch (canvasTool) {
			case TOOL_ARROW: 
				break;
			}
		} /* mousePressed() */

		public void mouseReleased(MouseEvent event) {
			Point p = getTransformedPoint(event.getPoint());
			int mx = p.x;
			int my = p.y;

			switch (canvasTool) {
			case TOOL_ARROW:
				// A move is committed only when the press hit an object and mouseDragged started
				// the animation (its first drag event on an object, at a scale of at most 1), which
				// also set the movement limits the move is clamped to.
				if ((clickedObject > -1) && (isObjectsMoving)) {
					if (getDwgSet().getScaleX() <= 1){
						dwgSet.finishAnimateObjectMovement();
						moveSelectedObjects(lastPressedX, lastPressedY, mx, my);
					}
				}
				;
				break;
				
			}

			// Both drag flags are cleared after every release, whatever the tool, so the next drag
			// starts fresh.
			isMouseDragging = false;
			isObjectsMoving = false;
		} /* mouseReleased() */

		public void mouseEntered(MouseEvent event) {
			// Turns tooltips on for the whole application through the shared ToolTipManager.
			ToolTipManager.sharedInstance().setEnabled(true);
		}

		public void mouseExited(MouseEvent event) {
		}

		/**
		 * Rebuilds both menus on every right-click. The final parameters are captured by the item
		 * actions, so each action uses the point and object of the click that opened the menu.
		 */
		void initializePopupMenu(final int mx, final int my, final int clickedObject) {
			selectedObjPopup = new JPopupMenu("Popup Menu1");
			unSelectedObjPopup = new JPopupMenu("Popup Menu2");
			JMenuItem menuItem = null;
			
			// setup Selected Object Popup ------------
			menuItem = selectedObjPopup.add(new JMenuItem("Properties"));
			menuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					editObject(clickedObject, -1, null);
					setIsLayoutDirty(true);
				}
			});
			
			//delete objects
			menuItem = selectedObjPopup.add(new JMenuItem("Delete"));
			menuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Deletion runs only on a Yes answer; like the Delete key, it finishes any
					// wire animation first.
					int choice=JOptionPane.showConfirmDialog(frame,"Do you want to delete this object?","Delete Confirmation",JOptionPane.YES_NO_OPTION);
					if (choice==JOptionPane.YES_OPTION) {
					dwgSet.finishAnimateWireMovement();
					dwgSet.deleteObjects();
					} else return;
				}
			});
			
			if (clickedObject > -1) { // Clicked on Object
				final DwgObject curObj = dwgSet.getObjectAtIndex(clickedObject);
				// add Layout Designer if is Infolet 
				if (curObj.getType() == TOOL_INFOLET){
					menuItem = selectedObjPopup.add(new JMenuItem("Layout Designer"));
					menuItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							HashMap internalPropertiesHm = curObj.getInternalProperties();
							// Requires a METRIC_ID entry in the infolet's internal properties;
							// toString() on a missing entry throws.
							new FormEditor(internalPropertiesHm.get("METRIC_ID").toString(), curObj.getLabel());
						}
					});
				} // if
			}

			// setup UNSelected Object Popup -----------------
			menuItem = unSelectedObjPopup.add(new JMenuItem("Infolet"));
			menuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// These items create objects at the right-clicked drawing point, through the
					// same createObject path as the tools.
					createObject(TOOL_INFOLET, mx, my);
				}
			});

			menuItem = unSelectedObjPopup.add(new JMenuItem("Standard Rule"));
			menuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					createObject(TOOL_RULE_PLAIN, mx, my);
				}
			});
			menuItem = unSelectedObjPopup.add(new JMenuItem("Escalation Rule"));
			menuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					createObject(TOOL_RULE_ESCALATE, mx, my);
				}
			});

			menuItem = unSelectedObjPopup.add(new JMenuItem("Email Action"));
			menuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					createObject(TOOL_ACTION_EMAIL, mx, my);
				}
			});

			menuItem = unSelectedObjPopup.add(new JMenuItem("Template Email Action"));
			menuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					createObject(TOOL_ACTION_EMAIL_TEMPLATE, mx, my);
				}
			});

			menuItem = unSelectedObjPopup.add(new JMenuItem("Run Infolet Action"));
			menuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					createObject(TOOL_ACTION_METRIC, mx, my);
				}
			});
		} /* initializePopupMenu() */

	}

	//////////////////// Mouse Motion ( incl Drag) Events
	public class CanvasMouseMotionListener implements MouseMotionListener {
		/**
		 * Separate from CanvasMouseListener's field. It is recomputed on every drag event from the
		 * pointer's current position, not from the press point.
		 */
		int clickedObject = -1;

		public void mouseDragged(MouseEvent event) {
			Point p = getTransformedPoint(event.getPoint());
			int mx = p.x;
			int my = p.y;
			boolean shiftDown = event.isShiftDown();
			clickedObject = dwgSet.objectAtThisClickPt(mx, my);

			switch (canvasTool) {
			case TOOL_ARROW:
				// Only the first drag event of a gesture decides selection and movement. Without
				// shift, an unselected object under the pointer becomes the only selection.
				// Movement starts only at a scale of at most 1. Dragging on empty space without
				// shift deselects everything.
				if (!isMouseDragging) {
					if (clickedObject > -1) { // Clicked on Object
						if (!shiftDown){
							if (!dwgSet.isObjectSelected(clickedObject)){
								dwgSet.deSelectObjectsAll();
								dwgSet.selectObject(clickedObject, DwgSet.SELECT_ON);
							}
						}
						if (getDwgSet().getScaleX() <= 1){
							dwgSet.startAnimateObjectMovement(clickedObject, lastPressedX, lastPressedY);
							isObjectsMoving = true;
						}
					} else {
						if (!shiftDown)
							dwgSet.deSelectObjectsAll();
					} // else
					isMouseDragging = true;
				}
				;

				// Every later drag event only moves the animation to the current point; the actual
				// move happens in mouseReleased.
				if (isObjectsMoving){
					dwgSet.animateObjectMovement(mx, my);					
				}
				;
				break;
			}
		} /* mouseDragged() */

		public void mouseMoved(MouseEvent event) {
			Point p = getTransformedPoint(event.getPoint());
			int mx = p.x;
			int my = p.y;
			boolean shiftDown = event.isShiftDown();

			// With the wire tool, plain mouse motion updates the wire animation and the terminal
			// highlight under the pointer.
			if (canvasTool == TOOL_WIRE) {
				dwgSet.animateWireMovement(mx, my);
				dwgSet.hiliteWireTerminal(mx, my);
			}
		} /* mouseMoved() */

	} // CanvasMouseMotionListener

	public static ArrayList getInfoletList() {
		DwgObject dwgObj = null;
		ArrayList list = new ArrayList();
		// Collects, in drawing order, the internal-properties map of each object whose type is
		// TOOL_INFOLET.
		for (int i = 0; i < dwgSet.getSetSize(); i++) {
			dwgObj = dwgSet.getObjectAtIndex(i);
			if (dwgObj.getType() == TOOL_INFOLET) {
				list.add(dwgObj.getInternalProperties());
			}
		} // for
		
		return list;
	} /* getInfoletList() */
	
	public static boolean isObjDeleted(int type, String label) {
		boolean isPreviouslyDeleted = false;
		DwgObject dwgObject = null;
		try {
			// Scans the deleted objects for one with the same type and label that is also flagged
			// deleted. Any exception is logged at debug level, and the result found so far is
			// returned.
			for (int i = 0; i < dwgSet.getSetSizeDeleted(); i++) {
				dwgObject = dwgSet.getObjectAtIndexDeleted(i);
				if (dwgObject.getType() == type && (dwgObject.getLabel()).equals(label) && dwgObject.getIsDeleted()) {
					isPreviouslyDeleted = true;
					break;
				}				
			}
		} catch (Exception e) {
			Logger.debug(CLASS_ID, "error: " + e, e);
		}
		return isPreviouslyDeleted;
	} /* isObjDeleted() */
	
	public int getNextObjectId() {
		return lastObjectId++;
	} /* getNextObjectId() */

	/**
	 * @param appId
	 * @param docPath
	 */
	public static void launchApplication(int appId, String docPath) {
		String appPath = "";
		// An unknown appId leaves the application path empty, and that empty path is still passed
		// on.
		switch (appId) {
		case APP_HELP:
			appPath = WorkFlow.getProperty("PROCESSFLOW_HELP_APP_PATH");
			break;
		}
		new ExecThread(appPath, docPath).start();
	} /* launchApplication() */

	/**
	 * main method to make the ProcessFlow; the arguments are ignored
	 */
	public static void main(String[] args) {
		// The command-line arguments are not passed on; WorkFlow gets a single empty string, and
		// the constructor shows the window.
		String[] wfArgs = {""};
		WorkFlow wfow = new WorkFlow(wfArgs);	
		// Create WorkFlow instance
		MainCanvas pfd = new MainCanvas(wfow);
	} // main

	/**
	 * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
	 */
	public void componentHidden(ComponentEvent event) {

	} /* componentHidden() */

	/**
	 * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
	 */
	public void componentMoved(ComponentEvent arg0) {

	}

	/**
	 * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
	 */
	public void componentResized(ComponentEvent event) {
		// Detaches itself while sizes are recomputed from the new frame size and re-attaches
		// afterwards, then revalidates and repaints the scroll pane so the new preferred size
		// takes effect.
		frame.removeComponentListener(this);
		setPanelSizes();
		mainScrollPane.revalidate();
		mainScrollPane.repaint();
		frame.addComponentListener(this);
	}

	/**
	 * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
	 */
	public void componentShown(ComponentEvent arg0) {

	}

	/*********************************************************************************
	 * class ResizeRect
	 * a filled rectangle in the window background color
	 *********************************************************************************/

	public static class ResizeRect extends JComponent {
		/**
		 * Paints a wd x ht rectangle at its origin in the main window background color; it starts
		 * as 2 wide and 0 high.
		 */
		final private MainCanvas canvas;
		int wd = 0;
		int ht = 0;

		public ResizeRect(MainCanvas canvas) {
			super();
			this.canvas = canvas;

			wd = 2;
			ht = 0;
		} // ResizeRect
		
		/**
		 * Stores the painted size, then revalidates and repaints so the new rectangle is shown.
		 */
		public void setSize(int w, int h) {
			wd = w;
			ht = h;
			revalidate();
			repaint();
		} // setSize

		public void paint(Graphics g) {
			int x = 0;
			int y = 0;
			// Works on a copy made by g.create(), disposed after painting, so the caller's
			// Graphics keeps its color and hints.
			Graphics2D graphics = createGraphics2D(wd, ht, g.create());
			Color previousColor = graphics.getColor();

			graphics.setColor(Constant.mainWindowBgColor);
			graphics.fillRect(x, y, wd, ht);

			graphics.setColor(previousColor);
			graphics.dispose();
			super.paint(g);
		} // paint

		/**
		 * Clears the given area to the main window background color and turns on antialiasing with
		 * speed-oriented rendering before returning the same Graphics as a Graphics2D.
		 */
		public Graphics2D createGraphics2D(int width, int height, Graphics graphics) {
			Object AA = RenderingHints.VALUE_ANTIALIAS_ON;
			Object RQ = RenderingHints.VALUE_RENDER_SPEED;
			Paint feather = null;
			Composite alphaComp = null;

			Graphics2D g2 = (Graphics2D) graphics;
			g2.setBackground(Constant.mainWindowBgColor);
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, AA);
			g2.setRenderingHint(RenderingHints.KEY_RENDERING, RQ);
			g2.clearRect(0, 0, width, height);
			if (feather != null) {
				g2.setComposite(AlphaComposite.SrcOver);
				g2.setPaint(feather);
				g2.fillRect(0, 0, width, height);
			}
			if (alphaComp != null) {
				g2.setComposite(alphaComp);
			}
			return g2;
		} // createGraphics2D
	} // ResizeRect

	static void setEnableDefineUserRoleMenu(boolean b) {
		
		// Finds the item by its menu and item labels, so renaming "User Roles" or "Define User
		// Roles" in constructMenuBar would make this change nothing.
		JMenuBar mb = frame.getJMenuBar();
		JMenuItem mi = null;
		for (int i = 0; i < mb.getMenuCount(); i++) {
			JMenu alt = mb.getMenu(i);
			if (alt.getLabel().equals("User Roles")) {
				JMenuItem defineUserRole = null;
				for (int j = 0; j < alt.getItemCount(); j++) {
					defineUserRole = alt.getItem(j);
					if (defineUserRole.getLabel().equals("Define User Roles")) {
						defineUserRole.setEnabled(b);
					}
				}
			}
		} // for
	} /* setEnableDefineUserRoleMenu() */

	static void setEnabledAssignUserRoleMenu(MainCanvas canvas, DwgSet dwgSet, boolean b) {
		
		// The toolbar button is reached through the canvas if one is given, otherwise through the
		// drawing set's canvas. When both are null, only the menu item is changed, and it is found
		// by label as in setEnableDefineUserRoleMenu.
		if(canvas != null){
		canvas.getToolPalette().getUserRoleAssignButton().setEnabled(b);
		}
		else if(dwgSet != null){
		dwgSet.getMainCanvas().getToolPalette().getUserRoleAssignButton().setEnabled(b);
		}
		JMenuBar mb = frame.getJMenuBar();
		JMenuItem mi = null;
		for (int i = 0; i < mb.getMenuCount(); i++) {
			JMenu alt = mb.getMenu(i);
			if (alt.getLabel().equals("User Roles")) {
				JMenuItem userRoleAssign = null;
				for (int j = 0; j < alt.getItemCount(); j++) {
					userRoleAssign = alt.getItem(j);
					if (userRoleAssign.getLabel().equals("Assign User Roles")) {
						userRoleAssign.setEnabled(b);
					}
				}
			}
		} // for
	} /* setEnabledAssignUserRoleMenu() */

} // MainCanvas
