/*
 * Shows a modal dialog for naming a project and, for a new project, choosing whether it inherits
 * global settings, then inserts or updates the project in the database. createShowGUI picks an
 * icon and three description lines by the project type (HTML, VCD or PDF) and fills the name field
 * from the project. Save runs save and closes the dialog only when updated is still true
 * afterwards, while Cancel clears updated and closes. getProject returns the same Project object
 * that was passed in, changed in place by save.
 */
package com.garsazo.catstudio.app;

import com.garsazo.catstudio.model.Config;
import com.garsazo.catstudio.model.Project;
import com.garsazo.catstudio.model.UUIDGenerator;
import com.garsazo.catstudio.support.DbConnection;
import com.garsazo.catstudio.support.IconFactory;
import com.garsazo.catstudio.support.ResourcesFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.Connection;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class ProjectNameFrame extends JDialog 
{
	public boolean isInit=false;
  private JFrame parent;
  /**
   * True only after a successful save; it is false after a cancel, a blank name or a database
   * error.
   */
  private boolean updated;
  private JTextField txtPrjName;
  private JRadioButton radInheritYes;
  private JRadioButton radInheritNo;
  //
  private ResourcesFactory resourcesFactory;
  private Project project;
  //-------------------------actions
  ActionListener actionOK = new ActionListener() 
  {
    public void actionPerformed(ActionEvent e)
    {
      // save decides whether the dialog may close, by leaving updated true or setting it to false.
      save();
      if(updated)
        dispose();
    }
  };
  //
  ActionListener actionCancel = new ActionListener() 
  {
    public void actionPerformed(ActionEvent e)
    {
      updated=false;
      dispose();
    }
  };
  //
  public ProjectNameFrame(JFrame parent,ResourcesFactory resourcesFactory,Project project)
  {
    // Modal with an empty title; the components are built only in createShowGUI, which must be
    // called next.
    super(parent,"",true);
    this.parent = parent;
    this.resourcesFactory=resourcesFactory;
    this.project=project;
  }
  //
  public void createShowGUI()
  {
    setTitle(resourcesFactory.getResource("projectNameFrame.prjInfo"));
    //
    JPanel contentPane = new JPanel(new BorderLayout());
    contentPane.setBorder(new EmptyBorder(10,10,10,10));
    //--------------------------------------texts
    ImageIcon icon=null;
    // The type comparison ignores case, so a project type of html or Html gets the same icon and
    // texts as HTML; any other type gets no icon panel.
    if(this.project.getPrjType().equalsIgnoreCase("HTML"))
    {
      icon=IconFactory.getIcon("images/html_block.gif");
    }
    else if(this.project.getPrjType().equalsIgnoreCase("VCD"))
    {
      icon=IconFactory.getIcon("images/vcd_block.gif");
    }
    else if(this.project.getPrjType().equalsIgnoreCase("PDF"))
    {
      icon=IconFactory.getIcon("images/pdf_block.gif");
    }
    //
    if(icon!=null)
    {
      JPanel iconpane = new JPanel();
      JLabel iconlabel=new JLabel(icon);
      iconpane.add(iconlabel);
      contentPane.add(iconpane,BorderLayout.WEST);
    }
    //----------------------------------
    String ptname="";
    String[] ptdescs=null;
    // Each of the three known types supplies exactly three description lines, which the text areas
    // below read by index 0, 1 and 2.
    if(this.project.getPrjType().equalsIgnoreCase("HTML"))
    {
      ptname=resourcesFactory.getResource("projectNameFrame.prjTypeHtml");
      String[] descs={resourcesFactory.getResource("projectNameFrame.prjTypeHtmlDesc1"),
                      resourcesFactory.getResource("projectNameFrame.prjTypeHtmlDesc2"),
                      resourcesFactory.getResource("projectNameFrame.prjTypeHtmlDesc3")};
      ptdescs=descs;
    }
    else if(this.project.getPrjType().equalsIgnoreCase("VCD"))
    {
      ptname=resourcesFactory.getResource("projectNameFrame.prjTypeVcd");
      String[] descs={resourcesFactory.getResource("projectNameFrame.prjTypeVcdDesc1"),
                      resourcesFactory.getResource("projectNameFrame.prjTypeVcdDesc2"),
                      resourcesFactory.getResource("projectNameFrame.prjTypeVcdDesc3")};
      ptdescs=descs;
    }
    else if(this.project.getPrjType().equalsIgnoreCase("PDF"))
    {
      ptname=resourcesFactory.getResource("projectNameFrame.prjTypePdf");
      String[] descs={resourcesFactory.getResource("projectNameFrame.prjTypePdfDesc1"),
                      resourcesFactory.getResource("projectNameFrame.prjTypePdfDesc2"),
                      resourcesFactory.getResource("projectNameFrame.prjTypePdfDesc3")};
      ptdescs=descs;
    }
    //
    JPanel cpanel=new JPanel();
    cpanel.setLayout(new BoxLayout(cpanel,BoxLayout.Y_AXIS));
    // Read-only JTextAreas painted with the dialog background serve as labels here.
    JTextArea ta=new JTextArea(ptname);
    ta.setBorder(new EmptyBorder(5,10,5,10));
    ta.setFont(new Font("Helvetica",Font.BOLD,12));
    ta.setEditable(false);
    ta.setBackground(this.getBackground());
    cpanel.add(ta);
    //
    ta=new JTextArea(ptdescs[0]);
    ta.setBorder(new EmptyBorder(5,10,5,10));
    ta.setFont(new Font("Arial",Font.PLAIN,12));
    ta.setEditable(false);
    ta.setBackground(this.getBackground());
    cpanel.add(ta);
    //
    ta=new JTextArea(ptdescs[1]);
    ta.setBorder(new EmptyBorder(5,10,5,10));
    ta.setFont(new Font("Arial",Font.PLAIN,12));
    ta.setEditable(false);
    ta.setBackground(this.getBackground());
    cpanel.add(ta);
    //
    ta=new JTextArea(ptdescs[2]);
    ta.setBorder(new EmptyBorder(5,10,5,10));
    ta.setFont(new Font("Arial",Font.PLAIN,12));
    ta.setEditable(false);
    ta.setBackground(this.getBackground());
    cpanel.add(ta);
    //------------------------------
    ta=new JTextArea(resourcesFactory.getResource("projectNameFrame.prjName"));
    ta.setBorder(new EmptyBorder(5,10,5,10));
    ta.setFont(new Font("Arial",Font.BOLD,12));
    ta.setEditable(false);
    ta.setBackground(this.getBackground());
    cpanel.add(ta);
    //
    JPanel jpanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
    jpanel.setBorder(BorderFactory.createEmptyBorder(0,5,0,5));
    txtPrjName=new JTextField(30);
    txtPrjName.setText(this.project.getPrjName());
    jpanel.add(txtPrjName);
    //
    cpanel.add(jpanel);
    //----------------------------------------------new project
    if(this.project.getPrjId()==-1)
    {
      ta=new JTextArea(resourcesFactory.getResource("projectNameFrame.inheritGlobal"));
      ta.setBorder(new EmptyBorder(5,10,5,10));
      ta.setFont(new Font("Arial",Font.BOLD,12));
      ta.setEditable(false);
      ta.setBackground(this.getBackground());
      cpanel.add(ta);
      //----------------------------------------
      jpanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
      jpanel.setBorder(BorderFactory.createEmptyBorder(0,5,0,5));
      radInheritYes=new JRadioButton(resourcesFactory.getResource("button.yes"));
      // Inheriting is the preselected choice.
      radInheritYes.setSelected(true);
      radInheritNo=new JRadioButton(resourcesFactory.getResource("button.no"));
      ButtonGroup bg=new ButtonGroup();
      bg.add(radInheritYes);
      bg.add(radInheritNo);
      //
      jpanel.add(radInheritYes);
      jpanel.add(radInheritNo);
      //
      cpanel.add(jpanel);
    }
    contentPane.add(cpanel,BorderLayout.CENTER);
    //
    contentPane.add(this.createButtonPane(),BorderLayout.SOUTH);
    //
    getContentPane().add("Center",contentPane);
    pack();
    setResizable(false);
    //
    this.setLocation((parent.getToolkit().getScreenSize().width / 2) - parent.getWidth() / 2,(parent.getToolkit().getScreenSize().height / 2) - parent.getHeight() / 2);
    this.setLocationRelativeTo(parent);
    // Blocks here until Save succeeds or Cancel is pressed, because the dialog is modal.
    setVisible(true);
  }
  //
  public boolean isUpdated()
  {
  	return updated;
  }
  private JPanel createButtonPane()
  {
    JPanel buttonPane = new JPanel();
    JPanel group = new JPanel(new GridLayout(1, 2, 5, 5));
    //
    JButton saveButton = new JButton(resourcesFactory.getResource("button.save"));
    saveButton.addActionListener(actionOK);
    group.add(saveButton);
    //
    JButton cancelButton = new JButton(resourcesFactory.getResource("button.cancel"));
    cancelButton.addActionListener(actionCancel);
    group.add(cancelButton);
    //
    buttonPane.add(group);
    return buttonPane;
  }
  /**
  * Validates the project name and inserts or updates the project.
  */
  private void save()
  {
    // Assumed successful up front; each failure path below resets it to false, so actionOK leaves
    // the dialog open.
    updated=true;
    //
    if(this.txtPrjName.getText().trim().length()==0)
    {
      String[] msgs={resourcesFactory.getResource("projectNameFrame.prjNameRequired")};
      AlertBox alertBox=new AlertBox(parent,resourcesFactory,
                                     resourcesFactory.getResource("projectNameFrame.prjInfo"),
                                     resourcesFactory.getResource("projectNameFrame.prjInfo"),
                                     msgs,
                                     null,
                                     IconFactory.getIcon("images/information.gif"));
      alertBox.show();
      //
      updated=false;
      return;
    }
    //
    Connection conn=null;
    try
    {
      conn=DbConnection.getConnection();
      //
      this.project.setPrjName(this.txtPrjName.getText().trim());
      if(project.getPrjId()==-1)
      {
        // A new project gets a default skin, then an id drawn through UUIDGenerator for the
        // PROJECT key on the same connection, before the insert.
        this.project.setPrjSkin("Default Skin");
        //
        project.setPrjId(UUIDGenerator.get(conn,"PROJECT"));
        project.ins(conn);
        //------------------------------------------create resource directory
        File resDir=new File(Config.getPath("resource")+File.separator+project.getPrjId());
        resDir.mkdirs();
        if(radInheritYes.isSelected())
        {
        	
        }
        //
      }
      else
        project.upd(conn);
      //
      this.project.get(conn);
      //
      conn.commit();
      // project.get runs just before the commit, on the same connection that wrote the row.
      conn.close();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      //------------------------not saved: the dialog stays open
      updated=false;
      // Errors from close are ignored, so the stack trace printed above stays the only report of
      // the failure.
      try{ if(conn!=null) conn.close(); }catch(Exception ce){}
    }
  }
  //
  public Project getProject()
  {
    // Returns the same object given to the constructor, with the name set by save and, for a new
    // project, the id and skin as well.
    return this.project;
  }
}
