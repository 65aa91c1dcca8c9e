/*
 * Shows a window listing login audit rows of record type 1 that have no record type 2 row with the
 * same login sequence id, joined to their user and enterprise and filtered by application code and
 * by name patterns. The constructor builds the frame, and initialize lays out the search fields,
 * the radio buttons, the table and the OK button, then runs a first load with code "P". Afterwards
 * the search button, or Enter in either name field, calls processSearch. It turns the radio
 * selection into a code, runs the static query, and replaces the table model with one built from
 * the returned list of maps. The radio buttons, text fields and table are fields shared by the
 * layout code and the search code.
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

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumn;

/**
 * One instance is registered as the action listener for both buttons, the key listener for both
 * name fields, the mouse listener for the table and the focus listener for OK, so each handler
 * checks the event source.
 */
public class ViewLoggedUsers extends WorkFlowDBAccess implements ActionListener, MouseListener, FocusListener, KeyListener {



			static final String CLASS_ID = "ViewLoggedUsers";

			/**
			 * Map keys under which getLoggedUserList stores each selected column of a row.
			 */
			static final String ENTERPRISE_NAME = "ENTERPRISE_NAME";
			static final String USER_ID = "USER_ID";
			static final String USER_NAME = "USER_NAME";
			static final String FIRST_NAME = "FIRST_NAME";
			static final String LAST_NAME = "LAST_NAME";
			static final String TIMESTAMP = "TIMESTAMP";
			static final String USER_IP = "USER_IP";
			static final String APPLICATION_CODE = "APPLICATION_CODE";


			/**
			 * Replaced in initialize by a custom button carrying the OK icons before any listener
			 * is attached, so this first instance is never shown.
			 */
			JButton btnOk = new JButton ("");
			JButton btnSearch = new NoFocusJButton ("");
			ImageIcon okIcon;
			ImageIcon goIcon;


			JLabel lblCurrentUsing = new JLabel ("Currently Using:");
			JRadioButton rbPf = new JRadioButton ("PF Designer");
			JRadioButton rbWeb = new JRadioButton ("Web Application");
			JRadioButton rbEither = new JRadioButton ("Either");

			JLabel lblSearch = new JLabel ("Search");
			JLabel lblSearchFirstName = new JLabel ("First Name:");
			JLabel lblSearchLastName = new JLabel ("Last Name:");

			JTextField txtSearchFirstName = new JTextField ();
			JTextField txtSearchLastName = new JTextField ();

			ImageIcon okFocusIcon;
			ImageIcon okPressedIcon;

			JTable table;



			public ViewLoggedUsers () {

				this.f = new JFrame();
				this.w = this.f;
				this.f.setIconImage(new ImageIcon(getImagePath() + "logo_32x32.gif").getImage());
				// initialize runs before pack, so the frame is sized from a finished panel; the
				// setSize call that follows then overrides the packed size.
				this.f.getContentPane().add(this.initialize());
				this.f.setTitle("ProcessFlow Designer -  View Active Users");
				this.f.pack();
				this.f.setSize (920, 380);
				this.f.setLocation(50, 50);

				this.f.show();
			}

