/*
 * Runs the sign-on window for the designer application: the user picks an active enterprise, types
 * a name and password, and either signs on or cancels. Each constructor builds the panel with
 * initialize, which fills the enterprise list from the database, then fills the server and
 * database labels from the shared data map. Login, by click or Enter, goes through loginProcess.
 * It first closes out any earlier session recorded in a per-user temp file, then validFields signs
 * on and checks the designer responsibility. Finally it stores the user's details in the data map,
 * writes a new temp file and fires a property change with true. Cancel and window close fire false
 * instead. If no database connection can be had, db_down_flag triggers a warning and ends the JVM.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.DataAccess;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.SignonException;
import com.fendatix.systemi.sql.SignonHelper;
import com.fendatix.util.HttpUtils;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.HashMap;

import javax.servlet.http.HttpSession;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

public class LoginForm extends WorkFlowDBAccess implements ActionListener,KeyListener,FocusListener {
  /**
   * Keys under which loginProcess stores the signed-on user's details in the shared data map;
   * whoever holds that map, or calls getProperties, reads them back after a successful login.
   */
  static final String ENTERPRISE_NAME = "ENTERPRISE_NAME";
  static final String ENTERPRISE_ID = "ENTERPRISE_ID";
  static final String USER_ID = "USER_ID";
  static final String USER_NAME = "USER_NAME";
  static final String IS_ADMIN = "IS_ADMIN";

  /**
   * Values matched against si_user_resps.responsibility_id: hasAdminResp looks for 30 and
   * hasResponsibility looks for 80.
   */
  static final int PF_DESIGNER_ADMIN_RESP = 30;
  static final int PF_DESIGNER_RESP = 80;

  /**
   * Query parameter names that resetPassword appends to the reset URL.
   */
  static final String HV_LOGIN = "login";

  public static final String HV_ENTERPRISE = "enterprise";

  /**
   * Keys handed to getErrorMessage; validFields picks one according to the SignonException error
   * code.
   */
  private static final String ERR_MSG_NOTAUTHORISED = "not_authorized";
  private static final String ERR_MSG_INVALIDENTERPRISE = "invalid_enterprise";
  private static final String ERR_MSG_INVALIDLOGIN = "invalid_user";
  private static final String ERR_MSG_INVALID_LICENSE = "invalid_license";
  private static final String ERR_MSG_USERS_EXCEED = "too_many_users";
  private static final String ERR_MSG_ATTEMPTS_EXCEED = "too_many_attempts";
  private static final String ERR_MSG_MULTIPLE_LOGIN = "multiple_login";
  private static final String ERR_MSG_INVALIDUSERGROUP = "invalidusergroup";
  private static final String ERR_MSG_INVALIDEXTUSER = "invalidextuser";

  private static final String ERR_PASSWORD_RESET = "passwordreset";

  /**
   * Application code passed to SignonHelper and matched against
   * SI_USER_LOGIN_AUDIT.APPLICATION_CODE in getLoginSequenceId.
   */
  public static final String PF_DESIGNER = "P";

  /**
   * The constructors keep the caller's map reference, so the caller sees every entry written here:
   * CANCEL, or the login results. SERVER_NAME and DB_URL are read from it.
   */
  HashMap data;

  /**
   * Except btnLogImage, these buttons are replaced in initialize before they are laid out or given
   * listeners, so only the replacements ever appear on screen.
   */
  NoFocusJButton btnLogImage = new NoFocusJButton("");
  JButton btnLogin = new JButton("");
  JButton btnCancel = new JButton("");
  JButton btnDetails = new JButton("");

  /**
   * Each button has a normal, a focus and a pressed icon, all loaded from getImagePath in
   * initialize.
   */
  ImageIcon cancelIcon;
  ImageIcon loginIcon;
  ImageIcon logimageIcon;

  ImageIcon detailMoreIcon;
  ImageIcon detailLessIcon;

  ImageIcon cancelFocusIcon;
  ImageIcon loginFocusIcon;

  ImageIcon detailMoreFocusIcon;
  ImageIcon detailLessFocusIcon;

  ImageIcon cancelPressedIcon;
  ImageIcon loginPressedIcon;

  ImageIcon detailMorePressedIcon;
  ImageIcon detailLessPressedIcon;

  JLabel lblUserName = new JLabel("User Name");
  JLabel lblPassword = new JLabel("Password");
  JLabel lblEnterpriseName = new JLabel("Enterprise Name");

  /**
   * These stay blank until loadProcessFlowObjectProperties fills them. They appear only in the
   * details panel.
   */
  JLabel lblServerIP = new JLabel("");
  JLabel lblServerName = new JLabel("");
  JLabel lblDbUrl = new JLabel("");

  JPanel detailsPanel;

  JTextField txtUserName = new JTextField(20);
  JPasswordField txtPassword = new JPasswordField(20);
  JComboBox cmbEntName = new JComboBox();

  static final String CLASS_ID = "LoginForm";

  /**
   * Set when applyEnterprises or loginProcess gets an SQLException before any connection was
   * obtained. The constructors and loginProcess then show a warning and call System.exit.
   */
  boolean db_down_flag;
  /**
   * Whether the details panel is showing. showHideDetailsProcess flips it, and the focus handlers
   * read it to pick the more or less icon.
   */
  boolean detailDisplayed = false;

  /**
   * Frame variant. It shows the window right away and only then checks db_down_flag, which
   * applyEnterprises may have set while initialize ran.
   */
  public LoginForm(HashMap data) {
    super();
    this.data = data;

    // w refers to whichever window is in use, so shared code such as dialogs and the close
    // listener works for both variants. It must be set before initialize, because initialize adds
    // the window listener to w.
    f = new JFrame();
    w = f;

    // - set the icon
    f.setIconImage(new ImageIcon(this.getImagePath() + "logo_32x32.gif").getImage());

    f.getContentPane().add(initialize());
    // Fills the server and database labels from data. A failed lookup is only logged.
    loadProcessFlowObjectProperties();

    // - Title and sizing
    f.setTitle("ProcessFlow Designer - " + " Login");
    f.pack();
    // The fixed size overrides the packed size. showHideDetailsProcess later switches the height
    // between 300 and 370.
    f.setSize(475,300);
    f.setLocation(200,200);
    f.show();

    // Warns and ends the whole application when the enterprise query could not get a connection.
    if (this.db_down_flag) {
      JOptionPane.showMessageDialog(
        f,
        getErrorMessage("db_down"),
        "WARNING",
        JOptionPane.WARNING_MESSAGE);
      if (WorkFlow.wfDispatcher != null) WorkFlow.wfDispatcher.destroy();
      System.exit(0);
    }
  }

  /**
   * Dialog variant. The window is not made visible here, so the caller decides when to show it.
   * The database-down check still runs, and can exit, before anything is displayed.
   */
  public LoginForm(JFrame frame, HashMap data, boolean modal) {
    super();

    d = new JDialog(frame, modal);
    w = d;
    this.data = data;

    // - Initialize
    d.getContentPane().add(initialize());

    loadProcessFlowObjectProperties();

    // - Set Title and Sizing
    d.setTitle("ProcessFlow Designer - " + " Login");
    d.pack();
    d.setSize(475,300);
    d.setLocation(200,200);

    if (this.db_down_flag) {
      JOptionPane.showMessageDialog(
        d,
        getErrorMessage("db_down"),
        "WARNING",
        JOptionPane.WARNING_MESSAGE);
      if (WorkFlow.wfDispatcher != null) WorkFlow.wfDispatcher.destroy();
      System.exit(0);
    }
  }

  /**
   * Loads the icons, builds the grid, registers the listeners and fills the enterprise list. It
   * returns the panel for the constructor to add to the window.
   */
  JPanel initialize() {
    JPanel pnlLogin;
    JPanel pnlButtons;
    String imagePath = this.getImagePath();

    cancelIcon = new ImageIcon(imagePath + "button_cancel.gif");
    loginIcon = new ImageIcon(imagePath + "button_login.gif");
    logimageIcon = new ImageIcon(imagePath + "ProcessFlowDesigner_login.gif");
    detailMoreIcon = new ImageIcon(imagePath + "button_login_more.gif");
    detailLessIcon = new ImageIcon(imagePath + "button_login_less.gif");

    cancelFocusIcon = new ImageIcon(imagePath + "button_cancel_focus.gif");
    loginFocusIcon = new ImageIcon(imagePath + "button_login_focus.gif");
    detailMoreFocusIcon = new ImageIcon(imagePath + "button_login_more_focus.gif");
    detailLessFocusIcon = new ImageIcon(imagePath + "button_login_less_focus.gif");

    cancelPressedIcon = new ImageIcon(imagePath + "button_cancel_focus_pressed.gif");
    loginPressedIcon = new ImageIcon(imagePath + "button_login_focus_pressed.gif");
    detailMorePressedIcon = new ImageIcon(imagePath + "button_login_more_focus_pressed.gif");
    detailLessPressedIcon = new ImageIcon(imagePath + "button_login_less_focus_pressed.gif");

    // The buttons are swapped here so that the layout in getButtonsPanel and the listener calls
    // below both act on these instances.
    btnLogin = new AllowedCustomJButton("",loginFocusIcon,loginIcon,loginPressedIcon);
    btnCancel = new AllowedCustomJButton("",cancelFocusIcon,cancelIcon,cancelPressedIcon);
    btnDetails = new AllowedCustomJButton("",detailMoreFocusIcon,detailMoreIcon,detailMorePressedIcon);

    btnCancel.setIcon(cancelIcon);
    btnCancel.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
    btnLogin.setIcon(loginIcon);
    btnLogin.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
    btnDetails.setIcon(detailMoreIcon);
    btnDetails.setBorder(new EmptyBorder(new Insets(0,0,0,0)));

    btnLogImage.setIcon(logimageIcon);
    btnLogImage.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
    btnLogImage.setSize(432,88);

    lblUserName.setFont(Constant.labelFont);
    lblPassword.setFont(Constant.labelFont);
    lblEnterpriseName.setFont(Constant.labelFont);
    lblServerIP.setFont(Constant.labelFont);
    lblServerName.setFont(Constant.labelFont);
    lblDbUrl.setFont(Constant.labelFont);
    lblUserName.setForeground(Constant.labelColor);
    lblPassword.setForeground(Constant.labelColor);
    lblEnterpriseName.setForeground(Constant.labelColor);
    lblServerIP.setForeground(Constant.labelColor);
    lblServerName.setForeground(Constant.labelColor);
    lblDbUrl.setForeground(Constant.labelColor);

    // Grid rows: 0 banner image, 1 labels, 2 text fields, 3 enterprise panel, 4 buttons, 5 details
    // panel.
    int row = 0;

    pnlLogin = new JPanel();
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    pnlLogin.setLayout(gridbag);

    //Place the Image Panel
    c.weightx = 0.2;
    // One GridBagConstraints object is reused for every cell, so any field not reset carries over.
    // For example, weightx 0.2 applies to every cell, and fill HORIZONTAL from the label rows also
    // applies to the enterprise panel.
    c.insets = new Insets(15,15,15,15);
    c.anchor = GridBagConstraints.WEST;
    c.gridx = 0;
    c.gridy = row;
    c.gridwidth = 2;
    gridbag.setConstraints(btnLogImage,c);
    pnlLogin.add(btnLogImage);
    row++;

    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(0,15,0,15);
    c.gridx = 0;
    c.gridy = row;
    c.gridwidth = 1;
    gridbag.setConstraints(lblUserName, c);
    pnlLogin.add(lblUserName);

    c.gridx = 1;
    c.gridy = row;
    c.insets = new Insets(0,15,0,15);
    gridbag.setConstraints(lblPassword, c);
    pnlLogin.add(lblPassword);
    row++;

    c.insets = new Insets(0,15,0,15);
    c.gridx = 0;
    c.gridy = row;
    gridbag.setConstraints(txtUserName, c);
    pnlLogin.add(txtUserName);

    c.gridx = 1;
    c.gridy = row;
    c.insets = new Insets(0,15,0,15);
    gridbag.setConstraints(txtPassword, c);
    pnlLogin.add(txtPassword);
    row++;

    // A nested grid stacks the enterprise label above the combo box, so the pair can span both
    // columns and sit centred as one unit.
    JPanel pnlEnterprise = new JPanel();
    GridBagLayout enterbag = new GridBagLayout();
    GridBagConstraints ec = new GridBagConstraints();

    pnlEnterprise.setLayout(enterbag);

    //Place the Enterprise Name Panel
    ec.fill = GridBagConstraints.HORIZONTAL;
    ec.anchor = GridBagConstraints.WEST;
    ec.insets = new Insets(0,0,0,0);
    ec.gridx = 0;
    ec.gridy = 0;
    enterbag.setConstraints(lblEnterpriseName,ec);
    pnlEnterprise.add(lblEnterpriseName);

    ec.insets = new Insets(0,0,0,0);
    ec.gridx = 0;
    ec.gridy = 1;
    enterbag.setConstraints(cmbEntName,ec);
    pnlEnterprise.add(cmbEntName);

    c.insets = new Insets(15,15,15,15);
    c.anchor = GridBagConstraints.CENTER;
    c.gridx = 0;
    c.gridy = row;
    c.gridwidth = 2;
    gridbag.setConstraints(pnlEnterprise,c);
    pnlLogin.add(pnlEnterprise);
    row++;

    // fill NONE keeps the button panel at its preferred size, so the icon buttons are not
    // stretched across the row.
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(0,15,15,15);
    c.anchor = GridBagConstraints.CENTER;
    c.gridx = 0;
    c.gridy = row;
    c.gridwidth = 2;
    pnlButtons = getButtonsPanel();
    gridbag.setConstraints(pnlButtons, c);
    pnlLogin.add(pnlButtons);
    row++;

    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(0,15,15,15);
    c.anchor = GridBagConstraints.WEST;
    c.gridx = 0;
    c.gridy = row;
    c.gridwidth = 2;
    detailsPanel = getDetailsPanel();
    gridbag.setConstraints(detailsPanel, c);
    pnlLogin.add(detailsPanel);

    // Starts hidden. The 300-pixel window height matches this state.
    detailsPanel.setVisible(false);

    // Closing the window reports a failed login like Cancel does, but without putting CANCEL into
    // data.
    w.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        firePropertyChangeLoginRequest(false);
      }
    });

    // Login, Cancel and Details each respond to both a click and the Enter key. The focus
    // listeners change nothing except the btnDetails icon.
    btnLogin.addActionListener(this);
    btnLogin.addKeyListener(this);
    btnCancel.addActionListener(this);
    btnCancel.addKeyListener(this);
    btnLogin.addFocusListener(this);
    btnCancel.addFocusListener(this);
    btnDetails.addActionListener(this);
    btnDetails.addKeyListener(this);
    btnDetails.addFocusListener(this);

    // This opens a database connection while the form is still being built, and it is the first
    // place db_down_flag can be set.
    applyEnterprises();

    if (f != null) f.setResizable(false);
    else if (d != null) d.setResizable(false);

    return pnlLogin;
  }

  JPanel getButtonsPanel() {
    JPanel pnlButtons = new JPanel();
    GridBagLayout gbLayout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    pnlButtons.setLayout(gbLayout);

    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(0,0,0,15);
    c.anchor = GridBagConstraints.EAST;
    c.gridx = 0;
    c.gridy = 0;
    gbLayout.setConstraints(btnLogin, c);
    pnlButtons.add(btnLogin);

    c.insets = new Insets(0,0,0,15);
    c.anchor = GridBagConstraints.EAST;
    c.gridx = 1;
    c.gridy = 0;
    gbLayout.setConstraints(btnCancel, c);
    pnlButtons.add(btnCancel);

    c.insets = new Insets(0,0,0,0);
    c.anchor = GridBagConstraints.EAST;
    c.gridx = 2;
    c.gridy = 0;
    gbLayout.setConstraints(btnDetails, c);
    pnlButtons.add(btnDetails);

    return pnlButtons;
  }

  /**
   * Server name goes in row 0, server IP in row 1 and database URL in row 2. An empty label with
   * weightx 0.6 in column 1 takes up the spare width, so the real labels stay at the left edge.
   */
  JPanel getDetailsPanel() {
    JPanel pnlDetail = new JPanel();
    pnlDetail.setBorder(new BevelBorder(BevelBorder.LOWERED, Color.lightGray, Color.gray));

    GridBagLayout gbLayout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    pnlDetail.setLayout(gbLayout);

    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(0,5,5,0);
    c.anchor = GridBagConstraints.WEST;
    c.gridx = 0;
    c.gridy = 0;
    gbLayout.setConstraints(lblServerName, c);
    pnlDetail.add(lblServerName);

    c.weightx = 0.6;
    JLabel dummyLabel = new JLabel("");
    c.insets = new Insets(0,0,0,0);
    c.anchor = GridBagConstraints.WEST;
    c.gridx = 1;
    c.gridy = 0;
    gbLayout.setConstraints(dummyLabel, c);
    pnlDetail.add(dummyLabel);

    c.weightx = 0;
    c.insets = new Insets(0,5,5,0);
    c.anchor = GridBagConstraints.WEST;
    c.gridx = 0;
    c.gridy = 1;
    gbLayout.setConstraints(lblServerIP, c);
    pnlDetail.add(lblServerIP);

    c.insets = new Insets(0,5,0,0);
    c.anchor = GridBagConstraints.WEST;
    c.gridx = 0;
    c.gridy = 2;
    gbLayout.setConstraints(lblDbUrl, c);
    pnlDetail.add(lblDbUrl);

    return pnlDetail;
  }


  /**
   * The event source is compared by identity with the button fields, so these must be the
   * instances created in initialize.
   */
  public void actionPerformed(ActionEvent event) {
    Object source = event.getSource();

    if (source == this.btnCancel) {
      cancelProcess();
    }
    else if (source == this.btnLogin) {
      loginProcess();
    }
    else if (source == this.btnDetails) {
      showHideDetailsProcess();
    }

  }

  /**
   * Pressing Enter on a focused button does the same as clicking it. Key events from other
   * sources, and other keys, are ignored.
   */
  public void keyPressed(KeyEvent event) {
    if (event.getSource() == this.btnLogin && event.getKeyCode() == KeyEvent.VK_ENTER)
      loginProcess();
    if (event.getSource() == this.btnCancel && event.getKeyCode() == KeyEvent.VK_ENTER)
      cancelProcess();
	if (event.getSource() == this.btnDetails && event.getKeyCode() == KeyEvent.VK_ENTER)
      showHideDetailsProcess();
  }
  public void keyReleased(KeyEvent event) {    }
  public void keyTyped(KeyEvent event) {  }

  /**
   * CANCEL is written before listeners are notified, so a listener can tell an explicit cancel
   * from a window close.
   */
  void cancelProcess() {
    data.put("CANCEL","true");
    firePropertyChangeLoginRequest(false);
  }

  void loginProcess() {
    Connection connection = null;
    long    loginAuditRecordId;

    try {
      //get the connection
      DataAccess.DataAccessConn dao = getDefaultDACon(CLASS_ID,true);
      connection = dao.connection;

      // before validating, check the previous session
      clearDeadSession(dao);

      // validate the user first
      if ( validFields(connection) ) {

        // get the login audit sequence id for use by transaction
        loginAuditRecordId = getLoginSequenceId(connection, txtUserName.getText(),cmbEntName.getSelectedItem().toString());
        int entId = SQLMisc.getEnterpriseId(connection,cmbEntName.getSelectedItem().toString());

        // IS_ADMIN is stored as the string TRUE or FALSE, not as a Boolean.
        if (hasAdminResp(txtUserName.getText(),cmbEntName.getSelectedItem().toString(),connection)){
           data.put(IS_ADMIN,"TRUE");
        } else {
           data.put(IS_ADMIN,"FALSE");
        }

        data.put(ENTERPRISE_NAME,cmbEntName.getSelectedItem().toString());
        // Ids are stored as strings through concatenation; for example, enterprise id 7 is stored
        // as "7".
        data.put(ENTERPRISE_ID,""+entId);
        data.put(USER_NAME,txtUserName.getText());
        data.put(USER_ID,""+SQLMisc.getUserId(connection,txtUserName.getText(),entId));
        data.put("auditrecordid",""+loginAuditRecordId);


        // create a temp file
        generateTempFile(loginAuditRecordId);
      }
      else {
        // invalid login: clear the password and stay on the form
        txtUserName.setText(txtUserName.getText());
        // Only the password is cleared. Focus goes back to the user name, and the form stays open
        // for another attempt.
        txtPassword.setText("");
        txtUserName.requestFocus();
        return;
      }
    }
    catch(SQLException sqle) {
      String msg = "loginProcess(): SQLException=" + sqle.getMessage();
      Logger.error(CLASS_ID,msg,null);
      // A null connection means getDefaultDACon failed, which is treated as the database being
      // down, so the finally block exits. Any other SQLException is only logged, and the form
      // stays up.
      if (connection == null) this.db_down_flag = true;
      return;
    }
    catch(Exception ex) {
      String msg = "loginProcess(): Exception=" + ex.getMessage();
      Logger.error(CLASS_ID,msg,null);
      return;
    }
    finally {
      // This block also runs for the early returns above, so on every path where the database is
      // not down the connection is handed back.
      if (this.db_down_flag) {
        JOptionPane.showMessageDialog(
          f,
          getErrorMessage("db_down"),
          "WARNING",
          JOptionPane.WARNING_MESSAGE);
        if (WorkFlow.wfDispatcher != null) WorkFlow.wfDispatcher.destroy();
        System.exit(0);
      }
      else {
        returnConnection(connection);
      }
    }

    // Reached only after validFields succeeded and nothing threw. Listeners are told the login
    // succeeded.
    firePropertyChangeLoginRequest(true);
  }

  /*
   * show/hide the Details panel in login window
   */
  void showHideDetailsProcess() {
    try {
      if (this.detailDisplayed) {
        this.btnDetails.setIcon(this.detailMoreIcon);
        this.btnDetails.setPressedIcon(this.detailMorePressedIcon);
        this.detailsPanel.setVisible(false);

        if (f != null) f.setSize(475,300);
        else if (d != null) d.setSize(475,300);
      }
      else { 
        this.btnDetails.setIcon(this.detailLessIcon);
        this.btnDetails.setPressedIcon(this.detailLessPressedIcon);
        this.detailsPanel.setVisible(true);

        if (f != null) f.setSize(475,370);
        else if (d != null) d.setSize(475,370);
      }
    }
    catch (Exception exp) {
      Logger.error(CLASS_ID,"exception: " + exp,exp);
    }
    //toggle this flag each time this process is executed
    this.detailDisplayed = !this.detailDisplayed;
  }

  /**
   * Returns true only when SignonHelper.signon throws nothing and the user also holds
   * responsibility 80 in the chosen enterprise.
   */
  public boolean validFields(Connection connection) {
    String userName = txtUserName.getText();
    String userPassword = txtPassword.getText();
    String entName = cmbEntName.getSelectedItem().toString();

    try {
      // The host argument is InetAddress.toString(), which has the form host name, slash, address.
      SignonHelper.signon(
          connection,
          userName,
          entName,
          userPassword,
          InetAddress.getLocalHost() + "",
          "User-Agent Unknown",
          null ,
          this.getController().getPrivateProperties(),
          null,
          PF_DESIGNER);
    }
    catch (Exception defaultException) {
      // A failure that is not a SignonException is only logged; no dialog is shown.
      if (defaultException instanceof SignonException) {
        // Any error code not listed below, for example -10, keeps this default not_authorized
        // message.
        String errmsg = getErrorMessage(ERR_MSG_NOTAUTHORISED);

        switch (((SignonException)defaultException).getErrorCode()) {
          case -1:
          {
            errmsg = getErrorMessage(ERR_MSG_INVALIDENTERPRISE);
            break;
          }


          case -2:
          {
            errmsg = getErrorMessage(ERR_MSG_INVALIDLOGIN);
            break;
          }

          case -3:
          {
            errmsg = getErrorMessage(ERR_MSG_NOTAUTHORISED);
            break;
          }

          case -4:
          {
            errmsg = getErrorMessage(ERR_MSG_ATTEMPTS_EXCEED);
            break;
          }

          case -5:
          {
            errmsg = getErrorMessage(ERR_MSG_INVALIDLOGIN);
            break;
          }

          // Shows an informational message instead of an error, opens the password reset page, and
          // returns before the generic error dialog.
          case -6:
          {
            errmsg = getErrorMessage(ERR_PASSWORD_RESET);
            JOptionPane.showMessageDialog(
                w,
                errmsg,
                "Information",
                JOptionPane.INFORMATION_MESSAGE);
            resetPassword(userName, userPassword, entName);
            return false;
          }

          case -7:
          {
            errmsg = getErrorMessage(ERR_MSG_USERS_EXCEED);
            break;
          }

          case -8:
          {
            errmsg = getErrorMessage(ERR_MSG_MULTIPLE_LOGIN);
            break;
          }
          case -9:
          {
            errmsg = getErrorMessage(ERR_MSG_INVALIDUSERGROUP);
            break;
          }
          case -11:
          {
            errmsg = getErrorMessage(ERR_MSG_INVALIDEXTUSER);
            break;
          }

        } // End switch()

        // - display an error message
        JOptionPane.showMessageDialog(
          w,
          MessageFormat.format(errmsg,new Object[]{userName, entName, defaultException.getMessage()}),
          "Error",
          JOptionPane.ERROR_MESSAGE);

        return false;
      }
      else {
        Logger.error(CLASS_ID,"exception: " + defaultException,defaultException);
        return false;
      }
    }

    // - user has valid login
    if (!hasResponsibility(txtUserName.getText(),cmbEntName.getSelectedItem().toString(),connection)) {
      JOptionPane.showMessageDialog(
        w,
        getErrorMessage("no_authority"),
        "Error",
        JOptionPane.ERROR_MESSAGE);
      return false;
    }
    return true;
  } // End ValidFields method

  /*
   * clear the previous session upon login, if its temp file exists:
   *	1. add session end audit trail record corresponding to it
   *	2. delete the temp file
   */
  void clearDeadSession(DataAccess.DataAccessConn dao) {
    //get previous temp file
    FileInputStream in = null;
    // Every failure, including contents that cannot be parsed as a number, is logged, and login
    // then carries on.
    try {
      String tempFileName = getTempFileName();
      File tempFile = new File(tempFileName);
      if (tempFile.exists()) {
        // if exist, get the login seq id from the file
        in = new FileInputStream(tempFile);

        // The file holds the decimal id written by generateTempFile. For example, "4021" fills 4
        // bytes, and the remaining 96 zero bytes become NUL characters that trim removes before
        // parsing.
        byte[] seqIdByte = new byte[100];
        while (in.read(seqIdByte) != -1);
        String seqIdStr = new String(seqIdByte);
        Logger.debug(CLASS_ID, "previous seqIdStr: " + seqIdStr,null);
        // The file of this designer's open session (the same user logging in again) is no dead
        // session's: WorkFlow signs that session off once the new login succeeds.
        if (Long.parseLong(seqIdStr.trim()) == WorkFlow.audit_rec_id)
          return;

	      // The ids come from the current form values, so the end-of-session record is logged
	      // against the user who is signing in now.
	      int enterpriseId = SQLMisc.getEnterpriseId(dao.connection,cmbEntName.getSelectedItem().toString());
        int userId = SQLMisc.getUserId(dao.connection,txtUserName.getText(),enterpriseId);

        //add session end audit trail record
        HashMap map = new HashMap();
        // The map carries the old session's audit id to logUserSignon, and record type 2 is passed
        // with it.
        map.put("auditrecordid",new Long(seqIdStr.trim()));

        SignonHelper.logUserSignon(
            dao,
            2,
            userId,
            (HttpSession)null,
            InetAddress.getLocalHost()+"",
            (String)null,
            this.getController().getPrivateProperties(),
            map,
            PF_DESIGNER);

        //delete temp file
        tempFile.delete();

      }
    }
    catch( Exception e ) {
      Logger.error(CLASS_ID, "error: " + e,e);
    }
    finally {
      try {
        if (in != null) in.close();
      }
      catch(IOException ex) {;}
    }
  }

  /**
   * Creates the file or overwrites it, writing the id as plain decimal text in the platform's
   * default charset; for example, 4021 is written as the 4 bytes "4021".
   */
  void generateTempFile(long seqId) {
    FileOutputStream out = null;
    try {
      String tempFileName = getTempFileName();
      File tempFile = new File(tempFileName);
      out = new FileOutputStream(tempFile);

      byte[] seqIdByte = new String("" + seqId).getBytes();
      Logger.debug(CLASS_ID, "seqIdByte: " + seqIdByte,null);

      out.write(seqIdByte);
    }
    catch( Exception e ) {
      Logger.error(CLASS_ID, "error: " + e,e);
    }
    finally {
      try {
        if (out != null) out.close();
      }
      catch(IOException ex) {;}
    }
  }

  /**
   * A relative name, so it resolves against the working directory. For example, enterprise ent1
   * and user user1 give ent1_user1.txt. If the combo box is empty, getSelectedItem returns null
   * and toString throws.
   */
  String getTempFileName() {
    String entName = cmbEntName.getSelectedItem().toString();
    String userName = txtUserName.getText();

    return entName + "_" + userName + ".txt";
  }

  /**
   * If a key is absent, its label stays blank. The server IP comes from a name lookup, and any
   * exception is logged.
   */
  public void loadProcessFlowObjectProperties() {
    try {
      if (this.data.get("SERVER_NAME") != null) {
        String serverName = this.data.get("SERVER_NAME").toString();
        String serverIP   = getIPFromName(serverName);
        this.lblServerName.setText("ECP Server Name: " + serverName);
        this.lblServerIP.setText("ECP Server IP: " + serverIP);
      }
      if (this.data.get("DB_URL") != null) {
        String dbUrl = this.data.get("DB_URL").toString();
        this.lblDbUrl.setText("Database URL: " + dbUrl);

      }
    }//end of try block
    catch(Exception exp) {
      Logger.error(CLASS_ID,"exception: " + exp,exp);
    }//end of catch block
  } //end of loadProcessFlowObjectProperties() method

  /**
   * Returns the textual address from the first lookup result, or an empty string when the host
   * cannot be resolved.
   */
  public String getIPFromName(String serverName) {
    String result = "";
    try {
      InetAddress inetAddr = InetAddress.getByName(serverName);
      result = inetAddr.getHostAddress();
    }
    catch(UnknownHostException exp) {
      Logger.error(CLASS_ID,"exception: " + exp,exp);
    }
    return result;
  }

  /**
   * True when at least one si_user_resps row links the user to responsibility 80 with a start date
   * on or before sysdate and an end date on or after it, or no end date. Any exception yields
   * false.
   */
  boolean hasResponsibility(String userName,String entName,Connection con) {
    boolean        result = false;
    Statement      st = null;
    ResultSet      rs = null;

    try {
      String sql;
      int entId = SQLMisc.getEnterpriseId(con,entName);
      sql = "select user_id from si_user_resps where responsibility_id = " + PF_DESIGNER_RESP + " and user_id = " +
          SQLMisc.getUserId(con,userName,entId) + " and start_date <= sysdate and (end_date >= sysdate or end_date is NULL)";

      Logger.debug(CLASS_ID,"respon: sql: " + sql,null)	;
      st = con.createStatement();
      rs = st.executeQuery(sql);

      if (rs.next()) {
        result = true;
      }
      else {
        result = false;
      }

      Logger.debug(CLASS_ID,"hasResponsibility: " + result,null);
    }
    catch(Exception excp) {
      String msg = "hasResponsibility(): Exception=" + excp.getMessage();
      Logger.error(CLASS_ID,msg,null);
    }
    finally {
      SQLHelper.closeResultSet(rs);
      SQLHelper.closeStatement(st);
    }

    return result;

  }

  /*
   * Determine if the user has admin responsibility
   */
  boolean hasAdminResp(String userName, String entName, Connection con)  {
    boolean result = false;
    Statement st = null;
    ResultSet rs = null;

    try {
      String sql;
      int entId = SQLMisc.getEnterpriseId(con,entName);
      sql = "select user_id from si_user_resps where responsibility_id = " +
          PF_DESIGNER_ADMIN_RESP + " and user_id = " + SQLMisc.getUserId(con,userName,entId) +
          " and start_date <= sysdate and (end_date >= sysdate or end_date is NULL)";

      Logger.debug(CLASS_ID,"respon: sql: " + sql,null);
      st = con.createStatement();
      rs = st.executeQuery(sql);

      if (rs.next()) {
        result = true;
      }
      else {
        result = false;
      }

      Logger.debug(CLASS_ID,"hasAdminResp: " + result,null);
    }
    catch(Exception excp) {
      String msg = "hasAdminResp(): Exception=" + excp.getMessage();
      Logger.error(CLASS_ID,msg,null);
    }
    finally {
      SQLHelper.closeResultSet(rs);
      SQLHelper.closeStatement(st);
    }
    return (result);
  }

  /**
   * True when the user belongs to any group whose date window does not include sysdate. It also
   * shows an error naming the first such group, with {0} as the group and {1} as the user.
   */
  boolean isUserInInvalidUserGroup(Connection con,String userName,String entName) {
    boolean        result = false;
    Statement      st = null;
    ResultSet      rs = null;

    try {
      String sql;
      int entId = SQLMisc.getEnterpriseId(con,entName);
      int userId = SQLMisc.getUserId(con,userName,entId);

      sql = "SELECT B.USER_GROUP_NAME FROM SI_USER_GROUP_USERS A, SI_USER_GROUPS B WHERE A.USER_ID =" +
             userId + " AND A.USER_GROUP_ID = B.USER_GROUP_ID" +
            " AND ( B.START_DATE > SYSDATE OR SYSDATE > B.END_DATE)";

      Logger.debug(CLASS_ID,"invalid user group: sql: " + sql,null);
      st = con.createStatement();
      rs = st.executeQuery(sql);

      if (rs.next()) {
        result = true;
        String tmpStr = getErrorMessage(ERR_MSG_INVALIDUSERGROUP);
        String userGroup =rs.getString(1);

        JOptionPane.showMessageDialog(
          w,
          MessageFormat.format(tmpStr,new Object[] {userGroup,userName}),
          "Error",
          JOptionPane.ERROR_MESSAGE);
      }
      else {
        result = false;
      }

      Logger.debug(CLASS_ID,"isUserInInvalidUserGroup: " + result,null);
    }
    catch(Exception excp) {
      String msg = "isUserInInvalidUserGroup(): Exception=" + excp.getMessage();
      Logger.error(CLASS_ID,msg,null);
    }
    finally {
      SQLHelper.closeResultSet(rs);
      SQLHelper.closeStatement(st);
    }

    return result;
  }

  /**
   * Adds a trailing slash to SERVLET_URL when it is missing, then appends Resetpassword with the
   * URL-encoded enterprise and login values, and hands the result to MainCanvas.launchApplication.
   */
  void resetPassword(String userName, String password, String entName) {
    String urlLink = WorkFlow.getProperty("SERVLET_URL");
    if (urlLink.charAt(urlLink.length() - 1) != '/')
       urlLink = urlLink + "/";
    urlLink = urlLink +
        "Resetpassword?" +
        HV_ENTERPRISE + "=" + HttpUtils.urlEncode(entName) +
        "&" + HV_LOGIN + "=" + HttpUtils.urlEncode(userName);

    MainCanvas.launchApplication(1, urlLink);
  }

  /**
   * MAX always returns one row. With no matching audit records the value is SQL NULL, which
   * getLong reads as 0, so the result is 0 for no records and -1 when the query fails.
   */
  long getLoginSequenceId(Connection con,String userName, String entName) {
    Statement      st = null;
    ResultSet      rs = null;
    long loginSequenceId = -1;

    try {
      String sql;
      int entId = SQLMisc.getEnterpriseId(con,entName);
      int userId = SQLMisc.getUserId(con,userName,entId);

       sql = "SELECT MAX(LOGIN_SEQUENCE_ID) FROM SI_USER_LOGIN_AUDIT WHERE USER_ID = " +
              userId + " AND APPLICATION_CODE = '" + PF_DESIGNER + "' " +
             " AND RECORD_TYPE = " + 1  ;

      Logger.debug(CLASS_ID,"getLoginSequenceId: sql: " + sql,null);
      st = con.createStatement();
      rs = st.executeQuery(sql);

      if (rs.next()) {
        loginSequenceId = rs.getLong(1);
      }


      Logger.debug(CLASS_ID,"getLoginSequenceId return: " + loginSequenceId,null);
    }
    catch(Exception excp) {
      String msg = "getLoginSequenceId(): Exception=" + excp.getMessage();
      Logger.error(CLASS_ID,msg,null);
    }
    finally {
      SQLHelper.closeResultSet(rs);
      SQLHelper.closeStatement(st);
    }

    return loginSequenceId;

  }

  /**
   * Empties the combo box and refills it with the enterprises active today, in name order. If
   * there are no rows, the box stays empty.
   */
  void applyEnterprises(){
    Connection  con = null;
    Statement   st = null;
    ResultSet   rs = null;
    String sql;

    cmbEntName.removeAllItems();
    try {
      sql = "SELECT ENTERPRISE_NAME FROM SI_ENT " +
          " WHERE SI_ENT.START_DATE <= SYSDATE " +
          "    AND (SYSDATE <= SI_ENT.END_DATE OR SI_ENT.END_DATE IS NULL) " +
          "ORDER BY ENTERPRISE_NAME";

      con = getDefaultConnection(CLASS_ID,true);
      st = con.createStatement();
      rs = st.executeQuery(sql);

      while (rs.next()) {
        this.cmbEntName.addItem(rs.getString(1));
      }
    }
    catch(SQLException sqle) {
      String msg = "applyEnterprises(): SQLException=" + sqle.getMessage();
      Logger.error(CLASS_ID,msg,null);
      // Same convention as loginProcess: the database counts as down only if no connection was
      // obtained.
      if (con == null) this.db_down_flag = true;
    }
    catch(Exception ex) {
      String msg = "applyEnterprises(): Exception=" + ex.getMessage();
      Logger.error(CLASS_ID,msg,null);
    }
    finally {
      // The connection, result set and statement are released on every path, including failures.
      returnConnection(con);
      SQLHelper.closeResultSet(rs);
      SQLHelper.closeStatement(st);
    }

  }

  public JButton getSubmitButton() { return this.btnLogin; }

  public JButton getCancelButton() { return this.btnCancel; }

  /**
   * Returns the same map passed to the constructor, including the entries written during login.
   */
  public HashMap getProperties() { return this.data; }

  /**
   * While btnDetails has focus it shows the focus version of its current more or less icon, and
   * focusLost puts back the plain one.
   */
  public void focusGained(FocusEvent fe) {
    if (fe.getSource() == this.btnDetails) {
      if (this.detailDisplayed) {
        this.btnDetails.setIcon(this.detailLessFocusIcon);
      }
      else {
        this.btnDetails.setIcon(this.detailMoreFocusIcon);
      }
    }
  }
  public void focusLost(FocusEvent fe) {
    if (fe.getSource() == this.btnDetails) {
      if (this.detailDisplayed) {
        this.btnDetails.setIcon(this.detailLessIcon);
      }
      else {
        this.btnDetails.setIcon(this.detailMoreIcon);
      }
    }
  }
}//end of LoginForm class
