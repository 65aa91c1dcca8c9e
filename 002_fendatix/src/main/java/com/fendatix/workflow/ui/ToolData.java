package com.fendatix.workflow.ui;

import javax.swing.ImageIcon;

/**
 * Data associated with Tree Node.
 */

public class ToolData{

    protected ImageIcon normalIcon;
    protected ImageIcon selectedIcon;
    protected String    string;
    protected int       type;
    protected int	    toolType;
	static final int TYPE_HEADING	= 1;
    static final int TYPE_ICON      = 2;

/**
  * @param name - name of the node.
  * @param namer - name of the icon file.
  * @param namerd - name of the selected icon file.
  * @param inToolType - type of the tool.
  */
    public ToolData(String name, String namer, String namerd, int inToolType) 
	{
		if (namer.length() > 0) 
		{
			type = TYPE_ICON;
			normalIcon = new ImageIcon(namer);
			selectedIcon = new ImageIcon(namerd);
		}
		else 
		{
			type = TYPE_HEADING;
			normalIcon = null;
			selectedIcon = null;
		}

		string = name;
		toolType = inToolType;
    }

    public ImageIcon getNormalIcon() { return normalIcon; }
    public ImageIcon getSelectedIcon() { return selectedIcon; }
    public int getType() { return type; }
    public int getToolType() { return toolType; }

/**
  * @param name - name of the node
  */
    public void setString(String name) { string = name; }

    public String string() { return string; }

    /**
     * JTree displays a node using this text.
     */
    public String toString() { return string; }

}
