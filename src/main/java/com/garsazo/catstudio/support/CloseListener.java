/*
 * Listener told of a close action through the mouse event that triggered it.
 */
package com.garsazo.catstudio.support;

import java.awt.event.MouseEvent;
import java.util.EventListener;

public interface CloseListener extends EventListener {
	public void closeOperation(MouseEvent evt);
}
