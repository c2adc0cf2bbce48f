/*
 * Builds and shows a dialog that edits a Project's properties in place: every control's listener
 * writes its value straight into the shared project object as the user changes it, so the object
 * already holds the edits before any button is pressed. createShowGUI must be called after the
 * constructor; it picks panels by the project's type, giving HTML a size, audio and watermark
 * panel plus a full navigation panel, VCD a size combo, audio, watermark and an auto-next spinner,
 * and PDF a page size and watermark only. Choosing an audio or watermark file copies it into the
 * project folder and records the copy's path. Save writes the project through a database
 * connection and commits. Cancel reads the stored values back from the database to undo the
 * in-place edits. Either way the dialog closes on that path, and isUpdated tells the caller which
 * one ran.
 */
package com.garsazo.catstudio.app;

import com.garsazo.catstudio.model.Project;
import com.garsazo.catstudio.support.DbConnection;
import com.garsazo.catstudio.support.DialogLayout;
import com.garsazo.catstudio.support.FileManagement;
import com.garsazo.catstudio.support.IconFactory;
import com.garsazo.catstudio.support.ResourcesFactory;
import com.garsazo.catstudio.support.SelectedFileFilter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog to edit the properties of a project.
 */
public class ProjectEditFrame extends JDialog{

    /**
     * Starts false; set to true only after save has written, committed and closed without an
     * exception, and set to false when Cancel is pressed.
     */
    private boolean updated;
    private int rowCount;
    /**
     * Raw list of action-command strings of ticked checkboxes, kept by itemStateChanged; ticking
     * adds an entry and unticking removes one equal entry.
     */
    private ArrayList selectedIndex = new ArrayList();
    private ResourcesFactory resourcesFactory;
    /**
     * The one object every listener edits in place; Save persists it as it stands and Cancel
     * reloads it from the database.
     */
    private Project project;

    /**
     * Makes the two HTML size buttons exclusive; this and the HTML-only fields below are built
     * only when the HTML panels are created.
     */
    private ButtonGroup grpSize;
    private JRadioButton radSize1024;
    private JRadioButton radSize800;

    /**
     * Assigned by whichever navigation builder runs, so for a PDF project, which gets no
     * navigation panel, it stays null.
     */
    private JSpinner spinAutoNext;
    private JRadioButton radLoopYes;
    private JRadioButton radLoopNo;
    private ButtonGroup grpLoopBack;
    private JRadioButton radLayoutLeft;
    private JRadioButton radLayoutCenter;
    private JRadioButton radLayoutRight;
    private ButtonGroup grpLayout;

    /**
     * The owner frame; the dialog is positioned against it and every file chooser opens over it.
     */
    public JFrame parent;

    /**
     * Only stores references; no component exists until createShowGUI runs. The owner is not
     * passed to the JDialog super constructor, only kept in parent.
     */
    public ProjectEditFrame(JFrame owner, ResourcesFactory resourcesFactory, Project project) {
        this.resourcesFactory = resourcesFactory;
        parent = owner;
        this.project = project;
    }

