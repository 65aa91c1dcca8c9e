package com.fendatix.workflow.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * A connector between two drawing objects, found by their ids in dwgSet. Its path is rebuilt from
 * their wire points on every hit test and paint, so it keeps no coordinates of its own.
 */
public class DwgObjectWire
    extends DwgObject {
  int beginObjectId = -1;
  int endObjectId = -1;

  public DwgObjectWire(int id, int beginObjectId, int endObjectId, DwgSet ds) {
    super(id, ds);
    super.objectType = 30;
    super.objectTypeSub = 30;

    this.beginObjectId = beginObjectId;
    this.endObjectId = endObjectId;
    // Here x and y hold the endpoint ids, not screen coordinates.
    super.x = beginObjectId;
    super.y = endObjectId;
    isWireable = false;
    isEditable = false;
    isReadyToEdit = false;

    super.setLabel("Connector " + id);
    setIcons();
  }

  public int getBeginObjectId() {
    return beginObjectId;
  }

  public int getEndObjectId() {
    return endObjectId;
  }

  /**
   * Editing is allowed only once both endpoint objects exist in the database. The wire's own
   * database state is not checked.
   */
  public boolean getIsReadyToEdit() {

    boolean returnValue = false;
    if ( (dwgSet.getObjectFromId(beginObjectId).getIsCreatedInDatabase()) &&
        (dwgSet.getObjectFromId(endObjectId).getIsCreatedInDatabase())) {
      returnValue = true;
    }
    return returnValue;
  }

  /**
   * Saving also requires the wire itself to exist in the database.
   */
  public boolean getIsReadyToSave() {
    boolean returnValue = false;
    if ( (dwgSet.getObjectFromId(beginObjectId).getIsCreatedInDatabase()) &&
        (dwgSet.getObjectFromId(endObjectId).getIsCreatedInDatabase()) &&
        (this.getIsCreatedInDatabase())) {
      returnValue = true;
    }
    return returnValue;
  }

  /**
   * Tolerances differ by shape: 8 pixels for a near-vertical or near-horizontal straight wire, 5
   * for the jogged path. A hit on the edit icon counts in every case.
   */
  public boolean isPtInObject(int xcoord, int ycoord) {
    boolean isPointInObject = false;
    Point beginPt = dwgSet.getWireOutPtForObjectAt(beginObjectId);
    Point endPt = dwgSet.getWireInPtForObjectAt(endObjectId);
    Vector lines = new Vector();

    makeLineSegments(beginPt, endPt, lines);

    // Two points means a straight wire, which is used only when the end lies strictly right of the
    // begin.
    if (lines.size() == 2) {
      double x1 = 0.0;
      double x2 = 0.0;
      double y1 = 0.0;
      double y2 = 0.0;
      double pt = 0.0;

      if ( (Math.abs(beginPt.x - endPt.x) < 8) && (Math.abs(beginPt.x - xcoord) < 8) &&
          ! ( (ycoord > beginPt.y) && (ycoord > endPt.y) || (ycoord < beginPt.y) &&
             (ycoord < endPt.y))) { // vertical line
        isPointInObject = true;
      }
      else if ( (Math.abs(beginPt.y - endPt.y) < 8) &&
          (Math.abs(beginPt.y - ycoord) < 8) &&
          ! ( (xcoord > beginPt.x) && (xcoord > endPt.x) || (xcoord < beginPt.x) &&
             (xcoord < endPt.x))) { // horizontal line
        isPointInObject = true;
      }
      else if (! ( (xcoord > beginPt.x) && (xcoord > endPt.x) || (xcoord < beginPt.x) &&
                 (xcoord < endPt.x)) &&
               ! ( (ycoord > beginPt.y) && (ycoord > endPt.y) || (ycoord < beginPt.y) &&
                 (ycoord < endPt.y))) {
        // inside the bounding box of the line
        x1 = beginPt.x;
        y1 = beginPt.y;
        x2 = endPt.x;
        y2 = endPt.y;

        if (Math.abs(endPt.x - beginPt.x) < 3) {
          isPointInObject = true;
        }
        else {

          double deltaX = (x2 - x1);
          if (deltaX < 0) {
            deltaX = -deltaX;
          }
          double deltaY = (y2 - y1);
          if (deltaY < 0) {
            deltaY = -deltaY;
          }

          // Measure along the longer axis so the slope given to doDiff stays within -1..1 and
          // steep lines are not missed.
          if (deltaX > deltaY) {
            pt = doDiff(x1, y1, x2, y2, (double) xcoord, (double) ycoord);
          }
          else {
            pt = doDiff(y1, x1, y2, x2, (double) ycoord, (double) xcoord);
          }

          if (pt < 5.0) {
            isPointInObject = true;

          }
        }
      }

    }
    else {
      boolean isPointInSegment = false;
      int i = 0;
      // Because sign maps 0 to 1, a click exactly at a segment end matches only when the segment
      // runs toward smaller y or x.
      while ( (i < lines.size() - 1) && !isPointInSegment) {
        Point pointi = (Point) lines.get(i);
        Point pointi_plus = (Point) lines.get(i + 1);

        if ( (pointi.x == pointi_plus.x) && (Math.abs(pointi.x - xcoord) < 5)) { // vertical segment
          if (sign(pointi.y - ycoord) == sign(ycoord - pointi_plus.y)) {
            isPointInSegment = true;
            isPointInObject = isPointInSegment;
          }
        }
        else if ( (pointi.y == pointi_plus.y) && (Math.abs(pointi.y - ycoord) < 5)) {

          if (sign(pointi.x - xcoord) == sign(xcoord - pointi_plus.x)) {
            isPointInSegment = true;
            isPointInObject = isPointInSegment;
          }
        }
        i++;
      }

    }

    if (isPtInIcon(xcoord, ycoord, lines)) {
      isPointInObject = true;
    }

    return isPointInObject;
  }

  /**
   * This method returns the coordinates of the mid-point of the segment
   * at which the edit icon is placed.
   * If the wire has more than two points, the midpoint of the third segment
   * will be returned.
   *
   * @param lines A vector of line segments made by makeLineSegments method
   * @return A Point having the coordinates of the mid-point
   *
   */
  public Point wireMidPoint(Vector lines) {
    Point midPt = new Point(0, 0);
    int n = 0;

    // lines must hold the 2 or 6 points that makeLineSegments builds. Index 2 starts the top
    // horizontal run of the six-point path.
    if (lines.size() == 2) {
      n = 0;
    }
    else {
      n = 2;
    }

    midPt.x = ( ( (Point) lines.get(n)).x + ( (Point) lines.get(n + 1)).x) / 2;
    midPt.y = ( ( (Point) lines.get(n)).y + ( (Point) lines.get(n + 1)).y) / 2;
    return midPt;
  }

  /**
   * This method checks whether the point (x, y) is a point in the editable
   * icon for the connector.
   * In order to accomplish this, we find the object midpoint and then use
   * the Rectangle API to check is the point is inside it's bounds.
   *
   * @param x  x-coordinate of the point
   * @param y  y-coordinate of the point
   * @param lines A vector of line segments made by makeLineSegments method
   * @return true if the point (x,y) is in the edit icon
   *
   */
  public boolean isPtInIcon(int x, int y, Vector lines) {
    boolean b = false;

    if (getIsEditable()) {
      Point midPt = wireMidPoint(lines);

      int height = getIconOff().getImage().getHeight(this);
      int width = getIconOff().getImage().getWidth(this);

      Rectangle rect = new java.awt.Rectangle(midPt.x - width / 2,
                                              midPt.y - height / 2, width,
                                              height);

      if (rect.inside(x, y)) {
        b = true;
      }

    }
    return b;
  }

  /**
   * Zero counts as positive.
   */
  public int sign(int x) {
    int returnValue = 0;
    if (x < 0) {
      returnValue = -1;
    }
    else {
      returnValue = 1;
    }
    return returnValue;
  }

  /**
   * Appends to lines without clearing it, so callers pass an empty Vector. The size, always 2 or
   * 6, selects the hit-test and midpoint logic. When the end is not right of the begin, the path
   * steps 30 right, rises 60, crosses to 30 left of the end and drops to it. For example, begin
   * (100,200) and end (50,250) give (100,200), (130,200), (130,140), (20,140), (20,250), (50,250).
   */
  public void makeLineSegments(Point beginPt, Point endPt, Vector lines) {
    int verticalOffset = 30;
    int jogLength = verticalOffset * 2;

    if (endPt.x > beginPt.x) {
      lines.add(new Point(beginPt.x, beginPt.y)); // 0
      lines.add(new Point(endPt.x, endPt.y)); // 1
    }
    else {
      lines.add(new Point(beginPt.x, beginPt.y)); // 0
      lines.add(new Point(beginPt.x + verticalOffset, beginPt.y)); // 1
      lines.add(new Point(beginPt.x + verticalOffset, beginPt.y - jogLength)); // 2
      lines.add(new Point(endPt.x - verticalOffset, beginPt.y - jogLength)); // 3
      lines.add(new Point(endPt.x - verticalOffset, endPt.y)); // 4
      lines.add(new Point(endPt.x, endPt.y)); // 5
    }

  }

  /**
   * Returns the offset along y from the line through (x1,y1)-(x2,y2), not the perpendicular
   * distance. A span under 5 along x returns 0, which counts as a hit. For (0,0)-(100,50) and
   * point (40,22): m = 0.5, offset = 22 - 20 = 2.
   */
  public double doDiff(double x1, double y1, double x2, double y2, double x,
                       double y) {
    double m = 0.0;
    double pt = 100.0;
    if (Math.abs(x2 - x1) < 5) {
      pt = (double) 0;
    }
    else {
      m = ( (y2 - y1) / (x2 - x1));
      pt = y - y1 - (m * (x - x1));
      if (pt < 0.0) {
        pt = -pt;
      }
    }
    return pt;
  }

  public void draw(Graphics2D g) {
    Point outPt = new Point(0, 0);
    Point inPt = new Point(0, 0);
    // A failed lookup leaves that end at (0,0) so the rest of the wire still paints.
    try {
      outPt = dwgSet.getWireOutPtForObjectAt(beginObjectId);
    }
    catch (Exception e) {}
    try {
      inPt = dwgSet.getWireInPtForObjectAt(endObjectId);
    }
    catch (Exception e) {}
    Point newOutPt = getAdjustedWirePoint(outPt);
    Point newInPt = getAdjustedWirePoint(inPt);

    BasicStroke bsNew;
    BasicStroke bsOrig = (BasicStroke) g.getStroke();

    if (super.isSelected) {
      bsNew = new BasicStroke(2.0f);
    }
    else {
      bsNew = new BasicStroke(1.0f);
    }
    g.setStroke(bsNew);

    Vector lines = new Vector();
    Point a, b;
    makeLineSegments(newOutPt, newInPt, lines);

    for (int i = 0; i < lines.size() - 1; i++) {
      a = (Point) lines.get(i);
      b = (Point) lines.get(i + 1);

      g.drawLine(a.x, a.y, b.x, b.y);
      // The arrowhead goes only on the last segment, pointing into the end object.
      if (i == lines.size() - 2) {
        boolean connectorIsFilled = true;
        double arrowShiftFactor = 10.0;
        DrawArrow.drawArrow(g, a, b, arrowShiftFactor, connectorIsFilled);
      }
    }

    if (getIsEditable()) {

      Point midPt = wireMidPoint(lines);

      int height = getIconOff().getImage().getHeight(this);
      int width = getIconOff().getImage().getWidth(this);

      Color colorOrig = g.getColor();
      g.setColor(ToolPalette.COLOR_DK_BLUE);
      g.fillRect(midPt.x - width / 2, midPt.y - height / 2, width, height);

      // A white dot marks a wire that is not yet ready to save.
      if (!getIsReadyToSave()) {
        g.setColor(Color.white);
        g.fillOval(midPt.x - height / 4, midPt.y - height / 4, height / 2,
                   height / 2);
      }

      g.setColor(colorOrig);
    }

    // Restore the caller's stroke so the 2-pixel width of a selected wire does not carry into
    // later drawing.
    g.setStroke(bsOrig);

  }

  public void moveBy(int deltaX, int deltaY) {
    // do nothing here.  moving a wire is not permitted by itself
    // can only change it's position when one of the two endpoints move.
  }

  public void moveTo(int x, int y) {
    // do nothing here.  moving a wire is not permitted by itself
    // can only change it's position when one of the two endpoints move.
  }

  /**
   * Returns a new Point, so the drawn path never shares the caller's point.
   */
  protected Point getAdjustedWirePoint(Point pt) {
    int x2 = pt.x;
    int y2 = pt.y;
    return new Point(x2, y2);
  }

}
