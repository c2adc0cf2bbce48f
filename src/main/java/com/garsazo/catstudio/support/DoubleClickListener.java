/*
 * Listener contract with one method that receives the MouseEvent of a double click.
 */
package com.garsazo.catstudio.support;

import java.awt.event.MouseEvent;
import java.util.EventListener;

/**
 * <p>Title: DoubleClickListener.java</p>
 * <p>Description</p>
 */
public interface DoubleClickListener extends EventListener {
	
	public void doubleClickOperation(MouseEvent e);
}
