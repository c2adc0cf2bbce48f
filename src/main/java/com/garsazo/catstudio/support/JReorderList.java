/*
 * A list whose items can be reordered by dragging. The item selected when the mouse is pressed is
 * moved, one step at a time, to whatever index the drag selects, directly in the Vector passed to
 * the constructor. from tracks the dragged item's current position, and the cursor shows a hand
 * during the drag.
 */
package com.garsazo.catstudio.support;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JReorderList extends JList {
  int from;
  public JReorderList(final Vector inList) {
    super(inList);
    addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        from = getSelectedIndex();
      }
    });
    addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        from = getSelectedIndex();
      }
    });
    addMouseListener(new MouseAdapter() {
    	
    	@Override
        public void mouseReleased(MouseEvent e) {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    });
    addMouseMotionListener(new MouseMotionAdapter() {
      @Override
      public void mouseDragged(MouseEvent e) {
    	  
    	  setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    	 
        // For example, with items A,B,C, B pressed (from 1) and the selection dragged to 2: remove
        // leaves A,C, inserting gives A,C,B, and from becomes 2.
        int to = getSelectedIndex();
        if (to == from)
          return;
        // move the dragged item to the newly selected position
        Object o = inList.remove(from);
        inList.add(to, o);
        from = to;
      }
    });
  }
}
