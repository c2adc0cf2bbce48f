/*
 * Builds a Yes/No question dialog around a JOptionPane with two custom buttons and reports which
 * one was pressed. The constructor prepares the buttons and the pane. showDialog then opens a
 * modal dialog, waits for it to close and maps the pane's value to 0 for Yes or 1 otherwise.
 */
package com.garsazo.catstudio.app;

import com.garsazo.catstudio.support.IconFactory;
import com.garsazo.catstudio.support.ResourcesFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class OptionBox 
{
  private JFrame parent;
  private String title;
  private String mesg;
  private JOptionPane opane;
  //
  private static JButton btnYes;
  private static JButton btnNo;
  public OptionBox(JFrame parent,ResourcesFactory resourcesFactory,String mesg,String title)
  {
    this.parent=parent;
    this.title=title;
    this.mesg=mesg;
    //------------------------------------set yes button
    btnYes=new JButton("Yes");
    // Without a resource factory, the plain English labels set just above are kept.
    if(resourcesFactory!=null)
      btnYes=new JButton(resourcesFactory.getResource("button.yes"));
    btnYes.setIcon(IconFactory.getIcon("images/ok16.png"));
    btnYes.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Setting the pane's value to the button itself closes the dialog made by createDialog
          // and lets showDialog compare by identity.
          opane.setValue(btnYes);
        }
      }
    );
    //------------------------------------set no button
    btnNo=new JButton("No");
    if(resourcesFactory!=null)
      btnNo=new JButton(resourcesFactory.getResource("button.no"));
    btnNo.setIcon(IconFactory.getIcon("images/cancel16.png"));
    btnNo.addActionListener(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          opane.setValue(btnNo);
        }
      }
    );
    
    JButton[] btns={btnYes,btnNo};
    //-----------------------
    opane = new JOptionPane(mesg,JOptionPane.ERROR_MESSAGE,JOptionPane.DEFAULT_OPTION,
                            IconFactory.getIcon("images/help32.png"),btns,null);
  }
  //return value:0 is yes,1 is no or closed
  public int showDialog()
  {
    // Starts at 1, so closing the window, which leaves neither button as the value, counts as No.
    int retValue=1;
    //-------------------------------------------
    JDialog dialog = opane.createDialog(parent, title);
    dialog.show();
    dialog.dispose();
    //------------------------------------get return value
    Object selectedValue = opane.getValue();
    if (selectedValue == btnYes)
      retValue = 0;
    else if(selectedValue == btnNo)
      retValue = 1;
    
    return retValue;
  }
}
