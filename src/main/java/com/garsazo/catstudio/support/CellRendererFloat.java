/*
 * Default table cell renderer that right-aligns its content and changes nothing else.
 */
package com.garsazo.catstudio.support;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class CellRendererFloat extends DefaultTableCellRenderer {
	public CellRendererFloat() {
		super();
		
		this.setHorizontalAlignment(SwingConstants.RIGHT);
	}
}
