/*
 * Shows a modal Swing dialog that lists infolets read from a database view, lets the user narrow
 * the list by a name pattern, open details for one, and pick one to go on to a ColumnListSelection
 * form. Every constructor stores the caller's tables, row, column and option strings, then calls
 * initialize, which lays out the components, registers this object as listener and fills the list
 * through loadProcessFlowObjectProperties and getMetricList. getMetricList keeps its last result
 * in curFormInfoletList, and processNext looks up the chosen name there to find its ID. Names
 * whose infolet has mandatory filters are shown with a trailing '*', which removeLastStar strips
 * before any lookup.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

public class InfoletListSelection extends WorkFlowDBAccess 
implements ActionListener, MouseListener,
FocusListener, KeyListener
{
      /**
       * Tag passed to every Logger.debug call and to getDefaultConnection.
       */
      final String CLASS_ID = "InfoletListSelection";

    /**
     * Used both as SELECT column names and as keys of each per-row HashMap; the order in which
     * they appear in the query fixes the positions read by rs.getString(1..3).
     */
    final String S_C_METRIC_NAME = "METRIC_NAME";
    final String S_C_METRIC_ID = "METRIC_ID";
    final String S_C_MANDATORY_FILTERS = "MANDATORY_FILTERS";

    /**
     * Not read here; handed unchanged to ColumnListSelection.
     */
    HashMap data;

    JLabel lblInfoletList          = new JLabel("Infolet List");
    JList lstInfoletList           = new JList();
    JLabel lblSearch               = new JLabel("Search for Infolet");
    /**
     * Explains the '*' suffix that processSearch and loadProcessFlowObjectProperties append to
     * names.
     */
    JLabel lblMandatory               = new JLabel("Infolet name that has '*' indicates that it has mandatory filters.");
    /**
     * These placeholder buttons are replaced in initialize by AllowedCustomJButton instances
     * before any listener is attached, so only the replacements react to clicks.
     */
    JButton     btnDetails            = new JButton("");
    JButton     btnNext               = new JButton("");
    JButton     btnCancel             = new JButton("");
    /**
     * Unlike the other buttons, btnSearch is not replaced; initialize only sets its icon and
     * border.
     */
    JButton     btnSearch             = new NoFocusJButton("");
    JTextField txtSearch            = new JTextField(7);

        ImageIcon detailsIcon;
        ImageIcon cancelIcon;
        ImageIcon nextIcon;
        ImageIcon goIcon;

        ImageIcon detailsFocusIcon;
        ImageIcon cancelFocusIcon;
        ImageIcon nextFocusIcon;

        ImageIcon detailsPressedIcon;
        ImageIcon cancelPressedIcon;
        ImageIcon nextPressedIcon;


    /**
     * Empty tables stand in when a constructor does not receive them; all four are forwarded to
     * ColumnListSelection either way.
     */
    JTable attrTable                   = new JTable();
    JTable inputTable                  = new JTable();
    JTable defaultInputTable           = new JTable();
    JTable securityTable               = new JTable();
    /**
     * Forwarded unchanged to ColumnListSelection.
     */
    int   rowNum;
    int   colNum;
    boolean isNextFormContinued;
    String infoletName = "";
    /**
     * Picks the database view in getMetricList; only "pushinfolet", "nonpushinfolet" and
     * "allinfolet" are tested there.
     */
    String category = "allinfolet";
    /**
     * Only forwarded to ColumnListSelection.
     */
    String inputCategory = "normal_input";
    /**
     * Result of the latest getMetricList run; processNext searches it to turn the selected name
     * into a metric ID.
     */
    ArrayList curFormInfoletList;


    /**

     *

     * Constructor

     *

     */

    public InfoletListSelection( JDialog parentWindow, HashMap data,
                                 JTable attrTable, int rowNum, int colNum )
    {
        // Every field must be set before initialize runs, because initialize queries the database
        // right away and getMetricList reads category at that point.
        this.data                  = data;
        this.attrTable             = attrTable;
        this.rowNum                = rowNum;
        this.colNum                = colNum;
        isNextFormContinued        = false;
        // The dialog is modal (second argument true) and owned by the calling window.
        d                          = new JDialog( parentWindow, true );
        w                          = d;

        // Building the panel runs the infolet query synchronously, so construction waits on the
        // database.
        d.getContentPane().add( initialize() );
        d.setTitle( "ProcessFlow Designer -  Select Infolet" );
        d. pack();
        // The fixed size set after pack overrides the packed size.
        d.setSize( 480, 420 );
        d.setLocation( 100, 100 );
    }

    /**
     * Adds the continuation flag and infolet name, both passed on untouched when the user moves to
     * the next form.
     */
    public InfoletListSelection(JDialog parentWindow, HashMap data,
                                JTable attrTable, int rowNum, int colNum,
                                boolean isNextFormContinued, String infoletName )
    {
        this.data                  = data;
        this.attrTable             = attrTable;
        this.rowNum                = rowNum;
        this.colNum                = colNum;
        this.isNextFormContinued   = isNextFormContinued;
        this.infoletName           = infoletName;
        d                          = new JDialog( parentWindow, true );
        w                          = d;

        d.getContentPane().add( initialize() );
        d.setTitle( "ProcessFlow Designer -  Select One Infolet" );
        d. pack();
        d.setSize( 480, 420 );
        d.setLocation( 100, 100 );
    }
    /**
     * Adds the view category; it is assigned before initialize so the first query already uses it.
     */
    public InfoletListSelection(JDialog parentWindow, HashMap data,
                                JTable attrTable, int rowNum, int colNum,
                                boolean isNextFormContinued, String infoletName, String category )
    {
        this.data                  = data;
        this.attrTable             = attrTable;
        this.rowNum                = rowNum;
        this.colNum                = colNum;
        this.isNextFormContinued   = isNextFormContinued;
        this.infoletName           = infoletName;
        this.category              = category;
        d                          = new JDialog( parentWindow, true );
        w                          = d;

        d.getContentPane().add( initialize() );
        d.setTitle( "ProcessFlow Designer -  Select One Infolet" );
        d. pack();
        d.setSize( 480, 420 );
        d.setLocation( 100, 100 );
    }
    /**
     * Full variant that also takes the input, default input and security tables plus
     * inputCategory.
     */
    public InfoletListSelection(JDialog parentWindow, HashMap data,
                                JTable attrTable, JTable inputTable,JTable D_inputTable,
                                JTable securityTable,int rowNum, int colNum,
                                boolean isNextFormContinued, String infoletName, String category, String inputCategory )
    {
        this.data                  = data;
        this.attrTable             = attrTable;
        this.inputTable            = inputTable;
        this.defaultInputTable     = D_inputTable;
        this.securityTable         = securityTable;
        this.rowNum                = rowNum;
        this.colNum                = colNum;
        this.isNextFormContinued   = isNextFormContinued;
        this.infoletName           = infoletName;
        this.category              = category;
        this.inputCategory         = inputCategory;
        d                          = new JDialog( parentWindow, true );
        w                          = d;

        d.getContentPane().add( initialize() );
        d.setTitle( "ProcessFlow Designer -  Select One Infolet" );
        d. pack();
        d.setSize( 480, 420 );
        d.setLocation( 100, 100 );
    }
    /**
     * The JFrame-owned constructors mirror the JDialog-owned ones; only the owner type of the
     * modal dialog differs.
     */
    public InfoletListSelection( JFrame parentFrame, HashMap data,
                                 JTable attrTable, int rowNum, int colNum )
    {
        this.data                  = data;
        this.attrTable             = attrTable;
        this.rowNum                = rowNum;
        this.colNum                = colNum;
        isNextFormContinued        = false;
        d                          = new JDialog( parentFrame, true );
        w                          = d;

        d.getContentPane().add( initialize() );
        d.setTitle( "ProcessFlow Designer -  Select Infolet" );
        d. pack();
        d.setSize( 480, 420 );
        d.setLocation( 100, 100 );
    }

    public InfoletListSelection(JFrame parentFrame, HashMap data,
                                JTable attrTable, int rowNum, int colNum,
                                boolean isNextFormContinued, String infoletName )
    {
        this.data                  = data;
        this.attrTable             = attrTable;
        this.rowNum                = rowNum;
        this.colNum                = colNum;
        this.isNextFormContinued   = isNextFormContinued;
        this.infoletName           = infoletName;
        d                          = new JDialog( parentFrame, true );
        w                          = d;

        d.getContentPane().add( initialize() );
        d.setTitle( "ProcessFlow Designer -  Select One Infolet" );
        d. pack();
        d.setSize( 480, 420 );
        d.setLocation( 100, 100 );
    }
    public InfoletListSelection(JFrame parentFrame, HashMap data,
                                JTable attrTable, int rowNum, int colNum,
                                boolean isNextFormContinued, String infoletName, String category )
    {
        this.data                  = data;
        this.attrTable             = attrTable;
        this.rowNum                = rowNum;
        this.colNum                = colNum;
        this.isNextFormContinued   = isNextFormContinued;
        this.infoletName           = infoletName;
        this.category              = category;
        d                          = new JDialog( parentFrame, true );
        w                          = d;

        d.getContentPane().add( initialize() );
        d.setTitle( "ProcessFlow Designer -  Select One Infolet" );
        d. pack();
        d.setSize( 480, 420 );
        d.setLocation( 100, 100 );
    }
    public InfoletListSelection(JFrame parentFrame, HashMap data,
                                JTable attrTable, JTable inputTable, JTable defaultInputTable,
                                JTable securityTable, int rowNum, int colNum, boolean isNextFormContinued,
                                String infoletName, String category, String inputCategory)
    {
        this.data                  = data;
        this.attrTable             = attrTable;
        this.inputTable            = inputTable;
        this.defaultInputTable     = defaultInputTable;
        this.securityTable         = securityTable;
        this.rowNum                = rowNum;
        this.colNum                = colNum;
        this.isNextFormContinued   = isNextFormContinued;
        this.infoletName           = infoletName;
        this.category              = category;
        this.inputCategory         = inputCategory;
        d                          = new JDialog( parentFrame, true );
        w                          = d;

        d.getContentPane().add( initialize() );
        d.setTitle( "ProcessFlow Designer -  Select One Infolet" );
        d. pack();
        d.setSize( 480, 420 );
        d.setLocation( 100, 100 );
    }


    /**

     * Method to build the instance

     * @return JPanel

     */

    JPanel initialize()

    {

    	// File names are appended directly to this prefix, so it must already end with a path
    	// separator.
    	String strImagePath = getImagePath();

		       cancelIcon = new ImageIcon(strImagePath + "button_cancel.gif");
		       nextIcon = new ImageIcon(strImagePath + "button_next.gif");
		       goIcon = new ImageIcon(strImagePath + "button_go.gif");
		       detailsIcon = new ImageIcon(strImagePath + "button_details.gif");

		       cancelFocusIcon = new ImageIcon(strImagePath + "button_cancel_focus.gif");
		       nextFocusIcon = new ImageIcon(strImagePath + "button_next_focus.gif");
		       detailsFocusIcon = new ImageIcon(strImagePath + "button_details_focus.gif");

		       cancelPressedIcon = new ImageIcon(strImagePath + "button_cancel_focus_pressed.gif");
		       nextPressedIcon = new ImageIcon(strImagePath + "button_next_focus_pressed.gif");
		       detailsPressedIcon = new ImageIcon(strImagePath + "button_details_focus_pressed.gif");

	   // Each replacement button gets its focus, normal and pressed images; listeners added near
	   // the end of this method bind to these new instances.
	   btnCancel = new AllowedCustomJButton("", cancelFocusIcon, cancelIcon, cancelPressedIcon);
	   btnNext = new AllowedCustomJButton("", nextFocusIcon, nextIcon, nextPressedIcon);
	   btnDetails = new AllowedCustomJButton("", detailsFocusIcon, detailsIcon, detailsPressedIcon);

	   // Starts each button in its normal image, with an empty border so only the image is drawn.
	   btnCancel.setIcon(cancelIcon);
	   btnCancel.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
	   btnNext.setIcon(nextIcon);
	   btnNext.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

	   btnSearch.setIcon(goIcon);
	   btnSearch.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

	   btnDetails.setIcon(detailsIcon);
	   btnDetails.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));


