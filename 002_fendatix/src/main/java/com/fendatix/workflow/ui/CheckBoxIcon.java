/*
 * Paints a 13x13 check box icon: a gray outline around a white square, plus a black check mark
 * when the JCheckBox's model is selected.
 */
package com.fendatix.workflow.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.plaf.UIResource;

class CheckBoxIcon implements Serializable, Icon, UIResource {
	static final int csize = 13;

	public void paintIcon(Component component, Graphics graphics,
			int x, int y) {
		// The component must be a JCheckBox, or the cast throws.
		ButtonModel model = ((JCheckBox) component).getModel();
		graphics.setColor(Color.gray);
		// drawRect covers width+1 pixels, so 12 gives a 13-pixel outline that matches
		// getIconWidth.
		graphics.drawRect(x, y, 12, 12);
		graphics.setColor(Color.white);
		graphics.fillRect(x + 1, y + 1, 11, 11);
		if (model.isSelected()) {
			// Draw the check mark line by line
			graphics.setColor(Color.black);
			// Draws the mark as short horizontal runs, stepping down and left from (x+9, y+3) to
			// (x+5, y+9), then adds the left arm at x+3 to x+4 on rows y+5 and y+6. Every pixel
			// stays inside the white interior.
			int i = x + 9;
			int j = y + 3;
			graphics.drawLine(i, j, i, j);
			i--;
			j++;
			graphics.drawLine(i, j, i + 1, j);
			i--;
			j++;
			graphics.drawLine(i, j, i + 2, j);
			i--;
			j++;
			graphics.drawLine(i, j, i + 2, j);
			i -= 3;
			j++;
			graphics.drawLine(i, j, i + 4, j);
			i++;
			j++;
			graphics.drawLine(i, j, i + 2, j);
			i++;
			j++;
			graphics.drawLine(i, j, i, j);
			i -= 2;
			j -= 4;
			graphics.drawLine(i, j, i, j);
			j++;
			graphics.drawLine(i, j, i + 1, j);
		} else {
			graphics.setColor(Color.white);
			graphics.fillRect(x + 1, y + 1, 11, 11);
		}
	}

	public int getIconWidth() {
		return 13;
	}

	public int getIconHeight() {
		return 13;
	}
}
