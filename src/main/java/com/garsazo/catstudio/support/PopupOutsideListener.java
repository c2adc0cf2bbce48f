/*
 * Declares a one-method listener that implementers receive a mouse event through.
 */
package com.garsazo.catstudio.support;

import java.awt.event.MouseEvent;
import java.util.EventListener;

public interface PopupOutsideListener extends EventListener {
	public void popupOutsideOperation(MouseEvent e) ;
}
