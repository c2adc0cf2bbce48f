/*
 * Places the children as label/field pairs: each even index is a label and the next index is its
 * field, and an odd count leaves the last label without a field. Sizing and layout walk the
 * children in the same pairs, so the order of the children alone decides the rows.
 */
package com.garsazo.catstudio.support;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays out a form of label/field pairs, one pair a row: the labels in a left
 * column as wide as the widest label, the fields in the right column.
 */
public class DialogLayout implements LayoutManager {
    private int hGap = 5;

    private int vGap = 5;

    /**
     * Empty because rows come from the container's child order, not from names or constraints.
     */
    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    /**
     * Width of the widest label, the component at an even index.
     */
    private int labelWidth(Container parent, boolean preferred) {
        int width = 0;
        for (int i = 0; i < parent.getComponentCount(); i += 2) {
            width = Math.max(width, size(parent.getComponent(i), preferred).width);
        }
        return width;
    }

    private Dimension layoutSize(Container parent, boolean preferred) {
        int labelWidth = labelWidth(parent, preferred);
        int fieldWidth = 0;
        int height = 0;
        int count = parent.getComponentCount();
        for (int i = 0; i < count; i += 2) {
            Dimension label = size(parent.getComponent(i), preferred);
            Dimension field = i + 1 < count ? size(parent.getComponent(i + 1), preferred) : new Dimension();
            fieldWidth = Math.max(fieldWidth, field.width);
            // Every row adds vGap, so the total includes a gap after the last row; rows 20 and 25
            // high give 20 + 5 + 25 + 5 = 55.
            height += Math.max(label.height, field.height) + vGap;
        }
        Insets insets = parent.getInsets();
        // Labels 60 and 80 wide and fields 120 and 150 wide, with no insets, give 80 + 5 + 150 =
        // 235.
        return new Dimension(insets.left + labelWidth + hGap + fieldWidth + insets.right,
                insets.top + height + insets.bottom);
    }

    private Dimension size(Component c, boolean preferred) {
        return preferred ? c.getPreferredSize() : c.getMinimumSize();
    }

    public Dimension preferredLayoutSize(Container parent) {
        return layoutSize(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return layoutSize(parent, false);
    }

    public void layoutContainer(Container parent) {
        Insets insets = parent.getInsets();
        // Uses preferred sizes even when the container is smaller than its preferred size.
        int labelWidth = labelWidth(parent, true);
        int fieldX = insets.left + labelWidth + hGap;
        int fieldWidth = parent.getWidth() - fieldX - insets.right;
        int y = insets.top;
        int count = parent.getComponentCount();
        for (int i = 0; i < count; i += 2) {
            Component label = parent.getComponent(i);
            Component field = i + 1 < count ? parent.getComponent(i + 1) : null;
            int height = label.getPreferredSize().height;
            if (field != null) {
                height = Math.max(height, field.getPreferredSize().height);
                // A field gets its preferred width but no more than the space to the right of the
                // label column, so it can be narrowed and is never stretched.
                field.setBounds(fieldX, y, Math.min(fieldWidth, field.getPreferredSize().width), height);
            }
            label.setBounds(insets.left, y, labelWidth, height);
            y += height + vGap;
        }
    }
}
