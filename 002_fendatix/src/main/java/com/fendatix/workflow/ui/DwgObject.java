package com.fendatix.workflow.ui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.ImageObserver;
import java.util.HashMap;

import javax.swing.ImageIcon;

/**
 * DwgObject is the abstract base class for all drawable objects.
 *  
 */

public abstract class DwgObject implements ImageObserver {

    protected int           objectType = 0;        // e.g. INFOLET/ALERT/ACTION
    protected int           objectTypeSub = 0;
    protected int           objectId = -1;
    protected HashMap       internalProperties = new HashMap();

    protected PropertyEditor  propertyEditor = null;

    protected boolean       isWireable = false;
    protected boolean       isSelected = false;
    protected boolean       isVisible = true;
    protected boolean       isEditable = false;
    protected boolean       isReadyToEdit = false;
    protected boolean       isEditing = false;
    protected boolean       isCreatedInDatabase = false;
    protected boolean       isDeleted = false;         // true means mark for removal 
    protected boolean       isAdded = false;
    protected boolean       isValid = false;
    protected int           x = 0, y = 0, w = 0, h = 0;
    protected Shape         terminalZoneShape = null;
    protected DwgSet        dwgSet = null;
    protected String        ornament = "Undefined";    // ornamental label that belongs with the object,
                                                       //  so when a text label is printed, its true
                                                       //  meaning is implied by the ornamental label.
    protected String        label = "Undefined";
    protected String        objectMeaningDb = "Undefined";

    protected Color         fillColor = Color.white;
    protected ImageIcon     iconOn = null;
    protected ImageIcon     iconOff = null;
    protected double        labelDepthFactor = 1.5;    // this and the following make a big fat margin
    protected int           objectMargin = 50;         //  that we artificially add to the drawable obj.
    protected int           clickedX = -1, clickedY = -1;  // -1 when no click location is recorded

    public DwgObject(int _objectId, DwgSet _dwgSet) {
      objectId    = _objectId;
      dwgSet      = _dwgSet;
    }

    public void setInternalProperties(HashMap internalProperties) {
        // Makes a shallow copy, so later changes to the caller's map do not reach this object.
        // Keys added afterwards by setLabel or setObjectTypeDb go into the copy.
        this.internalProperties = new HashMap(internalProperties);
    }

    public HashMap getInternalProperties() {
        // Returns the live map, not a copy. The exporter receives this same instance under
        // INTERNAL_PROPERTIES.
        return( this.internalProperties);
    }

    public void setPropertyEditor(PropertyEditor pe) {
        propertyEditor = pe;
    }

    public PropertyEditor getPropertyEditor() {
        return( propertyEditor);
    }

    public int getObjectId() {
        return( objectId);
    }

    public int getType() {
        return( objectType);
    }

    public int getTypeSub() {
        return( objectTypeSub);
    }

    // stored as a string in the internal properties for export
    public void setObjectTypeDb(int objectBEA_DB_Type) {
        internalProperties.put("OBJECT_TYPE_DB", "" + objectBEA_DB_Type);
    }

    public void setObjectMeaningDb(String objectMeaningDb) {

        this.objectMeaningDb = objectMeaningDb;

    }

    public String getObjectMeaningDb() {
        return( objectMeaningDb);
    }

    public int getX() {
        return( this.x);
    }

    public int getY() {
        return( this.y);
    }

    public int getXForOutput() {
        // this can be different in different classes that are derived from DwgObject
        return( x);
    }

    public int getYForOutput() {
        // this can be different in different classes that are derived from DwgObject
        return( y);
    }

    public int getW() {
        return( this.w);
    }

    public int getH() {
        return( this.h);
    }

    public int getClickedX()   { return(clickedX); }
    public int getClickedY()   { return(clickedY); }
    public void setClickedX(int cx) { clickedX = cx; }
    public void setClickedY(int cy) { clickedY = cy; }
            
