/*
 * Defines the action node of a workflow drawing: a wireable 56 by 29 icon box that is placed by
 * its top-left corner and exported by its center. Each nested kind sets its sub-type, the database
 * action type kept in the internal properties, its label and its ornament, and then loads its
 * icons. The tool palette looks those icons up by sub-type. The Anim subclass is an enlarged
 * outline drawn in XOR mode at positions given through moveTo. Creation and each moveBy are
 * reported to the owning DwgSet.
 */
package com.fendatix.workflow.ui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * DwgObjectAction is the base class for all drawable infolet-instance parts which contain Actions
 *  
 */

public class DwgObjectAction extends DwgObject {


    // action types stored as OBJECT_TYPE_DB
    public static final int ACTION_EMAIL              = 1;  
    public static final int ACTION_PAGE               = 2;  
    public static final int ACTION_RUN_INFOLET        = 4;  
    public static final int ACTION_ASSIGN_TASK        = 5;  
    public static final int ACTION_STORED_PROC        = 6;  
    public static final int ACTION_SHELL_SCRIPT       = 7;  
    public static final int ACTION_HTTP               = 8;  
    public static final int ACTION_JAVA               = 9;  

    /**
     * With convertCenteredToTopLeft the given point is taken as the center, so a center of (100,
     * 81) gives x = 100 - 28 = 72 and y = 81 - 14 = 67. Otherwise the point becomes the top-left
     * corner unchanged.
     */
    public DwgObjectAction(int _objectId,
                           int _objectX, 
                           int _objectY,
                           boolean convertCenteredToTopLeft,
                           DwgSet _dwgSet) {
      super(_objectId, _dwgSet);
      this.objectType      = 70;   // action
      this.w = 56; this.h = 29;
      if(convertCenteredToTopLeft) {
        this.x = _objectX - this.w/2;  // does the translation!
        this.y = _objectY - this.h/2; 
      } else {
        this.x = _objectX;    // word-for-word match if this is a restored from save 
        this.y = _objectY; 
      }
      this.isWireable = true;
      this.isEditable = true;
      this.isReadyToEdit = true;
      // The label is assigned directly here, so OBJECT_LABEL enters the internal properties only
      // when a subclass calls setLabel.
      this.label = "Action " + _objectId;
      // Hue 256 degrees, saturation 70%, brightness 95%.
      this.setFillColor(Color.getHSBColor(256f / 360f, 70f / 100f, 95f / 100f));

      // The DwgSet is notified before any subclass constructor has set the sub-type, label,
      // ornament or icons.
      dwgSet.changeOccurred(DwgSet.PROP_NEW_OBJECT, this);   // object created
    }

    /**
     * Exports the center rather than the corner, undoing the constructor's centering with the same
     * integer halves: the box at (72, 67) exports as (100, 81).
     */
    public int getXForOutput() {
      return( this.x + this.w/2);
    }

    public int getYForOutput() {
      return( this.y + this.h/2);
    }

    /**
     * Rectangle.contains counts the left and top edges but not the right and bottom, so for the
     * box at (72, 67) hits fall in x 72 to 127 and y 67 to 95.
     */
    public boolean isPtInObject(int x, int y) {
      Rectangle r = new Rectangle(this.x, this.y, this.w, this.h);
      boolean result = false;
      if(r.contains(x, y)) {
        result = true;
      }
      return( result);
    }

    /**
     * Each drag step shifts the top-left corner and notifies the DwgSet, so a drag of many small
     * steps sends one PROP_MOVED_OBJECT per step.
     */
    public void moveBy(int xBy, int yBy) {
      this.x += xBy;
      this.y += yBy;
      dwgSet.changeOccurred(DwgSet.PROP_MOVED_OBJECT, this);   // object moved
    }

    /**
     * Placed actions ignore moveTo; only DwgObjectActionAnim gives it effect.
     */
    public void moveTo(int newX, int newY) {
    }

    /**
     * Wires enter at the middle of the left edge, (72, 81) for the box at (72, 67), and leave at
     * the middle of the right edge, (128, 81).
     */
    public Point getWireInPt() {
      return( new Point(this.x, this.y + this.h/2));
    }

    public Point getWireOutPt() {
      return( new Point(this.x + this.w, this.y + this.h/2));
    }

    /**
     * The icons are null until setIcons has run, and the subclass constructors call it as their
     * last step.
     */
    public void draw(Graphics2D g2d) {
      if(!isSelected) {
        g2d.drawImage(getIconOff().getImage(), this.x, this.y, this);
      } else {
        g2d.drawImage(getIconOn().getImage(), this.x, this.y, this);
      }
      drawObjectOrnament(g2d, x, y);
      drawObjectLabel(g2d, x, y);
    }

    /**
     * Built with id 0 around a point shifted up and left by 2 pixels and enlarged by 4 pixels each
     * way. A corner at (72, 67) therefore gives a 60 by 33 outline from (70, 65) that surrounds
     * the 56 by 29 box. It never loads icons because its own draw does not use them.
     */
    public static class DwgObjectActionAnim extends DwgObjectAction {
  
      public int prevX = 0;
      public int prevY = 0;
  