			/**
			 *   Builds the main panel and loads the initial data.
			 */
			JPanel initialize () {

				String imagePath = getImagePath();
				this.okIcon = new ImageIcon (imagePath + "button_ok.gif");
				this.okFocusIcon = new ImageIcon (imagePath + "button_ok_focus.gif");
				this.okPressedIcon = new ImageIcon (imagePath + "button_ok_focus_pressed.gif");
				this.goIcon = new ImageIcon (imagePath + "button_go.gif");

				// The custom button takes separate icons for the focused, normal and pressed
				// states.
				this.btnOk = new AllowedCustomJButton("", this.okFocusIcon, this.okIcon, this.okPressedIcon);
				this.btnOk.setIcon(this.okIcon);
				this.btnOk.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
				this.btnSearch.setIcon(this.goIcon);
				this.btnSearch.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
				this.lblCurrentUsing.setFont (Constant.labelFont);
				this.lblSearch.setFont (Constant.labelBoldFont);
				this.lblSearchFirstName.setFont (Constant.labelFont);
				this.lblSearchLastName.setFont (Constant.labelFont);

				this.lblCurrentUsing.setForeground (Constant.labelColor);
				this.lblSearch.setForeground (Constant.labelColor);
				this.lblSearchFirstName.setForeground (Constant.labelColor);
				this.lblSearchLastName.setForeground (Constant.labelColor);


				// Row counter for the grid; one constraints object is reused for every cell, so
				// each field it changes stays in force until it is set again.
				int r = 0;
				JPanel panel = new JPanel ();
				GridBagLayout gbl = new GridBagLayout();
				GridBagConstraints c = new GridBagConstraints();
				panel.setLayout( gbl );


				c.fill = GridBagConstraints.HORIZONTAL;
				c.anchor = GridBagConstraints.WEST;

				// add a row heading
				c.insets = new Insets (15,15,0,15);
				c.gridx = 0;
				c.gridy = r;
				c.gridwidth = 2;
				gbl.setConstraints (this.lblSearch, c);
				panel.add (this.lblSearch);


				// move to next row
				r ++;

				// add a row of information
				c.anchor = GridBagConstraints.NORTH;
				c.insets = new Insets (0,15,0,0);
				c.gridx = 0;
				c.gridy = r;
				c.gridwidth = 1;
				JPanel searchPanel = this.getSearchPanel ();
				gbl.setConstraints (searchPanel, c);
				panel.add (searchPanel);

				// add a row of information
				c.anchor = GridBagConstraints.NORTH;
				c.insets = new Insets (0,30,0,0);
				c.gridx = 1;
				c.gridy = r;
				c.gridwidth = 1;
				JPanel radioPanel = this.getRadioPanel ();
				gbl.setConstraints (radioPanel, c);
				panel.add (radioPanel);

				r ++;

				// table of logged users
				this.table = new JTable ();
				this.table.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
				this.table.addMouseListener( this );
				JScrollPane tableScrollPane = new JScrollPane( this.table );
				c.gridx = 0;
				c.gridy = r;
				c.gridwidth = 3;
				// make the table bigger
				if ( UtilsWF.needLessPad () ) {
					c.ipadx = 425;
					c.ipady = 100;
				}
				else {
					c.ipadx = 850;
					c.ipady = 200;
				}

				// add some padding
				c.insets = new Insets (15,15,0,15);
				gbl.setConstraints (tableScrollPane, c);
				panel.add (tableScrollPane);

				r ++;

				// add a row of information
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.EAST;
				c.gridx = 2;
				c.gridy = r;
				c.gridwidth = 1;
				// The ipad values set for the table would otherwise carry over to the OK button
				// through the shared constraints.
				c.ipadx = 0;
				c.ipady = 0;
				c.insets = new Insets (15, 15, 15, 15);
				gbl.setConstraints (this.btnOk, c);
				panel.add (this.btnOk);


				this.w.addWindowListener (
					new WindowAdapter () {
						public void windowClosing (WindowEvent e) {}
					});
				this.btnOk.addActionListener (this);
				this.btnSearch.addActionListener (this);
				this.btnOk.addFocusListener (this);

				this.txtSearchFirstName.addKeyListener( this );
				this.txtSearchLastName.addKeyListener( this );


				// load up the data
				this.loadProcessFlowObjectProperties (  );


				return panel;

			}



			JPanel getSearchPanel () {

				// overall panel for search
				JPanel overallPanel = new JPanel ();

				int r = 0;
				GridBagLayout gbl = new GridBagLayout();
				GridBagConstraints c = new GridBagConstraints();
				overallPanel.setLayout( gbl );

				c.fill = GridBagConstraints.HORIZONTAL;
				c.anchor = GridBagConstraints.WEST;

				// add a row of information

				c.insets = new Insets (0,0,0,0);
				c.gridx = 0;
				c.gridy = r;
				c.gridwidth = 1;
				gbl.setConstraints (this.lblSearchFirstName, c);
				overallPanel.add (this.lblSearchFirstName);

				c.insets = new Insets (0,15,0,0);
				c.gridx = 1;
				gbl.setConstraints (this.lblSearchLastName, c);
				overallPanel.add (this.lblSearchLastName);

				// move to next row
				r ++;
				c.insets = new Insets (0,0,0,0);
				c.gridx = 0;
				c.gridy = r;
				c.gridwidth = 1;
				gbl.setConstraints (this.txtSearchFirstName, c);
				overallPanel.add (this.txtSearchFirstName);

				c.insets = new Insets (0,15,0,0);
				c.gridx = 1;
				gbl.setConstraints (this.txtSearchLastName, c);
				overallPanel.add (this.txtSearchLastName);

				return overallPanel;

			}