    /**
     * Example with w=56, h=29 at (100, 200), no click and an 18-character label: the overhang is
     * (108-56)/2 = 26, so the rectangle is (24, 150, 208, 143).
     */
    public Rectangle getObjectBoundsRect() {

        // objects need to know when they have been clicked on, so all such objects
        // get drawn with respect to where they were clicked, even though they
        // (the objects) may move to an entirely different place.
        // (Note that when an obj is moved, its x, y properties are updated)

        int xOverhangBlankLabel = xOverhangForCenteredString(label);
        int newX = xOverhangBlankLabel > 0 ? this.x - xOverhangBlankLabel : this.x;  // excessive margins use new x
        // A recorded click replaces x and y. Only a negative value means unset, so a click at 0
        // counts.
        if(getClickedX() >= 0) {
          newX = xOverhangBlankLabel > 0 ? getClickedX() - xOverhangBlankLabel : getClickedX();
        }

        int newW = xOverhangBlankLabel > 0 ? this.w + 2 * xOverhangBlankLabel : this.w;   // and redone width
        int newY = this.y;
        if(getClickedY() >= 0) {
          newY = getClickedY();
        }
        // The height covers the label drawn at labelDepthFactor*h below the top. The cast
        // truncates: 1.5*29 = 43.
        int newH = (int)(labelDepthFactor*this.h);

        return(new Rectangle(newX - objectMargin, newY - objectMargin,
                             newW + 2 * objectMargin, newH + 2 * objectMargin));
    }

    public void setIsSelected(boolean newIsSelected) {
        isSelected = newIsSelected;
    }

    public boolean getIsSelected() {
        return( isSelected);
    }

    public boolean isWireableObject() {
        return( isWireable);
    }

    public void setIsVisible(boolean newIsVisible) {
        isVisible = newIsVisible;
    }

    public void setIsEditable(boolean newIsEditable) {
        isEditable = newIsEditable;
    }

    public boolean getIsEditable() {
        return( isEditable);
    }

    public void setIsReadyToEdit(boolean newIsReadyToEdit) {
        isReadyToEdit = newIsReadyToEdit;
    }

    public boolean getIsReadyToEdit() {
        return( isReadyToEdit);
    }

    /**
     * Notifies the set on every call, even when the flag does not change.
     */
    public void setIsEditing(boolean newIsEditing) {
        isEditing = newIsEditing;
        if(newIsEditing) {
          dwgSet.changeOccurred(DwgSet.PROP_START_EDIT_OBJECT, this);   // editing started
        } else {
          dwgSet.changeOccurred(DwgSet.PROP_STOP_EDIT_OBJECT, this);   // editing ended
        }
    }

    public boolean getIsEditing() {
        return( isEditing);
    }

    public void setIsDeleted(boolean newIsDeleted) {
        isDeleted = newIsDeleted;
    }

    public boolean getIsDeleted() {
        return( isDeleted);
    }

    public void setIsAdded(boolean newIsAdded) {
        isAdded = newIsAdded;
    }

    public boolean getIsAdded() {
        return( isAdded);
    }

    public void setLabel(String newLabel) {
        // Keeps label and the OBJECT_LABEL property in step. Assigning label directly skips the
        // map.
        label = newLabel;
        internalProperties.put("OBJECT_LABEL", newLabel);
    }

    public String getLabel() {
        return( label);
    }

    public void setOrnament(String newOrnament) {
        ornament = newOrnament;
    }

    public String getOrnament() {
        return( ornament);
    }

    public void setFillColor(Color newFillColor) {
        fillColor = newFillColor;
    }

    public Color getFillColor() {
        return( fillColor);
    }

    public void setIsCreatedInDatabase(boolean isCreatedInDatabase) {
        this.isCreatedInDatabase = isCreatedInDatabase;
    }

    public boolean getIsCreatedInDatabase() {
        return( this.isCreatedInDatabase);
    }

    public boolean getIsValid() {
        return( this.isValid);
    }

    /**
     * -1 means no begin object; getExportItems reads this for type 30.
     */
    public int getBeginObjectId() {
        return( -1);
    }

    public int getEndObjectId() {
        return( -1);
    }

    /**
     * The palette fills the two buffers, which are then used as image file names. The lookup is
     * keyed by objectTypeSub, so the sub type must be set before this call. Until it runs both
     * icons are null, and the icon-drawing draw methods need them.
     */
    public void setIcons() {
        StringBuffer tmp = new StringBuffer();
        StringBuffer tmpOn = new StringBuffer();
        dwgSet.getMainCanvas().getToolPalette().setObjectIcons(
          this.objectTypeSub, tmp, tmpOn);
        this.iconOff = new ImageIcon(tmp.toString());
        this.iconOn = new ImageIcon(tmpOn.toString());
    }

    public ImageIcon getIconOn() {
        return( iconOn);
    }

    public ImageIcon getIconOff() {
        return( iconOff);
    }

    public void moveBy(int xBy, int yBy) {
        // typically called when object is dragged
    }

