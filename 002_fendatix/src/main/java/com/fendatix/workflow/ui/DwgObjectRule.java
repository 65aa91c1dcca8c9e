/*
 * Defines the rule node of an alert, whose x and y hold its center rather than its top-left
 * corner. Hit testing, terminal zones, wire points, bounds and drawing therefore all offset by
 * half the width and height. The plain and escalation kinds set their sub-type, label and ornament
 * and then load icons. The Anim subclass draws a diamond outline through doShape in XOR mode.
 */
package com.fendatix.workflow.ui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * DwgObjectRule is the base class for all drawable objects which are limit-setting parts of an alert.
 * Its x and y are the center of the object.
 *  
 */

public class DwgObjectRule extends DwgObject {


    /**
     * There is no centering option, because the given point is already the center. The DwgSet is
     * notified here, before a subclass sets its ornament and icons.
     */
    public DwgObjectRule(int _objectId,
                         int _objectX, 
                         int _objectY,
                         DwgSet _dwgSet) {
      super(_objectId, _dwgSet);
      this.objectType       = 60;   // alert
      this.objectTypeSub    = 61;
      this.w                = 56;
      this.h                = 29;
      this.x                = _objectX;   // we never adjust Rule positions
      this.y                = _objectY;
      this.isWireable       = true;
      this.isEditable       = true;
      this.isReadyToEdit    = true;
      this.setLabel("Rule " + _objectId);
      this.setFillColor(Color.getHSBColor(187f / 360f, 18f / 100f, 86f / 100f));
      dwgSet.changeOccurred(DwgSet.PROP_NEW_OBJECT, this);   // object created
    }

    /**
     * For the center (200, 100), the hit area is x 172 to 227 and y 86 to 114, since contains
     * excludes the right and bottom edges.
     */
    public boolean isPtInObject(int x, int y) {
      Rectangle r = new Rectangle(this.x - w/2, this.y - h/2, w, h);
      boolean result = false;
      if(r.contains(x, y)) {
        result = true;
      }
      return( result);
    }

    /**
     * Zones are the outer quarters of the width across the middle half of the height. For the
     * center (200, 100), IN covers x 172 to 185 and any other terminal type covers x 214 to 227,
     * both over y 93 to 106.
     */
    public boolean isOverTerminalZone(int terminalType, int x, int y) {
        if(terminalType == DwgSet.IN) {
          terminalZoneShape = new Rectangle(this.x - this.w/2, this.y - this.h/4, this.w/4, this.h/2);
        } else {
          terminalZoneShape = new Rectangle(this.x + this.w/4, this.y - this.h/4, this.w/4, this.h/2);
        }
        return( terminalZoneShape.contains(x, y));
    }
    
    /**
     * Returns the zone built by the last isOverTerminalZone call, or null if it has not been
     * called yet.
     */
    public Shape getTerminalZoneShape() {
        return( this.terminalZoneShape);
    }

    public void moveBy(int xBy, int yBy) {
      this.x += xBy;
      this.y += yBy;
      dwgSet.changeOccurred(DwgSet.PROP_MOVED_OBJECT, this);   // object moved
    }

    public void moveTo(int newX, int newY) {
      // noop
    }

    /**
     * Wire ends sit at the middle of the left and right edges, (172, 100) and (228, 100) for the
     * center (200, 100).
     */
    public Point getWireInPt() {
      return( new Point(this.x - this.w/2, this.y));
    }

    public Point getWireOutPt() {
      return( new Point(this.x + this.w/2, this.y));
    }

    /**
     * Unlike the base version, this uses only the current center and ignores the clicked position.
     * For the label "Escalation 12" (13 characters) the overhang is (78 - 56) / 2 = 11, so the
     * center (200, 100) gives x 161, width 78 and height (int)(1.5 * 29) = 43 before margins. A
     * 6-character label gives a negative overhang and keeps the plain width 56.
     */
    public Rectangle getObjectBoundsRect() {

        // bounds around the centered object and its label, plus the margin

        int xOverhangBlankLabel = xOverhangForCenteredString(label);
        int newX = xOverhangBlankLabel > 0 ? this.x - this.w/2 - xOverhangBlankLabel : this.x - this.w/2;
        int newW = xOverhangBlankLabel > 0 ? this.w + 2 * xOverhangBlankLabel : this.w;
        int newY = this.y - this.h/2;
        int newH = (int)(labelDepthFactor*this.h);
        return(new Rectangle(newX - objectMargin, newY - objectMargin,
                             newW + 2 * objectMargin, newH + 2 * objectMargin));
    }

