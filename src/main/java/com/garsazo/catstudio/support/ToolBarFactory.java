package com.garsazo.catstudio.support;

import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Makes a tool bar; subclasses add its buttons.
 */
public abstract class ToolBarFactory {
    protected JToolBar toolBar;

    /**
     * Makes a new tool bar and fills it through addButtons.
     */
    public JToolBar getToolBar(ResourcesFactory resourcesFactory, ActionListener listener) {
        toolBar = new JToolBar();
        addButtons(listener);
        return toolBar;
    }

    protected abstract void addButtons(ActionListener listener);

    protected JButton makeToolBarButton(ImageIcon icon, String actionCommand, String toolTip,
            ActionListener listener) {
        JButton button = new JButton(icon);
        button.setActionCommand(actionCommand);
        button.setToolTipText(toolTip);
        button.addActionListener(listener);
        return button;
    }
}
