/*
 * Default table cell renderer that centres its content horizontally and changes nothing else.
 */
package com.garsazo.catstudio.support;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class CellRendererDate extends DefaultTableCellRenderer {
	public CellRendererDate() {
		super();
		
		this.setHorizontalAlignment(SwingConstants.CENTER);
	}
}
