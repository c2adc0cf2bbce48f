/*
 * Holds a column's title, width and alignment. All three are set by the constructor and only read
 * afterwards, since there are no setters.
 */
package com.garsazo.catstudio.support;

public class ColumnHeader {
	private String columnTitle;
	private int columnWidth;
	private int columnAlignment;
	
	public ColumnHeader(String columnTitle, int columnWidth, int columnAlignment) {
		this.columnTitle = columnTitle;
		this.columnWidth = columnWidth;
		this.columnAlignment = columnAlignment;
	}
	
	public int getColumnAlignment() {
		return columnAlignment;
	}
	
	public String getColumnTitle() {
		return columnTitle;
	}
	
	public int getColumnWidth() {
		return columnWidth;
	}
}
