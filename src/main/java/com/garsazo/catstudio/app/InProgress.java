/*
 * Shows a modal, non-closable dialog with a message and an indeterminate progress bar while a
 * LongTask runs, and closes itself once the task reports done. createAndShowGUI() builds the
 * panel, starts the task, and starts a one-second Swing timer that copies the task's progress into
 * the bar and disposes the dialog when the task is done. Only after that does it make the dialog
 * visible.
 */
package com.garsazo.catstudio.app;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

public class InProgress extends JDialog {
    public static final int ONE_SECOND = 1000;
    private JFrame parent;
    private JProgressBar progressBar;
    /**
     * Maximum of the progress bar; the constructor replaces this value with its length argument.
     */
    private int length = 10000;
    private Timer timer;
    private LongTask task;
    private String message;
 
    public InProgress(JFrame parent, String title, String message, int length) {
        super(parent, title, true);
        this.length = length;
        this.message = message;
        this.parent = parent;
        task = new LongTask();
    }
    /**
     * Create the GUI and show it.  As with all GUI code, this must run
     * on the event-dispatching thread.
     */
    public void createAndShowGUI() {
        //Create and set up the window.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        // Closing the window does nothing, so the dialog goes away only when the timer sees the
        // task done.
        setResizable(false);
 
        //Create and set up the content pane.
        JPanel newContentPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        newContentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        newContentPane.setLayout(new BoxLayout(newContentPane, BoxLayout.Y_AXIS));
        newContentPane.add(new JLabel(message));
        newContentPane.add(Box.createHorizontalGlue());
        JPanel pnlAsciiProgress = new JPanel();
        //Create a progress bar for use in our application.
        progressBar = new JProgressBar(0, length);
        // Indeterminate mode with an empty string shows motion without any percentage text.
        progressBar.setIndeterminate(true);
        progressBar.setValue(0);
        progressBar.setStringPainted(true);
        progressBar.setString("");
        pnlAsciiProgress.setBorder(new EmptyBorder(3, 3, 3, 3));
        pnlAsciiProgress.add(progressBar);
        pnlAsciiProgress.add(Box.createHorizontalGlue());
        newContentPane.add(pnlAsciiProgress);
        getContentPane().add(newContentPane, BorderLayout.PAGE_START);
        //Display the window.
        this.pack();
        // The task and the timer must start before setVisible, because on this modal dialog
        // setVisible blocks until dispose is called.
        task.go();
        timer = new Timer(ONE_SECOND, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                progressBar.setValue(task.getCurrent());
                if (task.isDone()) {
                    // The timer is stopped before dispose so it does not keep firing on a closed
                    // dialog.
                    timer.stop();
                    dispose();
                }
            }
        });
        timer.start();
        pack();
        setResizable(true);
        setLocation((parent.getToolkit().getScreenSize().width / 2)
                - (parent.getWidth() / 2), (parent.getToolkit().getScreenSize().height
                / 2) - (parent.getHeight() / 2));
        // Centres the dialog on its parent, replacing the screen position computed just above.
        setLocationRelativeTo(parent);
        setVisible(true);
	}
}
