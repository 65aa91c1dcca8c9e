/*
 * Shows a modal dialog that lists the enterprise's reports from the database, lets the user filter
 * them by name and pick one, and attaches the pick to a report table supplied by the caller. The
 * constructor builds the dialog, and initialize lays out the components, registers this object as
 * the listener for the buttons, list and search field, and fills the list through
 * loadProcessFlowObjectProperties. Every list refresh goes through getReportList, which also
 * stores the rows in reportList so processSubmit can map the chosen name back to its report and
 * metric IDs. On submit the attached report table gets a new model, a parameter form opens when
 * the report has parameters, and the dialog is disposed.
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
import java.sql.PreparedStatement;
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

/**
 * This class generates an instance of a Report List Selection pop up.
 */

public class ReportListSelection  extends WorkFlowDBAccess implements ActionListener, MouseListener,FocusListener, KeyListener
{
    static final String CLASS_ID = "ReportListSelection";
    /**
     * Map keys under which getReportList stores each row's columns and under which processSubmit
     * reads them back and builds rows for attachedReportTable.
     */
    final String S_C_REPORT_NAME = "REPORT_NAME";
    final String S_C_REPORT_ID = "REPORT_ID";
    final String S_C_METRIC_ID = "METRIC_ID";


    /**
     * Passed unchanged to the CommonParameters form that processSubmit opens.
     */
    HashMap data;
	
	JLabel lblReportList = new JLabel("Report List");
	JList lstReportList = new JList();
	JLabel lblSearch = new JLabel("Search for Report");
	/**
	 * Replaced by image buttons in initialize; listeners are attached only after that, so
	 * actionPerformed compares against the replacement instances.
	 */
	JButton btnSubmit = new JButton("");
	JButton btnCancel = new JButton("");
	JButton btnSearch = new NoFocusJButton("");
	JTextField txtSearch = new JTextField(7);

	/* Button Icons */
	ImageIcon cancelIcon;
	ImageIcon submitIcon;
	ImageIcon goIcon;
	ImageIcon cancelFocusIcon;
	ImageIcon submitFocusIcon;
	ImageIcon cancelPressedIcon;
	ImageIcon submitPressedIcon;


	/**
	 * attachedReportTable receives the chosen report; all five tables are handed to
	 * CommonParameters when the report has parameters.
	 */
	JTable attachedReportTable;
	JTable attrTable;
	JTable inputTable;
	JTable defaultInputTable;
	JTable securityTable; 
    String infoletName;


	/**
	 * Rows from the latest completed getReportList call, in the same order as the names shown in
	 * lstReportList.
	 */
	ArrayList reportList ;

    /**
     * Construct a Report Data Selecion form.
     * @param	f   parent frame
     * @param	data   table-model data 
     */
    public ReportListSelection (JFrame f, HashMap data, JTable attachedReportTable, JTable attrTable, JTable inputTable, JTable defaultInputTable,
                                JTable securityTable,String infoletName)
    {
        super();
        this.data = data;
        this.attachedReportTable = attachedReportTable;
        this.attrTable = attrTable;
        this.inputTable = inputTable;
        this.defaultInputTable = defaultInputTable;
        this.securityTable = securityTable;
        this.infoletName = infoletName;
        // The dialog is modal and owned by the given frame; initialize runs before pack so the
        // packed dialog contains its panel, and setSize then replaces the packed size with a fixed
        // 480 by 400.
        d = new JDialog(f,true);
        w = d;
        d.getContentPane().add(initialize());
        d.setTitle("ProcessFlow Designer -  Select One Report");
        d.pack();
        d.setSize(480,400);
        d.setLocation(20,20);
    }

