/*
 * Runs a Swing window for laying out a form for one metric: a searchable list of the metric's
 * columns and a strip of block buttons sit beside a FormCellSet grid canvas, and the user picks a
 * column or a block, then clicks a cell to place it. One instance is the listener for the canvas,
 * its placed elements, the list, the search field, the tabs and the buttons, and the handlers
 * share state such as selectedType, mousePoint and the drag fields across press, drag and release.
 * At startup it reads the template name, columns, grid sizes, layout details and lookup tables
 * from the database through FormUtil. The layout can be written back to the database or handed
 * with a chosen file path to FormGenerator, and editedFlag decides whether closing asks to save
 * first.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * What this class uses but doesn't declare comes from WorkFlowDBAccess: the frame fields f and w,
 * getDefaultConnection and returnConnection, isDBDown, the cursor setters, getImagePath,
 * getErrorMessage and getController. Because one object listens to many sources, each handler
 * first checks which source fired.
 */
public class FormEditor extends WorkFlowDBAccess implements ActionListener, MouseListener, ChangeListener, KeyListener, MouseMotionListener
{
    /**
     * Tag passed to Logger.error in each catch block of this class.
     */
    static final String CLASS_ID = "FormEditor";
    
    /**
     * Right-click menu for the canvas; actionPerformed tells its items apart by label text, so a
     * label changed in createPopupMenu must be changed there too.
     */
    JPopupMenu popup;

    protected JScrollPane designerScrollPane = null;

    /**
     * Grid canvas created by getCanvasPanel; initialize attaches listeners to it and
     * loadProcessFlowObjectProperties fills it, so both must run after getCanvasPanel.
     */
    FormCellSet formCellSet;

    //toolbar 
    JButton btnAutoGenerate = new JButton();
    JButton btnSave = new JButton();
    
    //column search
    JButton btnSearch = new NoFocusJButton("");
    JTextField txtSearch = new JTextField(7);
    JLabel lblSearch = new JLabel("Search for Column");

    JTabbedPane tabbedPane;
    JScrollPane scrollPane1;
    JScrollPane scrollPane2;

    //column list
    JTable singleColTable;
    /**
     * Initial empty data for lstColumns; setListData later gives the list a new model, so the
     * loaded column names don't live in this Vector.
     */
    Vector columnLabels;
    JList lstColumns;
    JButton[] toolBoxs;
    Border normalToolBoxBorder;
    /**
     * Index recorded after each click on lstColumns, -1 when nothing is selected; mouseClicked
     * compares against it to spot a second click on the same item, which deselects it.
     */
    int prevColLstSelectedIndex = -1;
    JLabel lblColumns = new JLabel("Available Columns");

    final int TOOL_ICON_HEIGHT = 22;
    final int TOOL_ICON_WIDTH = 20;

    //keeps the selected button type
    String selectedType = "";

    //possible kinds of elements that can be placed on the layout
    static final String TYPE_LABEL = "Label";
    /**
     * TYPE_LABEL and TYPE_FIELD are the two elements placed for one column; TYPE_COLUMN_COMBO is
     * only the selection state set by a list click and is never passed to addElement itself.
     */
    static final String TYPE_FIELD = "Field";
    static final String TYPE_COLUMN_COMBO = "COLUMN_COMBO";
    static final String TYPE_REPORT = "Report";
    static final String TYPE_SUBMIT_CANCEL = "Submit & Cancel";
    static final String TYPE_TEXT = "Text";
    static final String TYPE_H_LINE = "Horizontal Line";
    static final String TYPE_V_LINE = "Vertical Line";
    static final String TYPE_SAVE = "Save";
    static final String TYPE_SAVE_CLOSE = "Save&Close";
    static final String TYPE_SPELL_CHECK = "Spell Check All";

    //positions of the icons in the blocks toolbar 
    static final int POSITION_TEXT = 0;
    /**
     * Indexes into toolBoxs; they must follow the order of blockTypes, entry 0 TYPE_TEXT through
     * entry 6 TYPE_SUBMIT_CANCEL, because icons are set by position while tooltips are set from
     * blockTypes.
     */
    static final int POSITION_REPORT = 1;
    static final int POSITION_H_LINE = 2;
    static final int POSITION_V_LINE = 3;
    static final int POSITION_SAVE = 4;
    static final int POSITION_SAVE_CLOSE = 5;
    static final int POSITION_SUBMIT_CANCEL = 6;
    static final int POSITION_SUBMIT_CANCEL2 = 7;

    //use this type to display label at some edit box cells            
    static final String TYPE_DUMMY_LABEL = "Dummy Label";

    /**
     * Compared case-insensitively with the COLUMN_LAYOUT property; getColumnLayoutProp also
     * returns it when the property is absent or empty, so a column's field goes beside its label
     * unless another layout is configured.
     */
    static final String LAYOUT_HORIZONTAL = "horizontal";

    /**
     * One toolbar button is made per entry, in this order, with the entry as its tooltip; that
     * tooltip later serves as the element type code.
     */
    String[] blockTypes = { TYPE_TEXT, TYPE_REPORT, TYPE_H_LINE, TYPE_V_LINE, TYPE_SAVE, TYPE_SAVE_CLOSE, TYPE_SUBMIT_CANCEL };

    /**
     * Last pressed or moved point, converted to canvas coordinates when the event came from a
     * placed element; the popup actions read it to find the target row, column or element.
     */
    Point mousePoint;
    /**
     * Top-left corner of the element last pressed, in canvas coordinates; mouseReleased uses it
     * both to find the element's original cell and to put the element back when a move is refused.
     */
    Point mouseElementPoint;

    //hash map to keep track of the elements in canvas grid
    HashMap elementsHm = new HashMap();

    // hash map to keep track of properties for the display elements in cells
    HashMap elementsPropertyHm = new HashMap();

    /**
     * Key passed to every FormUtil read and write made by this editor.
     */
    String metricId;
    String metricName;
    /**
     * Full column list of the metric as loaded at startup, one HashMap per column read through its
     * USER_COLUMN_NAME entry; a search never replaces it, and it stays null if loading stops
     * before it is read.
     */
    ArrayList columnEntries;
    /**
     * Lookup tables for METRIC_COLUMN_TYPE and FIELD_TYPE, replaced at load time; they start as
     * empty maps so the Single tab still gets non-null maps if loading fails.
     */
    HashMap metricColumnTypes = new HashMap();
    HashMap fieldTypes = new HashMap();
    /**
     * Default file name offered by the template save dialog, read at load time.
     */
    String templateName;
    /**
     * Electronic signature flag read at load time and handed to FormGenerator.
     */
    boolean isSignatureOn;

    /**
     * Mirrors the Show Grid menu check box, which starts checked to match this value.
     */
    boolean isGridOn = true;
    boolean columnsPaneFlag = true;
    /**
     * Set by mouseDragged on a placed element and reset in the finally of mouseReleased, so a
     * press and release without movement never moves anything.
     */
    boolean isStartDrag = false;

    /**
     * Element under the last press; kept from mousePressed to mouseReleased and cleared after each
     * release.
     */
    JComponent dragComponent = null;

    /**
     * True once the layout changes; cleared only by a successful database save, and checked by
     * cleanUpAndExitEditor to decide whether to ask about saving.
     */
    boolean editedFlag = false;

    //template constants
    static final String METRIC_ID = "METRIC_ID";
    static final String ROW_NUMBER = "ROW_NUMBER";
    static final String ROW_HEIGHT = "ROW_HEIGHT";
    static final String COLUMN_NUMBER = "COLUMN_NUMBER";
    static final String COLUMN_WIDTH = "COLUMN_WIDTH";
    static final String INIT_ROW = "INIT_ROW";
    static final String INIT_COLUMN = "INIT_COLUMN";
    static final String ROW_SPAN = "ROW_SPAN";
    static final String COLUMN_SPAN = "COLUMN_SPAN";
    static final String PRESENTATION_TYPE = "PRESENTATION_TYPE";

