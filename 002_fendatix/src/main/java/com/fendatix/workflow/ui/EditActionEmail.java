/*
 * Provides a Swing editor for an email action in a process flow. It lays out fields for name,
 * subject, text, recipients, associated reports, priority and report placement, fills them from a
 * shared HashMap, and on Submit validates and writes the edited values back into that same map.
 * Either constructor builds the window and calls initialize, which lays out the panel, wires the
 * listeners and then calls loadProcessFlowObjectProperties to read the report catalogue and
 * existing attachments from the database. The radio buttons only update the priority and
 * putReportIn fields, which are copied into the map on Submit. Static helpers query the parameter
 * and attachment tables and keep the report JList, the parameter entries in the map and the
 * attachment list in step.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

/**
 * Connection handling, cursor changes, id lookups and error texts come from inherited methods such
 * as getDefaultConnection, returnConnection, setCursorWait and getErrorMessage. The class listens
 * to its own buttons, radio buttons and report list.
 */
public class EditActionEmail
  extends com.fendatix.workflow.ui.WorkFlowDBAccess
  implements java.awt.event.ActionListener, java.awt.event.FocusListener, java.awt.event.MouseListener
{

  /**
   * Map of action properties owned by the caller. The form reads it on load and writes into the
   * same object on Submit. Besides the C_ keys it also uses ACTION_PARAMETERS,
   * ASSOCIATE_INFOLET_PARAMETERS and ZAPLET_INFOLET_ID.
   */
  HashMap data;

  /**
   * Tag passed to every Logger call in this class.
   */
  static final String CLASS_ID = "EditActionEmail";
  /**
   * Keys into the data map. Several string values differ from the constant names, for example
   * C_ASSOCIATED_INFOLET is ASSOCIATED_METRIC_NAME and C_CRITICAL is ACTION_RUN_TYPE, so use the
   * constants rather than retyping the keys.
   */
  static final String C_ACTION_ID = "ACTION_ID";
  static final String C_ACTION_NAME = "ACTION_NAME";
  static final String C_TEMPLATE_NAME = "TEMPLATE_NAME";
  static final String C_MESSAGE_SUBJECT = "MESSAGE_SUBJECT";
  static final String C_MESSAGE_TEXT = "MESSAGE_TEXT";
  static final String C_ASSOCIATED_INFOLET = "ASSOCIATED_METRIC_NAME";
  static final String C_ASSOCIATED_INFOLET_ID = "ASSOCIATED_METRIC_ID";
  static final String C_PRIORITY = "MESSAGE_PRIORITY";
  static final String C_EMAIL_TO = "RECIPIENT_EMAIL";
  static final String C_PUT_REPORT_IN = "ATTACHMENT_OPTION";
  static final String C_ATTACHMENT = "ATTACHMENT_TYPE";
  static final String C_CRITICAL = "ACTION_RUN_TYPE";
  static final String C_ZAPLET_STYLE = "ZAPLET_STYLE";
  static final String C_ACTION_ATTACHMENTS = "ACTION_ATTACHMENTS";

  /**
   * These two are replaced by image buttons in initialize before any listener is attached, so only
   * the replacements ever receive events.
   */
  JButton btnSubmit = new JButton("");
  JButton btnCancel = new JButton("");
  /**
   * These buttons are kept as created here and only get icons and empty borders in initialize.
   */
  JButton btnEditParam = new NoFocusJButton("");
  JButton btnSearchInfolet = new NoFocusJButton("");
  JButton btnDeleteInfolet = new NoFocusJButton("");
  JButton btnViewAddressBook = new NoFocusJButton("");

  ImageIcon cancelIcon;
  ImageIcon submitIcon;
  ImageIcon editParamIcon;
  ImageIcon searchInfoletIcon;
  ImageIcon deleteInfoletIcon;
  ImageIcon viewAddressBookIcon;

  /**
   * The focus and pressed variants are passed to the image buttons built in initialize.
   */
  ImageIcon cancelFocusIcon;
  ImageIcon submitFocusIcon;
  ImageIcon cancelPressedIcon;
  ImageIcon submitPressedIcon;

  JLabel lblActionName = new JLabel("Action Name*");
  JLabel lblMessageSubject = new JLabel("Message Subject*");
  JLabel lblMessageText = new JLabel("Message Text");
  JLabel lblAssociatedReport = new JLabel("Associated Report");
  JLabel lblPriority = new JLabel("Priority:");
  JLabel lblEmailTo = new JLabel("Email To*");
  JLabel lblPutReportIn = new JLabel("Put Report In:");
  JLabel lblAttachmentType = new JLabel("Attachment Type:");

  /**
   * Built with MaxLengthDocument limits of 60 and 300. Separately, validFields rejects a trimmed
   * subject longer than 300 characters.
   */
  JTextField txtActionName = new JTextField( new MaxLengthDocument( 60 ), "", 15 );
  JTextField txtMessageSubject = new JTextField( new MaxLengthDocument( 300 ), "", 15 );
  /**
   * Neither text area has a document limit. validFields rejects trimmed text longer than 1000
   * characters in each.
   */
  JTextArea txtMessageText = new JTextArea( 5, 10 );
  JTextArea txtEmailTo = new JTextArea( 3, 10 );

  /**
   * Holds report display names. On load these come from CONCAT_NAME, which is the user name, a dot
   * and the report name. Every list action looks names up in reportList to get report and metric
   * ids.
   */
  JList lstAssociatedReport = new JList();

  /**
   * Labels for cmbAttachment. attachmentArrayValue holds the stored code at the same index, so
   * both arrays must keep the same length and order. On Submit the selected label is matched to
   * its index to store the code, for example 'XML (.xml)' at index 2 stores 10. On load the
   * reverse lookup is done.
   */
  String attachmentArray[] = new String[]
  {
    "Text (.txt)", "HTML (.html)", "XML (.xml)", "EXCEL (.csv)",
    "Postscript (.pdf)"
  };
  int attachmentArrayValue[] = new int[]
  {
    5, 6, 10, 7,
    9
  };
  String priorityArray[] = new String[]
  {
    "Low", "Medium", "High"
  };
  String attachmentOptionArray[] = new String[]
  {
    "Email Body", "Attachment"
  };

  JComboBox cmbAttachment = new JComboBox( attachmentArray );
  JRadioButton rbLow = new JRadioButton( "Low" );
  JRadioButton rbMedium = new JRadioButton( "Medium" );
  JRadioButton rbHigh = new JRadioButton( "High" );
  JRadioButton rbEmailBody = new JRadioButton( "Email Body" );
  JRadioButton rbAttachment = new JRadioButton( "Attachment" );

  /**
   * Priority code: 1 high, 2 medium, 3 low. It is set by the radio handlers and from C_PRIORITY on
   * load. The default 2 matches the Medium button selected in initialize.
   */
  int priority = 2;
  /**
   * Report placement code: 1 for email body, 2 for attachment. The default 2 matches rbAttachment,
   * which initialize selects.
   */
  int putReportIn = 2;
  /**
   * Written to C_CRITICAL on every Submit. Nothing in this class changes it from 1.
   */
  int critical = 1;
  /**
   * True only for a child dialog. Cancel and Submit dispose the window only in that case;
   * otherwise the window stays open.
   */
  boolean popupForm = false;

  /**
   * Report catalogue loaded in loadProcessFlowObjectProperties. It is the lookup table that maps
   * list names to report ids, metric ids and metric names.
   */
  ArrayList reportList = new ArrayList();

  /**
   * Standalone variant: builds its own frame and shows it at once. The title gets the action name
   * and, when present, the id in parentheses, so name 'Welcome' with id 42 ends in '- Welcome
   * (42)'. setSize after pack fixes the window at 630 by 520 whatever the packed size was.
   */
  public EditActionEmail(HashMap data){
    this.data = data;
    // w must be set before initialize, because initialize registers the close listener on w and
    // validFields uses w as the parent of its error dialogs.
    f = new JFrame();
    w = f;
    f.setIconImage( new ImageIcon( getImagePath() + "logo_32x32.gif" ).getImage() );
    f.getContentPane().add(initialize());
    if( this.data.get(C_ACTION_NAME) != null )
    {
      f.setTitle( "ProcessFlow Designer -  Edit Action Details - Email - " + this.data.get(C_ACTION_NAME).toString() );
      if( this.data.get(C_ACTION_ID) != null )
        f.setTitle( f.getTitle() + " (" + this.data.get(C_ACTION_ID).toString() + ")" );
    }
    else
    {
      f.setTitle( "ProcessFlow Designer -  Edit Action Details - Email" );
    }

    f.pack();

    f.setSize( 630, 520 );
    f.setLocation( 100, 150 );
    f.setResizable( false );
    f.show();
  }

  /**
   * Dialog variant owned by p. aflag is the JDialog modal flag and isChild sets popupForm. Unlike
   * the frame constructor it does not show the window, so the caller must make the dialog visible.
   */
  public EditActionEmail( JFrame p, HashMap data, boolean aflag, boolean isChild )
  {
    this.data = data;
    // Assigned before initialize for the same reason as in the frame constructor.
    d = new JDialog( p, aflag );
    w = d;
    popupForm = isChild;
    d.getContentPane().add( initialize() );

    if( this.data.get(C_ACTION_NAME) != null )
    {
      d.setTitle( "ProcessFlow Designer -  Edit Action Details - Email - " + this.data.get(C_ACTION_NAME).toString() );
      if( this.data.get(C_ACTION_ID) != null )
        d.setTitle( d.getTitle() + " (" + this.data.get(C_ACTION_ID).toString() + ")" );
    }
    else
    {
      d.setTitle( "ProcessFlow Designer -  Edit Action Details - Email" );
    }

    d.pack();

    d.setSize( 630, 520 );
    d.setResizable( false );
    d.setLocation( 100, 150 );
  }

  /**
   * Builds and returns the form panel, then loads the stored values into it. It needs w already
   * set. The GridBag row is counted in y and one gc is reused for every component, so each setting
   * (insets, fill, anchor, gridwidth, gridheight, ipadx, ipady) carries over to later components
   * until it is changed again.
   */
  JPanel initialize()
  {
    String imgPath = getImagePath();
    cancelIcon = new ImageIcon( imgPath + "button_cancel.gif" );
    submitIcon = new ImageIcon( imgPath + "button_submit.gif" );

    editParamIcon = new ImageIcon( imgPath + "button_edit_parameters.gif" );
    searchInfoletIcon = new ImageIcon( imgPath + "button_more.gif" );
    deleteInfoletIcon = new ImageIcon( imgPath + "button_minus.gif" );
    viewAddressBookIcon = new ImageIcon( imgPath + "button_more.gif" );

    cancelFocusIcon = new ImageIcon( imgPath + "button_cancel_focus.gif" );
    submitFocusIcon = new ImageIcon( imgPath + "button_submit_focus.gif" );

    cancelPressedIcon = new ImageIcon( imgPath + "button_cancel_focus_pressed.gif" );
    submitPressedIcon = new ImageIcon( imgPath + "button_submit_focus_pressed.gif" );

    // Replaces the field-initialised buttons with image buttons that take focus, normal and
    // pressed icons. The listeners added near the end of this method attach to these new objects.
    btnSubmit = new AllowedCustomJButton( "", submitFocusIcon, submitIcon, submitPressedIcon );
    btnCancel = new AllowedCustomJButton( "", cancelFocusIcon, cancelIcon, cancelPressedIcon );

    btnCancel.setIcon( cancelIcon );
    btnCancel.setBorder( new EmptyBorder( new Insets( 0, 0, 0, 0 ) ) );

    btnSubmit.setIcon( submitIcon );
    btnSubmit.setBorder( new EmptyBorder( new Insets( 0, 0, 0, 0 ) ) );

    btnEditParam.setIcon( editParamIcon );
    btnEditParam.setBorder( new EmptyBorder( new Insets( 0, 0, 0, 0 ) ) );

    btnDeleteInfolet.setIcon( deleteInfoletIcon );
    btnDeleteInfolet.setBorder( new EmptyBorder( new Insets( 0, 0, 0, 0 ) ) );

    btnSearchInfolet.setIcon( searchInfoletIcon );
    btnSearchInfolet.setBorder( new EmptyBorder( new Insets( 0, 0, 0, 0 ) ) );

    btnViewAddressBook.setIcon( viewAddressBookIcon );
    btnViewAddressBook.setBorder( new EmptyBorder( new Insets( 0, 0, 0, 0 ) ) );

    lblActionName.setFont( Constant.labelFont );
    lblMessageSubject.setFont( Constant.labelFont );
    lblMessageText.setFont( Constant.labelFont );
    lblAssociatedReport.setFont( Constant.labelFont );
    lblPriority.setFont( Constant.labelFont );
    lblEmailTo.setFont( Constant.labelFont );
    lblPutReportIn.setFont( Constant.labelFont );
    lblAttachmentType.setFont( Constant.labelFont );

    lblActionName.setForeground( Constant.labelColor );
    lblMessageSubject.setForeground( Constant.labelColor );
    lblMessageText.setForeground( Constant.labelColor );
    lblAssociatedReport.setForeground( Constant.labelColor );
    lblPriority.setForeground( Constant.labelColor );
    lblEmailTo.setForeground( Constant.labelColor );
    lblPutReportIn.setForeground( Constant.labelColor );
    lblAttachmentType.setForeground( Constant.labelColor );

    lstAssociatedReport.setFont( Constant.labelFont );

    int y = 0;
    JPanel mainPanel = new JPanel();
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints gc = new GridBagConstraints();

    mainPanel.setLayout( gridbag );


    // A gridwidth of 5 spans all columns used below: the report list, its button panel and the
    // three priority buttons in columns 2 to 4.
    gc.gridwidth = 5;
    gc.fill = GridBagConstraints.NONE;
    gc.anchor = GridBagConstraints.WEST;
    gc.gridx = 0;
    gc.gridy = y;
    gridbag.setConstraints( btnEditParam, gc );
    mainPanel.add( btnEditParam );

    y++;
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.insets = new Insets( 20, 0, 0, 0 );

    gc.gridx = 0;
    gc.gridy = y;
    gridbag.setConstraints( lblActionName, gc );
    mainPanel.add( lblActionName );

    y++;
    gc.insets = new Insets( 0, 0, 0, 0 );
    gc.gridx = 0;
    gc.gridy = y;
    gridbag.setConstraints( txtActionName, gc );
    mainPanel.add( txtActionName );

    y++;

    gc.gridwidth = 5;
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.insets = new Insets( 20, 0, 0, 0 );
    gc.gridx = 0;
    gc.gridy = y;
    gridbag.setConstraints( lblMessageSubject, gc );
    mainPanel.add( lblMessageSubject );

    y++;
    gc.insets = new Insets( 0, 0, 0, 0 );
    gc.gridx = 0;
    gc.gridy = y;

    gridbag.setConstraints( txtMessageSubject, gc );
    mainPanel.add( txtMessageSubject );

    y++;

    gc.insets = new Insets( 20, 0, 0, 0 );
    gc.gridx = 0;
    gc.gridy = y;
    gridbag.setConstraints( lblMessageText, gc );
    mainPanel.add( lblMessageText );

    y++;
    gc.insets = new Insets( 0, 0, 0, 0 );
    gc.gridx = 0;
    gc.gridy = y;
    // needLessPad selects half padding for the message text pane: 275 by 40 instead of 550 by 80.
    if( UtilsWF.needLessPad() )
    {
      gc.ipadx = 275;
      gc.ipady = 40;
    }
    else
    {
      gc.ipadx = 550;
      gc.ipady = 80;
    }

    txtMessageText.setLineWrap( true );
    txtMessageText.setWrapStyleWord( true );
    JScrollPane messageTextPane = new JScrollPane( txtMessageText );
    messageTextPane.setHorizontalScrollBarPolicy(
      JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
    messageTextPane.setVerticalScrollBarPolicy(
      JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );
    gridbag.setConstraints( messageTextPane, gc );
    mainPanel.add( messageTextPane );

    y++;
    // Padding is reset so it does not carry into the label row. gridwidth drops to 1 so the two
    // labels can sit in columns 0 and 2.
    gc.ipadx = 0;
    gc.ipady = 0;
    gc.insets = new Insets( 20, 0, 0, 80 );
    gc.gridx = 0;
    gc.gridy = y;
    gc.gridwidth = 1;
    gridbag.setConstraints( lblAssociatedReport, gc );
    mainPanel.add( lblAssociatedReport );

    gc.insets = new Insets( 20, 0, 0, 0 );
    gc.gridx = 2;
    gc.gridy = y;
    gridbag.setConstraints( lblPriority, gc );
    mainPanel.add( lblPriority );

    y++;
    gc.insets = new Insets( 0, 0, 0, 0 );
    gc.gridx = 0;
    gc.gridy = y;

    // The report list pane gets half padding in the same case: 100 by 5 instead of 200 by 10.
    if( UtilsWF.needLessPad() )
    {
      gc.ipadx = 100;
      gc.ipady = 5;
    }
    else
    {
      gc.ipadx = 200;
      gc.ipady = 10;
    }
    lstAssociatedReport.setMaximumSize( new java.awt.Dimension( 130, 30 ) );
    lstAssociatedReport.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    JScrollPane reportListPane = new JScrollPane( lstAssociatedReport );
    reportListPane.setVerticalScrollBarPolicy(
      JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
    reportListPane.setHorizontalScrollBarPolicy(
      JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
    gridbag.setConstraints( reportListPane, gc );
    mainPanel.add( reportListPane );

    // *******  Infolet Button Panel
    JPanel infoletButtonPanel = new JPanel();
    GridBagLayout b_gridbag = new GridBagLayout();
    GridBagConstraints b_gc = new GridBagConstraints();
    infoletButtonPanel.setLayout( b_gridbag );

    b_gc.insets = new Insets( 0, 0, 0, 0 );
    b_gc.fill = GridBagConstraints.NONE;
    b_gc.anchor = GridBagConstraints.WEST;
    b_gc.gridx = 0;
    b_gc.gridy = 0;
    b_gridbag.setConstraints( btnSearchInfolet, b_gc );
    infoletButtonPanel.add( btnSearchInfolet );

    b_gc.insets = new Insets( 0, 5, 0, 0 );
    b_gc.fill = GridBagConstraints.NONE;
    b_gc.anchor = GridBagConstraints.WEST;
    b_gc.gridx = 1;
    b_gc.gridy = 0;
    b_gridbag.setConstraints( btnDeleteInfolet, b_gc );
    infoletButtonPanel.add( btnDeleteInfolet );

    // The padding used by the list is cleared here, or it would also enlarge the button panel and
    // the radio buttons.
    gc.ipadx = 0;
    gc.ipady = 0;
    gc.insets = new Insets( 0, 5, 0, 20 );
    gc.fill = GridBagConstraints.NONE;
    gc.anchor = GridBagConstraints.WEST;
    gc.gridx = 1;
    gc.gridy = y;

    gridbag.setConstraints( infoletButtonPanel, gc );
    mainPanel.add( infoletButtonPanel );
    // ***************  End of Infolet Panel

    gc.anchor = GridBagConstraints.EAST;
    // The priority buttons share the report list row in columns 2 to 4, anchored east, centre and
    // west so they sit close together.
    gc.fill = GridBagConstraints.NONE;
    gc.insets = new Insets( 0, 0, 0, 0 );
    gc.gridx = 2;
    gc.gridy = y;
    gridbag.setConstraints( rbLow, gc );
    mainPanel.add( rbLow );

    gc.anchor = GridBagConstraints.CENTER;
    gc.gridx = 3;
    gc.gridy = y;
    gridbag.setConstraints( rbMedium, gc );
    mainPanel.add( rbMedium );

    gc.anchor = GridBagConstraints.WEST;
    gc.gridx = 4;
    gc.gridy = y;
    gridbag.setConstraints( rbHigh, gc );
    mainPanel.add( rbHigh );

    y++;
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.anchor = GridBagConstraints.WEST;
    gc.insets = new Insets( 20, 0, 0, 80 );
    gc.gridx = 0;
    gc.gridy = y;
    gridbag.setConstraints( lblEmailTo, gc );
    mainPanel.add( lblEmailTo );

    gc.insets = new Insets( 20, 0, 0, 0 );
    gc.gridx = 2;
    gc.gridy = y;
    gridbag.setConstraints( lblPutReportIn, gc );
    mainPanel.add( lblPutReportIn );


    y++;
    gc.insets = new Insets( 0, 0, 0, 0 );
    gc.gridx = 0;
    gc.gridy = y;
    // A gridheight of 2 lets the recipients pane cover this row and the attachment-type row below
    // it, which only uses columns 3 and 4.
    gc.gridheight = 2;

    gc.fill = GridBagConstraints.BOTH;
    gc.anchor = GridBagConstraints.NORTHWEST;

    txtEmailTo.setLineWrap( true );
    txtEmailTo.setWrapStyleWord( true );
    JScrollPane emailToPane = new JScrollPane( txtEmailTo );
    emailToPane.setHorizontalScrollBarPolicy(
      JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
    emailToPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
    gridbag.setConstraints( emailToPane, gc );
    mainPanel.add( emailToPane );

    gc.insets = new Insets( 0, 5, 0, 0 );
    gc.fill = GridBagConstraints.NONE;
    gc.anchor = GridBagConstraints.WEST;
    gc.gridx = 1;
    gc.gridy = y;
    gridbag.setConstraints( btnViewAddressBook, gc );
    mainPanel.add( btnViewAddressBook );


    gc.insets = new Insets( 0, 20, 0, 0 );
    gc.fill = GridBagConstraints.NONE;
    gc.anchor = GridBagConstraints.NORTHWEST;
    gc.gridx = 2;
    gc.gridy = y;
    // gridwidth 2 makes Email Body span columns 2 and 3, leaving column 4 for Attachment.
    // gridheight goes back to 1 so the recipients span does not leak into later cells.
    gc.gridwidth = 2;
    gc.gridheight = 1;

    gridbag.setConstraints( rbEmailBody, gc );
    mainPanel.add( rbEmailBody );

    gc.gridx = 4;
    gc.gridy = y;
    gc.gridwidth = 1;

    gridbag.setConstraints( rbAttachment, gc );
    mainPanel.add( rbAttachment );

    y++;
    // The attachment type label and its combo sit on the next row in columns 3 and 4, beside the
    // lower half of the recipients pane.
    gc.insets = new Insets( 0, 0, 0, 5 );

    gc.anchor = GridBagConstraints.WEST;
    gc.gridx = 3;
    gc.gridy = y;
    gridbag.setConstraints( lblAttachmentType, gc );
    mainPanel.add( lblAttachmentType );

    gc.insets = new Insets( 0, 0, 0, 0 );
    gc.anchor = GridBagConstraints.NORTHWEST;
    gc.gridx = 4;
    gc.gridy = y;
    gridbag.setConstraints( cmbAttachment, gc );
    mainPanel.add( cmbAttachment );

    y++;

    // ******  Button Panel
    JPanel buttonPanel = new JPanel();
    GridBagLayout b1_gridbag = new GridBagLayout();
    GridBagConstraints b1_gc = new GridBagConstraints();
    buttonPanel.setLayout( b1_gridbag );

    b1_gc.gridx = 0;
    b1_gc.gridy = 0;
    b1_gridbag.setConstraints( btnSubmit, b1_gc );
    buttonPanel.add( btnSubmit );

    b1_gc.insets = new Insets( 0, 15, 0, 0 );

    b1_gc.gridx = 1;
    b1_gc.gridy = 0;
    b1_gridbag.setConstraints( btnCancel, b1_gc );
    buttonPanel.add( btnCancel );

    // ***************  End of Button Panel

    gc.insets = new Insets( 20, 0, 0, 0 );
    // The Submit and Cancel panel spans columns 3 and 4 of the last row, aligned to the right
    // edge.
    gc.anchor = GridBagConstraints.EAST;
    gc.gridx = 3;
    gc.gridy = y;
    gc.gridwidth = 2;
    gridbag.setConstraints( buttonPanel, gc );
    mainPanel.add( buttonPanel );

    //Add the buttons to their groups
    ButtonGroup pgroup = new ButtonGroup();
    // The groups make each set of radio buttons mutually exclusive. Their selections drive
    // priority and putReportIn only through the action events.
    pgroup.add( rbLow );
    pgroup.add( rbMedium );
    pgroup.add( rbHigh );

    ButtonGroup group = new ButtonGroup();
    group.add( rbEmailBody );
    group.add( rbAttachment );

    // These defaults match priority 2 and putReportIn 2. The load call below may replace both from
    // the map.
    rbMedium.setSelected( true );
    rbAttachment.setSelected( true );

    //Add action listeners
    w.addWindowListener(
      new java.awt.event.WindowAdapter()
      {
        // Closing the window sends the same invalid signal as Cancel.
        public void windowClosing( java.awt.event.WindowEvent e )
        {
          firePropertyChangeDataValid( false );
        }
      }
    );

    // The listeners go on btnSubmit and btnCancel only after those fields were replaced above, so
    // the visible buttons are the ones wired.
    btnSubmit.addActionListener( this );
    btnCancel.addActionListener( this );
    rbLow.addActionListener( this );
    rbMedium.addActionListener( this );
    rbHigh.addActionListener( this );
    rbEmailBody.addActionListener( this );
    rbAttachment.addActionListener( this );

    btnViewAddressBook.addActionListener( this );
    btnSearchInfolet.addActionListener( this );
    btnDeleteInfolet.addActionListener( this );
    btnEditParam.addActionListener( this );

    //Add focus listeners
    btnSubmit.addFocusListener( this );
    btnCancel.addFocusListener( this );
    // The list's mouse listener drives double-click parameter editing in mouseClicked.
    lstAssociatedReport.addMouseListener( this );

    // Loading runs last so all controls exist and their defaults can be overwritten by the stored
    // values.
    loadProcessFlowObjectProperties();

    return mainPanel;
  }

  /**
   * The focus handlers are empty and exist only to satisfy FocusListener.
   */
  public void focusGained( FocusEvent e )
  {
  }

  public void focusLost( FocusEvent e )
  {
  }

  /**
   * Dispatches on the identity of the event source. Submit is the only branch that writes the form
   * fields into the map. A failed validation, a down database or an exception leaves data
   * untouched and the window open.
   */
  public void actionPerformed( ActionEvent event )
  {
    Object source = event.getSource();
    if( source == btnCancel )
    {
      firePropertyChangeDataValid( false );
      // Only a child dialog is disposed here; otherwise the window stays open.
      if( popupForm && d != null )
        d.dispose();
    }
    else if( source == btnSubmit )
    {
      setCursorWait();

      Connection con = null;
      String customerId = "";
      String folderId = "";
      String folderLevel = "";

      try
      {
        // The connection is needed only for the parameter check in validFields. finally returns it
        // on every path, including the early returns inside try.
        con = getDefaultConnection( "EditActionEmail", true );
        // When the database is down, submission stops with the arrow cursor restored and data
        // unchanged.
        if( isDBDown() )
        {
          setCursorArrow();
          return;
        }

        if( !validFields( data, con ) )
        {
          setCursorArrow();
          return;
        }

        int enterpriseId = getEnterpriseId();
      }
      catch( Exception e )
      {
        Logger.debug( CLASS_ID, "exception: " + e, e );
        setCursorArrow();
        return;
      }

      finally
      {
        returnConnection( con );
      }

      // A missing or '0' id marks a new action and is stored as the literal 'replace'.
      // hasRequiredParameters normalises ids the same way, so pending parameter entries still
      // match the unsaved action.
      if( data.get(C_ACTION_ID) == null || data.get(C_ACTION_ID).toString().equals("0") )
        data.put(C_ACTION_ID, "replace");
      data.put(C_ACTION_NAME, txtActionName.getText());
      data.put(C_TEMPLATE_NAME, "");
      data.put(C_ZAPLET_STYLE, "N" );
      data.put(C_MESSAGE_SUBJECT, txtMessageSubject.getText());
      data.put(C_MESSAGE_TEXT, txtMessageText.getText());

      // Rebuilds ACTION_ATTACHMENTS from the current list order. It runs after the id was set
      // above, so a new action's attachments carry 'replace'.
      saveMultiAttachReports( data, lstAssociatedReport, reportList );

      data.put(C_PRIORITY, priority + "");
      String userName = getUserName();
      // The recipients text is stored only after passing through normalizeEmailAddress together
      // with the current user name.
      data.put( C_EMAIL_TO, EditActionEmailTemplate.normalizeEmailAddress(
                  txtEmailTo.getText(), userName ) );
      data.put(C_PUT_REPORT_IN, putReportIn + "");
      // Starts from the first code and overwrites it with the code whose label equals the combo
      // selection, so an unmatched selection falls back to the first code.
      data.put(C_ATTACHMENT, attachmentArrayValue[0] + "" );

      for( int j = 0; j < attachmentArray.length; j++ )
      {
        if( cmbAttachment.getSelectedItem().toString().equals( attachmentArray[j] ) )
          data.put( C_ATTACHMENT, attachmentArrayValue[j] + "" );
      }

      data.put(C_CRITICAL, critical + "");

      // The key is put with a null value, so it exists in the map but holds nothing.
      data.put("ZAPLET_INFOLET_ID", null );

      Logger.debug( CLASS_ID, " save data: " +
                    data.toString(), null );

      // The map is fully updated before the valid signal fires, and before a child dialog is
      // disposed.
      firePropertyChangeDataValid( true );
      if( popupForm && d != null )
        d.dispose();
      setCursorArrow();

    }
    else if( source == btnSearchInfolet )
    {
      setCursorWait();
      AssocReportListSelection assocReportListSelectionList = null;
      // The picker is parented to whichever window this form uses and is given the report list and
      // the data map.
      if( f != null )
        assocReportListSelectionList = new AssocReportListSelection(
          f, lstAssociatedReport, data );
      else if( d != null )
        assocReportListSelectionList =
        new AssocReportListSelection(d, lstAssociatedReport, data );

      assocReportListSelectionList.startForm();

      setCursorArrow();
    }
    else if( source == btnViewAddressBook )
    {
      setCursorWait();

      getParameterNames( data );

      AddressBookSearch abs = new AddressBookSearch( f, txtEmailTo );

      setCursorArrow();

    }
    else if( source == btnEditParam )
    {
      setCursorWait();
      ParametersForInfolet pif = new ParametersForInfolet( f, data, "email", true );
      pif.startForm();
      setCursorArrow();
    }
    else if( source == btnDeleteInfolet )
    {
      // remove an associated infolet
      // remove report from the Assoc Report List
      // remove parameters from the data hash map

      if ( lstAssociatedReport.getSelectedIndex() < 0 )
        return;

      // Deletion is by display name. The name leaves the list, its metric id is looked up in
      // reportList, and every ASSOCIATE_INFOLET_PARAMETERS entry for that metric is dropped.
      String reportName = lstAssociatedReport.getSelectedValue().toString();
      removeReportList( lstAssociatedReport, reportName );

      String metricId = AssocReportListSelection.getReportMetricId( reportList, reportName );

      removeParamsPerMetric( data, metricId );
    }
    else if( source == rbLow )
    {
      // The codes run opposite to the labels: Low is 3, Medium 2, High 1.
      priority = 3;
    }
    else if( source == rbMedium )
    {
      priority = 2;
    }
    else if( source == rbHigh )
    {
      priority = 1;
    }
    else if( source == rbEmailBody )
    {
      putReportIn = 1;
    }
    else if( source == rbAttachment )
    {
      putReportIn = 2;
    }
  }

  /**
   * Collects PARAMETER_NAME values from the maps in ACTION_PARAMETERS, skipping maps that lack
   * one. It returns an empty Vector when the list is absent or empty. Each element must be a
   * HashMap, or the cast throws.
   */
  static Vector getParameterNames( HashMap data )
  {
    Vector names = new Vector();
    ArrayList parList = ( ArrayList ) data.get( "ACTION_PARAMETERS" );

    if( parList == null || parList.size() == 0 )
      return names;

    for( int i = 0; i < parList.size(); i++ )
    {
      HashMap parMap = ( HashMap ) parList.get( i );
      if( parMap.get( "PARAMETER_NAME" ) != null )
          names.addElement( parMap.get( "PARAMETER_NAME" ).toString() );
    }

    return names;
  }

  /**
   * The checks run in order and stop at the first failure with one error dialog. First come the
   * required name, subject and recipients, then the length caps (300 for the subject, 1000 for
   * text and recipients), all on trimmed text, then parameter completeness for each listed report.
   * A subject of only spaces is therefore reported as empty, never as too long.
   */
  public boolean validFields( HashMap data, Connection con )
  {

    if( txtActionName.getText().trim().equals( "" ) )
    {
      JOptionPane.showMessageDialog(
        w, getErrorMessage( "action_name_empty" ), "Error", JOptionPane.ERROR_MESSAGE );
      return false;
    }
    if( txtMessageSubject.getText().trim().equals( "" ) )
    {
      JOptionPane.showMessageDialog(
        w, getErrorMessage( "message_subject_empty" ), "Error", JOptionPane.ERROR_MESSAGE );
      return false;
    }
    if( txtEmailTo.getText().trim().equals( "" ) )
    {
      JOptionPane.showMessageDialog(
        w, getErrorMessage( "email_to_empty" ), "Error", JOptionPane.ERROR_MESSAGE );
      return false;
    }
    if( txtMessageSubject.getText().trim().length() > 300 )
    {
      JOptionPane.showMessageDialog(
        w, getErrorMessage( "message_subject_over_limit" ), "Error", JOptionPane.ERROR_MESSAGE );
      return false;
    }
    if( txtMessageText.getText().trim().length() > 1000 )
    {
      JOptionPane.showMessageDialog(
        w, getErrorMessage( "message_text_over_limit" ), "Error", JOptionPane.ERROR_MESSAGE );
      return false;
    }
    if( txtEmailTo.getText().trim().length() > 1000 )
    {
      JOptionPane.showMessageDialog(
        w, getErrorMessage( "email_to_over_limit" ), "Error", JOptionPane.ERROR_MESSAGE );
      return false;
    }

    // Any listed report whose metric needs parameters but has no matching entry fails the whole
    // form with the db_inconsis message.
    ListModel model = lstAssociatedReport.getModel();

    for( int i = 0; i < model.getSize(); i++ )
    {
      String reportName = model.getElementAt( i ).toString();
      boolean ret = hasRequiredParameters( con,
                                           data,
                                           getEnterpriseId(),
                                           getUserId(),
                                           reportName,
                                           reportList );
      if( !ret )
      {
        JOptionPane.showMessageDialog(
          w, getErrorMessage( "db_inconsis" ), "Error", JOptionPane.ERROR_MESSAGE );
        return false;
      }
    }

    return true;
  }

  /**
   * Returns true when the report's metric needs no parameters, or when
   * ASSOCIATE_INFOLET_PARAMETERS has an entry with a matching action id and metric id. If the flag
   * query fails, getMetricParameterFlag gives 'N', so the report counts as needing none. An
   * exception here, such as a non-map element, instead yields false.
   */
  static boolean hasRequiredParameters( Connection con,
                                        HashMap data,
                                        int enterpriseId, int userId,
                                        String reportName,
                                        ArrayList reportList )
  {
    boolean hasParams = false;
    try
    {
      ArrayList vList = ( ArrayList ) data.get( "ASSOCIATE_INFOLET_PARAMETERS" );
      // A missing or '0' id becomes 'replace'. An entry with ACTION_ID ' REPLACE ' still matches,
      // because the entry side is trimmed and compared ignoring case.
      String actionId = (data.get(C_ACTION_ID) != null ? (data.get(C_ACTION_ID)).toString() : "replace" );
      if( actionId.equals( "0" ) )
        actionId = "replace";
      String metricId = com.fendatix.workflow.ui.
          AssocReportListSelection.getReportMetricId( reportList, reportName );

      // check if the report has parameters at all!
      boolean parameterNeeded = getMetricParameterFlag( con, metricId )
          .equalsIgnoreCase( "Y" );

      if( !parameterNeeded )
        hasParams = true;

      else if( parameterNeeded && vList != null && vList.size() > 0 )
      {
        for( int i = 0; i < vList.size(); i++ )
        {
          HashMap oneMap = ( HashMap ) vList.get( i );
          String thisActionId = (oneMap.get( "ACTION_ID") != null ? (oneMap.get( "ACTION_ID")).toString() : "replace" );
          String thisMetricId = (oneMap.get( "METRIC_ID") != null ? (oneMap.get( "METRIC_ID")).toString() : "" );

          if( thisActionId.equals( "0" ) )
            thisActionId = "replace";

          // Metric ids must match exactly, with no trimming or case folding, and the first match
          // ends the loop.
          if( thisActionId.trim().equalsIgnoreCase( actionId ) &&
              thisMetricId.equals( metricId ) )
          {
            hasParams = true;
            break;
          }
        }
      }
    }
    catch( Exception e )
    {
      Logger.error( CLASS_ID, "exception: " + e, e );
    }
    Logger.debug( CLASS_ID, "hasRequiredParameters: " +
                  hasParams, null );
    return hasParams;
  }

  public JButton getSubmitButton()
  {
    // Returns the same object the layout uses, the image button created in initialize.
    return btnSubmit;
  }

  public JButton getCancelButton()
  {
    return btnCancel;
  }

  /**
   * Returns the map passed in, not a copy, so it reflects the values written on Submit.
   */
  public HashMap getProperties()
  {
    return data;
  }

  /**
   * Loads the report catalogue into reportList, then copies each present key from data into its
   * control; absent keys leave the defaults. Any exception, such as a non-numeric priority, stops
   * loading at that point, leaves the later fields at their defaults and is only logged.
   */
  public void loadProcessFlowObjectProperties()
  {
    String customerId = "";
    String customerMinVID = "";
    Connection con = null;
    try
    {
      // One connection serves both the catalogue and the attachment queries, and finally returns
      // it.
      con = getDefaultConnection( "EditActionEmail", true );

      // load report list
      reportList = com.fendatix.workflow.ui.
          AssocReportListSelection.getReportList( con, "",
          getEnterpriseId() );

      if( data != null )
      {
        Logger.debug( CLASS_ID, " load data: " +
                      data.toString(), null );

        if( data.get(C_ACTION_NAME) != null )
          txtActionName.setText( data.get(C_ACTION_NAME).toString());
        if( data.get(C_TEMPLATE_NAME) != null )
        {
        }
        if( data.get(C_MESSAGE_SUBJECT) != null )
          txtMessageSubject.setText( data.get(C_MESSAGE_SUBJECT).toString());
        if( data.get(C_MESSAGE_TEXT) != null )
          txtMessageText.setText( data.get(C_MESSAGE_TEXT).toString());
        if( data.get(C_ACTION_ID) != null )
        {
          // Existing attachments are read by action id. When the query returns no rows,
          // initReportList leaves the list as it was.
          ArrayList aVc = getAttachReports( con, data.get(C_ACTION_ID).toString());
          initReportList( lstAssociatedReport, aVc );
        }
        if( data.get(C_PRIORITY) != null )
        {
          // An unknown code is still kept in priority but checks no button. For example 5 leaves
          // the Medium default checked while 5 is saved on Submit.
          priority = Integer.valueOf( data.get(C_PRIORITY).toString()).intValue();
          if( priority == 3 )
            rbLow.setSelected( true );
          else if( priority == 2 )
            rbMedium.setSelected( true );
          else if( priority == 1 )
            rbHigh.setSelected( true );
        }
        if( data.get(C_EMAIL_TO) != null )
          txtEmailTo.setText( data.get(C_EMAIL_TO).toString());
        if( data.get(C_PUT_REPORT_IN) != null )
        {
          putReportIn = Integer.valueOf( data.get(C_PUT_REPORT_IN).toString()).intValue();
          if( putReportIn == 1 )
            rbEmailBody.setSelected( true );
          else if( putReportIn == 2 )
            rbAttachment.setSelected( true );
        }
        if( data.get(C_ATTACHMENT) != null )
        {
          // The stored value is an attachment code, not an index: 7 selects 'EXCEL (.csv)'. A code
          // not in attachmentArrayValue leaves the combo on its first item.
          int idx = Integer.valueOf( data.get(C_ATTACHMENT).toString()).intValue();
          for( int j = 0; j < attachmentArrayValue.length; j++ )
          {
            if( idx == attachmentArrayValue[ j ] )
              cmbAttachment.setSelectedItem( attachmentArray[ j ] );
          }
        }

      }
    }
    catch( Exception e )
    {
      Logger.debug( CLASS_ID, "exception: " + e, e );
    }
    finally
    {
      returnConnection( con );
    }
  }

  /**
   * Returns 'Y' when the metric has at least one parameter row passing the query's filters on
   * parameter mode, metric run mode and incremental key, and 'N' otherwise. Errors are logged and
   * also give 'N'.
   */
  static String getMetricParameterFlag( Connection con, String metricId )
  {
    String flag = "N";
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sql;

    try
    {
      sql = "SELECT * FROM SI_PARAMETERS p, si_metrics m " +
          " WHERE m.metric_id = ?" +
          " AND m.METRIC_ID = p.metric_id " +
          " AND p.PARAMETER_MODE != 2 " +
          " and m.metric_run_mode =1 " +
          " and NVL(incremental_key,'N') <> 'Y'";

      Logger.debug( CLASS_ID, "getMetricParameterFlag sql: " +
                    sql, null );
      stmt = con.prepareStatement( sql );
      stmt.setString( 1, metricId );
      rs = stmt.executeQuery();
      // Only existence matters, so one row is enough and the rest are not read.
      if( rs.next() )
        flag = "Y";
    }
    catch( Exception e )
    {
      Logger.error( CLASS_ID, "exception: " + e, e );
    }
    finally
    {
      try
      {
        stmt.close();
        rs.close();
      }
      catch( Exception ex )
      {
      }
    }

    return flag;
  }


  /**
   * Reads an action's attachments in display_order and returns one map per row. Ids are stored as
   * strings, and CONCAT_NAME is user name, dot, report name, so user 'sales' and report 'Q1' give
   * 'sales.Q1'. Numeric columns go through getInt, so a SQL NULL becomes '0'. On an error, the
   * rows read so far are returned.
   */
  static ArrayList getAttachReports( Connection con, String actionId )
  {
    ArrayList aVc = new ArrayList();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sql;

    try
    {
      sql = "SELECT user_id, report_id, user_name, report_name, metric_id, metric_name " +
          " FROM SI_ACTION_ATTACHMENTS_V " +
          " WHERE action_id = ?" +
          " ORDER BY display_order";

      Logger.debug( CLASS_ID, "getAttachReports sql: " +
                    sql, null );

      stmt = con.prepareStatement( sql );
      // The action id is bound as a string, so 'replace' can be passed without a conversion error.
      stmt.setString( 1, actionId );
      rs = stmt.executeQuery();
      while( rs.next() )
      {
        HashMap hM = new HashMap();
        hM.put( "USER_ID", rs.getInt( 1 ) + "" );
        hM.put( "REPORT_ID", rs.getInt( 2 ) + "" );
        hM.put( "USER_NAME", rs.getString( 3 ) );
        hM.put( "REPORT_NAME", rs.getString( 4 ) );
        hM.put( "CONCAT_NAME", rs.getString( 3 ) + "." + rs.getString( 4 ) );
        hM.put( "METRIC_ID", rs.getInt( 5 ) + "" );
        hM.put( "METRIC_NAME", rs.getString( 6 ) );

        aVc.add( hM );
      }
    }
    catch( Exception e )
    {
      Logger.error( CLASS_ID, "exception: " + e, e );
    }
    finally
    {
      try
      {
        stmt.close();
        rs.close();
      }
      catch( Exception ex )
      {
      }
    }

    return aVc;
  }

  // populate Associated Report JList with existing report names
  static void initReportList( JList list, ArrayList aVc )
  {
    // Entries without a CONCAT_NAME are skipped. If none remain, the list keeps its current
    // contents rather than being cleared.
    try
    {
      Vector vc = new Vector();
      for( int i = 0; i < aVc.size(); i++ )
      {
        HashMap hM = ( HashMap ) aVc.get( i );

        String reportName = ( hM.get( "CONCAT_NAME" ) != null ? hM.get(
            "CONCAT_NAME" ).toString() : "" );

        if( reportName.length() > 0 )
          vc.addElement( reportName );
      }

      if( vc.size() > 0 )
        list.setListData( vc );

    }
    catch( Exception e )
    {
      Logger.error( CLASS_ID, "exception: " + e, e );
    }
  }

  /**
   * Copies the list model into a new Vector of strings, skipping null entries. The append and
   * remove helpers edit this copy and then reset the list from it.
   */
  static Vector getAttachReportVc( JList list )
  {
    Vector vc = new Vector();
    try
    {
      ListModel lM = list.getModel();
      for( int i = 0; i < lM.getSize(); i++ )
      {
        if( lM.getElementAt( i ) != null )
          vc.addElement( lM.getElementAt( i ).toString() );
      }
    }
    catch( Exception e )
    {
      Logger.error( CLASS_ID, "exception: " + e, e );
    }
    Logger.debug( CLASS_ID, "getAttachReportVc size(): " +
                  vc.size(), null);

    return vc;
  }

  /**
   * Adds the name at the end without checking for an existing copy, so the same name can appear
   * twice.
   */
  static void appendReportList( JList list, String reportName )
  {
    try
    {
      Vector aVc = getAttachReportVc( list );
      aVc.addElement( reportName );
      Logger.debug( CLASS_ID, "list new size(): " +
                    aVc.size(), null);
      // setListData installs a new model, so the previous selection is cleared.
      list.setListData(aVc);
    }
    catch( Exception e )
    {
      Logger.error( CLASS_ID, "exception: " + e, e );
    }
  }

  static void removeReportList( JList list, String reportName)
  {
    try
    {
      Vector aVc = getAttachReportVc( list );
      // removeElement drops only the first equal name, so a duplicate further down stays in the
      // list.
      aVc.removeElement( reportName );
      Logger.debug( CLASS_ID, "list new size(): " +
                    aVc.size(), null);
      list.setListData(aVc);
    }
    catch( Exception e )
    {
      Logger.error( CLASS_ID, "exception: " + e, e );
    }
  }

  /**
   * Removes in place every ASSOCIATE_INFOLET_PARAMETERS entry whose METRIC_ID equals metricId.
   * Entries without a metric id are kept, and a null or empty metricId matches nothing.
   */
  static void removeParamsPerMetric( HashMap data, String metricId )
  {
    try
    {
      String mId;
      ArrayList bList = new ArrayList();
      if (data.get("ASSOCIATE_INFOLET_PARAMETERS") != null)
      {
        bList = (ArrayList) data.get("ASSOCIATE_INFOLET_PARAMETERS");
        for( int i = 0; i < bList.size(); i++ )
        {
          HashMap fM = (HashMap) bList.get(i);
          mId = ( fM.get("METRIC_ID") != null ? (fM.get("METRIC_ID")).toString() : "");

          if( mId.length()>0 && mId.equals(metricId) )
          {
            bList.remove( i );
            // Stepping i back re-examines the element that moved into the removed slot. With ids
            // [7,7,9] and metricId 7, both 7s go, leaving [9].
            --i;          }
        }
        // The list was edited in place, so this stores the same object back under its key.
        data.put("ASSOCIATE_INFOLET_PARAMETERS", bList);
      }
    }
    catch( Exception e )
    {
      Logger.error( CLASS_ID, "exception: " + e, e );
    }
  }

  /**
   * Replaces C_ACTION_ATTACHMENTS with one INSERT map per list entry, in list order. DISPLAY_ORDER
   * counts from 1, so two names give '1' and '2', and each report id is looked up by display name
   * in reportList. An empty list stores an empty ArrayList. If a lookup throws, nothing is stored
   * and the previous value stays.
   */
  static void saveMultiAttachReports( HashMap data,
                                      JList list,
                                      ArrayList reportList
    )
  {
    try
    {
      ArrayList aVc = new ArrayList();
      ListModel lM = list.getModel();
      for( int i = 0; i < lM.getSize(); i++ )
      {
        String reportId = AssocReportListSelection.getReportId( reportList, lM.getElementAt(i).toString());
        String actionId = "";
        if( data.get(C_ACTION_ID) != null )
          actionId = data.get(C_ACTION_ID).toString();

        HashMap hM = new HashMap();
        hM.put( "x_mode", "INSERT" );
        hM.put( "ACTION_ID", actionId );
        hM.put( "ASSOCIATED_REPORT_ID", reportId );
        hM.put( "DISPLAY_ORDER", ( i + 1 ) + "" );
        hM.put( "XML", "" );

        aVc.add( hM );
      }

      data.put( C_ACTION_ATTACHMENTS, aVc );

    }
    catch( Exception e )
    {
      Logger.error( CLASS_ID, "exception: " + e, e );
    }
  }

  /**
   * The remaining mouse handlers are empty and exist only to satisfy MouseListener.
   */
  public void mouseReleased( MouseEvent event )
  {
  }

  public void mouseEntered( MouseEvent event )
  {
  }

  /**
   * Double-clicking a selected report opens the parameter editor for its metric when that metric
   * needs parameters; otherwise it shows parameter_not_needed. The selection check comes first, so
   * clicks with nothing selected are ignored.
   */
  public void mouseClicked( MouseEvent event )
  {
    if ( lstAssociatedReport.getSelectedIndex() < 0 )
      return;

    if( event.getSource() == lstAssociatedReport &&
        event.getClickCount() == 2 )
    {
      String reportName = lstAssociatedReport.getSelectedValue().toString();
      String metricName = AssocReportListSelection.getReportMetricName(reportList, reportName);
      String metricId = AssocReportListSelection.getReportMetricId(reportList, reportName);

      Connection con = null;

      try
      {
        con = getDefaultConnection( "EditActionEmail", true );
        // Returning inside try still runs finally, so the connection is given back.
        if( isDBDown() )
          return;

        boolean parameterNeeded = getMetricParameterFlag( con, metricId ).equalsIgnoreCase( "Y" );

        if( parameterNeeded )
        {
          // A null, empty or '0' id is passed on as an empty string. A stored id that is not a
          // String throws ClassCastException here, which the catch below only logs.
          String action_id = (String)data.get( C_ACTION_ID );
          if( action_id == null || action_id.equals("") || action_id.equals("0"))
            action_id = "";
          Logger.debug( CLASS_ID, "action_id: " + action_id, null );
          // Picks the ParameterManager constructor by window: without an owner when the frame
          // field is set, otherwise owned by the dialog.
          if( f != null )
            new com.fendatix.workflow.ui.
                ParameterManager(data, metricId, action_id,
                                 "ASSOCIATE_INFOLET", true, metricName);

          else
            new com.fendatix.workflow.ui.
                ParameterManager(d, data, metricId, action_id,
                                 "ASSOCIATE_INFOLET", true, metricName);
        }
        else
        {
          JOptionPane.showMessageDialog(
            null,
            getErrorMessage( "parameter_not_needed" ), "Error", JOptionPane.ERROR_MESSAGE );
        }
      }
      catch( Exception e )
      {
        Logger.debug( CLASS_ID, "exception: " + e, e );
      }
      finally
      {
        returnConnection( con );
      }

    }
  }

  public void mousePressed( MouseEvent event )
  {
  }

  public void mouseExited( MouseEvent event )
  {
  }
}