      public DwgObjectActionAnim(int _objectX, int _objectY, DwgSet _dwgSet) {
        // Passing false keeps the shifted point as the top-left corner; the inherited constructor
        // still fires PROP_NEW_OBJECT.
        super(0, _objectX-2, _objectY-2, false, _dwgSet);
        this.w += 4;
        this.h += 4;
        // prevX and prevY are public and start at the initial corner; draw always XORs an outline
        // there.
        prevX = _objectX - 2;
        prevY = _objectY - 2;
      }
  
      public void moveTo(int newX, int newY) {
        this.x = newX;
        this.y = newY;
      }
  
      public void draw(Graphics2D g2d) {
        g2d.setXORMode(Color.white);

        // XOR erases the outline at the previous position and draws the new one
        g2d.drawRect(prevX, prevY, this.w, this.h);
        // Hiding the object skips only the new outline, so the outline at prevX, prevY is still
        // XORed.
        if(isVisible) {
          g2d.drawRect(x, y, this.w, this.h);
        }
        g2d.setPaintMode();   // back to normal painting

      }
    }

    /**
     * Email action with sub-type 71 and database type ACTION_EMAIL. setIcons comes after
     * objectTypeSub is set because icon lookup depends on it.
     */
    public static class DwgObjectActionEmail extends DwgObjectAction {
      public DwgObjectActionEmail(int _objectId,
                                  int _objectX, 
                                  int _objectY,
                                  boolean convertCenteredToTopLeft, 
                                  DwgSet _dwgSet) {
        super(_objectId, _objectX, _objectY, convertCenteredToTopLeft, _dwgSet);
        this.objectTypeSub = 71;
        this.setObjectTypeDb(DwgObjectAction.ACTION_EMAIL);
        this.setLabel("Email " + _objectId);
        this.setOrnament("Email");
        setIcons();
      }

    }

    /**
     * Page action with sub-type 76 and database type ACTION_PAGE.
     */
    public static class DwgObjectActionPage extends DwgObjectAction {
      public DwgObjectActionPage(int _objectId,
                                  int _objectX, 
                                  int _objectY,
                                  boolean convertCenteredToTopLeft, 
                                  DwgSet _dwgSet) {
        super(_objectId, _objectX, _objectY, convertCenteredToTopLeft, _dwgSet);
        this.objectTypeSub = 76;
        this.setObjectTypeDb(DwgObjectAction.ACTION_PAGE);
        this.setLabel("Page " + _objectId);
        this.setOrnament("Page");
        setIcons();
      }

    }

    /**
     * Shell script action with sub-type 75 and database type ACTION_SHELL_SCRIPT.
     */
    public static class DwgObjectActionShell extends DwgObjectAction {
      public DwgObjectActionShell(int _objectId,
                                  int _objectX, 
                                  int _objectY,
                                  boolean convertCenteredToTopLeft, 
                                  DwgSet _dwgSet) {
        super(_objectId, _objectX, _objectY, convertCenteredToTopLeft, _dwgSet);
        this.objectTypeSub = 75;
        this.setObjectTypeDb(DwgObjectAction.ACTION_SHELL_SCRIPT);
        this.setLabel("Shell Script " + _objectId);
        this.setOrnament("Shell Script");
        setIcons();
      }

    }

    /**
     * Stored procedure action with sub-type 74 and database type ACTION_STORED_PROC.
     */
    public static class DwgObjectActionSP extends DwgObjectAction {
      public DwgObjectActionSP(int _objectId,
                                  int _objectX, 
                                  int _objectY,
                                  boolean convertCenteredToTopLeft, 
                                  DwgSet _dwgSet) {
        super(_objectId, _objectX, _objectY, convertCenteredToTopLeft, _dwgSet);
        this.objectTypeSub = 74;
        this.setObjectTypeDb(DwgObjectAction.ACTION_STORED_PROC);
        this.setLabel("Stored Procedure " + _objectId);
        this.setOrnament("Stored Procedure");
        setIcons();
      }

    }

    /**
     * Run-infolet action with sub-type 78 and database type ACTION_RUN_INFOLET.
     */
    public static class DwgObjectActionMetric extends DwgObjectAction {
      public DwgObjectActionMetric(int _objectId,
                                   int _objectX, 
                                   int _objectY,
                                   boolean convertCenteredToTopLeft, 
                                   DwgSet _dwgSet) {
        super(_objectId, _objectX, _objectY, convertCenteredToTopLeft, _dwgSet);
        this.objectTypeSub = 78;
        this.setObjectTypeDb(DwgObjectAction.ACTION_RUN_INFOLET);
        this.setLabel("Run Infolet " + _objectId);
        this.setOrnament("Run Infolet");
        setIcons();
      }

    }

    /**
     * Shares the database type ACTION_EMAIL with DwgObjectActionEmail. Only its sub-type 79, which
     * getExportItems writes as OBJECT_TYPE, and its label, ornament and icons tell the two apart.
     */
    public static class DwgObjectActionEmailTemplate extends DwgObjectAction {
      public DwgObjectActionEmailTemplate(int _objectId,
                                   int _objectX, 
                                   int _objectY,
                                   boolean convertCenteredToTopLeft, 
                                   DwgSet _dwgSet) {
        super(_objectId, _objectX, _objectY, convertCenteredToTopLeft, _dwgSet);
        this.objectTypeSub = 79;

        // an email template is stored with the email action type
        this.setObjectTypeDb(DwgObjectAction.ACTION_EMAIL);
        this.setLabel("Email Template " + _objectId);
        this.setOrnament("Email Template");
        setIcons();
      }

    }

}
