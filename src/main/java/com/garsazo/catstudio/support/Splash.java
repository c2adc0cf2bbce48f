/*
 * Shows the splash image centred on the screen, and when a one-shot timer fires it disposes the
 * splash, shows the main frame, reads the SHOW_WIZARD setting from the database and opens the
 * welcome screen unless that setting is "false".
 */
package com.garsazo.catstudio.support;

import com.garsazo.catstudio.app.CCFrame;
import com.garsazo.catstudio.app.WelcomeScreen;
import com.garsazo.catstudio.model.Config;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.Timer;

/**
 * Shows the splash image for a while, then the main frame and, unless the
 * user asked not to see it again, the welcome screen.
 */
public class Splash extends JWindow {

    /**
     * millis is the delay before the splash gives way to the main frame.
     */
    public Splash(final ResourcesFactory resourcesFactory, String imagePath, JFrame owner, final CCFrame main,
            int millis) {
        super(owner);
        getContentPane().add(new JLabel(IconFactory.getIcon(imagePath)), BorderLayout.CENTER);
        pack();
        // A null reference centres the window on the screen.
        setLocationRelativeTo(null);
        Timer timer = new Timer(millis, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                dispose();
                main.setVisible(true);
                Config cfg = new Config();
                cfg.setCfgName("SHOW_WIZARD");
                Connection con = null;
                try {
                    con = DbConnection.getConnection();
                    cfg.get(con);
                } catch (SupportException se) {
                    // A failed lookup is only printed, so the check below still runs on cfg.
                    se.printStackTrace();
                } finally {
                    try {
                        if (con != null)
                            con.close();
                    } catch (SQLException sqle) {
                        sqle.printStackTrace();
                    }
                }
                // Only the exact, case-sensitive text "false" skips the welcome screen.
                if (!cfg.getCfgValue().equals("false")) {
                    new WelcomeScreen(main, resourcesFactory).setVisible(true);
                }
            }
        });
        // The timer fires once; a repeating timer would show the welcome screen again every
        // millis.
        timer.setRepeats(false);
        timer.start();
        setVisible(true);
    }
}