    static final String PRESENTATION_LABEL = "PRESENTATION_LABEL";
    static final String PROPERTY = "PROPERTY";

    /**
     * Builds the whole window, loads the metric's data and shows it; w is set to the same frame
     * and serves as parent for most dialogs in this class.
     */
    public FormEditor(String metricId, String metricName)
    {
        this.metricId = metricId;
        this.metricName = metricName;
        f = new JFrame();
        w = f;
        f.setIconImage(new ImageIcon(getImagePath() + "logo_32x32.gif").getImage());
        f.getContentPane().add(initialize());
        f.setTitle("ProcessFlow Designer -  Layout Designer - " + metricName);
        // The menu bar is attached after initialize, whose setup already includes the database
        // load.
        JMenuBar menubar = constructMenuBar();
        f.setJMenuBar(menubar);
        f.pack();
        // The fixed size set after pack replaces the packed size.
        f.setSize(950, 705);
        f.setLocation(20, 20);
        f.show();
    }

    /**
     * Order matters here: getColumnsPanel creates lstColumns and tabbedPane and
     * getBlockCanvasPanel creates formCellSet, and the listener setup and the final load both use
     * them.
     */
    JPanel initialize()
    {
        JPanel panel = new JPanel();
        panel.setBackground(Constant.menuBarBgColor);
        panel.setLayout(new BorderLayout());
        panel.add(getToolBarPanel(), BorderLayout.NORTH);
        // Displays Columns Section
        JPanel columnsPane = getColumnsPanel();

        // Displays Blocks and Canvas section
        JPanel canvasSection = getBlockCanvasPanel();

        JSplitPane columnsCanvasPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, columnsPane, canvasSection);

        columnsCanvasPane.setOneTouchExpandable(true);

        // The divider starts at 240, the same width as the minimum size given to each side below.
        columnsCanvasPane.setDividerLocation(240);

        // Provide minimum sizes for the two components in the split pane
        Dimension minimumSize = new Dimension(240, 50);
        columnsPane.setMinimumSize(minimumSize);
        canvasSection.setMinimumSize(minimumSize);
        panel.add(columnsCanvasPane, BorderLayout.CENTER);
        // The popup has to exist before any press reaches maybeShowPopup.
        createPopupMenu();

        //add listeners to components  
        formCellSet.addMouseListener(this);
        formCellSet.addMouseMotionListener(this);

        // -- actionListeners 
        btnAutoGenerate.addActionListener(this);
        btnSave.addActionListener(this);
        btnSearch.addActionListener(this);
        txtSearch.addKeyListener(this);
        // Clicks on the column list are handled in mouseClicked; mousePressed and mouseReleased
        // return at once for this source.
        lstColumns.addMouseListener(this);

        // Switching tabs goes to stateChanged, which fills the Single table.
        tabbedPane.addChangeListener(this);

