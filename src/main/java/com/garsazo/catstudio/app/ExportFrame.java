/*
 * Shows a modal export dialog for a project whose type is HTML, VCD or PDF, gathers an output
 * folder plus an autorun flag (HTML) or a video format (VCD), and starts the matching export task.
 * createShowGUI builds the widgets and a one-second Swing timer, and it must run first because
 * save, the timer and the button listeners all use the fields it fills. Clicking export calls
 * save, which starts the timer and the task. Each timer tick copies the task's progress into the
 * bar and, once the task reports done, shows a success or failure alert. Closing that alert
 * disposes the dialog and records in updated whether the export succeeded.
 */
package com.garsazo.catstudio.app;

import com.garsazo.catstudio.model.Project;
import com.garsazo.catstudio.support.DialogLayout;
import com.garsazo.catstudio.support.IconFactory;
import com.garsazo.catstudio.support.ResourcesFactory;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * The Export Frame.
 */
public class ExportFrame extends JDialog
{

    public boolean isInit = false;
    private JFrame parent;
    /**
     * True only after an export finished without error and its alert was confirmed; cancelling or
     * an empty folder leaves it false.
     */
    private boolean updated;
    /**
     * Trimmed folder text set by save and handed to the task through getExportFolder, so it must
     * be assigned before the task is built.
     */
    private String exportFolder;
    private boolean hasAutoRun;
    /**
     * File extension picked for VCD exports from the combo index; stays null for other project
     * types.
     */
    private String format;
    /**
     * Kept as a field so the OK listener built inside the timer can dispose the alert it belongs
     * to.
     */
    private AlertBox alertBox;
    private JLabel exportTitle;
    private JTextField txtExportFolder;
    /**
     * Created only for HTML projects, and save reads it only on that branch, where it is non-null.
     */
    private JCheckBox checkBoxAutoRun;
    /**
     * Created only for VCD projects; save reads its index only on the VCD branch.
     */
    private JComboBox comboFormat;
    private JProgressBar progressBar;
    private JButton btnSave, btnCancel;
    private Timer timer;
    /**
     * save creates only the task matching the project type; the other two stay null, and the timer
     * only polls the matching one.
     */
    private ExportHtmlTask htmlTask;
    private ExportVcdTask vcdTask;
    private ExportPdfTask pdfTask;
    private ResourcesFactory resourcesFactory;
    private Project project;