    public void draw(Graphics2D g2d) {

      if(!isSelected) {
        // The icon is drawn at the top-left corner derived from the center.
        g2d.drawImage(getIconOff().getImage(), this.x - this.w/2, this.y - this.h/2, this);
      } else {
        g2d.drawImage(getIconOn().getImage(), this.x - this.w/2, this.y - this.h/2, this);
      }
      drawObjectOrnament(g2d, this.x - this.w/2, this.y - this.h/2);
      drawObjectLabel(g2d, this.x - this.w/2, this.y - this.h/2);

    }

    /**
     * Draws a diamond whose corners are the left, top, right and bottom midpoints of a gW by gH
     * box centered on (x, y). When filling, the color is restored before the outline, so the edge
     * uses the caller's color.
     */
    public void doShape(Graphics2D g2d, boolean doFill, Color c, int x, int y, int gW, int gH) {
      int[] pX = new int[4];
      int[] pY = new int[4];
      pX[0] = x - gW/2; pY[0] = y;
      pX[1] = x; pY[1] = y - gH/2;
      pX[2] = x + gW/2; pY[2] = y;
      pX[3] = x; pY[3] = y + gH/2;
      Color saveColor = g2d.getColor();
      if(doFill) {
        g2d.setColor(c);
        g2d.fillPolygon(pX, pY, 4);
        g2d.setColor(saveColor);
      }
      g2d.drawPolygon(pX, pY, 4);
    }

    public static class DwgObjectRuleAnim extends DwgObjectRule {

      public int prevX = 0;
      public int prevY = 0;

      /**
       * Keeps the same center and grows the outline to 62 by 35; no shift is needed, because
       * position here is the center.
       */
      public DwgObjectRuleAnim(int _objectX, int _objectY, DwgSet _dwgSet) {
        super(0, _objectX, _objectY, _dwgSet);
        this.w += 6;
        this.h += 6;
        prevX = _objectX;
        prevY = _objectY;
      }

      public void moveTo(int newX, int newY) {
        this.x = newX;
        this.y = newY;
      }

      public void draw(Graphics2D g2d) {
        g2d.setXORMode(Color.white);

        // XOR erases the outline at the previous position and draws the new one
        doShape(g2d, false, Color.white, prevX, prevY, this.w, this.h);
        if(isVisible) {
          // With doFill false the Color argument is not used, and the outline takes the XOR-mode
          // current color.
          doShape(g2d, false, Color.white, x, y, this.w, this.h);
        }
        g2d.setPaintMode();   // back to normal painting

      }

    }

    /**
     * Sub-type 61 matches the base default, and setIcons must follow it because icons are looked
     * up by sub-type.
     */
    public static class DwgObjectRulePlain extends DwgObjectRule {
      public DwgObjectRulePlain(int _objectId,
                                int _objectX, 
                                int _objectY, 
                                DwgSet _dwgSet) {
        super(_objectId, _objectX, _objectY, _dwgSet);

        this.objectTypeSub = 61;
        this.setLabel("Rule " + _objectId);
        this.setOrnament("Rule");
        this.setIcons();

      }

    }

    /**
     * Escalation rule with sub-type 62; its label and ornament read "Escalation".
     */
    public static class DwgObjectRuleEscalate extends DwgObjectRule {
      public DwgObjectRuleEscalate(int _objectId,
                                   int _objectX, 
                                   int _objectY, 
                                   DwgSet _dwgSet) {
        super(_objectId, _objectX, _objectY, _dwgSet);

        this.objectTypeSub = 62;
        this.setLabel("Escalation " + _objectId);
        this.setOrnament("Escalation");
        this.setIcons();

      }

    }

}