			JPanel getRadioPanel () {

				// panel for the application choice and the search button
				JPanel overallPanel = new JPanel ();

				GridBagLayout gbl = new GridBagLayout();
				GridBagConstraints c = new GridBagConstraints();
				overallPanel.setLayout( gbl );

				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.WEST;

				// Grouping makes the three choices exclusive, but none is selected until a load or
				// search picks one.
				ButtonGroup group = new ButtonGroup ();
				group.add (rbPf);
				group.add (rbWeb);
				group.add (rbEither);


				// add label in first row
				c.insets = new Insets (0,5,0,0);
				c.gridx = 0;
				c.gridy = 0;
				c.gridwidth = 3;
				gbl.setConstraints (this.lblCurrentUsing, c);
				overallPanel.add (this.lblCurrentUsing);



				// add a row of information

				this.rbPf.setFont(Constant.labelFont);
				this.rbWeb.setFont (Constant.labelFont);
				this.rbEither.setFont (Constant.labelFont);

				c.insets = new Insets (0,0,0,0);
				c.gridx = 0;
				c.gridy = 1;
				c.gridwidth = 1;
				gbl.setConstraints (this.rbPf, c);
				overallPanel.add (this.rbPf);

				c.insets = new Insets (0,10,0,0);
				c.gridx = 1;
				gbl.setConstraints (this.rbWeb, c);
				overallPanel.add (this.rbWeb);

				c.insets = new Insets (0,10,0,0);
				c.gridx = 2;
				gbl.setConstraints (this.rbEither, c);
				overallPanel.add (this.rbEither);


				c.insets = new Insets (0,15,0,0);
				// The search button shares the radio row as a fourth column, to the right of
				// Either.
				c.gridx = 3;
				gbl.setConstraints (this.btnSearch, c);
				overallPanel.add (this.btnSearch);

				return overallPanel;

			}




			/**
			 * Returns a list of maps, one per matching row. If anything fails, the error is logged
			 * and the list is returned as built so far, so callers get an empty or partial list
			 * rather than an exception.
			 */
			public static ArrayList getLoggedUserList ( Connection connection, String applicationCode, String firstName, String lastName ) {

				Statement statement = null;
				ResultSet rs = null;

				ArrayList list = new ArrayList ();

				try {

					String sql = " select u.user_name , u.first_name, u.last_name , a.timestamp, e.enterprise_name, u.user_id,  a.user_ip, a.application_code from "

							+ " si_user_login_audit a , "
							+ " si_users u , "

							+ " si_ent e "

							+ " where "
							// only logged
							+ " a.record_type=1 ";

					// if pf or web app
					if ( applicationCode.equalsIgnoreCase ("W") || applicationCode.equalsIgnoreCase ("P") ) {

						// Only "W" or "P" (in any case) add this filter; any other code, such as
						// "A" from processSearch, leaves the application unrestricted.
						sql += " and a.application_code = '" + applicationCode + "' ";

					}

					// The not-exists clause keeps a type-1 row only when no type-2 row shares its
					// login sequence id. A blank name adds no condition. For "jo%" it adds
					// UPPER(u.first_name) LIKE UPPER('jo%'), with the value passed through
					// SQLHelper.stringQuote first, which makes the match case-insensitive and
					// honours wildcards typed by the user.
					sql += " and u.user_id = a.user_id and "
						   + " e.enterprise_id = u.enterprise_id and  "
						   // users with no post logging
						   + " not exists (select 1 from  si_user_login_audit slu where slu.login_sequence_id = a.login_sequence_id and slu.record_type = 2) "

						   + (( firstName.length () == 0 ) ? "" : " AND UPPER(u.first_name) LIKE UPPER('" + SQLHelper.stringQuote ( firstName ) + "')")
						   + (( lastName.length () == 0 ) ? "" : " AND UPPER(u.last_name) LIKE UPPER('" + SQLHelper.stringQuote ( lastName ) + "')");

					Logger.debug ( CLASS_ID, "user list sql: " + sql, null );

					statement = connection.createStatement();
					rs = statement.executeQuery (sql);
					while (rs.next ()) {

						HashMap map = new HashMap ();
						// Column positions follow the select list order; changing that order
						// requires changing these indexes.
						map.put (USER_NAME, rs.getString (1));
						map.put (FIRST_NAME, rs.getString (2));
						map.put (LAST_NAME, rs.getString (3));
						map.put (TIMESTAMP, rs.getString (4));
						map.put (ENTERPRISE_NAME, rs.getString (5));
						map.put (USER_ID, rs.getString (6));
						map.put (USER_IP, rs.getString (7));
						map.put (APPLICATION_CODE, rs.getString (8));


						list.add (map);

					}


				}
				catch (Exception e) {
					Logger.error (CLASS_ID, "exception: " + e, e);
				}
				finally  {
					// Runs on success and failure alike, so the result set and statement are
					// closed even when the query throws.
					SQLHelper.closeResultSet (rs);
					SQLHelper.closeStatement (statement);
				}


				return ( list );

			}





			// FocusListener methods
			public void focusGained (FocusEvent e) {
			}

			public void focusLost (FocusEvent e) {
			}


