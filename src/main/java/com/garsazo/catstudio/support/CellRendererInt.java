/*
 * Default table cell renderer whose only change is right-aligned content.
 */
package com.garsazo.catstudio.support;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class CellRendererInt extends DefaultTableCellRenderer {
	public CellRendererInt() {
		super();
		
		this.setHorizontalAlignment(SwingConstants.RIGHT);
	}
}
