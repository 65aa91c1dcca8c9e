/*
 * A combo box renderer that applies the usual selection colors and text and also sets the list's
 * tooltip to the string at the same position as the highlighted row. Its constructors accept a
 * String array, an Object array or a Vector of tooltips.
 */
package com.fendatix.workflow.ui;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class ComboBoxToolTipRenderer extends BasicComboBoxRenderer {
	
	/**
	 * Indexed by row. When it is null, no tooltip is set.
	 */
	protected String[] tooltips;

	public ComboBoxToolTipRenderer(String[] tooltips) {
		super();
		this.tooltips = tooltips;
	}

	public ComboBoxToolTipRenderer(Object[] tooltips) {
		super();
		if (tooltips != null) {
			this.tooltips = new String[tooltips.length];
			for (int i = 0; i < tooltips.length; i++)
				this.tooltips[i] = tooltips[i].toString();
		}
	}
	
	/**
	 * A null element leaves a null entry at that index.
	 */
	public ComboBoxToolTipRenderer(Vector tooltips) {
		super();
		if (tooltips != null) {
			this.tooltips = new String[tooltips.size()];
			for (int i = 0; i < tooltips.size(); i++)
				if(tooltips.elementAt(i) != null)
					this.tooltips[i] = tooltips.elementAt(i).toString();
		}
	}

	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {

		try {
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
				// Index -1 is the combo's display area, which gets no tooltip. The tooltip is set
				// on the whole list, so it follows the selected row as it is rendered.
				if (-1 < index && null != tooltips) {
					list.setToolTipText(tooltips[index]);
				}
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			setFont(list.getFont());
			setText((value == null) ? "" : value.toString());
		} catch (Exception e) {
		}

		return this;

	}
}