			// MouseListener Methods
			public void mouseClicked (MouseEvent e)  {
			}
			public void mouseReleased (MouseEvent e)  {
			}
			public void mouseEntered (MouseEvent e)  {
			}
			public void mousePressed (MouseEvent e)  {
			}
			public void mouseExited (MouseEvent e)  {
			}





			/**
			 * Only OK and Search are wired to this listener; any other source falls through and
			 * does nothing.
			 */
			public void actionPerformed (ActionEvent ae) {



				Object source = ae.getSource();

				// OK was selected
				if ( source == this.btnOk ) {

					this.disposeForm ();

				}
				// Search was selected
				else if ( source == this.btnSearch ) {

					this.processSearch ();


				}



			}

			/**
			 * Reads the radio selection and both name fields, then replaces the table contents
			 * with the matching rows.
			 */
			void processSearch () {

				// if blank
				if ( this.rbPf.isSelected () == false && this.rbWeb.isSelected () == false && this.rbEither.isSelected () == false ) {
					this.rbEither.setSelected (true);
				}

				// "A" reaches the query as a code that adds no application filter; P and W
				// override it.
				String applicationCode = "A";
				if ( this.rbPf.isSelected () == true ) {
					applicationCode = "P";
				}
				else if ( this.rbWeb.isSelected () == true ) {
					applicationCode = "W";
				}


				Connection connection = null;

				try {


					connection = this.getDefaultConnection ( CLASS_ID, true );
					// This early return still passes through finally, so the connection is handed
					// back to returnConnection.
					if ( this.isDBDown () ) {
						return;
					}


					// Names are trimmed, so fields holding only spaces count as blank and add no
					// name filter.
					ArrayList list =  getLoggedUserList ( connection, applicationCode, this.txtSearchFirstName.getText ().trim (), this.txtSearchLastName.getText ().trim ());

					// create a table model for the table
					UsersTableModel model = new UsersTableModel ( list );

					// set the model for the table
					this.table.setModel ( model );

					// adjust column size
					adjustColumnSize ( this.table );

				}
				catch (Exception e) {
					Logger.error ( CLASS_ID, "exception: " + e, e );
				}
				finally {
					this.returnConnection ( connection );
				}

			}


			/**
			 * Sets the preferred width by column index; index 7 and beyond fall to the default of
			 * 100. These are preferred widths only, so the table can still resize columns to fill
			 * its width.
			 */
			void adjustColumnSize ( JTable table ) {

				TableColumn column = null;
				for (int i = 0; i < table.getColumnCount(); i++) {

					column = table.getColumnModel().getColumn( i );

					switch ( i ) {

						case 0:column.setPreferredWidth(100);break;

						case 1:column.setPreferredWidth(50);break;

						case 2:column.setPreferredWidth(100);break;

						case 3:column.setPreferredWidth(100);break;

						case 4:column.setPreferredWidth(80);break;

						case 5:column.setPreferredWidth(170);break;

						case 6:column.setPreferredWidth(200);break;

						default:column.setPreferredWidth(100);

					}

				}

			}


			/**
			 * Gives each row a fixed height of 20 pixels; only the initial load calls it.
			 */
			void adjustRowHeight ( JTable table ) {


				table.setRowHeight ( 20 );

			}

			/**
			 *  Load the users logged in to the PF Designer into the table
			 *
			 *  @see    #initialize
			 */
			public void loadProcessFlowObjectProperties (  ) {

				Connection connection = null;


				try {

					connection = this.getDefaultConnection ( CLASS_ID, true );
					if ( this.isDBDown () ) {
						// Returns before any rows are loaded or any radio button is selected;
						// finally still hands back the connection.
						return;
					}

					// set to PF Designer
					this.rbPf.setSelected (true);


					ArrayList list = getLoggedUserList ( connection, "P", "", "" );
					// create a table model for the table
					UsersTableModel model = new UsersTableModel ( list );

					// set the model for the table
					this.table.setModel ( model );

					// adjust column size
					adjustColumnSize ( this.table );
					adjustRowHeight ( this.table );

				}
				catch (Exception e) {
					Logger.error ( CLASS_ID, "exception: " + e, e );
				}
				finally {
					this.returnConnection ( connection );
				}



			}



			// KeyListener methods
			public void keyPressed(KeyEvent e) {

				// if its enter in one of the search fields
				if ( ( 	 e.getSource () == this.txtSearchFirstName ) || ( e.getSource () == this.txtSearchLastName ) ) {
					// Enter runs the same search as the search button; other keys are left to the
					// text field.
					if ( e.getKeyCode () == KeyEvent.VK_ENTER ) {

						this.processSearch ();

					}
				}


			}
			public void keyReleased(KeyEvent e) {
			}
			public void keyTyped(KeyEvent e) {
			}






		}