    /*
     * Initialize the form compnentns
     */
    JPanel initialize() {

        // images //
        String imgPath = getImagePath();
        // Submit and cancel each get normal, focus and pressed icons; the Go button gets a single
        // icon.
        cancelIcon          = new ImageIcon(imgPath + "button_cancel.gif");
        submitIcon          = new ImageIcon(imgPath + "button_submit.gif");
        goIcon              = new ImageIcon(imgPath + "button_go.gif");
        cancelFocusIcon     = new ImageIcon(imgPath + "button_cancel_focus.gif");
        submitFocusIcon     = new ImageIcon(imgPath + "button_submit_focus.gif");
        cancelPressedIcon   = new ImageIcon(imgPath + "button_cancel_focus_pressed.gif");
        submitPressedIcon   = new ImageIcon(imgPath + "button_submit_focus_pressed.gif");
        btnSubmit = new AllowedCustomJButton("",submitFocusIcon,submitIcon,submitPressedIcon);
        btnCancel = new AllowedCustomJButton("",cancelFocusIcon,cancelIcon,cancelPressedIcon);
        btnCancel.setIcon(cancelIcon);
        btnCancel.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
        btnSubmit.setIcon(submitIcon);
        btnSubmit.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
        btnSearch.setIcon(goIcon);
        btnSearch.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
        lblReportList.setFont(Constant.labelFont);
        lblReportList.setForeground(Constant.labelColor);
        lblSearch.setFont(Constant.labelFont);
        lblSearch.setForeground(Constant.labelColor);

        JScrollPane scrollBar ;

        // insert the components to the pane//
        int row = 0;
        // One GridBag grid of two columns and five rows: search label, search field with Go
        // button, list label, scrolling list, button panel. The single constraints object c is
        // reused, so each step resets only what differs from the previous component.
        JPanel p = new JPanel();
        GridBagLayout g = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        p.setLayout(g);

        //first line //

        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0,0,0,0); //top padding
        c.gridx = 0;
        c.gridy = row;
        c.gridwidth = 2;
        g.setConstraints(lblSearch, c);
        p.add(lblSearch);

        //second line//
        row++;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(0,0,0,0); //top padding

        // Internal padding widens the search field by 70 by 2 pixels when UtilsWF.needLessPad is
        // true, otherwise by 140 by 5.
        if(UtilsWF.needLessPad()) {

            c.ipadx=70;
            c.ipady=2;
        }
        else
        {
            c.ipadx=140;
            c.ipady=5;
        }

        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = row;
        c.gridwidth = 1;
        g.setConstraints(txtSearch,c);
        p.add(txtSearch);

         c.insets = new Insets(0,15,0,0);
         c.fill = GridBagConstraints.NONE;
         c.anchor = GridBagConstraints.WEST;
         // Padding is reset so the search field's widening does not carry over to the Go button
         // and the later rows.
         c.ipadx=0;
         c.ipady=0;
         c.gridx = 1;
         c.gridy = row;
         g.setConstraints(btnSearch,c);
         p.add(btnSearch);

        //third line//

        row++;
        // The list label and the scroll pane span both columns and stretch horizontally; the
        // anchor set to WEST earlier still applies to them.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(15,0,0,0); //top padding
        c.gridx = 0;
        c.gridy = row;
        c.gridwidth = 2;
        g.setConstraints(lblReportList, c);
        p.add(lblReportList);

         row++;
         c.insets = new Insets(0,0,15,0);
         c.gridx = 0;
         c.gridy = row;
         c.gridwidth = 2;

