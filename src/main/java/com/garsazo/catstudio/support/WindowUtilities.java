package com.garsazo.catstudio.support;

import javax.swing.UIManager;

/**
 * Window helpers.
 */
public class WindowUtilities {

    /**
     * Uses the look and feel of the system the program runs on.
     */
    public static void setNativeLookAndFeel() {
        // On failure only a message is printed, and the default look and feel stays.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            System.out.println("Error setting native LAF: " + e);
        }
    }
}