// 		Label font and color						//


	    lblInfoletList.setFont(Constant.labelFont);
	    lblInfoletList.setForeground(Constant.labelColor);

	    lblSearch.setFont(Constant.labelFont);
	    lblSearch.setForeground(Constant.labelColor);

	    lblMandatory.setFont(Constant.labelFont);
	    lblMandatory.setForeground(Constant.labelColor);



        // Grid rows in order: 0 search label, 1 text field and Go button, 2 list label, 3 list, 4
        // mandatory-filter note, 5 button panel.
        int row = 0;


        JPanel p         = new JPanel();
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints c  = new GridBagConstraints();



        p.setLayout( gb );
        c.fill       = GridBagConstraints.HORIZONTAL;
        c.insets     = new Insets( 0, 0, 0, 0 );
        c.gridx      = 0;
        c.gridy      = row;
        c.gridwidth  = 2;
        gb.setConstraints( lblSearch, c );
        p.add( lblSearch );
        row ++;

        // Internal padding widens the text field; UtilsWF.needLessPad chooses 70 by 2 pixels
        // instead of 140 by 5.
        c.fill       = GridBagConstraints.NONE;
        c.insets     = new Insets( 0, 0, 0, 0 );
        if(UtilsWF.needLessPad()){
        	 c.ipadx = 70;
        	    c.ipady  = 2;
        }
        else{
        	 c.ipadx = 140;
        	 c.ipady  = 5;
        }
        c.anchor     = GridBagConstraints.WEST;
        c.gridx      = 0;
        c.gridy      = row;
        c.gridwidth  = 1;
        gb.setConstraints( txtSearch, c );
        p.add( txtSearch );

        // The same constraints object is reused, so padding is reset to 0 here; otherwise the Go
        // button would inherit the text field's padding.
        c.insets = new Insets(0, 15, 0, 0);
        c.fill   = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.ipadx = 0;
    	 c.ipady  = 0;

        c.gridx      = 1;
        c.gridy      = row;
        gb.setConstraints( btnSearch, c );
        p.add( btnSearch );
        row ++;



        // Full-width rows span both columns with gridwidth 2.
        c.fill       = GridBagConstraints.HORIZONTAL;
        c.insets     = new Insets( 15, 0, 0, 0 );
        c.gridx      = 0;
        c.gridy      = row;
        c.gridwidth  = 2;
        gb.setConstraints( lblInfoletList, c );
        p.add( lblInfoletList );
        row ++;

        c.insets     = new Insets( 0, 0, 15, 0 );
        c.gridx      = 0;
        c.gridy      = row;
        c.gridwidth  = 2;
        // Shows 12 rows of 400 pixels; single selection because Next and Details each act on one
        // selected value.
        lstInfoletList.setVisibleRowCount(12);
        lstInfoletList.setFixedCellWidth( 400 );
        lstInfoletList.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scrollPane = new JScrollPane(lstInfoletList);
        gb.setConstraints(scrollPane, c );
        p.add(scrollPane );
        row ++;

        c.fill       = GridBagConstraints.HORIZONTAL;
        c.insets     = new Insets( 0, 0, 15, 0 );
        c.gridx      = 0;
        c.gridy      = row;
        c.gridwidth  = 2;
        gb.setConstraints( lblMandatory, c );
        p.add( lblMandatory );
        row ++;


        // Nested panel holding Details, Next and Cancel in one row so they can be aligned as a
        // group.
        JPanel p1            = new JPanel();
        GridBagLayout gb1    = new GridBagLayout();
        GridBagConstraints c1  = new GridBagConstraints();

        p1.setLayout( gb1 );
        c1.fill      = GridBagConstraints.NONE;
        c1.anchor    = GridBagConstraints.EAST;
        c1.gridx     = 0;
        c1.gridy     = 0;
        c1.gridwidth = 1;
        gb1.setConstraints( btnDetails, c1 );
        p1.add( btnDetails );

        c1.gridx       = 1;
        c1.gridy       = 0;
        c1.insets      = new Insets( 0, 15, 0, 0 );
        c1.gridwidth   = 1;
        gb1.setConstraints( btnNext, c1 );
        p1.add( btnNext );


        c1.gridx       = 2;
        c1.gridy       = 0;
        c1.insets      = new Insets( 0, 15, 0, 0 );
        // Only Cancel is anchored west; Details and Next keep the east anchor set above.
        c1.anchor      = GridBagConstraints.WEST;
        gb1.setConstraints( btnCancel, c1 );
        p1.add( btnCancel );

        // The button panel sits in the last row, right-aligned across both columns, with padding
        // and insets cleared.
        c.fill       = GridBagConstraints.NONE;
        c.anchor     = GridBagConstraints.EAST;
        c.gridx      = 0;
        c.gridy      = row;
        c.gridwidth  = 2;
        c.ipadx = 0;
        c.ipady  = 0;
        c.insets      = new Insets( 0, 0, 0, 0 );
        gb.setConstraints( p1, c );
        p.add( p1 );


        // Do not exit from here!

        w.addWindowListener( new WindowAdapter()

            {

                /**

                 * method reqd. for closing window

                 * @see java.awt.event.WindowAdapter#windowClosing(

                 * java.awt.event.WindowEvent)

                 * @param e WindowEvent

                 */

                public void windowClosing( WindowEvent e )

                { }

            } );


        // Button click listeners

        btnNext.addActionListener( this );

        // Cancel, Next, Go and Details all route to actionPerformed, which tells them apart by
        // source.
        btnCancel.addActionListener( this );

        btnSearch.addActionListener( this );



        btnDetails.addActionListener( this );
        // Mouse events on the list feed mouseClicked, where a double click acts as Next.
        lstInfoletList.addMouseListener( this );

         // focus listeners

        btnNext.addFocusListener( this );

        // focusGained and focusLost are empty, so these registrations have no effect here.
        btnCancel.addFocusListener( this );

        btnDetails.addFocusListener( this );

        // Enter in the search field triggers the same search as the Go button.
        txtSearch.addKeyListener(this);


        // Filled last, after all components exist; this is the query that runs during
        // construction.
        loadProcessFlowObjectProperties();


        return p;

    }



    /**
     * Builds a query on the view picked by category and returns one HashMap per row with name, ID
     * and mandatory-filter count. Only the emptiness of criteria matters; its text is never used.
     * The search box text is used as a case-insensitive LIKE pattern with no wildcards added, so
     * "sales" matches only a name equal to SALES in any case, while "%sales%" matches any name
     * containing it. If an exception occurs it is logged and the rows read so far are returned.
     */
    public ArrayList getMetricList ( String criteria ) {
        Connection con         = null;
        Statement stmt         = null;
        ResultSet rs           = null;
        ArrayList metricList = new ArrayList();
        try {
            String selectQry = "";
            // An empty search box gives the full list even when criteria is non-empty; for example
            // processSearch passes "search", so pressing Go with an empty box reloads every
            // infolet.
            if ( criteria.equals ("") || txtSearch.getText().equals("") ) {
                // The non-push view is also restricted to the current user via getUserId; the
                // other two filter by enterprise only.
                if ( category.equals("pushinfolet") )
                    selectQry = "SELECT " + S_C_METRIC_NAME + ", " + S_C_METRIC_ID +
                     ", " + S_C_MANDATORY_FILTERS + " FROM SI_EMS_PUSH_INFOLETS_V WHERE ENTERPRISE_ID = " + getEnterpriseId();
                else if ( category.equals("nonpushinfolet") )
                    selectQry = "SELECT " + S_C_METRIC_NAME + ", " + S_C_METRIC_ID +
                     ", " + S_C_MANDATORY_FILTERS + " FROM SI_EMS_NON_PUSH_METRICS_V WHERE ENTERPRISE_ID = " + getEnterpriseId()
                     + " AND USER_ID = " + getUserId();
                else if ( category.equals("allinfolet") )
                    selectQry = "SELECT " + S_C_METRIC_NAME + ", " + S_C_METRIC_ID +
                     ", " + S_C_MANDATORY_FILTERS + " FROM SI_EMS_INFOLETS_V WHERE ENTERPRISE_ID = " + getEnterpriseId();
            } else {
                // Same three views, with the search text embedded in quotes after
                // SQLHelper.stringQuote and both sides upper-cased for the comparison.
                if ( category.equals("pushinfolet") )
                    selectQry = "SELECT " + S_C_METRIC_NAME + ", " + S_C_METRIC_ID +
                    ", " + S_C_MANDATORY_FILTERS + " FROM SI_EMS_PUSH_INFOLETS_V WHERE ENTERPRISE_ID = " + getEnterpriseId() +
                    " AND UPPER(METRIC_NAME) LIKE UPPER('" + SQLHelper.stringQuote(txtSearch.getText()) + "')";
                else if ( category.equals("nonpushinfolet") )
                    selectQry = "SELECT " + S_C_METRIC_NAME + ", " + S_C_METRIC_ID +
                    ", " + S_C_MANDATORY_FILTERS + " FROM SI_EMS_NON_PUSH_METRICS_V WHERE ENTERPRISE_ID = " + getEnterpriseId() +
                    " AND USER_ID = " + getUserId() + " AND UPPER(METRIC_NAME) LIKE UPPER('" +
                    SQLHelper.stringQuote(txtSearch.getText()) + "')";
                else if ( category.equals("allinfolet") )
                    selectQry = "SELECT " + S_C_METRIC_NAME + ", " + S_C_METRIC_ID +
                    ", " + S_C_MANDATORY_FILTERS + " FROM SI_EMS_INFOLETS_V WHERE ENTERPRISE_ID = " + getEnterpriseId() +
                    " AND UPPER(METRIC_NAME) LIKE UPPER('" + SQLHelper.stringQuote(txtSearch.getText()) + "')";
            }
            // Appended in both branches, so the list is always sorted by name.
            selectQry = selectQry + " ORDER BY METRIC_NAME";
            Logger.debug( CLASS_ID, "infolet list sql: " + selectQry, null );
            con                    = getDefaultConnection( CLASS_ID, true );
            // This early return skips the assignment to curFormInfoletList below, which then keeps
            // its earlier value; the finally block still returns the connection.
            if ( isDBDown() ) return metricList;
            // The cursor is read-only and only iterated forward with next.
            stmt                   = con.createStatement
                ( ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY );
            rs                     = stmt.executeQuery( selectQry );
            while ( rs.next() ) {
                HashMap metricInfo = new HashMap();
                // Columns are read by position; MANDATORY_FILTERS may come back null, which
                // callers treat as zero.
                metricInfo.put( S_C_METRIC_NAME, rs.getString(1) );
                metricInfo.put( S_C_METRIC_ID, rs.getString(2) );
                metricInfo.put( S_C_MANDATORY_FILTERS, rs.getString(3) );
                metricList.add( metricInfo );
            }
            Logger.debug( CLASS_ID, "infolet list query FINISHED................", null );
        } catch ( Exception e ) {
            Logger.debug( CLASS_ID, "exception: " + e, e );
        } finally {
            // Runs on success, on exception and on the isDBDown return; the connection is returned
            // before the result set and statement are closed.
            returnConnection( con );
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(stmt);
        }
        // Cached for processNext, which needs the IDs behind the displayed names.
        curFormInfoletList = metricList;
        return metricList;
    }

    public void focusGained ( FocusEvent e ) {
    }

    public void focusLost ( FocusEvent e ) {
    }

    public void mouseClicked(MouseEvent e) {
        if(e.getSource() == lstInfoletList){
            // A double click on the list acts like the Next button.
            if(e.getClickCount()==2){

                processNext();
            }
        }
    }
    public void mouseReleased(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mousePressed(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}


    public void actionPerformed ( ActionEvent ae )

    {

        Object obj       = ae.getSource();



        // Dispatch compares object identity with the button fields, which hold the instances
        // created in initialize.
        if ( obj == btnCancel ) {

            // Cancel button is pressed

            disposeForm();

        } else if ( obj == btnNext ) {

            // Next button is pressed
            processNext();

        } else if ( obj == btnSearch ) {

            // Go button is pressed

            processSearch();
        }
        else if ( obj == btnDetails ) {

            // An empty list shows an error; with no selection the first entry is used, the same
            // defaults as processNext.
            if (this.lstInfoletList.getModel().getSize() == 0 ) {
                JOptionPane.showMessageDialog( w,getErrorMessage( "no_infolet_available" ), "Error", JOptionPane.ERROR_MESSAGE );
                return;
            }
            if (this.lstInfoletList.isSelectionEmpty()) {
                this.lstInfoletList.setSelectedIndex(0);
            }


            String curPrompt = this.lstInfoletList.getSelectedValue().toString();

            // The '*' marker is display only, so it is removed before the name is handed on.
            curPrompt = removeLastStar(curPrompt);


            // Opens the details window owned by this dialog for the chosen name; this dialog stays
            // open.
            new InfoletDetails( d, curPrompt );


        }


    }
    /**
     * Re-queries with the current search text and rebuilds the list, adding '*' when the
     * mandatory-filter count is above 0. Example: name "Revenue" with count "2" shows "Revenue*";
     * count null, "" or "0" shows "Revenue". A non-numeric count makes Integer.valueOf throw
     * NumberFormatException, which is not caught here.
     */
    void processSearch(){
        ArrayList metricList = getMetricList ( "search" );
        Vector vector = new Vector();
        for ( int i=0; i<metricList.size(); i++ ) {
            String curName = ( (HashMap) metricList.get( i) ).get( S_C_METRIC_NAME ).toString();
            String mandatoryFilter = (String) ( (HashMap) metricList.get( i) ).get( S_C_MANDATORY_FILTERS );
            int numMandatoryFilter = 0;
            if(mandatoryFilter != null && mandatoryFilter.length() > 0 ){
                numMandatoryFilter = Integer.valueOf(mandatoryFilter).intValue();
            }
            if(numMandatoryFilter > 0) curName += "*";
            vector.addElement( curName );
        }
        // setListData replaces the whole model, so any earlier selection is dropped.
        lstInfoletList.setListData( vector );
    }

    /**
     * Resolves the selected entry to a metric ID and opens ColumnListSelection with it and all
     * stored context. Example: list ["A*", "B"] with nothing selected selects "A*", strips it to
     * "A", then takes the ID of the first cached row named "A".
     */
    public void processNext()
    {
    	if (this.lstInfoletList.getModel().getSize() == 0 ) {
            JOptionPane.showMessageDialog( w,getErrorMessage( "no_infolet_available" ), "Error", JOptionPane.ERROR_MESSAGE );
            return;
            }
        String curPrompt = "";
        // With no selection the first entry is chosen and visibly selected.
        if (this.lstInfoletList.getSelectedIndex() < 0) {
                  this.lstInfoletList.setSelectedIndex(0);
              }

            curPrompt = this.lstInfoletList.getSelectedValue().toString();

            curPrompt = removeLastStar(curPrompt);
            // Stays 0 when no cached row has the selected name.
            int curId          = 0;


         // Linear search that stops at the first name match, so with duplicate names the earliest
         // row in the cached order wins.
         for ( int i=0; i<curFormInfoletList.size(); i++ ) {
            HashMap tempHash = (HashMap) curFormInfoletList.get( i );
            String tempMetricName = tempHash.get( S_C_METRIC_NAME ).toString();
            if ( curPrompt.equals( tempMetricName ) ) {
                curId = Integer.valueOf( tempHash.get( S_C_METRIC_ID ).toString() ).intValue();
                break;
            }
        }
        Logger.debug( CLASS_ID, "leave InfoletListSelection form", null );

        // Wait cursor covers building and starting the next form; the arrow returns once startForm
        // returns.
        setCursorWait();


        new ColumnListSelection( d, data, attrTable, inputTable, defaultInputTable, securityTable,
                                 rowNum, colNum, curPrompt, curId, isNextFormContinued,
                                 infoletName, inputCategory).startForm();

        setCursorArrow();

        // This dialog is disposed only after the next form's startForm call has returned.
        disposeForm();
    }


    /**
     * Initial fill of the list; passes an empty criteria so the query is unfiltered, then applies
     * the same '*' marking and number parsing as processSearch.
     */
    public void loadProcessFlowObjectProperties()

    {

            ArrayList metricList = getMetricList ( "" );

            Vector vector = new Vector();
            for ( int i=0; i<metricList.size(); i++ ) {
                String curName = ( (HashMap) metricList.get( i) ).get( S_C_METRIC_NAME ).toString();
                String mandatoryFilter = (String) ( (HashMap) metricList.get( i) ).get( S_C_MANDATORY_FILTERS );
                int numMandatoryFilter = 0;
                if(mandatoryFilter != null && mandatoryFilter.length() > 0 ){
                    numMandatoryFilter = Integer.valueOf(mandatoryFilter).intValue();
                }
                if(numMandatoryFilter > 0) curName += "*";
                vector.addElement( curName );
            }
            lstInfoletList.setListData( vector );
    }
    public void keyPressed(KeyEvent e){
        if(e.getSource() == txtSearch){
            // Only the Enter key in the search field starts a search; other keys are ignored.
            if(e.getKeyCode() == KeyEvent.VK_ENTER){
               processSearch();
            }
        }
    }
    public void keyReleased(KeyEvent e){}
    public void keyTyped(KeyEvent e){}


    /**
     * Removes at most one trailing '*'; null or empty input yields "". Example: "Sales*" gives
     * "Sales", "Sales**" gives "Sales*", and "Sales" is returned unchanged.
     */
    public static String removeLastStar ( String objectname ) {
        String newString = "";
        if ( objectname == null || objectname.length() == 0 ) return newString;
        if ( objectname.charAt(objectname.length() - 1) == '*' )
            newString = objectname.substring(0, objectname.length() - 1);
        else
            newString = objectname;
        return newString;
    }

}// End of class