         // Twelve visible rows, 400 pixels per cell, and single selection, so processSubmit has at
         // most one name to look up.
         lstReportList.setVisibleRowCount(12);
         lstReportList.setFixedCellWidth(400);
         lstReportList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION );

         scrollBar  = new JScrollPane(lstReportList);
         g.setConstraints(scrollBar,c);
         p.add(scrollBar);

        // buttons line//
        row++;
        // Submit and Cancel go into a nested panel so both fit in one cell of the outer grid,
        // which is anchored to the east.
        JPanel p1 = new JPanel();
        GridBagLayout g1 = new GridBagLayout();
        GridBagConstraints c1 = new GridBagConstraints();
        p1.setLayout(g1);

        c1.fill = GridBagConstraints.NONE;
        c1.anchor = GridBagConstraints.EAST;
        c1.gridx = 0;
        c1.gridy = 0;
        c1.gridwidth = 1;
        g1.setConstraints(btnSubmit,c1);
        p1.add(btnSubmit);

        c1.gridx = 1;
        c1.gridy = 0;
        c1.insets = new Insets(0,15,0,0); 
        c1.anchor = GridBagConstraints.WEST;
        g1.setConstraints(btnCancel,c1);
        p1.add(btnCancel);


        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.gridx = 0;
        c.gridy = row;
        c.gridwidth = 2;
        c.ipadx = 0;
        c.ipady = 0;
        c.insets = new Insets(0,0,0,0); //top padding
        g.setConstraints(p1,c);
        p .add(p1);

        w.addWindowListener(new WindowAdapter() {
           public void windowClosing(WindowEvent we) {
           }
        });
        btnSubmit.addActionListener(this);
        btnCancel.addActionListener(this);
        lstReportList.addMouseListener(this);
        btnSearch.addActionListener(this);

        btnSubmit.addFocusListener(this);
        btnCancel.addFocusListener(this);

        txtSearch.addKeyListener(this);

       // The list is filled from the database while the dialog is still being built, before the
       // constructor packs it.
       loadProcessFlowObjectProperties();

       return p;
    }

	/**
	 * Queries the current enterprise's reports, sorted by name, and returns one map per row. An
	 * empty fromSearch or an empty search box gives the full list. Otherwise the box text is bound
	 * to a case-insensitive LIKE: sales matches only a name equal to it ignoring case, while
	 * sales% matches names starting with it. The result is also stored in reportList.
	 */
	public ArrayList getReportList(String fromSearch) {

		Connection conn = null;
		PreparedStatement pstmt= null;
		ResultSet rs= null;

		ArrayList listReport = new ArrayList();

		try {
			String clause="";
			String searchText = null;

			if (fromSearch.equals("") || txtSearch.getText().equals("")){
				clause= new StringBuffer().append("SELECT REPORT_NAME, REPORT_ID, METRIC_ID FROM SI_SYSTEMI_REPORTS_V ").append("WHERE ENTERPRISE_ID = ").append(getEnterpriseId()).append(" ORDER BY REPORT_NAME").toString();
			}
			else{
				/* search */
				searchText = txtSearch.getText();
				clause= new StringBuffer().append("SELECT REPORT_NAME, REPORT_ID, METRIC_ID FROM SI_SYSTEMI_REPORTS_V")
					.append(" WHERE ENTERPRISE_ID = ").append(getEnterpriseId())
					.append(" AND UPPER(REPORT_NAME) LIKE UPPER(?)")
					.append(" ORDER BY REPORT_NAME")
					.toString();
			}
			// When the database is reported down, the empty list is returned at once and
			// reportList keeps its previous rows; the finally block still returns the connection.
			conn=getDefaultConnection(CLASS_ID, true);
			if(isDBDown()) {
                return listReport;
            }

			pstmt = conn.prepareStatement(clause);
			// searchText is set only in the search branch, whose SQL is the only text with a
			// placeholder.
			if (searchText != null) {
				pstmt.setString(1, searchText);
			}
			rs = pstmt.executeQuery();

			while (rs.next()) {
				HashMap mapReport = new HashMap();

				mapReport.put (S_C_REPORT_NAME, rs.getString(1));
				mapReport.put (S_C_REPORT_ID, rs.getString(2));
				mapReport.put (S_C_METRIC_ID, rs.getString(3));

				listReport.add(mapReport);
			}

		}
		catch(Exception ex) {
			// After a query error the rows read so far are still stored in reportList and
			// returned.
			Logger.error(CLASS_ID, new StringBuffer().append("exception: ").append(ex).toString(), ex);
		}
		finally	{

			returnConnection(conn);

			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(pstmt);

		}

		this.reportList = listReport;
		return listReport;
	}

	/**
	 * Returns true when the parameter popup view has at least one row for the report whose
	 * incremental_key is not Y; NVL counts a null key as N. Any error gives false. The caller owns
	 * conn; only the statement and the result set are closed here.
	 */
	static boolean isReportHasParam(Connection conn, String reportID) {

		PreparedStatement pstmt= null;
		ResultSet rs= null;
		boolean bReportHasParam = false;

		try {
			String sqlStr = new StringBuffer()
							.append("SELECT METRIC_ID FROM SI_REPORTS_PARAM_POPUP_V WHERE REPORT_ID = ?")
							.append(" AND NVL(incremental_key,'N') <> 'Y'")
							.toString();
			Logger.debug(CLASS_ID, new StringBuffer().append("this report: ").append(reportID).append(" has param sql: ")
					.append(sqlStr).toString(), null);
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setString(1, reportID);

			rs = pstmt.executeQuery();

			if(rs.next())
				bReportHasParam = true;

		}
		catch(Exception ex) {
			Logger.error(CLASS_ID, new StringBuffer().append("exception: ").append(ex).toString(), ex);
		}
		finally	{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(pstmt);

		}
		return(bReportHasParam);

	}

	/**
	 * Borrows a default connection, delegates to the static overload and returns the connection in
	 * finally, which also runs after the early return. Returns false when the database is down or
	 * an error occurs.
	 */
	boolean isReportHasParam(String reportID) {

		Connection conn = null;
		boolean bReportHasParam = false;

		try {

			conn=getDefaultConnection(CLASS_ID, true);
			if(isDBDown()) {
                return bReportHasParam;
            }

            return isReportHasParam(conn,reportID);
        }
		catch(Exception ex) {
			Logger.error(CLASS_ID, new StringBuffer().append("exception: ").append(ex).toString(), ex);
		}
		finally	{
			returnConnection(conn);
		}

		return(bReportHasParam);

	}



	/*
     * implement FocusListener
     */
    public void focusGained(FocusEvent e) {}

    public void focusLost(FocusEvent e) {}

    /**
     * A double click on the list submits, the same as the Submit button.
     */
    public void mouseClicked(MouseEvent event)
    {
        Object source = event.getSource();
        if (source == lstReportList)
            if (event.getClickCount() == 2)
          		 processSubmit();
    }


    public void mouseReleased(MouseEvent event) {}

    public void mouseEntered(MouseEvent event) {}

    public void mousePressed(MouseEvent event) {}

    public void mouseExited(MouseEvent event) {}

    public void actionPerformed(ActionEvent evt)
    {
        Object obj = evt.getSource();

		if (obj == btnCancel) {
               disposeForm();
        }
		else if (obj == btnSubmit) {
               processSubmit();
        }
        else if (obj == btnSearch)  {

        	processSearch();
        }

    }

    /**
     * Reloads the list with matching names. Because getReportList falls back to the full list when
     * the box is empty, searching with an empty box restores all reports.
     */
    void processSearch() {

    	  ArrayList repList = getReportList("search");
          Vector v = new Vector();
          for (int i=0;i<repList.size();i++)
          {
              v.addElement (((HashMap)(repList.get(i))).get(S_C_REPORT_NAME).toString());
          }
          lstReportList.setListData(v);
    }
    public void processSubmit()
    {

        if (validFields() == false) {
             return;
        }

        // With no selection the first name is taken; validFields has already made sure the list is
        // not empty.
        if(lstReportList.getSelectedIndex() < 0)
            lstReportList.setSelectedIndex(0);

        String sReportListName = lstReportList.getSelectedValue().toString();

        // find which record
        int nIndex = 0;
        // Maps the shown name back to its row in reportList. If names repeat, the first match
        // wins; if none matches, index 0 stays.
        for (int i=0;i<reportList.size();i++)
        {
            if (((HashMap)(reportList.get(i))).get(S_C_REPORT_NAME).toString().equals(sReportListName))
            {
                nIndex = i;
                break;
            }
        }
		String sReportID = ((HashMap)(reportList.get(nIndex))).get(S_C_REPORT_ID).toString();
		String sMetricID = ((HashMap)(reportList.get(nIndex))).get(S_C_METRIC_ID).toString();

        // get the report table model

        ArrayList reportsList = new ArrayList();
        // Rebuilds the table's current rows as maps, skipping rows whose name cell is null or
        // empty.
        for (int i=0; i < attachedReportTable.getModel().getRowCount(); i++)             // get data from UI
        {
             Object obj = attachedReportTable.getModel().getValueAt(i,0);
             if (obj != null && !obj.equals(""))
             {
             	String sReportName = obj.toString();

                // A report that is already attached stops the submit with an error before the
                // table model is changed.
                if (sReportName.equals(sReportListName))
                {
                    JOptionPane.showMessageDialog(w,getErrorMessage("duplicate_report"), "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                HashMap reportData = new HashMap();
                reportData.put(S_C_REPORT_NAME, sReportName);

                String sLayoutMode = attachedReportTable.getModel().getValueAt(i,1).toString();
                // The layout text becomes a code: Link gives 1, Inline gives 2, and any other text
                // falls back to 1.
                int nLayoutMode = 1;   // default : link
                if (sLayoutMode.equals("Link"))
                    nLayoutMode = 1;
                else if (sLayoutMode.equals("Inline"))
                    nLayoutMode = 2;

                reportData.put("LAYOUT_MODE",  nLayoutMode + "");

                reportsList.add(reportData);
             }
        }

        // The new report is appended last with layout code 1, the Link mode.
        HashMap reportData = new HashMap();
        reportData.put(S_C_REPORT_NAME, sReportListName);
        reportData.put("LAYOUT_MODE",  "1");

        reportsList.add(reportData);

        // Setting a new model replaces every old row, so the copied rows above are what keep
        // earlier reports; the layout checkbox is then set up on the new model.
        InfoletPanelReport model = new InfoletPanelReport(reportsList);
        attachedReportTable.setModel(model);

        InfoletUtil.setLayoutModeCheckBox(attachedReportTable);

        // Only reports with parameters open the parameter form, with this dialog as its parent,
        // before this dialog is disposed.
        if (isReportHasParam(sReportID))
		{
			CommonParameters parameterForm = new CommonParameters(d,data,sMetricID,sReportID,"",0,"report","",
						    attrTable, inputTable,defaultInputTable,securityTable,infoletName,true,attachedReportTable, true);
			parameterForm.startForm();
		}

        disposeForm();
    }

    /**
     * Fails, with an error message, only when the list holds no reports.
     */
    boolean validFields()		// validation
    {
        if (lstReportList.getModel().getSize() == 0)
        {
            JOptionPane.showMessageDialog(w,getErrorMessage("no_report_available"), "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }


        return true;
    }




    /**
     * Loads the full report list; the empty argument tells getReportList to apply no filter.
     */
    public void loadProcessFlowObjectProperties()
    {

     	// build reportNameList

          ArrayList repList = getReportList("");
          Vector v = new Vector();
          for (int i=0;i<repList.size();i++)
          {
              v.addElement (((HashMap)(repList.get(i))).get(S_C_REPORT_NAME).toString());
          }
          lstReportList.setListData(v);
    }

   /**
    * Implement KeyListener Interface
    */

    public void keyPressed(KeyEvent event) {

       Object source=event.getSource();

       // Pressing Enter in the search field runs the same search as the Go button.
       if (source==this.txtSearch && event.getKeyCode() == KeyEvent.VK_ENTER)
         processSearch();
   }

   public void keyReleased(KeyEvent event) {}

   public void keyTyped(KeyEvent event) {}

}
