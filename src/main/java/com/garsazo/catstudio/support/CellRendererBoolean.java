/*
 * Default table cell renderer with its content centred horizontally and nothing else changed.
 */
package com.garsazo.catstudio.support;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class CellRendererBoolean extends DefaultTableCellRenderer {
	public CellRendererBoolean() {
		super();
		
		this.setHorizontalAlignment(SwingConstants.CENTER);
	}
}
