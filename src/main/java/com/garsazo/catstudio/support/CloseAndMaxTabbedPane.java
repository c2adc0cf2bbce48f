/*
 * Shows a small cross after each tab's icon and reports clicks on it to registered listeners.
 * Every inserted icon is wrapped in a TabIcon, which records where it painted its cross. The mouse
 * listener tests a click against that rectangle, stores the tab's index, then calls each listener
 * in turn. Listeners therefore call getOverTabIndex() inside their callback to learn which tab was
 * hit.
 */
package com.garsazo.catstudio.support;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

/**
 * A tabbed pane whose tabs show a close mark. A click on the mark is
 * handed to each CloseListener; getOverTabIndex() tells which tab it was on.
 */
public class CloseAndMaxTabbedPane extends JTabbedPane {
    private boolean closeIcon;

    /**
     * Stays -1 until the first hit on a cross, then keeps the last hit's index; nothing resets it,
     * not even removing tabs.
     */
    private int overTabIndex = -1;

    private Vector<CloseListener> closeListeners = new Vector<CloseListener>();

    public CloseAndMaxTabbedPane(boolean closeIcon) {
        this.closeIcon = closeIcon;
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int index = indexAtLocation(e.getX(), e.getY());
                if (index < 0 || !CloseAndMaxTabbedPane.this.closeIcon) {
                    return;
                }
                // The cast holds because insertTab wraps every icon, a null one included.
                TabIcon icon = (TabIcon) getIconAt(index);
                // The bounds are set only while painting, so a click before the tab's first paint
                // matches nothing.
                if (icon.closeBounds.contains(e.getX(), e.getY())) {
                    overTabIndex = index;
                    for (int i = 0; i < closeListeners.size(); i++) {
                        closeListeners.get(i).closeOperation(e);
                    }
                }
            }
        });
    }

    public void insertTab(String title, Icon icon, Component component, String tip, int index) {
        super.insertTab(title, new TabIcon(icon), component, tip, index);
    }

    public void addCloseListener(CloseListener l) {
        closeListeners.add(l);
    }

    /**
     * The index of the tab whose close mark was clicked last.
     */
    public int getOverTabIndex() {
        return overTabIndex;
    }

    /**
     * Repaints because both the tab's width, through getIconWidth, and the drawing of the cross
     * depend on this flag.
     */
    public void setCloseIcon(boolean closeIcon) {
        this.closeIcon = closeIcon;
        repaint();
    }

    /**
     * This pane draws no maximise mark, so there is nothing to show or hide.
     */
    public void setMaxIcon(boolean maxIcon) {
    }

    /**
     * The tab's own icon followed by the close mark.
     */
    private class TabIcon implements Icon {
        private static final int SIZE = 8;

        private Icon icon;

        private Rectangle closeBounds = new Rectangle();

        TabIcon(Icon icon) {
            this.icon = icon;
        }

        /**
         * The tab's own icon width plus a 4-pixel gap, or 0 when the tab has no icon; the cross
         * starts right after this width.
         */
        private int iconWidth() {
            return icon == null ? 0 : icon.getIconWidth() + 4;
        }

        /**
         * For a 16-pixel icon with the cross shown this gives 16 + 4 + 8 + 4 = 32.
         */
        public int getIconWidth() {
            return iconWidth() + (closeIcon ? SIZE + 4 : 0);
        }

        public int getIconHeight() {
            return Math.max(icon == null ? 0 : icon.getIconHeight(), SIZE);
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            if (icon != null) {
                icon.paintIcon(c, g, x, y + (getIconHeight() - icon.getIconHeight()) / 2);
            }
            if (closeIcon) {
                int cx = x + iconWidth();
                int cy = y + (getIconHeight() - SIZE) / 2;
                // These are pane coordinates, the same space as the mouse event, so the click test
                // can compare them directly.
                closeBounds.setBounds(cx, cy, SIZE, SIZE);
                g.setColor(Color.DARK_GRAY);
                // The two diagonals of the 8-by-8 square form the cross.
                g.drawLine(cx, cy, cx + SIZE - 1, cy + SIZE - 1);
                g.drawLine(cx + SIZE - 1, cy, cx, cy + SIZE - 1);
            }
        }
    }
}
