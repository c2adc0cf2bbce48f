package com.garsazo.catstudio.support;

import java.awt.event.MouseEvent;
import java.util.EventListener;

/**
 * Listener notified when a maximize operation is requested by a mouse event.
 */

public interface MaxListener extends EventListener{
		/**
		 * Receives the mouse event that asked for maximizing.
		 */
		public void maxOperation(MouseEvent e);
	}