        // -- Clean up and exit the editor when its window is closed.
        f.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                cleanUpAndExitEditor();
            }
        });
        //loads all process flow object properties.  
        loadProcessFlowObjectProperties();
        return panel;
    }

    /**
     * Stacks the block toolbar above the scrolling canvas.
     */
    JPanel getBlockCanvasPanel()
    {
        JPanel blockCanvasPane = new JPanel();
        blockCanvasPane.setLayout(new BorderLayout());
        // displays tool box with iconic buttons for blocks
        blockCanvasPane.add(getBlocksPanel(), BorderLayout.NORTH);
        blockCanvasPane.add(getCanvasPanel(), BorderLayout.CENTER);
        return blockCanvasPane;
    }

    JScrollPane getCanvasPanel()
    {
        JScrollPane desScr = new JScrollPane();
        //create formCellSet
        Vector rowHeights = new Vector();
        Vector colWidths = new Vector();
        ArrayList layoutDetails = new ArrayList();
        // The canvas starts with empty row and column size vectors and no details;
        // loadProcessFlowObjectProperties replaces them from the database when stored values
        // exist.
        formCellSet = new FormCellSet(this, rowHeights, colWidths, layoutDetails);
        desScr.setBorder(new LineBorder(Color.gray, 5));
        desScr.setAlignmentX(0.0F);
        desScr.getViewport().add(formCellSet);
        return desScr;
    }

    /**
     * displays the generate and save buttons 
    */
    JPanel getToolBarPanel()
    {
        // Toolbar with the Generate Template and Save Layout buttons; their clicks reach
        // actionPerformed through the listeners added in initialize.
        JPanel toolbarArea2 = new JPanel();
        toolbarArea2.setBackground(Constant.menuBarBgColor);
        String imagePath = getImagePath();
        ImageIcon genImage = new ImageIcon(imagePath + "form_generate_html.gif");
        ImageIcon saveImage = new ImageIcon(imagePath + "form_save_layout.gif");
        btnAutoGenerate.setIcon(genImage);
        btnAutoGenerate.setMargin(new Insets(0, 0, 0, 0));
        btnSave.setIcon(saveImage);
        btnSave.setMargin(new Insets(0, 0, 0, 0));
        btnAutoGenerate.setToolTipText("Generate Template");
        btnSave.setToolTipText("Save Layout");
        FlowLayout flowLayout = new FlowLayout();
        toolbarArea2.setLayout(flowLayout);
        flowLayout.setAlignment(FlowLayout.LEFT);
        toolbarArea2.add(btnAutoGenerate);
        toolbarArea2.add(btnSave);
        toolbarArea2.setBorder(new LineBorder(Color.black, 1));
        return toolbarArea2;
    }

    JPanel getColumnsPanel()
    {
        // Three rows in one column: the search panel, the column tabs, and an empty label whose
        // vertical weight takes the spare height so the first two stay at the top.
        JPanel pnlTabbedPane = new JPanel();
        pnlTabbedPane.setBackground(Constant.layoutListBgColor);
        pnlTabbedPane.setBorder(new BevelBorder(BevelBorder.LOWERED));
        int nRow = 0;
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        pnlTabbedPane.setLayout(gridbag);
        //Add component for txtSearch panel
        c.fill = GridBagConstraints.NONE;
        // The same constraints object is reused for each row, so a setting stays in effect until
        // changed; fill NONE here also applies to the tabs row.
        c.insets = new Insets(15, 15, 0, 15);
        c.gridx = 0;
        c.gridy = nRow;
        c.gridwidth = 1;
        JPanel pnlSearch = getSearchPanel();
        gridbag.setConstraints(pnlSearch, c);
        pnlTabbedPane.add(pnlSearch);
        nRow++;
        //Add components for tabbedPane panel
        c.insets = new Insets(15, 15, 0, 15);
        c.gridx = 0;
        c.gridy = nRow;
        c.gridwidth = 1;
        JPanel tbncolPnl = getColumnsSection();
        gridbag.setConstraints(tbncolPnl, c);
        pnlTabbedPane.add(tbncolPnl);
        nRow++;
        //Add filler 
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 0, 0, 0);
        c.gridx = 0;
        c.gridy = nRow;
        c.gridwidth = 1;
        c.weighty = 0.5;
        JLabel lblEmpty = new JLabel();
        gridbag.setConstraints(lblEmpty, c);
        pnlTabbedPane.add(lblEmpty);
        nRow++;
        return pnlTabbedPane;
    }

    /**Create panel for the txtSearch*/
    JPanel getSearchPanel()
    {
        JPanel pnlTxtSearch = new JPanel();
        pnlTxtSearch.setBackground(Constant.layoutListBgColor);
        String imagePath = getImagePath();
        ImageIcon genImage = new ImageIcon(imagePath + "button_go.gif");
        btnSearch.setIcon(genImage);
        btnSearch.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
        lblSearch.setFont(Constant.labelFont);
        lblSearch.setForeground(Constant.labelColor);
        int nRow = 0;
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        pnlTxtSearch.setLayout(gridbag);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 0, 0, 0);
        c.gridx = 0;
        c.gridy = nRow;
        // The label spans both grid columns so it sits over the text field and the Go button.
        c.gridwidth = 2;
        gridbag.setConstraints(lblSearch, c);
        pnlTxtSearch.add(lblSearch);
        nRow++;
        //Add textfield
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(0, 0, 0, 0);
        // Smaller internal padding for the text field when UtilsWF.needLessPad returns true.
        if (UtilsWF.needLessPad())
        {
            c.ipadx = 20;
            c.ipady = 2;
        }
        else
        {
            c.ipadx = 40;
            c.ipady = 5;
        }
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = nRow;
        c.gridwidth = 1;
        gridbag.setConstraints(txtSearch, c);
        txtSearch.setBackground(Constant.layoutListBgColor);
        pnlTxtSearch.add(txtSearch);
        //Add button
        c.insets = new Insets(0, 15, 0, 0);
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        // Padding is reset so the button doesn't inherit the text field's padding from the shared
        // constraints.
        c.ipadx = 0;
        c.ipady = 0;
        c.gridx = 1;
        c.gridy = nRow;
        gridbag.setConstraints(btnSearch, c);
        pnlTxtSearch.add(btnSearch);
        nRow++;
        return pnlTxtSearch;
    }

    JPanel getColumnsSection()
    {
        JPanel pnlTabbed = new JPanel();
        pnlTabbed.setBackground(Constant.layoutListBgColor);
        lblColumns.setFont(Constant.labelFont);
        lblColumns.setForeground(Constant.labelColor);
        int nRow = 0;
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        pnlTabbed.setLayout(gridbag);
        //Add label
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(0, 0, 0, 0);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = nRow;
        gridbag.setConstraints(lblColumns, c);
        pnlTabbed.add(lblColumns);
        nRow++;
        columnLabels = new Vector();
        lstColumns = new JList(columnLabels);
        lstColumns.setFont(Constant.labelFont);
        lstColumns.setForeground(Constant.labelColor);
        lstColumns.setBackground(Constant.layoutListBgColor);
        // JTABLE - single column
        singleColTable = new JTable(8, 2);
        singleColTable.setFont(Constant.labelFont);
        singleColTable.setForeground(Constant.labelColor);
        singleColTable.setBackground(Constant.layoutListBgColor);
        singleColTable.setRowHeight(20);
        singleColTable.getColumnModel().getColumn(0).setPreferredWidth(160);
        singleColTable.getColumnModel().getColumn(1).setPreferredWidth(200);

        // Tab index 0 is All and index 1 is Single; processSearch and stateChanged depend on these
        // indexes.
        tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
        tabbedPane.setBackground(Constant.layoutListBgColor);
        scrollPane1 = new JScrollPane(lstColumns);
        scrollPane1.setBackground(Constant.layoutListBgColor);
        scrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        tabbedPane.addTab("All", scrollPane1);
        scrollPane2 = new JScrollPane(singleColTable);
        scrollPane2.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane2.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        tabbedPane.addTab("Single", scrollPane2);
        Dimension dms = new Dimension(180, 380);
        tabbedPane.setPreferredSize(dms);
        c.insets = new Insets(0, 0, 0, 0);
        c.gridx = 0;
        c.gridy = nRow;
        gridbag.setConstraints(tabbedPane, c);
        pnlTabbed.add(tabbedPane);
        return pnlTabbed;
    }

    /**
     * displays block icons 
    */
    JPanel getBlocksPanel()
    {
        JPanel toolbarArea = new JPanel();
        toolbarArea.setBackground(Constant.toolBarBgColor);
        // The array has one slot per entry of blockTypes, seven in all, and the loop gives every
        // index 0 to 6 a button.
        toolBoxs = new JButton[blockTypes.length];
        for (int i = 0; i < blockTypes.length; i++)
        {
            toolBoxs[i] = new JButton();
            // The tooltip doubles as the type code; three of them get "Button" names below, which
            // highlightIcon and actionPerformed map back to the type constants.
            toolBoxs[i].setToolTipText(blockTypes[i]);
            if (i == POSITION_SAVE)
            {
                toolBoxs[i].setToolTipText("Save Button");
            }
            else if (i == POSITION_SAVE_CLOSE)
            {
                toolBoxs[i].setToolTipText("Save&Close Button");
            }
            else if (i == POSITION_SAVE)
            {
                toolBoxs[i].setToolTipText("Spell Check All Button");
            }
            else if (i == POSITION_SUBMIT_CANCEL || i == POSITION_SUBMIT_CANCEL2)
            {
                toolBoxs[i].setToolTipText("Submit & Cancel Buttons");
            }
        }
        String imagePath = getImagePath();
        ImageIcon textImage = new ImageIcon(imagePath + "form_text.gif");
        ImageIcon reportImage = new ImageIcon(imagePath + "form_report.gif");
        ImageIcon h_line_Image = new ImageIcon(imagePath + "form_h_line.gif");
        ImageIcon v_line_Image = new ImageIcon(imagePath + "form_v_line.gif");
        ImageIcon saveImage = new ImageIcon(imagePath + "form_save_form.gif");
        ImageIcon saveCloseImage = new ImageIcon(imagePath + "form_save_close_form.gif");

        ImageIcon submitCancelImage = new ImageIcon(imagePath + "form_submit_cancel.gif");
        new ImageIcon(imagePath + "form_submit_cancel2.gif"); //dummy
        new ImageIcon(imagePath + "form_spell_check.gif"); //dummy

        // Icons are assigned by position, so each POSITION constant must point at the matching
        // blockTypes entry.
        toolBoxs[POSITION_TEXT].setIcon(textImage);
        toolBoxs[POSITION_TEXT].setMargin(new Insets(0, 0, 0, 0));
        toolBoxs[POSITION_REPORT].setIcon(reportImage);
        toolBoxs[POSITION_REPORT].setMargin(new Insets(0, 0, 0, 0));
        toolBoxs[POSITION_H_LINE].setIcon(h_line_Image);
        toolBoxs[POSITION_H_LINE].setMargin(new Insets(0, 0, 0, 0));
        toolBoxs[POSITION_V_LINE].setIcon(v_line_Image);
        toolBoxs[POSITION_V_LINE].setMargin(new Insets(0, 0, 0, 0));
        toolBoxs[POSITION_SAVE].setIcon(saveImage);
        toolBoxs[POSITION_SAVE].setMargin(new Insets(0, 0, 0, 0));
        toolBoxs[POSITION_SAVE_CLOSE].setIcon(saveCloseImage);
        toolBoxs[POSITION_SAVE_CLOSE].setMargin(new Insets(0, 0, 0, 0));
        toolBoxs[POSITION_SUBMIT_CANCEL].setIcon(submitCancelImage);
        toolBoxs[POSITION_SUBMIT_CANCEL].setMargin(new Insets(0, 0, 0, 0));

        for (int i = 0; i < toolBoxs.length; i++)
        {
            toolBoxs[i].addActionListener(this);
        }
        // Taken from an untouched button before any highlight, so highlightIcon and
        // deHighlightIcons can restore the normal look.
        normalToolBoxBorder = toolBoxs[0].getBorder();
        FlowLayout flowLayout = new FlowLayout();
        flowLayout.setAlignment(FlowLayout.LEFT);
        toolbarArea.setLayout(flowLayout);
        for (int i = 0; i < blockTypes.length; i++)
        {
            toolbarArea.add(toolBoxs[i]);
        }
        return toolbarArea;
    }

    /**
     * constructMenuBar
     */
    private JMenuBar constructMenuBar()
    {
        // Builds the Actions and Options menus; each item has its own listener, so none of them
        // reach actionPerformed.
        JMenuBar menuBar = new JMenuBar();
        menuBar.setBackground(Constant.menuBarBgColor);
        JMenu menu = new JMenu("Actions");
        menu.setBackground(Constant.menuBarBgColor);
        menuBar.add(menu);

        JMenuItem subMenuItem = menu.add(new JMenuItem("Generate Template"));
        subMenuItem.setBackground(Constant.menuBarBgColor);
        // Same work as the Generate Template toolbar button.
        subMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ey)
            {
                processGenerateHTML();
            }
        });

        subMenuItem = menu.add(new JMenuItem("Save"));
        subMenuItem.setBackground(Constant.menuBarBgColor);
        subMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ey)
            {
                processSaveToDB();
            }
        });
        menu.addSeparator();

        subMenuItem = menu.add(new JMenuItem("Exit"));
        subMenuItem.setBackground(Constant.menuBarBgColor);
        subMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ey)
            {
                cleanUpAndExitEditor();
            }
        });

        menu = new JMenu("Options");
        menu.setBackground(Constant.menuBarBgColor);
        menuBar.add(menu);

        final JCheckBoxMenuItem checkMenuItem = new JCheckBoxMenuItem("Show Grid");
        checkMenuItem.setBackground(Constant.menuBarBgColor);
        checkMenuItem.setState(true);
        menu.add(checkMenuItem);
        checkMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ey)
            {
                // The flag follows the check box state, and the canvas is repainted after each
                // toggle.
                if (checkMenuItem.getState())
                    isGridOn = true;
                else
                    isGridOn = false;

                formCellSet.repaint();
            }
        });
        return menuBar;
    }

    /**
     * Each item uses this class as listener; actionPerformed reads the item text and applies it to
     * the cell under mousePoint.
     */
    void createPopupMenu()
    {
        popup = new JPopupMenu();
        JMenuItem menuItem = new JMenuItem("Change Row Height");
        menuItem.addActionListener(this);
        popup.add(menuItem);

        menuItem = new JMenuItem("Change Column Width");
        menuItem.addActionListener(this);
        popup.add(menuItem);
        popup.addSeparator();

        menuItem = new JMenuItem("Insert Row");
        menuItem.addActionListener(this);
        popup.add(menuItem);

        menuItem = new JMenuItem("Insert Column");
        menuItem.addActionListener(this);
        popup.add(menuItem);
        popup.addSeparator();

        menuItem = new JMenuItem("Delete Row");
        menuItem.addActionListener(this);
        popup.add(menuItem);

        menuItem = new JMenuItem("Delete Column");
        menuItem.addActionListener(this);
        popup.add(menuItem);
        popup.addSeparator();

        menuItem = new JMenuItem("Delete Element");
        menuItem.addActionListener(this);
        popup.add(menuItem);

        menuItem = new JMenuItem("Delete Elements in Row");
        menuItem.addActionListener(this);
        popup.add(menuItem);

        menuItem = new JMenuItem("Delete Elements in Column");
        menuItem.addActionListener(this);
        popup.add(menuItem);

        menuItem = new JMenuItem("Delete All Elements");
        menuItem.addActionListener(this);
        popup.add(menuItem);
    }

    /**
     * Maps each button's tooltip back to its type code, as actionPerformed does, and gives a blue
     * line border only to the button whose code equals selectedType; every other button gets the
     * saved normal border.
     */
    void highlightIcon()
    {
        for (int i = 0; i < toolBoxs.length; i++)
        {
            String icon = toolBoxs[i].getToolTipText();
            if (icon.equals("Save Button"))
                icon = "Save";
            else if (icon.equals("Save&Close Button"))
                icon = "Save&Close";
            else if (icon.equals("Submit & Cancel Buttons"))
                icon = "Submit & Cancel";

            if (icon.equals(selectedType))
            {
                toolBoxs[i].setBorder(new LineBorder(Color.blue));
            }
            else
            {
                toolBoxs[i].setBorder(normalToolBoxBorder);
            }

        }
    }

    /**
     * Restores the normal border on every block button.
     */
    void deHighlightIcons()
    {
        for (int i = 0; i < toolBoxs.length; i++)
        {
            toolBoxs[i].setBorder(normalToolBoxBorder);
        }
    }

    /**
     * Clearing the list selection also keeps a stale column name from replacing a block's text in
     * mousePressed.
     */
    void deHighlightCatIcons()
    {
        lstColumns.clearSelection();
    }

    void clearToolSelection()
    {
        // An empty selectedType means no tool is chosen; isElementReadyToBeAdded and mousePressed
        // test for a non-empty value.
        selectedType = "";
    }

    void deHighlightCellsInCanvas()
    {
        formCellSet.markCellorElementHighlight(-1, -1);
    }

    /**
     * True only for a non-null, non-empty selectedType, that is, after a block button or a column
     * has been chosen.
     */
    boolean isElementReadyToBeAdded()
    {
        if (selectedType != null && selectedType.length() > 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Elements registered here report events in their own coordinates, which is why mousePressed
     * and mouseMoved add the element's location to the event point.
     */
    void addMouseListenerToElement(JComponent element)
    {
        element.addMouseListener(this);
        element.addMouseMotionListener(this);
    }

    /**
     * Used by both the window close and the Exit menu item; with unsaved edits the user may save
     * first, and the frame is disposed whether the save succeeds, fails or is declined.
     */
    void cleanUpAndExitEditor()
    {
        if (getEditedFlag() == true)
        {
            int confirmDlg = JOptionPane.showConfirmDialog(f, "Do you want to submit changes to database before exit?", "", JOptionPane.YES_NO_OPTION);
            if (confirmDlg == JOptionPane.YES_OPTION)
            {
                processSaveToDB();
            }
        }
        f.dispose();
    }

    void setEditedFlag(boolean flag)
    {
        editedFlag = flag;
    }

    boolean getEditedFlag()
    {
        return editedFlag;
    }

    /**
     * Reads the layout from the canvas, validates it, warns about columns not yet placed, asks for
     * a target file and passes everything to FormGenerator; it neither saves to the database nor
     * clears editedFlag.
     */
    void processGenerateHTML()
    {
        try
        {
            // The three lists are gathered before validation; a failed validation simply discards
            // them.
            ArrayList formLayoutRows = FormUtil.getFormLayoutRows(formCellSet, metricId);
            ArrayList formLayoutCols = FormUtil.getFormLayoutCols(formCellSet, metricId);
            ArrayList formLayoutDetails = FormUtil.getFormLayoutDetails(formCellSet, metricId, columnEntries);
            // If the layout is not valid, do not continue the writing operation.
            boolean isFormLayoutValid = FormUtil.validateLayout(formCellSet, getPropertyPath(), w);
            if (isFormLayoutValid == false)
                return;
            Vector tempStorage = new Vector();
            // isAllColumnsAdded fills tempStorage with the names of columns not on the canvas.
            boolean isAllColumnsPresent = FormUtil.isAllColumnsAdded(formCellSet, columnEntries, tempStorage);
            if (isAllColumnsPresent == false)
            {
                String columnList = "Column(s) {";
                // Joins the names with ", " and no trailing separator; for missing columns A and B
                // the message starts "Column(s) {A, B} have not been added".
                for (int i = 0; i < tempStorage.size(); i++)
                {
                    if (i < tempStorage.size() - 1)
                    {
                        columnList = columnList + tempStorage.elementAt(i) + ", ";
                    }
                    else
                    {
                        columnList = columnList + tempStorage.elementAt(i);
                    }
                }
                String confirmMessage = columnList + "} have not been added. Do you want to generate template?";
                int confirmDlg = JOptionPane.showConfirmDialog(f, confirmMessage, "Warning", JOptionPane.YES_NO_OPTION);
                // Only an explicit No stops the generation; closing the dialog lets it continue.
                if (confirmDlg == JOptionPane.NO_OPTION)
                {
                    return;
                }
            }
            // get the template file name 
            FileDialog fileDialog = new FileDialog(f, "Select a File", FileDialog.SAVE);
            // The dialog opens in the template directory only when that path exists and is a
            // directory.
            String templatePath = getTemplatePath();
            if (templatePath != null && templatePath.length() > 0)
            {
                File templateRoot = new File(templatePath);
                if (templateRoot.exists() && templateRoot.isDirectory())
                {
                    fileDialog.setDirectory(templatePath);
                }
            }
            if (templateName != null && templateName.length() > 0)
            {
                // Offers the stored template name as the default file.
                fileDialog.setFile(templateName);
            }
            fileDialog.show();
            String path = fileDialog.getDirectory();
            String file = fileDialog.getFile();
            // A cancelled dialog leaves the file null, which ends the method.
            if (path == null || file == null)
                return;
            String pathName = "";
            if (path != null && file != null)
            {
                // Adds File.separator only when the directory doesn't already end in a slash or
                // backslash: "/tmp/out/" and "a.html" give "/tmp/out/a.html", while "/tmp/out"
                // gets the separator inserted between.
                if (path.charAt(path.length() - 1) == '/' || path.charAt(path.length() - 1) == '\\')
                {
                    pathName = path + file;
                }
                else
                {
                    pathName = path + File.separator + file;
                }
            }
            // The template is produced through the FormGenerator constructor; the instance itself
            // is not kept.
            new FormGenerator(pathName, formLayoutRows, formLayoutCols, formLayoutDetails, columnEntries, isSignatureOn);
        }
        catch (Exception ex)
        {
            Logger.error(CLASS_ID, "exception: " + ex, ex);
        }
    }

    // saves the layout
    void processSaveToDB()
    {
        // Sets the wait cursor; the finally below restores the arrow and returns the connection,
        // also on the early return when the database is down.
        setCursorWait();
        ArrayList formLayoutRows = FormUtil.getFormLayoutRows(formCellSet, metricId);
        ArrayList formLayoutCols = FormUtil.getFormLayoutCols(formCellSet, metricId);
        ArrayList formLayoutDetails = FormUtil.getFormLayoutDetails(formCellSet, metricId, columnEntries);
        //debug 
        for (int i = 0; i < formLayoutRows.size(); i++)
        {
        }
        for (int i = 0; i < formLayoutCols.size(); i++)
        {
        }
        for (int i = 0; i < formLayoutDetails.size(); i++)
        {
        }
        Connection con = null;
        boolean isSuccess = false;
        try
        {
            con = getDefaultConnection("FormEditor", false);
            if (isDBDown())
                return;
            // writeLayoutIntoDB reports success as a boolean; a false result or an exception
            // leaves editedFlag set, so the exit prompt still appears.
            isSuccess = FormUtil.writeLayoutIntoDB(con, formLayoutRows, formLayoutCols, formLayoutDetails, metricId, columnEntries);
            // The edited flag is cleared only when the write reports success.
            if (isSuccess)
                setEditedFlag(false);
        }
        catch (Exception ex)
        {
            Logger.error(CLASS_ID, "exception: " + ex, ex);
        }
        finally
        {
            returnConnection(con);
            setCursorArrow();
        }
        if (isSuccess == false)
            return;
    }

    /**
     * Runs on the Go button and on Enter in the search field, filtering the All list by the
     * trimmed search text.
     */
    void processSearch()
    {
        Connection con = null;
        try
        {
            con = getDefaultConnection("FormEditor", false);
            if (isDBDown())
                return;
            //read metric columns from db and display them in the left scroll window for Select.                     
            ArrayList searchEntries = FormUtil.readMetricColumns(con, metricId, txtSearch.getText().trim());
            // The search result only fills the list; columnEntries keeps every column, so
            // generating or saving still sees all of them. An empty search text reads with "", as
            // the initial load does.
            Vector wordList = new Vector();
            for (int i = 0; i < searchEntries.size(); i++)
            {
                HashMap hm = (HashMap) searchEntries.get(i);
                wordList.addElement(hm.get("USER_COLUMN_NAME").toString());
            }
            lstColumns.setListData(wordList);
            // Switches back to the All tab so the result is visible.
            tabbedPane.setSelectedIndex(0);
        }
        catch (Exception ex)
        {
            Logger.error(CLASS_ID, "exception: " + ex, ex);
        }
        finally
        {
            returnConnection(con);
        }
    }

    /**
     * When the Single tab is chosen, shows the data of the selected column, or of the first listed
     * column when none is selected; an empty list leaves the table as it is.
     */
    public void stateChanged(ChangeEvent e)
    {
        JTabbedPane pane = (JTabbedPane) e.getSource();
        int sel = pane.getSelectedIndex();
        if (sel == 1)
        {
            if (lstColumns.getModel().getSize() == 0)
                return;
            String columnName = lstColumns.getModel().getElementAt(0).toString();
            if (!lstColumns.isSelectionEmpty())
            {
                columnName = lstColumns.getSelectedValue().toString();
            }
            // The name is looked up in the full columnEntries, so a column shown after a search is
            // still found.
            HashMap hm = FormUtil.getSingleColData(columnName, columnEntries);
            // A fresh model is built on each switch, using the lookup maps loaded at startup.
            SingleColTableModel tableModel = new SingleColTableModel(hm, metricColumnTypes, fieldTypes);
            singleColTable.setModel(tableModel);
        }
    }

    /**
     * Handles the toolbar buttons, the Go button, the popup items and the block buttons; the
     * specific buttons are tested first, so they never fall into the general JButton branch.
     */
    public void actionPerformed(ActionEvent e)
    {
        // ------------------------------------------------------------
        // Actions of the toolbar buttons, the popup menu and the block icons
        // ------------------------------------------------------------    
        if (e.getSource() == btnAutoGenerate)
        {
            processGenerateHTML();
        }
        else if (e.getSource() == btnSave)
        {
            processSaveToDB();
        }
        else if (e.getSource() == btnSearch)
        {
            processSearch();
        }
        else if (e.getSource() instanceof JMenuItem)
        {
            // Popup actions act on the row and column under mousePoint, the point of the press
            // that opened the popup.
            int rowIndex = formCellSet.rowAtPoint(mousePoint);
            int colIndex = formCellSet.colAtPoint(mousePoint);
            // The item's label is the action code, matched against the labels set in
            // createPopupMenu.
            String actionCode = ((JMenuItem) e.getSource()).getText();

            if (actionCode.equals("Change Row Height"))
            {
                processChangeRowHeight(rowIndex, colIndex);
            }
            else if (actionCode.equals("Change Column Width"))
            {
                processChangeColWidth(rowIndex, colIndex);
            }
            else if (actionCode.equals("Insert Row"))
            {
                // A false result means the canvas refused the change; the error is shown and the
                // method returns before marking the layout edited.
                boolean blnSucc = formCellSet.insertOneRow(rowIndex, colIndex);
                if (!blnSucc)
                {
                    JOptionPane.showMessageDialog(w, getErrorMessage("no_insert_row"), "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
            else if (actionCode.equals("Insert Column"))
            {
                boolean blnSucc = formCellSet.insertOneCol(rowIndex, colIndex);
                if (!blnSucc)
                {
                    JOptionPane.showMessageDialog(w, getErrorMessage("no_insert_col"), "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
            else if (actionCode.equals("Delete Row"))
            {
                boolean blnSucc = formCellSet.deleteOneRow(rowIndex, colIndex);
                if (!blnSucc)
                {
                    JOptionPane.showMessageDialog(w, getErrorMessage("no_delete_row"), "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
            else if (actionCode.equals("Delete Column"))
            {
                boolean blnSucc = formCellSet.deleteOneCol(rowIndex, colIndex);
                if (!blnSucc)
                {
                    JOptionPane.showMessageDialog(w, getErrorMessage("no_delete_col"), "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
            else if (actionCode.equals("Delete Element"))
            {
                formCellSet.deleteElement(mousePoint, true);
            }
            else if (actionCode.equals("Delete Elements in Row"))
            {
                formCellSet.deleteElementsInRow(rowIndex);
            }
            else if (actionCode.equals("Delete Elements in Column"))
            {
                formCellSet.deleteElementsInColumn(colIndex);
            }
            else if (actionCode.equals("Delete All Elements"))
            {
                int confirmDlg = JOptionPane.showConfirmDialog(null, "This operation will delete all elements in layout. Do you want to continue?", "Delete All Elements",
                        JOptionPane.YES_NO_OPTION);
                if (confirmDlg == JOptionPane.YES_OPTION)
                {
                    formCellSet.deleteElementsAll();
                }
            }
            // Reached by every popup action that didn't return early, including a cancelled size
            // dialog or a declined Delete All, so those also count as edits.
            setEditedFlag(true);
        }
        else if (e.getSource() instanceof JButton)
        {
            JButton btn = (JButton) e.getSource();

            if (btn == btnAutoGenerate || btn == btnSave)
            {
                return;
            }

            // Tooltips are mapped back to type codes the same way highlightIcon does.
            String code = ((JButton) e.getSource()).getToolTipText();
            if (code.equals("Save Button"))
                code = "Save";
            else if (code.equals("Save&Close Button"))
                code = "Save&Close";
            else if (code.equals("Submit & Cancel Buttons"))
                code = "Submit & Cancel";

            // Clicking a new block selects it and drops any column selection; clicking the
            // selected block again clears every selection and the hover highlight.
            if (!selectedType.equals(code))
            {
                selectedType = code;
                highlightIcon();
                deHighlightCatIcons();
            }
            else
            {
                clearToolSelection();
                deHighlightIcons();
                deHighlightCatIcons();
                deHighlightCellsInCanvas();
            }
        }
    }

    /**
     * Asks for a new height prefilled with the cell's current one; cancelling returns null and
     * changes nothing.
     */
    void processChangeRowHeight(int rowIndex, int colIndex)
    {
        int h = formCellSet.getCellHeight(rowIndex, colIndex);
        String rowHeightInput = (String) JOptionPane.showInputDialog(w, "Please input row height", "Change Row Height", JOptionPane.QUESTION_MESSAGE, null, null, "" + h);
        if (rowHeightInput == null)
            return;

        boolean blnNumber = true;
        String errorCode = "";
        int rowHeight = 0;
        // Check for valid number for row height
        try
        {
            // "0" or "-5" gives row_height_not_positive and "abc" gives row_height_not_number;
            // either way the message is shown and the height stays.
            rowHeight = Integer.parseInt(rowHeightInput);
            if (rowHeight <= 0)
            {
                errorCode = "row_height_not_positive";
            }

        }
        catch (NumberFormatException nfe)
        {
            blnNumber = false;
            errorCode = "row_height_not_number";
        }
        if (errorCode.length() > 0)
        {
            JOptionPane.showMessageDialog(w, getErrorMessage(errorCode), "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (blnNumber)
        {
            formCellSet.setRowHeight(rowIndex, colIndex, rowHeight);
        }
    }

    void processChangeColWidth(int rowIndex, int colIndex)
    {
        // This local w shadows the frame field, hence this.w for the dialogs below; otherwise it
        // follows processChangeRowHeight with the col_width error codes.
        int w = formCellSet.getCellWidth(rowIndex, colIndex);
        String colWidthInput = (String) JOptionPane.showInputDialog(this.w, "Please input column width", "Change Column Width", JOptionPane.QUESTION_MESSAGE, null, null, "" + w);
        if (colWidthInput == null)
            return;

        boolean blnNumber = true;
        String errorCode = "";
        int colWidth = 0;
        // Check for valid number for column width
        try
        {
            colWidth = Integer.parseInt(colWidthInput);
            if (colWidth <= 0)
            {
                errorCode = "col_width_not_positive";
            }

        }
        catch (NumberFormatException nfe)
        {
            blnNumber = false;
            errorCode = "col_width_not_number";
        }
        if (errorCode.length() > 0)
        {
            JOptionPane.showMessageDialog(this.w, getErrorMessage(errorCode), "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (blnNumber)
        {
            formCellSet.setColWidth(rowIndex, colIndex, colWidth);
        }
    }

    /**
     * Checks that the cell where a column's field would go is empty: below the label by default,
     * beside it for the horizontal layout. With the horizontal setting a label at row 2, column 3
     * needs row 2, column 4 free; otherwise row 3, column 3.
     */
    boolean addColumnValid(int rowIndex, int colIndex)
    {
        boolean blnValid = true;
        int rIndex = rowIndex + 1;
        int cIndex = colIndex;
        if (getColumnLayoutProp().equalsIgnoreCase(LAYOUT_HORIZONTAL))
        {
            rIndex = rowIndex;
            cIndex = colIndex + 1;
        }

        // The cell's top-left corner is used as the probe point for getElementAtPoint.
        Point pt = new Point(formCellSet.getX1AtCell(rIndex, cIndex), formCellSet.getY1AtCell(rIndex, cIndex));
        Object object = formCellSet.getElementAtPoint(pt);
        if (object != null)
            blnValid = false;

        return blnValid;
    }

    /**Opens the property page on double click and toggles the column selection in the list*/
    public void mouseClicked(MouseEvent e)
    {
        // A double click anywhere but the column list opens a FormPropPage on this frame for this
        // editor and canvas.
        if (e.getClickCount() == 2 && e.getSource() != lstColumns)
        { //double click                                 
            new FormPropPage(f, this, formCellSet).startForm();
        }
        if (e.getSource() == lstColumns)
        {
            int newIndex = lstColumns.locationToIndex(e.getPoint());
            // A click on the item that is already selected and was the last one recorded deselects
            // it and ends column placement; any other click arms column placement and clears the
            // block highlight. Clicking item 3 twice: the first click gives TYPE_COLUMN_COMBO with
            // prev 3, the second clears it and prev becomes -1.
            if (newIndex == prevColLstSelectedIndex && lstColumns.isSelectedIndex(newIndex)) //Same item
            {
                lstColumns.clearSelection();
                clearToolSelection();
                deHighlightCellsInCanvas();
            }
            else
            {
                selectedType = TYPE_COLUMN_COMBO;
                deHighlightIcons();
            }
            // Record Selected index
            prevColLstSelectedIndex = lstColumns.getSelectedIndex();
        }
    }

    /**
     * Places the chosen element in the clicked cell, or records a possible drag when an element is
     * pressed, then highlights the cell and shows the popup on a right click.
     */
    public void mousePressed(MouseEvent me)
    {
        Object srcCmp = me.getSource();
        // A press on an element arrives in that element's coordinates; adding its location turns
        // it into canvas coordinates, so an element at (100, 40) pressed at (5, 6) gives (105,
        // 46).
        mousePoint = me.getPoint();
        try
        {
            // Column list clicks are handled in mouseClicked.
            if (srcCmp == lstColumns)
                return;
            if (srcCmp instanceof FormCellSet)
            {
                // do nothing for action on formCellSet
            }
            else if (srcCmp instanceof JComponent)
            {
                Point pt = ((JComponent) srcCmp).getLocation();
                int pointX = mousePoint.x + pt.x;
                int pointY = mousePoint.y + pt.y;
                mousePoint = new Point(pointX, pointY);
                mouseElementPoint = new Point(pt.x, pt.y);
                // Any pressed element is remembered as a drag candidate; only a later mouseDragged
                // turns it into a move.
                dragComponent = (JComponent) srcCmp;
            }
            // OUT OF BOUNDS ,no operations can be done, just redraw the FormCellSet and return.                            
            if (formCellSet.isPointOutOfBound(mousePoint) == true)
            {
                formCellSet.repaint();
                return;
            }
            int rIndex = formCellSet.rowAtPoint(mousePoint);
            int cIndex = formCellSet.colAtPoint(mousePoint);
            // On an element, the row and column come from the canvas's record of that element
            // rather than the cell under the point.
            if (formCellSet.getElementAtPoint(mousePoint) != null)
            {
                rIndex = formCellSet.getElementRowIndexAtPoint(mousePoint);
                cIndex = formCellSet.getElementColIndexAtPoint(mousePoint);
            }
            // Click on Blocks and ready to add an element            
            if (selectedType != null && selectedType.length() > 0)
            {
                // Do not add a component on an existing comp 
                if (formCellSet.getElementAtPoint(mousePoint) != null)
                    return;
                // A column can only go where its field cell is also free; the label cell is
                // checked by the line above.
                if (selectedType.equals(TYPE_COLUMN_COMBO) && !addColumnValid(rIndex, cIndex))
                    return;
                // Block types use their own name as the element text; a column's text comes from
                // the list selection, which also overrides a block name if the list still holds a
                // selection.
                String text = "";
                if (selectedType.equals(TYPE_REPORT) || selectedType.equals(TYPE_SUBMIT_CANCEL) || selectedType.equals(TYPE_TEXT) || selectedType.equals(TYPE_H_LINE)
                        || selectedType.equals(TYPE_V_LINE) || selectedType.equals(TYPE_SAVE) || selectedType.equals(TYPE_SAVE_CLOSE) || selectedType.equals(TYPE_SPELL_CHECK))
                {
                    text = selectedType;
                }
                if (lstColumns.getSelectedIndex() >= 0)
                {
                    text = lstColumns.getSelectedValue().toString();
                }
                if (selectedType.equals(TYPE_COLUMN_COMBO))
                {
                    // the field goes below the label, or beside it for a horizontal layout
                    int rIndex2 = rIndex + 1;
                    int cIndex2 = cIndex;
                    if (getColumnLayoutProp().equalsIgnoreCase(LAYOUT_HORIZONTAL))
                    {
                        rIndex2 = rIndex;
                        cIndex2 = cIndex + 1;
                    }
                    // The label takes the clicked cell and the field goes in the cell checked by
                    // addColumnValid.
                    formCellSet.addElement(text, rIndex, cIndex, TYPE_LABEL);
                    formCellSet.addElement(text, rIndex2, cIndex2, TYPE_FIELD);
                }
                else
                {
                    formCellSet.addElement(text, rIndex, cIndex, selectedType);
                }
                setEditedFlag(true);
            }
            // Reached after a placement or a plain click, so each choice of block or column places
            // one element and must be made again for the next.
            formCellSet.markCellorElementHighlight(rIndex, cIndex);
            clearToolSelection();
            deHighlightIcons();
            deHighlightCatIcons();
            // The popup appears only for a right-button press, with mousePoint already set for its
            // actions.
            maybeShowPopup(me);
        }
        catch (Exception e)
        {
            Logger.error(CLASS_ID, "exception: " + e, e);
        }
    }

    /**
     * Finishes a drag: finds the element's original cell from mouseElementPoint and the target
     * cell from the release point, checks the target, then either snaps the element into the
     * target cell or puts it back.
     */
    public void mouseReleased(MouseEvent me)
    {
        setCursorArrow();
        boolean isContinue = true;
        Object srcCmp = me.getSource();
        try
        {
            if (srcCmp == lstColumns)
                return;
            // Without a drag since the press, a release does nothing; the finally still clears the
            // drag state.
            if (isStartDrag == false)
                return;

            if (dragComponent == null)
                return;

            int originalLocX = mouseElementPoint.x;
            int originalLocY = mouseElementPoint.y;
            int rIndex = formCellSet.getElementRowIndexAtPoint(mouseElementPoint);
            int cIndex = formCellSet.getElementColIndexAtPoint(mouseElementPoint);

            // Spans are read before moving so the target area can be checked for the whole
            // element.
            int rowSpan = formCellSet.getRowSpanNum(dragComponent, rIndex, cIndex);
            int colSpan = formCellSet.getColSpanNum(dragComponent, rIndex, cIndex);

            // The release point is relative to the element, so its origin is added: an element at
            // (100, 40) released at (130, 10) targets the cell containing (230, 50).
            int destLocX = mouseElementPoint.x + me.getX();
            int destLocY = mouseElementPoint.y + me.getY();
            Point pt = new Point(destLocX, destLocY);
            int destRIndex = formCellSet.rowAtPoint(pt);
            int destCIndex = formCellSet.colAtPoint(pt);
            // Didn't move
            if (rIndex == destRIndex && cIndex == destCIndex)
            {
                return;
            }
            // The target cell must not hold another element
            if (FormUtil.isCellOtherElements(formCellSet, pt, rIndex, cIndex) == true)
            {
                JOptionPane.showMessageDialog(w, getErrorMessage("target_cell_occupied"), "Error", JOptionPane.ERROR_MESSAGE);
                isContinue = false;
            }
            // Both checks run and each shows its own error, so one bad target can give two
            // messages.
            boolean isRowSpanInCol = FormUtil.isElementExistInRowRanges(formCellSet, destRIndex, destCIndex, rIndex, cIndex, rowSpan, colSpan);
            boolean isColSpanInRow = FormUtil.isElementExistInColRanges(formCellSet, destRIndex, destCIndex, rIndex, cIndex, rowSpan, colSpan);
            if (isRowSpanInCol == true || isColSpanInRow == true)
            {
                JOptionPane.showMessageDialog(w, getErrorMessage("target_area_not_enough_space"), "Error", JOptionPane.ERROR_MESSAGE);
                isContinue = false;
            }
            if (isContinue == false)
            {
                // A refused move keeps the original cell as target and returns the element to its
                // original location.
                formCellSet.setTargetRowIndex(rIndex);
                formCellSet.setTargetColIndex(cIndex);
                dragComponent.setLocation(originalLocX, originalLocY);
            }
            else
            {
                formCellSet.setTargetRowIndex(destRIndex);
                formCellSet.setTargetColIndex(destCIndex);
                int x1 = formCellSet.getX1AtCell(destRIndex, destCIndex);
                int y1 = formCellSet.getY1AtCell(destRIndex, destCIndex);
                // Set Comp's new location                
                dragComponent.setLocation(x1, y1);
                //Set Comp's new size                                 
                int partialColWidth = formCellSet.getPartialColWidth(destCIndex, colSpan);
                // The element is resized to cover its spans starting at the target cell.
                int partialRowHeight = formCellSet.getPartialRowHeight(destRIndex, rowSpan);
                dragComponent.setSize(new Dimension(partialColWidth, partialRowHeight));
                //Update the elementsHashMap with the elements
                elementsHm.put(FormCellSet.getElementKey(destRIndex, destCIndex), dragComponent);
                // The old key keeps a null value instead of being removed.
                elementsHm.put(FormCellSet.getElementKey(rIndex, cIndex), null);

                HashMap propertyHm1 = (HashMap) elementsPropertyHm.get(FormCellSet.getElementKey(rIndex, cIndex));
                // The property map is cloned under the new key and the old key set to null, in
                // step with elementsHm.
                elementsPropertyHm.put(FormCellSet.getElementKey(destRIndex, destCIndex), (HashMap) propertyHm1.clone());
                elementsPropertyHm.put(FormCellSet.getElementKey(rIndex, cIndex), null);

                setEditedFlag(true);
            }
            // Both outcomes refresh the layout details and repaint; the early returns above skip
            // this.
            formCellSet.updateLayoutDetails();
            formCellSet.repaint();
        }
        catch (Exception e)
        {
            Logger.error(CLASS_ID, "exception: " + e, e);
        }
        finally
        {
            // Reset on every path so the next release needs a new drag.
            isStartDrag = false;
            dragComponent = null;
        }

    }

    public void mouseEntered(MouseEvent me)
    {
    }

    public void mouseExited(MouseEvent me)
    {
    }

    /**
     * Shows the hover cell while a tool is chosen, converting element-relative points as
     * mousePressed does.
     */
    public void mouseMoved(MouseEvent me)
    {
        Object srcCmp = me.getSource();
        mousePoint = me.getPoint();
        try
        {
            if (srcCmp instanceof FormCellSet)
            {
                // do nothing
            }
            else if (srcCmp instanceof JComponent)
            {
                Point pt = ((JComponent) srcCmp).getLocation();
                int pointX = mousePoint.x + pt.x;
                int pointY = mousePoint.y + pt.y;
                mousePoint = new Point(pointX, pointY);
            }

            if (formCellSet.isPointOutOfBound(mousePoint) == false)
            {
                int rIndex = formCellSet.rowAtPoint(mousePoint);
                int cIndex = formCellSet.colAtPoint(mousePoint);
                //if cell not empty or column combo is not at a valid position, don't show the hover cell rectangle.        
                if (formCellSet.getElementAtPoint(mousePoint) != null || (selectedType.equals(TYPE_COLUMN_COMBO) && !addColumnValid(rIndex, cIndex)))
                {
                    // -1, -1 removes the hover highlight over an occupied cell or where a column's
                    // field cell is taken.
                    rIndex = -1;
                    cIndex = -1;
                }
                // Nothing is highlighted while no tool is selected.
                if (isElementReadyToBeAdded())
                {
                    formCellSet.markCellorElementHighlight(rIndex, cIndex);
                }
            }
        }
        catch (Exception e)
        {
            Logger.error(CLASS_ID, "exception: " + e, e);
        }
    }

    /**
     * Only drags on placed elements count; a drag on the empty canvas does nothing.
     */
    public void mouseDragged(MouseEvent me)
    {
        Object srcCmp = me.getSource();
        try
        {
            if (srcCmp instanceof FormCellSet)
            {
                // do nothing
            }
            else if (srcCmp instanceof JComponent)
            {
                setCursorMove();
                isStartDrag = true;
            }
        }
        catch (Exception e)
        {
            Logger.error(CLASS_ID, "exception: " + e, e);
        }
    }

    void maybeShowPopup(MouseEvent e)
    {
        // isMetaDown is true for the right mouse button, so this shows the canvas popup at the
        // press point.
        if (e.isMetaDown())
        {
            popup.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    /**
     * Enter in the search field runs the same search as the Go button.
     */
    public void keyPressed(KeyEvent ke)
    {
        if (ke.getSource() == txtSearch)
        {
            if (ke.getKeyCode() == KeyEvent.VK_ENTER)
            {
                processSearch();
            }
        }
    }

    public void keyReleased(KeyEvent ke)
    {
    }

    public void keyTyped(KeyEvent ke)
    {
    }

    /**
     * CUSTOM_TEMPLATEROOT wins over TEMPLATEROOT when non-empty; with neither set the result is
     * empty and the file dialog keeps its default directory.
     */
    String getTemplatePath()
    {
        String templatePath = "";
        if (getController().getPrivateProperty("CUSTOM_TEMPLATEROOT") != null && getController().getPrivateProperty("CUSTOM_TEMPLATEROOT").length() > 0)
        {
            templatePath = getController().getPrivateProperty("CUSTOM_TEMPLATEROOT");
        }
        else if (getController().getPrivateProperty("TEMPLATEROOT") != null && getController().getPrivateProperty("TEMPLATEROOT").length() > 0)
        {
            templatePath = getController().getPrivateProperty("TEMPLATEROOT");
        }
        return templatePath;
    }

    /**
     * Returns LAYOUT_HORIZONTAL unless COLUMN_LAYOUT is set to a non-empty value, which is
     * returned as is.
     */
    String getColumnLayoutProp()
    {
        String columnLayout = LAYOUT_HORIZONTAL;
        if (getController().getPrivateProperty("COLUMN_LAYOUT") != null && getController().getPrivateProperty("COLUMN_LAYOUT").length() > 0)
        {
            columnLayout = getController().getPrivateProperty("COLUMN_LAYOUT");
        }
        return columnLayout;
    }

    /**
     * Loads in a fixed order: template name, full column list, saved grid sizes, layout details,
     * lookup tables; the details are read after columnEntries because the read takes it.
     */
    void loadProcessFlowObjectProperties()
    {
        Connection con = null;
        try
        {
            con = getDefaultConnection("FormEditor", false);
            // When the database is down nothing is loaded and columnEntries stays null.
            if (isDBDown())
                return;
            //read template name                    
            templateName = FormUtil.getTemplateName(con, metricId);
            //read metric columns from db and display them in the left scroll window for Select.                     
            columnEntries = FormUtil.readMetricColumns(con, metricId, "");
            // Fills the All list with each column's USER_COLUMN_NAME.
            Vector wordList = new Vector();
            for (int i = 0; i < columnEntries.size(); i++)
            {
                HashMap hm = (HashMap) columnEntries.get(i);
                wordList.addElement(hm.get("USER_COLUMN_NAME").toString());
            }
            lstColumns.setListData(wordList);
            //read row heights and column widths for the layout      
            Vector rowHeights = FormUtil.readRowHeights(con, metricId);
            Vector colWidths = FormUtil.readColWidths(con, metricId);
            isSignatureOn = FormUtil.getElectronicSigFlag(con, metricId);
            // Saved sizes replace the canvas's empty ones only when both rows and columns exist.
            if (rowHeights.size() > 0 && colWidths.size() > 0)
                formCellSet.setLayoutSize(rowHeights, colWidths);
            //read layout details                    
            ArrayList layoutDetails = FormUtil.readLayoutDetails(con, metricId, columnEntries);
            if (layoutDetails.size() > 0)
                formCellSet.setLayoutDetails(layoutDetails);
            // -1 leaves no cell marked as the target after loading.
            formCellSet.setTargetRowIndex(-1);
            formCellSet.setTargetColIndex(-1);
            // get field type mapping                
            metricColumnTypes = FormUtil.getLookupHash(con, "METRIC_COLUMN_TYPE");
            // If an exception stops the load earlier, these maps keep their initial empty values.
            fieldTypes = FormUtil.getLookupHash(con, "FIELD_TYPE");
        }
        catch (Exception e)
        {
            Logger.error(CLASS_ID, "exception: " + e, e);
        }
        finally
        {
            returnConnection(con);
        }

    }
}