    /**
     * Assembles the panels for the project's type, adds the Save/Cancel row, sizes and places the
     * dialog and shows it; call it once per instance, since each call adds another set of panels
     * to the content pane.
     */
    public void createShowGUI() {

        setTitle(resourcesFactory.getResource("projectEditFrame.properties"));

        JPanel mainPanel = new JPanel(new BorderLayout());

        // A vertical BoxLayout stacks the size panel above the navigation panel in the order they
        // are added.
        JPanel content = new JPanel();
        content.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        content.setLayout(new BoxLayout(content,BoxLayout.PAGE_AXIS));
        // Add the image size and navigation panels
        if (project.getPrjType().equals("HTML")) {
            // Type codes are compared case-sensitively: HTML and VCD get a size panel and a
            // navigation panel, PDF only a size panel, and any other type leaves this panel empty,
            // so only the buttons show.
            content.add(htmlSizeGUI());
            content.add(htmlNavGUI());
        } else if (project.getPrjType().equals("VCD")) {
            content.add(vcdSizeGUI());
            content.add(vcdNavGUI());
        } else if (project.getPrjType().equals("PDF"))
            content.add(pdfSizeGUI());

        mainPanel.add(content, BorderLayout.CENTER);

        // add the main content panel and the button panel
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        // The button row sits below the editing panels and is the same for every project type.
        getContentPane().add(createButtonPane(), BorderLayout.SOUTH);
        // pack sizes the dialog to its components' preferred sizes before resizing is switched
        // off, so the fixed size fits whichever panels were added.
        pack();
        setResizable(false);

        setLocation(((parent.getToolkit().getScreenSize().width / 2) - (parent.getWidth() / 2)),
                        ((parent.getToolkit().getScreenSize().height / 2) - (parent.getHeight() / 2)));

        // Centres the dialog over the owner frame, giving the position at which setVisible shows
        // it.
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    /**
     * Builds the HTML media panel: two exclusive screen-size buttons, an optional audio file with
     * a loop option, and an optional watermark image, each as a label followed by its control row.
     */
    private JPanel htmlSizeGUI() {
        JPanel pnlSize = new JPanel(new GridLayout(1,1));
        pnlSize.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(resourcesFactory.getResource("projectEditFrame.size")),
                BorderFactory.createEmptyBorder(5,5,5,5)
        ));
        JPanel txtPanel = new JPanel(new DialogLayout());
        // Image sizes
        txtPanel.add(new JLabel(resourcesFactory.getResource("projectEditFrame.htmlSize")));
        JPanel htmlSizePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        grpSize = new ButtonGroup();
        radSize800 = new JRadioButton(resourcesFactory.getResource("projectEditFrame.size800"));
        // The project's size is matched case-insensitively and the button is selected before its
        // listener is attached, so building the panel writes nothing back; if the size matches
        // neither text, neither button is selected and the project keeps its value until a click.
        if (project.getPrjSize().equalsIgnoreCase("800 x 600"))
            radSize800.setSelected(true);
        radSize800.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Only SELECTED events write: when the group moves the selection, the other button
                // gets a DESELECTED event, which is ignored, so each choice writes exactly one
                // size.
                if (e.getStateChange() == ItemEvent.SELECTED)
                    project.setPrjSize("800 x 600");
            }
        });
        htmlSizePanel.add(radSize800);
        radSize1024 = new JRadioButton(resourcesFactory.getResource("projectEditFrame.size1024"));
        if (project.getPrjSize().equalsIgnoreCase("1024 x 768"))
            radSize1024.setSelected(true);
        radSize1024.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED)
                    project.setPrjSize("1024 x 768");
            }
        });
        htmlSizePanel.add(radSize1024);
        // Grouping happens after both buttons are built; from here on selecting one deselects the
        // other.
        grpSize.add(radSize800);
        grpSize.add(radSize1024);
        txtPanel.add(htmlSizePanel);
        // Audio file
        txtPanel.add(new JLabel(resourcesFactory.getResource("projectEditFrame.audio")));
        JPanel audioPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        // These controls are final locals because the anonymous listeners below capture and change
        // them.
        final JTextField txtAudio = new JTextField(20);
        final JCheckBox chkLoop = new JCheckBox(resourcesFactory.getResource("projectEditFrame.audioLoop"));
        final JButton btnAudio = new JButton(IconFactory.getIcon("images/folder.gif"));
        final JCheckBox chkAudio = new JCheckBox();
        // set the checkbox to true according to the audio field
        if (project.getPrjAudio() != null && project.getPrjAudio().length()>0) {
            // An empty path counts the same as null, as no audio, so the box is unticked and the
            // loop box and browse button start disabled.
            chkAudio.setSelected(true);
            chkLoop.setEnabled(true);
            btnAudio.setEnabled(true);
        } else {
            chkAudio.setSelected(false);
            chkLoop.setEnabled(false);
            btnAudio.setEnabled(false);
        }
        // option to indicate if an audio file will be used
        chkAudio.addItemListener(new ItemListener() {
            // Unticking blanks the field, the audio path and the loop value.
            // chkLoop.setSelected(false) then fires the loop listener only if the box was ticked,
            // which overwrites the blank loop value with "false"; if it was already unticked the
            // loop value stays "".
            public void itemStateChanged(ItemEvent e) {
                if (chkAudio.isSelected() == false) {
                    txtAudio.setText("");
                    project.setPrjAudio("");
                    project.setPrjAudioLoop("");
                    chkLoop.setSelected(false);
                    chkLoop.setEnabled(false);
                    btnAudio.setEnabled(false);
                } else {
                    // Ticking only enables the loop box and browse button; the project's audio
                    // path stays as it was until a file is chosen.
                    chkLoop.setEnabled(true);
                    btnAudio.setEnabled(true);
                }
            }
        });
        audioPanel.add(chkAudio);
        JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.LEADING));
        // The field is display-only; the audio path changes only through the browse button or by
        // unticking the box.
        txtAudio.setEditable(false);
        if (project.getPrjAudio()!=null && project.getPrjAudio().length()>0)
            txtAudio.setText(project.getPrjAudio());
        panel1.add(txtAudio);
        // browse for the audio file to add to the project
        btnAudio.setBorderPainted(false);
        btnAudio.setMargin(new Insets(2,2,2,2));
        btnAudio.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
                // Ticks the box first; its listener runs only on an actual change, and the button
                // is disabled while the box is unticked, so this usually fires nothing.
                chkAudio.setSelected(true);
                JFileChooser fileChooser = new JFileChooser();
                ArrayList<String> filter = new ArrayList<String>();
                filter.add("wav");
                // The filter is built from the one-item extension list and a localized description
                // taken from the resources.
                SelectedFileFilter audioFilter = new SelectedFileFilter(filter,
                        resourcesFactory.getResource("projectEditFrame.audioFileExtension"));
                fileChooser.setFileFilter(audioFilter);
                // Opens the chooser on the current audio file when one is set.
                if (project.getPrjAudio()!=null && project.getPrjAudio().length()>0)
                    fileChooser.setSelectedFile(new File(project.getPrjAudio()));
                // Anything but APPROVE_OPTION, such as closing or cancelling the chooser, leaves
                // the field and the project unchanged; only the tick from above remains.
                int ret = fileChooser.showOpenDialog(parent);
                if(ret == JFileChooser.APPROVE_OPTION) {
                    // The field shows the chosen file's own path, while the project receives the
                    // copy's path below; for example, choosing C:\music\intro.wav for a project
                    // folder C:\prj shows C:\music\intro.wav here and stores C:\prj\intro.wav.
                    txtAudio.setText(fileChooser.getSelectedFile().getAbsolutePath());
                    // copy the audio file to the project folder
                    try {
                        // The target keeps only the source file's name, so files with the same
                        // name from different folders map to the same target in the project
                        // folder.
                        FileManagement.copyFile(fileChooser.getSelectedFile(),
                                new File(project.getFolder(), fileChooser.getSelectedFile().getName()));
                    } catch (java.io.IOException e) {
                        e.printStackTrace();
                        // not copied: the project keeps its audio file
                        txtAudio.setText(project.getPrjAudio());
                        // Returning skips setPrjAudio, so the project keeps its previous path; if
                        // that path was empty the field ends blank while the box stays ticked.
                        return;
                    }
                    // The stored path is the absolute path of the copy inside the project folder,
                    // built the same way as the copy target above.
                    project.setPrjAudio(new File(project.getFolder(),
                            fileChooser.getSelectedFile().getName()).getAbsolutePath());
                }
            }
        });
        panel1.add(btnAudio);
        // indicates that the audio file will be looped
        if (project.getPrjAudioLoop().equalsIgnoreCase("true"))
            chkLoop.setSelected(true);
        // The loop value is read case-insensitively against "true" before this listener is
        // attached, and getPrjAudioLoop must not return null; afterwards every change writes
        // "true" or "false".
        chkLoop.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (chkLoop.isSelected() == true)
                    project.setPrjAudioLoop("true");
                else
                    project.setPrjAudioLoop("false");
            }
        });
        panel1.add(chkLoop);
        audioPanel.add(panel1);
        txtPanel.add(audioPanel);
        // watermark file field
        txtPanel.add(new JLabel(resourcesFactory.getResource("projectEditFrame.watermark")));
        JPanel watermarkPanel = new JPanel(new
                FlowLayout(FlowLayout.LEADING));
        // Same pattern as the audio row, without a loop option: the tick box enables browsing and
        // unticking clears the stored watermark.
        final JTextField txtWatermark = new JTextField(20);
        final JButton btnWatermark = new JButton(IconFactory.getIcon("images/folder.gif"));
        final JCheckBox chkWatermark = new JCheckBox();
        // set the checkbox to true according to the watermark field
        if (project.getPrjWatermark()!=null && project.getPrjWatermark().length()>0) {
            chkWatermark.setSelected(true);
            btnWatermark.setEnabled(true);
        } else {
            chkWatermark.setSelected(false);
            btnWatermark.setEnabled(false);
        }
        // option to indicate if an watermark file will be used
        chkWatermark.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Unticking blanks both the field and the project's watermark path to "" and
                // disables browsing.
                if (chkWatermark.isSelected()==false) {
                    txtWatermark.setText("");
                    project.setPrjWatermark("");
                    btnWatermark.setEnabled(false);
                } else
                    btnWatermark.setEnabled(true);
            }
        });
        watermarkPanel.add(chkWatermark);
        JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.LEADING));
        txtWatermark.setEditable(false);
        if (project.getPrjWatermark()!=null && project.getPrjWatermark().length()>0)
            txtWatermark.setText(project.getPrjWatermark());
        // The text field goes into the same row as the tick box and button, and panel2 wraps that
        // whole row.
        watermarkPanel.add(txtWatermark);
        // browse for the watermark file to add to the project
        btnWatermark.setBorderPainted(false);
        btnWatermark.setMargin(new Insets(2,2,2,2));
        btnWatermark.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
                chkWatermark.setSelected(true);
                JFileChooser fileChooser = new JFileChooser();
                ArrayList<String> filter = new ArrayList<String>();
                // Two extensions go into one filter, so the chooser offers both image types under
                // a single description.
                filter.add("gif");
                filter.add("jpg");
                SelectedFileFilter watermarkFilter = new SelectedFileFilter(filter,
                        resourcesFactory.getResource("projectEditFrame.watermarkFileExtension"));
                fileChooser.setFileFilter(watermarkFilter);
                if (project.getPrjWatermark()!=null && project.getPrjWatermark().length()>0)
                    fileChooser.setSelectedFile(new File(project.getPrjWatermark()));
                int ret = fileChooser.showOpenDialog(parent);
                if(ret == JFileChooser.APPROVE_OPTION) {
                    // As with audio, the field shows the original path while the project later
                    // records the path of the copy in the project folder.
                    txtWatermark.setText(fileChooser.getSelectedFile().getAbsolutePath());
                    // copy the watermark file to the project folder
                    try {
                        // Copies the chosen image into the project folder under its own name.
                        FileManagement.copyFile(fileChooser.getSelectedFile(),
                                new File(project.getFolder(), fileChooser.getSelectedFile().getName()));
                    } catch (java.io.IOException e) {
                        e.printStackTrace();
                        // not copied: the project keeps its watermark file
                        txtWatermark.setText(project.getPrjWatermark());
                        // On a failed copy the project's watermark stays unchanged and the field
                        // shows that earlier path again.
                        return;
                    }
                    project.setPrjWatermark(new File(project.getFolder(),
                            fileChooser.getSelectedFile().getName()).getAbsolutePath());
                }
            }
        });
        watermarkPanel.add(btnWatermark);
        panel2.add(watermarkPanel);
        txtPanel.add(panel2);
        pnlSize.add(txtPanel);
        return pnlSize;
    }

    /**
     * Builds the VCD media panel: a four-choice size combo, then the same audio and watermark rows
     * as the HTML panel, with the same listeners and copy behaviour.
     */
    private JPanel vcdSizeGUI() {

        JPanel pnlSize = new JPanel(new GridLayout(1,1));
        pnlSize.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(resourcesFactory.getResource("projectEditFrame.size")),
                BorderFactory.createEmptyBorder(5,5,5,5)
        ));
        JPanel txtPanel = new JPanel(new DialogLayout());

        // Image sizes
        txtPanel.add(new JLabel(resourcesFactory.getResource("projectEditFrame.vcdSize")));
        JPanel vcdSizePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        // The order of this array is fixed: indexes 0 to 3 stand for PAL, NTSC, 800 x 600 and 1024
        // x 768 in both the preselection chain and the listener below.
        String[] sizes = {
                resourcesFactory.getResource("projectEditFrame.sizePal"),
                resourcesFactory.getResource("projectEditFrame.sizeNtsc"),
                resourcesFactory.getResource("projectEditFrame.size800x600"),
                resourcesFactory.getResource("projectEditFrame.size1024x768")
        };
        // A combo built from an array starts on index 0, so a size matching none of the four codes
        // shows the first entry while the project keeps its own value until the user changes the
        // combo.
        final JComboBox comboSize = new JComboBox(sizes);
        if (project.getPrjSize().equalsIgnoreCase("PAL"))
            comboSize.setSelectedIndex(0);
        else if (project.getPrjSize().equalsIgnoreCase("NTSC"))
            comboSize.setSelectedIndex(1);
        else if (project.getPrjSize().equalsIgnoreCase("800 x 600"))
            comboSize.setSelectedIndex(2);
        else if (project.getPrjSize().equalsIgnoreCase("1024 x 768"))
            comboSize.setSelectedIndex(3);
        comboSize.addItemListener(new ItemListener() {
            // Unlike the radio listeners, this one reacts to every item event and reads the
            // current index: a change from PAL to NTSC sends a DESELECTED and a SELECTED event,
            // both seeing index 1, so "NTSC" is written twice.
            public void itemStateChanged(ItemEvent e) {
                if (comboSize.getSelectedIndex() == 0)
                    project.setPrjSize("PAL");
                else if (comboSize.getSelectedIndex() == 1)
                    project.setPrjSize("NTSC");
                else if (comboSize.getSelectedIndex() == 2)
                    project.setPrjSize("800 x 600");
                else if (comboSize.getSelectedIndex() == 3)
                    project.setPrjSize("1024 x 768");
            }
        });
        vcdSizePanel.add(comboSize);
        txtPanel.add(vcdSizePanel);
        // Audio file
        txtPanel.add(new JLabel(resourcesFactory.getResource("projectEditFrame.audio")));
        JPanel audioPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        final JTextField txtAudio = new JTextField(20);
        final JCheckBox chkLoop = new JCheckBox(resourcesFactory.getResource("projectEditFrame.audioLoop"));
        final JButton btnAudio = new JButton(IconFactory.getIcon("images/folder.gif"));
        final JCheckBox chkAudio = new JCheckBox();
        // set the checkbox to true according to the audio field
        if (project.getPrjAudio() != null && project.getPrjAudio().length()>0) {
            // An empty audio path counts as none here too, so the loop box and browse button start
            // disabled.
            chkAudio.setSelected(true);
            chkLoop.setEnabled(true);
            btnAudio.setEnabled(true);
        } else {
            chkAudio.setSelected(false);
            chkLoop.setEnabled(false);
            btnAudio.setEnabled(false);
        }
        // option to indicate if an audio file will be used
        chkAudio.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Unticking clears the audio path and loop value; as in the HTML panel, unticking
                // the loop box fires its listener, leaving "false" when it had been ticked.
                if (chkAudio.isSelected() == false) {
                    txtAudio.setText("");
                    project.setPrjAudio("");
                    project.setPrjAudioLoop("");
                    chkLoop.setSelected(false);
                    chkLoop.setEnabled(false);
                    btnAudio.setEnabled(false);
                } else {
                    chkLoop.setEnabled(true);
                    btnAudio.setEnabled(true);
                }
            }
        });
        audioPanel.add(chkAudio);
        JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.LEADING));
        txtAudio.setEditable(false);
        if (project.getPrjAudio()!=null && project.getPrjAudio().length()>0)
            txtAudio.setText(project.getPrjAudio());
        panel1.add(txtAudio);
        // browse for the audio file to add to the project
        btnAudio.setBorderPainted(false);
        btnAudio.setMargin(new Insets(2,2,2,2));
        btnAudio.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
                // Ticking the box first makes the row show audio as in use while the chooser is
                // open.
                chkAudio.setSelected(true);
                JFileChooser fileChooser = new JFileChooser();
                ArrayList<String> filter = new ArrayList<String>();
                filter.add("wav");
                SelectedFileFilter audioFilter = new SelectedFileFilter(filter,
                        resourcesFactory.getResource("projectEditFrame.audioFileExtension"));
                fileChooser.setFileFilter(audioFilter);
                if (project.getPrjAudio()!=null && project.getPrjAudio().length()>0)
                    fileChooser.setSelectedFile(new File(project.getPrjAudio()));
                int ret = fileChooser.showOpenDialog(parent);
                // Only a confirmed choice changes anything; cancelling leaves the path as it was.
                if(ret == JFileChooser.APPROVE_OPTION) {
                    txtAudio.setText(fileChooser.getSelectedFile().getAbsolutePath());
                    // copy the audio file to the project folder
                    try {
                        // The copy goes into the project folder under the chosen file's name; on
                        // failure the handler below restores the field and returns.
                        FileManagement.copyFile(fileChooser.getSelectedFile(),
                                new File(project.getFolder(), fileChooser.getSelectedFile().getName()));
                    } catch (java.io.IOException e) {
                        e.printStackTrace();
                        // not copied: the project keeps its audio file
                        txtAudio.setText(project.getPrjAudio());
                        // The project's audio path is left unchanged when the copy fails.
                        return;
                    }
                    // The project records the copy's absolute path, not the path the user picked.
                    project.setPrjAudio(new File(project.getFolder(),
                            fileChooser.getSelectedFile().getName()).getAbsolutePath());
                }
            }
        });
        panel1.add(btnAudio);
        // indicates that the audio file will be looped
        if (project.getPrjAudioLoop().equalsIgnoreCase("true"))
            chkLoop.setSelected(true);
        chkLoop.addItemListener(new ItemListener() {
            // Writes "true" or "false" on every change of the loop box.
            public void itemStateChanged(ItemEvent e) {
                if (chkLoop.isSelected() == true)
                    project.setPrjAudioLoop("true");
                else
                    project.setPrjAudioLoop("false");
            }
        });
        panel1.add(chkLoop);
        audioPanel.add(panel1);
        txtPanel.add(audioPanel);
        // watermark file field
        txtPanel.add(new JLabel(resourcesFactory.getResource("projectEditFrame.watermark")));
        JPanel watermarkPanel = new JPanel(new
                FlowLayout(FlowLayout.LEADING));
        final JTextField txtWatermark = new JTextField(20);
        final JButton btnWatermark = new JButton(IconFactory.getIcon("images/folder.gif"));
        final JCheckBox chkWatermark = new JCheckBox();
        // An empty watermark path counts as none, so browsing starts disabled.
        if (project.getPrjWatermark()!=null && project.getPrjWatermark().length()>0) {
            // set the checkbox to true according to the watermark field
            chkWatermark.setSelected(true);
            btnWatermark.setEnabled(true);
        } else {
            chkWatermark.setSelected(false);
            btnWatermark.setEnabled(false);
        }
        // option to indicate if an watermark file will be used
        chkWatermark.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Unticking clears the project's watermark to "".
                if (chkWatermark.isSelected()==false) {
                    txtWatermark.setText("");
                    project.setPrjWatermark("");
                    btnWatermark.setEnabled(false);
                } else
                    btnWatermark.setEnabled(true);
            }
        });
        watermarkPanel.add(chkWatermark);
        JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.LEADING));
        txtWatermark.setEditable(false);
        if (project.getPrjWatermark()!=null && project.getPrjWatermark().length()>0)
            txtWatermark.setText(project.getPrjWatermark());
        watermarkPanel.add(txtWatermark);
        // browse for the watermark file to add to the project
        btnWatermark.setBorderPainted(false);
        btnWatermark.setMargin(new Insets(2,2,2,2));
        btnWatermark.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
                // Ticks the box so the row shows a watermark as in use while choosing.
                chkWatermark.setSelected(true);
                JFileChooser fileChooser = new JFileChooser();
                ArrayList<String> filter = new ArrayList<String>();
                filter.add("gif");
                filter.add("jpg");
                SelectedFileFilter watermarkFilter = new SelectedFileFilter(filter,
                        resourcesFactory.getResource("projectEditFrame.watermarkFileExtension"));
                fileChooser.setFileFilter(watermarkFilter);
                if (project.getPrjWatermark()!=null && project.getPrjWatermark().length()>0)
                    fileChooser.setSelectedFile(new File(project.getPrjWatermark()));
                int ret = fileChooser.showOpenDialog(parent);
                if(ret == JFileChooser.APPROVE_OPTION) {
                    txtWatermark.setText(fileChooser.getSelectedFile().getAbsolutePath());
                    // copy the watermark file to the project folder
                    try {
                        // Copies the chosen image into the project folder; on failure the handler
                        // below restores the field and returns.
                        FileManagement.copyFile(fileChooser.getSelectedFile(),
                                new File(project.getFolder(), fileChooser.getSelectedFile().getName()));
                    } catch (java.io.IOException e) {
                        e.printStackTrace();
                        // not copied: the project keeps its watermark file
                        txtWatermark.setText(project.getPrjWatermark());
                        // The project's watermark is left unchanged when the copy fails.
                        return;
                    }
                    // The project records the copy's absolute path in the project folder.
                    project.setPrjWatermark(new File(project.getFolder(),
                            fileChooser.getSelectedFile().getName()).getAbsolutePath());
                }
            }
        });
        watermarkPanel.add(btnWatermark);
        panel2.add(watermarkPanel);
        txtPanel.add(panel2);
        pnlSize.add(txtPanel);
        return pnlSize;
    }

    /**
     * Builds the PDF page panel: a four-choice page-size combo and the watermark row; a PDF
     * project gets no audio row and no navigation panel.
     */
    private JPanel pdfSizeGUI() {

        JPanel pnlSize = new JPanel(new GridLayout(1,1));
        pnlSize.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(resourcesFactory.getResource("projectEditFrame.size")),
                BorderFactory.createEmptyBorder(5,5,5,5)
        ));
        JPanel txtPanel = new JPanel(new DialogLayout());

        // Image sizes
        txtPanel.add(new JLabel(resourcesFactory.getResource("projectEditFrame.pdfSize")));
        JPanel pdfSizePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        // The order of this array is fixed: indexes 0 to 3 stand for A4Portrait, A4Landscape,
        // LetterPortrait and LetterLandscape in both chains below.
        String[] sizes = {
                resourcesFactory.getResource("projectEditFrame.sizeA4Portrait"),
                resourcesFactory.getResource("projectEditFrame.sizeA4Landscape"),
                resourcesFactory.getResource("projectEditFrame.sizeLetterPortrait"),
                resourcesFactory.getResource("projectEditFrame.sizeLetterLandscape")
        };
        // An unmatched size shows the first entry while the project keeps its own value until the
        // combo changes.
        final JComboBox comboSize = new JComboBox(sizes);
        if (project.getPrjSize().equalsIgnoreCase("A4Portrait"))
            comboSize.setSelectedIndex(0);
        else if (project.getPrjSize().equalsIgnoreCase("A4Landscape"))
            comboSize.setSelectedIndex(1);
        else if (project.getPrjSize().equalsIgnoreCase("LetterPortrait"))
            comboSize.setSelectedIndex(2);
        else if (project.getPrjSize().equalsIgnoreCase("LetterLandscape"))
            comboSize.setSelectedIndex(3);
        comboSize.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Fires for both the deselect and select events of a change and writes the code
                // for the current index each time, so both writes agree.
                if (comboSize.getSelectedIndex() == 0)
                    project.setPrjSize("A4Portrait");
                else if (comboSize.getSelectedIndex() == 1)
                    project.setPrjSize("A4Landscape");
                else if (comboSize.getSelectedIndex() == 2)
                    project.setPrjSize("LetterPortrait");
                else if (comboSize.getSelectedIndex() == 3)
                    project.setPrjSize("LetterLandscape");
            }
        });
        pdfSizePanel.add(comboSize);
        txtPanel.add(pdfSizePanel);
        // watermark file field
        txtPanel.add(new JLabel(resourcesFactory.getResource("projectEditFrame.watermark")));
        JPanel watermarkPanel = new JPanel(new
                FlowLayout(FlowLayout.LEADING));
        final JTextField txtWatermark = new JTextField(20);
        final JButton btnWatermark = new JButton(IconFactory.getIcon("images/folder.gif"));
        final JCheckBox chkWatermark = new JCheckBox();
        // An empty watermark path counts as none, so browsing starts disabled.
        if (project.getPrjWatermark()!=null && project.getPrjWatermark().length()>0) {
            // set the checkbox to true according to the watermark field
            chkWatermark.setSelected(true);
            btnWatermark.setEnabled(true);
        } else {
            chkWatermark.setSelected(false);
            btnWatermark.setEnabled(false);
        }
        // option to indicate if an watermark file will be used
        chkWatermark.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Unticking clears the project's watermark to "" and disables browsing.
                if (chkWatermark.isSelected()==false) {
                    txtWatermark.setText("");
                    project.setPrjWatermark("");
                    btnWatermark.setEnabled(false);
                } else
                    btnWatermark.setEnabled(true);
            }
        });
        watermarkPanel.add(chkWatermark);
        JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.LEADING));
        txtWatermark.setEditable(false);
        if (project.getPrjWatermark()!=null && project.getPrjWatermark().length()>0)
            txtWatermark.setText(project.getPrjWatermark());
        watermarkPanel.add(txtWatermark);
        // browse for the watermark file to add to the project
        btnWatermark.setBorderPainted(false);
        btnWatermark.setMargin(new Insets(2,2,2,2));
        btnWatermark.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
                // Ticks the box so the row shows a watermark as in use while choosing.
                chkWatermark.setSelected(true);
                JFileChooser fileChooser = new JFileChooser();
                ArrayList<String> filter = new ArrayList<String>();
                filter.add("gif");
                filter.add("jpg");
                SelectedFileFilter watermarkFilter = new SelectedFileFilter(filter,
                        resourcesFactory.getResource("projectEditFrame.watermarkFileExtension"));
                // The filter covers the gif and jpg extensions under one localized description.
                fileChooser.setFileFilter(watermarkFilter);
                if (project.getPrjWatermark()!=null && project.getPrjWatermark().length()>0)
                    fileChooser.setSelectedFile(new File(project.getPrjWatermark()));
                int ret = fileChooser.showOpenDialog(parent);
                if(ret == JFileChooser.APPROVE_OPTION) {
                    txtWatermark.setText(fileChooser.getSelectedFile().getAbsolutePath());
                    // copy the watermark file to the project folder
                    try {
                        // Copies the chosen image into the project folder under its own name; on
                        // failure the handler below restores the field and returns.
                        FileManagement.copyFile(fileChooser.getSelectedFile(),
                                new File(project.getFolder(), fileChooser.getSelectedFile().getName()));
                    } catch (java.io.IOException e) {
                        e.printStackTrace();
                        // not copied: the project keeps its watermark file
                        txtWatermark.setText(project.getPrjWatermark());
                        // The project's watermark stays unchanged when the copy fails.
                        return;
                    }
                    // The project records the copy's absolute path in the project folder.
                    project.setPrjWatermark(new File(project.getFolder(),
                            fileChooser.getSelectedFile().getName()).getAbsolutePath());
                }
            }
        });
        watermarkPanel.add(btnWatermark);
        panel2.add(watermarkPanel);
        txtPanel.add(panel2);
        pnlSize.add(txtPanel);
        return pnlSize;
    }

    /**
     * Builds the HTML navigation panel: an auto-next spinner, yes/no loop-back buttons and
     * left/center/right button-layout buttons, each writing its value into the project as it
     * changes.
     */
    private JPanel htmlNavGUI() {
        // Navigation Panel
        JPanel pnlNav = new JPanel(new GridLayout(1,1));
        pnlNav.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(resourcesFactory.getResource("projectEditFrame.navigation")),
                BorderFactory.createEmptyBorder(5,5,5,5)
                ));
        JPanel txtNavPanel = new JPanel(new DialogLayout());
        // AutoNext value field and spinner
        txtNavPanel.add(new JLabel(resourcesFactory.getResource("projectEditFrame.autoNext")));
        // The model runs from 1 to 600 in steps of 1; the project's auto-next value must lie in
        // that range, or the SpinnerNumberModel constructor throws IllegalArgumentException.
        SpinnerNumberModel model = new SpinnerNumberModel(project.getPrjAutoNext(), 1.0, 600.0, 1.0);
        spinAutoNext = new JSpinner(model);
        spinAutoNext.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // The model holds a Double, so its text is parsed as a float and rounded to a
                // whole number, for example "12.0" becomes 12.
                float prjNext = Float.parseFloat(spinAutoNext.getValue().toString());
                project.setPrjAutoNext(Math.round(prjNext));
            }
        });
        JPanel nextPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        nextPanel.add(spinAutoNext);
        txtNavPanel.add(nextPanel);
        // Loop back option radio buttons
        txtNavPanel.add(new JLabel(resourcesFactory.getResource("projectEditFrame.loopBack")));
        grpLoopBack = new ButtonGroup();
        JPanel loopPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        radLoopYes = new JRadioButton(resourcesFactory.getResource("button.yes"));
        // Loop-back is matched case-insensitively against "true" and "false" and must not be null;
        // any other value leaves both buttons unselected and the project unchanged until a click.
        if (project.getPrjLoopBack().equalsIgnoreCase("true"))
            radLoopYes.setSelected(true);
        radLoopYes.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Only SELECTED events write, so the DESELECTED event of the other button in the
                // group changes nothing.
                if (e.getStateChange() == ItemEvent.SELECTED)
                    project.setPrjLoopBack("true");
            }
        });
        loopPanel.add(radLoopYes);
        radLoopNo = new JRadioButton(resourcesFactory.getResource("button.no"));
        if (project.getPrjLoopBack().equalsIgnoreCase("false"))
            radLoopNo.setSelected(true);
        radLoopNo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED)
                    project.setPrjLoopBack("false");
            }
        });
        loopPanel.add(radLoopNo);
        grpLoopBack.add(radLoopYes);
        grpLoopBack.add(radLoopNo);
        txtNavPanel.add(loopPanel);
        // Navigation buttons layout
        txtNavPanel.add(new JLabel(resourcesFactory.getResource("projectEditFrame.navLayout")));
        // Groups the three layout buttons so exactly one can be selected once the user clicks.
        grpLayout = new ButtonGroup();
        JPanel navLayoutPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        radLayoutLeft = new JRadioButton(resourcesFactory.getResource("projectEditFrame.layoutLeft"));
        // The layout is matched case-insensitively against left, center and right; any other value
        // leaves all three unselected.
        if (project.getPrjNavLayout().equalsIgnoreCase("left"))
            radLayoutLeft.setSelected(true);
        radLayoutLeft.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Each layout button writes its lowercase code only when it becomes selected.
                if (e.getStateChange() == ItemEvent.SELECTED)
                    project.setPrjNavLayout("left");
            }
        });
        navLayoutPanel.add(radLayoutLeft);
        radLayoutCenter = new JRadioButton(resourcesFactory.getResource("projectEditFrame.layoutCenter"));
        if (project.getPrjNavLayout().equalsIgnoreCase("center"))
            radLayoutCenter.setSelected(true);
        radLayoutCenter.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED)
                    project.setPrjNavLayout("center");
            }
        });
        navLayoutPanel.add(radLayoutCenter);
        radLayoutRight = new JRadioButton(resourcesFactory.getResource("projectEditFrame.layoutRight"));
        if (project.getPrjNavLayout().equalsIgnoreCase("right"))
            radLayoutRight.setSelected(true);
        radLayoutRight.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED)
                    project.setPrjNavLayout("right");
            }
        });
        navLayoutPanel.add(radLayoutRight);
        grpLayout.add(radLayoutLeft);
        grpLayout.add(radLayoutCenter);
        grpLayout.add(radLayoutRight);
        txtNavPanel.add(navLayoutPanel);
        pnlNav.add(txtNavPanel);
        return pnlNav;
    }

    /**
     * Builds the VCD navigation panel, which holds only the auto-next spinner with the same 1 to
     * 600 range and rounding as the HTML panel.
     */
    private JPanel vcdNavGUI() {
        // Navigation Panel
        JPanel pnlNav = new JPanel(new GridLayout(1,1));
        pnlNav.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(resourcesFactory.getResource("projectEditFrame.navigation")),
                BorderFactory.createEmptyBorder(5,5,5,5)
                ));
        JPanel txtNavPanel = new JPanel(new DialogLayout());
        // AutoNext value field and spinner
        txtNavPanel.add(new JLabel(resourcesFactory.getResource("projectEditFrame.autoNext")));
        // The project's auto-next value must lie within 1 to 600, or the model constructor throws
        // IllegalArgumentException.
        SpinnerNumberModel model = new SpinnerNumberModel(project.getPrjAutoNext(), 1.0, 600.0, 1.0);
        spinAutoNext = new JSpinner(model);
        spinAutoNext.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                float prjNext = Float.parseFloat(spinAutoNext.getValue().toString());
                // The spinner's Double value is parsed and rounded to a whole number before being
                // stored.
                project.setPrjAutoNext(Math.round(prjNext));
            }
        });
        JPanel nextPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        nextPanel.add(spinAutoNext);
        txtNavPanel.add(nextPanel);
        pnlNav.add(txtNavPanel);
        return pnlNav;
    }

    /**
     * Returns true only after a save that committed without an exception; false before that and
     * after Cancel.
     */
    public boolean isUpdated() {
        return updated;
    }

    /**
     * The inner 1 x 2 grid keeps Save and Cancel the same width with a 5-pixel gap; the outer
     * panel's default FlowLayout keeps that pair at its preferred size, centred.
     */
    private JPanel createButtonPane() {
        JPanel buttonPane = new JPanel();
        JPanel innerPanel = new JPanel(new GridLayout(1, 2, 5, 5));
        JButton btnSave = new JButton(resourcesFactory.getResource("button.save"));
        btnSave.addActionListener(actionOK);
        innerPanel.add(btnSave);
        JButton btnCancel = new JButton(resourcesFactory.getResource("button.cancel"));
        btnCancel.addActionListener(actionCancel);
        innerPanel.add(btnCancel);
        buttonPane.add(innerPanel);
        return buttonPane;
    }

    /**
     * Writes the in-memory project through a fresh connection and commits; the dialog closes and
     * updated becomes true only when every step succeeds.
     */
    private void save() {
        Connection con = null;
        try {
            con = DbConnection.getConnection();
            project.upd(con);
            // Commits before closing so the changes made by upd are kept; dispose and the flag
            // follow only after the commit and close have succeeded.
            con.commit();
            con.close();
            dispose();
            updated = true;
        } catch (Exception e) {
            // On any failure the dialog stays open, updated keeps its old value and the in-memory
            // edits remain, so the user can press Save again or Cancel.
            e.printStackTrace();
            // Closes the connection quietly; a second failure here is ignored, so the first stack
            // trace is the one reported.
            try { if (con != null) con.close(); } catch (Exception ce) {}
        }
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    /**
     * Keeps selectedIndex in step with a checkbox: the event source must be a JCheckBox or the
     * cast throws, and remove drops only the first equal entry, so a command added twice needs two
     * unticks.
     */
    public void itemStateChanged(ItemEvent e) {
        JCheckBox checkBox = (JCheckBox)e.getItemSelectable();
        if (checkBox.isSelected())
            selectedIndex.add(checkBox.getActionCommand());
        else
            selectedIndex.remove(checkBox.getActionCommand());
    }

    /**
     * Field initializers run before the constructor body, so this and actionCancel already exist
     * when createButtonPane attaches them.
     */
    ActionListener actionOK = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            save();
        }
    };

    /**
     * Because every control has already written into the project, Cancel reloads the stored values
     * from the database to discard those edits before closing.
     */
    ActionListener actionCancel = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // the fields write into the project as they change: read the saved values back
            try {
                Connection con = DbConnection.getConnection();
                // If the reload fails, the stack trace is printed and the edited values stay in
                // the in-memory project.
                project.get(con);
                con.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The dialog closes and updated becomes false whether or not the reload succeeded.
            dispose();
            updated = false;
        }
    };
}