    public abstract void moveTo(int newX, int newY);  // typically called when new object is presented

    public abstract boolean isPtInObject(int x, int y);

    /**
     * The left quarter is the IN zone and any other terminal type gets the right quarter; with
     * w=56 each is 14 px wide and full height. The shape is kept for getTerminalZoneShape.
     */
    public boolean isOverTerminalZone(int terminalType, int x, int y) {
        if(terminalType == DwgSet.IN) {
          terminalZoneShape = new Rectangle(this.x, this.y, this.w/4, this.h);
        } else {
          terminalZoneShape = new Rectangle(this.x + 3*this.w/4, this.y, this.w/4, this.h);
        }
        return( terminalZoneShape.contains(x, y));
    }

    public Shape getTerminalZoneShape() {
        return( terminalZoneShape);
    }

    public Point getWireInPt() {
        return( new Point(0,0));
    }

    public Point getWireOutPt() {
        return( new Point(0,0));
    }

    public void draw(Graphics2D d) {
        //  see derived classes!
    }

    public void drawObjectOrnament(Graphics2D d, int x, int y) {
        // ornamental labels belong with the object, so when a 
        //  text label is printed, its true meaning is implied by the 
        //  ornamental label.
        String tmpOrnament = ornament;
    }

    /**
     * Centers the label under the object: x moves left by the overhang plus a 3 px nudge, and the
     * baseline sits at y + 1.5*h, which is y+43 for h=29.
     */
    public void drawObjectLabel(Graphics2D d, int x, int y) {
        d.drawString(this.label, 
                     x - xOverhangForCenteredString(this.label) + 3, 
                     y + (int)(labelDepthFactor*this.h));
    }

    /**
     * Estimates label width at 6 px per character and returns how far each side extends past the
     * object; the result is negative when the label is narrower. With w=56, 18 characters give
     * (108-56)/2 = 26 and 9 characters give -1. A null str throws.
     */
    public int xOverhangForCenteredString(String str) {
        return( (str.length() * 6 - this.w)/2);
    }

    public void drawInvalidIndicator(Graphics2D g2d, int x, int y) {
        // Drawn for objects not yet created in the database: a 10 px red dot centered on (x, y),
        // after which the previous color is restored.
        if(!getIsCreatedInDatabase()) {
          // item is only drawn if this is an invalid object
          int circleW = 10;
          int circleH = 10;
          Color tmp = g2d.getColor();
          g2d.setColor(Color.red);
          g2d.fillOval(x - circleW/2, y - circleH/2, circleW, circleH);
          g2d.setColor(tmp);
        }
    }

    /**
     * Returning false tells AWT that this observer wants no further updates for the image.
     */
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
        return( false);
    }

    public void getExportItems(HashMap exportItems) {
        // Puts the items needed by the exporter into the given map.  

        // 1. Mandatory things to put in the map:
        exportItems.put("OBJECT_NAME", this.getLabel());
        exportItems.put("OBJECT_ID", ""+this.getObjectId());
        exportItems.put("OBJECT_TYPE", ""+this.getTypeSub());
        // The coordinates come from the overridable getters, so centered subclasses export their
        // center.
        exportItems.put("X_POSITION", ""+this.getXForOutput());
        exportItems.put("Y_POSITION", ""+this.getYForOutput());
        exportItems.put("INTERNAL_PROPERTIES", this.getInternalProperties());

        // 2. Things that are intensely type-specific 
        HashMap tmpMap = this.getInternalProperties();  // need this for a couple of types
        // Only these types add a type-specific entry; others export the mandatory items alone. A
        // missing id puts null under its key, and a non-String value throws ClassCastException.
        switch(this.getType()) {
          case 50:   // infolet
            exportItems.put("METRIC_ID", (String)tmpMap.get("METRIC_ID"));
            break;
          case 60:   // alert
            exportItems.put("ALERT_ID", (String)tmpMap.get("ALERT_ID"));
            break;
          case 70:   // action
            exportItems.put("ACTION_ID", (String)tmpMap.get("ACTION_ID"));
            break;
          case 30:   // wire
            // The wire's end object is exported as WIRE_IN and its begin object as WIRE_OUT.
            exportItems.put("OBJECT_ID_WIRE_IN", ""+this.getEndObjectId());
            exportItems.put("OBJECT_ID_WIRE_OUT", ""+this.getBeginObjectId());
            break;
        }
    }
}