    /**
     * Wired to the export button in createButtonPane.
     */
    ActionListener actionOK = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            save();
        }
    };

    /**
     * Stops progress polling and closes the dialog with updated false; because the dialog is
     * modal, closing it returns control to the caller of createShowGUI.
     */
    ActionListener actionCancel = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            timer.stop();
            updated = false;
            dispose();
        }
    };


    /**
     * Only stores the collaborators; the widgets and the timer come later from createShowGUI. The
     * third super argument makes the dialog modal.
     */
    public ExportFrame(JFrame parent, ResourcesFactory resourcesFactory, Project project)
    {
        super(parent, "", true);
        this.parent = parent;
        this.resourcesFactory = resourcesFactory;
        this.project = project;
    }


    public void createShowGUI()
    {
        //Create a timer.
        timer = new Timer(1000, new ActionListener()
                {
                    // Runs every 1000 ms on the event thread once save starts the timer. The
                    // project type picks which task to poll, and since save assigns that task
                    // before control returns to the event thread, the field is set by the first
                    // tick.
                    public void actionPerformed(ActionEvent evt)
                    {

                        if (project.getPrjType().equalsIgnoreCase("HTML"))
                        {
                            // The bar's maximum was set by save to the task length, so for example
                            // 2 of 4 nodes paints 50%.
                            progressBar.setValue(htmlTask.getCurrent());

                            if (htmlTask.isDone())
                            {
                                Toolkit.getDefaultToolkit().beep();
                                // Stopping here ends polling, so the alert below is built and
                                // shown only once.
                                timer.stop();
                                setCursor(null);  //turn off the wait cursor

                                // Shadows the dialog's actionOK: this one closes the alert and
                                // then the dialog, and records success as the inverse of the
                                // task's error flag.
                                ActionListener actionOK = new ActionListener()
                                {
                                    public void actionPerformed(ActionEvent e)
                                    {
                                        alertBox.dispose();
                                        dispose();
                                        updated = !htmlTask.isError();
                                    }
                                };

                                // Both outcomes use the same title and icon; only the message key
                                // differs.
                                if (htmlTask.isError())
                                {
                                    String messages[] = new String[]
                                    {
                                        resourcesFactory.getResource("exportFrame.failure"),
                                    };

                                    alertBox = new AlertBox(parent, resourcesFactory, resourcesFactory.getResource("exportFrame.export"), resourcesFactory.getResource("exportFrame.export"), messages, actionOK, IconFactory.getIcon("images/information.gif"));
                                    alertBox.show();
                                }
                                else
                                {
                                    String messages[] = new String[]
                                    {
                                        resourcesFactory.getResource("exportFrame.success")
                                    };

                                    alertBox = new AlertBox(parent, resourcesFactory, resourcesFactory.getResource("exportFrame.export"), resourcesFactory.getResource("exportFrame.export"), messages, actionOK, IconFactory.getIcon("images/information.gif"));
                                    alertBox.show();
                                }
                            }
                        }
                        else if (project.getPrjType().equalsIgnoreCase("VCD"))
                        {
                            // Same polling and alert flow as the HTML branch, driven by the VCD
                            // task.
                            progressBar.setValue(vcdTask.getCurrent());

                            if (vcdTask.isDone())
                            {
                                Toolkit.getDefaultToolkit().beep();
                                timer.stop();
                                setCursor(null);  //turn off the wait cursor

                                ActionListener actionOK = new ActionListener()
                                {
                                    public void actionPerformed(ActionEvent e)
                                    {
                                        alertBox.dispose();
                                        dispose();
                                        updated = !vcdTask.isError();
                                    }
                                };

                                if (vcdTask.isError())
                                {
                                    String messages[] = new String[]
                                    {
                                        resourcesFactory.getResource("exportFrame.failure"),
                                    };

                                    alertBox = new AlertBox(parent, resourcesFactory, resourcesFactory.getResource("exportFrame.export"), resourcesFactory.getResource("exportFrame.export"), messages, actionOK, IconFactory.getIcon("images/information.gif"));
                                    alertBox.show();
                                }
                                else
                                {
                                    String messages[] = new String[]
                                    {
                                        resourcesFactory.getResource("exportFrame.success")
                                    };

                                    alertBox = new AlertBox(parent, resourcesFactory, resourcesFactory.getResource("exportFrame.export"), resourcesFactory.getResource("exportFrame.export"), messages, actionOK, IconFactory.getIcon("images/information.gif"));
                                    alertBox.show();
                                }
                            }
                        }
                        else if (project.getPrjType().equalsIgnoreCase("PDF"))
                        {
                            // Same polling and alert flow as the HTML branch, driven by the PDF
                            // task.
                            progressBar.setValue(pdfTask.getCurrent());

                            if (pdfTask.isDone())
                            {
                                Toolkit.getDefaultToolkit().beep();
                                timer.stop();
                                setCursor(null);  //turn off the wait cursor

                                ActionListener actionOK = new ActionListener()
                                {
                                    public void actionPerformed(ActionEvent e)
                                    {
                                        alertBox.dispose();
                                        dispose();
                                        updated = !pdfTask.isError();
                                    }
                                };

                                if (pdfTask.isError())
                                {
                                    String messages[] = new String[]
                                    {
                                        resourcesFactory.getResource("exportFrame.failure"),
                                    };

                                    alertBox = new AlertBox(parent, resourcesFactory, resourcesFactory.getResource("exportFrame.export"), resourcesFactory.getResource("exportFrame.export"), messages, actionOK, IconFactory.getIcon("images/information.gif"));
                                    alertBox.show();
                                }
                                else
                                {
                                    String messages[] = new String[]
                                    {
                                        resourcesFactory.getResource("exportFrame.success")
                                    };

                                    alertBox = new AlertBox(parent, resourcesFactory, resourcesFactory.getResource("exportFrame.export"), resourcesFactory.getResource("exportFrame.export"), messages, actionOK, IconFactory.getIcon("images/information.gif"));
                                    alertBox.show();
                                }
                            }
                        }
                    }
                });


        setTitle(resourcesFactory.getResource("exportFrame.export"));
        //Init Panel
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JPanel main = new JPanel();
        main.setLayout(new BoxLayout(main, BoxLayout.PAGE_AXIS));
        JPanel name = new JPanel(new FlowLayout(FlowLayout.LEFT));


        // The heading depends on the project type, and only the VCD heading appends the project
        // name; any other type leaves this row empty.
        if (project.getPrjType().equalsIgnoreCase("HTML"))
        {
            exportTitle = new JLabel(resourcesFactory.getResource("exportFrame.typeHtml"));
            name.add(exportTitle);
        }
        else if (project.getPrjType().equalsIgnoreCase("VCD"))
        {
            exportTitle = new JLabel(resourcesFactory.getResource("exportFrame.typeVcd") + " : " + project.getPrjName());
            name.add(exportTitle);
        }
        else if (project.getPrjType().equalsIgnoreCase("PDF"))
        {
            exportTitle = new JLabel(resourcesFactory.getResource("exportFrame.typePdf"));
            name.add(exportTitle);
        }

        main.add(name);

        // Children are added as label then field: the folder label and picker, then for HTML an
        // empty label and the autorun box, or for VCD the format label and combo.
        JPanel form = new JPanel(new DialogLayout());
        form.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));


        form.add(new JLabel(resourcesFactory.getResource("exportFrame.folder")));
        JPanel newFolder = new JPanel(new FlowLayout(FlowLayout.LEADING));
        txtExportFolder = new JTextField(20);
        // Not editable, so the folder can only come from the chooser button.
        txtExportFolder.setEditable(false);
        newFolder.add(txtExportFolder);
        JButton btnChoose = new JButton(IconFactory.getIcon("images/folder.gif"));
        btnChoose.setBorderPainted(false);
        btnChoose.setMargin(new Insets(2, 2, 2, 2));
        btnChoose.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        JFileChooser chooser = new JFileChooser();
                        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                        // Opens the chooser at the current folder when one has already been
                        // picked.
                        if (txtExportFolder.getText().length() > 0)
                        {
                            chooser.setSelectedFile(new File(txtExportFolder.getText()));
                        }
                        int returnVal = chooser.showOpenDialog(parent);
                        if (returnVal == JFileChooser.APPROVE_OPTION)
                        {
                            // This absolute path is what save later trims and passes to the task.
                            txtExportFolder.setText(chooser.getSelectedFile().getAbsolutePath());
                        }
                    }
                });
        newFolder.add(btnChoose);
        form.add(newFolder);

        if (project.getPrjType().equalsIgnoreCase("HTML"))
        {
            form.add(new JLabel());
            checkBoxAutoRun = new JCheckBox(resourcesFactory.getResource("exportFrame.autoRun"));
            form.add(checkBoxAutoRun);
        }
        else if (project.getPrjType().equalsIgnoreCase("VCD"))
        {
            form.add(new JLabel(resourcesFactory.getResource("exportFrame.format")));
            // The order of these entries matches the index-to-extension mapping in save: 0 gives
            // mov, 1 avi, 2 gif.
            Object[] params = new Object[]
            {
                resourcesFactory.getResource("exportFrame.formatMov"),
                resourcesFactory.getResource("exportFrame.formatAvi"),
                resourcesFactory.getResource("exportFrame.formatGif"),
            };
            comboFormat = new JComboBox(params);
            form.add(comboFormat);
        }


        // Two empty cells follow the type-specific row; for PDF, which adds none, they follow the
        // folder row directly.
        form.add(new JLabel());
        form.add(new JLabel());

        main.add(form);

        JPanel progress = new JPanel();
        progress.setLayout(new BoxLayout(progress, BoxLayout.PAGE_AXIS));
        progress.setBorder(
            new CompoundBorder(
                new TitledBorder(new EtchedBorder(),
                resourcesFactory.getResource("exportFrame.progress")),
                new EmptyBorder(10, 10, 10, 10)));
        // save replaces this maximum with the task length before the task starts.
        progressBar = new JProgressBar(0, 1000);
        progressBar.setValue(0);
        progressBar.setStringPainted(true);
        progress.add(progressBar);
        main.add(progress);


        panel.add(main, BorderLayout.CENTER);
        panel.add(createButtonPane(), BorderLayout.SOUTH);

        getContentPane().add(panel, BorderLayout.CENTER);


        // pack sizes the dialog to its content before it is locked to that size and placed.
        pack();
        setResizable(false);
        setLocation((parent.getToolkit().getScreenSize().width / 2) - (parent.getWidth() / 2), (parent.getToolkit().getScreenSize().height / 2) - (parent.getHeight() / 2));
        setLocationRelativeTo(parent);
        // Because the dialog is modal, this call returns only after dispose, from cancel or from
        // the alert's OK.
        setVisible(true);
    }


    /**
     * Meaningful once createShowGUI has returned; true only when an export finished without error.
     */
    public boolean isUpdated()
    {
        return updated;
    }

    private JPanel createButtonPane()
    {
        JPanel buttons = new JPanel();
        // The grid gives both buttons the same size, and the outer panel's default flow layout
        // keeps the grid at its preferred size.
        JPanel pane = new JPanel(new GridLayout(1, 2, 5, 5));
        btnSave = new JButton(resourcesFactory.getResource("button.export"));
        btnSave.addActionListener(actionOK);
        pane.add(btnSave);
        btnCancel = new JButton(resourcesFactory.getResource("button.cancel"));
        btnCancel.addActionListener(actionCancel);
        pane.add(btnCancel);
        buttons.add(pane);
        return buttons;
    }

    /**
     * Runs from the export button: checks the folder, captures the type-specific option, then
     * starts polling and the task.
     */
    private void save()
    {
        // A blank or whitespace-only folder stops here with an alert; nothing is started and the
        // export button stays enabled.
        if (txtExportFolder.getText().trim().length() == 0 )
        {
            String msg[];
            msg = new String[1];
            msg[0] = resourcesFactory.getResource("exportFrame.folderRequired");

            AlertBox alert = new AlertBox(parent, resourcesFactory, resourcesFactory.getResource("exportFrame.export"), resourcesFactory.getResource("exportFrame.export"), msg, null, IconFactory.getIcon("images/information.gif"));
            alert.show();
            updated = false;
        }
        else
        {
            exportFolder = txtExportFolder.getText().trim();

            if (project.getPrjType().equalsIgnoreCase("HTML"))
            {
                if (checkBoxAutoRun.isSelected())
                {
                    hasAutoRun = true;
                }
                else
                {
                    hasAutoRun = false;
                }
            }
            else if (project.getPrjType().equalsIgnoreCase("VCD"))
            {
                // Maps the combo's selected index to a file extension, for example index 1, the
                // second entry, gives avi.
                if (comboFormat.getSelectedIndex() == 0)
                {
                    format = "mov";
                }
                else if (comboFormat.getSelectedIndex() == 1)
                {
                    format = "avi";
                }
                else if (comboFormat.getSelectedIndex() == 2)
                {
                    format = "gif";
                }
                else if (comboFormat.getSelectedIndex() == 3)
                {
                    format = "mpg";
                }
            }

            //Now that export action is a reality, disable the commands,
            //display a wait cursor,
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Starting the timer before the task is assigned works because its tick runs on the
            // event thread only after save returns.
            timer.start();
            // Disabled so a second click cannot start another task while this one runs.
            btnSave.setEnabled(false);


            if (project.getPrjType().equalsIgnoreCase("HTML"))
            {
                htmlTask = new ExportHtmlTask(project, getExportFolder(), hasAutoRun());
                // For HTML the range becomes the node count, the same unit getCurrent reports.
                progressBar.setMaximum(htmlTask.getLengthOfTask());
                htmlTask.go();
            }
            else if (project.getPrjType().equalsIgnoreCase("VCD"))
            {
                vcdTask = new ExportVcdTask(project, getExportFolder(), format);
                progressBar.setMaximum(vcdTask.getLengthOfTask());
                vcdTask.go();
            }
            else if (project.getPrjType().equalsIgnoreCase("PDF"))
            {
                pdfTask = new ExportPdfTask(project, getExportFolder());
                progressBar.setMaximum(pdfTask.getLengthOfTask());
                pdfTask.go();
            }
        }
    }

    /**
     * Null until save accepts a non-blank folder.
     */
    public String getExportFolder()
    {
        return this.exportFolder;
    }

    public boolean hasAutoRun()
    {
        return this.hasAutoRun;
    }

    public String getFormat()
    {
        return this.format;
    }

}
