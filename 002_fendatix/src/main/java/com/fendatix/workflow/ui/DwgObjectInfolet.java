/*
 * Defines the infolet node of a workflow drawing: a wireable 56 by 29 icon box placed by its
 * top-left corner and exported by its center. Unlike the action classes, this constructor itself
 * sets the sub-type, label, ornament and icons, so the object is complete when the DwgSet is
 * notified. The Anim subclass draws an enlarged ellipse outline in XOR mode.
 */
package com.fendatix.workflow.ui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;

/**
 * DwgObjectInfolet is a drawable infolet object.
 *  
 */

public class DwgObjectInfolet extends DwgObject {



    public DwgObjectInfolet(int _objectId,
                            int _objectX, 
                            int _objectY,
                            boolean convertCenteredToTopLeft, 
                            DwgSet _dwgSet) {
      super(_objectId, _dwgSet);

      this.objectType       = 50;   // infolet
      this.objectTypeSub    = 50;
      this.w = 56; this.h = 29;
      // With centering, a center of (100, 81) becomes the corner (72, 67), and getXForOutput and
      // getYForOutput return (100, 81) again.
      if(convertCenteredToTopLeft) {
        this.x = _objectX - this.w/2;
        this.y = _objectY - this.h/2;
      } else {
        this.x = _objectX;   // word-for-word match if this is a restored from save 
        this.y = _objectY;
      }
      this.isWireable = true;
      this.isEditable = true;
      this.isReadyToEdit = true;
      // setLabel also records OBJECT_LABEL in the internal properties that getExportItems exports.
      this.setLabel("Infolet " + _objectId);
      this.setOrnament("Infolet");
      this.setFillColor(Color.getHSBColor(63f / 360f, 0.21f, 0.98f));
      // Called after objectTypeSub is set, because the tool palette picks the icon paths by
      // sub-type.
      this.setIcons(); 
      dwgSet.changeOccurred(DwgSet.PROP_NEW_OBJECT, this);   // object created
    }

    public int getXForOutput() {
      return( this.x + this.w/2);
    }

    public int getYForOutput() {
      return( this.y + this.h/2);
    }

    /**
     * Hits count the left and top edges but not the right and bottom ones.
     */
    public boolean isPtInObject(int x, int y) {
      Rectangle r = new Rectangle(this.x, this.y, this.w, this.h);
      boolean result = false;
      if(r.contains(x, y)) {
        result = true;
      }
      return( result);
    }

    public void moveBy(int xBy, int yBy) {
      this.x += xBy;
      this.y += yBy;
      dwgSet.changeOccurred(DwgSet.PROP_MOVED_OBJECT, this);   // object moved
    }

    public void moveTo(int newX, int newY) {
      // noop
    }

    public Point getWireInPt() {
      return( new Point(this.x, this.y + this.h/2));
    }

    public Point getWireOutPt() {
      return( new Point(this.x + this.w, this.y + this.h/2));
    }

    public void draw(Graphics2D g2d) {
      if(!isSelected) {
        g2d.drawImage(getIconOff().getImage(), this.x, this.y, this);
      } else {
        g2d.drawImage(getIconOn().getImage(), this.x, this.y, this);
      }
      drawObjectOrnament(g2d, this.x, this.y);
      drawObjectLabel(g2d, this.x, this.y);
    }

    public static class DwgObjectInfoletAnim extends DwgObjectInfolet {

      public int prevX = 0;
      public int prevY = 0;

      /**
       * Built with id 0, shifted up and left by 3 pixels and 6 pixels larger each way. A corner at
       * (72, 67) gives an ellipse bounded by a 62 by 35 box at (69, 64), which encloses the real
       * box.
       */
      public DwgObjectInfoletAnim(int _objectX, int _objectY, DwgSet _dwgSet) {
        super(0, _objectX-3, _objectY-3, false, _dwgSet);
        this.w += 6;
        this.h += 6;
        prevX = _objectX - 3;
        prevY = _objectY - 3;
      }

      public void moveTo(int newX, int newY) {
        this.x = newX;
        this.y = newY;
      }

      /**
       * Redrawing the same ellipse in XOR mode restores the pixels beneath. The ellipse at prevX,
       * prevY is erased if it was drawn there last, and the current one is drawn only while
       * visible.
       */
      public void draw(Graphics2D g2d) {
        g2d.setXORMode(Color.white);
        g2d.draw(new Ellipse2D.Float(prevX, prevY, this.w, this.h));
        if(isVisible) {
          g2d.draw(new Ellipse2D.Float(x, y, this.w, this.h));
        }
        g2d.setPaintMode();   // back to normal painting
      }

    }


}
